package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

public class WxGroupForm implements Serializable {

	private static final long serialVersionUID = 87901496885983906L;

	private Long groupId;
	private String groupName;

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
