package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcCsFeedbackForm implements Serializable {

	private static final long serialVersionUID = -2384448281947783785L;

	private String csVersion;
	private String remark;
	private Integer feedType;
	private String feedContent;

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

	public Integer getFeedType() {
		return feedType;
	}

	public void setFeedType(Integer feedType) {
		this.feedType = feedType;
	}

	public String getFeedContent() {
		return feedContent;
	}

	public void setFeedContent(String feedContent) {
		this.feedContent = feedContent;
	}

}
