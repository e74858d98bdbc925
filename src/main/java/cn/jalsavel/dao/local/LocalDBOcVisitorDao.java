package cn.jalsavel.dao.local;

import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库 历史访客信息 dao
 */
public interface LocalDBOcVisitorDao {

	void insertVisitorInfo(OcHdVisitorInfoForm form) throws Exception;

	int countVisitors(OcVisitorInfoAdvQueryForm conditionForm, String reportType) throws Exception;

	List<OcHdVisitorInfoForm> queryVisitors(OcVisitorInfoAdvQueryForm conditionForm, String reportType) throws Exception;

	OcHdVisitorInfoForm getVisitorInfo(Long recId) throws Exception;

	List<OcHdVisitorInfoForm> listVisitorsByVisitorId(String visitorId, String beginTime, String endTime) throws Exception;

	List<OcHdVisitorInfoForm> exportVisitors(OcVisitorInfoAdvQueryForm conditionForm, String reportType) throws Exception;

	void deleteVisitors(String recIds) throws Exception;

	void updateVisitor(String recId, Map<String, Object> params) throws Exception;

	List<String> listDistinctColumnValues(String column, OcVisitorInfoAdvQueryForm conditionForm) throws Exception;

	void updateGoogleKeyword(String curKeyword, String newKeyword) throws Exception;

	List<OcHdVisitorInfoForm> listRecentContactVisitors(Integer csId, String visitorId, String beginTime, String endTime) throws Exception;

	List<OcHdVisitorInfoForm> listRecentVisitorTree(OcVisitorInfoAdvQueryForm conditionForm) throws Exception;

	List<OcHdDialogRecordForm> listVisitorRecords(Integer csId, String visitorId, int recordType, Integer siteId, String beginTime, String endTime) throws Exception;

	boolean updateTalkGrade(Connection con, Integer talkGrade, String talkGradeRemarks, Integer talkGradeUser, String talkGradeDate, Long recId) throws Exception;

	void syncTableSchema(String sourceDataSourceName, String targetDataSourceName);

	void insertVisitorInfo(Connection conn, OcHdVisitorInfoForm form) throws Exception;

	void deleteVisitors(Connection con, String recIds) throws Exception;

	void updateVisitor(Connection con, String recId, Map<String, Object> params) throws Exception;

	void appendSortCase(StringBuffer sql, CcDialogQualitySetForm setForm);

	List<OcHdVisitorInfoForm> findVisitorHistoryInfo(Connection con, String beginTime, String endTime, String webSiteId) throws Exception;

	int countUniqueVisitors(OcVisitorInfoAdvQueryForm conditionForm, String reportType, boolean isUnique) throws Exception;

	Long updateEnterTime(Connection con, Long recId, Long seconds, Date enterTime) throws Exception;

	OcHdVisitorInfoForm findLastVisitor() throws Exception;

	void updateDownTimeByColumnWithRecord(Connection con, Integer siteId, String downMonth, Integer status, String column, Long recId) throws Exception;

	String buildSelectColumns(OcVisitorInfoAdvQueryForm conditionForm, boolean isInner);

	String buildCountSql(OcVisitorInfoAdvQueryForm conditionForm, String reportType, String dbPrefix, String cardPrefix, boolean isUnique);

	String buildRecIdSql(OcVisitorInfoAdvQueryForm conditionForm, String reportType, String dbPrefix, String cardPrefix, int count);

	String buildQuerySql(OcVisitorInfoAdvQueryForm conditionForm, String reportType, String dbPrefix, String cardPrefix, int count);

	String buildRecIdQuery(int siteId, String startTime, String endTime);

}
