/*
 * Stores the desktop client's local data in .dat files and reads it back, passing every read and
 * write through one LocalFileDao. The data kept here is the cluster address map, the users who
 * have logged in, the last login user, company and personal common phrases, history report
 * settings, custom invitations, saved URLs, email accounts and the last dialog records. The three
 * user-path files are fixed when the class loads, while the other paths are built on each call
 * from FileUtil.getFilePath() and the company, user or dialog ids. Load methods start from an
 * empty default and return it when the file is missing or empty, and they log other errors. Apart
 * from saveCommonUrls, which rethrows, save methods only log their failures. The class also builds
 * the default history report layouts as Object arrays, and it deletes dialog records in a
 * background Eclipse Job.
 */
package cn.jalsavel.service.local.impl;

import cn.jalsavel.cs.bean.EmailAccount;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalFileDao;
import cn.jalsavel.dao.local.impl.LocalFileDaoImpl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalFileService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.individual.PcCommonUrlForm;
import cn.jalsavel.web.form.individual.PcCustomInviteForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Holds no mutable state of its own beyond the DAO field, so each call builds its path, does one
 * DAO operation and handles its own errors.
 */
public class LocalFileServiceImpl implements LocalFileService {

	/**
	 * These paths are built once, when the class loads, from FileUtil.getUserPath(). Later changes
	 * to that path are not seen.
	 */
	private static final String compServerPath = FileUtil.getUserPath() + "/compServer.dat";//最近集群地址
	private static final String allUsersPath = FileUtil.getUserPath() + "/allUsers.dat";//所有登录过的用户
	private static final String lastUserPath = FileUtil.getUserPath() + "/lastUser.dat";//保存最近登录的用户
	/**
	 * Each service instance creates its own DAO, and every file read and write in this class goes
	 * through it.
	 */
	private LocalFileDao localFileDao = new LocalFileDaoImpl();

	/**
	 * 最近集群地址
	 */
	@Override
	public void saveCompServerMap(Map<String, String> compServerMap) {
		// Throwable is caught here, so Errors as well as Exceptions end in deleting the file,
		// while the other save methods catch only Exception.
		try {
			localFileDao.saveMap(compServerPath, (Map)compServerMap);
		}catch (Throwable e) {
			// Deleting the file after a failed write means the next loadCompServerMap hits
			// FileNotFoundException and returns an empty map instead of reading the file left by
			// the failed write.
			File compServerPathFile = new File(compServerPath);
			if(compServerPathFile.exists()){
				compServerPathFile.delete();
			}
			PrintInfoUtil.print("保存compId最后一次成功获取serverId的集群地址出错！", e);
		}
	}

	@Override
	public Map<String, String> loadCompServerMap() {
		Map<String, String> compServerMap = new HashMap<String,String>();
		try {
			// The raw Map cast is unchecked: because of erasure, entry types are not verified
			// here, and a non-String entry would only fail where it is used.
			compServerMap = (Map)localFileDao.loadMap(compServerPath);
		}catch (FileNotFoundException e) {//文件未找到错误
		}catch (EOFException e) {//文件为空错误
		}catch (Exception e) {
			// FileNotFoundException and EOFException are the expected first-run and empty-file
			// cases and are silenced, so only other errors are logged; in every error case the
			// empty map from above is returned.
			PrintInfoUtil.print("获取compId最后一次成功获取serverId的集群地址出错", e);
		}
		return compServerMap;
	}

	/**
	 * 所有登录过的用户
	 */
	@Override
	public void saveAllLoginUsers(List<LoginUserInfo> userInfoList) {
		try {
			localFileDao.saveUserInfoList(allUsersPath, userInfoList);
		}catch (Exception e) {
			// As in saveCompServerMap, a failed write removes the file so the next load falls back
			// to an empty list.
			File allUsersPathFile = new File(allUsersPath);
			if(allUsersPathFile.exists()){
				allUsersPathFile.delete();
			}
			PrintInfoUtil.print("保存所有登录用户信息出错！", e);
		}
	}

	@Override
	public List<LoginUserInfo> loadAllLoginUsers() {
		// The empty list is returned when the file is missing, empty or unreadable.
		List<LoginUserInfo> userInfoList = new ArrayList<LoginUserInfo>();
		try {
			userInfoList = localFileDao.loadUserInfoList(allUsersPath);
		}catch (FileNotFoundException e) {//文件未找到错误
		}catch (EOFException e) {//文件为空错误
		}catch (Exception e) {
			PrintInfoUtil.print("获取所有登录用户信息出错", e);
		}
		return userInfoList;
	}

	/**
	 * 最后一次登录用户信息
	 */
	@Override
	public void saveLastLoginUser(LoginUserInfo lastLoginUser) {
		try {
			// The file is created before the DAO writes it, and unlike the two saves above, a
			// failed write here does not delete the file.
			FileUtil.createFile(lastUserPath);
			localFileDao.saveUserInfo(lastUserPath, lastLoginUser);
		}catch (Exception e) {
			PrintInfoUtil.print("保存最后一次登录用户信息出错!", e);
		}
	}

	@Override
	public LoginUserInfo loadLastLoginUser() {
		LoginUserInfo userInfo = new LoginUserInfo();
		try {
			userInfo = localFileDao.loadUserInfo(lastUserPath);
		}catch (FileNotFoundException e) {//文件未找到错误
		}catch (EOFException e) {//文件为空错误
		}catch (Exception e) {
			PrintInfoUtil.print("获取最后一次登录信息出错!", e);
		}
		// A null from the DAO is replaced as well, so this method never returns null.
		if(userInfo==null){
			userInfo = new LoginUserInfo();
		}
		return userInfo;
	}


	/**
	 * 公司和坐席常用语
	 */
	@Override
	public void saveCommonLangs(Integer compId, Integer userId, List<CcCommonLangForm> commonLangList) {
		// A null list returns without touching either file, but an empty list still goes through
		// both saves with empty lists.
		if(commonLangList==null){
			return;
		}
		try {
			List<CcCommonLangForm> commCommonLangList = new ArrayList<CcCommonLangForm>();
			List<CcCommonLangForm> servCommonLangList = new ArrayList<CcCommonLangForm>();
			for(CcCommonLangForm langForm:commonLangList){
				// Entries that are null or have no compCsId are dropped and written to neither
				// file.
				if(langForm==null||langForm.getCompCsId()==null){
					continue;
				}
				// A belongType of 1 routes the phrase to the company file, and any other value
				// routes it to the personal file.
				if(NumberUtils.isEqualsInt(langForm.getBelongType(), 1)){
					commCommonLangList.add(langForm);
				}else{
					servCommonLangList.add(langForm);
				}
			}
			saveCompCommonLangs(compId, userId, commCommonLangList);
			// userId is passed as both the folder owner and the file owner, matching the
			// loadServiceCommonLangs(compId, userId, userId) call in loadCompAndPersonalLangs.
			saveServiceCommonLangs(compId, userId, userId, servCommonLangList);
		}catch (Exception   e) {
			PrintInfoUtil.print("保存公司和自己的常用语出错！", e);
		}
	}

	@Override
	public void saveCompCommonLangs(Integer compId, Integer userId,List<CcCommonLangForm> commonLangList) {
		try {
			// Example: compId 5 and userId 20 give <filePath>/5/1120/words/5C.dat. A null compId
			// or userId fails on the unboxing in userId+1100, and the error is only logged.
			String filePathC = FileUtil.getFilePath()+"/"+compId+"/"+(userId+1100)+"/words/"+compId+"C.dat";
			// If createFile or the write throws, nothing is rethrown; the caller sees no failure
			// apart from the log.
			FileUtil.createFile(filePathC);
			//保存该文件
			localFileDao.saveCommonLangList(filePathC, commonLangList);
		}catch (Exception e) {
			PrintInfoUtil.print("保存公司常用语出错！", e);
		}
	}

	@Override
	public void saveServiceCommonLangs(Integer compId, Integer userId, Integer coreUserId,List<CcCommonLangForm> commonLangList) {
		try {
			// The folder comes from userId and the file name from coreUserId, both offset by 1100.
			// For example, compId 5, userId 20 and coreUserId 30 give /5/1120/words/1130P.dat.
			String filePathP = FileUtil.getFilePath()+"/"+compId+"/"+(userId+1100)+"/words/"+(coreUserId+1100)+"P.dat";
			FileUtil.createFile(filePathP);
			localFileDao.saveCommonLangList(filePathP, commonLangList);
		}catch (Exception e) {
			PrintInfoUtil.print("保存客服常用语出错！", e);
		}
	}

	@Override
	public List<CcCommonLangForm> loadCompAndPersonalLangs(Integer compId, Integer userId) {
		List<CcCommonLangForm> commonLangList = new ArrayList<CcCommonLangForm>();
		// An empty file counts as no phrases for that file. Company entries come before personal ones.
		try {
			//读取公司的文件
			List<CcCommonLangForm> compList = loadCompCommonLangs(compId, userId);
			
			//读取自己的文件
			List<CcCommonLangForm> perList = loadServiceCommonLangs(compId, userId, userId);
			
			// Each loader handles its own errors, so failures here come from a null list: a null
			// company list leaves the result empty, and a null personal list leaves only the
			// company entries.
			commonLangList.addAll(compList);
			commonLangList.addAll(perList);
		}catch (Exception e) {
			PrintInfoUtil.print("获取公司+个人常用语信息出错!", e);
		}
		return commonLangList;
	}

	@Override
	public List<CcCommonLangForm> loadCompCommonLangs(Integer compId, Integer userId) {
		List<CcCommonLangForm> commonLangList = new ArrayList<CcCommonLangForm>();
		try {
			// This path must stay identical to the one in saveCompCommonLangs or saved phrases
			// will not be read back.
			String filePath = FileUtil.getFilePath()+"/"+compId+"/"+(userId+1100)+"/words/"+compId+"C.dat";
			// createFile runs even on a read, and FileNotFoundException has no separate catch
			// here, so a file that is still missing is logged like any other error.
			FileUtil.createFile(filePath);
			commonLangList = localFileDao.loadCommonLangList(filePath);
		}catch (EOFException e) {//文件为空错误
		}catch (Exception e) {
			PrintInfoUtil.print("获取公司常用语信息出错!", e);
		}
		return commonLangList;
	}

	@Override
	public List<CcCommonLangForm> loadServiceCommonLangs(Integer compId, Integer userId,Integer coreUserId) {
		List<CcCommonLangForm> commonLangList = new ArrayList<CcCommonLangForm>();
		try {
			// The folder and file name use the same +1100 offsets as saveServiceCommonLangs, and
			// the two must change together.
			String filePath = FileUtil.getFilePath()+"/"+compId+"/"+(userId+1100)+"/words/"+(coreUserId+1100)+"P.dat";
			FileUtil.createFile(filePath);
			commonLangList = localFileDao.loadCommonLangList(filePath);
		}catch (EOFException e) {//文件为空错误
		}catch (Exception e) {
			PrintInfoUtil.print("获取客服常用语信息出错!", e);
		}
		return commonLangList;
	}


	/**
	 * 读取访客历史对话记录报表的自定义配置
	 */
	@Override
	public List<Object[]> loadHistoryReports(Integer compId, Integer userId) {
		List<Object[]> customReports = new ArrayList<Object[]>();
		try {
			// The file is found by KSStringUtil.getbackupFile from the base path, file name and
			// ids; saveHistoryReports makes the same call, and the two must keep the same
			// arguments to share one file.
			File historyFile = KSStringUtil.getbackupFile(FileUtil.getFilePath()+"/", "historyReports.dat", compId, userId);
			if(!historyFile.exists()){
				FileUtil.createFile(historyFile);
			}
			// Each row is an Object array in the report layout built by createDefaultReport and
			// getDefaultReports.
			customReports = localFileDao.loadRecordRows(historyFile.getAbsolutePath());
		}catch (EOFException e) {//文件为空错误
		}catch (Exception e) {
			PrintInfoUtil.print("获取访客历史对话记录报表出错!", e);
		}
		return customReports;
	}

	@Override
	public void saveHistoryReports(Integer compId, Integer userId, List<Object[]> customReports) {
		try {
			File historyFile = KSStringUtil.getbackupFile(FileUtil.getFilePath()+"/", "historyReports.dat", compId, userId);
			if(!historyFile.exists()){
				FileUtil.createFile(historyFile);
			}
			String filePath = historyFile.getAbsolutePath();
			localFileDao.saveRecordRows(filePath, customReports);
		}catch (Exception e) {
			PrintInfoUtil.print("保存访客历史对话记录报表出错!", e);
		}
	}

	/**
	 * 创建默认报表
	 */
	@Override
	public Object[] createDefaultReport(){
		// A report is a four-slot array: display name, report type key, List<Integer> of selected
		// column ids in display order, and the column descriptor list from buildReportColumns.
		Object objs[] = new Object[4];
		objs[0] = "";
		objs[1] = "REPORT_TYPE_ALL";
		// With no column ids, buildReportColumns returns all 58 descriptors (ids 0 to 57), each
		// marked "false".
		objs[2] = toIntegerList(new int[0]);
		objs[3] = buildReportColumns(objs[2]);
		return objs;
	}
	
	
	/**
	 * 获取默认报表
	 */
	@Override
	public List<Object[]> getDefaultReports(){
		// The list holds six reports in the order default1, default3, default7, default2,
		// default4, default5, not in message-number order.
		List<Object[]> dealObj = new ArrayList<Object[]>();
		// The order inside each array matters because it becomes the leading column order. For
		// example, list 1 has 12 ids, so its report gets 12 "true" descriptors in this order
		// followed by the remaining 46 ids as "false", 58 in all.
		int neededColIds1[] = {0,2,12,17,19,18,13,6,7,5,39,46};
		int neededColIds2[] = {0,1,2,5,6,7,17,19,18,26,25,20,23,24,32,28,39,46};
		int neededColIds3[] = {0,8,9,5,6,7,17,19,18,46};
		int neededColIds4[] = {0,5,6,7,17,19,18,22,20,46};
		int neededColIds5[] = {0,5,6,7,17,19,18,20,46};
		int neededColIds6[] = {0,2,17,19,18,5,35,36,37,9,46};

		//默认报表
		Object objs[] = new Object[4];
		objs[0] = Messages.report_default1;
		objs[1] = "REPORT_TYPE_ALL";
		objs[2] = toIntegerList(neededColIds1);
		objs[3] = buildReportColumns(objs[2]);
		dealObj.add(objs);


		Object objs_3[] = new Object[4];
		objs_3[0] = Messages.report_default3;
		objs_3[1] = "REPORT_TYPE_RECEPT";
		objs_3[2] = toIntegerList(neededColIds3);
		objs_3[3] = buildReportColumns(objs_3[2]);
		dealObj.add(objs_3);

		Object objs_7[] = new Object[4];
		objs_7[0] = Messages.report_default7;
		objs_7[1] = "REPORT_TYPE_CLIENT";
		objs_7[2] = toIntegerList(neededColIds6);
		objs_7[3] = buildReportColumns(objs_7[2]);
		dealObj.add(objs_7);

		Object objs_2[] = new Object[4];
		objs_2[0] = Messages.report_default2;
		objs_2[1] = "REPORT_TYPE_ALL";
		objs_2[2] = toIntegerList(neededColIds2);
		objs_2[3] = buildReportColumns(objs_2[2]);
		dealObj.add(objs_2);

		Object objs_4[] = new Object[4];
		objs_4[0] = Messages.report_default4;
		objs_4[1] = "REPORT_TYPE_SEARCH";
		objs_4[2] = toIntegerList(neededColIds4);
		objs_4[3] = buildReportColumns(objs_4[2]);
		dealObj.add(objs_4);

		Object objs_5[] = new Object[4];
		objs_5[0] = Messages.report_default5;
		objs_5[1] = "REPORT_TYPE_FRIEND";
		objs_5[2] = toIntegerList(neededColIds5);
		objs_5[3] = buildReportColumns(objs_5[2]);
		dealObj.add(objs_5);
		
		return dealObj;
	}
	
	/**
	 * Boxes each int into a new mutable list, giving the List<Integer> that buildReportColumns
	 * casts its argument to.
	 */
	private List<Integer> toIntegerList(int[] ids){
		List<Integer> result = new ArrayList<Integer>();
		for(int id: ids){
			result.add(id);
		}
		return result;
	}
	

	/**
	 * 根据自定义的栏位，拼成报表格式
	 */
	@Override
	public Object buildReportColumns(Object objs){
		// The argument must be a List<Integer>; anything else throws ClassCastException, which is
		// not caught. The parameter objs is then reused below to hold each descriptor array.
		List<Integer> neededColIds = (List<Integer>)objs;
		//先把要排除的从数组中找出来，然后以这个为基准来行序号。使符合队列在最前面，其他的被排除在后面。
		List<Integer> exList = new ArrayList<Integer>();
		// 58 matches the switch cases 0 to 57, so adding a column needs both a new case and a
		// larger bound here.
		int maxZ = 58;
		for (int i = 0; i < maxZ; i++) {
			if(!neededColIds.contains(i)){
				exList.add(i);
				PrintInfoUtil.print("默认报表:被排除的序号----"+i);
			}
		}
		// The selected ids go first in their given order, then the excluded ids in ascending
		// order. For example, needed [5, 0] gives 5, 0, 1, 2, 3, 4, 6 up to 57.
		exList.addAll(0, neededColIds);

		String selected = "";
		List<Object> objList = new ArrayList<Object>();
		PrintInfoUtil.print("exList---"+exList.size());
		for(Integer colId:exList){
			// The selected flag is the String "true" or "false", not a Boolean.
			if(!neededColIds.contains(colId)){
				selected = "false";
			}else{
				selected = "true";
			}
			PrintInfoUtil.print("默认报表:被排除的序号[i]:"+colId+"----selected:"+selected);
			// Ids outside 0 to 57 in the needed list match no case and produce no descriptor,
			// while a duplicate id produces a duplicate descriptor.
			switch (colId) {
			case 0:
				// Each descriptor is {localized label, column key, record field name, selected
				// flag}, and its position in objList is the column's display position.
				objs = new Object[]{Messages.base_autosn,"BASE_AUTOSN","indexNo",selected};
				objList.add(objs);
				break;
			case 1:
				objs = new Object[]{Messages.visitor_id,"VISITOR_ID","visitorId",selected};
				objList.add(objs);
				break;
			case 2:
				objs = new Object[]{Messages.visitor_name,"VISITOR_NAME","visitorName",selected};
				objList.add(objs);
				break;
			case 3:
				objs = new Object[]{Messages.cust_type,"CUST_TYPE","custType",selected};
				objList.add(objs);
				break;
			case 4:
				objs = new Object[]{Messages.cust_remark,"CUST_REMARK","custRemark",selected};
				objList.add(objs);
				break;
			case 5:
				objs = new Object[]{Messages.visitor_dialog_type,"VISITOR_DIALOG_TYPE","dialogType",selected};
				objList.add(objs);
				break;
			case 6:
				objs = new Object[]{Messages.visttor_request_type,"VISTTOR_REQUEST_TYPE","requestType",selected};
				objList.add(objs);
				break;
			case 7:
				objs = new Object[]{Messages.visitor_end_type,"VISITOR_END_TYPE","endType",selected};
				objList.add(objs);
				break;
			case 8:
				objs = new Object[]{Messages.visitor_firstcsid,"VISITOR_FIRSTCSID","firstCsId",selected};
				objList.add(objs);
				break;
			case 9:
				objs = new Object[]{Messages.visitor_joincsids,"VISITOR_JOINCSIDS","joinCsIds",selected};
				objList.add(objs);
				break;
			case 10:
				objs = new Object[]{Messages.visitor_visit_first,"VISITOR_VISIT_FIRST","firstVisitTime",selected};
				objList.add(objs);
				break;
			case 11:
				objs = new Object[]{Messages.visitor_visit_pretime,"VISITOR_VISIT_PRETIME","preVisitTime",selected};
				objList.add(objs);
				break;
			case 12:
				objs = new Object[]{Messages.visitor_this_entertime,"VISITOR_THIS_ENTERTIME","curEnterTime",selected};
				objList.add(objs);
				break;
			case 13:
				objs = new Object[]{Messages.visitor_dialog_starttime,"VISITOR_DIALOG_STARTTIME","diaStartTime",selected};
				objList.add(objs);
				break;
			case 14:
				objs = new Object[]{Messages.visitor_visit_thispages,"VISITOR_VISIT_THISPAGES","curVisitorPages",selected};
				objList.add(objs);
				break;
			case 15:
				objs = new Object[]{Messages.visitor_visit_pages,"VISITOR_VISIT_PAGES","preVisitPages",selected};
				objList.add(objs);
				break;
			case 16:
				objs = new Object[]{Messages.visitor_visit_time,"VISITOR_VISIT_TIME","totalVisitTime",selected};
				objList.add(objs);
				break;
			case 17:
				objs = new Object[]{Messages.visitor_this_staytime,"VISITOR_THIS_STAYTIME","curStayTime",selected};
				objList.add(objs);
				break;
			case 18:
				objs = new Object[]{Messages.visitor_send_countserver,"VISITOR_SEND_COUNTSERVER","csSendNum",selected};
				objList.add(objs);
				break;
			case 19:
				objs = new Object[]{Messages.visitor_send_count,"VISITOR_SEND_COUNT","visitorSendNum",selected};
				objList.add(objs);
				break;
			case 20:
				objs = new Object[]{Messages.base_source_page,"BASE_SOURCE_PAGE","sourceUrl",selected};
				objList.add(objs);
				break;
			case 21:
				objs = new Object[]{Messages.visitor_searchengine,"VISITOR_SEARCHENGINE","searchEngine",selected};
				objList.add(objs);
				break;
			case 22:
				objs = new Object[]{Messages.base_keywords,"BASE_KEYWORDS","keyword",selected};
				objList.add(objs);
				break;
			case 23:
				objs = new Object[]{Messages.visitor_diapage,"VISITOR_DIAPAGE","diaPage",selected};
				objList.add(objs);
				break;
			case 24:
				objs = new Object[]{Messages.visitor_firstweb,"VISITOR_FIRSTWEB","curFirstViewPage",selected};
				objList.add(objs);
				break;
			case 25:
				objs = new Object[]{Messages.visitor_source_ip,"VISITOR_SOURCE_IP","sourceIp",selected};
				objList.add(objs);
				break;
			case 26:
				objs = new Object[]{Messages.visitor_source_province,"VISITOR_SOURCE_PROVINCE","sourceProvince",selected};
				objList.add(objs);
				break;
			case 27:
				objs = new Object[]{Messages.visitor_netcompany,"VISITOR_NETCOMPANY","sourceIpInfo",selected};
				objList.add(objs);
				break;
			case 28:
				objs = new Object[]{Messages.visitor_otherinfo,"VISITOR_OTHERINFO","info",selected};
				objList.add(objs);
				break;
			case 29:
				objs = new Object[]{Messages.visitor_assess,"VISITOR_ASSESS","serviceEvaluate",selected};
				objList.add(objs);
				break;
			case 30:
				objs = new Object[]{Messages.visitor_system_browser,"VISITOR_SYSTEM_BROWSER","browser",selected};
				objList.add(objs);
				break;
			case 31:
				objs = new Object[]{Messages.visitor_system_resolution,"VISITOR_SYSTEM_RESOLUTION","resolution",selected};
				objList.add(objs);
				break;
			case 32:
				objs = new Object[]{Messages.base_language,"BASE_LANGUAGE","language",selected};
				objList.add(objs);
				break;
			case 33:
				objs = new Object[]{Messages.visitor_system_os,"VISITOR_SYSTEM_OS","operatingSystem",selected};
				objList.add(objs);
				break;
			case 34:
				objs = new Object[]{Messages.visitor_system_displaycolor,"VISITOR_SYSTEM_DISPLAYCOLOR","displayColor",selected};
				objList.add(objs);
				break;
			case 35:
				objs = new Object[]{Messages.visitor_invitation_accepttime,"VISITOR_INVITATION_ACCEPTTIME","acceptInvite",selected};
				objList.add(objs);
				break;
			case 36:
				objs = new Object[]{Messages.visitor_invitation_refusetime,"VISITOR_INVITATION_REFUSETIME","refuseInvite",selected};
				objList.add(objs);
				break;
			case 37:
				objs = new Object[]{Messages.visitor_accepttime,"VISITOR_ACCEPTTIME","dirDiaCount",selected};
				objList.add(objs);
				break;
			case 38:
				objs = new Object[]{Messages.visitor_source_type,"VISITOR_SOURCE_TYPE","sourceType",selected};
				objList.add(objs);
				break;
			case 39:
				objs = new Object[]{Messages.visitor_terminal_type,"VISITOR_TERMINAL_TYPE","terminalType",selected};
				objList.add(objs);
				break;
			case 40:
				objs = new Object[]{Messages.history_mobile,"history_mobile","mobile",selected};
				objList.add(objs);
				break;
			case 41:
				objs = new Object[]{Messages.history_grade,"history_grade","talkGrade",selected};
				objList.add(objs);
				break;
			case 42:
				objs = new Object[]{Messages.history_remarks,"history_remarks","talkGradeRemarks",selected};
				objList.add(objs);
				break;
			case 43:
				objs = new Object[]{Messages.tdvi_system_useragent,"tdvi_system_useragent","userAgent",selected};
				objList.add(objs);
				break;
			case 44:
				objs = new Object[]{Messages.history_recid,"history_recid","recId",selected};
				objList.add(objs);
				break;
			case 45:
				objs = new Object[]{Messages.history_pay2words,"history_pay2words","sensitiveWords",selected};
				objList.add(objs);
				break;
			case 46:
				objs = new Object[]{Messages.history_classify,"history_classify","dialogClassification",selected};
				objList.add(objs);
				break;
			case 47:
				objs = new Object[]{Messages.history_rtfirst,"history_rtfirst","rtFirst",selected};
				objList.add(objs);
				break;
			case 48:
				objs = new Object[]{Messages.history_rtavg,"history_rtavg","rtAvg",selected};
				objList.add(objs);
				break;
			case 49:
				objs = new Object[]{Messages.history_rtlongest,"history_rtlongest","rtLongest",selected};
				objList.add(objs);
				break;
			case 50:
				objs = new Object[]{Messages.history_keyworddialog,"history_keyworddialog","keywordDialog",selected};
				objList.add(objs);
				break;	
			case 51:
				objs = new Object[]{Messages.history_bidword,"history_bidword","bidWord",selected};
				objList.add(objs);
				break;
			case 52:
				objs = new Object[]{Messages.history_keywordall,"history_keywordall","keywordAll",selected};
				objList.add(objs);
				break;
			case 53:
				objs = new Object[]{Messages.base_site,"base_site","siteId",selected};
				objList.add(objs);
				break;
			case 54:
				objs = new Object[]{Messages.history_dialogclues,"history_dialogclues","dialogClues",selected};
				objList.add(objs);
				break;
			case 55:
				objs = new Object[]{Messages.history_robotsendnum,"history_robotsendnum","robotSendNum",selected};
				objList.add(objs);
				break;
			case 56:
				objs = new Object[]{Messages.card_qq,"card_qq","qq",selected};
				objList.add(objs);
				break;
			case 57:
				objs = new Object[]{Messages.visitor_sourcetype_weixin,"visitor_sourcetype_weixin","msn",selected};
				objList.add(objs);
				break;
			}
		}
		PrintInfoUtil.print("objs---"+objList.size());
		// The result is a List<Object> of descriptor arrays typed as Object so it fits slot 3 of a
		// report array.
		return objList;
	}


	/**
	 * 自定义的邀请语信息
	 */
	@Override
	public List<PcCustomInviteForm> loadCustomInvites(Integer compId, Integer userId) {
		List<PcCustomInviteForm> customInvites = new ArrayList<PcCustomInviteForm>();
		try {
			// The file name here must match the one in saveCustomInvites or saved invitations will
			// not be read back.
			File historyFile = KSStringUtil.getbackupFile(FileUtil.getFilePath()+"/", "customeInvites.dat", compId, userId);
			if(!historyFile.exists()){
				FileUtil.createFile(historyFile);
			}
			// A file that has just been created and is empty leads to the EOFException branch and
			// an empty list.
			customInvites = localFileDao.loadCustomInvites(historyFile.getAbsolutePath());
		}catch (EOFException e) {//文件为空错误
		}catch (Exception e) {
			PrintInfoUtil.print("获取自定义邀请语信息出错!", e);
		}
		return customInvites;
	}

	@Override
	public void saveCustomInvites(Integer compId, Integer userId, List<PcCustomInviteForm> customInvites) {
		try {
			File historyFile = KSStringUtil.getbackupFile(FileUtil.getFilePath()+"/", "customeInvites.dat", compId, userId);
			if(!historyFile.exists()){
				FileUtil.createFile(historyFile);
			}
			String filePath = historyFile.getAbsolutePath();
			localFileDao.saveCustomInvites(filePath, customInvites);
		}catch (Exception e) {
			PrintInfoUtil.print("保存自定义邀请语信息出错!", e);
		}
	}

	/**
	 * 网站收藏夹
	 */
	@Override
	public List<PcCommonUrlForm> loadCommonUrls(Integer compId, Integer userId) {
		List<PcCommonUrlForm> commonUrls = new ArrayList<PcCommonUrlForm>();
		try {
			// This is the same getbackupFile lookup as saveCommonUrls, using the file name
			// commonUrls.dat.
			File historyFile = KSStringUtil.getbackupFile(FileUtil.getFilePath()+"/", "commonUrls.dat", compId, userId);
			if(!historyFile.exists()){
				FileUtil.createFile(historyFile);
			}
			commonUrls = localFileDao.loadCommonUrls(historyFile.getAbsolutePath());
		}catch (EOFException e) {//文件为空错误
		}catch (Exception e) {
			PrintInfoUtil.print("获取网站收藏夹出错!", e);
		}
		return commonUrls;
	}

	@Override
	public void saveCommonUrls(Integer compId, Integer userId,List<PcCommonUrlForm> commonUrls) {
		try {
			// A missing file is created first so the DAO writes to an existing path.
			File historyFile = KSStringUtil.getbackupFile(FileUtil.getFilePath()+"/", "commonUrls.dat", compId, userId);
			if(!historyFile.exists()){
				FileUtil.createFile(historyFile);
			}
			localFileDao.saveCommonUrls(historyFile.getAbsolutePath(), commonUrls);
		}catch (Exception e) {
			PrintInfoUtil.print("保存网站收藏夹出错!", e);
			// Unlike the other save methods, a failure here is both logged and rethrown wrapped in
			// a RuntimeException, so callers must handle it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 邮件设置
	 */
	@Override
	public List<EmailAccount> loadEmailAccounts(Integer compId, Integer userId) {
		List<EmailAccount> emailAccounts = new ArrayList<EmailAccount>();
		try {
			// The file name string must stay identical in loadEmailAccounts and saveEmailAccounts.
			File historyFile = KSStringUtil.getbackupFile(FileUtil.getFilePath()+"/", "emailAcount.dat", compId, userId);
			if(!historyFile.exists()){
				FileUtil.createFile(historyFile);
			}
			emailAccounts = localFileDao.loadEmailAccounts(historyFile.getAbsolutePath());;
		}catch (EOFException e) {//文件为空错误
		}catch (Exception e) {
			PrintInfoUtil.print("获取邮件设置出错!", e);
		}
		return emailAccounts;
	}

	@Override
	public void saveEmailAccounts(Integer compId, Integer userId,List<EmailAccount> emailAccounts) {
		try {
			File historyFile = KSStringUtil.getbackupFile(FileUtil.getFilePath()+"/", "emailAcount.dat", compId, userId);
			if(!historyFile.exists()){
				FileUtil.createFile(historyFile);
			}
			localFileDao.saveEmailAccounts(historyFile.getAbsolutePath(), emailAccounts);
		}catch (Exception e) {
			// A failed save is only logged, so callers cannot tell that the accounts were not
			// written.
			PrintInfoUtil.print("保存邮件设置出错!", e);
		}
	}

	/**
	 * 访客上次的会话记录
	 */
	@Override
	public void saveLastDialogRecords(Integer userId, Long dialogId,List<OcHdDialogRecordForm> records) {
		try {
			// Example: userId 7 and id 123 give <filePath>/7/pd/123.dat.
			String filePath = FileUtil.getFilePath()+"/"+userId+"/pd/"+dialogId+".dat";
			FileUtil.createFile(filePath);
			localFileDao.saveDialogRecords(filePath, records);
		}catch (Exception e) {
			PrintInfoUtil.print("保存上次对话记录出错!", e);
		}
	}

	@Override
	public List<OcHdDialogRecordForm> loadLastDialogRecords(Integer userId, Long vistorId) {
		List<OcHdDialogRecordForm> records = new ArrayList<OcHdDialogRecordForm>();
		try {
			String filePath = FileUtil.getFilePath()+"/"+userId+"/pd/"+vistorId+".dat";
			// As with the phrase loaders, createFile is called before reading, and an empty file
			// ends in the EOFException branch with an empty list.
			FileUtil.createFile(filePath);
			records = localFileDao.loadDialogRecords(filePath);
		}catch (EOFException e) {//文件为空错误
		}catch (Exception e) {
			PrintInfoUtil.print("获取上次对话记录出错!", e);
		}
		return records;
	}

	@Override
	public boolean deleteDialogRecords(final Integer userId, final Long vistorId) {
		// userId and vistorId are final so the anonymous Job can capture them, and the deletion
		// runs later on a job worker thread.
		Job job = new Job("delDialogRecords") {
			 @Override   
			 protected IStatus run(IProgressMonitor monitor) {   
                try {
                	String filePath = FileUtil.getFilePath()+"/"+userId+"/pd/"+vistorId+".dat";
    				File file = new File(filePath);
    				// The result of delete is not checked, and any exception is only logged; the
    				// job reports OK_STATUS in every case.
    				if(file.exists()){
    					file.delete();
    				}
                }catch (Exception e) {
                	PrintInfoUtil.print("删除历史记录",e);
				}
				return Status.OK_STATUS;
			}  
		};     
		// schedule only queues the job, so the method returns true at once, before the file is
		// deleted and whatever the outcome.
		job.schedule();  
		return true;
	}

}
