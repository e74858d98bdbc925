package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McDepartmentInfoForm implements Serializable {

	private static final long serialVersionUID = -2901808225288543776L;

	private Integer csNum;
	private Integer deptId;
	private String deptName;
	private Boolean isDefault;
	private Integer seatLimit;
	private Integer compId;

	public Integer getCsNum() {
		return csNum;
	}

	public void setCsNum(Integer csNum) {
		this.csNum = csNum;
	}

	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Integer getSeatLimit() {
		return seatLimit;
	}

	public void setSeatLimit(Integer seatLimit) {
		this.seatLimit = seatLimit;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

}
