/*
 * Shows a dialog where the user picks customer-service staff for assignment. The staff sit in a
 * two-level check tree: department items at the top and staff items under them. The dialog builds
 * its widgets, then requests all departments and staff from the server. fillTree passes the reply
 * to fillDepartments first, because fillCustomers hangs each staff item under the department item
 * registered by id. Staff already in the caller's selected list start out checked, and the tree
 * listener keeps each department's mark in step with its children. On save, the checked staff are
 * merged back into that same list, which is then handed to the callback.
 */
package cn.jalsavel.cs.setup.servicemanage;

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
import cn.jalsavel.web.form.managecenter.McCustomerInviteNumLimitForm;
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
 * description: 选择参与分配的客服
 */
public class ServiceAirlinesEdite extends KSFrameDialog {
	/**
	 * When non-null, fillCustomers shows only staff whose customer id maps to a non-empty key in
	 * the filter map passed in.
	 */
	private String filterKey;
		//过滤的关键字

	private Listener callback;
		//完成选择事件的回调处理

	private List<McCustomerInviteNumLimitForm> selectedCustomers;    
	    //选中的客服集合，从父窗口传入

	private AutoAssignCtrl assignCtrl;

	private Tree deptTree;
	private Image deptImage, custImage;
	private CLabel selectAllLink, selectNoneLink;
	/**
	 * Keyed by department id and customer id; a duplicate id replaces the earlier map entry, while
	 * the earlier tree item stays in the tree.
	 */
	private Map<Integer,TreeItem> deptItems=new HashMap<Integer, TreeItem>(), custItems=new HashMap<Integer, TreeItem>();
	private List<McCustomerInviteNumLimitForm> custList;
	
	public ServiceAirlinesEdite(Shell parentShell,AutoAssignCtrl assignCtrl, List<McCustomerInviteNumLimitForm> selectedCustomers, Listener callback) {
		super(parentShell);
		this.assignCtrl=assignCtrl;
		this.selectedCustomers=selectedCustomers;
		this.callback=callback;
	}
	
	@Override
	public void createInnerContent(Composite parent) {
		parent.setBackground(swtResources.getColor(R.color_white));
		// Title and window flags are set before any content is built.
		initConfig();
		deptImage=swtResources.getImage(R.anti_deptImg);
		custImage= swtResources.getImage(R.anti_collImg);
		
		//提示栏
		Composite stateBar=new Composite(parent,SWT.NONE);
		GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint=28;
		stateBar.setLayoutData(gridData);
        GridLayout gl_composite_11 = new GridLayout(1, false);
        gl_composite_11.marginLeft=12;
        stateBar.setLayout(gl_composite_11);
        stateBar.setBackground(swtResources.getColor(R.color_grayf7));
        stateBar.setBackgroundMode(SWT.INHERIT_DEFAULT);
		CLabel label = projectGuiUtil.createCLabel(stateBar, Messages.base_prompt + "："+Messages.auto_selectserviceti, R.anti_prompt);
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		
		//客服树
		Composite compositeTree=new Composite(parent,SWT.NONE);
		compositeTree.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gl_composite_7 = frameUtil.createGridLayout(1);
        gl_composite_7.marginLeft=25;
        compositeTree.setLayout(gl_composite_7);
        compositeTree.setBackground(swtResources.getColor(R.color_white));
        compositeTree.setBackgroundMode(SWT.INHERIT_DEFAULT);
        
        // SWT.CHECK gives every item a check box; toggling one fires a selection event with detail
        // CHECK, which addListeners handles.
        deptTree=projectGuiUtil.createTree(compositeTree, SWT.FULL_SELECTION | SWT.V_SCROLL| SWT.H_SCROLL| SWT.CHECK);
        GridData gridData2=new GridData(GridData.FILL_BOTH);
        gridData2.verticalIndent=12;
        gridData2.horizontalIndent=10;
        deptTree.setLayoutData(gridData2);    
        
        Composite selectComposite=new Composite(parent,SWT.NONE);
		GridData gridData1=new GridData(GridData.FILL_HORIZONTAL);
		gridData1.heightHint=27;
		selectComposite.setLayoutData(gridData1);
        RowLayout rl_composite_8 = new RowLayout();
        rl_composite_8.marginLeft=33;
        selectComposite.setLayout(rl_composite_8);
        selectComposite.setBackground(swtResources.getColor(R.color_white));
        selectComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);    
        
        selectAllLink=projectGuiUtil.createCLabelLink(selectComposite, SWT.NONE, Messages.base_selectall, null);
        selectAllLink.setForeground(swtResources.getColor(R.color_blue37));
        
        selectNoneLink=projectGuiUtil.createCLabelLink(selectComposite, SWT.NONE, Messages.base_selectnone, null);
        selectNoneLink.setForeground(swtResources.getColor(R.color_blue37));
		
        //按钮栏
		createButtonBar(parent); 
		// Both calls need the tree and the two links created above: fillTree writes into deptTree,
		// and addListeners attaches to selectAllLink and selectNoneLink.
		initData();
		addListeners();
	}

	public void addListeners() {
		deptTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Only check-box toggles matter here; selecting a row without changing its box is
				// ignored.
				if(event.detail != SWT.CHECK) return;
				TreeItem ti = (TreeItem)event.item;
				McCustomerInviteNumLimitForm customer = (McCustomerInviteNumLimitForm)ti.getData(KS.VALUE);		//存放数据
				boolean checked = ti.getChecked();
				// Only staff items carry a form under KS.VALUE; department items carry none, so
				// null means a department was toggled.
				if(customer != null) {			//当前选中了子节点，则判断父节点的选中状态
					ti.setChecked(checked);
					TreeItem pti = ti.getParentItem();
					boolean parentChecked = false;
					// A department stays checked while at least one child is checked. For example,
					// unchecking the last checked child of three clears the department.
					for(TreeItem childTi : pti.getItems()) {
						if(childTi.getChecked()) {
							parentChecked = true;
							break;
						}
					}
					pti.setChecked(parentChecked);
				} else {									//当前选中了分组节点，则同步子节点的选中状态
					ti.setChecked(checked);
					// Checking or unchecking a department applies the same state to every staff
					// item under it.
					for(TreeItem childTi : ti.getItems()) {
						childTi.setChecked(checked);
					}
				}
			}
		});
		
		MouseClickListener mouseclickListener=new MouseClickListener() {
			
			@Override
			public void mouseClick(MouseEvent e) {
				// Only button 1, the primary button, acts; other clicks on the links do nothing.
				if (e.button!=1) return;
				if(e.getSource()==selectAllLink){
					setAllChecked(true);
				}else if(e.getSource()==selectNoneLink){
					setAllChecked(false);
				}
			}
		};
		selectAllLink.addMouseListener(mouseclickListener);
		selectNoneLink.addMouseListener(mouseclickListener);
	}

	@Override
	public void initData() {
			setProgressVisible(true);
			Map<String, Object> params=new HashMap<String, Object>();
			// The request is sent with this fixed version parameter; the reply reaches onResult as
			// a map.
			params.put("commCsVer","7.09.46");
			assignCtrl.sendRequestWithParams("nv_cm_cil_queryAllCustomer",params,new KsCommCommandImpl(ServiceAirlinesEdite.this) {

				@Override
				public void onResult(Object data) {
					// The reply map is expected to hold "deptList" and "custList"; either may be
					// missing, and the fill methods treat a null list as empty.
					Map<String,Object> tmpMap=(Map<String, Object>) data;
					fillTree(tmpMap);
				}
			});
		}

		public void fillTree(Map<String, Object> data) {
			// Passed empty here; fillCustomers reads it only while filterKey is non-null.
			Map<Integer,String> filterKeysMap = new HashMap<Integer,String>();			//需要过滤的记录
			List<McDepartmentInfoForm> deptList=(List<McDepartmentInfoForm>)data.get("deptList");
			List<McCustomerInviteNumLimitForm> custList=(List<McCustomerInviteNumLimitForm>)data.get("custList");
			this.custList=custList;
				fillDepartments(deptList);
				fillCustomers(custList, filterKeysMap);
		}

		public void fillDepartments(List<McDepartmentInfoForm> deptList)
		{
			// Disposing a department item also disposes its child staff items, so this also clears
			// the staff items from the previous load.
			for(Map.Entry<Integer,TreeItem> item : deptItems.entrySet())
			{
				TreeItem treeItem = item.getValue();
				if(treeItem != null && !treeItem.isDisposed())
				{
					treeItem.dispose();
				}
			}

			// The reply can arrive after the dialog has closed; in that case nothing more is done.
			if(deptTree.isDisposed())
				return;

			deptTree.removeAll();    
			deptItems.clear();
			custItems.clear();

			// A null department list leaves the tree empty, and fillCustomers then adds nothing
			// because no parent item exists.
			if(deptList == null) return;
			for(McDepartmentInfoForm dept : deptList)
			{
				TreeItem treeItem = new TreeItem(deptTree, SWT.NONE);
				treeItem.setImage(deptImage);
				treeItem.setText(dept.getDeptName());
				deptItems.put(dept.getDeptId(), treeItem);
			}
		}

		public void fillCustomers(List<McCustomerInviteNumLimitForm> custList, Map<Integer,String> filterKeysMap)
		{
			// When called through fillTree, fillDepartments has already cleared custItems, so this
			// loop matters only when fillCustomers is called by itself.
			for(Map.Entry<Integer,TreeItem> item : custItems.entrySet())
			{
				TreeItem custItem = item.getValue();
				if(custItem != null && !custItem.isDisposed())
				{
					custItem.dispose();
				}
			}
			custItems.clear();

			if(custList == null) return;
			for(McCustomerInviteNumLimitForm cust : custList)
			{
				TreeItem parentItem = deptItems.get(cust.getDeptId());
				// Staff whose department id has no live department item are not shown.
				if(parentItem == null || parentItem.isDisposed())
					continue;
				
				Integer customerId = cust.getCustomerId();

				if(filterKey != null && filterKeysMap != null)
				{  
					String custFilterKey = filterKeysMap.get(customerId);
					if(custFilterKey == null || "".equals(custFilterKey))
						continue;
				}

				TreeItem custItem = new TreeItem(parentItem, SWT.NONE);
				custItem.setText(KSUtil.getString(cust.getUserName()));
				custItem.setImage(custImage);
				// Attaching the form marks the item as a staff item for the selection listener and
				// for getCheckedList.
				custItem.setData(KS.VALUE, cust);
				custItems.put(customerId, custItem);
				// Items are matched by customer id, not by object identity. A match also checks
				// and expands the department, so preselected staff are visible and consistent with
				// the parent rule.
				if(selectedCustomers != null)
				{
					for(McCustomerInviteNumLimitForm sCust : selectedCustomers)
					{
						if(NumberUtils.isEqualsInt(sCust.getCustomerId(), cust.getCustomerId()))
						{
							custItem.setChecked(true);
							parentItem.setChecked(true);
							parentItem.setExpanded(true);
							break;
						}
					}
				}
			}
		}

		private void setAllChecked(boolean checked) {
		    // The local array shadows the deptItems field. It walks only the two levels that
		    // fillDepartments and fillCustomers build.
		    TreeItem[] deptItems = deptTree.getItems();
		    for(TreeItem deptTi :  deptItems) {
		    	 deptTi.setChecked(checked);
		    	for(TreeItem custTi : deptTi.getItems()) {
		    		custTi.setChecked(checked);
		    	}
		    }
		}
		
		/**
		 * Only staff items count; department check marks are ignored. On the 201st checked staff
		 * member, an error prompt is shown and null is returned.
		 */
		private List<McCustomerInviteNumLimitForm> getCheckedList() {
			List<McCustomerInviteNumLimitForm> resultList=new ArrayList<McCustomerInviteNumLimitForm>();
		    TreeItem[] deptItems = deptTree.getItems();
		    for(TreeItem deptTi :  deptItems) {
		    	for(TreeItem custTi : deptTi.getItems()) {
		    		if(custTi.getChecked()) {
		    			McCustomerInviteNumLimitForm form= (McCustomerInviteNumLimitForm) custTi.getData(KS.VALUE);
		    			if(form!=null) resultList.add(form);
		    			if(resultList.size() > 200)
		    			{
		    				KSPromptDialog.showErrorShort(getFrameShell(), Messages.auto_csnumber);
		    				return null;
		    			}
		    			
		    		}
		    	}
		    }
		    return resultList;
	}
	
		@Override
		public boolean saveOrUpate() {
			List<McCustomerInviteNumLimitForm>  resultList= getCheckedList();
			// Over the limit, the selected list is left unchanged and the dialog stays open.
			if(resultList==null) return true;
			try{
				//找出取消选中的客服，将未选择的客服从选中的集合中剔除
				List<McCustomerInviteNumLimitForm> subList = new ArrayList<McCustomerInviteNumLimitForm>(selectedCustomers);
				List<McCustomerInviteNumLimitForm> resultTemp= new ArrayList<McCustomerInviteNumLimitForm>(resultList);
				//去掉不被选中的客服找出剩下的为选中的客服，之后加上新增的客服即为全部选中的
				subList.removeAll(resultTemp);		//取消选中的客服
				
				selectedCustomers.removeAll(subList);
				resultTemp.removeAll(selectedCustomers);			//剔除已在原集合中的，剩下新增的客服
				selectedCustomers.addAll(resultTemp);
				
				//回调事件处理
				if(callback != null) {
					// The callback receives the same list object that was passed into the
					// constructor.
					Event e=new Event();
					e.data=selectedCustomers;
					callback.handleEvent(e);
				}
				// The dialog closes only when no exception occurs; otherwise the error is printed
				// and the dialog stays open.
				close();
			}catch (Exception e) {
				PrintInfoUtil.print("选择参与分配的客服人员",e);
			}
			return true;
		}

    public void initConfig(){  
        titleCentered=true;
        resizeEdge=1;
        showMaxButton=false; //屏蔽最大化按钮
        showMinButton=false; //屏蔽最小化按钮
        super.setCompactTitle(Messages.anti_selserver); 
    }  
    @Override  
     public void initShellLayout(Shell shell) {  
        // The fixed 500x460 size is also the size that applyWindowRegion reads from the shell
        // bounds.
        shell.setSize(500,460);  
     }  
      @Override  
      public void applyWindowRegion(){
			// Removes three pixels at each corner to cut the corners off the window shape. For
			// example, on a 500x460 shell the bottom-right cut removes (499,458), (499,459) and
			// (498,459).
			Region region = new Region(getShell().getDisplay());  
			Rectangle rect = getShell().getBounds();  
			int width = rect.width;  
			int height = rect.height;  
			//加入图形窗口区域  
			region.add(0, 0, width, height);  
			
			//减去左上角的1个像素的角  
			region.subtract(0, 0, 2, 1);  
			region.subtract(0, 1, 1, 1);  
			
			//减去右下角的1个像素的角  
			region.subtract(width - 1, height - 2, 1, 2);  
			region.subtract(width - 2, height - 1, 1, 1);  
			
			//减去左下角的1个像素的角  
			region.subtract(0, height - 2, 1, 2);  
			region.subtract(1, height - 1, 1, 1);  
			
			//减去右上角的1个像素的角  
			region.subtract(width - 2, 0, 2, 1);  
			region.subtract(width - 1, 1, 1, 1);  
			getShell().setRegion(region);  
			region.dispose();  
			region=null;
   }  
}
