/*
 * Stores and queries current-visitor rows in TD_VISITORINFO, which is held across the several
 * per-person databases obtained through MySetupDao. Single-visitor lookups pick one database, by
 * recId or visitorId, through getPerdonDBMany. findAllVisitors, deleteAllVisitors and
 * findRecIdsByContent loop over every source from getPresonDBS and merge or repeat their work.
 * insertVisitor and deleteVisitor use whatever connection the caller passes. Apart from
 * findRecIdsByContent, which uses JDBC statements directly, statements run through one static
 * QueryRunner.
 */
package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBTdVisitorDao;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.lang.StringUtils;

public class LocalDBTdVisitorDaoImpl implements LocalDBTdVisitorDao {
	private static QueryRunner queryRunner=new QueryRunner();
	
	/**
	 * Supplies the per-person database sources. Every method except insertVisitor and
	 * deleteVisitor gets its connection through it.
	 */
	private MySetupDao setupDao= MySetupDao.newInstance();
	
	/**
	 * @see cn.jalsavel.dao.local.LocalDBTdVisitorDao#insertVisitor(java.sql.Connection, cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm)
	 */
	@Override
	public void insertVisitor(Connection connection, TdVisitorInfoForm visitor) throws Exception {
		// The 43 column names, the 43 placeholders and the 43 params slots below must line up one
		// for one. Adding a column means changing all three at the same position.
		String sql = "insert into TD_VISITORINFO"
				+KSUtil.getTableColumnParms("recId,visitorId,visitorName,firstCsId,curCsId,preCsId,firstVisitTime,preVisitTime,curEnterTime,totalVisitTime,"
						+ "preVisitPages,curVisitorPages,sourceProvince,sourceIp,sourceIpInfo,sourceUrl,sourceType,sourceDomain,keyword,resolution,"
						+ "displayColor,language,operatingSystem,browser,serviceEvaluate,requestType,endType,dialogType,onceInvite,isRobotReceive,"
						+ "info,curViewPage,curViewPageTitle,curStatus,siteId,groupId,leaveTime"
						+ ",searchEngine,viewFlag,ifKeyword,ifAttack,cusTypeId,priceLevel")
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		int index=0;
		Object[] params = new Object[43];
		params[index++] = visitor.getRecId();
		params[index++] = visitor.getVisitorId();
		params[index++] = visitor.getVisitorName();
		params[index++] = visitor.getFirstCsId();
		params[index++] = visitor.getCurCsId();
		params[index++] = visitor.getPreCsId();
		// Timestamps, leaveTime included, are passed as strings from KSUtil.dateToTimestampString.
		params[index++] = KSUtil.dateToTimestampString(visitor.getFirstVisitTime());
		params[index++] = KSUtil.dateToTimestampString(visitor.getPreVisitTime());
		params[index++] = KSUtil.dateToTimestampString(visitor.getCurEnterTime());
		params[index++] = visitor.getTotalVisitTime();
		params[index++] = visitor.getPreVisitPages();
		params[index++] = visitor.getCurVisitorPages();
		params[index++] = visitor.getSourceProvince();
		params[index++] = visitor.getSourceIp();
		params[index++] = visitor.getSourceIpInfo();
		params[index++] = visitor.getSourceUrl();
		params[index++] = visitor.getSourceType();
		params[index++] = visitor.getSourceDomain();
		params[index++] = visitor.getKeyword();
		params[index++] = visitor.getResolution();
		params[index++] = visitor.getDisplayColor();
		params[index++] = visitor.getLanguage();
		params[index++] = visitor.getOperatingSystem();
		params[index++] = visitor.getBrowser();
		params[index++] = visitor.getServiceEvaluate();
		params[index++] = visitor.getRequestType();
		params[index++] = visitor.getEndType();
		params[index++] = visitor.getDialogType();
		params[index++] = visitor.getOnceInvite();
		params[index++] = visitor.getIsRobotReceive();
		params[index++] = visitor.getInfo();
		params[index++] = visitor.getCurViewPage();
		params[index++] = visitor.getCurViewPageTitle();
		params[index++] = visitor.getCurStatus();
		params[index++] = visitor.getSiteId();
		params[index++] = visitor.getGroupId();
		params[index++] = KSUtil.dateToTimestampString(visitor.getLeaveTime());
		params[index++] = visitor.getSearchEngine();
		params[index++] = visitor.getViewFlag();
		params[index++] = visitor.getIfKeyword();
		params[index++] = visitor.getIfAttack();
		params[index++] = visitor.getCusTypeId();
		params[index++] = visitor.getPriceLevel();

		queryRunner.update(connection, sql, params);
	}

	/**根据recId加载访客临时信息*/
	@Override
	public TdVisitorInfoForm findVisitor(Long recId) throws Exception {
		// Only the database that getPerdonDBMany maps this recId to is searched.
		Connection connection = setupDao.getPerdonDBMany(recId).getConnection();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from TD_VISITORINFO where recId=").append(recId);
		PrintInfoUtil.print("sql 获取临时访客信息："+sql);

		// The first matching row is returned, and null means there is none.
		List<TdVisitorInfoForm> lstForm = queryRunner.query(connection,sql.toString(), new BeanListHandler<TdVisitorInfoForm>(TdVisitorInfoForm.class));
		if(lstForm.size()>0){
			return lstForm.get(0);
		}
		return null;
	}

	/**
	 * 获取客户历史信息列表
	 * @param recId  表索引号
	 * @param visitorId
	 * @param siteId
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<TdVisitorInfoForm> findVisitorsByVisitorId(Long recId,String visitorId,Integer siteId,String startTime,String endTime) throws Exception{
		Connection connection = setupDao.getPerdonDBMany(recId).getConnection();
		StringBuffer sql = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		// The visitor's own record is excluded by recId. This leaves the other visits with the
		// same visitorId on the same site.
		sql.append("select a.* from TD_VISITORINFO a where a.visitorId=? and a.recId<>"+recId+" and a.siteId="+siteId);
		params.add(visitorId);
		// StringUtils.isNotEmpty treats null and empty alike, so each time bound is optional. With
		// both set, the parameters are visitorId, startTime and endTime in that order, matching
		// the placeholders.
		if(StringUtils.isNotEmpty(startTime)){
			sql.append(" and a.curEnterTime>=datetime(?)");
			params.add(startTime);
		}
		if(StringUtils.isNotEmpty(endTime)){
			// Both time bounds are inclusive.
			sql.append(" and datetime(?)>=a.curEnterTime");
			params.add(endTime);
		}
		// Results are ordered with the highest recId first.
		sql.append(" order by a.recId desc ");
		PrintInfoUtil.print("sql 获取临时访客信息list："+sql);
		return queryRunner.query(connection, sql.toString(), new BeanListHandler<TdVisitorInfoForm>(TdVisitorInfoForm.class), params.toArray());
	}

	/**
	 * 获取客户历史信息列表
	 * @param recId  表索引号
	 * @param sourceIp
	 * @param siteId
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<TdVisitorInfoForm> findVisitorsBySourceIp(Long recId,String sourceIp,Integer siteId,String startTime,String endTime) throws Exception{
		Connection connection = setupDao.getPerdonDBMany(recId).getConnection();
		StringBuffer sql = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		// Same as findVisitorsByVisitorId, but matched on sourceIp, so it finds other visits from
		// the same address.
		sql.append("select a.* from TD_VISITORINFO a where a.sourceIp=? and a.recId<>"+recId+" and a.siteId="+siteId);
		params.add(sourceIp);
		if(StringUtils.isNotEmpty(startTime)){
			sql.append(" and a.curEnterTime>=datetime(?)");
			params.add(startTime);
		}
		if(StringUtils.isNotEmpty(endTime)){
			sql.append(" and datetime(?)>=a.curEnterTime");
			params.add(endTime);
		}
		sql.append(" order by a.recId desc ");
		PrintInfoUtil.print("sql 获取临时访客信息list："+sql);
		return queryRunner.query(connection, sql.toString(), new BeanListHandler<TdVisitorInfoForm>(TdVisitorInfoForm.class), params.toArray());
	}

	@Override
	public List<TdVisitorInfoForm> findVisitorsByVisitorIdOnly(String visitorId, Integer siteId,String startTime,String endTime) throws Exception {
		// The database is chosen by visitorId here. No recId is excluded, so every visit of this
		// visitor on the site in range is returned.
		Connection connection = setupDao.getPerdonDBMany(visitorId).getConnection();
		StringBuffer sql = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		sql.append("select a.* from TD_VISITORINFO a where a.visitorId=? and a.siteId="+siteId);
		params.add(visitorId);
		if(StringUtils.isNotEmpty(startTime)){
			sql.append(" and a.curEnterTime>=datetime(?)");
			params.add(startTime);
		}
		if(StringUtils.isNotEmpty(endTime)){
			sql.append(" and datetime(?)>=a.curEnterTime");
			params.add(endTime);
		}
		sql.append(" order by a.recId desc ");
		PrintInfoUtil.print("sql 获取临时访客信息list："+sql);
		return queryRunner.query(connection, sql.toString(), new BeanListHandler<TdVisitorInfoForm>(TdVisitorInfoForm.class), params.toArray());
	}

	/**删除一个访客信息*/
	@Override
	public void deleteVisitor(Connection connection, Long recId) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("delete from TD_VISITORINFO where recId=").append(recId);
		queryRunner.update(connection, sql.toString());
	}

	/**所有库中的当前访客*/
	@Override
	public List<TdVisitorInfoForm> findAllVisitors() throws Exception {
		List<TdVisitorInfoForm> visitors = new ArrayList<TdVisitorInfoForm>();
		List<PersonDBManySource> ls = setupDao.getPresonDBS();
		if(ls!=null){
			for (PersonDBManySource many : ls) {
				// Null sources and null result lists are skipped, so a gap does not stop the
				// merge. Rows are appended in source order.
				if(many!=null){
					Connection conn = many.getConnection();
					List<TdVisitorInfoForm> lstForm = queryRunner.query(conn, "select * from TD_VISITORINFO", new BeanListHandler<TdVisitorInfoForm>(TdVisitorInfoForm.class));
					if(lstForm!=null){
						visitors.addAll(lstForm);
					}
				}
			}
		}
		return visitors;
	}

	/**清空所有库中的当前访客*/
	@Override
	public void deleteAllVisitors() throws Exception {
		List<PersonDBManySource> ls = setupDao.getPresonDBS();
		if(ls!=null){
			for (PersonDBManySource many : ls) {
				if(many!=null){
					Connection conn = many.getConnection();
					StringBuffer sql = new StringBuffer();
					sql.append("delete from TD_VISITORINFO");
					// Clears the table in each database in turn. A failure partway leaves the
					// earlier databases cleared and the later ones untouched.
					queryRunner.update(conn, sql.toString());
				}
			}
		}
	}

	/**查询当前内容是否已存在该对话中*/
	@Override
	public List<Long> findRecIdsByContent(int type,String recContent) throws Exception {
		List<Long> ls = new ArrayList<Long>();
		List<PersonDBManySource> prsSource = setupDao.getPresonDBS();
		StringBuffer sql = new StringBuffer(); 
		// The query text is built once and reused on every database.
		sql.append("select recId ").append(" from DIALOGRECORD_VISITOR ");
		sql.append(" where recContent like ?");
		// Type 4 matches only recType 4. Any other type matches recType 1 or 2.
		if(type==4){
			sql.append(" and recType= ").append(4);
		}else{
			sql.append(" and (recType = ").append(1).append(" or ").append(" recType =").append(2).append(" )");
		}
		PreparedStatement pmst = null;
		ResultSet rs = null;
		for (PersonDBManySource prsDBManySource : prsSource) {
			Connection con = prsDBManySource.getConnection();
			try {
				pmst = con.prepareStatement(sql.toString());
				// The content is wrapped in % so that LIKE finds it anywhere in recContent.
				pmst.setString(1, "%" + recContent + "%");
				rs = pmst.executeQuery();
				Long recId = null;
				while(rs.next()){
					recId = rs.getLong(1);
					// A recId found in more than one database is kept once, in first-seen order.
					if(!ls.contains(recId)){
						ls.add(recId);
					}
				}
			} catch (Exception e) {
				throw e;
			} finally{
				// Errors while closing are ignored, so the connection is still handed back below.
				try {
					if(rs!=null){
						rs.close();
					}
					if(pmst!=null){
						pmst.close();
					}
				} catch (Exception e2) {
				}
				if (con != null) {
					// The connection is returned through its source's closeConnection rather than
					// closed directly.
					prsDBManySource.closeConnection(con);
				}
			}
		}
		return ls;
	}

}
