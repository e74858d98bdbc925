/*
 * Keeps recommended sensitive-word entries, each a word list with a reply, in a per-customer local
 * database. The shared instance opens that file once. saveRecord inserts one entry on a connection
 * the caller supplies. queryRecommendWords loads the entries whose ids are in a given set, and
 * clearSensitiveWords deletes every entry. execSave, queryObject and queryList do nothing or
 * return null.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcRecommendSensitiveWordsForm;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.handlers.BeanListHandler;

public class LocalDBSensitivityImpl extends LocalDBBaseImpl {
	private String insertSql;

	/**
	 * The holder class is initialised on the first getInstance call, so the database is opened
	 * once.
	 */
	private static class TdHolder {
		private static LocalDBSensitivityImpl _Instance = new LocalDBSensitivityImpl();
	}

	public static LocalDBSensitivityImpl getInstance() {
		return TdHolder._Instance;
	}

	public LocalDBSensitivityImpl() {
		BaseCustInfoForm custForm = LocalSourceCtrl.getInstance().getMemoryService().getBaseCustInfo();
		// For base company 7 and base customer 5, this gives <dbPath>/7/1105_WORD.pdb.
		String dbFielName = FileUtil.getDBPath() + "/" + custForm.getBaseCompId() + "/"+ (custForm.getBaseCustomerId()+1100)+"_WORD.pdb";
		openDatabase(dbFielName, "/DBSENSITIVE.dll");
		init();
	}
	
	private void init(){
	}

	@Override
	public void saveRecord(Connection conn, Object object) throws Throwable {
		// A null object is skipped. An object of another type fails the cast, and the
		// ClassCastException reaches the caller.
		if (object == null) {
			return;
		}
		OcRecommendSensitiveWordsForm giftRequest = (OcRecommendSensitiveWordsForm) object;
		if (insertSql == null || "".equals(insertSql)) {
			StringBuffer sql = new StringBuffer();
			sql.append(" insert into SENSITIVE_COMMEND ");
			sql.append(" (id,compId,recommendSWWords,recommendSWReply,usedCount,");
			sql.append("updateTime ) ");
			sql.append(" VALUES( ?,?,?,?,?,");
			sql.append("?)");
			insertSql = sql.toString();
		}
		// The values follow the column order of insertSql, and updateTime is stored as a timestamp
		// string.
		Object[] params = new Object[6];
		int i = 0;
		params[i++] = giftRequest.getId();
		params[i++] = giftRequest.getCompId();
		params[i++] = giftRequest.getRecommendSWWords();
		params[i++] = giftRequest.getRecommendSWReply();
		params[i++] = giftRequest.getUsedCount();
		params[i++] = KSUtil.dateToTimestampString(giftRequest.getUpdateTime());
		PrintInfoUtil.print("sql  保存关键词数据：" + insertSql);
		queryRunner.update(conn, insertSql, params);

	}

	@Override
	public void execSave(PersonDBManySource pds, Object object, Object operator) {
	}

	@Override
	public Object queryObject(PersonDBManySource pds, Map<String, Object> param) {
		return null;
	}
	
	/**
	 * 查询关键字,内容
	 * @param param
	 * @return
	 */
	public List<OcRecommendSensitiveWordsForm> queryRecommendWords(Map<String, Object> param){
		PersonDBManySource pds = getDataSource();
		return queryRecommendWordsFrom(pds, param);
	}

	@SuppressWarnings("unchecked")
	public List<OcRecommendSensitiveWordsForm> queryRecommendWordsFrom(
			PersonDBManySource pds, Map<String, Object> param) {

		Connection conn = null;
		try {
			// "ids" must hold a HashSet<Long>. When it is missing or empty, the method returns
			// null without opening a connection. A value of another type fails the cast inside the
			// try, so the result is also null.
			HashSet<Long> exitIds =  (HashSet<Long>)param.get("ids");
			if(exitIds == null || exitIds.size()<1){
				return null;
			}
			conn = pds.getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("select ");
			sql.append("id, recommendSWWords,recommendSWReply");
			sql.append(" from SENSITIVE_COMMEND  ");
			sql.append(" where id  in ( ");
			StringBuffer exitIdBuffer = new StringBuffer();
			// The ids are written into the SQL text in the set's iteration order, so {3, 8} gives
			// "in ( 3,8 )".
			for(Long id : exitIds){
				if(exitIdBuffer.length()>0){
					exitIdBuffer.append(",");
				}
				exitIdBuffer.append(id);
			}
			sql.append(exitIdBuffer);
			sql.append(" ) ");
			PrintInfoUtil.print("sql 查询推荐关键词的数据：" + sql);
			// BeanListHandler fills bean properties whose names match the columns, so only id,
			// recommendSWWords and recommendSWReply are set.
			return queryRunner.query(conn, sql.toString(),
					new BeanListHandler<OcRecommendSensitiveWordsForm>(OcRecommendSensitiveWordsForm.class));
			
		} catch (Exception e) {
			PrintInfoUtil.print("查询推荐关键词的数据", e);
		} finally {
			if (conn != null) {
				pds.closeConnection(conn);
			}
		}
		return null;
	}

	@Override
	public List<Object> queryList(PersonDBManySource pds,Map<String, Object> params) {
		return null;
	}
	
	/**
	 * Removes every row of SENSITIVE_COMMEND. Failures are logged, not thrown.
	 */
	public void clearSensitiveWords() {
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			queryRunner.update(conn,"delete from SENSITIVE_COMMEND");
		} catch (Throwable e) {
			PrintInfoUtil.print("删除常用语分类和常用语", e);
		} finally {
			if (getDataSource() != null) {
				getDataSource().closeConnection(conn);
			}
		}
	}
}
