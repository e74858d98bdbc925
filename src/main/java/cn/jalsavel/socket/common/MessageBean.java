/*
 * Carries one socket chat message as a mutable, serializable bean. Each private field has a plain
 * getter and setter that store or return the reference as given, and copy makes a shallow
 * duplicate through Object.clone. Several fields are typed Object, so whoever sets them and
 * whoever reads them must agree on the concrete type.
 */
package cn.jalsavel.socket.common;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MessageBean implements Serializable, Cloneable {

	/**
	 * Must stay unchanged so that serialized beans written by one build can be read by another;
	 * Java rejects a stream whose id differs from the loaded class.
	 */
	private static final long serialVersionUID = -364728179768846513L;
	/**
	 * 消息id
	 */
	private String msgId;
	private String csType;
	/**
	 * 1:ACTION_CLIENT,2:ACTION_VISITOR,3:ACTION_SYSTEM
	 */
	private int actionType;
	/**
	 * 消息内容发送类型
	 */
	private int msgType;
	/**
	 * 消息内容
	 */
	private Object msgContent;
	private Object senderId;
	private String senderName;

	/**
	 * compId and siteId are Integer wrappers, so null means not set. Assigning either getter's
	 * result to an int unboxes it and throws NullPointerException when it is null.
	 */
	private Integer compId;

	private Integer siteId;
	/**
	 * 接收消息id为：Long[]{SocketClientCont.get().getVisitorId() }
	 * <p>
	 * 或 客服的userId（String）
	 * </p>
	 */
	private Object receiverIds;
	/**
	 * 发送时间
	 */
	private Date sendTime;
	/**
	 * 可不设置，有消息跟踪是客户端的语言类型
	 */
	private String languageType;
	/**
	 * 是否来自手机音频
	 */
	private Boolean isPhone;
	/**
	 * 1:网站标准那个,2：微信服务
	 */
	private Integer channelType;
	/**
	 * 子消息类型
	 */
	private String subType;

	/**
	 * 收到访客消息返回的id
	 */
	private String visitorMsgId;
	/**
	 * 满意度引导语
	 */
	private List<String> answerList;
	/**
	 * 请求id，响应带回同一个id
	 */
	private String requestId;
	/**
	 * 响应状态
	 */
	private String state;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getCsType() {
		return csType;
	}

	public void setCsType(String csType) {
		this.csType = csType;
	}

	/**
	 * actionType and msgType are primitive ints, so a bean whose setters were never called reports
	 * 0. No ACTION_ or TYPE_ code in SocketConstant is 0.
	 */
	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public Object getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(Object msgContent) {
		this.msgContent = msgContent;
	}

	public Object getSenderId() {
		return senderId;
	}

	public void setSenderId(Object senderId) {
		this.senderId = senderId;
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

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Object getReceiverIds() {
		return receiverIds;
	}

	public void setReceiverIds(Object receiverIds) {
		this.receiverIds = receiverIds;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	/**
	 * May return null when unset. Using the result directly in an if condition unboxes it and
	 * throws NullPointerException in that case.
	 */
	public Boolean getIsPhone() {
		return isPhone;
	}

	public void setIsPhone(Boolean isPhone) {
		this.isPhone = isPhone;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public Integer getChannelType() {
		return channelType;
	}

	public void setChannelType(Integer channelType) {
		this.channelType = channelType;
	}

	public String getVisitorMsgId() {
		return visitorMsgId;
	}

	public void setVisitorMsgId(String visitorMsgId) {
		this.visitorMsgId = visitorMsgId;
	}

	public List<String> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<String> answerList) {
		this.answerList = answerList;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 浅拷贝
	 */
	public MessageBean copy() {
		// Object.clone copies each field reference, so the copy shares msgContent, receiverIds,
		// sendTime and answerList with the original. Changing that Date or list through one bean
		// is visible through the other, while a setter called on the copy replaces only the copy's
		// own reference.
		try {
			return (MessageBean) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw here. The catch only
			// satisfies the checked exception and rethrows it unchecked.
			throw new IllegalStateException(e);
		}
	}
}
