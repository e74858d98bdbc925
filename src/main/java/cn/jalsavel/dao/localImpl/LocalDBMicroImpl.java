/*
 * Manages local database files for dialog records: per-user files created by
 * createMicroDbWithRetry into sources, and one company file set by createCompanyDb into
 * companySource. getSourceFor pins each visitor key to one per-user source in round-robin order,
 * and an empty key falls back to the company file. Writes go through runWithSource and
 * runWithConnection, which open a connection, lock the source object while the task runs, roll
 * back and log on failure, and close the connection in a finally block. Batches that find no
 * source are parked in pendingRecords until flushPendingRecords replays them. The class also keeps
 * in-memory visitor state (the dialog list, removed visitors, deferred waiting visitors, entry
 * times and visitor info) and runs slow work in Eclipse Jobs, returning UI callbacks through
 * Display.asyncExec.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogInfoHisForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class LocalDBMicroImpl {

	/**
	 * Next position in sources to hand to a visitor key that has no pinned source yet;
	 * getSourceFor wraps it back to 0 once it passes the last index.
	 */
	private int rrIndex = 0;

	/**
	 * Per-user sources in creation order; addSource appends to it, getSourceFor cycles over it,
	 * and the delete and keyword-search methods visit every entry.
	 */
	private List<PersonDBManySource> sources = new ArrayList<PersonDBManySource>();
	/**
	 * Read from LocalSourceCtrl when the singleton is built; used only to turn visitor names into
	 * display labels.
	 */
	private LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();

	/**
	 * Visitor key to pinned source, so all records of one visitor go to the same file. The timeout
	 * scans iterate this map, so they only see sources that have already been handed out.
	 */
	private Map<String, PersonDBManySource> sourceByKey = new ConcurrentHashMap<String, PersonDBManySource>();

	/**
	 * Shared QueryRunner built without a DataSource, so each call here passes its own Connection.
	 */
	private static QueryRunner queryRunner = new QueryRunner();

	/**
	 * Set once by createCompanyDb and used for empty visitor keys and all history reads and
	 * writes; it stays null until then.
	 */
	private PersonDBManySource companySource;
	/**
	 * Record batches that found no source, keyed by wxId; a plain HashMap, drained only by
	 * flushPendingRecords.
	 */
	private Map<String,List<WxDialogRecordForm>> pendingRecords = new HashMap<String,List<WxDialogRecordForm>>();

	/**
	 * Insert statements are built on first use and reused by later inserts.
	 */
	private String insertDialogSql;
	private String insertHistorySql;

	/**
	 * Static, so once a locked-file error bumps the microNum setting, runWithConnection stops
	 * doing so for the rest of the process.
	 */
	private static boolean lockCheckEnabled = true;
	/**
	 * A CopyOnWriteArrayList, so loops can remove entries while iterating; addVisitor puts the
	 * newest visitor at index 0.
	 */
	private List<WxVisitorDialogForm> visitorList = new CopyOnWriteArrayList<WxVisitorDialogForm>();

	/**
	 * Keyed by lastRecId; only filled when findAndRemoveVisitor is called with cacheRemoved set.
	 */
	private Map<Long, WxVisitorDialogForm> removedVisitorCache = new HashMap<Long, WxVisitorDialogForm>();

	/**
	 * 暂缓接入的等待访客 (lastRecId, 等待访客)，不计入等待接入数，也不在等待列表里显示
	 */
	private Map<Long, WxVisitorWaitingForm> waitingMap = new ConcurrentHashMap<Long, WxVisitorWaitingForm>();
	/**
	 * First recorded entry time per baseRecId; synchronized because recordEnterTime writes it from
	 * Job threads.
	 */
	private Map<Long, Date> enterTimes = Collections.synchronizedMap(new HashMap<Long, Date>());

	/**
	 * Created lazily by cacheVisitorInfo, so getters must handle a null map.
	 */
	private Map<Long, BaseVisitorInfoForm> visitorInfoMap;

	/**
	 * Shared counter for nickname suffixes; it starts at 1 and only grows.
	 */
	private long nickSeq = 1;

	/**
	 * Holder idiom: TdHolder is initialized on the first call, and JVM class initialization
	 * creates exactly one instance.
	 */
	public static LocalDBMicroImpl getInstance(){
		return TdHolder.instance;
	}

	public boolean createMicroDb(Integer compId,String iconPath,String userName) throws Exception{
		return createMicroDbWithRetry(compId,iconPath,userName,true);
	}

	/**
	 * Builds DBPath[/compId][/iconPath]/userName_MC.pdb, for example DBPath/7/a_MC.pdb for compId
	 * 7, no iconPath and user "a". It replaces any old file with a copy of the template, registers
	 * it as a source, then empties its dialog table. Each retry passes allowRetry=false, so at
	 * most one retry happens and the nested call cannot start another.
	 */
	public boolean createMicroDbWithRetry(Integer compId,String iconPath,String userName,boolean allowRetry) throws Exception{
		boolean retryScheduled = false;
		StringBuilder sb = new StringBuilder();
		sb.append(FileUtil.getDBPath());
	    if(compId!=null){
	    	sb.append("/").append(compId);
	    }
	    // The iconPath directory level is added only when iconPath is neither null nor empty.
	    if(iconPath!=null && !"".equals(iconPath)){
	    	 sb.append("/").append(iconPath);
	    }
	    // Creates the directory chain before the file name is appended, so the file can be created
	    // inside it.
	    FileUtil.createPath(sb.toString());
		sb.append("/").append(userName).append("_MC.pdb");
		String path = sb.toString();
		PrintInfoUtil.print("创建微客服数据库文件！file:"+ path);
		File file = new File(path);
		try {
			// The old file is deleted so every run starts from a fresh template copy; failures
			// here are only logged.
			if(file.exists()){
				file.delete();
			}
			FileUtil.createFile(file);
		} catch (Exception e) {
			PrintInfoUtil.print("微信客服删除库文件：" + path, e);
		}
		try {
			// Runs again outside the first try, so a failure here reaches the retry handling below
			// instead of just being logged.
			FileUtil.createFile(file);
			String configPath = FileUtil.getAppConfigPath() + "/DBMICRO.dll";
			FileUtil.copyFile(new File(configPath), new File(file.getAbsolutePath()));
			// A missing or zero-length copy counts as a failure; the nested call registers the
			// source itself, so this call returns without adding one.
			if((!file.exists() || file.length()<1) && allowRetry){
				createMicroDbWithRetry(compId,iconPath,userName,false);
				return false;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("创建微客服数据库文件出错！file:"+ path, e);
			// The partial file is removed before the retry so the nested call starts from scratch.
			file.delete();
			if(allowRetry){
				createMicroDbWithRetry(compId,iconPath,userName,false);
				return false;
			}
		}
		PersonDBManySource source;
		try {
			// Making the file writable is best effort; any Throwable is logged and creation
			// continues.
			if(!file.canWrite()){
				PrintInfoUtil.print("微客服数据库为只读状态,强行改成可写状态...");
				file.setWritable(true);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
		// The source is registered before the clear; if the clear throws, it is removed again so
		// getSourceFor cannot hand out the broken file.
		source = addSource(path);
		try {
			this.clearSourceRecords(source);
		} catch (Exception e) {
			PrintInfoUtil.print("创建微客服数据库文件",e);
			if(sources!=null){
				sources.remove(source);
			}
			file.delete();
			if(allowRetry){
				retryScheduled = createMicroDbWithRetry(compId,iconPath,userName,false);
			}
		}
		return retryScheduled;
	}

	/**
	 * Uses DBPath/compId/companyId_MC.cdb. Returns true only when the file was just created from
	 * the template, false when an existing non-empty file is reused or companySource is already
	 * set. A failed copy deletes the file and throws ClientException, which leaves companySource
	 * null.
	 */
	public boolean createCompanyDb(Integer compId,int companyId) throws Exception{
		boolean shouldInitialize = true;
		if(companySource!=null) {
			return false;
		}
		String path = FileUtil.getDBPath() + "/" + compId + "/"+ companyId + "_MC.cdb";
		PrintInfoUtil.print("创建公司数据库文件！file:"+ path);
		File file = new File(path);
		if(!file.exists() || file.length()<1){
			try {
				FileUtil.createFile(file);
				String configPath = FileUtil.getAppConfigPath() + "/DBMHISTORY.dll";
				FileUtil.copyFile(new File(configPath), new File(file.getAbsolutePath()));
			} catch (Exception e) {
				PrintInfoUtil.print("创建公司数据库文件出错！file:"+ path, e);
				file.delete();
				throw new ClientException("创建公司数据库文件出错！");
			}

		}else{
			shouldInitialize = false;
			try {
				if(!file.canWrite()){
					PrintInfoUtil.print("公司数据库为只读状态,强行改成可写状态...");
					file.setWritable(true);
				}
			} catch (Throwable e) {
				PrintInfoUtil.print(e);
			}
		}
		companySource = new PersonDBManySource(path);
		return shouldInitialize;
	}


	public void onReset() {

	}

	private int passThrough(Connection connection, String sql, String microId, String wId, Integer compId, int value){
		return value;
	}

	private PersonDBManySource addSource(String path){
		PersonDBManySource newSource = null;
		if(sources!=null){
			newSource = new PersonDBManySource(path);
			sources.add(newSource);
		}
		return newSource;
	}

	/**
	 * Synchronized so reading and advancing rrIndex and pinning a key happen together. With 3
	 * sources and rrIndex 0, keys A, B and C get sources 0, 1 and 2; for D, rrIndex 3 exceeds 2,
	 * resets to 0, and D gets source 0. Later calls for A return the pinned source. An empty key
	 * or an empty list returns companySource, which may still be null.
	 */
	public synchronized PersonDBManySource getSourceFor(String visId) throws SQLException, ClassNotFoundException{
		Object result = null;
		if (KSUtil.isEmpty(visId)||sources.size()==0) {
			result = companySource;
		} else {
			result = sourceByKey.get(visId);
			if(result==null){
				if(rrIndex > sources.size()-1){
					rrIndex = 0;
				}
				// Keeps a negative index in range by starting from the last source.
				if(rrIndex<0){
					rrIndex = sources.size()-1;
				}
				result = sources.get(rrIndex);
				sourceByKey.put(visId, (PersonDBManySource)result);
				rrIndex++;
			}
		}
		return (PersonDBManySource)result;
	}

	/**
	 * Empties the whole buffer, then replays each parked list through saveRecordsBatch.
	 */
	public void flushPendingRecords() {
		try {
			// The map is copied and cleared before the replay because saveRecordsBatch can park
			// lists back into pendingRecords while the loop is running.
			Map<String,List<WxDialogRecordForm>> parked = new HashMap<String,List<WxDialogRecordForm>>(pendingRecords);
			pendingRecords.clear();
			for (String wxId : parked.keySet()) {
				saveRecordsBatch(wxId, parked.get(wxId));
			}
		} catch (Exception e) {
			PrintInfoUtil.print("缓存的临时数据", e);
		}
	}

	/**
	 * Groups the records by source, loads the localIds already stored for the first record's recId
	 * once, then inserts only unseen records in each group. It commits every 50 inserts and once
	 * for the rest; for example, 120 new records commit at 50, at 100, and then the last 20. When
	 * no source is found, the list is parked in pendingRecords. Exceptions are logged and not
	 * rethrown.
	 */
	public void saveRecordsBatch(String wxId,List<WxDialogRecordForm> list){
		try {
			if(list==null || list.size()<1){
				return;
			}
			Map<PersonDBManySource,List<WxDialogRecordForm>> dbMap = new HashMap<PersonDBManySource,List<WxDialogRecordForm>>();
			Long recId = null;
			PersonDBManySource mapSource = null;
			for (WxDialogRecordForm rr : list) {
				// Every call uses the same wxId, so after the first call pins it, all records
				// normally fall into a single group.
				PersonDBManySource wDml = this.getSourceFor(wxId);
				List<WxDialogRecordForm> wrList = dbMap.get(wDml);
				if(recId==null || wDml==null){//选择第一个能用的source
					mapSource = wDml;
					recId = rr.getRecId();
				}
				if(wrList==null){
					wrList = new ArrayList<WxDialogRecordForm>();
					dbMap.put(wDml, wrList);
				}
				wrList.add(rr);
			}
			if(mapSource==null){
				mapSource = this.getSourceFor(wxId);
			}
			if(mapSource==null){	//都不能用，缓存起来
				if(list!=null){
					// A new batch is appended to an already parked list so older records stay
					// first; otherwise the caller's list object itself is stored.
					List<WxDialogRecordForm> sList = this.pendingRecords.get(wxId);
					if(sList!=null){
						sList.addAll(list);
						return;
					}
					this.pendingRecords.put(wxId, list);
				}
				return;
			}
			// This lookup connection is closed before the inserts, because runWithConnection opens
			// its own connection for each group.
			Connection lookupConnection = mapSource.getConnection();
			final Set<Long> localIds;
			try {
				// The set covers only the first record's recId, so the skip check below compares
				// every record against that dialog's stored localIds.
				localIds = this.queryLocalIds(recId, lookupConnection);
			} finally {
				mapSource.closeConnection(lookupConnection);
			}
			for (final PersonDBManySource wdml : dbMap.keySet()) {
				final List<WxDialogRecordForm> recList = dbMap.get(wdml);
				this.runWithConnection(wdml, new CallbackLocal() {
					public void execute(Connection connection) throws Throwable {
						connection.setAutoCommit(false);	//关闭自动提交
						int index =0;
						for (WxDialogRecordForm record : recList) {
							Long localId = record.getLocalId();
							// Records with a null localId are never skipped, so they are inserted
							// on every call.
							if(localId!=null && localIds!=null && localIds.size()>0 && localIds.contains(localId)){
								continue;
							}
							LocalDBMicroImpl.this.insertDialogRecord(connection, record);
							index ++;
							if(index % 50 ==0){	//每 50 条提交一次
								index = 0;
								connection.commit();
							}
						}
						if(index>0){
							connection.commit();
						}
						// Autocommit is turned back on before runWithConnection closes the
						// connection; on an exception runWithConnection rolls back instead.
						connection.setAutoCommit(true);
					}
				});
			}
			dbMap.clear();
		}catch (Exception e) {
			PrintInfoUtil.print("批量 保存数据", e);
		}
	}

	public void saveRecord(String wxId, Object obj) {
		this.saveRecordWithCallback(wxId,obj,null);
	}

	/**
	 * A null wxId or obj makes this a no-op. A dialog record is inserted unless its localId is
	 * already stored for the same recId, and the callback runs after that check whether or not a
	 * row was inserted. If the query or insert throws, runWithConnection logs the error and the
	 * callback is skipped. Visitor info forms go to insertVisitorInfo, and any other type is
	 * ignored.
	 */
	public void saveRecordWithCallback(String wxId, Object obj,final KsCommCommand command) {
		if(obj==null || wxId==null){
			return;
		}
		this.runWithSource(wxId, new CallbackLocal() {
			public void execute(Connection connection) throws Throwable {
				if(obj instanceof WxDialogRecordForm){
					WxDialogRecordForm record = (WxDialogRecordForm)obj;
					Long recId = record.getRecId();
					Long localId = record.getLocalId();
					Set<Long> localIds = LocalDBMicroImpl.this.queryLocalIds(recId, connection);
					if(localId==null || localIds==null || localIds.size()<=0 || !localIds.contains(localId)){
						LocalDBMicroImpl.this.insertDialogRecord(connection, record);
					}
					if(command!=null){
						command.doCallback(null);
					}
				}else if(obj instanceof WxVisitorInfoForm){
					WxVisitorInfoForm visitor = (WxVisitorInfoForm)obj;
					LocalDBMicroImpl.this.insertVisitorInfo(connection, visitor);
				}
			}
		});
	}

	/**
	 * The nine placeholders match the nine values set below in column order; sendTime is passed as
	 * a timestamp string. A null connection skips the insert without an error.
	 */
	private void insertDialogRecord(Connection connection,WxDialogRecordForm record) throws Exception{
		if(KSUtil.isEmpty(insertDialogSql)){
			String parm = KSUtil.getTableColumnParms("recId,recType,sender,sendTime,content,compId,localId,localStatus,customerId");
			insertDialogSql = "insert into DIALOGRECORD_VISITOR"+parm+" VALUES(?,?,?,?,?,?,?,?,?)";
		}
		if(connection!=null){
			try {
				Object[] parms = null;
				PrintInfoUtil.print("sql 保存临时对话记录："  + insertDialogSql);
				int i = 0;
				parms = new Object[9];
				parms[i++] = record.getRecId();
				parms[i++] = record.getRecType();
				parms[i++] = record.getSender();
				parms[i++] = KSUtil.dateToTimestampString(record.getSendTime());
				parms[i++] = record.getContent();
				parms[i++] = record.getCompId();
				parms[i++] = record.getLocalId();
				parms[i++] = record.getLocalStatus();
				parms[i++] = record.getCustomerId();
				queryRunner.update(connection, insertDialogSql,parms);
			} catch (Exception e) {
				throw e;
			}
		}
	}

	private void insertVisitorInfo(Connection connection,WxVisitorInfoForm record){

	}


	/**
	 * @param microId 微客服标识
	 * @param dialogId 当前对话记录号
	 * @param base  取其 baseCustomerId
	 * @return 	0 客服发送消息数  1 访客发送消息数  2 当前接待客服标记数
	 */
	public Integer[] countDialogSends(String microId,Long dialogId,BaseCustInfoForm base) throws Exception{
		PersonDBManySource source = this.getSourceFor(microId);
		Connection connection = source.getConnection();
		try {
		StringBuffer sb = new StringBuffer();

		sb.append("select a.customerSend,b.visitorSend").append(" from ");
		sb.append(" (select count(*) as customerSend ").append(" from ");
		sb.append("(select recId from DIALOGRECORD_VISITOR where \"recId\"="+dialogId);
		sb.append(" and (\"recType\"=").append(2);
		sb.append(" or (\"recType\"=").append(3).append(" and \"content\" like '%");
		sb.append("msg_content_flitter_ctv%'))");
		sb.append(" group by sender,sendTime,content ");
		sb.append("))a,");
		sb.append(" (select count(*) as visitorSend").append(" from ");
		sb.append("(select recId from DIALOGRECORD_VISITOR where \"recId\"="+dialogId);
		sb.append(" and \"recType\"=").append(1);
		sb.append(" group by sender,sendTime,content ");
		sb.append("))b");
		PrintInfoUtil.print("sql 获取客服、访客发送消息数 sql="+ sb.toString());
		Map countMap = queryRunner.query(connection, sb.toString(),new MapHandler());
		// Slots stay 0 when a query returns no row, so callers always get three values.
		Integer[] result= new Integer[]{0,0,0};
		if(countMap!=null){
			result[0] = NumberUtils.object2Integer(countMap.get("customerSend"));
			result[1] = NumberUtils.object2Integer(countMap.get("visitorSend"));
		}

		sb.setLength(0);
		// Counts recType 3 rows for this customer whose content matches the pattern, within this
		// dialog; with no matching row, result[2] stays 0.
		sb.append("select sum(case rectype when 3 then 1 else 0 end) as custNum ");
		sb.append(" from DIALOGRECORD_VISITOR  where  ");
		sb.append("  customerId")
		.append("=="+base.getBaseCustomerId());
		sb.append("  and  (content like \"┣msgwxcontent%accept%┫\" ) and ");
		sb.append(" recid=").append(dialogId+"");
		sb.append("  group by recId");
		PrintInfoUtil.print("sql 获取是否当前 接待客服 sql=" + sb.toString());
		countMap = queryRunner.query(connection, sb.toString(),new MapHandler());
		if(countMap!=null){
			result[2] =  NumberUtils.object2Integer(countMap.get("custNum"));
		}
		return result;
		} finally {
			source.closeConnection(connection);
		}
	}

	/**
	 * The query runs in a Job, off the UI thread, and the list is passed to the callback on the
	 * SWT UI thread. If the query throws, runWithConnection logs the error and the callback is
	 * never called. An empty visitorKey reads the company file with company grouping.
	 */
	public void queryRecordAsync(final String visitorKey,final Long recId,final KsCommCommand command){
		new Job("queryRecord"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					LocalDBMicroImpl.this.runWithSource(visitorKey, new CallbackLocal() {
						public void execute(Connection connection) throws Throwable {
							try {
								boolean isCompany = KSUtil.isEmpty(visitorKey);
								final List<WxDialogRecordForm> list = LocalDBMicroImpl.this.queryRecordList(recId, connection,isCompany);
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										command.doCallback(list);
									}
								});
							} catch (Exception e) {
								throw e;
							}
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}}.schedule();
	}

	/**
	 * Returns null on any failure, which callers can tell apart from an empty list when no rows
	 * exist.
	 */
	public List<WxDialogRecordForm> queryRecords(String visitorKey,Long recId) {
		PersonDBManySource source = null;
		Connection connection = null;
		try {
			source = this.getSourceFor(visitorKey);
			connection = source.getConnection();
			return this.queryRecordList(recId, connection, KSUtil.isEmpty(visitorKey));
		} catch (Exception e) {
			PrintInfoUtil.print("[queryRecordLocal]查詢 wx对话记录 wxId:"+visitorKey+"  recId:"+recId,e);
			return null;
		}finally{
			if(source!=null && connection!=null){
				source.closeConnection(connection);
			}
		}
	}


	/**
	 * Leaves out recType 6 rows and collapses duplicates. The company file groups by localId or
	 * else by id, so rows without a localId stay separate. Per-user files group by localId or else
	 * sendTime or else content, so two rows without a localId that share a sendTime collapse into
	 * one. Rows are ordered by sendTime, then by id.
	 */
	private List<WxDialogRecordForm> queryRecordList(Long recId,Connection connection,boolean isCompany) throws Exception{
		StringBuffer sb = new StringBuffer();

		sb.append("select id,recId,")
		.append("sender,recType,content,sendTime,localId,localStatus,customerId  ")
		.append("from DIALOGRECORD_VISITOR where recId="+recId).append(" and recType<>"+6);
		if(isCompany){
			sb.append(" group by coalesce(localId,id) ");
		}else{
			sb.append(" group by coalesce(localId,sendTime,content) ");
		}
		sb.append(" order by sendTime asc ,id asc");
		PrintInfoUtil.print("sql 查找临时对话记录："  + sb);
		List<WxDialogRecordForm> recordList = (List<WxDialogRecordForm>)queryRunner.query(connection, sb.toString(), new BeanListHandler<WxDialogRecordForm>(WxDialogRecordForm.class));
		return recordList;
	}

	/**
	 * Counts rows with this recId and localId, leaving out recType 6; 0 or 1 rows give true and 2
	 * or more give false. Any error also returns true.
	 */
	public boolean isLocalIdUnique(String microId,Long recId,Long localId){
		Connection connection = null;
		PersonDBManySource source = null;
		try {
			source = getSourceFor(microId);
			connection = source.getConnection();
			StringBuffer sb = new StringBuffer();
			sb.append("select id,recId");
			sb.append(" from DIALOGRECORD_VISITOR where recId="+recId).append(" and recType<>"+6);
			sb.append("  and localId="+localId);
			PrintInfoUtil.print("sql 查找临时对话记录："  + sb);
			PreparedStatement ps = connection.prepareStatement(sb.toString());
			ResultSet rs = ps.executeQuery();
			int index = 0;
			while(rs.next()){
				Long id = rs.getLong(1);
				if(id!=null){
					index ++;
				}
			}
			if(index<=1){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("查询数据 微信访客的消息locid 是否存在", e);
			return true;
		}finally{
			if(source!=null && connection!=null){
				source.closeConnection(connection);
			}
		}
	}

	/**
	 * An empty microId goes straight to the company file. Only recId and sendTime are selected, so
	 * the other bean fields stay unset. "limit 0,1" means offset 0 and one row, which is the
	 * earliest message. Returns null when there is no row or on error.
	 */
	public WxDialogRecordForm queryFirstRecord(String microId, Long recId) {
		PersonDBManySource source = null;
		Connection connection = null;
		try {
			if(KSUtil.isEmpty(microId)){
				source = companySource;
			}else{
				source = this.getSourceFor(microId);
			}
			connection = source.getConnection();
			StringBuffer sb = new StringBuffer();
			sb.append("select recId , sendTime ");
			sb.append(" from DIALOGRECORD_VISITOR where recId="+recId);
			sb.append("   order by sendTime asc ,id asc ");
			sb.append(" limit 0,1");
			PrintInfoUtil.print("sql 查询第一条消息 ："  + sb);
			List<WxDialogRecordForm> recordList = (List<WxDialogRecordForm>)queryRunner.query(connection, sb.toString(), new BeanListHandler<WxDialogRecordForm>(WxDialogRecordForm.class));
			if(recordList==null || recordList.size()<=0){
				return null;
			}
			return recordList.get(0);
		} catch (Exception e) {
			PrintInfoUtil.print("查询第一条消息", e);
			return null;
		}finally{
			if(connection!=null){
				source.closeConnection(connection);
			}
		}

	}

	/**
	 * A null recId returns an empty set without running a query. Values are read through Number
	 * because the driver may return Integer or Long.
	 */
	private Set<Long> queryLocalIds(Long recId,Connection connection) throws Exception{
		Set<Long> localIds = new HashSet<Long>();
		if(recId==null){
			return localIds;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("select localId");
		sb.append(" from DIALOGRECORD_VISITOR where recId="+recId);
		sb.append(" and localId is not null");
		PrintInfoUtil.print("sql 查找临时对话记录："  + sb);
		List<Object[]> localIdList = (List<Object[]>)queryRunner.query(connection, sb.toString(), new ArrayListHandler());

		if(localIdList!=null){
			for (Object[] objects : localIdList) {
				localIds.add(((Number)objects[0]).longValue());
			}
		}
		PrintInfoUtil.print("sql 查找临时对话记录 localId："  + localIds);

		return localIds;
	}


	/**
	 * Each per-user source is cleared on its own, so a failure on one does not stop the rest;
	 * companySource is not touched.
	 */
	public void deleteAllRecords() {
		if(sources!=null){
			for (PersonDBManySource source : sources) {
				Connection connection = null;
				try {
					connection = source.getConnection();
					queryRunner.update(connection,"delete from DIALOGRECORD_VISITOR");
				} catch (Exception e) {
					if(connection!=null){
						try {
							connection.rollback();
						} catch (SQLException e1) {
						}
					}
				}finally{
					if(source!=null){
						source.closeConnection(connection);
					}
				}
			}
		}
	}

	/**
	 * Unlike the loop methods, this rethrows failures, and createMicroDbWithRetry depends on that
	 * to drop the source and retry.
	 */
	public void clearSourceRecords(PersonDBManySource source) throws Exception {
		if(source!=null){
			Connection connection = source.getConnection();
			try {
				queryRunner.update(connection,"delete from DIALOGRECORD_VISITOR");
			} finally {
				source.closeConnection(connection);
			}
		}
	}

	public void deleteUnsentRecords(){
		if(sources!=null){
			for (PersonDBManySource source : sources) {
				Connection connection = null;
				try {
					connection = source.getConnection();
					// Keeps only localStatus 10 rows; the explicit "is null" test is needed
					// because "<>10" is not true for NULL in SQL.
					queryRunner.update(connection,"delete from DIALOGRECORD_VISITOR where localStatus<>10 or localStatus is null");
				} catch (Exception e) {
					if(connection!=null){
						try {
							connection.rollback();
						} catch (SQLException e1) {
						}
					}
				}finally{
					if(source!=null){
						source.closeConnection(connection);
					}
				}
			}
		}

	}


	/** 在后台任务中把历史对话信息保存到公司库
	 * @param microId 微客服标识
	 * @param obj     WxDialogInfoHisForm 时才保存
	 */
	public void saveHistoryData(String microId,Object obj){
		if(obj==null){
			return;
		}
		Job job = new Job("saveHistoryData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if(obj instanceof WxDialogInfoHisForm){
						WxDialogInfoHisForm record = (WxDialogInfoHisForm)obj;
						Connection connection = LocalDBMicroImpl.this.companySource.getConnection();
						try {
							LocalDBMicroImpl.this.insertHistoryRecord(connection,record);
						} finally {
							LocalDBMicroImpl.this.companySource.closeConnection(connection);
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

	/**
	 * Twelve placeholders match the twelve values below; touchTime, diaStartTime and diaEndTime
	 * are passed as timestamp strings.
	 */
	private void insertHistoryRecord(Connection connection,WxDialogInfoHisForm record) throws Exception{
		if(KSUtil.isEmpty(insertHistorySql)){
			String parm = KSUtil.getTableColumnParms("recId,wxId,wxNick,touchTime,dialogStatus,curCusId,diaStartTime,dialogType,diaEndTime,endType,preRecid,compId");
			insertHistorySql = "insert into MC_HDVISIORINFO"+parm+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
			}
		if(connection!=null){
			try {
				Object[] parms = null;
				PrintInfoUtil.print("sql saveHistoryRecord 保存历史对话记录："  + insertHistorySql);
				int i = 0;
				parms = new Object[12];
				parms[i++] = record.getRecId();
				parms[i++] = record.getWxId();
				parms[i++] = record.getWxNick();
				parms[i++] = KSUtil.dateToTimestampString(record.getTouchTime());
				parms[i++] = record.getDialogStatus();
				parms[i++] = record.getCurCusId();
				parms[i++] = KSUtil.dateToTimestampString(record.getDiaStartTime());
				parms[i++] = record.getDialogType();
				parms[i++] = KSUtil.dateToTimestampString(record.getDiaEndTime());
				parms[i++] = record.getEndType();
				parms[i++] = record.getPreRecid();
				parms[i++] = record.getCompId();
				queryRunner.update(connection, insertHistorySql,parms);
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**  查看历史会话记录
	 * @param microId
	 * @param recId
	 * @return  WxDialogInfoHisForm
	 */
	public WxDialogInfoHisForm queryHistoryRecord(String microId, Long recId) {
		WxDialogInfoHisForm wxDialogInfoHisForm = null;
		try {
			wxDialogInfoHisForm = this.queryHistoryRecords(recId, companySource.getConnection());
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return wxDialogInfoHisForm;
	}

	/**
	 * BeanHandler maps only the first row found for recId into the form.
	 */
	private WxDialogInfoHisForm queryHistoryRecords(Long recId,Connection connection) throws Exception{
		StringBuffer sb = new StringBuffer();
		sb.append("select id,recId,");
		sb.append("wxId,wxNick,touchTime,dialogStatus,curCusId,diaStartTime, dialogType,diaEndTime,endType,preRecid,compId ").append("from MC_HDVISIORINFO where recId="+recId);
		PrintInfoUtil.print("sql 查询历史对话记录："  + sb);
		WxDialogInfoHisForm wxDialogInfoHisForm = (WxDialogInfoHisForm)queryRunner.query(connection, sb.toString(), new BeanHandler<WxDialogInfoHisForm>(WxDialogInfoHisForm.class));
		return  wxDialogInfoHisForm;
	}

	/**
	 * Chooses companySource for an empty key and the pinned per-user source otherwise; a failure
	 * in getSourceFor is logged and the task does not run.
	 */
	private void runWithSource(String visitorKey,CallbackLocal task){
		if (KSUtil.isEmpty(visitorKey)) {
			try {
				runWithConnection(companySource, task);
			} catch (Exception e) {
				PrintInfoUtil.print("dmMicroLocal 保存数据 visId ",e);
			}
		}else{
			try {
				runWithConnection(getSourceFor(visitorKey), task);
			} catch (Exception e) {
				PrintInfoUtil.print("dmMicroLocal 保存数据 visId ",e);
			}
		}
	}

	/**
	 * The connection is opened outside the lock, but the task runs while synchronized on the
	 * source object, as the timeout scans are, so work on one file does not overlap. Every
	 * Throwable is rolled back, logged and swallowed, so callers cannot see a failure.
	 */
	private void runWithConnection(PersonDBManySource sourceForRecord, CallbackLocal task) {
		Connection connection = null;
		try {
			connection = sourceForRecord.getConnection();
			synchronized (sourceForRecord) {
				task.execute(connection);
			}
		} catch (Throwable e) {
			if(connection!=null){
				try {
					connection.rollback();
				} catch (SQLException e1) {
				}
			}
			// On the first locked-file SQLException, the stored microNum setting is raised: a
			// missing value or one below 1 becomes 1, otherwise it goes up by one (2 becomes 3).
			// The flag is then cleared so later lock errors leave it alone.
			if(lockCheckEnabled && e instanceof SQLException){
				String errorMsg = e.getMessage();
				if(errorMsg!=null && errorMsg.contains("The database file is locked")){
					MySetupDao dao = MySetupDao.newInstance();
					int microNum = KSUtil.getInt(dao.getBaseConfigValue("microNum"));
					if(microNum < 1){
						microNum =1;
					}else{
						microNum ++;
					}
					dao.saveBaseConfigValue("microNum", microNum+"");
					lockCheckEnabled = false;
				}
			}
			PrintInfoUtil.print("dmMicroLocal 保存数据 dbNmae",e);
		}finally{
			if(sourceForRecord!=null){
				sourceForRecord.closeConnection(connection);
			}
		}
	}

	/**
	 * Replaces the list contents in place and changes each passed form's name to its label first;
	 * a null argument leaves the list empty.
	 */
	public void setVisitorList(List<WxVisitorDialogForm> visitorList) {
		if(this.visitorList!=null){
			this.visitorList.clear();
		}
		if(this.visitorList==null){
			this.visitorList = new CopyOnWriteArrayList<WxVisitorDialogForm>();
		}
		if(visitorList!=null){
			for (WxVisitorDialogForm myderc : visitorList) {
				String baseVisitorName = myderc.getBaseVisitorName();
				myderc.setBaseVisitorName(memoryService.getKeyLabel(baseVisitorName));
			}
			this.visitorList.addAll(visitorList);
		}

	}

	public List<WxVisitorDialogForm> getVisitorList() {
		return visitorList;
	}

	/**
	 * Synchronized. Removes any entry whose lastRecId equals the new baseRecId or whose wxId
	 * equals the new baseVisitorId, copies the old classification and any missing fields from it,
	 * removes the entry for preRecid, relabels the name and inserts the visitor at the front. A
	 * null baseRecId removes nothing, so no fields are copied.
	 */
	public synchronized void addVisitor(WxVisitorDialogForm visitor) {
		if(visitor==null){
			return;
		}
		if(this.visitorList==null){
			this.visitorList = new CopyOnWriteArrayList<WxVisitorDialogForm>();
		}
		Long baseRecId ;
		if(visitor!=null){
			baseRecId = visitor.getBaseRecId();
			Long preRecId = visitor.getPreRecid();
			WxVisitorDialogForm removedVisitor = this.findAndRemoveVisitor(visitor.getBaseVisitorId(),baseRecId,false);
			this.copyOldClassification(visitor,removedVisitor);

			this.copyMissingFields(removedVisitor, visitor);
			this.removeVisitor(preRecId);
			String baseVisitorName = visitor.getBaseVisitorName();
			visitor.setBaseVisitorName(memoryService.getKeyLabel(baseVisitorName));
		}

		this.visitorList.add(0,visitor);
	}

	/**
	 * 用历史访客信息补全当前访客缺失的字段
	 * @param hisVisitor
	 * @param visitor
     */
	private void copyMissingFields(WxVisitorDialogForm hisVisitor,WxVisitorDialogForm visitor){
		try {
			if(hisVisitor==null){
				return;
			}
			if(KSUtil.isNotEmpty(hisVisitor.getAccountName())&&KSUtil.isEmpty(visitor.getAccountName())){
				visitor.setAccountName(hisVisitor.getAccountName());
			}
			if(KSUtil.isNotEmpty(hisVisitor.getLastCsIds())&&KSUtil.isEmpty(visitor.getLastCsIds())){//上次接待客服
				visitor.setLastCsIds(hisVisitor.getLastCsIds());
			}
			if(KSUtil.isNotEmpty(hisVisitor.getJoinCsIds())&&KSUtil.isEmpty(visitor.getJoinCsIds())){//参与过接待的客服
				visitor.setJoinCsIds(hisVisitor.getJoinCsIds());
			}
			if(NumberUtils.isNotEmpty(hisVisitor.getBaseCusTypeId())&&NumberUtils.isEmpty(visitor.getBaseCusTypeId())){// 客户类型id
				visitor.setBaseCusTypeId(hisVisitor.getBaseCusTypeId());
			}
			if(KSUtil.isNotEmpty(hisVisitor.getBaseRealName())&&KSUtil.isEmpty(visitor.getBaseRealName())){// 客户名称
				visitor.setBaseRealName(hisVisitor.getBaseRealName());
			}
			if(NumberUtils.isNotEmpty(hisVisitor.getIsRoom())&&NumberUtils.isEmpty(visitor.getIsRoom())){
				visitor.setIsRoom(hisVisitor.getIsRoom());
			}
		}catch (Exception e){
			PrintInfoUtil.print("验证访客信息", e);
		}
	}
	/**保存先前的对话标签信息
	 * @param historyVis 当前会话
	 * @param removedVis 被移除的旧会话
	 */
	private void copyOldClassification(WxVisitorDialogForm historyVis,WxVisitorDialogForm removedVis){
		try {
			if(historyVis==null || removedVis==null){
				return;
			}
			if(NumberUtils.isEqualsLong(historyVis.getLastRecId(), removedVis.getLastRecId())){
				Long dialogClassification = removedVis.getDialogClassification();
				String dialogClassificationTag = removedVis.getDialogClassificationTag();
				if(dialogClassification!=null){
					historyVis.setDialogClassification(dialogClassification);
				}
				if(KSUtil.isNotEmpty(dialogClassificationTag)){
					historyVis.setDialogClassificationTag(dialogClassificationTag);
				}
			}

			Integer accountType = removedVis.getAccountType();
			if(accountType!=null){
				historyVis.setAccountType(accountType);
			}
		}catch (Exception e){
			PrintInfoUtil.print("设置旧的对话标签", e);
		}
	}

	/**
	 * Builds a new map on each call; if two entries share a baseRecId, the later entry in the list
	 * wins.
	 */
	public Map<Long, WxVisitorDialogForm> getVisitorMapByRecId(){
		Map<Long, WxVisitorDialogForm> dialogMap = new HashMap<Long, WxVisitorDialogForm>();
		if(visitorList==null){
			return dialogMap;
		}
		for (WxVisitorDialogForm myderc : visitorList) {
			if(myderc!=null && myderc.getBaseRecId()!=null){
				dialogMap.put(myderc.getBaseRecId(), myderc);
			}
		}
		return dialogMap;
	}

	/**
	 * Delegates to findAndRemoveVisitor with cacheRemoved false, so the removed entry is not
	 * cached.
	 */
	public WxVisitorDialogForm removeVisitor(Long preRecId) {
		return this.findAndRemoveVisitor("",preRecId,false);
	}

	/**
	 * Removes every entry whose lastRecId equals recId or whose wxId equals microId, not just the
	 * first, and returns the last one removed. Removing inside the loop works because the
	 * CopyOnWriteArrayList iterator walks a snapshot. Each removed entry's head image is also
	 * dropped from the SystemFrame cache. A null recId returns null without scanning.
	 */
	public synchronized WxVisitorDialogForm findAndRemoveVisitor(String microId,Long recId, boolean cacheRemoved) {
		if(recId==null){
			return null;
		}
		WxVisitorDialogForm result = null;
		try {
			if(visitorList!=null){
				int index = 0;
				for (WxVisitorDialogForm vder : visitorList) {
					Long baseRecId = vder.getLastRecId();
					if(baseRecId!=null && baseRecId.equals(recId) || vder.getWxId().equals(microId)){
						if(cacheRemoved){
							removedVisitorCache.put(baseRecId, vder);
						}
						visitorList.remove(vder);
						result = vder;
						SystemFrame.getInstance().removeHeadImageCache(vder.getWxIcon());
					}
					index++;
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(" 删除访客",e);
		}
		return result;
	}

	/**
	 * Runs in a Job and keeps only the first time per baseRecId. It uses curStatusTime when that
	 * is set, otherwise the local clock shifted by the differSeconds setting; for example, "30"
	 * gives now plus 30000 ms. Visitors of other types are ignored.
	 */
	public void recordEnterTime(final BaseVisitorInfoForm visitor) {
		new Job("wxCurtime") {

			@Override protected IStatus run(IProgressMonitor monitor) {
				try {
					if(enterTimes==null){
						enterTimes = new HashMap<Long,Date>();
					}
					if(visitor instanceof WxVisitorDialogForm){
						WxVisitorDialogForm vderc = (WxVisitorDialogForm)visitor;
						Long recId = vderc.getBaseRecId();
						Date oldEnterTime = enterTimes.get(recId);
						if(oldEnterTime==null){	//只记录第一次的时间
							Date enterTime = vderc.getCurStatusTime(); 		//当前会话阶段开始时间
							if(enterTime!=null){
								enterTimes.put(recId, enterTime);
							}else{
								String differSeconds = MySetupDao.newInstance().getDifferSeconds();
								Date curTime = new Date(System.currentTimeMillis() + Long.parseLong(differSeconds)*1000);
								enterTimes.put(recId, curTime);
							}
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("设置微信访客进入的时间",e);
				}
				return Status.OK_STATUS;
			}}.schedule();
	}

	public Date getEnterTime(Long recId){
		if(enterTimes==null || recId==null){
			return null;
		}
		try {
			return enterTimes.get(recId);
		} catch (Exception e) {
			PrintInfoUtil.print("取得访客本次进入网站时间",e);
			return null;
		}
	}

	public void evictRemovedVisitor(Long recId) {
		try {
			if(recId==null){
				return;
			}
			this.removedVisitorCache.remove(recId);
		} catch (Exception e) {
			PrintInfoUtil.print("删除 移除访客的缓存",e);
		}
	}

	public WxVisitorDialogForm getRemovedVisitor(Long recId) {
		try {
			if(recId==null){
				return null;
			}
			return this.removedVisitorCache.get(recId);
		} catch (Exception e) {
			PrintInfoUtil.print("取得移除访客的缓存 from",e);
			return null;
		}
	}

	/**
	 * 暂缓接入：等待访客留在本地的暂缓队列里
	 */
	public void deferVisitor(WxVisitorWaitingForm waitingForm) {
		// A null form or null lastRecId is ignored; a second form with the same lastRecId replaces
		// the first.
		if(waitingForm == null || waitingForm.getLastRecId() == null){
			return;
		}
		waitingMap.put(waitingForm.getLastRecId(), waitingForm);
	}

	public Map<Long, WxVisitorWaitingForm> getWaitingMap() {
		return waitingMap;
	}

	/**
	 * 访客被接入或转给自己后，从暂缓队列里移除
	 */
	public void removeWaiting(Long recId) {
		if(recId == null){
			return;
		}
		waitingMap.remove(recId);
	}

	/**
	 * 取得暂缓队列里对话编号为 lastRecId 的等待访客
	 */
	public WxVisitorWaitingForm getAcceptedTranRec(Long lastRecId) {
		// Only reads the deferred entry; removeWaiting must be called to take it out of the queue.
		if(lastRecId == null){
			return null;
		}
		return waitingMap.get(lastRecId);
	}

	/**
	 * Returns the wxId of the first entry whose lastRecId equals recId, or null when none matches.
	 */
	public synchronized String getWxIdByRecId(Long recId) {
		if(visitorList==null){
			return null;
		}
		String result = null;
		for (WxVisitorDialogForm vder : visitorList) {
			Long baseRecId = vder.getLastRecId();
			if(baseRecId!=null && baseRecId.equals(recId)){
				return vder.getWxId();
			}
		}
		return result;
	}

	public WxVisitorDialogForm getVisitorDialog(Long recId) {
		return findVisitorByRecId(recId);
	}

	public WxVisitorDialogForm findByVisitorId(String wxId) {
		return findVisitorByWxId(wxId);
	}

	/**
	 * Matches on lastRecId, not baseRecId, and returns the first match in list order.
	 */
	public synchronized WxVisitorDialogForm findVisitorByRecId(Long recId) {
		if(visitorList==null){
			return null;
		}
		for (WxVisitorDialogForm vder : visitorList) {
			Long baseRecId = vder.getLastRecId();
			if(baseRecId!=null && baseRecId.equals(recId)){
				return vder;
			}
		}
		return null;

	}

	/**
	 * Each entry is checked on wxId first and then on lastRecId, and the first entry matching
	 * either wins; a recId match earlier in the list beats a wxId match later in it.
	 */
	public synchronized WxVisitorDialogForm findVisitor(String microId, Long recId) {
		if(visitorList==null){
			return null;
		}
		for (WxVisitorDialogForm vder : visitorList) {
			String wxId = vder.getWxId();
			Long lastRecId = vder.getLastRecId();
			if(wxId!=null && wxId.equals(microId)){
				return vder;
			}else {
				if(lastRecId!=null && lastRecId.equals(recId)){
                    return vder;
                }
			}
		}
		return null;
	}

	public synchronized WxVisitorDialogForm findVisitorByWxId(String microId){
		if(visitorList==null){
			return null;
		}
		for (WxVisitorDialogForm vder : visitorList) {
			String wxId = vder.getWxId();
			if(wxId!=null && wxId.equals(microId)){
				return vder;
			}
		}
		return null;
	}


	/**
	 * Keyed by baseRecId in a lazily created plain HashMap; a later form with the same baseRecId
	 * replaces the earlier one.
	 */
	public  void cacheVisitorInfo(BaseVisitorInfoForm visitorInfo) {
		if(visitorInfo==null){
			return ;
		}
		if(visitorInfoMap==null){
			this.visitorInfoMap = new HashMap<Long, BaseVisitorInfoForm>();
		}
		Long baseRecId = visitorInfo.getBaseRecId();
		this.visitorInfoMap.put(baseRecId, visitorInfo);
	}


	public BaseVisitorInfoForm getVisitorInfo(Long baseRecId) {
		if(this.visitorInfoMap==null){
			return null;
		}
		return this.visitorInfoMap.get(baseRecId);
	}

	public void removeVisitorInfo(Long baseRecId) {
		if(this.visitorInfoMap!=null && this.visitorInfoMap.containsKey(baseRecId)){
			this.visitorInfoMap.remove(baseRecId);
		}
	}

	/**
	 * Scans each distinct pinned source once; the HashSet removes repeats because many keys share
	 * a source. A waitSecond of 0 returns every localStatus 10 row. Otherwise age in seconds is
	 * the julianday difference times 86400; a row sent 90 s ago is returned for waitSecond 60 but
	 * not 120. A failing source is skipped silently.
	 */
	public List<WxDialogRecordForm> queryTimeoutRecords(int waitSecond) {
		List<WxDialogRecordForm> retList = new ArrayList<WxDialogRecordForm>();
		for (PersonDBManySource source : new HashSet<PersonDBManySource>(sourceByKey.values())) {
			synchronized (source) {
				Connection connection = null;
				try {
					connection = source.getConnection();
					StringBuilder query = new StringBuilder("");
					if(waitSecond==0){
						query.append("select a.* from DIALOGRECORD_VISITOR a where \"localStatus\"=10");
					}else{
						query.append("select a.*,julianday(datetime('now','localtime'))*86400-julianday(sendTime)*86400 difTime from DIALOGRECORD_VISITOR a where \"localStatus\"=10 and difTime>="+waitSecond+" order by \"addTime\" asc");

					}
					List<WxDialogRecordForm> list = (List<WxDialogRecordForm>)queryRunner.query(connection, query.toString(), new BeanListHandler<WxDialogRecordForm>(WxDialogRecordForm.class));
					if(list!=null){
						retList.addAll(list);
					}
				} catch (Exception e) {
				}finally{
					if(connection!=null){
						source.closeConnection(connection);
					}
				}
			}
		}
		return retList;
	}

	/**
	 * Adds up the first column of every row each pinned source returns; a source that fails adds
	 * nothing and the others still count.
	 */
	public int countTimeoutRecords(int timeout) {
		int count = 0;
		for (PersonDBManySource source : new HashSet<PersonDBManySource>(sourceByKey.values())) {
			synchronized (source) {
				Connection connection = null;
				try {
					connection = source.getConnection();
					StringBuilder query = new StringBuilder("");
					if(timeout==0){
						query.append("select count(recId) from DIALOGRECORD_VISITOR a where \"localStatus\"=10");
					}else{
						query.append("select count(recId),julianday(datetime('now','localtime'))*86400-julianday(sendTime)*86400 difTime from DIALOGRECORD_VISITOR a where \"localStatus\"=10 and difTime>="+timeout+" order by \"addTime\" asc");

					}
					PrintInfoUtil.print("获取客服发送给访客的超时消息num Sql："+query.toString());
					ResultSet rs = connection.prepareStatement(query.toString()).executeQuery();
					while(rs.next()){
						count += rs.getInt(1); //查出来的条数
					}

				} catch (Exception e) {
				}finally{
					if(connection!=null){
						source.closeConnection(connection);
					}
				}
			}
		}

		return count;
	}

	/**
	 * Matches rows by localId and recType across the whole table of the visitor's source, not by
	 * recId. A non-null addTime also rewrites sendTime. A null wxId makes this a no-op.
	 */
	public void updateLocalRecordStatus(String wxId, Long localId, Date addTime,Integer localStatus,int type) throws Exception{
		if(wxId==null){
			return;
		}
		PersonDBManySource source = this.getSourceFor(wxId);
		Connection connection = source.getConnection();
		try {
		if(connection!=null){
			String sql = "";
			Object[] parms = null;
			if(addTime==null){
				sql = "update DIALOGRECORD_VISITOR set \"localStatus\"=? where \"localId\"=? and \"recType\"=?";
				parms = new Object[]{localStatus,localId,type};
			}else{
				sql = "update DIALOGRECORD_VISITOR set \"sendTime\"=?,\"localStatus\"=? where \"localId\"=? and \"recType\"=?";
				parms = new Object[]{KSUtil.dateToTimestampString(addTime),localStatus,localId,type};
			}
			PrintInfoUtil.print("sql 更新本地临时对话记录："  + sql);
			queryRunner.update(connection, sql,parms);
		}
		} finally {
			if(connection!=null){
				source.closeConnection(connection);
			}
		}
	}
	public Map<Long, BaseVisitorInfoForm> getVisitorInfoMap(){
		return visitorInfoMap;
	}

	/**
	 * execute may throw any Throwable; runWithConnection catches it, rolls back and logs.
	 */
	private interface CallbackLocal {
		void execute(Connection connection) throws Throwable;
	}

	private static class TdHolder{
		private static LocalDBMicroImpl instance = new LocalDBMicroImpl();
	}

	/**
	 * 在所有微客服库中按关键字查询对话记录号
	 * @param keywords  查询的关键字
	 */
	public  List<Long> findRecIdsByContent( int recType,String keywords)throws Exception {
		if(sources==null || sources.size()<1){
			return null;
		}
		List<Long> recIds = new ArrayList<Long>();
		StringBuffer sb = new StringBuffer();
		sb.append("select recId  ");
		sb.append("from DIALOGRECORD_VISITOR  ");
		sb.append("where content like ?");
		 if(recType==4){
			sb.append(" and recType= ").append(4);
		}else {
			 sb.append(" and (recType = ").append(1).append(" or  recType =").append(2).append(" )");
		}
		PreparedStatement ps = null ;
		ResultSet rs = null;
		for (PersonDBManySource customerDMS : sources) {
			Connection connection = customerDMS.getConnection();
			try {
				ps = connection.prepareStatement(sb.toString());
				ps.setString(1, "%"+keywords+"%");
				rs = ps.executeQuery();
				Long recId = null;
				while (rs.next()) {
					recId = rs.getLong(1);
					if(!recIds.contains(recId)){
						recIds.add(recId);
				}
				}
			} catch (Exception e) {
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e1) {
				}
				if(connection!=null){
					customerDMS.closeConnection(connection);
				}
			}
		}
		return recIds;
	}

	public List<PersonDBManySource> getSourceList() {
		return sources;
	}

	/**根据 wxId ( 或者recid ) 查询小程序 的访客信息
	 * @param wxId
	 * @param recId
	 * @return  WxVisitorDialogForm : 小程序视图信息 或者null
	 */
	public WxVisitorDialogForm findAppletVisitor(String wxId, Long recId) {
		WxVisitorDialogForm visitor = null ;
		try {
			if(visitorList==null || visitorList.size()<1){
				return null;
			}
			for (WxVisitorDialogForm myderc : visitorList) {
				Long recId_t = myderc.getLastRecId();
				String wxId_t = myderc.getBaseVisitorId() ;
				if(recId_t!=null && recId_t.equals(recId) && KSMicroCtrl.getInstance().isMiniProgramVisitor(myderc)){
					return myderc ;
				}else if(wxId!=null && wxId_t.equals(wxId) && KSMicroCtrl.getInstance().isMiniProgramVisitor(myderc)){
					return myderc ;
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("查询小程序的 访客信息", e);
		}
		return visitor;
	}

	/**
	 * 为微信小程序访客的昵称追加序号
	 * @param visitorList
     */
	public void assignWxNickSuffixes(List<WxVisitorDialogForm> visitorList){
		if(visitorList==null){
			return;
		}
		try {

			for (WxVisitorDialogForm form : visitorList) {
				String wxNick = form.getWxNick();
				Integer accountType = form.getAccountType();
				if(wxNick!=null && NumberUtils.isEqualsInt(accountType, 3) && !wxNick.contains("-")){
					form.setWxNick(wxNick + "-" + this.nickSeq);
					this.nickSeq ++;
				}
			}
		}catch (Exception e){
			PrintInfoUtil.print("设置微信小程序的数字",e);
		}
	}
	/**
	 * Same suffix rule as assignWxNickSuffixes, but with no accountType check, and only for
	 * WxVisitorDialogForm instances.
	 */
	public void assignNickSuffix(BaseVisitorInfoForm visitor){
		if(visitor==null){
			return;
		}
		try {
			if(visitor instanceof WxVisitorDialogForm){
					WxVisitorDialogForm form = (WxVisitorDialogForm) visitor;
					String wxNick = form.getWxNick();
					if(wxNick != null && !wxNick.contains("-")){
						form.setWxNick(wxNick + "-" + this.nickSeq);
						this.nickSeq ++;
					}
			}
		}catch (Exception e){
			PrintInfoUtil.print("设置微信小程序的数字", e);
		}
	}
}
