/*
 * Describes one visitor extension information column for a company: its internal and display
 * names, type code, length, default value, flags for where it shows and whether it is queryable or
 * required, and the column it belongs to. It is a serializable bean of nullable references, read
 * and written through plain accessors that neither validate nor default anything.
 */
package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;

/**
 * 访客扩展信息列
 */
public class McVisitorCardColumnForm implements Serializable {

	/**
	 * Fixed serialization version; changing it breaks deserialization of existing serialized
	 * instances.
	 */
	private static final long serialVersionUID = 4047669985831591911L;
	
	/** 访客扩展信息项ID */
	private Integer colId;
	
	/** 信息项名称 */
	private String colName;
	
	/** 显示名称 */
	private String disName;
	
	/** 是否在访客交流界面显示 */
	private Boolean ifDisForm;
	
	/** 类型 */
	private Integer formType;
	
	private Integer colLen;
	
	/** 是否在访客列表界面中显示 */
	private Boolean ifDisList;
	
	/** 是否做为查询条件 */
	private Boolean ifQuery;
	
	/** 备注 */
	private String remark;
	
	/** 默认值 */
	private String defVal;
	
	/** 是否是附加数据 */
	private Boolean ifExtraForm;
	
	/** 所属信息项 */
	private Integer colBelong;
	
	/** 所属公司ID */
	private Integer compId;

	private Integer indexNo;
	/**
	 * Boolean wrapper, so an unset value stays null rather than false; code that unboxes
	 * getIsRequired or any other Boolean flag here must handle null first.
	 */
	private Boolean isRequired;//是否必填
	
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

	public Boolean getIfDisForm() {
		return ifDisForm;
	}

	public void setIfDisForm(Boolean ifDisForm) {
		this.ifDisForm = ifDisForm;
	}

	public Integer getFormType() {
		return formType;
	}

	public void setFormType(Integer formType) {
		this.formType = formType;
	}

	public Boolean getIfDisList() {
		return ifDisList;
	}

	public void setIfDisList(Boolean ifDisList) {
		this.ifDisList = ifDisList;
	}

	public Boolean getIfQuery() {
		return ifQuery;
	}

	public void setIfQuery(Boolean ifQuery) {
		this.ifQuery = ifQuery;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDefVal() {
		return defVal;
	}

	public void setDefVal(String defVal) {
		this.defVal = defVal;
	}

	public Boolean getIfExtraForm() {
		return ifExtraForm;
	}

	public void setIfExtraForm(Boolean ifExtraForm) {
		this.ifExtraForm = ifExtraForm;
	}

	public Integer getColBelong() {
		return colBelong;
	}

	public void setColBelong(Integer colBelong) {
		this.colBelong = colBelong;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getColLen() {
		return colLen;
	}

	public void setColLen(Integer colLen) {
		this.colLen = colLen;
	}

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

	/**
	 * Because the getter is named getIsRequired, JavaBeans introspection sees the property as
	 * isRequired; renaming the field or accessor changes that property name.
	 */
	public Boolean getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(Boolean isRequired) {
		this.isRequired = isRequired;
	}

}
