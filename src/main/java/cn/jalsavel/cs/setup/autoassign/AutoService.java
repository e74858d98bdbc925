/*
 * Shows the ordered list of customer-service staff used for automatic assignment. A user can
 * reorder rows, edit each row's reception limit, delete checked rows, or pick staff through an
 * AutoServiceEdit dialog. initData loads the list through ctrl.loadDistrCustomer and hands it to
 * fillTable, which keeps it in customerList and builds table rows in the same order. Moves and
 * deletes send the whole ordered id list through saveAssignment, and the reply calls initData
 * again, so the table is rebuilt from the server rather than edited in place. One lazily built
 * mouse listener serves every arrow label and limit editor and reads its action from the clicked
 * label's data.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.SadDistrCustomerForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 描述:客服自动分配
 */

public class AutoService extends PublicAutoAssign {

    /**
     * Check-box table whose row order matches customerList; the move logic relies on this when it
     * treats a row index as a list index.
     */
    private KSTable table;

    /**
     * Kept between openings and rebuilt only once disposed, so a reused dialog keeps the id list
     * it was created with.
     */
    private AutoServiceEdit editDialog;

    // 保持客服顺序
    private List<SadDistrCustomerForm> customerList;

    /**
     * Created once by getMoveListener and shared by every arrow label and limit editor.
     */
    private MouseListener moveListener;

    public AutoService(Composite parent) {
        super(parent);
    }

    @Override
    public void buildLayout(Composite parent) {
        // Both flags must be set before createPagingPanel runs at the end of this method, because
        // the base class reads them there to add the select/delete bar and to turn paging off.
        showBatchBar = true;
        pagingEnabled = false;

        Composite buttonPane = new Composite(parent, SWT.NONE);
        Image backImage = swtResources.getImage(R.auto_barback);
        // The bar's height follows the background image's height, so a taller image gives a taller
        // bar.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = backImage.getBounds().height;
        buttonPane.setLayoutData(gridData);
        buttonPane.setBackgroundImage(backImage);
        buttonPane.setBackgroundMode(SWT.INHERIT_FORCE);

        // Three columns match createTitleBar: picture, then title and description stacked, then
        // the select button.
        GridLayout buttonLayout = new GridLayout(3, false);
        buttonLayout.marginLeft = 8;
        buttonLayout.marginRight = 20;
        buttonLayout.marginBottom = 15;
        buttonPane.setLayout(buttonLayout);
        createTitleBar(buttonPane);

        // Takes all remaining space between the title bar and the paging panel added last.
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createTable(container);

        createPagingPanel(parent);
    }

    /**
     * Seven columns, in the same order as the cells fillTable adds to each row: check box with
     * sequence number, login name, real name, nickname (which takes spare width), department,
     * reception limit, and move arrows.
     */
    private void createTable(Composite parent) {
        // onItemSelected has an empty body, so selecting a row triggers no action here.
        table = new KSTable(parent, SWT.NONE) {
            @Override
            public void onItemSelected(KsTableItem item) {
            }
        };
        table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
        table.setRowHeight(28);

        new KSColumn(table, SWT.NONE, Messages.base_autosn).setSortPriority(50);
        new KSColumn(table, SWT.NONE, Messages.base_loginname).setSortPriority(110);
        new KSColumn(table, SWT.NONE, Messages.auto_realname).setSortPriority(110);
        new KSColumn(table, SWT.NONE, Messages.base_nickname).setGrabHorizontal(true);
        new KSColumn(table, SWT.NONE, Messages.auto_department).setSortPriority(120);
        new KSColumn(table, SWT.NONE, Messages.bubble_receptionnum).setSortPriority(100);
        new KSColumn(table, SWT.NONE, Messages.card_sequence).setSortPriority(80);
        table.recalculateColumns();
    }

    /**
     * In the three-column grid the picture (column 1) and the select-button composite (column 3)
     * each span two rows, so the title fills column 2 of row 1 and the description created last
     * drops into column 2 of row 2; creating these in another order shifts the cells.
     */
    private void createTitleBar(Composite buttonPane) {
        // 图片标题
        CLabel pictureLabel = projectGuiUtil.createCLabel(buttonPane);
        GridData layoutData = new GridData();
        layoutData.verticalSpan = 2;
        pictureLabel.setLayoutData(layoutData);
        pictureLabel.setImage(swtResources.getImage(R.auto_service));

        // 文字标题
        Label titleLabel = projectGuiUtil.createLabel(buttonPane, SWT.NONE,
                Messages.industrial_allotservice);
        titleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
        layoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
        titleLabel.setLayoutData(layoutData);

        // 选择客服
        Composite composite = new Composite(buttonPane, SWT.NONE);
        layoutData = new GridData(GridData.FILL_VERTICAL);
        layoutData.verticalSpan = 2;
        composite.setLayoutData(layoutData);
        composite.setLayout(new GridLayout(1, false));
        Image backImage = swtResources.getImage(R.invite_preview);
        layoutData = new GridData(SWT.FILL, GridData.CENTER, false, true);
        // Sized to the button image so the background fits the label exactly.
        layoutData.widthHint = backImage.getBounds().width;
        layoutData.heightHint = backImage.getBounds().height;
        layoutData.verticalSpan = 2;

        CLabel previewButton = projectGuiUtil.createCLabel(composite, SWT.CENTER,
                Messages.auto_selectservice);
        previewButton.setLayoutData(layoutData);
        previewButton.setBackgroundImage(backImage);
        previewButton.setForeground(swtResources.getColor(R.color_white));
        // Hover, press and click handling come from the base class; a click ends in openEditDialog
        // below.
        bindPreviewButton(previewButton);

        // 描述
        titleLabel = projectGuiUtil.createLabel(buttonPane, SWT.NONE,
                Messages.auto_selectserviceti);
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
    }

    @Override
    protected void openEditDialog() {
        // A new dialog is built the first time, or after the previous one was closed and disposed;
        // otherwise the existing instance is reused with its original id list.
        if (this.editDialog == null || this.editDialog.isFrameDisposed()) {
            this.editDialog = new AutoServiceEdit(table.getShell(), getCustomerIds(), this.ctrl, this);
        }
        if (!this.editDialog.isFrameDisposed())
            this.editDialog.open();
    }

    @Override
    public void initData() {
        // The progress indicator is shown before the request; the KsCommCommandImpl bound to shell
        // receives the reply, and onResult passes the list to fillTable.
        shell.setProgressVisible(true);
        ctrl.loadDistrCustomer(new KsCommCommandImpl(shell) {
            public void onResult(Object values) {
                fillTable((List<SadDistrCustomerForm>) values);
            }
        });
    }

    @Override
    public void setAllChecked(boolean checked) {
        table.setAllChecked(checked);
    }

    @Override
    public void deleteSelected() {
        // A null or empty selection only shows the no-selection error; otherwise the user must
        // confirm before anything is sent.
        KsTableItem[] checkedItems = table.getCheckedItems();
        if (checkedItems == null || checkedItems.length < 1) {
            KSPromptDialog.showNoSelectionError(table.getShell());
        } else {
            boolean confirmed = KSConfirmDialog.confirmMessage(table.getShell());
            if (confirmed) {
                // The ids are taken in table order, each checked row's customer id is passed to
                // remove, and the remaining ids are saved as the new assignment.
                List<Integer> customerIds = this.getCustomerIds();
                PrintInfoUtil.print("-----------setAllDel----items :" + checkedItems);
                if (checkedItems != null && checkedItems.length > 0) {
                    for (KsTableItem item : checkedItems) {
                        SadDistrCustomerForm distrCustomerForm = (SadDistrCustomerForm) item
                                .getData("value");
                        customerIds.remove(distrCustomerForm.getCustomerId());
                    }
                }
                saveAssignment(KSUtil.list2String(customerIds));
            }
        }
    }

    /**
     * Sends the id string through saveMonitorIds and calls initData when the reply arrives. Delete
     * and row moves both end here, so after a save the table shows the order loaded back from the
     * server.
     */
    public void saveAssignment(String customerIds) {
        shell.setProgressVisible(true);
        ctrl.saveMonitorIds(new KsCommCommandImpl(shell) {
            public void onResult(Object senders) {
                initData();
            }
        }, customerIds);
    }

    /**
     * Returns false without saving; this panel saves through saveAssignment and the move listener
     * instead.
     */
    @Override
    public boolean saveOrUpate() {
        return false;
    }

    public void fillTable(List<SadDistrCustomerForm> list) {
        // The table is cleared first, so a null list leaves an empty table; in that case
        // customerList keeps its previous value.
        table.clearItems();
        if (list == null)
            return;
        this.customerList = list;
        // num is the 1-based row number shown in the first cell and also chooses the arrow images.
        // With 3 rows, row 1 gets the disabled up image and row 3 the disabled down image; a
        // single row gets both.
        int num = 1;
        for (SadDistrCustomerForm form : list) {
            KsTableItem item = new KsTableItem(table, SWT.NONE);
            new KsTableItemCell(item, SWT.CHECK, " " + num);
            new KsTableItemCell(item, KSUtil.getString(form.getLoginName()));
            new KsTableItemCell(item, KSUtil.getString(form.getUserName()));
            new KsTableItemCell(item, KSUtil.getString(form.getNickName()));
            new KsTableItemCell(item, KSUtil.getString(form.getDeptName()));
            // The shared listener is passed to createEdit too, so limit edits are handled in the
            // same mouseClick as the arrows.
            projectGuiUtil.createEdit(item, form.getLimitNum(), num, list.size(), getMoveListener());
            KsTableItemCell cell = new KsTableItemCell(item, SWT.NONE, "");
            CLabel moveUpLabel = projectGuiUtil.createCLabelLink(cell, SWT.NONE, "", null);
            String upImg = R.cad_moveup;
            if (num == 1)
                upImg = R.cad_nomoveup;
            moveUpLabel.setImage(swtResources.getImage(upImg));
            // "name" holds the step added to the row index on a click: -1 moves up and +1 moves
            // down. "value" holds the row so the listener can find its index. Arrows showing the
            // disabled image keep their listener, and the listener's bounds check ignores their
            // clicks.
            moveUpLabel.setData("name", -1);
            moveUpLabel.addMouseListener(getMoveListener());
            moveUpLabel.setData("value", item);

            CLabel moveDownLabel = projectGuiUtil.createCLabelLink(cell, SWT.NONE, "", null);
            moveDownLabel.setData("name", +1);
            moveDownLabel.setData("value", item);
            String downImg = R.cad_movedown;
            if (num == list.size())
                downImg = R.cad_nomovedown;
            moveDownLabel.setImage(swtResources.getImage(downImg));
            moveDownLabel.addMouseListener(getMoveListener());
            // deleteSelected reads the form back from the row under this key.
            item.setData("value", form);
            num++;
        }
        table.recalculateColumns();
        table.refresh();
    }

    /**
     * Built once and shared; it works out the action only from the source label's "name" and
     * "value" data, so the same instance serves the new rows after each refill.
     */
    private MouseListener getMoveListener() {
        if (this.moveListener == null) {
            this.moveListener = new MouseClickListener() {
                public void mouseClick(MouseEvent e) {
                    CLabel label = (CLabel) e.getSource();
                    Integer name = NumberUtils.object2Integer(label.getData("name"));
                    PrintInfoUtil.print("移动:" + name);
                    KsTableItem item = (KsTableItem) label.getData("value");
                    // A refill can dispose rows between events, so a click on a stale label is
                    // dropped.
                    if (item == null || item.isDisposed()) {
                        return;
                    } else if (NumberUtils.isEqualsInt(name, 2)) { // 修改接待上限
                        shell.setProgressVisible(true);
                        SadDistrCustomerForm distrCustomerForm = (SadDistrCustomerForm) item
                                .getData(KS.VALUE);
                        // The limit text comes from the Text stored on the label under "numbear",
                        // and a null result from getInteger is sent as 0. On success a prompt is
                        // shown and the table reloads.
                        Integer receptionNum = KSUtil.getInteger(((Text) label.getData("numbear")).getText().trim());
                        if (receptionNum == null)
                            receptionNum = 0;
                        ctrl.updateDistrLimit(distrCustomerForm.getCustomerId(), receptionNum, new KsCommCommandImpl(shell) {
                            public void onResult(Object sender) {
                                KSPromptDialog.showSaveSuccessDefault(getOwner());
                                initData();
                            }
                        });
                    } else { // 客服顺序移动
                        Composite parent = label.getParent();
                        while ((parent = parent.getParent()) != null) {
                            if (parent instanceof KsTableItem)
                                break;
                        }
                        // go is the target index: the row index plus the label's step. Because
                        // rows and customerList share their order, the row index is also the list
                        // index. A move past either end returns without saving, as does a zero
                        // step; for example, up on row 0 gives go = -1.
                        int index = table.indexOfItem(item);
                        int go = index + name;
                        if (index < 0 || index >= customerList.size() || go < 0 || go >= customerList.size() || index == go) {
                            return;
                        }
                        // For a one-step move up, removing at index and inserting at go swaps the
                        // pair: with [a, b, c, d], index 3 and go 2 give [a, b, d, c].
                        if (index > go) {// 向上移动
                            SadDistrCustomerForm selectd = customerList.remove(index);
                            customerList.add(go, selectd);
                            if ((index - go) > 1) {
                                SadDistrCustomerForm moved = customerList.remove(go + 1);
                                customerList.add(index, moved);
                            }
                        } else if (index < go) {// 向下移动
                            SadDistrCustomerForm selectd = customerList.remove(go);
                            customerList.add(index, selectd);
                            if ((go - index) > 1) {
                                SadDistrCustomerForm moved = customerList.remove(index + 1);
                                customerList.add(go, moved);
                            }
                        }
                        // Only customerList has been reordered at this point; the table is rebuilt
                        // when saveAssignment's reply calls initData.
                        String customerIds = KSUtil.list2String(getCustomerIds());
                        saveAssignment(customerIds);
                    }

                }
            };
        }
        return moveListener;
    }

    /**
     * Returns a new list on each call, in customerList order, so callers may change it; before the
     * first load it is empty.
     */
    private List<Integer> getCustomerIds() {
        List<Integer> res = new ArrayList<Integer>();
        if (this.customerList == null)
            return res;
        for (SadDistrCustomerForm form : this.customerList) {
            res.add(form.getCustomerId());
        }
        return res;
    }

}
