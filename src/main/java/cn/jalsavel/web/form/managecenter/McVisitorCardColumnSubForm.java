package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

public class McVisitorCardColumnSubForm implements Serializable {

	private static final long serialVersionUID = 2028395453890407848L;

	private Integer colId;
	private Integer subId;
	private String subName;
	private String subValue;

	public Integer getColId() {
		return colId;
	}

	public void setColId(Integer colId) {
		this.colId = colId;
	}

	public Integer getSubId() {
		return subId;
	}

	public void setSubId(Integer subId) {
		this.subId = subId;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getSubValue() {
		return subValue;
	}

	public void setSubValue(String subValue) {
		this.subValue = subValue;
	}

}
