package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwLwSiteLangCfgForm implements Serializable {

	private static final long serialVersionUID = 4524228977951529253L;

	private String cwLwTopic;
	private String cwLwmTopic;
	private String languageType;
	private Integer siteId;

	public String getCwLwTopic() {
		return cwLwTopic;
	}

	public void setCwLwTopic(String cwLwTopic) {
		this.cwLwTopic = cwLwTopic;
	}

	public String getCwLwmTopic() {
		return cwLwmTopic;
	}

	public void setCwLwmTopic(String cwLwmTopic) {
		this.cwLwmTopic = cwLwmTopic;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
