/*
 * Reads and writes per-site, per-month download bookkeeping rows in OC_VERSION, plus version
 * strings kept in the config table CC_COMPANYCONFIGINFO. Every statement runs through one shared
 * static QueryRunner. Each OC_VERSION row is keyed by siteId and downMonth and carries three
 * downTime/status pairs, which the numbered update methods write separately. Methods that take a
 * Connection run on the caller's connection. findOcVersion, addVersion and the update methods
 * fetch one from CompanyDBSource.getCompanyConnection instead. The config table's version value is
 * written update-first, and a row is inserted only when the update touched none.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.bean.OcVersion;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBOcVersionDao;
import cn.jalsavel.dbhelper.CompanyDBSource;
import cn.jalsavel.frame.from.KSInfoNum;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class LocalDBOcVersionDaoImpl implements LocalDBOcVersionDao{
	
	/**
	 * Built without a DataSource and shared by all instances, so every call must hand it a
	 * Connection.
	 */
	private static QueryRunner queryRunner=new QueryRunner();
	
	@Override
	public OcVersion findOcVersion(Integer siteId, String downMonth) throws Exception {
		// Convenience form of queryOcVersion that supplies the company connection itself.
		return queryOcVersion(CompanyDBSource.getCompanyConnection(), siteId, downMonth);
	}
	
	@Override
	public OcVersion queryOcVersion(Connection connection, Integer siteId, String downMonth) throws Exception {
		StringBuffer sql=new StringBuffer();
		sql.append("select * from OC_VERSION where  siteId=").append(siteId);
		sql.append(" and downMonth='").append(downMonth).append("'");
		PrintInfoUtil.print("sql 根据站点id，获取年月间的所有版本信息："+sql);
		// BeanListHandler maps every matching row into an OcVersion by column name, but only the
		// first is returned. Null means no row exists for that site and month.
		List<OcVersion> ls=queryRunner.query(connection, sql.toString(), new BeanListHandler<OcVersion>(OcVersion.class));
		if(ls.size()>0){
			 return ls.get(0);
		}
		return null;
	}
	@Override
	public OcVersion countVisitorInfo(Connection connection) throws Exception {
		StringBuffer sql=new StringBuffer();
		sql.append("select count(*) from OC_HDVISITORINFO ");
		PrintInfoUtil.print("sql 根据站点id，获取年月间的所有版本信息："+sql);
		List<OcVersion> ls=queryRunner.query(connection, sql.toString(), new BeanListHandler<OcVersion>(OcVersion.class));
		if(ls.size()>0){
			 return ls.get(0);
		}
		return null;
	}

	@Override
	public String getHistoryDbVersion(Connection connection) throws Exception {
		// Starts empty, so both a missing config row and a failed query yield an empty string
		// rather than null.
		String hdInfoVersion = "";
		try {
			String sql = "select hdInfoVersion from \"CC_COMPANYCONFIGINFO\"";
			PrintInfoUtil.print("获取 历史库的版本："+sql);
			// MapHandler returns only the first row, or null when the table has no rows.
			Map<String, Object> map = queryRunner.query(connection, sql, new MapHandler());
			if(map == null){
				return hdInfoVersion;
			}
			hdInfoVersion = KSUtil.getString(map.get("hdInfoVersion"));
			return hdInfoVersion;
		} catch (Exception e) {
			PrintInfoUtil.print("获取 历史库的版本",e);
			return hdInfoVersion;
		}
	}

	@Override
	public void updateHistoryDbVersion(Connection connection,String hdInfoVersion) throws Exception {
		// The update has no where clause, so it rewrites the version on every row of the config
		// table.
		String sql = "update CC_COMPANYCONFIGINFO set \"hdInfoVersion\"='"+hdInfoVersion+"'";

		PrintInfoUtil.print("sql 历史库本更新："+sql);
        int i = queryRunner.update(connection, sql);
		// Zero affected rows means the table is empty, so a row holding just this column is
		// inserted instead.
		if(i == 0){
			String sql2 = "insert into CC_COMPANYCONFIGINFO (\"hdInfoVersion\") values ('"+hdInfoVersion+"')";
			PrintInfoUtil.print("sql 历史库本更新："+sql2);
			queryRunner.update(connection, sql2);
		}

		
	}

	@Override
	public void addVersion(OcVersion ocVersion) throws Exception {
		insertVersion(CompanyDBSource.getCompanyConnection(), ocVersion);
	}

	@Override
	public void insertVersion(Connection connection, OcVersion ocVersion) throws Exception {
		StringBuffer sql=new StringBuffer();
		// The eight column names must stay in the same order as the values array below. Slots 0 to
		// 7 are siteId and downMonth, then the downTime/status, downTime2/status2 and
		// downTime3/status3 pairs.
		sql.append("insert into OC_VERSION").append(KSUtil.getTableColumnParms("siteId,downMonth,downTime,status,downTime2,status2,downTime3,status3"));
		sql.append(" values (?,?,?,?,?,?,?,?)");
		PrintInfoUtil.print("sql 新加访客历史信息版本控制："+sql);
		int index=0;
		Object[] values = new Object[8];
		values[index++]=ocVersion.getSiteId();
		values[index++]=ocVersion.getDownMonth();
		// Dates are passed as strings produced by KSUtil.dateToTimestampString, not as Date
		// objects.
		values[index++]=KSUtil.dateToTimestampString(ocVersion.getDownTime());
		values[index++]=ocVersion.getStatus();
		values[index++]=KSUtil.dateToTimestampString(ocVersion.getDownTime2());
		values[index++]=ocVersion.getStatus2();
		values[index++]=KSUtil.dateToTimestampString(ocVersion.getDownTime3());
		values[index++]=ocVersion.getStatus3();
		int cnt = queryRunner.update(connection,sql.toString(),values);
		// An insert that reports no affected row is treated as a failure and turned into an
		// exception.
		if(cnt<1){
			throw new Exception("DAO添加访客历史信息版本控制失败");
		}
	}

	@Override
	public void updateDownTime(Integer siteId, String downTimeStr) throws Exception {
		Connection connection = CompanyDBSource.getCompanyConnection();
		// The month key is not passed in. It is derived from downTimeStr by
		// KSUtil.getYearAndMonth, so the timestamp being written decides which row is updated.
		String downMonth=KSUtil.getYearAndMonth(downTimeStr);
        StringBuilder sql=new StringBuilder();
        // The time string is wrapped in the database's datetime() function. If no row exists for
        // this site and month, the update changes nothing and raises no error.
        sql.append("update OC_VERSION set \"downTime\"=datetime('").append(downTimeStr).append("')");
        sql.append(" where \"siteId\"=").append(siteId);
        sql.append(" and \"downMonth\"='").append(downMonth).append("'");
		PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间 - 访客信息："+sql);
		queryRunner.update(connection,sql.toString());
	}

	@Override
	public void updateDownTime2(Integer siteId, String downTimeStr) throws Exception {
		Connection connection = CompanyDBSource.getCompanyConnection();
		// Same steps as updateDownTime, but this writes downTime2, which the log label ties to
		// visitor dialogue records.
		String downMonth=KSUtil.getYearAndMonth(downTimeStr);
        StringBuilder sql=new StringBuilder();
        sql.append("update OC_VERSION set \"downTime2\"=datetime('").append(downTimeStr).append("')");
        sql.append(" where \"siteId\"=").append(siteId);
        sql.append(" and \"downMonth\"='").append(downMonth).append("'");
		PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间 - 访客对话记录："+sql);
		queryRunner.update(connection,sql.toString());
	}

	/**
	 * 修改下载时间
	 * @param siteId
	 * @param downTimeStr
	 */
	@Override
	public void updateDownTime3(Integer siteId, String downTimeStr) throws Exception {
		Connection connection = CompanyDBSource.getCompanyConnection();
		// As in updateDownTime, the month comes from the timestamp itself. This writes downTime3,
		// which the log label ties to visitor card records.
		String downMonth=KSUtil.getYearAndMonth(downTimeStr);
        StringBuilder sql=new StringBuilder();
        sql.append("update OC_VERSION set \"downTime3\"=datetime('").append(downTimeStr).append("')");
        sql.append(" where \"siteId\"=").append(siteId);
        sql.append(" and \"downMonth\"='").append(downMonth).append("'");
		PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间 - 访客名片记录："+sql);
		queryRunner.update(connection,sql.toString());

	}

	@Override
	public void updateDownTimeByColumn(Integer siteId,String downMonth,String column, String downTimeStr)
			throws Exception {
		Connection connection = CompanyDBSource.getCompanyConnection();
        StringBuilder sql=new StringBuilder();
        // The caller names the target column. Unlike the numbered variants, downMonth is supplied
        // directly rather than derived from the time.
        sql.append("update OC_VERSION set \"").append(column).append("\"=datetime('").append(downTimeStr).append("')");
        sql.append(" where \"siteId\"=").append(siteId);
        sql.append(" and \"downMonth\"='").append(downMonth).append("'");
		PrintInfoUtil.print("sql 根据站点id，年月更新最后一次下载时间："+sql);
		queryRunner.update(connection,sql.toString());
	}

	@Override
	public void updateStatus(Integer siteId, String downMonth, Integer status) throws Exception {
		Connection connection = CompanyDBSource.getCompanyConnection();
        StringBuilder sql=new StringBuilder();
        // Sets only the first status column for the given site and month. A missing row is not
        // created.
        sql.append("update OC_VERSION set \"status\"=").append(status);
        sql.append(" where \"siteId\"=").append(siteId);
        sql.append(" and \"downMonth\"='").append(downMonth).append("'");
		PrintInfoUtil.print("sql 根据站点id，年月更新版本状态 - 访客信息："+sql);
		queryRunner.update(connection,sql.toString());
	}

	@Override
	public void updateStatus2(Integer siteId, String downMonth, Integer status) throws Exception {
		Connection connection = CompanyDBSource.getCompanyConnection();
        StringBuilder sql=new StringBuilder();
        // Same as updateStatus, but for status2, the partner of downTime2.
        sql.append("update OC_VERSION set \"status2\"=").append(status);
        sql.append(" where \"siteId\"=").append(siteId);
        sql.append(" and \"downMonth\"='").append(downMonth).append("'");
		PrintInfoUtil.print("sql 根据站点id，年月更新版本状态 - 访客对话记录："+sql);
		queryRunner.update(connection,sql.toString());
	}

	/**
	 * 更新状态
	 * @param siteId
	 * @param downMonth
	 * @param status
	 * @throws Exception
	 */
	@Override
	public void updateStatus3(Integer siteId, String downMonth, Integer status) throws Exception {
		Connection connection = CompanyDBSource.getCompanyConnection();
		StringBuilder sql=new StringBuilder();
		// Same pattern for status3, the partner of downTime3.
		sql.append("update OC_VERSION set \"status3\"=").append(status);
		sql.append(" where \"siteId\"=").append(siteId);
		sql.append(" and \"downMonth\"='").append(downMonth).append("'");
		PrintInfoUtil.print("sql 根据站点id，年月更新版本状态 - 访客名片记录："+sql);
		queryRunner.update(connection,sql.toString());
	}


	@Override
	public List<KSInfoNum> queryDailyVisitorCount(Connection connection, Integer siteId, String begTime, String endTime) throws Exception {
		try {
			StringBuffer sql = new StringBuffer();
			// Counts visitors per calendar day. date(convertTime) both groups the rows and fills
			// each KSInfoNum's curEnterTime, while the count fills num.
			sql.append("select count(*) as num ,date(convertTime) as curEnterTime ");
			sql.append(" from OC_HDVISITORINFO where siteId=" + siteId);
			// Both bounds are inclusive here, whereas countHistoryVisitors excludes its endpoints.
			sql.append(" and convertTime>=datetime('").append(begTime).append("')").append(" and datetime('").append(endTime).append("')>=convertTime");
			sql.append("  group by date(convertTime) ");
			PrintInfoUtil.print("sql 验证历史访客信息总数："+sql);
			List<KSInfoNum> ls = queryRunner.query(connection, sql.toString(), new BeanListHandler<KSInfoNum>(KSInfoNum.class));
			return ls;
		} catch (Exception e) {
			// The error is logged and rethrown, so the caller still sees the failure.
			PrintInfoUtil.print("验证历史访客信息的数量",e);
			throw e;
		}
	}

	@Override
	public int countHistoryVisitors(Connection connection,String begTime, String endTime) throws Exception {
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select count(*) ");
			sql.append(" from OC_HDDIALOGRECORD where ");
			// Both bounds are strict, so a record stamped exactly at begTime or endTime is not
			// counted.
			sql.append("  addTime>datetime('").append(begTime).append("')").append(" and datetime('").append(endTime).append("')>addTime");
			PrintInfoUtil.print("sql 验证历史访客信息总数："+sql);
			// ScalarHandler(1) reads the first column of the first row, and
			// KSUtil.parseDbCountValue turns that object into an int.
			return KSUtil.parseDbCountValue(queryRunner.query(connection,sql.toString(), new ScalarHandler(1)));
		} catch (Exception e) {
			PrintInfoUtil.print("验证历史访客信息的数量",e);
			throw e;
		}
	}

}
