package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.Date;

public class OcHdVisitorInfoForm implements Serializable {

	private static final long serialVersionUID = 2689143520085469529L;

	private Integer acceptInvite;
	private String browser;
	private String classifyTag;
	private Date convertTime;
	private Integer csSendNum;
	private Date curEnterTime;
	private String curFirstViewPage;
	private Integer curStayTime;
	private Integer curVisitorPages;
	private String cusTypeTag;
	private String custRemark;
	private Integer custType;
	private Date diaEndTime;
	private Integer diaLong;
	private String diaPage;
	private Date diaStartTime;
	private Long dialogClassification;
	private String dialogType;
	private Integer dirDiaCount;
	private String displayColor;
	private String endType;
	private Integer firstCsId;
	private Date firstVisitTime;
	private Boolean ifAttack;
	private Boolean ifKeyword;
	private int indexNo;
	private String info;
	private String joinCsIds;
	private String keyword;
	private String language;
	private Date leaveTime;
	private String mobile;
	private String operatingSystem;
	private Integer preCsId;
	private Integer preVisitPages;
	private Date preVisitTime;
	private Long recId;
	private Integer refuseInvite;
	private String requestType;
	private String resolution;
	private String searchEngine;
	private String sensitiveWords;
	private String serviceEvaluate;
	private Integer siteId;
	private String sourceDomain;
	private String sourceIp;
	private String sourceIpInfo;
	private String sourceProvince;
	private String sourceText;
	private Integer sourceType;
	private String sourceUrl;
	private Integer status;
	private Integer talkGrade;
	private Date talkGradeDate;
	private String talkGradeRemarks;
	private String talkGradeUser;
	private String terminalType;
	private Integer totalVisitTime;
	private String userAgent;
	private String visitorCustomField;
	private String visitorId;
	private String visitorName;
	private Integer visitorSendNum;
	private String dialogSummary;
	private String keywordDialog;
	private String bidWord;
	private String keywordAll;
	private String aiTags;

	public Integer getAcceptInvite() {
		return acceptInvite;
	}

	public void setAcceptInvite(Integer acceptInvite) {
		this.acceptInvite = acceptInvite;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getClassifyTag() {
		return classifyTag;
	}

	public void setClassifyTag(String classifyTag) {
		this.classifyTag = classifyTag;
	}

	public Date getConvertTime() {
		return convertTime;
	}

	public void setConvertTime(Date convertTime) {
		this.convertTime = convertTime;
	}

	public Integer getCsSendNum() {
		return csSendNum;
	}

	public void setCsSendNum(Integer csSendNum) {
		this.csSendNum = csSendNum;
	}

	public Date getCurEnterTime() {
		return curEnterTime;
	}

	public void setCurEnterTime(Date curEnterTime) {
		this.curEnterTime = curEnterTime;
	}

	public String getCurFirstViewPage() {
		return curFirstViewPage;
	}

	public void setCurFirstViewPage(String curFirstViewPage) {
		this.curFirstViewPage = curFirstViewPage;
	}

	public Integer getCurStayTime() {
		return curStayTime;
	}

	public void setCurStayTime(Integer curStayTime) {
		this.curStayTime = curStayTime;
	}

	public Integer getCurVisitorPages() {
		return curVisitorPages;
	}

	public void setCurVisitorPages(Integer curVisitorPages) {
		this.curVisitorPages = curVisitorPages;
	}

	public String getCusTypeTag() {
		return cusTypeTag;
	}

	public void setCusTypeTag(String cusTypeTag) {
		this.cusTypeTag = cusTypeTag;
	}

	public String getCustRemark() {
		return custRemark;
	}

	public void setCustRemark(String custRemark) {
		this.custRemark = custRemark;
	}

	public Integer getCustType() {
		return custType;
	}

	public void setCustType(Integer custType) {
		this.custType = custType;
	}

	public Date getDiaEndTime() {
		return diaEndTime;
	}

	public void setDiaEndTime(Date diaEndTime) {
		this.diaEndTime = diaEndTime;
	}

	public Integer getDiaLong() {
		return diaLong;
	}

	public void setDiaLong(Integer diaLong) {
		this.diaLong = diaLong;
	}

	public String getDiaPage() {
		return diaPage;
	}

	public void setDiaPage(String diaPage) {
		this.diaPage = diaPage;
	}

	public Date getDiaStartTime() {
		return diaStartTime;
	}

	public void setDiaStartTime(Date diaStartTime) {
		this.diaStartTime = diaStartTime;
	}

	public Long getDialogClassification() {
		return dialogClassification;
	}

	public void setDialogClassification(Long dialogClassification) {
		this.dialogClassification = dialogClassification;
	}

	public String getDialogType() {
		return dialogType;
	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}

	public Integer getDirDiaCount() {
		return dirDiaCount;
	}

	public void setDirDiaCount(Integer dirDiaCount) {
		this.dirDiaCount = dirDiaCount;
	}

	public String getDisplayColor() {
		return displayColor;
	}

	public void setDisplayColor(String displayColor) {
		this.displayColor = displayColor;
	}

	public String getEndType() {
		return endType;
	}

	public void setEndType(String endType) {
		this.endType = endType;
	}

	public Integer getFirstCsId() {
		return firstCsId;
	}

	public void setFirstCsId(Integer firstCsId) {
		this.firstCsId = firstCsId;
	}

	public Date getFirstVisitTime() {
		return firstVisitTime;
	}

	public void setFirstVisitTime(Date firstVisitTime) {
		this.firstVisitTime = firstVisitTime;
	}

	public Boolean getIfAttack() {
		return ifAttack;
	}

	public void setIfAttack(Boolean ifAttack) {
		this.ifAttack = ifAttack;
	}

	public Boolean getIfKeyword() {
		return ifKeyword;
	}

	public void setIfKeyword(Boolean ifKeyword) {
		this.ifKeyword = ifKeyword;
	}

	public int getIndexNo() {
		return indexNo;
	}

	public void setIndexNo(int indexNo) {
		this.indexNo = indexNo;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getJoinCsIds() {
		return joinCsIds;
	}

	public void setJoinCsIds(String joinCsIds) {
		this.joinCsIds = joinCsIds;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Date getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(Date leaveTime) {
		this.leaveTime = leaveTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public Integer getPreCsId() {
		return preCsId;
	}

	public void setPreCsId(Integer preCsId) {
		this.preCsId = preCsId;
	}

	public Integer getPreVisitPages() {
		return preVisitPages;
	}

	public void setPreVisitPages(Integer preVisitPages) {
		this.preVisitPages = preVisitPages;
	}

	public Date getPreVisitTime() {
		return preVisitTime;
	}

	public void setPreVisitTime(Date preVisitTime) {
		this.preVisitTime = preVisitTime;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public Integer getRefuseInvite() {
		return refuseInvite;
	}

	public void setRefuseInvite(Integer refuseInvite) {
		this.refuseInvite = refuseInvite;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

	public String getSensitiveWords() {
		return sensitiveWords;
	}

	public void setSensitiveWords(String sensitiveWords) {
		this.sensitiveWords = sensitiveWords;
	}

	public String getServiceEvaluate() {
		return serviceEvaluate;
	}

	public void setServiceEvaluate(String serviceEvaluate) {
		this.serviceEvaluate = serviceEvaluate;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getSourceDomain() {
		return sourceDomain;
	}

	public void setSourceDomain(String sourceDomain) {
		this.sourceDomain = sourceDomain;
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

	public String getSourceProvince() {
		return sourceProvince;
	}

	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
	}

	public String getSourceText() {
		return sourceText;
	}

	public void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getTalkGrade() {
		return talkGrade;
	}

	public void setTalkGrade(Integer talkGrade) {
		this.talkGrade = talkGrade;
	}

	public Date getTalkGradeDate() {
		return talkGradeDate;
	}

	public void setTalkGradeDate(Date talkGradeDate) {
		this.talkGradeDate = talkGradeDate;
	}

	public String getTalkGradeRemarks() {
		return talkGradeRemarks;
	}

	public void setTalkGradeRemarks(String talkGradeRemarks) {
		this.talkGradeRemarks = talkGradeRemarks;
	}

	public String getTalkGradeUser() {
		return talkGradeUser;
	}

	public void setTalkGradeUser(String talkGradeUser) {
		this.talkGradeUser = talkGradeUser;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public Integer getTotalVisitTime() {
		return totalVisitTime;
	}

	public void setTotalVisitTime(Integer totalVisitTime) {
		this.totalVisitTime = totalVisitTime;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getVisitorCustomField() {
		return visitorCustomField;
	}

	public void setVisitorCustomField(String visitorCustomField) {
		this.visitorCustomField = visitorCustomField;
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

	public Integer getVisitorSendNum() {
		return visitorSendNum;
	}

	public void setVisitorSendNum(Integer visitorSendNum) {
		this.visitorSendNum = visitorSendNum;
	}

	public String getDialogSummary() {
		return dialogSummary;
	}

	public void setDialogSummary(String dialogSummary) {
		this.dialogSummary = dialogSummary;
	}

	public String getKeywordDialog() {
		return keywordDialog;
	}

	public void setKeywordDialog(String keywordDialog) {
		this.keywordDialog = keywordDialog;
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

	public String getAiTags() {
		return aiTags;
	}

	public void setAiTags(String aiTags) {
		this.aiTags = aiTags;
	}

}
