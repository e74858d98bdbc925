/*
 * Holds one visitor's details as a mutable JavaBean: a no-argument constructor plus a getter and
 * setter for each private field, with no logic between them. Each setter stores its argument as
 * given, null included, and each getter returns it unchanged, so a field that was never set reads
 * back as null. Every field uses a wrapper or reference type, so null stays distinct from zero or
 * false.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

/**
 * 对象TdVisitorInfo的VactionForm 
 */
public class TdVisitorInfoMobileForm implements Serializable {

	/**
	 * Fixed stream identifier for Java serialization; keeping it through compatible field changes
	 * lets older serialized instances still be read, while changing it makes them fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -1427197854237882359L;
	
	//recId
	private Long recId;
	
	//visitorId
	private String visitorId;
	
	//visitorName
	private String visitorName;
	
	//curCsId
	private Integer curCsId;
	
	//totalVisitTime
	private Integer totalVisitTime;
	
	//sourceProvince
	private String sourceProvince;
	
	//sourceIp
	private String sourceIp;
	
	//sourceIpInfo
	private String sourceIpInfo;
	
	//sourceType
	private Integer sourceType;
	
	//curViewPage
	private String curViewPage;
	
	//curViewPageTitle
	private String curViewPageTitle;
	
	//keyword
	private String keyword;
	
	//curStatus
	private Integer curStatus;
	
	//siteId
	private Integer siteId;
	
	//leaveTime
	private Date leaveTime;
	
	//searchEngine
	private String searchEngine;
	
	//language
	private String language;
	
	//isRobotReceive
	private Boolean isRobotReceive;
	
	//groupId
	private String groupId;
	
	//构造器，必须要的无参构造器
	public TdVisitorInfoMobileForm() {}
	
	/**
	 * Long rather than long, so an unset record id reads back as null instead of 0.
	 */
	public Long getRecId() {
		return recId;
	}
	
	public void setRecId(Long recId) {
		this.recId = recId;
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
	
	public Integer getCurCsId() {
		return curCsId;
	}
	
	public void setCurCsId(Integer curCsId) {
		this.curCsId = curCsId;
	}

	public Integer getTotalVisitTime() {
		return totalVisitTime;
	}
	
	public void setTotalVisitTime(Integer totalVisitTime) {
		this.totalVisitTime = totalVisitTime;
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
	
	public String getSourceIpInfo() {
		return sourceIpInfo;
	}

	public void setSourceIpInfo(String sourceIpInfo) {
		this.sourceIpInfo = sourceIpInfo;
	}

	public Integer getSourceType() {
		return sourceType;
	}
	
	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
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
	
	public String getKeyword() {
		return keyword;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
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

	/**
	 * Returns the stored Date object itself, so a caller who changes it also changes this form's
	 * value.
	 */
	public Date getLeaveTime() {
		return leaveTime;
	}

	/**
	 * Keeps the caller's Date reference as passed; null clears the leave time.
	 */
	public void setLeaveTime(Date leaveTime) {
		this.leaveTime = leaveTime;
	}
	
	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

	public String getLanguage() {
		return language;
	}


	public void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * Named with get rather than is, which the JavaBeans convention requires for a Boolean
	 * wrapper; introspection sees the property as isRobotReceive.
	 */
	public Boolean getIsRobotReceive() {
		return isRobotReceive;
	}

	/**
	 * Accepts null as a third state besides true and false.
	 */
	public void setIsRobotReceive(Boolean isRobotReceive) {
		this.isRobotReceive = isRobotReceive;
	}

	public String getGroupId() {
		return groupId;
	}


	/**
	 * No trimming or format check happens here; whatever string the caller supplies is kept.
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
