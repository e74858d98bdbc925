package cn.jalsavel.web.form.query;

import java.io.Serializable;

public class OcVisitorLeavewordAdvQueryForm extends BaseQueryForm implements Serializable {

	private static final long serialVersionUID = -1581109046908015485L;

	private String beginTime;
	private String cusName;
	private String diyCol1;
	private String diyCol2;
	private String diyCol3;
	private String email;
	private String endTime;
	private String keyWord;
	private Integer leaveType;
	private String leavewordContent;
	private String phone;
	private String processingContent;
	private String responseContent;
	private String searchEngine;
	private Integer siteId;
	private String sourceIp;
	private String sourceProvince;
	private String sourceUrl;
	private Integer status;
	private String username;
	private boolean advQuery;
	private int filterType;
	private int maxSize;
	private int pageNO;

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getDiyCol1() {
		return diyCol1;
	}

	public void setDiyCol1(String diyCol1) {
		this.diyCol1 = diyCol1;
	}

	public String getDiyCol2() {
		return diyCol2;
	}

	public void setDiyCol2(String diyCol2) {
		this.diyCol2 = diyCol2;
	}

	public String getDiyCol3() {
		return diyCol3;
	}

	public void setDiyCol3(String diyCol3) {
		this.diyCol3 = diyCol3;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public Integer getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(Integer leaveType) {
		this.leaveType = leaveType;
	}

	public String getLeavewordContent() {
		return leavewordContent;
	}

	public void setLeavewordContent(String leavewordContent) {
		this.leavewordContent = leavewordContent;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProcessingContent() {
		return processingContent;
	}

	public void setProcessingContent(String processingContent) {
		this.processingContent = processingContent;
	}

	public String getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getSourceIp() {
		return sourceIp;
	}

	public void setSourceIp(String sourceIp) {
		this.sourceIp = sourceIp;
	}

	public String getSourceProvince() {
		return sourceProvince;
	}

	public void setSourceProvince(String sourceProvince) {
		this.sourceProvince = sourceProvince;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isAdvQuery() {
		return advQuery;
	}

	public void setAdvQuery(boolean advQuery) {
		this.advQuery = advQuery;
	}

	public int getFilterType() {
		return filterType;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getPageNO() {
		return pageNO;
	}

	public void setPageNO(int pageNO) {
		this.pageNO = pageNO;
	}

}
