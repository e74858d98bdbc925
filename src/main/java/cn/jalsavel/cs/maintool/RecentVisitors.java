/*
 * Shows recent visitors as a tree of colleague nodes with visitor children on the left, and three
 * tabs on the right (dialog record, visit track, browsing info) whose panels load data for the
 * selected visitor. The query bar supplies a source site id and a time range, which queryVisitors
 * passes to the RecentVisitorsCtrl set through setController; fillTree rebuilds the tree from maps
 * of colleagues and visitors. Tree clicks, tree selection and tab clicks all go through
 * showTabContent, which reads the selected item's stored form and asks the controller to load the
 * active tab. The last selected colleague and visitor ids are shared state: they yield a
 * notChangeVisitor flag for each load and let a rebuilt tree reselect the same visitor.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.RecentVisitorsCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.VisitorHistoryDialogRecord;
import cn.jalsavel.main.history.VisitorHistoryInfo;
import cn.jalsavel.main.history.VisitorHistoryTrack;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.impl.LocalDBServiceImpl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 最近访客
 */
public class RecentVisitors extends KSFrame2015{
	/**
	 * Assigned only through setController; queryVisitors, reloadQuery and openVisitorCard use it
	 * without a null check, while reload and showTabContent check it.
	 */
	private RecentVisitorsCtrl				controller;
	//页签dataKey
	protected String        dataKey      					= "com";
	/**
	 * Overwritten in the constructor from whether the AF_RO_REC service is present; it picks the
	 * window title and, in createTabBar, whether the red notice and open-now link are added.
	 */
	private boolean 						recordEnabled 		= true;

	//树
	private Tree                visitorTree;
	/**
	 * Loaded in createTreePanel: the online image marks colleague nodes, and visitor nodes get the
	 * first or repeat image depending on their total visit count.
	 */
	private Image onlineImage, firstAccessImage, repeatAccessImage;

	/**
	 * Compared in showTabContent with the currently selected colleague; it is shared by all three
	 * tabs, so selecting a visitor under another colleague makes every tab reload.
	 */
	private Integer 	        lastColleagueId; 		//上一个选中的客服Id
	/**
	 * Used by addCustomerItem to find and reselect the same visitor when the tree is rebuilt.
	 */
	private String 		        lastSelectedVisitorId;	//上一个选中的客户Id
	/**
	 * Each tab keeps its own last visitor id, so a tab that has not yet shown the current visitor
	 * still gets notChangeVisitor false; setting one to null forces that tab to reload.
	 */
	private String 		        lastRecordVisitorId;	//上一个选中的对话记录客户Id
	private String 		        lastTrackVisitorId;		//上一个选中的访问轨迹客户Id
	private String 		        lastInfoVisitorId;		//上一个选中的浏览信息客户Id

	/**
	 * Also the parent passed to createTip when the query range crosses a season.
	 */
	private CSashForm 		sashForm;				//可调整宽度的容器
	private Combo 			sourceSiteCombo; 		//来源网站下拉框
	private CDateTime 		startTime;				//开始时间
	private CDateTime 		endTime;				//结束时间
	private KSArrowBtn 		queryBtn;				//查询按扭

	//页签
	private CLabel 			recordTab;				//对话记录页签
	private CLabel 			trackTab;				//访问轨迹页签
	private CLabel 			infoTab;				//浏览信息页签
	
	//内容容器
	private StackLayout		contentLayout;		
	/**
	 * Holds one child Composite per tab; showTabContent switches contentLayout.topControl among
	 * them.
	 */
	private Composite		contentComposite;		
	/**
	 * The highlighted tab; hover handlers leave its image alone and the tree listeners reload this
	 * tab when the selection changes.
	 */
	private CLabel 			selectedTab;			//当前选中的页签
	
	//页签对应内容面板
	private VisitorHistoryTrack 		trackPanel;				//访问轨迹面板
	private VisitorHistoryInfo 		infoPanel;				//浏览信息面板
	private VisitorHistoryDialogRecord 	recordPanel;				//对话记录面板
	
	//存放每个客服下的客户容器
	private Map<Integer, TreeItem> 			treeItemsByCustomer;
	
	/**
	 * Built on the parent's shell rather than the parent itself; recordEnabled is set before
	 * initWindow so the title choice below can use it.
	 */
	public RecentVisitors(Composite parent){
		super(parent.getShell(), SWT.NONE);
		this.recordEnabled = LocalSourceCtrl.getInstance().getMemoryService().hasService(IncrementServices.AF_RO_REC.name());
		titleCentered = true;
		if(recordEnabled){
			initWindow(Messages.dl_recentvisitors);
		}else{
			initWindow(Messages.dl_recentvisitors_noadd);
		}
		
	}
	
	/**
	 * Lays out the drag strip, query bar and a sash with the tree on the left and the tabs on the
	 * right; the order matters because createTabBar ends in showTabContent, which needs queryBtn,
	 * sourceSiteCombo, the time widgets and visitorTree to exist already.
	 */
	@Override
	public void createBody(Composite panel) {
		//实始化顶部拖动区域
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		//查询条件
		Composite queryComp = new Composite(panel, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 61;
		queryComp.setLayoutData(gridData);
		queryComp.setLayout(frameUtil.createGridLayout(1));
		queryComp.setBackgroundImage(swtResources.getImage(R.colleage_toolbar));
		queryComp.setBackgroundMode(SWT.INHERIT_FORCE );

		// Must come before createTabBar, since showTabContent calls queryBtn.setFocus and
		// getSourceSiteId on the widgets made here.
		createQueryBar(queryComp);

		//------可调整宽度的容器－－－－－
		sashForm = new CSashForm(panel, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		sashForm.setBackground(swtResources.getColor(R.color_blue6c));


		//左边树
		Composite leftComp = new Composite(sashForm, SWT.NONE);
		leftComp.setLayout(frameUtil.createGridLayout(1));
		leftComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftComp.setBackground(swtResources.getColor(R.color_white));
		leftComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		createTreePanel(leftComp);

		//右边Tab容器
		Composite rightComp = new Composite(sashForm, SWT.NONE);
		rightComp.setLayout(frameUtil.createGridLayout(1));
		rightComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		createTabBar(rightComp);
		
		//设置容器比例
		sashForm.setFixedSizes(new int[]{250,-1});
		sashForm.setSashWidth(1);
		sashForm.setBackground(swtResources.getColor(R.color_blueb2));

		//关闭、最小化按钮
		addTwoButtons(panel, null, null);
		
		// Runs last because the listeners attach to visitorTree, created in createTreePanel.
		bindTreeListeners();
	}

	/**
	 * 查询条件栏
	 * 
	 * @param panel
	 */
	public void createQueryBar(Composite panel){
		Composite queryComp = new Composite(panel, SWT.NONE);
		queryComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL, GridData.CENTER, true, true));
		queryComp.setLayout(new GridLayout(13, false));
		frameUtil.createSpacer(queryComp);

		//来源网站
		projectGuiUtil.createRightLabel(queryComp, Messages.mysetup_source_site + "：");
		sourceSiteCombo = frameUtil.createSiteCombo(queryComp);

		//时间段
		frameUtil.createSpacer(queryComp);

		projectGuiUtil.createLabel(queryComp, SWT.NONE, Messages.base_time + "：");
		// The default range is one day, from 00:00:00 to 23:59:59 of the date KSUtil.getDate(0)
		// returns.
		startTime = projectGuiUtil.createTime(queryComp, KSUtil.getDate(0) + " 00:00:00");
		projectGuiUtil.createLabel(queryComp, SWT.NONE, Messages.base_to);
		endTime = projectGuiUtil.createTime(queryComp, KSUtil.getDate(0) + " 23:59:59");
		frameUtil.createSpacer(queryComp);
		frameUtil.createSpacer(queryComp);

		//查询按钮
		queryBtn = new KSArrowBtn(queryComp, SWT.NONE);
		queryBtn.setLabel(Messages.base_query);
		// Each click of the query button reruns queryVisitors with the current site and time
		// range.
		queryBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			public void handleEvent(Event event) {
				queryVisitors();
			}
		});
	}
	
	/**
	 * 根据条件重新查询数据
	 */
	public void queryVisitors(){
		// Prepares the local database for this window and resets the malformed flag before each
		// query.
		controller.prepareDatabase(RecentVisitors.class, false);
		LocalDBServiceImpl.dbMalformed = false;
		queryBtn.setFocus();
		Date startTimeDate = startTime.getSelection();
		Date endTimeDate = endTime.getSelection();
		//判断季度
		if(controller.memoryService.hasService(IncrementServices.HISTORYSEASON.name()) 
				&& !myDao.getSeason(startTimeDate).equals(myDao.getSeason(endTimeDate))){
			// With the HISTORYSEASON service, a range whose start and end fall in different
			// seasons per myDao.getSeason is refused with a tip and no query runs.
			createTip(sashForm, "请查看一个季度内的数据");
			return;
		}
		myDao.setHistoryQueryDateTime(startTimeDate, endTimeDate);
		// The site id is null when nothing is selected in the combo; times are passed as timestamp
		// strings.
		controller.scheduleRecentQuery(getShell(), getSourceSiteId(), KSUtil.dateToTimestampString(startTimeDate), KSUtil.dateToTimestampString(endTimeDate));
	}
	
	public void reload(){
		// Safe to call before a controller is set; it then does nothing.
		if(controller != null){
			controller.rerunRecentQuery();
		}
	}
	
	/**
	 * 初始化树
	 * 
	 * @param panel
	 */
	public void createTreePanel(Composite panel){
		Composite visitorComp = new Composite(panel, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 31;
		visitorComp.setLayoutData(gridData);
		visitorComp.setBackgroundImage(swtResources.getImage(R.colleage_right));
		visitorComp.setBackgroundMode(SWT.INHERIT_FORCE );
		visitorComp.setLayout(new GridLayout(1, false));
		Label tipLabel = projectGuiUtil.createLabel(visitorComp, SWT.NONE, Messages.dl_listing);
		tipLabel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
		onlineImage = swtResources.getImage(R.status_dlOnline);
		firstAccessImage = swtResources.getImage(R.DL_OLD_ACCESSFIRST);
		repeatAccessImage = swtResources.getImage(R.DL_OLD_ACCESSREPEAT);
		// Single selection means getSelectedItem's first element is the only selected item.
		visitorTree = projectGuiUtil.createTree(panel, SWT.SINGLE | SWT.FULL_SELECTION);
		visitorTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		
	}
	
	/**
	 * 初始化Tab
	 * 
	 * @param panel
	 */
	public void createTabBar(Composite panel){
		Composite tabComp = new Composite(panel, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 31;
		tabComp.setLayoutData(gridData);
		
		// Five columns fit the three tabs plus the notice label and open-now link added when
		// recordEnabled is false.
		GridLayout gridLayout = frameUtil.createGridLayout(5);
		gridLayout.horizontalSpacing = 5;
		tabComp.setLayout(gridLayout);
		tabComp.setBackgroundImage(swtResources.getImage(R.recent_newbak));
		tabComp.setBackgroundMode(SWT.INHERIT_FORCE );
		
		contentLayout = new StackLayout();
		contentComposite = new Composite(panel, SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentComposite.setLayout(contentLayout);
		
		//对话记录
		recordTab = createTab(tabComp,Messages.dialog_record, contentComposite);
		//访问轨迹
		trackTab = createTab(tabComp,Messages.visitor_track, contentComposite);
		//浏览信息
		infoTab = createTab(tabComp,Messages.visitor_info, contentComposite);
		if(!recordEnabled){
			Label tipLabel = projectGuiUtil.createLabel(tabComp, SWT.NONE);
			tipLabel.setText(Messages.dl_recentvisitors_noadd_desc);
			tipLabel.setForeground(swtResources.getColor(R.color_red));
			projectGuiUtil.createLabelLink(tabComp,Messages.base_opennow).addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					MainCtrl.getInstance().openBusinessLink(getShell(), IncrementServices.AF_RO_REC.name());
				}
			});
			
		}
		// Starts on the dialog record tab; showTabContent creates the record panel on this first
		// call.
		selectTab(recordTab);
		showTabContent(recordTab);
	}
	
	/**
	 * 创建tab
	 * 
	 * @param tabComp
	 * @param tabText
	 * @return
	 */
	private CLabel createTab(Composite tabComp, String tabText, Composite contentComposite) {
		return createTabLabel(tabComp, tabText, contentComposite, null);
	}
	
	/**
	 * The tab shows a pressed image on mouse down and is selected and loaded on click; hover swaps
	 * images only for tabs other than selectedTab. When contentComposite is non-null, a FillLayout
	 * child is created there and stored on the tab under dataKey.
	 */
	private CLabel createTabLabel(Composite tabComp, String tabText, Composite contentComposite, Class<?> tabPanelClass) {
		final CLabel tab = projectGuiUtil.createCLabel(tabComp, SWT.CENTER, tabText);
		GridData gd = new GridData(SWT.FILL, SWT.BOTTOM, false, true);
		gd.widthHint = 105;
		gd.heightHint = 28;
		tab.setLayoutData(gd);
		tab.setBackground(swtResources.getImage(R.recent_dialog));
		tab.addMouseListener(new MouseClickListener() {
			public void mouseDown(MouseEvent e) {
				tab.setBackground(swtResources.getImage(R.recent_dialogsel));
			}

			public void mouseClick(MouseEvent e) {
				selectTab(tab);
				showTabContent(tab);
			}
		});
		tab.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				if (!tab.equals(selectedTab)) {
					tab.setBackground(swtResources.getImage(R.recent_dialogenter));
				}
			}

			public void mouseExit(MouseEvent e) {
				if (!tab.equals(selectedTab)) {
					tab.setBackground(swtResources.getImage(R.recent_dialog));
				}
			}
		});
		
		if (contentComposite != null) {
			Composite content = new Composite(contentComposite, SWT.NONE);
			content.setLayout(new FillLayout());
			tab.setData(dataKey, content);
		}
		return tab;
	}
	
	/**
	 * 选中tab
	 * 
	 * @param tab
	 */
	private void selectTab(CLabel tab) {
		// Does nothing for null or the tab already selected; otherwise restores the old tab's
		// normal image, unless it is disposed, and highlights the new one.
		if (tab == null  || tab.equals(selectedTab)) {
			return;
		}
		if (selectedTab != null && !selectedTab.isDisposed()) {
			selectedTab.setBackground(swtResources.getImage(R.recent_dialog));
		}
		selectedTab = tab;
		selectedTab.setBackground(swtResources.getImage(R.recent_dialogsel));
	}
	
	/**
	 * 加载Tab内容
	 * 
	 * @param tab
	 */
	private void showTabContent(CLabel tab) {
		// Each call reads the current selection again; for a colleague node the visitor-level
		// values come back null, and only the record branch skips loading then.
		if(tab == null) return;
		queryBtn.setFocus();
		
		Composite content = (Composite)tab.getData(dataKey);
		Long recId = getSelectedRecId();
		Integer bsSiteId = getSelectedColleagueId();
		String bsVisitorId = getSelectedVisitorId();
		Integer ncSiteId = getSourceSiteId();
		boolean notChangeVisitor = false;
		// This local shadows the field, so this.startTime refers to the date widget.
		String startTime = KSUtil.dateToTimestampString(this.startTime.getSelection());
		String endTime = KSUtil.dateToTimestampString(this.endTime.getSelection());
		
		if(tab == recordTab){
			//对话记录
			if(recordPanel == null){
				// Each panel is created lazily on the first visit to its tab and starts with the
				// no-record page.
				recordPanel = new VisitorHistoryDialogRecord(content, SWT.NONE, true);
				recordPanel.showNoRecordHtml(true, true, true);
				content.layout();
			}
			
			TreeItem ti = getSelectedItem();
			OcHdVisitorInfoForm hdVisitor = null;
			if(ti != null && !ti.isDisposed()){
				Object obj = ti.getData(KS.VALUE);
				if(obj instanceof OcHdVisitorInfoForm){
					hdVisitor = (OcHdVisitorInfoForm)obj;
				}
			}
			
			// True only when the colleague id is non-null, the visitor id non-empty and both equal
			// the last ones shown on this tab; e.g. clicking visitor v1 under colleague 7 twice
			// gives false, then true.
			notChangeVisitor = (bsSiteId != null && KSUtil.isNotEmpty(bsVisitorId) && 
					bsSiteId.equals(lastColleagueId) && bsVisitorId.equals(lastRecordVisitorId));
			if(controller != null && hdVisitor != null){
				// History is loaded only if the month of the visitor's current enter time is kept
				// for its site; otherwise the panel is cleared with an empty URL.
				if(controller.memoryService.isHistoryMonthKept(hdVisitor.getSiteId(), KSUtil.getYearAndMonth(hdVisitor.getCurEnterTime()))){
					controller.loadVisitorChatHistory(getShell(), hdVisitor, ncSiteId, bsSiteId, bsVisitorId, notChangeVisitor, startTime, endTime);
				}else{
					clearRecordPanel("");
				}
			}
			// Updated even when nothing was loaded, so the next comparison uses this visitor.
			lastRecordVisitorId = bsVisitorId;
		}else if(tab == trackTab){
			//访问轨迹
			if(trackPanel == null){
				PrintInfoUtil.print("----------访问轨迹-------: " + trackPanel);
				// Unlike the record tab, track and info loads run whenever a controller is set,
				// even with null ids.
				trackPanel = new VisitorHistoryTrack(content, SWT.NONE);
				trackPanel.showNoRecordHtml(true, true, true);
				content.layout();				
			}
			
			notChangeVisitor = (bsSiteId != null && KSUtil.isNotEmpty(bsVisitorId) && 
					bsSiteId.equals(lastColleagueId) && bsVisitorId.equals(lastTrackVisitorId));
			
			if(controller != null){
				controller.loadVisitorTrack(getShell(), recId, bsSiteId, bsVisitorId, notChangeVisitor, ncSiteId, startTime, endTime);
			}
			lastTrackVisitorId = bsVisitorId;
		}else if(tab == infoTab){
			//浏览信息
			if(infoPanel == null){
				infoPanel = new VisitorHistoryInfo(content, SWT.NONE, false, true);
				infoPanel.showNoRecordHtml(true, true, true);
				content.layout();
			}
			
			notChangeVisitor = (bsSiteId != null && KSUtil.isNotEmpty(bsVisitorId) && 
					bsSiteId.equals(lastColleagueId) && bsVisitorId.equals(lastInfoVisitorId));
			if(controller != null){
				controller.loadVisitorHistoryInfo(getShell(), recId, bsSiteId, bsVisitorId, notChangeVisitor, ncSiteId, startTime, endTime, infoPanel);
			}
			lastInfoVisitorId = bsVisitorId;
		}
		
		// Recorded after any branch, including when tab matches none of the three tabs.
		lastColleagueId = bsSiteId;
		lastSelectedVisitorId = bsVisitorId;
		// Raising the content and laying out again is what makes the chosen tab's panel visible.
		contentLayout.topControl = content;
		contentComposite.layout();
	}
	
	/**
	 * 注册树的监听事件
	 */
	public void bindTreeListeners(){
		//树节点选中事件
		visitorTree.addMouseListener(new MouseClickListener(){
			public void mouseDown(MouseEvent event){
				showTabContent(selectedTab);
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				openVisitorCard();
			}
			
		});
		
		// One click can reach showTabContent through both this and mouseDown; once the first call
		// stores the last ids, a second call with the same selection passes notChangeVisitor true.
		visitorTree.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				showTabContent(selectedTab);
			}
		});
		
		//树节点颜色
		visitorTree.addListener(SWT.EraseItem, new Listener() {
			// For each row being erased: the hot (hover) state is cleared, unselected rows keep
			// default drawing, and a selected row is filled across the full client width.
			final Color fg = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			final Color bg = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);

			public void handleEvent(Event event) {
				event.detail &= ~SWT.HOT;
				//只绘制选中行
				if ((event.detail & SWT.SELECTED) == 0) {
					return;
				}

				int clientWidth = visitorTree.getClientArea().width;
				GC gc = event.gc;
				Color oldForeground = ResourceUiInterface.swtResources.getColor(R.color_white);
				Color oldBackground = gc.getBackground();
				gc.setForeground(fg);
				gc.setBackground(bg);
				int rectWidth = clientWidth;
				gc.fillGradientRectangle(0, event.y, rectWidth, event.height, false);
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				// Clearing SELECTED after painting keeps the platform from drawing its own
				// selection background over the fill.
				event.detail &= ~SWT.SELECTED;
			}
		});
		
		
		visitorTree.addMouseMoveListener(new MouseMoveListener(){
			@Override
			public void mouseMove(MouseEvent e) {
				// The tooltip shows the text of the item under the pointer; over empty space the
				// last tooltip text stays.
				TreeItem item = visitorTree.getItem(new Point(e.x, e.y));
				if(item != null){
					visitorTree.setToolTipText(item.getText());
				}
			}
		});
	}
	
	private void openVisitorCard(){
		// The card is suppressed entirely when the AF_EC_NOCARD service is present.
		if(controller.memoryService.hasService(IncrementServices.AF_EC_NOCARD.name())){
			return;
		}
		TreeItem ti = getSelectedItem();
		if(ti != null && !ti.isDisposed()){
			Object obj = ti.getData(KS.VALUE);
			if(obj instanceof OcHdVisitorInfoForm){
				try{
					TdVisitorInfoForm visitorInfo = new TdVisitorInfoForm();
					OcHdVisitorInfoForm hdVisitorInfp = (OcHdVisitorInfoForm)obj;
					if(hdVisitorInfp != null){
						// Missing times are filled in order, so when both are null the previous
						// and first visit times both become the current enter time; the form
						// stored on the tree item is changed in place.
						if(hdVisitorInfp.getPreVisitTime() == null)
							hdVisitorInfp.setPreVisitTime(hdVisitorInfp.getCurEnterTime());
						if(hdVisitorInfp.getFirstVisitTime() == null)
							hdVisitorInfp.setFirstVisitTime(hdVisitorInfp.getPreVisitTime());
						// Copies same-named properties into a new TdVisitorInfoForm; any failure
						// here is logged and the card is not opened.
						BeanUtils.copyProperties(visitorInfo, hdVisitorInfp);
						MainCtrl.getInstance().getVisitorCardCtrl().openVisitorCard(getShell(), visitorInfo);
					}
				}catch(Exception e){
					PrintInfoUtil.print("消息记录打开名片", e);
				}
			}
		}
	}
	
	/**
	 * 根据查询条件重新显示数据
	 */
	public void reloadQuery(){
		// Unlike queryVisitors, this skips database preparation, the season check and
		// setHistoryQueryDateTime, then blanks all panels and clears per-tab ids so the next show
		// reloads.
		queryBtn.setFocus();
		controller.scheduleRecentQuery(getShell(), getSourceSiteId(), 
				KSUtil.dateToTimestampString(startTime.getSelection()), KSUtil.dateToTimestampString(endTime.getSelection()));
		clearRecordPanel("");
		clearTrackPanel("");
		clearInfoPanel("");
		lastRecordVisitorId = null;
		lastTrackVisitorId = null;
		lastInfoVisitorId = null;
	}
	
	/**
	 * 展现树
	 * 
	 * @param curColleague
	 * @param colleagueList
	 * @param visitorMap
	 * @param colleagueVisitorMap
	 */
	public void fillTree(BaseCustInfoForm curColleague, List<BaseCustInfoForm> colleagueList,
			Map<String, OcHdVisitorInfoForm> visitorMap, Map<Integer, Set<String>> colleagueVisitorMap) {
		// Each call starts from an empty tree and blank panels; colleagueVisitorMap must not be
		// null since addCustomerItem reads it directly.
		if(treeItemsByCustomer == null){
			treeItemsByCustomer = new HashMap<Integer, TreeItem>();
		}
		treeItemsByCustomer.clear();
		visitorTree.removeAll();
		clearRecordPanel("");
		clearTrackPanel("");
		clearInfoPanel("");
		if(curColleague != null){
			TreeItem curCustTreeItem = addCustomerItem(curColleague.getBaseCustomerId(), visitorMap, colleagueVisitorMap);
			if(curCustTreeItem != null){
				String curCustItemName = Messages.word_my;
				// The count is the number of visitor children actually added; e.g. ids {a, b, c}
				// with c missing from visitorMap gives 2.
				curCustItemName += "(" + curCustTreeItem.getItemCount() + Messages.base_one + Messages.visitor_visitor + ")";
				curCustTreeItem.setImage(onlineImage);
				curCustTreeItem.setText(curCustItemName);
				treeItemsByCustomer.put(curColleague.getBaseCustomerId(), curCustTreeItem);
			}
		}
		
		if(colleagueList != null){
			for(BaseCustInfoForm cust:colleagueList){
				// Colleagues whose user type is 1 are skipped unless monitored; such entries are
				// cast to PcCustomerInfo.
				if(NumberUtils.isEqualsInt(1, cust.getBaseUserType()) && !((PcCustomerInfo)cust).getIsMonitored()){
					continue;
				}
				TreeItem custItem = addCustomerItem(cust.getBaseCustomerId(), visitorMap, colleagueVisitorMap);
				if(custItem != null){
					String custName = frameUtil.formatCustomerName(cust, true);
					custName += "(" + custItem.getItemCount() + Messages.base_one + Messages.visitor_visitor + ")";
					custItem.setImage(onlineImage);
					custItem.setText(custName);
					treeItemsByCustomer.put(cust.getBaseCustomerId(), custItem);
				}
			}
		}
	}
	
	/**
	 * 展现客服下面的访客
	 * 
	 * @param custId
	 * @param visitorMap
	 * @param colleagueVisitorMap
	 * @return
	 */
	public TreeItem addCustomerItem(Integer custId, Map<String, OcHdVisitorInfoForm> visitorMap, Map<Integer, Set<String>> colleagueVisitorMap){
		// A null id adds no node; otherwise a top-level node is added even when the colleague has
		// no visitors.
		if(custId == null){
			return null;
		}
		
		TreeItem parentItem = new TreeItem(visitorTree, SWT.NONE);

		Set<String> visitorSet = colleagueVisitorMap.get(custId);
		if(visitorSet != null){
			for(String visitorId : visitorSet){
				OcHdVisitorInfoForm hdVisitorInfoForm = visitorMap.get(visitorId);
				if(hdVisitorInfoForm != null){
					TreeItem visitorItem = new TreeItem(parentItem, SWT.NONE);
					visitorItem.setText(hdVisitorInfoForm.getVisitorName());
					// The form under KS.VALUE and the colleague id under "colleagueId" are what
					// the getSelected methods read back.
					visitorItem.setData(KS.VALUE, hdVisitorInfoForm);
					visitorItem.setData("colleagueId", custId);
					Integer totalVisitTime = hdVisitorInfoForm.getTotalVisitTime();
					// A total visit count above 1 gets the repeat image; e.g. 2 shows repeat,
					// while 1 or null shows first.
					if(totalVisitTime != null && totalVisitTime > 1){
						visitorItem.setImage(repeatAccessImage);
					}else{
						visitorItem.setImage(firstAccessImage);
					}
					// Reselects the visitor viewed before the rebuild, clearing per-tab ids first
					// so the selected tab reloads with notChangeVisitor false.
					if(visitorId.equals(lastSelectedVisitorId) && NumberUtils.isEqualsInt(custId, lastColleagueId)){
						lastRecordVisitorId = null;
						lastTrackVisitorId = null;
						lastInfoVisitorId = null;
						visitorTree.setSelection(visitorItem);
						showTabContent(selectedTab);
					}
				}
			}
		}
		return parentItem;
	}
	
	
	/**
	 * A null URL or a panel not yet created leaves things unchanged; the record panel also has its
	 * content cleared before the URL loads.
	 */
	public void clearRecordPanel(String url){
		if(url != null && recordPanel != null){
			recordPanel.clearContent();
			recordPanel.loadUrl(url);
		}
	}
	
	public void clearInfoPanel(String url){
		if(url != null && infoPanel != null){
			infoPanel.loadUrl(url);
		}
	}
	
	public void clearTrackPanel(String url){
		if(url != null && trackPanel != null){
			trackPanel.loadUrl(url);
		}
	}
	
	/**
	 * Returns the first selected item, or null when the selection is empty.
	 */
	public TreeItem getSelectedItem(){
		TreeItem[] selectedItems = visitorTree.getSelection();
		if(selectedItems != null && selectedItems.length != 0){
			return selectedItems[0];
		}
		return null;
	}
	
	/**
	 * 返回选中的客户的会话Id
	 * 
	 * @return
	 */
	public Long getSelectedRecId(){
		// Null when nothing is selected or the selection is a colleague node, which holds no
		// visitor form.
		TreeItem ti = getSelectedItem();
		if(ti !=null && !ti.isDisposed()){
			Object obj = ti.getData(KS.VALUE);
			Long recId = null;
			if(obj instanceof OcHdVisitorInfoForm){
				OcHdVisitorInfoForm hdVisitor = (OcHdVisitorInfoForm)obj;
				recId = hdVisitor.getRecId();
			}
			return recId;
		}
		return null;
	}
	
	/**
	 * Runs the check on the UI thread through asyncExec; only when the updated record is the
	 * selected one is the track id cleared and the current tab reloaded.
	 */
	public void refreshAfterUpdate(final Long recId){
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				Long selRecId = getSelectedRecId();
				if(NumberUtils.isEqualsLong(recId, selRecId)){
					lastTrackVisitorId = null;
					showTabContent(selectedTab);
				}
			}
		});
	}
	
	/**
	 * 返回所属的客服
	 * 
	 * @return
	 */
	public Integer getSelectedColleagueId(){
		// Reads the id stored by addCustomerItem, converted with NumberUtils.object2Integer.
		TreeItem ti = getSelectedItem();
		if(ti !=null && !ti.isDisposed()){
			return NumberUtils.object2Integer(ti.getData("colleagueId"));
		}
		return null;
	}
	
	/**
	 * 返回选中的客户Id
	 * 
	 * @return
	 */
	public String getSelectedVisitorId(){ 
		// Null for colleague nodes or an empty selection.
		TreeItem ti = getSelectedItem();
		if(ti !=null && !ti.isDisposed()){
			Object obj = ti.getData(KS.VALUE);
			String visitorId = null;
			if(obj instanceof OcHdVisitorInfoForm){
				OcHdVisitorInfoForm hdVisitor = (OcHdVisitorInfoForm)obj;
				visitorId = hdVisitor.getVisitorId();
			}
			return visitorId;
		}
		return null;
	}
	
	/**
	 * 返回选中的客户名称 
	 * 
	 * @return
	 */
	public String getSelectedVisitorName(){ 
		// For a colleague node this returns its label, including the visitor count.
		TreeItem ti = getSelectedItem();
		if(ti !=null && !ti.isDisposed()){
			return ti.getText().trim();
		}
		return null;
	}
	
	/**
	 * 返回选中的客户状态
	 * 
	 * @return
	 */
	public Integer getSelectedStatus(){
		// Same lookup as the other getters, returning the visitor form's status.
		TreeItem ti = getSelectedItem();
		if(ti !=null && !ti.isDisposed()){
			Object obj = ti.getData(KS.VALUE);
			Integer status = null;
			if(obj instanceof OcHdVisitorInfoForm){
				OcHdVisitorInfoForm hdVisitor = (OcHdVisitorInfoForm)obj;
				status = hdVisitor.getStatus();
			}
			return status;
		}
		return null;
	}

	public void setController(RecentVisitorsCtrl controller) {
		this.controller = controller;
	}

	public Integer getSourceSiteId() {
		// Site ids are stored on the combo keyed by the selection index as a string, e.g. index 2
		// reads key "2"; with no selection (-1) the result is null.
		int selectionIndex = sourceSiteCombo.getSelectionIndex();
		Integer sourceSiteId = null;
		try {
			if (selectionIndex >= 0) {
				// A conversion failure is logged and yields null.
				sourceSiteId = NumberUtils.object2Integer(sourceSiteCombo.getData(selectionIndex + ""));
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return sourceSiteId;
	}
	
	@Override
	public void onShellClose(ShellEvent e) {
		PrintInfoUtil.closeValidateVisitor();
		try{
			// Resetting the company database is wrapped so that a failure is logged and
			// super.onShellClose still runs.
			myDao.setCompanyDB(null);
		}catch(Exception e1){
			PrintInfoUtil.print("公司数据连接", e1);
		}
		super.onShellClose(e);
	}
	
}
