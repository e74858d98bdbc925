package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcRobotRecordForm implements Serializable {

	private static final long serialVersionUID = 1026552522303828868L;

	private Long recId;
	private String sender;
	private Date addTime;
	private String content;
	private Boolean isRobot;

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Boolean getIsRobot() {
		return isRobot;
	}

	public void setIsRobot(Boolean isRobot) {
		this.isRobot = isRobot;
	}

}
