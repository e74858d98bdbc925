package cn.jalsavel.web.form.ec;

import java.io.Serializable;

public class EcVipGroupForm implements Serializable {

	private static final long serialVersionUID = 3308672650400972407L;

	private String groupId;
	private String groupName;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
