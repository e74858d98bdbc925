/*
 * Hands out SQLite connections for the company database, a card database and the robot knowledge
 * database. Company and card connections sit in static per-thread slots: getCompanyConnection
 * opens one lazily from the path MySetupDao gives, while openCompanyConnection and
 * openCardConnection always open a new one, optionally keyed, and put it in the calling thread's
 * slot. The close methods close the connection and clear that slot, so the next get opens afresh.
 * The robot database file is copied from a template when missing and wrapped in a process-wide
 * PersonDBManySource.
 */
package cn.jalsavel.dbhelper;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.from.KSHistoryDBFrom;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.sqlite.SQLiteConfig;
import org.sqlite.mc.SQLiteMCConfig;

public class CompanyDBSource {
	
	//线程独立公司数据库连接
	private static ThreadLocal<Connection> companyConnectionLocal;
	//线程独立名片数据库连接
	private static ThreadLocal<Connection> cardConnectionLocal;
	//知识库数据库创建
	private static PersonDBManySource robotSource;
	
	/**
	 * Returns whatever connection the calling thread already holds, including one stored by
	 * openCompanyConnection; otherwise it opens the database at the path MySetupDao derives from
	 * MainCtrl's user info.
	 */
	public static Connection getCompanyConnection() throws SQLException, ClassNotFoundException{
		//当前线程数据独立
		ThreadLocal<Connection> local = companyLocal();
		Connection connection = local.get();
		if(connection == null){
			SQLiteConfig config = new SQLiteConfig();
			//执行效率
			config.setSharedCache(true); //缓存共享
			config.setCacheSize(8000);   //缓存条目
			config.setTempStore(SQLiteConfig.TempStore.MEMORY);//临时文档放到内存
			config.setSynchronous(SQLiteConfig.SynchronousMode.OFF);//关闭同步机制
			// Loads the SQLite JDBC driver so DriverManager can resolve the jdbc:sqlite: URL.
			Class.forName("org.sqlite.JDBC");
			MainCtrl mainCtrl = MainCtrl.getInstance();
			String dbPath = MySetupDao.newInstance().getCompanyDB(mainCtrl.myInfo());
			connection = DriverManager.getConnection("jdbc:sqlite:"+dbPath,config.toProperties());
			local.set(connection);
		}
        return connection;

	}

	/**
	 * Synchronized so that two first callers cannot each create a ThreadLocal and lose a stored
	 * connection.
	 */
	private static synchronized ThreadLocal<Connection> companyLocal(){
		if(companyConnectionLocal==null){
			companyConnectionLocal = new ThreadLocal<Connection>();
		}
		return companyConnectionLocal;
	}

	public static Connection getConnection() throws SQLException, ClassNotFoundException{
		return getCompanyConnection();
	}

	public static void closeConnection(Connection conn){
		closeCompanyConnection(conn);
	}

	/**
	 * 
	 * @param sqliteFilePath 数据文件地址
	 * @return 数据库连接
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public static Connection openCompanyConnection(String sqliteFilePath) throws SQLException, ClassNotFoundException{
		return openCompanyConnection(sqliteFilePath,"");
	}
	
	/**
	 * Overwrites the calling thread's slot without closing what was there; the caller owns the
	 * result and closes it through closeCompanyConnection.
	 */
	public static Connection openCompanyConnection(String sqliteFilePath,String key) throws SQLException, ClassNotFoundException{
		//当前线程数据独立
		ThreadLocal<Connection> local = companyLocal();
		SQLiteMCConfig config;
		// The key and the SQL interface are applied to every connection opened here.
		SQLiteMCConfig.Builder builder = new SQLiteMCConfig.Builder();
		if(key!=null && !"".equals(key)){
			builder.withKey(key);
		}
		builder.useSQLInterface(true);
		config = builder.build();
		//执行效率
		config.setSharedCache(true); //缓存共享
		config.setCacheSize(8000);   //缓存条目
		config.setTempStore(SQLiteConfig.TempStore.MEMORY);//临时文档放到内存
		config.setSynchronous(SQLiteConfig.SynchronousMode.OFF);//关闭同步机制
		// Lets this connection attach up to 125 databases, which covers the db1..dbN attachments
		// that closeCompanyConnection(KSHistoryDBFrom) detaches.
		config.setPragma(SQLiteConfig.Pragma.LIMIT_ATTACHED, "125");
		Class.forName("org.sqlite.JDBC");
		Connection connection = DriverManager.getConnection("jdbc:sqlite:"+sqliteFilePath,config.toProperties());
		local.set(connection);
        return connection;
	}
	
	
	public static Connection openCardConnection(String sqliteFilePath,String key) throws SQLException, ClassNotFoundException{
		//当前线程数据独立
		if(cardConnectionLocal==null){
			cardConnectionLocal = new ThreadLocal<Connection>();
		}
		SQLiteMCConfig config;
		SQLiteMCConfig.Builder builder = new SQLiteMCConfig.Builder();
		if(key!=null && !"".equals(key)){
			builder.withKey(key);
		}
		builder.useSQLInterface(true);
		config = builder.build();
		//执行效率
		config.setSharedCache(true); //缓存共享
		config.setCacheSize(8000);   //缓存条目
		config.setTempStore(SQLiteConfig.TempStore.MEMORY);//临时文档放到内存
		config.setSynchronous(SQLiteConfig.SynchronousMode.OFF);//关闭同步机制
		config.setPragma(SQLiteConfig.Pragma.LIMIT_ATTACHED, "125");
		Class.forName("org.sqlite.JDBC");
		Connection connection = DriverManager.getConnection("jdbc:sqlite:"+sqliteFilePath,config.toProperties());
		cardConnectionLocal.set(connection);
        return connection;
	}
	
	
	/**
	 * The slot is cleared only after close succeeds, and it is cleared even when conn is not the
	 * stored connection; a close failure is logged, not thrown.
	 */
	public static void closeCompanyConnection(Connection conn){
		try {
			if(conn!=null){
				conn.close();
				conn = null;
				if(companyConnectionLocal!=null){
					companyConnectionLocal.remove();
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("sqlite关闭公司连接",new ClientException(9600, e));
		}
	}
	
	
	public static void closeCardConnection(KSHistoryDBFrom dbFrom){
		try {
			if(dbFrom!=null){
				closeCardConnection(dbFrom.getConn());
				dbFrom.setConn(null);
				dbFrom = null;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("sqlite关闭名片连接",e);
		}
	}
		
	public static void closeCardConnection(Connection conn){
		try {
			if(conn!=null){
				conn.close();
				conn = null;
				if(cardConnectionLocal!=null){
					cardConnectionLocal.remove();
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("sqlite关闭名片连接",e);
		}
	}
	
	/**
	 * A null form does nothing; a null connection throws inside the try and is only logged.
	 */
	public static void closeCompanyConnection(KSHistoryDBFrom dbFrom){
		try {
			if(dbFrom!=null){
				Statement stmt = dbFrom.getConn().createStatement();
				if(dbFrom.getAttachDbNum()>0){
					// Names run from db1 to dbN, so an attach count of 3 detaches db1, db2 and
					// db3; each failure is logged and the loop goes on.
					for(int i=1; i<=dbFrom.getAttachDbNum(); i++){
						try{
							stmt.execute("DETACH DATABASE 'db"+i+"'");
						}catch(Exception e){
							PrintInfoUtil.print("sqlite关闭公司连接",new ClientException(9600, e));
						}
					}
				}
				try{
					// Errors from detaching ksCard1 are swallowed so the close still proceeds.
					stmt.execute("DETACH DATABASE 'ksCard1'");
				}catch(Exception e){}
				stmt.close();
				
				dbFrom.getConn().close();
				dbFrom.setConn(null);
				dbFrom = null;
				
				if(companyConnectionLocal!=null){
					companyConnectionLocal.remove();
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("sqlite关闭公司连接",new ClientException(9600, e));
		}
	}
	
	/**
	 * 清掉连接
	 * */
	public static synchronized void resetCompanyConnection(){
		// Only the calling thread's entry is removed; connections stored by other threads can no
		// longer be reached here, and the next companyLocal() builds a new ThreadLocal.
		if(companyConnectionLocal!=null){
			companyConnectionLocal.remove();
			companyConnectionLocal = null;
		}
	}
	
	
	/** 获取我的知识库人员数据库连接器*/
	public static PersonDBManySource getRobotSource() {
		if(robotSource==null){
			BaseCustInfoForm baseCustInfoForm = LocalSourceCtrl.getInstance().getMemoryService().getBaseCustInfo();
			try{
				String path = getRobotDbPath(baseCustInfoForm.getBaseCompId());
				robotSource = new PersonDBManySource(path);
			}catch(Exception e){
				PrintInfoUtil.print("创建知识库文件错误 ",e);
			}
		}
		return robotSource;
	}

	public static PersonDBManySource getDataSource() {
		return getRobotSource();
	}
	
	
	/**
	 * 知识库数据库替换
	 * 
	 * */
	public static String getRobotDbPath(Integer baseCompId) throws Exception{
		return getRobotDbPath(baseCompId,true);
	}
	
	/**
	 * 知识库数据库替换
	 * 
	 * */
	public static String getRobotDbPath(Integer baseCompId,boolean isNew) throws Exception{
		// isNew allows one rebuild: the recursive call passes false, so a second bad file is
		// returned as is.
		boolean isCreate = false;
		// For example, baseCompId 5 gives <DBPath>/5/5_ROBOT.cdb.
		String file = FileUtil.getDBPath()+"/"+baseCompId+"/"+baseCompId + "_ROBOT"+".cdb";
		PrintInfoUtil.print("创建知识库数据库文件！file:"+file);
		File realFile = new File(file);
		// A missing file is filled by copying the template from the app config folder; on failure
		// the partial file is deleted and a ClientException is thrown.
		if(!realFile.exists()){
			isCreate = true;
			try{
				FileUtil.createFile(realFile);
				String templatePath = FileUtil.getAppConfigPath() + "/" + "DBROBOTKNOW.dll";
				FileUtil.copyFile(new File(templatePath),  new File(realFile.getAbsolutePath()));
			}catch(Exception e){
				PrintInfoUtil.print("创建知识库数据库文件出错！file:"+file ,e);
				realFile.delete();
				throw new ClientException("创建知识库数据库文件出错！");
			}
		}
		try{
			if(!realFile.canWrite()){
				PrintInfoUtil.print("知识库数据库为只读状态,强行改成可写状态...");
				realFile.setWritable(true);
			}
		}catch(Throwable e){
			PrintInfoUtil.print(e);
		}
		/**新建文件后访问数据库，文件损坏时删除并重试*/
		if(isCreate){
			try{
				// Only a freshly copied file is probed; an error naming a malformed image or a
				// non-database file closes this thread's robotSource connection, deletes the file
				// and rebuilds it once.
				LocalSourceCtrl.getInstance().getDbService().queryCount().intValue();
			}catch(Exception e){
				PrintInfoUtil.print("创建个人数据库文件",e);
				String error = e.getMessage();
				if(error!=null&&(error.contains("The database disk image is malformed")||error.contains("File opened that is not a database file"))){
					if(realFile.exists()){
						robotSource.closeConnection(robotSource.getConnection());
						boolean isDelete = realFile.delete();
						PrintInfoUtil.print("  isDelete: "+isDelete);
					}
					if(isNew)file = getRobotDbPath(baseCompId,false);
				}
			}
		}
		return file;
	}
	
	
	
	
	
}
