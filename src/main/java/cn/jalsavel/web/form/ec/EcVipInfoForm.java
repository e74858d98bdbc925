package cn.jalsavel.web.form.ec;

import java.io.Serializable;

public class EcVipInfoForm implements Serializable {

	private static final long serialVersionUID = 3371057146737648775L;

	private Long groupId;
	private String remark;
	private Long vipId;
	private String vipName;

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Long getVipId() {
		return vipId;
	}

	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}

	public String getVipName() {
		return vipName;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

}
