/*
 * Builds the dialog for creating or editing a role: a name field and a checkbox tree of
 * privileges. While the content is being built, it asks manageCtrl for the full privilege tree and
 * the role's granted resource ids. The callback passes both to populate, which builds the
 * TreeItems, ticks the granted items together with their ancestors, and switches default roles to
 * a view-only layout. When a box is ticked or cleared, the change spreads to every descendant and
 * each ancestor is recomputed, so a parent stays checked as long as any child is. On save, the
 * checked items are gathered depth-first into privilege forms, attached to roleForm and sent
 * through manageCtrl.saveRole, whose callback reports the changed role and closes the dialog.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.cm.CmRoleForm;
import cn.jalsavel.web.form.cm.CmRolePrivilegeForm;
import cn.jalsavel.web.form.share.CsPrivilegeTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 角色权限添加或修改
 */
public class ServiceRolePrivileges extends ServiceSmallPublic {
	
	/**
	 * Role being edited or created. Its roleId, compId and isDefault decide the title, whether the
	 * dialog is view-only and whether the id is cleared on save.
	 */
	private CmRoleForm roleForm;
	
	/**
	 * Controller that loads the privilege tree, saves the role and is told about the saved result.
	 */
	private ServiceManageCtrl manageCtrl;

	private Text roleNameText;//角色名称

	/**
	 * Check-style tree; every item stores its resource id under KS.VALUE, which checkItemByValue
	 * matches on and collectCheckedPrivileges reads back.
	 */
	private Tree privilegeTree;
	
	/**
	 * Kept as a field so that populate can replace the prompt text for default roles.
	 */
	private CLabel promptLabel;
	
	/**
	 * The four link labels below are kept as fields because the shared mouse handler in
	 * bindListeners tells them apart by identity.
	 */
	private CLabel selectAllLabel;
	
	private CLabel selectNoneLabel;
	
	private CLabel expandLabel;
	
	private CLabel shrinkLabel;
    
    /**
	 * Create the dialog.
	 * @param parentShell
     * @param roleForm 
     * @param manageCtrl 
	 */
	public ServiceRolePrivileges(Shell parentShell, CmRoleForm roleForm,ServiceManageCtrl manageCtrl) {
		super(parentShell);
		this.roleForm = roleForm;
		this.manageCtrl = manageCtrl;
	}

	@Override
	public void initShellLayout(Shell newShell) {
		newShell.setText(Messages.service_addprivilroleeges);
		newShell.setSize(500, 500);

	}

	@Override
	public void createInnerContent(Composite container) {
		setCompactTitle(Messages.service_addprivilroleeges);
		container.setBackground(swtResources.getColor(R.color_white));
		// INHERIT_FORCE makes every child widget draw on the white background, not just the
		// container.
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		
		promptLabel = createPromptLabel(container);
		promptLabel.setText(Messages.base_prompt + "：" + Messages.service_pri_win_prompt);
		
		createTitleLabel(container, Messages.service_setrolename);
//基本信息==========================================================================
		Composite baseComp = new Composite(container, SWT.NONE);
		GridLayout baseLayout = new GridLayout(2, false);
		baseLayout.marginLeft = 25;
		baseComp.setLayout(baseLayout);
		
		projectGuiUtil.createRightLabel(baseComp, Messages.service_rolename + "：");// 角色名称

		GridData data = new GridData();
		data.widthHint = 190;
		data.heightHint = 15;
		roleNameText = projectGuiUtil.createText(baseComp, SWT.BORDER, 20, null);
		roleNameText.setLayoutData(data);
		
		createTitleLabel(container, Messages.service_selroleprivilege);
//权限信息==========================================================================
		Composite buttonComp = new Composite(container, SWT.NONE);
		GridLayout privilLayout = new GridLayout(2, false);
		privilLayout.marginLeft = 25;
		privilLayout.marginBottom = 5;
		buttonComp.setLayout(privilLayout);
		GridData buttonGridData = new GridData(GridData.FILL_BOTH);
		buttonComp.setLayoutData(buttonGridData);
		
		// SWT.CHECK gives each item a checkbox and makes selection events carry detail ==
		// SWT.CHECK when a box is toggled.
		privilegeTree = projectGuiUtil.createTree(buttonComp, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData privilGridData = new GridData(GridData.FILL_BOTH);
		privilegeTree.setLayoutData(privilGridData);

		Composite selectComp = new Composite(container, SWT.NONE);
		GridData selectGridData = new GridData(GridData.FILL_HORIZONTAL);
		selectGridData.heightHint = 27;
		selectComp.setLayoutData(selectGridData);
		RowLayout selectLayout = new RowLayout();
		selectLayout.marginLeft = 30;
		selectComp.setLayout(selectLayout);
		selectComp.setBackgroundImage(swtResources.getImage(R.monitor_buttom));
		selectComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		selectAllLabel = projectGuiUtil.createCLabelLink(selectComp, Messages.base_selectall);
		selectNoneLabel = projectGuiUtil.createCLabelLink(selectComp, Messages.base_selectnone);
		expandLabel = projectGuiUtil.createCLabelLink(selectComp, Messages.base_expand);
		shrinkLabel = projectGuiUtil.createCLabelLink(selectComp, Messages.base_shrink);
		
		// populate later hides okButton and relabels closeActionButton, so the button bar is built
		// before the load request is sent.
		createDefaultButtonBar(container);
		
		setProgressVisible(true);
		// The callback expects a map holding the root privilege nodes under "allPrivileges" and
		// the granted resource ids under "resIds".
		manageCtrl.loadRolePrivilegeTree(new KsCommCommandImpl(this) {
			@SuppressWarnings("unchecked")
			@Override
			public void execute(Object data) {
				Map<String,Object> map = (Map<String,Object>)data;
				List<CsPrivilegeTree> allPrivileges = (List<CsPrivilegeTree>)map.get("allPrivileges");
				List<String> resIds = (List<String>)map.get("resIds");
				populate(allPrivileges, resIds);
			}
		},roleForm.getRoleId());//加载角色对应的权限
		
		// The selection listener is attached to the tree itself, so it also covers items that
		// populate adds after this point.
		bindListeners();//绑定监听器
	}

	/**
	 * 初始化权限树
	 * @param allPrivilegeTrees
	 * @param allCheckedIds
	 */
	public void populate(List<CsPrivilegeTree> allPrivilegeTrees,List<String> allCheckedIds){
		// Leaves the dialog empty when there is no role form.
		if(roleForm == null){
			return;
		}
		roleNameText.setText(KSUtil.getString(roleForm.getRoleName()));
		//添加所有权限树节点
		for(CsPrivilegeTree item:allPrivilegeTrees){
			TreeItem ti = new TreeItem(privilegeTree,SWT.NONE);
			ti.setText(KSUtil.getString(item.getText().trim()));
			ti.setChecked(KSUtil.isTrue(item.isChecked()));//是否选中
			ti.setData(KS.VALUE, item.getResId());//存放资源Id
			addChildItems(ti, item.getChildren());
		}
		// Each granted id is then ticked along with its ancestors. A parent that had no granted
		// child can still end up checked here if its own flag was set above.
		for(String resId:allCheckedIds){
			checkItemByValue(privilegeTree.getItems(),resId);
		}
		
		// A role that already has both an id and a company id is an existing one. If it is marked
		// as default, it is shown as view-only: the OK button is hidden, the close button is
		// relabelled and the prompt changes. A role without an id keeps the add title set in
		// createInnerContent.
		if(roleForm.getRoleId() != null && roleForm.getCompId() != null){
			if(KSUtil.isTrue(roleForm.getIsDefault())){//系统默认角色
				setCompactTitle(Messages.service_privilroleeges_def);
				okButton.setVisible(false);
				closeActionButton.setText(Messages.base_close);
				promptLabel.setText(Messages.base_prompt + "：" + Messages.service_pri_win_prompt_def);
			}else{
				setCompactTitle(Messages.service_modifyprivilroleeges);
			}
		}
	}

	/**
	 * 递归添加权限树子节点
	 * @param parentItem
	 * @param list
	 */
	private void addChildItems(TreeItem parentItem, List<CsPrivilegeTree> list){
		// A null or empty child list ends the recursion at a leaf.
		if(parentItem == null || list == null || list.size() == 0){
			return;
		}
		for(CsPrivilegeTree item:list){
			TreeItem ti = new TreeItem(parentItem, SWT.NONE);
			ti.setText(KSUtil.getString(item.getText().trim()));
			ti.setChecked(KSUtil.isTrue(item.isChecked()));//是否选中
			ti.setData(KS.VALUE, item.getResId());//存放资源Id
			addChildItems(ti, item.getChildren());
		}
	}
	
	/**
	 * 绑定监听器
	 */
	public void bindListeners() {
		privilegeTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reacts only to checkbox toggles, not to plain row selection. The toggled state
				// is pushed down to all descendants and then up through the ancestors.
				if(e.detail == SWT.CHECK){
					TreeItem currItem = (TreeItem)e.item;
					boolean checked = currItem.getChecked();
					setItemCheckedRecursive(currItem, checked);
					updateParentChecked(currItem, checked);
				}
			}
		});
		
		// One handler serves all four links and picks the action from the event source.
		MouseAdapter mouseAdapter = new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(e.getSource() == selectAllLabel ){
					setAllItemsChecked(privilegeTree.getItems(), true);
				}else if(e.getSource() == selectNoneLabel ){
					setAllItemsChecked(privilegeTree.getItems(), false);
				}else if(e.getSource() == expandLabel ){
					setAllItemsExpanded(privilegeTree.getItems(), true);	
				}else if(e.getSource() == shrinkLabel ){
					setAllItemsExpanded(privilegeTree.getItems(), false);
				}
		    }
		};
		selectAllLabel.addMouseListener(mouseAdapter);
		selectNoneLabel.addMouseListener(mouseAdapter);
		expandLabel.addMouseListener(mouseAdapter);
		shrinkLabel.addMouseListener(mouseAdapter);
	}

	/**
	 * 按照value选中某一项
	 * @param items
	 * @param value
	 */
	private void checkItemByValue(TreeItem[] items, String value) {
		// Depth-first search. Within a single sibling list the search stops at the first match,
		// but the callers' loops carry on through the remaining branches. A match ticks the item
		// and its ancestors, not its descendants.
		if (items == null || items.length == 0) {
			return;
		}
		for(TreeItem item : items) {
			if (value.equals((String) item.getData(KS.VALUE))){
				updateParentChecked(item, true);
				return;
			}
			checkItemByValue(item.getItems(),value);
		}
	}
	
	/**
	 * 设置所有子节点的状态
	 * @param item
	 * @param checked
	 */
	private void setItemCheckedRecursive(TreeItem item, boolean checked) {
		// Sets the item and its whole subtree to the same state; a null item is ignored.
		if(item == null){
			return;
		}else{
			item.setChecked(checked);
		}
		TreeItem[] children = item.getItems();
		for(TreeItem child : children) {
			setItemCheckedRecursive(child, checked);
		}
	}

	/**
	 * 更新父节点的状态
	 * @param item
	 * @param checked
	 */
	private void updateParentChecked(TreeItem item, boolean checked) {
		// Sets the item, then walks up the tree: each parent becomes checked if any of its
		// children is checked. For example, if children A and B are both checked and A is cleared,
		// the parent stays checked because B is. Clearing B as well clears the parent, and the
		// grandparent is then recomputed in the same way. The walk stops at a root item, which has
		// no parent item.
		if(item == null){
			return;
		}else{
			item.setChecked(checked);
		}
		TreeItem parentItem = item.getParentItem();
		if(parentItem == null){
			return;
		}
		TreeItem[] siblingItems = parentItem.getItems();
		boolean bb = false;
		for(TreeItem siblingItem : siblingItems) {
			if(siblingItem.getChecked()){
				bb = true;
				break;
			}
		}
		parentItem.setChecked(bb);
		updateParentChecked(parentItem, bb);
	}

	/**
	 * 设置所有项的选中状态
	 * @param items
	 * @param checked
	 */
	private void setAllItemsChecked(TreeItem[] items, boolean checked) {
		// Sets every item in the forest directly, with no ancestor recomputation, since a uniform
		// state is already consistent.
		if (items == null || items.length == 0) {
			return;
		}
		for (TreeItem item : items) {
			item.setChecked(checked);
			setAllItemsChecked(item.getItems(), checked);
		}
	}
	
	/**
	 * 设置所有项的展开状态
	 * @param items
	 * @param expanded
	 */
	private void setAllItemsExpanded(TreeItem[] items, boolean expanded) {
		// Expands or collapses every level, so collapsing also folds up nested subtrees.
		if (items == null || items.length == 0) {
			return;
		}
		for (TreeItem item : items) {
			item.setExpanded(expanded);
			setAllItemsExpanded(item.getItems(), expanded);
		}
	}

	@Override
	public boolean saveOrUpate() {
		// Collected before validation so that an empty selection can be reported alongside a
		// missing name.
		List<CmRolePrivilegeForm> cmRolePrivilegeForms = collectCheckedPrivileges(privilegeTree.getItems(), new ArrayList<CmRolePrivilegeForm>());
		String roleName=KSUtil.getString(roleNameText.getText().trim());
		StringBuffer sb = new StringBuffer();
		if(roleName.length() == 0){
			sb.append(KSValidateDialog.notEmptyMessage(Messages.service_rolename));
		}
		if(cmRolePrivilegeForms == null || cmRolePrivilegeForms.size() == 0){
			sb.append(KSValidateDialog.notEmptyMessage(Messages.service_selroleprivilege));
		}
		// Both validation messages are joined into one prompt. This path returns without saving,
		// and the dialog is closed only from the save callback below.
		if(sb.length() > 0){
			KSValidateDialog.showPrompt(this.getShell(), sb.toString());
			return true;
		}
		// A role that has an id but no company id has the id cleared, so the request carries no
		// role id. The privilege forms were built above while the id was still set.
		if(roleForm.getRoleId() != null && roleForm.getCompId() == null){//如果是修改的默认角色，需要设置角色Id为空
			roleForm.setRoleId(null);
		}
		roleForm.setCmRolePrivilegeForms(cmRolePrivilegeForms);
		roleForm.setRoleName(roleName);
		setProgressVisible(true);
		// Once the save completes, the controller gets the returned role form and then the dialog
		// closes itself.
		manageCtrl.saveRole(new KsCommCommandImpl(this) {
			@Override
			public void execute(Object data) {
				manageCtrl.onRoleChanged((CmRoleForm)data);
				ServiceRolePrivileges.this.close();
			}
		},roleForm);
		return true;
	}
	
	/**
	 * 递归收集选中的权限
	 * @param items
	 * @param cmRolePrivilegeForms
	 */
	private List<CmRolePrivilegeForm> collectCheckedPrivileges(TreeItem[] items,List<CmRolePrivilegeForm> cmRolePrivilegeForms){
		// Descends only into checked items, so a checked child under an unchecked parent is
		// skipped. The ancestor rule in updateParentChecked keeps such parents checked. For
		// example, R checked with A checked and B cleared yields forms for R and A. The same list
		// passed in is filled and returned.
		if(items == null || items.length == 0){
			return cmRolePrivilegeForms;
		}
		Integer roleId = roleForm.getRoleId();
		for(TreeItem item:items){
			if(item.getChecked()){
				String resId = (String)item.getData(KS.VALUE);
				CmRolePrivilegeForm rolePrivilegeForm = new CmRolePrivilegeForm();
				rolePrivilegeForm.setRoleId(roleId);
				rolePrivilegeForm.setResId(resId);
				cmRolePrivilegeForms.add(rolePrivilegeForm);
				
				collectCheckedPrivileges(item.getItems(), cmRolePrivilegeForms);
			}
		}
		return cmRolePrivilegeForms;
	}

}
