/*
 * Stores and queries visitor history rows in OC_HDVISITORINFO, left-joining OC_VISITORCARD for
 * card data and inner-joining OC_HDDIALOGRECORD when dialog text, track text or robot reports are
 * searched. Count, query and export build their filter the same way. buildWhereClause turns the
 * query form into equality and LIKE conditions through buildConditions, then the entry-time window
 * is added, reportTypeCondition narrows by report type, and appendSortCase may supply the
 * ordering. The build* methods return SQL text with values written in, taking table prefixes so
 * one query can be repeated per database. syncTableSchema compares the column metadata of two data
 * sources and issues ALTER TABLE statements where they differ.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBOcVisitorDao;
import cn.jalsavel.dbhelper.CompanyDBSource;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.from.ResultForm;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.BooleanUtils;

public class LocalDBOcVisitorDaoImpl implements LocalDBOcVisitorDao {
	
	/**
	 * Built without a DataSource, so every call below passes a Connection explicitly. The one
	 * static instance is shared by all DAO instances.
	 */
	private static QueryRunner queryRunner=new QueryRunner();
	
	/**
	 * Column list for the insert, built on the first insert and reused after that. Its order must
	 * match the params slots 0 to 52 position by position.
	 */
	private String tableColumns;
	
	@Override
	public void insertVisitorInfo(OcHdVisitorInfoForm form) throws Exception {
		// Delegates with a connection from CompanyDBSource.getConnection(); the overload below
		// does all the work.
		insertVisitorInfo(CompanyDBSource.getConnection(), form);
	}

	@Override
	public void insertVisitorInfo(Connection conn, OcHdVisitorInfoForm form) throws Exception {
		try {
			// Null or empty means not built yet, so only the first insert on this instance pays
			// for KSUtil.getTableColumnParms.
			if(tableColumns==null || "".equals(tableColumns)) {
				// The 53 names are positional: the i-th name receives params[i]. Adding a column
				// means adding a name here, a placeholder below and a params slot at the same
				// position.
				tableColumns=KSUtil.getTableColumnParms("recId,visitorId,visitorName,firstCsId,joinCsIds,preCsId,firstVisitTime,preVisitTime,curEnterTime,curStayTime,leaveTime,totalVisitTime,preVisitPages,curVisitorPages,visitorSendNum,csSendNum,sourceProvince,sourceIp,sourceIpInfo,sourceUrl,sourceType,sourceDomain,keyword,sourceText,resolution,displayColor,language,operatingSystem,browser,serviceEvaluate,requestType,endType,dialogType,diaLong,diaStartTime,diaEndTime,acceptInvite,refuseInvite,dirDiaCount,info,status,siteId,searchEngine,ifKeyword,ifAttack,diaPage,curFirstViewPage,terminalType,talkGrade,talkGradeRemarks,talkGradeUser,talkGradeDate,userAgent");
			}
			// Nine groups of five, then a group of six, make 51 placeholders; the last two bring
			// the total to 53, the length of params.
			String sql="insert into OC_HDVISITORINFO"+tableColumns+" VALUES("
					+"?,?,?,?,?,"//5
					+"?,?,?,?,?,"//10
					+"?,?,?,?,?,"//15
					+"?,?,?,?,?,"//20
					+"?,?,?,?,?,"//25
					+"?,?,?,?,?,"//30
					+"?,?,?,?,?,"//35
					+"?,?,?,?,?,"//40
					+"?,?,?,?,?,"//45
					+"?,?,?,?,?,?"//51
				+",?,?)";//53
			// The length must equal both the placeholder count and the column count; every slot is
			// assigned below, with 19 and 21 set in either branch.
			Object[] params=new Object[53];
			params[0]=form.getRecId();
			params[1]=form.getVisitorId();
			params[2]=form.getVisitorName();
			params[3]=form.getFirstCsId();
			params[4]=form.getJoinCsIds();
			params[5]=form.getPreCsId();
			// Date fields go through KSUtil.dateToTimestampString and are stored as timestamp
			// text. Duration and count fields such as curStayTime are bound as they are.
			params[6]=KSUtil.dateToTimestampString(form.getFirstVisitTime());
			params[7]=KSUtil.dateToTimestampString(form.getPreVisitTime());
			params[8]=KSUtil.dateToTimestampString(form.getCurEnterTime());
			params[9]=form.getCurStayTime();
			params[10]=KSUtil.dateToTimestampString(form.getLeaveTime());
			params[11]=form.getTotalVisitTime();
			params[12]=form.getPreVisitPages();
			params[13]=form.getCurVisitorPages();
			params[14]=form.getVisitorSendNum();
			params[15]=form.getCsSendNum();
			params[16]=form.getSourceProvince();
			params[17]=form.getSourceIp();
			params[18]=form.getSourceIpInfo();
			// Slot 20 (sourceType) is set after this branch, so the two slots set here sit on
			// either side of it. 6 is also the value REPORT_TYPE_DIRECT filters on in
			// reportTypeCondition.
			if(NumberUtils.isEqual(6,form.getSourceType())) {//来路类型为6时，来路URL和来路域名置为null
				params[19]=null;
				params[21]=null;
			}else {
				params[19]=form.getSourceUrl();
				params[21]=form.getSourceDomain();
			}
			params[20]=form.getSourceType();
			// Stored through decodeKeyword, so a percent-encoded Google keyword that matches its
			// pattern is saved decoded.
			params[22]=decodeKeyword(form);
			params[23]=form.getSourceText();
			params[24]=form.getResolution();
			params[25]=form.getDisplayColor();
			params[26]=form.getLanguage();
			params[27]=form.getOperatingSystem();
			params[28]=form.getBrowser();
			params[29]=form.getServiceEvaluate();
			params[30]=form.getRequestType();
			params[31]=form.getEndType();
			params[32]=form.getDialogType();
			params[33]=form.getDiaLong();
			params[34]=KSUtil.dateToTimestampString(form.getDiaStartTime());
			params[35]=KSUtil.dateToTimestampString(form.getDiaEndTime());
			params[36]=form.getAcceptInvite();
			params[37]=form.getRefuseInvite();
			params[38]=form.getDirDiaCount();
			params[39]=form.getInfo();
			params[40]=form.getStatus();
			params[41]=form.getSiteId();
			
			params[42]=form.getSearchEngine();
			params[43]=form.getIfKeyword();
			params[44]=form.getIfAttack();
			params[45]=form.getDiaPage();
			params[46]=form.getCurFirstViewPage();
			params[47]=form.getTerminalType();
			params[48]=form.getTalkGrade();
			params[49]=form.getTalkGradeRemarks();
			params[50]=form.getTalkGradeUser();
			params[51]=form.getTalkGradeDate();
			params[52]=form.getUserAgent();
			// update returns the number of affected rows. Fewer than 1 is raised as an exception,
			// which also passes through the catch below before it leaves the method.
			if(queryRunner.update(conn, sql, params)<1) {
				throw new Exception("DAO添加历史访客信息失败");
			}
		} catch (Exception e) {
			// same stays true for every error except a SQLException whose message contains "Abort
			// due to constraint violation". That case goes to ErrorUtil.errorLog instead of
			// PrintInfoUtil.print, and both cases are rethrown.
			boolean same=true;
			if(e instanceof SQLException){
				String myException= e.getMessage();
				if(myException!=null && myException.contains("Abort due to constraint violation")){
					same=false;
					ErrorUtil.errorLog("历史访客信息 - 保存历史访客信息出错", e);
				}
			}
			if (same) {
				PrintInfoUtil.print("历史访客信息 - 保存历史访客信息出错",e);				
			}
			// The original exception is rethrown unchanged, so callers see the SQLException or the
			// "<1 row" Exception itself.
			throw e;
		}
	}

	
	/**
	 * 获取关键词
	 * @Title: decodeKeyword
	 */
	private String decodeKeyword(OcHdVisitorInfoForm form){
		// A null form yields an empty string rather than null.
		if(form==null){return "";}
		String keyword= form.getKeyword();
		String searchEngine= form.getSearchEngine();
		//解析GOOGLE搜索关键词
		if(searchEngine!=null && CcConstant.Searchs.google.key().equals(searchEngine) && keyword!=null && keyword.matches("(%\\w{2,}[+]*){3,}")){
			try {
				// The charset is picked by StringUtils.isUtf8Encoded; any keyword it rejects is
				// decoded as GBK.
				if(StringUtils.isUtf8Encoded(keyword)) {
					keyword=StringUtils.urlDecode(keyword, "UTF-8");
				}else {
					keyword=StringUtils.urlDecode(keyword, "GBK");
				}
			} catch (Exception e) {
				// On a decoding failure the assignment never happens, so the raw keyword is
				// returned and stored.
				PrintInfoUtil.print("LocalDBOcVisitorDaoImpl 取得关键词 ",e);
			}
		}
		return keyword;
	}


	@Override
	public int countVisitors(OcVisitorInfoAdvQueryForm conditionForm,String reportType) throws Exception {
		try{
			// Only beginTime and endTime are bound below; every other value is already written
			// into whereClause.
			Connection con = CompanyDBSource.getConnection();
			String beginTime= conditionForm.getBeginTime();
			String endTime= conditionForm.getEndTime();
			
			// arr[0] is "true" only when a visitor name, customer type or mobile filter refers to
			// the card alias c. arr[1] is the condition text, each part starting with " and".
			String[] arr=this.buildWhereClause(conditionForm);
			Boolean ifCts=KSUtil.getBoolean(arr[0]);
			String whereClause=arr[1];
			StringBuffer sql = new StringBuffer();
			//高级查询聊天记录或查询机器人
			if((BooleanUtils.isTrue(conditionForm.getIsAdv()) && ( KSUtil.isNotEmpty(conditionForm.getDialogSearch()) || KSUtil.isNotEmpty(conditionForm.getTrackSearch())))||"REPORT_TYPE_ROBOT".equals(reportType)){
				sql.append("select count(distinct(a.recId)) ");
				sql.append(" from OC_HDVISITORINFO a inner join OC_HDDIALOGRECORD b on a.recId=b.recId");
			}else{
				sql.append("select count(a.recId)");
				sql.append(" from OC_HDVISITORINFO a");
			}
			// The card table is joined only when the conditions use c, whereas queryVisitors
			// always joins it because its select list reads c.
			if(ifCts != null && ifCts){
				sql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
			}
			sql.append(" where 1=1 ").append(whereClause);
			// Both bounds are exclusive here, unlike exportVisitors, which includes rows that fall
			// exactly on a bound.
			sql.append(" and a.curEnterTime>datetime(?)");
			sql.append(" and datetime(?)>a.curEnterTime");
			// Appended after the time window. For REPORT_TYPE_ROBOT this adds a condition on b,
			// which exists only because of the join chosen above.
			sql.append(reportTypeCondition(reportType));
			PrintInfoUtil.print("sql 获取查询访客历史信息总数："+sql);
			// ScalarHandler(1) reads the first column of the single result row, and
			// KSUtil.parseDbCountValue turns it into an int.
			return KSUtil.parseDbCountValue(queryRunner.query(con, sql.toString(), new ScalarHandler(1), new Object[]{beginTime, endTime}));
		}catch (Exception e) {
			PrintInfoUtil.print("访客历史信息 - 获取查询访客历史信息总数", e);
			throw e;
		}
	}

	
	@Override
	public List<OcHdVisitorInfoForm> queryVisitors(OcVisitorInfoAdvQueryForm conditionForm,String reportType) throws Exception {
		Connection con = CompanyDBSource.getConnection();
		List<Object> argsList=new ArrayList<Object>();
		// Both values are unboxed in the limit expression, so neither may be null.
		Integer maxSize =conditionForm.getMaxSize();
		Integer pageNO =conditionForm.getPageNO();
		String beginTime= conditionForm.getBeginTime();
		String endTime= conditionForm.getEndTime();
		String whereClause=this.buildWhereClause(conditionForm)[1];
		
		StringBuffer sql = new StringBuffer();
		//高级查询聊天记录或查询机器人
		if((BooleanUtils.isTrue(conditionForm.getIsAdv()) && ( KSUtil.isNotEmpty(conditionForm.getDialogSearch()) || KSUtil.isNotEmpty(conditionForm.getTrackSearch())))||"REPORT_TYPE_ROBOT".equals(reportType)){
			// The page is wrapped as "select * from (", and the closing parenthesis is appended
			// after the limit clause.
			sql.append("select * from (select ");
			// Card fields are aliased to the form's property names custType, custRemark and mobile
			// so BeanListHandler can fill them. visitorName prefers the card name over the visit's
			// own name. The listed properties are excluded from the generated column list because
			// they are supplied here.
			sql.append(" distinct(a.recId) recId,c.cusType custType,c.remark custRemark,c.mobile mobile,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,")
			.append(KSUtil.parseBeanToColumnString(OcHdVisitorInfoForm.class, "a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark","mobile"},conditionForm.getForm()));
			sql.append(" from OC_HDVISITORINFO a inner join OC_HDDIALOGRECORD b on a.recId=b.recId");
		}else{
			sql.append("select * from (select ");
			sql.append(" a.recId,c.cusType custType,c.remark custRemark,c.mobile mobile,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,")
			.append(KSUtil.parseBeanToColumnString(OcHdVisitorInfoForm.class, "a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark","mobile"},conditionForm.getForm()));
			sql.append(" from OC_HDVISITORINFO a");
		}
		// Always joined in this method, since the select list and the default ordering read c.
		sql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
		sql.append(" where 1=1 ").append(whereClause.toString());
		sql.append(" and a.curEnterTime>datetime(?)");
		sql.append(" and datetime(?)>a.curEnterTime");
		argsList.add(beginTime);
		argsList.add(endTime);
		sql.append(reportTypeCondition(reportType));
		String sortName= conditionForm.getSortName();
		String sortType= conditionForm.getSortType();
		// "dialogType" sorts by the rank CASE from appendSortCase, and "visitorId" is qualified to
		// a to avoid ambiguity with the card table. Any other name passes through quoteIdentifier,
		// so "a.diaLong" becomes "a"."diaLong".
		if(KSUtil.isNotEmpty(sortName)){
			if("dialogType".equals(sortName)){
				sql.append(" order by ");
				appendSortCase(sql,conditionForm.getForm());
			}else if("visitorId".equals(sortName)) {
				sql.append(" order by ");
				sql.append("a.visitorId").append(" ");
			}else{
				sql.append(" order by ");
				sql.append(quoteIdentifier(sortName)).append(" ");
			}
			if(KSUtil.isEmpty(sortType)){
				sortType="asc";
			}
			// Only "desc" in any case, after trimming, gives a descending sort; every other value,
			// including blank, gives ascending.
			sql.append("desc".equalsIgnoreCase(sortType.trim())?"desc":"asc");
		}else{
			// Rows with a card name rank 0, and the others rank by like('%|%', a.visitorName),
			// which is 1 when the name contains "|" and 0 otherwise. Named visitors therefore come
			// before those with a "|" name.
			sql.append(" order by case when c.visitorName is not null then 0 else like('%|%',a.visitorName) end asc");
		}
		// recId descending breaks ties in every branch, so the newest visit comes first among
		// equals.
		sql.append(",recId desc");
		// pageNO counts from 1. With pageNO 3 and maxSize 20 this gives "limit 40,20": 40 rows are
		// skipped and up to 20 are returned.
		sql.append(" limit ").append((pageNO-1)*maxSize).append(",").append(maxSize).append(")");
		PrintInfoUtil.print("sql 查询访客历史信息："+sql);
		// The argument array holds just the two time bounds, in the order of the two "?" marks.
		return (List<OcHdVisitorInfoForm>)queryRunner.query(con, sql.toString(), new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class), argsList.toArray());
	}
	
	@Override
	public OcHdVisitorInfoForm getVisitorInfo(Long recId) throws Exception {
		Connection con = CompanyDBSource.getConnection();
		StringBuffer sql = new StringBuffer();
		sql.append("select a.recId,c.cusType custType,c.remark custRemark,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,")
		.append(KSUtil.parseBeanToColumnString(OcHdVisitorInfoForm.class, "a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark","mobile"},null));
		// recId is written into the text rather than bound. A null recId gives "a.recId=null",
		// which matches no row and makes the method return null.
		sql.append(" from OC_HDVISITORINFO a")
		.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId")
		.append(" where a.recId="+recId+"");
		sql.append(" order by a.curEnterTime asc,a.recId asc");
		PrintInfoUtil.print("sql 获取访客历史信息："+sql);
		List<OcHdVisitorInfoForm> list=(List<OcHdVisitorInfoForm>)queryRunner.query(con, sql.toString(), new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class));
		// At most the first row is returned, and null when the list is empty.
		if(list.size() > 0){return list.get(0);}
		return null;
	}
	

	@Override
	public List<OcHdVisitorInfoForm> listVisitorsByVisitorId(String visitorId, String beginTime,String endTime) throws Exception {
		Connection con = CompanyDBSource.getConnection();
		StringBuffer sql = new StringBuffer();
		sql.append("select a.recId,c.cusType custType,c.remark custRemark,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,")
		.append(KSUtil.parseBeanToColumnString(OcHdVisitorInfoForm.class, "a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark","mobile"},null));
		sql.append(" from OC_HDVISITORINFO a")
		.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId")
		.append(" where a.visitorId=?");
		List<Object> args=new ArrayList<Object>();
		args.add(visitorId);
		// Each bound is optional and inclusive here. A blank bound adds neither its condition nor
		// its argument, so the argument list stays in step with the "?" marks.
		if(KSUtil.isNotEmpty(beginTime)){
			sql.append(" and a.curEnterTime>=datetime(?)");
			args.add(beginTime);
		}
		if(KSUtil.isNotEmpty(endTime)){
			sql.append(" and datetime(?)>=a.curEnterTime");
			args.add(endTime);
		}
		sql.append(" order by a.curEnterTime asc,a.recId asc");
		PrintInfoUtil.print("sql 获取访客历史信息："+sql);
		return (List<OcHdVisitorInfoForm>)queryRunner.query(con, sql.toString(), new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class), args.toArray());
	}


	/**
	 * Same selection as queryVisitors, but with no paging and no outer wrapper. Both time bounds
	 * are inclusive.
	 */
	@Override
	public List<OcHdVisitorInfoForm> exportVisitors(OcVisitorInfoAdvQueryForm conditionForm,String reportType) throws Exception {
		Connection con = CompanyDBSource.getConnection();
		List<Object> argsList=new ArrayList<Object>();
		String beginTime= conditionForm.getBeginTime();
		String endTime= conditionForm.getEndTime();
		String whereClause=this.buildWhereClause(conditionForm)[1];
		StringBuffer sql = new StringBuffer();
		//高级查询聊天记录或查询机器人
		if((BooleanUtils.isTrue(conditionForm.getIsAdv()) && ( KSUtil.isNotEmpty(conditionForm.getDialogSearch()) || KSUtil.isNotEmpty(conditionForm.getTrackSearch())))||"REPORT_TYPE_ROBOT".equals(reportType)){
			// Same branch test, select list and joins as queryVisitors, but with no outer wrapper
			// and no limit, so every matching row is returned.
			sql.append("select distinct(a.recId) recId,c.cusType custType,c.remark custRemark,c.mobile mobile,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,")
			.append(KSUtil.parseBeanToColumnString(OcHdVisitorInfoForm.class, "a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark","mobile"},conditionForm.getForm()));
			sql.append(" from OC_HDVISITORINFO a inner join OC_HDDIALOGRECORD b on a.recId=b.recId");
		}else{
			sql.append("select a.recId,c.cusType custType,c.remark custRemark,c.mobile mobile,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,")
			.append(KSUtil.parseBeanToColumnString(OcHdVisitorInfoForm.class, "a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark","mobile"},conditionForm.getForm()));
			sql.append(" from OC_HDVISITORINFO a");
		}
		sql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
		sql.append(" where 1=1 ").append(whereClause.toString());
		// Inclusive bounds: an export can contain rows entered exactly at beginTime or endTime
		// that countVisitors and queryVisitors leave out.
		sql.append(" and a.curEnterTime>=datetime(?)");
		sql.append(" and datetime(?)>=a.curEnterTime");
		argsList.add(beginTime);
		argsList.add(endTime);
		sql.append(reportTypeCondition(reportType));
		String sortName= conditionForm.getSortName();
		String sortType= conditionForm.getSortType();
		if(KSUtil.isNotEmpty(sortName)){
			if("dialogType".equals(sortName)){
				sql.append(" order by ");
				appendSortCase(sql,conditionForm.getForm());
			}else if("visitorId".equals(sortName)) {
				sql.append(" order by ");
				sql.append("a.visitorId").append(" ");
			}else{
				sql.append(" order by ");
				sql.append(quoteIdentifier(sortName)).append(" ");
			}
			if(KSUtil.isEmpty(sortType)){
				sortType="asc";
			}
			sql.append("desc".equalsIgnoreCase(sortType.trim())?"desc":"asc");
		}else{
			// Without a sort name the order is card rank, then recId descending. The recId
			// ascending appended next only acts when two rows share the same recId.
			sql.append(" order by case when c.visitorName is not null then 0 else like('%|%',a.visitorName) end  asc");
			sql.append(",recId desc");
		}
		// After an explicit sort, ties are broken by recId ascending, the reverse of
		// queryVisitors.
		sql.append(",recId asc ");
		PrintInfoUtil.print("sql 获取访客历史信息(导出)："+sql);
		return (List<OcHdVisitorInfoForm>)queryRunner.query(con, sql.toString(), new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class), argsList.toArray());
	}
	
	@Override
	public void deleteVisitors(String recIds) throws Exception {
		deleteVisitors(CompanyDBSource.getConnection(), recIds);
	}

	@Override
	public void deleteVisitors(Connection con, String recIds) throws Exception {
		// A null list does nothing and issues no statement.
		if(recIds==null){return;}
		StringBuffer sql = new StringBuffer();
		// Deletion only sets status to 0. Basic searches filter on status 1, so such rows
		// disappear from them but remain in the table.
		sql.append("update OC_HDVISITORINFO set status=").append(0);
		List<Object> args=new ArrayList<Object>();
		StringBuffer marks=new StringBuffer();
		// Blank entries are skipped and the rest are trimmed. "5, ,7" becomes "in (?,?)" with
		// arguments "5" and "7", bound as strings.
		for(String recId : recIds.split(",")){
			if(recId.trim().length()==0){continue;}
			marks.append(marks.length()>0?",":"").append("?");
			args.add(recId.trim());
		}
		// When every entry is blank, no update runs, so an "in ()" clause is never sent.
		if(args.isEmpty()){return;}
		sql.append(" where recId in (").append(marks).append(")");
		PrintInfoUtil.print("sql 删除访客历史信息："+sql);
		queryRunner.update(con, sql.toString(), args.toArray());
	}
	
	@Override
	public void updateVisitor(String recId, Map<String, Object> params) throws Exception {
		updateVisitor(CompanyDBSource.getConnection(), recId, params);
	}

	@Override
	public void updateVisitor(Connection con, String recId, Map<String, Object> params) throws Exception {
		// An empty recId or a null map returns without touching the database.
		if(org.apache.commons.lang.StringUtils.isEmpty(recId) || params==null){return;}
		StringBuffer sql = new StringBuffer();
		StringBuffer sql1 =new StringBuffer();
		Object[] args=new Object[params.size()+1];
		int x=0;
		// Each key is written in as a column name and each value is bound to its "?". Index x
		// follows the same loop, so keys and values stay paired: {status=1} yields "set status=?"
		// with args [1, recId].
		for(String key : params.keySet()){
			Object val=params.get(key);
			sql1.append(key).append("=?,");
			if(val instanceof Date){
				args[x]=KSUtil.dateToTimestampString((Date)val);
			}else{
				args[x]=val;
			}
			x++;
		}
		args[x]=recId;
		// The substring drops the trailing comma left by the loop.
		sql.append("update OC_HDVISITORINFO set ").append(sql1.substring(0,sql1.toString().length()-1));
		// recId is bound as one value, so a comma-separated string is compared as a whole and not
		// split into several ids.
		sql.append(" where recId in(?)");
		PrintInfoUtil.print("sql 修改访客历史信息："+sql);
		queryRunner.update(con, sql.toString(), args);
	}
	

	@Override
	public List<String> listDistinctColumnValues(String column,OcVisitorInfoAdvQueryForm conditionForm) throws Exception {
		Connection con = CompanyDBSource.getConnection();
		String beginTime= conditionForm.getBeginTime();
		String endTime= conditionForm.getEndTime();
		StringBuffer sql = new StringBuffer();
		// The column name is quoted through quoteIdentifier. The window includes beginTime and
		// excludes endTime, and the query reads at most 500 distinct values.
		sql.append("select distinct OC_HDVISITORINFO.").append(quoteIdentifier(column));
		sql.append(" from OC_HDVISITORINFO where ");
		sql.append(" curEnterTime>=datetime(?)");
		sql.append(" and datetime(?)>curEnterTime");
		sql.append(" limit 0,500");
		PrintInfoUtil.print("sql 根据访客信息属性名获取数据："+sql);
		return queryRunner.query(con,sql.toString(),new ResultSetHandler<List<String>>(){
			@Override
			public List<String> handle(ResultSet rs) throws SQLException {
				List<String> list=new ArrayList<String>();
				List beanList = null;
				// Null and empty values are dropped, so the returned list may be shorter than the
				// 500 rows read.
				while (rs.next()) {
					String obj = rs.getString(1);
					if (KSUtil.isNotEmpty(obj)) {
						list.add(obj);
					}
				}
				return list;
			}
		}, new Object[]{beginTime, endTime});
		
	}
	

	@Override
	public void updateGoogleKeyword(String curKeyword,String newKeyword) throws Exception {
		Connection con = CompanyDBSource.getConnection();
		if(curKeyword==null || newKeyword==null){return;}
		StringBuffer sql = new StringBuffer();
		sql.append("update OC_HDVISITORINFO set keyword=?");
		sql.append(" where keyword=? and searchEngine=?");
		PrintInfoUtil.print("sql 将Google搜索引擎未解析的关键词,解析过来："+sql);
		// Rewrites every stored row with exactly curKeyword under the Google engine key. This
		// serves rows whose keyword was saved before decodeKeyword could decode it.
		queryRunner.update(con,sql.toString(),new Object[]{newKeyword,curKeyword,CcConstant.Searchs.google.key()});
	}


	@Override
	public List<OcHdVisitorInfoForm> listRecentContactVisitors(Integer csId,String visitorId,String beginTime,String endTime) throws Exception {
		Connection conn = CompanyDBSource.getConnection();
		List<Object> argsList=new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("select a.recId,c.cusType custType,c.remark custRemark,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,")
		.append(KSUtil.parseBeanToColumnString(OcHdVisitorInfoForm.class, "a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark","mobile"},null));
		// joinCsIds is padded with a space on each side so an id at the start or end still has a
		// non-digit neighbour for the glob below. A null joinCsIds makes the whole expression
		// null, which matches nothing.
		sql.append(" from OC_HDVISITORINFO a")
		.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId")
		.append(" where 1=1 ")
		.append(" and a.visitorId=? ")
		.append(" and (' '||a.joinCsIds||' ') glob ? ");
		argsList.add(visitorId);
		// For csId 12 the pattern is "*[^0-9]12[^0-9]*". It matches " 3,12,5 " but not " 112,5 "
		// or " 3,120 ", because a digit next to 12 fails the class.
		argsList.add("*[^0-9]"+csId+"[^0-9]*");
		if(org.apache.commons.lang.StringUtils.isNotEmpty(beginTime)){
			sql.append(" and a.curEnterTime>=datetime(?)");
			argsList.add(beginTime);
		}
		if(org.apache.commons.lang.StringUtils.isNotEmpty(endTime)){
			sql.append(" and datetime(?)>=a.curEnterTime");
			argsList.add(endTime);
		}
		// Newest visit first; no paging is applied.
		sql.append(" order by a.recId desc ");
		PrintInfoUtil.print("sql 查询访客历史信息 - 最近联系访客 - 右侧访客信息："+sql.toString());
		return (List<OcHdVisitorInfoForm>)queryRunner.query(conn,sql.toString(),new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class),argsList.toArray());
	}


	@Override
	public List<OcHdVisitorInfoForm> listRecentVisitorTree(OcVisitorInfoAdvQueryForm conditionForm) throws Exception {
		Connection conn = CompanyDBSource.getConnection();
		List<Object> argsList=new ArrayList<Object>();
		String beginTime= conditionForm.getBeginTime();
		String endTime= conditionForm.getEndTime();
		String whereClause=this.buildWhereClause(conditionForm)[1];
		StringBuffer sql = new StringBuffer();
		//高级查询聊天记录
		if((BooleanUtils.isTrue(conditionForm.getIsAdv()) && ( KSUtil.isNotEmpty(conditionForm.getDialogSearch()) || KSUtil.isNotEmpty(conditionForm.getTrackSearch())))){
			// Only the dialog and track searches need b here; there is no report type, so the
			// robot case of the other queries does not arise.
			sql.append("select distinct(a.recId),a.visitorId,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,a.joinCsIds,a.totalVisitTime")
			.append(" from OC_HDVISITORINFO a inner join OC_HDDIALOGRECORD b on a.recId=b.recId");
		}else{
			sql.append("select a.recId,a.visitorId,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,a.joinCsIds,a.totalVisitTime")
			.append(" from OC_HDVISITORINFO a");
		}
		sql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
		sql.append(" where 1=1 ").append(whereClause.toString());
		// Keeps only visits with at least one entry in joinCsIds.
		sql.append(" and a.joinCsIds is not null ");
		sql.append(" and a.curEnterTime>=datetime(?)");
		sql.append(" and datetime(?)>=a.curEnterTime");
		argsList.add(beginTime);
		argsList.add(endTime);
		// Ordered by dialog start, newest first.
		sql.append(" order by a.diaStartTime desc ");
		PrintInfoUtil.print("sql 查询访客历史信息 - 最近联系访客 - 左侧树："+sql.toString());
		return (List<OcHdVisitorInfoForm>)queryRunner.query(conn,sql.toString(),new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class),argsList.toArray());
	}


	@Override
	public List<OcHdDialogRecordForm> listVisitorRecords(Integer csId, String visitorId, int recordType,Integer siteId,String beginTime,String endTime) throws Exception {
		Connection conn = CompanyDBSource.getConnection();
		List<Object> argsList=new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		// For msgType 12 the sender is replaced by the card's visitor name when the card has one;
		// other messages keep their stored sender.
		sql.append("select ")
		.append("case a.msgType when 12 then coalesce(c.visitorName,a.sender,c.visitorName) else a.sender end as sender,")
		.append(KSUtil.parseBeanToColumnString(OcHdDialogRecordForm.class, "a", new String[]{"sender","siteId","convertTime"}));
		// siteId is written into the text, so a null siteId gives "b.siteId=null" and an empty
		// result. The joinCsIds glob works as in listRecentContactVisitors.
		sql.append(" from OC_HDDIALOGRECORD a inner join OC_HDVISITORINFO b on a.recId=b.recId ")
			.append(" left join OC_VISITORCARD c on b.visitorId=c.visitorId ")
			.append(" where b.visitorId=?")
			.append(" and (' '||b.joinCsIds||' ') glob ?").append(" and b.siteId="+siteId);
		argsList.add(visitorId);
		argsList.add("*[^0-9]"+csId+"[^0-9]*");
		if(org.apache.commons.lang.StringUtils.isNotEmpty(beginTime)){
			sql.append(" and b.curEnterTime>=datetime(?)");
			argsList.add(beginTime);
		}
		if(org.apache.commons.lang.StringUtils.isNotEmpty(endTime)){
			sql.append(" and datetime(?)>=b.curEnterTime");
			argsList.add(endTime);
		}
		// recordType 1 selects every recType except 4, the value trackSearch matches; any other
		// recordType selects recType 4 only.
		if(recordType==1){
			sql.append(" and a.recType<>").append(4);
		}else{
			sql.append(" and a.recType=").append(4);
		}
		// Records are grouped by visit, newest visit first; within a visit they run in time order,
		// with id breaking ties.
		sql.append(" order by a.recId desc,a.addTime asc ");
		sql.append(",a.id asc ");
		PrintInfoUtil.print("sql 查询访客历史对话记录/访问轨迹 - 最近联系访客 recordType:"+recordType+" sql："+sql.toString());
		return (List<OcHdDialogRecordForm>)queryRunner.query(conn,sql.toString(),new BeanListHandler<OcHdDialogRecordForm>(OcHdDialogRecordForm.class),argsList.toArray());
	}

	
	/**
	 * 创建查询 whereClause 
	 * ref[0]:是否左连接小卡片 OC_VISITORCARD
	 * ref[1]:whereClause
	 * @Title: buildWhereClause 
	 * @param conditionForm
	 * @return String[]
	 */
	private String[] buildWhereClause(OcVisitorInfoAdvQueryForm conditionForm){
		// Values in equleMap become "=" conditions and values in lickMap become "like '%v%'"
		// conditions, except searchEngine. buildConditions skips null and empty values, so putting
		// an unset field here adds no condition.
		Map<String,Object> equleMap=new HashMap<String,Object>();
		Map<String,Object> lickMap=new HashMap<String,Object>();
		// siteId applies to every search; the basic search adds only status 1 to it.
		equleMap.put("siteId",conditionForm.getSiteId());
		
		if(KSUtil.isTrue(conditionForm.getIsAdv())){
			Integer state=conditionForm.getStatus();
			// Without a status, an advanced search covers every status, including rows set to 0 by
			// deleteVisitors.
			if(state!=null){equleMap.put("status",state);}
			
			
			// Putting siteId again overwrites the same key, so it still yields one condition.
			equleMap.put("siteId",conditionForm.getSiteId());
			equleMap.put("requestType",conditionForm.getRequestType());
			equleMap.put("endType",conditionForm.getEndType());
			equleMap.put("sourceType",conditionForm.getSourceType());
			equleMap.put("firstCsId",conditionForm.getFirstCustomer());
			
			

			lickMap.put("visitorId",conditionForm.getVisitorId());
			lickMap.put("sourceProvince",conditionForm.getSourceProvince());
			lickMap.put("sourceIp",conditionForm.getSourceIp());
			lickMap.put("sourceUrl",conditionForm.getSourceUrl());
			lickMap.put("keyword",conditionForm.getKeyword());
			lickMap.put("serviceEvaluate",conditionForm.getServiceEvaluate());
			lickMap.put("browser",conditionForm.getBrowser());
			lickMap.put("info",conditionForm.getInfo());
			lickMap.put("sourceIpInfo",conditionForm.getSourceIpInfo());
			// Non-string fields go through KSUtil.getString because buildConditions casts every
			// lickMap value to String.
			lickMap.put("joinCsIds",KSUtil.getString(conditionForm.getCustomer()));
			lickMap.put("diaPage",KSUtil.getString(conditionForm.getDiaPage()));
			lickMap.put("searchEngine",KSUtil.getString(conditionForm.getSearchEngine()));
			lickMap.put("language",conditionForm.getLanguage());
			lickMap.put("curFirstViewPage",KSUtil.getString(conditionForm.getCurFirstViewPage()));
			lickMap.put("terminalType",conditionForm.getTerminalType());
		}else{
			// The basic search shows only status 1 rows.
			equleMap.put("status",1);
		}
		
		// The privilege is read from the in-memory service on every call, so it follows the
		// current user at the moment the query is built.
		LocalMemoryService memoryFacade = LocalSourceCtrl.getInstance().getMemoryService();
		boolean ocOtherCsRecord=memoryFacade.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name());
		if(KSUtil.isTrue(conditionForm.getIsAdv())){
			// Without RE_OCOTHERCSRECORD and without a customer filter, the search is limited to
			// rows whose joinCsIds contains the current user's customer id as a substring.
			if(!ocOtherCsRecord && org.apache.commons.lang.StringUtils.isEmpty((String)lickMap.get("joinCsIds"))){
				lickMap.put("joinCsIds", KSUtil.getString(memoryFacade.getCurrentUser().getCustomerId()));
			}
		}
		
		StringBuffer whereClause =buildConditions(equleMap,lickMap);
		// Becomes "true" only through the visitor name, customer type and mobile filters, the
		// conditions that refer to c.
		String useIfCts="false";
		if(KSUtil.isTrue(conditionForm.getIsAdv())){
			//对话类型
			String dialogueType=conditionForm.getDialogType();
			// With a quality-set form, the four band codes below become ranges of send counts;
			// without one, or for any other code, dialogType is compared as text.
			if(KSUtil.isNotEmpty(dialogueType)) {
				CcDialogQualitySetForm setForm=conditionForm.getForm();
				if(setForm != null){
					int xc_csMsg = KSUtil.getInt(setForm.getNormalCs());
				    int xc_vsMsg = KSUtil.getInt(setForm.getNormalCus());
				    int lh_csMsg = KSUtil.getInt(setForm.getGoodCs());
				    int lh_csShMsg = KSUtil.getInt(setForm.getGoodCus());
				    int yx_csMsg = KSUtil.getInt(setForm.getBetterCs());
				    int yx_vsMsg = KSUtil.getInt(setForm.getBetterCus());
				    
				    PrintInfoUtil.print("高级查询 对话类型 dialogType:"+dialogueType);
				    
				    // csSendNum is tested against the customer thresholds and visitorSendNum
				    // against the service thresholds, the same pairing appendSortCase uses. With
				    // normal (cs 2, cus 3) and good (cs 5, cus 6), dt_d_n gives csSendNum>3,
				    // visitorSendNum>2 and (csSendNum<=6 or visitorSendNum<=5).
				    if(dialogueType.equals("dt_d_n")){
				    	whereClause.append(" and a.csSendNum > ").append(xc_vsMsg);
				    	whereClause.append(" and a.visitorSendNum > ").append(xc_csMsg);
				    	whereClause.append(" and (a.csSendNum <= ").append(lh_csShMsg);
				    	whereClause.append(" or a.visitorSendNum <= ").append(lh_csMsg).append(")");
				    }else if(dialogueType.equals("dt_d_g")){
				    	whereClause.append(" and a.csSendNum > ").append(lh_csShMsg);
				    	whereClause.append(" and a.visitorSendNum > ").append(lh_csMsg);
				    	whereClause.append(" and (a.csSendNum <= ").append(yx_vsMsg);
				    	whereClause.append(" or a.visitorSendNum <= ").append(yx_csMsg).append(")");
				    }else if(dialogueType.equals("dt_d_b")){
				    	whereClause.append(" and a.csSendNum > ").append(yx_vsMsg);
				    	whereClause.append(" and a.visitorSendNum > ").append(yx_csMsg);
				    }else if(dialogueType.equals("dt_d_o")){
				    	// Both sides have spoken at least once, but at least one count is still
				    	// within the normal threshold.
				    	whereClause.append(" and a.csSendNum > 0 ");
				    	whereClause.append(" and a.visitorSendNum > 0 ");
				    	whereClause.append(" and (a.csSendNum <= ").append(xc_vsMsg);
				    	whereClause.append(" or a.visitorSendNum <= ").append(xc_csMsg).append(")");
				    }else{
				    	// Any other code is compared literally, with quotes doubled by
				    	// escapeSqlLiteral.
				    	whereClause.append(" and a.dialogType='").append(escapeSqlLiteral(dialogueType)).append("'");
					}
				}else{
					whereClause.append(" and a.dialogType='").append(escapeSqlLiteral(dialogueType)).append("'");					
				}
			}
			//访客姓名
			if(org.apache.commons.lang.StringUtils.isNotEmpty(conditionForm.getVisitorName())){
				// The name condition goes through c, so countVisitors must add the card join.
				useIfCts="true";
				whereClause.append(" and coalesce(c.visitorName,a.visitorName,c.visitorName) like '%").append(escapeSqlLiteral(conditionForm.getVisitorName())).append("%'");
			}
			//访客类型
			if(conditionForm.getCustType()!=null){
				useIfCts="true";
				// custType is appended as a number, without quotes.
				whereClause.append(" and c.cusType=").append(conditionForm.getCustType());
			}
			//客服发言数
			if(conditionForm.getCsSendNum()!=null && conditionForm.getCsSendNum()>=0 && comparisonSign(conditionForm.getCsSendNum_sign())!=null){
				// The filter is added only for a count of 0 or more and a sign accepted by
				// comparisonSign. Sign ">=" with count 3 appends " and a.csSendNum>=3".
				whereClause.append(" and a.csSendNum").append(comparisonSign(conditionForm.getCsSendNum_sign())).append(conditionForm.getCsSendNum());
			}
			//对话评分
			if(conditionForm.getTalkGrade()!=null && conditionForm.getTalkGrade()>=0 && comparisonSign(conditionForm.getGradeNumSign())!=null){
				whereClause.append(" and a.talkGrade").append(comparisonSign(conditionForm.getGradeNumSign())).append(conditionForm.getTalkGrade());
			}
			//访客发言数
			if(conditionForm.getVisitorSendNum()!=null && conditionForm.getVisitorSendNum() >=0 && comparisonSign(conditionForm.getVisitorSendNum_sign())!=null){
				whereClause.append(" and a.visitorSendNum").append(comparisonSign(conditionForm.getVisitorSendNum_sign())).append(conditionForm.getVisitorSendNum());
			}
			
			//高级查询【聊天内容】查询
			if(BooleanUtils.isTrue(conditionForm.getIsAdv()) && KSUtil.isNotEmpty(conditionForm.getDialogSearch())){
				// Refers to b, which the callers join in whenever dialogSearch or trackSearch is
				// set in advanced mode.
				whereClause.append(" and a.recId=b.recId and b.recType<> ").append(4).append(" and b.recContent like '%").append(escapeSqlLiteral(conditionForm.getDialogSearch())).append("%' ");				
			}
			//高级查询【访问轨迹】查询
			if(BooleanUtils.isTrue(conditionForm.getIsAdv()) && KSUtil.isNotEmpty(conditionForm.getTrackSearch())){
				whereClause.append(" and a.recId=b.recId and b.recType= ").append(4).append(" and b.recContent like '%").append(escapeSqlLiteral(conditionForm.getTrackSearch())).append("%' ");				
			}
			//手机
			if(BooleanUtils.isTrue(conditionForm.getIsAdv()) && KSUtil.isNotEmpty(conditionForm.getMobile())){
				useIfCts="true";
				whereClause.append(" and c.mobile like '%").append(escapeSqlLiteral(conditionForm.getMobile())).append("%'");				
			}
		}
		return new String[]{useIfCts,whereClause.toString()};
	}
	
	/**
	 * Conditions follow HashMap order, which is unspecified; since they are joined with "and", the
	 * order does not change the result.
	 */
	public StringBuffer buildConditions(Map<String,Object> equleMap,Map<String,Object> lickMap){
		StringBuffer whereClause=new StringBuffer();
		//等于
		if(equleMap.size()>0){
			Iterator entrys= equleMap.entrySet().iterator();
			while(entrys.hasNext()){
				Entry<String,Object> entry= (Entry<String, Object>) entrys.next();
				String key=entry.getKey();
				Object val=entry.getValue();
				if(val!=null){
					// Strings are quoted and escaped, and other values are written as they are.
					// {siteId=3, status=1} yields " and a.siteId=3 and a.status=1" in either
					// order.
					if(val instanceof String){
						whereClause.append(" and a.").append(key).append("='").append(escapeSqlLiteral(val)).append("'");
					}else{
						whereClause.append(" and a.").append(key).append("=").append(val);
					}
				}
			}
		}
		
		//相似
		if(lickMap.size()>0){
			Iterator entrys= lickMap.entrySet().iterator();
			while(entrys.hasNext()){
				Entry<String,Object> entry= (Entry<String, Object>) entrys.next();
				String key=entry.getKey();
				Object val=entry.getValue();
				// Each value must be a String or null; null and empty values add nothing.
				if(org.apache.commons.lang.StringUtils.isNotEmpty((String)val)){
					if("searchEngine".equals(key)){
						// searchEngine is matched as a whole value ignoring case, while every
						// other key is a substring LIKE.
						whereClause.append(" and upper(a.").append(key).append(")=upper('").append(escapeSqlLiteral(val)).append("')");
					}else{
						whereClause.append(" and a.").append(key).append(" like '%").append(escapeSqlLiteral(val)).append("%'");
					}
				}
			}
		}
			
		return whereClause;
	}

	/**
	 * 获取报表查询条件
	 * @Title: reportTypeCondition 
	 * @param reportType
	 * @return String
	 */
	private String reportTypeCondition(String reportType){
		// A blank or unrecognised report type adds no condition.
		StringBuffer sql = new StringBuffer();
		if(KSUtil.isNotEmpty(reportType)){
			if("REPORT_TYPE_USE".equals(reportType)){//客服与访客都有发言
				sql.append(" and a.csSendNum>0 and a.visitorSendNum>0 ");
			}else if("REPORT_TYPE_MISS".equals(reportType)){//丢失访客
				sql.append(" and (");
				sql.append(" a.dialogType='").append("dt_v_nm").append("'");
				sql.append(" or a.dialogType='").append("dt_c_na").append("'");
				sql.append(" or a.dialogType='").append("dt_c_nm").append("'");
				sql.append(")");
			}else if("REPORT_TYPE_SEARCH".equals(reportType)){//搜索引擎访客
				sql.append(" and a.sourceType=").append(2);
			}else if("REPORT_TYPE_FRIEND".equals(reportType)){//友情链接访客
				sql.append(" and a.sourceType=").append(5);
			}else if("REPORT_TYPE_BBS".equals(reportType)){//论坛
				sql.append(" and a.sourceType=").append(4);
			}else if("REPORT_TYPE_DIRECT".equals(reportType)){//直接访问
				sql.append(" and a.sourceType=").append(6);
			}else if("REPORT_TYPE_CLIENT".equals(reportType)){//客户发起会话
				sql.append(" and a.requestType='").append("rt_c").append("'");
			}else if("REPORT_TYPE_VISITOR".equals(reportType)){//访客发起会话
				sql.append(" and a.requestType='").append("rt_v").append("'");
			}else if("REPORT_TYPE_USEMISS".equals(reportType)){
				sql.append(" and \"a\".\"dialogType\"!='").append("dt_v_ov").append("'");
			}else if("REPORT_TYPE_ROBOT".equals(reportType)){//机器人
				// Uses b, so it relies on the callers choosing the OC_HDDIALOGRECORD join for
				// REPORT_TYPE_ROBOT.
				sql.append(" and a.recId=b.recId and b.recType=").append(5);
			}else if("REPORT_TYPE_RECEPT".equals(reportType)){//有客服参与接待
				sql.append(" and \"a\".\"joinCsIds\" is not null");
			}
		}
		return sql.toString();
	}


	@Override
	public boolean updateTalkGrade(Connection con, Integer talkGrade, String talkGradeRemarks, Integer talkGradeUser,String talkGradeDate, Long recId) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("update OC_HDVISITORINFO set talkGrade=?");
		sql.append(", talkGradeRemarks=?");
		sql.append(", talkGradeUser=?");
		sql.append(", talkGradeDate=?");
		sql.append(" where recId=?");
		PrintInfoUtil.print("sql 根据站点recid ，根据 recId 修改评分："+sql);
		// Returns true whether or not a row matched; only an exception signals failure.
		queryRunner.update(con,sql.toString(),new Object[]{talkGrade,talkGradeRemarks,talkGradeUser,talkGradeDate,recId});
		return true;
	}
	
	
	/**
	 * A null setForm counts as all thresholds 0. The first matching WHEN wins, so bands go from
	 * the highest threshold down: 7, 6, 5, then 4 for any exchange. Rows with no exchange rank 1 to 3 by the
	 * same three dialogType codes as REPORT_TYPE_MISS, and 0 otherwise.
	 */
	@Override
	public void appendSortCase(StringBuffer sql,CcDialogQualitySetForm setForm) {
		// A missing form is replaced by an empty one instead of being passed on, so the getters
		// below can be called.
		if(setForm==null){setForm=new CcDialogQualitySetForm();}
		int xc_csMsg = KSUtil.getInt(setForm.getNormalCs());
	    int xc_vsMsg = KSUtil.getInt(setForm.getNormalCus());
	    int lh_csMsg = KSUtil.getInt(setForm.getGoodCs());
	    int lh_csShMsg = KSUtil.getInt(setForm.getGoodCus());
	    int yx_csMsg = KSUtil.getInt(setForm.getBetterCs());
	    int yx_vsMsg = KSUtil.getInt(setForm.getBetterCus());
	    
		// With better (cs 8, cus 10), good (5, 6) and normal (2, 3): csSendNum 11 and
		// visitorSendNum 9 rank 7. csSendNum 11 and visitorSendNum 4 fail 7 and 6 but pass 5
		// (11>3, 4>2), so they rank 5.
		sql.append(" case ");
			//按对话质量设置的发言数阈值排序，达到的阈值越高等级越大
			sql.append(" when csSendNum>").append(yx_vsMsg).append(" and visitorSendNum>").append(yx_csMsg).append(" then ").append(7);
			// The column names are unqualified, so they resolve to whichever joined table has
			// them.
			sql.append(" when csSendNum>").append(lh_csShMsg).append(" and visitorSendNum>").append(lh_csMsg).append(" then ").append(6);
			sql.append(" when csSendNum>").append(xc_vsMsg).append(" and visitorSendNum>").append(xc_csMsg).append(" then ").append(5);
			sql.append(" when csSendNum>0 and visitorSendNum>0 then ").append(4);
			sql.append(" else ");
			//未形成对话时按对话类型排序
			sql.append(" \tcase when dialogType='").append("dt_v_nm").append("' then 1");
			// This inner CASE is reached only when at least one of the two send counts is 0.
			sql.append(" when dialogType='").append("dt_c_na").append("' then 2");
			sql.append(" when dialogType='").append("dt_c_nm").append("' then 3");
			sql.append(" else 0 end ");
			sql.append(" end ");
	}
	
	private static String escapeSqlLiteral(Object val) {
		// Doubles single quotes, so O'Brien becomes O''Brien inside a quoted literal. Null stays
		// null, which StringBuffer.append writes as "null".
		return val==null?null:String.valueOf(val).replace("'", "''");
	}
	
	private static String quoteIdentifier(String name) {
		StringBuilder sb=new StringBuilder();
		// Each dot-separated part is trimmed and wrapped in double quotes, with embedded double
		// quotes doubled. "a.visitorId" becomes "a"."visitorId", and a null name throws.
		for(String part : name.split("\\.")){
			if(sb.length()>0){sb.append('.');}
			sb.append('"').append(part.trim().replace("\"", "\"\"")).append('"');
		}
		return sb.toString();
	}
	
	private static String comparisonSign(Object sign) {
		String s=sign==null?"":sign.toString().trim();
		// Returns the trimmed sign only if it is one of the eight listed operators; for anything
		// else it returns null, which callers treat as "add no filter".
		if("=".equals(s) || "==".equals(s) || ">".equals(s) || "<".equals(s) || ">=".equals(s) || "<=".equals(s) || "<>".equals(s) || "!=".equals(s)){
			return s;
		}
		return null;
	}


	/**
	 * Visitors of one site whose entry time lies in [beginTime, endTime], on the caller's
	 * connection. An empty site id adds no site condition.
	 */
	@Override
	public List<OcHdVisitorInfoForm> findVisitorHistoryInfo(Connection con, String beginTime, String endTime, String webSiteId) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.recId,c.cusType custType,c.remark custRemark,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,")
		.append(KSUtil.parseBeanToColumnString(OcHdVisitorInfoForm.class, "a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark","mobile"},null));
		sql.append(" from OC_HDVISITORINFO a")
		.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId")
		.append(" where a.curEnterTime>=datetime(?) and datetime(?)>=a.curEnterTime");
		List<Object> args=new ArrayList<Object>();
		args.add(beginTime);
		args.add(endTime);
		// The site id is converted with NumberUtils.object2Integer before binding, so the
		// comparison is made against a number.
		if(KSUtil.isNotEmpty(webSiteId)){
			sql.append(" and a.siteId=?");
			args.add(NumberUtils.object2Integer(webSiteId));
		}
		sql.append(" order by a.curEnterTime asc,a.recId asc");
		PrintInfoUtil.print("sql 根据时间段获取访客历史信息："+sql);
		return queryRunner.query(con, sql.toString(), new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class), args.toArray());
	}

	/**
	 * Number of distinct visitors (isUnique) or visits for the same selection as countVisitors.
	 */
	@Override
	public int countUniqueVisitors(OcVisitorInfoAdvQueryForm conditionForm, String reportType, boolean isUnique) throws Exception {
		Connection con = CompanyDBSource.getConnection();
		StringBuffer sql = new StringBuffer();
		// Uses buildCountSql with empty prefixes, so the current database's tables are read.
		// Counting distinct recId collapses the repeated rows that the dialog join produces.
		sql.append("select count(distinct(").append(isUnique ? "visitorId" : "recId").append(")) from (");
		sql.append(buildCountSql(conditionForm, reportType, "", "", isUnique));
		sql.append(")");
		PrintInfoUtil.print("sql 获取访客历史信息访客数："+sql);
		return KSUtil.parseDbCountValue(queryRunner.query(con, sql.toString(), new ScalarHandler(1)));
	}

	/**
	 * Sets the visitor's entry time and returns the shift in seconds against the stored entry
	 * time. A given seconds value is returned as it is; 0 when the visitor is not found.
	 */
	@Override
	public Long updateEnterTime(Connection con, Long recId, Long seconds, Date enterTime) throws Exception {
		// When seconds is given, it is returned as it is and no lookup runs.
		if(seconds == null){
			Object oldTime = queryRunner.query(con, "select curEnterTime from OC_HDVISITORINFO where recId=?", new ScalarHandler(1), recId);
			if(oldTime == null){
				return 0L;
			}
			// Example: stored 10:00:00 and new 10:05:30 give 330. The division truncates, and an
			// earlier enterTime gives a negative value.
			seconds = (enterTime.getTime() - KSUtil.stringDateAndTimeToDate(String.valueOf(oldTime)).getTime()) / 1000;
		}
		String sql = "update OC_HDVISITORINFO set curEnterTime=? where recId=?";
		PrintInfoUtil.print("sql 修改访客进入网站时间："+sql);
		// Runs after any lookup that found the row, and also when seconds was given; enterTime
		// must not be null.
		queryRunner.update(con, sql, new Object[]{KSUtil.dateToTimestampString(enterTime), recId});
		return seconds;
	}

	/**
	 * The history visitor converted last.
	 */
	@Override
	public OcHdVisitorInfoForm findLastVisitor() throws Exception {
		Connection con = CompanyDBSource.getConnection();
		// Orders by convertTime, newest first, and limit 0,1 returns at most one row.
		String sql = "select * from OC_HDVISITORINFO order by convertTime desc limit 0,1";
		PrintInfoUtil.print("sql 查询历史最后的访客信息："+sql);
		List<OcHdVisitorInfoForm> forms = queryRunner.query(con, sql, new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class));
		if(forms != null && forms.size() > 0){
			return forms.get(0);
		}
		return null;
	}

	/**
	 * Sets the version status and writes recId into the given column of the month's OC_VERSION
	 * row.
	 */
	@Override
	public void updateDownTimeByColumnWithRecord(Connection con, Integer siteId, String downMonth, Integer status, String column, Long recId) throws Exception {
		StringBuffer sql = new StringBuffer();
		// The column name is quoted through quoteIdentifier. The four arguments follow the "?"
		// order: status, recId for that column, siteId, downMonth.
		sql.append("update OC_VERSION set \"status\"=?, ").append(quoteIdentifier(column)).append("=?");
		sql.append(" where \"siteId\"=? and \"downMonth\"=?");
		PrintInfoUtil.print("sql 根据站点id，年月更新版本状态："+sql);
		queryRunner.update(con, sql.toString(), new Object[]{status, recId, siteId, downMonth});
	}

	/**
	 * Select list of one month's visitor rows joined with the card: the aliased columns of
	 * queryVisitors plus isCard (isInner), or every column of that inner select.
	 */
	@Override
	public String buildSelectColumns(OcVisitorInfoAdvQueryForm conditionForm, boolean isInner) {
		// The outer select uses "*" to take over every column of the inner one.
		if(!isInner){
			return " * ";
		}
		StringBuffer sql = new StringBuffer();
		sql.append(" a.recId recId,c.cusType custType,c.remark custRemark,c.mobile mobile,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,");
		// isCard is 1 when a card name exists or the visit name has no "|". It is the reverse of
		// queryVisitors' default rank, so buildQuerySql sorts it descending to get the same order.
		sql.append(" case when c.visitorName is not null or a.visitorName not like '%|%' then 1 else 0 end isCard,");
		sql.append(KSUtil.parseBeanToColumnString(OcHdVisitorInfoForm.class, "a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark","mobile"},conditionForm.getForm()));
		return sql.toString();
	}

	/**
	 * Rows of one attached month (dbPrefix "" or "db1.") that match the query, with the card
	 * database under cardPrefix. Values are written into the text, escaped, because the result
	 * is joined with UNION ALL by the caller.
	 */
	@Override
	public String buildCountSql(OcVisitorInfoAdvQueryForm conditionForm, String reportType, String dbPrefix, String cardPrefix, boolean isUnique) {
		StringBuffer sql = new StringBuffer();
		// Only recId and visitorId are selected, the two columns countUniqueVisitors counts over.
		sql.append(" select a.recId recId,a.visitorId visitorId");
		appendFromWhere(sql, conditionForm, reportType, dbPrefix, cardPrefix);
		return sql.toString();
	}

	/**
	 * recId with the sort columns of one attached month, for the paged recId query across months.
	 */
	@Override
	public String buildRecIdSql(OcVisitorInfoAdvQueryForm conditionForm, String reportType, String dbPrefix, String cardPrefix, int count) {
		StringBuffer sql = new StringBuffer();
		// Selects the full inner column list, including isCard, so the result can be ordered like
		// buildQuerySql.
		sql.append(" select").append(buildSelectColumns(conditionForm, true));
		appendFromWhere(sql, conditionForm, reportType, dbPrefix, cardPrefix);
		return sql.toString();
	}

	/**
	 * One page of one month, in the order of queryVisitors.
	 */
	@Override
	public String buildQuerySql(OcVisitorInfoAdvQueryForm conditionForm, String reportType, String dbPrefix, String cardPrefix, int count) {
		StringBuffer sql = new StringBuffer();
		// As in queryVisitors, the closing parenthesis of this wrapper is appended after the limit
		// clause.
		sql.append("select * from (select").append(buildSelectColumns(conditionForm, true));
		appendFromWhere(sql, conditionForm, reportType, dbPrefix, cardPrefix);
		String sortName= conditionForm.getSortName();
		String sortType= conditionForm.getSortType();
		if(KSUtil.isNotEmpty(sortName)){
			sql.append(" order by ");
			if("dialogType".equals(sortName)){
				appendSortCase(sql,conditionForm.getForm());
			}else if("visitorId".equals(sortName)) {
				sql.append("a.visitorId").append(" ");
			}else{
				sql.append(quoteIdentifier(sortName)).append(" ");
			}
			if(KSUtil.isEmpty(sortType)){
				sortType="asc";
			}
			sql.append("desc".equalsIgnoreCase(sortType.trim())?"desc":"asc");
		}else{
			// The default order uses isCard here instead of the LIKE expression; the two put rows
			// in the same order.
			sql.append(" order by isCard desc");
		}
		sql.append(",recId desc");
		// Same paging formula as queryVisitors: pageNO 2 with maxSize 50 gives "limit 50,50"; both
		// values must be non-null.
		sql.append(" limit ").append((conditionForm.getPageNO()-1)*conditionForm.getMaxSize()).append(",").append(conditionForm.getMaxSize()).append(")");
		return sql.toString();
	}

	/**
	 * recIds of the visits of one site entered in [startTime, endTime].
	 */
	@Override
	public String buildRecIdQuery(int siteId, String startTime, String endTime) {
		StringBuffer sql = new StringBuffer();
		// siteId is an int, so it can be written in directly.
		sql.append("select distinct(a.recId) from OC_HDVISITORINFO a where a.siteId=").append(siteId);
		// Both times are written in as escaped literals, and both bounds are inclusive.
		sql.append(" and a.curEnterTime>=datetime('").append(escapeSqlLiteral(startTime)).append("')");
		sql.append(" and datetime('").append(escapeSqlLiteral(endTime)).append("')>=a.curEnterTime");
		return sql.toString();
	}

	/**
	 * The from and where part shared by the builders, with the joins and conditions of
	 * queryVisitors and exclusive time bounds.
	 */
	private void appendFromWhere(StringBuffer sql, OcVisitorInfoAdvQueryForm conditionForm, String reportType, String dbPrefix, String cardPrefix) {
		// The dbPrefix goes before both tables, so "db1." gives "db1.OC_HDVISITORINFO" and
		// "db1.OC_HDDIALOGRECORD".
		if((BooleanUtils.isTrue(conditionForm.getIsAdv()) && ( KSUtil.isNotEmpty(conditionForm.getDialogSearch()) || KSUtil.isNotEmpty(conditionForm.getTrackSearch())))||"REPORT_TYPE_ROBOT".equals(reportType)){
			sql.append(" from ").append(dbPrefix).append("OC_HDVISITORINFO a inner join ").append(dbPrefix).append("OC_HDDIALOGRECORD b on a.recId=b.recId");
		}else{
			sql.append(" from ").append(dbPrefix).append("OC_HDVISITORINFO a");
		}
		// The card table takes its own prefix, so it can come from a different database than the
		// visitor rows.
		sql.append(" left join ").append(cardPrefix).append("OC_VISITORCARD c on a.visitorId=c.visitorId");
		sql.append(" where 1=1 ").append(this.buildWhereClause(conditionForm)[1]);
		// The time bounds are written into the text, escaped, and both are exclusive, matching
		// countVisitors and queryVisitors.
		sql.append(" and a.curEnterTime>datetime('").append(escapeSqlLiteral(conditionForm.getBeginTime())).append("')");
		sql.append(" and datetime('").append(escapeSqlLiteral(conditionForm.getEndTime())).append("')>a.curEnterTime");
		sql.append(reportTypeCondition(reportType));
	}

	@Override
	public void syncTableSchema(String sourceDataSourceName, String targetDataSourceName) {
		PersonDBManySource dataSource = null;
		Connection con = null;
		PersonDBManySource targetDataSource = null;
		Connection targetcon = null;
		try {
			Map<String,Object> sourceFieldMap = new HashMap<String,Object>();
			dataSource = new PersonDBManySource(sourceDataSourceName);
			con = dataSource.getConnection();
			// st belongs to the source connection, so statements run through it change the source
			// database.
			Statement st = con.createStatement();
			DatabaseMetaData metaData = con.getMetaData();  
	        ResultSet rsColumns;    
	        //数据库中所有表名
	        ResultSet rsTables = metaData.getTables(null, "%", "%", new String[]{"TABLE"});    
	        // First pass: builds a map from each source table name to a map of column name to a
	        // ResultForm holding its type name and size.
	        while(rsTables.next()){
	        	String tableName = rsTables.getString("TABLE_NAME");
	        	Map<String,Object> columnFieldMap = new HashMap<String,Object>();
	        	rsColumns = metaData.getColumns(null, "%", tableName,"%");    
	            while(rsColumns.next()){    
	            	String columnName = rsColumns.getString("COLUMN_NAME");//获取字段名    
		            String columnType = rsColumns.getString("TYPE_NAME");//字段类型    
		            int dataSize = rsColumns.getInt("COLUMN_SIZE");//控制宽度
		            
		            ResultForm resultForm = new ResultForm();
		            resultForm.setDatasize(dataSize);
		            resultForm.setTypeName(columnType);
		            
		            columnFieldMap.put(columnName,resultForm);
	            }
	            // A table name that appears twice in the metadata replaces the earlier entry.
	            sourceFieldMap.put(tableName, columnFieldMap);//表名 -> 列信息
	        }
	        
	        
	        // Second pass over the target tables, compared against the source map.
	        targetDataSource = new PersonDBManySource(targetDataSourceName);
			targetcon = targetDataSource.getConnection();
			Statement targetst = targetcon.createStatement();
			DatabaseMetaData targetmetaData = targetcon.getMetaData();  
	        ResultSet targetrsColumns;    
	        //数据库中所有表名
	        ResultSet targetrsTables = targetmetaData.getTables(null, "%", "%", new String[]{"TABLE"});    
	        while(targetrsTables.next()){
	        	String tableName = targetrsTables.getString("TABLE_NAME");
	        	// Target tables unknown to the source are skipped.
	        	Map<String,Object> columnFieldMap = (Map<String,Object>) sourceFieldMap.get(tableName);
	        	//判断表是否存在
	        	if(columnFieldMap != null){
	        		// Every target column that is checked is removed from the source map
	        		// afterwards, so what remains at the end is the source columns the target
	        		// lacks.
	        		targetrsColumns = targetmetaData.getColumns(null, "%", tableName,"%"); 
	        		while(targetrsColumns.next()){    
		            	String columnName = targetrsColumns.getString("COLUMN_NAME");//获取字段名  
		            	ResultForm resultForm = (ResultForm) columnFieldMap.get(columnName);
		            	//若无此列。需新增。
		            	if(resultForm == null){
		            		// A target column with no source entry is added to the source table
		            		// through st, using the target's type name. A failure is printed and
		            		// the loop continues.
		            		String columnType = targetrsColumns.getString("TYPE_NAME");//字段类型
		            		try {
		            			// Table and column names are written in unquoted.
		            			st.executeUpdate("ALTER TABLE "+tableName+" ADD "+columnName+" "+columnType + "");
		            			PrintInfoUtil.printTask("表【"+tableName+"】新加了字段【"+columnName+"】");
							} catch (Exception e) {
								PrintInfoUtil.print("检测历史数据库结构",e);
							}
		            		continue;
		            	}else{
		            		//判断长度   
		            		int dataSize = targetrsColumns.getInt("COLUMN_SIZE");//控制宽度
		            		// When the source size is larger, the target column's type is reset
		            		// through targetst to its own type name; any failure is ignored.
		            		if(resultForm.getDatasize() > dataSize){
		            			String columnType = targetrsColumns.getString("TYPE_NAME");//字段类型
			            		try {
			            			targetst.executeUpdate("ALTER TABLE "+tableName+" ALTER COLUMN \""+columnName+"\" TYPE "+columnType);
			            			PrintInfoUtil.printTask("表【"+tableName+"】修改了字段【"+columnName+"】->"+columnType+"");
								} catch (Exception e) {
								}
		            		}
		            	}
		            	//执行完去掉
		            	columnFieldMap.remove(columnName);
		            }
	        	}else{
	        		// Such tables keep all their columns in the source map, so the final loop also
	        		// tries an ADD for each of them.
	        		continue;
	        	}
        	}
	        //新加字段
	        if(sourceFieldMap.size() > 0){
	        	// Third pass: each remaining source column is added to the target with the source
	        	// type name. Failures, such as a table missing from the target, are dropped
	        	// without output.
	        	Set<String> tableNameSet = sourceFieldMap.keySet();
	        	Iterator<String> it = tableNameSet.iterator();
	        	while(it.hasNext()) {
	        	    String tableName = it.next();
	        	    Map<String,Object> columnFieldMap = (Map<String,Object>) sourceFieldMap.get(tableName);
	        	    if(columnFieldMap != null && columnFieldMap.size()> 0){
	        	    	Set<String> columnNameSet = columnFieldMap.keySet();
	        	    	Iterator<String> columnIt = columnNameSet.iterator();
	        	    	while(columnIt.hasNext()) {
	        	    		String columnName = columnIt.next();    
	        	    		String columnType = ((ResultForm)columnFieldMap.get(columnName)).getTypeName();
	        	    		try {
	        	    			targetst.executeUpdate("ALTER TABLE "+tableName+" ADD "+columnName+" "+columnType + "");
	        	    			PrintInfoUtil.printTask("表【"+tableName+"】新加了字段【"+columnName+"】->"+columnType+"");
							} catch (Exception e) {
							}
	        	    	}
	        	    }
	        	}
	        }
		} catch (Throwable e) {
			// Throwable is caught and printed, so this method never throws, even on errors such as
			// failing to connect.
			PrintInfoUtil.print("检测历史数据库结构",e);
		}finally{
			// Both connections are passed to closeConnection in finally, so they are released even
			// when the comparison fails.
			if(dataSource != null){
				dataSource.closeConnection(con);
			}
			if(targetDataSource != null){
				dataSource.closeConnection(targetcon);
			}
		}
	}

}
