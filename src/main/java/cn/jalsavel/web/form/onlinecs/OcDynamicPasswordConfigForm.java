package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcDynamicPasswordConfigForm implements Serializable {

	private static final long serialVersionUID = 2520825594523185391L;

	private String phone;
	private int status;
	private Integer compId;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

}
