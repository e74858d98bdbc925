/*
 * Central singleton controller for the customer-service desktop client. startApp builds the SWT
 * display, reads the configuration, chooses one of two main-window types, runs the login flow and
 * then hands control to the shell. After login, initControllers builds the per-feature controllers
 * that the getters return, and releaseControllers clears them again. Most network and file work
 * runs in Eclipse Jobs off the UI thread, and results come back through Display.asyncExec or
 * KsCommCommand callbacks; a server reply counts as success only when its code is 8. Exit is a
 * background Job that tears down sockets, caches and shells before ending the process, and restart
 * launches a fresh process with login arguments.
 */
package cn.jalsavel.main;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.EmailCtrl;
import cn.jalsavel.cs.controller.ShieldVisitorCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.UpdateVersionCtrl;
import cn.jalsavel.cs.controller.maintool.ColleagueHistoryRecordCtrl;
import cn.jalsavel.cs.controller.maintool.OrderManageCtrl;
import cn.jalsavel.cs.controller.maintool.RecentVisitorsCtrl;
import cn.jalsavel.cs.controller.maintool.RobotKnowledgeCtrl;
import cn.jalsavel.cs.controller.maintool.VIPMemberManageCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorLeaveWordCtrl;
import cn.jalsavel.cs.controller.setup.AutoResponseCtrl;
import cn.jalsavel.cs.controller.setup.CustomInviteCtrl;
import cn.jalsavel.cs.controller.setup.MonitorCtrl;
import cn.jalsavel.cs.controller.setup.PushUrlCtrl;
import cn.jalsavel.cs.maintool.ColleagueHistoryRecordShell;
import cn.jalsavel.cs.maintool.RecentVisitors;
import cn.jalsavel.cs.maintool.VIPMemberManage;
import cn.jalsavel.cs.micro.KSMicroImageUtil;
import cn.jalsavel.cs.setup.industrial.IndustrialShell;
import cn.jalsavel.cs.statistics.FreePhoneShell;
import cn.jalsavel.cs.statistics.KSFlowInto;
import cn.jalsavel.cs.ui.KSCommonShell;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.InternetUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.cs.util.RegistUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.enums.UserSafeType;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.ConsoleShell;
import cn.jalsavel.frame.widgets.KSConfirm2015;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.main.dialoglist.VTree.KTreeColorRegistry;
import cn.jalsavel.main.login.LoginCtrl;
import cn.jalsavel.main.login.LoginShell2016;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.main.status.FeedbackShell;
import cn.jalsavel.main.status.MarketingSet;
import cn.jalsavel.main.status.SystemTray;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.impl.LocalDBServiceImpl;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcMarketingIndexForm;
import cn.jalsavel.web.form.commoncfg.CcPreviewMgrForm;
import cn.jalsavel.web.form.generalmanage.GmBusinessLinkForm;
import cn.jalsavel.web.form.generalmanage.GmCsErrorIpSourceForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCsFeedbackForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.share.McCustomerSafeInfoForm;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.OutputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.lang.StringUtils;
import org.cef.CefApp;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.KSDisplay;
import org.eclipse.swt.widgets.Shell;

/**
 * 主窗口的控制器
 */
public class MainCtrl extends MainPantCtrl {

	// Objects read from the server (HTTP replies flagged "object", the socket's ObjectDecoder) and
	// from the client's own data files are the program's forms and JDK types; other classes are refused.
	static {
		// The filter is JVM-wide: it covers every ObjectInputStream that has no filter of its own,
		// and the JDK allows it to be set only once, so a second setSerialFilter call anywhere
		// throws IllegalStateException. Patterns are tried left to right, so the final !* rejects
		// only classes that the two package patterns did not already accept.
		ObjectInputFilter.Config.setSerialFilter(ObjectInputFilter.Config.createFilter("cn.jalsavel.**;java.**;!*"));
	}

	/**
	 * Created eagerly when the class loads. Static initializers run in source order, so the serial
	 * filter above is already in place before this constructor runs; getInstance always returns
	 * this one object.
	 */
	private static MainCtrl instance = new MainCtrl();
	/**
	 * Read and written only through isExiting and setExiting; no method in this class sets it
	 * itself.
	 */
	private boolean exiting = false;
	/** 登录后的初始化已完成，之后的socket登录为重连 */
	private volatile boolean ready = false;

	private ConsoleShell consoleShell;
	private ShortcutCtrl shortcutCtrl;
	private ShieldVisitorCtrl shieldVisitorCtrl;
	private OrderManageCtrl orderManageCtrl;
	private DialogListCtrl dialogListCtrl;
	private VisitorCardCtrl visitorCardCtrl;
	private EmailCtrl emailCtrl;
	private AutoResponseCtrl autoResponseCtrl;
	private VisitorLeaveWordCtrl visitorLeaveWordCtrl;
	private VisitorHistoryRecordCtrl visitorHistoryRecordCtrl;
	private MonitorCtrl monitorCtrl;
	private CustomInviteCtrl customInviteCtrl;
	/**
	 * Tick counter for the current shake. It is reset to 0 when a shake is scheduled, and the
	 * shake stops on the 21st tick, once the count passes 20.
	 */
	private int shakeCount = 0;
	/**
	 * Fetched from KSUtil.getVisitorTime on the first shake and reused afterwards; every shake
	 * task runs on this timer.
	 */
	private Timer visitorTimer;
	/**
	 * Window position captured on the UI thread before shaking starts. Each tick offsets the
	 * window from this point, and the last tick moves it back here.
	 */
	private Point windowOrigin;
	/**
	 * Identity token for the shake Job family. belongsTo matches only this object, which lets
	 * shakeWindow cancel pending shake Jobs through the job manager.
	 */
	private final Object jobFamily = new Object();
	/**
	 * The most recently scheduled shake task, kept so that the next call can cancel it. It is
	 * written from a Job thread and read on the calling thread.
	 */
	private volatile TimerTask shakeTask;
	private UpdateVersionCtrl updateVersionCtrl;
	private String sessionToken;
	/**
	 * Appended as the si query parameter to the browser links this class opens; it is set only
	 * through setSiteId.
	 */
	private Integer siteId;
	private ColleagueHistoryRecordShell colleagueHistoryRecordShell;

	public static MainCtrl getInstance() {
		return instance;
	}

	private Boolean pendingFlag ;

	/**
	 * The console window is created again only if it was never made or has been closed. After that
	 * it is restored and opened, so repeated calls reuse one live ConsoleShell whose parent is the
	 * current main shell.
	 */
	public void showConsole() {
		if(consoleShell == null || consoleShell.isDisposed()) {
			consoleShell = new ConsoleShell(currentShell);
		}
		consoleShell.setMinimized(false);
		consoleShell.open();
	}

	public ConsoleShell getConsoleShell() {
		return consoleShell;
	}

	/**启动程序**/
	public void startApp(String[] args) {
		// In console mode a KSDisplay is built with DeviceData.tracking turned on, which makes SWT
		// track the graphics resources it allocates.
		if (KS.isconoleShow) {//控制台启动
			DeviceData data = new DeviceData ();
			data.tracking = true;
			display = new KSDisplay(data);
		} else {//普通启动
			display = new Display();
		}

		//加载配置文件
		boolean needLongin=initConfig();

		// The window variant comes from the mainver config value, which initConfig has just
		// loaded. An empty value or MEDICAL builds MainShell, and DIRSIR builds DirsirMainShell.
		// Any other non-empty value builds neither and leaves currentShell as it was.
		String MainVer = myDao.getBaseConfigValue("mainver");
		if (!"".equals(MainVer) && !PcConstant.KSMIANVER.MEDICAL.name().equals(MainVer)) {
			if(PcConstant.KSMIANVER.DIRSIR.name().equals(MainVer)) {//党政版界面
				dirsirMainShell= new DirsirMainShell(display, SWT.NONE);
				// The width is checked against the display's client area. Anything wider than 1024
				// px gets the 1062x720 size, and anything else gets 1000x740.
				if(display.getClientArea().width>1024){
					dirsirMainShell.setSize(1062, 720);
				}else{
					dirsirMainShell.setSize(1000, 740);
				}
				currentShell = dirsirMainShell;
			}
		}else{//医疗主界面
			mainShell= new MainShell(display, 8);
			// Screens at least 1074 px wide get a 1074x740 window; narrower ones fall back to
			// 1000x740.
			if(display.getClientArea().width>=1074){
				mainShell.setSize(1074, 740);
			}else{
				mainShell.setSize(1000, 740);
			}
			currentShell = mainShell;
		}
		/**登录窗口**/
		if(needLongin){
			LoginCtrl loginCtrl = new LoginCtrl(this);
			LoginShell2016 loginShell = new LoginShell2016(currentShell,8,loginCtrl);
			loginShell.initShell();//初始化登录
			loginCtrl.downloadLogoImage(loginShell);
			loginShell.applyStartupArgs(args);
			applyProxySettings();
			deleteOldCaptures();
			deleteTestLogs();
			deleteOldLogs(FileUtil.getLogsPath(),15);
		}
		// Guarded because currentShell can be null or already disposed, for example when mainver
		// names neither variant.
		if(currentShell != null && !currentShell.isDisposed()){
			currentShell.sleepShell(display, currentShell);
		}
	}
	/**设置代理**/
	public void applyProxySettings() {
		// Any proxy left from an earlier call is removed first, so a type that matches none of the
		// three branches leaves the client with no proxy.
		KSUtil.removeProxy();
		String proxyType=this.myDao.getBaseConfigValue(PcConstant.KS_NETSET.TYPE.getName());
		PrintInfoUtil.printTask("代理设置 proxyType:" + proxyType);
		// HTTP uses the stored host, port, user, password and domain. SOCKS5 below reads the same
		// fields except domain and passes an empty domain.
		if(PcConstant.KS_NETSETTYPE.HTTP.name().equals(proxyType)){
			String ip=this.myDao.getBaseConfigValue(PcConstant.KS_NETSET.IP.getName());
			String port=this.myDao.getBaseConfigValue(PcConstant.KS_NETSET.PORT.getName());
			String name=this.myDao.getBaseConfigValue(PcConstant.KS_NETSET.NAME.getName());
			String pwd=this.myDao.getBaseConfigValue(PcConstant.KS_NETSET.PWD.getName());
			String domain=this.myDao.getBaseConfigValue(PcConstant.KS_NETSET.DOMAIN.getName());
			KSUtil.setProxy(Proxy.Type.HTTP.name(), ip, KSUtil.getInt(port), name, pwd, domain);
		}
		else if(PcConstant.KS_NETSETTYPE.SOCKS5.name().equals(proxyType)){
			String ip=this.myDao.getBaseConfigValue(PcConstant.KS_NETSET.IP.getName());
			String port=this.myDao.getBaseConfigValue(PcConstant.KS_NETSET.PORT.getName());
			String name=this.myDao.getBaseConfigValue(PcConstant.KS_NETSET.NAME.getName());
			String pwd=this.myDao.getBaseConfigValue(PcConstant.KS_NETSET.PWD.getName());
			KSUtil.setProxy(Proxy.Type.SOCKS.name(), ip, KSUtil.getInt(port), name, pwd,"");
		}
		else if(PcConstant.KS_NETSETTYPE.BROWSER.name().equals(proxyType)){
			// BROWSER mode reads the system proxy map. A socks entry of the form host:port wins.
			// The http entry is tried only when socks is empty or does not split into exactly two
			// parts on the colon. For example, socks "host:1080" gives SOCKS on 1080, while socks
			// "bad" with http "proxy:8080" gives HTTP on 8080.
			Map<String,String> map = InternetUtil.getProxyInfo();
			if (map != null) {
				String socks = map.get("socks");
				String http = map.get("http");
				if (KSUtil.isNotEmpty(socks)) {//Socks代理
					List<String> list = KSUtil.string2ListString(socks, ":");
					if (list.size() == 2) {
						// Integer.valueOf throws NumberFormatException on a non-numeric port.
						// Nothing here catches it, so it reaches the caller.
						KSUtil.setProxy(Proxy.Type.SOCKS.name(), list.get(0), Integer.valueOf(list.get(1)),"", "","");
					} else if (KSUtil.isNotEmpty(http)) {//http代理
						List<String> httpList = KSUtil.string2ListString(http, ":");
						if (httpList.size() == 2) {
							KSUtil.setProxy(Proxy.Type.HTTP.name(), httpList.get(0),Integer.valueOf(httpList.get(1)),"", "","");
						}
					}
				} else if (KSUtil.isNotEmpty(http)) {//http代理
					List<String> list = KSUtil.string2ListString(http, ":");
					if (list.size() == 2) {
						KSUtil.setProxy(Proxy.Type.HTTP.name(), list.get(0),Integer.valueOf(list.get(1)),"", "","");
					}
				}
			}
		}
	}

	public void onInitDone() {
		// Only starts the background account-safety check.
		checkAccountSafety();
	}

	public void initControllers() {
		// currentShell must already exist, because the shortcut controller is bound to the shell's
		// KSShortcut. messageCtrl is created first, and refreshVisitorState runs only after the
		// other controllers exist. dialogListCtrl is not built here; it arrives through
		// setDialogListCtrl.
		messageCtrl = new MessageCtrl();// 1.初始化消息Ctrl
		shieldVisitorCtrl = new ShieldVisitorCtrl();// 2.初始化黑名单Ctrl
		orderManageCtrl = new OrderManageCtrl();// 3.初始化订单信息Ctrl
		KSShortcut ksShortcut = currentShell.getKsShortcut();
		shortcutCtrl = new ShortcutCtrl(ksShortcut);// 4.初始快捷回复Ctrl
		ksShortcut.bindShortcut(shortcutCtrl);
		visitorCardCtrl = new VisitorCardCtrl();// 5.初始访客详情Ctrl
		emailCtrl = new EmailCtrl();// 6.初始邮件信息Ctrl
		visitorLeaveWordCtrl = new VisitorLeaveWordCtrl();// 7.初始访客留言Ctrl
		visitorHistoryRecordCtrl = new VisitorHistoryRecordCtrl();// 8.初始历史访客Ctrl
		autoResponseCtrl = new AutoResponseCtrl();
		monitorCtrl= new MonitorCtrl();//监控配置
		customInviteCtrl= new CustomInviteCtrl();
		messageCtrl.refreshVisitorState();

		pushUrlCtrl = new PushUrlCtrl();
	}

	/**
	 * Brings the main window to the front and jiggles it. A UI runnable raises the window and
	 * records its origin. After an 800 ms Job delay, a timer task moves the window by small random
	 * offsets every 30 ms, then restores the origin after 20 ticks.
	 */
	public void shakeWindow() {
		if(visitorTimer == null) {
			visitorTimer = KSUtil.getVisitorTime();
		}
		// purge drops cancelled tasks from the shared timer's queue, so repeated shakes do not
		// pile up dead entries.
		visitorTimer.purge();

		if(KS.isconoleShow) {
			PrintInfoUtil.testPrintStackS(Thread.currentThread());
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				currentShell.open();
				currentShell.setActive();
				// Setting the window topmost (-1) and then back to not-topmost (-2) pulls it above
				// other windows without leaving it pinned on top. Its origin is read between the
				// two calls.
				OS.SetWindowPos(currentShell.handle, -1, currentShell.getLocation().x, currentShell.getLocation().y, currentShell .getBounds().width, currentShell.getBounds().height, 0);
				Rectangle bounds = currentShell.getBounds();
				windowOrigin = new Point(bounds.x,bounds.y);
				OS.SetWindowPos(currentShell.handle, -2, currentShell.getLocation().x, currentShell.getLocation().y, currentShell .getBounds().width, currentShell.getBounds().height, 0);
			}
		});

		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {

						try {
							shakeCount++;
							// cancel() here is the enclosing TimerTask's own cancel, reached from
							// the inner Runnable. The window is put back at windowOrigin. If the
							// shell is already disposed, setLocation throws and the catch just
							// returns.
							if(shakeCount>20 || currentShell.isDisposed()) {//最多抖动次数
								cancel();
								try {
									currentShell.setLocation(windowOrigin);
									return;
								} catch (Exception e) {
									return;
								}
							}
							// The offsets from KSUtil.getRD(5) are added to windowOrigin rather
							// than to the current location, so the window wobbles around its start
							// point instead of drifting.
							int seedX = KSUtil.getRD(5);
							int seedY = KSUtil.getRD(5);
							try {
								currentShell.setLocation(windowOrigin.x + seedX, windowOrigin.y + seedY);
							} catch (Exception e) {}
						} catch (Throwable e) {
							PrintInfoUtil.print("抖动窗口",new ClientException(9600, e));
						}
					}
				});
			}
		};

		// Any shake job still waiting, and any shake task still running, from an earlier call is
		// cancelled first, so repeated calls never pile up overlapping shakes. The 800 ms delay gives the UI runnable above time to
		// record windowOrigin before the first tick reads it.
		Job.getJobManager().cancel(jobFamily);
		if(shakeTask != null) { shakeTask.cancel(); }
		Job j = new Job("filtter") {
			protected IStatus run(IProgressMonitor monitor) {
				// The task is recorded and the counter reset inside the Job, just before
				// scheduling. The first tick comes after 10 ms and the rest follow every 30 ms on
				// visitorTimer.
				shakeTask = task;
				shakeCount = 0;
				visitorTimer.schedule(task, 10L, 30L ); //启动任务调度
				return Status.OK_STATUS;
			}
			public boolean belongsTo(Object family) {
				return family == jobFamily;
			}
		};
		j.schedule(800L);
	}

	/**
	 * 提交退出程序
	 */
	public void confirmExit(final String source){
		// The prompt text is the dialog list's configured exit prompt, with the default message
		// used when that is empty. The exit happens only after the user confirms.
		String content = currentShell.getKsDialogList().getStatusPrompt(Messages.statustype_exit);
		if(KSUtil.isEmpty(content))
			content = Messages.statustype_prompt_content;
		KSConfirmDialog confirmDialog = new KSConfirmDialog(currentShell,Messages.statustype_prompt, content);
		confirmDialog.open();
		if (confirmDialog.isConfirmed()) {
			exitApp(source);
		}
	}
	/**退出应用*/
	public void exitApp(final String reason) {
		// Exit runs as a background Job. It suspends the socket client and hides the window first,
		// then arms a 1 s UI timer that ends the process as a fallback. Next it releases image
		// caches, SWT resources and the socket controller, and clears temporary chat records
		// unless message roaming is enabled. It then logs out, disposes every shell on the UI
		// thread and disposes CEF. exitProcess is called at several points, so the process ends
		// whichever step fails.
		Job j = new Job("exit") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					MainClient.getInstance().setSuspended(true);

					final Display currentDisplay = Display.getDefault();
					currentDisplay.asyncExec(new Runnable() {
						@Override
						public void run() {
							if(currentShell != null){
								currentShell.setVisible(false);
								currentShell.timerCaler();
							}
							// This fallback runs on the UI thread one second after the window is
							// hidden, provided the process has not already ended.
							currentDisplay.timerExec(1000, new Runnable() {
								@Override
								public void run() {
									try {
										logExitSource("延时退出 66");
										exitProcess();
									} catch (Exception e) {
									}
								}
							});
						}
					});
					logExitSource("退出的来源 11");
					PrintInfoUtil.closeValidateVisitor();
					KSUtil.visitorTimeCancel();
					ResourceInterface.frameUtil.disposeImageCache();
					ResourceInterface.swtResources.dispose();
					KSMicroImageUtil.getInstance().disposeAll();
					try {
						KTreeColorRegistry.getInstance().dispose();
					} catch (Exception e) {}
					SocketCtrl.getInstance().dispose();
					// Temporary records are kept only when the account has the AF_RO_REC increment
					// service. Otherwise the local temp records of every visitor currently held in
					// memory are deleted.
					boolean status = localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name());
					PrintInfoUtil.printTask("退出整个应用删除本地临时对话记录 是否有消息漫游的增值："+status);
					if(!status){
						List comps = localMemoryService.getVisitorList();
						localDBService.deleteTempRecords(comps);
					}
					SocketCtrl.getInstance().disposeWindows();
					ProcessUtil.removeServeInfo();
					MainClient.getInstance().logout();
					logExitSource("退出的来源 22");
					// syncExec blocks this Job until the UI thread has disposed the tray and every
					// undisposed shell, so the steps below start only after the windows are gone.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							try {
								if(currentShell != null){
									SystemTray systemTray = currentShell.getSystemTray();
									if(systemTray != null)
										systemTray.disposeTray();

									Shell[] shells = currentShell.getDisplay().getShells();
									if(shells != null && shells.length > 0) {
										for(Shell w : shells) {
											if(w != null && !w.isDisposed())
												w.getShell().dispose();
										}
									}
								}
								logExitSource("退出的来源 33");
								exitProcess();
							} catch (Throwable e) {
								PrintInfoUtil.print("退出系统 11",e);
								try {
									exitProcess();
								} catch (Exception e1) {}
							}
						}
					});
					logExitSource("退出的来源 44");
					// CEF is disposed only after the shells have been disposed by the syncExec
					// above.
					CefApp.getInstance().dispose();//清除chome
					if(currentDisplay != null && !currentDisplay.isDisposed()) {
						currentDisplay.isDisposed();
					}
					exitProcess();
				} catch (Exception e) {
					PrintInfoUtil.print("退出系统 22",e);
					logExitSource("退出的来源 55");
					try {
						exitProcess();
					} catch (Exception e1) {}
				}
				return Status.OK_STATUS;
			}

			// Writes an error-log entry tagged with the exit reason, the step marker and, when a
			// user is logged in, the customer and company ids. The RuntimeException only carries
			// the marker and a stack trace; it is never thrown.
			private void logExitSource(String msg) {
				try {
					BaseCustInfoForm info = myInfo();
					StringBuffer sb = new StringBuffer();
					sb.append("退出的来源： ").append(reason) ;
					if(info != null) {
						sb.append("customerid: ").append(info.getBaseCustomerId());
						sb.append(" compid: ").append(info.getBaseCompId());
					}
					ErrorUtil.errorLog(sb.toString(), new RuntimeException(msg));
				} catch (Exception e) {
					PrintInfoUtil.print("记录退出日志", e);
				}
			}

		};
		j.schedule();
	}

	/**
	 * 清理已有的图集
	 */
	private void deleteOldCaptures() {
		// Capture files have all-digit names holding a millisecond timestamp plus .jpeg, such as
		// 1700000000000.jpeg. They are removed once they are older than three days.
		String path = FileUtil.getCapturePath();
		deleteMatchingImages(path,"\\d+\\.jpeg");
	}

	/***
	 * 删除匹配的图集
	 * @param path 检索图集的文件夹
	 * @param p	匹配的正则公式
	 */
	public void deleteMatchingImages(final String path,final String p){
		// Cutoff in epoch seconds: now minus 259,200 s (3 × 24 × 3600). A file is selected when
		// the number before its first dot, divided by 1000, falls below this cutoff.
		final long days = System.currentTimeMillis() / 1000 - 3 * 3600 * 24;// 最多3天，已经多余3天的删掉
		Job Ft = new Job("delImg") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					File dir = new File(path);
					if (dir.exists() && dir.isDirectory()) {
						File[] list = dir.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								if (name.matches(p)) {
									// Only names matching the regex get this far, so array[0] is
									// all digits. A digit run too long for a long makes
									// Long.valueOf throw; the Job's catch logs it and ends that
									// pass.
									String[] array = name.split("\\.");
									Long time = Long.valueOf(array[0]) / 1000;
									return time < days;
								} else {
									return false;
								}
							}
						});
						for (File file : list) {
							file.delete();
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("删除临时图片", e);
				}
				return Status.OK_STATUS;
			}
		};
		Ft.schedule();
	}

	/***
	 * 退出系统后操作
	 * @throws Exception
	 */
	private void exitProcess() throws Exception{
		if(display != null && !display.isDisposed()){
			display.isDisposed();
		}
		// Every exit path in exitApp ends up here, and System.exit ends the JVM with status 0.
		System.exit(0);
		int pid = ProcessUtil.getPid();
		SystemProcess.processClose(pid, "OnlineCS.exe");
		SystemProcess.processClose(pid, "OnlineCS.exe");
	}
	/**
	 * 收集目录下名称包含指定字符串的文件和文件夹
	 * @return 收集到的文件总长度
	 */
	final long collectFilesMatching(List<File> files,final String path,final String p) {
		// Adds every direct child of path, file or folder, whose name contains p, and returns the
		// sum of File.length() over them. For a folder, File.length() does not count its contents.
		// A missing or unreadable path gives a null listing, which adds nothing and returns 0. For
		// example, p "1105" matches both 1105.cdb and a folder named 1105_card.
		long byteTotal=0;
		File[] list = new File(path).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name=file.getName();
				if (file.isFile()&&name.contains(p)) {
					return true;
				}else if(file.isDirectory()){
					if(name.contains(p)){
						return true;
					}
				}
				return false;
			}
		});
		if(list != null) {
			for(File file : list) {
				byteTotal+=file.length();
				files.add(file);
			}
		}
		return byteTotal;
	}


	/**
	 * 收集客服数据目录下要备份的文件和文件夹：名称不含当天日期，且在本次登录(time)之前修改过
	 */
	private void collectBackupFiles(List<File> files, String path, final String today, final long time) {
		// time is compared with File.lastModified, so it must be in epoch milliseconds. A missing
		// folder yields a null listing and adds nothing.
		File[] list = new File(path).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return !file.getName().contains(today) && file.lastModified() < time;
			}
		});
		if(list != null) {
			for(File file : list) {
				files.add(file);
			}
		}
	}

	/**
	 * 备份当前用户数据
	 */
	public void backupUserData(final BaseCustInfoForm cust, final long time) {
		// The backup runs in a Job. When cust is null, the currently logged-in user is used, and
		// with no user at all nothing is backed up.
		Job j = new Job("backupUserData") {
			protected IStatus run(IProgressMonitor monitor) {
				List<File> delFolder = new ArrayList<File>();
				File files = null;
				boolean backedUp = false;
				try{
					BaseCustInfoForm currCust = cust;
					if(currCust == null) {
						currCust = myInfo();
					}
					String dbPath = FileUtil.getDBPath();
					if(currCust != null) {
						String compPath = dbPath + "/" + currCust.getBaseCompId();
						// Per-user data lives under <db>/<compId>/<customerId+1100>. For example,
						// customer 5 in company 42 uses folder 42/1105, and its backup goes to
						// 42/back/1105_<yyyyMMddHHmmss>.zip.
						Integer custId = currCust.getBaseCustomerId()+1100;
						//备份的数据存到备份文件夹
						StringBuffer sb = new StringBuffer();
						sb.append(compPath).append("/").append("back").append("/");
						if(custId != null){
							sb.append(custId).append("_");
						}
						sb.append(KSUtil.getNewDateFormat(new Date(), "yyyyMMddHHmmss")).append(".zip");
						// The zip is created before anything is known to need compressing. An
						// archive still at zero bytes is deleted both right after compression and
						// again in finally.
						files=FileUtil.createFile(sb.toString());
						String backPath=compPath+"/back";//备份文件夹

						String custPath= compPath+"/"+custId;
						collectBackupFiles(delFolder, custPath, KSUtil.dateToString(new Date()), time);
						if(delFolder != null && delFolder.size() > 0){
							// backedUp needs compress to report success and the archive to be
							// non-empty; only then are the source files deleted in finally.
							backedUp = FileUtil.compress(delFolder, files) && files.length() > 0;
						}
						if(files.length() < 1) {
							files.delete();
						}
						// Both the back folder and the user folder are pruned of entries untouched
						// for more than 3 days, each in its own Job.
						deleteOldLogs(backPath,3);//删除3天之前备份数据
						deleteOldLogs(custPath,3);//删除3天之前未备份数据
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("备份当前数据", e);
				}finally{
					if(files != null && files.length() < 1) {
						files.delete();
					}
					// The collected source folders are deleted in finally, after compression. They
					// are removed only when the archive was written with content.
					if(backedUp && delFolder.size() > 0){
						for (File file : delFolder) {
							try {
								FileUtil.deletedir(file);
							} catch (Throwable e) {}
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		j.schedule();
	}


	/**删除该文件夹*/
	private void deleteTestLogs() {
		String logPath = FileUtil.getLogsPath()+"/test";
		deleteOldLogs(logPath, 15);
	}

    /**删除该文件路径下的文件**/
	public void deleteOldLogs(final String path,final int daty){
		// Deletes every direct child of path, whether file or folder through FileUtil.deletedir,
		// last modified more than daty days ago. For example, daty 15 gives 1,296,000 s, so
		// anything changed before now minus 15 days is removed. A missing path does nothing.
		Job Ft = new Job("delTestLogs") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					File dir = new File(path);
					long time = daty * 3600 * 24 ;
					long newTime = (System.currentTimeMillis() / 1000) - time;
					PrintInfoUtil.print("  time: " + time+ "  newTime 111 : " + newTime);
					if (dir.exists() && dir.isDirectory()) {
						File[] list = dir.listFiles(new FileFilter() {
							@Override
							public boolean accept(File file) {
								if (file.lastModified() / 1000 < newTime) {
									return true;
								}
								return false;
							}
						});
						// Each deletion has its own guard, so one locked entry does not stop the
						// rest from being removed.
						for (File file : list) {
							try {
								FileUtil.deletedir(file);
							} catch (Throwable e) {
								PrintInfoUtil.print("删除超时时间的文件出错daty："+daty, e);
							}
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("删除临时图片", e);
				}
				return Status.OK_STATUS;
			}
		};
		Ft.schedule();
	}

	/**清除临时数据文件夹*/
	public void deleteTempImagesAsync(final String path, final String p){
		Job Ft = new Job("delImg") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Runs deleteTempDbFiles in a background Job so the caller's thread is not blocked
				// by disk work.
				deleteTempDbFiles(path, p);
				return Status.OK_STATUS;
			}
		};
		Ft.schedule();
	}

	/***
	 * 删除目录下的临时数据库文件，card和his子目录递归处理
	 */
	public void deleteTempDbFiles(final String path, final String p) {
		// The age cutoff is one second before the call.
		final long nTime = System.currentTimeMillis() - 1000;
		try{
			File dir = new File(path);
			if (dir.exists() && dir.isDirectory()) {
				File[] list = dir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						// Entries whose names contain p or .cdb-journal are selected subject to
						// the age test. Entries named card or his are always selected, and when
						// they are folders they are processed recursively with the same p. All
						// other subfolders are left alone.
						if (name.contains(p)|| name.contains(".cdb-journal")) {
							return Long.valueOf(dir.lastModified()) < nTime;
						} else if(dir.isDirectory() && (name.equals("card") || name.equals("his"))){
							return true;
						}else {
							return false;
						}
					}
				});
				for (File file : list) {
					if(file.isDirectory()){
						deleteTempDbFiles(file.getPath(), p);
					}else{
						file.delete();
					}
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print(" 删除临时数据库错误文件", e);
		}
	}

	/***
	 * 重启核心
	 */
	public void restartAuto() {
		restartApp("-isAuto");
	}

	/***
	 * 重启核心
	 */
	public void restartApp(String appType) {
		// The Job-based exit is only scheduled here, not awaited. The new copy of the running
		// executable is launched from the app folder right afterwards, with appType as its first
		// argument. For any appType other than -isAuto, the company id and login name follow.
		String processName = ProcessUtil.getProcessName();
		String appPath = FileUtil.getAppPath() + "/" + processName;
		exitApp("重新登录"+appType);// 退出

		try {
			List<String> commands = new ArrayList<String>();
			commands.add(appPath);
			commands.add(appType);
			if(!"-isAuto".equals(appType)){
				// A logged-in user is needed here. If myInfo returns null, the failure is caught
				// and logged and no new process starts.
				BaseCustInfoForm baseCust = myInfo();
				commands.add(KSUtil.getString(baseCust.getBaseCompId()));
				commands.add(baseCust.getBaseLoginName());
			}

			ProcessBuilder builder = new ProcessBuilder(commands);
			Process tempP = builder.start();
			// The child's three standard streams are closed immediately, because nothing here
			// reads from or writes to the new process.
			InputStream error = tempP.getErrorStream();
			error.close();
			InputStream input = tempP.getInputStream();
			input.close();
			OutputStream out=tempP.getOutputStream();
			out.close();
		} catch (Exception e) {
			PrintInfoUtil.print("注销系统", new ClientException(9600, e));
		}
	}

	/***
	 * 提交退出程序
	 */
	public void confirmLogout() {
		// Logout is carried out as a restart with -isAuto after the user confirms. It uses the
		// same fallback to default prompt text as confirmExit.
		String content = currentShell.getKsDialogList().getStatusPrompt(Messages.statustype_logout);
		if(KSUtil.isEmpty(content))
			content = Messages.statustype_logout_prompt_content;
		KSConfirmDialog confirmDialog = new KSConfirmDialog(currentShell, Messages.statustype_logout_pompt, content);
		confirmDialog.open();
		if (confirmDialog.isConfirmed()) {
			restartAuto();//重启核心，重新登录
		}
	}

	public boolean isExiting() {
		return exiting;
	}

	public void setExiting(boolean exiting) {
		this.exiting = exiting;
	}

	/**
	 * 按客服当前状态刷新托盘菜单的状态项
	 */
	public void refreshStatus() {
		SystemTray systemTray = currentShell.getSystemTray();
		if(systemTray != null && systemTray.getMenu() != null) {
			systemTray.getMenu().refreshStatus();
		}
	}

	/**
	 * 访客的默认头像，取不到访客自己的头像时显示（调用处都传 true,false，两个参数不区分图片）
	 */
	public Image getDefaultImage(boolean first, boolean second) {
		return swtResources.getImage(R.microImg_test46);
	}

	public boolean isAppRunning() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * 按与服务器的时间差校正后的当前时间
	 */
	public Date getSystemDate() {
		// The stored server time difference, converted to a long, is applied in seconds. For
		// example, a difference of 30 gives a Date 30,000 ms ahead of the local clock.
		return new Date(System.currentTimeMillis() + NumberUtils.object2long(myDao.getDifferSeconds()) * 1000);
	}

	/**强制下线提示*/
	public void forceLogout(final String reason) {//添加延时提示
		// After a 5000 ms delay on the UI thread, the window is flashed, the reason is shown in an
		// error dialog, and the app exits with forceLogoutApp plus the reason as the exit source.
		currentShell.getDisplay().timerExec(5000, new Runnable() {
			@Override
			public void run() {
				currentShell.showAndFlashWindow();
				KSPromptDialog.showErrorDetail(currentShell, Messages.err_forceexit, reason, false);
				exitApp("forceLogoutApp"+reason);
			}
		});
	}

	/**
	 * 检查是否有更新
	 */
	public void checkUpdate(OnlineCsVersionForm versionForm) {
		// A null form means asking the server. A Job posts the built-in version and bitness to
		// cs_update and shows the reply on the UI thread. Any failure, including a reply code
		// other than 8, is only logged. A form already in hand is shown directly.
		if(versionForm == null){
			try {
				Job job = new Job("updata") {
					protected IStatus run(IProgressMonitor monitor) {
						try {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("curVersion", "7.09.46");
							params.put("curBit", KS.CURBIT);
							KsMessage returnMessage = (KsMessage) Httptools.requestCore("cs_update", params);
							if (returnMessage.getCode() != 8) {
								throw new ServerException(returnMessage.getCode());
							}
							final OnlineCsVersionForm latest = (OnlineCsVersionForm) returnMessage.getBean();
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									showUpdateDialog(latest,true);
								}
							});
							PrintInfoUtil.print(" 下载  version : " + latest);
						} catch (Throwable  e1) {
							PrintInfoUtil.print(" 下载  version",  e1);
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			} catch (Throwable e) {
				PrintInfoUtil.print("更新客服端", e);
			}
		}else{
			showUpdateDialog(versionForm,true);
		}
	}
	/***
	 * 显示版本更新提示
	 * @param versionForm 版本信息，为null时从本地获取
	 * @param flag 为true时先弹框确认再打开安装链接
	 */
	public void showUpdateDialog(OnlineCsVersionForm versionForm,boolean flag) {
		if (versionForm == null) {// 如无版本信息，从本地获取
			versionForm = localMemoryService.getOnlineCsVersion();
		}
		if (versionForm == null) {
			return;
		}
		// A version name equal to the built-in one means the client is up to date. Otherwise the
		// path depends on whether the updater executable sits in the app folder.
		if ("7.09.46".equals(versionForm.getVersionName())){
			KSPromptDialog.showInfoShort(currentShell, Messages.versions_noarrive);
		} else {
			String installLink = versionForm.getInstallLink();
			String processName = FileUtil.getAppPath() + "/OnlineUpdate01.exe";
			PrintInfoUtil.print("-----appPath: " + processName);
			File file = new File(processName);
			// Without the updater, the user is asked, and if they confirm the install link opens
			// in the browser; the app keeps running.
			if(!file.exists()) {//更新程序不在本地，则弹窗
				KSConfirmDialog vipsionDialog = new KSConfirmDialog(currentShell,  Messages.main_title+Messages.versions + Messages.base_prompt, Messages.vipsions_filehasbeen);
				vipsionDialog.open();
				if (vipsionDialog.isConfirmed()){
					if(KSUtil.isNotEmpty(installLink)) {
						SWTUtil.programLaunchByIE(installLink);
					}
				}
			} else {
				// With the updater, an update link opens the update window. Otherwise an install
				// link is launched, after confirmation when flag is true, and the app then exits.
				// With neither link set, a version-check error is shown.
				if(KSUtil.isNotEmpty(versionForm.getUpdateLink())) {
					try {
						if(updateVersionCtrl == null)
							updateVersionCtrl = new UpdateVersionCtrl();
						updateVersionCtrl.openUpdateVersionWindow(currentShell, versionForm);
					} catch (Exception e) {
						PrintInfoUtil.print("打开更新信息界面", new ClientException(9600,e));
					}
				} else if(KSUtil.isNotEmpty(installLink)){
					if(flag) {
						KSConfirmDialog vipsionDialog = new KSConfirmDialog(currentShell,  Messages.main_title+Messages.versions, Messages.versions_old);
						if(vipsionDialog != null){
							vipsionDialog.open();
							if (vipsionDialog.isConfirmed()) {
								SWTUtil.programLaunchByIE(installLink);
								exitApp("udapteInfo 退出系统");
							}
						}
					} else {
						SWTUtil.programLaunchByIE(installLink);
						exitApp("udapteInfo 退出系统");
					}
				} else{
					KSPromptDialog.showErrorShort(currentShell, Messages.versions_detection);//版本检测
				}
			}
		}
	}
	public void openBusinessLink(final Control component,final String busId) {
		// A missing or disposed component always causes a server fetch. For a live component, a
		// url cached in its data under "url" by an earlier fetch is opened directly in a Job;
		// otherwise the link is fetched. Fetched link type 0 opens the link (or a default when it
		// is empty) and caches it. Type 2 shows a fixed warning. Any other type shows a
		// not-implemented warning.
		if(component == null || component.isDisposed()) {
			// The callback's parent shell is the main shell whenever the component is null or
			// disposed.
			loadBusinessLink(busId,new KsCommCommandImpl((component==null || component.isDisposed())?(Shell)currentShell:(Shell)component.getShell()) {
				@Override
				public void onSuccess(Object result) {
					GmBusinessLinkForm busLinkObj = (GmBusinessLinkForm)result;
					PrintInfoUtil.print("=======form: " + busLinkObj + "  : " +(busLinkObj == null ? null : busLinkObj.getLinkType()) + " busId: " + busId);
					if(busLinkObj != null && NumberUtils.isEqualsInt(busLinkObj.getLinkType(), 0)) {
						if(StringUtils.isEmpty(busLinkObj.getBusLink())){
							busLinkObj.setBusLink("http://www.chatvendor.example");
						}
						String url = busLinkObj.getBusLink();
						if(component != null && !component.isDisposed()) {
							component.setData("url",url);
						}
						String validate = Httptools.getValidateBuyStr();
						// Query-string join: when the url already has a ?, the validation string
						// loses its first character and gets an & instead. For example, url
						// "a?x=1" with validate "?k=v" becomes "a?x=1&k=v", and then &si=<siteId>
						// is added.
						if(url.indexOf("?")!=-1){
							validate="&"+validate.substring(1);
						}
						PrintInfoUtil.print("===============validate: " + validate);
						SWTUtil.programLaunchByIE(url+validate+"&si="+ siteId);
					} else if(busLinkObj != null && NumberUtils.isEqualsInt(busLinkObj.getLinkType(), 2)) {
						KSPromptDialog.showWarningShort(currentShell, "\u5c0a\u656c\u7684\u7528\u6237\uff0c\u60a8\u7684\u8be5\u9879\u529f\u80fd\u5df2\u88ab\u505c\u6b62\u4f7f\u7528\uff0c\u5982\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5b98\u65b9\u5ba2\u670d\uff01");
					} else  {
						KSPromptDialog.showWarningShort(currentShell, "HTML代码功能未实现!");
					}
				}
			});
		} else {
			String url = (String)component.getData("url");
			if(KSUtil.isNotEmpty(url)) {
				new Job("byIe"){

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						String validate = Httptools.getValidateBuyStr();
						if(url.indexOf("?")!=-1){
							validate="&"+validate.substring(1);
						}
						SWTUtil.programLaunchByIE(KSUtil.getString(url+validate+"&si="+siteId));
						return Status.OK_STATUS;
					}

				}.schedule();
			} else {
				// Same handling as the fetch branch above, reached when the live component has no
				// cached url yet; the url cached here lets the next call skip the server.
				loadBusinessLink(busId,new KsCommCommandImpl(component==null?(Shell)currentShell:(Shell)component.getShell()) {
					@Override
					public void onSuccess(Object result) {
						GmBusinessLinkForm busLinkObj = (GmBusinessLinkForm)result;
						PrintInfoUtil.print("=======form: " + busLinkObj + "  : " +(busLinkObj == null ? null : busLinkObj.getLinkType()) + " busId: " + busId);
						if(busLinkObj != null && NumberUtils.isEqualsInt(busLinkObj.getLinkType(), 0)) {
							if(StringUtils.isEmpty(busLinkObj.getBusLink())){
								busLinkObj.setBusLink("http://www.chatvendor.example");
							}
							String url = busLinkObj.getBusLink();
							if(component != null && !component.isDisposed()) {
								component.setData("url",url);
							}
							String validate = Httptools.getValidateBuyStr();
							if(url.indexOf("?")!=-1){
								validate="&"+validate.substring(1);
							}
							PrintInfoUtil.print("===============validate: " + validate);
							SWTUtil.programLaunchByIE(url+validate+"&si="+ siteId);
						} else if(busLinkObj != null && NumberUtils.isEqualsInt(busLinkObj.getLinkType(), 2)) {
							KSPromptDialog.showWarningShort(currentShell, "\u5c0a\u656c\u7684\u7528\u6237\uff0c\u60a8\u7684\u8be5\u9879\u529f\u80fd\u5df2\u88ab\u505c\u6b62\u4f7f\u7528\uff0c\u5982\u6709\u7591\u95ee\u8bf7\u8054\u7cfb\u5b98\u65b9\u5ba2\u670d\uff01");
						} else  {
							KSPromptDialog.showWarningShort(currentShell, "HTML代码功能未实现!");
						}
					}
				});
			}
		}
	}

	/**
	 * 未开通的增值服务：打开该服务的购买链接
	 */
	public void promptIncrementService(Control component, String busId) {
		openBusinessLink(component, busId);
	}

	/**
	 * 打开设置中心的网页
	 * @param templateName 模版名称
	 * @param url 页面
	 */
	public void openWebPage(String templateName, String url) {
		openCoreBrowser(templateName, url);
	}

	/**
	 * Fetches the link form for busId in a Job and passes it to callback.doCallback on the UI
	 * thread. On failure in console mode, the error goes to doException on the UI thread. In
	 * normal mode, the shop page opens in the browser with the validation string and site id.
	 */
	private void loadBusinessLink(final String busId,final KsCommCommand callback) {
		Job busIdJob = new Job("busIdJob") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("busId", busId);
					final KsMessage returnMessage = (KsMessage) Httptools.requestCore("nv_onlinecs_csBusLoad", params);
					if (returnMessage.getCode() != 8) {
						throw new ServerException(returnMessage.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(returnMessage.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("加载功能大全", e);
					if(KS.isconoleShow) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								callback.doException(e);
							}
						});
					}else{
						String validate = Httptools.getValidateBuyStr();
						String shopUrl="http://shop.chatvendor.example";
						if(shopUrl.indexOf("?")!=-1){
							validate="&"+validate.substring(1);
						}
						SWTUtil.programLaunchByIE(KSUtil.getString(shopUrl+""+validate+"&si="+siteId));
					}
				}
				return Status.OK_STATUS;
			}
		};
		busIdJob.schedule();
	}


	public void openPreviewUrl(final String preId, final Composite composite) {
		// A null or disposed composite does nothing. A url cached on the composite skips the
		// server round trip; otherwise the preview is loaded and cached.
		if(composite != null && !composite.isDisposed()) {
			String url = (String)composite.getData("url");
			if(KSUtil.isNotEmpty(url)) {
				String validate = Httptools.getValidateBuyStr();
				if(url.indexOf("?")!=-1){
					validate="&"+validate.substring(1);
				}
				SWTUtil.programLaunchByIE(KSUtil.getString(url+validate+"&si="+siteId));
			} else {
				openPreviewInComposite(preId, composite,composite.getShell());
			}
		}
	}


	public void openPreview(String preId,final Shell shell) {
		openPreviewInComposite(preId, null,shell);
	}

	public void openPreviewInComposite(final String preId,final Composite composite,final Shell shell) {
		// preType 0 opens preCode as a url, or a default when it is empty, and caches it on the
		// composite for the next openPreviewUrl. Any other type shows a not-available error.
		loadPreviewUrl(preId,new KsCommCommandImpl(shell) {
			@Override
			public void onSuccess(Object result) {
				CcPreviewMgrForm preObj = (CcPreviewMgrForm)result;
				if(NumberUtils.isEqualsInt(0, preObj.getPreType())) {
					if(StringUtils.isEmpty(preObj.getPreCode())){//默认的预览
						preObj.setPreCode("http://www.chatvendor.example");
					}
					String url = preObj.getPreCode();
					if(composite!=null && !composite.isDisposed()) {
						composite.setData("url",url);
					}
					String validate = Httptools.getValidateBuyStr();
					if(url.indexOf("?")!=-1){
						validate="&"+validate.substring(1);
					}
					PrintInfoUtil.print("===============validate: " + validate);
					SWTUtil.programLaunchByIE(url+validate+"&si="+siteId);
				} else {
					KSPromptDialog.showErrorShort(currentShell, "显示HTML的功能暂未实现，敬请期待！");
				}
			}
		});
	}



	/* ksShell 调用*/
	public void openPreviewKs(String preId,final KSCommonShell shell) {
		openPreviewKsInComposite(preId, null,shell);
	}

	public void openPreviewKsInComposite(final String preId,final Composite composite,final KSCommonShell shell) {
		// Same flow as openPreviewInComposite, with a KSCommonShell as the callback's owner.
		loadPreviewUrl(preId,new KsCommCommandImpl(shell) {
			@Override
			public void onSuccess(Object result) {
				CcPreviewMgrForm preObj = (CcPreviewMgrForm)result;
				if(NumberUtils.isEqualsInt(0, preObj.getPreType())) {
					if(StringUtils.isEmpty(preObj.getPreCode())){//默认的预览
						preObj.setPreCode("http://www.chatvendor.example");
					}
					String url = preObj.getPreCode();
					if(composite!=null && !composite.isDisposed()) {
						composite.setData("url",url);
					}
					String validate = Httptools.getValidateBuyStr();
					if(url.indexOf("?")!=-1){
						validate="&"+validate.substring(1);
					}
					PrintInfoUtil.print("===============validate: " + validate);
					SWTUtil.programLaunchByIE(url+validate+"&si="+siteId);
				} else {
					KSPromptDialog.showErrorShort(currentShell, "显示HTML的功能暂未实现，敬请期待！");
				}
			}
		});
	}

	/**加载预览效果*/
	public void loadPreviewUrl(final String preId, final KsCommCommand callback) {
		// Success reaches doCallback through asyncExec on the UI thread, while on failure
		// doException is called directly on the Job thread.
		Job dialogSringJob = new Job("getPreviewUrl") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("preId", preId);
					final KsMessage returnMessage = (KsMessage) Httptools.requestCore("nv_cfg_previewMgr_load", params);
					if (returnMessage.getCode() != 8) {
						throw new ServerException(returnMessage.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(returnMessage.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("预览效果-载入", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		dialogSringJob.schedule();
	}

	public void setAutoRun(final boolean autoRun) {
		PrintInfoUtil.printTask("设置是否开机启动 autoRun:"+autoRun);
		// In a Job, registers or removes a startup entry named OnlineCS that points at the running
		// executable in the app folder. The result from RegistUtil is only logged, and failures
		// show an error dialog.
		Job Ft = new Job("setAutoRun") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String keyName="OnlineCS";
					String id = ProcessUtil.getProcessName();
					String value = FileUtil.getAppPath() + "\\" +id;
					PrintInfoUtil.printTask("设置是否开机启动 value:"+value);
					boolean change;
					if(autoRun){
						change = RegistUtil.setAutoRun(keyName, value);
					}else{
						change = RegistUtil.cancelAutoRun(keyName);
					}
					PrintInfoUtil.printTask("设置是否开机启动 change:"+change);
				} catch (Throwable e) {
					PrintInfoUtil.print(e);
					KSPromptDialog.showErrorShort(currentShell, Messages.bar_start_err);
				}
				return Status.OK_STATUS;
			}
		};
		Ft.schedule();
	}

	private MarketingSet marketingSet;

	public void showMarketingSet() {
		// A live window is brought forward. Otherwise it is created and its data load is started
		// before it is sized, centered and opened, so fillForm may arrive once the window is
		// already visible.
		if (marketingSet != null && !marketingSet.isShellDisposed()) {
			marketingSet.bringToFront();
		} else {
			marketingSet = new MarketingSet(currentShell, this);
			loadMarketingIndex();
			marketingSet.setSize(650, 540);
			marketingSet.centerOn(marketingSet);
			marketingSet.open();
		}
	}

	public void loadMarketingIndex() {
		// marketingSet must exist before this call. The index is cached in localMemoryService
		// before the form is filled, and setLoading(false) runs after both success and failure.
		marketingSet.setLoading(true);
		Job Ft = new Job("saveMarketValue") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final KsMessage returnMessage = (KsMessage) Httptools.requestCore("nv_cc_marketingIndex_load");
					if (returnMessage.getCode() != 8) {
						throw new ServerException(returnMessage.getCode());
					}
					final CcMarketingIndexForm obj=(CcMarketingIndexForm)returnMessage.getBean();
					localMemoryService.setMarketingIndex(obj);
					if (marketingSet!=null&&!marketingSet.isShellDisposed()) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								marketingSet.fillForm(obj);
							}
						});
					}
				} catch (Throwable e) {
					KSPromptDialog.showExceptionDefault(marketingSet.getShell(), e);
				}
				marketingSet.setLoading(false);
				return Status.OK_STATUS;
			}
		};
		Ft.schedule();
	}

	public void saveMarketingIndex(final CcMarketingIndexForm form, final KsCommCommand callback) {
		marketingSet.setLoading(true);
		// The company id is stamped on the form on the calling thread before the Job posts it as a
		// bean map. The local cache is updated only after a code-8 reply, and failures reach
		// doException on the Job thread.
		form.setCompId(myInfo().getBaseCompId());
		Job Ft = new Job("saveMarketValue") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					BeanMap beanMap = new BeanMap(form);
					final KsMessage returnMessage = (KsMessage) Httptools.requestCore("nv_cc_marketingIndex_update", beanMap);
					if (returnMessage.getCode() != 8) {
						throw new ServerException(returnMessage.getCode());
					}
					localMemoryService.setMarketingIndex(form);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(returnMessage.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("营销指数设置 - 保存", new ClientException(9600,e));
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		Ft.schedule();
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	public String getSessionToken() {
		return sessionToken;
	}
	public Boolean getPendingFlag() {
		return pendingFlag;
	}
	public void setPendingFlag(Boolean pendingFlag) {
		this.pendingFlag = pendingFlag;
	}
	public void setSiteId(Integer id) {
		this.siteId=id;
	}
	/** 即将到期的增值服务（will_expire_bus） */
	private List expireBusinesses;
	public void setExpireBusinesses(List expireBusinesses) {
		this.expireBusinesses = expireBusinesses;
	}
	/**
	 * 机器人关闭通知带有原因时，提示原因
	 * @param recId 访客对话id
	 * @param reason 关闭原因
	 */
	public void showRobotClosed(Long recId, String reason) {
		KSPromptDialog.showPromptDefault(currentShell, reason);
	}
	/***********************************************对外API*********************************************************/
	/**----------------------------Ctrl控制器------------------------------*/
	public KSVerShell getMainShell() {
		return this.currentShell;
	}
	public MessageCtrl getMessageCtrl() {
		return messageCtrl;
	}
	public ShortcutCtrl getShortcutCtrl() {
		return shortcutCtrl;
	}
	public ShieldVisitorCtrl getShieldVisitorCtrl() {
		return shieldVisitorCtrl;
	}
	public OrderManageCtrl getOrderManageCtrl() {
		return orderManageCtrl;
	}
	public DialogListCtrl getDialogListCtrl() {
		return dialogListCtrl;
	}
	public void setDialogListCtrl(DialogListCtrl dialogListCtrl) {
		this.dialogListCtrl = dialogListCtrl;
	}
	public VisitorCardCtrl getVisitorCardCtrl() {
		return visitorCardCtrl;
	}
	public EmailCtrl getEmailCtrl() {
		return emailCtrl;
	}
	public AutoResponseCtrl getAutoResponseCtrl() {
		return autoResponseCtrl;
	}
	public VisitorLeaveWordCtrl getVisitorLeaveWordCtrl() {
		return visitorLeaveWordCtrl;
	}
	public VisitorHistoryRecordCtrl getVisitorHistoryRecordCtrl() {
		return visitorHistoryRecordCtrl;
	}

	public void openColleagueHistory(Integer type) {
		// A new window gets a new controller, replacing the one getColleagueHistoryRecordCtrl may
		// have created. The record type is applied and an open event recorded only at creation;
		// for a live window that is brought forward, type is ignored.
		if(colleagueHistoryRecordShell ==null || colleagueHistoryRecordShell.isShellDisposed()) {
			colleagueHistoryRecordShell = new ColleagueHistoryRecordShell(currentShell);
			colleagueHistoryRecordCtrl = new ColleagueHistoryRecordCtrl(colleagueHistoryRecordShell);
			colleagueHistoryRecordShell.setSize(1000, 680);
			colleagueHistoryRecordShell.setController(colleagueHistoryRecordCtrl);
			colleagueHistoryRecordCtrl.setRecordType(type);
			colleagueHistoryRecordShell.centerOn(colleagueHistoryRecordShell);
			colleagueHistoryRecordShell.open();
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_COLLEAGUE.name(), PCBuryDotKeys.FUN_COLLEAGUE.label(), "1");
		} else {
			colleagueHistoryRecordShell.bringToFront();
		}
	}

	//VIP管理
	private VIPMemberManage vipMemberManage ;
	VIPMemberManageCtrl vipMemberManageCtrl;

	public VIPMemberManage openVipMemberManage() {
		return openVipMemberManageOn(this.currentShell, null);
	}

	public VIPMemberManage openVipMemberManageOn(Shell parent, String keyword) {
		// parent and keyword matter only when a new window is created. The members are reloaded
		// through the controller on every call, whether the window was reused or newly created.
		if(vipMemberManage ==null || vipMemberManage.isShellDisposed()) {
			vipMemberManage = new VIPMemberManage(parent);
			vipMemberManageCtrl = new VIPMemberManageCtrl(vipMemberManage);
			vipMemberManage.setController(vipMemberManageCtrl);
			vipMemberManage.setSize(1000, 740);
			vipMemberManage.centerOn(vipMemberManage);
			vipMemberManage.open();
		} else {
			vipMemberManage.bringToFront();
		}
		vipMemberManageCtrl.loadMembers();
		return vipMemberManage;
	}

	private KSFlowInto flowIntoShell;
	public void openFlowInto() {
		// The window is built once with the app icons and a bold font. Every call then resizes it
		// to 1000x740, detaches it from any parent, centers and restores it, and uses the same
		// topmost toggle as shakeWindow to bring it forward before opening.
		if(flowIntoShell == null || flowIntoShell.isDisposed()) {
			flowIntoShell = new KSFlowInto(currentShell.getDisplay(),SWT.NONE);
			flowIntoShell.setText(Messages.flowinto_reul);
			flowIntoShell.setToolTipText(Messages.ks_anlyse);
			flowIntoShell.setImage(swtResources.getImage(R.main_ks16));
			flowIntoShell.setImages(new Image[]{swtResources.getImage(R.main_ks16),swtResources.getImage(R.main_ks32)});
			flowIntoShell.initWithEdges(new boolean[]{true,true,true,true,true,true,false,true});
			flowIntoShell.setFont(swtResources.getBoldFont(FontResources.f10));
		}
		OS.SetWindowPos(flowIntoShell.handle, -1, flowIntoShell.getLocation().x, flowIntoShell.getLocation().y, flowIntoShell.getBounds().width, flowIntoShell.getBounds().height, 0);
		flowIntoShell.setSize(1000, 740);
		flowIntoShell.setParentShell(null);
		frameUtil.centerShell(flowIntoShell);
		flowIntoShell.setMinimized(false);
		OS.SetWindowPos(flowIntoShell.handle, -2, flowIntoShell.getLocation().x, flowIntoShell.getLocation().y, flowIntoShell.getBounds().width, flowIntoShell.getBounds().height, 0);
		flowIntoShell.open();
	}

	public MonitorCtrl getMonitorCtrl() {
		return monitorCtrl;
	}
	public CustomInviteCtrl getCustomInviteCtrl(){
		return customInviteCtrl;
	}
	private RobotKnowledgeCtrl robotKnowledgeCtrl;
	public RobotKnowledgeCtrl getRobotKnowledgeCtrl(){
		// Created on first request and then reused for the life of this controller.
		if(robotKnowledgeCtrl == null){
			robotKnowledgeCtrl= new RobotKnowledgeCtrl();
		}
		return robotKnowledgeCtrl;
	}


	private ColleagueHistoryRecordCtrl colleagueHistoryRecordCtrl;
	public ColleagueHistoryRecordCtrl getColleagueHistoryRecordCtrl(){
		if(colleagueHistoryRecordCtrl == null){
			colleagueHistoryRecordCtrl= new ColleagueHistoryRecordCtrl();
		}
		return colleagueHistoryRecordCtrl;
	}
	/**
	 * 保存反馈数据
	 * @param ocCsFeedbackForm
	 * @param callback
	 */
	public void saveFeedback(final OcCsFeedbackForm ocCsFeedbackForm,final KsCommCommand callback) {
		// The system info text replaces any remark already on the form, and the form is then sent
		// as a bean map to give_advice. Success calls doCallback(null) on the UI thread, and
		// failure calls doException on the Job thread.
		Job job = new Job("saveFeddbackDatra") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String systemInfo = ErrorUtil.getSystemInfo();
					ocCsFeedbackForm.setRemark(systemInfo);
					BeanMap beanMap = new BeanMap(ocCsFeedbackForm);
					KsMessage returnMessage = (KsMessage) Httptools.requestCore("give_advice", beanMap);
					if (returnMessage.getCode() != 8) {
						throw new ServerException(returnMessage.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(null);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("保存意见反馈", e );
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	// 意见反馈界面
	private FeedbackShell feedbackShell;
	public void openFeedback(final Shell parent) {
		// Only one feedback window is kept; a live one is brought forward instead of opening a
		// second.
		if(feedbackShell == null || feedbackShell.isShellDisposed()) {
			feedbackShell = new FeedbackShell(parent,this);
			feedbackShell.setSize(590, 650);
			feedbackShell.centerOn(feedbackShell);
			feedbackShell.open();
		} else {
			feedbackShell.bringToFront();
		}
	}
	/**
	 * 提交正确的来源
	 * @param shell
	 * @param form
	 * @param remark
	 * @param needRevise
	 */
	public void submitErrorIpSource(final Shell shell,final GmCsErrorIpSourceForm form,final String remark,final boolean needRevise) {
		// The form's bean properties plus remark and needRevise go to gm_ceis_add. remark and
		// needRevise are put after putAll, so they override bean properties with the same names.
		// Result dialogs appear only when a shell is given.
		Job initCAR = new Job("initCAR") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					BeanMap beanMap = new BeanMap(form);
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.putAll(beanMap);
					parameters.put("remark", remark);
					parameters.put("needRevise", needRevise);
					KsMessage returnMessage = (KsMessage) Httptools.requestCore("gm_ceis_add", parameters);
					if (returnMessage.getCode() != 8) {
						throw new ServerException(returnMessage.getCode());
					}
					if(shell!=null){
						KSPromptDialog.showPrompt(shell,Messages.visitor_dialog_ok, true);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("提交正确的IP来源省市", e);
					if(shell!=null){
						KSPromptDialog.showExceptionDefault(shell, e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		initCAR.schedule();
	}

	private PushUrlCtrl pushUrlCtrl;

	public PushUrlCtrl getPushUrlCtrl() {
		return pushUrlCtrl;
	}
	private FreePhoneShell	freePhoneShell;
	/** 打开防走失电话 */
	public void openFreePhoneShell() {
		// The window is built only when missing or disposed; each call resizes it to 1000x740 and
		// opens it again.
		if(freePhoneShell == null || freePhoneShell.isDisposed()) {
			freePhoneShell = new FreePhoneShell(currentShell.getDisplay(),SWT.NONE);
			freePhoneShell.showWindow();
		}
		freePhoneShell.setSize(1000, 740);
		freePhoneShell.open();
	}

	public void openFreePhone(Composite composite){
		launchFreePhone(composite,null);
	}
	public void launchFreePhone(Composite composite,Shell shell){
		launchFreePhoneWithKey(composite,shell, KSKey.FUNCTIONKEY.KEY_MIN.name());
	}

	public void launchFreePhoneWithKey(Composite composite,Shell shell, String freetype){
		launchFreePhoneUrl(composite,shell,freetype,null);
	}


	public void launchFreePhoneUrl(Composite composite,Shell shell,String freetype,String toUrl){
		LocalStatisticsImpl statistics = LocalStatisticsImpl.getInstance();
		// A usage event is recorded only for KEY_MIN or KEY_SMS; other freetypes still open the
		// page.
		if(KSKey.FUNCTIONKEY.KEY_MIN.name().equals(freetype)) {
			statistics.recordEvent(PCBuryDotKeys.FUN_FREECALL.name(), PCBuryDotKeys.FUN_FREECALL.label(), "1");
		} else if(KSKey.FUNCTIONKEY.KEY_SMS.name().equals(freetype)) {
			statistics.recordEvent(PCBuryDotKeys.FUN_SMS.name(), PCBuryDotKeys.FUN_SMS.label(), "1");
		}

		// The validated url is expected to carry a query string already, since parameters are
		// added with & only. For example, KEY_SMS with toUrl x gives
		// <url>&freeType=KEY_SMS&toUrl=x. An empty or null url opens nothing.
		String url = Httptools.getCoreUrlValidate("freephone_index");
		if(url != null && !"".equals(url) ){
			if(freetype != null && !"".equals(freetype)) {

				StringBuilder builder = new StringBuilder();
				builder.append(url) ;
				builder.append("&").append("freeType").append("=").append(freetype);
				if(toUrl!=null){
					builder.append("&toUrl=").append(toUrl);
				}

				url = builder.toString();
			}
			SWTUtil.programLaunchByIE(url);
		}
	}
	public FreePhoneShell getFreePhoneShell(){
		return this.freePhoneShell;
	}


	// --------------------------------实时统计 埋点数据
	public Map<String, Object> collectRealtimeStats() {
		// siteDialogs adds the sizes of the two id sets. visitorInfos adds the running
		// deleted-visitor tally to the visitors now in memory. Any failure is logged, and the map
		// is returned with whatever keys were already put.
		Map<String, Object> sse = new HashMap<String, Object>();
		try {
			String loginTimes = getLoginDuration();// 本次登录累计时长
			int siteDialogs = siteDialogIds.size()+myDialogIds.size();// 本次预登录总接待访客次数 负责站点
			int myDialogs = myDialogIds.size(); // 本次预登录自己接待访客次数
			int myInvites = myInviteCount;// 本次预登录主动邀请访客数
			int visitorInfos = visitorTotal+localMemoryService.getVisitorList().size(); // 本次预登录访客总数
			sse.put("loginTimes", loginTimes);
			sse.put("siteDialogs", siteDialogs);
			sse.put("myDialogs", myDialogs);
			sse.put("myInvites", myInvites);
			sse.put("visitorInfos", visitorInfos);
			PrintInfoUtil.print("本次登录累计时长 loginTimes: " + sse.get("loginTimes"));
			PrintInfoUtil.print("本次登录总接待访客次数(负责站点) siteDialogs: " + sse.get("siteDialogs"));
			PrintInfoUtil.print("本次登录自己接待访客次数 myDialogs: " + myDialogs);
			PrintInfoUtil.print("本次登录主动邀请访客数  myInvites: " + sse.get("myInvites"));
			PrintInfoUtil.print("本次登录访客总数  visitorInfos: " + sse.get("visitorInfos"));
		} catch (Exception e) {
			PrintInfoUtil.print("实时统计数据获取", new ClientException(
					9600, e));
		}
		return sse;
	}

	/***
	 * 获取登录时长
	 * @return
	 */
	public String getLoginDuration() {
		// The first call stores the current time as LAST_LOGINTIME and reports 0 minutes 0
		// seconds. Later calls split the elapsed seconds into hours h, minutes d and seconds s;
		// for example, 3725 s gives 1, 2 and 5. Hours are printed only when above zero.
		int h = 0;
		int d = 0;
		int s = 0;
		int sumSecond = 0;
		String lastLoginTime = myDao.getBaseConfigValue("LAST_LOGINTIME");
		long currDate = new Date().getTime();
		if (KSUtil.isEmpty(lastLoginTime)) {
			// 如果上次登入时间为空，表示是首次登入，首次登入时就存储上次登入时间
			myDao.saveBaseConfigValue("LAST_LOGINTIME", currDate+ "");
		} else {
			// 如果上次登入时间不是空，表示不是首次登入，则需要算出时分秒
			long dv = currDate - Long.parseLong(lastLoginTime);
			sumSecond = Integer.parseInt(dv / 1000 + "");
			h = sumSecond / 3600;
			d = sumSecond % 3600 / 60;
			s = sumSecond % 3600 % 60;
		}
		PrintInfoUtil.print("实时统计 客服登录时长 共" + sumSecond + "秒 即：" + h + "小时" + d + "分钟"+ s + "秒");
		if (h > 0) {
			return h + Messages.base_hour+ d + Messages.base_minute+ s + Messages.base_second;
		}
		return d + Messages.base_minute+ s + Messages.base_second;
	}

	// 本次预登录总接待访客次数(负责站点)
	private volatile Set<Long> siteDialogIds = new HashSet<Long>();
	// 本次预登录自己接待访客次数
	private volatile Set<Long> myDialogIds = new HashSet<Long>();
	// 本次预登录主动邀请访客数
	private volatile int myInviteCount = 0;
	// 本次预登录访客总数
	private volatile int visitorTotal = 0;

	public void addSiteDialog(long dialogId) {
		// Set semantics make a repeated dialog id count only once in the statistics.
		siteDialogIds.add(dialogId);
	}
	public void addMyDialog(long dialogId) {
		myDialogIds.add(dialogId);
	}
	public void incrementMyInvites() {
		myInviteCount++;
	}

	/**
	 * Clears the controllers built by initControllers and detaches the shell's slClass.
	 * dialogListCtrl, robotKnowledgeCtrl and colleagueHistoryRecordCtrl are kept. The cleared
	 * getters return null until initControllers runs again.
	 */
	public void releaseControllers() {
		messageCtrl = null;
		shieldVisitorCtrl = null;
		orderManageCtrl = null;
		shortcutCtrl = null;
		visitorCardCtrl = null;
		emailCtrl = null;
		visitorLeaveWordCtrl = null;
		visitorHistoryRecordCtrl = null;
		autoResponseCtrl = null;
		monitorCtrl = null;
		customInviteCtrl = null;
		pushUrlCtrl = null;
		currentShell.setSlClass(null);
	}

	public void addDeletedVisitors(int count) {
		// Adds to visitorTotal, which collectRealtimeStats adds to the visitors still in memory.
		visitorTotal += count;
		PrintInfoUtil.print(" 删除的访客总数: " + visitorTotal);
	}

	private IndustrialShell industrialShell;

	public void openIndustrial(boolean type) {
		// A live window is forced active rather than rebuilt; either way showSiteTab(type) selects
		// the tab.
		if(industrialShell == null || industrialShell.isDisposed()) {
			industrialShell = new IndustrialShell(currentShell);
			industrialShell.setSize(1000, 740);
			industrialShell.centerShellIfValid(industrialShell);
			industrialShell.open();
		} else {
			industrialShell.forceActive();
		}
		industrialShell.showSiteTab(type);
	}

	private RecentVisitors recentVisitors;
	
	public RecentVisitors getRecentVisitors() {
		return recentVisitors;
	}
	public void openRecentVisitors() {
		if(recentVisitors==null||recentVisitors.isShellDisposed()) {
			// The window is built only while the local database is not flagged malformed, and
			// building it prepares the history database through visitorHistoryRecordCtrl, so
			// initControllers must have run. The flag is cleared afterwards in every case, so the
			// next call tries again. An open event is recorded with the current user.
			if(!LocalDBServiceImpl.dbMalformed) {
				visitorHistoryRecordCtrl.prepareDatabase(RecentVisitors.class,false);
				recentVisitors = new RecentVisitors(currentShell);
				RecentVisitorsCtrl recentVisitorsCtrl = new RecentVisitorsCtrl(recentVisitors);
				recentVisitors.setController(recentVisitorsCtrl);
				recentVisitorsCtrl.refresh();
				recentVisitors.setSize(890, 605);
				recentVisitors.centerOn(recentVisitors);
				recentVisitors.open();
				myDao.driverDislayFaull(recentVisitors.getShell(), true);
			}
			LocalDBServiceImpl.dbMalformed = false;
			LocalStatisticsImpl.getInstance()
					.recordEventWithCustomer
							(PCNewBuryDotkeys.OLD_VERSION_MESSAGE_RECORD_OPEN.name(),PCNewBuryDotkeys.OLD_VERSION_MESSAGE_RECORD_OPEN.label(), "1",myInfo());
		} else {
			recentVisitors.bringToFront();
		}
	}


	String autoSendUrl ;

	public void setAutoSendUrl(String autoSendUrl) {
		this.autoSendUrl = autoSendUrl;
	}
	
	/**
	 * 自动发送日志
	 */
	public void sendAutoLogs(final MessageBean msg) {
		// Handles a server request to upload diagnostics; a null message is ignored.
		if(msg == null)
			return;//空数据不处理
		Job autoSendLogs = new Job("autoSendLogs") {
			// Counter shared by every upload Job started for this request, so each zip name gets
			// its own suffix even when two sources have the same file name.
			long fileIndex=0;//文件下标
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Integer senderId = KSUtil.getInteger(msg.getSenderId());
					//发送者id与当前用户id相同时处理
					if(NumberUtils.isEqualsInt(myInfo().getBaseCustomerId(), senderId)) {
						Map map = (Map)msg.getMsgContent();
						String sendType = KSUtil.getString(map.get("sendType"));//sendType 发送类型 hdRecord 历史记录 db数据库  log日志
						// hdRecord only gathers the site ids and returns; it uploads nothing.
						if("hdRecord".equals(sendType)) {
							List siteList = MainCtrl.getInstance().getVisitorHistoryRecordCtrl().memoryService.getCompanySites();
							List siteIdList = new ArrayList();
							for(McCompanySiteInfoForm info : (List<McCompanySiteInfoForm>) siteList){
								siteIdList.add(info.getSiteId());
							}
							return Status.OK_STATUS;
						}
						BaseCustInfoForm form=myInfo();
						StringBuilder fileName = new StringBuilder();
						fileName.append("/");
						if("db".equals(sendType)){
							fileName.append("ksdb");
						}else if("log".equals(sendType)){
							fileName.append("kslog");
						}
						fileName.append("_").append(form.getBaseCompId());
						fileName.append("_").append(form.getBaseLoginName());
						fileName.append("_");
						// For example, a log request from company 42 with login agent1 gives the
						// prefix <logs>/kslog_42_agent1_. Each file's zip then becomes
						// kslog_42_agent1__client.log_1.zip and so on.
						String zipPath=FileUtil.getLogsPath()+fileName.toString();
						try {
							if("db".equals(sendType)) {
								String dbPath = FileUtil.getDBPath();// db根路径
								String compPath = dbPath + "/" + form.getBaseCompId();// company根路径
								Integer custId = form.getBaseCustomerId() + 1100;
								List<File> sources = new ArrayList<File>();
								// The db upload takes every entry in the company folder whose name
								// contains customerId+1100, plus the local database file when it
								// exists.
								collectFilesMatching(sources, compPath, String.valueOf(custId));
								//本地数据库文件放入文件集合中
								String file = LocalDBCommonLangImpl.getInstance().getDbFilePath();
								File dbFile = new File(file);
								if(dbFile.exists()) {
									sources.add(dbFile);
								}
								scheduleLogUpload(sources, zipPath);
							}else if("log".equals(sendType)){
								String sendDate = KSUtil.getString(map.get("sendDate"));
								List<File> sources = new ArrayList<File>();
								String path;
								if(KSUtil.isEmpty(sendDate)) {
									path = FileUtil.getLogsPath()+"/client.log";
								}else {
									path = FileUtil.getLogsPath()+"/client."+sendDate+".log.zip";
									//指定日期的日志不存在时取最新的日志
									if(!new File(path).exists() || !isInsideFolder(new File(FileUtil.getLogsPath()), new File(path))) {
										path = FileUtil.getLogsPath()+"/client.log";
									}
								}
								sources.add(new File(path));
								// Log requests start two uploads: the chosen log with app-folder
								// files changed in the last 5 days, and then every log file
								// changed in the last 10 days. Each upload runs in its own Job.
								collectRecentFiles(sources, FileUtil.getAppPath());
								scheduleLogUpload(sources, zipPath);//上传log文件
								List<File> recentLogs = new ArrayList<File>();
								collectFilesWithinDays(recentLogs, FileUtil.getLogsPath(), 10);//10天
								scheduleLogUpload(recentLogs, zipPath);//上传log文件
							}
						}catch(Throwable e){
							ErrorUtil.errorLog("自动发送日志222",e);
						}
					}
				}catch(Exception e){
					ErrorUtil.errorLog("自动发送日志111",e);
				}
				return Status.OK_STATUS;
			}
			/**
			 * @param sources list 文件集合
			 * @param zipPath 压缩文件路径前缀
			 */
			private void scheduleLogUpload(final List<File> sources, final String zipPath) {
				// Each call starts its own Job. Folders in sources are expanded one level, with
				// their direct children added as they are, and each resulting entry is zipped and
				// uploaded separately.
				Job  uploadJob = new Job("sendLogs") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						if(sources != null && sources.size() > 0) { //集合不为空
							List<File> collected = new ArrayList<File>();
							//遍历出集合里每个文件夹里面的文件
							for(File file : sources) {
								if(file.isDirectory()) {
									File[] files = file.listFiles(new FileFilter() {
										@Override
										public boolean accept(File pathname) {
											return true;
										}
									});
									for(File f : files) {
										collected.add(f);
									}
								}else{
									collected.add(file);
								}
							}
							collectZipsAndSend(collected);
						}
						return Status.OK_STATUS;
					}
					/***
					 * 逐个压缩文件并上传
					 * @param files 原始文件集合
					 */
					private void collectZipsAndSend(List<File> files) {
						// Each entry gets its own zip under zipPath and is uploaded with pLog=true
						// to autoSendUrl, or to a built-in default when none was set. The zip is
						// deleted in finally whether or not the upload worked, and one failure
						// does not stop the next file.
						for(File file : files) {
							File zipFile=null;
							try{
								fileIndex++;
								StringBuffer fileName = new StringBuffer();
								fileName.append(zipPath);
								String name=file.getName();
								fileName.append("_").append(name);
								fileName.append("_").append(fileIndex);
								fileName.append(".zip");
								String zipFilePath=fileName.toString();
								zipFile = FileUtil.createFile(zipFilePath);
								List<File> list = new ArrayList<File>();
								list.add(file);
								FileUtil.compress(list,zipFile);
								if(KSUtil.isEmpty(autoSendUrl)){
									autoSendUrl = "http://download.chatvendor.example/cslogs/up.php";
								}
								Map<String,Object> map = new HashMap<String, Object>();
								//兼容核心端upfile 接口
								map.put("pLog", "true");
								Object result = Httptools.autoSendLogs(autoSendUrl, zipFilePath, map);
								if(result != null && !"".equals(result)) {
									KSIssueLogUtil.getInstance().print("自动发送：" +result);
								}
							}catch(Throwable e){
								PrintInfoUtil.print("自动发送日志 name: "+zipPath, e);
							}finally{
								if(zipFile != null && zipFile.exists()) {
									zipFile.delete();
								}
							}
						}
					}
				};
				uploadJob.schedule();
			}
		};
		autoSendLogs.schedule();
	}

	/**
	 * Canonical paths resolve .. segments and links before the prefix test. The base gets a
	 * trailing separator, so a sibling such as logs2 does not pass as being inside logs. An
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static void uploadTestLog(String[] args) {
		// Standalone helper that uploads one fixed zip path to the default log endpoint and prints
		// the server's reply.
		String autoSendUrl = "http://download.chatvendor.example/cslogs/up.php";
		Map<String, Object> map = new HashMap<String, Object>();
		// 兼容核心端upfile 接口
		map.put("pLog", "true");
		String zipPath = "F:\\Users\\devuser\\Downloads\\20221111102228.zip";
		try {
			Object result = Httptools.autoSendLogs(autoSendUrl, zipPath, map);
			PrintInfoUtil.print("自动发送日志 name: " + result);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 指定目录，如果最近5天内有更改的文件，收集起来
	 */
	public void collectRecentFiles(List<File> sources, String path) {
		File dic = new File(path);
		// Cutoff is 5 × 24 × 3600 × 1000 = 432,000,000 ms back, which fits in int arithmetic. Only
		// files changed after it are added, never folders; an unreadable path adds nothing.
		final long newTime = System.currentTimeMillis() - 5 * 24 * 3600 * 1000;
		File[] list = dic.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.isFile() && file.lastModified() > newTime) {
					return true;
				} else {
					return false;
				}
			}
		});
		if(list != null) {
			for(File file : list) {
				sources.add(file);
			}
		}
	}
	
	/**
	 * 指定目录最近若干天内有更改的文件，收集起来
	 */
	final void collectFilesWithinDays(List<File> sources,String path, final int days) {
		File dic = new File(path);
		// Same filter with a day count. For days 10 the cutoff is 864,000,000 ms back. The product
		// is computed in int arithmetic, which holds only for days up to 24.
		final long newTime = System.currentTimeMillis() - days * 24 * 3600 * 1000;
		File[] list = dic.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.isFile() && file.lastModified() > newTime) {
					return true;
				} else {
					return false;
				}
			}
		});
		long byteTotal=0;
		if(list != null) {
			for(File file : list) {
				byteTotal+=file.length();
				sources.add(file);
			}
		}
	}

	/**
	 * 查询当前账号的防骚扰状态
	 */
	public void queryAntiHarassStatus() {
		// Uses the long-connection JSON endpoint when KS.isNewLongurl is set, otherwise the core
		// request. A Map bean's cwDiaNumCtrStatus, converted to Boolean, enables or disables the
		// status-bar tips on the UI thread. Beans that are not maps are ignored.
		Job Ft = new Job("AntiHarassinfoStatus") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage returnMessage = null;
					if(KS.isNewLongurl) {
						returnMessage = (KsMessage)Httptools.requestLongJson("login_nv_2015_antiHarassIngo_getstatus",null,Map.class);
					} else {
						returnMessage = (KsMessage) Httptools.requestCore("nv_2015_antiHarassIngo_getstatus");
					}
					if(returnMessage.getCode() != 8) {
						throw new ServerException(returnMessage.getCode());
					}
					Object resultObj = returnMessage.getBean();
					if(resultObj instanceof Map) {
						Map<String,Object> map = (Map<String,Object>)resultObj;
						final Boolean status = NumberUtils.object2boolean(map.get("cwDiaNumCtrStatus"));
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								currentShell.getStatusBar().setTipsEnabled(status);
							}
						});
					}
				} catch (Exception e) {
					PrintInfoUtil.print("查询当前防骚扰状态", e);
				}
				return Status.OK_STATUS;
			}
		};
		Ft.schedule();
	}

	private String password;
	public void setPassword(String password) {
		this.password=password;
	}
	public String getPassword() {
		return this.password;
	}
	/**
	 *  检查账号安全提示
	 */
	public void checkAccountSafety() {
		// The server's safety notices are combined with a local check: when
		// validationPasswordStrength flags the remembered password, an entry asking for a password
		// update is appended. A null bean first becomes an empty list, and the list is handed to
		// the shell only when it has at least one entry.
		Job job = new Job("queryAccountSafety") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage returnMessage = null;
					if(KS.isNewLongurl) {
						returnMessage = (KsMessage)Httptools.requestLongJson("login_nv2015_userSafeInfo", null,McCustomerSafeInfoForm.class);
					} else {
						returnMessage = (KsMessage) Httptools.requestCore("nv2015_userSafeInfo");
					}
					if(returnMessage.getCode() != 8) {
						throw new ServerException(returnMessage.getCode());
					}
					Object resultObj = returnMessage.getBean();
					PrintInfoUtil.print(" 查询账号安全提示 obj: " + resultObj);
					List<McCustomerSafeInfoForm> list = (List<McCustomerSafeInfoForm>)resultObj;
					if(list == null) {
						list = new ArrayList<McCustomerSafeInfoForm>();
					}
					if(KSStringUtil.validationPasswordStrength(getPassword())){//密码过于简单
						McCustomerSafeInfoForm safeForm = new McCustomerSafeInfoForm();
						safeForm.setSafeType(UserSafeType.PWDTOOSIMPLE);
						safeForm.setSafeInfo("");
						safeForm.setSafeAction(UserSafeType.UserSafeAction.UPDATEPWD);
						list.add(safeForm);
					}
					if(list.size() > 0) {
						currentShell.setAccountSafety(list);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print(" 查询账号安全提示", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/***
	 * 客服修改所属站点
	 */
	public void changeServiceSite() {
		// Flashes the window and, on the UI thread, tells the user their site assignment has
		// changed. Both confirm and close call restartApp("true"), and cancel goes through close,
		// so every way out of the dialog restarts the client.
		if(currentShell == null)
			return;
		currentShell.showAndFlashWindow();
		currentShell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try{
					KSConfirm2015 confirm =new KSConfirm2015(currentShell,Messages.offline_sitemoditly) {
						@Override
						public boolean saveOrUpate() {
							restartApp("true");
							return true;
						}
						@Override
						public void onCancel() {
							this.close();
						}
						@Override
						public boolean close(){
							restartApp("true");
							return super.close();
						}
					};
					confirm.setConfirmText(Messages.offline_applong);
					confirm.setCancelText(null);
					confirm.open();
				}catch(Exception e){
					PrintInfoUtil.print("客服修改所属站点", e);
				}
			}
		});
	}
}
