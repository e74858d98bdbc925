/*
 * Keeps an integer knowledge-base version in the knowVersion column of CC_COMPANYCONFIGINFO. It is
 * read from the first row and written by update-then-insert on the caller's connection.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBRobotKnowVersionDao;
import cn.jalsavel.utils.NumberUtils;

import java.sql.Connection;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;

public class LocalDBRobotKnowVersionDaoImpl implements LocalDBRobotKnowVersionDao {
	
	private static QueryRunner queryRunner=new QueryRunner();

	@Override
	public Integer getKnowVersion(Connection connection) throws Exception {
		String sql = "select * from \"CC_COMPANYCONFIGINFO\"";
		PrintInfoUtil.print("sql 知识库版本查询："+sql);
		// Only the first row is read, and an empty table reports version 0.
		Map<String, Object> map = queryRunner.query(connection, sql, new MapHandler());
		if(map==null){
			return 0;
		}
		return NumberUtils.object2Integer(map.get("knowVersion"));
	}

	@Override
	public void setKnowVersion(Connection connection, Integer version) throws Exception {
		String sql = "update CC_COMPANYCONFIGINFO set \"knowVersion\"="+version;
		PrintInfoUtil.print("sql 知识库版本更新："+sql);
		// The update has no where clause and touches every row. A row is inserted only when it
		// touches none.
		int i = queryRunner.update(connection, sql);
		if(i == 0){
			String sql2 = "insert into CC_COMPANYCONFIGINFO (\"knowVersion\") values ("+version+")";
			PrintInfoUtil.print("sql 知识库版本更新："+sql2);
			queryRunner.update(connection, sql2);
		}
	}

}
