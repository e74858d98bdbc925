/*
 * Carries the few values that identify one WeChat dialog and whoever is handling it: visitor id,
 * dialog record id, status, customer-service id, robot id and flags. It has plain getters and
 * setters and no derived or normalised values.
 */
package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

/**
 * 微信对话内的subForm
 *
 */
public class WxVisitorDialogSubForm implements Serializable {

	private static final long serialVersionUID = 3344496759437307049L;
	
	private String wxId;	
	private Long recId;	
	private Integer curStatus;	
	private Integer curCsId;
	private Boolean isRobotReceive;
	private String robotId;  //机器人编号
	/**
	 * The accessors are named getChatGptRobot/setChatGptRobot, so bean-property tools see a
	 * property called chatGptRobot, while the robot-receive pair keeps the "is" and is seen as
	 * isRobotReceive.
	 */
	private Boolean isChatGptRobot; //是否是ChatGPT机器人
    private Boolean hasContact;
	public String getWxId() {
		return wxId;
	}
	public void setWxId(String wxId) {
		this.wxId = wxId;
	}
	public Long getRecId() {
		return recId;
	}
	public void setRecId(Long recId) {
		this.recId = recId;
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
	public Boolean getChatGptRobot() {
		return isChatGptRobot;
	}
	public void setChatGptRobot(Boolean chatGptRobot) {
		isChatGptRobot = chatGptRobot;
	}
	public Boolean getHasContact() {
		return hasContact;
	}

	public void setHasContact(Boolean hasContact) {
		this.hasContact = hasContact;
	}

}
