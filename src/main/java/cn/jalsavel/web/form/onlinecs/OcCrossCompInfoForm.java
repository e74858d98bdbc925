package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OcCrossCompInfoForm implements Serializable {

	private static final long serialVersionUID = 1834764189192209309L;

	private Integer aimCompId;
	private Integer compId;
	private Integer id;
	private String remark;

	public Integer getAimCompId() {
		return aimCompId;
	}

	public void setAimCompId(Integer aimCompId) {
		this.aimCompId = aimCompId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
