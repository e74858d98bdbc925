package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBColleagueDao;
import cn.jalsavel.dbhelper.FellowDBSource;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.StringUtils;

/**
 * 同事对话记录（同事数据库 _FE.pdb，表 OC_COLLEAGUEDIALOGRECORD）
 * The connection is this thread's colleague connection from FellowDBSource. The service opens,
 * commits and closes it; the methods here only use it.
 */
public class LocalDBColleagueDaoImpl implements LocalDBColleagueDao {

	private static QueryRunner queryRunner = new QueryRunner();

	@Override
	public void insertRecord(OcColleagueDialogRecordForm form) throws Exception {
		Connection con = FellowDBSource.getPersonConnection();
		String sql = "insert into OC_COLLEAGUEDIALOGRECORD" + KSUtil.getTableColumnParms("senderId,senderName,receiverId,recContent,sendTime") + " VALUES(?,?,?,?,?)";
		PrintInfoUtil.print("sql 保存同事对话记录："+sql);
		Object[] params = new Object[5];
		params[0] = NumberUtils.object2Integer(form.getSenderId());
		params[1] = form.getSenderName();
		params[2] = form.getReceiverId();
		params[3] = form.getRecContent();
		params[4] = KSUtil.dateToTimestampString(form.getSendTime());
		queryRunner.update(con, sql, params);
	}

	@Override
	public void saveColleagueRecord(OcColleagueDialogRecordForm form) throws Exception {
		insertRecord(form);
	}

	@Override
	public void deleteColleagueRecords(Integer colleagueId) throws Exception {
		Connection con = FellowDBSource.getPersonConnection();
		String sql = "delete from OC_COLLEAGUEDIALOGRECORD where \"senderId\"=? or \"receiverId\"=?";
		PrintInfoUtil.print("sql 删除同事对话记录："+sql);
		queryRunner.update(con, sql, new Object[]{colleagueId, colleagueId});
	}

	@Override
	public Integer countColleagueHistory(Integer userId, Integer colleagueId, String query, String startTime, String endTime) throws Exception {
		Connection con = FellowDBSource.getPersonConnection();
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer("select count(*) from OC_COLLEAGUEDIALOGRECORD");
		appendCondition(sql, params, userId, colleagueId, query, startTime, endTime);
		PrintInfoUtil.print("sql 同事对话记录数："+sql);
		Object count = queryRunner.query(con, sql.toString(), new ScalarHandler<Object>(), params.toArray());
		return NumberUtils.object2Integer(count);
	}

	@Override
	public List<OcColleagueDialogRecordForm> pageColleagueHistory(Integer userId, Integer colleagueId, int pageSize, int pageNo, String query, String startTime, String endTime) throws Exception {
		Connection con = FellowDBSource.getPersonConnection();
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer("select * from OC_COLLEAGUEDIALOGRECORD");
		appendCondition(sql, params, userId, colleagueId, query, startTime, endTime);
		sql.append(" order by \"sendTime\" asc limit ? offset ?");
		params.add(pageSize);
		params.add((pageNo - 1) * pageSize);
		PrintInfoUtil.print("sql 分页查询同事对话记录："+sql);
		return queryRunner.query(con, sql.toString(), new BeanListHandler<OcColleagueDialogRecordForm>(OcColleagueDialogRecordForm.class), params.toArray());
	}

	@Override
	public List<OcColleagueDialogRecordForm> findColleagueHistory(Integer userId, String query, String endDate) throws Exception {
		Connection con = FellowDBSource.getPersonConnection();
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer("select * from OC_COLLEAGUEDIALOGRECORD");
		appendCondition(sql, params, userId, null, query, null, endDate);
		sql.append(" order by \"sendTime\" asc");
		PrintInfoUtil.print("sql 查询同事对话记录："+sql);
		return queryRunner.query(con, sql.toString(), new BeanListHandler<OcColleagueDialogRecordForm>(OcColleagueDialogRecordForm.class), params.toArray());
	}

	@Override
	public List<OcColleagueDialogRecordForm> findColleagueHistoryLimit(Integer userId, Integer colleagueId, int limit) throws Exception {
		Connection con = FellowDBSource.getPersonConnection();
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer("select * from (select * from OC_COLLEAGUEDIALOGRECORD");
		appendCondition(sql, params, userId, colleagueId, null, null, null);
		// The newest rows are taken and then shown oldest first.
		sql.append(" order by \"sendTime\" desc limit ?) order by \"sendTime\" asc");
		params.add(limit);
		PrintInfoUtil.print("sql 查询最近的同事对话记录："+sql);
		return queryRunner.query(con, sql.toString(), new BeanListHandler<OcColleagueDialogRecordForm>(OcColleagueDialogRecordForm.class), params.toArray());
	}

	/**
	 * Records between userId and colleagueId in either direction, or every record of userId when
	 * colleagueId is null. Empty query and times add no condition.
	 */
	private void appendCondition(StringBuffer sql, List<Object> params, Integer userId, Integer colleagueId, String query, String startTime, String endTime) {
		if(colleagueId == null) {
			sql.append(" where (\"senderId\"=? or \"receiverId\"=?)");
			params.add(userId);
			params.add(userId);
		} else {
			sql.append(" where ((\"senderId\"=? and \"receiverId\"=?) or (\"senderId\"=? and \"receiverId\"=?))");
			params.add(userId);
			params.add(colleagueId);
			params.add(colleagueId);
			params.add(userId);
		}
		if(StringUtils.isNotEmpty(query)) {
			sql.append(" and \"recContent\" like ?");
			params.add("%" + query + "%");
		}
		if(StringUtils.isNotEmpty(startTime)) {
			sql.append(" and \"sendTime\">=datetime(?)");
			params.add(startTime);
		}
		if(StringUtils.isNotEmpty(endTime)) {
			// the end is a day (yyyy-MM-dd): all of it
			sql.append(" and datetime(date(?), '+1 day')>\"sendTime\"");
			params.add(endTime);
		}
	}
}
