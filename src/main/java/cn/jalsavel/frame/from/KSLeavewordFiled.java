package cn.jalsavel.frame.from;

import java.io.Serializable;

public class KSLeavewordFiled implements Serializable {

	private static final long serialVersionUID = 2506548600125975341L;

	private String filedName;
	private String filedValue;

	public String getFiledName() {
		return filedName;
	}

	public void setFiledName(String filedName) {
		this.filedName = filedName;
	}

	public String getFiledValue() {
		return filedValue;
	}

	public void setFiledValue(String filedValue) {
		this.filedValue = filedValue;
	}

}
