/*
 * Pager strip for the recent list, with previous, page text, next and refresh links and a customer
 * combo. Each of these ends in loadPage, which calls the subclass's query with a page number and
 * the selected customer id. curPage is set only by updatePageInfo from the last server result, so
 * the links step from the page actually shown.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

/**
 * 页码控件
 */
public abstract class KSMicroPageLast extends Composite implements ResourceUiInterface {
    private CLabel pageInfoLabel;
    private Combo serviceCombo;// 客服所属客户下拉列表
    private Label nextPageLabel;
    private Label prevPageLabel;

    /**
     * Null until the first updatePageInfo; page steps and reloads treat null as page 1.
     */
    private Integer curPage;

    public KSMicroPageLast(Composite parent, int style) {
        super(parent, style);
        initControls();
    }

    private void initControls() {
        setBackground(swtResources.getColor(R.color_grayf));
        GridData gd_composite = new GridData(GridData.FILL_HORIZONTAL);
        gd_composite.heightHint = 30;
        setLayoutData(gd_composite);
        // The seven columns hold the seven controls created below, in order: previous, page text,
        // next, refresh, a 10 px spacer, the label and the combo.
        setLayout(new GridLayout(7, false));

        prevPageLabel = projectGuiUtil.createLabelLink(this, R.insideBar_pagingUp, Messages.base_previouspage);

        pageInfoLabel = projectGuiUtil.createCLabel(this, SWT.NONE);
        pageInfoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        nextPageLabel = projectGuiUtil.createLabelLink(this, R.insideBar_pagingNext, Messages.base_nextpage);

        Label refreshLabel = projectGuiUtil.createLabelLink(this, R.microImg_loading, Messages.micro_refresh);


        Label vLabel = projectGuiUtil.createLabel(this);
        vLabel.setLayoutData(new GridData(10, -1));

        projectGuiUtil.createLabel(this, SWT.NONE, Messages.micro_service);

        // 所属的客户下拉列表
        serviceCombo = projectGuiUtil.createCombo(this, SWT.READ_ONLY);
        frameUtil.fillCustomerCombo(serviceCombo, 0, Messages.base_all, true);
        ((GridData) serviceCombo.getLayoutData()).widthHint = 60;
        // The combo starts on the controller's current customer id, the same id the list's default
        // query form uses.
        frameUtil.selectComboItem(serviceCombo, KSMicroCtrl.getInstance().currentCustomerId());

        // 鼠标事件
        MouseClickListener pageClickListener = new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent e) {
                Widget widget = e.widget;
                if (widget.equals(prevPageLabel)) {
                    // 上一页
                    curPage = curPage == null ? 1 : curPage - 1;
                    if (curPage < 1) {
                        curPage = 1;
                    }
                    loadPage(curPage);
                } else if (widget.equals(nextPageLabel)) {// 下一页
                    // There is no upper limit here. The server decides what a page past the end
                    // returns, and updatePageInfo then shows whatever page it reports.
                    curPage = curPage == null ? 1 : curPage + 1;
                    loadPage(curPage);
                } else if (widget.equals(refreshLabel)) {
                    // Repeats the current page with the current customer.
                    loadPage(curPage);
                }
            }
        };

        prevPageLabel.addMouseListener(pageClickListener);
        nextPageLabel.addMouseListener(pageClickListener);
        refreshLabel.addMouseListener(pageClickListener);

        // 选择所属的客户
        SelectionAdapter serviceSelectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                if (e.widget.equals(serviceCombo)) {
                    // Changing the customer keeps the page number.
                    loadPage(curPage);
                }
            }
        };
        serviceCombo.addSelectionListener(serviceSelectionListener);

    }

    private void loadPage(Integer pageNo) {

        // A null or non-positive page becomes 1 before the query.
        if (pageNo == null || pageNo < 1) {
            pageNo = 1;

        }
        query(pageNo, getSelectedCusId());
    }

    public abstract void query(Integer curPage, Integer cusId);

    public Integer getSelectedCusId() {
        // Reads the value stored on the combo under the selected index, used as a string key.
        // Returns null when nothing is selected or when the value cannot be converted; a
        // conversion error is printed.
        int selsectedIndex = serviceCombo.getSelectionIndex();
        Integer cusId = null;
        try {
            if (selsectedIndex >= 0) {
                cusId = NumberUtils.object2Integer(serviceCombo.getData(selsectedIndex + ""));
            }

        } catch (Exception e) {
            PrintInfoUtil.print(e);
        }
        return cusId;
    }

    @Override
    public void refreshSkin() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean saveOrUpate() {
        return false;
    }

    /*
     * 根据查询结果更新当前页码及页码显示
     */
    public void updatePageInfo(Integer curPage, Integer totalPage) {
        // Stores the page the server reports and shows it as current/total, for example 2/5.
        this.curPage = KSUtil.getInt(curPage);
        pageInfoLabel.setText(curPage + "/" + KSUtil.getInt(totalPage));
    }
}
