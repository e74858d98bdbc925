package cn.jalsavel.web.form.commoncfg;

import java.io.Serializable;

public class CcRobotKnowTypeForm implements Serializable {

	private static final long serialVersionUID = 980339371717379005L;

	private Integer categoryId;
	private String categoryName;
	private String description;
	private Integer compId;

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

}
