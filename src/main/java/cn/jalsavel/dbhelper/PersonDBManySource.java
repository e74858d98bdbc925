/*
 * Keeps one SQLite file path and lazily opens one connection per thread, with shared cache, a
 * larger cache, in-memory temp storage and synchronous writes off. Each instance has its own
 * ThreadLocal, so two instances for the same path give a thread separate connections.
 */
package cn.jalsavel.dbhelper;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ClientException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.sqlite.SQLiteConfig;

/**
 * 个人专属连接池
 * */
public class PersonDBManySource {
	
	//线程独立数据库连接
	private ThreadLocal<Connection> connectionLocal;	
	
	//数据库文件
	private String path;
	
	public PersonDBManySource(String path){
		this.connectionLocal = new ThreadLocal<Connection>();
		this.path = path;
	}
		
	
	public Connection getConnection() throws SQLException, ClassNotFoundException{
		Connection connection = connectionLocal.get();
		if(connection == null){
			SQLiteConfig config = new SQLiteConfig();
			//执行效率
			config.setSharedCache(true); //缓存共享
			config.setCacheSize(8000);   //缓存条目
			config.setTempStore(SQLiteConfig.TempStore.MEMORY);//临时文档放到内存
			config.setSynchronous(SQLiteConfig.SynchronousMode.OFF);//关闭同步机制
			Class.forName("org.sqlite.JDBC");
			String dbPath = this.path;
			connection = DriverManager.getConnection("jdbc:sqlite:"+dbPath,config.toProperties());
			connectionLocal.set(connection);
		}
        return connection;

	}
	

	public void closeConnection(Connection conn){
		try {
			if(conn!=null){
				conn.close();
				conn = null;
				// Removed only after close succeeds, and even if conn is not this thread's stored
				// connection; the next getConnection then reopens.
				connectionLocal.remove();
		   }
		} catch (Exception e) {
			PrintInfoUtil.print("sqlite关闭个人连接",new ClientException(9600, e));
		}
	}

	public void releaseConnection(Connection conn){
		closeConnection(conn);
	}


	public String getPath() {
		return path;
	}	
}
