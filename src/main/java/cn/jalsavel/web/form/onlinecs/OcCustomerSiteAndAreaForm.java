package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcCustomerSiteAndAreaForm implements Serializable {

	private static final long serialVersionUID = -449587850396653473L;

	private Integer siteId;
	private String distrArea;
	private String noDistrArea;

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getDistrArea() {
		return distrArea;
	}

	public void setDistrArea(String distrArea) {
		this.distrArea = distrArea;
	}

	public String getNoDistrArea() {
		return noDistrArea;
	}

	public void setNoDistrArea(String noDistrArea) {
		this.noDistrArea = noDistrArea;
	}

}
