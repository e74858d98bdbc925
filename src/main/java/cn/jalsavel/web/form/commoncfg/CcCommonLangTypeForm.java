package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcCommonLangTypeForm implements Serializable {

	private static final long serialVersionUID = 1781972258130600260L;

	private Integer belongType;
	private Integer compCsId;
	private Integer compId;
	private String content;
	private Integer indexNo;
	private Integer levelNo;
	private Integer pid;
	private Integer typeId;

	public Integer getBelongType() {
		return belongType;
	}

	public void setBelongType(Integer belongType) {
		this.belongType = belongType;
	}

	public Integer getCompCsId() {
		return compCsId;
	}

	public void setCompCsId(Integer compCsId) {
		this.compCsId = compCsId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public Integer getPid() {
		return pid;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

}
