/*
 * Models one visitor row in the dialog-list tree and turns a mouse press on the row into the
 * visitor action that fits the visitor's status and the operator's rights. The constructors read
 * privilege and service flags from the local memory service once, and onMouseDown uses them to
 * choose the action label stored in text. When the press is a left click inside hitArea, it also
 * runs that action. The action is either a direct call to SocketCtrl, KSMicroCtrl or KSSDKCtrl, or
 * a popup Menu built through showContextMenu and shown by showMenu, whose items all share one
 * selection listener. The remaining members hold drawing state (bounds, colours, counts, captions)
 * set by the list painter and read back for painting and tooltips.
 */
package cn.jalsavel.main.dialoglist.VTree;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.dialogList.TransferOtherCompanyCtrl;
import cn.jalsavel.cs.controller.dialogList.TransferThisCompanyCtrl;
import cn.jalsavel.cs.micro.KSMicroTransfer;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.main.dialoglist.KSIconsFrom;
import cn.jalsavel.main.dialoglist.KSLastVisitorList;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.List;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A tree row whose user object is a TdVisitorInfoForm, WxVisitorDialogForm or
 * SdkTdVisitorInfoForm; onMouseDown ignores any other user object.
 */
public class KSVItem extends KSItem {

    private static final long serialVersionUID = -9130050725100504264L;

    private int type;

    private Rectangle iconBounds;

    private String label;

    private List<KSIconsFrom> icons;

    private boolean selected;

    private Color background;

    private Rectangle textBounds;

    private String text;

    private Rectangle hitArea;

    /**
     * Held only for the getter and setter; nothing in this class schedules or cancels it.
     */
    private TimerTask timer;

    private Integer count;

    private String title;

    private String subtitle;

    private DialogListCtrl dialogListCtrl;

    private boolean canInvite;

    private boolean canDirectChat;

    private boolean canForce;

    public LocalMemoryService localMemory;

    private MainCtrl mainCtrl;

    /**
     * Popup shared by every click on this row; callers dispose a live one before rebuilding so
     * items from an earlier click are not appended to.
     */
    private Menu contextMenu;

    /**
     * Tri-state cache: null until the first WeChat or SDK click, then the transfer privilege AND
     * transfer service, kept for the life of the item.
     */
    private Boolean transferAllowed;

    /** 访客名称的颜色 */
    private Color labelColor;

    /** 未读消息数 */
    private int unreadCount;

    /** 等待时长文字 */
    private String endTime;

    /** 是否为当前打开的访客 */
    private boolean current;

    /** 自动邀请进度，-1表示不显示 */
    private int progress = -1;

    /** 微信访客头像 */
    private String headImage;

    /** 当前访客行右上、右下和来源文字 */
    private String topRightText;
    private String bottomRightText;
    private String sourceText;

    /** 列表项的高度(KSPantListCtrl.visitorItemSize) */
    private int itemSize;

    /** 营销指数和说明 */
    private Integer marketNumber;
    private String marketText;

    /** 绘制时记录的位置，用于鼠标提示 */
    private Rectangle avatarBounds;
    private Rectangle titleBounds;
    private Rectangle pageBounds;
    private Rectangle sourceBounds;

    /**
     * Delegates to the two-argument constructor with a null user object, so privileges are still
     * read.
     */
    public KSVItem(KSItem item) {
        this(item, null);
    }

    /**
     * Each constructor reads the privilege flags right after the superclass is built, so they
     * reflect the rights held when the row was created, not when it is clicked.
     */
    public KSVItem(KSTree tree, Object userObject) {
        super(tree, userObject);
        initPrivileges();
    }

    public KSVItem(KSItem item, Object userObject) {
        super(item, userObject);
        initPrivileges();
    }

    public KSVItem(KSItem item, Object userObject, int index) {
        super(item, userObject, index);
        initPrivileges();
    }

    private boolean web2016Enabled;

    /**
     * Fills the controller references and permission flags used by onMouseDown; it must run before
     * any click is handled, since dialogListCtrl and localMemory are dereferenced there.
     */
    private void initPrivileges() {
        this.mainCtrl = MainCtrl.getInstance();
        this.dialogListCtrl = mainCtrl.getDialogListCtrl();

        this.localMemory = LocalSourceCtrl.getInstance().getMemoryService();
        // Invite rights come from localMemory, while the other flags are read through
        // mainCtrl.localMemoryService.
        this.canInvite = localMemory.hasPrivilege(Privileges.RE_INVITEVISITOR.name());
        // Direct chat needs both the privilege and the increment service; lacking either hides
        // that menu item in status 5.
        this.canDirectChat = mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_DIRDIALOG.name())
                            && mainCtrl.localMemoryService.hasService(IncrementServices.AF_OC_DIRCHAT.name());
        this.canForce = mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_FORDIALOG.name());
        this.web2016Enabled = this.mainCtrl.localMemoryService.hasService(IncrementServices.AF_WEB2016.name());
        // With the web2016 service on, invite also requires isWebMode, e.g. privilege true and web
        // mode false gives canInvite false.
        if (web2016Enabled) {
            boolean hasAuthorization = this.mainCtrl.localMemoryService.isWebMode();
            this.canInvite = this.canInvite && hasAuthorization;
        }
    }

    /**
     * 根据访客状态设置操作文字，并处理鼠标在操作区域上的点击
     */
    public void onMouseDown(Event event) {
        // The same method both sets the action label and runs the action: any event sets the
        // label, but only button 1 inside the hit area triggers anything, so a non-left event just
        // refreshes the text.
        Object object = getUserObject();
        int button = event.button;
        if(object instanceof TdVisitorInfoForm){
            TdVisitorInfoForm kfVisitorDialogForm = (TdVisitorInfoForm)object;
            Integer curStatus = kfVisitorDialogForm.getCurStatus();
            Integer csId = dialogListCtrl.getCsId();
            Integer curCsId = kfVisitorDialogForm.getCurCsId();
            Long recId = kfVisitorDialogForm.getRecId();

            // With no status the label is left as it was and nothing fires.
            if (curStatus == null) {
                return;
            }

            Point point = new Point(event.x, event.y);
            // Statuses other than 1 to 6 fall through the switch without touching the label.
            switch (curStatus) {
                case 1:
                    // Without the transfer service the row offers only card settings, and a left
                    // click in the hit area opens them for this record.
                    boolean hasOCTransferService = localMemory.hasService(IncrementServices.AF_OC_TRANSFERDIA.name());
                    if (!hasOCTransferService) {//没有转接服务权限
                        setText(Messages.dialog_cardset);
                        Rectangle hitArea = getHitArea();
                        if (button == 1 && hitArea != null && hitArea.contains(point)) {
                            dialogListCtrl.openCardSetting(recId, kfVisitorDialogForm);
                        }
                        break;
                    }
                    // 解析是否有转接的权限
                    boolean hasOCTransfer = localMemory.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name());//是否有客服接待客户转接权限
                    boolean transferCompanyService = mainCtrl.localMemoryService.hasService(IncrementServices.AF_TRANSFERCOMPANY.name());//是否有转接其它企业.
                    // The transfer behaviour differs by which list view is showing; getCurrentView
                    // returns the view's class.
                    Class listClass = mainCtrl.getMainShell().getKsDialogList().getCurrentView();

                    if(listClass != null && KSLastVisitorList.class.equals(listClass)){//最近的访问列表
                        // Transfer is offered when the visitor belongs to the current agent id or
                        // the agent holds the transfer privilege; otherwise the label is cleared.
                        if(hasOCTransferService && (NumberUtils.isEqualsInt(csId, curCsId) || hasOCTransfer)){
                            setText(Messages.dialog_changeover);
                            Rectangle hitArea = getHitArea();
                            // With the transfer-company service the click builds a menu; without
                            // it the same click opens the in-company transfer dialog straight
                            // away.
                            if(transferCompanyService){//转接其他企业
                                if (button == 1 && hitArea != null && hitArea.contains(point)) {
                                    // In this view the old menu is disposed only on a left click
                                    // in the hit area, so other events keep any menu already
                                    // built.
                                    if(contextMenu != null && !contextMenu.isDisposed()) {
                                        contextMenu.dispose();
                                    }
                                    showContextMenu(event, Messages.dialog_transfer_this);//转此企业
                                    // The other-company entry is left out when web2016 is enabled,
                                    // so the menu then holds a single item.
                                    if(!web2016Enabled){
                                        showContextMenu(event, Messages.dialog_transfer_other);//转其它企业
                                    }
                                }
                            }else{
                                if (button == 1 && hitArea != null && hitArea.contains(point)) {
                                    new TransferThisCompanyCtrl().show(recId, curCsId);
                                }
                            }
                            // Shows whatever menu exists; it does nothing if no menu was built,
                            // such as after a direct transfer.
                            showMenu(event);
                        }else{
                            setText(null);
                        }
                    } else {
                        // Same ownership-or-privilege rule as the recent-visitor view, but the
                        // early break keeps the previous menu untouched.
                        if(!NumberUtils.isEqualsInt(csId, curCsId) && !hasOCTransfer){
                            setText(null);
                            break;
                        }
                        // Disposed on every event here, before the click test, so a non-left event
                        // leaves no menu.
                        if(contextMenu != null && !contextMenu.isDisposed()) {
                            contextMenu.dispose();
                        }
                        setText(Messages.dialog_changeover);
                        // showContextMenu repeats the button and hit-area test itself, so no outer
                        // check is needed on this path.
                        if(transferCompanyService){//转接其他企业(分别显示转此企业，和转其他企业)
                            showContextMenu(event, Messages.dialog_transfer_this);//转此企业
                            if(!web2016Enabled){
                                showContextMenu(event, Messages.dialog_transfer_other);//转其它企业
                            }
                        }else{
                            Rectangle hitArea = getHitArea();
                            if (button == 1 && hitArea != null && hitArea.contains(point)) {
                                new TransferThisCompanyCtrl().show(recId, curCsId);
                            }
                        }

                        showMenu(event);
                    }
                    break;
                case 2:
                    // Accepting a transfer is offered only to the agent the visitor is currently
                    // assigned to.
                    if(NumberUtils.isEqualsInt(csId, curCsId)){
                        setText(Messages.dialog_accepttran);
                        Rectangle hitArea = getHitArea();
                        if(button == 1 && hitArea != null && hitArea.contains(point)) {
                            SocketCtrl.getInstance().acceptTransfer(recId);
                        }
                    }else{
                        setText(null);
                    }
                    break;
                case 3:
                    setText(null);
                    break;
                // Any agent gets the accept action for status 4; no ownership check is made.
                case 4:
                    setText(Messages.dialog_accept);
                    Rectangle hitArea4 = getHitArea();
                    if (button == 1 && hitArea4 != null && hitArea4.contains(point)) {
                        SocketCtrl.getInstance().acceptChat(recId);
                    }
                    break;
                // Builds up to three items; for example with invite and force rights but no direct
                // chat, the first call creates the menu with the invitation item and the second
                // appends the forced item.
                case 5:
                    if(contextMenu != null && !contextMenu.isDisposed()) {
                        contextMenu.dispose();
                    }
                    // With none of the three rights the row shows no action at all.
                    if(canInvite || canDirectChat || canForce){
                        setText(Messages.card_operate);
                        if(canInvite){//邀请
                            showContextMenu(event, Messages.dialog_invitation);
                        }
                        if(canDirectChat){//直接接待
                            showContextMenu(event, Messages.dialog_directly);
                        }
                        if(canForce){//强制
                            showContextMenu(event, Messages.dialog_forced);
                        }
                        showMenu(event);
                    }else{
                        setText(null);
                    }
                    break;
                case 6:
                    setText(null);
                    break;
            }
        }else if(object instanceof WxVisitorDialogForm){
            WxVisitorDialogForm wxVisitorDialogForm = (WxVisitorDialogForm)object;
            handleWxVisitorClick(this, event, wxVisitorDialogForm);
        }else if(object instanceof SdkTdVisitorInfoForm){
            SdkTdVisitorInfoForm sdkVisitorInfoForm = (SdkTdVisitorInfoForm)object;
            handleSdkVisitorClick(this, event, sdkVisitorInfoForm);
        }
    }

    /**
     * Maps the WeChat visitor's base status to an action; a left click in the hit area opens the
     * transfer window, accepts through handleVisitorDoubleClick, or sends a micro dialog.
     */
    private void handleWxVisitorClick(KSVItem ksvItem, Event event, WxVisitorDialogForm wxVisitorDialogForm){
        if(wxVisitorDialogForm == null){return;}
        Rectangle rectangle = null;

        Integer curStatus = wxVisitorDialogForm.getBaseCurStatus();
        if(curStatus == null){
            return;
        }
        int button = event.button;
        Point point = new Point(event.x, event.y);
        Integer baseCurCsId = wxVisitorDialogForm.getBaseCurCsId();
        Integer csId = this.dialogListCtrl.getCsId();
        // Evaluated lazily and cached, so later privilege changes are not seen by this item.
        if(transferAllowed == null){
            transferAllowed = localMemory.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name()) && localMemory.hasService(IncrementServices.AF_OC_TRANSFERDIA.name());
        }

        switch(curStatus){
            case 1:
                // Neither owner nor allowed to transfer: leave without setting a label.
                if(!NumberUtils.isEqualsInt(csId, baseCurCsId) && !transferAllowed){
                    break;
                }
                setText(Messages.dialog_changeover);
                rectangle = getHitArea();
                if(button == 1 && rectangle != null && rectangle.contains(point)) {
                    new KSMicroTransfer(getShell(), wxVisitorDialogForm).open();
                }
                break;
            case 2:
                if(NumberUtils.isEqualsInt(csId, baseCurCsId)){
                    setText(Messages.dialog_accepttran);
                    rectangle = getHitArea();
                    if(button == 1 && rectangle != null && rectangle.contains(point)) {
                        KSMicroCtrl.getInstance().handleVisitorDoubleClick(wxVisitorDialogForm, getShell());
                    }
                }else{
                    // A visitor pending transfer to someone else can still be re-transferred by an
                    // agent with transfer rights.
                    if(transferAllowed){
                        setText(Messages.dialog_changeover);
                        rectangle = getHitArea();
                        if(button == 1 && rectangle != null && rectangle.contains(point)) {
                            new KSMicroTransfer(getShell(), wxVisitorDialogForm).open();
                        }
                    }else{
                        setText(null);
                    }
                }
                break;
            case 4:
                setText(Messages.dialog_accept);
                rectangle = getHitArea();
                if(button == 1 && rectangle != null && rectangle.contains(point)) {
                    KSMicroCtrl.getInstance().handleVisitorDoubleClick(wxVisitorDialogForm, getShell());
                }
                break;
            // Statuses 5 and 6 share one branch: the label appears only if KSMicroCtrl says the
            // visitor can still be replied to.
            case 5:
            case 6:
                KSMicroCtrl ksMicroCtrl = KSMicroCtrl.getInstance();
                if(ksMicroCtrl.canReplyVisitor(wxVisitorDialogForm)){
                    setText(Messages.micro_dialog);
                    rectangle = getHitArea();
                    if(button == 1 && rectangle != null && rectangle.contains(point)) {
                        ksMicroCtrl.sendMicroDialog(wxVisitorDialogForm);
                    }
                }else{
                    setText(null);
                }
                break;
        }
    }

    /**
     * Same status mapping as the WeChat handler, but accept and transfer acceptance go through
     * KSSDKCtrl, and statuses 5 and 6 always clear the label.
     */
    private void handleSdkVisitorClick(KSVItem ksvItem, Event event, SdkTdVisitorInfoForm sdkVisitorInfoForm){
        if(sdkVisitorInfoForm == null){return;}
        Rectangle rectangle = null;

        Integer curStatus = sdkVisitorInfoForm.getBaseCurStatus();
        if(curStatus == null){
            return;
        }
        int button = event.button;
        Point point = new Point(event.x, event.y);
        Integer baseCurCsId = sdkVisitorInfoForm.getBaseCurCsId();
        Integer csId = this.dialogListCtrl.getCsId();
        if(transferAllowed == null){
            transferAllowed = localMemory.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name()) && localMemory.hasService(IncrementServices.AF_OC_TRANSFERDIA.name());
        }

        switch(curStatus){
            case 1:
                if(!NumberUtils.isEqualsInt(csId, baseCurCsId) && !transferAllowed){
                    break;
                }
                setText(Messages.dialog_changeover);
                rectangle = getHitArea();
                if(button == 1 && rectangle != null && rectangle.contains(point)) {
                    new KSMicroTransfer(getShell(), sdkVisitorInfoForm).open();
                }
                break;
            case 2:
                if(NumberUtils.isEqualsInt(csId, baseCurCsId)){
                    setText(Messages.dialog_accepttran);
                    rectangle = getHitArea();
                    if(button == 1 && rectangle != null && rectangle.contains(point)) {
                        // Sends the message code 703 for this visitor through the SDK socket.
                        KSSDKCtrl.getInstance().sendSocketMessage(sdkVisitorInfoForm, 703);
                    }
                }else{
                    if(transferAllowed){
                        setText(Messages.dialog_changeover);
                        rectangle = getHitArea();
                        if(button == 1 && rectangle != null && rectangle.contains(point)) {
                            new KSMicroTransfer(getShell(), sdkVisitorInfoForm).open();
                        }
                    }else{
                        setText(null);
                    }
                }
                break;
            case 4:
                setText(Messages.dialog_accept);
                rectangle = getHitArea();
                if(button == 1 && rectangle != null && rectangle.contains(point)) {
                    KSSDKCtrl.getInstance().endSdkDialog(sdkVisitorInfoForm);
                }
                break;
            // SDK visitors in statuses 5 and 6 get no action, unlike WeChat visitors.
            case 5:
            case 6:
                setText(null);
                break;
        }
    }



    /**
     * 显示菜单
     * @param event 鼠标事件
     */
    private void showContextMenu(Event event, String menuName) {
        // Only a left click inside the hit area adds anything; other events leave the menu as it
        // is.
        int button = event.button;
        if(button == 1){//点击左键显示操作菜单
            Rectangle hitArea = getHitArea();
            // No live menu yet: create one on the tree control, add the first item and register it
            // as the control's menu; later calls in the same click append to that menu.
            if(!(contextMenu != null && !contextMenu.isDisposed()) && hitArea != null && hitArea.contains(event.x, event.y)) {//判断点击位置是否在“转接菜单”图标上
                contextMenu = new Menu(getControl());
                addMenuItem(contextMenu, menuName);
                getControl().setMenu(contextMenu);
            }else if(hitArea != null && hitArea.contains(event.x, event.y)) {//判断点击位置是否在“转接菜单”图标上
                addMenuItem(contextMenu, menuName);
            }
        }
    }

    /**
     * 添加菜单项
     * @param operateItem 菜单名称
     * @return 添加的菜单项
     */
    private MenuItem addMenuItem(Menu contextMenu, String operateItem) {
        // Every menu item is a plain push item.
        return createMenuItem(contextMenu, operateItem, SWT.PUSH);
    }

    private MenuItem createMenuItem(Menu contextMenu, String operateItem, int style){
        MenuItem menuItem = new MenuItem(contextMenu, style);
        menuItem.setText(operateItem);
        // The label is also stored under KS.NAME because the shared listener dispatches on that
        // data rather than on the widget's text.
        menuItem.setData(KS.NAME, operateItem);
        menuItem.addSelectionListener(getSelectionListener());
        return menuItem;
    }

    /**
     * One listener instance serves every item of every menu this row builds.
     */
    private SelectionAdapter selectionListener;

    /**
     * Created on first use and then reused, so adding items does not create a new listener each
     * time.
     */
    private SelectionAdapter getSelectionListener(){
        if(selectionListener == null){
            selectionListener  = new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent selectionEvent) {
                    // Compares the stored item name against the Messages labels to pick the
                    // action; a name matching none does nothing.
                    String data = KSUtil.getString(selectionEvent.widget.getData(KS.NAME));
                    // Assumes a TdVisitorInfoForm user object, which holds because menus are built
                    // only in that branch of onMouseDown.
                    TdVisitorInfoForm kfVisitorDialogForm = (TdVisitorInfoForm)getUserObject();
                    Long recId = kfVisitorDialogForm.getRecId();

                    if (Messages.dialog_accept.equals(data)) {// 接待
                        SocketCtrl.getInstance().acceptChat(recId);
                    }else if(Messages.dialog_refuse.equals(data)){//拒绝
                        // Refusing a chat and ending a dialog both ask for confirmation first and
                        // act only if the dialog reports it was confirmed.
                        KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(), Messages.dialog_refuse_alter);
                        confirmDialog.open();
                        if ((confirmDialog.isConfirmed())) {
                            SocketCtrl.getInstance().rejectChat(recId);// 拒绝
                        }
                    }else if(Messages.dialog_cardset.equals(data)
                            || Messages.dialog_shield.equals(data)
                            || Messages.dialog_filter.equals(data)
                            || Messages.dialog_clear.equals(data)){//设置、屏蔽、过滤、取消
                    }else if(Messages.dialog_end.equals(data)){//结束对话
                        KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(), Messages.dialog_enddialog);
                        confirmDialog.open();
                        if ((confirmDialog.isConfirmed())) {
                            SocketCtrl.getInstance().endChat(recId);
                        }
                    }else if(Messages.dialog_transfer_this.equals(data)){//转本企业
                        // The current agent id is re-read at selection time, not taken from when
                        // the menu was built.
                        Integer curCsId = ((TdVisitorInfoForm)getUserObject()).getCurCsId();
                        new TransferThisCompanyCtrl().show(recId, curCsId);
                    }else if(Messages.dialog_transfer_other.equals(data)){//转其他企业
                        new TransferOtherCompanyCtrl().showTransferDialog(recId);
                    }else if(Messages.dialog_sendorderbblock.equals(data)){//发送订单
                    }else if(Messages.dialog_accepttran.equals(data)){//接待转接
                        SocketCtrl.getInstance().acceptTransfer(recId);
                    }else if(Messages.dialog_refusetran.equals(data)){//拒绝转接
                        SocketCtrl.getInstance().rejectTransfer(recId);
                    }else if(Messages.dialog_invitation.equals(data)){//邀请客人
                        // Invite, direct chat and forced chat all go through checkInviteLimit, and
                        // the socket call runs only in its success callback.
                        dialogListCtrl.checkInviteLimit(kfVisitorDialogForm, new KsCommCommand() {
                            @Override
                            public void doCallback(Object object) {
                                //邀请客人
                                Long recId = ((TdVisitorInfoForm)getUserObject()).getRecId();
                                SocketCtrl.getInstance().sendQuickInvite(recId);
                            }
                            @Override
                            public void doException(Throwable throwable) {

                            }
                        });
                    } else if(Messages.dialog_directly.equals(data)) {//直接接待
                        dialogListCtrl.checkInviteLimit(kfVisitorDialogForm, new KsCommCommand() {
                            @Override
                            public void doCallback(Object object) {
                                //直接接待
                                Long recId = ((TdVisitorInfoForm)getUserObject()).getRecId();
                                SocketCtrl.getInstance().sendDirectChatInvite(recId);
                            }
                            @Override
                            public void doException(Throwable throwable) {

                            }
                        });
                    }else if(Messages.dialog_forced.equals(data)){//强制
                        dialogListCtrl.checkInviteLimit(kfVisitorDialogForm, new KsCommCommand() {
                            @Override
                            public void doCallback(Object object) {
                                //强制
                                Long recId = ((TdVisitorInfoForm)getUserObject()).getRecId();
                                // Forced invites use sendChatInvite with mode 2.
                                SocketCtrl.getInstance().sendChatInvite(recId, 2);
                            }
                            @Override
                            public void doException(Throwable throwable) {

                            }
                        });
                    }
                    else if(Messages.dialog_diaquality.equals(data)){//对话质检
                    }
                }
            };
        }

        return selectionListener;
    }

    /**
     * 显示对应气泡，并注册监听器
     * @param event 鼠标事件
     */
    private void showMenu(Event event) {
        // Opens the menu built by showContextMenu, placed just under the hit area; it needs a live
        // menu and a left click inside the hit area.
        int button = event.button;
        if(button == 1){//点击左键显示操作菜单
            Rectangle hitArea = getHitArea();
            if((contextMenu != null && !contextMenu.isDisposed()) && hitArea != null && hitArea.contains(event.x, event.y)) {
                Point menuPosition = getMenuPosition();
                // Example: if the tree's display position for (-1,-1) is (99,199) and the hit area
                // is (50,10,20,16), the menu opens at (149,225), under the hit area's left edge.
                contextMenu.setLocation((menuPosition.x + hitArea.x), (menuPosition.y + hitArea.y + hitArea.height));
                contextMenu.setVisible(true);
                getControl().setMenu(contextMenu);
            }
        }
    }

    /**
     * 获取菜单位置
     * @return location 菜单的绝对位置
     */
    private Point getMenuPosition() {
        // Converting (-1,-1) gives the tree's display origin shifted by one pixel, to which
        // showMenu adds the hit-area offsets.
        Point point = new Point(-1, -1);
        point = getControl().toDisplay(point);
        return point;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Rectangle getIconBounds() {
        return iconBounds;
    }

    public void setIconBounds(Rectangle iconBounds) {
        this.iconBounds = iconBounds;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<KSIconsFrom> getIcons() {
        return icons;
    }

    public void setIcons(List<KSIconsFrom> icons) {
        this.icons = icons;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Rectangle getTextBounds() {
        return textBounds;
    }

    public void setTextBounds(Rectangle textBounds) {
        this.textBounds = textBounds;
    }

    public String getText() {
        return text;
    }

    /**
     * The label that onMouseDown and its helpers write; null means the row offers no action.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * The clickable action region in tree coordinates; while it is null, no click action or menu
     * fires.
     */
    public Rectangle getHitArea() {
        return hitArea;
    }

    public void setHitArea(Rectangle hitArea) {
        this.hitArea = hitArea;
    }

    public TimerTask getTimer() {
        return timer;
    }

    public void setTimer(TimerTask timer) {
        this.timer = timer;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * The tree that owns this item, used as the parent and holder of popup menus.
     */
    public Control getControl() {
        return getTree();
    }

    /**
     * Same list as getIcons, as setVisitorIcons writes the same field as setIcons.
     */
    public List<KSIconsFrom> getIconList() {
        return icons;
    }

    public void setVisitorIcons(List<KSIconsFrom> icons) {
        this.icons = icons;
    }

    public Color getLabelColor() {
        return labelColor;
    }

    /**
     * setTextColor, setStatusColor, setNameColor and setLineColor all store into labelColor, so
     * whichever is called last sets the colour.
     */
    public void setTextColor(Color labelColor) {
        this.labelColor = labelColor;
    }

    public void setStatusColor(Color labelColor) {
        this.labelColor = labelColor;
    }

    public void setNameColor(Color labelColor) {
        this.labelColor = labelColor;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Reports the current flag set by setCurrent.
     */
    public boolean isActive() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getTopRightText() {
        return topRightText;
    }

    public void setTopRightText(String topRightText) {
        this.topRightText = topRightText;
    }

    public String getBottomRightText() {
        return bottomRightText;
    }

    public void setBottomRightText(String bottomRightText) {
        this.bottomRightText = bottomRightText;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public Rectangle getAvatarBounds() {
        return avatarBounds;
    }

    public void setAvatarBounds(Rectangle avatarBounds) {
        this.avatarBounds = avatarBounds;
    }

    public Rectangle getTitleBounds() {
        return titleBounds;
    }

    public void setTitleBounds(Rectangle titleBounds) {
        this.titleBounds = titleBounds;
    }

    public Rectangle getPageBounds() {
        return pageBounds;
    }

    public void setPageBounds(Rectangle pageBounds) {
        this.pageBounds = pageBounds;
    }

    public Rectangle getSourceBounds() {
        return sourceBounds;
    }

    public void setSourceBounds(Rectangle sourceBounds) {
        this.sourceBounds = sourceBounds;
    }

    /**
     * Stores into label, so getLabel and getNameTip return the display name.
     */
    public void setDisplayName(String displayName) {
        setLabel(displayName);
    }

    /**
     * 微信访客项的缩进：KSMicroListCtrl传入的值与KSSDKListCtrl作为marginLeft传入的相同(等待中12、对话中25)，行高由setItemSize设置
     */
    public void setItemHeight(int itemHeight) {
        setMarginLeft(itemHeight);
    }

    /**
     * 自动邀请进度，-1表示不显示
     */
    public void setState(int state) {
        // setState and setSortOrder both write progress, the value getProgress returns.
        this.progress = state;
    }

    public void setSortOrder(int sortOrder) {
        this.progress = sortOrder;
    }

    public void setLineColor(Color lineColor) {
        this.labelColor = lineColor;
    }

    /**
     * 未读消息数
     */
    public void setLevel(int level) {
        // Writes unreadCount, the same field as setUnreadCount.
        this.unreadCount = level;
    }

    /**
     * Accepts null to clear the market number.
     */
    public void setMarketNumber(Integer marketNumber) {
        this.marketNumber = marketNumber;
    }

    /**
     * Boxes the primitive so both overloads keep the same Integer field.
     */
    public void setMarketNumber(int marketNumber) {
        this.marketNumber = Integer.valueOf(marketNumber);
    }

    public Integer getMarketNumber() {
        return marketNumber;
    }

    public void setMarketText(String marketText) {
        this.marketText = marketText;
    }

    public String getMarketText() {
        return marketText;
    }

    /**
     * 不是鼠标点击(button为-1)的选中事件，按访客状态设置操作文字
     */
    public void fireSelect(Event event) {
        // Runs the same status logic as a real press, so what fires depends only on the event's
        // button and coordinates.
        onMouseDown(event);
    }

    /**
     * 头像处的提示：访客名称
     */
    public String getNameTip() {
        return getLabel();
    }

    /**
     * getNameBounds and getMaliciousBounds both return avatarBounds, and getLabelBounds returns
     * titleBounds.
     */
    public Rectangle getNameBounds() {
        return avatarBounds;
    }

    public Rectangle getLabelBounds() {
        return titleBounds;
    }

    public Rectangle getMaliciousBounds() {
        return avatarBounds;
    }

    /**
     * 列表项的高度
     */
    public void setItemSize(int itemSize) {
        // Keeps the size for getItemSize and also passes it to the inherited setRowHeight, so both
        // stay the same.
        this.itemSize = itemSize;
        setRowHeight(itemSize);
    }

    public int getItemSize() {
        return itemSize;
    }

}
