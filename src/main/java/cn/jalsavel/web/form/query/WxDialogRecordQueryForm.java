package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class WxDialogRecordQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = -1902382696483184367L;

	private Long recId;

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

}
