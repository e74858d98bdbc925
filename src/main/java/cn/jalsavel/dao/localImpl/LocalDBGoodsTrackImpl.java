/*
 * Keeps a local store of e-commerce goods browsing tracks, history tracks and goods details,
 * spread over several small database files for the current customer. The constructor builds each
 * file from a template and appends one PersonDBManySource per file to sources. sourceFor then
 * gives each vipId a source in round-robin order and caches that choice in vipSourceMap, so later
 * writes and reads for the same visitor reach the same file. The save, update and query methods
 * borrow a connection from that source, run a DbUtils QueryRunner statement, log exceptions rather
 * than throwing them, and release the connection in finally.
 */
package cn.jalsavel.dao.localImpl;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.ec.EcGoodsInfoForm;
import cn.jalsavel.web.form.ec.EcGoodsTrackForm;
import cn.jalsavel.web.form.ec.OcEcGoodsTrackForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 * 商品足迹本地缓存
 *
 */
public class LocalDBGoodsTrackImpl {

    /**
     * Lazily created shared instance; the constructor still has to build every file, so
     * getInstance should not run before LocalSourceCtrl can supply the customer info.
     */
    private static LocalDBGoodsTrackImpl instance;

    public static LocalDBGoodsTrackImpl getInstance() {
        if (instance == null)
            instance = new LocalDBGoodsTrackImpl();
        return instance;
    }

    /**
     * Slot in sources that the next new vipId gets in sourceFor; it moves forward by one on each
     * new assignment and wraps to 0 past the end.
     */
    private int sourceIndex = 0;
    private MySetupDao setupDao;
    //数据库源
    private List<PersonDBManySource> sources = new ArrayList();
    LocalMemoryService localMemoryService;
    /**
     * Maps each vipId to its assigned source. A visitor keeps the same file for the life of this
     * object, which is why a source can be looked up again by vipId to release a connection.
     */
    private Map<Long, PersonDBManySource> vipSourceMap = new ConcurrentHashMap<Long, PersonDBManySource>();
    private QueryRunner queryRunner = new QueryRunner();
    /**
     * Static, so the file count in the stored config is raised at most once per process, on the
     * first locked-database error handled by handleDbException.
     */
    private static boolean microNumAdjustable = true;
    /**
     * Cached result of defaultSource(), used for calls whose form or vipId is null.
     */
    private PersonDBManySource defaultSource;
    //商品足迹插入sql
    private String goodsTrackInsertSql;
    //历史商品足迹
    private String historyTrackInsertSql;
    //商品足迹修改
    private String trackUpdateSql;
    //商品信息
    private String goodsInfoInsertSql;

    /**
     * Reads the configured number of micro databases and builds one temporary file per number for
     * the current customer. Every file is recreated, so any earlier tracks on disk are discarded.
     */
    public LocalDBGoodsTrackImpl() {
        setupDao = MySetupDao.newInstance();
        //微型数据库数量
        int microNum = KSUtil.getInt(setupDao.getBaseConfigValue("drisirMicroNum"));
        // A value below 2, including an unreadable one that KSUtil.getInt turns into a small
        // number, is raised to 2 and written back to the config so the next start reads the same
        // value.
        if (microNum < 2) {
            microNum = 2;
            setupDao.saveBaseConfigValue("drisirMicroNum", String.valueOf(microNum));
        }

        // 当前客户信息
        PcCustomerInfo info = LocalSourceCtrl.getInstance().getMemoryService().getCustomerInfo();

        // Example: customerId 5 gives appId 1105, and with microNum 2 the loop creates files named
        // from "1105_1" and "1105_2".
        Integer appId = info.getCustomerId().intValue() + 1100;
        for (int i = 1; i <= microNum; i++) {
            String appName = appId + "_" + i;
            Integer compId = info.getCompId();
            // A failure on one file is only logged, so the loop goes on and sources can end up
            // with fewer entries than microNum.
            try {
                // 新建临时微型PDB
                createTempDb(compId, appId, KSUtil.getString(appName));
            } catch (Exception e) {
                PrintInfoUtil.print("创建电商版轨迹临时库" + appName, e);
            }
        }
    }

    // 新建临时微型PDB
    public boolean createTempDb(Integer compId, Integer appId, String appName) throws Exception {
        // Calls the full variant with reBuild true, so a malformed file gets one more rebuild
        // attempt.
        return createTempDb(compId, appId, appName, true);
    }

    // 新建临时微型PDB compId:公司id appName:微型PDB的名称
    public boolean createTempDb(Integer compId, Integer appId, String appName, boolean reBuild) throws Exception {
        // Only the nested retry assigns this flag.
        boolean needInit = false;
        StringBuilder sb = new StringBuilder();
        //拼接出pdb存放的路径加公司id
        sb.append(FileUtil.getDBPath()).append("/").append(compId).append("/")
                .append(appName).append("EC.pdb");
        // Example: compId 3 and appName "1105_1" give <DB path>/3/1105_1EC.pdb.
        String filePath = sb.toString();
        //创建pdb文件
        PrintInfoUtil.print("创建常用数据库文件！file:" + filePath);
        File file = new File(filePath);
        // Any old file is deleted first, so the copy below always starts from the template and
        // never from earlier data.
        if (file.exists()) {
            file.delete();
        }
        // If creating the file or copying the template fails, the partial file is removed and a
        // ClientException is thrown. The constructor catches and logs it.
        try {
            //创建文件
            FileUtil.createFile(file);
            //模板pdb路径
            String tplPath = FileUtil.getAppConfigPath() + "/DBDISSIR.dll";
            //把模板pdb复制到创建的路径下
            FileUtil.copyFile(new File(tplPath), new File(file.getAbsolutePath()));
        } catch (Exception e) {
            PrintInfoUtil.print("创建常用数据库文件出错！file:" + filePath, e);
            //删除文件
            file.delete();
            throw new ClientException("创建常用数据库文件出错！");
        }
        // The copied template may keep a read-only flag. A failure to change it is logged and
        // ignored, and the source is still created.
        try {
            if (!file.canWrite()) {
                PrintInfoUtil.print("常用数据库为只读状态,强行改成可写状态...");
                //修改文件状态为writeable
                file.setWritable(true);
            }
        } catch (Throwable e) {
            PrintInfoUtil.print(e);
        }
        //创建数据源
        PersonDBManySource currentSource = createSource(filePath);
        // If initialisation reports a malformed disk image, the file is deleted and rebuilt once,
        // because the nested call passes reBuild false. Any other error is only logged.
        try {
            //初始化数据库
            initSource(currentSource);
        } catch (Exception e) {
            PrintInfoUtil.print("创建常用数据库文件", e);
            //数据库文件损坏时删除
            String msg = e.getMessage();
            if (msg != null && msg.contains("The database disk image is malformed")) {
                // 删除文件
                file.delete();
                if (sources != null) {
                    sources.remove(filePath);
                }
                // 再重建一次临时库吧
                if (reBuild) {
                    // The nested call runs with reBuild false, so there is at most one extra
                    // attempt per file.
                    needInit = createTempDb(compId, appId, appName, false);
                }
            }
        }
        return needInit;
    }

    //初始化PersonDBManySource
    private PersonDBManySource createSource(String initFilePath) {
        // Each new source is appended to sources. Its position in the list is the slot that
        // sourceFor hands out round-robin.
        PersonDBManySource newSource = null;
        if (sources != null) {
            newSource = new PersonDBManySource(initFilePath);
            sources.add(newSource);
        }
        return newSource;
    }

    //PersonDBManySource初始化
    private void initSource(PersonDBManySource ds) {
    }

    /**
     * Inserts one current track into the visitor's source. Because vipSourceMap keeps the
     * assignment, calling sourceFor(egt) again in finally returns the same source, and the
     * connection goes back to the pool it came from.
     */
    public void saveGoodsTrack(EcGoodsTrackForm egt) {
        if (egt == null)
            return;
        Connection con = null;
        try {
            con = sourceFor(egt).getConnection();
            insertGoodsTrack(con, egt);
            // Auto-commit is set to true after the insert. A locked-file error instead goes to
            // handleDbException before it is logged.
            con.setAutoCommit(true);
        } catch (Exception e) {
            handleDbException(e);
            PrintInfoUtil.print("保存访客足迹", e);
        } finally {
            if (con != null) {
                sourceFor(egt).releaseConnection(con);
            }
        }
    }

    /**
     * Groups the tracks by the source their vipId maps to, then writes each group through that
     * source's own connections, so one visitor's rows never go to another file. A failure on one
     * row is logged, and the loop moves on to the next row.
     */
    public void saveGoodsTracks(List<EcGoodsTrackForm> list) {
        if (list == null)
            return;
        try {
            // A HashMap keyed by source works here because sourceFor hands back the same object
            // for a given vipId, so the rows of a source end up in one list.
            Map<PersonDBManySource, List<EcGoodsTrackForm>> map = new HashMap();
            //按数据源分组放到Map中
            for (EcGoodsTrackForm egf : list) {
                PersonDBManySource ds = sourceFor(egf.getVipId());
                List<EcGoodsTrackForm> currlist = map.get(ds);
                if (currlist == null) {
                    currlist = new ArrayList();
                    map.put(ds, currlist);
                }
                currlist.add(egf);
            }

            // num counts inserts within one source's group. Each row borrows its own connection,
            // turns off auto-commit, commits and restores auto-commit before it is released.
            Iterator entries = map.entrySet().iterator();
            Map.Entry entry;
            while (entries.hasNext()) {
                entry = (Map.Entry) entries.next();
                PersonDBManySource ds = (PersonDBManySource) entry.getKey();
                List<EcGoodsTrackForm> currlist = (List<EcGoodsTrackForm>) entry.getValue();
                //save
                int num = 0;
                for (EcGoodsTrackForm egf : currlist) {
                    Connection con = null;
                    try {
                        con = ds.getConnection();
                        con.setAutoCommit(false);
                        insertGoodsTrack(con, egf);
                        num++;
                        if (num % 300 == 0) {
                            num = 0;
                            con.commit();
                        }
                        if (num > 0) {
                            con.commit();
                        }
                        con.setAutoCommit(true);
                    } catch (Exception e) {
                        handleDbException(e);
                        PrintInfoUtil.print("保存访客足迹 22", e);
                    } finally {
                        if (con != null) {
                            ds.releaseConnection(con);
                        }
                    }
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print("保存访客足迹11", e);
        }
    }

    /**
     * Builds the 13-column insert for ECGOODS_TRACK once and caches it in goodsTrackInsertSql.
     * Later calls reuse the cached string.
     */
    private void insertGoodsTrack(Connection con, EcGoodsTrackForm egt) throws Exception {

        String sql;
        // The column list passed to KSUtil.getTableColumnParms and the number of "?" markers must
        // both stay at 13 and keep the order of the args array filled below.
        if (KSUtil.isEmpty(goodsTrackInsertSql)) {
            sql = "insert into ECGOODS_TRACK" + KSUtil.getTableColumnParms(
                    "trackId,recId,vipId,goodsId,goodsNo,goodsName,goodsPrice,goodsPhoto,goodsLinks,lastReadTime,askNum,siteId,dataId");
            sql += " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            //缓存起来
            goodsTrackInsertSql = sql;
        } else {
            sql = goodsTrackInsertSql;
        }
        if (con != null) {
            PrintInfoUtil.print("sql  保存轨迹：" + sql);
            int i = 0;
            // Values are placed in the same order as the column list. lastReadTime is bound as a
            // timestamp string produced by KSUtil rather than as a Date.
            Object[] args = new Object[13];
            args[i++] = egt.getTrackId();
            args[i++] = egt.getRecId();
            args[i++] = egt.getVipId();
            args[i++] = egt.getGoodsId();
            args[i++] = egt.getGoodsNo();
            args[i++] = egt.getGoodsName();
            args[i++] = egt.getGoodsPrice();
            args[i++] = egt.getGoodsPhoto();
            //商品链接
            args[i++] = egt.getGoodsLinks();
            //最后浏览时间
            args[i++] = KSUtil.dateToTimestampString(egt.getLastReadTime());
            //询问次数
            args[i++] = egt.getAskNum();
            //站点id
            args[i++] = egt.getSiteId();
            args[i++] = egt.getDataId();
            // The insert runs only when a connection is given; with a null connection nothing is
            // written.
            queryRunner.update(con, sql, args);
        }
    }

    /**
     * Same flow as saveGoodsTrack, but the source comes straight from the form's vipId, and the
     * row goes to ECHISTORY_TRACK.
     */
    public void saveHistoryTrack(OcEcGoodsTrackForm egt) {
        if (egt == null)
            return;
        Connection con = null;
        PersonDBManySource ds = null;
        try {
            // ds is kept in a local variable so finally can release the connection to the source
            // it came from.
            ds = sourceFor(egt.getVipId());
            con = ds.getConnection();
            insertHistoryTrack(con, egt);
            con.setAutoCommit(true);
        } catch (Exception e) {
            handleDbException(e);
            PrintInfoUtil.print("保存访客足迹", e);
        } finally {
            if (con != null) {
                ds.releaseConnection(con);
            }
        }
    }

    /**
     * Same grouping and per-row write flow as saveGoodsTracks, applied to history tracks.
     */
    public void saveHistoryTracks(List<OcEcGoodsTrackForm> list) {
        if (list == null)
            return;
        try {
            // Grouping by the source returned by sourceFor keeps each visitor's history in the
            // same file as that visitor's current tracks.
            Map<PersonDBManySource, List<OcEcGoodsTrackForm>> map = new HashMap();
            //按数据源分组放到Map中
            for (OcEcGoodsTrackForm egf : list) {
                PersonDBManySource ds = sourceFor(egf.getVipId());
                List<OcEcGoodsTrackForm> currlist = map.get(ds);
                if (currlist == null) {
                    currlist = new ArrayList();
                    map.put(ds, currlist);
                }
                currlist.add(egf);
            }

            Iterator entries = map.entrySet().iterator();
            Map.Entry entry;
            while (entries.hasNext()) {
                entry = (Map.Entry) entries.next();
                PersonDBManySource ds = (PersonDBManySource) entry.getKey();
                List<OcEcGoodsTrackForm> currlist = (List<OcEcGoodsTrackForm>) entry.getValue();
                //save
                int num = 0;
                for (OcEcGoodsTrackForm egf : currlist) {
                    Connection con = null;
                    try {
                        con = ds.getConnection();
                        con.setAutoCommit(false);
                        insertHistoryTrack(con, egf);
                        num++;
                        if (num % 300 == 0) {
                            num = 0;
                            con.commit();
                        }
                        if (num > 0) {
                            con.commit();
                        }
                        con.setAutoCommit(true);
                    } catch (Exception e) {
                        handleDbException(e);
                        PrintInfoUtil.print("保存历史访客足迹 22", e);
                    } finally {
                        if (con != null) {
                            ds.releaseConnection(con);
                        }
                    }
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print("保存历史访客足迹11", e);
        }
    }

    /**
     * History insert with 14 columns: the 13 track columns plus convertTime. The statement is
     * built once and cached in historyTrackInsertSql.
     */
    private void insertHistoryTrack(Connection con, OcEcGoodsTrackForm egt) throws Exception {
        String sql;
        if (KSUtil.isEmpty(historyTrackInsertSql)) {
            sql = "insert into ECHISTORY_TRACK" + KSUtil.getTableColumnParms(
                    "trackId,recId,vipId,goodsId,goodsNo,goodsName,goodsPrice,goodsPhoto,goodsLinks,lastReadTime,askNum,siteId,dataId,convertTime");
            sql += " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            historyTrackInsertSql = sql;
        } else {
            sql = historyTrackInsertSql;
        }
        if (con != null) {
            PrintInfoUtil.print("sql  保存历史轨迹：" + sql);
            int i = 0;
            // The array size, the column list and the marker count must all match (14).
            // convertTime is the last value and is converted to a timestamp string like
            // lastReadTime.
            Object[] args = new Object[14];
            args[i++] = egt.getTrackId();
            args[i++] = egt.getRecId();
            args[i++] = egt.getVipId();
            args[i++] = egt.getGoodsId();
            args[i++] = egt.getGoodsNo();
            args[i++] = egt.getGoodsName();
            args[i++] = egt.getGoodsPrice();
            args[i++] = egt.getGoodsPhoto();
            //商品链接
            args[i++] = egt.getGoodsLinks();
            //最后浏览时间
            args[i++] = KSUtil.dateToTimestampString(egt.getLastReadTime());
            //询问次数
            args[i++] = egt.getAskNum();
            //站点id
            args[i++] = egt.getSiteId();
            //dataId
            args[i++] = egt.getDataId();
            //转移时间
            args[i++] = KSUtil.dateToTimestampString(egt.getConvertTime());
            queryRunner.update(con, sql, args);
        }
    }

    /**
     * Updates an existing track in the visitor's source. Errors are logged, and a locked-file
     * error also goes to handleDbException.
     */
    public void updateGoodsTrack(EcGoodsTrackForm egt) {
        if (egt == null)
            return;
        Connection con = null;
        PersonDBManySource ds = null;
        try {
            // ds holds the same source that the next line gets its connection from, since
            // vipSourceMap fixes the source per vipId.
            ds = sourceFor(egt);
            con = sourceFor(egt).getConnection();
            updateTrackRecord(con, egt);
            con.setAutoCommit(true);
        } catch (Exception e) {
            handleDbException(e);
            PrintInfoUtil.print("保存轨迹11", e);
        } finally {
            if (con != null) {
                ds.releaseConnection(con);
            }
        }
    }

    /**
     * Changes only lastReadTime and askNum on the rows that match vipId, recId and dataId. The row
     * count returned by update is not checked, so a track that matches nothing is silently left
     * unsaved.
     */
    private void updateTrackRecord(Connection con, EcGoodsTrackForm egt) throws SQLException {
        String sql;
        if (KSUtil.isEmpty(trackUpdateSql)) {
            // Column names are double-quoted here but not in the insert and select statements. The
            // cached string is reused on later calls.
            sql = "update ECGOODS_TRACK set \"lastReadTime\"=?,\"askNum\"=?";
            sql += " where \"vipId\"=? and \"recId\"=? and \"dataId\"=?";
            trackUpdateSql = sql;
        } else {
            sql = trackUpdateSql;
        }
        // Under SQL null rules, a null recId or dataId makes its "=?" test unknown, so no row is
        // changed.
        if (con != null) {
            PrintInfoUtil.print("sql  轨迹修改记录：" + sql);
            int i = 0;
            Object[] args = new Object[5];
            //最后阅读
            args[i++] = KSUtil.dateToTimestampString(egt.getLastReadTime());
            //询问次数
            args[i++] = egt.getAskNum();
            //vipid
            args[i++] = egt.getVipId();
            //recid
            args[i++] = egt.getRecId();
            //dataid
            args[i++] = egt.getDataId();
            queryRunner.update(con, sql, args);
        }
    }

    /**
     * Queries the visitor's current tracks without filtering on recId or dataId.
     */
    public List<EcGoodsTrackForm> queryGoodsTracks(Long vipId) {
        return queryGoodsTracks(vipId, null, null);
    }

    /**
     * Returns at most 20 tracks for the visitor. It returns null, not an empty list, when the
     * query throws.
     */
    public List<EcGoodsTrackForm> queryGoodsTracks(Long vipId, Long recId, String dataId) {
        Connection con = null;
        PersonDBManySource ds = null;
        try {
            ds = sourceFor(vipId);
            con = ds.getConnection();
            return execQueryGoodsTracks(con, vipId, recId, dataId);
        } catch (Exception e) {
            handleDbException(e);
            PrintInfoUtil.print("查询访客足迹", e);
            // Callers have to tell this null apart from an empty result.
            return null;
        } finally {
            if (con != null) {
                ds.releaseConnection(con);
            }
        }
    }

    /**
     * Builds the select from the filters that are present. The numeric vipId and recId are
     * appended as literals, and dataId is bound as a parameter.
     */
    private List<EcGoodsTrackForm> execQueryGoodsTracks(Connection con, Long vipId, Long recId, String dataId)
            throws Exception {
        //查询
        StringBuffer sql = new StringBuffer();
        List<Object> params = new ArrayList<Object>();
        sql.append("select trackId,recId,").append(" vipId,goodsId,goodsNo,goodsName,goodsPrice,goodsPhoto,goodsLinks,lastReadTime,askNum,siteId,dataId")
                .append(" from  ECGOODS_TRACK where  1=1 ");
        // A null vipId drops the visitor filter, but the query still runs against the one source
        // chosen for it, which is defaultSource.
        if (vipId != null) {
            sql.append("  and vipId=").append(vipId);
        }
        if (recId != null) {
            sql.append("  and recId=").append(recId);
        }
        // params holds only dataId, so the parameter array has either zero or one value, matching
        // the number of "?" markers.
        if (dataId != null) {
            sql.append("  and dataId=?");
            params.add(dataId);
        }
        // Rows with the same dataId collapse into one result row, while rows with a null dataId
        // are grouped by their own trackId. Example: three tracks with dataId "a" and two with a
        // null dataId give three rows.
        sql.append("  group by  coalesce(dataId,trackId)");
        sql.append(" order by lastReadTime desc ");
        // Results come newest first and are capped at 20, starting at offset 0.
        sql.append("limit 0,").append(20);
        PrintInfoUtil.print("sql 查询访客足迹：" + sql);
        // BeanListHandler maps each selected column to the EcGoodsTrackForm property of the same
        // name.
        return (List) queryRunner.query(con, sql.toString(), new BeanListHandler(EcGoodsTrackForm.class), params.toArray());

    }

    /**
     * Queries the visitor's history tracks without filtering on recId or dataId.
     */
    public List<OcEcGoodsTrackForm> queryHistoryTracks(Long vipId) {
        return queryHistoryTracks(vipId, null, null);
    }

    /**
     * Same contract as queryGoodsTracks, but reads ECHISTORY_TRACK: at most 20 rows, or null on
     * error.
     */
    public List<OcEcGoodsTrackForm> queryHistoryTracks(Long vipId, Long recId, String dataId) {
        Connection con = null;
        PersonDBManySource ds = null;
        try {
            ds = sourceFor(vipId);
            con = ds.getConnection();
            return execQueryHistoryTracks(con, vipId, recId, dataId);
        } catch (Exception e) {
            handleDbException(e);
            PrintInfoUtil.print("查询访客足迹", e);
            return null;
        } finally {
            if (con != null) {
                // sourceFor(vipId) returns the cached source here, the same one the connection
                // came from.
                sourceFor(vipId).releaseConnection(con);
            }
        }
    }

    /**
     * The same filter, grouping, ordering and limit rules as execQueryGoodsTracks, applied to the
     * history table and mapped to OcEcGoodsTrackForm. convertTime is not selected.
     */
    private List<OcEcGoodsTrackForm> execQueryHistoryTracks(Connection con, Long vipId, Long recId, String dataId)
            throws Exception {
        //查询
        StringBuffer sql = new StringBuffer();
        List<Object> params = new ArrayList<Object>();
        sql.append("select trackId,recId,")
                .append(" vipId,goodsId,goodsNo,goodsName,goodsPrice,goodsPhoto,goodsLinks,lastReadTime,askNum,siteId,dataId")
                .append(" from ECHISTORY_TRACK   where  1=1 ");
        if (vipId != null) {
            sql.append("  and vipId=").append(vipId);
        }
        if (recId != null) {
            sql.append("  and recId=").append(recId);
        }
        if (dataId != null) {
            sql.append("  and dataId=?");
            params.add(dataId);
        }
        sql.append("  group by  coalesce(dataId,trackId)");
        sql.append(" order by lastReadTime desc");
        sql.append(" limit 0,").append(20);
        PrintInfoUtil.print("sql 查询访客足迹：" + sql);
        return (List) queryRunner.query(con, sql.toString(), new BeanListHandler(OcEcGoodsTrackForm.class), params.toArray());
    }


    /**
     * 查询正在咨询的商品
     * 询问次数大于给定值
     */
    public List<EcGoodsTrackForm> queryAskingGoods(Long vipId, Long recId, int askNum) {
        // Returns a list of at most one track, the newest one whose askNum is strictly greater
        // than the given value. It returns null on any Throwable and does not call
        // handleDbException.
        Connection con = null;
        PersonDBManySource ds = null;
        try {
            //查询
            ds = sourceFor(vipId);
            con = ds.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("select trackId,recId,")
                    .append(" vipId,goodsId,goodsNo,goodsName,goodsPrice,goodsPhoto,goodsLinks,lastReadTime,askNum,siteId,dataId")
                    .append(" from ECGOODS_TRACK   where  1=1 ");
            //vipid
            if (vipId != null) {
                sql.append("  and vipId=").append(vipId);
            }
            //询问次数大于askNum
            sql.append(" and askNum >").append(askNum);
            //recId
            if (recId != null) {
                sql.append("  and recId=").append(recId);
            }
            sql.append("  group by  coalesce(dataId,trackId)");
            sql.append(" order by lastReadTime desc");

            // The limit of 1 means this returns only the single most recently read goods item
            // being asked about.
            sql.append(" limit 0,").append(1);
            PrintInfoUtil.print("sql 查询正在咨询的商品：" + sql);
            // No parameters are passed, because every filter value here is a number appended as a
            // literal.
            return (List) queryRunner.query(con, sql.toString(), new BeanListHandler(EcGoodsTrackForm.class));
        } catch (Throwable e) {
            PrintInfoUtil.print("查询正在咨询的商品", e);
            return null;
        } finally {
            if (con != null) {
                ds.releaseConnection(con);
            }
        }
    }

    /**
     * A null form goes to the default source. Otherwise the form's vipId decides, and a null vipId
     * also ends at the default source.
     */
    public PersonDBManySource sourceFor(EcGoodsTrackForm config) {
        if (config == null) {
            return defaultSource();
        } else {
            return sourceFor(config.getVipId());
        }
    }

    /**
     * Gives each new vipId the next source in turn and remembers it. Example with two sources: vip
     * 7 gets slot 0, vip 9 gets slot 1, and vip 11 wraps to slot 0. Asking for vip 7 again returns
     * slot 0 from the map.
     */
    public PersonDBManySource sourceFor(Long vipId) {
        if (vipId == null) {
            return defaultSource();
        } else {
            PersonDBManySource source = vipSourceMap.get(vipId);
            if (source == null) {
                // Wraps the index back to the start once it passes the last source. sources can
                // shrink or start with fewer entries when file creation fails.
                if (sourceIndex > sources.size() - 1) {
                    sourceIndex = 0;
                }
                if (sourceIndex < 0) {
                    sourceIndex = sources.size() - 1;
                }
                //按照数据库的个数循环分配
                source = sources.get(sourceIndex);
                // Storing the choice keeps a visitor's tracks in one file, so reads see what
                // earlier writes stored.
                vipSourceMap.put(vipId, source);
                sourceIndex++;
            }
            return source;
        }
    }

    //当出现数据库锁时，第一次增加一个微数据库
    private void handleDbException(Exception e) {
        // After the first adjustment in this process, later errors are ignored here.
        if (!microNumAdjustable) {
            return;
        }
        if (e instanceof SQLException) {
            String msg = e.getMessage();
            // Only an SQLException whose message reports a locked database file changes the
            // config. Other errors leave it as it is.
            if (msg != null && msg.contains("The database file is locked")) {
                MySetupDao msd = MySetupDao.newInstance();
                int microNum = KSUtil.getInt(msd.getBaseConfigValue("drisirMicroNum"));
                // Example: a stored value of 3 becomes 4, and anything below 2 becomes 2. The new
                // count is only read by the constructor, so it takes effect the next time this
                // object is built.
                if (microNum < 2) {
                    microNum = 2;
                } else {
                    microNum += 1;
                }
                msd.saveBaseConfigValue("drisirMicroNum", String.valueOf(microNum));
                // Clearing the static flag prevents further increases until the process restarts.
                microNumAdjustable = false;
            }
        }
    }

    /**
     * 清空本地所有轨迹数据
     */
    public void clearTrackTables() {
        // Deletes all rows from both track tables in every source. ECGOODS_INFO is left unchanged.
        // A failure in one source is logged and the remaining sources are still cleared.
        if (sources != null) {
            for (PersonDBManySource source : sources) {
                Connection con = null;
                try {
                    con = source.getConnection();
                    // Each delete runs on its own through QueryRunner.update, so an error on the
                    // second table leaves the first one already emptied.
                    queryRunner.update(con, "delete from ECGOODS_TRACK");
                    queryRunner.update(con, "delete from ECHISTORY_TRACK");
                } catch (Throwable e) {
                    PrintInfoUtil.print("删除常用语分类和常用语", e);
                } finally {
                    if (con != null) {
                        source.releaseConnection(con);
                    }
                }
            }
        }
    }

    /**
     * The first source in sources is picked lazily and then fixed for the object's lifetime.
     */
    private PersonDBManySource defaultSource() {
        if (defaultSource == null) {
            defaultSource = sources.get(0);
        }
        return defaultSource;
    }

    /**
     * 保存商品信息
     */
    public void saveGoodsInfo(Long vipId, EcGoodsInfoForm egif) {
        // Inserts one goods-info row into the source of the given visitor. Any Throwable,
        // including a null form, is logged and swallowed, and handleDbException is never called
        // here.
        Connection con = null;
        PersonDBManySource ds = null;
        try {
            String sql;
            // The 12-column insert for ECGOODS_INFO is built once and cached in
            // goodsInfoInsertSql.
            if (KSUtil.isEmpty(goodsInfoInsertSql)) {
                sql = "insert into ECGOODS_INFO" + KSUtil.getTableColumnParms(
                        "goodsId,goodsNo,goodsName,goodsPrice,goodsPhoto,goodsStock,goodsSales,goodsLinks,freight,attribute,siteId,isComplete");
                sql += " VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
                goodsInfoInsertSql = sql;
            } else {
                sql = goodsInfoInsertSql;
            }
            ds = sourceFor(vipId);
            con = ds.getConnection();
            int i = 0;
            // The 12 values follow the column list order exactly. Unlike the track inserts, no
            // date conversion is needed.
            Object[] args = new Object[12];
            args[i++] = egif.getGoodsId();
            args[i++] = egif.getGoodsNo();
            args[i++] = egif.getGoodsName();
            args[i++] = egif.getGoodsPrice();
            args[i++] = egif.getGoodsPhoto();
            args[i++] = egif.getGoodsStock();
            args[i++] = egif.getGoodsSales();
            args[i++] = egif.getGoodsLinks();
            args[i++] = egif.getFreight();
            args[i++] = egif.getAttribute();
            args[i++] = egif.getSiteId();
            args[i++] = egif.getIsComplete();
            queryRunner.update(con, sql, args);
        } catch (Throwable e) {
            PrintInfoUtil.print("保存商品信息", e);
        } finally {
            if (con != null) {
                ds.releaseConnection(con);
            }
        }
    }

    /**
     * 查询商品信息
     */
    public EcGoodsInfoForm queryGoodsInfo(Long vipId, Long goodsId) {
        // Looks up goods info in the visitor's source. BeanHandler maps only the first result row
        // to an EcGoodsInfoForm, and gives null when there are no rows.
        Connection con = null;
        PersonDBManySource ds = null;
        try {
            //查询
            ds = sourceFor(vipId);
            con = ds.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("select goodsId,goodsNo, ")
                    .append(" goodsName,goodsPrice,goodsPhoto,goodsStock,goodsSales,goodsLinks,freight,attribute,siteId,isComplete")
                    .append(" from  ECGOODS_INFO where  1=1 ");
            if (goodsId != null) {
                // With a null goodsId there is no filter, so the first row of the whole table is
                // returned.
                sql.append("  and goodsId=").append(goodsId);
            }
            PrintInfoUtil.print("sql 查询商品信息 ：" + sql);
            // No ordering is set, so when several rows share a goodsId, which one is returned
            // depends on the database.
            return (EcGoodsInfoForm) queryRunner.query(con, sql.toString(), new BeanHandler(EcGoodsInfoForm.class));

        } catch (Exception e) {
            PrintInfoUtil.print("查询商品信息", e);
        } finally {
            if (con != null) {
                ds.releaseConnection(con);
            }
        }
        // Reached only after an Exception, which has already been logged.
        return null;
    }

}
