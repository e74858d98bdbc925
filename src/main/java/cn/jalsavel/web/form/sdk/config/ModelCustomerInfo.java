package cn.jalsavel.web.form.sdk.config;

import java.io.Serializable;

public class ModelCustomerInfo implements Serializable {

	private static final long serialVersionUID = -374149818814914090L;

	private Integer custId;
	private String nickName;
	private String portrait;
	private String userName;

	public Integer getCustId() {
		return custId;
	}

	public void setCustId(Integer custId) {
		this.custId = custId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
