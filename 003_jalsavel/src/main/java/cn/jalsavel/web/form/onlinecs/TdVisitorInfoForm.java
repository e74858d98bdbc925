package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/**
 * 对象TdVisitorInfo的VactionForm 
 */
public class TdVisitorInfoForm implements Serializable {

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
	

	//构造器，必须要的无参构造器
	public TdVisitorInfoForm() {}
	
	
	/**
	 * recId and preRecId are both Long. TdVisitorTrackForm has a recId with the same name and
	 * type.
	 */
	public Long getRecId() {
		return recId;
	}
	
	public void setRecId(Long recId) {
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
		this.visitorId = visitorId;
	}
	
	public String getVisitorName() {
		return visitorName;
	}
	
	public void setVisitorName(String visitorName) {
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
		this.curStatus = curStatus;
	}
	
	public Integer getSiteId() {
		return siteId;
	}
	
	public void setSiteId(Integer siteId) {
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

}
