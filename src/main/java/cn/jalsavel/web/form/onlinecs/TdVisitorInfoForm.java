/*
 * Holds one visitor's online-service record as a serializable form bean. The record covers
 * identity, the current, first and previous agents, visit and dialog times, traffic source, client
 * environment, message counters and flags. Each plain accessor stores or returns its field
 * unchanged, with no validation or defaults. The class also implements the accessor pairs from
 * BaseVisitorInfoForm by routing them to its own fields, so code using the base type and code
 * using the plain property names see the same values. The begin-wait time runs the other way: it
 * lives in the base class, and the plain accessors here forward to it.
 */
package cn.jalsavel.web.form.onlinecs;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 对象TdVisitorInfo的VactionForm 
 */
public class TdVisitorInfoForm extends BaseVisitorInfoForm implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException. Leaving it unchanged keeps them readable after fields are added.
	 * Every field is a wrapper or reference type, so any of them can be null until set. Every
	 * accessor stores or returns the value as is.
	 */
	private static final long serialVersionUID = -8621346394667045066L;
	
	//recId
	private Long recId;
	
	//visitorId
	private String visitorId;
	
	//visitorName
	private String visitorName;
	
	//firstCsId
	private Integer firstCsId;
	
	//curCsId
	private Integer curCsId;
	
	//preCsId
	private Integer preCsId;
	
	//firstVisitTime
	private Date firstVisitTime;
	
	//preVisitTime
	private Date preVisitTime;
	
	//curEnterTime
	private Date curEnterTime;
	
	//curStayTime
	private Integer curStayTime;
	
	//totalVisitTime
	private Integer totalVisitTime;
	
	//preVisitPages
	private Integer preVisitPages;
	
	//curVisitorPages
	private Integer curVisitorPages;
	
	//visitorSendNum
	private Integer visitorSendNum;
	
	//csSendNum
	private Integer csSendNum;
	
	//sourceProvince
	private String sourceProvince;
	
	//sourceIp
	private String sourceIp;
	
	//sourceIpInfo
	private String sourceIpInfo;
	
	//sourceUrl
	private String sourceUrl;
	
	//sourceType
	private Integer sourceType;
	
	//sourceDomain
	private String sourceDomain;
	
	//keyword
	private String keyword;
	
	//sourceText
	private String sourceText;
	
	//resolution
	private String resolution;
	
	//displayColor
	private String displayColor;
	
	//language
	private String language;
	
	//operatingSystem
	private String operatingSystem;
	
	//browser
	private String browser;
	
	//serviceEvaluate
	private String serviceEvaluate;
	
	//requestType
	private String requestType;
	
	//endType
	private String endType;
	
	//dialogType
	private String dialogType;
	
	//onceInvite
	private Boolean onceInvite;
	
	//isRobotReceive
	private Boolean isRobotReceive;
	
	//acceptInvite
	private Integer acceptInvite;
	
	//refuseInvite
	private Integer refuseInvite;
	
	//info
	private String info;
	
	//curViewPage
	private String curViewPage;
	
	//curViewPageTitle
	private String curViewPageTitle;
	
	//curStatus
	private Integer curStatus;
	
	//siteId
	private Integer siteId;
	
	//groupId
	private String groupId;
	
	//leaveTime
	private Date leaveTime;
	
	//searchEngine
	private String searchEngine;
	
	//viewFlag
	private Integer viewFlag;
	
	//csEnterTime
	private Long csEnterTime;
	
	//ifKeyword
	private Boolean ifKeyword;
	
	//ifAttack
	private Boolean ifAttack;
	
	//cusTypeId
	private Integer cusTypeId;
	
	//priceLevel
	private String priceLevel;
	
	//terminalType
	private String terminalType;
	
	//preRecId
	private Long preRecId;
	
	//preDiaTime
	private Date preDiaTime;
	
	//hasFreePhone
	private Boolean hasFreePhone;
	/**
	 * Base-level code reads and writes this field as the status time, through getBaseStatusTime
	 * and setBaseStatusTime.
	 */
	private Date curStatusTime;//当前状态时间
	/**
	 * The base class sees this field under a different name, lastCsIds, and both names reach this
	 * one string. No code here splits or checks its contents.
	 */
	private String joinCsIds;//参与对话的客服
	/**
	 * Written through setRobotId from both setRobotId and setBaseRobotId, but read by
	 * getBaseRobotId straight from the field.
	 */
	private String robotId;//机器人ID
	/**
	 * getVipId carries an override annotation, so base-level code reads this field; setVipId does
	 * not override anything marked here.
	 */
	private Long vipId;//vip标识
	private Long accountId;//账号ID
	private Integer codeId;//代码ID
	private String diaPage;//对话页面
	private String userAgent;
	private String wxId;//微信ID
	private String aiTags;//智能标签
	private String bidWord;//竞价词
	private String keywordAll;//全部关键词
	private String keywordDialog;//对话关键词
	private String maliciousStyle;//恶意访客类型
	private String reviseIpInfo;//修正的IP信息
	private String reviseRemark;//修正备注
	private Boolean fromRobot;//是否由机器人转入
	private Boolean hasMoreOrder;//是否有多个订单
	/**
	 * Holds the custom fields as one string, separate from visitorCustomFieldMap below. No code
	 * here converts between the two, so each setter changes only its own field and the two can
	 * disagree.
	 */
	private String visitorCustomField;//访客自定义字段(json)
	/**
	 * The map is stored and returned by reference, so changes a caller makes to it after setting
	 * or getting it show up in this form.
	 */
	private Map<String, Object> visitorCustomFieldMap;//访客自定义字段
	/**
	 * A primitive long, unlike the other fields, so it reads as 0 until set and cannot hold null.
	 * Its getter overrides a base-class method.
	 */
	private long customerLocalTime;//客服本地时间
	

	//构造器，必须要的无参构造器
	public TdVisitorInfoForm() {}
	
	
	/**
	 * recId and preRecId are both Long. TdVisitorTrackForm has a recId with the same name and
	 * type.
	 */
	public Long getRecId() {
		// Null until setRecId runs. getBaseRecId returns this same value by calling this getter.
		return recId;
	}
	
	public void setRecId(Long recId) {
		// setBaseRecId also writes through here, so a subclass that overrides setRecId changes
		// both paths.
		this.recId = recId;
	}
	
	public String getSourceText() {
		return sourceText;
	}
	
	public void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}
	
	public String getVisitorId() {
		return visitorId;
	}
	
	public void setVisitorId(String visitorId) {
		// Also the write path for setBaseVisitorId.
		this.visitorId = visitorId;
	}
	
	public String getVisitorName() {
		return visitorName;
	}
	
	public void setVisitorName(String visitorName) {
		// setBaseVisitorName delegates here.
		this.visitorName = visitorName;
	}
	
	public Integer getFirstCsId() {
		return firstCsId;
	}
	
	public void setFirstCsId(Integer firstCsId) {
		this.firstCsId = firstCsId;
	}
	
	public Integer getCurCsId() {
		return curCsId;
	}
	
	public void setCurCsId(Integer curCsId) {
		// setBaseCurCsId delegates here. firstCsId and preCsId are separate fields that this
		// setter leaves unchanged.
		this.curCsId = curCsId;
	}
	
	/**
	 * Date getters and setters pass the same Date object in and out without copying. A caller that
	 * changes the returned Date changes this form as well. The same holds for preVisitTime,
	 * curEnterTime, leaveTime and preDiaTime.
	 */
	public Date getFirstVisitTime() {
		return firstVisitTime;
	}
	
	public void setFirstVisitTime(Date firstVisitTime) {
		this.firstVisitTime = firstVisitTime;
	}
	
	public Date getPreVisitTime() {
		return preVisitTime;
	}
	
	public void setPreVisitTime(Date preVisitTime) {
		this.preVisitTime = preVisitTime;
	}
	
	public Date getCurEnterTime() {
		return curEnterTime;
	}
	
	public void setCurEnterTime(Date curEnterTime) {
		this.curEnterTime = curEnterTime;
	}
	
	/**
	 * Counters and durations are Integer, not int, so they start as null rather than zero.
	 * Unboxing a null from a getter into an int throws NullPointerException. The same applies when
	 * a Boolean getter is read into a boolean.
	 */
	public Integer getCurStayTime() {
		return curStayTime;
	}
	
	public void setCurStayTime(Integer curStayTime) {
		this.curStayTime = curStayTime;
	}
	
	public Integer getTotalVisitTime() {
		return totalVisitTime;
	}
	
	public void setTotalVisitTime(Integer totalVisitTime) {
		this.totalVisitTime = totalVisitTime;
	}
	
	public Integer getPreVisitPages() {
		return preVisitPages;
	}
	
	public void setPreVisitPages(Integer preVisitPages) {
		this.preVisitPages = preVisitPages;
	}
	
	public Integer getCurVisitorPages() {
		return curVisitorPages;
	}
	
	public void setCurVisitorPages(Integer curVisitorPages) {
		this.curVisitorPages = curVisitorPages;
	}
	
	public Integer getVisitorSendNum() {
		return visitorSendNum;
	}
	
	public void setVisitorSendNum(Integer visitorSendNum) {
		this.visitorSendNum = visitorSendNum;
	}
	
	public Integer getCsSendNum() {
		return csSendNum;
	}
	
	public void setCsSendNum(Integer csSendNum) {
		this.csSendNum = csSendNum;
	}
	
	public String getSourceProvince() {
		return sourceProvince;
	}
	
	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}
	
	public String getSourceIp() {
		return sourceIp;
	}
	
	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}
	
	public String getSourceUrl() {
		return sourceUrl;
	}
	
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	
	public Integer getSourceType() {
		return sourceType;
	}
	
	public void setSourceType(Integer sourceType) {
		// setBaseSourceType delegates here. sourceDomain and sourceUrl are separate strings that
		// are not derived from this value.
		this.sourceType = sourceType;
	}
	
	public String getSourceDomain() {
		return sourceDomain;
	}
	
	public void setSourceDomain(String sourceDomain) {
		this.sourceDomain = sourceDomain;
	}
	
	public String getKeyword() {
		return keyword;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public String getResolution() {
		return resolution;
	}
	
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
	public String getDisplayColor() {
		return displayColor;
	}
	
	public void setDisplayColor(String displayColor) {
		this.displayColor = displayColor;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getOperatingSystem() {
		return operatingSystem;
	}
	
	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}
	
	public String getBrowser() {
		return browser;
	}
	
	public void setBrowser(String browser) {
		this.browser = browser;
	}
	
	public String getServiceEvaluate() {
		return serviceEvaluate;
	}
	
	public void setServiceEvaluate(String serviceEvaluate) {
		this.serviceEvaluate = serviceEvaluate;
	}
	
	public String getRequestType() {
		return requestType;
	}
	
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	
	public String getEndType() {
		return endType;
	}
	
	public void setEndType(String endType) {
		this.endType = endType;
	}
	
	public Integer getPreCsId() {
		return preCsId;
	}
	
	public void setPreCsId(Integer preCsId) {
		this.preCsId = preCsId;
	}
	
	public String getDialogType() {
		return dialogType;
	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}

	/**
	 * onceInvite may be null, which is neither true nor false. Handle null before testing it.
	 */
	public Boolean getOnceInvite() {
		return onceInvite;
	}
	
	public void setOnceInvite(Boolean onceInvite) {
		this.onceInvite = onceInvite;
	}
	
	/**
	 * The getter is named getIsRobotReceive, so JavaBeans introspection sees a property called
	 * isRobotReceive, not robotReceive. The "is" prefix names a property only for primitive
	 * boolean, and this field is a Boolean. Renaming the getter or setter changes the property
	 * name seen by anything that binds by name.
	 */
	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}

	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}

	public Integer getAcceptInvite() {
		return acceptInvite;
	}
	
	public void setAcceptInvite(Integer acceptInvite) {
		this.acceptInvite = acceptInvite;
	}
	
	public Integer getRefuseInvite() {
		return refuseInvite;
	}
	
	public void setRefuseInvite(Integer refuseInvite) {
		this.refuseInvite = refuseInvite;
	}
	
	public String getCurViewPage() {
		return curViewPage;
	}
	
	public void setCurViewPage(String curViewPage) {
		this.curViewPage = curViewPage;
	}
	
	public String getCurViewPageTitle() {
		return curViewPageTitle;
	}
	
	public void setCurViewPageTitle(String curViewPageTitle) {
		this.curViewPageTitle = curViewPageTitle;
	}
	
	public Integer getCurStatus() {
		return curStatus;
	}
	
	public void setCurStatus(Integer curStatus) {
		// Base code can also set this through setBaseCurStatus. Setting it does not touch
		// curStatusTime, which has its own setter.
		this.curStatus = curStatus;
	}
	
	public Integer getSiteId() {
		return siteId;
	}
	
	public void setSiteId(Integer siteId) {
		// setBaseSiteId delegates here.
		this.siteId = siteId;
	}
	
	public String getSourceIpInfo() {
		return sourceIpInfo;
	}
	
	public void setSourceIpInfo(String sourceIpInfo) {
		this.sourceIpInfo = sourceIpInfo;
	}
	
	public String getInfo() {
		return info;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}
	
	/**
	 * groupId is a String while siteId is an Integer. TdVisitorInfoMobileForm uses the same pair
	 * of types.
	 */
	public String getGroupId() {
		return groupId;
	}


	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}


	public Date getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(Date leaveTime) {
		// setBaseLeaveTime delegates here, passing the same Date object along.
		this.leaveTime = leaveTime;
	}
	
	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

	public Integer getViewFlag() {
		return viewFlag;
	}

	public void setViewFlag(Integer viewFlag) {
		this.viewFlag = viewFlag;
	}
	
	/**
	 * csEnterTime is held as a Long, unlike the other time fields, which are Date. Convert it
	 * explicitly before comparing it with them.
	 */
	public Long getCsEnterTime() {
		return csEnterTime;
	}

	public void setCsEnterTime(Long csEnterTime) {
		this.csEnterTime = csEnterTime;
	}
	
	/**
	 * ifKeyword and ifAttack are Boolean, so their getters use get rather than is. The property
	 * names are ifKeyword and ifAttack.
	 */
	public Boolean getIfKeyword() {
		return ifKeyword;
	}

	public void setIfKeyword(Boolean ifKeyword) {
		this.ifKeyword = ifKeyword;
	}
	
	public Boolean getIfAttack() {
		return ifAttack;
	}

	public void setIfAttack(Boolean ifAttack) {
		this.ifAttack = ifAttack;
	}

	public Integer getCusTypeId() {
		return cusTypeId;
	}

	public void setCusTypeId(Integer cusTypeId) {
		this.cusTypeId = cusTypeId;
	}

	public String getPriceLevel() {
		return priceLevel;
	}

	public void setPriceLevel(String priceLevel) {
		this.priceLevel = priceLevel;
	}
	
	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public Long getPreRecId() {
		return preRecId;
	}

	public void setPreRecId(Long preRecId) {
		// Written both here and through setBasePreRecId. It is a separate field from recId, and
		// neither setter changes the other.
		this.preRecId = preRecId;
	}
	public Date getPreDiaTime() {
		return preDiaTime;
	}


	public void setPreDiaTime(Date preDiaTime) {
		this.preDiaTime = preDiaTime;
	}
	
	public Boolean getHasFreePhone() {
		return hasFreePhone;
	}

	public void setHasFreePhone(Boolean hasFreePhone) {
		this.hasFreePhone = hasFreePhone;
	}

	public Date getCurStatusTime() {
		return curStatusTime;
	}

	public void setCurStatusTime(Date curStatusTime) {
		// Base code writes this through setBaseStatusTime. setCurStatus never calls this, so a
		// status and its time are set independently.
		this.curStatusTime = curStatusTime;
	}

	public String getJoinCsIds() {
		return joinCsIds;
	}

	public void setJoinCsIds(String joinCsIds) {
		// setBaseLastCsIds stores its argument here unchanged.
		this.joinCsIds = joinCsIds;
	}

	public String getRobotId() {
		return robotId;
	}

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Integer getCodeId() {
		return codeId;
	}

	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}

	public String getDiaPage() {
		return diaPage;
	}

	public void setDiaPage(String diaPage) {
		this.diaPage = diaPage;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getWxId() {
		return wxId;
	}

	public void setWxId(String wxId) {
		this.wxId = wxId;
	}

	public String getAiTags() {
		return aiTags;
	}

	public void setAiTags(String aiTags) {
		this.aiTags = aiTags;
	}

	public String getBidWord() {
		return bidWord;
	}

	public void setBidWord(String bidWord) {
		this.bidWord = bidWord;
	}

	public String getKeywordAll() {
		return keywordAll;
	}

	public void setKeywordAll(String keywordAll) {
		this.keywordAll = keywordAll;
	}

	public String getKeywordDialog() {
		return keywordDialog;
	}

	public void setKeywordDialog(String keywordDialog) {
		this.keywordDialog = keywordDialog;
	}

	public String getMaliciousStyle() {
		return maliciousStyle;
	}

	public void setMaliciousStyle(String maliciousStyle) {
		this.maliciousStyle = maliciousStyle;
	}

	public String getReviseIpInfo() {
		return reviseIpInfo;
	}

	public void setReviseIpInfo(String reviseIpInfo) {
		this.reviseIpInfo = reviseIpInfo;
	}

	public String getReviseRemark() {
		return reviseRemark;
	}

	public void setReviseRemark(String reviseRemark) {
		this.reviseRemark = reviseRemark;
	}

	public Boolean getFromRobot() {
		return fromRobot;
	}

	public void setFromRobot(Boolean fromRobot) {
		this.fromRobot = fromRobot;
	}

	public Boolean getHasMoreOrder() {
		return hasMoreOrder;
	}

	public void setHasMoreOrder(Boolean hasMoreOrder) {
		this.hasMoreOrder = hasMoreOrder;
	}

	public String getVisitorCustomField() {
		return visitorCustomField;
	}

	public void setVisitorCustomField(String visitorCustomField) {
		this.visitorCustomField = visitorCustomField;
	}

	public Map<String, Object> getVisitorCustomFieldMap() {
		return visitorCustomFieldMap;
	}

	public void setVisitorCustomFieldMap(Map<String, Object> visitorCustomFieldMap) {
		this.visitorCustomFieldMap = visitorCustomFieldMap;
	}

	@Override
	public long getCustomerLocalTime() {
		// Returns 0 for a form whose time was never set, since the field is a primitive long.
		return customerLocalTime;
	}

	public void setCustomerLocalTime(long customerLocalTime) {
		// Stored exactly as passed, with no conversion or time-zone handling.
		this.customerLocalTime = customerLocalTime;
	}

	/** 开始等待时间（即 baseBeginWaitTime） */
	public Date getBeginWaitTime() {
		// No field in this class backs this property. The value lives in the base class, so
		// getBeginWaitTime and getBaseBeginWaitTime return the same Date.
		return getBaseBeginWaitTime();
	}

	public void setBeginWaitTime(Date beginWaitTime) {
		// Writes straight into the base-class value, so a later setBaseBeginWaitTime call replaces
		// what this set, and the reverse.
		setBaseBeginWaitTime(beginWaitTime);
	}

	@Override
	public Long getVipId() {
		// Overrides the base-class getter, so base-level code sees the vipId set through setVipId.
		return vipId;
	}

	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}

	/**
	 * 基类的访问方法读写本类的同名字段
	 */
	@Override
	public Long getBaseRecId() {
		// Goes through getRecId rather than the field, so a subclass override of getRecId also
		// changes what base code sees.
		return getRecId();
	}

	@Override
	public void setBaseRecId(Long recId) {
		setRecId(recId);
	}

	@Override
	public String getBaseVisitorId() {
		return getVisitorId();
	}

	@Override
	public void setBaseVisitorId(String visitorId) {
		setVisitorId(visitorId);
	}

	@Override
	public String getBaseVisitorName() {
		return getVisitorName();
	}

	@Override
	public void setBaseVisitorName(String visitorName) {
		setVisitorName(visitorName);
	}

	@Override
	public Integer getBaseCurStatus() {
		return getCurStatus();
	}

	@Override
	public void setBaseCurStatus(Integer curStatus) {
		setCurStatus(curStatus);
	}

	@Override
	public Integer getBaseCurCsId() {
		return getCurCsId();
	}

	@Override
	public void setBaseCurCsId(Integer curCsId) {
		setCurCsId(curCsId);
	}

	@Override
	public Date getBaseStatusTime() {
		// The base name statusTime maps to curStatusTime here, not to curEnterTime or leaveTime.
		return getCurStatusTime();
	}

	@Override
	public void setBaseStatusTime(Date statusTime) {
		setCurStatusTime(statusTime);
	}

	@Override
	public Long getBasePreRecId() {
		return getPreRecId();
	}

	@Override
	public void setBasePreRecId(Long preRecId) {
		setPreRecId(preRecId);
	}

	@Override
	public String getBaseLastCsIds() {
		// The base name lastCsIds maps to joinCsIds here, so both names read and write one string.
		return getJoinCsIds();
	}

	@Override
	public void setBaseLastCsIds(String lastCsIds) {
		setJoinCsIds(lastCsIds);
	}

	@Override
	public Boolean getBaseIsRobotReceive() {
		// Passes null through unchanged when isRobotReceive was never set.
		return getIsRobotReceive();
	}

	@Override
	public void setBaseIsRobotReceive(Boolean isRobotReceive) {
		setIsRobotReceive(isRobotReceive);
	}

	@Override
	public String getBaseRobotId() {
		// Reads the field directly instead of calling getRobotId, unlike every other base getter
		// here. An override of getRobotId is therefore not seen on this path, while setBaseRobotId
		// below does go through setRobotId.
		return robotId;
	}

	@Override
	public void setBaseRobotId(String robotId) {
		setRobotId(robotId);
	}

	@Override
	public Integer getBaseSiteId() {
		return getSiteId();
	}

	@Override
	public void setBaseSiteId(Integer siteId) {
		setSiteId(siteId);
	}

	@Override
	public Integer getBaseSourceType() {
		return getSourceType();
	}

	@Override
	public void setBaseSourceType(Integer sourceType) {
		setSourceType(sourceType);
	}

	@Override
	public Date getBaseLeaveTime() {
		// Returns the same Date object held in this form, not a copy.
		return getLeaveTime();
	}

	@Override
	public void setBaseLeaveTime(Date leaveTime) {
		// Like the other base setters, this checks nothing, so passing null clears leaveTime.
		setLeaveTime(leaveTime);
	}

}
