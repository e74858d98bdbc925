package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcSfConfigParamForm implements Serializable {

	private static final long serialVersionUID = -268653258940548285L;

	private Boolean autoDefer;
	private Integer autoExpireTime;
	private Integer autoExpireTimeUnit;
	private Integer id;

	public Boolean getAutoDefer() {
		return autoDefer;
	}

	public void setAutoDefer(Boolean autoDefer) {
		this.autoDefer = autoDefer;
	}

	public Integer getAutoExpireTime() {
		return autoExpireTime;
	}

	public void setAutoExpireTime(Integer autoExpireTime) {
		this.autoExpireTime = autoExpireTime;
	}

	public Integer getAutoExpireTimeUnit() {
		return autoExpireTimeUnit;
	}

	public void setAutoExpireTimeUnit(Integer autoExpireTimeUnit) {
		this.autoExpireTimeUnit = autoExpireTimeUnit;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

}
