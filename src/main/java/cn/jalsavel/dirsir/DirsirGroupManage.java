/*
 * Group management dialog: a table lists the groups, and a side column of buttons adds, edits,
 * selects all, selects none and deletes. initData asks the tag controller for the list with the
 * query action, and fillTable adds one row per group, each row keeping its EcVipGroupForm as
 * KS.VALUE data. Edit reads that form from the first selected row, and delete collects groupId
 * from the checked rows by reflection. Both the edit dialog and the delete callback call initData
 * again, so the table reloads after a change.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.micro.KSMicroTagCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.CheckForm;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.ktable.KSTable;
import cn.jalsavel.frame.ktable.KSTableModel;
import cn.jalsavel.frame.ktable.KsTableColumn;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.ktable.KsTableItemCell;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.ec.EcVipGroupForm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class DirsirGroupManage extends KSFrameDialog {
    private KSMicroTagCtrl tagCtrl;
    /**
     * Request names for the tag controller, fixed in the constructor.
     */
    private String queryAction = null;
    private String saveAction = null;
    private String deleteAction = null;
    private KSTable table;
    protected KSTableModel tableModel;
    /**
     * Row last resolved by getSelectedValue; overwritten on each call and null when nothing is
     * selected.
     */
    private KsTableItem selectedItem;

    public DirsirGroupManage(Shell parent) {
        super(parent);
        tagCtrl = KSMicroTagCtrl.getInstance();
        queryAction = "ec_vipgroup_query";
        saveAction = "ec_vipgroup_save";
        deleteAction = "ec_vipgroup_delete";
    }

    @Override
    public void initShellLayout(Shell customShell) {
        customShell.setText(Messages.micro_groupm);
        customShell.setSize(390, 400);
    }

    @Override
    public void createInnerContent(Composite innerContent) {
        setCompactTitle(Messages.micro_groupm);
        //用于排布该分组的其他组件
        Composite editPanel = new Composite(innerContent, SWT.NONE);
        editPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Two columns: the table on the left, the button column on the right.
        GridLayout layout = new GridLayout(2, false);
        editPanel.setLayout(layout);
        editPanel.setBackground(swtResources.getColor(R.color_grayf8));
        editPanel.setBackgroundMode(SWT.INHERIT_FORCE);
        //创建顾客所在分组列表
        createTable(editPanel);
        //创建按钮
        Composite buttonBar = new Composite(editPanel, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_VERTICAL);
        // Fixed 95-pixel button column that fills the dialog's height.
        gridData.widthHint = 95;
        buttonBar.setLayoutData(gridData);
        layout = new GridLayout(1, false);
        layout.marginTop = 10;
        layout.marginBottom = 15;
        layout.marginRight = 15;
        buttonBar.setLayout(layout);

        KSArrowBtn add = new KSArrowBtn(buttonBar, SWT.NONE);
        add.setLabel(Messages.base_add);
        add.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // A fresh form has no group id, so the edit dialog opens with the add title.
                EcVipGroupForm form = new EcVipGroupForm();
                new DirsirGroupEdite(DirsirGroupManage.this, form, tagCtrl, saveAction).open();
            }
        });
        // The cast assumes each KSArrowBtn already carries GridData. The same settings are
        // repeated for every button: centered in the column and not growing vertically.
        GridData gridData1 = (GridData) add.getLayoutData();
        gridData1.grabExcessHorizontalSpace = true;
        gridData1.horizontalAlignment = SWT.CENTER;
        gridData1.grabExcessVerticalSpace = false;

        KSArrowBtn edit = new KSArrowBtn(buttonBar, SWT.NONE);
        edit.setLabel(Messages.base_modify);
        edit.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // The instanceof check also rejects null, so no selection, or a row without a
                // form, gives the no-selection error.
                Object value = getSelectedValue(table);
                if (value instanceof EcVipGroupForm) {
                    EcVipGroupForm form = (EcVipGroupForm) value;
                    // The row's own form instance is passed, so the edit dialog writes the new
                    // name into it before sending the save request.
                    DirsirGroupEdite groupEdite = new DirsirGroupEdite(DirsirGroupManage.this, form, tagCtrl, saveAction);
                    groupEdite.open();
                } else {
                    KSPromptDialog.showNoSelectionError(getShell());
                }
            }
        });
        GridData gridData2 = (GridData) edit.getLayoutData();
        gridData2.grabExcessHorizontalSpace = true;
        gridData2.horizontalAlignment = SWT.CENTER;
        gridData2.grabExcessVerticalSpace = false;

        KSArrowBtn allSel = new KSArrowBtn(buttonBar, SWT.NONE);
        allSel.setLabel(Messages.base_allsel);
        allSel.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
            @Override
            public void handleEvent(Event e) {
                table.selectAll(true);
            }
        });
        GridData gridData3 = (GridData) allSel.getLayoutData();
        gridData3.grabExcessHorizontalSpace = true;
        gridData3.horizontalAlignment = SWT.CENTER;
        gridData3.grabExcessVerticalSpace = false;

        KSArrowBtn allDis = new KSArrowBtn(buttonBar, SWT.NONE);
        allDis.setLabel(Messages.base_selectnone);
        allDis.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
            @Override
            public void handleEvent(Event e) {
                table.selectAll(false);
            }
        });
        GridData gridData4 = (GridData) allDis.getLayoutData();
        gridData4.grabExcessHorizontalSpace = true;
        gridData4.horizontalAlignment = SWT.CENTER;
        gridData4.grabExcessVerticalSpace = false;

        KSArrowBtn delete = new KSArrowBtn(buttonBar, SWT.NONE);
        delete.setLabel(Messages.base_del);
        delete.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
            @Override
            public void handleEvent(Event e) {
                // Collects groupId from the checked rows; a null or empty result falls through to
                // the no-selection error below.
                List selValue = getSelectedColumnValues(table, "groupId");
                if (selValue != null && selValue.size() >= 1) {
                    // The confirm dialog is given the count; for example, 3 checked groups ask
                    // about 3 items.
                    if (KSConfirmDialog.confirmDeleteItem(getShell(), selValue.size())) {
                        setProgressVisible(true);
                        Map param = new HashMap();
                        // The ids are joined into one string by KSUtil.list2String and sent under
                        // the key ids.
                        param.put("ids", KSUtil.list2String(selValue));
                        tagCtrl.queryTagsAsync(deleteAction, param, new KsCommCommandImpl(DirsirGroupManage.this) {
                            @Override
                            public void onSuccess(Object result) {
                                /**
                                 * 响应用户的删除操作
                                 */
                                KSPromptDialog.showDeleteSuccessDefault(getOwner());
                                // Reloads the table so the deleted groups disappear.
                                DirsirGroupManage.this.initData();
                            }
                        });
                    }
                } else {
                    KSPromptDialog.showNoSelectionError(getShell());
                }
            }
        });
        GridData gridData5 = (GridData) delete.getLayoutData();
        gridData5.grabExcessHorizontalSpace = true;
        gridData5.horizontalAlignment = SWT.CENTER;
        gridData5.grabExcessVerticalSpace = false;
        //从父类继承的创建按钮
        createDefaultButtonBar(innerContent);
        // okButton exists only after createDefaultButtonBar, so it can be hidden only here.
        okButton.setVisible(false);
        // Loads the groups last, once the table exists for fillTable to fill.
        initData();
    }

    private void createTable(Composite parent) {
        table = new KSTable(parent, 199424);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        Color backColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
        table.setBackground(backColor);
        table.setColorTopBorder(KSTableModel.getRegisteredColor("tableheadtop"));
        // The left and right borders use the white background color, so only the top border stands
        // out.
        table.setColorLeftBorder(backColor);
        table.setColorRightBorder(backColor);
        tableModel = new KSTableModel();
        table.setModel(tableModel);
        List columnKeys = new ArrayList();
        // width serves as a column index, not a size: setColumnWidth(width++, 125) sets column 1
        // to 125 pixels.
        int width = 1;
        columnKeys.add("indexNo");
        String column = Messages.micro_gname;
        // Creates the group-name column at index 1; index 0 holds the per-row CheckForm that
        // fillTable numbers.
        new KsTableColumn(table, SWT.NONE, width, KSUtil.getString(column))
                .setColumnWidth(width++, 125);
        columnKeys.add("leaveTime");
        // The column count comes from the key list, which has two entries here.
        tableModel.setColumnCount(columnKeys.size());
        tableModel.setColumnKeys(columnKeys);
    }

    @Override
    public void initData() {
        setProgressVisible(true);
        // Sent with no parameters; the success callback casts the result to a list of group forms
        // and fills the table.
        tagCtrl.queryTagsAsync(queryAction, null, new KsCommCommandImpl(this) {
            @Override
            public void onSuccess(Object result) {
                List<EcVipGroupForm> list = (List<EcVipGroupForm>) result;
                fillTable(list);
            }
        });
    }

    /**
     * 根据传递的参数将分组信息填充到列表控件上
     *
     * @param list
     */
    private void fillTable(List<EcVipGroupForm> list) {
        // Row 0 is kept out of the data, so group rows start at index 1.
        int startIndex = 1;
        int startColumnIndex = 1;
        int rowNumber = 1;
        if (list != null) {
            // One extra row accounts for row 0. For example, 3 groups give a row count of 4, with
            // the groups at rows 1 to 3 numbered 1, 2 and 3. A null list leaves only row 0.
            tableModel.setRowCount(list.size() + 1);
            for (EcVipGroupForm tmp : list) {
                int columnIndex = startColumnIndex;
                KsTableItem item = new KsTableItem(table, SWT.NONE);
                table.putItem(startIndex, item);
                // The item is put first; then its column-0 CheckForm is read from the model and
                // given the row number as its label.
                CheckForm itemCheckForm = (CheckForm) tableModel.doGetContentAt(0, startIndex);
                itemCheckForm.value = String.valueOf(rowNumber);
                // The group form is stored on the row so getSelectedValue and
                // getSelectedColumnValues can read it back.
                item.setData(KS.VALUE, tmp);
                new KsTableItemCell(item, startIndex, columnIndex++, KSUtil.getString(tmp.getGroupName()));
                // Column 2 gets an image cell with no text.
                new KsTableItemCell(item, startIndex, columnIndex++, new ContentForm(null, swtResources.getImage(R.cad_type1)));
                rowNumber++;
                startIndex++;
            }
        } else {
            tableModel.setRowCount(1);
        }
        // The model is re-initialized and the table repainted after the row count changes.
        tableModel.initialize();
        table.redraw();
    }

    /**
     * 获取选中消息的关联实体对象
     *
     * @param table
     * @return
     */
    public Object getSelectedValue(KSTable table) {
        try {
            // Only the first selected row counts; for example, a selection of rows 2 and 5 returns
            // the form on row 2.
            int[] indexes = table.getRowSelection();
            if (indexes != null && indexes.length > 0) {
                selectedItem = table.getItem(indexes[0]);
            } else {
                selectedItem = null;
            }
            if (selectedItem == null) return null;
            KsTableItem item = selectedItem;
            if (item != null) {
                return item.getData(KS.VALUE);
            } else {
                return null;
            }
        } catch (Throwable ex) {
            // Any Throwable from the table calls is printed, and the method returns null.
            PrintInfoUtil.print(ex);
        }
        return null;
    }

    /**
     * 根据属性名取得数值列表
     *
     * @param table
     * @param str
     * @return list
     */
    public List<Object> getSelectedColumnValues(KSTable table, String str) {
        // A null table or an empty property name gives null, not an empty list.
        if (table == null || KSUtil.isEmpty(str)) return null;
        int[] indexes = table.getRowSelection();
        KsTableItem clickItem = null;
        if (indexes != null && indexes.length > 0) {
            // The first selected row, or null if there is none, is passed to getCheckedItems.
            clickItem = table.getItem(indexes[0]);
        }
        List<Object> list = null;
        try {
            list = new ArrayList<Object>();
            KsTableItem[] items = table.getCheckedItems(clickItem);
            // Builds the getter name by upper-casing the first letter; for example, groupId
            // becomes getGroupId.
            String getStr = "get" + str.substring(0, 1).toUpperCase() + str.substring(1);
            PrintInfoUtil.print(" getStr: " + getStr);
            if (items != null && items.length > 0) {
                for (KsTableItem item : items) {
                    Object obj = item.getData(KS.VALUE);
                    // getDeclaredMethod finds only methods declared on the object's own class, not
                    // inherited ones, so the getter must be declared there.
                    Method getter = obj.getClass().getDeclaredMethod(getStr);
                    list.add(getter.invoke(obj));
                }
            }
        } catch (Exception ex) {
            // On any exception, the values gathered so far are still returned, so a failure
            // partway through gives a shorter list.
            PrintInfoUtil.print(ex);
        }
        // With no checked rows, the list comes back empty.
        return list;
    }
}
