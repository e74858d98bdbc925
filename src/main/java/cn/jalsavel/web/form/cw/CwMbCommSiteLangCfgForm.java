package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwMbCommSiteLangCfgForm implements Serializable {

	private static final long serialVersionUID = -3453882297849490932L;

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
