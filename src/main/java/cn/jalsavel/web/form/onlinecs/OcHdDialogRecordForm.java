/*
 * A serializable record of one message: its content, sender, Integer type codes and time of
 * addition, plus the recId, siteId and customerId it belongs to. Every accessor simply reads or
 * replaces its field, so nothing is derived or checked, and any field not set stays null.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcHdDialogRecordForm implements Serializable
{

    private static final long serialVersionUID = 4379739263124065309L;

    private Long id;

    private String recContent;

    private String sender;

    private Integer recType;

    /**
     * Stored by reference, like convertTime below, so a Date mutated after being passed in also
     * changes this record.
     */
    private Date addTime;

    /**
     * Separate from id; this class never links or compares the two.
     */
    private Long recId;

    private Integer siteId;

    private Integer msgType;

    private Date convertTime;
    
    /**
     * An Integer wrapper, so comparing two boxed values with == checks identity rather than value;
     * use equals.
     */
    private Integer customerId;

    /**
     * A String, unlike the Integer recType and msgType, so comparing it needs equals rather than
     * ==.
     */
    private String subType;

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

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

}
