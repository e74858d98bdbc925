package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;
import java.util.List;

public class HMCalpduInsertInfoForm implements Serializable {

	private static final long serialVersionUID = 775860054170073886L;

	private Integer colLen;
	private String colName;
	private String defVal;
	private String disName;
	private int formType;
	private Boolean isRequired;
	private String requiredOne;
	private List<McVisitorCardColumnSubForm> values;

	public Integer getColLen() {
		return colLen;
	}

	public void setColLen(Integer colLen) {
		this.colLen = colLen;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getDefVal() {
		return defVal;
	}

	public void setDefVal(String defVal) {
		this.defVal = defVal;
	}

	public String getDisName() {
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}

	public int getFormType() {
		return formType;
	}

	public void setFormType(int formType) {
		this.formType = formType;
	}

	public Boolean getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(Boolean isRequired) {
		this.isRequired = isRequired;
	}

	public String getRequiredOne() {
		return requiredOne;
	}

	public void setRequiredOne(String requiredOne) {
		this.requiredOne = requiredOne;
	}

	public List<McVisitorCardColumnSubForm> getValues() {
		return values;
	}

	public void setValues(List<McVisitorCardColumnSubForm> values) {
		this.values = values;
	}

}
