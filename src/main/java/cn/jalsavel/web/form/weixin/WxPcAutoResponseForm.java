/*
 * Holds one auto-response configuration as a serializable form: four enable flags, each beside a
 * reply text, plus a wait time, a customerId and skip keywords. Every String setter passes its
 * input through StringUtils.trimToNull, while the Boolean and Integer setters store values as
 * given.
 */
package cn.jalsavel.web.form.weixin;

import cn.jalsavel.utils.StringUtils;

import java.io.Serializable;

public class WxPcAutoResponseForm implements Serializable {

	private static final long serialVersionUID = 7133590265664715586L;

	private Integer           id;

	private Boolean           enabledAccept;
	/**
	 * Each reply text is independent of its enable flag, so a reply can be stored while disabled
	 * and a flag can be on with no text.
	 */
	private String            acceptRespose;
	private Boolean           enabledBusy;
	private String            busyRespose;
	private Boolean           enabledLeave;
	private String            leaveRespose;
	private Boolean           enabledWait;
	/**
	 * waitTime accepts any Integer, null included; nothing here checks it against enabledWait or a
	 * range.
	 */
	private Integer           waitTime;
	private String            waitRespose;
	private Integer           customerId;
	private String            skipKeys;            // 接通转人工跳过关键字

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Boolean getEnabledAccept() {
		return enabledAccept;
	}

	public void setEnabledAccept(Boolean enabledAccept) {
		this.enabledAccept = enabledAccept;
	}

	public String getAcceptRespose() {
		return acceptRespose;
	}

	/**
	 * Stored after trimToNull, so read the value back through getAcceptRespose instead of reusing
	 * the argument.
	 */
	public void setAcceptRespose(String value) {
		this.acceptRespose = StringUtils.trimToNull(value);
	}

	public Boolean getEnabledBusy() {
		return enabledBusy;
	}

	public void setEnabledBusy(Boolean enabledBusy) {
		this.enabledBusy = enabledBusy;
	}

	public String getBusyRespose() {
		return busyRespose;
	}

	public void setBusyRespose(String value) {
		this.busyRespose = StringUtils.trimToNull(value);
	}

	public Boolean getEnabledLeave() {
		return enabledLeave;
	}

	public void setEnabledLeave(Boolean enabledLeave) {
		this.enabledLeave = enabledLeave;
	}

	public String getLeaveRespose() {
		return leaveRespose;
	}

	public void setLeaveRespose(String value) {
		this.leaveRespose = StringUtils.trimToNull(value);
	}

	public Boolean getEnabledWait() {
		return enabledWait;
	}

	public void setEnabledWait(Boolean enabledWait) {
		this.enabledWait = enabledWait;
	}

	public Integer getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(Integer waitTime) {
		this.waitTime = waitTime;
	}

	public String getWaitRespose() {
		return waitRespose;
	}

	public void setWaitRespose(String value) {
		this.waitRespose = StringUtils.trimToNull(value);
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getSkipKeys() {
		return skipKeys;
	}

	/**
	 * Goes through trimToNull like the reply texts, unlike WxCompanyAccountForm.setSkipKeys, which
	 * stores skipKeys unchanged.
	 */
	public void setSkipKeys(String value) {
		this.skipKeys = StringUtils.trimToNull(value);
	}
}
