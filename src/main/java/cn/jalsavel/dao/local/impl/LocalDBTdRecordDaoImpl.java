/*
 * Reads and writes the DIALOGRECORD_VISITOR table, which holds per-visitor chat and visit rows,
 * spread across several person databases. Single-visitor methods pick one connection through
 * setupDao from a recId or visitorId. The scanning and bulk methods loop over every source from
 * getPresonDBS and merge or count what each returns. Methods that take a Connection argument run
 * on the caller's connection and leave it open; several others close theirs through
 * PersonDBManySource.closeConnection. Many queries group by coalesce(localId,addTime,recContent)
 * so that rows sharing a localId, or else an addTime, come back as one row.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBTdRecordDao;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.frame.from.KSVisitorColorForm;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.StringUtils;

/**
 * 临时对话
 */
public class LocalDBTdRecordDaoImpl implements LocalDBTdRecordDao {

	/**
	 * One runner is shared by every instance; it has no DataSource, so every call passes a
	 * Connection, and DbUtils does not close a connection given to it this way.
	 */
	private static QueryRunner queryRunner = new QueryRunner();

	/**
	 * Routes a recId or visitorId to its person database and lists every source; each DAO instance
	 * gets its own handle from newInstance.
	 */
	private MySetupDao setupDao = MySetupDao.newInstance();

	/**
	 * Returns true as soon as at least one row matches recId, addTime and recType, and also
	 * recContent unless recType is 4. recType must not be null, because intValue() is called on
	 * it. addTime is compared in the string form from dateToTimestampString, the same form the
	 * insert methods store, so both sides must format the same Date identically.
	 */
	@Override
	public Boolean checkRecordExists(Long recId, Date addTime, String subType, String recContent, Long localId, Integer recType) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(recId);
		String sql = null;
		Object[] params = null;

		if(recType.intValue() == 4){ //访问轨迹不比较内容
			sql = "select * from DIALOGRECORD_VISITOR where \"recId\"=? and \"addTime\"=? and \"recType\"=? ";
			params =  new Object[3];
			params[0] = recId;
			params[1] = KSUtil.dateToTimestampString(addTime);
			params[2] = recType;
		}else{
			sql = "select * from DIALOGRECORD_VISITOR where \"recId\"=? and \"addTime\"=? and \"recContent\"=? and \"recType\"=? ";
			params =  new Object[4];
			params[0] = recId;
			params[1] = KSUtil.dateToTimestampString(addTime);
			params[2] = recContent;
			params[3] = recType;
		}
		// Every matching row is loaded as a bean even though only the count is used.
		List<TdDialogRecordForm> list = queryRunner.query(con, sql, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class), params);

		PrintInfoUtil.print("sql 检查记录是否存在："+sql);
		
		if(list.size() > 0){
			return true;
		}
		return false;
	}

	/**
	 * Writes nine columns and leaves localStatus and hisStatus unset. A null connection makes this
	 * a silent no-op rather than an error. The caller owns the connection and its transaction.
	 */
	@Override
	public void insertRecord(Connection con, TdDialogRecordForm tdDialogRecord) throws Exception {
		if (con != null) {
			String sql = "insert into DIALOGRECORD_VISITOR" + KSUtil.getTableColumnParms("recId,sender,recContent,recType,addTime,msgType,customerId,localId,subType") + " VALUES(?,?,?,?,?,?,?,?,?)";
			PrintInfoUtil.print("sql 保存临时对话记录："+sql);
			Object[] params = new Object[9];
			params[0] = tdDialogRecord.getRecId();
			params[1] = tdDialogRecord.getSender();
			params[2] = tdDialogRecord.getRecContent();
			params[3] = tdDialogRecord.getRecType();
			// Stored through dateToTimestampString so that checkRecordExists and
			// updateLocalRecordStatus compare against the same text form.
			params[4] = KSUtil.dateToTimestampString(tdDialogRecord.getAddTime());
			params[5] = tdDialogRecord.getMsgType();
			params[6] = tdDialogRecord.getCustomerId();
			params[7] = tdDialogRecord.getLocalId();
			params[8] = tdDialogRecord.getSubType();
			queryRunner.update(con, sql, params);
		}
	}
	
	/**
	 * Same as insertRecord but also stores localStatus. Column and value order differ from
	 * insertRecord (localId comes fifth here), so the params indexes must track this column list.
	 */
	@Override
	public void insertRecordWithStatus(Connection con, TdDialogRecordForm tdDialogRecord) throws Exception {
		if (con != null) {
			String sql = "insert into DIALOGRECORD_VISITOR" + KSUtil.getTableColumnParms("recId,sender,recContent,recType,addTime,localId,localStatus,msgType,customerId,subType") + " VALUES(?,?,?,?,?,?,?,?,?,?)";
			Object[] params = new Object[10];
			params[0] = tdDialogRecord.getRecId();
			params[1] = tdDialogRecord.getSender();
			params[2] = tdDialogRecord.getRecContent();
			params[3] = tdDialogRecord.getRecType();
			params[4] = KSUtil.dateToTimestampString(tdDialogRecord.getAddTime());
			params[5] = tdDialogRecord.getLocalId();
			params[6] = tdDialogRecord.getLocalStatus();
			params[7] = tdDialogRecord.getMsgType();
			params[8] = tdDialogRecord.getCustomerId();
			params[9] = tdDialogRecord.getSubType();
			queryRunner.update(con, sql, params);
		}
	}

	/**
	 * Matches rows by localId and recType only; recId just selects the database. With a null
	 * oldTime only the status changes; otherwise addTime is overwritten too. Exceptions are logged
	 * and swallowed, so callers never see a failed update.
	 */
	@Override
	public void updateLocalRecordStatus(Long recId, Long localId, Date oldTime, Integer localStatus, int recType) throws Exception {
		Connection con = setupDao.getPerdonDBManySource(recId);
		try{
			if(con != null){
				String sql = "";
				Object[] params = null;
				if(oldTime==null){
					sql = "update DIALOGRECORD_VISITOR set \"localStatus\"=? where \"localId\"=? and \"recType\"=?";
					params = new Object[]{localStatus, localId, recType};
				}else{
					sql = "update DIALOGRECORD_VISITOR set \"addTime\"=?,\"localStatus\"=? where \"localId\"=? and \"recType\"=?";
					params = new Object[]{KSUtil.dateToTimestampString(oldTime), localStatus, localId, recType};
				}
				PrintInfoUtil.print("sql 更新本地临时对话记录："+sql);
				queryRunner.update(con, sql, params);
			}
		}catch (Exception e) {
			PrintInfoUtil.print("updateRecordLocal",e);
		}
		
	}
	
	/**
	 * Rewrites recContent for the row matching localId, recType and recId together; a null
	 * connection does nothing.
	 */
	@Override
	public void updateRecordContent(TdDialogRecordForm tdDialogRecordForm) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(tdDialogRecordForm.getRecId());
		
		if(con != null){
			String sql = "update DIALOGRECORD_VISITOR set \"recContent\"=?  where \"localId\"=? and \"recType\"=?  and  \"recId\"=? ";
			
			Object[] params = new Object[]{tdDialogRecordForm.getRecContent(),tdDialogRecordForm.getLocalId(),tdDialogRecordForm.getRecType(),tdDialogRecordForm.getRecId()};
			
			PrintInfoUtil.print("sql 更新本地临时对话记录："+sql);
			queryRunner.update(con, sql,params);
		}
	}
	
	/**
	 * Deletes only rows carrying both this recId and this localId, so other rows of the same
	 * visitor stay.
	 */
	@Override
	public void deleteRecord(Long recId, Long localId) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(recId);
		if (con != null) {
			String sql = "delete from DIALOGRECORD_VISITOR where \"recId\"=? and \"localId\"=?";
			Object[] params = new Object[2];
			params[0] = recId;
			params[1] = localId;
			PrintInfoUtil.print("sql 删除本地临时对话记录："+sql);
			queryRunner.update(con, sql, params);
		}
		
	}
	
	/**
	 * Removes every row of one recId on a caller-supplied connection, which the caller must pass
	 * non-null because nothing is checked here.
	 */
	@Override
	public void deleteRecords(Connection con, Long recId) throws Exception {
		String sql = "delete from DIALOGRECORD_VISITOR where \"recId\"=?";
		PrintInfoUtil.print("sql 删除访客的本地临时对话记录："+sql);
		queryRunner.update(con, sql, recId);
	}
	
	/**
	 * The limit 0,1 (offset 0, count 1) caps the list at one row, so the result is empty, a single
	 * record, or null when no connection was found.
	 */
	@Override
	public List<TdDialogRecordForm> findRecordsByCustomer(Long recId,Integer customerId) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(recId);
		List<TdDialogRecordForm> tdDialogRecordForms = null;
		if (con != null) {
			String sql = "select * from DIALOGRECORD_VISITOR where \"recId\"=? and \"customerId\"=?  limit 0,1";
			Object[] params = new Object[2];
			params[0] = recId;
			params[1] = customerId;
			tdDialogRecordForms = queryRunner.query(con, sql, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class), params);
		}
		return tdDialogRecordForms;
	}
	
	/**
	 * Collects rows with localStatus 10 from every source, oldest first within each source;
	 * sources are appended in list order, so the merged list is not globally sorted. Each source
	 * is locked while it is queried so that no other thread uses it at the same time.
	 */
	@Override
	public List<TdDialogRecordForm> findTimeoutRecords(int timeoutSeconds) throws Exception{
		List<PersonDBManySource> pdbmsList = setupDao.getPresonDBS();
		
		List<TdDialogRecordForm> result = new ArrayList<TdDialogRecordForm>();
		
		for(PersonDBManySource pdbms : pdbmsList){
			if(pdbms != null){
				synchronized (pdbms) {
					Connection con = pdbms.getConnection();
					String sql = "";
					
					// A timeout of 0 skips the age test and returns all localStatus 10 rows.
					if(timeoutSeconds==0){
						sql = "select a.* from DIALOGRECORD_VISITOR a where \"localStatus\"=10 order by \"addTime\" asc";
					}else{
						// Age in seconds is (julianday(now) - julianday(addTime)) * 86400 in local
						// time. For example, a row added 90 seconds ago gives a difTime near 90
						// and passes a timeout of 60. SQLite lets the difTime alias appear in
						// WHERE, and the timeout is concatenated as an int.
						sql = "select a.*,julianday(datetime('now','localtime'))*86400-julianday(addTime)*86400 difTime from DIALOGRECORD_VISITOR a where \"localStatus\"=10 and difTime>="+timeoutSeconds+" order by \"addTime\" asc";
					}
					
					List<TdDialogRecordForm> tdDialogRecordForms = queryRunner.query(con, sql, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
					if(tdDialogRecordForms != null){
						result.addAll(tdDialogRecordForms);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Uses the same selection as findTimeoutRecords but only counts rows, closing each source's
	 * connection afterwards.
	 */
	@Override
	public int countTimeoutRecords(int timeoutSeconds) throws Exception{
		List<PersonDBManySource> pdbmsList = setupDao.getPresonDBS();
		
		int result = 0;
		for(PersonDBManySource pdbms : pdbmsList){
			if(pdbms != null){
				synchronized (pdbms) {
					Connection con = null;
					try{
						con = pdbms.getConnection();
						String sql = "";
						
						if(timeoutSeconds==0){
							sql = "select a.* from DIALOGRECORD_VISITOR a where \"localStatus\"=10 order by \"addTime\" asc";
						}else{
							sql = "select a.*,julianday(datetime('now','localtime'))*86400-julianday(addTime)*86400 difTime from DIALOGRECORD_VISITOR a where \"localStatus\"=10 and difTime>="+timeoutSeconds+" order by \"addTime\" asc";
						}
						PrintInfoUtil.print("获取客服发送给访客的超时消息num Sql："+sql);
						// The statement is built from sql, which is already a String, so
						// toString() returns the same text.
						ResultSet rs = con.prepareStatement(sql.toString()).executeQuery();
						// Each returned row is counted. A failing source adds nothing
						// and is still closed.
						while(rs.next())
							result++;
					}catch (Exception e) {
					}finally{
						if(con != null){
							pdbms.closeConnection(con);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Loads one visitor's rows except recType 6, with one row per localId group, ordered by
	 * addTime then id. For recType 1 rows the sender column is replaced by the bound visitStarTime
	 * value, which is the single ? in the statement.
	 */
	@Override
	public List<TdDialogRecordForm> findTempRecords(Long recId,String visitStarTime) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(recId);
		
		// When this boolean setting is on, recType 4 rows are also left out.
		boolean isMergeVisitSubtype = MySetupDao.newInstance().getBooleanConfigValue("a_path_a");

		StringBuffer sql = new StringBuffer();
		sql.append("select id,recId,");
		visitStarTime = StringUtils.replaceChars(visitStarTime, "'", "'");
		sql.append(" case recType when 1 then ? else sender end as sender,");
		
		sql.append(" customerId, recType, recContent,addTime,localId,localStatus,subType ,msgType ");
		sql.append("from DIALOGRECORD_VISITOR where recId="+recId+" and recType<>6");
		
		if(isMergeVisitSubtype){
			sql.append(" and recType<>4");
		}
		
		sql.append(" group by recid,coalesce(localid,addTime,recContent)");
		
		sql.append(" order by addTime asc ,id asc ");
		
		PrintInfoUtil.print("sql 查找临时对话记录："+sql);
		
		Object[] params = new Object[1];
		String strSql = sql.toString();
		
		params[0] = visitStarTime;
		// This QueryRunner overload takes params before the handler; the one bound value fills the
		// case expression.
		List<TdDialogRecordForm> tdDialogRecordForms = queryRunner.query(con, strSql, params, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
		
		return tdDialogRecordForms;
	}
	
	/**
	 * Returns true when no matching row exists. hisStatus null counts as 0 through coalesce, so
	 * only rows marked 1 by markRecordsHistory are ignored. With isTransferAble set, any row whose
	 * content contains msg_content_transfer also counts, whoever the customer is.
	 */
	@Override
	public boolean isInviteAbsent(Long recId, Integer customerId, boolean isTransferAble) throws Exception{
		
	   PersonDBManySource pdm = null;
	   Connection con =  null;
	   try{
		    pdm = setupDao.getPerdonDBMany(recId);
		    con = pdm.getConnection();
		    
		    StringBuffer sql = new StringBuffer();
		    sql.append("select recId ");
		    sql.append("from DIALOGRECORD_VISITOR where recId="+recId);
		    sql.append("  and coalesce(hisStatus,0) <> 1 ");
		    
		    if(isTransferAble){
		        sql.append(" and ( ( recType = 2  and customerId = "+customerId+")");
		        sql.append(" or ( recContent  like  '%msg_content_transfer%' ) ) ");
		    }else{
		    	sql.append(" and recType = 2  and customerId = "+customerId);
		    }
		    
		    sql.append(" limit 0,1");
		    
		    PrintInfoUtil.print("sql 查找临时对话记录："+sql);
		    
		    // ScalarHandler yields the first column of the first row, or null when there is none;
		    // the limit keeps that to one row.
		    Object record = queryRunner.query(con, sql.toString(), new ScalarHandler());
		    
		    PrintInfoUtil.print("sql 查找临时对话记录"+" record ："+record);
		    return record == null ;
	   }catch(Exception e){
		   throw e;
	   }finally{
		   pdm.closeConnection(con);   
	   }    
	}
	
	/**
	 * With a null recId, recType 4 rows of every recId are returned, grouped but unordered.
	 * Otherwise the visitor's recType 4 and 6 rows are returned in addTime order.
	 */
	@Override
	public List<TdDialogRecordForm> findVisitTrace(Long recId) throws Exception{
		StringBuffer sql = new StringBuffer();
		
		if(recId == null){
			sql.append(" select *  from DIALOGRECORD_VISITOR where  recType=4");
			sql.append("  group by  coalesce(localid,addTime,recContent)   ");
		}else{
			sql.append(" select * from DIALOGRECORD_VISITOR where recId="+recId);
			sql.append("  and ( recType=4 or recType = 6) " );
			sql.append(" group by coalesce(localid,addTime,recContent) order by  addTime asc ");
		}
	    
		Connection con = setupDao.getPerdonDBManySource(recId);
		String strSql = sql.toString();
		PrintInfoUtil.print("sql 查找临时访问轨迹："+strSql);
		List<TdDialogRecordForm> tdDialogRecordForms = queryRunner.query(con, strSql, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
		return tdDialogRecordForms;
	}
	
	/**
	 * The inner query keeps the newest num rows and the outer query puts them back in ascending
	 * order. For example, with num = 3 and rows at t1 to t5, the inner query gives t5, t4, t3 and
	 * the caller receives t3, t4, t5.
	 */
	@Override
	public List<TdDialogRecordForm> findRecentVisitTrace(Long recId, int num) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(recId);
		List<TdDialogRecordForm> tdDialogRecordForms = null;
		StringBuffer sql = null;
		if (con != null) {
			sql = new StringBuffer();
			sql.append("select * from (");
			sql.append("select * from DIALOGRECORD_VISITOR where \"recId\"="+recId+" and (\"recType\"=4 or \"recType\"=6)");
			sql.append("  group by coalesce(localid,addTime,recContent) ");
			sql.append(" order by \"addTime\" desc limit 0,"+num);
			sql.append(" ) order by \"addTime\" asc ");
		
			String strSql = sql.toString();
			
			PrintInfoUtil.print("sql 查找临时访问轨迹："+strSql);
			tdDialogRecordForms = queryRunner.query(con, strSql, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
		}
		return tdDialogRecordForms;
	}
	
	@Override
	public String findLastRecordTime(Long recId) throws Exception{
		String result = null;
		Connection con = null;
		StringBuffer sql = new StringBuffer();
		
		// Rows qualify when localStatus is null, or when localStatus is neither 10 nor 14 and
		// recType is not 7. The recType test applies only to rows with a non-null localStatus.
		sql.append("select * from DIALOGRECORD_VISITOR where (localStatus is null or (localStatus <> 10");
		sql.append(" and localStatus <>14");
		sql.append(" and recType <> 7)) ");
		
		
		if(recId != null){
			con = setupDao.getPerdonDBManySource(recId);
			sql.append(" and recId ="+recId);
			sql.append(" order by addtime desc limit 0,1");
			
			String strSql = sql.toString();
			PrintInfoUtil.print("sql 查找最后一条记录时间："+strSql);
			
			Map<String,Object> map = queryRunner.query(con, strSql, new MapHandler());
			if(map != null){
				// addTime is returned as the stored text, not parsed; MapHandler's map finds the
				// key regardless of column case.
				result = (String)map.get("addTime");
			}
		}else{
			// Without a recId, every source is asked for its newest qualifying time and the latest
			// one is kept. Sources that fail or return a null time are skipped, and null is
			// returned when none qualify.
			sql.append(" order by addtime desc limit 0,1");
			String strSql = sql.toString();
			PrintInfoUtil.print("sql 查找最后一条记录时间："+strSql);
			
			List<PersonDBManySource> pdbmsList = setupDao.getPresonDBS();
			for(PersonDBManySource pdbms : pdbmsList){
				if(pdbms != null){
					try{
						con = pdbms.getConnection();
						Map<String,Object> map = queryRunner.query(con, strSql, new MapHandler());
						if(map != null){
							String tempMaxDate = (String)map.get("addTime");
							if(tempMaxDate == null){
								continue;
							}
							if(result == null){
								result = tempMaxDate;
							}else{
								// The dates are parsed only for this comparison. For example, if
								// source A gives T1 and source B later gives T2 after T1, result
								// ends as T2's original string.
								if(KSUtil.stringDateAndTimeToDate(tempMaxDate).after(KSUtil.stringDateAndTimeToDate(result))){
									result = tempMaxDate;
								}
							}
						}
					}catch(Exception e){
					}finally{
						if(con != null){
							pdbms.closeConnection(con);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns rows from all sources, except recType 6, whose addTime lies in [begin, end] with
	 * both ends included after datetime() normalisation. Each source's rows are sorted, but the
	 * lists are simply appended, so the combined result is ordered per source only.
	 */
	@Override
	public List<TdDialogRecordForm> findRecordsInRange(String begin, String end) throws Exception{
		List<PersonDBManySource> pdbmsList = setupDao.getPresonDBS();
		
		List<TdDialogRecordForm> result = new ArrayList<TdDialogRecordForm>();
		
		for(PersonDBManySource pdbms : pdbmsList){
			if (pdbms != null) {
				Connection con = pdbms.getConnection();
				
				StringBuffer sql = new StringBuffer();
				sql.append("select id,recId,");
				
				sql.append(" sender,customerId, recType,recContent,addTime,localId,localStatus,subType ");
				sql.append("from DIALOGRECORD_VISITOR where  recType<>6");
				sql.append(" and addTime>=datetime(?)");
				sql.append(" and datetime(?)>=addTime");
				
				sql.append(" order by addTime asc ,id asc");
				
				PrintInfoUtil.print("sql 客服端重连 验证2秒下载对话记录："+sql);
				
				List<TdDialogRecordForm> tdDialogRecordForms = queryRunner.query(con, sql.toString(), new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class), begin, end);
				
				result.addAll(tdDialogRecordForms);
			}
		}
		
		return result;
	}
	
	/**
	 * Selects the database by visitorId but filters the rows by recId, so both must belong to the
	 * same visitor. Only msgType 17 rows are returned, one per localId group, and the connection
	 * is closed even when the query throws.
	 */
	@Override
	public List<TdDialogRecordForm> findRejectedInvites(TdVisitorInfoForm tdVisitorInfo, BaseCustInfoForm baseCustInfoForm) throws Exception{
		List<TdDialogRecordForm> result = null;
		PersonDBManySource pdbms = null;
		Connection con = null;
		try{
			  String visitorId =  tdVisitorInfo.getVisitorId();
			  pdbms =  setupDao.getPerdonDBMany(visitorId);
			  con = pdbms.getConnection();
			  StringBuffer sql = new StringBuffer();
			  sql.append("select id,recId,");
			  sql.append(" customerId, msgType,recContent,addTime ");
			  // SQLite accepts == as equality, the same as =.
			  sql.append("from DIALOGRECORD_VISITOR where   msgType==17");
			  sql.append(" and recId=="+tdVisitorInfo.getRecId());
			  sql.append(" group by recId,coalesce(localId,addTime,recContent) ");
			  sql.append("  order by addTime asc ,id asc");
			  PrintInfoUtil.print("sql 查询访客拒绝邀请 记录："+sql);
			  result = queryRunner.query(con, sql.toString(), new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
		}catch(Exception e){
			throw e;
		}finally{
			if(pdbms != null){
				pdbms.closeConnection(con); 
			}
		}
		return result;
	}
	
	
	
	/**
	 * Builds per-recId counts for all sources. Because AND binds tighter than OR, rows qualify if
	 * rectype is 1 or 2, or if they belong to this customer and match an accept/invite pattern.
	 * custNum counts the rectype 3 rows among them and visitorNum the rectype 1 rows. A recId with
	 * only rectype 2 rows still appears, with both counts at 0. Failing sources are logged and
	 * skipped.
	 */
	@Override
	public List<KSVisitorColorForm> findVisitorColors(BaseCustInfoForm curCustInfoForm){
		
		List<PersonDBManySource> pdbmsList = setupDao.getPresonDBS();
		
		List<KSVisitorColorForm> result = new ArrayList<KSVisitorColorForm>();
		StringBuffer sql = new StringBuffer();
		Connection con = null;
		sql.append("select  recid, sum(case rectype when 3 then 1 else 0 end) as custNum,sum(case rectype when 1 then 1 else 0 end)as visitorNum ");
		sql.append(" from DIALOGRECORD_VISITOR where ");
		sql.append(" rectype=1 or  rectype =2  or  (customerId==" +curCustInfoForm.getBaseCustomerId());
		sql.append(" and  ( reccontent like '┣msg_content%accept%┫'  or reccontent like '┣msg_content%invite%┫' ) ) ");
		
		sql.append("   group by recId");
		
		for(PersonDBManySource pdbms : pdbmsList){
			if(pdbms != null){
				try{
					con = pdbms.getConnection();
					
					PrintInfoUtil.print("sql 初始化设置访客在对话列表中的颜色："+sql);
					
					List<KSVisitorColorForm> tdVisitorColorForms = queryRunner.query(con, sql.toString(), new BeanListHandler<KSVisitorColorForm>(KSVisitorColorForm.class));
					
					if(tdVisitorColorForms!=null&&tdVisitorColorForms.size()>0){
						result.addAll(tdVisitorColorForms);
					}
				}catch (Exception e) {
					PrintInfoUtil.print("TdVisitorColor  初始化设置访客在对话列表中的颜色 ",e);
				}finally{
					if(pdbms != null){
						pdbms.closeConnection(con);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Empties the table on every non-null source; the first failing source stops the loop by
	 * throwing.
	 */
	@Override
	public void deleteAllRecords() throws Exception{
		List<PersonDBManySource> pdbmsList = setupDao.getPresonDBS();
		for (PersonDBManySource pdbms : pdbmsList) {
			if(pdbms != null){
				String sql = "delete from DIALOGRECORD_VISITOR";
				Connection con = pdbms.getConnection();
				PrintInfoUtil.print("sql 删除临时对话记录！");
				queryRunner.update(con, sql);
			}
		}
	}

	/**
	 * Empties the table on one given source; a null source is ignored.
	 */
	@Override
	public void clearRecords(PersonDBManySource pdbms) throws Exception {
		if (pdbms == null){
			return;
		}
		
		String sql = "delete from DIALOGRECORD_VISITOR";
		Connection con = pdbms.getConnection();
		PrintInfoUtil.print("clearTestRecords sql 删除临时对话记录！");
		queryRunner.update(con, sql);
	}

	/**
	 * Lists distinct (customerId, recId) pairs from every source, as [Integer customerId, Long
	 * recId], ordered by recId within each source. Only rows with a customer, still without
	 * hisStatus, and outside the excluded msgType set count. A failing source is rolled back,
	 * logged and skipped, so the others still contribute.
	 */
	@Override
	public List<Object[]> findChattedVisitors() throws Exception{

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		List<PersonDBManySource> pdbmsList = setupDao.getPresonDBS();
		
		List<Object[]> result = new ArrayList<Object[]>();
		StringBuffer sql = new StringBuffer();
		
		for(PersonDBManySource pdbms : pdbmsList){
			if(pdbms != null){
				Connection con = null;
				try{
					con = pdbms.getConnection();
					
					// One buffer is reused, so it is cleared before each source's statement is
					// built.
					sql.setLength(0);
					sql.append("select distinct customerId,recId from DIALOGRECORD_VISITOR ");
					sql.append("where customerId is not null and hisStatus is null and msgType not in (");
					sql.append("14,15,17,22,41,57)");
					sql.append(" group by recId,customerId order by recId asc ");
					
					PrintInfoUtil.print("sql 获取临时访客中，有对话过的访客信息："+sql);
					
					pstmt = con.prepareStatement(sql.toString());
					rs = pstmt.executeQuery();
					List<Object[]> tempList = new ArrayList<Object[]>();
					Object[] tempObj = null;
					// customerId is read with getInt; rows with a null customerId are filtered out
					// by the query, so a 0 here means a stored 0.
					while(rs.next()){
						tempObj = new Object[2];
						tempObj[0] = rs.getInt(1);
						tempObj[1] = rs.getLong(2);
						tempList.add(tempObj);
					}
					result.addAll(tempList);
				}catch (Exception e) {
					try{
						if(con!=null){
							con.rollback();
						}
					}catch (SQLException e1) {
					}
					PrintInfoUtil.print("获取临时访客中，有对话过的访客信息出错！", e);
				}finally{
					
					try{
						if(rs!=null){
							rs.close();
						}
						if(pstmt!=null){
							pstmt.close();
						}
						if(con!=null){
							pdbms.closeConnection(con);
						}
					}catch (Exception e) {
						
					}
				}
			}
		}
		return result;
	
	}

	/**
	 * Same as findChattedVisitors but also keeps rows already marked by hisStatus, so it includes
	 * visitors already moved to history.
	 */
	@Override
	public List<Object[]> findAllChattedVisitors() throws Exception{

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		List<PersonDBManySource> pdbmsList = setupDao.getPresonDBS();
		
		List<Object[]> result = new ArrayList<Object[]>();
		StringBuffer sql = new StringBuffer();
		
		for(PersonDBManySource pdbms : pdbmsList){
			if(pdbms != null){
				Connection con = null;
				try{
					con = pdbms.getConnection();
					
					sql.setLength(0);
					sql.append("select distinct customerId,recId from DIALOGRECORD_VISITOR ");
					sql.append("where customerId is not null and msgType not in (");
					sql.append("14,15,17,22,41,57)");
					sql.append(" group by recId,customerId order by recId asc ");
					
					PrintInfoUtil.print("sql 获取临时访客中，有对话过的访客信息："+sql);
					
					pstmt = con.prepareStatement(sql.toString());
					rs = pstmt.executeQuery();
					List<Object[]> tempList = new ArrayList<Object[]>();
					Object[] tempObj = null;
					while(rs.next()){
						tempObj = new Object[2];
						tempObj[0] = rs.getInt(1);
						tempObj[1] = rs.getLong(2);
						tempList.add(tempObj);
					}
					result.addAll(tempList);
				}catch (Exception e) {
					try{
						if(con!=null){
							con.rollback();
						}
					}catch (SQLException e1) {
					}
					PrintInfoUtil.print("获取临时访客中，有对话过的访客信息出错！", e);
				}finally{
					
					try{
						if(rs!=null){
							rs.close();
						}
						if(pstmt!=null){
							pstmt.close();
						}
						if(con!=null){
							pdbms.closeConnection(con);
						}
					}catch (Exception e) {
						
					}
				}
			}
		}
		return result;
	
	}

	/**
	 * Like findTempRecords but limited to rows whose hisStatus is still null; there is no
	 * configuration switch, and msgType is not selected. The single ? again sets the sender shown
	 * for recType 1 rows.
	 */
	@Override
	public List<TdDialogRecordForm> findRecentContacts(Long recId,String visitStarTime) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(recId);
		StringBuffer sql = new StringBuffer();
		sql.append("select id,recId,");
		visitStarTime = StringUtils.replaceChars(visitStarTime, "'", "'");
		sql.append("case recType when 1 then ? else sender end as sender,");
		sql.append("recType,recContent,addTime,localId,localStatus ,customerId,subType ");
		sql.append("from DIALOGRECORD_VISITOR where recId="+recId+" and recType<>6 and hisStatus is null");
		sql.append(" group by recid,coalesce(localId,addTime,recContent) ");
		sql.append(" order by addTime asc ,id asc");
		
		PrintInfoUtil.print("sql 查找临时对话记录 - 最近联系访客："+sql);
		
		Object[] params = new Object[1];
		String strSql = sql.toString();
		
		params[0] = visitStarTime;
		
		List<TdDialogRecordForm> tdDialogRecordForms = queryRunner.query(con, strSql, params, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
		return tdDialogRecordForms;
	}

	
	/**
	 * Joins to TD_VISITORINFO to collect every session of one visitorId, optionally narrowed by
	 * siteId and by inclusive start and end times. Results are grouped per recId and localId
	 * group, with higher recIds first and ascending time within each session.
	 */
	@Override
	public List<TdDialogRecordForm> findRecordsByVisitorId(String visitorId,String visitorName,Integer siteId,String startTime,String endTime) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(visitorId);
		StringBuffer sql = new StringBuffer();
		sql.append("select a.id,a.recId,");
		visitorName = StringUtils.replaceChars(visitorName, "'", "'");
		// Parameter order follows placeholder order: the sender replacement first, then visitorId,
		// then the optional siteId and time bounds.
		sql.append("case a.recType when 1 then ? else a.sender end as sender,");
		sql.append("a.recType,a.recContent,a.addTime,a.localId,a.localStatus,a.customerId,subType ");
		sql.append("from DIALOGRECORD_VISITOR a inner join TD_VISITORINFO b on a.recId=b.recId where b.visitorId=? and a.recType<>6");
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(visitorName);
		paramList.add(visitorId);
		if(siteId != null){
			sql.append(" and b.siteId=?");
			paramList.add(siteId);
		}
		if(KSUtil.isNotEmpty(startTime)){
			sql.append(" and a.addTime>=datetime(?)");
			paramList.add(startTime);
		}
		if(KSUtil.isNotEmpty(endTime)){
			sql.append(" and datetime(?)>=a.addTime");
			paramList.add(endTime);
		}
		sql.append(" group by a.recId,coalesce(a.localid,a.addTime,a.recContent) ");
		sql.append(" order by a.recId desc,a.addTime asc ,a.id asc");
		
		PrintInfoUtil.print("sql 查找临时对话记录 - 最近联系访客："+sql);
		
		Object[] params = paramList.toArray();
		String strSql = sql.toString();
		
		List<TdDialogRecordForm> tdDialogRecordForms = queryRunner.query(con, strSql, params, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
		return tdDialogRecordForms;
	}
	
	
	/**
	 * Same filter shape as findRecordsByVisitorId but matched on sourceIp; there is no group by,
	 * so rows that share a localId are all returned.
	 */
	@Override
	public List<TdDialogRecordForm> findRecordsBySourceIp(String visitorId,String sourceIp,String visitorName,Integer siteId,String startTime,String endTime) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(visitorId);
		StringBuffer sql = new StringBuffer();
		sql.append("select a.id,a.recId,");
		visitorName = StringUtils.replaceChars(visitorName, "'", "'");
		sql.append("case a.recType when 1 then ? else a.sender end as sender,");
		sql.append("a.recType,a.recContent,a.addTime,a.localId,a.localStatus,a.customerId,subType  ");
		sql.append("from DIALOGRECORD_VISITOR a inner join TD_VISITORINFO b on a.recId=b.recId where b.sourceIp=? and a.recType<>6");
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(visitorName);
		paramList.add(sourceIp);
		if(siteId != null){
			sql.append(" and b.siteId=?");
			paramList.add(siteId);
		}
		if(KSUtil.isNotEmpty(startTime)){
			sql.append(" and a.addTime>=datetime(?)");
			paramList.add(startTime);
		}
		if(KSUtil.isNotEmpty(endTime)){
			sql.append(" and datetime(?)>=a.addTime");
			paramList.add(endTime);
		}
		sql.append(" order by a.recId desc,a.addTime asc ,a.id asc");
		
		PrintInfoUtil.print("sql 查找临时对话记录 - 最近联系访客："+sql);
		
		Object[] params = paramList.toArray();
		String strSql = sql.toString();
		
		List<TdDialogRecordForm> tdDialogRecordForms = queryRunner.query(con, strSql, params, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
		return tdDialogRecordForms;
	}
	
	
	/**
	 * Returns the visitor's recType 4 rows not yet marked by hisStatus, one per localId group, in
	 * time order. When no connection is found it returns an empty list rather than null.
	 */
	@Override
	public List<TdDialogRecordForm> findUnarchivedTrace(Long recId) throws Exception {
		List<TdDialogRecordForm> tdDialogRecordForms = new ArrayList<TdDialogRecordForm>();
		Connection con = setupDao.getPerdonDBManySource(recId);
		if(con != null){
			
			StringBuffer sql = new StringBuffer();
			sql.append("select * from DIALOGRECORD_VISITOR where recId="+recId+" and recType=");
			sql.append("4  and hisStatus is null   ");
			sql.append(" group by recid,coalesce(localid,addTime,recContent) ");
			sql.append(" order by addTime asc");
			
			String strSql = sql.toString();
			PrintInfoUtil.print("sql 查找临时访问轨迹 - 最近联系访客："+strSql);
			tdDialogRecordForms = queryRunner.query(con, strSql, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
		}
		return tdDialogRecordForms;
	}
	
	/**
	 * siteId is concatenated into the text, so a null siteId yields siteId=null, which SQL never
	 * treats as true, and the result is empty. The remaining values are bound in the order their ?
	 * markers are appended.
	 */
	@Override
	public List<TdDialogRecordForm> findTraceByVisitorSite(String visitorId,Integer siteId,String startTime,String endTime) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(visitorId);
		
		StringBuffer sql = new StringBuffer();
		sql.append("select a.* from DIALOGRECORD_VISITOR a inner join TD_VISITORINFO b on a.recId=b.recId ");
		sql.append("where b.siteId="+siteId+" and b.visitorId=? and a.recType=4");
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(visitorId);
		if(KSUtil.isNotEmpty(startTime)){
			sql.append(" and a.addTime>=datetime(?)");
			paramList.add(startTime);
		}
		if(KSUtil.isNotEmpty(endTime)){
			sql.append(" and datetime(?)>=a.addTime");
			paramList.add(endTime);
		}
		sql.append(" group by a.recid,coalesce(localid,addTime,recContent) ");
		sql.append("   order by a.recId desc,a.addTime asc");
		
		PrintInfoUtil.print("sql 查找临时访问轨迹 - 最近联系访客："+sql);
		
		String strSql = sql.toString();
		List<TdDialogRecordForm> tdDialogRecordForms = queryRunner.query(con, strSql, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class), paramList.toArray());
		return tdDialogRecordForms;
	}
	
	/**
	 * Same as findTraceByVisitorSite but the visitor sessions are matched by sourceIp.
	 */
	@Override
	public List<TdDialogRecordForm> findTraceBySourceIp(String visitorId,String sourceIp,Integer siteId,String startTime,String endTime) throws Exception{
		Connection con = setupDao.getPerdonDBManySource(visitorId);
		
		StringBuffer sql = new StringBuffer();
		sql.append("select a.* from DIALOGRECORD_VISITOR a inner join TD_VISITORINFO b on a.recId=b.recId ");
		sql.append("where b.siteId="+siteId+" and b.sourceIp=? and a.recType=4");
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(sourceIp);
		if(KSUtil.isNotEmpty(startTime)){
			sql.append(" and a.addTime>=datetime(?)");
			paramList.add(startTime);
		}
		if(KSUtil.isNotEmpty(endTime)){
			sql.append(" and datetime(?)>=a.addTime");
			paramList.add(endTime);
		}
		sql.append(" group by a.recid,coalesce(localid,addTime,recContent) ");
		sql.append(" order by a.recId desc,a.addTime asc");
		
		PrintInfoUtil.print("sql 查找临时访问轨迹 - 最近联系访客："+sql);
		
		String strSql = sql.toString();
		List<TdDialogRecordForm> tdDialogRecordForms = queryRunner.query(con, strSql, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class), paramList.toArray());
		return tdDialogRecordForms;
	}
	
	/**
	 * Maps each recId on one source to [custNum, visitorNum, myNum]. The inner subquery first
	 * reduces rows to one per recId and coalesce(addTime,recContent). For example, a recId with
	 * two distinct recType 2 rows and one recType 1 row gives [2, 1, myNum]. Any exception is
	 * swallowed, so a partial or empty map may be returned.
	 */
	@Override
	public Map<Long,Integer[]> countRecordStats(PersonDBManySource pdbms,BaseCustInfoForm baseCustInfoForm,BaseCustInfoForm assistCustForm){
		
		Connection con = null;
		Map<Long,Integer[]> result = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			result= new HashMap<Long,Integer[]>();
			
			con = pdbms.getConnection();
				
			StringBuffer sql = new StringBuffer();
			sql.append(" select recId ,  ");
			sql.append(" sum(case  when recType=2   or (recType=3 and recContent like '%msg_content_flitter_ctv%') ");
			// An assisting customer form adds msgType 30 / recType 5 rows to custNum.
			if(assistCustForm!=null){
				sql.append(" or ( msgType =30 and recType=5 )");
			}
			sql.append("  then 1 else 0 end) as custNum, ");
			sql.append(" sum(case recType when 1 then 1 else 0 end)as visitorNum , ");
			// myNum counts this customer's rows that match the accept/invite patterns.
			sql.append(" sum(case when customerId ="+baseCustInfoForm.getBaseCustomerId());
			sql.append(" and (recContent like '┣msg_content%accept%┫' or recContent like '┣msg_content%invite%┫') then 1 else 0 end)as myNum ");
			sql.append(" from ( select * from DIALOGRECORD_VISITOR  group by recId,coalesce(addTime,recContent) )  group by recId");
			
			String strSql = sql.toString();
			PrintInfoUtil.print("  查询消息记录数据 sql: "+strSql);
			
			pstmt = con.prepareStatement(strSql);
			rs = pstmt.executeQuery();
			Integer[] nums ;
			while(rs.next()){
				nums= new Integer[]{rs.getInt(2),rs.getInt(3),rs.getInt(4)};
				result.put(rs.getLong(1), nums);
			}
			PrintInfoUtil.print("  nums: "+result);
		}catch (Exception e) {
			
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
				if(pstmt!=null){
					pstmt.close();
				}
			}catch (Exception e) {
			}
			pdbms.closeConnection(con);
		}
		return result;
	}
	
	/**
	 * Returns [customerSend, visitorSend, custNum] for one recId, where each slot stays 0 when its
	 * query finds no row. Customer messages are deduplicated by sender, addTime and content, and
	 * visitor messages by sender and coalesce(addTime,recContent), so repeated copies count once.
	 */
	@Override
	public Integer[] countRecordSends(Long recId,BaseCustInfoForm curCustInfo) throws Exception {
		
		Connection con = setupDao.getPerdonDBManySource(recId);
		
		StringBuffer sql = new StringBuffer();
		sql.append("select a.customerSend,b.visitorSend from ");
		sql.append(" (select count(*) as customerSend  from ");
		sql.append("(select recId from DIALOGRECORD_VISITOR where \"recId\"="+recId);
		sql.append(" and (\"recType\"=2");
		sql.append(" or (\"recType\"=3 and \"recContent\" like '%msg_content_flitter_ctv%')");
		sql.append(" or ( msgType =30 and recType=5 ))");
		sql.append(" group by sender,addTime,recContent ))a,");
		sql.append(" (select count(*) as visitorSend from ");
		sql.append("(select recId from DIALOGRECORD_VISITOR where \"recId\"="+recId);
		sql.append(" and \"recType\"=1");
		sql.append(" group by sender,coalesce(addTime,recContent) ))b");
		
		PrintInfoUtil.print("sql 获取客服、访客发送消息数 sql="+sql.toString());
		
		Integer[] result = new Integer[]{0,0,0};
		
		Map<String,Object> map = queryRunner.query(con, sql.toString(), new MapHandler());
		
		if(map != null){
			result[0] = NumberUtils.object2Integer(map.get("customerSend"));
			result[1] = NumberUtils.object2Integer(map.get("visitorSend"));
		}
		
		// The buffer is reused for a second query: the number of rectype 3 accept/invite rows this
		// customer has for the recId. group by recId returns no row when nothing matches, which
		// leaves result[2] at 0.
		sql.setLength(0);
		sql.append("select sum(case rectype when 3 then 1 else 0 end) as custNum ");
		sql.append(" from DIALOGRECORD_VISITOR  where  ");
		sql.append("  customerId=="+curCustInfo.getBaseCustomerId());
		sql.append("  and  (reccontent like '┣msg_content%accept%┫' or reccontent like '┣msg_content%invite%┫' ) and ");
		sql.append(" recid="+recId+"  group by recId");
		
		PrintInfoUtil.print("sql 获取是否当前 接待客服 sql="+sql.toString());
		
		Map<String,Object> map1 = queryRunner.query(con, sql.toString(), new MapHandler());
		
		if(map1 != null){
			result[2] = NumberUtils.object2Integer(map1.get("custNum"));
		}
		
		return result;
		
	}
	
	/**
	 * Sets hisStatus to 1 for all rows of the recId. The hisStatus filters in isInviteAbsent,
	 * findChattedVisitors, findRecentContacts and findUnarchivedTrace then skip these rows.
	 */
	@Override
	public void markRecordsHistory(Connection con, Long recId) throws Exception {
		if (con != null) {
			String sql = "update DIALOGRECORD_VISITOR set \"hisStatus\"=1 where \"recId\"="+recId;
			
			PrintInfoUtil.print("sql  修改访客的临时记录(将临时转历史):"+sql);
			
			queryRunner.update(con, sql);
		}
	}
	
	/**
	 * Moves every row from oldRecId to newRecId on the caller's connection; a null connection does
	 * nothing.
	 */
	@Override
	public void replaceRecId(Connection con,Long newRecId,Long oldRecId) throws Exception {
		if (con != null) {
			String sql = "update DIALOGRECORD_VISITOR set \"recId\"="+newRecId+" where \"recId\"="+oldRecId;
			PrintInfoUtil.print("sql  修改访客的临时记录(将新的recid替换旧的recid) sql:"+sql);
			
			queryRunner.update(con, sql);
		}
	}
	
	@Override
	public List<TdDialogRecordForm> findSearchTrace(Long recId) throws Exception {
		Connection con = setupDao.getPerdonDBManySource(recId);
		StringBuffer sql=new StringBuffer();
		// In LIKE, the underscore in _kskw matches any single character, so the pattern is
		// slightly wider than the literal text.
		sql.append("select * from DIALOGRECORD_VISITOR where \"recId\"="+recId+" and \"recType\"=4 and \"recContent\" like '%_kskw=true%' order by \"addTime\" asc");
		
		String strSql = sql.toString();
		PrintInfoUtil.print("sql  根据访客recId 查找访客搜索引擎轨迹 sql:"+sql);
		List<TdDialogRecordForm> list = queryRunner.query(con, strSql, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
		return list;
	}

	/**
	 * Looks up a row by localId (passed as recordId) and recType; recId only chooses the database.
	 * Returns the first match or null.
	 */
	@Override
	public TdDialogRecordForm findRecordForResend(Long recId, Long recordId, int recType)throws Exception {

		Connection con = setupDao.getPerdonDBManySource(recId);
		
		StringBuffer sql=new StringBuffer();
		sql.append("select * from DIALOGRECORD_VISITOR where \"localId\"="+recordId+" and \"recType\"="+recType);
		
		List<TdDialogRecordForm> list = queryRunner.query(con, sql.toString(), new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));

		PrintInfoUtil.print("重新发送消息给访客 size:"+list.size()+"  sql:"+sql);
		if(list.size()>0){
			return list.get(0);
		}
		else{
			return null;
		}
	}
	
	/**
	 * Returns the newest row of recType 1, 2, 5 or 9, with ties on addTime broken by the larger
	 * id. Only id, recId, recContent and addTime are filled in the bean.
	 */
	@Override
	public TdDialogRecordForm findLastMessage(Connection con,Long recId) throws Exception {
		StringBuffer sql=new StringBuffer();
		sql.append("select id,recId, recContent,addTime");
		sql.append(" from DIALOGRECORD_VISITOR where recId="+recId);
		sql.append("  and (recType=1 or  recType=2");
		sql.append(" or recType=5 or  recType=9)");
		sql.append("  order by addTime desc ,id desc  limit 0,1");
		PrintInfoUtil.print("sql 查询最后一条对话记录："+sql);
		List<TdDialogRecordForm> list = queryRunner.query(con, sql.toString(), new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
		if(list!=null&&list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * Updates recContent of the row with this recId and localId on the caller's connection;
	 * localId is bound as a string.
	 */
	@Override
	public void updateContentByLocalId(Connection con,Long recId, String localId, String recContent) throws Exception {
		StringBuffer sql=new StringBuffer();
		sql.append("update DIALOGRECORD_VISITOR set recContent=?");
		sql.append(" where recId="+recId+" and localId=?");
		
		String strSql = sql.toString();
		PrintInfoUtil.print("sql  修改访客的临时记录(将临时转历史):"+sql);
		
		Object[] params = new Object[2];
		
		params[0]=recContent;
		params[1]=localId;
		queryRunner.update(con, strSql,params);
	}

	/**
	 * Rewrites the row's recType and msgType to the fixed values 11 and 803, and its customerId to
	 * toCustomerId. The row is found by recId and localId, which are concatenated into the text.
	 */
	@Override
	public void changeMessageType(Connection con,Long recId, Long localId, String toType, Integer toCustomerId) throws Exception {
		StringBuffer sql=new StringBuffer();
		sql.append("update DIALOGRECORD_VISITOR set recType=?,msgType=? ,customerId=? ");
		sql.append(" where recId="+recId+" and localId="+localId);
		
		String strSql = sql.toString();
		PrintInfoUtil.print("sql  修改消息记录类型修改:"+sql);
		
		Object[] params = new Object[3];
		params[0] = 11;
		params[1] = 803;
		params[2] = toCustomerId;
		queryRunner.update(con, strSql,params);
	}
	
	/**
	 * Returns true when the given connection holds at least one recType 2 row whose addTime lies
	 * within [lastTime, recentTime], inclusive.
	 */
	@Override
	public boolean hasRecordInRange(Connection con, Long recId, String lastTime, String recentTime) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select id,recId,");
		sql.append(" sender,customerId, recType ");
		sql.append("from DIALOGRECORD_VISITOR where  recType = 2");
		sql.append(" and addTime>=datetime(?)");
		sql.append(" and datetime(?)>=addTime");
		sql.append(" order by addTime asc ,id asc");
		
		List<TdDialogRecordForm> tdDialogRecordForms = queryRunner.query(con, sql.toString(), new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class), lastTime, recentTime);
		
		if(tdDialogRecordForms != null && tdDialogRecordForms.size() > 0)return true;
		else return false;
	}
	

}
