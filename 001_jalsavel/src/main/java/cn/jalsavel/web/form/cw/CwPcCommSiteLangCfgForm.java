package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwPcCommSiteLangCfgForm implements Serializable {

	private static final long serialVersionUID = 4467160286693430205L;

	private String languageType;
	private Integer siteId;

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
