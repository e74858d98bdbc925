package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcHostingConfigForm implements Serializable {

	private static final long serialVersionUID = -3891484229207482587L;

	private Integer customerId;
	private Integer isAllDay;
	private String timeConfig;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getIsAllDay() {
		return isAllDay;
	}

	public void setIsAllDay(Integer isAllDay) {
		this.isAllDay = isAllDay;
	}

	public String getTimeConfig() {
		return timeConfig;
	}

	public void setTimeConfig(String timeConfig) {
		this.timeConfig = timeConfig;
	}

}
