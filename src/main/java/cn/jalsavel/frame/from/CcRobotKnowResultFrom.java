package cn.jalsavel.frame.from;

import cn.jalsavel.frame.ktable.ContentForm;

import java.io.Serializable;
import java.util.List;

public class CcRobotKnowResultFrom implements Serializable {

	private static final long serialVersionUID = -238371577712735703L;

	private List<ContentForm> forms;
	private Integer versionId;

	public List<ContentForm> getForms() {
		return forms;
	}

	public void setForms(List<ContentForm> forms) {
		this.forms = forms;
	}

	public Integer getVersionId() {
		return versionId;
	}

	public void setVersionId(Integer versionId) {
		this.versionId = versionId;
	}

}
