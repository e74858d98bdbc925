package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwFcSiteCfgForm implements Serializable {

	private static final long serialVersionUID = 1544396504319303794L;

	private Integer cwFcPageType;
	private Integer siteId;

	public Integer getCwFcPageType() {
		return cwFcPageType;
	}

	public void setCwFcPageType(Integer cwFcPageType) {
		this.cwFcPageType = cwFcPageType;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
