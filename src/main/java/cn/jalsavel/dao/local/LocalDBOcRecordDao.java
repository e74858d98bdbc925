package cn.jalsavel.dao.local;

import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;

import java.sql.Connection;
import java.util.List;

/**
 * 本地数据库 历史对话记录 dao
 */
public interface LocalDBOcRecordDao {

	void insertRecord(OcHdDialogRecordForm record) throws Exception;

	void insertRecord(Connection conn, OcHdDialogRecordForm form) throws Exception;

	Boolean isRecordJoinedCs(Long recId, Integer csId) throws Exception;

	Boolean isRecordJoinedCs(Connection con, Long recId, Integer csId) throws Exception;

	List<OcHdDialogRecordForm> findVisitorHistory(boolean isAdmin, Integer shopCsId, String visitorId, String visitorName, String beginTime, String endTime) throws Exception;

	List<OcHdDialogRecordForm> findVisitorHistory(Connection conn, boolean isAdmin, Integer shopCsId, String visitorId, String visitorName, String beginTime, String endTime) throws Exception;

	List<OcHdDialogRecordForm> findRecordsByRecId(Long recId) throws Exception;

	List<OcHdDialogRecordForm> findRecordsByRecId(Connection conn, Long recId) throws Exception;

	List<OcHdDialogRecordForm> findVisitorTrail(String visitorId, String beginTime, String endTime) throws Exception;

	List<OcHdDialogRecordForm> findVisitorTrail(Connection conn, String visitorId, String beginTime, String endTime) throws Exception;

	List<OcHdDialogRecordForm> findTrailByRecId(Long recId) throws Exception;

	List<OcHdDialogRecordForm> findTrailByRecId(Connection conn, Long recId) throws Exception;

	List<OcHdDialogRecordForm> findRequestDetails(String visitorId, String beginTime, String endTime) throws Exception;

	List<OcHdDialogRecordForm> findRequestDetails(Connection conn, String visitorId, String beginTime, String endTime) throws Exception;

	OcHdDialogRecordForm findLatestRecord() throws Exception;

	List<String> findVisitorIdsWithoutCard(Integer siteId, String beginTime, String endTime) throws Exception;

	Integer[] countRecordsByType(Long recId) throws Exception;

	void shiftRecordTimes(Connection con, Long recId, Long seconds) throws Exception;

}
