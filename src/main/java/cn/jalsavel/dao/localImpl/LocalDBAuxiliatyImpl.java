/*
 * Keeps auxiliary input records (recId, localId, addTime, question, content) in a per-customer
 * local database that the constructor recreates from a template. saveRecord inserts one
 * KSAuxiliatyForm row on a connection supplied by the base class's single, batch and async save
 * paths, and queryList reads the rows matching a localId and recId pair. The single instance is
 * built the first time getInstance is called, so the memory service must already hold customer
 * info by then. execSave does nothing and queryObject returns null.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.frame.from.KSAuxiliatyForm;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 * 辅助输入记录的本地数据库访问<br>
 * 使用单例模式（<b>由静态内部类持有实例</b>）
 */
public class LocalDBAuxiliatyImpl extends LocalDBBaseImpl {
    
    
    
    //单例模式
    private static class TdHolder{  
        /**
         * The holder class is initialised on the first getInstance call, and class initialisation
         * runs once, so this constructor runs once through this path.
         */
        private static LocalDBAuxiliatyImpl instance = new LocalDBAuxiliatyImpl();  
    }
    
    public static LocalDBAuxiliatyImpl getInstance(){
        return TdHolder.instance;
    }
    
    /**
     * 构造函数
     */
    public LocalDBAuxiliatyImpl() {
        // A null customer info or customer id throws here, which stops the singleton from being
        // created.
        BaseCustInfoForm custInfo = LocalSourceCtrl.getInstance().getMemoryService().getCustInfo();
        // The database file is DBPath/compId/(customerId+1100)_AUXILIARY.pdb, so customer id 5
        // gives 1105_AUXILIARY.pdb. openDatabase replaces it with a fresh copy of DBAUXILIARY.dll
        // each time this runs.
        openDatabase(FileUtil.getDBPath()+"/"+custInfo.getBaseCompId()+"/"+(custInfo.getBaseCustomerId().intValue()+1100)+"_AUXILIARY.pdb","/DBAUXILIARY.dll");
    }
    
    @Override
    public void saveRecord(Connection connection,Object obj) throws Throwable {
        try {
            // The SQL is built on the first save and cached in the insertSql field for later calls
            // on this instance.
            if (insertSql == null || "".equals(insertSql)) {
                StringBuffer sql = new StringBuffer();
                sql.append(" insert into AUXILIARY_INPUT ");
                sql.append(" (recId , localId ,addTime ,question ,content )");
                sql.append(" VALUES(?,?,?,?,?) ");
                insertSql = sql.toString();
            }
            // Objects of any other type are skipped without an error and without a row.
            if(obj instanceof KSAuxiliatyForm){
                KSAuxiliatyForm auxForm = (KSAuxiliatyForm)obj;
                // The array order must match the column list above, because the parameters bind by
                // position.
                int i=0;
                Object[] array = new Object[5];
                array[i++] = auxForm.getRecId();
                array[i++] = auxForm.getLocalId();
                // addTime is stored as a timestamp string produced by KSUtil rather than as a date
                // value.
                array[i++] = KSUtil.dateToTimestampString(auxForm.getAddTime());
                array[i++] = auxForm.getQuestion();
                array[i++] = auxForm.getContent();
                queryRunner.update(connection, insertSql, array);
            }

        } catch (SQLException e1) {
            String msg = e1.getMessage();
            // A constraint violation is swallowed, so a record that is already stored is skipped;
            // an SQLException with a null message is also swallowed, because this test is then
            // false.
            if (msg != null && !msg.contains("Abort due to constraint violation")) {
                throw e1;
            }
        } catch (Exception e2) {
            throw e2;
        }
    }
    
    private String insertSql;
    
    /**
     * It is empty, so the base class's synchronous save() writes nothing for this type.
     */
    @Override
    public void execSave(PersonDBManySource dataSource, Object obj,Object form) {
 
    }
 
    
    
    
    @Override
    public Object queryObject(PersonDBManySource dataSource,Map<String, Object> paramMap) {
        return null;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<Object> queryList(PersonDBManySource dataSource,Map<String, Object> paramMap) {
        Connection con = null;
        try {
            String localId = KSUtil.getString(paramMap.get("localId"));
            // A recId that is not a Long throws ClassCastException, which the catch below turns
            // into a null result.
            Long recId = (Long)paramMap.get("recId");
            // It uses the base class's own data source, not the dataSource argument.
            con = getDataSource().getConnection();
            StringBuffer sub = new StringBuffer();
            sub.append("select recId , localId ,addTime ,question ,content ");
            sub.append(" from AUXILIARY_INPUT  where localId=? ");
            sub.append(" and recId=?");
            PrintInfoUtil.print("sql 查询微信访客数据："+sub);
            // BeanListHandler fills KSAuxiliatyForm properties by column name; the double cast
            // turns List<KSAuxiliatyForm> into List<Object>.
            return (List<Object>)(List<?>)queryRunner.query(con, sub.toString(), new BeanListHandler<KSAuxiliatyForm>(KSAuxiliatyForm.class), localId, recId);
            
            
        } catch (Exception e) {
            // Any failure is logged, and the method then returns null rather than an empty list.
            PrintInfoUtil.print("查询最后一条对话记录", e);
        } finally {
            if (con != null) {
                getDataSource().closeConnection(con);
            }
        }
        return null;
    }
    
    

}
