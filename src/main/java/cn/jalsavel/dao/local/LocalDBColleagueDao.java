package cn.jalsavel.dao.local;

import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.util.List;

/**
 * 本地数据库 同事对话记录 dao
 */
public interface LocalDBColleagueDao {

	void insertRecord(OcColleagueDialogRecordForm form) throws Exception;

	void saveColleagueRecord(OcColleagueDialogRecordForm form) throws Exception;

	void deleteColleagueRecords(Integer colleagueId) throws Exception;

	Integer countColleagueHistory(Integer userId, Integer colleagueId, String query, String startTime, String endTime) throws Exception;

	List<OcColleagueDialogRecordForm> pageColleagueHistory(Integer userId, Integer colleagueId, int pageSize, int pageNo, String query, String startTime, String endTime) throws Exception;

	List<OcColleagueDialogRecordForm> findColleagueHistory(Integer userId, String query, String endDate) throws Exception;

	List<OcColleagueDialogRecordForm> findColleagueHistoryLimit(Integer userId, Integer colleagueId, int limit) throws Exception;

}
