/*
 * Dialog for creating or editing one customer group: its name, a description, and the member
 * customers picked from a checkable tree of departments. createInnerContent builds the widgets and
 * then calls addListeners and initData, so listeners and loading run only after the tree and links
 * exist. initData fetches departments and customers and fills the tree in two passes, departments
 * first and then customers under them, with the group's current members prechecked. Check changes
 * cascade between a department and its customers. saveOrUpate validates the input, writes it back
 * into the same form object and sends it for saving, closing the dialog on reply.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCustomerGroupingForm;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 客服分组：添加(编辑)窗口
 */
public class ServiceGroupingEdite extends ServiceSmallPublic {
	/**
	 * The form being edited. It is changed in place on save, so the caller's object holds the new
	 * values afterwards.
	 */
	private McCustomerGroupingForm groupForm;
	private ServiceManageCtrl manageCtrl;
	/**
	 * Optional; when not null, it is called with null after a successful save.
	 */
	private KsCommCommand callback;
	
	private Text nameText;
	private Text descText;
	private Tree memberTree;
	
	private Image deptIcon;
	private Image onlineIcon;
	
	/**
	 * Department rows keyed by department id. fillCustomers looks up each customer's parent row
	 * here, so this map must be filled first.
	 */
	private Map<Integer,TreeItem> deptItems = new HashMap<Integer, TreeItem>();
	/**
	 * Customer rows keyed by base customer id, kept so that a refill can dispose of them.
	 */
	private Map<Integer,TreeItem> customerItems = new HashMap<Integer, TreeItem>();
	
	//全选、全不选
	private CLabel selectAllLabel;
	private CLabel selectNoneLabel;
	
	public ServiceGroupingEdite(Shell parentShell,McCustomerGroupingForm groupForm,ServiceManageCtrl manageCtrl,KsCommCommand callback) {
		super(parentShell);
		this.groupForm = groupForm;
		this.manageCtrl = manageCtrl;
		this.callback = callback;
	}
	/**
	 * 布局对话框shell
	 * @param shell
	 */
	@Override
	public void initShellLayout(Shell shell){
		shell.setSize(500, 510);
	}
	/**
	 * 创建具体内容
	 */
	@Override
	public void createInnerContent(Composite rootDialogContainer){
		// Icons are loaded before the tree is filled, because fillDepts and fillCustomers set them
		// on every row.
		deptIcon = swtResources.getImage(R.DL_dept);
		onlineIcon = swtResources.getImage(R.status_dlOnline);
		rootDialogContainer.setBackground(swtResources.getColor(R.color_white));
		rootDialogContainer.setBackgroundMode(SWT.INHERIT_FORCE);		
		//显示提示信息
		createPromptLabel(rootDialogContainer).setText(Messages.base_prompt + "：" + Messages.service_csgp_win_prompt);
		//设置分组名称
		createTitleLabel(rootDialogContainer, Messages.service_setgroupname);
		Composite inputsContainer = new Composite(rootDialogContainer, SWT.NONE);
		GridLayout inputsLayou = new GridLayout(2, false);
		inputsLayou.marginLeft = 25;
		inputsLayou.marginBottom = 0;
		inputsContainer.setLayout(inputsLayou);
		//	分组名称
		projectGuiUtil.createRightLabel(inputsContainer, Messages.chat_groupingname + "：");
		GridData nameGd = new GridData();
		nameGd.widthHint = 350;
		nameText = projectGuiUtil.createText(inputsContainer, SWT.BORDER, 20, null);
		nameText.setLayoutData(nameGd);
		//	描述
		projectGuiUtil.createRightLabel(inputsContainer, Messages.visitor_otherinfo + "：");
		GridData descGd = new GridData();
		descGd.widthHint = 350;
		descGd.heightHint = 2 * 14;
		descText = projectGuiUtil.createText(inputsContainer, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		// The description is capped at 100 characters.
		descText.setTextLimit(100);
		descText.setLayoutData(descGd);
		//选择成员
		createTitleLabel(rootDialogContainer, Messages.service_selgroupmember);		
		Composite memberContainer = new Composite(rootDialogContainer, SWT.NONE);
		GridLayout memberLayout = new GridLayout(2, false);
		memberLayout.marginLeft = 25;
		memberLayout.marginRight = 25;
		memberLayout.marginBottom = 0;
		memberLayout.marginTop = 0;
		memberContainer.setLayout(memberLayout);
		memberContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		//编辑成员
		memberTree  = projectGuiUtil.createTree(memberContainer, SWT.CHECK | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		memberTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		//全选、全不选
		Composite bottomContainer = new Composite(rootDialogContainer, SWT.NONE);
		{
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = 27;
			bottomContainer.setLayoutData(gd);
			RowLayout rl = new RowLayout();
			rl.marginLeft = 30;
			bottomContainer.setLayout(rl);
			bottomContainer.setBackgroundImage(swtResources.getImage(R.monitor_buttom));
		    bottomContainer.setBackgroundMode(SWT.INHERIT_FORCE);
			selectAllLabel = projectGuiUtil.createCLabelLink(bottomContainer, SWT.NONE, Messages.base_selectall, null);
			selectNoneLabel = projectGuiUtil.createCLabelLink(bottomContainer, SWT.NONE, Messages.base_selectnone, null);
		}
		//初始默认按钮,初始化数据，并绑定监听器 
		createDefaultButtonBar(rootDialogContainer);
		addKeyListenerRecursive(rootDialogContainer);
		// Listeners need the tree and both links to exist, and initData then fills the tree those
		// listeners act on.
		addListeners();
		initData();
	}
	/**
	 * 填充部门
	 * @param deptList
	 */
	public void fillDepts(List<McDepartmentInfoForm> deptList) {
		// Old department rows are disposed and both maps cleared before rebuilding, so a second
		// load starts from an empty tree with no stale entries.
		for(Map.Entry<Integer, TreeItem> entry : deptItems.entrySet()){
			TreeItem item = entry.getValue();
			if(item != null && !item.isDisposed()){
				item.dispose();
			}
		}
		memberTree.removeAll();
		deptItems.clear();
		customerItems.clear();
		// A null list leaves the tree empty; fillCustomers then finds no departments and adds
		// nothing.
		if(deptList == null) return ;
		for(McDepartmentInfoForm deptInfo : deptList){
			//部门信息
			TreeItem deptItem = new TreeItem(memberTree, SWT.NONE);
			deptItem.setImage(deptIcon);
			deptItem.setText(deptInfo.getDeptName());
			// A repeated department id replaces the earlier map entry, so customers with that id
			// go under the last row added.
			deptItems.put(deptInfo.getDeptId(), deptItem);
		}
	}
	/**
	 * 填充客服
	 * @param customerList
	 */
	@SuppressWarnings("unchecked")
	public void fillCustomers(List<BaseCustInfoForm> customerList) {
		// Ids of the group's current members, parsed from the form's stored string; they are used
		// only to precheck rows.
		List<Integer> idList = KSUtil.String2ListInteger(groupForm.getCustomerIds());
		for(Map.Entry<Integer, TreeItem> entry : customerItems.entrySet()){
			TreeItem item = entry.getValue();
			if(item != null && !item.isDisposed()){
				item.dispose();
			}
		}
		customerItems.clear();
		if(customerList == null) return ;
		for(BaseCustInfoForm customerInfo : customerList){
			if(!(customerInfo instanceof PcCustomerInfo)) continue;
			PcCustomerInfo pcCustomer = (PcCustomerInfo)customerInfo;
			//部门信息
			TreeItem deptItem = deptItems.get(pcCustomer.getDeptId());
			if(deptItem == null || deptItem.isDisposed()) continue;
			//客服信息
			Integer baseCustomerId = customerInfo.getBaseCustomerId();
			if(NumberUtils.isEqualsInt(pcCustomer.getUserType(), 1)){
				continue;
			}
			TreeItem customerItem = new TreeItem(deptItem, SWT.NONE);
			customerItem.setText(frameUtil.getCustomerName(baseCustomerId));
			customerItem.setImage(onlineIcon);
			// The id stored under KS.VALUE is what marks a row as a customer, both in the
			// selection listener and in getCheckedCustomerIds.
			customerItem.setData(KS.VALUE, baseCustomerId);
			customerItems.put(baseCustomerId, customerItem);
			//选中
			if(idList != null && idList.contains(customerInfo.getBaseCustomerId())){
				// A current member is checked, and its department is checked and expanded so that
				// existing members are visible when the dialog opens.
				customerItem.setChecked(true);
				deptItem.setChecked(true);
				deptItem.setExpanded(true);
			}
		}
	}
	/**
	 * 初始化数据，获取部门客服详情
	 */
	@Override
	public void initData(){
		// Without a form there is nothing to show, and no data is requested.
		if(groupForm == null) return;
		// A null group id marks a new group and selects the add title; otherwise the modify title
		// is used.
		if(groupForm.getGroupId() == null){
			this.setCompactTitle(Messages.service_addgroup);
		}else{
			this.setCompactTitle(Messages.service_modifygroup);
		}
		nameText.setText(KSUtil.getString(groupForm.getGroupName()));
		descText.setText(KSUtil.getString(groupForm.getGroupDesc()));
		setProgressVisible(true);
		// The reply is a map holding deptList and custList. Departments are filled before
		// customers because customers attach to rows in deptItems.
		manageCtrl.queryDept("", new KsCommCommandImpl(this){
			@Override
			@SuppressWarnings("unchecked")
			public void onResult(Object result) {
				Map<String,Object> map = (Map<String, Object>)result;
				List<McDepartmentInfoForm> deptList = (List<McDepartmentInfoForm>)map.get("deptList");
				List<BaseCustInfoForm> custList = (List<BaseCustInfoForm>)map.get("custList");
				fillDepts(deptList);
				fillCustomers(custList);
			}
		});
	}

	@Override
	public boolean saveOrUpate() {
		// Both checks run, so every missing field is reported in one prompt.
		String groupName = KSUtil.getString(nameText.getText().trim());
		String customerIds = KSUtil.list2String(getCheckedCustomerIds());
		
		StringBuffer sb = new StringBuffer();
		if(KSUtil.isEmpty(groupName)){
			sb.append(KSValidateDialog.notEmptyMessage(Messages.chat_groupingname));
		}
		if(KSUtil.isEmpty(customerIds)){
			sb.append(KSValidateDialog.notEmptyMessage(Messages.service_selgroupmember));
		}
		// When there is any error, only the prompt is shown; the form is left untouched and the
		// dialog stays open.
		if(sb.length() > 0){
			KSValidateDialog.showPrompt(this.getShell(), sb.toString());
		}else{
			// Values are written into the shared form before the request is sent.
			groupForm.setGroupName(groupName);
			groupForm.setGroupDesc(KSUtil.getString(descText.getText().trim()));
			groupForm.setCustomerIds(KSUtil.list2String(getCheckedCustomerIds()));
			setProgressVisible(true);
			manageCtrl.saveGroup(new KsCommCommandImpl(this) {
				@Override
				public void onResult(Object result) {
					// The dialog closes only after the controller replies.
					close();
					if(callback != null) callback.doCallback(null);
				}
			}, groupForm);
		}
		// True is returned both after a validation prompt and after the save is sent.
		return true;
	}
	/**
	 * 添加监听器
	 */
	public void addListeners(){
		//成员区域选中操作事件
		memberTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only events whose detail is 32 are handled; other selection events change
				// nothing.
				if(e.detail == 32){
					TreeItem selItem = (TreeItem)e.item;
					Integer userInfoId = NumberUtils.object2Integer(selItem.getData(KS.VALUE));
					boolean checked = selItem.getChecked();
					// A row without an id is a department, and its check state is copied to each
					// of its customers.
					if(userInfoId == null) {
						selItem.setChecked(checked);
						TreeItem[] childItems = selItem.getItems();
						for (TreeItem childItem : childItems) {
							childItem.setChecked(checked);
						}
					} else {
						// For a customer row, the department stays checked while at least one of
						// its customers is checked. For example, with A and B checked, unchecking
						// A keeps the department checked, and unchecking B as well clears it.
						selItem.setChecked(checked);
						TreeItem parentItem = selItem.getParentItem();
						TreeItem[] childItems = parentItem.getItems();
						boolean flag = false;
						for (TreeItem childItem : childItems) {
							if (childItem.getChecked()) {
								flag = true;
								break;
							}
						}
						parentItem.setChecked(flag);
					}
				}
			}
		});
		MouseClickListener mouseListener = new MouseClickListener(){
			public void mouseClick(MouseEvent e) {
				int button = e.button;
				// Only clicks with button 1 act on the links.
				if(button != 1) return;
				if(e.getSource() == selectAllLabel){
					setAllChecked(true);
				}else if(e.getSource() == selectNoneLabel){
					setAllChecked(false);
				}
			}
		};
		selectAllLabel.addMouseListener(mouseListener);
		selectNoneLabel.addMouseListener(mouseListener);
	}
	/**
	 * 全选 或 全不选
	 */
	private void setAllChecked(boolean checked){
		// Walks two levels, departments and their customers, which is all that fillCustomers
		// builds.
		for (TreeItem deptItem : memberTree.getItems()) {
			deptItem.setChecked(checked);
			for (TreeItem childItem : deptItem.getItems()) {
         		childItem.setChecked(checked);
         	}
		}
	}
	/**
	 * 获取选中的群组用户ID
	 * @return
	 */
	private List<Integer> getCheckedCustomerIds(){
		// Department checks are ignored; only checked customer rows with an integer id count, in
		// tree order. With nothing checked the list is empty, and saveOrUpate reports the missing
		// members.
		List<Integer> idList = new ArrayList<Integer>();
		TreeItem[] deptItems = memberTree.getItems();
		for (TreeItem deptItem : deptItems) {
			TreeItem[] customerItems = deptItem.getItems();
			for (TreeItem customerItem : customerItems) {
				if(customerItem.getChecked()){
					Integer customerId = NumberUtils.object2Integer(customerItem.getData(KS.VALUE));
					if(customerId != null)idList.add(customerId);
				}
			}
		}
		return idList;
	}
}
