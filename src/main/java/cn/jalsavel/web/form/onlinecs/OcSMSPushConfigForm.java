package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcSMSPushConfigForm implements Serializable {

	private static final long serialVersionUID = 1017808083250957178L;

	private String phoneNums;

	public String getPhoneNums() {
		return phoneNums;
	}

	public void setPhoneNums(String phoneNums) {
		this.phoneNums = phoneNums;
	}

}
