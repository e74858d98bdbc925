/*
 * Keeps an in-memory cache for one logged-in agent session, built from two login payloads and then
 * changed by later updates. setLoginForm1 must run first: it sets privileges, features and the
 * current agent, indexes departments, loads colleagues into custMap and builds the monitor list.
 * Many getters and setters delegate to loginForm1 or loginForm2, so those must be set before use.
 * Visitors are held by record id, with side maps from visitor id to record id and to the previous
 * dialog. A visitor can be soft-removed through removedRecIds or dropped from the map after a
 * delay.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalMemoryDao;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.ArrayUtils;
import cn.jalsavel.utils.NumberUtils;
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
import cn.jalsavel.web.form.managecenter.McMonitorCustomerForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.n6.share.N6CsLoginNewForm1;
import cn.jalsavel.web.form.n6.share.N6CsLoginNewForm2;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.share.CsLoginNewForm1;
import cn.jalsavel.web.form.share.CsLoginNewForm2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class LocalMemoryDaoImpl implements LocalMemoryDao {

	/**
	 * Hold the two login payloads. Every configuration getter and setter below reads or writes
	 * through them instead of keeping its own copy.
	 */
	private BaseCsLoginForm1 loginForm1;
	private BaseCsLoginForm2 loginForm2;
	
	/**
	 * Record ids gathered through addRecIds; entries are only added, never removed here.
	 */
	private Set<Long> recIds = new HashSet<Long>();
	/**
	 * Visitor id to the sequence number handed out by makeVisitorSuffix, so a returning visitor
	 * keeps the same suffix.
	 */
	private HashMap<String, Long> visitorNumbers = new HashMap<String, Long>();
	
	private BaseCustInfoForm currentCust;
	/**
	 * Set only by loadCustomers, and only when the robot-list feature is enabled; cleared at the
	 * start of every load.
	 */
	private BaseCustInfoForm robotCust;//机器人
	private CcMarketingIndexForm marketingIndex;
	
	/**
	 * Replaced by whatever list setMonitorList receives, so it can be the caller's own list or
	 * null.
	 */
	private List<BaseCustInfoForm> monitorList = new ArrayList<BaseCustInfoForm>();//监听客服列表
	/**
	 * Colleagues keyed by customer id; never holds the current agent, because loadCustomers skips
	 * that id.
	 */
	private Map<Integer,BaseCustInfoForm> custMap = new ConcurrentHashMap<Integer,BaseCustInfoForm>();
	private Map<Integer,McDepartmentInfoForm> deptMap = new ConcurrentHashMap<Integer,McDepartmentInfoForm>();
	
	private Map<Long,TdVisitorInfoForm> visitorMap = new ConcurrentHashMap<Long,TdVisitorInfoForm>();
	/**
	 * Soft-removed record ids. Their visitors stay in visitorMap and are still returned by
	 * getVisitorInfo, but getVisitorInfos and getActiveVisitorInfo hide them.
	 */
	private Set<Long> removedRecIds = new HashSet<Long>();
	/**
	 * Visitor id to its latest record id; a later put for the same visitor replaces the earlier
	 * one.
	 */
	private Map<String,Long> visitorRecIdMap = new ConcurrentHashMap<String,Long>();
	
	//每个访客的上一条记录信息 {preRecId, preDiaTime}
	private Map<String,Object[]> preDiaInfoMap = new ConcurrentHashMap<String,Object[]>();
	
	/**
	 * Integer settings keyed by string; getVisitorConfigMap reads each key as a visitor id.
	 */
	private Map<String,Integer> configIntMap = new ConcurrentHashMap<String,Integer>();
	private Set<String> customerGroups;
	private String[] privileges;
	private String[] features;
	
	//缓存监听客服的位置
	private Map<Integer,Integer> custIndexMap = new HashMap<Integer, Integer>();
	/**
	 * Filled with the identity mapping for statuses 1 to 4 by initDeptMap; nothing in this class
	 * reads it.
	 */
	private Map<Integer,Integer> statusIndexMap = new HashMap<Integer, Integer>();
	private List<EcAttributeDefinitionForm> attrDefinitions; // 属性定义
	
	/**
	 * Last visitor sequence number issued; starts at 0, so the first suffix handed out is "-1".
	 */
	private Long seqCounter = 0l;
	private McCompanyInfoAdvForm compAdvForm;
	
	/**
	 * Reassigned in setLoginForm1, after which setPcCustomers refills this same list object in
	 * place.
	 */
	private List<PcCustomerInfo> pcCustomers= new ArrayList<PcCustomerInfo>();
	
	@Override
	public void setLoginForm1(BaseCsLoginForm1 loginForm1) {
		this.loginForm1 = loginForm1;
		
		// Stays null when loginForm1 is neither known form type; loadCustomers then returns early.
		List<? extends BaseCustInfoForm> custList = null;
		if(loginForm1 instanceof N6CsLoginNewForm1){
			N6CsLoginNewForm1 form2 = (N6CsLoginNewForm1)loginForm1;
			privileges = form2.getPrivileges();
			features = form2.getFeatures();
			currentCust = form2.getMcCustInfoForm();
			((McCustInfoForm)currentCust).setStatus(4);
			custList = ((N6CsLoginNewForm1)loginForm1).getColleagues();
		}else if(loginForm1 instanceof CsLoginNewForm1){
			CsLoginNewForm1 form2 = (CsLoginNewForm1)loginForm1;
			privileges = form2.getPrivileges();
			features = form2.getFeatures();
			currentCust = form2.getPcCustomerInfo();
			currentCust.setBaseStatus(4);
			custList = ((CsLoginNewForm1)loginForm1).getColleagues();
		}

		//打印当前客服权限
		for (String privilege : privileges) {
			PrintInfoUtil.printTask("权限:" + privilege);
		}
		//打印当前增值
		if(KS.isconoleShow){
			for (String feature : features) {
				PrintInfoUtil.printTask("增值:" + feature);
			}
		}
		// The order matters: loadCustomers looks up departments in deptMap, checks features, and
		// compares ids against currentCust, so all three must be ready first.
		initDeptMap();
		loadCustomers(custList);
		// the agent's colleagues (getCustomerInfos, getCustomerInfo); the robots join them later
		// (SocketPantCtrl.refreshCompanyRobots). Not the agent itself, whom DialogListCtrl.isRobotById would
		// take for a robot
		pcCustomers = new ArrayList<PcCustomerInfo>();
		for (BaseCustInfoForm cust : custMap.values()) {
			if (cust instanceof PcCustomerInfo) {
				pcCustomers.add((PcCustomerInfo) cust);
			}
		}
	}
	
	public void initDeptMap(){
		// Identity mapping of the four agent statuses; rewritten on every call, so repeated calls
		// are harmless.
		statusIndexMap.put(1, 1);
		statusIndexMap.put(2, 2);
		statusIndexMap.put(3, 3);
		statusIndexMap.put(4, 4);
		
		// Entries are only put, keyed by department id, so a repeat call overwrites matching ids
		// and clears nothing.
		List<McDepartmentInfoForm> depts = getDepts();
		if(depts != null){
			for (McDepartmentInfoForm dept : depts) {
				deptMap.put(dept.getDeptId(), dept);
			}
		}
	}

	@Override
	public void setLoginForm2(BaseCsLoginForm2 loginForm2) {
		this.loginForm2  = loginForm2;
		if(loginForm2 instanceof CsLoginNewForm2){
			CsLoginNewForm2 form2 = (CsLoginNewForm2)loginForm2;
			// Group ids arrive as Integers and are stored as Strings so isInCustomerGroup can
			// match them against split text. A null group set keeps whatever set was there before.
			Set<Integer> customerGroup =  form2.getCustomerGroup();
			if(customerGroup != null){
				if(customerGroups == null){
					customerGroups = new HashSet<String>();
				}else{
					customerGroups.clear();
				}
				for (Integer customer : customerGroup) {
					customerGroups.add(String.valueOf(customer));
				}
			}
			// Only this form type supplies compAdvForm; the other type leaves the previous value
			// in place.
			compAdvForm = form2.getCompAdvForm();
		}else if(loginForm2 instanceof N6CsLoginNewForm2){
			// This form type already supplies String ids and its set is used as is, replacing any
			// earlier set even when it is null.
			customerGroups = ((N6CsLoginNewForm2)loginForm2).getCustomerGroup();
		}
	}
	
	@Override
	public String getLoginIp(){
		return loginForm1.getLoginIp();
	}
	
	@Override
	public Integer getRemainDay() {
		return loginForm1.getRemainDay();
	}

	@Override
	public String getEndInfo() {
		return loginForm1.getEndInfo();
	}

	@Override
	public String makeVisitorSuffix(String sourceIp, String visitorId) {
		String suffix = "";
		// A stored number greater than 0 is reused; otherwise the counter advances and the new
		// value is stored. Example: the first two new visitors get "-1" and "-2", and the first
		// one gets "-1" again on a later call.
		Long n = visitorNumbers.get(visitorId);
		if(NumberUtils.object2long(n) > 0){
			suffix = "-" + n;
		}else{
			n = seqCounter++;
			visitorNumbers.put(visitorId, seqCounter);
			suffix = "-" + seqCounter;
		}
		// Adds the bracketed Messages.base_nin marker when the visitor's source IP equals the
		// agent's own login IP.
		if(KSUtil.isNotEmpty(sourceIp) && sourceIp.equals(getLoginIp())){
			suffix += "[" + Messages.base_nin + "]";
		}
		return suffix;
	}
	
	
	/**************************************************[customer]***********************************************************/
	
	@Override
	public BaseCustInfoForm getCurrentCust() {
		return currentCust;
	}
	@Override
	public void setCurrentCust(BaseCustInfoForm currentCust) {
		this.currentCust = currentCust;
	}

	/**************************************************[配置]***********************************************************/
	
	@Override
	public List<PcAutoResponseForm> getPcAutoResponseForms() {
		return loginForm2.getPcAutoResponseForms();
	}

	@Override
	public void setPcAutoResponseForms(List<PcAutoResponseForm> pcAutoResponseForms) {
		loginForm2.setPcAutoResponseForms(pcAutoResponseForms);
		PrintInfoUtil.print("DataManager--setPcAutoResponseForms--"+pcAutoResponseForms);
	}

	@Override
	public List<PcStatusResponseForm> getPcStatusResponseForms() {
		return loginForm2.getPcStatusResponseForms();
	}

	@Override
	public List<PcStatusResponseDetailForm> getPcStatusResponseDetailForms() {
		return loginForm2.getPcStatusResponseDetailForms();
	}

	@Override
	public void setPcStatusResponseForms(List<PcStatusResponseForm> pcStatusResponseForms) {
		loginForm2.setPcStatusResponseForms(pcStatusResponseForms);
	}

	@Override
	public void setPcStatusResponseDetailForms(List<PcStatusResponseDetailForm> pcStatusResponseDetailForms) {
		loginForm2.setPcStatusResponseDetailForms(pcStatusResponseDetailForms);
	}

	@Override
	public OnlineCsVersionForm getOnlineCsVersionForm() {
		return loginForm1.getOnlineCsVersionForm();
	}
	
	@Override
	public void setMarketingIndex(CcMarketingIndexForm marketingIndex) {
		this.marketingIndex = marketingIndex;
	}

	@Override
	public CcMarketingIndexForm getMarketingIndex() {
		return this.marketingIndex;
	}

	@Override
	public void addVisitorInfos(List<TdVisitorInfoForm> visitorInfos) {
		for(TdVisitorInfoForm visitorInfo : visitorInfos){
			String visitorId = visitorInfo.getVisitorId();
			Long recId = visitorInfo.getRecId();
			// A record id already in the map is skipped, so its name is never suffixed a second
			// time.
			if(visitorMap.containsKey(recId)){
				continue;
			}
			// Without the area-view privilege, the name is first cut by KSUtil.getSubStringFix;
			// either way the per-visitor suffix is appended.
			boolean hasArea = hasPrivilege(Privileges.RE_OCVIEWAREA.name());
			String visitorName = visitorInfo.getVisitorName();
			if(!hasArea){
				String custStr = KSUtil.getSubStringFix(visitorName);
				visitorInfo.setVisitorName(custStr + makeVisitorSuffix(visitorInfo.getSourceIp(), visitorInfo.getVisitorId()));
			}else{
				visitorInfo.setVisitorName(visitorName + makeVisitorSuffix(visitorInfo.getSourceIp(), visitorInfo.getVisitorId()));
			}
			// Marks when this agent's client first saw the visitor.
			visitorInfo.setCsEnterTime(System.currentTimeMillis());
			visitorMap.put(recId, visitorInfo);
			// The visitor-id map and the previous-dialog cache are updated only when both the
			// record id and the visitor id are present.
			if(recId != null && KSUtil.isNotEmpty(visitorId)){
				visitorRecIdMap.put(visitorId, recId);
				// Previous-dialog data is cached only if none exists yet for this visitor, so the
				// earliest value wins.
				if(visitorInfo.getPreRecId() != null && !preDiaInfoMap.containsKey(visitorId)){
					cachePreDiaInfo(visitorId,new Object[]{visitorInfo.getPreRecId(),visitorInfo.getPreDiaTime()});
				}
			}
		}
	}

	@Override
	public void addVisitorInfo(TdVisitorInfoForm visitorInfo) {
		String visitorId = visitorInfo.getVisitorId();
		Long recId = visitorInfo.getRecId();
		// Unlike addVisitorInfos, this overwrites an existing entry and does not rename the
		// visitor.
		visitorMap.put(recId, visitorInfo);
		// Adding a visitor again cancels an earlier soft removal of the same record id.
		removedRecIds.remove(recId);
		if(recId != null && KSUtil.isNotEmpty(visitorId)){
			visitorRecIdMap.put(visitorId, recId);
		}
		cachePreDiaInfo(visitorId,new Object[]{visitorInfo.getPreRecId(),visitorInfo.getPreDiaTime()});
	}
	
	@Override
	public void cachePreDiaInfo(String visitorId,Object[] objInfo){
		//没有上一条记录
		if(objInfo == null || objInfo[0] == null){
			return;
		}
		// A previous record id of 0 counts as no record, and an existing entry is never replaced.
		// Example: {0, t} is ignored, while {55, t} is stored only if the visitor has no entry
		// yet.
		Long preRecId = (Long) objInfo[0];
		//本地尚未缓存
		if(!preDiaInfoMap.containsKey(visitorId)){
			//记录ID有效
			if(preRecId != 0){
				preDiaInfoMap.put(visitorId, objInfo);
			}
		}
	}

	@Override
	public List<TdVisitorInfoForm> getVisitorInfos() {
		List<TdVisitorInfoForm> visitorInfos = new ArrayList<TdVisitorInfoForm>();
		// Order follows the ConcurrentHashMap's iteration order, not insertion order; soft-removed
		// records are left out.
		for(Long recId : visitorMap.keySet()){
			if(removedRecIds.contains(recId)){
				continue;
			}
			visitorInfos.add(visitorMap.get(recId));
		}
		return visitorInfos;
	}

	@Override
	public void unmarkRemoved(Long recId) {
		removedRecIds.remove(recId);
	}
	
	@Override
	public TdVisitorInfoForm getVisitorInfo(Long recId) {
		if(recId == null){
			return null;
		}
		return visitorMap.get(recId);
	}

	@Override
	public TdVisitorInfoForm getActiveVisitorInfo(Long recId) {
		TdVisitorInfoForm visitorInfoForm = null;
		// Returns null for a soft-removed record even though visitorMap still holds it.
		if(!removedRecIds.contains(recId)){
			visitorInfoForm = visitorMap.get(recId);
		}
		return visitorInfoForm;
	}

	@Override
	public Integer getConfigInt(String key) {
		// An empty key yields 0, but a missing non-empty key yields null, so callers must handle
		// both.
		if(KSUtil.isEmpty(key)){
			return 0;
		}
		return configIntMap.get(key);
	}

	@Override
	public void setConfigInt(String key, Integer val) {
		configIntMap.put(key, val);
	}

	@Override
	public Map<Long, Integer> getVisitorConfigMap() {
		Map<Long,Integer> resultMap = new HashMap<Long, Integer>();
		Long recId = null;
		// Each key is looked up as a visitor id. Keys with no record id all collapse onto a single
		// null key in the HashMap, with the last value read winning.
		for (String key : configIntMap.keySet()) {
			recId = getVisitorRecId(key);
			resultMap.put(recId, configIntMap.get(key));
		}
		return resultMap;
	}

	@Override
	public void removeVisitorInfo(final Long recId,boolean isSocet) {
		if(recId != null){
			// In socket mode the entry is really deleted from visitorMap and from the advert
			// cache, but only 5000 ms later in a background Job. Until then the visitor still
			// appears in getVisitorInfos.
			if(isSocet){
				Job job = new Job("removeVisitorInfo") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							//删除内存中的访客信息
							TdVisitorInfoForm visitorInfoForm = visitorMap.remove(recId); 
							if(visitorInfoForm != null){
								SocketCtrl.getInstance().removeAdvertCache(visitorInfoForm.getVisitorId());
							}
						} catch (Exception e) {
							PrintInfoUtil.print("删除内存访客信息",e);
						}
						return Status.OK_STATUS;
					}
				};
				// The delay is in milliseconds; any exception inside the job is logged, and the
				// job still reports OK.
				job.schedule(5000);
			}else{
				// The non-socket path only marks the record as removed; unmarkRemoved or
				// addVisitorInfo can undo this.
				removedRecIds.add(recId);
			}
			
			// One deleted visitor is counted for every non-null record id, whichever path was
			// taken.
			MainCtrl.getInstance().addDeletedVisitors(1);
		}
	}

	@Override
	public void putVisitorRecId(String visitorId, Long recId) {
		if(recId != null && KSUtil.isNotEmpty(visitorId)){
			visitorRecIdMap.put(visitorId, recId);
		}
	}

	@Override
	public Long getVisitorRecId(String visitorId) {
		if(KSUtil.isEmpty(visitorId)){
			return null;
		}
		return visitorRecIdMap.get(visitorId);
	}

	@Override
	public String getVisitorIdByRecId(Long recId) {
		if(recId == null){
			return "";
		}
		// A linear scan over the visitor-id map that returns the first visitor id found for this
		// record id, or "" if there is none.
		for (Map.Entry<String, Long> entry: visitorRecIdMap.entrySet()) {
			if (NumberUtils.isEqualsLong(entry.getValue(), recId)) {
				return entry.getKey();
			}
		}
		return "";
	}

	@Override
	public Object[] getPreDiaInfo(String visitorId) {
		if(KSUtil.isEmpty(visitorId)){
			return null;
		}
		return preDiaInfoMap.get(visitorId);
	}

	@Override
	public boolean hasPrivilege(String privilegeName) {
		return ArrayUtils.arraySearch(privileges, privilegeName);
	}
	
	@Override
	public boolean hasFeature(String featureName) {
		return ArrayUtils.arraySearch(features, featureName);
	}
	
	@Override
	public List<McVisitorCardColumnForm> getMcVisitorCardColumnForms() {
		return loginForm2.getMcVisitorCardColumnForms();
	}

	@Override
	public void setMcVisitorCardColumnForms(List<McVisitorCardColumnForm> mcVisitorCardColumnForms) {
		loginForm2.setMcVisitorCardColumnForms(mcVisitorCardColumnForms);
	}


	@Override
	public List<McVisitorCardColumnSubForm> getMcVisitorCardColumnSubForms() {
		return loginForm2.getMcVisitorCardColumnSubForms();
	}


	@Override
	public void setMcVisitorCardColumnSubForms(List<McVisitorCardColumnSubForm> mcVisitorCardColumnSubForms) {
		loginForm2.setMcVisitorCardColumnSubForms(mcVisitorCardColumnSubForms);
	}


	@Override
	public List<McCompanySiteInfoForm> getCompanySiteInfos() {
		if(loginForm2 == null){
			return null;
		}
		return loginForm2.getMcCompanySiteInfoForm();
	}

	@Override
	public void setCompanySiteInfos(List<McCompanySiteInfoForm> companySiteInfos) {
		// A null or empty list is ignored, so the existing site list stays in place.
		if(companySiteInfos == null || companySiteInfos.size() < 1){
			return ;
		}
		loginForm2.setMcCompanySiteInfoForm(companySiteInfos);
	}

	@Override
	public List<OcCustomerSiteAndAreaForm> getOcCustomerSiteAndAreaForms() {
		return loginForm2.getOcCustomerSiteAndAreaForms();
	}
	
	@Override
	public String getSiteName(Integer siteId){
		String siteName = null;
		List<McCompanySiteInfoForm> siteInfos = getCompanySiteInfos();
		if(siteInfos == null){
			return null;
		}
		if(siteId == null){
			return null;
		}
		// Matches by Integer.equals on the site id; null is returned when nothing matches.
		for (McCompanySiteInfoForm siteInfo : siteInfos) {
			if(siteId.equals(siteInfo.getSiteId())){
				return siteInfo.getSiteName();
			}
		}
		return siteName;
	}
	
	@Override
	public McChatWinFontColorForm getChatWinFontColorForm() {
		if(loginForm2 == null){
			return null;
		}
		return loginForm2.getMcChatWinFontColorForm();
	}

	@Override
	public List<CrmClientTypeForm> getClientTypeForms() {
		return loginForm2.getClientTypeForms();
	}

	@Override
	public void setClientTypeForms(List<CrmClientTypeForm> clientTypeForms) {
		loginForm2.setClientTypeForms(clientTypeForms);
	}

	/**************************************************[客服与接口]***********************************************************/
	
	@Override
	public List<McDepartmentInfoForm> getDepts() {
		return loginForm1.getDepts();
	}

	@Override
	public void setDepts(List<McDepartmentInfoForm> depts) {
		loginForm1.setDepts(depts);
		initDeptMap();
	}
	
	@Override
	public void loadCustomers(List<? extends BaseCustInfoForm> customers) {
		// A null list leaves custMap, robotCust and the monitor list untouched.
		if(customers == null){
			return ;
		}
		// A full reload: colleagues and the robot from any earlier load are dropped before the new
		// list is scanned.
		custMap.clear();
		robotCust = null;
		
		List<BaseCustInfoForm> removeList = new ArrayList<BaseCustInfoForm>();
		if(customers != null){
			//增值
			boolean hasFeatrue = hasFeature(IncrementServices.AF_OC_SBROBOTLIST.name());
			for (BaseCustInfoForm custInfo : customers) {
				Integer deptId = null;
				if(custInfo instanceof PcCustomerInfo){
					// A PC-type agent without a department is skipped entirely; it is not added to
					// the map and stays in the caller's list.
					deptId = ((PcCustomerInfo)custInfo).getDeptId();
					if(deptId == null){
						//没有部门的客服不处理
						continue;
					}
				}
				
				// User type 1 marks the robot. It is kept, and remembered as robotCust, only when
				// the AF_OC_SBROBOTLIST feature is present; otherwise it is skipped.
				if(NumberUtils.isEqualsInt(1,custInfo.getBaseUserType())){
					if(hasFeatrue){
						robotCust = custInfo;
					}else{
						continue;
					}
				}
				
				McDepartmentInfoForm dept = null;
				if(deptId != null){
					dept = deptMap.get(deptId);
				}
				// McCustInfoForm entries need no department. Any other entry whose department is
				// not in deptMap is removed from the caller's list.
				if(dept == null && !(custInfo instanceof McCustInfoForm)){
					removeList.add(custInfo);
				}else if(NumberUtils.isEqualsInt(custInfo.getBaseCustomerId(),currentCust.getBaseCustomerId())){
					removeList.add(custInfo);
				}else{
					if (custInfo instanceof PcCustomerInfo && dept != null) {
						((PcCustomerInfo)custInfo).setDeptName(dept.getDeptName());
					}
					custMap.put(custInfo.getBaseCustomerId(), custInfo);
					
				}
			}
		}
		
		// Removal happens after the loop so the list is not changed while it is being iterated;
		// the list passed in is modified.
		for (BaseCustInfoForm custInfo : removeList) {
			customers.remove(custInfo);
		}
		// This runs after custMap is filled, because rebuildMonitorList resolves monitor targets
		// through getCustomer.
		rebuildMonitorList();
	}
	
	
	@Override
	public List<BaseCustInfoForm> getCustomersByStatus() {
		List<BaseCustInfoForm> custList = new ArrayList<BaseCustInfoForm>();
		//1.在线2.忙碌3.离开4.离线
		List<BaseCustInfoForm> statusOnlineList = new ArrayList<BaseCustInfoForm>();
		List<BaseCustInfoForm> statusBusyList = new ArrayList<BaseCustInfoForm>();
		List<BaseCustInfoForm> statusLeaveList = new ArrayList<BaseCustInfoForm>();
		List<BaseCustInfoForm> statusOtherList = new ArrayList<BaseCustInfoForm>();
		//按状态优先级分组
		for (Map.Entry<Integer,BaseCustInfoForm> entrys : custMap.entrySet()) {
			BaseCustInfoForm custInfo = entrys.getValue();
			// Statuses 1, 2 and 3 get their own buckets; any other value, including 4, goes into
			// the last bucket. Order inside a bucket follows custMap iteration.
			switch (custInfo.getBaseStatus()) {
				case 1:
					statusOnlineList.add(custInfo);
					break;
				case 2:
					statusBusyList.add(custInfo);
					break;
				case 3:
					statusLeaveList.add(custInfo);
					break;
				default:
					statusOtherList.add(custInfo);
					break;
			}
		}
		// The result is ordered online, then busy, then away, then everything else.
		custList.addAll(statusOnlineList);
		custList.addAll(statusBusyList);
		custList.addAll(statusLeaveList);
		custList.addAll(statusOtherList);
		return custList;
	}
	

	@Override
	public List<BaseCustInfoForm> getCustomersWithCurrent() {
		List<BaseCustInfoForm> custList = getCustomersByStatus();
		// The current agent is put at index 0, ahead of the status-ordered colleagues.
		custList.add(0, currentCust);
		return custList;
	}

	@Override
	public List<BaseCustInfoForm> getCustomerList(boolean isIncludeMe) {
		List<BaseCustInfoForm> custList = new ArrayList<BaseCustInfoForm>();
		if(isIncludeMe){
			custList.add(currentCust);
		}
		for (BaseCustInfoForm baseCustomerInfoForm : custMap.values()) {
			custList.add(baseCustomerInfoForm);
		}
		// Sorts with a Chinese-locale Collator. The name-display setting is re-read on every
		// comparison, so a change to it takes effect on the next call.
		Collections.sort(custList,new Comparator<BaseCustInfoForm>() {
			Collator collator = Collator.getInstance(Locale.CHINESE);
			@Override
			public int compare(BaseCustInfoForm cust1, BaseCustInfoForm cust2) {
				
				MySetupDao myDao = MySetupDao.newInstance();
				String showStr = myDao.getStringConfigValue("a_in_n");
				
				String name1 = "";
				String name2 = "";
				// Both the NAME and NAMEANDNICK settings sort by user name; any other value sorts
				// by nickname.
				if(KSKey.CSSHOWNAME.NAME.name().equals(showStr)){
					name1 = cust1.getBaseUserName();
					name2 = cust2.getBaseUserName();
				}else if(KSKey.CSSHOWNAME.NAMEANDNICK.name().equals(showStr)){
					name1 = cust1.getBaseUserName();
					name2 = cust2.getBaseUserName();
				}else{
					name1 = cust1.getBaseNickName();
					name2 = cust2.getBaseNickName();
				}
				
				name1 = KSUtil.getString(name1);
				name2 = KSUtil.getString(name2);
				return this.collator.compare(name1, name2);
			}
		});
		return custList;
	}
	
	@Override
	public String getNickName(Integer custId) {
		if(custId == null){
			return "";
		}
		// The current agent is checked first because custMap never holds it; an unknown id yields
		// "".
		if(NumberUtils.isEqualsInt(custId,currentCust.getBaseCustomerId())){
			return currentCust.getBaseNickName();
		}
		BaseCustInfoForm baseCustomerInfoForm = custMap.get(custId);
		if(baseCustomerInfoForm != null){
			return baseCustomerInfoForm.getBaseNickName();
		}
		return "";
	}
	
	private void rebuildMonitorList() {
		//监听客服列表
		List<McMonitorCustomerForm> mcMonitorCustomerForms = loginForm1.getMcMonitorCustomerForms();
		//监听客服列表为空
		if(mcMonitorCustomerForms == null){
			//监听列表为空时，默认监听所有其他客服
			if (monitorList.size() < 1) {
				// With no configured monitor targets, every colleague except the current agent is
				// used. This happens only when the list is empty, so an existing list is kept as
				// it is.
				Integer curCustId = currentCust.getBaseCustomerId();
				for (Integer custId : custMap.keySet()) {
					if (NumberUtils.isEqualsInt(curCustId,custId)) {
						continue;
					}
					BaseCustInfoForm baseCustomerInfoForm = custMap.get(custId);
					monitorList.add(baseCustomerInfoForm);
				}
			}
		}else{
			//重新构造monitorList
			if(monitorList != null){
				monitorList.clear();
			}
			//排序
			Collections.sort(mcMonitorCustomerForms,new Comparator<McMonitorCustomerForm>() {
				// The list from loginForm1 is sorted in place by indexNo, ascending.
				public int compare(McMonitorCustomerForm f1, McMonitorCustomerForm f2) {
					return NumberUtils.object2int(f1.getIndexNo()) - NumberUtils.object2int(f2.getIndexNo());
				}
			});
			if(custIndexMap != null){
				custIndexMap.clear();
			}
			//重新构造
			KS.isMonitorRobot = false;
			// The robot flag is reset before this loop and set again only if a target matches
			// robotCust.
			for (McMonitorCustomerForm monitorForm : mcMonitorCustomerForms) {
				if(monitorForm == null ){
					continue;
				}
				
				if(robotCust != null){
					if(NumberUtils.isEqualsInt(monitorForm.getGoalCustomerId(), robotCust.getBaseCustomerId())){
						KS.isMonitorRobot = true;
					}
				}
				// Falls back to pcCustomers. During setLoginForm1 that list still holds its
				// contents from before the call. Targets found in neither place are dropped.
				BaseCustInfoForm baseCustInfoForm = getCustomer(monitorForm.getGoalCustomerId());
				if (baseCustInfoForm == null) {
					baseCustInfoForm = getPcCustomer(monitorForm.getGoalCustomerId());
				}
				if(baseCustInfoForm != null){
					monitorList.add(baseCustInfoForm);
				}
			}
		}
	}
	
	
	@Override
	public List<BaseCustInfoForm> getMonitorList() {
		return monitorList;
	}

	/**
	 * 查询应该插入客服的位置
	 */
	@Override
	public int getMonitorPosition(List<BaseCustInfoForm> tmpCustIdList, BaseCustInfoForm custForm, List<PcCustomerInfo> pcCustomers) {
		int result = 0;
		// Returns 0 when custForm is null or the list is null or empty.
		if(custForm != null && tmpCustIdList != null && tmpCustIdList.size() >= 1){
			try{
				//刷新客服位置缓存
				if(custIndexMap != null){
					custIndexMap.clear();
				}
				// custIndexMap records each customer's position in the list as given, and is used
				// as the tie-breaker when sorting.
				int index = 0;
				for (BaseCustInfoForm baseCustomerInfo : tmpCustIdList) {
					custIndexMap.put(baseCustomerInfo.getBaseCustomerId(), index);
					index++;
				}
				List<BaseCustInfoForm> custInfoForms = new ArrayList<>();
				custInfoForms.addAll(tmpCustIdList);
				// Sorting works on a copy with the PC agents merged in, so the caller's list keeps
				// its order.
				mergeCustomers(custInfoForms,pcCustomers);
				Collections.sort(custInfoForms, new Comparator<BaseCustInfoForm>(){
					@Override
					public int compare(BaseCustInfoForm form1, BaseCustInfoForm form2) {
						try {
							//判断状态
							Integer status1 = 4;
							Integer status2 = 4;
							
							// The live status from custMap is preferred and is written back onto
							// the form, so sorting also refreshes the statuses shown on the forms.
							// A non-null mobile status is overwritten too.
							BaseCustInfoForm cust1 = custMap.get(form1.getBaseCustomerId());
							if(cust1 != null){
								status1 = cust1.getBaseStatus();
								form1.setBaseStatus(status1);
								if (cust1 instanceof PcCustomerInfo) {
									PcCustomerInfo pcCustomerInfo = (PcCustomerInfo)form1;
									if (pcCustomerInfo.getMobileStatus() != null) {
										pcCustomerInfo.setMobileStatus(status1);
									}
								}
							}else{
								status1 = form1.getBaseStatus();
							}
							
							BaseCustInfoForm cust2 = custMap.get(form2.getBaseCustomerId());
							if(cust2 != null){
								status2 = cust2.getBaseStatus();
								form2.setBaseStatus(status2);
								if (form2 instanceof PcCustomerInfo) {
									PcCustomerInfo pcCustomerInfo = (PcCustomerInfo)form2;
									if (pcCustomerInfo.getMobileStatus() != null) {
										pcCustomerInfo.setMobileStatus(status2);
									}
								}
							}else{
								status2 = form2.getBaseStatus();
							}
							// Lower status sorts first. On a tie, the original position decides,
							// and customers not in the given list get size + 1, placing them after
							// it.
							int value = status1 - status2;
							if(value == 0){
								Integer pos1 = custIndexMap.get(form1.getBaseCustomerId());
								if(pos1 == null){
									pos1 = tmpCustIdList.size() + 1;
								}
								Integer pos2 = custIndexMap.get(form2.getBaseCustomerId());
								if(pos2 == null){
									pos2 = tmpCustIdList.size() + 1;
								}
								value = pos1 - pos2;
							}
							return value;
						} catch (Exception e) {
							PrintInfoUtil.print("取监控客服排序",e);
						}
						return 0;
					}
				});
				//查找目标客服的位置
				Integer goalCustId = custForm.getBaseCustomerId();
				// Counts the entries that sort ahead of the target. Example: given [A status 1, B
				// status 3], a merged C with status 2 sorts between them, giving 1. If the target
				// is absent, the result equals the merged size.
				for (BaseCustInfoForm baseCustomerInfo : custInfoForms) {
					if (NumberUtils.isEqualsInt(goalCustId,baseCustomerInfo.getBaseCustomerId())) {
						break;
					}
					result++;
				}
			}catch(Exception e){
				PrintInfoUtil.print("取得监控客服的位置",e);
			}
		}
		return result;
	}
	
	/**
	 * 把pcCustomers中不在customers里的客服加入customers
	 * @param customers
	 * @param pcCustomers
	 */
	public void mergeCustomers(List<BaseCustInfoForm> customers, List<PcCustomerInfo> pcCustomers) {
		// Entries from pcCustomers are appended in their own order; matching uses List.contains on
		// the Integer ids.
		List<Integer> baseCustId = new ArrayList<Integer>();
		customers.forEach(cust->baseCustId.add(cust.getBaseCustomerId()));
		
		pcCustomers.forEach(cust->{
			if (!baseCustId.contains(cust.getBaseCustomerId())) {
				customers.add(cust);
			}
		});
	}

	@Override
	public void setMonitorList(List<BaseCustInfoForm> tmpCustIdList) {
		//清空客服位置缓存
		if(custIndexMap != null){
			custIndexMap.clear();
		}
		// The robot flag and the position cache are rebuilt from the new list's order.
		KS.isMonitorRobot = false;
		
		if(tmpCustIdList != null){
			int index = 0;
			for (BaseCustInfoForm baseCustInfoForm : tmpCustIdList) {
				if(robotCust != null){
					if(NumberUtils.isEqualsInt(baseCustInfoForm.getBaseCustomerId(), robotCust.getBaseCustomerId())){
						KS.isMonitorRobot = true;
					}
				}
				
				custIndexMap.put(baseCustInfoForm.getBaseCustomerId(), index++);
			}
		}
		// Stores the given reference, not a copy, so later changes to the caller's list show up in
		// getMonitorList.
		monitorList = tmpCustIdList;
	}

	@Override
	public BaseCustInfoForm getCustomer(Integer custId) {
		if(custId == null){
			return null;
		}
		return custMap.get(custId);
	}

	@Override
	public List<Integer> getDispatchIds() {
		MySetupDao myDao = MySetupDao.newInstance();
		List<Integer> ids = new ArrayList<Integer>();
		// Dispatch ids are kept in the local setting "m_s" as a string joined with "-", the same
		// separator saveDispatchIds writes; an empty setting gives an empty list.
		String str = myDao.getStringConfigValue("m_s");
		if(KSUtil.isNotEmpty(str)){
			ids.addAll(KSUtil.string2ListInteger(str, "-"));
		}
		return ids;
	}
	
	@Override
	public void saveDispatchIds(List<Integer> dispatchIds) {
		MySetupDao myDao = MySetupDao.newInstance();
		myDao.updateConfigValue("m_s", KSUtil.list2String(dispatchIds, "-"));
	}
	
	@Override
	public List<Long> getWxAccounts() {
		return loginForm2.getWxAccounts();
	}

	@Override
	public void setCcCommonLangTypeForms(List<CcCommonLangTypeForm> ccCommonLangTypeForms) {
		loginForm2.setCcCommonLangTypeForms(ccCommonLangTypeForms);
	}

	@Override
	public List<CcCommonLangTypeForm> getCcCommonLangTypeForms() {
		return loginForm2.getCcCommonLangTypeForms();
	}

	@Override
	public List<CcRobotKnowTypeForm> getCcRobotKnowTypeForms() {
		return loginForm2.getCcRobotKnowTypeForms();
	}

	@Override
	public void setCcRobotKnowTypeForms(List<CcRobotKnowTypeForm> ccRobotKnowTypeForms) {
		loginForm2.setCcRobotKnowTypeForms(ccRobotKnowTypeForms);
	}
	
	@Override
	public boolean isInCustomerGroup(String recId) {
		// No group set yet means no match; an empty recId always matches.
		if(customerGroups == null){
			return false;
		}
		boolean result = false;
		try{
			if(KSUtil.isEmpty(recId)){
				return true;
			}
			//recId可能包含多个以"_"分隔的分组，逐个判断
			String[] groupArray = recId.split("_");
			if(groupArray != null){
				// Any "_"-separated part found in the groups is a match. Example: "12_40" with
				// groups {"40"} returns true. An exception leaves the result false.
				for (String str : groupArray) {
					if(str == null){
						continue;
					}
					if(customerGroups.contains(str)){
						result = true;
						break;
					}
				}
			}
		}catch(Exception e){
			
		}
		return result;
	}
	
	@Override
	public void addRecIds(Set<Long> recIds){
		// The given set is merged in; getRecIds returns the live set, not a copy.
		this.recIds.addAll(recIds);
	}
	
	@Override
	public Set<Long> getRecIds(){
		return recIds;
	}

	@Override
	public BaseCustInfoForm getRobotCust() {
		return robotCust;
	}
	
	@Override
	public void setAllCustStatus(Integer status) throws Exception{
		if(custMap != null){
			for (Integer custId : custMap.keySet()) {
				BaseCustInfoForm baseCustomerInfoForm = custMap.get(custId);
				// Robots (user type 1) keep their status. The current agent is not in custMap, so
				// it is not changed either.
				if(NumberUtils.isEqualsInt(1, baseCustomerInfoForm.getBaseUserType())){
					continue;
				}
				baseCustomerInfoForm.setBaseStatus(status);
			}
		}
	}

	@Override
	public McCompanyInfoAdvForm getCompAdvForm() {
		return compAdvForm;
	}

	
	@Override
	public PcCustomerInfo getPcCustomer(Integer custId) {
		// A linear search by id; null when no PC agent matches.
		for (PcCustomerInfo pcCustomerInfo : pcCustomers) {
			if (NumberUtils.isEqualsInt(pcCustomerInfo.getBaseCustomerId(), custId)) {
				return pcCustomerInfo;
			}
		}
		return null;
	}

	@Override
	public List<PcCustomerInfo> getPcCustomers() {
		return pcCustomers;
	}

	@Override
	public void setPcCustomers(List<PcCustomerInfo> pcCustomers) {
		// Refills the existing list object, so references obtained from getPcCustomers see the new
		// contents.
		this.pcCustomers.clear();
		this.pcCustomers.addAll(pcCustomers);
	}
	
	@Override
	public String getThirdLemonKey2() {
		String key = "";
		// Only CsLoginNewForm1 carries this key; other form types yield "".
		if(loginForm1 instanceof CsLoginNewForm1){
			key = ((CsLoginNewForm1)loginForm1).getThirdLemonKey();
		}
		return key;
	}
	
	@Override
	public TdVisitorInfoForm getVisitorByPreRecId(Long preRecId) {
		// First looks for a visitor whose previous record id matches; the first match in map
		// iteration order is returned.
		for (Map.Entry<Long, TdVisitorInfoForm> entry: visitorMap.entrySet()) {
			TdVisitorInfoForm info = entry.getValue();
			if (NumberUtils.isEqualsLong(info.getPreRecId(), preRecId)) {
				return info;
			}
		}
		// Falls back to treating the argument as a current record id.
		return visitorMap.get(preRecId);
	}
	@Override
	public List<EcAttributeDefinitionForm> getAttrDefinitions() {
		// A null or empty list is reported as null, so callers need only a null check.
		if(CollectionUtils.isEmpty(attrDefinitions)) {
			return null;
		}
		return attrDefinitions;
	}
	@Override
	public void setAttrDefinitions(List<EcAttributeDefinitionForm> attrDefinitions) {
		this.attrDefinitions = attrDefinitions;
	}
	
}
