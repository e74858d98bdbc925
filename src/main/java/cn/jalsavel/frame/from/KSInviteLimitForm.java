package cn.jalsavel.frame.from;

import java.io.Serializable;

public class KSInviteLimitForm implements Serializable {

	private static final long serialVersionUID = 1135057916625778129L;

	private Integer ivNumDiaMax;
	private Integer ivNumIngMax;
	private Integer ivTimeRefuse;
	private Integer ivTimeSame;
	private Integer ivTimeStay;

	public Integer getIvNumDiaMax() {
		return ivNumDiaMax;
	}

	public void setIvNumDiaMax(Integer ivNumDiaMax) {
		this.ivNumDiaMax = ivNumDiaMax;
	}

	public Integer getIvNumIngMax() {
		return ivNumIngMax;
	}

	public void setIvNumIngMax(Integer ivNumIngMax) {
		this.ivNumIngMax = ivNumIngMax;
	}

	public Integer getIvTimeRefuse() {
		return ivTimeRefuse;
	}

	public void setIvTimeRefuse(Integer ivTimeRefuse) {
		this.ivTimeRefuse = ivTimeRefuse;
	}

	public Integer getIvTimeSame() {
		return ivTimeSame;
	}

	public void setIvTimeSame(Integer ivTimeSame) {
		this.ivTimeSame = ivTimeSame;
	}

	public Integer getIvTimeStay() {
		return ivTimeStay;
	}

	public void setIvTimeStay(Integer ivTimeStay) {
		this.ivTimeStay = ivTimeStay;
	}

}
