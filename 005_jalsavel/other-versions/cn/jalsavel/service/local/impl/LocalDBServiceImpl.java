/*
 * Wraps two local embedded database files behind the LocalDBService interface: a personal one per
 * agent and a company one per site. createPersonDb and createCompanyDb copy a template into place
 * when the file is missing and record its path in BizConfig. checkTerminalTypeColumn patches the
 * company schema through applySchemaChange. Most other methods share one shape: get a connection
 * from PersonDBSource or CompanyDBSource, switch off auto-commit, call DAO methods, then commit;
 * on failure they roll back (in most methods), log, and return a default instead of throwing. No
 * DAO method is ever handed the connection object. Visitor names and senders read from the company
 * store are passed through KSUtil.substringAfterPipe when the current user lacks the RE_OCVIEWAREA
 * privilege.
 */
package cn.jalsavel.service.local.impl;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.bean.OcVersion;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBColleagueDao;
import cn.jalsavel.dao.local.LocalDBOcRecordDao;
import cn.jalsavel.dao.local.LocalDBOcVersionDao;
import cn.jalsavel.dao.local.LocalDBOcVisitorDao;
import cn.jalsavel.dao.local.LocalDBRobotKnowDao;
import cn.jalsavel.dao.local.LocalDBRobotKnowVersionDao;
import cn.jalsavel.dao.local.LocalDBTdRecordDao;
import cn.jalsavel.dao.local.LocalDBTdVisitorDao;
import cn.jalsavel.dao.local.LocalDBVisitorCardDao;
import cn.jalsavel.dao.local.impl.LocalDBColleagueDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBOcRecordDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBOcVersionDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBOcVisitorDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBRobotKnowDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBRobotKnowVersionDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBTdRecordDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBTdVisitorDaoImpl;
import cn.jalsavel.dao.local.impl.LocalDBVisitorCardDaoImpl;
import cn.jalsavel.dbhelper.CompanyDBSource;
import cn.jalsavel.dbhelper.PersonDBSource;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds one instance of each local DAO, created once in the constructor, plus the memory service
 * used for privilege checks. No field is reassigned after construction.
 */
public class LocalDBServiceImpl implements LocalDBService{
	
	private LocalDBTdRecordDao tdRecordDao;
	private LocalDBColleagueDao colleagueDao;
	private LocalDBOcRecordDao ocRecordDao;
	private LocalDBOcVisitorDao ocVisitorDao;
	private LocalDBOcVersionDao ocVersionDao;
	private LocalDBVisitorCardDao visitorCardDao;
	private LocalDBRobotKnowVersionDao robotKnowVersionDao;
	private LocalDBRobotKnowDao robotKnowDao;
	private LocalDBTdVisitorDao tdVisitorDao;
	/**
	 * Read once from the LocalSourceCtrl singleton when the instance is built and never refreshed,
	 * so a memory service set on the controller later is not seen here. In this class it is used
	 * only for hasPrivilege checks that decide whether names are rewritten.
	 */
	private LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
	
	/**
	 * Builds a fresh instance of each DAO implementation. The memoryService field initializer has
	 * already run by the time this body executes.
	 */
	public LocalDBServiceImpl() {
		this.tdRecordDao = new LocalDBTdRecordDaoImpl();
		this.colleagueDao = new LocalDBColleagueDaoImpl();
		this.ocRecordDao = new LocalDBOcRecordDaoImpl();
		this.ocVisitorDao = new LocalDBOcVisitorDaoImpl();
		this.ocVersionDao = new LocalDBOcVersionDaoImpl();
		this.visitorCardDao =new LocalDBVisitorCardDaoImpl();
		this.robotKnowVersionDao = new LocalDBRobotKnowVersionDaoImpl();
		this.robotKnowDao = new LocalDBRobotKnowDaoImpl();
		this.tdVisitorDao = new LocalDBTdVisitorDaoImpl();
	}

	@Override
	public boolean createPersonDb(Integer siteId, Integer csId) throws Exception {
		boolean isCreate = true;
		// The path is dbDir\siteId\(csId+1100)_CS.pdb, joined with backslashes; for siteId 42 and
		// csId 5 it is dbDir\42\1105_CS.pdb. csId must be non-null, since the addition unboxes it.
		String file = FileUtil.getDbDir()+"\\"+siteId+"\\"+(csId+1100)+"_CS.pdb";
		PrintInfoUtil.log("创建个人数据库文件！file:"+file);
		File file2 = new File(file);
		if(!file2.exists()){
			try{
				FileUtil.ensureFile(file2);
				// The template DBPERSON.dll in the working config directory becomes the new
				// database by a plain file copy.
				String dbTpl = FileUtil.getWorkingConfigDir()+"\\"+"DBPERSON.dll";
				FileUtil.copyFile(new File(dbTpl), new File(file2.getAbsolutePath()));
			}catch(Exception e){
				PrintInfoUtil.logError("创建个人数据库文件出错！file:"+file, e);
				// The half-made file is removed before the exception is raised, so a later call
				// does not mistake it for a finished database.
				file2.delete();
				throw new ClientException("创建个人数据库文件出错！");
			}
			
		}else{
			isCreate = false;
			// Making the file writable is best effort: any Throwable is only logged, and the
			// result of setWritable is not checked, so the file may still be read-only afterwards.
			try{
				if(!file2.canWrite()){
					PrintInfoUtil.log("个人数据库为只读状态,强行改成可写状态...");
					file2.setWritable(true);
				}
			}catch(Throwable e){
				PrintInfoUtil.logException(e);
			}
		}
		// The path is recorded whether the file was just created or was already present; this line
		// is not reached when creation fails.
		BizConfig.getInstance().setAppDir(file);
		return isCreate;
	}

	@Override
	public boolean createCompanyDb(Integer siteId) throws Exception {
		boolean isCreate = true;
		String file = FileUtil.getDbDir()+"\\"+siteId+"\\"+siteId+"_CS.cdb";
		PrintInfoUtil.log("创建公司数据库文件！file:"+file);
		File file2 = new File(file);
		if(!file2.exists()){
			try{
				FileUtil.ensureFile(file2);
				String dbTpl = FileUtil.getWorkingConfigDir()+"\\"+"DBCOMPANY.dll";
				FileUtil.copyFile(new File(dbTpl), new File(file2.getAbsolutePath()));
			}catch(Exception e){
				PrintInfoUtil.logError("创建公司数据库文件出错！file:"+file, e);
				file2.delete();
				throw new ClientException("创建公司数据库文件出错！");
			}
			
		}else{
			isCreate = false;
			try{
				if(!file2.canWrite()){
					PrintInfoUtil.log("公司数据库为只读状态,强行改成可写状态...");
					file2.setWritable(true);
				}
			}catch(Throwable e){
				PrintInfoUtil.logException(e);
			}
		}
		BizConfig.getInstance().setLangDir(file);
		return isCreate;
	}

	@Override
	public boolean checkTerminalTypeColumn() throws Exception {
		Connection conn = CompanyDBSource.getConnection();
		int errCount;
		try{
			errCount = applySchemaChange(conn, "OC_HDVISITORINFO", "terminalType", "VARCHAR(20)",1, 0);
		}finally{
			// The connection is closed here even though applySchemaChange catches its own
			// exceptions, so it is released on every path out of the try.
			CompanyDBSource.closeConnection(conn);
		}
		PrintInfoUtil.logDebug("数据结构检查错误次数：" + errCount);
		
		if (errCount > 0){
			return false;
		}
		return true;
	}
	
	/**
	 * Applies one schema step chosen by status and returns errCount, unchanged on success or one
	 * higher on any exception; callers can thread a running total through a chain of calls, so
	 * passing 2 and failing returns 3. The modes are: 1 adds the column if absent, 2 changes its
	 * type without checking, 3 does nothing, 4 adds a primary key if the table has none, 5 creates
	 * a one-column table with its key if the table is absent, and 6 creates an index if absent.
	 * Other values do nothing, and a null status throws inside the try and counts as an error.
	 */
	private int applySchemaChange(Connection conn, String tableName,
			String columnName, String columnType, Integer status, int errCount){
		Statement stmt = null;
		ResultSet rs = null;
		DatabaseMetaData dbmd = null;
		try {
			stmt = conn.createStatement();
			dbmd = conn.getMetaData();
			if (status.intValue() == 1){
				// Any row from getColumns means the column exists, so repeated runs issue the
				// ALTER at most once per database.
				rs = dbmd.getColumns(null, null, tableName, columnName);
				if (rs.next()) {
					PrintInfoUtil.logDebug("表【" + tableName + "】的字段【" + columnName + "】已经存在");
				} else {
					stmt.executeUpdate("ALTER TABLE " + tableName + " ADD " + columnName + " " + columnType);
					PrintInfoUtil.logDebug("表【" + tableName + "】新加了字段【" + columnName + "】");
				}
			}else if (status.intValue() == 2){
				// There is no existence check in this mode. The column name is quoted, so it must
				// match the stored name's case exactly.
				stmt.executeUpdate("ALTER TABLE " + tableName + " ALTER COLUMN \"" + columnName + "\" TYPE " + columnType);
				PrintInfoUtil.logDebug("表【" + tableName + "】修改了字段【" + columnName + "】->" + columnType);
			}else if (status.intValue() == 3){
				
			}else if (status.intValue() == 4){
				
				// Any existing primary key on the table counts as present, even one on a different
				// column. The constraint name PK_OC_VISITORCARD is fixed whatever tableName is.
				rs = dbmd.getPrimaryKeys(null, null, tableName);
				if (rs.next()) {
					PrintInfoUtil.logDebug("表【" + tableName + "】的主键【" + columnName + "】已经存在");
				} else {
					stmt.executeUpdate("ALTER TABLE " + tableName + " ADD CONSTRAINT PK_OC_VISITORCARD PRIMARY KEY (\"" + columnName + "\")");
					PrintInfoUtil.logDebug("表【" + tableName + "】设置了主键【" + columnName + "】");
				}
			}else if (status.intValue() == 5){
				
				rs = dbmd.getTables(null, null, tableName, null);
				if (rs.next()) {
					PrintInfoUtil.logDebug("表【" + tableName + "】已存在");
				} else {
					// The column is created unquoted and upper-cased, then renamed to the quoted,
					// case-preserving name, so that the quoted reference in the key statement that
					// follows finds it. columnType is followed by a UTF8 character set and NOT
					// NULL, so it has to be a character type.
					stmt.executeUpdate("CREATE TABLE " + tableName+ " (" + columnName.toUpperCase() + "  " + columnType + " CHARACTER SET UTF8 NOT NULL)");
					stmt.executeUpdate("ALTER TABLE " + tableName + " ALTER COLUMN "+ columnName.toUpperCase() + " TO \"" + columnName + "\"");
					stmt.executeUpdate("ALTER TABLE " + tableName + " ADD CONSTRAINT PK_OC_VISITORCARD PRIMARY KEY (\"" + columnName + "\")");
					PrintInfoUtil.logDebug("表【" + tableName + "】创建成功");
				}
			}else if (status.intValue() == 6){
				// The index name is TABLE_COLUMN in upper case; OC_VISITORCARD with recId gives
				// OC_VISITORCARD_RECID.
				String indexName = tableName + "_" + columnName;
				indexName = indexName.toUpperCase();
				boolean exist = false;
				
				rs = dbmd.getIndexInfo(null, null, tableName, false, false);
				while (rs.next()) {
					String iName = rs.getString("INDEX_NAME");
					// Index names containing PK_ are passed over, and the rest are compared
					// case-insensitively, so only a non-key index with the derived name stops
					// creation.
					if (iName != null && iName.indexOf("PK_") != -1){
						continue;
					}
					if (indexName.equalsIgnoreCase(iName))
						exist = true;
				}
				if (exist == false) {
					stmt.executeUpdate("CREATE INDEX " + indexName + " ON " + tableName + " (\"" + columnName + "\") ");
					PrintInfoUtil.logDebug("表【" + tableName + "】索引【" + indexName + "】创建成功");
				} else {
					PrintInfoUtil.logDebug("表【" + tableName + "】索引【" + indexName + "】已存在");
				}
			}
		} catch (Exception e) {
			// One failure adds exactly one to the count, however far the step got before it
			// failed.
			errCount++;
			PrintInfoUtil.logError("单字段检查数据表结构时出错 - tableName:" + tableName, e);
			return errCount;
		}finally{
			// Close errors are swallowed, so they never change the count; the return in the catch
			// has already fixed the result before this block runs.
			try{ if(rs!=null) rs.close(); }catch(SQLException e1){}
			try{ if(stmt!=null) stmt.close(); }catch(SQLException e1){}
			stmt = null;
			rs = null;
			dbmd = null;
		}
		return errCount;
	}
	
	@Override
	public void saveTempDialogRecords(List<TdDialogRecordForm> tempRecords) {
		PrintInfoUtil.log("sql 保存临时对话记录 forms:"+tempRecords.size()+""+"，开始保存  time:"+new Date());
		Connection conn = null;
		int cout = 0;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			for(TdDialogRecordForm form : tempRecords){
				try{
					this.tdRecordDao.insertRecord(form);
					cout++;
					if(cout % 50 == 0){
						conn.commit();
					}
				}catch(Exception e2){
					PrintInfoUtil.logError("保存临时访客对话记录出错！", e2);
				}
			}
			// This commit covers the remainder below 50, together with any rows inserted after a
			// failed one, since the loop never rolls back per row.
			conn.commit();
			PrintInfoUtil.log("sql 保存临时对话记录 forms:"+tempRecords.size()+""+"，保存成功  time:"+new Date());
		}catch(Exception e){
			PrintInfoUtil.logError("批量保存临时访客对话记录出错！", e);
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e1){
			}
		}finally{
			PersonDBSource.closeConnection(conn);
		}
	}

	@Override
	public void saveTempDialogRecord(TdDialogRecordForm form) {
		Connection conn = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			this.tdRecordDao.insertRecord(form);
			conn.commit();
		}catch(Exception e){
			PrintInfoUtil.logError("保存临时访客对话记录出错！message:"+e.getMessage(), e);
		}finally{
			PersonDBSource.closeConnection(conn);
		}
	}

	@Override
	public void saveTempDialogRecordIfAbsent(TdDialogRecordForm form) {
		Connection conn = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			
			Long recId = form.getRecId();
			Integer recType = form.getRecType();
			Date addTime = form.getAddTime();
			String recContent = form.getRecContent();
			String sender = form.getSender();
			
			// A null recId, recType, addTime or content ends the call with no DAO work and no
			// commit, while the finally block still closes the connection. sender may be null and
			// is passed to the existence check as is.
			if(recId==null || recType==null || addTime==null || recContent==null)return;
			
			boolean isExist = this.tdRecordDao.recordExists(recId, addTime, sender, recContent, recType);
			if(!isExist){
				this.tdRecordDao.insertRecord(form);
			}
			conn.commit();
		}catch(Exception e){
			PrintInfoUtil.logError("保存临时访客对话记录出错！", e);
		}finally{
			PersonDBSource.closeConnection(conn);
		}
	}

	@Override
	public void saveTempOutgoingRecord(TdDialogRecordForm form) {
		Connection conn = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			this.tdRecordDao.insertLocalRecord(form);
			conn.commit();
		}catch(Exception e){
			PrintInfoUtil.logError("保存临时访客对话记录出错(本机发出去的)！", e);
		}finally{
			PersonDBSource.closeConnection(conn);
		}
	}

	@Override
	public void updateTempDialogRecord(Long recId, Date dateTime, Integer createTime, int statsu) {
		Connection conn = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			this.tdRecordDao.updateLocalRecordStatus(recId, dateTime, createTime, statsu);
			conn.commit();
		}catch(Exception e){
			PrintInfoUtil.logError("更新临时访客对话记录出错(本机发出去的)！", e);
			return;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
	}

	@Override
	public List<TdDialogRecordForm> findTimeoutMessages(Integer siteId, Integer send8) {
		List<TdDialogRecordForm> tempForms = new ArrayList<TdDialogRecordForm>();
		try{
			tempForms = this.tdRecordDao.findTimedOutRecords(siteId, send8);
		}catch(Exception e3){
			PrintInfoUtil.logError("获取客服发送给访客的超时消息！", e3);
		}
		return tempForms;
	}

	@Override
	public List<TdDialogRecordForm> findTempDialogRecords(Long recId, String maxId) {
		List<TdDialogRecordForm> tempForms = new ArrayList<TdDialogRecordForm>();
		try{
			tempForms = this.tdRecordDao.findTempDialogRecords(recId, maxId);
		}catch(Exception e2){
			PrintInfoUtil.logError("获取临时对话记录！", e2);
		}
		return tempForms;
	}

	@Override
	public List<TdDialogRecordForm> findTempVisitTrack(Long recId) {
		List<TdDialogRecordForm> tempForms = new ArrayList<TdDialogRecordForm>();
		try{
			tempForms = this.tdRecordDao.findVisitorTrace(recId);
		}catch(Exception e6){
			PrintInfoUtil.logError("获取临时访问轨迹！", e6);
		}
		return tempForms;
	}

	@Override
	public List<TdDialogRecordForm> findTempVisitTrackByType(Long recId,
			int msgType) throws Exception {
		List<TdDialogRecordForm> tempForms = new ArrayList<TdDialogRecordForm>();
		try{
			tempForms = this.tdRecordDao.findRecentVisitorTrace(recId, msgType);
		}catch(Exception e6){
			PrintInfoUtil.logError("获取临时访问轨迹！", e6);
		}
		return tempForms;
	}

	@Override
	public String findLastRecordTime() {
		String lastTime = "";
		try{
			lastTime = this.tdRecordDao.findLastRecordTime();
		}catch(Exception e4){
			PrintInfoUtil.logError("获取最后一条记录时间！", e4);
		}
		return lastTime;
	}

	@Override
	public List<Object[]> findVisitorsWithDialogs() {
		Connection conn = null;
		List<Object[]> records = new ArrayList<Object[]>();
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			records = this.tdRecordDao.findPendingVisitorIds();
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e1){
			}
			PrintInfoUtil.logError("获取临时访客中，有对话过的访客信息出错！", e);
			return records;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return records;
	}

	@Override
	public List<Object[]> findAllVisitorsWithDialogs() {
		Connection conn = null;
		List<Object[]> records = new ArrayList<Object[]>();
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			records = this.tdRecordDao.findVisitorIds();
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e1){
			}
			PrintInfoUtil.logError("获取临时访客中，有对话过的访客信息出错！", e);
			return records;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return records;
	}

	@Override
	public List<TdDialogRecordForm> findRecentTempDialogs(Long csId, String startTime) {
		Connection conn = null;
		List<TdDialogRecordForm> tempForms = new ArrayList<TdDialogRecordForm>();
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			tempForms = this.tdRecordDao.findRecentContactRecords(csId, startTime);
			conn.commit();
		}catch(Exception e1){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e){
			}
			PrintInfoUtil.logError("查询访客临时对话记录(最近联系访客)出错！", e1);
			return tempForms;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return tempForms;
	}

	@Override
	public List<TdDialogRecordForm> findRecentTempDialogsFiltered(String visitorId, String timeFrom, Integer from, String mainFlag, String moreFlag) {
		Connection conn = null;
		List<TdDialogRecordForm> tempForms = new ArrayList<TdDialogRecordForm>();
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			tempForms = this.tdRecordDao.findRecordsByVisitorId(visitorId, timeFrom, from, mainFlag, moreFlag);
			conn.commit();
		}catch(Exception e1){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e){
			}
			PrintInfoUtil.logError("查询访客临时对话记录(最近联系访客)出错！", e1);
			return tempForms;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return tempForms;
	}

	@Override
	public List<TdDialogRecordForm> findRecentTempDialogsByFlag(String flagKey, String flagValue, Integer status,
			String mainFlag, String moreFlag) {
		Connection conn = null;
		List<TdDialogRecordForm> tempForms = new ArrayList<TdDialogRecordForm>();
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			tempForms = this.tdRecordDao.findRecordsBySourceIp(flagKey, flagValue, status, mainFlag, moreFlag);
			conn.commit();
		}catch(Exception e1){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e){
			}
			PrintInfoUtil.logError("查询访客临时对话记录(最近联系访客)出错！", e1);
			return tempForms;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return tempForms;
	}

	@Override
	public List<TdDialogRecordForm> findRecentTempVisitTrack(Long csId) {
		Connection conn = null;
		List<TdDialogRecordForm> tempForms = new ArrayList<TdDialogRecordForm>();
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			tempForms = this.tdRecordDao.findVisitorTraceOfRecord(csId);
			conn.commit();
		}catch(Exception e2){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e){
			}
			PrintInfoUtil.logError("查询访客临时访问轨迹(最近联系访客)出错！", e2);
			return tempForms;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return tempForms;
	}

	@Override
	public List<TdDialogRecordForm> findRecentTempVisitTrackByKey(String flagKey, Integer status, String mainFlag, String moreFlag) {
		Connection conn = null;
		List<TdDialogRecordForm> tempForms = new ArrayList<TdDialogRecordForm>();
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			tempForms = this.tdRecordDao.findVisitorTraceByVisitorId(flagKey, status, mainFlag, moreFlag);
			conn.commit();
		}catch(Exception e2){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e){
			}
			PrintInfoUtil.logError("查询访客临时访问轨迹(最近联系访客)出错！", e2);
			return tempForms;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return tempForms;
	}

	@Override
	public List<TdDialogRecordForm> findRecentTempVisitTrackByQuery(String mainFlag, Integer status, String moreFlag, String pageAddr){
		Connection conn = null;
		List<TdDialogRecordForm> tempForms = new ArrayList<TdDialogRecordForm>();
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			tempForms = this.tdRecordDao.findVisitorTraceBySourceIp(mainFlag, status, moreFlag, pageAddr);
			conn.commit();
		}catch(Exception e2){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e){
			}
			PrintInfoUtil.logError("查询访客临时访问轨迹(最近联系访客)出错！", e2);
			return tempForms;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return tempForms;
	}

	@Override
	public Integer[] countTempRecordsByVisitor(Long recId) {
		Connection conn = null;
		Integer[] counts = {0,0};
		if(recId==null)return counts;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			counts = this.tdRecordDao.countSentMessages(recId);
			conn.commit();
		}catch(Exception e2){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e){
			}
			PrintInfoUtil.logError("根据访客的RecId获取客服、访客发送消息数量出错！", e2);
			return counts;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return counts;
	}

	@Override
	public void replaceTempRecId(Long recId) {
		if(recId==null)return;
		Connection conn = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			this.tdRecordDao.markTempRecordsAsHistory(recId);
			conn.commit();
		}catch(Exception e2){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e){
			}
			PrintInfoUtil.logError("修改访客的临时记录(将新的recid替换旧的recid)！", e2);
			return;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
	}

	@Override
	public void replaceTempRecIdTo(Long newRecId, Long oldRecId) {
		if(newRecId==null || oldRecId==null)return;
		Connection conn = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			this.tdRecordDao.replaceRecId(newRecId, oldRecId);
			conn.commit();
		}catch(Exception e2){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e){
			}
			PrintInfoUtil.logError("修改访客的临时记录(将新的recid替换旧的recid)！", e2);
			return;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
	}

	@Override
	public Map<String, Set<String>> findSearchEnginesByRecId(Long recId) {
		if(recId==null)return null;
		Connection conn = null;
		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		try{
			
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			
			List<TdDialogRecordForm> forms = this.tdRecordDao.findSearchEngineTrace(recId);
			if(forms!=null){
				for(TdDialogRecordForm form : forms){
					// parseSearchSource has to return at least two elements; a shorter array
					// throws, and the outer catch turns that into a partial result.
					String[] generalNames = HtmlUtil.parseSearchSource(KSUtil.nullToEmpty(form.getRecContent()));
					String buName = KSUtil.nullToEmpty(generalNames[0]);
					String keyword = KSUtil.nullToEmpty(generalNames[1]);
					Set<String> keywords = null;
					if(map.containsKey(buName)){
						keywords = map.get(buName);
						keywords.add(keyword);
						map.put(buName, keywords);
					}else{
						keywords = new HashSet<String>();
						keywords.add(keyword);
						map.put(buName, keywords);
					}
				}
			}
			conn.commit();
		}catch(Exception e3){
			PrintInfoUtil.logError("根据访客的recId查找访客的搜索引擎列表",e3);
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e){
			}
			return map;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return map;
	}

	@Override
	public void saveColleagueDialogRecords(List<OcColleagueDialogRecordForm> forms) {
		Connection conn = null;
		int cout = 0;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			for(OcColleagueDialogRecordForm form : forms){
				try{
					this.colleagueDao.insertRecord(form);
					cout++;
					if(cout % 100 == 0){
						conn.commit();
					}
				}catch(Exception e2){
					PrintInfoUtil.logError("保存同事对话记录出错！", e2);
				}
			}
			conn.commit();
		}catch(Exception e){
			PrintInfoUtil.logError("批量保存同事对话记录出错！", e);
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e1){
			}
		}finally{
			PersonDBSource.closeConnection(conn);
		}
	}

	@Override
	public void saveColleagueDialogRecord(OcColleagueDialogRecordForm form) {
		Connection conn = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			this.colleagueDao.insertRecord(form);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e1){
			}
			PrintInfoUtil.logError("保存同事对话记录出错！", e);
			return;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
	}

	@Override
	public void deleteColleagueDialogRecords(Integer colleagueId) {
		Connection conn = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			this.colleagueDao.deleteByColleagueId(colleagueId);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e1){
			}
			PrintInfoUtil.logError("根据同事的ID删除对话记录出错！", e);
			return;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
	}

	@Override
	public QueryResult<OcColleagueDialogRecordForm> queryColleagueHistoryPage(Integer siteId, Integer csId,int maxSize, int currentPage, String searchKey, String startDate, String endDate) {
		if(siteId==null || csId==null)return null;
		if(startDate==null || !KSUtil.isValidDate(startDate)){
			startDate = null;
		}
		if(endDate==null || !KSUtil.isValidDate(endDate)){
			endDate = null;
		}
		maxSize = (maxSize<1) ? 40 : maxSize;
		currentPage = (currentPage<1) ? 1 : currentPage;
		Connection conn = null;
		QueryResult<OcColleagueDialogRecordForm> result = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			result = new QueryResult<OcColleagueDialogRecordForm>(currentPage, maxSize);
			Integer count = this.colleagueDao.countHistory(siteId, csId, searchKey, startDate, endDate);
			count = (count==null || count<1) ? 0 : count;
			result.setTotalrecord(count);
			// The page and size are read back from QueryResult after the total is set, so any
			// adjustment QueryResult makes there is what the DAO receives.
			int pageNo = result.getCurPage();
			int maxSize2 = result.getPageSize();
			List<OcColleagueDialogRecordForm> resultlist = null;
			if(count==0){
				resultlist = null;
			}else{
				resultlist = this.colleagueDao.findHistoryPage(siteId, csId, maxSize2, pageNo, searchKey, startDate, endDate);
			}
			result.setResultlist(resultlist);
			conn.commit();
		}catch(Exception e){
			PrintInfoUtil.logError("查询同事历史对话记录(分页)出错！", e);
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			// A failure after the QueryResult is built returns it partly filled; a failure before
			// that returns null.
			return result;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return result;
	}

	@Override
	public List<OcColleagueDialogRecordForm> queryColleagueHistory(Integer colleagueId, String date, String search) {
		List<OcColleagueDialogRecordForm> results = new ArrayList<OcColleagueDialogRecordForm>();
		Connection conn = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			results = this.colleagueDao.findHistory(colleagueId, date, search);
			conn.commit();
		}catch(Exception e){
			PrintInfoUtil.logError("查询同事历史对话记录(全部)出错！", e);
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			return results;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return results;
	}

	@Override
	public List<OcColleagueDialogRecordForm> queryColleagueHistoryMain(Integer siteId, Integer csId) {
		List<OcColleagueDialogRecordForm> results = new ArrayList<OcColleagueDialogRecordForm>();
		Connection conn = null;
		try{
			conn = PersonDBSource.getConnection();
			conn.setAutoCommit(false);
			// A fixed limit of 40 rows is requested for the main view.
			results = this.colleagueDao.findRecentHistory(siteId, csId, 40);
			conn.commit();
		}catch(Exception e){
			PrintInfoUtil.logError("查询同事历史对话记录(主界面显示)出错！", e);
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			return results;
		}finally{
			PersonDBSource.closeConnection(conn);
		}
		return results;
	}

	@Override
	public List<Object[]> findVisitorHistoryDownloadRange(Integer siteId, String beginMonth, String endMonth, String lastMonth) {
		List<Object[]> result = null;
		beginMonth = KSUtil.toYearMonth(beginMonth);
		endMonth = KSUtil.toYearMonth(endMonth);
		Connection conn = null;
		try{
			String[] allMonths = KSUtil.listMonthsBetween(beginMonth, endMonth);
			if(allMonths==null || allMonths.length<1)return result;
		    result = new ArrayList<Object[]>();
		    conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
		    
		    for(String month : allMonths){
		    	// String comparison orders year-month text correctly only when both sides have the
		    	// same fixed width. Months after lastMonth are skipped without a version being
		    	// created.
		    	if(month.compareTo(lastMonth)<=0){
			    	OcVersion ov = this.ocVersionDao.findVersion(siteId, month);
			    	Date visitorDownStartTime = null;
			    	Date dialogDownStartTime = null;
			    	Date cardDownStartTime = null;
			    	String visitorStartTimeStr = "";
			    	String dialogStartTimeStr = "";
			    	String cardStartTimeStr = "";
			    	// Every range ends at the start of the following month, computed from the
			    	// first day of the month.
			    	String endTimeStr = KSUtil.nextMonthStart(KSUtil.parseDate(month+"-01"));
			    	
			    	// With no version yet, one is inserted with all three statuses at 0, and all
			    	// three downloads start at midnight on the first of the month.
			    	if(ov==null){
			    		ov = new OcVersion();
			    		ov.setSiteId(siteId);
			    		ov.setDownMonth(month);
			    		ov.setStatus(0);
			    		ov.setStatus2(0);
			    		ov.setStatus3(0);
			    		this.ocVersionDao.insertVersion(ov);
			    		visitorStartTimeStr = month+"-01 00:00:00";
			    		dialogStartTimeStr = visitorStartTimeStr;
			    		cardStartTimeStr = visitorStartTimeStr;
			    		PrintInfoUtil.log("访客历史下载 - 版本对象为空，重新创建版本 下载区间："+visitorStartTimeStr+"->"+endTimeStr);
			    	}else{
			    		// Each of the three streams resumes one second after its stored download
			    		// time, or from the month's first midnight when none is stored. A stored
			    		// time T gives a start of T plus 1000 ms, so a record stamped exactly T is
			    		// not requested again.
			    		Date tim = ov.getDownTime();
			    		if(tim==null){
			    			visitorDownStartTime = KSUtil.parseDateTime(month+"-01 00:00:00");
			    		}else{
			    			visitorDownStartTime = new Date(tim.getTime()+1000);
			    		}
			    		visitorStartTimeStr = KSUtil.formatDateTime(visitorDownStartTime);
			    		PrintInfoUtil.log("访客历史下载 - 访客信息下载开始时间："+visitorDownStartTime+"->"+visitorStartTimeStr+"->"+endTimeStr);
			    		
			    		tim = ov.getDownTime2();
			    		if(tim==null){
			    			dialogDownStartTime = KSUtil.parseDateTime(month+"-01 00:00:00");
			    		}else{
			    			dialogDownStartTime = new Date(tim.getTime()+1000);
			    		}
			    		dialogStartTimeStr = KSUtil.formatDateTime(dialogDownStartTime);
			    		PrintInfoUtil.log("访客历史下载 - 访客对话记录下载开始时间："+dialogDownStartTime+"->"+dialogStartTimeStr+"->"+endTimeStr);
			    		
			    		tim = ov.getDownTime3();
			    		if(tim==null){
			    			cardDownStartTime = KSUtil.parseDateTime(month+"-01 00:00:00");
			    		}else{
			    			cardDownStartTime = new Date(tim.getTime()+1000);
			    		}
			    		cardStartTimeStr = KSUtil.formatDateTime(cardDownStartTime);
			    		PrintInfoUtil.log("访客历史下载 - 访客名片记录下载开始时间："+cardDownStartTime+"->"+cardStartTimeStr+"->"+endTimeStr);
			    	}
			    	
			    	// Null statuses count as 0. A month is returned unless all three statuses are
			    	// exactly 1.
			    	int oStatus = KSUtil.intValueOrZero(ov.getStatus());
					int oStatus2 = KSUtil.intValueOrZero(ov.getStatus2());
					int oStatus3 = KSUtil.intValueOrZero(ov.getStatus3());
					if(oStatus!=1 || oStatus2!=1 || oStatus3!=1){
						Object[] objs = new Object[7];
						objs[0] = ov;
						objs[1] = visitorStartTimeStr;
						objs[2] = dialogStartTimeStr;
						objs[3] = cardStartTimeStr;
						objs[4] = endTimeStr;
						// Combined code for the first two statuses: 1 when neither is 1, 2 when
						// only status2 is 1, 3 when only status is 1, and 4 when both are. For
						// status 1 and status2 0 the code is 3. Code 4 only appears when the card
						// status is not 1, because otherwise the month was skipped above.
						if((oStatus==1 || oStatus2==1)==false){
							objs[5] = 1;
						}else if(oStatus!=1 && oStatus2==1){
							objs[5] = 2;
						}else if(oStatus==1 && oStatus2!=1){
							objs[5] = 3;
						}else{
							objs[5] = 4;
						}
						objs[6] = oStatus3;
						result.add(objs);
					}
		    	}
		    }
			conn.commit();
		}catch(Exception e){
			PrintInfoUtil.logError("访客历史下载 - 根据站点id，与时间段 获取年月间的所有版本信息（没有的就新增）出错！", e);
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			// On failure the rows collected so far are returned, or null if the month list had not
			// been built yet.
			return result;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return result;
	}

	@Override
	public void updateHistoryVisitorDownloadTime(Integer siteId, String downMonth) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateVisitorDownTime(siteId, downMonth);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史版本信息 - 根据站点id，年月更新最后一次下载时间出错 历史访客信息",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public void updateHistoryDialogDownloadTime(Integer siteId, String downMonth) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateDialogDownTime(siteId, downMonth);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史版本信息 - 根据站点id，年月更新最后一次下载时间出错 历史对话记录",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public void updateHistoryCardDownloadTime(Integer siteId, String downMonth) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateCardDownTime(siteId, downMonth);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史版本信息 - 根据站点id，年月更新最后一次下载时间出错 访客名片",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public void updateVisitorVersionStatus(Integer siteId, String downMonth, Integer status) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateVisitorStatus(siteId, downMonth, status);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史版本信息 - 根据站点id，年月更新版本状态 历史访客信息",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public void updateDialogVersionStatus(Integer siteId, String downMonth, Integer status2) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateDialogStatus(siteId, downMonth, status2);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史版本信息 - 根据站点id，年月更新版本状态 历史对话记录",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public void updateCardVersionStatus(Integer siteId, String downMonth, Integer status3) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateCardStatus(siteId, downMonth, status3);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史版本信息 - 根据站点id，年月更新版本状态 访客名片",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	/**
	 * Inserts history visitors with a commit every 50 attempts, and failed rows count toward the
	 * 50. A SQLException on a row is tallied as a duplicate when its own message has the
	 * duplicate-key text, and as an error otherwise. The batch goes on either way. Any other
	 * exception is rethrown, which rolls back everything since the last commit.
	 */
	@Override
	public void saveHistoryVisitors(List<OcHdVisitorInfoForm> hdForms) {
		if(hdForms==null || hdForms.size()<1)return;
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			int count=0, repeatCout=0, errorCount=0;
			
			String firstKey = "";
			Exception firstErr = null;
			
			for(OcHdVisitorInfoForm form : hdForms){
				try{
					this.ocVisitorDao.insertVisitor(form);
				}catch(SQLException e1){
					// firstKey and firstErr keep being overwritten until both a duplicate and
					// another error have been seen. For failures duplicate, duplicate, other, the
					// third is what gets logged and later failures leave it alone. When every
					// failure is of one kind, the last one is kept.
					if(repeatCout==0 || errorCount==0){
						firstKey = KSUtil.toStringSafe(form.getRecId());
						firstErr = e1;
					}
					if(e1.getMessage()!=null && e1.getMessage().indexOf("violation of PRIMARY or UNIQUE KEY constraint")!=-1){
						repeatCout++;
					}else{
						errorCount++;
					}
				}catch(Exception e){
					throw e;
				}
				count++;
				if(count%50==0){
					conn.commit();
				}
			}
			if(repeatCout>0 || errorCount>0){
				// The summary is logged once after the loop, as ServerException 9600 wrapping the
				// kept exception, and the batch is still committed.
				PrintInfoUtil.logError("历史访客信息 - 本地保存访客历史信息到本地数据库 时出错"+"firstRecId: ["+firstKey+"],"+"exp:[("+repeatCout+"|"+errorCount+")]", new ServerException(9600, firstErr));
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 批量添加访客历史信息出错", e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public QueryResult<OcHdVisitorInfoForm> queryHistoryVisitorsPage(OcVisitorInfoAdvQueryForm queryForm, String sortName) {
		Connection conn = null;
		QueryResult<OcHdVisitorInfoForm> result = new QueryResult<OcHdVisitorInfoForm>(queryForm.getPageNO(), queryForm.getMaxSize());
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			int sum = this.ocVisitorDao.countVisitors(queryForm, sortName);
			result.setTotalrecord(sum);
			List<OcHdVisitorInfoForm> list = null;
			if(sum==0){
				list = new ArrayList<OcHdVisitorInfoForm>();
			}else{
				queryForm.setPageNO(result.getCurPage());
				queryForm.setMaxSize(result.getPageSize());
				list = this.ocVisitorDao.findVisitorsPage(queryForm, sortName);
			}
			
			// Without RE_OCVIEWAREA each visitor name is replaced by KSUtil.substringAfterPipe of
			// itself. The same rewrite recurs in the other history-visitor readers below.
			if(!memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
				for(OcHdVisitorInfoForm form : list){
					String visitor = KSUtil.substringAfterPipe(form.getVisitorName());
					form.setVisitorName(visitor);
				}
			}
			
			result.setResultlist(list);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 查询访客历史信息出错", e);
			// On failure the result holds whatever total and list were set before the error.
			return result;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return result;
	}

	@Override
	public OcHdVisitorInfoForm findHistoryVisitor(Long recId) {
		Connection conn = null;
		OcHdVisitorInfoForm form =null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			form = this.ocVisitorDao.findVisitor(recId);
			if(form==null)return null;
			if(!memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
				String visitor = KSUtil.substringAfterPipe(form.getVisitorName());
				form.setVisitorName(visitor);
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 获取访客历史信息出错",e);
			return form;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return form;
	}

	@Override
	public List<OcHdVisitorInfoForm> findHistoryVisitorsByKeys(String siteId, String dateFrom, String dateTo) {
		Connection conn = null;
		List<OcHdVisitorInfoForm> list = new ArrayList<OcHdVisitorInfoForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocVisitorDao.findVisitors(siteId, dateFrom, dateTo);
			if(!memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
				for(OcHdVisitorInfoForm form : list){
					String visitor = KSUtil.substringAfterPipe(form.getVisitorName());
					form.setVisitorName(visitor);
				}
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 获取访客历史信息出错",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public List<OcHdVisitorInfoForm> exportHistoryVisitors(OcVisitorInfoAdvQueryForm queryForm, String sortName) {
		Connection conn = null;
		List<OcHdVisitorInfoForm> list = new ArrayList<OcHdVisitorInfoForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocVisitorDao.findVisitorsForExport(queryForm, sortName);
			if(!memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
				for(OcHdVisitorInfoForm form : list){
					String visitor = KSUtil.substringAfterPipe(form.getVisitorName());
					form.setVisitorName(visitor);
				}
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 获取访客历史信息(导出)出错",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public void deleteHistoryVisitors(String recIds) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVisitorDao.deleteVisitors(recIds);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 删除访客历史信息出错",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public List<String> findHistoryVisitorFieldValues(String propName) {
		Connection conn = null;
		List<String> list = new ArrayList<String>();
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocVisitorDao.findFieldValues(propName);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 根据访客信息属性名获取信息出错",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public void saveSearchKeywords(String recId, String keywords) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			if(recId==null || keywords==null)return;
			this.ocVisitorDao.updateSearchKeywords(recId, keywords);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 将Google搜索引擎未解析的关键词,解析过来出错",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public List<OcHdVisitorInfoForm> findRecentHistoryVisitors(Integer site, String value, String mainFlag, String moreFlag) {
		Connection conn = null;
		List<OcHdVisitorInfoForm> list = new ArrayList<OcHdVisitorInfoForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocVisitorDao.findRecentVisitors(site, value, mainFlag, moreFlag);
			if(!memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
				for(OcHdVisitorInfoForm form : list){
					String visitor = KSUtil.substringAfterPipe(form.getVisitorName());
					form.setVisitorName(visitor);
				}
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 查询访客历史信息(最近联系访客-右侧访客信息)出错",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public List<OcHdVisitorInfoForm> findHistoryVisitorsForTree(OcVisitorInfoAdvQueryForm queryForm) {
		Connection conn = null;
		List<OcHdVisitorInfoForm> list = new ArrayList<OcHdVisitorInfoForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocVisitorDao.findVisitorsForTree(queryForm);
			if(!memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
				for(OcHdVisitorInfoForm form : list){
					String visitor = KSUtil.substringAfterPipe(form.getVisitorName());
					form.setVisitorName(visitor);
				}
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 查询访客历史信息(最近联系访客-左侧树)出错",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public List<OcHdDialogRecordForm> findHistoryDialogs(Integer siteId, String recId, Integer size, String filterName, String typeKey) {
		Connection conn = null;
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocVisitorDao.findRecords(siteId, recId, 1, size, filterName, typeKey);
			if(!memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
				for(OcHdDialogRecordForm form : list){
					if(NumberUtils.isEqual(form.getMsgType(),12)){
					}
					String sender = KSUtil.substringAfterPipe(form.getSender());
					form.setSender(sender);
				}
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 查询访客历史对话记录(最近联系访客)出错",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public List<OcHdDialogRecordForm> findHistoryVisitTrack(Integer siteId, String recId, Integer size, String filterName,
			String typeKey) {
		Connection conn = null;
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocVisitorDao.findRecords(siteId, recId, 2, size, filterName, typeKey);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史访客信息 - 查询访客历史访问轨迹(最近联系访客)出错",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public void saveHistoryDialogs(List<OcHdDialogRecordForm> recordForms) {
		if(recordForms==null || recordForms.size()<1)return;
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			int count=0, repeatCout=0, errorCount=0;
			
			String firstKey = "";
			Exception firstErr = null;
			
			for(OcHdDialogRecordForm form : recordForms){
				try{
					this.ocRecordDao.insertRecord(form);
				}catch(SQLException sqle){
					if(repeatCout==0 || errorCount==0){
						firstKey = KSUtil.toStringSafe(form.getId());
						firstErr = sqle;
					}
					if(sqle.getMessage()!=null && sqle.getMessage().indexOf("violation of PRIMARY or UNIQUE KEY constraint")!=-1){
						repeatCout++;
					}else{
						errorCount++;
					}
				}catch(Exception e){
					throw e;
				}
				count++;
				if(count%100==0){
					conn.commit();
				}
			}
			if(repeatCout>0 || errorCount>0){
				PrintInfoUtil.logError("历史对话记录 - 本地保存访客历史对话记录 "+"firstId: ["+firstKey+"],"+"exp:[("+repeatCout+"|"+errorCount+")]", new ServerException(9600, firstErr));
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史对话记录 - 批量保存本地访客历史对话记录出错",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public List<OcHdDialogRecordForm> findHistoryDialogsWithPermission(boolean isMonitor, Integer csId, Long recId, String beginTime, String endTime, String filter, String mainFlag) {
		Connection conn = null;
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			boolean hasPermission = true;
			if(!isMonitor){
				hasPermission = this.ocRecordDao.hasPermission(recId,csId);
			}
			PrintInfoUtil.log("历史对话记录 - 查看历史对话记录  hasVerify："+isMonitor+"  hasPermission："+hasPermission);
			if(hasPermission){
				list = this.ocRecordDao.findRecords(isMonitor, csId, beginTime, endTime, filter, mainFlag);
			}else{
				list = null;
				PrintInfoUtil.log("历史对话记录 - 当前客服没有权限查看其他客服人员的对话记录!");
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史对话记录 - 获取历史对话记录出错",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public List<OcHdDialogRecordForm> findHistoryDialogsByRecId(Long recId) {
		Connection conn = null;
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocRecordDao.findRecordsByRecId(recId);
			if(!memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
				for(OcHdDialogRecordForm form : list){
					if(NumberUtils.isEqual(form.getMsgType(),12)){
					}
					String sender = KSUtil.substringAfterPipe(form.getSender());
					form.setSender(sender);
				}
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史对话记录 - 获取历史对话记录出错 recId:"+recId,e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public List<OcHdDialogRecordForm> findHistoryVisitTrackByKey(String flagKey, String beginTime, String endTime) {
		Connection conn = null;
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocRecordDao.findVisitTrack(flagKey, beginTime, endTime);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史对话记录 - 获取历史访问轨迹出错",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public List<OcHdDialogRecordForm> findHistoryVisitTrackByRecId(Long recId) {
		Connection conn = null;
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocRecordDao.findVisitTrackByRecId(recId);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史对话记录 - 获取历史访问轨迹出错 recId:"+recId,e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public List<OcHdDialogRecordForm> findHistoryRequestDetails(String beginTime, String endTime, String filter) {
		Connection conn = null;
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.ocRecordDao.findRequestDetails(beginTime, endTime, filter);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("历史对话记录 - 获取历史请求明细出错",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public Date saveVisitorCards(List<OcVisitorCardSubForm> cardForms) {
		Date lastTime = null;
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			int count=0;
			Throwable err = null;
			for(OcVisitorCardSubForm form : cardForms){
				lastTime = form.getLastChangeTime();
				// BooleanUtils.isTrue treats null as false, so a card with no ifChange value takes
				// the plain insert path.
				boolean isNew = BooleanUtils.isTrue(form.getIfChange());
				try{
					if(isNew){
						if(this.visitorCardDao.updateCard(form)==0){
							this.visitorCardDao.insertCard(form);
						}
					}else{
						this.visitorCardDao.insertCard(form);
					}
				}catch(Throwable e){
					err = e;
				}
				count++;
				if(count%30==0){
					conn.commit();
				}
			}
			conn.commit();
			if(err!=null){
				PrintInfoUtil.logError("访客名片 - 本地保存访客名片时出错", new ServerException(9600, err));
			}
		}catch(Exception e){
			PrintInfoUtil.logError("访客名片 - 本地保存访客名片时出错", e);
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return lastTime;
	}

	@Override
	public void saveVisitorCard(OcVisitorCardSubForm cardForm) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			if(this.visitorCardDao.updateCard(cardForm)==0){
				this.visitorCardDao.insertCard(cardForm);
			}
			conn.commit();
		}catch(Exception e){
			PrintInfoUtil.logError("访客名片 - 本地更新访客名片时出错", e);
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}
	
	@Override
	public void clearLocalData() {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.tdRecordDao.deleteAllRecords();
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("清除本地数据库相关数据出错！",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public Integer getRobotKnowVersion() {
		Connection conn = null;
		Integer version = 0;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			version = this.robotKnowVersionDao.findVersion();
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("查询本地知识库版本信息出错！",e);
			return version;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return version;
	}

	@Override
	public void deleteRobotKnowVersion(Integer version) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.robotKnowVersionDao.updateVersion(version);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("查询本地知识库版本信息出错！",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public void saveRobotKnow(CcRobotKnowForm robotKnowForm) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.robotKnowDao.insertKnow(robotKnowForm);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("添加知识库信息出错！",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public void deleteAllRobotKnow() {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.robotKnowDao.deleteAll();
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("删除知识库信息出错！",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public void updateRobotKnowType(Integer rkId, Integer status) {
		if(rkId==null || status==null)return;
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.robotKnowDao.updateType(rkId, status);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("修改知识库类型出错！",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public CcRobotKnowForm findRobotKnow(Integer rkId) {
		if(rkId==null)return null;
		Connection conn = null;
		CcRobotKnowForm form = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			form = this.robotKnowDao.findById(rkId);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("根据id查找知识库出错！",e);
			return form;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return form;
	}

	@Override
	public void updateRobotKnow(CcRobotKnowForm robotKnowForm) {
		// A null form returns at once; otherwise the whole form is written through updateKnow.
		if(robotKnowForm==null)return;
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.robotKnowDao.updateKnow(robotKnowForm);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("更新知识库出错！",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public void updateRobotKnowContent(Integer rkId, String title, String keywords, String answer) {
		if(rkId==null || title==null || keywords==null || answer==null)return;
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			CcRobotKnowForm form = this.robotKnowDao.findById(rkId);
			if(form!=null){
				form.setTitle(title);
				form.setAnswerContent(answer);
				form.setKeywords(keywords);
				this.robotKnowDao.updateKnow(form);
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("更新知识库出错！",e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	@Override
	public List<CcRobotKnowForm> searchRobotKnow(String folderIds, String text) {
		List<CcRobotKnowForm> list = new ArrayList<CcRobotKnowForm>();
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			list = this.robotKnowDao.search(folderIds, text);
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("查询数据库出错！",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public List<CcRobotKnowForm> findRobotKnowByKeywords(String folderIds, String keywords, Integer csId, Integer rkType) {
		List<CcRobotKnowForm> list = new ArrayList<CcRobotKnowForm>();
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			List<CcRobotKnowForm> tempList = this.robotKnowDao.findByFolders(folderIds, csId, rkType);
			if(tempList!=null){
				for(CcRobotKnowForm form : tempList){
					boolean isContaint = containsAnyKeyword(keywords,form.getKeywords());
					if(isContaint){
						list.add(form);
					}
				}
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("查询数据库 智能回复 出错！",e);
			return list;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
		return list;
	}

	@Override
	public void deleteRobotKnows(List<Integer> rkIds) {
		if(rkIds==null || rkIds.size()<1)return;
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			for(Integer rkId : rkIds){
				this.robotKnowDao.deleteById(rkId);
			}
			conn.commit();
		}catch(Exception e){
			try{
				if(conn!=null && conn!=null){
					conn.rollback();
				}
			}catch(SQLException e2){
			}
			PrintInfoUtil.logError("删除知识库出错！rkIds:"+rkIds,e);
			return;
		}finally{
			CompanyDBSource.closeConnection(conn);
		}
	}
	
	/**
	 * Splits the stored list matched on commas and returns true as soon as one piece occurs as a
	 * substring of keywords, case-sensitively and without trimming. Text "how to refund an order"
	 * with matched "refund,cancel" is true; with matched "refund, cancel" the second piece is "
	 * cancel", leading space included. A blank matched is false. An empty piece, as from ",refund"
	 * or "a,,b", matches any text, because indexOf of an empty string is 0.
	 */
	private boolean containsAnyKeyword(String keywords, String matched) {
		if(StringUtils.isBlank(matched))return false;
		String[] array = matched.split(",");
		for(String temp : array){
			if(keywords.indexOf(temp)!=-1){
				return true;
			}
		}
		return false;
	}

	@Override
	public void saveTempVisitors(List<TdVisitorInfoForm> forms) {
		Connection conn = null;
        try {
        	if(forms==null)return;
            conn = PersonDBSource.getConnection();
            conn.setAutoCommit(false);
            
            int count = 0;
            for (TdVisitorInfoForm form : forms) {
                try{
	                // 检查必要字段有效性（curCSId或preCsId至少有一个非null）
	                if (form.getCurCsId() == null && form.getPreCsId() == null) continue;
	                
	                // 删除旧记录
	                tdVisitorDao.deleteByRecId(form.getRecId());
	                
	                // 插入新记录
	                tdVisitorDao.insertVisitor(form);
	                
	                // 批量提交控制
	                if (++count % 20 == 0) {
	                    // count rises only after both the delete and the insert succeed, so
	                    // replacements, not attempts or skipped forms, drive the commits.
	                    conn.commit();
	                }
                }catch(Exception e2){
    				PrintInfoUtil.logError("批量保存临时访客信息出错！", e2);
    			}
            }
            conn.commit();
        } catch (Exception e) {
        	PrintInfoUtil.logError("批量保存临时访客信息出错", e);
        }finally{
			PersonDBSource.closeConnection(conn);
		}
    }
	
	@Override
	public void saveTempVisitor(TdVisitorInfoForm form) {
		Connection conn = null;
        try {
        	Long recId = form.getRecId();
        	if(recId==null)return;
        	// 检查必要字段有效性（curCSId或preCsId至少有一个非null）
            if (form.getCurCsId() == null && form.getPreCsId() == null) return;
            
            conn = PersonDBSource.getConnection();
            conn.setAutoCommit(false);
            
            // 删除旧记录
            tdVisitorDao.deleteByRecId(recId);
            
            // 插入新记录
            tdVisitorDao.insertVisitor(form);
            
            conn.commit();
        } catch (Exception e) {
        	PrintInfoUtil.logError("保存临时访客信息出错", e);
        }finally{
			PersonDBSource.closeConnection(conn);
		}
    }
	
	@Override
	public List<TdVisitorInfoForm> findTempVisitorsByFilter(Long csId, String timeFrom, Integer type, String mainFlag, String moreFlag){
		List<TdVisitorInfoForm> tempForms = new ArrayList<TdVisitorInfoForm>();
		try{
			tempForms = this.tdVisitorDao.findVisitorsByFilter(csId, timeFrom, type, mainFlag, moreFlag);
		}catch(Exception e2){
			PrintInfoUtil.logError("获取临时访客信息list出错", e2);
		}
		return tempForms;
	}
	
	@Override
	public List<TdVisitorInfoForm> findTempVisitorsBySite(Long csId, String timeFrom, Integer type, String siteFrom, String recIdDesc){
		List<TdVisitorInfoForm> tempForms = new ArrayList<TdVisitorInfoForm>();
		try{
			tempForms = this.tdVisitorDao.findVisitorsBySite(csId, timeFrom, type, siteFrom, recIdDesc);
		}catch(Exception e2){
			PrintInfoUtil.logError("获取临时访客信息list出错", e2);
		}
		return tempForms;
	}
	
	@Override
	public List<TdVisitorInfoForm> findTempVisitorsByQuery(String recId, Integer from, String moreFlag, String typeKey){
		List<TdVisitorInfoForm> tempForms = new ArrayList<TdVisitorInfoForm>();
		try{
			tempForms = this.tdVisitorDao.findVisitorsByQuery(recId, from, moreFlag, typeKey);
		}catch(Exception e2){
			PrintInfoUtil.logError("获取临时访客信息list出错", e2);
		}
		return tempForms;
	}
	
	@Override
	public TdVisitorInfoForm findTempVisitor(Long recId){
		try{
			TdVisitorInfoForm tempForm = this.tdVisitorDao.findByRecId(recId);
			if(tempForm!=null){
				return tempForm;
			}
		}catch(Exception e2){
			PrintInfoUtil.logError("获取临时访客信息出错", e2);
		}
		return null;
	}

}
