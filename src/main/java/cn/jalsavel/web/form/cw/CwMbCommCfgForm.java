package cn.jalsavel.web.form.cw;

import java.io.Serializable;
import java.util.List;

public class CwMbCommCfgForm implements Serializable {

	private static final long serialVersionUID = 1365809620608707773L;

	private Boolean cwEffectVibration;
	private Boolean cwInvitedShow;
	private Boolean cwMbAdvSound;
	private List<CwMbCommSiteLangCfgForm> cwMbCommSiteLangCfgForms;

	public Boolean getCwEffectVibration() {
		return cwEffectVibration;
	}

	public void setCwEffectVibration(Boolean cwEffectVibration) {
		this.cwEffectVibration = cwEffectVibration;
	}

	public Boolean getCwInvitedShow() {
		return cwInvitedShow;
	}

	public void setCwInvitedShow(Boolean cwInvitedShow) {
		this.cwInvitedShow = cwInvitedShow;
	}

	public Boolean getCwMbAdvSound() {
		return cwMbAdvSound;
	}

	public void setCwMbAdvSound(Boolean cwMbAdvSound) {
		this.cwMbAdvSound = cwMbAdvSound;
	}

	public List<CwMbCommSiteLangCfgForm> getCwMbCommSiteLangCfgForms() {
		return cwMbCommSiteLangCfgForms;
	}

	public void setCwMbCommSiteLangCfgForms(List<CwMbCommSiteLangCfgForm> cwMbCommSiteLangCfgForms) {
		this.cwMbCommSiteLangCfgForms = cwMbCommSiteLangCfgForms;
	}

}
