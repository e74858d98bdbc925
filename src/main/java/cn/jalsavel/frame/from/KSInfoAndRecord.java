package cn.jalsavel.frame.from;

import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;

import java.io.Serializable;
import java.util.List;

public class KSInfoAndRecord implements Serializable {

	private static final long serialVersionUID = 3459508725000820472L;

	private List<OcHdVisitorInfoForm> info;
	private List<OcHdDialogRecordForm> rec;

	public List<OcHdVisitorInfoForm> getInfo() {
		return info;
	}

	public void setInfo(List<OcHdVisitorInfoForm> info) {
		this.info = info;
	}

	public List<OcHdDialogRecordForm> getRec() {
		return rec;
	}

	public void setRec(List<OcHdDialogRecordForm> rec) {
		this.rec = rec;
	}

}
