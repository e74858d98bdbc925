/*
 * Stores offline visitor messages in a per-customer local database and reads them back by visitor.
 * saveRecord inserts one OcOfflineRecordForm on a connection the caller supplies. queryObject
 * returns a visitor's newest message. queryList returns all of a visitor's messages, optionally
 * only those with given recIds. execSave does nothing. Both queries log any failure and return
 * null.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcOfflineRecordForm;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 *	离线消息
 */
public class LocalOfflineMsglmpl extends LocalDBBaseImpl {
	/**
	 * Built by the first saveRecord call and cached for later calls.
	 */
	private String insertSql;

	
	/**
	 * The holder class is initialised on the first getInstance call, so the database file is
	 * opened once.
	 */
	private static class TdHolder {
		private static LocalOfflineMsglmpl _Instance = new LocalOfflineMsglmpl();
	}

	public static LocalOfflineMsglmpl getInstance() {
		return TdHolder._Instance;
	}

	public LocalOfflineMsglmpl() {
		BaseCustInfoForm custForm = LocalSourceCtrl.getInstance().getMemoryService().getBaseCustInfo();
		// For base company 7 and base customer 5, this gives <dbPath>/7/1105_Offline.pdb.
		String dbFielName = FileUtil.getDBPath() + "/" + custForm.getBaseCompId()+ "/" + (custForm.getBaseCustomerId()+ 1100)+"_Offline.pdb";
		openDatabase(dbFielName, "/DBOFFLINEMESSAGE.dll");
	}
	
	@Override
	public void saveRecord(Connection conn, Object object) throws Throwable {
		// Twelve columns with twelve placeholders; the params array below must fill them in this
		// order.
		if (insertSql == null || "".equals(insertSql)) {
			StringBuffer sql = new StringBuffer();
			sql.append(" insert into DIALOGRECORD_VISITOR ");
			sql.append(" (id,recordId,recId,sender,recContent,");
			sql.append(" addTime,customerId,visitorId,localId,status,");
			sql.append(" compId,recType )");
			sql.append(" VALUES( ?,?,?,?,?,");
			sql.append("?,?,?,?,?,");
			sql.append("?,?");
			sql.append(" ) ");
			insertSql = sql.toString();
		}
				// Objects of any other type are ignored without an insert or an error.
				if (object instanceof OcOfflineRecordForm) {
					OcOfflineRecordForm record = (OcOfflineRecordForm) object;
					Object[] params = new Object[12];
					int index = 0;
					
					params[index++] = record.getId();
					params[index++] = record.getRecordId();
					params[index++] = record.getRecId();
					params[index++] = record.getSender();
					params[index++] = record.getRecContent();
					
					// addTime is stored as a timestamp string.
					params[index++] = KSUtil.dateToTimestampString(record.getAddTime());
					params[index++] = record.getCustomerId();
					params[index++] = record.getVisitorId();
					params[index++] = record.getLocalId();
					params[index++] = record.getStatus();
					
					params[index++] = record.getCompId();
					params[index++] = record.getRecType();
					
					PrintInfoUtil.print("sql  保存离线消息："+insertSql);
					queryRunner.update(conn, insertSql, params);
				}
	}

	@Override
	public void execSave(PersonDBManySource pds, Object object, Object operator) {
	}
	
	@Override 
	public Object queryObject(PersonDBManySource pds, Map<String, Object> param) {

		Connection conn = null;
		try {
			// The visitorId becomes the only bound parameter of the query.
			String visitorId = KSUtil.getString(param.get("visitorId"));
			
			conn = pds.getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("select  ");
			// Columns map to bean properties by name. id, recordId, recId, sender and recContent
			// are not selected, so BeanHandler does not set them.
			sql.append(" visitorId,addTime ,addTime,customerId,visitorId,localId,status,compId,recType ");
			sql.append(" from DIALOGRECORD_VISITOR  where visitorId=?");
			// Rows are sorted newest first by addTime, with ties broken by the higher id, and
			// limit 0,1 keeps the first row. BeanHandler gives null when the visitor has no rows.
			sql.append("  order by addTime desc,id desc  limit 0,1");

			
			PrintInfoUtil.print("sql 查询微信访客数据：" + sql);

			OcOfflineRecordForm record = (OcOfflineRecordForm)queryRunner.query(conn,sql.toString(),new String[]{visitorId},new BeanHandler<OcOfflineRecordForm>(OcOfflineRecordForm.class));
			return record;
		} catch (Exception e) {
			PrintInfoUtil.print("查询最后一条对话记录", e);
		} finally {
			if (conn != null) {
				pds.closeConnection(conn);
			}
		}
		return null;
	}
	
	@Override 
	@SuppressWarnings("unchecked")
	public List<Object> queryList(PersonDBManySource pds, Map<String, Object> param) {
		Connection conn = null;
		try {
			String visitorId = KSUtil.getString(param.get("visitorId"));
			
			// "reids" is read as a Set<Long>. When it is null or empty, no recId filter is added.
			Set<Long> reids = (Set<Long>)param.get("reids");
			
			conn = pds.getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("select  id,recordId,recId,sender,recContent,");
			sql.append(" visitorId,addTime ,addTime,customerId,visitorId,localId,status,compId,recType ");
			sql.append(" from DIALOGRECORD_VISITOR  where visitorId=? ");
			
			
			StringBuffer bufferIds = new StringBuffer();
			if(reids != null && reids.size()>0){
				sql.append(" and  recId in ( ");
				// The recIds are written into the SQL text, so {4, 9} appends " and recId in ( 4,9
				// ) ". bufferIds stays empty unless the filter was started.
				for(Long recId : reids){
					if(bufferIds.length()>0){
						bufferIds.append(",");
					}
					bufferIds.append(recId);
				}
				bufferIds.append(" ) ");
			}
			if(bufferIds.length()>0){
				sql.append(bufferIds);
			}
			
			PrintInfoUtil.print("sql 查询微信访客数据：" + sql);

			List<OcOfflineRecordForm> ls = (List<OcOfflineRecordForm>)queryRunner.query(conn,sql.toString(),new String[]{visitorId},new BeanListHandler<OcOfflineRecordForm>(OcOfflineRecordForm.class));
			// The typed bean list is returned through a raw cast to fit the List<Object>
			// signature.
			return (List)ls;
		} catch (Exception e) {
			PrintInfoUtil.print("查询最后一条对话记录", e);
		} finally {
			if (conn != null) {
				pds.closeConnection(conn);
			}
		}
		return null;
	}
}
