package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcRobotCfgForm implements Serializable {

	private static final long serialVersionUID = -3091193701405972488L;

	private String beginTime;
	private Boolean enabled;
	private String endTime;
	private Integer siteId;

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
