package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class TdVisitorInfoForChangeForm implements Serializable {

	private static final long serialVersionUID = -1173530849328325476L;

	private Long recId;
	private String visitorId;
	private String visitorName;
	private Integer cusTypeId;
	private String maliciousStyle;
	private String sourceIp;
	private String sourceProvince;
	private String cusTypeTag;
	private Integer sourceType;
	private String wxId;
	private Long accountId;
	private String robotId;
	private Boolean hasContact;
	private String reviseRemark;
	private String sourceIpInfo;
	private String sourceDomain;
	private String sourceUrl;
	private String keyword;
	private String searchEngine;
	private String priceLevel;
	private Boolean ifKeyword;
	private String sourceText;
	private String info;
	private String visitorCustomField;
	private String bidWord;
	private String dialogSummary;
	private Long dialogClassification;
	private String keywordDialog;
	private String keywordAll;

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

	public Integer getCusTypeId() {
		return cusTypeId;
	}

	public void setCusTypeId(Integer cusTypeId) {
		this.cusTypeId = cusTypeId;
	}

	public String getMaliciousStyle() {
		return maliciousStyle;
	}

	public void setMaliciousStyle(String maliciousStyle) {
		this.maliciousStyle = maliciousStyle;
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

	public String getCusTypeTag() {
		return cusTypeTag;
	}

	public void setCusTypeTag(String cusTypeTag) {
		this.cusTypeTag = cusTypeTag;
	}

	public Integer getSourceType() {
		return sourceType;
	}

	public void setSourceType(Integer sourceType) {
		this.sourceType = sourceType;
	}

	public String getWxId() {
		return wxId;
	}

	public void setWxId(String wxId) {
		this.wxId = wxId;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getRobotId() {
		return robotId;
	}

	public void setRobotId(String robotId) {
		this.robotId = robotId;
	}

	public Boolean getHasContact() {
		return hasContact;
	}

	public void setHasContact(Boolean hasContact) {
		this.hasContact = hasContact;
	}

	public String getReviseRemark() {
		return reviseRemark;
	}

	public void setReviseRemark(String reviseRemark) {
		this.reviseRemark = reviseRemark;
	}

	public String getSourceIpInfo() {
		return sourceIpInfo;
	}

	public void setSourceIpInfo(String sourceIpInfo) {
		this.sourceIpInfo = sourceIpInfo;
	}

	public String getSourceDomain() {
		return sourceDomain;
	}

	public void setSourceDomain(String sourceDomain) {
		this.sourceDomain = sourceDomain;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

	public String getPriceLevel() {
		return priceLevel;
	}

	public void setPriceLevel(String priceLevel) {
		this.priceLevel = priceLevel;
	}

	public Boolean getIfKeyword() {
		return ifKeyword;
	}

	public void setIfKeyword(Boolean ifKeyword) {
		this.ifKeyword = ifKeyword;
	}

	public String getSourceText() {
		return sourceText;
	}

	public void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getVisitorCustomField() {
		return visitorCustomField;
	}

	public void setVisitorCustomField(String visitorCustomField) {
		this.visitorCustomField = visitorCustomField;
	}

	public String getBidWord() {
		return bidWord;
	}

	public void setBidWord(String bidWord) {
		this.bidWord = bidWord;
	}

	public String getDialogSummary() {
		return dialogSummary;
	}

	public void setDialogSummary(String dialogSummary) {
		this.dialogSummary = dialogSummary;
	}

	public Long getDialogClassification() {
		return dialogClassification;
	}

	public void setDialogClassification(Long dialogClassification) {
		this.dialogClassification = dialogClassification;
	}

	public String getKeywordDialog() {
		return keywordDialog;
	}

	public void setKeywordDialog(String keywordDialog) {
		this.keywordDialog = keywordDialog;
	}

	public String getKeywordAll() {
		return keywordAll;
	}

	public void setKeywordAll(String keywordAll) {
		this.keywordAll = keywordAll;
	}

}
