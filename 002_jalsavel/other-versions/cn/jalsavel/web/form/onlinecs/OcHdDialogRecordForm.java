/*
 * Carries one dialog record pushed from the service side as a serializable bean: message text,
 * sender, record and message type codes, the chat it belongs to, the site and two timestamps.
 * Every instance field is a nullable reference read and written through plain accessors with no
 * checks or conversion.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/**
 * 客服端主动推送对话框记录
 */
public class OcHdDialogRecordForm implements Serializable {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances written with
     * the current value.
     */
    private static final long serialVersionUID = 4379739263124065309L;
    
    /**ID**/
    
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
    
    /** 站点 */
    private Integer siteId;

    /** 消息类型 */
    private Integer msgType;
    
    
    private Date convertTime;

    
    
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

    /**
     * Returns the stored Date reference itself, so a caller that mutates it also changes this
     * record's addTime; getConvertTime hands out its Date the same way.
     */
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

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

	public Date getConvertTime() {
		return convertTime;
	}

	public void setConvertTime(Date convertTime) {
		this.convertTime = convertTime;
	}

    

}
