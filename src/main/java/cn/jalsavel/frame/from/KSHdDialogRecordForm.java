package cn.jalsavel.frame.from;

import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcOfflineRecordForm;

import java.io.Serializable;
import java.util.List;

public class KSHdDialogRecordForm implements Serializable {

	private static final long serialVersionUID = 2318692113514547522L;

	private List<OcHdDialogRecordForm> dialogRecords;
	private List<OcOfflineRecordForm> offlineRecords;

	public List<OcHdDialogRecordForm> getDialogRecords() {
		return dialogRecords;
	}

	public void setDialogRecords(List<OcHdDialogRecordForm> dialogRecords) {
		this.dialogRecords = dialogRecords;
	}

	public List<OcOfflineRecordForm> getOfflineRecords() {
		return offlineRecords;
	}

	public void setOfflineRecords(List<OcOfflineRecordForm> offlineRecords) {
		this.offlineRecords = offlineRecords;
	}

}
