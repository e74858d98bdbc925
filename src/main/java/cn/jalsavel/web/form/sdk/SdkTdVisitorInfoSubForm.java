/*
 * Serializable holder for a visitor's current dialog state as returned to an SDK request. It
 * carries the reception record id, the visitor's id and name, current status and agent, customer
 * type and tag, robot reception flags, VIP id and contact flag. Every field is a wrapper type, so
 * a value the producer never set stays null instead of defaulting to zero or false. It has only
 * getters and setters, with no validation or derived values.
 */
package cn.jalsavel.web.form.sdk;

import java.io.Serializable;

/**
 * SDK请求对话状态VisitorInfo的返回的结果
 */
public class SdkTdVisitorInfoSubForm implements Serializable {

	/**
	 * The fixed serialVersionUID keeps previously serialized instances readable after recompiling;
	 * changing it makes those streams fail to deserialize.
	 */
	private static final long serialVersionUID = 234006057368696167L;

	private Long recId;               //预接待ID
    private String visitorId;         //客户唯一标识
    private String visitorName;       //访客姓名
    private Integer curStatus;        //当前状态
    private Integer curCsId;          //当前客服ID
    private Integer cusTypeId;        //客户类型ID
    private Boolean isRobotReceive;   //是否机器人接待中
    private Long vipId;               //VIP ID
    private String robotId;           //机器人ID
    private String cusTypeTag;        //客户业务标识
    private Boolean isChatGptRobot;   //是否接待中是Chatgpt机器人
    private Boolean hasContact;       //是否是联系人


	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public Integer getCurStatus() {
		return curStatus;
	}

	public void setCurStatus(Integer curStatus) {
		this.curStatus = curStatus;
	}

	public Integer getCurCsId() {
		return curCsId;
	}

	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}

	public Integer getCusTypeId() {
		return cusTypeId;
	}

	public void setCusTypeId(Integer cusTypeId) {
		this.cusTypeId = cusTypeId;
	}

	public Long getVipId() {
		return vipId;
	}

	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}

	/**
	 * Java bean introspection takes the property name isRobotReceive from this getter and setter
	 * pair, so renaming either changes the key any bean-based mapper reads or writes.
	 */
	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}

	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}

	public String getRobotId() {
		return robotId;
	}

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}

	public String getCusTypeTag() {
		return cusTypeTag;
	}

	public void setCusTypeTag(String cusTypeTag) {
		this.cusTypeTag = cusTypeTag;
	}

	/**
	 * The accessors drop the "is" of the field isChatGptRobot, so bean tools expose this value as
	 * the property chatGptRobot, not isChatGptRobot; keep both names in step when renaming.
	 */
	public Boolean getChatGptRobot() {
		return isChatGptRobot;
	}

	public void setChatGptRobot(Boolean chatGptRobot) {
		isChatGptRobot = chatGptRobot;
	}

	/**
	 * hasContact is a Boolean wrapper, so callers must treat null as "not known" before unboxing,
	 * or they get a NullPointerException.
	 */
	public Boolean getHasContact() {
		return hasContact;
	}

	public void setHasContact(Boolean hasContact) {
		this.hasContact = hasContact;
	}
}
