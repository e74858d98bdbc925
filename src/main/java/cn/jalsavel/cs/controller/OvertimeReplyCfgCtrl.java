package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSAudioPlayer;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorReplyOutTime;
import cn.jalsavel.web.form.managecenter.OvertimeReplyCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 客户超时未回复配置相关控制类
 */
public class OvertimeReplyCfgCtrl extends BaseCtrl {

    /**
     * Built once through the holder below, so the shared timer gets this check only once: first
     * run after 5 s, then every second.
     */
    private OvertimeReplyCfgCtrl() {
        if (overtimeTimer == null) {
            overtimeTimer = KSUtil.getVisitorTime();
        }
        // Clears cancelled tasks out of the shared visitor timer before adding this one.
        overtimeTimer.purge();
        overtimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkOvertime();
            }
        }, 5000, 1000); // 此处如果不需要精确那么久可以把1000调整大
    }

    /**
     * Plays one sound per tick if any visitor served by the current customer, and not by the
     * robot, has passed the configured limit.
     */
    private void checkOvertime() {
        OvertimeReplyCfgForm form = getEnabledForm();
        if (null == form) {
            return;
        }
        // Queued, micro-database and dialog visitors are checked together. The loop stops at the
        // first one that is over the limit.
        List<BaseVisitorInfoForm> someVisitors = new ArrayList<>();
        someVisitors.addAll(this.memoryService.getAllVisitorInfos());
        someVisitors.addAll(this.microDb.getVisitorList());
        someVisitors.addAll(this.memoryService.getVisitorInfos());
        boolean toPlay = false;
        String differSeconds = MySetupDao.newInstance().getDifferSeconds();
        // Server-synced time in seconds. For example, a differSeconds of "3" adds 3000 ms before
        // the division by 1000.
        long now = (System.currentTimeMillis() + Long.parseLong(differSeconds) * 1000) / 1000; // 获取服务器的同步的当前时间
        for (BaseVisitorInfoForm visitor : someVisitors) {
            if (!NumberUtils.isEqualsInt(visitor.getBaseCurCsId(), getCurrentCustomer().getBaseCustomerId())) {
                continue;
            }
            if (visitor.getBaseIsRobotReceive() != null && Boolean.TRUE.equals(visitor.getBaseIsRobotReceive())) { // 机器人接待，不提醒
                continue;
            }
            if (visitor instanceof WxVisitorDialogForm) {
                // Each visitor kind keeps its records in its own store, but all of them are judged
                // by the same rule.
                List sessions = LocalDBMicroImpl.getInstance().queryRecords(((WxVisitorDialogForm) visitor).getWxId(), visitor.getBaseRecId());
                toPlay = this.isListOvertime(form, sessions, now);
            } else if (visitor instanceof SdkTdVisitorInfoForm) {
                List sessions = LocalDBSDKImpl.getInstance().queryRecords(((SdkTdVisitorInfoForm) visitor).getVisitorId(), ((SdkTdVisitorInfoForm) visitor).getVisitorName(), ((SdkTdVisitorInfoForm) visitor).getRecId());
                toPlay = this.isListOvertime(form, sessions, now);
            } else {
                List sessions = this.dbService.findTempRecords(visitor.getBaseRecId(), visitor.getBaseVisitorName());
                toPlay = this.isListOvertime(form, sessions, now);
            }
            if (toPlay) {
                break;
            }
        }
        if (toPlay) {
            PrintInfoUtil.print("[visitorReplyOutTimedHandle]执行 音乐播放");
            this.playReplySound();
        }
    }

    // 方法描述：判断是否超时未回复
    private <T extends BaseVisitorReplyOutTime<T>> boolean isListOvertime(OvertimeReplyCfgForm form, List<T> sessions, long now) {
        if (CollectionUtils.isEmpty(sessions)) {
            return false;
        }

        BaseVisitorReplyOutTime<T> lastReplySession = null, previousSession = null;
        int replyNum = 0;
        boolean hasReceiveAgain = false;
        List<Integer> replYIndexes = new LinkedList<>();
        // Records 9, 8 and 7 of type 1 give replyNum 3, last = 7 and previous = 8. A type-2 or
        // type-5 record stops later assignments, but replyNum keeps counting.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (this.isEndOrTimeoutMsg(sessions.get(i))) {
                break;
            } else if (this.isRecTypeTwo(sessions.get(i).getRecType()) || this.isRecTypeFive(sessions.get(i).getRecType())) {
                hasReceiveAgain = true;
            }
            if (this.isRecTypeOne(sessions.get(i).getRecType())) {
                replyNum++;
                if (!hasReceiveAgain) {
                    lastReplySession = sessions.get(i);
                    replYIndexes.add(i);
                    if (replyNum > 1) {
                        previousSession = sessions.get(replYIndexes.get(Math.max(replyNum - 2, 0)));
                    }
                }
            }
        }

        if (null == lastReplySession) {
            return false;
        }
        long timePoint;
        // Times are compared in seconds, the same unit as now and the configured limits.
        if (hasReceiveAgain) {
            timePoint = lastReplySession.getAddTime().getTime() / 1000;
        } else {
            timePoint = (previousSession == null ? lastReplySession : previousSession).getAddTime().getTime() / 1000;
        }
        // A single type-1 record is checked against the first-reply limit. More than one uses the
        // other limit.
        if (replyNum == 1) {
            return ((now - timePoint) >= form.getCustomerOvertimeReplyFirst());
        } else {
            return ((now - timePoint) >= form.getCustomerOvertimeReplyUnFirst());
        }
    }

    private final Object jobFamily = new Object();
    private KSAudioPlayer audioPlayer;

    private void playReplySound() {
        // Drops a sound job that is still waiting, so checks run every second do not queue up
        // plays.
        Job.getJobManager().cancel(jobFamily);
        new Job("playSound") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (audioPlayer == null) {
                    audioPlayer = KSAudioPlayer.getInstance();
                }
                audioPlayer.play(FileUtil.getAppConfigPath() + soundPath);
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family) {
                return family == jobFamily;
            }
        }.schedule(50);
    }

    public static OvertimeReplyCfgCtrl getInstance() {
        return TdHolder.instance;
    }

    public OvertimeReplyCfgForm getEnabledForm() {
        // Returns null when there is no config or its enable flag is null or false. That turns the
        // periodic check into a no-op.
        if (replyCfgForm == null || replyCfgForm.getCustomerOvertimeReplyEnable() == null || replyCfgForm.getCustomerOvertimeReplyEnable().equals(Boolean.FALSE)) {
            return null;
        } else {
            return replyCfgForm;
        }
    }

    public void setReplyCfgForm(OvertimeReplyCfgForm form) {
        this.replyCfgForm = form;
    }

    private boolean isRecTypeOne(Integer recType) {
        return NumberUtils.isEqualsInt(1, recType);
    }

    private boolean isRecTypeTwo(Integer recType) {
        return NumberUtils.isEqualsInt(2, recType);
    }

    private boolean isRecTypeFive(Integer recType) {
        return NumberUtils.isEqualsInt(5, recType);
    }

    /**
     * Both the record type and the marker text in the content must match.
     */
    private <T extends BaseVisitorReplyOutTime<T>> boolean isEndOrTimeoutMsg(T session) {
        return NumberUtils.isEqualsInt(3, session.getRecType()) && (session.getRecContent().contains("msg_content_end") || session.getRecContent().contains("msg_content_timeout"));
    }

    private static class TdHolder {
        private static OvertimeReplyCfgCtrl instance = new OvertimeReplyCfgCtrl();
    }

    private Timer overtimeTimer;
    private final String soundPath = "/sound/sound009.wav";
    private OvertimeReplyCfgForm replyCfgForm;

}
