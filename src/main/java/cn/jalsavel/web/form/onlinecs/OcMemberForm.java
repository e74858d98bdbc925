package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcMemberForm implements Serializable {

	private static final long serialVersionUID = 1461054645710357723L;

	private Long lastRecId;
	private Date lastVistTime;
	private Long mbId;
	private String mbInfo;
	private String mbName;
	private String visitorId;
	private int indexNo;

	public Long getLastRecId() {
		return lastRecId;
	}

	public void setLastRecId(Long lastRecId) {
		this.lastRecId = lastRecId;
	}

	public Date getLastVistTime() {
		return lastVistTime;
	}

	public void setLastVistTime(Date lastVistTime) {
		this.lastVistTime = lastVistTime;
	}

	public Long getMbId() {
		return mbId;
	}

	public void setMbId(Long mbId) {
		this.mbId = mbId;
	}

	public String getMbInfo() {
		return mbInfo;
	}

	public void setMbInfo(String mbInfo) {
		this.mbInfo = mbInfo;
	}

	public String getMbName() {
		return mbName;
	}

	public void setMbName(String mbName) {
		this.mbName = mbName;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public int getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(int indexNo) {
		this.indexNo = indexNo;
	}

}
