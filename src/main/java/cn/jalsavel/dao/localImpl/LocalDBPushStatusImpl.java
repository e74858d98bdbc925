/*
 * Stores push statuses for dialog records in a per-customer local database file, opened once when
 * the shared instance is built from the base customer info. saveRecord inserts a status row on a
 * connection the caller supplies and lets duplicate-key failures pass. execSave updates the row
 * whose recId matches, on a connection it takes from the given source. getDownloadTime and
 * updateDownloadTime read and write a progress row in PUSH_DWONTIME, while queryObject and
 * hasPushRecord look up stored statuses by recId. The insert and update SQL are built on first use
 * and cached in fields.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.ksapi.KSApiPushStatusForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalDBPushStatusImpl extends LocalDBBaseImpl {
	
	/**
	 * The JVM initialises the holder class when getInstance first touches it, so the constructor,
	 * and the database opening inside it, runs once.
	 */
	private static class TdHolder {
		private static LocalDBPushStatusImpl _Instance = new LocalDBPushStatusImpl();
	}

	public static LocalDBPushStatusImpl getInstance(){
		return TdHolder._Instance;
	}

	private String insertSql;
	private String updateSql;

	/**
	 * For base company 7 and base customer 5, the file is <dbPath>/7/1105_PUSH.pdb, so each
	 * customer gets its own file.
	 */
	public LocalDBPushStatusImpl() {
		BaseCustInfoForm custForm = LocalSourceCtrl.getInstance().getMemoryService().getBaseCustInfo();
		String dbFielName = FileUtil.getDBPath() + "/" + custForm.getBaseCompId()
				+ "/" + (custForm.getBaseCustomerId()+ 1100) + "_PUSH.pdb";
		openDatabase(dbFielName, "/DBPUSHHDSTATUS.dll");

	}

	@Override
	public void saveRecord(Connection conn, Object object) throws Throwable {
		try {
			// Built on the first call and reused by every later call on this instance.
			if (insertSql == null || "".equals(insertSql)) {
				StringBuffer sql = new StringBuffer();
				sql.append(" insert into PUSH_HDVISIORINFO ");
				sql.append(" (id, recId , pushStatus ,pushTime ,pushCusId ,siteId , pushType)");
				sql.append(" VALUES(?,?,?,?,?,?,?) ");
				insertSql = sql.toString();
			}
			
			// Objects of any other type are skipped without an insert or an error.
			if (object instanceof KSApiPushStatusForm) {
				KSApiPushStatusForm pushrec = (KSApiPushStatusForm) object;
				// The values must follow the column order above: dataId goes into recId,
				// customerId into pushCusId and compId into pushType.
				Object[] params = new Object[7];
				int index = 0;
				
				params[index++] = pushrec.getId();
				params[index++] = pushrec.getDataId();
				params[index++] = pushrec.getPushStatus();
				params[index++] = KSUtil.dateToTimestampString(pushrec.getStatusTime());
				params[index++] = pushrec.getCustomerId();
				params[index++] = pushrec.getSiteId();
				params[index++] = pushrec.getCompId();
				queryRunner.update(conn, insertSql, params);
			}

		} catch (SQLException e1) {
			// Only a SQLException whose message contains the constraint-violation text is
			// swallowed, so a repeated insert of the same row is ignored. Any other message is
			// rethrown, and a null message also ends without a rethrow.
			String em = e1.getMessage();
			// duplicate records are ignored
			if (em != null && !em.contains("Abort due to constraint violation")) {
				throw e1;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void execSave(PersonDBManySource pds, Object object, Object operator) {
		// Failures are logged and not thrown. The finally block returns the connection to pds
		// whenever one was obtained.
		if (object instanceof KSApiPushStatusForm) {
			Connection connection = null;
			try {
				KSApiPushStatusForm pushrec = (KSApiPushStatusForm) object;

				connection = pds.getConnection();
				
				if(KSUtil.isEmpty(updateSql)){
					// Uses the same field mapping as saveRecord: compId is written to pushType,
					// and the row is matched on recId by dataId.
					updateSql = "update PUSH_HDVISIORINFO set  \"id\"=?, \"pushStatus\"=? , \"pushTime\"=? ,\"pushType\"=?  where \"recId\"=?  ";
				}
				
				// When pds gives no connection, nothing is updated.
				if (connection != null) {
					PrintInfoUtil.print("sql  修改推送状态信息："+updateSql);
					Object[] paramsUpdate = new Object[5];
					int i = 0;
					paramsUpdate[i++] = pushrec.getId();
					paramsUpdate[i++] = pushrec.getPushStatus();
					paramsUpdate[i++] = KSUtil.dateToTimestampString(pushrec.getStatusTime());
					paramsUpdate[i++] = pushrec.getCompId();
					paramsUpdate[i++] = pushrec.getDataId();

					queryRunner.update(connection, updateSql, paramsUpdate);
					
				}

			} catch (Throwable e) {
				PrintInfoUtil.print("修改推送状态信息", e);

			} finally {
				if (connection != null) {
					pds.closeConnection(connection);
				}
			}
		}

	}

	/**
	 * 查询数据库要下载的时间和ID
	 * @return
	 */
	public String[] getDownloadTime() { 
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String id_hd = null;
		String login_hd_datetime = "";
		// If the query fails, the caller gets {"", ""}.
		String[] arr = new String[]{"", ""};
		try {
			conn = getDataSource().getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append(" select maxId ,maxTime  from PUSH_DWONTIME ");
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			// With several rows the last row read wins. With no rows, index 0 becomes null and
			// index 1 stays "".
			while (rs.next()) {
				id_hd = rs.getString(1);
				login_hd_datetime = rs.getString(2);
			}
			arr[0] = id_hd;
			arr[1] = login_hd_datetime;
		} catch (Exception e) {
			PrintInfoUtil.print("查询要下载的时间，和ID", e);
		} finally {
			// Errors while closing are ignored so that the connection is still returned to the
			// data source.
			try{
				if (rs != null) {
				  rs.close();
				 }
				if (ps != null) {
				  ps.close();
				 }
			}catch (Exception e) {}
			if (conn != null) {
				getDataSource().closeConnection(conn);
			}
		}
		return arr;
	}
	
	/**
	 * 更新读取时间
	 * 
	 * @param startTime 列名
	 * @param maxTime 新值
	 * @param maxId 未使用
	 */
	public void updateDownloadTime(String startTime, String maxTime, Long maxId) {
		// startTime is written into the SQL as the quoted column name, and only maxTime is bound.
		// With no where clause, every row of PUSH_DWONTIME gets the value. maxId is never read.
		// Failures are only logged.
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append(" update PUSH_DWONTIME set  \"").append(startTime).append("\" =? ");
			Object[] params = new Object[1];
			int index = 0;
			params[index++] = maxTime;
			queryRunner.update(conn, sql.toString(), params);
		} catch (Exception e) {
			PrintInfoUtil.print("更新记录下载时间和次数", e);
		} finally {
			if (conn != null) {
				getDataSource().closeConnection(conn);
			}
		}
	}

	@Override 
	public Object queryObject(PersonDBManySource pds, Map<String, Object> param) {

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Map<Long, String> hm = new HashMap<Long, String>();
			// recIds is a comma-separated id string. Blank tokens are dropped, so "3, 5,,8" gives
			// ids 3, 5 and 8 and the clause "in(?,?,?)".
			String recIds = KSUtil.getString(param.get("recIds"));
			
			conn = pds.getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("select ");
			sql.append(" recId , pushStatus ");
			sql.append(" from PUSH_HDVISIORINFO  where recId in(");
			List<Long> idParams = new ArrayList<Long>();
			if (recIds != null) {
				for (String token : recIds.split(",")) {
					String t = token.trim();
					if (t.length() > 0) {
						// A token that is not a number throws NumberFormatException, which the
						// catch below logs; the method then returns null.
						idParams.add(Long.valueOf(t));
					}
				}
			}
			for (int k = 0; k < idParams.size(); k++) {
				if (k > 0) {
					sql.append(",");
				}
				sql.append("?");
			}
			sql.append(" ) ");

			
			PrintInfoUtil.print("sql 查询推送数据：" + sql);

			ps = conn.prepareStatement(sql.toString());
			for (int k = 0; k < idParams.size(); k++) {
				ps.setLong(k + 1, idParams.get(k));
			}
			rs = ps.executeQuery();
			Object record = null;
			String source = "";
			// Builds a map from recId to pushStatus. This map is the result, and any failure
			// returns null instead.
			while (rs.next()) {
				Long recId = rs.getLong(1);
				String status = rs.getString(2);
				if(recId != null){
					hm.put(recId, status);
				}
			}
			return hm;
		} catch (Exception e) {
			PrintInfoUtil.print("查询最后一条对话记录", e);
		} finally {
			try{
				if (rs != null) {
				  rs.close();
				 }
				if (ps != null) {
				  ps.close();
				 }
			}catch (Exception e) {}
			if (conn != null) {
				pds.closeConnection(conn);
			}
		}
		return null;
	}
	
	
	/**
	 * Returns true when at least one row has this recId. recId is written straight into the SQL
	 * text. A failure is logged and gives false.
	 */
	public boolean hasPushRecord(Long recId) {

		Connection conn = null;
		Long hasRecId = null;
		boolean ff = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getDataSource().getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("select ");
			sql.append(" recId  ");
			sql.append(" from PUSH_HDVISIORINFO  where recId = ");
			sql.append(recId);

			
			PrintInfoUtil.print("sql 查询推送数据：" + sql);

			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				hasRecId = rs.getLong(1);
				if(hasRecId != null){
					ff = true;
				}
			}
			return ff;
		} catch (Exception e) {
			PrintInfoUtil.print("查询最后一条对话记录", e);
		} finally {
			
			try{
				if (rs != null) {
				  rs.close();
				 }
				if (ps != null) {
				  ps.close();
				 }
			}catch (Exception e) {}
			
			if (conn != null) {
				getDataSource().closeConnection(conn);
			}
		}
		return ff;
	}

	/**
	 * Always returns null.
	 */
	@Override
	public List<Object> queryList(PersonDBManySource pds, Map<String, Object> param) {
		return null;
	}
}
