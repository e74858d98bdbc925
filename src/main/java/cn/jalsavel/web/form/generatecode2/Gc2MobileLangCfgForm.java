/*
 * Holds one set of chat-code display settings as a serializable bean. Each private field has a
 * plain getter and setter, and none of them validates, converts or copies anything, so a caller
 * gets back exactly what was set. The settings cover the floating icon (type, alignment, offsets,
 * template, colour, custom image), the invitation (alignment, offsets, content, icon), HTML
 * content, a preview image, and the redirect target with its group listing options. One nested
 * form object is also held. Every numeric and flag field uses a wrapper type, so each starts as
 * null until it is set.
 */
package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2MobileLangCfgForm implements Serializable{

	/**
	 * Fixed stream identifier for Java serialization; changing it makes instances written before
	 * the change fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -8272997681861515086L;

	private Integer codeId;
	
	/**
	 * Kept as a free-form String; nothing here checks it against a set of languages, so any value,
	 * including null or empty, is stored as given.
	 */
	private String languageType;
	/**
	 * 浮动图标类型 1默认绿色图标 2默认橙色图标 3默认白色图标 4默认蓝色图标 5 用户自定义
	 */
	private Integer floatIconType;
	/**
	 * 水平对齐   1左0 2中 3有 
	 */
	private Integer floatHAlign;
	/**
	 * 相距侧边距离
	 */
	private Integer floatHSize;
	/**
	 * 垂直对 1上0 2中 3下 4绝对
	 */
	private Integer floatVAlign;
	/**
	 * 相距侧边距离
	 */
	private Integer floatVSize;
	
	/**
	 * 0浮动方式 1滚动方式
	 */
	private Integer floatTemplate;
	
	/**
	 * 模板颜色色号
	 */
	private String floatTemplateColor;
	
	/**
	 * 多客服模式 0分流模式 1轮询模式  2随机模式
	 */
	private Integer floatMultiple;
	
	/**
	 * 用户自定义图标
	 */
	private String floatUserImgSrc;
	/**
	 * 自定义免费电话展示方式
	 */
	private String floatFreePhoneUrl;
	/**
	 * 水平对齐   1左0 2中 3有 
	 */
	private Integer inviteHAlign;
	/**
	 * 相距侧边距离
	 */
	private Integer inviteHSize;
	/**
	 * 垂直对 1上0 2中 3下 4绝对
	 */
	private Integer inviteVAlign;
	/**
	 * 相距侧边距离
	 */
	private Integer inviteVSize;
	/**
	 * 主动邀请内容
	 */
	private String inviteContent;
	/**
	 * 主动邀请图片 广告1 广告2 广告3 1 2 3 4
	 */
	private Integer inviteIconType;
	
	/**
	 * 广告内容
	 */
	private Integer inviteAdvIconId;
	
	/**
	 * 默认的html头像右侧内容
	 */
	private String defaultHtmlContent;
	/**
	 * 用户自定义html头像右侧内容
	 */
	private String userDefinedHtmlContent;
	
	/**
	 * 默认的预览图片地址
	 */
	private String preImgSrc;
	
	/**
	 * 重定向页面 1是接待组，2是客服
	 */
	private Integer respType;
	/**
	 * 重定向接待组
	 */
	private String respGroup;
	
	/**
	 * 重定向客服id
	 */
	private Integer respCs;
	
	/**
	 * 是否显示所有接待组（绑定客服的接待组＋未绑定任何客服的接待组）  true显示所有接待组,
	 */
	private Boolean showGroups;
	
	/** 接待组列数 */
	private Integer respColumns;
	/** 接待组介绍*/
	private String respTitle;
	/**
	 * Because this field is not transient, serializing the form also serializes the nested object,
	 * which throws NotSerializableException if the instance present is not Serializable.
	 */
	private Gc2FloatNewChatIconForm floatNewChatIconForm;
	
	public Integer getCodeId() {
		return codeId;
	}
	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}
	public String getLanguageType() {
		return languageType;
	}
	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}
	/**
	 * Like the other numeric getters, this returns null when the value was never set; unboxing it
	 * into an int, for example in a switch or in a comparison with 1, throws NullPointerException.
	 */
	public Integer getFloatIconType() {
		return floatIconType;
	}
	public void setFloatIconType(Integer floatIconType) {
		this.floatIconType = floatIconType;
	}
	public Integer getFloatHAlign() {
		return floatHAlign;
	}
	public void setFloatHAlign(Integer floatHAlign) {
		this.floatHAlign = floatHAlign;
	}
	public Integer getFloatHSize() {
		return floatHSize;
	}
	public void setFloatHSize(Integer floatHSize) {
		this.floatHSize = floatHSize;
	}
	public Integer getFloatVAlign() {
		return floatVAlign;
	}
	public void setFloatVAlign(Integer floatVAlign) {
		this.floatVAlign = floatVAlign;
	}
	public Integer getFloatVSize() {
		return floatVSize;
	}
	public void setFloatVSize(Integer floatVSize) {
		this.floatVSize = floatVSize;
	}
	public Integer getFloatMultiple() {
		return floatMultiple;
	}
	public void setFloatMultiple(Integer floatMultiple) {
		this.floatMultiple = floatMultiple;
	}
	public String getFloatUserImgSrc() {
		return floatUserImgSrc;
	}
	public void setFloatUserImgSrc(String floatUserImgSrc) {
		this.floatUserImgSrc = floatUserImgSrc;
	}
	public String getFloatFreePhoneUrl() {
		return floatFreePhoneUrl;
	}
	public void setFloatFreePhoneUrl(String floatFreePhoneUrl) {
		this.floatFreePhoneUrl = floatFreePhoneUrl;
	}
	/**
	 * The invitation position values are stored separately from the floating-icon ones above, so
	 * setting floatHAlign leaves inviteHAlign untouched and each must be set on its own.
	 */
	public Integer getInviteHAlign() {
		return inviteHAlign;
	}
	public void setInviteHAlign(Integer inviteHAlign) {
		this.inviteHAlign = inviteHAlign;
	}
	public Integer getInviteHSize() {
		return inviteHSize;
	}
	public void setInviteHSize(Integer inviteHSize) {
		this.inviteHSize = inviteHSize;
	}
	public Integer getInviteVAlign() {
		return inviteVAlign;
	}
	public void setInviteVAlign(Integer inviteVAlign) {
		this.inviteVAlign = inviteVAlign;
	}
	public Integer getInviteVSize() {
		return inviteVSize;
	}
	public void setInviteVSize(Integer inviteVSize) {
		this.inviteVSize = inviteVSize;
	}
	public String getInviteContent() {
		return inviteContent;
	}
	public void setInviteContent(String inviteContent) {
		this.inviteContent = inviteContent;
	}
	public Integer getInviteIconType() {
		return inviteIconType;
	}
	public void setInviteIconType(Integer inviteIconType) {
		this.inviteIconType = inviteIconType;
	}
	public Integer getInviteAdvIconId() {
		return inviteAdvIconId;
	}
	public void setInviteAdvIconId(Integer inviteAdvIconId) {
		this.inviteAdvIconId = inviteAdvIconId;
	}
	public String getUserDefinedHtmlContent() {
		return userDefinedHtmlContent;
	}
	public void setUserDefinedHtmlContent(String userDefinedHtmlContent) {
		this.userDefinedHtmlContent = userDefinedHtmlContent;
	}
	/**
	 * respType, respGroup and respCs are independent fields; setting one neither clears nor checks
	 * the others, so a form can carry a group and an agent id at the same time.
	 */
	public Integer getRespType() {
		return respType;
	}
	public void setRespType(Integer respType) {
		this.respType = respType;
	}
	public String getRespGroup() {
		return respGroup;
	}
	public void setRespGroup(String respGroup) {
		this.respGroup = respGroup;
	}
	public Integer getRespCs() {
		return respCs;
	}
	public void setRespCs(Integer respCs) {
		this.respCs = respCs;
	}
	public Integer getFloatTemplate() {
		return floatTemplate;
	}
	public void setFloatTemplate(Integer floatTemplate) {
		this.floatTemplate = floatTemplate;
	}
	public String getFloatTemplateColor() {
		return floatTemplateColor;
	}
	public void setFloatTemplateColor(String floatTemplateColor) {
		this.floatTemplateColor = floatTemplateColor;
	}
	public String getDefaultHtmlContent() {
		return defaultHtmlContent;
	}
	public void setDefaultHtmlContent(String defaultHtmlContent) {
		this.defaultHtmlContent = defaultHtmlContent;
	}
	public String getPreImgSrc() {
		return preImgSrc;
	}
	public void setPreImgSrc(String preImgSrc) {
		this.preImgSrc = preImgSrc;
	}
	/**
	 * Returns the Boolean wrapper, so there are three states: true, false, and null when never
	 * set; a plain if (getShowGroups()) throws NullPointerException in the null case.
	 */
	public Boolean getShowGroups() {
		return showGroups;
	}
	public void setShowGroups(Boolean showGroups) {
		this.showGroups = showGroups;
	}
	public Integer getRespColumns() {
		return respColumns;
	}
	public void setRespColumns(Integer respColumns) {
		this.respColumns = respColumns;
	}
	public String getRespTitle() {
		return respTitle;
	}
	public void setRespTitle(String respTitle) {
		this.respTitle = respTitle;
	}

	/**
	 * Hands back the stored instance itself, not a copy, so changes made through the returned
	 * object show up in this form.
	 */
	public Gc2FloatNewChatIconForm getFloatNewChatIconForm() {
		return floatNewChatIconForm;
	}

	public void setFloatNewChatIconForm(Gc2FloatNewChatIconForm floatNewChatIconForm) {
		this.floatNewChatIconForm = floatNewChatIconForm;
	}

}
