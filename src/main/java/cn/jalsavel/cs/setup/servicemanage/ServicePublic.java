/*
 * Abstract base for the service-management setup panels. It holds the controller and the
 * management shell, builds a paging panel whose page changes go to the overridable onPageChanged,
 * and can add select-all, select-none and delete links that call the overridable selection hooks.
 * It also has helpers that read the selected rows of a table. Each of these helpers overwrites the
 * shared selectedItem field with the first selected row, or with null. showSelectBar must be set
 * before createPagingPanel runs, because only that method reads it.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.frame.ktable.KsTableItem;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public abstract class ServicePublic extends PublicShell implements SetData {

    protected ServiceManageShell manageShell;
    private ServiceManageCtrl manageCtrl;

    protected CreatePagingPanel pagingPanel;

    /**
     * Read only in createPagingPanel, so a change made after that call has no effect.
     */
    protected boolean showSelectBar = false;
    /**
     * createPagingPanel sets this to true, which overwrites any value set earlier.
     */
    protected boolean pagingEnabled = true;

    /**
     * Overwritten by each selection helper with the row at the first selected index, or null when
     * no row is selected.
     */
    protected KsTableItem selectedItem;

    protected ServicePublic(Composite parent) {
        super(parent);
    }

    /**
     * 客服管理控制器
     */
    public void setManageCtrl(ServiceManageCtrl manageCtrl) {
        this.manageCtrl = manageCtrl;
    }

    public ServiceManageCtrl getManageCtrl() {
        return this.manageCtrl;
    }

    /**
     * 客服管理视图
     */
    public void setManageShell(ServiceManageShell manageShell) {
        this.manageShell = manageShell;
    }

    /**
     * 创建分页模块
     */
    protected void createPagingPanel(Composite parent) {
        // Paging is always switched on here, whatever pagingEnabled held before.
        this.pagingEnabled = true;
        // The anonymous subclass passes page events on to this panel's onPageChanged, so
        // subclasses override that hook and leave the paging panel alone.
        pagingPanel = new CreatePagingPanel(parent, pagingEnabled) {
            @Override
            public void onPageChanged(int currentPage, int pageSize) {
                ServicePublic.this.onPageChanged(currentPage, pageSize);
            }
        };
        if (showSelectBar) {
            Composite panel = pagingPanel.getPanel();

            // 调整边距
            GridLayout gl = new GridLayout(3, false);
            gl.marginLeft = 10;
            gl.horizontalSpacing = 10;
            gl.marginRight = 15;
            panel.setLayout(gl);

            // 全选
            final Label allSelectLink = projectGuiUtil.createLabelLink(panel, Messages.base_allsel);
            // 取消选择
            final Label selectNoneLink = projectGuiUtil.createLabelLink(panel, Messages.base_selectnone);
            // 删除
            final Label deleteLink = projectGuiUtil.createLabelLink(panel, Messages.base_del);

            // One listener serves all three links. It finds the clicked link by comparing the
            // identity of e.widget with each label.
            MouseClickListener listener = new MouseClickListener() {
                @Override
                public void mouseClick(MouseEvent e) {
                    Widget widget = e.widget;
                    if (widget == allSelectLink) {
                        setAllSelected(true);
                    } else if (widget == selectNoneLink) {
                        setAllSelected(false);
                    } else if (widget == deleteLink) {
                        deleteSelected();
                    }
                }
            };
            allSelectLink.addMouseListener(listener);
            selectNoneLink.addMouseListener(listener);
            if (deleteLink != null) {
                deleteLink.addMouseListener(listener);
            }
        } else {
            // Without the select bar the panel gets a default single-column grid.
            GridLayout gl = new GridLayout();
            pagingPanel.getPanel().setLayout(gl);
        }
    }

    /**
     * 分页条改变事件
     *
     * @param currentPage 当前页码
     * @param pageSize    每页显示数量
     */
    public void onPageChanged(int currentPage, int pageSize) {
        // 子类去实现
    }

    /**
     * The selection and delete hooks do nothing here; subclasses that show the select bar override
     * them.
     */
    public void setAllSelected(boolean be) {
        // 子类去实现
    }

    public void deleteSelected() {
        // 子类去实现
    }

    @Override
    public void reset() {
        // 子类去实现
    }

    /**
     * Returns the first item that getVisibleItems gives, whatever is selected. Returns null when
     * the table is null, is disposed or shows no items.
     */
    public cn.jalsavel.cs.view.KsTableItem getFirstSelectedItem(KSTable table) {
        cn.jalsavel.cs.view.KsTableItem item = null;
        if (table == null || table.isDisposed())
            return item;
        cn.jalsavel.cs.view.KsTableItem[] items = table.getVisibleItems();
        if (items != null && items.length > 0) {
            item = items[0];
        }
        return item;
    }

    /**
     * Gives null for any panel that does not override it.
     */
    @Override
    public String getValidationError() {
        return null;
    }

    /**
     * 取选中单值
     */
    public Object getSelectedValue(cn.jalsavel.frame.ktable.KSTable table) {
        // Only the first selected row counts. With no selection, null is returned. Any failure is
        // logged and null is returned.
        Object result = null;
        try {
            int[] selectIndexs = table.getRowSelection();
            if (selectIndexs != null && selectIndexs.length > 0) {
                selectedItem = table.getItem(selectIndexs[0]);
            } else {
                selectedItem = null;
            }
            if (selectedItem == null) {
                return result;
            }
            if (selectedItem != null) {
                // The row's value object is stored under the KS.VALUE key, and this key is read by
                // all the selection helpers.
                return selectedItem.getData(KS.VALUE);
            }
        } catch (Throwable e) {
            PrintInfoUtil.print(e);
        }
        return result;
    }


    /**
     * 获取所选属性的值
     */
    public List<Object> getSelectedProperty(cn.jalsavel.frame.ktable.KSTable table, String str) {
        // A null table or an empty property name gives null. This is unlike an empty selection,
        // which gives an empty list.
        if (table == null || KSUtil.isEmpty(str)) {
            return null;
        }

        List<Object> list = null;

        int[] selectIndexs = table.getRowSelection();

        if (selectIndexs != null && selectIndexs.length > 0) {
            // The row at the first selected index is stored and then passed to getSelectedItems.
            selectedItem = table.getItem(selectIndexs[0]);
        } else {
            selectedItem = null;
        }

        try {
            list = new ArrayList<Object>();
            KsTableItem[] items = table.getSelectedItems(selectedItem);
            // Builds the getter name, e.g. "roleName" becomes "getRoleName". getMethod also
            // finds public getters inherited from superclasses.
            String getStr = "get" + str.substring(0, 1).toUpperCase() + str.substring(1);
            PrintInfoUtil.print(" getStr: " + getStr);
            if (items != null && items.length > 0) {
                for (KsTableItem item : items) {
                    Object obj = item.getData(KS.VALUE);
                    // A row with no value adds null, so the list keeps one entry per item. If a
                    // row's object has no such getter, the exception ends the loop and the entries
                    // added so far are returned.
                    list.add(obj == null ? null : obj.getClass().getMethod(getStr).invoke(obj));
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print(e);
        }

        return list;
    }

    /**
     * 取选中集合值
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectedValues(cn.jalsavel.frame.ktable.KSTable table, Class<T> clazz) {
        // A null table gives null instead of an empty list.
        if (table == null) {
            return null;
        }

        List<T> list = null;

        int[] selectIndexs = table.getRowSelection();

        if (selectIndexs != null && selectIndexs.length > 0) {
            selectedItem = table.getItem(selectIndexs[0]);
        } else {
            selectedItem = null;
        }

        try {
            list = new ArrayList<T>();
            KsTableItem[] items = table.getSelectedItems(selectedItem);
            if (items != null && items.length > 0) {
                for (KsTableItem item : items) {
                    // The cast is unchecked because of erasure, so a value of another type is not
                    // caught here. It fails only where the caller uses the value as T.
                    list.add((T) item.getData(KS.VALUE));
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print(e);
        }

        // The list is empty when no items come back. If an exception occurs, it holds only the
        // values added before the failure.
        return list;
    }

}
