/*
 * Serializable bean holding an icon's numeric id, preview image source, name and language type,
 * exposed only through plain getters and setters with no validation.
 */
package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

//图标js 参数类
public class BaseAdvIcon implements Serializable{
	/**
	 * Fixed serial version; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5175044418841257667L;
	/**
	 * Properties start null, and setters store values unchanged, without the defaulting that
	 * Gc2FloatIconForm applies.
	 */
	private Integer iconId;
	private String preImgSrc;
	private String iconName;
	/**
	 * Free text; no allowed set of values is enforced.
	 */
	private String languageType;
	public Integer getIconId() {
		return iconId;
	}
	public void setIconId(Integer iconId) {
		this.iconId = iconId;
	}
	public String getPreImgSrc() {
		return preImgSrc;
	}
	public void setPreImgSrc(String preImgSrc) {
		this.preImgSrc = preImgSrc;
	}
	public String getIconName() {
		return iconName;
	}
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

}
