/*
 * Records message delivery and read statuses in five local database files per customer and spreads
 * the writes across them. The constructor builds each file from a template and registers it as a
 * source, and getSource pins each record id to one source in round-robin order. saveStatus and
 * saveStatusList turn dialog forms into status rows as received; markRead and markAllRead set rows
 * to read. All database work runs in background Eclipse jobs, and writers lock on the source
 * object while they use its connection. Each of these entry points catches and logs its errors
 * instead of throwing them to the caller.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.from.KSMessageStatus;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbutils.QueryRunner;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class LocalDBMessageStatusImpl {

    /**
     * Shared instance; getInstance creates it on first call and returns the same object
     * afterwards.
     */
    private static LocalDBMessageStatusImpl instance;

    protected QueryRunner queryRunner;

    /**
     * Registered sources in creation order; the round-robin index in getSource picks from this
     * list.
     */
    private List<PersonDBManySource> dbSources = new ArrayList<PersonDBManySource>();

    /**
     * Sticky mapping from record id to the source chosen for it, so all rows of one record land in
     * the same file.
     */
    private Map<Long, PersonDBManySource> sourcesByRecId = new ConcurrentHashMap<Long, PersonDBManySource>();

    /**
     * Next position in dbSources for an unseen record id; getSource wraps it back to zero once it
     * passes the last source.
     */
    private int rrIndex = 0;

    /**
     * Insert statement, built on the first insertStatus call and reused afterwards.
     */
    private String insertSql = null;

    /**
     * Keys of recId plus localId already marked read by markAllRead; they are kept for the life of
     * the instance, so each key is updated at most once.
     */
    private Set<String> savedKeys = Collections.synchronizedSet(new HashSet<String>());

    public static LocalDBMessageStatusImpl getInstance() {
        if (instance == null)
            instance = new LocalDBMessageStatusImpl();
        return instance;
    }

    public LocalDBMessageStatusImpl() {
        queryRunner = new QueryRunner();
        // The customer info must already be in the memory service, because the file names and
        // directory are derived from it.
        BaseCustInfoForm baseCustInfoForm = LocalSourceCtrl.getInstance().getMemoryService().getCustInfo();
        Integer compId = baseCustInfoForm.getBaseCompId();
        // The base customer id is offset by 1100, so base id 5 gives files 1105_STATE1.pdb through
        // 1105_STATE5.pdb.
        int custId = baseCustInfoForm.getBaseCustomerId() + 1100;
        // Five files, numbered 1 to 5; a file that fails to be created is skipped and never
        // registered, so fewer than five sources may exist.
        for (int i = 1; i < 6; i++) {
            try {
                String fileName = custId + "_STATE" + i + ".pdb";
                createDbFile(compId, custId, fileName);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Creates a fresh database file at <DBPath>/<compId>/<fileName> by copying the
     * DBPERSONSTATE.dll template, then registers it as a source; customerId is not used in the
     * path.
     */
    public void createDbFile(Integer compId, Integer customerId, String fileName) throws Exception {
        StringBuilder builder = new StringBuilder();
        // Example: compId 3 and file 1105_STATE2.pdb give <DBPath>/3/1105_STATE2.pdb.
        builder.append(FileUtil.getDBPath()).append("/").append(compId).append("/").append(fileName);
        String filePath = builder.toString();
        PrintInfoUtil.print("创建微客服数据库文件！file:" + filePath);
        File dbfile = new File(filePath);
        // Any existing file is deleted first, so earlier statuses in that file are discarded on
        // every construction.
        if (dbfile.exists()) {
            dbfile.delete();
        }
        try {
            // 创建数据文件
            FileUtil.createFile(dbfile);
            // 复制文件数据项
            String dbSource = FileUtil.getAppConfigPath() + "/DBPERSONSTATE.dll";
            FileUtil.copyFile(new File(dbSource), new File(dbfile.getAbsolutePath()));

        } catch (Exception e) {
            PrintInfoUtil.print("创建微客服数据库文件出错！file:" + filePath, e);
            // The partial file is removed and a ClientException is thrown, so a failed copy never
            // reaches addSource.
            dbfile.delete();
            throw new ClientException("创建微客服数据库文件出错！");
        }
        try {
            // Making the file writable is best effort; a failure here is only logged and the
            // source is still registered.
            if (!dbfile.canWrite()) {
                PrintInfoUtil.print("微客服数据库为只读状态,强行改成可写状态...");
                dbfile.setWritable(true);
            }
        } catch (Throwable t) {
            PrintInfoUtil.print(t);
        }
        addSource(filePath);
    }

    /**
     * Wraps the path in a new source and appends it to dbSources; its position in the list decides
     * when round-robin selection reaches it.
     */
    private PersonDBManySource addSource(String fileName) {
        PersonDBManySource dbSource = null;
        if (this.dbSources != null) {
            dbSource = new PersonDBManySource(fileName);
            this.dbSources.add(dbSource);
        }
        return dbSource;
    }

    /**
     * Synchronized so the round-robin index and the mapping change together. Example with three
     * sources and rrIndex 0: record 10 gets source 0, 11 gets 1, 12 gets 2, and 13 wraps to source
     * 0; a later call for 10 returns source 0 from the map.
     */
    public synchronized PersonDBManySource getSource(Long recId) throws SQLException, ClassNotFoundException {
        PersonDBManySource dbSource = null;
        if (recId == null) {
            // A null id is treated as record id 0, so every status without an id shares one
            // source.
            dbSource = getSource(0L);
        } else {
            dbSource = sourcesByRecId.get(recId);
            if (dbSource == null) { // 轮询查找
                // With no registered sources, the index is reset to 0 and get(0) throws
                // IndexOutOfBoundsException.
                if (rrIndex > this.dbSources.size() - 1) {
                    rrIndex = 0;
                }
                if (rrIndex < 0) {
                    rrIndex = this.dbSources.size() - 1;
                }
                dbSource = this.dbSources.get(rrIndex);
                sourcesByRecId.put(recId, dbSource);
                rrIndex++;
            }
        }
        return dbSource;
    }

    /**
     * Only TdDialogRecordForm input is stored; any other type is ignored without a log entry.
     */
    public void saveStatus(Object data) {
        try {
            if (data == null)
                return;
            if (data instanceof TdDialogRecordForm) {//对话客服消息
                TdDialogRecordForm obj = (TdDialogRecordForm) data;
                KSMessageStatus status = new KSMessageStatus();
                status.setRecId(obj.getRecId());
                status.setRecType(obj.getRecType());
                status.setLocalId(String.valueOf(obj.getLocalId()));
                status.setCustomerId(obj.getCustomerId());
                status.setMsgType(obj.getMsgType());
                status.setAddTime(new Date());// 添加时间
                // New rows always start in the received state; markRead and markAllRead later move
                // them to read.
                status.setStatus(KSKey.MESSAGESTATUS.STATUS_RECEIVE.label());// 接收成功
                saveAsync(status);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("保存状态数据", e);
        }
    }

    /**
     * Converts each supported form to a received status and hands the list to one background job;
     * an empty or all-unsupported list still schedules a job that does nothing.
     */
    public void saveStatusList(List<?> msgList) {
        try {
            if (msgList == null)
                return;
            List<KSMessageStatus> statusList = new ArrayList<KSMessageStatus>();
            for (Object data : msgList) {
                KSMessageStatus status = new KSMessageStatus();
                if (data instanceof TdDialogRecordForm) {
                    TdDialogRecordForm obj = (TdDialogRecordForm) data;
                    status.setRecId(obj.getRecId());
                    status.setRecType(obj.getRecType());
                    status.setLocalId(String.valueOf(obj.getLocalId()));
                    status.setCustomerId(obj.getCustomerId());
                    status.setMsgType(obj.getMsgType());
                    status.setAddTime(new Date());// 添加时间
                    status.setStatus(KSKey.MESSAGESTATUS.STATUS_RECEIVE.label());// 接收成功
                    statusList.add(status);
                } else if (data instanceof WxVisitorDialogForm) {
                    WxVisitorDialogForm obj = (WxVisitorDialogForm) data;
                    status.setRecId(obj.getBaseRecId());
                    status.setAddTime(new Date());// 添加时间
                    status.setStatus(KSKey.MESSAGESTATUS.STATUS_RECEIVE.label());// 接收成功
                    statusList.add(status);
                }
            }
            saveAsyncList(statusList);
        } catch (Exception e) {
            PrintInfoUtil.print("保存状态数据 list", e);
        }
    }

    /**
     * Inserts one KSMessageStatus row on the caller's connection and leaves committing and
     * releasing to the caller; other object types are ignored.
     */
    public void insertStatus(Connection conn, Object data) throws Throwable {
        try {
            if (insertSql == null) {
                StringBuffer sql = new StringBuffer();
                sql.append(" insert into ").append("DIALOGRECORD_VISITOR ");
                sql.append(" ( recId , status ,recType ,addTime  ,msgType ,localId , customerId)");
                sql.append(" VALUES(?,?,?,?,?,?,?) ");
                insertSql = sql.toString();
            }
            if (data instanceof KSMessageStatus) {
                KSMessageStatus client2PcReturn = (KSMessageStatus) data;
                // The parameter order must match the column list in insertSql: recId, status,
                // recType, addTime, msgType, localId, customerId.
                int i = 0;
                Object[] params = new Object[7];
                params[i++] = client2PcReturn.getRecId();
                params[i++] = client2PcReturn.getStatus();
                params[i++] = client2PcReturn.getRecType();
                // addTime is stored as a timestamp string made by KSUtil, not as a Date object.
                params[i++] = KSUtil.dateToTimestampString(client2PcReturn.getAddTime());
                params[i++] = client2PcReturn.getMsgType();
                params[i++] = client2PcReturn.getLocalId();
                params[i++] = client2PcReturn.getCustomerId();
                queryRunner.update(conn, insertSql, params);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("保存消息状态", e);
        }
    }

    // 后台任务中按数据源分组，把消息状态批量改为已读
    public void markAllRead(final List<?> data) {
        // A null list schedules nothing; otherwise grouping and updates happen in one background
        // job.
        if (data == null)
            return;
        (new Job("updateData") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Map<PersonDBManySource, List<KSMessageStatus>> map = new HashMap<PersonDBManySource, List<KSMessageStatus>>();
                    for (Object obj : data) {
                        KSMessageStatus fromData = new KSMessageStatus();
                        // Elements that are not TdDialogRecordForm still produce a status with a
                        // null record id, which getSource sends to the source of id 0.
                        if (obj instanceof TdDialogRecordForm) {
                            TdDialogRecordForm info = (TdDialogRecordForm) obj;
                            fromData.setRecId(info.getRecId());
                            fromData.setRecType(info.getRecType());
                            fromData.setLocalId(String.valueOf(info.getLocalId()));
                            fromData.setStatus(KSKey.MESSAGESTATUS.STATUS_READ.label());
                        }
                        PersonDBManySource source = getSource(fromData.getRecId());
                        List<KSMessageStatus> fromDataList = map.get(source);
                        if (fromDataList == null) {
                            fromDataList = new ArrayList<KSMessageStatus>();
                            map.put(source, fromDataList);
                        }
                        fromDataList.add(fromData);
                    }
                    for (Map.Entry<PersonDBManySource, List<KSMessageStatus>> entryMap : map.entrySet()) {
                        PersonDBManySource source = entryMap.getKey();
                        List<KSMessageStatus> fromDataList = entryMap.getValue();
                        int i = 0;
                        // One connection per source with auto-commit off, so updates are committed
                        // in batches rather than one by one.
                        Connection conn = source.getConnection();
                        conn.setAutoCommit(false);
                        synchronized (source) { // 加锁
                            for (KSMessageStatus fromData : fromDataList) {
                                try {
                                    Long recId = fromData.getRecId();
                                    String localId = fromData.getLocalId();
                                    // Example: recId 42 with localId "7" gives key "427".
                                    String key = String.valueOf(recId);
                                    if (localId != null) {
                                        key += String.valueOf(localId);
                                    }
                                    // Already processed keys are skipped before the counter moves,
                                    // so they do not count toward a batch of 100.
                                    if (savedKeys.contains(key)) {
                                        continue;
                                    }
                                    savedKeys.add(key);
                                    KSMessageStatus msgStatus = new KSMessageStatus();
                                    msgStatus.setRecId(fromData.getRecId());
                                    msgStatus.setRecType(fromData.getRecType());
                                    msgStatus.setLocalId(String.valueOf(fromData.getLocalId()));
                                    msgStatus.setStatus(KSKey.MESSAGESTATUS.STATUS_READ.label());
                                    updateReadStatus(source, msgStatus);

                                } catch (Exception e) {
                                }
                                i++;
                                // Commits every 100 counted rows; 250 rows commit at 100 and 200,
                                // and the remaining 50 are committed after the loop.
                                if (i % 100 == 0) {
                                    i = 0;
                                    conn.commit();
                                }
                            }
                            if (i > 0) {
                                conn.commit();
                            }
                            // Auto-commit is turned back on before the connection goes back to the
                            // source.
                            conn.setAutoCommit(true);
                            source.releaseConnection(conn);
                        }
                    }
                    map.clear();
                } catch (Exception e) {
                    PrintInfoUtil.print("保存访客信息11", e);
                }
                return Status.OK_STATUS;
            }
        }).schedule();
    }

    // 后台任务中修改单条消息的已读状态
    public void markRead(final Object data) {
        if (data == null)
            return;
        (new Job("") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    if (data instanceof TdDialogRecordForm) {
                        Long recId = ((TdDialogRecordForm) data).getRecId();
                        PersonDBManySource source = getSource(recId);
                        KSMessageStatus msgStatus = new KSMessageStatus();
                        msgStatus.setRecId(recId);
                        // Only the record id and read status are set, because updateReadStatus
                        // uses just these two values.
                        msgStatus.setStatus(KSKey.MESSAGESTATUS.STATUS_READ.label());
                        updateReadStatus(source, msgStatus);
                        // updateReadStatus used this job thread's connection of the source.
                        source.releaseConnection(source.getConnection());
                    }
                } catch (Exception e) {
                    PrintInfoUtil.print("修改消息已读 11", e);
                }
                return Status.OK_STATUS;
            }
        }).schedule();
    }

    /**
     * Sets the status of every row whose recId matches; rows are not told apart by localId. The
     * connection is taken from the source and not released here, so callers release it.
     */
    public void updateReadStatus(PersonDBManySource dbSource, Object data) {
        try {
            Connection conn = dbSource.getConnection();
            if (data instanceof KSMessageStatus) {
                KSMessageStatus msgStatus = (KSMessageStatus) data;

                // Column names are quoted, so they must match the table's case exactly.
                String sql = "update DIALOGRECORD_VISITOR set \"status\"=? where \"recId\"=?";
                int i = 0;
                Object[] params = new Object[2];
                params[i++] = msgStatus.getStatus();
                params[i++] = msgStatus.getRecId();
                queryRunner.update(conn, sql, params);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("修改消息已读", e);
        }
    }

    /**
     * Inserts one status in a background job; it returns false both for null input and after
     * scheduling, so the result does not report success.
     */
    public boolean saveAsync(final Object data) {
        if (data == null)
            return false;
        (new Job("saveData") {
            protected IStatus run(IProgressMonitor monitor) {
                Connection conn = null;
                PersonDBManySource source = null;
                try {
                    if (data instanceof KSMessageStatus) {
                        Long recId = ((KSMessageStatus) data).getRecId();
                        source = getSource(recId);
                        // Locking the source keeps this insert from interleaving with a batch job
                        // holding the same source.
                        synchronized (source) {
                            conn = source.getConnection();
                            insertStatus(conn, data);
                        }
                    }
                } catch (Throwable t) {
                    String msg = t.getMessage();
                    // Messages with the constraint-violation text are logged under a separate tag
                    // from other failures.
                    if (msg != null && msg.contains("Abort due to constraint violation")) {
                        PrintInfoUtil.print("保存访客信息44 " + data, t);
                    } else {
                        PrintInfoUtil.print("保存访客信息33 " + data, t);
                    }
                } finally {
                    // The connection is released in finally, so it goes back to the source whether
                    // or not the insert failed.
                    if (conn != null && source != null) {
                        source.releaseConnection(conn);
                    }
                }

                return Status.OK_STATUS;
            }
        }).schedule();
        return false;
    }

    /**
     * Groups statuses by their assigned source in a background job, then inserts each group over
     * one connection in batches of 100; elements that are not KSMessageStatus are skipped.
     */
    public void saveAsyncList(final List<?> data) {
        if (data != null) {
            Job job = (new Job("saveData") {
                protected IStatus run(IProgressMonitor monitor) {

                    try {
                        Map<PersonDBManySource, List<KSMessageStatus>> map = new HashMap<PersonDBManySource, List<KSMessageStatus>>();
                        for (Object obj : data) {
                            if (obj instanceof KSMessageStatus) {
                                KSMessageStatus fromData = (KSMessageStatus) obj;
                                PersonDBManySource source = getSource(fromData.getRecId());
                                List<KSMessageStatus> fromDataList = map.get(source);
                                if (fromDataList == null) {
                                    fromDataList = new ArrayList<KSMessageStatus>();
                                    map.put(source, fromDataList);
                                }
                                fromDataList.add(fromData);
                            }
                        }
                        for (Map.Entry<PersonDBManySource, List<KSMessageStatus>> entryMap : map.entrySet()) {
                            PersonDBManySource source = entryMap.getKey();
                            List<KSMessageStatus> fromDataList = entryMap.getValue();
                            int i = 0;
                            Connection conn = source.getConnection();
                            conn.setAutoCommit(false);

                            // The source is locked for the whole batch, so single inserts from
                            // saveAsync on the same source wait until the batch finishes.
                            synchronized (source) { // 加锁
                                for (KSMessageStatus fromData : fromDataList) {
                                    try {
                                        insertStatus(conn, fromData);
                                    } catch (Throwable t) {
                                    }
                                    i++;
                                    // Same batching as in markAllRead: a commit every 100 rows,
                                    // then one final commit for any remainder.
                                    if (i % 100 == 0) {
                                        i = 0;
                                        conn.commit();
                                    }
                                }
                                if (i > 0) {
                                    conn.commit();
                                }
                                conn.setAutoCommit(true);
                                source.releaseConnection(conn);
                            }
                        }
                        map.clear();
                    } catch (Exception e) {
                        PrintInfoUtil.print("保存访客信息11", e);
                    }
                    return Status.OK_STATUS;
                }
            });
            job.schedule();
        }
    }
}
