package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcRobotCfgDetailForm implements Serializable {

	private static final long serialVersionUID = -1952292302824100868L;

	private String enterRobot;
	private String keywords;
	private String languageType;
	private String noAnswer;
	private String noReceive;
	private Integer noReceiveTimeout;
	private String noResponse;
	private Integer noResponseTimeout;
	private String repeatSend;
	private String responseText;
	private String robotName;
	private Integer siteId;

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

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public String getNoAnswer() {
		return noAnswer;
	}

	public void setNoAnswer(String noAnswer) {
		this.noAnswer = noAnswer;
	}

	public String getNoReceive() {
		return noReceive;
	}

	public void setNoReceive(String noReceive) {
		this.noReceive = noReceive;
	}

	public Integer getNoReceiveTimeout() {
		return noReceiveTimeout;
	}

	public void setNoReceiveTimeout(Integer noReceiveTimeout) {
		this.noReceiveTimeout = noReceiveTimeout;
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

	public String getRepeatSend() {
		return repeatSend;
	}

	public void setRepeatSend(String repeatSend) {
		this.repeatSend = repeatSend;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public String getRobotName() {
		return robotName;
	}

	public void setRobotName(String robotName) {
		this.robotName = robotName;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
