package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.maintool.RecentVisitors;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBMessageStatusImpl;
import cn.jalsavel.main.status.SystemAlertDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 客服工具main的Socket控制中心
 *
 */
public class SocketCtrl extends SocketPantCtrl{
    private Shell shell;
 
    private SystemAlertDialog alertDialog;

    private Integer limitNum;
    
    
    private static int idleSeconds = 1;//空闲多少秒

    /**
     * 将对话中的访客转为等待应答
     * @param receiverIds
     */
    public void sendWaitAnswer(String receiverIds) {
        // Throwable is caught, so even errors during sending are only logged and never reach the
        // caller.
        try {
            MessageBean messageBean = new MessageBean();
            messageBean.setActionType(1);
            messageBean.setReceiverIds(receiverIds);
            messageBean.setSenderId(getCustomerId());
            messageBean.setSenderName(getNickName());
            messageBean.setMsgType(53);
            MainClient.getInstance().sendMessage(messageBean);
        } catch (Throwable e) {
            PrintInfoUtil.print("socket\u8bf7\u6c42\u6d88\u606f - \u5c06\u5bf9\u8bdd\u4e2d\u7684\u8bbf\u5ba2\u8f6c\u4e3a\u7b49\u5f85\u5e94\u7b54\uff01", e);
        }
    }

    /**
     * 发送“正在输入”、“停止输入”给访客
     * @param form
     * @param msgType
     */
    public void sendTypingStatus(TdVisitorInfoForm form, int msgType) {
        // A null form fails on the site lookup and is only logged, so nothing is sent.
        try {
            MessageBean messageBean = new MessageBean();
            messageBean.setActionType(1);
            messageBean.setMsgType(msgType);
            messageBean.setSenderId(getCustomerId());
            messageBean.setSiteId(form.getSiteId());
            messageBean.setSenderName(getNickName());
            messageBean.setReceiverIds(form.getRecId());
            MainClient.getInstance().sendMessage(messageBean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket\u8bf7\u6c42\u6d88\u606f - \u53d1\u9001\u6b63\u5728\u8f93\u5165\u3001\u505c\u6b62\u8f93\u5165\u7ed9\u8bbf\u5ba2\uff01", e);
        }
    }
    
    /**
     * 功能说明:
     * 过滤站点与服务地区
     */
    public boolean matchesSiteArea(TdVisitorInfoForm obj) {
    	if(obj == null){
    		return false;
    	}
        try {
            Integer siteId = obj.getSiteId();
            McCompanySiteInfoForm fForm = localMemoryService.getCompanySite(siteId);

            //地区匹配成功
            boolean isFlag = true;
            //地区匹配不成功
            boolean isFlagFalse = false;
            //不存某个站点到地区的关系（说明地区服务项已选择无限制   - 或者 无地区，那么返回true）
            boolean isFlagNull = true;
            if (fForm == null) {
            	//筛选站点中不匹配的
                return false;
            }
            Map<Integer, String[]> map = new HashMap<Integer, String[]>();
            List<OcCustomerSiteAndAreaForm> list = localMemoryService.getCustomerSiteAreas();
            // No area configuration at all means every visitor of a known site is accepted.
            if (list == null) {
                return isFlagNull;
            }
            if (list.size() == 0) {
                return isFlagNull;
            }
            for (OcCustomerSiteAndAreaForm form : list) {
                Integer siteIdtemp = form.getSiteId();
                //不配置  ==   不受限制
                String distrArea = form.getDistrArea();//  江苏,上海,,,,
                String noDistrArea = form.getNoDistrArea();//  北京,,,,
                if (siteIdtemp != null) {
                    String[] akk = new String[2];
                    akk[0] = KSUtil.getString(distrArea).trim();
                    akk[1] = KSUtil.getString(noDistrArea).trim();
                    // With several entries for one site, the last one in the list wins, because
                    // put replaces earlier values.
                    map.put(siteIdtemp, akk);
                }
            }
            // If the site list cannot be read, every visitor is rejected, even when its own site
            // has an area entry.
            List<McCompanySiteInfoForm> siteList = localMemoryService.getCompanySites();
            if (siteList == null) {
                return isFlagFalse;
            }
            for (McCompanySiteInfoForm addform : siteList) {
                Integer siteIdtempp = addform.getSiteId();//所有站点
                // Sites with no area entry get two empty strings, which the check below reads as
                // "no limit".
                if (map.get(siteIdtempp) == null) {
                    String[] akkk = new String[2];
                    akkk[0] = "";
                    akkk[1] = "";
                    map.put(siteIdtempp, akkk);
                }
            }
            String sourceProvince = obj.getSourceProvince();
            // Any visitor without a known site or with a blank source province is filtered out,
            // even when its site has no area limits at all.
            if (siteId == null || sourceProvince == null || sourceProvince.trim().length() < 1) {
                return isFlagFalse;
            }
            String[] provinces = map.get(siteId);
            if (provinces == null) {
                return isFlagFalse;
            }
            sourceProvince = sourceProvince.toUpperCase();
            // The arrays belong to the map built for this call, so uppercasing them in place does
            // not touch the cached forms.
            provinces[0] = provinces[0].toUpperCase();
            provinces[1] = provinces[1].toUpperCase();
            // From here on, matching is a case-insensitive substring test on the uppercased
            // province. For example, an allowed entry of "江苏" accepts the province "江苏省". Trailing
            // commas, as in the sample values above, are dropped by split and add no entries.
            if (provinces[0].equals("") && provinces[1].equals("")) {//就不受限制 ， 本条客服数据无限制
                isFlagNull = true;
                return isFlagNull;
            }
            if (provinces[0].equals("") && provinces[1].equals("") == false) {//禁止的地区
                String[] excludeAreg = provinces[1].split(",");
                for (String exArea : excludeAreg) {
                    if (sourceProvince.indexOf(exArea) >= 0) {
                        isFlag = false;
                        return isFlag;
                    }
                }
                return isFlag;//当通过所有禁止地区后,才是isFlag方法
            }
            if (provinces[0].equals("") == false && provinces[1].equals("")) {//允许的地区
                String[] includeAreg = provinces[0].split(",");
                for (String inArea : includeAreg) {
                    if (sourceProvince.indexOf(inArea) >= 0) {
                        isFlag = true;
                        return isFlag;
                    }
                }
                return false;
            }
            // When both lists are set, exclusion is checked first and wins. A province found in
            // both lists is rejected, and one found in neither is also rejected.
            String[] excludeAreg = provinces[1].split(",");
            for (String exArea : excludeAreg) {
                if (sourceProvince.indexOf(exArea) >= 0) {
                    isFlag = false;
                    return isFlag;
                }
            }
            String[] includeAreg = provinces[0].split(",");
            for (String inArea : includeAreg) {
                if (sourceProvince.indexOf(inArea) >= 0) {
                    isFlag = true;
                    return isFlag;
                }
            }
            return false;
        } catch (Exception e) {
            PrintInfoUtil.print("\u8fc7\u6ee4\u7ad9\u70b9\u4e0e\u670d\u52a1\u5730\u533a\u51fa\u9519", e);
            return false;
        }
    }

    /**
     * 获取当前系统的编码，判断是否有加密狗
     * @return 请求失败时为0
     */
    public int getCheckCode() {
        int checkcode = 0;
        try {
            // A null reply fails here and, like any other exception, leaves the code at 0.
            KsMessage message = (KsMessage) Httptools.requestCore("cs_check_lc");
            checkcode = message.getCode();
        } catch (Exception e) {
        }
        return checkcode;
    }

    /**
     * 将我发送给访客的消息 保存到 本地数据库中，并发送
     * @param recId     接收者（访客）的recId
     * @param messageBean 消息
     */
    public void saveVisitorMessage(final Long recId, final MessageBean messageBean) {
        saveLocalToVisitor(recId, messageBean, true);
    }

    /**
     * 将我发送给访客的消息 保存到 本地数据库中
     * @param recId     接收者（访客）的recId
     * @param messageBean 消息
     * @param bool      是否同时发送该消息
     */
    public void saveLocalToVisitor(final Long recId, final MessageBean messageBean, final boolean bool) {
        // Saving and sending run in a background job, so this method returns before either has
        // happened. The job always reports OK, so failures show up only in the log.
        Job job = new Job("saveLocalToVisitorMessage") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    TdDialogRecordForm messageForm = new TdDialogRecordForm();
                    messageForm.setRecId(recId);
                    messageForm.setAddTime(messageBean.getSendTime());
                    messageForm.setSender(messageBean.getSenderName());
                    messageForm.setRecContent((String) messageBean.getMsgContent());
                    // The local id travels in the language type field. If that field is not
                    // numeric, parsing throws, and nothing is saved or sent.
                    messageForm.setLocalId(Long.parseLong(messageBean.getLanguageType()));
                    messageForm.setLocalStatus(10);
                    messageForm.setMsgType(messageBean.getMsgType());
                    messageForm.setCustomerId(getCustomerId());
                    // Messages of type 811 are stored with record type 9; all other messages are
                    // stored with record type 2.
                    if (messageBean.getMsgType() == 811) {
                        messageForm.setRecType(9);
                    } else {
                        messageForm.setRecType(2);//我发送给访客的
                    }
                    // The record is written locally before the message goes out. A send failure
                    // therefore still leaves a saved record, but a save failure means no send.
                    localDBService.saveSentDialogRecord(messageForm);
                    // The idle counter is shared by all instances, because the field is static. It
                    // goes back to 1 before the timeout check restarts, and this happens on every
                    // outgoing message.
                    idleSeconds = 1;
                    startTimeoutCheck();
                    if (bool) {
                        MainClient.getInstance().sendMessage(messageBean);
                        KSIssueLogUtil.getInstance().readMsgBeans(messageBean);

                        delTimeReplyMsg(recId);

                    }
                    LocalDBMessageStatusImpl.getInstance().addMessageStatus(messageForm);
                } catch (Exception e) {
                    PrintInfoUtil.print("\u4fdd\u5b58\u8bbf\u5ba2\u5bf9\u8bdd\u8bb0\u5f55 - \u6211\u53d1\u7ed9\u8bbf\u5ba2\u7684\u6d88\u606f", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    //仅创建耗时统计时间点用 方便记录耗时
    public void saveLocalToVisitorTimed(final Long recId, final MessageBean messageBean, final boolean bool, long startTime) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" \u5230\u6211\u5bf9\u8bdd\u4e2d\u65f6\u95f422 recId\uff1a").append(recId);
            sb.append("  \u53d1\u9001\u65f6\u95f4\uff1a ").append(KSUtil.dateToTimestampString(messageBean.getSendTime())).append("  content: ").append(messageBean.getMsgContent());
            long timed = System.currentTimeMillis() - startTime;
            sb.append(" \u65f6\u95f4\u5dee\uff1a").append(timed);
            // The exception is only created to carry a label into the error log. It is never
            // thrown.
            ErrorUtil.errorLog(sb.toString(), new RuntimeException("\u8bb0\u5f55\u53d1\u9001\u81ea\u52a8\u95ee\u5019\u8bed\u65f6\u95f4 22"));//仅记录发送（问候语、自动欢迎、自动回复）时间点

            TdDialogRecordForm messageForm = new TdDialogRecordForm();
            messageForm.setRecId(recId);
            messageForm.setAddTime(messageBean.getSendTime());
            messageForm.setSender(messageBean.getSenderName());
            messageForm.setRecContent(KSUtil.getString(messageBean.getMsgContent()));
            messageForm.setRecType(2);//我发送给访客的
            messageForm.setLocalId(Long.parseLong(messageBean.getLanguageType()));
            messageForm.setLocalStatus(10);
            messageForm.setMsgType(messageBean.getMsgType());
            messageForm.setCustomerId(getCustomerId());

            localDBService.saveSentDialogRecord(messageForm);
            idleSeconds = 1;
            startTimeoutCheck();
            if (bool) {
                MainClient.getInstance().sendMessage(messageBean);
            }

            sb.setLength(0);
            sb.append(" \u5230\u6211\u5bf9\u8bdd\u4e2d\u65f6\u95f433 ");
            sb.append("  \u4fdd\u5b58\u6570\u636e recId\uff1a ").append(messageForm.getRecId());
            long timedd = System.currentTimeMillis() - startTime;
            sb.append(" \u65f6\u95f4\u5dee\uff1a").append(timedd);

            ErrorUtil.errorLog(sb.toString(), new RuntimeException("\u8bb0\u5f55\u53d1\u9001\u81ea\u52a8\u95ee\u5019\u8bed\u65f6\u95f4 33"));//仅记录发送（问候语、自动欢迎、自动回复）时间点


            LocalDBMessageStatusImpl.getInstance().addMessageStatus(messageForm);
        } catch (Exception e) {
            PrintInfoUtil.print("\u4fdd\u5b58\u8bbf\u5ba2\u5bf9\u8bdd\u8bb0\u5f55 - \u6211\u53d1\u7ed9\u8bbf\u5ba2\u7684\u6d88\u606f", e);
        }
    }

    /**
     * 记录客服之间聊天内容
     * @param messageBean
     */
    public void saveColleagueRecord(MessageBean messageBean) {
        OcColleagueDialogRecordForm messageForm = new OcColleagueDialogRecordForm();
        messageForm.setSenderId(NumberUtils.object2Integer(messageBean.getSenderId()));
        messageForm.setSendTime(messageBean.getSendTime());
        // A null message content throws NullPointerException out to the caller, since nothing
        // catches it here.
        messageForm.setRecContent(messageBean.getMsgContent().toString());
        messageForm.setSenderName(messageBean.getSenderName());
        messageForm.setReceiverId(NumberUtils.object2Integer(messageBean.getReceiverIds()));
        localDBService.saveColleagueDialogRecord(messageForm);
    }

    /**
     * 以消息类型2保存到访客的对话记录
     * @param messageBean
     */
    public TdDialogRecordForm toDialogRecord(MessageBean messageBean) {
        return buildDialogRecord(messageBean, 2);

    }

    /**
     * 保存到访客的对话记录
     * @param messageBean
     * @param recType  消息类型
     */
    public TdDialogRecordForm buildDialogRecord(MessageBean messageBean, int recType) {
        TdDialogRecordForm tdDialogRecord = new TdDialogRecordForm();
        // The receiver id becomes the visitor recId and the sender id becomes the customer id, so
        // this method expects a message that was sent to a visitor.
        tdDialogRecord.setRecId(NumberUtils.object2Long(messageBean.getReceiverIds()));
        tdDialogRecord.setCustomerId(NumberUtils.object2Integer(messageBean.getSenderId()));
        tdDialogRecord.setRecContent(KSUtil.getString(messageBean.getMsgContent()));
        tdDialogRecord.setSender(messageBean.getSenderName());
        tdDialogRecord.setAddTime(messageBean.getSendTime());
        tdDialogRecord.setRecType(recType);
        tdDialogRecord.setMsgType(messageBean.getMsgType());
        // The language type is tried first and the message id is the fallback, so two messages can
        // end up sharing a local id.
        Long localId = NumberUtils.object2Long(messageBean.getLanguageType());
        if (localId == null) {
            localId = NumberUtils.object2Long(messageBean.getMsgId());
        }
        tdDialogRecord.setLocalId(localId);
        // Unlike the record-type 3, 4, 5 and 6 savers, this method adds no message status entry.
        // It returns the saved form to the caller.
        localDBService.saveDialogRecord(tdDialogRecord);
        return tdDialogRecord;
    }

    /**
     * 以消息类型4保存对话记录
     * @param messageBean
     */
    public void saveRecordOfType4(MessageBean messageBean) {
        TdDialogRecordForm tdDialogRecord = new TdDialogRecordForm();
        tdDialogRecord.setRecId(NumberUtils.object2Long(messageBean.getReceiverIds()));
        tdDialogRecord.setCustomerId(NumberUtils.object2Integer(messageBean.getSenderId()));
        tdDialogRecord.setRecContent(KSUtil.getString(messageBean.getMsgContent()));
        tdDialogRecord.setAddTime(messageBean.getSendTime());
        tdDialogRecord.setRecType(4);
        tdDialogRecord.setMsgType(messageBean.getMsgType());
        tdDialogRecord.setLocalId(NumberUtils.object2Long(messageBean.getMsgId()));
        localDBService.saveDialogRecord(tdDialogRecord);
        LocalDBMessageStatusImpl.getInstance().addMessageStatus(tdDialogRecord);
    }

    /**
     * 以消息类型6保存对话记录
     * @param messageBean
     */
    public void saveTransferRecord(MessageBean messageBean) {
        TdDialogRecordForm tdDialogRecord = new TdDialogRecordForm();
        tdDialogRecord.setRecId(NumberUtils.object2Long(messageBean.getReceiverIds()));
        tdDialogRecord.setCustomerId(NumberUtils.object2Integer(messageBean.getSenderId()));
        tdDialogRecord.setRecContent(KSUtil.getString(messageBean.getMsgContent()));
        tdDialogRecord.setAddTime(messageBean.getSendTime());
        tdDialogRecord.setRecType(6);
        tdDialogRecord.setMsgType(messageBean.getMsgType());
        tdDialogRecord.setLocalId(NumberUtils.object2Long(messageBean.getMsgId()));
        localDBService.saveDialogRecord(tdDialogRecord);
        LocalDBMessageStatusImpl.getInstance().addMessageStatus(tdDialogRecord);
    }

    /**
     * 以消息类型3保存对话记录，发送者为该客服的名称
     * @param messageBean
     */
    public void saveAgentRecord(MessageBean messageBean) {
        TdDialogRecordForm tdDialogRecord = new TdDialogRecordForm();
        Integer customerId = KSUtil.getInteger(messageBean.getSenderId());
        tdDialogRecord.setRecId(NumberUtils.object2Long(messageBean.getReceiverIds()));
        tdDialogRecord.setCustomerId(customerId);
        tdDialogRecord.setRecContent(KSUtil.getString(messageBean.getMsgContent()));
        tdDialogRecord.setAddTime(messageBean.getSendTime());
        tdDialogRecord.setRecType(3);
        tdDialogRecord.setMsgType(messageBean.getMsgType());
        tdDialogRecord.setLocalId(NumberUtils.object2Long(messageBean.getMsgId()));
        // If the sender id cannot be converted, no sender name is stored.
        if (customerId != null) {
            tdDialogRecord.setSender(localMemoryService.getCustomerName(customerId));
        }
        localDBService.saveDialogRecord(tdDialogRecord);
        LocalDBMessageStatusImpl.getInstance().addMessageStatus(tdDialogRecord);
    }

    /**
     * 以消息类型5保存对话记录
     * @param messageBean
     */
    public void saveVisitorSystemRecord(MessageBean messageBean) {
        TdDialogRecordForm tdDialogRecord = new TdDialogRecordForm();
        tdDialogRecord.setRecId(NumberUtils.object2Long(messageBean.getReceiverIds()));
        tdDialogRecord.setSender(KSUtil.getString(messageBean.getSenderName()));
        tdDialogRecord.setCustomerId(NumberUtils.object2Integer(messageBean.getSenderId()));
        tdDialogRecord.setRecContent(KSUtil.getString(messageBean.getMsgContent()));
        tdDialogRecord.setAddTime(messageBean.getSendTime());
        tdDialogRecord.setRecType(5);
        tdDialogRecord.setMsgType(messageBean.getMsgType());
        tdDialogRecord.setLocalId(NumberUtils.object2Long(messageBean.getMsgId()));
        localDBService.saveDialogRecord(tdDialogRecord);
        LocalDBMessageStatusImpl.getInstance().addMessageStatus(tdDialogRecord);
    }


    public Integer getCustomerId() {
        BaseCustInfoForm custForm = localMemoryService.getCustInfo();
        if (custForm != null) {
            return custForm.getBaseCustomerId();
        }
        return null;
    }

    public Integer getCompId() {
        BaseCustInfoForm custForm = localMemoryService.getCustInfo();
        if (custForm != null) {
            return custForm.getBaseCompId();
        }
        return null;
    }

    public String getLoginName() {
        BaseCustInfoForm custForm = localMemoryService.getCustInfo();
        if (custForm != null) {
            return custForm.getBaseLoginName();
        }
        return null;
    }

    public String getNickName() {
        BaseCustInfoForm custForm = localMemoryService.getCustInfo();
        if (custForm != null) {
            return custForm.getBaseNickName();
        }
        return null;
    }

    public Integer getCustStatus() {
        BaseCustInfoForm custForm = localMemoryService.getCustInfo();
        if (custForm != null) {
            return custForm.getBaseStatus();
        }
        // Unlike the other getters, this one returns a status value rather than null when no
        // customer info is loaded.
        return 4;//无客服信息时的默认状态
    }

    public void refreshSkinAsync() {
        if (alertDialog != null && alertDialog.isDisposed() == false) {
            // asyncExec lets this be called from a non-UI thread. The caller does not wait for the
            // repaint.
            alertDialog.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    alertDialog.refreshSkin();
                }
            });
        }
    }

    public void disposeWindows() {
        try {
            if (alertDialog != null && !alertDialog.isDisposed()) {
                // syncExec blocks until the UI thread has disposed the window. The alert dialog is
                // disposed before the shell.
                alertDialog.getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dispose();
                    }
                });
            }
            if (shell != null && !shell.isDisposed()) {
                shell.getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        shell.dispose();
                    }
                });
            }
        } catch (Exception e) {
            PrintInfoUtil.print("\u9500\u6bc1\u7cfb\u7edf\u63d0\u793a Display", e);
        }
    }

    public Integer getReplyTimeout() {
        // A null or zero limit becomes 20 and is kept once logged in. When not logged in, null
        // gives 20 without being stored, while a zero is returned as 0.
        if ((limitNum == null || limitNum == 0) && isLoggedIn()) {
            limitNum = 20;
        }
        return limitNum == null ? 20 : limitNum;
    }

    public void setReplyTimeout(Integer replyTimeout) {
        limitNum = replyTimeout;
    }

    //防骚扰通知
    public void handleAntiHarassment(MessageBean bean) {
        try {
            Object content = bean.getMsgContent();
            // Content that is not a Map is ignored without a tip or a status change.
            if (content instanceof Map) {
                final Boolean enabled = NumberUtils.object2boolean(((Map<?, ?>) content).get("cwDiaNumCtrStatus"));
                String msg = enabled ? Messages.anti_openharasstip : Messages.anti_closeharasstip;
                mainView.getKsDialogList().addSystemTip(String.valueOf(83), msg);

                // Status bar widgets may only be touched on the UI thread, while the tip above is
                // added on the calling thread.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        mainView.getStatusBar().setAntiHarassStatus(enabled);
                    }
                });
            }
        } catch (Throwable e) {
            PrintInfoUtil.print("\u9632\u9a9a\u6270\u4fdd\u62a4\u4e2d ", e);
        }
    }


    public Set<Long> getIgnoredVisitorIds() {
        // This returns the set itself, not a copy, so callers that change it change this
        // controller's state.
        return ignoredVisitorIds;
    }

    public Set<Long> getPendingVisitorIds() {
        return pendingVisitorIds;
    }

    public Set<Long> getActiveVisitorIds() {
        return activeVisitorIds;
    }

    public void updateTrajectory(final MessageBean bean) {
        Job job = new Job("modifyTrajectory") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Object content = bean.getMsgContent();
                    if (content instanceof Map) {
                        localDBService.saveTrajectory(content);

                        @SuppressWarnings("unchecked")
                        Map<Object, Object> map = (HashMap<Object, Object>) content;
                        Long recId = NumberUtils.object2Long(map.get("recId"));
                        visitorCenter.getTrajectoryPanel().refreshTrajectory(map);

                        RecentVisitors recentVisitors = visitorCenter.getRecentVisitors();
                        // The recent-visitor list is refreshed only while it is open.
                        if (recentVisitors != null && !recentVisitors.isDisposed()) {
                            recentVisitors.refreshVisitor(recId);
                        }
                    }
                } catch (Exception e) {
                    PrintInfoUtil.print("\u4fee\u6539\u8bbf\u5ba2\u8f68\u8ff9", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    private Integer lastOnlineStatus;
    private Date lastRefreshTime;

    public Integer getVisitorCount() {
        return lastOnlineStatus;
    }

    public Date getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(Date date) {
        lastRefreshTime = date;
    }
    public void refreshVisitorStatusAsync() {
        Job job = new Job("refreshVisitorStatus") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // The last refresh time comes from the local database and is used as the lower
                    // bound for reloading visitor status on a background thread.
                    String lastrefresh = localDBService.queryLastRefreshTime(null);
                    Date lastTime = KSUtil.stringDateAndTimeToDate(lastrefresh);
                    loadVisitorInfo(false, lastTime);
                } catch (Exception e) {
                    PrintInfoUtil.print("\u5237\u65b0\u8bbf\u5ba2\u72b6\u6001", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * 自动屏蔽规则
     */
    private static class ShieldRule {
        private String rawRule; // 原始规则
        private List<String> resolutions; // 分辨率列表
        private List<String> userAgents; // UA列表
        private List<String> sourceUrls; // 来源页面列表
        private boolean verify; // 是否验证
        private boolean fuzzy; // 是否模糊匹配

        /**
         * 解析屏蔽规则
         *
         * @param rule
         * @return 解析失败时为null
         */
        public static ShieldRule parseRule(String rule) {
            try {
                ShieldRule shieldRule = new ShieldRule();
                shieldRule.setRawRule(rule);
                JSONObject json = JSONObject.fromObject(rule);
                if (json.containsKey("resolution")) {
                    json = (JSONObject) json.get("resolution");
                    String content = KSUtil.getString(json.get("content"));
                    // Content is split on the literal '|' character, so "a|b" gives two entries.
                    shieldRule.setResolutions(KSUtil.string2ListString(content, "\\|"));
                } else if (json.containsKey("userAgent")) {
                    json = (JSONObject) json.get("userAgent");
                    String content = (String) json.get("content");
                    shieldRule.setUserAgents(KSUtil.string2ListString(content, "\\|"));
                } else if (json.containsKey("sourceUrl")) {
                    json = (JSONObject) json.get("sourceUrl");
                    String content = (String) json.get("content");
                    shieldRule.setSourceUrls(KSUtil.string2ListString(content, "\\|"));
                    // Fuzzy matching and the verify flag are read only for source URL rules.
                    shieldRule.setFuzzy(NumberUtils.object2boolean(json.get("like")));
                    shieldRule.setVerify(NumberUtils.object2boolean(json.get("verify")));
                }
                return shieldRule;
            } catch (Exception e) {
                PrintInfoUtil.print("\u81ea\u5b9a\u4e49\u5c4f\u853d\u89c4\u5219\u89e3\u6790\u5931\u8d25  \u89c4\u5219\u4e3a:" + rule, e);
                return null;
            }
        }

        /**
         * 是否满足规则
         *
         * @param resolution
         * @param ua
         * @param sourceUrl
         * @return
         */
        public boolean matches(String resolution, String ua, String sourceUrl) {
            if (KSUtil.isNotEmpty(resolution) && CollectionUtils.isNotEmpty(resolutions)) {
                for (String res : resolutions) {
                    if (res.equals(resolution)) {
                        return true;
                    }
                }
            } else if (KSUtil.isNotEmpty(ua) && CollectionUtils.isNotEmpty(userAgents)) {
                for (String oua : userAgents) {
                    if (ua.contains(oua)) {
                        return true;
                    }
                }
            } else if (KSUtil.isNotEmpty(sourceUrl) && CollectionUtils.isNotEmpty(sourceUrls)) {
                boolean matched = false;
                for (String surl : sourceUrls) {
                    if (KSUtil.isEmpty(ua) && "[null]".equals(surl)) {

                    }
                    // In fuzzy mode a URL matches when it contains an entry; otherwise it must be
                    // equal to one.
                    if(fuzzy){
                        matched = sourceUrl.contains(surl);
                    }else{
                        matched = sourceUrl.equals(surl);
                    }

                    if (matched) {
                        break;
                    }
                }
                // With verify set, a matching URL satisfies the rule. Without it, the rule is
                // satisfied only when no entry matched, so the list acts as an allow list.
                if (verify && matched) {
                    return true;
                } else if (!verify && !matched) {
                    return true;
                }
                return false;
            }
            return false;
        }

        public void setRawRule(String rawRule) {
            this.rawRule = rawRule;
        }

        public void setResolutions(List<String> resolutions) {
            this.resolutions = resolutions;
        }

        public void setUserAgents(List<String> userAgents) {
            this.userAgents = userAgents;
        }

        public void setSourceUrls(List<String> sourceUrls) {
            this.sourceUrls = sourceUrls;
        }

        public void setVerify(boolean verify) {
            this.verify = verify;
        }

        public void setFuzzy(boolean fuzzy) {
            this.fuzzy = fuzzy;
        }
    }
}
