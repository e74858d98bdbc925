package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcMemberRecordForm implements Serializable {

	private static final long serialVersionUID = -3235748958769638966L;

	private String reContent;
	private Date reTime;
	private Long recId;
	private String recentCs;

	public String getReContent() {
		return reContent;
	}

	public void setReContent(String reContent) {
		this.reContent = reContent;
	}

	public Date getReTime() {
		return reTime;
	}

	public void setReTime(Date reTime) {
		this.reTime = reTime;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getRecentCs() {
		return recentCs;
	}

	public void setRecentCs(String recentCs) {
		this.recentCs = recentCs;
	}

}
