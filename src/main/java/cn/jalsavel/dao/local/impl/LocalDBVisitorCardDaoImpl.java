/*
 * Writes visitor card rows to the OC_VISITORCARD table through one shared Commons DbUtils
 * QueryRunner. Each operation comes in two forms: one gets a Connection from CompanyDBSource and
 * hands it to the other, which builds the SQL and its positional parameter array and runs it on
 * that connection. Insert treats a row count below one as failure and throws, while both updates
 * return the affected row count so callers can tell whether a row matched.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBVisitorCardDao;
import cn.jalsavel.dbhelper.CompanyDBSource;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbutils.QueryRunner;

/**
 * 本地数据库 访客名片 dao 实现
 * @see LocalDBVisitorCardDao
 */
public class LocalDBVisitorCardDaoImpl implements LocalDBVisitorCardDao{
	
	/**
	 * Built without a DataSource, so every call must pass its Connection; being static, it is
	 * shared by all instances.
	 */
	private static QueryRunner queryRunner = new QueryRunner();
	
	/**
	 * Filled on the first insert and reused by later inserts on the same instance; null or empty
	 * means it is not built yet.
	 */
	private String columnList;
	
	/**
	 * 保存 访客名片
	 * @param visitorCard
	 * @throws Exception 
	 */
	@Override
	public void insertVisitorCard(OcVisitorCardSubForm visitorCard) throws Exception {
		Connection conn = CompanyDBSource.getCompanyConnection();
		// Both insert forms end in the same SQL and parameter code.
		insertVisitorCard(conn, visitorCard);
	}
	
	/**
	 * 保存 访客名片
	 * @param visitorCard
	 * @throws Exception 
	 */
	@Override
	public void insertVisitorCard(Connection conn, OcVisitorCardSubForm visitorCard) throws Exception {
		if(columnList == null || "".equals(columnList)) {
			// Names are in the same order as the parameter array below, because placeholders bind
			// by position.
			columnList = KSUtil.getTableColumnParms("visitorId,visitorName,siteId,lastChangeTime,cusType,remark,mobile,qq,msn,cusTypeTag,addTypeAndPosition");
		}
		StringBuffer insertHisVisitorSql = new StringBuffer();
		// The cached column text is appended directly after the table name, then eleven
		// placeholders follow, one per name above.
		insertHisVisitorSql.append("insert into OC_VISITORCARD").append(columnList)
		.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?)");
		Object[] hisVisitorParms = new Object[11];
		hisVisitorParms[0] = visitorCard.getVisitorId();
		hisVisitorParms[1] = visitorCard.getVisitorName();
		hisVisitorParms[2] = visitorCard.getSiteId();
		// Only the time is converted; the other fields are bound as the form returns them.
		hisVisitorParms[3] = KSUtil.dateToTimestampString(visitorCard.getLastChangeTime());
		hisVisitorParms[4] = visitorCard.getCusType();	
		hisVisitorParms[5] = visitorCard.getRemark();
		hisVisitorParms[6] = visitorCard.getMobile();
		hisVisitorParms[7] = visitorCard.getQq();
		hisVisitorParms[8] = visitorCard.getMsn();
		hisVisitorParms[9] = visitorCard.getCusTypeTag();
		hisVisitorParms[10] = visitorCard.getAddTypeAndPosition();
		try{
			// With one VALUES row, a successful insert reports 1.
			int result = queryRunner.update(conn, insertHisVisitorSql.toString(), hisVisitorParms);
			// A zero-row or failed insert is passed on to the caller as an exception.
			if(result < 1) throw new Exception("DAO添加历史访客信息失败");
		}catch (Exception e) {
			//插入失败时抛出异常
			throw e;
		}
	}
	
	/**
	 * 更新访客名片
	 * @param visitorCard
	 * @throws Exception 
	 */
	@Override
	public int updateVisitorCard(OcVisitorCardSubForm visitorCard) throws Exception{
		Connection conn = CompanyDBSource.getCompanyConnection();
		// Returns the row count from the Connection overload unchanged.
		return updateVisitorCard(conn, visitorCard);
	}
	
	/**
	 * 更新访客名片
	 * @param visitorCard
	 * @throws Exception 
	 */
	@Override
	public int updateVisitorCard(Connection conn, OcVisitorCardSubForm visitorCard) throws Exception{
		//名片的最后修改时间
		String tableTimestamp = KSUtil.dateToTimestampString(visitorCard.getLastChangeTime());
		//更新sql
		StringBuffer updateTracSql = new StringBuffer();
		updateTracSql.append("update OC_VISITORCARD set ");
		// Column names are double-quoted so the database matches them exactly as written.
		updateTracSql.append("\"visitorName\"=?,\"cusType\"=?,\"remark\"=?,\"mobile\"=?, \"qq\"=?,\"msn\"=? ,\"cusTypeTag\"=? , \"addTypeAndPosition\"=?");
		updateTracSql.append(" where \"visitorId\"=?");
		// When the card has a time, the row changes only if its stored lastChangeTime is null or
		// not later than the card's. For example, a stored time later than the card's makes the
		// where clause false, and the method returns 0 without changing anything.
		if(KSUtil.isNotEmpty(tableTimestamp)){
			// The time is written into the SQL text rather than bound, so the nine parameters
			// below are the same whether or not this clause is added.
			updateTracSql.append(" and (\"lastChangeTime\" is null or datetime('").append(tableTimestamp).append("') >= \"lastChangeTime\")");
		}
		PrintInfoUtil.print("sql 更新本地访客名片信息：" + updateTracSql);
		
		//参数
		Object[] updateTracParms = new Object[9];
		// Indexes 0 to 7 follow the set clause in order, and index 8 is visitorId for the where
		// clause.
		updateTracParms[0] = KSUtil.getString(visitorCard.getVisitorName());
		updateTracParms[1] = KSUtil.getInt(visitorCard.getCusType());
		updateTracParms[2] = KSUtil.getString(visitorCard.getRemark());
		updateTracParms[3] = KSUtil.getString(visitorCard.getMobile());
		updateTracParms[4] = KSUtil.getString(visitorCard.getQq());
		updateTracParms[5] = KSUtil.getString(visitorCard.getMsn());
		updateTracParms[6] = KSUtil.getString(visitorCard.getCusTypeTag());
		updateTracParms[7] = KSUtil.getString(visitorCard.getAddTypeAndPosition());
		updateTracParms[8] = KSUtil.getString(visitorCard.getVisitorId());
		int result = queryRunner.update(conn, updateTracSql.toString(), updateTracParms);
		// 0 means no row has this visitorId or the time check skipped it.
		return result;
	}

	/**
	 * 更新访客名片类型
	 */
	@Override
	public int updateVisitorCardType(OcVisitorCardSubForm visitorCard)throws SQLException, ClassNotFoundException {
		Connection conn = CompanyDBSource.getCompanyConnection();
		return updateVisitorCardType(conn, visitorCard);
	}
	
	/**
	 * 更新访客名片类型
	 */
	@Override
	public int updateVisitorCardType(Connection conn, OcVisitorCardSubForm visitorCard)throws SQLException, ClassNotFoundException {
		StringBuffer updateTracSql = new StringBuffer();
		// Changes only the type and its tag, with no time check, so any row whose visitorId
		// matches is updated.
		updateTracSql.append("update OC_VISITORCARD set ");
		updateTracSql.append("\"cusType\"=?,\"cusTypeTag\"=?  ");
		updateTracSql.append(" where \"visitorId\"=?");
		
		PrintInfoUtil.print("sql 更新本地访客名片类型信息：" + updateTracSql);
		//参数
		Object[] updateTracParms = new Object[3];
		
		updateTracParms[0] = KSUtil.getInt(visitorCard.getCusType());
		updateTracParms[1] = KSUtil.getString(visitorCard.getCusTypeTag());
		updateTracParms[2] = KSUtil.getString(visitorCard.getVisitorId());
		
		// Returns the number of rows whose visitorId matched.
		int result = queryRunner.update(conn, updateTracSql.toString(), updateTracParms);
		return result;
	}
	
}
