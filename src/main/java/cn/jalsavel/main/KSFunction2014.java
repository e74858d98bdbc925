/*
 * Builds a function panel with a painted header strip of three clickable labels above an embedded
 * browser that loads a server-provided function page. The page talks back by setting
 * document.title; the title listener passes the title to handleTitleAction and then clears it, so
 * the same title can fire again later. Header clicks reload the page with isMy=true or isMy=false,
 * or open a support page. Some actions start local executables: upgradeAndLaunch asks the server
 * for the current version, then either offers an install or upgrade through runUpdate, which
 * starts an updater executable, or starts the program through launchProcess. The header hit
 * rectangles are written during painting and read by the mouse listeners, so clicks only register
 * after the first paint.
 */
package cn.jalsavel.main;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.maintool.note.NoteMessagePush;
import cn.jalsavel.cs.micro.KSMicroShell2016;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.cs.view.KSMachineCode;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class KSFunction2014 extends KSPanel {
	
	private Browser browser;
	private String baseUrl;
	private Composite backgroundComposite;
	private String lastManualService;
	
	/**
	 * Hit area of the first header button, recorded by paintControl; it stays null until the first
	 * paint, which is why every mouse handler checks for null.
	 */
	private Rectangle manyouRect;
	/**
	 * State 2 makes drawMenuButton draw the button image with white text, and any other value
	 * draws plain text. It starts at 2 because onRefresh first loads the page with isMy=true, the
	 * same page this button loads.
	 */
	private int manyouState = 2;

	private Rectangle todaySaleRect;
	private int todaySaleState = 0;
	
	private Rectangle settledRect;
	private int settledState = 0;
	
	/**
	 * Last auto-blocking program started from this panel; handleTitleAction calls exitValue on it
	 * to tell whether it is still running.
	 */
	private Process clickProcess;
	/**
	 * Reset to false at the start of runUpdate and set to true only once the updater process has
	 * started; upgradeAndLaunch reads it to decide whether to save the server version.
	 */
	private boolean updaterStarted;

	public KSFunction2014(Composite parent, int style) {
		super(parent, style);
		// Records one statistics event each time the panel is constructed.
		LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_FUNCTION.name(),PCBuryDotKeys.MAIN_FUNCTION.label(), "1");
	}

	@Override
	public void onRefresh() {		
		setBackground(swtResources.getColor(R.color_white));
		setLayout(frameUtil.createGridLayout(1));
		
		backgroundComposite = new Composite(this, SWT.DOUBLE_BUFFERED);
		
		Image bg = swtResources.getImage(R.main_funbg);
		GridData backlayout = new GridData(GridData.FILL_HORIZONTAL);
		// The header height equals the background image height, so the strip shows the image
		// exactly once.
		backlayout.heightHint = bg.getBounds().height;
		
		backgroundComposite.setLayoutData(backlayout);
		backgroundComposite.setBackgroundImage(bg);
		// INHERIT_FORCE makes child controls draw over the background image instead of their own
		// background.
		backgroundComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		browser = new Browser(this, SWT.NONE);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		browser.setLayoutData(gd);
		// baseUrl deliberately ends with "&isMy=", so every caller appends "true" or "false" to
		// pick the page variant.
		baseUrl = Httptools.getCoreUrlValidate("ocFunctioncorpus_query") + "&curVersion=" + "7.09.46" + "&isMy=";
		browser.setUrl(baseUrl + "true");
		// Listeners are attached last because addListeners uses both the browser and
		// backgroundComposite, which must already exist.
		addListeners();
	}

	private void addListeners() {
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				String title = event.title;
				if (KSUtil.isNotEmpty(title)) {
					PrintInfoUtil.print("title: " + title);
					// "RELOADERR" is the title set by the retry link that showReloadError writes
					// into the page. The title is cleared first, then the last remembered service
					// is reloaded.
					if (title != null && title.equals("RELOADERR")) {
						if (browser != null && !browser.isDisposed())
							browser.execute("document.title='';");
						loadManualService(lastManualService);
					} else {
						// Any other title is handed to handleTitleAction and then cleared, because
						// setting the same title again would not count as a change otherwise.
						handleTitleAction(title);
						if (browser != null && !browser.isDisposed())
							browser.execute("document.title='';");
					}

				}
			}
		});
		browser.addProgressListener(new ProgressListener() {
			public void changed(ProgressEvent event) {}

			// After every page load, sends the page's skip4Cs script a comma-separated list of
			// function keys. For example, with limitedFeatures set and the medical check true, the
			// argument is "KEY_OCLEAVEWORD,KEY_CRM,KEY_MEDICALAPPOINT".
			public void completed(ProgressEvent event) {
				StringBuilder sb = new StringBuilder();
				sb.append(KSKey.FUNCTIONKEY.KEY_OCLEAVEWORD.name());
				if (KSToolBar.limitedFeatures)
					sb.append(",").append(KSKey.FUNCTIONKEY.KEY_CRM.name());
				if (MainCtrl.getInstance().localMemoryService.isVisitorBlocked(IncrementServices.AF_EC_NOCARD.name()))
					sb.append(",").append(KSKey.FUNCTIONKEY.KEY_MEDICALAPPOINT.name());

				browser.execute("skip4Cs('" + sb.toString() + "')");
			}
		});
		// 绘制标题
		backgroundComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
				int x = 15;
				int gap = 20;
				Rectangle rect = ((Composite)e.widget).getClientArea();
				// Drawing starts at x=15 and y=0 and keeps the full client height, so
				// drawMenuButton can center each button vertically within that height.
				rect = new Rectangle(x, 0, rect.width, rect.height);
				manyouRect = drawMenuButton(gc, Messages.fun_manyou, R.main_funbtn, manyouState, rect);	
				// Each button advances x by its width plus a 20-pixel gap, a gray separator is
				// drawn from y 8 to 22, and x moves another 20. For example, with an 80-pixel
				// image the first button sits at 15, the separator at 115 and the next button at
				// 135.
				rect.x += manyouRect.width + gap;
				
				// The original foreground is saved so the separator's gray does not carry over
				// into the next button's text.
				Color lineColor = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_gray72));
				gc.drawLine(rect.x, 8, rect.x, 22);
				rect.x += gap;
				gc.setForeground(lineColor);
				
				todaySaleRect = drawMenuButton(gc, Messages.fun_todaysale, R.main_funbtn, todaySaleState, rect);
				rect.x += todaySaleRect.width + gap;

				gc.setForeground(swtResources.getColor(R.color_gray72));
				gc.drawLine(rect.x, 8, rect.x, 22);
				rect.x += gap;
				gc.setForeground(lineColor);
				
				settledRect = drawMenuButton(gc,Messages.fun_settleddown, R.main_funbtn, settledState, rect);
				rect.x += settledRect.width + gap;
			}
		});
		
		backgroundComposite.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				// Shows a hand cursor over any of the three painted buttons and the default cursor
				// elsewhere.
				Point pt = new Point(e.x, e.y);
				if (manyouRect != null && manyouRect.contains(pt)){
					backgroundComposite.setCursor(swtResources.getCursor(KS.HAND));
				} else if (todaySaleRect != null && todaySaleRect.contains(pt)){
					backgroundComposite.setCursor(swtResources.getCursor(KS.HAND));
				} else if (settledRect != null && settledRect.contains(pt)){
					backgroundComposite.setCursor(swtResources.getCursor(KS.HAND));					
				} else {
					backgroundComposite.setCursor(null);
				}
			}
		});
		
		backgroundComposite.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent e) {
				
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				backgroundComposite.redraw();
			}
			
			@Override
			public void mouseEnter(MouseEvent e) {
			}
		});
		backgroundComposite.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseUp(MouseEvent e) {
				// Actions run on mouse-up. The first button loads the isMy=true page, the second
				// loads isMy=false, and the third opens a fixed support address through SWTUtil
				// instead of the embedded browser.
				Point pt = new Point(e.x, e.y);
				if (manyouRect != null && manyouRect.contains(pt)){
					browser.setUrl(baseUrl + "true");				
				} else if (todaySaleRect != null && todaySaleRect.contains(pt)){
					browser.setUrl(baseUrl + "false");
				} else if (settledRect != null && settledRect.contains(pt)){
					SWTUtil.programLaunchByIE("http://support.example/bs/im.htm?cas=YOUR_CAS_ID&fi=YOUR_FI_ID&sText=%E5%85%B6%E4%BB%96%E9%97%AE%E9%A2%98");	
				}
			}
			@Override
			public void mouseDown(MouseEvent e) {
				// Mouse-down only moves the highlight between the first two buttons; the third
				// leaves the states unchanged. The redraw repaints the header and rebuilds the hit
				// rectangles.
				Point pt = new Point(e.x, e.y);
				if (manyouRect != null && manyouRect.contains(pt)){
					manyouState = 2;
					todaySaleState= 0;
					settledState = 0;;					
				} else if (todaySaleRect != null && todaySaleRect.contains(pt)){
					todaySaleState = 2;
					manyouState = 0;
					settledState= 0;
				} else if (settledRect != null && settledRect.contains(pt)){
					
				}
				backgroundComposite.redraw();
			}
		});
	}

	private void showReloadError() {
		// The update is posted with asyncExec so this can be called from a non-UI thread. The
		// link's onclick sets the title to RELOADERR, which the title listener treats as a retry.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				String loadingHtml = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><span style=\"font-size:13px;color:#4BB4E7;cursor:pointer;text-decoration:underline;\" onclick=\"document.title='RELOADERR';\">"
						+ Messages.err_base_reloadpage + "</span></td></tr></table>";
				if (browser != null && !browser.isDisposed())
					browser.setText(loadingHtml);
			}
		});
	}

	/**
	 * 显示加载中页面并重新加载功能页
	 */
	private void loadManualService(final String fromFlag) {
		// An empty key is ignored, so a retry before any service was remembered does nothing.
		if (KSUtil.isEmpty(fromFlag)) return;
		lastManualService = fromFlag; // 保存上次点击
		// Shows a loading image as a file URL built from the application path until the real page
		// replaces it.
		String loadingHtml = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///" + 
									FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.base_loading) + "\" align=\"center\" style=\"border:0px;\"/></td></tr></table>";
		if (browser != null && !browser.isDisposed()) browser.setText(loadingHtml);
		// The job only posts setUrl back to the UI thread. The reload always uses isMy=true;
		// fromFlag serves only as the remembered retry key.
		Job job = new Job("ManualServiceJob") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (browser != null && !browser.isDisposed())
								browser.setUrl(baseUrl + "true");
						}
					});
				} catch (Throwable e) {
					showReloadError();
					PrintInfoUtil.print("人工客服加载网页出错", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	

	/**
	 * Only titles starting with "OcFCorpus_" are handled, and the rest of the title is matched
	 * against FUNCTIONKEY names; "OcFCorpus_KEY_CRM", for example, gives "KEY_CRM". Most branches
	 * open the local feature when the isVisitorBlocked check for their service returns true, call
	 * openBusinessLink otherwise, and record a statistics event.
	 */
	private void handleTitleAction(String title) {
		if (KSUtil.isEmpty(title))
			return;
		String fromFlag = "OcFCorpus_";
		if (!title.startsWith(fromFlag))
			return;
		String actionKey = title.substring(fromFlag.length());
		if (KSUtil.isEmpty(actionKey))
			return;
		MainCtrl mainCtrl = MainCtrl.getInstance();
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();

		if (actionKey.equals(KSKey.FUNCTIONKEY.KEY_OCLEAVEWORD.name())) { // 留言回访
			if (browser != null && !browser.isDisposed())
				browser.execute("document.title='';");
			// Acts only when the privilege check passes; a logged-in session opens the history
			// page on leaveMessages, otherwise the leave-word window opens.
			boolean auth = memoryService.isVisitorOnline(Privileges.RE_OCLEAVEWORD_QUERY.name());
			if (auth) {
				if (memoryService.isLoggedIn())
					MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("leaveMessages");
				else
					mainCtrl.getVisitorLeaveWordCtrl().openWindow();
			}
		} else if (actionKey.equals(KSKey.FUNCTIONKEY.KEY_COLLEAGUE.name())) { // 在线协同
			if (browser != null && !browser.isDisposed())
				browser.execute("document.title='';");
			mainCtrl.openColleagueHistory(null);
		} else if (actionKey.equals(KSKey.FUNCTIONKEY.KEY_MEDICALAPPOINT.name())) { // 无卡预约
			if (browser != null && !browser.isDisposed())
				browser.execute("document.title='';");
			boolean afBlocked = memoryService.isVisitorBlocked(IncrementServices.AF_OC_MEDICALAPPOINT.name());
			if (afBlocked)
				mainCtrl.getOrderManageCtrl().showOrderShell();
			else
				mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_MEDICALAPPOINT.name());
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_MEDICALAPPOINT.name(),PCBuryDotKeys.FUN_MEDICALAPPOINT.label(), "1");
		} else if (actionKey.equals(KSKey.FUNCTIONKEY.KEY_MIN.name())) { // 微名片
			if(browser != null && !browser.isDisposed())
				browser.execute("document.title='';");
			mainCtrl.openFreePhone(null);
		} else if (actionKey.equals(KSKey.FUNCTIONKEY.KEY_MEMBER.name())) { // 会员管理

			if(browser != null && !browser.isDisposed())
				browser.execute("document.title='';");
			boolean afBlocked = memoryService.isVisitorBlocked(IncrementServices.AF_OC_MEMBER.name());
			if (afBlocked)
				mainCtrl.openVipMemberManage();
			else
				mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_MEMBER.name());
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_MEMBER.name(),PCBuryDotKeys.FUN_MEMBER.label(), "1");

		}else if (actionKey.equals(KSKey.FUNCTIONKEY.KEY_AUTOBLOCKING.name())) { // 自动屏蔽

			if(browser != null && !browser.isDisposed())
				browser.execute("document.title='';");
			boolean afBlocked = memoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTOBLOCKING.name());
			if (afBlocked) {
				try {
					// Process.exitValue throws IllegalThreadStateException while the previous
					// program is still running, which jumps to the "already running" prompt below.
					// If it has exited, or none was started, the version check and launch go
					// ahead.
					if(clickProcess != null) 
						clickProcess.exitValue();
					// The locally stored version under "clickVersion" is the version sent to the
					// server for comparison.
					String upVersion = myDao.getVersion("clickVersion");
					clickProcess = upgradeAndLaunch(Messages.spiteclick, KsConstant.OnlineVersionType.ONLINECLICK, "clickVersion", upVersion, "click\\OnlineClick.exe");
				} catch(IllegalThreadStateException e){
					KSPromptDialog.showPromptDefault(getShell(),KSUtil.getPromptingString(Messages.function_already, Messages.spiteclick));
				} catch (Exception e) {
					PrintInfoUtil.print(Messages.spiteclick, e);
				}				
			} else
				mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_AUTOBLOCKING.name());
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_AUTOBLOCKING.name(),PCBuryDotKeys.FUN_AUTOBLOCKING.label(), "1");

		}else if (actionKey.equals(KSKey.FUNCTIONKEY.KEY_SMS.name())) {
			if(browser != null && !browser.isDisposed())
				browser.execute("document.title='';");

			mainCtrl.launchFreePhoneWithKey( null, getShell(), KSKey.FUNCTIONKEY.KEY_SMS.name());
		} else if (actionKey.equals(KSKey.FUNCTIONKEY.KEY_NOTEMESSAGE.name())) { // 便签推送

			if(browser != null && !browser.isDisposed())
				browser.execute("document.title='';");
			boolean afBlocked = memoryService.isVisitorBlocked(IncrementServices.AF_OC_BOSSSMS.name());
			if (afBlocked)
				NoteMessagePush.show(getShell());
			else
				mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_BOSSSMS.name());
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_NOTEMESSAGE.name(),PCBuryDotKeys.FUN_NOTEMESSAGE.label(), "1");
		} else if (actionKey.equals(KSKey.FUNCTIONKEY.KEY_MXCS.name())) { // 微客服

			if(browser != null && !browser.isDisposed())
				browser.execute("document.title='';");
			boolean afBlocked = memoryService.isVisitorBlocked(IncrementServices.AF_MXCS.name());
			if (afBlocked)
				KSMicroShell2016.show(getDisplay());
			else
				mainCtrl.openBusinessLink(null,IncrementServices.AF_MXCS.name());			
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_MXCS.name(),PCBuryDotKeys.FUN_MXCS.label(), "1");

		}else if (actionKey.equals(KSKey.FUNCTIONKEY.KEY_CRM.name())) { // crm

			// CRM needs both the privilege check and the service check. This branch does not clear
			// the title itself; the title listener clears it after this method returns.
			boolean cfOk =memoryService.isVisitorOnline(Privileges.RE_CRM.name()) && memoryService.isVisitorBlocked(IncrementServices.AF_CFS_CRM.name());
			if(cfOk)
				mainCtrl.openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.crmsystem.name() + '/' + JobConstant.KSTabButton.highseas.name());
			else
				mainCtrl.openBusinessLink(null,IncrementServices.AF_CFS_CRM.name());	
		}
	}
	
	/**
	 * 检查版本，必要时升级，否则启动外部程序
	 */
	private Process upgradeAndLaunch(String functionName, KsConstant.OnlineVersionType type, String versionKey, String version, String exePath) {
		// Asks the server for the current version of the program and returns the started Process,
		// or null when nothing was launched.
		Process process = null;
		try {
			Map<String, Object> reqMap = null;
			String versionServer = null;
			Map<String, Object> params = new HashMap<String, Object>();					
			params.put("version", version);
			params.put("versionType", type);
			params.put("cs_version", "7.09.46");
			// The RegCode, an MD5 of the CPU id and MAC addresses, is sent for every function
			// except the auto-blocking program.
			if (!Messages.spiteclick.equals(functionName)) 
				params.put("RegCode", KSUtil.getString(MD5.MD5Encode(SystemProcess.getCpuidAndMacs()))); // 加密
			KsMessage msg = (KsMessage)Httptools.requestCore("cs_updateversion", params);					
			// Only response code 8 is processed; any other code is thrown as a ServerException
			// carrying that code and handled in the catch below.
			if (msg.getCode() == 8) {
				OnlineCsVersionForm clientVersionVO = (OnlineCsVersionForm)msg.getBean();
				PrintInfoUtil.print("----- version: " + version + " version: " + clientVersionVO + "   " + clientVersionVO.getVersionName());
					
				versionServer = clientVersionVO.getVersionName();	
				String appPath = FileUtil.getAppPath() + "/" + exePath;
				// An upgrade is offered only when the server names a non-empty version that
				// differs from the local one. For example, local "1.0", server "1.1" and an
				// existing executable give the upgrade prompt with "1.1"; an empty local version
				// or a missing executable gives the install prompt instead.
				if (clientVersionVO != null && KSUtil.isNotEmpty(versionServer) && !version.equals(versionServer)) { //比较版本
					String instMsg = null;	
					File f = new File(appPath);						
					if (KSUtil.isEmpty(version) || !f.exists()) 
						instMsg = KSUtil.getPromptingString(Messages.function_install, functionName);
					else 
						instMsg = KSUtil.getPromptingString(Messages.function_upgrade, functionName, versionServer);
					KSConfirmDialog installCd = new KSConfirmDialog(getShell(), Messages.system_alert_message, instMsg);
					installCd.open();
					if (installCd.isConfirmed()) {									
						runUpdate(KSFunction2014.this, clientVersionVO, exePath);
						// The server version is saved under versionKey only if the updater
						// actually started, so a failed start leads to the same prompt on the next
						// attempt.
						if (versionServer != null && updaterStarted) 
							myDao.updateVersionValue(versionKey, versionServer);
						try {
							if (Messages.spiteclick.equals(functionName)) {// 更新前关掉防恶意程序
								// For the auto-blocking program, its two executables are closed
								// once the updater has been started.
								SystemProcess.processClose(-1,"OnlineClick.exe");
								SystemProcess.processClose(-1,"OnlineAide.exe");
							}
						} catch (Throwable e) {
							PrintInfoUtil.print("退出防恶意点击的相关程序", e);
						}
					} else  if (KSUtil.isNotEmpty(version)) {
						process = launchProcess(appPath, functionName);
					}
				} else if (KSUtil.isNotEmpty(version)) {
					process = launchProcess(appPath, functionName);									
				}
			} else {
				throw new ServerException(msg.getCode());
			}
		} catch(IllegalThreadStateException e){
			KSPromptDialog.showPromptDefault(getShell(),KSUtil.getPromptingString(Messages.function_already, functionName));
		} catch (ServerException e) {
			String code = e.getMessage();
			// Server code 1604 opens the machine-code dialog; any other code shows the generic
			// exception dialog.
			if (code != null && code.equals(String.valueOf(1604))) { // 弹出机器码窗口
				new KSMachineCode(getShell()).open();	
			} else
				KSPromptDialog.showExceptionDefault(getShell(), e);
		} catch (Throwable e) {
			PrintInfoUtil.print(functionName, e);
			KSPromptDialog.showExceptionDefault(getShell(), e);				
		}
		return process;
	}
			
	/**
	 * Starts the executable with four arguments: its path, this process's pid, a skin name, and a
	 * host looked up by function name. The skin comes from config key "skin13", defaults to
	 * "ksDefault", and is forced to "_ks" for the blog; names not listed below leave the host
	 * null.
	 */
	private Process launchProcess(String appPath, String functionName) {
		try {
			Object processInfo = ProcessUtil.getProcessInfo();
			// Without process info, shows an error and starts nothing.
			if (processInfo == null) {
				KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(Messages.mails_error, functionName));
				return null;
			}	
			
			String skin = myDao.getStringConfigValue("skin13");
			if (KSUtil.isEmpty(skin)) 
				skin = "ksDefault";
			String pidStr = KSUtil.getString(ProcessUtil.getPid());
			String blogHost = null;
			
			if (Messages.function_mblog.equals(functionName)) { // 微博
				blogHost = Httptools.getBlogHost("weibo_queryurl");
			} else if (Messages.spiteclick.equals(functionName)) { // 防恶意点击
				blogHost = Httptools.getBlogHost("blog_queryurl");
			} else if (Messages.function_blog.equals(functionName)) { // 博客
				blogHost = Httptools.getBlogHost("blog_queryurl");
				skin = "_ks";
			} else if (Messages.function_bbs.equals(functionName)) { // 论坛
				blogHost = Httptools.getBlogHost("blog_queryurl");
			}
			
			PrintInfoUtil.print("  " + appPath + "  " + pidStr + "blogHost: " + blogHost);
			List<String> arguments = new ArrayList<String>();
			arguments.add(appPath);
			arguments.add(pidStr);
			arguments.add(skin);	
			arguments.add(blogHost);
			
			ProcessBuilder pb = new ProcessBuilder(arguments);
			Process process = pb.start();
			// All three child streams are closed immediately, so this client keeps no pipes open
			// to the child.
			process.getErrorStream().close();
			process.getInputStream().close();
			process.getOutputStream().close();
			return process;
		} catch(IllegalThreadStateException e){
			
		} catch (IOException e) {
			// An IOException is shown to the user only for the auto-blocking program; for the
			// others it is dropped and null is returned.
			if (Messages.spiteclick.equals(functionName)) {
				KSPromptDialog.showErrorShort(getShell(), Messages.sf_ioexception);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(functionName, e);
			KSPromptDialog.showExceptionDefault(getShell(), e);	
		}
		return null;
	}
	
	/**
	 * 升级更新
	 */
	public void runUpdate(Composite parent, OnlineCsVersionForm serverVersion, String name) {
		// Passes a null blogHost, which the overload below replaces with the blog_queryurl host.
		runUpdate(parent, serverVersion, name, null);
	}
	
	/**
	 * 升级更新
	 */
	public void runUpdate(Composite parent, OnlineCsVersionForm serverVersion,String name, String blogHost) {
		// Reset first, so an update that is skipped or fails to start leaves the flag false.
		updaterStarted = false;
		String installLink = serverVersion.getInstallLink();
		String updateLink = serverVersion.getUpdateLink();
		String updateExeLink = serverVersion.getUpdateExeLink();
		PrintInfoUtil.print("-----------------updateLink: " + updateLink + " updateExeLink:  " + updateExeLink);
		// Falls back to the exe link when updateLink is empty. If both are empty, the user may
		// open installLink in a browser instead, and no updater is started.
		if (KSUtil.isEmpty(updateLink)) {
			updateLink = serverVersion.getUpdateExeLink();
		}
		
		if(KSUtil.isEmpty(updateLink)) {
			KSConfirmDialog confirmDialog = new KSConfirmDialog(parent.getShell(), Messages.mailsend, Messages.vipsions_update);
			confirmDialog.open();
			if(confirmDialog.isConfirmed()) {
				//将用户默认浏览器打开该运营的软件下载信息
				SWTUtil.programLaunchByIE(installLink);
			}
			return;
		}
		
		Boolean ifUpdateAll = serverVersion.getIfUpdateAll();
		PrintInfoUtil.print("-----------------updateLink: " + updateLink + " updateExeLink:  " + updateExeLink);
		// The updater is a fixed executable in the application folder, joined with a backslash
		// path separator.
		String appPath = FileUtil.getAppPath() + "\\OnlineUpdate01.exe";
		PrintInfoUtil.print("-----------------appPath: " + appPath);

		String pidStr = KSUtil.getString(ProcessUtil.getPid());
		if (blogHost == null)
			blogHost = Httptools.getBlogHost("blog_queryurl"); // 默认所有启动都传博客的连接地址
		
		// The updater gets, in order: its path, the update link, the install link, ifUpdateAll (or
		// "false" when null), the literal "end/>", the target executable's relative path, this
		// pid, "_ks" and the blog host.
		List<String> arguments = new ArrayList<String>();
		arguments.add(appPath);
		arguments.add(updateLink);
		arguments.add(installLink);
		arguments.add(ifUpdateAll == null ? "false" : ifUpdateAll.toString());
		arguments.add("end/>"); 
		arguments.add(name);
		arguments.add(pidStr);
		arguments.add("_ks");
		arguments.add(blogHost);

		ProcessBuilder pb = new ProcessBuilder(arguments);
		try {
			Process updater = pb.start();
			// Set only after start succeeds; an IOException leaves it false, so upgradeAndLaunch
			// does not save the new version.
			updaterStarted = true;
			updater.getErrorStream().close();
			updater.getInputStream().close();
			updater.getOutputStream().close();
		} catch (IOException e) {
			PrintInfoUtil.print("博客更新", e);
		}
	}

	/**
	 * 绘制按钮,并返回用来单击测试的Rect
	 */
	private Rectangle drawMenuButton(GC gc, String text, String key, int state, Rectangle rect){		
		// The returned hit rectangle is the image bounds at rect.x, centered vertically. For
		// example, a client height of 30 and an image height of 24 give y=3. The text is centered
		// within the image width, at an offset of (image width - text width)/2.
		Image img = swtResources.getImage(key);
		int width = img.getBounds().width;
		int height= img.getBounds().height;
		Rectangle imgRect = new Rectangle(rect.x, (rect.height - height)/2, width, height);
		
		if(text != null && !"".equals(text)) {	
			Point pt = gc.textExtent(text);
			int x = (width - pt.x) /2;
			int y = (rect.height - pt.y) / 2;
			
			// State 2 draws the image with white text and then restores the previous foreground;
			// other states draw only the text in the current color.
			if(state == 2){
				if(img != null) gc.drawImage(img, 0, 0, width, height, imgRect.x, imgRect.y, width, height);
				Color  fg = gc.getForeground();
				Color  newFg = swtResources.getColor(R.color_white);
				gc.setForeground(newFg);
				gc.drawString(text, rect.x + x, y, true);
				gc.setForeground(fg);
			}else{
				gc.drawString(text, rect.x + x, y, true);
			}
		}
		// The image rectangle is returned even when the text is empty, so the area stays
		// clickable.
		return imgRect;
	}
	@Override
	public void refreshSkin() {}

}
