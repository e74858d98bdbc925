package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcLeavewordDealCsForm implements Serializable {

	private static final long serialVersionUID = -1098782591460132270L;

	private Integer customerId;
	private String dealContent;
	private String dealCs;
	private Date dealTime;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getDealContent() {
		return dealContent;
	}

	public void setDealContent(String dealContent) {
		this.dealContent = dealContent;
	}

	public String getDealCs() {
		return dealCs;
	}

	public void setDealCs(String dealCs) {
		this.dealCs = dealCs;
	}

	public Date getDealTime() {
		return dealTime;
	}

	public void setDealTime(Date dealTime) {
		this.dealTime = dealTime;
	}

}
