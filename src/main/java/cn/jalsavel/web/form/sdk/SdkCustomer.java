package cn.jalsavel.web.form.sdk;

import java.io.Serializable;

public class SdkCustomer implements Serializable {

	private static final long serialVersionUID = 3524972470172881931L;

	private String companyName;
	private Long customerId;
	private String loginName;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

}
