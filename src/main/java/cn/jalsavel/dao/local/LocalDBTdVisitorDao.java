package cn.jalsavel.dao.local;

import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.sql.Connection;
import java.util.List;

/**
 * 本地数据库 临时访客信息 dao
 */
public interface LocalDBTdVisitorDao {

	void insertVisitor(Connection connection, TdVisitorInfoForm visitor) throws Exception;

	TdVisitorInfoForm findVisitor(Long recId) throws Exception;

	List<TdVisitorInfoForm> findVisitorsByVisitorId(Long recId, String visitorId, Integer siteId, String startTime, String endTime) throws Exception;

	List<TdVisitorInfoForm> findVisitorsBySourceIp(Long recId, String sourceIp, Integer siteId, String startTime, String endTime) throws Exception;

	List<TdVisitorInfoForm> findVisitorsByVisitorIdOnly(String visitorId, Integer siteId, String startTime, String endTime) throws Exception;

	void deleteVisitor(Connection connection, Long recId) throws Exception;

	List<TdVisitorInfoForm> findAllVisitors() throws Exception;

	void deleteAllVisitors() throws Exception;

	List<Long> findRecIdsByContent(int type, String recContent) throws Exception;

}
