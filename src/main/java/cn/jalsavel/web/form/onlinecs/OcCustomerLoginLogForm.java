/*
 * Records one agent login session for a company as a serializable bean: who logged in, when the
 * session began and ended, how long it spent in each state, and where it came from. Accessors
 * store and return values without computing or checking any of them. Durations and times must
 * therefore be filled in consistently by the caller.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcCustomerLoginLogForm implements Serializable{
				
	private static final long serialVersionUID = 1045253585020713536L;
	
	private Integer id;
	/** 登录客服ID. */
	private Integer customerId;
	/** 登录账户. */
	private String loginName;
	/** 登录用户姓名. */
	private String userName;
	/** 登录时间. */
	private Date loginTime;
	/** 登出时间. */
	private Date logoutTime;
	/** 登录时长（秒）. */
	private Integer loginLong;
	/** 在线时长（秒）. */
	private Integer onlineLong;
	/** 忙碌时长（秒）. */
	private Integer busyLong;
	/** 离开时长（秒）. */
	private Integer leaveLong;
	/** 登录IP. */
	private String loginIP;
	/** 登录地址. */
	private String loginPosition;
	/** 返回码. */
	private String loginCode;
	/** 所属企业ID. */
	private Integer compId;
	
	/**
	 * A free-form String; this class enforces no format on it.
	 */
	private String csVersion;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Date getLoginTime() {
		return loginTime;
	}
	/**
	 * Stores the caller's Date object itself, not a copy, so changing that Date afterwards also
	 * changes this form's login time. The same holds for setLogoutTime.
	 */
	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}
	public Date getLogoutTime() {
		return logoutTime;
	}
	public void setLogoutTime(Date logoutTime) {
		this.logoutTime = logoutTime;
	}
	public Integer getOnlineLong() {
		return onlineLong;
	}
	public void setOnlineLong(Integer onlineLong) {
		this.onlineLong = onlineLong;
	}
	public String getLoginIP() {
		return loginIP;
	}
	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}
	public String getLoginPosition() {
		return loginPosition;
	}
	public void setLoginPosition(String loginPosition) {
		this.loginPosition = loginPosition;
	}
	public String getLoginCode() {
		return loginCode;
	}
	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}
	/**
	 * Duration fields like this one count seconds, per their field comments: a session from
	 * 09:00:00 to 09:30:00 would be held as 1800. No relation between the login, online, busy and
	 * leave totals is checked here.
	 */
	public Integer getLoginLong() {
		return loginLong;
	}
	public void setLoginLong(Integer loginLong) {
		this.loginLong = loginLong;
	}
	public Integer getBusyLong() {
		return busyLong;
	}
	public void setBusyLong(Integer busyLong) {
		this.busyLong = busyLong;
	}
	public Integer getLeaveLong() {
		return leaveLong;
	}
	public void setLeaveLong(Integer leaveLong) {
		this.leaveLong = leaveLong;
	}
	public Integer getCompId() {
		return compId;
	}
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	public String getCsVersion() {
		return csVersion;
	}
	public void setCsVersion(String csVersion) {
		this.csVersion = csVersion;
	}
}
