/*
 * Hosts an embedded browser page that lists tool functions and acts on commands the page sends by
 * setting document.title. The page is fetched on a background Job and shown through the UI thread,
 * with a local error page whose link sets the title to RELOADERR to trigger a reload. Each
 * function command opens a window or web page, or asks for the matching paid service when the
 * account lacks it. The anti-click tool goes through a server version check: it may run an
 * external updater, which reports failure through the shared updaterFailed flag, before the stored
 * tool is launched. A static instance keeps at most one window open.
 */
package cn.jalsavel.main;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.maintool.note.NoteMessagePush;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSKey.FUNCTIONKEY;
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
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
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
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 人工客服功能窗口
 */
public class KSFunction2016 extends KSFrame2015 {
	
	/**
	 * Built once in createBody and reused whenever the page asks to reload after a load error.
	 */
	private String functionUrl;
	private Browser browser;
	/**
	 * Last tool process started by updateAndLaunch, or null; its exitValue is checked before
	 * starting another copy.
	 */
	private Process clickProcess;   //防恶意点击广告的程序
	/**
	 * Cleared before promptUpdate runs and set by launchUpdater when there is no update link or
	 * the updater cannot start; read afterwards to decide whether to store the new version.
	 */
	private boolean updaterFailed;   //更新程序是否启动失败
	
	
	/**
	 * A usage event is recorded each time a window is built, not each time it is shown.
	 */
	public KSFunction2016(Shell parentShell, int style) {
		super(parentShell, style);
		//埋单点
		LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_FUNCTION.name(), PCBuryDotKeys.MAIN_FUNCTION.label(), "1");
	}
	
	
	/**
	 * Lays out a 30-pixel header bar above a browser that fills the rest, starts the asynchronous
	 * page load, then attaches the title and progress listeners.
	 */
	@Override
	public void createBody(Composite parent) {
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 30;
		bodyCanvas.setLayoutData(layoutData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		//初始化浏览器
		browser = new Browser(parent, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The page gets the client version and isMy=true as query parameters appended to the core
		// URL for the app-center key.
		this.functionUrl = Httptools.getCoreUrlValidate("ocAppCenter_query")+"&curVersion="+"7.09.46"+"&isMy=true";
		loadUrl(this.functionUrl);
		//处理行为
		addBrowserListeners();
	}
	
	/**
	 * 添加浏览器动作
	 */
	private void addBrowserListeners(){
		//增加浏览器动作，隐式变量交互
		browser.addTitleListener(new TitleListener() {
			// The page sends commands by changing document.title; most branches reset the title to
			// empty so that setting the same command again is seen as another change.
			public void changed(TitleEvent event) {
				String title = event.title;
				if (KSUtil.isNotEmpty(title)) {
					PrintInfoUtil.print("title: " + title);
					// RELOADERR is the title set by the link on the error page from showLoadError.
					if (title != null && title.equals("RELOADERR")) {
						//刷新打开的页面
						if(browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
						loadUrl(functionUrl);
					} else if (title != null && title.startsWith("OPENOUTLINK\u00a7")) {
						//打开外部的链接
						if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
						//获取外部链接地址,获取方法是openOutlink
						String outlinkName = title.substring("OPENOUTLINK\u00a7".length(), title.length());
						Object outlinkValue = browser.evaluate(" return openOutlink();");
						String outlinkUrl = outlinkValue instanceof String ? (String) outlinkValue : null;
						// A non-empty link whose scheme is not http or https with a host is logged
						// and dropped.
						if (KSUtil.isNotEmpty(outlinkUrl) && !isWebUrl(outlinkUrl)) {
							PrintInfoUtil.print("outlink ignored: " + outlinkUrl);
							return;
						}
						// Links flagged with CREATETOKEN open through the token-adding path; all
						// others go to an external browser launch.
						if (KSUtil.isNotEmpty(outlinkUrl) && outlinkName.contains("CREATETOKEN")) {
							MainCtrl.getInstance().openUrlWithToken(outlinkUrl);
						} else {
							SWTUtil.programLaunchByIE(outlinkUrl);
						}
					} else {
						//处理功能相关的操作
						handleFunctionTitle(title);
						if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
					}
				}
			}
		});
		
		//加载完成之后
		browser.addProgressListener(new ProgressListener() {
			public void changed(ProgressEvent event) {
			}

			// After each completed load the page's skip4Cs receives a comma list of keys, e.g.
			// "KEY_OCLEAVEWORD,KEY_CRM,KEY_MEDICALAPPOINT" when features are limited and the
			// no-card service is present; KEY_OCLEAVEWORD is always first.
			public void completed(ProgressEvent event) {
				StringBuilder sb = new StringBuilder();
				sb.append(FUNCTIONKEY.KEY_OCLEAVEWORD.name());
				if (KSToolBar.limitedFeatures) {
					sb.append(",").append(FUNCTIONKEY.KEY_CRM.name());
				}
				if (MainCtrl.getInstance().localMemoryService.hasIncrementService(IncrementServices.AF_EC_NOCARD.name())) {
					sb.append(",").append(FUNCTIONKEY.KEY_MEDICALAPPOINT.name());
				}
				browser.execute("skip4Cs('" + sb.toString() + "')");
			}
		});
	}
	
	/**
	 * 判断链接是否为http或https地址
	 * @param url
	 */
	private static boolean isWebUrl(String url) {
		try {
			URI uri = new URI(url.trim());
			String scheme = uri.getScheme();
			return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
					&& KSUtil.isNotEmpty(uri.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}
	
	/**
	 * 方法重写，用于设置标题居中
	 */
	@Override
	public void initWindow(String title) {
		// The flag is set before delegating so it is already in place when the base window is
		// initialised.
		super.titleCentered = true;
		super.initWindow(title);
	}
	
	
	
	

	/**
	 * 加载web页
	 * @param url
	 */
	private void loadUrl(final String url) {
		// An empty URL leaves the current browser content untouched.
		if(KSUtil.isEmpty(url)) {
			return;
		}
		// A centred loading image from the application folder is shown at once while the real page
		// is fetched.
		String html = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///" + FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.base_loading) + "\" align=\"center\" style=\"border:0px;\"/></td></tr></table>";
		if(browser != null && !browser.isDisposed()) {browser.setText(html);}
		// The fetch runs off the UI thread; any failure, including an empty body, ends on the
		// error page, and the Job always reports OK so errors surface only in the browser.
		Job job = new Job("ManualServiceJob") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final String content = Httptools.getStringInputStream(url,null);
					if(KSUtil.isNotEmpty(content)) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// The window may have been closed while the Job ran, so the
								// browser is rechecked on the UI thread before use.
								if(browser != null && !browser.isDisposed()) {
									browser.setText(content);
									// The fetched HTML is shown first and the URL is then loaded
									// into the same browser.
									browser.setUrl(url);
								}
							}
						});
					} else {
						showLoadError();
					}
				} catch (Throwable t) {
					showLoadError();
					PrintInfoUtil.print("人工客服加载网页出错", t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 显示错误信息
	 */
	private void showLoadError(){ 
		// The error page is built on the UI thread because this is called from the background Job.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				String javascript = "document.title='RELOADERR';";
				// Clicking the message sets the title to RELOADERR, which the title listener turns
				// into a fresh load of functionUrl.
				String html = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><span style=\"font-size:13px;color:#4BB4E7;cursor:pointer;text-decoration:underline;\" onclick=\"" + javascript + "\">" + Messages.err_base_reloadpage +"</span></td></tr></table>";
				if(browser != null && !browser.isDisposed()) {browser.setText(html);}
			}
		});
	}
	
	/**
	 * 处理人工客服的title
	 * @param title
	 */
	private void handleFunctionTitle(String title){
		// Only titles with the prefix are commands, e.g. "OcFCorpus_KEY_SMS" gives "KEY_SMS"; an
		// empty key or one matching no branch does nothing.
		if (KSUtil.isEmpty(title)) {return ;}
		String preKey = "OcFCorpus_";
		if (!title.startsWith(preKey)) {return ;}
		String functionKey = title.substring(preKey.length());
		if (KSUtil.isEmpty(functionKey)) {return ;}
		MainCtrl ctrl = MainCtrl.getInstance();
		LocalMemoryService dataSource = LocalSourceCtrl.getInstance().getMemoryService();

		// Leave-word management needs the query privilege; record mode opens the history page
		// instead of the leave-word window.
		if (functionKey.equals(FUNCTIONKEY.KEY_OCLEAVEWORD.name())) {
			//留言管理 
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			if(dataSource.hasPrivilege(Privileges.RE_OCLEAVEWORD_QUERY.name())) {
				if(dataSource.isRecordMode()) {
					MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("leaveMessages");
				}else {
					ctrl.getVisitorLeaveWordCtrl().openWindow();
				}
			}
		} else if (functionKey.equals(FUNCTIONKEY.KEY_COLLEAGUE.name())) {
			//同事圈
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			ctrl.openColleagueHistory(null);
		} else if (functionKey.equals(FUNCTIONKEY.KEY_MEDICALAPPOINT.name())) {
			//预约
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			// Paid functions follow one pattern: open when the account has the increment service,
			// otherwise prompt for it, and record the usage event in either case.
			if(dataSource.hasIncrementService(IncrementServices.AF_OC_MEDICALAPPOINT.name())) {
				ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.cfgmgr.name()+"/"+JobConstant.KSTabButton.appointment.name());
			}else {
				ctrl.promptIncrementService(null, IncrementServices.AF_OC_MEDICALAPPOINT.name());
			}
			//埋单点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_MEDICALAPPOINT.name(), PCBuryDotKeys.FUN_MEDICALAPPOINT.label(), "1");
		} else if (functionKey.equals(FUNCTIONKEY.KEY_MIN.name())) {
			//通话记录
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			ctrl.launchFreePhoneUrl(null, null, FUNCTIONKEY.KEY_MIN.name(), "all_call_record");
		} else if (functionKey.equals(FUNCTIONKEY.KEY_MEMBER.name())) {
			//会员
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			if(dataSource.hasIncrementService(IncrementServices.AF_OC_MEMBER.name())) {
				ctrl.openVipMemberManage();
			}else {
				ctrl.promptIncrementService(null, IncrementServices.AF_OC_MEMBER.name());
			}
			//埋单点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_MEMBER.name(), PCBuryDotKeys.FUN_MEMBER.label(), "1");
		} else if (functionKey.equals(FUNCTIONKEY.KEY_AUTOBLOCKING.name())) {
			//防恶意点击广告
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			if(dataSource.hasIncrementService(IncrementServices.AF_OC_AUTOBLOCKING.name())) {
				try {
					// exitValue throws IllegalThreadStateException while the previous tool is
					// still running, which is caught below to show the "already running" prompt
					// instead of starting a second copy.
					if (this.clickProcess != null) {this.clickProcess.exitValue();}
					String exePath = "click/OnlineClick.exe";
					String versionKey = "clickVersion";
					// The locally stored tool version is read under clickVersion; the returned
					// process, or null when nothing started, replaces clickProcess.
					String version = this.myDao.getVersion(versionKey);
					this.clickProcess = updateAndLaunch(Messages.spiteclick, KsConstant.OnlineVersionType.ONLINECLICK, versionKey, version, exePath);
				} catch (IllegalThreadStateException e) {
					//中间已存在的程序,主要是为了拿exitValue值弹出框
					KSPromptDialog.showPrompt(getShell(), KSUtil.getPromptingString(Messages.function_already, Messages.spiteclick));
				} catch (Exception e) {
					PrintInfoUtil.print(Messages.spiteclick, e);
				}
			}else {
				ctrl.promptIncrementService(null, IncrementServices.AF_OC_AUTOBLOCKING.name());
			}
			//埋单点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_AUTOBLOCKING.name(), PCBuryDotKeys.FUN_AUTOBLOCKING.label(), "1");
		} else if (functionKey.equals(FUNCTIONKEY.KEY_BAIDUKEYWORDS.name())) {
			//百度调研
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.baidusurvey.name());
		} else if (functionKey.equals(FUNCTIONKEY.KEY_SMS.name())) {
			//信息群发
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			ctrl.launchFreePhoneWithKey(null, getShell(), FUNCTIONKEY.KEY_SMS.name());
		} else if (functionKey.equals(FUNCTIONKEY.KEY_NOTEMESSAGE.name())) {
			//信息推送
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			if(dataSource.hasIncrementService(IncrementServices.AF_OC_BOSSSMS.name())) {
				NoteMessagePush.show(getShell());
			}else {
				ctrl.promptIncrementService(null, IncrementServices.AF_OC_BOSSSMS.name());
			}
			//埋单点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_NOTEMESSAGE.name(), PCBuryDotKeys.FUN_NOTEMESSAGE.label(), "1");
		} else if (functionKey.equals(FUNCTIONKEY.KEY_MXCS.name())) {
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			if(dataSource.hasIncrementService(IncrementServices.AF_MXCS.name())) {
				ctrl.openWebPage("wx_weblogin", null);
			}else {
				ctrl.promptIncrementService(null, IncrementServices.AF_MXCS.name());
			}
			//埋单点
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_MXCS.name(), PCBuryDotKeys.FUN_MXCS.label(), "1");
		}else if (functionKey.equals(FUNCTIONKEY.KEY_CRM.name())) {
			//公海客户
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			// The CRM page needs both the privilege and the service; the service is only checked
			// when the privilege is present.
			boolean re = dataSource.hasPrivilege(Privileges.RE_CRM.name());
			boolean hasIncrementService = re && dataSource.hasIncrementService(IncrementServices.AF_CFS_CRM.name());
			if(re && hasIncrementService) {
				ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.crmsystem.name()+"/"+JobConstant.KSTabButton.highseas.name());
			}else {
				ctrl.promptIncrementService(null, IncrementServices.AF_CFS_CRM.name());
			}
		}else if (functionKey.equals(FUNCTIONKEY.KEY_ROBOT.name())) {
			//机器人
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.robotcfg.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_PLUGJZL.name())) {
			if (browser != null && !browser.isDisposed()) {browser.execute("document.title='';");}
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.jiuzhilan.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_DIALOGUEQUALITY.name())){
			//会话质检
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.qinst.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_BAIDUPROMOTE.name())){
			//百度推广
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.baidulink.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_WXMINIAPP.name())){
			//小程序
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.cfgmgr.name()+"/"+JobConstant.KSTabButton.applet.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_BAIDUXST.name())){
			//百度线索
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.baiduclue.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_WHATDATA.name())){
			//什么数据
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.smwhat.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_HEADLINE.name())){
			//今日头条
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.todayheadline.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_PULSE.name())){
			//脉搏
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.pulse.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_ALTRA.name())){
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.altra.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_WISDOM.name())){
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.cfgmgr.name()+"/"+JobConstant.KSTabButton.wisdom.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_TENCENTDOCK.name())){
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.tencentdock.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_DOUYIN.name())){
			//抖音
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.cfgmgr.name()+"/"+JobConstant.KSTabButton.douyinmanagement.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_APPBASESET.name())){
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.appbaseset.name());
		}else if (functionKey.equals(FUNCTIONKEY.KEY_LEMONBAIDU.name())){
			//柠檬百度
			ctrl.openWebPage("webVersion2016_cslogin",JobConstant.KSTabButton.funcs.name()+"/"+JobConstant.KSTabButton.lemonbaidu.name());
		}
	}
	
	/**
	 * 更新程序,并检测新版本
	 * @param appName
	 * @param onlineVersionType
	 * @param versionKey
	 * @param version
	 * @param exePath
	 */
	private Process updateAndLaunch(String appName, KsConstant.OnlineVersionType onlineVersionType, String versionKey, String version, String exePath) {
		// Asks the server for the latest version of the tool. If it differs from the stored one,
		// the user is asked to install or upgrade; confirming runs the updater and skips
		// launching, declining launches the existing copy. With no newer version, the stored copy
		// is launched. Nothing is launched unless a version is stored, and null is returned
		// whenever no process starts.
		Process process = null;
		try {
			OnlineCsVersionForm bean = null;
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("version", version);
			parameterMap.put("versionType", onlineVersionType);
			parameterMap.put("cs_version", "7.09.46");
			// Apps other than the anti-click tool also send a registration code made from the MD5
			// of the CPU id and MAC addresses.
			if(!Messages.spiteclick.equals(appName)){
				parameterMap.put("RegCode", KSUtil.getString(MD5.MD5Encode(SystemProcess.getCpuidAndMacs())));
			}
			KsMessage message = (KsMessage)Httptools.requestCore("cs_updateversion", parameterMap);
			// Code 8 is the only reply treated as success; any other code is rethrown as a
			// ServerException carrying that code.
			if(message.getCode() == 8){
				bean = (OnlineCsVersionForm) message.getBean();
			}else{
				throw new ServerException(message.getCode());
			}
			String blogHost = Httptools.getBlogHost("blog_queryurl");
			PrintInfoUtil.print("----- version: " + version + " version: " + bean + "   " + bean.getVersionName() + " mHost: " + blogHost);
			String versionName = bean.getVersionName();
			String appPath = FileUtil.getAppPath() + "/" + exePath;

			if (bean != null && KSUtil.isNotEmpty(versionName) && (!versionName.equals(version))) {
				File file = null;
				String promptUpdateStr = null;
				file = new File(appPath);
				// "Install" wording is used when no version is stored or the executable is
				// missing; otherwise "upgrade" names the new version.
				if (KSUtil.isEmpty(version) || (!file.exists())) {
					promptUpdateStr = KSUtil.getPromptingString(Messages.function_install, appName);
				} else {
					promptUpdateStr = KSUtil.getPromptingString(Messages.function_upgrade, appName, versionName);
				}

				KSConfirmDialog dialog = new KSConfirmDialog(getShell(), Messages.system_alert_message, promptUpdateStr);
				dialog.open();
				if (dialog.isConfirmed()) {
					this.updaterFailed = false;
					promptUpdate(this, bean, exePath);
					// The new version is only recorded when the updater started; the running tool
					// processes are then closed so they can be replaced.
					if (versionName != null && !this.updaterFailed) {this.myDao.updateVersionValue(versionKey, versionName);}
					try {
						if (Messages.spiteclick.equals(appName)) {
							SystemProcess.processClose(-1, "OnlineClick.exe");
							SystemProcess.processClose(-1, "OnlineAide.exe");
						}
					} catch (Throwable t) {
						PrintInfoUtil.print("退出防恶意点击的相关程序", t);
					}
				} else {
					if (KSUtil.isNotEmpty(version)) {
						process = launchProcess(appPath, appName);
					}
				}
			} else {
				if (KSUtil.isNotEmpty(version)) {
					process = launchProcess(appPath, appName);
				}
			}
		} catch (IllegalThreadStateException e) {
			//中间已存在的程序,主要是为了拿exitValue值弹出框
			KSPromptDialog.showPrompt(getShell(), KSUtil.getPromptingString(Messages.function_already, appName));
		} catch (ServerException e) {
			// Error 1604 opens the machine-code window instead of the generic exception prompt.
			String code = e.getMessage();
			if (code != null && code.equals(String.valueOf(1604))) {
				new KSMachineCode(getShell()).open();
			} else {
				KSPromptDialog.showException(getShell(), e);
			}
		} catch (Throwable t) {
			PrintInfoUtil.print(appName, t);
			KSPromptDialog.showException(getShell(), t);
		}
		
		return process;
	}
	
	/**
	 * 启动进程
	 * @param appPath
	 * @param appName
	 */
	private Process launchProcess(String appPath, String appName) {
		// Without process info the launch is refused with an error prompt and null is returned.
		try {
			Object processInfo = ProcessUtil.getProcessInfo();
			if (processInfo == null) {
				KSPromptDialog.showError(getShell(), KSUtil.getPromptingString(Messages.mails_error, appName));
				return null;
			}

			// The tool gets four positional arguments: its path, this client's pid, a skin name
			// (default "ksDefault", "_ks" for the blog) and a host chosen by app name.
			String skinName = this.myDao.getStringConfigValue("skin13");
			if (KSUtil.isEmpty(skinName)) {skinName = "ksDefault";}
			String pId = KSUtil.getString(ProcessUtil.getPid());
			String blogHost = null;
			if (Messages.function_mblog.equals(appName)) {
				blogHost = Httptools.getBlogHost("weibo_queryurl");
			} else if (Messages.spiteclick.equals(appName)) {
				blogHost = Httptools.getBlogHost("blog_queryurl");
			} else if (Messages.function_blog.equals(appName)) {
				blogHost = Httptools.getBlogHost("blog_queryurl");
				skinName = "_ks";
			} else if (Messages.function_bbs.equals(appName)) {
				blogHost = Httptools.getBlogHost("blog_queryurl");
			}
			PrintInfoUtil.print("  " + appPath + "  " + pId + "blogHost: " + blogHost);
			List<String> list = new ArrayList<String>();
			list.add(appPath);
			list.add(pId);
			list.add(skinName);
			list.add(blogHost);

			Process process = new ProcessBuilder(list).start();
			// The child's streams are not read here, so all three pipes are closed right after
			// start.
			process.getErrorStream().close();
			process.getInputStream().close();
			process.getOutputStream().close();
			return process;
		} catch (IllegalThreadStateException e) {
		} catch (IOException e) {
			// A failed start is only shown to the user for the anti-click tool; other apps return
			// null silently.
			if (Messages.spiteclick.equals(appName)) {
				KSPromptDialog.showError(getShell(), Messages.sf_ioexception);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(appName, e);
			KSPromptDialog.showException(getShell(), e);
		}
		
		return null;
	}
	
	/**
	 * Passes a null host so launchUpdater looks up the blog host itself.
	 */
	public void promptUpdate(Composite composite, OnlineCsVersionForm bean, String exeName) {
		launchUpdater(composite, bean, exeName, null);
	}
	
	/**
	 * The update link falls back to the update-exe link. When both are empty, updaterFailed is set
	 * and the user may open the install link in a browser instead.
	 */
	public void launchUpdater(Composite composite, final OnlineCsVersionForm bean, String exeName, String mHost) {
		String installUrl = bean.getInstallLink();
		String updateUrl = bean.getUpdateLink();
		String updateExeUrl = bean.getUpdateExeLink();
		PrintInfoUtil.print("-----------------updateLink: " + updateUrl + " updateExeLink:  " + updateExeUrl);
		if (KSUtil.isEmpty(updateUrl)) {
			updateUrl = bean.getUpdateExeLink();
		}

		if (KSUtil.isEmpty(updateUrl)) {
			this.updaterFailed = true;
			KSConfirmDialog dialog = new KSConfirmDialog(composite.getShell(), Messages.mailsend, Messages.vipsions_update);
			dialog.open();
			if (dialog.isConfirmed()) {
				SWTUtil.programLaunchByIE(installUrl);
			}
		} else {
			Boolean ifUpdateAll = bean.getIfUpdateAll();
			PrintInfoUtil.print("-----------------updateLink: " + updateUrl + " updateExeLink:  " + updateExeUrl);

			// The updater reads its arguments by position: update link, install link, the
			// update-all flag ("false" when null), the "end/>" marker, target exe, this client's
			// pid, "_ks" and the host; reordering them changes what it receives.
			String appPath = FileUtil.getAppPath() + "/OnlineUpdate01.exe";
			PrintInfoUtil.print("-----------------appPath: " + appPath);

			String pId = KSUtil.getString(ProcessUtil.getPid());

			if (mHost == null) {
				mHost = Httptools.getBlogHost("blog_queryurl");
			}

			List<String> list = new ArrayList<String>();
			list.add(appPath);
			list.add(updateUrl);
			list.add(installUrl);
			list.add(ifUpdateAll == null ? "false" : ifUpdateAll.toString());
			list.add("end/>");
			list.add(exeName);
			list.add(pId);
			list.add("_ks");
			list.add(mHost);

			ProcessBuilder builder = new ProcessBuilder(list);
			try {
				// The updater process is not kept, and a failure to start it is logged and recorded.
				Process updater = builder.start();
				updater.getErrorStream().close();
				updater.getInputStream().close();
				updater.getOutputStream().close();
			} catch (IOException e) {
				this.updaterFailed = true;
				PrintInfoUtil.print("博客更新", e);
			}
		}
	}
	
	
	
	
	/**
	 * Single window shared by showWindow; replaced once the previous one has closed.
	 */
	private static KSFunction2016 instance = null;

	/**
	 * An open window is toggled through its minimised state and reused; otherwise a new one is
	 * built, titled and given its data before being shown.
	 */
	public static void showWindow(Shell parentShell, Class windowClass) {
		if (instance != null && !instance.isClosed()) {
			instance.toggleMinimized();
		} else {
			instance = new KSFunction2016(parentShell, SWT.NONE);
			instance.initWindow(Messages.main_function + " v1.2.12.18");
			instance.initData();
		}

		// The Win32 value -1 places the window topmost to bring it forward, and -2 after open
		// drops the topmost state so it behaves as a normal window.
		OS.SetWindowPos(instance.handle, -1, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
		instance.setMinimized(false);
		// Every call resets the size to 1000 by 700 and re-centres the window, even when an
		// existing instance is reused.
		instance.setSize(1000, 700);
		frameUtil.centerShell(instance);
		instance.open();
		OS.SetWindowPos(instance.handle, -2, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
	}

}
