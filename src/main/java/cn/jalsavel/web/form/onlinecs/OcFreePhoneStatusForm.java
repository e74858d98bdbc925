/*
 * Reports a company's free phone service state as a serializable bean: a status code, a tip flag,
 * the fund balance and an index URL, each nullable and set through plain accessors.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

/**
 * 400免费电话状态
 */
public class OcFreePhoneStatusForm implements Serializable {

	private static final long serialVersionUID = -1968864466130486375L;

	/** 公司ID */
	private Integer compId;
	
	/** 状态信息 */
	private Integer phoneStatus;
	
	/** 是否有提醒 */
	private Boolean hasTip;
	
	/** 费用余额 */
	private Double funds;
	private String indexUrl;

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getPhoneStatus() {
		return phoneStatus;
	}

	public void setPhoneStatus(Integer phoneStatus) {
		this.phoneStatus = phoneStatus;
	}

	public Boolean getHasTip() {
		return hasTip;
	}

	public void setHasTip(Boolean hasTip) {
		this.hasTip = hasTip;
	}

	/**
	 * Balance is a Double, so it is null when unset and holds binary floating-point values; sums
	 * of amounts may pick up rounding error.
	 */
	public Double getFunds() {
		return funds;
	}

	public void setFunds(Double funds) {
		this.funds = funds;
	}

	public String getIndexUrl() {
		return indexUrl;
	}

	public void setIndexUrl(String indexUrl) {
		this.indexUrl = indexUrl;
	}

}
