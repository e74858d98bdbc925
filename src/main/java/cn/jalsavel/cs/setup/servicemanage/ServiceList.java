/*
 * Builds and drives a two-pane screen for managing customer-service staff by department.
 * Department rows are listed on the left; the table of the selected department's staff is on the
 * right, with a paging bar and a combo for moving staff to another department. The layout is built
 * first and listeners are attached after it. initData then loads departments through the manage
 * controller, showBranches rebuilds the rows and selects one, and selectBranch triggers a paged
 * staff query whose result showCustomers renders. The same list of department forms feeds the
 * rows, the move combo and the edit dialog, and add, delete and rename keep all three in step.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.ConnectType;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableClickListener;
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
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McCustomerInfoManagerForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import de.kupzog.ktable.KTableSortOnClick;
import de.kupzog.ktable.KTableSortedModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class ServiceList extends ServicePublic {

	/**
	 * The department list from the last query; it is the same list object the row panels, the move
	 * combo and the edit dialog read from. addBranch and deleteBranch change it in place.
	 */
	private List<McDepartmentInfoForm> departments;
	/**
	 * Maps a department id to its row panel. clearBranches disposes these panels but keeps the
	 * entries, so a looked-up panel may already be disposed.
	 */
	private Map<Integer, Composite> branchPanels;
	/**
	 * Maps a department id to its name label; clearBranches empties it on every rebuild.
	 */
	private Map<Integer, CLabel> branchLabels;
	/**
	 * Set once in buildLayout. It decides whether the seat-limit label and the seat-limit menu
	 * item are created at all, so both stay null when it is false.
	 */
	private boolean seatLimitEnabled;
	
	private CSashForm splitForm;
	private Composite rootPanel;
	private Text searchText;
	/**
	 * The placeholder shown in the search box. Every reader of the box compares against it and
	 * treats a match as an empty query.
	 */
	private String searchTip;
	/**
	 * Set in buildLayout from the memory service privilege. It controls which operation links each
	 * staff row gets.
	 */
	private boolean hasUpdatePrivilege;

	private KSScrollComposite scrollComposite;
	private Composite branchListPanel;
	private CLabel addBranchLabel;

	private CLabel addCustomerLabel;
	private CLabel moveBranchLabel;
	private Combo branchCombo;
	private Label deptNameLabel;
	private Label seatLimitLabel;
	private KSTable table;
	/**
	 * Column keys are registered on this model so that a header column index can be mapped to a
	 * server-side sort field.
	 */
	protected KSTableModel tableModel;

	/**
	 * Built lazily on first use and reused for every department row; only the enabled state of the
	 * delete item changes per call.
	 */
	private Menu contextMenu;
	private MenuItem addServiceItem;
	private MenuItem addBranchItem;
	private MenuItem modifyBranchItem;
	private MenuItem modifySeatLimitItem;
	private MenuItem deleteBranchItem;
	/**
	 * One listener shared by all menu items; it tells them apart by comparing the event widget
	 * with the cached item fields.
	 */
	private SelectionListener menuListener;

	/**
	 * The row panel of the selected department. Menu actions, adding staff and the paged query all
	 * read the department form stored under "value" on this panel.
	 */
	private Composite selectedPanel;
	private CLabel selectedLabel;
	/**
	 * Remembered department id, kept across rebuilds so showBranches can reselect the same
	 * department. It is only updated when a row is selected with autoSearch true.
	 */
	private Integer selectedDeptId;

	/**
	 * Reused while its frame is not disposed; see openEditDialog.
	 */
	private ServiceEdite editDialog;
	/**
	 * Staff query parameters, created on the first page change and then reused. Sort keys written
	 * by the header click handler therefore persist into later page loads.
	 */
	private Map<String, Object> queryParams;

	/**
	 * Records whether the search box had focus when initData started. Focus is then restored after
	 * the department or staff result arrives, and the flag is cleared once it has been used.
	 */
	private boolean focusSearchAfterLoad;

	/**
	 * One lazily created listener shared by every clickable link in the staff table.
	 */
	private KSTableClickListener tableClickListener;

	public ServiceList(Composite parent) {
		super(parent);
	}

	/**
	 * The seat-limit flag is read first, because buildDeptInfoBar and later the context menu
	 * consult it while they are being built.
	 */
	@Override
	public void buildLayout(Composite parent) {
		//上限模块是否已开通
		seatLimitEnabled = LocalSourceCtrl.getInstance().getMemoryService().hasService(IncrementServices.AF_OC_SEATSLIMIT.name());
		
		rootPanel = new Composite(parent, SWT.NONE);
		rootPanel.setLayout(frameUtil.createGridLayout(1));
		
		//=============================头部搜索===========================
		//创建顶部按钮布局panel
		Composite topBtnPanel = new Composite(rootPanel, SWT.NONE);
		// The header's height is taken from its background image, so the bar is exactly as tall as
		// the image.
		Image bgImg = swtResources.getImage(R.code_title2);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = bgImg.getBounds().height;
		topBtnPanel.setLayoutData(data);		
		topBtnPanel.setBackgroundImage(bgImg);
		topBtnPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout topLayout = new GridLayout(6, false);
		topLayout.marginLeft = 10;
		topLayout.marginRight = 10;
		topBtnPanel.setLayout(topLayout);
		
		//提示
		CLabel promptLabel = projectGuiUtil.createCLabel(topBtnPanel, Messages.base_prompt + "："+ Messages.service_csmgr_prompt, R.base_promptGif);
		promptLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		projectGuiUtil.createLabel(topBtnPanel).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		searchText = projectGuiUtil.createText(topBtnPanel, SWT.BORDER, 20, null);
		GridData gridData = new GridData();
		gridData.widthHint = 220;
		searchText.setLayoutData(gridData);
		searchTip = Messages.service_querytip;
		searchText.setText(searchTip);
		//查询按钮
		KSArrowBtn queryBtn = new KSArrowBtn(topBtnPanel, SWT.NONE);
		queryBtn.setLabel(Messages.base_query);
		queryBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The query button and the Enter key both restart at page one through initData.
				initData();
			}
		});
		//=================================================================
		
		splitForm = new CSashForm(rootPanel, SWT.HORIZONTAL);
		splitForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		splitForm.setBackground(swtResources.getColor(R.color_blue6c));
		
		//左边的分支列表panel
		Composite branchPanel = new Composite(splitForm, SWT.NONE);
		branchPanel.setLayout(frameUtil.createGridLayout(1));
		branchPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		branchPanel.setBackground(swtResources.getColor(R.color_grayf1));
		branchPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		buildBranchPanel(branchPanel);
		//右边的客服列表panel
		Composite customerPanel = new Composite(splitForm, SWT.NONE);
		customerPanel.setLayout(frameUtil.createGridLayout(1));
		customerPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		buildDeptInfoBar(customerPanel);
		splitForm.setToolTipText("左右拖动可改变大小");
		splitForm.setSashWidth(1);
		splitForm.setFixedSizes(new int[]{170, -1});
		// onSetup must run after buildBranchPanel and buildDeptInfoBar, because it attaches
		// listeners to addBranchLabel, addCustomerLabel, moveBranchLabel and searchText, which
		// those methods create.
		onSetup();
		
		// The memory service is null-checked here, so hasUpdatePrivilege is false when no memory
		// service exists.
		hasUpdatePrivilege = LocalSourceCtrl.getInstance().getMemoryService() != null && LocalSourceCtrl.getInstance().getMemoryService().hasPrivilege(Privileges.RE_MCUPCSPRI.toString());
	}
	
	/*
	 * 构建分支列表panel
	 * @param branchPanel
	 */
	private void buildBranchPanel(Composite branchPanel){
		//左边部门列表标题
		CLabel leftTitleLabel = projectGuiUtil.createCLabel(branchPanel, SWT.NONE, Messages.service_branch);
		leftTitleLabel.setImage(swtResources.getImage(R.cm_listTitle));
		GridData gridData = new GridData();
		gridData.heightHint = 35;
		leftTitleLabel.setLayoutData(gridData);
		leftTitleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		leftTitleLabel.setLeftMargin(18);
		//组件之间的分割横线
		Label lineLabel = projectGuiUtil.createLabel(branchPanel, SWT.NO_BACKGROUND);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 2;
		lineLabel.setLayoutData(gridData);
		lineLabel.setBackgroundImage(swtResources.getImage(R.code_line));
		
		//创建自定义滚动条panel
		Composite scrollPanel = new Composite(branchPanel, SWT.NONE);
		scrollPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		scrollPanel.setLayout(new FillLayout());
		//创建自定义的滚动条
		this.scrollComposite = new KSScrollComposite(scrollPanel, false, SWT.V_SCROLL);
		//获取滚动条的内容panel
		this.branchListPanel = scrollComposite.getContent();
		// The content panel uses a one-column grid, so each department row added by addBranchRow
		// stacks vertically at full width.
		this.branchListPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.branchListPanel.setLayout(frameUtil.createGridLayout(1));
		
		//创建"添加分支"按钮
		Composite addPanel = new Composite(branchPanel, SWT.NONE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 40;
		addPanel.setLayoutData(gridData);
		addPanel.setLayout(new GridLayout(1, false));
		addPanel.setBackgroundImage(swtResources.getImage(R.code_addback));
		addPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		//"添加分支"按钮
		this.addBranchLabel = projectGuiUtil.createCLabel(addPanel, SWT.CENTER, Messages.service_addbranch);
		gridData = new GridData(GridData.CENTER, GridData.CENTER, true, true);
		gridData.widthHint = 108;
		gridData.heightHint = 25;
		this.addBranchLabel.setLayoutData(gridData);
		this.addBranchLabel.setBackground(swtResources.getImage(R.code_add));
		this.addBranchLabel.setForeground(swtResources.getColor(R.color_white));
	}

	/*
	 * 构建顶部的部门信息栏panel
	 * @param customerPanel
	 */
	private void buildDeptInfoBar(Composite customerPanel){
		// Superclass flag, set before the paging panel is created at the end of this method.
		this.showSelectBar = true;
		//创建顶部按钮布局panel
		Composite topBtnPanel = new Composite(customerPanel, SWT.NONE);
		Image bgImg = swtResources.getImage(R.code_title2);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = bgImg.getBounds().height;
		topBtnPanel.setLayoutData(data);		
		topBtnPanel.setBackgroundImage(bgImg);
		topBtnPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout topLayout = new GridLayout(8, false);
		topLayout.marginLeft = 5;
		topLayout.marginRight = 15;
		topBtnPanel.setLayout(topLayout);
		
		//"部门："
		GridData dgd = new GridData(GridData.FILL, GridData.CENTER, false, true);
		projectGuiUtil.createLabel(topBtnPanel, SWT.NONE, Messages.auto_department + "：").setLayoutData(dgd);
		dgd = new GridData(GridData.FILL, GridData.CENTER, true, true);
		deptNameLabel = projectGuiUtil.createLabel(topBtnPanel);
		deptNameLabel.setForeground(swtResources.getColor(R.color_green0));
		deptNameLabel.setLayoutData(dgd);
		
		//"坐席上限："
		if(seatLimitEnabled){
			projectGuiUtil.createLabel(topBtnPanel, SWT.NONE, "坐席上限：").setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
			dgd = new GridData(GridData.FILL, GridData.CENTER, false, true);
			dgd.widthHint = 60;
			// This label exists only when the seat-limit service is enabled. Every write to it in
			// selectBranch and updateBranch is guarded by the same flag.
			seatLimitLabel = projectGuiUtil.createLabel(topBtnPanel);
			seatLimitLabel.setForeground(swtResources.getColor(R.color_green0));
			seatLimitLabel.setLayoutData(dgd);
		}
		
		//添加客服按钮
		addCustomerLabel = projectGuiUtil.createCLabelLink(topBtnPanel, SWT.NONE, Messages.service_addcustomer, null);
		addCustomerLabel.setImage(swtResources.getImage(R.cm_listAdd));
		//移动到按钮
		moveBranchLabel = projectGuiUtil.createCLabelLink(topBtnPanel, SWT.NONE, Messages.service_movebranch + "：", null);
		moveBranchLabel.setImage(swtResources.getImage(R.cm_listMove));
		moveBranchLabel.setLeftMargin(5);
		//移动到部门列表
		branchCombo = projectGuiUtil.createCombo(topBtnPanel);
		GridData gridData = new GridData();
		gridData.widthHint = 60;
		branchCombo.setLayoutData(gridData);
		
		//=================================================================
		Composite tablePanel = new Composite(customerPanel, SWT.NONE);
		tablePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		tablePanel.setLayout(new FillLayout());
		//创建客服列表
		buildCustomerTable(tablePanel);
		//构建分页panel
		this.createPagingPanel(customerPanel);
	}
	
	/*
	 * 构建客服列表
	 * @param parent
	 */
	private void buildCustomerTable(Composite parent){
		this.table = new KSTable(parent, 197376);
		Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		this.table.setBackground(white);
		this.table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
		this.table.setColorLeftBorder(white);
		this.table.setColorRightBorder(white);
		
		// Column 0 holds the row number and checkbox (a CheckForm), and row 0 is the header row.
		this.tableModel = new KSTableModel();
		this.table.setModel(tableModel);
		List<String> columnKeys = new ArrayList<String>();
		
		// Data columns start at 1. Each header's position matches the index of the key added just
		// before it, so header column 1 maps to key 1 ("loginName"), column 5 to "isStopUse", and
		// so on.
		int columnIndx = 1;
		
		columnKeys.add("indexNo");
		new KsTableColumn(this.table, 0, columnIndx, KSUtil.getString(Messages.base_loginname)).setColumnWidth(columnIndx ++, 100);
		
		columnKeys.add("loginName");
		new KsTableColumn(this.table, 0, columnIndx, KSUtil.getString(Messages.base_name)).setColumnWidth(columnIndx ++, 100);
		
		columnKeys.add("userName");
		new KsTableColumn(this.table, 0, columnIndx, KSUtil.getString(Messages.base_nickname)).setColumnWidth(columnIndx ++, 125);
		
		columnKeys.add("nickName");
		new KsTableColumn(this.table,0, columnIndx, KSUtil.getString(Messages.service_authorityrole)).setColumnWidth(columnIndx ++, 90);
		
		columnKeys.add("roleName");
		new KsTableColumn(this.table,0, columnIndx, Messages.service_accountstatus).setColumnWidth(columnIndx ++, 80);

		columnKeys.add("isStopUse");
		new KsTableColumn(this.table,0, columnIndx, Messages.service_onlinestatus).setColumnWidth(columnIndx ++, 80);

		columnKeys.add("status");
		new KsTableColumn(this.table,0, columnIndx, KSUtil.getString(Messages.card_operate)).setColumnWidth(columnIndx ++, 110);
		
		// Seven keys plus one gives eight columns (0 to 7); the last is the operation column.
		this.tableModel.setColumnCount(columnKeys.size() + 1);
		this.tableModel.setColumnKeys(columnKeys);
		
		SortComparatorExample sortComparator = new SortComparatorExample(this.table, tableModel, -1, -1) {
			@Override
			public int doCompare(Object content1, Object content2, int columnSort, int inc) {
				// Every pair compares equal, so the local sort leaves the row order unchanged. The
				// visible order comes from the server query that the header click sends through
				// refreshPagination.
				return 0;
			}
		};
		this.table.addCellSelectionListener(new KTableSortOnClick(this.table, sortComparator){
			@SuppressWarnings("unchecked")
			public void fixedCellSelected(int col, int row, int statemask){
				// Header clicks only act when the table's model is a KTableSortedModel, because
				// its sort state is read below.
				if(ServiceList.this.table.getModel() instanceof KTableSortedModel == false){
					return;
				}
				// Column 0 holds the row number and checkbox, and it never triggers sorting; nor does
				// a header before the first query of a branch.
				if(col <= 0 || queryParams == null){
					return;
				}
				KSTableModel csTableModel = KSTableModel.class.cast(ServiceList.this.table.getModel());
				String columnKey = csTableModel.getColumnKeys().get(col);
				if(KSUtil.isEmpty(columnKey)){
					return;
				}
				// Only clicks on header rows in non-fixed columns change sorting.
				if (row < csTableModel.getFixedHeaderRowCount() && col >= csTableModel.getFixedHeaderColumnCount()) {
					//表头的排序
					int sortDirection = 1;
					String orderName = "desc";
					// Repeated clicks on one column cycle desc, asc, none. For example, the first
					// click on "loginName" sends loginName/desc with direction 1, the second sends
					// asc with direction 2, and the third clears both keys and sets direction -1.
					if (csTableModel.getSortColumn() == col && (csTableModel.getSortState() == 1 || csTableModel.getSortState() == 2)) {
		                if (csTableModel.getSortState() == 1) {
		                	sortDirection = 2;
		                	orderName = "asc";
		                	queryParams.put("orderName", columnKey);
	    					queryParams.put("orderDesc", orderName);
		                } else if (csTableModel.getSortState() == 2) {
		                	sortDirection = -1;
		                	queryParams.put("orderName", null);
	    					queryParams.put("orderDesc", null);
		                }
		            }else{
		            	queryParams.put("orderName", columnKey);
    					queryParams.put("orderDesc", orderName);
		            }
					// queryParams has just been updated, so this reload fetches the current page
					// in the new order before the header arrow is updated locally.
					refreshPagination();
		            ((SortComparatorExample) sortComparator).setColumnToCompare(col);
		            ((SortComparatorExample) sortComparator).setSortDirection(sortDirection);
		            csTableModel.sort((SortComparatorExample) sortComparator);
                	ServiceList.this.table.redraw();
		        }
			}
		});
	}

	/*
	 * 添加分支行
	 * @param deptId
	 * @param deptName
	 * @param num
	 */
	public Composite addBranchRow(Integer deptId, String deptName, int num){
		//分支行
		final Composite row = new Composite(branchListPanel, SWT.NONE);
		// Each row is a three-column grid: a dot image, the name label "name(count)" and a menu
		// icon.
		GridData rowData = new GridData(GridData.FILL_HORIZONTAL);
		rowData.heightHint = 36;
		row.setLayoutData(rowData);		
		GridLayout tempLayout = new GridLayout(3, false);
		tempLayout.marginLeft = 10;
		row.setLayout(tempLayout);
		row.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//分支圆点
		Label circleLabel = projectGuiUtil.createLabel(row, SWT.RIGHT);
		GridData tempData = new GridData(GridData.BEGINNING, GridData.CENTER, false, true);
		tempData.widthHint = 12;
		circleLabel.setLayoutData(tempData);

		//==================================================
		//分支名称label
		final CLabel nameLabel = projectGuiUtil.createCLabel(row, SWT.NONE, deptName + "(" + num + ")");
		// The bare name and the count are stored on the label, so updateBranchName and
		// updateSelectedCount can rebuild "name(count)" when only one part changes.
		nameLabel.setData("text", deptName);
		nameLabel.setData("num", num);
		//分支圆点
		circleLabel.setImage(swtResources.getImage(R.code_circle));
		//分支名称布局
		tempData = new GridData(GridData.FILL, GridData.CENTER, true, true);
		nameLabel.setLayoutData(tempData);
		
		//分支图标
		final CLabel iconLabel = projectGuiUtil.createCLabel(row);
		iconLabel.setImage(swtResources.getImage(R.code_icon));
		//分支图标布局
		tempData = new GridData(GridData.FILL, GridData.CENTER, false, true);
		iconLabel.setLayoutData(tempData);
		
		// Hover only swaps the icon image.
		iconLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				iconLabel.setImage(swtResources.getImage(R.code_iconEnter));
			}

			public void mouseExit(MouseEvent e) {
				iconLabel.setImage(swtResources.getImage(R.code_icon));
			}
		});
		// The icon also gets the row-selection listener below. Its mouseDown selects this row, so
		// menu actions, which act on selectedPanel, apply to this department.
		iconLabel.addMouseListener(new MouseClickListener() {
			public void mouseDown(MouseEvent e) {
				iconLabel.setImage(swtResources.getImage(R.code_iconDown));
			}
			@Override
			public void mouseClick(MouseEvent event) {
				iconLabel.setImage(swtResources.getImage(R.code_icon));

				// The form is read when the click happens, because callers store it under "value"
				// only after this method returns.
				McDepartmentInfoForm selForm = (McDepartmentInfoForm)row.getData("value");
				Menu contextMenu = getContextMenu(iconLabel, selForm);
				Rectangle bounds = iconLabel.getBounds();
				Point location = new Point(-1, -1);
				Point pt = iconLabel.toDisplay(location);
				// toDisplay(-1,-1) gives the icon's top-left corner in screen coordinates; adding
				// the icon's height opens the menu just below it.
				contextMenu.setLocation(pt.x, pt.y + bounds.height);
				contextMenu.setVisible(true);
			}
		});
		
		// Pressing anywhere on the row, its name or its icon selects the department and reloads
		// its staff.
		MouseClickListener mouseListener = new MouseClickListener(){
			public void mouseDown(MouseEvent e) {
				selectBranch(row, nameLabel, true);
			}
		};
		row.addMouseListener(mouseListener);
		nameLabel.addMouseListener(mouseListener);
		iconLabel.addMouseListener(mouseListener);
		// These links, row to name label to dot label, are what selectBranch and showBranches
		// follow through componentKey to restyle a row.
		nameLabel.setData(componentKey, circleLabel);
		row.setData(componentKey, nameLabel);
		// A duplicate department id replaces the earlier map entry, while the earlier row stays on
		// screen.
		branchPanels.put(deptId, row);
		branchLabels.put(deptId, nameLabel);
		
		//重新布局
		branchListPanel.layout();
		//刷新滚动条
		scrollComposite.refreshLayout();
		// The caller must set "value" on the returned row; selection, menus and queries all depend
		// on it.
		return row;
	}

	/**
	 * 获取分支菜单,默认部门不可删除
	 * @param label
	 * @param selForm
	 * @return
	 */
	private Menu getContextMenu(CLabel label, McDepartmentInfoForm selForm){
		// The menu belongs to the shell of the first label it is opened for and is reused for all
		// later rows.
		if(contextMenu == null){
			contextMenu = new Menu(label.getShell());
			
			addServiceItem = createMenuItem(contextMenu, Messages.service_addservice);
			addBranchItem = createMenuItem(contextMenu, Messages.service_addbranch);
			modifyBranchItem = createMenuItem(contextMenu, Messages.service_modifybranch);
			if(seatLimitEnabled){
				modifySeatLimitItem = createMenuItem(contextMenu, "修改坐席上限");
			}
			deleteBranchItem = createMenuItem(contextMenu, Messages.service_delbranch);
		}
		// A null form or any department not marked default may be deleted; only the default
		// department has the delete item disabled.
		if(selForm == null || !BooleanUtils.isTrue(selForm.getIsDefault())){
			deleteBranchItem.setEnabled(true);
		}else{
			deleteBranchItem.setEnabled(false);
		}
		return contextMenu;
	}
	
	/*
	 * 创建MenuItem
	 * @param contextMenu
	 * @param text
	 * @return
	 */
	private MenuItem createMenuItem(Menu contextMenu, String text){
		// Every item shares the single listener from getMenuListener, which dispatches on
		// identity.
		MenuItem menuItem = new MenuItem(contextMenu, SWT.PUSH);
		menuItem.setText(text);
		menuItem.addSelectionListener(getMenuListener());
		return menuItem;
	}
	
	/**
	 * 分支菜单项的事件监听
	 * @return
	 */
	private SelectionListener getMenuListener(){
		// modifySeatLimitItem is null when the seat-limit service is off, and comparing it with
		// the event widget then never matches.
		if(menuListener == null){
			menuListener = new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// Menu actions need a live selected department; the icon's mouseDown sets one
					// before the menu opens.
					if(selectedPanel == null || selectedPanel.isDisposed()){
						return;
					}
					McDepartmentInfoForm selForm = (McDepartmentInfoForm)selectedPanel.getData("value");
					if(selForm == null){
						return;
					}
					Widget widget = e.widget;
					if(widget == modifyBranchItem){
						// Opening the editor with the existing form edits this department; the
						// add-department branch passes a blank form instead.
						getManageCtrl().openDeptEdit(rootPanel.getShell(), ServiceList.this, selForm);
					}else if(widget == addServiceItem){
						if(selForm != null){
							openEditDialog(buildCustomerForm(selForm));
						}
					}else if(widget == addBranchItem){
						getManageCtrl().openDeptEdit(rootPanel.getShell(), ServiceList.this, new McDepartmentInfoForm());
					}else if(widget == deleteBranchItem){
						// Deletion only starts after the user confirms, and the progress indicator
						// is shown while the request runs.
						if(KSConfirmDialog.confirmDelete(rootPanel.getShell())){
							ServiceManageCtrl manageCtrl = getManageCtrl();
							manageShell.setProgressVisible(true);
							manageCtrl.deleteDept(new KsCommCommandImpl(manageShell) {
								@Override
								public void onSuccess(Object result) {
									// The callback may arrive after the screen is closed; the
									// shell check prevents touching disposed widgets.
									if(rootPanel.getShell().isDisposed()){
										return;
									}
									// refreshBranches ignores its argument and removes whatever
									// row is currently selected, which at this point is the one
									// just deleted.
									refreshBranches(selForm);
								}
							}, selForm);
						}
					}else if(widget == modifySeatLimitItem){
						// The seat-limit dialog receives this view so it can report changes back,
						// for example through updateBranch.
						new ServiceUpperLimit(rootPanel.getShell(), getManageCtrl(), ServiceList.this, selForm).open();
					}
				}
			};
		}
		return menuListener;
	}

	/*
	 * 选择一个分支
	 * @param currPanel
	 * @param branchLabel
	 * @param autoSearch
	 */
	private void selectBranch(Composite currPanel, CLabel branchLabel, boolean autoSearch){
		// Choosing the already selected row does nothing, so repeated clicks do not trigger
		// repeated queries.
		if(currPanel == null || currPanel.equals(selectedPanel)){
			return;
		}
		//重置上一个选中的分支为非选中
		if(selectedPanel != null && !selectedPanel.isDisposed()){
			// The previous row may already be disposed after a rebuild, and then restyling it is
			// skipped.
			selectedPanel.setBackgroundImage(null);
			Label circleLabel = (Label)selectedLabel.getData(componentKey);
			selectedLabel.setForeground(swtResources.getColor(R.color_black));
			circleLabel.setImage(swtResources.getImage(R.code_circle));
		}
		
		// The selection fields are updated before the form is checked, so a row without a form
		// still becomes the selected panel but is not highlighted or queried.
		selectedPanel = currPanel;
		selectedLabel = branchLabel;
		McDepartmentInfoForm selForm = (McDepartmentInfoForm)currPanel.getData("value");
		if(selForm == null){
			return;
		}
		// With autoSearch false (the fallback choice in showBranches), the remembered department
		// id is kept rather than replaced.
		if(autoSearch){
			selectedDeptId = selForm.getDeptId();
		}
		Label circleLabel = (Label)branchLabel.getData(componentKey);
		//选中行设置选中状态背景
		currPanel.setBackgroundImage(swtResources.getImage(R.code_sel));
		circleLabel.setImage(swtResources.getImage(R.code_circleSel));
		branchLabel.setForeground(swtResources.getColor(R.color_white));
		
		// The header bar's department name and seat limit are updated here; a null limit is shown
		// as a dash.
		deptNameLabel.setText(selForm.getDeptName());
		if(seatLimitEnabled){
			Integer seatLimit = selForm.getSeatLimit();
			seatLimitLabel.setText(seatLimit == null ? "—" : String.valueOf(seatLimit));
		}
		//刷新列表
		refreshPagination();
	}
	
	/**
	 * 根据部门构建客服form
	 * @param csDeptInfoForm
	 * @return
	 */
	private McCustomerInfoManagerForm buildCustomerForm(McDepartmentInfoForm csDeptInfoForm){
		// Presets for a new staff member in this department: receive limit 20, and offline and
		// busy connect types taken by position from ConnectType.
		McCustomerInfoManagerForm customerForm = new McCustomerInfoManagerForm();
		customerForm.setDeptId(csDeptInfoForm.getDeptId());
		customerForm.setDeptName(csDeptInfoForm.getDeptName());
		//默认最大接待数
		customerForm.setLimitNum(20);
		//默认离线接待方式
		customerForm.setOfflineConnectType(ConnectType.values()[2].name());
		//默认忙碌接待方式
		customerForm.setBusyConnectType(ConnectType.values()[0].name());
		//默认选中默认的公司站点
		for(McCompanySiteInfoForm siteInfoForm : getManageCtrl().getCompanySites()){
			// The first site flagged as default wins. If no site is flagged, siteIds is never set
			// and prints as null.
			if(BooleanUtils.isTrue(siteInfoForm.getIsDefault())){
				customerForm.setSiteIds(siteInfoForm.getSiteId() +"");
				break;
			}
		}
		PrintInfoUtil.print("默认选中的站点:"+customerForm.getSiteIds());
		return customerForm;
	}

	/*
	 * 初始化
	 */
	@Override
	protected void onSetup(){
		//添加客服事件绑定
		MouseClickListener mouseListener = new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent event) {
				// One listener serves three labels and dispatches on the widget that raised the
				// click.
				Widget widget = event.widget;
				if(widget == addCustomerLabel){
					if(selectedPanel == null || selectedPanel.isDisposed()){
						KSPromptDialog.showNoSelectionError(rootPanel.getShell());
						return;
					}
					McDepartmentInfoForm selForm = (McDepartmentInfoForm)selectedPanel.getData("value");
					if(selForm == null){
						return;
					}
					openEditDialog(buildCustomerForm(selForm));
				}else if(widget == moveBranchLabel){
					// The combo index is turned into a department id through the data keyed by
					// that index as a string, for example index 2 looks up data "2".
					int index = branchCombo.getSelectionIndex();
					Integer deptId = NumberUtils.object2Integer(branchCombo.getData(index + ""));
					List<McCustomerInfoManagerForm> selecedValues = getSelectedValues(table, McCustomerInfoManagerForm.class);
					// Moving needs at least one checked staff row; otherwise an error is shown.
					if(selecedValues == null || selecedValues.size() < 1){
						KSPromptDialog.showNoSelectionError(rootPanel.getShell());
						return;
					}
					// Moving staff into the department they are already in sends nothing.
					if(NumberUtils.isEqualsInt(selectedDeptId, deptId)){
						return;
					}
					List<Integer> customerIds = new ArrayList<Integer>();
					for(McCustomerInfoManagerForm customerForm : selecedValues){
						customerIds.add(customerForm.getCustomerId());
					}
					manageShell.setProgressVisible(true);
					// On success only a prompt is shown; the table and counts are not reloaded
					// here.
					getManageCtrl().moveCustomersToDept(new KsCommCommandImpl(manageShell) {
						@Override
						public void onSuccess(Object result) {
							KSPromptDialog.showPromptDefault(rootPanel.getShell(), Messages.ok_move);
						}
					}, KSUtil.list2String(customerIds), deptId);
				}else if(widget == addBranchLabel){
					getManageCtrl().openDeptEdit(rootPanel.getShell(), ServiceList.this, new McDepartmentInfoForm());
				}
			}
			// Only the add-department button shows a pressed image; mouseExit later restores the
			// normal one.
			public void mouseDown(MouseEvent event) {
				if(event.getSource() == addBranchLabel){
					addBranchLabel.setBackground(swtResources.getImage(R.code_adddown));
				}
			}
		};
		addCustomerLabel.addMouseListener(mouseListener);
		moveBranchLabel.addMouseListener(mouseListener);
		addBranchLabel.addMouseListener(mouseListener);
		//添加分支鼠标事件绑定
		MouseTrackAdapter mouseTrackListener = new MouseTrackAdapter(){
			public void mouseEnter(MouseEvent e) {
				if(e.getSource() == addBranchLabel){
					addBranchLabel.setBackground(swtResources.getImage(R.code_addenter));
				}
			}

			public void mouseExit(MouseEvent e) {
				if(e.getSource() == addBranchLabel){
					addBranchLabel.setBackground(swtResources.getImage(R.code_add));
				}
			}
		};
		// Hover feedback is registered only on addBranchLabel, so the source checks always match
		// it.
		addBranchLabel.addMouseTrackListener(mouseTrackListener);
		//搜索框回车事件绑定
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Both the main Enter key and the keypad Enter start a new search.
				if(e.keyCode == SWT.KEYPAD_CR || e.keyCode == '\r'){
					initData();
				}
			}
		});
		searchText.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				String tempText = searchText.getText().trim();
				// On focus, the placeholder text is cleared and normal text colour is restored.
				if(searchTip.equals(tempText)){
					searchText.setText("");
					searchText.setForeground(swtResources.getColor(R.color_black));
				}
			}
			public void focusLost(FocusEvent e) {
				// If the box is left blank, the placeholder is put back in grey, so it never holds
				// an empty string while unfocused.
				if(KSUtil.isEmpty(searchText.getText().trim())){
					searchText.setText(searchTip);
					searchText.setForeground(swtResources.getColor(R.color_gray72));
				}
			}
		});
	}
	
	/*
	 * 刷新数据
	 */
	@Override
	public void initData() {
		// Paging is reset to page 1 with 20 rows and no records, so the staff query started by the
		// later row selection reads page 1.
		if(pagingPanel != null){
			pagingPanel.computePaging(1, 20, 0);
		}
		// The placeholder text is treated as an empty query, so an untouched box lists all
		// departments.
		String queryCtn = KSUtil.getString(searchText.getText().trim()).trim();
		if(searchTip.equals(queryCtn)){
			queryCtn = "";
		}
		// Captured before the request, because showing progress and rebuilding the rows may move
		// focus away.
		focusSearchAfterLoad = searchText.isFocusControl();
		manageShell.setProgressVisible(true);
		// The result is the department list, which is handed to showBranches on success.
		getManageCtrl().queryDept(queryCtn,  new KsCommCommandImpl(manageShell) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				showBranches((List<McDepartmentInfoForm>)result);
			}
		});
	}
	
	@Override
	public boolean saveOrUpate() {
		// This view saves nothing itself; each change is sent by its own dialog or request.
		return false;
	}
	
	/**
	 * 填充分支列表
	 * @param list
	 */
	public void showBranches(List<McDepartmentInfoForm> list){
		PrintInfoUtil.print("客服管理view - 设置左侧客服部门数据 size:" + list.size());
		// The list is stored by reference, so later addBranch and deleteBranch calls edit this
		// same list.
		departments = list;
		//清空选择
		clearBranches();
		// If the query returns null, the old rows are cleared and nothing is selected or queried.
		if(list != null){
			int i = 0;
			//列表的分支panel列表
			Composite firstPanel = null;
			
			// A search is active only when the box holds real text rather than the placeholder.
			boolean hasFilter = KSUtil.isNotEmpty(searchText.getText().trim()) && !searchTip.equals(searchText.getText().trim());
			for(McDepartmentInfoForm csDeptInfoForm : list){
				// Rows, map entries and combo items are added in list order, so combo index i
				// matches the i-th department.
				Composite currPanel = addBranchRow(csDeptInfoForm.getDeptId(), KSUtil.getString(csDeptInfoForm.getDeptName()), csDeptInfoForm.getCsNum());
				currPanel.setData("value", csDeptInfoForm);
				if(i == 0) firstPanel = currPanel;
				
				//填充下拉框分支数据
				branchCombo.add(KSUtil.getString(csDeptInfoForm.getDeptName()));
				branchCombo.setData(i + "", csDeptInfoForm.getDeptId());
				i ++;				
			}
			// No department matched: the staff table is emptied, and if the search box had focus
			// it is refocused after 200 ms so the user can type again.
			if(firstPanel == null){
				table.clearItems();
				//刷新滚动条
				scrollComposite.refreshLayout();
				//如果当前顶部的搜索框匹配不到数据的话则强制让其获取焦点
				if(focusSearchAfterLoad){
					Display.getDefault().timerExec(200, new Runnable() {
						@Override
						public void run() {
							searchText.forceFocus();
						}
					});
				}
				return;
			}
			//设置下拉框为选中第一项
			branchCombo.select(0);
			
			//当有输入关键词筛选的时候选中第一个有客服的部门
			if(hasFilter){
				for(McDepartmentInfoForm deptForm :list){
					if(NumberUtils.isEqualsInt(deptForm.getCsNum(), 0) == false){
						selectedDeptId = deptForm.getDeptId();
						break;
					}
				}
			}
			
			//默认选中记录的部门或者第一个部门
			if(selectedDeptId != null){
				// The remembered department is reselected with autoSearch true; its id is looked
				// up in both maps.
				Composite currPanel = branchPanels.get(selectedDeptId);
				CLabel branchLabel = branchLabels.get(selectedDeptId);
				// clearBranches disposes old panels but leaves their map entries, and a department
				// missing from the new list keeps a disposed entry; then the first one is selected.
				if(currPanel != null && !currPanel.isDisposed() && branchLabel != null && !branchLabel.isDisposed()){
					selectBranch(currPanel, branchLabel, true);
				}else{
					// Fallback selection uses autoSearch false, so selectedDeptId keeps its old
					// value.
					selectBranch(firstPanel, (CLabel)firstPanel.getData(componentKey), false);
				}
			}else{
				//默认选中第一个
				selectBranch(firstPanel, (CLabel)firstPanel.getData(componentKey), false);
			}
			//重新布局
			branchListPanel.layout();
			//刷新滚动条
			scrollComposite.refreshLayout();
		}
	}
	
	/**
	 * 清空分支
	 */
	private void clearBranches(){
		// On the first call both maps are created; on later calls old panels are disposed while
		// their ids stay in branchPanels.
		if(branchPanels != null){
			for(Integer deptId : branchPanels.keySet()){
				Composite panel = branchPanels.get(deptId);
				panel.dispose();
			}
		}else{
			branchPanels = new HashMap<Integer, Composite>();
		}
		if(branchLabels != null){
			// Labels are children of the disposed panels, so this map is emptied rather than kept.
			branchLabels.clear();
		}else{
			branchLabels = new HashMap<Integer, CLabel>();
		}
		if(branchCombo != null){
			// The combo is emptied so showBranches can rebuild it with index keys starting at 0.
			branchCombo.removeAll();
		}
	}

	/**
	 * 重新刷新分页
	 */
	public  void refreshPagination(){
		// Defaults used when there is no paging panel or it reports values below 1; for example,
		// page 0 with size 0 becomes page 1 with size 20.
		int curPage = 1;
		int pageSize = 20;
		if(pagingPanel != null){
			curPage = pagingPanel.getCurPage();
			pageSize = pagingPanel.getPageSize();
		}
		if(curPage < 1){
			curPage = 1;
		}
		if(pageSize < 1){
			pageSize = 20;
		}
		// All reloads of the staff table go through onPageChanged, which also stores these values
		// in queryParams.
		onPageChanged(curPage, pageSize);
	}
	
	/**
	 * 删除客服
	 */
	@Override
	public void deleteSelected(){
		// Collects the customerId of every checked table row; an empty selection shows an error
		// instead of asking.
		List<Object> customerIds = getSelectedProperty(table, "customerId");
		if(customerIds != null && customerIds.size() >= 1){
			if(KSConfirmDialog.confirmDelete(rootPanel.getShell())){
				manageShell.setProgressVisible(true);
				// The success callback is empty, so the table is not redrawn by this method after
				// deletion.
				getManageCtrl().deleteCustomers(new KsCommCommandImpl(manageShell) {
					@Override
					public void onSuccess(Object result) {
					}
				}, customerIds);
			}
		}else{
			KSPromptDialog.showNoSelectionError(rootPanel.getShell());
		}
	}
	
	/**
	 * 分页改变触发的事件
	 */
	@Override
	public void onPageChanged(int curPage, int pageSize){
		// With no branch selected (none listed, or the selected one deleted) there is no department to query.
		if(selectedPanel == null || selectedPanel.isDisposed()){
			// No progress indicator is shown and no request is sent in this case.
			return;
		}
		manageShell.setProgressVisible(true);
		String queryCtn = KSUtil.getString(searchText.getText().trim()).trim();
		if(searchTip.equals(queryCtn)){
			queryCtn = "";
		}
		// First use: the default order is isStopUse ascending. Later header clicks overwrite or
		// clear these two keys, and the map keeps them.
		if(queryParams == null){
			queryParams = new HashMap<String, Object>();
			queryParams.put("orderName", "isStopUse");
	        queryParams.put("orderDesc", "asc");
		}
		McDepartmentInfoForm selForm = (McDepartmentInfoForm)selectedPanel.getData("value");
		// Department, search text and page are overwritten on every call, while the sort keys keep
		// their last values.
		queryParams.put("deptId", selForm.getDeptId());
		queryParams.put("queryCtn", queryCtn);
		queryParams.put("curPage", curPage);
		queryParams.put("pageSize", pageSize);
		// The reply is a QueryResult whose page, size, total and rows go to showCustomers.
		getManageCtrl().queryCustomers(new KsCommCommandImpl(manageShell) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				QueryResult qr = (QueryResult)result;
				Integer curPage = qr.getCurPage();
				Integer pageSize = qr.getPageSize();
				Integer totalrecord = qr.getTotalrecord();
				List<McCustomerInfoManagerForm> customerForm = (List<McCustomerInfoManagerForm>)qr.getResultlist();
				showCustomers(customerForm, curPage, pageSize, totalrecord);
				// Search focus is restored only once per initData, because the flag is cleared
				// here.
				if(focusSearchAfterLoad){
					focusSearchAfterLoad = false;
					Display.getDefault().timerExec(200, new Runnable() {
						@Override
						public void run() {
							searchText.forceFocus();
						}
					});
				}
			}
		}, queryParams);
	}

	@Override
	public void setAllSelected(boolean selected) {
		// Checks or unchecks every row through the table.
		table.selectAll(selected);
	}
	
	/**
	 * 列表填充
	 * @param customerForms 客服列表
	 * @param curPage 当前页数
	 * @param pageSize 每页条数
	 * @param recordCount 总记录条数
	 */
	public void showCustomers(List<McCustomerInfoManagerForm> customerForms, Integer curPage, Integer pageSize, Integer recordCount){
		// The paging bar is redrawn from the server's values, which may differ from those
		// requested.
		if(pagingPanel != null){
			pagingPanel.computePaging(curPage, pageSize, recordCount);
		}
		// The total record count becomes the count shown beside the selected department's name.
		updateSelectedCount(recordCount);
		//初始化表格数据
		table.clearItems();
		if(customerForms != null){
			//当前是第几条记录,根据当前页数和每页条数计算得出
			int indexNo = (curPage - 1) * pageSize + 1;
			// Row numbers continue across pages as (curPage - 1) * pageSize + 1; page 3 with 20
			// per page starts at 41. Table rows start at 1 because row 0 is the header.
			int rowsIndex = 1;
			int colIndex = 1;
			
			// One header row plus one row per staff member.
			tableModel.setRowCount(customerForms.size() + 1);
			// Used below so that no one gets a force-offline link on their own row.
			Integer curCustomerId = getManageCtrl().getCurrentCustomer().getBaseCustomerId();
			// The force-offline privilege is checked once for the whole page.
			boolean allowForceOffline = getManageCtrl().memoryService.hasPrivilege(Privileges.RE_OCFOCEOFF.name());
			
			for(McCustomerInfoManagerForm customerForm : customerForms){
				// Stops filling rows if the view is closed while rows are being built.
				if(table.isDisposed()){
					return;
				}
				colIndex = 1;
				//创建行数据
				KsTableItem item = new KsTableItem(table, SWT.NONE);
				table.addItem(rowsIndex, item);
				//设置列号
				CheckForm checkForm = (CheckForm)tableModel.doGetContentAt(0, rowsIndex);
				checkForm.text = String.valueOf(indexNo);
				item.setData(KS.VALUE, customerForm);
				//登录名
				new KsTableItemCell(item, rowsIndex, colIndex ++, KSUtil.getString(customerForm.getLoginName()));
				//用户名
				new KsTableItemCell(item, rowsIndex, colIndex ++, KSUtil.getString(customerForm.getUserName()));
				//昵称
				new KsTableItemCell(item, rowsIndex, colIndex ++, KSUtil.getString(customerForm.getNickName()));
				//角色名
				new KsTableItemCell(item, rowsIndex, colIndex ++, KSUtil.getString(customerForm.getRoleName()));
				//账号状态
				ContentForm statusForm = null;
				// Disabled accounts are shown in red and enabled ones in green.
				boolean isStopUse = KSUtil.getBoolean(customerForm.getIsStopUse());
				if(isStopUse){
					statusForm = new ContentForm(Messages.service_disabled, swtResources.getColor(R.color_red));
				}else{
					statusForm = new ContentForm(Messages.service_enabled, swtResources.getColor(R.color_green0));
				}
				new KsTableItemCell(item, rowsIndex, colIndex ++, statusForm);
				//客服在线状态
				Integer onLineStatus = customerForm.getStatus();
				// Status text and colour key come from frameUtil for the raw status value.
				String statusName = frameUtil.getStatusText(onLineStatus);
				String statusColorKey = frameUtil.getStatusColor(onLineStatus);
				
				//状态不为0或4、非当前登录客服且有权限时才显示"上线"label
				if(onLineStatus != null && onLineStatus != 0 && onLineStatus != 4 
						&& !NumberUtils.isEqualsInt(customerForm.getCustomerId(), curCustomerId) && allowForceOffline){
					// The online-status cell then holds two parts: the coloured status text and a
					// clickable force-offline link handled by getTableClickListener.
					List<ContentForm> operateForms = new ArrayList<ContentForm>();
					operateForms.add(new ContentForm(statusName, swtResources.getColor(statusColorKey)));
					//文字有加颜色和下划线
					ContentForm forceOfflineForm = new ContentForm(Messages.service_onlines, null, true, getTableClickListener());
					operateForms.add(forceOfflineForm);
					new KsTableItemCell(item, rowsIndex, colIndex ++, operateForms);
				}else{
					new KsTableItemCell(item, rowsIndex, colIndex ++, new ContentForm(statusName, swtResources.getColor(statusColorKey)));
				}
				
				boolean canMP = hasUpdatePrivilege && !BooleanUtils.isTrue(customerForm.getIsDefault());
				// Operation links: modify appears when the user has update privilege or the
				// account is not default; privileges and the enable/disable toggle need both. For
				// example, no privilege with a default account gives an empty cell, and privilege
				// with a default account gives modify only.
				List<ContentForm> operateForms = new ArrayList<ContentForm>();
				//操作
				if(hasUpdatePrivilege || !BooleanUtils.isTrue(customerForm.getIsDefault())){
					operateForms.add(new ContentForm(Messages.base_modify, null, true, getTableClickListener()));
				}
				if(canMP){
					operateForms.add(new ContentForm(Messages.service_privileges, null, true, getTableClickListener()));
				}
				if(canMP){
					// The toggle offers the opposite of the current state: a disabled account
					// shows "enable".
					String useStatusName = isStopUse ? Messages.service_enable : Messages.service_disable;
					operateForms.add(new ContentForm(useStatusName, null, true, getTableClickListener()));
				}
				// An empty list is replaced by an empty string, so the cell shows nothing.
				new KsTableItemCell(item, rowsIndex, colIndex ++, operateForms.size() > 0 ? operateForms : "");
				rowsIndex ++;
				indexNo ++;
			}
		}else{
			// A null list leaves only the header row.
			tableModel.setRowCount(1);
		}
		// The model is re-initialised after its contents are replaced so that the redraw shows
		// them.
		tableModel.initialize();
		table.redraw();
	}
	
	/**
	 * Links are matched by their text, so the label strings used here must equal those added in
	 * showCustomers and updateUseStatus.
	 */
	private KSTableClickListener getTableClickListener(){
		if(tableClickListener == null){
			tableClickListener = new KSTableClickListener() {
				@Override
				public void onClick(Event e, ContentForm contentForm, String value, int col, int row) {
					// The row's item is stored in the superclass field selectedItem before its
					// form is read.
					selectedItem = table.getItem(row);
					if(selectedItem == null){
						KSPromptDialog.showNoSelectionError(rootPanel.getShell());
						return;
					}
					final McCustomerInfoManagerForm customerForm = (McCustomerInfoManagerForm)selectedItem.getData(KS.VALUE);
					if(customerForm == null){
						return;
					}
					//修改
					if(Messages.base_modify.equals(value)){
						// Edits the clicked staff member through the shared edit dialog.
						openEditDialog(customerForm);
						return;
					}
					//权限设置
					if(Messages.service_privileges.equals(value)){
						getManageCtrl().openPrivileges(rootPanel.getShell(), customerForm.getCustomerId(), customerForm.getRoleId());
						return;
					}
					//禁用
					if(Messages.service_disable.equals(value)){
						// Disabling and enabling each ask for confirmation and then call
						// updateUseStatus with the target state.
						KSConfirmDialog confirmDialog = new KSConfirmDialog(rootPanel.getShell(), Messages.service_nodisable);
						confirmDialog.open();
						if(confirmDialog.isConfirmed()){
							updateUseStatus(customerForm, col, row, true);
						}
					//启用
					}else if(Messages.service_enable.equals(value)){
						KSConfirmDialog confirmDialog = new KSConfirmDialog(rootPanel.getShell(), Messages.service_noenable);
						confirmDialog.open();
						if(confirmDialog.isConfirmed()){
							updateUseStatus(customerForm, col, row, false);
						}
					}else if(Messages.service_onlines.equals(value)){
						// The confirmation text names the staff member through frameUtil.
						KSConfirmDialog confirmDialog = new KSConfirmDialog(rootPanel.getShell(), 
								KSUtil.getPromptingString(Messages.service_onlinestip, frameUtil.getCustomerName(customerForm.getCustomerId())));
						confirmDialog.open();
						if(confirmDialog.isConfirmed()){
							// The callback does nothing on error. On success it rewrites the
							// clicked online-status cell with the status returned for that member.
							getManageCtrl().forceLogout(customerForm, new KsCommCommand() {
								@Override
								public void doException(Throwable e) {
								}
								@Override
								public void doCallback(Object data) {
									McCustomerInfoManagerForm tempForm = (McCustomerInfoManagerForm)data;
									Integer status = tempForm.getStatus();
									String statusName = frameUtil.getStatusText(status);
									String colorKey = frameUtil.getStatusColor(status);
									// The cell's link is replaced with plain status text, so the
									// force-offline link disappears after use.
									tableModel.doSetContentAt(col, row, new ContentForm(statusName, swtResources.getColor(colorKey)));
									tableModel.initialize();
							        table.redraw();
								}
							});
						}
					}
				}
			};
		}
		return tableClickListener;
	}
	
	/**
	 * The request runs in an Eclipse Job off the UI thread, and every widget change is sent back
	 * through Display.asyncExec.
	 */
	private void updateUseStatus(final McCustomerInfoManagerForm customerForm, final int col, final int row, final boolean stopUse){
		manageShell.setProgressVisible(true);
		new Job("upateUseStatus"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("customerId", customerForm.getCustomerId());
					params.put("isStopUse", stopUse);
					// The reply's code 8 is treated as success; any other code is thrown as a
					// ServerException and reported in the catch block.
					KsMessage message = (KsMessage) Httptools.requestCore("nv_cm_customerInfo_updateUseStatus", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}else{
						// The table is updated in place first; the reload from refreshPagination
						// then replaces the whole page.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								//修改表格数据
								ContentForm contentForm = null;
								if(stopUse){
									contentForm = new ContentForm(Messages.service_disabled, swtResources.getColor(R.color_red));
								}else{
									contentForm = new ContentForm(Messages.service_enabled, swtResources.getColor(R.color_green0));
								}
								// The new account state is written into the cell one column left
								// of the clicked link.
								tableModel.doSetContentAt(col - 1, row, contentForm);
								
								//判断是否能编辑
								boolean canMP = hasUpdatePrivilege && !BooleanUtils.isTrue(customerForm.getIsDefault());
								//修改操作列
								List<ContentForm> operateForms = new ArrayList<ContentForm>();
								//操作
								if(hasUpdatePrivilege || !BooleanUtils.isTrue(customerForm.getIsDefault())){
									operateForms.add(new ContentForm(Messages.base_modify, null, true, getTableClickListener()));
								}
								if(canMP){
									operateForms.add(new ContentForm(Messages.service_privileges, null, true, getTableClickListener()));
								}
								if(canMP){
									String useStatusName = stopUse ? Messages.service_enable : Messages.service_disable;
									operateForms.add(new ContentForm(useStatusName, null, true, getTableClickListener()));
								}
								// Rebuilt with the same rules as showCustomers, with the toggle
								// now offering the reverse of stopUse.
								tableModel.doSetContentAt(col, row, operateForms);
								tableModel.initialize();
						        table.redraw();
						        
						        // Reloads the current page from the server after the local update.
						        refreshPagination();
							}
						});
					}
				} catch (Exception e) {
					PrintInfoUtil.print("修改客服状态", e);
					// Errors are shown to the user on the UI thread; the job still ends with an OK
					// status.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							KSPromptDialog.showExceptionDefault(rootPanel.getShell(), e);
						}
					});
				}finally{
					// Runs on both paths, so the progress indicator is hidden whether the request
					// succeeds or fails.
					manageShell.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 打开编辑/添加客服弹窗
	 * @param manageForm 选中的客服form
	 */
	public void openEditDialog(McCustomerInfoManagerForm manageForm){
		//打开编辑/添加客服弹窗
		if(editDialog == null || editDialog.isFrameDisposed()){
			// A dialog is built only when none exists or the previous frame was disposed.
			// Otherwise the existing instance is opened again with the form and list it was
			// created with.
			editDialog = new ServiceEdite(rootPanel.getShell(), manageForm, getManageCtrl(), departments);
		}
		editDialog.open();
	}
	
	/**
	 * 添加一个分支行
	 * @param deptForm
	 */
	public void addBranch(McDepartmentInfoForm deptForm){
		//添加分支行
		Composite branchPanel = addBranchRow(deptForm.getDeptId(), deptForm.getDeptName(), 0);
		// The form is stored before selectBranch, which reads "value" to show the name and load
		// staff.
		branchPanel.setData("value", deptForm);
		CLabel deptNameLabel = branchLabels.get(deptForm.getDeptId());
		//选中分支
		selectBranch(branchPanel, deptNameLabel, true);
		//填充下拉框分支数据
		branchCombo.add(KSUtil.getString(deptForm.getDeptName()));
		// The combo key is the new last index, for example "4" when there are now five items,
		// which keeps the index-to-id pairing.
		branchCombo.setData(branchCombo.getItemCount() - 1 + "", deptForm.getDeptId());
		// departments must already exist from showBranches, because the new form is appended to
		// it.
		departments.add(deptForm);
	}
	
	/**
	 * 修改部门
	 * @param deptForm
	 */
	public void updateBranch(McDepartmentInfoForm deptForm){
		// The row label keeps its stored count and only changes the name.
		updateBranchName(deptForm.getDeptId(), deptForm.getDeptName());
		rebuildBranchCombo();
		// The header bar is set from the given form whether or not it is the selected department.
		deptNameLabel.setText(deptForm.getDeptName());
		if(seatLimitEnabled){
			Integer seatLimit = deptForm.getSeatLimit();
			seatLimitLabel.setText(seatLimit == null ? "—" : String.valueOf(seatLimit));
		}
	}
	
	/**
	 * 删除部门后刷新部门列表
	 * @param deptForm
	 */
	public void refreshBranches(McDepartmentInfoForm deptForm){
		// Removes the currently selected row; the passed form is not used.
		deleteBranch();
		rebuildBranchCombo();
	}
	
	/**
	 * 重构下拉框
	 */
	private void rebuildBranchCombo(){
		// Rebuilt from departments, so the combo shows whatever names the forms in that list now
		// hold.
		branchCombo.removeAll();
		if(departments == null){
			return;
		}
		int i = 0;
		for(McDepartmentInfoForm deptForm : departments){
			branchCombo.add(KSUtil.getString(deptForm.getDeptName()));
			branchCombo.setData(i + "", deptForm.getDeptId());
			i ++;	
		}
		//设置下拉框为选中第一项
		branchCombo.select(0);
	}
	
	/**
	 * 修改部门名称
	 * @param deptId
	 * @param deptName
	 */
	public void updateBranchName(Integer deptId, String deptName){
		// Departments without a live row are ignored.
		CLabel branchLabel = branchLabels.get(deptId);
		if(branchLabel == null || branchLabel.isDisposed()){
			return;
		}
		// The count is taken from the label's stored data; for example "Sales" with 5 becomes
		// "Sales(5)".
		Integer num = NumberUtils.object2Integer(branchLabel.getData("num"));
		branchLabel.setText(deptName + "(" + KSUtil.getInt(num) + ")");
		branchLabel.setData("text", deptName);
	}
	
	/**
	 * 修改显示分支当前客服数据
	 * @param num 分支客服数量
	 */
	public void updateSelectedCount(Integer num){
		// No selected row means there is no label to update.
		if(selectedLabel == null || selectedLabel.isDisposed()){
			return;
		}
		// The bare name stored by addBranchRow is used, so the count is replaced rather than
		// appended twice.
		String text = (String)selectedLabel.getData("text");
		selectedLabel.setText(text + "(" + KSUtil.getInt(num) + ")");
		selectedLabel.setData("num", num);
	}
	
	/**
	 * Requires a selected row and label, because both are dereferenced without checks.
	 */
	public void deleteBranch(){
		McDepartmentInfoForm selForm = (McDepartmentInfoForm)selectedPanel.getData("value");
		//选中的部门标签面板
		selectedLabel.dispose();
		//选中的部门面板
		selectedPanel.dispose();
		// Map entries are removed by the remembered id, which holds the selected department only
		// when it was chosen with autoSearch true.
		branchLabels.remove(selectedDeptId);
		branchPanels.remove(selectedDeptId);
		selectedPanel = null;
		selectedLabel = null;
		selectedDeptId = null;
		table.clearItems();
		// The form is removed from the shared list, so the move combo and edit dialog stop
		// offering it.
		if(selForm != null){
			departments.remove(selForm);
		}
		//重新布局
		branchListPanel.layout();
		//刷新滚动条
		scrollComposite.refreshLayout();
	}
}
