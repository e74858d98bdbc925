package cn.jalsavel.web.form.weixin;

import cn.jalsavel.web.form.base.BaseVisitorReplyOutTime;

import java.io.Serializable;
import java.util.Date;

/**
 * 微信对话记录（本地表 DIALOGRECORD_VISITOR）
 */
public class WxDialogRecordForm implements Serializable, BaseVisitorReplyOutTime<WxDialogRecordForm> {

	private static final long serialVersionUID = -5021476370127785132L;

	private Long recId;//对话ID
	private Integer recType;//消息类型
	private String sender;//发送者
	private Date sendTime;//发送时间
	private String content;//内容
	private Integer compId;//公司ID
	private Long localId;//本地消息ID
	private Integer localStatus;//本地状态
	private Integer customerId;//客服ID

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public Integer getRecType() {
		return recType;
	}

	public void setRecType(Integer recType) {
		this.recType = recType;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Long getLocalId() {
		return localId;
	}

	public void setLocalId(Long localId) {
		this.localId = localId;
	}

	public Integer getLocalStatus() {
		return localStatus;
	}

	public void setLocalStatus(Integer localStatus) {
		this.localStatus = localStatus;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	/** 消息时间即发送时间 */
	public Date getAddTime() {
		return sendTime;
	}

	/** 消息内容 */
	public String getRecContent() {
		return content;
	}

}
