package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcAntiHarassInfoForm implements Serializable {

	private static final long serialVersionUID = 1167981151467472990L;

	private String antiInfo;
	private Date updateTime;

	public String getAntiInfo() {
		return antiInfo;
	}

	public void setAntiInfo(String antiInfo) {
		this.antiInfo = antiInfo;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
