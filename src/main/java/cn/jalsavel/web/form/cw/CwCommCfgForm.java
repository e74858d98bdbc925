package cn.jalsavel.web.form.cw;

import java.io.Serializable;
import java.util.List;

public class CwCommCfgForm implements Serializable {

	private static final long serialVersionUID = 1337164964763107960L;

	private CwCompCfgForm cwCompCfgForm;
	private List<CwSiteCfgForm> cwSiteCfgForms;
	private List<CwSiteLangCfgForm> cwSiteLangCfgForms;

	public CwCompCfgForm getCwCompCfgForm() {
		return cwCompCfgForm;
	}

	public void setCwCompCfgForm(CwCompCfgForm cwCompCfgForm) {
		this.cwCompCfgForm = cwCompCfgForm;
	}

	public List<CwSiteCfgForm> getCwSiteCfgForms() {
		return cwSiteCfgForms;
	}

	public void setCwSiteCfgForms(List<CwSiteCfgForm> cwSiteCfgForms) {
		this.cwSiteCfgForms = cwSiteCfgForms;
	}

	public List<CwSiteLangCfgForm> getCwSiteLangCfgForms() {
		return cwSiteLangCfgForms;
	}

	public void setCwSiteLangCfgForms(List<CwSiteLangCfgForm> cwSiteLangCfgForms) {
		this.cwSiteLangCfgForms = cwSiteLangCfgForms;
	}

}
