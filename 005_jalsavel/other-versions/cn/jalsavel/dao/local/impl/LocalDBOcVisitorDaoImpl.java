/*
 * Stores and reads the history of visitor sessions in the local company database: one row per
 * session in OC_HDVISITORINFO, read together with the visitor's card in OC_VISITORCARD and, when
 * needed, the session's messages in OC_HDDIALOGRECORD. The list, count and export queries build
 * their SQL in the same order: buildVisitorWhereClause turns the query form into equality and LIKE
 * conditions through buildConditionClause, the begin and end times are bound as parameters, and
 * buildReportTypeClause adds a report filter. Sorting by dialog type uses the quality rank built
 * by appendQualityCaseSql. Each method gets its own connection from CompanyDBSource and runs its
 * SQL through one shared static QueryRunner.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBOcVisitorDao;
import cn.jalsavel.dbhelper.CompanyDBSource;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 本地库 历史访客信息 数据访问层实现
 */
public class LocalDBOcVisitorDaoImpl implements LocalDBOcVisitorDao {
    
	/**
	 * QueryRunner is built without a DataSource, so each call passes a Connection explicitly. It
	 * keeps no per-call state, so this one static instance serves every method.
	 */
	private static QueryRunner queryRunner = new QueryRunner();  
	
	/**
	 * Inserts one session row, binding all 48 columns as parameters. If the update reports no
	 * affected row, or any step throws, the error is logged and rethrown so the caller still sees
	 * the failure.
	 */
	@Override
    public void insertVisitorInfo(OcHdVisitorInfoForm ocHdVisitorInfo) throws Exception {
		try {
			Connection connection = CompanyDBSource.getConnection();
			// The column list and the placeholders must stay the same length and in the same
			// order: nine groups of five plus a final three gives 48 question marks. Adding a
			// column means adding its name here, a placeholder, and a params slot at the matching
			// index.
			String insSql = "insert into OC_HDVISITORINFO"+KSUtil.toQuotedList(
					"recId,visitorId,visitorName,firstCsId,joinCsIds,preCsId,firstVisitTime,preVisitTime,curEnterTime,"+
					"curStayTime,leaveTime,totalVisitTime,preVisitPages,curVisitorPages," +
					"visitorSendNum,csSendNum,sourceProvince,sourceIp,sourceIpInfo,sourceUrl,sourceType,sourceDomain,keyword,"+
					"sourceText,resolution,displayColor,language,operatingSystem,browser,serviceEvaluate,requestType,"+
					"endType,dialogType,diaLong,diaStartTime,diaEndTime,acceptInvite,refuseInvite,dirDiaCount,"+
					"info,status,siteId,searchEngine,ifKeyword,ifAttack,diaPage,curFirstViewPage,"+
					"terminalType")+
					" VALUES(?,?,?,?,?,"+
					        "?,?,?,?,?,"+
					        "?,?,?,?,?,"+ 
					        "?,?,?,?,?,"+
					        "?,?,?,?,?,"+
					        "?,?,?,?,?,"+
					        "?,?,?,?,?,"+
					        "?,?,?,?,?,"+
					        "?,?,?,?,?,"+
					        "?,?,?)";
			// Index i binds the i-th column in the list above, so params[19] is sourceUrl,
			// params[20] is sourceType and params[21] is sourceDomain.
			Object[] params = new Object[48];
			params[0] = ocHdVisitorInfo.getRecId();
			params[1] = ocHdVisitorInfo.getVisitorId();
			params[2] = ocHdVisitorInfo.getVisitorName();
			params[3] = ocHdVisitorInfo.getFirstCsId();
			params[4] = ocHdVisitorInfo.getJoinCsIds();
			params[5] = ocHdVisitorInfo.getPreCsId();
			
			// Time fields are turned into strings with KSUtil.formatDateTime before binding. The
			// queries then compare them through datetime(), so this stored format must stay one
			// that datetime() can read.
			params[6] = KSUtil.formatDateTime(ocHdVisitorInfo.getFirstVisitTime());
			params[7] = KSUtil.formatDateTime(ocHdVisitorInfo.getPreVisitTime());
			params[8] = KSUtil.formatDateTime(ocHdVisitorInfo.getCurEnterTime());
			
			params[9] = ocHdVisitorInfo.getCurStayTime();
			params[10] = KSUtil.formatDateTime(ocHdVisitorInfo.getLeaveTime());
			params[11] = ocHdVisitorInfo.getTotalVisitTime();
			params[12] = ocHdVisitorInfo.getPreVisitPages();
			params[13] = ocHdVisitorInfo.getCurVisitorPages();
			params[14] = ocHdVisitorInfo.getVisitorSendNum();
			params[15] = ocHdVisitorInfo.getCsSendNum();
			params[16] = ocHdVisitorInfo.getSourceProvince();
			params[17] = ocHdVisitorInfo.getSourceIp();
			params[18] = ocHdVisitorInfo.getSourceIpInfo();
			// Source type 6 is the value buildReportTypeClause uses for the direct-entry report.
			// For those sessions, URL and domain are stored as null whatever the form holds. For
			// example, sourceType 6 with sourceUrl set still writes null into params[19].
			if(NumberUtils.isEqual(6,ocHdVisitorInfo.getSourceType())){
				params[19] = null;
				params[21] = null;
			}else{
				params[19] = ocHdVisitorInfo.getSourceUrl();
				params[21] = ocHdVisitorInfo.getSourceDomain();
			}
			params[20] = ocHdVisitorInfo.getSourceType();
			params[22] = ocHdVisitorInfo.getKeyword();
			params[23] = ocHdVisitorInfo.getSourceText();
			params[24] = ocHdVisitorInfo.getResolution();
			params[25] = ocHdVisitorInfo.getDisplayColor();
			params[26] = ocHdVisitorInfo.getLanguage();
			params[27] = ocHdVisitorInfo.getOperatingSystem();
			params[28] = ocHdVisitorInfo.getBrowser();
			params[29] = ocHdVisitorInfo.getServiceEvaluate();
			params[30] = ocHdVisitorInfo.getRequestType();
			params[31] = ocHdVisitorInfo.getEndType();
			params[32] = ocHdVisitorInfo.getDialogType();
			params[33] = ocHdVisitorInfo.getDiaLong();
			
			params[34] = KSUtil.formatDateTime(ocHdVisitorInfo.getDiaStartTime());
			params[35] = KSUtil.formatDateTime(ocHdVisitorInfo.getDiaEndTime());
			params[36] = ocHdVisitorInfo.getAcceptInvite();
			params[37] = ocHdVisitorInfo.getRefuseInvite();
			params[38] = ocHdVisitorInfo.getDirDiaCount();
			params[39] = ocHdVisitorInfo.getInfo();
			params[40] = ocHdVisitorInfo.getStatus();
			params[41] = ocHdVisitorInfo.getSiteId();
			
			params[42] = ocHdVisitorInfo.getSearchEngine();
			params[43] = ocHdVisitorInfo.getIfKeyword();
			params[44] = ocHdVisitorInfo.getIfAttack();
			params[45] = ocHdVisitorInfo.getDiaPage();
			params[46] = ocHdVisitorInfo.getCurFirstViewPage();
			params[47] = ocHdVisitorInfo.getTerminalType();
			
			// Logs only params[47], the terminal type, not the full row.
			PrintInfoUtil.print("sql 保存历史访客信息："+params[47]);
			
			// update returns the affected row count. Anything below 1 is treated as a failed
			// insert and turned into an exception, which the catch below handles.
			int result = queryRunner.update(connection,insSql,params);
			if (result < 1) 
				throw new Exception("DAO添加历史访客信息失败");
		} catch (Exception e) {
			PrintInfoUtil.printError("历史访客信息 - 保存历史访客信息出错",e);
			throw e;
		}
    }

	/**
	 * Counts the sessions that queryVisitorInfoPage would return for the same form and report
	 * type, so the two can drive paging together. Both use strict time bounds, so a session
	 * entered exactly at beginTime or endTime is left out of both.
	 */
	@Override
	public int countVisitorInfo(OcVisitorInfoAdvQueryForm ocVisitorInfoForm, String reportType) throws Exception {
		try {
			Connection connection = CompanyDBSource.getConnection();
			String beginTime = ocVisitorInfoForm.getBeginTime();
			String endTime = ocVisitorInfoForm.getEndTime();
			
			String where = buildVisitorWhereClause(ocVisitorInfoForm);
			
			StringBuffer querySql = new StringBuffer();
			//判断是否需要关联DialogRecord
			if((BooleanUtils.isTrue(ocVisitorInfoForm.getIsAdv()) && (KSUtil.isNotEmpty(ocVisitorInfoForm.getDialogSearch()) || KSUtil.isNotEmpty(ocVisitorInfoForm.getTrackSearch())))
					|| ("REPORT_TYPE_ROBOT".equals(reportType))){
				// The dialog-record join is needed because the dialog search, track search and
				// robot report conditions all refer to alias b. One session can match several
				// records, so count(distinct) counts each session once.
				querySql.append("select count(distinct(a.recId)) from OC_HDVISITORINFO a ");
				querySql.append("inner join OC_HDDIALOGRECORD b on a.recId=b.recId");
			}else{
				querySql.append("select count(a.recId) from OC_HDVISITORINFO a");
			}
			// A left join keeps sessions that have no visitor card; the card columns then come
			// back null.
			querySql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
			// "1=1" lets every appended fragment start with " and ", even when the where string is
			// empty.
			querySql.append(" where 1=1 ").append(where);
			querySql.append(" and a.curEnterTime>datetime(?)");
			querySql.append(" and datetime(?)>a.curEnterTime");
			querySql.append(buildReportTypeClause(reportType));
			PrintInfoUtil.print("sql 获取查询访客历史信息总数：" + querySql);
			// ScalarHandler(1) reads the first column of the first row. The two parameters fill
			// the two datetime(?) placeholders in order: beginTime, then endTime.
			Object countObj = queryRunner.query(connection, querySql.toString(), new ScalarHandler(1), beginTime, endTime);
			return KSUtil.toInt(countObj);
		} catch (Exception e) {
			PrintInfoUtil.printError("访客历史信息 - 获取查询访客历史信息总数",e);
			throw e;
		}
    }

	/**
	 * Returns one page of sessions under the same filter as countVisitorInfo, sorted by the
	 * requested column or by the default visitor-name order. Offset and size come from pageNO and
	 * maxSize.
	 */
	@Override
    public List<OcHdVisitorInfoForm> queryVisitorInfoPage(OcVisitorInfoAdvQueryForm ocVisitorInfoForm, String reportType) throws Exception {
		Connection connection = CompanyDBSource.getConnection();
		List<OcHdVisitorInfoForm> rsList = new ArrayList<OcHdVisitorInfoForm>();
		
		Integer maxSize = ocVisitorInfoForm.getMaxSize();
		Integer pageNO = ocVisitorInfoForm.getPageNO();
		String beginTime = ocVisitorInfoForm.getBeginTime();
		String endTime = ocVisitorInfoForm.getEndTime();
		
		String where = buildVisitorWhereClause(ocVisitorInfoForm);
		
		StringBuffer querySql = new StringBuffer();
		//判断是否需要关联DialogRecord
		if((BooleanUtils.isTrue(ocVisitorInfoForm.getIsAdv()) && (KSUtil.isNotEmpty(ocVisitorInfoForm.getDialogSearch()) || KSUtil.isNotEmpty(ocVisitorInfoForm.getTrackSearch())))
				|| ("REPORT_TYPE_ROBOT".equals(reportType))){
			// The inner select is wrapped as "select * from (". The closing parenthesis is
			// appended after the limit clause below, so both must change together.
			querySql.append("select * from (select ");
			
			querySql.append(" distinct(a.recId) recId");
			querySql.append(",c.cusType custType");
			querySql.append(",c.remark custRemark");
			// Shows the card's visitor name when the visitor has a card, and otherwise the name
			// stored with the session.
			querySql.append(",coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName");
			
			// Adds the remaining columns of OcHdVisitorInfoForm, prefixed with a. The names in the
			// array are left out because they are already selected or aliased above.
			querySql.append(","+KSUtil.buildSelectColumns(OcHdVisitorInfoForm.class,"a",
					new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark"}, ocVisitorInfoForm.getForm()));
			
			querySql.append(" from OC_HDVISITORINFO a inner join OC_HDDIALOGRECORD b on a.recId=b.recId");
		}else{
			querySql.append("select * from (select ");
			
			querySql.append(" a.recId");
			querySql.append(",c.cusType custType");
			querySql.append(",c.remark custRemark");
			querySql.append(",coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName");
			
			querySql.append(","+KSUtil.buildSelectColumns(OcHdVisitorInfoForm.class,"a",
					new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark"}, ocVisitorInfoForm.getForm()));
			
			querySql.append(" from OC_HDVISITORINFO a");
		}
		querySql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
        querySql.append(" where 1=1 ").append(where.toString());
        querySql.append(" and a.curEnterTime>datetime(?)");
        querySql.append(" and datetime(?)>a.curEnterTime");
		querySql.append(buildReportTypeClause(reportType));
		String sortName = ocVisitorInfoForm.getSortName();
		String sortType = ocVisitorInfoForm.getSortType();
		// The sort name is appended as SQL text, so it must first pass the identifier pattern. A
		// name that fails falls through to the default order. dialogType sorts by the quality
		// rank. custType and custRemark are select aliases and so take no table prefix. Every
		// other name is read as a column of a.
		if (KSUtil.isNotEmpty(sortName) && isColumnName(sortName)) {
			if ("dialogType".equals(sortName)) {
				querySql.append(" order by ");
				appendQualityCaseSql(querySql, ocVisitorInfoForm.getForm());
			} else if("custType".equals(sortName) || "custRemark".equals(sortName)){
				querySql.append(" order by ").append(sortName).append(" ");
			}else{
				querySql.append(" order by ").append("a."+sortName).append(" ");
			}
			// Any sort type other than "desc", ignoring case and including null, becomes "asc".
			// For example, "DESC" is kept as written and "down" becomes "asc".
			if (!"desc".equalsIgnoreCase(sortType)) 
				sortType = "asc";
			querySql.append(sortType);
		} else {
			// Default order: sessions whose visitor has a card come first (rank 0). The rest rank
			// by like('%|%', a.visitorName), which is 1 when the stored name contains a vertical
			// bar and 0 otherwise.
			querySql.append(" order by case when c.visitorName is not null then 0 else like('%|%',a.visitorName) end  asc,recId asc");
		}
		// recId is added after every ordering as a final tie-breaker, so rows with equal sort keys
		// keep a fixed order from page to page.
		querySql.append(",recId asc");
		// The offset is (pageNO-1)*maxSize. For example, pageNO 3 and maxSize 20 give "limit
		// 40,20", which returns rows 41 to 60. Both values are unboxed here, so neither may be
		// null.
		querySql.append(" limit ").append((pageNO-1)*maxSize).append(",").append(maxSize).append(")");//分页查询
		PrintInfoUtil.print("sql 查询访客历史信息："+querySql);
		// BeanListHandler maps each row's columns and aliases onto OcHdVisitorInfoForm properties
		// by name.
		rsList = queryRunner.query(connection,querySql.toString(),new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class), beginTime, endTime);

		return rsList;
    }

	/**
	 * Loads one session with its card fields. The id is written into the SQL as text, so a null id
	 * becomes "a.recId=null", which matches no row, and the method returns null.
	 */
	@Override
    public OcHdVisitorInfoForm findVisitorInfoById(Long recId) throws Exception {
		Connection connection = CompanyDBSource.getConnection();
		StringBuffer querySql = new StringBuffer();
        querySql.append("select a.recId");
		querySql.append(",c.cusType custType");
		querySql.append(",c.remark custRemark");
		querySql.append(",coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName");
		querySql.append(","+KSUtil.buildSelectColumns(OcHdVisitorInfoForm.class,"a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark"}, null));
        querySql.append(" from OC_HDVISITORINFO a");
        querySql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
        querySql.append(" where a.recId=").append(recId+"");
        querySql.append(" order by a.curEnterTime asc,a.recId asc");
        PrintInfoUtil.print("sql 获取访客历史信息："+querySql);
        List<OcHdVisitorInfoForm> rsList = queryRunner.query(connection,querySql.toString(),new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class));
        // At most one row is expected for an id; only the first is returned, and null is returned
        // when there is none.
        if(rsList.size() > 0)
        	return (OcHdVisitorInfoForm) rsList.get(0);
		return null;
    }

	/**
	 * Lists every session of one visitor, oldest first. Each time bound is optional and inclusive.
	 */
	@Override
    public List<OcHdVisitorInfoForm> listVisitorInfoByVisitorId(String visitorId,String beginTime,String endTime) throws Exception {
		Connection connection = CompanyDBSource.getConnection();
		StringBuffer querySql = new StringBuffer();
        querySql.append("select a.recId");
		querySql.append(",c.cusType custType");
		querySql.append(",c.remark custRemark");
		querySql.append(",coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName");
		querySql.append(","+KSUtil.buildSelectColumns(OcHdVisitorInfoForm.class,"a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark"}, null));
        querySql.append(" from OC_HDVISITORINFO a");
        querySql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
        // Parameters are added in the same order as their placeholders are appended, so the array
        // always lines up with the SQL whichever bounds are present.
        List<Object> params = new ArrayList<Object>();
        querySql.append(" where a.visitorId=?");
        params.add(visitorId);
        if(KSUtil.isNotEmpty(beginTime)) {
        	querySql.append(" and a.curEnterTime>=datetime(?)");
        	params.add(beginTime);
        }
        if(KSUtil.isNotEmpty(endTime)) {
        	querySql.append(" and datetime(?)>=a.curEnterTime");
        	params.add(endTime);
        }
        querySql.append(" order by a.curEnterTime asc,a.recId asc");
        PrintInfoUtil.print("sql 获取访客历史信息："+querySql);
        List<OcHdVisitorInfoForm> rsList = queryRunner.query(connection,querySql.toString(),new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class), params.toArray());
		return rsList;
    }

	/**
	 * Builds the same query as queryVisitorInfoPage but returns every matching row, with no outer
	 * select and no limit. Its time bounds are inclusive (>= and <=), unlike the count and page
	 * queries.
	 */
	@Override
    public List<OcHdVisitorInfoForm> exportVisitorInfo(OcVisitorInfoAdvQueryForm ocVisitorInfoForm, String reportType) throws Exception {
		Connection connection = CompanyDBSource.getConnection();
		List<OcHdVisitorInfoForm> rsList = new ArrayList<OcHdVisitorInfoForm>();
		
		String beginTime = ocVisitorInfoForm.getBeginTime();
		String endTime = ocVisitorInfoForm.getEndTime();
		
		String where = buildVisitorWhereClause(ocVisitorInfoForm);
		
		StringBuffer querySql = new StringBuffer();
		//判断是否需要关联DialogRecord
		if((BooleanUtils.isTrue(ocVisitorInfoForm.getIsAdv()) && (KSUtil.isNotEmpty(ocVisitorInfoForm.getDialogSearch()) || KSUtil.isNotEmpty(ocVisitorInfoForm.getTrackSearch())))
				|| ("REPORT_TYPE_ROBOT".equals(reportType))){
			querySql.append("select distinct(a.recId) recId");
			querySql.append(",c.cusType custType");
			querySql.append(",c.remark custRemark");
			querySql.append(",coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName");
			querySql.append(","+KSUtil.buildSelectColumns(OcHdVisitorInfoForm.class,"a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark"}, ocVisitorInfoForm.getForm()));
			querySql.append(" from OC_HDVISITORINFO a inner join OC_HDDIALOGRECORD b on a.recId=b.recId");
		}else{
			querySql.append("select a.recId");
			querySql.append(",c.cusType custType");
			querySql.append(",c.remark custRemark");
			querySql.append(",coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName");
			querySql.append(","+KSUtil.buildSelectColumns(OcHdVisitorInfoForm.class,"a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark"}, ocVisitorInfoForm.getForm()));
			querySql.append(" from OC_HDVISITORINFO a");
		}
		querySql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
        querySql.append(" where 1=1 ").append(where.toString());
        querySql.append(" and a.curEnterTime>=datetime(?)");
        querySql.append(" and datetime(?)>=a.curEnterTime");
		querySql.append(buildReportTypeClause(reportType));
		String sortName = ocVisitorInfoForm.getSortName();
		String sortType = ocVisitorInfoForm.getSortType();
		if (KSUtil.isNotEmpty(sortName) && isColumnName(sortName)) {
			if ("dialogType".equals(sortName)) {
				querySql.append(" order by ");
				appendQualityCaseSql(querySql, ocVisitorInfoForm.getForm());
			} else if("custType".equals(sortName) || "custRemark".equals(sortName)){
				querySql.append(" order by ").append(sortName).append(" ");
			} else {
				querySql.append(" order by ").append("a."+sortName).append(" ");
			}
			if (!"desc".equalsIgnoreCase(sortType)) 
				sortType = "asc";
			querySql.append(sortType);
		} else {
			querySql.append(" order by case when c.visitorName is not null then 0 else like('%|%',a.visitorName) end  asc,recId asc");
		}
		querySql.append(",recId asc ");
		PrintInfoUtil.print("sql 获取访客历史信息(导出)："+querySql);
		rsList = queryRunner.query(connection,querySql.toString(),new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class), beginTime, endTime);

		return rsList;
    }

	/**
	 * Marks sessions as deleted by setting status to 0 rather than removing rows. Basic queries
	 * filter on status=1, so these rows disappear from them. recId is inserted as the contents of
	 * the IN list, so it may hold several comma-separated ids such as "3,5,9". A null recId
	 * returns without running any SQL.
	 */
	@Override
	public void deleteVisitorInfo(String recId) throws Exception {
		Connection connection = CompanyDBSource.getConnection();
		if(recId == null)
			return;
		StringBuffer updSql = new StringBuffer();
		updSql.append("update OC_HDVISITORINFO set status=0");
		updSql.append(" where recId in (").append(recId).append(")");
		
		PrintInfoUtil.print("sql 删除访客历史信息：" + updSql);
		queryRunner.update(connection, updSql.toString());
	}
	
	/**
	 * Returns the distinct non-empty values of one column of the session table. The column name
	 * becomes SQL text, so it must pass isColumnName; otherwise an IllegalArgumentException is
	 * thrown.
	 */
	@Override
	public List<String> listDistinctAttributeValues(String attribute) throws Exception {
		Connection connection = CompanyDBSource.getConnection();
		if(!isColumnName(attribute))
			throw new IllegalArgumentException("invalid attribute: " + attribute);
		StringBuffer querySql = new StringBuffer();
        querySql.append("select distinct OC_HDVISITORINFO.").append(attribute).append(" from OC_HDVISITORINFO ");
        PrintInfoUtil.print("sql 根据访客信息属性名获取数据："+querySql);
        List<String> result = queryRunner.query(connection, querySql.toString(), new ResultSetHandler<List<String>>(){

			@Override
			public List<String> handle(ResultSet rs) throws SQLException {
				// Null and empty values are dropped while reading, so the list holds only
				// non-empty strings.
				List<String> rs_val = new ArrayList<String>();
				String value = null;
				while(rs.next()){
					value = rs.getString(1);
					if(KSUtil.isNotEmpty(value))
						rs_val.add(value);
				}
				return rs_val;
			}
        });
        return result;
	}
	
	/**
	 * Replaces a keyword with its parsed form, but only in rows whose searchEngine equals the
	 * Google entry's url(). If either keyword is null, nothing is updated.
	 */
	@Override
	public void updateUnparsedGoogleKeyword(String newKeyword, String oldKeyword) throws Exception {
		Connection connection = CompanyDBSource.getConnection();
		if(newKeyword == null || oldKeyword == null) return;
		StringBuffer result = new StringBuffer();
		result.append("update OC_HDVISITORINFO set keyword=? where keyword=? and searchEngine=?");
		PrintInfoUtil.print("sql 将Google搜索引擎未解析的关键词,解析过来："+result);
		queryRunner.update(connection,result.toString(),new Object[]{newKeyword,oldKeyword,CcConstant.Searchs.google.url()});
	}
	
	/**
	 * Lists one visitor's sessions that a given agent took part in, newest id first. The agent id
	 * is matched as a substring of the joinCsIds text, and each time bound is optional and
	 * inclusive.
	 */
	@Override
	public List<OcHdVisitorInfoForm> queryRecentVisitorsByCs(Integer csId,String visitorId,String beginTime,String endTime) throws Exception {
		Connection connection = CompanyDBSource.getConnection();
		List<OcHdVisitorInfoForm> rsHdVisitorInfos = new ArrayList<OcHdVisitorInfoForm>();
		StringBuffer querySql = new StringBuffer();
		querySql.append("select a.recId");
		querySql.append(",c.cusType custType");
		querySql.append(",c.remark custRemark");
		querySql.append(",coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName");
		querySql.append(","+KSUtil.buildSelectColumns(OcHdVisitorInfoForm.class,"a", new String[]{"recId","visitorName","indexNo","convertTime","custType","custRemark"}, null));
		querySql.append(" from OC_HDVISITORINFO a");
		querySql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
		querySql.append(" where 1=1 ");
		List<Object> params = new ArrayList<Object>();
		querySql.append(" and a.visitorId=? ");
		params.add(visitorId);
		querySql.append(" and a.joinCsIds like '%").append(csId).append("%' ");
		if(StringUtils.isNotEmpty(beginTime)){
			querySql.append(" and a.curEnterTime>=datetime(?)");
			params.add(beginTime);
		}
		if(StringUtils.isNotEmpty(endTime)){
			querySql.append(" and datetime(?)>=a.curEnterTime");
			params.add(endTime);
		}
		querySql.append(" order by a.recId desc ");
		PrintInfoUtil.print("sql 查询访客历史信息 - 最近联系访客 - 右侧访客信息："+querySql.toString());
		rsHdVisitorInfos = queryRunner.query(connection, querySql.toString(),new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class), params.toArray());
		return rsHdVisitorInfos;
	}
	
	/**
	 * Lists sessions for the left-hand tree of recently contacted visitors: only id, visitor,
	 * display name, joined agents and total visit time, newest dialog start first. It applies the
	 * form's filters but no report type.
	 */
	@Override
	public List<OcHdVisitorInfoForm> queryRecentVisitorsTree(OcVisitorInfoAdvQueryForm ocVisitorInfoForm) throws Exception {
		Connection connection = CompanyDBSource.getConnection();
		List<OcHdVisitorInfoForm> rsHdVisitorInfos = new ArrayList<OcHdVisitorInfoForm>();
		
		String beginTime = ocVisitorInfoForm.getBeginTime();
		String endTime = ocVisitorInfoForm.getEndTime();
		
		String where = buildVisitorWhereClause(ocVisitorInfoForm);
		
		StringBuffer querySql = new StringBuffer();
		//判断是否需要关联DialogRecord
		if(BooleanUtils.isTrue(ocVisitorInfoForm.getIsAdv()) && (KSUtil.isNotEmpty(ocVisitorInfoForm.getDialogSearch()) || KSUtil.isNotEmpty(ocVisitorInfoForm.getTrackSearch()))){
			querySql.append("select distinct(a.recId),a.visitorId,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,a.joinCsIds,a.totalVisitTime from OC_HDVISITORINFO a inner join OC_HDDIALOGRECORD b on a.recId=b.recId");
		}else{
			querySql.append("select a.recId,a.visitorId,coalesce(c.visitorName,a.visitorName,c.visitorName) visitorName,a.joinCsIds,a.totalVisitTime from OC_HDVISITORINFO a");
		}
		querySql.append(" left join OC_VISITORCARD c on a.visitorId=c.visitorId");
        querySql.append(" where 1=1 ").append(where.toString());
        // Keeps only sessions that at least one agent joined.
        querySql.append(" and a.joinCsIds is not null ");
        querySql.append(" and a.curEnterTime>=datetime(?)");
        querySql.append(" and datetime(?)>=a.curEnterTime");
        querySql.append(" order by a.diaStartTime desc ");
		PrintInfoUtil.print("sql 查询访客历史信息 - 最近联系访客 - 左侧树："+querySql.toString());
		rsHdVisitorInfos = queryRunner.query(connection, querySql.toString(),new BeanListHandler<OcHdVisitorInfoForm>(OcHdVisitorInfoForm.class), beginTime, endTime);
		return rsHdVisitorInfos;
	}
	
	/**
	 * Returns the records of one visitor's sessions with one agent on one site. recordType 1
	 * selects every record except recType 4; any other value selects only recType 4. This is the
	 * same split that buildVisitorWhereClause uses for dialog search and track search.
	 */
	@Override
	public List<OcHdDialogRecordForm> queryVisitorDialogRecords(Integer csId, String visitorId,int recordType , Integer siteId,String beginTime,String endTime) throws Exception {
		Connection connection = CompanyDBSource.getConnection();
		List<OcHdDialogRecordForm> rsHdDialogRecords = new ArrayList<OcHdDialogRecordForm>();
		StringBuffer querySql = new StringBuffer();
		// For records with msgType 12, the sender is shown as the visitor card's name when one
		// exists, and otherwise as the stored sender.
		querySql.append("select case a.msgType when 12 then coalesce(c.visitorName,a.sender,c.visitorName) else a.sender end as sender,");
		querySql.append(KSUtil.buildSelectColumns(OcHdDialogRecordForm.class,"a", new String[]{"sender","siteId","convertTime"}));
		querySql.append(" from OC_HDDIALOGRECORD a inner join OC_HDVISITORINFO b on a.recId=b.recId ");
		querySql.append(" left join OC_VISITORCARD c on b.visitorId=c.visitorId ");
		List<Object> params = new ArrayList<Object>();
		querySql.append(" where b.visitorId=?");
		params.add(visitorId);
		querySql.append(" and b.joinCsIds like '%").append(csId).append("%'");
		querySql.append(" and b.siteId=").append(siteId);
		if(StringUtils.isNotEmpty(beginTime)) {
			querySql.append(" and b.curEnterTime>=datetime(?)");
			params.add(beginTime);
		}
		if(StringUtils.isNotEmpty(endTime)) {
			querySql.append(" and datetime(?)>=b.curEnterTime");
			params.add(endTime);
		}
		if(recordType == 1)
			querySql.append(" and a.recType<>").append(4);
		else
			querySql.append(" and a.recType=").append(4);
		// Groups records by session, newest session first, and orders each session by add time and
		// then id.
		querySql.append(" order by a.recId desc,a.addTime asc ,a.id asc ");
		PrintInfoUtil.print("sql 查询访客历史对话记录/访问轨迹 - 最近联系访客 recordType:" + recordType +" sql："+querySql.toString());
		rsHdDialogRecords = queryRunner.query(connection, querySql.toString(),new BeanListHandler<OcHdDialogRecordForm>(OcHdDialogRecordForm.class), params.toArray());
		return rsHdDialogRecords;
	}
	
	/**
	 * 构建用于访客信息的查询条件sql
	 */
	private String buildVisitorWhereClause(OcVisitorInfoAdvQueryForm ocHdVisitor) {
		// Equality conditions go in the first map and LIKE conditions in the second.
		// buildConditionClause skips null values and, for LIKE, empty strings, so putting a null
		// or empty value here adds no filter.
		Map<String,Object> andConditionMap = new HashMap<String,Object>();
		Map<String,Object> likeConditionMap = new HashMap<String,Object>();
		// 添加查询条件
		andConditionMap.put("siteId", ocHdVisitor.getSiteId());
		// Without advanced mode the only filters are site and status=1, so soft-deleted sessions
		// are hidden. In advanced mode, status is filtered only when the form gives one, so
		// deleted sessions can then be listed.
		if(KSUtil.booleanValueOrFalse(ocHdVisitor.getIsAdv())){
			Integer status = ocHdVisitor.getStatus();
			if(status != null)
				andConditionMap.put("status", status);
			andConditionMap.put("siteId", ocHdVisitor.getSiteId());
			andConditionMap.put("requestType", ocHdVisitor.getRequestType());
			andConditionMap.put("endType", ocHdVisitor.getEndType());
			andConditionMap.put("sourceType", ocHdVisitor.getSourceType());
			andConditionMap.put("firstCsId", ocHdVisitor.getFirstCustomer());

			likeConditionMap.put("visitorId", ocHdVisitor.getVisitorId());
			likeConditionMap.put("sourceProvince", ocHdVisitor.getSourceProvince());
			likeConditionMap.put("sourceIp", ocHdVisitor.getSourceIp());
			likeConditionMap.put("sourceUrl", ocHdVisitor.getSourceUrl());
			likeConditionMap.put("keyword", ocHdVisitor.getKeyword());
			likeConditionMap.put("serviceEvaluate", ocHdVisitor.getServiceEvaluate());
			likeConditionMap.put("browser", ocHdVisitor.getBrowser());
			likeConditionMap.put("info", ocHdVisitor.getInfo());
			likeConditionMap.put("sourceIpInfo",ocHdVisitor.getSourceIpInfo());
			// The selected agent id is matched as text inside the joinCsIds list of the session.
			likeConditionMap.put("joinCsIds",KSUtil.toStringSafe(ocHdVisitor.getCustomer()));
			
			likeConditionMap.put("diaPage", KSUtil.nullToEmpty(ocHdVisitor.getDiaPage()));
			likeConditionMap.put("searchEngine", KSUtil.nullToEmpty(ocHdVisitor.getSearchEngine()));
			likeConditionMap.put("language", ocHdVisitor.getLanguage());
			likeConditionMap.put("curFirstViewPage", KSUtil.nullToEmpty(ocHdVisitor.getCurFirstViewPage()));
			likeConditionMap.put("terminalType", ocHdVisitor.getTerminalType());
		}else
			andConditionMap.put("status", 1);
		
		// When an advanced query comes from a user without the RE_OCOTHERCSRECORD privilege and
		// names no agent, the current agent's id is put into the joinCsIds filter. Results are
		// then limited to sessions that agent joined.
		LocalMemoryService ldms = LocalSourceCtrl.getInstance().getLocalMemoryService();
		boolean otherCsRecord = ldms.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name());
		//查看当前客服的信息,需要在联系客服中查询
		if(KSUtil.booleanValueOrFalse(ocHdVisitor.getIsAdv()) && !otherCsRecord && StringUtils.isEmpty((String)likeConditionMap.get("joinCsIds")))
			likeConditionMap.put("joinCsIds",KSUtil.toStringSafe(ldms.getCurrentCustomer().getCustomerId()));
		
		// The map conditions must be built first; the dialog type, name, count and search
		// fragments are then appended to the same buffer.
		StringBuffer where = buildConditionClause(andConditionMap,likeConditionMap);
		if(KSUtil.booleanValueOrFalse(ocHdVisitor.getIsAdv())){
			// 通过会话类型对应的质检设置进行查询
			String dialogType = ocHdVisitor.getDialogType();
			if(KSUtil.isNotEmpty(dialogType)){
				// 获取会话质检设置 对象
				CcDialogQualitySetForm form = ocHdVisitor.getForm();
				// Without a quality setting, the dialog type is compared as a literal, with single
				// quotes doubled.
				if(form != null){
					// 质检设置 相关 阀值装换
					int normalCs = KSUtil.intValueOrZero(form.getNormalCs());
					int normalCus = KSUtil.intValueOrZero(form.getNormalCus());
					int goodCs = KSUtil.intValueOrZero(form.getGoodCs());
					int goodCus = KSUtil.intValueOrZero(form.getGoodCus());
					int betterCs = KSUtil.intValueOrZero(form.getBetterCs());
					int betterCus = KSUtil.intValueOrZero(form.getBetterCus());
					
					// The four codes select bands that match the ranks in appendQualityCaseSql.
					// dt_d_b means both counts are above the better thresholds. dt_d_g means both
					// are above good but not both above better. dt_d_n means both are above normal
					// but not both above good. dt_d_o means both are above 0 but not both above
					// normal. For example, with normalCus 2, normalCs 2, goodCus 5 and goodCs 5, a
					// session with csSendNum 4 and visitorSendNum 8 is dt_d_n, because 4 is not
					// above 5. Any other code is compared as a literal.
					PrintInfoUtil.print("高级查询 对话类型 dialogType:" + dialogType);
					// 一般的查询条件
					if(dialogType.equals("dt_d_n")){
						where.append(" and a.csSendNum > ").append(normalCus);
						where.append(" and a.visitorSendNum > ").append(normalCs);
						where.append(" and (a.csSendNum <= ").append(goodCus);
						where.append(" or a.visitorSendNum <= ").append(goodCs).append(")");
					}else if(dialogType.equals("dt_d_g")){
						where.append(" and a.csSendNum > ").append(goodCus);
						where.append(" and a.visitorSendNum > ").append(goodCs);
						where.append(" and (a.csSendNum <= ").append(betterCus);
						where.append(" or a.visitorSendNum <= ").append(betterCs).append(")");
					}else if(dialogType.equals("dt_d_b")){
						where.append(" and a.csSendNum > ").append(betterCus);
						where.append(" and a.visitorSendNum > ").append(betterCs);
					}else if(dialogType.equals("dt_d_o")){
						where.append(" and a.csSendNum > 0 ");
						where.append(" and a.visitorSendNum > 0 ");
						where.append(" and (a.csSendNum <= ").append(normalCus);
						where.append(" or a.visitorSendNum <= ").append(normalCs).append(")");
					}else{
						// 不在这些设置中直接等于
						where.append(" and a.dialogType='").append(StringUtils.replace(dialogType, "'", "''")).append("'");
					}
				}else{
					// 获取会话质检设置 对象 为空 直接等于
					where.append(" and a.dialogType='").append(StringUtils.replace(dialogType, "'", "''")).append("'");
				}
			}
			
			// Filters on the same coalesced name the queries display, so a visitor is found under
			// the card name when one exists.
			if(StringUtils.isNotEmpty(ocHdVisitor.getVisitorName()))
				where.append(" and coalesce(c.visitorName,a.visitorName,c.visitorName) like '%").append(StringUtils.replace(ocHdVisitor.getVisitorName(), "'", "''")).append("%'");
			
			// Filters on the card's customer type; sessions without a card have a null cusType and
			// so do not match.
			if(ocHdVisitor.getCustType() != null)
				where.append(" and c.cusType=").append(ocHdVisitor.getCustType());
			
			// The count and its operator are appended as SQL text. The count must be non-negative
			// and the operator one or two characters from <>=!, or the filter is dropped. For
			// example, sign ">=" with 10 adds " and a.csSendNum>=10".
			if(ocHdVisitor.getCsSendNum() != null && ocHdVisitor.getCsSendNum() >= 0 && KSUtil.isNotEmpty(ocHdVisitor.getCsSendNum_sign()) && isComparison(ocHdVisitor.getCsSendNum_sign()))
				where.append(" and a.csSendNum").append(ocHdVisitor.getCsSendNum_sign()).append(ocHdVisitor.getCsSendNum());
			
			if(ocHdVisitor.getVisitorSendNum() != null && ocHdVisitor.getVisitorSendNum() >= 0 && KSUtil.isNotEmpty(ocHdVisitor.getVisitorSendNum_sign()) && isComparison(ocHdVisitor.getVisitorSendNum_sign()))
				where.append(" and a.visitorSendNum").append(ocHdVisitor.getVisitorSendNum_sign()).append(ocHdVisitor.getVisitorSendNum());
			
			// These fragments refer to alias b, which exists only when the caller joined
			// OC_HDDIALOGRECORD; the callers add that join under the same condition. Dialog search
			// matches records other than type 4, and track search matches type 4 only.
			if(BooleanUtils.isTrue(ocHdVisitor.getIsAdv()) && KSUtil.isNotEmpty(ocHdVisitor.getDialogSearch()))
				where.append(" and a.recId=b.recId and b.recType<> 4 and b.recContent like '%").append(StringUtils.replace(ocHdVisitor.getDialogSearch(), "'", "''")).append("%'");
			
			if(BooleanUtils.isTrue(ocHdVisitor.getIsAdv()) && KSUtil.isNotEmpty(ocHdVisitor.getTrackSearch()))
				where.append(" and a.recId=b.recId and b.recType= 4 and b.recContent like '%").append(StringUtils.replace(ocHdVisitor.getTrackSearch(), "'", "''")).append("%'");
		}
		
		// Returns fragments that each start with " and ", or an empty string, ready to follow
		// "where 1=1".
		return where.toString();
	}
	
	/**
	 * Turns the two maps into " and " fragments on alias a. Equality values that are strings are
	 * quoted with single quotes doubled; any other value is appended as its string form. LIKE
	 * values are cast to String and wrapped in %...%, except searchEngine, which is compared for
	 * equality ignoring case. The HashMap order decides the order of the fragments, which does not
	 * change the result of an AND.
	 */
	public StringBuffer buildConditionClause(Map<String,Object> andConditionMap,Map<String,Object> likeConditionMap) {
		StringBuffer where = new StringBuffer();
		// 等于查询条件组装
		if(andConditionMap.size() > 0){
			for (Map.Entry<String,Object> entry : andConditionMap.entrySet()) {
				String key = entry.getKey();
				Object val = entry.getValue();
				if (val != null) {
					if(val instanceof String){
						where.append(" and a.").append(key).append("=").append("'").append(StringUtils.replace((String)val, "'", "''")).append("'");
					}else
						where.append(" and a.").append(key).append("=").append(val);
				}
			}
		}
		// 模糊查询条件组装
		if(likeConditionMap.size() > 0){
			for (Map.Entry<String,Object> entry : likeConditionMap.entrySet()) {
				String key = entry.getKey();
				Object val = entry.getValue();
				if (StringUtils.isNotEmpty((String)val)) {
					// 转义单引号
					String escaped = StringUtils.replace((String)val, "'", "''");
					if("searchEngine".equals(key))
						where.append(" and upper(a.").append(key).append(")=upper('").append(escaped).append("')");
					else
						where.append(" and a.").append(key).append(" like '%").append(escaped).append("%'");
				}
			}
		}
		return where;
	}
	
	/**
	 * 根据报表类型组装执行sql
	 * 
	 * @param reportType 报表类型
	 */
	private String buildReportTypeClause(String reportType) {
		
		// Returns an extra condition for the named report, or an empty string when the report type
		// is empty or not listed. The robot report refers to alias b, so callers join
		// OC_HDDIALOGRECORD for that report.
		StringBuffer qury = new StringBuffer();
		if(KSUtil.isNotEmpty(reportType)){
			// 有效对话报表
			if("REPORT_TYPE_USE".equals(reportType)){
				qury.append(" and a.csSendNum>0 and a.visitorSendNum>0 ");
			}
			// 漏失对话报表
			else if("REPORT_TYPE_MISS".equals(reportType)){
				qury.append(" and (");
				qury.append(" a.dialogType='").append("dt_v_nm").append("'");
				qury.append(" or a.dialogType='").append("dt_c_na").append("'");
				qury.append(" or a.dialogType='").append("dt_c_nm").append("'");
				qury.append(")");
			}
			// 搜索引擎来源报表
			else if("REPORT_TYPE_SEARCH".equals(reportType)){
				qury.append(" and a.sourceType=").append(2);
			}
			// 友情链接来源报表
			else if("REPORT_TYPE_FRIEND".equals(reportType)){
				qury.append(" and a.sourceType=").append(5);
			}
			// BBS来源报表
			else if("REPORT_TYPE_BBS".equals(reportType)){
				qury.append(" and a.sourceType=").append(4);
			}
			// 直接输入来源报表
			else if("REPORT_TYPE_DIRECT".equals(reportType)){
				qury.append(" and a.sourceType=").append(6);
			}
			// 客户端发起报表
			else if("REPORT_TYPE_CLIENT".equals(reportType)){
				qury.append(" and a.requestType='").append("rt_c").append("'");
			}
			// 访客端发起报表
			else if("REPORT_TYPE_VISITOR".equals(reportType)){
				qury.append(" and a.requestType='").append("rt_v").append("'");
			}
			// 有回应对话总数与漏失对话报表
			else if("REPORT_TYPE_USEMISS".equals(reportType)){
				// The double-quoted names refer to the same alias and columns as the unquoted
				// a.dialogType elsewhere in this class.
				qury.append(" and \"a\".\"dialogType\"!='").append("dt_v_ov").append("'");
			}
			// 机器人会话报表
			else if("REPORT_TYPE_ROBOT".equals(reportType)){
				qury.append(" and a.recId=b.recId and b.recType=").append(5);
			}
			// 被接待数量报表
			else if("REPORT_TYPE_RECEPT".equals(reportType)){
				qury.append(" and \"a\".\"joinCsIds\" is not null");
			}
		}
		return qury.toString();
	}
	
	/**
	 * 获取会话质检设置 数值的条件SQL 并添加到StringBuffer中去
	 */
	private void appendQualityCaseSql(StringBuffer sql, CcDialogQualitySetForm dialogQualitySetting) {
		// Appends a sort key ranking sessions by dialog quality. Without a setting, the raw
		// dialogType text is used.
		if (dialogQualitySetting == null) {
			sql.append(" a.dialogType ");
			return;
		}
		// 质检设置 相关 阀值装换
		int normalCs = KSUtil.intValueOrZero(dialogQualitySetting.getNormalCs());
		int normalCus = KSUtil.intValueOrZero(dialogQualitySetting.getNormalCus());
		int goodCs = KSUtil.intValueOrZero(dialogQualitySetting.getGoodCs());
		int goodCus = KSUtil.intValueOrZero(dialogQualitySetting.getGoodCus());
		int betterCs = KSUtil.intValueOrZero(dialogQualitySetting.getBetterCs());
		int betterCus = KSUtil.intValueOrZero(dialogQualitySetting.getBetterCus());
		// The thresholds are checked from highest to lowest, so a session takes the first band it
		// fits. For example, with better thresholds 10 and good thresholds 5, counts of 6 and 7
		// rank 6. Sessions lacking messages from both sides rank 1 to 3 by missed type, and 0
		// otherwise.
		sql.append(" case ")
				.append(" when csSendNum>"+betterCus+" and visitorSendNum>"+betterCs+" then 7")
				.append(" when csSendNum>"+goodCus+" and visitorSendNum>"+goodCs+" then 6")
				.append(" when csSendNum>"+normalCus+" and visitorSendNum>"+normalCs+" then 5")
				.append(" when csSendNum>0 and visitorSendNum>0 then 4")
				.append(" else ")
				.append(" \tcase when dialogType='").append("dt_v_nm").append("' then 1")
				.append(" when dialogType='").append("dt_c_na").append("' then 2")
				.append(" when dialogType='").append("dt_c_nm").append("' then 3")
				.append(" else 0 end ")
				.append(" end ");
	}
	
	/**
	 * Accepts a plain identifier made of letters, digits and underscores that does not start with
	 * a digit. For example, "curEnterTime" passes, while "a.recId" and "x;y" fail. Names that pass
	 * may be appended directly to SQL.
	 */
	private static boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}
	
	/**
	 * Accepts one or two characters from <, >, = and !, such as "<=" or "!=". The result gates the
	 * comparison operators appended to SQL in buildVisitorWhereClause.
	 */
	private static boolean isComparison(String sign) {
		return sign != null && sign.matches("[<>=!]{1,2}");
	}
}
