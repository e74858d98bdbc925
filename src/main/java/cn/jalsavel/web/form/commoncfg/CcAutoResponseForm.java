package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcAutoResponseForm implements Serializable {

	private static final long serialVersionUID = 36732050377858456L;

	private String dialogEndContent;
	private String languageType;
	private String r1AutoContent;
	private boolean r1EnableTimeInterval;
	private Integer r1TimeInterval;
	private String r2AutoContent;
	private boolean r2EnableTimeInterval;
	private Integer r2TimeInterval;
	private String r3AutoContent;
	private boolean r3EnableTimeInterval;
	private Integer r3TimeInterval;
	private Integer r3TimeIntervalSecond;
	private String r4AutoContent;
	private Integer r4CloseTimeInterval;
	private boolean r4EnableClose;
	private boolean r4EnableTimeInterval;
	private Integer r4TimeInterval;
	private String r5AutoContent;
	private boolean r5EnableTimeInterval;
	private Integer r5TimeInterval;
	private Integer siteId;
	private boolean dialogEndEnable;
	private boolean r0EnableTimeInterval;

	public String getDialogEndContent() {
		return dialogEndContent;
	}

	public void setDialogEndContent(String dialogEndContent) {
		this.dialogEndContent = dialogEndContent;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public String getR1AutoContent() {
		return r1AutoContent;
	}

	public void setR1AutoContent(String r1AutoContent) {
		this.r1AutoContent = r1AutoContent;
	}

	public boolean getR1EnableTimeInterval() {
		return r1EnableTimeInterval;
	}

	public void setR1EnableTimeInterval(boolean r1EnableTimeInterval) {
		this.r1EnableTimeInterval = r1EnableTimeInterval;
	}

	public Integer getR1TimeInterval() {
		return r1TimeInterval;
	}

	public void setR1TimeInterval(Integer r1TimeInterval) {
		this.r1TimeInterval = r1TimeInterval;
	}

	public String getR2AutoContent() {
		return r2AutoContent;
	}

	public void setR2AutoContent(String r2AutoContent) {
		this.r2AutoContent = r2AutoContent;
	}

	public boolean getR2EnableTimeInterval() {
		return r2EnableTimeInterval;
	}

	public void setR2EnableTimeInterval(boolean r2EnableTimeInterval) {
		this.r2EnableTimeInterval = r2EnableTimeInterval;
	}

	public Integer getR2TimeInterval() {
		return r2TimeInterval;
	}

	public void setR2TimeInterval(Integer r2TimeInterval) {
		this.r2TimeInterval = r2TimeInterval;
	}

	public String getR3AutoContent() {
		return r3AutoContent;
	}

	public void setR3AutoContent(String r3AutoContent) {
		this.r3AutoContent = r3AutoContent;
	}

	public boolean getR3EnableTimeInterval() {
		return r3EnableTimeInterval;
	}

	public void setR3EnableTimeInterval(boolean r3EnableTimeInterval) {
		this.r3EnableTimeInterval = r3EnableTimeInterval;
	}

	public Integer getR3TimeInterval() {
		return r3TimeInterval;
	}

	public void setR3TimeInterval(Integer r3TimeInterval) {
		this.r3TimeInterval = r3TimeInterval;
	}

	public Integer getR3TimeIntervalSecond() {
		return r3TimeIntervalSecond;
	}

	public void setR3TimeIntervalSecond(Integer r3TimeIntervalSecond) {
		this.r3TimeIntervalSecond = r3TimeIntervalSecond;
	}

	public String getR4AutoContent() {
		return r4AutoContent;
	}

	public void setR4AutoContent(String r4AutoContent) {
		this.r4AutoContent = r4AutoContent;
	}

	public Integer getR4CloseTimeInterval() {
		return r4CloseTimeInterval;
	}

	public void setR4CloseTimeInterval(Integer r4CloseTimeInterval) {
		this.r4CloseTimeInterval = r4CloseTimeInterval;
	}

	public boolean getR4EnableClose() {
		return r4EnableClose;
	}

	public void setR4EnableClose(boolean r4EnableClose) {
		this.r4EnableClose = r4EnableClose;
	}

	public boolean getR4EnableTimeInterval() {
		return r4EnableTimeInterval;
	}

	public void setR4EnableTimeInterval(boolean r4EnableTimeInterval) {
		this.r4EnableTimeInterval = r4EnableTimeInterval;
	}

	public Integer getR4TimeInterval() {
		return r4TimeInterval;
	}

	public void setR4TimeInterval(Integer r4TimeInterval) {
		this.r4TimeInterval = r4TimeInterval;
	}

	public String getR5AutoContent() {
		return r5AutoContent;
	}

	public void setR5AutoContent(String r5AutoContent) {
		this.r5AutoContent = r5AutoContent;
	}

	public boolean getR5EnableTimeInterval() {
		return r5EnableTimeInterval;
	}

	public void setR5EnableTimeInterval(boolean r5EnableTimeInterval) {
		this.r5EnableTimeInterval = r5EnableTimeInterval;
	}

	public Integer getR5TimeInterval() {
		return r5TimeInterval;
	}

	public void setR5TimeInterval(Integer r5TimeInterval) {
		this.r5TimeInterval = r5TimeInterval;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public boolean getDialogEndEnable() {
		return dialogEndEnable;
	}

	public void setDialogEndEnable(boolean dialogEndEnable) {
		this.dialogEndEnable = dialogEndEnable;
	}

	public boolean getR0EnableTimeInterval() {
		return r0EnableTimeInterval;
	}

	public void setR0EnableTimeInterval(boolean r0EnableTimeInterval) {
		this.r0EnableTimeInterval = r0EnableTimeInterval;
	}

}
