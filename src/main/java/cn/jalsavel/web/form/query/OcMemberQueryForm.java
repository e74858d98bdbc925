package cn.jalsavel.web.form.query;

import java.io.Serializable;
import java.util.Date;

public class OcMemberQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 437847392512052435L;

	private Date beginTime;
	private Date endTime;
	private String mbName;
	private String mbInfo;

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getMbName() {
		return mbName;
	}

	public void setMbName(String mbName) {
		this.mbName = mbName;
	}

	public String getMbInfo() {
		return mbInfo;
	}

	public void setMbInfo(String mbInfo) {
		this.mbInfo = mbInfo;
	}

}
