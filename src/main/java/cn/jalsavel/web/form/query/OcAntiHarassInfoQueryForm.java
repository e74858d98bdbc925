package cn.jalsavel.web.form.query;

import java.io.Serializable;
import java.util.Date;

public class OcAntiHarassInfoQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 417132993569792411L;

	private Date beginTime;
	private Date endTime;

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

}
