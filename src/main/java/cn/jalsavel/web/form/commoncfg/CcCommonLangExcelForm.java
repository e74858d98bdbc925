/*
 * Holds the values of one spreadsheet row as a serializable bean, with excelIndex recording which
 * sheet row they came from so a caller can refer back to it. Every accessor only reads or assigns
 * its field, and nothing is validated, converted or defaulted, so each getter returns null until
 * its setter has run.
 */
package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcCommonLangExcelForm implements Serializable{

	
	/**
	 * Fixed so that instances serialized earlier still deserialize after recompiling; changing it
	 * makes those streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 6378732098965913964L;

	/**
	 * This is the only Long field here, while the other numeric fields are Integer, so a value
	 * above Integer.MAX_VALUE fits in id but not in them.
	 */
	private Long id;

	
	private String title;
	
	private String content;

	
	private String hotkey;

	
	private String assistHotKey;

	private Integer belongType;

	
	private Integer compCsId;

	
	private String languageType;

	
	private Integer typeNo;

	
	private Integer typeId;
	
	private String typeName;
	
	private Integer indexNo;
	
	private Integer levelNo;
	
	private Integer pNo;
	
	private Integer pId;
	/**
	 * excel中行号
	 */
	private Integer excelIndex;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHotkey() {
		return hotkey;
	}

	public void setHotkey(String hotkey) {
		this.hotkey = hotkey;
	}

	public String getAssistHotKey() {
		return assistHotKey;
	}

	public void setAssistHotKey(String assistHotKey) {
		this.assistHotKey = assistHotKey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getBelongType() {
		return belongType;
	}

	public void setBelongType(Integer belongType) {
		this.belongType = belongType;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public Integer getCompCsId() {
		return compCsId;
	}

	public void setCompCsId(Integer compCsId) {
		this.compCsId = compCsId;
	}

	public Integer getTypeNo() {
		return typeNo;
	}

	public void setTypeNo(Integer typeNo) {
		this.typeNo = typeNo;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Integer getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(Integer indexNo) {
		this.indexNo = indexNo;
	}

	public Integer getLevelNo() {
		return levelNo;
	}

	public void setLevelNo(Integer levelNo) {
		this.levelNo = levelNo;
	}

	/**
	 * Under JavaBeans naming, a name that starts with two capitals after get keeps both, so getPNo
	 * and setPNo form a property named PNo, not pNo; tools that bind by property name must use
	 * that spelling.
	 */
	public Integer getPNo() {
		return pNo;
	}

	public void setPNo(Integer no) {
		pNo = no;
	}

	/**
	 * The same naming rule applies here: getPId and setPId form the property PId.
	 */
	public Integer getPId() {
		return pId;
	}

	public void setPId(Integer id) {
		pId = id;
	}

	public Integer getExcelIndex() {
		return excelIndex;
	}

	public void setExcelIndex(Integer excelIndex) {
		this.excelIndex = excelIndex;
	}
	
}
