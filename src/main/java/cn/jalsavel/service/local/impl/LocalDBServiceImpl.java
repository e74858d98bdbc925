/*
 * Manages the client's local database files: per-user files of temporary dialog records and
 * visitors, the company history file (visitors, dialogs, cards, month version rows, robot
 * knowledge) and the colleague-chat store. Temporary-record methods find the per-user
 * PersonDBManySource through MySetupDao.getPerdonDBMany and mostly lock on it, history methods use
 * CompanyDBSource, and colleague methods use FellowDBSource. Nearly every method opens a
 * connection, switches to manual commit, calls a DAO, commits or rolls back, closes in finally,
 * and logs failures instead of throwing. checkHistoryDbVersion sets dbVersion and companyDbFile,
 * which createCompanyDb reads. Parked dialogs, failed cards and loaded field lists persist between
 * calls.
 */
package cn.jalsavel.service.local.impl;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.bean.OcVersion;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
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
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.dbhelper.CompanyDBSource;
import cn.jalsavel.dbhelper.FellowDBSource;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.dbhelper.PersonDBSource;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSInfoNum;
import cn.jalsavel.frame.from.KSVisitorColorForm;
import cn.jalsavel.main.KSReduceSchedule;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogClassifyForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdTalkGradeForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class LocalDBServiceImpl implements LocalDBService{
	
	// 本地人员数据库表接口
	private LocalDBTdRecordDao tdRecordDao;
	/**
	 * The DAOs are built once in the constructor and reused by every call. Some of their methods
	 * here take the connection this class opened. Others take no connection argument, and for
	 * those the connection opened around the call is used only for setAutoCommit, commit and
	 * rollback in this class.
	 */
	private LocalDBColleagueDao colleagueDao;
	private LocalDBOcRecordDao ocRecordDao;
	private LocalDBOcVisitorDao ocVisitorDao;
	private LocalDBOcVersionDao ocVersionDao;
	private LocalDBVisitorCardDao visitorCardDao;
	private LocalDBRobotKnowVersionDao robotKnowVersionDao;
	private LocalDBRobotKnowDao robotKnowDao;
	private LocalDBTdVisitorDao tdVisitorDao;
	/**
	 * Read from LocalSourceCtrl once in the constructor. It supplies the logged-in
	 * customer-service info and the visitors held in memory. It also gives the two boolean checks
	 * used throughout: isVisitorBlocked with an IncrementServices name and isVisitorOnline with a
	 * Privileges name.
	 */
	private LocalMemoryService memoryService;
	/**
	 * Resolves the per-user PersonDBManySource for a recId, pageId, sourceIp or visitorId through
	 * getPerdonDBMany, and receives failed reads and writes through its error handlers. Several
	 * methods call MySetupDao.newInstance() again instead of using this field.
	 */
	private MySetupDao setupDao = MySetupDao.newInstance();
	
	/**
	 * Reset to false at the start of every createCompanyDb call. It becomes true only when that
	 * call's connection test reports a malformed disk image. Because it is public and static, any
	 * class can read it after the call returns.
	 */
	public static boolean dbMalformed = false;
	/**
	 * Both are set by checkHistoryDbVersion and read by createCompanyDb. companyDbFile names the
	 * template copied into place when the company file is new. The background job switches it to
	 * DBCOMPANY.dll under the app config path when no download is needed or the download fails.
	 */
	private String dbVersion,companyDbFile;
	/**
	 * Each row is {name, name, name, "false"}. The list is created on the first loadCustomFields
	 * call and only appended to afterwards, so a second call adds every field again.
	 */
	private List<Object[]> fieldRows;//字段行
	/**
	 * Holds the very list taken from the map passed to loadCustomFields, with the custom fields
	 * appended, so the caller's map sees the same additions.
	 */
	private List<String> filterableFields;// 自定义 可筛选字段
	/**
	 * Created lazily from LocalDBMicroImpl.getInstance() on the first keyword search.
	 */
	private LocalDBMicroImpl microDao;
	
	/**
	 * memoryService is captured here, so LocalSourceCtrl must already hold it when this service is
	 * constructed. Replacing it in LocalSourceCtrl later does not reach this instance.
	 */
	public LocalDBServiceImpl(){
		this.memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		this.tdRecordDao = new LocalDBTdRecordDaoImpl();
		this.colleagueDao = new LocalDBColleagueDaoImpl();
		this.ocRecordDao = new LocalDBOcRecordDaoImpl();
		this.ocVisitorDao = new LocalDBOcVisitorDaoImpl();
		this.ocVersionDao = new LocalDBOcVersionDaoImpl();
		this.visitorCardDao = new LocalDBVisitorCardDaoImpl();
		this.robotKnowVersionDao = new LocalDBRobotKnowVersionDaoImpl();
		this.robotKnowDao = new LocalDBRobotKnowDaoImpl();
		this.tdVisitorDao = new LocalDBTdVisitorDaoImpl();
	}

	/**
	 * 创建个人数据库文件，{DBPath}\{companyId}\{userId+1100}\{日期}-onlie\{userId+1100}_CS.pdb
	 * @param companyId
	 * @param userId
	 * @return boolean
	 * @throws Exception
	 */
	@Override
	public boolean createPersonDb(Integer companyId, Integer userId) throws Exception{
		// The 1100 offset is added here and not in createPersonDbFile. User 5 gets the folder and
		// file name 1105, for example .../1105/<time>-onlie/1105_CS.pdb.
		return createPersonDbFile(companyId, Integer.valueOf(userId.intValue() + 1100), true);
	}
	
	/**
	 * 创建个人数据库文件，{DBPath}/{companyId}/{userId}/{日期}-onlie/{userId}_CS.pdb
	 * @param companyId
	 * @param userId
	 * @param retry 是否需要重试，只重试一次
	 * @return boolean
	 * @throws Exception
	 */
	public boolean createPersonDbFile(Integer companyId, Integer userId, boolean retry) throws Exception{
		// createFlag is written only from a nested retry's result, or set false again, so a call
		// that succeeds without retrying returns false.
		boolean createFlag = false;
		// createPath receives only the directory. The file name is appended after it, so the
		// directory exists before the file is created or copied.
		StringBuffer filePath = new StringBuffer();

		// The folder name comes from the current time through KSUtil.dateToMonthMinute, so a call
		// made at another moment can create and use a different folder.
		filePath.append(FileUtil.getDBPath())
		.append("/").append(companyId)
		.append("/").append(userId)
		.append("/").append(KSUtil.dateToMonthMinute(new Date()))
		.append("-onlie");// 在线客服 -online
		// 创建目录
		FileUtil.createPath(filePath.toString());
		filePath.append("/").append(userId).append("_CS.pdb");

		String str = filePath.toString();
		PrintInfoUtil.print("创建个人数据库文件！file:"+str);
		File file = new File(str);
		// When isVisitorBlocked answers true for AF_RO_REC, any existing file is thrown away and
		// rebuilt from the template, and the test step below calls clearRecords instead of just
		// opening a connection. When it answers false, an existing file is reused as it is.
		boolean delFile = memoryService.isVisitorBlocked(IncrementServices.AF_RO_REC.name());
		if(delFile) {
			try {
				// A failed delete or create here is only logged. The next block still runs because
				// delFile is true.
				if(file.exists()) {
					file.delete();
				}
				FileUtil.createFile(file);
			} catch(Exception e) {
				PrintInfoUtil.print("删除库文件："+ str, e);
			}
		}
		// Entered for a missing file or whenever delFile is set. In the delFile case createFile
		// therefore runs twice before the copy.
		if(!file.exists() || delFile) {
			try {
				FileUtil.createFile(file);
				// The per-user template is DBPERSON.dll under the app config path. Its bytes are
				// copied over the newly created file.
				String tempfile = FileUtil.getAppConfigPath()+"/DBPERSON.dll";
				FileUtil.copyFile(new File(tempfile), new File(file.getAbsolutePath()));
				// 文件不存在 ，或者 长度为零
				if(!file.exists() || file.length() < 1) {
					// A missing or zero-length file after the copy triggers one retry. Passing
					// false stops the nested call from retrying again, and this call then returns
					// false whatever the retry achieved.
					if(retry){// 重新 执行自己
						createPersonDbFile(companyId, userId, false);
						return false;
					}
				}
			} catch(Exception e) {
				PrintInfoUtil.print("创建个人数据库文件出错！file:"+ str, e);
				// 如果失败了还是尝试 重新 执行自己
				file.delete();
				// The partly written file is deleted first, so the single retry starts with
				// nothing at that path.
				if(retry){// 重新 执行自己
					createPersonDbFile(companyId, userId, false);
					return false;
				}
			}
		} else {
			// An existing file is kept untouched. Only its writability is checked before it is
			// opened below.
			createFlag = false;
		}
		try {
			// A read-only file would fail on its first write, so it is made writable. Any error,
			// including a SecurityException, is only logged because the catch takes Throwable.
			if(!file.canWrite()){
				PrintInfoUtil.print("个人数据库为只读状态,强行改成可写状态...");
				file.setWritable(true);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}

		// 初始化 数据源
		PersonDBManySource personDBSource = MySetupDao.newInstance().setPersonDBS(str);

		// This block is the health test: it opens the file through the new data source. The
		// exception text from the driver then chooses the recovery path below.
		try {
			if(delFile) {
				this.tdRecordDao.clearRecords(personDBSource);
			} else {
				personDBSource.closeConnection(personDBSource.getConnection());
			}
			// driverDislayFaull runs only after the test passed. The save methods below make the
			// same call after a successful write.
			setupDao.driverDislayFaull(MainCtrl.getInstance().getMainShell());
		}
		catch (Exception e) {
			PrintInfoUtil.print("创建个人数据库文件" , e);
			String errorMsg = e.getMessage();// 磁盘映像损坏
			// With delFile set, a malformed file goes to setupDao.databaseErrorHandle and is not
			// retried here. Otherwise the source is unregistered and closed, and the file is
			// removed before one retry.
			if(errorMsg != null && errorMsg.contains("The database disk image is malformed")){
				if(delFile){
					setupDao.databaseErrorHandle(personDBSource, null, this.tdRecordDao, null, e);
				} else {
					if(file.exists()){
						boolean delFlag = true;
						// 删除 本地数据库 实例
						MySetupDao.newInstance().delPersonDBS(personDBSource);
						
						try {// 关闭 连接
							personDBSource.closeConnection(personDBSource.getConnection());
						} catch (Exception e1) {
						}
						
						// Deleting can fail while another handle still holds the file. The
						// template is then copied over the data source's path instead, so the
						// retry finds template contents.
						delFlag = file.delete();
						PrintInfoUtil.print("  isDelete: "+ delFlag);
						
						if(!delFlag) {
							String scoure = FileUtil.getAppConfigPath()+"/DBPERSON.dll";
							String dest = personDBSource.getPath();
	
							// 拷贝 文件
							FileUtil.copyFile(new File(scoure), new File(dest));
						}
					}
					if(retry){// 重新 执行自己
						createFlag = this.createPersonDbFile(companyId, userId, false);
					}
				}
			} else if(errorMsg != null && (errorMsg.contains("File opened that is not a database file") || errorMsg.contains("SQL error or missing database"))) {
				// 不是数据库文件或数据库缺失
				if(file.exists()){
					// Same recovery as the malformed case, but applied whatever delFile is, for
					// files the driver cannot read as a database at all.
					boolean delFlag = true;
					// 删除 本地数据库 实例
					MySetupDao.newInstance().delPersonDBS(personDBSource);
					
					try {// 关闭 连接
						personDBSource.closeConnection(personDBSource.getConnection());
					} catch (Exception e1) {
					}
					
					delFlag = file.delete();
					PrintInfoUtil.print("  isDelete: "+ delFlag);
					
					if(!delFlag) {
						String scoure = FileUtil.getAppConfigPath()+"/DBPERSON.dll";
						String dest = personDBSource.getPath();

						// 拷贝 文件
						FileUtil.copyFile(new File(scoure), new File(dest));
					}
				}
				if(retry){// 重新 执行自己
					createFlag = this.createPersonDbFile(companyId, userId, false);
				}
			} else {
				// 如果失败了还是尝试 重新 执行自己
				if(retry){// 重新 执行自己
					// Any other error is retried only when retry is true. The cleanup steps sit in
					// one try whose failure is ignored, so a failed close or delete still leads to
					// the retry.
					try{// 删除数据库实例
						MySetupDao.newInstance().delPersonDBS(personDBSource);
						
						personDBSource.closeConnection(personDBSource.getConnection());
						
						file.delete();
					} catch (Exception e1) {
					}
					createFlag = this.createPersonDbFile(companyId, userId, false);
				}
			}
		}
		return createFlag;
	}
	
	/**
	 * 创建指定文件名的个人数据库文件，{DBPath}\{companyId}\{userId+1100}\{日期}-onlie\{dbName}
	 * @param companyId
	 * @param userId
	 * @param dbName 数据库文件名
	 * @return boolean
	 * @throws Exception
	 */
	@Override
	public boolean createPersonDbNamed(Integer companyId, Integer userId, String dbName) throws Exception{
		return createPersonDbFileNamed(companyId, userId, dbName, true);
	}
	
	/**
	 * 创建指定文件名的个人数据库文件，{DBPath}\{companyId}\{userId+1100}\{日期}-onlie\{dbName}
	 * @param companyId
	 * @param userId
	 * @param dbName 数据库文件名
	 * @param retry 是否需要重试，只重试一次
	 * @return boolean
	 * @throws Exception
	 */
	public boolean createPersonDbFileNamed(Integer companyId, Integer userId, String dbName, boolean retry) throws Exception{
		// Unlike createPersonDbFile, this overload adds the 1100 offset to userId itself and names
		// the file from dbName. For userId 5 and dbName "a.pdb" the path is
		// <DBPath>/<companyId>/1105/<time>-onlie/a.pdb.
		boolean createFlag = false;
		Integer userFolder = Integer.valueOf(userId.intValue() + 1100);
		StringBuffer filePath = new StringBuffer();

		filePath.append(FileUtil.getDBPath())
		.append("/").append(companyId)
		.append("/").append(userFolder)
		.append("/").append(KSUtil.dateToMonthMinute(new Date()))
		.append("-onlie");// 在线客服 -online
		// 创建目录
		FileUtil.createPath(filePath.toString());
		//拼接库文件名称
		filePath.append("/").append(dbName);

		String fullPath = filePath.toString();
		PrintInfoUtil.print("创建个人数据库文件！file:"+ fullPath);
		File file = new File(fullPath);
		// Any file already at this path is deleted on every call. A named database therefore never
		// survives a second call for the same name in the same folder.
		try {
			if(file.exists()) {
				file.delete();
			}
			FileUtil.createFile(file);
		} catch(Exception e) {
			PrintInfoUtil.print("删除库文件22："+ fullPath, e);
		}
		
		// Same template copy and single-retry rule as createPersonDbFile. A zero-length copy or an
		// exception leads to one nested call with retry false, and this call returns false.
		try {
			FileUtil.createFile(file);
			String tempfile = FileUtil.getAppConfigPath()+"/DBPERSON.dll";
			FileUtil.copyFile(new File(tempfile), new File(file.getAbsolutePath()));
			// 文件不存在 ，或者 长度为零
			if(!file.exists() || file.length() < 1) {
				if(retry){// 重新 执行自己
					createPersonDbFileNamed(companyId, userId, dbName, false);
					return false;
				}
			}
		} catch(Exception e) {
			PrintInfoUtil.print("创建个人数据库文件出错！file:"+ fullPath, e);
			// 如果失败了还是尝试 重新 执行自己
			file.delete();
			if(retry){// 重新 执行自己
				createPersonDbFileNamed(companyId, userId, dbName, false);
				return false;
			}
		}
		try {
			if(!file.canWrite()){
				PrintInfoUtil.print("个人数据库为只读状态,强行改成可写状态...");
				file.setWritable(true);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}

		// 初始化 数据源
		PersonDBManySource personDBSource = MySetupDao.newInstance().setPersonDBS(fullPath);
		
		// 测试数据源 是否正确 ，不正确则 重建
		try {
			// The AF_RO_REC check here only picks between clearRecords and a bare open and close.
			// The file itself was already recreated above, whatever that setting is.
			if(memoryService.isVisitorBlocked(IncrementServices.AF_RO_REC.name())) {
				tdRecordDao.clearRecords(personDBSource);
			} else {
				personDBSource.closeConnection(personDBSource.getConnection());
			}
			setupDao.driverDislayFaull(MainCtrl.getInstance().getMainShell());
		}
		catch (Exception e) {
			PrintInfoUtil.print("创建个人数据库文件" , e);
			String errorMsg = e.getMessage();// 磁盘映像损坏
			// Only malformed or not-a-database messages start recovery here. "SQL error or missing
			// database" and every other failure are logged, and the method returns false.
			if(errorMsg != null && (errorMsg.contains("The database disk image is malformed") || errorMsg.contains("File opened that is not a database file"))) {
				boolean delFlag = true;
				// 数据库文件存在
				if(file.exists()){
					// 删除 本地数据库 实例
					MySetupDao.newInstance().delPersonDBS(personDBSource);

					// This close is not wrapped in its own try. If it throws, the exception leaves
					// the method, which declares throws Exception.
					personDBSource.closeConnection(personDBSource.getConnection());

					delFlag = file.delete();//删除失败则拷贝
					PrintInfoUtil.print("  isDelete: "+ delFlag);
					if(!delFlag) {
						// 删除 文件 失败
						String scoure = FileUtil.getAppConfigPath()+"/DBPERSON.dll";
						String dest = personDBSource.getPath();

						// 拷贝 文件
						FileUtil.copyFile(new File(scoure), new File(dest));
					}
				}
				if(retry){// 重新 执行自己
					createFlag = this.createPersonDbFileNamed(companyId, userId, dbName, false);
				}
			}
		}
		return createFlag;
	}
	
	/**
	 * 根据公司企业Id创建公司数据库(客服历史数据)
	 * @param ctrl
	 * @param baseCustInfo
	 * @param clazz
	 * @return boolean
	 * @throws Exception
	 */
	@Override
	public boolean createCompanyDb(SaveCardBaseCtrl ctrl,BaseCustInfoForm baseCustInfo,Class clazz) throws Exception {
		// Delegates with retry enabled, so a file the driver rejects as not being a database is
		// deleted and rebuilt once.
		return createCompanyDb(ctrl, baseCustInfo, clazz, true);
	}
	
	/**
	 * 根据公司企业Id创建公司数据库(客服历史数据)
	 * @param ctrl
	 * @param baseCustInfo
	 * @param clazz
	 * @param retry 是否需要重试 ， 只重试一次
	 * @return boolean true:数据库文件已存在 ，false：新建或需要修复
	 * @throws Exception
	 */
	public boolean createCompanyDb(SaveCardBaseCtrl ctrl,BaseCustInfoForm baseCustInfo,Class clazz, boolean retry) throws Exception {
		// true means a non-empty company file was already present and kept. It turns false when
		// the file is copied fresh or found malformed, and after a rebuild it takes the nested
		// call's value.
		boolean createFlag = true; // 文件已存在
		dbMalformed = false;
		Integer companyId = baseCustInfo.getBaseCompId();
		// The path comes from setupDao.getCompanyDB(baseCustInfo). companyId is used only when the
		// malformed-file repair runs.
		String filePath = setupDao.getCompanyDB(baseCustInfo);
		PrintInfoUtil.print("创建公司数据库文件！file:"+ filePath);
		File file = new File(filePath);
		// A zero-length file counts as absent, so it is replaced from the template rather than
		// opened.
		if(file.exists() && file.length() >= 1) {
			try {
				if(!file.canWrite()) {
					PrintInfoUtil.print("公司数据库为只读状态,强行改成可写状态...");
					file.setWritable(true);
				}
			} catch (Throwable e) {
				PrintInfoUtil.print(e);
			}
			Connection conn = null;
			try {
				// 获取 历史数据库版本
				conn = CompanyDBSource.getConnection();
				String hisVersion = this.ocVersionDao.getHistoryDbVersion(conn);
				// On a version mismatch, the only action is to fall back to the bundled template
				// when the downloaded template file is not on disk. The version stored in the file
				// is then set to dbVersion either way, and any failure in this block is swallowed.
				if(hisVersion == null || "".equals(hisVersion) || !hisVersion.equals(this.dbVersion)) {
					if(!(new File(companyDbFile)).exists()) {
						this.companyDbFile = FileUtil.getAppConfigPath()+"/DBCOMPANY.dll";
					}
				}
				this.ocVersionDao.updateHistoryDbVersion(conn, this.dbVersion);
			} catch(Exception e1) {
			} finally {
				if(conn != null) {
					CompanyDBSource.closeConnection(conn);
					conn = null;
				}
			}
		}
		else{
			try {
				createFlag = false;// 初始化
				// New files are copied from companyDbFile, normally the template the background
				// job downloaded. When that file is absent, the bundled DBCOMPANY.dll is used.
				File tempFile = new File(companyDbFile);
				if(!tempFile.exists()) {
					String tempfile = FileUtil.getAppConfigPath()+"/DBCOMPANY.dll";
					tempFile = new File(tempfile);
				}
				FileUtil.copyFile(tempFile, new File(file.getAbsolutePath()));
			} catch (Exception e) {
				PrintInfoUtil.print("创建公司数据库文件出错！file:"+ filePath, e);
				// 如果失败了 删除文件，提示 报错
				file.delete();
				// A failed copy deletes the partial file and throws ClientException to the caller.
				// No retry is attempted on this path.
				throw new ClientException("创建公司数据库文件出错！");
			}
		}
		
		// 测试公司库连接
		Connection conn = null;
		
		try {
			// The connection test counts visitors. Its error message decides among repair,
			// rebuild, or doing nothing.
			conn = CompanyDBSource.getConnection();
			this.ocVersionDao.countVisitorInfo(conn);
			PrintInfoUtil.print("测试公司数据库连接成功!");
		} catch(Exception e1) {
			String errorMsg = e1.getMessage();// 磁盘映像损坏
			// The connection is closed and nulled before any recovery, so the file is not held
			// open while it is deleted or repaired. The finally block then skips the close.
			if(conn != null) {
				CompanyDBSource.closeConnection(conn);
				conn = null;
			}
			// A malformed file is not deleted. The company DB setting is cleared, a non-closeable
			// 345 by 160 progress window opens over the main shell, and repairDatabase runs on the
			// path from setupDao.getSqlitePath. retry plays no part on this path.
			if(errorMsg != null && errorMsg.contains("The database disk image is malformed")){
				createFlag = false;
				dbMalformed = true;
				MySetupDao.newInstance().setCompanyDB(null);
				if(file.exists()) {
					KSReduceSchedule schedule = new KSReduceSchedule(MainCtrl.getInstance().getMainShell());
					schedule.setSize(345,160);
					schedule.centerShellIfValid(schedule);
					schedule.setCloseable(false);
					schedule.open();
					// 开始执行，修复 公司数据库
					schedule.repairDatabase(setupDao.getSqlitePath(baseCustInfo), companyId, clazz);
				}
			} else if(errorMsg != null && (errorMsg.contains("File opened that is not a database file") || errorMsg.contains("SQL error or missing database"))){
				// A file the driver rejects is removed. On the first call only, it is rebuilt by a
				// nested call whose result becomes this call's result. Any other error message
				// leaves createFlag as set above and is not logged here.
				MySetupDao.newInstance().setCompanyDB(null);
				if(file.exists()) {
					file.delete();
				}
				
				if(retry){
					// 如果失败了 递归调用自己
					createFlag = this.createCompanyDb(ctrl, baseCustInfo, clazz, false);
				}
			}
		} finally {
			if(conn != null) {
				CompanyDBSource.closeConnection(conn);
				conn = null;
			}
		}
		return createFlag;
	}

	/**
	 * Expects the map keys "systemField", "customField" and "filterableFiled", spelled as written
	 * here. Custom fields are appended in place to both the system list and the filterable list
	 * from the map. For systemField [a] and customField [b], fieldRows gains [a,a,a,"false"] and
	 * [b,b,b,"false"], and a filterable list [x] becomes [x,b]. A missing key raises an exception
	 * that is logged, leaving whatever was added before it.
	 */
	@Override
	public void loadCustomFields(Map<String,List<String>> custFieldMap) {
		try {
			if(this.fieldRows == null) {
				this.fieldRows = new ArrayList<Object[]>(); 
			}
			List<String> sysFields = custFieldMap.get("systemField");
			List<String> custFields = custFieldMap.get("customField");
			sysFields.addAll(custFields);
			if(sysFields != null) {
				for(String field : sysFields) {
					this.fieldRows.add(new Object[]{field, field, field, "false"});
				}
			}
			this.filterableFields = custFieldMap.get("filterableFiled");
			// 添加 自定字段 ，可筛选字段
			this.filterableFields.addAll(custFields);
		} catch (Exception e) {
			PrintInfoUtil.print("下载自定义字段", e);
		}
	}
	
	/**
	 * 检测 历史数据库版本
	 * @param version
	 */
	@Override
	public void checkHistoryDbVersion(final String version) {
		// Only records the expected version and the default template location, then schedules the
		// check on a background Job and returns at once. Code that reads companyDbFile right after
		// this returns may see a value the job later replaces.
		this.dbVersion = version;
		// The default location is DBCOMPANY.dll under getConfigPath, which is the download target.
		// The bundled fallback lives under getAppConfigPath.
		this.companyDbFile = FileUtil.getConfigPath()+"/DBCOMPANY.dll";
		Job job = new Job("hisDbVersion"){
			protected IStatus run(IProgressMonitor monitor) {
				Connection conn = null;
				try {
					// 获取 历史数据库版本
					conn = CompanyDBSource.getConnection();
					String hisVersion = ocVersionDao.getHistoryDbVersion(conn);
					// A download is needed when the company file has no version or a version
					// different from the one passed in. An exception before this point ends the
					// job through the outer catch, which ignores it.
					boolean needDown = (hisVersion == null || "".equals(hisVersion) || !hisVersion.equals(version));
					if(needDown) {
						File dbHistoryFile = new File(companyDbFile);
						if(dbHistoryFile.exists()) {
							dbHistoryFile.delete();
						}
						// 下载 历史数据库模版文件
						try {
							// The stale template is deleted first, so a failed download cannot
							// leave the old file in place. The server address comes from
							// Httptools.getString with the key "oc_hdhisdb_templet".
							Httptools.getFileFromServer(Httptools.getString("oc_hdhisdb_templet"), companyDbFile);
							File downloadedFile = new File(companyDbFile);
							// An empty or absent download counts as a failure. The bundled
							// template is used and the leftover file removed.
							if(!downloadedFile.exists() || downloadedFile.length() < 1) {
								companyDbFile = FileUtil.getAppConfigPath()+"/DBCOMPANY.dll";
								downloadedFile.delete();
							}
						} catch(Throwable e2) {
							PrintInfoUtil.print("有修改就是去下载", e2);
							if(dbHistoryFile.exists()) {
								boolean delb = dbHistoryFile.delete();
								PrintInfoUtil.print(" 下载 客服历史数据文件出错 b :"+ delb);
							}
							companyDbFile = FileUtil.getAppConfigPath()+"/DBCOMPANY.dll";
						}
	            	} else {
	            		// When the versions match, nothing is downloaded and the bundled template
	            		// is used for any new company file.
	            		companyDbFile = FileUtil.getAppConfigPath()+"/DBCOMPANY.dll";
	            	}
					PersonDBManySource companyDBSource = null;
					Connection conne = null;
					// 判断历史数据库文件连接情况。
					try {
						// When setupDao.getcomPanyPath returns a non-empty path, companyDbFile and
						// that path are handed to SaveCardBaseCtrl.copyDatabaseFile before the
						// test.
						String path = setupDao.getcomPanyPath();
						if(path != null && !"".equals(path)) {
							new SaveCardBaseCtrl().copyDatabaseFile(companyDbFile, path);
						}
						// 测试 
						companyDBSource = new PersonDBManySource(companyDbFile);
						conne = companyDBSource.getConnection();
						ocVersionDao.countVisitorInfo(conne);
					} catch(Throwable eit) {
						PrintInfoUtil.print(" 下载 客服历史数据文件出错 ", eit);
						// The catch closes and nulls companyDBSource, so the finally block does
						// not close the same connection again.
						if(companyDBSource != null) {
							companyDBSource.closeConnection(conne);
							companyDBSource = null;
						}
					} finally {
						if(companyDBSource != null) {
							companyDBSource.closeConnection(conne);
						}
					}
				} catch(Throwable e1) {
				} finally {
					if(conn != null) {
						CompanyDBSource.closeConnection(conn);
					}
				}
				// The job always reports OK. Every failure has already been logged or ignored.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 检测 指定的数据表的字段
	 * @return 没有出错返回 true
	 * @throws Exception
	 */
	@Override
	public boolean checkTableStructure() throws Exception{
		// Checks each listed column on the company database and adds it when absent, counting
		// failures. Every step uses operation 1, and a failing step does not stop the rest.
		// Returns true only when errorTime stays 0. A getConnection failure propagates because the
		// method declares throws Exception.
		int errorTime = 0;// 错误次数
		Connection conn = CompanyDBSource.getConnection();
		// 访客信息 -终端类型
		errorTime = migrateColumn(conn, "OC_HDVISITORINFO", "terminalType", "VARCHAR(20)", Integer.valueOf(1), errorTime);// 字段
		// An existing column only gets a log line. A missing one, for example OC_VISITORCARD
		// without mobile, is added with ALTER TABLE OC_VISITORCARD ADD mobile VARCHAR(100).
		errorTime = migrateColumn(conn, "OC_VISITORCARD", "mobile", "VARCHAR(100)", Integer.valueOf(1), errorTime);// 字段
		errorTime = migrateColumn(conn, "OC_VISITORCARD", "qq", "VARCHAR(500)", Integer.valueOf(1), errorTime);// 字段
		errorTime = migrateColumn(conn, "OC_VISITORCARD", "msn", "VARCHAR(500)", Integer.valueOf(1), errorTime);// 字段
		// 名片记录-客户类型
		errorTime = migrateColumn(conn, "OC_VISITORCARD", "cusTypeTag", "VARCHAR(4000)", Integer.valueOf(1), errorTime);// 字段
		errorTime = migrateColumn(conn, "OC_VISITORCARD", "addTypeAndPosition", "VARCHAR(400)", Integer.valueOf(1), errorTime);// 字段
		// 访客信息交谈评级字段
		errorTime = migrateColumn(conn, "OC_HDVISITORINFO", "talkGrade", "NUMERIC(10)", Integer.valueOf(1), errorTime);
		errorTime = migrateColumn(conn, "OC_HDVISITORINFO", "talkGradeRemarks", "VARCHAR(300)", Integer.valueOf(1), errorTime);
		errorTime = migrateColumn(conn, "OC_HDVISITORINFO", "talkGradeUser", "NUMERIC(10)", Integer.valueOf(1), errorTime);
		errorTime = migrateColumn(conn, "OC_HDVISITORINFO", "talkGradeDate", "TIMESTAMP", Integer.valueOf(1), errorTime);
		errorTime = migrateColumn(conn, "OC_HDVISITORINFO", "classifyTag", "VARCHAR(4000)", Integer.valueOf(1), errorTime);//对话分类标签
		// The type strings go into the ALTER TABLE text verbatim, so these two steps succeed only
		// if the database accepts VARCHAR2 as a column type.
		errorTime = migrateColumn(conn, "OC_HDVISITORINFO", "aiTags", "VARCHAR2(4000)", Integer.valueOf(1), errorTime);//智能细分标签
		errorTime = migrateColumn(conn, "OC_HDVISITORINFO", "dialogSummary", "VARCHAR2(4000)", Integer.valueOf(1), errorTime);//对话摘要
		// queryVersionsByMonth reads these two columns through getDownTime4 and getDownTime5 as
		// the start points of the deleted-record and grade downloads.
		errorTime = migrateColumn(conn, "OC_VERSION", "downTime4", "TIMESTAMP", Integer.valueOf(1), errorTime);
		errorTime = migrateColumn(conn, "OC_VERSION", "downTime5", "TIMESTAMP", Integer.valueOf(1), errorTime);
		// The connection is closed only after all steps. migrateColumn closes its own statement
		// and result set but never the connection.
		CompanyDBSource.closeConnection(conn);
		
		PrintInfoUtil.printTask("数据结构检查错误次数："+errorTime);
		if(errorTime > 0) {
			return false;
		}
		return true;
	}

	/**
     * 1 判断并增加字段<br/>
     * 2 修改字段类型<br/>
     * 3 不做处理<br/>
     * 4 设置主键<br/>
     * 5 创建新表<br/>
     * 6 创建索引<br/>
	 * @param tableName 表名
	 * @param field     字段名
	 * @param type      字段信息
	 * @param operate   操作类型
     * @param errorTime 报错次数
	 */
    private int migrateColumn(Connection conn, String tableName, String field, String type, Integer operate, int errorTime) {
        // Runs one schema step chosen by operate, using the codes listed above. Returns errorTime,
        // or errorTime plus one when the step throws. Table and field names are concatenated into
        // SQL, and the only caller passes constants. A column, key, table or index that already
        // exists is only logged, so running a step twice changes nothing the second time.
        Statement stat = null;
        DatabaseMetaData dbms = null;
        ResultSet rsTemp = null;
        try {
        	stat = conn.createStatement();
        	// 获取操作数据库对象
        	dbms = conn.getMetaData();
        	// getColumns treats the names as patterns. A match means a column of that name exists
        	// in a table matching tableName.
        	if(operate.intValue() == 1) {
        		rsTemp = dbms.getColumns(null, null, tableName, field);
        		if(rsTemp.next()) {
        			//表的字段已经存在
        			PrintInfoUtil.printTask("表【"+ tableName +"】的字段【"+ field +"】已经存在");
        		} else {
            		stat.executeUpdate("ALTER TABLE "+ tableName +" ADD "+ field +" "+ type);
        			PrintInfoUtil.printTask("表【"+ tableName +"】新加了字段【"+ field +"】");
        		}
        	} else if(operate.intValue() == 2) {
        		// Operation 2 runs unconditionally with the field name double-quoted, so the name
        		// must match the column's stored case exactly.
        		stat.executeUpdate("ALTER TABLE "+ tableName +" ALTER COLUMN "+"\""+field+"\""+" TYPE "+ type);
            	PrintInfoUtil.printTask("表【"+ tableName +"】修改了字段【"+ field +"】->"+ type);
        	} else if(operate.intValue() == 3) {
        	} else if(operate.intValue() == 4) {
        		// 测试 主键 是否存在
                rsTemp = dbms.getPrimaryKeys(null, null, tableName);
                // Any primary key on the table counts as present, whichever column it covers.
                if(rsTemp.next()) {
        			PrintInfoUtil.printTask("表【"+ tableName +"】的主键【"+ field +"】已经存在");
                } else {
                	// The constraint is named PK_OC_VISITORCARD whatever tableName is.
                	stat.executeUpdate("ALTER TABLE "+ tableName +" ADD CONSTRAINT PK_OC_VISITORCARD PRIMARY KEY ("+"\""+field+"\""+")");
                	PrintInfoUtil.printTask("表【"+ tableName +"】设置了主键【"+ field +"】");
                }
        	} else if(operate.intValue() == 5) {
	        	// Creates a one-column table in three steps: the column is created under the
	        	// upper-cased name, renamed to the quoted original, then made the primary key. For
	        	// field "cardId" that is CARDID renamed to "cardId".
	        	rsTemp =dbms.getTables( null, null, tableName, null);
	        	if(rsTemp.next()) {
	        		PrintInfoUtil.printTask("表【"+ tableName +"】已存在");
	        	} else {
		            stat.executeUpdate("CREATE TABLE "+ tableName +" ("+ field.toUpperCase() +"  "+ type +" CHARACTER SET UTF8 NOT NULL"+")");
		            stat.executeUpdate("ALTER TABLE "+ tableName +" ALTER COLUMN "+ field.toUpperCase() +" TO "+"\""+field+"\""); 
		        	stat.executeUpdate("ALTER TABLE "+ tableName +" ADD CONSTRAINT PK_OC_VISITORCARD PRIMARY KEY ("+"\""+field+"\""+")");
		        	PrintInfoUtil.printTask("表【"+ tableName +"】创建成功");
	        	}
        	} else if(operate.intValue() == 6) {
        		// 测试 常规 索引
        		String indexName = (tableName+"_"+field).toUpperCase();
        		// The index name is TABLE_FIELD upper-cased, so OC_VISITORCARD and visitorId give
        		// OC_VISITORCARD_VISITORID. Existing names are compared ignoring case, and any
        		// name containing "PK_" is skipped.
        		boolean bindex = false;
        		// 获取 表结构 包括 索引
                rsTemp = dbms.getIndexInfo(null, null, tableName, false, false);
                while (rsTemp.next()) {
                	// 获取 索引 名称
                    String tName = rsTemp.getString("INDEX_NAME");
                    // 忽略 主键索引 设置
                    if(tName != null && tName.indexOf("PK_") != -1) {
                    	continue;
                    }
                    if(indexName.equalsIgnoreCase(tName)) {
                        bindex = true;
                    }
                }
                if(!bindex) {
                	stat.executeUpdate("CREATE INDEX "+ indexName +" ON "+ tableName +" (" +"\""+field+"\""+") ");
                	PrintInfoUtil.printTask("表【"+ tableName +"】索引【"+ indexName +"】创建成功");
                } else {
        			PrintInfoUtil.printTask("表【"+ tableName +"】索引【"+ indexName +"】已存在");
                }
        	}
        } catch (Exception e) {
        	// Each failing step counts exactly once and is logged with its table. The finally
        	// block still closes the result set and statement.
        	errorTime++;
        	PrintInfoUtil.print("单字段检查数据表结构时出错 - tableName:"+ tableName , e);
        } finally {
        	if(rsTemp != null) {
        		try { rsTemp.close(); } catch (SQLException e) { }
        	}
        	if(stat != null) {
        		try { stat.close(); } catch (SQLException e) { }
        	}
        	rsTemp = null;
        	dbms = null;
        	stat = null;
		}
        return errorTime;
    }
	
	/**
	 * 验证历史访客信息的数量
	 * @param companyId
	 * @param beginTime
	 * @param endTime
	 * @return List<KSInfoNum>
	 */
	@Override
	public List<KSInfoNum> validateHistoryVisitorCount(Integer companyId, String beginTime, String endTime) {
		// Returns null, not an empty list, when the query fails, so callers can tell a failure
		// from an empty range.
		Connection conn = null;
		List<KSInfoNum> idAndTimes = null;
		try {
			conn = CompanyDBSource.getConnection();
			
			conn.setAutoCommit(false);
			idAndTimes = this.ocVersionDao.queryDailyVisitorCount(conn, companyId, beginTime, endTime);
			conn.commit();
			conn.setAutoCommit(true);
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch(SQLException ex) {
			}
			PrintInfoUtil.print("验证历史访客信息的数量", e);
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
		return idAndTimes;
	}
	
	@Override
	public int validateHistoryDialogCount(Integer companyId, String beginTime, String endTime) {
		Connection conn = null;
		int count = 0;
		try {
			conn = CompanyDBSource.getConnection();
			
			conn.setAutoCommit(false);
			count = this.ocVersionDao.countHistoryVisitors(conn, beginTime, endTime);
			conn.commit();
			conn.setAutoCommit(true);
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch(SQLException ex) {
			}
			PrintInfoUtil.print("验证历史访客对话数量", e);
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
		return count;
	}

	/**
	 * Retries dialogs that saveTempDialogs parked in cachedDialogs. The list is emptied before the
	 * retry, so dialogs parked again wait for the next flush.
	 */
	@Override
	public void flushTempDialogs() {
		// 缓存
		try {
			// 批量 保存本地临时对话记录 
			List<TdDialogRecordForm> pendingDialogs = new ArrayList<TdDialogRecordForm>(this.cachedDialogs);
			this.cachedDialogs.clear();
			this.saveTempDialogs(pendingDialogs);
		} catch(Exception e) {
			PrintInfoUtil.print("在线客服 缓存的临时数据", e);
		}
	}
	
	// 缓存
	private List<TdDialogRecordForm> cachedDialogs = new ArrayList<TdDialogRecordForm>();
	
	/**
	 * Groups the forms by the per-user data source of each recId and writes each group in one
	 * manual-commit run while holding that source's lock. If any form has no data source, the
	 * whole input list is parked in cachedDialogs and nothing is written, even forms already
	 * grouped. A failing insert goes to databaseErrorHandle and the loop moves on. Other failures
	 * are logged, and the forms are neither saved nor parked.
	 */
	@Override
	public void saveTempDialogs(List<TdDialogRecordForm> forList) {
		PrintInfoUtil.print("sql 保存临时对话记录 forms:"+forList.size()+"，开始保存  time:"+ new Date());
		// 批量 保存本地临时对话记录
		try{
			Map<PersonDBManySource, List<TdDialogRecordForm>> personMap = new HashMap<PersonDBManySource, List<TdDialogRecordForm>>();
			PersonDBManySource personDBSource = null;
			for(TdDialogRecordForm form : forList) {
				personDBSource = setupDao.getPerdonDBMany(form.getRecId());
				if(personDBSource == null) {
					// 没找到对应的数据库，先缓存起来
					cachedDialogs.addAll(forList);
					return;
				} else {
					List<TdDialogRecordForm> forms = personMap.get(personDBSource);
					if(forms == null) {
						forms = new ArrayList<TdDialogRecordForm>();
						personMap.put(personDBSource, forms);
					}
					forms.add(form);
				}
			}
			Set<Map.Entry<PersonDBManySource, List<TdDialogRecordForm>>> entrys = personMap.entrySet();
			for(Map.Entry<PersonDBManySource, List<TdDialogRecordForm>> entry : entrys) {
				personDBSource = entry.getKey();
				List<TdDialogRecordForm> forms = entry.getValue();
				
				int commitCount = 0;// 批量操作数据库计数 
				// The connection is taken before the lock and released in finally, whether or not
				// the writes succeed.
				Connection conn = personDBSource.getConnection();
				try {
				conn.setAutoCommit(false);
				// 每个数据库 保存 自己的数据
				synchronized(personDBSource) {
					for(TdDialogRecordForm form : forms) {
						try {
							tdRecordDao.insertRecord(conn, form);
						} catch(Exception e){
							// 数据库错误处理
							setupDao.databaseErrorHandle(personDBSource, conn, this.tdRecordDao, form, e);
						}
						
						commitCount ++ ;
						// Commits every 100 inserts and resets the counter, so the check after the
						// loop sees only rows not yet committed. For 250 forms there are commits
						// after 100 and 200, then one for the last 50.
						if(commitCount % 100 == 0) {
							commitCount = 0 ;
							conn.commit();
						}
					}
					if(commitCount > 0 ) {
						conn.commit();
					}
					// 回复原状
					conn.setAutoCommit(true);
				}
				} finally {
					// 关闭连接
					personDBSource.closeConnection(conn);
				}
			}
			// 清理内存
			personMap.clear();
			
			PrintInfoUtil.print("sql 保存临时对话记录 forms:"+forList.size()+"，保存成功  time:"+ new Date());
			
			// driverDislayFaull runs once, after every group was written.
			setupDao.driverDislayFaull(MainCtrl.getInstance().getMainShell());
		} catch(Exception e) {
			PrintInfoUtil.print("批量保存临时访客对话记录出错！", e);
		}
	}
	
	/**
	 * 保存临时对话记录
	 * @param form 临时对话记录form 对象
	 */
	@Override
	public void saveTempRecord(TdDialogRecordForm form) {
		// Writes one record under the source lock, using the connection's default commit mode.
		// When no per-user source is known for the recId, the form goes to setupDao.saveTdRecord.
		// saveTempDialogs handles the same case by parking the whole batch.
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		try{
			// 找到 相应的 数据源
			personDBSource = setupDao.getPerdonDBMany(form.getRecId());
			
			if(personDBSource == null) {
				// 没找到，交给 setupDao 保存
				setupDao.saveTdRecord(form);
			} else {
				// 设置锁
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					this.tdRecordDao.insertRecord(conn, form);
				}
			}
			
			setupDao.driverDislayFaull(MainCtrl.getInstance().getMainShell());
		} catch(Exception e) {
			PrintInfoUtil.print("保存临时访客对话记录出错！message:"+e.getMessage(), e);
			// 数据库错误处理
			setupDao.databaseErrorHandle(personDBSource, conn, this.tdRecordDao, form, e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		// A null personDBSource means no connection was opened here, so there is nothing
	    		// to close.
	    		personDBSource.closeConnection(conn);
	    	}
		}
	}

	/**
	 * 保存临时对话记录，同 saveTempRecord
	 */
	@Override
	public void saveDialogRecord(TdDialogRecordForm form) {
		// Delegates with no extra handling.
		saveTempRecord(form);
	}
	
	/**
	 * 批量保存临时对话记录，同 saveTempDialogs
	 */
	@Override
	public void saveRecords(List forms) {
		// A raw list. Every element must be a TdDialogRecordForm, because saveTempDialogs iterates
		// it with that type.
		saveTempDialogs(forms);
	}
	
	/**
	 * 当前访客的全部临时对话记录，访客名取自内存中的访客信息
	 */
	@Override
	public List<TdDialogRecordForm> getDialogRecordList(Long recId) {
		// The visitor's name, looked up in memory by recId, goes in as the second argument of
		// findTempRecords. It is null when memory holds no visitor for that recId.
		TdVisitorInfoForm visitor = this.memoryService.getVisitorInfo(recId);
		return findTempRecords(recId, visitor == null ? null : visitor.getVisitorName());
	}
	
	/**
	 * 重发消息，本地记录改回发送中状态(10)
	 */
	@Override
	public void updateResendRecord(Long recId, Long localId) {
		// The arguments passed are addTime null, recType 10 and status 2.
		updateTempRecordStatus(recId, localId, null, Integer.valueOf(10), 2);
	}
	
	/**
	 * 删除访客的临时对话记录
	 * @param visitors TdVisitorInfoForm 列表
	 */
	@Override
	public void deleteTempRecords(List<TdVisitorInfoForm> visitors) {
		// A null list does nothing, and null entries or entries without a recId are skipped. Each
		// visitor gets its own connection, so a failure for one is logged and the rest are still
		// deleted.
		if(visitors == null) {
			return;
		}
		for(TdVisitorInfoForm visitor : visitors) {
			if(visitor == null || visitor.getRecId() == null) {
				continue;
			}
			Connection conn = null;
			PersonDBManySource personDBSource = null;
			try {
				personDBSource = this.setupDao.getPerdonDBMany(visitor.getRecId());
				// A visitor whose recId has no data source is skipped without a log line.
				if(personDBSource != null) {
					synchronized(personDBSource) {
						conn = personDBSource.getConnection();
						this.tdRecordDao.deleteRecords(conn, visitor.getRecId());
					}
				}
			} catch(Exception e) {
				PrintInfoUtil.print("删除本地临时对话记录出错！", e);
			} finally {
				if(personDBSource != null) {
					personDBSource.closeConnection(conn);
				}
			}
		}
	}
	
	/**
	 * 本地保存的临时访客信息，以 recId 为键
	 */
	@Override
	public Map<Long, TdVisitorInfoForm> loadLocalRecords() {
		// Returns an empty map on failure. When two visitors share a recId, the later one in the
		// DAO's list replaces the earlier.
		Map<Long, TdVisitorInfoForm> visitorMap = new HashMap<Long, TdVisitorInfoForm>();
		try {
			List<TdVisitorInfoForm> visitors = this.tdVisitorDao.findAllVisitors();
			for(TdVisitorInfoForm visitor : visitors) {
				if(visitor != null && visitor.getRecId() != null) {
					visitorMap.put(visitor.getRecId(), visitor);
				}
			}
		} catch(Exception e) {
			PrintInfoUtil.print("查询本地临时访客信息出错！", e);
		}
		return visitorMap;
	}
	
	/**
	 * 修改访客的轨迹
	 * @param param
	 */
	@Override
	public void updateTempTrack(Object param) {
		// Expects a HashMap with the keys "recId", "localId" and "track", and any other argument
		// type does nothing. Replaces the content of the record identified by recId and localId
		// with the track text. No lock is taken on the source here, unlike the insert methods.
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		try{
			if(param instanceof Map) {
				Map<?,?> paramMap = (HashMap<?,?>)param;
				Long recId = NumberUtils.object2Long(paramMap.get("recId"));
				String localId = KSUtil.getString(paramMap.get("localId"));
				String track = KSUtil.getString(paramMap.get("track"));
				// 找到 相应的 数据源
				personDBSource = setupDao.getPerdonDBMany(recId);
				if(personDBSource != null) {
					// 获取 连接
					conn = personDBSource.getConnection();
					this.tdRecordDao.updateContentByLocalId(conn, recId, localId, track);
				}
			}
		} catch(Exception e) {
			PrintInfoUtil.print("修改访客的轨迹", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
	}
	
	/**
	 * Inserts the form only when no record with the same recId, addTime, sender, content, localId
	 * and recType exists. The check and the insert share one synchronized block on the source. Two
	 * calls through this class for the same source therefore cannot both pass the check before
	 * either inserts.
	 */
	@Override
	public void saveTempRecordIfAbsent(TdDialogRecordForm form) {
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		try{
			Long recId = form.getRecId();
			// 找到 相应的 数据源
			personDBSource = setupDao.getPerdonDBMany(form.getRecId());
			if(personDBSource != null) {
				// 获取 连接
				conn = personDBSource.getConnection();
				Integer recType = form.getRecType();
				Date addTime = form.getAddTime();
				String recContent = form.getRecContent();
				String sender = form.getSender();
				Long localId = form.getLocalId();
				// A form missing recId, recType, addTime or content is dropped silently. The
				// connection already opened is still closed by finally.
				if(recId == null || recType == null || addTime == null || recContent == null) {
					return;
				}
				// 设置锁
				synchronized(personDBSource) {
					if(!this.tdRecordDao.checkRecordExists(recId, addTime, sender, recContent, localId, recType)) {
						this.tdRecordDao.insertRecord(conn, form);
					}
				}
			}
			// Runs even when no data source was found and nothing was written.
			setupDao.driverDislayFaull(MainCtrl.getInstance().getMainShell());
		}catch(Exception e){
			PrintInfoUtil.print("临时对话记录 - 保存临时对话记录(检测是否重复)！", e);
			// 数据库错误处理
			setupDao.databaseErrorHandle(personDBSource, conn, this.tdRecordDao, form, e);
		}finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
	}
	
	/**
	 * Saves a record sent from this client through insertRecordWithStatus under the source lock.
	 * On failure, databaseErrorHandle runs first and a rollback is then attempted. A rollback
	 * failure is ignored.
	 */
	@Override
	public void saveLocalSentRecord(TdDialogRecordForm form) {
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		try{
			// 找到 相应的 数据源
			personDBSource = setupDao.getPerdonDBMany(form.getRecId());
			if(personDBSource != null) {
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					this.tdRecordDao.insertRecordWithStatus(conn, form);
				}
			}
			setupDao.driverDislayFaull(MainCtrl.getInstance().getMainShell());
		}catch(Exception e){
			PrintInfoUtil.print("保存临时访客对话记录出错(本机发出去的)！", e);
			// 数据库错误处理
			setupDao.databaseErrorHandle(personDBSource, conn, this.tdRecordDao, form, e);
			// 出错回滚
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
	}
	
	/**
	 * Changes one record's status inside a manual-commit block on the source's connection. The DAO
	 * call itself takes no connection argument. Failures are logged and not rolled back here.
	 */
	@Override
	public void updateTempRecordStatus(Long recId, Long localId, Date addTime, Integer recType, int status) {
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		try{
			// 找到 相应的 数据源
			personDBSource = setupDao.getPerdonDBMany(recId);
			if(personDBSource != null) {
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					conn.setAutoCommit(false);// 改为手动提交
					// 修改状态
					this.tdRecordDao.updateLocalRecordStatus(recId, localId, addTime, recType, status);
					// 提交
					conn.commit();
					conn.setAutoCommit(true);
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("更新临时访客对话记录出错(本机发出去的)！", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
	}
	
	/**
	 * Declares throws Exception but catches every exception, so callers never see a failed update.
	 */
	@Override
	public void updateTempRecord(TdDialogRecordForm tdForm) throws Exception{
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		try{
			// 找到 相应的 数据源
			personDBSource = setupDao.getPerdonDBMany(tdForm.getRecId());
			if(personDBSource != null) {
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					conn.setAutoCommit(false);// 改为手动提交
					this.tdRecordDao.updateRecordContent(tdForm);
					// 提交
					conn.commit();
					conn.setAutoCommit(true);
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("更新临时访客对话记录出错(本机发出去的)！", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
	}
	
	/**
	 * Goes straight to the DAO, with no data-source lookup and no lock.
	 */
	@Override
	public void deleteTempRecord(Long recId, Long localId) {
		try {
			this.tdRecordDao.deleteRecord(recId, localId);
		} catch (Exception e) {
			PrintInfoUtil.print("删除本地临时对话记录出错！", e);
		}
	}

	/**
	 * Returns null, not an empty list, when no data source is found or the query fails.
	 */
	@Override
	public List<TdDialogRecordForm> findTempRecordsByCustomer(final Long recId, final Integer customerId) {
		List<TdDialogRecordForm> forms = null;
		try {
			Connection conn = null;
			PersonDBManySource personDBSource = null;
			try{
				// 找到 相应的 数据源
				personDBSource = setupDao.getPerdonDBMany(recId);
				if(personDBSource != null) {
					synchronized(personDBSource) {
						// 获取 连接
						conn = personDBSource.getConnection();
						conn.setAutoCommit(false);// 改为手动提交
						forms = this.tdRecordDao.findRecordsByCustomer(recId, customerId);
						// 提交
						conn.commit();
						conn.setAutoCommit(true);
					}
				}
			}catch(Exception e){
				PrintInfoUtil.print("更新临时访客对话记录出错(本机发出去的)！", e);
			} finally{
		    	// 关闭 数据库连接
		    	if(personDBSource != null) {
		    		personDBSource.closeConnection(conn);
		    	}
			}
		} catch(Exception e) {
			PrintInfoUtil.print("我参与的对话记录", e);
		}
		return forms;
	}
	
	/**
	 * 获取已超时的访客对话列表
	 * @param minute
	 * @return
	 */
	@Override
	public List<TdDialogRecordForm> findTimeoutTempRecords(int minute) {
		// Returns an empty list on failure. The timeout window in minutes is passed to the DAO
		// unchanged.
		List<TdDialogRecordForm> templist = new ArrayList<TdDialogRecordForm>();
		try {
			templist = this.tdRecordDao.findTimeoutRecords(minute);
		} catch (Exception e) {
			PrintInfoUtil.print("获取客服发送给访客的超时消息！", e);
		}
		return templist;
	}
	
	/**
	 * 计算已超时的访客对话个数
	 * @param minute
	 * @return
	 */
	@Override
	public int countTimeoutTempRecords(int minute) {
		// Returns 0 on failure, the same as having no timed-out records.
		int count = 0;
		try {
			count = this.tdRecordDao.countTimeoutRecords(minute);
		} catch (Exception e) {
			PrintInfoUtil.print("获取客服发送给访客的超时消息！", e);
		}
		return count;
	}
	
	/**
	 * 根据 recId 与 localId 获取临时对话记录
	 */
	@Override
	public List<TdDialogRecordForm> findTempRecords(Long recId,String localId) {
		// On failure the error goes to setupDao.recordQueryErrorHandle with no localId and no
		// callback, and an empty list is returned.
		List<TdDialogRecordForm> templist = new ArrayList<TdDialogRecordForm>();
		try {
			templist = this.tdRecordDao.findTempRecords(recId, localId);
		} catch (Exception e) {
			this.setupDao.recordQueryErrorHandle(this.tdRecordDao, recId, null, e, null);
			PrintInfoUtil.print("临时对话记录 - 获取临时对话记录！", e);
		}
		return templist;
	}
	
	/**
	 * 获取最后的一条对话记录
	 */
	@Override
	public TdDialogRecordForm findLastTempRecord(Long recId) {
		// Returns null when there is no message or anything fails. Failures also go to
		// recordQueryErrorHandle.
		TdDialogRecordForm templist = null;
		PersonDBManySource personDBSource = null;
		Connection conn = null;
		try {
			// 获取数据源
			personDBSource = this.setupDao.getPerdonDBMany(recId);
			conn = personDBSource.getConnection();
			// 获取 最后 一条消息
			templist = this.tdRecordDao.findLastMessage(conn, recId);
		} catch (Exception e) {
			this.setupDao.recordQueryErrorHandle(this.tdRecordDao, recId, null, e, null);
			PrintInfoUtil.print("客服访客最后一条消息！", e);
		} finally {
			// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
		return templist;
	}
	
	/**
	 * 根据 recId 与 localId 获取临时对话记录，并回调
	 * @return 数据库被锁或损坏时返回 null
	 */
	@Override
	public List<TdDialogRecordForm> findTempRecordsWithCallback(Long recId, String localId, KsCommCommand callBack) {
		// The callback receives the list only when the query succeeded.
		List<TdDialogRecordForm> templist = new ArrayList<TdDialogRecordForm>();
		// 标注报错
		boolean isLocked = false;
		try {
			templist = this.tdRecordDao.findTempRecords(recId, localId);
			callBack.doCallback(templist);
		} catch (Exception e) {
			this.setupDao.recordQueryErrorHandle(this.tdRecordDao, recId, localId, e, callBack);
			String message = e.getMessage();
			// A lock or corruption is recognised only by these two substrings of the exception
			// message.
			if(message != null && (message.contains("The database file is locked") || message.contains("The database disk image is malformed"))){
				isLocked = true;
			}
			PrintInfoUtil.print("获取临时对话记录！", e);
		} 
		// null means the file was locked or corrupt. An empty list means no rows or some other
		// error. The callback runs on the success path and, through recordQueryErrorHandle, on the error
		// path.
		if(isLocked){
			return null;
		}else{
			return templist;
		}
	}
	
	/**
	 * 根据 recId 和客服Id 查询临时对话记录
	 * @param recId
	 * @param customerId
	 * @param isUser
	 * @return
	 */
	@Override
	public boolean hasTempRecord(Long recId, Integer customerId, boolean isUser){
		// Starts as true and keeps that value on failure. Otherwise it is exactly what
		// tdRecordDao.isInviteAbsent returns.
		boolean flag = true;
		try {
			flag = this.tdRecordDao.isInviteAbsent(recId, customerId, isUser);
		} catch (Exception e) {
			PrintInfoUtil.print("根据 recId 和客服Id 查询临时对话记录！", e);
		}
		return flag;
	}

	/**
	 * 获取临时访问轨迹
	 * @param recId 
	 * @return List<TdDialogRecordForm>
	 */
	@Override
    public List<TdDialogRecordForm> findVisitTrace(Long recId) {
		// This logs before passing the error to recordQueryErrorHandle, the reverse of
		// findTempRecords. Either way an empty list comes back.
		List<TdDialogRecordForm> templist = new ArrayList<TdDialogRecordForm>();
		try {
			templist = this.tdRecordDao.findVisitTrace(recId);
		} catch (Exception e) {
			PrintInfoUtil.print("获取临时访问轨迹！", e);
			this.setupDao.recordQueryErrorHandle(this.tdRecordDao, recId, null, e, null);
		}
		return templist;

	}

	/**
	 * 获取前几条访问轨迹
	 * @param recId
	 * @param total
	 * @return
	 * @throws Exception 
	 */
	@Override
	public List<TdDialogRecordForm> findRecentVisitTrace(Long recId, final int total) throws Exception {
		// Declares throws Exception yet catches everything, so an empty list comes back on
		// failure.
		List<TdDialogRecordForm> templist = new ArrayList<TdDialogRecordForm>();
		try {
			templist = this.tdRecordDao.findRecentVisitTrace(recId, total);
		} catch (Exception e) {
			PrintInfoUtil.print("获取临时访问轨迹！", e);
			this.setupDao.recordQueryErrorHandle(this.tdRecordDao, recId, null, e, null);
		}
		return templist;
	}
	
	/**
	 * 获取最后一条记录的时间
	 * @param recId
	 * @return String
	 */
	@Override
    public String findLastRecordTime(Long recId) {
		// Starts as an empty string, which is returned on failure. On success it is whatever the
		// DAO returns.
		String result = "";
		try {
			result = this.tdRecordDao.findLastRecordTime(recId);
		} catch (Exception e) {
			PrintInfoUtil.print("获取最后一条记录时间！", e);
		}
		return result;
	}
	
	/**
	 * 客服端重连， 验证2秒下载对话记录
	 * @param lastTime
	 * @param currentTime
	 * @return
	 */
	@Override
	public List<TdDialogRecordForm> findTempRecordsInRange(String lastTime, String currentTime){
		// Both time bounds are strings passed through unchanged. An empty list comes back on
		// failure.
		List<TdDialogRecordForm> templist = new ArrayList<TdDialogRecordForm>();
		try {
			templist = this.tdRecordDao.findRecordsInRange(lastTime, currentTime);
		} catch (Exception e) {
			PrintInfoUtil.print("客服端重连 验证2秒下载对话记录！", e);
		}
		return templist;
	}

	/**
	 * 查询访客拒绝邀请 记录
	 * @return List<TdDialogRecordForm>
	 */
	@Override
	public List<TdDialogRecordForm> findRejectedInvites(TdVisitorInfoForm visitorInfo) {
		List<TdDialogRecordForm> templist = new ArrayList<TdDialogRecordForm>();
		try {
			// A null visitor returns an empty list without a query. Otherwise the logged-in
			// customer-service info from memory is passed to the DAO with it.
			if(visitorInfo != null) {
				BaseCustInfoForm custInfo = this.memoryService.getCustInfo();
				templist = this.tdRecordDao.findRejectedInvites(visitorInfo, custInfo);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("查询访客拒绝邀请 记录！", e);
		} 
		return templist;
	}
	

	/**
	 * 查询访客颜色标记
	 * @return List<KSVisitorColorForm>
	 */
	@Override
	public List<KSVisitorColorForm> findVisitorColors() {
		// Passes the logged-in customer-service info to the DAO. Returns an empty list on failure.
		List<KSVisitorColorForm> templist = new ArrayList<KSVisitorColorForm>();
		try {
				BaseCustInfoForm custInfo = this.memoryService.getCustInfo();
				templist = this.tdRecordDao.findVisitorColors(custInfo);
		} catch (Exception e) {
			PrintInfoUtil.print("查询访客拒绝邀请 记录！", e);
		} 
		return templist;
	}
	
	/**
	 * 获取临时访客中，有对话过的访客信息 (当前客服)
	 * @return List<Object[]>
	 */
	@Override
	public List<Object[]> findChattedVisitors() {
		// Returns an empty list on failure.
		List<Object[]> chatted = new ArrayList<Object[]>();
		try {
			chatted = this.tdRecordDao.findChattedVisitors();
		} catch (Exception e) {
			 PrintInfoUtil.print("获取临时访客中，有对话过的访客信息出错！", e);
		}
		return chatted;
	}
	
	/**
	 * 获取临时访客中，有对话过的访客信息(本地所有客服人员)
	 * @return List<Object[]>
	 */
	@Override
	public List<Object[]> findAllChattedVisitors() {
		// Like findChattedVisitors, but calls the DAO's all-users variant. Returns an empty list
		// on failure.
		List<Object[]> chatted = new ArrayList<Object[]>();
		try {
			chatted = tdRecordDao.findAllChattedVisitors();
		} catch (Exception e) {
			PrintInfoUtil.print("获取临时访客中，有对话过的访客信息出错！", e);
		}
		return chatted;
	}
	
	/**
	 * 近期联系人
	 * @param recId
	 * @param customerId
	 */
	@Override
	public List<TdDialogRecordForm> findRecentContacts(Long recId, final String customerId) {
		// Runs under the source lock inside a manual-commit block. On failure the block is rolled
		// back and the empty list returned. Only a recId with a known data source is queried.
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		List<TdDialogRecordForm> forms = new ArrayList<TdDialogRecordForm>();
		try{
			// 找到 相应的 数据源
			personDBSource = this.setupDao.getPerdonDBMany(recId);
			if(personDBSource != null) {
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					conn.setAutoCommit(false);// 改为手动提交
					// 最近联系人 访客列表
					forms = this.tdRecordDao.findRecentContacts(recId, customerId);
					// 提交
					conn.commit();
				}
			}
		}catch(Exception e){
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			PrintInfoUtil.print("查询访客临时对话记录(最近联系访客)出错！", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
		return forms;
	}
	
	/**
	 * 获取访客的 对话记录
	 * @param sourceIp
	 * @param yyyyMMdd
	 * @param longId
	 * @param shortId
	 * @param csId
	 * @return
	 */
	@Override
	public List<TdDialogRecordForm> findTraceBySourceIp(String sourceIp, String yyyyMMdd, Integer longId, String shortId, String csId) {
		// The data source here is looked up by the sourceIp string rather than by a recId. The
		// query receives all filters unchanged.
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		List<TdDialogRecordForm> forms = new ArrayList<TdDialogRecordForm>();
		try{
			// 找到 相应的 数据源
			personDBSource = this.setupDao.getPerdonDBMany(sourceIp);
			if(personDBSource != null) {
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					conn.setAutoCommit(false);// 改为手动提交
					forms = this.tdRecordDao.findTraceBySourceIp(sourceIp, yyyyMMdd, longId, shortId, csId);
					// 提交
					conn.commit();
					conn.setAutoCommit(true);
				}
			}
		}catch(Exception e){
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			PrintInfoUtil.print("查询访客临时对话记录(最近联系访客)出错！", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
		return forms;
	}
	
	/**
	 * 获取访客的 对话记录
	 * @param sourceIp
	 * @param yyyyMMdd
	 * @param search
	 * @param longId
	 * @param shortId
	 * @param csId
	 * @return
	 */
	@Override
	public List<TdDialogRecordForm> findRecordsBySourceIp(String sourceIp, String yyyyMMdd, String search, Integer longId, String shortId, String csId) {
		// Same lookup and transaction pattern as findTraceBySourceIp, with the extra search text
		// passed to the DAO.
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		List<TdDialogRecordForm> forms = new ArrayList<TdDialogRecordForm>();
		try{
			// 找到 相应的 数据源
			personDBSource = this.setupDao.getPerdonDBMany(sourceIp);
			if(personDBSource != null) {
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					conn.setAutoCommit(false);// 改为手动提交
					forms = this.tdRecordDao.findRecordsBySourceIp(sourceIp, yyyyMMdd, search, longId, shortId, csId);
					// 提交
					conn.commit();
					conn.setAutoCommit(true);
				}
			}
		}catch(Exception e){
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			PrintInfoUtil.print("查询访客临时对话记录(最近联系访客)出错！", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
		return forms;
	}
	
	/**
	 * 查询访客临时访问轨迹
	 * @param recId
	 */
	@Override
	public List<TdDialogRecordForm> findUnarchivedTrace(Long recId) {
		// Takes no lock on the source. Any failure is rolled back where possible and logged, and
		// the empty list is returned.
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		List<TdDialogRecordForm> forms = new ArrayList<TdDialogRecordForm>();
		try{
			// 找到 相应的 数据源
			personDBSource = this.setupDao.getPerdonDBMany(recId);
			// 获取 连接
			conn = personDBSource.getConnection();
			conn.setAutoCommit(false);// 改为手动提交
			forms = this.tdRecordDao.findUnarchivedTrace(recId);
			// 提交
			conn.commit();
			conn.setAutoCommit(true);
		}catch(Exception e){
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			PrintInfoUtil.print("查询访客临时访问轨迹(最近联系访客)出错！", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
		return forms;
	}
	
	/**
	 * 获取访客的轨迹
	 * @param sourceId 用于查找数据源
	 * @param longId
	 * @param shortId
	 * @param csId
	 * @return
	 */
	@Override
	public List<TdDialogRecordForm> findTraceByVisitorSite(String sourceId, Integer longId, String shortId, String csId) {
		// Looks up the data source by sourceId and, like findUnarchivedTrace, takes no lock on it.
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		List<TdDialogRecordForm> forms = new ArrayList<TdDialogRecordForm>();
		try{
			// 找到 相应的 数据源
			personDBSource = this.setupDao.getPerdonDBMany(sourceId);
			// 获取 连接
			conn = personDBSource.getConnection();
			conn.setAutoCommit(false);// 改为手动提交
			forms = this.tdRecordDao.findTraceByVisitorSite(sourceId, longId, shortId, csId);
			// 提交
			conn.commit();
			conn.setAutoCommit(true);
		}catch(Exception e){
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			PrintInfoUtil.print("查询访客临时访问轨迹(最近联系访客)出错！", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
		return forms;
	}
	
	/**
	 * 获取访客的对话记录
	 * @param sourceId 用于查找数据源
	 * @param search
	 * @param longId
	 * @param shortId
	 * @param csId
	 * @return
	 */
	@Override
	public List<TdDialogRecordForm> findRecordsByVisitorId(String sourceId, String search, Integer longId, String shortId, String csId) {
		// Same pattern as findRecordsBySourceIp, keyed by sourceId.
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		List<TdDialogRecordForm> forms = new ArrayList<TdDialogRecordForm>();
		try{
			// 找到 相应的 数据源
			personDBSource = this.setupDao.getPerdonDBMany(sourceId);
			if(personDBSource != null) {
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					conn.setAutoCommit(false);// 改为手动提交
					forms = this.tdRecordDao.findRecordsByVisitorId(sourceId, search, longId, shortId, csId);
					// 提交
					conn.commit();
					conn.setAutoCommit(true);
				}
			}
		}catch(Exception e){
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			PrintInfoUtil.print("查询访客临时对话记录(最近联系访客)出错！", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
		return forms;
	}

	/**
	 * 获取 本地所有数据源中 访客的 消息个数
	 * @return Map<Long, Integer[]>
	 */
	@Override
	public Map<Long, Integer[]> countAllVisitorMessages() {
		// Walks every local per-user data source and merges each one's counts into one map keyed
		// by recId. When two sources return the same recId, the later source's array replaces the
		// earlier. A failure part way through returns what was merged so far.
		Map<Long, Integer[]> countMap = new HashMap<Long, Integer[]>();
		try {
			// 获取本地 所有 数据源
			List<PersonDBManySource> personDBSources = this.setupDao.getPresonDBS();
			if(personDBSources != null) {
				BaseCustInfoForm custInfo = this.memoryService.getCustInfo();
				BaseCustInfoForm currentCust = this.memoryService.getCurrentCustInfo();
				for(PersonDBManySource personDBSource : personDBSources) {
					Map<Long, Integer[]> numMap = this.tdRecordDao.countRecordStats(personDBSource, custInfo, currentCust);
					if(numMap != null) {
						countMap.putAll(numMap);
					}
				}
			}
		} catch (Exception e) {
			 PrintInfoUtil.print("所有访客消息数", e);
		}
		return countMap;
	}
	
	/**
	 * 根据访客的RecId获取客服、访客发送消息数量,只需要查询本地的数据源
	 * @return Integer[]
	 */
	@Override
	public Integer[] countVisitorMessages(Long recId) {
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		// Three zeros are the default. They are returned for a null recId, an unknown data source,
		// or a failure.
		Integer[] nums = new Integer[]{0,0,0};
		if(recId == null ) {
			return nums;
		}
		try {
			// 找到 相应的 数据源
			personDBSource = this.setupDao.getPerdonDBMany(recId);
			if(personDBSource != null) {
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					conn.setAutoCommit(false);// 改为手动提交
					
					BaseCustInfoForm custInfo = this.memoryService.getCustInfo();
					
					nums = this.tdRecordDao.countRecordSends(recId , custInfo);
					// 提交
					conn.commit();
					conn.setAutoCommit(true);
			   }
			}
		} catch(Exception e) {
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			PrintInfoUtil.print("根据访客的RecId获取客服、访客发送消息数量出错！", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
		return nums;
	}
	
	/**
	 * 修改访客的临时记录
	 * @param pageId 用于查找本地数据源
	 * @param newRecId 访客新的的 recId
	 */
	@Override
	public void markRecordHistory(final String pageId, final Long newRecId) {
		// A null newRecId returns at once. The data source is looked up by pageId first and, when
		// that finds none, by newRecId.
		if(newRecId == null ) {
			return ;
		}
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		try {
			// 找到 pageId 相应的 数据源
			if(KSUtil.isNotEmpty(pageId)){
				personDBSource = this.setupDao.getPerdonDBMany(pageId);
			}
			// 没找到，按 recId 查找
			if(personDBSource == null) {
				personDBSource = this.setupDao.getPerdonDBMany(newRecId);
			}
			if(personDBSource != null) {
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					conn.setAutoCommit(false);// 改为手动提交
					
					this.tdRecordDao.markRecordsHistory(conn, newRecId);
					
					// 提交
					conn.commit();
					conn.setAutoCommit(true);
		    	}
			}
		}catch(Exception e){
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			PrintInfoUtil.print("修改访客的临时记录(将新的recid替换旧的recid)！", e);
		}finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
	}

	/**
	 * 修改访客的临时记录(将新的recid替换旧的recid)
	 * @param sourceIp 用于查找本地数据源
	 * @param sourceRecId
	 * @param targetRecId
	 */
	@Override
	public void replaceTempRecId(String sourceIp, final Long sourceRecId, final Long targetRecId) {
		// Both ids are required. The data source is found by sourceIp first, then by sourceRecId.
		// Replacing sourceRecId with targetRecId runs in one committed block under the source
		// lock.
		if(sourceRecId == null || targetRecId == null) {
			return ;
		}
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		try {
			// 找到 sourceIp 相应的 数据源
			if(KSUtil.isNotEmpty(sourceIp)){
				personDBSource = this.setupDao.getPerdonDBMany(sourceIp);
			}
			// 没找到，按 recId 查找
			if(personDBSource == null) {
				personDBSource = this.setupDao.getPerdonDBMany(sourceRecId);
			}
			if(personDBSource != null) {
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					conn.setAutoCommit(false);// 改为手动提交
					
					this.tdRecordDao.replaceRecId(conn, sourceRecId, targetRecId);
					
					// 提交
					conn.commit();
					conn.setAutoCommit(true);
		    	}
			}
		}catch(Exception e){
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			PrintInfoUtil.print("修改访客的临时记录(将新的recid替换旧的recid)！", e);
		}finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
	}
	
	@Override
	public Map<String, Set<String>> collectSearchKeywords(Long sourceRecId) {
		if(sourceRecId == null) {
			return null;
		}
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		Map<String, Set<String>> searchMap = new HashMap<String, Set<String>>();
		try {
			// 找到 相应的 数据源
			personDBSource = this.setupDao.getPerdonDBMany(sourceRecId);
			if(personDBSource != null) {
				// 设置锁
				synchronized(personDBSource) {
					// 获取 连接
					conn = personDBSource.getConnection();
					conn.setAutoCommit(false);// 改为手动提交
					// 获取 访问轨迹 中的搜索关键字
					List<TdDialogRecordForm> forms = this.tdRecordDao.findSearchTrace(sourceRecId);
					if(forms != null) {
						for(TdDialogRecordForm form : forms ){
							// parseTrack2SearchEngineAndKeyword yields the engine at index 0 and
							// the keyword at index 1. Tracks [E, "shoes"], [E, "boots"] and [E,
							// "shoes"] give {E: {"shoes", "boots"}}, because the set drops the
							// repeat.
							String[] track = HtmlUtil.parseTrack2SearchEngineAndKeyword(KSUtil.getString(form.getRecContent()));
							String searchEngineStr = KSUtil.getString(track[0]);
							String searchKeywordStr = KSUtil.getString(track[1]);
							Set<String> searchKeywords = null;
							// 合并 轨迹中相同的搜索引擎
							if(searchMap.containsKey(searchEngineStr)){
								searchKeywords = searchMap.get(searchEngineStr);
								searchKeywords.add(searchKeywordStr);
								searchMap.put(searchEngineStr, searchKeywords);
							} else {
								searchKeywords = new HashSet<String>();
								searchKeywords.add(searchKeywordStr);
								searchMap.put(searchEngineStr, searchKeywords);
							}
						}
					}
					// 提交
					conn.commit();
					conn.setAutoCommit(true);
		    	}
			}
			return searchMap;
		}catch(Exception e){
			PrintInfoUtil.print("根据访客的recId查找访客的搜索引擎列表", e);
			if(conn != null){
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
			}
			return searchMap;
		}finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
	}
	

	/**
	 * 根据localId查找本地要重新发送的消息
	 * @param recId
	 * @param localId
	 * @param msgType
	 * @return TdDialogRecordForm
	 */
	@Override
	public TdDialogRecordForm findResendRecord(Long recId, Long localId, int msgType) {
		// Returns null both when the DAO finds nothing and when it fails.
		try {
			return this.tdRecordDao.findRecordForResend(recId, localId, msgType);
		} catch(Exception e) {
			PrintInfoUtil.print("根据localId查找本地要重新发送的消息！", e);
		}
		return null;
	}
	
	/**
	 * 保存同事对话记录 
	 * @param forms
	 */
	@Override
	public void saveColleagueRecords(List<OcColleagueDialogRecordForm> forms) {
		// Saves through FellowDBSource and commits after every 100 successful saves, plus once at
		// the end. A failed record is logged and skipped, so it does not count toward the next
		// 100. Only an exception outside the per-record try triggers the rollback.
		Connection conn = null;
		try {
			conn = FellowDBSource.getConnection();
			conn.setAutoCommit(false);
			int commit = 0;

			for(OcColleagueDialogRecordForm colleagueDialogRecordForm : forms) {
				try{
					this.colleagueDao.saveColleagueRecord(colleagueDialogRecordForm);
					
					commit ++;
					if(commit % 100 == 0) {
						conn.commit();
					}
				} catch(Exception e) {
					PrintInfoUtil.print("保存同事对话记录出错！", e);
				}
			}
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			PrintInfoUtil.print("批量保存同事对话记录出错！", e);
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
		} finally {
			FellowDBSource.closeConnection(conn);
		}
	}
	


	/**
	 * 保存同事对话记录
	 * @param form
	 */
	@Override
	public void saveColleagueRecord(OcColleagueDialogRecordForm form) {
		// Saves one record in its own committed block on FellowDBSource. Failures roll back and
		// are logged.
		Connection conn = null;
		try {
			conn = FellowDBSource.getConnection();
			conn.setAutoCommit(false);
			
			this.colleagueDao.saveColleagueRecord(form);
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("保存同事对话记录出错！", e);
		} finally {
			FellowDBSource.closeConnection(conn);
		}
	}
	
	@Override
	public void saveColleagueDialogRecord(OcColleagueDialogRecordForm form) {
		// Unlike the other colleague methods, this one opens its connection from PersonDBSource.
		// It calls insertRecord rather than saveColleagueRecord and logs failures through
		// logError.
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
	
	/**
	 * 根据同事 Id 删除同事对话记录
	 * @param colleagueId
	 */
	@Override
	public void deleteColleagueRecords(Integer colleagueId) {
		// Deletes every record for the colleague in one committed block. A failure is rolled back
		// and logged.
		Connection conn = null;
		try {
			conn = FellowDBSource.getConnection();
			conn.setAutoCommit(false);
			
			// 根据同事 Id 删除同事对话记录
			this.colleagueDao.deleteColleagueRecords(colleagueId);
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("根据同事的ID删除对话记录出错！", e);
		} finally {
			FellowDBSource.closeConnection(conn);
		}
	}


	/**
	 * 分页查询同事对话记录
	 * @param userId
	 * @param colleagueId
	 * @param pageSize
	 * @param pageNo
	 * @param query
	 * @param startTime
	 * @param endTime
	 * @return QueryResult<OcColleagueDialogRecordForm>
	 */
	@Override
	public QueryResult<OcColleagueDialogRecordForm> queryColleagueHistoryPage(Integer userId, Integer colleagueId, int pageSize,
			int pageNo, String query, String startTime, String endTime) {

		// Missing ids return null. pageSize below 1 becomes 40, pageNo below 1 becomes 1, and a
		// start or end time that KSUtil.isStringDate rejects is dropped to null. For example,
		// pageSize 0, pageNo -2 and endTime "abc" run as 40, 1, with no end limit.
		if(userId == null || colleagueId == null) {
			return null;
		}
		if(pageSize < 1) {
			pageSize = 40;
		}
		if(pageNo < 1) {
			pageNo = 1;// 默认第一页
		}
		if(startTime != null && !KSUtil.isStringDate(startTime)) {
			startTime = null;
		}
		if(endTime != null && !KSUtil.isStringDate(endTime)) {
			endTime = null;
		}
		QueryResult<OcColleagueDialogRecordForm> result = null;
		Connection conn = null;
		try {
			conn = FellowDBSource.getConnection();
			conn.setAutoCommit(false);
			
			result = new QueryResult<OcColleagueDialogRecordForm>(pageNo, pageSize);
			Integer totalSize = this.colleagueDao.countColleagueHistory(userId, colleagueId, query, startTime, endTime);
			// A null or non-positive count is treated as 0. The result list is then set to null
			// rather than to an empty list.
			if(totalSize == null || totalSize.intValue() < 1 ) {
				totalSize = Integer.valueOf(0);
			}
			result.setTotalrecord(totalSize);

			// The page values are read back from QueryResult after the total is set, so any
			// adjustment QueryResult made is what the DAO receives.
			pageNo = result.getCurPage();
			pageSize = result.getPageSize();

			if(totalSize.intValue() == 0) {
				result.setResultlist(null);
			} else {
				List<OcColleagueDialogRecordForm> records = this.colleagueDao.pageColleagueHistory(userId, colleagueId, pageSize, pageNo, query, startTime, endTime);
				result.setResultlist(records);
			}
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			PrintInfoUtil.print("查询同事历史对话记录(分页)出错！", e);
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
		} finally {
			FellowDBSource.closeConnection(conn);
		}
		return result;
	}
	
	/**
	 * 查询同事对话记录 
	 * @param userId
	 * @param query
	 * @param endDate
	 * @return List<OcColleagueDialogRecordForm>
	 */
	@Override
	public List<OcColleagueDialogRecordForm> queryColleagueHistoryAll(Integer userId, String query, String endDate) {
		// Returns the empty list on failure. All three filters go to the DAO as given.
		List<OcColleagueDialogRecordForm> forms = new ArrayList<OcColleagueDialogRecordForm>();
		Connection conn = null;
		try {
			conn = FellowDBSource.getConnection();
			conn.setAutoCommit(false);
			
			forms = this.colleagueDao.findColleagueHistory(userId, query, endDate);
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			PrintInfoUtil.print("查询同事历史对话记录(全部)出错！", e);
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
		} finally {
			FellowDBSource.closeConnection(conn);
		}
		return forms;
	}
	
	/**
	 * 查询同事对话记录 (主界面显示，最多40条)
	 * @param userId
	 * @param colleagueId
	 * @return List<OcColleagueDialogRecordForm>
	 */
	@Override
	public List<OcColleagueDialogRecordForm> queryColleagueHistoryMain(Integer userId, Integer colleagueId) {
		List<OcColleagueDialogRecordForm> forms = new ArrayList<OcColleagueDialogRecordForm>();
		Connection conn = null;
		try {
			conn = FellowDBSource.getConnection();
			conn.setAutoCommit(false);
			
			// This is the main-window view, so at most 40 records are requested.
			forms = this.colleagueDao.findColleagueHistoryLimit(userId, colleagueId, 40);
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			PrintInfoUtil.print("查询同事历史对话记录(主界面显示)出错！", e);
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
		} finally {
			FellowDBSource.closeConnection(conn);
		}
		return forms;
	}
	
	
	/**
	 * 根据站点id与时间段，获取年月间的所有版本信息（没有的就新增）
	 * @param companyId 公司企业Id
	 * @param beginDate 开始日期
	 * @param endDate 结束日期
	 * @param lastMonth 最大月份 yyyy-MM，晚于该月份的跳过
	 * @return List<Object[]> [0]：OcVersion,  [1]:下载访客信息的开始时间,
	 * 							[2]:下载对话记录的开始时间,[3]:下载名片记录的开始时间,[4]:endTime(下载结束时间,yyyy-MM-dd HH:mm:ss),
	 * 							[5]:fragmentType,[6]:status3
	 * 							[7]:下载删除记录的开始时间
	 * 							[8]:下载对话评分记录的开始时间
	 * 							[9]:下载对话分类记录的开始时间
	 */
	@Override
	public List<Object[]> queryVersionsByMonth(Integer companyId, String beginDate, String endDate, String lastMonth) {
		// Lists one entry per month from beginDate's month to endDate's month, skipping months
		// after lastMonth, and creates a version row for any month that has none. Each entry
		// carries the OcVersion, six download start times, the month's end time, fragmentType and
		// status3. All new rows are written in one transaction. After a failure they are rolled
		// back, yet the entries built so far are still returned.
		List<Object[]> verList = null;
		String startMonth = KSUtil.getYearAndMonth(beginDate);// yyyy-MM
		String endMonth = KSUtil.getYearAndMonth(endDate);// yyyy-MM
		Connection conn = null;
		try {
			String[] months = KSUtil.getBetweenMonth(startMonth, endMonth);
			// When there are no months between the bounds, null is returned rather than an empty
			// list.
			if (months == null || months.length < 1) {
				return verList;
			}
			verList = new ArrayList<Object[]>();
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			for(String month : months){
				// 晚于 lastMonth 的月份跳过
				if(month.compareTo(lastMonth) > 0){
					continue;
				}
				OcVersion version = this.ocVersionDao.findOcVersion(companyId, month);
				// endTime is one second before the first moment of the next month, so 23:59:59 on
				// the month's last day.
				Date lastDate = KSUtil.stringDateAndTimeToDate(KSUtil.getNextMonthFirstTime(KSUtil.stringToDate(month+"-01")));
				Calendar.getInstance().setTime(lastDate);
				String endTime = KSUtil.dateToTimestampString(new Date(lastDate.getTime() - 1000L));// 下个月第一天的前一秒
				String downTimeStr;
				String downTimeStr2;
				String downTimeStr3;
				String downTimeStr4;
				String downTimeStr5;
				String downTimeStr6;
				// A month seen for the first time gets a stored version with all statuses 0. Every
				// download for it starts at its first second, 00:00:00 on day 01.
				if(version == null){ // 没有版本则新建
					version = new OcVersion();
					version.setSiteId(companyId);
					version.setDownMonth(month);
					version.setStatus(0);
					version.setStatus2(0);
					version.setStatus3(0);
					this.ocVersionDao.addVersion(version);
					
					downTimeStr = month + "-01 00:00:00"; // 月的第一天
					downTimeStr2 = downTimeStr;
					downTimeStr3 = downTimeStr;
					downTimeStr4 = downTimeStr;
					downTimeStr5 = downTimeStr;
					downTimeStr6 = downTimeStr;
					PrintInfoUtil.print("访客历史下载 - 版本对象为空，重新创建版本 下载区间："+downTimeStr+"->"+endTime);
				} else {
					// Existing versions resume one second after each stored download time, so the
					// last item already fetched is not fetched again.
					Date downDate1 = this.resolveDownTime(month, version.getDownTime());
					downTimeStr = KSUtil.dateToTimestampString(downDate1);
					PrintInfoUtil.print("访客历史下载 - 访客信息下载开始时间："+downDate1+"->"+downTimeStr+"->"+endTime);
					
					Date downDate2 = this.resolveDownTime(month, version.getDownTime2());
					downTimeStr2 = KSUtil.dateToTimestampString(downDate2);
					PrintInfoUtil.print("访客历史下载 - 访客对话记录下载开始时间："+downDate2+"->"+downTimeStr2+"->"+endTime);
					
					Date downDate3 = this.resolveDownTime(month, version.getDownTime3());
					downTimeStr3 = KSUtil.dateToTimestampString(downDate3);
					PrintInfoUtil.print("访客历史下载 - 访客名片记录下载开始时间："+downDate3+"->"+downTimeStr3+"->"+endTime);
					
					Date downDate4 = this.resolveDownTime(month, version.getDownTime4());
					downTimeStr4 = KSUtil.dateToTimestampString(downDate4);
					PrintInfoUtil.print("访客历史下载 - 访客删除记录下载开始时间："+downDate4+"->"+downTimeStr4+"->"+endTime);
					
					Date downDate5 = this.resolveDownTime(month, version.getDownTime5());
					downTimeStr5 = KSUtil.dateToTimestampString(downDate5);
					PrintInfoUtil.print("访客历史下载 - 对话评分记录下载开始时间："+downDate5+"->"+downTimeStr5+"->"+endTime);
					
					// The sixth start time comes from getDownClassify rather than from a sixth
					// down-time getter.
					Date downDate6 = this.resolveDownTime(month, version.getDownClassify());
					downTimeStr6 = KSUtil.dateToTimestampString(downDate6);
					PrintInfoUtil.print("访客历史下载 - 对话评分记录下载开始时间："+downDate6+"->"+downTimeStr6+"->"+endTime);
				}
				// fragmentType: 1==>status与status2都不为1; 2==>仅status2为1; 3==>仅status为1; 4==>status与status2都为1
				int status = KSUtil.getInt(version.getStatus());
				int status2 = KSUtil.getInt(version.getStatus2());  
				int status3 = KSUtil.getInt(version.getStatus3());  
				// status3 does not affect fragmentType and is passed through in slot 6. For
				// example, status 1 and status2 0 give fragmentType 3.
				int fragmentType;
				if(status != 1 && status2 != 1) {
					fragmentType = 1;
				} else if(status != 1 && status2 == 1) {
					fragmentType = 2;
				} else if(status == 1 && status2 != 1) {
					fragmentType = 3;
				} else {
					fragmentType = 4;
				}
				verList.add(new Object[] { version, downTimeStr,downTimeStr2,downTimeStr3,endTime,
						fragmentType, status3,downTimeStr4,downTimeStr5, downTimeStr6});
			}
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			PrintInfoUtil.print("访客历史下载 - 根据站点id，与时间段 获取年月间的所有版本信息（没有的就新增）出错！", e);
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
		return verList;
	}
	
	/**
	 * 获取指定日期，下个月的第N天
	 * @param dateStr 日期串
	 * @param whichDay 日期格式
	 * @param nextMonthNum 想要的下个月日期
	 * @return 出错时返回 dateStr
	 */
	public static String nextMonthDay(String dateStr, String whichDay, int nextMonthNum) {
		// Parses dateStr with the pattern whichDay, sets the day of month to nextMonthNum, then
		// adds one month and formats the result with the same pattern. For pattern "yyyy-MM-dd",
		// any day in month M with nextMonthNum 5 gives day 05 of month M+1. A string the pattern
		// cannot parse is returned unchanged.
		SimpleDateFormat dayFormat = new SimpleDateFormat(whichDay);
		try {
			Date date = dayFormat.parse(dateStr);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.DATE, nextMonthNum);
			cal.add(Calendar.MONTH, 1);
			return dayFormat.format(cal.getTime());
		} catch (Exception e) {
			PrintInfoUtil.print("获取指定日期下个月的第N天", e);
		}
		return dateStr;
	}

	
	/**
	 * 计算下载开始时间：没有时间则取当月第一天，否则加一秒
	 * @param month
	 * @param date
	 */
	private Date resolveDownTime(String month, Date date) {
		// A null time means nothing was downloaded yet, so the start is the month's first second.
		// Otherwise one second is added, so a stored 10:15:30 gives a start of 10:15:31.
		Date downDate;
		if(date == null){
			downDate = KSUtil.stringDateAndTimeToDate(month+"-01 00:00:00");
		} else {
			long lastDTime = date.getTime() + 1000L;
			downDate = new Date(lastDTime);
		}
		return downDate;
	}
	
	
	
	/**
	 * 根据站点id，年月更新最后一次下载时间 (历史访客信息)
	 * @param companyId 公司企业Id
	 * @param month yyyy-MM 格式
	 */
	@Override
	public void updateVisitorDownTime(Integer companyId, String month) {
		// Advances the stored visitor-info download position for one company and month in its own
		// committed block. Failures are rolled back and logged, not thrown.
		Connection conn = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateDownTime(companyId, month);
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史版本信息 - 根据站点id，年月更新最后一次下载时间出错 历史访客信息", e);
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
	}

	
	/**
	 * 根据站点id，年月更新最后一次下载时间 (历史对话记录)
	 * @param companyId 公司企业Id
	 * @param month yyyy-MM 格式
	 */
	@Override
	public void updateDialogDownTime(Integer companyId, String month) {
		// Same pattern as updateVisitorDownTime, but moves the dialog-record position through
		// updateDownTime2.
		Connection conn = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateDownTime2(companyId, month);
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史版本信息 - 根据站点id，年月更新最后一次下载时间出错 历史对话记录", e);
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
	}
	
	
	/**
	 * 根据站点id，年月更新最后一次下载时间 (访客名片)
	 * @param companyId 公司企业Id
	 * @param month yyyy-MM 格式
	 */
	@Override
	public void updateCardDownTime(Integer companyId, String month) {
		// Same pattern again, but moves the card position through updateDownTime3.
		Connection conn = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateDownTime3(companyId, month);
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史版本信息 - 根据站点id，年月更新最后一次下载时间出错 访客名片", e);
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
	}
	
	/**
	 * 根据站点id，年月更新指定列的下载时间
	 * @param companyId 公司企业Id
	 * @param month yyyy-MM 格式
	 * @param columnName
	 * @param time
	 */
	@Override
	public void updateDownTimeByColumn(Integer companyId, String month, String columnName, String time) {
		// The caller chooses the column through columnName. It is passed to the DAO with the time
		// string, both unchanged.
		Connection conn = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateDownTimeByColumn(companyId, month, columnName, time);
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史版本信息 - 根据站点id，年月更新最后一次下载时间出错", e);
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
	}
	
	
	/**
	 * 根据站点id，年月更新版本状态 (历史访客信息)
	 * @param companyId 公司企业Id
	 * @param month yyyy-MM 格式
	 * @param status
	 */
	@Override
	public void updateVisitorStatus(Integer companyId, String month, Integer status) {
		// Sets the visitor-info status for one company and month. queryVersionsByMonth reads this
		// value as status when choosing fragmentType.
		Connection conn = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateStatus(companyId, month, status);
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史版本信息 - 根据站点id，年月更新版本状态 历史访客信息", e);
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
	}
	
	
	/**
	 * 根据站点id，年月更新版本状态 (历史对话记录)
	 * @param companyId 公司企业Id
	 * @param month yyyy-MM 格式
	 * @param status
	 */
	@Override
	public void updateDialogStatus(Integer companyId, String month, Integer status) {
		// Sets status2, the dialog-record status that feeds fragmentType together with status.
		Connection conn = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateStatus2(companyId, month, status);
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史版本信息 - 根据站点id，年月更新版本状态 历史对话记录", e);
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
	}
	

	/**
	 * 根据站点id，年月更新版本状态 (访客名片)
	 * @param companyId 公司企业Id
	 * @param month yyyy-MM 格式
	 * @param status
	 */
	@Override
	public void updateCardStatus(Integer companyId, String month, Integer status) {
		// Sets status3, which queryVersionsByMonth passes through without using it for
		// fragmentType.
		Connection conn = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVersionDao.updateStatus3(companyId, month, status);
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史版本信息 - 根据站点id，年月更新版本状态 访客名片", e);
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
	}
	
	/**
	 * 根据访客进入时间， 删除历史访客与对话记录
	 * @param deleteYear 删除 年份
	 * @param deleteMonth 删除月份
	 * @param keepName 为 true 时删除该月的对话记录和访客信息
	 * @throws Exception
	 */
	@Override
	public void deleteHistoryByMonth(int deleteYear, int deleteMonth, boolean keepName) throws Exception {
		// The connection opened here is closed by the overload's finally block, so it cannot be
		// reused after this call.
		Connection conn = CompanyDBSource.getConnection();
		deleteHistoryByMonth(conn, deleteYear, deleteMonth, keepName);
	}
	
	/**
	 * 根据访客进入时间， 删除历史访客与对话记录
	 * @param conn 数据库链接
	 * @param deleteYear 删除 年份
	 * @param deleteMonth 删除月份
	 * @param keepName 为 true 时删除该月的对话记录和访客信息
	 * @throws Exception
	 */
	@Override
	public void deleteHistoryByMonth(Connection conn, int deleteYear, int deleteMonth, boolean keepName) throws Exception {
		// Closes the connection it is given in every case. Deletes the month's OC_VERSION rows and
		// every CC_COMPANYCONFIGINFO row. Only when keepName is true are that month's dialogs and
		// visitors deleted too. A failure is rolled back where possible and rethrown.
		try{
			QueryRunner queryRunner = new QueryRunner();
			StringBuilder startTimeBuffer = new StringBuilder();
			
			String deleteMonthStr = String.valueOf(deleteMonth);
			
			// Pads single-digit months so the strings compare as yyyy-MM; 3 becomes "03".
			if (deleteMonth < 10) { // 月份补零
				deleteMonthStr = "0" + deleteMonthStr;
			}
			
			// 删除该月份的版本状态
			String downDeleteHistory=deleteYear+"-"+deleteMonthStr;
			String downDeleteHistorysql = "delete from OC_VERSION  where downMonth='" + downDeleteHistory + "'";
			PrintInfoUtil.print(" 删除历史访客版本状态 sql :" + downDeleteHistorysql);
			// The OC_VERSION delete matches on downMonth alone, with no company condition.
			queryRunner.update(conn, downDeleteHistorysql);
			
			queryRunner.update(conn, " delete from  CC_COMPANYCONFIGINFO ");
			
			PrintInfoUtil.print("  year: " + deleteYear + " month:" + deleteMonth);
			startTimeBuffer.append(deleteYear).append("-");
			startTimeBuffer.append(deleteMonthStr).append("-");
			// The window starts at 00:00:01 on day 01, and the visitor comparisons below are
			// strict. A visitor entering at exactly 00:00:01, or at 23:59:59 on the last day,
			// falls outside it.
			startTimeBuffer.append("01").append(" ").append("00:00:01");
			
			//获取当前月有多少天
			Calendar calendar=Calendar.getInstance();  
			// The day is set to 1 before the year and month, so the current day of month cannot
			// roll a short month forward. A February in a leap year then gives 29.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, deleteYear);//当前年份
			calendar.set(Calendar.MONTH,  deleteMonth- 1);//当前月份
			int actualMaximum=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//当前月有多少天
			
			StringBuffer endTimeBuffer = new StringBuffer();
			endTimeBuffer.append(deleteYear).append("-"); 
			endTimeBuffer.append(deleteMonthStr).append("-"); 
			endTimeBuffer.append(actualMaximum).append(" ");
			endTimeBuffer.append("23:59:59");
			// Dialog records are deleted first because their EXISTS subquery needs the visitor
			// rows still present. A record is removed only when both its visitor's entry time and
			// its own addTime fall within the month.
			if(keepName) {
				// 删除 对话记录
				String deleteDialog = "delete from OC_HDDIALOGRECORD where exists (select  recid,curEnterTime  from OC_HDVISITORINFO b where b.recid=OC_HDDIALOGRECORD.recid and b.curEnterTime>datetime('" + startTimeBuffer + "') and datetime('" + endTimeBuffer + "')>curEnterTime ) and addTime>=datetime('" + startTimeBuffer + "')  and datetime('" + endTimeBuffer + "')> addTime";
				PrintInfoUtil.print(" 删除历史对话记录 sql :" + deleteDialog);
				queryRunner.update(conn, deleteDialog);
				
				// 删除 访客信息
				String deleteVisitor = "delete from OC_HDVISITORINFO  where curEnterTime>datetime('" + startTimeBuffer + "') and datetime('" + endTimeBuffer + "')>curEnterTime ";
				PrintInfoUtil.print(" 删除历史访客信息记录 sql :" + deleteVisitor);
				queryRunner.update(conn, deleteVisitor);
			}
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch(SQLException e1) {
			}
			// The original exception is rethrown after the rollback attempt.
			throw e;
		} finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	/**
	 * 保存历史访客信息
	 * @param list 历史访客对象集合
	 * @param ctrl 进度回调
	 * @return Date 返回该批保存历史数据中，最大的 转换时间
	 * @throws Exception 
	 */
	@Override
	public Date saveVisitorHistory(List<OcHdVisitorInfoForm> list, KsCommCommand ctrl) throws Exception {
		// Delegates with one retry allowed.
		return this.insertVisitorHistory(list, ctrl, true);
	}
	
	/**
	 * 保存历史访客信息
	 * @param list 历史访客对象集合
	 * @param ctrl 进度回调
	 * @param retry 出错是否需要再尝试 ，只尝试一次
	 * @return Date 返回该批保存历史数据中，最大的 转换时间
	 * @throws Exception 
	 */
	public Date insertVisitorHistory(List<OcHdVisitorInfoForm> list, KsCommCommand ctrl, boolean retry) throws Exception {
		// Inserts in batches of 1000 and returns the latest convertTime among the forms. A
		// progress callback runs after each commit and once at the end. Per-row SQLExceptions are
		// counted and skipped. Any other exception rolls back the open batch, waits 200 ms and
		// retries the whole list once, and a second failure is thrown. An empty or null list
		// returns null.
		if (list == null || list.size() < 1) {
			return null;
		}
		// 数据库连接
		Connection conn = null;
		Date latestTime = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			int total = 0 , batch = 0;
			int exceptionSize = 0, otherSize = 0;
			String exceptionRecId = "";
			Exception exception = null;
			
			int batchSize = 1000;
			// 处理访客信息
			for (OcHdVisitorInfoForm visitorForm : list) {
				try{
					this.ocVisitorDao.insertVisitorInfo(visitorForm);
				}catch(SQLException e){
					// 记录出错的 recId 与异常
					if(exceptionSize == 0 || otherSize == 0) {
						// exception and exceptionRecId keep being overwritten while either counter
						// is still zero. They hold the most recent failure until both kinds have
						// occurred.
						exceptionRecId = KSUtil.getString(visitorForm.getRecId());
						exception = e;
					}
					String errorMessage = e.getMessage();
					// Rows rejected with this key-constraint text count as duplicates. Every other
					// SQLException counts as "other".
					if(errorMessage != null && errorMessage.indexOf("violation of PRIMARY or UNIQUE KEY constraint") != -1) {
						exceptionSize ++;
					} else {
						otherSize ++;
					}
				}catch(Exception e){
					throw e;
				}
				
				total ++ ; batch ++;
				// For 2500 forms, commits happen after 1000 and 2000, each with a callback. The
				// final 500 commit after the loop, and a last callback reports 2500.
				if(total % batchSize == 0){
					batch = 0;
					conn.commit();
					
					Map<String, Object> command = new HashMap<String, Object>();
					command.put("progress", total);
					if(ctrl != null){
						ctrl.doCallback(command);
					}
				}
				
				Date convertTime = visitorForm.getConvertTime();
				
				// Keeps the maximum, so convertTimes t2, t5, t3 in that order leave t5.
				if(latestTime == null || latestTime.before(convertTime)){
					latestTime = convertTime;
				}
			}
			if(exceptionSize > 0 || otherSize > 0){
				boolean isPrintLog = true;
				// A constraint-violation message goes only to ErrorUtil.errorLog. Any other
				// summary is printed wrapped in ServerException 9600.
				if(exception instanceof SQLException) {
					// 违反约束
					String errorMessage = exception.getMessage();
					if(errorMessage != null && errorMessage.contains("Abort due to constraint violation")) {
						isPrintLog = false;
						ErrorUtil.errorLog("历史访客信息 - 本地保存访客历史信息到本地数据库 时出错firstRecId["+exceptionRecId+"]", exception);
					}
				}
				if(isPrintLog) {
					PrintInfoUtil.print("历史访客信息 - 本地保存访客历史信息到本地数据库 时出错firstRecId: ["+exceptionRecId+"],exp:[("+exceptionSize+"|"+otherSize+")]", new ServerException(9600, exception));
				}
			}
			if(batch > 0){
				conn.commit();
			}
			conn.setAutoCommit(true);
			
			Map<String, Object> command = new HashMap<String, Object>();
			command.put("progress", total);
			if(ctrl != null){
				ctrl.doCallback(command);
			}
			
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 批量添加访客历史信息出错", e);
			if(retry){
				// 如果失败了 递归调用自己
				try {
					Thread.sleep(200);
				} catch (Exception e1) {
					
				}
				// The retry inserts the whole list again, including batches already committed.
				// Those rows can fail with key violations, which are then counted instead of
				// thrown.
				return this.insertVisitorHistory(list, ctrl, false);
			} else {
				throw e;
			}
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return latestTime;
	}
	

	
	@Override
	public boolean updateVisitorHistoryStatus(Integer companyId, String month, Integer status, String columnName, Long recId) {
		// Always returns true, even when the update failed and was rolled back.
		Connection conn = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			this.ocVisitorDao.updateDownTimeByColumnWithRecord(conn, companyId, month, status, columnName, recId);
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史版本信息 - 根据站点id，年月更新版本状态 历史访客信息", e);
		} finally {
			CompanyDBSource.closeConnection(conn);
		}
		return true;
	}

	/**
	 * 分页 获取访客历史信息
	 * @param advQuery 查询内容
	 * @param webSite 访客来源站点
	 * @return
	 */
	@Override
	public QueryResult<OcHdVisitorInfoForm> queryVisitorHistoryPage(OcVisitorInfoAdvQueryForm advQuery, String webSite) {
		Connection conn = null;
		// Pagination comes from advQuery's pageNO and maxSize.
		QueryResult<OcHdVisitorInfoForm> result = new QueryResult<OcHdVisitorInfoForm>(advQuery.getPageNO(), advQuery.getMaxSize());
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			
			StringBuffer logs = new StringBuffer();// 统计
			logs.append(" 查询访客历史信息==》").append("统计总数开始");
			PrintInfoUtil.testPrint(logs);
			// The total is counted first, and the page is queried only when the total is not zero.
			int total = this.ocVisitorDao.countVisitors(advQuery, webSite);
			result.setTotalrecord(total);// 查询 总数
			
			logs.setLength(0);
			logs.append(" 查询访客历史信息==》").append("统计总数结束，查询独立访客数开始");
			PrintInfoUtil.testPrint(logs);
			// 查询独立访客数
			result.setUniqueVisitors(this.ocVisitorDao.countUniqueVisitors(advQuery, webSite, true));
			logs.setLength(0);
			logs.append(" 查询访客历史信息==》").append("查询独立访客数结束，开始按分页查访客信息");
			PrintInfoUtil.testPrint(logs);
			List<OcHdVisitorInfoForm> visitors;
			// 没有记录，返回空集合
			if(total == 0) {
				visitors = new ArrayList<OcHdVisitorInfoForm>();
			} else {
				// The page and size QueryResult settled on are written back into advQuery, so the
				// caller's query object changes.
				advQuery.setPageNO(result.getCurPage());
				advQuery.setMaxSize(result.getPageSize());
				
				visitors = this.ocVisitorDao.queryVisitors(advQuery, webSite);
			}
			logs.setLength(0);
			logs.append(" 查询访客历史信息==》").append("按分页查访客信息结束");
			PrintInfoUtil.testPrint(logs);
			// 处理名称截取
			if(!this.memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name())) {
				// When isVisitorOnline returns false for RE_OCVIEWAREA, each name is shortened
				// through KSUtil.getSubStringFix before the list is returned.
				for(OcHdVisitorInfoForm visitor : visitors) {
					visitor.setVisitorName(KSUtil.getSubStringFix(visitor.getVisitorName()));
				}
			}
			result.setResultlist(visitors);
			conn.commit();
			conn.setAutoCommit(true);
		} catch(Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch(SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 查询访客历史信息出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return result;
	}
	
	/**
	 * 按照id 获取 访客历史信息
	 * @return
	 */
	@Override
	public OcHdVisitorInfoForm getVisitorHistory(Long recId) {
		// Returns null when the visitor is not found. That early return skips the commit, but
		// finally still closes the connection.
		Connection conn = null;
		OcHdVisitorInfoForm visitor = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			
			visitor = this.ocVisitorDao.getVisitorInfo(recId);
			
			if(visitor == null) {
				return null;
			}
			
			if(!this.memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name())) {
				visitor.setVisitorName(KSUtil.getSubStringFix(visitor.getVisitorName()));
			}
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch(SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 获取访客历史信息出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return visitor;
	}
	
	/**
	 * 根据时间段 查询访客信息
	 * @param beginTime
	 * @param endTime
	 * @param webSiteId
	 * @return
	 */
	@Override
	public List<OcHdVisitorInfoForm> queryVisitorHistory(String beginTime, String endTime, String webSiteId) {
		try {
			// The connection opened here is closed by the overload. null is returned if
			// getConnection fails.
			return queryVisitorHistoryWithConnection(CompanyDBSource.getConnection(), beginTime, endTime, webSiteId);
		} catch(Exception e) {
			PrintInfoUtil.print("历史访客信息 - 获取访客历史信息出错", e);
		}
		return null;
	}
	
	
	/**
	 * 根据时间段 查询访客信息
	 * @param conn
	 * @param beginTime
	 * @param endTime
	 * @param webSiteId
	 * @return
	 */
	@Override
	public List<OcHdVisitorInfoForm> queryVisitorHistoryWithConnection(Connection conn, String beginTime, String endTime, String webSiteId) {
		// Closes the connection it is given in finally, so a caller passing its own connection
		// cannot use it afterwards.
		List<OcHdVisitorInfoForm> visitors = new ArrayList<OcHdVisitorInfoForm>();
		try{
			conn.setAutoCommit(false);
			
			visitors = this.ocVisitorDao.findVisitorHistoryInfo(conn, beginTime, endTime, webSiteId);

			if(!this.memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name())) {
				for(OcHdVisitorInfoForm visitor : visitors) {
					visitor.setVisitorName(KSUtil.getSubStringFix(visitor.getVisitorName()));
				}
			}
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch(SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 获取访客历史信息出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return visitors;
	}

	
	/**
	 * 获取访客历史信息(导出)
	 * @param advQuery 查询内容
	 * @param webSite 访客来源站点
	 * @return List<OcHdVisitorInfoForm>
	 */
	@Override
	public List<OcHdVisitorInfoForm> queryVisitorHistoryExport(OcVisitorInfoAdvQueryForm advQuery, String webSite) {
		Connection conn = null;
		List<OcHdVisitorInfoForm> forms = new ArrayList<OcHdVisitorInfoForm>();
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			
			// The export uses the same name-shortening rule as the paged query, without
			// pagination.
			forms = this.ocVisitorDao.exportVisitors(advQuery, webSite);
			
			if(!this.memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name())) {
				for(OcHdVisitorInfoForm visitor : forms) {
					visitor.setVisitorName(KSUtil.getSubStringFix(visitor.getVisitorName()));
				}
			}
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch(Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch(SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 获取访客历史信息(导出)出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return forms;
	}
	
	/**
	 * 删除历史访客信息
	 * @param recId
	 */
	@Override
	public void deleteVisitorHistory(String recId) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			
			// recId is a String here and goes to the DAO as it is.
			this.ocVisitorDao.deleteVisitors(recId);
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch(SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 删除访客历史信息出错", e);
		} finally{
			CompanyDBSource.closeConnection(conn);
		}
	}

	/**
	 * 批量 修改访客交谈评级信息
	 * @param list
	 * @return Date 返回最后一条 被修改的 评级时间
	 */
	@Override
	public Date updateTalkGrades(List<OcHdTalkGradeForm> list) {
		// Applies grade, grade date, remarks and grader to each visitor by recId, committing every
		// 500 updates and once at the end. Null forms and forms without a recId are skipped.
		// Returns the grade date of the last form processed in list order, not the latest date.
		Connection conn = null;
		Date lastTalkGradeDate = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			int batchCount = 0;
			for (OcHdTalkGradeForm form : list) {
				if(form == null){
					continue;
				}
				Long recId = form.getRecId();
				if(recId == null){
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("talkGrade", form.getTalkGrade());//访客档次信息-评级
				map.put("talkGradeDate", form.getTalkGradeDate());//交谈评级时间
				map.put("talkGradeRemarks", form.getTalkGradeRemarks());//交谈评级备注
				map.put("talkGradeUser", form.getTalkGradeUser());//交谈评级坐席
				
				this.ocVisitorDao.updateVisitor(String.valueOf(recId), map);
				
				lastTalkGradeDate = form.getTalkGradeDate();
				batchCount++;
				if(batchCount % 500 == 0) {
					conn.commit();
					batchCount = 0;
				}
			}
			if(batchCount > 0 ) {
				conn.commit();
			}
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 历史访客信息 - 修改访客信息出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return lastTalkGradeDate;
	}
	
	/**
	 * 批量 修改对话分类
	 * @param list
	 * @return Date 最早的更新时间
	 */
	@Override
	public Date updateDialogClassifies(List<OcHdDialogClassifyForm> list) {
		// Applies classification, tag and summary to each visitor by recId, committing every 500
		// updates, and returns the earliest updateTime seen. A null updateTime leaves the minimum
		// unchanged. For example, times t5, null, t3, t4 give t3.
		Connection conn = null;
		Date lastUpdateDate = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			int batchCount = 0;
			for (OcHdDialogClassifyForm form : list) {
				if(form == null){
					continue;
				}
				Long recId = form.getRecId();
				if(recId == null){
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("dialogClassification", form.getClassify());//交谈分类
				map.put("classifyTag", form.getClassifyTag());//对话分类标签
				map.put("dialogSummary", form.getDialogSummary());//对话摘要
				
				this.ocVisitorDao.updateVisitor(String.valueOf(recId), map);
				
				Date updateTime = form.getUpdateTime();
				if(updateTime == null){
					updateTime = lastUpdateDate;
				}
				if(lastUpdateDate == null){
					lastUpdateDate = updateTime;
				} else if(lastUpdateDate.after(updateTime)){
					lastUpdateDate = updateTime;
				}
				
				batchCount++;
				if(batchCount % 500 == 0) {
					conn.commit();
					batchCount = 0;
				}
			}
			if(batchCount > 0 ) {
				conn.commit();
			}
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 历史访客信息 - 修改访客信息出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return lastUpdateDate;
	}
	
	

	
	/**
	 * 根据访客信息 [属性名] 获取所有的属性值
	 * @param attrName 属性名
	 * @param advQuery 高级查询条件
	 * @return List<String> 
	 */
	@Override
	public List<String> queryVisitorAttrValues(String attrName, OcVisitorInfoAdvQueryForm advQuery) {
		// Returns an empty list on failure. attrName is passed to the DAO as given.
		Connection conn = null;
		List<String> forms = new ArrayList<String>();
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			
			forms = this.ocVisitorDao.listDistinctColumnValues(attrName, advQuery);
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 根据访客信息属性名获取信息出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return forms;
	}
	
	/**
	 * 将搜索引擎未解析的关键词解析过来
	 * @param keywordName
	 * @param searchEngine
	 */
	@Override
	public void updateSearchKeyword(String keywordName, String searchEngine) {
		Connection conn = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			
			// 空 数据验证
			if(keywordName == null || searchEngine == null) {
				// The null check comes after the connection is opened. Returning here skips the
				// commit, and finally still closes the connection.
				return;
			}
			this.ocVisitorDao.updateGoogleKeyword(keywordName, searchEngine);
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 将Google搜索引擎未解析的关键词,解析过来出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
	}

	/**
	 * 查询 历史访客信息(最近联系访客-右侧访客信息)
	 * @param csId 客服Id
	 * @param visitorId 访客Id
	 * @param vId
	 * @param webSiteId 访客对应的站点Id 
	 * @return
	 */
	@Override
	public List<OcHdVisitorInfoForm> queryVisitorHistoryRight(Integer csId, String visitorId, String vId, String webSiteId) {
		Connection conn = null;
		List<OcHdVisitorInfoForm> visitors = new ArrayList<OcHdVisitorInfoForm>();
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);

			// The recent-contact list gets the same shortening rule as the other history queries.
			visitors = this.ocVisitorDao.listRecentContactVisitors(csId, visitorId, vId, webSiteId);
			
			if(!this.memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name())) {
				for(OcHdVisitorInfoForm visitor : visitors) {
					visitor.setVisitorName(KSUtil.getSubStringFix(visitor.getVisitorName()));
				}
			}

			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 查询访客历史信息(最近联系访客-右侧访客信息)出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return visitors;
	}
	
	/**
	 * 查询 访客历史信息(最近联系访客-左侧树)
	 * @return
	 */
	@Override
	public List<OcHdVisitorInfoForm> queryVisitorHistoryTree(OcVisitorInfoAdvQueryForm advQuery) {
		Connection conn = null;
		List<OcHdVisitorInfoForm> visitors = new ArrayList<OcHdVisitorInfoForm>();
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);

			// The left-tree list of recent visitors, shortened by the same rule.
			visitors = this.ocVisitorDao.listRecentVisitorTree(advQuery);
			
			if(!this.memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name())) {
				for(OcHdVisitorInfoForm visitor : visitors) {
					visitor.setVisitorName(KSUtil.getSubStringFix(visitor.getVisitorName()));
				}
			}
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 查询访客历史信息(最近联系访客-左侧树)出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return visitors;
	}

	/**
	 * 查询 历史访客的对话记录(最近联系访客)
	 * @param recId
	 * @param curCsId
	 * @param msgType
	 * @param csId2
	 * @param webSiteId
	 * @return List<OcHdDialogRecordForm>
	 */
	@Override
	public List<OcHdDialogRecordForm> queryDialogHistoryRecent(Integer recId, String curCsId, Integer msgType,
			String csId2, String webSiteId) {
		Connection conn = null;
		List<OcHdDialogRecordForm> records = new ArrayList<OcHdDialogRecordForm>();
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);

			// 查询记录
			records = this.ocVisitorDao.listVisitorRecords(recId, curCsId, 1, msgType, csId2, webSiteId);
			
			// Only the sender name is shortened on these dialog records.
			if(!this.memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name())) {
				for(OcHdDialogRecordForm record : records) {
					if(NumberUtils.isEqualsInt(record.getMsgType(), 12)) {
					}
					record.setSender(KSUtil.getSubStringFix(record.getSender()));
				}
			}
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 查询访客历史对话记录(最近联系访客)出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return records;
	}
	
	/**
	 * 查询 历史访客的访问轨迹 (最近联系访客)
	 * @param recId
	 * @param curCsId
	 * @param msgType
	 * @param csId2
	 * @param webSiteId
	 * @return List<OcHdDialogRecordForm>
	 */
	@Override
	public List<OcHdDialogRecordForm> queryDialogHistoryVisits(Integer recId, String curCsId, Integer msgType,
			String csId2, String webSiteId) {
		Connection conn = null;
		List<OcHdDialogRecordForm> records = new ArrayList<OcHdDialogRecordForm>();
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);

			// 查询记录
			records = this.ocVisitorDao.listVisitorRecords(recId, curCsId, 2, msgType, csId2, webSiteId);

			// Same query as queryDialogHistoryRecent, but with kind 2 in place of 1 and no sender
			// shortening.
			conn.commit();
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史访客信息 - 查询访客历史访问轨迹(最近联系访客)出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return records;
	}
	
	
	/**
	 * 保存 历史对话记录
	 * @param forms 历史对话记录列表
	 * @param ctrl  进度回调
	 */
	@Override
	public void saveDialogHistory(List<OcHdDialogRecordForm> forms, KsCommCommand ctrl) throws Exception {
		// Delegates with one retry allowed.
		this.insertDialogHistory(forms, ctrl, true);
	}
	
	/**
	 * 保存 历史对话记录
	 * @param forms 历史对话记录列表
	 * @param ctrl  进度回调
	 * @param retry 出错是否需要再尝试 ，只尝试一次
	 */
	public void insertDialogHistory(List<OcHdDialogRecordForm> forms, KsCommCommand ctrl, boolean retry) throws Exception {
		// Follows the same batch, counting and retry rules as insertVisitorHistory but returns
		// nothing. Progress is reported after each 1000-row commit and once at the end.
		if(forms == null || forms.size() < 1) {
			return;
		}
		Connection conn = null;
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			int total = 0 , batch = 0;
			int exceptionSize = 0, otherSize = 0;
			String exceptionRecId = "";
			Exception exception = null;
			
			int batchSize = 1000;
			
			for(OcHdDialogRecordForm form :forms){
				try{
					this.ocRecordDao.insertRecord(form);
				}catch(SQLException e){
					// 记录出错的 id 与异常
					if(exceptionSize == 0 || otherSize == 0) {
						// The id recorded here is the form's own id, not its recId.
						exceptionRecId = KSUtil.getString(form.getId());
						exception = e;
					}
					String errorMessage = e.getMessage();
					if(errorMessage != null && errorMessage.indexOf("violation of PRIMARY or UNIQUE KEY constraint") != -1) {
						exceptionSize ++;
					} else {
						otherSize ++;
					}
				}catch(Exception e){
					throw e;
				}
				
				total ++ ; batch ++;
				if(total % batchSize == 0){
					batch = 0;
					conn.commit();
					
					Map<String, Object> command = new HashMap<String, Object>();
					command.put("progress", total);
					if(ctrl != null){
						ctrl.doCallback(command);
					}
				}
			}
			if(exceptionSize > 0 || otherSize > 0){
				boolean isPrintLog = true;
				if(exception instanceof SQLException) {
					// 违反约束
					String errorMessage = exception.getMessage();
					if(errorMessage != null && errorMessage.contains("Abort due to constraint violation")) {
						isPrintLog = false;
						ErrorUtil.errorLog("历史对话记录 - 本地保存访客历史对话记录 firstId:", exception);
					}
				}
				if(isPrintLog) {
					PrintInfoUtil.print("历史对话记录 - 本地保存访客历史对话记录 firstId: ["+exceptionRecId+"],exp:[("+exceptionSize+"|"+otherSize+")]", new ServerException(9600, exception));
				}
				
			}
			if(batch > 0){
				conn.commit();
			}
			Map<String, Object> command = new HashMap<String, Object>();
			command.put("progress", total);
			if(ctrl != null){
				ctrl.doCallback(command);
			}
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史对话记录 - 批量保存本地访客历史对话记录出错", e);
			if(retry){
				try {
					Thread.sleep(200);
				} catch (Exception e1) {
					
				}
				// A failure of the retried call propagates through this catch to the caller.
				this.insertDialogHistory(forms, ctrl, false);
			} else {
				throw e;
			}
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
	}
	
	/**
	 * 查看历史对话记录
	 * @param hasVerify 为 false 时先检查当前客服是否有权限
	 * @param csId
	 * @param recId
	 * @return 没有权限时返回 null
	 */
	@Override
	public List<OcHdDialogRecordForm> queryDialogHistory(boolean hasVerify, Integer csId, Long recId, String beginTime, String endTime, String search, String webSiteId) {
		// Returns null both for a denied permission and when no connection could be opened.
		try {
			return queryDialogHistory(CompanyDBSource.getConnection(), hasVerify, csId, recId, beginTime, endTime, search, webSiteId);
		} catch(Exception e) {
			PrintInfoUtil.print("历史对话记录 - 查看历史对话记录出错", e);
		}
		return null;
	}
	
	/**
	 * 查看历史对话记录
	 * @param conn
	 * @param hasVerify 为 false 时先检查当前客服是否有权限
	 * @param csId
	 * @param recId
	 * @return 没有权限时返回 null
	 */
	@Override
	public List<OcHdDialogRecordForm> queryDialogHistory(Connection conn, boolean hasVerify, Integer csId, Long recId, String beginTime, String endTime, String search, String webSiteId) {
		List<OcHdDialogRecordForm> records = new ArrayList<OcHdDialogRecordForm>();
		try {
			conn.setAutoCommit(false);
			boolean hasPermission = true;
			// When hasVerify is false, the caller has not checked access. isRecordJoinedCs then
			// decides whether csId took part in recId's dialog, and if not, null is returned
			// instead of a list.
			if(!hasVerify) {
				hasPermission = this.ocRecordDao.isRecordJoinedCs(conn, recId, csId);
			}
			PrintInfoUtil.print("历史对话记录 - 查看历史对话记录  hasVerify："+ hasVerify +"  hasPermission："+ hasPermission);
			if(hasPermission) {
				records = this.ocRecordDao.findVisitorHistory(conn, hasVerify, csId, beginTime, endTime, search, webSiteId);
			} else {
				records = null;
				PrintInfoUtil.print("历史对话记录 - 当前客服没有权限查看其他客服人员的对话记录!");
			}
			conn.commit();
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史对话记录 - 获取历史对话记录出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return records;
	}
	
	/**
	 * 根据 recId 获取历史对话记录
	 * @param recId
	 * @return
	 */
	@Override
	public List<OcHdDialogRecordForm> queryDialogRecords(Long recId) {
		try {
			// Opens the connection for the overload, which closes it.
			return queryDialogRecords(CompanyDBSource.getConnection(), recId);
		} catch(Exception e) {
			PrintInfoUtil.print("历史对话记录 - 获取历史对话记录出错", e);
		}
		return null;
	}
	
	/**
	 * 根据 recId 获取历史对话记录
	 * @param conn
	 * @param recId
	 * @return
	 */
	@Override
	public List<OcHdDialogRecordForm> queryDialogRecords(Connection conn, Long recId) {
		List<OcHdDialogRecordForm> records = new ArrayList<OcHdDialogRecordForm>();
		try {
			conn.setAutoCommit(false);
			// Senders are shortened under the same privilege rule as visitor names.
			records = this.ocRecordDao.findRecordsByRecId(conn, recId);
			if(!this.memoryService.isVisitorOnline(Privileges.RE_OCVIEWAREA.name())) {
				for(OcHdDialogRecordForm record : records) {
					if(NumberUtils.isEqualsInt(record.getMsgType(), 12)) {
					}
					record.setSender(KSUtil.getSubStringFix(record.getSender()));
				}
			}
			conn.commit();
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史对话记录 - 获取历史对话记录出错 recId:"+ recId, e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return records;
	}
	
	/**
	 * 获取历史访问轨迹
	 * @return
	 */
	@Override
	public List<OcHdDialogRecordForm> queryVisitTraceHistory(String beginTime, String endTime, String webSiteId) {
		Connection conn = null;
		List<OcHdDialogRecordForm> records = new ArrayList<OcHdDialogRecordForm>();
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			// Returns an empty list on failure. The range and site filter go to the DAO unchanged.
			records = this.ocRecordDao.findVisitorTrail(beginTime, endTime, webSiteId);
			conn.commit();
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史对话记录 - 获取历史访问轨迹出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return records;
	}
	
	/**
	 * 根据 recId 获取历史访问轨迹
	 * @param recId
	 * @return
	 */
	@Override
	public List<OcHdDialogRecordForm> queryVisitTraceByRecId(Long recId) {
		try {
			// Opens a connection for the overload, which closes it. null is returned if
			// getConnection fails.
			return queryVisitTraceByRecId(CompanyDBSource.getConnection(), recId);
		} catch(Exception e) {
			PrintInfoUtil.print("历史对话记录 - 获取历史访问轨迹出错", e);
		}
		return null;
	}
	
	/**
	 * 根据 recId 获取历史访问轨迹
	 * @param conn
	 * @param recId
	 * @return
	 */
	@Override
	public List<OcHdDialogRecordForm> queryVisitTraceByRecId(Connection conn, Long recId) {
		List<OcHdDialogRecordForm> records = new ArrayList<OcHdDialogRecordForm>();
		try {
			conn.setAutoCommit(false);
			records = this.ocRecordDao.findTrailByRecId(conn, recId);
			conn.commit();
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史对话记录 - 获取历史访问轨迹出错 recId:"+ recId, e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return records;
	}
	
	/**
	 * 获取历史请求明细
	 * @return
	 */
	@Override
	public List<OcHdDialogRecordForm> queryRequestDetails(String beginTime, String endTime, String webSiteId) {
		Connection conn = null;
		List<OcHdDialogRecordForm> records = new ArrayList<OcHdDialogRecordForm>();
		try {
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			// Same pattern as queryVisitTraceHistory, for request details.
			records = this.ocRecordDao.findRequestDetails(beginTime, endTime, webSiteId);
			conn.commit();
		} catch (Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("历史对话记录 - 获取历史请求明细出错", e);
		} finally {
			// 关闭 连接
			CompanyDBSource.closeConnection(conn);
		}
		return records;
	}
	
	/**
	 * 查询历史最后的对话记录
	 */
	@Override
	public void loadLatestDialog() {
		try {
			// Failures are only logged.
			this.ocRecordDao.findLatestRecord();
		} catch(Exception e) {
			PrintInfoUtil.print("查询历史最后的对话记录", e);
		}
	}
	
	/**
	 * 验证名片数据
	 * @param companyId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	@Override
	public List<String> validateCardData(Integer companyId, String startTime, String endTime) {
		try {
			// Returns null on failure, which is distinct from an empty result.
			return this.ocRecordDao.findVisitorIdsWithoutCard(companyId, startTime, endTime);
		} catch(Exception e) {
			PrintInfoUtil.print("验证名片数据", e);
		}
		return null;
	}
	
	/**
	 * 查询历史消息记录数
	 * @param recId 访客Id
	 * @return Integer[]
	 */
	@Override
	public Integer[] countHistoryMessages(Long recId){
		// On failure an array of two nulls comes back.
		Integer[] nums = new Integer[2];
		try {
			nums = this.ocRecordDao.countRecordsByType(recId);
		} catch(Exception e) {
			PrintInfoUtil.print("查询历史消息记录数", e);
		}
		return nums;
	}
	
	
	/**
	 * 根据localId，修改消息记录类型
	 */
	@Override
	public void updateMessageType(Long recId, Long localId, String tempId, Integer msgNum) {
		Connection conn = null;
		PersonDBManySource personDBSource = null;
		try {
			// A null recId returns before any lookup.
			if(recId == null) {
				return;
			}
			// 找到 相应的 数据源
			personDBSource = this.setupDao.getPerdonDBMany(recId);
			conn = personDBSource.getConnection();
			this.tdRecordDao.changeMessageType(conn,recId, localId, tempId, msgNum);
		} catch (Exception e){
			PrintInfoUtil.print("修改消息记录类型修改", e);
		} finally{
	    	// 关闭 数据库连接
	    	if(personDBSource != null) {
	    		personDBSource.closeConnection(conn);
	    	}
		}
	}
	
	/**
	 * 修改访客进入网站时间，并调整相应的历史对话记录
	 */
	@Override
	public void updateEnterTime(Long visitorId, Long baseId, Date time) {
		Connection conn = null;
		try {
			// A null visitorId, or a baseId of exactly 0, returns at once. A null baseId is
			// replaced by what updateEnterTime returns, and if that is 0 the dialog records are
			// left alone. For example, with baseId null and the DAO returning 42, records shift
			// with 42.
			if(visitorId == null || (baseId != null && baseId.longValue() == 0)) {
				return;
			}
			conn = CompanyDBSource.getConnection();
			Long resolveId = this.ocVisitorDao.updateEnterTime(conn, visitorId, baseId, time);
			if(baseId == null){
				baseId = resolveId;
			}
			// 如果更新访客失败
			if(baseId.longValue() == 0) {
				return;
			}
			// Runs on the same connection as the visitor update, in the connection's default
			// commit mode.
			this.ocRecordDao.shiftRecordTimes(conn, visitorId, baseId);
		} catch (Exception e){
			PrintInfoUtil.print("修改访客进入网站时间 modifycurEnterTime", e);
		} finally{
	    	// 关闭 数据库连接
			if(conn != null){
	    		CompanyDBSource.closeConnection(conn);
	    		conn=null;
	    	}
		}
	}

	
	/** 
	 * 根据关键词查询访客列表 (临时访客，以及开通权限时的微信访客)
	 * @param type
	 * @param keyword
	 * @return List<BaseVisitorInfoForm> 出错返回 null
	 */
	@Override
	public List<BaseVisitorInfoForm> findVisitorsByKeyword(int type, String keyword){
		try {
			List<BaseVisitorInfoForm> forms = new ArrayList<BaseVisitorInfoForm>();
			List<Long> recIds = this.tdVisitorDao.findRecIdsByContent(type, keyword);
			TdVisitorInfoForm vsiForm = null;
			// Each recId is resolved through memoryService.getVisitorInfoOrQuery. Ids that yield no
			// form there are left out.
			for(Long ridId:recIds){
				vsiForm = this.memoryService.getVisitorInfoOrQuery(ridId);
				if(vsiForm != null){
					forms.add(vsiForm);
				}
			}
			// microDao is created on first use and then kept.
			if(this.microDao == null){
				this.microDao = LocalDBMicroImpl.getInstance();
			}
			// Micro records are searched only when KSMicroCtrl's memory service answers true for
			// AF_MXCS. Their visitors come from microDao.findVisitorByRecId and are appended after
			// the temporary visitors.
			if(KSMicroCtrl.getInstance().localMemoryService.isVisitorBlocked(IncrementServices.AF_MXCS.name())){
				recIds = this.microDao.findRecIdsByContent(type, keyword);
				WxVisitorDialogForm visitorForm=null;
				for(Long ridId:recIds){
					visitorForm=this.microDao.findVisitorByRecId(ridId);
					if(visitorForm!=null){
						forms.add(visitorForm);
					}
				}
			}
			return forms;
		} catch (Throwable e) {
			PrintInfoUtil.print("根据 关键词查 recId ", e);
		}
		return null;
	}
	
	/**
	 * 根据关键词查询 recId (临时访客、微信访客、SDK访客)
	 * @param type
	 * @param keyword
	 * @return List<Long> 出错返回 null
	 */
	@Override
	public List<Long> findRecIdsByKeyword(int type, String keyword){
		try {
			// Concatenates recIds from three sources in order: temporary visitors, micro records
			// (only when AF_MXCS answers true), then SDK records. Duplicates across sources are
			// kept. Any Throwable returns null.
			List<Long> totalIds = new ArrayList<Long>();
			List<Long> recIds = this.tdVisitorDao.findRecIdsByContent(type, keyword);
			if(recIds != null){
				totalIds.addAll(recIds);
			}
			if(this.microDao == null){
				this.microDao = LocalDBMicroImpl.getInstance();
			}
			if(KSMicroCtrl.getInstance().localMemoryService.isVisitorBlocked(IncrementServices.AF_MXCS.name())){
				List<Long> wxRecIds = this.microDao.findRecIdsByContent(type, keyword);
				if(wxRecIds != null){
					totalIds.addAll(wxRecIds);
				}
			}
			List<Long> sdkRecIds = LocalDBSDKImpl.getInstance().queryRecordIdsByContent(type, keyword);
			if(sdkRecIds != null){
				totalIds.addAll(sdkRecIds);
			}
			return totalIds;
		} catch (Throwable e) {
			PrintInfoUtil.print("根据 关键词查 recId ", e);
		}
		return null;
	}
	
	/**
	 * 查询历史最后的访客信息的转换时间
	 * @return
	 */
	@Override
	public Date findLastVisitorTime() {
		try {
			// Returns null when there is no visitor or on failure.
			OcHdVisitorInfoForm visitorForm = this.ocVisitorDao.findLastVisitor();
			if(visitorForm != null){
				return visitorForm.getConvertTime();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("查询历史最后的访客信息", e);
		}
		return null;
	}
	
	
	/** 
	 * 批量保存访客名片，出错时将名片放入待处理集合
	 * @param cardForms
	 * @return Date 最后一条名片的修改时间
	 */
	@Override
	public Date saveVisitorCards(Collection<OcVisitorCardSubForm> cardForms) {
		// Updates or inserts each card, commits every 300 cards and once at the end, and returns
		// the lastChangeTime of the last card iterated. A failing card is remembered and the loop
		// continues, and only the last such error is logged. An exception outside the per-card try
		// adds the whole collection to pendingVisitorCards, including cards already committed.
		Date cardLastTime = null;
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			// 处理异常
			Throwable exception = null; int commit = 0;
			
			for(OcVisitorCardSubForm cardForm : cardForms) {
				// 取最后一条修改名片时间
				cardLastTime = cardForm.getLastChangeTime();
				// With ifChange true, the card is updated and inserted only when no row was
				// updated. Otherwise it is inserted directly.
				boolean modifyUrl = BooleanUtils.isTrue(cardForm.getIfChange());
				try{
					if(modifyUrl) {
						// 修改，没有修改到则新增
						if(this.visitorCardDao.updateVisitorCard(cardForm) == 0) {
							this.visitorCardDao.insertVisitorCard(cardForm);
						}
					} else {
						// 新增
						this.visitorCardDao.insertVisitorCard(cardForm);
					}
				} catch(Throwable e){
					exception = e;
				}
				
				commit ++;
				if(commit % 300 == 0) {
					commit = 0;
					conn.commit();
				}
			}
			if(commit > 0){
				conn.commit();
			}
			if(exception != null){
				PrintInfoUtil.print("访客名片 - 本地保存访客名片时出错", new ServerException(9600, exception));
			}
		} catch(Exception e) {
			// 出错 添加到 待处理集合中
			if(this.pendingVisitorCards == null){
				this.pendingVisitorCards = new ArrayList<OcVisitorCardSubForm>();
			}
			this.pendingVisitorCards.addAll(cardForms);
			PrintInfoUtil.print("访客名片 - 本地保存访客名片时出错", e);
		} finally{
	    	// 关闭 数据库连接
	    	CompanyDBSource.closeConnection(conn);
		}
		return cardLastTime;
	}
	
	/** 
	 * 更新访客名片，没有更新到则新增
	 * @param cardForm
	 */
	@Override
	public void saveVisitorCard(OcVisitorCardSubForm cardForm) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			
			// Tries an update first and inserts when no row matched. Failures are only logged, and
			// no rollback is attempted.
			if(this.visitorCardDao.updateVisitorCard(cardForm) == 0) {
				this.visitorCardDao.insertVisitorCard(cardForm);
			}
			conn.commit();
		} catch(Exception e) {
			PrintInfoUtil.print("访客名片 - 本地更新访客名片时出错", e);
		} finally{
	    	// 关闭 数据库连接
	    	CompanyDBSource.closeConnection(conn);
		}
	}
	// 用于保存 异常的集合
	private List<OcVisitorCardSubForm> pendingVisitorCards;

	@Override
	public void updateVisitorCard(OcVisitorCardSubForm cardForm) {
		Connection conn = null;
		try{
			conn = CompanyDBSource.getConnection();
			conn.setAutoCommit(false);
			// Only the card type is updated. Failures are logged.
			this.visitorCardDao.updateVisitorCardType(cardForm);
			conn.commit();
		} catch(Exception e) {
			PrintInfoUtil.print("访客名片 - 本地更新访客名片时出错", e);
		} finally{
	    	// 关闭 数据库连接
	    	CompanyDBSource.closeConnection(conn);
		}
	}
	
	// 清除本地数据库数据
	@Override
	public void clearLocalData() {
		try{
			// Failures are only logged.
			this.tdRecordDao.deleteAllRecords();
		} catch (Exception e) {
			PrintInfoUtil.print("清除本地数据库相关数据出错！", e);
		} 
	}

	/**
	 * 获取知识库版本号
	 * @return Integer
	 */
	@Override
	public Integer getRobotKnowVersion() {
		Connection conn = null;
		// Version 0 is returned when the company data source is unavailable or the read fails, so
		// getNextVersion then yields 1.
		Integer version = 0;
		
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		try{
			if(ds != null) {
				conn = ds.getConnection();
				conn.setAutoCommit(false);
				
				version = this.robotKnowVersionDao.getKnowVersion(conn);
				
				conn.commit();
			}
		}catch(Exception e){
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("查询本地知识库版本信息出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
		return version;
	}
	
	/**
	 *  更新知识库版本号
	 */
	@Override
	public void updateRobotKnowVersion(Integer version) {
		Connection conn = null;
		 
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		try{
			if(ds != null) {
				conn = ds.getConnection();
				conn.setAutoCommit(false);
				
				// Writes the version in one committed block. With no data source, nothing is
				// written.
				this.robotKnowVersionDao.setKnowVersion(conn, version);
				
				conn.commit();
			}
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("查询本地知识库版本信息出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
		
	}
	
	/**
	 *  保存知识库，添加一条知识库
	 */
	@Override
	public void addRobotKnow(CcRobotKnowForm knowForm) {
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		Connection conn = null;
		try {
			if(ds != null) {
				conn = ds.getConnection();
				conn.setAutoCommit(false);
				
				// Inserts a single knowledge row. Nothing happens when the data source is
				// unavailable.
				this.robotKnowDao.insertRobotKnow(conn, knowForm);
				
				conn.commit();
			}
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("添加知识库信息出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
	}
	
	/**
	 * 保存一批知识库记录
	 */
	@Override
	public void addRobotKnows(List<CcRobotKnowForm> knows) {
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		Connection conn = null;
		try {
			if(ds != null) {
				conn = ds.getConnection();
				conn.setAutoCommit(false);
				
				// Commits every 50 inserts and once at the end. A failure stops the loop and rolls
				// back only the rows since the last commit. For 120 rows, commits happen after 50,
				// 100 and the final 20.
				int count = 0;
				for(CcRobotKnowForm form:knows){
					
					this.robotKnowDao.insertRobotKnow(conn, form);
					
					count ++;
					if(count%50 == 0) {// 分批提交
						count = 0;
						conn.commit();
					}
				}
				if(count > 0) {
					conn.commit();
				}
				
				conn.setAutoCommit(true);
			}
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("添加知识库信息出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
	}
	
	/**
	 *  清空所有知识库信息
	 */
	@Override
	public void deleteAllRobotKnow() {
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		Connection conn = null;
		try {
			if(ds != null) {
				conn = ds.getConnection();
				conn.setAutoCommit(false);
				
				// Removes all knowledge rows in one transaction.
				this.robotKnowDao.deleteAllRobotKnow(conn);
				
				conn.commit();
			}
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("删除知识库信息出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
	}
	
	/**
	 * 批量更新知识库的 分类Id
	 */
	@Override
	public void updateRobotKnowType(Integer oldRtId, Integer newRtId) {
		// Null ids return at once. The type change runs in one committed block.
		if(oldRtId == null || newRtId == null){
			return;
		}
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		
		Connection conn = null;
		try {
			if(ds != null) {
				conn = ds.getConnection();
				conn.setAutoCommit(false);
				// 修改 知识库 类型
				this.robotKnowDao.updateRobotKnowType(conn, oldRtId, newRtId);
				
				conn.commit();
			}
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("修改知识库类型出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
	}

	/**
	 * 根据id查找知识库
	 */
	@Override
	public CcRobotKnowForm getRobotKnow(Integer rkId) {
		// Returns null for a null id, an unavailable data source, a missing row or a failure.
		if(rkId == null) {
			return null;
		}
		CcRobotKnowForm knowForm = null;
		
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		Connection conn = null;
		try{
			if(ds != null) {
				conn = ds.getConnection();
				conn.setAutoCommit(false);
				knowForm = this.robotKnowDao.findRobotKnowById(conn, rkId);
				
				conn.commit();
			}
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("根据id查找知识库出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
		return knowForm;
	}
	
	/**
	 * 修改知识库信息
	 * @param knowForm
	 */
	@Override
	public void updateRobotKnow(CcRobotKnowForm knowForm) {
		// A null form does nothing.
		if(knowForm == null) {
			return;
		}
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		
		Connection conn = null;
		try {
			if(ds != null) {
				conn = ds.getConnection();
				conn.setAutoCommit(false);

				this.robotKnowDao.updateRobotKnow(conn, knowForm);
				
				conn.commit();
			}
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("更新知识库出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
	}

	@Override
	public void updateRobotKnowContent(Integer id, String title, String keywords, String content) {
		// All four values are required. The row is read and rewritten in one transaction, and an
		// unknown id commits with no change.
		if(id == null || title == null || keywords == null || content == null) {
			return;
		}
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		
		Connection conn = null;
		try {
			if(ds != null) {
				conn = ds.getConnection();
				conn.setAutoCommit(false);
				CcRobotKnowForm entity = this.robotKnowDao.findRobotKnowById(conn, id);
				if(entity != null) {
					entity.setTitle(title);
					entity.setAnswerContent(content);
					entity.setKeywords(keywords);
					this.robotKnowDao.updateRobotKnow(conn, entity);
				}
				conn.commit();
			}
		} catch(Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("更新知识库出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
	}

	/**
	 * 查询 知识库信息
	 * @param text   检索条件
	 * @param type  额外检索条件
	 * @return List<CcRobotKnowForm>
	 */
	@Override
	public List<CcRobotKnowForm> queryRobotKnow(String text, String type) {
		List<CcRobotKnowForm> knowForms = new ArrayList<CcRobotKnowForm>();
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		
		Connection conn = null;
		try {
			// 数据库未链接
			if(ds == null) {
				// An unavailable data source yields the empty list without an error.
				return knowForms;
			}
			conn = ds.getConnection();
			conn.setAutoCommit(false);

			// 查询知识库条件
			knowForms = this.robotKnowDao.findRobotKnow(conn, text, type);
			
			conn.commit();
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("查询数据库出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
		return knowForms;
	}
	
	/**
	 * 查询 智能回复知识库信息
	 * @param queryText 查询条件
	 * @param content 需要匹配知识库关键字的内容
	 * @param rtId 分类Id
	 * @param maxSize 最大检索记录条数
	 * @return List<CcRobotKnowForm>
	 */
	@Override
	public List<CcRobotKnowForm> queryRobotKnowSmart(String queryText, String content, Integer rtId, Integer maxSize) {
		// The DAO's page of up to maxSize rows is filtered in memory, keeping only rows with a
		// keyword found inside content.
		List<CcRobotKnowForm> knowForms = new ArrayList<CcRobotKnowForm>();
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		
		Connection conn = null;
		try {
			// 数据库未链接
			if(ds == null) {
				return knowForms;
			}
			conn = ds.getConnection();
			conn.setAutoCommit(false);

			// 查询 条件下 所有知识点
			List<CcRobotKnowForm> forms = this.robotKnowDao.findRobotKnowPage(conn, queryText, rtId, maxSize);
			if(forms != null) {
				for(CcRobotKnowForm form : forms) {
					// 内容中包含知识库关键字
					if(containsKeyword(content, form.getKeywords())) {
						knowForms.add(form);
					}
				}
			}
			
			conn.commit();
		} catch(Exception e) {
			try {
				if(conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("查询数据库 智能回复 出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
		return knowForms;
	}
	
	/** 
	 * 验证内容中是否包含任一关键字
	 * @param title 内容
	 * @param keywords 以','隔开的关键字
	 * @return
	 */
	private boolean containsKeyword(String title, String keywords) {
		// Each comma-separated keyword is tested as a substring of title, without trimming.
		// Keywords "price, refund" against title "refund?" match neither "price" nor " refund", so
		// the answer is false. An empty token, as in "a,,b", matches every title, and blank
		// keywords never match.
		if(StringUtils.isBlank(keywords)) {
			return false;
		}
		String[] uploadKeys = keywords.split(",");
		for(String uploadKey : uploadKeys) {
			if(title.indexOf(uploadKey) != -1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 按语言与站点查询 问题中包含关键字的知识库
	 * @param lang 语言
	 * @param question 访客的问题
	 * @param compId 公司Id，知识库数据库按公司建立
	 * @param siteId 站点Id
	 * @return List<CcRobotKnowForm>
	 */
	@Override
	public List<CcRobotKnowForm> queryRobotKnowledge(String lang, String question, Integer compId, Integer siteId) {
		// Reads all knowledge for the language and site, then keeps the entries whose keywords
		// appear in question. A null question or an unavailable data source gives the empty list.
		// No transaction is opened here.
		List<CcRobotKnowForm> knowForms = new ArrayList<CcRobotKnowForm>();
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		Connection conn = null;
		try {
			if(ds == null || question == null) {
				return knowForms;
			}
			conn = ds.getConnection();
			List<CcRobotKnowForm> forms = this.robotKnowDao.findRobotKnowByLanguage(conn, lang, siteId);
			if(forms != null) {
				for(CcRobotKnowForm form : forms) {
					if(containsKeyword(question, form.getKeywords())) {
						knowForms.add(form);
					}
				}
			}
		} catch(Exception e) {
			PrintInfoUtil.print("查询知识库出错！", e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
		return knowForms;
	}
	
	/**
	 * 知识库条数，数据库不可用时抛出异常
	 */
	@Override
	public Integer queryCount() throws Exception {
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		Connection conn = null;
		try {
			// There is no catch, so failures, including an unavailable data source, reach the
			// caller.
			conn = ds.getConnection();
			return this.robotKnowDao.countRobotKnow(conn);
		} finally {
			ds.closeConnection(conn);
		}
	}
	
	/**
	 * 下一个知识库版本号
	 */
	@Override
	public int getNextVersion() {
		// One more than the stored version, or 1 when the version could not be read.
		return getRobotKnowVersion().intValue() + 1;
	}
	
	/**
	 * 批量删除知识库
	 * @param rkIds
	 */
	@Override
	public void deleteRobotKnows(final List<Integer> rkIds) {
		if(rkIds == null || rkIds.size() < 1) {
			return;
		}
		PersonDBManySource ds = CompanyDBSource.getDataSource();
		
		Connection conn = null;
		try {
			if(ds != null) {
				conn = ds.getConnection();
				conn.setAutoCommit(false);
				
				// All deletes share one transaction, so a failure on any id rolls back the whole
				// list.
				for(Integer rkId : rkIds) {
					this.robotKnowDao.deleteRobotKnow(conn, rkId);
				}
				conn.commit();
			}
		} catch(Exception e) {
			try {
				if(conn != null && conn != null){
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			PrintInfoUtil.print("删除知识库出错！rkIds:"+ rkIds, e);
		} finally{
			if(ds != null) {
				ds.closeConnection(conn);
			}
		}
	}

	/**
	 * 批量保存临时访客记录 - 以recId为主键，先删除再保存
	 * @param tdForms 临时访客Form
	 */
	@Override
	public void saveTempVisitors(List<TdVisitorInfoForm> tdForms) {
		// Groups visitors by the data source of their recId. For each group, under its lock, it
		// deletes then reinserts each visitor, committing every 50 and once at the end. A failure
		// is logged and ends the whole batch.
		try {
			if(tdForms != null){
				Map<PersonDBManySource, List<TdVisitorInfoForm>> personMap = new HashMap<PersonDBManySource, List<TdVisitorInfoForm>>();
				for(TdVisitorInfoForm form : tdForms) {
					PersonDBManySource personDBSource = setupDao.getPerdonDBMany(form.getRecId());
					List<TdVisitorInfoForm> forms = personMap.get(personDBSource);
					if(forms == null) {
						forms = new ArrayList<TdVisitorInfoForm>();
						personMap.put(personDBSource, forms);
					}
					forms.add(form);
				}
				Set<Map.Entry<PersonDBManySource, List<TdVisitorInfoForm>>> entrys = personMap.entrySet();
				for(Map.Entry<PersonDBManySource, List<TdVisitorInfoForm>> entry : entrys) {
					PersonDBManySource personDBSource = entry.getKey();
					List<TdVisitorInfoForm> forms = entry.getValue();
					
					int commitCount = 0;// 批量操作数据库计数 
					Connection conn = personDBSource.getConnection();
					try {
					conn.setAutoCommit(false);
					// 每个数据库 保存 自己的数据
					synchronized(personDBSource) {
						for(TdVisitorInfoForm form : forms) {
							// 删除原先的访客信息
							this.tdVisitorDao.deleteVisitor(conn, form.getRecId());
							// 保存 访客信息
							this.tdVisitorDao.insertVisitor(conn,form);
							
							commitCount ++ ;
							// For 120 visitors, commits happen after 50, 100 and the final 20.
							if(commitCount % 50 == 0) {
								commitCount = 0 ;
								conn.commit();
							}
						}
						if(commitCount > 0 ) {
							conn.commit();
						}
						// 回复原状
						conn.setAutoCommit(true);
					}
					} finally {
						personDBSource.closeConnection(conn);
					}
				}
				// 清理内存
				personMap.clear();
			}
		} catch(Exception e) {
			PrintInfoUtil.print("批量保存临时访客信息出错", e);
		}
	}
	
	/**
	 * 保存临时访客记录 - 以recId为主键，先删除再保存
	 * @param tdForm 临时访客Form
	 */
	@Override
	public void saveTempVisitor(TdVisitorInfoForm tdForm) {
		// Requires a recId and at least one of curCsId or preCsId. The data source is found by
		// visitorId here, while the batch method groups by recId.
		PersonDBManySource personDBSource = null;
		Connection conn = null;
		try {
			Long recId = tdForm.getRecId();
			// 没有 recid 不能保存
			if(recId == null) {
				return;
			}
			// 坐席都为空时不保存
			if(tdForm.getCurCsId() == null && tdForm.getPreCsId() == null) {
				return;
			}
			// 获取访客对应的数据源
			personDBSource = setupDao.getPerdonDBMany(tdForm.getVisitorId());
			// The delete and the insert are committed together.
			conn = personDBSource.getConnection();
			conn.setAutoCommit(false);
			// 删除原先的访客信息
			this.tdVisitorDao.deleteVisitor(conn, recId);
			// 保存 访客信息
			this.tdVisitorDao.insertVisitor(conn,tdForm);
			
			conn.commit();
			conn.setAutoCommit(true);
		} catch (Exception e) {
			PrintInfoUtil.print("保存临时访客信息出错", e);
		} finally{
			// 关闭 数据库连接
			if(personDBSource != null) {
				personDBSource.closeConnection(conn);
				conn=null;
			}
		}
	}

	/**
	 * 获取 临时访客列表 ，按 访客Id 查询
	 * @param visitorId
	 * @param curCsId 当前登陆客服
	 * @param curGroupId
	 * @param refreshType 刷新状态
	 * @param sdIds
	 * @return List<TdVisitorInfoForm>
	 */
	@Override
	public List<TdVisitorInfoForm> queryTempVisitors(Long visitorId, String curCsId, Integer curGroupId, String refreshType, String sdIds) {
		// Returns an empty list on failure. All filters are passed through.
		List<TdVisitorInfoForm> tdVisitors = new ArrayList<TdVisitorInfoForm>();
		try {
			tdVisitors = this.tdVisitorDao.findVisitorsByVisitorId(visitorId, curCsId, curGroupId, refreshType, sdIds);
		} catch (Exception e) {
			PrintInfoUtil.print("获取临时访客信息list出错", e);
		}
		return tdVisitors;
	}
	
	/**
	 * 获取 临时访客列表 ，按 sourceIp 查询
	 * @param sourceIp
	 * @param curCsId 当前登陆客服
	 * @param curGroupId
	 * @param refreshType 刷新状态
	 * @param sdIds
	 * @return List<TdVisitorInfoForm>
	 */
	@Override
	public List<TdVisitorInfoForm> queryTempVisitorsBySource(Long sourceIp, String curCsId, Integer curGroupId, String refreshType, String sdIds) {
		// Same as queryTempVisitors, keyed by sourceIp.
		List<TdVisitorInfoForm> tdVisitors = new ArrayList<TdVisitorInfoForm>();
		try {
			tdVisitors = this.tdVisitorDao.findVisitorsBySourceIp(sourceIp, curCsId, curGroupId, refreshType, sdIds);
		} catch (Exception e) {
			PrintInfoUtil.print("获取临时访客信息list出错", e);
		}
		return tdVisitors;
	}
	
	/**
	 * 获取 临时访客列表
	 * @param curCsId 当前登陆客服
	 * @param curGroupId 当前客服部门
	 * @param refreshType 刷新状态
	 * @param key 检索关键字
	 * @return List<TdVisitorInfoForm>
	 */
	@Override
	public List<TdVisitorInfoForm> queryTempVisitorsByVisitorId(String curCsId, Integer curGroupId, String refreshType, String key) {
		// Same again, without a visitor or source id, filtered by key instead.
		List<TdVisitorInfoForm> tdVisitors = new ArrayList<TdVisitorInfoForm>();
		try {
			tdVisitors = this.tdVisitorDao.findVisitorsByVisitorIdOnly(curCsId, curGroupId, refreshType, key);
		} catch (Exception e) {
			PrintInfoUtil.print("获取临时访客信息list出错", e);
		}
		return tdVisitors;
	}
	
	/**
	 * 获取临时访客信息
	 * @param recId
	 * @return
	 */
	@Override
	public TdVisitorInfoForm findTempVisitor(Long recId) {
		// Returns null both when the visitor is not found and on failure.
		try {
			TdVisitorInfoForm tdVisitor = this.tdVisitorDao.findVisitor(recId);
			if(tdVisitor != null) {
				return tdVisitor;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("获取临时访客信息出错", e);
		}
		return null;
	}

	/**
	 * 获取保存错误的名片信息
	 * @return 
	 */
	@Override
	public List<OcVisitorCardSubForm> getPendingVisitorCards() {
		// Returns the live list, which is null until some saveVisitorCards batch fails. Later
		// failures append to the same list.
		return this.pendingVisitorCards;
	}

	/**
	 * 判断时间段内是否有临时对话记录
	 * @param recId
	 * @param beginTime
	 * @param endTime
	 * @return 出错返回 false
	 */
	@Override
	public boolean hasTempRecordsBetween(Long recId, Date beginTime, Date endTime) {
		PersonDBManySource personDBSource = null;
		Connection conn = null;
		try {
			personDBSource = this.setupDao.getPerdonDBMany(recId);
			conn = personDBSource.getConnection();
			// The two Dates are formatted as timestamp strings for the DAO. false is returned on
			// failure.
			return this.tdRecordDao.hasRecordInRange(conn, recId, KSUtil.dateToTimestampString(beginTime), KSUtil.dateToTimestampString(endTime));
		} catch (Exception e) {
			PrintInfoUtil.print("获取客服发送给访客的超时消息！", e);
			return false;
		} finally {
			// 关闭 数据库连接
			if(conn != null) {
				// The connection is closed only when one was obtained.
				personDBSource.closeConnection(conn);
			}
		}
	}

	/**
	 * 获取字段行
	 * @return
	 */
	@Override
	public List<Object[]> getFieldRows() {
		// The live list, null until loadCustomFields first runs.
		return this.fieldRows;
	}

	/**
	 * 获取字段行，以字段名为键
	 * @return
	 */
	@Override
	public Map<String, Object[]> getFieldRowMap() {
		// Keyed by each row's first element as a string, so a repeated field name keeps the later
		// row. Returns an empty map when no rows were loaded.
		Map<String, Object[]> fieldMap = new HashMap<String, Object[]>();
		if(this.fieldRows != null) {
			for(Object[] row : this.fieldRows) {
				fieldMap.put(KSUtil.getString(row[0]), row);
			}
		}
		return fieldMap;
	}

	/**
	 * 获取可筛选字段
	 * @return
	 */
	@Override
	public List<String> getFilterableFields() {
		// The live list shared with the map passed to loadCustomFields.
		return this.filterableFields;
	}

}
