/*
 * Holds one company's automatic-assignment settings as a serializable bean whose every instance
 * field is a nullable reference with a plain getter and setter, so nothing is defaulted or checked
 * here. The target service IDs travel as one String rather than a list, and each of the four
 * switches is a Boolean wrapper that may be unset.
 */
package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

/**
 * 自动分配设置
 */
public class McAutoDistributeForm implements Serializable {

    /**
     * Fixed version tag for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 5244455743835217793L;

    /** 自动分配设置ID */
    private Integer id;

    /** 目标客服ID */
    private String customerIds;

    /** 是否保持第一次响应 */
    private Boolean autoLast;
    
    /** 根据访客来源自动分配 */
    private Boolean distByArea;
    
    /** 根据对话框分组自动分配 */
    private Boolean distByDiaUrl;
    
    /** 根据关键词技能组自动分配 */
    private Boolean distByKeyword;

    /** 分配方式 */
    private Integer distType;
    
    /** 所属公司ID */
    private Integer compId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCustomerIds() {
        return customerIds;
    }

    public void setCustomerIds(String customerIds) {
        this.customerIds = customerIds;
    }

    /**
     * Returns a Boolean wrapper, so unboxing it in a condition throws NullPointerException when
     * the setting was never set; the other three switches behave the same way.
     */
    public Boolean getAutoLast() {
        return autoLast;
    }

    public void setAutoLast(Boolean autoLast) {
        this.autoLast = autoLast;
    }

    public Boolean getDistByArea() {
        return distByArea;
    }

    public void setDistByArea(Boolean distByArea) {
        this.distByArea = distByArea;
    }

    public Integer getDistType() {
        return distType;
    }

    public void setDistType(Integer distType) {
        this.distType = distType;
    }

    public Integer getCompId() {
        return compId;
    }

    public void setCompId(Integer compId) {
        this.compId = compId;
    }

    public Boolean getDistByDiaUrl() {
        return distByDiaUrl;
    }

    public void setDistByDiaUrl(Boolean distByDiaUrl) {
        this.distByDiaUrl = distByDiaUrl;
    }

	public Boolean getDistByKeyword() {
		return distByKeyword;
	}

	public void setDistByKeyword(Boolean distByKeyword) {
		this.distByKeyword = distByKeyword;
	}
}
