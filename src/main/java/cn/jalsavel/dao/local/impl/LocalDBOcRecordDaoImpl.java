/*
 * Reads and writes dialog records in table OC_HDDIALOGRECORD, which link to visits in
 * OC_HDVISITORINFO by recId and to visitors by visitorId. Most operations come in pairs: one
 * overload gets a connection from CompanyDBSource and hands it to the overload that takes a
 * Connection, so a caller already holding a connection can reuse it. SQL is built in a
 * StringBuffer, logged through PrintInfoUtil and run on the shared QueryRunner, which maps result
 * columns onto OcHdDialogRecordForm properties by name. A recType of 4 marks trail entries; the
 * dialog queries exclude them and the trail queries select only them. findVisitorIdsWithoutCard
 * and countRecordsByType use plain JDBC and close what they open in a finally block.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBOcRecordDao;
import cn.jalsavel.dbhelper.CompanyDBSource;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.StringUtils;

public class LocalDBOcRecordDaoImpl implements LocalDBOcRecordDao {

	/**
	 * Built without a DataSource, so every query and update call here must be given a connection.
	 * It is static, so all instances share it.
	 */
	private static QueryRunner queryRunnerObj = new QueryRunner();

	/**
	 * Column clause for the insert, built on the first insert and then reused by this instance.
	 */
	private String columnList;

	@Override
	public void insertRecord(OcHdDialogRecordForm record) throws Exception {
		Connection conn = CompanyDBSource.getCompanyConnection();
		insertRecord(conn,record);	
	}
	
	@Override
	public void insertRecord(Connection conn, OcHdDialogRecordForm form)
			throws Exception {

		// The names must stay in the same order as the param array below, since values are bound
		// by position. KSUtil.getTableColumnParms turns the comma-joined names into the clause
		// that follows the table name.
		if (columnList == null || "".equals(columnList)) {
			String[] excludeCloumn = new String[] { "id", "recContent",
					"sender", "recType", "addTime", "recId", "msgType",
					"customerId", "subType"};
			columnList = KSUtil.getTableColumnParms(StringUtils.join(
					excludeCloumn, ","));
		}

		String sql = "insert into OC_HDDIALOGRECORD" + columnList
				+ " VALUES(?,?,?,?,?,?,?,?,?)";
		Object[] param = new Object[9];
		param[0] = form.getId();
		param[1] = form.getRecContent();
		param[2] = form.getSender();
		param[3] = form.getRecType();
		// addTime is bound as a timestamp string, not as a Date.
		param[4] = KSUtil.dateToTimestampString(form.getAddTime());// 将时间转为字符串
		param[5] = form.getRecId();
		param[6] = form.getMsgType();
		param[7] = form.getCustomerId();
		param[8] = form.getSubType();

		// update returns the affected row count, so 0 means nothing was inserted and is reported
		// as an exception.
		int ret = queryRunnerObj.update(conn, sql, param);
		if (ret < 1) {
			throw new Exception("DAO添加历史访客对话记录信息失败");
		}

	}

	@Override
	public Boolean isRecordJoinedCs(Long recId, Integer csId) throws Exception {
		Connection conn = CompanyDBSource.getCompanyConnection();
		return isRecordJoinedCs(conn,recId, csId);
	}

	@Override
	public Boolean isRecordJoinedCs(Connection con, Long recId, Integer csId) throws Exception {
		Boolean ret = false;

		// A null recId becomes 0, so the concatenated SQL reads recId=0 instead of recId=null.
		recId = recId == null ? 0 : recId;

		StringBuffer sb = new StringBuffer();
		sb.append("select count(*) from OC_HDVISITORINFO ");
		// Padding joinCsIds with spaces lets the pattern demand a non-digit on both sides of the
		// id. For example, " 12,3 " matches csId 3 through ",3 ", but not csId 2, because the 2
		// follows the digit 1.
		sb.append(" where (' ' || joinCsIds || ' ') glob '*[^0-9]").append(csId)
				.append("[^0-9]*'");
		sb.append(" and recId=").append(recId);

		PrintInfoUtil.print("sql 根据recId判断是否本客服接待过：" + sb);
		Object ob = queryRunnerObj.query(con,sb.toString(), //
				new ScalarHandler(1));
		// The count is read through KSUtil.parseDbCountValue, and any nonzero value means the
		// service was in that visit.
		Integer count = KSUtil.parseDbCountValue(ob);
		if (count != 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * @func 返回历史访客对话记录 所有客服，某个客服
	 */
	@Override
	public List<OcHdDialogRecordForm> findVisitorHistory(boolean isAdmin,
			Integer shopCsId, String visitorId, String visitorName,
			String beginTime, String endTime) throws Exception {
		Connection conn = CompanyDBSource.getCompanyConnection();
		return findVisitorHistory(conn,isAdmin,shopCsId,visitorId,visitorName,beginTime,endTime);
	}

	@Override
	public List<OcHdDialogRecordForm> findVisitorHistory(Connection conn,
			boolean isAdmin, Integer shopCsId, String visitorId,
			String visitorName, String beginTime, String endTime)
			throws Exception {
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();
		StringBuffer sb = new StringBuffer();
		PrintInfoUtil.print("sql 访客历史对话记录查询 visitorName:" + visitorName
				+ "  beginTime:" + beginTime + "  endTime:" + endTime);
		List<Object> param = new ArrayList<Object>(); // 查询参数
		// A given visitorName is the first bound value, so it must be added before visitorId. It
		// replaces sender on messages with msgType 12 or 813.
		if (KSUtil.isNotEmpty(visitorName)) {
			String string = StringUtils.replaceChars(visitorName, "'", "'");
			param.add(string);
			sb.append("select case  when msgType = 12 or msgType = 813   " +
					"then ? else sender end as sender,");
		} else {
			sb.append("select sender,");
		}
		// The subquery picks the visitor's visits. The optional time bounds apply to each visit's
		// curEnterTime, not to the message time.
		sb.append("id,recContent,recType,addTime, recId,msgType,customerId,subType ")
				.append(" from ")
				.append(" OC_HDDIALOGRECORD where recId  in( ")
				.append(" select recId  from  OC_HDVISITORINFO b  where b.visitorId=?");
		param.add(visitorId);

		if (KSUtil.isNotEmpty(beginTime)) {
			sb.append(" and curEnterTime>=datetime(?)");
			param.add(beginTime);
		}
		if (KSUtil.isNotEmpty(endTime)) {
			sb.append(" and datetime(?)>=curEnterTime");
			param.add(endTime);
		}
		// Non-admins see only visits whose joinCsIds contains shopCsId, using the same
		// space-padded glob match as isRecordJoinedCs.
		if (!isAdmin) {
			sb.append(" and (' ' || joinCsIds || ' ') glob '*[^0-9]").append(shopCsId).append("[^0-9]*'");
		}

		sb.append(" )");
		// Trail entries (recType 4) are left out here and returned by findVisitorTrail instead.
		sb.append(" and recType<>").append(4);
		// id breaks ties between records that share an addTime, which keeps the order stable.
		sb.append(" order by addTime asc ,id asc ");
		PrintInfoUtil.print("sql 访客历史对话记录查询："+sb);

		list = (List<OcHdDialogRecordForm>) queryRunnerObj.query(conn,//
				sb.toString(), param.toArray(), new BeanListHandler(OcHdDialogRecordForm.class));
		PrintInfoUtil.print("list  访客历史对话记录查询："+list);
		return list;
	}

	/**
	 * @描述 根据recId 查询对话记录
	 */
	@Override
	public List<OcHdDialogRecordForm> findRecordsByRecId(Long recId)throws Exception {
		Connection conn = CompanyDBSource.getCompanyConnection();
		return findRecordsByRecId(conn,recId);
	}

	
	@Override
	public List<OcHdDialogRecordForm> findRecordsByRecId(Connection conn,
			Long recId) throws Exception {
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();

		StringBuffer sb = new StringBuffer();
		// For msgType 12 or 813 the visitor's card name is used. The left join leaves
		// c.visitorName null when there is no card, so coalesce falls back to a.sender.
		sb.append("select case  when a.msgType = 12 or a.msgType = 813 " +
				"then coalesce(c.visitorName,a.sender,c.visitorName)" +
				"else a.sender end as sender, ")
				
				.append(
						KSUtil.parseBeanToColumnString(
								OcHdDialogRecordForm.class, "a", new String[] {
										"sender", "siteId", "convertTime" }))
				.append(
						" from OC_HDDIALOGRECORD a inner join OC_HDVISITORINFO b on a.recId=b.recId ")
				.append(" left join OC_VISITORCARD c on b.visitorId=c.visitorId ")
				.append(" where a.recType<>").append(
						4).append(
						" and a.recId=").append(recId).append(
						" order by a.addTime asc ,a.id asc ");
		
		PrintInfoUtil.print("sql 根据recId查找访客历史对话记录："+sb);
		list = (List<OcHdDialogRecordForm>) queryRunnerObj.query(conn,//
				sb.toString(), new BeanListHandler(OcHdDialogRecordForm.class));
		return list;
	}

	/**
	 * @func 返回访客历史访问轨迹
	 */
	@Override
	public List<OcHdDialogRecordForm> findVisitorTrail(String visitorId,
			String beginTime, String endTime) throws Exception {
		Connection conn = CompanyDBSource.getCompanyConnection();		
		return findVisitorTrail(conn, visitorId, beginTime, endTime);
	}

	@Override
	public List<OcHdDialogRecordForm> findVisitorTrail(Connection conn,
			String visitorId, String beginTime, String endTime)	throws Exception {
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();
		List<Object> param = new ArrayList<Object>(); // 查询参数

		StringBuffer sb = new StringBuffer();
		// The where 1=1 lets each optional condition start with "and".
		sb.append("select OC_HDDIALOGRECORD.* from OC_HDDIALOGRECORD where 1=1 ");

		// Unlike findVisitorHistory, these bounds filter the record's own addTime.
		if (KSUtil.isNotEmpty(beginTime)) {
			sb.append(" and addTime>=datetime(?)");
			param.add(beginTime);
		}
		if (KSUtil.isNotEmpty(endTime)) {
			sb.append(" and datetime(?)>=addTime");
			param.add(endTime);
		}
		sb.append(" and recType=").append(4);
		sb.append(" and recId in(select recId from OC_HDVISITORINFO where  OC_HDVISITORINFO.visitorId=?)");
		param.add(visitorId);
		sb.append(" order by addTime asc ,id asc");

		PrintInfoUtil.print("sql 访客历史访问轨迹查询："+sb);
		list = (List<OcHdDialogRecordForm>) queryRunnerObj.query(conn,//
				sb.toString(), param.toArray(), new BeanListHandler(OcHdDialogRecordForm.class));
		return list;
		
	}

	@Override
	public List<OcHdDialogRecordForm> findTrailByRecId(Long recId) throws Exception {
		Connection conn = CompanyDBSource.getCompanyConnection();
		return findTrailByRecId(conn, recId);
	}

	@Override
	public List<OcHdDialogRecordForm> findTrailByRecId(Connection conn,
			Long recId) throws Exception {
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();
		StringBuffer sb = new StringBuffer();
		sb.append("select OC_HDDIALOGRECORD.* from OC_HDDIALOGRECORD where 1=1 ");
		sb.append(" and recType=").append(4);
		sb.append(" and recId=").append(recId).append(" order by addTime asc ,id asc");

		PrintInfoUtil.print("sql 根据recId查找历史访问轨迹："+sb);
		list = (List<OcHdDialogRecordForm>) queryRunnerObj.query(conn,//
				sb.toString(), new BeanListHandler(OcHdDialogRecordForm.class));
		return list;
	}

	@Override
	public List<OcHdDialogRecordForm> findRequestDetails(String visitorId,
			String beginTime, String endTime) throws Exception {
		Connection conn = CompanyDBSource.getCompanyConnection();
		return findRequestDetails(conn, visitorId, beginTime, endTime);
	}

	@Override
	public List<OcHdDialogRecordForm> findRequestDetails(Connection conn,
			String visitorId, String beginTime, String endTime)	throws Exception {
		List<OcHdDialogRecordForm> list = new ArrayList<OcHdDialogRecordForm>();
		List<Object> param = new ArrayList<Object>(); // 查询参数

		 StringBuffer sb = new StringBuffer();
			
		 // Only the four listed msgType values are returned, across all visits of the visitor.
		 sb.append("select a.* from OC_HDDIALOGRECORD a inner join OC_HDVISITORINFO b on b.recId=a.recId where a.msgType in ("). //
		 append("63,14,15,25").//
				append(") and b.visitorId=? ");
		 param.add(visitorId);
		 
		if (KSUtil.isNotEmpty(beginTime)) {
			sb.append(" and a.addTime>=datetime(?)");
			param.add(beginTime);
		}
		if (KSUtil.isNotEmpty(endTime)) {
			sb.append(" and datetime(?)>=a.addTime");
			param.add(endTime);
		}
		 sb.append(" order by a.addTime asc ,a.id asc ");
		
		PrintInfoUtil.print("sql 访客历史请求明细查询："+sb);
		list = (List<OcHdDialogRecordForm>) queryRunnerObj.query(conn,//
				sb.toString(), param.toArray(), new BeanListHandler(OcHdDialogRecordForm.class));
		return list;
	}

	@Override
	public OcHdDialogRecordForm findLatestRecord() throws Exception {
		Connection conn = CompanyDBSource.getCompanyConnection();
		StringBuffer sb = new StringBuffer();
		// Only addTime is selected, so the returned bean has only that property set. If the table
		// is empty, null is returned.
		sb.append("select ");
		sb.append(" addTime ");
		sb.append(" from OC_HDDIALOGRECORD ");
		sb.append(" where ");
		sb.append(" 1=1 ");
		sb.append(" order by addTime desc ");
		// "limit 0,1" means offset 0 and one row, that is, the newest addTime.
		sb.append(" limit 0,1");
		PrintInfoUtil.print("sql 查询历史对话记录：" + sb);
		List<OcHdDialogRecordForm>	hdRecordViewList = (List<OcHdDialogRecordForm>) queryRunnerObj.query(conn, sb.toString(),
				new BeanListHandler(OcHdDialogRecordForm.class));
		if ( hdRecordViewList.size()>0) {
			return hdRecordViewList.get(0);
		}
		return null;
	}

	/*
	 * 找到没有名片的访客
	 */
	@Override
	public List<String> findVisitorIdsWithoutCard(Integer siteId,
			String beginTime, String endTime) throws Exception {
		PreparedStatement prep = null;
		ResultSet rs = null;
		Connection conn = null;

		
		try {

			conn = CompanyDBSource.getCompanyConnection();

			StringBuffer sb = new StringBuffer();

			// isCard is 1 when visitorName contains no '|'. The WHERE clause refers to this select
			// alias. "c.visitorid is null" keeps only visitors with no row in OC_VISITORCARD.
			sb.append("select  a.visitorid ,case when a.visitorName not like '%|%' then 1 " +
					" else 0 end as isCard  ");
			sb.append(" from OC_HDVISITORINFO  a  left join OC_VISITORCARD c on a.visitorId=c.visitorId ");
			sb.append(" where  isCard = 1 and c.visitorid is null ");
			sb.append(" and a.siteId= ").append(siteId);

			sb.append(" and  a.curEnterTime >= ");
			sb.append("datetime(").append("?").append(") ");
			sb.append(" and a.curEnterTime <=  ");
			sb.append("datetime(").append("?").append(")");

			PrintInfoUtil.print("sql 查历史记录名片没有的访客id：" + sb);
						
			// Both time bounds are always bound, so unlike the other queries neither is optional
			// here.
			prep = conn.prepareStatement(sb.toString());
			prep.setString(1, beginTime);
			prep.setString(2, endTime);
			rs = prep.executeQuery();
			
			// A visitor with several visits appears in several rows, and the set collapses them.
			// The list order follows HashSet iteration, so no order is given.
			Set<String> visitorIds = new HashSet<String>();
			Boolean isCard = null;
			while (rs.next()) {
				visitorIds.add(rs.getString(1));
			}
			
			List<String> dataList =  new ArrayList<String>();
			dataList.addAll(visitorIds);
            return dataList;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (prep != null)
					prep.close();
				if (conn != null) {
					CompanyDBSource.closeCompanyConnection(conn);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public Integer[] countRecordsByType(Long recId) throws Exception {
		PreparedStatement prep = null;
		ResultSet rs = null;
		Connection conn = null;
		
		try {
			conn = CompanyDBSource.getCompanyConnection();

			StringBuffer sb = new StringBuffer();
		
			// csNum counts msgType 10 or 30, and vistorNum counts msgType 12. Both come from a
			// single aggregate row.
			sb.append(" select sum(case when msgType=")
			.append(10)
			.append(" or " +
					" msgType = ").append(30)
			.append(" then 1 else 0 end) as csNum ,");
			sb.append(" sum(case when msgType=")
			.append(12)
			.append(" then 1 else 0 end) as vistorNum from  OC_HDDIALOGRECORD where ");
			sb.append(" recId =").append(recId);
						
			prep = conn.prepareStatement(sb.toString());
			rs = prep.executeQuery();
			// When recId has no records, the sums are SQL NULL and getInt returns 0, so the result
			// is [0,0]. If no row were read, both entries would stay null.
			Integer[] ret = new Integer[2];
			
			while (rs.next()) {
				ret[0] = rs.getInt(1);
				ret[1]= rs.getInt(2);
			}
			
            return ret;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (prep != null)
					prep.close();
				if (conn != null) {
					CompanyDBSource.closeCompanyConnection(conn);
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Runs on the caller's connection and leaves it open. The caller owns the connection and any
	 * transaction.
	 */
	@Override
	public void shiftRecordTimes(Connection con, Long recId, Long seconds)
			throws Exception {
		//平移该recId下所有对话记录的addTime
		StringBuffer sb = new StringBuffer();
		// Adds a modifier to addTime. With seconds=60, 10:00:00 becomes 10:01:00, and a negative
		// value shifts the time earlier.
		sb.append("update OC_HDDIALOGRECORD set addTime=datetime(addTime,'");
		sb.append(seconds).append(" seconds') ");
		// Both SET expressions read the row's pre-update addTime. So inside recContent, the
		// strftime(addTime) text of the old time is replaced by the same shifted value.
		sb.append(", recContent=replace(recContent,strftime(addTime), ")
				.append("datetime(addTime,'");
		sb.append(seconds).append(" seconds') )");
		sb.append(" where recId=");
		sb.append(recId);
		// The affected row count is not checked, so a recId with no records completes without
		// error.
		queryRunnerObj.update(con, sb.toString());

	}


}
