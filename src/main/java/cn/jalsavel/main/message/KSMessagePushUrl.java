/*
 * Shows the saved push URLs in a three-column table beside add, modify and delete buttons, and
 * sends the chosen entry to the current visitor. refreshTable supplies the list and stores it in
 * forms, and each table row points back to its form through its "obj" data. Add and modify open
 * the edit dialog through pushUrlCtrl; delete changes forms directly and persists it. The send
 * path reads the radio choice and the optional title, calls the message controller's
 * pushUrlToVisitor and then closes, and close always hands forms to saveInvitePushUrls first.
 * refreshTable must run with a non-null list before onFormAdded or deleteSelected touch forms.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.controller.setup.PushUrlCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcCommonUrlForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *  主动推荐网站面板
 */
public class KSMessagePushUrl extends KSFrameDialog {

    /**
     * Default radio choice; while it is selected the push uses type 0 and the title box stays
     * disabled.
     */
    private Button onlyPushSiteButton;
    private Button overwriteWebButton; 
    private Text overwriteTitleText; //重写标题

    /**
     * Backing list for the table rows, set only by refreshTable when it gets a non-null list; any
     * add or remove here must be followed by refreshTable to keep the rows in step.
     */
    private List<PcCommonUrlForm> forms;
    /**
     * Opens the edit dialog, persists the list and supplies the visitor lookup used by
     * updateSendButton.
     */
    private PushUrlCtrl pushUrlCtrl;
    private KSTable urlTable;

    public KSMessagePushUrl(Shell parentShell,PushUrlCtrl pushUrlController) {
        super(parentShell);
        this.pushUrlCtrl = pushUrlController;
    }

    @Override
    public void initShellLayout(Shell newShell) {
        newShell.setText(Messages.web_webfavorite);
        newShell.setSize(500, 480);
    }
    
    @Override
    public void createInnerContent(Composite middleComposite) {
        setCompactTitle(Messages.web_webfavorite);
        middleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        middleComposite.setBackground(swtResources.getColor(R.color_white));
        // INHERIT_FORCE makes the child composites and labels show this white background instead
        // of their own.
        middleComposite.setBackgroundMode(SWT.INHERIT_FORCE);
        this.createTitleBar(middleComposite);
        Composite tableComposite = new Composite(middleComposite, SWT.NONE);
        tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Two columns: the bordered table on the left takes the spare space, and the button column
        // on the right has a 90-pixel width hint.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginRight = 20;
        gridLayout.marginLeft = 25;
        tableComposite.setLayout(gridLayout);
  
        Composite shadowComp = new Composite(tableComposite, SWT.BORDER);
        shadowComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        shadowComp.setLayout(new FillLayout());
        this.buildTable(shadowComp);

        Composite buttonsComposite = new Composite(tableComposite, SWT.NONE);
        GridData buttonGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
        buttonGridData.widthHint = 90;
        buttonsComposite.setLayoutData(buttonGridData);
        buttonsComposite.setLayout(new GridLayout(1, false));
        this.buildButtons(buttonsComposite);
        
        Composite bottomComposite = new Composite(middleComposite, SWT.NONE);
        bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout bottomLayout = new GridLayout(1, false);
        bottomLayout.marginRight = 20;
        bottomLayout.marginLeft = 25;
        bottomLayout.marginBottom = 10;
        bottomComposite.setLayout(bottomLayout);

        // Both radios sit in bottomComposite, so SWT keeps them mutually exclusive; push-site-only
        // starts selected, which matches the title box starting disabled.
        this.onlyPushSiteButton = projectGuiUtil.createButton(bottomComposite, SWT.RADIO, Messages.web_onlypushsite,null);
        this.onlyPushSiteButton.setSelection(true);
        this.overwriteWebButton = projectGuiUtil.createButton(bottomComposite, SWT.RADIO, Messages.web_geveroverweb,null);

        Composite cancelComposite = new Composite(bottomComposite, SWT.NONE);
        GridLayout cancelLayout = new GridLayout();
        cancelLayout.marginLeft = 11;
        cancelLayout.marginRight = 11;
        cancelLayout.marginHeight = 0;
        cancelComposite.setLayout(cancelLayout);
        cancelComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        projectGuiUtil.createLabel(cancelComposite, SWT.NONE, Messages.web_geveroverwebti);

        GridData cancelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        cancelGridData.heightHint = 70;
        this.overwriteTitleText = projectGuiUtil.createText(cancelComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP,  Integer.valueOf(100), null);
        this.overwriteTitleText.setLayoutData(cancelGridData);
        // It becomes enabled only when the overwrite radio is clicked, through the listener added
        // in addMouseListeners.
        this.overwriteTitleText.setEnabled(false);
        
        // okButton exists only after addButtonBar, so updateSendButton must run after it, and
        // addMouseListeners needs both radio buttons already created.
        this.addButtonBar(middleComposite, Messages.web_sendnow, Messages.base_cancel);
        this.updateSendButton();
        this.addMouseListeners();
    }

    /**
     * Relabels the send button and disables it unless the visitor for the message controller's
     * current recId2 is found with curStatus 1. Nothing here re-enables it, so once disabled it
     * stays disabled for this dialog.
     */
    public void updateSendButton() {
        if(this.okButton!=null){
            this.okButton.setLabel(Messages.web_sendnow);
            Long recId2 = MainCtrl.getInstance().getMessageCtrl().getRecId2();
            TdVisitorInfoForm tdVisitorInfo  = this.pushUrlCtrl.memoryService.getVisitorInfo(recId2);
            // A missing visitor record is treated the same as any status other than 1.
            if(tdVisitorInfo==null || !NumberUtils.isEqualsInt(1, tdVisitorInfo.getCurStatus())){
                this.okButton.setEnabled(false);
                this.okButton.setState(4);
            }
        }
    }

    /**
     * Columns are added in display order (serial number, name, URL), and refreshTable adds one
     * cell per column in the same order.
     */
    private void buildTable(Composite tableComp) {
        this.urlTable = new KSTable(tableComp);
        this.urlTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
        this.urlTable.setRowHeight(28);
        // 序号
        KSColumn no = new KSColumn(this.urlTable, SWT.NONE, Messages.base_autosn);
        no.setSortPriority(50);
        // 名称
        KSColumn kfColumn = new KSColumn(this.urlTable, SWT.NONE, Messages.web_name);
        kfColumn.setSortPriority(100);
        // 地址
        KSColumn beizhuColumn = new KSColumn(this.urlTable, SWT.NONE, Messages.base_content);
        beizhuColumn.setSortPriority(150);
        this.urlTable.recalculateColumns();
    }

    /**
     * Each button's label is also its command: addActionButton passes the label to onButtonClick,
     * which compares it with the same Messages constants.
     */
    private void buildButtons(Composite buttonsComposite) {
        this.addActionButton(buttonsComposite, Messages.base_add);
        this.addActionButton(buttonsComposite, Messages.base_modify);
        this.addActionButton(buttonsComposite, Messages.base_del);
    }

    public void onButtonClick(String tabName) {
        if (Messages.base_add.equals(tabName)) {
            PcCommonUrlForm form = new PcCommonUrlForm();
            form.setUrl("http://");
            this.pushUrlCtrl.showPushUrlEdit(form);
        } else if (Messages.base_modify.equals(tabName)) {
            if (this.getSelectedForm() == null) {
                KSPromptDialog.showNoSelectionError(this.getShell());
            } else {
                this.pushUrlCtrl.showPushUrlEdit(this.getSelectedForm());
            }
        } else if (Messages.base_del.equals(tabName)) {
            if (this.getSelectedForm() == null) {
                KSPromptDialog.showNoSelectionError(this.getShell());
            } else {
                this.deleteSelected();
            }
        }
    }

    /**
     * The listener captures btnLabel, so each button dispatches by its own text. The layout data
     * is read back from the widget and cast, which relies on KSArrowBtn having already set a
     * GridData.
     */
    private KSArrowBtn addActionButton(Composite composite, String btnLabel) {
        KSArrowBtn common = new KSArrowBtn(composite, SWT.CENTER);
        common.setLabel(btnLabel);
        common.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
            @Override
            public void handleEvent(Event event) {
                KSMessagePushUrl.this.onButtonClick(btnLabel);
            }
        });
        GridData gd = (GridData) common.getLayoutData();
        gd.grabExcessVerticalSpace = false;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.CENTER;
        return common;
    }

    /**
     * 创建顶部提示区域
     */
    private Label createTitleBar(Composite parent) {
        Composite tipComposte = new Composite(parent, SWT.NONE);
        Image image = swtResources.getImage(R.code_title2);
        GridData greenPanelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The strip's height hint equals the background image height.
        greenPanelGridData.heightHint = image.getBounds().height;
        tipComposte.setLayoutData(greenPanelGridData);
        tipComposte.setBackgroundImage(image);
        tipComposte.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginLeft = 15;
        tipComposte.setLayout(gridLayout);
        Label tipLabel = projectGuiUtil.createLabel(tipComposte, SWT.NONE, Messages.base_prompt + "：" + Messages.web_prompt);
        GridData tipLabelGridData = new GridData();
        tipLabelGridData.grabExcessVerticalSpace = true;
        tipLabelGridData.verticalAlignment = SWT.CENTER;
        tipLabel.setLayoutData(tipLabelGridData);
        return tipLabel;
    }

    /**
     * Both radio buttons share this listener. Clicking overwrite enables the title box and
     * clicking push-site-only disables it; the send and cancel branches follow the same steps as
     * saveOrUpate and close.
     */
    public void addMouseListeners() {
        MouseClickListener mouseClickListener = new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent e) {
                if (e.getSource() == okButton) { //完成发送网址
                    //获取表格选中项对应的数据
                    PcCommonUrlForm form = KSMessagePushUrl.this.getSelectedForm();
                    if (form == null){
                        KSPromptDialog.showNoSelectionError(getShell()); //请选择要发送的项目
                        return;
                    }
                    //获取是否自定义标题
                    int type = 1;
                    // type 1 means overwrite the title and 0 means push the site only; the title
                    // is validated only in the overwrite case.
                    String overwriteTitle = KSUtil.getString(KSMessagePushUrl.this.overwriteTitleText.getText().trim());
                    if (KSMessagePushUrl.this.onlyPushSiteButton.getSelection()) {
                        type = 0;
                    }else{
                        // The length is checked after trimming: a title of only spaces has length
                        // 0 and is rejected, 101 characters is rejected, and 1 to 100 passes.
                        if (overwriteTitle.length() < 1 || overwriteTitle.length() > 100){
                            KSPromptDialog.showErrorShort(KSMessagePushUrl.this.getFrameShell(),KSValidateDialog.lengthRangeMessage(Messages.web_tip, 1, 100));
                            KSMessagePushUrl.this.overwriteTitleText.setFocus();
                            return;
                        }
                    }
                    String url = KSUtil.getString(form.getUrl());
                    MainCtrl.getInstance().getMessageCtrl().pushUrlToVisitor(type,url,overwriteTitle); //主动推荐网址到顾客端
                    KSMessagePushUrl.this.close();
                } else if (e.getSource() == closeActionButton) {   //取消
                    close();
                } else if (e.getSource() == onlyPushSiteButton) { //仅推荐网站
                    overwriteTitleText.setEnabled(false);
                } else if (e.getSource() == overwriteWebButton) { //按上述设置覆盖网站标题
                    overwriteTitleText.setEnabled(true);
                }

            }
        };
        this.onlyPushSiteButton.addMouseListener(mouseClickListener);
        this.overwriteWebButton.addMouseListener(mouseClickListener);
    }

    /**
     * Returns false only when the overwrite title fails the length check, after moving focus to
     * the title box. Every other path returns true, including no selection and any exception,
     * which is only logged.
     */
    @Override
    public boolean saveOrUpate() {
        try {
            PcCommonUrlForm form = this.getSelectedForm();
            if (form == null) {
                KSPromptDialog.showNoSelectionError(this.getShell());
                return true;
            }
            // Same type rule as the click listener: 0 pushes only the site and 1 overwrites the
            // title. The title text is passed in both cases.
            int type = 1;
            String overwriteTitle = KSUtil.getString(this.overwriteTitleText.getText().trim());
            if (this.onlyPushSiteButton.getSelection()) {
                type = 0;
            } else {
                if (overwriteTitle.length() < 1 || overwriteTitle.length() > 100) {
                    KSPromptDialog.showErrorShort(this.getFrameShell(), KSValidateDialog.lengthRangeMessage(Messages.web_tip, 1, 100));
                    this.overwriteTitleText.setFocus();
                    return false;
                }
            }
            String url = KSUtil.getString(form.getUrl());
            MainCtrl.getInstance().getMessageCtrl().pushUrlToVisitor(type, url, overwriteTitle); // 主动推荐网址到顾客端
            // close also saves the list through saveInvitePushUrls.
            this.close();
        } catch (Exception e) {
            PrintInfoUtil.print(" 网站收藏夹", e);
        }
        return true;
    }
    
    /**
     * Appends the new entry and redraws, which also gives it the next serial id. Nothing is
     * persisted here; the list is saved on delete or close.
     */
    public void onFormAdded(PcCommonUrlForm form){
        this.forms.add(form);
        this.refreshTable(this.forms);
    }

    /**
     * The argument is not used: the table is rebuilt from forms, so the edits must already be on
     * the objects in that list.
     */
    public void onFormUpdated(PcCommonUrlForm form) {
        this.refreshTable(this.forms);
    }

    /**
     * Removes the row's form from forms with List.remove, renumbers the remaining rows through
     * refreshTable and saves the list at once.
     */
    private void deleteSelected() {
        PcCommonUrlForm form = this.getSelectedForm();
        this.forms.remove(form);
        this.refreshTable(this.forms);
        persistForms();
    }

    /**
     * Returns the first of the table's visible items, or null when there are none. getSelectedForm
     * and the send, modify and delete actions all use this row.
     */
    public KsTableItem getSelectedItem() {
        KsTableItem row = null;
        KsTableItem[] selItems = this.urlTable.getVisibleItems();
        if (selItems != null && selItems.length > 0) {
            row = selItems[0];
        }
        return row;
    }

    public PcCommonUrlForm getSelectedForm() {
        KsTableItem item = this.getSelectedItem();
        if (item != null) {
            // refreshTable stores each row's form under "obj".
            return (PcCommonUrlForm) item.getData("obj");
        }
        return null;
    }

    /**
     * Rebuilds every row from list and adopts list as forms. Ids are reassigned 1..n in list
     * order: after the second of three entries is deleted, the remaining two get ids 1 and 2 and
     * show " 1" and " 2". A null list clears the table but leaves forms unchanged.
     */
    public void refreshTable(List<PcCommonUrlForm> list) {
        this.urlTable.clearItems();
        if (list != null) {
            this.forms = list;
            int sn = 1;
            for (PcCommonUrlForm ushi : list) {
                ushi.setId(sn);
                // 序号、名称、地址
                KsTableItem item = new KsTableItem(this.urlTable, SWT.NONE);
                new KsTableItemCell(item, SWT.NONE, " " + sn);
                new KsTableItemCell(item, SWT.NONE, KSUtil.getString(ushi.getName()));
                new KsTableItemCell(item, SWT.NONE, KSUtil.getString(ushi.getUrl()));
                sn++;
                item.setData("obj", ushi);
            }
        }
        this.urlTable.recalculateColumns();
        this.urlTable.refresh();
    }
    
    public void persistForms(){
        pushUrlCtrl.saveInvitePushUrls(this.forms);
    }

    /**
     * Every close, whether after a send or a cancel, saves forms first. If refreshTable never
     * received a list, forms is passed as null.
     */
    @Override
    public boolean close() {
        pushUrlCtrl.saveInvitePushUrls(this.forms);
        return super.close();
    }
}
