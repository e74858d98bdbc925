/*
 * A settings window that stacks its pages in one content area and shows one at a time, switched by
 * a toolbar whose tab buttons build their page lazily the first time they are activated.
 * createBody adds a tab only for each privilege the visitor holds. Clicking the data tab opens the
 * web version instead of a local page. activatePage reads the page class and the container stored
 * on the tab button, constructs the page through its Composite constructor, links it back to this
 * shell and calls initData. On close, unsaved changes in the data page trigger a save prompt.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.ui.KSToolBar;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;

import java.lang.reflect.Constructor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class IndustrialShell extends KSFrame2015{
	
	/**
	 * Keys that activatePage reads from a tab button's data: the page class to instantiate and the
	 * container composite the page is built into.
	 */
	private String classDataKey = "class";
	private String pageDataKey = "com";
	
	private StackLayout contentLayout;
	private Composite contentArea;
	
	private KSToolBar toolBar;
	
	private Composite dataTab;
	private Composite siteTab;
	

	/**
	 * Set only when activatePage builds an IndustrialData page; onShellClose checks it for unsaved
	 * changes, so it stays null until that page has been opened once.
	 */
	private IndustrialData dataPage;
	
	public IndustrialShell(Composite parent){
		super(parent.getShell(), SWT.NONE);
		this.titleCentered = true;
		super.initWindow(Messages.industrial_title);
	}
	
	
	@Override
	public void createBody(Composite contentComp){
		GridData gridDataBody = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL);
		gridDataBody.heightHint = 30;
		
		bodyCanvas.setLayoutData(gridDataBody);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		contentLayout = new StackLayout();
		
		final Composite canvasComp = new Composite(contentComp, SWT.NONE);
		canvasComp.setLayout(frameUtil.createGridLayout(1));
		canvasComp.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		canvasComp.setData(KS.NAME, 10);
		
		toolBar = new KSToolBar(canvasComp) {
			@Override
			public void onItemClicked(Composite tabButton) {
				// The data tab never builds a local page here: it opens the web version, then
				// switches the content to the site tab when that tab exists.
				if(tabButton!=null && tabButton.equals(dataTab)){
					//企业资料在网站版中打开
					MainCtrl.getInstance().openCoreBrowser(
							"webVersion2016_cslogin", 
							JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.enterprise.name());
					if(siteTab!=null){
						showSiteTab(true);
					}
				}else{
					activatePage(tabButton);
				}
			}
		};

		contentArea = new Composite(canvasComp, SWT.NONE);
		contentArea.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
		contentArea.setLayout(contentLayout);
		
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		
		// Tabs exist only for privileges the visitor holds, so either dataTab or siteTab may stay
		// null and callers must allow for that.
		if(memoryService.isVisitorOnline(Privileges.RE_MCCOMPANDSITEMGR.name())){
			//企业资料
			dataTab = toolBar.addItemWithClass(Messages.industrial_data,R.industrial_data, contentArea, IndustrialData.class);
		}
		
		if(memoryService.isVisitorOnline(Privileges.RE_MCSITEMGR.name())){
			//站点设置
			siteTab = toolBar.addItemWithClass(Messages.industrial_site,R.industrial_site, contentArea, IndustrialSite.class);	
		}
		
		addTwoButtons(contentComp, null, null);
	}
	
	
	/**
	 * true activates and selects the site tab; false opens the web version and marks the data tab
	 * as selected without changing the visible page.
	 */
	public void showSiteTab(boolean site){
		if(site){
			activatePage(siteTab);
			toolBar.setSelected(siteTab);			
		}else{
			//打开网站版,在站点管理查看
			MainCtrl.getInstance().openCoreBrowser(
					"webVersion2016_cslogin", 
					JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.enterprise.name());
			
			toolBar.setSelected(dataTab);
		}
	}
	
	public void activatePage(Composite tabButton) {
		if(tabButton==null)return;
		Class<?> cl = (Class<?>) tabButton.getData(classDataKey);
		Composite com = (Composite) tabButton.getData(pageDataKey);
		PrintInfoUtil.print("------cl: "+cl+"  :"+com);
		if(cl == null ||com == null)return;
		Control[] coms = com.getChildren();
		// A container with no children has not been built yet; later activations skip construction
		// and only bring the existing page to the top.
		if(coms == null || coms.length == 0){
			try {
				Constructor<?> constructor = cl.getConstructor(Composite.class);
				// The page class needs a public constructor taking a Composite and must extend
				// PublicIndustrial; any failure is only printed, and the still-empty container
				// becomes the top control anyway.
				PublicIndustrial page = (PublicIndustrial) constructor.newInstance(com);
				if(page instanceof IndustrialData)dataPage = (IndustrialData) page;
				page.setIndustrialShell(this);
				page.initData();
				
				com.layout();
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		}
		contentLayout.topControl = com;
		contentArea.layout();
	}
	

	@Override
	public void onShellClose(ShellEvent shellEvent) {
		try {
			if (dataPage!=null && dataPage.isChanged()) {
				//保存
				shellEvent.doit = false;
				activatePage(dataTab);
				toolBar.setSelected(dataTab);
				KSConfirmDialog confirmDialog = new KSConfirmDialog(
						getShell(), Messages.base_changeinfo,Messages.base_changecontent);
				confirmDialog.open();
				// on confirm the changes are saved and the window stays open
				if (confirmDialog.isConfirmed()) {
					dataPage.saveInfo(true);
					return ;
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("关闭企业资料设置", e);
			if(KS.isconoleShow){
				KSPromptDialog.showExceptionDefault(getShell(),e);
			}
		}
		// Reached when nothing changed, the user declines, or an error occurred; the close then
		// proceeds and discards unsaved edits.
		super.onShellClose(shellEvent);
		shellEvent.doit = true;
	}


	public Composite getSiteTab() {
		return siteTab;
	}

}
