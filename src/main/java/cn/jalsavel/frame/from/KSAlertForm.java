package cn.jalsavel.frame.from;

import cn.jalsavel.web.form.onlinecs.OcSystemAlertForm;

import java.io.Serializable;
import java.util.List;

public class KSAlertForm implements Serializable {

	private static final long serialVersionUID = -2893614242058671766L;

	private List<OcSystemAlertForm> sysAlerts;

	public List<OcSystemAlertForm> getSysAlerts() {
		return sysAlerts;
	}

	public void setSysAlerts(List<OcSystemAlertForm> sysAlerts) {
		this.sysAlerts = sysAlerts;
	}

}
