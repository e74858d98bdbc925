package cn.jalsavel.dao.local;

import cn.jalsavel.cs.bean.OcVersion;
import cn.jalsavel.frame.from.KSInfoNum;

import java.sql.Connection;
import java.util.List;

/**
 * 本地数据库 历史数据下载版本 dao
 */
public interface LocalDBOcVersionDao {

	OcVersion findOcVersion(Integer siteId, String downMonth) throws Exception;

	OcVersion queryOcVersion(Connection connection, Integer siteId, String downMonth) throws Exception;

	OcVersion countVisitorInfo(Connection connection) throws Exception;

	String getHistoryDbVersion(Connection connection) throws Exception;

	void updateHistoryDbVersion(Connection connection, String hdInfoVersion) throws Exception;

	void addVersion(OcVersion ocVersion) throws Exception;

	void insertVersion(Connection connection, OcVersion ocVersion) throws Exception;

	void updateDownTime(Integer siteId, String downTimeStr) throws Exception;

	void updateDownTime2(Integer siteId, String downTimeStr) throws Exception;

	void updateDownTime3(Integer siteId, String downTimeStr) throws Exception;

	void updateDownTimeByColumn(Integer siteId, String downMonth, String column, String downTimeStr) throws Exception;

	void updateStatus(Integer siteId, String downMonth, Integer status) throws Exception;

	void updateStatus2(Integer siteId, String downMonth, Integer status) throws Exception;

	void updateStatus3(Integer siteId, String downMonth, Integer status) throws Exception;

	List<KSInfoNum> queryDailyVisitorCount(Connection connection, Integer siteId, String begTime, String endTime) throws Exception;

	int countHistoryVisitors(Connection connection, String begTime, String endTime) throws Exception;

}
