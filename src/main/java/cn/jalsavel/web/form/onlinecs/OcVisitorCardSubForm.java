/*
 * A serializable snapshot of visitor card details keyed by visitorId and siteId: name, contact
 * fields, remark, customer type and tag, a change flag and the time of the last change. Every
 * accessor passes its value straight through, so nothing is validated, trimmed or derived.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcVisitorCardSubForm implements Serializable {
    private static final long serialVersionUID = 1377037800078960703L;

    private String visitorId;
    private String visitorName;      // 客户名称   
    private Integer siteId;             // 站点id    
    /**
     * Stored by reference; setting it does not touch ifChange, and setting ifChange does not
     * update it.
     */
    private Date lastChangeTime;     // 最后变更时间   
    /**
     * Boolean wrapper with three states, null, false and true; unboxing null into a boolean throws
     * NullPointerException.
     */
    private Boolean ifChange;
    private Integer cusType;
    /**
     * Kept as any String; no format is checked for this field, nor for qq and msn.
     */
    private String mobile;
    private String remark;
    private String qq;
    private String msn;
    /**
     * Set independently of cusType; this class does not keep the numeric type and this tag
     * consistent.
     */
    private String cusTypeTag;
    /**
     * A single String; no structure inside it is parsed or checked here.
     */
    private String addTypeAndPosition;

    public String getVisitorId() {
        return visitorId;
    }
    public Boolean getIfChange() {
        return ifChange;
    }
    public void setIfChange(Boolean ifChange) {
        this.ifChange = ifChange;
    }
    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }
    public String getVisitorName() {
        return visitorName;
    }
    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }
    public Integer getSiteId() {
        return siteId;
    }
    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }
    public Date getLastChangeTime() {
        return lastChangeTime;
    }
    public void setLastChangeTime(Date lastChangeTime) {
        this.lastChangeTime = lastChangeTime;
    }
    public Integer getCusType() {
        return cusType;
    }
    public void setCusType(Integer cusType) {
        this.cusType = cusType;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getQq() {
        return qq;
    }
    public void setQq(String qq) {
        this.qq = qq;
    }
    public String getMsn() {
        return msn;
    }
    public void setMsn(String msn) {
        this.msn = msn;
    }
	public String getCusTypeTag() {
		return cusTypeTag;
	}
	public void setCusTypeTag(String cusTypeTag) {
		this.cusTypeTag = cusTypeTag;
	}
	public String getAddTypeAndPosition() {
		return addTypeAndPosition;
	}
	public void setAddTypeAndPosition(String addTypeAndPosition) {
		this.addTypeAndPosition = addTypeAndPosition;
	}

}
