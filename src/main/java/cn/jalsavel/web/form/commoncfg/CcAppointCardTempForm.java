package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcAppointCardTempForm implements Serializable {

	private static final long serialVersionUID = -2990448162142946445L;

	private String phoneCode;
	private String tempCode;
	private Integer siteId;

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public String getTempCode() {
		return tempCode;
	}

	public void setTempCode(String tempCode) {
		this.tempCode = tempCode;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
