package cn.jalsavel.web.form.n6.mc;

import java.io.Serializable;

public class McCustGpForm implements Serializable {

	private static final long serialVersionUID = 3333240634763310640L;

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
