package cn.jalsavel.dao.local;

import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.frame.from.KSVisitorColorForm;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库 临时对话记录 dao
 */
public interface LocalDBTdRecordDao {

	Boolean checkRecordExists(Long recId, Date addTime, String subType, String recContent, Long localId, Integer recType) throws Exception;

	void insertRecord(Connection con, TdDialogRecordForm tdDialogRecord) throws Exception;

	void insertRecordWithStatus(Connection con, TdDialogRecordForm tdDialogRecord) throws Exception;

	void updateLocalRecordStatus(Long recId, Long localId, Date oldTime, Integer localStatus, int recType) throws Exception;

	void updateRecordContent(TdDialogRecordForm tdDialogRecordForm) throws Exception;

	void deleteRecord(Long recId, Long localId) throws Exception;

	void deleteRecords(Connection con, Long recId) throws Exception;

	List<TdDialogRecordForm> findRecordsByCustomer(Long recId, Integer customerId) throws Exception;

	List<TdDialogRecordForm> findTimeoutRecords(int timeoutSeconds) throws Exception;

	int countTimeoutRecords(int timeoutSeconds) throws Exception;

	List<TdDialogRecordForm> findTempRecords(Long recId, String visitStarTime) throws Exception;

	boolean isInviteAbsent(Long recId, Integer customerId, boolean isTransferAble) throws Exception;

	List<TdDialogRecordForm> findVisitTrace(Long recId) throws Exception;

	List<TdDialogRecordForm> findRecentVisitTrace(Long recId, int num) throws Exception;

	String findLastRecordTime(Long recId) throws Exception;

	List<TdDialogRecordForm> findRecordsInRange(String begin, String end) throws Exception;

	List<TdDialogRecordForm> findRejectedInvites(TdVisitorInfoForm tdVisitorInfo, BaseCustInfoForm baseCustInfoForm) throws Exception;

	List<KSVisitorColorForm> findVisitorColors(BaseCustInfoForm curCustInfoForm);

	void deleteAllRecords() throws Exception;

	void clearRecords(PersonDBManySource pdbms) throws Exception;

	List<Object[]> findChattedVisitors() throws Exception;

	List<Object[]> findAllChattedVisitors() throws Exception;

	List<TdDialogRecordForm> findRecentContacts(Long recId, String visitStarTime) throws Exception;

	List<TdDialogRecordForm> findRecordsByVisitorId(String visitorId, String visitorName, Integer siteId, String startTime, String endTime) throws Exception;

	List<TdDialogRecordForm> findRecordsBySourceIp(String visitorId, String sourceIp, String visitorName, Integer siteId, String startTime, String endTime) throws Exception;

	List<TdDialogRecordForm> findUnarchivedTrace(Long recId) throws Exception;

	List<TdDialogRecordForm> findTraceByVisitorSite(String visitorId, Integer siteId, String startTime, String endTime) throws Exception;

	List<TdDialogRecordForm> findTraceBySourceIp(String visitorId, String sourceIp, Integer siteId, String startTime, String endTime) throws Exception;

	Map<Long, Integer[]> countRecordStats(PersonDBManySource pdbms, BaseCustInfoForm baseCustInfoForm, BaseCustInfoForm assistCustForm);

	Integer[] countRecordSends(Long recId, BaseCustInfoForm curCustInfo) throws Exception;

	void markRecordsHistory(Connection con, Long recId) throws Exception;

	void replaceRecId(Connection con, Long newRecId, Long oldRecId) throws Exception;

	List<TdDialogRecordForm> findSearchTrace(Long recId) throws Exception;

	TdDialogRecordForm findRecordForResend(Long recId, Long recordId, int recType) throws Exception;

	TdDialogRecordForm findLastMessage(Connection con, Long recId) throws Exception;

	void updateContentByLocalId(Connection con, Long recId, String localId, String recContent) throws Exception;

	void changeMessageType(Connection con, Long recId, Long localId, String toType, Integer toCustomerId) throws Exception;

	boolean hasRecordInRange(Connection con, Long recId, String lastTime, String recentTime) throws Exception;

}
