/*
 * Keeps one knowledge-base version number in the company database table CC_COMPANYCONFIGINFO,
 * using a shared commons-dbutils QueryRunner and a connection from CompanyDBSource. getKnowVersion
 * reads knowVersion from the first row and returns 0 when the table has no rows. updateKnowVersion
 * sets the value on every row, and inserts a row when none exists.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBRobotKnowVersionDao;
import cn.jalsavel.dbhelper.CompanyDBSource;

import java.sql.Connection;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;

/**
 * <p>Title: 本地数据库-机器人知识库版本接口dao</p>
 *
 */
public class LocalDBRobotKnowVersionDaoImpl implements LocalDBRobotKnowVersionDao {

    private static QueryRunner queryRunner = new QueryRunner();

    @Override
    public Integer getKnowVersion() throws Exception{
        Connection connection = CompanyDBSource.getConnection();
        String sql = "select * from \"CC_COMPANYCONFIGINFO\"";
        PrintInfoUtil.printInfo("sql 知识库版本查询："+sql);
        // MapHandler maps only the first row, or returns null when there are no rows; the null
        // case is why getKnowVersion can return 0.
        Map map = (Map) queryRunner.query(connection, sql, new MapHandler());
        if(map == null){
            return 0;
        }
        return (Integer) map.get("knowVersion");
    }

    @Override
    public void updateKnowVersion(Integer knowVersion)throws Exception{
        Connection connection = CompanyDBSource.getConnection();
        String sql = "update CC_COMPANYCONFIGINFO set \"knowVersion\"="+knowVersion;
        PrintInfoUtil.printInfo("sql 知识库版本更新："+sql);
        int i=queryRunner.update(connection, sql);
        // Zero affected rows means the table was empty, so a first row is inserted.
        if(i==0){
            sql = "insert into CC_COMPANYCONFIGINFO (\"knowVersion\") values ("+knowVersion+")";
            PrintInfoUtil.printInfo("sql 知识库版本更新："+sql);
            queryRunner.update(connection, sql);
        	}
    }

}
