package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcHdVisitorRecordDeleteForm implements Serializable {

	private static final long serialVersionUID = 1190441351914995802L;

	private String month;
	private Integer siteId;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

}
