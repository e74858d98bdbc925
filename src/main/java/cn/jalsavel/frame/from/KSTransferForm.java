package cn.jalsavel.frame.from;

/**
 * 转接对话时可选的同事
 */
public class KSTransferForm {

	private Integer customerId;//客服ID

	private String nickname;//昵称

	private String loginName;//登录名

	private String jdNum;//工号

	private Integer status;//状态

	private String deptName;//部门

	public KSTransferForm(Integer customerId, String nickname, String loginName, String jdNum, Integer status) {
		this.customerId = customerId;
		this.nickname = nickname;
		this.loginName = loginName;
		this.jdNum = jdNum;
		this.status = status;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getJdNum() {
		return jdNum;
	}

	public Integer getStatus() {
		return status;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

}
