package cn.jalsavel.dbhelper;

import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ClientException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 个人数据库连接（在线客服临时对话库）
 * The first personal data source that createPersonDb/initPersonDatabase registered in MySetupDao.
 */
public class PersonDBSource {
	
	/**个人数据库连接*/
	public static Connection getConnection() throws SQLException, ClassNotFoundException{
		return MySetupDao.newInstance().getConnection().getConnection();
	}
	
	
	public static void closeConnection(Connection con){
		try{
			if(con!=null){
				MySetupDao.newInstance().getConnection().closeConnection(con);
			}
		}catch(Exception e){
			PrintInfoUtil.print("sqlite关闭个人连接",new ClientException(9600, e));
		}
	}
	
	
}
