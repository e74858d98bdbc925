package cn.jalsavel.web.form.sdk;

import java.io.Serializable;
import java.util.Date;

public class SdkMessage implements Serializable {

	private static final long serialVersionUID = 922856628297100372L;

	private String languageType;
	private String msgContent;
	private Integer msgType;
	private Long receiverIds;
	private Date sendTime;
	private String senderName;

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public Integer getMsgType() {
		return msgType;
	}

	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}

	public Long getReceiverIds() {
		return receiverIds;
	}

	public void setReceiverIds(Long receiverIds) {
		this.receiverIds = receiverIds;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

}
