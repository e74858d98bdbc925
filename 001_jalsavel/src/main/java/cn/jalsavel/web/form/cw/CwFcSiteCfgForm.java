package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwFcSiteCfgForm implements Serializable {

	private static final long serialVersionUID = 1544396504319303794L;

	private int cwFcPageType;
	private Integer siteId;

	public int getCwFcPageType() {
		return cwFcPageType;
	}

	public void setCwFcPageType(int cwFcPageType) {
		this.cwFcPageType = cwFcPageType;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
