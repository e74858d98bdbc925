/*
 * Carries seven chat-window skin values as a serializable bean. Every setter stores its argument
 * unchanged and every getter returns the stored field, so nothing is validated or defaulted.
 */
package cn.jalsavel.web.form.generalmanage;

import java.io.Serializable;

/**
 * Relies on the implicit no-argument constructor, so each instance starts with all fields null
 * until the setters run.
 */
public class GmChatWinSkinForm implements Serializable{
	/**
	 * Must stay fixed for already serialized instances to deserialize into this class.
	 */
	private static final long serialVersionUID = -751475013495712582L;
	private Integer skinId;
	private String skinSign;//皮肤标签
	private String color;//颜色
	private String previewUrl;//预览地址
	private String previewDirUrl;//预览目录地址
	private String languageType;//语言
	private String previewMbUrl;//手机预览地址
	/**
	 * Returns null until setSkinId is called, since the field has no initializer.
	 */
	public Integer getSkinId() {
		return skinId;
	}
	public void setSkinId(Integer skinId) {
		this.skinId = skinId;
	}
	public String getSkinSign() {
		return skinSign;
	}
	public void setSkinSign(String skinSign) {
		this.skinSign = skinSign;
	}
	public String getPreviewUrl() {
		return previewUrl;
	}
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
	public String getLanguageType() {
		return languageType;
	}
	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getPreviewDirUrl() {
		return previewDirUrl;
	}
	public void setPreviewDirUrl(String previewDirUrl) {
		this.previewDirUrl = previewDirUrl;
	}

	public String getPreviewMbUrl() {
		return previewMbUrl;
	}

	public void setPreviewMbUrl(String previewMbUrl) {
		this.previewMbUrl = previewMbUrl;
	}

}
