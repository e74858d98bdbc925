package cn.jalsavel.web.form.share;

import java.io.Serializable;
import java.util.List;

public class CsPrivilegeTree implements Serializable {

	private static final long serialVersionUID = 3923273165250915406L;

	private List<CsPrivilegeTree> children;
	private String resId;
	private String text;
	private Boolean checked;

	public List<CsPrivilegeTree> getChildren() {
		return children;
	}

	public void setChildren(List<CsPrivilegeTree> children) {
		this.children = children;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Boolean isChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

}
