/*
 * Stores and queries temporary dialog and visit records in the DIALOGRECORD_VISITOR table of the
 * person database, which is SQLite judging by strftime, datetime and "limit 0,n". Rows are grouped
 * by recId, and recType separates their kinds: type 4 and 6 rows make up the trace queries, type 1
 * rows show the given name as sender, and types 2 and 3 are counted as customer sends. The insert
 * methods add rows. updateLocalRecordStatus changes rows found by localId, and
 * markTempRecordsAsHistory sets hisStatus to 1, which removes those rows from every query that
 * filters on "hisStatus is null". Every time value is written as text from KSUtil.formatDateTime,
 * so the SQL time comparisons work on that text.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBTdRecordDao;
import cn.jalsavel.dbhelper.PersonDBSource;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.lang.StringUtils;

/**
 * <p>Title: 本地数据库-临时对话记录接口dao</p>
 *
 */
public class LocalDBTdRecordDaoImpl implements LocalDBTdRecordDao {


    /**
     * Built without a DataSource, so each method passes its own connection from PersonDBSource.
     */
    private static QueryRunner queryRunner = new QueryRunner();

    @Override
    public Boolean recordExists(Long recId,Date addTime, String sender,String recContent,Integer recTypeCode) throws Exception {
        Connection connection = PersonDBSource.getConnection();
        String sql = "";
        Object[] param = null;
        // recTypeCode must be non-null: the comparison unboxes it. addTime is bound as the same
        // formatted text that the inserts store. For type 4 the content is not part of the match.
        if (recTypeCode == 4) {
            sql = "select * from DIALOGRECORD_VISITOR where \"recId\"=? and \"addTime\"=? and \"recType\"=? ";
            param = new Object[]{recId,KSUtil.formatDateTime(addTime),recTypeCode};
        } else {
            sql = "select * from DIALOGRECORD_VISITOR where \"recId\"=? and \"addTime\"=? and \"recContent\"=? and \"recType\"=? ";
            param = new Object[]{recId,KSUtil.formatDateTime(addTime),recContent,recTypeCode};
        }
        // BeanListHandler returns an empty list when nothing matches, so any match at all gives
        // true.
        List<TdDialogRecordForm> list =(List<TdDialogRecordForm>) queryRunner.query(connection, sql, new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class), param);
        PrintInfoUtil.printInfo("sql 检查记录是否存在："+sql);
        if (list.size() > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * synchronized serializes inserts from threads that share this instance. localId and
     * localStatus are not written here, so findTimedOutRecords never selects these rows by a
     * status value, and findLastRecordTime keeps them when localStatus is null.
     */
    @Override
    public synchronized void insertRecord(TdDialogRecordForm recordForm)throws Exception{
        Connection connection = PersonDBSource.getConnection();
        String sql = "insert into DIALOGRECORD_VISITOR"
        +KSUtil.toQuotedList("recId,sender,recContent,recType,addTime,msgType,customerId")
        +" VALUES(?,?,?,?,?,?,?)";
        Object[] param = new Object[]{
                recordForm.getRecId(),
                recordForm.getSender(),
                recordForm.getRecContent(),
                recordForm.getRecType(),
                KSUtil.formatDateTime(recordForm.getAddTime()),
                recordForm.getMsgType(),
                recordForm.getCustomerId()
        };
        queryRunner.update(connection, sql,param);
    }

    /**
     * Unlike insertRecord, this also stores localId and localStatus. updateLocalRecordStatus later
     * finds the row by localId, and findTimedOutRecords filters it by localStatus.
     */
    @Override
    public synchronized void insertLocalRecord(TdDialogRecordForm recordForm)throws Exception{
        Connection connection = PersonDBSource.getConnection();
        String sql = "insert into DIALOGRECORD_VISITOR"
        +KSUtil.toQuotedList("recId,sender,recContent,recType,addTime,localId,localStatus,msgType,customerId")
        +" VALUES(?,?,?,?,?,?,?,?,?)";
        Object[] param = new Object[]{
                recordForm.getRecId(),
                recordForm.getSender(),
                recordForm.getRecContent(),
                recordForm.getRecType(),
                KSUtil.formatDateTime(recordForm.getAddTime()),
                recordForm.getLocalId(),
                recordForm.getLocalStatus(),
                recordForm.getMsgType(),
                recordForm.getCustomerId()
        };
        queryRunner.update(connection, sql,param);
    }

    /**
     * A null addTime keeps the stored time and changes only the status. Otherwise the time is
     * overwritten as well. The update applies to every row with that localId and recType.
     */
    @Override
    public void updateLocalRecordStatus(Long localId,Date addTime,Integer localStatus,int recType)throws Exception{
        Connection connection = PersonDBSource.getConnection();
        String sql ="";
        Object[] param =null;
        if(addTime==null){
            sql="update DIALOGRECORD_VISITOR set \"localStatus\"=? where \"localId\"=? and \"recType\"=?";
            param = new Object[]{localStatus,localId,recType};
        }else{
            sql="update DIALOGRECORD_VISITOR set \"addTime\"=?,\"localStatus\"=? where \"localId\"=? and \"recType\"=?";
            param = new Object[]{KSUtil.formatDateTime(addTime),localStatus,localId,recType};
        }
        PrintInfoUtil.printInfo("sql 更新本地临时对话记录："+sql);
        queryRunner.update(connection, sql,param);
    }

    @Override
    public List<TdDialogRecordForm> findTimedOutRecords(Integer localStatus,Integer timeout)throws Exception{
        Connection connection = PersonDBSource.getConnection();
        // 计算记录距当前时间的秒数
        String sql = "select a.*,strftime('%M',datetime('now','localtime')) nms,strftime('%S',datetime('now','localtime')) nss,"
                +"strftime('%M',a.addTime) ams,strftime('%S',a.addTime) ass from DIALOGRECORD_VISITOR a where \"localStatus\"="+localStatus
                +" and (strftime('%s',datetime('now','localtime'))-strftime('%s',a.addTime))>="+timeout;
        // The full date and time enter the difference. For addTime at 10:30 and now at 12:00 it
        // is 5400 seconds, so the row is returned when timeout is 5400 or less.
        return (List<TdDialogRecordForm>) queryRunner.query(connection, sql,new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
    }

    /**
     * Returns every non-type-6 row of one recId, in time order. Rows with the same addTime are
     * ordered by id.
     */
    @Override
    public List<TdDialogRecordForm> findTempDialogRecords(Long recId,String name) throws Exception {
        Connection connection = PersonDBSource.getConnection();
        StringBuffer sql = new StringBuffer();
        sql.append("select id,recId,");
        // Quotes are doubled so the name stays inside the SQL literal. For example, O'Neil becomes
        // 'O''Neil'. A null name comes back from replace as null and is appended as the text null.
        name = StringUtils.replace(name, "'", "''");
        sql.append("case recType when ").append(1).append(" then '").append(name).append("' else sender end as sender,")
        .append("recType,recContent,addTime,localId,localStatus ")
        .append("from DIALOGRECORD_VISITOR where recId="+recId+" and recType<>"+6+" order by addTime asc ,id asc");
        PrintInfoUtil.printInfo("sql 查找临时对话记录："+sql);
        return (List<TdDialogRecordForm>)queryRunner.query(connection, sql.toString(), new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
    }

    /**
     * Returns the type 4 and type 6 rows of one recId, oldest first.
     */
    @Override
    public List<TdDialogRecordForm> findVisitorTrace(Long recId) throws Exception {
        Connection connection = PersonDBSource.getConnection();
        String sql = "select * from DIALOGRECORD_VISITOR where \"recId\"="+recId+" and (\"recType\"="+4+" or \"recType\"="+6+") order by \"addTime\" asc";
        PrintInfoUtil.printInfo("sql 查找临时访问轨迹："+sql);
        return (List<TdDialogRecordForm>) queryRunner.query(connection, sql,new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
    }

    /**
     * The inner query takes the newest recentsize rows, and the outer query puts them back in
     * oldest-first order. For example, rows at t1 to t5 with recentsize 3 give t3, t4, t5. A
     * recentsize of 0 gives no rows.
     */
    @Override
    public List<TdDialogRecordForm> findRecentVisitorTrace(Long recId, int recentsize) throws Exception {
        Connection connection = PersonDBSource.getConnection();
        String sql = "select * from (select * from DIALOGRECORD_VISITOR where \"recId\"="+recId+" and (\"recType\"="+4+" or \"recType\"="+6+") order by \"addTime\" desc limit 0,"+recentsize+") order by \"addTime\" asc ";
        PrintInfoUtil.printInfo("sql 查找临时访问轨迹："+sql);
        return (List<TdDialogRecordForm>) queryRunner.query(connection, sql,new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
    }

    /**
     * Rows whose localStatus is 0 are skipped, while null statuses are kept. The result is the
     * addTime text of the newest remaining row, or null when none remain.
     */
    @Override
    public String findLastRecordTime()throws Exception{
        Connection connection = PersonDBSource.getConnection();
        String sql = "select * from DIALOGRECORD_VISITOR where (localStatus is null or localStatus <> 0) order by addtime desc limit 0,1";
        PrintInfoUtil.printInfo("sql 查找最后一条记录时间："+sql);
        Map map = (Map) queryRunner.query(connection, sql, new MapHandler());
        if(map == null){
            return null;
        }
       // The String cast depends on addTime being stored as formatted text, which is how both
       // inserts write it.
       return (String)map.get("addTime");
    }

    /**
     * Removes every row with no condition, including history-marked rows.
     */
    @Override
    public void deleteAllRecords()throws Exception{
        PrintInfoUtil.printInfo("sql 删除临时对话记录！");
        queryRunner.update(PersonDBSource.getConnection(), "delete from DIALOGRECORD_VISITOR");
    }

    /**
     * Returns one [customerId, recId] pair per distinct combination, as Integer and Long, in
     * ascending recId order. Only rows not yet marked as history and whose msgType is outside the
     * listed set are included.
     */
    @Override
    public List<Object[]> findPendingVisitorIds()throws Exception{
        Connection connection = PersonDBSource.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        sql.append("select distinct customerId,recId from DIALOGRECORD_VISITOR ")
        .append("where customerId is not null and hisStatus is null and msgType not in (")
        .append(14+",")
        .append(15+",")
        .append(17+",")
        .append(22+",")
        .append(41+",")
        .append(57)
        .append(") group by recId,customerId order by recId asc ");
        PrintInfoUtil.printInfo("sql 获取临时访客中，有对话过的访客信息："+sql);
        // Plain JDBC is used here to build Object[] rows. The finally block closes the result set
        // and statement quietly even when reading fails.
        try {
            ps = connection.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            List<Object[]> list = new ArrayList<Object[]>();
            Object[] row=null;
            while (rs.next()) {
                row = new Object[2];
                row[0] = rs.getInt(1);
                row[1] = rs.getLong(2);
                list.add(row);
            }
            return list;
        } finally {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
        }
    }
    /**
     * Same pairs as findPendingVisitorIds, but history-marked rows are included because there is
     * no hisStatus filter.
     */
    @Override
    public List<Object[]> findVisitorIds()throws Exception{
        Connection connection = PersonDBSource.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        sql.append("select distinct customerId,recId from DIALOGRECORD_VISITOR ")
        .append("where customerId is not null and msgType not in (")
        .append(14+",")
        .append(15+",")
        .append(17+",")
        .append(22+",")
        .append(41+",")
        .append(57)
        .append(")")
        .append(" group by recId,customerId order by recId asc ");
        PrintInfoUtil.printInfo("sql 获取临时访客中，有对话过的访客信息："+sql);
        try {
            ps = connection.prepareStatement(sql.toString());
            rs = ps.executeQuery();
            List<Object[]> list = new ArrayList<Object[]>();
            Object[] row=null;
            while (rs.next()) {
                row = new Object[2];
                row[0] = rs.getInt(1);
                row[1] = rs.getLong(2);
                list.add(row);
            }
            return list;
        } finally {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(ps);
        }
    }

    /**
     * Same as findTempDialogRecords, but rows already marked as history by
     * markTempRecordsAsHistory are left out.
     */
    @Override
    public List<TdDialogRecordForm> findRecentContactRecords(Long recId, String name)throws Exception{
        Connection connection = PersonDBSource.getConnection();
        StringBuffer sql = new StringBuffer();
        sql.append("select id,recId,");
        name = StringUtils.replace(name, "'", "''");
        sql.append("case recType when ").append(1).append(" then '").append(name).append("' else sender end as sender,")
        .append("recType,recContent,addTime,localId,localStatus ")
        .append("from DIALOGRECORD_VISITOR where recId="+recId+" and recType<>"+6+" and hisStatus is null order by addTime asc ,id asc");
        PrintInfoUtil.printInfo("sql 查找临时对话记录 - 最近联系访客："+sql);
        return (List<TdDialogRecordForm>)queryRunner.query(connection, sql.toString(), new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
    }
    /**
     * Joins TD_VISITORINFO on recId to find records for a visitorId across sessions. Results are
     * ordered by highest recId first, then by time and id within each recId.
     */
    @Override
    public List<TdDialogRecordForm> findRecordsByVisitorId(String visitorId,String name, Integer siteId,String startTime,String endTime)throws Exception{
        Connection connection = PersonDBSource.getConnection();
        StringBuffer sql = new StringBuffer();
        sql.append("select a.id,a.recId,");
        name = StringUtils.replace(name, "'", "''");
        sql.append("case a.recType when ").append(1).append(" then '").append(name).append("' else a.sender end as sender,")
        .append("a.recType,a.recContent,a.addTime,a.localId,a.localStatus ")
        .append("from DIALOGRECORD_VISITOR a inner join TD_VISITORINFO b on a.recId=b.recId ")
        .append("where b.visitorId='"+StringUtils.replace(visitorId, "'", "''")+"' and a.recType<>"+6);
        // siteId is the only bound parameter. It is added to params only when its placeholder is
        // appended, so the counts always agree, and a null siteId drops the site filter.
        List<Object> params = new ArrayList<Object>();
        if(siteId != null){
            sql.append(" and b.siteId=?");
            params.add(siteId);
        }
        // startTime and endTime are inclusive bounds compared through SQLite datetime(). An empty
        // or missing value leaves that side of the range open.
        if(KSUtil.isNotEmpty(startTime)){
            sql.append(" and a.addTime>=datetime('"+StringUtils.replace(startTime, "'", "''")+"')");
        }
        if(KSUtil.isNotEmpty(endTime)){
            sql.append(" and datetime('"+StringUtils.replace(endTime, "'", "''")+"')>=a.addTime");
        }
        sql.append(" order by a.recId desc,a.addTime asc ,a.id asc");
        PrintInfoUtil.printInfo("sql 查找临时对话记录 - 最近联系访客："+sql);
        return (List<TdDialogRecordForm>)queryRunner.query(connection, sql.toString(), new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class), params.toArray());
    }
    /**
     * Same as findRecordsByVisitorId, but visitors are matched by TD_VISITORINFO.sourceIp.
     */
    @Override
    public List<TdDialogRecordForm> findRecordsBySourceIp(String sourceIp,String name, Integer siteId,String startTime,String endTime)throws Exception{
        Connection connection = PersonDBSource.getConnection();
        StringBuffer sql = new StringBuffer();
        sql.append("select a.id,a.recId,");
        name = StringUtils.replace(name, "'", "''");
        sql.append("case a.recType when ").append(1).append(" then '").append(name).append("' else a.sender end as sender,")
        .append("a.recType,a.recContent,a.addTime,a.localId,a.localStatus ")
        .append("from DIALOGRECORD_VISITOR a inner join TD_VISITORINFO b on a.recId=b.recId ")
        .append("where b.sourceIp='"+StringUtils.replace(sourceIp, "'", "''")+"' and a.recType<>"+6);
        List<Object> params = new ArrayList<Object>();
        if(siteId != null){
            sql.append(" and b.siteId=?");
            params.add(siteId);
        }
        if(KSUtil.isNotEmpty(startTime)){
            sql.append(" and a.addTime>=datetime('"+StringUtils.replace(startTime, "'", "''")+"')");
        }
        if(KSUtil.isNotEmpty(endTime)){
            sql.append(" and datetime('"+StringUtils.replace(endTime, "'", "''")+"')>=a.addTime");
        }
        sql.append(" order by a.recId desc,a.addTime asc ,a.id asc");
        PrintInfoUtil.printInfo("sql 查找临时对话记录 - 最近联系访客："+sql);
        return (List<TdDialogRecordForm>)queryRunner.query(connection, sql.toString(), new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class), params.toArray());
    }

    /**
     * Returns only the type 4 rows of one recId that are not marked as history, oldest first.
     */
    @Override
    public List<TdDialogRecordForm> findVisitorTraceOfRecord(Long recId) throws Exception {
        Connection connection = PersonDBSource.getConnection();
        String sql = "select * from DIALOGRECORD_VISITOR where recId="+recId+" and recType="+4+" and hisStatus is null order by addTime asc";
        PrintInfoUtil.printInfo("sql 查找临时访问轨迹 - 最近联系访客："+sql);
        return (List<TdDialogRecordForm>) queryRunner.query(connection, sql,new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
    }
    /**
     * Unlike the record searches, siteId is put into the SQL as text here. A null siteId becomes
     * "siteId=null", which matches nothing, so the list is empty.
     */
    @Override
    public List<TdDialogRecordForm> findVisitorTraceByVisitorId(String visitorId,
        Integer siteId, String startTime, String endTime) throws Exception {
        Connection connection = PersonDBSource.getConnection();
        StringBuffer sql = new StringBuffer();
        sql.append("select a.* from DIALOGRECORD_VISITOR a inner join TD_VISITORINFO b on a.recId=b.recId ")
            .append("where b.siteId="+siteId+" and b.visitorId='"+StringUtils.replace(visitorId, "'", "''")+"' and a.recType="+4);
        if(KSUtil.isNotEmpty(startTime)){
            sql.append(" and a.addTime>=datetime('"+StringUtils.replace(startTime, "'", "''")+"')");
        }
        if(KSUtil.isNotEmpty(endTime)){
            sql.append(" and datetime('"+StringUtils.replace(endTime, "'", "''")+"')>=a.addTime");
        }
        sql.append(" order by a.recId desc,a.addTime asc");
        PrintInfoUtil.printInfo("sql 查找临时访问轨迹 - 最近联系访客："+sql);
        return (List<TdDialogRecordForm>) queryRunner.query(connection, sql.toString(),new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
    }



    /**
     * Same as findVisitorTraceByVisitorId, but visitors are matched by sourceIp. A null siteId
     * again gives an empty list.
     */
    @Override
    public List<TdDialogRecordForm> findVisitorTraceBySourceIp(
        String sourceIp, Integer siteId, String startTime, String endTime)
        throws Exception {
        Connection connection = PersonDBSource.getConnection();
        StringBuffer sql = new StringBuffer();
        sql.append("select a.* from DIALOGRECORD_VISITOR a inner join TD_VISITORINFO b on a.recId=b.recId ")
            .append("where b.siteId="+siteId+" and b.sourceIp='"+StringUtils.replace(sourceIp, "'", "''")+"' and a.recType="+4);
        if(KSUtil.isNotEmpty(startTime)){
            sql.append(" and a.addTime>=datetime('"+StringUtils.replace(startTime, "'", "''")+"')");
        }
        if(KSUtil.isNotEmpty(endTime)){
            sql.append(" and datetime('"+StringUtils.replace(endTime, "'", "''")+"')>=a.addTime");
        }
        sql.append(" order by a.recId desc,a.addTime asc");
        PrintInfoUtil.printInfo("sql 查找临时访问轨迹 - 最近联系访客："+sql);
        return (List<TdDialogRecordForm>) queryRunner.query(connection, sql.toString(),new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
    }


    /**
     * Two count subqueries are cross-joined into a single row. customerSend counts type 2 rows
     * plus type 3 rows whose content contains the marker text, and visitorSend counts type 1 rows.
     * For example, 3 type 2 rows, 1 matching type 3 row and 5 type 1 rows give [4, 5].
     */
    @Override
    public Integer[] countSentMessages(Long recId) throws Exception{
        Connection connection = PersonDBSource.getConnection();
        StringBuffer sql = new StringBuffer();
        sql.append("select a.customerSend,b.visitorSend from ")
        .append("(select count(*) as customerSend from DIALOGRECORD_VISITOR where \"recId\"="+recId+" and (\"recType\"="+2)
        .append(" or (\"recType\"=3 and \"recContent\" like '%msg_content_flitter_ctv%'))")
        .append(")a,")
        .append("(select count(*) as visitorSend from DIALOGRECORD_VISITOR where \"recId\"="+recId+" and \"recType\"="+1+")b");
        PrintInfoUtil.printInfo("sql 获取客服、访客发送消息数 sql="+sql.toString());
        // Defaults to [0, 0]. The counts are filled in from the single row the count query
        // returns, and the casts expect the driver to return Integer.
        Integer[] msgCount = new Integer[]{0,0};
        Map map = (Map) queryRunner.query(connection, sql.toString(),new MapHandler());
        if(map !=null){
            msgCount[0] = (Integer)map.get("customerSend");
            msgCount[1] = (Integer)map.get("visitorSend");
        }
        return msgCount;
    }

    /**
     * Sets hisStatus to 1 on every row of the recId. After this, findPendingVisitorIds,
     * findRecentContactRecords and findVisitorTraceOfRecord no longer return those rows.
     */
    @Override
    public void markTempRecordsAsHistory(Long recId) throws Exception {
        Connection connection = PersonDBSource.getConnection();
        String sql ="update DIALOGRECORD_VISITOR set \"hisStatus\"="+1+" where \"recId\"="+recId;
        PrintInfoUtil.printInfo("sql  修改访客的临时记录(将临时转历史):"+sql);
        queryRunner.update(connection, sql);
    }
    /**
     * Moves every row from oldRecId to newRecId. Rows that already belong to newRecId stay, so the
     * two groups merge.
     */
    @Override
    public void replaceRecId(Long newRecId, Long oldRecId) throws Exception {
        Connection connection = PersonDBSource.getConnection();
        String sql ="update DIALOGRECORD_VISITOR set \"recId\"="+newRecId+" where \"recId\"="+oldRecId;
        PrintInfoUtil.printInfo("sql  修改访客的临时记录(将新的recid替换旧的recid) sql:"+sql);
        queryRunner.update(connection, sql);
    }

    /**
     * Returns type 4 rows whose content contains "_kskw=true". In LIKE the underscore matches any
     * single character, so "xkskw=true" also matches.
     */
    @Override
    public List<TdDialogRecordForm> findSearchEngineTrace(Long recId) throws Exception {
        Connection connection = PersonDBSource.getConnection();
        String sql = "select * from DIALOGRECORD_VISITOR where \"recId\"="+recId+" and \"recType\"="+4+" and \"recContent\" like '%_kskw=true%' order by \"addTime\" asc";
        PrintInfoUtil.printInfo("sql  根据访客recId 查找访客搜索引擎轨迹 sql:"+sql);
        return (List<TdDialogRecordForm>) queryRunner.query(connection, sql,new BeanListHandler<TdDialogRecordForm>(TdDialogRecordForm.class));
    }

}
