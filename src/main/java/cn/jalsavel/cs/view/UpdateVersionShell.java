/*
 * Shows a dialog announcing a new client version and lets the user upgrade, cancel, or download
 * the full package. createContent builds a header label, an embedded browser and a button bar,
 * then calls initData to fill the label and browser from the version form. Because initData writes
 * into promptLabel and updateInfoBrowser, it only works after createContent has created them.
 * Pressing upgrade runs saveOrUpate, which calls performUpgrade; the upgradeFailed flag that
 * performUpgrade sets decides whether saveOrUpate then closes the running client process.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.controller.UpdateVersionCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/** 检测新版本对话框**/
public class UpdateVersionShell extends LeaveWordDialog {
	
	/**
	 * Supplies the version name, update text, both update links and the update-all flag; when
	 * null, initData leaves the dialog empty.
	 */
	private OnlineCsVersionForm versionForm;
	private UpdateVersionCtrl updateCtrl;
	/**
	 * Written by performUpgrade, which resets it at the start of every attempt, and read by
	 * saveOrUpate right after that call returns.
	 */
	private boolean upgradeFailed;
	
	private CLabel promptLabel;
	private Browser updateInfoBrowser;
	
	/**
	 * Only stores the arguments; widgets are created later, in createContent.
	 */
	public UpdateVersionShell(Shell parentShell, UpdateVersionCtrl updateCtrl, OnlineCsVersionForm form) {
		super(parentShell);
		this.versionForm = form;
		this.updateCtrl = updateCtrl;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.main_title + Messages.versions);
		shell.setSize(460, 300);
	}

	@Override
	public void createContent(Composite parent) {
		setCompactTitle(Messages.main_title + Messages.versions);
		
		//欢迎面板
		Composite promptPant = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		Image bgImage = swtResources.getImage(R.insideBar_updateBack);
		// The header is as tall as its background image, so the whole image shows in one band.
		gridData.heightHint = bgImage.getBounds().height;
		promptPant.setLayoutData(gridData);
		promptPant.setBackgroundImage(bgImage);
		// INHERIT_FORCE makes child controls such as the icon label draw over the background image
		// instead of a solid fill.
		promptPant.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout tipLayout = new GridLayout(3, false);
		tipLayout.marginLeft = 15;
		promptPant.setLayout(tipLayout);
		
		promptLabel = projectGuiUtil.createCLabel(promptPant);
		GridData labelGrid = new GridData(GridData.FILL, GridData.CENTER, true, true);
		promptLabel.setImage(swtResources.getImage(R.insideBar_updateIcon));
		promptLabel.setLayoutData(labelGrid);
		
		Composite infoPart = new Composite(parent, SWT.NONE);
		infoPart.setLayoutData(new GridData(GridData.FILL_BOTH));
		infoPart.setLayout(new FillLayout());
		
		updateInfoBrowser = new Browser(infoPart, SWT.NONE);
		
		// The third argument is non-empty, so the bar also gets the full-package download button.
		createButtonBar(parent, Messages.versions_upgrade, Messages.base_cancel, "下载全新版");
		
		//初始化数据
		initData();
		
		//将此窗口置顶
		{
			Shell shell = getShell();
			
			// -1 is the Win32 HWND_TOPMOST handle; with flag 0 the current location and size are
			// passed back unchanged, so only the z-order changes.
			int HWND_TOPMOST = -1;
			// OS comes from SWT's internal win32 package, so this call only builds against the
			// Windows SWT build.
			OS.SetWindowPos(shell.handle, HWND_TOPMOST, shell.getLocation ().x, shell.getLocation ().y, shell.getBounds().width, shell.getBounds().height, 0);
		}
	}
	
	/**
	 * Lays the bar out in a six-column grid: status label, progress bar, a stretching filler, then
	 * up to three buttons, each created only when its string is non-null and non-empty.
	 */
	protected Composite createButtonBar(Composite parent, final String okString, String cancelString,
			String closeString) {
		Composite bottomPart = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridData bottomData = new GridData(GridData.FILL_HORIZONTAL);
		bottomData.heightHint = 36;
		bottomPart.setLayoutData(bottomData);
		GridLayout pushBtnLayout = new GridLayout(6, false);
		bottomPart.setLayout(pushBtnLayout);

		// Draws a one-pixel gray separator at y=1 across the full client width each time the bar
		// repaints.
		bottomPart.addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				GC gc = e.gc;
				Rectangle rectangle = ((Composite)e.widget).getClientArea();

				Color oldForegound = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_graycf));
				gc.drawLine(0, 1, rectangle.width, 1);
				// Restores the previous foreground so the shared GC is left as it was found.
				gc.setForeground(oldForegound);
			}
		});
		bottomPart.setBackground(swtResources.getColor(R.color_white));
		bottomPart.setBackgroundMode(SWT.INHERIT_FORCE);
 
		//提示标签
		Label promptLabel = projectGuiUtil.createLabel(bottomPart, SWT.NONE);
		GridData labelData = new GridData(GridData.FILL, GridData.CENTER, false, true);
		labelData.horizontalIndent=10;
		labelData.widthHint = 50;
		promptLabel.setLayoutData(labelData);
		promptLabel.setText(Messages.base_ready);
				
		//进度条
		progressBar = new ProgressBar(bottomPart, SWT.NONE);
		// The bar runs from 0 to 20 and starts empty.
		progressBar.setMaximum(20);
		progressBar.setMinimum(0);
		GridData progressData = new GridData(GridData.FILL, GridData.CENTER, false, true);
		progressData.widthHint = 100;
		progressData.heightHint = 10;
		progressData.verticalIndent = 3;
		progressBar.setLayoutData(progressData);
		progressBar.setSelection(0);
		
		// The filler grabs all spare width, pushing the buttons to the right edge.
		Label compositeEmpty = projectGuiUtil.createLabel(bottomPart);
		GridData gridEmpty = new GridData(GridData.FILL_HORIZONTAL);
		compositeEmpty.setLayoutData(gridEmpty);
		
		if(closeString!=null && !"".equals(closeString)){
			closeActionButton = new KSArrowBtn(bottomPart, SWT.NONE);
			closeActionButton.setHitArea(null);
			closeActionButton.setForeground(swtResources.getColor(R.color_black));
			// The image has 3 frames; clicking opens the full-package download address through
			// SWTUtil.programLaunchByIE.
			closeActionButton.initImageWithFrames(R.insideBar_updateKschat6, 3, new Listener() {
				public void handleEvent(Event e) {
					SWTUtil.programLaunchByIE("https://down8.example/cs/KSTChat-Win.zip");
				}
			});
			((GridData)closeActionButton.getLayoutData()).verticalIndent = 3;
		}

		if(okString!=null && !"".equals(okString)){
			okButton = new KSArrowBtn(bottomPart, SWT.NONE);
			okButton.setLabel(okString);
			okButton.setHitArea(null);
			okButton.setForeground(swtResources.getColor(R.color_black));
			okButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveOrUpate();
				}
			});
			((GridData)okButton.getLayoutData()).verticalIndent = 3;
		}

		if(cancelString!=null && !"".equals(cancelString)){
			cancelButton = new KSArrowBtn(bottomPart, SWT.NONE);
			cancelButton.setLabel(cancelString);
			cancelButton.setHitArea(null);
			cancelButton.setForeground(swtResources.getColor(R.color_black));
			cancelButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Cancel closes the frame without upgrading.
					getFrameShell().close();
				}
			});
			((GridData)cancelButton.getLayoutData()).verticalIndent = 3;
		}
		// The progress area stays hidden after building; nothing in this class makes it visible
		// again.
		setProgressVisible(false);
		
		return bottomPart;
	}
	
	/** 初始化由外部传入的数据 **/
	@Override
	public void initData(){
		if(versionForm==null) return;
		// The inline CSS and the update text are combined by HtmlUtil.loadCommHTML into the page
		// shown in the browser.
		String html = "body{margin:8px;font-size:13px;}p{line-height:160%;margin:0px;}";
		promptLabel.setText(KSUtil.getPromptingString(Messages.versions_arrive, KSUtil.getString(versionForm.getVersionName())));
		updateInfoBrowser.setText(HtmlUtil.loadCommHTML(html, KSUtil.getString(versionForm.getUpdateInfo())));
	}
	
	 /**
	  * Returns true on every path, including failure; errors are reported to the user through a
	  * dialog instead of the return value.
	  */
	 @Override
	 public boolean saveOrUpate(){
		 try {
			 Map sysInfos = ProcessUtil.getProcessInfos();
			 PrintInfoUtil.print("----------------sysInfos: " + sysInfos);
			
			 // A map with two or more entries makes the user confirm first; a null map or one with
			 // zero or one entry upgrades straight away.
			 if(sysInfos!=null && sysInfos.size()>1){
				 KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell() , Messages.about_checknewversion, Messages.versions_proced);
				 confirmDialog.open();
				 // If the user declines, nothing else happens and the dialog stays open.
				 if(confirmDialog.isConfirmed()){
					 performUpgrade();
					 // These lines run only when launching the updater succeeded.
					 if(!upgradeFailed){
						 SystemProcess.processClose(-1, "OnlineCS.exe");
						 SystemProcess.processClose(-1, "OnlineCS.exe");
					 }
				 }
			 }else{
				performUpgrade();
				 if(!upgradeFailed){
					 SystemProcess.processClose(-1, "OnlineCS.exe");
					 SystemProcess.processClose(-1, "OnlineCS.exe");
				 }
			 }
		} catch (Throwable e) {
			// Catches anything thrown by the process lookup, the confirm dialog or the process
			// closing, logs it with code 9600 and shows the failure message.
			PrintInfoUtil.print("点击立即升级时出错!",new ClientException(9600,e));
			KSPromptDialog.showErrorShort(getFrameShell(), Messages.versions_fail);
		}
		return true;
	 }
	 
	 /** 执行升级  **/
	 private void performUpgrade(){
		 // Reset first so a failure from an earlier click cannot suppress closing the process
		 // after a later success.
		 upgradeFailed = false;
		 try {
			 PrintInfoUtil.print("---------------version.getUpdateLink():  " + versionForm.getUpdateLink() + "  " + versionForm.getUpdateExeLink());
			 // Both update links and the update-all flag go to the controller, which decides how
			 // the updater is started.
			 updateCtrl.launchUpdater(getShell(),versionForm.getUpdateLink(),versionForm.getUpdateExeLink(),versionForm.getIfUpdateAll());
			 // The dialog closes only after launchUpdater returns without throwing.
			 getShell().close();
		} catch (Throwable e) {
			// Tells saveOrUpate to skip closing the running process.
			upgradeFailed = true;
			PrintInfoUtil.print("升级失败",new ClientException(9600,e));
			// The error dialog and close run only while a shell still exists.
			if(getShell()!=null) {
				KSPromptDialog.showErrorShort(getFrameShell(), Messages.versions_fail);
				getShell().close();
			}
		}
	 }
}
