package cn.jalsavel.web.form.job;

import java.io.Serializable;
import java.util.List;

public class JobExtendedColumnForm implements Serializable {

	private static final long serialVersionUID = 1294992841896520969L;

	private Integer colId;
	private String colName;
	private String disName;
	private Integer formType;
	private Boolean isRequired;
	private List<JobExtendedColumnValuesForm> values;

	public Integer getColId() {
		return colId;
	}

	public void setColId(Integer colId) {
		this.colId = colId;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getDisName() {
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}

	public Integer getFormType() {
		return formType;
	}

	public void setFormType(Integer formType) {
		this.formType = formType;
	}

	public Boolean getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(Boolean isRequired) {
		this.isRequired = isRequired;
	}

	public List<JobExtendedColumnValuesForm> getValues() {
		return values;
	}

	public void setValues(List<JobExtendedColumnValuesForm> values) {
		this.values = values;
	}

}
