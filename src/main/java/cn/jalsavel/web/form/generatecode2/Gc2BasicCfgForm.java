/*
 * Gathers one code's basic settings into a serializable bean, linking a nested Gc2MobileCfgForm
 * and a Gc2CodeConfigWinForm by reference. Most setters store their argument unchanged, but four
 * normalize it: setProbe and setCustomUrl trim text and turn blank input into null, while
 * setInvDirChatModel and setInvAutoInviteType replace null or negative input with 0. Four
 * invitation flags start as false, whereas the remaining Boolean and Integer fields start as null,
 * so callers must handle null from most getters.
 */
package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 企业代码基本配置表单
 */
public class Gc2BasicCfgForm implements Serializable {
	/**
	 * Keep unchanged so that previously serialized forms still deserialize.
	 */
	private static final long serialVersionUID = -3196917036116877590L;

	/**
	 * 企业代码ID
	 */
	private Integer codeId;
	
	/**
	 * 企业代码名字
	 */
	private String codeName;
	
	/**
	 * 是否允许弹出浮动图片
	 */
	private Boolean enableFloatIcon;
	
	/**
	 * 是否允许弹出邀请框
	 */
	private Boolean enableInviteWin;
	
	/**
	 * 是否将邀请框置于Flash播放之上
	 */
	private Boolean showWinAboveFlash;
	
	/**
	 * 是否启用热点图监测
	 */
	private Boolean enableMonitor;
	
	/**
	 * 坐席不在线时，用户发起聊天请求处理方式
	 */
	private Integer respNoCs;
	
	/**
	 * 是否启用冻结
	 */
	private Boolean lockStatus;
	
	/**
	 * 代码
	 */
	private String gcCode;
	
	/**
	 * 默认
	 */
	private Boolean isDefault;
	
	/**
	 * 站点ID
	 */
	private Integer siteId;
	
	/**
	 * 是否启用高级应答
	 */
	private Boolean enableAdvResp;
	
	/**
	 * 是否启用浮动图片样式分组
	 */
	private Boolean enableGroupingIcon;
	
	/**
	 * 监测探头名称
	 */
	private String probe;
	
	/**
	 * 自定义参数
	 */
	private String customUrl;
	
	/**
	 * 皮肤
	 */
	private String chatSkin;
	
	/**
	 * 邀请方式
	 */
	private Integer invAutoInviteType;
	
	/**
	 * 主动邀请后是否显示浮动图片
	 */
	private Boolean invShowInviteHideFloat = false;
	
	/**
	 * 弹出邀请框后是否遮罩网页内容
	 */
	private Boolean invShowInviteMaskWebContent = false;
	
	/**
	 * 不在线时是否屏蔽邀请
	 */
	private Boolean invDisabledWhenCsOff = false;
	
	/**
	 * 聊天中是否屏蔽邀请
	 */
	private Boolean invDisabledWhenDialoged = false;
	
	/**
	 * 自动邀请弹出时间(秒)
	 */
	private Integer invAutoInviteTime;
	
	/**
	 * 自动关闭邀请时间(秒)
	 */
	private Integer invAutoHideTime;
	
	/**
	 * 邀请再次弹出间隔(秒)
	 */
	private Integer invShowInviteIntervalTime;
	
	/**
	 * 邀请再次弹出次数(次)
	 */
	private Integer invShowInviteIntervalCount;
	
	/**
	 * 邀请开始时间
	 */
	private String invStartTime;
	
	/**
	 * 邀请结束时间
	 */
	private String invEndTime;
	
	/**
	 * 直接进入在线聊天模式
	 */
	private Integer invDirChatModel;
	
	/**
	 * 创建时间
	 */
	private Date createTime;
	
	/**
	 * 失效时间
	 */
	private Date endTime;
	
	/**
	 * 状态
	 */
	private String status;
	
	/**
	 *当客户发起聊天邀请时,客户名称的显示策略
	 */
	private Integer nameStrategy;
	
	/**
	 * 移动设备配置
	 */
	private Gc2MobileCfgForm mobileCfg;
	
	/**
	 * 是否生成移动配置信息
	 */
	private Boolean needInitMobie;
	
	/**
	 * 复制代码Id
	 */
	private Integer copyCodeId;
	/**
	 * Like the earlier fields without initializers, these start null, and their setters below
	 * store input unchanged.
	 */
	private Boolean enableDirIcon;//启用直接对话图标
	private Boolean enableMiniIcon;//启用迷你图标
	private Boolean enableMsg;//启用留言
	private Integer miniAdvIconId;
	private Integer miniDisType;
	private Integer chatDirWidth;
	private Integer chatDirHeight;
	private String dirSkin;
	private Boolean dirAutoInviteEnable;
	private Integer dirAutoInviteTime;
	/**
	 * Nested window settings. The getter hands back this same object, so edits made through it
	 * change this form.
	 */
	private Gc2CodeConfigWinForm codeConfigWinForm;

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

	/**
	 * Returns null when never set, because the field has no initializer. Unboxing the result into
	 * a boolean would then throw NullPointerException.
	 */
	public Boolean getEnableFloatIcon() {
		return enableFloatIcon;
	}

	public void setEnableFloatIcon(Boolean enableFloatIcon) {
		this.enableFloatIcon = enableFloatIcon;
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

	public Integer getRespNoCs() {
		return respNoCs;
	}

	/**
	 * Stores any value as given, including null and negatives. Only setInvDirChatModel and
	 * setInvAutoInviteType clamp their input.
	 */
	public void setRespNoCs(Integer respNoCs) {
		this.respNoCs = respNoCs;
	}

	public Boolean getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(Boolean lockStatus) {
		this.lockStatus = lockStatus;
	}

	public String getGcCode() {
		return gcCode;
	}

	public void setGcCode(String gcCode) {
		this.gcCode = gcCode;
	}

	/**
	 * Named getIsDefault, so JavaBeans property lookup sees a property called isDefault rather
	 * than default.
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

	public Boolean getEnableAdvResp() {
		return enableAdvResp;
	}

	public void setEnableAdvResp(Boolean enableAdvResp) {
		this.enableAdvResp = enableAdvResp;
	}

	public String getProbe() {
		return probe;
	}

	public void setProbe(String probe) {
		// trimToNull strips surrounding whitespace and maps empty or blank input to null. For
		// example, "  tag  " becomes "tag", and "   " and null both become null, so a stored probe
		// is either null or non-blank.
		this.probe = StringUtils.trimToNull(probe);
	}

	public Boolean getEnableGroupingIcon() {
		return enableGroupingIcon;
	}

	public void setEnableGroupingIcon(Boolean enableGroupingIcon) {
		this.enableGroupingIcon = enableGroupingIcon;
	}

	public String getCustomUrl() {
		return customUrl;
	}

	public void setCustomUrl(String customUrl) {
		// Uses the same normalization as setProbe, so a blank custom parameter is kept as null
		// rather than as an empty string.
		this.customUrl = StringUtils.trimToNull(customUrl);
	}

	public String getChatSkin() {
		return chatSkin;
	}

	public void setChatSkin(String chatSkin) {
		this.chatSkin = chatSkin;
	}

	/**
	 * Starts as false from the field initializer, yet the setter accepts null, so null can still
	 * be returned after an explicit setInvShowInviteHideFloat(null).
	 */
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

	/**
	 * Unlike setInvAutoInviteType, stores the value unchanged, so null or negative seconds pass
	 * through to callers.
	 */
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
	 * Kept as raw text. No parsing or format check happens here, and nothing here compares it with
	 * invEndTime.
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
		// Null or negative input becomes 0 before storing: null gives 0, -2 gives 0, and 3 stays
		// 3. The field itself starts null, so the getter returns null only before this setter has
		// run.
		if(invDirChatModel == null || invDirChatModel < 0){
			invDirChatModel = 0;
		}
		this.invDirChatModel = invDirChatModel;
	}

	public Integer getInvAutoInviteType() {
		return invAutoInviteType;
	}

	public void setInvAutoInviteType(Integer invAutoInviteType) {
		// Applies the same clamp as setInvDirChatModel: null or any value below 0 is replaced by
		// 0, so after this call the field is never null or negative.
		if(invAutoInviteType == null || invAutoInviteType < 0){
			invAutoInviteType = 0;
		}
		this.invAutoInviteType = invAutoInviteType;
	}

	/**
	 * Returns the stored Date object itself, so mutating it changes this form's creation time.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Keeps the caller's Date by reference, so later changes to that Date show up here.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getNameStrategy() {
		return nameStrategy;
	}

	public void setNameStrategy(Integer nameStrategy) {
		this.nameStrategy = nameStrategy;
	}

	public Gc2MobileCfgForm getMobileCfg() {
		return mobileCfg;
	}

	/**
	 * Stores the given mobile settings object by reference without copying; null is accepted.
	 */
	public void setMobileCfg(Gc2MobileCfgForm mobileCfg) {
		this.mobileCfg = mobileCfg;
	}

	public Boolean getNeedInitMobie() {
		return needInitMobie;
	}

	/**
	 * The field has no default, unlike the four invitation flags, so getNeedInitMobie returns null
	 * until this runs.
	 */
	public void setNeedInitMobie(Boolean needInitMobie) {
		this.needInitMobie = needInitMobie;
	}

	public Integer getCopyCodeId() {
		return copyCodeId;
	}

	public void setCopyCodeId(Integer copyCodeId) {
		this.copyCodeId = copyCodeId;
	}
	public Boolean getEnableDirIcon() {
		return enableDirIcon;
	}

	public void setEnableDirIcon(Boolean enableDirIcon) {
		this.enableDirIcon = enableDirIcon;
	}

	public Boolean getEnableMiniIcon() {
		return enableMiniIcon;
	}

	public void setEnableMiniIcon(Boolean enableMiniIcon) {
		this.enableMiniIcon = enableMiniIcon;
	}

	public Boolean getEnableMsg() {
		return enableMsg;
	}

	public void setEnableMsg(Boolean enableMsg) {
		this.enableMsg = enableMsg;
	}

	public Integer getMiniAdvIconId() {
		return miniAdvIconId;
	}

	public void setMiniAdvIconId(Integer miniAdvIconId) {
		this.miniAdvIconId = miniAdvIconId;
	}

	public Integer getMiniDisType() {
		return miniDisType;
	}

	public void setMiniDisType(Integer miniDisType) {
		this.miniDisType = miniDisType;
	}

	public Integer getChatDirWidth() {
		return chatDirWidth;
	}

	/**
	 * No range check is made on width or height, so zero or negative values are stored as given.
	 */
	public void setChatDirWidth(Integer chatDirWidth) {
		this.chatDirWidth = chatDirWidth;
	}

	public Integer getChatDirHeight() {
		return chatDirHeight;
	}

	public void setChatDirHeight(Integer chatDirHeight) {
		this.chatDirHeight = chatDirHeight;
	}

	public String getDirSkin() {
		return dirSkin;
	}

	public void setDirSkin(String dirSkin) {
		this.dirSkin = dirSkin;
	}

	public Boolean getDirAutoInviteEnable() {
		return dirAutoInviteEnable;
	}

	public void setDirAutoInviteEnable(Boolean dirAutoInviteEnable) {
		this.dirAutoInviteEnable = dirAutoInviteEnable;
	}

	public Integer getDirAutoInviteTime() {
		return dirAutoInviteTime;
	}

	public void setDirAutoInviteTime(Integer dirAutoInviteTime) {
		// Stored as given with no clamp, unlike setInvAutoInviteType, so null and negatives are
		// kept.
		this.dirAutoInviteTime = dirAutoInviteTime;
	}

	public Gc2CodeConfigWinForm getCodeConfigWinForm() {
		return codeConfigWinForm;
	}

	/**
	 * Replaces the nested window settings by reference; passing null clears them.
	 */
	public void setCodeConfigWinForm(Gc2CodeConfigWinForm codeConfigWinForm) {
		this.codeConfigWinForm = codeConfigWinForm;
	}

}
