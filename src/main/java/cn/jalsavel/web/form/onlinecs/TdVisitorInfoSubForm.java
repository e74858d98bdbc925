package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class TdVisitorInfoSubForm implements Serializable {

	private static final long serialVersionUID = 1611131934091678960L;

	private Integer curCsId;
	private Integer curStatus;
	private Date curStatusTime;
	private String diaPage;
	private String groupId;
	private String info;
	private Boolean isRobotReceive;
	private Long recId;
	private String robotId;
	private Date sendTime;
	private String sourceText;
	private String visitorName;
	private Boolean fromRobot;
	private Integer cusTypeId;
	private Long vipId;
	private String cusTypeTag;

	public Integer getCurCsId() {
		return curCsId;
	}

	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}

	public Integer getCurStatus() {
		return curStatus;
	}

	public void setCurStatus(Integer curStatus) {
		this.curStatus = curStatus;
	}

	public Date getCurStatusTime() {
		return curStatusTime;
	}

	public void setCurStatusTime(Date curStatusTime) {
		this.curStatusTime = curStatusTime;
	}

	public String getDiaPage() {
		return diaPage;
	}

	public void setDiaPage(String diaPage) {
		this.diaPage = diaPage;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}

	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getRobotId() {
		return robotId;
	}

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getSourceText() {
		return sourceText;
	}

	public void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public Boolean getFromRobot() {
		return fromRobot;
	}

	public void setFromRobot(Boolean fromRobot) {
		this.fromRobot = fromRobot;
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

	public String getCusTypeTag() {
		return cusTypeTag;
	}

	public void setCusTypeTag(String cusTypeTag) {
		this.cusTypeTag = cusTypeTag;
	}

}
