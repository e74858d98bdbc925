/*
 * Records named UI events in a local statistics database file and periodically posts them to a
 * server, deleting the rows the server accepts. The constructor starts database setup in a
 * background Job and schedules a repeating timer task that calls uploadStatistics(null). Each
 * upload reads every pending row, posts them as one JSON request, and deletes exactly the ids it
 * sent once the reply carries code 8. recordEvent and recordEventWithCustomer filter event ids
 * against PCNewBuryDotkeys and save matching ones asynchronously. initDatabase and getDbSource are
 * both synchronized on this instance, so lazy setup cannot overlap the constructor's setup Job.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSStatisticsFrom;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 本地的统计数据
 *
 */
@SuppressWarnings("unchecked")
public class LocalStatisticsImpl {

    /**
     * 静态内部类持有单例
     */
    private static class TdHolder {
        /**
         * Class initialization of the holder runs once, on the first getInstance call, so every
         * getInstance caller shares this one lazily built instance.
         */
        private static LocalStatisticsImpl instance = new LocalStatisticsImpl();
    }

   public static LocalStatisticsImpl getInstance() {
        return TdHolder.instance;
   }
   private QueryRunner queryRunner;
   private Timer timer;
   private PersonDBManySource dbSource;
   /**
    * MD5 hash of the CPU id and MAC string; it is sent as deviceId with each upload and stored in
    * every saved row.
    */
   private String deviceId = "";

   /**
    * Built on the first insert and reused by saveEvent and insertEvent, so both use the same
    * column order.
    */
   private String insertSql;

   /**
    * Counts failed uploads of a leftover database file; it is never reset, so after three failures
    * the file is no longer deleted and rebuilt.
    */
   private int uploadFailCount = 0;

   /**
    * Database setup runs on a Job while the timer is scheduled right away; the first upload fires
    * one full interval later, and getDbSource covers the case where setup has not finished by
    * then.
    */
   public LocalStatisticsImpl() {
       super();
       this.deviceId = MD5.MD5Encode(SystemProcess.getCpuidAndMacs());

       this.queryRunner = new QueryRunner();

       ( new Job("LocalStatisticsImpl"){
             @Override
             protected IStatus run(IProgressMonitor arg0) {
                 try {

                     initDatabase();

                 } catch (Exception e) {
                     PrintInfoUtil.print("初始化数据时",e);
                 }
                 return Status.OK_STATUS;
             }
        }).schedule();

       // Reuses the shared timer from KSUtil; purge only drops cancelled tasks from its queue and
       // does not stop other scheduled tasks.
       if(timer==null)timer = KSUtil.getVisitorTime();
       timer.purge();
       TimerTask tt = new TimerTask() {
           public void run() {
               uploadStatistics(null);
           }
       };

       // Milliseconds: 90 seconds normally, 30 seconds when the console flag is set.
       int intervalTime = 90 * 1000;
       if(KS.isconoleShow){  //调式
           intervalTime = 30 * 1000;
       }

       // Delay and period are equal, so with 90000 the first upload runs after 90 s and then every
       // 90 s.
       timer.schedule(tt, intervalTime,intervalTime);
   }

   /**
    *  初始化数据库
    *    void
    */
   private synchronized void initDatabase() {

       String file = FileUtil.getFilePath() + "/count/dbStatistics";
       File db = new File(file);
       if (db.exists()) {
           // A file of 0 or 1 bytes holds no rows worth sending; a larger one still holds events
           // from an earlier run, which are uploaded synchronously before the file is deleted.
           if( db.length() > 1 ){ //不是重新编号的临时文件  提交一次数据
               uploadStatistics(file);
           }
           // The file is deleted even when its upload failed, so its rows are discarded and a
           // fresh copy of the template takes its place.
           boolean isDel = db.delete();
           PrintInfoUtil.print(" 统计数据删除临时文件 isDel: " +isDel);
       }
       // The file still exists here only if the delete failed; in that case the else branch keeps
       // the old file and only makes it writable.
       if (!db.exists()) {
           try {
               FileUtil.createFile(db);

             //复制文件
               String config_SMtools = FileUtil.getAppConfigPath() + "/DBSTATISTICS.dll";
                // The new database is a copy of the DBSTATISTICS.dll template from the config
                // path, which must already contain the OC_DEVICE table that the queries use.
                FileUtil.copyFile(new File(config_SMtools), new File(db.getAbsolutePath()));

           } catch (Exception e) {
               PrintInfoUtil.print("创建常用数据库文件出错！file:" + file, e);
               // Removing the half-made file lets the next initDatabase call start the copy again.
               db.delete(); //删除重新生成
           }
       } else {
           try {
               if (!db.canWrite()) {
                   PrintInfoUtil.print("常用数据库为只读状态,强行改成可写状态...");
                   db.setWritable(true);
               }

           } catch (Throwable e) {
               PrintInfoUtil.print(e);
           }
       }

       try {
           // If this throws, dbSource stays null and the next getDbSource call repeats the whole
           // setup, including the upload and delete of any existing file.
           this.dbSource = new PersonDBManySource(file);
       } catch (Exception e) {
           PrintInfoUtil.print("创建统计数据库文件", e);
       }


   }

   /**
    * 批量保存
    * @param list
    *    void
    */
   public void saveBatch(List<KSStatisticsFrom> list){
       // A null list is ignored; an empty list opens a connection but commits nothing.
       if(list == null)return;
       Connection conn = null;
       try {
           int count = 0;
           conn = this.getDbSource().getConnection();
           // Inserts are committed in blocks of 500; for 1203 rows, commits happen after rows 500
           // and 1000, and the final 203 are committed after the loop.
           conn.setAutoCommit(false); // 设置手动提交

           for (KSStatisticsFrom from : list) {
               try {
                   this. insertEvent( conn,  from);

                   count++;
                   if (count % 500 == 0) {
                       count = 0;
                       conn.commit();
                   }

               } catch (Exception e) {
                   // A failing row is logged and skipped, and the loop goes on with the next row
                   // in the same transaction.
                   PrintInfoUtil.print("保存常用常用语分类22", e);
               }

           }
           if (count > 0) {
               conn.commit();
           }

           // Auto-commit is restored before the connection goes back to the source; if an error
           // skips this line, the connection is returned in manual-commit mode.
           conn.setAutoCommit(true); // 设置自动提交
       } catch (Exception e) {
           PrintInfoUtil.print("保存点击的次数 1", e);
           return;
       } finally {
           if (conn != null)
               this.getDbSource().closeConnection(conn);
       }

   }
   public void saveEvent(KSStatisticsFrom from){
        if (KSUtil.isEmpty(insertSql)) {
            insertSql = "insert into OC_DEVICE" + KSUtil.getTableColumnParms("id,compId,siteId,customerId,addTime,deviceId,eventId,eventName,eventValue,curVersion")
             + " VALUES(?,?,?,?,?,?,?,?,?,?)";
        }
        Connection conn = null;
        try {

            conn = this.getDbSource().getConnection();
            // With no connection, the event is dropped without a log entry.
            if (conn == null)
                return;
            PrintInfoUtil.print("sql  保存点击的次数："+insertSql +"  eventid:"+from.getEventId());
            int j = 0;
            // The order must match the column list in insertSql; the compId column takes
            // getBaseCompId, and addTime is stored as a timestamp string.
            Object[] param = new Object[10];
            param[j++] = from.getId();
            param[j++] = from.getBaseCompId();
            param[j++] = from.getSiteId();
            param[j++] = from.getCustomerId();
            param[j++] =  KSUtil.dateToTimestampString(from.getAddTime()) ;
            param[j++] = from.getDeviceId();
            param[j++] = from.getEventId();
            param[j++] = from.getEventName();
            param[j++] = from.getEventValue();
            param[j++] = from.getCurVersion();

            this.queryRunner.update(conn, insertSql, param);

        } catch (Exception e) {
            PrintInfoUtil.print("保存公司点击的次数", e);
            return;
        } finally {
            if (conn != null) {
                this.getDbSource().closeConnection(conn);
            }
        }

   }

   /**
    * Same insert as saveEvent but on the caller's connection, so the caller controls commits;
    * exceptions are thrown so saveBatch can skip a failing row.
    */
   public void insertEvent(Connection conn,KSStatisticsFrom from) throws Exception{
       if (KSUtil.isEmpty(insertSql)) {
           insertSql = "insert into OC_DEVICE" + KSUtil.getTableColumnParms("id,compId,siteId,customerId,addTime,deviceId,eventId,eventName,eventValue,curVersion")
               + " VALUES(?,?,?,?,?,?,?,?,?,?)";
       }

       if (conn == null)
           return;
       PrintInfoUtil.print("sql  保存点击的次数："+insertSql );
       int j = 0;
       Object[] param = new Object[10];
       param[j++] = from.getId();
       param[j++] = from.getBaseCompId();
       param[j++] = from.getSiteId();
       param[j++] = from.getCustomerId();
       param[j++] =  KSUtil.dateToTimestampString(from.getAddTime()) ;
       param[j++] = from.getDeviceId();
       param[j++] = from.getEventId();
       param[j++] = from.getEventName();
       param[j++] = from.getEventValue();
       param[j++] = from.getCurVersion();

       this.queryRunner.update(conn, insertSql, param);


   }

   /**
    *  查出所有点击数据的ids 用于删除
    * @return
    *    List<Long>
    */
   public List<Long> queryEventIds(PersonDBManySource s){
       Connection conn = null;
       PreparedStatement ps = null;
       ResultSet rs = null;
       try {
           if(s ==null){
               s= this.getDbSource();
           }
           conn = s.getConnection();

           StringBuilder sss = new StringBuilder();
           sss.append("select id  from OC_DEVICE ");
           String sql = sss.toString();
           PrintInfoUtil.print("sql 查询点击数据："+ sql);



           ps = conn.prepareStatement(sql);
           rs = ps.executeQuery();
           List<Long> idList = new ArrayList<>();
           while (rs.next()) {
               idList.add(rs.getLong(1));
           }

           return idList;
       } catch (Exception e) {
           return null;
       } finally {
           try {
               if (rs != null)rs.close();
               if (ps != null)ps.close();
           } catch(Exception e) {

           }
           // The connection goes back to the source that opened it, which is the main one when the
           // argument was null.
           if (conn != null) {
               s.closeConnection(conn);
           }
       }
   }

   /**
    * 查询待上传的统计数据
    * @param s
    * @return
    *    List<KSStatisticsFrom>
    */
   public List<KSStatisticsFrom> queryPendingEvents(PersonDBManySource s) {
       Connection conn = null;
       try {
           if(s ==null){
               s= this.getDbSource();
           }
           conn = s.getConnection();
           StringBuilder sss = new StringBuilder();
           sss.append("	select id, eventId, curVersion,  addTime, compId, customerId ");
           sss.append(" from OC_DEVICE   ");
           String sql = sss.toString();
           PrintInfoUtil.print("sql 查询发送到服务器的数据："+sql);


           BeanListHandler<KSStatisticsFrom> rsh = new BeanListHandler<KSStatisticsFrom>(KSStatisticsFrom.class);
           List<KSStatisticsFrom> list = this.queryRunner.query(conn, sql, rsh);

           return list;
       } catch (Exception e) {
           PrintInfoUtil.print("查询点击数据 11", e);
           return null;
       } finally {
           if (conn != null) {
               s.closeConnection(conn);
           }
       }
   }


   /**
    * 删除已经提交成功的数据
    * @param s
    * @param idList 要删除的数据 ID
    *    void
    */
   public void deleteEvents(PersonDBManySource s,List<Long> idList){
       // Null or empty id lists return before any connection is opened.
       if(idList ==null || idList.size()<1 )return;
       Connection conn = null;
       try {
           if(s ==null){
               s= this.getDbSource();
           }
           conn = s.getConnection();

           int count = 0;
           StringBuilder sql = new StringBuilder();
         
           conn.setAutoCommit(false); // 设置手动提交

           // Ids are joined into IN lists of up to 500; 1203 ids give three deletes of 500, 500
           // and 203, each committed on its own.
           for (Long id : idList) {
               try {
                   sql.append(id).append(",");//分批删除

                   count++;
                   if (count % 500 == 0) {
                       count = 0;
                       String _sql = sql.toString();
                       // Cutting the last character drops the trailing comma, and the added
                       // parenthesis closes the IN list opened in the update string; the ids are
                       // longs, so they are joined as plain numbers.
                       _sql = _sql.substring(0, sql.length() - 1) + ")";
                       this.queryRunner.update(conn, "delete from OC_DEVICE where id in ("+_sql);

                       conn.commit();
                       // Clearing the builder starts the next block empty, so no id is deleted
                       // twice.
                       sql.setLength(0);
                   }

               } catch (Exception e) {
                   PrintInfoUtil.print("保存常用常用语分类22", e);
               }

           }
           if (count > 0) {
               String _sql = sql.toString();
               _sql = _sql.substring(0, sql.length() - 1) + ")";
               this.queryRunner.update(conn, "delete from OC_DEVICE where id in ("+_sql);
               conn.commit();
           }

           conn.setAutoCommit(true); // 设置自动提交
       } catch (Exception e) {
           PrintInfoUtil.print("删除点击的数据", e);
           return;
       } finally {
           if (conn != null) {
               s.closeConnection(conn);
           }
       }
   }

   /**
    *  上传统计数据----查数据库中
    * void
    */
   public void uploadStatistics(String tempDBfile){

       // A non-null path means a leftover file from an earlier run; it is read through its own
       // source, in the caller's thread, and never via dbSource.
       if(tempDBfile !=null){ //只是发送数据到服务器
           PersonDBManySource s = null;
           try {
               s = new PersonDBManySource(tempDBfile);
               List<KSStatisticsFrom> list = this.queryPendingEvents(s);
               List<Long> idList = idsOf(list);
               // isNextTime true allows postEvents one immediate retry.
               if (idList != null && idList.size() > 0 && list != null) {
                   postEvents(s, idList, list,true);
               }
           } catch (Exception e) {
               // Query and post catch their own errors, so this block mostly sees failures to open
               // the file; on the first two failures the file is deleted and initDatabase builds a
               // fresh copy from the template.
               this.uploadFailCount++;
               PrintInfoUtil.print("上传统计数据 11 ", e);
               File db = new File(tempDBfile);
               if (db.exists() && this.uploadFailCount < 3) { //重新生成
                   db.delete();
                   initDatabase();
               }
           }

       }else{
           (new Job("uploadStatisticsData") {

             @Override
             protected IStatus run(IProgressMonitor arg0) {
                try {
                    // dbSource may still be null here if setup has not finished;
                    // queryPendingEvents and deleteEvents then fall back to getDbSource.
                    List<KSStatisticsFrom> list = LocalStatisticsImpl.this.queryPendingEvents(dbSource);
                    List<Long> idList = idsOf(list);
                    if(idList !=null && idList.size() >0 && list !=null){
                        postEvents(dbSource, idList, list,true);
                    }
                } catch (Exception e) {
                    PrintInfoUtil.print("上传统计数据 22", e);
                }
                 return Status.OK_STATUS;
             }
           }).schedule();
       }





   }

   /**
    * 上传点击的数据----发送http请求
    * @param idList
    * @param list
    *    void
    */
   public void postEvents(PersonDBManySource s,List<Long> idList,List<KSStatisticsFrom> list,boolean isNextTime){
       // list and idList come from the same query, so each posted record has its id in idList.
       if(idList ==null || idList.size()<1 )return;


            String url = "";
            try {
                PrintInfoUtil.print(" 上传统计数据: "+idList.size());
                JSONArray datas = new JSONArray();
                JSONObject map = null;
                for (KSStatisticsFrom from : list) {
                    map = new JSONObject();
                    map.put("eventId",from.getEventId());
                    map.put("curVersion", from.getCurVersion());
                    // Only five fields per row are sent; the row id stays local and is used only
                    // for the delete.
                    map.put("addTime", KSUtil.dateToTimestampString(from.getAddTime()));
                    map.put("compId", from.getBaseCompId());
                    map.put("customerId", from.getCustomerId());
                    datas.add(map);
                }

                JSONObject params = new JSONObject();
                params.put("deviceId", this.deviceId);
                params.put("data", datas);
                params.put("version", "1.0");


                  url = Httptools.getUrlEventra() ;
                  url = url + "/manage/addburiedpoint.do";

                  Object result = Httptools.excutePostWithJson(url,  JSONObject.fromObject(params).toString());

                  // Any reply code other than 8 is thrown as a ServerException, so the rows are
                  // kept.
                  KsMessage body = FastjsonUtils.newInstance().gsonToBean(KSUtil.getString(result),KsMessage.class);
                  if (body.getCode() != 8)
                      throw new ServerException(body.getCode());    //服务器错误


              //删除数据
               deleteEvents( s, idList);


            } catch (ServerException se) {
                // A server-side rejection is not retried; the rows stay in the table and are sent
                // again on the next timer run.
                PrintInfoUtil.print("上传统计数据 url: "+url, se);
                Httptools.getJwtEventraJwt(null);

            } catch (Throwable t) {
                PrintInfoUtil.print("上传统计数据 url: "+url, t);
              //提交失败的要 再提交一次
                if (idList != null && idList.size() > 0 && isNextTime) { //要重新提交的数据 只能重新提交一次
                    postEvents(s, idList, list, false);
                }
            }


   }

   /**
    *  记录点击的次数
    * @param eventId
    * @param eventName
    * @param eventValue
    *    void
    */
   public void recordEvent(final String eventId,final String eventName,final String eventValue){
       try {
           // The customer info is fetched once and cached; while it is still null, every call asks
           // the memory service again.
           if(custInfo==null){
               custInfo = LocalSourceCtrl.getInstance().getMemoryService().getCustInfo();
           }

           recordEventWithCustomer(eventId,eventName,eventValue,custInfo);
       } catch (Exception e) {
           PrintInfoUtil.print("记录点击次数", e);
       }
   }

   private BaseCustInfoForm custInfo;

   /**
    *   记录带客服信息的点击次数
    * @param eventId
    * @param eventName
    * @param eventValue
    * @param customer
    *    void
    */
   public void recordEventWithCustomer(final String eventId,final String eventName,final String eventValue,final BaseCustInfoForm customer){

       // Null or empty event ids are dropped at once.
       if(eventId == null || "".equals(eventId)) return;

       boolean isFound = true;
       // isFound stays true only when no PCNewBuryDotkeys constant has exactly this name, and such
       // events are not recorded.
       PCNewBuryDotkeys[] buryKeys = PCNewBuryDotkeys.values();
       for(PCNewBuryDotkeys key :buryKeys){
           if(key.name().equals(eventId)){//能匹配的 用于控制
               isFound = false;
               break;
           }
       }
       if(isFound) return;



       (new Job("onEvent") {

             @Override
             protected IStatus run(IProgressMonitor arg0) {
                try {
                    KSStatisticsFrom from = new KSStatisticsFrom();
                    // The current time in milliseconds, raised past the last id handed out,
                    // serves as the row id that deleteEvents later removes.
                    from.setId(nextEventId()); //long

                    // Without a customer, compId and customerId stay unset in the row.
                    if(customer!=null){
                        from.setCompId(customer.getBaseCompId());
                        from.setCustomerId(customer.getBaseCustomerId());
                    }
                    from.setEventId(eventId);
                    from.setEventName(eventName);
                    from.setEventValue(eventValue);

                    from.setAddTime(new Date());

                    from.setDeviceId(deviceId);
                    // The version string is fixed here, so every recorded row carries this value.
                    from.setCurVersion( "7.09.46" );
                    // Each event is one row saved through saveEvent on its own connection.
                    saveEvent(from);

                } catch (Exception e) {
                    PrintInfoUtil.print(" onEvent 记录点击次数", e);
                }
                 return Status.OK_STATUS;
             }
         }).schedule();
   }

    /**
     * Returns the ids of the given rows, or null when the rows are null.
     */
    private List<Long> idsOf(List<KSStatisticsFrom> list) {
        if (list == null) return null;
        List<Long> ids = new ArrayList<>();
        for (KSStatisticsFrom from : list) {
            // Ids are taken in list order, matching the rows that postEvents sends.
            ids.add(from.getId());
        }
        return ids;
    }

    /**
     * The last id handed out; nextEventId keeps ids strictly increasing even when several events
     * share one millisecond.
     */
    private long lastEventId = 0;

    /**
     * Two calls in the same millisecond 1000 return 1000 and 1001; a later call at real time 1001
     * then returns 1002. Synchronization makes every id unique within this instance.
     */
    private synchronized long nextEventId() {
        long now = System.currentTimeMillis();
        if (now <= lastEventId) now = lastEventId + 1;
        lastEventId = now;
        return now;
    }

    /**
     * dbSource stays null until setup succeeds, so every call made before then runs initDatabase
     * again.
     */
    private synchronized PersonDBManySource getDbSource() {
        if (this.dbSource == null) {
            initDatabase();
        }
        return dbSource;
    }
}
