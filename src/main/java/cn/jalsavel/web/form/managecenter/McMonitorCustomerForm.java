/*
 * Pairs the current customer service ID with a target service ID and an index number in a
 * serializable bean with plain accessors and no validation.
 */
package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McMonitorCustomerForm implements Serializable {

    /**
     * Fixed serialization version; change it only when old serialized instances may be dropped.
     */
    private static final long serialVersionUID = 1607934763518684204L;

    private Integer customerId; // 当前客服

    private Integer goalCustomerId; // 目标客服
	private Integer indexNo;

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Integer getGoalCustomerId() {
        return goalCustomerId;
    }

    public void setGoalCustomerId(Integer goalCustomerId) {
        this.goalCustomerId = goalCustomerId;
    }

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

}
