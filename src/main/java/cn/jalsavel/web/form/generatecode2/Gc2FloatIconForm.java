/*
 * A serializable record of one icon's settings: image sources, alignment and size values,
 * language, float and icon type codes, a close-button flag, and two ids, advIconId and codeId.
 * Most setters assign their argument unchanged, but five normalize it. The two type codes fall
 * back to 1, the close-button flag to false, and the two ids to null whenever the input is null or
 * below 1. These defaults are applied only inside the setters, so a new instance keeps null in
 * every field until each setter runs.
 */
package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2FloatIconForm implements Serializable {
	private static final long serialVersionUID = -879186746340797209L;
	private Integer id;
	private String closeImgSrc;
	/**
	 * Under JavaBeans naming, getHAlign and setHAlign define a property named HAlign, not hAlign,
	 * because Introspector keeps names that start with two capitals unchanged. The same holds for
	 * HSize, VAlign and VSize.
	 */
	private Integer hAlign;
	private Integer hSize;
	private Integer vAlign;
	private Integer vSize;
	private String onLineImgSrc;
	private String offLineImgSrc;
	private String languageType;

	// 1左侧漂浮 2右侧漂浮 3无漂浮
	private Integer floatType;
	private Boolean hasCloseBt;
	// 图标类别 1系统内置 2扩展类别 5广告图
	private Integer iconType;
	private String extendImgSrc;
	private Integer advIconId;
	private Integer codeId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCloseImgSrc() {
		return closeImgSrc;
	}

	public void setCloseImgSrc(String closeImgSrc) {
		this.closeImgSrc = closeImgSrc;
	}

	public Integer getHAlign() {
		return hAlign;
	}

	public void setHAlign(Integer hAlign) {
		this.hAlign = hAlign;
	}

	public Integer getHSize() {
		return hSize;
	}

	public void setHSize(Integer hSize) {
		this.hSize = hSize;
	}

	public Integer getVAlign() {
		return vAlign;
	}

	public void setVAlign(Integer vAlign) {
		this.vAlign = vAlign;
	}

	public Integer getVSize() {
		return vSize;
	}

	public void setVSize(Integer vSize) {
		this.vSize = vSize;
	}

	public String getOnLineImgSrc() {
		return onLineImgSrc;
	}

	public void setOnLineImgSrc(String onLineImgSrc) {
		this.onLineImgSrc = onLineImgSrc;
	}

	public String getOffLineImgSrc() {
		return offLineImgSrc;
	}

	public void setOffLineImgSrc(String offLineImgSrc) {
		this.offLineImgSrc = offLineImgSrc;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public Integer getFloatType() {
		return floatType;
	}

	public void setFloatType(Integer floatType) {
		// Null, zero and negative values become 1, and any other value is kept. For example, -3
		// gives 1, 0 gives 1, and 2 stays 2. There is no upper limit, so 7 is stored as 7.
		if (floatType == null || floatType.intValue() < 1) {
			floatType = 1;
		}
		this.floatType = floatType;
	}

	public Boolean getHasCloseBt() {
		return hasCloseBt;
	}

	public void setHasCloseBt(Boolean hasCloseBt) {
		// Null becomes false, so after this setter the getter returns only true or false.
		if (hasCloseBt == null) {
			hasCloseBt = false;
		}
		this.hasCloseBt = hasCloseBt;
	}

	public Integer getIconType() {
		return iconType;
	}

	public void setIconType(Integer iconType) {
		// This uses the same lower bound as floatType: null or a value below 1 becomes 1. Values
		// above 1 that are not among the listed codes, such as 4, are stored unchanged.
		if (iconType == null || iconType.intValue() < 1) {
			iconType = 1;
		}
		this.iconType = iconType;
	}

	public String getExtendImgSrc() {
		return extendImgSrc;
	}

	public void setExtendImgSrc(String extendImgSrc) {
		this.extendImgSrc = extendImgSrc;
	}

	public Integer getAdvIconId() {
		return advIconId;
	}

	public void setAdvIconId(Integer advIconId) {
		// Zero and negative ids count as no id. For example, setAdvIconId(0) stores null and
		// setAdvIconId(12) stores 12.
		if (advIconId == null || advIconId.intValue() < 1) {
			advIconId = null;
		}
		this.advIconId = advIconId;
	}

	public Integer getCodeId() {
		return codeId;
	}

	public void setCodeId(Integer codeId) {
		// This uses the same rule as advIconId, so any value reaching the field through this
		// setter is either null or at least 1.
		if (codeId == null || codeId.intValue() < 1) {
			codeId = null;
		}
		this.codeId = codeId;
	}

}
