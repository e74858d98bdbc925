package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.dao.localImpl.LocalDBMessageStatusImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSVisitorColorForm;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.main.shortcut.KSCommonWord;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class SocketCtrl extends SocketPantCtrl {

    public boolean initState = false;
    private Map<Integer, Integer> codeCountMap = new HashMap<Integer, Integer>();
    private String lastDialogTime;

    private static int idleSeconds = 1;
    private int retryCount, failCount;
    private Integer lastOnlineStatus;


    public void downloadCommonWords() {
        Job job = new Job("downCommonWord") {
            protected IStatus run(IProgressMonitor monitor) {
                boolean status = true;
                KSCommonWord ksCommonWord = shell.getKsShortcut().getCommonWord();

                try {
                    if (ksCommonWord != null) {
                        ksCommonWord.showProgress(true);
                    }
                    LocalDBCommonLangImpl localDBCommon = LocalDBCommonLangImpl.getInstance();
                    Integer version = localDBCommon.queryCommonVersion();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("curPage", 1);
                    map.put("perPage", 2000);
                    map.put("curVer", version);
                    map.put("commCsVer", "7.09.46");
                    KsMessage ksMessage = (KsMessage) Httptools.requestCore("cc_cl_nredown", map);
                    // Any code other than 8 is treated as failure. The catch leaves local data as
                    // it was, and the job still returns OK.
                    if (ksMessage.getCode() != 8) {
                        throw new ServerException(ksMessage.getCode());
                    }

                    Map<String, Object> retMap = (HashMap<String, Object>)ksMessage.getBean();
                    if(retMap!=null && retMap.size()>0){
                        //需要更新
                        Integer nver = KSUtil.getInteger(retMap.get("nver"));
                        // The local store is wiped and refilled only when the server returns a
                        // version different from the local one. A null nver leaves local data
                        // untouched.
                        if(nver!=null && !NumberUtils.isEqualsInt(version, nver)){
                            //清除原有数据
                            localDBCommon.clearAll();
                            String dbfilePath = localDBCommon.getDbFilePath();
                            File localDbFile = new File(dbfilePath);
                            if (localDbFile.exists()) {
                                localDbFile.delete();
                            }
                            // Tables must be recreated after the file is deleted, because
                            // saveTypes and saveLangs below write into them.
                            localDBCommon.createTables();

                            List types = (List) retMap.get("types");
                            List forms = (List) retMap.get("forms");
                            localDBCommon.saveTypes(types);
                            localDBCommon.saveLangs(forms);
                            // Page 1 came with the first request, so only pages 2 to times are
                            // fetched here. For example, times=3 makes two more requests of 2000
                            // each. A failure on any page throws before updateCommonVersion, so
                            // the old version stays and the next run downloads everything again.
                            Integer times = KSUtil.getInteger(retMap.get("times"));
                            if(times!=null && times>1){
                                for(int i = 2 ;i<=times;i++){
                                    Map<String, Object> m = new HashMap<String, Object>();
                                    m.put("curPage", i);
                                    m.put("perPage", 2000);
                                    m.put("commCsVer", "7.09.46");
                                    ksMessage = (KsMessage) Httptools.requestCore("cc_cl_nredown", m);
                                    if (ksMessage.getCode() != 8) {
                                        throw new ServerException(ksMessage.getCode());
                                    }
                                    retMap = (HashMap<String, Object>)ksMessage.getBean();
                                    forms = (List) retMap.get("forms");
                                    localDBCommon.saveLangs(forms);
                                }
                            }

                            String tempaf = ResourceInterface.myDao.getStringConfigValue("a_cl_f");
                            BaseCustInfoForm myInfo = myInfo();
                            if(KSUtil.isNotEmpty(tempaf) && !tempaf.equals(myInfo.getBaseCompId()) && !tempaf.equals(myInfo.getBaseCustomerId())){
                                //更新私有路径树
                                KSCommonWord privateWord = shell.getKsShortcut().getCommonWord();
                                if(privateWord!=null){
                                    // Clearing status skips the general refreshWordTree at the
                                    // end; the tree is reloaded through loadWords with tempaf
                                    // instead.
                                    status = false;
                                    privateWord.loadWords(tempaf);
                                }
                            }

                            //更新本地版本号
                            localDBCommon.updateCommonVersion(nver);
                        }else{
                            // This branch is reached when the version is unchanged or nver is
                            // null. Only private words are reloaded, and only if the language data
                            // was downloaded before.
                            BaseCustInfoForm info = myInfo();
                            if(localDBCommon.hasDownloadedLang(info)){
                                services.getCommonLangCtrl().loadPrivateWords(String.valueOf(info.getBaseCustomerId()), null, null);
                            }
                        }
                    }

                    if(status){
                        //更新树
                        services.getCommonLangCtrl().refreshWordTree(false);
                    }
                } catch (Throwable e) {
                    if (ksCommonWord != null) {
                        ksCommonWord.setWordTreeState(true);
                    }
                    PrintInfoUtil.print("下载常用语出错！", e);
                } finally {
                    if (ksCommonWord != null) {
                        ksCommonWord.showProgress(false);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }



    /**
     * 下载临时对话记录
     *
     * @param isFirst
     * @param endDate
     */
    public void downloadDialogRecords(final Boolean isFirst, final Date endDate) {
        Job job = new Job("downDialogRecord") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    String startTime = "";
                    boolean isAirUse = localMemoryService.isServiceEnabled(IncrementServices.AF_RO_REC.name());
                    if (isFirst) {
                        if (isAirUse) {
                            startTime = "";
                        } else {
                            startTime = localDBService.queryLastRecordTime(null);
                        }
                    } else {
                        startTime = lastDialogTime;
                    }
                    String otime = null;
                    // The start is moved back 2 seconds so records stamped at the boundary are not
                    // missed. For example, 12:00:05 becomes 12:00:03. The overlap is removed in
                    // the duplicate check below. An empty startTime leaves otime null, so there is
                    // no start bound and no duplicate check.
                    if (KSUtil.isNotEmpty(startTime)) {
                        //向前偏移2秒
                        Date date = KSUtil.stringDateAndTimeToDate(startTime);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.add(Calendar.SECOND,-2);
                        otime = KSUtil.dateToTimestampString(calendar.getTime());
                    }
                    String endTime = KSUtil.dateToTimestampString(endDate);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("startTime", otime);
                    map.put("endTime", endTime);
                    PrintInfoUtil.print("下载访客临时对话记录 isFirst:"+isFirst+"  startTime:"+startTime+"  endTime: "+endTime);
                    KsMessage ksMessage = null;
                    // Both endpoints must return a list of TdDialogRecordForm as the bean.
                    if(KS.isNewLongurl){
                        ksMessage = (KsMessage) Httptools.requestLongJson("login_down_vi_re", map,TdDialogRecordForm.class);
                    }else{
                        ksMessage = (KsMessage) Httptools.requestCore("down_vi_re", map);
                    }

                    if (ksMessage.getCode() != 8) {
                        throw new ServerException(ksMessage.getCode());
                    }
                    KSDialogList ksDialogList = shell.getKsDialogList();
                    //get data
                    List<TdDialogRecordForm> list = (List<TdDialogRecordForm>) ksMessage.getBean();

                    if(KSUtil.isEmpty(endTime)){
                        //移除冲后
                        List<TdDialogRecordForm> delList = new ArrayList<TdDialogRecordForm>();
                        for(TdDialogRecordForm form : list){
                            Date recDate = form.getAddTime();
                            if(recDate!=null && recDate.getTime()>endDate.getTime()){
                                delList.add(form);
                            }
                        }
                        list.removeAll(delList);
                        for(TdDialogRecordForm form : delList){
                            ksDialogList.onNewMessage(form.getRecId());
                        }
                        localDBService.saveDialogRecords(delList);
                    }

                    PrintInfoUtil.print("下载访客临时对话记录 22 ssTime:"+otime+"  startTime:"+startTime+"  endTime: "+endTime);

                    //有重复数据
                    if(KSUtil.isNotEmpty(otime)){
                        try{
                            List<TdDialogRecordForm> result = new ArrayList<TdDialogRecordForm>();
                            // Local records between otime and startTime, the 2-second overlap, are
                            // compared with the downloaded ones. Matches are dropped so the
                            // overlap is not saved twice.
                            List<TdDialogRecordForm> olfroms = localDBService.queryDialogRecords(otime, startTime);
                            PrintInfoUtil.print("下载访客临时对话记录 33 olfroms:"+olfroms);
                            if(olfroms!=null && olfroms.size()>0){
                                for(int j =0 ;j<list.size();j++){
                                    TdDialogRecordForm tdform = list.get(j);
                                    // Records of type 1 have their content rewritten by
                                    // colorTagTialogue before comparison. A null result keeps the
                                    // original content.
                                    if(NumberUtils.isEqualsInt(tdform.getRecType(), 1)){
                                        String string = KSStringUtil.colorTagTialogue(tdform.getRecId(), tdform.getRecContent());
                                        if(string!=null){
                                            tdform.setRecContent(string);
                                        }
                                    }

                                    for(int i =0 ;i<olfroms.size();i++){
                                        TdDialogRecordForm tdform2 = olfroms.get(i);
                                        boolean flag = KSStringUtil.compareTDRecord(tdform, tdform2);
                                        if(flag){
                                            result.add(tdform);
                                        }
                                    }
                                    // Scanning stops once the match count reaches the size of the
                                    // downloaded list. A record that matches several local rows is
                                    // added once per match, and removeAll drops every equal
                                    // occurrence.
                                    if(result.size()>=list.size()){
                                        break;
                                    }
                                }
                                PrintInfoUtil.print("下载访客临时对话记录 444 result:"+result);
                                if(result.size()>0){
                                    list.removeAll(result);
                                }
                            }
                        }catch(Exception e){
                            PrintInfoUtil.print("下载访客临时对话记录 333 ",e);
                        }
                    }

                    //save to local
                    localDBService.saveDialogRecords(list);

                    //恢复访客的对话颜色
                    setVisitorColors();

                    LocalDBMessageStatusImpl.getInstance().saveMessageStatus(list);

                    Map extMap = localDBService.queryVisitorExtInfo();
                    localMemoryService.putVisitorExtInfo(extMap);

                    if (list != null && list.size() > 0) {
                        Set<Long> visitorIds = new HashSet<Long>();
                        List<Long> vids = new ArrayList<Long>();
                        for (TdDialogRecordForm record : list) {
                            TdVisitorInfoForm visitorInfo = localMemoryService.findVisitor(record.getRecId(), false);
                            if(NumberUtils.isEqualsInt(record.getRecType(), 3)){
                                String recContent = KSUtil.getString(record.getRecContent());
                                // Only a type-3 record containing msg_content_quickapp sets the
                                // source, and only when the visitor has none yet.
                                if(recContent.contains("msg_content_quickapp") && visitorInfo.getThreeSource()==null){
                                	//设置quickapp来源
                                	visitorInfo.setThreeSource(18);
                                	shell.getKsDialogList().updateVisitorInfo(visitorInfo);
                                }
                            }
                            Long recId = record.getRecId();
                            ksDialogList.onNewMessage(recId);
                            visitorIds.add(recId);
                            vids.add(recId);
                            Object[] r = localMemoryService.getDialogCounts(recId);
                            int num = NumberUtils.object2int(r[1]);
                            // A positive count at index 1 of the dialog counts moves the visitor
                            // to the top of the list.
                            if(num>0){
                                diaLoguesortingTop(shell, visitorInfo, true);
                            }
                        }
                        // visitorIds removes duplicates for group loading, while vids keeps every
                        // record in download order.
                        services.getGroupCtrl().loadVisitorGroups(visitorIds);
                        DialogList18Ctrl.getInstance().showUnDiaMsg(vids);
                    }

                    //刷新视图
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            refreshWaitingDialogs();
                            KSDialogList ksDialogList = shell.getKsDialogList();
                            //刷新当前对话窗口视图
                            ksDialogList.refreshCurrentView();
                            ksDialogList.clearSelectedVisitor();
                        }
                    });
                    // idleSeconds is static, so this success value is shared by all instances.
                    // failCount resets so later failures get a fresh set of retries.
                    idleSeconds = 51;
                    failCount = 0;
                } catch (Throwable e) {
                    PrintInfoUtil.print("下载访客临时对话记录失败！"+retryCount, e);
                    // Any failure reschedules the same request with the same arguments. After the
                    // 4th failure in a row an alert is shown, the counter resets and no further
                    // retry is made. retryCount only appears in the log.
                    failCount++;
                    if(failCount>3){
                        showAlert("p_dower", "\n数据同步出错，建议重新登录客服端[2102]");
                        failCount = 0;
                    }else{
                        downloadDialogRecords(isFirst, endDate);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * 初始化设置当前访客在对话列表中的颜色
     */
    public void setVisitorColors() {
        // Only visitors without a color get one. When both visitorNum and custNum are above 0 the
        // color is 1; when only visitorNum is above 0 it is 2; when neither is, it is 4, but only
        // if a_vis_en is on. An existing color is overwritten with 1 only when the visitor's
        // current CS is me.
        Job job = new Job("setVisitorColor") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    List<KSVisitorColorForm> fromList = localDBService.queryVisitorColors();
                    if(fromList!=null && fromList.size()>0){
                        for(KSVisitorColorForm form : fromList){
                            Long recId = form.getRecid();
                            TdVisitorInfoForm visitor = localMemoryService.getVisitor(recId);
                            if(visitor!=null){
                                String visitorId = visitor.getVisitorId();
                                Integer color = localMemoryService.getVisitorColor(visitorId);
                                if(color==null){
                                    int visitorNum = form.getVisitorNum();
                                    int custNum = form.getCustNum();
                                    boolean a_vis_en = ResourceInterface.myDao.getBooleanConfigValue("a_vis_en");//该开关是否使用中
                                    if(visitorNum>0){
                                        if(custNum>0){
                                            localMemoryService.putVisitorColor(visitorId, 1);
                                        }else{
                                            localMemoryService.putVisitorColor(visitorId, 2);
                                        }
                                    }else{
                                        if(a_vis_en){
                                            localMemoryService.putVisitorColor(visitorId, 4);
                                        }
                                    }
                                }else{
                                    //如果与我聊天
                                    Integer curCsId = visitor.getCurCsId();
                                    if(NumberUtils.isEqualsInt(curCsId, getCustomerId())){
                                        localMemoryService.putVisitorColor(visitorId, 1);
                                    }
                                }
                            }
                        }
                    }
                    //刷新视图
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            shell.getKsDialogList().refreshAllPanels();
                        }
                    });

                } catch (Exception e) {
                    PrintInfoUtil.print("初始化设置访客在对话列表中的颜色", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * 刷新等待中访客在对话列表中的显示
     */
    private void refreshWaitingDialogs() {
        KSDialogList dialogList = shell.getKsDialogList();
        if(dialogList==null){
            return;
        }
        // Only visitors with status 1 are redrawn.
        List<TdVisitorInfoForm> list = localMemoryService.getVisitorsByStatus(1);
        for(TdVisitorInfoForm visitor : list){
            dialogList.updateVisitorStatus(visitor.getRecId());
        }
    }

    public void changeOnlineStatus2(final Integer status) {
        BaseCustInfoForm myInfo = localMemoryService.getCustInfo();
        final Integer preStatus = myInfo.getBaseStatus();//记录前置状态
        myInfo.setBaseStatus(status);
        StringBuffer sb = new StringBuffer();
        sb.append("recChangeMyStatus 修改在线状态  status：").append(status);
        sb.append(" oldStatus: ").append(preStatus);
        // A new exception is passed only so the log carries the call stack of this status change.
        ErrorUtil.errorLog(sb.toString(), new ServerException("recChangeMyStatus-收到消息修改在线状态"));
        if(myInfo instanceof PcCustomerInfo){
            ((PcCustomerInfo)myInfo).setMobileStatus(status);
        }else if(myInfo instanceof McCustInfoForm){
            ((McCustInfoForm)myInfo).setMobileStatus(status);
        }
        // Status 4 is never remembered as lastOnlineStatus; every other value is.
        if(!NumberUtils.isEqualsInt(4, status)){
            this.lastOnlineStatus = status;
        }

        // Pending visitors are assigned only on a real change to status 1, not when 1 is received
        // again.
        if (!KSUtil.eq(status, preStatus) && KSUtil.eq(status, 1)) {
            //切换到在线状态时，分配转入pending状态的访客
            assignWaitingVisitors();
        }


        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    localMemoryService.setMyStatus(status);
                    KSDialogList ksDialogList = null;
                    if (shell instanceof MainShell) {
                        MainShell mainShell = (MainShell) shell;
                        mainShell.getToolBar().setStatus(status);
                        ksDialogList = mainShell.getKsDialogList();
                    } else if (shell instanceof DirsirMainShell) {
                        DirsirMainShell dshell = (DirsirMainShell) shell;
                        dshell.setStatusType(status);
                        ksDialogList = dshell.getKsDialogList();
                    }

                    if(ksDialogList!=null){
                        // Status 4 additionally refreshes the sidebar and the fellow badge.
                        if(status.intValue()==4){
                            ksDialogList.refreshSidebar();
                            ksDialogList.refreshFellowBadge();
                        }
                    }
                    //同步到系统托盘
                    services.getMainShell().getSystemTray().updateStatus(status);

                } catch (Throwable e) {
                    PrintInfoUtil.print("socket收到消息 - 修改在线状态出错", e);
                }
            }
        });
        // This runs on the calling thread and can finish before the asyncExec block above has
        // updated the toolbar and memory status.
        KSDialogList ksDialogList = shell.getKsDialogList();
        PrintInfoUtil.print("socket收到消息 - 修改在线状态 _ "+ksDialogList);
        if (ksDialogList != null) {
            ksDialogList.refreshOnlineStatus();
        }
    }


    /**
     * Until initState is set, states are only buffered by recId, and a later state for the same id
     * overwrites the earlier one. After that, unknown fellows are ignored, and only states 1, 2
     * and 3 refresh the groups and the fellow list.
     */
    public void setVisitorStatus(Integer recId, Integer state) {
        if(!initState){
            codeCountMap.put(recId, state);
        }else{
            BaseCustInfoForm fellow = localMemoryService.getFellow(recId);
            if(fellow==null){
                return;
            }
            if(fellow instanceof PcCustomerInfo){
                PcCustomerInfo pcf = (PcCustomerInfo) fellow;
                pcf.setBaseStatus(state);
                pcf.setMobileStatus(state);
            }else if(fellow instanceof McCustInfoForm){
                McCustInfoForm mcf = (McCustInfoForm) fellow;
                mcf.setBaseStatus(state);
                mcf.setMobileStatus(state);
            }
            shell.getKsDialogList().updateFellowState(recId);
            if (NumberUtils.isEqualsInt(state, 1) ||  NumberUtils.isEqualsInt(state, 2) || NumberUtils.isEqualsInt(state, 3)) {
                services.getGroupCtrl().updateFellow(recId);
                localMemoryService.refreshFellows();
            }
        }
    }


    /**
     * 分配转入pending状态的访客
     */
    public void assignWaitingVisitors() {

        // With AF_WEB2016 enabled, no pending visitors are assigned by this client.
        boolean wtAir = localMemoryService.isServiceEnabled(IncrementServices.AF_WEB2016.name());
        if (wtAir) {
            return;
        }

        BaseCustInfoForm custinfo = myInfo();
        Integer status = null;
        if(custinfo instanceof PcCustomerInfo){
            status = ((PcCustomerInfo)custinfo).getBaseStatus();
        }else if(custinfo instanceof McCustInfoForm){
            status = ((McCustInfoForm)custinfo).getBaseStatus();
        }

        // Assignment runs only when my own status is 1 and canAssignVisitors allows it. Only
        // PcCustomerInfo and McCustInfoForm supply a status; any other type leaves it null and
        // nothing is assigned. Each pass of the loop assigns one visitor while waiting plus
        // handled stays below getReplyTimeout() and pending ids remain.
        if (custinfo != null && KSUtil.eq(status, 1) && this.canAssignVisitors()) {

            // 获取等待池与已分配池的访客总数
            while (this.waitingVisitors.size() + this.handledVisitors.size() < getReplyTimeout() && pendingIds.size() > 0) {

                //正在被删除的待分配列表
                Set<Long> excepts = new HashSet<Long>();

                long target = 0;
                Date targetBeginWaitTime = null;
                // This picks the pending visitor with the earliest begin-wait time, and a tie goes
                // to the smaller id. Handled ids are skipped. The first eligible id is taken even
                // with a null wait time, and later ids with a null time never replace it. An id of
                // 0 can never be chosen, because 0 marks "no target".
                for (Long i : pendingIds) {
                    if (handledVisitors.contains(i)) {
                        continue;
                    }
                    Date bt = null;
                    BaseVisitorInfoForm v = null;

                    v = this.localMemoryService.getVisitor(i);
                    if(v!=null){
                        bt = v.getBaseBeginWaitTime();
                    }else{
                        v = this.localMicroIml.getDialog(i);
                        if(v!=null){
                            bt = v.getBaseBeginWaitTime();
                        }
                    }

                    // A known visitor whose current status is not 4 is no longer waiting. It is
                    // collected and dropped from pendingIds after the scan, because the set cannot
                    // be changed while it is being iterated.
                    if(v!=null && !KSUtil.eq(v.getBaseCurStatus(),4)){
                        excepts.add(i);
                        continue;
                    }
                    if (target == 0) {
                        target = i;
                        targetBeginWaitTime = bt;
                    }else{
                        if (bt != null) {
                            if (targetBeginWaitTime == null || bt.before(targetBeginWaitTime) || (targetBeginWaitTime.equals(bt)&& target > i)) {
                                target = i;
                                targetBeginWaitTime = bt;
                            }
                        }
                    }
                }

                if(excepts.size()>0){
                    pendingIds.removeAll(excepts);
                }

                // A target of 0 means no eligible pending id was found. Without this break the
                // loop would never end, since neither the pool sizes nor pendingIds would change.
                if (target == 0) {
                    break;
                }
                //内存中有此访客则接入，否则按微信访客接入
                TdVisitorInfoForm visitor = this.localMemoryService.getVisitor((long) target);
                // A visitor in memory is accepted as a web chat; otherwise the id is looked up as
                // a WeChat dialog. If neither exists, nothing is accepted.
                if(visitor!=null){
                    this.acceptChat(target);
                }else{
                    WxVisitorDialogForm microChatForm = this.localMicroIml.getDialog(Long.valueOf(target));
                    if(microChatForm!=null){
                        KSMicroCtrl.getInstance().acceptDialog(microChatForm);
                    }
                }
                // The id is marked handled even when neither store holds it. This keeps it from
                // being picked again and grows the handled count, so every pass makes progress.
                this.handledVisitors.add(target);
            }
        }

    }


    public void handleInviteMessage(Object objRecId,Object[] obs){
        try{
            if(obs==null|| objRecId==null){
                return;
            }
            Long recId = NumberUtils.object2long(objRecId);
            if(recId==null){
                return;
            }
            TdVisitorInfoForm visitorInfo = localMemoryService.getVisitor(recId);
            if(visitorInfo==null){
                return;
            }

            // obs must hold the status at index 0 and the CS id at index 1. A shorter array throws
            // and is only logged by the catch below.
            Integer status = NumberUtils.object2Integer(obs[0]);
            Integer curCsId = NumberUtils.object2Integer(obs[1]);
            // When the status matches, the tip is always shown. When it differs, the tip appears
            // only with isconoleShow; otherwise the visitor takes the new status and CS and is
            // flashed in the list.
            if(!NumberUtils.isEqualsInt(visitorInfo.getBaseCurStatus(), status)){
                if (KS.isconoleShow) {
                    KSDialogList kslist = services.getMainShell().getKsDialogList();
                    String s = "抱歉，您来晚了，该访客已被其他客服邀请";
                    kslist.showTipWindow(String.valueOf(83), s);
                    ErrorUtil.errorLog(s + "status :" + status, new RuntimeException("邀请限制了 recId " + recId));
                }else{
                    visitorInfo.setBaseCurCsId(curCsId);
                    visitorInfo.setBaseCurStatus(status);
                    Long[] ids = new Long[]{recId,null};
                    shell.getKsDialogList().flashVisitor(ids, "modifyVisitorStatus");
                }
            }else{
                KSDialogList kslist = services.getMainShell().getKsDialogList();
                String s = "抱歉，您来晚了，该访客已被其他客服邀请";
                kslist.showTipWindow(String.valueOf(83), s);
                ErrorUtil.errorLog(s + "status :" + status, new RuntimeException("邀请限制了 recId " + recId));
            }

        } catch (Exception e) {
            PrintInfoUtil.print("消息类型 - 客服快速邀请、直接对话、接受对话失败时的返回信息", e);
        }
    }

}
