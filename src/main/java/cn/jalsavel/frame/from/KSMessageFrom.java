package cn.jalsavel.frame.from;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class KSMessageFrom implements Serializable {

	private static final long serialVersionUID = 1861262553223408874L;

	private String localId;
	private Object msgContent;
	private Long recId;
	private Date sendTime;
	private String senderName;
	private Integer siteId;
	private Integer recType;

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public Object getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(Object msgContent) {
		this.msgContent = msgContent;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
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

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Integer getRecType() {
		return recType;
	}

	public void setRecType(Integer recType) {
		this.recType = recType;
	}

	public void setLocalId(Long localId) {
		this.localId = localId == null ? null : String.valueOf(localId);
	}

	/**
	 * 是否同一条消息：两条都有本地消息ID时比较本地消息ID，否则比较对话ID、发送者、内容和发送时间
	 */
	public boolean compare(KSMessageFrom other) {
		if (other == null) {
			return false;
		}
		if (localId != null && other.localId != null && !"".equals(localId) && !"".equals(other.localId)) {
			return localId.equals(other.localId);
		}
		return Objects.equals(recId, other.recId) && Objects.equals(senderName, other.senderName)
				&& Objects.equals(msgContent, other.msgContent) && Objects.equals(sendTime, other.sendTime);
	}

}
