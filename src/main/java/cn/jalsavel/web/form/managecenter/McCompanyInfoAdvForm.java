package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McCompanyInfoAdvForm implements Serializable {

	private static final long serialVersionUID = 515891262785618606L;

	private Boolean hdLimitEnable;
	private String hdLimitFrom;
	private String hdLimitTo;

	public Boolean getHdLimitEnable() {
		return hdLimitEnable;
	}

	public void setHdLimitEnable(Boolean hdLimitEnable) {
		this.hdLimitEnable = hdLimitEnable;
	}

	public String getHdLimitFrom() {
		return hdLimitFrom;
	}

	public void setHdLimitFrom(String hdLimitFrom) {
		this.hdLimitFrom = hdLimitFrom;
	}

	public String getHdLimitTo() {
		return hdLimitTo;
	}

	public void setHdLimitTo(String hdLimitTo) {
		this.hdLimitTo = hdLimitTo;
	}

}
