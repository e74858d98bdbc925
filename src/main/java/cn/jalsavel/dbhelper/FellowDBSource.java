/*
 * Gives each thread a connection to the logged-in customer's colleague database. The first call
 * builds the file name from the customer id, copies a template into the company folder if the file
 * is missing, wraps it in a static PersonDBManySource and clears records through
 * LocalDBTdRecordDaoImpl. A malformed or non-database file is deleted and rebuilt once. Later
 * calls reuse that source, which keeps one connection per thread.
 */
package cn.jalsavel.dbhelper;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.impl.LocalDBTdRecordDaoImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

public class FellowDBSource {
	//同事数据空间
	private static PersonDBManySource personSource;
	/**同事角色*/
	public static synchronized Connection getPersonConnection() throws SQLException, ClassNotFoundException{
		if(personSource==null){
			try{
				MainCtrl mainCtrl = MainCtrl.getInstance();
				BaseCustInfoForm baseCustInfoForm = mainCtrl.localMemoryService.getBaseCustInfo();
				// For example, customer id 7 gives 1107_FE.pdb.
				String dbName = (1100+baseCustInfoForm.getBaseCustomerId())+ "_FE.pdb";
				createPersonDb(baseCustInfoForm.getBaseCompId(), dbName);
			}catch(Exception e){
				PrintInfoUtil.print("创建同事数据库出错！", e);
			}
		}
		if(personSource==null){
			throw new SQLException("创建同事数据库出错！");
		}
		return personSource.getConnection();
	}

	public static Connection getConnection() throws SQLException, ClassNotFoundException{
		return getPersonConnection();
	}
	
	
	private static boolean createPersonDb(Integer baseCompId, String dbName) throws Exception{
		return createPersonDb(baseCompId, dbName,true);
	}
	
	private static boolean createPersonDb(Integer baseCompId, String dbName,boolean isNew) throws Exception{
		boolean isRetry = false;
		// Path under the company's folder in the database directory.
		String file = FileUtil.getDBPath()+"/"+baseCompId+"/" + dbName;
		PrintInfoUtil.print("创建个人数据库文件！file:"+file);
		File realFile = new File(file);
		if(!realFile.exists()){
			try{
				FileUtil.createFile(realFile);
				String templatePath = FileUtil.getAppConfigPath() + "/" + "DBPERSON.dll";
				FileUtil.copyFile(new File(templatePath),  new File(realFile.getAbsolutePath()));
			}catch(Exception e){
				PrintInfoUtil.print("创建个人数据库文件出错！file:"+file ,e);
				realFile.delete();
				throw new ClientException("创建个人数据库文件出错！");
			}
		}
		
		try{
			if(!realFile.canWrite()){
				PrintInfoUtil.print("个人数据库为只读状态,强行改成可写状态...");
				realFile.setWritable(true);
			}
		}catch(Throwable e){
			PrintInfoUtil.print(e);
		}
		try{
			// Assigned before clearRecords so that a failure there still has a source to close the
			// connection through.
			personSource = new PersonDBManySource(file);
			LocalDBTdRecordDaoImpl localDBTdRecordDaoImpl = new LocalDBTdRecordDaoImpl();
			localDBTdRecordDaoImpl.clearRecords(personSource);
		}catch(Exception e){
			PrintInfoUtil.print("创建个人数据库文件",e);
			String error = e.getMessage();
			if(error!=null&&(error.contains("The database disk image is malformed")||error.contains("File opened that is not a database file"))){
				if(realFile.exists()){
					personSource.closeConnection(personSource.getConnection());
					boolean isDelete = realFile.delete();
					// Reset so the retry builds a fresh source; if no retry follows,
					// getPersonConnection finds null and throws. Other errors leave the source
					// set.
					personSource = null;
					PrintInfoUtil.print("  isDelete: "+isDelete);
				}
				if(isNew)isRetry = createPersonDb(baseCompId, dbName,false);
			}
		}
		return isRetry;
	}
	
	
	public static void closePersonConnection(Connection con){
		try{
			// Does nothing until the source exists.
			if(con!=null && personSource!=null){
				personSource.closeConnection(con);
			}
		}catch(Exception e){
			PrintInfoUtil.print("sqlite关闭个人连接",new ClientException(9600, e));
		}
	}

	public static void closeConnection(Connection con){
		closePersonConnection(con);
	}
	
	
}
