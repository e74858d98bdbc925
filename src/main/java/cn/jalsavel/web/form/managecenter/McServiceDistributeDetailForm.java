package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McServiceDistributeDetailForm implements Serializable {

	private static final long serialVersionUID = 825703036998194636L;

	private Integer customerId;
	private String deptName;
	private String distrArea;
	private Integer id;
	private String loginName;
	private String nickName;
	private String noDistrArea;
	private String userName;
	private Integer deptId;
	private Integer siteId;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDistrArea() {
		return distrArea;
	}

	public void setDistrArea(String distrArea) {
		this.distrArea = distrArea;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public String getNoDistrArea() {
		return noDistrArea;
	}

	public void setNoDistrArea(String noDistrArea) {
		this.noDistrArea = noDistrArea;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
