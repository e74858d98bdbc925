/*
 * Builds the bottom status strip. onRefresh lays out link labels, an ability text, a hidden
 * animation with its notice, and the version text, then attaches one shared click listener.
 * initData creates the marketing link if it does not exist yet, and fetches the ability text on a
 * background job that posts the result back to the UI thread. Clicking the statistics link
 * rebuilds a popup menu from live dialog counts and per-login totals. setTipsEnabled shows or
 * hides the animation and notice together, and refreshSkin reloads the link images.
 */
package cn.jalsavel.main;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.dialogList.RobotHostingCtrl;
import cn.jalsavel.cs.ui.KSBrowserTest;
import cn.jalsavel.cs.ui.KSImgProgressBar;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.JdkVersion;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

public class KSStatusBar extends KSPanel{
	
	/**
	 * Set from MainCtrl.getInstance() in onRefresh. createMarketingLink and the click handlers use
	 * it, so onRefresh must run before initData.
	 */
	private MainCtrl mainCtrl;
	/**
	 * Holds the marketing link. It stays null unless both the privilege check and the service
	 * check in createMarketingLink pass.
	 */
	private CLabel loginLabel;
	/**
	 * One listener serves every link and tells them apart by comparing the event widget, so any
	 * new link must also be added to its if/else chain.
	 */
	private MouseClickListener mouseListener;
	private CLabel calcLabel;
	private CLabel freeCallLabel;
	private CLabel  countLabel;
	private CLabel  consoleLabel;//控制台
	/**
	 * Created invisible in onRefresh and shown only through setTipsEnabled.
	 */
	private KSImgProgressBar progressBar;
	private Label antiProtectLabel;
	private CLabel browserTestLabel;//测试浏览器
	
	private CLabel abilityLabel;//服务能力
	
	/**
	 * Rebuilt on every opening of the statistics menu; the previous menu is disposed first.
	 */
	private Menu statMenu;
	/**
	 * These item fields are reassigned on each rebuild, so they always refer to the items of the
	 * current menu.
	 */
	private MenuItem loginTimesItem;
	private MenuItem siteDialogsItem; 
	private MenuItem myDialogsItem;
	private MenuItem myInvitesItem;
	private MenuItem visitorInfosItem;
	private MenuItem extraItem;
	
	public KSStatusBar(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void onRefresh() {
		mainCtrl = MainCtrl.getInstance();
		Color fg_color = swtResources.getColor(R.color_white);
		GridLayout frameLayout = frameUtil.createGridLayout(15);
		frameLayout.marginTop = 4;
		
		frameLayout.marginRight = 15;
		frameLayout.marginLeft=15;
		this.setLayout(frameLayout);
		Font txtfont = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL);

		int topMargin = 8;
		
		// The free-call link exists only for users holding RE_FC_MIN. Otherwise freeCallLabel
		// stays null, which addClickListeners and refreshSkin check for.
		if(mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_FC_MIN.name())){
			freeCallLabel = (CLabel) projectGuiUtil.createCLabelLink(this, SWT.NONE, Messages.base_desc_freecall, R.base_freecall);
			freeCallLabel.setForeground(fg_color);
			freeCallLabel.setMargins(3, 3, topMargin, 3);
			freeCallLabel.setLayoutData(new GridData(GridData.FILL,GridData.END,false,true));
			freeCallLabel.setFont(txtfont);
		}
		
		// Runs before calcLabel exists, so the moveAbove branch is skipped and the link simply
		// takes this grid position. Its listener is attached later by addClickListeners.
		createMarketingLink();
		
		calcLabel = (CLabel) projectGuiUtil.createCLabelLink(this, SWT.NONE, Messages.base_cal, R.base_cal);
		calcLabel.setForeground(fg_color);
		calcLabel.setMargins(3, 3, topMargin, 3);
		calcLabel.setLayoutData(new GridData(GridData.FILL,GridData.END,false,true));
		calcLabel.setFont(txtfont);
		
		countLabel = (CLabel) projectGuiUtil.createCLabelLink(this, SWT.NONE, Messages.base_count, R.base_count);
		countLabel.setForeground(fg_color);
		countLabel.setLayoutData(new GridData(GridData.FILL,GridData.END,false,true));
		countLabel.setFont(txtfont);
		countLabel.setMargins(3, 3, topMargin, 3);
		
		//助手--测试浏览器
		if(KS.isconoleShow){
			browserTestLabel = (CLabel) projectGuiUtil.createCLabelLink(this, SWT.NONE, "测试浏览器", null);
			browserTestLabel.setForeground(fg_color);
			browserTestLabel.setLayoutData(new GridData(GridData.FILL,GridData.END,false,true));
			browserTestLabel.setFont(txtfont);
			browserTestLabel.setText("测试浏览器");
		}
		
		if(KS.isconoleShow){
			StringBuffer sb = new StringBuffer();
			sb.append("控制台");
			consoleLabel = (CLabel) projectGuiUtil.createCLabelLink(this, SWT.NONE, sb.toString(), R.DL_marketSet);
			consoleLabel.setForeground(fg_color);
			consoleLabel.setLayoutData(new GridData(GridData.FILL,GridData.END,false,true));
			consoleLabel.setFont(txtfont);
			consoleLabel.setMargins(3, 3, topMargin, 3);
		}

		//服务能力
		abilityLabel = projectGuiUtil.createCLabel(this, SWT.RIGHT, "");
		GridData layoutData = new GridData(GridData.FILL, GridData.END,true, true);
		layoutData.heightHint = 20;
		abilityLabel.setLayoutData(new GridData(GridData.FILL,GridData.BEGINNING,true, false));
		abilityLabel.setForeground(fg_color);
		
		// The animation starts at once but stays invisible until setTipsEnabled(true).
		progressBar = new KSImgProgressBar(this, 0);
		progressBar.startAnimation(R.anti_harass, 200L, 11);
		// Takes the GridData the progress bar already set on itself and changes it in place to
		// grab vertical space and centre vertically.
		layoutData = (GridData) progressBar.getLayoutData();
		layoutData.grabExcessVerticalSpace = true;
		layoutData.verticalAlignment = GridData.CENTER;
		progressBar.setVisible(false);
		antiProtectLabel = projectGuiUtil.createLabel(this, SWT.NONE, Messages.anti_protection);
		GridData lastgridData = new GridData();
		lastgridData.horizontalIndent = 3;
		antiProtectLabel.setLayoutData(lastgridData);
		antiProtectLabel.setForeground(fg_color);
		antiProtectLabel.setFont(txtfont);	
		antiProtectLabel.setVisible(false);
		
		Label versionLabel = projectGuiUtil.createLabel(this,SWT.NONE, Messages.base_version);
		GridData version_gridData = new GridData();
		version_gridData.horizontalIndent = 13;
		versionLabel.setLayoutData(version_gridData);
		versionLabel.setForeground(fg_color);
		versionLabel.setFont(txtfont);
		
		Label versionNumName = projectGuiUtil.createLabel(this, SWT.NONE, "");
		GridData versionNum_gridData = new GridData();
		versionNum_gridData.horizontalIndent = 3;
		versionNumName.setLayoutData(versionNum_gridData);
		versionNumName.setForeground(fg_color);
		
		// The version text is a fixed string. With the console flag set, the Java major version is
		// appended in brackets: a return of 8 gives "7.09.46 [8]".
		StringBuffer versionbuff = new StringBuffer();

		versionbuff.append("7.09.46");
		if(KS.isconoleShow){
			versionbuff.append(" [").append(JdkVersion.getMajorJavaVersion()).append("]");
		}
		versionNumName.setText(versionbuff.toString());
		
		// Must run last, so that every label this method creates already exists when the listeners
		// are attached.
		this.addClickListeners();
	}
	
	/**
	 * The marketing index link, with the same right and service as the setup centre's marketing
	 * button; its click opens the marketing settings. Made when the login has brought them.
	 */
	private void createMarketingLink() {
		// The null check means repeated calls create the link at most once. When calcLabel already
		// exists, as on a call from initData after onRefresh, the link is moved before the
		// calculator link. It is also given the shared listener directly, because
		// addClickListeners has already run, and layout() re-lays the bar.
		if(loginLabel == null && mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_CCMARKETSET.name()) && mainCtrl.localMemoryService.hasService(IncrementServices.AF_OC_MARKETSET.name())){
			loginLabel = (CLabel) projectGuiUtil.createCLabelLink(this, SWT.NONE, Messages.bar_marketingindex, R.DL_marketSet);
			loginLabel.setForeground(swtResources.getColor(R.color_white));
			loginLabel.setMargins(3, 3, 8, 3);
			loginLabel.setLayoutData(new GridData(GridData.FILL,GridData.END,false,true));
			loginLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
			if(calcLabel != null){
				loginLabel.moveAbove(calcLabel);
				loginLabel.addMouseListener(mouseListener);
				layout();
			}
		}
	}

	@Override
	public void initData() {
		createMarketingLink();
				// The work runs on a job thread rather than the UI thread, and schedule(140)
				// delays its start by 140 milliseconds.
				Job job = new Job("serverLab") {//serverLab
					protected IStatus run(IProgressMonitor monitor) {
						
						try {
							//显示服务能力
							KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("cfs_statistics_seserviceAbility", null,null);
							// Any response code other than 8 becomes a ServerException. The catch
							// below only prints it, so the label keeps its previous text.
							if(ksMessage.getCode() != 8){
								throw new ServerException(ksMessage.getCode());
							}
							
							final String abilityText = KSUtil.getString(ksMessage.getBean());
							
							// Empty text leaves the label untouched. The update goes through
							// asyncExec because SWT widgets may only be changed on the display
							// thread.
							if(KSUtil.isNotEmpty(abilityText)){
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										abilityLabel.setText(abilityText);
										
									}
								});
							}
							
						}catch (Exception e) {
							PrintInfoUtil.print("服务能力", e);
						}
						// Returns OK even after a failure, so the job framework never reports an
						// error for this fetch.
						return Status.OK_STATUS;
					}
				};
				job.schedule(140);
		
		
	}
	
	private void addClickListeners() {
		mouseListener =new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				Widget swtWidget = e.widget;
				// Fields that are null simply never match, so links that were not created are
				// ignored.
				if(swtWidget.equals(loginLabel)){
					mainCtrl.showMarketingSet();
				}else if(swtWidget.equals(calcLabel)){
					try {
						// The counter event is recorded before the calculator is launched. A
						// failure in either step shows an exception dialog on this shell.
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.TOOLBAR_COUNTER.name(), PCBuryDotKeys.TOOLBAR_COUNTER.label(), "1");
						runCommand("start calc");
					} catch (Exception e1) {
						KSPromptDialog.showException(KSStatusBar.this.getShell(), e1, false);
					}
				}else if(swtWidget.equals(freeCallLabel)){
					mainCtrl.openFreePhone(KSStatusBar.this);
				}else if(swtWidget.equals(consoleLabel)){
					RobotHostingCtrl.getInstance().loadRobotChatGptConfig();
				}else if(swtWidget.equals(countLabel)){
					KSStatusBar.this.showStatMenu();
				}else if(swtWidget.equals(browserTestLabel)){
					KSBrowserTest dialog = new KSBrowserTest(KSStatusBar.this.getShell(),SWT.SHELL_TRIM);
					dialog.setSize(1000, 700);
					dialog.open();
				}
			}
		};
		
		if(loginLabel != null)
			this.loginLabel.addMouseListener(mouseListener);
		// calcLabel is always created in onRefresh, so it is registered without a null check; the
		// optional links are checked.
		this.calcLabel.addMouseListener(mouseListener);
		if(freeCallLabel != null)
			this.freeCallLabel.addMouseListener(mouseListener);
		if(consoleLabel != null)
			this.consoleLabel.addMouseListener(mouseListener);
		if(countLabel != null)
			this.countLabel.addMouseListener(mouseListener);
		if(browserTestLabel != null)
			this.browserTestLabel.addMouseListener(mouseListener);
		
	}

	
	/**
	 * 显示进度动画或者防骚扰提示
	 * @param isShow
	 */
	@Override
	public void setTipsEnabled(boolean isShow) {
		
		// The null checks allow a call before onRefresh has built these widgets.
		if(progressBar != null){
			progressBar.setVisible(isShow);
		}
		if(antiProtectLabel != null){
			antiProtectLabel.setVisible(isShow);
		}
		
	}

	@Override
	public void refreshSkin() {
		if(calcLabel != null)
			calcLabel.setImage(swtResources.getImage(R.base_cal));
		if(freeCallLabel != null)
			freeCallLabel.setImage(swtResources.getImage(R.base_freecall));
		if(countLabel != null)
			countLabel.setImage(swtResources.getImage(R.base_count));
	}
	
	
	/**
	 * 执行命令行命令（如运行计算器）
	 * @param command
	 * @throws Exception
	 */

	public void runCommand(String command) throws Exception {

		// The shell prefix is chosen by matching os.name. On Windows, runCommand("start calc")
		// executes "cmd /c start calc". The process is not waited on and its output is not read.
		if (System.getProperty("os.name").matches(".*[Ww]indows.*")) // 如果是在window系统下 
			Runtime.getRuntime().exec("cmd /c " + command);
		else // 如果是在其它系统下
			Runtime.getRuntime().exec("cmd -c " + command);
	}
	
	/**
	 * 显示服务统计
	 */
	private void showStatMenu(){
		// The menu is rebuilt on every click so that it always shows current figures.
		Map<String, Object> realtimeStats = MainCtrl.getInstance().collectRealtimeStats();
		this.buildStatMenu(realtimeStats);
		
		if((this.statMenu != null) && !this.statMenu.isDisposed()){
			// The point (-1, -1) relative to countLabel is converted to display coordinates, and
			// the menu is placed 280 pixels above it. For example, a label origin at display (500,
			// 900) gives a menu at (499, 619).
			Point menuLocation = new Point(-1, -1);
			Point realStartLocation = this.countLabel.toDisplay(menuLocation);
			this.statMenu.setLocation(realStartLocation.x, realStartLocation.y-280);
			this.statMenu.setVisible(true);
		}
	}
	
	/**
	 * 构造服务统计菜单
	 * realtimeStats
	 */
	private void buildStatMenu(Map<String, Object> realtimeStats) {
		// Disposing the old menu stops repeated clicks from piling up menus on the shell.
		if ((this.statMenu != null) && !this.statMenu.isDisposed()) {
			this.statMenu.dispose();
			this.statMenu = null;
		}
		
		this.statMenu = new Menu(this.getShell());
		
		MenuItem aimItem = new MenuItem(this.statMenu, SWT.PUSH);
		aimItem.setText("实时数据");
		aimItem.addListener(SWT.PaintItem, new Listener() {
			public void handleEvent(Event event) {
				Font boldFont = swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD);
				GC gc = event.gc;
				gc.setFont(boldFont);
			}
		});
		
		// Index 0 is shown as waiting replies and index 1 as the user's own dialogs, so the array
		// needs at least two entries.
		int[] sesTotals = this.mainCtrl.getMainShell().getKsDialogList().getDialogCounts();
		//等待中的对话数
		MenuItem sessionItem = new MenuItem(this.statMenu, SWT.PUSH);
		sessionItem.setText("等待应答："+sesTotals[0]);
		//我的对话数
		MenuItem dialogItem = new MenuItem(this.statMenu, SWT.PUSH);
		dialogItem.setText("与自己对话中："+sesTotals[1]);
		//当前总在线对话数
		List<BaseVisitorInfoForm> baseVisits = this.mainCtrl.getBaseVisitorInfoForms();
		int size = baseVisits.size();
		int onLineNums = 0;
		int sesTotalVisit = 0;
		// Status 1 counts as in dialog, status 6 or 0 is skipped, and any other value counts as
		// online. Statuses [1, 1, 3, 6, 0] give sesTotalVisit 2 and onLineNums 1, shown as 2
		// dialogs and 3 online visitors.
		for(int i=0; i < size; i++){
			BaseVisitorInfoForm form = baseVisits.get(i);
			Integer status = form.getBaseCurStatus();
			if(NumberUtils.isEqualsInt(status, 1)){
				sesTotalVisit++;
			}else if(NumberUtils.isEqualsInt(status, 6)|| NumberUtils.isEqualsInt(status, 0)){

			}else{
				onLineNums++;
			}
		}
		MenuItem disableSesItem = new MenuItem(this.statMenu, SWT.PUSH);
		disableSesItem.setText("当前总对话数（负责站点）："+sesTotalVisit);
		//在线访客数
		MenuItem divideSesItem = new MenuItem(this.statMenu, SWT.PUSH);
		// The online figure includes visitors who are in a dialog.
		divideSesItem.setText("在线访客数（负责站点）："+(onLineNums+sesTotalVisit));
		
		//分隔条
		MenuItem separateItem = new MenuItem(this.statMenu, SWT.SEPARATOR);
		
		MenuItem realtimeItem = new MenuItem(this.statMenu, SWT.PUSH);
		realtimeItem.setText("本次登录累计数据");
		
		this.loginTimesItem = new MenuItem(this.statMenu, SWT.PUSH);
		// The per-login values come from the collected map; a missing key appears as "null"
		// through string concatenation.
		this.loginTimesItem.setText(Messages.statusbar_netstate_time+"："+realtimeStats.get("loginTimes"));
		
		this.siteDialogsItem = new MenuItem(this.statMenu, SWT.PUSH);
		this.siteDialogsItem.setText(Messages.statusbar_netstate_amount+"："+realtimeStats.get("siteDialogs"));
		
		this.myDialogsItem = new MenuItem(this.statMenu, SWT.PUSH);
		this.myDialogsItem.setText(Messages.statusbar_netstate_individualnum+"："
									 +realtimeStats.get("myDialogs"));
		
		this.myInvitesItem = new MenuItem(this.statMenu, SWT.PUSH);
		this.myInvitesItem.setText(Messages.statusbar_netstate_invitevisitornum+"："
									 +realtimeStats.get("myInvites"));
		this.visitorInfosItem = new MenuItem(this.statMenu, SWT.PUSH);
		this.visitorInfosItem.setText(Messages.statusbar_netstate_visitcardnum+"："
									+realtimeStats.get("visitorInfos"));		
	}
	
	// 读取系统注册列表来查看版本号
	public String getIEVersion() {
		try {
			// The Version value is read in two steps. The first query passes a null buffer to
			// learn the size in bytes, and the second fills a TCHAR of that size divided by
			// TCHAR.sizeof characters.
			int[] result = new int[1];
			TCHAR IeKey = new TCHAR(0, "Software\\Microsoft\\Internet Explorer",
					true);
			int rc = OS.RegOpenKeyEx(OS.HKEY_LOCAL_MACHINE, IeKey, 0,
					OS.KEY_READ, result);
			// A nonzero return code at any step, or any exception, yields "0" instead of a
			// version.
			if (rc != 0)
				return "0";
			try {
			int[] lpcbData = new int[1];
			TCHAR lpValueName = new TCHAR(0, "Version", true);
			rc = OS.RegQueryValueEx(result[0], lpValueName, 0, null, (TCHAR) null,
					lpcbData);
			if (rc != 0)
				return "0";
			TCHAR lpData = new TCHAR(0, lpcbData[0]/TCHAR.sizeof);
			rc = OS.RegQueryValueEx(result[0], lpValueName, 0, null, lpData,
					lpcbData);
			if (rc != 0)
				return "0";
			return lpData.toString(0, lpData.strlen());
			} finally {
				// The key is closed only after it was opened successfully, whichever return path
				// is taken.
				OS.RegCloseKey(result[0]);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("IEVersion", e);
			return "0";
		}
	}
	
}
