/*
 * Provides the shared machinery for local database DAOs: openDatabase replaces the database file
 * with a copy of a template from the app config path and opens a PersonDBManySource on it.
 * Subclasses supply saveRecord, execSave, queryObject and queryList. saveAsync writes one object
 * in an Eclipse Job, saveAll writes a list on the calling thread in transactions of 500, and
 * saveAllAsync does the same inside a Job. Every path gets its connection from getDataSource,
 * which reopens the database from the remembered dbPath and dllName whenever dataSource is null.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;

import java.io.File;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * PersonDB基础数据.
 */
public abstract class LocalDBBaseImpl {
    
    /**
     * Created without a DataSource, so every call must pass a connection explicitly.
     */
    protected QueryRunner queryRunner = new QueryRunner();
    
    private PersonDBManySource dataSource;
    private String dbPath;
    private String dllName;


    /**
     * Delegates with a null version.
     */
    public void openDatabase(String dbPath, String dllName) {
        openDatabase(dbPath, dllName, null);
    }

    public void openDatabase(String dbPath, String dllName, Integer version) {
        // Remembered so that getDataSource can reopen the same file later.
        this.dbPath = dbPath;
        this.dllName = dllName;

        File dbFile = new File(dbPath);
        if (dbFile.exists()) {
            // If the delete fails, the file still exists, so the else branch below reuses its old
            // contents and only makes it writable.
            boolean isDel = dbFile.delete();//每次先删除已有的数据库文件
            PrintInfoUtil.print("临时删除临时文件 isDel: " + isDel);
        }

        if (!dbFile.exists()) {
            try {
                //创建临时数据文件
                FileUtil.createFile(dbFile);
                // dllName carries its own leading separator, as in "/DBAUXILIARY.dll".
                String dllPath = FileUtil.getAppConfigPath() + dllName;
                //复制DLL模板文件到数据库文件
                FileUtil.copyFile(new File(dllPath), new File(dbFile.getAbsolutePath()));
            } catch (Exception e) {
                PrintInfoUtil.print("创建临时数据库文件出错！file:" + dbPath, e);
                // The partial file is removed and dataSource is left null, so the next
                // getDataSource call tries the whole open again.
                dbFile.delete();
                dataSource = null;
                return;
            }
        } else {
            try {
                if (!dbFile.canWrite()) {
                    PrintInfoUtil.print("数据库为只读状态,强行改成可写状态...");
                    dbFile.setWritable(true);// 数据库(临时文件)设为可写状态,方便数据库写入数据
                }
            } catch (Throwable t) {
                PrintInfoUtil.print(t);
            }
        }

        try {
            // If this throws, the failure is only logged and dataSource keeps its earlier value,
            // which may be null.
            dataSource = new PersonDBManySource(dbPath);
        } catch (Exception e) {
            PrintInfoUtil.print("创建数据库文件", e);
        }
    }

    /**
     * Returns true when the job is scheduled. Errors are only logged on the job
     * thread and the job always reports OK.
     */
    public boolean saveAsync(final Object obj) {
        // A null object schedules nothing.
        if (obj == null) {
            return false;
        }
        Job job = new Job("saveData") {
            protected IStatus run(IProgressMonitor monitor) {
                Connection con = null;
                try {
                    con = getDataSource().getConnection();
                    saveRecord(con, obj);
                } catch (Throwable t) {
                    String msg = t.getMessage();
                    // Constraint violations and other errors are both logged, under different
                    // messages.
                    if (msg != null && msg.contains("Abort due to constraint violation")) {
                        PrintInfoUtil.print("保存访客信息44 " + obj, t);
                    } else {
                        PrintInfoUtil.print("保存访客信息33 " + obj, t);
                    }
                } finally {
                    if (con != null) {
                        getDataSource().closeConnection(con);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
        return true;
    }
    
    public void saveAll(List<?> list) {
        if(list!=null){
            Connection con = null;
            try {
                con = getDataSource().getConnection();
                int pageNum = 0;
                // Auto-commit is turned off so that records are committed in groups; for 1200
                // records the commits happen at 500 and 1000, and the commit after the loop covers
                // the last 200.
                con.setAutoCommit(false);
                for (Object vo : list) {
                    // The per-record catch lets one failing record not stop the batch; a failed
                    // record is not counted in pageNum.
                    try {
                        saveRecord(con, vo);
                        pageNum++;
                        if (pageNum % 500 == 0) {
                            pageNum = 0;
                            con.commit();
                        }
                    } catch (Throwable t) {
                        String msg = t.getMessage();
                        // Constraint violations, meaning records already stored, are skipped
                        // without logging.
                        if (msg == null || !msg.contains("Abort due to constraint violation")) {
                            PrintInfoUtil.print("保存访客信息22", t);
                        }
                    }
                }
                if (pageNum > 0) {
                    con.commit();
                }
                // Reached only when no outer exception occurs; the finally block closes the
                // connection in either case.
                con.setAutoCommit(true);
            } catch (Exception e) {
                PrintInfoUtil.print("保存访客信息11", e);

            } finally {
                if (con != null) {
                    getDataSource().closeConnection(con);
                }
            }
        }
        
    }
    
    /**
     * Performs the same batch work as saveAll, but in a Job, so the call returns at once; a null
     * list schedules nothing.
     */
    public void saveAllAsync(final List<?> list) {
        if(list!=null){
            Job job = new Job("saveData") {
                protected IStatus run(IProgressMonitor monitor) {
                    Connection con = null;
                    try {
                        con = getDataSource().getConnection();
                        int pageNum = 0;
                        con.setAutoCommit(false);
                        for (Object vo : list) {
                            try {
                                saveRecord(con, vo);
                                pageNum++;
                                if (pageNum % 500 == 0) {
                                    pageNum = 0;
                                    con.commit();
                                }
                            } catch (Throwable t) {
                                String msg = t.getMessage();
                                if (msg == null || !msg.contains("Abort due to constraint violation")) {
                                    PrintInfoUtil.print("保存访客信息22", t);
                                }
                            }
                        }
                        
                        if (pageNum > 0) {
                            con.commit();
                        }
                        con.setAutoCommit(true);
                    } catch (Exception e) {
                        PrintInfoUtil.print("保存访客信息11", e);
                    } finally {
                        if (con != null) {
                            getDataSource().closeConnection(con);
                        }
                    }
                    // The Job reports OK even when the batch failed, so errors show only in the
                    // log.
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
        }
        
    }
    
    /**
     * Implementations write obj using the given connection; the callers handle committing and
     * closing it.
     */
    public abstract void saveRecord(Connection connection,Object obj) throws Throwable;
    
    
    /**
     * 保存对象同步方法
     */
    public void save(final Object obj) {
        if (obj == null) {
            return;
        }
        // Passes a null form; what gets saved depends entirely on the subclass's execSave.
        execSave(getDataSource(),obj,null);
    }

    public abstract void execSave(PersonDBManySource dataSource,Object obj,Object form);

    public Object queryObject(Map<String, Object> paramMap) {
        return queryObject(getDataSource(),paramMap);
    }

    public abstract Object queryObject(PersonDBManySource dataSource, Map<String, Object> paramMap);

    public List<Object> queryList(Map<String, Object> paramMap) {
        return queryList(getDataSource(),paramMap);
    }
    
    public abstract List<Object> queryList(PersonDBManySource dataSource, Map<String, Object> paramMap);

    /**
     * synchronized so that concurrent jobs cannot reopen the database at the same time; it can
     * still return null when reopening fails, and the callers' catch blocks then log the resulting
     * exception.
     */
    protected synchronized PersonDBManySource getDataSource() {
        if (dataSource == null) {
            openDatabase(dbPath, dllName);
        }
        return dataSource;
    }

}
