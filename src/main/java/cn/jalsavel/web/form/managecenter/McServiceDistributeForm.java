package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;
import java.util.List;

public class McServiceDistributeForm implements Serializable {

	private static final long serialVersionUID = 2151673943210749666L;

	private List<McServiceDistributeDetailForm> detailForms;
	private Boolean enabled;

	public List<McServiceDistributeDetailForm> getDetailForms() {
		return detailForms;
	}

	public void setDetailForms(List<McServiceDistributeDetailForm> detailForms) {
		this.detailForms = detailForms;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

}
