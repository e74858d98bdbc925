package cn.jalsavel.web.form.job;

import java.io.Serializable;

public class JobExtendedColumnValuesForm implements Serializable {

	private static final long serialVersionUID = 1027615034541370426L;

	private Integer colId;
	private String text;

	public Integer getColId() {
		return colId;
	}

	public void setColId(Integer colId) {
		this.colId = colId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
