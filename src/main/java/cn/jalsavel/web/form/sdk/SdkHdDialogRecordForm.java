package cn.jalsavel.web.form.sdk;

import java.io.Serializable;

public class SdkHdDialogRecordForm implements Serializable {

	private static final long serialVersionUID = 1315257393951103499L;

	private Long recId;

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

}
