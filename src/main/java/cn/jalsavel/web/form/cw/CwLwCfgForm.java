package cn.jalsavel.web.form.cw;

import java.io.Serializable;
import java.util.List;

public class CwLwCfgForm implements Serializable {

	private static final long serialVersionUID = 4116362242863879368L;

	private List<CwLwSiteCfgForm> cwLwSiteCfgForms;
	private List<CwLwSiteLangCfgForm> cwLwSiteLangCfgForms;

	public List<CwLwSiteCfgForm> getCwLwSiteCfgForms() {
		return cwLwSiteCfgForms;
	}

	public void setCwLwSiteCfgForms(List<CwLwSiteCfgForm> cwLwSiteCfgForms) {
		this.cwLwSiteCfgForms = cwLwSiteCfgForms;
	}

	public List<CwLwSiteLangCfgForm> getCwLwSiteLangCfgForms() {
		return cwLwSiteLangCfgForms;
	}

	public void setCwLwSiteLangCfgForms(List<CwLwSiteLangCfgForm> cwLwSiteLangCfgForms) {
		this.cwLwSiteLangCfgForms = cwLwSiteLangCfgForms;
	}

}
