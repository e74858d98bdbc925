package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcLeavewordFilter2Form implements Serializable {

	private static final long serialVersionUID = 1260189157152259598L;

	private String filterContent;
	private int filterField;
	private Integer compId;

	public String getFilterContent() {
		return filterContent;
	}

	public void setFilterContent(String filterContent) {
		this.filterContent = filterContent;
	}

	public int getFilterField() {
		return filterField;
	}

	public void setFilterField(int filterField) {
		this.filterField = filterField;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

}
