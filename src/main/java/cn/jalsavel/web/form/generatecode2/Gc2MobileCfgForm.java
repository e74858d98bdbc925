/*
 * Carries the mobile-device settings for one code: flags for the float icon, invitation window,
 * message leaving and phone or image options, dialog title, logo and ad text with their links,
 * leave-message fields, and several Integer type codes. Gc2BasicCfgForm holds one instance by
 * reference, so a change made through either reference is seen by both. Getters and setters are
 * independent, so fields may be filled in any order.
 */
package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

/**
 * Mobile-device configuration for one code, carried in Gc2BasicCfgForm.mobileCfg. No field has a
 * default and every setter stores its argument unchanged, so any value may be null. Unlike the
 * basic form, nothing here trims text or clamps numbers.
 */
public class Gc2MobileCfgForm implements Serializable {
	/**
	 * Gc2BasicCfgForm is Serializable and holds this form as a field, so serializing the basic
	 * form also serializes this one. Changing this UID therefore also stops stored basic forms
	 * that contain a mobile configuration from being read back.
	 */
	private static final long serialVersionUID = 8168473179741861234L;
	
	/**
	 * 代码id
	 */
	private Integer codeId;
	
	/**
	 * 代码名称
	 */
	private String codeName;
	
	/**
	 * 是否启用漂浮窗口
	 */
	private Boolean enableFloatIcon;
	
	/**
	 * 是否启用邀请窗口
	 */
	private Boolean enableInviteWin;
	
	/**
	 * 对话框标题
	 */
	private String dialogTitle;
	
	/**
	 * 对话框头部logo
	 */
	private String dialogLogo;
	
	/**
	 * 广告语
	 */
	private String dialogAdMsg;
	
	/**
	 * 广告语链接
	 */
	private String dialogAdMsgUrl;
	
	/**
	 * 对话框头部logo地址
	 */
	private String dialogLogoUrl;
	
	/**
	 * 留言框标题
	 */
	private String leaveTitle;
	
	/**
	 * 留言电话
	 */
	private String leavePhone;
	
	/**
	 * 留言选项
	 */
	private String leaveField;
	
	/**
	 * 留言必填项
	 */
	private String leaveRequired;
	
	/**
	 * 留言电话类型
	 */
	private Integer leavePhoneType;
	
	/**
	 * 留言邮箱
	 */
	private String leaveEmail;
	
	/**
	 *当客户发起聊天邀请时,客户名称的显示策略
	 */
	private Integer nameStrategy;
	
	/**
	 * 坐席不在线时，用户发起聊天请求处理方式
	 */
	private Integer respNoCs;
	
	/**
	 * 留言电话代呼地址
	 */
	private String phoneUrl;
	
	/**
	 * 短信留言配置
	 */
	private String leaveSMS;
	/**
	 * enableMsg also exists on Gc2BasicCfgForm as a separate value, so setting one leaves the
	 * other unchanged.
	 */
	private Boolean enableMsg;//启用留言
	/**
	 * The number is held as a String, so a leading "+" or zeros stay exactly as given, and no
	 * digit check is made.
	 */
	private String dialogPhoneNum;//电话号码
	/**
	 * dialogPhoneNumEnable and dialogPhoneNumVisible are independent Booleans, so any combination,
	 * including null, can be stored. Readers should test them with Boolean.TRUE.equals rather than
	 * unboxing.
	 */
	private Boolean dialogPhoneNumEnable;
	private Boolean dialogPhoneNumVisible;
	/**
	 * dialogPhoneNumType, dialogPhoneType and floatPhoneType are stored as given with no range
	 * check. Unboxing one that is null into an int throws NullPointerException.
	 */
	private Integer dialogPhoneNumType;
	private Integer dialogPhoneType;
	private Boolean dialogSendImgVisible;
	private Integer floatPhoneType;

	/**
	 * codeId, codeName, enableFloatIcon and enableInviteWin share names with fields of
	 * Gc2BasicCfgForm but are separate copies. Nothing here fills codeId from the owning form.
	 */
	public Integer getCodeId() {
		return codeId;
	}

	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public Boolean getEnableFloatIcon() {
		return enableFloatIcon;
	}

	public void setEnableFloatIcon(Boolean enableFloatIcon) {
		this.enableFloatIcon = enableFloatIcon;
	}

	public Boolean getEnableInviteWin() {
		return enableInviteWin;
	}

	public void setEnableInviteWin(Boolean enableInviteWin) {
		this.enableInviteWin = enableInviteWin;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public String getDialogLogo() {
		return dialogLogo;
	}

	/**
	 * dialogLogo and dialogLogoUrl are separate strings, so setting one leaves the other as it
	 * was.
	 */
	public void setDialogLogo(String dialogLogo) {
		this.dialogLogo = dialogLogo;
	}

	public String getLeaveTitle() {
		return leaveTitle;
	}

	public void setLeaveTitle(String leaveTitle) {
		this.leaveTitle = leaveTitle;
	}

	public String getLeavePhone() {
		return leavePhone;
	}

	/**
	 * leavePhone, leaveEmail, leaveField and leaveRequired are free-form strings, and no format is
	 * checked here.
	 */
	public void setLeavePhone(String leavePhone) {
		this.leavePhone = leavePhone;
	}

	public String getLeaveField() {
		return leaveField;
	}

	public void setLeaveField(String leaveField) {
		this.leaveField = leaveField;
	}

	public String getLeaveRequired() {
		return leaveRequired;
	}

	public void setLeaveRequired(String leaveRequired) {
		this.leaveRequired = leaveRequired;
	}

	public String getDialogAdMsg() {
		return dialogAdMsg;
	}

	public void setDialogAdMsg(String dialogAdMsg) {
		this.dialogAdMsg = dialogAdMsg;
	}

	public String getDialogAdMsgUrl() {
		return dialogAdMsgUrl;
	}

	public void setDialogAdMsgUrl(String dialogAdMsgUrl) {
		this.dialogAdMsgUrl = dialogAdMsgUrl;
	}

	public String getDialogLogoUrl() {
		return dialogLogoUrl;
	}

	public void setDialogLogoUrl(String dialogLogoUrl) {
		this.dialogLogoUrl = dialogLogoUrl;
	}

	public Integer getLeavePhoneType() {
		return leavePhoneType;
	}

	/**
	 * leavePhoneType is an Integer with no range check, so null and any number are accepted.
	 */
	public void setLeavePhoneType(Integer leavePhoneType) {
		this.leavePhoneType = leavePhoneType;
	}

	public String getLeaveEmail() {
		return leaveEmail;
	}

	public void setLeaveEmail(String leaveEmail) {
		this.leaveEmail = leaveEmail;
	}

	public Integer getNameStrategy() {
		return nameStrategy;
	}

	/**
	 * nameStrategy and respNoCs repeat fields of the same names in Gc2BasicCfgForm. The two copies
	 * are separate values, and nothing here keeps them in step.
	 */
	public void setNameStrategy(Integer nameStrategy) {
		this.nameStrategy = nameStrategy;
	}

	public Integer getRespNoCs() {
		return respNoCs;
	}

	public void setRespNoCs(Integer respNoCs) {
		this.respNoCs = respNoCs;
	}

	public String getPhoneUrl() {
		return phoneUrl;
	}

	public void setPhoneUrl(String phoneUrl) {
		this.phoneUrl = phoneUrl;
	}

	public String getLeaveSMS() {
		return leaveSMS;
	}

	/**
	 * The SMS leave-message setting is a single string that is never parsed or split here.
	 */
	public void setLeaveSMS(String leaveSMS) {
		this.leaveSMS = leaveSMS;
	}
	public Boolean getEnableMsg() {
		return enableMsg;
	}

	public void setEnableMsg(Boolean enableMsg) {
		this.enableMsg = enableMsg;
	}

	public String getDialogPhoneNum() {
		return dialogPhoneNum;
	}

	public void setDialogPhoneNum(String dialogPhoneNum) {
		this.dialogPhoneNum = dialogPhoneNum;
	}

	public Boolean getDialogPhoneNumEnable() {
		return dialogPhoneNumEnable;
	}

	public void setDialogPhoneNumEnable(Boolean dialogPhoneNumEnable) {
		this.dialogPhoneNumEnable = dialogPhoneNumEnable;
	}

	public Boolean getDialogPhoneNumVisible() {
		return dialogPhoneNumVisible;
	}

	public void setDialogPhoneNumVisible(Boolean dialogPhoneNumVisible) {
		this.dialogPhoneNumVisible = dialogPhoneNumVisible;
	}

	public Integer getDialogPhoneNumType() {
		return dialogPhoneNumType;
	}

	public void setDialogPhoneNumType(Integer dialogPhoneNumType) {
		this.dialogPhoneNumType = dialogPhoneNumType;
	}

	public Integer getDialogPhoneType() {
		return dialogPhoneType;
	}

	public void setDialogPhoneType(Integer dialogPhoneType) {
		this.dialogPhoneType = dialogPhoneType;
	}

	public Boolean getDialogSendImgVisible() {
		return dialogSendImgVisible;
	}

	/**
	 * Like every Boolean here, this stays null until set, so a check that unboxes it throws
	 * NullPointerException on a fresh form.
	 */
	public void setDialogSendImgVisible(Boolean dialogSendImgVisible) {
		this.dialogSendImgVisible = dialogSendImgVisible;
	}

	public Integer getFloatPhoneType() {
		return floatPhoneType;
	}

	public void setFloatPhoneType(Integer floatPhoneType) {
		this.floatPhoneType = floatPhoneType;
	}

}
