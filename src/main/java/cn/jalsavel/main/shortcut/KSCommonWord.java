/*
 * Builds a two-pane sash panel for picking reusable message phrases. The upper pane stacks a
 * filter header (optional language combo, owner-scope combo, keyword box, refresh button) over a
 * phrase tree that trades places with a progress panel during downloads, with a custom-painted
 * action menu at its bottom. The lower pane has a custom-painted tab bar that switches one list
 * between the most-clicked phrases and robot knowledge entries, and that collapses or expands the
 * pane. Loading is delegated to ShortcutCtrl, with the loading flag and loadedKeys preventing
 * overlapping or repeated downloads, and hit rectangles computed while painting are the state the
 * mouse listeners share. buildLayout must run before initData, fillScopeCombo or any setter that
 * touches widgets.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.maintool.RobotKnowShell;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.ui.KSImgProgressBar;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.frame.layout.BorderData;
import cn.jalsavel.frame.layout.BorderLayout;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.message.KSMessageEditor;
import cn.jalsavel.main.message.KSMessageEditorIE;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.message.MessageSendToolTip;
import cn.jalsavel.main.shortcut.common.CommonHeadItem;
import cn.jalsavel.main.shortcut.common.CommonItem;
import cn.jalsavel.main.shortcut.common.CommonLangItem;
import cn.jalsavel.main.shortcut.common.CommonTree;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The constructor only resolves the controller; every widget field stays null until buildLayout
 * creates it.
 */
@SuppressWarnings("unchecked")
public class KSCommonWord extends CSashForm implements ResourceUiInterface {
	private ShortcutCtrl shortcutCtrl; //常用语控制器
	/**
	 * Computed once in buildLayout; when false neither the smart-input tab nor its settings button
	 * is painted, so the lower list can only show common phrases.
	 */
	private boolean autoInputEnabled; //是否启用智能输入
	/**
	 * Read from config key a_wsNum in initData and written back after each compose tip, so the tip
	 * appears at most three times across sessions.
	 */
	private int queryTipCount;//查询提示已显示次数
	private CommonWordTree wordTree;
	private CommonTree robotTree;
	private Image leafImage;
	private Composite arrowBar;
	private String smartInputLabel = "智能输入"; //切换标签
	/**
	 * Sprite frame for the expand/collapse arrow: the normal skin uses frames 0 and 1 of a
	 * three-frame strip cut in drawTab, dirsir mode uses columns 0 to 3 of a four-frame image.
	 */
	private int arrowState = 0;
	private boolean settingButtonVisible; //设置按钮显示
	private Rectangle settingBounds; //设置按钮热点区域
	private int settingState = 0; //0:正常  1:悬浮  2:按下
	/**
	 * Hit area of the expand/collapse arrow, recomputed on every paint of arrowBar; it is null
	 * until the first paint, which is why the listeners null-check it and the other tab
	 * rectangles.
	 */
	private Rectangle arrowBounds; 
	private Rectangle commonTabBounds; //常用语标签区域
	/**
	 * Starts at 1, so the common-phrase tab is active and setCommonLangs fills the list from the
	 * first call; the tab clicks always set this and robotTabState as a pair.
	 */
	private int commonTabState = 1; //常用语标签
	private Rectangle robotTabBounds; 
	private int robotTabState = 0; //机器人标签
	/**
	 * Phrase id to click count, loaded in initData and read by getTopCommonLangs and recordClick;
	 * the double-click handler passes this same map to the controller.
	 */
	private HashMap<Long,Long> clickCounts; //点击次数
	/**
	 * Scope ids whose phrases were already downloaded; fillScopeCombo seeds it with the company
	 * and own ids, so only colleague scopes trigger a download in loadWords, each only until one
	 * succeeds.
	 */
	private Set<String> loadedKeys = new HashSet<String>();
	private Combo langCombo;
	private Combo scopeCombo;
	private Text keywordText;
	private Composite headerBar;
	private Composite menuPanel; //菜单栏
	/**
	 * Order matters: index 0 must be the clear-all item, because the menu painter skips index 0
	 * when the user lacks edit privilege.
	 */
	private List<KSGcFrom> menuItems;
	private Composite progressPanel;
	private Label paceLabel;
	private KSImgProgressBar progressBar;
	/**
	 * True for the DirsirMainShell or the flat skin; it switches arrow images, hit-area layout,
	 * highlight colour and the expanded height.
	 */
	private boolean dirsirMode = false;
	/**
	 * Scope id captured when the refresh button is clicked; the delayed refresh task downloads
	 * this scope rather than whatever is selected when it fires.
	 */
	private String lastSelect; //上次选择项
	/**
	 * The refresh, move and select Runnables are created once and reused so that timerExec(-1,
	 * task) can cancel a pending run of the very same instance before rescheduling it.
	 */
	private Runnable refreshTask;
	private KSGcFrom moveUpItem;
	private KSGcFrom clearAllItem;
	private Runnable moveDownTask;
	private Runnable moveUpTask;
	private Runnable selectTask;
	/**
	 * Set while a download is in flight; the refresh task and loadWords both return early while it
	 * is true, so a request made during a download is dropped, not queued.
	 */
	private boolean loading;
	/**
	 * Last list handed to setRobotKnows, kept even while the robot tab is inactive so switching
	 * tabs can redisplay it.
	 */
	private List<CcRobotKnowForm> robotKnowList; //缓存机器人
	/**
	 * Last list handed to setCommonLangs; recordClick reorders this list in place.
	 */
	private List<CcCommonLangForm> commonLangList; //缓存常用语
	/**
	 * Persisted under a_ct_h. toggleExpanded saves the value it finds and then inverts it, so
	 * after buildLayout restores true the pane is drawn at expandedHeight while this field reads
	 * false; the click handlers therefore treat true as currently collapsed.
	 */
	private boolean expanded = false; //展开或关闭
	/**
	 * Height of the lower pane when expanded: 180 for the flat skin and the normal skin, 150 for
	 * the remaining dirsir case.
	 */
	private int expandedHeight; //面板展开高度
	/**
	 * Created by the first move tip and reused afterwards, with only its text changed.
	 */
	private MessageSendToolTip tooltip;
	private boolean progressShowing;
	
	/**
	 * Adds vertical scrolling to the caller's style. No widgets are created here; buildLayout does
	 * that.
	 */
	public KSCommonWord(Composite parent, int style) {
		super(parent, style | SWT.V_SCROLL);
		getShortcutCtrl();
		settingButtonVisible = false;
	}

	public void buildLayout() {
		if(getShell() instanceof DirsirMainShell || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
			dirsirMode = true;
		}
		//组件背景
		Composite wordPanel = new KsEnableVisiblePanel(this, SWT.NONE);
		wordPanel.setBackground(swtResources.getColor(R.color_white));
		// wordPanel is the sash's first child; its border layout docks the header at the top and
		// the menu at the bottom, while wordTree and progressPanel share the centre and
		// showProgress keeps one of them visible.
		wordPanel.setLayout(new BorderLayout());
		
		//筛选栏
		headerBar = new Composite(wordPanel, SWT.DOUBLE_BUFFERED);
		// Draws a one-pixel separator on the bottom row (height - 1) in the sash colour, restoring
		// the GC foreground so later painting is unaffected.
		headerBar.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Rectangle clientArea = ((Composite)event.widget).getClientArea();
				Color color = gc.getForeground();
				gc.setForeground(swtResources.getSkinColor(SKINR.mainColor_sashForm));
				gc.drawLine(0, clientArea.height - 1, clientArea.width, clientArea.height - 1);
				gc.setForeground(color);
			}
		});
		
		BorderData borderData = new BorderData(SWT.TOP, -1);
		headerBar.setLayoutData(borderData);
		headerBar.setBackground(swtResources.getSkinColor(SKINR.shColor_aclbge));
		// Three columns per row: a title label, the control, and a trailing cell that is either an
		// empty placeholder label or the refresh button, which keeps the language, scope and
		// keyword rows aligned.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.verticalSpacing = 3;
		headerBar.setLayout(gridLayout);
		
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// The language row exists only when one of the two language services reports blocked;
		// otherwise langCombo stays null, no listener is added to it and getSelectedLang falls
		// back to zh_CN.
		if(memoryService.isVisitorBlocked(IncrementServices.AF_OC_LANG_ZH_TW.name()) || memoryService.isVisitorBlocked(IncrementServices.AF_OC_LANG_EN.name())){
			createTitleLabel(headerBar, Messages.word_lang);
			langCombo = frameUtil.createLanguageCombo(headerBar, null);
			GridData comboData = (GridData)langCombo.getLayoutData();
			comboData.horizontalAlignment = SWT.FILL;
			projectGuiUtil.createLabel(headerBar);
		}
		
		createTitleLabel(headerBar, Messages.word_their);
		scopeCombo = projectGuiUtil.createCombo(headerBar);
		GridData comboData = (GridData)scopeCombo.getLayoutData();
		comboData.horizontalAlignment = SWT.FILL;
		comboData.widthHint = 80;
		projectGuiUtil.createLabel(headerBar); //占位标签
		
		projectGuiUtil.createLabel(headerBar, SWT.NONE, Messages.shortcut_word);
		GridData gData2 = new GridData(GridData.FILL_HORIZONTAL);
		gData2.heightHint = 25;gData2.widthHint = 100;
		keywordText = projectGuiUtil.createText(headerBar, SWT.BORDER);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 15;
		keywordText.setLayoutData(layoutData);
		keywordText.setBackground(swtResources.getColor(R.color_white));
		KSArrowBtn refreshBtn = new KSArrowBtn(headerBar, SWT.NONE);
		refreshBtn.setToolTipText(Messages.word_refresh);
		refreshBtn.initImageWithFrames(R.shImg_wordRefresh, 3, new Listener() {
			public void handleEvent(Event event) {
				// The scope is captured at click time so the delayed task uses the scope the user
				// asked to refresh.
				lastSelect = KSUtil.getString(getSelectedScopeId());
				PrintInfoUtil.print("=============lastSelect: "+lastSelect);	
				//取消未执行的刷新后延时重新执行
				getDisplay().timerExec(-1, getRefreshTask());
				// Cancelling and then rescheduling the cached task debounces clicks: several
				// clicks within 200 ms produce a single download.
				getDisplay().timerExec(200, getRefreshTask());
			}
		});
		
		//常用语树
		wordTree = new CommonWordTree(this, wordPanel, SWT.V_SCROLL);
		wordTree.setLayoutData(new BorderData());
		// Starts hidden so the progress panel fills the centre until showProgress(false) swaps
		// them.
		wordTree.setVisible(false);
		
		progressPanel = new Composite(wordPanel, SWT.NONE);
		progressPanel.setLayoutData(new BorderData());
		progressPanel.setLayout(frameUtil.createGridLayout(1));
		
		progressBar = new KSImgProgressBar(progressPanel, SWT.NONE);
		progressBar.startAnimation(R.shImg_wordPace, 100L, 8);
		GridData progressData = (GridData)progressBar.getLayoutData();
		// Pushes the animation 75 px down in the centre area; the label below adds another 18 px.
		progressData.verticalIndent = 75;
		progressData.grabExcessHorizontalSpace = true;	
		progressData.horizontalAlignment = GridData.CENTER;
		paceLabel = projectGuiUtil.createLabel(progressPanel, SWT.NONE, Messages.word_pace);
		paceLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));
		GridData paceData = new GridData(GridData.CENTER, SWT.FILL, true, false);
		paceLabel.setForeground(swtResources.getColor(R.color_gray72));
		paceData.verticalIndent = 18;
		paceLabel.setLayoutData(paceData);
		
		//初始化菜单
		menuPanel = new Composite(wordPanel, SWT.DOUBLE_BUFFERED);
		BorderData gd_menuPanel = new BorderData(SWT.BOTTOM, -1, 29);
		menuPanel.setLayoutData(gd_menuPanel);
		menuPanel.setBackground(swtResources.getColor(R.color_white));
		menuPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		// Hidden until updateMenu finds a selected item the user may edit.
		menuPanel.setVisible(false);
		// Must run before the paint listener below, which sums text widths over menuItems without
		// a null check.
		initMenuItems();
		
		//菜单绘制
		menuPanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Rectangle clientArea = ((Composite)event.widget).getClientArea();
				Color color = gc.getForeground();
				// The total counts each label plus a 15 px gap, clear-all included even when it is
				// skipped below.
				int textWidth = 0;
				for(KSGcFrom item : menuItems){
					textWidth += (gc.textExtent(item.getText()).x + 15);
				}
				// Example: labels 40, 30 and 30 px wide give 145 px; in a 245 px client area
				// drawing starts at x = 50, and each next label begins 15 px after the previous
				// one ends.
				int startX = (clientArea.width - textWidth) / 2;
				int index = 0;
				boolean hasEditPriv = hasEditPrivilege();
				if(menuItems != null && menuItems.size() > 0){
					for(KSGcFrom item : menuItems){
						// The first item ("clear all") is skipped without edit privilege. Its hit
						// area is then cleared here.
						if(index == 0 && !hasEditPriv){ 
							item.setPlace(null);
							index++; continue;
						}
						String text = item.getText();
						Point size = gc.textExtent(text);
						int startY = (clientArea.height - size.y) / 2;
						// State 3 greys the label, and both menu mouse listeners ignore items in
						// that state.
						if(item.getState() == 3){
							gc.setForeground(swtResources.getColor(R.color_gray72));
						}else{
							gc.setForeground(swtResources.getColor(R.color_gray0));
						}
						gc.drawString(text, startX, startY, true);
						// This rectangle is the only hit test the menu's mouse listeners use, so
						// an item has no clickable area until it has been painted.
						item.setPlace(new Rectangle(startX, startY, size.x, size.y));
						startX = startX + size.x + 15;
						index++;
					}
				}
				gc.setForeground(color);
			}
		});
		
		// True only when isVisitorBlocked reports true for the auto-input service and false for
		// the wisdom-robot service.
		autoInputEnabled = memoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTOINPUT.name()) 
		&& !memoryService.isVisitorBlocked(IncrementServices.AF_WISDOMROBOT.name());
		// treePanel is the sash's second child, the pane whose height toggleExpanded fixes.
		Composite treePanel = new Composite(this, SWT.NONE);
		treePanel.setBackground(swtResources.getColor(R.color_white));
		treePanel.setLayout(new BorderLayout());
		
		//机器人切换栏
		arrowBar = new Composite(treePanel, SWT.DOUBLE_BUFFERED);
		Image image = swtResources.getImage(SKINR.shImg_wordrobt);
		// The bar's height comes from its background image and doubles as the collapsed height of
		// the lower pane.
		int wordArrowHeight = image.getBounds().height;
		BorderData gd_arrow = new BorderData(SWT.TOP, -1, image.getBounds().height);
		arrowBar.setLayoutData(gd_arrow);
		arrowBar.setBackgroundImage(image);
		
		//常用语及机器人
		robotTree = new CommonTree(treePanel, SWT.V_SCROLL) {
			// Check toggles on CommonLangItem rows stop here; other item types keep the base
			// tree's handling.
			@Override
			public void onItemToggled(KItem item, boolean check) {
				if(item instanceof CommonLangItem){
					return ; //常用语不处理
				}
				super.onItemToggled(item, check);
			}
		};
		robotTree.setLayoutData(new BorderData());
		setSashWidth(1);
		
		setWeights(new int[]{1, -1});
		// Restores the saved expanded state; toggleExpanded below applies it and saves it back.
		expanded = myDao.getBooleanBaseValue("a_ct_h");
		if(dirsirMode){
			if(KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
				expandedHeight = 180;
			}else{
				expandedHeight = 150;
			}
			leafImage = swtResources.getImage(R.dirsir_shortcutIcon);
		}else{
			expandedHeight = 180;
			leafImage = swtResources.getImage(R.shImg_robtLeaf);
		}
		// With a saved true, toggleExpanded(expandedHeight) sizes the pane to 180 or 150, saves
		// true and flips the field to false; with a saved false the pane shrinks to the arrow
		// bar's height and the field becomes true.
		if(expanded){
			toggleExpanded(expandedHeight);
		}else{
			toggleExpanded(wordArrowHeight);
		}
		
		// Listeners are bound last because they reference menuPanel, arrowBar, robotTree,
		// keywordText and the combos created above.
		bindListeners();
		applyBackground();
	}

	/**
	 * Lazily creates one shared refresh Runnable. When run it skips if a download is already
	 * running; otherwise it shows progress and asks the controller to re-download the scope in
	 * lastSelect filtered by the trimmed keyword, and the success callback clears loading and
	 * restores the tree.
	 */
	private Runnable getRefreshTask() {
		if (refreshTask == null) {
			refreshTask = new Runnable() {
				public void run() {
					if (loading) {
						return;
					}
					loading = true;
					showProgress(true);
					String langName = keywordText.getText().trim();
					getShortcutCtrl().redownCommonWords(lastSelect, langName, new KsCommCommand() {
						public void doException(Throwable t) {
						}

						public void doCallback(Object obj) {
							loading = false;
							showProgress(false);
						}
					});
				}
			};
		}
		return refreshTask;
	}

	/**
	 * Queues the shared refresh task after 1 ms, using whatever lastSelect holds at that moment.
	 */
	public void scheduleRefresh() {
		getDisplay().timerExec(1, getRefreshTask());		
	}
	
	/**
	 * Builds the five menu items once; later calls leave the list untouched. The order is
	 * clear-all, modify, delete, move up, move down, all starting in state 0.
	 */
	private void initMenuItems(){
		if(menuItems == null){
			menuItems = new ArrayList<KSGcFrom>();
			
			clearAllItem = new KSGcFrom();
			clearAllItem.setText(Messages.base_clemptyall);
			clearAllItem.setState(0);
			menuItems.add(clearAllItem);
			
			KSGcFrom modifyFrom = new KSGcFrom();
			modifyFrom.setText(Messages.base_modify);
			modifyFrom.setState(0);
			menuItems.add(modifyFrom);
			
			KSGcFrom delFrom = new KSGcFrom();
			delFrom.setText(Messages.base_del);
			delFrom.setState(0);
			menuItems.add(delFrom);
			
			moveUpItem = new KSGcFrom();
			moveUpItem.setText(Messages.base_moveup);
			moveUpItem.setState(0);
			menuItems.add(moveUpItem);
			
			clearAllItem = new KSGcFrom();
			clearAllItem.setText(Messages.base_movedown);
			clearAllItem.setState(0);
			menuItems.add(clearAllItem);
		}
	}
	
	/** 添加监听器 */
	private void bindListeners() {
		// Most blocks here null-check their widget, so this must run after buildLayout has created
		// them.
		if (menuPanel != null) {
			menuPanel.addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseExit(MouseEvent e) {
					menuPanel.setCursor(null);
				}
			});
			
			// Shows the hand cursor only while the pointer is over a painted item that is not in
			// state 3; otherwise the cursor is reset.
			menuPanel.addMouseMoveListener(new MouseMoveListener() {
				public void mouseMove(MouseEvent e) {
					Point point = new Point(e.x, e.y);
					if(menuItems != null && menuItems.size() > 0){
						boolean found = false;
						for(KSGcFrom item : menuItems){
							Rectangle r = item.getPlace();
							int state = item.getState();
							if(r != null && r.contains(point) && state != 3){
								menuPanel.setCursor(swtResources.getCursor(KS.HAND));
								found = true;
								break;
							}	
						}
						if(!found){
							menuPanel.setCursor(null);
						}	
					}else{
						menuPanel.setCursor(null);
					}
				}
			});
			
			menuPanel.addMouseListener(new MouseAdapter() {
				// Items are matched by label text, so each of the five labels must be distinct for
				// the right action to run; the loop stops at the first hit.
				public void mouseUp(MouseEvent e) {
					Point point = new Point(e.x, e.y);
					if(menuItems != null){
						for(KSGcFrom item : menuItems){
							Rectangle r = item.getPlace();
							int state = item.getState();
							if(r != null && r.contains(point) && state != 3){
								String text = item.getText();
								if(Messages.base_modify.equals(text)){
									// A heading row is edited in place; a phrase row opens the
									// editor dialog with its parent row's text as the category
									// name, or an empty name when it has no parent.
									KItem modItem = wordTree.getSelectedItem();
									if(modItem instanceof CommonHeadItem){
										wordTree.editItem((CommonItem)modItem);
									}else if(modItem instanceof CommonLangItem){
										Object userObj = modItem.getUserObject();
										if(userObj instanceof CcCommonLangForm){
											KItem parItem = modItem.getParentItem();
											String typeName = "";
											if(parItem != null){
												typeName = parItem.getText();
											}
											CcCommonLangForm parForm = (CcCommonLangForm)userObj;
											getShortcutCtrl().openWordEditor(getShell(), parForm, parForm.getId(), typeName);
										}
									}
								}else if(Messages.base_del.equals(text)){
									KItem modItem = wordTree.getSelectedItem();
									if(modItem instanceof CommonItem){
										if(KSConfirmDialog.confirmDelete(getShell())){
											wordTree.deleteItem((CommonItem)modItem);
										}
									}
								}else if(Messages.base_moveup.equals(text)){
									// Moves are debounced like refresh: a pending run of the
									// cached task is cancelled and rescheduled 200 ms later, so
									// rapid clicks move the item once.
									Display.getDefault().timerExec(-1, getMoveUpTask(r));
									Display.getDefault().timerExec(200, getMoveUpTask(r));
								}else if(Messages.base_movedown.equals(text)){
									Display.getDefault().timerExec(-1, getMoveDownTask(r));
									Display.getDefault().timerExec(200, getMoveDownTask(r));
								}else if(Messages.base_clemptyall.equals(text)){
									// The scope is read before the confirm dialog; after
									// confirming, the progress label switches to a deleting
									// message and the tree is asked to clear the categories of
									// that scope, with this panel passed along.
									String scopeId = getSelectedScopeId();
									String msg = "您确定要清空所有常用语吗？请谨慎进行此操作，删除后记录将不可恢复！";
									if(KSConfirmDialog.showConfirm(getShell(), msg)){
										paceLabel.setText("删除中...");
										showProgress(true);
										wordTree.clearTypes(KSCommonWord.this, scopeId);
									}
								}
								break;
							}	
						}
						redraw();
					}
				}
				
			});
		}
		
		//机器人切换
		if (arrowBar != null) {
			//绘制切换栏及控制设置按钮
			arrowBar.addPaintListener(new PaintListener() {
				// Lays the bar out from x = 10: in the normal skin the arrow first, then the
				// common tab, and when smart input is enabled a separator, the smart-input tab and
				// optionally the right-aligned settings button; dirsir mode draws its arrow at the
				// right edge last. Each rectangle drawn is stored for the mouse listeners.
				public void paintControl(PaintEvent event) {
					GC gc = event.gc;
					Rectangle clientArea = arrowBar.getClientArea();
					gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
					int startX = 10;
					Image image = swtResources.getImage(R.shImg_robtArrow); //箭头图片
					int height = (clientArea.height - image.getBounds().height) / 2;
					// Only x and height of tabBounds are used: x advances after each tab and
					// height centres each image and label vertically.
					Rectangle tabBounds = new Rectangle(startX, height, 0, clientArea.height);
					gc.setForeground(swtResources.getColor(R.color_gray8));
					
					if(!dirsirMode){
						//绘制箭头
						arrowBounds = drawTab(gc, null, R.shImg_robtArrow, arrowState, tabBounds);
						// The arrow hit area is stretched over the whole left strip. Example: a 36
						// px sprite gives a 12 px frame drawn at x = 10; width 12 + 5 = 17, so the
						// next tab starts at 27 and the arrow area spans x 0 to 27 at full bar
						// height.
						arrowBounds.width += 5;
						tabBounds.x = arrowBounds.x + arrowBounds.width;
						arrowBounds.height = clientArea.height;
						arrowBounds.width = tabBounds.x;
						arrowBounds.x = 0;
					}
					//绘制常用语标签
					commonTabBounds = drawTab(gc, Messages.shortcut_worddown, null, commonTabState, tabBounds);
					if(autoInputEnabled){ //绘制机器人标签
						String text = "|";
						Point size = gc.textExtent(text);
						// commonTabBounds.x already includes drawTab's 5 px text offset, so the
						// separator lands 3 px after the common label's right edge and the
						// smart-input tab starts 8 px after that edge.
						gc.drawString(text, commonTabBounds.width + tabBounds.x + 8, (tabBounds.height - size.y) / 2, true);
						tabBounds.x = commonTabBounds.x + commonTabBounds.width + 8;
						robotTabBounds = drawTab(gc, smartInputLabel, null, robotTabState, tabBounds);
						
						//绘制箭头及设置按钮
						if(settingButtonVisible){
							// In the normal skin a third arrow frame is drawn 35 px from the right
							// and the settings icon 28 px from the right; dirsir mode skips that
							// arrow and moves the icon 26 px further left, leaving room for its
							// own arrow at 28 px from the right.
							tabBounds.x = clientArea.width - 35;
							int setX = clientArea.width - 28;
							if(!dirsirMode){
								drawTab(gc, null, R.shImg_robtArrow, 2, tabBounds);
							}else{
								setX = setX - 26;
							}
							tabBounds.x = setX;
							settingBounds = drawTab(gc, null, dirsirMode ? R.dirsir_roboSet : R.shImg_robtSet, settingState, tabBounds);
						}
					}
					if(dirsirMode){
						tabBounds.x = clientArea.width - 28;
						Image wordArrow = swtResources.getImage(R.dirsir_worArrow);
						Rectangle wordRect = wordArrow.getBounds();
						// The dirsir arrow image holds four equal frames side by side and
						// arrowState picks the column; its hit area is then stretched to the full
						// bar height.
						int wordWidth = wordRect.width / 4;
						int height2 = (clientArea.height - wordRect.height) / 2;
						gc.drawImage(wordArrow, arrowState * wordWidth, 0, wordWidth, wordRect.height,
								tabBounds.x, height2, wordWidth, wordRect.height);
						arrowBounds = new Rectangle(tabBounds.x, height2, wordWidth, wordRect.height);
						arrowBounds.height = clientArea.height;
					}
				}
				
				// Draws an optional image frame and an optional label at tabBounds.x and returns
				// their combined box. The image is cut into three equal frames and state picks
				// one; the label starts 5 px after the frame, black for state 0, the skin
				// highlight for state 1 and the current colour otherwise. Returns null when both
				// image and text are absent.
				public Rectangle drawTab(GC gc, String text, String image, int state, Rectangle tabBounds){
					Rectangle rect = null;
					int width = 0;
					if(image != null){
						Image arrow = swtResources.getImage(image);
						width = arrow.getBounds().width / 3;
						int height = arrow.getBounds().height;
						int x = tabBounds.x;
						int y = (tabBounds.height - height) / 2;
						rect = new Rectangle(x, y, width, height);
						gc.drawImage(arrow, width * state, 0, width, height, x, y, width, height);
					}
					if(text != null && !"".equals(text)){
						Point size = gc.textExtent(text);
						int x = 5 + width + tabBounds.x;
						Color fColor = gc.getForeground();
						if(state == 0){
							gc.setForeground(swtResources.getColor(R.color_black));
						}else if(state == 1){
							if(dirsirMode){
								gc.setForeground(swtResources.getColor(R.color_blue0e));
							}else{
								gc.setForeground(swtResources.getColor(R.color_green0));
							}
						}
						int y = (tabBounds.height - size.y) / 2;
						gc.drawString(text, x, y, true);
						if(rect == null){
							rect = new Rectangle(x, y, size.x, size.y);
						}else{
							rect.width += size.x;
						}
						gc.setForeground(fColor);
					}
					return rect;
				}
				
			});
			
			//热点事件
			MouseAdapter mouseAdapter = new MouseAdapter() {
				// Gives press feedback only: the settings icon switches to its pressed frame, and
				// in dirsir mode the arrow shows frame 3 or 1 depending on the expanded field.
				// Actions run on mouseUp.
				public void mouseDown(MouseEvent e) {
					Point point = new Point(e.x, e.y);
					if(settingBounds != null && settingBounds.contains(point)){
						settingState = 2;
						if(arrowBar != null){
							arrowBar.redraw();
						}
					}else if(arrowBounds != null && arrowBounds.contains(point)){
						if(dirsirMode){
							if(expanded){
								arrowState = 3;
							}else{
								arrowState = 1;
							}
							if(arrowBar != null){
								arrowBar.redraw();
							}
						}
					}
				}
				
				// Acts on release: settings opens the robot-knowledge dialog, the arrow toggles
				// the pane, and each tab selects itself, expands a collapsed pane and refills the
				// shared list.
				public void mouseUp(MouseEvent e) {
					Point point = new Point(e.x, e.y);
					if(settingBounds != null && settingBounds.contains(point)){
						settingState = 2;
						arrowBar.redraw();
						RobotKnowShell.show(KSCommonWord.this);
					}else if(arrowBounds != null && arrowBounds.contains(point)){
						// With the inverted field, true means the pane is collapsed, so it grows
						// to expandedHeight; otherwise it shrinks to the arrow area's height,
						// which equals the bar height.
						if(expanded){
							toggleExpanded(expandedHeight);
						}else{
							toggleExpanded(arrowBounds.height);
						}
						if(dirsirMode){
							// Overrides the frame chosen by toggleExpanded, using the field value
							// after the flip.
							if(expanded){
								arrowState = 1;
							}else{
								arrowState = 3;
							}
						}
						arrowBar.redraw();
					}else if(commonTabBounds != null && commonTabBounds.contains(point)){
						commonTabState = 1;
						robotTabState = 0;
						if(expanded){
							toggleExpanded(expandedHeight);
						}
						settingButtonVisible = false;
						arrowBar.redraw();
						// The common tab rebuilds the top-seven list from clickCounts each time
						// rather than reusing commonLangList.
						List<CcCommonLangForm> commonForms = getTopCommonLangs(clickCounts); //常用语
						setCommonLangs(commonForms);
					}else if(robotTabBounds != null && robotTabBounds.contains(point)){
						robotTabState = 1;
						commonTabState = 0;
						if(expanded){
							toggleExpanded(expandedHeight);
						}
						settingButtonVisible = true;
						arrowBar.redraw();
						// The robot tab redisplays the list cached by the last setRobotKnows call.
						setRobotKnows(robotKnowList);
					}
				}
			};
			
			//添加监听器，用于获取热点 
			arrowBar.addMouseListener(mouseAdapter);
			MouseTrackAdapter trackAdapter = new MouseTrackAdapter() {
				// Resets the settings frame and cursor only when the exit point lies outside every
				// hit area.
				public void mouseExit(MouseEvent e) {
					Point point = new Point(e.x, e.y);
					if((arrowBounds != null && arrowBounds.contains(point)) 
							|| (commonTabBounds != null && commonTabBounds.contains(point)) 
							|| (robotTabBounds != null && robotTabBounds.contains(point)) 
							|| (settingBounds != null && settingBounds.contains(point))){
					}else{
						settingState = 0;
						arrowBar.setCursor(null);
						arrowBar.redraw();
					}
				}
				
				public void mouseHover(MouseEvent e) {
				}
				
				public void mouseEnter(MouseEvent e) {
					Point point = new Point(e.x, e.y);
					if(arrowBounds != null && arrowBounds.contains(point)){
						arrowBar.setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
					}else if(commonTabBounds != null && commonTabBounds.contains(point)){
						arrowBar.setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
					}else if(robotTabBounds != null && robotTabBounds.contains(point)){
						arrowBar.setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
					}else if(settingBounds != null && settingBounds.contains(point)){
						arrowBar.setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
					}else{
						arrowBar.setCursor(null);
					}
				}
			};
			arrowBar.addMouseTrackListener(trackAdapter);
			
			//鼠标移动，用于切换按钮状态
			arrowBar.addMouseMoveListener(new MouseMoveListener() {
				// settingState drops to 0 on every move and becomes 1 only over the settings icon;
				// the bar repaints on each move to show the hover frame.
				public void mouseMove(MouseEvent e) {
					Point point = new Point(e.x, e.y);
					settingState = 0;
					if(settingBounds != null && settingBounds.contains(point)){
						settingState = 1;
						arrowBar.setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
					}else if(arrowBounds != null && arrowBounds.contains(point)){
						arrowBar.setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
					}else if(commonTabBounds != null && commonTabBounds.contains(point)){
						arrowBar.setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
					}else if(robotTabBounds != null && robotTabBounds.contains(point)){
						arrowBar.setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
					}else{
						arrowBar.setCursor(null);
					}
					arrowBar.redraw();
				}
			});
		}

		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Changing language clears the keyword and refreshes through the controller; the
				// cleared text may also fire the keyword modify listener first.
				if(e.getSource() == langCombo){
					ShortcutCtrl shortcutCtrl = getShortcutCtrl();
					keywordText.setText("");
					keywordText.setFocus();
					shortcutCtrl.refreshCommonWords(false);
				}else if(e.getSource() == scopeCombo){
					// Selecting a scope shows progress at once and debounces the load by 200 ms
					// with the cached select task, so quick changes load only the last choice.
					showProgress(true);
					getDisplay().timerExec(-1, getSelectTask());
					getDisplay().timerExec(200, getSelectTask());
				}
			}
		};
		
		if(langCombo != null){
			langCombo.addSelectionListener(selectionAdapter);
		}
		scopeCombo.addSelectionListener(selectionAdapter);

		//机器人树添加监听器，双击填充内容，跳转事件
		if (robotTree != null) {
			robotTree.addMouseListener(new MouseClickListener() {				
				// Double-click inserts the row's content into the active editor: a robot entry
				// contributes its answer, a phrase its content plus a click-count record and a
				// statistics event. The shell's message class picks the main editor (KSMessage or
				// DirSirMessage, KSMessage when none is set) or the micro editor, and config
				// a_dcds_e decides whether to send at once. Any exception is logged.
				public void mouseDoubleClick(MouseEvent e) {
					try {
						Point point = new Point(e.x, e.y);
						KItem item = robotTree.getItemAt(point);
						if (item != null) {
							MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
							Object userObject = item.getUserObject();  //自动转回之前对应的java对象
							String content = "";
							Long commonLangId = null;
							if (userObject instanceof CcRobotKnowForm) { //判断是机器人
								content = KSUtil.getString(((CcRobotKnowForm) userObject).getAnswerContent());
							} else if (userObject instanceof CcCommonLangForm) { //判断是常用语
								//记录点击次数
								CcCommonLangForm langForm = (CcCommonLangForm) userObject;
								content = KSUtil.getString(langForm.getContent());
								getShortcutCtrl().recordClickCount(clickCounts, langForm);
								commonLangId = langForm.getId();
								LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_SHORTCUTNUM.name(),
										PCBuryDotKeys.MAIN_SHORTCUTNUM.label(), "1");
							}
							KSVerShell shell = (KSVerShell)getShell();
							Class cls = shell.getMessagesl();
							if(cls == null){
								cls = KSMessage.class;
							}
							boolean autoSend = myDao.getBooleanConfigValue("a_dcds_e");
							if(KSMessage.class.equals(cls) || DirSirMessage.class.equals(cls)){
								messageCtrl.focusEditorDefault();
								messageCtrl.setEditorContent(content);
								if(autoSend){  //双击直接发送
									messageCtrl.sendMessage2();
								}else{
									if(queryTipCount < 3){ //最多提示3次
										KSPanel editorPanel = messageCtrl.getEditorPanel();
										IMessageEditor editor = editorPanel.getEditor();
										Composite tipEditor;
										// The editor may be either implementation; whichever it is
										// serves as the tip's anchor composite.
										if(editor instanceof KSMessageEditor){
											tipEditor = (KSMessageEditor)editor;
										}else{
											tipEditor = (KSMessageEditorIE)editor;
										}
										editorPanel.showComposeTip(tipEditor, Messages.word_querytip);
										queryTipCount++;
										myDao.updateConfigValue("a_wsNum", String.valueOf(queryTipCount));
									}
									// Focus is returned to the editor 200 ms later, after the
									// double-click has been handled.
									getDisplay().timerExec(200, new Runnable() {
										public void run() {
											MainCtrl.getInstance().getMessageCtrl().focusEditorDefault();
										}
									});
								}
							}else if(KSMicroMessage.class.equals(cls)){
								KSMicroMessage microMessage = shell.getMicroMessage();
								// The second argument is true unless the current visitor form is
								// an SdkTdVisitorInfoForm.
								messageCtrl.setMicroEditorContent(content, !(microMessage.getVisitorForm() instanceof SdkTdVisitorInfoForm));
								// Only phrases set an id, so tracking context is recorded for
								// phrases and not for robot answers.
								if(commonLangId != null){
									messageCtrl.setTrackContext(content, commonLangId, "", null);
								}
								if(shell != null && autoSend && microMessage != null){
									messageCtrl.sendMessage(microMessage.getVisitorForm());
								}
								getDisplay().timerExec(200, new Runnable() {
									public void run() {
										MainCtrl.getInstance().getMessageCtrl().focusEditorDefault();
									}
								});
							}
						}
					} catch (Exception ex) {
						PrintInfoUtil.print("常用语双击出错！", ex);
					}
				}
			});
		}
		
		if (keywordText != null) {
			// Every edit, including the clearing done by the language combo, refreshes the
			// filtered phrases and records one search statistic.
			keywordText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					getShortcutCtrl().refreshCommonWords(true);
					// 常用语检索统计
					LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_SCOUNT.name(),
							PCBuryDotKeys.MAIN_SCOUNT.label(), "1");
				}
			});
		}
	}

	/**
	 * Returns the cached move-down task; the rectangle is captured when the task is first created
	 * and reused by later runs. The task moves the selected item and, when moveDown returns null,
	 * shows the move-down tip at that rectangle.
	 */
	private Runnable getMoveDownTask(final Rectangle r) {
		if (moveDownTask == null) {
			moveDownTask = new Runnable() {
				public void run() {
					try {
						KItem item = wordTree.getSelectedItem();
						KItem failItem = wordTree.moveDown(item);
						if(failItem == null){
							showMoveTip(r, Messages.word_movedowntip);
						}
					} catch (Exception ex) {
						PrintInfoUtil.print("下移动常用语出错！", ex);
					}
				}
			};
		}
		return moveDownTask;
	}

	/**
	 * Mirror of getMoveDownTask for moving up, with its own cached task and tip text.
	 */
	private Runnable getMoveUpTask(final Rectangle r) {
		if (moveUpTask == null) {
			moveUpTask = new Runnable() {
				public void run() {
					try {
						KItem item = wordTree.getSelectedItem();
						KItem failItem = wordTree.moveUp(item);
						if(failItem == null){
							showMoveTip(r, Messages.word_moveuptip);
						}
					} catch (Exception ex) {
						PrintInfoUtil.print("上移动常用语出错！", ex);
					}
				}
			};
		}
		return moveUpTask;
	}
	
	/**
	 * Decides whether the clear-all item is shown. For the combined scope (null id), holding both
	 * RE_CCCOMMONLANG_HIDECOMP and RE_CCCOMMONLANG_SELF_UP grants it; otherwise the selected
	 * category or phrase decides: belongType 0 needs SELF_UP, 1 needs HIDECOMP. A concrete scope
	 * id checks the company, own or RE_CCCOMMONLANG_OTHER privilege. Any exception is logged and
	 * yields true.
	 */
	private boolean hasEditPrivilege(){
		boolean enabled = false;
		try {
			String scopeId = getSelectedScopeId();
			BaseCustInfoForm currCust = getShortcutCtrl().getCurrentCustomer();
			if(scopeId == null){
				boolean hided = getShortcutCtrl().memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_HIDECOMP.name());
				boolean self_up = getShortcutCtrl().memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_SELF_UP.name());
				if(hided && self_up){
					enabled = true;
				}else{
					KItem selectedItem = wordTree.getSelectedItem();
					if(selectedItem != null){
						Object userObject = selectedItem.getUserObject();
						if(userObject instanceof CcCommonLangTypeForm){
							CcCommonLangTypeForm selType = (CcCommonLangTypeForm)userObject;
							Integer belongType = selType.getBelongType();
							if(NumberUtils.isEqualsInt(0, belongType) && self_up){ //本人
								enabled = true;
							}else if(hided && NumberUtils.isEqualsInt(1, belongType)){ //公共
								enabled = true;
							}
						}else if(userObject instanceof CcCommonLangForm){
							CcCommonLangForm  selLang = (CcCommonLangForm)userObject;
							Integer belongType = selLang.getBelongType();
							if(NumberUtils.isEqualsInt(0, belongType) && self_up){ //本人
								enabled = true;
							}else if(hided && NumberUtils.isEqualsInt(1, belongType)){ //公共
								enabled = true;
							}
						}
					}
				}
			}else{
				if(String.valueOf(currCust.getBaseCompId()).equals(scopeId)){ //单位
					enabled = getShortcutCtrl().memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_HIDECOMP.name());
				}else if(String.valueOf(currCust.getBaseCustomerId()).equals(scopeId)){ //自己
					enabled = getShortcutCtrl().memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_SELF_UP.name());
				}else{
					enabled = getShortcutCtrl().memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_OTHER.name()); //其他人
				}
			}
		} catch (Exception ex) {
			PrintInfoUtil.print("", ex);
			enabled = true;
		}
		return enabled;
	}

	/**
	 * Cached so scope changes can be debounced with timerExec(-1, ...).
	 */
	private Runnable getSelectTask() {
		if (selectTask == null) {
			selectTask = new Runnable() {
				public void run() {
					selectCurrent();
				}
			};
		}
		return selectTask;
	}
	
	/**
	 * Loads phrases for whichever scope is selected at the moment the task runs.
	 */
	public void selectCurrent() {
		final String keyword = KSUtil.getString(getSelectedScopeId());
		loadWords(keyword); // 加载数据
	}
	
	//加载所选范围的常用语，未加载过的重新下载
	public void loadWords(final String keyword) {
		ShortcutCtrl shortcutCtrl = getShortcutCtrl();
		PrintInfoUtil.print("===lastSelect: "+keyword);	
		//记录常用语最后一次选择项
		myDao.updateConfigValue("a_cl_f", keyword);
		if(KSUtil.isEmpty(keyword) || loadedKeys.contains(keyword)) {
			showProgress(false);
			shortcutCtrl.refreshCommonWords(false);			
		} else {
			if(loading) {
				return;
			}
			loading = true;
			showProgress(true);
			shortcutCtrl.redownCommonWords(keyword, null, new KsCommCommand() {
				public void doException(Throwable t) {	
					loading = false;
					showProgress(false);
				}
				
				public void doCallback(Object obj) {					
					loadedKeys.add(keyword);
					loading = false;
					showProgress(false);
				}
			});			
		}	
	}
	
	//填充所属下拉框并选中当前项
	public void fillScopeCombo(Integer currentScopeId, BaseCustInfoForm currentCust, List<BaseCustInfoForm> installCusts) {			
		try{
			LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
			scopeCombo.removeAll();
			int selectIndex = 0;
			int index = 0;
			Integer baseCompId = currentCust.getBaseCompId();
			Integer baseUserId = currentCust.getBaseCustomerId();
			// The company and own scopes count as loaded, so choosing them never triggers a
			// download in loadWords.
			loadedKeys.add(String.valueOf(baseCompId));
			loadedKeys.add(String.valueOf(baseUserId));
			scopeCombo.add(Messages.base_communalandme);
			scopeCombo.setData(index + "", null);
			index += 1;
			scopeCombo.add(Messages.base_communal);
			scopeCombo.setData(index + "", baseCompId);
			
			//设置当前选项
			if(baseCompId.equals(currentScopeId)){
				selectIndex = index;
			}
			
			index += 1;
			scopeCombo.add(Messages.base_me);
			scopeCombo.setData(index + "", baseUserId);
			PrintInfoUtil.print("======个人====: "+scopeCombo.getData(index+""));	
			//设置当前选项
			if(baseUserId.equals(currentScopeId)){
				selectIndex = index;
			}
			
			if(memoryService.isVisitorOnline(Privileges.RE_CCCOMMONLANG_OTHER.name())){ //其他人
				if(installCusts != null && installCusts.size() > 0){
					for (BaseCustInfoForm installCust : installCusts) {
						if(NumberUtils.isEqualsInt(installCust.getBaseUserType(), 1)){
							continue;
						}
						index += 1;
						// Colleague matches are taken only while selectIndex is still 0, so an
						// earlier company or own match wins.
						if (selectIndex == 0 && installCust.getBaseCustomerId().equals(currentScopeId)) {
							selectIndex = index;
						}
						String keyName = frameUtil.getCustomerDisplayName(installCust);
						scopeCombo.add(keyName);
						scopeCombo.setData(index + "", installCust.getBaseCustomerId());
					}
				}
			}
			scopeCombo.select(selectIndex);
			// Stores the id of the entry actually selected, replacing a saved scope that no longer
			// matches.
			myDao.updateConfigValue("a_cl_f", KSUtil.getString(getSelectedScopeId())); //数据库持久化保持与下拉框项一致
		}catch(Throwable t){
			PrintInfoUtil.print("初始化常用语所属出错！", t);
		}
	}

	//设置机器人内容
	public void setRobotKnows(List<CcRobotKnowForm> robotKnows) {
		this.robotKnowList = robotKnows;
		if (robotTree != null && robotTabState == 1) {
			robotTree.clearItems();
			robotTree.updateScroll();
			robotTree.redraw();
			if(!getShortcutCtrl().memoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTOTG.name())){
				return ;
			}
			if (robotKnows == null) {
				return;
			}
			for(CcRobotKnowForm robotKnow : robotKnows){
				CommonLangItem item = new CommonLangItem(robotTree, robotKnow);
				item.setBackground(swtResources.getColor(R.color_gray6));
				item.setImage(leafImage);
				item.setText(KSUtil.getString(robotKnow.getTitle()));
			}
			robotTree.updateScroll();
			robotTree.redraw();
		}
	}

	//设置常用语内容
	public void setCommonLangs(List<CcCommonLangForm> commonList) {
		this.commonLangList = commonList;
		if (robotTree != null && commonTabState == 1) {
			robotTree.clearItems();
			robotTree.updateScroll();
			robotTree.redraw();
			if(commonList == null){
				return;
			}
			Composite parent = robotTree.getParent();
			GC gc = new GC(parent);
			int defauleWidth = 280;
			Rectangle r = parent.getClientArea();
			defauleWidth = r.width > 0 ? r.width : defauleWidth;
			for(CcCommonLangForm commonLang : commonList){
				CommonLangItem item = new CommonLangItem(robotTree, commonLang);
				item.setBackground(swtResources.getColor(R.color_gray6));
				item.setImage(leafImage);
				String text = KSUtil.getString(commonLang.getTitle());
				item.setText(frameUtil.truncateText(gc, text, defauleWidth));
			}
			gc.dispose();
			robotTree.updateScroll();
			robotTree.redraw();
		}
	}
	
	/**
	 * Fixes the lower pane at the given height, saves the current expanded value under a_ct_h,
	 * sets the arrow frame (dirsir 2 or 0, normal 0 or 1), relays out and then inverts expanded.
	 * Callers pick the height from the field's value before the call.
	 */
	private void toggleExpanded(int height){
		setFixedSizes(new int[]{-1, height});
		myDao.saveBaseConfigValue("a_ct_h", expanded + "");
		if(expanded){
			if(dirsirMode){
				arrowState = 2;
			}else{
				if(arrowBar != null){
					arrowState = 0;
				}
			}
			arrowBar.redraw();
		}else{
			if(dirsirMode){
				arrowState = 0;
			}else{
				if(arrowBar != null){
					arrowState = 1;
				}
			}
			arrowBar.redraw();
		}
		layout();
		expanded = !expanded;
	}

	/**
	 * Reapplies skin-dependent colours and background images after a skin change.
	 */
	public void refreshSkin() {
		setBackground(swtResources.getSkinColor(SKINR.mainColor_sashForm));
		Image image2 = swtResources.getImage(SKINR.shImg_wordbg);
		headerBar.setBackgroundImage(image2);
		if(arrowBar != null){
			Image image3 = swtResources.getImage(SKINR.shImg_wordrobt);
			arrowBar.redraw();
			arrowBar.setBackgroundImage(image3);
		}
	}

	/**
	 * Requires buildLayout first. Restores the compose-tip count, loads click counts from the
	 * controller and fills the list with the top phrases.
	 */
	public void initData() {
		queryTipCount = myDao.getIntConfigValue("a_wsNum"); //查询提示次数
		clickCounts = getShortcutCtrl().loadClickCounts();
		setCommonLangs(getTopCommonLangs(clickCounts));
	}

	public boolean saveOrUpate() {
		return false;
	}
	
	/**
	 * Returns the selected entry's data as a string, e.g. "1024" for an entry stored with Integer
	 * 1024; null for the combined entry, no selection, non-Integer data or an error.
	 */
	public String getSelectedScopeId(){
		String commenKey = null;
		try {
			int selectionIndex = scopeCombo.getSelectionIndex();
			if(selectionIndex >= 0){
				Object obj = scopeCombo.getData(selectionIndex + "");
				PrintInfoUtil.print("===============obj: "+ obj+"  : "+selectionIndex);	
				if(obj instanceof Integer){
					commenKey =  String.valueOf(obj);
				}
			}
		} catch (Exception ex) {
			PrintInfoUtil.print("获得查找范围同事的ID出错!", ex);
		}
		return commenKey;
	}
	
	/**
	 * Returns the language code stored on the selected entry, or zh_CN when there is no language
	 * combo, no selection or an error.
	 */
	public String getSelectedLang(){
		String selectedLang = "zh_CN";
		if(langCombo == null){
			return selectedLang;
		}
		try {
			int selectionIndex = langCombo.getSelectionIndex();
			if(selectionIndex >= 0){
				selectedLang = (String)langCombo.getData(selectionIndex + "");
			}
		} catch (Exception ex) { }
		return selectedLang;
	}
	
	public String getKeyword(){
		return keywordText.getText().trim();
	}
	
	/**
	 * Lazily fetches the shared controller from MainCtrl and caches it.
	 */
	public ShortcutCtrl getShortcutCtrl(){
		if(shortcutCtrl == null){
			shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return shortcutCtrl;
	}
	
	/** 配置常用语背景色，默认应用皮肤色  */
	public void applyBackground(){
		Color tabBackground = null;
		// When a_cl_bg_e is on, the tree uses the colour string saved under a_cl_bg; otherwise it
		// takes the skin colour.
		boolean enabled = myDao.getBooleanConfigValue("a_cl_bg_e");
		if(enabled){ //自定义颜色
			String tabBgColor = myDao.getStringConfigValue("a_cl_bg");
			tabBackground = swtResources.getColor(SWTResourceManager.value16ToRgb(tabBgColor));
		}else{ //应用皮肤色
			tabBackground = swtResources.getSkinColor(SKINR.shColor_aclbge);
		}
		wordTree.setBackground(tabBackground);
		// The header bar always takes the skin's word-bar colour, replacing the colour set in
		// buildLayout.
		headerBar.setBackground(swtResources.getSkinColor(SKINR.shColor_wordBarBg));
	}
	
	//显示或隐藏菜单
	public void hideMenu(boolean state){
		// Passing no item skips the privilege check in updateMenu.
		updateMenu(null, state);
	}
	
	//根据选中项权限显示或隐藏菜单
	public void updateMenu(final KItem item, final boolean state){
		// Runs asynchronously on the UI thread. Visibility changes only when it differs from the
		// current one; when showing for an item, the menu stays hidden if checkCommonLangRight
		// returns less than 1. The parent is relaid so the tree yields or reclaims the menu's
		// space, and the menu is repainted either way so its items follow the new selection.
		if(menuPanel != null){
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					boolean visible = state;
					if(menuPanel.getVisible() != visible){
						if(visible && item != null){
							Object userObject = item.getUserObject();
							int priv = wordTree.checkCommonLangRight(userObject);
							if(priv < 1){
								visible = false;
							}
						}
						menuPanel.setVisible(visible);
						menuPanel.getParent().layout();
					}
					menuPanel.redraw();
				}
			});
		}
	}

	public void addCommonWord(CcCommonLangForm commonLang){
		// Ignores null and forwards the phrase to the tree for insertion.
		if(commonLang == null){
			return ;
		}
		if(wordTree != null){
			wordTree.addLangItem(commonLang);
		}
	}
	
	public void removeCommonWord(CcCommonLangForm commonLang){
		// Ignores null and forwards the phrase to wordTree.updateLangItem.
		if(commonLang == null){
			return ;
		}
		if(wordTree != null){
			wordTree.updateLangItem(commonLang);
		}
	}
	
	private static Label createTitleLabel(Composite parent, String labelStr){
		// Right-aligned title label for the first header column.
		Label label = projectGuiUtil.createLabel(parent, SWT.RIGHT, labelStr);
		GridData titleLabelData = new GridData();
		titleLabelData.horizontalAlignment = SWT.RIGHT;
		label.setLayoutData(titleLabelData);
		return label;
	}
	
	public void setWordTreeVisible(boolean paseting) {
		// Forwards the flag to wordTree.setPasting.
		wordTree.setPasting(paseting);
	}
	
	//排序提取常用前7条
	private List<CcCommonLangForm> getTopCommonLangs(final Map<Long,Long> clickCounts2){
		// Ranks phrases by click count. Entries are sorted by count descending and the first seven
		// are looked up locally; forms with a positive count are kept, sorted again by count and
		// capped at seven. Example: counts {5: 9, 8: 3, 2: 12} give ids 2, 5, 8. A null or empty
		// map gives an empty list.
		List<CcCommonLangForm> topForms = new ArrayList<CcCommonLangForm>();
		if(clickCounts2 == null){
			return topForms;
		}
		if(clickCounts2.size() > 0){
			LocalDBCommonLangImpl localCommonLangImpl = LocalDBCommonLangImpl.getInstance();
			List<Map.Entry<Long, Long>> list = new ArrayList<Map.Entry<Long, Long>>(clickCounts2.entrySet());
			List<Map.Entry<Long, Long>> topList = list;
			Collections.sort(list, new Comparator<Map.Entry<Long, Long>>() {
				public int compare(Map.Entry<Long, Long> o1, Map.Entry<Long, Long> o2) {
					return o2.getValue().compareTo(o1.getValue());
				}
			});
			if(list.size() > 7){
				topList = list.subList(0, 7);
			}
			List<CcCommonLangForm> listForms = localCommonLangImpl.findLangsByIds(topList);
			if(listForms != null && listForms.size() > 0){
				for(CcCommonLangForm langForm : listForms){
					Long clickCount = clickCounts2.get(langForm.getId());
					if(clickCount != null && clickCount > 0){
						langForm.setClickNum(clickCount);
						topForms.add(langForm);
					}
				}
			}
		}
		if(topForms != null && topForms.size() > 0){
			// The looked-up forms are sorted again here rather than relying on the order the
			// lookup returns.
			Collections.sort(topForms, new Comparator<CcCommonLangForm>() {
				public int compare(CcCommonLangForm o1, CcCommonLangForm o2) {
					Long n1 = KSUtil.getLong(o1.getClickNum());
					Long n2 = KSUtil.getLong(o2.getClickNum());
					return (int)(n2 - n1);
				}
			});
		}
		//截取前7条
		if(topForms.size() > 7){
			topForms = topForms.subList(0, 7);
		}
		return topForms;
	}
	
	//常用语临时修改（用于点击常用语后改变取前7条）
	public void recordClick(CcCommonLangForm clickForm){
		// Re-ranks the cached top list after one click without reloading. The click's count must
		// already be in clickCounts, otherwise nothing changes. A listed item moves at most one
		// place per click, ahead of its predecessor when its count is higher; an unlisted phrase
		// is compared with the last entry and inserted before it when higher, or appended while
		// the list holds fewer than seven. The list is capped at seven and redisplayed; errors are
		// logged.
		try {
			if(clickForm == null){
				return ;
			};
			if(commonLangList == null){
				commonLangList = new ArrayList<CcCommonLangForm>();
			}
			Long commonLangId = clickForm.getId();
			Long clickCount = clickCounts.get(commonLangId);
			if(clickCount == null){
				return ;
			}
			clickForm.setClickNum(clickCount);
			int size = commonLangList.size();
			if(size >= 1){
				int index = -1; //点击项位置
				for (int i = 0; i < commonLangList.size(); i++) {
					if(NumberUtils.isEqualsLong(commonLangList.get(i).getId(), commonLangId)){
						index = i;
						break;
					}
				}
				PrintInfoUtil.print(" 常用语临时修改 index: "+index);
				if(index == 0){
					return ;
				}
				int compareIndex = 0;
				if(index < 0){ //不在列表中时与最后一项比较
					compareIndex = size - 1;
				}else{
					if(index == 0){
						compareIndex = 0;
					}else{
						compareIndex = index - 1;
					}
				}
				// Example: counts [10, 6, 4] with the third item now at 7: it is compared with 6,
				// removed and reinserted at index 1, giving [10, 7, 6]. A new phrase at 5 would go
				// before the last entry: [10, 6, 5, 4].
				Long compareCount = KSUtil.getLong(commonLangList.get(compareIndex).getClickNum());
				if(clickCount > compareCount){
					if(index > 0){
						commonLangList.remove(index);
					}	
					commonLangList.add(compareIndex, clickForm);
				}else{
					//不在列表中且未满7条时，记录点击项
					if(index == -1 && size < 7){
						commonLangList.add(clickForm);
					}
				}
			}else{
				commonLangList.add(clickForm);
			}
			if(commonLangList.size() > 7){ //最多保留7条
				commonLangList = commonLangList.subList(0, 7);
			}
			setCommonLangs(commonLangList);
		} catch (Exception ex) {
			PrintInfoUtil.print("常用语临时修改", ex);
		}
	}
	
	/** 取得当前选中常用语 */
	@SuppressWarnings("rawtypes")
	public KItem getCurrentItem(){
		// Returns the selected row of the phrase tree, or the first root child when nothing is
		// selected; null when the tree is empty or an error occurs.
		KItem findCur = null;
		try {
			DefaultMutableTreeNode root = wordTree.getRoot();
			int n = root.getChildCount();
			if(wordTree != null && n > 0){
				findCur = wordTree.getSelectedItem();
			}
			if(findCur == null && n > 0){
				findCur = (KItem)root.getChildAt(0);
			}
		} catch (Exception ex) {
			PrintInfoUtil.print(" 取得当前选中的常用语", ex);
		}
		return findCur;
	}
	
	public void showMoveTip(Rectangle r, final String text){
		// One tooltip instance is reused; each call changes its text and shows it at the rectangle
		// within menuPanel.
		if(tooltip == null){
			tooltip = new MessageSendToolTip(getShell(), text);
		}
		tooltip.setText(text);
		tooltip.showAtRect(menuPanel, r, true);
	}
	
	public void showProgress(final boolean visible){
		// Runs asynchronously on the UI thread so download callbacks can call it. Showing progress
		// hides the tree and the menu; hiding it brings the tree back and leaves the menu to
		// updateMenu. The parent is relaid so the visible child takes the centre.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(visible){
					progressShowing = true;
					progressBar.setVisible(visible);
					progressPanel.setVisible(visible);
					wordTree.setVisible(!visible);
					hideMenu(false);
				}else{
					progressShowing = false;
					progressBar.setVisible(visible);
					progressPanel.setVisible(visible);
					wordTree.setVisible(!visible);
				}
				wordTree.getParent().layout();
			}
		});
	}


	/** 还原树至默认树 */
	public void setWordTreeState(final boolean isShrink) {
		if(wordTree != null){
			// The reset is queued on the UI thread asynchronously.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					wordTree.resetTree(isShrink);	
				}
			});	
		}
	}

	public List<CcCommonLangForm> getCommonLangList() {
		// Returns the cached list itself, which recordClick reorders in place.
		return commonLangList;
	}
	
	public void putClickCount(Long key,Long value){
		// Creates the map on first use so counts can be recorded before initData.
		if(clickCounts == null){
			clickCounts = new HashMap<Long, Long>();
		}
		clickCounts.put(key, value);
	}

	public CommonWordTree getWordTree() {
		return wordTree;
	}

	public HashMap<Long, Long> getClickCounts() {
		return clickCounts;
	}
	
	public void setProgressText(String text){
		// Does nothing before buildLayout has created the label.
		if(paceLabel != null){
			paceLabel.setText(text);
		}
	}
	
	protected KSCardAutoTip createCenterTip(Composite cardPanel, String tipText) {
		// These helpers differ only in the style value and text listener handed to createTip.
		return createTip(cardPanel, tipText, 4, null);
	}

	protected KSCardAutoTip createPlainTip(Composite cardPanel, String tipText) {
		return createListenedTip(cardPanel, tipText, null);
	}

	protected KSCardAutoTip createListenedTip(Composite cardPanel, String tipText,
			Listener textListener) {
		return createTip(cardPanel, tipText, 0, textListener);
	}

	protected KSCardAutoTip createTip(Composite cardPanel, String tipText, int swtStyle,
			Listener textListener) {
		// Shows an auto tip across the panel's width, 30 px from its top and 30 px tall; getBounds
		// returns a new rectangle, so changing its y and height does not move the panel.
		KSCardAutoTip tip = new KSCardAutoTip(cardPanel.getShell(), textListener);
		Rectangle r = cardPanel.getBounds();
		r.y = 30;
		r.height = 30;
		tip.show(cardPanel, tipText, r, swtStyle, true);
		return tip;
	}
	
}
