package cn.jalsavel.web.form.generatecode;

import java.io.Serializable;

public class GcGroupForm implements Serializable {

	private static final long serialVersionUID = 2858990862347542493L;

	private Integer groupId;
	private String groupName;
	private String languageType;

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

}
