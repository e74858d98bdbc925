/*
 * A serializable configuration record with private fields and a getter and setter pair for each
 * one. It holds site and visit context, references to nested setting forms, on/off switches,
 * assignment values and a block of invitation settings prefixed inv. Almost every setter stores
 * its argument unchanged, so boxed fields stay null until set, and callers must check for null
 * before unboxing. Only setProbe and setCustomUrl change their input: they pass it through
 * StringUtils.trimToNull, so blank text is kept as null and never as an empty string. Nested forms
 * are held by reference, so edits made through an object a getter returns change this record.
 */
package cn.jalsavel.web.form.generatecode2;

import cn.jalsavel.web.form.commoncfg.CcAutoResponseForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgDetailForm;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class Gc2VisitorCfgForm implements Serializable {

	/**
	 * A fixed serial id, so serialized copies still read back after compatible changes. Editing it
	 * breaks the reading of data written earlier.
	 */
	private static final long serialVersionUID = 236052041280663951L;
	private String curSiteDomain;
	private String languageType;
	private Date visitTime;
	/**
	 * The nested forms are stored as the exact objects passed in, so this record and the caller
	 * share them and no copy is made.
	 */
	private CcAutoResponseForm ccAutoResponseForm;
	private McChatWinFontColorForm mcChatWinFontColorForm;
	private CcRobotCfgDetailForm ccRobotCfgDetailForm;

	private Integer codeId;
	private String codeName;
	/** 是否启用悬浮窗 */
	private Boolean enableFloatIcon;
	/** 是否启用分组浮窗 */
	private Boolean enableGroupingIcon;

	/** 是否启用邀请类图标(邀请窗口) */
	private Boolean enableInviteWin;

	/** 显示窗口在flash之上 */
	private Boolean showWinAboveFlash;

	/**
	 * Boxed Boolean flags such as this one can be true, false or null. A check like if
	 * (getEnableMonitor()) throws NullPointerException while the flag is unset.
	 */
	private Boolean enableMonitor;

	private Boolean lockStatus;

	private Boolean isDefault;

	private Integer siteId;

	/**
	 * Its setters, unlike this class's, normalize values, for example turning a null or zero
	 * floatType into 1. The normalized values are what appear here.
	 */
	private Gc2FloatIconForm gcFloatIconForm;
	private Gc2GroupingIconForm gcGroupIconForm;
	private Gc2InviteIconForm gcInviteWinForm;
	private Gc2ChatWinAdSetForm gcChatWinAdSetForm;
	
	//分配策略使用
	private String respGroup;
	
	private String respCs;//对应的是客服账号编号字符串
	private Integer respNoCs;//对应的是没有客服的值
	
	/**
	 * The inv values are stored exactly as given. No setter rejects zero or negative numbers or
	 * checks how invAutoInviteTime, invAutoHideTime and the interval values relate.
	 */
	private Integer invAutoInviteType;
	private Boolean invShowInviteHideFloat;
	private Boolean invShowInviteMaskWebContent;
	private Boolean invDisabledWhenCsOff;
	private Boolean invDisabledWhenDialoged;
	private Integer invAutoInviteTime;
	private Integer invAutoHideTime;
	private Integer invShowInviteIntervalTime;
	private Integer invShowInviteIntervalCount;
	/**
	 * The start and end times are kept as raw text with no parsing or format check, so an end
	 * earlier than the start is accepted here.
	 */
	private String invStartTime;
	private String invEndTime;
	private Integer invDirChatModel;
	private String probe;
	private String customUrl;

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
	 * This keeps the caller's Date object itself, so changing that Date later also changes what
	 * getVisitTime returns.
	 */
	public void setVisitTime(Date visitTime) {
		this.visitTime = visitTime;
	}

	public CcAutoResponseForm getCcAutoResponseForm() {
		return ccAutoResponseForm;
	}

	public void setCcAutoResponseForm(CcAutoResponseForm autoResponseForm) {
		this.ccAutoResponseForm = autoResponseForm;
	}

	public McChatWinFontColorForm getMcChatWinFontColorForm() {
		return mcChatWinFontColorForm;
	}

	public void setMcChatWinFontColorForm(McChatWinFontColorForm mcChatWinFontColorForm) {
		this.mcChatWinFontColorForm = mcChatWinFontColorForm;
	}

	public CcRobotCfgDetailForm getCcRobotCfgDetailForm() {
		return ccRobotCfgDetailForm;
	}

	public void setCcRobotCfgDetailForm(CcRobotCfgDetailForm ccRobotCfgDetailForm) {
		this.ccRobotCfgDetailForm = ccRobotCfgDetailForm;
	}

	public Integer getCodeId() {
		return codeId;
	}

	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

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

	public Boolean getEnableMonitor() {
		return enableMonitor;
	}

	public void setEnableMonitor(Boolean enableMonitor) {
		this.enableMonitor = enableMonitor;
	}

	public Boolean getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(Boolean lockStatus) {
		this.lockStatus = lockStatus;
	}

	/**
	 * Because the field is a boxed Boolean, the JavaBeans getter prefix is get, not is. This pair
	 * therefore defines a bean property named isDefault.
	 */
	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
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

	public Gc2ChatWinAdSetForm getGcChatWinAdSetForm() {
		return gcChatWinAdSetForm;
	}

	public void setGcChatWinAdSetForm(Gc2ChatWinAdSetForm gcChatWinAdSetForm) {
		this.gcChatWinAdSetForm = gcChatWinAdSetForm;
	}

	public String getRespGroup() {
		return respGroup;
	}

	public void setRespGroup(String respGroup) {
		this.respGroup = respGroup;
	}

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

	public void setProbe(String probe) {
		// trimToNull cuts off leading and trailing whitespace and turns an empty result into null.
		// For example, "  abc " is stored as "abc", while "   ", "" and null are all stored as
		// null. So getProbe returns either null or text with no edge whitespace.
		this.probe = StringUtils.trimToNull(probe);
	}

	public String getCustomUrl() {
		return customUrl;
	}

	public void setCustomUrl(String customUrl) {
		// This uses the same trimToNull rule as setProbe, so a blank field is stored as null and a
		// later null check is enough to detect no custom URL.
		this.customUrl = StringUtils.trimToNull(customUrl);
	}
	
	
}
