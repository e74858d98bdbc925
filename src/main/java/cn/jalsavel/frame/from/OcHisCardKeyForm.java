package cn.jalsavel.frame.from;

import java.io.Serializable;

public class OcHisCardKeyForm implements Serializable {

	private static final long serialVersionUID = -3890854538647386645L;

	private String curKey;

	public String getCurKey() {
		return curKey;
	}

	public void setCurKey(String curKey) {
		this.curKey = curKey;
	}

}
