package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2GroupingIconForm implements Serializable {

	private static final long serialVersionUID = 324896234696103475L;

	private String customGroupIds;
	private String defaultGroupIds;
	private Boolean hasClose;
	private boolean hasCustom;
	private Integer id;
	private String languageType;

	public String getCustomGroupIds() {
		return customGroupIds;
	}

	public void setCustomGroupIds(String customGroupIds) {
		this.customGroupIds = customGroupIds;
	}

	public String getDefaultGroupIds() {
		return defaultGroupIds;
	}

	public void setDefaultGroupIds(String defaultGroupIds) {
		this.defaultGroupIds = defaultGroupIds;
	}

	public Boolean getHasClose() {
		return hasClose;
	}

	public void setHasClose(Boolean hasClose) {
		this.hasClose = hasClose;
	}

	public boolean getHasCustom() {
		return hasCustom;
	}

	public void setHasCustom(boolean hasCustom) {
		this.hasCustom = hasCustom;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

}
