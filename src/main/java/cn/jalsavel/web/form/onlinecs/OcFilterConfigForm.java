package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Locale;

public class OcFilterConfigForm implements Serializable {

	private static final long serialVersionUID = 4079722163546637628L;

	private boolean hideDialgEnabled;
	private String ruleType;
	private Boolean showDialogEnabled;
	private String siteCodeContent;
	private Boolean siteCodeEnabled;
	private String sourceTypeContent;
	private Boolean sourceTypeEnabled;
	private Boolean timeEnabled;
	private String timeOperate;
	private Integer timeSeconds;
	private String visitorInfoContent;
	private Boolean visitorInfoEnabled;

	public boolean getHideDialgEnabled() {
		return hideDialgEnabled;
	}

	public void setHideDialgEnabled(boolean hideDialgEnabled) {
		this.hideDialgEnabled = hideDialgEnabled;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public Boolean getShowDialogEnabled() {
		return showDialogEnabled;
	}

	public void setShowDialogEnabled(Boolean showDialogEnabled) {
		this.showDialogEnabled = showDialogEnabled;
	}

	public String getSiteCodeContent() {
		return siteCodeContent;
	}

	public void setSiteCodeContent(String siteCodeContent) {
		this.siteCodeContent = siteCodeContent;
	}

	public Boolean getSiteCodeEnabled() {
		return siteCodeEnabled;
	}

	public void setSiteCodeEnabled(Boolean siteCodeEnabled) {
		this.siteCodeEnabled = siteCodeEnabled;
	}

	public String getSourceTypeContent() {
		return sourceTypeContent;
	}

	public void setSourceTypeContent(String sourceTypeContent) {
		this.sourceTypeContent = sourceTypeContent;
	}

	public Boolean getSourceTypeEnabled() {
		return sourceTypeEnabled;
	}

	public void setSourceTypeEnabled(Boolean sourceTypeEnabled) {
		this.sourceTypeEnabled = sourceTypeEnabled;
	}

	public Boolean getTimeEnabled() {
		return timeEnabled;
	}

	public void setTimeEnabled(Boolean timeEnabled) {
		this.timeEnabled = timeEnabled;
	}

	public String getTimeOperate() {
		return timeOperate;
	}

	public void setTimeOperate(String timeOperate) {
		this.timeOperate = timeOperate;
	}

	public Integer getTimeSeconds() {
		return timeSeconds;
	}

	public void setTimeSeconds(Integer timeSeconds) {
		this.timeSeconds = timeSeconds;
	}

	public String getVisitorInfoContent() {
		return visitorInfoContent;
	}

	public void setVisitorInfoContent(String visitorInfoContent) {
		this.visitorInfoContent = visitorInfoContent;
	}

	public Boolean getVisitorInfoEnabled() {
		return visitorInfoEnabled;
	}

	public void setVisitorInfoEnabled(Boolean visitorInfoEnabled) {
		this.visitorInfoEnabled = visitorInfoEnabled;
	}

	/** 比较方式，value() 为服务端使用的小写名 */
	public enum Operate {
		ALL, EQ, GE, IN;

		public String value() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

}
