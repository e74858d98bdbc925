package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Controller for the 微客服 dialog list. It reconciles the local visitor store with the server's
 * list, picks avatar icons, and decides whether an agent may still reply to a visitor.
 */
public class KSMicroCtrl extends KSCtrl {

    private KSVerShell verShell;

    private Set<Long> finishedRecIds = new HashSet<>();

    /**
     * Static, so clearMicroCache empties it for every instance at once. It and finishedRecIds are
     * cleared after every refresh of the dialog list.
     */
    private static Map<Long, List<KsCommCommand>> pendingCallbacks = new HashMap<>();

    /**
     * Created lazily by cacheReply, so getReplyCache returns null until the first call.
     * ConcurrentHashMap rejects null keys and values, so the visitor id and the text must both be
     * non-null.
     */
    private Map<String, String> replyCache = null;

    /***
     * 加载微信头像，取不到时按账号类型使用默认图标
     */
    public Image loadVisitorIcon(DefaultMutableTreeNode node, BaseVisitorInfoForm baseInfo,Rectangle rectangle) {
        Image imgHead = null;
        Integer accountType = null;
        try {
            String wxIcon = null;
            if(baseInfo instanceof WxVisitorDialogForm) {
                wxIcon = ((WxVisitorDialogForm) baseInfo).getWxIcon();
                accountType = ((WxVisitorDialogForm) baseInfo).getAccountType();
            }
            if (KSUtil.isNotEmpty(wxIcon)) {
                Integer currentCompId = myInfo().getBaseCompId();
                imgHead = frameUtil.loadNodeIcon(node, wxIcon, currentCompId, rectangle.width, rectangle.height);
            }
        } catch (Throwable e) {
            PrintInfoUtil.print("微信图标 取不到", e);
        }
        if(imgHead == null || imgHead.isDisposed()){
            if (NumberUtils.isEqualsInt(accountType, 3)) {
                Image img = swtResources.getImage(R.microImg_miniapp45);
                imgHead = frameUtil.scaleImage(img, R.microImg_miniapp45, rectangle.width,rectangle.height);
            } else if (NumberUtils.isEqualsInt(accountType, 4)) {
                Image img = swtResources.getImage(R.microImg_weibo);
                imgHead = frameUtil.scaleImage(img, R.microImg_weibo, rectangle.width,rectangle.height);
            } else if (NumberUtils.isEqualsInt(accountType, 7)) {
                Image img = swtResources.getImage(R.microImg_qywx);
                imgHead = frameUtil.scaleImage(img, R.microImg_qywx, rectangle.width,rectangle.height);
            }  else if (NumberUtils.isEqualsInt(accountType, 5)) {
                Image img = swtResources.getImage(R.microImg_douyin);
                imgHead = frameUtil.scaleImage(img, R.microImg_douyin, rectangle.width,rectangle.height);
            }else{

                Image img = swtResources.getImage(R.microImg_test46);
                imgHead = frameUtil.scaleImage(img, R.microImg_test46, rectangle.width,rectangle.height);
            }
        }
        return imgHead;
    }

    /**
     * 刷新微客服对话列表后，更新对话区域
     *
     * @param isSyn     是否是手动同步的
     * @param wxJosnMap  微信对话的列表
     * @param syncDate     更新时间
     */
    public void refreshMicroDialogList(boolean isSyn, Map<Long, Map<String, Object>> wxJosnMap, Date syncDate) {
        // Returns before the try block, so a null list leaves the caches uncleared.
        if (null == wxJosnMap) {
            return;
        }
        try {
            MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();

            //获取内存中的所有访客
            Map<Long, WxVisitorDialogForm> localMap = localMicroIml.getAllVisitors();
            //获取 本地的访客recId
            Set<Long> localSet = localMap.keySet();
            //获取 服务器中存在的访客recId
            Set<Long> jsonKeySet = wxJosnMap.keySet();

            // Three-way split of ids. Example: local {1,2,3} and server {2,3,4} give filterSet
            // {2,3}, addSet {4} and moveHistorySet {1}.
            Set<Long> addSet = new HashSet<>();
            Set<Long> filterSet = new HashSet<>();

            //区分本地已有的访客和需要下载的访客
            for (Long recId : jsonKeySet) {
                if (localSet.contains(recId)) {
                    filterSet.add(recId);
                } else {
                    addSet.add(recId);
                }
            }

            //获得本地存在 但服务器中不存在的访客
            List<Long> moveHistorySet = (List<Long>) CollectionUtils.subtract(localSet, filterSet);
            PrintInfoUtil.print("刷新微客对话列表步骤一 isSyn："+isSyn);
            PrintInfoUtil.print("刷新微客对话列表步骤一 本地内存key："+localSet);
            PrintInfoUtil.print("刷新微客对话列表步骤一 服务器返回key："+jsonKeySet);
            PrintInfoUtil.print("刷新微客对话列表步骤一 需要重新下载的访客："+addSet);
            PrintInfoUtil.print("刷新微客对话列表步骤一 不需要重新下载的访客："+filterSet);
            PrintInfoUtil.print("刷新微客对话列表步骤一 已经转历史的访客："+moveHistorySet);

            // Brackets a batch of list updates. Each batch below is wrapped the same way.
            messageCtrl.setEditing(true);
            //处理历史标签的访客
            for (Long recId : moveHistorySet) {
                WxVisitorDialogForm vi = localMap.get(recId);
                if (vi == null) {
                    continue;
                }

                // The agent is cleared and status 6 is forced. An existing leave time is kept, and
                // one is stamped only when none is set.
                vi.setBaseCurCsId(null);
                Integer oldCurStatus = vi.getBaseCurStatus();
                vi.setBaseCurStatus(6);
                if(vi.getBaseLeaveTime() == null){
                    vi.setBaseLeaveTime(new Date());
                }
                //状态有变化时重新刷新访客
                if (!NumberUtils.isEqualsInt(oldCurStatus, vi.getBaseCurStatus())) {
                    refreshVisitorInfo(vi, false);
                }
            }
            messageCtrl.setEditing(false);
            //刷新已存在但需要调整的部分访客（状态或接待客服发生改变）
            if (filterSet == null || filterSet.size() == 0) {
                //无需操作
            } else {
                messageCtrl.setEditing(true);
                for (Long recceId : filterSet) {
                    WxVisitorDialogForm vi = localMap.get(recceId);
                    if (vi == null) {
                        continue;
                    }
                    Date leaveTime = vi.getBaseLeaveTime();
                    PrintInfoUtil.print("刷新微客对话列表步骤一 访客"+recceId+" 离开时间："+leaveTime+" 本地同步时间："+syncDate);
                    // A leave time later than syncDate means the local state is newer than this
                    // snapshot, so the server values are skipped. Example: left 10:05, sync 10:00
                    // gives a difference above 0, so the visitor is skipped.
                    if(leaveTime == null || leaveTime.getTime()- syncDate.getTime() <= 0) {
                        Map<String, Object> viMap = wxJosnMap.get(recceId);
                        PrintInfoUtil.print(" 刷新微客对话列表步骤一 访客  viMap: " + viMap);
                        //本地的 访客状态
                        Integer localStatus = vi.getBaseCurStatus();
                        //服务器上的 访客状态
                        Integer jsonStatus = NumberUtils.object2Integer(viMap.get("dialogStatus"));
                        String jsonlastCsIds = KSUtil.getString(viMap.get("lastCsIds"));
                        //本地接待的客服
                        Integer localCurCsId = vi.getBaseCurCsId();
                        //获取 服务器上访客接待的客服
                        Integer jsonCurCsId = NumberUtils.object2Integer(viMap.get("curCusId"));
                        String wxNick = KSUtil.getString(viMap.get("wxNick"));
                        boolean isRobotReceive = NumberUtils.object2boolean(viMap.get("isRobotReceive"));
                        String robotId = KSUtil.getString(viMap.get("robotId"));
                        PrintInfoUtil.print("刷新微客对话列表步骤一 访客"+recceId+" 本地状态："+localStatus+" 服务器状态："+jsonStatus+"  本地接待客服："+localCurCsId+"  服务器接待客服："+jsonCurCsId+"  isRobotReceive: "+isRobotReceive);
                        //判断是否状态或接待客服有更改
                        if(!NumberUtils.isEqualsInt(localStatus,jsonStatus) || !NumberUtils.isEqualsInt(localCurCsId ,jsonCurCsId)) {
                            PrintInfoUtil.print("刷新微客对话列表步骤一 访客"+recceId+" 修正对话列表状态");
                            vi.setBaseCurStatus(jsonStatus);
                            vi.setBaseCurCsId(jsonCurCsId);
                            // The wait clock restarts at the sync time, not at the current time.
                            vi.setBaseBeginWaitTime(syncDate);
                            vi.setBaseLastCsIds(jsonlastCsIds);
                            vi.setRobotId(robotId);
                            // An empty server nick keeps the local nickname.
                            if(!"".equals(wxNick)) {
                                vi.setWxNick(wxNick);
                            }
                            boolean robot = false;
                            if(NumberUtils.isEqualsInt(jsonStatus,1)) {
                                robot = true;
                            }
                            refreshVisitorInfo(vi,robot);
                        }
                    }
                }
                messageCtrl.setEditing(false);
            }
            //刷新新的访客信息
            if (addSet == null || addSet.size() == 0) {
                //无新的访客
            } else {
                // Comma-joined ids with no trailing comma, e.g. {7,9} gives "7,9". HashSet order
                // is unspecified.
                StringBuffer sb = new StringBuffer();
                int index = 0;
                for (Long recId : addSet) {
                    sb.append(recId);
                    index++;
                    if (index < addSet.size()) {
                        sb.append(',');
                    }
                }
                //从服务器上下载 新的访客列表
                downloadNewVisitors(messageCtrl,isSyn, sb.toString());
            }
        } catch (Throwable e) {
            PrintInfoUtil.print("刷新微客服对话列表访客信息", e);
        } finally {
            // Runs even after a failure. The download job is asynchronous, so it may still be
            // running after this clears.
            clearMicroCache();//每次操作后移除缓存
        }
    }

    /**
     * 清除微客服缓存
     */
    private void clearMicroCache(){
        try {
            pendingCallbacks.clear();
            finishedRecIds.clear();
            KSDialogList ksDialogList = verShell.getKsDialogList();
            if(ksDialogList != null){
                ksDialogList.clearSelectedVisitor();
            }
        }catch (Exception e){
            PrintInfoUtil.print("微客服同步对话记录",e);
        }
    }

    /**
     * Fetches the full records for recIds through "cs_syndl_down_wx" in a background Job. The job
     * always reports OK_STATUS, and errors are only logged, as ClientException 9409.
     */
    public void downloadNewVisitors(MessageCtrl messageCtrl, boolean isSyn, String recIds) {
        PrintInfoUtil.print("刷新微客服对话列表步骤二 需要下载的访客："+recIds);

        if(verShell == null){
            return;
        }

        Job job = new Job("synDialogListInfoDown"){
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Map<String,Object> param = new HashMap<String,Object>();
                    param.put("recIds", recIds);
                    KsMessage ksMsg = (KsMessage) Httptools.requestCore("cs_syndl_down_wx", param);
                    Object beanObj = ksMsg.getBean();
                    if(beanObj != null){
                        Map<String,Object> resultMap = (Map<String, Object>) beanObj;
                        try {
                            boolean isAutoDel = ResourceInterface.myDao.getBooleanConfigValue("a_ad_e");
                            int minute = ResourceInterface.myDao.getIntConfigValue("a_ad_v");
                            PrintInfoUtil.print("同步微客服对话列 自动删除对话列表中已离开的访客 isAutoDel:"+isAutoDel+"  minute:"+minute);
                            List<WxVisitorDialogForm> addList = (List<WxVisitorDialogForm>) resultMap.get("visitor");
                            Map<Long, WxVisitorDialogForm> localMap = localMicroIml.getAllVisitors();
                            if (addList!= null && addList.size() > 0) {
                                SocketCtrl socketCtrl = SocketCtrl.getInstance();
                                messageCtrl.setEditing(true);
                                for (WxVisitorDialogForm vi : addList) {
                                    if(vi == null){
                                        continue;
                                    }
                                    Long recId = vi.getBaseRecId();
                                    // Skips ids that became local between scheduling and running
                                    // this job, so a visitor is never added twice.
                                    if(localMap.containsKey(recId)){
                                        continue;
                                    }

                                    // Auto-delete applies only when enabled, when minute is at
                                    // least 1 and when the status is 6. Such a visitor is dropped
                                    // if it has no leave time or left at least minute*60 seconds
                                    // ago. Example: with minute=30, leaving 45 min ago gives 2700
                                    // ≥ 1800, so the visitor is dropped; leaving 10 min ago keeps
                                    // it.
                                    if(isAutoDel && minute >= 1 && NumberUtils.isEqualsInt(vi.getBaseCurStatus(),6)) {
                                        Date nowDate = new Date();
                                        Date leaveTime = vi.getBaseLeaveTime();
                                        //离开时间为空 或 当前时间减离开时间秒数大于配置分钟秒数 则不加载该条对话
                                        if(leaveTime != null) {
                                            long leaveSecond = (nowDate.getTime() - leaveTime.getTime()) / 1000;
                                            if(leaveSecond >= minute * 60) {
                                                continue;
                                            }
                                        }else{
                                            continue;
                                        }
                                    }
                                    localMicroIml.addVisitor(vi);
                                    PrintInfoUtil.print("刷新微客服对话列表步骤二 新加的访客："+recId);

                                    boolean robot = false;
                                    if(NumberUtils.isEqualsInt(vi.getBaseCurStatus(),1)) {
                                        robot = true;
                                    }
                                    refreshVisitorInfo(vi,robot);
                                    //加载聊天记录
                                    socketCtrl.loadChatRecords(vi,true);
                                }
                                // Called once per batch, not per visitor, and only when the
                                // download returned visitors.
                                socketCtrl.assignWaitingVisitors();
                                messageCtrl.setEditing(false);
                            }
                        }catch (Exception e) {
                            PrintInfoUtil.print("刷新微客服对话列表步骤二：下载刷 新界面", new ClientException(9409,e));
                        }
                    }
                } catch (Throwable e) {
                    PrintInfoUtil.print("刷新对话列表步骤二：下载", new ClientException(9409,e));
                }
                return Status.OK_STATUS;
            }

        };
        job.schedule();
    }

    /**
     * 访客列表 或 对话列表 双击
     */
    public void handleVisitorDoubleClick(Object object, Shell shell) {
        // Status 4 puts the visitor into the waiting list with a no-op callback. Status 2 accepts
        // the visitor only when its current agent equals getMyCustomerId(). Any other status or
        // object type is ignored.
        if (object == null) {
            return;
        }
        if (object instanceof WxVisitorDialogForm) {
            WxVisitorDialogForm wvi = (WxVisitorDialogForm) object;
            Long recId = wvi.getBaseRecId();
            if (recId == null) {
                return;
            }
            Integer curCsId = wvi.getBaseCurCsId();
            Integer compId = this.getMyCustomerId();
            //判断当前操作是否可用
            Integer status = wvi.getBaseCurStatus();
            if(NumberUtils.isEqualsInt(status, 4)){
                PrintInfoUtil.print(" KSVisitorList  双击访客 333 recId: "+recId);
                List<WxVisitorWaitingForm> waitVisitors = new ArrayList<>();
                WxVisitorWaitingForm waitVisitor = new WxVisitorWaitingForm();
                waitVisitor.setLastRecId(wvi.getBaseRecId());
                waitVisitor.setWxId(wvi.getBaseVisitorId());
                waitVisitor.setCurCusId(wvi.getCurCusId());
                waitVisitor.setAccountType(wvi.getAccountType());
                waitVisitors.add(waitVisitor);
                insertWaitingVisitors(waitVisitors,new KsCommCommandImpl(shell) {
                    @Override
                    public void execute(Object obj) {}
                });
            }else if(NumberUtils.isEqualsInt(compId, curCsId) && NumberUtils.isEqualsInt(status, 2)){
                acceptVisitor(wvi);
            }
        }
    }

    public Integer getMyCustomerId(){
        return myInfo().getBaseCustomerId();
    }

    /**
     * 判断微客服是否可以回复
     */
    public boolean canReplyVisitor(BaseVisitorInfoForm vi){
        // Checks run in order and the first match decides. Any form other than
        // SdkTdVisitorInfoForm must be a WxVisitorDialogForm, or the cast below throws.
        if(vi == null){
            return false;
        }
        if(vi instanceof SdkTdVisitorInfoForm){
            return true;
        }
        WxVisitorDialogForm wvi = (WxVisitorDialogForm)vi;
        // accountType 5 can always be replied to.
        if (NumberUtils.isEqualsInt(vi.getAccountType(), 5)) {
            return true;
        }
        WxVisitorDialogForm localInfo = localMicroIml.findByVisitorId(wvi.getBaseVisitorId());
        // Local status 5 allows a reply unless the account is unauthorized and isStatusAllowed
        // accepts the account type.
        if (localInfo!=null && NumberUtils.isEqualsInt(5, localInfo.getBaseCurStatus())){
            Long accountId = localInfo.getAccountId();
            if(!this.localMemoryService.isAccountAuthorized(accountId) && isStatusAllowed(localInfo.getAccountType())){
                return false;
            }
            return true;
        }
        // A locally known visitor in any status other than 5 or 6 cannot be replied to.
        if(localInfo != null && !NumberUtils.isEqualsInt(localInfo.getBaseCurStatus(), 6)){
            return false;
        }
        // The leave time comes from the local record. The account id comes from the local record
        // when there is one, otherwise from the passed form.
        Date leaveTime = null;
        Long accountId = null;
        if(localInfo != null){
            leaveTime = localInfo.getBaseLeaveTime();
            accountId = localInfo.getAccountId();
        }else{
            accountId = wvi.getAccountId();
        }
        Integer accountType = wvi.getAccountType();
        if (!this.localMemoryService.isAccountAuthorized(accountId) && isStatusAllowed(accountType)) {
            return false;
        }

        //开通 AF_WECHAT_MASS 增值服务时不受 48 小时限制
        if(this.localMemoryService.hasIncrementService(IncrementServices.AF_WECHAT_MASS.name()) && isStatusAllowed(accountType)){
            return true;
        }
        // Fallback chain: local leave time, then the passed leave time, then lastEndDialogTime.
        // With none of them there is no reply.
        if(leaveTime == null){
            leaveTime = vi.getBaseLeaveTime();
        }
        if(leaveTime == null){
            leaveTime = wvi.getLastEndDialogTime();
        }
        if(leaveTime == null){
            return false;
        }
        //小于48 小时，允许操作，大于48小时，则不允许操作
        Calendar cal = Calendar.getInstance();
        // Two calendar days, which is 48 hours except across a daylight-saving shift. Example: now
        // Fri 15:00 gives a cutoff of Wed 15:00, so leaving Wed 16:00 returns true.
        cal.add(Calendar.DAY_OF_MONTH, -2);
        PrintInfoUtil.print("  离开时间： "+KSUtil.dateToTimestampString(leaveTime)+" 当前时间 少 48 小时间： "+KSUtil.dateToTimestampString(cal.getTime()));
        if(cal.getTime().before(leaveTime)){
            return true;
        }
        return false;
    }

    /**
     * True only with AF_WECHAT_MASS, a WxVisitorDialogForm and a touch time older than two days.
     * It uses the touch time, not the leave time. Any exception yields false, and a touch time
     * equal to the cutoff is not beyond.
     */
    public boolean isBeyond48Hours(BaseVisitorInfoForm baseInfo){
        try{
            boolean hasFunc = this.localMemoryService.hasIncrementService(IncrementServices.AF_WECHAT_MASS.name());
            if(!hasFunc){
                return false;
            }
            if(!(baseInfo instanceof WxVisitorDialogForm)){
                return false;
            }
            WxVisitorDialogForm wvi = (WxVisitorDialogForm)baseInfo;
            WxVisitorDialogForm localInfo= localMicroIml.findByVisitorId(wvi.getBaseVisitorId());
            Date leaveTime = null;
            if(localInfo != null){
                leaveTime = localInfo.getTouchTime();
            }
            if(leaveTime == null){
                leaveTime = wvi.getTouchTime();
            }
            if(leaveTime == null){
                return false;
            }
            //接触时间早于 48 小时前则返回 true
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -2);
            PrintInfoUtil.print("  离开时间： "+KSUtil.dateToTimestampString(leaveTime)+" 当前时间 大 48 小时间： "+KSUtil.dateToTimestampString(cal.getTime()));
            if(cal.getTime().after(leaveTime)){
                return true;
            }
        }catch (Exception e){
            PrintInfoUtil.print("微客服超过48 小时判断", e);
        }
        return false;
    }

    /**
     * null and types 0, 1 and 2 return true. Every other value returns false.
     */
    public boolean isStatusAllowed(Integer accountType){
        if(accountType == null){
            return true;
        }
        switch (accountType){
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * 转为微客服等待对话中
     */
    public void sendToWaitingReply(WxVisitorDialogForm vi){
        if(vi == null){
            return;
        }
        try {
            // Receiver ids are "recId,visitorId", e.g. "12,wx01". A failed send is only logged.
            String receiverIds = vi.getBaseRecId() + "," + vi.getBaseVisitorId();
            MessageBean jsonsb = new MessageBean();
            jsonsb.setActionType(1);
            jsonsb.setMsgType(417);
            jsonsb.setSenderId(this.currentCustomerId());
            jsonsb.setReceiverIds(receiverIds);
            jsonsb.setCompId(this.currentCompId());
            jsonsb.setChannelType(this.toChannelCode(vi));
            MainClient.getInstance().sendMessage(jsonsb);
        }catch (Throwable e){
            PrintInfoUtil.print("将微客服对话中的访客转为等待应答", e);
        }
    }


    /**
     * 按访客 ID 缓存回复内容
     */
    public void cacheReply(WxVisitorDialogForm newVisitor, String text){
        // The map is created before the null check, so even a call with a null visitor creates it.
        if (this.replyCache == null) {
            this.replyCache = new ConcurrentHashMap<>();
        }
        if(newVisitor == null){
            return;
        }
        this.replyCache.put(newVisitor.getBaseVisitorId(), text);
    }
    public Map<String, String> getReplyCache() {
        return replyCache;
    }
}
