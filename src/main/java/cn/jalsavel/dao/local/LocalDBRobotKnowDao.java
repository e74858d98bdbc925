package cn.jalsavel.dao.local;

import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;

import java.sql.Connection;
import java.util.List;

/**
 * 本地数据库 知识库 dao
 */
public interface LocalDBRobotKnowDao {

	void insertRobotKnow(Connection conn, CcRobotKnowForm knowForm) throws Exception;

	CcRobotKnowForm findRobotKnowById(Connection conn, Integer rkId) throws Exception;

	void updateRobotKnow(Connection conn, CcRobotKnowForm knowForm) throws Exception;

	void deleteAllRobotKnow(Connection conn) throws Exception;

	void updateRobotKnowType(Connection conn, Integer oldRtId, Integer newRtId) throws Exception;

	List<CcRobotKnowForm> findRobotKnow(Connection conn, String text, String type) throws Exception;

	List<CcRobotKnowForm> findRobotKnowPage(Connection conn, String queryText, Integer rtId, Integer maxSize) throws Exception;

	List<CcRobotKnowForm> findRobotKnowByLanguage(Connection conn, String languageType, Integer compSiteId) throws Exception;

	void deleteRobotKnow(Connection conn, Integer rkId) throws Exception;

	Integer countRobotKnow(Connection conn) throws Exception;

}
