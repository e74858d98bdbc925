/*
 * Manages a local database file holding canned phrases (CC_COMMONLANG), their categories
 * (CC_COMMONLANGTYPE) and a version row (CC_COMMONVERSION). One shared instance opens the file
 * lazily: getDbSource calls initDb when dbSource is null, and that leads to createDbFileRetry.
 * createDbFileRetry copies a template into place if the file is missing or empty, wraps it in a
 * PersonDBManySource and probes it with queryCommonVersion. The query methods each borrow a
 * connection from dbSource, run SQL through one shared commons-dbutils QueryRunner, log most
 * failures instead of throwing, and release the connection in finally. Insert and update
 * statements are built once and cached in fields, and the batch saves commit in chunks.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangExcelForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;

/**
 * 常用语数据操作类
 */
public class LocalDBCommonLangImpl { 
	/**
	 * Created without a DataSource, so every call passes in the connection it should use; all
	 * methods share this one runner.
	 */
	private QueryRunner queryRunner = new QueryRunner();
	/**
	 * Set on each createDbFileRetry call to the file that was last opened or attempted.
	 */
	private String dbFilePath;//文件路径
	/**
	 * Stays null until the first getDbSource call or an explicit setDbSource; while it is null,
	 * getDbSource runs initDb again.
	 */
	private PersonDBManySource dbSource;
	/**
	 * Cached SQL text: each string is built on first use by its insert or update helper and reused
	 * afterwards, so edits to a column list must keep the matching parameter arrays in the same
	 * order.
	 */
	private String typeInsertSql,typeUpdateSql,langUpdateSql,langInsertSql;

	//单例实现
	public static LocalDBCommonLangImpl getInstance(){
		return TdHolder.instance;
	}
	/**
	 * Holder idiom: the nested class, and so the single instance, is initialized on the first
	 * getInstance call, and JVM class initialization makes racing threads see the same instance.
	 */
	private static class TdHolder{
		private static LocalDBCommonLangImpl instance = new LocalDBCommonLangImpl();
	}
	
	/**
	 * Takes customer info from the memory service and opens the database for its company; any
	 * failure is only logged, so dbSource can remain null and the next getDbSource call repeats
	 * this.
	 */
	public void initDb() {
		BaseCustInfoForm custInfo = LocalSourceCtrl.getInstance().getMemoryService().getCustInfo();
		// Passed as compId2, e.g. baseCustomerId 5 gives 1105; createDbFileRetry only forwards it
		// to its retry call.
		Integer compId = 1100+custInfo.getBaseCustomerId();
		try {
			// String concatenation, so a null baseCompId becomes the text "null" in the file name.
			String custPrivilege = custInfo.getBaseCompId() + "";
			createDbFile(custInfo.getBaseCompId(), compId, custPrivilege);
		} catch (Exception e) {
			PrintInfoUtil.print("创建常用数据库文件", e);
		}
	}
	
	//创建常用语数据库文件
	public boolean createDbFile(Integer compId, Integer compId2, String custPrivilege) throws Exception{
		// retry is true here, so a malformed file is deleted and rebuilt at most once.
		return createDbFileRetry( compId,  compId2,  custPrivilege,true);
	}
	
	/**
	 * Returns true once a PersonDBManySource is built on the file and queryCommonVersion returns;
	 * queryCommonVersion catches its own query errors, so the catch below mostly sees failures
	 * from outside that query, such as from the constructor.
	 */
	public boolean createDbFileRetry(Integer compId, Integer compId2, String custPrivilege,boolean retry) throws Exception{
		boolean result = false;
		StringBuilder sb = new StringBuilder();
		// Builds the path FileUtil.getFilePath()/<compId>/<custPrivilege>_COM.pdb, e.g. compId 12
		// and privilege "12" give .../12/12_COM.pdb. The field is overwritten on every call.
		sb.append(FileUtil.getFilePath()).append("/").append(compId).append("/").append(custPrivilege).append("_COM.pdb");
		dbFilePath = sb.toString();
		PrintInfoUtil.print("创建常用数据库文件！file:"+dbFilePath);
		File dbFile = new File(dbFilePath);
		// A missing or zero-length file is treated alike: create it, then overwrite it with the
		// template COMMONLANG.dll from the app config directory.
		if(!dbFile.exists()||dbFile.length()<1){
			try {
				FileUtil.createFile(dbFile);
				//文件不存在或为空时，拷贝资源库文件
				String dbResourcePath = FileUtil.getAppConfigPath() + "/COMMONLANG.dll";
				FileUtil.copyFile(new File(dbResourcePath), new File(dbFile.getAbsolutePath()));
			} catch (Exception e) {
				PrintInfoUtil.print("创建常用数据库文件出错！file:"+dbFilePath,e);
				// Removes the partly created file so the next attempt copies the template again,
				// then reports the failure to the caller as a ClientException.
				dbFile.delete();
				throw new ClientException("创建常用数据库文件出错！");
			}
		}
		// Write permission is restored where possible; Throwable is caught so a permission problem
		// never stops the database from being opened.
		try {
			if(!dbFile.canWrite()){
				PrintInfoUtil.print("常用数据库为只读状态,强行改成可写状态...");
				dbFile.setWritable(true);
			}
		} catch (Throwable e1) {
			PrintInfoUtil.print(e1);
		}
		try {
			// dbSource is replaced before the probe, so later calls use this file even if the
			// probe fails.
			dbSource = new PersonDBManySource(dbFilePath);
			queryCommonVersion();
			result = true;
		}catch (Exception e) {
			PrintInfoUtil.print("创建常用数据库文件",e);
			String message = e.getMessage();
			// Only this message triggers recovery: the file is deleted and, on the first pass
			// only, rebuilt by a recursive call with retry false, so a second failure returns
			// false instead of looping.
			if(message!=null&&message.contains("The database disk image is malformed")){
				dbFile.delete();
				if (retry) {
					result = createDbFileRetry(compId, compId2, custPrivilege, false);
				}
			}
		}
		return result;
	}
	
	//查询 常用语的版本；
	public Integer queryCommonVersion() throws Exception {
		// Reads the first row only; the result is -1 when the table has no rows (MapHandler gives
		// null), when the CommonVesion column is null, or when the query fails.
		Connection connection = null;
		Integer retInt = -1;
		try {
			connection = getDbSource().getConnection();
			String sql = "select * from \"CC_COMMONVERSION\"";
			PrintInfoUtil.print("sql 常用语的版本查询：" + sql);
			Map<String, Object> map = queryRunner.query(connection, sql, new MapHandler());
			if (map==null) return retInt;
			retInt = KSUtil.getInteger(map.get("CommonVesion"));
			if (retInt == null) retInt = -1;
		} catch (Exception e) {
			PrintInfoUtil.print("取得常用语的版本", e);
		} finally {
			getDbSource().closeConnection(connection);
		}
		return retInt;
	}

	//更新 常用语的版本；
	public void updateCommonVersion(Integer commonVesion) throws Exception {
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			// The version is concatenated into the SQL text, not bound as a parameter; the update
			// changes every row in the table.
			String sql = "update CC_COMMONVERSION set \"CommonVesion\"=" + commonVesion;
			PrintInfoUtil.print("sql 更新常用语版本：" + sql);
			//没有更新到，说明表中数据是空的插入数据；
			if(queryRunner.update(connection, sql)==0){
				String insertSql = "insert into CC_COMMONVERSION (\"CommonVesion\") values (" + commonVesion + ")";
				PrintInfoUtil.print("sql 更新常用语版本："+insertSql);
				queryRunner.update(connection, insertSql);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("更新常用语版本", e);
		} finally {
			getDbSource().closeConnection(connection);
		}
	}
	
	//根据快捷键查询常用语
	public CcCommonLangForm findLangByHotKey(String assistHotKey,String hotKey) {
		CcCommonLangForm retForm = null;
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("select id,title,")
			.append("hotkey,assistHotKey,content,belongType,typeNmName,compCsId ,languageType,typeId, preId").append(" from CC_COMMONLANG").append(" where ");
			sql.append("  assistHotKey=?").append(" and hotkey=?");
			PrintInfoUtil.print("sql 快捷键查询常用语："+sql);
			// Returning inside try still runs the finally block, which releases the connection.
			return queryRunner.query(connection, sql.toString(), new BeanHandler<CcCommonLangForm>(CcCommonLangForm.class), assistHotKey, hotKey);
		} catch (Throwable e) {
			PrintInfoUtil.print("快捷键查询常用语", e);
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
		return retForm;
	}
	
	//根据快捷键查询常用语
	public CcCommonLangForm findLangByHotKeys(Integer compId,Integer compId2,String compCsId,String languageType,String assistHotKey,String hotKey) {
		CcCommonLangForm retForm = null;
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			StringBuffer sql = new StringBuffer();
			List<Object> values = new ArrayList<Object>();
			sql.append("select id,title,")
			.append("hotkey,assistHotKey,content").append(" from CC_COMMONLANG").append(" where ");
			sql.append(" languageType=?");
			values.add(languageType);
			// With no compCsId the phrase may belong to either company id, e.g. compCsId=12 or
			// compCsId=1105; these two values go into the SQL text, while the other values are
			// bound.
			if(KSUtil.isEmpty(compCsId)){
				sql.append(" and ( compCsId=").append(compId);
				sql.append(" or  compCsId=" + compId2).append(") ");
			}else{
				sql.append(" and compCsId=?");
				values.add(compCsId);
			}
			sql.append(" and assistHotKey=?");
			values.add(assistHotKey);
			sql.append(" and hotkey=?");
			values.add(hotKey);
			sql.append(" order by id asc");
			PrintInfoUtil.print("sql 快捷键查询常用语数据："+sql);
			return queryRunner.query(connection, sql.toString(), new BeanHandler<CcCommonLangForm>(CcCommonLangForm.class), values.toArray());
		} catch (Exception e) {
			PrintInfoUtil.print("快捷键查询常用语", e);
		}finally{
			getDbSource().closeConnection(connection);
		}
		return retForm;
	}
	
	//查询常用语
	public List<CcCommonLangForm> searchLangs(Integer compId,Integer compId2,String compCsId,String languageType,String searchValue) {
		Connection connection = null;
		List<CcCommonLangForm> resultList = null;
		try{
			connection = getDbSource().getConnection();
			resultList = querySearchLangs(connection, compId,compId2,compCsId,languageType, searchValue);
		}catch (Exception e) {
			PrintInfoUtil.print("查询常用语分类", e);
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
		return resultList;
	}
	
	//按条件查询常用语
	private List<CcCommonLangForm> querySearchLangs(Connection connection,Integer compId,Integer compId2,String compCsId,String languageType,String searchValue) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select id,title,")
		.append("hotkey,assistHotKey,content,belongType,typeNmName,compCsId ,languageType,typeId, preId").append(" from CC_COMMONLANG").append(" where ");
		List<Object> values = new ArrayList<Object>();
		sql.append(" languageType=?");
		values.add(languageType);
		// With a search value such as "hi", the pattern "%hi%" is bound twice, once for title and
		// once for content; an empty value skips the text filter and returns every phrase of the
		// language for the company.
		if(KSUtil.isNotEmpty(searchValue)){
			sql.append(" and ( title like ?").append(" or  content like ?) ");
			StringBuffer value = new StringBuffer();
			value.append("%").append(searchValue).append("%");
			values.add(value.toString());
			values.add(value.toString());
		}
		// Empty compCsId binds both compId and compId2; otherwise only the exact compCsId is
		// matched.
		if(KSUtil.isEmpty(compCsId)){
			sql.append(" and ( compCsId=?").append(" or  compCsId=? )");
			values.add(compId);
			values.add(compId2);
		}else{
			sql.append(" and compCsId=?");
			values.add(compCsId);
		}
		// Ordering by typeId then id groups phrases by category.
		sql.append(" order by typeId,id  asc ");
		PrintInfoUtil.print("sql 查询常用语数据："+sql);
		Object[] valArr = values.toArray(new Object[]{});
		return queryRunner.query(connection, sql.toString(), new BeanListHandler<CcCommonLangForm>(CcCommonLangForm.class),valArr);
	}
	
	//判断自己是否有下载常用语
	public boolean hasDownloadedLang(BaseCustInfoForm custInfo) {
		boolean retnFalg = false;
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("select id  from CC_COMMONLANG where ");
			sql.append(" compCsId=").append(custInfo.getBaseCustomerId());
			// Reads at most one row, because only its existence matters.
			sql.append(" limit 0,1");
			Map<String, Object> map = queryRunner.query(connection, sql.toString(), new MapHandler());
			if(map==null) return true;
			if(map.get("id")==null){
				retnFalg = true;
			}else{
				retnFalg = false;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("判断自己是否有下载常用语", e);
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
		return retnFalg;
	}

	//查询常用语的分类
	public List<CcCommonLangTypeForm> listLangTypes(Integer compId,Integer compId2,String compCsId) {
		Connection connection = null;
		List<CcCommonLangTypeForm> resultList = null;
		try{
			connection = getDbSource().getConnection();
			resultList = queryLangTypes(connection, compId,compId2,compCsId);
		}catch (Exception e) {
			PrintInfoUtil.print("查询常用语分类", e);
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
		return resultList;
	}
	/**
	 * The empty compCsId branch puts compId and compId2 into the SQL text and binds nothing;
	 * otherwise compCsId is the single bound value.
	 */
	private List<CcCommonLangTypeForm> queryLangTypes(Connection connection,Integer compId,Integer compId2,String compCsId) throws Exception {
		StringBuffer sql = new StringBuffer();
		Object[] params = new Object[0];
		sql.append("select typeId,content,")
		.append("indexNo,levelNo,pid,compId,belongType,compCsId ")
		.append("from CC_COMMONLANGTYPE where ");
		if(KSUtil.isEmpty(compCsId)){
			sql.append(" compCsId=").append(compId);
			sql.append(" or  compCsId=").append(compId2);
		}else{
			sql.append(" compCsId=?");
			params = new Object[] { compCsId };
		}
		// Sorts by levelNo, then by indexNo, with a null indexNo counted as 2147483647 so unplaced
		// categories come last in their level, then by typeId descending; only typeId carries
		// desc.
		sql.append(" order by  levelNo,ifnull(indexNo,").append(Integer.MAX_VALUE).append("),typeId  desc");
		PrintInfoUtil.print("sql 查询常用语分类数据："+sql);
		return queryRunner.query(connection, sql.toString(), new BeanListHandler<CcCommonLangTypeForm>(CcCommonLangTypeForm.class), params);
	}
	
	/**
	 * 删除常用语的分类和内容
	 */
	public void clearAll() {
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			queryRunner.update(connection, "delete from CC_COMMONLANG");
			queryRunner.update(connection, "delete from CC_COMMONLANGTYPE");
		} catch (Throwable e) {
			PrintInfoUtil.print("删除常用语分类和常用语", e);
		}finally{
			if (dbSource != null) {
				dbSource.closeConnection(connection);
			}
		}
		
	}

	/**
	 * 删除常用语分类（map未使用，删除全部分类）
	 * @param map
	 */
	public void deleteTypesByMap(Map<String, Object>  map) {
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			//删除所有分类
			StringBuilder sql = new StringBuilder();
			sql.append("delete from CC_COMMONLANGTYPE ");
			PrintInfoUtil.print("  删除分类 map sql: " + sql);
			queryRunner.update(connection, sql.toString());
		} catch (Throwable e) {
			PrintInfoUtil.print("删除分类 map ", e);
		}finally{
			if (dbSource != null) {
				dbSource.closeConnection(connection);
			}
		}
	}

	/**
	 * 删除对应的团队常用语
	 * @param map
	 */
	public void deleteLangsByMap(Map<String, Object>  map) {
		if(map==null||map.size()<1) return;
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			Integer compId = KSUtil.getInteger(map.get("compId"));//经销商团队
			Integer customerId = KSUtil.getInteger(map.get("customerId"));//企业下
			//删除常用语
			StringBuilder sql = new StringBuilder();
			if(compId!=null&&customerId!=null){
				sql.append("delete from CC_COMMONLANG where compCsId=").append(compId);
				sql.append(" or compCsId=").append(customerId);
			}else if(compId!=null){
				sql.append("delete from CC_COMMONLANG where compCsId=").append(compId);
			}else if(customerId!=null){
				sql.append("delete from CC_COMMONLANG where compCsId=").append(customerId);
			}
			PrintInfoUtil.print(" 删除常用语 map sql: " + sql);
			// When both ids are null the builder stays empty, so only the log line runs and
			// nothing is deleted.
			if(sql.length()>0){
				queryRunner.update(connection, sql.toString());
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("删除常用语 map ", e);
		}finally{
			if (dbSource != null) {
				dbSource.closeConnection(connection);
			}
		}
	}
	
	//修改常用语分类的信息
	public void updateType(CcCommonLangTypeForm commonLangTypeForm) {
		if (commonLangTypeForm == null) return;
		Integer typeId = commonLangTypeForm.getTypeId();
		updateTypeById(commonLangTypeForm, typeId);
	}
	
	//修改常用语分类的信息
	public void updateTypeById(CcCommonLangTypeForm commonLangTypeForm, Integer typeId) {
		if (commonLangTypeForm == null) return;
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			updateTypeRecord(connection,commonLangTypeForm, typeId);
		} catch (Exception e) {
			PrintInfoUtil.print("保存常用常用语分类11 ", e);
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
	}
	
	//删除对应的分类和常用语
	public void deleteLangsAndTypesById(Integer typeId) {
		if (typeId == null) return;
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			queryRunner.update(connection, "delete from CC_COMMONLANG where typeId=" + typeId);
			queryRunner.update(connection, "delete from CC_COMMONLANGTYPE where typeId=" + typeId);
		} catch (Exception e) {
			PrintInfoUtil.print("删除常用语分类11 ", e);
			try {
				connection.rollback();
			} catch (SQLException e1) {
			}
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
	}
	
	//保存常用语的分类
	public void saveType(CcCommonLangTypeForm commonLangTypeForm) {
		if (commonLangTypeForm == null) return;
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			insertType(connection,commonLangTypeForm);
		} catch (Exception e) {
			PrintInfoUtil.print("保存常用常用语分类11 ", e);
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
	}
	
	//保存常用语的分类
	public void saveTypes(List<CcCommonLangTypeForm> CcCommonLangTypeList) {
		if (CcCommonLangTypeList != null) {
			Connection connection = null;
			try {
				connection = getDbSource().getConnection();
				int i = 0;
				connection.setAutoCommit(false);
				for (CcCommonLangTypeForm commonLangTypeForm : CcCommonLangTypeList) {
					try {
						insertType(connection, commonLangTypeForm);
						i++;
						// i counts only successful inserts since the last commit and is reset
						// after each commit.
						if ((i % 300 == 0)) {
							i = 0;
							connection.commit();
						}
					} catch (Exception e) {
						PrintInfoUtil.print("保存常用常用语分类22", e);
					}
				}
				if (i > 0) {
					connection.commit();
				}
				connection.setAutoCommit(true);
			} catch (Exception e) {
				PrintInfoUtil.print("保存常用常用语分类11", e);
			}finally{
				if(connection!=null){
					getDbSource().closeConnection(connection);
				}
			}
		}
	}
	
	/**
	 * The column list comes from KSUtil.getTableColumnParms; the eight bound values must follow
	 * its order, from typeId to compCsId.
	 */
	private void insertType(Connection connection, CcCommonLangTypeForm form) throws Exception {
		if (KSUtil.isEmpty(typeInsertSql)) {
			typeInsertSql = "insert into CC_COMMONLANGTYPE" + 
					KSUtil.getTableColumnParms("typeId,content,indexNo,levelNo,pid,compId,belongType,compCsId")+ 
					" VALUES(?,?,?,?,?,?,?,?)";
		}
		// A null connection returns after the SQL is cached, without running anything.
		if(connection==null) return;
		PrintInfoUtil.print("sql  保存保存常用语分类："+typeInsertSql);
		queryRunner.update(connection, typeInsertSql, new Object[] { 
				form.getTypeId(),
				form.getContent(),
				form.getIndexNo(),
				form.getLevelNo(),
				form.getPid(),
				form.getCompId(),
				form.getBelongType(),
				form.getCompCsId()
		});
	}

	/**
	 * Binds the seven SET values in their column order and typeId last for the WHERE clause.
	 */
	private void updateTypeRecord(Connection connection, CcCommonLangTypeForm form, Integer typeId) throws SQLException {
		if (KSUtil.isEmpty(typeUpdateSql)) {
			StringBuilder sql = new StringBuilder();
			sql.append("update CC_COMMONLANGTYPE set ");
			sql.append(" content")
			.append("=").append("?");
			sql.append(" ,indexNo")
			.append("=").append("?");
			sql.append(" ,levelNo")
			.append("=").append("?");
			sql.append(" ,pid")
			.append("=").append("?");
			sql.append(" ,compId")
			.append("=").append("?");
			sql.append(" ,belongType")
			.append("=").append("?");
			sql.append(" ,compCsId")
			.append("=").append("?");
			sql.append(" where typeId")
			.append("=").append("?");
			
			typeUpdateSql = sql.toString();
		}
		if(connection==null) return;
		
		PrintInfoUtil.print("sql  保存保存常用语分类："+typeInsertSql);
		queryRunner.update(connection, typeUpdateSql, new Object[] { 
				form.getContent(),
				form.getIndexNo(),
				form.getLevelNo(),
				form.getPid(),
				form.getCompId(),
				form.getBelongType(),
				form.getCompCsId(),
				typeId
		});
	}
	
	//移动常用语分类 修改indexNo值
	public void moveType(CcCommonLangTypeForm commonLangTypeForm, Integer typeId) {
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			StringBuilder sql = new StringBuilder();
			sql.append("update CC_COMMONLANGTYPE set ");
			sql.append(" indexNo")
			.append("=").append("?");
			sql.append(" where typeId")
			.append("=").append("?");
			Object[] paramsValues = new Object[] { 
					commonLangTypeForm.getIndexNo(),
					typeId
			};
			String moveSql = sql.toString();
			PrintInfoUtil.print("sql  移动常用语分类："+moveSql);
			queryRunner.update(connection, moveSql, paramsValues);
		} catch (Throwable e) {
			PrintInfoUtil.print("移动常用语分类", e);
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
	}
	
	//删除常用语
	public void deleteLang(CcCommonLangForm CcCommonLangForm) {
		if (CcCommonLangForm == null) return;
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			Long id = CcCommonLangForm.getId();
			queryRunner.update(connection, "delete from CC_COMMONLANG where id=" +id);
		} catch (Exception e) {
			PrintInfoUtil.print("删除常用语11 ", e);
			try {
				connection.rollback();
			} catch (SQLException e1) {
			}
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
	}
	
	//修改常用语的信息 保存常用语
	public void updateLang(CcCommonLangForm commonLangForm) {
		if (commonLangForm == null) return;
		
		Long id = commonLangForm.getId();
		updateLangById(commonLangForm, id);
	}
	
	//修改常用语的信息 保存常用语
	public void updateLangById(CcCommonLangForm commonLangForm, Long id) {
		if (commonLangForm == null) return;
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			this.updateLangRecord(connection, commonLangForm,id);
		} catch (Exception e) {
			PrintInfoUtil.print("更新常用语11", e);
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
	}
	
	//保存常用语的信息
	public void saveLang(CcCommonLangForm commonLangForm) {
		if (commonLangForm == null) return;
		Connection connection = null;
		try {
			connection = getDbSource().getConnection();
			insertLang(connection,commonLangForm);
		} catch (Exception e) {
			PrintInfoUtil.print("保存常用常用语11", e);
		}finally{
			if(connection!=null){
				getDbSource().closeConnection(connection);
			}
		}
	}
	
	//保存常用语的信息
	public void saveLangs(List<CcCommonLangForm> commonLangFormList) {
		if (commonLangFormList != null) {
			Connection connection = null;
			try {
				connection = getDbSource().getConnection();
				int i = 0;
				connection.setAutoCommit(false);
				for (CcCommonLangForm commonLangForm : commonLangFormList) {
					try {
						insertLang(connection, commonLangForm);
						i++;
						if ((i % 1000 == 0)) {
							i = 0;
							connection.commit();
						}
					} catch (Exception e) {
						PrintInfoUtil.print("保存常用常用语22", e);
					}
				}
				if (i > 0) {
					connection.commit();
				}
				connection.setAutoCommit(true);
			} catch (Exception e) {
				PrintInfoUtil.print("保存常用常用语11", e);
			}finally{
				if(connection!=null){
					getDbSource().closeConnection(connection);
				}
			}
		}
	}
	
	/**
	 * Ten SET placeholders followed by id; the parameter array below must keep exactly this order.
	 */
	private void updateLangRecord(Connection connection, CcCommonLangForm form,Long id) throws SQLException {
		if (KSUtil.isEmpty(langUpdateSql)) {
			StringBuilder sql = new StringBuilder();
			sql.append("update CC_COMMONLANG set ");
			sql.append(" title")
			.append("=").append("?");
			sql.append(" ,hotkey")
			.append("=").append("?");
			sql.append(" ,assistHotKey")
			.append("=").append("?");
			sql.append(" ,content")
			.append("=").append("?");
			sql.append(" ,belongType")
			.append("=").append("?");
			sql.append(" ,typeNmName")
			.append("=").append("?");
			sql.append(" ,compCsId")
			.append("=").append("?");
			sql.append(" ,languageType")
			.append("=").append("?");
			sql.append(" ,typeId")
			.append("=").append("?");
			sql.append(" ,preId")
			.append("=").append("?");
			
			sql.append(" where id")
			.append("=").append("?");
			langUpdateSql = sql.toString();
		}
		if(connection==null) return;
		
		PrintInfoUtil.print("sql 修改常用语："+langUpdateSql);
		queryRunner.update(connection, langUpdateSql, new Object[] {
			form.getTitle(),
			form.getHotkey(),
			form.getAssistHotKey(),
			form.getContent(),
			form.getBelongType(),
			form.getTypeNmName(),
			form.getCompCsId(),
			form.getLanguageType(),
			form.getTypeId(),
			form.getPreId(),
			id
		});
	}

	/**
	 * The id column is inserted from the form, so callers must supply the phrase ids; the eleven
	 * values follow the column list order.
	 */
	private void insertLang(Connection connection, CcCommonLangForm form) throws Exception {
		if (KSUtil.isEmpty(langInsertSql)) {
			langInsertSql = "insert into CC_COMMONLANG" + 
					KSUtil.getTableColumnParms("id,title,hotkey,assistHotKey,content,belongType,typeNmName,compCsId,languageType,typeId,preId")+ 
					" VALUES(?,?,?,?,?,?,?,?,?,?,?)";
		}
		if(connection==null) return;
		PrintInfoUtil.print("sql 保存常用语："+langInsertSql);
		queryRunner.update(connection, langInsertSql, new Object[] {
			form.getId(),
			form.getTitle(),
			form.getHotkey(),
			form.getAssistHotKey(),
			form.getContent(),
			form.getBelongType(),
			form.getTypeNmName(),
			form.getCompCsId(),
			form.getLanguageType(),
			form.getTypeId(),
			form.getPreId()
		});
	}
	
	/**
	 * Only the entry keys are used as phrase ids, and the values are ignored; returns null for a
	 * null or empty list or on failure, and rows come back in whatever order the database returns.
	 */
	public List<CcCommonLangForm> findLangsByIds(List<Map.Entry<Long, Long>> langIds) {
		if(langIds==null||langIds.size()<1) return null;
		Connection connection  = null;
		try {
			connection = getDbSource().getConnection();
			StringBuilder sql = new StringBuilder();
			sql.append("select id,title,").append("hotkey,assistHotKey,content,belongType,typeNmName,compCsId ,languageType,typeId, preId")
			.append(" from CC_COMMONLANG").append(" where ");
			sql.append(" id in(");
			for (Map.Entry<Long,Long> entry : langIds) {
				sql.append(entry.getKey()).append(",");
			}
			// Drops the trailing comma and closes the list, e.g. keys 3, 7, 9 give "id in(3,7,9)";
			// the early return guarantees at least one key, so a comma is always there to drop.
			sql = new StringBuilder(sql.substring(0, sql.length()-1)+")");
			PrintInfoUtil.print("sql 查询常用语数据："+sql);
			return queryRunner.query(connection, sql.toString(), new BeanListHandler<CcCommonLangForm>(CcCommonLangForm.class));
		} catch (Throwable e) {
			PrintInfoUtil.print("查询常用用语用的次数最多的7 条",e);
		}finally{
			if (connection != null) {
				getDbSource().closeConnection(connection);
			}
		}
		return null;
	}
	
	/**
	 * Lazily opens the database on first use; if initDb fails this still returns null, and the
	 * call on it then throws inside most callers' try blocks, where it is logged.
	 */
	private PersonDBManySource getDbSource() {
		if(dbSource==null){
			initDb();
		}
		return dbSource;
	}

	public String getDbFilePath() {
		return dbFilePath;
	}

	/**
	 * A source set here is used as it is, and getDbSource skips initDb while it stays non-null.
	 */
	public void setDbSource(PersonDBManySource dbSource) {
		this.dbSource = dbSource;
	}

	//不分页 查询所有的常用语
	public List<CcCommonLangExcelForm> exportLangs(Integer compId, Integer belongType, Integer compCsId, String languageType, Integer typeId) {
		PersonDBManySource personDBManySource = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			personDBManySource = getDbSource();
			connection = personDBManySource.getConnection();
			StringBuffer sql = new StringBuffer();
			// Only with a belongType does the phrase subquery also filter on belongType and
			// compCsId; both values are put into the text directly.
			if (belongType!=null) {
				sql.append(" and belongType="+belongType+" and compCsId="+compCsId);
			}
			// languageType is the only bound value, so when present it is always parameter 1.
			if (languageType!=null) {
				sql.append(" and languageType=?");
			}
			StringBuffer sql1 = new StringBuffer();
			sql1.append("select * from(")
			.append("select a.typeid,a.pid,a.typename,a.levelNo,b.languageType,b.belongType,b.title,b.content,b.hotkey,b.assistHotKey from ")
			.append("(select a.typeid,a.pid,lpad(' ',level-1)|| a.content typeName,a.levelNo ")
			.append(" from CC_COMMONLANGTYPE a where a.compId="+compId+" and a.belongType="+belongType+" and a.compCsId="+compCsId + " start with a.pid is null connect by prior ")
			.append(" a.typeid =a.pid order siblings by a.indexNo) a ").append(" full join")
			.append("(select typeid,languageType,belongType,title,content,hotkey,assistHotKey from CC_COMMONLANG where 1=1 "+sql.toString()+" order by id desc) b ")
			.append(" on a.typeid=b.typeid) ");
			// The typeId filter applies to the wrapped outer select, after the join.
			if (typeId != null) {
				sql1.append("where typeId="+typeId);
			}
			ps = connection.prepareStatement(sql1.toString());
			if (languageType != null) {
				ps.setString(1, languageType);
			}
			rs = ps.executeQuery();
			List<Object[]> dataList = new ArrayList<Object[]>();
			Object[] objarr = null;
			// Columns are copied by position in the select-list order; getInt and getLong return 0
			// for SQL NULL, so a root category's pid reads as 0.
			while (rs.next()) {
				objarr = new Object[10];
				objarr[0] = rs.getInt(1);
				objarr[1] = rs.getLong(2);
				objarr[2] = rs.getString(3);
				objarr[3] = rs.getInt(4);
				objarr[4] = rs.getString(5);
				objarr[5] = rs.getObject(6);
				objarr[6] = rs.getString(7);
				objarr[7] = rs.getString(8);
				objarr[8] = rs.getString(9);
				objarr[9] = rs.getString(10);
				dataList.add(objarr);
			}
			List<CcCommonLangExcelForm> langExcelList = new ArrayList<CcCommonLangExcelForm>();
			CcCommonLangExcelForm comm = null;
			Object[] data = null;
			Map<Integer, Integer> noMap = new HashMap<Integer, Integer>();
			Integer typeNo = 1, typeId1, pid, levelNo;
			Integer typeBelongType;
			String typeName, langType, title, content, hotkey, assisHotKey;
			// Second pass turns each raw row into an export form and gives each category a
			// sequence number in first-seen order.
			for (int i=0; i<dataList.size(); i++) {
				comm = new CcCommonLangExcelForm();
				data = dataList.get(i);
				typeId1 = NumberUtils.toIntegerWithBigDecimal(data[0]);
				pid = NumberUtils.toIntegerWithBigDecimal(data[1]);
				typeName = (String)data[2];
				levelNo = NumberUtils.toIntegerWithBigDecimal(data[3]);
				langType = (String)data[4];
				typeBelongType = data[5]==null?null:NumberUtils.toIntegerWithBigDecimal(data[5]);
				title = (String)data[6];
				content = (String)data[7];
				hotkey = (String)data[8];
				assisHotKey = (String)data[9];
				// Each new typeId gets the next number; e.g. rows with typeIds 40, 40, 52 get
				// typeNo 1, 1, 2, and a row whose pid is 40 gets pNo 1, while a parent not yet
				// seen gives a null pNo.
				if (!noMap.containsKey(typeId1)) {
					noMap.put(typeId1, typeNo++);
				}
				comm.setTypeId(typeId1);
				comm.setTypeNo(noMap.get(typeId1));
				comm.setPId(pid);
				comm.setPNo(noMap.get(pid));
				comm.setTypeName(typeName);
				comm.setLevelNo(levelNo);
				comm.setLanguageType(langType);
				comm.setBelongType(typeBelongType);
				comm.setTitle(title);
				comm.setContent(content);
				comm.setHotkey(hotkey);
				comm.setAssistHotKey(assisHotKey);
				langExcelList.add(comm);
			}
			return langExcelList;
		} catch (Exception e) {
			PrintInfoUtil.print("查询要导出的常用语", e);
		} finally {
			// Closes the result set and statement quietly, then returns the connection to the
			// source that provided it.
			DbUtils.closeQuietly(rs);
			DbUtils.closeQuietly(ps);
			if (personDBManySource!=null) {
				personDBManySource.closeConnection(connection);
			}
		}
		return null;
	}
	
}
