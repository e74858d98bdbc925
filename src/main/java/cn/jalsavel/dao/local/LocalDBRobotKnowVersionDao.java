package cn.jalsavel.dao.local;

import java.sql.Connection;

/**
 * 本地数据库 知识库版本 dao
 */
public interface LocalDBRobotKnowVersionDao {

	Integer getKnowVersion(Connection connection) throws Exception;

	void setKnowVersion(Connection connection, Integer version) throws Exception;

}
