package cn.jalsavel.dao.local;

import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 本地数据库 访客名片 dao
 */
public interface LocalDBVisitorCardDao {

	void insertVisitorCard(OcVisitorCardSubForm visitorCard) throws Exception;

	void insertVisitorCard(Connection conn, OcVisitorCardSubForm visitorCard) throws Exception;

	int updateVisitorCard(OcVisitorCardSubForm visitorCard) throws Exception;

	int updateVisitorCard(Connection conn, OcVisitorCardSubForm visitorCard) throws Exception;

	int updateVisitorCardType(OcVisitorCardSubForm visitorCard) throws SQLException, ClassNotFoundException;

	int updateVisitorCardType(Connection conn, OcVisitorCardSubForm visitorCard) throws SQLException, ClassNotFoundException;

}
