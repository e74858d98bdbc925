/*
 * Builds and runs a two-pane window for managing a list of code items backed by Gc2BasicCfgForm
 * objects. The left pane lists the items, each with its status, end time, a lock or selection
 * circle and an icon that opens a shared modify/delete/lock/renew menu. The add button opens
 * either an edit dialog or a purchase dialog, depending on the ticket count from the controller.
 * The right pane is a toolbar over a StackLayout whose pages are built by reflection the first
 * time they are shown; some toolbar items open dialogs instead. The shared fields
 * selectedCodeComposite and currentComposite tie the two panes together: selecting an item re-runs
 * switchPage on the page being shown. setCtrl must be called before the menu, the add button or
 * the dialogs are used, and setCodeList or reloadCodes fills the list.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProjectGuiUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.KsCommCommandImpl;
import cn.jalsavel.frame.view.CSashForm;
import cn.jalsavel.frame.view.KSCommonShell;
import cn.jalsavel.frame.view.KSConfirmDialog;
import cn.jalsavel.frame.view.KSScrollComposite;
import cn.jalsavel.frame.widgets.KSToolBar;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;

import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * As a SetData, the window's activate and deactivate calls are forwarded to the controller set
 * through setCtrl.
 */
public class GenerateCodeShell extends KSCommonShell implements SetData {
	
	/**
	 * Key under which the constructor stores this window in the SWT Shell's data, so code that
	 * holds only the Shell can reach it.
	 */
	static String SHELL_TAG = "CodeShell";
	/**
	 * Key under which setCtrl stores the controller in the Shell's data.
	 */
	static String CTRL_TAG = "CodeCtrl";
	/**
	 * When applyColor is given this value, it is treated specially: the first CLabel at each level
	 * gets it and later CLabels get TEXT_COLOR.
	 */
	static String ACTIVE_COLOR = "#3A83AE";
	static String TEXT_COLOR = "#252525";
	static String INACTIVE_COLOR = "#cccccc";
	/**
	 * Data key on each toolbar item composite, holding a two-slot String array; switchPage
	 * overwrites slot 0 with the selected item's name before the array is shown as the position
	 * text.
	 */
	private static String CUR_POSITION_KEY = "curPosition";		//存放位置数据的key
	private GenerateCodeCtrl ctrl;
	private CSashForm sashForm;				//分隔器
	private Combo sourceCombo;				//来源
	private Composite listContainer;		//列表容器
	private CLabel addButton;				//添加按钮
	private GenerateCodeEdit editDialog;	//编辑对话框
	private CLabel nowPlaceLabel;			//当前位置
	private KSScrollComposite scrollComposite;//风格券列表滚动面板
	private Menu popupMenu;					//弹出菜单
	/**
	 * These menu items are created once in getPopupMenu and reused for every list item; only their
	 * text and enabled state change per click.
	 */
	private MenuItem modifyItem,deleteItem,lockItem,renewItem;
	/**
	 * A single listener serves all four menu items and tells them apart by comparing e.widget.
	 */
	private SelectionListener menuListener;
	/**
	 * Every menu action works on this item, not on the icon's own item; the icon's mouse-down
	 * selects its item first, so the two match.
	 */
	private Composite selectedCodeComposite;	//当前选择的风格券
	/**
	 * Name label of the selected item, kept so that selectCodeItem can reach the old circle label
	 * through CONTROL_KEY when the selection moves.
	 */
	private CLabel selectedLabel;
	private StackLayout stackLayout;			//右侧内容部分容器所用布局管理器
	private Composite contentComposite;			//右侧内容部分容器
	/**
	 * Holds the toolbar item composite last passed to switchPage, not the page container;
	 * selectCodeItem passes it back to switchPage when the selection changes.
	 */
	private Composite currentComposite;			//当前右侧编辑部分的Composite(只记录一级)
	/**
	 * Data key on each page container holding the page object created by reflection in switchPage;
	 * activatePage and deactivatePage read it to call the page's hooks.
	 */
	private static final String VALUE_KEY = "curValueComposit";//记录当前右侧编辑区域显示的Composite中的值（右侧格式是树形的，每一级都要记录）
	
	public GenerateCodeShell(Composite parent) {
		super(parent);
		getShell().setData(SHELL_TAG, this);
	}

	@Override
	public void initShell() {
		//设置窗口为不可见
		setShellVisible(false);
		//设置窗口标题
		getShell().setText(lang.getText("BAR_GENERATECODE"));
	}

	/**
	 * The left panel must be built before bindAddButton runs, because it creates addButton.
	 * Building the right panel also fires the first switch to the "get code" page.
	 */
	@Override
	public void buildContent(Composite parent) {
		//创建分隔器，把窗口分为左右两个部分
		sashForm = new CSashForm(parent, SWT.H_SCROLL);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		sashForm.setBackground(skin.getColor("sk.sashForm.background"));//sashForm的背景
		//左侧
		Composite leftComposite = new Composite(sashForm, SWT.NONE);
		leftComposite.setLayout(new FillLayout());
		leftComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		buildLeftPanel(leftComposite);
		//右侧
		Composite rightComposite = new Composite(sashForm, SWT.NONE);
		rightComposite.setLayout(KSUtil.createGridLayout(1));
		rightComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		buildRightPanel(rightComposite);
		
		// The sash is only one pixel wide, so this tooltip is the only visible hint that it can be
		// dragged.
		sashForm.setToolTipText("左右拖动可改变大小");
		sashForm.setSashWidth(1);
		sashForm.setSizes(new int[]{210,-1});
		
		//底部
		Composite bottomComposite = new Composite(parent, SWT.NONE);
		GridData bottomGd = new GridData(GridData.FILL_HORIZONTAL);
		bottomGd.heightHint = 36;
		bottomComposite.setLayoutData(bottomGd);
		bottomComposite.setBackgroundImage(skin.getImage("bottom_back.png"));
		bottomComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		bottomComposite.setLayout(KSUtil.createGridLayout(2));
		buildBottomBar(bottomComposite);
		
		//绑定添加按钮事件
		bindAddButton();
	}
	
	/**
	 * 构建左侧部分
	 * @param parent 父类容器
	 */
	private void buildLeftPanel(Composite parent) {
		//风格券面板
		Composite codeComposite = new Composite(parent,SWT.NONE);
	    codeComposite.setLayout(KSUtil.createGridLayout(1));
	    codeComposite.setBackground(skin.getColor("sk.codeLeft"));//风格券面板的背景
	    codeComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		//来源站点所在部分
		Composite siteComposite = new Composite(codeComposite,SWT.NONE);
		GridData siteGd = new GridData(GridData.FILL_HORIZONTAL);
		siteGd.heightHint = 38;
		siteComposite.setLayoutData(siteGd);
		GridLayout siteLayout = new GridLayout(2,false);
		siteLayout.marginLeft = 5;
		siteComposite.setLayout(siteLayout);
		siteComposite.setBackgroundImage(skin.getImage("code_site.png"));
		siteComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		buildSourceSite(siteComposite);
	    //风格券标签
	    Composite styleComposite = new Composite(codeComposite,SWT.NONE);
	    styleComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    GridLayout styleLayout = new GridLayout(1,false);
	    styleLayout.marginLeft = 15;
	    styleComposite.setLayout(styleLayout);
	    CLabel styleLabel = ProjectGuiUtil.createLabel(styleComposite, lang.getText("CODE_STYLENAME"));
	    styleLabel.setImage(skin.getImage("code_style.png"));
	    GridData styleGd = new GridData();
	    styleGd.heightHint = 35;
	    styleLabel.setLayoutData(styleGd);
	    styleLabel.setFont(skin.getFont("b11"));
	    //分隔线
	    Label sepLabe = new Label(codeComposite, SWT.NO_BACKGROUND);
	    GridData sepGd = new GridData(GridData.FILL_HORIZONTAL);
	    sepGd.heightHint = 2;
	    sepLabe.setLayoutData(sepGd);
	    sepLabe.setBackgroundImage(skin.getImage("code_line.png"));
	    //中间列表
	    Composite centerComposite = new Composite(codeComposite,SWT.NONE);
	    centerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
	    centerComposite.setLayout(new FillLayout());
	    // Item composites are added to listContainer, the scroll panel's content. setCodeList
	    // calls updateScroll after adding them, so the scroll range matches the new height.
	    scrollComposite = new KSScrollComposite(centerComposite, false,SWT.V_SCROLL);
	    listContainer = scrollComposite.getContent();
	    listContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    listContainer.setLayout(KSUtil.createGridLayout(1));
	    //底部添加按钮
	    Composite footerComposite = new Composite(codeComposite,SWT.NONE);
	    GridData footerGd = new GridData(GridData.FILL_HORIZONTAL);
	    footerGd.heightHint = 40;
	    footerComposite.setLayoutData(footerGd);
	    footerComposite.setLayout(new GridLayout(1,false));
	    footerComposite.setBackgroundImage(skin.getImage("code_addback.png"));
	    footerComposite.setBackgroundMode(SWT.INHERIT_FORCE);
	    // The add button is a CLabel drawn with a background image; bindAddButton swaps that image
	    // on hover and press, and enableAddButton and disableAddButton reset it.
	    addButton = ProjectGuiUtil.createStyledLabel(footerComposite, lang.getText("CODE_ADDSTYLENAME"),SWT.CENTER);
	    GridData addGd = new GridData(GridData.CENTER,GridData.CENTER,true,true);
	    addGd.widthHint = 108;
	    addGd.heightHint = 25;
	    addButton.setLayoutData(addGd);
	    addButton.setBackground(skin.getImage("code_add.png"));
	    addButton.setForeground(skin.getHexColor("#FFFFFF"));
	}
	
	/**
	 * 构建来源站点所在part
	 * 
	 * @param parent
	 */
	private void buildSourceSite(Composite parent) {
	    //来源站点标签
	    ProjectGuiUtil.createTextLabel(parent, lang.getText("MYSETUP_SOURCE_SITE") + "：");
	    // The combo's entries carry their source ids as data keyed by the index string;
	    // getSelectedSourceId reads them back. "curSelected" remembers the last index so that a
	    // repeated selection can be ignored.
	    sourceCombo = KSUtil.createCombo(parent);
	    //记录当前选中项
	    sourceCombo.setData("curSelected", sourceCombo.getSelectionIndex());
	    ((GridData)sourceCombo.getLayoutData()).widthHint = 80;
	    sourceCombo.addSelectionListener(new SelectionAdapter() {
	    	@Override
	    	public void widgetSelected(SelectionEvent e) {
	    		// Only a real change of index gets past this check. Example: if index 0 is stored
	    		// and the user picks 0 again, the listener returns. If the user picks 2, index 2
	    		// is stored and deactivate runs, which calls ctrl.onDeactivate.
	    		int curIndex = KSUtil.toInt((Integer)sourceCombo.getData("curSelected"));	//记录原来选中项index
	    		if(sourceCombo.getSelectionIndex() == curIndex){
	    			return;
	    		}
	    		sourceCombo.setData("curSelected", sourceCombo.getSelectionIndex());
	    		deactivate();
	    	}
	    });
	}
    
	/**
	 * 构建风格券列表项
	 * 列表项以CONTROL_KEY关联名称标签，名称标签再以CONTROL_KEY关联左侧圆圈Label，便于获取控件而无需遍历
	 * 数据变化后需要刷新展示时，执行updateItemView()
	 * @param parent 父类容器
	 * @param data 对应风格券数据对象
	 */
	private Composite createCodeItem(Composite parent,final Gc2BasicCfgForm data){
		// Lays each item out in three columns: a circle label, a centre block with a name label
		// and a time label, and an action icon. The caller attaches the form under "value" after
		// this returns; the icon's click handler reads it at click time.
		final Composite codeItem = new Composite(parent, SWT.NONE);
		GridData itGd = new GridData(GridData.FILL_HORIZONTAL);
		itGd.heightHint = 36;
		codeItem.setLayoutData(itGd);
		GridLayout itLayout = KSUtil.newGridLayout(3,false);
		itLayout.marginLeft = 15;
		itLayout.horizontalSpacing = 5;
		codeItem.setLayout(itLayout);
		codeItem.setBackgroundMode(SWT.INHERIT_FORCE);
		//左侧的圆圈
		final Label sepLable = new Label(codeItem, SWT.RIGHT);
		GridData sepGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, true);
		sepGd.widthHint = 12;
		sepLable.setLayoutData(sepGd);
		//设置背景image
		sepLable.setImage(skin.getImage("code_circle.png"));
		//名称和时间文字
		Composite centerComposite = new Composite(codeItem, SWT.NONE);
		centerComposite.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, true));
		GridLayout centerLayout = KSUtil.createGridLayout(1);
		centerLayout.verticalSpacing = 3;
		centerComposite.setLayout(centerLayout);
		final CLabel nameLabel = ProjectGuiUtil.createLabel(centerComposite, data.getCodeName());
		nameLabel.setMargins(0, 0, 0, 0);
		nameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		CLabel timeLabel = null;
		// An item whose status is not OVER shows its end time, or the "forever" text if it is a
		// default item or has no end time. An OVER item shows the renew text. updateItemView later
		// finds the time label as the second child of this block, so the name label must be
		// created first.
		if(!GcConstant.TicketStatus.OVER.name().equals(data.getStatus())){
			Date endTime = data.getEndTime();
			timeLabel = ProjectGuiUtil.createLabel(centerComposite, lang.getText("VERSIONS_ENDTIME") + ":" +((KSUtil.isTrue(data.getIsDefault()) || endTime == null) ? lang.getText("BASE_CANUSERFOREVER") : KSUtil.formatDate(endTime)));
		}else{
			timeLabel = ProjectGuiUtil.createLabel(centerComposite, lang.getText("BASE_OVERRENEW"));
		}
		timeLabel.setMargins(0, 0, 0, 0);
		timeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// OVER items are painted in the inactive grey. All others use ACTIVE_COLOR, which makes
		// the name blue and the time line dark.
		applyColor(centerComposite, GcConstant.TicketStatus.OVER.name().equals(data.getStatus()) ? INACTIVE_COLOR : ACTIVE_COLOR);
		//操作图标
		final CLabel presonIcon = ProjectGuiUtil.createIconLabel(codeItem);
		presonIcon.setImage(skin.getImage("presonicon.png"));
		presonIcon.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,true));
		presonIcon.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				presonIcon.setImage(skin.getImage("presoniconEnter.png"));
			}
			@Override
			public void mouseExit(MouseEvent e) {
				presonIcon.setImage(skin.getImage("presonicon.png"));
			}
		});
		// A click swaps the icon images for the pressed state and then opens the shared menu.
		// toDisplay(-1, -1) gives the screen position just above and left of the icon's corner;
		// adding the icon height places the menu directly below it.
		presonIcon.addMouseListener(new SWTUtil.MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				presonIcon.setImage(skin.getImage("presoniconDown.png"));
			}
			@Override
			public void onClick(MouseEvent e) {
				presonIcon.setImage(skin.getImage("presonicon.png"));
				Gc2BasicCfgForm value = (Gc2BasicCfgForm)codeItem.getData("value");
				Menu menu = getPopupMenu(presonIcon,value);
				Rectangle rect = presonIcon.getBounds();
				Point pt = presonIcon.toDisplay(new Point(-1, -1));
				menu.setLocation(pt.x, pt.y + rect.height);
				menu.setVisible(true);
			}
		});
		//公用监听器
		SWTUtil.MouseClickListener listener = new SWTUtil.MouseClickListener() {
			public void mouseDown(MouseEvent e) {
				selectCodeItem(codeItem,nameLabel);
			}
		};
		codeItem.addMouseListener(listener);
		centerComposite.addMouseListener(listener);
		timeLabel.addMouseListener(listener);
		nameLabel.addMouseListener(listener);
		presonIcon.addMouseListener(listener);
		//绑定key为CONTROL_KEY的关联控件
		nameLabel.setData(CONTROL_KEY, sepLable);
		codeItem.setData(CONTROL_KEY,nameLabel);
		return codeItem;
	}
	
	/**
	 * 获取列表项中小人图标处的弹出菜单
	 * @param parent
	 * @param data
	 * @return
	 */
	private Menu getPopupMenu(CLabel parent,Gc2BasicCfgForm data){
		// The menu is parented to the Shell and built on the first icon click. After that only its
		// state is reset for the item that was clicked.
		if(popupMenu == null){
			popupMenu = new Menu(parent.getShell());
			modifyItem = createMenuItem(popupMenu, "BASE_MODIFY");
			deleteItem = createMenuItem(popupMenu, "BASE_DEL");
			lockItem = createMenuItem(popupMenu, "BASE_LOCK");
			renewItem = createMenuItem(popupMenu, "INDUSTRIAL_RENEW");
		}
		// Enable rules. For a default item, delete, lock and renew are all disabled. Otherwise
		// lock is enabled, renew is enabled only when there is an end time, and delete is enabled
		// only when the item is unlocked and its status is OVER. Example: an unlocked, non-default
		// item that is not OVER and has an end time gets delete disabled and lock and renew
		// enabled.
		if(KSUtil.isTrue(data.getIsDefault())){
			deleteItem.setEnabled(false);
			lockItem.setEnabled(false);
			renewItem.setEnabled(false);
			lockItem.setText(lang.getText("BASE_UNLOCK"));
		}else{
			if(KSUtil.isTrue(data.getLockStatus())){
				lockItem.setText(lang.getText("BASE_UNLOCK"));
				deleteItem.setEnabled(false);
			}else{
				lockItem.setText(lang.getText("BASE_LOCK"));
				deleteItem.setEnabled(true);
			}
			if(!GcConstant.TicketStatus.OVER.name().equals(data.getStatus())){
				deleteItem.setEnabled(false);
			}
			lockItem.setEnabled(true);
			renewItem.setEnabled(data.getEndTime() != null);
		}
		// The lock item's final caption is decided here from the lock status alone, after the
		// branches above.
		if(KSUtil.isTrue(data.getLockStatus())){
			lockItem.setText(lang.getText("BASE_UNLOCK"));
		}else{
			lockItem.setText(lang.getText("BASE_LOCK"));
		}
		
		return popupMenu;
	}
	
	/**
	 * 创建菜单项
	 * @param codeItem
	 * @param text
	 * @return
	 */
	private MenuItem createMenuItem(Menu codeItem,String text){
		// Every item gets the one shared listener from getMenuListener. The text argument is a
		// language key, not display text.
		MenuItem mi = new MenuItem(codeItem, SWT.PUSH);
		mi.setText(lang.getText(text));
		mi.addSelectionListener(getMenuListener());
		return mi;
	}
	
	/**
	 * 获取弹出菜单项的监听器
	 * @return
	 */
	private SelectionListener getMenuListener(){
		// Built lazily and kept. The listener does nothing when no item is selected, the selected
		// item is disposed, or the item has no form attached under "value".
		if(menuListener == null){
			menuListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(selectedCodeComposite == null 
						|| selectedCodeComposite.isDisposed()){
						return;
					}
					final Gc2BasicCfgForm data = (Gc2BasicCfgForm)selectedCodeComposite.getData("value");
					if(data == null){
						return;
					}
					Widget w = e.widget;
					if(w ==modifyItem){
						if(!isEditable()){
							return;
						}
						// Only one edit dialog is kept. A new one is built from the selected form
						// only when none exists or the previous one has been closed; otherwise the
						// existing dialog is opened again.
						if(editDialog == null || editDialog.isClose()){
							editDialog = new GenerateCodeEdit(getShell(), ctrl,data);
						}
						editDialog.open();
					}else if(w==deleteItem){
						if(KSConfirmDialog.openDelKSConfirm(getShell())){
							// The command passed to the controller has an empty execute, so this
							// window takes no action here when the delete finishes.
							ctrl.deleteCode(data,new KsCommCommandImpl(GenerateCodeShell.this){
								@Override
								public void execute(Object obj) {
								}
							});
						}
					}else if(w==renewItem){
						// The ticket count decides which dialog opens. Example: with 3 tickets,
						// the extension dialog shows 3 and its save renews the item. With 0
						// tickets, the buy dialog shows 0 and its save opens the purchase preview.
						int s = KSUtil.toInt(ctrl.getTicketCount());
						if(s > 0){
							GenerateCodeBuy buyDidlog = new GenerateCodeBuy(
									getShell(),
									lang.getText("BASE_EXTENSION"),
									KSUtil.formatText(lang.getText("BASE_TICKETNUM"),lang.getText("BASE_STYLETICKET"),String.valueOf(s)),
									KSUtil.formatText(lang.getText("BASE_RENEWALS"),lang.getText("BASE_STYLETICKET"),lang.getText("BASE_STYLE")),
									lang.getText("BASE_EXTENSION_BT")){
								public void saveData() {
										// Here the command is built with the buy dialog as its
										// owner, not the window, and its callback closes that
										// dialog once the renewal reports back.
										ctrl.renewCode(data,new KsCommCommandImpl(this){
											@Override
											public void execute(Object obj) {
												close();
											}
										});
								}
							};
							buyDidlog.open();
						}else{
							GenerateCodeBuy buyDidlog = new GenerateCodeBuy(
									getShell(), 
									lang.getText("BASE_BUY"),
									KSUtil.formatText(lang.getText("BASE_TICKETNUM"),lang.getText("BASE_STYLETICKET"),String.valueOf(s)),
									KSUtil.formatMessage(lang.getText("BASE_BUYTICKET"),new String[]{lang.getText("BASE_STYLETICKET")}),
									lang.getText("BASE_BUY")) {
						    	@Override
						    	public void saveData() {
					                MainCtrl.getInstance().openPreview(PreviewKeys.GC_BUY.name(),getShellKs());
						    	}
							};
							buyDidlog.open();
						}
					}else if(w == lockItem){
						// Lock and unlock are both handed to the controller's toggle. The
						// command's execute is empty, so this window does not react to the result
						// here.
						ctrl.toggleLock(data,new KsCommCommandImpl(GenerateCodeShell.this){
							@Override
							public void execute(Object obj) {
							}
						});
					}
				}
			};
		}
		return menuListener;
	}
	
	/**
	 * 判断当前风格券是否可编辑
	 * @return
	 */
	private boolean isEditable(){
		return isAllowed(true);
	}

	/**
	 * 判断当前风格券是否可用
	 * @param isIgnore 是否忽略选中项的判断
	 * @return
	 */
	private boolean isAllowed(boolean isIgnore){
		if(isIgnore){
			return true;
		}
		return true;
	}
	
	/**
	 * 选择风格券项
	 * @param item
	 */
	private void selectCodeItem(Composite item,CLabel nameLabel){
		// Selecting the item that is already selected, or null, does nothing.
		if(item == null || item.equals(selectedCodeComposite)){
			return;
		}
		// The old item gets its background removed and its status colours restored. Its circle is
		// reset only if it is not locked, so lock icons are left in place. This step is skipped
		// when the old item has been disposed, for example after reloadCodes.
		if(selectedCodeComposite != null 
			&& !selectedCodeComposite.isDisposed()){
			selectedCodeComposite.setBackgroundImage(null);
			//更换圆Label的图标为未选中的图标
			Label cLable = (Label)selectedLabel.getData(CONTROL_KEY);
			Gc2BasicCfgForm oldData = (Gc2BasicCfgForm)selectedCodeComposite.getData("value");
			applyColor(selectedCodeComposite, GcConstant.TicketStatus.OVER.name().equals(oldData.getStatus()) ? INACTIVE_COLOR : ACTIVE_COLOR);
			if(!isLocked(selectedCodeComposite)){
				cLable.setImage(skin.getImage("code_circle.png"));
			}
		}
		selectedCodeComposite = item;
		selectedLabel = nameLabel;
		//更换圆Label的图标为已选中的图标
		Label cLable = (Label)nameLabel.getData(CONTROL_KEY);
		// The selected item gets the highlight image and white text; a locked or default item
		// keeps its lock icon instead of the selected circle.
		item.setBackgroundImage(skin.getImage("code_sel.png"));
		applyColor(selectedCodeComposite, "#FFFFFF");
		if(!isLocked(selectedCodeComposite)){
			cLable.setImage(skin.getImage("code_circlesel.png"));
		}
		// Re-running switchPage on the shown page records the new selection on that page and calls
		// its deactivate hook. Before any page has been shown, this step is skipped.
		if(currentComposite != null){
			switchPage(currentComposite);
		}
	}
	/**
	 * 递归应用颜色
	 * @param c
	 * @param color
	 */
	private void applyColor(Control c,String color) {
		// Recurses through composites and sets the foreground only on CLabels; other controls with
		// no children are left as they are. The "first" flag resets at each level. Example: with
		// ACTIVE_COLOR on an item, the action icon is the first CLabel at the top level and turns
		// blue; inside the centre block, the name turns blue and the time turns TEXT_COLOR.
		if (c instanceof Composite) {
			Control[] cl = ((Composite) c).getChildren();
			boolean first = true;
			for (Control ct : cl) {
				if (ct instanceof CLabel) {//只应用CLabel的颜色
					if (ACTIVE_COLOR.equals(color)) {
						ct.setForeground(skin.getHexColor(first ? ACTIVE_COLOR : TEXT_COLOR));
						first = false;
					} else {
						ct.setForeground(skin.getHexColor(color));
					}
				} else {
					applyColor(ct, color);
				}
			}
		}
	}
	/**
	 * 判断当前风格券是否已锁定或是默认的，这样的项不展示小圆圈
	 * @param composite
	 * @return
	 */
	private boolean isLocked(Composite composite){
		// A control with no form attached counts as unlocked.
		Gc2BasicCfgForm data = (Gc2BasicCfgForm)composite.getData("value");
		if(data != null){
			return KSUtil.isTrue(data.getIsDefault()) || KSUtil.isTrue(data.getLockStatus());
		}
		return false;
	}
	
	/**
	 * 设置当前位置文本
	 * @param positions 数组中可能有null数据，则跳过
	 */
	public void setPositionText(String[] positions){
		// Joins the non-null entries with " > ". Example: {null, "GUI"} gives "GUI", and {"A",
		// "B"} gives "A > B".
		StringBuilder posBuilder = new StringBuilder();
		for (int i = 0; i < positions.length; i++) {
			if(positions[i] == null){
				continue;
			}
			if(posBuilder.length() > 0){
				posBuilder.append(" > ");
			}
			posBuilder.append(positions[i]);
		}
		nowPlaceLabel.setText(posBuilder.toString());
	}
	
	/**
	 * 构建右侧部分
	 * @param parent 父类容器
	 */
	private void buildRightPanel(Composite parent) {
		// The StackLayout is created before the toolbar, because the toolbar's selection callback
		// and later switchPage calls place pages through it.
		stackLayout = new StackLayout();
		//上部按钮面板
		KSToolBar menuBar = new KSToolBar(parent){
			@Override
			public void onItemSelected(Composite newComposite) {
				switchPage(newComposite);
			}
		};
		//当前位置面板
		Composite posComposite = new Composite(parent, SWT.NONE);
		Image codeTitleImg = skin.getImage("code_title.png");
		posComposite.setBackgroundImage(codeTitleImg);
		posComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData posGd = new GridData(GridData.FILL_HORIZONTAL);
		// The position bar is exactly as tall as its background image.
		posGd.heightHint = codeTitleImg.getBounds().height;
		posComposite.setLayoutData(posGd);
		GridLayout posLayout = KSUtil.createGridLayout(2);
		posLayout.marginLeft = 15;
		posLayout.marginTop = 11;
		posComposite.setLayout(posLayout);
		CLabel placeText = ProjectGuiUtil.createGridLabel(posComposite, lang.getText("CODE_NOWPLACE") + "：");
		((GridData)placeText.getLayoutData()).grabExcessHorizontalSpace = false;
		nowPlaceLabel = ProjectGuiUtil.createLabel(posComposite, "");
		nowPlaceLabel.setForeground(skin.getHexColor("#727070"));
		nowPlaceLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		//内容部分
		contentComposite = new Composite(parent,SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentComposite.setLayout(stackLayout);
		// addItem returns the toolbar item composite. switchPage reads the page class from its
		// CLASS_KEY data and the page container from its CONTROL_KEY data.
		final Composite getCodeComposite = menuBar.addItem("CODE_GETCODE",
				"images/icons/code_getcode.png",contentComposite,GenerateCodeGetCode.class);//添加获取代码（默认打开）
		// Slot 0 is a placeholder that switchPage fills with the selected item's name.
		getCodeComposite.setData(CUR_POSITION_KEY, new String[]{"", lang.getText("CODE_GETCODE")});
		
		// Attached to every toolbar item except "get code". When isEditable reports false, it
		// sends a MouseDown and MouseUp to the "get code" item, which switches the view back to
		// that page.
		SWTUtil.MouseClickListener lister = new SWTUtil.MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				//不可编辑时切回获取代码页
				if(!isEditable()){
					getCodeComposite.notifyListeners(SWT.MouseDown, null);
					getCodeComposite.notifyListeners(SWT.MouseUp, null);
				}
			}
		};
		
		Composite guiSetComposite = menuBar.addItem("CODE_GUISET", "images/icons/code_guiset.png",contentComposite,GenerateCodeGuiSet.class);//添加GUI设置
		guiSetComposite.setData(CUR_POSITION_KEY, new String[]{"", lang.getText("CODE_GUISET")});
		// The listener is added recursively because a click on an inner icon or label does not
		// reach the item composite itself.
		addListenerRecursive(guiSetComposite, lister);
		
		Composite chatWindowComposite = menuBar.addItem("BAR_CHATWINDOW", "images/icons/code_window.png",contentComposite,GenerateCodechatWindow.class);//添加聊天窗口
		chatWindowComposite.setData(CUR_POSITION_KEY, new String[]{"", lang.getText("BAR_CHATWINDOW")});
		
		// The three popup items below are added with a null container argument, and they get the
		// same listener.
		addListenerRecursive(chatWindowComposite, lister);
		
		//邀请设置
		addListenerRecursive(menuBar.addPopupItem("BAR_INVITEDSET", "images/icons/code_inviteset.png", null, GenerateCodeInviteSet.class,true), lister);
    	//客服中心
		addListenerRecursive(menuBar.addPopupItem("CODE_CALLINGCENTER", "code_center.png", null, GenerateCodeCustomerService.class,true), lister);
    	//参数设置
		addListenerRecursive(menuBar.addPopupItem("CODE_PARAMETERSET", "images/icons/code_parameterset.png", null, GenerateCodeParameter.class,true), lister);
		//右侧第一次自动点击“获取代码”菜单
	    KSUtil.fireEvent(getCodeComposite,SWT.MouseDown);
	}
	
	/**
	 * Adds the listener to the composite and to every descendant, recursing only into composites.
	 */
	private void addListenerRecursive(Composite composite,MouseListener listener){
		composite.addMouseListener(listener);
		Control[] arrControl = composite.getChildren();
		for (Control control : arrControl) {
			if(control instanceof Composite){
				addListenerRecursive((Composite) control, listener);
			}else{
				control.addMouseListener(listener);
			}
		}
	}
	
	/**
     * 切换页面
     * @param fromComposite  将要切换到页面
     */
	public void switchPage(final Composite fromComposite) {
		
		// Two paths. An item with no page container is handled as a dialog: its class is built
		// with a Shell constructor, cast to GenerateCodePopup, given this window and the
		// controller, and opened. Any Throwable is printed, and the stack is left unchanged. An
		// item with a container has its page built lazily and brought to the top of the stack.
		if(fromComposite == null){
			return;
		}
		//根据CLASS_KEY属性，判断层次
		Class A_CZ = (Class)fromComposite.getData(CLASS_KEY);
		//具体界面
		final Composite D_CZ = (Composite)fromComposite.getData(CONTROL_KEY);
		
		//如果实例属性为空，说明不是容器类型，直接走业务
		if(D_CZ == null){
			try {
				if(A_CZ != null && isAllowed(false)){
					GenerateCodePopup popDialog = (GenerateCodePopup) A_CZ.getConstructor(Shell.class).newInstance(getShell());  
					popDialog.setCurCodeShell(this).setCurCtrl(ctrl);
					popDialog.open();
				}
			} catch (Throwable e) {
				PrintInfoUtil.printException(e);
			} 
			return;
		}
		//如果没有子控件，说明不是已经初始化过的，直接初始化
		Control[] cs = D_CZ.getChildren();
		// A container with no children has not been built yet. The page class needs a constructor
		// that takes a Composite. If reflection fails, the error is printed and the empty
		// container is still shown.
		if(cs == null || cs.length == 0){
			//初始化页面对象
			try {
				Object o = A_CZ.getConstructor(Composite.class).newInstance(D_CZ);	
				D_CZ.setData(VALUE_KEY, o);
				//获取代码页面需要额外设置当前Shell
				if(o instanceof GenerateCodeGetCode){
					((GenerateCodeGetCode)o).setCodeShell(this);
				}
				D_CZ.layout();
			} catch (Exception e) {
				PrintInfoUtil.printException(e);
			}
		}
		//显示当前切换页的位置（包括当前选中的风格券名称）
		if(selectedCodeComposite != null && !selectedCodeComposite.isDisposed()){
			// The String array is changed in place, so the item's stored array keeps the last
			// selected name.
			String[] curPos = (String[])fromComposite.getData(CUR_POSITION_KEY);
			if(curPos != null){
				Gc2BasicCfgForm oldData = (Gc2BasicCfgForm)selectedCodeComposite.getData("value");
				curPos[0] = oldData.getCodeName();
				setPositionText(curPos);
			}
		}
		
		//激活当前显示的ContentComposite
		Object curSelected = D_CZ.getData("curSelected");
		if(curSelected == null){
			D_CZ.setData("curSelected", selectedCodeComposite);
			activatePage(D_CZ);
		}else{
			if(currentComposite == fromComposite && curSelected == selectedCodeComposite){
				return;
			}else if(curSelected != selectedCodeComposite){
				D_CZ.setData("curSelected", selectedCodeComposite);
				deactivatePage(D_CZ);
			}
		}
		
		// currentComposite is updated only after the page is on top, so selectCodeItem always
		// re-targets the last page that was actually shown.
		stackLayout.topControl = D_CZ;
		contentComposite.layout();
		currentComposite = fromComposite;
		
	}
	
	/**
	 * 绑定添加按钮事件
	 */
	private void bindAddButton(){
		// Mouse-down shows the pressed image. On a click, at least one ticket opens the edit
		// dialog with null data for a new item, reusing an open dialog if there is one. With no
		// tickets, a buy dialog shows the count, 0, and its save opens the purchase preview.
		SWTUtil.MouseClickListener lis = new SWTUtil.MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				if(e.getSource() == addButton){
					addButton.setBackground(skin.getImage("code_adddown.png"));
				}
			}
			@Override
			public void onClick(MouseEvent e) {
				if(e.widget == addButton){
					int s = KSUtil.toInt(ctrl.getTicketCount());
					PrintInfoUtil.printInfo("当前风格券数量:" + s);
					if(KSUtil.toInt(ctrl.getTicketCount()) > 0){
						if(editDialog == null || editDialog.isClose()){
							editDialog = new GenerateCodeEdit(getShell(), ctrl,null);
						}
						editDialog.open();
					}else{
						new GenerateCodeBuy(
								getShell(), 
								lang.getText("BASE_BUY"),
								KSUtil.formatText(lang.getText("BASE_TICKETNUM"),lang.getText("BASE_STYLETICKET"),String.valueOf(s)),
								lang.getText("CODE_BUY"),
								lang.getText("BASE_BUY")) {
					    	@Override
					    	public void saveData() {
				                        MainCtrl.getInstance().openPreview(PreviewKeys.GC_BUY.name(),getShellKs());
					    	}
						}.open();
			}
		}
	  }
	  };
	  addButton.addMouseListener(lis);
	  // Hover swaps between the normal image and the hover image.
	  MouseTrackAdapter m = new MouseTrackAdapter() {
		public void mouseEnter(MouseEvent e) {
			if(e.getSource() == addButton){
				addButton.setBackground(skin.getImage("code_addenter.png"));
			}
		}
		public void mouseExit(MouseEvent e) {
			if(e.getSource() == addButton){
				addButton.setBackground(skin.getImage("code_add.png"));
			}
		}
	  };
	  addButton.addMouseTrackListener(m);
  }
	
	/**
	 * 让页面隐藏，以便有机会设置高级页面隐藏时做的事情
	 */
	private void deactivatePage(Composite D_CZ){
		// Looks for the page object first on the container and then on each direct child that is
		// not disposed, calling deactivate on any SetData it finds. Containers without such an
		// object are skipped.
		if(D_CZ!=null && !D_CZ.isDisposed()){
			//获取页面对象
			Object dataObj = D_CZ.getData(VALUE_KEY);
			if(dataObj!=null && dataObj instanceof SetData){
				((SetData)dataObj).deactivate();
			}else{
				//再取一次D_CZ的子控件值
				Control[] cs = D_CZ.getChildren();
				if(cs != null && cs.length > 0){
					for (Control control : cs) {
						if(!control.isDisposed()){
							dataObj = control.getData(VALUE_KEY);
							if(dataObj!=null && dataObj instanceof SetData){
								((SetData)dataObj).deactivate();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 让页面显示，以便有机会设置高级页面显示时做的事情
	 */
	private void activatePage(Composite D_CZ){
		// Mirrors deactivatePage: the SetData on the container, or else on its direct children,
		// gets activate.
		if(D_CZ!=null && !D_CZ.isDisposed()){
			//获取页面对象
			Object dataObj = D_CZ.getData(VALUE_KEY);
			if(dataObj!=null && dataObj instanceof SetData){
				((SetData)dataObj).activate();
			}else{
				//再取一次D_CZ的子控件值
				Control[] cs = D_CZ.getChildren();
				if(cs != null && cs.length > 0){
					for (Control control : cs) {
						if(!control.isDisposed()){
							dataObj = control.getData(VALUE_KEY);
							if(dataObj!=null && dataObj instanceof SetData){
								((SetData)dataObj).activate();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 设置风格券列表
	 * @param codeList
	 */
	public void setCodeList(List<Gc2BasicCfgForm> codeList){
		// A null list returns at once and leaves the current items as they are. An empty list adds
		// nothing and does not change the selection.
		if(codeList == null){
			return;
		}
		Composite defaultComposite = null;
		for (Gc2BasicCfgForm data : codeList) {
			PrintInfoUtil.printInfo(data.getCodeName() + "  " + data);
			Composite item = createCodeItem(listContainer, data);
			// The form is attached after the item is built; its listeners and the popup menu read
			// "value" only when they fire.
			item.setData("value", data);
			if(defaultComposite == null){
				defaultComposite = item;
			}
			item.setBackgroundMode(SWT.INHERIT_FORCE);
			// Default and locked items get the lock icon through the CONTROL_KEY chain;
			// selectCodeItem and isLocked keep it in place afterwards.
			if(KSUtil.isTrue(data.getIsDefault()) || KSUtil.isTrue(data.getLockStatus())){
				Label sepLabel = (Label)((CLabel)item.getData(CONTROL_KEY)).getData(CONTROL_KEY);
				sepLabel.setImage(skin.getImage("base_lock.png"));
			}
		}
		// Selecting the first item also switches the current page to it, which can call that
		// page's activate hook.
		if(defaultComposite != null){
			selectCodeItem(defaultComposite, (CLabel)defaultComposite.getData(CONTROL_KEY));//默认选中第一项
		}
		//更新滚动条
		listContainer.layout();
		scrollComposite.updateScroll();
	}

	/**
	 * Forwards the window's activation to the controller; ctrl must have been set first.
	 */
	@Override
	public void activate() {
		ctrl.onActivate();
	}

	/**
	 * Called when the window is deactivated and when the source combo changes to a new index.
	 */
	@Override
	public void deactivate() {
		ctrl.onDeactivate();
	}
	
	/**
	 * 刷新风格券列表
	 * @param codeList
	 */
	public void reloadCodes(List<Gc2BasicCfgForm> codeList){
		// Every old item is disposed before the rebuild, which leaves selectedCodeComposite
		// pointing at a disposed control; selectCodeItem then skips restyling it. A null list
		// leaves the list empty.
		Control[] controls = listContainer.getChildren();
		for (Control control : controls) {
			if(control == null || control.isDisposed()){
				continue;
			}
			control.dispose();
		}
		setCodeList(codeList);
	}

	@Override
	public String getTitleKey() {
		return null;
	}

	@Override
	public boolean allowClose() {
		return true;
	}
	
	/**
	 * 更新指定项的展示信息
	 * @param composite 指定项
	 */
	public void updateItemView(Composite composite){
		// A null argument means the selected item. The method stops quietly if the item, its name
		// label or its form is missing or disposed.
		if(composite == null){
			composite =  selectedCodeComposite;
		}
		if(composite == null || composite.isDisposed()){
			return;
		}
		CLabel nameLabel = (CLabel)composite.getData(CONTROL_KEY);
		if(nameLabel == null || nameLabel.isDisposed()){
			return;
		}
		Gc2BasicCfgForm data = (Gc2BasicCfgForm)composite.getData("value");
		if(data == null){
			return;
		}
		boolean isLocked = KSUtil.isTrue(data.getIsDefault()) || KSUtil.isTrue(data.getLockStatus());
		Label lbl = (Label)nameLabel.getData(CONTROL_KEY);
		// Icon choice: a default or locked item shows the lock icon; otherwise the selected item
		// shows the selected circle and any other item shows the plain circle.
		lbl.setImage(skin.getImage(isLocked ? "base_lock.png" :  (composite == selectedCodeComposite ? "code_circlesel.png" : "code_circle.png")));
		nameLabel.setText(data.getCodeName());
		boolean isOver = GcConstant.TicketStatus.OVER.name().equals(data.getStatus());
		// Relies on the time label being the second child of the name label's parent, as
		// createCodeItem creates it.
		CLabel timeLabel = (CLabel)nameLabel.getParent().getChildren()[1];
		if(!isOver){
			Date endTime = data.getEndTime();
			timeLabel.setText(lang.getText("VERSIONS_ENDTIME") + ":" +((KSUtil.isTrue(data.getIsDefault()) || endTime == null) ? lang.getText("BASE_CANUSERFOREVER") : KSUtil.formatDate(endTime)));
		}else{
			timeLabel.setText(lang.getText("BASE_OVERRENEW"));
		}
		// The selected item is painted white; other items use grey when OVER and the active
		// colours otherwise.
		applyColor(composite, composite == selectedCodeComposite ? "#FFFFFF" : (isOver ? INACTIVE_COLOR : ACTIVE_COLOR));
		nameLabel.getParent().layout();
		composite.layout();
	}
	
	/**
	 * 刷新指定的风格券项
	 * @param data 数据对象，如果传null,则刷新当前选中的风格券（如果有的话）
	 */
	public void refreshCodeItem(Gc2BasicCfgForm data) {
		//查找item的Composite
		Composite itemComposite = null;
		// The item is found by identity of the form object, so an equal but different form object
		// matches nothing and no item is refreshed.
		if(data != null){
			Control[] controls = listContainer.getChildren();
			for (Control control : controls) {
				if(control instanceof Composite && control.getData("value") == data){
					itemComposite = (Composite)control;
					break;
				}
			}
		}else{
			itemComposite = selectedCodeComposite;
		}
		
		if(itemComposite == null){
			return;
		}
		updateItemView(itemComposite);
	}
	
	/**
	 * 获取当前选中的客户端来源站ID
	 * @return
	 */
	public Integer getSelectedSourceId(){
		// Returns null when nothing is selected, where SWT gives index -1, or when the data stored
		// under the index string, such as "2", is not an Integer; the cast failure is printed.
		int selIdx = sourceCombo.getSelectionIndex();
		Integer sourceId = null;
		try {
			if(selIdx >= 0){
				sourceId = (Integer)sourceCombo.getData(selIdx + "");
			}
		} catch (Exception e) {
			PrintInfoUtil.printException(e);
		}
		return sourceId;
	}
	
	public Combo getSourceCombo(){
		return this.sourceCombo;
	}
	
	/**
	 * The controller is also stored in the Shell's data under CTRL_TAG. It must be set before any
	 * menu action, the add button or a popup dialog runs, since they all call it.
	 */
	public void setCtrl(GenerateCodeCtrl ctrl) {
		this.ctrl = ctrl;
		getShell().setData(CTRL_TAG, this.ctrl);
	}

	/**
	 * 返回选中的风格券对象
	 * @return
	 */
	public Composite getSelectedCodeComposite(){
		return this.selectedCodeComposite;
	}

	public CLabel getAddButton() {
		return addButton;
	}
	
	/**
	 * 启用添加按钮
	 */
	public void enableAddButton(){
	    // Resets the normal image and white text together with the enabled state.
	    addButton.setEnabled(true);
	    addButton.setBackground(skin.getImage("code_add.png"));
	    addButton.setForeground(skin.getHexColor("#FFFFFF"));
	}
	
	/**
	 * 禁用添加按钮
	 */
	public void disableAddButton(){
	    // Uses the same image and text colour as enableAddButton; only the enabled state differs.
	    addButton.setEnabled(false);
	    addButton.setBackground(skin.getImage("code_add.png"));
	    addButton.setForeground(skin.getHexColor("#FFFFFF"));
	}
}
