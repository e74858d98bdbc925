/*
 * Keeps chat dialog records and session history in local database files, each reached through a
 * PersonDBManySource: one company source (defaultSource) plus a pool of sdk sources in sources.
 * createSdkDatabases builds the files from template copies and registers each one. getSource then
 * binds every visitor id to one pool source, round-robin, and keeps the binding in sourceByKey, so
 * later reads, writes and status updates for that visitor hit the same file. Most writes go
 * through runWithSource and runOnSource, which borrow a connection, lock on the source object and
 * run a callback. History rows and cached SQL depend on createCompanyDatabase having set
 * defaultSource first.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * 功能 ：本地sdk数据库 接口
 */
public class LocalDBSDKImpl {
	
	/**
	 * Next position in sources for round-robin binding in getSource; it can run past the end and
	 * is wrapped back to 0 there.
	 */
	private int poolIndex = 0;
	/**
	 * Pool of sdk sources in the order addSource appended them; getSource picks from it, and the
	 * bulk delete and search methods walk all of it.
	 */
	private List<PersonDBManySource> sources = new ArrayList<PersonDBManySource>();
	/**
	 * Visitor id to bound source. Entries are only ever added in this class, so a visitor keeps
	 * its first source; the timeout scans iterate this map rather than the pool.
	 */
	private Map<String, PersonDBManySource> sourceByKey = new ConcurrentHashMap<String, PersonDBManySource>();
	/**
	 * Shared across instances; every call passes an explicit Connection, so it holds no connection
	 * of its own.
	 */
	private static QueryRunner queryRunner = new QueryRunner();
	/**
	 * Company database, set once by createCompanyDatabase; used when a visitor id is empty, when
	 * the pool is empty, and for all history rows.
	 */
	private PersonDBManySource defaultSource;
	/**
	 * Visitor id to records that saveRecordsBatch could not route to any source; drained by
	 * flushPendingRecords. It is a plain HashMap with no locking.
	 */
	private Map<String, List<SdkTdDialogRecordForm>> pendingRecords = new HashMap();
	/**
	 * Built on first insert and reused afterwards; the same applies to historyInsertSql.
	 */
	private String dialogRecordInsertSql;
	private String historyInsertSql;
	/**
	 * Static, so at most one sdkNum increase per process follows a locked-file error in
	 * runOnSource.
	 */
	private static boolean canRepairLock = true;
	/**
	 * Created lazily by cacheVisitorInfo and stays null until then, so each reader checks for
	 * null.
	 */
	private Map<Long, BaseVisitorInfoForm> visitorInfoCache;
	
	//单例
	public static LocalDBSDKImpl getInstance(){
		// The holder class is initialised on first access, and JVM class initialisation runs once,
		// so every caller gets the same instance.
		return TdHolder.instance;
	}
	
	//SDK创建数据库
	public void createSdkDatabases(Integer compId, Integer adminId) throws Exception {
		// Worked example: with adminId 5, sdkId is 1105, the default file is "1105__sdk.pdb", and
		// the directory is "1105/" plus the KSUtil-formatted current date plus "-sdk". With sdkNum
		// at 5, files "1105__sdk1.pdb" to "1105__sdk5.pdb" follow. That gives six pool sources,
		// because the unnumbered file is registered too.
		try {
			//创建sdk数据库
			int sdkId = adminId + 1100;
			String dcism = KSUtil.getString(Integer.valueOf(sdkId)) + "/" + KSUtil.dateToMonthMinute(new Date()) + "-sdk";
			String sdkFilename = sdkId + "__sdk.pdb";	//默认数据库文件名称
			
			try {
				// A failure here is only logged, so the company database and the numbered files
				// are still created; failures further on reach the outer catch, which logs and
				// rethrows.
				createSdkDatabase(compId,dcism,sdkFilename);
			} catch (Exception e) {
				PrintInfoUtil.print("创建默认sdk 数据库出错！",e);
			}
			
			// sdkId is passed as the directory name, so the company file lands at
			// dbPath/compId/1105/compId_SDK.cdb in the example above.
			this.createCompanyDatabase(compId,sdkId);
			//获取sdk数据库数量
			MySetupDao setupDao = MySetupDao.newInstance();
			//数据库分离设置的数据库映射数量
			int sourceCount = KSUtil.getInt(setupDao.getBaseConfigValue("sdkNum"));
			// Any stored count below 5 is raised to 5 and written back. runOnSource can raise this
			// setting after a locked-file error, so later runs create more numbered files.
			if(sourceCount < 5){
				sourceCount = 5;
				setupDao.saveBaseConfigValue("sdkNum",String.valueOf(sourceCount));
			}
			// Numbering starts at 1. Each successful createSdkDatabase appends one source, so the
			// pool grows by the number of files that pass the table check.
			for (int i = 1; i <= sourceCount; i++) {
				//建库
				String sdkFilename2 = KSUtil.getString(sdkId + "__sdk" + i + ".pdb");
				createSdkDatabase(compId,dcism,sdkFilename2);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("创建sdk数据库",e);
			throw e;
		}
	}
	
	//创建sdk 系统数据库(表)
	public boolean createSdkDatabase(Integer compId, String sdkDir, String sdkFilename) throws Exception {
		 // Always permits one retry of file creation.
		 return createSdkDatabaseFile(compId, sdkDir, sdkFilename, true);
	}

	//文件创建
	public boolean createSdkDatabaseFile(Integer compId, String sdkCatalog, String sdkFilename, boolean isCreateAgain) throws Exception {
		boolean result = false;
		//创建文件夹
		StringBuilder path = new StringBuilder();
		path.append(FileUtil.getDBPath()).append("/").append(compId).append("/").append(sdkCatalog).append("/");
		FileUtil.createPath(path.toString());
		path.append(sdkFilename);
		
		PrintInfoUtil.print("创建微客服数据库文件！file:" + path);
		File dbFile = new File(path.toString());
		//删减消息
		try {
			// A stale file is removed first, so the template copy below always starts from an
			// empty target; errors here are only logged because the next block recreates the file
			// anyway.
			if(dbFile.exists()){
				dbFile.delete();
			}
			FileUtil.createFile(dbFile);
		} catch (Exception e) {
			PrintInfoUtil.print("sdk 消息删除",e);
		}
		try {
			FileUtil.createFile(dbFile);
			//从程序目录下拷贝创建一个文件
			String initFileMsg = FileUtil.getAppConfigPath() + "/DBSDKMSG.dll";
			FileUtil.copyFile(new File(initFileMsg),new File(dbFile.getAbsolutePath()));
			// If the copy left no file or an empty one, this call returns without registering a
			// source and the retry registers its own. On the retry pass (isCreateAgain false)
			// execution falls through and the file is registered as is.
			if(!dbFile.exists() || dbFile.length() < 1){
				if(isCreateAgain){
					createSdkDatabaseFile(compId, sdkCatalog, sdkFilename, false);
					result = false;
					return result;
				}
			}
		} catch (Exception e) {
			// The partial file is deleted before the retry so the retry's existence check is not
			// misled.
			PrintInfoUtil.print("创建sdk数据库文件出错！file:" + path,e);
			dbFile.delete();
			if(isCreateAgain){
				createSdkDatabaseFile(compId, sdkCatalog, sdkFilename, false);
				result = false;
				return result;
			}
		}
		 //设置文件写状态不会只读
	       try {
	    	   // Throwable is caught so a refused permission change is logged and creation
	    	   // continues.
	    	   if (!dbFile.canWrite()) {
	    		   PrintInfoUtil.print("微客服数据库为只读状态,强行改成可写状态...");
	    		 dbFile.setWritable(true);
	    	   }
	       } catch (Throwable e) {
	    	   PrintInfoUtil.print(e);
	       }
	      
		//清空对话记录表
		String sourcePath = path.toString();
		PersonDBManySource souce = null;
		// The source is added to the pool before the check, so on failure it must be taken out
		// again. Otherwise getSource could bind visitors to a deleted file.
		souce = addSource(sourcePath);
		try {
			// clearRecords throws when the file cannot be opened or lacks DIALOGRECORD_VISITOR,
			// which is what sends control to the catch below.
			clearRecords(souce);
		} catch (Exception e) {
			PrintInfoUtil.print("创建微客服数据库文件",e);
			if( sources != null ) 
				sources.remove(souce);
			dbFile.delete();
			if(isCreateAgain){
				result = createSdkDatabaseFile( compId,  sdkCatalog,  sdkFilename, false);
			}
		}
		return result;
	}
	
	//创建公司数据库(表)
	public boolean createCompanyDatabase(Integer compId, int comId) throws Exception {
		// Once defaultSource is set, every later call returns false without touching the disk, so
		// only the first call per instance opens or creates the company file.
		if (defaultSource != null)
			return false;
		boolean isCreate = true;
		
			StringBuilder path = new StringBuilder();
			// Example: compId 7 and comId 1105 give dbPath/7/1105/7_SDK.cdb.
			path.append(FileUtil.getDBPath()).append("/").append(compId).append("/").append(comId).append("/");
			path.append(compId).append("_SDK").append(".cdb");
			PrintInfoUtil.print("创建公司数据库文件！file:" + path);
			File dbFile = new File(path.toString());
			// A non-empty existing file is reused with its rows kept, and the method returns
			// false; only a freshly copied template returns true.
			if(dbFile.exists() && dbFile.length() >= 1){
				isCreate = false;
				//设置文件写状态不会只读
			       try {
			    	   if (!dbFile.canWrite()) {
			    		   PrintInfoUtil.print("公司数据库为只读状态,强行改成可写状态...");
			    		 dbFile.setWritable(true);
			    	   }
			       } catch (Throwable e) {
			    	   PrintInfoUtil.print(e);
			       }
			}else{
				try {
					FileUtil.createFile(dbFile);
					//从程序目录下拷贝创建一个文件
					String initFileSdk = FileUtil.getAppConfigPath() + "/DBSDKHISTORY.dll";
					FileUtil.copyFile(new File(initFileSdk),new File(dbFile.getAbsolutePath()));
				} catch (Exception e) {
					PrintInfoUtil.print("创建公司数据库文件出错！file:" + path,e);
					dbFile.delete();
					// Unlike the sdk files there is no retry; the caller gets a ClientException
					// and defaultSource stays null.
					throw new ClientException("创建公司数据库文件出错！");
				}
			}
			
			defaultSource = new PersonDBManySource(path.toString());
			
			return isCreate;
			
	}
	
	//初始化sdk数据库连接池
	public void init(){
	}
	
	private int keepIndex(Connection conn, String dbType , String sqliteBasePath  , String className , Integer compId ,  int minIndex){
		return minIndex;
	}
	
	/**
	 * Appends a new source on every call, even for a path already in the pool, so recreating the
	 * same file adds a second entry for it.
	 */
	private PersonDBManySource addSource(String dbPath){
		PersonDBManySource source = null;
		if( sources != null ){
			source = new PersonDBManySource(dbPath );
			sources.add(source);
		}
		return source;
	}
	
	//获取sdk数据源
	public synchronized PersonDBManySource getSource(String dbNmae) throws SQLException, ClassNotFoundException{
		PersonDBManySource source = null;
		if( KSUtil.isEmpty(dbNmae) || sources.size() == 0){
			source = this.defaultSource;
		} else{
			source = sourceByKey.get(dbNmae);
			if(source == null){
				// The upper check also covers a pool that shrank after a removal in
				// createSdkDatabaseFile; the lower check resets a negative index to the last slot.
				if( poolIndex > sources.size() - 1 ){
					poolIndex = 0;
				} 
				if( poolIndex < 0 ){
					poolIndex = sources.size() - 1;
				}
				source = sources.get(poolIndex);
				sourceByKey.put(dbNmae, source);
				poolIndex++;
			}
		}
		return source;
	}
	
	//保存待处理消息
	public void flushPendingRecords(){
		try {
			Map<String, List<SdkTdDialogRecordForm>> pending = new HashMap<String, List<SdkTdDialogRecordForm>>(this.pendingRecords);
			// Lists are taken out before they are replayed, so records held again by
			// saveRecordsBatch stay pending. saveRecordsBatch handles its own errors.
			this.pendingRecords.clear();
			for (String vis : pending.keySet()) {
				saveRecordsBatch(vis, pending.get(vis));
			}
		} catch (Exception e) {
			// Only the copy and iteration can reach this catch, because failures inside each
			// replay are logged by saveRecordsBatch.
			PrintInfoUtil.print("缓存的临时数据",e);
		}
	}
	
	//存储数据
	public void saveRecordsBatch(final String visId,final List<SdkTdDialogRecordForm> dialogRecords){
		try {
			if (dialogRecords == null || dialogRecords.size() < 1) {
				return;
			}
			Map<PersonDBManySource, List<SdkTdDialogRecordForm>> recordsBySource = new HashMap();
			PersonDBManySource firstSource = null;
			Long firstRecId = null;
			for (SdkTdDialogRecordForm tab : dialogRecords) {
				PersonDBManySource souce = getSource(visId);
				List<SdkTdDialogRecordForm> records = (List) recordsBySource.get(souce);
				// The check repeats until a record with a non-null recId is seen, so firstSource
				// follows that record. If every recId is null, no duplicate check happens, because
				// queryLocalIds returns an empty set.
				if (firstRecId == null) {
					firstSource = souce;
					firstRecId = tab.getRecId();
				}
				if (records == null) {
					records = new ArrayList<SdkTdDialogRecordForm>();
					recordsBySource.put(souce, records);
				}
				records.add(tab);
			}
			// Reached when getSource returned null, i.e. no defaultSource yet and either an empty
			// visId or an empty pool. The caller's list object itself becomes the pending list,
			// and later batches for the same visitor are appended to it.
			if (firstSource == null) {
				if (dialogRecords != null) {
					List<SdkTdDialogRecordForm> records = (List) this.pendingRecords.get(visId);
					if (records != null) {
						records.addAll(dialogRecords);
						return;
					}
					this.pendingRecords.put(visId, dialogRecords);
				}
				return;
			}
			final Long recId = firstRecId;
			Connection idsConnection = firstSource.getConnection();
			final Set<String> existingLocalIds;
			try {
				existingLocalIds = queryLocalIds(recId, idsConnection);
			} finally {
				firstSource.closeConnection(idsConnection);
			}
			Set<Map.Entry<PersonDBManySource, List<SdkTdDialogRecordForm>>> entries = recordsBySource.entrySet();
			for (Map.Entry<PersonDBManySource, List<SdkTdDialogRecordForm>> book : entries) {
				PersonDBManySource currentSource = (PersonDBManySource) book.getKey();
				final List<SdkTdDialogRecordForm> items = (List) book.getValue();
				runOnSource(currentSource, new CallbackLocal() {
					@Override
					public void execute(Connection connection) throws Exception {
                        // Inserts are grouped into transactions; an exception leaves the
                        // uncommitted tail for runOnSource to roll back, while batches already
                        // committed stay.
                        connection.setAutoCommit(false);
                        int count = 0;
						for (SdkTdDialogRecordForm rec : items) {
							String localId = rec.getLocalId();
							//判断是否重复插入
							if (localId != null && existingLocalIds != null && existingLocalIds.size() > 0
									&& existingLocalIds.contains(localId)){
								continue;
							}
							insertDialogRecord(connection, rec);
							count++;
							// Skipped duplicates do not count. Example: 120 new rows commit at 50
							// and 100, and the final block below commits the last 20.
							if (count % 50 == 0) {
								count = 0;
								connection.commit();
							}
						}
						if(count > 0){
							connection.commit();
						}
                        connection.setAutoCommit(true);
					}
				});
			}
			recordsBySource.clear();
		} catch (Exception e) {
			PrintInfoUtil.print("批量 保存数据",e);
		}
	}
	
	//存储数据(sdk或者公司数据库)
	public void saveRecord(String visId, final Object record) {
		// Same as saveRecordWithCallback with no callback.
		saveRecordWithCallback(visId, record, null);
	}
	//带回调的存储
	public void saveRecordWithCallback(final String visId, final Object record, final KsCommCommand callback) {
		if (record == null || visId == null)
			return;
		
		CallbackLocal callbackLocal = new CallbackLocal() {
			@Override
			public void execute(Connection connection) throws Exception {
				if (record instanceof SdkTdDialogRecordForm) {
					SdkTdDialogRecordForm rec = (SdkTdDialogRecordForm) record;
					Long recId = rec.getRecId();
					String localId = rec.getLocalId();
					Set<String> localIds = queryLocalIds(recId, connection);
					// Inserts when the record has no localId or when its localId is not yet stored
					// under the same recId; the callback below runs with null either way, but only
					// if nothing before it threw.
					if (localId == null || localIds == null || localIds.size() <= 0 || !localIds.contains(localId)) {
						insertDialogRecord(connection, rec);
					}
					if (callback != null) {
					callback.doCallback(null);
					}
				} else if (record instanceof SdkTdVisitorInfoForm) {
					SdkTdVisitorInfoForm vInfo = (SdkTdVisitorInfoForm) record;
					insertVisitorInfo(connection, vInfo);
				}
			}
		};
		runWithSource(visId, callbackLocal);
	}

	//存储对话记录(sdk数据库)
	private void insertDialogRecord(Connection connection, SdkTdDialogRecordForm rec)throws Exception {
		if(KSUtil.isEmpty(dialogRecordInsertSql))
			dialogRecordInsertSql = "insert into DIALOGRECORD_VISITOR" + KSUtil.getTableColumnParms("recId,recType,senderName,addTime,recContent,msgType,localId,localStatus,senderId,curCsId,compId") + " VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		if( connection != null ){
			int index = 0;
			PrintInfoUtil.print("sql 保存临时对话记录：" + dialogRecordInsertSql);
			Object[] values = new Object[11];
			values[index++] = rec.getRecId();
			values[index++] = rec.getRecType();
			values[index++] = rec.getSenderName();
			values[index++] = KSUtil.dateToTimestampString(rec.getAddTime());
			values[index++] = rec.getRecContent();
			values[index++] = rec.getMsgType();
			values[index++] = rec.getLocalId();
			values[index++] = rec.getLocalStatus();
			values[index++] = rec.getSenderId();
			values[index++] = rec.getCurCsId();
			values[index++] = rec.getCompId();
			queryRunner.update(connection,dialogRecordInsertSql, values);
		}
	}
	
	private void insertVisitorInfo(Connection connection, SdkTdVisitorInfoForm vInfo) {
	}
	
	//获取客服、访客发送消息数
	public Integer[] countSendMessages(String visId, Long recId, BaseCustInfoForm customerInfo)
			throws Exception {
		PersonDBManySource souce = getSource(visId);
		Connection connection = souce.getConnection();
		try {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.customerSend,b.visitorSend from ");
		// Both sides are single-row count subqueries, so the comma join yields exactly one row for
		// MapHandler.
		sql.append(" (select count(*) as customerSend  from ");
		sql.append("(select recId from DIALOGRECORD_VISITOR where \"recId\"=").append(recId).append(" and (")
				.append("\"recType\"=").append(2)
				.append(" or (\"recType\"=3 and \"recContent\" like '%msg_content_flitter_ctv%'))")
				.append(" group by sender,addTime,recContent ")
				.append("))a,");
		sql.append(" (select count(*) as visitorSend from ");
		sql.append("(select recId from DIALOGRECORD_VISITOR where \"recId\"=").append(recId)
				.append(" and \"recType\"=")
				.append(1)
				.append(" group by sender,addTime,recContent ")
				.append("))b");
		PrintInfoUtil.print("sql 获取客服、访客发送消息数 sql=" + sql.toString());
		Integer[] sendNum = { Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) };
		Map map = (Map) queryRunner.query(connection,sql.toString(), new MapHandler());
		if (map != null) {
			sendNum[0] = NumberUtils.object2Integer(map.get("customerSend"));
			sendNum[1] = NumberUtils.object2Integer(map.get("visitorSend"));
		}
		sql.setLength(0);

		// Second query on the same connection: it sums recType 3 rows among rows for this customer
		// and record that match the pattern. When no row matches, MapHandler yields null and index
		// 2 stays 0.
		sql.append("select sum(case rectype when ");

		sql.append(3).append(" then 1 else 0 end) as custNum ");
		sql.append(" from DIALOGRECORD_VISITOR  where  ");
		sql.append("  customerId==").append(customerInfo.getBaseCustomerId());
		sql.append("  and  (recContent like \"┣msgwxcontent%accept%┫\" ) and ");

		sql.append(" recid=").append(recId);
		sql.append("  group by recId");
		PrintInfoUtil.print("sql 获取是否当前 接待客服 sql=" + sql.toString());

		Map custNumMap = (Map) queryRunner.query(connection,sql.toString(), new MapHandler());
		if (custNumMap != null) {
			sendNum[2] = NumberUtils.object2Integer(custNumMap.get("custNum"));
		}
		return sendNum;
		} finally {
			souce.closeConnection(connection);
		}
	}
	
	//查询临时对话记录	NEW
	public void queryRecordAsync(final String visId, final String nick, final Long recId,
			final KsCommCommand callback) {
		
			// The query runs on an Eclipse Job worker thread, and the result is handed to the
			// callback on the SWT display thread through asyncExec, so the callback may touch
			// widgets. If the query fails, runOnSource logs it and the callback is never called;
			// callback must be non-null. The job reports OK in all cases.
			Job job = new Job("queryRecord") {
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					CallbackLocal callbackLocal = new CallbackLocal() {
						@Override
						public void execute(final Connection connection) throws Exception {
							try {
								final List<SdkTdDialogRecordForm> ltabObj = queryDialogRecords(recId, nick,connection);
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										callback.doCallback(ltabObj);
									}
								});
							} catch (Exception e) {
								throw e;
							} 
						}
					};
					runWithSource(visId, callbackLocal);
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	//查询临时对话记录	OLD
	public List<SdkTdDialogRecordForm> queryRecords(String visId, String visitorName, Long recId) {
		PersonDBManySource souce = null;
		Connection connection = null;
		try {
			souce = getSource(visId);
			connection = souce.getConnection();
			return queryDialogRecords(recId, visitorName, connection);
		} catch (Exception e) {
			PrintInfoUtil.print("[queryRecordLocal]查詢 SDK对话记录 visId:" + visId + " visitorName:" + visitorName + "  recId:" + recId, e);
			return null;
		} 
		finally {
			if ((souce != null) && (connection != null))
				souce.closeConnection(connection);
		}
	}

	/**
	 * When nick is non-empty, recType 1 rows show nick as senderName through a bound parameter,
	 * and other rows keep their stored name. recType 6 rows are left out. Grouping on
	 * coalesce(localId, addTime, recContent) returns one row per localId, so two rows sharing
	 * localId "a" come back once; rows without localId group by addTime. Results are ordered by
	 * addTime, then id.
	 */
	private List<SdkTdDialogRecordForm> queryDialogRecords(Long recId, String nick,
			Connection connection) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select id,recId,");
		if (nick == null) {
			nick = "";
		}
		String paramString = StringUtils.replaceChars(nick, "'", "'");
		if (!"".equals(paramString)) {

			sql.append(" case recType when ").append(1);

			sql.append(" then ? else senderName end as senderName, ");
		} else {
			sql.append(" senderName, ");
		}
		sql.append(
				" recType,recContent,addTime,localId,localStatus,senderId  ").append(
						"from DIALOGRECORD_VISITOR where recId=").append(recId);
		sql.append(" and recType<>").append(6);
		sql.append(" group by coalesce(localId,addTime,recContent)");
		sql.append(" order by addTime asc ,id asc");
		PrintInfoUtil.print("sql 查找临时对话记录：" + sql);
		//没有昵称时语句中没有占位符
		Object[] params = "".equals(paramString) ? new Object[0] : new String[] { paramString };
		List<SdkTdDialogRecordForm> dialogRecordOlds = (List) queryRunner.query(
				connection,
				sql.toString(),
				params,
				new BeanListHandler(SdkTdDialogRecordForm.class));
		return dialogRecordOlds;
	}

	//查询最早一条对话记录
	public SdkTdDialogRecordForm queryFirstRecord(String visId, Long recId) {
		PersonDBManySource souce = null;
		Connection connection = null;
		try {
			if( KSUtil.isEmpty(visId) ){
				souce = this.defaultSource;
			} else{
				souce = getSource(visId);
			}
			// If getSource returned null this throws inside the try, and the finally skips the
			// close because connection is still null.
			connection = souce.getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("select recId , addTime  from DIALOGRECORD_VISITOR where recId=" + recId);
			sql.append("   order by addTime asc ,id asc ");
			sql.append(" limit 0,1");
			PrintInfoUtil.print("sql 查询第一条消息 ：" + sql);
			List<SdkTdDialogRecordForm> dialogRecords = (List) queryRunner.query(connection, sql.toString(),
					new BeanListHandler(SdkTdDialogRecordForm.class));
			if (dialogRecords != null && dialogRecords.size() > 0) {
				return (SdkTdDialogRecordForm) dialogRecords.get(0);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("查询第一条消息",e);
		} finally {
			if (connection != null) {
				souce.closeConnection(connection);
			}
		}
		return null;
	}

	//查询临时访客记录 访客如果发送相同内容，不记录存储到数据库中(localId重复)
	private Set<String> queryLocalIds(Long recId, Connection connection) throws Exception {
		Set<String> localIds = new HashSet();
		if (recId == null) {
			return localIds;
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select localId from DIALOGRECORD_VISITOR where recId=" + recId);
		sql.append(" and localId is not null");

		PrintInfoUtil.print("sql 查找临时对话记录：" + sql);
		List<Object[]> dialogRecordOlds = (List) queryRunner.query(connection, sql.toString(),new ArrayListHandler());
		if (dialogRecordOlds != null) {
			for (Object[] oldValue : dialogRecordOlds) {
				localIds.add((String) oldValue[0]);
			}
		}
		PrintInfoUtil.print("sql 查找临时对话记录 localId：" + localIds);
		return localIds;
	}
	
	//清除所有数据
	public void deleteAllRecords() {
		if (sources == null)
			return;
		for (PersonDBManySource souce : sources) {
			Connection connection = null;
			try {
				connection = souce.getConnection();
				queryRunner.update(connection, "delete from DIALOGRECORD_VISITOR");
			} catch (Exception e) {
				if (connection != null)
					try {
						connection.rollback();
					} catch (SQLException localSQLException1) {
					}
			} finally {
				if (souce != null)
					souce.closeConnection(connection);
			}
		}
	}
	
	//清除单位数据库对话消息
	public void clearRecords(PersonDBManySource souce) throws Exception {
		if (souce == null)
			return;
		Connection connection = souce.getConnection();
		try {
			queryRunner.update(connection, "delete from DIALOGRECORD_VISITOR");
		} finally {
			souce.closeConnection(connection);
		}
	}
	
	//删除未发送成功消息
	public void deleteUnsentRecords() {
		if (sources == null)
			return;
		for (PersonDBManySource souce : sources) {
			Connection connection = null;
			try {
				connection = souce.getConnection();
				queryRunner.update(connection,"delete from DIALOGRECORD_VISITOR where localStatus<>" + 10
								+ " or localStatus is null");
			} catch (Exception e) {
				if (connection != null)
					try {
						connection.rollback();
					} catch (SQLException localSQLException1) {
					}
			} finally {
				if (souce != null)
					souce.closeConnection(connection);
			}
		}
	}
	
	//保存客服消息(保存到公司数据库)
	public void saveHistory(final String visId, final Object record) {
		if (record == null)
			return;
		Job job = new Job("saveHistoryData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (record instanceof SdkHdVisitorInfoForm) {
						SdkHdVisitorInfoForm vInfo = (SdkHdVisitorInfoForm) record;
						Connection connection = defaultSource.getConnection();
						try {
							insertHistoryRecord(connection, vInfo);
						} finally {
							defaultSource.closeConnection(connection);
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	//SDK保存客服消息
	private void insertHistoryRecord(Connection connection, SdkHdVisitorInfoForm vInfo)throws Exception {
		if (KSUtil.isEmpty(historyInsertSql)) {
			historyInsertSql = "insert into SDK_HDVISIORINFO"
					+ KSUtil.getTableColumnParms("recId,visitorId,visitorName,curStatus,compId,appId,appEdition,appName,appVersion,requestType,endType,dialogType,firstVisitTime,curVisitTime,curEndTime,firstCsId,curCusId,joinCsIds,sourceProvince,sourceIp,totalVisitTime,questionId,groupId,preRecId,preDialogId,preVisitTime,preDialogTime,preCsId,serviceEvaluate,cusTypeId,appSys,appDevice,remark,userAgent,responseTime,visitorSendNum,csSendNum,diaLong");
			StringBuffer sb = new StringBuffer();
			sb.append(" VALUES(?,?,?,?,?,");
			sb.append("?,?,?,?,?,");
			sb.append("?,?,?,?,?,");
			sb.append("?,?,?,?,?,");
			sb.append("?,?,?,?,?,");
			sb.append("?,?,?,?,?,");
			sb.append("?,?,?,?,?,");
			sb.append("?,?,?");
			sb.append(")");
			historyInsertSql = historyInsertSql + sb.toString();
		}
		if (connection != null) {
			PrintInfoUtil.print("sql saveHistoryRecord 保存历史对话记录：" + historyInsertSql);
			int index = 0;
			Object[] values = new Object[38];
			values[(index++)] = vInfo.getRecId();
			values[(index++)] = vInfo.getVisitorId();
			values[(index++)] = vInfo.getVisitorName();
			values[(index++)] = vInfo.getCurStatus();
			values[(index++)] = vInfo.getCompId();
			values[(index++)] = vInfo.getAppId();
			values[(index++)] = vInfo.getAppEdition();
			values[(index++)] = vInfo.getAppName();
			values[(index++)] = vInfo.getAppVersion();
			values[(index++)] = vInfo.getRequestType();
			values[(index++)] = vInfo.getEndType();
			values[(index++)] = vInfo.getDialogType();
			values[(index++)] = KSUtil.dateToTimestampString(vInfo.getFirstVisitTime());
			values[(index++)] = KSUtil.dateToTimestampString(vInfo.getCurVisitTime());
			values[(index++)] = KSUtil.dateToTimestampString(vInfo.getCurEndTime());
			values[(index++)] = vInfo.getFirstCsId();
			values[(index++)] = vInfo.getCurCsId();
			values[(index++)] = vInfo.getJoinCsIds();
			values[(index++)] = vInfo.getSourceProvince();
			values[(index++)] = vInfo.getSourceIp();
			values[(index++)] = vInfo.getTotalVisitTime();
			values[(index++)] = vInfo.getQuestionId();
			values[(index++)] = vInfo.getGroupId();
			values[(index++)] = vInfo.getPreRecId();
			values[(index++)] = vInfo.getPreDialogId();
			values[(index++)] = KSUtil.dateToTimestampString(vInfo.getPreVisitTime());
			values[(index++)] = KSUtil.dateToTimestampString(vInfo.getPreDialogTime());
			values[(index++)] = vInfo.getPreCsId();
			values[(index++)] = vInfo.getServiceEvaluate();
			values[(index++)] = vInfo.getCusTypeId();
			values[(index++)] = vInfo.getAppSys();
			values[(index++)] = vInfo.getAppDevice();
			values[(index++)] = vInfo.getRemark();
			values[(index++)] = vInfo.getUserAgent();
			values[(index++)] = vInfo.getResponseTime();
			values[(index++)] = vInfo.getVisitorSendNum();
			values[(index++)] = vInfo.getCsSendNum();
			values[(index++)] = vInfo.getDiaLong();
			queryRunner.update(connection,historyInsertSql, values);
		}
	}
	//获取 会话记录
	public SdkHdVisitorInfoForm getHistoryRecord(String visId, Long recId){
		SdkHdVisitorInfoForm sdkTduForm = null;
		try {
			Connection connection = defaultSource.getConnection();
			try {
				sdkTduForm = queryHistoryRecord(recId, connection);
			} finally {
				defaultSource.closeConnection(connection);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return sdkTduForm;
	}
	/**
	 * curEndTime, firstCsId, curCusId, joinCsIds, sourceProvince and sourceIp are not selected, so
	 * those properties stay unset on the result. BeanHandler maps only the first matching row.
	 */
	private SdkHdVisitorInfoForm queryHistoryRecord(Long recId, Connection connection)throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select id,recId,");
		sql.append("visitorId,visitorName,curStatus,compId,appId,appEdition,");
		sql.append("appName,appVersion,requestType,endType,dialogType,firstVisitTime,curVisitTime,");
		sql.append("totalVisitTime,questionId,groupId,preRecId,preDialogId,preVisitTime,preDialogTime,preCsId,");
		sql.append("serviceEvaluate,cusTypeId,appSys,appDevice,remark,userAgent,");
		sql.append("responseTime,visitorSendNum,csSendNum,diaLong");
		sql.append(" from SDK_HDVISIORINFO where recId=" + recId);
		PrintInfoUtil.print("sql 查询历史对话记录：" + sql);
		return (SdkHdVisitorInfoForm) queryRunner.query(connection,sql.toString(), new BeanHandler(SdkHdVisitorInfoForm.class));
	}
	
	/**
	 * An empty visId goes straight to defaultSource, and any other goes through getSource so the
	 * visitor's binding is created or reused. Errors from getSource are logged here, and callback
	 * errors inside runOnSource.
	 */
	private void runWithSource(String visId, CallbackLocal dmMicroLocal) {
		if( KSUtil.isEmpty(visId) ){
			try {
				runOnSource(this.defaultSource, dmMicroLocal);
			} catch (Exception e) {
				PrintInfoUtil.print("dmMicroLocal 保存数据 visId ",e);
			}
		}else{
			try {
				runOnSource(this.getSource(visId), dmMicroLocal);
			} catch (Exception e) {
				PrintInfoUtil.print("dmMicroLocal 保存数据 visId ",e);
			}
		}
	}
	
	/**
	 * The connection is taken before locking, and the callback then runs while holding the
	 * source's monitor. Callbacks on one source, and the timeout scans, which lock the same
	 * object, therefore run one at a time. No exception reaches the caller: each one triggers a
	 * rollback and is logged.
	 */
	private void runOnSource(PersonDBManySource souce, CallbackLocal dmMicroLocal) {
		Connection connection = null;
		try {
			connection = souce.getConnection();
			synchronized(souce){
				dmMicroLocal.execute(connection);
			}
		} catch (Throwable e) { 
			if (connection != null)
				try {
					connection.rollback();
				} catch (SQLException localSQLException1) {
				}
			// The first SQLException mentioning a locked database file raises the stored sdkNum: 0
			// or less becomes 1, and 5 becomes 6. The flag then blocks further increases for this
			// process. The new count takes effect only when createSdkDatabases runs again.
			if ((canRepairLock)
					&& ((e instanceof SQLException))) {
				String message = e.getMessage();
				if ((message != null)
						&& (message.contains("The database file is locked")) ) {
					MySetupDao setupDao = MySetupDao.newInstance();
					int sdkNum = KSUtil.getInt(setupDao.getBaseConfigValue("sdkNum"));
					if(sdkNum < 1){
						sdkNum = 1;
					} else{
						sdkNum += 1;
					}
					setupDao.saveBaseConfigValue("sdkNum",String.valueOf(sdkNum));
					canRepairLock = false;
				}
			}
			PrintInfoUtil.print("dmMicroLocal 保存数据 dbNmae", e);
		} finally {
			if (souce != null)
				souce.closeConnection(connection);
		}
	}
	
	//内部类(基于SDK)
		private static class TdHolder {
			private static LocalDBSDKImpl instance = new LocalDBSDKImpl();	//SDK实例对象
		}
	
	/**
	 * Work done against a borrowed connection; it may throw any Throwable because runOnSource
	 * catches Throwable.
	 */
	private static interface CallbackLocal {
		public abstract void execute(Connection connection)  throws Throwable;
	}
	
	//缓存访客会话信息
	public void cacheVisitorInfo(BaseVisitorInfoForm vInfo) {
		if (vInfo == null) {
			return;
		}
		if (this.visitorInfoCache == null) {
			this.visitorInfoCache = new HashMap<Long, BaseVisitorInfoForm>();
		}
		Long recId = vInfo.getBaseRecId();
		this.visitorInfoCache.put(recId, vInfo);
	}

	/**
	 * Null when nothing was ever cached or the id has no entry.
	 */
	public BaseVisitorInfoForm getCachedVisitorInfo(Long recId) {
		if (this.visitorInfoCache == null) {
			return null;
		}
		return (BaseVisitorInfoForm) this.visitorInfoCache.get(recId);
	}

	public void removeCachedVisitorInfo(Long recId) {
		if ((this.visitorInfoCache == null) || (!this.visitorInfoCache.containsKey(recId))) {
			return;
		}
		this.visitorInfoCache.remove(recId);
	}
	
	//获取超时 消息记录
	public List<SdkTdDialogRecordForm> getTimeoutRecords(long outTime) {
		List<SdkTdDialogRecordForm> dialogRecords = new ArrayList<SdkTdDialogRecordForm>();
		for (String key : this.sourceByKey.keySet()) {
			PersonDBManySource souce = this.sourceByKey.get(key);
			synchronized (souce) {
				Connection connection = null;
				try {
					connection = souce.getConnection();
					String sql = "";
					if(outTime == 0){
						sql = "select a.* from DIALOGRECORD_VISITOR a where \"localStatus\"=" + 10;
					} else{
						// julianday gives days, so multiplying each side by 86400 turns the
						// difference between local now and addTime into seconds.
						sql = "select a.*,julianday(datetime('now','localtime'))*86400-julianday(addTime)*86400 difTime from DIALOGRECORD_VISITOR a where \"localStatus\"=" + 10 +" and difTime>="+outTime + " order by \"addTime\" asc";
					}
					List<SdkTdDialogRecordForm> temp = (List<SdkTdDialogRecordForm>) queryRunner.query(connection,sql,
							new BeanListHandler(SdkTdDialogRecordForm.class));
					if (temp != null) {
						dialogRecords.addAll(temp);
					}
				} catch (Exception localException) {
				} finally {
					if (connection != null)
						souce.closeConnection(connection);
				}
			}
		}
		return dialogRecords;
	}

	//统计超时 消息数量
	public int countTimeoutMessages(long outTime) {
		int sendNum = 0;
		for (String key : this.sourceByKey.keySet()) {
			PersonDBManySource souce = this.sourceByKey.get(key);
			synchronized (souce) {
				Connection connection = null;
				try {
					connection = souce.getConnection();
					String sql = "";
					if(outTime == 0){
						sql = "select count(recId) from DIALOGRECORD_VISITOR a where \"localStatus\"=" + 10;
					} else{
						sql = "select count(recId),julianday(datetime('now','localtime'))*86400-julianday(addTime)*86400 difTime from DIALOGRECORD_VISITOR a where \"localStatus\"=" + 10 +" and difTime>="+outTime + " order by \"addTime\" asc";
					}
					PrintInfoUtil.print("获取客服发送给访客的超时消息num Sql：" + sql);
					PreparedStatement prepareStatement = connection.prepareStatement(sql.toString());
					ResultSet resultSet = prepareStatement.executeQuery();
					int r = 0;
					while (resultSet.next()) {
						sendNum += resultSet.getInt(1);
					}
				} catch (Exception localException) {
				} finally {
					if (connection != null) 
						souce.closeConnection(connection);
				}
			}
		}
		return sendNum;
	}
	
	//更新临时对话记录
	public void updateLocalRecordStatus(String visId, String localId, Date addTime, Integer localStatus, int recType) throws Exception {
		if (visId == null)
			return;
		PersonDBManySource souce = getSource(visId);

		Connection connection = souce.getConnection();
		try {
		if (connection != null) {
			String sql = "";
			Object[] params = null;
			if (addTime == null) {
				sql = "update DIALOGRECORD_VISITOR set \"localStatus\"=? where \"localId\"=? and \"recType\"=?";

				params = new Object[] { localStatus, localId, Integer.valueOf(recType) };
			} else {
				sql = "update DIALOGRECORD_VISITOR set \"addTime\"=?,\"localStatus\"=? where \"localId\"=? and \"recType\"=?";

				params = new Object[] { KSUtil.dateToTimestampString(addTime), localStatus, localId,
						Integer.valueOf(recType) };
			}
			PrintInfoUtil.print("sql 更新本地临时对话记录：" + sql);
			queryRunner.update(connection,sql, params);
		}
		} finally {
			souce.closeConnection(connection);
		}
	}
	
	//查询临时记录
	public SdkTdDialogRecordForm queryLocalRecord(String visId, String localId, String recId){
		PersonDBManySource souce = null;
		Connection connection = null;
		try {
			if (visId == null)
				return null;
			souce = getSource(visId);
			connection = souce.getConnection();
			
			if (connection != null) {
				String sql = "select * from  DIALOGRECORD_VISITOR where \"localId\"=? and \"recId\"=?";
				Object[] params = new Object[] {localId,recId};
				
				PrintInfoUtil.print("sql 更新本地临时对话记录：" + sql);
				return (SdkTdDialogRecordForm) queryRunner.query(connection,sql, new BeanHandler(SdkTdDialogRecordForm.class),params);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		} finally {
			if (souce != null)
				souce.closeConnection(connection);
		}
			return null;
	}
	//更新临时对话记录
	public void updateLocalRecordStatusAlt(String visId, String localId, Date addTime, Integer localStatus, int recType) throws Exception {
		if (visId == null)
			return;
		PersonDBManySource souce = getSource(visId);

		Connection connection = souce.getConnection();
		try {
		if (connection != null) {
			String sql = "";
			Object[] params = null;
			if (addTime == null) {
				sql = "update DIALOGRECORD_VISITOR set \"localStatus\"=? where \"localId\"=? and \"recType\"=?";

				params = new Object[] { localStatus, localId, Integer.valueOf(recType) };
			} else {
				sql = "update DIALOGRECORD_VISITOR set \"addTime\"=?,\"localStatus\"=? where \"localId\"=? and \"recType\"=?";

				params = new Object[] { KSUtil.dateToTimestampString(addTime), localStatus, localId,
						Integer.valueOf(recType) };
			}
			PrintInfoUtil.print("sql 更新本地临时对话记录：" + sql);
			queryRunner.update(connection, sql, params);
		}
		} finally {
			souce.closeConnection(connection);
		}
	}
	
	/**
	 * Returns the cache map itself, so changes made by the caller act on the cache; it is null
	 * until cacheVisitorInfo first runs.
	 */
	public Map<Long, BaseVisitorInfoForm> getVisitorInfoCache() {
		return this.visitorInfoCache;
	}
	
	//根据消息内容 查找 消息record Id
	public List<Long> queryRecordIdsByContent(int searchType, String content)  throws Exception {
		if( sources == null || sources.size() < 1 ){
			return null;
		}
		List<Long> recIds = new ArrayList<Long>();
		StringBuffer sql = new StringBuffer();
		sql.append("select recId  from DIALOGRECORD_VISITOR  where recContent like ?");
		if(searchType ==4){
			sql.append(" and recType= ").append(4);
		} else{
			sql.append(" and (recType = ").append(1);
			sql.append(" or  recType =").append(2).append(" )");
		}
		for (PersonDBManySource souce : this.sources) {
			// This call is outside the try, so a failed connection ends the whole search with an
			// exception, while a failed query only skips that source.
			Connection connection = souce.getConnection();
			try {
				PreparedStatement prepareStatement = connection.prepareStatement(sql.toString());
				prepareStatement.setString(1, "%" + content + "%");
				ResultSet resultSet = prepareStatement.executeQuery();
				Long recId = null;
				while (resultSet.next()) {
					recId = resultSet.getLong(1);
					if (!recIds.contains(recId))
						recIds.add(recId);
				}
			} catch (Exception localException) {
			} finally {
				if (connection != null) 
					souce.closeConnection(connection);
			}
		}
		return recIds;
	}
	//更新内容记录
	public void updateRecordContent(String visId,SdkTdDialogRecordForm dialog) throws Exception {
		if (visId == null) return;
		PersonDBManySource souce = getSource(visId);
		Connection connection = souce.getConnection();
		try {
		if (connection != null) {
			String sql = "update DIALOGRECORD_VISITOR set \"recContent\"=?  where \"localId\"=? and   \"recId\"=? ";
			Object[] params = new Object[] { dialog.getRecContent(),  dialog
					.getLocalId() ,dialog.getRecId()};
			PrintInfoUtil.print("sql 更新本地临时对话记录：" + sql);
			queryRunner.update(connection, sql,params);
		}
		} finally {
			souce.closeConnection(connection);
		}
	}
	/**
	 * Sets fixed recType 11 and msgType 803, plus curCsId from oldcsId, on the row with this recId
	 * and localId. A null recId does nothing.
	 */
	public void updateRecordType(String visId, Long recId,Long localId, String returnOperator, Integer oldcsId)
			 throws Exception {
		if( recId == null ) return;
		PersonDBManySource souce = getSource(visId);
		Connection connection = souce.getConnection();
		try {
		if (connection != null) {
			//更新临时对话记录类型
			StringBuffer sql = new StringBuffer();
			sql.append("update DIALOGRECORD_VISITOR set ");
			sql.append("recType=?,msgType=? ,curCsId=? ");
			// localId is written into the SQL text; a null localId yields "localId=null", which
			// matches no rows, so nothing is updated.
			sql.append(" where recId=").append(recId).append(" and localId="+localId);
			String sqlStr = sql.toString();
			PrintInfoUtil.print("sql  修改消息记录类型修改:" + sqlStr);
			Object[] params = new Object[] { Integer.valueOf(11),
					Integer.valueOf(803), oldcsId };
			queryRunner.update(connection, sqlStr,
					params);
		}
		} finally {
			souce.closeConnection(connection);
		}
	}
}
