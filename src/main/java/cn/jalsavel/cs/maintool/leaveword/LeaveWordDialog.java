/*
 * Base for the leave-word dialogs. createInnerContent puts a grey one-column panel inside the
 * frame and passes it to the subclass's createContent, and initData is left empty.
 * createCustomerTree builds a checkable combo tree of departments and customer-service staff from
 * the controller's memoryService. It removes departments that end up with no staff and appends the
 * current user as a last top-level entry. Column is a table column whose custom control is a
 * resize separator.
 */
package cn.jalsavel.cs.maintool.leaveword;

import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableColumn;
import cn.jalsavel.frame.widgets.KsComboTree;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 留言抽象框
 */
public abstract class LeaveWordDialog extends KSFrameDialog{

	protected LeaveWordDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Wraps subclass content in a grey one-column panel. INHERIT_FORCE makes child widgets share
	 * the grey background.
	 */
	@Override
	public void createInnerContent(Composite panel) {
		
		// The panel grabs space in both directions, so subclass content gets all the room the
		// frame gives it.
		Composite comp = new Composite(panel, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(gd);
		comp.setBackground(this.swtResources.getColor(R.color_grayf8));
		comp.setBackgroundMode(SWT.INHERIT_FORCE);
		comp.setLayout(frameUtil.createGridLayout(1));
		
		// Subclass widgets are created here, after the grey background mode is set, so they
		// inherit it.
		createContent(comp);
	}
	
	public abstract void createContent(Composite panel);

	/**
	 * Loads nothing here. FilterLeaveWord receives its data through loadFilters.
	 */
	@Override
	public void initData() {

	}
	
	//-- 选择客服树--------------
	public KsComboTree createCustomerTree(Composite panel, final BaseCtrl baseCtrl){

		KsComboTree tree = new KsComboTree(panel,SWT.BORDER, SWT.CHECK) {

			@SuppressWarnings("unchecked")
			@Override
			protected void fillTree(Tree tree) {
				Image userImage = swtResources.getImage(R.anti_collImg);
				Image deptImage = swtResources.getImage(R.anti_deptImg);
				
				// Maps department id to tree item so each department gets only one item.
				Map<Integer,TreeItem> deptIdItem = new HashMap<Integer,TreeItem>();
				
				List<BaseCustInfoForm> customerList = baseCtrl.memoryService.getCustomerList();
				List<McDepartmentInfoForm> deptList = baseCtrl.memoryService.getDepartments();
				
				if(deptList != null && deptList.size() > 0){
					for(McDepartmentInfoForm deptForm : deptList){
						TreeItem deptItem = new TreeItem(tree, SWT.CHECK);
						deptItem.setText(deptForm.getDeptName());
						deptItem.setImage(deptImage);
						
						List<Integer> userIds = new ArrayList<Integer>();
						Integer key = deptForm.getDeptId();
						
						// Each department item keeps a list of its customers' baseCustomerId
						// values under KS.VALUE. The list starts empty and the customer loop below
						// fills it.
						deptItem.setData(KS.VALUE, userIds);
						
						deptIdItem.put(key, deptItem);
					}
				}
				
				
				// Assumes getCustomerList returns a list; only each customer's placement sits
				// inside a try, so a null list would throw out of fillTree. Customers with base
				// user type 1 are skipped.
				for(BaseCustInfoForm customer : customerList){
					//客户过滤
					if(NumberUtils.isEqualsInt(customer.getBaseUserType(), 1)){
						continue;
					}else{
						// Only PcCustomerInfo entries are placed in the tree; other kinds are
						// skipped.
						if(customer instanceof PcCustomerInfo){
							try {
								PcCustomerInfo c =(PcCustomerInfo)customer;
								String deptName =c.getDeptName();
								Integer deptId = c.getDeptId();
								TreeItem deptItem =deptIdItem.get(deptId);
								Integer baseCustomerId = c.getBaseCustomerId();
								
								// A department missing from the department list is created from
								// the customer's own deptName. Customers with a null deptId all
								// share one item, since HashMap accepts a null key.
								if(deptItem ==  null ){
									deptItem = new TreeItem(tree, SWT.CHECK);
									deptItem.setText(deptName);
									deptItem.setImage(deptImage);
									List<Integer> userIds = new ArrayList<Integer>();
									userIds.add(baseCustomerId);
									deptItem.setData(KS.VALUE, userIds);
									
									deptIdItem.put(deptId, deptItem);
								}
								else{
									List<Integer> userIds =(List<Integer>)deptItem.getData(KS.VALUE);
									if(userIds != null){
										userIds.add(baseCustomerId);
									}
								}
								
								// A staff item carries the whole customer form under KS.VALUE. Its
								// parent department item carries only the id list, so code reading
								// KS.VALUE must check which kind of item it holds.
								String csName = KSUtil.getString(baseCtrl.getCsName(customer.getBaseCustomerId()));
								TreeItem userItem = new TreeItem(deptItem, SWT.CHECK);
								userItem.setText(csName);
								userItem.setData(KS.VALUE, customer);
								userItem.setImage(userImage);
							} catch (Exception e) {
								PrintInfoUtil.print("填充客服树节点", e);
							}
						}
					}
				}
				
				// Empty departments must be removed before the self entry is added: it has no
				// children and would otherwise be removed too.
				TreeItem[] items = tree.getItems();
				removeEmptyItems(items,tree);
				
				// Example: with departments A (two staff) and B (none), removeEmptyItems disposes
				// B and keeps A. The current user is then added last as a top-level item holding a
				// BaseCustInfoForm.
				BaseCustInfoForm meForm = baseCtrl.memoryService.getCustInfo();
				if(meForm != null){
					TreeItem deptItem = new TreeItem(tree, SWT.CHECK);
					deptItem.setText(meForm.getBaseNickName());
					deptItem.setImage(userImage);
					deptItem.setData(KS.VALUE, meForm);
				}
				
				
			}

			@Override
			public void applySelection() {
				// Copies the ticked tree items back into the combo's text.
				updateTextFromTree();
			}
			
			
		};
		
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Fixed 140-pixel width hint. The combo fills horizontally but takes no extra height.
		gd.widthHint = 140;
		
		tree.setLayoutData(gd);
		
		Image deptImage = swtResources.getImage(R.anti_deptImg);
		// The department image is used for both the collapsed and the expanded state.
		tree.setCollapsedImage(deptImage);
		tree.setExpandedImage(deptImage);
		tree.setMultiSelect(true);
		
		return tree;
	}
	
	
	
	
	
	/**
	 * 删除没有客服的部门
	 */
	@SuppressWarnings("unused")
	private void removeEmptyItems(TreeItem[] items,Tree parent){
        try{
        	if(items != null && items.length > 0){
        		// Only top-level items are checked. A department with no child items is disposed.
        		// tree.getItems() returns a new array, so disposing does not shift the entries
        		// still to visit.
        		for(int i = 0; i< items.length; i++){
        			TreeItem item =items[i];
        			TreeItem[] cabins =item.getItems();
        			if(cabins == null || cabins.length < 1){
        				item.dispose();
        				item=null;
        			}
        		}
        	}
		} catch (Exception e) {
			// A failure stops the loop and is logged. Items not yet reached stay in the tree.
			PrintInfoUtil.print("删除没有同事的部门",e);
		}
        
	}
	
	
	
	
	
	/**
	 * Column whose custom control is a 2x22 separator image with a horizontal-resize cursor.
	 */
	public class Column extends KsTableColumn{
		public Column(KSTable parent, int style, String text) {
			super(parent, style, text);
		}
		
		@Override
		protected Control createCustomControl() {
			
		    PrintInfoUtil.print("-------- 列显示 ------： ");	
		    
			Label separatorLabel = projectGuiUtil.createLabel(this,SWT.CENTER);
			GridData gd = new GridData(2, 22);
		    // The horizontal-resize cursor shows on the separator label.
		    separatorLabel.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
		    separatorLabel.setLayoutData(gd);
		    separatorLabel.setImage(swtResources.getImage(R.insideBar_tableSplit));
		    return separatorLabel;
		}
	}



}
