/*
 * Persists the desktop client's local state as data files and builds the default column layouts
 * for visitor dialog reports. Each save method builds a path, passes the data to LocalFileDaoImpl,
 * and logs any exception instead of throwing it. Each load method starts from an empty default and
 * returns it when the read fails. Global files (server address map, all users, last user) live
 * under FileUtil.getUserDir(). Per-account files live under FileUtil.getFileDir()\compId\(serverId
 * + 1100). The report helpers turn a list of column indices 0 to 39 into ordered, localized column
 * descriptors, marking each as selected or not.
 */
package cn.jalsavel.service.local.impl;

import cn.jalsavel.cs.bean.EmailAccount;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalFileDao;
import cn.jalsavel.dao.local.impl.LocalFileDaoImpl;
import cn.jalsavel.service.local.LocalFileService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.individual.PcCommonUrlForm;
import cn.jalsavel.web.form.individual.PcCustomInviteForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-call state apart from the DAO and config singleton, so one instance serves every
 * company and server id; callers pick the account by the ids they pass in.
 */
public class LocalFileServiceImpl implements LocalFileService{
	//保存compId最后一次成功获取serverId的集群地址
	private final static String compServerPath = FileUtil.getUserDir()+"\\compServer.dat";
	//保存所有用户登录信息
	private final static String allUsersPath = FileUtil.getUserDir()+"\\allUsers.dat";
	//保存最后一次登录的用户信息
	private final static String lastUserPath = FileUtil.getUserDir()+"\\lastUser.dat";
	
	/**
	 * Every read and write goes through this one DAO; the service only builds paths and turns
	 * failures into log output or default values.
	 */
	private LocalFileDao localFileDao = new LocalFileDaoImpl();
	
	/**
	 * Supplies the localized column labels used by buildReportColumns.
	 */
	private BizConfig bizConfig = BizConfig.getInstance();
	
	@Override
	public void saveCompServer(Map<String,Object> data){
		try {
			localFileDao.writeCompServer(compServerPath, data);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存compId最后一次成功获取serverId的集群地址出错！", e);
		}
	}
	
	@Override
	public Map<String,Object> loadCompServer(){
		Map<String,Object> data = new HashMap<String,Object>();
		try {
			data = localFileDao.readCompServer(compServerPath);
		}catch (FileNotFoundException e) {
			
		}catch (EOFException e) {
			
		} catch (Exception e) {
			PrintInfoUtil.printError("获取compId最后一次成功获取serverId的集群地址出错", e);
		}
		return data;
	}
	
	@Override
	public void saveAllUsers(List<LoginUserInfo> data){
		try {
			localFileDao.writeAllUsers(allUsersPath, data);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存所有登录用户信息出错！", e);
		}
	}
	
	@Override
	public List<LoginUserInfo> loadAllUsers(){
		List<LoginUserInfo> data = new ArrayList<LoginUserInfo>();
		try {
			data = localFileDao.readAllUsers(allUsersPath);
		}catch (FileNotFoundException e) {
			
		}catch (EOFException e) {
			
		} catch (Exception e) {
			PrintInfoUtil.printError("获取所有登录用户信息出错", e);
		}
		return data;
	}
	
	@Override
	public void saveLastUser(LoginUserInfo data){
		try {
			localFileDao.writeLastUser(lastUserPath, data);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存最后一次登录用户信息出错!", e);
		}
	}
	
	@Override
	public LoginUserInfo loadLastUser(){
		LoginUserInfo data = new LoginUserInfo();
		try {
			data = localFileDao.readLastUser(lastUserPath);
		}catch (FileNotFoundException e) {
			
		}catch (EOFException e) {
			
		}catch (Exception e) {
			PrintInfoUtil.printError("获取最后一次登录信息出错!", e);
		}
		// Guards against the DAO returning null, so callers can read fields without a null check.
		if(data==null)data = new LoginUserInfo();
		return data;
	}
	
	@Override
	public void saveCommonLangs(Integer compId,Integer serverId,List<CcCommonLangForm> datas){
		if(datas==null)return;
		try {
			List<CcCommonLangForm> compLangs = new ArrayList<CcCommonLangForm>();
			List<CcCommonLangForm> serverLangs = new ArrayList<CcCommonLangForm>();
			for(CcCommonLangForm form : datas){
				// Entries that are null or have no compCsId are dropped and end up in neither
				// file.
				if(form==null || form.getCompCsId()==null)continue;
				// Only belongType 1 counts as a company phrase. Every other value, including null,
				// is saved as personal. For example, belongType 1 goes to the C file, and 2 or
				// null goes to the P file.
				if(NumberUtils.isEqual(form.getBelongType(), 1)){
					compLangs.add(form);
				}else{
					serverLangs.add(form);
				}
			}
			
			this.saveCompLangs(compId,serverId, compLangs);
			
			// The personal file is keyed by the server id itself, so userId and serverId are the
			// same value here.
			Integer userId = serverId;
			this.saveServerLangs(compId,serverId,userId, serverLangs);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存公司和自己的常用语出错！", e);
		}
	}
	
	@Override
	public void saveCompLangs(Integer compId,Integer serverId,List<CcCommonLangForm> datas){
		String compLangsPath = "";
		try {
			// The file is created before writing, so the DAO always gets a path to an existing
			// file.
			compLangsPath = FileUtil.getFileDir() + "\\" + compId +"\\" + (serverId + 1100) + "\\words\\" + compId +"C.dat";
			FileUtil.createFile(compLangsPath);
			localFileDao.writeCommonLangs(compLangsPath, datas);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存公司常用语出错！",e);
		}
	}
	
	@Override
	public void saveServerLangs(Integer compId,Integer serverId,Integer userId,List<CcCommonLangForm> datas){
		String serverLangsPath = "";
		try {
			serverLangsPath = FileUtil.getFileDir() + "\\" + compId +"\\" + (serverId + 1100) + "\\words\\" + (userId + 1100) + "P.dat";
			FileUtil.createFile(serverLangsPath);
			localFileDao.writeCommonLangs(serverLangsPath, datas);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存客服常用语出错！",e);
		}
	}
	
	@Override
	public List<CcCommonLangForm> loadCommonLangs(Integer compId,Integer serverId){
		List<CcCommonLangForm> langs = new ArrayList<CcCommonLangForm>();
		String compLangsPath = "";
		try {
			//先获取公司常用语
			compLangsPath = FileUtil.getFileDir() + "\\" + compId +"\\" + (serverId + 1100) + "\\words\\" + compId +"C.dat";
			FileUtil.createFile(compLangsPath);
			List<CcCommonLangForm> compLangs = this.loadCompLangs(compId, serverId);
			
			//后获取客服常用语
			Integer userId = serverId;
			String serverLangsPath = FileUtil.getFileDir() + "\\" + compId +"\\" + (serverId + 1100) + "\\words\\" + (userId + 1100) + "P.dat";
			FileUtil.createFile(serverLangsPath);
			List<CcCommonLangForm> serverLangs = this.loadServerLangs(compId, serverId, userId);
			
			// Both lists are added only after both reads finish; an empty file counts as no
			// phrases for that file. Company phrases always come
			// before personal ones.
			langs.addAll(compLangs);
			langs.addAll(serverLangs);
		} catch (Exception e) {
			PrintInfoUtil.printError("获取公司+个人常用语信息出错!", e);
		}
		return langs;
	}

	@Override
	public List<CcCommonLangForm> loadCompLangs(Integer compId,Integer serverId){
		List<CcCommonLangForm> compLangs = new ArrayList<CcCommonLangForm>();
		String compLangsPath = "";
		try {
			//先获取公司常用语
			compLangsPath = FileUtil.getFileDir() + "\\" + compId +"\\" + (serverId + 1100) + "\\words\\" + compId +"C.dat";
			FileUtil.createFile(compLangsPath);
			// The DAO's list replaces the default, so a null from the DAO is passed through as
			// null.
			compLangs = localFileDao.readCommonLangs(compLangsPath);
		}catch (EOFException e){
			
		}catch (Exception e) {
			PrintInfoUtil.printError("获取公司常用语信息出错!", e);
		}
		return compLangs;
	}
	
	@Override
	public List<CcCommonLangForm> loadServerLangs(Integer compId,Integer serverId,Integer userId){
		List<CcCommonLangForm> serverLangs = new ArrayList<CcCommonLangForm>();
		String serverLangsPath = "";
		try {
			serverLangsPath = FileUtil.getFileDir() + "\\" + compId +"\\" + (serverId + 1100) + "\\words\\" + (userId + 1100) + "P.dat";
			FileUtil.createFile(serverLangsPath);
			serverLangs = localFileDao.readCommonLangs(serverLangsPath);
		}catch (EOFException e){
			
		}catch (Exception e) {
			PrintInfoUtil.printError("获取客服常用语信息出错!", e);
		}
		return serverLangs;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Object[]> loadHistoryReports(Integer compId,Integer serverId){
		List<Object[]> historyReports = new ArrayList<Object[]>();
		String historyReportsPath = "";
		try {
			// Stored one level above the words folder, directly in the compId\(serverId+1100)
			// directory.
			historyReportsPath = FileUtil.getFileDir() + "\\" + compId + "\\" + (serverId + 1100) + "\\historyReports.dat";
			FileUtil.createFile(historyReportsPath);
			historyReports = localFileDao.readHistoryReports(historyReportsPath);
		}catch (EOFException e){
			
		}catch (Exception e) {
			PrintInfoUtil.printError("获取访客历史对话记录报表出错!", e);
		}
		return historyReports;
	}
	
	@Override
	public void saveHistoryReports(Integer compId,Integer serverId,List<Object[]> datas){
		String historyReportsPath = "";
		try {
			historyReportsPath = FileUtil.getFileDir() + "\\" + compId + "\\" + (serverId + 1100) + "\\historyReports.dat";
			FileUtil.createFile(historyReportsPath);
			localFileDao.writeHistoryReports(historyReportsPath, datas);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存访客历史对话记录报表出错!", e);
		}
	}

	/**
	 * 获取默认报表
	 * @return
	 */
	@Override
	public Object[] getDefaultReport(){
		// With no indices, toIntegerList returns an empty list, so buildReportColumns marks all 40
		// columns "false" in ascending order 0 to 39. The report starts with every column hidden,
		// an empty title and type REPORT_TYPE_ALL.
		Object[] reportDefaults = new Object[4];
		reportDefaults[0] = "";
		reportDefaults[1] = "REPORT_TYPE_ALL";
		reportDefaults[2] = toIntegerList();
		reportDefaults[3] = buildReportColumns(reportDefaults[2]);
		return reportDefaults;
	}
	
	/**
	 * 获取默认报表
	 * @return
	 */
	@Override
	public List<Object[]> getReportDefaults(){
		BizConfig bizConfig = BizConfig.getInstance();
		List<Object[]> reportDefaults = new  ArrayList<Object[]>();
		//每个业务类型下要显示的会话列
		int[] current = new int[]{0,2,12,17,19,18,13,6,7,5,39};
		int[] all = new int[]{0,1,2,5,6,7,17,19,18,26,25,20,23,24,32,28,39};
		int[] recept = new int[]{0,8,9,5,6,7,17,19,18};
		int[] search = new int[]{0,5,6,7,17,19,18,22,20};
		int[] custom = new int[]{0,5,6,7,17,19,18,20};
		int[] visitor = new int[]{0,2,17,19,18,5,35,36,37,9};
		
		Object[] report01 = new Object[4];
		report01[0] = bizConfig.getLanguageText("REPORT_DEFAULT1");
		report01[1] = "REPORT_TYPE_USE";
		// Slot 2 is passed back into buildReportColumns right away, so slot 3 always matches the
		// index list built here.
		report01[2] = toIntegerList(current);
		report01[3] = buildReportColumns(report01[2]);
		reportDefaults.add(report01);
		
		Object[] report03 = new Object[4];
		report03[0] = bizConfig.getLanguageText("REPORT_DEFAULT3");
		report03[1] = "REPORT_TYPE_RECEPT";
		report03[2] = toIntegerList(recept);
		report03[3] = buildReportColumns(report03[2]);
		reportDefaults.add(report03);
		
		Object[] report07 = new Object[4];
		report07[0] = bizConfig.getLanguageText("REPORT_DEFAULT7");
		report07[1] = "REPORT_TYPE_CLIENT";
		report07[2] = toIntegerList(visitor);
		report07[3] = buildReportColumns(report07[2]);
		reportDefaults.add(report07);
		
		Object[] report02 = new Object[4];
		report02[0] = bizConfig.getLanguageText("REPORT_DEFAULT2");
		report02[1] = "REPORT_TYPE_ALL";
		report02[2] = toIntegerList(all);
		report02[3] = buildReportColumns(report02[2]);
		reportDefaults.add(report02);
		
		Object[] report04 = new Object[4];
		report04[0] = bizConfig.getLanguageText("REPORT_DEFAULT4");
		report04[1] = "REPORT_TYPE_SEARCH";
		report04[2] = toIntegerList(search);
		report04[3] = buildReportColumns(report04[2]);
		reportDefaults.add(report04);
		
		Object[] report05 = new Object[4];
		report05[0] = bizConfig.getLanguageText("REPORT_DEFAULT5");
		report05[1] = "REPORT_TYPE_FRIEND";
		report05[2] = toIntegerList(custom);
		report05[3] = buildReportColumns(report05[2]);
		reportDefaults.add(report05);
		
		return reportDefaults;
	}
	
	/**
	 * Copies the varargs into a new mutable list. With no arguments the list is empty, which
	 * getDefaultReport relies on.
	 */
	private List<Integer> toIntegerList(int... infos){
		List<Integer> columns = new ArrayList<Integer>();
		for(int i : infos){
			columns.add(i);
		}
		return columns;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object buildReportColumns(Object o){
		// The argument must be a List of Integer. Any other type fails with ClassCastException,
		// and null fails with NullPointerException at the first contains call.
		List<Integer> zids = (List<Integer>)o;
		List<Integer> exList = new ArrayList<Integer>();
		
		// Collects every index from 0 to 39 that the caller did not select, in ascending order.
		for(int i = 0;i<40;i++){
			//被排除的序号
			if(!zids.contains(i)){
				exList.add(i);
				PrintInfoUtil.printInfo("默认报表:被排除的序号----"+i);
			}
		}
		//重新按照顺序拼接
		exList.addAll(0, zids);
		String selected = "";
		// Each entry is {localized label, label key, form field name, "true" or "false"}. The flag
		// is a String, not a Boolean.
		List<Object[]> objs = new ArrayList<Object[]>();
		PrintInfoUtil.printInfo("exList---"+exList.size());
		for(Integer i : exList){
			// Flags entries from zids as "true" and the appended remainder as "false".
			if(!zids.contains(i)){
				selected="false";
			}else{
				selected="true";
			}
			PrintInfoUtil.printInfo("默认报表:被排除的序号[i]:"+i +"----selected:"+selected);
			// Indices above 39 or below 0 in zids reach the default branch and add no entry. A
			// duplicated index in zids adds its descriptor twice.
			switch (i) {
			case 0: ;objs.add(new Object[]{bizConfig.getLanguageText("BASE_AUTOSN"), "BASE_AUTOSN", "indexNo",selected});break; //自动排序号
			case 1: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_ID"), "VISITOR_ID", "visitorId",selected});break; //访客ID
			case 2: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_NAME"), "VISITOR_NAME", "visitorName",selected});break; //访客名称
			case 3: ;objs.add(new Object[]{bizConfig.getLanguageText("CUST_TYPE"), "CUST_TYPE", "custType",selected});break; //访客类型
			case 4: ;objs.add(new Object[]{bizConfig.getLanguageText("CUST_REMARK"), "CUST_REMARK", "custRemark",selected});break; //备注
			case 5: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_DIALOG_TYPE"), "VISITOR_DIALOG_TYPE", "dialogType",selected});break; //会话类型
			case 6: ;objs.add(new Object[]{bizConfig.getLanguageText("VISTTOR_REQUEST_TYPE"), "VISTTOR_REQUEST_TYPE", "requestType",selected});break; //请求类型
			case 7: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_END_TYPE"), "VISITOR_END_TYPE", "endType",selected});break; //结束类型
			case 8: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_FIRSTCSID"), "VISITOR_FIRSTCSID", "firstCsId",selected});break; //接待客服
			case 9: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_JOINCSIDS"), "VISITOR_JOINCSIDS", "joinCsIds",selected});break; //参与客服
			case 10: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_VISIT_FIRST"), "VISITOR_VISIT_FIRST", "firstVisitTime",selected});break; //初次访问时间
			case 11: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_VISIT_PRETIME"), "VISITOR_VISIT_PRETIME", "preVisitTime",selected});break; //上次访问时间
			case 12: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_THIS_ENTERTIME"), "VISITOR_THIS_ENTERTIME", "curEnterTime",selected});break; //本次进入网站时间
			case 13: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_DIALOG_STARTTIME"), "VISITOR_DIALOG_STARTTIME", "diaStartTime",selected});break; //会话发起时间
			case 14: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_VISIT_THISPAGES"), "VISITOR_VISIT_THISPAGES", "curVisitorPages",selected});break; //本次浏览页面数量
			case 15: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_VISIT_PAGES"), "VISITOR_VISIT_PAGES", "preVisitPages",selected});break; //浏览页面数量
			case 16: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_VISIT_TIME"), "VISITOR_VISIT_TIME", "totalVisitTime",selected});break; //总浏览时间
			case 17: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_THIS_STAYTIME"), "VISITOR_THIS_STAYTIME", "curStayTime",selected});break; //本次停留时间
			case 18: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_SEND_COUNTSERVER"), "VISITOR_SEND_COUNTSERVER", "csSendNum",selected});break; //客服发送信息条数
			case 19: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_SEND_COUNT"), "VISITOR_SEND_COUNT", "visitorSendNum",selected});break; //访客发送信息条数
			case 20: ;objs.add(new Object[]{bizConfig.getLanguageText("BASE_SOURCE_PAGE"), "BASE_SOURCE_PAGE", "sourceUrl",selected});break; //来源页
			case 21: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_SEARCHENGINE"), "VISITOR_SEARCHENGINE", "searchEngine",selected});break; //搜索引擎
			case 22: ;objs.add(new Object[]{bizConfig.getLanguageText("BASE_KEYWORDS"), "BASE_KEYWORDS", "keyword",selected});break; //关键词
			case 23: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_DIAPAGE"), "VISITOR_DIAPAGE", "diaPage",selected});break; //会话页面
			case 24: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_FIRSTWEB"), "VISITOR_FIRSTWEB", "curFirstViewPage",selected});break; //首次浏览网站
			case 25: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_SOURCE_IP"), "VISITOR_SOURCE_IP", "sourceIp",selected});break; //来源IP地址
			case 26: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_SOURCE_PROVINCE"), "VISITOR_SOURCE_PROVINCE", "sourceProvince",selected});break; //地理位置
			case 27: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_NETCOMPANY"), "VISITOR_NETCOMPANY", "sourceIpInfo",selected});break; //网络公司
			case 28: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_OTHERINFO"), "VISITOR_OTHERINFO", "info",selected});break; //其它信息
			case 29: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_ASSESS"), "VISITOR_ASSESS", "serviceEvaluate",selected});break; //评价
			case 30: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_SYSTEM_BROWSER"), "VISITOR_SYSTEM_BROWSER", "browser",selected});break; //浏览器
			case 31: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_SYSTEM_RESOLUTION"), "VISITOR_SYSTEM_RESOLUTION", "resolution",selected});break; //分辨率
			case 32: ;objs.add(new Object[]{bizConfig.getLanguageText("BASE_LANGUAGE"), "BASE_LANGUAGE", "language",selected});break; //语言
			case 33: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_SYSTEM_OS"), "VISITOR_SYSTEM_OS", "operatingSystem",selected});break; //操作系统
			case 34: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_SYSTEM_DISPLAYCOLOR"), "VISITOR_SYSTEM_DISPLAYCOLOR", "displayColor",selected});break; //显示颜色
			case 35: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_INVITATION_ACCEPTTIME"), "VISITOR_INVITATION_ACCEPTTIME", "acceptInvite",selected});break; //接受邀请次数
			case 36: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_INVITATION_REFUSETIME"), "VISITOR_INVITATION_REFUSETIME", "refuseInvite",selected});break; //拒绝邀请次数
			case 37: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_ACCEPTTIME"), "VISITOR_ACCEPTTIME", "dirDiaCount",selected});break; //直接发起会话次数
			case 38: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_SOURCE_TYPE"), "VISITOR_SOURCE_TYPE", "sourceType",selected});break; //来源类型 
			case 39: ;objs.add(new Object[]{bizConfig.getLanguageText("VISITOR_TERMINAL_TYPE"), "VISITOR_TERMINAL_TYPE", "terminalType",selected});break; //终端类型
			default:
				break;
			}
			
		}
		PrintInfoUtil.printInfo("objs---"+objs.size());
		return objs;
		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<PcCustomInviteForm> loadCustomInvites(Integer compId,Integer serverId){
		List<PcCustomInviteForm> customeInvites = new ArrayList<PcCustomInviteForm>();
		String customeInvitesPath = "";
		try {
			// One invitation file per account folder, beside historyReports.dat and
			// commonUrls.dat.
			customeInvitesPath = FileUtil.getFileDir() + "\\" + compId + "\\" + (serverId + 1100) + "\\customeInvites.dat";
			FileUtil.createFile(customeInvitesPath);
			customeInvites = localFileDao.readCustomInvites(customeInvitesPath);
		}catch (EOFException e){
			
		}catch (Exception e) {
			PrintInfoUtil.printError("获取自定义邀请语信息出错!", e);
		}
		return customeInvites;
	}
	
	@Override
	public void saveCustomInvites(Integer compId,Integer serverId,List<PcCustomInviteForm> datas){
		String customeInvitesPath = "";
		try {
			customeInvitesPath = FileUtil.getFileDir() + "\\" + compId + "\\" + (serverId + 1100) + "\\customeInvites.dat";
			FileUtil.createFile(customeInvitesPath);
			localFileDao.writeCustomInvites(customeInvitesPath, datas);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存自定义邀请语信息出错!", e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PcCommonUrlForm> loadCommonUrls(Integer compId,Integer serverId){
		List<PcCommonUrlForm> forms = new ArrayList<PcCommonUrlForm>();
		String commonUrlsPath = "";
		try {
			commonUrlsPath = FileUtil.getFileDir() + "\\" + compId + "\\" + (serverId + 1100) + "\\commonUrls.dat";
			FileUtil.createFile(commonUrlsPath);
			forms = localFileDao.readCommonUrls(commonUrlsPath);
		}catch (EOFException e){
			
		}catch (Exception e) {
			PrintInfoUtil.printError("获取网站收藏夹出错!", e);
		}
		return forms;
	}
	
	@Override
	public void saveCommonUrls(Integer compId,Integer serverId,List<PcCommonUrlForm> datas){
		String commonUrlsPath = "";
		try {
			commonUrlsPath = FileUtil.getFileDir() + "\\" + compId + "\\" + (serverId + 1100) + "\\commonUrls.dat";
			FileUtil.createFile(commonUrlsPath);
			localFileDao.writeCommonUrls(commonUrlsPath, datas);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存网站收藏夹出错!", e);
		}
	}

	@Override
	public EmailAccount loadEmailAccount(Integer compId,Integer serverId){
		EmailAccount data = new EmailAccount();
		try {
			// The account settings file sits in the same per-server folder as the other
			// per-account data.
			String emailAccountPath = FileUtil.getFileDir() + "\\" + compId + "\\" + (serverId + 1100) + "\\emailAcount.dat";
			FileUtil.createFile(emailAccountPath);
			data = localFileDao.readEmailAccount(emailAccountPath);
		} catch (EOFException e) {
			
		}catch (Exception e) {
			PrintInfoUtil.printError("获取邮件设置出错!", e);
		}
		return data;
	}
	
	@Override
	public void saveEmailAccount(Integer compId,Integer serverId,EmailAccount data){
		String emailAccountPath = "";
		try {
			emailAccountPath = FileUtil.getFileDir() + "\\" + compId + "\\" + (serverId + 1100) + "\\emailAcount.dat";
			FileUtil.createFile(emailAccountPath);
			localFileDao.writeEmailAccount(emailAccountPath, data);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存邮件设置出错!", e);
		}
	}
	
	@Override
	public void saveLastDialog(Integer compId,Long csId,List<OcHdDialogRecordForm> datas){
		String dialogPath = "";
		try {
			// csId is a Long, so the file name is its decimal value. A null csId produces the name
			// "null.dat".
			dialogPath = FileUtil.getFileDir() + "\\" + compId + "\\pd\\" + csId + ".dat";
			FileUtil.createFile(dialogPath);
			localFileDao.writeDialogRecords(dialogPath, datas);
		} catch (Exception e) {
			PrintInfoUtil.printError("保存上次对话记录出错!", e);
		}
	}
	
	@Override
	public List<OcHdDialogRecordForm> loadLastDialog(Integer compId,Long csId){
		List<OcHdDialogRecordForm> data = new ArrayList<OcHdDialogRecordForm>();
		String dialogPath = "";
		try {
			dialogPath = FileUtil.getFileDir() + "\\" + compId + "\\pd\\" + csId + ".dat";
			FileUtil.createFile(dialogPath);
			data = localFileDao.readDialogRecords(dialogPath);
		} catch (EOFException e) {
			
		}catch (Exception e) {
			PrintInfoUtil.printError("获取上次对话记录出错!", e);
		}
		return data;
	}
}
