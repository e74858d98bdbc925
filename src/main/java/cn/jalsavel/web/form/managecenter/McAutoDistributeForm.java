/*
 * Holds one set of automatic distribution settings as a serializable bean. The fields are Boolean
 * switches, Integer mode codes and IDs, several ID strings, a list of McAutoDistrCustomerForm
 * entries and a String-to-String map. Each getter returns its field and each setter overwrites it,
 * with no validation, defaults or conversion. So every field starts null and keeps exactly what
 * was last set.
 */
package cn.jalsavel.web.form.managecenter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class McAutoDistributeForm implements Serializable{

	/**
	 * Fixed serialization version: changing it makes instances serialized under the old value fail
	 * to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5244455743835217793L;
	private Integer id;
	/** 关联客服IDS ,分隔 **/
	private String customerIds;  
	/** 自动分配时是否使用"系统最后分配客服" **/
	private Boolean autoLast;
	/** 是否根据区域差异分配 **/
	private Boolean distByArea;
	/** 分配类型：1.全局 2.组 3.指定客服**/
	private Integer distType;
	/** 分配组或指定客服的客服等ID **/
	private Integer compId;
	/** 是否根据咨询过来的来源网址分配 **/
	private Boolean distByDiaUrl;
	/** 是否根据关键词分配 **/
	private Boolean distByKeyword;
	/** 是否根据客服权重分配 **/
	private Boolean distByWeight;
	/** 根据关键词分配方式  1  按匹配客服中的顺序分配  2 随机分配  **/
	private Integer keywordType;
	/** 是否根据客户类型分配 **/
	private Boolean distByCusType;

	/**
	 * Kept by reference: the setter stores the caller's list and the getter hands back that same
	 * list, so changes made through either side are seen by both.
	 */
	private List<McAutoDistrCustomerForm> customerInfos;
	/** 是否启用站点自动分配客服 **/
	private Boolean enableSiteAutoDistrCs;
	/** 自动分配的站点对应的客服Ids **/
	private Map<String,String> siteAutoDistrCsIds;

	/** 多渠道 **/
	private String wxCusIds;
	/**
	 * Like the other channel ID strings, a plain String with no format enforced here; null means
	 * it was never set.
	 */
	private String sdkCusIds;
	private String miniappCusIds;
	private String microblogCusIds;
	private String douyinCusIds;
	
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getCustomerIds() {
		return customerIds;
	}
	public void setCustomerIds(String customerIds) {
		this.customerIds = customerIds;
	}
	/**
	 * Returns the wrapper, which may be null; unboxing a null Boolean into a boolean throws
	 * NullPointerException, so use Boolean.TRUE.equals when a plain flag is needed, and the same
	 * applies to every Boolean getter here.
	 */
	public Boolean getAutoLast() {
		return autoLast;
	}
	public void setAutoLast(Boolean autoLast) {
		this.autoLast = autoLast;
	}
	public Boolean getDistByArea() {
		return distByArea;
	}
	public void setDistByArea(Boolean distByArea) {
		this.distByArea = distByArea;
	}
	public Integer getDistType() {
		return distType;
	}
	/**
	 * Accepts any Integer, including null or codes outside the three listed types; nothing here
	 * checks it, nor that compId fits the chosen type.
	 */
	public void setDistType(Integer distType) {
		this.distType = distType;
	}
	public Integer getCompId() {
		return compId;
	}
	public void setCompId(Integer compId) {
		this.compId = compId;
	}
	public Boolean getDistByDiaUrl() {
		return distByDiaUrl;
	}
	public void setDistByDiaUrl(Boolean distByDiaUrl) {
		this.distByDiaUrl = distByDiaUrl;
	}
	public Boolean getDistByKeyword() {
		return distByKeyword;
	}
	public void setDistByKeyword(Boolean distByKeyword) {
		this.distByKeyword = distByKeyword;
	}
	public Boolean getDistByWeight() {
		return distByWeight;
	}
	public void setDistByWeight(Boolean distByWeight) {
		this.distByWeight = distByWeight;
	}
	public Integer getKeywordType() {
		return keywordType;
	}
	/**
	 * Stored even when distByKeyword is false or null; this class does not tie the two fields
	 * together.
	 */
	public void setKeywordType(Integer keywordType) {
		this.keywordType = keywordType;
	}
	public Boolean getDistByCusType() {
		return distByCusType;
	}
	public void setDistByCusType(Boolean distByCusType) {
		this.distByCusType = distByCusType;
	}
	public List<McAutoDistrCustomerForm> getCustomerInfos() {
		return customerInfos;
	}
	public void setCustomerInfos(List<McAutoDistrCustomerForm> customerInfos) {
		this.customerInfos = customerInfos;
	}
	public Boolean getEnableSiteAutoDistrCs() {
		return enableSiteAutoDistrCs;
	}
	public void setEnableSiteAutoDistrCs(Boolean enableSiteAutoDistrCs) {
		this.enableSiteAutoDistrCs = enableSiteAutoDistrCs;
	}
	/**
	 * Returns the map itself rather than a copy, so edits by the caller change this form's state.
	 */
	public Map<String, String> getSiteAutoDistrCsIds() {
		return siteAutoDistrCsIds;
	}
	public void setSiteAutoDistrCsIds(Map<String, String> siteAutoDistrCsIds) {
		this.siteAutoDistrCsIds = siteAutoDistrCsIds;
	}
	
	/** 多渠道 **/
	public String getWxCusIds() {
		return wxCusIds;
	}
	public void setWxCusIds(String wxCusIds) {
		this.wxCusIds = wxCusIds;
	}
	public String getSdkCusIds() {
		return sdkCusIds;
	}
	public void setSdkCusIds(String sdkCusIds) {
		this.sdkCusIds = sdkCusIds;
	}
	public String getMiniappCusIds() {
		return miniappCusIds;
	}
	public void setMiniappCusIds(String miniappCusIds) {
		this.miniappCusIds = miniappCusIds;
	}

	public String getMicroblogCusIds() {
		return microblogCusIds;
	}

	public void setMicroblogCusIds(String microblogCusIds) {
		this.microblogCusIds = microblogCusIds;
	}

	public String getDouyinCusIds() {
		return douyinCusIds;
	}

	public void setDouyinCusIds(String douyinCusIds) {
		this.douyinCusIds = douyinCusIds;
	}

}
