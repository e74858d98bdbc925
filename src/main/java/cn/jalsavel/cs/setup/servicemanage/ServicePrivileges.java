/*
 * Dialog that sets a service's privileges in one of three modes: a default role, a custom role, or
 * a free choice of resources from a checkable tree. Widgets are built and listeners bound in
 * createInnerContent. initData then asks the controller for the role lists and the privilege tree,
 * and fillPrivileges uses them to fill both combos, pick the starting radio from roleId and build
 * the tree. Choosing a role mode disables the tree and asks the controller for that role's
 * privileges. checkPrivileges applies a list of resource values to the tree. Saving sends either a
 * role id or the checked resource ids, and closing clears the controller caches.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.cm.CmRoleForm;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 设置用户权限
 *
 */
public class ServicePrivileges extends ServiceSmallPublic {

	/**
	 * Shared controller: it loads the dialog's data and role privileges, saves the result and
	 * opens the role dialog.
	 */
	private ServiceManageCtrl manageCtrl;

	/**
	 * Sent with both the initial load and the save request.
	 */
	private Integer serviceId;
	/**
	 * Role assigned when the dialog opens. If it matches no role in either list, free choice
	 * starts selected.
	 */
	private Integer roleId;

	/**
	 * Check tree whose items keep their resource id under KS.VALUE. Those ids are matched by
	 * selectByValue and collected on save.
	 */
	private Tree privilegeTree;
	private CLabel selectAllLink;
	private CLabel selectNoneLink;

	private CLabel expandLink;
	private CLabel shrinkLink;

	private CLabel addRoleLink;

	/**
	 * Each entry's role id is stored with setData under the entry's index as a string, so the
	 * third role added is stored under "2".
	 */
	private Combo defaultRoleCombo;
	private Combo customRoleCombo;

	/**
	 * Exactly one of these radios is meant to be selected, and saveOrUpate picks its save path
	 * from whichever one is.
	 */
	private Button defaultRoleButton;
	private Button customRoleButton;
	private Button freeChoiceButton;

	/**
	 * Only stores the arguments. The widget fields stay null until createInnerContent runs.
	 */
	public ServicePrivileges(Shell parent, ServiceManageCtrl manageCtrl, Integer roleId, Integer serviceId) {
		super(parent);
		this.manageCtrl = manageCtrl;
		this.serviceId = serviceId;
		this.roleId = roleId;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.service_privileges);
		// Fixed size; the tree area below takes whatever height the other sections leave.
		shell.setSize(500, 460);
	}

	@Override
	public void createInnerContent(Composite parent) {

		setCompactTitle(Messages.service_privileges);

		parent.setBackground(swtResources.getColor(R.color_white));
		// INHERIT_FORCE makes every child widget use the white background, including labels and
		// radio buttons.
		parent.setBackgroundMode(SWT.INHERIT_FORCE);

		createPromptLabel(parent).setText(Messages.base_prompt + "：" + Messages.service_csmgr_priprompt);

		createTitleLabel(parent, Messages.service_setprivilegesytpe);
		// 权限类型
		Composite priTypeComposite = new Composite(parent, SWT.NONE);
		// Three columns per row: radio, combo, extra cell. The default-role row fills its third
		// cell with an empty label so the custom-role row's add link lines up under it.
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 25;
		priTypeComposite.setLayout(layout);
		priTypeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		defaultRoleButton = projectGuiUtil.createButton(priTypeComposite, SWT.RADIO, Messages.service_defaultrole, null);
		defaultRoleCombo = projectGuiUtil.createCombo(priTypeComposite);
		GridData data = new GridData();
		data.widthHint = 80;
		defaultRoleCombo.setLayoutData(data);
		projectGuiUtil.createLabel(priTypeComposite);
		customRoleButton = projectGuiUtil.createButton(priTypeComposite, SWT.RADIO, Messages.service_peopleperson, null);
		customRoleCombo = projectGuiUtil.createCombo(priTypeComposite);
		GridData data2 = new GridData();
		data2.widthHint = 80;
		customRoleCombo.setLayoutData(data2);
		addRoleLink = projectGuiUtil.createCLabelLink(priTypeComposite, "");
		addRoleLink.setToolTipText(Messages.service_addrole);
		addRoleLink.setImage(swtResources.getImage(R.base_add));
		// The free-choice radio fills only the first cell of its row.
		freeChoiceButton = projectGuiUtil.createButton(priTypeComposite, SWT.RADIO, Messages.service_freechoice, null);

		// 权限内容
		createTitleLabel(parent, Messages.service_setprivilegecotent);
		Composite priDetailComposite = new Composite(parent, SWT.NONE);
		GridLayout layout1 = new GridLayout(2, false);
		layout1.marginLeft = 25;
		layout1.marginBottom = 10;
		priDetailComposite.setLayout(layout1);
		priDetailComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// SWT.CHECK adds a checkbox to each item, and toggling one raises a Selection event with
		// detail SWT.CHECK.
		privilegeTree = projectGuiUtil.createTree(priDetailComposite, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
		privilegeTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// 下部分
		Composite buttomComposite = new Composite(parent, SWT.NONE);
		GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
		data3.heightHint = 27;
		buttomComposite.setLayoutData(data3);
		RowLayout buttomRowLayout = new RowLayout();
		buttomRowLayout.marginLeft = 30;
		buttomComposite.setLayout(buttomRowLayout);
		// The bottom bar's background image is forced onto its links through INHERIT_FORCE.
		buttomComposite.setBackgroundImage(swtResources.getImage(R.monitor_buttom));
		buttomComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		selectAllLink = projectGuiUtil.createCLabelLink(buttomComposite, Messages.base_selectall);
		selectNoneLink = projectGuiUtil.createCLabelLink(buttomComposite, Messages.base_selectnone);
		expandLink = projectGuiUtil.createCLabelLink(buttomComposite, Messages.base_expand);
		shrinkLink = projectGuiUtil.createCLabelLink(buttomComposite, Messages.base_shrink);

		// Listeners are bound before the data loads. Combo.select() does not fire Selection
		// events, so filling the combos later does not trigger role loads.
		createDefaultButtonBar(parent);

		bindListeners();

		// Data loads last, so every widget the callback touches already exists.
		initData();

	}

	@Override
	public void initData() {
		setProgressVisible(true);
		// Asynchronous. The result map must carry "defaultRoles", "customRoles" and "pris". The
		// field roleId decides which radio starts selected.
		manageCtrl.loadPrivilegesData(new KsCommCommandImpl(this) {
			@Override
			public void execute(Object result) {
				Map<String, Object> map = (Map<String, Object>) result;
				fillPrivileges((List<CmRoleForm>) map.get("defaultRoles"), (List<CmRoleForm>) map.get("customRoles"), (List<CsPrivilegeTree>) map.get("pris"), roleId);
			}
		}, serviceId, roleId);
	}

	/** 填充权限模块数据 */
	@SuppressWarnings("unchecked")
	public void fillPrivileges(List<CmRoleForm> defaultRoles, List<CmRoleForm> customRoles, List<CsPrivilegeTree> pris, Integer roleId) {
		// i records the index of the matching entry and active counts entries as they are added.
		// For default roles A(1) and B(5) with roleId 5, the loop ends with i = 1, so B is
		// selected and the default radio is on.
		int i = 0;
		int active = 0;
		// Cleared by a match in either list. If it stays true, the free-choice branch below runs.
		boolean isSelectedFree = true;
		// 默认角色
		for (CmRoleForm defaultRole : defaultRoles) {
			defaultRoleCombo.add(defaultRole.getRoleName());
			defaultRoleCombo.setData(active + "", defaultRole.getRoleId());
			if (NumberUtils.isEqualsInt(defaultRole.getRoleId(), roleId)) {
				// 与权限相同，选择默认角色
				i = active;
				defaultRoleButton.setSelection(true);
				defaultRoleCombo.setEnabled(true);
				customRoleCombo.setEnabled(false);
				privilegeTree.setEnabled(false);
				isSelectedFree = false;
			}
			active++;
		}
		// With no match this selects entry 0. On an empty combo SWT ignores the out-of-range
		// index.
		defaultRoleCombo.select(i);
		// 自定义角色
		active = 0;
		i = 0;
		// The custom loop runs after the default loop, so if roleId appears in both lists the
		// custom radio wins and the default radio is switched back off.
		for (CmRoleForm customRole : customRoles) {
			customRoleCombo.add(customRole.getRoleName());
			customRoleCombo.setData(active + "", customRole.getRoleId());
			if (NumberUtils.isEqualsInt(customRole.getRoleId(), roleId)) {
				// 与权限相同，选择自定义角色
				i = active;
				defaultRoleButton.setSelection(false);
				customRoleButton.setSelection(true);
				defaultRoleCombo.setEnabled(false);
				customRoleCombo.setEnabled(true);
				privilegeTree.setEnabled(false);
				isSelectedFree = false;
			}
			active++;
		}
		// The combo whose radio is not selected still shows its first entry, and that entry is
		// what the user gets on switching to that radio.
		customRoleCombo.select(i);
		// 自由选择
		if (isSelectedFree) {
			defaultRoleButton.setSelection(false);
			customRoleButton.setSelection(false);
			freeChoiceButton.setSelection(true);
			defaultRoleCombo.setEnabled(false);
			customRoleCombo.setEnabled(false);
			selectAllLink.setEnabled(true);
			selectNoneLink.setEnabled(true);
		} else {
			selectAllLink.setEnabled(false);
			selectNoneLink.setEnabled(false);
		}
		// 填充权限树
		for (CsPrivilegeTree pri : pris) {
			TreeItem item = new TreeItem(privilegeTree, SWT.NONE);
			item.setText(KSUtil.getString(pri.getText().trim()));
			boolean isChecked = KSUtil.isTrue(pri.isChecked());
			item.setChecked(isChecked);
			// Resource id read back by selectByValue and collectCheckedValues.
			item.setData(KS.VALUE, pri.getResId());
			buildTreeItems(item, pri.getChildren());
		}
	}

	/**
	 * The new entry's key is the item count before adding, so it equals its index. The synthetic
	 * Selection event only loads the role's privileges when the custom radio is selected.
	 */
	public void addCustomRole(final CmRoleForm role) {
		// Returns quietly if the dialog's widgets are already disposed.
		if (role == null || customRoleCombo.isDisposed()) {
			return;
		}
		int index = customRoleCombo.getItemCount();
		customRoleCombo.add(role.getRoleName());
		customRoleCombo.setData(index + "", role.getRoleId());
		customRoleCombo.select(index);
		SWTUtil.doSwtEvent(customRoleCombo, SWT.Selection);
	}

	/** 构建树 */
	private void buildTreeItems(TreeItem pItem, List<CsPrivilegeTree> children) {
		// Builds the same items as the top-level loop, depth first, for each level of children.
		if (pItem == null || children == null || children.size() == 0) {
			return;
		}
		for (CsPrivilegeTree pri : children) {
			TreeItem item = new TreeItem(pItem, SWT.NONE);
			item.setText(KSUtil.getString(pri.getText().trim()));
			boolean isChecked = KSUtil.isTrue(pri.isChecked());
			item.setChecked(isChecked);
			item.setData(KS.VALUE, pri.getResId());

			buildTreeItems(item, pri.getChildren());
		}
	}

	/** 清除全部选中后，按值勾选权限节点 */
	public void checkPrivileges(List<String> checkedValues) {
		// Clearing first means only the listed values end up checked. Values with no matching item
		// are ignored, and a matched item's descendants are left unchecked.
		setAllChecked(privilegeTree.getItems(), false);
		for (String checkedValue : checkedValues) {
			selectByValue(privilegeTree.getItems(), checkedValue);
		}
	}

	/** 递归选中用户权限地址 */
	private void selectByValue(TreeItem[] items, String value) {
		// Depth first. The return below ends only the current sibling list, so the same value in
		// another branch can still be found and checked.
		if (items == null || items.length == 0) {
			return;
		}
		for (TreeItem item : items) {
			String value2 = (String) item.getData(KS.VALUE);
			if (value.equals(value2)) {
				// Checks the item and then rechecks each ancestor, so every parent of a matched
				// item ends up checked.
				updateParentChecked(item, true);// 选中当前节点并更新所有父节点选中状态
				return;
			}
			selectByValue(item.getItems(), value);
		}
	}

	public void bindListeners() {
		// 选中、不选中
		privilegeTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// detail == SWT.CHECK separates checkbox toggles from plain row selection. A
				// toggle cascades down to all descendants, then recomputes the ancestors.
				if (event.detail == SWT.CHECK) {
					TreeItem item = (TreeItem) event.item;
					boolean checked = item.getChecked();

					// Descendants are set first, so the ancestor recheck that follows sees the
					// item's final state.
					setCheckedRecursive(item, checked);
					updateParentChecked(item, checked);
				}
			}
		});
		// Runs on mouse release only. Changing a radio with the keyboard does not reach this
		// handler.
		MouseAdapter invokeMouseAdapter = new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent event) {
				// In the role modes the tree is disabled because its content follows the chosen
				// role. Select all and select none are disabled with it.
				if (event.getSource() == defaultRoleButton) {
					privilegeTree.setEnabled(false);
					// Reads the role id stored for the combo's current entry and asks the
					// controller for that role's privileges.
					Integer combValue = NumberUtils.object2Integer(SWTUtil.getComboValue(defaultRoleCombo));
					manageCtrl.loadRolePrivileges(combValue);
					defaultRoleCombo.setEnabled(true);
					customRoleCombo.setEnabled(false);
					selectAllLink.setEnabled(false);
					selectNoneLink.setEnabled(false);
				} else if (event.getSource() == customRoleButton) {
					privilegeTree.setEnabled(false);
					Integer combValue = NumberUtils.object2Integer(SWTUtil.getComboValue(customRoleCombo));
					manageCtrl.loadRolePrivileges(combValue);
					defaultRoleCombo.setEnabled(false);
					customRoleCombo.setEnabled(true);
					selectAllLink.setEnabled(false);
					selectNoneLink.setEnabled(false);
				} else if (event.getSource() == freeChoiceButton) {
					defaultRoleCombo.setEnabled(false);
					customRoleCombo.setEnabled(false);
					privilegeTree.setEnabled(true);
					selectAllLink.setEnabled(true);
					selectNoneLink.setEnabled(true);
				} else if (event.getSource() == addRoleLink) {
					// An empty CmRoleForm opens the role dialog to create a new role.
					manageCtrl.openRolePrivileges(getFrameShell(), new CmRoleForm());
				} else if (event.getSource() == selectAllLink) {
					setAllChecked(privilegeTree.getItems(), true);
				} else if (event.getSource() == selectNoneLink) {
					setAllChecked(privilegeTree.getItems(), false);
				} else if (event.getSource() == expandLink) {
					setAllExpanded(privilegeTree.getItems(), true);
				} else if (event.getSource() == shrinkLink) {
					setAllExpanded(privilegeTree.getItems(), false);
				}
			}

		};

		defaultRoleButton.addMouseListener(invokeMouseAdapter);
		customRoleButton.addMouseListener(invokeMouseAdapter);
		freeChoiceButton.addMouseListener(invokeMouseAdapter);

		addRoleLink.addMouseListener(invokeMouseAdapter);
		selectAllLink.addMouseListener(invokeMouseAdapter);
		selectNoneLink.addMouseListener(invokeMouseAdapter);
		expandLink.addMouseListener(invokeMouseAdapter);
		shrinkLink.addMouseListener(invokeMouseAdapter);

		// A combo change is ignored unless its own radio is selected. This keeps a hidden combo
		// from overwriting the tree.
		SelectionAdapter ca = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stays null only for an event from some other source. Both registered sources set
				// it or return first.
				Integer roleId = null;
				if (e.getSource() == defaultRoleCombo) {
					if (!defaultRoleButton.getSelection()) {
						return;
					}
					roleId = NumberUtils.object2Integer(SWTUtil.getComboValue(defaultRoleCombo));
				} else if (e.getSource() == customRoleCombo) {
					if (!customRoleButton.getSelection()) {
						return;
					}
					roleId = NumberUtils.object2Integer(SWTUtil.getComboValue(customRoleCombo));
				}

				manageCtrl.loadRolePrivileges(roleId);
			}
		};

		defaultRoleCombo.addSelectionListener(ca);
		customRoleCombo.addSelectionListener(ca);
	}

	/** 选中子节点 */
	private void setCheckedRecursive(TreeItem pItem, boolean checked) {
		if (pItem == null) {
			return;
		}
		pItem.setChecked(checked);
		TreeItem[] items = pItem.getItems();
		for (TreeItem item : items) {
			setCheckedRecursive(item, checked);
		}
	}

	/** 更新父节点选中状态 */
	private void updateParentChecked(TreeItem item, boolean isChecked) {
		if (item == null) {
			return;
		}

		// The item is set even when it has no parent, so a top-level item still takes the new
		// state.
		item.setChecked(isChecked);

		TreeItem pItem = item.getParentItem();
		if (pItem == null) {
			return;
		}

		// Siblings are rescanned on every call, so the result does not depend on how the ancestors
		// were set before.
		TreeItem[] items = pItem.getItems();
		boolean isChild = false;
		for (TreeItem item2 : items) {
			if (item2.getChecked()) {
				isChild = true;
				break;
			}
		}
		pItem.setChecked(isChild);

		// 递归
		updateParentChecked(pItem, isChild);
	}

	/** 选择全部项 */
	private void setAllChecked(TreeItem[] items, boolean checked) {
		// Recurses through every level, so a top-level call covers the whole tree.
		if (items == null || items.length == 0) {
			return;
		}
		for (TreeItem item : items) {
			item.setChecked(checked);
			setAllChecked(item.getItems(), checked);
		}
	}

	/** 展开或收起全部项 */
	private void setAllExpanded(TreeItem[] items, boolean checked) {
		// The flag means expanded here, not checked.
		if (items == null || items.length == 0) {
			return;
		}
		for (TreeItem item : items) {
			item.setExpanded(checked);
			setAllExpanded(item.getItems(), checked);
		}
	}

	@Override
	public boolean saveOrUpate() {
		// In role modes resIds stays empty. In free mode roleId stays null. The controller
		// receives one or the other.
		Integer roleId = null;
		String resIds = "";
		if (defaultRoleButton.getSelection()) {
			roleId = NumberUtils.object2Integer(SWTUtil.getComboValue(defaultRoleCombo));
		} else if (customRoleButton.getSelection()) {
			roleId = NumberUtils.object2Integer(SWTUtil.getComboValue(customRoleCombo));
			// The custom radio has no role to use, so the role dialog opens and the save stops.
			if (roleId == null) {
				// 弹出提示
				KSPromptDialog.showSync(getShell(), Messages.base_ksprompt, Messages.service_customRoles, 4, false);
				manageCtrl.openRolePrivileges(getFrameShell(), new CmRoleForm());
				// Returning false keeps the dialog open.
				return false;
			}
		} else {
			// Only checked items are collected. A checked child under an unchecked parent would be
			// skipped, but updateParentChecked keeps every ancestor of a checked item checked.
			List<String> checkedValues = collectCheckedValues(privilegeTree.getItems(), new ArrayList<String>());
			// Free choice with nothing checked is rejected before any request is made.
			if (checkedValues.size() == 0) {
				KSValidateDialog.showPrompt(getShell(), KSValidateDialog.requiredMessage(Messages.service_setprivilegecotent));
				return false;
			}
			resIds = KSUtil.list2String(checkedValues);
		}
		// 保存数据
		setProgressVisible(true);
		// The request is asynchronous, and true means it was sent. The dialog closes only in the
		// success callback.
		manageCtrl.saveCustomerPrivileges(new KsCommCommandImpl(this) {
			@Override
			public void execute(Object result) {
				KSPromptDialog.showPromptDefault(ServicePrivileges.this.getFrameShell(), Messages.service_privileges_save);
				// This close also runs the cache clearing in close below.
				ServicePrivileges.this.close();
			}
		}, serviceId, roleId, resIds);
		return true;
	}

	/** 收集选中的值 */
	private List<String> collectCheckedValues(TreeItem[] items, List<String> checkedValues) {
		if (items == null || items.length == 0) {
			return checkedValues;
		}
		for (TreeItem item : items) {
			if (item.getChecked()) {
				checkedValues.add((String) item.getData(KS.VALUE));
				collectCheckedValues(item.getItems(), checkedValues);// 递归
			}
		}
		return checkedValues;
	}

	@Override
	public boolean close() {
		// Controller caches are cleared on every close path, including after a successful save.
		manageCtrl.clearCaches();
		// The caches are cleared before the base close runs.
		return super.close();
	}

}
