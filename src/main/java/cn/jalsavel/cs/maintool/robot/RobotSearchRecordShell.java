/*
 * Shows robot search records in a paged, sortable table, with a stacked right-hand panel that
 * displays either the conversation detail or the visitor card for the selected row. The query form
 * held in queryForm is shared state. getQueryForm refreshes its site and time range from the
 * widgets. initData sends it to the controller, and the asynchronous callback hands the result to
 * fillTable. fillTable rebuilds the rows and paging and then calls onTabSelected, so the right
 * panel follows the current selection. Header-click sorting, page changes, deletion and export all
 * write into or read the same form and then re-query through initData.
 */
package cn.jalsavel.cs.maintool.robot;

import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.maintool.RobotKnowledgeCtrl;
import cn.jalsavel.cs.maintool.HistoryDialog;
import cn.jalsavel.cs.maintool.visCard.VisitorCardMinute;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.ktable.SortComparatorExample;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.history.VisitorHistoryDialogRecord;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcRobotForm;
import cn.jalsavel.web.form.onlinecs.OcRobotRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.query.OcRobotQueryForm;

import de.kupzog.ktable.KTableCellSelectionListener;
import de.kupzog.ktable.KTableSortOnClick;
import de.kupzog.ktable.KTableSortedModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

/**
 * 应用工具-机器人-搜索历史
 * 
 */
public class RobotSearchRecordShell extends HistoryDialog {

	/**
	 * Every query, deletion, detail load, visitor-card load and export goes through this
	 * controller, with the result delivered later to a KsCommCommandImpl callback.
	 */
	private RobotKnowledgeCtrl knowledgeCtrl;
	/**导出链接**/
	private Label loadOutLink;
	// 表格
	private KSTable table;
	/** 数据模型 * */
	protected KSTableModel tableModel;
	/**查询历史页签**/
	private CLabel searchRecordTab;
	/**访客名片页签**/
	private CLabel visitorCardTab;
	/**高级查询对话框**/
	private RobotSearchQueryDialog searchQueryDialog;
	/**详细**/
	private VisitorHistoryDialogRecord historyDialog;
	/**访客名片**/
	private VisitorCardMinute visitorCardView;
	/**导出 Menu **/
	private Menu exportMenu;
	/**
	 * Created lazily by getQueryForm and kept for the life of the dialog, so page, page size and
	 * sort order survive between queries. Site and time range are overwritten on every
	 * getQueryForm call.
	 */
	private OcRobotQueryForm queryForm;
	/**分页面板**/
	CreatePagingPanel pagingPanel;

	public RobotSearchRecordShell(Composite parent, RobotKnowledgeCtrl knowledgeCtrl) {
		super(parent);
		this.knowledgeCtrl = knowledgeCtrl;
		resizable = true;

		initWindow(Messages.rk_searchrecord);
	}

	/**
	 * Only flags are set here. With the select bar on, column 0 of the table holds a CheckForm,
	 * which fillTable writes the running index into.
	 */
	@Override
	public void buildHeader() {
		// 不显示顶部横条
		showSidePanel = false;
		// 不显示底部横条
		setProgressRow(false);
		// 显示查询条件框
		showTime = true;
		showPaging = true;
		// 显示复选框列
		showSelectBar = true;
	}

	protected void disposeContent(Composite target) {
		// Checks for disposal first, so calling this twice on the same composite, or passing null,
		// does nothing.
		if (target != null && !target.isDisposed()) {
			target.dispose();
		}
	}
	
	@Override
	public void buildLeftPanel(Composite centerPanel) {
		// 搜索记录表格
		table = new KSTable(centerPanel, 197376);

		Color whiteColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		table.setBackground(whiteColor);
		table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		table.setColorLeftBorder(whiteColor);
		table.setColorRightBorder(whiteColor);
		
		tableModel = new KSTableModel();
		table.setModel(tableModel);
		// Columns start at 1 because column 0 is the checkbox/index column. Each key is added
		// right after its column is created, so colNames.get(n) is the field behind column n: for
		// example, column 1 (talk time) maps to "addTime", and column 6 (keywords) maps to
		// "keyword". The sort handler relies on this alignment.
		int col = 1;
		List<String> colNames = new ArrayList<String>();
		KsTableColumn tableCol;
		colNames.add("indexNo");
		tableCol = new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.rk_talktime));
		tableCol.setWidth(col++, 125);
		colNames.add("addTime");
		tableCol = new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.rk_vistname));
		tableCol.setWidth(col++, 70);
		colNames.add("visitorName");
		tableCol = new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.rk_vistid));
		tableCol.setWidth(col++, 70);
		colNames.add("visitorId");
		tableCol = new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.rk_rsource));
		tableCol.setWidth(col++, 70);
		colNames.add("robotType");
		tableCol = new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.rk_searchengine));
		tableCol.setWidth(col++, 90);
		colNames.add("searchEngine");
		tableCol = new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.rk_keywords));
		tableCol.setWidth(col++, 110);
		colNames.add("keyword");
		tableCol = new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.rk_provcity));
		tableCol.setWidth(col++, 110);
		colNames.add("sourceProvince");
		tableCol = new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.rk_sourceip));
		tableCol.setWidth(col++, 110);
		colNames.add("sourceIp");
		// The last column, source URL, is created without an explicit width, unlike the ones
		// before it.
		tableCol = new KsTableColumn(table, SWT.NONE, col, KSUtil.getString(Messages.rk_sourceweb));
		colNames.add("sourceUrl");
		// Ten keys in total, including "indexNo" for column 0, so the data column count covers the
		// checkbox column as well.
		tableModel.setDataColumnCount(colNames.size());
		tableModel.setColumnKeys(colNames);
	}

	@Override
	public void addToolbarExtras(Composite parent) {
		frameUtil.addSeparator(parent);
		// The listener for this link is attached later in initView, which skips it if the link is
		// null.
		loadOutLink = projectGuiUtil.createLabelLink(parent, Messages.base_loadout);
	}

	

	/**
	 * The tab strip and tabHolder share stackLayout. onTabSelected shows a tab by making its
	 * composite the topControl.
	 */
	@Override
	public void buildRightPanel(Composite centerPanel) {
		// 堆迭，显栈顶，可多次显示
		stackLayout = new StackLayout();

		// 页签栏
		Composite leftPanel = new Composite(centerPanel, SWT.NONE);
		leftPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		leftPanel.setLayout(gridLayout);
		leftPanel.setBackgroundImage(swtResources.getImage(R.history_rightBack));
		leftPanel.setBackgroundMode(SWT.INHERIT_FORCE);

		// 内容面板
		tabHolder = new Composite(centerPanel, SWT.NONE);
		tabHolder.setLayout(stackLayout);
		tabHolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 搜索记录
		searchRecordTab = this.createTab(leftPanel, Messages.rk_searchrecord);
		// The record tab is selected and shown at once. The table has no selection yet, so only
		// the empty history view is built. The visitor card view is built on the first selection
		// of its own tab.
		selectTab(searchRecordTab);
		onTabSelected(searchRecordTab);
		// 访客名片
		visitorCardTab = this.createTab(leftPanel, Messages.card_visitor);
	}

	/**
	 * Writes the new page into the shared form before re-querying. getQueryForm also re-reads the
	 * time widgets, so a page change picks up any edited time range too.
	 */
	@Override
	public void onPageChange(int curPage, int pageSize) {
		OcRobotQueryForm queryForm = this.getQueryForm();
		queryForm.setCurPage(curPage);
		queryForm.setPageSize(pageSize);
		this.initData();
	}
	
	@Override
	public void initData() {
		// Loading is switched on before the asynchronous query and switched off only in its
		// callback.
		this.setLoading(true);
		knowledgeCtrl.queryRobotRecords(this.getQueryForm(), new KsCommCommandImpl(this) {
			@Override
			public void execute(Object data) {
				setLoading(false);
				QueryResult<OcRobotForm> queryResult = (QueryResult<OcRobotForm>) data;
				fillTable(queryResult);
			}
		});
	}
	
	@Override
	public void selectAll2(boolean status) {
		table.selectAll(status);
	}

	@Override
	public void deleteSelected() {
		// Reads the "recId" field of every checked row. With nothing checked, the method shows a
		// prompt and stops.
		List<Object> recIds = this.getSelectedFieldValues(table, "recId");
		if (recIds == null || recIds.size() < 1) {
			KSPromptDialog.openNoSelectionDialog(getShell());
			return;
		}
		// The confirm dialog is given the number of records. The loading state set here is cleared
		// by the callback of the initData call that reloads the table after deletion.
		if(KSConfirmDialog.confirmDeleteItem(getShell(), recIds.size())){
			this.setLoading(true);
			knowledgeCtrl.deleteRobotRecords(recIds, new KsCommCommandImpl(this) {
				@Override
				public void execute(Object data) {
					initData();
				}
			});
		}
	}

	@Override
	public void initView() {
		// One listener serves every toolbar widget and branches on event.widget.
		MouseClickListener selectionListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent event) {
				Widget widget = event.widget;
				if (widget == advQueryLink) {
					// The advanced query dialog is reused unless it was never created or has been
					// closed. It receives this shell so it can drive the query.
					if (searchQueryDialog == null || searchQueryDialog.isClose()) {
						searchQueryDialog = new RobotSearchQueryDialog(getShell(), RobotSearchRecordShell.this);
					}
					searchQueryDialog.open();
				} else if (widget == queryBtn) {
					initData();
				} else if (widget == loadOutLink) {
					// 导出下载
					if (exportMenu == null || exportMenu.isDisposed()) {
						createExportMenu(loadOutLink);
					}
					if (exportMenu == null || exportMenu.isDisposed()) return;
			        Rectangle menuRect = loadOutLink.getBounds();
			        Point p = new Point(-1, -1);
			        // Converts a point just off the link's top-left corner to screen coordinates.
			        // The menu then opens at that x, one link-height lower, so it sits directly
			        // under the link.
			        p = loadOutLink.toDisplay(p);
			        exportMenu.setLocation(p.x, p.y + menuRect.height);
			        exportMenu.setVisible(true);
			    	
				}
			}
		};

		if (actionButton != null) {
			actionButton.addMouseListener(selectionListener);
		}
		if (advQueryLink != null) {
			advQueryLink.addMouseListener(selectionListener);
		}
		if (queryBtn != null) {
			queryBtn.addMouseListener(selectionListener);
		}
		if(loadOutLink != null){
			loadOutLink.addMouseListener(selectionListener);
		}

		table.addCellSelectionListener(new KTableCellSelectionListener() {
			public void fixedCellSelected(int col, int row, int statemask) {
			}

			// Any cell click reloads the right panel for the newly selected row, on whichever tab
			// is current.
			public void cellSelected(int col, int row, int statemask) {
				// 右部tab显示
				CLabel label = getSelectedTab();
				onTabSelected(label);
			}
		});

		// doCompare returns 0 for every pair, so tableModel.sort keeps the row order as the server
		// returned it. The visible order comes from orderName and orderDesc in the query.
		SortComparatorExample m_SortComparator = new SortComparatorExample(table, tableModel, -1, -1) {
			@Override
			public int doCompare(Object content1, Object content2, int rowA, int rowB) {
				return 0;
			}
		};

		table.addCellSelectionListener(new KTableSortOnClick(table, m_SortComparator) {
			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
				// Column 0 (checkbox/index) and any column beyond the key list are ignored.
				if (!(table.getModel() instanceof KTableSortedModel) || col <= 0) {
					return;
				}

				KSTableModel tableModel = (KSTableModel) table.getModel();
				String orderDesc = null;
				List<String> colNames = tableModel.getColumnKeys();
				if(col >= colNames.size()){
					return;
				}
				String orderName = colNames.get(col);
				if(KSUtil.isEmpty(orderName)){
					return;
				}

				OcRobotQueryForm queryForm = getQueryForm();

				// Only clicks on header rows of non-fixed columns change the sort.
				if (row >= tableModel.getFixedHeaderRowCount() || col < tableModel.getFixedHeaderColumnCount()) {
					return;
				}
				// 排序方向：1 升序，2 降序，-1 不排序
				int direction = 1;
				// Repeated clicks on the same column cycle as follows. First click (another column
				// was sorted, or state -1): the query becomes desc, state 1. Second click (state
				// 1): asc, state 2. Third click (state 2): order cleared so the server default
				// applies, state -1.
				if (tableModel.getSortColumn() == col && (tableModel.getSortState() == 1 || tableModel.getSortState() == 2)) {
					if (tableModel.getSortState() == 1) {
						direction = 2;
						orderDesc = "asc";
						queryForm.setOrderName(orderName);
						queryForm.setOrderDesc(orderDesc);
					} else if (tableModel.getSortState() == 2) {
						direction = -1;
						queryForm.setOrderName(null);
						queryForm.setOrderDesc(null);
					}
				} else {
					orderDesc = "desc";
					queryForm.setOrderName(orderName);
					queryForm.setOrderDesc(orderDesc);
				}

				// initData is asynchronous, so the header sort state below is updated before the
				// new rows arrive.
				initData();

				((SortComparatorExample) m_SortComparator).setColumnToCompare(col);
				((SortComparatorExample) m_SortComparator).setSortDirection(direction);
				tableModel.sort(m_SortComparator);
				table.redraw();
				return;
			}
		});
	}

	@Override
	public void onTabSelected(CLabel label) {
		if (label == null) {
			return;
		}
		// The content composite for a tab is kept on its label under the key "type".
		Composite tab = (Composite) label.getData("type");
		
		Object selectedValue = this.getSelectedValue(table);
		// Stays null when no row is selected. In that case the tab's view is still created and
		// shown, but nothing is loaded into it.
		OcRobotForm curRobotForm = null;
		if(selectedValue instanceof OcRobotForm){
			curRobotForm = (OcRobotForm)selectedValue;
		}
		
		if (label == searchRecordTab) {
			// Each tab's view is created only once and reused on later selections.
			if (historyDialog == null) {
				historyDialog = new VisitorHistoryDialogRecord(tab, SWT.NONE);
				historyDialog.showNoRecordHtml(true, true, true);
			}
			if(curRobotForm != null){
				knowledgeCtrl.loadRobotRecordDetail(curRobotForm , new KsCommCommandImpl(this){
					@Override
					public void execute(Object data) {
						try {
							historyDialog.clearContent();
							String content = null;
							List<OcRobotRecordForm> list = ( ArrayList<OcRobotRecordForm>)data;
							
							// Each record is rendered to HTML and concatenated into one page. A
							// null or empty list shows the no-record page instead.
							if(list != null && list.size()   > 0 ){
								StringBuffer buff = new StringBuffer();
								for(OcRobotRecordForm robotRecordForm:list){
									buff.append(HtmlUtil.parseHtmlMessage2Div(robotRecordForm, 5));
								}
								content =  buff.toString();
							}else{
								content = HtmlUtil.getNoRecordHtml( Messages.history_norecord);
							}
							historyDialog.loadHtml(content);
						} catch (Throwable e) {
							PrintInfoUtil.print("查询咨询详细", e);
						}
					}
				});
			}
		} else if (label == visitorCardTab) {
			if (visitorCardView == null) {
				visitorCardView = new VisitorCardMinute(tab);
			}
			if(curRobotForm != null){
				knowledgeCtrl.loadVisitorCard(curRobotForm.getVisitorId() , new KsCommCommandImpl(this){
					@Override
					public void execute(Object data) {
						// Only an OcVisitorCardForm result is shown. For anything else, the
						// previously shown card stays.
						if(data instanceof OcVisitorCardForm){
							visitorCardView.showCard((OcVisitorCardForm)data);
						}
					}
				});
			}
		} 
		// The tab is laid out first, then made the stack's top control, and tabHolder is laid out
		// so the stack actually switches.
		tab.layout();
		stackLayout.topControl = tab;
		tabHolder.layout();
	}
	
	/**
	 * 创建导出菜单，选择文件类型
	 * @param label
	 */
	private void createExportMenu(Label label) {
		// Returns early if a live menu already exists, so repeated clicks reuse one menu.
		if ((exportMenu != null) && (!(exportMenu.isDisposed())))
			return;
		exportMenu = new Menu(label.getShell());
		MenuItem htmlItem = new MenuItem(exportMenu, SWT.PUSH);
		htmlItem.setText(Messages.base_export_html);
		MenuItem excelItem = new MenuItem(exportMenu, SWT.PUSH);
		excelItem.setText(Messages.base_export_excel);
		
		// One listener serves both items. fileType is 0 for HTML and 1 for Excel; any other source
		// keeps 0 and gets no filter.
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileChooser = new FileDialog(getShell(), SWT.SAVE);
				int fileType = 0;
				if (e.getSource() == htmlItem) {
					fileType = 0;
					fileChooser.setFilterExtensions(new String[] { "*.html", "*.htm" });
				} else if (e.getSource() == excelItem) {
					fileChooser.setFilterExtensions(new String[] { "*.xls" });
					fileType = 1;
				}
				String beginTime = KSUtil.dateToTimestampString(startTime.getSelection());
				beginTime = KSUtil.getNewDateFormat(beginTime, Messages.dialog_record_export_date);
				
				String endTime = KSUtil.dateToTimestampString(RobotSearchRecordShell.this.endTime.getSelection());
				endTime = KSUtil.getNewDateFormat(endTime, Messages.dialog_record_export_date);
				
				// The suggested file name is the record title followed by the start and end dates,
				// each formatted with the export date pattern.
				fileChooser.setFileName(Messages.rk_searchrecord + " " + beginTime +"—"+ endTime );
				String path = fileChooser.open();
				// A null path means the save dialog was cancelled, and nothing is exported.
				if (path != null) {
					setLoading(true);
					// Exports with the same query form as the table, so site, time range and order
					// match the current view.
					knowledgeCtrl.exportRobotRecords(getQueryForm(), path, fileType, new KsCommCommandImpl(RobotSearchRecordShell.this) {
						@Override
						public void execute(Object data) {
							setLoading(false);
						}
					});
				}
			}
		};

		htmlItem.addSelectionListener(listener);
		excelItem.addSelectionListener(listener);
	}
	
	private void fillTable(QueryResult<OcRobotForm> queryResult) {

		Integer totalrecord = queryResult.getTotalrecord();
		Integer curPage = queryResult.getCurPage();
		Integer pageSize = queryResult.getPageSize();
		if (pagingPanel == null) {
			pagingPanel = this.getPagingPanel();
		}
		// The paging panel is recomputed from the server's own page numbers rather than from the
		// requested ones.
		pagingPanel.computePaging(curPage, pageSize, totalrecord);
		
		table.clearItems();
		List<OcRobotForm> resultlist = queryResult.getResultlist();
		if(resultlist != null){
			// The index continues across pages. For example, with page 3 and size 20, the first
			// row shows 41.
			int indexNo = (curPage-1)*pageSize+1;

			int r = 1;
			// Row 0 is the header, so data rows run from 1 to size, and the row count is size + 1.
			// A null result list leaves only the header row.
			tableModel.setDataRowCount(resultlist.size() + r);
			for(OcRobotForm robotForm : resultlist){
				int c = 1;
				KsTableItem item = new KsTableItem(table,SWT.NONE);
				table.putItem(r,item);
				
				CheckForm content = (CheckForm) tableModel.doGetContentAt(0, r);
				content.text = String.valueOf(indexNo);
				
				// The whole OcRobotForm is stored on the row item, so later handlers can work with
				// the full record rather than cell text.
				item.setData(KS.VALUE,robotForm);

				new KsTableItemCell(item, r, c++, KSUtil.dateToTimestampString(robotForm.getAddTime()));
				new KsTableItemCell(item, r, c++, KSUtil.getString(robotForm.getVisitorName()));
				new KsTableItemCell(item, r, c++, KSUtil.getString(robotForm.getVisitorId()));
				int robotType = KSUtil.getInt(robotForm.getRobotType());
				
				// A type of 0, or any value other than 1, shows as self-service. Only 1 shows as
				// consulting.
				String robotTypeStr = Messages.rk_selfservice;
				if(robotType == 0){
					robotTypeStr = Messages.rk_selfservice;
				}else if(robotType == 1){
					robotTypeStr = Messages.rk_consulting;
				}
				new KsTableItemCell(item, r, c++, KSUtil.getString(robotTypeStr));
				String searchEngine = robotForm.getSearchEngine();
				// The engine name is lowercased and then used as a language key, so its display
				// text comes from the messages, not the raw value.
				if(KSUtil.isNotEmpty(searchEngine)){
					searchEngine = searchEngine.toLowerCase();
				}
				new KsTableItemCell(item, r, c++, KSUtil.getString( Messages.getLanguageString(searchEngine)));
				new KsTableItemCell(item, r, c++, KSUtil.getString(robotForm.getKeyword()));
				new KsTableItemCell(item, r, c++, KSUtil.getString(robotForm.getSourceProvince()));
				new KsTableItemCell(item, r, c++, KSUtil.getString(robotForm.getSourceIp()));
				new KsTableItemCell(item, r, c++, KSUtil.getString(robotForm.getSourceUrl()));

				indexNo++;
				r++;
			}

		}else{
			tableModel.setDataRowCount(1);
		}
		
		tableModel.initialize();
		table.redraw();
		// After a reload, the right panel is refreshed for whatever row is now selected on the
		// current tab.
		CLabel label = getSelectedTab();
		onTabSelected(label);

		table.setFocus();
		table.forceFocus();
	}
	
	/**
	 * Every call moves focus to the query button. The first call creates the form with the paging
	 * panel's page and size and the default order addTime desc. Every call then sets site, begin
	 * time and end time from the current widgets.
	 */
	public OcRobotQueryForm getQueryForm() {
		// 将焦点移至查询按钮
		queryBtn.setFocus();
		
		if(queryForm == null){
			if (pagingPanel == null) {
				pagingPanel = this.getPagingPanel();
			}
			queryForm =  new OcRobotQueryForm();
			queryForm.setPageSize(pagingPanel.getPageSize());
			queryForm.setCurPage(pagingPanel.getCurPage());
			queryForm.setOrderName("addTime");
			queryForm.setOrderDesc("desc");
		}
		queryForm.setSiteId(this.getSelectedSiteId());
		queryForm.setBeginTime(startTime.getSelection());
		queryForm.setEndTime(endTime.getSelection());
		
		return queryForm;
	}

}
