package cn.jalsavel.web.form.cm;

import java.io.Serializable;
import java.util.List;

public class CmRoleForm implements Serializable {

	private static final long serialVersionUID = 591878834410020124L;

	private List<CmRolePrivilegeForm> cmRolePrivilegeForms;
	private Integer compId;
	private Integer csNum;
	private Boolean isDefault;
	private Integer priNum;
	private Integer roleId;
	private String roleName;

	public List<CmRolePrivilegeForm> getCmRolePrivilegeForms() {
		return cmRolePrivilegeForms;
	}

	public void setCmRolePrivilegeForms(List<CmRolePrivilegeForm> cmRolePrivilegeForms) {
		this.cmRolePrivilegeForms = cmRolePrivilegeForms;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getCsNum() {
		return csNum;
	}

	public void setCsNum(Integer csNum) {
		this.csNum = csNum;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Integer getPriNum() {
		return priNum;
	}

	public void setPriNum(Integer priNum) {
		this.priNum = priNum;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

}
