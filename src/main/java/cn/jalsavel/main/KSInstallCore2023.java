/*
 * Shows a self-service settings page in an embedded browser and acts on the commands the page
 * sends by changing its document title. initData builds the page address and loadUrl fetches the
 * real target off the UI thread. The display thread then either reuses the browser or creates one
 * and attaches the title handler. showLoadError puts a clickable reload page in place when loading
 * fails. The title handler reads RELOADERR, CENTER= commands and function-key tokens and clears
 * the title, so that setting the same title again counts as a new change. One function key
 * launches an external program after a server version check, which may start an updater process
 * instead.
 */
package cn.jalsavel.main;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.constant.JobConstant.KSTabButton;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.maintool.note.NoteMessagePush;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.cs.view.KSMachineCode;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.dirsir.DirsirInstallCoreShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.frame.widgets.jcef.DisplayHandler;
import cn.jalsavel.frame.widgets.jcef.MenuHandler;
import cn.jalsavel.main.manual.ManaulMessageRecord;
import cn.jalsavel.main.manual.ManualCustomer;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.cef.browser.CefBrowser;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 *  设置中心
 */
public class KSInstallCore2023 extends KSInstallCoreAbstract implements ResourceUiInterface{

	/** 网页组件 */
	private KSTCefBrowser browser;
	/** 网页地址 */
	private String pageUrl;

	/**
	 * Window given by the creator; it is used only to close it after the CONSULTCUSTOMER command,
	 * and only when it is a DirsirInstallCoreShell.
	 */
	private Shell shell;

	/**
	 * @param shell 方便客户中心（独立小窗口）、设置中心
	 */
	public KSInstallCore2023(Composite parent, int style, Shell shell) {
		// The style argument is not passed on; the composite is always created with SWT.NONE.
		super(parent,SWT.NONE);
		this.shell = shell;
		// One statistics event is recorded each time the settings center is constructed.
		LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.INSTALLCORE_CENTER.name(), PCBuryDotKeys.INSTALLCORE_CENTER.label(), "1");
	}

	@Override
	public void installCore() {
		// A one-column layout lets the browser, created later with GridData.FILL_BOTH, take up the
		// whole composite.
		setLayout(frameUtil.createLayout(1));
		initData();
	}

	@Override
	public void initData() {
		BaseCustInfoForm beanSet = MainCtrl.getInstance().myInfo();
		// The '&' is appended directly, so the address from getCoreUrlValidate is expected to
		// already carry a query string; for customer id 42 the address ends with &commCustId=42.
		StringBuffer pageUrl = new StringBuffer(Httptools.getCoreUrlValidate("login_userConfigSelfService"));
		pageUrl.append("&").append("commCustId").append("=").append(beanSet.getBaseCustomerId());
		// The address is kept in the field so that the RELOADERR title can reload it later without
		// rebuilding it.
		this.pageUrl = pageUrl.toString();
		loadUrl(this.pageUrl);
	}

	/**
	 * 对页面标签类型监听进行处理
	 */
	private void bindTitleHandler() {
		// Called after each new browser is created, so the handler belongs to the browser now in
		// the field.
		browser.addDisplayHandler(new DisplayHandler(browser) {
			@Override
			public void onTitleChange(CefBrowser browser, String title) {
				try {
					// Empty titles are ignored, which also drops the change caused by clearing the
					// title with document.title=''.
					if(!KSUtil.isNotEmpty(title)) return;
					PrintInfoUtil.print("title:    "+title);
					// RELOADERR is set by the link on the error page built in showLoadError; the
					// title is cleared first and then the stored address is fetched again.
					if(title!=null && title.equals("RELOADERR")){   //重新加载
						if (null != KSInstallCore2023.this.browser && !KSInstallCore2023.this.browser.isDisposed()) {
							KSInstallCore2023.this.browser.executeScriptBoolean("document.title='';");
						}
						loadUrl(pageUrl);
					}else if(title!=null && title.startsWith("CENTER=")){
						if (null != KSInstallCore2023.this.browser && !KSInstallCore2023.this.browser.isDisposed()) {
							KSInstallCore2023.this.browser.executeScriptBoolean("document.title='';");
						}
						// The command is split on '§'; for example "CENTER=online§abc" gives arr =
						// ["online", "abc"], and arr[1] becomes the URL passed to openModule.
						String[] arr = title.substring("CENTER=".length(),title.length()).split("§");
						// The online and account commands both open the same module and differ
						// only in the URL they carry; without a second part nothing happens.
						if("online".equals(arr[0]) && arr.length >1){
							String openUrl = KSUtil.getString(arr[1]);
							openModule("webVersion2016_cslogin",openUrl);
						}else if("account".equals(arr[0]) && arr.length >1){
							String openUrl = KSUtil.getString(arr[1]);
							openModule("webVersion2016_cslogin",openUrl);
						}else if("CONSULTCUSTOMER".equals(arr[0])){
							// The main shell changes are posted with asyncExec so they run on the
							// display thread: select the manual customer tab, show its message
							// record panel, bind that view, refresh the dialog list, and close the
							// hosting window when it is a DirsirInstallCoreShell.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									KSVerShell kst = MainCtrl.getInstance().getMainShell();
									kst.selectedItem(ManualCustomer.class);
									ManaulMessageRecord manualMessageRecord = kst.getManualCustomer().getMessageRecord();

									kst.getManualCustomer().showPanel(ManaulMessageRecord.class);
									EteSysCtrl.getInstance().bindRecordView(manualMessageRecord);

									kst.getKsDialogList().refreshCurrentView();
									if(KSInstallCore2023.this.shell instanceof DirsirInstallCoreShell){
										((DirsirInstallCoreShell)(KSInstallCore2023.this.shell)).close();
									}
								}
							});
						}
					}else{
						// Any other title is treated as a possible function key; here the title is
						// cleared after the key is handled, while the other branches clear it
						// first.
						handleFunctionKey(title);
						if (null != KSInstallCore2023.this.browser && !KSInstallCore2023.this.browser.isDisposed()) {
							KSInstallCore2023.this.browser.executeScriptBoolean("document.title='';");
						}
					}
				} catch (Exception e) {
					// Exceptions are logged and not rethrown, so a failing command does not escape
					// the browser callback.
					PrintInfoUtil.print("设置中心",e);
				}
			}
		});
	}

	/**
	 * 打开页面
	 * @param module
	 * @param openUrl
	 */
	private void openModule(String module,String openUrl){
		// Every module the page requests opens through the main controller's core browser.
		MainCtrl.getInstance().openCoreBrowser(module,openUrl);
	}


	/**
	 * 加载URL
	 */
	private void loadUrl(final String pageUrl) {
		// An empty address is ignored, so nothing is fetched and no error page is shown.
		if(KSUtil.isEmpty(pageUrl)) return;
		final String loadUrl = "file://" + FileUtil.getAppPath() + "/plugins/kstLoading.html";	//加载等待页面
		// The network request runs in an Eclipse Job so it does not block the SWT thread; only the
		// widget work is posted back with asyncExec.
		new Job("ManualServiceJob") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String resultValue = Httptools.getStringInputStream(pageUrl, null);
					// The response must be JSON with a "bean" key holding the page URL; a parse
					// failure or a missing key throws, and the catch below shows the error page.
					JSONObject json = JSONObject.fromObject(resultValue);
					final String bean = json.getString("bean");
					// The current time in milliseconds is appended as t, so each load asks for a
					// fresh page; a bean of ".../page?a=1" becomes ".../page?a=1&t=" followed by
					// the millisecond value.
					final String targetUrl = bean + "&t=" + System.currentTimeMillis();
					if(KSUtil.isNotEmpty(bean)){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// A live browser is reused and only navigated; this path returns
								// early and does not bind the title handler a second time.
								if(null != browser && !browser.isDisposed()){
									browser.loadUrl(targetUrl);
									layout();
									return;
								}
								// A new browser is created only when none exists or the old one
								// was disposed; it is initialized and laid out before the title
								// handler is bound.
								browser = new KSTCefBrowser(KSInstallCore2023.this, SWT.EMBEDDED);
								browser.initBrowser(targetUrl, false);
								browser.setLayoutData(new GridData(GridData.FILL_BOTH));
								browser.addContextMenuHandler(new MenuHandler(browser.getFrame()) {
									@Override
									public void reloadPage(CefBrowser browser) {
										// The context-menu reload runs initData, which rebuilds
										// the address and fetches the target URL again rather than
										// only refreshing the current page.
										initData();
									}
								});
								layout();
								bindTitleHandler();
							}
						});
					}else{
						showLoadError();
					}
				} catch (Throwable e) {
					// Throwable is caught, so errors as well as exceptions end with the reload
					// page being shown.
					showLoadError();
					PrintInfoUtil.print("人工客服加载网页出错 " + pageUrl, e);
				}
				// The job always reports OK, because failures are shown in the page instead of
				// through the job status.
				return Status.OK_STATUS;
			}
		}.schedule();
	}


	/**
	 * 加载出错（设置中心）
	 */
	private void showLoadError(){
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The reload page replaces whatever was shown; when no browser exists yet, one is
				// created to show it. The loading page is used if the reload page cannot be built.
				final String loadUrl = "file://" + FileUtil.getAppPath() + "/plugins/kstLoading.html";	//加载等待页面
				// Clicking the text sets the title to RELOADERR, which the title handler turns
				// into a new loadUrl call.
				String html = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><span style=\"font-size:13px;color:#4BB4E7;cursor:pointer;text-decoration:underline;\" onclick=\"document.title='RELOADERR';\">"+Messages.err_base_reloadpage+"</span></td></tr></table>";
				String errorUrl = loadUrl;
				try {
					// URLEncoder writes spaces as '+', which a data URL would show as literal plus
					// signs, so each '+' is replaced with %20.
					errorUrl = "data:text/html;charset=utf-8," + URLEncoder.encode(html, "UTF-8").replace("+", "%20");
				} catch (Exception e) {
					PrintInfoUtil.print("设置中心", e);
				}
				if (null != browser && !browser.isDisposed()) {
					browser.loadUrl(errorUrl);
				} else {
					browser = new KSTCefBrowser(KSInstallCore2023.this, SWT.EMBEDDED);
					browser.initBrowser(errorUrl, false);
					browser.setLayoutData(new GridData(GridData.FILL_BOTH));
					layout();
					// The handler is bound here as well, so the reload link works even when the
					// very first load failed.
					bindTitleHandler();
				}
			}
		});
	}
	

	/** 功能快捷键名称标题处理 */
	private void handleFunctionKey(String title){
		// Only titles of the form "OcFCorpus_" followed by a key name are handled; for example
		// "OcFCorpus_KEY_SMS" gives the key "KEY_SMS", which is compared with the constant names
		// in KSKey.FUNCTIONKEY.
		if(KSUtil.isEmpty(title)) return;
		String prefix = "OcFCorpus_";//功能快捷键标识
		if(!title.startsWith(prefix)) return;
		String key = title.substring(prefix.length());		
		// A bare prefix with no key is ignored, and a key that matches no branch does nothing.
		if(KSUtil.isEmpty(key)) return;
		
		MainCtrl mainCtrl = MainCtrl.getInstance();
		LocalMemoryService localDao = LocalSourceCtrl.getInstance().getMemoryService();
		if(key.equals(KSKey.FUNCTIONKEY.KEY_OCLEAVEWORD.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			// Without the query privilege nothing opens, though the title has already been
			// cleared.
			if(localDao.hasPrivilege(Privileges.RE_OCLEAVEWORD_QUERY.name())){//权限控制--客户收到的离线留言->查询
				// Session mode opens the leave-message page in the visitor history; login mode
				// opens the separate leave-word window.
				if(localDao.isSessionMode()){//坐席工作方式选择-会话模式
					MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("leaveMessages");//访客浏览记录->离线留言
				}else{//登录模式
					mainCtrl.getVisitorLeaveWordCtrl().openWindow();//离线留言
				}
			}
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_COLLEAGUE.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openColleagueHistory(null);//同事接待历史
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_MEDICALAPPOINT.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			//打开在线预约
			boolean isAppointment = localDao.hasIncrementService(IncrementServices.AF_OC_MEDICALAPPOINT.name());
			if(isAppointment){
				mainCtrl.openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name()+"/"+KSTabButton.appointment.name());
			}else{
				mainCtrl.openBusinessLink(null, IncrementServices.AF_OC_MEDICALAPPOINT.name());
			}
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_MEDICALAPPOINT.name(), PCBuryDotKeys.FUN_MEDICALAPPOINT.label(), "1");
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_MIN.name())){
			//打开服务管理端
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.launchFreePhoneUrl(null,null,KSKey.FUNCTIONKEY.KEY_MIN.name(),"all_call_record");
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_MEMBER.name())){
			//会员系统
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			boolean isMember = localDao.hasIncrementService(IncrementServices.AF_OC_MEMBER.name());
			if(isMember){
				mainCtrl.openVipMemberManage();
			}else{
				mainCtrl.openBusinessLink(null, IncrementServices.AF_OC_MEMBER.name());
			}
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_MEMBER.name(), PCBuryDotKeys.FUN_MEMBER.label(), "1");
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_AUTOBLOCKING.name())){
			//防恶意点击
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			boolean isAutoblocking = localDao.hasIncrementService(IncrementServices.AF_OC_AUTOBLOCKING.name());
			if(isAutoblocking){
				try {
					// exitValue throws IllegalThreadStateException while the previous process is
					// still running, so a running instance leads to the "already running" prompt
					// and no second launch.
					if(clickProcess!=null){
						clickProcess.exitValue();
					}
					String version = myDao.getVersion("clickVersion");
					// The locally stored version is checked against the server before launching,
					// and the returned process, possibly null, replaces the old reference.
					clickProcess = checkAndLaunch(Messages.spiteclick,KsConstant.OnlineVersionType.ONLINECLICK, "clickVersion", version, "click\\OnlineClick.exe");
				} catch (IllegalThreadStateException e) {
					KSPromptDialog.showPromptDefault(getShell(),KSUtil.getPromptingString(Messages.function_already,Messages.spiteclick));
				}catch (Exception e) {
					PrintInfoUtil.print(Messages.spiteclick,e);
				}
			}else{
				mainCtrl.openBusinessLink(null, IncrementServices.AF_OC_AUTOBLOCKING.name());
			}
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_AUTOBLOCKING.name(), PCBuryDotKeys.FUN_AUTOBLOCKING.label(), "1");
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_BAIDUKEYWORDS.name())){
			//百度关键词
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin", KSTabButton.funcs.name()+"/"+KSTabButton.baidusurvey.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_SMS.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.launchFreePhoneWithKey(null,getShell(),KSKey.FUNCTIONKEY.KEY_SMS.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_NOTEMESSAGE.name())){
			//老板短信
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			boolean isMessage = localDao.hasIncrementService(IncrementServices.AF_OC_BOSSSMS.name());
			if(isMessage){
				NoteMessagePush.show(getShell());
			}else{
				mainCtrl.openBusinessLink(null, IncrementServices.AF_OC_BOSSSMS.name());
			}
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_NOTEMESSAGE.name(), PCBuryDotKeys.FUN_NOTEMESSAGE.label(), "1");
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_MXCS.name())){
			//无线客服
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			boolean isMxcs = localDao.hasIncrementService(IncrementServices.AF_MXCS.name());
			if(isMxcs){
				mainCtrl.openCoreBrowser("wx_weblogin",null);
			}else{
				mainCtrl.openBusinessLink(null, IncrementServices.AF_MXCS.name());
			}

			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.FUN_MXCS.name(), PCBuryDotKeys.FUN_MXCS.label(), "1");
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_CRM.name())){
			//CRM
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			// CRM opens only when the user has both the CRM privilege and the CRM service.
			boolean isOpenCrm = localDao.hasPrivilege(Privileges.RE_CRM.name())&&localDao.hasIncrementService(IncrementServices.AF_CFS_CRM.name());
			if(isOpenCrm){
				mainCtrl.openCoreBrowser("webVersion2016_cslogin", KSTabButton.crmsystem.name()+"/"+KSTabButton.highseas.name());
			}else{
				mainCtrl.openBusinessLink(null, IncrementServices.AF_CFS_CRM.name());
			}
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_ROBOT.name())){
			//机器人
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin", KSTabButton.robotcfg.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_PLUGJZL.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.funcs.name()+"/"+KSTabButton.jiuzhilan.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_DIALOGUEQUALITY.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.qinst.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_BAIDUPROMOTE.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin", KSTabButton.funcs.name()+"/"+KSTabButton.baidulink.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_WXMINIAPP.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin", KSTabButton.cfgmgr.name()+"/"+KSTabButton.applet.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_BAIDUXST.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.funcs.name()+"/"+KSTabButton.baiduclue.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_WHATDATA.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.funcs.name()+"/"+KSTabButton.smwhat.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_HEADLINE.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.funcs.name()+"/"+KSTabButton.todayheadline.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_PULSE.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.funcs.name()+"/"+KSTabButton.pulse.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_ALTRA.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.funcs.name()+"/"+KSTabButton.altra.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_WISDOM.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.cfgmgr.name()+"/"+KSTabButton.wisdom.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_TENCENTDOCK.name())){
			//腾讯对接
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.funcs.name()+"/"+KSTabButton.tencentdock.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_DOUYIN.name())){
			//抖音管家
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.cfgmgr.name()+"/"+KSTabButton.douyinmanagement.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_APPBASESET.name())){
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.funcs.name()+"/"+KSTabButton.appbaseset.name());
		}else if(key.equals(KSKey.FUNCTIONKEY.KEY_LEMONBAIDU.name())){
			//柠檬百度
			if (null != browser && !browser.isDisposed()) {
				browser.executeScriptBoolean("document.title='';");
			}
			mainCtrl.openCoreBrowser("webVersion2016_cslogin",KSTabButton.funcs.name()+"/"+KSTabButton.lemonbaidu.name());
		}
	}

	/** 启动程序 */
	private Process clickProcess;
	/** Whether the last launchUpdaterWithHost call started the updater. */
	private boolean updaterStarted;
	/**
	 * Asks the server for the latest version of a product and then updates, installs or starts the
	 * local program. It returns the started process, or null when an update was chosen, the user
	 * declined with no local version, or something failed.
	 */
	private Process checkAndLaunch(final String ProductName, final KsConstant.OnlineVersionType versionType,final String key, final String version, final String app ){
		Process p = null;
		try {
			String versionName = null;
			// 获取版本信息
			Map<String, Object> context = new HashMap<String, Object>();
			context.put("version", version);
			context.put("versionType", versionType);
			context.put("cs_version", "7.09.46");
			// Only products other than the malicious-click tool send a registration code, which is
			// the MD5 of the CPU id and MAC addresses.
			if(!Messages.spiteclick.equals(ProductName)){
				context.put("RegCode", KSUtil.getString(MD5.MD5Encode(SystemProcess.getCpuidAndMacs())));
			}
			KsMessage message = (KsMessage) Httptools.requestCore("cs_updateversion",context);
			// Any response code other than 8 is raised as a ServerException carrying that code.
			if(message.getCode() != 8){//KsMessage版本检查码为8
				throw new ServerException(message.getCode());
			}
			
			OnlineCsVersionForm online = (OnlineCsVersionForm)message.getBean();
			String mHost = Httptools.getBlogHost("blog_queryurl");
			
			PrintInfoUtil.print("----- version: " + version + " version: " + online + "   " + online.getVersionName() + " mHost: " + mHost);
			versionName = online.getVersionName();
			String ss = FileUtil.getAppPath() + "/" + app;
			// A prompt is shown only when the server returns a non-empty version name that differs
			// from the local one; otherwise the local program starts if a version is recorded.
			if(online != null && KSUtil.isNotEmpty(versionName) && !version.equals(versionName)) {
				String m = null;
				File f = new File(ss);
				// An empty local version, or a recorded version whose executable is missing, gives
				// the install message; a recorded version with the file present gives the upgrade
				// message with the new version name.
				if(KSUtil.isEmpty(version)) { // 如果本地版本是空的，则表示未安装
					m = KSUtil.getPromptingString(Messages.function_install, ProductName);
				} else {
					 if(f.exists()) {
						 m = KSUtil.getPromptingString(Messages.function_upgrade, ProductName, versionName);
					 } else {
						 m = KSUtil.getPromptingString(Messages.function_install, ProductName);
					 }
				}
				KSConfirmDialog dialog = new KSConfirmDialog(getShell(), Messages.system_alert_message, m);
				dialog.open();
				if(dialog.isConfirmed()) {
					// 启动更新程序
					launchUpdater(this, online,app);
					// The stored version is updated only when the updater process actually
					// started, so a failed start leaves the old version number for the next check.
					if(versionName!=null && updaterStarted){//更新安装成功后，重置版本号
						myDao.updateVersionValue(key, versionName);
					}
					try {
						if(Messages.spiteclick.equals(ProductName)){
							// After an update is chosen for the malicious-click tool, both of its
							// helper processes are closed, and no process is returned.
							SystemProcess.processClose(-1, "OnlineClick.exe");
							SystemProcess.processClose(-1, "OnlineAide.exe");
						}
					} catch (Throwable e) {
						PrintInfoUtil.print("退出防恶意点击的相关程序", e);
					}
				} else {
					// 启动旧版程序
					if(KSUtil.isNotEmpty(version)) {
						p = startProcess(ss, ProductName);
					}
				}
			} else {
				if(KSUtil.isNotEmpty(version)) {
					p = startProcess(ss, ProductName);
				}
			}
		} catch (IllegalThreadStateException e) {
			//The process has not yet terminated
			KSPromptDialog.showPromptDefault(getShell(),KSUtil.getPromptingString(Messages.function_already,ProductName));
		} catch (ServerException e) {
			// A ServerException whose message is the string "1604" opens the machine code dialog;
			// any other code shows the generic exception prompt.
			if(null!=e.getMessage() && e.getMessage().equals(String.valueOf(1604))){//识别异常重新绑定
				new KSMachineCode(getShell()).open();
			}else{
				KSPromptDialog.showExceptionDefault(getShell(),e);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(ProductName, e);
			KSPromptDialog.showExceptionDefault(getShell(),e);
		}
		return p;
	}

	private Process startProcess(String ss,String ProductName){
		try {
			// With no process information available, an error prompt is shown and nothing starts.
			if(ProcessUtil.getProcessInfo()==null){
				KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(Messages.mails_error,ProductName));
				return null;
			}
			// The skin comes from the "skin13" setting and defaults to "ksDefault"; the blog
			// product always uses "_ks".
			String skin = myDao.getStringConfigValue("skin13");
			if(KSUtil.isEmpty(skin)) skin = "ksDefault";
			String ppid = KSUtil.getString(ProcessUtil.getPid());
			
			String mHost = null;
			// The host passed to the program depends on the product name; for a name that matches
			// none of these branches, mHost stays null.
			if(Messages.function_mblog.equals(ProductName)) {
				mHost = Httptools.getBlogHost("weibo_queryurl");
			} else if(Messages.spiteclick.equals(ProductName)) {
				mHost = Httptools.getBlogHost("blog_queryurl");
			} else if(Messages.function_blog.equals(ProductName)) {
				mHost = Httptools.getBlogHost("blog_queryurl");
				skin = "_ks";
			} else if(Messages.function_bbs.equals(ProductName)) {
				mHost = Httptools.getBlogHost("blog_queryurl");
			}
			PrintInfoUtil.print("  " + ss + "  " + ppid + "blogHost: " + mHost);
			// The child program gets its arguments in a fixed order: executable path, this
			// process's pid, the skin and the host.
			List<String> command = new ArrayList<String>();
			command.add(ss);
			command.add(ppid);
			command.add(skin);
			command.add(mHost);
			ProcessBuilder pb = new ProcessBuilder(command);           
			final Process p = pb.start();           
			// The child's streams are closed at once because its output is never read here.
			p.getErrorStream().close();//释放流
			p.getInputStream().close();//释放流
			p.getOutputStream().close();//释放流
			return p;
		} catch (IllegalThreadStateException e) {
			//The process has not yet terminated
		} catch (IOException e) {
			// For the malicious-click tool only, a start failure shows a dedicated I/O error
			// prompt; for other products it is silent.
			if(Messages.spiteclick.equals(ProductName)){
				KSPromptDialog.showErrorShort(getShell(), Messages.sf_ioexception);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(ProductName, e);
			KSPromptDialog.showExceptionDefault(getShell(),e);
		}
		return null;
	}
	

	public void launchUpdater(Composite parent, OnlineCsVersionForm bean,String app){
		// A null host makes launchUpdaterWithHost use the default blog query host.
		this.launchUpdaterWithHost(parent, bean,app, null);
	}
	public void launchUpdaterWithHost(Composite parent, OnlineCsVersionForm bean,String app, String mHost){
		String msi = bean.getInstallLink();
		String update = bean.getUpdateLink();
		String exe = bean.getUpdateExeLink();
		// The flag is reset before each attempt, so checkAndLaunch sees the result of this call
		// only.
		updaterStarted = false;
		PrintInfoUtil.print("-----------------updateLink: " + update + " updateExeLink:  " + exe);
		// When the update link is empty, the update exe link is used; when both are empty, the
		// user may instead open the install link through SWTUtil.programLaunchByIE.
		if(KSUtil.isEmpty(update)) update = bean.getUpdateExeLink();
		if(KSUtil.isEmpty(update)) {
			KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.mailsend, Messages.vipsions_update);
			dialog.open();
			if(dialog.isConfirmed()) {
				SWTUtil.programLaunchByIE(msi);
			}
		} else {
			Boolean isAll = bean.getIfUpdateAll();
			PrintInfoUtil.print("-----------------updateLink: " + update + " updateExeLink:  " + exe);
			String appPath = FileUtil.getAppPath() + "\\" + "OnlineUpdate01.exe";
			PrintInfoUtil.print("-----------------appPath: " + appPath);
			String pid = KSUtil.getString(ProcessUtil.getPid());
			
			if(mHost == null) mHost = Httptools.getBlogHost("blog_queryurl");
			List<String> command = new ArrayList<String>();           
			command.add(appPath);
			command.add(update);
			command.add(msi);
			// A null update-all flag is passed as "false".
			command.add(isAll==null? "false" : String.valueOf(isAll));
			// The updater's arguments are positional: update link, install link, update-all flag,
			// the literal "end/>", the product's relative path, this process's pid, "_ks" and the
			// host.
			command.add("end" + "/" + ">");
			command.add(app);
			command.add(pid);
			command.add("_ks");
			command.add(mHost);   
			
			ProcessBuilder pb = new ProcessBuilder(command);           
			try {
				// A failure to start the updater is logged, and the caller then keeps the old
				// version.
				Process updater = pb.start();
				updaterStarted = true;
				// The updater's streams are closed right after it starts, as in startProcess,
				// since its output is not read.
				updater.getErrorStream().close();
				updater.getInputStream().close();
				updater.getOutputStream().close();
			} catch (IOException e) {
				PrintInfoUtil.print("博客更新", e);
			}           
		}
	}

	@Override
	public boolean saveOrUpate() {
		// Nothing is saved from this panel; it always reports false.
		return false;
	}

	@Override
	public void refreshSkin() {

	}
}
