package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcLeavewordFilterForm implements Serializable {

	private static final long serialVersionUID = -2725113991437641409L;

	private boolean enableEmail;
	private boolean enableLeaveContent;
	private boolean enableLeaveTopic;
	private boolean enablePhone;
	private Integer id;
	private String keyword;

	public boolean getEnableEmail() {
		return enableEmail;
	}

	public void setEnableEmail(boolean enableEmail) {
		this.enableEmail = enableEmail;
	}

	public boolean getEnableLeaveContent() {
		return enableLeaveContent;
	}

	public void setEnableLeaveContent(boolean enableLeaveContent) {
		this.enableLeaveContent = enableLeaveContent;
	}

	public boolean getEnableLeaveTopic() {
		return enableLeaveTopic;
	}

	public void setEnableLeaveTopic(boolean enableLeaveTopic) {
		this.enableLeaveTopic = enableLeaveTopic;
	}

	public boolean getEnablePhone() {
		return enablePhone;
	}

	public void setEnablePhone(boolean enablePhone) {
		this.enablePhone = enablePhone;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
