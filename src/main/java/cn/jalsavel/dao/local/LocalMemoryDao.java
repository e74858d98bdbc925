package cn.jalsavel.dao.local;

import cn.jalsavel.web.form.base.BaseCsLoginForm1;
import cn.jalsavel.web.form.base.BaseCsLoginForm2;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.commoncfg.CcMarketingIndexForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.ec.EcAttributeDefinitionForm;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.managecenter.McCompanyInfoAdvForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 客户端内存 dao
 */
public interface LocalMemoryDao {

	void setLoginForm1(BaseCsLoginForm1 loginForm1);

	void setLoginForm2(BaseCsLoginForm2 loginForm2);

	String getLoginIp();

	Integer getRemainDay();

	String getEndInfo();

	String makeVisitorSuffix(String sourceIp, String visitorId);

	BaseCustInfoForm getCurrentCust();

	void setCurrentCust(BaseCustInfoForm currentCust);

	List<PcAutoResponseForm> getPcAutoResponseForms();

	void setPcAutoResponseForms(List<PcAutoResponseForm> pcAutoResponseForms);

	List<PcStatusResponseForm> getPcStatusResponseForms();

	List<PcStatusResponseDetailForm> getPcStatusResponseDetailForms();

	void setPcStatusResponseForms(List<PcStatusResponseForm> pcStatusResponseForms);

	void setPcStatusResponseDetailForms(List<PcStatusResponseDetailForm> pcStatusResponseDetailForms);

	OnlineCsVersionForm getOnlineCsVersionForm();

	void setMarketingIndex(CcMarketingIndexForm marketingIndex);

	CcMarketingIndexForm getMarketingIndex();

	void addVisitorInfos(List<TdVisitorInfoForm> visitorInfos);

	void addVisitorInfo(TdVisitorInfoForm visitorInfo);

	void cachePreDiaInfo(String visitorId, Object[] objInfo);

	List<TdVisitorInfoForm> getVisitorInfos();

	void unmarkRemoved(Long recId);

	TdVisitorInfoForm getVisitorInfo(Long recId);

	TdVisitorInfoForm getActiveVisitorInfo(Long recId);

	Integer getConfigInt(String key);

	void setConfigInt(String key, Integer val);

	Map<Long, Integer> getVisitorConfigMap();

	void removeVisitorInfo(Long recId, boolean isSocet);

	void putVisitorRecId(String visitorId, Long recId);

	Long getVisitorRecId(String visitorId);

	String getVisitorIdByRecId(Long recId);

	Object[] getPreDiaInfo(String visitorId);

	boolean hasPrivilege(String privilegeName);

	boolean hasFeature(String featureName);

	List<McVisitorCardColumnForm> getMcVisitorCardColumnForms();

	void setMcVisitorCardColumnForms(List<McVisitorCardColumnForm> mcVisitorCardColumnForms);

	List<McVisitorCardColumnSubForm> getMcVisitorCardColumnSubForms();

	void setMcVisitorCardColumnSubForms(List<McVisitorCardColumnSubForm> mcVisitorCardColumnSubForms);

	List<McCompanySiteInfoForm> getCompanySiteInfos();

	void setCompanySiteInfos(List<McCompanySiteInfoForm> companySiteInfos);

	List<OcCustomerSiteAndAreaForm> getOcCustomerSiteAndAreaForms();

	String getSiteName(Integer siteId);

	McChatWinFontColorForm getChatWinFontColorForm();

	List<CrmClientTypeForm> getClientTypeForms();

	void setClientTypeForms(List<CrmClientTypeForm> clientTypeForms);

	List<McDepartmentInfoForm> getDepts();

	void setDepts(List<McDepartmentInfoForm> depts);

	void loadCustomers(List<? extends BaseCustInfoForm> customers);

	List<BaseCustInfoForm> getCustomersByStatus();

	List<BaseCustInfoForm> getCustomersWithCurrent();

	List<BaseCustInfoForm> getCustomerList(boolean isIncludeMe);

	String getNickName(Integer custId);

	List<BaseCustInfoForm> getMonitorList();

	int getMonitorPosition(List<BaseCustInfoForm> tmpCustIdList, BaseCustInfoForm custForm, List<PcCustomerInfo> pcCustomers);

	void setMonitorList(List<BaseCustInfoForm> tmpCustIdList);

	BaseCustInfoForm getCustomer(Integer custId);

	List<Integer> getDispatchIds();

	void saveDispatchIds(List<Integer> dispatchIds);

	List<Long> getWxAccounts();

	void setCcCommonLangTypeForms(List<CcCommonLangTypeForm> ccCommonLangTypeForms);

	List<CcCommonLangTypeForm> getCcCommonLangTypeForms();

	List<CcRobotKnowTypeForm> getCcRobotKnowTypeForms();

	void setCcRobotKnowTypeForms(List<CcRobotKnowTypeForm> ccRobotKnowTypeForms);

	boolean isInCustomerGroup(String recId);

	void addRecIds(Set<Long> recIds);

	Set<Long> getRecIds();

	BaseCustInfoForm getRobotCust();

	void setAllCustStatus(Integer status) throws Exception;

	McCompanyInfoAdvForm getCompAdvForm();

	PcCustomerInfo getPcCustomer(Integer custId);

	List<PcCustomerInfo> getPcCustomers();

	void setPcCustomers(List<PcCustomerInfo> pcCustomers);

	String getThirdLemonKey2();

	TdVisitorInfoForm getVisitorByPreRecId(Long preRecId);

	List<EcAttributeDefinitionForm> getAttrDefinitions();

	void setAttrDefinitions(List<EcAttributeDefinitionForm> attrDefinitions);

}
