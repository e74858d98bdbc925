/*
 * Runs a dialog for choosing which staff members each staff member monitors in real time and in
 * what order. A department tree built by fillTree lists staff under their departments; selecting a
 * staff leaf first stores the previous leaf's choices through saveSelectedIds, then asks the
 * controller to reload, and loadCustomers fills the right-hand table with checkable, reorderable
 * rows. The shared state is three comma-separated id strings and counters: serverIds holds the row
 * order, selectedIds the checked ids, and selectedCustomerId the leaf being edited. Each change is
 * pushed to monitorCtrl.putTarget keyed by selectedCustomerId, and saveOrUpate or a confirmed
 * close persists everything.
 */
package cn.jalsavel.cs.setup.monitor;

import cn.jalsavel.cs.controller.setup.MonitorCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableColumn;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * 
 * 实时监控.
 *
 */
public class RealtimeProtection extends KSFrame2015{
	
	/**
	 * Controller that supplies department and staff data, receives each staff member's
	 * monitored-id string through putTarget, and persists it.
	 */
	private MonitorCtrl monitorCtrl;
	
	/**
	 * Set from the tree selection and from the current user in fillTree; every putTarget call uses
	 * it as the key.
	 */
	private Integer selectedCustomerId;//树中选中的节点的id
	//key:客服id  value:暂存的树不同节点的客服id
	private Map<Integer,List<Integer>> pendingIdsByCustomer = new HashMap<Integer,List<Integer>>();
	
	private Label peopleCountLabel;//监控人数
	/**
	 * Number of checked rows shown in peopleCountLabel; check-box listeners adjust it by one and
	 * loadCustomers, selectCustomers and updateSelectedCount reset it.
	 */
	private int selectedCount = 0; //选中个数
	/**
	 * Recorded by the table's setSingleSelection override so that loadCustomers can reselect the
	 * same staff row after the table is rebuilt.
	 */
	private Integer highlightedId; //表中高亮Id
	private CLabel moveUpLabel;
	private CLabel moveDownLabel;
	private Tree deptTree;//部门树
	private Button allButton;//选中全部
	private Button authorityButton;//同权限用户
	private Button branchButton;//同分组用户
	private KSTable table;//表
	private Label hintLabel;//提示信息
	private Map<Integer,TreeItem> deptItems = new HashMap<Integer,TreeItem>();//部门集合
	
	/**
	 * Comma-separated ids of the table rows in display order; it is passed to reorderByMonitor,
	 * rewritten by moveRow and rebuilt on each loadCustomers.
	 */
	private String serverIds = "";//客服集合
	/**
	 * Comma-separated ids of the checked rows; check boxes append to it or remove from it, and the
	 * header check boxes replace it whole.
	 */
	private String selectedIds = "";//选中客服集合
	/**
	 * Row count of the last loadCustomers; updateMoveButtons and the per-row down image use it to
	 * detect the last row.
	 */
	private int rowCount = 0;//表中行数
	/**
	 * Created lazily by getMoveListener so that every row's up and down label shares one listener
	 * instance.
	 */
	private MouseListener moveListener;
	
	/**
	 * fillTree uses deptTree, which createBody builds, so it runs only after initWindow has set up
	 * the window body.
	 */
	public RealtimeProtection(Composite parent,MonitorCtrl controller,List<BaseCustInfoForm> customers) {
		super(parent.getShell(), SWT.NONE);
		this.monitorCtrl = controller;
		this.titleCentered = true;
		//初始化窗口
		this.initWindow(Messages.dl_monitor_desc);
		//填充树数据
		fillTree(customers);
	}

	/**
	 * Lays out a title strip with a hint, then a five-column body holding the 200-pixel tree
	 * column, a one-pixel separator and the staff panel; listeners are added last because they
	 * refer to widgets from both panels.
	 */
	@Override
	public void createBody(Composite parent){
		GridData gd_bodyCanvas = new GridData(GridData.FILL_HORIZONTAL);
		gd_bodyCanvas.heightHint = 30;
		bodyCanvas.setLayoutData(gd_bodyCanvas);
		bodyCanvas.setBackground(this.swtResources.getColor(R.color_blue37));
		
		Composite titleComp = new Composite(parent,SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 38;
		gd.horizontalSpan = 2;
		titleComp.setLayoutData(gd);
		titleComp.setBackgroundImage(swtResources.getImage(R.code_title2));
		titleComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gl = new GridLayout(3, false);
		gl.marginLeft = 8;
		gl.marginRight = 10;
		titleComp.setLayout(gl);
		CLabel promptLab = this.projectGuiUtil.createCLabel(titleComp, Messages.base_prompt+"："+Messages.dl_monitor_descti, R.base_promptGif);
		promptLab.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,true));
		
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		body.setLayout(frameUtil.createGridLayout(5));
		
		Composite con_tree = new Composite(body,SWT.NONE);
		con_tree.setLayout(frameUtil.createGridLayout(1));
		GridData gd_con_tree = new GridData(GridData.FILL_VERTICAL);
		gd_con_tree.widthHint = 200;
		con_tree.setLayoutData(gd_con_tree);
		
		//创建树面板
		this.createTreePanel(con_tree);
		
		Label verLine =  this.projectGuiUtil.createLabel(body, 262144);
		GridData gd_verticAl =  new GridData(GridData.FILL_VERTICAL);
		gd_verticAl.widthHint = 1;
		verLine.setLayoutData(gd_verticAl);
		verLine.setBackground(this.swtResources.getColor(R.color_grayc));
		
		Composite con_server = new Composite(body, SWT.NONE);
		con_server.setLayoutData(new GridData(GridData.FILL_BOTH));
		con_server.setLayout(frameUtil.createGridLayout(1));
		this.createServerPanel(con_server);
		
		addDefaultButtons(parent);
		addListeners();
	}
	
	/**
	 * Builds the staff header (count label, three mutually exclusive scope check boxes, up and
	 * down links) above a table that swaps places with a hint label when no staff leaf is
	 * selected.
	 */
	private void createServerPanel(Composite parent) {
		
		Composite headComp = new Composite(parent,SWT.NONE);
		headComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		headComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData head_gd = new GridData(GridData.FILL_HORIZONTAL);
		final Image colleage_right = swtResources.getImage(R.colleage_right);
		head_gd.heightHint = colleage_right.getBounds().height;
		headComp.setLayoutData(head_gd);
		headComp.setBackgroundImage(colleage_right);
		GridLayout head_gl = new GridLayout(7, false);
		headComp.setLayout(head_gl);
		//控制人数
		peopleCountLabel = this.projectGuiUtil.createLabel(headComp, SWT.NONE, Messages.dl_controlsofpeople);
		peopleCountLabel.setFont(this.swtResources.getBoldFont(FontResources.f10));
		peopleCountLabel.setForeground(this.swtResources.getColor(R.color_blue0));
		GridData peopleCountLabel_gd = new GridData();
		peopleCountLabel_gd.widthHint = 170;
		peopleCountLabel.setLayoutData(peopleCountLabel_gd);
		//选中全部
		allButton = this.projectGuiUtil.createButton(headComp, SWT.CHECK , Messages.dl_allpersonnel, null);
		authorityButton = this.projectGuiUtil.createButton(headComp, SWT.CHECK , Messages.dl_authoritiespersonnel, null);
		branchButton = this.projectGuiUtil.createButton(headComp, SWT.CHECK , Messages.dl_branchpersonnel, null);
		//moveUp
		moveUpLabel = this.projectGuiUtil.createCLabelLink(headComp, SWT.NONE, Messages.base_moveup, R.cad_nomoveup);
		// Both header move links start disabled and are only enabled by updateMoveButtons once a
		// row is selected.
		moveUpLabel.setEnabled(false);
		//moveDown
		moveDownLabel = this.projectGuiUtil.createCLabelLink(headComp, SWT.NONE, Messages.base_movedown, R.cad_nomovedown);
		moveDownLabel.setEnabled(false);
		
		Composite tableComp = new KsEnableVisiblePanel(parent,SWT.NONE);
		tableComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout tableComp_gl = frameUtil.createGridLayout(1);
		tableComp.setLayout(tableComp_gl);
		
		//客服面板
		table = new KSTable(tableComp,SWT.NONE){
			// Besides selecting, records the row's staff id for later re-highlighting and
			// refreshes the header move links with the row's 1-based position.
			@Override
			public void setSingleSelection(KsTableItem item) {
				super.setSingleSelection(item);
				Object value = item.getData(KS.VALUE);
				if (value!=null) {
					highlightedId = KSUtil.getInteger(value);
				}
				// indexOfItem is 0-based, while updateMoveButtons expects 1 for the first row,
				// hence the +1.
				int index = RealtimeProtection.this.table.indexOfItem(item) + 1;
				//设置移动上移下移按钮
				updateMoveButtons(index);
			}
		};
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
		//设置是否全部选中存储key
		table.setData("selectAll",false);
		GridData gd_table = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(gd_table);
		
		//提示信息
		hintLabel = this.projectGuiUtil.createLabel(tableComp, SWT.NONE, "请选择客服");
		//设置提示位置
		GridData gd_hint = new GridData(GridData.FILL_BOTH);
		gd_hint.verticalIndent = 10;
		gd_hint.horizontalIndent = 10;
		hintLabel.setLayoutData(gd_hint);
		// The hint stays hidden until a tree selection yields no staff id.
		hintLabel.setVisible(false);
		
		this.addColumns(table);
	}
	
	/**
	 * 设置移动上移下移按钮
	 * @param index
	 */
	private void updateMoveButtons(int index){
		// index is 1-based; for example, with rowCount 5 an index of 1 disables only up, 5
		// disables only down, and 3 enables both, while rowCount 0 disables both whatever the
		// index.
		try {
			String imagePath = R.cad_moveup;
			if(index == 1 || rowCount == 0) {
				imagePath = R.cad_nomoveup;
				moveUpLabel.setEnabled(false);
			} else {
				moveUpLabel.setEnabled(true);
			}
			//设置图片
			moveUpLabel.setImage(swtResources.getImage(imagePath));
			imagePath = R.cad_movedown;
			if(index == rowCount || rowCount == 0) {
				imagePath = R.cad_nomovedown;
				moveDownLabel.setEnabled(false);
			} else {
				moveDownLabel.setEnabled(true);
			}
			//设置图片
			moveDownLabel.setImage(swtResources.getImage(imagePath));
		} catch (Exception e) {
			PrintInfoUtil.print("设置移动按钮",e);
		}
	}
	
	
	/**
	 * 创建树面板
	 * @param parent
	 */
	private void createTreePanel(Composite parent){
		// Builds a header with the permission caption above the department tree, which fills the
		// remaining space of the column.
		Composite headComp = new Composite(parent,SWT.NONE);
		headComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		headComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData head_gd = new GridData(GridData.FILL_HORIZONTAL);
		final Image colleage_right = swtResources.getImage(R.colleage_right);
		head_gd.heightHint = colleage_right.getBounds().height;
		headComp.setLayoutData(head_gd);
		headComp.setBackgroundImage(colleage_right);
		GridLayout head_gl = frameUtil.createGridLayout(1);
		head_gl.marginLeft = 15;
		headComp.setLayout(head_gl);
		
		Label permissionLabel = this.projectGuiUtil.createLabel(headComp, SWT.LEFT, Messages.dl_permission);
		GridData permissionLabel_gd = new GridData(GridData.FILL_HORIZONTAL);
		permissionLabel_gd.grabExcessVerticalSpace = true;
		permissionLabel.setLayoutData(permissionLabel_gd);
		permissionLabel.setFont(this.swtResources.getBoldFont(FontResources.f10));
		permissionLabel.setForeground(this.swtResources.getColor(R.color_blue0));
		
		Composite treeComp = new Composite(parent,SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 5;
		treeComp.setLayout(gl);
		treeComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		treeComp.setBackground(this.swtResources.getSkinColor(R.color_grayf8));
		treeComp.setBackgroundMode(SWT.INHERIT_FORCE);
		deptTree = this.projectGuiUtil.createTree(treeComp, SWT.FULL_SELECTION);
		deptTree.setLayoutData(new GridData(GridData.FILL_BOTH));
	}
	
	/**
	 * 添加表列
	 * @param table
	 */
	private void addColumns(KSTable table){
		// Five columns are created in order: sequence number with check box, name, nickname, phone
		// and the operation cell holding the row move links.
		KsTableColumn base_autosn = new Column(table,SWT.NONE,Messages.base_autosn);
		base_autosn.setSortPriority(50);
		KsTableColumn base_name = new Column(table,SWT.NONE,Messages.base_name);
		base_name.setSortPriority(150);
		KsTableColumn base_nickname = new Column(table,SWT.NONE,Messages.base_nickname);
		base_nickname.setSortPriority(150);
		KsTableColumn base_phone = new Column(table,SWT.NONE,Messages.base_phone);
		base_phone.setSortPriority(120);
		KsTableColumn base_operate = new Column(table,SWT.NONE,Messages.base_operate);
		base_operate.setSortPriority(50);
		table.recalculateColumns();
	}
	
	/**
	 * Table column whose custom control is a narrow 2 by 22 label showing a split image with a
	 * horizontal-resize cursor.
	 */
	public class Column extends KsTableColumn{
		public Column(KSTable parent, int style, String text) {
			super(parent, style, text);
		}
		@Override
		protected Control createCustomControl(){
			Label action = projectGuiUtil.createLabel(this, SWT.CENTER);
			GridData gd_action = new GridData(2,22);
			action.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
			action.setLayoutData(gd_action);
			action.setImage(swtResources.getImage(R.insideBar_tableSplit));
			return action;
		}
	}
	
	/**
	 * Id of the staff leaf whose monitoring targets are currently being edited, or null before any
	 * is set.
	 */
	public Integer getSelectedCustomerId() {
		return this.selectedCustomerId;
	}
	
	/**
	 * Wires the tree selection, the custom selected-row painting, the header move links and the
	 * three scope check boxes.
	 */
	protected void addListeners(){
		//树的监听
		deptTree.addSelectionListener(new SelectionAdapter() {
			// saveSelectedIds runs before selectedCustomerId changes so that the checked rows are
			// stored under the previously edited staff member.
			public void widgetSelected(SelectionEvent e) {
				//先保存数据
				saveSelectedIds();
				// Department nodes receive no data in fillTree, so a non-null id here means a
				// staff leaf was chosen.
				Integer selectedDeptId = getSelectedDeptId();//得到树选中的部门ID
				PrintInfoUtil.print("--------tree-----------------"+selectedCustomerId);
				if (selectedDeptId!=null) {
					// Clearing serverIds lets the next loadCustomers seed the row order from that
					// staff member's checked ids instead of the previous one's order.
					serverIds = "";
					selectedCustomerId = selectedDeptId;
					//重新设置客服数据
					monitorCtrl.loadMonitorData(selectedCustomerId);
					hintLabel.setVisible(false);
					table.setVisible(true);
					hintLabel.getParent().layout();
					allButton.setSelection(false);
					allButton.setEnabled(true);
					authorityButton.setSelection(false);
					authorityButton.setEnabled(true);
					branchButton.setSelection(false);
					branchButton.setEnabled(true);
				} else {
					//没有选中客服
					hintLabel.setVisible(true);
					// With a department selected the table is hidden, so updateSelectedCount
					// leaves selectedCount alone and the label shows 0.
					table.setVisible(false);
					updateSelectedCount();
					hintLabel.getParent().layout();
				}
			}
		});
		//选中行背景绘制
		deptTree.addListener(SWT.EraseItem, new Listener() {
			// Both colours are the system selection colour, so the gradient drawn below is
			// effectively a solid band.
			final Color foreColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			final Color backColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			@Override
			public void handleEvent(Event event) {
				// The hover bit is cleared on every row, before the early return, so no row gets
				// native hot-tracking paint.
				event.detail &= ~SWT.HOT;
				int clientWidth = deptTree.getClientArea().width;
				int x = 0, y = event.y;
				if ((event.detail & SWT.SELECTED) == 0) return;
				GC gc = event.gc;
				Color dd = ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white);
				Color oldBackground = gc.getBackground();
				gc.setForeground(foreColor);
				gc.setBackground(backColor);
				// The band spans the whole client width starting at x 0, not just the cell, so the
				// full row looks selected.
				gc.fillGradientRectangle(x, y, clientWidth, event.height, false);
				gc.setForeground(dd);
				gc.setBackground(oldBackground);
				// Removing SELECTED stops the native selection from being drawn over the custom
				// band.
				event.detail &= ~SWT.SELECTED;
			}
		});
		
		// Header up and down links act on the table's current row and share moveRow with the
		// per-row links, using the same serverIds order.
		MouseClickListener upDownListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				try {
					Widget widget = e.widget;
					final KsTableItem selectedItem = table.getSelectedItem();
					if(selectedItem == null) {
						//没有选择在线客服
						KSPromptDialog.showNoSelectionError(getShell());
						return;
					}
					//上移
					if (widget.equals(moveUpLabel)) {
						moveRow(table, selectedItem, serverIds, -1);
					} else if (widget.equals(moveDownLabel)) {
						moveRow(table, selectedItem, serverIds, 1);
					} 
				} catch (Exception e1) {
					PrintInfoUtil.print(" 工具上午移动",e1);
				}
			}
		};
		moveUpLabel.addMouseListener(upDownListener);
		moveDownLabel.addMouseListener(upDownListener);
		
		// One listener serves all three scope check boxes; checking any one disables the other two
		// and unchecking re-enables them, applied after a 100 ms timer.
		SelectionAdapter allListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Widget widget =e.widget;
				if (widget instanceof Button) {
					final Button button = (Button)widget;
					final boolean selected =button.getSelection() ;
					if(widget.equals(allButton)){
						//同权限按钮变灰
						getDisplay().timerExec(100, new Runnable() {
							@Override
							public void run() {
								authorityButton.setEnabled(!selected);
								branchButton.setEnabled(!selected);
							}
						});
						// Checking "all" checks every row and makes selectedIds the full row list;
						// unchecking clears both the rows and the stored target.
						Integer selectedDeptId = getSelectedDeptId();//得到树选中的部门ID
						PrintInfoUtil.print("--------tree-----------------"+selectedCustomerId);
						if (selectedDeptId!=null) {
							//表数据设置为全选
							table.setAllChecked(selected);
							if (selected){
								//选中全部的时候保存
								selectedIds = serverIds;
								monitorCtrl.putTarget(selectedCustomerId, serverIds);
							}else{
								//取消选中全部的时候初始化
								selectedIds = "";
								monitorCtrl.putTarget(selectedCustomerId, "");
							}
							updateSelectedCount();
						} else {
							KSPromptDialog.showErrorShort(getShell(), "请"+Messages.anti_selserver);
						} 
					} else if(widget.equals(authorityButton)){
						//同权限用户
						getDisplay().timerExec(100, new Runnable() {
							@Override
							public void run() {
								allButton.setEnabled(!selected);
								branchButton.setEnabled(!selected);
							}
						});
						//树有选中项
						Integer deptId = getSelectedDeptId();
						// Checking asks the controller for same-permission staff under the
						// "SAMEPOPEDOM" key; unchecking clears all checks and the stored target.
						if(deptId != null) {
							//树有选中项
							if(selected){//同权限选中按钮
								//同权限选中
								monitorCtrl.loadSameGroupMonitor(getSelectedDeptId(),"SAMEPOPEDOM");
							} else {
								//没有选中了  初始化数据
								table.setAllChecked(selected);
								selectedIds = "";
								monitorCtrl.putTarget(selectedCustomerId, "");
							}
							updateSelectedCount();
						} else {
							KSPromptDialog.showErrorShort(getShell(), "请"+Messages.anti_selserver);
						}
					} else if(widget.equals(branchButton)){
						//同分组用户
						getDisplay().timerExec(100, new Runnable() {
							@Override
							public void run() {
								allButton.setEnabled(!selected);
								authorityButton.setEnabled(!selected);
							}
						});
						Integer selectedDeptId = getSelectedDeptId();//得到树选中的部门ID
						PrintInfoUtil.print("--------tree-----------------"+selectedCustomerId);
						if (selectedDeptId!=null) {
							if (selected) {//同分组选中
								// Same-group selection uses the "SAMEDEPTGROUP" key; the rest
								// mirrors the permission branch.
								monitorCtrl.loadSameGroupMonitor(getSelectedDeptId(),"SAMEDEPTGROUP");
							} else {
								//取消同分组选中 初始化数据
								table.setAllChecked(selected);
								selectedIds = "";
								monitorCtrl.putTarget(selectedCustomerId, "");
							}
							updateSelectedCount();
						} else {
							KSPromptDialog.showErrorShort(getShell(), "请"+Messages.anti_selserver);
						}
					}
				}
			}
		};
		// All three buttons need the same listener so that each can find the other two by identity
		// and disable them.
		allButton.addSelectionListener(allListener);
		authorityButton.addSelectionListener(allListener);
		branchButton.addSelectionListener(allListener);
	}
	
	/**填充树数据**/
	public void fillTree(List<BaseCustInfoForm> list){
		// Rebuilds the tree: departments become roots, staff become leaves carrying their id under
		// KS.VALUE, and the logged-in staff member's leaf becomes the initial selection.
		Image deptImage = swtResources.getImage(R.DL_dept);
		Image userImage = swtResources.getImage(R.status_dlOnline);
		
		// Disposing a department item also disposes its child leaves; the map entries are not
		// removed but are overwritten by the put calls below.
		for(Map.Entry<Integer, TreeItem> entry : deptItems.entrySet()) {
			TreeItem treeItem = entry.getValue();
			if(treeItem != null && !treeItem.isDisposed()) {
				treeItem.dispose();
			}
		}
		//查询部门数据
		List<McDepartmentInfoForm> depts = monitorCtrl.memoryService.getDepartments();
		// A null department list leaves the tree empty, and a null staff list below leaves
		// departments without leaves.
		if(depts==null) return;
		// Collections.sort reorders the controller's list in place, ascending by department id.
		Collections.sort(depts, new Comparator<McDepartmentInfoForm>() {
			@Override
			public int compare(McDepartmentInfoForm o1,McDepartmentInfoForm o2) {
				return o1.getDeptId() - o2.getDeptId();
			}
		});
		//设置树节点树
		for(McDepartmentInfoForm dept : depts) {
			TreeItem item = new TreeItem(deptTree,SWT.NONE);
			item.setImage(deptImage);
			item.setText(dept.getDeptName());
			deptItems.put(dept.getDeptId(), item);
		}
		//设置树子节点数据 当前客服
		Integer baseCustomerId = monitorCtrl.memoryService.getCurrentCustomer().getBaseCustomerId();
		// The staff list passed in by the caller is likewise sorted in place, ascending by staff
		// id, so leaves appear in id order within each department.
		if(list==null) return;
		Collections.sort(list, new Comparator<BaseCustInfoForm>() {
			@Override
			public int compare(BaseCustInfoForm o1,BaseCustInfoForm o2) {
				return o1.getBaseCustomerId() - o2.getBaseCustomerId();
			}
		});
		//处理树节点数据
		for(BaseCustInfoForm baseCustomer : list) {
			//过滤掉用户类型为1的客服
			if(NumberUtils.isEqualsInt(1, baseCustomer.getBaseUserType()))continue;
			// Staff whose department has no tree item are skipped, as are staff of user type 1
			// above.
			TreeItem rootItem = deptItems.get(baseCustomer.getDeptId());
			if(rootItem!=null && !rootItem.isDisposed()) {
				Integer id = baseCustomer.getBaseCustomerId();
				TreeItem curItem = new TreeItem(rootItem, SWT.NONE);
				curItem.setText(frameUtil.getCustomerDisplayName(baseCustomer));
				curItem.setImage(userImage);
				curItem.setData(KS.VALUE,id);
				//设置当前客户
				if (NumberUtils.isEqualsInt(baseCustomerId, id)) {
					// The current user's leaf becomes the edited staff member, is checked together
					// with its department, and the department is expanded so the leaf is visible.
					selectedCustomerId = baseCustomerId;
					deptTree.setSelection(curItem);
					curItem.setChecked(true);
					rootItem.setChecked(true);
					rootItem.setExpanded(true);//展开树
				}
			}
		}
		// Scrolls the tree back to its left edge after the rebuild.
		ScrollBar sBar = deptTree.getHorizontalBar();
		if(sBar!=null) sBar.setSelection(0);
	}
	/**
	 * 加载实时监控数据
	 * @param serversFormList 客服列表
	 * @param checkedServersIds 客服id集合,以逗号分隔
	 * @param serversIdsList 暂存的客服id集合
	 */
	public void loadCustomers(List<BaseCustInfoForm> serversFormList ,String checkedServersIds,List<Integer> serversIdsList){
		// Rebuilds every row from scratch; the three arguments are the candidate staff, the
		// comma-separated checked ids and a list stored as the pending ids for the selected leaf.
		this.table.clearItems();
		// An empty serverIds (after a tree change) takes the checked ids as the starting order;
		// otherwise the order kept from moveRow is used.
		if (this.serverIds==null || "".equals(this.serverIds)) { 
			this.serverIds  = checkedServersIds;
		}
		// selectedIds is overwritten here, so any unsaved check-box edits must have been pushed to
		// the controller beforehand.
		this.selectedIds = checkedServersIds;
		//表数据条数
		int pos = 1;
		//表数据
		if (serversFormList != null) {
			//根据数据排序
			List<BaseCustInfoForm> list = monitorCtrl.reorderByMonitor(serversFormList, serverIds, selectedCustomerId);
			// reorderByMonitor receives the current serverIds order and the edited staff id, and
			// its result decides both row order and rowCount.
			this.rowCount = list.size();
			int checkedCount = 0;
			boolean isAllChecked = true;
			// serverIds is emptied and rebuilt in the loop, so afterwards it lists every displayed
			// row in display order.
			this.serverIds = "";
			for(final BaseCustInfoForm cusMonitor : list) {
				KsTableItem item = new KsTableItem(table, SWT.NONE);
				final Integer customerId = KSUtil.getInteger(cusMonitor.getBaseCustomerId());
				//第一列 编号
				KsTableItemCell autosn = new KsTableItemCell(item,SWT.CHECK," "+pos);
				// Each check toggles one id in selectedIds, pushes the whole string to the
				// controller and adjusts selectedCount by one.
				Button btn = autosn.getCheckButton();
				if (btn!=null) {
					btn.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								Button btn = (Button) e.widget;
								// Checking appends the id; for example, selectedIds "4,9" becomes
								// "4,9,12" when the row with id 12 is checked.
								if (btn.getSelection()) {
									selectedCount++;
									if (selectedIds==null || "".equals(selectedIds)) {
										selectedIds = String.valueOf(customerId);
									} else {
										selectedIds = selectedIds + "," + customerId;
									}
									monitorCtrl.putTarget(selectedCustomerId, selectedIds);
								} else {
									// Unchecking splits the string, removes the id as a string and
									// joins the list again, so "4,9,12" becomes "4,12" for id 9.
									List<String> idStrList = KSUtil.string2ListString(selectedIds);
									idStrList.remove(String.valueOf(customerId));
									selectedIds = KSUtil.list2String(idStrList);
									monitorCtrl.putTarget(selectedCustomerId, selectedIds);
									selectedCount--;
								}
								peopleCountLabel.setText(Messages.dl_controlsofpeople + "："+ selectedCount);
							}
						});
				}
				{
					// Builds the display-order list: with rows of ids 7, 3 and 9 it becomes
					// "7,3,9".
					if (serverIds==null || "".equals(serverIds)) {
						serverIds = String.valueOf(customerId);
					} else {
						serverIds = serverIds + "," + customerId;
					} 
				}
				{
					//第二列  客服名称
					KsTableItemCell base_name = new KsTableItemCell(item,SWT.NONE,KSUtil.getString(cusMonitor.getBaseUserName()));
				}
				{
					//第三列 客服昵称
					KsTableItemCell nick_name = new KsTableItemCell(item,SWT.NONE,KSUtil.getString(cusMonitor.getBaseNickName()));
				}
				{
					//第四列 手机号
					String phone = "";
					// Only PcCustomerInfo entries carry a phone; other rows show an empty phone
					// cell.
					if(cusMonitor instanceof PcCustomerInfo){
						phone = ((PcCustomerInfo) cusMonitor).getPhone();
					}
					KsTableItemCell base_phone = new KsTableItemCell(item,SWT.NONE,KSUtil.getString(phone));
				}
				{
					//操作
					KsTableItemCell operate = new KsTableItemCell(item,SWT.NONE,"");
					{
						//上移
						final CLabel moveUp = this.projectGuiUtil.createCLabelLink(operate, SWT.NONE, "", null);
						String imagePath = R.cad_moveup;
						// The first row shows the disabled up image and the last row the disabled
						// down image, but both keep the listener; moveRow rejects the out-of-range
						// move.
						if(pos == 1) {
							imagePath = R.cad_nomoveup;
						}
						moveUp.setImage(swtResources.getImage(imagePath));
						moveUp.setData(KS.TEXT, Messages.base_moveup);
						moveUp.addMouseListener(getMoveListener());
						moveUp.setData(KS.VALUE, item);
					}
					{
						//下移
						final CLabel moveDown = this.projectGuiUtil.createCLabelLink(operate, SWT.NONE, "", null);
						moveDown.setData(KS.TEXT, Messages.base_movedown);
						moveDown.setData(KS.VALUE, item);
						String imagePath = R.cad_movedown;
						// rowCount is set before the loop, so the last row is already known while
						// its links are built.
						if(pos == rowCount) {
							imagePath = R.cad_nomovedown;
						}
						moveDown.setImage(swtResources.getImage(imagePath));
						moveDown.addMouseListener(getMoveListener());
					}
				}
				// Restores the highlight on the row whose id matches the last selected row, if it
				// is still present.
				if (highlightedId!=null && NumberUtils.isEqualsInt(highlightedId, customerId)) {
					this.table.selectItem(item,true);
				}
				// Wrapping both sides in commas matches whole ids only: checked "3,12" becomes
				// ",3,12," which contains ",12," but not ",2,".
				if (("," + checkedServersIds + ",").indexOf("," + customerId + ",") != -1) {
					this.table.setItemChecked(item, true);
					checkedCount++;
				} else {
					isAllChecked = false;
				}
				//设置客服id
				item.setData(KS.VALUE, customerId);
				pos++;
			}
			// "selectAll" becomes false as soon as any row is left unchecked, and stays true for
			// an empty list.
			this.table.setData("selectAll",isAllChecked);
			// The pending list is stored under the tree's selected id, which after a tree
			// selection equals selectedCustomerId, the key collectSelectedIds reads.
			this.pendingIdsByCustomer.put(getSelectedDeptId(), serversIdsList);
			this.selectedCount = checkedCount;
			this.peopleCountLabel.setText(Messages.dl_controlsofpeople + "："+ this.selectedCount);
		} else {
			// With no candidate list both header move links are disabled.
			rowCount = 0;
			updateMoveButtons(0);
		}
		this.table.recalculateColumns();
		this.table.refresh();
		// Focus goes back to the tree after a 100 ms delay, skipped if the tree has been disposed.
		Display.getDefault().timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (deptTree!=null && !deptTree.isDisposed()) {
					deptTree.setFocus();
				}
			}
		});
	}
	/**
	 * 选中客服.
	 * @param serverIds 要被选中的客服id集合
	 */
	public void selectCustomers(String serverIds){
		// Applies an externally computed id string (for example from a same-group lookup) to the
		// row checks and the count label.
		this.selectedIds = KSUtil.getString(serverIds);
		// An empty string unchecks everything without calling putTarget, so the controller keeps
		// its previous target for this staff member.
		if (KSUtil.isEmpty(serverIds)) {
			table.setAllChecked(false);
			if(peopleCountLabel != null){
				this.selectedCount = 0;
				peopleCountLabel.setText(Messages.dl_controlsofpeople + "：0");
			}
		} else {
			// The controller receives the new string before the rows are updated.
			monitorCtrl.putTarget(selectedCustomerId, serverIds);
			List<KsTableItem> items = table.getItems();
			int count = 0;
			for(KsTableItem item : items) {
				if(item == null) continue;
				Integer id = NumberUtils.object2Integer(item.getData("value"));
				// Uses the same comma-wrapped whole-id match as loadCustomers, and explicitly
				// unchecks every row that does not match.
				if(("," + serverIds + ",").indexOf("," + id + ",") != -1) {
					table.setItemChecked(item, true);
					count ++;
				} else {
					table.setItemChecked(item, false);
				}
			}
			if(peopleCountLabel != null){
				selectedCount = count;
				peopleCountLabel.setText(Messages.dl_controlsofpeople + "："+ count);
			}
		}
	}
	/**
	 * 根据选中的部门，计算该部门下客服（监控客服）人数
	 */
	private void updateSelectedCount() {
		// The count is taken from getSelectedItemsOrDefault(false); without a selected staff leaf
		// the label shows 0 but selectedCount keeps its old value.
		Integer deptId = getSelectedDeptId();
		int count = 0;
		if (deptId!=null) {
			KsTableItem[] items = this.table.getSelectedItemsOrDefault(false);
			if (items!=null) {
				count = items.length;
			}
			this.selectedCount = count;
		}
		if(peopleCountLabel != null){
			peopleCountLabel.setText(Messages.dl_controlsofpeople + "："+ count);
		}
	}
	
	/** 获取树当前选中项 */
	public TreeItem getSelectedTreeItem(){
		// Returns the first selected tree item or null; an empty selection array makes
		// selections[0] throw, and the swallowed exception yields null.
		TreeItem selectedItem = null;
		try {
			TreeItem[] selections = deptTree.getSelection();
			if (selections!=null) {
				TreeItem item =selections[0];
				if (item!=null) {
					selectedItem = item;
				}
			}
		} catch (Exception e) {}
		return selectedItem;
	}
	/** 获取树当前选中项部门ID */
	public Integer getSelectedDeptId() {
		// Despite its name this returns the "value" data of the selected tree item, which for
		// staff leaves is a staff id.
		TreeItem treeItem = this.getSelectedTreeItem();
		if (treeItem==null) {
			return null;
		}
		return NumberUtils.object2Integer(treeItem.getData("value"));
	}
	
	
	/** 收集选中客服Id */
	public String collectSelectedIds() {
		// Joins the ids of the items from getSelectedItemsOrDefault(false) with the pending ids
		// stored for the edited staff member, ready for putTarget.
		List<Integer> serversIds = new ArrayList<Integer>();
		KsTableItem[] items = table.getSelectedItemsOrDefault(false);
		if (items ==null) return "";
		for (KsTableItem item:items) {
			if(item ==null) continue;
			Integer serverId = NumberUtils.object2Integer(item.getData("value"));//监控客服id
			if (serverId!=null) {
				serversIds.add(serverId);
			} 
		}
		// Pending ids are appended after the table ids, so an id found in both appears twice in
		// the result.
		List<Integer> pList = this.pendingIdsByCustomer.get(selectedCustomerId);
		if (pList!=null) {
			serversIds.addAll(pList);
		}
		return KSUtil.list2String(serversIds);
	}
	
	/**
	 * Stores the current table choices under the edited staff member; it must run before
	 * selectedCustomerId changes or the window closes.
	 */
	private void saveSelectedIds(){
		String idsStr = collectSelectedIds();
		monitorCtrl.putTarget(selectedCustomerId, idsStr);
	}

	/**
	 * Stashes the current table state first so that saveMonitorCustomer persists it along with the
	 * other staff members' targets; always returns true.
	 */
	@Override
	public boolean saveOrUpate(){
		//先保存数据
		saveSelectedIds();
		//保存数据
		monitorCtrl.saveMonitorCustomer();
		return true;
	}
	/**移动客服顺序**/
	private MouseListener getMoveListener(){
		// A single listener instance is built on first use; it finds its row through the label's
		// KS.VALUE data and the direction through KS.TEXT.
		if (moveListener==null) {
			moveListener = new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					Widget widget = e.widget;
					if (widget instanceof CLabel) {
						CLabel moveLbl = ((CLabel)widget);
						KsTableItem selectedItem = (KsTableItem)moveLbl.getData(KS.VALUE);
						KSTable parent = selectedItem.getTable();
						//方向
						String direction = KSUtil.getString(moveLbl.getData(KS.TEXT));
						if(selectedItem != null && !selectedItem.isDisposed()) {
							Object customerId = selectedItem.getData(KS.VALUE);
							// A move is attempted only when ",id" occurs in the comma-prefixed
							// serverIds string.
							String staffId = ","+KSUtil.getString(customerId);
							if(!("," + serverIds).contains(staffId)) {
								return;
							}
							//上移
							if (Messages.base_moveup.equals(direction)) {
								moveRow(parent, selectedItem, serverIds, -1);
							} else if (Messages.base_movedown.equals(direction)) {
								moveRow(parent, selectedItem, serverIds, 1);
							}
						}
					}
				}
			};
		}
		return moveListener;
	}
	/**
	 * 移动客服顺序
	 * @param table 表
	 * @param selectedItem 移动行
	 * @param ids 客服id集合
	 * @param off 偏移量 -1 向上 1 向下
	 */
	private void moveRow(KSTable table, KsTableItem selectedItem, String ids,int off){
		// Swaps the row's id with its neighbour in the ids string, stores the result in serverIds
		// and asks the controller to reload so the table is rebuilt in the new order.
		try {
			// The busy state is cleared in finally, so it is reset even when the reload throws.
			setBusy(true);
			int pos = table.indexOfItem(selectedItem);
			int nextPost = pos + off;//下一个位置
			List<String> customersIds = KSUtil.string2ListString(ids);
			// Positions are checked against the id list, not the table; a move up from index 0 or
			// down from the last index returns without changes.
			if(pos < 0 || pos >= customersIds.size() || nextPost < 0 || 
					nextPost >= customersIds.size() || pos == nextPost) {
				return;
			}
			if(pos > nextPost) { //向上移动
				//顺序改变
				customersIds.add(nextPost, customersIds.remove(pos));
				if(pos - nextPost > 1){
					customersIds.add(pos, customersIds.remove(nextPost+ 1));
				}
			} else if(pos < nextPost) { //向下移动
				//顺序改变
				customersIds.add(pos, customersIds.remove(nextPost));
				//下移
				if(nextPost - pos > 1){
					customersIds.add(nextPost, customersIds.remove(pos + 1));
				}
			}
			// serverIds is updated before the reload, so the rebuilt table can pick up the new
			// order through reorderByMonitor.
			serverIds = KSUtil.list2String(customersIds);
			//加载监控数据
			monitorCtrl.loadMonitorData(selectedCustomerId);
		} catch (Throwable e) {
			PrintInfoUtil.print("moveServerIds",e);
		} finally{
			setBusy(false);
		}
	}
	
	/**
	 * Stores the current choices, then asks for confirmation when the controller reports unsaved
	 * changes; without changes the window closes normally.
	 */
	@Override
	public void onShellClose(ShellEvent e){
		try {
			//先保存数据
			saveSelectedIds();
			// doit is set to false first so that the window stays open while the dialog is shown.
			if (monitorCtrl.hasChanges()) {
				e.doit = false;
				KSConfirmDialog dialog = new KSConfirmDialog(getShell(), Messages.base_changeinfo, Messages.base_changecontent);
				dialog.open();
				// After a confirmed save the method returns with doit still false and without
				// calling the superclass handler.
				if(dialog.isConfirmed()){
					saveOrUpate();
					return;
				}
			}
		} catch (Throwable e1) {
			PrintInfoUtil.print("关闭实时监控权限",e1);
			if (KS.isconoleShow) {
				KSPromptDialog.showExceptionDefault(getShell(), e1);
			}
		}
		// Reached when there were no changes, the dialog was declined or an exception was logged,
		// and the close then goes ahead.
		super.onShellClose(e);
		e.doit = true;
	}
}
