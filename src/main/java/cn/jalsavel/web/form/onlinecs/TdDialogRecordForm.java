/*
 * Holds one message record and implements BaseVisitorReplyOutTime typed on itself, so code written
 * against that interface can read this record's content, type and add time. It also carries
 * sender, recId, customerId, msgType, local and history status codes, visitorId and subType. Each
 * of these is read or replaced directly, with no checks.
 */
package cn.jalsavel.web.form.onlinecs;

import cn.jalsavel.web.form.base.BaseVisitorReplyOutTime;

import java.io.Serializable;
import java.util.Date;

/** 
 * 超时未回超时对话
 */
public class TdDialogRecordForm implements Serializable, BaseVisitorReplyOutTime<TdDialogRecordForm> {

    private static final long serialVersionUID = -6842327696685863902L;

    private Long id;

    private String recContent;

    private String sender;

    private Integer recType;

    private Date addTime;

    private Long recId;

    private Integer customerId;

    private Integer msgType;

    /**
     * Separate from id and recId; this class does not relate the three.
     */
    private Long localId;

    /**
     * An Integer code with no defined set of values here; null when unset, as for hisStatus.
     */
    private Integer localStatus;

    private Integer hisStatus;

    private String visitorId;
    
    private String subType;
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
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

    @Override
    public Integer getRecType() {
        return recType;
    }

    public void setRecType(Integer recType) {
        this.recType = recType;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this record's time as
     * seen through the interface.
     */
    @Override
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

	public Integer getHisStatus() {
		return hisStatus;
	}

	public void setHisStatus(Integer hisStatus) {
		this.hisStatus = hisStatus;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

}
