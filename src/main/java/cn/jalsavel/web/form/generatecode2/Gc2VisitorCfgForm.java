/*
 * Carries a visitor chat code's configuration as one serializable bean: site and language context,
 * flags for the floating icon, grouping icon and invitation window, three nested forms with their
 * details, a requested group or agent, invitation timing and limits, and display options. Every
 * accessor stores and returns values unchanged except setProbe and setCustomUrl, which trim their
 * input and turn blank text into null. hasOnlineFreePhone is the only primitive instance field, so
 * it reads false rather than null until it is set.
 */
package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class Gc2VisitorCfgForm implements Serializable {
	/**
	 * Stream identifier for Java serialization; altering it stops previously serialized instances
	 * from being read back.
	 */
	private static final long serialVersionUID = 236052041280663951L;

	/** 当前访问网站的url */
	private String curSiteDomain;
	/** 语言 **/
	private String languageType;
	/** 客户端当前时间 **/
	private Date visitTime;
	/** 代码id */
	private Integer codeId;
	/** 是否启用浮动图标 */
	private Boolean enableFloatIcon;
	/** 是否启用分组独立配置 */
	private Boolean enableGroupingIcon;
	/** 是否启用邀请窗体 */
	private Boolean enableInviteWin;

	/** 是否显示到flash前面 */
	private Boolean showWinAboveFlash;

	/** 业务客服所在站点id */
	private Integer siteId;

	/**
	 * These three nested forms are serialized along with this form, so each non-null instance must
	 * be Serializable, or writing this form throws NotSerializableException.
	 */
	private Gc2FloatIconForm gcFloatIconForm;
	private Gc2GroupingIconForm gcGroupIconForm;
	private Gc2InviteIconForm gcInviteWinForm;

	/** 指定的接待组名称(从visitor启动前加入team参数获取)。 */
	private String respGroup;
	/** 指定的接待客服名称(从visitor启动前加入cs参数获取)。 */
	private String respCs;
	/** 没有客服在线的时候 */
	private Integer respNoCs;
	/** 主动邀请的类型 0无邀请 1图标动态显示  2 自动显示相应对话框 3出现引导框*/
	private Integer invAutoInviteType;

	/** 是否显示隐藏相关ico图标 */
	private Boolean invShowInviteHideFloat;

	/** 是否对网页内容添加遮罩层 */
	private Boolean invShowInviteMaskWebContent;

	/** 客服在线时才启用邀请图标 */
	private Boolean invDisabledWhenCsOff;

	/** 用户会话后，禁用所有邀请方式 */
	private Boolean invDisabledWhenDialoged;

	/** 自动邀请时间(秒) */
	private Integer invAutoInviteTime;

	/** 自动隐藏邀请时间(秒) */
	private Integer invAutoHideTime;

	/** 同一会话中，显示邀请窗间隔时间 */
	private Integer invShowInviteIntervalTime;

	/** 同一会话中，显示邀请窗的最大数 */
	private Integer invShowInviteIntervalCount;

	/** 邀请框开始时间 */
	private String invStartTime;

	/** 邀请框结束时间 */
	private String invEndTime;

	private Integer invDirChatModel;

	/**
	 * Set only through setProbe, so the field holds either null or a non-empty trimmed string, and
	 * it starts as null.
	 */
	private String probe;

	private String customUrl;

	private String chatSkin;

	private String codeName;

	// 会话窗口命名策略1:访客名称 2:客服加访客名称
	private Integer nameStrategy;
	// 访客端引用到文件服务器的地址
	private String fileServerPath;
	// 是否有在线免费电话功能
	private boolean hasOnlineFreePhone;

	public String getCurSiteDomain() {
		return curSiteDomain;
	}

	public void setCurSiteDomain(String curSiteDomain) {
		this.curSiteDomain = curSiteDomain;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public Date getVisitTime() {
		return visitTime;
	}

	/**
	 * Stores the caller's Date object itself; because Date is mutable, changing that object
	 * afterwards also changes this form's visit time.
	 */
	public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}

	public Integer getCodeId() {
		return codeId;
	}

	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}

	/**
	 * Unlike hasOnlineFreePhone, the enable flags are Boolean wrappers, so null means never set
	 * and must be handled before the value is unboxed in a condition.
	 */
	public Boolean getEnableFloatIcon() {
		return enableFloatIcon;
	}

	public void setEnableFloatIcon(Boolean enableFloatIcon) {
		this.enableFloatIcon = enableFloatIcon;
	}

	public Boolean getEnableGroupingIcon() {
		return enableGroupingIcon;
	}

	public void setEnableGroupingIcon(Boolean enableGroupingIcon) {
		this.enableGroupingIcon = enableGroupingIcon;
	}

	public Boolean getEnableInviteWin() {
		return enableInviteWin;
	}

	public void setEnableInviteWin(Boolean enableInviteWin) {
		this.enableInviteWin = enableInviteWin;
	}

	public Boolean getShowWinAboveFlash() {
		return showWinAboveFlash;
	}

	public void setShowWinAboveFlash(Boolean showWinAboveFlash) {
		this.showWinAboveFlash = showWinAboveFlash;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Gc2FloatIconForm getGcFloatIconForm() {
		return gcFloatIconForm;
	}

	public void setGcFloatIconForm(Gc2FloatIconForm gcFloatIconForm) {
		this.gcFloatIconForm = gcFloatIconForm;
	}

	public Gc2GroupingIconForm getGcGroupIconForm() {
		return gcGroupIconForm;
	}

	public void setGcGroupIconForm(Gc2GroupingIconForm gcGroupIconForm) {
		this.gcGroupIconForm = gcGroupIconForm;
	}

	public Gc2InviteIconForm getGcInviteWinForm() {
		return gcInviteWinForm;
	}

	public void setGcInviteWinForm(Gc2InviteIconForm gcInviteWinForm) {
		this.gcInviteWinForm = gcInviteWinForm;
	}

	public String getRespGroup() {
		return respGroup;
	}

	public void setRespGroup(String respGroup) {
		this.respGroup = respGroup;
	}

	/**
	 * Here the requested agent is a String, unlike the Integer agent ids in the other forms of
	 * this package, so values cannot be copied between them without conversion.
	 */
	public String getRespCs() {
		return respCs;
	}

	public void setRespCs(String respCs) {
		this.respCs = respCs;
	}

	public Integer getRespNoCs() {
		return respNoCs;
	}

	public void setRespNoCs(Integer respNoCs) {
		this.respNoCs = respNoCs;
	}

	public Integer getInvAutoInviteType() {
		return invAutoInviteType;
	}

	public void setInvAutoInviteType(Integer invAutoInviteType) {
		this.invAutoInviteType = invAutoInviteType;
	}

	public Boolean getInvShowInviteHideFloat() {
		return invShowInviteHideFloat;
	}

	public void setInvShowInviteHideFloat(Boolean invShowInviteHideFloat) {
		this.invShowInviteHideFloat = invShowInviteHideFloat;
	}

	public Boolean getInvShowInviteMaskWebContent() {
		return invShowInviteMaskWebContent;
	}

	public void setInvShowInviteMaskWebContent(Boolean invShowInviteMaskWebContent) {
		this.invShowInviteMaskWebContent = invShowInviteMaskWebContent;
	}

	public Boolean getInvDisabledWhenCsOff() {
		return invDisabledWhenCsOff;
	}

	public void setInvDisabledWhenCsOff(Boolean invDisabledWhenCsOff) {
		this.invDisabledWhenCsOff = invDisabledWhenCsOff;
	}

	public Boolean getInvDisabledWhenDialoged() {
		return invDisabledWhenDialoged;
	}

	public void setInvDisabledWhenDialoged(Boolean invDisabledWhenDialoged) {
		this.invDisabledWhenDialoged = invDisabledWhenDialoged;
	}

	/**
	 * Neither this nor the other timing setters checks ranges, so zero, negative or null seconds
	 * are stored unchanged.
	 */
	public Integer getInvAutoInviteTime() {
		return invAutoInviteTime;
	}

	public void setInvAutoInviteTime(Integer invAutoInviteTime) {
		this.invAutoInviteTime = invAutoInviteTime;
	}

	public Integer getInvAutoHideTime() {
		return invAutoHideTime;
	}

	public void setInvAutoHideTime(Integer invAutoHideTime) {
		this.invAutoHideTime = invAutoHideTime;
	}

	public Integer getInvShowInviteIntervalTime() {
		return invShowInviteIntervalTime;
	}

	public void setInvShowInviteIntervalTime(Integer invShowInviteIntervalTime) {
		this.invShowInviteIntervalTime = invShowInviteIntervalTime;
	}

	public Integer getInvShowInviteIntervalCount() {
		return invShowInviteIntervalCount;
	}

	public void setInvShowInviteIntervalCount(Integer invShowInviteIntervalCount) {
		this.invShowInviteIntervalCount = invShowInviteIntervalCount;
	}

	public String getInvStartTime() {
		return invStartTime;
	}

	/**
	 * Start and end times are kept as raw Strings with no parsing or ordering check, so an end
	 * earlier than the start is stored as given.
	 */
	public void setInvStartTime(String invStartTime) {
		this.invStartTime = invStartTime;
	}

	public String getInvEndTime() {
		return invEndTime;
	}

	public void setInvEndTime(String invEndTime) {
		this.invEndTime = invEndTime;
	}

	public Integer getInvDirChatModel() {
		return invDirChatModel;
	}

	public void setInvDirChatModel(Integer invDirChatModel) {
		this.invDirChatModel = invDirChatModel;
	}

	public String getProbe() {
		return probe;
	}

	/**
	 * trimToNull trims the way String.trim does and returns null if nothing is left; for example,
	 * "  ab " becomes "ab", while "", "   " and null all become null.
	 */
	public void setProbe(String probe) {
		this.probe = StringUtils.trimToNull(probe);
	}

	public String getCustomUrl() {
		return customUrl;
	}

	/**
	 * Same rule as setProbe, so a blank URL is stored as null rather than as an empty string, and
	 * callers should test for null rather than for emptiness.
	 */
	public void setCustomUrl(String customUrl) {
		this.customUrl = StringUtils.trimToNull(customUrl);
	}

	public String getChatSkin() {
		return chatSkin;
	}

	public void setChatSkin(String chatSkin) {
		this.chatSkin = chatSkin;
	}

	public Integer getNameStrategy() {
		return nameStrategy;
	}

	public void setNameStrategy(Integer nameStrategy) {
		this.nameStrategy = nameStrategy;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public String getFileServerPath() {
		return fileServerPath;
	}

	public void setFileServerPath(String fileServerPath) {
		this.fileServerPath = fileServerPath;
	}

	/**
	 * Uses the is prefix because the field is a primitive boolean, the JavaBeans form for such
	 * properties; it returns false until the setter is called with true.
	 */
	public boolean isHasOnlineFreePhone() {
		return hasOnlineFreePhone;
	}

	/**
	 * Takes a primitive, so passing a null Boolean unboxes it and throws NullPointerException
	 * before the call.
	 */
	public void setHasOnlineFreePhone(boolean hasOnlineFreePhone) {
		this.hasOnlineFreePhone = hasOnlineFreePhone;
	}


}
