package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwSiteLangCfgForm implements Serializable {

	private static final long serialVersionUID = 363274940238006844L;

	private String cwDisCsName;
	private String cwEmbedJs;
	private Boolean cwFavEnable;
	private String cwFavTitle;
	private String cwFavUrl;
	private String cwLwTopic;
	private String cwOffline;
	private String cwTitle;
	private String languageType;
	private Integer siteId;

	public String getCwDisCsName() {
		return cwDisCsName;
	}

	public void setCwDisCsName(String cwDisCsName) {
		this.cwDisCsName = cwDisCsName;
	}

	public String getCwEmbedJs() {
		return cwEmbedJs;
	}

	public void setCwEmbedJs(String cwEmbedJs) {
		this.cwEmbedJs = cwEmbedJs;
	}

	public Boolean getCwFavEnable() {
		return cwFavEnable;
	}

	public void setCwFavEnable(Boolean cwFavEnable) {
		this.cwFavEnable = cwFavEnable;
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

	public String getCwLwTopic() {
		return cwLwTopic;
	}

	public void setCwLwTopic(String cwLwTopic) {
		this.cwLwTopic = cwLwTopic;
	}

	public String getCwOffline() {
		return cwOffline;
	}

	public void setCwOffline(String cwOffline) {
		this.cwOffline = cwOffline;
	}

	public String getCwTitle() {
		return cwTitle;
	}

	public void setCwTitle(String cwTitle) {
		this.cwTitle = cwTitle;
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
