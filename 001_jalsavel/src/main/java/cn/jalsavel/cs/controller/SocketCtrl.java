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
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ClientException;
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

public class SocketCtrl extends SocketPantCtrl {

    private static SocketCtrl instance;
    public boolean initState=false;  
    private Map<Integer,Integer> codeCountMap=new HashMap<Integer,Integer>();
    private Map<Long,Integer[]> csStatusByRecId=new HashMap<Long,Integer[]>();
    private Timer visitorTimer = KSUtil.getVisitorTime();// 访客信息timer
    private SystemAlertDialog alertDialog;
    private Shell shell;

    private ConcurrentHashMap<Long, TdVisitorInfoSubForm> cachedSubForms = new ConcurrentHashMap<Long, TdVisitorInfoSubForm>();

    private Integer limitNum;
    private String lastDialogTime;

    private boolean microEnabled;

    private static int idleSeconds = 1;
    private ScheduledExecutorService timeoutExecutor = null;

    private TimerTask cleanupTask;
    private Timer cleanupTimer;
    private TimerTask idleTask;

    private int freeSeconds;
    private int freeSeconds2;

    private boolean jobSheetEnabled;

    private boolean sdkEnabled;

    private boolean changeMyStatusEnabled;

    private int changeMyStatusTimes;

    private boolean changeDV2WEnabled;

    private int changeDV2WTimes;

    private boolean statusSwitched = false;

    private SocketCtrl() {
        super();
        // Feature flags are read once when the singleton is built. sdkEnabled is always true.
        microEnabled = localMemoryService.hasIncrement(IncrementServices.AF_MXCS.name());
        jobSheetEnabled = localMemoryService.hasIncrement(IncrementServices.AF_JOBSHEET.name());

        sdkEnabled = true;
    }

    public static SocketCtrl getInstance() {
        // The second null check under the lock stops two threads that both saw null from each
        // building an instance.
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
    WinUser.HHOOK keyboardHook;
    LowLevelMouseProc mouseProc;
    WinUser.LowLevelKeyboardProc keyboardProc;

    private boolean hooksInstalled = false;

    private BaseCsLoginForm2 loginForm = null;

    private int failCount = 0;

    private static int loginRetryCount;

    private List<String> pendingRecIds = new ArrayList<String>();

    private static boolean flagB = false;

    private int retryTimes;

    private Map<Long, Long> recIdTimes = new ConcurrentHashMap<Long, Long>();

    private ConcurrentHashMap<Long,ISchedulingRule> jobRules=new ConcurrentHashMap<Long,ISchedulingRule>();

    private Long lastPopupTime=null;//流失提醒窗口序列化标记

    private Integer lastOnlineStatus;

    private Runnable pendingRunnable;

    private Date lastRefreshTime;

    /**
     * 刷新最后对话时间（用于重连的时间）
     */
    public void refreshLastDialogTime() {
        Job job = new Job("setLastDialogTime") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Runs off the UI thread. On failure the previous lastDialogTime is kept.
                    lastDialogTime = localDBService.queryLastDialogTime(null);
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
        BaseCustInfoForm customer = mainCtrl.myInfo();
        Integer baseCustomerId = null;
        if (customer!=null)
            baseCustomerId = customer.getBaseCustomerId();
        // The new exception exists only to record the call stack in the log.
        ErrorUtil.errorLog("登录Socket服务器失败 errorCode: " + errorCode + " appStatus:" + mainCtrl.isAppRunning() + " customerId:" + baseCustomerId, new RuntimeException());

        if (mainCtrl.isAppRunning()) {
            try{
                // An empty code means the socket check failed without a server reason. The client
                // resets its state and reconnects after a 5-second sleep, and that sleep blocks
                // the calling thread.
                if (KSUtil.isEmpty(errorCode)) {
                    Thread.sleep(5 * 1000);//Socket登录验证失败后，重新验证
                    MainClient mainClient = MainClient.getInstance();
                    mainClient.setState(0);
                    mainClient.reconnect(1, "登录Socket服务器失败 loginSocketServerFail");
                } else {
                    // A server code shows a fixed message (9402) and resets the login on the UI
                    // thread.
                    KSPromptDialog.showErrorMessageDefault(mainCtrl.getShell(), Messages.getErrString("9402"));
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            mainCtrl.resetLogin();
                        }
                    });
                }
            }catch (Exception e) {
                PrintInfoUtil.print("Socket登录验证失败后，重新验证",new ClientException(9600, e));
            }
        }
        else {// 没有界面打开
            // With no main UI running, all work runs on the display thread. The message uses the
            // server code, or 9401 when the code is empty.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    ProcessUtil.removeServeInfo();
                    PrintInfoUtil.print("Socket登录验证失败后界面没有打开", new RuntimeException(errorCode));
                    KSPromptDialog.showErrorMessageDefault(mainCtrl.getShell(), Messages.getErrString(KSUtil.isEmpty(errorCode) ? "9401" : errorCode));
                    mainCtrl.resetLogin();
                }
            });
        }
    }

    /**
     * 登录成功后的处理：首次登录时初始化数据，否则按重连处理
     * @throws Exception
     */
    public void handleLogin(Date lastLoginTime, String code,Integer statusId) throws Exception {
    	mainCtrl.setLastLoginTime(lastLoginTime);
        long currentTime = System.currentTimeMillis();
        long differSeconds;
        if (lastLoginTime == null) {
            differSeconds = 0L;
        } else {
            // Positive when the server clock is ahead of the local one. A server time 30,000 ms
            // past local gives 30. A null login time counts as no offset.
            differSeconds = (lastLoginTime.getTime() - currentTime) / 1000;
        }

        myDao.setDifferSeconds(differSeconds);
        Httptools.initValidateString(code, getLoginName(),getCompId());

        BaseCustInfoForm customer = localMemoryService.getCurrentCustomer();
        if (customer!=null){
            if (customer instanceof PcCustomerInfo) {
                PcCustomerInfo info = (PcCustomerInfo)customer;
                info.setLoginCode(code);
            } else if (customer instanceof McCustInfoForm) {
                McCustInfoForm info = (McCustInfoForm)customer;
                info.setLoginCode(code);
            }
            // The company id and login name are joined with "§".
            ProcessUtil.updateServerInfo(customer.getBaseCompId() + "§" + customer.getBaseLoginName());
        }

        // 第一次初始登录成功和重连成功的做分别处理
        if (!mainCtrl.isAppRunning()) {
            // Stores the local clock at login, not the server's login time.
            myDao.saveBaseConfigValue("LAST_LOGINTIME", (currentTime) + "");
            initState=false;
            downloadVisitorInfo(lastLoginTime);
            initAfterLogin();
            mainCtrl.setReady(true);
        } else {
            // The static retry counter is cleared only on a successful reconnect.
            loginRetryCount = 0;
            initState=false;
            onReconnected(lastLoginTime, statusId);
        }
    }

    /**
     * 登录成功，初始化数据和界面
     */
    private void initAfterLogin() {
        initLocalCaches();// 初始化本地缓存数据
        initPermissions();
        EteSysCtrl.getInstance().startSdk();

        refreshMainPanel("");
        RobotHostingCtrl.getInstance().loadRobotChatGptConfig();
    }

    /**
     * 首次登录成功后，加载访客信息并启动各项任务
     * @param  loginTime 登录时间
     */
    public void downloadVisitorInfo(Date loginTime) {

        PrintInfoUtil.print("首次登录成功后开始下载访客信息");
        // One try covers every step, so a failure in any step skips all the steps after it. This
        // includes loading dialogs, timers and the status bar.
        try{
            initPersonalInfo();// 初始化个人信息
            int loginStatus = myDao.getIntBaseValue("loginStatus");

            // A stored status below 1 is raised to 1 before it is applied.
            if(loginStatus < 1){
                loginStatus = 1;
            }

            changeOnlineStatus(loginStatus);

            loadSystemConfig();

            loadLoginInfo();
            loadVisitorInfo(true, loginTime);

            // 初始化主界面  
            mainCtrl.getMainPanel().initView();
            // 判断是否有未处理的留言
            queryUnprogressingLeaveWords(true);
            // 判断是否有当天的预约
            queryTodayAppoints();

            // 到期剩余天数提醒
            warnRemainingDays();

            // 检查新版本
            checkNewVersion();

            placeholder();

            startIdleMonitor();
            queryScheduleReminder();//获取当天排班情况

            emptyHook();
            scheduleMissDialog();
            scheduleFreePhoneRemind();
            scheduleAutoJobWork();

            mainCtrl.loadDialogs();
            mainCtrl.loadSubForms();
            mainCtrl.loadCustomers();
            mainCtrl.loadNews();

            startSyncTimers();
            loadTodayData();
            initOnlineStatus();
            refreshAllLists(null);
            initStatusBar();
            RobotHostingCtrl.getInstance().loadHostingConfigs();
            mainShell.getStatusBar().initData();
        }catch(Exception exception){
            PrintInfoUtil.print("首次登录成功后下载访客信息出错！",exception);
        }
    }

    private void queryScheduleReminder() {
        Job job = new Job("autoSchedulingReminder") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    KsMessage response = (KsMessage) Httptools.requestCoreJson("login_scheduling_reminder", null,Map.class);
                    // Only response code 8 is accepted. Any other code is raised as a
                    // ServerException and only logged.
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
        // Delayed 30,020 ms so the reminder comes after the other login prompts.
        job.schedule(30 * 1000 + 20);
    }

    /**
     * 初始化个人信息
     */
    public void initPersonalInfo() {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                try{
                    KSVerShell shell = mainCtrl.getShell();
                    PrintInfoUtil.print("=====初始化个人信息======: " + shell);
                    // The shell type decides which widget receives the user's info. This runs on
                    // the display thread because it touches widgets.
                    if (shell instanceof MainShell) {
                        ((MainShell)shell).getToolBar().setVisitorInfo(myInfo());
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
        try{
            int pendingCount = localDBService.countPending(0);
            int microCount = 0;
            if (microEnabled) {
                microCount = localMicroIml.countPending(0);
            }
            int sdkCount=0;
            if (sdkEnabled) {
                sdkCount = LocalDBSDKImpl.getInstance().countTimeoutMessages(0L);
            }
            // Sums ordinary, micro and SDK pending counts. A kind whose feature flag is off counts
            // as zero.
            if (pendingCount + microCount + sdkCount == 0) {
                return false;
            }
            return true;
        } catch(Exception e) {
            // An unreadable count is treated as pending so the timeout check still runs.
            return true;
        }
    }

    /**
     * 加入给客服发送的消息给访客的超时检测
     */
    private void startTimeoutCheck() {
        // The executor is created at most once and never replaced. The timeout, tolerance and show
        // flag are read only on this first start, so later config changes do not reach the running
        // task.
        if (timeoutExecutor != null) {
            return;
        }

        final int timeOutSeconds = KSUtil.getInt(MainClient.getCsConfig().getMsgCTVTimeOutSeconds());//客服发送需要多少秒超时
        final int tolSeconds = KSUtil.getInt(MainClient.getCsConfig().getMsgCTVTimeOutSecondsTol());
        final boolean showEnabled = KSUtil.isTrue(MainClient.getCsConfig().getMsgCTVTimeOutShowEnabled());//是否显示

        if (timeoutExecutor == null) {
            timeoutExecutor = Executors.newSingleThreadScheduledExecutor();

            timeoutExecutor.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    // Long idle periods are not checked. The limit compares against the counter
                    // raised below, not against real user idleness.
                    if(idleSeconds > 70){  // 空闲时间过长时不检测
                        return;
                    }
                    String differSeconds = ResourceInterface.myDao.getDifferSeconds();
                    // Local timeout minus the server clock offset. A 60-second timeout with an
                    // offset of "30" gives 30. Long.parseLong sits outside any try, and an
                    // exception thrown from a scheduleAtFixedRate task cancels all of its later
                    // runs.
                    long realSeconds = (long) NumberUtils.defaultValue(timeOutSeconds, 0) - Long.parseLong(differSeconds);

                    if (!hasPendingMessages()) {
                        return;
                    }
                    try {
                        MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
                        PrintInfoUtil.printTask("登录成功 检查客服发送给访客的消息是否超时任务 idleSeconds:" + idleSeconds +"  tolSeconds:"+tolSeconds+" timeOutSeconds:" + timeOutSeconds +"  realSeconds:"+ realSeconds +"  showEnabled:"+showEnabled);
                        if (messageCtrl != null) {
                            messageCtrl.checkSendTimeout(timeOutSeconds,tolSeconds,showEnabled,differSeconds,realSeconds);
                            // The counter only grows here, so checks stop once it passes 70 until
                            // setIdleSeconds(1) resets it. With a 30-second timeout it goes 1, 31,
                            // 61, 91, so three checks run and the fourth is skipped.
                            idleSeconds = idleSeconds+timeOutSeconds;  //数字会越来越大
                        }
                    } catch (Exception e) {
                        PrintInfoUtil.print("检测客服发送消息给访客的超时信息",e);
                    }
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
        // The sweep is started only when called with at least one cached entry, and only once.
        // Later calls with entries do nothing.
        if (cachedSubForms.size() < 1 || cleanupTask != null) {
            return;
        }
        cleanupTask = new TimerTask() {
            public void run() {
                try{
                    //遍历删除
                    Iterator<Map.Entry<Long, TdVisitorInfoSubForm>> iter = cachedSubForms.entrySet().iterator(); 
                    while (iter.hasNext()) { 
                        Map.Entry<Long, TdVisitorInfoSubForm> entry = iter.next(); 
                        TdVisitorInfoSubForm subForm = entry.getValue();
                        final long trsnNowTime = 6000000L;   // 100分钟
                        Date sendTime = subForm.getSendTime();
                        // An entry with no send time is stamped now, so it is dropped about 100
                        // minutes after the sweep first sees it.
                        if(sendTime == null){
                            subForm.setSendTime(new Date());
                        }else{
                            long disTime = System.currentTimeMillis() - sendTime.getTime();
                            // Math.abs also drops entries whose send time lies more than 100
                            // minutes in the future.
                            if(Math.abs(disTime) > trsnNowTime){
                                // Removing from a ConcurrentHashMap while iterating is allowed.
                                // Its iterator is weakly consistent and throws no
                                // ConcurrentModificationException.
                                cachedSubForms.remove(entry.getKey()); 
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

    public void setIdleSeconds(int seconds) {
        idleSeconds = seconds;
        // Only a reset to exactly 1 tries to start the timeout check. Every call after the first
        // returns at once inside startTimeoutCheck.
        if (idleSeconds == 1) startTimeoutCheck();
    }

    /**
     * 查找未处理的留言数
     */
    public void queryUnprogressingLeaveWords(final boolean isAsync) {
        if(!localMemoryService.hasPrivilege(Privileges.RE_OCLEAVEWORD_QUERY.name())){
            return;
        }
        Job job = new Job("autoQueryUnProgressingLeaveWords") {
            protected IStatus run(IProgressMonitor monitor) {
                PrintInfoUtil.printTask("登录成功 自动查找未处理的留言数");
                try{
                    final int count;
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
                    
                    if (count > 0) {
                        String promptString = KSUtil.getPromptingString(Messages.leaveword_prompt2,count + "");
                        if (isAsync) showAlert("p_ul",promptString);
                    }
                    // The job runs on a worker thread, so widget updates go through the display
                    // thread. The count is final so the Runnable can capture it.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            try{
                                if(mainShell instanceof MainShell){
                                    ((MainShell)mainShell).getToolBar().setUnreadCount(count);
                                }else if(mainShell instanceof DirsirMainShell){
                                    ((DirsirMainShell)mainShell).setPanelIndex(count);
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
        // The async call waits 10 seconds and may alert. The sync call runs at once and only
        // updates the unread count.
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
        // The value is 0 when AF_EC_NOCARD is present. Appointments are then checked only when
        // that increment is absent, medical appointments are enabled, and the query privilege is
        // held.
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
        final Integer remainDays = localMemoryService.getRemainingDays();
        // Warns only at 10 days or fewer, which includes zero and negative values. A null value
        // means there is no warning.
        if(remainDays == null || remainDays > 10){
            return;
        }
        Job job = new Job("autoWarningRemainDay") {
            protected IStatus run(IProgressMonitor monitor) {
                PrintInfoUtil.print("登录成功 自动提醒到期剩余天数 " + remainDays);
                try {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            String datestr = KSUtil.getString(localMemoryService.getExpireDateText());
                            new SystemRenewMessage(mainShell,remainDays,datestr).open();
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
        boolean allowed = myDao.getBooleanConfigValue("a_up_e");
        if(!allowed){
            return;
        }
        OnlineCsVersionForm form = localMemoryService.getVersionForm();
        if (form == null){
            return;
        }

        final Integer versionRespType = form.getVersionRespType();//是否提示更新
        final String versionName = form.getVersionName();//版本号
        final Date expireDate = form.getExpireDate();
        int dateCompare = 0;
        if(expireDate != null){
            dateCompare = KSUtil.compareDate(expireDate);
        }

        //已提醒过该版本且不在到期提醒期间
        if(KSUtil.getBoolean(myDao.getBaseConfigValue("d_nv_n_e")) && myDao.getBaseConfigValue("d_nv_n_v").equals(versionName) && dateCompare <= 0){
            return;
        }

        Job job = new Job("autoNewVersion") {
            protected IStatus run(IProgressMonitor monitor) {
                PrintInfoUtil.printTask("登录成功 自动提醒新版本");
                try {
                    int ltDay = KSUtil.compareDate(expireDate);
                    // Zero or fewer days gives the new-version text. A positive value gives the
                    // will-expire text with that number of days.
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
        // The job is scheduled only when the response type is 2. Any other type creates the job
        // but never runs it.
        if(versionRespType != null && versionRespType.equals(2)){
            job.schedule(15 * 1000);
        }
    }

    public void placeholder() {
    }
}
