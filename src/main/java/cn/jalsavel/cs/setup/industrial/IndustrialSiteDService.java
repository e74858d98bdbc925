/*
 * Dialog for choosing which customer-service accounts, grouped by department, are assigned to one
 * company site. createContent builds the layout, then calls loadData, which asks the controller
 * for the site's departments, customers and already-assigned customer ids. It fills a two-level
 * check tree with departments at the root and customers beneath them. Check clicks and the
 * select-all and select-none links keep department and customer checks in step, and saveOrUpate
 * sends the checked customer ids back through the controller.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.cs.controller.setup.PublicIndustrialCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class IndustrialSiteDService extends LeaveWordDialog {
	
	private PublicIndustrialCtrl industrialCtrl;
	private McCompanySiteInfoForm siteInfoForm;
	
	
	private Tree siteTree;
	private Image deptImage;
	private Image onlineImage;
	
	private CLabel selectAllLabel;
	private CLabel selectNoneLabel;
	/**
	 * Set by loadData and reused by saveOrUpate, so a save relies on createContent having run
	 * first.
	 */
	private Integer siteId;
	
	/**
	 * Department tree items keyed by department id; fillCustomers finds each customer's parent
	 * here, so fillDepartments must run before it.
	 */
	private Map<Integer, TreeItem> deptItems = new HashMap<Integer, TreeItem>();
	/**
	 * Customer tree items keyed by customer id, kept so a later fillCustomers can dispose the
	 * previous customer rows.
	 */
	private Map<Integer, TreeItem> custItems = new HashMap<Integer, TreeItem>();
	
	public IndustrialSiteDService(Shell parentShell,McCompanySiteInfoForm siteInfoForm,PublicIndustrialCtrl industrialCtrl){
		super(parentShell);
		this.industrialCtrl = industrialCtrl;
		this.siteInfoForm = siteInfoForm;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		
		shell.setText(Messages.industrial_allotservice);
		shell.setSize(500, 460);
	}

	@Override
	public void createContent(Composite parent) {
		setCompactTitle(Messages.industrial_allotservice);
		// Both images are loaded before loadData runs, because the fill methods put them on every
		// new item.
		deptImage = swtResources.getImage(R.DL_dept);
		onlineImage = swtResources.getImage(R.status_dlOnline);
		
		Composite topComp = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 31;
		topComp.setLayoutData(gridData);
		topComp.setBackgroundImage(swtResources.getImage(R.monitor_left));
		topComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 30;
		topComp.setLayout(gridLayout);
		
		//提示信息
		Label promptLabel = projectGuiUtil.createLabel(topComp, SWT.NONE, Messages.base_prompt+"：");
		promptLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		
		
		//部门与客服勾选树
		siteTree = projectGuiUtil.createTree(parent, SWT.CHECK|SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);
		siteTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		//填充数据
		loadData();
		
		Composite buttomComp = new Composite(parent, SWT.NONE);
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		gridData2.heightHint = 27;
		buttomComp.setLayoutData(gridData2);
		RowLayout buttomLayout = new RowLayout();
		buttomLayout.marginLeft = 30;
		buttomComp.setLayout(buttomLayout);
		buttomComp.setBackgroundImage(swtResources.getImage(R.monitor_buttom));
		buttomComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		this.selectAllLabel = projectGuiUtil.createCLabelLink(buttomComp, SWT.NONE, Messages.base_selectall, null);
		this.selectNoneLabel = projectGuiUtil.createCLabelLink(buttomComp, SWT.NONE, Messages.base_selectnone, null);
		this.createDefaultButtonBar(parent);
		// Must follow creation of both link labels, since it adds mouse listeners to them.
		this.bindListeners();
	}
	
	private void loadData(){
		siteId = this.siteInfoForm.getSiteId();
		// The returned map is read by the keys "custIds", "deptList" and "custList"; the casts are
		// unchecked, so wrong value types fail only when used.
		Map<String, Object> dataMap = industrialCtrl.loadSiteCustomers(siteId);
		List<Integer> checkIds = (List<Integer>)dataMap.get("custIds");
		List<McDepartmentInfoForm> deptList = (List<McDepartmentInfoForm>)dataMap.get("deptList");
		List<BaseCustInfoForm> custList = (List<BaseCustInfoForm>)dataMap.get("custList");
		
		this.fillDepartments(deptList);
		this.fillCustomers(custList, checkIds);
		
	}
	/**
	 * Rebuilds the root level: old items are disposed, both maps are cleared (customer rows are
	 * children of department rows), and a null list leaves the tree empty. With duplicate
	 * department ids, the later item replaces the earlier one in deptItems, so customers attach
	 * only to the later one.
	 */
	public void fillDepartments(List<McDepartmentInfoForm> deptList) {
		for (Map.Entry<Integer, TreeItem> entry : deptItems.entrySet()) {
			TreeItem item = entry.getValue();
			if(item !=null && !item.isDisposed()){
				item.dispose();	
			}
		}
		this.siteTree.removeAll();
		deptItems.clear();
		custItems.clear();
		
		if(deptList == null){
			return;
		}
		
		for(McDepartmentInfoForm form: deptList){
			
			TreeItem item = new TreeItem(siteTree, SWT.NONE);
			item.setImage(deptImage);
			item.setText(form.getDeptName());
			
			
			deptItems.put(form.getDeptId(), item);
		}
	}
	
	/**
	 * Adds customer rows under the department rows built by fillDepartments and pre-checks those
	 * whose ids appear in custIds, which must not be null when customerList has entries.
	 */
	public void fillCustomers(List<BaseCustInfoForm> customerList, List<Integer> custIds) {
		for (Map.Entry<Integer, TreeItem> entry : custItems.entrySet()) {
			TreeItem item = entry.getValue();
			if(item !=null && !item.isDisposed()){
				item.dispose();	
			}
		}
		custItems.clear();
		if(customerList == null){
			return;
		}
		for(BaseCustInfoForm form : customerList){
			// Only PcCustomerInfo forms carry a department id; other customer forms get no row.
			if (form instanceof PcCustomerInfo) {
				PcCustomerInfo pcForm = (PcCustomerInfo)form;
				TreeItem deptItem = deptItems.get(pcForm.getDeptId());
				// A customer whose department has no tree item is skipped, so it can't be checked
				// and is never part of a save.
				if(deptItem == null || deptItem.isDisposed()){
					continue;
				}
				Integer custId = form.getBaseCustomerId();
				TreeItem item = new TreeItem(deptItem, SWT.NONE);
				item.setText(frameUtil.getCustomerDisplayName(form));
				item.setImage(onlineImage);
				// Only customer rows carry KS.VALUE data; the listener and collectCheckedIds use
				// its presence to tell customers from departments.
				item.setData(KS.VALUE, custId);
				custItems.put(custId, item);
				
				// Example: custIds [5, 9] and customer 9 in department 2 check customer 9, then
				// check and expand department 2 so the assignment is visible.
				if(custIds.contains(form.getBaseCustomerId())){
					item.setChecked(true);
					deptItem.setChecked(true);
					deptItem.setExpanded(true);
				}
				
			}
		}
	}
	
	public void bindListeners() {
		this.siteTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sets detail to SWT.CHECK only when the checkbox was toggled; plain row
				// selection is ignored.
				if(e.detail!=SWT.CHECK){
					return;
				}
				final TreeItem item = (TreeItem)e.item;
				Integer custId = NumberUtils.object2Integer(item.getData(KS.VALUE));
				boolean checked = item.getChecked();
				// Customer row: the department stays checked if at least one of its customers is
				// checked; unchecking the last one unchecks the department.
				if(custId!=null){
					//如果是客服,只需要判断父节点是否要选中
					item.setChecked(checked);
					TreeItem deptItem = item.getParentItem();
					TreeItem[] custItems = deptItem.getItems();
					boolean isSelected = false;
					for(TreeItem ci : custItems){
						if(ci.getChecked()){
							isSelected=true;
							break;
						}
					}
					deptItem.setChecked(isSelected);
				}else{
					//如果是部门,则选需要选中该部门下的所有客服
					item.setChecked(checked);
					TreeItem[] customerItems = item.getItems();
					for(TreeItem tmpItem : customerItems){
						tmpItem.setChecked(checked);
					}
				}
			}
		});
		
		MouseClickListener listener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// Only button 1, the primary button, triggers select all or none.
				if(e.button != 1){
					return;
				}
				if(e.getSource() == selectAllLabel){
					setAllChecked(true);
				}else if (e.getSource() == selectNoneLabel) {
					setAllChecked(false);
				}
			}
		};
        selectAllLabel.addMouseListener(listener);
        selectNoneLabel.addMouseListener(listener);
	}
	
	/**
	 * Applies the same state to every department and every customer row.
	 */
	private void setAllChecked(boolean bl) {
		TreeItem[] deptItems = this.siteTree.getItems();
		for(TreeItem dept : deptItems){
			dept.setChecked(bl);
			for(TreeItem cust  : dept.getItems()){
				cust.setChecked(bl);
			}
		}
	}
	
	/**
	 * Department rows carry no KS.VALUE, so only customer ids are gathered; a department's own
	 * check has no effect on the saved list.
	 */
	private List<Integer> collectCheckedIds() {
		List<Integer> custIds = new ArrayList<Integer>();
		TreeItem[] deptItems = this.siteTree.getItems();
		for(TreeItem deptItem : deptItems){
			for(TreeItem item  : deptItem.getItems()){
				if(item.getChecked()){
					Integer custId = NumberUtils.object2Integer(item.getData(KS.VALUE));
					if(custId!=null){
						custIds.add(custId);
					}
				}
			}
		}
		return custIds;
	}
	
	
	@Override
	public boolean saveOrUpate() {
		//收集 data
		industrialCtrl.updateSiteCustomers(this, this.getShell(), siteId, this.collectCheckedIds());
		// Returns true whatever the controller call does.
		return true;
	}

}
