package cn.jalsavel.web.form.generatecode;

import java.io.Serializable;

public class GcCustomerForm implements Serializable {

	private static final long serialVersionUID = 2701370894393889602L;

	private Integer customerId;
	private Integer groupId;
	private String nickName;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

}
