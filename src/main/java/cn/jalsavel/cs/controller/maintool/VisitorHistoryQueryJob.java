/*
 * Runs a paged visitor-history query against the local history database on a background Eclipse
 * job, then hands the page to the controller's history view on the SWT UI thread. When push is
 * enabled, the push status of each record on the page is fetched in batches of record ids. When
 * the requested sort column is "pushStatus", the database query runs unsorted and the page is
 * sorted in memory by those statuses instead. Whether the query succeeds or fails, the view's
 * loading flag and refresh task are cleared afterwards, unless the view has been disposed by then.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBPushStatusImpl;
import cn.jalsavel.service.local.impl.LocalHistoryDBServiceImpl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Background job bound to one controller, one query form, one date and the shell that hosts the
 * view; it reads the controller's pushEnabled flag and historyRecord view directly.
 */
class VisitorHistoryQueryJob extends Job {
    /**
     * Mutated by run: its sort name and type are cleared when sorting by push status, so the
     * caller's form loses those settings.
     */
    final OcVisitorInfoAdvQueryForm queryForm;
    final String date;
    final Shell shell;
    final VisitorHistoryRecordCtrl ctrl;

    VisitorHistoryQueryJob(VisitorHistoryRecordCtrl ctrl, String name, OcVisitorInfoAdvQueryForm queryForm, String date, Shell shell) {
        super(name);
        this.ctrl = ctrl;
        this.queryForm = queryForm;
        this.date = date;
        this.shell = shell;
    }

    /**
     * Always returns OK_STATUS; failures are only logged and reported to the view through its
     * loading state.
     */
    protected IStatus run(IProgressMonitor monitor) {
        try {
            QueryResult queryResult = new QueryResult();
            String sortName = this.queryForm.getSortName();
            String sortType = this.queryForm.getSortType();
            // Push status is not passed to the database sort: the form's sort is cleared here and
            // the kept sortName later triggers an in-memory sort of the returned page.
            if ("pushStatus".equals(sortName)) {
                this.queryForm.setSortName(null);
                this.queryForm.setSortType(null);
            } else {
                // Clearing the local copy turns off the in-memory sort for any other column, which
                // the database query has already applied.
                sortName = null;
            }
            queryResult = LocalHistoryDBServiceImpl.getInstance().queryVisitorInfo(this.queryForm, this.date);
            final List<OcHdVisitorInfoForm> resultlist = queryResult.getResultlist();
            final Integer curPage = queryResult.getCurPage();
            final Integer pageSize = queryResult.getPageSize();
            final Integer totalRecord = queryResult.getTotalrecord();
            final Integer uniqueVisitors = queryResult.getUniqueVisitors();
            PrintInfoUtil.print("\u8BBF\u5BA2\u5386\u53F2 - \u8BBF\u5BA2\u4FE1\u606F\u67E5\u8BE2  totalRecord : " + totalRecord);
            PrintInfoUtil.print(" \u5F53\u524D\u9875\u6570 curPage :" + curPage + "  \u5F53\u524D\u6761\u6570pageSize : " + pageSize);
            // Maps record id to push status; it stays empty when push is disabled or the page is
            // empty, and the view receives it either way.
            Map pushStatusMap = new HashMap();
            if (this.ctrl.pushEnabled && resultlist != null && resultlist.size() > 0) {
                // query the push status in batches of record ids
                StringBuffer recIdsBuff = new StringBuffer();
                // Ids are sent once the counter is past 500 before increment: the first flush
                // happens on the 502nd record, and later batches hold 501 ids.
                int tempCount = 0;
                Map paramsTemp = new HashMap();
                for (OcHdVisitorInfoForm ocHdVisitorInfoForm : resultlist) {
                    recIdsBuff.append(ocHdVisitorInfoForm.getRecId()).append(",");
                    if (tempCount > 500) {
                        // Drops the trailing comma; paramsTemp is reused, so each batch overwrites
                        // the previous "recIds" value.
                        paramsTemp.put("recIds", recIdsBuff.substring(0, recIdsBuff.length() - 1));
                        Map tempMap = (Map) LocalDBPushStatusImpl.getInstance().queryObject(paramsTemp);
                        if (tempMap != null) pushStatusMap.putAll(tempMap);
                        // Resetting both the buffer and the counter starts the next batch empty.
                        recIdsBuff.setLength(0);
                        tempCount = 0;
                    }
                    tempCount++;
                }
                // Sends whatever ids remain after the loop, for example the last 100 of a
                // 602-record page.
                if (recIdsBuff.length() > 0) {
                    paramsTemp.put("recIds", recIdsBuff.substring(0, recIdsBuff.length() - 1));
                    Map tempMap = (Map) LocalDBPushStatusImpl.getInstance().queryObject(paramsTemp);
                    if (tempMap != null) pushStatusMap.putAll(tempMap);
                }
            }
            // Sorts only the current page, by the integer value of each record's push status,
            // descending when sortType is "desc" and ascending otherwise.
            if (sortName != null && sortName != null) {
                Collections.sort(resultlist, (o1, o2) -> {
                    int o1Int = NumberUtils.object2int(pushStatusMap.get(o1.getRecId()));
                    int o2Int = NumberUtils.object2int(pushStatusMap.get(o2.getRecId()));
                    if ("desc".equals(sortType)) {
                        return o2Int - o1Int;
                    } else {
                        return o1Int - o2Int;
                    }
                });
            }

            StringBuffer infoBuff = new StringBuffer();
            infoBuff.append(" \u53BB\u670D\u52A1\u5668\u4E0B\u8F7D\u5B8C\u6210==\u300B").append("\u672C\u5730\u6570\u636E\u67E5\u8BE2 \u5B8C\u6210");
            PrintInfoUtil.testPrint(infoBuff);
            // Skips the UI update entirely when the view or shell is already gone.
            if (this.ctrl.historyRecord == null || this.ctrl.historyRecord.isDisposed() || this.shell.isDisposed()) {
                return Status.OK_STATUS;
            }
            Display.getDefault().asyncExec(() -> {
                // Checked again on the UI thread because the view can be disposed between
                // scheduling and running this block.
                if (this.ctrl.historyRecord == null || this.ctrl.historyRecord.isDisposed()) {
                    return;
                }
                this.ctrl.historyRecord.showRecords(resultlist, pushStatusMap, curPage, pageSize, totalRecord, uniqueVisitors);
                this.ctrl.historyRecord.setLoading(false);
                this.ctrl.historyRecord.setRefreshTask(null);
            });
        } catch (Exception e) {
            PrintInfoUtil.print(e);
            // On failure the view only leaves its loading state; its records are left as they
            // were.
            Display.getDefault().asyncExec(() -> {
                if (this.ctrl.historyRecord == null || this.ctrl.historyRecord.isDisposed()) {
                    return;
                }
                this.ctrl.historyRecord.setLoading(false);
                this.ctrl.historyRecord.setRefreshTask(null);
            });
        }
        return Status.OK_STATUS;
    }
}
