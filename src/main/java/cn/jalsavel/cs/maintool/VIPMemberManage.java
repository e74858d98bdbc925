/*
 * Builds the VIP member management window: a query bar on top, a paged member table on the left
 * and a four-tab detail pane on the right. Queries, paging, deletion, export and tab details are
 * handed to the VIPMemberManageCtrl given through setController. Filters, page and sort order are
 * written into one shared OcMemberQueryForm before each load. fillTable and the public show
 * methods take the data to display. Selecting a row schedules a delayed refresh of the active tab,
 * and cached record ids let a tab skip reloading content it already shows.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.maintool.VIPMemberManageCtrl;
import cn.jalsavel.cs.maintool.visCard.VisitorCardMinute;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.ktable.SortComparatorExample;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.history.VisitorHistoryDialogRecord;
import cn.jalsavel.main.history.VisitorHistoryInfo;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcMemberForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.query.OcMemberQueryForm;

import de.kupzog.ktable.KTableCellSelectionListener;
import de.kupzog.ktable.KTableSortOnClick;
import de.kupzog.ktable.KTableSortedModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Members used here but not declared here (swtResources, frameUtil, projectGuiUtil, R, bodyCanvas,
 * closeButtonVisible, initWindow, addTwoButtons) come from KSFrame2015 or the types it builds on;
 * createBody is the override that lays out the whole window.
 */
public class VIPMemberManage extends KSFrame2015
{
	private Text mbNameText;
	private Text mbInfoText;
	/**
	 * Both date pickers are read again by getQueryForm on every query, so a changed range takes
	 * effect on the next load without any extra listener.
	 */
	protected CDateTime beginTime;
	protected CDateTime endTime;
	
	/**
	 * Must be set through setController before the user can query, page, sort, delete, export or
	 * view a selected member, because those paths call it without a null check; only the card tab
	 * checks it for null.
	 */
	private VIPMemberManageCtrl controller;
	
	//查询按钮
	private KSArrowBtn queryButton;
	//导出连接
	private Label exportLink;
	//Tab
	private CLabel recordTab,visitorInfoTab,dialogRecordTab,cardTab;
	//Tab内容Composite
	private StackLayout tabLayout;
	private Composite tabContent;
	//表格
	private KSTable table;
	/**
	 * Column 0 holds a CheckForm cell whose text is the running row number; data columns start at
	 * 1, and row 0 is the header row.
	 */
	protected KSTableModel tableModel;
	//翻页条
	private CreatePagingPanel pagingPanel;
	
	protected boolean selectable = false;
	protected boolean pagingEnabled = true;
	protected Label deleteLink;
	
	private VisitorHistoryDialogRecord recordDialog;
	private VisitorHistoryInfo visitorInfoDialog;
	/**
	 * Remember which lastRecId the visitor-info and dialog-record tabs currently show, so
	 * reselecting the same record does not reload them; loading one tab clears the other's id so
	 * it reloads next time.
	 */
	private Long infoRecId,dialogRecId;
	private VisitorHistoryDialogRecord dialogRecordDialog;
	/**
	 * Set at the end of showTabContent to the tab whose content was last shown, while activeTab is
	 * the highlighted tab; the card tab compares this with lastVisitorId to skip a repeated load.
	 */
	private CLabel currentTab;
	private VisitorCardMinute cardView;
	/**
	 * Visitor id shown by the last showTabContent call; the record, info and dialog tabs reset it
	 * to null so the card tab reloads after them.
	 */
	private String lastVisitorId;
	/**
	 * One shared Runnable, so timerExec(-1, ...) in the cell listener can cancel a pending refresh
	 * before scheduling a new one.
	 */
	private Runnable tabRefresher;
	
	private Menu exportMenu;
	/**
	 * Created once and reused for every query, so sort order set by header clicks and the page set
	 * by loadPage persist until changed.
	 */
	private OcMemberQueryForm queryForm;
	/**
	 * Written by getSelectedValues and getSelectedData from the first highlighted row, or null
	 * when no row is highlighted.
	 */
	protected KsTableItem selectedItem;
	private CLabel activeTab;

	public VIPMemberManage(Shell parentShell)
	{
		super(parentShell.getShell(), SWT.NONE);
		closeButtonVisible = true;
		initWindow(Messages.vip_manage);
	}

	@Override
	public void createBody(Composite parent)
	{
		// Gives the title canvas a fixed 30-pixel height across the full width.
		GridData gridDate = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL);
		gridDate.heightHint = 30;
		bodyCanvas.setLayoutData(gridDate);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		//查询条件区域(包括按钮区)
		Composite queryComposite = new Composite(parent, SWT.NONE);
		queryComposite.setLayout(frameUtil.createGridLayout(1));
		queryComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
		createQueryBar(queryComposite);

		//拖动分隔条
		CSashForm sashForm = new CSashForm(parent, SWT.HORIZONTAL);
		// The sash form takes all space left after the query bar.
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// 左侧容器面板
		Composite leftComposite = new Composite(sashForm, SWT.NONE); 
		leftComposite.setLayout(frameUtil.createGridLayout(1));
		leftComposite.setLayoutData(new GridData(1808)); 
		
		//表格面板
		Composite tableComposite = new Composite(leftComposite, SWT.NONE);
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableComposite.setLayout(new FillLayout());
		// The table must exist before createTabBar runs below, because createTabBar selects the
		// record tab and showTabContent then reads the table's selection.
		createTable(tableComposite);
		
		createPagingPanel(leftComposite);
		
		//右侧内容面板
		Composite rightComposite = new KsEnableVisiblePanel(sashForm, SWT.NONE);
		rightComposite.setLayout(frameUtil.createGridLayout(1));
		rightComposite.setLayoutData(new GridData(1808));
		
		//Tab面板
		createTabBar(rightComposite);
		
		sashForm.setToolTipText("左右拖动可改变大小");
		sashForm.setResizeMode(1);
		// The right pane is given a fixed size and the left pane takes the remaining weight, so
		// resizing the window widens the table rather than the detail tabs.
		sashForm.setWeights(new int[]{1, -1});
		sashForm.setFixedSizes(new int[]{-1, 274});
		
		addTwoButtons(parent, null, null);
		
		// Listeners are bound last because they reference queryButton, exportLink and table, which
		// are only created above.
		bindListeners();
	}

	// 创建查询栏目
	protected void createQueryBar(Composite composite)
	{
		Composite titleComposite = new Composite(composite, SWT.NO_FOCUS);
		Image historyTitle = swtResources.getImage(R.history_hTitle);
		GridData gridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL);
		gridData.heightHint = historyTitle.getBounds().height;
		titleComposite.setLayoutData(gridData);
		titleComposite.setBackgroundImage(historyTitle);
		titleComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 10;
		titleComposite.setLayout(gridLayout);
		
		final CLabel tipLabel = projectGuiUtil.createCLabel(titleComposite, SWT.NO_FOCUS, Messages.base_prompt+"："+Messages.vip_editetip);
		tipLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		tipLabel.setImage(swtResources.getImage(R.base_promptGif));
		
		Composite barComposite = new Composite(composite, SWT.NONE);
		GridLayout barLayout = frameUtil.createGridLayout(15);
		barLayout.marginLeft = 13;
		barLayout.marginRight = 5;
		barComposite.setLayout(barLayout);
		Image toolBar = swtResources.getImage(R.insideBar_htoolbar);
		GridData gridData1 = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL);
		gridData1.heightHint = toolBar.getBounds().height;
		barComposite.setLayoutData(gridData1);
		barComposite.setBackground(swtResources.getColor(R.color_white));
		barComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//时间
		projectGuiUtil.createLabel(barComposite, SWT.RIGHT, Messages.base_time+"：");
		// Defaults the range to the start of the current month at midnight through the end of
		// today, so the first query covers the month so far.
		beginTime = projectGuiUtil.createTime(barComposite,KSUtil.getFirstDayOfMonth(0)+" 00:00:00");
		
		projectGuiUtil.createLabel(barComposite, SWT.RIGHT, Messages.base_to);
		endTime = projectGuiUtil.createTime(barComposite,KSUtil.getDate(0)+" 23:59:59");
		
		//会员名称
		frameUtil.addSeparator(barComposite);
		projectGuiUtil.createLabel(barComposite, SWT.NONE, Messages.vip_mbName+"：");
		mbNameText = projectGuiUtil.createText(barComposite, SWT.BORDER);
		GridData gridData2 = new GridData();
		gridData2.widthHint = 120;
		mbNameText.setLayoutData(gridData2);
		// Focus starts in the member-name field so the user can type a filter immediately.
		mbNameText.setFocus();

		//会员信息
		frameUtil.addSeparator(barComposite);
		projectGuiUtil.createLabel(barComposite, SWT.NONE, Messages.vip_mbInfo+"：");
		mbInfoText = projectGuiUtil.createText(barComposite, SWT.BORDER);
		GridData gridData3 = new GridData();
		gridData3.widthHint = 120;
		mbInfoText.setLayoutData(gridData3);

		//查询按钮
		frameUtil.addSeparator(barComposite);
		queryButton = createQueryButton(barComposite, Messages.base_query);
		GridData queryBtnData = (GridData) queryButton.getLayoutData();
		queryBtnData.grabExcessVerticalSpace = true;
		// The button's existing GridData is adjusted in place to center it vertically and
		// horizontally in its cell.
		queryBtnData.horizontalAlignment = GridData.CENTER;
		
		frameUtil.addSeparator(barComposite);
		exportLink = projectGuiUtil.createLabelLink(barComposite, Messages.base_loadout);
	}
	
	//创建TAB条.
	public void createTabBar(Composite parent)
	{
		tabLayout = new StackLayout();
		
		//Tab条面板.
		Composite composite = new Composite(parent, SWT.NONE);
		// Four columns, one per tab label created below, with no spacing so the tab images sit
		// edge to edge.
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setBackgroundImage(swtResources.getImage(R.insideBar_lbar));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//Tab内容面板.
		tabContent = new Composite(parent, SWT.NONE);
		// A StackLayout shows one child at a time; each tab's own content composite is a child
		// here and becomes topControl when shown.
		tabContent.setLayout(tabLayout);
		tabContent.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//最近记录Tab.
		recordTab = createTabLabel(composite, Messages.vip_record);
		// Selecting the record tab here runs showTabContent before the other three tabs exist;
		// with no row selected it shows the no-record page without touching the controller.
		selectTab(recordTab);
		
		//访客资料Tab.
		visitorInfoTab = createTabLabel(composite, Messages.visitor_info);
		
		//访客名片.
		cardTab = createTabLabel(composite, Messages.card_visitor);
		
		//对话记录Tab.
		dialogRecordTab = createTabLabel(composite,Messages.dialog_record);
	}
	
	/**
	 * 
	* 方法描述: 生成表格
	 */
	public void createTable(Composite parent)
	{
		// The style value is passed to KSTable as given.
		table = new KSTable(parent, 197376);
		Color backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		table.setBackground(backgroundColor);
		table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		table.setColorLeftBorder(backgroundColor);
		table.setColorRightBorder(backgroundColor);
		
		tableModel = new KSTableModel();
		table.setModel(tableModel);

		List<String> colNames = new ArrayList<String>();
		// Column numbering starts at 1 because column 0 is the row-number cell.
		int col = 1;
		//序号
		colNames.add("indexNo");
		//最近访问时间
		new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.vip_lastVistTime)).setColumnWidth(col++, 125);
		colNames.add("lastVistTime");
		//会员名称
		new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.vip_mbName)).setColumnWidth(col++, 125);
		colNames.add("mbName");
		//会员信息(如电话、邮箱、等)
		new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.vip_mbInfo));
		
		// colNames holds three keys (indexNo, lastVistTime, mbName), so the model gets four data
		// columns: the row-number column plus the three shown columns.
		tableModel.setDataColumnCount(colNames.size()+1);
		tableModel.setColumnKeys(colNames);
	}
	
	//生成翻页区
	private void createPagingPanel(Composite parent)
	{
		pagingEnabled = true;
		// Page changes from the paging bar go straight to loadPage with the chosen page and page
		// size.
		pagingPanel = new CreatePagingPanel(parent, pagingEnabled)
		{
			@Override
			public void onPageChanged(int selPage, int selPageSize)
			{
				loadPage(selPage, selPageSize);
			}
		};
		Composite buttonComposite = pagingPanel.getPanel();

		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginLeft = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.marginRight = 15;
		buttonComposite.setLayout(gridLayout);

		final Label selectAllLabel = projectGuiUtil.createLabelLink(buttonComposite, Messages.base_allsel);

		final Label selectNoneLabel = projectGuiUtil.createLabelLink(buttonComposite, Messages.base_selectnone);

		deleteLink = projectGuiUtil.createLabelLink(buttonComposite, Messages.base_del);

		MouseClickListener mouseClickListener = new MouseClickListener()
		{
			@Override
			public void mouseClick(MouseEvent e)
			{
				Widget widget = e.widget;
				// One listener serves all three links and dispatches on the source widget.
				if (widget == selectAllLabel)
					setAllChecked(true);
				else if (widget == selectNoneLabel)
					setAllChecked(false);
				else if (widget == deleteLink)
					deleteSelected();
			}
		};
		selectAllLabel.addMouseListener(mouseClickListener);
		selectNoneLabel.addMouseListener(mouseClickListener);
		if (deleteLink != null)
			deleteLink.addMouseListener(mouseClickListener);
	}
	/**
	 * 
	* 方法描述: 加载指定页
	 */
	public void loadPage(int selPage, int selPageSize)
	{
		// loadMembers takes no arguments, so the page and page size must be written into the
		// shared form before it is called.
		OcMemberQueryForm queryForm = getQueryForm();
		queryForm.setCurPage(selPage);
		queryForm.setPageSize(selPageSize);

		controller.loadMembers();
	}
	/**
	 * 
	* 方法描述: 翻页区所有复选框设置选中
	 */
	public void setAllChecked(boolean selected)
	{
		// Affects every row's selection in the table, not only the rows on screen.
		table.selectAll(selected);
	}
	/**
	 * 
	* 方法描述: 删除
	 */
	public void deleteSelected()
	{
		// Reads getMbId from each selected row's OcMemberForm; an empty or null list shows the
		// no-selection prompt instead of a confirmation.
		List<Object> visIds = getSelectedValues(table, "mbId");
		if (visIds == null || visIds.size() < 1)
		{
			KSPromptDialog.openNoSelectionDialog(getShell());
			return;
		}
		// The confirmation shows how many members will be deleted, and the controller is only
		// called if the user confirms.
		if (KSConfirmDialog.confirmDeleteItem(getShell(), visIds.size()))
		{
			controller.deleteMembers(visIds);
		}
	}
	// view中事件侦听
	public void bindListeners()
	{
		MouseClickListener mouseClickListener = new MouseClickListener()
		{
			@Override
			public void mouseClick(MouseEvent e)
			{
				Widget widget = e.widget;
				if (widget == queryButton)
					controller.loadMembers();
				else if (widget == exportLink)
				{
					// The export menu is built lazily on the first click, and rebuilt if it was
					// disposed.
					if (exportMenu == null || exportMenu.isDisposed())
					{
						showExportMenu(exportLink);
					}
					if (exportMenu == null || exportMenu.isDisposed())
						return;
					// The menu is placed at the link's display position plus its height, so it
					// opens just below the link.
					Rectangle rect = exportLink.getBounds();
					Point pt = new Point(-1, -1);
					Point point = exportLink.toDisplay(pt);
					int x = point.x;
					int y = point.y + rect.height;
					exportMenu.setLocation(x, y);
					exportMenu.setVisible(true);
				}
			}
		};
		
		if (queryButton != null)
			queryButton.addMouseListener(mouseClickListener);
		if (exportLink != null)
			exportLink.addMouseListener(mouseClickListener);
		
		table.addCellSelectionListener(new KTableCellSelectionListener()
		{
			@Override
			public void fixedCellSelected(int col, int row, int statemask)
			{
			}

			@Override
			public void cellSelected(int col, int row, int statemask)
			{
				// Cancels any pending refresh and schedules a new one 200 ms later, so fast clicks
				// or arrow-key moves reload the detail tab only once after the selection settles.
				getShell().getDisplay().timerExec(-1, getTabRefresher());
				getShell().getDisplay().timerExec(200, getTabRefresher());
			}
		});
		
		//排序
		final SortComparatorExample m_SortComparator = new SortComparatorExample(table,
				tableModel, -1, -1)
		{
			@Override
			public int doCompare(Object arg0, Object arg1, int col, int direction)
			{
				// 排序由服务端查询完成, 本地不比较.
				return 0;
			}
		};

		table.addCellSelectionListener(new KTableSortOnClick(table, m_SortComparator)
		{
			// 固定列cell被选中.
			public void fixedCellSelected(int col, int row, int statemask)
			{
				// Column 0, the row-number column, never triggers sorting.
				if (table.getModel() instanceof KTableSortedModel && col > 0)
				{
					KSTableModel model = (KSTableModel) table.getModel();
					String colName = null;
					int dir = 1;
					List<String> colNames = model.getColumnKeys();
					// Only columns with a key are sortable; for example column 3 (member info) is
					// not less than the three keys, so the click returns without any query.
					if (col >= colNames.size()) return;
					String wsColName = colNames.get(col);
					if(KSUtil.isEmpty(wsColName))return;
					OcMemberQueryForm memberForm = getQueryForm();
					//排除固定行（标题行）
					if(row<model.getFixedHeaderRowCount())
					{
						if (col >= model.getFixedHeaderColumnCount())
						{
							// Clicks on one column cycle its order: a first click, or a click on
							// another column, sorts descending; the next click with state 1
							// switches to ascending (state 2); a click in state 2 clears the order
							// name and direction so the server uses its default.
							if (model.getSortColumn() == col && (model.getSortState() == 1 || model.getSortState() == 2))
							{
								if (model.getSortState() == 1)
								{
									dir = 2;
									colName = wsColName;
									memberForm.setOrderName(colName);
									String desc = "asc"; 
									memberForm.setOrderDesc(desc);
								}
								else if (model.getSortState() == 2)
								{
									dir = -1;
									memberForm.setOrderName(null);
									memberForm.setOrderDesc(null);
								}
							}
							else
							{
								colName = wsColName;
								memberForm.setOrderName(colName);
								String desc = "desc"; 
								memberForm.setOrderDesc(desc);
							}
							
							// Reloads with the new order already stored in the shared form by
							// getQueryForm, before the model's sort state is updated below.
							controller.loadMembers();
							
							((SortComparatorExample) m_SortComparator).setColumnToCompare(col);
							((SortComparatorExample) m_SortComparator).setSortDirection(dir);
							// The column and direction are passed to the model through the
							// comparator; because doCompare returns 0, this does not reorder the
							// rows.
							model.sort((SortComparatorExample) m_SortComparator);
							table.redraw();
						}
					}
					
				}
			}
		});
	}
	
	/**
	* 方法描述: 显示右侧内容
	 */
	public void showTabContent(CLabel tab)
	{
		if (tab == null) return;
		
		//取得指定TAB的内容面板.
		Composite contentComposite = (Composite) tab.getData("type");

		//选中的访客.
		OcMemberForm memberForm = getSelectedMemberForm();
		
		// Both stay null when no row is selected, which the branches below treat as "show empty
		// content".
		String visitor = null;
		Long recId = null;
		if (memberForm != null){
			visitor = memberForm.getVisitorId();
			recId = memberForm.getLastRecId();
		}
		
		//最近会话记录处理
		if (recordTab == tab){
			// The record tab reloads on every visit, so it clears every cache id and lastVisitorId
			// to force the other tabs to reload afterwards as well.
			infoRecId = null;
			dialogRecId = null;
			infoRecId = null;
			lastVisitorId = null;
			//如果对话框未创建
			if (recordDialog == null){
				recordDialog = new VisitorHistoryDialogRecord(contentComposite, SWT.NONE);
				recordDialog.showNoRecordHtml(true,true,true);
			}
			try
			{
				if (memberForm != null){
					if (recId != null){
						controller.showOrderRecords(getShell(),memberForm);
					}else{
						// recId is null on both of these paths, so visId is passed as the text
						// "null".
						showHistory(HtmlUtil.getNoRecordHtml(Messages.history_norecord),recId+"");
					}
				}else{
					showHistory(HtmlUtil.getNoRecordHtml(Messages.history_norecord),recId+"");
				}
			} catch (Exception e)
			{
				PrintInfoUtil.print(e);
			}
		//对话记录处理	
		}else if (tab == dialogRecordTab){
			if (dialogRecordDialog == null){
				dialogRecordDialog = new VisitorHistoryDialogRecord(contentComposite, SWT.NONE);
				dialogRecordDialog.showNoRecordHtml(true,true,true);
			}
			try
			{
				if (memberForm != null){
					// Reloads only when the selected record differs from the one already shown; a
					// null recId always reloads because null never equals a cached id.
					if (recId == null || !recId.equals(dialogRecId)){
						dialogRecId = recId;
						infoRecId = null;
						lastVisitorId = null;
						controller.showHistoryRecords(getShell(),memberForm);
					}
				}
			} catch (Exception e)
			{
				PrintInfoUtil.print(e);
			}
		//访客信息处理
		}else if (tab == visitorInfoTab){
			if (visitorInfoDialog == null){
				visitorInfoDialog = new VisitorHistoryInfo(contentComposite, SWT.NONE);
				visitorInfoDialog.showNoRecordHtml(true,true,true);
			}
			if (memberForm != null){
				PrintInfoUtil.print("-------infoRecId: "+infoRecId+"  recId: "+recId);
				if (recId == null || !recId.equals(infoRecId)){
					infoRecId = recId;
					dialogRecId = null;
					lastVisitorId = null;
					//获取访客信息
					controller.showVisitorCard(getShell(),memberForm);
				}
			}else{
				// Clears the info view when no row is selected.
				showVisitorInfo((OcHdVisitorInfoForm)null);
			}
		//访客名片
		}else if (cardTab == tab){
			// Skips reloading when the card tab is already showing this same visitor.
			if (currentTab == cardTab && visitor != null && visitor.equals(lastVisitorId)){
				return ;
			}
			
			if (cardView == null){
				cardView = new VisitorCardMinute(contentComposite);
			}
			// With no visitor id or no controller the card is cleared instead of loaded.
			if (controller != null && visitor != null){
				controller.showVisitorHistory(visitor);
			}else{
				cardView.showCard((OcVisitorCardForm)null);
			}
		}
		currentTab = tab;
		lastVisitorId = visitor;
		//更新布局.
		contentComposite.layout();
		tabLayout.topControl = contentComposite;
		tabContent.layout();
	}
	
	/**
	** 填充表格数据
	 */
	public void fillTable(QueryResult<OcMemberForm> queryResult)
	{
		// QueryResult supplies the paging values that drive both the paging bar and the row
		// numbering below.
		Integer recordCount = queryResult.getTotalrecord();
		Integer curPage = queryResult.getCurPage();
		Integer pageSize = queryResult.getPageSize();
		
		if (pagingPanel != null) {
			//设置翻页区
			pagingPanel.computePaging(curPage, pageSize, recordCount);
		}

		// Old items are cleared before the new page's items are put into the table.
		table.clearItems();
	
		List<OcMemberForm> members = queryResult.getResultlist();
		if (members != null)
		{
			// Row numbers continue across pages; for example curPage 3 with pageSize 20 gives 41
			// for the first row.
			int startPageNo = (curPage - 1) * pageSize + 1;
			//为表格设置数据
			//表格（横、纵）坐标（零时保存）
			int i = 1,j = 1;
			// The extra row is the header row 0, which is why item rows start at index 1.
			tableModel.setDataRowCount(members.size()+1);

			for (OcMemberForm member : members)
			{
				int col = 1;
				KsTableItem row = new KsTableItem(table, SWT.NONE);
				//向模型中添加表格
				table.putItem(i, row);
				((CheckForm) tableModel.doGetContentAt(0, i)).text  = String.valueOf(startPageNo);
				//行的数据
				row.setData(KS.VALUE, member);
				//最近访问时间
				new KsTableItemCell(row, i, col++, KSUtil.dateToTimestampString(member.getLastVistTime()));
				//会员名称
				new KsTableItemCell(row, i, col++, KSUtil.getString(member.getMbName()));
				//会员信息（如电话、邮箱、地址等）
				new KsTableItemCell(row, i, col++, KSUtil.getString(HtmlUtil.Html2Text(member.getMbInfo())));
				startPageNo++;
				i++;
			}
		}
		else
		{
			// With no result list, only the header row remains.
			tableModel.setDataRowCount(1);
		}
	
		//刷新模型
		tableModel.initialize();
		
		//重汇表格
		table.redraw();
		// Refreshes the active tab for whatever row is selected after the reload, then returns
		// focus to the table.
		showTabContent(activeTab);
		table.setFocus();
		table.forceFocus();
	}
	
	/**
	 * 方法描述: 刷新当前Tab内容的任务
	 */
	private Runnable getTabRefresher(){
		// Created lazily and kept, so every timerExec call gets the same instance and cancellation
		// in the cell listener matches it.
		if (tabRefresher == null){
			tabRefresher = new Runnable()
			{
				@Override
				public void run()
				{
					showTabContent(activeTab);
				}
			};
		}
		return tabRefresher;
	}
	
	/**
	 * 方法描述: 导出菜单.
	 */
	private void showExportMenu(Label exportLabel) {
		// Built at most once while the menu is alive; later calls return at once.
		if (exportMenu != null && !exportMenu.isDisposed())
			return;
		exportMenu = new Menu(exportLabel.getShell());
		final MenuItem htmlItem = new MenuItem(exportMenu, SWT.PUSH);
		htmlItem.setText(Messages.base_export_html);
		final MenuItem excelItem = new MenuItem(exportMenu, SWT.PUSH);
		excelItem.setText(Messages.base_export_excel);

		SelectionAdapter sa = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				// The export type passed to the controller is 0 for HTML and 1 for Excel.
				int type = 0;
				if (e.getSource() == htmlItem) {
					type = 0;
					dialog.setFilterExtensions(new String[] { "*.html", "*.htm" });
				} else if (e.getSource() == excelItem){
					dialog.setFilterExtensions(new String[] { "*.xls" });
					type = 1;
				}
				String timeStr = KSUtil.dateToTimestampString(new Date());
				// The default file name is the member-info label plus the current time in the
				// export date format.
				String extName = KSUtil.getNewDateFormat(timeStr, Messages.dialog_record_export_date);
				dialog.setFileName(Messages.vip_mbInfo+ " " +extName);
				String file = dialog.open();
				// FileDialog.open returns null when the user cancels, in which case nothing is
				// exported.
				if (file != null) {
					controller.exportData(file,type);
				}
			}
		};
		htmlItem.addSelectionListener(sa);
		excelItem.addSelectionListener(sa);
	}
	
	private OcMemberForm getSelectedMemberForm(){
			// The selected row's data is the OcMemberForm stored by fillTable.
			Object obj = getSelectedData(this.table);
			OcMemberForm selectedForm = null;
			if (obj != null){
				selectedForm = (OcMemberForm)obj;
			}
			return selectedForm;
	}
	
	//显示访客对话记录.
	public void showHistory(String html,String visId){
		PrintInfoUtil.print("------设置访客对话记录------html : "+html);
		// Empty HTML is replaced by the no-record page so the view never stays blank.
		if (KSUtil.isEmpty(html)) html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
		recordDialog.clearContent();
		recordDialog.loadHtml(html);
		// Called after loadHtml so the link call runs on the content just loaded.
		recordDialog.callInnerLink(visId);
		focusTable();
	}
	//显示访客对话记录.
	public void showDialogRecord(String html,String visId){
		PrintInfoUtil.print("------设置访客对话记录------html : "+html);
		if (KSUtil.isEmpty(html)) html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
		dialogRecordDialog.clearContent();
		dialogRecordDialog.loadHtml(html);
		dialogRecordDialog.callInnerLink(visId);
		focusTable();
	}
	
	/**
	 * 方法描述: 显示访客信息
	 * 
	 */
	public void showVisitorInfo(OcHdVisitorInfoForm visitorForm)
	{
		// Clears the previous visitor's info first; a null form leaves the view empty.
		if (visitorInfoDialog != null)
			visitorInfoDialog.clearContent();
		PrintInfoUtil.print("-----访客的信息--OcHdVisitorInfoForm--: " + visitorForm);
		if (visitorForm != null)
		{
			List<OcHdVisitorInfoForm> infoFormList = new ArrayList<OcHdVisitorInfoForm>();
			if (visitorForm != null)
			{
				infoFormList.add(visitorForm);
			}
			//解析访客信息
			visitorInfoDialog.loadHtml(HtmlUtil.parseVisitorHistoryInfo2Html(infoFormList, visitorInfoDialog));
		}
		focusTable();
	}
	
	
	
	//显示访客名片.
	public void showVisitorCard(OcVisitorCardForm visitorCard){
		PrintInfoUtil.print(" ---- 设置访客名片------: "+visitorCard);
		cardView.showCard(visitorCard);
		focusTable();
	}
	
	private void focusTable(){
		// Focus is returned to the table after 200 ms, giving the tab content time to load before
		// the table takes keyboard focus back.
		Display.getDefault().timerExec(200, new Runnable()
		{
			@Override
			public void run()
			{
				table.setFocus();
				table.forceFocus();
			}
		});
	}
	/**
	 * 
	 * 方法描述: 取查询码值
	 */
	public OcMemberQueryForm getQueryForm()
	{
		exportLink.setFocus();
		// 构造查询条件参数
		if (queryForm == null)
		{
			if(pagingPanel!=null){
				queryForm = new OcMemberQueryForm();
			}
			// Page and page size are copied from the paging bar only when the form is first
			// created; later pages are set by loadPage.
			queryForm.setPageSize(pagingPanel.getPageSize());
			queryForm.setCurPage(pagingPanel.getCurPage());
		}

		// Filters are read from the widgets on every call, so the form always reflects the current
		// query bar.
		queryForm.setBeginTime(beginTime.getSelection());
		queryForm.setEndTime(endTime.getSelection());

		// Both text filters are trimmed before being stored.
		queryForm.setMbName(KSUtil.getString(mbNameText.getText().trim()));
		queryForm.setMbInfo(KSUtil.getString(mbInfoText.getText().trim()));
		
		return queryForm;
	}
	
	protected CLabel createTabLabel(Composite tabPanl, String name){
		final CLabel tab = projectGuiUtil.createCLabel(tabPanl, SWT.CENTER, name);
		Image hsel = swtResources.getImage(R.insideBar_hsel);
		// Every tab label is sized to the selected-tab image so tabs do not shift when
		// highlighted.
		GridData tabData = new GridData(hsel.getBounds().width, hsel.getBounds().height);
		tab.setLayoutData(tabData);
		tab.addMouseListener(new MouseClickListener()
		{
			@Override
			public void mouseClick(MouseEvent e)
			{
				selectTab(tab);
			}
		});
		tab.addMouseTrackListener(new MouseTrackAdapter()
		{
			public void mouseEnter(MouseEvent e)
			{
				// Hover shows the enter image only on tabs that are not active, and leaving clears
				// it, so the active tab keeps its selected image.
				if (!tab.equals(activeTab)){
					tab.setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.insideBar_henter));
				}
			}
			public void mouseExit(MouseEvent e)
			{
				if (!tab.equals(activeTab)){
					tab.setBackgroundImage(null);
				}
			}
		});
		//内容面板.
		Composite tabContent = new Composite(this.tabContent, SWT.NONE);
		tabContent.setLayout(new FillLayout());
		tab.setData("type", tabContent);
		return tab;
	}
	
	// 创建查询按钮
	protected KSArrowBtn createQueryButton(Composite parent, String text)
	{
		KSArrowBtn button = new KSArrowBtn(parent, SWT.NONE);
		button.setText(text);
		button.initImageWithFrames(R.widget_blueBtn, 5, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Clicks are forwarded to onButtonClick with the button text; the query itself is
				// started by the mouse listener bound in bindListeners.
				onButtonClick(text);
			}
		});
		return button;
	}
	
	// 查询按钮的监听
	protected void onButtonClick(String text) {
		
	}
	
	/**
	 * 获取选中行的属性值
	 * @param table	所在表格
	 * @param itemPropertyName	实体属性名
	 * @return 选中行的属性值列表
	 */
	public List<Object> getSelectedValues(KSTable table, String itemPropertyName) {
		//默认返回值
		List<Object> result = null;
		// Returns null only for a null table or an empty property name; otherwise the result is a
		// list, possibly empty.
		if (table == null || KSUtil.isEmpty(itemPropertyName)) {
			return result;
		}
		
		int[] sel = table.getRowSelection();
		if(sel != null && sel.length > 0){
			// The first highlighted row is remembered in selectedItem. If nothing is highlighted,
			// no item is used.
			selectedItem = table.getItem(sel[0]);
		}else{
			selectedItem = null;
		}
		
		try {
		    result = new ArrayList<Object>();
			KsTableItem[] items = table.getSelectedItems(selectedItem);
			// Builds the getter name by capitalising the first letter, for example "mbId" becomes
			// "getMbId".
			String getStr = "get"+itemPropertyName.substring(0,1).toUpperCase() + itemPropertyName.substring(1);
			PrintInfoUtil.print(" getStr: "+getStr);
			if(items != null && items.length > 0){
				for(KsTableItem item : items){
					Object tempObj = item.getData(KS.VALUE);
					// getDeclaredMethod finds only methods declared on the row object's own class,
					// not inherited ones; any exception is printed and the values collected so far
					// are returned.
					Object ret = tempObj.getClass().getDeclaredMethod(getStr).invoke(tempObj);
					
					result.add(ret);
				}
			}
		}
		catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		return result;
	}
	
	/**
	 * 获取选中行的数据对像
	 * @param table	所在表格
	 * @return 选中行的数据对像
	 */
	public Object getSelectedData(KSTable table){
		//默认返回值
		Object ret = null;
		try
		{
			// Only the first highlighted row counts; its stored data object is returned, or null
			// when nothing is highlighted or an error occurs.
			int[] sel = table.getRowSelection();
			if(sel != null && sel.length > 0){
				selectedItem = table.getItem(sel[0]);
			}else{
				selectedItem = null;
			}
			
			// With no current selection the result is null.
			if(selectedItem == null){
				return ret;
			}
			KsTableItem item = selectedItem;
			if(item != null){
				ret = item.getData(KS.VALUE);
			}
		}
		catch (Throwable e)
		{
			PrintInfoUtil.print(e);
		}
		return ret;
	}

	/**
	 * 方法描述: 选中Tab.
	 * 
	 */
	protected void selectTab(CLabel tab){
		if (tab == null) return;
		// Resets the previous active tab's image and text colour before highlighting the new one;
		// reselecting the active tab only reloads its content.
		if (activeTab != null && !tab.equals(activeTab)){
			activeTab.setBackgroundImage(null);
			activeTab.setForeground(swtResources.getColor(R.color_black));
		}
		activeTab = tab;
		tab.setBackgroundImage(swtResources.getImage(R.insideBar_hsel));
		tab.setForeground(swtResources.getColor(R.color_white));
		// Selecting a tab always loads its content, subject to each tab's own cache check.
		showTabContent(tab);
	}
	///////////////////////////////////set & get/////////////////////////////////////////////
	/**
	 * @param controller the controller to set
	 */
	public void setController(VIPMemberManageCtrl controller)
	{
		this.controller = controller;
	}
	
}
