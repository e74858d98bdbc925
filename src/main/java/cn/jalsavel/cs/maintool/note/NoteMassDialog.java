/*
 * Builds a checkable tree of departments and their contacts that have a mobile number, and on
 * confirm passes the checked numbers to the note-sending shell. createContent lays out the
 * widgets, then calls bindListeners and initData. initData fills the departments first, so
 * fillCustomers can find each contact's parent item through deptItems, which is keyed by
 * department id. Checking keeps both levels in step: a department check sets all of its contacts,
 * and a contact check marks its department while any sibling stays checked. saveOrUpate reads the
 * checked contact items back through the object stored under KS.VALUE.
 */
package cn.jalsavel.cs.maintool.note;

import cn.jalsavel.cs.controller.maintool.ColleagueHistoryRecordCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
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

public class NoteMassDialog extends LeaveWordDialog {

	private ColleagueHistoryRecordCtrl historyCtrl;
	private Shell parentShell;
	private BaseCustInfoForm selectedCust;//单人群发时，要选中的联系人
	private Tree tree;
	private Image deptIcon;
	private Image onlineIcon;
	private CLabel selectAllLabel;//全选按钮
	private CLabel selectNoneLabel;//全不选按钮
	/**
	 * Maps each department id to its top-level item; fillDepartments fills it and fillCustomers
	 * looks up contact parents in it. If two departments share an id, the later item replaces the
	 * earlier one here, so the earlier one gets no contacts and initData removes it.
	 */
	private Map<Integer,TreeItem> deptItems = new HashMap<Integer,TreeItem>(); 
	/**
	 * Keyed by base customer id; holds only contacts that got an item, which means contacts with a
	 * non-empty mobile.
	 */
	private Map<Integer,TreeItem> custItems = new HashMap<Integer,TreeItem>(); 
	
	public NoteMassDialog(Shell parentShell,ColleagueHistoryRecordCtrl historyCtrl,BaseCustInfoForm customerInfo) {
		super(parentShell);
		this.historyCtrl = historyCtrl;
		this.parentShell = parentShell;
		this.selectedCust = customerInfo;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.note_cphone);
		shell.setSize(500,460);
	}
	
	/**
	 * 内容区
	 */
	@Override
	public void createContent(Composite mainPanel){
		setCompactTitle(Messages.note_cphone);
		deptIcon = swtResources.getImage(R.DL_dept);
		onlineIcon = swtResources.getImage(R.status_dlOnline);
		if(true){
			Composite optionBar = new Composite(mainPanel, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = 31;
			optionBar.setLayoutData(gd);
			optionBar.setBackgroundImage(swtResources.getImage(R.monitor_left));
			optionBar.setBackgroundMode(SWT.INHERIT_FORCE);
			GridLayout gl = new GridLayout(1, false);
			gl.marginLeft = 30;
			optionBar.setLayout(gl);
			projectGuiUtil.createLabel(optionBar, SWT.NONE, Messages.base_prompt+"："+ Messages.note_cnumber).setLayoutData(new GridData(SWT.FILL,GridData.CENTER,false,true));
		}
		if(true){
			// SWT.CHECK gives every row a checkbox; the selection listener reacts only to events
			// whose detail is SWT.CHECK.
			tree = projectGuiUtil.createTree(mainPanel, SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL|SWT.CHECK);
			tree.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
			tree.setBackground(swtResources.getColor(R.color_white));
		}
		if(true){
			Composite btnPanel = new Composite(mainPanel, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = 27;
			btnPanel.setLayoutData(gd);
			RowLayout rowLayout = new RowLayout();
			rowLayout.marginLeft = 30;
			btnPanel.setLayout(rowLayout);
			btnPanel.setBackgroundImage(swtResources.getImage(R.monitor_buttom));
			btnPanel.setBackgroundMode(SWT.INHERIT_FORCE);
			selectAllLabel = projectGuiUtil.createCLabelLink(btnPanel, Messages.base_selectall);
			selectNoneLabel = projectGuiUtil.createCLabelLink(btnPanel, Messages.base_selectnone);
		}
		//默认的底部按钮
		addDefaultButtonBar(mainPanel);
		//绑定事件监听器
		bindListeners();
		//初始化数据
		initData();
	}
	
	/**
	 * 绑定事件监听器
	 */
	public void bindListeners(){
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Plain row selection is ignored; only checkbox toggles are handled.
				if(e.detail == SWT.CHECK){
					TreeItem item = (TreeItem)e.item;
					BaseCustInfoForm cust = (BaseCustInfoForm)item.getData(KS.VALUE);
					boolean isChecked = item.getChecked();
					// Only contact rows carry a data object, so a null value identifies a
					// department row.
					if(cust != null){
						item.setChecked(isChecked);
						//加点判断。如果子节点都不打勾，则父节点不打勾
						TreeItem parentItem = item.getParentItem();
						// The department's state is recomputed from all its contacts: unchecking
						// the last checked contact leaves none checked and clears the department,
						// while checking any one contact marks it.
						boolean isParentChecked = false;
						for(TreeItem subItem : parentItem.getItems()){
							if(subItem.getChecked()){
								isParentChecked = true;
								break;
							}
						}
						parentItem.setChecked(isParentChecked);
					}else{
						// Toggling a department copies its new state to every contact under it.
						item.setChecked(isChecked);
						TreeItem[] subItems = item.getItems();
						for(int i = 0;i < subItems.length;i++){
							subItems[i].setChecked(isChecked);
						}
					}
				}
			}
		});
		MouseClickListener labelListener = new MouseClickListener() {
			public void mouseClick(MouseEvent e) {
				if(e.button != 1){//仅处理左击
					return;
				}
				// One listener serves both labels; the event source decides whether to check or
				// clear everything.
				if(e.getSource() == selectAllLabel ){
					setAllChecked(true);
				}else if(e.getSource() == selectNoneLabel){
					setAllChecked(false);
				}
			}
		};
		selectAllLabel.addMouseListener(labelListener);
		selectNoneLabel.addMouseListener(labelListener);
	}
	
	/**
	 * 设置全选/全不选
	 */
	private void setAllChecked(boolean isChecked){
		// Walks only two levels, matching the department-to-contact shape that fillDepartments and
		// fillCustomers build.
		TreeItem[] deptItems = tree.getItems();
		for(TreeItem deptItem : deptItems){
			deptItem.setChecked(isChecked);
			TreeItem[] custItems = deptItem.getItems();
			for(TreeItem custtem : custItems){
				custtem.setChecked(isChecked);
			}
		}
	}
	
	/**
	 * 加载数据
	 */
	@Override
	public void initData() {
		List<McDepartmentInfoForm> deptList = null;//部门列表
		List<BaseCustInfoForm> custList = null;//联系人列表
		deptList = historyCtrl.memoryService.getDepartments();
		custList = historyCtrl.memoryService.getCustomerList();
		fillDepartments(deptList);
		fillCustomers(custList);
		// Departments with no contact left under them are disposed, so a department whose members
		// all lack a mobile number is not shown.
		TreeItem[] deptItems = tree.getItems();
		for(TreeItem item : deptItems){
			if(item.getItemCount() < 1){
				item.dispose();
			}
		}
	}
	
	/**
	 * 加载部门
	 */
	public void fillDepartments(List<McDepartmentInfoForm> deptList){
		// Old department items are disposed and both maps cleared before refilling; contact items
		// are children of department items and go with them.
		for(Map.Entry<Integer, TreeItem> entry : deptItems.entrySet()){
			TreeItem item = entry.getValue();
			if(item != null && !item.isDisposed())item.dispose();
		}
		tree.removeAll();
		deptItems.clear();
		custItems.clear();
		// A null list leaves the tree empty.
		if(deptList == null) return;
		for(McDepartmentInfoForm deptInfo : deptList){
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setImage(deptIcon);
			item.setText(deptInfo.getDeptName());
			deptItems.put(deptInfo.getDeptId(), item);
		}
	}
	
	/**
	 * 加载联系人
	 */
	public void fillCustomers(List<BaseCustInfoForm> custList){
		for(Map.Entry<Integer, TreeItem> entry : custItems.entrySet()){
			TreeItem item = entry.getValue();
			if(item != null && !item.isDisposed())item.dispose();
		}
		custItems.clear();
		if(custList == null) return;
		for(BaseCustInfoForm cust : custList){
			// Only PcCustomerInfo entries are placed; other customer types are skipped because
			// department id and mobile come from that type.
			if(cust instanceof PcCustomerInfo){
				PcCustomerInfo pcCust = (PcCustomerInfo)cust;
				TreeItem parent = deptItems.get(pcCust.getDeptId());
				// Contacts whose department was not loaded, or has been disposed, are skipped.
				if(parent == null || parent.isDisposed())continue;
				Integer custId = cust.getBaseCustomerId();
				String custMobile = pcCust.getMobile();
				TreeItem item = null;
				if(KSUtil.isNotEmpty(custMobile)){//手机号不为空才加入列表
					item = new TreeItem(parent, SWT.NONE);
					String nickname = frameUtil.getDisplayName(cust);
					item.setText(KSUtil.getString(nickname+" ["+custMobile+"]"));
					item.setImage(onlineIcon);
					item.setData(KS.VALUE, cust);
					custItems.put(custId, item);
				}
				if(selectedCust != null && NumberUtils.isEqualsInt(selectedCust.getBaseCustomerId(), cust.getBaseCustomerId())){//选中联系人，并展开下拉
					if(item != null){
						item.setChecked(true);
						parent.setChecked(true);
					}
					// The department is expanded even when the preselected contact has no mobile
					// and so no item of its own.
					parent.setExpanded(true);
				}
			}
		}
	}
	
	/**
	 * 保存
	 */
	@Override
	public boolean saveOrUpate() {
		List<String[]> list = collectSelectedPhones();
		// With nothing checked, an error is shown and the send shell is not opened.
		if(list == null || list.size() < 1){
			KSPromptDialog.showErrorWithTitle(getShell(), Messages.err_send, Messages.dl_colleague_selectnone, false);
			return true;
		}
		// The collected list goes to the send shell, and then this dialog closes.
		NoteSendNoteShell.showWithList(parentShell, list);
		close();
		return true;
	}
	
	/**
	 * 收集选中的手机号
	 */
	private List<String[]> collectSelectedPhones(){
		// Each element is a two-slot array: slot 0 is the mobile number and slot 1 is the display
		// name. Department rows are never added; only checked second-level rows are read.
		List<String[]> phones = new ArrayList<String[]>();
		TreeItem[] items = tree.getItems();
		for(TreeItem item : items){
			TreeItem[] sub = item.getItems();
			for(TreeItem custItem : sub){
				if(custItem.getChecked()){
					BaseCustInfoForm obj = (BaseCustInfoForm)custItem.getData(KS.VALUE);
					if(obj instanceof PcCustomerInfo){
						PcCustomerInfo cust = (PcCustomerInfo)obj;
						String[] each = new String[2];
						String phone = cust.getMobile();
						if(KSUtil.isNotEmpty(phone)){
							each[0] = phone;
							each[1] = frameUtil.getDisplayName(obj);
						}
						phones.add(each);
					}
				}
			}
		}
		return phones;
	}
}
