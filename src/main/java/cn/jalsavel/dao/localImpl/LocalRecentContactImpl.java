/*
 * Keeps a per-customer local database of recent contacts: three visitor tables for web, WeChat and
 * SDK visitors, plus a table of dialog records. Building the instance opens the database file and
 * empties all four tables, so rows last only for the life of that instance. Inserts go through
 * saveRecord, which picks a table by the form's runtime type and builds its INSERT text on first
 * use. Name changes go through execSave on a background job. listRecentContacts queries the three
 * visitor tables in turn, merges the rows, sorts them newest first and trims the list, while the
 * remaining methods save, delete and search dialog records on connections taken from the inherited
 * data source.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class LocalRecentContactImpl extends LocalDBBaseImpl {

	/**
	 * The holder class is initialized on the first call, which runs the constructor once for the
	 * shared instance; the constructor is public, and any extra instance built with it opens and
	 * clears the same database file again.
	 */
	public static LocalRecentContactImpl getInstance() {
		return TdHolder.instance;
	}

	private static class TdHolder {
		private static LocalRecentContactImpl instance = new LocalRecentContactImpl();
	}

	public LocalRecentContactImpl() {
		// The memory service must already hold customer info when this runs, and the base customer
		// id must be non-null, because it is unboxed with intValue to form the file name.
		BaseCustInfoForm cust = LocalSourceCtrl.getInstance().getMemoryService().getCustInfo();
		// One database file per company folder and customer. Example: customer id 5 gives
		// "1105_LAST.pdb".
		String dbPath = FileUtil.getDBPath() + "/" + cust.getBaseCompId() + "/" + (cust.getBaseCustomerId().intValue() + 1100) + "_LAST.pdb";
		// The database is opened first because clearAllRecords, called next, works through
		// getDataSource.
		openDatabase(dbPath, "/DBRECENTCONTACT.dll");
		// 启动时清空库中的所有表
		clearAllRecords();
	}

	@Override
	public void saveRecord(Connection connection, Object objectForm) throws Throwable {
		try {
			if (objectForm instanceof TdVisitorInfoForm) {
				saveTdVisitor(connection, (TdVisitorInfoForm) objectForm);
			} else if (objectForm instanceof WxVisitorDialogForm) {
				saveWxVisitor(connection, (WxVisitorDialogForm) objectForm);
			} else if (objectForm instanceof SdkTdVisitorInfoForm) {
				saveSdkVisitor(connection, (SdkTdVisitorInfoForm) objectForm);
			}
		} catch (SQLException sql) {
			String msg = sql.getMessage();
			// An insert rejected with a message containing the constraint-violation text is
			// dropped, so saving the same visitor twice leaves the first row in place. A
			// SQLException with a null message is also dropped, since only a non-null message
			// without that text is rethrown.
			if (msg != null && !msg.contains("Abort due to constraint violation")) {
				throw sql;
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Built on the first SDK insert and reused afterwards; the empty-string check rebuilds it only
	 * if it was cleared.
	 */
	private String sdkInsertSql;
	
	private void saveSdkVisitor(Connection connection,SdkTdVisitorInfoForm form) throws Exception{
		if(sdkInsertSql==null || "".equals(sdkInsertSql)){
			// The 39 names here, the 39 placeholders below and the 39 slots of objs must stay in
			// the same order; adding a column means changing all three.
			String parms = "recId,visitorId,visitorName,curStatus,compId,appId,appEdition,appName,appVersion,requestType,endType,dialogType,firstVisitTime,curVisitTime,curEndTime,"
					+ "firstCsId,curCsId,joinCsIds,sourceProvince,sourceIp,totalVisitTime,questionId,groupId,preRecId,preDialogId,preVisitTime,preDialogTime,"
					+ "preCsId,serviceEvaluate,cusTypeId,appSys,appDevice,remark,csSendNum,visitorSendNum,lastWord,lastTime,vipId,hasContact";
			
			sdkInsertSql = "insert into SDK_VISITORINFO"+KSUtil.getTableColumnParms(parms);
			StringBuffer sql = new StringBuffer();
			sql.append(" VALUES(")
			.append("?,?,?,?,?,")
			.append("?,?,?,?,?,")
			.append("?,?,?,?,?,")
			.append("?,?,?,?,?,")
			.append("?,?,?,?,?,")
			.append("?,?,?,?,?,")
			.append("?,?,?,?,?")
			.append(",?,?,?,?)");
			sdkInsertSql=sdkInsertSql+sql.toString();
		}
		// With a null connection the SQL is still built and cached, but nothing is written.
		if(connection!=null){
			// The statement text is logged on every call, so the log line appears once per saved
			// SDK visitor.
			PrintInfoUtil.print("sql saveHistoryRecord 保存历史对话记录："+sdkInsertSql);
			
			int index=0;
			Object[] objs = new Object[39];
			objs[index++]=form.getRecId();
			objs[index++]=form.getVisitorId();
			objs[index++]=form.getVisitorName();
			objs[index++]=form.getCurStatus();
			objs[index++]=form.getCompId();
			objs[index++]=form.getAppId();
			objs[index++]=form.getAppEdition();
			objs[index++]=form.getAppName();
			objs[index++]=form.getAppVersion();
			objs[index++]=form.getRequestType();
			objs[index++]=form.getEndType();
			objs[index++]=form.getDialogType();
			// Date fields go in as timestamp strings from KSUtil, not as Date objects; the same
			// conversion is applied to every date column in the visitor inserts.
			objs[index++]=KSUtil.dateToTimestampString(form.getFirstVisitTime());
			objs[index++]=KSUtil.dateToTimestampString(form.getCurVisitTime());
			objs[index++]=KSUtil.dateToTimestampString(form.getCurEndTime());
			objs[index++]=form.getFirstCsId();
			objs[index++]=form.getCurCsId();
			objs[index++]=form.getJoinCsIds();
			objs[index++]=form.getSourceProvince();
			objs[index++]=form.getSourceIp();
			objs[index++]=form.getTotalVisitTime();
			objs[index++]=form.getQuestionId();
			objs[index++]=form.getGroupId();
			objs[index++]=form.getPreRecId();
			objs[index++]=form.getPreDialogId();
			objs[index++]=KSUtil.dateToTimestampString(form.getPreVisitTime());
			objs[index++]=KSUtil.dateToTimestampString(form.getPreDialogTime());
			objs[index++]=form.getPreCsId();
			objs[index++]=form.getServiceEvaluate();
			objs[index++]=form.getCusTypeId();
			objs[index++]=form.getAppSys();
			objs[index++]=form.getAppDevice();
			objs[index++]=form.getRemark();
			objs[index++]=form.getCsSendNum();
			objs[index++]=form.getVisitorSendNum();
			// The base last word and time fill the lastWord and lastTime columns, which
			// listRecentContacts later reads back as baseLastWord and curEndTime.
			objs[index++]=form.getBaseLastWord();
			objs[index++]=form.getBaseLastTime();
			objs[index++]=form.getVipId();
			// hasContact is converted to a boolean before it is bound.
			objs[index++]=NumberUtils.object2boolean(form.getHasContact());

			PrintInfoUtil.print("sql  保存最近联系人sdk访客信息："+sdkInsertSql);
			queryRunner.update(connection, sdkInsertSql,objs);
		}
	}
	
	
	/**
	 * Cached like sdkInsertSql: built once, then reused for every WeChat insert.
	 */
	private String wxInsertSql;

	// 保存微信访客信息
	private void saveWxVisitor(Connection connection, WxVisitorDialogForm form) throws Exception {
		if (wxInsertSql == null || "".equals(wxInsertSql)) {
			StringBuffer sqlbf = new StringBuffer();
			sqlbf.append(" insert into TD_WEBCHATINFO ");
			// Twenty-one columns here, matching the 21 placeholders and the 21 slots of objs;
			// unlike the SDK insert there is no null-connection check, so the caller must pass a
			// live connection.
			sqlbf.append(" (recId,wxId,wxNick,wxCity,wxIcon,");
			sqlbf.append("realName,preCsId,preRecId,lastWord,lastTime,");
			sqlbf.append("dialogStatus ,accountName,accountId ,visitorSendNum,csSendNum,");
			sqlbf.append("preRecIds ");
			sqlbf.append(", accountType,channelType,touchTime,joinCsIds,hasContact )");
			sqlbf.append(" VALUES( ?,?,?,?,?,");
			sqlbf.append("?,?,?,?,?,");
			sqlbf.append("?,?,?,?,?,");
			sqlbf.append("?,?,?,?,?,? )");
			wxInsertSql = sqlbf.toString();
		}
		
		int index = 0;
		Object[] objs = new Object[21];
		objs[index++] = form.getBaseRecId();
		objs[index++] = form.getWxId();
		objs[index++] = form.getWxNick();
		objs[index++] = form.getWxCity();
		objs[index++] = form.getWxIcon();
		objs[index++] = form.getRealName();
		objs[index++] = form.getBasePreCsId();
		objs[index++] = form.getPreRecid();
		objs[index++] = form.getBaseLastWord();
		objs[index++] = form.getBaseLastTime();
		objs[index++] = form.getDialogStatus();
		objs[index++] = form.getAccountName();
		objs[index++] = form.getAccountId();
		objs[index++] = form.getVisitorSendNum();
		objs[index++] = form.getCsSendNum();
		objs[index++] = form.getPreRecIds();
		objs[index++] = form.getAccountType();
		objs[index++] = form.getChannelType();
		objs[index++] = form.getTouchTime();
		objs[index++] = form.getJoinCsIds();
		// hasContact is bound exactly as the form holds it, with no boolean conversion step here.
		objs[index++] = form.getHasContact();

		PrintInfoUtil.print("sql  保存最近联系人微信访客信息：" + wxInsertSql);
		queryRunner.update(connection, wxInsertSql, objs);
	}

	private String tdInsertSql;

	// 保存访客信息
	private void saveTdVisitor(Connection connection, TdVisitorInfoForm form) throws Throwable {
		// Fifty-three columns and 53 placeholders (11+13+13+13+3); the array below has 53 slots
		// filled in the same order.
		if (tdInsertSql == null || "".equals(tdInsertSql)) {
			String parms = "recId,visitorId,visitorName,firstCsId,preCsId,firstVisitTime,preVisitTime,curEnterTime,curStayTime,leaveTime,totalVisitTime,"
					+ "preVisitPages,curVisitorPages,visitorSendNum,csSendNum,sourceProvince,sourceIp,sourceIpInfo,sourceUrl,sourceDomain,sourceType,keyword,sourceText,"
					+ "resolution,displayColor,language,operatingSystem,browser,serviceEvaluate,requestType,endType,dialogType,acceptInvite,refuseInvite,info,status,siteId,"
					+ "searchEngine,ifKeyword,ifAttack,diaPage,terminalType,vipId,userAgent,priceLevel,lastWord,lastTime,preRecId,preRecIds,cusTypeId,channelType,joinCsIds,hasContact";
			tdInsertSql = "insert into TD_VISITORINFO" + KSUtil.getTableColumnParms(parms) + " VALUES(" + "?,?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?)";
		}
		int index = 0;
		Object[] ps = new Object[53];

		ps[index++] = form.getRecId();
		ps[index++] = form.getVisitorId();
		ps[index++] = form.getVisitorName();
		ps[index++] = form.getFirstCsId();
		ps[index++] = form.getPreCsId();
		ps[index++] = KSUtil.dateToTimestampString(form.getFirstVisitTime());
		ps[index++] = KSUtil.dateToTimestampString(form.getPreVisitTime());
		ps[index++] = KSUtil.dateToTimestampString(form.getCurEnterTime());
		ps[index++] = form.getCurStayTime();
		ps[index++] = KSUtil.dateToTimestampString(form.getLeaveTime());
		ps[index++] = form.getTotalVisitTime();
		ps[index++] = form.getPreVisitPages();
		ps[index++] = form.getCurVisitorPages();
		ps[index++] = form.getVisitorSendNum();
		ps[index++] = form.getCsSendNum();
		ps[index++] = form.getSourceProvince();
		ps[index++] = form.getSourceIp();
		ps[index++] = form.getSourceIpInfo();

		// Both link slots are still filled when sourceType equals 6, so the index stays in step
		// with the column list. For example, a form with sourceType 6 and a non-empty URL stores
		// null in sourceUrl and sourceDomain; any other type stores both values as given.
		if (NumberUtils.isEqualsInt(6, form.getSourceType())) {
			// 该来源类型不存储链接
			ps[index++] = null;
			ps[index++] = null;
		} else {
			ps[index++] = form.getSourceUrl();
			ps[index++] = form.getSourceDomain();
		}
		ps[index++] = form.getSourceType();

		// The keyword may be URL-decoded first; see decodeSearchKeyword.
		String key = decodeSearchKeyword(form);
		ps[index++] = key;
		ps[index++] = form.getSourceText();
		ps[index++] = form.getResolution();
		ps[index++] = form.getDisplayColor();
		ps[index++] = form.getLanguage();
		ps[index++] = form.getOperatingSystem();
		ps[index++] = form.getBrowser();
		ps[index++] = form.getServiceEvaluate();
		ps[index++] = form.getRequestType();
		ps[index++] = form.getEndType();
		ps[index++] = form.getDialogType();
		ps[index++] = form.getAcceptInvite();
		ps[index++] = form.getRefuseInvite();
		ps[index++] = form.getInfo();
		// The form's curStatus fills the status column, which listRecentContacts reads back as
		// curStatus.
		ps[index++] = form.getCurStatus();
		ps[index++] = form.getSiteId();
		ps[index++] = form.getSearchEngine();
		ps[index++] = form.getIfKeyword();
		ps[index++] = form.getIfAttack();
		ps[index++] = form.getDiaPage();
		ps[index++] = form.getTerminalType();
		ps[index++] = form.getVipId();
		// The userAgent column is always written as an empty string.
		ps[index++] = "";
		ps[index++] = form.getPriceLevel();
		ps[index++] = form.getBaseLastWord();
		ps[index++] = form.getBaseLastTime();
		ps[index++] = form.getPreRecId();
		ps[index++] = form.getPreRecIds();
		ps[index++] = form.getCusTypeId();
		ps[index++] = form.getChannelType();
		ps[index++] = form.getJoinCsIds();
		ps[index++] = NumberUtils.object2boolean(form.getHasContact());
		PrintInfoUtil.print("sql  保存最近联系人访客信息：" + tdInsertSql);
		queryRunner.update(connection,tdInsertSql, ps);
	}

	@Override
	public void execSave(final PersonDBManySource dataSource, final Object objectForm, final Object params) {
		(new Job(" Recent updateData ") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (objectForm instanceof TdVisitorInfoForm) {
						TdVisitorInfoForm form = (TdVisitorInfoForm) objectForm;
						updateTdVisitor(dataSource, form);
					} else if (objectForm instanceof WxVisitorDialogForm) {
						WxVisitorDialogForm form = (WxVisitorDialogForm) objectForm;
						updateWxVisitor(dataSource, form);
					} else if (objectForm instanceof SdkTdVisitorInfoForm)  {
						SdkTdVisitorInfoForm form = (SdkTdVisitorInfoForm) objectForm;
						updateSdkVisitor(dataSource, form);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("最近联系人修改数据 ", e);
				}
				return Status.OK_STATUS;
			}
		}).schedule();
	}

	private String sdkUpdateSql;
	/**
	 * Renames every SDK row whose visitorId matches the form's base visitor id; errors are logged
	 * and not thrown. The connection is released in finally whenever one was obtained.
	 */
	private void updateSdkVisitor(PersonDBManySource dataSource, SdkTdVisitorInfoForm form) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			if (KSUtil.isEmpty(sdkUpdateSql)) {
				// Column names are double-quoted in this statement, while the inserts use them
				// unquoted.
				sdkUpdateSql = "update SDK_VISITORINFO set  \"visitorName\"=?   where  \"visitorId\"=? ";
			}
			if (connection != null) {
				PrintInfoUtil.print("sql  修改访客信息：" + sdkUpdateSql);
				Object[] params = null;
				int index = 0;
				params = new Object[2];
				params[index++] = form.getBaseVisitorName();
				params[index++] = form.getBaseVisitorId();
				queryRunner.update(connection, sdkUpdateSql, params);
			}
		}catch(Exception e){
			PrintInfoUtil.print(" 修改sdk 访客信息", e);
		} finally {
			if (connection != null) {
				dataSource.closeConnection(connection);
			}
		}
	}
	
	
	private String wxUpdateSql;

	
	/**
	 * Sets realName on the WeChat rows whose wxId equals the form's base visitor id. The WeChat
	 * table has no visitorId column, so wxId serves as the key.
	 */
	private void updateWxVisitor(PersonDBManySource dataSource, WxVisitorDialogForm form) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			if (KSUtil.isEmpty(wxUpdateSql)) {
				wxUpdateSql = "update TD_WEBCHATINFO set  \"realName\"=?   where  \"wxId\"=? ";
			}

			if (connection != null) {
				PrintInfoUtil.print("sql  修改访客信息：" + wxUpdateSql);
				int index = 0;
				Object[] params = new Object[2];
				params[index++] = form.getRealName();
				params[index++] = form.getBaseVisitorId();
				queryRunner.update(connection, wxUpdateSql, params);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("修改访客信息", e);
		} finally {
			if (connection != null) {
				dataSource.closeConnection(connection);
			}
		}
	}

	@Override
	public Object queryObject(Map<String, Object> params) {
		// Delegates with this object's own data source.
		return queryObject(getDataSource(), params);
	}

	@Override
	public Object queryObject(PersonDBManySource dataSource, Map<String, Object> params) {
		// A null map returns null. Only type "weixin" runs a query; "online" and any other type
		// also return null.
		if (params == null) {
			return null;
		}

		String type = KSUtil.getString(params.get("type"));
		if ("weixin".equals(type)) { // 微信
			String visitorId = KSUtil.getString(params.get("visitorId"));
			Connection connection = null;
			try {
				// The query runs on this object's own data source rather than on the dataSource
				// argument.
				connection = this.getDataSource().getConnection();
				StringBuffer querySql = new StringBuffer();
				querySql.append("select ");
				// The aliases rename columns to the bean properties that BeanHandler fills, such
				// as recId to lastRecId and lastTime to lastEndDialogTime.
				querySql.append(" recId as lastRecId ,wxId, wxNick,wxCity,wxIcon,");
				querySql.append(" realName,preRecid,preCsId,lastWord as baseLastWord, lastTime as lastEndDialogTime, accountId ");
				querySql.append(" ,visitorSendNum,csSendNum ");
				querySql.append(" ,accountType ,channelType,touchTime,joinCsIds");
				querySql.append(" from TD_WEBCHATINFO ");
				querySql.append(" where wxId=?");
				querySql.append("  order by lastTime desc");

				PrintInfoUtil.print("sql 查询微信访客数据：" + querySql);
				// BeanHandler keeps only the first row, so the ordering by lastTime desc makes
				// this the newest row for the wxId; it returns null when no row matches. An
				// exception is logged, and null is returned.
				WxVisitorDialogForm form = (WxVisitorDialogForm) queryRunner.query(connection, querySql.toString(),
																					new String[] { visitorId }, new BeanHandler<>(WxVisitorDialogForm.class));
				return form;
			} catch (Exception e) {
				PrintInfoUtil.print("查询最后一条对话记录", e);
			} finally {
				if (connection != null) {
					this.getDataSource().closeConnection(connection);
				}
			}
		} else if ("online".equals(type)) {
		}
		return null;
	}

	@Override
	public List<Object> queryList(PersonDBManySource dataSource, final Map<String, Object> params) {
		// Always returns null.
		return null;
	}

	private String tdUpdateSql;

	/**
	 * Same pattern as updateWxVisitor, on TD_VISITORINFO keyed by visitorId, and it changes only
	 * visitorName.
	 */
	private void updateTdVisitor(PersonDBManySource dataSource, TdVisitorInfoForm form) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			if (KSUtil.isEmpty(tdUpdateSql)) {
				tdUpdateSql = "update TD_VISITORINFO set \"visitorName\"=? where \"visitorId\"=? ";
			}

			if (connection != null) {
				PrintInfoUtil.print("sql  修改访客信息：" + tdUpdateSql);
				int index = 0;
				Object[] params = new Object[2];
				params[index++] = form.getVisitorName();
				params[index++] = form.getVisitorId();
				queryRunner.update(connection, tdUpdateSql, params);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("修改访客信息", e);
		} finally {
			if (connection != null) {
				dataSource.closeConnection(connection);
			}
		}
	}

	/**
	 * 查询最近联系列表
	 * 
	 * @param excludeVisitors
	 *            排除的 visitorId
	 * @param filter
	 *            过滤
	 */
	public List<BaseVisitorInfoForm> listRecentContacts(List<BaseVisitorInfoForm> excludeVisitors, String filter) {

		Connection connection = null;
		List<BaseVisitorInfoForm> rs = new ArrayList<>();
		// excludeVisitors must not be null, since size is called here before the later null
		// checks.
		int n = excludeVisitors.size();
		// Cap of 800 on the merged list, shared by the three source queries.
		int num = 800;
		final int maxNum = num;
		// With 800 or more exclusions the method returns null, not an empty list; for example, 800
		// excluded visitors yields null.
		if (n >= num) {
			return null;
		}
		// filter is a comma-separated list of RECENTKEY names; the web block checks membership in
		// this list.
		List<String> filters = StringUtils.stringToList(filter, ",");
		//在线访客
		try {
			connection = this.getDataSource().getConnection();
			StringBuilder sql = new StringBuilder();
			sql.append(" select  ");
			sql.append("  recId,visitorId,visitorName,firstCsId,preCsId, ");
			// lastTime is aliased to leaveTime, which is the field the comparator below reads for
			// web rows.
			sql.append(" firstVisitTime,preVisitTime,curEnterTime,curStayTime,lastTime as leaveTime, ");
			sql.append(" totalVisitTime,preVisitPages,curVisitorPages,visitorSendNum,csSendNum,");
			sql.append(" sourceProvince,sourceIp,sourceIpInfo,sourceUrl,sourceDomain,");
			sql.append(" sourceType,keyword,sourceText,resolution,displayColor,");
			sql.append(" language,operatingSystem,browser,serviceEvaluate,requestType,");
			sql.append(" endType,dialogType,acceptInvite,refuseInvite,info,preRecIds,");
			// A null status is reported as 6 in curStatus; any other value is passed through
			// unchanged.
			sql.append(" (case when status is null then ").append(6).append(" else status end)")
				.append("  as curStatus ,siteId,searchEngine,ifKeyword,ifAttack,");
			sql.append(" diaPage,terminalType,vipId,userAgent, priceLevel,");
			sql.append(" lastWord as baseLastWord ,preRecId ,vipId,cusTypeId,channelType,joinCsIds,hasContact ");
			sql.append(" from TD_VISITORINFO where  1=1  ");
			// Stays empty when nothing is excluded, so the query is run with no bound parameters.
			Object[] excludeIds = new Object[0];
			if (excludeVisitors != null && excludeVisitors.size() > 0) {
				StringBuilder subsql = new StringBuilder();
				subsql.append("and visitorId not in (");
				excludeIds = new Object[excludeVisitors.size()];
				int i = 0;
				// One placeholder per excluded visitor; each id is bound as its String.valueOf
				// form. For example, 3 exclusions give "and visitorId not in (?,?,?)" once the
				// trailing comma is cut.
				for (BaseVisitorInfoForm baseVisitorInfoForm : excludeVisitors) {
					subsql.append("?,");
					excludeIds[i++] = String.valueOf(baseVisitorInfoForm.getBaseVisitorId());
				}
				String ksql = subsql.toString();
				sql.append(ksql.substring(0, ksql.length() - 1) + ")");
				// All three blocks set num to the same value, 800 minus the number of exclusions.
				num = maxNum - n;
			}
			// Both filters can apply at once; listing both VISITRNUM and VISITRNONUM asks for
			// visitorSendNum > 0 and < 1, which leaves this block empty.
			if (filters.contains(PcConstant.RECENTKEY.VISITRNUM.name())) {
				sql.append("  and visitorSendNum > 0  ");
			}
			if (filters.contains(PcConstant.RECENTKEY.VISITRNONUM.name())) {
				sql.append("  and visitorSendNum < 1  ");
			}
			// Rows are grouped into one per visitorId; rows with a null visitorId are grouped by
			// lastTime instead.
			sql.append(" group by  coalesce(visitorId,lastTime) ");
			sql.append("  order by lastTime  desc ");
			// Offset 0, with num rows at most.
			sql.append(" limit 0,").append(num);

			String sql_ = sql.toString();
			PrintInfoUtil.print("sql 查询在线客服数据：" + sql_);
			// A failure here is logged, and the method continues to the WeChat block with whatever
			// rows rs already holds.
			List<TdVisitorInfoForm> rs_ = (List<TdVisitorInfoForm>) queryRunner.query(connection, sql_, excludeIds, new BeanListHandler<>(TdVisitorInfoForm.class));
			if (rs_ != null) {
				rs.addAll(rs_);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("查询最近联系在线客服访客信息",e);
		} finally {
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}
		
		
		//微信---------------------------------------------------------
		try {
			// The same connection variable is reused; the previous connection was released in the
			// finally above.
			connection = this.getDataSource().getConnection();
			StringBuilder sql = new StringBuilder();
			sql.append(" select  ");
			// The aliases map the columns onto WxVisitorDialogForm properties; lastEndDialogTime
			// carries lastTime for the sort.
			sql.append(" recId as lastRecId ,wxId, wxNick,wxCity,wxIcon,");
			sql.append(" realName,preRecid,preCsId,lastWord as baseLastWord, lastTime as lastEndDialogTime, accountName ,accountId ,visitorSendNum,csSendNum,preRecIds,accountType,");
			sql.append("  channelType, touchTime ,joinCsIds, hasContact, ");
			// A null dialogStatus is reported as 6.
			sql.append(" (case when dialogStatus is null then ").append(6).append(" else dialogStatus end) ");
			sql.append(" as dialogStatus");
			sql.append(" from TD_WEBCHATINFO where  1=1  ");
			Object[] excludeIds = new Object[0];
			if (excludeVisitors != null && excludeVisitors.size() > 0) {
				StringBuilder subsql = new StringBuilder();
				subsql.append("and wxId not in (");
				excludeIds = new Object[excludeVisitors.size()];
				int i = 0;
				for (BaseVisitorInfoForm baseVisitorInfoForm : excludeVisitors) {
					subsql.append("?,");
					excludeIds[i++] = String.valueOf(baseVisitorInfoForm.getBaseVisitorId());
				}
				String ksql = subsql.toString();
				sql.append(ksql.substring(0, ksql.length() - 1) + ")");
				num = maxNum - n;
			}

			// Unlike the web block, only one condition is added here: VISITRNUM wins when both
			// names are listed.
			if (!KSUtil.isEmpty(filter)) {
				if (filters.contains(PcConstant.RECENTKEY.VISITRNUM.name())) {
					sql.append("  and visitorSendNum > 0  ");
				} else if (filters.contains(PcConstant.RECENTKEY.VISITRNONUM.name())) {
					sql.append("  and visitorSendNum < 1  ");
				}
			}
			// Grouping is by wxId, falling back to lastTime when wxId is null.
			sql.append(" group by  coalesce(wxId,lastTime) ");
			sql.append("  order by lastTime  desc ");
			sql.append(" limit 0,").append(num);

			String sql_ = sql.toString();
			PrintInfoUtil.print("sql查询最近联系微客客服数据：" + sql_);
			List<WxVisitorDialogForm> rs_ = (List<WxVisitorDialogForm>) queryRunner.query(connection, sql_, excludeIds, new BeanListHandler<>(WxVisitorDialogForm.class));
			if (rs_ != null) {
				rs.addAll(rs_);
			}

		} catch (Throwable e) {
			PrintInfoUtil.print("查询最近联系微客信息", e);
		} finally {
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}
		
		// sdk---------------------------------------
		
		try {
			connection = this.getDataSource().getConnection();

			StringBuilder sql = new StringBuilder();
			sql.append(" select  ");
			sql.append(" recId,visitorId,visitorName,curStatus,compId,");
			sql.append(" appId,appEdition,appName,appVersion,requestType,");
			sql.append("endType,dialogType,firstVisitTime,curVisitTime,");
			sql.append(" firstCsId,curCsId,joinCsIds,sourceProvince,sourceIp,");
			sql.append("totalVisitTime,questionId,groupId,preRecId,preDialogId,");
			sql.append("preVisitTime,preDialogTime,preCsId,serviceEvaluate,cusTypeId,");
			// lastTime is aliased to curEndTime, the field the comparator reads first for SDK
			// rows.
			sql.append("appSys,appDevice,remark ,lastWord as baseLastWord, lastTime as curEndTime, ");
			sql.append(" channelType,vipId ,joinCsIds,hasContact ");

			sql.append(" from SDK_VISITORINFO where  1=1  ");
			Object[] excludeIds = new Object[0];
			if (excludeVisitors != null && excludeVisitors.size() > 0) {
				StringBuilder subsql = new StringBuilder();
				subsql.append("and visitorId not in (");
				excludeIds = new Object[excludeVisitors.size()];
				int i = 0;
				for (BaseVisitorInfoForm baseVisitorInfoForm : excludeVisitors) {
					subsql.append("?,");
					excludeIds[i++] = String.valueOf(baseVisitorInfoForm.getBaseVisitorId());
				}
				String ksql = subsql.toString();
				sql.append(ksql.substring(0, ksql.length() - 1) + ")");
				num = maxNum - n;
			}

			// Here the whole filter string must equal a key name, so a list such as
			// "VISITRNUM,OTHER" adds no condition to the SDK query.
			if (!KSUtil.isEmpty(filter)) {
				if (PcConstant.RECENTKEY.VISITRNUM.name().equals(filter)) {
					sql.append("  and visitorSendNum > 0  ");
				} else if (PcConstant.RECENTKEY.VISITRNONUM.name().equals(filter)) {
					sql.append("  and visitorSendNum < 1  ");
				}
			}
			// Grouping is by visitorId, falling back to lastTime when it is null, as in the web
			// block.
			sql.append(" group by  coalesce(visitorId,lastTime) ");
			sql.append("  order by lastTime  desc ");
			sql.append(" limit 0,").append(num);

			String sql_ = sql.toString();
			PrintInfoUtil.print("sql查询最近联系微客客服数据：" + sql_);
			List<SdkTdVisitorInfoForm> rs_ = (List<SdkTdVisitorInfoForm>) queryRunner.query(connection, sql_, excludeIds, new BeanListHandler<>(SdkTdVisitorInfoForm.class));
			if (rs_ != null) {
				rs.addAll(rs_);
			}

		} catch (Exception e) {
			PrintInfoUtil.print("最近联系人sdk 访客", e);
		} finally {
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}

		// 最后对查询的数据按照结束时间倒序排序一次。
		Collections.sort(rs, new Comparator<BaseVisitorInfoForm>() {
			@Override
			public int compare(BaseVisitorInfoForm f1, BaseVisitorInfoForm f2) {
				Date t1 = null, t2 = null;
				// Each form type supplies its own time: lastEndDialogTime for WeChat, leaveTime
				// for web, and curEndTime for SDK, falling back to curStatusTime when curEndTime
				// is null.
				if (f1 instanceof WxVisitorDialogForm) {
					t1 = ((WxVisitorDialogForm) f1).getLastEndDialogTime();
				} else if (f1 instanceof TdVisitorInfoForm) {
					t1 = ((TdVisitorInfoForm) f1).getLeaveTime();
				} else if(f1 instanceof SdkTdVisitorInfoForm) {
					SdkTdVisitorInfoForm form = (SdkTdVisitorInfoForm)f1;
					t1 = form.getCurEndTime();
					if(t1==null){
						t1 = form.getCurStatusTime();
					}
				}
				if (f2 instanceof WxVisitorDialogForm) {
					t2 = ((WxVisitorDialogForm) f2).getLastEndDialogTime();
				} else if (f2 instanceof TdVisitorInfoForm) {
					t2 = ((TdVisitorInfoForm) f2).getLeaveTime();
				} else if(f2 instanceof SdkTdVisitorInfoForm){
					SdkTdVisitorInfoForm form = (SdkTdVisitorInfoForm)f2;
					t2 = form.getCurEndTime();
					if(t2==null){
						t2 = form.getCurStatusTime();
					}
				}
				// Rows with no time sort after all dated rows, and two undated rows compare as
				// equal.
				if (t1 == null) {
					return t2 == null ? 0 : 1;
				} else if (t2 == null) {
					return -1;
				}
				// A later t1 returns -1, placing it first.
				return (t1.compareTo(t2) > 0 ? -1 : (t1.compareTo(t2) < 0 ? 1 : 0));
			}
		});
		

		//因为数据不是一次性查询出来再排序的.所以会导致多余的 记录还会出来
		
		//剔除掉 多余的
		
		try {
			// Trims the merged list to num. When there are exclusions, num is 800 minus their
			// count and is the LIMIT of every source block. Example: with 100 excluded, every
			// limit is 700 and the merged list is cut to 700. With no exclusions every limit is
			// 800 and the cut is 800. A non-positive num skips the cut.
			if (rs.size() > num && num > 0) {
				// subList returns a view backed by rs, not a copy.
				rs = rs.subList(0, num);
			}
		} catch (Exception e) {
				PrintInfoUtil.print(" 最近联系人去多余的出错 num:"+num+" size: ", e);
			}
		
		return rs;
	}

	/**
	 * 清空表
	 */
	public boolean clearAllRecords() {
		// Empties the visitor and dialog tables on one connection, in order. If a delete fails,
		// the error is logged and the method returns false; the tables after it are not reached.
		// It returns true only when all four deletes succeed.
		Connection connection = null;
		try {
			connection = this.getDataSource().getConnection(); 
			queryRunner.update(connection, "delete from TD_VISITORINFO ");
			queryRunner.update(connection, "delete from TD_DIALOGRECORD ");
			queryRunner.update(connection, "delete from TD_WEBCHATINFO ");
			queryRunner.update(connection, "delete from SDK_VISITORINFO ");
			return true;
		} catch (Throwable e) {
			PrintInfoUtil.print("最近联系人  删除访客信息", e);
		} finally {
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}
		return false;
	}

	/**
	 * 删除访客对话记录
	 */
	public boolean deleteDialogRecord(Long recId) {
		// A null id returns false; otherwise every dialog row carrying that recId is deleted.
		if (recId == null) {
			return false;
		}
		Connection connection = null;
		try {
			connection = this.getDataSource().getConnection();
			queryRunner.update(connection, "delete from TD_DIALOGRECORD where recId='" + recId + "'");
			return true;
		} catch (Throwable e) {
			PrintInfoUtil.print("最近联系人  删除访客对话记录", e);
		} finally {
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}
		return false;
	}

	/**
	 * 删除访客信息
	 */
	public boolean deleteVisitor(String visitorId) {
		// Removes the id from all three visitor tables, matching wxId in the WeChat table; dialog
		// records are left untouched.
		if (visitorId == null) {
			return false;
		}
		Connection connection = null;
		try {
			connection = this.getDataSource().getConnection();
			queryRunner.update(connection, "delete from TD_VISITORINFO where visitorId=?", new Object[] { visitorId });
			queryRunner.update(connection, "delete from TD_WEBCHATINFO where wxId=?", new Object[] { visitorId });
			queryRunner.update(connection, "delete from SDK_VISITORINFO where visitorId=?", new Object[] { visitorId });

			return true;
		} catch (Throwable e) {
			PrintInfoUtil.print("最近联系人  删除访客信息", e);
		} finally {
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}
		return false;
	}

	/**
	 * 保存单条对话记录
	 * 
	 * @param form
	 */
	public void saveDialogRecord(final TdDialogRecordForm form) {
		// A null form is ignored. Errors are logged, not thrown, and the connection is always
		// released.
		if (form == null) {
			return;
		}
		Connection connection = null;
		try {
			connection = this.getDataSource().getConnection();
			insertDialogRecord(connection, form);
		} catch (Throwable e) {
			PrintInfoUtil.print("保存对话记录 33 ", e);
		} finally {
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}

	}

	/**
	 * 批量保存对话记录
	 * 
	 * @param objectForms
	 */
	public void saveDialogRecords(final List<TdDialogRecordForm> objectForms) {
		// A null or empty list returns at once without opening a connection.
		if (objectForms == null || objectForms.size() <= 0) {
			return;
		}
		Connection connection = null;
		try {
			connection = this.getDataSource().getConnection();
			int i = 0;
			// Autocommit is turned off so the inserts are committed in batches of 300.
			connection.setAutoCommit(false);
			for (TdDialogRecordForm form : objectForms) {
				try {
					// A failed insert is logged and skipped, and it is not counted in i; the loop
					// goes on with the next form.
					insertDialogRecord(connection, form);
					i++;
					// i counts successful inserts since the last commit. For example, 650
					// successful inserts commit at 300 and 600, and the final block commits the
					// remaining 50.
					if (i % 300 == 0) {
						i = 0;
						connection.commit();
					}
				} catch (Throwable ee) {
					PrintInfoUtil.print("保存对话记录22", ee);
				}
			}
			if (i > 0) {
				connection.commit();
			}
			// Autocommit is restored before the connection is released on the normal path.
			connection.setAutoCommit(true);
		} catch (Exception e) {
			PrintInfoUtil.print("保存对话记录11", e);
		} finally {
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}
	}

	/**
	 * Builds the statement text on every call rather than caching it. With a null connection
	 * nothing is written; the 8 columns match the 8 placeholders and the 8 values in order.
	 */
	public void insertDialogRecord(Connection connection, TdDialogRecordForm form) throws Exception {
		if (connection != null) {
			String parms = "recId,sender,recContent,recType,addTime,msgType,customerId,localId";
			String querySql = "insert into TD_DIALOGRECORD" + KSUtil.getTableColumnParms(parms) + " VALUES(?,?,?,?,?,?,?,?)";
			PrintInfoUtil.print("sql 保存临时对话记录：" + querySql);
			Object[] objs = new Object[] { form.getRecId(), form.getSender(), form.getRecContent(), form.getRecType(),
					KSUtil.dateToTimestampString(form.getAddTime()), form.getMsgType(), form.getCustomerId(), form.getLocalId() };
			queryRunner.update(connection, querySql, objs);
		}
	}

	/**
	 * <p>
	 * 查找对话记录
	 * 
	 * @param recId
	 * @param keyword
	 */
	public List<TdDialogRecordForm> queryDialogRecords(Long recId, final String keyword) {
		Connection connection = null;
		try {
			connection = this.getDataSource().getConnection();

			// The configuration flag is read on every call, so a change takes effect on the next
			// query.
			boolean path_a = MySetupDao.newInstance().getBooleanConfigValue("a_path_a");

			StringBuffer querySql = new StringBuffer();
			querySql.append("select id,recId,");

			String key = org.apache.commons.lang.StringUtils.replaceChars(keyword, "'", "'");
			// The bound keyword replaces the sender on rows with recType 1; other rows keep their
			// stored sender. For example, keyword "Alice" makes every recType 1 row come back with
			// sender "Alice".
			querySql.append(" case recType when ").append(1).append(" then ? else sender end as sender,");
			querySql.append(" customerId, recType,recContent,addTime,localId,localStatus ");
			querySql.append("from TD_DIALOGRECORD where recId=").append(recId);

			// Rows with recType 6 are always left out.
			querySql.append(" and recType<>").append(6);

			// 开启路径A时不加载该类型的记录
			if (path_a) {
				querySql.append(" and recType<>").append(4);
			}

			// Rows sharing recid, customerid and addTime, and the same localid (or id when localid
			// is null), are collapsed into one.
			querySql.append(" group by recid,coalesce(localid,id),customerid,addTime");
			// Chronological order, with id breaking ties for the same addTime.
			querySql.append(" order by addTime asc ,id asc");
			
			PrintInfoUtil.print("sql 查找临时对话记录：" + querySql);
			List<TdDialogRecordForm> list = (List<TdDialogRecordForm>) queryRunner.query(connection, querySql.toString(), new String[] { key }, new BeanListHandler<>(TdDialogRecordForm.class));
			// An error is logged, and null is returned instead of an empty list.
			return list;
		} catch (Throwable e) {
			PrintInfoUtil.print("最近联系人 查询对话记录", e);
		} finally {
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}
		return null;
	}
	
	/**
	 * Returns the recIds whose record content contains the text, each listed once in the order
	 * first met, or null on error.
	 */
	public List<Long> findRecIdsByContent(int recType,String content){
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			connection = this.getDataSource().getConnection();
			StringBuffer querySql = new StringBuffer();
			querySql.append("select recId  from TD_DIALOGRECORD  where recContent like ?"); 
			// recType 4 matches only type 4; any other value, for example 3, matches types 1 and
			// 2.
			if(recType == 4){
				querySql.append(" and recType= ").append(4);
			}else{
				querySql.append(" and (recType = ").append(1);
				querySql.append(" or  recType =").append(2).append(" )");
			}
			PrintInfoUtil.print("sql 查找临时对话记录："+querySql);
			
			List<Long> recIdList = new ArrayList<>();
			ps = connection.prepareStatement(querySql.toString());
			// The text is wrapped in % on both sides, so it is matched anywhere in recContent.
			ps.setString(1, "%" + content + "%");
			rs = ps.executeQuery();
			Long recId = null;
			while(rs.next()){
				// getLong returns 0 for a SQL NULL recId, so such rows show up as 0.
				recId = rs.getLong(1);
				if(!recIdList.contains(recId)){
					recIdList.add(recId);
				}
			}
			return recIdList;
		}catch(Throwable e) {
			PrintInfoUtil.print("最近联系人 查询对话记录", e);
		} finally {
			// The result set and statement are closed first, ignoring errors; the connection is
			// then released separately.
			try {
				if(rs!=null){
					rs.close();
				}
				if(ps!=null){
					ps.close();
				}
			}catch(Exception e){
				
			}
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}
		return null;
	}
	
	/**
	 * 查找最后一条对话记录
	 */
	public TdDialogRecordForm queryLastDialogRecord(Long recId) {
		// Returns the newest record of types 1, 2, 5 or 9 for the recId, ordered by addTime and
		// then id, or null when none exists or the query fails. Only id, recId, recContent and
		// addTime are filled.
		Connection connection = null;
		try {
			connection = this.getDataSource().getConnection();
			StringBuffer querySql = new StringBuffer();
			querySql.append("select id,recId, recContent,addTime");
			querySql.append(" from TD_DIALOGRECORD  where recId=").append(recId);
			querySql.append("  and (recType=").append(1)
					.append(" or  recType=").append(2)
					.append(" or recType=").append(5)
					.append(" or  recType=").append(9).append(")");
			querySql.append("  order by addTime desc ,id desc  limit 0,1");

			PrintInfoUtil.print("sql 查询最后一条对话记录：" + querySql);
			List<TdDialogRecordForm> list = (List<TdDialogRecordForm>) queryRunner.query(connection, querySql.toString(), new BeanListHandler<>(TdDialogRecordForm.class));
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("查询最后一条对话记录", e);
		} finally {
			if (connection != null) {
				this.getDataSource().closeConnection(connection);
			}
		}
		return null;
	}

	/**
	 * 指定是搜索引擎的google搜索内容时，对搜索内容进行字符集处理
	 * 
	 * @param form
	 */
	private String decodeSearchKeyword(TdVisitorInfoForm form) {
		// A null form yields the empty string; a null keyword is returned as null.
		String keyword = "";
		if (form == null) {
			return keyword;
		}
		keyword = form.getKeyword();
		String keywordSearch = form.getSearchEngine();

		// Decoding happens only for the google search engine key and a keyword made of three or
		// more groups of % followed by two or more word characters, each optionally followed by +.
		// For example, "%AB%CD%EF" qualifies, while "%AB%CD" has only two groups and is returned
		// unchanged.
		if (keywordSearch != null && CcConstant.Searchs.google.key().equals(keywordSearch) && keyword!= null && keyword.matches("(%\\w{2,}[+]*){3,}")) {
			try {
				// UTF-8 is used when StringUtils judges the keyword to be UTF-8, and GBK
				// otherwise. If decoding throws, the error is logged and the undecoded keyword is
				// returned.
				if (StringUtils.isUTF8(keyword)) {
					keyword = StringUtils.urlDecode(keyword, "UTF-8");
				} else {
					keyword = StringUtils.urlDecode(keyword, "GBK");
				}
			} catch (Exception e) {
				PrintInfoUtil.print("LocalDBOcVisitorDaoImpl 取得关键词 ", e);
			}
		}

		return keyword;
	}

}
