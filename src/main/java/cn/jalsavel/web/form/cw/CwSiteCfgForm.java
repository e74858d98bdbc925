package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwSiteCfgForm implements Serializable {

	private static final long serialVersionUID = 2393393852736768379L;

	private Integer cwFcConnType;
	private boolean cwFcEnabled;
	private String cwFcUrl;
	private String cwLwDis;
	private String cwLwEmail;
	private boolean cwLwEnable;
	private Integer cwLwPageType;
	private String cwLwReq;
	private String cwLwUrl;
	private Integer siteId;

	public Integer getCwFcConnType() {
		return cwFcConnType;
	}

	public void setCwFcConnType(Integer cwFcConnType) {
		this.cwFcConnType = cwFcConnType;
	}

	public boolean getCwFcEnabled() {
		return cwFcEnabled;
	}

	public void setCwFcEnabled(boolean cwFcEnabled) {
		this.cwFcEnabled = cwFcEnabled;
	}

	public String getCwFcUrl() {
		return cwFcUrl;
	}

	public void setCwFcUrl(String cwFcUrl) {
		this.cwFcUrl = cwFcUrl;
	}

	public String getCwLwDis() {
		return cwLwDis;
	}

	public void setCwLwDis(String cwLwDis) {
		this.cwLwDis = cwLwDis;
	}

	public String getCwLwEmail() {
		return cwLwEmail;
	}

	public void setCwLwEmail(String cwLwEmail) {
		this.cwLwEmail = cwLwEmail;
	}

	public boolean getCwLwEnable() {
		return cwLwEnable;
	}

	public void setCwLwEnable(boolean cwLwEnable) {
		this.cwLwEnable = cwLwEnable;
	}

	public Integer getCwLwPageType() {
		return cwLwPageType;
	}

	public void setCwLwPageType(Integer cwLwPageType) {
		this.cwLwPageType = cwLwPageType;
	}

	public String getCwLwReq() {
		return cwLwReq;
	}

	public void setCwLwReq(String cwLwReq) {
		this.cwLwReq = cwLwReq;
	}

	public String getCwLwUrl() {
		return cwLwUrl;
	}

	public void setCwLwUrl(String cwLwUrl) {
		this.cwLwUrl = cwLwUrl;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
