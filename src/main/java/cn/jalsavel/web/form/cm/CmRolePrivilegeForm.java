package cn.jalsavel.web.form.cm;

import java.io.Serializable;

public class CmRolePrivilegeForm implements Serializable {

	private static final long serialVersionUID = 1038057467689231766L;

	private String resId;
	private Integer roleId;

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

}
