package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwPcCommSiteLangCfgForm implements Serializable {

	private static final long serialVersionUID = 4467160286693430205L;

	private String languageType;
	private Integer siteId;
	private String cwTitle;
	private String cwOffline;
	private String cwEmbedJs;
	private String cwFavTitle;
	private String cwFavUrl;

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

	public String getCwTitle() {
		return cwTitle;
	}

	public void setCwTitle(String cwTitle) {
		this.cwTitle = cwTitle;
	}

	public String getCwOffline() {
		return cwOffline;
	}

	public void setCwOffline(String cwOffline) {
		this.cwOffline = cwOffline;
	}

	public String getCwEmbedJs() {
		return cwEmbedJs;
	}

	public void setCwEmbedJs(String cwEmbedJs) {
		this.cwEmbedJs = cwEmbedJs;
	}

	public String getCwFavTitle() {
		return cwFavTitle;
	}

	public void setCwFavTitle(String cwFavTitle) {
		this.cwFavTitle = cwFavTitle;
	}

	public String getCwFavUrl() {
		return cwFavUrl;
	}

	public void setCwFavUrl(String cwFavUrl) {
		this.cwFavUrl = cwFavUrl;
	}
}
