package cn.jalsavel.web.form.cw;

import java.io.Serializable;
import java.util.List;

public class CwFcCfgForm implements Serializable {

	private static final long serialVersionUID = 2213001328745918935L;

	private List<CwFcSiteCfgForm> cwFcSiteCfgForms;

	public List<CwFcSiteCfgForm> getCwFcSiteCfgForms() {
		return cwFcSiteCfgForms;
	}

	public void setCwFcSiteCfgForms(List<CwFcSiteCfgForm> cwFcSiteCfgForms) {
		this.cwFcSiteCfgForms = cwFcSiteCfgForms;
	}

}
