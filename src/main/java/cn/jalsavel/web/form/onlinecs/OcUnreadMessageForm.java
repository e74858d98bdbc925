/*
 * Identifies one item by readId and ties it to a compId, a recId, a localId and a String
 * messageId. It also holds the time the item was added and a belong value. Each accessor only
 * reads or replaces its field.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/** 
 * 用户存放客服未读信息
 */
public class OcUnreadMessageForm implements Serializable {
    private static final long serialVersionUID = -4234010939750173369L;

    private Long readId;

    private Integer compId;

    private Long recId;

    private Long localId;

    /**
     * A String id, unlike the Long readId, recId and localId, so it is compared with equals and
     * may hold non-numeric text.
     */
    private String messageId;
    
    private Date addTime;
    
    private String belong;

    public Long getReadId() {
        return readId;
    }

    public void setReadId(Long readId) {
        this.readId = readId;
    }

    public Integer getCompId() {
        return compId;
    }

    public void setCompId(Integer compId) {
        this.compId = compId;
    }

    public Long getRecId() {
        return recId;
    }

    public void setRecId(Long recId) {
        this.recId = recId;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}
	
}
