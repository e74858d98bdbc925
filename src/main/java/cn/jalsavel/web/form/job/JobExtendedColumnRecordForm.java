package cn.jalsavel.web.form.job;

import java.io.Serializable;

public class JobExtendedColumnRecordForm implements Serializable {

	private static final long serialVersionUID = 4484846112463048801L;

	private Long colId;
	private String value;

	public Long getColId() {
		return colId;
	}

	public void setColId(Long colId) {
		this.colId = colId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
