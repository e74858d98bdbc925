/*
 * Holds one site's leave-message customization as a serializable bean whose accessors store and
 * return fields exactly as given, with no validation. The Boolean flags and the custom email and
 * phone strings are independent fields: nothing here ties a flag to its paired value or clears one
 * when the other changes.
 */
package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

/**
 * 客服信息中心为站点定制的信息
 */
public class McLeaveWordCustomForm implements Serializable{

	private static final long serialVersionUID = -3359851934594209267L;
	
	private Integer id;
	
	private Boolean enabled;//启用
	
	private String leaveWordurl;//人工留言提交后跳转页面URL
	
	/**
	 * Boolean wrapper, so it has three states; code that unboxes it must handle null first or get
	 * a NullPointerException.
	 */
	private Boolean assignedEmail;//弹窗中接收留言邮件是否为指定 
	
	private Boolean assignedPhone;//弹窗中接收留言电话是否为指定
	
	/**
	 * The bean property name is customeEmail, taken from getCustomeEmail and setCustomeEmail, so
	 * form binding must use that exact spelling.
	 */
	private String customeEmail;//自定义邮箱
	
	private String customPhone;//自定义电话
	
	private Integer siteId;//所属站点
	
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getLeaveWordurl() {
		return leaveWordurl;
	}

	public void setLeaveWordurl(String leaveWordurl) {
		this.leaveWordurl = leaveWordurl;
	}

	public Boolean getAssignedEmail() {
		return assignedEmail;
	}

	public void setAssignedEmail(Boolean assignedEmail) {
		this.assignedEmail = assignedEmail;
	}

	public Boolean getAssignedPhone() {
		return assignedPhone;
	}

	public void setAssignedPhone(Boolean assignedPhone) {
		this.assignedPhone = assignedPhone;
	}

	public String getCustomeEmail() {
		return customeEmail;
	}

	public void setCustomeEmail(String customeEmail) {
		this.customeEmail = customeEmail;
	}

	public String getCustomPhone() {
		return customPhone;
	}

	public void setCustomPhone(String customPhone) {
		this.customPhone = customPhone;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
