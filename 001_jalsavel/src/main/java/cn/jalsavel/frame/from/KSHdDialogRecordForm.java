package cn.jalsavel.frame.from;

import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.io.Serializable;
import java.util.List;

public class KSHdDialogRecordForm implements Serializable {

	private static final long serialVersionUID = 2318692113514547522L;

	private List<OcHdDialogRecordForm> dialogRecords;

	public List<OcHdDialogRecordForm> getDialogRecords() {
		return dialogRecords;
	}

	public void setDialogRecords(List<OcHdDialogRecordForm> dialogRecords) {
		this.dialogRecords = dialogRecords;
	}

}
