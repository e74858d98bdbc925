package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McCustomerInfoManagerForm implements Serializable {

	private static final long serialVersionUID = -2101854840027474048L;

	private Integer customerId;
	private Boolean isDefault;
	private Boolean isStopUse;
	private int limitNum;
	private String loginName;
	private String nickName;
	private Integer roleId;
	private String roleName;
	private String signature;
	private String siteIds;
	private Integer status;
	private String tagNickName;
	private String userName;
	private String busyConnectType;
	private Integer deptId;
	private String deptName;
	private String offlineConnectType;
	private String password;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Boolean getIsStopUse() {
		return isStopUse;
	}

	public void setIsStopUse(Boolean isStopUse) {
		this.isStopUse = isStopUse;
	}

	public int getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(int limitNum) {
		this.limitNum = limitNum;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSiteIds() {
		return siteIds;
	}

	public void setSiteIds(String siteIds) {
		this.siteIds = siteIds;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getTagNickName() {
		return tagNickName;
	}

	public void setTagNickName(String tagNickName) {
		this.tagNickName = tagNickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBusyConnectType() {
		return busyConnectType;
	}

	public void setBusyConnectType(String busyConnectType) {
		this.busyConnectType = busyConnectType;
	}

	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getOfflineConnectType() {
		return offlineConnectType;
	}

	public void setOfflineConnectType(String offlineConnectType) {
		this.offlineConnectType = offlineConnectType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
