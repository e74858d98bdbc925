/*
 * Dialog with a check tree of departments and their customer-service staff, used to choose which
 * staff take part in automatic assignment. createInnerContent builds the layout, binds listeners
 * and requests the department and customer lists. fillData then builds the department nodes and
 * hangs each customer under its department, pre-checking customers whose ids were passed in. Check
 * changes keep a department checked while any of its staff is checked. saveOrUpate collects the
 * checked staff ids, sends them with saveMonitorIds, then closes the dialog and makes the owning
 * AutoService reload.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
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

public class AutoServiceEdit extends KSFrameDialog {

    /**
     * Owning panel, told to reload after a successful save.
     */
    private AutoService service;

    private AutoAssignCtrl ctrl;

    /**
     * Ids that start out checked when the tree is filled; set once in the constructor.
     */
    private List<Integer> selectedIds;

    private Tree deptTree;

    private Image deptIcon;

    private Image customerIcon;

    private CLabel selectAllLabel;

    private CLabel selectNoneLabel;

    /**
     * Maps a department id to its top-level node. fillCustomers looks up parents here, so this map
     * must be filled first.
     */
    private Map<Integer, TreeItem> deptItems = new HashMap<Integer, TreeItem>();

    /**
     * Maps a customer id to its child node; emptied whenever the department nodes are rebuilt,
     * because these nodes are their children.
     */
    private Map<Integer, TreeItem> customerItems = new HashMap<Integer, TreeItem>();

    public AutoServiceEdit(Shell parentShell, List<Integer> selectedIds, AutoAssignCtrl ctrl, AutoService service) {
        super(parentShell);
        this.ctrl = ctrl;
        this.selectedIds = selectedIds;
        this.service = service;
    }

    @Override
    public void initShellLayout(Shell shell) {
        shell.setText(Messages.auto_selectservice);
        // Fixed dialog size in pixels.
        shell.setSize(500, 460);
    }

    @Override
    public void createInnerContent(Composite parent) {
        setCompactTitle(Messages.auto_selectservice);
        this.deptIcon = swtResources.getImage(R.DL_dept);
        this.customerIcon = swtResources.getImage(R.status_dlOnline);
        Composite hintBar = new Composite(parent, SWT.NONE);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.heightHint = 31;
        hintBar.setLayoutData(layoutData);
        hintBar.setBackgroundImage(swtResources.getImage(R.monitor_buttom));
        hintBar.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = 15;
        hintBar.setLayout(layout);
        CLabel hintLabel = projectGuiUtil.createCLabel(hintBar, Messages.base_prompt + "："
                + Messages.auto_selectserviceti, R.base_promptGif);
        layoutData = new GridData(SWT.FILL, GridData.CENTER, false, true);
        hintLabel.setLayoutData(layoutData);

        Composite pane = new Composite(parent, SWT.NONE);
        pane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        layout = frameUtil.createGridLayout(1);
        layout.marginLeft = 25;
        pane.setLayout(layout);
        pane.setBackground(swtResources.getColor(R.color_white));
        pane.setBackgroundMode(SWT.INHERIT_FORCE);
        // SWT.CHECK gives every node a check box; department and customer nodes are told apart
        // later by whether KS.VALUE data is set.
        this.deptTree = projectGuiUtil.createTree(pane,
                SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        this.deptTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite buttonBar = new Composite(parent, SWT.NONE);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.heightHint = 27;
        buttonBar.setLayoutData(layoutData);
        RowLayout buttonLayout = new RowLayout();
        buttonLayout.marginLeft = 30;
        buttonBar.setLayout(buttonLayout);
        buttonBar.setBackgroundImage(swtResources.getImage(R.monitor_buttom));
        buttonBar.setBackgroundMode(SWT.INHERIT_FORCE);
        selectAllLabel = projectGuiUtil.createCLabelLink(buttonBar, SWT.NONE, Messages.base_selectall, null);
        selectNoneLabel = projectGuiUtil.createCLabelLink(buttonBar, SWT.NONE, Messages.base_selectnone,
                null);

        createDefaultButtonBar(parent);
        // Listeners are bound only after both select links exist, because bindListeners attaches
        // to them.
        this.bindListeners();

        // Progress shows until the reply arrives; onResult passes the map, read for "deptList" and
        // "custList" keys, to fillData.
        this.setProgressVisible(true);
        ctrl.sendRequest("nv_cm_customerInfo_listDeptCustomer",
                (KsCommCommand) new KsCommCommandImpl(this) {
                    public void onResult(Object values) {
                        fillData((Map<String, Object>) values);
                    }
                });
    }

    public void fillData(Map<String, Object> map) {
        // Departments are built before customers because each customer is attached to the
        // department node found by its dept id. A missing key gives a null list, which both fill
        // methods treat as empty.
        List<McDepartmentInfoForm> deptList = (List<McDepartmentInfoForm>) map.get("deptList");
        List<BaseCustInfoForm> custList = (List<BaseCustInfoForm>) map.get("custList");
        fillDepts(deptList);
        fillCustomers(custList);
    }

    public void fillDepts(List<McDepartmentInfoForm> list) {
        // Disposing a department node in SWT also disposes its customer children, so both maps are
        // cleared below.
        for (Map.Entry<Integer, TreeItem> entry : this.deptItems.entrySet()) {
            TreeItem item = entry.getValue();
            if (item != null && !item.isDisposed())
                item.dispose();
        }
        // If the tree is already disposed, nothing is built.
        if (deptTree.isDisposed())
            return;
        deptTree.removeAll();
        deptItems.clear();
        customerItems.clear();
        if (list == null)
            return;
        for (McDepartmentInfoForm form : list) {
            TreeItem item = new TreeItem(deptTree, SWT.NONE);
            item.setImage(this.deptIcon);
            item.setText(form.getDeptName());
            deptItems.put(form.getDeptId(), item);
        }
    }

    public void fillCustomers(List<BaseCustInfoForm> list) {
        for (Map.Entry<Integer, TreeItem> entry : this.customerItems.entrySet()) {
            TreeItem item = entry.getValue();
            if (item != null && !item.isDisposed())
                item.dispose();
        }
        this.customerItems.clear();
        if (list == null)
            return;
        for (BaseCustInfoForm form : list) {
            // Only PcCustomerInfo entries carry a department id. Other kinds, and customers whose
            // department has no node, are skipped and never appear.
            if (!(form instanceof PcCustomerInfo)) {
                continue;
            }
            PcCustomerInfo customer = (PcCustomerInfo) form;
            TreeItem parent = deptItems.get(customer.getDeptId());
            if (parent == null || parent.isDisposed())
                continue;
            Integer value = form.getBaseCustomerId();
            TreeItem item = new TreeItem(parent, SWT.NONE);
            item.setText(frameUtil.getDisplayName(form));
            item.setImage(this.customerIcon);
            // The id stored under KS.VALUE marks this node as a customer for the selection
            // listener and is what collectSelectedIds reads back.
            item.setData(KS.VALUE, value);
            this.customerItems.put(value, item);
            // A preselected customer checks and expands its department so the choice is visible; a
            // department with no preselected staff stays unchecked and collapsed.
            if (this.selectedIds != null && this.selectedIds.contains(form.getBaseCustomerId())) {
                item.setChecked(true);
                parent.setChecked(true);
                parent.setExpanded(true);
            }
        }
    }

    public void bindListeners() {
        deptTree.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Only check-box toggles are handled; a plain selection of a row is ignored.
                if (event.detail == SWT.CHECK) {
                    TreeItem item = (TreeItem) event.item;
                    Integer id = NumberUtils.object2Integer(item.getData(KS.VALUE));
                    boolean checked = item.getChecked();
                    // For a customer node, the department's check is set to true if any child is
                    // checked. For example, unchecking the last checked customer also unchecks its
                    // department.
                    if (id != null) {
                        item.setChecked(checked);
                        TreeItem pi = item.getParentItem();
                        TreeItem[] children = pi.getItems();
                        boolean parentChecked = false;
                        for (TreeItem ci : children) {
                            if (ci.getChecked()) {
                                parentChecked = true;
                                break;
                            }
                        }
                        pi.setChecked(parentChecked);
                    } else {
                        // For a department node, its state is copied to every child, so checking a
                        // department selects all of its staff.
                        item.setChecked(checked);
                        TreeItem[] children = item.getItems();
                        for (TreeItem ci : children) {
                            ci.setChecked(checked);
                        }
                    }
                }
            }
        });

        MouseClickListener buttonListener = new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent e) {
                // Only the primary button acts.
                if (e.button != 1)
                    return;
                if (e.getSource() == selectAllLabel) {
                    checkAll(true);
                } else if (e.getSource() == selectNoneLabel) {
                    checkAll(false);
                }
            }
        };
        selectAllLabel.addMouseListener(buttonListener);
        selectNoneLabel.addMouseListener(buttonListener);
    }

    /**
     * Sets both tree levels directly; setChecked fires no selection events, so the parent/child
     * sync in the tree listener is not run.
     */
    private void checkAll(boolean checked) {
        TreeItem[] items = deptTree.getItems();
        for (TreeItem item : items) {
            item.setChecked(checked);
            TreeItem[] kids = item.getItems();
            for (TreeItem ci : kids)
                ci.setChecked(checked);
        }
    }

    // 收集选中的客服编号
    private List<Integer> collectSelectedIds() {
        // Only second-level nodes are read, so a department check on its own selects no one; ids
        // come from KS.VALUE.
        List<Integer> selectedCustomerIds = new ArrayList<Integer>();
        TreeItem[] deptList = deptTree.getItems();
        for (int i = 0, size = deptList.length; i < size; i++) {
            TreeItem deptItem = deptList[i];
            for (TreeItem item : deptItem.getItems()) {
                if (item.getChecked()) {
                    Integer customerId = NumberUtils.object2Integer(item.getData(KS.VALUE));
                    if (customerId != null) {
                        selectedCustomerIds.add(customerId);
                    }
                    // The limit is checked after each add, so 200 checked staff pass, while a
                    // 201st makes the method show an error and return null.
                    if (selectedCustomerIds.size() > 200) {
                        KSPromptDialog.showErrorShort(this.getFrameShell(), Messages.auto_csnumber);
                        return null;
                    }
                }
            }
        }
        return selectedCustomerIds;
    }

    @Override
    public boolean saveOrUpate() {
        // A null result means too many staff were checked, and nothing is sent. Otherwise the ids
        // go out through saveMonitorIds; on reply the dialog closes and the AutoService reloads
        // its table. true is returned in both cases.
        List<Integer> customerIds = collectSelectedIds();
        if (customerIds != null) {
            String cids = KSUtil.list2String(customerIds);
            this.setProgressVisible(true);
            ctrl.saveMonitorIds(new KsCommCommandImpl(this) {
                public void onResult(Object senders) {
                    getOwner().close();
                    service.initData();
                }
            }, cids);
        }
        return true;
    }
}
