package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class SdkDialogRecordQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = 1663013985115330948L;

	private Integer compId;
	private Long recId;

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

}
