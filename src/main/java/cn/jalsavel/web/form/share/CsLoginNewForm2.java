/*
 * Serializable bean that extends BaseCsLoginForm2 with the configuration a customer-service client
 * receives at login: site and area lists, auto and status responses, phrase and knowledge base
 * categories, chat font settings, visitor card columns, spare host domains, CRM client types,
 * customer groups, intelligent-flow limits, the wxAccounts id list, custom visitor field settings,
 * advanced company settings and SDK app settings. Every accessor only stores or returns the
 * reference given, so collections and nested forms are shared with the caller and any field never
 * set reads back as null.
 */
package cn.jalsavel.web.form.share;

import cn.jalsavel.web.form.base.BaseCsLoginForm2;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.managecenter.McCompanyInfoAdvForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CsLoginNewForm2 extends BaseCsLoginForm2 implements Serializable {

	/**
	 * Fixed serialVersionUID; altering it breaks deserialization of instances written with the
	 * current value.
	 */
	private static final long serialVersionUID = 8314601564119232574L;
	private List<McCompanySiteInfoForm> mcCompanySiteInfoForm;//用户的站点信息
	private List<OcCustomerSiteAndAreaForm> ocCustomerSiteAndAreaForms;

	private List<PcAutoResponseForm> pcAutoResponseForms;//自动回复
	
	private List<CcCommonLangTypeForm> ccCommonLangTypeForms;//常用语父分类
	private List<CcRobotKnowTypeForm> ccRobotKnowTypeForms;//知识库分类
	
	private McChatWinFontColorForm mcChatWinFontColorForm;//字体
	private List<McVisitorCardColumnForm> mcVisitorCardColumnForms;//访问者名片 分类字段
	private List<McVisitorCardColumnSubForm> mcVisitorCardColumnSubForms;//访问者名片 分类字段子属性
	
	//状态响应信息表单list
	private List<PcStatusResponseForm> pcStatusResponseForms;
	//状态响应信息表单
	private List<PcStatusResponseDetailForm> pcStatusResponseDetailForms;
	//两域名
	private Map<String,String> spareHostDomains;
	
	private List<CrmClientTypeForm> clientTypeForms;//CRM访问者类型
	
	//客户分组
	private Set<Integer> customerGroup;
	
	/**
	 * Nullable Boolean with three states: true turns the beginner tips on, false off, and null
	 * means not set; unboxing null into a boolean throws NullPointerException.
	 */
	private Boolean isRookie;//新手提示开关 true打开 false关闭
	
	private Integer limitNum;//并发数
	
	private Integer allowFileSize;//允许上传文件大小
	private String hdHisDbVersion;//当前历史消息版本
	/**
	 * Also a Boolean wrapper, so Boolean.TRUE.equals(getIvEnable()) reads an unset switch as off
	 * without the NullPointerException that unboxing null would raise.
	 */
	private Boolean ivEnable;//智能流程开关
	/**
	 * The intelligent-flow limits here and below are plain nullable Integers with no range check,
	 * so zero, negative or null values pass through unchanged.
	 */
	private Integer ivNumDiaMax;//智能流程-最多接待对话数
	private Integer ivNumIngMax;//智能流程-最多进行中任务数
	private Integer ivTimeRefuse;//智能流程-拒绝接待任务时间
	private Integer ivTimeSame;//智能流程-相同处理者处理时间
	private Integer ivTimeStay;//智能流程-缓存时间
	/**
	 * Account ids are Long, so values beyond the int range, such as 3000000000, are held without
	 * overflow.
	 */
	private List<Long> wxAccounts;//微信公众号
	/**
	 * Maps each field key to a list of strings; get returns null for a key that is absent, while a
	 * present key may still hold an empty list, so callers need to handle both cases.
	 */
	private Map<String, List<String>> customVisitorFieldConfigMap;//访客自定义字段配置
	private McCompanyInfoAdvForm compAdvForm;//企业高级设置
	private List<SdkAppCfgForm> sdkAppCfgs;//SDK应用配置
	
	/**
	 * Returns the stored list without copying, as every list getter in this class does, so edits
	 * made through either reference show in the other.
	 */
	public List<McCompanySiteInfoForm> getMcCompanySiteInfoForm() {
		return mcCompanySiteInfoForm;
	}
	public void setMcCompanySiteInfoForm(
			List<McCompanySiteInfoForm> mcCompanySiteInfoForm) {
		this.mcCompanySiteInfoForm = mcCompanySiteInfoForm;
	}
	public List<OcCustomerSiteAndAreaForm> getOcCustomerSiteAndAreaForms() {
		return ocCustomerSiteAndAreaForms;
	}
	public void setOcCustomerSiteAndAreaForms(
			List<OcCustomerSiteAndAreaForm> ocCustomerSiteAndAreaForms) {
		this.ocCustomerSiteAndAreaForms = ocCustomerSiteAndAreaForms;
	}
	public List<PcAutoResponseForm> getPcAutoResponseForms() {
		return pcAutoResponseForms;
	}
	public void setPcAutoResponseForms(List<PcAutoResponseForm> pcAutoResponseForms) {
		this.pcAutoResponseForms = pcAutoResponseForms;
	}
	
	public List<CcCommonLangTypeForm> getCcCommonLangTypeForms() {
		return ccCommonLangTypeForms;
	}
	public void setCcCommonLangTypeForms(
			List<CcCommonLangTypeForm> ccCommonLangTypeForms) {
		this.ccCommonLangTypeForms = ccCommonLangTypeForms;
	}
	public List<CcRobotKnowTypeForm> getCcRobotKnowTypeForms() {
		return ccRobotKnowTypeForms;
	}
	public void setCcRobotKnowTypeForms(
			List<CcRobotKnowTypeForm> ccRobotKnowTypeForms) {
		this.ccRobotKnowTypeForms = ccRobotKnowTypeForms;
	}
	public McChatWinFontColorForm getMcChatWinFontColorForm() {
		return mcChatWinFontColorForm;
	}
	public void setMcChatWinFontColorForm(
			McChatWinFontColorForm mcChatWinFontColorForm) {
		this.mcChatWinFontColorForm = mcChatWinFontColorForm;
	}
	public List<McVisitorCardColumnForm> getMcVisitorCardColumnForms() {
		return mcVisitorCardColumnForms;
	}
	public void setMcVisitorCardColumnForms(
			List<McVisitorCardColumnForm> mcVisitorCardColumnForms) {
		this.mcVisitorCardColumnForms = mcVisitorCardColumnForms;
	}
	public List<McVisitorCardColumnSubForm> getMcVisitorCardColumnSubForms() {
		return mcVisitorCardColumnSubForms;
	}
	public void setMcVisitorCardColumnSubForms(
			List<McVisitorCardColumnSubForm> mcVisitorCardColumnSubForms) {
		this.mcVisitorCardColumnSubForms = mcVisitorCardColumnSubForms;
	}
	public List<PcStatusResponseForm> getPcStatusResponseForms() {
		return pcStatusResponseForms;
	}
	public void setPcStatusResponseForms(
			List<PcStatusResponseForm> pcStatusResponseForms) {
		this.pcStatusResponseForms = pcStatusResponseForms;
	}
	public List<PcStatusResponseDetailForm> getPcStatusResponseDetailForms() {
		return pcStatusResponseDetailForms;
	}
	public void setPcStatusResponseDetailForms(
			List<PcStatusResponseDetailForm> pcStatusResponseDetailForms) {
		this.pcStatusResponseDetailForms = pcStatusResponseDetailForms;
	}
	/**
	 * Returns the stored map itself, so entries a caller puts or removes change this form's spare
	 * host domains.
	 */
	public Map<String,String> getSpareHostDomains() {
		return spareHostDomains;
	}
	public void setSpareHostDomains(Map<String,String> spareHostDomains) {
		this.spareHostDomains = spareHostDomains;
	}
	public List<CrmClientTypeForm> getClientTypeForms() {
		return clientTypeForms;
	}
	public void setClientTypeForms(List<CrmClientTypeForm> clientTypeForms) {
		this.clientTypeForms = clientTypeForms;
	}
	public Set<Integer> getCustomerGroup() {
		return customerGroup;
	}
	/**
	 * Group ids are kept in a Set, so each id is held at most once; iteration order depends on the
	 * Set implementation the caller passes in.
	 */
	public void setCustomerGroup(Set<Integer> customerGroup) {
		this.customerGroup = customerGroup;
	}
	/**
	 * With a Boolean wrapper field, JavaBeans introspection recognizes only a get-prefixed reader,
	 * so this getIsRookie and setIsRookie pair exposes a property named isRookie; an is-prefixed
	 * getter counts only for primitive boolean.
	 */
	public Boolean getIsRookie() {
		return isRookie;
	}
	public void setIsRookie(Boolean isRookie) {
		this.isRookie = isRookie;
	}
	public Integer getLimitNum() {
		return limitNum;
	}
	public void setLimitNum(Integer limitNum) {
		this.limitNum = limitNum;
	}
	public Integer getAllowFileSize() {
		return allowFileSize;
	}
	public void setAllowFileSize(Integer allowFileSize) {
		this.allowFileSize = allowFileSize;
	}
	public String getHdHisDbVersion() {
		return hdHisDbVersion;
	}
	public void setHdHisDbVersion(String hdHisDbVersion) {
		this.hdHisDbVersion = hdHisDbVersion;
	}
	public Boolean getIvEnable() {
		return ivEnable;
	}
	public void setIvEnable(Boolean ivEnable) {
		this.ivEnable = ivEnable;
	}
	public Integer getIvNumDiaMax() {
		return ivNumDiaMax;
	}
	public void setIvNumDiaMax(Integer ivNumDiaMax) {
		this.ivNumDiaMax = ivNumDiaMax;
	}
	public Integer getIvNumIngMax() {
		return ivNumIngMax;
	}
	public void setIvNumIngMax(Integer ivNumIngMax) {
		this.ivNumIngMax = ivNumIngMax;
	}
	public Integer getIvTimeRefuse() {
		return ivTimeRefuse;
	}
	public void setIvTimeRefuse(Integer ivTimeRefuse) {
		this.ivTimeRefuse = ivTimeRefuse;
	}
	public Integer getIvTimeSame() {
		return ivTimeSame;
	}
	public void setIvTimeSame(Integer ivTimeSame) {
		this.ivTimeSame = ivTimeSame;
	}
	public Integer getIvTimeStay() {
		return ivTimeStay;
	}
	public void setIvTimeStay(Integer ivTimeStay) {
		this.ivTimeStay = ivTimeStay;
	}
	public List<Long> getWxAccounts() {
		return wxAccounts;
	}
	public void setWxAccounts(List<Long> wxAccounts) {
		this.wxAccounts = wxAccounts;
	}
	public Map<String, List<String>> getCustomVisitorFieldConfigMap() {
		return customVisitorFieldConfigMap;
	}
	public void setCustomVisitorFieldConfigMap(Map<String, List<String>> customVisitorFieldConfigMap) {
		this.customVisitorFieldConfigMap = customVisitorFieldConfigMap;
	}
	public McCompanyInfoAdvForm getCompAdvForm() {
		return compAdvForm;
	}
	public void setCompAdvForm(McCompanyInfoAdvForm compAdvForm) {
		this.compAdvForm = compAdvForm;
	}
	/**
	 * Null until setSdkAppCfgs runs; an empty list and null stay distinct, since the setter stores
	 * whatever it receives.
	 */
	public List<SdkAppCfgForm> getSdkAppCfgs() {
		return sdkAppCfgs;
	}
	public void setSdkAppCfgs(List<SdkAppCfgForm> sdkAppCfgs) {
		this.sdkAppCfgs = sdkAppCfgs;
	}
	
}
