/*
 * Holds a site's dialog-window configuration as one flat serializable bean. It covers skin and
 * message-display texts, an end-of-dialog text, timed auto-message rules numbered 2 to 5, a rule
 * for closing the session, robot reception-group texts and a pre-judgment toggle. Each rule is
 * spread over parallel fields (an enable flag, an interval and a content string), and nothing here
 * links them, so a caller must read the flag before trusting its interval and text. Accessors only
 * copy values in and out, with no defaults or validation.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcDirChatConfigForm implements Serializable{

	/**
	 * This is the same value as OcChatConfigForm's; serialVersionUID is checked per class, so the
	 * two never conflict.
	 */
	private static final long serialVersionUID = 7131184068378814487L;
	 
	/**
	 * A Long, so code handling it alongside Integer ids from other forms needs longValue or a Long
	 * comparison, since Long.equals(Integer) is false.
	 */
	private Long recId;//配置id
	private String skinId;//对话框皮肤
	
	private String customerMsg;//客服消息
	
	private String customerName;//对话框客服昵称
	
	private String visitorMsg;//访客消息
	
	private String cwfcVisitorName;//被转入访客消息
	
	private String other;//其他消息
	
	private String cwDisCsName;//客服名称
	
	/**
	 * Boolean wrapper, so null means never set, and unboxing null into boolean throws
	 * NullPointerException. The same applies to every rule flag below.
	 */
	private Boolean dialogEndEnable;//非移动端发起对话窗口关闭时对话框末尾显示结束文字
	
	private String dialogEndContent;//对话结束文字
	
	/**过程2设置*/
	private Boolean r2EnableTimeInterval;//启用规则
	/**
	 * A bare Integer with no unit or range enforced. It is paired by name with
	 * r2EnableTimeInterval and r2AutoContent, and rules 3 to 5 repeat the same three-field shape.
	 */
	private Integer r2TimeInterval;//间隔时间
	private String r2AutoContent;//自动消息内容
	/**过程3设置*/
	private Boolean r3EnableTimeInterval;//启用规则
	private Integer r3TimeInterval;//间隔时间
	private String r3AutoContent;//自动消息内容
	/**过程4设置*/
	private Boolean r4EnableTimeInterval;//启用规则
	private Integer r4TimeInterval;//间隔时间
	private String r4AutoContent;//自动消息内容
	/**
	 * Rule 4 alone adds a second pair, this flag and r4CloseTimeInterval, for closing the session,
	 * separate from its auto-message interval; setting one pair does not touch the other.
	 */
	private Boolean r4EnableClose;//关闭会话规则是否启用
	private Integer r4CloseTimeInterval;//关闭会话间隔时间
	
	/**接待组设置*/
	private Boolean robotEnabled;//接待组是否启用机器人
	/**
	 * The robot texts and timeout below are plain fields; this class does not clear or ignore any
	 * of them when robotEnabled is false or null.
	 */
	private String robotName;//机器人昵称
	private String repeatSend;//问题重复提交显示内容
	private String enterRobot;//进入全自动接待组显示内容
	private String noResponse;//无回复
	/**
	 * An Integer with no unit or lower bound enforced, so zero or negative values pass through
	 * unchanged.
	 */
	private Integer noResponseTimeout;//超时时间
	/**
	 * The keywords are held as one String; this class does no splitting, trimming or matching, and
	 * responseText is stored separately with no link to individual keywords.
	 */
	private String keywords;//关键字
	private String responseText;//回复文字
	
	/**问题预判引导设置*/
	private Boolean preKnow;//启用
	
	
	/**过程5设置*/
	private Boolean r5EnableTimeInterval;//启用规则
	private Integer r5TimeInterval;//间隔时间
	private String r5AutoContent;//自动消息内容
	
	/**
	 * The accessors are not in field order, and setVisitorMsg sits apart from getVisitorMsg. Bean
	 * tools pair getters and setters by name, so this order has no effect.
	 */
	public String getCustomerMsg() {
		return customerMsg;
	}

	public void setCustomerMsg(String customerMsg) {
		this.customerMsg = customerMsg;
	}

	public String getCwDisCsName() {
		return cwDisCsName;
	}

	public void setCwDisCsName(String cwDisCsName) {
		this.cwDisCsName = cwDisCsName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getVisitorMsg() {
		return visitorMsg;
	}
	
	public Boolean getDialogEndEnable() {
		return dialogEndEnable;
	}

	public void setDialogEndEnable(Boolean dialogEndEnable) {
		this.dialogEndEnable = dialogEndEnable;
	}

	public void setVisitorMsg(String visitorMsg) {
		this.visitorMsg = visitorMsg;
	}

	public String getCwfcVisitorName() {
		return cwfcVisitorName;
	}

	public void setCwfcVisitorName(String cwfcVisitorName) {
		this.cwfcVisitorName = cwfcVisitorName;
	}

	
	public String getDialogEndContent() {
		return dialogEndContent;
	}

	public void setDialogEndContent(String dialogEndContent) {
		this.dialogEndContent = dialogEndContent;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public Boolean getR2EnableTimeInterval() {
		return r2EnableTimeInterval;
	}

	public void setR2EnableTimeInterval(Boolean r2EnableTimeInterval) {
		this.r2EnableTimeInterval = r2EnableTimeInterval;
	}

	public Integer getR2TimeInterval() {
		return r2TimeInterval;
	}

	public void setR2TimeInterval(Integer r2TimeInterval) {
		this.r2TimeInterval = r2TimeInterval;
	}

	public String getR2AutoContent() {
		return r2AutoContent;
	}

	public void setR2AutoContent(String r2AutoContent) {
		this.r2AutoContent = r2AutoContent;
	}

	public Boolean getR3EnableTimeInterval() {
		return r3EnableTimeInterval;
	}

	public void setR3EnableTimeInterval(Boolean r3EnableTimeInterval) {
		this.r3EnableTimeInterval = r3EnableTimeInterval;
	}

	public Integer getR3TimeInterval() {
		return r3TimeInterval;
	}

	public void setR3TimeInterval(Integer r3TimeInterval) {
		this.r3TimeInterval = r3TimeInterval;
	}

	public String getR3AutoContent() {
		return r3AutoContent;
	}

	public void setR3AutoContent(String r3AutoContent) {
		this.r3AutoContent = r3AutoContent;
	}

	public Boolean getR4EnableTimeInterval() {
		return r4EnableTimeInterval;
	}

	public void setR4EnableTimeInterval(Boolean r4EnableTimeInterval) {
		this.r4EnableTimeInterval = r4EnableTimeInterval;
	}

	public Integer getR4TimeInterval() {
		return r4TimeInterval;
	}

	public void setR4TimeInterval(Integer r4TimeInterval) {
		this.r4TimeInterval = r4TimeInterval;
	}

	public String getR4AutoContent() {
		return r4AutoContent;
	}

	public void setR4AutoContent(String r4AutoContent) {
		this.r4AutoContent = r4AutoContent;
	}


	public Boolean getR4EnableClose() {
		return r4EnableClose;
	}

	public void setR4EnableClose(Boolean r4EnableClose) {
		this.r4EnableClose = r4EnableClose;
	}

	public Integer getR4CloseTimeInterval() {
		return r4CloseTimeInterval;
	}

	public void setR4CloseTimeInterval(Integer r4CloseTimeInterval) {
		this.r4CloseTimeInterval = r4CloseTimeInterval;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getSkinId() {
		return skinId;
	}

	public void setSkinId(String skinId) {
		this.skinId = skinId;
	}

	public Boolean getRobotEnabled() {
		return robotEnabled;
	}

	public void setRobotEnabled(Boolean robotEnabled) {
		this.robotEnabled = robotEnabled;
	}

	public String getRobotName() {
		return robotName;
	}

	public void setRobotName(String robotName) {
		this.robotName = robotName;
	}

	public String getRepeatSend() {
		return repeatSend;
	}

	public void setRepeatSend(String repeatSend) {
		this.repeatSend = repeatSend;
	}

	public String getEnterRobot() {
		return enterRobot;
	}

	public void setEnterRobot(String enterRobot) {
		this.enterRobot = enterRobot;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public String getNoResponse() {
		return noResponse;
	}

	public void setNoResponse(String noResponse) {
		this.noResponse = noResponse;
	}

	public Integer getNoResponseTimeout() {
		return noResponseTimeout;
	}

	public void setNoResponseTimeout(Integer noResponseTimeout) {
		this.noResponseTimeout = noResponseTimeout;
	}

	public Boolean getR5EnableTimeInterval() {
		return r5EnableTimeInterval;
	}

	public void setR5EnableTimeInterval(Boolean r5EnableTimeInterval) {
		this.r5EnableTimeInterval = r5EnableTimeInterval;
	}

	public Integer getR5TimeInterval() {
		return r5TimeInterval;
	}

	public void setR5TimeInterval(Integer r5TimeInterval) {
		this.r5TimeInterval = r5TimeInterval;
	}

	public String getR5AutoContent() {
		return r5AutoContent;
	}

	public void setR5AutoContent(String r5AutoContent) {
		this.r5AutoContent = r5AutoContent;
	}

	/**
	 * Like the other Boolean getters here it uses the get prefix, which bean introspection
	 * requires for the Boolean wrapper, and it exposes the property preKnow.
	 */
	public Boolean getPreKnow() {
		return preKnow;
	}

	public void setPreKnow(Boolean preKnow) {
		this.preKnow = preKnow;
	}
	
}
