package cn.jalsavel.service.local;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.from.KSInfoNum;
import cn.jalsavel.frame.from.KSVisitorColorForm;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogClassifyForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdTalkGradeForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.sql.Connection;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 客户端本地数据库服务
 */
public interface LocalDBService {

	boolean createPersonDb(Integer companyId, Integer userId) throws Exception;

	boolean createPersonDbNamed(Integer companyId, Integer userId, String dbName) throws Exception;

	boolean createCompanyDb(SaveCardBaseCtrl ctrl, BaseCustInfoForm baseCustInfo, Class clazz) throws Exception;

	void loadCustomFields(Map<String, List<String>> custFieldMap);

	void checkHistoryDbVersion(String version);

	boolean checkTableStructure() throws Exception;

	List<KSInfoNum> validateHistoryVisitorCount(Integer companyId, String beginTime, String endTime);

	int validateHistoryDialogCount(Integer companyId, String beginTime, String endTime);

	void flushTempDialogs();

	void saveTempDialogs(List<TdDialogRecordForm> forList);

	void saveTempRecord(TdDialogRecordForm form);

	void saveDialogRecord(TdDialogRecordForm form);

	void saveRecords(List forms);

	List<TdDialogRecordForm> getDialogRecordList(Long recId);

	void updateResendRecord(Long recId, Long localId);

	void deleteTempRecords(List<TdVisitorInfoForm> visitors);

	Map<Long, TdVisitorInfoForm> loadLocalRecords();

	void updateTempTrack(Object param);

	void saveTempRecordIfAbsent(TdDialogRecordForm form);

	void saveLocalSentRecord(TdDialogRecordForm form);

	void updateTempRecordStatus(Long recId, Long localId, Date addTime, Integer recType, int status);

	void updateTempRecord(TdDialogRecordForm tdForm) throws Exception;

	void deleteTempRecord(Long recId, Long localId);

	List<TdDialogRecordForm> findTempRecordsByCustomer(Long recId, Integer customerId);

	List<TdDialogRecordForm> findTimeoutTempRecords(int minute);

	int countTimeoutTempRecords(int minute);

	List<TdDialogRecordForm> findTempRecords(Long recId, String localId);

	TdDialogRecordForm findLastTempRecord(Long recId);

	List<TdDialogRecordForm> findTempRecordsWithCallback(Long recId, String localId, KsCommCommand callBack);

	boolean hasTempRecord(Long recId, Integer customerId, boolean isUser);

	List<TdDialogRecordForm> findVisitTrace(Long recId);

	List<TdDialogRecordForm> findRecentVisitTrace(Long recId, int total) throws Exception;

	String findLastRecordTime(Long recId);

	List<TdDialogRecordForm> findTempRecordsInRange(String lastTime, String currentTime);

	List<TdDialogRecordForm> findRejectedInvites(TdVisitorInfoForm visitorInfo);

	List<KSVisitorColorForm> findVisitorColors();

	List<Object[]> findChattedVisitors();

	List<Object[]> findAllChattedVisitors();

	List<TdDialogRecordForm> findRecentContacts(Long recId, String customerId);

	List<TdDialogRecordForm> findTraceBySourceIp(String sourceIp, String yyyyMMdd, Integer longId, String shortId, String csId);

	List<TdDialogRecordForm> findRecordsBySourceIp(String sourceIp, String yyyyMMdd, String search, Integer longId, String shortId, String csId);

	List<TdDialogRecordForm> findUnarchivedTrace(Long recId);

	List<TdDialogRecordForm> findTraceByVisitorSite(String sourceId, Integer longId, String shortId, String csId);

	List<TdDialogRecordForm> findRecordsByVisitorId(String sourceId, String search, Integer longId, String shortId, String csId);

	Map<Long, Integer[]> countAllVisitorMessages();

	Integer[] countVisitorMessages(Long recId);

	void markRecordHistory(String pageId, Long newRecId);

	void replaceTempRecId(String sourceIp, Long sourceRecId, Long targetRecId);

	Map<String, Set<String>> collectSearchKeywords(Long sourceRecId);

	TdDialogRecordForm findResendRecord(Long recId, Long localId, int msgType);

	void saveColleagueRecords(List<OcColleagueDialogRecordForm> forms);

	void saveColleagueRecord(OcColleagueDialogRecordForm form);

	void saveColleagueDialogRecord(OcColleagueDialogRecordForm form);

	void deleteColleagueRecords(Integer colleagueId);

	QueryResult<OcColleagueDialogRecordForm> queryColleagueHistoryPage(Integer userId, Integer colleagueId, int pageSize, int pageNo, String query, String startTime, String endTime);

	List<OcColleagueDialogRecordForm> queryColleagueHistoryAll(Integer userId, String query, String endDate);

	List<OcColleagueDialogRecordForm> queryColleagueHistoryMain(Integer userId, Integer colleagueId);

	List<Object[]> queryVersionsByMonth(Integer companyId, String beginDate, String endDate, String lastMonth);

	void updateVisitorDownTime(Integer companyId, String month);

	void updateDialogDownTime(Integer companyId, String month);

	void updateCardDownTime(Integer companyId, String month);

	void updateDownTimeByColumn(Integer companyId, String month, String columnName, String time);

	void updateVisitorStatus(Integer companyId, String month, Integer status);

	void updateDialogStatus(Integer companyId, String month, Integer status);

	void updateCardStatus(Integer companyId, String month, Integer status);

	void deleteHistoryByMonth(int deleteYear, int deleteMonth, boolean keepName) throws Exception;

	void deleteHistoryByMonth(Connection conn, int deleteYear, int deleteMonth, boolean keepName) throws Exception;

	Date saveVisitorHistory(List<OcHdVisitorInfoForm> list, KsCommCommand ctrl) throws Exception;

	boolean updateVisitorHistoryStatus(Integer companyId, String month, Integer status, String columnName, Long recId);

	QueryResult<OcHdVisitorInfoForm> queryVisitorHistoryPage(OcVisitorInfoAdvQueryForm advQuery, String webSite);

	OcHdVisitorInfoForm getVisitorHistory(Long recId);

	List<OcHdVisitorInfoForm> queryVisitorHistory(String beginTime, String endTime, String webSiteId);

	List<OcHdVisitorInfoForm> queryVisitorHistoryWithConnection(Connection conn, String beginTime, String endTime, String webSiteId);

	List<OcHdVisitorInfoForm> queryVisitorHistoryExport(OcVisitorInfoAdvQueryForm advQuery, String webSite);

	void deleteVisitorHistory(String recId);

	Date updateTalkGrades(List<OcHdTalkGradeForm> list);

	Date updateDialogClassifies(List<OcHdDialogClassifyForm> list);

	List<String> queryVisitorAttrValues(String attrName, OcVisitorInfoAdvQueryForm advQuery);

	void updateSearchKeyword(String keywordName, String searchEngine);

	List<OcHdVisitorInfoForm> queryVisitorHistoryRight(Integer csId, String visitorId, String vId, String webSiteId);

	List<OcHdVisitorInfoForm> queryVisitorHistoryTree(OcVisitorInfoAdvQueryForm advQuery);

	List<OcHdDialogRecordForm> queryDialogHistoryRecent(Integer recId, String curCsId, Integer msgType, String csId2, String webSiteId);

	List<OcHdDialogRecordForm> queryDialogHistoryVisits(Integer recId, String curCsId, Integer msgType, String csId2, String webSiteId);

	void saveDialogHistory(List<OcHdDialogRecordForm> forms, KsCommCommand ctrl) throws Exception;

	List<OcHdDialogRecordForm> queryDialogHistory(boolean hasVerify, Integer csId, Long recId, String beginTime, String endTime, String search, String webSiteId);

	List<OcHdDialogRecordForm> queryDialogHistory(Connection conn, boolean hasVerify, Integer csId, Long recId, String beginTime, String endTime, String search, String webSiteId);

	List<OcHdDialogRecordForm> queryDialogRecords(Long recId);

	List<OcHdDialogRecordForm> queryDialogRecords(Connection conn, Long recId);

	List<OcHdDialogRecordForm> queryVisitTraceHistory(String beginTime, String endTime, String webSiteId);

	List<OcHdDialogRecordForm> queryVisitTraceByRecId(Long recId);

	List<OcHdDialogRecordForm> queryVisitTraceByRecId(Connection conn, Long recId);

	List<OcHdDialogRecordForm> queryRequestDetails(String beginTime, String endTime, String webSiteId);

	void loadLatestDialog();

	List<String> validateCardData(Integer companyId, String startTime, String endTime);

	Integer[] countHistoryMessages(Long recId);

	void updateMessageType(Long recId, Long localId, String tempId, Integer msgNum);

	void updateEnterTime(Long visitorId, Long baseId, Date time);

	List<BaseVisitorInfoForm> findVisitorsByKeyword(int type, String keyword);

	List<Long> findRecIdsByKeyword(int type, String keyword);

	Date findLastVisitorTime();

	Date saveVisitorCards(Collection<OcVisitorCardSubForm> cardForms);

	void saveVisitorCard(OcVisitorCardSubForm cardForm);

	void updateVisitorCard(OcVisitorCardSubForm cardForm);

	void clearLocalData();

	Integer getRobotKnowVersion();

	void updateRobotKnowVersion(Integer version);

	void addRobotKnow(CcRobotKnowForm knowForm);

	void addRobotKnows(List<CcRobotKnowForm> knows);

	void deleteAllRobotKnow();

	void updateRobotKnowType(Integer oldRtId, Integer newRtId);

	CcRobotKnowForm getRobotKnow(Integer rkId);

	void updateRobotKnow(CcRobotKnowForm knowForm);

	void updateRobotKnowContent(Integer id, String title, String keywords, String content);

	List<CcRobotKnowForm> queryRobotKnow(String text, String type);

	List<CcRobotKnowForm> queryRobotKnowSmart(String queryText, String content, Integer rtId, Integer maxSize);

	List<CcRobotKnowForm> queryRobotKnowledge(String lang, String question, Integer compId, Integer siteId);

	Integer queryCount() throws Exception;

	int getNextVersion();

	void deleteRobotKnows(List<Integer> rkIds);

	void saveTempVisitors(List<TdVisitorInfoForm> tdForms);

	void saveTempVisitor(TdVisitorInfoForm tdForm);

	List<TdVisitorInfoForm> queryTempVisitors(Long visitorId, String curCsId, Integer curGroupId, String refreshType, String sdIds);

	List<TdVisitorInfoForm> queryTempVisitorsBySource(Long sourceIp, String curCsId, Integer curGroupId, String refreshType, String sdIds);

	List<TdVisitorInfoForm> queryTempVisitorsByVisitorId(String curCsId, Integer curGroupId, String refreshType, String key);

	TdVisitorInfoForm findTempVisitor(Long recId);

	List<OcVisitorCardSubForm> getPendingVisitorCards();

	boolean hasTempRecordsBetween(Long recId, Date beginTime, Date endTime);

	List<Object[]> getFieldRows();

	Map<String, Object[]> getFieldRowMap();

	List<String> getFilterableFields();

}
