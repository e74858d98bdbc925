package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwAllCommSiteLangCfgForm implements Serializable {

	private static final long serialVersionUID = 358231432999773190L;

	private String cwDiscompanyImg;
	private String languageType;
	private Integer siteId;

	public String getCwDiscompanyImg() {
		return cwDiscompanyImg;
	}

	public void setCwDiscompanyImg(String cwDiscompanyImg) {
		this.cwDiscompanyImg = cwDiscompanyImg;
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
