/*
 * Builds and runs the main customer-service window: a toolbar on top, a horizontal sash with the
 * dialog list on the left and a stacked content panel on the right, and a status bar below, plus a
 * tray icon and a drop-down shell menu. The content panel uses a StackLayout whose top control
 * selectedItem swaps among the message/shortcut sash, a home panel, a core-install panel and a
 * manual-customer panel, building each of the last three on first use. Inside the message sash a
 * second StackLayout, driven by setMesagePanel, switches between the message panel and the
 * micro-message panel. init creates the contents first and only then initialises controllers, and
 * many later methods use the widgets without null checks. The integer config value a_cl_p decides
 * the left/right order and default weights of the message and shortcut panes.
 */
package cn.jalsavel.main;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.maintool.history.KSHistoryDataDelete;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.AboutKSShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSShell;
import cn.jalsavel.frame.widgets.NorthPanel;
import cn.jalsavel.main.dialoglist.KSVisitorMenu;
import cn.jalsavel.main.manual.ManualCustomer;
import cn.jalsavel.main.message.KSMessageRecord;
import cn.jalsavel.main.status.SystemTray;
import cn.jalsavel.main.status.SystemTrayMenu;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.io.File;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Main window shell; its fields hold widgets built in createContent and createMessageArea, and its
 * two Class fields record which panel each StackLayout shows.
 */
public class MainShell extends KSShell{
	/**
	 * Exposed only through getBorderWidth; nothing in this class changes it.
	 */
	private int borderWidth = 5;
    private CSashForm sideSashForm;
    
	private CSashForm mainSashForm;
	
	private Composite contentPanel;
	
	protected KSTableModel tableModel;
	
	private KSToolBar toolBar;
	
	// 系统托盘
	private static SystemTray systemTray;
	// 托盘菜单
	private SystemTrayMenu systemTrayMenu;
	
	private Composite rootComposite = null;
	
	private KSStatusBar statusBar;
	
	private KSTable table;
	
	//访客菜单
	private KSVisitorMenu visitorMenu;
	
	//contentPanel内显示不同内容
	private StackLayout mainStackLayout;
	
	//快捷发送
	private KSShortcut shortcut;
	//2014新首页
	private KSFunction2014 function2014Panel;
	//安装控件提示
	private KSInstallCoreAbstract installCore;
	
	//消息记录和快捷发送面板
	private CSashForm messageSashForm;
	
	private ManualCustomer manualCustomer;
	
	//消息面板：消息记录或微客服消息
	private StackLayout messageStackLayout;
	private Composite messageComposite;
	/**
	 * Class last passed to setMesagePanel, read back through getMessagesl; it is recorded even
	 * when no panel matches it.
	 */
	private Class selectedMessageClass;
	
	//当前选中的项，聊天对话和2014新首页
	private Class selectedClass;
	
	/**
	 * Keeps the MainCtrl singleton, which init, the title methods and the shell menu all depend
	 * on.
	 */
	public MainShell(Display display, int swtStyle){
		super(display, swtStyle);
		mainCtrl = MainCtrl.getInstance();
	}
	
	/**
	 * 初始化参数
	 */
	@Override
	public void init(String text) {
		// The text argument is ignored; title and tooltip always come from Messages.main_title.
		String text1 = Messages.main_title;
		setText(text1);
		setToolTipText(text1);
		setImage(swtResources.getImage(R.main_kslogo));
		// Two icon sizes are supplied so the platform can pick the one that fits each place it
		// shows the window icon.
		setImages(new Image[]{swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32)});
		//1创建全部控件
		createContents(new boolean[]{true,true,true,true,true,true,true,true,true,true},true);
		mainCtrl.initControllers();
		//设置字体
		setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));
		frameUtil.centerShell(this);
		// 2闪动窗口标题
		Extension.FlashWindow(handle, true);
		setHotKey();
	}
	
	/**
	 * 创建主窗体内容
	 */
	@Override
	public void createContent(Composite contentComposite) {
		//最外层，加入菜单栏和数据工作面板
			contentComposite.setLayout(frameUtil.createGridLayout(1));
		//增加菜单列
				toolBar = new KSToolBar(contentComposite, SWT.NONE);	
				// Toolbar fills the width at a fixed height of 90 pixels.
				GridData toolBarGrid = new GridData(GridData.FILL_HORIZONTAL);
				toolBarGrid.heightHint = 90;
				toolBar.setLayoutData(toolBarGrid);
		
					toolBar.onRefresh();
					toolBar.setMainShell(this);
					
		//增加数据工作面板
		rootComposite = contentComposite;
		
		mainSashForm = new CSashForm(rootComposite, SWT.HORIZONTAL);
		mainSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//左侧聊天Panel
			ksDialogList = new KSDialogList(mainSashForm, SWT.NONE);
			// Two-pixel margins on every side and zero spacing frame the dialog list inside its
			// skin border.
			GridLayout gridLayout1 = new GridLayout();
			gridLayout1.marginWidth = 0;
			gridLayout1.marginHeight = 0;
			gridLayout1.horizontalSpacing = 0;
			gridLayout1.verticalSpacing = 0;
			gridLayout1.marginTop=2;
			gridLayout1.marginLeft=2;
			gridLayout1.marginBottom=2;
			gridLayout1.marginRight=2;
			ksDialogList.setLayout(gridLayout1);
			ksDialogList.paintSkinFrame(ksDialogList);
			ksDialogList.onRefresh();
			
		//Panel
			KSPanel facePanel = new KSPanel(mainSashForm, SWT.NONE);
			// Left margin is 0 so the right panel sits flush against the sash, while the other
			// sides keep 2 pixels.
			GridLayout gridLayout2 = new GridLayout();
			gridLayout2.marginWidth = 0;
			gridLayout2.marginHeight = 0;
			gridLayout2.marginTop=2;
			gridLayout2.marginLeft=0;
			gridLayout2.marginBottom=2;
			gridLayout2.marginRight=2;
			facePanel.setLayout(gridLayout2);
			facePanel.paintSkinFrame(facePanel);
			
				contentPanel = new Composite(facePanel, SWT.NONE);
				contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
				// Installs mainStackLayout on contentPanel; every panel selectedItem can show must
				// be a child of contentPanel.
				createMessageArea(contentPanel);
				
		//添加大小控制
			mainSashForm.setToolTipText("左右拖动可改变大小");
		
			// The left list gets a default weight of 270 and the right pane gets -1, the same
			// pattern used by the message sash.
			mainSashForm.setDefaultWeights(new int[]{270, -1});
			mainSashForm.setBackgroundMode(SWT.INHERIT_DEFAULT);
			
		//增加底部状态栏
		statusBar = new KSStatusBar(contentComposite, SWT.NONE);
		// Fills the width, sticks to the bottom, takes no extra vertical space and is 20 pixels
		// high.
		GridData ksBarGrid = new GridData(GridData.FILL, GridData.END, true, false);
		ksBarGrid.heightHint = 20;
		statusBar.setLayoutData(ksBarGrid);
		statusBar.onRefresh();
		//添加系统托盘
		if (systemTray != null){
			systemTray.disposeTray();
			systemTray = null;
		}
		systemTray = new SystemTray(this);
		systemTrayMenu = new SystemTrayMenu(getShell());
		systemTray.setMenu(systemTrayMenu);
		
			addVerListener();
	}
	
	/**
	 * Only type 3 shows anything. The visitor menu is built once and reused. A visitor with a
	 * known status gets its status, this agent's customer id and its current agent id; an unknown
	 * status or a null visitor gets status 0 and null ids.
	 */
	public void showVisitorMenu(int type,TdVisitorInfoForm visitor){
        if(type==3){
            if(visitor!=null){
                Integer visitorStatus = visitor.getCurStatus();
                Integer customerId = getCustomerId();
                Integer curCsId = visitor.getCurCsId();

                if(visitorStatus !=null ){
                    if(visitorMenu == null )  visitorMenu = new KSVisitorMenu(getShell());
                    visitorMenu.showMenuForVisitor(visitor,visitorStatus,customerId,curCsId);
                }else{
                    if(visitorMenu == null )  visitorMenu = new KSVisitorMenu(getShell());
                    visitorMenu.showMenuForVisitor(visitor,0,null,null);
                }
            } else{
                if(visitorMenu == null )  visitorMenu = new KSVisitorMenu(getShell());
                visitorMenu.showMenuForVisitor(null,0,null,null);
            }
        }
	}
	
	/**
	 * Requires mainCtrl.myInfo() to return a non-null form.
	 */
	public Integer getCustomerId(){
		BaseCustInfoForm custInfo = mainCtrl.myInfo();
		return custInfo.getBaseCustomerId();
	}
	
	private void createMessageArea(Composite parent_p) {
		mainStackLayout = new StackLayout();
		parent_p.setLayout(mainStackLayout);
		//消息记录和快捷发送面板
		messageSashForm = new CSashForm(parent_p, SWT.HORIZONTAL){
			@Override
			public Control[] getChildren() {
				Control[] childArray = super.getChildren();
				// The config is read on every call, so a changed value takes effect on the next
				// layout.
				if(KSUtil.getInt(ResourceUiInterface.myDao.getIntConfigValue("a_cl_p")) == 1){//消息在右边，快捷发送在左边
					//get Shortcut and  get MessageRecord/MicroMessage
					Integer shortcutIndex = null;
					Integer messageIndex = null;
					Integer count_p = 0;
					for(Control c : childArray){
						if(c == shortcut){
							shortcutIndex = count_p;
						}else if(c == messageComposite){
							messageIndex = count_p;
						}
						count_p++;
					}
					//change index postion
					if(shortcutIndex != null && messageIndex != null){
						Control temp = childArray[shortcutIndex];
						childArray[shortcutIndex] = childArray[messageIndex];
						childArray[messageIndex] = temp;
					}
				}
				return childArray;
			}
		};
		
		// Holds both message panels; messageStackLayout picks which one is visible.
		messageComposite = new Composite(messageSashForm, SWT.NONE);
		messageStackLayout = new StackLayout();
		messageComposite.setLayout(messageStackLayout);
		ksMessage = new KSMessage(messageComposite, SWT.NONE);
		ksMessage.initComponents();
		// Shows ksMessage at once; the string argument is not read by setMesagePanel.
		setMesagePanel(KSMessage.class,"MainShell 1");
		
		
		// Created after messageComposite, so it is second by default; a_cl_p 1 flips that through
		// getChildren.
		shortcut = new KSShortcut(messageSashForm, SWT.NONE);
		shortcut.buildLayout();

		//添加大小控制
		messageSashForm.setToolTipText("左右拖动可改变大小");
		messageSashForm.setSashWidth(1);
		messageSashForm.setBackground(swtResources.getSkinColor(SKINR.mainColor_sashForm));
		// In both branches the shortcut pane gets weight 280 and resize flag -1 while the message
		// pane gets -1 and flag 1: with a_cl_p 1 the order is [shortcut, message], otherwise
		// [message, shortcut].
		if(KSUtil.getInt(myDao.getIntConfigValue("a_cl_p")) == 1){
			// 打开默认界面
			messageSashForm.setDefaultWeights(new int[]{280, -1});
			messageSashForm.setResizeFlags(new int[]{-1,1});
		}else{
			// 打开默认界面
			messageSashForm.setResizeFlags(new int[]{1,-1});
			messageSashForm.setDefaultWeights(new int[]{-1,280});
		}
		// Clearing selectedClass keeps selectedItem's same-class check from skipping, so
		// messageSashForm becomes the first top control.
		selectedClass = null;
		selectedItem(CSashForm.class);
	}
	
	/**
	 * 设定当前选中的消息面板
	 * @param panelClass
	 */
	@Override
	public void setMesagePanel(Class panelClass,String str){
		if(panelClass == null ) return ;
		// Recorded before the panel is resolved, so an unhandled class is remembered while the
		// visible panel stays the same.
		selectedMessageClass = panelClass;
		
		Composite panel = null;
		
		// Returning to the normal message panel puts focus back in its editor.
		if(KSMessage.class.equals(panelClass) ){
			panel = ksMessage;
			if(ksMessage != null){
				IMessageEditor me = ksMessage.getEditor();	
				if(me != null){
					me.focusEditor();
				}
			}
		}else if(KSMicroMessage.class.equals(panelClass) ){
			// The micro-message panel is built once; on creation it opens the message record view
			// in ksMessage, focuses its input and loads the selected visitor. Later calls only
			// bring it to the top. If messageComposite is null nothing is built and nothing
			// changes.
			if(microMessage == null && messageComposite != null){
				//新建微客服消息面板
				microMessage = new KSMicroMessage(messageComposite, SWT.NONE);
				microMessage.initComponents();
				if(ksMessage != null){
					ksMessage.openWindow(KSMessageRecord.class);
				}
				//微客服打开时自动获取焦点
				microMessage.getInputText().forceFocus();
				microMessage.loadSelectedVisitor();
			}
			panel = microMessage;
		}
		
		// A disposed panel is never made top control.
		if(panel != null){
			if(!panel.isDisposed()){
				messageStackLayout.topControl = panel;
				panel.getParent().layout();
			}
		}
	}
	
	@Override
	public void selectedItem(Class panelClass) {
		// Same class returns early. selectedClass is set before matching, so an unhandled class is
		// recorded while the previous panel stays visible.
		if( panelClass == null || selectedClass == panelClass ) return;
		if(messageSashForm == null) return;
		Composite panel = null;
		//点击聊天对话
		this.selectedClass = panelClass;
		if(panelClass.equals(CSashForm.class)){
			// Returning to the chat view resets the toolbar's core and function state.
			toolBar.resetCoreAndFunction();
			panel =messageSashForm;
		}else if(panelClass.equals(KSFunction2014.class)){
			if(function2014Panel == null){
				function2014Panel = new KSFunction2014(contentPanel,SWT.NONE);
				function2014Panel.onRefresh();
			}
			panel = function2014Panel;
		}else if(panelClass.equals(KSInstallCore.class)){
			if(installCore == null ){
				// Core type "2" together with ErrorUtil.isGoogleChrome() gives the 2023 install
				// panel; any other case gives the 2016 one. The choice is made only once, unless
				// setInstallCore has already supplied a panel.
				if("2".equals(MainCtrl.getInstance().localMemoryService.getCoreType()) && ErrorUtil.isGoogleChrome()){
					installCore = new KSInstallCore2023(contentPanel, SWT.V_SCROLL, this);
					installCore.installCore();
				} else {
					installCore = new KSInstallCore2016(contentPanel, SWT.V_SCROLL, this);
					installCore.installCore();
				}
			}
			panel = installCore;
		}else if(panelClass.equals(ManualCustomer.class)){
			if(manualCustomer == null){
				manualCustomer = new ManualCustomer(contentPanel,SWT.NONE);
				manualCustomer.buildUi();
			}
			panel = manualCustomer;
		}
		
		if(panel != null){
			// Switching is skipped once messageSashForm has been disposed.
			if(!messageSashForm.isDisposed()){
				mainStackLayout.topControl = panel;
				panel.getParent().layout();
			}
		}
	}
	
	/**
	 * compName depends on the info type: McCustInfoForm uses the company domain and PcCustomerInfo
	 * the company id, each followed by a space and the display name passed through Html2Text;
	 * other types leave it empty. Example: company id 12 and a display name converting to Ann give
	 * "12 Ann".
	 */
	public void refreshTitle(BaseCustInfoForm custInfo){
		if(custInfo == null) return;
		String description = frameUtil.getCustomerDisplayName(custInfo);
		String compName = "";
		if(custInfo instanceof McCustInfoForm ){
			compName = ((McCustInfoForm)custInfo).getCompDomain() +" "+HtmlUtil.Html2Text(description);
		}else if(custInfo instanceof PcCustomerInfo){
			compName = custInfo.getBaseCompId() +" "+HtmlUtil.Html2Text(description);
		}
		
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		//设置主窗体标题
		if( localMemoryService.hasIncrementService(IncrementServices.AF_OC_MDISTAB.name()) ){
			setText(Messages.main_title+Messages.main_medical);
		}else{
			setText(Messages.main_title);
		}
		
		setNameCompId(compName);
		mainCtrl.refreshStatus();
	}
	
	/**
	 * The str argument is ignored. Builds the same title as refreshTitle, but the name always uses
	 * the base company id with a leading space, e.g. " 12 Ann", whatever the info type; the memory
	 * service's custInfo must not be null.
	 */
	@Override
	public void setMainText(String str) {
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		if( localMemoryService.hasIncrementService(IncrementServices.AF_OC_MDISTAB.name()) ){
			setText(Messages.main_title+Messages.main_medical);
		}else{
			setText(Messages.main_title);
		}
		
		String description = "";
		BaseCustInfoForm custInfo = localMemoryService.getCustInfo();
		description = frameUtil.getCustomerDisplayName(custInfo);
		
		setNameCompId(" "+custInfo.getBaseCompId() +" "+HtmlUtil.Html2Text(description));
		mainCtrl.refreshStatus();
	}

	public KSToolBar getKsToolBar() {
		return this.toolBar;
	}

    @Override
    public void initData() {
    }

	/**
	 * Nothing is saved from this shell; it always reports false.
	 */
	@Override
	public boolean saveOrUpate() {
		return false;
	}

	/**
    * 返回系统托盘
    * @return systemTray
    */
	@Override
	public SystemTray getSystemTray() {
		return systemTray;
	}

	public KSMessage getMessagePanel() {
		return ksMessage;
	}
	
	@Override
	public KSDialogList getKsDialogList() {
		return ksDialogList;
	}
	
	@Override
	public KSShortcut getKsShortcut() {
		return shortcut;
	}
	
	/**
	 * Built lazily by createShellMenu and reused; the two item fields let the shared listener
	 * compare against them and stay null when their conditions fail.
	 */
	private Menu shellMenu;
	private MenuItem newbieMenuItem ;
	private MenuItem minisiteMenuItem ;
	/**
	 * 显示窗体菜单
	 */
	@Override
	protected void openKSShellMenu(Rectangle rect) {
		// rect is in shell coordinates; its corner is mapped to the display and the menu drops
		// just below it. Example: if toDisplay maps (10,5) to (110,205) and rect.height is 20, the
		// menu opens at (110,225).
		if(shellMenu == null || shellMenu.isDisposed()){
			createShellMenu();
		}
		
		// Covers the case where creation did not leave a usable menu.
		if(shellMenu == null || shellMenu.isDisposed()){
			return;
		}
		Point rtn = toDisplay(new Point(rect.x, rect.y));
		shellMenu.setLocation(rtn.x, rtn.y + rect.height);
		shellMenu.setVisible(true);
	}

	private void createShellMenu(){
		// A live menu is kept as is, so items reflect privileges and session token from when it
		// was first built.
		if(shellMenu == null || shellMenu.isDisposed()){
			shellMenu = new Menu(getShell());
		} else {
			return;
		}

		// online help
		final MenuItem onlineHelpItem = new MenuItem(shellMenu, SWT.PUSH);
		onlineHelpItem.setText(Messages.online_help);
		
		final MenuItem webSiteItem = new MenuItem(shellMenu, SWT.PUSH);
		webSiteItem.setText(Messages.web_site);
		
		// check new version
		final MenuItem checkUpdateItem = new MenuItem(shellMenu, SWT.PUSH);
		checkUpdateItem.setText(Messages.about_checknewversion);

		//新手圈(分享圈) 菜单，有权限的显示  生成邀请码权限
		if(    mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_CCGENERATECODEMGR_LIST.name())
			&& !mainCtrl.localMemoryService.hasIncrementService(IncrementServices.AF_GRNERATECODE_DISABLE.name()) ){
			newbieMenuItem =  new MenuItem(shellMenu, SWT.PUSH);
			newbieMenuItem.setText(Messages.newbie);
		}
		
		//查看新功能
		MenuItem newFeatureItem = new MenuItem(shellMenu, SWT.PUSH);
		newFeatureItem.setText(Messages.newfeature);
		
		// Shown only when the session token is not empty.
		if(KSUtil.isNotEmpty( mainCtrl.getSessionToken() ) ){
			minisiteMenuItem =  new MenuItem(shellMenu, SWT.PUSH);
			minisiteMenuItem.setText(Messages.minisite);
		}
		
		// about
		final MenuItem aboutItem = new MenuItem(shellMenu, SWT.PUSH);
		aboutItem.setText(Messages.about_kst);
		
		new MenuItem(shellMenu, SWT.SEPARATOR);
		
		// export log
		MenuItem exportLogItem = new MenuItem(shellMenu, SWT.CASCADE);
		exportLogItem.setText(Messages.main_exportlog);
		
		// Cascade item whose submenu holds the two export actions and the history delete.
		Menu resetMenu = new Menu(exportLogItem);
		exportLogItem.setMenu(resetMenu);

		final MenuItem exportFileLogItem = new MenuItem(resetMenu, SWT.PUSH);
		exportFileLogItem.setText(Messages.main_exportfilelog);
		
		final MenuItem exportDbLogItem = new MenuItem(resetMenu, SWT.PUSH);
		exportDbLogItem.setText(Messages.main_exportdblog);
		
		final MenuItem deleteHistoryItem = new MenuItem(resetMenu, SWT.PUSH);
		deleteHistoryItem.setText("按月删除本地历史数据 ");
		
		// One listener serves every item, dispatching by identity against e.widget; items that
		// stay null never match.
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Widget widget = e.widget;
				if(widget == checkUpdateItem){
					mainCtrl.checkUpdate((OnlineCsVersionForm)null);
				}else if(widget == onlineHelpItem){
					
					String str = "online_help";
					// The help address is looked up under the key online_help, printed, then
					// opened.
					PrintInfoUtil.print("--------str: "+Httptools.getString(str));
					SWTUtil.programLaunchByIE(Httptools.getString(str));
					
				}else if(widget == webSiteItem){
					
					SWTUtil.programLaunchByIE("http://www.vendor.example");
					
				}else if(widget == aboutItem){
					
					new AboutKSShell(getShell()).open();
					
				}else if(widget == newbieMenuItem){
					
					openNewbile();
					
				}else if(widget == minisiteMenuItem){
					
					openMinisite(false);
					
				}else if( widget == newFeatureItem){
					
					KSNewFeatureShell.showNewFeature(getDisplay());
					
				}else if(widget == exportFileLogItem){
					
					// Suggested name is prefix_compId_loginName_date with a *.zip filter; e.g.
					// company 12, login ann gives <main_ksfilelog>_12_ann_<formatted date>.
					FileDialog dialog = new FileDialog(getShell(),SWT.SAVE);
					dialog.setFilterExtensions(new String[]{"*.zip"});
					BaseCustInfoForm custInfo = mainCtrl.myInfo();
					StringBuilder sb = new StringBuilder();
					sb.append(Messages.main_ksfilelog);
					sb.append("_").append(custInfo.getBaseCompId());
					sb.append("_").append(custInfo.getBaseLoginName());
					sb.append("_").append(KSUtil.getNewDateFormat(new Date(), Messages.dialog_record_export_date));
					dialog.setFileName(sb.toString());
					String path_p = dialog.open();
					
					// open returns null when the dialog is cancelled, so nothing is exported.
					if(path_p != null ){//压缩log文件夹
						// A 300x160 progress window is centred and opened before the logs folder
						// is archived; the item's text is passed along.
						KSReduceSchedule reduceSchedule = new KSReduceSchedule(getShell());
						reduceSchedule.setSize(300, 160);
						reduceSchedule.centerShellIfValid(reduceSchedule);
						reduceSchedule.open();
						reduceSchedule.deriveArchive(FileUtil.getLogsPath(),path_p,exportFileLogItem.getText());
					}
					
				}else if(widget == exportDbLogItem){
					
					FileDialog dialog = new FileDialog(getShell(),SWT.SAVE);
					dialog.setFilterExtensions(new String[]{"*.zip"});
					BaseCustInfoForm custInfo = mainCtrl.myInfo();
					StringBuilder sb = new StringBuilder();
					sb.append(Messages.main_ksdblog);
					sb.append("_").append(custInfo.getBaseCompId());
					sb.append("_").append(custInfo.getBaseLoginName());
					sb.append("_").append(KSUtil.getNewDateFormat(new Date(), Messages.dialog_record_export_date));
					dialog.setFileName(sb.toString());
					String path_p = dialog.open();
					
					if(path_p != null ){//压缩数据库文件
						KSReduceSchedule reduceSchedule = new KSReduceSchedule(getShell());
						reduceSchedule.setSize(300, 160);
						reduceSchedule.open();
						// Zips the <DBPath>/<compId> folder and passes the customer id as a
						// string.
						Integer currentCompId = mainCtrl.myInfo().getBaseCompId();
						String dbDirPath = FileUtil.getDBPath()+"/"+currentCompId;
						Integer customerId = custInfo.getBaseCustomerId();
						reduceSchedule.zipDirectory(dbDirPath,path_p,exportDbLogItem.getText(),String.valueOf(customerId));
					}
					
				}else if(widget == exportLogItem){
					
				}else if(widget == deleteHistoryItem){

					// Deletion is refused while the pending flag is set so history still
					// downloading is not cut short.
					if( KSUtil.isTrue(mainCtrl.getPendingFlag()) ) {
						KSPromptDialog.showInfoShort(getShell(), "暂时无法删除，请等待历史数据下载完后再次操作，以确保记录完整 ");
						return ;
					}
					
					Integer currentCompId = mainCtrl.myInfo().getBaseCompId();
					// The file is <DBPath>/<compId>/<compId><historyName>.
					// The delete dialog opens only if that file exists.
					String dbFilePath = FileUtil.getDBPath()+"/"+currentCompId+"/"+currentCompId+ResourceUiInterface.myDao.getHistoryName();
					File DBFile = new File( dbFilePath );
					if( !DBFile.exists() ){
						KSPromptDialog.showInfoShort(getShell(), "本地数据库不存在，请重新登录客服端");
					} else {
						// Fixed 390x120 dialog, centred and not resizable.
						KSHistoryDataDelete ksHistoryDataDelete = new KSHistoryDataDelete(getShell());
						ksHistoryDataDelete.setSize(390, 120);
						ksHistoryDataDelete.centerShellIfValid(ksHistoryDataDelete);
						ksHistoryDataDelete.setResizeEnabled(false);
						ksHistoryDataDelete.open();		
					}
				}
			}
		};
		
		// Each push item shares the listener; the cascade item only opens its submenu.
		checkUpdateItem.addSelectionListener(listener);
		onlineHelpItem.addSelectionListener(listener);
		webSiteItem.addSelectionListener(listener);
		aboutItem.addSelectionListener(listener);
		exportFileLogItem.addSelectionListener(listener);
		exportDbLogItem.addSelectionListener(listener);
		if(newFeatureItem != null ){
			newFeatureItem.addSelectionListener(listener);
		}
		if(minisiteMenuItem != null ){
			minisiteMenuItem.addSelectionListener(listener);
		}
		if(newbieMenuItem != null){
			newbieMenuItem.addSelectionListener(listener);
		}
		if(deleteHistoryItem != null){
			deleteHistoryItem.addSelectionListener(listener);
		}
	}
	
	/**
	 * A null ksDialogList means the widgets are not built yet; after that the shortcut and
	 * messageSashForm are assumed to exist. Lazily built panels are refreshed only if present,
	 * then the north panel and background, then the superclass.
	 */
	@Override
	public void refreshSkin() {
		if(ksDialogList==null){
			return ;
		}
		ksDialogList.refreshSkin();
		
		if(ksMessage!=null){
			ksMessage.refreshSkin();
		}
		if(microMessage != null){
			microMessage.refreshSkin();
		}
		shortcut.refreshSkin();
		messageSashForm.setBackground(swtResources.getSkinColor(SKINR.mainColor_sashForm));
		
		if(function2014Panel != null){
			function2014Panel.refreshSkin();
		}
		if(installCore != null){
			installCore.refreshSkin();
		}

		if(statusBar != null){
			statusBar.refreshSkin();
		}
		
		String skinName = SWTResourceManager.SKIN_NAME;
		if(KSKey.FLATSKIN.ksDefault.getType().equals(skinName)){
		}
		northPanel.redraw();
		setBackgroundImage(swtResources.getImage(SKINR.mainImg_mainbg));

		//刷新皮肤
		super.refreshSkin();
		
	}
	
	/**
	 * 刷新面板大小
	 */
	@Override
	public void refresPanel() {
		// Any Throwable from layout is printed and swallowed so callers are not interrupted.
		try {
			messageSashForm.layout();
		} catch (Throwable t) {PrintInfoUtil.print(t);}
	}
	
	/**
	 * 将窗体和分割条恢复到默认大小
	 */
	@Override
	public void restoreRatio() {
		
        //恢复主窗体默认大小
        int defaultWidth = 270;
        // restoreWidth is 1054 when the display client area is at least that wide, otherwise 1000.
        // The left weight times the sash width, divided by restoreWidth in integer arithmetic, is
        // compared with 270. Example: weight 300, width 900, restoreWidth 1000 gives 270, no
        // reset; weight 310 gives 279 and resets.
        int oldWidth = mainSashForm.getSize().x;
        int[] array = mainSashForm.getWeights();
        Rectangle rect = getDisplay().getClientArea();
        int restoreWidth = 1000;
        if (rect.width >= 1054) {
            restoreWidth = 1054;
        }
        if (((array[0] * oldWidth) / restoreWidth) != defaultWidth) {
        	mainSashForm.setDefaultWeights(new int[]{defaultWidth, -1});
        	mainSashForm.layout();
        }
		//恢复界面默认大小
        oldWidth = messageSashForm.getSize().x;
        array = messageSashForm.getWeights();
        // Uses the second weight against 280, then reapplies the same order-dependent weights and
        // flags as createMessageArea.
        if (((array[1] * oldWidth) / restoreWidth) != 280) {
        	if(KSUtil.getInt(myDao.getIntConfigValue("a_cl_p")) == 1){
    			// 打开默认界面
        		messageSashForm.setDefaultWeights(new int[]{280, -1});
        		messageSashForm.setResizeFlags(new int[]{-1,1});
    		}else{
    			// 打开默认界面
        		messageSashForm.setResizeFlags(new int[]{1,-1});
        		messageSashForm.setDefaultWeights(new int[]{-1,280});
    		}
        	messageSashForm.layout();
        }
        //恢复消息界面默认大小
        CSashForm sashForm = ksMessage.getSashForm();
        oldWidth = sashForm.getSize().x;
        array = sashForm.getWeights();
        if (((array[1] * oldWidth) / restoreWidth) != defaultWidth) {
        	sashForm.setResizeFlags(new int[]{1,-1});
            sashForm.setDefaultWeights(new int[]{-1,180});
            sashForm.layout();
        }
        // 恢复分组列表和转接列表的大小
        if (sideSashForm != null) {
            sideSashForm.setDefaultWeights(new int [] {130, -1});
            sideSashForm.layout();
        }
	}
	
	/**
	 * 显示和隐藏左侧
	 */
	@Override
	public void restoreHide() {
		// With nothing maximised, hides the tool buttons, shrinks the shell to the dialog list's
		// width at the current client height and maximises the list; otherwise restores buttons,
		// clears maximising and sets width 1074. Both paths lay out and recentre.
		Rectangle rect = getClientArea();
		NorthPanel northPanel = getNorthPanel();

		if (mainSashForm.getMaximizedControl() == null) {
			northPanel.setToolButtonsVisible(false);
			setSize(ksDialogList.getBounds().width, rect.height);
			mainSashForm.setMaximizedControl(ksDialogList);
		} else {
			northPanel.setToolButtonsVisible(true);
			mainSashForm.setMaximizedControl(null);
			setSize(1074, rect.height);
		}
		layout();
		frameUtil.centerShell(this);
	}

	/**
	 * Sets selectedClass without switching panels, so a later selectedItem with the same class
	 * does nothing.
	 */
	@Override
	public void setSlClass(Class slClass) {
		this.selectedClass = slClass;
	}

	@Override
	public Class getMessagesl() {
		return this.selectedMessageClass;
	}

	@Override
	public KSMicroMessage getMicroMessage() {
		return microMessage;
	}

	public int getBorderWidth() {
		return borderWidth;
	}
	
	public KSStatusBar getStatusBarWidget() {
		return statusBar;
	}
	
	/******************
	 * 得到数据工作面板大小与位置
	 * @return Rectangle 
	 */
	@Override
	public Rectangle getMainShowRect(){
		// Null until createContent has built the sash.
		if(mainSashForm == null) return null;
		Rectangle rect = mainSashForm.getBounds();
		return rect;
	}
	
	/**
	 * 获取中央面板的屏幕区域
	 * @return
	 */
	@Override
	public Rectangle getCentrRectangle(){
		// Client area of the root composite moved into display coordinates; width and height are
		// kept, e.g. origin (0,0) mapping to (100,290) gives x 100, y 290.
		Rectangle area = rootComposite.getClientArea();
		Point center = rootComposite.toDisplay(area.x,area.y);
		area.x = center.x;
		area.y = center.y;
		return area;
	}

	/**
	 * A panel set here is reused by selectedItem instead of building a new one.
	 */
	public void setInstallCore(KSInstallCoreAbstract installCore) {
		this.installCore = installCore;
	}

	@Override
	public Class getSlClass() {
		return this.selectedClass;
	}

	@Override
	public ManualCustomer getManualCustomer() {
		return manualCustomer;
	}

    @Override
    public KSPanel getKsMessage() {
        return getMessagePanel();
    }
    
    @Override
    public KSPanel getStatusBar() {
        return getStatusBarWidget();
    }
	
}
