/*
 * Serializable form holding a customer's id, company id, login name, user name, nickname, status,
 * user type and tag nickname, with plain getters and setters. Several further accessors return
 * fixed values, and their setters discard the argument.
 */
package cn.jalsavel.web.form.base;

import java.io.Serializable;

/**
 *  客户信息
 *
 */
public class BaseCustInfoForm implements Serializable{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8137166594626835621L;

	private Integer baseCustomerId; //客户ID
	
	private Integer baseCompId; //所属公司ID
	
	private String baseLoginName; //账户
	
	private String baseUserName; //客户姓名
	
	private String baseNickName; //客户昵称
	
	private Integer baseStatus; //状态
	
	private Integer baseUserType; //用户类型
	private String tagNickName;//标签昵称
	
	/**
	 * Leaves every field null.
	 */
	public BaseCustInfoForm(){
		
	}
	
	public Integer getBaseCustomerId() {
		return baseCustomerId;
	}
	public void setBaseCustomerId(Integer baseCustomerId) {
		this.baseCustomerId = baseCustomerId;
	}
	public Integer getBaseCompId() {
		return baseCompId;
	}
	public void setBaseCompId(Integer baseCompId) {
		this.baseCompId = baseCompId;
	}
	public String getBaseLoginName() {
		return baseLoginName;
	}
	public void setBaseLoginName(String baseLoginName) {
		this.baseLoginName = baseLoginName;
	}
	public String getBaseUserName() {
		return baseUserName;
	}
	public void setBaseUserName(String baseUserName) {
		this.baseUserName = baseUserName;
	}
	public String getBaseNickName() {
		return baseNickName;
	}
	public void setBaseNickName(String baseNickName) {
		this.baseNickName = baseNickName;
	}
	public Integer getBaseUserType() {
		return baseUserType;
	}
	public void setBaseUserType(Integer baseUserType) {
		this.baseUserType = baseUserType;
	}
	public Integer getBaseStatus() {
		return baseStatus;
	}
	public void setBaseStatus(Integer baseStatus) {
		this.baseStatus = baseStatus;
	}
	
	/**
	 * Always returns an empty string, and setSignature ignores its argument.
	 */
	public String getSignature() {
		return "";
	}
	public void setSignature(String signature) {
		
	}

	/**
	 * Always returns null.
	 */
	public Integer getDeptId() {
		return null;
	}

	/**
	 * Always returns 4.
	 */
	public Integer getMobileStatus() {
		return 4;
	}

	/**
	 * Always returns an empty string. setPassword discards its argument, so a password set here is
	 * never kept.
	 */
	public String getPassword() {
		return "";
	}

	public void setPassword(String password) {
	}

	/**
	 * Always returns an empty string.
	 */
	public String getLoginCode() {
		return "";
	}

	public String getTagNickName() {
		return tagNickName;
	}

	public void setTagNickName(String tagNickName) {
		this.tagNickName = tagNickName;
	}

}
