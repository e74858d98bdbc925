/*
 * Lets the user pick customer-service staff in a checkbox tree of departments, with staff nested
 * under them, and returns the chosen staff IDs. createInnerContent builds the layout, then
 * initData sends one query whose result reaches onQueryResult. onQueryResult can narrow the staff
 * by the site type, and fillDepartments and fillCustomers then rebuild the tree through the
 * deptItems and custItems maps. Tree and link listeners keep department and staff check marks in
 * step. saveOrUpate merges the checked IDs into selectedCustomerIds and passes them as a
 * comma-joined string either to the parent screen or to the result listener.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McAutoDistrCustomerForm;
import cn.jalsavel.web.form.managecenter.McCustomerSubSiteForm;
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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 
 * 选择客服售后售中
 */
public class AutoAirlinesEdite extends KSFrameDialog {
	/**
	 * 自动分配控制类
	 */
	private AutoAssignCtrl assignCtrl;
	/**
	 * 已选择的客服ID
	 */
	private List<Integer> selectedCustomerIds;
	/**
	 * 父界面
	 */
	private AutoAssign2015 parentAssign;
	
	/**
	 * 站点类型：为null时不按站点过滤客服
	 */
	private String siteType;
	
	/**
	 * 接收选择结果的监听器
	 */
	private Listener resultListener;

	/**
	 * 由父界面打开时的构造函数
	 * 
	 * @param assign
	 */
	public AutoAirlinesEdite(AutoAssign2015 assign, AutoAssignCtrl assignCtrl, String selectCustomerIds, String siteFlag) {
		// The parent screen's shell owns this dialog. The incoming ID string is parsed into the
		// list that fillCustomers uses to pre-check items, and siteFlag turns on site filtering.
		super(assign.getShell());
		this.parentAssign = assign;
		this.assignCtrl = assignCtrl;
		this.selectedCustomerIds = KSUtil.String2ListInteger(selectCustomerIds);
		this.siteType = siteFlag;
	}

	/**
	 * 通过监听器返回选择结果的构造函数
	 * 
	 * @param shell
	 */
	public AutoAirlinesEdite(Shell shell, AutoAssignCtrl assignCtrl, String selectCustomerIds, Listener listener) {
		// This constructor leaves parentAssign and siteType null, so no site filtering happens and
		// saveOrUpate reports the result through the listener.
		super(shell);
		this.assignCtrl = assignCtrl;
		this.selectedCustomerIds = KSUtil.String2ListInteger(selectCustomerIds);
		this.resultListener = listener;
	}
	
	/**
	 * 选择客服树
	 */
	private Tree customerTree;
	/**
	 * 部门图片
	 */
	private Image deptImage;
	/**
	 * 客服图片
	 */
	private Image custImage;
	/**
	 * 全选按钮
	 */
	private CLabel selectAllLabel;
	/**
	 * 全不选按钮
	 */
	private CLabel selectNoneLabel;
	/**
	 * 客服列表
	 */
	private List<McAutoDistrCustomerForm> customerList;
	
	
	/**
	 * 部门项目
	 */
	private Map<Integer,TreeItem> deptItems = new HashMap<Integer,TreeItem>();;
	
	/**
	 * 客服项目
	 */
	private Map<Integer,TreeItem> custItems = new HashMap<Integer,TreeItem>();;
	
	/**
	 * The order of steps matters: images and customerTree must exist before initData fills the
	 * tree, and the listeners are bound last, after the tree and both links are created.
	 */
	@Override
	public void createInnerContent(Composite commParent) {
		commParent.setBackground(swtResources.getColor(R.color_white));
		initDialogState();//设置对话框初始状态
		
		//初始化相关图片
		deptImage = swtResources.getImage(R.anti_deptImg);
		custImage = swtResources.getImage(R.anti_collImg);
		
		//提示模块
		Composite promptCouComp = new Composite(commParent,SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL); 
		gridData.heightHint = 28;
		promptCouComp.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 12;
		promptCouComp.setLayout(gridLayout);
		promptCouComp.setBackground(swtResources.getColor(R.color_grayf7));
		promptCouComp.setBackgroundMode(SWT.INHERIT_FORCE);
		CLabel promptCLabel = projectGuiUtil.createCLabel(promptCouComp, Messages.base_prompt+"："+Messages.auto_selectserviceti, R.anti_prompt);
		promptCLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		
		//客服树列表
		Composite customerTreeComp = new Composite(commParent,SWT.NONE);
		customerTreeComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout compGridLayout = frameUtil.createGridLayout(1);
		compGridLayout.marginLeft = 25;
		customerTreeComp.setLayout(compGridLayout);
		customerTreeComp.setBackground(swtResources.getColor(R.color_white));
		customerTreeComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// SWT.CHECK gives every item a checkbox, and the selection listener reads those check
		// events through event.detail.
		customerTree = projectGuiUtil.createTree(customerTreeComp, SWT.FULL_SELECTION | SWT.CHECK  | SWT.H_SCROLL | SWT.V_SCROLL);
		//列表的布局数据
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.verticalIndent = 12;
		layoutData.horizontalIndent = 10;
		customerTree.setLayoutData(layoutData);
		
		//全选选项栏
		Composite selectAllCouComp = new Composite(commParent,SWT.NONE);
		GridData cgridData = new GridData(GridData.FILL_HORIZONTAL); 
		cgridData.heightHint = 27;
		selectAllCouComp.setLayoutData(cgridData);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginLeft = 33;
		selectAllCouComp.setLayout(rowLayout);
		selectAllCouComp.setBackground(swtResources.getColor(R.color_white));
		selectAllCouComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//全选按钮
		selectAllLabel = projectGuiUtil.createCLabelLink(selectAllCouComp,SWT.NONE, Messages.base_selectall,null);
		selectAllLabel.setForeground(swtResources.getColor(R.color_blue37));
		
		//全不选按钮
		selectNoneLabel = projectGuiUtil.createCLabelLink(selectAllCouComp,SWT.NONE,Messages.base_selectnone , null);
		selectNoneLabel.setForeground(swtResources.getColor(R.color_blue37));
		
		//创建操作按钮栏
		createDefaultButtonBar(commParent);
		// Loading is started here, and the tree is filled later when the query result reaches
		// onQueryResult.
		initData();//初始化数据
		bindListeners();//绑定事件监听器
	}
	
	/**
	 * 绑定事件监听器
	 */
	public void bindListeners(){
		//勾选客服时同步部门的勾选状态，勾选部门时同步其下所有客服
		customerTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Row selection without a checkbox change is ignored, so clicking a name does not
				// alter the check state.
				if(SWT.CHECK != event.detail)return;//只处理选中框的选中事件
				TreeItem selectItem = (TreeItem) event.item;
				Integer customerId = NumberUtils.object2Integer(selectItem.getData(KS.VALUE));
				boolean checked = selectItem.getChecked();
				// Only staff items carry KS.VALUE data, so a null ID means a department item was
				// toggled.
				if(customerId != null){
					selectItem.setChecked(checked);
					TreeItem parentItem = selectItem.getParentItem();
					TreeItem[] items = parentItem.getItems();
					boolean hasChecked = false;
					for (TreeItem item : items) {
						if(item.getChecked()){
							hasChecked = true;
							break;
						}
					}
					// The department stays checked while at least one child is checked. For
					// example, with children A checked and B unchecked, unchecking A leaves none
					// checked and clears the department.
					parentItem.setChecked(hasChecked);
				}else{
					// Checking or unchecking a department applies the same state to every staff
					// item directly beneath it.
					selectItem.setChecked(checked);
					TreeItem[] items = selectItem.getItems();
					for (TreeItem item : items) {
						item.setChecked(checked);
					}
				}
			}
		});
		//全选和全不选按钮
		MouseClickListener clickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// Only button 1 (the primary button) triggers select-all or select-none. The same
				// listener serves both links and tells them apart by the event source.
				if(e.button != 1)return;
				if(e.getSource() == selectAllLabel){
					setAllChecked(true);
				}else if(e.getSource() == selectNoneLabel){
					setAllChecked(false);
				}
			}
		};
		selectAllLabel.addMouseListener(clickListener);
		selectNoneLabel.addMouseListener(clickListener);
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		setProgressVisible(true);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("commCsVer", "7.09.46");//客户端版本
		// The server response arrives through execute() as a map holding "csSiteList", "deptList"
		// and "custList".
		assignCtrl.sendRequestWithParams("nv_2015_distrCustomer_queryAllCustomer", params,new KsCommCommandImpl(this){
			@Override
			public void execute(Object object) {
				onQueryResult((Map<String,Object>)object);
			}
		});
	}
	
	
	public void onQueryResult(Map<String, Object> maps)
	{
		Map<Integer,String> enableSites = new HashMap<Integer,String>();
		// Site filtering is skipped when siteType is null or is one of the listed values, and
		// enableSites then stays empty.
		if(siteType != null && !"micrSite".equals(siteType) && !"sdkSite".equals(siteType) && !"weiboSite".equals(siteType)
				 && !"miniappSite".equals(siteType)  ){//按站点收集可用的客服
			List<McCustomerSubSiteForm> csSiteList = (List<McCustomerSubSiteForm>)maps.get("csSiteList");
			if(csSiteList != null){
				// The commas around both strings mean a match must be a whole entry in the
				// comma-separated site ID list.
				String siteTypeStr = "," + siteType + ",";
				// For example, with siteType "5", a siteId of "3,5" becomes ",3,5," and matches
				// ",5,", while "15" becomes ",15," and does not.
				for (McCustomerSubSiteForm siteForm : csSiteList) {
					String siteIdStr = "," + KSUtil.getString(siteForm.getSiteId()) + ",";
					if(siteIdStr.contains(siteTypeStr)){
						// Each customer keeps one entry, and a later matching site form for the
						// same customer overwrites the earlier one.
						enableSites.put(siteForm.getCustomerId(), siteIdStr);
					}
				}				
			}
		}
		// Departments must be filled first, because fillCustomers attaches each staff item under
		// the department item found in deptItems.
		List<McDepartmentInfoForm> deptList = (List<McDepartmentInfoForm>)maps.get("deptList");
		customerList = (List<McAutoDistrCustomerForm>)maps.get("custList");
		//填充部门列表与客服列表
		fillDepartments(deptList);
		fillCustomers(customerList,enableSites);
	}
	
	/**
	 * 填充部门列表
	 */
	public void fillDepartments(List<McDepartmentInfoForm> deptList) {
		// Disposing a department item also disposes its child staff items. The maps are cleared
		// afterwards so no stale item stays referenced.
		for (Map.Entry<Integer,TreeItem> item : deptItems.entrySet()) {
			TreeItem deptItem = item.getValue();
			if(deptItem == null || deptItem.isDisposed())continue;
			//先清空部门
			deptItem.dispose();
		}
		if(customerTree.isDisposed())return;
		customerTree.removeAll();
		deptItems.clear();
		custItems.clear();
		// With a null list the tree stays empty, and fillCustomers then skips every customer
		// because no department item can be found.
		if(deptList == null)return;
		//添加新部门
		for (McDepartmentInfoForm deptForm : deptList) {
			TreeItem treeItem = new TreeItem(customerTree, SWT.NONE);
			treeItem.setImage(deptImage);
			treeItem.setText(deptForm.getDeptName());
			// Departments are keyed by ID, so a repeated ID replaces the earlier map entry, but
			// both tree items remain visible.
			deptItems.put(deptForm.getDeptId(),treeItem);
		}
	}
	/**
	 * 填充客服列表
	 */
	public void fillCustomers(List<McAutoDistrCustomerForm> customerList,Map<Integer,String> enableSites) {
		//客服列表
		for (Map.Entry<Integer,TreeItem> item : custItems.entrySet()) {
			TreeItem custItem = item.getValue();
			if(custItem == null || custItem.isDisposed())continue;
			//先清空客服
			custItem.dispose();
		}
		custItems.clear();
		if(customerList == null)return;
		//添加新客服
		for (McAutoDistrCustomerForm customerForm : customerList) {
			
			// A customer whose department is missing from deptItems is left out of the tree.
			TreeItem deptItem = deptItems.get(customerForm.getDeptId());
			if(deptItem == null || deptItem.isDisposed())continue;
					
			Integer customerId = customerForm.getCustomerId();
			// When this filter applies, a customer is shown only if onQueryResult put a non-empty
			// site string for that customer in enableSites.
			if(siteType!=null && enableSites!=null && !"micrSite".equals(siteType) && !"sdkSite".equals(siteType) && !"weiboSite".equals(siteType) && !"douYin".equals(siteType) && !"miniappSite".equals(siteType))
			{
				String siteFlag =  enableSites.get(customerId);
				if(siteFlag==null || "".equals(siteFlag))
					continue;
			}
			TreeItem custItem = new TreeItem(deptItem, SWT.NONE);
			custItem.setText(KSUtil.getString(customerForm.getUserName()));
			custItem.setImage(custImage);
			// The ID is stored under KS.VALUE. Both the tree listener and collectCheckedIds read
			// it back, and it is how they tell staff items from departments.
			custItem.setData(KS.VALUE, customerId);
			custItems.put(customerId, custItem);
			
			//如果客服选中则默认选中
			if(selectedCustomerIds != null && selectedCustomerIds.contains(customerForm.getCustomerId())){
				// A pre-selected customer also checks its department and expands it, so the
				// selection is visible when the dialog opens.
				custItem.setChecked(true);
				deptItem.setChecked(true);
				deptItem.setExpanded(true);
			}
		}
	}
	/**
	 * 设置全选或全不选状态
	 * @param isAllCheck
	 */
	private void setAllChecked(boolean isAllCheck){
		// Only two levels are walked, department items and their direct children, which matches
		// how the tree is built.
		TreeItem[] deptItems = customerTree.getItems();
		for (TreeItem deptItem : deptItems) {
			deptItem.setChecked(isAllCheck);
			TreeItem[] items = deptItem.getItems();
			for (TreeItem item : items) {
				item.setChecked(isAllCheck);
			}
		}
	}
	/**
	 * 返回选择的数据，超过数量限制时返回null
	 * @return
	 */
	private List<Integer> collectCheckedIds(){
		// Only checked staff items are gathered. Department check marks are ignored, and items
		// with a null ID are skipped.
		List<Integer> selectCustomerIds = new ArrayList<Integer>();
		TreeItem[] deptItems = customerTree.getItems();
		for (TreeItem deptItem : deptItems) {
			TreeItem[] items = deptItem.getItems();
			for (TreeItem item : items) {
				if(item.getChecked()){
					Integer customerId = KSUtil.getInteger(item.getData(KS.VALUE));
					if(customerId != null)
						selectCustomerIds.add(customerId);
					// The check runs after each add, so the 201st checked ID shows the error and
					// the method returns null.
					if(selectCustomerIds.size() > 200){
						KSPromptDialog.showErrorShort(getFrameShell(), Messages.auto_csnumber);
						return null;
					}
				}
			}
		}
		return selectCustomerIds;
	}

	@Override
	public boolean saveOrUpate() {
		// A null result means the limit was exceeded. In that case nothing is saved and close() is
		// not called.
		List<Integer> selectCustomerIds = collectCheckedIds();//收集选择的客服ID
		if(selectCustomerIds != null){
			try {
				// Merging keeps the earlier order. For example, previous [3,5,7] and checked [5,9]
				// give removeIds [3,7], leaving [5], and then addIds [9], which gives [5,9].
				// Earlier IDs that no longer appear checked in the tree are dropped.
				List<Integer> removeIds = new ArrayList<Integer>(selectedCustomerIds);//收集需要移除的ID
				List<Integer> addIds = new ArrayList<Integer>(selectCustomerIds);//收集需要增加的ID
				removeIds.removeAll(addIds);
				selectedCustomerIds.removeAll(removeIds);//移除已取消选择的客服ID
				addIds.removeAll(selectedCustomerIds);
				selectedCustomerIds.addAll(addIds);
				// The parent screen takes priority. The listener is used only when there is no
				// parent, and it receives the IDs in evt.data.
				if(parentAssign != null){
					parentAssign.updateCustomers(KSUtil.list2String(selectedCustomerIds),customerList,siteType);//保存父界面选择的客服数据
				}else if(resultListener != null){//如果是其它界面
					Event evt = new Event();
					evt.data = KSUtil.list2String(selectedCustomerIds);
					resultListener.handleEvent(evt);
				}
				close();
			} catch (Exception e) {
				// Any exception in the merge or the hand-off is printed, and the dialog stays open
				// because close() is skipped.
				PrintInfoUtil.print("选择参与分配的客服人员",e);
			}
		}
		return true;//支持关闭
	}

	/**
	 * This runs from createInnerContent before any widgets are built, and it sets the title and
	 * window-chrome flags.
	 */
	public void initDialogState() {
		titleCentered = true;
		resizeEdge = 1;
		showMaxButton = false;
		showMinButton = false;
		super.setCompactTitle(Messages.anti_selserver);//设置紧凑标题
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		// The size is fixed at 500 by 460 pixels, and the maximize button is hidden in
		// initDialogState.
		shell.setSize(500,460);
	}
	
	/**
	 * 应用顶层窗口区域,只对顶层窗口有效
	 */
	@Override
	public void applyWindowRegion(){
		// The region starts as the full shell rectangle, with the origin at the shell's top-left
		// corner.
		Region winRegion = new Region(this.getShell().getDisplay());
		Rectangle shellBounds = this.getShell().getBounds();
		int w = shellBounds.width;
		int h = shellBounds.height;
		winRegion.add(0, 0, w, h);//X，Y，宽，高
		//去掉四角的像素形成圆角
		winRegion.subtract(0, 0, 2, 1);
		winRegion.subtract(0, 1, 1, 1);
		winRegion.subtract(w - 1, h - 2, 1, 2);
		winRegion.subtract(w - 2, h - 1, 1, 1);
		winRegion.subtract(0, h - 2, 1, 2);
		winRegion.subtract(1, h - 1, 1, 1);
		winRegion.subtract(w - 2, 0, 2, 1);
		winRegion.subtract(w - 1, 1, 1, 1);
		this.getShell().setRegion(winRegion);
		// The region is disposed right after it is applied to the shell, which releases its native
		// handle.
		winRegion.dispose();winRegion = null;
	}
	
}
