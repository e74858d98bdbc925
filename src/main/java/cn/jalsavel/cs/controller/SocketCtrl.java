/*
 * Drives the customer-service client's socket session. It reacts to login success or failure, runs
 * either the first-login setup or the reconnect path, turns each incoming socket message into an
 * Eclipse Job or an SWT UI update, and builds the outgoing MessageBean requests that MainClient
 * sends. Visitor state is shared through the inherited queuedIds, receivingRecIds and pendingIds
 * sets, which feed automatic assignment, and through per-recId maps that cache early status
 * sub-forms, drop stale updates and keep one visitor's jobs from overlapping. handleLogin must run
 * first; initState stays false until initOnlineStatus, so colleague states that arrive during
 * setup are buffered.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.dialogList.RobotHostingCtrl;
import cn.jalsavel.cs.ui.SystemRenewMessage;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.hook.LowLevelMouseProc;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.status.SystemAlertDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCsLoginForm2;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import com.sun.jna.platform.win32.WinUser;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.frame.hook.MOUSEHOOKSTRUCT;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneRecordForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneStatusForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import cn.jalsavel.cs.ui.SystemRenewRemind;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.view.Newbie;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.frame.from.CsMissDialogForm;
import cn.jalsavel.frame.from.KSInviteLimitForm;
import cn.jalsavel.frame.from.LoginNewFrom;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.web.form.n6.share.N6CsLoginNewForm2;
import cn.jalsavel.web.form.share.CsLoginNewForm2;
import java.util.Calendar;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.dao.localImpl.LocalTDVisitorInfoImpl;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import java.util.HashSet;
import java.util.Set;
import org.apache.commons.collections.CollectionUtils;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.dao.localImpl.LocalDBMessageStatusImpl;
import cn.jalsavel.frame.from.KSVisitorColorForm;
import cn.jalsavel.main.shortcut.KSCommonWord;
import java.io.File;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.util.GsonUtils;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForChangeForm;
import java.util.regex.Pattern;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.lang.BooleanUtils;
import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.ui.SystemUrgentMessage;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.main.OffLineDialog;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.socket.common.CustomerInfo;
import java.text.SimpleDateFormat;
import org.jboss.netty.channel.Channel;
import cn.jalsavel.cs.maintool.RecentVisitors;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;

/**
 * Singleton reached through getInstance. Members such as localMemoryService, localDBService,
 * myDao, mainCtrl, shell, localMicroIml, queuedIds, receivingRecIds, pendingIds and robotstates
 * are not declared here and come from the superclass chain. The handlers below read and change
 * them from Job worker threads as well as from Runnables on the SWT thread.
 */
public class SocketCtrl extends SocketPantCtrl {

    private static SocketCtrl instance;
    /**
     * False while a first login or a reconnect is being set up. While it is false,
     * setColleagueStatus buffers states in colleagueStates and receiveVisitorInfo records status
     * sub-forms in 变更客服. initOnlineStatus sets it to true and replays the buffer; handleLogin and
     * prepareReconnect set it back to false.
     */
    public boolean initState=false;  
    /**
     * Colleague id to state, filled only while initState is false. initOnlineStatus copies, clears
     * and replays it, so only the last state buffered for each colleague is applied.
     */
    private Map<Integer,Integer> colleagueStates=new HashMap<Integer,Integer>();
    private Map<Long,Integer[]> csStatusByRecId=new HashMap<Long,Integer[]>();
    /**
     * Shared java.util.Timer. startSyncTimers puts the per-minute lastDialogTime refresh on it and
     * startVisitorCleanup puts the per-minute sweep of 访客信息 on it. A java.util.Timer runs its
     * tasks on one thread, so a slow run of one task delays the other.
     */
    private Timer visitorTimer = KSUtil.getVisitorTime();// 访客信息timer
    /**
     * Bottom-right popup built by openAlertDialog and shared by every alert key. closeRunnable and
     * the end of its private display loop set it back to null, so the next alert builds a new one.
     */
    private SystemAlertDialog alertDialog;
    /**
     * Shell that the popup is parented to. When none is alive, openAlertDialog creates it on a new
     * Display whose event loop then runs inside that Job's thread.
     */
    private Shell alertShell;

    /**
     * Cap on queued plus receiving visitors used by assignWaitingVisitors. It comes from the login
     * form in loadLoginInfo and can be replaced by updateLimitNum; getReplyTimeout supplies 20
     * when it is missing.
     */
    private Integer limitNum;
    /**
     * Time string of the newest locally stored record. It is refreshed once a minute and again on
     * reconnect, and downloadDialogRecords uses it as the start of the download window when
     * isFirst is false.
     */
    private String lastDialogTime;

    /**
     * Whether the micro channel increment is present; it gates the micro count in
     * hasPendingMessages and the micro send-timeout check.
     */
    private boolean microEnabled;

    /**
     * Idle gauge read by the send-timeout task. Saving a sent message sets it to 1, a finished
     * record download sets it to 51, and each timeout run that finds pending messages adds the
     * timeout. With a 30 s timeout after a send it goes 1, 31, 61, 91, so three checks run and the
     * fourth run is skipped because 91 is above 70.
     */
    private static int idleSeconds = 1;
    /**
     * Single-thread scheduler for the send-timeout check; startTimeoutCheck creates it at most
     * once.
     */
    private ScheduledExecutorService timeoutExecutor = null;

    /**
     * Sweep task for 访客信息. It is non-null once scheduled, which keeps startVisitorCleanup from
     * scheduling a second one.
     */
    private TimerTask cleanupTask;
    /**
     * Timer that carries the one-second idle task. The first startIdleMonitor run creates it, and
     * every later run purges it after cancelling the old task.
     */
    private Timer cleanupTimer;
    /**
     * Current one-second idle counter task; it is cancelled before a new one is scheduled and by
     * dispose.
     */
    private TimerTask idleTask;

    /**
     * Seconds since the last keyboard or mouse event. The hook callbacks reset it to 0 and the
     * idle task adds 1 on each tick.
     */
    private int freeSeconds;
    /**
     * Like freeSeconds, but it only counts ticks while my status is 2 or 3. Input resets it, and
     * so does each wait-answer pass it triggers.
     */
    private int freeSeconds2;

    /**
     * Job-sheet increment present. Work-order alerts need it together with config p_jw, and
     * scheduleAutoJobWork needs it together with config p_nujw.
     */
    private boolean jobSheetEnabled;

    /**
     * Set to true in the constructor and never changed here, so the SDK count and the SDK timeout
     * check are always included.
     */
    private boolean sdkEnabled;

    /**
     * Idle settings read by startIdleMonitor: a_lsl_e and a_lsl_v control the automatic switch to
     * status 3, and a_lsw_e and a_lsw_v control the wait-answer pass. The *Times fields hold
     * seconds, the config minutes times 60, so 5 becomes 300.
     */
    private boolean changeMyStatusEnabled;

    private int changeMyStatusTimes;

    private boolean changeDV2WEnabled;

    private int changeDV2WTimes;

    /**
     * True after the idle task switched the status from 1 to 3 on its own. The next tick with
     * freeSeconds below 2 switches back to 1 and clears it, so only automatic switches are undone
     * and a status the agent chose is left alone.
     */
    private boolean statusSwitched = false;

    /**
     * Private so that the only instance comes from getInstance. The micro and job-sheet increments
     * are read once here, so later changes to them are not seen by this instance.
     */
    private SocketCtrl() {
        super();
        microEnabled = localMemoryService.hasIncrement(IncrementServices.AF_MXCS.name());
        jobSheetEnabled = localMemoryService.hasIncrement(IncrementServices.AF_JOBSHEET.name());

        sdkEnabled = true;
    }

    /**
     * Double-checked locking on the class; the first caller constructs the instance and every
     * later caller gets the same one.
     */
    public static SocketCtrl getInstance() {
        if (instance == null) {
            synchronized (SocketCtrl.class) {
                if (instance == null) {
                    instance = new SocketCtrl();
                }
            }
        }

        return instance;
    }

    public static final int MSG_TYPE_514 = 514;
    public static final int MSG_TYPE_513 = 513;
    public static final int MSG_TYPE_517 = 517;
    public static final int MSG_TYPE_516 = 516;
    public static final int MSG_TYPE_526 = 526;
    public static final int MSG_TYPE_522 = 522;
    public static final int MSG_TYPE_512 = 512;

    WinUser.HHOOK mouseHook;
    /**
     * Holds the low-level keyboard hook handle. installHooks stores the mouse hook handle in
     * keyboardHook2, and the mouse callback chains with that handle.
     */
    WinUser.HHOOK keyboardHook;
    /**
     * The hook callbacks are kept in fields so they stay reachable while Windows can still call
     * them. startIdleMonitor creates both only when mouseProc is null.
     */
    LowLevelMouseProc mouseProc;
    WinUser.LowLevelKeyboardProc keyboardProc;

    private boolean hooksInstalled = false;

    /**
     * Login details set by loadLoginInfo. The same object is stored in localMemoryService and read
     * again by the SWT Runnable that opens the newbie guide.
     */
    private BaseCsLoginForm2 loginForm = null;

    /**
     * Consecutive failures of downloadDialogRecords. It is reset to 0 on success and after the
     * alert that the fourth failure shows.
     */
    private int failCount = 0;

    /**
     * Counts downloadDialogList and queueDialogSync calls for the log only; handleLogin resets it
     * on reconnect.
     */
    private static int loginRetryCount;

    /**
     * Rec ids waiting for the queueDialogSync download. Every read or write synchronizes on this
     * list, and the same lock guards pendingSyncRunning.
     */
    private List<String> pendingRecIds = new ArrayList<String>();

    /**
     * Guard that stops processVisitorForms from starting a second pass while one is running.
     */
    private boolean flagB = false;

    private int retryTimes;

    private Map<Long, Long> recIdTimes = new ConcurrentHashMap<Long, Long>();

    /**
     * Per-visitor entries are dropped in recordVisitorTransfer and forceVisitorsLeave together
     * with the other per-visitor maps.
     */
    private ConcurrentHashMap<Long,ISchedulingRule> jobRules=new ConcurrentHashMap<Long,ISchedulingRule>();

    /**
     * Millisecond time of the last urgent-message popup. showUrgentMessage shows at most one per
     * 10 minutes unless KS.isconoleShow is set.
     */
    private Long lastPopupTime=null;//流失提醒窗口序列化标记

    /**
     * Last status other than 4 reported by changeOnlineStatus2. requestManualStatus clears it, and
     * the delayed status task resends only while it is set and above 0.
     */
    private Integer lastOnlineStatus;

    private Runnable pendingRunnable;

    /**
     * Only stored and returned through getLastRefreshTime and setLastRefreshTime.
     */
    private Date lastRefreshTime;

    /**
     * 刷新最后对话时间（用于重连的时间）
     */
    public void refreshLastDialogTime() {
        // The database read runs in a Job so the caller, often the timer thread, is not held up.
        // On any error lastDialogTime keeps its earlier value, so the next reconnect download
        // starts from that older time.
        Job job = new Job("setLastDialogTime") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    lastDialogTime = localDBService.findLastRecordTime(null);
                } catch (Throwable e) {
                    PrintInfoUtil.print("断线重连的时间", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * 登录Socket服务器失败的处理
     * 
     * @param errorCode
     *            错误代码
     */
    public void handleLoginSocketFail(String errorCode, Integer appStatus) {
        // Logs the failure with the customer id when one is known, then branches on whether the
        // main UI is already running.
        BaseCustInfoForm customer = mainCtrl.myInfo();
        Integer baseCustomerId = null;
        if (customer!=null)
            baseCustomerId = customer.getBaseCustomerId();
        ErrorUtil.errorLog("登录Socket服务器失败 errorCode: " + errorCode + " appStatus:" + mainCtrl.isAppRunning() + " customerId:" + baseCustomerId, new RuntimeException());

        // With the UI running, an empty error code means a retry: wait 5 s, reset the client state
        // and reconnect. A non-empty code shows error 9402 and restarts the app through the SWT
        // thread.
        if (mainCtrl.isAppRunning()) {
            try{
                if (KSUtil.isEmpty(errorCode)) {
                    // The sleep runs on the calling thread, so whoever called this is blocked for
                    // those 5 s before the reconnect is requested.
                    Thread.sleep(5 * 1000);//Socket登录验证失败后，重新验证
                    MainClient mainClient = MainClient.getInstance();
                    // State 0 is set before reconnect. ensureActive treats every state other than
                    // 2 as not connected, so sends that check it fail until the state becomes 2
                    // again.
                    mainClient.setState(0);
                    mainClient.reconnect(1, "登录Socket服务器失败 loginSocketServerFail");
                } else {
                    KSPromptDialog.showErrorMessageDefault(mainCtrl.getMainShell(), Messages.getErrString("9402"));
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            mainCtrl.restartAuto();
                        }
                    });
                }
            }catch (Exception e) {
                PrintInfoUtil.print("Socket登录验证失败后，重新验证",new ClientException(9600, e));
            }
        }
        else {// 没有界面打开
            // Without a running UI the whole reaction moves to the SWT thread: clear the saved
            // server info, show the message for the given code or 9401 when the code is empty,
            // then restart.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    ProcessUtil.removeServeInfo();
                    PrintInfoUtil.print("Socket登录验证失败后界面没有打开", new RuntimeException(errorCode));
                    KSPromptDialog.showErrorMessageDefault(mainCtrl.getMainShell(), Messages.getErrString(KSUtil.isEmpty(errorCode) ? "9401" : errorCode));
                    mainCtrl.restartAuto();
                }
            });
        }
    }

    /**
     * 登录成功后的处理：首次登录时初始化数据，否则按重连处理
     * @throws Exception
     */
    public void handleLogin(Date lastLoginTime, String code,Integer statusId) throws Exception {
    	// The server login time is recorded first. differSeconds is the server time minus the
    	// local time in whole seconds, 0 when the server time is missing. Example: server 10:00:05
    	// against local 10:00:00 gives 5, and server 09:59:58 gives -2. The value is stored
    	// through myDao and read back as a string by the send-timeout task.
    	mainCtrl.setPendingDate(lastLoginTime);
        long currentTime = System.currentTimeMillis();
        long differSeconds;
        if (lastLoginTime == null) {
            differSeconds = 0L;
        } else {
            differSeconds = (lastLoginTime.getTime() - currentTime) / 1000;
        }

        myDao.setDifferSeconds(differSeconds);
        // Sets up request validation with the login code, login name and company id, before the
        // HTTP requests that the setup below makes.
        Httptools.initValidateString(code, getLoginName(),getCompId());

        BaseCustInfoForm customer = localMemoryService.getCurrentCustomer();
        // The login code is stored on whichever customer subtype is cached. The server info string
        // joins the company id and login name with "§".
        if (customer!=null){
            if (customer instanceof PcCustomerInfo) {
                PcCustomerInfo info = (PcCustomerInfo)customer;
                info.setLoginCode(code);
            } else if (customer instanceof McCustInfoForm) {
                McCustInfoForm info = (McCustInfoForm)customer;
                info.setLoginCode(code);
            }
            ProcessUtil.updateServerInfo(customer.getBaseCompId() + "§" + customer.getBaseLoginName());
        }

        // 第一次初始登录成功和重连成功的做分别处理
        if (!mainCtrl.isAppRunning()) {
            myDao.saveBaseConfigValue("LAST_LOGINTIME", (currentTime) + "");
            initState=false;
            downloadVisitorInfo(lastLoginTime);
            initAfterLogin();
            mainCtrl.setReady(true);
        } else {
            // Reconnect path: the download counter restarts, and onReconnected resends statusId as
            // the status to restore.
            loginRetryCount = 0;
            initState=false;
            onReconnected(lastLoginTime, statusId);
        }
    }

    /**
     * 登录成功，初始化数据和界面
     */
    private void initAfterLogin() {
        // Local caches and the monitor come first, then the SDK start, clearing the main text on
        // the SWT thread, and loading the robot settings.
        initLocalCaches();// 初始化本地缓存数据
        showMonitor();
        EteSysCtrl.getInstance().startSdk();

        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                shell.setMainText("");
            }
        });
        RobotHostingCtrl.getInstance().loadRobotChatGptConfig();
    }

    /**
     * 初始化本地缓存数据：常用语、敏感词、历史记录删除设置
     */
    private void initLocalCaches() {
        // Common words are built from local storage first, then the server download is scheduled
        // and replaces them when the version changed. Robot knowledge, sensitive words and the
        // history-delete settings follow.
        mainCtrl.getShortcutCtrl().initCommonWords();
        downloadCommonWords();
        mainCtrl.getRobotKnowledgeCtrl().reDownloadRobotKnow();
        downloadSensitiveWords();
        refreshHistoryDelete();
    }

    /**
     * 加载企业与客服的各项配置
     */
    private void loadSystemConfig() {
        // Loads company and agent settings through inherited refresh methods. downloadVisitorInfo
        // calls it after the login status is sent and before the login info request.
        refreshCompanyInfo();
        refreshOvertimeConfig();
        refreshCustomerConfig(null);
        refreshInviteLimit();
        refreshFilterConfig();
        refreshSourceTypes();
        refreshDialogClassify();
    }

    /**
     * 启动同步定时任务：每分钟刷新最后对话时间（断线重连时从这个时间下载对话记录）
     */
    private void startSyncTimers() {
        // No initial delay, then every 60 s. Each call adds another task to visitorTimer; only
        // downloadVisitorInfo calls it.
        visitorTimer.schedule(new TimerTask() {
            public void run() {
                refreshLastDialogTime();
            }
        }, 0, 60 * 1000);
    }

    /**
     * 登录初始化完成：应用初始化期间缓存的同事状态，之后的状态直接更新
     */
    private void initOnlineStatus() {
        // The flag is set before the buffer is copied, so states arriving from now on are applied
        // directly. The snapshot is then replayed through setColleagueStatus, which now takes its
        // apply branch instead of buffering again.
        initState = true;
        Map<Integer,Integer> states = new HashMap<Integer,Integer>(colleagueStates);
        colleagueStates.clear();
        for (Map.Entry<Integer,Integer> entry : states.entrySet()) {
            setColleagueStatus(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 首次登录成功后，加载访客信息并启动各项任务
     * @param  loginTime 登录时间
     */
    public void downloadVisitorInfo(Date loginTime) {

        // First-login sequence. The steps run in order on the caller's thread, and many of them
        // only schedule Jobs with their own delays: leave words after 10 s, appointments after 20
        // s and the schedule reminder after about 30 s. An exception in any synchronous step skips
        // every later step, including startSyncTimers and initOnlineStatus.
        PrintInfoUtil.print("首次登录成功后开始下载访客信息");
        try{
            initPersonalInfo();// 初始化个人信息
            // A stored login status below 1 becomes 1, so 0 is sent as 1. changeOnlineStatus sends
            // it only when it differs from the current status.
            int loginStatus = myDao.getIntBaseValue("loginStatus");

            if(loginStatus < 1){
                loginStatus = 1;
            }

            changeOnlineStatus(loginStatus);

            loadSystemConfig();

            loadLoginInfo();
            // true makes downloadDialogRecords start at the newest stored record, or at nothing
            // when AF_RO_REC is enabled; loginTime becomes the end of the window.
            downloadDialogRecords(true, loginTime);
            KSMicroCtrl.getInstance().loadTempDialogs(true);// 微客服对话

            // 初始化主界面  
            shell.initData();
            // 判断是否有未处理的留言
            queryUnprogressingLeaveWords(true);
            // 判断是否有当天的预约
            queryTodayAppoints();

            // 到期剩余天数提醒
            warnRemainingDays();

            // 检查新版本
            checkNewVersion();

            placeholder();

            // The idle monitor, schedule reminder, weekly missed-dialog report, expiring-service
            // reminder and open job-sheet count start here. Apart from the idle monitor, each
            // decides on its own whether to run and then runs in its own Job.
            startIdleMonitor();
            queryScheduleReminder();//获取当天排班情况

            emptyHook();
            scheduleMissDialog();
            scheduleFreePhoneRemind();
            scheduleAutoJobWork();

            // false means the dialog records of newly listed visitors are not kept here; those
            // records come from downloadDialogRecords instead.
            syncDialogList(false);
            loadSubForms();
            mainCtrl.loadRecentContacts();
            mainCtrl.loadOtherInfo();

            // Timers and the colleague-state replay come last, after the dialog lists exist, so
            // the replayed states can update them.
            startSyncTimers();
            initOnlineStatus();
            shell.getKsDialogList().refreshAllLists();
            mainCtrl.queryAntiHarassStatus();
            RobotHostingCtrl.getInstance().loadHostingConfigs();
            shell.getStatusBar().initData();
        }catch(Exception exception){
            PrintInfoUtil.print("首次登录成功后下载访客信息出错！",exception);
        }
    }

    /**
     * 加载访客名片的自定义字段及其子项到缓存
     */
    private void loadSubForms() {
        // Loads visitor-card custom fields. The callback only logs failures and does nothing on
        // success.
        mainCtrl.getVisitorCardCtrl().loadCustomFields(new KsCommCommand() {
            public void doCallback(Object obj) {
            }
            public void doException(Throwable t) {
                PrintInfoUtil.print("加载访客名片自定义字段", t);
            }
        });
    }

    /**
     * 发送前确认Socket已连接，未连接时抛出异常
     */
    private void ensureActive() throws ClientException {
        // State 2 is the only state taken as connected; every other state raises ClientException,
        // which the sending methods catch and log.
        if (MainClient.getInstance().getState() != 2) {
            throw new ClientException("socket未连接");
        }
    }

    /**
     * Scheduled 30 020 ms after login. Code 8 is the success code checked throughout this class,
     * and a Map bean is handed to the popup under key p_src.
     */
    private void queryScheduleReminder() {
        Job job = new Job("autoSchedulingReminder") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    KsMessage response = (KsMessage) Httptools.requestCoreJson("login_scheduling_reminder", null,Map.class);
                    if (response.getCode() != 8) {
                        throw new ServerException(response.getCode());
                    }
                    Object obj=response.getBean();
                    if (obj instanceof Map) {
                        Map<String, String> map = (Map<String, String>) obj;
                        showAlert("p_src",map);
                    }
                } catch (Exception e) {
                    PrintInfoUtil.print(e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule(30 * 1000 + 20);
    }

    /**
     * 初始化个人信息
     */
    public void initPersonalInfo() {
        // Runs on the SWT thread and fills the agent panel of whichever main shell type is in use.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                try{
                    KSVerShell shell = mainCtrl.getMainShell();
                    PrintInfoUtil.print("=====初始化个人信息======: " + shell);
                    if (shell instanceof MainShell) {
                        ((MainShell)shell).getKsToolBar().setCustomerInfo(myInfo());
                    } else if (shell instanceof DirsirMainShell) {
                        ((DirsirMainShell)shell).setCustomerInfo(myInfo());
                    }
                } catch (Throwable e) {
                    PrintInfoUtil.print("初始化个人信息出错", e);
                }
            }
        });
    }

    /**
     * 检查是否存在需要检测超时的消息，出错时按存在处理
     * @return
     */
    private boolean hasPendingMessages(){
        // Sums the timed-out temp records of the web channel, the micro channel when enabled and
        // the SDK channel; a sum of 0 lets the caller skip the check. Any exception counts as
        // pending so the check still runs.
        try{
            int pendingCount = localDBService.countTimeoutTempRecords(0);
            int microCount = 0;
            if (microEnabled) {
                microCount = localMicroIml.countTimeoutRecords(0);
            }
            int sdkCount=0;
            if (sdkEnabled) {
                sdkCount = LocalDBSDKImpl.getInstance().countTimeoutMessages(0L);
            }
            if (pendingCount + microCount + sdkCount == 0) {
                return false;
            }
            return true;
        } catch(Exception e) {
            return true;
        }
    }

    /**
     * 加入给客服发送的消息给访客的超时检测
     */
    private void startTimeoutCheck() {
        // The executor is created at most once and never replaced. The timeout, tolerance and show
        // flag are fixed when it is first created, so later config changes do not reach the running
        // task.
        if (timeoutExecutor != null) {
            return;
        }

        // Timeout seconds, tolerance and show flag are read once here from the CS config and
        // captured by the task below.
        final int timeOutSeconds = KSUtil.getInt(MainClient.getCsConfig().getMsgCTVTimeOutSeconds());//客服发送需要多少秒超时
        final int tolSeconds = KSUtil.getInt(MainClient.getCsConfig().getMsgCTVTimeOutSecondsTol());
        final boolean showEnabled = KSUtil.isTrue(MainClient.getCsConfig().getMsgCTVTimeOutShowEnabled());//是否显示

        // A timeout of 0 or less schedules nothing, and the executor stays null, so a later call
        // reads the config again and may still start the task.
        if (timeoutExecutor == null && timeOutSeconds > 0) {
            timeoutExecutor = Executors.newSingleThreadScheduledExecutor();

            // Fixed rate, with both the first delay and the period equal to the timeout. Example:
            // 30 gives runs 30 s, 60 s and 90 s after creation.
            timeoutExecutor.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    if(idleSeconds > 70){  // 空闲时间过长时不检测
                        return;
                    }
                    String differSeconds = ResourceInterface.myDao.getDifferSeconds();
                    // Example: a timeout of 30 and differSeconds "5" give realSeconds 25;
                    // differSeconds "-3" gives 33.
                    long realSeconds = (long) NumberUtils.defaultValue(timeOutSeconds, 0) - Long.parseLong(differSeconds);

                    // With nothing waiting, the three channel checks are skipped, which also
                    // leaves idleSeconds unchanged.
                    if (!hasPendingMessages()) {
                        return;
                    }
                    try {
                        MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
                        PrintInfoUtil.printTask("登录成功 检查客服发送给访客的消息是否超时任务 idleSeconds:" + idleSeconds +"  tolSeconds:"+tolSeconds+" timeOutSeconds:" + timeOutSeconds +"  realSeconds:"+ realSeconds +"  showEnabled:"+showEnabled);
                        if (messageCtrl != null) {
                            messageCtrl.checkSendTimeout(timeOutSeconds,tolSeconds,showEnabled,differSeconds,realSeconds);
                            // The increment only happens after the web check ran with a
                            // MessageCtrl present.
                            idleSeconds = idleSeconds+timeOutSeconds;  //数字会越来越大
                        }
                    } catch (Exception e) {
                        PrintInfoUtil.print("检测客服发送消息给访客的超时信息",e);
                    }
                    // Each channel check has its own try, so a failure in one does not stop the
                    // others.
                    if (microEnabled) {
                        try {
                            KSMicroCtrl.getInstance().checkSendTimeout(timeOutSeconds,tolSeconds,showEnabled,differSeconds,realSeconds);
                        } catch (Exception e) {
                            PrintInfoUtil.print("检测微客服发送消息给访客的超时信息",e);
                        }
                    }
                    try {
                        if (sdkEnabled) {
                            KSSDKCtrl.getInstance().checkSendTimeout(timeOutSeconds,tolSeconds,showEnabled,differSeconds,realSeconds);
                        }
                    } catch (Exception e) {
                        PrintInfoUtil.print("检测sdk客服发送消息给访客的超时信息",e);
                    }
                }
            }, timeOutSeconds * 1000, timeOutSeconds * 1000,TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 定时清除发送时间已超时的临时访客subForm
     */
    private void startVisitorCleanup() {
        // The sweep starts only once, and only after the first sub-form has been cached.
        if (访客信息.size() < 1 || cleanupTask != null) {
            return;
        }
        cleanupTask = new TimerTask() {
            public void run() {
                try{
                    //遍历删除
                    Iterator<Map.Entry<Long, TdVisitorInfoSubForm>> iter = 访客信息.entrySet().iterator(); 
                    while (iter.hasNext()) { 
                        Map.Entry<Long, TdVisitorInfoSubForm> entry = iter.next(); 
                        TdVisitorInfoSubForm subForm = entry.getValue();
                        // 6 000 000 ms is 100 minutes. An entry without a send time is stamped on
                        // its first sweep and removed by a later sweep 100 minutes after that.
                        final long trsnNowTime = 6000000L;   // 100分钟
                        Date sendTime = subForm.getSendTime();
                        if(sendTime == null){
                            subForm.setSendTime(new Date());
                        }else{
                            // Math.abs also removes entries whose send time lies more than 100
                            // minutes in the future.
                            long disTime = System.currentTimeMillis() - sendTime.getTime();
                            if(Math.abs(disTime) > trsnNowTime){
                                // Removing through the map while iterating is allowed for
                                // ConcurrentHashMap; its iterators do not throw
                                // ConcurrentModificationException.
                                访客信息.remove(entry.getKey()); 
                            }
                        }
                    }  
                }catch(Exception exception){
                    PrintInfoUtil.print("删除临时访客超时的subForm", exception);
                }
            }
        };
        //从1分钟之后开始,每1分钟执行一次
        visitorTimer.schedule(cleanupTask, 1 * 60 * 1000, 1 * 60 * 1000);
    }

    /**
     * Only the value 1 starts the timeout check; other values just change the gauge the running
     * task reads.
     */
    public void setIdleSeconds(int seconds) {
        idleSeconds = seconds;
        if (idleSeconds == 1) startTimeoutCheck();
    }

    /**
     * 查找未处理的留言数
     */
    public void queryUnprogressingLeaveWords(final boolean isAsync) {
        // Runs only when the agent holds RE_OCLEAVEWORD_QUERY.
        if(!localMemoryService.hasPrivilege(Privileges.RE_OCLEAVEWORD_QUERY.name())){
            return;
        }
        Job job = new Job("autoQueryUnProgressingLeaveWords") {
            protected IStatus run(IProgressMonitor monitor) {
                PrintInfoUtil.printTask("登录成功 自动查找未处理的留言数");
                try{
                    final int count;
                    // KS.isNewLongurl selects between the two request paths; both must return code
                    // 8 and carry the count as the bean.
                    if (KS.isNewLongurl) {
                        KsMessage response = (KsMessage) Httptools.requestLongJson("login_oc_lw_pend", null, null);
                        if (response.getCode() != 8) {
                            throw new ServerException(response.getCode());
                        }
                        count = NumberUtils.object2int(response.getBean());
                    }else {
                        KsMessage response = (KsMessage)Httptools.requestCore("oc_lw_pend");
                        if (response.getCode() != 8) {
                            throw new ServerException(response.getCode());
                        }
                        count = NumberUtils.object2int(response.getBean());
                    }
                    
                    // With isAsync the popup appears when the count is above 0. The toolbar or
                    // panel count is updated in both modes, including to 0.
                    if (count > 0) {
                        String promptString = KSUtil.getPromptingString(Messages.leaveword_prompt2,count + "");
                        if (isAsync) showAlert("p_ul",promptString);
                    }
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            try{
                                if(shell instanceof MainShell){
                                    ((MainShell)shell).getKsToolBar().setLeaveCount(count);
                                }else if(shell instanceof DirsirMainShell){
                                    ((DirsirMainShell)shell).setPanelIndex(count);
                                }
                            }catch (Throwable e) {
                                PrintInfoUtil.print(e);
                            }
                        }
                    });
                } catch (Throwable e) {
                    PrintInfoUtil.print("登录成功 自动查找未处理的留言数", new ClientException(9600,e));
                }
                return Status.OK_STATUS;
            }
        };
        // The login path waits 10 s; the synchronous path, used after a new-leave-word popup, runs
        // at once.
        if (isAsync) {
            job.schedule(10 * 1000);
        } else {
            job.schedule();
        }
    }

    /**
     *  查询当天预约记录
     */
    private void queryTodayAppoints(){
        // ec_nocard is 0 when AF_EC_NOCARD is present and 1 otherwise, so appointments are queried
        // only when AF_OC_MEDICALAPPOINT is present, AF_EC_NOCARD is absent and the query
        // privilege is held.
        int ec_nocard = localMemoryService.hasIncrement(IncrementServices.AF_EC_NOCARD.name())?0:1;
        boolean showAppoint = localMemoryService.hasIncrement(IncrementServices.AF_OC_MEDICALAPPOINT.name()) && (ec_nocard > 0);
        boolean ordappointquery = localMemoryService.hasPrivilege(Privileges.RE_OCAPPOINTRECORD_QUERY.name());
        if (!showAppoint || !ordappointquery) {
            return;
        }
        Job job = new Job("autoQueryTodayAppointRecord") {
            protected IStatus run(IProgressMonitor monitor) {
                PrintInfoUtil.printTask("登录成功 自动查找当天访客预约数");
                try {
                    KsMessage response = (KsMessage)Httptools.requestCore("oc_appoint_appres");
                    if (response.getCode() != 8) {
                        throw new ServerException(response.getCode());
                    }
                    // object2Integer may give null, which shows no popup, as does a count of 0.
                    Integer appointCount = NumberUtils.object2Integer(response.getBean());
                    if (appointCount != null && appointCount > 0) {
                        String promptString = KSUtil.getPromptingString(Messages.ororder_todayappoints,      
                            appointCount + "");
                        showAlert("p_ta",promptString);
                    }
                } catch (Throwable e) {
                    PrintInfoUtil.print("登录成功 自动查找当天访客预约数",e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule(20 * 1000);
    }

    /**
     * 到期剩余天数不超过10天时提醒
     */
    private void warnRemainingDays() {
        // The value of getUserId is taken as the remaining day count. Null or anything above 10
        // skips the reminder, so 10 shows it and 11 does not.
        final Integer remainDays = localMemoryService.getUserId();
        if(remainDays == null || remainDays > 10){
            return;
        }
        Job job = new Job("autoWarningRemainDay") {
            protected IStatus run(IProgressMonitor monitor) {
                PrintInfoUtil.print("登录成功 自动提醒到期剩余天数 " + remainDays);
                try {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            // getToken supplies the date text shown together with the remaining
                            // days.
                            String datestr = KSUtil.getString(localMemoryService.getToken());
                            new SystemRenewMessage(shell,remainDays,datestr).open();
                        }
                    });
                } catch (Throwable e) {
                    PrintInfoUtil.print("登录成功 自动提醒到期剩余天数",new ClientException(9600,e));
                    return Status.OK_STATUS;
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule(5 * 1000);
    }

    /**
     *  检查新版本程序是否存在
     */
    private void checkNewVersion() {
        // Config a_up_e must be on and a version form must be cached, otherwise nothing is
        // checked.
        boolean allowed = myDao.getBooleanConfigValue("a_up_e");
        if(!allowed){
            return;
        }
        OnlineCsVersionForm form = localMemoryService.getOnlineCsVersion();
        if (form == null){
            return;
        }

        final Integer versionRespType = form.getVersionRespType();//是否提示更新
        final String versionName = form.getVersionName();//版本号
        final Date expireDate = form.getExpireDate();
        // dateCompare stays 0 when there is no expiry date.
        int dateCompare = 0;
        if(expireDate != null){
            dateCompare = KSUtil.compareDate(expireDate);
        }

        //已提醒过该版本且不在到期提醒期间
        if(KSUtil.getBoolean(myDao.getBaseConfigValue("d_nv_n_e")) && myDao.getBaseConfigValue("d_nv_n_v").equals(versionName) && dateCompare <= 0){
            return;
        }

        // The Job is not even built when d_nv_n_e is set, d_nv_n_v equals this version name and
        // the expiry comparison is 0 or less, so an already announced version is not announced
        // again unless its expiry check is positive.
        Job job = new Job("autoNewVersion") {
            protected IStatus run(IProgressMonitor monitor) {
                PrintInfoUtil.printTask("登录成功 自动提醒新版本");
                try {
                    // A comparison above 0 shows the expiry prompt with that value; otherwise the
                    // new-version prompt with the version name. The boolean in the Object[] tells
                    // the popup which of the two it is.
                    int ltDay = KSUtil.compareDate(expireDate);
                    if(ltDay <= 0){
                        String promptString = KSUtil.getPromptingString(Messages.login_newest, KSUtil.getString(versionName));
                        showAlert("p_nv",new Object[]{promptString,false});
                    }else{
                        String promptString = KSUtil.getPromptingString(Messages.login_willvoid, KSUtil.compareDate(expireDate) + "");
                        showAlert("p_nv",new Object[]{promptString,true});
                    }
                } catch (Throwable e) {
                    PrintInfoUtil.print("登录成功 自动提醒新版本",new ClientException(9600,e));
                }
                return Status.OK_STATUS;
            }
        };
        // The Job is scheduled only when versionRespType is 2, 15 s after login; for any other
        // value nothing is shown.
        if(versionRespType != null && versionRespType.equals(2)){
            job.schedule(15 * 1000);
        }
    }

    public void placeholder() {
    }
	
	 /**
	  * Holds the low-level mouse hook handle despite its name; mouseProc chains with it.
	  */
	 WinUser.HHOOK keyboardHook2;

	
	/**
	 * 启动键盘、鼠标监听事件
	 */
	public void startIdleMonitor(){

		// Runs in a Job because the hook loop below blocks. Windows calls low-level hook callbacks
		// on the thread that installed them, and that thread must keep pumping messages, so this
		// Job's thread stays in GetMessage until it returns 0 or -1.
		new Job("auto") {
			protected IStatus run(IProgressMonitor monitor) {
				try
				{
							// --------------------------------鼠标、键盘监控事件------------------------------------
							
							if(cleanupTimer == null) {
								// Created on first use. Later runs reuse it, cancel the previous
								// idle task and purge the cancelled task.
								cleanupTimer = KSUtil.getVisitorTime();
							}
							if(idleTask != null) {
								idleTask.cancel();
							}
							cleanupTimer.purge();
							cancelIdleTask();
							// ----------------------------变更 我 的 状 态--------------------------------------
							changeMyStatusEnabled = ResourceInterface.myDao.getBooleanConfigValue("a_lsl_e");
							// Config minutes become seconds; a_lsl_v 5 gives 300.
							changeMyStatusTimes = ResourceInterface.myDao.getIntConfigValue("a_lsl_v")*60;
							PrintInfoUtil.printTask("启动鼠标键盘监听事件 isChangeMyStatus:" + changeMyStatusEnabled+ "   changeMyStatusTimes:"+changeMyStatusTimes);
							// --------------------------------变更会话的等待时间------------------------------------
							changeDV2WEnabled = ResourceInterface.myDao.getBooleanConfigValue("a_lsw_e");
							changeDV2WTimes =  ResourceInterface.myDao.getIntConfigValue("a_lsw_v") *60;
							PrintInfoUtil.printTask("启动鼠标键盘监听事件 isChangeDV2W:"+changeDV2WEnabled+ "   changeDV2WTimes:"+changeDV2WTimes);
							// With both features off, the callbacks are dropped and the hooks
							// removed, and the method returns without entering a message loop.
							if (!changeMyStatusEnabled&&!changeDV2WEnabled){
								keyboardProc = null;
								mouseProc = null;
								uninstallHooks();
								cleanupTimer.purge();
								return Status.OK_STATUS;
							}
							// A wait time of 0 minutes turns the wait-answer pass off, since
							// freeSeconds2 >= 0 would be true on every tick.
							if(changeDV2WTimes == 0) changeDV2WEnabled = false;
			
							PrintInfoUtil.printTask("isChangeMyStatus:" + changeMyStatusEnabled+"  isChangeDV2W:"+changeDV2WEnabled);
							
							if (changeMyStatusEnabled||changeDV2WEnabled){
								// The callbacks and hooks are created only when none exist yet. A
								// later run with them in place keeps the installed hooks and only
								// replaces the idle task.
								if (mouseProc == null||mouseProc==null)
								{
									keyboardProc = new WinUser.LowLevelKeyboardProc(){
										public WinDef.LRESULT callback(int nCode, WinDef.WPARAM wParam, WinUser.KBDLLHOOKSTRUCT event)
										{
											// Any input clears both counters, then CallNextHookEx
											// passes the event on so other hooks and the target
											// window still receive it.
											freeSeconds = 0;
											freeSeconds2 = 0;
											
											return User32.INSTANCE.CallNextHookEx(keyboardHook, nCode, wParam, event.getPointer());
										}
									};
									mouseProc = new LowLevelMouseProc(){
										@Override
										public WinDef.LRESULT callback(int nCode, WinDef.WPARAM wParam, MOUSEHOOKSTRUCT event)
										{
											freeSeconds = 0;
											freeSeconds2 = 0;
											return User32.INSTANCE.CallNextHookEx(keyboardHook2, nCode, wParam, event.getPointer());
										}
									};
									installHooks();
								}
								// Ticks every second after a 1 s delay; exceptions are printed so
								// one bad tick does not cancel the task.
								TimerTask task = idleTask = new TimerTask() {
									public void run(){
										try {
											freeSeconds++;

											if(getCustStatus()== 2 || getCustStatus() == 3) {
												freeSeconds2++;
											}

											PrintInfoUtil.printTask("鼠标键盘监听事件 freeSeconds:" + freeSeconds+"  changeMyStatusTimes:"+changeMyStatusTimes+"  freeSeconds2:"+freeSeconds2+"  changeDV2WTimes:"+changeDV2WTimes);
											// The test is equality, not >=, so the switch to 3
											// fires once per idle stretch and only while my status
											// is 1. Example: a 300 s setting switches on the 300th
											// idle second and not again until input resets the
											// count.
											if (changeMyStatusEnabled&&freeSeconds == changeMyStatusTimes&&getCustStatus() == 1) {
												
												statusSwitched = true;
												changeOnlineStatus(3);
											}
											// Each time freeSeconds2 reaches the wait time it
											// restarts from 0, so a long idle stretch repeats the
											// pass every changeDV2WTimes seconds while the status
											// is 2 or 3.
											if (changeDV2WEnabled&&freeSeconds2 >= changeDV2WTimes){
												freeSeconds2 = 0;
												processVisitorForms();
											}
											// Input resets freeSeconds to 0 and the next tick
											// makes it 1; if the status was switched
											// automatically, it goes back to 1 here.
											if (freeSeconds<2&&statusSwitched){
												statusSwitched = false;
												changeOnlineStatus(1);
											}
										} catch (Throwable t) {
											PrintInfoUtil.print(t);
										}
									}
								};
								cleanupTimer.schedule(task, 1000, 1000);
								
								
								// GetMessage returns 0 on WM_QUIT and -1 on error. On error the
								// hooks are removed and the loop ends.
								WinUser.MSG msg = new WinUser.MSG();
								int result;
								while ((result = User32.INSTANCE.GetMessage(msg, null, 0, 0)) != 0) {
									if (result == -1) {
										uninstallHooks();
										break;
									} else {
										User32.INSTANCE.TranslateMessage(msg);
										User32.INSTANCE.DispatchMessage(msg);
									}
								}
								
							} else {
								uninstallHooks();
							}
				}catch(Throwable t){
					PrintInfoUtil.print(t);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	

     /**
      * The running module's handle and thread id 0 make both hooks global low-level hooks rather
      * than hooks on one thread.
      */
     void installHooks() {
         WinDef.HMODULE hMod = Kernel32.INSTANCE.GetModuleHandle(null);
         keyboardHook2 = User32.INSTANCE.SetWindowsHookEx(User32.WH_MOUSE_LL, mouseProc, hMod, 0);
         keyboardHook = User32.INSTANCE.SetWindowsHookEx(User32.WH_KEYBOARD_LL, keyboardProc, hMod, 0);
     }

     /**
      * The handles are unhooked but the fields keep their values.
      */
     void uninstallHooks() {
         if (keyboardHook != null) User32.INSTANCE.UnhookWindowsHookEx(keyboardHook);
         if (keyboardHook2 != null) User32.INSTANCE.UnhookWindowsHookEx(keyboardHook2);
     }
     
	/**
	 * Removes the hooks and stops the idle counter; the timers themselves stay.
	 */
	public void dispose(){
		uninstallHooks();
		if(idleTask != null) idleTask.cancel();
	}
	
	
	/**
	 * The pass runs only while my status is 3 or 2; in any other status flagB stays false and it
	 * returns at once.
	 */
	private void processVisitorForms() {
		if(flagB) return;
		if(NumberUtils.isEqualsInt(getCustStatus(), 3) ||
				NumberUtils.isEqualsInt(getCustStatus(), 2)) {
			flagB = true;
		}
		if(!flagB) return;
		// getVisitorList(1) supplies the candidates, and only visitors whose current cs is me take
		// part.
		List<BaseVisitorInfoForm> vds = localMemoryService.getVisitorList(1);
		
		int i=0;
		StringBuffer waitAnsIds = new StringBuffer();
		for(BaseVisitorInfoForm vd : vds) {
			
			if(vd==null) continue;
			Long baseRecId = vd.getBaseRecId();
			if(baseRecId==null) continue;
			if(!NumberUtils.isEqualsInt(getCustomerId(), vd.getBaseCurCsId())) {
				continue;
			}
			
			// Web visitors are collected into one comma list sent as one request, so 101 and 102
			// give "101,102". Micro and SDK visitors are handed to their controllers one by one.
			if(vd instanceof TdVisitorInfoForm) {
				
				if(i>0) {
					waitAnsIds.append(',');
				}
				waitAnsIds.append(baseRecId);
				i++;
			}else if(vd instanceof WxVisitorDialogForm){//微信平台
				
				WxVisitorDialogForm f = (WxVisitorDialogForm) vd;
				KSMicroCtrl.getInstance().sendToWaitingReply(f);
			}else if(vd instanceof SdkTdVisitorInfoForm ){//SDK平台
				
				SdkTdVisitorInfoForm f = (SdkTdVisitorInfoForm) vd;
				KSSDKCtrl.getInstance().sendWaitForReply(f);
			}
		}
		// Sent even when the list is empty.
		sendWaitAnswer(waitAnsIds.toString());
		flagB = false;
	}

	/**
	 * Cancels and forgets the idle task so a later startIdleMonitor schedules a fresh one.
	 */
	public void cancelIdleTask() {
		if(idleTask != null) {
			idleTask.cancel();
			idleTask = null;
		}
	}

	/**
	 * Flashes each sender in the dialog list on the SWT thread, one call per record.
	 */
	private void notifyOfflineMessages(final List<OcColleagueDialogRecordForm> records){

		PrintInfoUtil.printTask("登录成功 自动闪动客服离线消息");
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for(OcColleagueDialogRecordForm ocrd : records) {

					shell.getKsDialogList().onCustomerMessage(ocrd.getSenderId());
				}
				
			}
		});
	}
	
	
	/**
	 * 弹出系统提示框
	 * @param key 提示类型
	 * @param param 要传递过去的参数
	 */
	public void showAlert(final String key, Object param) {
		
		// showAlert and notifyPanel both open the popup without a title; only handleNewLeaveWord
		// passes one.
		openAlertDialog(key, param, null);
	}

	public void notifyPanel(String key, Object param) {
		showAlert(key, param);
	}
	
	/**
	 * Each call schedules a new Job. It adds a panel to the live popup, or creates the popup on
	 * the existing shell, or, when there is none, creates a Display and shell on this Job's thread
	 * and runs their event loop there until the shell is disposed.
	 */
	public void openAlertDialog(final String key,final Object param,final String title) {
		Job job=new Job("openAlertDialog") {
			
			// Closes and disposes the popup on its own display thread and nulls the field, so the
			// next alert builds a new one.
			Runnable closeRunnable = new Runnable(){

				public void run() {
					
					if(alertDialog!=null&&!alertDialog.isDisposed()) {
					
						alertDialog.getDisplay().asyncExec(new Runnable() {
							
							public void run() {
								try{
									alertDialog.close();
									alertDialog.dispose();
									alertDialog = null;
								}catch(Throwable t){
									PrintInfoUtil.print("弹出提示关闭",t);
								}
							}
						});
					}
				}} ;
				
				/*
				 * 创建右下角弹出屏系
				 */	
				private void showAlertOnDisplay(Display d) {
					// Runs on the popup's display. show starts as the boolean config value named
					// by key. Some keys force it true, the work-order keys use p_jw together with
					// jobSheetEnabled, and keys not listed keep the config value but add no panel.
					if(d != null && !d.isDisposed()) {
						d.asyncExec(new Runnable(){
							public void run() {
								boolean show = ResourceInterface.myDao.getBooleanConfigValue(key);
								if(key.equals("p_nv")) {
									
									show = true;
									alertDialog.showVersionPrompt((Object[]) param);
								}else if(key.equals("p_rd")) {
									
									show  = true;
									alertDialog.showSimplePrompt((String[]) param);
								}else if(key.equals("p_ul")) {
									
									if(show) {
										alertDialog.showLeaveWordPrompt((String)param);
									}
								}else if(key.equals("p_ta")){
									
									if(show) {
										alertDialog.showTodayAppoints((String)param);
									}
								}else if(key.equals("p_nl")) {//新来访客提示
									
									if(show) {
										boolean isMgrOther = localMemoryService.hasPrivilege(Privileges.RE_OCVISITORCARD_MGROTHER.name());
										alertDialog.showVisitorCardPrompt((OcVisitorCardForm)param,isMgrOther,getCustomerId(),title);
										
										// After a new leave word the pending count is refreshed at
										// once in synchronous mode, so the toolbar count matches
										// the popup.
										queryUnprogressingLeaveWords(false);
									}
								}else if(key.equals(String.valueOf(600))){//新到工单
									
									// Keys "600" and "601" accept only MessageBean params and also
									// play a sound when shown.
									show = ResourceInterface.myDao.getBooleanConfigValue("p_jw") && jobSheetEnabled;
									if(param instanceof MessageBean) {
										
										if(show) {
											MessageBean bean = (MessageBean) param;
											alertDialog.showWorkOrderPrompt(bean,key);
											KSDialogList ksdl = shell.getKsDialogList();
											if(ksdl != null) {
												ksdl.playNotifySound(String.valueOf(600), "新到工单");//播放新到工单提示声音
											}
										}
									}
								}else if(key.equals("p_nujw")) {
									
									show = ResourceInterface.myDao.getBooleanConfigValue("p_jw") && jobSheetEnabled;
									if(show) {
										alertDialog.showWorkOrderPrompt(param,key);
									}
								}else if(key.equals(String.valueOf(601))) {
									
									show = ResourceInterface.myDao.getBooleanConfigValue("p_jw") && jobSheetEnabled;
									if(param instanceof MessageBean) {
										
										if(show) {
											MessageBean bean = (MessageBean) param;
											alertDialog.showWorkOrderPrompt(bean,key);
											KSDialogList ksdl = shell.getKsDialogList();
											if(ksdl != null) {
												ksdl.playNotifySound(String.valueOf(601), "新到工单");//播放新到工单提示声音
											}
										}
									}
								
								}
								else if(key.equals("p_fc")){//免费电话提示
									
									if(show && param instanceof OcFreePhoneRecordForm) {
										OcFreePhoneRecordForm frf = (OcFreePhoneRecordForm) param;
										Integer tipType = frf.getTipType();
										// A free-phone record without a tip type returns here and
										// skips both the display and the close step below.
										if(tipType == null) {
											return;
										} 
										if(OcConstant.FreePhoneRecordType.CONNECT.type() == tipType) {
											alertDialog.showFreePhoneVisitor(frf);
										}else {
											alertDialog.showFreePhonePrompt("",frf);
										}
									}
									// A status form is shown and made visible whatever the p_fc
									// setting is.
									if(param instanceof OcFreePhoneStatusForm) {
										alertDialog.showFreePhonePrompt("",param);
										alertDialog.setVisible(true);
									}
								}else if(key.equals("missDialog")){
									
									show = true;
									alertDialog.showSystemDialog(param);
								
								}else if(key.equals("m_isf")){
									
									show = true;
									alertDialog.showChatMessage(param);
								}else if(key.equals(KSUtil.getString(Integer.valueOf(77)))){
									
									show = true;
									alertDialog.showVipMember(param);
								}else if(key.equals(KSUtil.getString(Integer.valueOf(83)))){
									
									show = true;
									alertDialog.showAntiHarassPrompt(param);
								}else if(key.equals(String.valueOf(502))){
									
									show = true;
									alertDialog.showEcMessage(param);
								}else if(key.equals("p_dower")){
									
									show = true;
									alertDialog.showDownloadError(param);
								}else if(key.equals(String.valueOf(801))){
									
									show = true;
									alertDialog.showKeywordAlert(param);
								}else if(key.equals("b_donanswer")){
									
									// Shown when the config string for b_donanswer is empty or its
									// boolean value is true. The message is then also passed on as
									// my message to colleagues.
									if(KSUtil.isEmpty(ResourceInterface.myDao.getStringConfigValue(key))){
										show = true;
									}
									if(show) {
										alertDialog.showPoorReceptionPrompt(param);
										receiveMyMessageToColleague(((MessageBean)param));
									}
								}else if(key.equals("p_src")){
									
									alertDialog.showSchedulingReminder(param);
									show = true;
								}else if(key.equals(String.valueOf(112))){
									
									show = true;
									alertDialog.showAcquisitionInfo(param);
								}
								
		
								// The popup is shown only when enabled and holding at least one
								// panel. With p_e on and p_a non-zero it closes after p_a seconds,
								// so 8 gives 8000 ms. timerExec(-1, …) first cancels an earlier
								// pending close, so each new alert restarts the countdown.
								if(show&&alertDialog.getPanelCount()>0) {
									alertDialog.showAtBottomRight();
									alertDialog.setVisible(true);
									//自动关闭弹窗
									boolean on = ResourceInterface.myDao.getBooleanConfigValue("p_e");
									if(on) {
										Integer time = ResourceInterface.myDao.getIntegerConfigValue("p_a");
										if(time != null && time != 0){
											Display d = alertDialog.getDisplay();
											if(d != null && !d.isDisposed()) {
												d.timerExec(-1, closeRunnable);
												d.timerExec(time*1000, closeRunnable);
											}
										}
									}
								}else{//删除alertDialog
									
									// Nothing to show: the popup closes after 100 ms.
									alertDialog.getDisplay().timerExec(100, closeRunnable);
								}
							}
						});
					}
				}
				
				
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					
					
					// A live popup is reused on its own display.
					if(alertDialog!=null&&!alertDialog.isDisposed()) {
						
						showAlertOnDisplay(alertDialog.getDisplay());	
					}else {
						
						if(alertShell!=null&&!alertShell.isDisposed()) {

							createAlertShell(alertShell.getDisplay(),alertShell);
						}else {
							// This Job's worker thread becomes the UI thread of the new Display
							// for as long as the popup shell lives, so the Job does not finish
							// until then.
							Display d = new Display();
							alertShell = new Shell(d);
							createAlertShell(d,alertShell);
					        while (!alertShell.isDisposed()) {
					        	boolean suc = false;
								try{
					            	// readAndDispatch errors are swallowed so one failing event
					            	// does not end the loop.
					            	suc = d.readAndDispatch();
					            }catch(Throwable t){
					            	suc = false;
					            }
					            if (!suc)
					                d.sleep();
					        }
					        // Once the shell is gone, the display is released and alertDialog
					        // cleared.
					        d.dispose();
					        alertDialog = null;
						}
					}
				}catch(Exception t){
					PrintInfoUtil.print(t);
				}
				return Status.OK_STATUS;
			}

			// syncExec makes alertDialog exist before showAlertOnDisplay queues the panel work on
			// the same display.
			private synchronized void createAlertShell(final Display d,final Shell shell){
				try{
					
					d.syncExec(new Runnable(){
						public void run() {
							try{
								
								alertDialog = new SystemAlertDialog(shell, 540676);
								// Fixed size of 320 by 300 before initShell.
								alertDialog.setSize(320, 300);
								alertDialog.initShell(SystemAlertDialog.class);
							}catch(Exception t){
								PrintInfoUtil.print(t);
							}
						}});
						
					showAlertOnDisplay(d);
				}catch(Exception t){
					PrintInfoUtil.print("创建右下角弹出提示11",t);
				}
			}
		};
		job.schedule();
	}

	
	/*
	 * 判断该访客会话是否属于本地客服，且本地客服在客服列表中
	 */
	private boolean isTobotTip(Object object) {
		// True only when the visitor's current cs is the logged-in agent and that agent appears in
		// the cached agent list. A missing visitor, agent or list, or any exception, gives false.
		try{
			
			MessageBean msgBean = (MessageBean) object;
			Long senderId = NumberUtils.object2Long(msgBean.getSenderId());
			BaseVisitorInfoForm vd = localMemoryService.getBaseVisitorInfo(senderId,false);
			if(vd==null) return false;
			BaseCustInfoForm cust = localMemoryService.getCustInfo();
			if(cust==null) return false;
			if(NumberUtils.isEqualsInt(cust.getBaseCustomerId(), vd.getBaseCurCsId())) {//本地客服的会话
				
				List<BaseCustInfoForm> custs = localMemoryService.getCustInfos();
				if(custs==null) return false;
				for(BaseCustInfoForm c:custs) {
					if(NumberUtils.isEqualsInt(c.getBaseCustomerId(), cust.getBaseCustomerId())) {
						
						return true;
					}
				}
			}
			return false;
		}catch(Exception t){
			PrintInfoUtil.print("getIsTobotTip",t);
			return false;
		}
	}




	/***************************客服登录结束后的操作**********************************/
	
	/**
	 * 客服登录成功后需要做的事情:
	 * 1：若要求登录后客服在线
	 * 2：更新本地访客信息(如果断开前有的话)
	 */
	public void onReconnected(Date lastLoginTime,Integer lastOnlineStatus) {
		// isReconn true forces the status message even when it equals the current status.
		// lastDialogTime is reread synchronously before the download so the window starts at the
		// newest stored record; the buffered colleague states are replayed afterwards.
		PrintInfoUtil.print("重连登录成功后 开始下载访客信息");
		try {
			sendOnlineStatus(lastOnlineStatus,true);
			// 只下载断开前收到的最后一条记录之后的记录：每分钟刷新的时间之后已收到的记录会再存一次
			lastDialogTime = localDBService.findLastRecordTime(null);
			downloadDialogRecords(false,lastLoginTime);
			initOnlineStatus();
			
		} catch (Exception t) {
			PrintInfoUtil.print("重连登录成功下载访客信息出错！",t);
		} 
	}
	
	//加载登录信息
	public void loadLoginInfo(){
		// Requests the extra login info, stores what it needs in memory, and opens main-window
		// parts on the SWT thread.
		PrintInfoUtil.print("\u767b\u5f55\u6210\u529f\u540e \u4e0b\u8f7d\u5176\u4ed6\u767b\u5f55\u4fe1\u606f");
		try {
			Map<String,Object> paramMap = new HashMap<String,Object>();
			paramMap.put("curVersion", "7.09.46");
			KsMessage ksMessage = null;
			if(KS.isNewLongurl){
				ksMessage = (KsMessage) Httptools.requestLongJson("login_nv_oli", paramMap, LoginNewFrom.class);
			}else{
				ksMessage = (KsMessage) Httptools.requestCoreZip("nv_oli", paramMap);
			}
			if(ksMessage.getCode() != 8){
				throw new ServerException(ksMessage.getCode());
			}
			Object obj = ksMessage.getBean();
			// The new endpoint wraps the form, and getIsN6 chooses which form class the wrapped
			// object is converted to. The old endpoint returns the form itself.
			if(obj instanceof LoginNewFrom){
				LoginNewFrom from = (LoginNewFrom)obj;
				Object loginFrom = from.getLoginForm();
				if(from.getIsN6())
					loginForm = (BaseCsLoginForm2)FastjsonUtils.newInstance().gsonToObject(loginFrom,N6CsLoginNewForm2.class);
				else
					loginForm = (BaseCsLoginForm2)FastjsonUtils.newInstance().gsonToObject(loginFrom,CsLoginNewForm2.class);
			}else{
				loginForm = (BaseCsLoginForm2)obj;
			}
			
			PrintInfoUtil.print(" from: "+loginForm);
			
			//setallowFileSize
			localMemoryService.setCsLoginForm2(loginForm);
			mainCtrl.getMessageCtrl().setAllowFileSize(loginForm.getAllowFileSize());
			
			Boolean isIvEnable = NumberUtils.object2boolean(loginForm.getIvEnable());
			mainCtrl.localMemoryService.setIvEnable(isIvEnable);
			
			// Invite limits are copied into memory when either AF_OC_CSIVLIMIT or AF_WEB2016 is
			// present.
			boolean openAF = localMemoryService.hasIncrementService(IncrementServices.AF_OC_CSIVLIMIT.name())||localMemoryService.hasIncrementService(IncrementServices.AF_WEB2016.name());
			if(openAF){
				KSInviteLimitForm limitData = new KSInviteLimitForm();
				limitData.setIvNumDiaMax(loginForm.getIvNumDiaMax());
				limitData.setIvNumIngMax(loginForm.getIvNumIngMax());
				limitData.setIvTimeRefuse(loginForm.getIvTimeRefuse());
				limitData.setIvTimeSame(loginForm.getIvTimeSame());
				limitData.setIvTimeStay(loginForm.getIvTimeStay());
				localMemoryService.setInviteLimit(limitData);
			}
			
			// limitNum caps assignWaitingVisitors; getReplyTimeout supplies the default when it is
			// missing.
			limitNum = loginForm.getLimitNum();  //主动访问数目控制
			String hdHisDbVersion = loginForm.getHdHisDbVersion();//历史记录数据库版本号
			localDBService.checkHistoryDbVersion(hdHisDbVersion);//设置历史记录数据库版本号
			localDBService.loadCustomFields(loginForm.getCustomVisitorFieldConfigMap());//自定义资料列
			
			//打开主界面 系统托盘
			Display.getDefault().asyncExec(new Runnable() {			
				@Override
				public void run() {
					try {
						// Nothing is opened in the window when AF_GRNERATECODE_DISABLE is present.
						if(localMemoryService.hasIncrementService(IncrementServices.AF_GRNERATECODE_DISABLE.name()))
							return;
						
						KSVerShell ksVerShell = mainCtrl.getMainShell();//打开主界面
						if(ksVerShell!=null){
							Newbie.isRookie=KSUtil.isTrue(loginForm.getIsRookie());
							// The newbie guide opens when the login form does not mark the agent
							// as a rookie and the code-list privilege is held.
							if(!KSUtil.isTrue(loginForm.getIsRookie())&&localMemoryService.hasPrivilege(Privileges.RE_CCGENERATECODEMGR_LIST.name())){
								ksVerShell.openNewbile();
							}
							// The mini site opens when a session token exists, unless AF_OC_KSZX
							// is present and a_mw_e is not true.
							if(KSUtil.isNotEmpty(mainCtrl.getSessionToken())&&
									!(localMemoryService.hasIncrementService(IncrementServices.AF_OC_KSZX.name())&&(!KSUtil.isTrue(ResourceInterface.myDao.getBaseConfigValue("a_mw_e"))))
											) {
								ksVerShell.openMinisite();
							}
							ksVerShell.getSystemTray().getMenu().refreshStatus();//刷新系统托盘
							KSPanel ksPanel = ksVerShell.getKsMessage();
							if(ksPanel instanceof DirSirMessage){
								((DirSirMessage)ksPanel).onToolBarChanged();
							}else if(ksPanel instanceof KSMessage){
								((KSMessage)ksPanel).onToolBarChanged();
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print("\u6253\u5f00\u4e3b\u754c\u9762\u8bbe\u7f6e\u7cfb\u7edf\u6258\u76d8", e);
					}
				}
			});
		} catch (ServerException e) {
			String msg = e.getMessage();
			PrintInfoUtil.print("\u767b\u5f55\u6210\u529f\u540e \u4e0b\u8f7d\u5176\u4ed6\u767b\u5f55\u4fe1\u606f\uff01111", e);
			// Server error "1302" shows the offline dialog; other server errors are only logged,
			// while any other exception also shows the dialog.
			if ( "1302".equals(msg) ){
				showOfflineDialog(Messages.offline_networking,Messages.offline_networkingtip);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("\u767b\u5f55\u6210\u529f\u540e \u4e0b\u8f7d\u5176\u4ed6\u767b\u5f55\u4fe1\u606f\uff01 222", e);
			showOfflineDialog(Messages.offline_networking,Messages.offline_networkingtip);
		}
	}
	
	
	private void emptyHook() {
		
	}
	/**
	 * Reports last week's missed dialogs at most once per week, 25 s after login.
	 */
	private void scheduleMissDialog() {
		String missDialog = myDao.getStringConfigValue("missDialog");
		Date missDialogDate = KSUtil.stringDateAndTimeToDate(missDialog);
		Date curDate = new Date();
		//本周一零点（周日算作上一周）
		Calendar nextMonday = Calendar.getInstance();
		nextMonday.setTime(curDate);
		int weekDay = nextMonday.get(Calendar.DAY_OF_WEEK);
		nextMonday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		nextMonday.set(Calendar.HOUR_OF_DAY, 0);
		nextMonday.set(Calendar.MINUTE, 0);
		nextMonday.set(Calendar.SECOND, 0);
		// DAY_OF_WEEK 1 is Sunday. On a Sunday the Monday found by set is moved back 7 days, since
		// the comment above counts Sunday into the previous week. Seconds are cleared but
		// milliseconds are not.
		if (weekDay == 1) {
			nextMonday.add(Calendar.DAY_OF_YEAR, -7);
		}
		Date mondayStartDate = nextMonday.getTime();
		// The Job runs when no report date is stored or the stored date is before that Monday
		// 00:00. After a report the current date is stored, so the next one waits for the
		// following week.
		if(missDialogDate== null || mondayStartDate.after(missDialogDate)){
			Job work = new Job("autoMissDialog"){
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try {
						KsMessage ksMessage = null;
						if(KS.isNewLongurl){
							ksMessage = (KsMessage) Httptools.requestLongJson("login_lastweek_miss_dialog", null, CsMissDialogForm.class);
						}else{
							ksMessage = (KsMessage) Httptools.requestCore("lastweek_miss_dialog");
						}
						if(ksMessage.getCode() != 8){
							throw new ServerException(ksMessage.getCode());
						}
						
						Object obj = ksMessage.getBean();
						Integer[] data = null;
						if(obj instanceof CsMissDialogForm){
							CsMissDialogForm cmdf = (CsMissDialogForm)obj;
							// A form answer becomes [all, miss]. When either is null both slots
							// stay null, and the two-slot array is still shown.
							data = new Integer[2];
							if(cmdf.getAll()!=null&&cmdf.getMiss()!=null){
								data[0] = cmdf.getAll();
								data[1] = cmdf.getMiss();
							}
						}else{
							data = (Integer[])obj;
						}
						
						if(data!=null && data.length > 0){
							showAlert("missDialog",data);
							ResourceInterface.myDao.updateConfigValue("missDialog", KSUtil.dateToTimestampString(curDate));
						}
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
					return Status.OK_STATUS;
				}
			};
			work.schedule(25000);
		}
	}
	
	
	/**
	 * After 13 s, stores the services about to expire and opens the renewal reminder when the list
	 * is non-empty.
	 */
	private void scheduleFreePhoneRemind() {
		Job work = new Job("freePhone"){
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("will_expire_bus");
					if(ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					final ArrayList expires = (ArrayList)ksMessage.getBean();
					if(expires == null || expires.size()<=0){
						return Status.OK_STATUS;
					}
					mainCtrl.setExpireBusinesses(expires);
					if(expires.size()<1){
						return Status.OK_STATUS;
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								SystemRenewRemind up=new SystemRenewRemind(shell,expires);
								if(up!=null){
									up.open();
								}
							} catch (Exception e) {
								PrintInfoUtil.print(e);
							}
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		work.schedule(13000);
	}
	public void scheduleAutoJobWork() {
		// Requires config p_nujw and the job-sheet increment; it runs after 10.1 s and alerts only
		// for a positive count.
		if(!myDao.getBooleanConfigValue("p_nujw") || !jobSheetEnabled){
			return;
		}
		Job job=new Job("autoJobWork") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage km = (KsMessage) Httptools.requestWebCore("jobSheet_dealing", null);
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					Object object = km.getBean();
					if(NumberUtils.object2int(object)>0){
						showAlert("p_nujw", object);
					}
				} catch (Exception e) {
					PrintInfoUtil.print("\u5de5\u5355\u672a\u5904\u7406\u7684\u63d0\u793a", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule(10100);
	}

	/**
	 * 定时同步对话列表：取服务器上的对话列表与本地对比
	 */
	public void syncDialogList() throws Exception {
		// Periodic form of the sync, in which the new visitors' records are kept.
		syncDialogList(true);
	}

	/**
	 * 对话列表：isSyn 为 false（登录）时新下载访客的对话记录不保存，登录的记录由 down_vi_re 下载
	 */
	@SuppressWarnings("unchecked")
	public void syncDialogList(boolean isSyn) throws Exception {
		// The web list must succeed or the method throws. The second request is applied only when
		// it returns code 8 with a Map, and is otherwise skipped without error.
		KsMessage ksMessage = (KsMessage) Httptools.requestCore("cs_syndl_check");
		if (ksMessage.getCode() != 8) {
			throw new ServerException(ksMessage.getCode());
		}
		refreshDialogList(isSyn, (Map<Long, Map<String, Object>>) ksMessage.getBean(), new Date());
		// WeChat ("wx") and app ("sdk") dialogs are checked apart, each list keyed by recId
		ksMessage = (KsMessage) Httptools.requestCore("cs_syndl_check2");
		if (ksMessage.getCode() == 8 && ksMessage.getBean() instanceof Map) {
			Map<String, Map<Long, Map<String, Object>>> lists = (Map<String, Map<Long, Map<String, Object>>>) ksMessage.getBean();
			KSMicroCtrl.getInstance().refreshMicroDialogList(true, lists.get("wx"), new Date());
			KSSDKCtrl.getInstance().refreshVisitorList(true, lists.get("sdk"), new Date());
		}
	}

	/** 刷新对话列表 */
	public void refreshDialogList(final boolean isSyn, Map<Long, Map<String, Object>> visitorMap, final Date date) {
		// Splits the server rec ids into newKey, not in memory, and oldKey, in memory. delKey is
		// every local id the server no longer reports.
		Map<Long,TdVisitorInfoForm> localVisitor = localMemoryService.getVisitorInfoMap();
		Set<Long> localKey = localVisitor.keySet();
		Set<Long> remoteKey = visitorMap.keySet();
		Set<Long> newKey = new HashSet<Long>();
		Set<Long> oldKey = new HashSet<Long>();
		for(Long recId: remoteKey){
			if(localKey.contains(recId)) oldKey.add(recId);
			else newKey.add(recId);
		}
		@SuppressWarnings("unchecked")
		List<Long> delKey = (List<Long>)CollectionUtils.subtract(localKey, oldKey);
		PrintInfoUtil.print("刷新对话列表步骤一 isSyn："+isSyn);
		PrintInfoUtil.print("刷新对话列表步骤一 本地内存key："+localKey);
		PrintInfoUtil.print("刷新对话列表步骤一 服务器返回key："+remoteKey);
		PrintInfoUtil.print("刷新对话列表步骤一 需要重新下载的访客："+newKey);
		PrintInfoUtil.print("刷新对话列表步骤一 不需要重新下载的访客："+oldKey);
		PrintInfoUtil.print("刷新对话列表步骤一 已经转历史的访客："+delKey);

		// The message controller's editing flag stays on during each batch of changes and is
		// switched off after it.
		mainCtrl.getMessageCtrl().setEditing(true);
		int i = 0;
		List<Long> tempList = new ArrayList<Long>();
		// Each vanished visitor is ended locally: no cs, leave time now, status 6, and the change
		// written through syncVisitorInfo. Only those not already at 6 are removed from the list,
		// in batches of 500, so 1 200 ids are removed as 500, 500 and 200.
		for(Long recId: delKey){
			TdVisitorInfoForm visitorForm = localVisitor.get(recId);
			if(visitorForm == null) continue;
			visitorForm.setCurCsId(null);
			visitorForm.setLeaveTime(new Date());
			Integer lastCurStatus = visitorForm.getBaseCurStatus();
			visitorForm.setCurStatus(6);

			LocalTDVisitorInfoImpl.getInstance().syncVisitorInfo(visitorForm);
			if(NumberUtils.isEqualsInt(lastCurStatus,6)){
				continue;
			}else{
				i++;
				tempList.add(recId);
				if(i % 500 == 0){
					i = 0;
					mainCtrl.getMainShell().getKsDialogList().removeVisitors(tempList);
					tempList.clear();
				}
			}
		}

		if(tempList.size() > 0){
			mainCtrl.getMainShell().getKsDialogList().removeVisitors(tempList);
		}
		mainCtrl.getMessageCtrl().setEditing(false);
		if(oldKey == null || oldKey.size() == 0) {
		} else {
			/** 本地内存存在,服务器端centermap存在，并且本地dialogList的状态与服务器端centermap不一致  */
			mainCtrl.getMessageCtrl().setEditing(true);

			// Known visitors take the server's status, cs, robot id and the given date as leave
			// time when status or cs differ, and their row flashes. The robot-receive flag and the
			// robot state update with type 35 apply to all of them.
			for(Long recId: oldKey){
				TdVisitorInfoForm visitorForm = localVisitor.get(recId);
				if(visitorForm == null) continue;
				Map<String,Object> viMap = visitorMap.get(recId);
				PrintInfoUtil.print(" 刷新对话列表步骤一 访客  viMap: "+viMap);
				Integer curStatus = visitorForm.getCurStatus();
				Integer serverCurStatus = NumberUtils.object2Integer(viMap.get("curStatus"));

				Integer curCsId = visitorForm.getCurCsId();
				Integer serverCurCsId = NumberUtils.object2Integer(viMap.get("curCsId"));
				boolean isRobotRecevie = NumberUtils.object2boolean(viMap.get("isRobotReceive"));
				String robotId = KSUtil.getString(viMap.get("robotId"));
				KSIssueLogUtil.getInstance().print("刷新对话列表步骤一 访客"+visitorForm.getRecId()+" "+recId+" 本地状态："+curStatus+" 服务器状态："+serverCurStatus+
						"  本地接待客服："+curCsId+"  服务器接待客服："+serverCurCsId+"  isRobotReceive: "+isRobotRecevie);
				PrintInfoUtil.print("刷新对话列表步骤一 访客"+recId+" 本地状态："+curStatus+" 服务器状态："+serverCurStatus+"  本地接待客服："+curCsId+"  服务器接待客服："+serverCurCsId+"  isRobotReceive: "+isRobotRecevie);
				if(!NumberUtils.isEqualsInt(curStatus, serverCurStatus) || !NumberUtils.isEqualsInt(curCsId, serverCurCsId)){
					PrintInfoUtil.print("刷新对话列表步骤一 访客"+recId+" 修正对话列表状态");
					visitorForm.setCurStatus(serverCurStatus);
					visitorForm.setCurCsId(serverCurCsId);
					visitorForm.setLeaveTime(date);
					visitorForm.setRobotId(robotId);
					mainCtrl.getMainShell().getKsDialogList().flashVisitor(new Long[]{recId, 0L},"flushVisitorInfo");//更新Dialog列表（UI界面显示）
				}
				visitorForm.setIsRobotReceive(isRobotRecevie);

				mainCtrl.getMessageCtrl().updateVisitorRobotState(visitorForm, isRobotRecevie, 35);
			}

			mainCtrl.getMessageCtrl().setEditing(false);
		}

		if(newKey != null && newKey.size() != 0) {
			StringBuffer sb = new StringBuffer();
			int j = 0;
			// New ids are joined with commas, so 7 and 9 give "7,9"; the order is whatever the
			// HashSet yields.
			for(Long recId: newKey){
				sb.append(recId);
				j++;
				if(j < newKey.size()) sb.append(',');
			}
			downloadDialogList(isSyn, sb.toString());
		}
	}

	/** 下载刷新列表 */
	public void downloadDialogList(final boolean isSyn, final String recIds) {
		// Downloads the listed visitors and their records 820 ms later; returns at once when no
		// main shell exists.
		PrintInfoUtil.print("刷新对话列表步骤二 需要下载的访客："+recIds);

		final KSVerShell shell = this.shell;
		if(shell == null) return;


		StringBuffer sb = new StringBuffer();
		loginRetryCount++;
		sb.append(" 重连时下载的次数 11 ==>").append(loginRetryCount);
		PrintInfoUtil.testPrint(sb);
		new Job("synDialogListInfoDown"){
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("isSyn", isSyn);
					param.put("recIds", recIds);
					KsMessage outmsg = (KsMessage)Httptools.requestCore("cs_syndl_down", param);
					Object obj = outmsg.getBean();
					if(obj != null){
						Map<?,?> map = (Map<?, ?>)obj;
						try{
							boolean isAutoDel = ResourceInterface.myDao.getBooleanConfigValue("a_ad_e");//自动删除对话列表中已离开的访客
							int minute = ResourceInterface.myDao.getIntConfigValue("a_ad_v");
							PrintInfoUtil.print("系统设置 - 自动删除对话列表中已离开的访客 isAutoDel:"+isAutoDel+"  minute:"+minute);
							// The bean map holds "visitor" with visitor forms and "record" with
							// dialog records.
							List<?> synList = (List<?>)map.get("visitor");
							List<?> diaList = (List<?>)map.get("record");
							Map<Long,TdVisitorInfoForm> localVisitor = localMemoryService.getVisitorInfoMap();
							if(synList != null && synList.size() > 0){
								mainCtrl.getMessageCtrl().setEditing(true);
								Long sessionId;
								for(Object obj2: synList){
									TdVisitorInfoForm visitorForm = (TdVisitorInfoForm)obj2;
									if(visitorForm == null) continue;
									Long recId = null;

									// Visitors outside the site and area filter are ignored.
									if(!matchesSiteArea(visitorForm)) continue;
									recId = visitorForm.getRecId();
									KSIssueLogUtil.getInstance().print("刷新对话列表步骤二 新加的访客 1 ："+recId);
									TdVisitorInfoForm localVisitorForm = localVisitor.get(recId);
									Integer localStatus = null;
									if(localVisitorForm != null){
										localStatus= localVisitorForm.getBaseCurStatus();
									}
									Integer downStatus = visitorForm.getBaseCurStatus();
									// A visitor already in memory with the same status is left as
									// it is.
									if(localStatus != null && NumberUtils.isEqualsInt(localStatus, downStatus)){
										//状态一致
									}else{
										// With auto delete on (a_ad_e, and a_ad_v of at least 1
										// minute), a downloaded visitor at status 6 is skipped
										// when it left at least that long ago or has no leave
										// time. pastMS is in seconds: a_ad_v 5 and a leave 400 s
										// ago give 400 ≥ 300, so it is skipped.
										boolean isServer = minute >= 1 && NumberUtils.isEqualsInt(visitorForm.getBaseCurStatus(), 6);
										if(isAutoDel && isServer){
											Date leaveTime = visitorForm.getBaseLeaveTime();
											if(leaveTime != null){
												long pastMS = (System.currentTimeMillis() - leaveTime.getTime()) / 1000;
												if(pastMS >= minute * 60){
													continue;
												}
											}else{
												continue;
											}
										}

										// Saves the visitor, flashes its row, updates the queue
										// state and runs the entry handling; assignWaitingVisitors
										// runs once after the loop.
										sessionId = localMemoryService.saveVisitorInfo(visitorForm);
										PrintInfoUtil.print("刷新对话列表步骤二 新加的访客："+recId);
										KSIssueLogUtil.getInstance().print("刷新对话列表步骤二 新加的访客 2 ："+recId);
										shell.getKsDialogList().flashVisitor(new Long[]{recId,sessionId}, "synDialogListInfoDown");//更新Dialog列表（UI界面显示）

										updateQueueState(visitorForm, true);
										handleVisitorEntry(visitorForm);
									}
								}
								assignWaitingVisitors();
								mainCtrl.getMessageCtrl().setEditing(false);
							}

							// The memory map is rebuilt from local storage after the loop, so it
							// reflects everything just saved.
							Map<Long,TdVisitorInfoForm> newVisitorMap = localDBService.loadLocalRecords();
							//替换本地内存的访客集合
							localMemoryService.replaceRecords(newVisitorMap);

							//获取新加的对话记录
							if(isSyn){
								// Records are kept only for periodic syncs, where isSyn is true.
								if(diaList != null && diaList.size() > 0){
									PrintInfoUtil.print("刷新对话列表步骤二 返回新加的记录数："+diaList.size());
									List<Long> recIdList = new ArrayList<Long>();
									for(Object obj2: diaList){
										TdDialogRecordForm diaForm = (TdDialogRecordForm)obj2;
										recIdList.add(diaForm.getRecId());
									}
									//先保存，再通知前台页面
									localDBService.saveRecords(diaList);
									DialogList18Ctrl.getInstance().showUnDiaMsg(recIdList);
								}
							}

						}catch (Exception e) {
							PrintInfoUtil.print("刷新对话列表步骤二：下载刷 新界面", new ClientException(9409, e));
						}
					}
				}catch (Throwable e) {
					PrintInfoUtil.print("刷新对话列表步骤二：下载", new ClientException(9409, e));
				}
				return Status.OK_STATUS;
			}
		}.schedule(820);
	}

	/**
	 * Guarded by pendingRecIds; true while a queueDialogSync Job is scheduled or running.
	 */
	private static boolean pendingSyncRunning = false;

	/**
	 * Collects rec ids and starts at most one download Job at a time; callers that arrive while
	 * one is pending only add their id, which that Job picks up.
	 */
	public void queueDialogSync(final boolean isSyn, String recId, final TdVisitorInfoSubForm subForm) {
		final KSVerShell shell = this.shell;
		if(shell == null) return;

		synchronized (pendingRecIds) {
			if(pendingRecIds.size() < 1){
				pendingRecIds.add(recId);
			}else{
				pendingRecIds.add(recId);
			}
			if(!pendingSyncRunning){
				pendingSyncRunning = true;
			}else{
				return;
			}
		}
		StringBuffer sb = new StringBuffer();
		loginRetryCount++;
		sb.append(" 重连时下载的次数 22 ==>").append(loginRetryCount);
		PrintInfoUtil.testPrint(sb);
		new Job("synDialogOrVisitorInfo"){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					List<String> tempRecIds = new ArrayList<String>();
					synchronized (pendingRecIds) {
						tempRecIds.addAll(pendingRecIds);
						pendingRecIds.clear();
					}
					// Downloads in slices of 500: 1 203 ids give 0–500, 500–1000 and then the
					// remaining 203.
					int length = tempRecIds.size();

					int pageSize = 500; //分批500 一批下载
					int pageTotal = length / pageSize;
					for(int i = 1; i <= pageTotal; i++) {
						downloadPendingBatch(tempRecIds.subList((i - 1) * pageSize, i * pageSize), subForm);
					}
					if(length % pageSize > 0) {
						downloadPendingBatch(tempRecIds.subList(pageTotal * pageSize, length), subForm);
					}

					//还有没下载的 在一下
					List<String> restRecIds = new ArrayList<String>();
					// Ids queued while the slices downloaded are drained once more.
					synchronized (pendingRecIds) {
						restRecIds.addAll(pendingRecIds);
						pendingRecIds.clear();
					}
					if(restRecIds.size() > 0){
						// Takes and clears what is queued. Ids queued after this check wait for the
						// next queueDialogSync call.
						downloadPendingBatch(restRecIds, subForm);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("收到通知，内存没有访客信息，去下载过来", new ClientException(9409, e));
				}finally {
					// Cleared in finally, so a failure still lets the next call start a Job.
					synchronized (pendingRecIds) {
						pendingSyncRunning = false;
					}
				}
				return Status.OK_STATUS;
			}

			// The subForm given to the first queueDialogSync call serves every id in this Job as
			// the fallback when no sub-form is cached.
			private void downloadPendingBatch(List<String> recIdList, TdVisitorInfoSubForm subForm) {
				if(recIdList == null || recIdList.size() < 1) return;
				try {
					String recIds = KSUtil.list2String(recIdList);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("isSyn", isSyn);
					param.put("recIds", recIds);
					StringBuffer sb = new StringBuffer();
					sb.append("收到通知内存没有访客信息 开始下载==> recIds: ").append(recIds).append(" isSyn:").append(isSyn);
					String str = sb.toString();
					KSIssueLogUtil.getInstance().print(str);
					PrintInfoUtil.testPrint(sb);
					KsMessage outmsg = (KsMessage) Httptools.requestCore("cs_syndl_down", param);
					Object obj = outmsg.getBean();
					sb.append(0);
					sb.append("收到通知内存没有访客信息  下载完成 ==>   obj: ").append(obj).append(" isSyn:").append(isSyn);
					KSIssueLogUtil.getInstance().print(sb.toString());
					PrintInfoUtil.testPrint(sb);
					if(obj != null){
						Map<?, ?> map = (Map<?, ?>) obj;
						List<?> synList = (List<?>) map.get("visitor");
						List<?> diaList = (List<?>) map.get("record");
						mainCtrl.getMessageCtrl().setEditing(true);
						//后台打印日志
						sb.append(0);
						sb.append("收到通知内存没有访客信息  下载完成 ==>  synList: ").append(synList).append(" isSyn:").append(isSyn);
						KSIssueLogUtil.getInstance().print(sb.toString());
						if(synList != null){
							for(Object obj2: synList){
								TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) obj2;
								if(!matchesSiteArea(visitorForm)) continue;
								Long recId = visitorForm.getRecId();
								sb.setLength(0);
								sb.append("收到通知内存没有访客信息 下载完成 ==> recIds: ").append(recIds).append(" recId:").append(recId);
								sb.append(" curStatus: ").append(visitorForm.getBaseCurStatus()).append(" curCsId:").append(visitorForm.getBaseCurCsId());
								KSIssueLogUtil.getInstance().print(sb.toString());
								// A cached sub-form, or the fallback, overrides the downloaded
								// status and cs when it has a status; the cached entry is then
								// removed.
								TdVisitorInfoSubForm statusForm = 访客信息.get(recId);
								if(statusForm == null){
									statusForm = subForm;
								}
								if(statusForm != null){
									Integer curStatus = statusForm.getCurStatus();
									if(curStatus != null){
										visitorForm.setBaseCurStatus(curStatus);
										visitorForm.setBaseCurCsId(statusForm.getCurCsId());
										访客信息.remove(recId);
									}
								}
								sb.setLength(0);
								sb.append("收到通知内存没有访客信息 下载完成 ==> recIds: ").append(recIds).append(" recId:").append(recId);
								sb.append(" curStatus: ").append(visitorForm.getBaseCurStatus()).append(" curCsId:").append(visitorForm.getBaseCurCsId());
								KSIssueLogUtil.getInstance().print(sb.toString());

								Long sessionId = localMemoryService.saveVisitorInfo(visitorForm);
								PrintInfoUtil.print("刷新对话列表步骤二 新加的访客："+recId);
								shell.getKsDialogList().flashVisitor(new Long[]{recId, sessionId}, "synDialogListInfoDown");
								updateQueueState(visitorForm,true);
								handleVisitorEntry(visitorForm);
							}
						}
						Map<Long,TdVisitorInfoForm> newVisitorMap = localDBService.loadLocalRecords();
						//替换本地内存的访客集合
						localMemoryService.replaceRecords(newVisitorMap);
						// Here the records are announced before they are saved, the reverse of the
						// order in downloadDialogList.
						if(isSyn){
							if(diaList != null && diaList.size() > 0){
								PrintInfoUtil.print("刷新对话列表步骤二 返回新加的记录数："+diaList.size());
								List<Long> idList = new ArrayList<Long>();
								for(Object obj2: diaList){
									TdDialogRecordForm diaForm = (TdDialogRecordForm)obj2;
									idList.add(diaForm.getRecId());
								}
								DialogList18Ctrl.getInstance().showUnDiaMsg(idList);
								localDBService.saveRecords(diaList);
							}
						}
					}

				} catch (Exception e) {
					PrintInfoUtil.print("downloadDialogOrVisitorInfo ,同步访客信息",e);
				}
			}
		}.schedule(810);
	}
    /**
     * Only printed in the record-download failure log.
     */
    private int retryCount;


    /**
     * Downloads common words in pages of 2000 when the server version differs from the local one.
     */
    public void downloadCommonWords() {
        Job job = new Job("downCommonWord") {
            protected IStatus run(IProgressMonitor monitor) {
                boolean status = true;
                KSCommonWord ksCommonWord = shell.getKsShortcut().getCommonWordPanel();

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
                    if (ksMessage.getCode() != 8) {
                        throw new ServerException(ksMessage.getCode());
                    }

                    Map<String, Object> retMap = (HashMap<String, Object>)ksMessage.getBean();
                    if(retMap!=null && retMap.size()>0){
                        //需要更新
                        Integer nver = KSUtil.getInteger(retMap.get("nver"));
                        // On a new version the local store is cleared, its file deleted and
                        // recreated, then the types and page 1 are saved; pages 2 to times follow,
                        // so times 3 fetches pages 2 and 3.
                        if(nver!=null && !NumberUtils.isEqualsInt(version, nver)){
                            //清除原有数据
                            localDBCommon.clearAll();
                            String dbfilePath = localDBCommon.getDbFilePath();
                            File localDbFile = new File(dbfilePath);
                            if (localDbFile.exists()) {
                                localDbFile.delete();
                            }
                            localDBCommon.initDb();

                            List types = (List) retMap.get("types");
                            List forms = (List) retMap.get("forms");
                            localDBCommon.saveTypes(types);
                            localDBCommon.saveLangs(forms);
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

                            // The local version number is updated only after every page is stored,
                            // so a failure midway keeps the old number and the next call downloads
                            // everything again.
                            String tempaf = ResourceInterface.myDao.getStringConfigValue("a_cl_f");
                            BaseCustInfoForm myInfo = myInfo();
                            // When a_cl_f names a folder other than the company or my own id, that
                            // folder is reloaded and the general tree refresh below is skipped.
                            if(KSUtil.isNotEmpty(tempaf) && !tempaf.equals(String.valueOf(myInfo.getBaseCompId())) && !tempaf.equals(String.valueOf(myInfo.getBaseCustomerId()))){
                                //更新私有路径树
                                KSCommonWord privateWord = shell.getKsShortcut().getCommonWordPanel();
                                if(privateWord!=null){
                                    status = false;
                                    privateWord.loadWords(tempaf);
                                }
                            }

                            //更新本地版本号
                            localDBCommon.updateCommonVersion(nver);
                        }else{
                            // Same version: my own words are downloaded again only when
                            // hasDownloadedLang reports they were fetched before.
                            BaseCustInfoForm info = myInfo();
                            if(localDBCommon.hasDownloadedLang(info)){
                                mainCtrl.getShortcutCtrl().redownCommonWords(String.valueOf(info.getBaseCustomerId()), null, null);
                            }
                        }
                    }

                    if(status){
                        //更新树
                        mainCtrl.getShortcutCtrl().refreshCommonWords(false);
                    }
                } catch (Throwable e) {
                    // On error the word tree is enabled again; finally always hides the progress
                    // bar.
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
        // Downloads temp dialog records from the start time minus 2 s to endDate, drops copies of
        // stored ones, saves the rest and refreshes the lists.
        Job job = new Job("downDialogRecord") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    String startTime = "";
                    boolean isAirUse = localMemoryService.isServiceEnabled(IncrementServices.AF_RO_REC.name());
                    // A first login starts at the newest stored record, or at nothing with
                    // AF_RO_REC; later calls start at lastDialogTime.
                    if (isFirst) {
                        if (isAirUse) {
                            startTime = "";
                        } else {
                            startTime = localDBService.findLastRecordTime(null);
                        }
                    } else {
                        startTime = lastDialogTime;
                    }
                    String otime = null;
                    // The start moves back 2 s to overlap the last stored record, so 10:00:05
                    // becomes 10:00:03. An empty start sends startTime as null.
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

                    // Records added after endDate are taken out of the main list, flagged as new
                    // and saved on their own.
                    if(KSUtil.isNotEmpty(endTime)){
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
                        localDBService.saveTempDialogs(delList);
                    }

                    PrintInfoUtil.print("下载访客临时对话记录 22 ssTime:"+otime+"  startTime:"+startTime+"  endTime: "+endTime);

                    //有重复数据
                    if(KSUtil.isNotEmpty(otime)){
                        // Records in the 2 s overlap that are already stored are found with
                        // compareTDRecord and removed so they are not saved twice. Type 1 content
                        // gets its color tags first so it compares like the stored text; the scan
                        // stops once the matches reach the list size.
                        try{
                            List<TdDialogRecordForm> result = new ArrayList<TdDialogRecordForm>();
                            List<TdDialogRecordForm> olfroms = localDBService.findTempRecordsInRange(otime, startTime);
                            PrintInfoUtil.print("下载访客临时对话记录 33 olfroms:"+olfroms);
                            if(olfroms!=null && olfroms.size()>0){
                                for(int j =0 ;j<list.size();j++){
                                    TdDialogRecordForm tdform = list.get(j);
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
                    localDBService.saveTempDialogs(list);

                    //恢复访客的对话颜色
                    setVisitorColors();

                    LocalDBMessageStatusImpl.getInstance().saveStatusList(list);

                    Map extMap = localDBService.countAllVisitorMessages();
                    localMemoryService.setCustStatsMap(extMap);

                    if (list != null && list.size() > 0) {
                        Set<Long> visitorIds = new HashSet<Long>();
                        List<Long> vids = new ArrayList<Long>();
                        for (TdDialogRecordForm record : list) {
                            // A type 3 record with the quickapp marker sets source 18 on a visitor
                            // that has none yet.
                            TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfoOrCreate(record.getRecId(), false);
                            if(NumberUtils.isEqualsInt(record.getRecType(), 3)){
                                String recContent = KSUtil.getString(record.getRecContent());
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
                            Object[] r = localMemoryService.getCustFlags(recId);
                            // A non-zero second flag moves the visitor to the top of the list.
                            int num = NumberUtils.object2int(r[1]);
                            if(num>0){
                                diaLoguesortingTop(shell, visitorInfo, true);
                            }
                        }
                        ksDialogList.refreshAllLists();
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
                    // 51 lets the timeout check run once more, since 51 ≤ 70; with a 30 s timeout
                    // it then becomes 81 and the next run is skipped.
                    idleSeconds = 51;
                    failCount = 0;
                } catch (Throwable e) {
                    PrintInfoUtil.print("下载访客临时对话记录失败！"+retryCount, e);
                    // Failures retry at once; the fourth consecutive failure shows an alert asking
                    // the agent to log in again and restarts the count. Sequence: fail, retry,
                    // fail, retry, fail, retry, fail, alert.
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
        Job job = new Job("setVisitorColor") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    List<KSVisitorColorForm> fromList = localDBService.findVisitorColors();
                    if(fromList!=null && fromList.size()>0){
                        for(KSVisitorColorForm form : fromList){
                            Long recId = form.getRecid();
                            TdVisitorInfoForm visitor = localMemoryService.getVisitor(recId);
                            if(visitor!=null){
                                String visitorId = visitor.getVisitorId();
                                Integer color = localMemoryService.getVisitorStatus(visitorId);
                                if(color==null){
                                    int visitorNum = form.getVisitorNum();
                                    int custNum = form.getCustNum();
                                    boolean a_vis_en = ResourceInterface.myDao.getBooleanConfigValue("a_vis_en");//该开关是否使用中
                                    if(visitorNum>0){
                                        if(custNum>0){
                                            localMemoryService.setVisitorStatus(visitorId, 1);
                                        }else{
                                            localMemoryService.setVisitorStatus(visitorId, 2);
                                        }
                                    }else{
                                        if(a_vis_en){
                                            localMemoryService.setVisitorStatus(visitorId, 4);
                                        }
                                    }
                                }else{
                                    //如果与我聊天
                                    Integer curCsId = visitor.getCurCsId();
                                    if(NumberUtils.isEqualsInt(curCsId, getCustomerId())){
                                        localMemoryService.setVisitorStatus(visitorId, 1);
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
        // Refreshes the rows of visitors at status 1; does nothing when there is no dialog list.
        KSDialogList dialogList = shell.getKsDialogList();
        if(dialogList==null){
            return;
        }
        List<TdVisitorInfoForm> list = localMemoryService.getVisitorsByStatus(1);
        for(TdVisitorInfoForm visitor : list){
            dialogList.updateVisitorStatus(visitor.getRecId());
        }
    }

    /**
     * Applies a status pushed by the server. My base and mobile status change at once on the
     * calling thread, and the UI follows on the SWT thread.
     */
    public void changeOnlineStatus2(final Integer status) {
        BaseCustInfoForm myInfo = localMemoryService.getCustInfo();
        final Integer preStatus = myInfo.getBaseStatus();//记录前置状态
        myInfo.setBaseStatus(status);
        StringBuffer sb = new StringBuffer();
        sb.append("recChangeMyStatus 修改在线状态  status：").append(status);
        sb.append(" oldStatus: ").append(preStatus);
        ErrorUtil.errorLog(sb.toString(), new ServerException("recChangeMyStatus-收到消息修改在线状态"));
        if(myInfo instanceof PcCustomerInfo){
            ((PcCustomerInfo)myInfo).setMobileStatus(status);
        }else if(myInfo instanceof McCustInfoForm){
            ((McCustInfoForm)myInfo).setMobileStatus(status);
        }
        // 4 is never kept as lastOnlineStatus, so the delayed resend never sends it.
        if(!NumberUtils.isEqualsInt(4, status)){
            this.lastOnlineStatus = status;
        }

        // Entering status 1 from another status fills free slots with waiting visitors.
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
                        mainShell.getKsToolBar().setStatus(status);
                        ksDialogList = mainShell.getKsDialogList();
                    } else if (shell instanceof DirsirMainShell) {
                        DirsirMainShell dshell = (DirsirMainShell) shell;
                        dshell.setStatusType(status);
                        ksDialogList = dshell.getKsDialogList();
                    }

                    if(ksDialogList!=null){
                        // Status 4 also reloads the list mode and the colleague badge.
                        if(status.intValue()==4){
                            ksDialogList.loadListMode();
                            ksDialogList.refreshFellowBadge();
                        }
                    }
                    //同步到系统托盘
                    mainCtrl.getMainShell().getSystemTray().setStatus(status);

                } catch (Throwable e) {
                    PrintInfoUtil.print("socket收到消息 - 修改在线状态出错", e);
                }
            }
        });
        // refreshOnlineStatus runs on the calling thread, possibly before the SWT Runnable above
        // has run.
        KSDialogList ksDialogList = shell.getKsDialogList();
        PrintInfoUtil.print("socket收到消息 - 修改在线状态 _ "+ksDialogList);
        if (ksDialogList != null) {
            ksDialogList.refreshOnlineStatus();
        }
    }


    /**
     * Before init the state is buffered. After it, the colleague's base and mobile status are set
     * and the row updated; states 1, 2 and 3 also refresh the colleague list and call
     * getInstanceReset. Unknown colleagues are ignored.
     */
    public void setColleagueStatus(Integer custId, Integer state) {
        if(!initState){
            colleagueStates.put(custId, state);
        }else{
            BaseCustInfoForm fellow = localMemoryService.getCustInfoById(custId);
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
            shell.getKsDialogList().updateFellowState(custId);
            if (NumberUtils.isEqualsInt(state, 1) ||  NumberUtils.isEqualsInt(state, 2) || NumberUtils.isEqualsInt(state, 3)) {
                shell.getKsDialogList().refreshFellowList();
                localMemoryService.getInstanceReset();
            }
        }
    }

    /**
     * 同事状态变更（上线、忙碌、离开、退出）
     */
    public void updateColleagueStatus(Integer custId, int state) {
        // Public entry that applies the same buffering rule.
        setColleagueStatus(custId, state);
    }


    /**
     * 分配转入pending状态的访客
     */
    public void assignWaitingVisitors() {

        // Assigns pending visitors to me automatically. It does nothing with AF_WEB2016, when my
        // status is not 1, or when auto distribution is off.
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

        if (custinfo != null && KSUtil.eq(status, 1) && this.isAutoDistributeEnabled()) {

            // 获取等待池与已分配池的访客总数
            while (this.queuedIds.size() + this.receivingRecIds.size() < getReplyTimeout() && pendingIds.size() > 0) {

                //正在被删除的待分配列表
                Set<Long> excepts = new HashSet<Long>();

                // Each loop pass picks one pending visitor while queued plus receiving stays below
                // getReplyTimeout. Example: limit 20, 5 queued and 14 receiving: one visitor is
                // accepted (19 < 20) and the next check, at 20, stops.
                long target = 0;
                Date targetBeginWaitTime = null;
                // Ids already receiving are skipped and ids found at a status other than 4 are
                // removed from pending. The earliest wait start wins, ties go to the smaller id,
                // and the first candidate is taken even without a wait time; later candidates
                // without one never replace it. Ids found in neither store stay candidates.
                for (Long i : pendingIds) {
                    if (receivingRecIds.contains(i)) {
                        continue;
                    }
                    Date bt = null;
                    BaseVisitorInfoForm v = null;

                    v = this.localMemoryService.getVisitor(i);
                    if(v!=null){
                        bt = v.getBaseBeginWaitTime();
                    }else{
                        v = this.localMicroIml.findVisitorByRecId(i);
                        if(v!=null){
                            bt = v.getBaseBeginWaitTime();
                        }
                    }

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

                // No candidate ends the loop. Otherwise the accepted id goes into receivingRecIds,
                // which counts it against the limit and skips it on the next pass, so the loop
                // always advances.
                if (target == 0) {
                    break;
                }
                //内存中有此访客则接入，否则按微信访客接入
                TdVisitorInfoForm visitor = this.localMemoryService.getVisitor((long) target);
                // Web visitors are accepted through acceptChat, micro visitors through
                // KSMicroCtrl.
                if(visitor!=null){
                    this.acceptChat(target);
                }else{
                    WxVisitorDialogForm microChatForm = this.localMicroIml.findVisitorByRecId(Long.valueOf(target));
                    if(microChatForm!=null){
                        KSMicroCtrl.getInstance().acceptVisitor(microChatForm);
                    }
                }
                this.receivingRecIds.add(target);
            }
        }

    }


    public void handleInviteMessage(Object objRecId,Object[] obs){
        // Answer to my invite or chat request: obs[0] is the server status and obs[1] the cs id.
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

            Integer status = NumberUtils.object2Integer(obs[0]);
            Integer curCsId = NumberUtils.object2Integer(obs[1]);
            // Different status: with the console flag on only the tip is shown; otherwise the
            // local status and cs take the server values and the row flashes. Same status shows
            // the tip that another agent already invited the visitor.
            if(!NumberUtils.isEqualsInt(visitorInfo.getBaseCurStatus(), status)){
                if (KS.isconoleShow) {
                    KSDialogList kslist = mainCtrl.getMainShell().getKsDialogList();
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
                KSDialogList kslist = mainCtrl.getMainShell().getKsDialogList();
                String s = "抱歉，您来晚了，该访客已被其他客服邀请";
                kslist.showTipWindow(String.valueOf(83), s);
                ErrorUtil.errorLog(s + "status :" + status, new RuntimeException("邀请限制了 recId " + recId));
            }

        } catch (Exception e) {
            PrintInfoUtil.print("消息类型 - 客服快速邀请、直接对话、接受对话失败时的返回信息", e);
        }
    }
	/**
	 * Rec id to [cs id, status], recorded from status sub-forms received while initState is false.
	 */
	private Map<Long, Integer[]> 变更客服 = new HashMap<Long, Integer[]>();// key：访客记录id  value：客服id、状态；

	/**
	 * Status sub-forms that arrived before their visitor was in memory, each stamped with its
	 * message send time. applyCachedSubForm and downloadPendingBatch consume them, and the sweep
	 * removes them after 100 minutes.
	 */
	private ConcurrentHashMap<Long, TdVisitorInfoSubForm> 访客信息 = new ConcurrentHashMap<Long, TdVisitorInfoSubForm>();// key：访客记录id  value：访客信息；

	/**
	 * Latest message id per rec id; receiveVisitorInfo drops any message whose id is lower than
	 * the stored one.
	 */
	private Map<Long, Long> 消息时间 = new ConcurrentHashMap<Long, Long>();// key：访客记录id  value：消息时间；

	/**
	 * One scheduling rule per rec id, so that visitor's info Jobs do not run at the same time.
	 */
	private ConcurrentHashMap<Long,ISchedulingRule> 访客规则 = new ConcurrentHashMap<Long,ISchedulingRule>();// key：访客记录id  value：规则；

	/**
	 * 新访客信息(信息、状态)
	 */
	public void receiveVisitorInfo(final MessageBean message) {
		// Handles a full visitor form or a status sub-form in a Job bound to the visitor's
		// scheduling rule.
		Job job=new Job("recVisitorInfo") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					Object msgContent =  message.getMsgContent();
					Long msgRecId = null;
					if(msgContent instanceof TdVisitorInfoForm){
						TdVisitorInfoForm visitorInfoForm = (TdVisitorInfoForm)msgContent;
						msgRecId = visitorInfoForm.getBaseRecId();
					}else if (msgContent instanceof TdVisitorInfoSubForm){
						TdVisitorInfoSubForm visitorSubForm = (TdVisitorInfoSubForm)msgContent;
						msgRecId = visitorSubForm.getRecId();
					}
					// Example: stored 1500 and incoming 1400 is dropped; an equal id is processed
					// again.
					Long curTime = 消息时间.get(msgRecId);//当前消息时间 recid下 
					Long msgId = NumberUtils.object2long(message.getMsgId());//收到消息的消息时间
					if (curTime != null && curTime > msgId) {
						StringBuffer sb = new StringBuffer("收到的消息记录时间比当前的时间早就不处理");
						sb.append(" recId：").append(msgRecId).append(" curTime: ").append(curTime);
						sb.append(" msgId: ").append(msgId);
						KSIssueLogUtil kissue = KSIssueLogUtil.getInstance();
						kissue.print(sb.toString());
	    				return Status.OK_STATUS;
	    			}
					消息时间.put(msgRecId, msgId);
					long start = System.currentTimeMillis();
					Long recId2 = null;
					Long custRecId2 = null;
					Integer curStatus = null;
					Integer[] oldStatus = null;
					KSIssueLogUtil.getInstance().readBeanProperties(msgContent);

					if(msgContent instanceof TdVisitorInfoForm) {
						PrintInfoUtil.printStatus("监听到消息 = 收到访客信息");
						final TdVisitorInfoForm visitorInfoForm = (TdVisitorInfoForm) msgContent;

						// Visitors outside the site and area filter are not stored or shown.
						if (!matchesSiteArea(visitorInfoForm)) return Status.OK_STATUS;

						if (NumberUtils.isEqualsInt(getCustomerId(), visitorInfoForm.getBaseCurCsId())) {
							visitorInfoForm.setIsRobotReceive(false);
						}
						//已有离开时间时更新为当前时间
						if (visitorInfoForm.getLeaveTime() != null) {
							visitorInfoForm.setLeaveTime(new Date());
							PrintInfoUtil.print("  新到访客信息 recId" + visitorInfoForm.getRecId() + "  LeaveTime: " + visitorInfoForm.getLeaveTime());
						}


						// A sub-form cached for this rec id is applied before saving, so a status
						// change that arrived earlier is not lost.
						applyCachedSubForm(visitorInfoForm, message.getSendTime());


						// The save returns the local id. When it differs from the rec id, older
						// records of this visitor id are marked as history, and with rec id
						// mapping enabled the temp records move to the new id.
						Long dbVisitorId = localMemoryService.saveVisitorInfo(visitorInfoForm);
						recId2 = visitorInfoForm.getRecId();
						custRecId2 = dbVisitorId;

						if(recId2!=null&&custRecId2!=null){
							String visitorId=visitorInfoForm.getBaseVisitorId();//获取访客id
							if (!NumberUtils.isEqualsLong(recId2,dbVisitorId)) {
								localDBService.markRecordHistory(visitorId, dbVisitorId);
							}
							if(localMemoryService.isRecIdMappingEnabled()){
								localDBService.replaceTempRecId(visitorId, recId2, custRecId2);
							}
						}

						curStatus = visitorInfoForm.getCurStatus();

						// Without AF_RO_REC, visitors at status 1 are also stored as temp
						// visitors.
						if (!localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name())) {
							if (NumberUtils.isEqualsInt(visitorInfoForm.getCurStatus(), 1)) {
								//访客信息存入本地数据库
								localDBService.saveTempVisitor(visitorInfoForm);
							}
						}

						updateQueueState(visitorInfoForm, false);

						JudgmentRobot(visitorInfoForm, msgId, "tdVisitorInfo", 500);
						
						//下载客户图像
						if(KSUtil.isEmpty(visitorInfoForm.getVipPhoto())&&visitorInfoForm.getVipId()!=null){
							Map<String,BaseVisitorInfoForm> visitorVipMap = new HashMap<String,BaseVisitorInfoForm>();
				    		 
				    		visitorVipMap.put(visitorInfoForm.getVisitorId(), visitorInfoForm);
				    		
				    		ecVipPhotos(visitorVipMap);
						}

					} else if(msgContent instanceof TdVisitorInfoSubForm) {
						// Sub-form path; the sub-form carries a status change for a visitor that
						// may not be in memory yet.
						TdVisitorInfoSubForm tempForm = (TdVisitorInfoSubForm) msgContent;
						Long recId = tempForm.getRecId();

						if(!initState)变更客服.put(recId, new Integer[]{((TdVisitorInfoSubForm) msgContent).getCurCsId(),((TdVisitorInfoSubForm) msgContent).getCurStatus()});
						TdVisitorInfoForm visitorInfoForm = localMemoryService.getVisitorInfoOrCreate(recId, false);

						// Unknown visitor: the sub-form is cached with its send time and the sweep
						// started; for status 1, 2 or 4 a download is queued with this sub-form as
						// fallback. Nothing in the list is updated and the Job returns.
						if (visitorInfoForm == null) {
							tempForm.setSendTime(message.getSendTime());
							访客信息.put(recId, tempForm);
							startVisitorCleanup();

							Integer curCsId = tempForm.getCurCsId();
							Integer subStatus = tempForm.getCurStatus();

							StringBuffer sb = new StringBuffer();
							sb.append("  收到但内存没有这个访客 显示不了访客名称： ").append(tempForm.getVisitorName());
							sb.append("  recId: ").append(recId);
							sb.append(" 当前接待客服cusCsid: ").append(curCsId).append(": ").append(localMemoryService.getCustInfoName(tempForm.getCurCsId()));
							sb.append("  状态CurStatus: ").append(subStatus).append(" 消息记录时间：").append(KSUtil.dateToTimestampString(message.getSendTime()));
							sb.append("  initState :  ").append(initState).append(" 2016-10-08 加了同步 ");

							String tipMsg = sb.toString();
							boolean isOnLine = NumberUtils.isEqualsInt(subStatus, 1) || NumberUtils.isEqualsInt(subStatus, 2) || NumberUtils.isEqualsInt(subStatus, 4);

							PrintInfoUtil.testPrint(sb);
							if (isOnLine) {
								queueDialogSync(true, String.valueOf(recId), tempForm);
							}
							PrintInfoUtil.print(tipMsg);
							//上传日志信息
		 					ErrorUtil.errorLog(tipMsg, new ServerException(tipMsg));
							return Status.OK_STATUS;
						} else {
							// Known visitor: the previous status and cs are kept as oldStatus for
							// the row update, then the sub-form is merged into the cached form.
							Integer prevStatus = visitorInfoForm.getCurStatus();
							curStatus = tempForm.getCurStatus();
							Integer prevCsId = visitorInfoForm.getCurCsId();
							oldStatus = new Integer[]{prevStatus, prevCsId};
							PrintInfoUtil.printStatus("监听到消息 = 收到访客状态改变 [curStatus]:"+curStatus+",[oldStatus]:"+prevStatus);
							//合并访客状态信息
							final TdVisitorInfoForm curForm = localMemoryService.mergeVisitorInfo(visitorInfoForm, (TdVisitorInfoSubForm) msgContent);
							// fromRobot is set from the sub-form every time, true or false.
							if (NumberUtils.object2boolean(tempForm.getFromRobot())) {
								curForm.setFromRobot(true);
							}else{
								curForm.setFromRobot(false);
							}
							// A merged visitor that fails the site and area filter is logged and
							// not shown.
							if (!matchesSiteArea(curForm)) {
								StringBuffer sb = new StringBuffer();
								sb.append(" 更新访客信息是空的： ")
								.append("  recId: ").append(recId);
								sb.append(" 当前接待客服visitor: ").append(curForm);
								ErrorUtil.errorLog(sb.toString(), new ServerException(" 更新访客信息是空的 "));
								return Status.OK_STATUS;
							}
							mainCtrl.getMessageCtrl().updateVisitorRobotState(curForm, curForm.getIsRobotReceive(), 35);

							if (!KSUtil.eq(prevStatus, curStatus)) {//状态有更改
								if (isAutoDistributeEnabled()) {
									if(pendingIds.contains(recId)){
										pendingIds.remove(recId);
									}
									boolean isToWaitLimit = false;

									// Status 4: the wait start falls back from the existing value
									// to the message send time, then to now. The record joins
									// queuedIds only when it has no group or the group is
									// known locally.
									if (KSUtil.eq(4, curStatus)) {
										if(curForm.getBeginWaitTime() == null) {
											curForm.setBeginWaitTime(message.getSendTime());
										}
										if (curForm.getBeginWaitTime() == null) {
											curForm.setBeginWaitTime(new Date());
										}

										if (KSUtil.isEmpty(curForm.getGroupId()) || localMemoryService.isRegistered(curForm.getGroupId())) {
											isToWaitLimit = true;
											queuedIds.add(recId);
										}

									} else if (KSUtil.eq(1, curStatus)) {
										BaseCustInfoForm bean = myInfo();
										curForm.setBeginWaitTime(null);
										if (KSUtil.eq(bean.getBaseCustomerId(), tempForm.getCurCsId())) {
											receivingRecIds.add(recId);
										}
									} else if (KSUtil.eq(1, prevStatus)) {
										curForm.setBeginWaitTime(null);
										if (KSUtil.eq(myInfo().getBaseCustomerId(), prevCsId)) {
											isToWaitLimit = true;
										}
									} else {
										curForm.setBeginWaitTime(null);
									}

									if(KSUtil.eq(4, prevStatus)) {
										queuedIds.remove(recId);
									}else if (KSUtil.eq(1, prevStatus)) {
										receivingRecIds.remove(recId);
									}
									if (isToWaitLimit) {
										assignWaitingVisitors();
									}
								}
							}

							// A visitor served by me is never marked as robot-received.
							if(NumberUtils.isEqualsInt(getCustomerId(), curForm.getBaseCurCsId())){
								curForm.setIsRobotReceive(false);
							}

							normalizeDialogType(curForm);

						recId2 = tempForm.getRecId();
						if (!localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name())) {
							if (NumberUtils.isEqualsInt(curForm.getCurStatus(), 1)) {
								//订阅信息存入本地数据库
								localDBService.saveTempVisitor(curForm);
							}
						}

						// Non-empty source text adds the entry advert with the message send time.
						String sourceText = curForm.getSourceText();
			            if(KSUtil.isNotEmpty(sourceText)) {
			            	addEntryAdvert(curForm, sourceText, message.getSendTime());
			            }
						PrintInfoUtil.testPrint(new StringBuffer("入口广告信息2"));

						addVisitorCustomAdvert(curForm, message.getSendTime());

						JudgmentRobot(curForm, msgId, "subInfo", 500);
						
						//下载客户图像
					    if(KSUtil.isEmpty(curForm.getVipPhoto())&&curForm.getVipId()!=null){
								Map<String,BaseVisitorInfoForm> visitorVipMap = new HashMap<String,BaseVisitorInfoForm>();
					    		 
					    		visitorVipMap.put(curForm.getVisitorId(), curForm);
					    		
					    		ecVipPhotos(visitorVipMap);
					    }
					}
				}
					// Common tail for both paths: the status change is reported, the id marked,
					// and the row updated with the new and old status.
					mainCtrl.getMessageCtrl().onVisitorStatusChanged(recId2, curStatus);
					DialogList18Ctrl.getInstance().markNowRecId(recId2);  
					shell.getKsDialogList().updateVisitorRow(new Long[]{recId2, custRecId2}, curStatus, oldStatus,"recVisitorInfo");

					if (KS.isconoleShow) {
						long during = System.currentTimeMillis() - start;
						StringBuffer sb = new StringBuffer();
						sb.append(" 新到访客信息(信息、状态) ==> ");
						sb.append(" recId: ").append(recId2).append(" :").append(custRecId2);
						sb.append(" senderId: ").append((Object) message.getSenderId()).append("  处理时间 ").append(during);
						PrintInfoUtil.testPrint(sb);
					}
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 新到访客信息(信息、状态)", e);
				}
				return Status.OK_STATUS;
			}
			

			/**
			 * 获取缓存的subForm 修改当前的form
			 */
			private void applyCachedSubForm(TdVisitorInfoForm visitorInfoForm, Date beginSend) {
				// The cached sub-form is removed whether or not it applies. It is merged when
				// either send time is missing or the sub-form was sent at or after the visitor
				// form: sub 10:00:02 with form 10:00:01 is merged, the reverse is dropped.
				try {
					TdVisitorInfoSubForm cachedSub = 访客信息.remove(visitorInfoForm.getRecId());

					if (cachedSub != null) {
						//当subInfo 的消息时间 小于visitorinfo消息时间 不应用subform
						Date subSend = cachedSub.getSendTime();
						boolean apply = subSend == null || beginSend == null || subSend.compareTo(beginSend) > -1;

						if (apply) {
							localMemoryService.mergeVisitorInfo(visitorInfoForm, cachedSub);
						}
						StringBuffer sb = new StringBuffer();
						sb.append("缓存的subForm 修改当前的form==>recId: "). append(visitorInfoForm.getRecId()).append(" visitid: ").append(visitorInfoForm.getVisitorId());
						sb.append(" tempSize:").append(访客信息.size());
						PrintInfoUtil.testPrint(sb);

						if (subSend == null ) {
							cachedSub.setSendTime(new Date());
						}
					}
				} catch(Exception e){
    				PrintInfoUtil.print("取缓存的 subForm 修改访客信息", e);
    			}
			}
		};
		ISchedulingRule 规则=getSchedulingRule(message);
		if(规则!=null){
			job.setRule(规则);
		}
		job.schedule();
	}

	
	/**
	 * 同一访客记录的 job 使用同一个规则，按顺序执行
	 */
	private ISchedulingRule getSchedulingRule(MessageBean message) {
		// The rules compare by identity, so two Jobs conflict only when they carry the same rec
		// id's rule, and such Jobs never run at the same time. Content without a rec id gets a
		// null rule and runs unconstrained.
		try {
			
			Long recId = null;
			Object msgContent =  message.getMsgContent();
			if(msgContent instanceof TdVisitorInfoForm){
				TdVisitorInfoForm visitorInfoForm = (TdVisitorInfoForm)msgContent;
				recId = visitorInfoForm.getBaseRecId();
			}else if (msgContent instanceof TdVisitorInfoSubForm){
				TdVisitorInfoSubForm visitorSubForm = (TdVisitorInfoSubForm)msgContent;
				recId = visitorSubForm.getRecId();
			}
			if(recId==null)return null;
			ISchedulingRule 规则 = 访客规则.get(recId);
			if(规则==null){
				规则=new ISchedulingRule() {
					@Override
					public boolean isConflicting(ISchedulingRule rule) {
						return this.equals(rule);
					}
					
					@Override
					public boolean contains(ISchedulingRule rule) {
						return this.equals(rule);
					}
				};
				访客规则.put(recId, 规则);
			}
			return 规则;

		} catch (Exception e) {
			PrintInfoUtil.print("同一个访客job 按顺序执行",e);
		}
		
		return null;
	}
	
	
	/**
	 * 对话类型为 dt_v_ov 且状态不是 3、5、6 时，改为 dt_d_o
	 */
	private void normalizeDialogType(TdVisitorInfoForm visitorInfoForm) {
		if ("dt_v_ov".equals(KSUtil.getString(visitorInfoForm.getDialogType()))) {
			Integer curStatus = visitorInfoForm.getCurStatus();
			if (!NumberUtils.isEqualsInt(curStatus, 6) && !NumberUtils.isEqualsInt(curStatus, 5) && !NumberUtils.isEqualsInt(curStatus, 3)) {
				visitorInfoForm.setDialogType("dt_d_o");
			}
		}
	}

	/**
	 * 新到一条我发给访客的消息
	 */
	public void receiveMyMessageToVisitor(final MessageBean message) {
		Job job=new Job("recMessageMyToVisitor") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					String languageType = message.getLanguageType();
					PrintInfoUtil.readBeanProperties(message);
					if(KSUtil.isNotEmpty(languageType)){
						Long recid = Long.parseLong(languageType);

						Date time = message.getSendTime();
						Object receiverIds = message.getReceiverIds();
						Long visitorId = 0L;
						// The first receiver key is the visitor's rec id; without it 0 is used.
						if(receiverIds instanceof String[]){
							String[] receiverKeys = (String[]) receiverIds;
							if(receiverKeys != null && receiverKeys.length > 0){
								visitorId = KSUtil.getLong(KSUtil.getString(receiverKeys[0]));
							}
						}
						// Types 811 and 812 use direction 9 and others 2; the temp record then
						// gets local status 11.
						int direction = 2;
						if(message.getMsgType() == 811 ||
								message.getMsgType() == 812){
							direction = 9;

						}

						localDBService.updateTempRecordStatus(visitorId,recid, time, 11,direction);//本地发送消息状态 更新 11

						final Long visitor2 = visitorId;
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								KSDialogList chd = shell.getKsDialogList();
								if(chd !=null){
									chd.updateVisitorStatus(visitor2);
								}
							}
						});

						mainCtrl.getMessageCtrl().removeReadTime(visitorId);
					}
				}catch(Throwable e){
					PrintInfoUtil.print("socket收到消息 - 新到一条我发给访客的消息", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 新到一条同事发给我的消息
	 */
	public void receiveColleagueMessageToMy(final MessageBean message) {
		// Shows the colleague's message first, then saves it.
		Job job=new Job("recMessageColleagueToMy") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					mainCtrl.getMessageCtrl().handleMessageFromColleague(message);
					saveColleagueRecord(message);
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 新到一条同事发给我的消息！", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 新到一条我发给同事的消息
	 */
	public void receiveMyMessageToColleague(final MessageBean message) {
		// The sender becomes me. receiverIds holds a HashMap keyed by colleague id, and one record
		// is saved per colleague by overwriting receiverIds with each single id, so {5, 8} gives
		// two records and the bean ends with the last id.
		Job job=new Job("recMessageColleague") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					message.setSenderId(getCustomerId());//当前客服
					message.setSenderName(getNickName());

					mainCtrl.getMessageCtrl().handleMessageToColleague(message);

					HashMap<Integer,String> receiverIds = (HashMap<Integer,String>)message.getReceiverIds();

					PrintInfoUtil.print("socket收到消息 - 新到一条我发给同事的消息  receiverIds:" + receiverIds);

					for (Integer customerId : receiverIds.keySet()) {
						if(customerId == null) continue;

						message.setReceiverIds(customerId);
						saveColleagueRecord(message);

					}
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 新到一条我发给同事的消息！", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 新到一条访客消息
	 */
	public void receiveVisitorMessage(final MessageBean message) {
		receiveVisitorMessageOfType(message, 1);
	}

	/**
	 * 按指定方向处理新到的访客消息
	 */
	public void receiveVisitorMessageOfType(final MessageBean message, final int direction) {
		// Handles the visitor message in a Job, then on the calling thread clears that visitor's
		// typing preview with an empty message.
		Job job=new Job("recMessageVisitorToColleague") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					Long recId = NumberUtils.object2Long(message.getSenderId());//访客信息

					// Marks the visitor with the direction before the content is recolored.
					localMemoryService.setCustStatus(recId, null, direction);

					String msgContent = KSUtil.getString(message.getMsgContent());//消息信息
					// Colored content replaces the message content used for the record and the
					// display; the local msgContent keeps the plain text for word recommendation.
					String coloredStr = KSStringUtil.colorTagTialogue(recId, msgContent);

					if (coloredStr != null) {
						//颜色字符串，设置content的值
						message.setMsgContent(coloredStr);
					}

					final TdDialogRecordForm dialogRecord=SocketCtrl.super.buildDialogRecord(message, direction);//新到消息保存;
					
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							mainCtrl.getMessageCtrl().handleVisitorToAgentMessage(message,dialogRecord);//添加消息；
						}
					});
					

					
					//当前显示的会话
					if (NumberUtils.isEqualsLong(shell.getKsDialogList().getSelectedVisitorId(), recId)) {
						wordsToRecommend(shell, msgContent, message.getSendTime(),recId,direction);
					}

					// A visitor not in memory gets its list entry downloaded.
					if (localMemoryService.getVisitorInfoOrCreate(recId, false) == null) {//内存中没有这个访客 下载访客会话信息
						downloadDialogList(true, String.valueOf(recId));//下载某个对话记录
					}

					dialogueListOrder(shell, recId);// 访客记录排序 先后等；
					DialogList18Ctrl.getInstance().addUnDiaRecId(recId);
					
					refreshRecentVisitor(recId);

					shell.getKsDialogList().onNewMessageDialog(recId);
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 新到一条访客消息", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();

		try {
			Long visitorId = NumberUtils.object2Long(message.getSenderId());
			
			final MessageBean noticePersonMessage = new MessageBean();
			
			noticePersonMessage.setReceiverIds(visitorId);
			noticePersonMessage.setMsgContent("");
			noticePersonMessage.setSendTime(message.getSendTime());
			
			handleVisitorWritingWords(noticePersonMessage);//预知信息

		}catch (Exception e){
			PrintInfoUtil.print("清空预知消息", e);
		}

	}
	/**
	 * Updates the visitor's recent-contact row only when the visitor is known and the RECENTSTATUS
	 * setting contains VISITRNUM or VISITRNONUM.
	 */
	private void refreshRecentVisitor(final Long recId) {
		new Job("ksRecentmsgShowVisitor"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					if(localMemoryService.findVisitorInfo(recId)!=null){
						KSDialogList ksDialogList = shell.getKsDialogList();
						KSRecentContact kSRecentContact = ksDialogList.getRecentContact();
						String recentstatus = ResourceInterface.myDao.getStringConfigValue(PcConstant.RECENTSTATUS);
						if(kSRecentContact!=null&&(recentstatus.contains(PcConstant.RECENTKEY.VISITRNUM.name())
								||recentstatus.contains(PcConstant.RECENTKEY.VISITRNONUM.name()))){
							kSRecentContact.updateVisitorItem(new Long[]{recId,0l},null,ksDialogList.getCurrentView());
						}
					}
				}catch(Exception e){
					PrintInfoUtil.print("最近联系人访客有消息筛选 recId: " +recId, e);
				}
				return Status.OK_STATUS;
			}						
		}.schedule();
	}
	
	/**
	 * 收到同事的消息（情景一-同事实时发送的消息）
	 */
	public void receiveColleagueMessage(MessageBean messageBean) {
		// Real-time colleague messages and broadcast ones both end in handleColleagueMessage with
		// send type 2.
		dispatchColleagueMessage(messageBean, false);
	}
	
	/**
	 * 收到同事的消息（情景二-支持同事离线在线消息统一）
	 */
	public void dispatchColleagueMessage(MessageBean messageBean, final boolean isBroadcast) {
		handleColleagueMessage(messageBean, isBroadcast, 2);
	}
	
	/**
	 * The message joins the visitor's unread list before the Job, then the Job stores and shows
	 * it.
	 */
	public void handleColleagueMessage(MessageBean messageBean, final boolean isBroadcast, final int sendType) {
		final MessageBean _msg = messageBean;

		KSVisistorCtrl.getInstance().addUnreadMessage(NumberUtils.object2Long(_msg.getReceiverIds()), _msg);

		new Job("recMessageColleagueToVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					int _mesageType = sendType;
					//获取到访客id
					Long _visitorId = NumberUtils.object2Long(_msg.getReceiverIds());

					if (null != _visitorId && isBroadcast) {
						//组装广播的消息得到内存中维护的访客信息
						if(_msg.getSenderId() == null){
							TdVisitorInfoForm _visitorForm = localMemoryService.getVisitor(_visitorId);
							if (_visitorForm != null) {
								_visitorForm.getBaseCurCsId();
							}
						}
					}

					//内存中没有该访客时重新加载
					if (localMemoryService.getVisitor(_visitorId) == null) {
						getLastVListInfo(_visitorId);
					}

					// Send type 110 or message type 814 is recorded as type 2 and leaves the
					// visitor's status marks untouched; other types update them with the send
					// type.
					if (sendType == 110 || 814 == _msg.getMsgType()) {
						_mesageType = 2;
					} else {
						localMemoryService.setCustStatus(_visitorId,NumberUtils.object2Integer(_msg.getSenderId()),_mesageType );
					}
					
					//拼装网页图片重新加载代码
					String _content = KSUtil.getString(_msg.getMsgContent());
					//判断消息内容是否有图片
					if (Pattern.compile("(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)").matcher(_content).find()) {
						//尚未添加过重新加载代码
						if (!_content.contains("imgRefreshSize(this)")) {
							// Image tags get border, onload and onerror attributes added before
							// the closing bracket, unless the content already has the refresh
							// handler or is a voice message, so the chat view can resize or reload
							// them.
							if (!_content.contains("onclick=\"playVoice")) {
								//正则替换调用网络图片标签
								_content = _content.replaceAll("(?ims)(<img)([^<>]*?)(>)", "$1$2 border=\"0\" onload=\"imgRefreshSize(this);\"onerror=\"reloadImg(this);\" $3 ");
								_msg.setMsgContent(_content);
							}
						}
					}
					
					// Filtering comes after the image rewrite and before the record is built, so
					// the record and the chat view both get the message as formatEmoteImages leaves
					// it.
					SocketPantCtrl.formatEmoteImages(_msg);
					
					//生成消息记录
					buildDialogRecord(_msg, _mesageType);
					//显示消息框
					mainCtrl.getMessageCtrl().handleColleagueMessage(_msg, _mesageType);
				} catch (Exception e) {
					PrintInfoUtil.print("socket收到消息 - 新到一条客服发给访客的消息！" , e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/** 
	 * @Method: receiveVisitorTrack 
	 * @Description: 访客轨迹
	 * @param messageBean 消息bean
	 */ 
	public void receiveVisitorTrack(final MessageBean messageBean) {
		// List content is a batch of records, each saved with its status. Any other content is one
		// track, saved as type 4 and shown. The timing log only measures scheduling, since the Job
		// runs later.
		long time = System.currentTimeMillis();
		new Job("recMessageVisitorTrak") {
			@SuppressWarnings("unchecked")
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (messageBean.getMsgContent() instanceof List) {
						List<TdDialogRecordForm> _listForm = (List<TdDialogRecordForm>)messageBean.getMsgContent();
						for (TdDialogRecordForm _tdDialogRecordForm : _listForm) {
							if(_tdDialogRecordForm == null) continue;
							localDBService.saveDialogRecord(_tdDialogRecordForm);
						}
						
						LocalDBMessageStatusImpl.getInstance().saveStatusList(_listForm);
					} else {
						//保存访客轨迹
						saveRecordOfType4(messageBean);
						//把消息显示在聊天框
						mainCtrl.getMessageCtrl().handleVisitorTrack(messageBean);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("socket收到消息 - 新到访客轨迹！", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
		if(KS.isconoleShow){
			long a = System.currentTimeMillis() - time;
			if(a > 1){
				StringBuffer sb = new StringBuffer();
				sb.append("socket收到消息 - 新到访客轨迹").append("L ==> ").append(" senderId: ").append(messageBean.getSenderId()).append("  处理时间 ").append(a );
				String _tmp = sb.toString();
				System.out.println(_tmp);
				PrintInfoUtil.print(_tmp);
			}
		}
		
	}
	
	/**
	 * 收到系统消息
	 */
	public void receiveSystemMessage(MessageBean messageBean) {
		// Saves the message as type 3 with the agent's name, marks status 3 and shows it; unknown
		// visitors are downloaded and the quickapp marker sets source 18.
		final MessageBean _msg = messageBean;
		new Job("recMessageSystem"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					saveAgentRecord(_msg);
					
					Integer _cusId = KSUtil.getInteger(_msg.getSenderId());
					Long _visitorId = NumberUtils.object2Long(_msg.getReceiverIds());
					
					localMemoryService.setCustStatus(_visitorId, _cusId, 3);
					
					mainCtrl.getMessageCtrl().handleSystemMessage(_msg);
					
					
					TdVisitorInfoForm _visitor = localMemoryService.getVisitorInfoOrCreate(_visitorId, false);
					
					PrintInfoUtil.print("触发访客信息变更----===========================");
					
					//当从内存中查询到访客为null时，需要重新加载该访客
					if(_visitor == null){
						downloadDialogList(true,String.valueOf(_visitorId));
					}else if (KSUtil.getString(_msg.getMsgContent()).contains("msg_content_quickapp")){
						if(_visitor.getThreeSource()==null){
							 _visitor.setThreeSource(18); //快应用来源
							 shell.getKsDialogList().updateVisitorInfo(_visitor);
						}
					}

				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 新到一条系统消息！ 界面显示", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}
	

	/**
	 * 收到访客文件
	 */
	public void receiveVisitorFile(MessageBean messageBean) {
		// receiverIds must be a String[] whose first entry is the rec id. The bean is rewritten
		// with me as sender and the rec id string as receiver.
		final MessageBean _msg = messageBean;
		new Job("recMessageVisitorFile"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					//修改发送人
					Long _visitorId = KSUtil.getLong(((String[])_msg.getReceiverIds())[0]);
					Integer _cusId = getCustomerId();
					_msg.setSenderId(_cusId);
					_msg.setSenderName(getNickName());
					_msg.setReceiverIds(_visitorId + "");
					
					//修改对话状态
					BaseVisitorInfoForm _visitor = localMemoryService.getVisitor(_visitorId);
					if(_visitor == null){
						_visitor = getLastVListInfo(_visitorId);
					}
					//判断访客对话状态
					int _mesgeType = 2;
					if (_visitor!=null) {
						Integer baseCurStatus = _visitor.getBaseCurStatus();
						if(baseCurStatus == null || NumberUtils.isEqualsInt(baseCurStatus, 5) || NumberUtils.isEqualsInt(baseCurStatus, 6) ){
							_mesgeType = 9;
						}
					}
					localMemoryService.setCustStatus(_visitorId, _cusId, _mesgeType);

					buildDialogRecord(_msg,_mesgeType);
					
					//把消息显示在聊天框
					mainCtrl.getMessageCtrl().showMessage(_msg, _mesgeType);
					
				} catch (Exception e) {
					PrintInfoUtil.print("socket收到消息 - 新到一条系统消息！" , e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}
	
	/**
	 * 访客昵称变更
	 */
	public void changeVisitorName(MessageBean messageBean) {
		// Runs on the SWT thread because it changes list widgets directly.
		final MessageBean _msg = messageBean;
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				try{
					TdVisitorInfoSubForm _msgVisitor = (TdVisitorInfoSubForm)_msg.getMsgContent();
					Long _recId = _msgVisitor.getRecId();
					if(_recId == null) return;
					
					//获取访客昵称
					String _visitorName = _msgVisitor.getVisitorName();
					//获取标签
					Integer _cusTypeId = _msgVisitor.getCusTypeId();
					
					Long _vipId = _msgVisitor.getVipId();
					
					//从缓存中获取访客
					TdVisitorInfoForm _visitorForm = localMemoryService.getVisitorInfoOrCreate(_recId, false);
					String _visitorId = null;
					
					// getKeyLabel maps the name; a visitor from the same IP as my login also gets
					// the base_nin marker.
					String _visitorName2 = localMemoryService.getKeyLabel(_visitorName);
					
					if(_visitorForm != null){

						//修改访客昵称
						if (KSUtil.isNotEmpty(_visitorName2)) {
							//判断是否为本机ip
							String _visitorIp = _visitorForm.getSourceIp();
							if (KSUtil.isNotEmpty(_visitorIp) && _visitorIp.equals(localMemoryService.getLoginIp())) {
								_visitorName2 += "["+Messages.base_nin+"]";
							}
							
							_visitorForm.setVisitorName(_visitorName2);

						}
						//修改标签类型
						_visitorForm.setCusTypeId(_cusTypeId);
						//修改标签
						_visitorForm.setCusTypeTag(KSUtil.getString(_msgVisitor.getCusTypeTag()));
						
						//修改描述
						if(_msgVisitor.getInfo() != null){
							// The tag type and tag above are overwritten even when null; the
							// description and vip id only when present.
							_visitorForm.setInfo(_msgVisitor.getInfo());

						}
						if(_vipId != null){
							_visitorForm.setVipId(_vipId);
						}
						
						_visitorId = _visitorForm.getBaseVisitorId();
						
					}
					
					// The list is updated even when the visitor is not in memory, in which case
					// renameVisitor gets a null visitor id.
					KSDialogList ksDialogList = shell.getKsDialogList();
					
					ksDialogList.refreshVisitorViews(_recId);
					ksDialogList.setCusType(_recId, _cusTypeId);
					if(KSUtil.isNotEmpty(_visitorName2)){
						ksDialogList.renameVisitor(_visitorId,_recId, _visitorName2);
					}
					
					if(_visitorForm != null && NumberUtils.isEqualsLong(mainCtrl.getMessageCtrl().getRecId(), _recId)){
						mainCtrl.getMessageCtrl().showVisitorInfo();
					}
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 修改访客名称！" , e);
				}
			}
		});
	}
	

	/**
	 * 访客信息变更
	 */
	public void changeVisitorInfo(MessageBean messageBean) {
		// Merges a partial change into the cached visitor on the SWT thread; fields are copied
		// only when present, so absent fields keep their values. A missing rec id is looked up by
		// visitor id.
		final MessageBean _msg = messageBean;
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				try{
					Object object = _msg.getMsgContent();
					if(object == null || !(object instanceof TdVisitorInfoForChangeForm)){
						return;
					}
					TdVisitorInfoForChangeForm _msgVisitor = (TdVisitorInfoForChangeForm)_msg.getMsgContent();
					Long recId = _msgVisitor.getRecId();
					if(recId == null){
						String visitorId = _msgVisitor.getVisitorId();
						if(visitorId != null){
							recId = localMemoryService.getRecIdByVisitorId(visitorId);
						}
					}
					if(recId == null){
						return;
					}
					//获取访客昵称
					String visitorName = _msgVisitor.getVisitorName();
					//获取标签
					Integer cusTypeId = _msgVisitor.getCusTypeId();
					String maliciousStyle = _msgVisitor.getMaliciousStyle();
					//从缓存中获取访客
					TdVisitorInfoForm _visitorForm = localMemoryService.getVisitorInfoOrCreate(recId, false);
					Long dialogClassification = null;
					
					if(_visitorForm != null){
						String _sourceIp = _msgVisitor.getSourceIp();
						if(KSUtil.isNotEmpty(_sourceIp)){
							_visitorForm.setSourceIp(_sourceIp);
						}
						String sourceProvince = _msgVisitor.getSourceProvince();
						if(KSUtil.isNotEmpty(sourceProvince)){
							_visitorForm.setSourceProvince(sourceProvince);

							// languageType "1" marks a location correction: a type 3 record with
							// the new province is saved in a Job and shown.
							String languageType = _msg.getLanguageType();
							//对于是腾讯定位的 保存消息成历史消息记录
							
							if(String.valueOf(1).equals(languageType)){
								final MessageBean msg = new MessageBean();
								
								msg.setSendTime(_msg.getSendTime());
								msg.setSiteId(_visitorForm.getSiteId());
								msg.setSenderId(recId);
								msg.setReceiverIds(recId);
								msg.setMsgContent(KSUtil.getPromptingString("腾讯位置服务修正定位：{0}", sourceProvince));
								//异步执行
								new Job("savetencenposit") {
									@Override
									protected IStatus run(IProgressMonitor monitor) {
										//保存消息，并且显示在界面上
										SocketCtrl.super.buildDialogRecord(msg, 3);
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												mainCtrl.getMessageCtrl().handleSystemMessage(msg);
											}
										});
										return Status.OK_STATUS;
									}
								}.schedule();
							}	
						}
						//修改访客昵称
						if(KSUtil.isNotEmpty(visitorName)){
							
							// The name goes through getLinkman, is stored with updateVisitorInfo
							// and read back, so the list shows the stored form.
							_visitorForm.setBaseVisitorName(getLinkman(visitorName));
							
							localMemoryService.updateVisitorInfo(_visitorForm);
							visitorName = _visitorForm.getBaseVisitorName();
						}
						//修改标签
						if(cusTypeId != null){
							_visitorForm.setCusTypeId(cusTypeId);
						}
						//修改标签颜色
						if(_msgVisitor.getCusTypeTag() != null){
							_visitorForm.setCusTypeTag(KSUtil.getString(_msgVisitor.getCusTypeTag()));
						}
						
						//修改访客来源类型
						if(_msgVisitor.getSourceType() != null){
							_visitorForm.setSourceType(_msgVisitor.getSourceType());
						}
						//设置访客的wx 和 公众号
						if(_msgVisitor.getWxId() != null&&_msgVisitor.getAccountId() != null){
							_visitorForm.setWxId(_msgVisitor.getWxId());
							_visitorForm.setAccountId(_msgVisitor.getAccountId());
						}
						//修改机器人
						if(_msgVisitor.getRobotId() != null){
							_visitorForm.setRobotId(_msgVisitor.getRobotId());
						}
						//修改是否有联系方式
						if(_msgVisitor.getHasContact() != null){
							_visitorForm.setHasContact(_msgVisitor.getHasContact());
						}
						//修改点评标签
						if(_msgVisitor.getReviseRemark() != null){
							_visitorForm.setReviseRemark(_msgVisitor.getReviseRemark());
						}
						//修改ip信息
						if(_msgVisitor.getSourceIpInfo() != null){
							_visitorForm.setSourceIpInfo(_msgVisitor.getSourceIpInfo());
						}
						//修改来源域名
						if(KSUtil.isNotEmpty(_msgVisitor.getSourceDomain())){
							_visitorForm.setSourceDomain(_msgVisitor.getSourceDomain());
						}
						//修改来源URL
						if(KSUtil.isNotEmpty(_msgVisitor.getSourceUrl())){
							_visitorForm.setSourceUrl(_msgVisitor.getSourceUrl());
						}
						if(KSUtil.isNotEmpty(maliciousStyle)){
							_visitorForm.setMaliciousStyle(maliciousStyle);
						}
						//关键字
						if(KSUtil.isNotEmpty(_msgVisitor.getKeyword())){
							_visitorForm.setKeyword(_msgVisitor.getKeyword());
						}
						//搜索引擎
						if(KSUtil.isNotEmpty(_msgVisitor.getSearchEngine())){
							_visitorForm.setSearchEngine(_msgVisitor.getSearchEngine());
						}
						//价格级别
						if(KSUtil.isNotEmpty(_msgVisitor.getPriceLevel())){
							_visitorForm.setPriceLevel(_msgVisitor.getPriceLevel());
						}
						if(BooleanUtils.isTrue(_msgVisitor.getIfKeyword())){
							_visitorForm.setIfKeyword(_msgVisitor.getIfKeyword());
						}
						//搜索关键词
						if(KSUtil.isNotEmpty(_msgVisitor.getSourceText())){
							_visitorForm.setSourceText(_msgVisitor.getSourceText());
						}
						
						//访客描述
						if(KSUtil.isNotEmpty(_msgVisitor.getInfo())){
							// New text is appended after "</br>" unless already contained: "A"
							// plus "B" gives "A</br>B", while "AB" plus "B" stays "AB".
							String info = _visitorForm.getInfo();
							if(KSUtil.isNotEmpty(info) && !info.contains(_msgVisitor.getInfo())){
								_visitorForm.setInfo(info+"</br>"+_msgVisitor.getInfo());
							}else if(KSUtil.isEmpty(info)){
								_visitorForm.setInfo(_msgVisitor.getInfo());
							}							
						}
						
						//自定义字段
						if(KSUtil.isNotEmpty(_msgVisitor.getVisitorCustomField())){
							_visitorForm.setVisitorCustomField(_msgVisitor.getVisitorCustomField());
						}
						
						//修改竞价词
						String bidWord = _msgVisitor.getBidWord();
						if(KSUtil.isNotEmpty(bidWord)){
							_visitorForm.setBidWord(bidWord);
						}
						
						//AI自动摘要
						String dialogSummary = _msgVisitor.getDialogSummary();
						if(dialogSummary != null){
							_visitorForm.setDialogSummary(dialogSummary);
						}
						//AI自动分类
						dialogClassification = _msgVisitor.getDialogClassification();
						if(dialogClassification != null){
							_visitorForm.setDialogClassification(dialogClassification);
						}
						String keywordDialog = _msgVisitor.getKeywordDialog();
						if(keywordDialog != null){
							_visitorForm.setKeywordDialog(keywordDialog);
						}
						//分词关键字内容
						String keywordAll = _msgVisitor.getKeywordAll();
						// A non-empty keyword list is also shown as the keyword message, stamped with
						// the time it arrived.
						if(KSUtil.isNotEmpty(keywordAll)){
							_visitorForm.setKeywordAll(keywordAll);
							Date date = new Date();
							addVisitorCustomAdvert(_visitorForm, date);
						}
					}
					
					if(_visitorForm != null){
						KSDialogList ksDialogList = shell.getKsDialogList();
						
						String _visitorId = _visitorForm.getVisitorId();
						if(KSUtil.isNotEmpty(maliciousStyle)){
							ksDialogList.refreshVisitorViews(recId);
							// Styles "-1", "2" and "-2" also select the visitor.
							if("-1".equals(maliciousStyle) || "2".equals(maliciousStyle) || "-2".equals(maliciousStyle)){
								ksDialogList.setSelectedVisitor(_visitorForm.getRecId());
							}
						}						
						if(KSUtil.isNotEmpty(visitorName)){
							ksDialogList.renameVisitor(_visitorId, recId,visitorName);
						}
						if(cusTypeId != null){
							ksDialogList.setCusType(recId, cusTypeId);
						}
						if(dialogClassification != null){
							KSRecentContact kSRecentContact = ksDialogList.getRecentContact();
							if(kSRecentContact != null)
							kSRecentContact.restoreSelection();//调用刷新
						}
						
						//解析自定义字段
						String visitorCustomField = _visitorForm.getVisitorCustomField();
						// The custom field JSON is parsed into a map; a parse error is logged and
						// the map left unchanged.
						if (!StringUtils.isEmpty(visitorCustomField)) {
							try {
								_visitorForm.setVisitorCustomFieldMap(GsonUtils
										.gsonToMaps(visitorCustomField));
							} catch (Exception e) {
								PrintInfoUtil.print("【recChangeVisitorInfo】json 解析失败" + visitorCustomField, e);
							}
						}
						
						ksDialogList.updateVisitorInfo(_visitorForm);
					}
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 修改访客信息(来源等)！" , e);
				}
			}
		});
	}
	
	/**
	 * 关闭会话
	 */
	public void closeDialog(Long recId) {
		// A null rec id is ignored; the visitor is removed from the list locally.
		if(recId == null) return;
		Set<Long> _sets = new HashSet<Long>();
		_sets.add(recId);
		shell.getKsDialogList().removeVisitorLocal(recId, true);
	}
	

	@SuppressWarnings("unchecked")
	public void closeDialogsByIp(String ip) {
		// Matching ids are collected first and removed afterwards, so removal does not change the
		// list being walked.
		if(ip == null) return;
		List<TdVisitorInfoForm> visitors = localMemoryService.getVisitorList();
		Set<Long> _sets = new HashSet<Long>();
		for (TdVisitorInfoForm _visitor : visitors) {
			if(StringUtils.ipStarMatch(ip, _visitor.getSourceIp())){
				_sets.add(_visitor.getRecId());
			}
		}
		for (Long _recId : _sets) {
			shell.getKsDialogList().removeVisitorLocal(_recId, true);
		}
	}
	
	/**
	 * 处理访客【手动屏蔽】
	 */
	@SuppressWarnings("unchecked")
	public void handleVisitorShield(Object object) {
		// Ids in recIds are removed from memory, micro storage and the list; then the rule in
		// shieldRule is applied to every cached web visitor.
		try {
			
			JSONObject obj = JSONObject.fromObject(object);
			
			//手动屏蔽的访客
			JSONArray recIds = (JSONArray) obj.get("recIds");
			
			if(recIds != null && !recIds.isEmpty()){
				for (Object recObj : recIds) {
					Long _recId = NumberUtils.object2Long(recObj);
					if(_recId != null){
						//从内存中删除该访客
						localMemoryService.removeVisitor(_recId);
						//从本地存储删除该访客
						localMicroIml.removeVisitor(_recId);
						//从界面删除该访客
						shell.getKsDialogList().removeVisitorLocal(_recId, true);
					}
				}
			}
			
			//自定义屏蔽的访客规则
			ShieldRule shieldRule = ShieldRule.parseRule(KSUtil.getString(obj.get("shieldRule")));
			if(shieldRule != null){
				//本地存储的访客列表
				List<TdVisitorInfoForm> _visitors = localMemoryService.getVisitorList();
				for (TdVisitorInfoForm _visitor : _visitors) {
					boolean hited = shieldRule.matches(_visitor.getResolution(), _visitor.getUserAgent(), _visitor.getSourceUrl());
					if(hited){
						Long _recId = _visitor.getBaseRecId();
						//从内存中删除该访客
						localMemoryService.removeVisitor(_recId);
						//从本地存储删除该访客
						localMicroIml.removeVisitor(_recId);
						//从界面删除该访客
						shell.getKsDialogList().removeVisitorLocal(_recId, true);
					}
				}
			}
			
		} catch (Exception e) {
			PrintInfoUtil.print("socket收到消息 - 访客自定义屏蔽", e);
		}
	}
	
	private Map<Long,Long> lastMsgTimes = new ConcurrentHashMap<>();//上次弹出紧急消息的时间，10分钟内只弹出一次
	
	/**
	 * 通过屏蔽地区，屏蔽对应用户
	 * @param type 接入渠道
	 * @param cityStr  地区字符串（用“|”分隔）
	 */
	public void blockVisitorsByArea(String type, String cityStr){
		try{
			if(KSUtil.isEmpty(cityStr)){
				return;
			}
			// The string is split on "|", so "A|B" gives A and B, each matched as a substring of
			// the visitor's area.
			String[] cityArr = cityStr.split("\\|");
			if(cityArr == null || cityArr.length < 1){
				return;
			}
			Set<Long> idSet = new HashSet<Long>();
			//在线
			if("online".equals(type)){
				// online checks web visitors, weixin removes nothing here, miniapp checks account
				// type 3, sdk checks SDK visitors, and other types go through
				// collectVisitorIdsByChannel.
				for(TdVisitorInfoForm vif : localMemoryService.getVisitorInfos()){
					if(matchesAreaFilter(cityArr,vif.getSourceProvince())){
						idSet.add(vif.getBaseRecId());
					}
				}
			}
			//微信
			else if("weixin".equals(type)){
				//微信访客不在此处按地区屏蔽
			}
			//小程序
			else if("miniapp".equals(type)){
				List<WxVisitorDialogForm> list = localMicroIml.getVisitorList();
				if(list != null){
					for(WxVisitorDialogForm vif : list){
						if(NumberUtils.isEqualsInt(vif.getAccountType(), 3)){
							if(matchesAreaFilter(cityArr,vif.getWxCity())){
								idSet.add(vif.getBaseRecId());
							}
						}
					}
				}
			}
			//SDK
			else if("sdk".equals(type)){
				List<SdkTdVisitorInfoForm> list = localMemoryService.getSdkVisitorInfos();
				if(list != null){
					for(SdkTdVisitorInfoForm vif : list){
						if(matchesAreaFilter(cityArr,vif.getSourceProvince())){
							idSet.add(vif.getBaseRecId());
						}
					}
				}
			}else{
				
				collectVisitorIdsByChannel(type, cityArr, idSet);
			}
		
			for(long recId :idSet){
				
				localMemoryService.removeVisitor(recId);
				localMicroIml.removeVisitor(recId);
				KSDialogList ksl = shell.getKsDialogList();	//对话列表对象
				ksl.removeVisitorLocal(recId, true);
			}
		}catch(Exception e){
			PrintInfoUtil.print("访客地区被屏蔽",e);
		}
	}

	/**
	 * Maps the channel string to an account-type test and collects micro visitors whose city
	 * matches.
	 */
	private void collectVisitorIdsByChannel(String type, String[] cityArr, Set<Long> idSet) {
		List<WxVisitorDialogForm> list = localMicroIml.getVisitorList();
		if(list != null){
			Integer accoutType;
			boolean matches = false;
			for(WxVisitorDialogForm vif : list){
				matches = false;
				accoutType = vif.getAccountType();
				if("weixin".equals(type) && KSMicroCtrl.getInstance().isStatusAllowed(accoutType)){
					matches = true;
				}else if("miniapp".equals(type) && NumberUtils.isEqualsInt(accoutType, 3)){
					matches = true;
				}else if("microblog".equals(type) && NumberUtils.isEqualsInt(accoutType, 4)){
					matches = true;
				}else if("douyin".equals(type) && NumberUtils.isEqualsInt(accoutType, 5)){
					matches = true;
				}else if("wxkf".equals(type) && NumberUtils.isEqualsInt(accoutType, 6)){
					matches = true;
				}else if("qywx".equals(type) && NumberUtils.isEqualsInt(accoutType, 7)){
					matches = true;
				}
				if(matches && matchesAreaFilter(cityArr,vif.getWxCity())){
					idSet.add(vif.getBaseRecId());
				}
			}
		}
	}

	/**
	 * An empty area never matches. Blank filter entries are skipped and others trimmed, so "X "
	 * matches "X City".
	 */
	private boolean matchesAreaFilter(String[] cityArr, String key) {
		try{
			if (KSUtil.isEmpty(key)) {
				return false;
			}
			for (int i = 0; i < cityArr.length; i++) {
				String city = cityArr[i];
				if (KSUtil.isNotEmpty(city) && key.contains(city.trim())) {
					return true;
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("取地区屏蔽的 Recid",e);
		}
		return false;
	}
	
	
/*******************************************业务处理逻辑***************************************************************/
	/**
	 * 访客转历史：结束这些访客的当前对话并更新本地状态
	 */
	public void recordVisitorTransfer(Date date, Set<Long> idSet) {
		
		// Marks the ids synchronously, then ends each visitor's dialog in a Job.
		localMemoryService.setVisitorIds(idSet);
		new Job("recVisitorTransHistory"){
			protected IStatus run(IProgressMonitor m) {
				try{
					// One bean serves every visitor. receiverIds is overwritten per visitor before
					// the visit-end message is shown and saveTransferRecord.
					MessageBean vmb = new MessageBean();
					vmb.setMsgContent(Messages.msg_content_visitend);
					vmb.setSendTime(date);
					vmb.setMsgType(48);
					
					// Per-visitor tracking (last message time, job and scheduling rules, message
					// ids, robot state) is dropped before the lookup, so it goes even for visitors
					// not in memory.
					for (Long recId : idSet) {
						lastMsgTimes.remove(recId);
						jobRules.remove(recId);
						消息时间.remove(recId);
						访客规则.remove(recId);
						robotstates.remove(recId);
						TdVisitorInfoForm vif = localMemoryService.getVisitorInfo(recId, false);
						if(vif == null){
							PrintInfoUtil.print(" socket收到消息 - 访客转历史 内存里没有当前访客");
							continue;
						}
						// Each known visitor is removed from memory, gets the visit-end message
						// shown and saved as type 6, has its records marked history, and moves to
						// status 6 with no cs; its customer entry is dropped unless the cache is
						// locked.
						localMemoryService.removeVisitor(recId);
						vmb.setReceiverIds(KSUtil.getString(recId));
						mainCtrl.getMessageCtrl().handleSimpleMessage(vmb);
						//生成转接（当前对话结束）消息 用于生成转接记录
						saveTransferRecord(vmb);
						
						//同时本地化存储修改访客的状态
						localDBService.markRecordHistory(vif.getVisitorId(),recId);
						if(!KSUtil.eq(vif.getBaseCurStatus(), 6)){
							vif.setBaseCurStatus(6);
							vif.setCurCsId(null);
							shell.getKsDialogList().flashVisitor(new Long[]{recId,0L}, "recVisitorTransHistory");
						}
						
						if(!localMemoryService.isVisitorCacheLocked()) {
							localMemoryService.removeCust(recId);
						}
					}
					//最终更新一次黑名单的地区集合
					Map blackAreaMap = localDBService.countAllVisitorMessages();
					localMemoryService.setAllCustFlags(blackAreaMap);
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 访客转历史",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}

	/**
	 * Forces visitors to status 6 in a Job; unknown ids only lose their tracking entries.
	 */
	public void forceVisitorsLeave(Set<Long> idSet) {

		PrintInfoUtil.print("socket收到消息 - 访客强制转离开: "+idSet);
		
		
		new Job("recVisitorForceToLeave"){
		protected IStatus run(IProgressMonitor m) {
			try{
				for (Long recId : idSet) {
					lastMsgTimes.remove(recId);
					jobRules.remove(recId);
					消息时间.remove(recId);
					访客规则.remove(recId);
					robotstates.remove(recId);
					TdVisitorInfoForm vif = localMemoryService.getVisitorInfo(recId, false);
					if(vif == null){
						PrintInfoUtil.print(" socket收到消息 - 访客强制转离开: 内存里没有当前访客 ");
						continue;
					}
					vif.setCurCsId(null);
					vif.setIsRobotReceive(false);
					// The previous status is captured before it is overwritten with 6. The
					// branches below depend on it: 4 leaves queuedIds, 1 leaves
					// receivingRecIds, and both then reassign waiting visitors.
					Integer tempLine = vif.getCurStatus();
					vif.setCurStatus(6);		//强制转离开则变为结束状态
					vif.setLeaveTime(new Date());
					// Written through to local storage before the queue sets change.
					LocalTDVisitorInfoImpl.getInstance().syncVisitorInfo(vif);
					//处于待接入状态
					if(KSUtil.eq(tempLine, 4)){
						queuedIds.remove(recId);
						assignWaitingVisitors();
					}else if(KSUtil.eq(tempLine, 1)){
						receivingRecIds.remove(recId);
						assignWaitingVisitors();
					}
					if(!KSUtil.eq(tempLine, 6)){
						shell.getKsDialogList().flashVisitor(new Long[]{recId,0L}, "recVisitorForceToLeave");
					}
					
					//同时更新到缓存实体里，方便快速获取
					mainCtrl.localMemoryService.removeCust(recId);
					//更新客户端的访客总数
					shell.getKsDialogList().updateFellowStatus();
				}
			}catch(Throwable e){
				PrintInfoUtil.print("socket收到消息 - 访客强制转离开",e);
			}
			return Status.OK_STATUS;
		}
		}.schedule();
	}
	
	public void showOfflineNotice() {
		showOfflineDialog(Messages.offline_long, Messages.offline_longp);
	}
	
	/**
	 * 显示离线对话框
	 * @param tip
	 * @param content
	 */
	public void showOfflineDialog(final String tip, final String content) {
		
		// Sets my status to 4 locally without sending anything, updates toolbar, tray and
		// colleague views, then opens the offline dialog.
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				try {
					KSVerShell ks= mainCtrl.getMainShell();
					ks.showMainShell(true);
					int status = 4;
					localMemoryService.setMyStatus(status);
					ks.getSystemTray().setStatus(status);
					
					KSDialogList ksl = null;
					if(ks instanceof MainShell) {
						MainShell mainShell = (MainShell)ks;
						mainShell.getKsToolBar().setStatus(status);
						ksl = mainShell.getKsDialogList();
					} else if(ks instanceof DirsirMainShell) {
						DirsirMainShell dirsirShell = (DirsirMainShell)ks;
						dirsirShell.setStatusType(status);
						ksl = dirsirShell.getKsDialogList();
					}
					//更改同事头像的状态
					if(ksl != null && status == 4) {
						//更改同事状态
						ksl.updateFellowStatus();
						ksl.refreshFellowBadge();
					}
					
					OffLineDialog offdlg = new OffLineDialog(ks, tip, content);
					offdlg.open();
				} catch (Exception e) {
					PrintInfoUtil.print(" socket收到消息 - 账户在其他地方登陆", e);
				}
			}
		});
	}
	
	public void showForceExitStatus() {
		// Runs changeOnlineStatus2(4) from the SWT thread.
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				changeOnlineStatus2(4);
			}
		});
	}
	
	/**
	 * 显示系统紧急信息
	 * @param mb
	 */
	public void showUrgentMessage(MessageBean mb) {
		// Example: a popup at minute 0 blocks others until minute 10. Only shown popups update the
		// time.
		if(lastPopupTime != null && System.currentTimeMillis() - lastPopupTime < 10 *60 * 1000) {
			if(!KS.isconoleShow) {//控制台显示时不限制弹出次数
				PrintInfoUtil.print("10分钟内只弹出一次 : " + mb.getMsgContent());
				return;
			}
		}
		lastPopupTime = System.currentTimeMillis();
		final String content = (String)mb.getMsgContent();
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				new SystemUrgentMessage(shell, content).open();
			}
		});
	}
	
	/**
	 * The receiver must be a Long rec id. Non-empty String content resets the dialog time, and a
	 * language type other than CHINESE marks a new message.
	 */
	public void resetDialogTime(MessageBean vmb) {
		
		if(vmb == null) {
			return;
		}
		
		try {
			KSDialogList dl = shell.getKsDialogList();
			if(dl != null) {
				Object obj = vmb.getReceiverIds();
				if(obj instanceof Long) {
					Long tdId = (Long)obj;
					obj = vmb.getMsgContent();
					if(obj instanceof String && !"".equals(obj)) {
						TdVisitorInfoForm vForm = localMemoryService.getTdVisitorInfo(tdId);
						refreshDialogTime(vForm, KSUtil.getString(obj), vmb.getSendTime());
					}
					String languageType = vmb.getLanguageType();
					if (!LanguageType.CHINESE.name().equals(languageType)) {//不是简体中文处理
						dl.onNewMessage(tdId);
					}
				}
			}
		}catch(Exception e) {
			PrintInfoUtil.print("重置对话时间出错！", e);
		}
	}

	/**
	 * 重置对话时间：访客的当前状态时间改为 sendTime，服务器发来的文字作为系统消息保存并显示在该访客的对话里
	 */
	private void refreshDialogTime(TdVisitorInfoForm vForm, String content, Date sendTime) {
		if(vForm == null) {
			return;
		}
		vForm.setCurStatusTime(sendTime);
		final MessageBean msg = new MessageBean();
		msg.setSendTime(sendTime);
		msg.setSiteId(vForm.getSiteId());
		msg.setSenderId(vForm.getRecId());
		msg.setReceiverIds(vForm.getRecId());
		msg.setMsgContent(content);
		buildDialogRecord(msg, 3);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				mainCtrl.getMessageCtrl().handleSystemMessage(msg);
			}
		});
	}
	
	/**
	 * The count only has to be non-null; the colleague status view is refreshed.
	 */
	public void updateOnlineCount(Integer count) {
		if(count == null) {
			return;
		}
		shell.getKsDialogList().updateFellowStatus();
	}
	
	//处理机器人关闭通知
	public void handleRobotClosed(MessageBean bean) {
		
		// A non-empty reason shows the closed notice; otherwise the message controller handles the
		// bean.
		new Job("recRobotIsClose"){
			protected IStatus run(IProgressMonitor m) {
				String reason = KSUtil.getString(bean.getMsgContent());
				Long recId = NumberUtils.object2Long(bean.getReceiverIds());
				if(!"".equals(reason)) {
					mainCtrl.showRobotClosed(recId, reason);
				}else {
					mainCtrl.getMessageCtrl().handleRobotClose(bean);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	
	/**
	 * 处理访客机器人（GPT）回复消息
	 * @param bean
	 */
	public void handleRobotMessage(MessageBean bean) {
		// Adds the reply to the unread list, then in a Job marks status 5 for me on the visitor
		// and fills a missing sender.
		KSVisistorCtrl.getInstance().addUnreadMessage(NumberUtils.object2Long(bean.getReceiverIds()), bean);
		
		new Job("recVisitorRobotMessage"){
		protected IStatus run(IProgressMonitor m) {
			
			Long recId = NumberUtils.object2Long(bean.getReceiverIds());
			TdVisitorInfoForm vForm = localMemoryService.getTdVisitorInfo(recId);
			BaseCustInfoForm baseCustomerInfo = localMemoryService.getBaseCustInfo();
			if(vForm != null && baseCustomerInfo != null) {
				vForm.getBaseCurCsId();
				Integer customerId = baseCustomerInfo.getBaseCustomerId();
				localMemoryService.setCustStatus(recId, customerId, 5);
				KSDialogList ksl = shell.getKsDialogList();  //对话列表对象
				if(ksl != null) {
					ksl.updateVisitorStatus(recId);
				}
				if(bean.getSenderId() == null) {
					bean.setSenderId(customerId);
				}
			}
			//处理答案列表
			List answerList = bean.getAnswerList();
			
			// No answers: saved as type 5 and shown as a system message. Otherwise the answers
			// become HTML keyed by visitorMsgId and are stored.
			if(answerList == null || answerList.size() < 1) {
				saveVisitorSystemRecord(bean);
				///生成消息（系统消息），呈现在消息窗里
				mainCtrl.getMessageCtrl().handleSystemMessage(bean);
			}else {
				String usefeelMessage = HtmlUtil.parseChatGptToHtml(bean.getVisitorMsgId(), answerList);
				mainCtrl.getMessageCtrl().storeChatGptMessage(bean.getReceiverIds(), usefeelMessage, bean.getVisitorMsgId());
			}
			//更新最近会话节点  
			KSRecentContact rc = shell.getKsDialogList().getRecentContact();
			if(rc != null) {
				rc.addDialogRecord(recId, KSUtil.getString(bean.getMsgContent()), bean.getSendTime());
			}
			
			return Status.OK_STATUS;
		}
		}.schedule();
	}


	//记录 访客机器人开启状态
	public void recordRobotStatus(MessageBean vmb,final String tip) {
		// Records the state and uses type 35.
		recordRobotStatusDetail(vmb, true, tip, 35);
	}

	public void recordRobotStatusType(MessageBean vmb,final String tip,int msgType) {
		recordRobotStatusDetail(vmb, true, tip, msgType);
	}

	/**
	 * Stores the bean by rec id synchronously, so a transfer or forced leave can clear it, then
	 * updates the visitor in a Job.
	 */
	public void recordRobotStatusDetail(MessageBean vmb,boolean needRecords, final String tip, int msgType) {
		if(vmb == null) {
			return;
		}
		
		try {
			if(needRecords) {
				Long recId = NumberUtils.object2Long(vmb.getReceiverIds());
				robotstates.put(recId, vmb);
			}
		}catch(Exception e) {
			PrintInfoUtil.print("访客机器人状态消息,记录状态时间，并", e);
		}
		
		new Job("recRobotStatus"){
		protected IStatus run(IProgressMonitor m) {
			try{
				Long recId = NumberUtils.object2Long(vmb.getReceiverIds());
				boolean status = NumberUtils.object2boolean(vmb.getMsgContent());
				BaseVisitorInfoForm vForm = localMemoryService.findBaseVisitorInfo(recId);
				if(vForm != null) {
					// Type 351 turns the base robot receive off, puts the content flag into the
					// other robot flag and treats the status as false. Other types set robot
					// receive to the flag and always clear the other robot flag. Example: type 351
					// with true gives receive false and a UI update with false.
					if(351 == msgType) {
						vForm.setBaseIsRobotReceive(false);
						vForm.setChatGptRobot(status);
						status = false;
					}else {
						if(!status) {
							vForm.setChatGptRobot(status);
						}
						vForm.setBaseIsRobotReceive(status);
						if(status) {
							vForm.setChatGptRobot(false);
						}
					}
					mainCtrl.getMessageCtrl().updateVisitorRobotState(vForm, status, msgType);
					long customerLocalTime = NumberUtils.object2long(vForm.getCustomerLocalTime());
					long nowTime = System.currentTimeMillis();
					// A true status within 2000 ms of the visitor's local time calls
					// sendRobotStatus with isOn false, which sends type 34.
					if(status && nowTime - customerLocalTime < 2000) {
						//访客刚接入（2秒内）时开启机器人，发送机器人状态
						getInstance().sendRobotStatus(vForm, false, tip);
					}
				}
			}catch(Throwable e){
				KSIssueLogUtil.getInstance().readBeanProperties(vmb);
				PrintInfoUtil.print("socket收到消息 - 访客机器人状态消息",e);
			}
			return Status.OK_STATUS;
		}
		}.schedule();
	}
	
	
	/**
	 * 处理 访客输入中消息
	 */
	public void handleVisitorWritingWords(MessageBean vmb){
			new Job("recVisitorWritingWords"){
				protected IStatus run(IProgressMonitor m) {
					try{
						mainCtrl.getMessageCtrl().receiveVisitorPreview(vmb);
					}catch(Throwable e){
						PrintInfoUtil.print("socket收到消息 - 访客预知消息",new ClientException(9600,e));
					}
					return Status.OK_STATUS;
				}
			}.schedule();
	}
	
	
	/**
	 * 处理访客输入状态消息
	 * @param vmb
	 */
	public void handleVisitorWritingStatus(MessageBean vmb){
		new Job("recVisitorWritingStatus"){
			protected IStatus run(IProgressMonitor m) {
				try{
					mainCtrl.getMessageCtrl().onWritingFlag(vmb);
				}catch(Throwable e){
					PrintInfoUtil.print("socket收到消息 - 访客输入状态",new ClientException(9600,e));
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	
	/**
	 * 处理 访客新留言
	 */
	public void handleNewLeaveWord(MessageBean vmb){

		// Config p_nl is checked on the calling thread; when off nothing is scheduled.
		boolean p_nl = myDao.getBooleanConfigValue("p_nl");		//新留言提醒
		if(!p_nl){
			return;
		}

		new Job("recNewLeaveWord"){
			protected IStatus run(IProgressMonitor m) {
			try{
				Long recId = NumberUtils.object2Long(vmb.getReceiverIds());
				String vName = KSUtil.getString(vmb.getSenderName());

				BaseVisitorInfoForm vForm = localMemoryService.findBaseVisitorInfo(recId);
				OcVisitorCardForm vcForm = (OcVisitorCardForm) vmb.getMsgContent();
				// Known visitor: a card without a linkman is replaced by one built from the
				// visitor and the message. Unknown visitor with a card: the card gets the send
				// time. The leave id from languageType becomes the popup title.
				if(vForm != null){
					String visitorId = KSUtil.getString(vForm.getBaseVisitorId());
					String leaveId=  vmb.getLanguageType();
					PrintInfoUtil.print("leaveId: " + leaveId);
					if(vcForm == null || KSUtil.isEmpty(vcForm.getLinkman())){
						vcForm = new OcVisitorCardForm();
						vcForm.setVisitorId(visitorId);
						vcForm.setRecId(recId);
						vcForm.setSiteId(vmb.getSiteId());
						vcForm.setLinkman(vName);
						vcForm.setCustomerId(getCustomerId());
						vcForm.setChannelType(KSMicroCtrl.getInstance().getAccoutnTypeStr(vForm));
					}
					openAlertDialog("p_nl", vcForm, leaveId);
				}else if(vcForm != null){
					String leaveId=  vmb.getLanguageType();
					vcForm.setLastChangeTime(vmb.getSendTime());
					openAlertDialog("p_nl", vcForm,leaveId);
				}

			}catch(Throwable e){
				PrintInfoUtil.print("socket收到消息 - 新到一条留言",new ClientException(9600,e));
			}
			return Status.OK_STATUS;
		}
		}.schedule();
	}
	
	
	/**
	 * 处理 会员回复弹框
	 */
	public void handleMemberNotice(MessageBean vmb){
		
		// Needs RE_MEMBER; the popup key is "77".
		boolean r_m = localMemoryService.hasPrivilege(Privileges.RE_MEMBER.name());
		if(r_m){
			showAlert(KSUtil.getString(Integer.valueOf(77)), vmb);
		}
	}

	public void handleFreePhoneRecord(OcFreePhoneRecordForm record) {
		//外呼接通时标记访客已有免费电话
		if (KSUtil.eq(record.getTipType(), OcConstant.FreePhoneRecordType.CONNECT.type())) {
			Long recId = record.getRecId();
			TdVisitorInfoForm vForm = localMemoryService.getTdVisitorInfo(record.getRecId());
            // Only the first connect flags hasFreePhone and removes the visitor tab.
            if (vForm != null && !KSUtil.isTrue(vForm.getHasFreePhone())) {
            	vForm.setHasFreePhone(true);
            	shell.getKsDialogList().removeVisitorTab(recId);
            }
		}
		
		//提示弹框
		Integer tipType = record.getTipType();
		if (tipType == null) {
			return;
		}
		// Only connect, not-open and no-money tips open a popup.
		if (tipType == OcConstant.FreePhoneRecordType.CONNECT.type()||tipType == OcConstant.FreePhoneRecordType.NOTOPEN.type()||tipType == OcConstant.FreePhoneRecordType.NOMONEY.type()) {
			showAlert("p_fc", record);
		}
	}

    // =============================================================client客户调用=============================================
    /**
     * 断线重新登录
     * 
     * @param newStatus
     */
    public void relogin(Integer newStatus) {

        // Sends a reconnect login as type 59 unless the client is suspended; the new status
        // travels in receiverIds.
        try {
            BaseCustInfoForm myInfo = this.localMemoryService.getCustInfo();

            boolean isExitCancel = MainClient.getInstance().isSuspended();

            StringBuffer buffer = new StringBuffer();
            buffer.append("socket请求消息 断线重新登录  status:").append(newStatus);
            buffer.append(" myInfo: ").append(myInfo).append(" myInfo").append(myInfo.getBaseCustomerId());
            buffer.append(" isExitCancel： " + isExitCancel);
            ErrorUtil.errorLog(buffer.toString(), new RuntimeException("socket请求消息 断线重新登录 11:" + isExitCancel));

            if (isExitCancel) {
                return;
            }

            String password = null;
            String loginCode = null;
            if (myInfo instanceof PcCustomerInfo) {
                password = ((PcCustomerInfo) myInfo).getPassword();
                loginCode = ((PcCustomerInfo) myInfo).getLoginCode();
            } else if (myInfo instanceof McCustInfoForm) {
                password = ((McCustInfoForm) myInfo).getPassword();
                loginCode = ((McCustInfoForm) myInfo).getLoginCode();
            }

            ErrorUtil.errorLog("socket请求消息 断线重新登录 status:" + newStatus + " myInfo: " + myInfo + " customerId:" + myInfo.getBaseCustomerId(), new RuntimeException("socket请求消息 断线重新登录 22"));

            String macAddr = SystemProcess.getMACAddresses();
            String ipAddr = this.localMemoryService.getLoginIp();

            // The credentials come from the cached customer subtype, together with the MAC address
            // and login IP.
            CustomerInfo customerinfo = new CustomerInfo(this.getCompId(), this.getLoginName(), loginCode, password, macAddr, ipAddr);

            MessageBean bean = new MessageBean();
            bean.setSenderId(myInfo.getBaseCustomerId());
            bean.setMsgContent(customerinfo);
            bean.setMsgType(59);
            bean.setActionType(1);
            bean.setReceiverIds(newStatus);// 状态放到接收人里面
            bean.setSenderName("7.09.46");
            bean.setLanguageType(SocketConstant.OnlineCsType.PC.name());

            MainClient.getInstance().sendMessage(bean);

            // 日志中不记录密码
            String msgXml = MainClient.getXStream().toXML(bean);
            if (password != null && !password.isEmpty()) {
                msgXml = msgXml.replace(password, "******");
            }
            ErrorUtil.errorLog("socket请求消息 断线重新登录  msg: " + msgXml, new RuntimeException());

        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 断线重新登录出错！", e);
        }
    } // 保存最后一次修改的状态

    /**
     * 手动修改在线状态(人工干扰)
     * 
     * @param newStatus
     */
    public void requestManualStatus(Integer newStatus) {

        // Clears lastOnlineStatus. On a connected channel with a state other than 0 it restarts
        // the delayed task at 5010 ms and sends now; otherwise it reconnects.
        MainClient client = MainClient.getInstance();

        Channel channel = client.getChannel();
        int readyState = client.getState();

        StringBuffer buffer = new StringBuffer();
        buffer.append("reqHandMyStatus newStatus：").append(newStatus);
        buffer.append("channel:").append(channel);
        if (channel != null) {
            buffer.append(" isConnect: ").append(!channel.isConnected());
        }
        buffer.append(" status: ").append(readyState);
        ErrorUtil.errorLog(buffer.toString(), new ServerException("手动修改客服在线状态"));

        lastOnlineStatus = null;// 置空

        if (channel != null && channel.isConnected() && readyState != 0) {
            // The same Runnable is returned every time, so timerExec(-1) cancels the earlier
            // scheduled run before it is rescheduled.
            Display.getDefault().timerExec(-1, createDelayStatusTask());// 停止定时操作
            Display.getDefault().timerExec(5 * 1000 + 10, createDelayStatusTask());

            sendOnlineStatus(newStatus, false);

        } else {// 重新连接

            client.reconnect(1, "手动修改客服在线状态 reqHandMyStatus");
        }
    }

    /**
     * Shared delayed-status Runnable, created once by createDelayStatusTask.
     */
    private Runnable delayStatusTask;

    /** 断线时的在线状态，重连后按它恢复 */
    private Integer netLossStatus;

    /** 正在查询的监控客服（客服id），查询结束后置空 */
    private Integer monitorRequest;

    /**
     * 连接出错或断开（61）时记下当时的在线状态
     */
    public void updateConnectionState(int state) {
        // On 61 the current status is kept so the reconnect can restore it.
        if (state == 61) {
            netLossStatus = getCustStatus();
        }
    }

    /**
     * 开始断线重连：重新登录前收到的同事状态先缓存
     */
    public void prepareReconnect() {
        // Reverts to buffering colleague states until the next initOnlineStatus.
        initState = false;
    }

    public Integer getNetLossStatus() {
        return netLossStatus;
    }

    /**
     * 设置修改通知 - 监控客服：重新查询当前客服的监控客服
     */
    public void reloadMonitorSettings() {
        // Ignores new requests while one is running; setMonitorRequest(null) allows the next.
        if (monitorRequest != null) {
            return;
        }
        monitorRequest = getCustomerId();
        mainCtrl.getMonitorCtrl().requestMonitorData(monitorRequest);
    }

    public void setMonitorRequest(Integer customerId) {
        monitorRequest = customerId;
    }

    /**
     * The task resends lastOnlineStatus while the channel is connected, the state is not 0 and its
     * counter is 3 or less, adding 1 each time; otherwise it resets the counter and reconnects.
     * Counters 0 to 3 give four resends, and a fifth run reconnects. Nothing happens while
     * lastOnlineStatus is null or not above 0.
     */
    private Runnable createDelayStatusTask() {
        if (delayStatusTask == null) {
            delayStatusTask = new Runnable() {
                private int retryCount = 0;

                @Override
                public void run() {
                    try {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("延时修改状态 myNewStatus：").append(lastOnlineStatus);
                        buffer.append(" num：").append(retryCount);
                        int readyState = 0;
                        Channel channel = null;
                        if (lastOnlineStatus != null && lastOnlineStatus > 0) {
                            MainClient client = MainClient.getInstance();

                            channel = client.getChannel();
                            readyState = client.getState();
                            if (channel != null && channel.isConnected() && retryCount <= 3 && readyState != 0) {
                                retryCount++;
                                sendOnlineStatus(lastOnlineStatus, false);
                            } else {
                                retryCount = 0;
                                client.reconnect(1, "延时修改状态 delayMyStatus ");
                            }
                        }

                        buffer.append("channel:").append(channel);
                        if (channel != null) {
                            buffer.append(" isConnect: ").append(!channel.isConnected());
                        }
                        buffer.append(" status: ").append(readyState);
                        ErrorUtil.errorLog(buffer.toString(), new ServerException("延时修改状态"));
                    } catch (Exception e) {
                        PrintInfoUtil.print("延时修改状态", e);
                    }
                }
            };

        }

        return delayStatusTask;
    }

    /**
     * 改变在线状态
     * 
     * @param newStatus
     */
    public void changeOnlineStatus(Integer newStatus) {
        // Same as sendOnlineStatus without the reconnect flag.
        sendOnlineStatus(newStatus, false);
    }

    /**
     * 发送在线状态
     * 
     * @param newStatus
     */
    public void sendOnlineStatus(Integer newStatus, boolean isReconn) {
        // The status number itself is the message type. Nothing is sent when it equals the current
        // status unless isReconn; with no customer info the current status counts as 4.
        PrintInfoUtil.print("socket修改在线状态 newStatus:" + newStatus + "  isReconn:" + isReconn);

        try {
            Integer myStatus = this.getCustStatus();

            if (!myStatus.equals(newStatus) || isReconn) {// 状态不同的情况下，或者重新连接的情况下才取发送请求

                MessageBean bean = new MessageBean();
                bean.setActionType(1);
                bean.setMsgType(newStatus);
                bean.setSenderId(this.getCustomerId());

                MainClient.getInstance().sendMessage(bean);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 修改客服在线状态出错！", e);
        }
    }

    /**
     * 邀请|快速邀请
     * 
     * @param recId
     */
    public void sendQuickInvite(Long recId) {
        // Quotes are escaped, so the name a"b gives {ln:"a\"b"}.
        String quickInviteData = KSUtil.getString(this.getLoginName()).replace("\"", "\\\"").replace("'", "\\'");
        quickInviteData = "{ln:\"" + quickInviteData + "\"}";
        this.sendQuickInviteMessage(recId, quickInviteData);
    }

    /**
     * 邀请|快速邀请,可以指定快速邀请事件
     * 
     * @param recId
     */
    public void sendQuickInviteMessage(Long recId, String sendQuickInviteMessage) {

        // ensureActive fails unless the client state is 2, in which case nothing is sent and the
        // error logged. Sends type 14, counts the invite and marks the visitor as invited once.
        try {
            this.ensureActive();
            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);
            BaseCustInfoForm myInfo = this.localMemoryService.getCustInfo();

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(14);
            bean.setSenderId(myInfo.getBaseCustomerId());
            bean.setSenderName(this.getNickName());

            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());
            bean.setMsgContent(sendQuickInviteMessage);
            bean.setCompId(myInfo.getBaseCompId());

            MainClient.getInstance().sendMessage(bean);
            MainCtrl.getInstance().incrementMyInvites();

            if (!KSUtil.isTrue(visitorForm.getOnceInvite())) {
                visitorForm.setOnceInvite(true);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 快速邀请出错！", e);
        }
    }

    /**
     * 
     * 直接对话
     * 
     * @param recId
     */
    public void sendDirectChatInvite(Long recId) {
        this.sendChatInvite(recId, 2);
    }

    /**
     * 自动对话
     * 
     * @param recId
     */
    public void sendAutoChatInvite(Long recId) {
        this.sendChatInvite(recId, 1);
    }

    /**
     * 主动会话
     * 
     * @param recId
     * @param inviteType
     */
    public void sendChatInvite(Long recId, int inviteType) {
        // The sender name joins nickname and login name with "§"; the content carries the invite
        // type and company id; type 15.
        try {
            this.ensureActive();
            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(15);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName() + "§" + this.getLoginName());

            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());

            Map<String, Object> msgContent = new HashMap<String, Object>();
            msgContent.put("inviteType", inviteType);
            msgContent.put("compId", this.getCompId());

            bean.setMsgContent(msgContent);

            MainClient.getInstance().sendMessage(bean);

            if (!KSUtil.isTrue(visitorForm.getOnceInvite())) {
                visitorForm.setOnceInvite(true);
            }

        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 直接对话出错！", e);
        }
    }

    /**
     * 接受对话
     * 
     * @param recId
     */
    public void acceptChat(Long recId) {

        // No connection check. Site and language are added only when the visitor is known;
        // assignWaitingVisitors uses it.
        try {
            PrintInfoUtil.print("   socket请求消息 - 接受对话 recId: " + recId);

            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);

            bean.setMsgType(21);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setReceiverIds(new String[]{recId.toString()});
            if (visitorForm != null) {
                bean.setSiteId(visitorForm.getSiteId());
                bean.setLanguageType(visitorForm.getLanguage());
            }

            MainClient.getInstance().sendMessage(bean);

        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 接受对话出错！", e);
        }
    }

    /**
     * 拒绝
     * 
     * @param recId
     */
    public void rejectChat(Long recId) {
        try {
            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(22);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 拒绝对话出错！", e);
        }
    }

    /**
     * 结束对话
     * 
     * @param recId
     */
    public void endChat(Long recId) {
        // SDK visitors end through KSSDKCtrl; all others get type 24.
        try {
            BaseVisitorInfoForm visitorForm = this.localMemoryService.findBaseVisitorInfo(recId);
            if (visitorForm instanceof SdkTdVisitorInfoForm) {
                SdkTdVisitorInfoForm sdkTdVisitorForm = (SdkTdVisitorInfoForm) visitorForm;
                KSSDKCtrl.getInstance().endSdkDialogByVisitor(sdkTdVisitorForm);
            } else {

                MessageBean bean = new MessageBean();
                bean.setActionType(1);
                bean.setMsgType(24);
                bean.setSenderId(this.getCustomerId());
                bean.setSenderName(this.getNickName());
                bean.setReceiverIds(new String[]{recId.toString()});
                if (visitorForm instanceof TdVisitorInfoForm) {
                    TdVisitorInfoForm tdVisitorForm = (TdVisitorInfoForm) visitorForm;
                    bean.setSiteId(tdVisitorForm.getSiteId());
                    bean.setLanguageType(tdVisitorForm.getLanguage());
                }

                MainClient.getInstance().sendMessage(bean);

            }
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 结束对话出错！", e);
        }
    }

    /**
     * 接受转接
     * 
     * @param recId
     */
    public void acceptTransfer(Long recId) {
        try {

            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(40);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 接受转接出错！", e);
        }
    }

    public void sendInfoCollect(Long recId) {
        try {

            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(804);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 接受转接出错！", e);
        }
    }

    /**
     * 同步访客屏蔽规则
     * 
     * @param shieldRule
     */
    public void sendShieldRule(String shieldRule) {
        try {
            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(482);
            bean.setSenderId(this.getCustomerId());
            bean.setMsgContent(shieldRule);
            bean.setCompId(this.getCompId());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 同步屏蔽规则出错！", e);
        }
    }

    /**
     * 拒绝转接
     * 
     * @param recId
     */
    public void rejectTransfer(Long recId) {
        try {
            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(41);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setReceiverIds(new String[]{recId.toString()});
            bean.setSiteId(visitorForm.getSiteId());
            bean.setLanguageType(visitorForm.getLanguage());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 拒绝转接出错！", e);
        }
    }

    /**
     * 将邀请中的访客改为离开
     */
    public void changeInviteToLeave(Long recId) {
        // The receiver is the rec id as a plain string; the site is added when the visitor is
        // known; type 57.
        try {
            if (recId == null) {
                return;
            }
            TdVisitorInfoForm visitorForm = null;
            visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setReceiverIds(recId + "");
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            if (visitorForm != null) {
                bean.setSiteId(visitorForm.getSiteId());
            }
            bean.setMsgType(57);

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 将邀请中的访客改为离开！", e);
        }
    }

    /**
     * 将转接中的访客改等待应答
     */
    public void changeTransferToWaiting(Long recId) {
        try {

            TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setReceiverIds(recId + "");
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());

            bean.setMsgType(52);
            bean.setLanguageType(visitorForm.getLanguage());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 将转接中的访客改为等待应答！", e);
        }
    }

    /**
     * 发送消息给同事
     * 
     * @param msgContent
     * @param custStatusMap
     */
    public void sendColleagueMessage(String msgContent, Map<Integer, Integer> custStatusMap) {
        // receiverIds is the colleague id to status map.
        try {
            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setMsgType(11);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            bean.setMsgContent(msgContent);
            bean.setReceiverIds(custStatusMap);

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 发送消息给同事！", e);
        }
    }

    /**
     * 发送自动问候语
     * 
     * @param recId
     * @param sendBean
     */
    public void sendGreetingToVisitor(Long recId, MessageBean sendBean) {
        // Both greeting and direct sends go through saveVisitorMessage.
        try {
            this.saveVisitorMessage(recId, sendBean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 给访客发送自动问候语！", e);
        }
    }

    /**
     * 客服发送消息给访客(直接发送)
     * 
     * @param recId
     * @param sendBean
     */
    public void sendMessageToVisitor(Long recId, MessageBean sendBean) {
        try {
            this.saveVisitorMessage(recId, sendBean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 客服发送消息给访客！", e);
        }
    }

    /**
     * 重新发送消息给访客
     * 
     * @param visitorForm
     * @param sendTime
     * @param msgContent
     * @param msgId
     */
    public void resendMessageToVisitor(BaseVisitorInfoForm visitorForm, Date sendTime, Map<String, Object> msgContent, Long msgId) {
        // Visitors at status 5 or 6 get 812 and others 69. receiveMyMessageToVisitor reads the id
        // back from languageType and treats 812 as direction 9.
        try {
            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            if (visitorForm instanceof TdVisitorInfoForm) {
                bean.setSiteId(((TdVisitorInfoForm) visitorForm).getSiteId());
            }
            bean.setReceiverIds(new String[]{visitorForm.getBaseRecId().toString()});
            bean.setSendTime(sendTime);
            bean.setMsgContent(msgContent);

            Integer status = visitorForm.getBaseCurStatus();
            if (NumberUtils.isEqualsInt(status, 5) || NumberUtils.isEqualsInt(status, 6)) {
                bean.setMsgType(812);
            } else {
                bean.setMsgType(69);
            }

            bean.setLanguageType(msgId.toString());// 借用语言字段来保存返回唯一值

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 客服重新发送消息给访客！", e);
        }
    }

    /**
     * 发送机器人状态(开启机器人、停止机器人|open、close)
     * 
     * @param visitorForm
     * @param isOn
     * @param soure
     */
    public void sendRobotStatus(BaseVisitorInfoForm visitorForm, boolean isOn, String soure) {
        this.sendRobotStatusType(visitorForm, isOn, soure, 33);
    }

    /**
     * Off is always 34 whatever robotType is. Web visitors get a String[] receiver; others get
     * "recId,visitorId" plus the channel type.
     */
    public void sendRobotStatusType(BaseVisitorInfoForm visitorForm, boolean isOn, String soure, int robotType) {
        try {

            MessageBean bean = new MessageBean();
            bean.setActionType(1);

            if (isOn) {
                bean.setMsgType(robotType);
            } else {
                bean.setMsgType(34);
            }

            if (visitorForm instanceof TdVisitorInfoForm) {
                TdVisitorInfoForm tdVisitorForm = (TdVisitorInfoForm) visitorForm;
                bean.setLanguageType(tdVisitorForm.getLanguage()); // 语言
                bean.setSiteId(tdVisitorForm.getSiteId());
            }
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());

            if (visitorForm instanceof TdVisitorInfoForm) {
                bean.setReceiverIds(new String[]{visitorForm.getBaseRecId().toString()});
            } else {
                bean.setReceiverIds(visitorForm.getBaseRecId() + "," + visitorForm.getBaseVisitorId());
                bean.setChannelType(this.getChannelType(visitorForm));
            }
            KSIssueLogUtil.getInstance().print("开启机器人、停止机器人接待  " + visitorForm.getBaseRecId() + " isOn: " + isOn + " soure: " + soure + " msgType: " + robotType);

            MainClient.getInstance().sendMessage(bean);

            if (KS.isconoleShow) {

                String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
                System.out.println(currentTime + " : 开启机器人、停止机器人接待  " + visitorForm.getBaseRecId() + " isOn: " + isOn + " soure: " + soure);
            }

        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 发送机器人状态(开启机器人、停止机器人接待)！", e);
        }
    }

    /**
     * 发送抖动
     * 
     * @param recId
     * @param type
     *            1:访客 2:客服
     */
    public void sendShake(Long recId, int type) {
        // Type 2 treats recId as a customer id with the receiver map {id: that colleague's status}
        // and message 26; otherwise it is a web visitor and message 27.
        try {
            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());
            if (type == 2) {// 客服
                Integer customerId = KSUtil.getInteger(recId.toString());
                BaseCustInfoForm customer = this.localMemoryService.getCustInfoById(customerId);
                Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                map.put(customerId, customer.getBaseStatus());

                bean.setMsgType(26);
                bean.setReceiverIds(map);
            } else {
                TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorForm(recId);

                bean.setSiteId(visitorForm.getSiteId());

                bean.setMsgType(27);
                bean.setReceiverIds(new String[]{recId.toString()});
                bean.setLanguageType(visitorForm.getLanguage());
            }

            bean.setCompId(this.myInfo().getBaseCompId());

            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 发送抖动！", e);
        }
    }

    /**
     * 发送满意度评价
     * 
     * @param recId
     */
    public void sendServiceEvaluation(Long recId) {
        // Web visitors get type 20 with site and language; SDK visitors get 717 with the company
        // id as site and "recId,visitorId".
        try {
            BaseVisitorInfoForm visitorForm = this.localMemoryService.findBaseVisitorInfo(recId);
            MessageBean bean = new MessageBean();
            bean.setActionType(1);
            if (visitorForm instanceof TdVisitorInfoForm) {
                bean.setMsgType(20);
                TdVisitorInfoForm tdVisitorForm = (TdVisitorInfoForm) visitorForm;
                bean.setLanguageType(tdVisitorForm.getLanguage());// 语言
                bean.setSiteId(tdVisitorForm.getSiteId());
                bean.setReceiverIds(new String[]{recId.toString()});
            } else if (visitorForm instanceof SdkTdVisitorInfoForm) {
                bean.setSiteId(localMemoryService.getCompanyId());
                bean.setMsgType(717);// 服务评价
                bean.setReceiverIds(visitorForm.getBaseRecId() + "," + visitorForm.getBaseVisitorId());
            }
            bean.setSenderId(this.getCustomerId());
            bean.setSenderName(this.getNickName());

            PrintInfoUtil.readBeanPint(bean);

            bean.setCompId(this.getCompId());
            MainClient.getInstance().sendMessage(bean);
        } catch (Exception e) {
            PrintInfoUtil.print("socket请求消息 - 服务评价！", e);
        }
    }//空闲多少秒

    /**
     * 将对话中的访客转为等待应答
     * @param receiverIds
     */
    public void sendWaitAnswer(String receiverIds) {
        // receiverIds is a comma list such as the one processVisitorForms builds.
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
    	// Site and area filter for visitors. Null visitors, unknown sites and any exception fail.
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
            // No site-area settings at all means no restriction.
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
                    map.put(siteIdtemp, akk);
                }
            }
            List<McCompanySiteInfoForm> siteList = localMemoryService.getCompanySites();
            if (siteList == null) {
                return isFlagFalse;
            }
            // Sites without a setting get empty allow and deny lists, so their visitors pass.
            for (McCompanySiteInfoForm addform : siteList) {
                Integer siteIdtempp = addform.getSiteId();//所有站点
                if (map.get(siteIdtempp) == null) {
                    String[] akkk = new String[2];
                    akkk[0] = "";
                    akkk[1] = "";
                    map.put(siteIdtempp, akkk);
                }
            }
            String sourceProvince = obj.getSourceProvince();
            // With settings present, a missing site or province fails.
            if (siteId == null || sourceProvince == null || sourceProvince.trim().length() < 1) {
                return isFlagFalse;
            }
            String[] provinces = map.get(siteId);
            if (provinces == null) {
                return isFlagFalse;
            }
            // Both sides are uppercased so matching ignores letter case.
            sourceProvince = sourceProvince.toUpperCase();
            provinces[0] = provinces[0].toUpperCase();
            provinces[1] = provinces[1].toUpperCase();
            // Both lists empty: the visitor passes.
            if (provinces[0].equals("") && provinces[1].equals("")) {//就不受限制 ， 本条客服数据无限制
                isFlagNull = true;
                return isFlagNull;
            }
            // Only a deny list: fails when the province contains any entry.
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
            // Only an allow list: passes when the province contains any entry. Example: allow
            // "A,B" and province "A CITY" passes.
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
            // Both lists: the deny list is checked first, then the allow list; no match in either
            // fails.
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
        // Returns the response code, or 0 when the request throws.
        int checkcode = 0;
        try {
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
        // Saves and sends.
        saveLocalToVisitor(recId, messageBean, true);
    }

    /**
     * 将我发送给访客的消息 保存到 本地数据库中
     * @param recId     接收者（访客）的recId
     * @param messageBean 消息
     * @param bool      是否同时发送该消息
     */
    public void saveLocalToVisitor(final Long recId, final MessageBean messageBean, final boolean bool) {
        // Saves in a Job with local status 10; languageType must parse as a number, the local id.
        // Type 811 is stored as record type 9, others as 2. Resets idleSeconds to 1 and starts the
        // timeout check so the sent message is watched, then sends and clears the timed reply.
        Job job = new Job("saveLocalToVisitorMessage") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    TdDialogRecordForm messageForm = new TdDialogRecordForm();
                    messageForm.setRecId(recId);
                    messageForm.setAddTime(messageBean.getSendTime());
                    messageForm.setSender(messageBean.getSenderName());
                    messageForm.setRecContent((String) messageBean.getMsgContent());
                    messageForm.setLocalId(Long.parseLong(messageBean.getLanguageType()));
                    messageForm.setLocalStatus(10);
                    messageForm.setMsgType(messageBean.getMsgType());
                    messageForm.setCustomerId(getCustomerId());
                    if (messageBean.getMsgType() == 811) {
                        messageForm.setRecType(9);
                    } else {
                        messageForm.setRecType(2);//我发送给访客的
                    }
                    localDBService.saveLocalSentRecord(messageForm);
                    idleSeconds = 1;
                    startTimeoutCheck();
                    if (bool) {
                        MainClient.getInstance().sendMessage(messageBean);
                        KSIssueLogUtil.getInstance().readMsgBeans(messageBean);

                        delTimeReplyMsg(recId);

                    }
                    LocalDBMessageStatusImpl.getInstance().saveStatus(messageForm);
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
        // Synchronous variant that logs the time elapsed since startTime before and after saving;
        // always stored as record type 2.
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" \u5230\u6211\u5bf9\u8bdd\u4e2d\u65f6\u95f422 recId\uff1a").append(recId);
            sb.append("  \u53d1\u9001\u65f6\u95f4\uff1a ").append(KSUtil.dateToTimestampString(messageBean.getSendTime())).append("  content: ").append(messageBean.getMsgContent());
            long timed = System.currentTimeMillis() - startTime;
            sb.append(" \u65f6\u95f4\u5dee\uff1a").append(timed);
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

            localDBService.saveLocalSentRecord(messageForm);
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


            LocalDBMessageStatusImpl.getInstance().saveStatus(messageForm);
        } catch (Exception e) {
            PrintInfoUtil.print("\u4fdd\u5b58\u8bbf\u5ba2\u5bf9\u8bdd\u8bb0\u5f55 - \u6211\u53d1\u7ed9\u8bbf\u5ba2\u7684\u6d88\u606f", e);
        }
    }

    /**
     * 记录客服之间聊天内容
     * @param messageBean
     */
    public void saveColleagueRecord(MessageBean messageBean) {
        // receiverIds must be a single colleague id and msgContent must be non-null.
        OcColleagueDialogRecordForm messageForm = new OcColleagueDialogRecordForm();
        messageForm.setSenderId(NumberUtils.object2Integer(messageBean.getSenderId()));
        messageForm.setSendTime(messageBean.getSendTime());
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
        // Record type 2.
        return buildDialogRecord(messageBean, 2);

    }

    /**
     * 保存到访客的对话记录
     * @param messageBean
     * @param recType  消息类型
     */
    public TdDialogRecordForm buildDialogRecord(MessageBean messageBean, int recType) {
        // The local id comes from languageType when it is numeric, otherwise from msgId.
        TdDialogRecordForm tdDialogRecord = new TdDialogRecordForm();
        tdDialogRecord.setRecId(NumberUtils.object2Long(messageBean.getReceiverIds()));
        tdDialogRecord.setCustomerId(NumberUtils.object2Integer(messageBean.getSenderId()));
        tdDialogRecord.setRecContent(KSUtil.getString(messageBean.getMsgContent()));
        tdDialogRecord.setSender(messageBean.getSenderName());
        tdDialogRecord.setAddTime(messageBean.getSendTime());
        tdDialogRecord.setRecType(recType);
        tdDialogRecord.setMsgType(messageBean.getMsgType());
        Long localId = NumberUtils.object2Long(messageBean.getLanguageType());
        if (localId == null) {
            localId = NumberUtils.object2Long(messageBean.getMsgId());
        }
        tdDialogRecord.setLocalId(localId);
        localDBService.saveDialogRecord(tdDialogRecord);
        return tdDialogRecord;
    }

    /**
     * 以消息类型4保存对话记录
     * @param messageBean
     */
    public void saveRecordOfType4(MessageBean messageBean) {
        // Track records carry no sender name and use msgId as the local id.
        TdDialogRecordForm tdDialogRecord = new TdDialogRecordForm();
        tdDialogRecord.setRecId(NumberUtils.object2Long(messageBean.getReceiverIds()));
        tdDialogRecord.setCustomerId(NumberUtils.object2Integer(messageBean.getSenderId()));
        tdDialogRecord.setRecContent(KSUtil.getString(messageBean.getMsgContent()));
        tdDialogRecord.setAddTime(messageBean.getSendTime());
        tdDialogRecord.setRecType(4);
        tdDialogRecord.setMsgType(messageBean.getMsgType());
        tdDialogRecord.setLocalId(NumberUtils.object2Long(messageBean.getMsgId()));
        localDBService.saveDialogRecord(tdDialogRecord);
        LocalDBMessageStatusImpl.getInstance().saveStatus(tdDialogRecord);
    }

    /**
     * 以消息类型6保存对话记录
     * @param messageBean
     */
    public void saveTransferRecord(MessageBean messageBean) {
        // Transfer record; the same fields as type 4 with type 6.
        TdDialogRecordForm tdDialogRecord = new TdDialogRecordForm();
        tdDialogRecord.setRecId(NumberUtils.object2Long(messageBean.getReceiverIds()));
        tdDialogRecord.setCustomerId(NumberUtils.object2Integer(messageBean.getSenderId()));
        tdDialogRecord.setRecContent(KSUtil.getString(messageBean.getMsgContent()));
        tdDialogRecord.setAddTime(messageBean.getSendTime());
        tdDialogRecord.setRecType(6);
        tdDialogRecord.setMsgType(messageBean.getMsgType());
        tdDialogRecord.setLocalId(NumberUtils.object2Long(messageBean.getMsgId()));
        localDBService.saveDialogRecord(tdDialogRecord);
        LocalDBMessageStatusImpl.getInstance().saveStatus(tdDialogRecord);
    }

    /**
     * 以消息类型3保存对话记录，发送者为该客服的名称
     * @param messageBean
     */
    public void saveAgentRecord(MessageBean messageBean) {
        // The sender name is looked up from the customer id when one is present.
        TdDialogRecordForm tdDialogRecord = new TdDialogRecordForm();
        Integer customerId = KSUtil.getInteger(messageBean.getSenderId());
        tdDialogRecord.setRecId(NumberUtils.object2Long(messageBean.getReceiverIds()));
        tdDialogRecord.setCustomerId(customerId);
        tdDialogRecord.setRecContent(KSUtil.getString(messageBean.getMsgContent()));
        tdDialogRecord.setAddTime(messageBean.getSendTime());
        tdDialogRecord.setRecType(3);
        tdDialogRecord.setMsgType(messageBean.getMsgType());
        tdDialogRecord.setLocalId(NumberUtils.object2Long(messageBean.getMsgId()));
        if (customerId != null) {
            tdDialogRecord.setSender(localMemoryService.getCustInfoName(customerId));
        }
        localDBService.saveDialogRecord(tdDialogRecord);
        LocalDBMessageStatusImpl.getInstance().saveStatus(tdDialogRecord);
    }

    /**
     * 以消息类型5保存对话记录
     * @param messageBean
     */
    public void saveVisitorSystemRecord(MessageBean messageBean) {
        // Keeps the sender name from the bean, empty when missing.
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
        LocalDBMessageStatusImpl.getInstance().saveStatus(tdDialogRecord);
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
        return 4;//无客服信息时的默认状态
    }

    /**
     * Runs on the popup's display; nothing happens when there is no live popup.
     */
    public void refreshSkinAsync() {
        if (alertDialog != null && alertDialog.isDisposed() == false) {
            alertDialog.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    alertDialog.refreshSkin();
                }
            });
        }
    }

    /**
     * Disposal runs on each widget's display thread through syncExec and blocks until done.
     */
    public void disposeWindows() {
        try {
            if (alertDialog != null && !alertDialog.isDisposed()) {
                alertDialog.getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dispose();
                    }
                });
            }
            if (alertShell != null && !alertShell.isDisposed()) {
                alertShell.getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        alertShell.dispose();
                    }
                });
            }
        } catch (Exception e) {
            PrintInfoUtil.print("\u9500\u6bc1\u7cfb\u7edf\u63d0\u793a Display", e);
        }
    }

    /**
     * When the app is running, a null or 0 limit is replaced and stored as 20. When it is not
     * running, null gives 20 without storing it, and 0 stays 0.
     */
    public Integer getReplyTimeout() {
        if ((limitNum == null || limitNum == 0) && mainCtrl.isAppRunning()) {
            limitNum = 20;
        }
        return limitNum == null ? 20 : limitNum;
    }

    public void updateLimitNum(Integer replyTimeout) {
        limitNum = replyTimeout;
    }

    //防骚扰通知
    public void handleAntiHarassment(MessageBean bean) {
        // The map key cwDiaNumCtrStatus chooses the on or off tip; the status bar change runs on
        // the SWT thread.
        try {
            Object content = bean.getMsgContent();
            if (content instanceof Map) {
                final Boolean enabled = NumberUtils.object2boolean(((Map<?, ?>) content).get("cwDiaNumCtrStatus"));
                String msg = enabled ? Messages.anti_openharasstip : Messages.anti_closeharasstip;
                shell.getKsDialogList().showTipWindow(String.valueOf(83), msg);

                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        shell.getStatusBar().setTipsEnabled(enabled);
                    }
                });
            }
        } catch (Throwable e) {
            PrintInfoUtil.print("\u9632\u9a9a\u6270\u4fdd\u62a4\u4e2d ", e);
        }
    }


    /**
     * These return the live sets, not copies, so callers see and can change the assignment state.
     */
    public Set<Long> getWaitingVisitorIds() {
        return queuedIds;
    }

    public Set<Long> getChattingVisitorIds() {
        return receivingRecIds;
    }

    public Set<Long> getPendingVisitorIds() {
        return pendingIds;
    }

    /**
     * Map content updates the stored track, shows the keyword track and refreshes the
     * recent-visitors view when it is open.
     */
    public void updateTrajectory(final MessageBean bean) {
        Job job = new Job("modifyTrajectory") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Object content = bean.getMsgContent();
                    if (content instanceof Map) {
                        localDBService.updateTempTrack(content);

                        @SuppressWarnings("unchecked")
                        Map<Object, Object> map = (HashMap<Object, Object>) content;
                        Long recId = NumberUtils.object2Long(map.get("recId"));
                        mainCtrl.getMessageCtrl().showKeywordTrack((Map) map);

                        RecentVisitors recentVisitors = mainCtrl.getRecentVisitors();
                        if (recentVisitors != null && !recentVisitors.isDisposed()) {
                            recentVisitors.refreshAfterUpdate(recId);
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

    public Integer getLastStatus() {
        return lastOnlineStatus;
    }

    public Date getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(Date date) {
        lastRefreshTime = date;
    }
    /**
     * Downloads from lastDialogTime to the newest stored record time.
     */
    public void refreshVisitorStatusAsync() {
        Job job = new Job("refreshVisitorStatus") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    String lastrefresh = localDBService.findLastRecordTime(null);
                    Date lastTime = KSUtil.stringDateAndTimeToDate(lastrefresh);
                    downloadDialogRecords(false, lastTime);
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
        /**
         * Each rule holds one criterion; the unused lists stay null.
         */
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
            // Only the first key found among resolution, userAgent and sourceUrl is used:
            // {"userAgent":{"content":"a|b"}} gives agents a and b. A parse failure gives null,
            // and a rule with none of the keys matches nothing.
            try {
                ShieldRule shieldRule = new ShieldRule();
                shieldRule.setRawRule(rule);
                JSONObject json = JSONObject.fromObject(rule);
                if (json.containsKey("resolution")) {
                    json = (JSONObject) json.get("resolution");
                    String content = KSUtil.getString(json.get("content"));
                    shieldRule.setResolutions(KSUtil.string2ListString(content, "\\|"));
                } else if (json.containsKey("userAgent")) {
                    json = (JSONObject) json.get("userAgent");
                    String content = (String) json.get("content");
                    shieldRule.setUserAgents(KSUtil.string2ListString(content, "\\|"));
                } else if (json.containsKey("sourceUrl")) {
                    json = (JSONObject) json.get("sourceUrl");
                    String content = (String) json.get("content");
                    shieldRule.setSourceUrls(KSUtil.string2ListString(content, "\\|"));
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
            // Resolution must be equal and the user agent must contain an entry. For source URLs,
            // fuzzy uses contains and otherwise equals; with verify a match shields, without
            // verify no match shields. Example: list ["/a"], URL "/b" and verify false give true.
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
                    if(fuzzy){
                        matched = sourceUrl.contains(surl);
                    }else{
                        matched = sourceUrl.equals(surl);
                    }

                    if (matched) {
                        break;
                    }
                }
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
