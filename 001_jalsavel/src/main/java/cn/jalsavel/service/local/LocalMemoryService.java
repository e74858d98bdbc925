package cn.jalsavel.service.local;

import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.from.KSInviteLimitForm;
import cn.jalsavel.frame.from.KSRecomForm;
import cn.jalsavel.web.form.base.BaseCsLoginForm1;
import cn.jalsavel.web.form.base.BaseCsLoginForm2;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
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
import cn.jalsavel.web.form.managecenter.McCompanyInfoForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;
import cn.jalsavel.web.form.onlinecs.OcFilterConfigForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorRecordDeleteForm;
import cn.jalsavel.web.form.onlinecs.OcRecommendSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.OcSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.OcSourceTypeForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * @desc 客户端内存服务
 */
public interface LocalMemoryService {
	
	/*************************************客服基础********************************************/
	
	void setCsLoginForm1(BaseCsLoginForm1 baseCsLoginForm1);
	
	void setCsLoginForm2(BaseCsLoginForm2 baseCsLoginForm2);
	
	/**
	 * 检查客户端是否已注册
	 * @param key
	 * @return
	 */
	boolean isRegistered(String key);
	
	String getLoginKey();
	
	/**
	 * 获取客服ID
	 * @return
	 */
	Integer getCsId();
	
	/**
	 * 获取token
	 */
	String getToken();
	
	/**
	 * 获取当前客服信息
	 * @return
	 */
	BaseCustInfoForm getCustInfo();
	
	void setCustInfo(BaseCustInfoForm custInfo);


/*************************************自动回复语     ********************************************/
	
	List<PcAutoResponseForm> getAutoResponses();
	void setAutoResponses(List<PcAutoResponseForm> autoResponseForms);
	
	
/*************************************客户端和服务端核实版本号        ********************************************/
	
	OnlineCsVersionForm getOnlineCsVersion();
	
	
	/*************************************营销        ********************************************/
	
	void setMarketingIndex(CcMarketingIndexForm marketingIndexForm);
	
	CcMarketingIndexForm getMarketingIndex();
	
	
	/*************************************访客信息        ********************************************/
	
	void setVisitorInfos(List<TdVisitorInfoForm> tdVisitorInfos);
	
	Long addVisitorInfo(TdVisitorInfoForm visitorInfo);
	
	TdVisitorInfoForm updateVisitorInfoBySub(TdVisitorInfoSubForm visitorInfoSub);
	
	TdVisitorInfoForm updateVisitorInfoWithSub(TdVisitorInfoForm visitorInfo, TdVisitorInfoSubForm visitorInfoSub);
	
	Map<Long, TdVisitorInfoForm> getVisitorInfoMap();
	
	List<TdVisitorInfoForm> getVisitorInfos();
	
	TdVisitorInfoForm getVisitorInfoBySurferId(Long surferId);
	
	/**
	 * 获取所有的访客信息
	 * @return
	 */
	List<TdVisitorInfoForm> getAllVisitorInfos();
	
	List<TdVisitorInfoForm> getVisitorInfosByStatus(Integer status);
	
	TdVisitorInfoForm findVisitorInfo(Long surferId);
	
	/**
	 * @param surferId
	 * @param autoCreate
	 * @return
	 */
	TdVisitorInfoForm getVisitorInfo(Long surferId, boolean autoCreate);
	
	/**
	 * 获取基本的访客信息
	 * @param surferId
	 * @param autoCreate
	 * @return
	 */
	BaseVisitorInfoForm getBaseVisitorInfo(Long surferId,boolean autoCreate);
	
	/**
	 * 获取基本的访客信息
	 * 
	 * @param key
	 * @return
	 */
	BaseVisitorInfoForm getBaseVisitorInfoByKey(String key);
	
	BaseVisitorInfoForm findBaseVisitorInfo(Long surferId);
	
	/**
	 * 根据key获取会话Id
	 * 
	 * @param key
	 * @return
	 */
	Long getSurferIdByKey(String key);
	
	/**
	 * 根据key获取会话对象
	 * 
	 * @return
	 */
	Object[] getSurferKeys(String key);
	
	/**
	 * 删除访客信息
	 * @param surferId
	 */
	void removeVisitor(Long surferId);
	
	void switchVisitorFlag(Long surferId, boolean flag);
	
	/**
	 * 获取访客当前的状态值
	 * @param key
	 * @return
	 */
	Integer getVisitorStatus(String key);
	
	void setVisitorStatus(String key, Integer status);
	
	Map<Long, Integer> getVisitorStatusMap();
	
	boolean containsVisitor(String key);
	
	boolean isVisitorOnline(String key);

	
	/*************************************访客和会话互动显示HTML界面的卡片信息        ********************************************/
	
	
	List<McVisitorCardColumnForm> getVisitorCardColumns();
	
	void setVisitorCardColumns(List<McVisitorCardColumnForm> visitorCardColumns);
	
	
	List<McVisitorCardColumnSubForm> getVisitorCardColumnSubs();
	
	void setVisitorCardColumnSubs(List<McVisitorCardColumnSubForm> visitorCardColumnSubs);


	/*************************************网站信息        ********************************************/
	
	List<McCompanySiteInfoForm> getCompanySites();
	
	void setCompanySites(List<McCompanySiteInfoForm> companySites);
	
	McCompanySiteInfoForm getCompanySite(Integer companySiteId);

	
	/*************************************访问区域     ********************************************/
	
	List<OcCustomerSiteAndAreaForm> getCustomerSiteAreas();
	
	String getAreaName(Integer areaId);

	
	/*************************************聊天窗口所有者的 背景色/字体大小/字体颜色        ********************************************/
	
	McChatWinFontColorForm getChatWinFontColor();


	/*************************************客户等级     ********************************************/
	
	List<CrmClientTypeForm> getClientTypes();
	
	void setClientTypes(List<CrmClientTypeForm> clientTypeForms);
	
	CrmClientTypeForm getClientType(Integer ctId);
	
	String getClientTypeName(Integer ctId);


	/*************************************部门列表     ********************************************/
	
	List<McDepartmentInfoForm> getDepartments();
	
	void setDepartments(List<McDepartmentInfoForm> departmentForms);


	/*************************************客服列表     ********************************************/
	
	void setCustInfos(List<BaseCustInfoForm> custInfoForms);
	
	List<BaseCustInfoForm> getCustInfos();
	
	List<BaseCustInfoForm> getOnlineCustInfos();
	
	String getCustInfoName(Integer custId);
	
	List<BaseCustInfoForm> getVisibleCustInfos();
	
	/**
	 * 设置客服ID
	 */
	void setCustIds(List<Integer> custIds);

	/**
	 * 根据客服ID获取基本客服信息
	 */
	BaseCustInfoForm getCustInfoById(Integer custId);

	/**
	 * 获取客服ID
	 */
	List<Integer> getCustIds();
	
	void setGroupCustIds(List<Integer> custIds);
	
	List<BaseCustInfoForm> getGroupCustInfos();
	
	
	/*************************************多语言代号        ********************************************/
	
	void setLangTypes(List<CcCommonLangTypeForm> langTypes);

	List<CcCommonLangTypeForm> getLangTypes();
	
	List<CcCommonLangTypeForm> queryLang(Integer type, Integer parentId, String remark);

	/*************************************快捷语      ********************************************/
	
	List<PcStatusResponseForm> getStatusResponses();

	List<PcStatusResponseDetailForm> getStatusResponseDetails();
	
	void setStatusResponses(List<PcStatusResponseForm> statusResponseForms);
	
	void setStatusResponseDetails(List<PcStatusResponseDetailForm> statusResponseDetailForms);

	Map<Long, Integer> getCustStatusMap();
	
	List<CcRobotKnowTypeForm> getRobotKnowTypeForms();

	void setRobotKnowTypeForms(List<CcRobotKnowTypeForm> ccRobotKnowTypeForms);
	
	String[] parseKeyArray(String key, boolean flag, String first, String second);
	
	void markNewSurfer(Long surferId);
	
	void updateVisitorInfo(TdVisitorInfoForm visitorInfo);
	
	void setSurferIdSet(Set<Long> surferIds);
	
	Set<Long> getSurferIdSet();
	
	
	/*************************************限制接待模块相关     ********************************************/
	
	void setInviteLimit(KSInviteLimitForm ksInviteLimitForm);
	KSInviteLimitForm getInviteLimit();
	
	/**
	 * 更新基本访客信息
	 * @param baseVisitorInfoForm
	 */
	void updateBaseVisitorInfo(BaseVisitorInfoForm baseVisitorInfoForm);
	
	void setCurrentSurferId(Long surferId);
	
	Long getCurrentSurferId();
	
	int getCustNodeIndex(DefaultMutableTreeNode parentNode, BaseCustInfoForm custInfo);

	/**
	 * 更新相同访客不同会话的在线状态和隐身状态
	 */
	void updateSameVisitorFlag(Long surferId, Integer status, Integer visibleFlag);

	/**
	 * 根据会话ID获取访客会话的在线状态和隐身状态
	 */
	public Integer[] getVisitorFlag(Long surferId);
	
	void setMsgStat(Long surferId, Integer[] stats);
	
	void setMsgStats(Map<Long, Integer[]> msgStats);
	
	Integer[] getMsgStat(Long surferId);
	
	BaseCustInfoForm getDefaultCustInfo();
	
	/**
	 * 通过 key 获取的会话名称
	 * @param key
	 * @return
	 */
	String getVisitorNameByKey(String key);
	
	boolean containsSurfer(Long surferId);
	
	List<BaseCustInfoForm> getAllCustInfos();
	
	List<BaseCustInfoForm> filterCustInfos(boolean flag);
	
	/**
	 * 获取指定会话的标记空间
	 * 
	 * @param surferId 会话Id
	 * @return
	 */
	Integer[] getSurferReserve(Long surferId);
	
	
	/*************************************SDK访客     ********************************************/
	
	void setSdkVisitorInfos(List<SdkTdVisitorInfoForm> sdkVisitorInfos);
	
	List<SdkTdVisitorInfoForm> getSdkVisitorInfos();
	
	SdkTdVisitorInfoForm getSdkVisitorInfoByKey(String key);
	
	SdkTdVisitorInfoForm getSdkVisitorInfo(Long surferId);
	
	void addSdkVisitorInfo(SdkTdVisitorInfoForm sdkVisitorInfo);
	
	void removeSdkVisitorInfo(Long surferId);
	
	McCompanySiteInfoForm getDefaultCompanySite();

	/**
	 * 获取用户ID
	 */
	public Integer getUserId();
	
	McCompanyInfoForm getCompanyInfo();
	
	SdkAppCfgForm getSdkAppCfg(String appKey);
	
	Map<Long, SdkTdVisitorInfoForm> getSdkVisitorInfoMap();
	
	void setCurrentSiteId(Integer siteId);

	/**
	 * 设置本客服的VisibleFlag
	 * @param visibleFlag true:客服可见，false：客服隐身
	 */
	void setVisibleFlag(Boolean visibleFlag);
	
	/**
	 * 获取本客服的VisibleFlag
	 */
	public Boolean getVisibleFlag();
	
	List<String> getFilterWords();
	
	void setFilterWords(List<String> filterWords);
	
	List<String> getFilterIps();
	
	void setFilterIps(List<String> filterIps);
	
	Boolean getCsEnable();

	/**
	 * 设置客服启用禁用信息
	 * @param csEnable
	 */
	void setCsEnable(Boolean csEnable);
	
	/**
	 * 获取自动回复语的开启和禁用的标志。<br>
	 * true:开启 false:禁用
	 * @return
	 */
	public Boolean getTtAutoReplyFlag();
	
	/**
	 * 设置自动回复语的开启和禁用的标志。<br>
	 * true:开启 false:禁用
	 */
	public void setTtAutoReplyFlag(Boolean autoReplyFlag);

	/**
	 * 获取工作台名称
	 * @return
	 */
	public String getTabTitle();

	/**
	 * 设置工作台的名称
	 * @param tabTitle
	 */
	void setTabTitle(String tabTitle);
	
	Boolean getMsgCall();
	
	void setMsgCall(Boolean msgCall);
	
	List<KSRecomForm> getRecomForms();
	
	/**
	 * 查重
	 */
	void setOcRecommendSensitiveWords(List<OcRecommendSensitiveWordsForm> ocRecommendSensitiveWordsForm);
	
	/**
	 * 敏感词列表
	 */
	void setOcSensitiveWordsForm(List<OcSensitiveWordsForm> ocSensitiveWordsForm);
	
	/**
	 * 添加进敏感词
	 */
	void add2WordsForm(OcSensitiveWordsForm ocSensitiveWordsForm);
	
	/**
	 * 获取敏感词
	 */
	public OcSensitiveWordsForm getOcSensitiveWordsForm();
	
	/**
	 * 获取敏感词
	 */
	public OcSensitiveWordsForm getOcSensitiveWordsPermission(BaseVisitorInfoForm baseVisitorInfoForm,int type);
	
	
	List<OcDialogClassificationCfgForm> getOcDialogClassificationsForm();
	
	String getOcDialogClassificationForm(Long paramKeyId);
	
	void setOcDialogClassifications(List<OcDialogClassificationCfgForm> ocDialogClassifications);
	
	OcDialogClassificationCfgForm getOcDialogClassification(Long paramKeyId, KsCommCommand clientCommand);
	
	String paramMapControl(Object typeForm, KsCommCommand clientCommand);

	String getOcDialog(Map<Long,OcDialogClassificationCfgForm> paramMap, OcDialogClassificationCfgForm typeForm);


	String getOcDialogMap(Map<Integer,CrmClientTypeForm> paramMap, CrmClientTypeForm typeForm);
	
	Map<String, List<Integer>> getTypeFormWillDongMap(String paramKey);
	
	void addTypeFormWillDongMap(Map<String, List<Integer>> paramMap,String paramKey,KsCommCommand clientCommand);
	
	Map<String,List<?>> getAllTypeFormWillDongMaps();

	void setSubTypeMap(Map<Long, Integer[]> custStatsMap);

	/**
	 * 判断企业是否有权限
	 * @param companyId
	 * @return
	 */
	boolean isAuthCompanyId(Integer companyId);
	
	List<Integer> getNodeKeys(Map<Integer, ? extends DefaultMutableTreeNode> nodeMap);
	
	void setNewSurferFlag(Long surferId, int flag);
	
	Integer[] getSurferFlags(Long surferId);

	public boolean hasHwNotifyCfg();
	
	/**
	 * 客服端是否注册成功
	 */
	boolean isRegister();
	
	/**
	 * 重置客服信息
	 */
	void resetCsInfo();
	
	String getVisitorName(Long surferId);
	
	
	/*************************************过滤规则     ********************************************/
	
	void setFilterConfig(OcFilterConfigForm filterConfigForm);
	
	OcFilterConfigForm getFilterConfig();
	
	String getVisitorNameByVisitorKey(String surferKey);
	
	String getVisitorDisplayName(BaseVisitorInfoForm baseVisitorInfoForm);
	
	String getCsNameByKey(String key);
	
	void setSourceTypes(List<OcSourceTypeForm> sourceTypeForms);
	
	List<OcSourceTypeForm> getSourceTypes();
	
	String getSourceTypeName(String code);
	
	boolean isValidKey(String key);
	
	List<PcCustomerInfo> getCustomerInfos();
	
	void setCustomerInfos(List<PcCustomerInfo> customerInfos);
	
	PcCustomerInfo getCustomerInfo(Integer customerId);
	
	void clearAll();

	/**
	 * 获取客户状态提示语
	 * @return
	 */
	String getUserStatusTip();
	
	void setHdVisitorRecordDeletes(List<OcHdVisitorRecordDeleteForm> recordDeleteForms);
	
	boolean hasPermission(Integer custId, String code);
	
	TdVisitorInfoForm lookupVisitorInfo(Long surferId);
	
	void setCompanyInfo(McCompanyInfoForm companyInfoForm);
	
	
	/*************************************企业电商     ********************************************/
	
	boolean isEcEnabled();
	
	List<EcAttributeDefinitionForm> getEcAttributeDefinitions();
	
	void setEcAttributeDefinitions(List<EcAttributeDefinitionForm> ecAttributeDefinitions);
	
	void setEcMarketingPara(String marketingPara);
	
    String gainEcMarketingPara();
    
    boolean isRobotEnabled();

}
