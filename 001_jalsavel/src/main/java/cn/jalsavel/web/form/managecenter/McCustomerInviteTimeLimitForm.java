package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;
import java.util.List;

public class McCustomerInviteTimeLimitForm implements Serializable {

	private static final long serialVersionUID = 4135737556113721549L;

	private int ivTimeRefuse;
	private int ivTimeSame;
	private int ivTimeStay;
	private List<McCustomerInviteNumLimitForm> mcCustomerInviteLimitNumForms;

	public int getIvTimeRefuse() {
		return ivTimeRefuse;
	}

	public void setIvTimeRefuse(int ivTimeRefuse) {
		this.ivTimeRefuse = ivTimeRefuse;
	}

	public int getIvTimeSame() {
		return ivTimeSame;
	}

	public void setIvTimeSame(int ivTimeSame) {
		this.ivTimeSame = ivTimeSame;
	}

	public int getIvTimeStay() {
		return ivTimeStay;
	}

	public void setIvTimeStay(int ivTimeStay) {
		this.ivTimeStay = ivTimeStay;
	}

	public List<McCustomerInviteNumLimitForm> getMcCustomerInviteLimitNumForms() {
		return mcCustomerInviteLimitNumForms;
	}

	public void setMcCustomerInviteLimitNumForms(List<McCustomerInviteNumLimitForm> mcCustomerInviteLimitNumForms) {
		this.mcCustomerInviteLimitNumForms = mcCustomerInviteLimitNumForms;
	}

}
