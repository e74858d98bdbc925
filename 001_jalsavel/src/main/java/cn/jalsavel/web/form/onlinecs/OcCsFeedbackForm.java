package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcCsFeedbackForm implements Serializable {

	private static final long serialVersionUID = -2384448281947783785L;

	private String csVersion;
	private String remark;

	public String getCsVersion() {
		return csVersion;
	}

	public void setCsVersion(String csVersion) {
		this.csVersion = csVersion;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
