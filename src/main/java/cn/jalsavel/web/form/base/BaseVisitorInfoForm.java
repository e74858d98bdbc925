/*
 * Carries the state of one visitor conversation as shown to agents: ids, current status and agent,
 * timing, last message, source channel, robot handling, WeChat profile and classification tags.
 * Most members are private fields with plain get/set pairs that store and return the value
 * unchanged, with no validation or conversion. A few fields are public or protected and can be
 * written without the setters. Three getters return fixed values with no backing field.
 */
package cn.jalsavel.web.form.base;

import java.util.Date;

public class BaseVisitorInfoForm {

	/**
	 * A boxed id, so it stays null until set and must not be unboxed blindly.
	 */
	private Long baseRecId;
	private String baseVisitorId;
	private String baseVisitorName;
	/**
	 * The status code is stored as given; this class defines no allowed range for it.
	 */
	private Integer baseCurStatus;
	private Integer baseCurCsId;
	private Date baseStatusTime;
	/**
	 * Separate from baseStatusTime; this class never derives one from the other, so each must be
	 * set on its own.
	 */
	private Date baseSortTime;
	/**上一条对话记录id*/
	private Long basePreRecId;
	
	/**离开时间 */
	private Date baseLeaveTime;
	/** 排队开始时间*/
	private Date baseBeginWaitTime;
	/** 最后一句话 或 状态变更信息*/
	private String baseLastWord;
	/** 距离上次对话客户的时间 */
	private String baseLastTime;
	
	/** 最后对话信息的 客服id*/
	private String baseLastCsIds;
	
	/**
	 * Kept as a String, apart from the Long basePreRecId; this class does no parsing of it.
	 */
	private String preRecIds;
	
	/**业务组/对话分类*/
	public Long dialogClassification;
	
	/**渠道类型*/
	public String channelType ;
	/**客户三方id*/
	public Integer threeSource ;
	/**当前咨询客户与机器人通讯(含转人工操作)*/
	private Boolean baseIsRobotReceive;
	/**当前咨询客户与机器人机器人id*/
	public String baseRobotId;
	/**服务端写入是否是新客户*/
	private boolean recentContact;

	/**
	 * A boxed Integer, so null (never set) stays distinct from any number.
	 */
	private Integer isRoom;

	/**
	 * The field name keeps the is prefix, but its accessors are getChatGptRobot/setChatGptRobot,
	 * so bean tools see a property named chatGptRobot.
	 */
	private Boolean isChatGptRobot;

	/**
	 * A primitive boolean, so it reads false until set and cannot hold null, unlike the Boolean
	 * flags in this class.
	 */
	private boolean identifyPoor;

	/**关注来源  小程序名称，二维码名称，首页*/
	private String wxSubscribeScene;
  
    /**vip标识*/
	public Long getVipId(){
		// No backing field: it always returns null, and there is no setter, so a VIP id can only
		// come from a subclass override.
		return null;
	};
  
	/**vip头像*/
	private String vipPhoto;

	/**对话分类标签*/
	protected String dialogClassificationTag;

	/**客户类型 标签*/
	private String cusTypeTag;

	/**对话摘要*/
	private String dialogSummary;

	private Integer baseSiteId;
	private Integer baseCusTypeId;
	private String baseTerminalType;
	private String baseKeyword;
	private Integer baseSourceType;
	private Integer baseTotalVisitTime;
	private Integer basePreCsId;
	/**
	 * The IP address is kept as a plain String with no format check.
	 */
	private String baseSourceIp;
	private String baseWxNick;
	private String baseWxCity;
	private Integer baseWxSex;
	private String baseRealName;
	/**是否已填过访客名片*/
	private Boolean hasContact;
	
	public String getPreRecIds() {
		return preRecIds;
	}

	public void setPreRecIds(String preRecIds) {
		this.preRecIds = preRecIds;
	}

	public Long getBaseRecId() {
		return baseRecId;
	}

	public void setBaseRecId(Long baseRecId) {
		this.baseRecId = baseRecId;
	}

	public String getBaseVisitorId() {
		return baseVisitorId;
	}

	public void setBaseVisitorId(String baseVisitorId) {
		this.baseVisitorId = baseVisitorId;
	}

	public String getBaseVisitorName() {
		return baseVisitorName;
	}

	public void setBaseVisitorName(String baseVisitorName) {
		this.baseVisitorName = baseVisitorName;
	}

	public Integer getBaseCurStatus() {
		return baseCurStatus;
	}

	public void setBaseCurStatus(Integer baseCurStatus) {
		this.baseCurStatus = baseCurStatus;
	}

	public Integer getBaseCurCsId() {
		return baseCurCsId;
	}

	public void setBaseCurCsId(Integer baseCurCsId) {
		this.baseCurCsId = baseCurCsId;
	}

	public Date getBaseStatusTime() {
		return baseStatusTime;
	}

	public void setBaseStatusTime(Date baseStatusTime) {
		this.baseStatusTime = baseStatusTime;
	}

	public Integer getBaseSiteId() {
		return baseSiteId;
	}

	public void setBaseSiteId(Integer baseSiteId) {
		this.baseSiteId = baseSiteId;
	}

	public Integer getBaseCusTypeId() {
		return baseCusTypeId;
	}

	public void setBaseCusTypeId(Integer baseCusTypeId) {
		this.baseCusTypeId = baseCusTypeId;
	}

	public String getBaseTerminalType() {
		return baseTerminalType;
	}

	public void setBaseTerminalType(String baseTerminalType) {
		this.baseTerminalType = baseTerminalType;
	}

	public String getBaseKeyword() {
		return baseKeyword;
	}

	public void setBaseKeyword(String baseKeyword) {
		this.baseKeyword = baseKeyword;
	}

	public Integer getBaseSourceType() {
		return baseSourceType;
	}

	public void setBaseSourceType(Integer baseSourceType) {
		this.baseSourceType = baseSourceType;
	}

	public Integer getBaseTotalVisitTime() {
		return baseTotalVisitTime;
	}

	public void setBaseTotalVisitTime(Integer baseTotalVisitTime) {
		this.baseTotalVisitTime = baseTotalVisitTime;
	}

	public Integer getBasePreCsId() {
		return basePreCsId;
	}

	public void setBasePreCsId(Integer basePreCsId) {
		this.basePreCsId = basePreCsId;
	}

	public Long getBasePreRecId() {
		return basePreRecId;
	}

	public void setBasePreRecId(Long basePreRecId) {
		this.basePreRecId = basePreRecId;
	}

	public String getBaseSourceIp() {
		return baseSourceIp;
	}

	public void setBaseSourceIp(String baseSourceIp) {
		this.baseSourceIp = baseSourceIp;
	}

	public String getBaseWxNick() {
		return baseWxNick;
	}

	public void setBaseWxNick(String baseWxNick) {
		this.baseWxNick = baseWxNick;
	}

	public String getBaseWxCity() {
		return baseWxCity;
	}

	public void setBaseWxCity(String baseWxCity) {
		this.baseWxCity = baseWxCity;
	}

	public Integer getBaseWxSex() {
		return baseWxSex;
	}

	public void setBaseWxSex(Integer baseWxSex) {
		this.baseWxSex = baseWxSex;
	}

	public String getBaseRealName() {
		return baseRealName;
	}

	public void setBaseRealName(String baseRealName) {
		this.baseRealName = baseRealName;
	}

	public Date getBaseLeaveTime() {
		return baseLeaveTime;
	}

	public void setBaseLeaveTime(Date baseLeaveTime) {
		this.baseLeaveTime = baseLeaveTime;
	}

	public Date getBaseBeginWaitTime() {
		return baseBeginWaitTime;
	}

	public void setBaseBeginWaitTime(Date baseBeginWaitTime) {
		this.baseBeginWaitTime = baseBeginWaitTime;
	}

	public String getBaseLastWord() {
		return baseLastWord;
	}

	public void setBaseLastWord(String baseLastWord) {
		this.baseLastWord = baseLastWord;
	}

	public String getBaseLastTime() {
		return baseLastTime;
	}

	/**
	 * Stored as text, not a Date; no formatting or parsing happens here.
	 */
	public void setBaseLastTime(String baseLastTime) {
		this.baseLastTime = baseLastTime;
	}

	public String getBaseLastCsIds() {
		return baseLastCsIds;
	}

	/**
	 * Stored as one String; no splitting or checking happens here.
	 */
	public void setBaseLastCsIds(String baseLastCsIds) {
		this.baseLastCsIds = baseLastCsIds;
	}

	/**
	 * dialogClassification, channelType, threeSource and baseRobotId are public fields, so these
	 * accessors are not the only way those values change.
	 */
	public Long getDialogClassification() {
		return dialogClassification;
	}

	public void setDialogClassification(Long dialogClassification) {
		this.dialogClassification = dialogClassification;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public Integer getThreeSource() {
		return threeSource;
	}

	public void setThreeSource(Integer threeSource) {
		this.threeSource = threeSource;
	}

	public Boolean getBaseIsRobotReceive() {
		return baseIsRobotReceive;
	}

	public void setBaseIsRobotReceive(Boolean baseIsRobotReceive) {
		this.baseIsRobotReceive = baseIsRobotReceive;
	}

	public String getBaseRobotId() {
		return baseRobotId;
	}

	public void setBaseRobotId(String baseRobotId) {
		this.baseRobotId = baseRobotId;
	}

	/**
	 * A fixed null with no field or setter; any account type must come from an override.
	 */
	public Integer getAccountType() {
		return null;
	}

	/**
	 * Read as getRecentContact rather than isRecentContact; it defaults to false because the field
	 * is primitive.
	 */
	public boolean getRecentContact() {
		return recentContact;
	}

	public void setRecentContact(boolean recentContact) {
		this.recentContact = recentContact;
	}

	/**
	 * Returns 0L with no backing field, so the customer's local time is zero unless overridden.
	 */
	public long getCustomerLocalTime(){
		return 0L;
	}

	public boolean isIdentifyPoor() {
		return identifyPoor;
	}

	public void setIdentifyPoor(boolean identifyPoor) {
		this.identifyPoor = identifyPoor;
	}

	public String getWxSubscribeScene() {
		return wxSubscribeScene;
	}

	public void setWxSubscribeScene(String wxSubscribeScene) {
		this.wxSubscribeScene = wxSubscribeScene;
	}

	public String getVipPhoto() {
		return vipPhoto;
	}

	public void setVipPhoto(String vipPhoto) {
		this.vipPhoto = vipPhoto;
	}

	/**
	 * dialogClassificationTag is protected, so subclasses and classes in this package can set it
	 * without this setter.
	 */
	public String getDialogClassificationTag() {
		return dialogClassificationTag;
	}

	public void setDialogClassificationTag(String dialogClassificationTag) {
		this.dialogClassificationTag = dialogClassificationTag;
	}

	public String getCusTypeTag() {
		return cusTypeTag;
	}

	public void setCusTypeTag(String cusTypeTag) {
		this.cusTypeTag = cusTypeTag;
	}

	public String getDialogSummary() {
		return dialogSummary;
	}

	public void setDialogSummary(String dialogSummary) {
		this.dialogSummary = dialogSummary;
	}

	public Date getBaseSortTime() {
		return baseSortTime;
	}

	/**
	 * The sort time is set independently of the status and leave times; nothing here keeps them in
	 * order.
	 */
	public void setBaseSortTime(Date baseSortTime) {
		this.baseSortTime = baseSortTime;
	}

	public Integer getIsRoom() {
		return isRoom;
	}

	public void setIsRoom(Integer isRoom) {
		this.isRoom = isRoom;
	}

	public Boolean getChatGptRobot() {
		return isChatGptRobot;
	}

	/**
	 * The assignment works without this. because the field name isChatGptRobot differs from the
	 * parameter chatGptRobot.
	 */
	public void setChatGptRobot(Boolean chatGptRobot) {
		isChatGptRobot = chatGptRobot;
	}

	/**
	 * A Boolean, so null (unknown) stays distinct from false.
	 */
	public Boolean getHasContact() {
		return hasContact;
	}

	public void setHasContact(Boolean hasContact) {
		this.hasContact = hasContact;
	}
}
