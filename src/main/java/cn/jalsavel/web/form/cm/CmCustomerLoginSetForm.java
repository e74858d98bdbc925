package cn.jalsavel.web.form.cm;

import java.io.Serializable;

public class CmCustomerLoginSetForm implements Serializable {

	private static final long serialVersionUID = 1351047316062053269L;

	private Integer customerId;
	private Boolean enableAddr;
	private Boolean enableTime;
	private int loginAddrType;
	private String loginIP;
	private String loginMac;
	private String timeBegin;
	private String timeEnd;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Boolean getEnableAddr() {
		return enableAddr;
	}

	public void setEnableAddr(Boolean enableAddr) {
		this.enableAddr = enableAddr;
	}

	public Boolean getEnableTime() {
		return enableTime;
	}

	public void setEnableTime(Boolean enableTime) {
		this.enableTime = enableTime;
	}

	public int getLoginAddrType() {
		return loginAddrType;
	}

	public void setLoginAddrType(int loginAddrType) {
		this.loginAddrType = loginAddrType;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}

	public String getLoginMac() {
		return loginMac;
	}

	public void setLoginMac(String loginMac) {
		this.loginMac = loginMac;
	}

	public String getTimeBegin() {
		return timeBegin;
	}

	public void setTimeBegin(String timeBegin) {
		this.timeBegin = timeBegin;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

}
