/*
 * Builds and drives the main client window: a horizontal sash with the conversation list on the
 * left and, on the right, a stack of function pages whose default page is a second sash that pairs
 * a message area with a visitor side panel and a status bar. A visitor selection arrives through
 * openMicroDialog or openView. These store the visitor in inherited fields, create the side panel
 * for currentClass on first use, feed it that visitor, then recompute the inherited toolbar state
 * codes and redraw contentPanel. Four StackLayouts (main, function, message and visitor) decide
 * which page is on top at each level. buildMainPanel must run before the other methods, because it
 * creates every sash and container they touch.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.dialogList.TransferOtherCompanyCtrl;
import cn.jalsavel.cs.controller.dialogList.TransferThisCompanyCtrl;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.medical.MedicalCardPanel;
import cn.jalsavel.cs.micro.KSMicroDatum;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.micro.KSOrderInvite;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSFunction2014;
import cn.jalsavel.main.KSInstallCore;
import cn.jalsavel.main.KSInstallCore2016;
import cn.jalsavel.main.KSInstallCore2023;
import cn.jalsavel.main.KSInstallCoreAbstract;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.KSToolBar;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSFellowList;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.manual.ManualCustomer;
import cn.jalsavel.main.message.KSMessageToolBar;
import cn.jalsavel.main.message.KSMessageVisitorInfo;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.main.status.SystemTray;
import cn.jalsavel.main.status.SystemTrayMenu;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.ec.EcGoodsTrackForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Fields used here without a declaration, such as visitorForm, microVisitor, listClass,
 * contentPanel, driMessage and the many ...State codes, come from DirsirShell; this class writes
 * them and then redraws so the change shows.
 */
public class DirsirMainShell extends DirsirShell {

	private CSashForm mainSashForm;
	private Composite rightHost;
	private DirsirStatusBar statusBar;
	/**
	 * Static, so a tray icon made by an earlier build of the main panel can still be found and
	 * disposed when buildMainPanel runs again.
	 */
	private static SystemTray systemTray;
	private SystemTrayMenu systemTrayMenu;//系统托盘菜单

	/**
	 * Switches rootComposite between mainSashForm and ultronPanel, which is built on first use.
	 */
	private StackLayout mainStackLayout;
	private DirsirUltronPanel ultronPanel;
	private Composite rootComposite;

	/**
	 * Stack on rightHost that chooses between contentSashForm and the function pages picked in
	 * selectedItem.
	 */
	private StackLayout functionStackLayout;
	private KSShortcut shortcut;
	private KSFunction2014 function2014;
	private KSInstallCoreAbstract installCore;
	private CSashForm contentSashForm;
	/**
	 * Chooses between driMessage and microMessage inside messageContainer; setMesagePanel sets its
	 * top control.
	 */
	private StackLayout messageStackLayout;
	private Composite messageContainer,rightContainer;//消息容器

	//视图
	private Composite visitorContainer;
	/**
	 * Chooses which side panel (shortcut, info, track, card and the others) fills
	 * visitorContainer; switchView sets its top control.
	 */
	private StackLayout visitorStackLayout;
	private DirsirInfo info = null;
	private DirsirTrack track = null;
	/**
	 * Side panel class last passed to switchView; openView and the refresh methods read it to
	 * decide which panel gets the visitor data.
	 */
	public Class currentClass;
	private KSMicroDatum microDatum;
	private DirsirHistoryRecrod historyRecord;
	private KSVisitorCard visitorCard;
	private DirsirCard card;
	private OcVisitorCardForm ocCardForm;
	private MedicalCardPanel medicalCard;
	private DirsirVisitorInfo visitorInfo;
	/**
	 * Last side panel remembered for the micro list; activeClass plays the same part for the
	 * dialog list. Both start on the shortcut panel.
	 */
	public Class contentClass = KSShortcut.class;
	public Class activeClass = KSShortcut.class;

	public DirsirVisitorInfo messageVisitorInfo;//会话页-访客资料
	public KSOrderInvite orderInvite;
	public LemonLove lemonLove;
	/**
	 * Message panel class last requested through setMesagePanel, returned by getMessagesl even
	 * when no panel matched it.
	 */
	private Class messagePanelClass;
	/**
	 * Page last shown on rightHost. selectedItem returns early when asked for the same page, and
	 * setSlClass can overwrite this value without changing the page.
	 */
	private Class selectedItemClass;

	private ManualCustomer manualCustomer;

	private Menu statusMenu;
	private MenuItem onlineItem;
	private MenuItem busyItem;
	private MenuItem leaveItem;
	/**
	 * openView, openMicroDialog and setCustomerFilter ignore a request whose list class differs
	 * from this one, apart from storing the visitor or customer they were given.
	 */
	private Class dialogListClass = KSDialogList.class;
	/**
	 * Privilege flags read once from localMemoryService, the first time button states are
	 * computed, and reused after that; null means they have not been read yet.
	 */
	private Boolean octransferPrivilege;
	private Boolean shieldPrivilege2;

	private Menu transferMenu;
	/**
	 * Cached increment-service check, filled on the first transfer click; when true, the transfer
	 * menu leaves out the other-company entry.
	 */
	private Boolean web2016Enabled2;

	private Menu emailMenu;
	private Menu noteMenu;

	/**
	 * One listener shared by every item made through addStyledMenuItem; it tells items apart by
	 * the text stored under KS.NAME.
	 */
	private SelectionAdapter menuListener;

	/**
	 * Shortcut controller fetched from MainCtrl on first use by getShortcutCtrl2 and reused after
	 * that.
	 */
	private ShortcutCtrl shortcutCtrl2;

	/**
	 * Only this constructor assigns mainCtrl from MainCtrl.getInstance(); the Shell-parented one
	 * leaves it as the superclass sets it.
	 */
	public DirsirMainShell(Display display, int style) {
		super(display, style);
		mainCtrl = MainCtrl.getInstance();
	}

	public DirsirMainShell(Shell shell, int style) {
		super(shell, style);
	}

	/**
	 * Puts the dialog list and a KSPanel side by side in mainSashForm and fills the panel through
	 * createMessageArea. It then replaces any previous tray icon with a new one that has its own
	 * menu and centres the window on the primary display. The static KSToolBar.limitedFeatures
	 * flag is switched on before any child is built.
	 */
	@Override
	public void buildMainPanel(Composite parnet) {

		KSToolBar.limitedFeatures = true;

		rootComposite = parnet;
		mainStackLayout = new StackLayout();
		parnet.setLayout(mainStackLayout);

		mainSashForm = new CSashForm(parnet, SWT.HORIZONTAL);
		mainSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The dialog list is the first child of the sash and the KSPanel the second, which is the
		// order the {260, -1} fixed-size array below follows.
		ksDialogList = new KSDialogList(mainSashForm, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginBottom = 0;
		gl.marginRight = 0;
		ksDialogList.setLayout(gl);
		ksDialogList.paintSkinFrame(ksDialogList);
		ksDialogList.onRefresh();

		KSPanel cp = new KSPanel(mainSashForm, SWT.NONE);
		gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginBottom = 0;
		gl.marginRight = 0;
		cp.setLayout(gl);
		cp.paintSkinFrame(cp);

		rightHost = new Composite(cp, SWT.NONE);
		rightHost.setLayoutData(new GridData(GridData.FILL_BOTH));
		createMessageArea(rightHost);

		mainSashForm.setToolTipText("左右拖动可改变大小");
		mainSashForm.setFixedSizes(new int[] { 260, -1 });
		mainSashForm.setBackgroundMode(SWT.INHERIT_FORCE);
		mainSashForm.setSashWidth(1);
		showTopControl(mainSashForm);

		// The tray field is static, so a tray left over from an earlier build is disposed and
		// cleared before the new one is made, which keeps a single tray icon.
		if (systemTray != null) {
			systemTray.disposeTray();
			systemTray = null;
		}
		systemTray = new SystemTray(this);
		systemTrayMenu = new SystemTrayMenu(getShell());
		systemTray.setMenu(systemTrayMenu);

		// Centring runs last, after every child exists, so the final window size is known.
		centerOnPrimary(getDialogShell());
	}

	/**
	 * Null is ignored. The parent must be laid out again for a change to StackLayout.topControl to
	 * show.
	 */
	public void showTopControl(Composite control) {
		if (control != null) {
			mainStackLayout.topControl = control;
			control.getParent().layout();
		}
	}

	public void showMainSashForm() {
		showTopControl(mainSashForm);
	}

	/**
	 * Builds and refreshes the panel on first use, then flips between it and mainSashForm
	 * depending on which one is on top now.
	 */
	public void toggleUltronPanel() {
		if (ultronPanel == null) {
			ultronPanel = new DirsirUltronPanel(rootComposite, SWT.NONE);
			ultronPanel.onRefresh();
		}
		if (mainStackLayout.topControl == ultronPanel) {// 当前在ultron
			showTopControl(mainSashForm);
		} else {
			showTopControl(ultronPanel);
		}
	}

	/**
	 * Order matters here: the superclass init runs first, then the controllers are created, and
	 * only then can the message controller switch to tab 1. After that the window is flashed
	 * through the SWT extension and hot keys are registered.
	 */
	@Override
	public void init(String hint) {
		super.init(hint);

		mainCtrl.initControllers();// 初始化控制器
		mainCtrl.getMessageCtrl().switchTab(1);
		Extension.FlashWindow(handle, true);

		setHotKey();
	}

	/**
	 * Builds the default page on rightHost: contentSashForm holds messageContainer (with
	 * driMessage) and rightContainer (the side panels over the status bar). It ends by making that
	 * sash the top page and the shortcut panel the visible side panel.
	 */
	private void createMessageArea(Composite parent) {

		functionStackLayout = new StackLayout();
		parent.setLayout(functionStackLayout);

		// When config value a_cl_p is 1, swaps rightContainer and messageContainer in the returned
		// array so the side panel comes before the message area; any other value returns the
		// children in creation order. The config is read on every call, so a change applies at the
		// next layout.
		contentSashForm = new CSashForm(parent, SWT.HORIZONTAL) {
			@Override
			public Control[] getChildren() {
				Control[] controlArr = super.getChildren();
                if(KSUtil.getInt(ResourceUiInterface.myDao.getIntConfigValue("a_cl_p")) == 1){
                	//调整控制面板窗口在左侧，会话窗口在右侧
                	Integer rightIndex = null;
                	Integer centerIndex = null;
                	int i = 0;
                	for(Control c : controlArr){
                		if(c == rightContainer){
                			rightIndex = i;
                		}else if(c == messageContainer){
                			centerIndex = i;
                		}
                		i++;
                	}
                	// The swap needs both containers to be found; while only messageContainer
                	// exists during construction, the array is returned unchanged.
                	if(rightIndex != null && centerIndex != null){
                		Control rightControl = controlArr[rightIndex];
                		controlArr[rightIndex] = controlArr[centerIndex];
                		controlArr[centerIndex] = rightControl;
                	}
                }
				return controlArr;
			}
		};
		messageContainer = new Composite(contentSashForm, SWT.NONE);
		messageStackLayout = new StackLayout();
		messageContainer.setLayout(messageStackLayout);

		driMessage = new DirSirMessage(messageContainer, SWT.NONE);
		driMessage.initContents();
		// Makes driMessage the visible message panel at start and records its class in
		// messagePanelClass.
		setMesagePanel(DirSirMessage.class, "DirsirMainShell");//默认消息面板

		rightContainer = new Composite(contentSashForm, SWT.NONE);
		rightContainer.setLayout(frameUtil.createGridLayout(1));
		//-- 右侧面板视图容器,用于存放 shortcut,info,visitorInfo,track 等
		visitorContainer = new Composite(rightContainer, SWT.NONE);
		visitorContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		visitorStackLayout = new StackLayout();
		visitorContainer.setLayout(visitorStackLayout);

		//快捷窗口
		shortcut = new KSShortcut(visitorContainer, SWT.NONE);
		shortcut.buildLayout();

		statusBar = new DirsirStatusBar(rightContainer, SWT.NONE);
		GridData segd = new GridData(4, 3, true, false);
		segd.heightHint = 30;
		statusBar.setLayoutData(segd);
		statusBar.onRefresh();
		statusBar.setBackground(swtResources.getColor(skinNames.system_statusBback));
		statusBar.setBackgroundMode(SWT.INHERIT_FORCE);

		contentSashForm.setToolTipText("左右拖动可改变大小");
		contentSashForm.setSashWidth(1);
		contentSashForm.setBackground(swtResources.getSkinColor(SKINR.mainColor_sashForm));
		// The side panel width is 260, or 280 on a display wider than 1024 pixels; a 1280-wide
		// display gives 280. With a_cl_p at 1 the width goes to the first slot, otherwise to the
		// second, which matches the child order returned by getChildren above.
		int a_cl_p = KSUtil.getInt(myDao.getIntConfigValue("a_cl_p"));
		int innerLayoutWidth = 260;
		if (Display.getCurrent().getClientArea().width > 1024) {
			innerLayoutWidth = innerLayoutWidth + 20;//右侧窗口宽度
		}
		if(a_cl_p == 1){
			contentSashForm.setFixedSizes(new int[] { innerLayoutWidth, -1 });
			contentSashForm.setSizeFlags(new int[] { -1, 1 });
		}else{
			contentSashForm.setSizeFlags(new int[] { 1, -1 });
			contentSashForm.setFixedSizes(new int[] { -1, innerLayoutWidth });
		}
		// Cleared so that selectedItem does not return early and really puts contentSashForm on
		// top.
		selectedItemClass = null;
		selectedItem(CSashForm.class);
		openPanel(KSShortcut.class);
	}

	/**
	 * Confirms any pending VIP edits in the info panel before the view changes, then switches with
	 * tmpFlag true so a shortcut choice is remembered for the current list.
	 */
	@Override
	public void openPanel(Class cl) {
		if (info != null) {
			info.confirmVipChanges();
		}
		switchView(cl,true);
	}

	/**
	 * Every panel state code is reset to 0 and only the code for the chosen panel is set to 2.
	 * Each branch except the shortcut one calls openView, which builds and fills the panel for
	 * currentClass, so currentClass is set first. An unknown class leaves all codes at 0 and keeps
	 * the visible panel as it was.
	 */
	public void switchView(Class nextClass, boolean tmpFlag) {
		Composite control = null;

		currentClass = nextClass;

		// SDK and mini-program visitors arrive through microVisitor; when no visitor is selected
		// they are copied into visitorForm, so the side panels have a visitor to show.
		if(microVisitor instanceof SdkTdVisitorInfoForm && visitorForm == null){
			visitorForm = microVisitor;
		}else if(KSMicroCtrl.getInstance().isMiniProgramVisitor(microVisitor) && visitorForm == null){
			visitorForm = microVisitor;
		}
		
		shortcutWordState = 0;//'快捷短语：0-隐藏/禁用,1-显示,2-显示/可用
		shorthinfoState = 0;//'访客资料：0-隐藏/禁用,1-显示,2-显示/可用

		shorthTailState = 0;// '轨迹：0-隐藏/禁用,1-显示,2-显示/可用

		microDatumState = 0;// '采集：0-隐藏/禁用,1-显示,2-显示/可用
		recordState = 0;// '聊天记录：0-隐藏/禁用,1-显示,2-显示/可用
		cardState = 0;//名片
		orderInviteState = 0;//订单邀请
		medicalState = 0;//医疗订单表单
		lemonState = 0;//柠檬

		if (KSShortcut.class.equals(nextClass)) {//快捷面板

			shortcutWordState = 2;

			// With tmpFlag true the shortcut panel is remembered as the last choice for the active
			// list: contentClass for the micro list, activeClass for the dialog list.
			if (tmpFlag) {
				if (KSMicroList.class.equals(listClass)) {
					contentClass = KSShortcut.class;
				} else if (KSDialogList.class.equals(listClass)) {
					activeClass = KSShortcut.class;
				}
			}
			this.setMessageToolBarState(0);
			control = shortcut;
			contentPanel.redraw();
		} else if (DirsirInfo.class.equals(nextClass)) {//访客资料
			shorthinfoState = 2;
			orderInviteState = 0;
			openView(null, visitorForm," DirsirMainShell ");
			// info is assigned by openView on first use, so it is read only after that call; the
			// same holds for the other panel fields below.
			control = info;
			activeClass = DirsirInfo.class;
		} else if (DirsirVisitorInfo.class.equals(nextClass)) {//客服页-访客资料
			shortcutWordState = 0;

			shorthinfoState = 2;
			orderInviteState = 0;
			openView(null, visitorForm," DirsirMainShell ");
			control = visitorInfo;
			activeClass = DirsirVisitorInfo.class;
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_VISITORINFO.name(), PCBuryDotKeys.MAIN_VISITORINFO.label(), "1");
		} else if (DirsirTrack.class.equals(nextClass)) {//轨迹
			shorthTailState = 2;
			openView(null, visitorForm," DirsirMainShell ");
			control = track;
			activeClass = DirsirTrack.class;
		}
		
		else if (LemonLove.class.equals(nextClass)) {//柠檬爱
			lemonState = 2;
			openView(null, visitorForm," DirsirMainShell ");
			control = lemonLove;
			activeClass = LemonLove.class;
		}else if (KSMicroDatum.class.equals(nextClass)) {//采集
			shortcutWordState = 0;

			cardState = 2;
			microDatumState = 2;
			shorthinfoState = 0;
			orderInviteState = 0;
			contentClass = KSMicroDatum.class;
			openView(null, visitorForm," DirsirMainShell ");
			control = microDatum;
		} else if (KSMessageVisitorInfo.class.equals(nextClass)) {//客服页-访客资料
			shorthinfoState = 2;
			shortcutWordState = 0;

			orderInviteState = 0;
			contentClass = KSMessageVisitorInfo.class;
			openView(null, visitorForm," DirsirMainShell ");
			control = messageVisitorInfo;
		} else if (KSOrderInvite.class.equals(nextClass)) {//订单邀请
			shorthinfoState = 0;
			shortcutWordState = 0;

			cardState = 0;
			orderInviteState = 2;
			contentClass = KSOrderInvite.class;
			openView(null, visitorForm," DirsirMainShell ");
			control = orderInvite;
		} else if (DirsirHistoryRecrod.class.equals(nextClass)) {//聊天记录
			shortcutWordState = 0;
			recordState = 2;
			openView(null, visitorForm," DirsirMainShell ");
			control = historyRecord;
			activeClass = DirsirHistoryRecrod.class;
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_CHATRECORD.name(), PCBuryDotKeys.MAIN_CHATRECORD.label(), "1");
		} else if (KSVisitorCard.class.equals(nextClass)) {//名片
			cardState = 2;
			shortcutWordState = 0;
			
			openView(null, visitorForm," DirsirMainShell ");
			// cardDetected picks between the DirsirCard panel and the plain KSVisitorCard panel,
			// matching the choice made in openView.
			if(cardDetected){
				control = card;
			}else{
				control = visitorCard;
			}
			activeClass = KSVisitorCard.class;
		}else if (MedicalCardPanel.class.equals(nextClass)) {//医疗订单表单
			medicalState = 2;
			openView(null, visitorForm," DirsirMainShell ");
			activeClass = KSVisitorCard.class;
			control = medicalCard;
		}

		// A panel that is still null or already disposed leaves the current top control in place.
		if (control != null) {
			if(!control.isDisposed()){
				visitorStackLayout.topControl = control;
				control.getParent().layout();
			}
		}

	}

	/**
	 * Null is ignored. KSMessage and DirSirMessage both select driMessage and focus its editor
	 * when there is one. KSMicroMessage builds the micro message panel on first use, loads the
	 * selected visitor, and focuses its input. The class is stored even when no panel matches it.
	 */
	@Override
	public void setMesagePanel(Class cl,String hint) {
		if (cl == null) {
			return;
		}
		messagePanelClass = cl;
		KSIssueLogUtil.getInstance().print("setMesagePanel 来源："+hint+" cl: "+cl);
		Composite control = null;
		if (KSMessage.class.equals(cl) || DirSirMessage.class.equals(cl)) {
			control = driMessage;
			if(driMessage != null){
				IMessageEditor iMessageEditor =driMessage.getEditor();
				if(iMessageEditor != null){
					iMessageEditor.focusEditor();
				}
			}
		} else if (KSMicroMessage.class.equals(cl)) {
			if (microMessage == null) {
				microMessage = new KSMicroMessage(messageContainer, SWT.NONE);
				microMessage.initComponents();// 初始化
				microMessage.loadSelectedVisitor();
			}
			microMessage.getInputText().forceFocus();

			control = microMessage;
		}
		if(control != null){
			if(!control.isDisposed()){
				messageStackLayout.topControl = control;
				control.getParent().layout();
			}
		}
	}

	/**
	 * Returns early for null, for the page already selected, or before createMessageArea has built
	 * contentSashForm. Function pages are built on their first selection and kept for later ones.
	 */
	@Override
	public void selectedItem(Class cl) {

		if (cl == null || selectedItemClass == cl || contentSashForm == null) {
			return;
		} else {
			Composite control = null;
			selectedItemClass = cl;

			if (cl.equals(CSashForm.class)) {
				control = contentSashForm;
			} else if (cl.equals(KSFunction2014.class)) {
				if (function2014 == null) {
					function2014 = new KSFunction2014(rightHost, SWT.NONE);
					function2014.onRefresh();
				}
				control = function2014;
			} else if (cl.equals(KSInstallCore.class)) {//安装
				if (installCore == null) {
					// Core type "2" together with a detected Chrome picks the 2023 installer page,
					// and every other case picks the 2016 one. Either way installCore() runs only
					// once, when the page is first built.
					String systemType = MainCtrl.getInstance().localMemoryService.getCoreType();
					if("2".equals(systemType) && ErrorUtil.isGoogleChrome()){
						installCore = new KSInstallCore2023(rightHost, SWT.V_SCROLL, this);
						installCore.installCore();
					}else{
						installCore = new KSInstallCore2016(rightHost, SWT.V_SCROLL, this);
						installCore.installCore();
					}
				}
				control = installCore;

			} else if (cl.equals(ManualCustomer.class)) {//人工客服
				if (manualCustomer == null) {
					manualCustomer = new ManualCustomer(rightHost, SWT.NONE);
					manualCustomer.buildUi();
				}
				control = manualCustomer;
			}
			if(control != null){
				if(!control.isDisposed()){
					functionStackLayout.topControl = control;
					control.getParent().layout();
				}
			}
		}
	}

	@Override
	public KSShortcut getKsShortcut() {
		return shortcut;
	}
	
	@Override
	public SystemTray getSystemTray() {
		return systemTray;
	}

	@Override
	public KSDialogList getKsDialogList() {
		return ksDialogList;
	}

	/**
	 * Overwrites the remembered page without showing it, which changes what selectedItem treats as
	 * already selected.
	 */
	@Override
	public void setSlClass(Class cl) {
		selectedItemClass = cl;
	}

	@Override
	public KSPanel getStatusBar() {
		return statusBar;
	}

	/**
	 * Fills versionText, infoText, customerId and compDomain for the inherited painting, then
	 * builds the tray tooltip. The tooltip has one line each for the title, the nickname, the
	 * company (the company id for PcCustomerInfo, the domain for McCustInfoForm), the login name
	 * and the user name.
	 */
	public void setCustomerInfo(BaseCustInfoForm customerInfo) {
		versionText = frameUtil.getDisplayName(customerInfo);

		// Only when the debug console flag is on, a bracketed value built from the customer id is
		// appended to the displayed name.
		if (KS.isconoleShow) {
			versionText += " [" + KSUtil.getString(customerInfo.getBaseCustomerId() + 1100) + "]";//id
		}
		String ymSign = "";
		if(customerInfo instanceof PcCustomerInfo){
			ymSign = KSUtil.getString(((PcCustomerInfo) customerInfo).getSignature());
		}else if(customerInfo instanceof McCustInfoForm){
			McCustInfoForm mcCustInfoForm = (McCustInfoForm)customerInfo;
			ymSign = KSUtil.getString(mcCustInfoForm.getSignature());
		}
		// Line breaks are removed so the signature stays on a single painted line; other customer
		// types keep an empty signature.
		ymSign = ymSign.replaceAll("\n|\r", "");
		PrintInfoUtil.print("==ymSignStr: "+ymSign);
		infoText = ymSign;
		
		customerId = customerInfo.getBaseCompId();
		if (customerInfo instanceof McCustInfoForm) {
			McCustInfoForm m = (McCustInfoForm) customerInfo;
			compDomain = m.getCompDomain();
		}

		StringBuilder sb = new StringBuilder();
		sb.append(Messages.main_title);
		sb.append('\n' + Messages.pc_nickname + '：');
		sb.append(customerInfo.getBaseNickName());
		sb.append('\n' + Messages.pc_companyid + '：');
		if (customerInfo instanceof PcCustomerInfo) {
			sb.append(customerInfo.getBaseCompId());
		} else if (customerInfo instanceof McCustInfoForm) {
			McCustInfoForm m = (McCustInfoForm) customerInfo;
			sb.append(m.getCompDomain());
		}
		sb.append('\n' + Messages.pc_loginname + '：');
		sb.append(customerInfo.getBaseLoginName());
		sb.append('\n' + Messages.pc_name + '：');
		sb.append(customerInfo.getBaseUserName());

		updateTitle(customerInfo);// 更新主窗口标题

		SystemTray systemTray = getSystemTray();
		if(systemTray != null){
			systemTray.setToolTip(sb.toString());
		}

		contentPanel.redraw();
	}

	/**
	 * Null is ignored. The medical suffix is added only when the AF_OC_MDISTAB increment service
	 * is active.
	 */
	public void updateTitle(BaseCustInfoForm customerInfo) {
		if (customerInfo == null) {
			return;
		}
		if (LocalSourceCtrl.getInstance().getMemoryService().hasIncrementService(IncrementServices.AF_OC_MDISTAB.name())) {
			setText(Messages.main_title + Messages.main_medical);
		} else {
			setText(Messages.main_title);
		}
	}

	@Override
	public KSPanel getKsMessage() {
		return driMessage;
	}

	@Override
	public KSMicroMessage getMicroMessage() {
		return microMessage;
	}

	@Override
	public Class getMessagesl() {
		return messagePanelClass;
	}

	/**
	 * Any throwable from the layout or the redraw is printed and swallowed, so a failed refresh
	 * does not reach the caller.
	 */
	@Override
	public void refresPanel() {
		try {
			contentSashForm.layout();
			if (contentPanel != null) {
				contentPanel.redraw();
			}
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
	}

	/**
	 * Stores the number in the inherited leaveCount, repaints the left panel, and passes the
	 * number to the left tool control when it is still alive.
	 */
	public void setPanelIndex(int panelIndex) {
		leaveCount = panelIndex;
		if (leftPanel != null) {
			leftPanel.redraw();
		}
		if (leftTol != null && !leftTol.isDisposed()) {
			leftTol.setLeaveCount(leaveCount);
		}
	}

	/**
	 * Stores the manual flag, repaints the left panel, and passes the flag to the left tool
	 * control when it is still alive.
	 */
	public void setExpanded(boolean flag) {
		manualFlag = flag;
		if (leftPanel != null) {
			leftPanel.redraw();
		}
		if (leftTol != null && !leftTol.isDisposed()) {
			leftTol.setManualOn(flag);
		}
	}

	/**
	 * Builds the status menu on first use and pops it up just under the given bounds, converted
	 * from this control's coordinates to display coordinates.
	 */
	@Override
	public void onLayoutChanged(Rectangle bounds) {
		if (statusMenu == null || statusMenu.isDisposed()) {
			createStatusMenu();
		}
		if (statusMenu != null && !statusMenu.isDisposed()) {

			Point locationStart = new Point(bounds.x, bounds.y);
			locationStart = toDisplay(locationStart);
			statusMenu.setLocation(locationStart.x, locationStart.y + bounds.height);
			statusMenu.setVisible(true);
		}
	}

	/**
	 * Builds the menu only once; a menu that is still alive makes it return at once. The three
	 * check items are kept in fields because setStatusType toggles them, while the offline, exit
	 * and settings items stay local and are only compared inside the listener.
	 */
	private void createStatusMenu() {//创建状态菜单

		if (statusMenu != null && !statusMenu.isDisposed()) {
			return;
		}

		statusMenu = new Menu(getShell());

		//在线状态 注意顺序
		onlineItem = createStyledMenuItem(statusMenu, SWT.CHECK, Messages.statustype_online + Messages.statustype_online_desc, R.status_meunOnline);
		busyItem = createStyledMenuItem(statusMenu, SWT.CHECK, Messages.statustype_busy + Messages.statustype_busy_desc, R.status_menuBusy);
		leaveItem = createStyledMenuItem(statusMenu, SWT.CHECK, Messages.statustype_leave + Messages.statustype_leave_desc, R.status_mennLeave);

		//离线状态
		MenuItem offlineItem = createMenuItem(statusMenu, Messages.statustype_logout + Messages.statustype_logout_desc, R.status_menuOffline);
		// --- 分割线 ---
		new MenuItem(statusMenu, SWT.SEPARATOR);
		MenuItem exit = createMenuItem(statusMenu, Messages.statustype_exit + Messages.statustype_exit_desc, R.status_menuExit);

		new MenuItem(statusMenu, SWT.SEPARATOR);
		//个人设置
		MenuItem personSetupMI = createMenuItem(statusMenu, Messages.statustype_personset, R.status_menuSet);

		// Dispatch is by widget identity. The three presence items first update the local check
		// marks and painted text through setStatusType, then send the same code (1, 2 or 3) to the
		// server through SocketCtrl.
		SelectionAdapter sa = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget widget = e.widget;
				MainCtrl mainCtrl = MainCtrl.getInstance();

				if (widget == onlineItem) {
					setStatusType(1);
					SocketCtrl.getInstance().requestManualStatus(1);
				} else if (widget == busyItem) {
					setStatusType(2);
					SocketCtrl.getInstance().requestManualStatus(2);
				} else if (widget == leaveItem) {
					setStatusType(3);
					SocketCtrl.getInstance().requestManualStatus(3);
				} else if (widget == offlineItem) {
					mainCtrl.confirmLogout();
				} else if (widget == exit) {
					mainCtrl.confirmExit("DirsirMainShell 菜单退出");
				} else if (widget == personSetupMI) {

					MainCtrl.getInstance().openPersonSetup();
					LocalStatisticsImpl.getInstance().recordEventWithCustomer(PCBuryDotKeys.PERSON_STATESET.name(), PCBuryDotKeys.PERSON_STATESET.label(), "1", mainCtrl.myInfo());					
				}

			}
		};
		onlineItem.addSelectionListener(sa);
		busyItem.addSelectionListener(sa);
		leaveItem.addSelectionListener(sa);

		offlineItem.addSelectionListener(sa);
		exit.addSelectionListener(sa);

		personSetupMI.addSelectionListener(sa);
	}

	private MenuItem createMenuItem(Menu statusMenu, String text, String key) {
		return createStyledMenuItem(statusMenu, SWT.PUSH, text, key);
	}

	/**
	 * A null key leaves the item without an image.
	 */
	private MenuItem createStyledMenuItem(Menu statusMenu, int style, String text, String key) {
		MenuItem item = new MenuItem(statusMenu, style);
		item.setText(text);
		if (key != null) {
			item.setImage(swtResources.getImage(key));
		}
		return item;
	}

	/**
	 * Codes are 1 online, 2 busy, 3 leave and 4 offline, and menuState becomes the code minus one.
	 * Offline leaves the check items as they were. Null returns at once, and any other value
	 * builds the menu but changes no status. The menu is built first when needed because the cases
	 * touch its items.
	 */
	public void setStatusType(Integer onlineStatus) {

		if (onlineStatus == null) {
			return;
		}

		if (statusMenu == null) {
			createStatusMenu();
		}

		switch (onlineStatus) {
			case 1:
				onlineItem.setSelection(true);
				busyItem.setSelection(false);
				leaveItem.setSelection(false);

				statusText = Messages.statustype_online;
				menuState = 0;

				contentPanel.redraw();
				break;
			case 2:
				onlineItem.setSelection(false);
				busyItem.setSelection(true);
				leaveItem.setSelection(false);

				statusText = Messages.statustype_busy;
				menuState = 1;

				contentPanel.redraw();
				break;
			case 3:
				onlineItem.setSelection(false);
				busyItem.setSelection(false);
				leaveItem.setSelection(true);

				statusText = Messages.statustype_leave;
				menuState = 2;

				contentPanel.redraw();
				break;
			case 4:

				statusText = Messages.statustype_offline;
				menuState = 3;

				contentPanel.redraw();
				break;
		}
	}

	/**
	 * Only the status bar background is repainted from the current skin.
	 */
	@Override
	public void refreshSkin() {
		statusBar.setBackground(swtResources.getColor(skinNames.system_btomBback));

	}

	@Override
	public void setMainText(String mainText) {
	}

	/**
	 * Mode 1 hides leftPanel, uses one column, and gives rightPanel a 1 pixel left margin. Mode 3
	 * brings back two columns and the visible left panel with no margin. Any other value only lays
	 * the shell out again.
	 */
	public void setLayoutMode(int layoutMode) {
		if (layoutMode == 1) {
			leftPanel.setVisible(false);
			setLayout(frameUtil.createGridLayout(1));
			GridLayout gl = (GridLayout) rightPanel.getLayout();
			gl.marginLeft = 1;
			contentPanel.redraw();
		} else if (layoutMode == 3) {
			setLayout(frameUtil.createGridLayout(2));
			leftPanel.setVisible(true);
			GridLayout gl = (GridLayout) rightPanel.getLayout();
			gl.marginLeft = 0;
			contentPanel.redraw();
		}
		layout();
	}

	/**
	 * Stores the visitor, then redraws and returns when dialogClass names a list other than
	 * dialogListClass, so the side panels only follow the active list. A null dialogClass keeps
	 * listClass, and KSRecentContact maps to KSDialogList. Next the panel for currentClass is
	 * built on first use and given the visitor. The method ends by recomputing the button states
	 * and asking the message controller to show the latest track.
	 */
	public void openView(Class dialogClass, BaseVisitorInfoForm visitor, String hint) {
		
		PrintInfoUtil.print(" form: "+visitor+"  来源： "+hint);
		visitorForm = visitor;
		if (dialogClass != null && !dialogListClass.equals(dialogClass)) {
			if (contentPanel != null) {
				contentPanel.redraw();//重绘
			}
			return;
		}
		if (KSRecentContact.class.equals(dialogClass)) {
			listClass = KSDialogList.class;
		} else if (dialogClass != null) {
			listClass = dialogClass;
		}

		if (contentPanel != null) {
			contentPanel.redraw();
		}
		// SDK and mini-program conversations are held in microVisitor; it is used when no visitor
		// was passed, which is how openMicroDialog reaches these panels with a null visitor.
		if(microVisitor instanceof SdkTdVisitorInfoForm || KSMicroCtrl.getInstance().isMiniProgramVisitor(microVisitor)){//小程序或者sdk
			if(visitorForm == null){
				visitorForm = microVisitor;
			}
		}
		// The chat-record button is set to 0 here and raised to 2 only in the history-record
		// branch below.
		this.setMessageToolBarState(0);
		// The shortcut panel needs no visitor data, so this branch does nothing.
		if (KSShortcut.class.equals(currentClass)) {//快捷语
		} else if (DirsirInfo.class.equals(currentClass)) {
			if (info == null) {
				info = new DirsirInfo(visitorContainer, SWT.NONE, getShortcutCtrl(), getKsShortcut());
				info.onRefresh();
			}

			info.setVisitorInfo(visitorForm);
		} else if (DirsirVisitorInfo.class.equals(currentClass)) {//访客资料
			if (visitorInfo == null) {
				visitorInfo = new DirsirVisitorInfo(visitorContainer, SWT.NONE);
				visitorInfo.initView();
			}
			this.loadVisitorInfo(visitorForm);
		} else if (DirsirTrack.class.equals(currentClass)) {//轨迹
			if (track == null) {
				track = new DirsirTrack(visitorContainer, SWT.NONE, getShortcutCtrl());
				track.onRefresh();
			}
			// The track panel takes only web and SDK visitor forms; any other form leaves the
			// previous track on screen.
			if (visitorForm instanceof TdVisitorInfoForm || visitorForm instanceof SdkTdVisitorInfoForm) {
				track.setVisitorInfo(visitorForm);
			}
		} 
		
		else if (LemonLove.class.equals(currentClass)) {//柠檬爱
			if (lemonLove == null) {
				lemonLove = new LemonLove(visitorContainer, SWT.NONE, getShortcutCtrl());
				lemonLove.onRefresh();
			}
			lemonLove.refresh(visitorForm);
		}		
		else if (KSMicroDatum.class.equals(currentClass)) {//采集
			if (microDatum == null) {
				microDatum = new KSMicroDatum(visitorContainer, SWT.NONE);
				microDatum.buildDefault();
			}
			// Without a micro visitor, the collector loads with an empty visitor id and a null
			// record id.
			String visitorId = "";
			Long recId = null;

			if (microVisitor != null) {
				visitorId = microVisitor.getBaseVisitorId();
				recId = microVisitor.getBaseRecId();
			}
			microDatum.loadVisitor(visitorId, recId);
		} else if (KSMessageVisitorInfo.class.equals(currentClass)) {
			if (messageVisitorInfo == null) {
				messageVisitorInfo = new DirsirVisitorInfo(visitorContainer, SWT.NONE);
				messageVisitorInfo.initView();
			}
			// The local cache lookup by record id decides between rendering at once and querying
			// the server for the visitor.
			if (visitorForm instanceof TdVisitorInfoForm) {
				if(mainCtrl.localMemoryService.getVisitorInfo(visitor.getBaseRecId()) == null){//缓存
					TdVisitorInfoForm vif2 = (TdVisitorInfoForm) visitor;
					// The loading image stays in place until queryInfo calls back with the visitor
					// data. If the query fails, doException replaces the image with the no-record
					// placeholder.
					String tempHtml = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///"+FileUtil.getAppPath()+"/"+swtResources.getImagePath(R.base_loading)+"\" align=\"center\" style=\"border:0px;\"/></td></tr></table>";
					messageVisitorInfo.setHtmlContent(tempHtml);
					mainCtrl.queryInfo(vif2, vif2.getVisitorId(), vif2.getRecId(), new KsCommCommand() {
						@Override
						public void doCallback(Object obj) {
							TdVisitorInfoForm vif = (TdVisitorInfoForm)obj;
							messageVisitorInfo.renderVisitorInfo(vif);
						}
						@Override
						public void doException(Throwable t) {
							messageVisitorInfo.clearContent();
							messageVisitorInfo.setHtmlContent(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
						}
					});
				}else{
					messageVisitorInfo.renderVisitorInfo((TdVisitorInfoForm) visitor);
				}
			}  else if (microVisitor instanceof WxVisitorDialogForm) {
				// This branch and the ones after it test microVisitor, not visitorForm; a micro
				// visitor of any other type falls through to the no-record page.
				final String visitorId = microVisitor.getBaseVisitorId();
				final BaseVisitorInfoForm requestVisitor = microVisitor;
				
				Map<String, Object> params = new HashMap<>();
				params.put("wxId", visitorId);
				String dataSql = "wx_queryVisitorInfo";
				if(KS.isNewLongurl){
					dataSql = "wechat_queryVisitorInfo";
				}
				params.put("channelType", KSMicroCtrl.getInstance().getAccoutnTypeStr(microVisitor));
				getShortcutCtrl2().editMicroDaumData(dataSql,params,new KsCommCommandImpl(this) {
					@Override
					public void onResult(Object result) {
						// The reply is dropped when another micro visitor was selected while the
						// query ran, so a late answer cannot overwrite the visitor now shown.
						if (microVisitor != requestVisitor) {
							return;
						}
						if (result instanceof WxVisitorInfoForm && microVisitor instanceof WxVisitorDialogForm) {
							WxVisitorInfoForm wxVisitorInfoForm = (WxVisitorInfoForm) result;
							messageVisitorInfo.renderWxVisitorInfo((WxVisitorDialogForm) microVisitor, wxVisitorInfoForm);
						} else {
							messageVisitorInfo.clearContent();
							messageVisitorInfo.setHtmlContent(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
						}
					}
				});
			} else if (microVisitor instanceof SdkTdVisitorInfoForm) {
				SdkTdVisitorInfoForm vif = (SdkTdVisitorInfoForm) microVisitor;
				messageVisitorInfo.renderSdkVisitorInfo(vif);
			} else {
				messageVisitorInfo.clearContent();
				messageVisitorInfo.setHtmlContent(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
			}
		} else if (DirsirHistoryRecrod.class.equals(currentClass)) {//聊天记录
			if (historyRecord == null) {
				historyRecord = new DirsirHistoryRecrod(visitorContainer, SWT.NONE, getShortcutCtrl());
				historyRecord.onRefresh();
			}
			//启用聊天记录
			this.setMessageToolBarState(2);
			historyRecord.setVisitorForm(visitorForm);
		} else if (KSVisitorCard.class.equals(currentClass)) {//名片
			// With cardDetected, DirsirCard is built on first use and given the visitor; otherwise
			// the KSVisitorCard path below is used, with its columns refreshed once the controller
			// has them ready.
			if (cardDetected) {
				if(card == null){
					card = new DirsirCard(visitorContainer, SWT.NONE,shortcut, mainCtrl.getShortcutCtrl());
					card.onRefresh();
				}
				card.setVisitorInfo(visitorForm);
			}else{
				ShortcutCtrl sctrl = mainCtrl.getShortcutCtrl();
				if (visitorCard == null) {
					visitorCard = new KSVisitorCard(visitorContainer, SWT.NONE);
					visitorCard.buildLayout();
					shortcut.setCardCache(visitorCard);
				}
				if(sctrl != null && sctrl.isCardColumnsReady()){
					sctrl.refreshCardColumns(visitorCard);
				}
				Long myrecordId = null;
				if(KSMicroCtrl.getInstance().isMiniProgramVisitor(visitorForm)){
					String visitorId = visitorForm.getBaseVisitorId();
					Long recId = visitorForm.getBaseRecId();
					sctrl.showVisitorCard(visitorForm, visitorId, recId,"DirsirMainShell11");
				}else{
					// Outside the mini-program case, a card reloads only when the record id
					// differs from lastCardRecId, so reopening the card for the same record keeps
					// what is shown. lastCardRecId is updated before the request. A null visitor
					// shows an empty card form instead.
					if(visitorForm != null && !NumberUtils.isEqualsLong(visitorForm.getBaseRecId(), lastCardRecId)){
						String visitorId = visitorForm.getBaseVisitorId();
						lastCardRecId = visitorForm.getBaseRecId();
						sctrl.showVisitorCard(visitorForm, visitorId, lastCardRecId,"DirsirMainShell22");
					}else if(visitorForm == null){
						visitorCard.setCardData(new OcVisitorCardForm(), myrecordId);
					}
				}
			}			
		} else if (MedicalCardPanel.class.equals(currentClass)) {//医疗订单表单
			if (medicalCard == null) {
				medicalCard = new MedicalCardPanel(visitorContainer, SWT.NONE, mainCtrl.getShortcutCtrl());
				medicalCard.onRefresh();
			}
			medicalCard.setVisitorForm(visitorForm);
		}else if (KSOrderInvite.class.equals(currentClass)) {//订单邀请
			if (orderInvite == null) {
				orderInvite = new KSOrderInvite(visitorContainer, SWT.NONE,getShortcutCtrl2());
				orderInvite.onRefresh();
			}
			// The order invite loads only for WeChat visitors; any other visitor leaves the panel
			// as it was.
			if(microVisitor instanceof WxVisitorDialogForm){
				WxVisitorDialogForm wxVisitorDialogForm = (WxVisitorDialogForm)microVisitor;
				orderInvite.loadForVisitor(shortcutCtrl2,wxVisitorDialogForm,wxVisitorDialogForm.getBaseVisitorId(),wxVisitorDialogForm.getBaseRecId());
			}
		}

		// Runs for every branch, so the toolbar always reflects the visitor just stored, even when
		// no side panel matched.
		this.updateButtonStates(visitorForm);
		MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
		if(messageCtrl != null){
			messageCtrl.showLatestTrack();
		}
	}

	//启用聊天记录
	private void setMessageToolBarState(int state) {
		// Sets the chat-record state on driMessage's toolbar and repaints it. A current value of 3
		// marks the button as permanently disabled, and this method never overwrites it.
		KSMessageToolBar kToolBar = null;
		String title = null;
		if(driMessage != null){
			kToolBar = driMessage.getToolBar();
		}
		if(kToolBar != null){
			if(kToolBar.chatRecordState == 3){//永久禁用
				//do nothing
			}else{
				kToolBar.chatRecordState = state;
				kToolBar.redraw();
			}
		}
	}

	//更新按钮状态
	private void updateButtonStates(BaseVisitorInfoForm visitor) {
		// Derives the web-visitor toolbar codes from the visitor's status, with a null status
		// counted as 6; a null visitor disables all eight buttons. Example: status 1 with csId
		// equal to the logged-in customer id, no robot restriction and a TdVisitorInfoForm in
		// visitorForm gives transfer 0, end 0 and collect 0, with accept at 3.
		if (visitor == null) {
			transferState = 3;// '转移：0-隐藏,1-正常,2-正常/高亮,3-禁用
			acceptState = 3;// '接入：0-隐藏,1-正常,2-正常/高亮,3-禁用
			orderState = 3;// '下单邀请：0-隐藏,1-正常,2-正常/高亮,3-禁用
			sendNoteState = 3;// '短信：0-隐藏,1-正常,2-正常/高亮,3-禁用
			classifyState = 3;// '分类：0-隐藏,1-正常,2-正常/高亮,3-禁用
			infoCollectState = 3;// '采集：0-隐藏,1-正常,2-正常/高亮,3-禁用
			endState = 3;// '结束：0-隐藏,1-正常,2-正常/高亮,3-禁用
			shieldState = 3;// '屏蔽：0-隐藏,1-正常,2-正常/高亮,3-禁用
		} else {
			Integer curStatus = NumberUtils.defaultValue(visitor.getBaseCurStatus(),6);//state
			Integer csId = NumberUtils.object2int(visitor.getBaseCurCsId());

			Integer customerId = mainCtrl.localMemoryService.getCurrentCustomer().getBaseCustomerId();
			// Both privileges are read on the first call and reused for every later visitor.
			if(octransferPrivilege == null){
				octransferPrivilege = mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name());//转移专员权限
			}
			if(shieldPrivilege2 == null){
				shieldPrivilege2 = mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_SHIELDVI.toString());//屏蔽访客权限
			}

			switch (curStatus) {
				case 0:
					this.transferState = 3;
					this.acceptState = 3;
					this.orderState = 3;
					this.sendNoteState = 3;
					this.classifyState = 3;
					this.infoCollectState = 3;
					this.endState = 3;
					this.shieldState = 3;
					break;
				case 1:
					this.acceptState = 3;
					this.classifyState = 0;
					
					// A conversation that isUserType marks as robot-held can't be transferred
					// without the robot-transfer privilege. Otherwise transfer is open to the
					// agent who holds it, or to anyone with the transfer privilege.
					if (mainCtrl.isUserType(csId) && !mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name())) {//机器人服务
						this.transferState = 3;//机器人服务分配权限
					}else if(NumberUtils.isEqualsInt(csId, customerId)){//当前专员是自己,可转移
						this.transferState = 0;
					}else if(octransferPrivilege){//转移专员权限
						this.transferState = 0;
					}else{
						this.transferState = 3;
					}

					this.orderState = 0;
					this.sendNoteState = 0;
					if(NumberUtils.isEqualsInt(csId, customerId)){
						this.endState = 0;
					}else{
						this.endState = 3;
					}
					if(shieldPrivilege2){//屏蔽访客权限
						this.shieldState = 0;
					}else{
						this.shieldState = 3;
					}
					// This test reads the shell's visitorForm field rather than the visitor
					// parameter.
					if(NumberUtils.isEqualsInt(csId, customerId) && visitorForm instanceof TdVisitorInfoForm){//当前专员是自己
						this.infoCollectState = 0;
					}else{
						this.infoCollectState = 3;
					}
					if(visitor instanceof SdkTdVisitorInfoForm){//sdk
						this.sdkState = 3;
					}
					break;
				// Status 2 starts from the reset states and opens only classify and, under the
				// same rules as status 1, transfer.
				case 2:
					this.resetButtonStates();

					this.classifyState = 0;
					if (mainCtrl.isUserType(csId) && !mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name())) {//机器人服务
						this.transferState = 3;//机器人服务分配权限
					}else if(NumberUtils.isEqualsInt(csId, customerId)){//当前专员是自己,可转移
						this.transferState = 0;
					}else if(octransferPrivilege){//转移专员权限
						this.transferState = 0;
					}else{
						this.transferState = 3;
					}
					break;
				case 3:
					this.resetButtonStates();

					this.classifyState = 0;
					break;
				// Status 4 is the only status that opens accept.
				case 4:
					this.resetButtonStates();

					this.acceptState = 0;
					this.classifyState = 0;
					break;
				// Statuses 5 and 6, and a null status counted as 6, share the reset states and
				// open only classify.
				case 5:
				case 6:
					this.resetButtonStates();

					this.classifyState = 0;
					break;
				// Any other status keeps the codes left by the previous visitor.
				default:
					break;
			}
		}
	}
	
	/**
	 * Base states for statuses 2 to 6: everything set to 3 except send-note and shield, which are
	 * set to 0. It also sets the micro ignore button to 3, which updateButtonStates otherwise
	 * leaves alone.
	 */
	private void resetButtonStates() {
		transferState = 3;// '转移：0-隐藏,1-正常,2-正常/高亮,3-禁用
		acceptState = 3;// '接入：0-隐藏,1-正常,2-正常/高亮,3-禁用
		orderState = 3;// '下单邀请：0-隐藏,1-正常,2-正常/高亮,3-禁用
		sendNoteState = 0;// '短信：0-隐藏,1-正常,2-正常/高亮,3-禁用
		endState = 3;// '结束：0-隐藏,1-正常,2-正常/高亮,3-禁用
		shieldState = 0;// '屏蔽：0-隐藏,1-正常,2-正常/高亮,3-禁用

		microNeglectState = 3;// '忽略：0-隐藏,1-正常,2-正常/高亮,3-禁用
		classifyState = 3;// '分类：0-隐藏,1-正常,2-正常/高亮,3-禁用
		infoCollectState = 3;// '采集：0-隐藏,1-正常,2-正常/高亮,3-禁用
	}

	/**
	 * WeChat dialogs opened this way pass isCurrent false, so the cached-status override in
	 * updateMicroButtons is not applied.
	 */
	public void openWxDialog(Class cl, WxVisitorDialogForm wxVisitorDialogForm) {
		openMicroDialog(cl, wxVisitorDialogForm,false);
	}

	/**
	 * Stores the visitor before the list check, so a call from an inactive list still updates
	 * microVisitor but skips the rest. The micro message panel is built on first use. It switches
	 * visitor only for the recent-contacts view with isCurrent true, or for a plain Composite view
	 * with isCurrent false. SDK visitors use the web button rules and others the micro ones; the
	 * side panel is then refreshed through openView with no visitor.
	 */
	public void openMicroDialog(Class cl, BaseVisitorInfoForm visitor,boolean isCurrent) {
		microVisitor = visitor;
		if (cl != null && !dialogListClass.equals(cl)) {
			return;
		}
		listClass = cl;
		if (microMessage == null) {
			microMessage = new KSMicroMessage(messageContainer, SWT.NONE);
			microMessage.initComponents();// 初始化
			microMessage.loadSelectedVisitor();
		}

		KSDialogList dialogList = getKsDialogList();
		Class listCl = getKsDialogList().getCurrentView();
		if(KSRecentContact.class.equals(listCl) && isCurrent){
			KSRecentContact ksRecentContact = dialogList.getRecentContact();
			if(ksRecentContact != null){
				if(ksRecentContact.getSelectedForm() != null){//最近联系人
					microMessage.switchVisitor(visitor,true," dirsirMian 最近联系人sdk访客  ");
				}else{//当前联系人（微信）
					microMessage.switchVisitor(visitor,true," dirsirMian 设置微信访客  ");
				}
			}
		}else if(Composite.class.equals(listCl) && !isCurrent){
			microMessage.switchVisitor(visitor,true," dirsirMian 设置微信访客  ");
		}

		if (visitor instanceof SdkTdVisitorInfoForm) {//sdk
			this.updateButtonStates(visitor);
		} else {
			this.updateMicroButtons(visitor,isCurrent);
		}

		if (contentPanel != null) {
			this.openView(null, null," 设置微信访客 右侧");
			contentPanel.redraw();
		}
	}

	/**
	 * A null visitor sets every micro button to 3 and returns. For a WeChat visitor opened as
	 * current, a cached record overrides the status: a cached 1 held by the current agent stays 1,
	 * and any other cached state becomes 6. A null status reaches the default branch, which sets
	 * everything to 3.
	 */
	private void updateMicroButtons(BaseVisitorInfoForm visitor,boolean isCurrent) {
		if (visitor == null) {
			microAcceptState = 3;// '接入：0-隐藏,1-正常,2-正常/高亮,3-禁用
			microRobState = 3;
			microRecvState = 3;
			microInitState = 3;//初始化会话

			closeMicroState = 3;// '结束：0-隐藏,1-正常,2-正常/高亮,3-禁用
			microSendState = 3;// '短信：0-隐藏,1-正常,2-正常/高亮,3-禁用
			microNeglectState = 3;// '忽略：0-隐藏,1-正常,2-正常/高亮,3-禁用
			classifyMicroState = 3;// '分类：0-隐藏,1-正常,2-正常/高亮,3-禁用
			microCloseEnabled = 3;//关闭访客
			if (contentPanel != null) {
				contentPanel.redraw();
			}
			return;
		} else {
			KSMicroCtrl microCtrl = KSMicroCtrl.getInstance();
			if(shieldPrivilege2 == null){
				shieldPrivilege2 = microCtrl.localMemoryService.hasPrivilege(Privileges.RE_SHIELDVI.toString());//屏蔽访客权限
			}
			if(octransferPrivilege == null){
				octransferPrivilege = microCtrl.localMemoryService.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name());//转移专员权限
			}
			
			Integer status = visitor.getBaseCurStatus();
			Integer csId = visitor.getBaseCurCsId();
			if(isCurrent && visitor instanceof WxVisitorDialogForm){
				WxVisitorDialogForm microVisitorTemp = microCtrl.localMicroIml.findByVisitorId(visitor.getBaseVisitorId());//最新缓存表数据
				if(microVisitorTemp != null){
					if(NumberUtils.isEqualsInt(microVisitorTemp.getBaseCurStatus(), 1) &&
							NumberUtils.isEqualsInt(microVisitorTemp.getBaseCurCsId(), microCtrl.getCurrentCsId())){
						status = 1;
						csId = microVisitorTemp.getBaseCurCsId();
					}else{
						status = 6;
					}
				}
			}
			switch (status == null ? Integer.MIN_VALUE : status) {
				case 1:
					// Accept opens when the visitor is held by the current agent or the user has
					// the transfer privilege; close opens only for the agent who holds the
					// visitor.
					if(NumberUtils.isEqualsInt(csId,microCtrl.getCurrentCsId()) || octransferPrivilege){
						this.microAcceptState = 0;
					}else{
						this.microAcceptState = 3;
					}
					microRobState = 3;

					this.microRecvState = 3;
					microInitState = 3;
					if(NumberUtils.isEqualsInt(csId,microCtrl.getCurrentCsId())){
						this.closeMicroState = 0;
					}else{
						this.closeMicroState = 3;
					}
					microSendState = 0;
					if(shieldPrivilege2){//屏蔽访客权限
						microCloseEnabled = 0;
					}else{
						microCloseEnabled = 3;
					}
					classifyMicroState = 0;
					this.microNeglectState = 3;
					break;
				case 2:
					if(NumberUtils.isEqualsInt(csId,microCtrl.getCurrentCsId()) || octransferPrivilege){
						this.microAcceptState = 0;
					}else{
						this.microAcceptState = 3;
					}
					microRobState = 3;

					this.microRecvState = 3;
					microInitState = 3;
					this.closeMicroState = 3;
					microSendState = 0;
					if(shieldPrivilege2){//屏蔽访客权限
						microCloseEnabled = 0;
					}else{
						microCloseEnabled = 3;
					}
					classifyMicroState = 0;
					this.microNeglectState = 3;
					break;
				// Status 4 opens receive and ignore, and keeps accept, close and init at 3.
				case 4:
					microAcceptState = 3;
					microRobState = 3;
					this.microRecvState = 0;
					microInitState = 3;
					this.closeMicroState = 3;
					microSendState = 0;
					if(shieldPrivilege2){//屏蔽访客权限
						microCloseEnabled = 0;
					}else{
						microCloseEnabled = 3;
					}
					classifyMicroState = 0;
					this.microNeglectState = 0;
					break;
				// Init opens only when the WeChat account belongs to the logged-in customer and
				// the visitor is of account type 3; accountId stays null for other forms.
				case 5: {
					microAcceptState = 3;
					microRobState = 3;
					this.microRecvState = 3;
					Long accountId = null;
					if(visitor instanceof WxVisitorDialogForm){
						WxVisitorDialogForm wxForm = (WxVisitorDialogForm) visitor;
						accountId = wxForm.getAccountId();
						wxForm.getAccountType();
					}
					if(microCtrl.localMemoryService.hasCust(accountId) && KSMicroCtrl.getInstance().isAccountType3Visitor(visitor)){
						microInitState = 0;
					}else{
						microInitState = 3;
					}
					this.closeMicroState = 3;
					microSendState = 3;
					if(shieldPrivilege2){//屏蔽访客权限
						microCloseEnabled = 0;
					}else{
						microCloseEnabled = 3;
					}
					classifyMicroState = 0;
					this.microNeglectState = 3;
					break;
				}
				// Here account type 3 visitors are the ones whose init stays at 3, the reverse of
				// the status 5 rule.
				case 6:
					microAcceptState = 3;
					microRobState = 3;
					this.microRecvState = 3;
					if(microCtrl.isAccountType3Visitor(visitor)){
						microInitState = 3;
					}else{
						microInitState = 0;
					}
					classifyMicroState = 0;
					this.closeMicroState = 3;
					microSendState = 3;
					if(shieldPrivilege2){//屏蔽访客权限
						microCloseEnabled = 0;
					}else{
						microCloseEnabled = 3;
					}
					this.microNeglectState = 3;
					break;
				default:
					this.microAcceptState = 3;
					microRobState = 3;

					this.microRecvState = 3;
					microInitState = 3;
					this.closeMicroState = 3;
					microSendState = 3;
					microCloseEnabled = 3;
					this.microNeglectState = 3;
					classifyMicroState = 3;
					break;
			}
		}
		if (contentPanel != null) {
			contentPanel.redraw();
		}
	}
	
	/**
	 * Stores the colleague that the email and note menus act on; the list check and listClass
	 * update work as in openView.
	 */
	public void setCustomerFilter(Class cl, BaseCustInfoForm customerForm) {
		custInfoForm = customerForm;
		if (cl != null && !dialogListClass.equals(cl)) {
			return;
		}
		listClass = cl;
		if (contentPanel != null) {
			contentPanel.redraw();
		}
	}

	/**
	 * Acts only when the record id matches the visitor on screen. asyncExec lets callers on any
	 * thread use it. currentClass is checked again when the runnable runs, and only the info or
	 * track panel is refreshed.
	 */
	public void refreshTrackView(EcGoodsTrackForm trackForm) {
		if (visitorForm == null) {
			return;
		}
		if (NumberUtils.isEqualsLong(visitorForm.getBaseRecId(), trackForm.getRecId())) {
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!KSShortcut.class.equals(currentClass)) {
						if (DirsirInfo.class.equals(currentClass)) {// 访客信息
							info.setVisitorInfo(visitorForm);
						} else if (DirsirTrack.class.equals(currentClass)) {
							if (visitorForm instanceof TdVisitorInfoForm) {
								track.setVisitorInfo(visitorForm);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Same flow as refreshTrackView, keyed on the changed record id; the visitor id argument is
	 * not used here.
	 */
	public void refreshOnRecordChange(Long recId, Long visitorId) {
		if (visitorForm == null) {
			return;
		}
		if (NumberUtils.isEqualsLong(visitorForm.getBaseRecId(), recId)) {
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!KSShortcut.class.equals(currentClass)) {
						if (DirsirInfo.class.equals(currentClass)) {// 访客信息
							info.setVisitorInfo(visitorForm);
						} else if (DirsirTrack.class.equals(currentClass)) {// 轨迹记录
							if (visitorForm instanceof TdVisitorInfoForm) {
								track.setVisitorInfo(visitorForm);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Same flow as refreshTrackView, keyed on the record id of the sub form.
	 */
	public void refreshVisitorSubForm(TdVisitorInfoSubForm subForm) {
		if (visitorForm == null) {
			return;
		}
		if (NumberUtils.isEqualsLong(visitorForm.getBaseRecId(), subForm.getRecId())) {
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!KSShortcut.class.equals(currentClass)) {
						if (DirsirInfo.class.equals(currentClass)) {// 访客信息
							info.setVisitorInfo(visitorForm);
						} else if (DirsirTrack.class.equals(currentClass)) {// 轨迹记录
							if (visitorForm instanceof TdVisitorInfoForm) {
								track.setVisitorInfo(visitorForm);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the transfer menu on every click, disposing the previous one. It pops up under the
	 * horizontal centre of bounds: bounds at display x 100 with width 40 put the menu at x 120.
	 */
	@Override
	protected void onTransferClick(Rectangle bounds) {

		if (transferMenu != null && !transferMenu.isDisposed()) {
			transferMenu.dispose();
		}

		if (web2016Enabled2 == null) {
			web2016Enabled2 = mainCtrl.localMemoryService.hasIncrementService(IncrementServices.AF_WEB2016.name());
		}

		transferMenu = new Menu(this);
		this.addMenuItem(transferMenu, Messages.dialog_transfer_this);//转接同企业其他专员
		if (!web2016Enabled2) {//在开启web2016 功能后，取消 转接其他企业专员 的使用
			this.addMenuItem(transferMenu, Messages.dialog_transfer_other);//转接其他企业专员
		}
		Point locationStart = new Point(bounds.x, bounds.y);
		locationStart = toDisplay(locationStart);
		transferMenu.setLocation(locationStart.x + bounds.width / 2, locationStart.y + bounds.height);
		transferMenu.setVisible(true);

	}

	/**
	 * Same rebuild-and-pop-up flow as the transfer menu, with send and bulk email entries.
	 */
	@Override
	public void onFellowMailClick(Rectangle bounds) {
		if (emailMenu != null && !emailMenu.isDisposed()) {
			emailMenu.dispose();
		}
		emailMenu = new Menu(this);
		this.addMenuItem(emailMenu, Messages.email_send);//发邮件
		this.addMenuItem(emailMenu, Messages.email_bulk);//群发

		Point locationStart = new Point(bounds.x, bounds.y);
		locationStart = toDisplay(locationStart);
		emailMenu.setLocation(locationStart.x + bounds.width / 2, locationStart.y + bounds.height);
		emailMenu.setVisible(true);
	}

	/**
	 * Same rebuild-and-pop-up flow as the transfer menu, with send and bulk note entries.
	 */
	@Override
	protected void onFellowNoteClick(Rectangle bounds) {
		if (noteMenu != null && !noteMenu.isDisposed()) {
			noteMenu.dispose();
		}
		noteMenu = new Menu(this);
		this.addMenuItem(noteMenu, Messages.note_sendnote);//发短信
		this.addMenuItem(noteMenu, Messages.note_masssend);//群发

		Point locationStart = new Point(bounds.x, bounds.y);
		locationStart = toDisplay(locationStart);
		noteMenu.setLocation(locationStart.x + bounds.width / 2, locationStart.y + bounds.height);
		noteMenu.setVisible(true);
	}
		
	private MenuItem addMenuItem(Menu parent, String text) {
		return addStyledMenuItem(parent, text, SWT.PUSH);
	}

	/**
	 * The label is stored under KS.NAME because the shared listener identifies items by their
	 * text.
	 */
	private MenuItem addStyledMenuItem(Menu parent, String text, int style) {
		MenuItem item = new MenuItem(parent, style);
		item.setText(text);
		item.setData(KS.NAME, text);
		item.addSelectionListener(this.getMenuListener());
		return item;
	}

	/**
	 * Built once. Email and note actions act on custInfoForm, which setCustomerFilter sets.
	 * Transfer actions act on visitorForm and do nothing without one. Sending a note prefills the
	 * mobile and display name only for a PcCustomerInfo with a non-empty mobile; every other case
	 * opens the note window empty.
	 */
	private SelectionAdapter getMenuListener() {
		if (menuListener == null) {
			menuListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					String text = KSUtil.getString(e.widget.getData(KS.NAME));

					Integer colleagueId = null;
					if (custInfoForm != null) {
						colleagueId = custInfoForm.getBaseCustomerId();
					}

					if (Messages.email_send.equals(text)) {//发邮件

						Map<String, Object> params = new HashMap<String, Object>();
						if (custInfoForm instanceof PcCustomerInfo) {
							params.put("receivers", ((PcCustomerInfo) custInfoForm).getEmail());
						} else if (custInfoForm instanceof McCustInfoForm) {
							params.put("receivers", ((McCustInfoForm) custInfoForm).getUserName());
						}
						MainCtrl.getInstance().getEmailCtrl().openSendmailReply(2, params);
					} else if (Messages.email_bulk.equals(text)) {//邮件群发
						MainCtrl.getInstance().getColleagueHistoryRecordCtrl().openBulkList(colleagueId);
					} else if (Messages.message_bulk.equals(text)) {//消息群发
						MainCtrl.getInstance().getColleagueHistoryRecordCtrl().openBulkListMode(colleagueId);
					} else if (Messages.note_sendnote.equals(text)) {//发短信
						if (custInfoForm instanceof PcCustomerInfo) {
							final String userMobile = ((PcCustomerInfo) custInfoForm).getMobile();
							if (KSUtil.isNotEmpty(userMobile)) {
								NoteSendNoteShell.show(getShell(), new String[]{userMobile, frameUtil.getDisplayName(custInfoForm)});
							}else{
								NoteSendNoteShell.show(getShell(), null);
							}
						}else{
							NoteSendNoteShell.show(getShell(), null);
						}
					} else if (Messages.note_masssend.equals(text)) {//短信群发
						MainCtrl.getInstance().getColleagueHistoryRecordCtrl().openNoteDialog(getShell(),custInfoForm);
					} else if (Messages.dialog_transfer_this.equals(text)) {//转移专员
						if (visitorForm != null) {
							Long recId = visitorForm.getBaseRecId();
							Integer curId = visitorForm.getBaseCurCsId();
							TransferThisCompanyCtrl transferThisCompanyCtrl = new TransferThisCompanyCtrl();
							transferThisCompanyCtrl.show(recId, curId);
						}
					} else if (Messages.dialog_transfer_other.equals(text)) {//转移其他企业
						if (visitorForm != null) {
							Long rId = visitorForm.getBaseRecId();
							TransferOtherCompanyCtrl transferOtherCompanyCtrl = new TransferOtherCompanyCtrl();
							transferOtherCompanyCtrl.showTransferDialog(rId);
						}
					}
				}
			};
		}
		return menuListener;
	}

	/**
	 * Called from openView once visitorInfo exists. It clears the panel first. A null form shows
	 * the no-visitor page, and web visitors render from the cache or are queried. WeChat visitors
	 * are queried and rendered only when a WxVisitorInfoForm comes back; otherwise the panel stays
	 * cleared. Any exception is printed.
	 */
	private void loadVisitorInfo(BaseVisitorInfoForm form){
		try {
			visitorInfo.clearContentWithFlags(true,true,true);
			if (form == null){
				visitorInfo.clearContent();
				String tempHtml = HtmlUtil.getNoDirsirHtml(Messages.history_isnotvisitor);
				visitorInfo.setHtmlContent(tempHtml);
			}else if (form instanceof TdVisitorInfoForm){
				if(mainCtrl.localMemoryService.getVisitorInfo(form.getBaseRecId(),false) == null){//缓存
					TdVisitorInfoForm vif2 = (TdVisitorInfoForm) form;
					String tempHtml = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///"+FileUtil.getAppPath()+"/"+swtResources.getImagePath(R.base_loading)+"\" align=\"center\" style=\"border:0px;\"/></td></tr></table>";
					visitorInfo.setHtmlContent(tempHtml);
					mainCtrl.queryInfo(vif2, vif2.getVisitorId(), vif2.getRecId(), new KsCommCommand() {
						@Override
						public void doCallback(Object obj) {
							TdVisitorInfoForm vif = (TdVisitorInfoForm)obj;
							visitorInfo.renderVisitorInfo(vif);
						}
						@Override
						public void doException(Throwable t) {
							visitorInfo.clearContent();
							visitorInfo.setHtmlContent(HtmlUtil.getNoDirsirHtml(Messages.history_isnotvisitor));
						}
					});
				}else{
					visitorInfo.renderVisitorInfo((TdVisitorInfoForm) form);
				}
			}  else if (form instanceof WxVisitorDialogForm) {
				final String visitorId = form.getBaseVisitorId();
				
				Map<String, Object> params = new HashMap<>();
				params.put("wxId", visitorId);
				String dataSql = "wx_queryVisitorInfo";
				if(KS.isNewLongurl){
					dataSql = "wechat_queryVisitorInfo";
				}
				params.put("channelType", KSMicroCtrl.getInstance().getAccoutnTypeStr(form));
				getShortcutCtrl2().editMicroDaumData(dataSql,params,new KsCommCommandImpl(this) {
					@Override
					public void onResult(Object result) {
						if (result instanceof WxVisitorInfoForm) {
							WxVisitorInfoForm wxVisitorInfoForm = (WxVisitorInfoForm) result;
							visitorInfo.renderWxVisitorInfo((WxVisitorDialogForm) form, wxVisitorInfoForm);
						}
					}
					@Override
					public void doException(Throwable t) {
					}
				});
			} else if (form instanceof SdkTdVisitorInfoForm) {
				SdkTdVisitorInfoForm vif = (SdkTdVisitorInfoForm) form;
				// An SDK form without appDevice lacks the fields from the history query, so the
				// history is fetched. The reply is copied into a new SdkTdVisitorInfoForm and
				// rendered on the UI thread, while the partial form is rendered straight away
				// below; a failed copy is dropped.
				if(vif.getAppDevice() == null){//判断是否接口已经返回所需字段
					//(接口查询)缓存更新
					KSSDKCtrl sdkCtrl = KSSDKCtrl.getInstance();
					sdkCtrl.queryHistoryInfo(vif.getRecId(), new KsCommCommandImpl(getShell()) {
						@Override
						public void onResult(Object obj) {
							try {
								SdkHdVisitorInfoForm vif2 = (SdkHdVisitorInfoForm) obj;
								final SdkTdVisitorInfoForm tempVisitor = new SdkTdVisitorInfoForm();
								BeanUtils.copyProperties(tempVisitor, vif2);
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										visitorInfo.renderSdkVisitorInfo(tempVisitor);
									}
								});								
							} catch (Exception e) {
							}
						}
					});
				}
				visitorInfo.renderSdkVisitorInfo((SdkTdVisitorInfoForm) form);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("设置访客信息",e);
		}		
	}
	
	public KSMicroDatum getMicroDatum() {
		return microDatum;
	}

	/**
	 * Switching to the fellow list hides driMessage's content composite on a later UI pass. The
	 * class is stored in every case and then gates openView, openMicroDialog and
	 * setCustomerFilter.
	 */
	public void setDialogListClass(Class cl) {
		if(KSFellowList.class.equals(cl)){
			final Composite conPanel = driMessage.getContentComposite();
			if(conPanel != null && !conPanel.isDisposed()){
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						conPanel.setVisible(false);
						conPanel.getParent().layout();
					}
				});
			}
		}
		dialogListClass = cl;
	}

	@Override
	public void restoreHide(){
	}
	
	/**
	 * For each sash, scales the fixed side by current width over bodyWidth (1000, or 1054 when the
	 * display is at least 1054 wide) and resets it when the result is not 260. Example: 260 in a
	 * 1200-wide sash with bodyWidth 1054 gives 260*1200/1054 = 296, so it is reset to 260. The
	 * message sash inside driMessage is reset to 180 under the same test against 260.
	 */
	@Override
	public void restoreRatio() {
		int leftwidth = 260;
		int width = mainSashForm.getSize().x;
		int[] sform = mainSashForm.getFixedSizes();

		Rectangle ClientArea = getDisplay().getClientArea();
		int bodyWidth = 1000;
		if (ClientArea.width >= 1024 + 30) {
			bodyWidth = 1000 + 54;
		}

		int newLeft = sform[0] * width / bodyWidth;
		if (newLeft != leftwidth) {
			mainSashForm.setFixedSizes(new int[] { leftwidth, -1 });
			mainSashForm.layout();
		}

		width = contentSashForm.getSize().x;
		sform = contentSashForm.getFixedSizes();
		int newRight = sform[1] * width / bodyWidth;
		if (newRight != leftwidth) {
			int a_cl_p = KSUtil.getInt(myDao.getIntConfigValue("a_cl_p"));
			if(a_cl_p == 1){
				contentSashForm.setFixedSizes(new int[] { leftwidth, -1 });
				contentSashForm.setSizeFlags(new int[] { -1, 1 });
			}else{
				contentSashForm.setSizeFlags(new int[] { 1, -1 });
				contentSashForm.setFixedSizes(new int[] { -1, leftwidth });
			}

			contentSashForm.layout();
		}

		CSashForm driMessageSF = driMessage.getSashForm();

		width = driMessageSF.getSize().x;
		sform = driMessageSF.getFixedSizes();
		newRight = sform[1] * width / bodyWidth;
		if (newRight != leftwidth) {
				driMessageSF.setSizeFlags(new int[] { 1, -1 });
				driMessageSF.setFixedSizes(new int[] { -1, 180 });
				driMessageSF.layout();
		}

		if (microMessage != null) {
			microMessage.resetSplit();
		}
	}

	public boolean isVisitorPanelVisible() {
		return leftPanel.getVisible();
	}

	/**
	 * Null before buildMainPanel has created the sash.
	 */
	@Override
	public Rectangle getMainShowRect() {
		if(mainSashForm == null){
			return null;
		}
		return mainSashForm.getBounds();
	}

	/**
	 * Fetched once from MainCtrl and reused, so later changes to the controller there are not
	 * picked up.
	 */
	private ShortcutCtrl getShortcutCtrl2(){
		if(shortcutCtrl2 == null){
			shortcutCtrl2 = MainCtrl.getInstance().getShortcutCtrl();
		}
		return shortcutCtrl2;
	}

	/**
	 * Converts the inner panel's client area from its own coordinates to display coordinates,
	 * keeping width and height.
	 */
	@Override
	public Rectangle getCentrRectangle() {
		Rectangle rect = innerPanel.getClientArea();
		Point point = innerPanel.toDisplay(rect.x, rect.y);
		rect.x = point.x;
		rect.y = point.y;
		return rect;
	}

	@Override
	public ManualCustomer getManualCustomer() {
		return manualCustomer;
	}

	public Class getCurrentClass() {
		return currentClass;
	}

	@Override
	public Class getSlClass() {
		return selectedItemClass;
	}
	
}
