package cn.jalsavel.web.form.query;

import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OcVisitorInfoAdvQueryForm implements Serializable {

	private static final long serialVersionUID = 3007618756963222595L;

	private String beginTime;
	private String browser;
	private Integer csSendNum;
	private String csSendNum_sign;
	private String curFirstViewPage;
	private Map<String,Object> custFildsMap;
	private String custType;
	private String customer;
	private String diaPage;
	private String dialogClassification;
	private String dialogSearch;
	private String dialogType;
	private String endTime;
	private String endType;
	private String firstCustomer;
	private CcDialogQualitySetForm form;
	private String gradeNumSign;
	private String info;
	private Boolean isAdv;
	private String keyword;
	private String language;
	private int maxSize;
	private String mobile;
	private String newCustomer;
	private String newFirstCustomer;
	private int pageNO;
	private String requestType;
	private String robotCustomIds;
	private String searchEngine;
	private String serviceEvaluate;
	private Integer siteId;
	private List<Integer> siteIds;
	private String sortName;
	private String sortType;
	private String sourceIp;
	private String sourceIpInfo;
	private String sourceProvince;
	private Integer sourceType;
	private String sourceTypeStr;
	private String sourceUrl;
	private Integer status;
	private Integer talkGrade;
	private String terminalType;
	private String trackSearch;
	private String visitorId;
	private String visitorName;
	private Integer visitorSendNum;
	private String visitorSendNum_sign;
	private int containIp;

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public Integer getCsSendNum() {
		return csSendNum;
	}

	public void setCsSendNum(Integer csSendNum) {
		this.csSendNum = csSendNum;
	}

	public String getCsSendNum_sign() {
		return csSendNum_sign;
	}

	public void setCsSendNum_sign(String csSendNum_sign) {
		this.csSendNum_sign = csSendNum_sign;
	}

	public String getCurFirstViewPage() {
		return curFirstViewPage;
	}

	public void setCurFirstViewPage(String curFirstViewPage) {
		this.curFirstViewPage = curFirstViewPage;
	}

	public Map<String,Object> getCustFildsMap() {
		return custFildsMap;
	}

	public void setCustFildsMap(Map<String,Object> custFildsMap) {
		this.custFildsMap = custFildsMap;
	}

	public String getCustType() {
		return custType;
	}

	public void setCustType(String custType) {
		this.custType = custType;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getDiaPage() {
		return diaPage;
	}

	public void setDiaPage(String diaPage) {
		this.diaPage = diaPage;
	}

	public String getDialogClassification() {
		return dialogClassification;
	}

	public void setDialogClassification(String dialogClassification) {
		this.dialogClassification = dialogClassification;
	}

	public String getDialogSearch() {
		return dialogSearch;
	}

	public void setDialogSearch(String dialogSearch) {
		this.dialogSearch = dialogSearch;
	}

	public String getDialogType() {
		return dialogType;
	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndType() {
		return endType;
	}

	public void setEndType(String endType) {
		this.endType = endType;
	}

	public String getFirstCustomer() {
		return firstCustomer;
	}

	public void setFirstCustomer(String firstCustomer) {
		this.firstCustomer = firstCustomer;
	}

	public CcDialogQualitySetForm getForm() {
		return form;
	}

	public void setForm(CcDialogQualitySetForm form) {
		this.form = form;
	}

	public String getGradeNumSign() {
		return gradeNumSign;
	}

	public void setGradeNumSign(String gradeNumSign) {
		this.gradeNumSign = gradeNumSign;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Boolean getIsAdv() {
		return isAdv;
	}

	public void setIsAdv(Boolean isAdv) {
		this.isAdv = isAdv;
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

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNewCustomer() {
		return newCustomer;
	}

	public void setNewCustomer(String newCustomer) {
		this.newCustomer = newCustomer;
	}

	public String getNewFirstCustomer() {
		return newFirstCustomer;
	}

	public void setNewFirstCustomer(String newFirstCustomer) {
		this.newFirstCustomer = newFirstCustomer;
	}

	public int getPageNO() {
		return pageNO;
	}

	public void setPageNO(int pageNO) {
		this.pageNO = pageNO;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getRobotCustomIds() {
		return robotCustomIds;
	}

	public void setRobotCustomIds(String robotCustomIds) {
		this.robotCustomIds = robotCustomIds;
	}

	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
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

	public List<Integer> getSiteIds() {
		return siteIds;
	}

	public void setSiteIds(List<Integer> siteIds) {
		this.siteIds = siteIds;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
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

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceTypeStr() {
		return sourceTypeStr;
	}

	public void setSourceTypeStr(String sourceTypeStr) {
		this.sourceTypeStr = sourceTypeStr;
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

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public String getTrackSearch() {
		return trackSearch;
	}

	public void setTrackSearch(String trackSearch) {
		this.trackSearch = trackSearch;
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

	public String getVisitorSendNum_sign() {
		return visitorSendNum_sign;
	}

	public void setVisitorSendNum_sign(String visitorSendNum_sign) {
		this.visitorSendNum_sign = visitorSendNum_sign;
	}

	public int getContainIp() {
		return containIp;
	}

	public void setContainIp(int containIp) {
		this.containIp = containIp;
	}

}
