package cn.jalsavel.frame.from;

import java.io.Serializable;
import java.util.Date;

public class KSInfoNum implements Serializable {

	private static final long serialVersionUID = 3256612364633712313L;

	private Date curEnterTime;
	private Integer num;

	public Date getCurEnterTime() {
		return curEnterTime;
	}

	public void setCurEnterTime(Date curEnterTime) {
		this.curEnterTime = curEnterTime;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

}
