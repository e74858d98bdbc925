package cn.jalsavel.web.form.cw;

import java.io.Serializable;
import java.util.List;

public class CwPcCommCfgForm implements Serializable {

	private static final long serialVersionUID = 1407662738524039718L;

	private String cwAdvVicDis;
	private String cwAdvVicReq;
	private String cwExPosition;
	private List<CwPcCommSiteLangCfgForm> cwPcCommSiteLangCfgForms;
	private String cwWxIcon;

	public String getCwAdvVicDis() {
		return cwAdvVicDis;
	}

	public void setCwAdvVicDis(String cwAdvVicDis) {
		this.cwAdvVicDis = cwAdvVicDis;
	}

	public String getCwAdvVicReq() {
		return cwAdvVicReq;
	}

	public void setCwAdvVicReq(String cwAdvVicReq) {
		this.cwAdvVicReq = cwAdvVicReq;
	}

	public String getCwExPosition() {
		return cwExPosition;
	}

	public void setCwExPosition(String cwExPosition) {
		this.cwExPosition = cwExPosition;
	}

	public List<CwPcCommSiteLangCfgForm> getCwPcCommSiteLangCfgForms() {
		return cwPcCommSiteLangCfgForms;
	}

	public void setCwPcCommSiteLangCfgForms(List<CwPcCommSiteLangCfgForm> cwPcCommSiteLangCfgForms) {
		this.cwPcCommSiteLangCfgForms = cwPcCommSiteLangCfgForms;
	}

	public String getCwWxIcon() {
		return cwWxIcon;
	}

	public void setCwWxIcon(String cwWxIcon) {
		this.cwWxIcon = cwWxIcon;
	}

}
