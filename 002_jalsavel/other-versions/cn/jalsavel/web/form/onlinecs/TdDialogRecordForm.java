/*
 * Carries one chat message record as a serializable bean: content, sender, type codes, chat and
 * staff IDs, plus a local record ID and two status codes for syncing the local record to the
 * server and for history sync. Fields are nullable references behind plain accessors, so no
 * ordering between the IDs or status values is enforced here.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class TdDialogRecordForm implements Serializable {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances written with
     * the current value.
     */
    private static final long serialVersionUID = -6842327696685863902L;

    /** 消息ID */
    private Long id;

    /** 消息内容 */
    private String recContent;

    /** 发送人 */
    private String sender;

    /** 记录类型 */
    private Integer recType;

    /** 添加时间 */
    private Date addTime;

    /** 聊天ID */
    private Long recId;

    /** 客服编号id */
    private Integer customerId;

    /** 消息类型 */
    private Integer msgType;
    
    /** 本地的记录id */
    private Long localId;
    
    /** 本地同步到服务器的状态 */
    private Integer localStatus;

    /** 历史记录同步状态 */
    private Integer hisStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRecContent() {
        return recContent;
    }

    public void setRecContent(String recContent) {
        this.recContent = recContent;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Integer getRecType() {
        return recType;
    }

    public void setRecType(Integer recType) {
        this.recType = recType;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Long getRecId() {
        return recId;
    }

    public void setRecId(Long recId) {
        this.recId = recId;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }
    
    /**
     * The local record ID is held apart from getId, so a record can carry one, both or neither,
     * and neither accessor falls back to the other.
     */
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

    /**
     * Null when the history sync status was never set; comparing it with an int unboxes it and
     * throws NullPointerException in that case.
     */
    public Integer getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Integer hisStatus) {
        this.hisStatus = hisStatus;
    }

}
