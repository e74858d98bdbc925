package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;
import java.util.List;

public class McCustomerInviteTimeLimitForm implements Serializable {

	private static final long serialVersionUID = 4135737556113721549L;

	private Integer ivTimeRefuse;
	private Integer ivTimeSame;
	private Integer ivTimeStay;
	private List<McCustomerInviteNumLimitForm> mcCustomerInviteLimitNumForms;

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

	public List<McCustomerInviteNumLimitForm> getMcCustomerInviteLimitNumForms() {
		return mcCustomerInviteLimitNumForms;
	}

	public void setMcCustomerInviteLimitNumForms(List<McCustomerInviteNumLimitForm> mcCustomerInviteLimitNumForms) {
		this.mcCustomerInviteLimitNumForms = mcCustomerInviteLimitNumForms;
	}

}
