/*
 * Keeps customer-service session data in local memory through one LocalMemoryDao, and most methods
 * simply delegate to it. The parts with logic are visitor handling, search and formatting.
 * saveVisitorInfo merges an incoming visitor record with records already stored under the same
 * recId or visitorId, and updateVisitorStatus rewrites a stored record's agent and status fields.
 * Lookup helpers scan dao lists for unassigned visitors, visitors by status, site, client type and
 * common-language types, and group customers by status. getAutoWelcomeText joins enabled welcome
 * texts for one language with a "§" separator.
 */
package cn.jalsavel.service.local.impl;

import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalMemoryDao;
import cn.jalsavel.dao.local.impl.LocalMemoryDaoImpl;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.commoncfg.CcMarketingIndexForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.share.CsLoginNewForm1;
import cn.jalsavel.web.form.share.CsLoginNewForm2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地内存业务层实现
 * Class Name: LocalMemoryServiceImpl
 *
 */
public class LocalMemoryServiceImpl implements LocalMemoryService{

	/**
	 * Each service instance builds its own dao, so whether two instances see the same stored data
	 * depends on LocalMemoryDaoImpl.
	 */
	private LocalMemoryDao localMemoryDao = new LocalMemoryDaoImpl();
	
	@Override
	public void cacheLoginNewForm1(CsLoginNewForm1 loginForm1) {
		localMemoryDao.saveLoginForm1(loginForm1);
	}

	@Override
	public void cacheLoginNewForm2(CsLoginNewForm2 loginForm2) {
		localMemoryDao.saveLoginForm2(loginForm2);
	}

	@Override
	public String getMemoryKey() {
		return localMemoryDao.getMemoryKey();
	}

	@Override
	public Integer getStoredCount() {
		return localMemoryDao.getStoredCount();
	}

	@Override
	public PcCustomerInfo getCustomerInfo() {
		return localMemoryDao.getCustomerInfo();
	}

	@Override
	public void saveCustomerInfo(PcCustomerInfo customerInfo) {
		localMemoryDao.saveCustomerInfo(customerInfo);
	}

	@Override
	public void saveMarketingIndex(CcMarketingIndexForm form) {
		// A null form returns before the dao is called, so the stored marketing index is left as
		// it was.
		if(form == null){
			return;
		}
		localMemoryDao.saveMarketingIndex(form);
	}

	@Override
	public CcMarketingIndexForm getMarketingIndex() {
		return localMemoryDao.getMarketingIndex();
	}

	@Override
	public void saveVisitorInfoList(List<TdVisitorInfoForm> visitorInfoList) {
		// A null list returns before the dao is called, so the stored visitor list is not touched.
		if(visitorInfoList == null){
			return;
		}
		localMemoryDao.saveVisitorInfoList(visitorInfoList);
	}

	@Override
	public List<PcAutoResponseForm> getAutoResponseList() {
		return localMemoryDao.getAutoResponseList();
	}

	@Override
	public void saveAutoResponseList(List<PcAutoResponseForm> autoResponseList) {
		localMemoryDao.saveAutoResponseList(autoResponseList);
	}

	@Override
	public List<PcStatusResponseForm> getStatusResponseList() {
		return localMemoryDao.getStatusResponseList();
	}

	@Override
	public List<PcStatusResponseDetailForm> getStatusResponseDetailList() {
		return localMemoryDao.getStatusResponseDetailList();
	}

	@Override
	public void saveStatusResponseList(List<PcStatusResponseForm> statusResponseList) {
		localMemoryDao.saveStatusResponseList(statusResponseList);
	}

	@Override
	public OnlineCsVersionForm getOnlineCsVersion() {
		return localMemoryDao.getOnlineCsVersion();
	}

	@Override
	public void saveStatusResponseDetailList(List<PcStatusResponseDetailForm> statusResponse2List) {
		localMemoryDao.saveStatusResponseDetailList(statusResponse2List);
	}

	/**
	 * Handles three cases, in priority order: this recId is already stored, this visitorId is
	 * stored under another recId (a returning visitor), or neither (a new visitor). All three end
	 * by saving the given form. The old recId is returned only in the second case; otherwise the
	 * result is null.
	 */
	@Override
	public Long saveVisitorInfo(TdVisitorInfoForm visitorInfo) {
		Long oldSessionRecId = null;
		if(visitorInfo == null){
			return oldSessionRecId;
		}
		try{
			Long newRecId = visitorInfo.getRecId();
			String visitorId = visitorInfo.getVisitorId();
			
			// The old recId is looked up by visitorId and the existing record by the new recId,
			// both before anything is changed, so the branch choice reflects the dao state at
			// entry.
			Long tempOldRecId = localMemoryDao.getRecIdByVisitorId(visitorId);
			TdVisitorInfoForm tempNewInfo = localMemoryDao.getVisitorInfo(newRecId);
			
			// The recId is already stored, so the stored name and enter time are copied back. The
			// name is not decorated again, because decoration appends the IP suffix and doing it
			// twice would add a second suffix.
			if(tempNewInfo != null){
				PrintInfoUtil.print("访客recId存在 visitorId:"+visitorId+"  newRecId:"+newRecId+"  oldRecId:"+tempOldRecId);
				
				visitorInfo.setVisitorName(tempNewInfo.getVisitorName());
				visitorInfo.setCsEnterTime(tempNewInfo.getCsEnterTime());
			}else if(tempOldRecId != null){
				PrintInfoUtil.print("访客visitorId存在 visitorId:"+visitorId+"  newRecId:"+newRecId+"  oldRecId:"+tempOldRecId);
				
				TdVisitorInfoForm tempOldInfo = localMemoryDao.getVisitorInfo(tempOldRecId);
				
				// If the old record is gone, enter time, preCsId, page count and dialog type are
				// left as the caller set them. Only the name, leave time and recId mapping below
				// are still updated.
				if(tempOldInfo != null){
					visitorInfo.setCsEnterTime(new Date().getTime());
					visitorInfo.setPreCsId(tempOldInfo.getPreCsId());
					visitorInfo.setCurVisitorPages(1);
					visitorInfo.setDialogType("dt_v_ov");
				}
				
				//修改访客名称
				decorateVisitorName(visitorInfo);
				
				//清空离开时间
				visitorInfo.setLeaveTime(null);
				//重置flag
				localMemoryDao.setVisitorFlag(tempOldRecId, true);
				//换成新的 recId
				localMemoryDao.putVisitorRecId(visitorId, newRecId);
				
				// Returned so the caller can see which earlier session this visitor replaced.
				oldSessionRecId = tempOldRecId;
			}else{
				// Neither the recId nor the visitorId is known, so the name is decorated, the
				// enter time is set to now and the visitorId is mapped to the new recId.
				PrintInfoUtil.print("新的访客  visitorId:"+visitorId+"  newRecId:"+newRecId+"  oldRecId:"+tempOldRecId);
				
				//修改访客名称
				decorateVisitorName(visitorInfo);
				
				visitorInfo.setCsEnterTime(new Date().getTime());
				
				localMemoryDao.putVisitorRecId(visitorId, newRecId);
			}
			// Runs after whichever branch was taken, so the mutations above are part of what is
			// stored.
			localMemoryDao.saveVisitorInfo(visitorInfo);
		}catch(Exception ex){
			// Exceptions are logged and swallowed. If the final save throws in the
			// returning-visitor branch, the old recId has already been assigned and is still
			// returned.
			PrintInfoUtil.printError("保存临时访客信息出错！", ex);
		}
		return oldSessionRecId;
	}

	/**
	 * Appends the dao's IP suffix for the source IP to the visitor name. Only when the
	 * RE_OCVIEWAREA privilege is disabled is the name first passed through
	 * KSUtil.formatVisitorName. The form is changed in place.
	 */
	private void decorateVisitorName(TdVisitorInfoForm visitorInfo){
		boolean r = localMemoryDao.isPrivilegeEnabled(Privileges.RE_OCVIEWAREA.name());
		
		String newName = "";
		String tempName = "";
		if(!r){
			tempName = KSUtil.formatVisitorName(visitorInfo.getVisitorName());
			newName = tempName + localMemoryDao.getIpSuffix(visitorInfo.getSourceIp());
		}else{
			tempName = visitorInfo.getVisitorName();
			newName = tempName + localMemoryDao.getIpSuffix(visitorInfo.getSourceIp());
		}
		visitorInfo.setVisitorName(newName);
	}
	
	/**
	 * The argument must be non-null, because getRecId is called on it directly. The result is null
	 * when the recId is null or no record is stored for it; otherwise it is the updated record.
	 */
	@Override
	public TdVisitorInfoForm updateVisitorStatus(TdVisitorInfoSubForm visitorInfoVo) {
		TdVisitorInfoForm visitorInfo = null;
		Long recId = visitorInfoVo.getRecId();
		if(recId == null){
			return visitorInfo;
		}
		visitorInfo = localMemoryDao.getVisitorInfo(recId);
		if(visitorInfo == null){
			return visitorInfo;
		}
		
		Integer oldStatus = visitorInfo.getCurStatus();
		// The current agent is moved into preCsId only when the old status is 1. For example, a
		// status-1 record with curCsId 7 gets preCsId 7 before curCsId is overwritten; with any
		// other status, preCsId keeps its value.
		if(NumberUtils.equalsInt(oldStatus, 1)){
			visitorInfo.setPreCsId(visitorInfo.getCurCsId());
		}
		visitorInfo.setCurCsId(visitorInfoVo.getCurCsId());
		visitorInfo.setCurStatus(visitorInfoVo.getCurStatus());
		visitorInfo.setIsRobotReceive(visitorInfoVo.getIsRobotReceive());
		visitorInfo.setGroupId(visitorInfoVo.getGroupId());
		// The leave time is stamped with the current time on every call, whatever the new status
		// is.
		visitorInfo.setLeaveTime(new Date());
		
		// A null info in the update keeps the stored info, while the other fields above are
		// overwritten even with nulls.
		if(visitorInfoVo.getInfo() != null){
			visitorInfo.setInfo(visitorInfoVo.getInfo());
		}
		
		localMemoryDao.updateVisitorRecord(recId);
		
		// Stores the record's previous recId and dialog time under its visitorId.
		// resetVisitorRecId later overwrites this same entry with {-1L, null}.
		localMemoryDao.saveVisitorPairInfo(visitorInfo.getVisitorId(), new Object[]{visitorInfo.getPreRecId(),visitorInfo.getPreDiaTime()});
		
		return visitorInfo;
	}

	/**
	 * Builds a map keyed by recId from the dao list, skipping null entries and entries with a null
	 * recId. If two entries share a recId, the later one wins. The dao list must be non-null.
	 */
	@Override
	public Map<Long, TdVisitorInfoForm> getVisitorInfoMap() {
		Map<Long, TdVisitorInfoForm> visitorInfoMap = new HashMap<Long, TdVisitorInfoForm>();
		List<TdVisitorInfoForm> visitorInfos = localMemoryDao.getVisitorInfoList();
		for(TdVisitorInfoForm visitorInfo : visitorInfos){
			if(visitorInfo != null && visitorInfo.getRecId() != null){
				visitorInfoMap.put(visitorInfo.getRecId(), visitorInfo);
			}
		}
		return visitorInfoMap;
	}

	@Override
	public List<TdVisitorInfoForm> getVisitorInfoList() {
		return localMemoryDao.getVisitorInfoList();
	}

	/**
	 * Keeps visitors with no curCsId. The personal settings "a_ad_e" and "a_ad_v" are read on
	 * every call. When "a_ad_e" is on, visitors with status 6 whose leave time is at least
	 * "a_ad_v" minutes ago are dropped.
	 */
	@Override
	public List<TdVisitorInfoForm> getUnassignedVisitors() {
		Date curTime = new Date();
		boolean a_ad_e_h = BizConfig.getInstance().getPersonalBoolean("a_ad_e");
		int a_ad_v_h = BizConfig.getInstance().getPersonalInt("a_ad_v");
		
		List<TdVisitorInfoForm> visitorInfoList = new ArrayList<TdVisitorInfoForm>();
		List<TdVisitorInfoForm> tempVisitorInfoList = getVisitorInfoList();
		for(TdVisitorInfoForm visitorInfo : tempVisitorInfoList){
			if(visitorInfo == null){
				continue;
			}
			//排除已经分配客服的访客
			if(visitorInfo.getCurCsId() != null){
				continue;
			}
			
			if(a_ad_e_h && NumberUtils.equalsInt(visitorInfo.getCurStatus(), 6)){
				Date leaveTime = visitorInfo.getLeaveTime();
				//离开时间超过设定的分钟数则跳过
				if(leaveTime != null && ((curTime.getTime() - leaveTime.getTime()) / 1000) >= a_ad_v_h * 60){
					continue;
				}
			}
			visitorInfoList.add(visitorInfo);
		}
		return visitorInfoList;
	}

	/**
	 * Returns the non-null visitors whose current status equals the argument under
	 * NumberUtils.isEqual, keeping the dao list order.
	 */
	@Override
	public List<TdVisitorInfoForm> getVisitorsByStatus(Integer status) {
		List<TdVisitorInfoForm> visitorInfoList = new ArrayList<TdVisitorInfoForm>();
		List<TdVisitorInfoForm> tempVisitorInfoList = getVisitorInfoList();
		for(TdVisitorInfoForm visitorInfo : tempVisitorInfoList){
			if(visitorInfo == null){
				continue;
			}
			if(NumberUtils.isEqual(status, visitorInfo.getCurStatus())){
				visitorInfoList.add(visitorInfo);
			}
		}
		return visitorInfoList;
	}

	@Override
	public TdVisitorInfoForm getVisitorInfo(Long recId) {
		// A null recId returns null without calling the dao.
		if(recId != null){
			return localMemoryDao.getVisitorInfo(recId);
		}
		return null;
	}

	@Override
	public Long getRecIdByVisitorId(String visitorId) {
		return localMemoryDao.getRecIdByVisitorId(visitorId);
	}

	@Override
	public Object[] getVisitorPairInfo(String visitorId) {
		return localMemoryDao.getVisitorPairInfo(visitorId);
	}

	/**
	 * Clears the flag that saveVisitorInfo sets to true on the old recId of a returning visitor.
	 */
	@Override
	public void clearVisitorFlag(Long recId) {
		localMemoryDao.setVisitorFlag(recId, false);
	}

	@Override
	public Integer getStoredInteger(String key) {
		// An empty key returns null without calling the dao.
		if(KSUtil.isEmpty(key)){
			return null;
		}
		return localMemoryDao.getStoredInteger(key);
	}

	@Override
	public void putStoredInteger(String key, Integer value) {
		// An empty key or a null value is ignored, so null can never be stored through this
		// method.
		if(KSUtil.isEmpty(key) || value == null){
			return;
		}
		
		localMemoryDao.putStoredInteger(key, value);
	}

	@Override
	public Map<Long, Integer> getVisitorStatusMap() {
		return localMemoryDao.getVisitorStatusMap();
	}

	@Override
	public boolean isPrivilegeEnabled(String key) {
		return localMemoryDao.isPrivilegeEnabled(key);
	}

	@Override
	public boolean isConfigEnabled(String key) {
		return localMemoryDao.isConfigEnabled(key);
	}

	@Override
	public List<McVisitorCardColumnForm> getVisitorCardColumns() {
		return localMemoryDao.getVisitorCardColumns();
	}
	
	@Override
	public void saveVisitorCardColumns(List<McVisitorCardColumnForm> visitorCardColumnList) {
		localMemoryDao.saveVisitorCardColumns(visitorCardColumnList);
	}

	@Override
	public List<McVisitorCardColumnSubForm> getVisitorCardColumnSubs() {
		return localMemoryDao.getVisitorCardColumnSubs();
	}

	@Override
	public void saveVisitorCardColumnSubs(List<McVisitorCardColumnSubForm> visitorCardColumnSubList) {
		localMemoryDao.saveVisitorCardColumnSubs(visitorCardColumnSubList);
	}

	@Override
	public List<McCompanySiteInfoForm> getCompanySiteInfos() {
		return localMemoryDao.getCompanySiteInfos();
	}

	@Override
	public void saveCompanySiteInfos(List<McCompanySiteInfoForm> companySiteInfoList) {
		localMemoryDao.saveCompanySiteInfos(companySiteInfoList);
	}

	/**
	 * Scans linearly and returns the first site whose siteId matches, or null. Unlike
	 * getClientType there is no null check, so the dao must return a non-null list with non-null
	 * entries.
	 */
	@Override
	public McCompanySiteInfoForm getCompanySiteInfo(Integer siteId) {
		List<McCompanySiteInfoForm> companySiteInfoList = getCompanySiteInfos();
		for(McCompanySiteInfoForm siteInfo : companySiteInfoList){
			if(NumberUtils.isEqual(siteInfo.getSiteId(), siteId)){
				return siteInfo;
			}
		}
		return null;
	}

	@Override
	public List<OcCustomerSiteAndAreaForm> getCustomerSiteAreas() {
		return localMemoryDao.getCustomerSiteAreas();
	}

	@Override
	public String getAreaNameById(Integer areaId) {
		return localMemoryDao.getAreaNameById(areaId);
	}

	@Override
	public McChatWinFontColorForm getChatWinFontColor() {
		return localMemoryDao.getChatWinFontColor();
	}

	@Override
	public void saveClientTypes(List<CrmClientTypeForm> crmClientTypesList) {
		localMemoryDao.saveClientTypes(crmClientTypesList);
	}

	@Override
	public List<CrmClientTypeForm> getClientTypes() {
		return localMemoryDao.getClientTypes();
	}

	/**
	 * Returns the first client type whose type id matches, or null when there is no list or no
	 * match.
	 */
	@Override
	public CrmClientTypeForm getClientType(Integer typeId) {
		List<CrmClientTypeForm> clientTypes = getClientTypes();
		if(clientTypes == null){
			return null;
		}
		for(CrmClientTypeForm clientType : clientTypes){
			if(NumberUtils.isEqual(clientType.getTypeid(), typeId)){
				return clientType;
			}
		}
		return null;
	}

	@Override
	public List<McDepartmentInfoForm> getDepartmentInfos() {
		return localMemoryDao.getDepartmentInfos();
	}

	@Override
	public void saveDepartmentInfos(List<McDepartmentInfoForm> departmentInfoList) {
		localMemoryDao.saveDepartmentInfos(departmentInfoList);
	}

	@Override
	public void saveCustomerInfoList(List<PcCustomerInfo> customerInfoList) {
		localMemoryDao.saveCustomerInfoList(customerInfoList);
	}

	@Override
	public List<PcCustomerInfo> getCustomerInfoPool() {
		return localMemoryDao.getCustomerInfoPool();
	}
	
	@Override
	public List<PcCustomerInfo> getOnlineCustomerList() {
		return localMemoryDao.getOnlineCustomerList();
	}

	@Override
	public String getCustomerNameById(Integer customerId) {
		return localMemoryDao.getCustomerNameById(customerId);
	}

	@Override
	public List<PcCustomerInfo> getCustomerInfoList() {
		return localMemoryDao.getCustomerInfoList();
	}

	/**
	 * Looks up each id and passes the customers found, in id order, to saveSelectedCustomers.
	 * Unknown ids are dropped and repeated ids give repeated entries. The id list must be
	 * non-null.
	 */
	@Override
	public void saveCustomersByIds(List<Integer> customerIdList) {
		List<PcCustomerInfo> list = new ArrayList<PcCustomerInfo>();
		for(Integer customerId : customerIdList){
			PcCustomerInfo customer = localMemoryDao.getCustomerInfoById(customerId);
			if(customer != null){
				list.add(customer);
			}
		}
		localMemoryDao.saveSelectedCustomers(list);
	}

	@Override
	public PcCustomerInfo getCustomerInfoById(Integer customerId) {
		return localMemoryDao.getCustomerInfoById(customerId);
	}

	@Override
	public List<Integer> getCustomerIds() {
		return localMemoryDao.getCustomerIds();
	}

	@Override
	public void saveCustomerIds(List<Integer> customerIds) {
		localMemoryDao.saveCustomerIds(customerIds);
	}

	/**
	 * Groups customers by status 1, 2 and 3, with every other status last, keeping the original
	 * order within each group. For example, statuses [3,1,5,1] come out as [1,1,3,5]. Null entries
	 * are skipped, and a null list gives an empty list.
	 */
	@Override
	public List<PcCustomerInfo> getCustomersSortedByStatus() {
		List<PcCustomerInfo> tempList = getCustomerInfoList();
		if(tempList == null){
			return new ArrayList<PcCustomerInfo>();
		}
		List<PcCustomerInfo> list1 = new ArrayList<PcCustomerInfo>();
		List<PcCustomerInfo> list2 = new ArrayList<PcCustomerInfo>();
		List<PcCustomerInfo> list3 = new ArrayList<PcCustomerInfo>();
		List<PcCustomerInfo> list4 = new ArrayList<PcCustomerInfo>();
		for(PcCustomerInfo customer : tempList){
			if(customer == null){
				continue;
			}
			switch (customer.getStatus()) {
			case 1:
				list1.add(customer);
				break;
			case 2:
				list2.add(customer);
				break;
			case 3:
				list3.add(customer);
				break;
			default:
				list4.add(customer);
				break;
			}
		}
		List<PcCustomerInfo> result = new ArrayList<PcCustomerInfo>();
		result.addAll(list1);
		result.addAll(list2);
		result.addAll(list3);
		result.addAll(list4);
		return result;
	}

	@Override
	public void saveCommonLangTypes(List<CcCommonLangTypeForm> commonLangTypeList) {
		localMemoryDao.saveCommonLangTypes(commonLangTypeList);
	}

	@Override
	public List<CcCommonLangTypeForm> getCommonLangTypes() {
		return localMemoryDao.getCommonLangTypes();
	}

	/**
	 * An empty flag gives personal types (belongType 1 with compCsId equal to csId) followed by
	 * company types (belongType 0 with compCsId equal to visitorId). A flag containing "C" gives
	 * only the personal types. Any other flag has "P" removed and is converted to an integer, then
	 * matched against company types; for example, "P12" selects belongType 0 entries with compCsId
	 * 12.
	 */
	@Override
	public List<CcCommonLangTypeForm> getCommonLangTypesByScope(Integer csId, Integer visitorId, String flag) {
		List<CcCommonLangTypeForm> result = new ArrayList<CcCommonLangTypeForm>();
		
		List<CcCommonLangTypeForm> tempList = localMemoryDao.getCommonLangTypes();
		if(tempList == null){
			return result;
		}
		
		if(KSUtil.isEmpty(flag)){
			List<CcCommonLangTypeForm> personalList = new ArrayList<CcCommonLangTypeForm>();
			List<CcCommonLangTypeForm> companyList = new ArrayList<CcCommonLangTypeForm>();
			for(CcCommonLangTypeForm commonLangTypes : tempList){
				if(commonLangTypes == null){
					continue;
				}
				//个人级别
				if(NumberUtils.isEqual(1, commonLangTypes.getBelongType()) && NumberUtils.isEqual(csId, commonLangTypes.getCompCsId())){
					personalList.add(commonLangTypes);
				}else if(NumberUtils.isEqual(0, commonLangTypes.getBelongType()) && NumberUtils.isEqual(visitorId, commonLangTypes.getCompCsId())){
					companyList.add(commonLangTypes);
				}
			}
			result.addAll(personalList);
			result.addAll(companyList);
		}else if(flag.indexOf("C") != -1){
			for(CcCommonLangTypeForm commonLangTypes : tempList){
				if(commonLangTypes == null){
					continue;
				}
				//个人级别
				if(NumberUtils.isEqual(1, commonLangTypes.getBelongType()) && NumberUtils.isEqual(csId, commonLangTypes.getCompCsId())){
					result.add(commonLangTypes);
				}
			}
		}else{
			Integer compCsId = KSUtil.toInteger((Object)flag.replace("P", ""));
			for(CcCommonLangTypeForm commonLangTypes : tempList){
				if(commonLangTypes == null){
					continue;
				}
				//公司级别
				if(NumberUtils.isEqual(0, commonLangTypes.getBelongType()) && NumberUtils.isEqual(compCsId, commonLangTypes.getCompCsId())){
					result.add(commonLangTypes);
				}
			}
		}
		return result;
	}

	@Override
	public List<CcRobotKnowTypeForm> getRobotKnowTypes() {
		return localMemoryDao.getRobotKnowTypes();
	}

	@Override
	public void saveRobotKnowTypes(List<CcRobotKnowTypeForm> robotKnowTypeList) {
		localMemoryDao.saveRobotKnowTypes(robotKnowTypeList);
	}

	/**
	 * A null language returns null; otherwise the result is never null, and it is "" when nothing
	 * matches. Every non-null entry must have a non-null language type, because equals is called
	 * on it.
	 */
	@Override
	public String getAutoWelcomeText(String language, boolean all) {
		if(language == null) return null;
		
		StringBuffer sb = new StringBuffer();
		
		List<PcAutoResponseForm> autoResponseList = localMemoryDao.getAutoResponseList();
		if(autoResponseList != null) {
			for(PcAutoResponseForm autoRes : autoResponseList) {
				if(autoRes == null || !autoRes.getLanguageType().equals(language)){
					continue;
				}
				if(KSUtil.isTrue(autoRes.getEnabled())){
					// Each appended text is followed by "§", so two enabled texts "a" and "b" give
					// "a§b§". The second welcome text is included only when all is false and
					// enabled2 is true.
					sb.append(KSUtil.toStr(autoRes.getAutoWelcome())).append("§");
				}
				if(!all  && KSUtil.isTrue(autoRes.getEnabled2())){
					sb.append(KSUtil.toStr(autoRes.getAutoWelcome2())).append("§");
				}
			}
		}
		
		return sb.toString();
	}

	/**
	 * A null recId, or no record stored under it, returns without any change. Otherwise the
	 * record's visitorId is used to overwrite its pair info with {-1L, null}.
	 */
	@Override
	public void resetVisitorRecId(Long oldRecId) {
		if(oldRecId == null){
			return;
		}
		//找到旧记录，将该 visitorId 对应的 recId 重置为-1
		TdVisitorInfoForm visitorInfo = getVisitorInfo(oldRecId);
		if(visitorInfo == null){
			return;
		}
		localMemoryDao.saveVisitorPairInfo(visitorInfo.getVisitorId(), new Object[]{-1L,null});
	}

	
}
