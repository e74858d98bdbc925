package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McCustomerSubSiteForm implements Serializable {

	private static final long serialVersionUID = -1971292374076285869L;

	private Integer customerId;
	private Integer siteId;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
