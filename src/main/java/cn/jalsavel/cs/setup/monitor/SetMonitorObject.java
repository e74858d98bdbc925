/*
 * Lets the user pick which customers to monitor from a checkable two-level tree, with departments
 * at the top and customers beneath their department. createContents builds the layout and fills
 * the tree by calling refreshDeptItems and then refreshCustItems. Those two methods share the
 * deptItems and custItems maps, and customer nodes find their parent department through deptItems.
 * Check changes in the tree and the select all and select none links keep parent and child
 * checkboxes in step. saveSelection gathers the checked customer ids from the tree and passes them
 * to monitorCtrl.saveSelectedMonitors.
 */
package cn.jalsavel.cs.setup.monitor;

import cn.jalsavel.cs.controller.setup.MonitorCtrl;
import cn.jalsavel.cs.ui.KSPublicDialog;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/** 设置监控对象对话框 */
public class SetMonitorObject extends KSPublicDialog {

	private MonitorCtrl monitorCtrl;
	
	private Image deptIcon,onlineIcon;
	private List<McDepartmentInfoForm> depts;
	private List<BaseCustInfoForm> custs;
	private List<Integer> checkedIds;
	
	private Tree tree;
	
	/**
	 * deptItems is keyed by department id and custItems by base customer id. If a department id
	 * repeats, the later node replaces the earlier one in the map, so the earlier node stays in
	 * the tree but gets no customers.
	 */
	private Map<Integer,TreeItem> deptItems = new HashMap<Integer, TreeItem>();//所有部门节点的列表
	private Map<Integer,TreeItem> custItems = new HashMap<Integer, TreeItem>();//所有顾问节点的列表
	
	private CLabel selectAllLabel,selectNoneLabel;
	
	public SetMonitorObject(Shell parentShell,MonitorCtrl monitorCtrl, List<McDepartmentInfoForm> depts,List<BaseCustInfoForm> custs,List<Integer> checkedIds) {
		super(parentShell);
		this.monitorCtrl = monitorCtrl;
		this.depts = depts;
		this.custs = custs;
		this.checkedIds = checkedIds;
	}
	
	@Override
	public void initDefaults() {
		changed = false;
	}
	
	/**配置通用容器属性*/
	@Override
	public void configureShell(Shell newShell) {
		newShell.setSize(700, 510);
		newShell.setText(Messages.dl_setmonitorobject);
	}
	
	@Override
	public void createContents(Composite parent){
		//获得图标列表
		deptIcon = swtResources.getImage(R.DL_dept);
		onlineIcon = swtResources.getImage(R.status_dlOnline);
		
		//整体Composite
		Composite topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		topComposite.setLayout(frameUtil.createGridLayout(2));
		
		//左边部分
		Composite leftComposite = new Composite(topComposite,SWT.NONE);
		leftComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftComposite.setLayout(frameUtil.createGridLayout(1));
		
		Composite leftTopComposite = new Composite(leftComposite,SWT.NONE);
		GridData topGd = new GridData(GridData.FILL_HORIZONTAL);
		topGd.heightHint = 31;
		leftTopComposite.setLayoutData(topGd);
		leftTopComposite.setBackgroundImage(swtResources.getImage(R.monitor_left));
		leftTopComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout ltGl = new GridLayout(1,false);
		ltGl.marginLeft = 30;
		leftTopComposite.setLayout(ltGl);
		projectGuiUtil.createLabel(leftTopComposite, SWT.NONE, Messages.base_prompt+"：")
				.setLayoutData(new GridData(GridData.FILL,GridData.VERTICAL_ALIGN_BEGINNING, false,true));
		
		//tree
		tree = projectGuiUtil.createTree(leftComposite, SWT.FULL_SELECTION | SWT.CHECK);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite buttomComposite = new Composite(leftComposite,SWT.NONE);
		GridData bomGd = new GridData(GridData.FILL_HORIZONTAL);
		bomGd.heightHint = 27;
		buttomComposite.setLayoutData(bomGd);
		RowLayout rl = new RowLayout();
		rl.marginLeft = 30;
		buttomComposite.setLayout(rl);
		buttomComposite.setBackgroundImage(swtResources.getImage(R.monitor_buttom));
		buttomComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		selectAllLabel = projectGuiUtil.createCLabelLink(buttomComposite, SWT.NONE, Messages.base_selectall,null);
		selectNoneLabel = projectGuiUtil.createCLabelLink(buttomComposite, SWT.NONE, Messages.base_selectnone,null);
		
		
		//右边部分
		Composite rightComposite = new Composite(topComposite,SWT.NONE);
		GridData rightGd = new GridData(GridData.FILL_VERTICAL);
		rightGd.widthHint = 250;
		rightComposite.setLayoutData(rightGd);
		GridLayout rightGl = new GridLayout(1,false);
		rightGl.marginLeft = 20;
		rightGl.marginRight = 10;
		rightComposite.setLayout(rightGl);
		rightComposite.setBackground(swtResources.getColor(R.color_black));
		rightComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		projectGuiUtil.createLabel(rightComposite, 30);
		projectGuiUtil.createCLabel(rightComposite, SWT.NONE, Messages.dl_monitorsee);
		projectGuiUtil.createLabel(rightComposite, SWT.NONE, Messages.dl_monitorseetitle);
		
		projectGuiUtil.createLabel(rightComposite,30);
		projectGuiUtil.createLabel(rightComposite, SWT.NONE,"").setImage(swtResources.getImage(R.monitor_sel));
		projectGuiUtil.createLabel(rightComposite,15);
		projectGuiUtil.createCLabel(rightComposite, SWT.NONE, Messages.dl_objectlist);
		projectGuiUtil.createLabel(rightComposite, SWT.NONE, Messages.dl_objectlisttitle);
		
		// The order matters because customer nodes are attached to department nodes found in
		// deptItems. If customers were built first, the map would be empty and every customer
		// would be skipped.
		refreshDeptItems();
		refreshCustItems();
	}
	

	@Override
	public void addListeners() {
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only checkbox toggles are handled here; plain row selection has a different
				// detail value and is ignored.
				if(e.detail == SWT.CHECK){
					TreeItem item = (TreeItem)e.item;
					Integer value = NumberUtils.object2Integer(item.getData("value"));
					boolean req = item.getChecked();
					// Only customer items carry "value" data, so a non-null value means a customer
					// was toggled. Its department is checked if any child is checked. For example,
					// with three customers and only one checked, unchecking that one leaves flag
					// false and unchecks the department.
					if(value!=null){
						TreeItem dept = item.getParentItem();
						item.setChecked(req);
						TreeItem[] cts = dept.getItems();
						boolean flag = false;
						for(TreeItem ct:cts){
							if(ct.getChecked()){
								flag = true;break;
							}
						}
						dept.setChecked(flag);
					}else{
						// A department was toggled, so its new state is copied to every customer
						// under it.
						item.setChecked(req);
						TreeItem[] cts = item.getItems();
						for(TreeItem ct:cts){
							ct.setChecked(req);
						}
					}
				}
			}
		});
		
		MouseClickListener mcl = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// Only the first mouse button acts on the links.
				if(e.button != 1) return;
				if(e.getSource() == selectAllLabel){
					setAllChecked(true);
				}else if(e.getSource() == selectNoneLabel){
					setAllChecked(false);
				}
			}
		};
		selectAllLabel.addMouseListener(mcl);
		selectNoneLabel.addMouseListener(mcl);
		
	}
	/**
	 * Walks two levels, which matches the depth that the refresh methods build.
	 */
	private void setAllChecked(boolean checked){
		TreeItem[] items = tree.getItems();
		for(TreeItem dept:items){
			dept.setChecked(checked);
			TreeItem[] subitems = dept.getItems();
			for(TreeItem i:subitems){
				i.setChecked(checked);
			}
		}
	}
	
	/**刷新部门节点*/
	public void refreshDeptItems(){
		//清空deptItems
		for(Map.Entry<Integer,TreeItem> en : deptItems.entrySet()){
			TreeItem deptItem = en.getValue();
			if(deptItem==null || deptItem.isDisposed()) continue;
			deptItem.dispose();
		}
		tree.removeAll();
		deptItems.clear();
		custItems.clear();//清空部门会删除下面的顾问节点，所以这里需要清空
		// With a null department list, the tree stays empty and refreshCustItems will find no
		// parents.
		if(depts==null) return;
		//添加所有部门节点
		for(McDepartmentInfoForm deptInfo : depts){
			TreeItem deptItem = new TreeItem(tree, SWT.NONE);
			deptItem.setImage(deptIcon);
			deptItem.setText(deptInfo.getDeptName());
			deptItems.put(deptInfo.getDeptId(), deptItem);
		}
	}
	
	/**刷新顾问节点*/
	public void refreshCustItems(){
		// Called after refreshDeptItems, this map is already empty. Called alone, it disposes the
		// previous customer nodes and rebuilds them under the current department nodes.
		for(Map.Entry<Integer,TreeItem> en : custItems.entrySet()){
			TreeItem custItem = en.getValue();
			if(custItem==null || custItem.isDisposed()) continue;
			custItem.dispose();
		}
		custItems.clear();
		if(custs==null) return;
		for(BaseCustInfoForm custInfo : custs){
			// Entries of other types are skipped, since the department id is read through the
			// PcCustomerInfo cast.
			if(!(custInfo instanceof PcCustomerInfo)) continue;
			PcCustomerInfo ct = (PcCustomerInfo)custInfo;
			TreeItem deptItem = deptItems.get(ct.getDeptId());
			// Customers whose department has no live node are left out of the tree.
			if(deptItem==null || deptItem.isDisposed()) continue;
			Integer baseCustId = custInfo.getBaseCustomerId();
			TreeItem custItem = new TreeItem(deptItem, SWT.NONE);
			custItem.setText(frameUtil.getCustomerDisplayName(custInfo));
			custItem.setImage(onlineIcon);
			custItem.setData("value", baseCustId);
			// If a customer id repeats, both nodes appear in the tree but the map keeps only the
			// last one.
			custItems.put(baseCustId, custItem);
			// checkedIds must be non-null whenever custs has a customer that reaches this point. A
			// pre-checked customer also checks and expands its department, so the selection is
			// visible when the dialog opens.
			if(checkedIds.contains(custInfo.getBaseCustomerId())){
				custItem.setChecked(true);
				deptItem.setChecked(true);
				deptItem.setExpanded(true);
			}
		}
	}
	
	/**返回已经被选中的顾问Id数组*/
	private List<Integer> getCheckedIds(){
		// The ids are read from the tree widgets rather than from custItems, so they reflect the
		// user's current check states. Department nodes never add ids.
		List<Integer> ids = new ArrayList<Integer>();
		TreeItem[] deptItems = tree.getItems();
		for(TreeItem dept:deptItems){
			TreeItem[] custItems = dept.getItems();
			for(TreeItem ct:custItems){
				if(!ct.getChecked()) continue;
				Integer value = NumberUtils.object2Integer(ct.getData("value"));
				// Items without an integer "value" are skipped.
				if(value==null) continue;
				ids.add(value);
			}
		}
		return ids;
	}

	@Override
	public void saveSelection() {
		// The list may be empty if nothing is checked, and it is passed on as is.
		List<Integer> ids = getCheckedIds();
		monitorCtrl.saveSelectedMonitors(ids);
	}
}
