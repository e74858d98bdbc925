package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McCustomerInviteNumLimitForm implements Serializable {

	private static final long serialVersionUID = 3767428828840498657L;

	private Integer customerId;
	private Integer deptId;
	private String deptName;
	private int ivNumDiaMax;
	private int ivNumIngMax;
	private String userName;

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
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

	public int getIvNumDiaMax() {
		return ivNumDiaMax;
	}

	public void setIvNumDiaMax(int ivNumDiaMax) {
		this.ivNumDiaMax = ivNumDiaMax;
	}

	public int getIvNumIngMax() {
		return ivNumIngMax;
	}

	public void setIvNumIngMax(int ivNumIngMax) {
		this.ivNumIngMax = ivNumIngMax;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
