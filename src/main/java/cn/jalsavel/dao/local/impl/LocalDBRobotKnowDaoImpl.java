package cn.jalsavel.dao.local.impl;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.local.LocalDBRobotKnowDao;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.StringUtils;

/**
 * 知识库（知识库数据库 _ROBOT.cdb，表 CC_ROBOTKNOW）
 * Every method works on the connection the service passes and leaves it open.
 */
public class LocalDBRobotKnowDaoImpl implements LocalDBRobotKnowDao {

	private static QueryRunner queryRunner = new QueryRunner();

	private static final String COLUMNS = "id,title,keywords,answerContent,categoryId,knowledgeTypeName,compSiteId,indexNo,askNums,usefulNums,uselessNums,lastModifyDate,belong,languageType";

	@Override
	public void insertRobotKnow(Connection conn, CcRobotKnowForm knowForm) throws Exception {
		String sql = "insert into CC_ROBOTKNOW" + KSUtil.getTableColumnParms(COLUMNS) + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PrintInfoUtil.print("sql 添加知识库："+sql);
		queryRunner.update(conn, sql, new Object[]{knowForm.getId(), knowForm.getTitle(), knowForm.getKeywords(), knowForm.getAnswerContent(),
				knowForm.getCategoryId(), knowForm.getKnowledgeTypeName(), knowForm.getCompSiteId(), knowForm.getIndexNo(), knowForm.getAskNums(),
				knowForm.getUsefulNums(), knowForm.getUselessNums(), KSUtil.dateToTimestampString(knowForm.getLastModifyDate()),
				knowForm.getBelong(), knowForm.getLanguageType()});
	}

	@Override
	public CcRobotKnowForm findRobotKnowById(Connection conn, Integer rkId) throws Exception {
		String sql = "select * from CC_ROBOTKNOW where \"id\"=?";
		PrintInfoUtil.print("sql 根据id查找知识库："+sql);
		List<CcRobotKnowForm> forms = queryRunner.query(conn, sql, new BeanListHandler<CcRobotKnowForm>(CcRobotKnowForm.class), rkId);
		if(forms != null && forms.size() > 0) {
			return forms.get(0);
		}
		return null;
	}

	@Override
	public void updateRobotKnow(Connection conn, CcRobotKnowForm knowForm) throws Exception {
		String sql = "update CC_ROBOTKNOW set \"title\"=?,\"keywords\"=?,\"answerContent\"=?,\"categoryId\"=?,\"knowledgeTypeName\"=?,\"compSiteId\"=?,"
				+ "\"indexNo\"=?,\"askNums\"=?,\"usefulNums\"=?,\"uselessNums\"=?,\"lastModifyDate\"=?,\"belong\"=?,\"languageType\"=? where \"id\"=?";
		PrintInfoUtil.print("sql 修改知识库："+sql);
		queryRunner.update(conn, sql, new Object[]{knowForm.getTitle(), knowForm.getKeywords(), knowForm.getAnswerContent(), knowForm.getCategoryId(),
				knowForm.getKnowledgeTypeName(), knowForm.getCompSiteId(), knowForm.getIndexNo(), knowForm.getAskNums(), knowForm.getUsefulNums(),
				knowForm.getUselessNums(), KSUtil.dateToTimestampString(knowForm.getLastModifyDate()), knowForm.getBelong(),
				knowForm.getLanguageType(), knowForm.getId()});
	}

	@Override
	public void deleteAllRobotKnow(Connection conn) throws Exception {
		String sql = "delete from CC_ROBOTKNOW";
		PrintInfoUtil.print("sql 清空知识库："+sql);
		queryRunner.update(conn, sql);
	}

	@Override
	public void updateRobotKnowType(Connection conn, Integer oldRtId, Integer newRtId) throws Exception {
		String sql = "update CC_ROBOTKNOW set \"categoryId\"=? where \"categoryId\"=?";
		PrintInfoUtil.print("sql 修改知识库分类："+sql);
		queryRunner.update(conn, sql, new Object[]{newRtId, oldRtId});
	}

	/**
	 * text is matched against title and keywords; a non-empty type is the category id.
	 */
	@Override
	public List<CcRobotKnowForm> findRobotKnow(Connection conn, String text, String type) throws Exception {
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer("select * from CC_ROBOTKNOW where 1=1");
		if(StringUtils.isNotEmpty(text)) {
			sql.append(" and (\"title\" like ? or \"keywords\" like ?)");
			params.add("%" + text + "%");
			params.add("%" + text + "%");
		}
		if(StringUtils.isNotEmpty(type)) {
			sql.append(" and \"categoryId\"=?");
			params.add(NumberUtils.object2Integer(type));
		}
		sql.append(" order by \"indexNo\" asc, \"id\" asc");
		PrintInfoUtil.print("sql 查询知识库："+sql);
		return queryRunner.query(conn, sql.toString(), new BeanListHandler<CcRobotKnowForm>(CcRobotKnowForm.class), params.toArray());
	}

	/**
	 * Up to maxSize rows of category rtId whose title or keywords contain queryText; a null or
	 * empty argument adds no condition.
	 */
	@Override
	public List<CcRobotKnowForm> findRobotKnowPage(Connection conn, String queryText, Integer rtId, Integer maxSize) throws Exception {
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer("select * from CC_ROBOTKNOW where 1=1");
		if(StringUtils.isNotEmpty(queryText)) {
			sql.append(" and (\"title\" like ? or \"keywords\" like ?)");
			params.add("%" + queryText + "%");
			params.add("%" + queryText + "%");
		}
		if(rtId != null) {
			sql.append(" and \"categoryId\"=?");
			params.add(rtId);
		}
		sql.append(" order by \"indexNo\" asc, \"id\" asc");
		if(maxSize != null) {
			sql.append(" limit ?");
			params.add(maxSize);
		}
		PrintInfoUtil.print("sql 查询智能回复知识库："+sql);
		return queryRunner.query(conn, sql.toString(), new BeanListHandler<CcRobotKnowForm>(CcRobotKnowForm.class), params.toArray());
	}

	@Override
	public List<CcRobotKnowForm> findRobotKnowByLanguage(Connection conn, String languageType, Integer compSiteId) throws Exception {
		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer("select * from CC_ROBOTKNOW where 1=1");
		if(StringUtils.isNotEmpty(languageType)) {
			sql.append(" and \"languageType\"=?");
			params.add(languageType);
		}
		if(compSiteId != null) {
			sql.append(" and \"compSiteId\"=?");
			params.add(compSiteId);
		}
		sql.append(" order by \"indexNo\" asc, \"id\" asc");
		PrintInfoUtil.print("sql 按语言查询知识库："+sql);
		return queryRunner.query(conn, sql.toString(), new BeanListHandler<CcRobotKnowForm>(CcRobotKnowForm.class), params.toArray());
	}

	@Override
	public void deleteRobotKnow(Connection conn, Integer rkId) throws Exception {
		String sql = "delete from CC_ROBOTKNOW where \"id\"=?";
		PrintInfoUtil.print("sql 删除知识库："+sql);
		queryRunner.update(conn, sql, rkId);
	}

	@Override
	public Integer countRobotKnow(Connection conn) throws Exception {
		String sql = "select count(*) from CC_ROBOTKNOW";
		Object count = queryRunner.query(conn, sql, new ScalarHandler<Object>());
		return NumberUtils.object2Integer(count);
	}
}
