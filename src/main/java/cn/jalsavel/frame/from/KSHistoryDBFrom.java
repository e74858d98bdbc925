package cn.jalsavel.frame.from;

import java.sql.Connection;

/**
 * 历史库连接及已附加的库数
 */
public class KSHistoryDBFrom {

	private Connection conn;

	private int attachDbNum;//已附加的库数

	public KSHistoryDBFrom(Connection conn, int attachDbNum) {
		this.conn = conn;
		this.attachDbNum = attachDbNum;
	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public int getAttachDbNum() {
		return attachDbNum;
	}

	public void setAttachDbNum(int attachDbNum) {
		this.attachDbNum = attachDbNum;
	}

}
