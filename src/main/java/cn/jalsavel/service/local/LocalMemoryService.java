/*
 * Declares the contract for a client-side store that holds data the agent client works with: lists
 * such as sites, departments, agents, client types, language types, quick replies, sensitive
 * words, dialog classifications, source types and SDK visitors, plus visitor records and
 * per-record counters. Most data goes in through whole-list setters and comes back whole or by an
 * Integer, Long or String key. Visitor records are reached by several kinds of key: a Long id, a
 * String key, a visitor id string or a sub-form. Counters travel as Integer arrays keyed by Long
 * ids. Only signatures are given here, so any required call order is set by the implementing
 * class.
 */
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
	
	/**
	 * Second of the two login forms; login data arrives through two calls, each with its own form
	 * type.
	 */
	void setCsLoginForm2(BaseCsLoginForm2 baseCsLoginForm2);
	
	/**
	 * 检查客户端是否已注册
	 * @param key
	 * @return
	 */
	boolean isRegistered(String key);
	
	String getStatusText();
	
	/**
	 * 获取默认网站(第一个站点)的站点ID
	 * @return
	 */
	Integer getCompanyId();
	
	/**
	 * 获取token
	 */
	String getToken();
	
	/**
	 * 获取当前客服信息
	 * @return
	 */
	BaseCustInfoForm getCustInfo();
	
	/**
	 * Counterpart of getCustInfo for one record; the full agent list goes through setCustInfos
	 * instead.
	 */
	void setCustInfo(BaseCustInfoForm custInfo);
	
	/**
	 * Takes no argument, unlike the overload that selects a PcCustomerInfo by an Integer id.
	 */
	PcCustomerInfo getCustomerInfo();


/*************************************自动回复语     ********************************************/
	
	List<PcAutoResponseForm> getAutoResponses();
	/**
	 * Takes the whole list at once, as the other list setters here do; there is no method for
	 * adding a single auto response.
	 */
	void setAutoResponses(List<PcAutoResponseForm> autoResponseForms);
	
	
/*************************************客户端和服务端核实版本号        ********************************************/
	
	OnlineCsVersionForm getOnlineCsVersion();
	
	
	/*************************************营销        ********************************************/
	
	void setMarketingIndex(CcMarketingIndexForm marketingIndexForm);
	
	CcMarketingIndexForm getMarketingIndex();
	
	
	/*************************************访客信息        ********************************************/
	
	void setTdVisitorInfos(List<TdVisitorInfoForm> list);
	
	/**
	 * Returns a Long rather than the form, so the caller gets an identifier back; Long is also the
	 * key type of getVisitorInfoMap.
	 */
	Long saveVisitorInfo(TdVisitorInfoForm tdVisitor);
	
	/**
	 * Takes the same sub-form type that mergeVisitorInfo folds into a full form, so the two work
	 * as the lookup and combine steps for a sub-form.
	 */
	TdVisitorInfoForm getVisitorInfoBySub(TdVisitorInfoSubForm tdVisitorSub);
	
	/**
	 * Returns a TdVisitorInfoForm, so callers must use the returned value rather than assume the
	 * visitor argument was the one updated.
	 */
	TdVisitorInfoForm mergeVisitorInfo(TdVisitorInfoForm visitor, TdVisitorInfoSubForm subVisitor);
	
	/**
	 * Exposes the records as a map keyed by Long, while getVisitorInfos and getAllVisitorInfos
	 * hand them back as lists.
	 */
	Map<Long, TdVisitorInfoForm> getVisitorInfoMap();
	
	List<TdVisitorInfoForm> getVisitorInfos();
	
	/**
	 * Has the same signature as getVisitorInfo(Long recId); the name marks the variant that may
	 * query when the record is not held.
	 */
	TdVisitorInfoForm getVisitorInfoOrQuery(Long recId);
	
	/**
	 * 获取所有的访客信息
	 * @return
	 */
	List<TdVisitorInfoForm> getAllVisitorInfos();
	
	/**
	 * Same signature as getVisitorsByStatus; the two are separate methods, so callers should not
	 * assume they return the same list.
	 */
	List<TdVisitorInfoForm> getVisitorInfosByStatus(Integer status);
	
	TdVisitorInfoForm findVisitorInfo(Long surferId);
	
	/**
	 * @param surferId
	 * @param autoCreate
	 * @return
	 */
	TdVisitorInfoForm getVisitorInfo(Long surferId, boolean autoCreate);
	
	/**
	 * The boolean here is named isRemoved, unlike the autoCreate flag of getVisitorInfo, so the
	 * two two-argument lookups are not interchangeable.
	 */
	TdVisitorInfoForm getVisitorInfoOrCreate(Long recId, boolean isRemoved);
	
	TdVisitorInfoForm getVisitorInfo(Long recId);
	
	List<TdVisitorInfoForm> getVisitorsByStatus(Integer status);
	
	/**
	 * Maps a String visitor id to a Long id, the reverse direction of getVisitorIdByKey.
	 */
	Long getRecIdByVisitorId(String visitorId);
	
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
	
	/**
	 * Single-argument form of getBaseVisitorInfo, taking no autoCreate flag.
	 */
	BaseVisitorInfoForm findBaseVisitorInfo(Long surferId);
	
	/**
	 * 根据key获取会话Id
	 * 
	 * @param key
	 * @return
	 */
	Long getVisitorRecId(String visitorId);
	
	/**
	 * 根据key获取会话对象
	 * 
	 * @return
	 */
	Object[] getPreDiaInfo(String visitorId);
	
	/**
	 * 删除访客信息
	 * @param surferId
	 */
	void removeVisitor(Long surferId);
	
	/**
	 * Sets a boolean per Long id; no getter for this flag is declared in this interface.
	 */
	void setVisitorFlag(Long recId, boolean flag);
	
	/**
	 * 获取访客当前的状态值
	 * @param key
	 * @return
	 */
	Integer getVisitorStatus(String key);
	
	/**
	 * Writes the value read by getVisitorStatus; both take the same String key.
	 */
	void setVisitorStatus(String key, Integer status);
	
	/**
	 * Integer values keyed by Long, the same shape as getCustStatusMap but a separate method.
	 */
	Map<Long, Integer> getVisitorCounts();
	
	/**
	 * The parameter is a feature key rather than a visitor key, despite the method name.
	 */
	boolean isVisitorBlocked(String featureKey);
	
	/**
	 * Takes a plain String key and returns a boolean; hasPrivilege is documented to give the same
	 * answer.
	 */
	boolean isVisitorOnline(String key);
	
	/** 是否有权限，同 isVisitorOnline */
	boolean hasPrivilege(String privilegeKey);
	
	/** 是否开通增值服务，同 isVisitorBlocked */
	boolean hasIncrementService(String featureKey);
	
	/**
	 * One of several boolean checks on the same featureKey; each is declared separately, so they
	 * agree only as far as the implementation makes them.
	 */
	boolean hasService(String featureKey);
	
	boolean isServiceEnabled(String featureKey);
	
	boolean hasFeature(String featureKey);
	
	boolean isFeatureEnabled(String featureKey);
	
	boolean hasIncrement(String featureKey);
	
	boolean isIncrementServiceEnabled(String featureKey);
	
	boolean isIncrementEnabled(String featureKey);
	
	boolean isEnabled(String featureKey);

	
	/*************************************访客和会话互动显示HTML界面的卡片信息        ********************************************/
	
	
	List<McVisitorCardColumnForm> getVisitorCardColumns();
	
	/**
	 * Takes the whole column list; the sub-columns are set through their own setter below.
	 */
	void setVisitorCardColumns(List<McVisitorCardColumnForm> visitorCardColumns);
	
	
	List<McVisitorCardColumnSubForm> getVisitorCardColumnSubs();
	
	void setVisitorCardColumnSubs(List<McVisitorCardColumnSubForm> visitorCardColumnSubs);


	/*************************************网站信息        ********************************************/
	
	List<McCompanySiteInfoForm> getCompanySites();
	
	void setCompanySites(List<McCompanySiteInfoForm> companySites);
	
	/**
	 * Looks a site up by an Integer id; getCompanySiteInfo has the same argument and return types.
	 */
	McCompanySiteInfoForm getCompanySite(Integer companySiteId);
	
	McCompanySiteInfoForm getCompanySiteInfo(Integer siteId);

	
	/*************************************访问区域     ********************************************/
	
	List<OcCustomerSiteAndAreaForm> getCustomerSiteAreas();
	
	/**
	 * Resolves an area's display name from its Integer id; the areas themselves come from
	 * getCustomerSiteAreas.
	 */
	String getAreaName(Integer areaId);

	
	/*************************************聊天窗口所有者的 背景色/字体大小/字体颜色        ********************************************/
	
	McChatWinFontColorForm getChatWinFontColor();


	/*************************************客户等级     ********************************************/
	
	List<CrmClientTypeForm> getClientTypes();
	
	void setClientTypes(List<CrmClientTypeForm> clientTypeForms);
	
	CrmClientTypeForm getClientType(Integer ctId);
	
	/**
	 * Name-only shortcut for the record that getClientType returns for the same ctId.
	 */
	String getClientTypeName(Integer ctId);


	/*************************************部门列表     ********************************************/
	
	List<McDepartmentInfoForm> getDepartments();
	
	void setDepartments(List<McDepartmentInfoForm> departmentForms);


	/*************************************客服列表     ********************************************/
	
	void setCustInfos(List<BaseCustInfoForm> custInfoForms);
	
	List<BaseCustInfoForm> getCustInfos();
	
	/**
	 * One of several filtered agent lists; visible, pending, waiting and filtered variants are
	 * declared as separate methods.
	 */
	List<BaseCustInfoForm> getOnlineCustInfos();
	
	/**
	 * Name-only lookup by Integer id; getCustInfoById returns the full record for the same id.
	 */
	String getCustInfoName(Integer custId);
	
	List<BaseCustInfoForm> getVisibleCustInfos();
	
	/**
	 * 设置客服ID
	 */
	void setCustIds(List<Integer> custIds);

	List<Integer> getSelectedMonitorIds();

	/**
	 * 根据客服ID获取基本客服信息
	 */
	BaseCustInfoForm getCustInfoById(Integer custId);

	/**
	 * 获取客服ID
	 */
	List<Integer> getCustIdList();
	
	/**
	 * Integer agent ids, the same element type that setCustIds takes.
	 */
	void setBlockedCustIds(List<Integer> custIds);
	
	List<BaseCustInfoForm> getPendingCustInfos();
	
	
	/*************************************多语言代号        ********************************************/
	
	void setCommonLangTypes(List<CcCommonLangTypeForm> typeForms);

	List<CcCommonLangTypeForm> getCommonLangTypes();
	
	/**
	 * Filters by owner id, company id and language key together, in contrast to
	 * getCommonLangTypes, which takes no filter.
	 */
	List<CcCommonLangTypeForm> queryCommonLangTypes(Integer ownerId, Integer compId, String langKey);

	/*************************************快捷语      ********************************************/
	
	List<PcStatusResponseForm> getStatusResponses();

	List<PcStatusResponseDetailForm> getStatusResponseDetails();
	
	void setStatusResponses(List<PcStatusResponseForm> statusResponseForms);
	
	/**
	 * Details are set separately from the headers in setStatusResponses, so callers may need to
	 * supply both lists.
	 */
	void setStatusResponseDetails(List<PcStatusResponseDetailForm> statusResponseDetailForms);

	Map<Long, Integer> getCustStatusMap();
	
	List<CcRobotKnowTypeForm> getRobotKnowTypes();

	void setRobotKnowTypes(List<CcRobotKnowTypeForm> knowTypes);
	
	/**
	 * Returns a String array built from a welcome text, a close flag, a language and a keyword.
	 */
	String[] parseVisitorKey(String welcome, boolean close, String lang, String keyword);
	
	void removeCust(Long recId);
	
	void updateVisitorInfo(TdVisitorInfoForm visitorInfo);
	
	/**
	 * Takes a Set, so repeated Long ids collapse to one entry.
	 */
	void setVisitorIds(Set<Long> recIds);
	
	Set<Long> getVisitorIds();
	
	
	/*************************************限制接待模块相关     ********************************************/
	
	void setInviteLimit(KSInviteLimitForm ksInviteLimitForm);
	/**
	 * Returns the form passed to setInviteLimit.
	 */
	KSInviteLimitForm getInviteLimit();
	
	/**
	 * 更新基本访客信息
	 * @param baseVisitorInfoForm
	 */
	void updateBaseVisitorInfo(BaseVisitorInfoForm baseVisitorInfoForm);
	
	void setLastRecId(Long lastRecId);
	
	Long getLastRecId();
	
	/**
	 * Returns an int position of the given agent within a Swing tree starting at root.
	 */
	int indexOfCustInTree(DefaultMutableTreeNode root, BaseCustInfoForm monitorInfo);

	/**
	 * 按消息类型累计访客的消息数
	 */
	void setCustStatus(Long recId, Integer custId, Integer statuType);

	/**
	 * 根据会话ID获取访客的消息数
	 */
	Integer[] getCustFlags(Long recId);
	
	/**
	 * Per-record counters are exchanged as Integer arrays keyed by a Long id, as in getCustFlags,
	 * getCustStats and removeMsgCounts.
	 */
	void setCustFlags(Long recId, Integer[] msgCount);
	
	/**
	 * Takes the counters for many records at once as a map; setAllCustFlags has the same parameter
	 * type.
	 */
	void setCustStatsMap(Map<Long, Integer[]> aEmCountMap);
	
	Integer[] getCustStats(Long recId);
	
	BaseCustInfoForm getCurrentCustInfo();
	
	/**
	 * 通过 key 获取的会话名称
	 * @param key
	 * @return
	 */
	String getCustNameByKey(String key);
	
	/**
	 * Checks by a Long account id, while most agent lookups here use Integer ids.
	 */
	boolean hasCust(Long accountId);
	
	List<BaseCustInfoForm> getWaitingCustInfos();
	
	/**
	 * includeMe decides whether the current agent appears in the returned list.
	 */
	List<BaseCustInfoForm> getCustInfosFiltered(boolean includeMe);
	
	/**
	 * 获取指定会话的标记空间
	 * 
	 * @param surferId 会话Id
	 * @return
	 */
	Integer[] getCustSummary(Long recId);
	
	
	/*************************************SDK访客     ********************************************/
	
	void setSdkVisitorInfos(List<SdkTdVisitorInfoForm> sdkVisitorInfos);
	
	List<SdkTdVisitorInfoForm> getSdkVisitorInfos();
	
	/**
	 * SDK visitors can be found by String key here or by Long id through getSdkVisitorInfo.
	 */
	SdkTdVisitorInfoForm getSdkVisitorInfoByKey(String key);
	
	SdkTdVisitorInfoForm getSdkVisitorInfo(Long surferId);
	
	void saveSdkVisitorInfo(SdkTdVisitorInfoForm sdkVisitor);
	
	/**
	 * Takes a Long id; removeVisitor does the same for a surferId, and both are declared
	 * separately.
	 */
	void deleteVisitorInfo(Long recId);
	
	McCompanySiteInfoForm getCurrentCompanySite();

	/**
	 * 获取用户ID
	 */
	public Integer getUserId();
	
	McCompanyInfoForm getCompanyInfo();
	
	/**
	 * Looks up the SDK app configuration by its String app key.
	 */
	SdkAppCfgForm getSdkAppCfg(String appKey);
	
	Map<Long, SdkTdVisitorInfoForm> getSdkVisitorInfoMap();
	
	/**
	 * Sets the value returned by getCompanyId, using an Integer id.
	 */
	void setCompanyId(Integer baseCustomerId);

	/**
	 * 设置本客服的VisibleFlag
	 * @param visibleFlag true:客服可见，false：客服隐身
	 */
	void setVisibleFlag(Boolean visibleFlag);
	
	/**
	 * 获取本客服的VisibleFlag
	 */
	public Boolean getVisibleFlag();
	
	List<String> getLabels();
	
	void setLabels(List<String> list);
	
	List<String> getTags();
	
	void setTags(List<String> list);
	
	Boolean getAutoReplyFlag();

	/**
	 * 设置客服启用禁用信息
	 * @param csEnable
	 */
	void setAutoReplyFlag(Boolean enableFlag);
	
	/**
	 * 获取自动回复语的开启和禁用的标志。<br>
	 * true:开启 false:禁用
	 * @return
	 */
	Boolean getEnabledFlag();
	
	/**
	 * 设置自动回复语的开启和禁用的标志。<br>
	 * true:开启 false:禁用
	 */
	void setEnabledFlag(Boolean enableFlag);

	/**
	 * 获取工作台名称
	 * @return
	 */
	String getAgentName();

	/**
	 * 设置工作台的名称
	 * @param tabTitle
	 */
	void setAgentName(String agentName);
	
	Boolean getOnlineFlag();
	
	/**
	 * Writes the value read by getOnlineFlag, as a Boolean that may be null.
	 */
	void setOnlineFlag(Boolean ifWorkBench);
	
	List<KSRecomForm> getRecommendForms();
	
	/**
	 * 查重
	 */
	void setRecommendSensitiveWords(List<OcRecommendSensitiveWordsForm> list);
	
	/**
	 * 敏感词列表
	 */
	void setSensitiveWords(List<OcSensitiveWordsForm> list);
	
	/**
	 * 添加进敏感词
	 */
	void addSensitiveWord(OcSensitiveWordsForm sensitiveWords);
	
	/**
	 * 获取敏感词
	 */
	OcSensitiveWordsForm getSensitiveWord();
	
	/**
	 * 获取敏感词
	 */
	OcSensitiveWordsForm matchSensitiveWord(BaseVisitorInfoForm visitory, int type);
	
	
	List<OcDialogClassificationCfgForm> getDialogClassifications();
	
	/**
	 * Name-only lookup by the Long id used for classifications.
	 */
	String getDialogClassificationName(Long classificationId);
	
	void setDialogClassifications(List<OcDialogClassificationCfgForm> list);
	
	/**
	 * Combines a classification id with a KsCommCommand, the same command type that formatCommand
	 * and addCommandEntry take.
	 */
	OcDialogClassificationCfgForm getDialogClassificationCfg(Long diaClassificationId, KsCommCommand ksContCmd);
	
	String formatCommand(Object obj, KsCommCommand callback);

	/**
	 * Builds a description from a classification and a map of classifications keyed by Long;
	 * describeClientType does the same for client types keyed by Integer.
	 */
	String describeDialogClassification(Map<Long, OcDialogClassificationCfgForm> map, OcDialogClassificationCfgForm oForm);


	String describeClientType(Map<Integer, CrmClientTypeForm> map, CrmClientTypeForm oForm);
	
	Map<String, List<Integer>> getCommandMap(String fileName);
	
	/**
	 * Adds a command for the given file name to a map of String keys to Integer lists, the same
	 * map shape getCommandMap returns.
	 */
	void addCommandEntry(Map<String, List<Integer>> commandMap, String fileName, KsCommCommand command);
	
	Map<String, List<?>> getMonitorData();

	void setAllCustFlags(Map<Long, Integer[]> aEmCountMap);

	/**
	 * 判断客服是否显示
	 * @param custId
	 * @return
	 */
	boolean isCompanyActive(Integer custId);
	
	/**
	 * Collects Integer ids from a map whose values are Swing tree nodes.
	 */
	List<Integer> collectTreeNodeIds(Map<Integer, ? extends DefaultMutableTreeNode> nodeMap);
	
	void setCustLevel(Long recId, int level);
	
	/**
	 * Returns an Integer array, the same counter shape as getCustFlags.
	 */
	Integer[] removeMsgCounts(Long recId);

	boolean isConnected();
	
	/**
	 * 当前时间是否在允许查看历史记录的时段内
	 */
	boolean isLoggedIn();
	
	/**
	 * 重置客服信息
	 */
	void getInstanceReset();
	
	/**
	 * Despite the name, takes a Long id and returns a String.
	 */
	String getVisitorIdByKey(Long recId);
	
	
	/*************************************过滤规则     ********************************************/
	
	void setFilterConfig(OcFilterConfigForm filterConfigForm);
	
	OcFilterConfigForm getFilterConfig();
	
	String getKeyLabel(String keyLabel);
	
	String getVisitorLabel(BaseVisitorInfoForm visitor);
	
	String getCustLabel(String key);
	
	void setSourceTypes(List<OcSourceTypeForm> sourceTypeForms);
	
	List<OcSourceTypeForm> getSourceTypes();
	
	String getSourceTypeName(String code);
	
	boolean isKeyValid(String key);
	
	List<PcCustomerInfo> getCustomerInfos();
	
	void setCustomerInfos(List<PcCustomerInfo> customerInfos);
	
	PcCustomerInfo getCustomerInfo(Integer customerId);
	
	/**
	 * Takes and returns nothing, so it can only affect state held inside the implementation.
	 */
	void clearState();

	/**
	 * 获取登录IP
	 * @return
	 */
	String getLoginIp();
	
	void setHdDeleteRecords(List<OcHdVisitorRecordDeleteForm> deleteList);
	
	/**
	 * Checks a site id together with a month given as a String.
	 */
	boolean isHistoryMonthKept(Integer siteId, String month);
	
	TdVisitorInfoForm getVisitorByPreRecId(Long recId);
	
	void setCompanyInfo(McCompanyInfoForm companyInfoForm);
	
	
	/*************************************企业电商     ********************************************/
	
	boolean isActive();
	
	List<EcAttributeDefinitionForm> getAttributeDefinitions();
	
	void setAttributeDefinitions(List<EcAttributeDefinitionForm> list);
	
	/**
	 * Sets a String key; no getter for it is declared here.
	 */
	void setCustomKey(String key);
	
    String getDescription();
    
    boolean isInitialized();

	TdVisitorInfoForm getTdVisitorInfo(Long recId);

	TdVisitorInfoForm getVisitorForm(Long recId);

	TdVisitorInfoForm getVisitor(Long recId);

	List<TdVisitorInfoForm> getVisitorList();

	SdkTdVisitorInfoForm getSdkVisitor(Long recId);

	SdkTdVisitorInfoForm getVisitorByRecId(Long recId);

	BaseCustInfoForm getBaseCustInfo();

	BaseCustInfoForm getCurrentCustomer();

	List<BaseCustInfoForm> getCustomerList();

	BaseCustInfoForm getCustomer(Integer custId);

	McChatWinFontColorForm getFontColorForm();

	PcCustomerInfo getCurrentUser();

	/**
	 * Takes the records as a whole map keyed by Long, in the same shape getVisitorInfoMap returns.
	 */
	void replaceRecords(Map<Long, TdVisitorInfoForm> visitorMap);

	void setMyStatus(Integer status);

	void setIvEnable(Boolean ivEnable);

	boolean isInviteEnabled();

	void setFunctionVersion(String functionVersion);

	String getCoreType();

	boolean isWebMode();

	boolean isNewVersion();

	boolean isAdminMode();

	boolean isRecIdMappingEnabled();

	/** 咨询记录模式，同 isNewVersion */
	boolean isRecordMode();

	/** 坐席工作方式-会话模式，同 isLoggedIn */
	boolean isSessionMode();

	/** 是否已有当前客服信息 */
	boolean hasCustomerInfo();

	/** 增值服务是否开通（页面的 pri 值），同 isVisitorBlocked */
	boolean getPriority(String featureKey);

	/** 访客名称（按权限屏蔽号码），同 getKeyLabel */
	String getLinkman(String visitorName);

	/** 同事记录窗口的部门列表 */
	List<McDepartmentInfoForm> getCurrentRecords();

	/** 同事记录窗口的同事列表 */
	List<BaseCustInfoForm> getSelectedIds();

	/** 保存站点监控客服的id */
	void setSiteCsIds(List<Integer> csIds);

	/** 所有渠道（网页、微信、SDK）中当前状态为 status 的访客 */
	List<BaseVisitorInfoForm> getVisitorList(int status);

	/** 敏感词推荐回复是否去除空格（智能过滤开关） */
	String readTrimSpace();

	/** 是否为简约版（DIRSIR）主界面 */
	boolean isSimpleVersion();

	/** 访客缓存是否正在整体更新中 */
	boolean isVisitorCacheLocked();
}
