/*
 * Manages the company's local SQLite history files, one per year-month, and a single encrypted
 * card file. It builds each month's path and creates the file from a template copy when it is
 * missing. For range queries it opens the start month and attaches later months as db1, db2… with
 * the card file under one alias. Batch save methods write downloaded visitor infos, dialog
 * records, classifications, grades and cards in periodic commits. OC_VERSION rows, kept in each
 * month file and in the card file for card progress, hold per-site download flags and
 * last-download times, which listVersionStates turns into resume start times. The advanced visitor
 * query counts across the union of months, selects one page of recIds, then re-reads those rows
 * month by month and restores the page order.
 */
package cn.jalsavel.service.local.impl;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.bean.OcVersion;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.CheckNullUtil;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBOcRecordDao;
import cn.jalsavel.dao.local.LocalDBOcVersionDao;
import cn.jalsavel.dao.local.LocalDBOcVisitorDao;
import cn.jalsavel.dao.local.LocalDBVisitorCardDao;
import cn.jalsavel.dao.local.impl.LocalDBOcRecordDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBOcVersionDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBOcVisitorDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBVisitorCardDaoImpl;
import cn.jalsavel.dbhelper.CompanyDBSource;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSHistoryDBFrom;
import cn.jalsavel.frame.from.KSInfoNum;
import cn.jalsavel.frame.from.KSOcHdVisitorInfoForm;
import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.onlinecs.OcHdDialogClassifyForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdTalkGradeForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.BooleanUtils;
import org.sqlite.mc.SQLiteMCConfig;

/**
 * @Description:  历史数据服务接口(访客基本信息表，对话记录表)
 */
public class LocalHistoryDBServiceImpl {
	/**
	 * Resolved once when the singleton is built; it supplies the company id used in every file
	 * path and the privilege check that decides whether visitor names are shortened.
	 */
	private LocalMemoryService memoryService=LocalSourceCtrl.getInstance().getMemoryService();
	/**
	 * Shared by all methods and never bound to a data source; every call passes its own
	 * connection, so transactions are controlled by the caller's connection settings.
	 */
	private static QueryRunner queryRunner = new QueryRunner();
	/**
	 * Holder class: INSTANCE is created when getInstance first touches this class, and JVM class
	 * initialisation guarantees it is created exactly once.
	 */
	private static class TdHolder{
		private static LocalHistoryDBServiceImpl INSTANCE=new LocalHistoryDBServiceImpl();
	}
	public static LocalHistoryDBServiceImpl getInstance() {
		return TdHolder.INSTANCE;
	}
	private String dbName;
	/**
	 * Key used to open, verify, attach and rekey the card database; setCardKey replaces it, and
	 * every later card open uses the new value.
	 */
	private String cardKey = "CARD_DB_KEY";
	private LocalDBOcVisitorDao visitorDao = new LocalDBOcVisitorDaoImpl();
	private LocalDBOcRecordDao recordDao = new LocalDBOcRecordDaoImpl();
	
	private LocalDBOcVersionDao versionDao = new LocalDBOcVersionDaoImpl();
	
	private LocalDBVisitorCardDao visitorCardDao = new LocalDBVisitorCardDaoImpl();
	/**
	 * Dialog and trace queries further down are delegated to this service, passing the month
	 * connection opened here.
	 */
	public LocalDBService localDbService = LocalSourceCtrl.getInstance().getDbService();
	/**
	 * yearAndMonth is the "yyyy-MM" month key, the same form formatYearMonth produces; the attach
	 * count of 0 means callers query only the main schema.
	 */
	public KSHistoryDBFrom openHistoryDb(String yearAndMonth) throws Exception {
		Connection conn = CompanyDBSource.openCompanyConnection(getHisDbPath(yearAndMonth));
		KSHistoryDBFrom dbForm = new KSHistoryDBFrom(conn, 0);
		return dbForm;
	}

	/**
	 * Both strings go through KSUtil.stringDateAndTimeToDate, so they must be in that
	 * date-and-time format; a null result is rejected by the null check in
	 * createHistoryConnection.
	 */
	public KSHistoryDBFrom openHistoryDbByRange(String startTime, String endTime, boolean isqueryCard) throws Exception {
		return createHistoryConnection(KSUtil.stringDateAndTimeToDate(startTime), KSUtil.stringDateAndTimeToDate(endTime), isqueryCard);
	}

	/**
	 * 打开查询连接，后续月份的数据库附加为 db1、db2...
	 * @param startTime
	 * @param endTime
	 * @param isqueryCard
	 * @return
	 * @throws Exception
	 */
	public KSHistoryDBFrom createHistoryConnection(Date startTime, Date endTime, boolean isqueryCard) throws Exception {
		if (startTime == null || endTime == null)
			throw new Exception("查询时间不能为空");
		Connection conn = null;
		try {
			// Formatting with a pattern whose day and time are literals, then parsing back,
			// truncates startTime to midnight on the first day of its month.
			Calendar startCal = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-01 00:00:00");
			startCal.setTime(df.parse(df.format(startTime)));
			// The main schema is always the file of the month that contains startTime.
			conn = CompanyDBSource.openCompanyConnection(getHisDbPath(formatYearMonth(startTime)));
			Statement stmt = conn.createStatement();
			int attachDbNum = 0;
			// Later months and the card file are attached only when isqueryCard is true; otherwise
			// attachDbNum stays 0 even if the range spans several months.
			if(isqueryCard) {
				startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) + 1);
				// Each month whose first day is not after endTime is attached in order as db1, db2
				// and so on. Example: start in the middle of month N and end early in month N+2
				// gives main = N, db1 = N+1, db2 = N+2, and attachDbNum = 2.
				for (; startCal.getTime().getTime() <= endTime.getTime(); attachDbNum++) {
					stmt.execute(" ATTACH DATABASE \'" + getHisDbPath(formatYearMonth(startCal.getTime())) + "\' AS db" + (attachDbNum + 1) + " ");
					startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) + 1);
				}
				// The card file is attached with the current key under CARD_DB_ALIAS. Its path
				// depends only on the company id, so the date passed in does not change which file
				// is attached.
				stmt.execute(new StringBuilder(" ATTACH DATABASE '").append(cardDbFileForDate(startCal.getTime())).append("' AS ").append(CARD_DB_ALIAS).append(" KEY '").append(cardKey).append("'").toString());
			}
			// The attach count lets callers loop over aliases db1..dbN when building UNION
			// queries.
			return new KSHistoryDBFrom(conn, attachDbNum);
		} catch (Exception e) {
			PrintInfoUtil.print("createDbConnection", e);
			CompanyDBSource.closeCompanyConnection(conn);
			throw e;
		}
	}

	/**
	 * 历史数据下载情况展示
	 * @param curSiteId
	 * @param startTime
	 * @param endTime
	 * @param currentTime
	 * @return
	 */
	public List<Object[]> listVersionStates(Integer curSiteId, String startTime, String endTime, String currentTime) {
		// Each entry describes one month. The method returns null when no months lie between the
		// two times, and returns whatever was collected so far if the month list itself fails.
		List<Object[]> list = null;
		String beginDate = KSUtil.getYearAndMonth(startTime);
		String endDate = KSUtil.getYearAndMonth(endTime);
		try {
			String[] months = KSUtil.getBetweenMonth(beginDate, endDate);
			if (months == null || months.length < 1)
				return list;
			list = new ArrayList<Object[]>();
			for (String month : months) {
				// A plain string comparison works because zero-padded "yyyy-MM" keys sort in date
				// order; months after currentTime are skipped.
				if(month.compareTo(currentTime)<=0) { //不显示将来的月份
					Connection conn = null;
					Connection card = null;
					try {
						conn = CompanyDBSource.openCompanyConnection(getHisDbPath(month));
						OcVersion ov = versionDao.queryOcVersion(conn, curSiteId, month);
						String startTime1 = "";
						String startTime2 = "";
						String startTime3 = "";
						String startTime4 = "";
						String startTime5 = "";
						String startTime6 = "";
						// Card download progress is kept in the card file's own OC_VERSION table,
						// keyed by site and month, separate from the month file's row.
						card = openSqliteConnection(cardDbFileForDate(new Date()));
						OcVersion card_ov = versionDao.queryOcVersion(card, curSiteId, month);
						// The month end is one second before the first instant of the next month,
						// so month N ends at 23:59:59 on its last day.
						String monthEndTime = KSUtil.getNextMonthFirstTime(KSUtil.stringToDate(month + "-01"));
						Date date = KSUtil.stringDateAndTimeToDate(monthEndTime);
						Calendar ca = Calendar.getInstance();
						ca.setTime(date);

						monthEndTime = KSUtil.dateToTimestampString(new Date(date.getTime() - 1000));
						// A missing card version row is inserted with zero statuses so that
						// updateDownTime3 and updateStatus3 have a row to update later.
						if(card_ov==null) {
							card_ov = new OcVersion();
							card_ov.setSiteId(curSiteId);
							card_ov.setDownMonth(month);
							card_ov.setStatus(0);
							card_ov.setStatus2(0);
							card_ov.setStatus3(0);
							versionDao.insertVersion(card,card_ov );
						}
						// A month with no version row is treated as never downloaded: the row is
						// inserted and all six start times begin at the first second of the month.
						if (ov == null) {
							ov = new OcVersion();
							ov.setSiteId(curSiteId);
							ov.setDownMonth(month);
							ov.setStatus(0);
							ov.setStatus2(0);
							ov.setStatus3(0);
							versionDao.insertVersion(conn, ov);
							startTime1 = month + "-01 00:00:00";
							startTime2 = startTime1;
							startTime3 = startTime1;
							startTime4 = startTime1;
							startTime5 = startTime1;
							startTime6 = startTime1;
							PrintInfoUtil.print("访客历史下载 - 版本对象为空，重新创建版本 下载区间：" + startTime1 + "->" + monthEndTime);
						} else {
							// Each stream resumes from its own recorded time. The info, dialog,
							// deletion, grade and classify times come from the month row, and the
							// card time comes from the card row.
							Date downTime = calcDownStart(month, ov.getDownTime());
							startTime1 = KSUtil.dateToTimestampString(downTime);
							PrintInfoUtil.print("访客历史下载 - 访客信息下载开始时间：" + downTime + "->" + startTime1 + "->" + monthEndTime);
							
							Date downTime2 = calcDownStart(month, ov.getDownTime2());
							startTime2 = KSUtil.dateToTimestampString(downTime2);
							PrintInfoUtil.print("访客历史下载 - 访客对话记录下载开始时间：" + downTime2 + "->" +startTime2 + "->" + monthEndTime);
							
							Date downTime3 = calcDownStart(month, card_ov.getDownTime3());
							startTime3 = KSUtil.dateToTimestampString(downTime3);
							PrintInfoUtil.print("访客历史下载 - 访客名片记录下载开始时间：" + downTime3 + "->" + startTime3 + "->" + monthEndTime);
							
							Date downTime4 = calcDownStart(month, ov.getDownTime4());
							startTime4 = KSUtil.dateToTimestampString(downTime4);
							PrintInfoUtil.print("访客历史下载 - 访客删除记录下载开始时间：" + downTime4 + "->" + startTime4 + "->" + monthEndTime);
							Date downTime5 = calcDownStart(month, ov.getDownTime5());
							startTime5 = KSUtil.dateToTimestampString(downTime5);
							PrintInfoUtil.print("访客历史下载 - 对话评分记录下载开始时间：" + downTime5 + "->" +startTime5 + "->" + monthEndTime);
								Date downTime6 = calcDownStart(month, ov.getDownClassify());
							startTime6 = KSUtil.dateToTimestampString(downTime6);
							PrintInfoUtil.print("访客历史下载 - 对话评分记录下载开始时间：" + downTime6 + "->" +startTime6 + "->" + monthEndTime);
							}

						// Only the value 1 counts as a set flag: neither set gives 1, only status2
						// gives 2, only status gives 3, and both give 4. status3 is passed through
						// unchanged.
						int status = KSUtil.getInt(ov.getStatus());
						int status2 = KSUtil.getInt(ov.getStatus2());
						int status3 = KSUtil.getInt(ov.getStatus3());
						int state = 0;
						if (status != 1 && status2 != 1) {
							state = 1;// 正常下载
						} else if (status != 1 && status2 == 1) {
							state = 2;// 对话不完整
						} else if (status == 1 && status2 != 1) {
							state = 3;// 信息不完整
						} else {
							state = 4;// 全量下载
						}
						// Callers read this array by position: version, info start, dialog start,
						// card start, month end, state, status3, deletion start, grade start,
						// classify start.
						list.add(new Object[] { ov, startTime1, startTime2, startTime3, monthEndTime, state, status3, startTime4 ,startTime5,startTime6});
					} catch (Exception ex) {
						PrintInfoUtil.print("", ex);
					} finally {
						CompanyDBSource.closeCompanyConnection(conn);
						if(card!=null) {
							card.close();
							card = null;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据年月 获取历史下载的版本信息
	 * @param siteId
	 * @param downMonth
	 * @return
	 */
	public OcVersion getVersion(Integer siteId, String downMonth) {
		// Returns null both when the month has no row for the site and when the file cannot be
		// opened or queried.
		Connection conn = null;
		OcVersion ov = null;
		try {
			conn = CompanyDBSource.openCompanyConnection(getHisDbPath(downMonth));
			ov = versionDao.queryOcVersion(conn, siteId, downMonth);
		}catch(Exception ex) {
			PrintInfoUtil.print("查询版本信息出错",ex);
		}finally {
			CompanyDBSource.closeCompanyConnection(conn);
		}
		return ov;
	}
	/**
	 * 添加新的版本信息
	 * @param siteId
	 * @param downMonth
	 * @return
	 */
	public OcVersion addVersion(Integer siteId, String downMonth) {
		// The OcVersion object is built before the insert, so it is returned even when the insert
		// fails and is only logged.
		Connection conn = null;
		OcVersion ov = null;
		try {
			conn = CompanyDBSource.openCompanyConnection(getHisDbPath(downMonth));
			ov = new OcVersion();
			ov.setSiteId(siteId);
			ov.setDownMonth(downMonth);
			ov.setStatus(0);
			ov.setStatus2(0);
			ov.setStatus3(0);
			versionDao.insertVersion(conn, ov);
		}catch(Exception ex) {
			PrintInfoUtil.print("添加新的版本信息到本地数据异常",ex);
		}finally {
			CompanyDBSource.closeCompanyConnection(conn);
		}
		return ov;
	}
	/**
	 * With no recorded time, the download starts at the month's first second. Otherwise it starts
	 * one second after the last recorded download, so a time of 10:00:00 resumes at 10:00:01.
	 */
	private Date calcDownStart(String month, Date downTime) {
		Date downTime1;
		if (downTime == null) {
			downTime1 = KSUtil.stringDateAndTimeToDate(month + "-01 00:00:00");
		} else {
			long time = downTime.getTime() + 1000;
			downTime1 = new Date(time);
		}
		return downTime1;
	}

	/**
	 * 添加访客基本信息
	 * 
	 * @param list
	 * @param startTime
	 * @param command
	 * @param reDown
	 */
	public Date saveVisitorInfos(List<OcHdVisitorInfoForm> list, String startTime, KsCommCommand command, boolean reDown) throws Exception {
		// A null or empty list returns null without opening the month file.
		if (list == null || list.size() < 1)
			return null;
		KSHistoryDBFrom dbForm = null;
		Date lastDownTime = null;
		try {
			dbForm = this.openHistoryDb(startTime);
			// Autocommit is turned off so inserts run in transactions of 1000 rows; any error
			// outside a single insert rolls back only the uncommitted part.
			dbForm.getConn().setAutoCommit(false);
			int saveNum = 0;
			// saveNum counts every processed row, including failed ones; submitNum counts rows
			// since the last commit, so a non-zero value after the loop means a final commit is
			// due.
			int submitNum = 0,keyIsIgnoreNum = 0,otherErrorsNum=0;
			String recId = "";
			Exception exception = null;
			int pageCount = 1000;
			for (OcHdVisitorInfoForm vo : list) {
				try {
					vo = CheckNullUtil.checkNull(vo);
					visitorDao.insertVisitorInfo(dbForm.getConn(), vo);
				}catch(SQLException ex){
					if(keyIsIgnoreNum==0 ||otherErrorsNum==0) {
						recId = KSUtil.getString(vo.getRecId());
						exception = ex;
					}
					if(ex.getMessage() !=null && ex.getMessage().indexOf("violation of PRIMARY or UNIQUE KEY constraint") != -1) {
						keyIsIgnoreNum++;
					}else {
						otherErrorsNum++;
					}
				}catch(Exception ex){
					throw ex;
				}
				// 分批提交
				saveNum ++;
				submitNum ++;
				// Every 1000th processed row commits and reports the running total to the optional
				// callback under "progress".
				if (saveNum % pageCount == 0) {
					submitNum = 0;
					dbForm.getConn().commit();
					Map<String, Object> valueMap = new HashMap<>();
					valueMap.put("progress", saveNum);
					if(command != null) {
						command.doCallback(valueMap);
					}
				}
				// The latest convert time over all processed rows, including rows whose insert
				// failed, is returned so the caller can record how far this download reached.
				Date downTime = vo.getConvertTime();
				if(lastDownTime == null ||lastDownTime.before(downTime))
					lastDownTime = downTime;
			}
			// Row failures are only reported: a constraint-abort message goes to the error log,
			// and anything else is printed wrapped in a ServerException with code 9600. Neither
			// path throws, and the batch still commits.
			if(keyIsIgnoreNum>0 ||otherErrorsNum>0) {
				boolean isThrow = true;
				if(exception instanceof SQLException) {
					String message = exception.getMessage();
					if(message !=null && message.contains("Abort due to constraint violation")) {
						isThrow = false;
						ErrorUtil.errorLog("历史访客信息 - 本地保存访客历史信息到本地数据库 时出错firstRecId["+recId+"]", exception);
					}
				}
				if(isThrow) 
					PrintInfoUtil.print("历史访客信息 - 本地保存访客历史信息到本地数据库 时出错"+"firstRecId: ["+recId+"],exp:[("+keyIsIgnoreNum+"|"+otherErrorsNum+")]",new ServerException(9600, exception));
			}
			if (submitNum > 0) {
				dbForm.getConn().commit();
			}
			dbForm.getConn().setAutoCommit(true);
			Map<String, Object> valueMap = new HashMap<>();
			valueMap.put("progress", saveNum);
			if(command != null) {
				command.doCallback(valueMap);
			}
		} catch (Exception e) {
			try {
				if(dbForm != null && dbForm.getConn() !=null) 
					dbForm.getConn().rollback();
			}catch(SQLException ex) {}
			PrintInfoUtil.print("历史访客信息 - 批量添加访客历史信息出错", e);
			if (reDown) {
				try {
					Thread.sleep(200);
				} catch (Exception e2) {}
				lastDownTime = saveVisitorInfos(list, startTime, command, false);
			}else {
				throw e;
			}
		} finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
		return lastDownTime;
	}

	/**
	 * 综合查询访客历史信息
	 * 
	 * @param query
	 * @param userCodes
	 * @return
	 */
	public QueryResult<OcHdVisitorInfoForm> queryVisitorInfo(OcVisitorInfoAdvQueryForm query, String userCodes) {
		KSHistoryDBFrom dbForm = null;
		// The page number and size from the query seed the result, and the values the result
		// reports are written back into the query before paging.
		QueryResult<OcHdVisitorInfoForm> result = new QueryResult<>(query.getPageNO(), query.getMaxSize());
		try {
			// The card file is attached because the count and query SQL join card columns through
			// CARD_DB_ALIAS.
			dbForm = this.openHistoryDbByRange(query.getBeginTime(), query.getEndTime(),true);
			
			// The first count is distinct recIds and gives the total rows; the second is distinct
			// visitorIds and gives the unique visitors.
			int count = this.countVisitorInfo(query, userCodes, dbForm,false);
			result.setTotalrecord(count);
			int uniqueCount = this.countVisitorInfo(query, userCodes, dbForm,true);
			result.setUniqueVisitors(uniqueCount);
			List<OcHdVisitorInfoForm> resultlist = null;
			if(count==0) {
				resultlist = new ArrayList<>();
			}else {
				query.setPageNO(result.getCurPage());
				query.setMaxSize(result.getPageSize());
				Integer maxSize = query.getMaxSize();
				Integer pageNO = query.getPageNO();
				StringBuffer recIds = new StringBuffer();
				dbForm.getConn().setAutoCommit(false);
				// With more than one month attached, the work runs in two phases: one page of
				// recIds is chosen over the union of all months, this connection is closed, and
				// queryAcrossMonths fetches the full rows for those ids.
				if (dbForm.getAttachDbNum() > 0) {
					recIds = appendPagedIds(query, userCodes, dbForm, count, maxSize, pageNO, recIds);
					if (KSUtil.isNotEmpty(recIds.toString())) {
						dbForm.getConn().commit();
						dbForm.getConn().setAutoCommit(true);
						CompanyDBSource.closeCompanyConnection(dbForm);
						// Setting dbForm to null stops the finally block from closing the same
						// connection a second time.
						dbForm = null;
						resultlist = queryAcrossMonths(result, query, recIds.toString());
					}
				} else {
					// A single-month range needs no UNION, so the DAO builds the whole paged query
					// against the main schema with the card alias as join prefix.
					StringBuffer sql = new StringBuffer();
					sql.append(visitorDao.buildQuerySql(query, userCodes, "", CARD_DB_ALIAS+".", 0));
					PrintInfoUtil.print(" 查询访客历史信息 sql  " + sql.toString());
					resultlist = queryRunner.query(dbForm.getConn(), sql.toString(), new BeanListHandler<OcHdVisitorInfoForm>(KSOcHdVisitorInfoForm.class));
					dbForm.getConn().commit();
					dbForm.getConn().setAutoCommit(true);
				}
			}
			// Without the RE_OCVIEWAREA privilege, each visitor name is passed through
			// KSUtil.getSubStringFix before the result is returned.
			if(!memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())) {
				for(OcHdVisitorInfoForm vo:resultlist) {
					vo.setVisitorName(KSUtil.getSubStringFix(vo.getVisitorName()));
				}
			}
			result.setResultlist(resultlist);
			return result;
		} catch (Throwable e) {
			PrintInfoUtil.print("历史访客信息 - 查询访客历史信息", e);
		} finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
		return result;
	}

	private StringBuffer appendPagedIds(OcVisitorInfoAdvQueryForm query, String userCodes, KSHistoryDBFrom dbForm,
			int count, Integer maxSize, Integer pageNO, StringBuffer recIds) throws Exception {
		// The SQL is built as SELECT distinct recId over the main schema UNION ALL db1..dbN. The
		// ORDER BY and LIMIT apply to the whole union, so the page is chosen across every month at
		// once.
		String sql = visitorDao.buildRecIdSql(query, userCodes, "", CARD_DB_ALIAS+".", count);
		recIds.append(" SELECT distinct(recId) as  recId  FROM ( ");
		recIds.append(sql);
		for (int i = 1; i <= dbForm.getAttachDbNum(); i++) {
			recIds.append(" UNION ALL ");
			recIds.append(visitorDao.buildRecIdSql(query, userCodes, new StringBuilder("db").append(i).append(".").toString(), CARD_DB_ALIAS+".", count));
		}
		recIds.append(" ) ");
		String sortName = query.getSortName();
		String sortType = query.getSortType();
		// dialogType sorts by a CASE expression from the DAO, and visitorId and siteId are used
		// bare. Any other name is double-quoted by quoteIdentifier, and the direction is reduced
		// to asc or desc.
		if (KSUtil.isNotEmpty(sortName)) {
			if ("dialogType".equals(sortName)) {
				recIds.append(" order by ");
				visitorDao.appendSortCase(recIds, query.getForm());
			} else if ("visitorId".equals(sortName)) {
				recIds.append(" order by ").append(" visitorId").append(" ");
			} else if ("siteId".equals(sortName)) {
				recIds.append(" order by ").append(" siteId").append(" ");
			} else {
				recIds.append(" order by ").append(quoteIdentifier(sortName)).append(" ");
			}
			if (KSUtil.isEmpty(sortType)) {
				sortType = "asc";
			}
			recIds.append(sortDirection(sortType));
		} else {
			// With no sort name, rows with isCard come first. recId desc is always appended as the
			// final tie-breaker so the paging order is stable.
			recIds.append(" order by isCard desc ");
		}
		// The offset is (page - 1) × size; page 3 with size 20 gives "limit 40,20".
		recIds.append(",recId desc limit ").append((pageNO - 1) * maxSize).append(",").append(maxSize).append(" ");
		try (PreparedStatement ps = dbForm.getConn().prepareStatement(recIds.toString());
				ResultSet rs = ps.executeQuery()) {
			// The buffer that held the SQL is replaced with the result: page recIds joined by
			// commas, such as "101,99,87", ready for an IN clause.
			recIds = new StringBuffer();
			while (rs.next()) {
				if (recIds.length() > 0)
					recIds.append(",");
				recIds.append(rs.getString(1));
			}
		}
		return recIds;
	}

	/**
	 * Restores the page order chosen in appendPagedIds. The first row seen for each recId is kept
	 * and later duplicates are dropped; rows follow the recIds order, and rows not named there go
	 * at the end. recIds "7,3,9" with rows 3,9,7,3 gives 7,3,9.
	 */
	private static List<OcHdVisitorInfoForm> orderByRecIds(List<OcHdVisitorInfoForm> list, String recIds) {
		Map<String, OcHdVisitorInfoForm> byId = new LinkedHashMap<>();
		for (OcHdVisitorInfoForm vo : list) {
			byId.putIfAbsent(String.valueOf(vo.getRecId()), vo);
		}
		List<OcHdVisitorInfoForm> sorted = new ArrayList<>();
		for (String id : recIds.split(",")) {
			OcHdVisitorInfoForm vo = byId.remove(id.trim());
			if (vo != null)
				sorted.add(vo);
		}
		sorted.addAll(byId.values());
		return sorted;
	}

	/**
	 * Trims the name, doubles any embedded double quote and wraps it in double quotes, so ab"c
	 * becomes "ab""c".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.trim().replace("\"", "\"\"") + "\"";
	}

	/**
	 * Only "desc", in any case and after trimming, gives descending; any other text gives asc. A
	 * null value would throw, so callers replace an empty sortType with "asc" first.
	 */
	private static String sortDirection(String sortType) {
		return "desc".equalsIgnoreCase(sortType.trim()) ? "desc" : "asc";
	}

	/**
	 * Counts distinct visitorId or recId over the union of the per-schema count queries. Any error
	 * is logged and 0 is returned, which the caller treats as an empty result.
	 */
	private int countVisitorInfo(OcVisitorInfoAdvQueryForm query, String userCodes, KSHistoryDBFrom dbForm,boolean isUnique) {
		try {
			StringBuffer sql = new StringBuffer();
			if(isUnique) {
				sql.append(" SELECT count(distinct(visitorId))  FROM ( ");
			}else {
				sql.append(" SELECT   count(distinct(recId))  FROM ( ");
			}
			dbForm.getConn().setAutoCommit(false);
			sql.append(visitorDao.buildCountSql(query, userCodes, "",CARD_DB_ALIAS+".",isUnique));
			if(dbForm.getAttachDbNum() > 0) {
				for (int i = 1; i <= dbForm.getAttachDbNum(); i++) {
					sql.append(" UNION ALL");
					sql.append(visitorDao.buildCountSql(query, userCodes, new StringBuilder("db").append(i).append(".").toString(), CARD_DB_ALIAS+".",isUnique));
				}
			}
			sql.append(" );  ");
			PrintInfoUtil.print("历史访客信息 - 统计访客信息  查总数 sql " + sql.toString());
			return KSUtil.parseDbCountValue(queryRunner.query(dbForm.getConn(), sql.toString(), (ResultSetHandler) new ScalarHandler(1)));
		} catch (Exception e) {
			PrintInfoUtil.print("历史访客信息 - 统计访客信息 isUnique: "+isUnique, e);
		}
		return 0;
	}

	private List<OcHdVisitorInfoForm> queryAcrossMonths(QueryResult<OcHdVisitorInfoForm> result, OcVisitorInfoAdvQueryForm query, String recIds) {
		List<OcHdVisitorInfoForm> resultlist = new ArrayList<>();
		// 查询跨月份的
		try {
			// The range is split into windows at month boundaries. Each window is queried on its
			// own connection, starting at the first of the begin month.
			Calendar startCal = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-01 00:00:00");
			startCal.setTime(df.parse(df.format(KSUtil.stringDateAndTimeToDate(query.getBeginTime()))));
			Date startTime = startCal.getTime();
			Date endTime = null;
			Date endTime2 = KSUtil.stringDateAndTimeToDate(query.getEndTime());
			int day = 1;
			startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) + 1);
			// A window ends on the first day of the next month, while that day is still before the
			// query end. Because createHistoryConnection attaches every month whose first day is
			// not after its end, each window also sees the next month; orderByRecIds removes the
			// duplicate rows this can produce.
			for (; startCal.getTime().getTime() < endTime2.getTime(); day++) {
				endTime = startCal.getTime();
				List<OcHdVisitorInfoForm> resultlist1 = queryMonthVisitors(startTime, endTime, result, query, recIds);
				if (resultlist1 != null && resultlist1.size() > 0) {
					resultlist.addAll(resultlist1);
				}
				// A page holds at most maxSize ids, so once that many rows are collected the
				// remaining months are skipped.
				if(resultlist.size()>=query.getMaxSize()) {
					resultlist = orderByRecIds(resultlist, recIds);
					return resultlist;
				}
				startTime = endTime;
				startCal.set(Calendar.MONTH, startCal.get(Calendar.MONTH) + 1);
			}
			// day starts at 1, so this last window, from the last boundary to the real end time,
			// always runs. For a range from mid N to mid N+2 the windows are [N, N+1), [N+1, N+2)
			// and [N+2, end].
			if (day >= 1) {
				endTime = KSUtil.stringDateAndTimeToDate(query.getEndTime());
				List<OcHdVisitorInfoForm> resultlist2 = queryMonthVisitors(startTime, endTime, result, query, recIds);
				if (resultlist2 != null && resultlist2.size() > 0) {
					resultlist.addAll(resultlist2);
				}
			}
			resultlist = orderByRecIds(resultlist, recIds);
		} catch (Exception e) {
			PrintInfoUtil.print("历史访客信息 - 查询访客信息", e);
		}
		return resultlist;
	}

	private List<OcHdVisitorInfoForm> queryMonthVisitors(Date startTime, Date endTime, QueryResult<OcHdVisitorInfoForm> result, OcVisitorInfoAdvQueryForm query, String recIds) {
		List<OcHdVisitorInfoForm> resultlist1 = new ArrayList<>();
		KSHistoryDBFrom dbForm = null;
		try {
			dbForm = this.createHistoryConnection(startTime, endTime,true);
			dbForm.getConn().setAutoCommit(false);
			StringBuffer sqlBuffer = new StringBuffer();
			// The inner select, built with true, reads visitor and card columns from each schema;
			// the outer select, built with false, names the columns that are sorted and mapped
			// into KSOcHdVisitorInfoForm.
			String visitorVoSelect = visitorDao.buildSelectColumns(query, true);
			sqlBuffer.append(" SELECT " + visitorDao.buildSelectColumns(query, false) + " FROM ( ");
			// Each schema's OC_HDVISITORINFO is left-joined to the single attached card table by
			// visitorId, so visitors without a card still appear, and rows are restricted to the
			// page's recIds.
			sqlBuffer.append(new StringBuilder(" SELECT ").append(visitorVoSelect).append(" FROM OC_HDVISITORINFO a  left join ").append(CARD_DB_ALIAS+".").append("OC_VISITORCARD c on a.visitorId=c.visitorId  where a.recId in (").append(recIds).append(") ").toString());
			for (int i = 1; i <= dbForm.getAttachDbNum(); i++) {
				sqlBuffer.append(" UNION ALL ");
				sqlBuffer.append(new StringBuilder(" SELECT ").append(visitorVoSelect).append(" FROM db").append(i).append(".OC_HDVISITORINFO a  left join ").append(CARD_DB_ALIAS+".").append("OC_VISITORCARD c on a.visitorId=c.visitorId  where a.recId in (").append(recIds).append(") ").toString());
			}
			sqlBuffer.append(" ) ");
			String sortName = query.getSortName();
			String sortType = query.getSortType();
			// The sort rules match appendPagedIds but without LIMIT, since the recId list already
			// bounds the rows.
			if (KSUtil.isNotEmpty(sortName)) {
				if ("dialogType".equals(sortName)) {
					sqlBuffer.append(" order by ");
					visitorDao.appendSortCase(sqlBuffer, query.getForm());
				} else if ("visitorId".equals(sortName)) {
					sqlBuffer.append(" order by ").append(" visitorId").append(" ");
				} else if ("siteId".equals(sortName)) {
					sqlBuffer.append(" order by ").append(" siteId").append(" ");
				} else {
					sqlBuffer.append(" order by ").append(quoteIdentifier(sortName)).append(" ");
				}
				if (KSUtil.isEmpty(sortType))
					sortType = "asc";
				sqlBuffer.append(sortDirection(sortType));
			} else {
				sqlBuffer.append(" order by isCard desc ");
			}
			sqlBuffer.append(",recId desc ");
			resultlist1 = queryRunner.query(dbForm.getConn(), sqlBuffer.toString(), new BeanListHandler<OcHdVisitorInfoForm>(KSOcHdVisitorInfoForm.class));
			dbForm.getConn().commit();
			dbForm.getConn().setAutoCommit(true);
		} catch(Exception ex) {
			PrintInfoUtil.print("历史访客信息 - 查询访客信息", ex);
		}finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
		return resultlist1;
	}

	/**
	 * 查询访问轨迹对应的recId
	 * @param siteId 分站点
	 * @param startTime
	 * @param endTime
	 * @param downTime 历史数据库所属年月
	 * @return
	 */
	public List<String> queryRecIds(int siteId, String startTime, String endTime, String downTime) {
		KSHistoryDBFrom dbForm = null;
		try {
			// downTime is the month key that selects the file; startTime and endTime are passed to
			// the DAO's recId query.
			dbForm = this.openHistoryDb(downTime);
			String con = visitorDao.buildRecIdQuery(siteId, startTime, endTime);
			StringBuffer sql = new StringBuffer("SELECT *  FROM ( ");
			sql.append(con);
			sql.append(" ) a ");
			ResultSet rs = dbForm.getConn().prepareStatement(con).executeQuery();
			// The HashSet removes duplicate recIds but does not keep the query's row order. The
			// method returns null on error.
			Set<String> set = new HashSet<>();
			String resultDialogCode = null;
			while (rs.next()) {
				resultDialogCode = rs.getString(1);
				set.add(resultDialogCode);
			}
			List<String> resultlist = new ArrayList<>();
			resultlist.addAll(set);
			return resultlist;
		} catch (Exception ex) {
			PrintInfoUtil.print("查询访问轨迹对应的recId出错", ex);
		} finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
		return null;
	}

	/**
	 * 删除历史访客
	 * @param dbName
	 * @param dialogCode
	 */
	public void deleteVisitorInfo(String dbName, String dialogCode) {
		KSHistoryDBFrom dbForm = null;
		try {
			// dbName is the month key. Exceptions are caught without logging, so the caller gets
			// no indication whether rows were removed.
			dbForm = this.openHistoryDb(dbName);
			visitorDao.deleteVisitors(dbForm.getConn(), dialogCode);
		} catch (Exception ex) {
		} finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
	}

	/**
	 * 保存对话记录
	 * 
	 * @param list
	 * @param startTime
	 * @param command
	 * @param reDown
	 */
	public void saveDialogRecords(List<OcHdDialogRecordForm> list, String startTime, KsCommCommand command, boolean reDown) throws Exception {
		// Works like saveVisitorInfos, with 1000-row commits, per-row SQL errors counted and
		// reported, and one retry after 200 ms when reDown is set, but it returns no time and does
		// not null-check the rows.
		if (list == null || list.size() < 1)
			return;
		KSHistoryDBFrom dbForm = null;
		try {
			dbForm = this.openHistoryDb(startTime);
			dbForm.getConn().setAutoCommit(false);
			int saveNum = 0;
			int submitNum = 0,keyIsIgnoreNum = 0,otherErrorsNum=0;
			int pageCount = 1000;
			String dialogCode = "";
			Exception exception = null;
			for (OcHdDialogRecordForm vo : list) {
				try {
					recordDao.insertRecord(dbForm.getConn(), vo);
				}catch(SQLException ex){
					if(keyIsIgnoreNum==0 ||otherErrorsNum==0) {
						dialogCode = KSUtil.getString(vo.getId());
						exception = ex;
					}
					if(ex.getMessage() !=null && ex.getMessage().indexOf("violation of PRIMARY or UNIQUE KEY constraint") != -1) {
						keyIsIgnoreNum++;
					}else {
						otherErrorsNum++;
					}
				}catch(Exception ex){
					throw ex;
				}
				// 分批提交
				saveNum ++;
				submitNum ++;
				if(saveNum%pageCount==0) {
					submitNum = 0;
					dbForm.getConn().commit();
					Map<String, Object> valueMap = new HashMap<>();
					valueMap.put("progress", saveNum);
					if(command != null) {
						command.doCallback(valueMap);
					}
				}
			}
			// The constraint-abort case is written to the error log; the other case is printed
			// with the first failing id and both counters. Neither throws.
			if(keyIsIgnoreNum>0 ||otherErrorsNum>0) {
				boolean isThrow = true;
				if(exception instanceof SQLException) {
					String message = exception.getMessage();
					if(message !=null && message.contains("Abort due to constraint violation")) {
						isThrow = false;
						ErrorUtil.errorLog("历史对话记录 - 本地保存访客历史对话记录 firstId:", exception);
					}
				}
				if(isThrow) 
					PrintInfoUtil.print("历史对话记录 - 本地保存访客历史对话记录 "+"firstId: ["+dialogCode+"],exp:[("+keyIsIgnoreNum+"|"+otherErrorsNum+")]",new ServerException(9600, exception));
			}
			if (submitNum > 0) {
				dbForm.getConn().commit();
			}
			Map<String, Object> valueMap = new HashMap<>();
			valueMap.put("progress", saveNum);
			if(command != null) {
				command.doCallback(valueMap);
			}
		} catch (Exception e) {
			try {
				if(dbForm != null && dbForm.getConn() !=null) 
					dbForm.getConn().rollback();
			}catch(SQLException ex) {}
			PrintInfoUtil.print("历史对话记录 - 批量保存本地访客历史对话记录出错", e);
			if(reDown) {
				try {
					Thread.sleep(200);
				} catch (Exception ex) {}
				this.saveDialogRecords(list, startTime, command, false);
			} else {
				throw e;
			}
		} finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
	}

	/**
	 * 批量修改联网分类
	 * @param dbName
	 * @param list
	 */
	public Date updateDialogClassify(String dbName, List<OcHdDialogClassifyForm> list) {
		Connection conn = null;
		Date lastUpdateTime = null;
		try {
			// dbName is the month key. Each item updates the classification, tag and summary
			// columns of the visitor row with that recId.
			KSHistoryDBFrom dbForm = this.openHistoryDb(dbName);
			conn = dbForm.getConn();
			conn.setAutoCommit(false);
			int savenum = 0;
			for (OcHdDialogClassifyForm vo : list) {
				// Null items and items without a recId are skipped and do not count toward a
				// commit.
				if (vo == null)
					continue;
				Long recId = vo.getRecId();
				if (recId == null)
					continue;
				Map<String, Object> valueMap = new HashMap<>();
				valueMap.put("dialogClassification", vo.getClassify());
				valueMap.put("classifyTag", vo.getClassifyTag());
				valueMap.put("dialogSummary", vo.getDialogSummary());
				visitorDao.updateVisitor(conn, String.valueOf(recId), valueMap);
				
				Date updateTime = vo.getUpdateTime();
				if(updateTime == null) updateTime = vo.getUpdateTime();
				// Keeps the latest update time over the processed items, so the caller can resume
				// after it.
				if(lastUpdateTime == null) {
					lastUpdateTime = updateTime;
				}else if(lastUpdateTime.before(updateTime)){
					lastUpdateTime = updateTime;
				}
				savenum++;
				// Commits every 500 updates and resets the counter; the final partial batch is
				// committed after the loop.
				if (savenum % 500 == 0) {
					conn.commit();
					savenum = 0;
				}
			}
			if (savenum > 0) {
				conn.commit();
			}
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if (conn != null && conn != null) {
					conn.rollback();
				}
			} catch (SQLException ex1) {
			}
			PrintInfoUtil.print("历史访客信息 - 历史访客信息 - 修改访客信息出错", e);
		} finally {
			CompanyDBSource.closeCompanyConnection(conn);
		}
		return lastUpdateTime;
	}

	/**
	 * 批量保存访客名片
	 * 
	 * @param list
	 * @return
	 */
	public Date saveVisitorCards(List<OcVisitorCardSubForm> list) {
		Date lastUpdateTime = null;
		KSHistoryDBFrom dbForm = null;
		try {
			// Returns null for an empty list. The card file path does not depend on the date, so
			// any item's time would open the same file.
			if (list == null || list.size() < 1)
				return lastUpdateTime;
			// openCardConnection returns null when it fails; the dereference on the next line then
			// throws, and the outer catch logs it.
			dbForm = this.openCardConnection(list.get(0).getLastChangeTime());
			dbForm.getConn().setAutoCommit(false);
			int saveNum = 0;
			for (OcVisitorCardSubForm vo : list) {
				// The value returned is the last item's change time in list order, not the latest
				// time in the list.
				lastUpdateTime = vo.getLastChangeTime();
				boolean ifChange = BooleanUtils.isTrue(vo.getIfChange());
				try {
					// Changed cards are updated first and inserted when no row matched; unchanged
					// cards are inserted directly. A failing card is logged and the rest still
					// save.
					if (ifChange) {
						int n = visitorCardDao.updateVisitorCard(dbForm.getConn(), vo);
						if (n == 0)
							visitorCardDao.insertVisitorCard(dbForm.getConn(), vo);
					} else {
						visitorCardDao.insertVisitorCard(dbForm.getConn(), vo);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("访客名片 - 本地保存访客名片时出错", new ServerException(9600, e));
				}
				saveNum++;
				// Cards are committed in groups of 3000, with a final commit for the remainder.
				if (saveNum % 3000 == 0) {
					saveNum = 0;
					dbForm.getConn().commit();
				}
			}
			if (saveNum > 0) {
				dbForm.getConn().commit();
			} 
			dbForm.getConn().setAutoCommit(true);
		} catch (Exception e) {
			PrintInfoUtil.print("修改名片信息异常", e);
		} finally {
			CompanyDBSource.closeCardConnection(dbForm);
		}
		return lastUpdateTime;
	}

	/**
	 * 保存单个访客名片
	 * 
	 * @param vo
	 */
	public void updateVisitorCard(OcVisitorCardSubForm vo) {
		Connection conn = null;
		try {
			// Update-or-insert for one card in a single transaction; errors are logged and not
			// rethrown.
			Date lastChangTime = vo.getLastChangeTime();
			KSHistoryDBFrom dbForm = this.openCardConnection(lastChangTime);
			conn = dbForm.getConn();
			conn.setAutoCommit(false);
			int n = visitorCardDao.updateVisitorCard(conn, vo);
			if (n == 0)
				visitorCardDao.insertVisitorCard(conn, vo);
			conn.commit();
		} catch (Exception ex) {
			PrintInfoUtil.print("访客名片 - 本地更新访客名片时出错", ex);
		} finally {
			CompanyDBSource.closeCardConnection(conn);
		}
	}

	/**
	 * 修改访客进入网站时间
	 * 
	 * @param recId
	 * @param curEnterId
	 * @param startTime
	 * @param endTime
	 */
	public void modifyEnterTime(Long recId, Long curEnterId, Date startTime, Date endTime) {
		KSHistoryDBFrom dbForm = null;
		try {
			// Returns early when recId is null or curEnterId is exactly 0; a null curEnterId is
			// allowed and is filled in from the update below.
			if(recId == null || (curEnterId != null && curEnterId.longValue() == 0l))
				return;
			// Start and end are the same time, so only that month's file plus the card file are
			// opened.
			dbForm = this.createHistoryConnection(startTime, startTime,true);
			// The DAO's return value stands in for curEnterId when none was given; if it is 0, the
			// dialog record times are left unchanged.
			Long recIdTmp = visitorDao.updateEnterTime(dbForm.getConn(), recId, curEnterId, endTime);
			if(curEnterId == null) {
				curEnterId = recIdTmp;
			}
			if(curEnterId.longValue() == 0l) return;
			recordDao.shiftRecordTimes(dbForm.getConn(), recId, curEnterId);
		} catch (Exception ex) {
			PrintInfoUtil.print("修改访客进入网站时间 modifycurEnterTime", ex);
		} finally {
			if (dbForm != null) {
				CompanyDBSource.closeCompanyConnection(dbForm);
			}
		}
	}

	/**
	 * 打开名片数据库连接
	 * 
	 * @param startTime
	 * @return
	 */	
	public KSHistoryDBFrom openCardDb(String startTime) {
		// The string is parsed with KSUtil.stringDateAndTimeToDate; the file opened is the same
		// whatever the date.
		return openCardConnection(KSUtil.stringDateAndTimeToDate(startTime));
	}

	/**
	 * 
	 * @param startTime
	 * @return
	 */
	public KSHistoryDBFrom openCardConnection(Date startTime) {
		// Opens the card file with the current key and no attached months. Callers must check for
		// null, which is returned on failure after logging.
		try {
			Connection conn = CompanyDBSource.openCardConnection(cardDbFile(startTime), cardKey);
			KSHistoryDBFrom dbForm = new KSHistoryDBFrom(conn, 0);
			return dbForm;
		} catch (Exception ex) {
			PrintInfoUtil.print("创建名片连接失败", ex);
		}
		return null;
	}

	/**
	 * 获取时间的年月
	 * 
	 * @param d
	 * @return
	 */
	public String formatYearMonth(Date d) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// this object is a shared singleton.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		return df.format(d);
	}

	/**
	 * 获取历史数据绝对路径
	 * 
	 * @param startTime
	 * @return
	 */
	public String getHisDbPath(String startTime) {
		// The path is DB root / company id / his / "yyyy-MM_HIS.cdb". A missing file is created by
		// copying the template file from the app config folder.
		String dbPathSplit =  FileUtil.getDBPath()+"/"+memoryService.getCustInfo().getBaseCompId()+"/his/"+startTime+"_HIS.cdb";
		File dbPath = new File(dbPathSplit);
		boolean created = !dbPath.exists();
		if(created) {
			try {
				FileUtil.createFile(dbPathSplit);					 
				String zb =FileUtil.getAppConfigPath()+"/DBCOMPANY.dll";
				File resourcFile = new File(zb);
				FileUtil.copyFile(resourcFile, dbPath);
			}catch(Exception ex) {
				PrintInfoUtil.print("创建数据库失败", ex);
			}
		}
		// 无法打开时删除文件重新创建；刚创建的或删不掉的文件不再重建
	   Connection conn =	connectSqlite(dbPathSplit,"");
		if(conn==null && !created && dbPath.delete()) {
			return getHisDbPath(startTime);
		}
	   try {
			// The probe connection is closed, so every call costs one open and close of the file.
			if(conn!=null) conn.close();
		} catch (SQLException e) {
		}
	 return dbPathSplit;
	}

	public String buildHisDbPath(String dbName, String dbPath) {
		// dbName and dbPath are joined with no separator, and unlike getHisDbPath the file is
		// neither checked nor created.
		return FileUtil.getDBPath() + "/" + memoryService.getCustInfo().getBaseCompId() + "/his/" + dbName + dbPath;
	}

	public String cardDbFile(Date startTime) {
		return cardDbFileForDate(startTime);
	}
	public Connection openSqliteConnection(String dbFile) {
		// Uses the key held at call time; returns null when the file cannot be opened or fails the
		// probe query.
		return connectSqlite(dbFile, cardKey);
	}
	/**
	 * 创建连接
	 * @param dbFile
	 * @param key
	 * @return
	 */
	public Connection connectSqlite(String dbFile, String key) {
		Connection conn = null;
		try {
			// An empty key opens the file unencrypted; otherwise the key is passed through an
			// SQLiteMCConfig.
			if(KSUtil.isEmpty(key)){
				conn = java.sql.DriverManager.getConnection("jdbc:sqlite:" + dbFile);
			}else {
				SQLiteMCConfig config =	new SQLiteMCConfig.Builder().withKey(key).build();
				conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile, config.toProperties());
			}
			// The count query confirms the file is readable with this key and contains
			// OC_HDVISITORINFO. Any failure closes the connection and returns null, so a non-null
			// result has passed the probe.
			queryRunner.query(conn, "SELECT count(*) FROM  OC_HDVISITORINFO  ", (ResultSetHandler) new ScalarHandler(1));
		} catch (Exception e) {
			PrintInfoUtil.print("创建名片数据库连接", e);
				if (conn != null) {
					try {
						conn.close();
						conn = null;
					} catch (SQLException sqlex) {
						PrintInfoUtil.print("reKey", sqlex);
					}
				}
		}
		return conn;
	}
	/**
	 * 验证名片数据库的密钥能否打开连接
	 * @param dbFile
	 * @param key
	 * @return
	 */
	private boolean verifyKey(String dbFile, String key) {
		Connection con = null;
		try {
			// Returns true as soon as opening with the key does not throw; unlike connectSqlite,
			// no query is run.
			SQLiteMCConfig config =	new SQLiteMCConfig.Builder().withKey(key).build();
			con = DriverManager.getConnection("jdbc:sqlite:" + dbFile, config.toProperties());
			return true;
		} catch (Exception e) {
			PrintInfoUtil.print("名片数据验证key是不是正确", e);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException sqlex) {
					PrintInfoUtil.print("reKey", sqlex);
				}
			}
		}
		return false;
	}
	public void rekeyDb(String dbFile, String key) {
		Connection con = null;
		Statement stmt = null;
		try {
			con = DriverManager.getConnection("jdbc:sqlite:" + dbFile);
			stmt = con.createStatement();
			stmt.execute(String.format("PRAGMA rekey='%s'", key));
		} catch (Exception e) {
			PrintInfoUtil.print("reKey", e);
		} finally {
			if (con != null) {
				try {
					stmt.close();
					con.close();
				} catch (SQLException sqlex) {
					PrintInfoUtil.print("reKey", sqlex);
				}
			}
		}
	}
	/**
	 * SQL builders receive this alias followed by a dot as the prefix for card tables, so it must
	 * match the name used in the ATTACH statement.
	 */
	private static final String CARD_DB_ALIAS = "ksCard1";

	public String cardDbFileForDate(Date startTime) {
		return ensureCardDb(startTime, 0);
	}
	/**
	 * The date is not used in the path, which is DB root / company id / card / "<company
	 * id>_card.cdb", so every card call uses the same file.
	 */
	public String ensureCardDb(Date startTime, int CardKeyNum) {
		Integer baseCompId = memoryService.getCustInfo().getBaseCompId();
		//改变了密钥 需要删除从新生成
		String dbPathSplit = FileUtil.getDBPath() +"/"+ baseCompId +"/"+ "card"+"/"+baseCompId+ "_card.cdb";
		File dbPath = new File(dbPathSplit);
		// A missing card file is created from the template and then keyed with the current
		// cardKey.
		if(!dbPath.exists()) {
			try {
				FileUtil.createFile(dbPathSplit);		 
				//模板文件
				String zb =FileUtil.getAppConfigPath()+"/DBCOMPANY.dll";				 
				File resourcFile = new File(zb);
				FileUtil.copyFile(resourcFile, dbPath);
				rekeyDb(dbPathSplit,cardKey);
			}catch(Exception ex) {
				PrintInfoUtil.print("创建数据库失败", ex);
			}
		}else {
			// If the current key cannot open the existing file, the file is deleted and recreated,
			// and the saved cards are lost. CardKeyNum limits this to four retries, so if delete
			// keeps failing, the fifth call returns the path unchanged.
			boolean passwordCorrect	=	verifyKey(dbPathSplit, cardKey);
			if(!passwordCorrect&&CardKeyNum<4) {
				dbPath.delete();
				return ensureCardDb(startTime,CardKeyNum+1);
			}			
		}	 
		return dbPathSplit;
	}

	/**
	 * 更新版本信息的状态
	 * 
	 * @param curSiteId
	 * @param startTime
	 * @param newVal
	 */
	public void updateVersionStatus(Integer curSiteId, String startTime, Integer newVal) {
		KSHistoryDBFrom dbForm = null;
		try {
			// startTime is the month key, used both to choose the file and as the downMonth value
			// in the WHERE clause; errors are only logged.
			dbForm = this.openHistoryDb(startTime);
			String sql = "update OC_VERSION set \"status\"=? where \"siteId\"=? and \"downMonth\"=?";
			PrintInfoUtil.print("sql 根据站点id，年月更新版本状态 - 访客信息：" + sql);
			queryRunner.update(dbForm.getConn(), sql, newVal, curSiteId, startTime);
		} catch (Exception ex) {
			PrintInfoUtil.print("sql 根据站点id，年月更新版本状态 - 访客信息：" + ex);
		} finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
	}

	/**
	 * 更新版本信息的时间
	 * 
	 * @param curSiteId
	 * @param month
	 * @param time
	 * @throws Exception 
	 */
	public void updateDownTime3(Integer curSiteId, String month, String time) throws Exception {
		KSHistoryDBFrom dbForm = null;
		try {
			// The time string opens the card file, whose path does not depend on it; SQLite's
			// datetime() normalises the stored downTime3.
			dbForm = this.openCardDb(time);
			String sql = "update OC_VERSION set \"downTime3\"=datetime(?) where \"siteId\"=? and \"downMonth\"=?";
			PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间 - 访客名片记录：" + sql);
			queryRunner.update(dbForm.getConn(), sql, time, curSiteId, month);
		} catch (Exception ex) {
			PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间 - 访客名片记录：" + ex);
		} finally {
			CompanyDBSource.closeCardConnection(dbForm);
		}
	}
	/**
	 * 更新版本信息的状态
	 * 
	 * @param curSiteId
	 * @param time
	 * @param newVal
	 * @throws Exception 
	 */
	public void updateStatus3(Integer curSiteId, String time, Integer newVal) throws Exception {
		KSHistoryDBFrom dbForm = null;
		try {
			// time is bound as downMonth, so it must be the month key; the date parsed from it for
			// openCardDb does not change the file.
			dbForm = this.openCardDb(time);
			String sql = "update OC_VERSION set \"status3\"=? where \"siteId\"=? and \"downMonth\"=?";
			PrintInfoUtil.print("sql 根据站点id，年月更新版本状态 - 访客名片记录：" + sql);
			queryRunner.update(dbForm.getConn(), sql, newVal, curSiteId, time);
		} catch (Exception ex) {
			PrintInfoUtil.print("sql 根据站点id，年月更新版本状态 - 访客名片记录：" + ex);
		} finally {
			CompanyDBSource.closeCardConnection(dbForm);
		}
	}
	/**
	 * 更新版本信息的时间
	 * 
	 * @param curSiteId
	 * @param endTime
	 * @throws Exception 
	 */
	public void updateDownTime(Integer curSiteId, String endTime) throws Exception {
		KSHistoryDBFrom dbForm = null;
		try {
			// The month is taken from endTime, and endTime is stored as given, without datetime()
			// normalising it as updateVersionTime does.
			String startTime = KSUtil.getYearAndMonth(endTime);
			dbForm = this.openHistoryDb(startTime);
			String sql = "update OC_VERSION set \"downTime\"=? where \"siteId\"=? and \"downMonth\"=?";
			PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间 - 访客信息：" + sql);
			queryRunner.update(dbForm.getConn(), sql, endTime, curSiteId, startTime);
		} catch (Exception ex) {
			PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间 - 访客信息：" + ex);
		} finally {
			CompanyDBSource.closeCardConnection(dbForm);
		}
	}

	/**
	 * 更新版本信息的时间
	 * 
	 * @param curSiteId
	 * @param month
	 * @param column
	 * @param time
	 * @throws Exception 
	 */
	public void updateVersionTime(Integer curSiteId, String month, String column, String time) throws Exception {
		KSHistoryDBFrom dbForm = null;
		try {
			dbForm = this.openHistoryDb(month);
			// column is placed in the SQL text between double quotes, so it must be an existing
			// OC_VERSION column name; the time is normalised by datetime().
			String sql = "update OC_VERSION set \"" + column + "\"=datetime(?) where \"siteId\"=? and \"downMonth\"=?";
			PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间：" + sql);
			queryRunner.update(dbForm.getConn(), sql, time, curSiteId, month);
		} catch (Exception ex) {
			PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间：" + ex);
		} finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
	}

	/**
	 * 更新版本信息的时间
	 * 
	 * @param curSiteId
	 * @param endTime
	 * @throws Exception 
	 */
	public void updateDownTime2(Integer curSiteId, String endTime) throws Exception {
		KSHistoryDBFrom dbForm = null;
		try {
			// Same steps as updateDownTime, writing downTime2: the month comes from endTime and
			// the raw endTime is stored.
			String startTime = KSUtil.getYearAndMonth(endTime);
			dbForm = this.openHistoryDb(startTime);
			String sql = "update OC_VERSION set \"downTime2\"=? where \"siteId\"=? and \"downMonth\"=?";
			PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间 - 访客对话记录：" + sql);
			queryRunner.update(dbForm.getConn(), sql, endTime, curSiteId, startTime);
		} catch (Exception ex) {
			PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间 - 访客对话记录：" + ex);
		} finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
	}

	/**
	 * 更新版本信息的状态
	 * 
	 * @param curSiteId
	 * @param startTime
	 * @param newVal
	 */
	public void updateStatus2(Integer curSiteId, String startTime, Integer newVal) {
		KSHistoryDBFrom dbForm = null;
		try {
			// startTime is the month key, used for both the file and downMonth; errors are only
			// logged.
			dbForm = this.openHistoryDb(startTime);
			String sql = "update OC_VERSION set \"status2\"=? where \"siteId\"=? and \"downMonth\"=?";
			PrintInfoUtil.print("sql 根据站点id，年月更新版本状态 - 访客对话记录：" + sql);
			queryRunner.update(dbForm.getConn(), sql, newVal, curSiteId, startTime);
		} catch (Exception ex) {
			PrintInfoUtil.print("sql 根据站点id，年月更新版本状态 - 访客对话记录：" + ex);
		} finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
	}

	/**
	 * 验证历史访客信息的数量
	 * 
	 * @param siteId
	 * @param startTime
	 * @param endTime
	 * @param downTime
	 * @return
	 */
	public List<KSInfoNum> queryInfoNums(int siteId, String startTime, String endTime, String downTime) {
		KSHistoryDBFrom dbForm = null;
		List<KSInfoNum> infos = new ArrayList<KSInfoNum>();
		try {
			// Returns the DAO's per-day visitor counts for the site and range; on error the empty
			// list created above is returned.
			dbForm = this.openHistoryDb(downTime);
			infos = versionDao.queryDailyVisitorCount(dbForm.getConn(), siteId, startTime, endTime);
			return infos;
		} catch (Exception ex) {
			PrintInfoUtil.print("sql 验证历史访客信息的数量：" + ex);
		} finally {
			CompanyDBSource.closeCompanyConnection(dbForm);
		}
		return infos;
	}

	/**
	 * 修改访客评分
	 * 
	 * @param grades
	 * @param startTime
	 */
	public Date saveTalkGrades(List<OcHdTalkGradeForm> grades, String startTime) {
		Connection conn = null;
		Date lastUpdate = null;
		try {
			KSHistoryDBFrom dbForm = this.openHistoryDb(startTime);
			conn = dbForm.getConn();
			conn.setAutoCommit(false);
			int savenum = 0;
			// Same steps as updateDialogClassify, writing the four grade columns, but the time
			// returned is the grade date of the last processed item, not the latest one.
			for (OcHdTalkGradeForm vo : grades) {
				if (vo == null)
					continue;
				Long recId = vo.getRecId();
				if (recId == null)
					continue;
				Map<String, Object> valueMap = new HashMap<>();
				valueMap.put("talkGrade", vo.getTalkGrade());
				valueMap.put("talkGradeDate", vo.getTalkGradeDate());
				valueMap.put("talkGradeRemarks", vo.getTalkGradeRemarks());
				valueMap.put("talkGradeUser", vo.getTalkGradeUser());
				visitorDao.updateVisitor(conn, String.valueOf(recId), valueMap);
				
				lastUpdate = vo.getTalkGradeDate();
				savenum++;
				if (savenum % 500 == 0) {
					conn.commit();
					savenum = 0;
				}
			}
			if (savenum > 0) {
				conn.commit();
			}
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if (conn != null && conn != null) {
					conn.rollback();
				}
			} catch (SQLException ex1) {}
			PrintInfoUtil.print("历史访客信息 - 历史访客信息 - 修改访客信息出错", e);
		} finally {
			CompanyDBSource.closeCompanyConnection(conn);
		}
		return lastUpdate;
	}

	/**
	 * 修改访客名片信息
	 * 
	 * @param vo
	 */
	public void updateCard(OcVisitorCardSubForm vo) {
		Connection conn = null;
		try {
			KSHistoryDBFrom dbForm = this.openCardConnection(vo.getLastChangeTime());
			conn = dbForm.getConn();
			// Update only, with no insert when the card is missing; the connection keeps its
			// default commit mode.
			visitorCardDao.updateVisitorCard(conn, vo);
		} catch (Exception ex) {
			PrintInfoUtil.print("访客名片 - 本地更新访客名片时出错", ex);
		} finally {
			CompanyDBSource.closeCardConnection(conn);
		}
	}
	/**
	 * @Description:   更新访客名片类型信息
	 */
	public void updateVisitorCardType(String visitorIds, Integer cusType,String cusTypeTag) {
		Connection conn = null;
		try {
			// visitorIds is placed directly in the IN clause text, so it must already be a
			// comma-separated list; cusType and cusTypeTag go through KSUtil.getInt and
			// KSUtil.getString before binding.
			KSHistoryDBFrom dbForm = this.openCardConnection(new Date());
			conn = dbForm.getConn();
			StringBuffer sql = new StringBuffer();
			sql.append("update OC_VISITORCARD set \"cusType\"=?,\"cusTypeTag\"=?  ");;
			sql.append(" where \"visitorId\" in(").append(visitorIds).append(") ");
			PrintInfoUtil.print("sql 更新本地访客名片类型信息：" + sql.toString());
			queryRunner.update(conn, sql.toString(),KSUtil.getInt(cusType),KSUtil.getString(cusTypeTag));
		} catch (Exception ex) {
			PrintInfoUtil.print("访客名片 - 本地更新访客名片时出错", ex);
		} finally {
			CompanyDBSource.closeCardConnection(conn);
		}
	}
	/**
	 * 按月删除历史数据
	 * @param startTime
	 * @param endTime
	 * @param isDeleteVisit
	 */
	public void deleteMonthHistory(int startTime,int endTime,boolean isDeleteVisit) {
		try {
			// The year and month numbers are joined into the month key with a zero pad below 10,
			// so month 5 gives "Y-05" and month 12 gives "Y-12".
			KSHistoryDBFrom dbForm = this.openHistoryDb(startTime+"-" + (endTime < 10 ? "0" : "") + endTime);
			LocalSourceCtrl.getInstance().getDbService().deleteHistoryByMonth(dbForm.getConn(),startTime,endTime,isDeleteVisit);
		}catch(Exception ex) {
			PrintInfoUtil.print("按月删除历史数据出错", ex);
		}
	}
	/**
	 * 根据recid查找访客历史对话记录
	 * @param downMonth
	 * @param recId
	 * @return
	 */
	public List<OcHdDialogRecordForm> findDialogByRecId(Date downMonth, Long recId) {
		try {
			// The month key comes from the Date; errors return null.
			KSHistoryDBFrom dbForm = this.openHistoryDb(KSUtil.getYearAndMonth(downMonth));
			return localDbService.queryDialogRecords(dbForm.getConn(),recId);
		}catch(Exception ex){
			PrintInfoUtil.print("根据recId查找访客历史对话记录出错", ex);
			return null;
		}
	}
	/**
	 * 对话记录查询每次只查一个数据库
	 * @param downTime
	 * @param type
	 *   dialogCode 对话code  startTime 开始时间  endTime 结束时间  queryType 查询类型
	 * @return
	 */
	public List<OcHdDialogRecordForm> queryDialogRecords(Date downTime, boolean type, Integer siteId, Long dialogCode,  String startTime, String endTime, String queryType, String userCodes) {		
		try {
			// Only the month containing downTime is searched, as the comment above says; errors
			// return null.
			KSHistoryDBFrom dbForm = this.openHistoryDb(KSUtil.getYearAndMonth(downTime));
			return localDbService.queryDialogHistory(dbForm.getConn(), type, siteId, dialogCode, startTime, endTime, queryType,userCodes);
		}catch(Exception ex){
			PrintInfoUtil.print("根据recId查找访客历史对话记录出错", ex);
			return null;
		}	
	}
	/**
	 * 根据recid查找访客历史对话记录
	 * @param downMonth
	 * @param recId
	 * @return
	 */
	public List<OcHdDialogRecordForm> findDialogRecords(Date downMonth, Long recId) {
		try {
			// Delegates the trace lookup for one recId to queryVisitTraceByRecId on that month's
			// file; errors return null.
			KSHistoryDBFrom dbForm = this.openHistoryDb(KSUtil.getYearAndMonth(downMonth));
			return localDbService.queryVisitTraceByRecId(dbForm.getConn(), recId);
		}catch(Exception ex){
			PrintInfoUtil.print("根据recId查找访客历史对话记录出错", ex);
			return null;
		}
	}
	/**
	 * 历史对话记录 - 访问记录明细 -- 查找访问轨迹 
	 * @param downMonth
	 * @param recId    对话记录编号
	 * @param startTime    开始时间
	 * @param endTime      结束时间
	 * @return
	 */
	public List<OcHdDialogRecordForm> queryDialogTrack(Date downMonth,String recId,String startTime, String endTime) {
		Connection conn = null;
		try {
			// The list is fully built by the DAO before finally closes the connection.
			KSHistoryDBFrom dbForm = this.openHistoryDb(KSUtil.getYearAndMonth(downMonth));
			conn = dbForm.getConn();
			return recordDao.findVisitorTrail(conn,recId,startTime,endTime);
		}catch(Exception ex) {
			PrintInfoUtil.print("历史对话记录 - 查找访客历史访问轨迹出错", ex);
			return null;
		}finally {
			CompanyDBSource.closeCompanyConnection(conn);
		}
	}
	/**
	 * 历史对话记录 - 访问记录明细 -- 查找明细
	 * @param downMonth
	 * @param recId    对话记录编号
	 * @param startTime    开始时间
	 * @param endTime      结束时间
	 * @return
	 */
	public List<OcHdDialogRecordForm> queryDialogRequestDetail(Date downMonth,String recId,String startTime, String endTime) {
		Connection conn = null;
		try {
			KSHistoryDBFrom dbForm = this.openHistoryDb(KSUtil.getYearAndMonth(downMonth));
			conn = dbForm.getConn();
			return recordDao.findRequestDetails(conn,recId,startTime,endTime);
		}catch(Exception ex) {
			PrintInfoUtil.print("历史对话记录 - 查找访客历史本次请求明细", ex);
			return null;
		}finally {
			CompanyDBSource.closeCompanyConnection(conn);
		}
	}
	/**
	 * 历史对话记录 -  查找访客历史 访客信息
	 * @param downMonth
	 * @param startTime
	 * @param endTime
	 * @param curVisitId
	 * @return
	 */
	public List<OcHdVisitorInfoForm> queryVisitorHistory(Date downMonth,String startTime,String endTime,String curVisitId) {
		Connection conn = null;
		try {
			// The month file is chosen from downMonth; the time range and visit id are passed on
			// to the local DB service.
			KSHistoryDBFrom dbForm = this.openHistoryDb(KSUtil.getYearAndMonth(downMonth));
			conn = dbForm.getConn();
			return localDbService.queryVisitorHistoryWithConnection(conn,startTime,endTime,curVisitId);
		}catch(Exception ex) {
			PrintInfoUtil.print("历史对话记录 - 查找访客历史 访客信息", ex);
			return null;
		}finally {
			CompanyDBSource.closeCompanyConnection(conn);
		}
	}
	/**
	 * 根据 recId 修改评分
	 * @param talkGrade
	 * @param remark
	 * @param loginUserId
	 * @param talkGradeDate
	 * @param curVisitor
	 * @return
	 */
	public boolean updateTalkGrade(Integer talkGrade,String remark, Integer loginUserId,String talkGradeDate,OcHdVisitorInfoForm curVisitor) {
		Connection conn = null;
		try {
			// The month file is chosen from the visitor's current enter time. The method returns
			// true unless an exception is thrown; the number of rows updated is not checked.
			KSHistoryDBFrom dbForm = this.openHistoryDb(KSUtil.getYearAndMonth(curVisitor.getCurEnterTime()));
			conn = dbForm.getConn();
			Map<String, Object> valueMap = new HashMap<>();
			valueMap.put("talkGrade", talkGrade);
			valueMap.put("talkGradeDate", talkGradeDate);
			valueMap.put("talkGradeRemarks",remark);
			valueMap.put("talkGradeUser",loginUserId);
			visitorDao.updateVisitor(conn, String.valueOf(curVisitor.getRecId()), valueMap);
		} catch (Exception ex) {
			PrintInfoUtil.print("根据 recId 修改评分出错", ex);
			return false;
		} finally {
			CompanyDBSource.closeCompanyConnection(conn);
		}
		return true;
	}
	/**
	 * 根据访客历史信息字段名称，查找对应的数据集合
	 * @param columnName
	 * @param query
	 * @return
	 */
	public List<String> queryFieldValues(String columnName, OcVisitorInfoAdvQueryForm query) {
		KSHistoryDBFrom dbForm = null;
		try {
			dbForm = this.openHistoryDbByRange(query.getBeginTime(), query.getEndTime(),true);
			// The DAO call receives only the column name and the query; any error returns an empty
			// list.
			return  visitorDao.listDistinctColumnValues(columnName, query);
		} catch (Exception ex) {
			PrintInfoUtil.print("根据访客历史信息字段名称，查找对应的数据集合", ex);
		} finally {
			CompanyDBSource.closeCardConnection(dbForm);
		}
		return new ArrayList<>();
	}
	/**
	 * 修改名片连接
	 * @param cardKey
	 */
    public void setCardKey(String cardKey) {
    	// A card file created with an older key fails verifyKey the next time ensureCardDb runs
    	// and is then deleted and recreated.
    	this.cardKey = cardKey;
    }
}
