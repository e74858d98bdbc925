package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcHdDialogResetForm implements Serializable {

	private static final long serialVersionUID = 1710685580752627780L;

	private Date curEnterTime;
	private Long recId;
	private Date resetEntertime;

	public Date getCurEnterTime() {
		return curEnterTime;
	}

	public void setCurEnterTime(Date curEnterTime) {
		this.curEnterTime = curEnterTime;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public Date getResetEntertime() {
		return resetEntertime;
	}

	public void setResetEntertime(Date resetEntertime) {
		this.resetEntertime = resetEntertime;
	}

}
