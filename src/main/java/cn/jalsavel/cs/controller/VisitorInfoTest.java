/*
 * Drives a load test of the messaging layer. start schedules a recurring TraceTask on a single
 * Timer, and the other methods build MessageBeans handed to SocketCtrl, either repeatedly from the
 * current customer to a visitor or once from a visitor. The memory service, customer info, timer
 * and lock are shared with TraceTask and TraceTaskStarter. start must run before
 * scheduleTraceMessages, which dereferences the timer and the customer info.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * 发送消息测试
 */
public class VisitorInfoTest {

    /**
     * One Timer thread runs all tasks scheduled here, so a slow send delays the others.
     */
    private Timer timer;

    LocalMemoryService localMemoryService;

    Map<Long, TdVisitorInfoForm> visitorForms = new ConcurrentHashMap<Long, TdVisitorInfoForm>();

    /**
     * Serves as the job family identity that TraceTaskStarter's jobs match in belongsTo.
     */
    Object lock = new Object();

    private BaseCustInfoForm currentCustInfo;

    /**
     * 开始测试，定时为访客安排轨迹消息。
     */
    public void start(Shell shell) {
        if (localMemoryService == null) {
            localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
        }
        // Captured on each start; the messages built in scheduleTraceMessages read it as their
        // sender id and name.
        currentCustInfo = localMemoryService.getCustInfo();
        if (timer == null) {
            timer = new Timer();
        }
        TraceTask task = new TraceTask(this);
        // 每310毫秒执行一次
        timer.schedule(task, 10L, 310L);
        KSPromptDialog.showPromptDefault(shell, "启动测试成功");
    }

    /**
     * 安排【客人】轨迹消息
     */
    final void scheduleTraceMessages(final TdVisitorInfoForm visitorInfoForm, final String content) {
        // 清除已取消的排程任务
        timer.purge();
        // Each run sends one type-10 text from the current customer to this visitor, e.g. the
        // third run carries index 2. index advances even when the send throws, because failures
        // are only logged.
        TimerTask task = new TimerTask() {
            int index = 0;

            @Override
            public void run() {
                try {
                    Long recId = visitorInfoForm.getRecId();
                    int msgType = 10;
                    MessageBean messageBean = new MessageBean();
                    messageBean.setActionType(1);
                    messageBean.setSenderId(currentCustInfo.getBaseCustomerId());
                    messageBean.setSenderName(currentCustInfo.getBaseNickName());
                    messageBean.setSiteId(visitorInfoForm.getSiteId());
                    messageBean.setReceiverIds(new String[]{recId.toString()});
                    messageBean.setMsgContent(" 你好我是测试的 " + index + "_" + recId);
                    messageBean.setMsgType(msgType);
                    messageBean.setSendTime(new Date());
                    messageBean.setLanguageType(KSUtil.getNowTimeString());
                    // 发送消息
                    SocketCtrl.getInstance().saveLocalToVisitor(recId, messageBean, true);
                } catch (Throwable e) {
                    PrintInfoUtil.print("发送轨迹", e);
                }
                index++;
            }
        };
        long delay = new Random().nextInt(30000);
        // Starts after 20 ms and repeats every 200 ms with fixed delay until the task or timer is
        // cancelled.
        timer.schedule(task, 20L, 200L);

    }

    /**
     * 发送轨迹消息
     */
    final void sendTraceMessage(TdVisitorInfoForm visitorInfoForm, String content) {
        MessageBean messageBean = new MessageBean();
        messageBean.setSenderName(visitorInfoForm.getVisitorName());
        // The visitor is the sender here. With content "33" from TraceTaskStarter, the text
        // becomes " 你好我是测试的 33_" followed by the record id.
        messageBean.setSenderId(visitorInfoForm.getRecId());
        messageBean.setMsgContent(" 你好我是测试的 " + content + "_" + visitorInfoForm.getRecId());
        messageBean.setSendTime(new Date());
        messageBean.setMsgType(1);
        SocketCtrl.getInstance().sendMessage(messageBean);
    }

}
