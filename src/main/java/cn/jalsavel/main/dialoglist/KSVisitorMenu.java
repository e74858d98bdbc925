/*
 * Builds the right-click menus of the visitor dialog list and the recent-contact list, shows them,
 * and runs the action a user picks from them. The constructor reads the operator's privileges and
 * enabled services once. Each show method then disposes its previous menu and builds a new one.
 * The items depend on those flags, on the clicked visitor or customer and on the list mode, and
 * the new menu is installed on the parent composite. showMenuForType and showCustomerMenu store
 * the clicked visitor, customer and ids in fields before building, and one shared selection
 * listener reads those fields when an item is chosen. Each item carries its label as widget data,
 * and the listener dispatches on that label to socket calls, confirmation dialogs, setting dialogs
 * and statistics events.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.dialogList.TransferOtherCompanyCtrl;
import cn.jalsavel.cs.controller.dialogList.TransferThisCompanyCtrl;
import cn.jalsavel.cs.maintool.visCard.VisitorCardTypeEdite;
import cn.jalsavel.cs.setup.monitor.KSDialogMonitorService;
import cn.jalsavel.cs.ui.ShellManualAnalysis;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Holds one menu per list type plus a status menu for operator rows. All of them share the parent
 * composite and the single lazily created selection listener.
 */
public class KSVisitorMenu {

    private Menu acceptMenu; // 接入菜单
    private Menu dialogMenu; // 正在对话菜单
    private Menu transferRequestMenu; // 转接请求菜单
    private Menu forcedMenu; // 强制对话菜单
    private Menu invitationMenu; // 邀请菜单
    private Menu cardMenu; // 预留名片菜单
    private Menu defaultMenu; // 默认菜单

    /**
     * Composite whose context menu is replaced by every show method. Its shell parents every
     * dialog opened from a menu action.
     */
    private Composite parent;
    private MainCtrl mainCtrl;
    /**
     * These privilege and service flags are assigned only in the constructor, so a privilege
     * change shows up in the menus only with a new instance.
     */
    private boolean filterPrivilege;
    private boolean shieldPrivilege;
    private boolean autoBlockingEnabled;
    private boolean invitePrivilege;
    private boolean directChatPrivilege;
    private boolean forcedPrivilege;

    /**
     * Contact and dialog ids of the clicked visitor. When NumberUtils.isEqualsInt reports them
     * equal, the menus offer the items for the operator's own dialog, such as ending it or
     * accepting a transfer.
     */
    private Integer contactId = null;
    private Integer dialogId = null;
    /**
     * Visitor of the last right-click. The selection listener reads it at click time, not when the
     * menu was built.
     */
    private TdVisitorInfoForm visitorForm;
    private DialogListCtrl dialogListCtrl;

    /**
     * Cleared when the menu is requested for the recent-contact list. In that mode the menus offer
     * closing the recent conversations in place of clear, filter, the toggles and monitor
     * settings.
     */
    private boolean dialogMode = true; // 标识是否为对话列表
    private boolean cardEnabled = true; // 是否启用名片
    private boolean endDialogPrivilege; // 结束对话
    private String shieldLabel; // 屏蔽类型（屏蔽或拉入黑名单）
    private boolean isWeb2016;

    /**
     * The constructor sets this to false, so the dialog and transfer-request menus add the flat
     * same-company transfer item rather than the cascade with cross-company transfer.
     */
    private boolean transferSubmenu; // 转接子菜单开关，默认false，即关闭
    private boolean classifyEnabled; // 是否显示访客分类

    /**
     * Customer of the last right-click on an operator row. showMenuForType clears it, so the
     * force-online handler returns early after a visitor right-click.
     */
    private BaseCustInfoForm custForm;

    private Menu statusMenu; // 状态菜单
    /**
     * Kept so that a later search-engine click shows the existing analysis window again while it
     * is not closed, rather than creating another one.
     */
    private ShellManualAnalysis analysisWindow; // 自動分析

    //点菜单时事件监听
    private SelectionAdapter selectionListener;
    /**
     * Record id used by the current action. It is refreshed from visitorForm at the start of every
     * menu selection and otherwise keeps its last value.
     */
    Long recordId ;

    /**
     * Takes the MainCtrl singleton and its dialog list controller, then derives every menu flag
     * from the local memory service.
     */
    public KSVisitorMenu(Composite parent) {
        this.parent = parent;
        this.mainCtrl = MainCtrl.getInstance();
        this.dialogListCtrl = mainCtrl.getDialogListCtrl();
        //是否可以过滤
        filterPrivilege = mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_VIFILTER.toString());
        // 是否可屏蔽
        shieldPrivilege = mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_SHIELDVI.toString());
        // Automatic blocking adds the search-engine analysis cascade to the dialog, invitation and
        // accept menus.
        autoBlockingEnabled = mainCtrl.localMemoryService.hasService(IncrementServices.AF_OC_AUTOBLOCKING.name());
        // Direct chat needs both the privilege and the service. Privilege true with the service
        // missing gives false.
        directChatPrivilege = mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_DIRDIALOG.name())
                && mainCtrl.localMemoryService.hasService(IncrementServices.AF_OC_DIRCHAT.name());
        forcedPrivilege = mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_FORDIALOG.name());
        // Cards are on by default and turned off only when the no-card service is present.
        cardEnabled = !mainCtrl.localMemoryService.hasService(IncrementServices.AF_EC_NOCARD.name());
        transferSubmenu = false;
        endDialogPrivilege = mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_ENDDIA.name());
        // The 2016 web flag adds the invite-enabled check, selects the blacklist label for
        // shielding, and removes the custom invite item and the cross-company transfer item.
        isWeb2016 = mainCtrl.localMemoryService.hasService(IncrementServices.AF_WEB2016.name());

        invitePrivilege = mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_INVITEVISITOR.name());
        PrintInfoUtil.print(" invitePrivile: " + invitePrivilege + " isWeb:" + isWeb2016);
        //如果是WEB2016 得判断访客邀请功能是否开启。
        if (isWeb2016) {
            boolean booleanValue = dialogListCtrl.memoryService.isInviteEnabled();
            // Both must hold. For example, a true invite privilege with invitations disabled gives
            // invitePrivilege false.
            invitePrivilege = invitePrivilege && booleanValue;
            PrintInfoUtil.print(" invitePrivile 22 : " + invitePrivilege + " ivEnable:" + booleanValue);
        }

        classifyEnabled = true; // 默认为true，即显示访客分类

        // Picks the label of the shield item. The listener treats both labels as the same action,
        // so either choice reaches the same handler.
        if (isWeb2016) {
            this.shieldLabel = Messages.shield_blacklist;
        } else {
            this.shieldLabel = Messages.dialog_shield;
        }

    }

    /**
     * 显示指定访客的右键菜单
     * @param visitorForm 访客信息
     * @param listType    标签列表类型
     * @param contactId   接入对话ID
     * @param dialogId    当前对话ID
     */
    public void showMenuForVisitor(TdVisitorInfoForm visitorForm, Integer listType, Integer contactId, Integer dialogId) {
        // Same as showMenuForType with a null list class, so dialogMode is left as it is.
        showMenuForType(visitorForm, listType, contactId, dialogId, null);
    }


    //按客服状态显示右键菜单
    public void showCustomerMenu(BaseCustInfoForm custForm, int count) {
        // Stores the customer for the force-online action before choosing a menu. A null customer
        // falls back to the blank menu.
        this.custForm = custForm;
        if (custForm == null) {
            showDefaultMenu();
            return;
        }

        // The status falls back to 4 through NumberUtils.defaultValue. Statuses 1, 2 and 3 give
        // the status menu, and 4 or any other value gives the blank menu. For example, status 2
        // shows the status menu and status 7 the blank one.
        int status = NumberUtils.defaultValue(custForm.getBaseStatus(), 4);
        switch (status) {
            case 4:
                showDefaultMenu();
                break;
            case 1:
            case 2:
            case 3:
                showStatusMenu();
                break;
            default:
                showDefaultMenu();
                break;
        }
    }


    /**
     * The old menu is disposed first, so the null-or-disposed check below is always true and a
     * fresh menu reflects the current customer on every call.
     */
    private void showStatusMenu() {
        if (statusMenu != null && !statusMenu.isDisposed()) {
            statusMenu.dispose();
        }

        if (statusMenu == null || statusMenu.isDisposed()) {
            statusMenu = new Menu(parent);
            // The filter item appears only in dialog mode with the filter privilege.
            if (dialogMode && filterPrivilege) {
                addItem(statusMenu, Messages.dialog_filter);
            }
            // Force-online is offered only when isCustomerOnline reports this customer as not
            // online.
            boolean f = dialogListCtrl.isCustomerOnline(custForm);
            if(!f){
                addItem(statusMenu,Messages.service_forceOnlines);
            }
            // The clear item comes in dialog mode, and close-dialog comes in recent-contact mode.
            if (dialogMode) {
                addItem(statusMenu, Messages.dialog_clear);
            } else {
                addItem(statusMenu, Messages.dialog_closedialog);
            }
            if (dialogMode) {
                addOnlineToggle(statusMenu);
                addItem(statusMenu, Messages.dl_monitor_set);
                addTimeToggle(statusMenu);
            }
        }
        // Installing the menu on the parent makes it the composite's context menu until another
        // show method replaces it.
        parent.setMenu(statusMenu);
    }

    /**
     * 显示指定类型的右键菜单
     * @param visitorForm
     * @param listType     1--正在对话列表，2--转接请求列表，3--强制对话列表， 4--接入请求列表，
     *                     5--邀请中列表，6--预留名片列表，0--默认(空白)菜单
     * @param contactId    接入对话ID
     * @param dialogId     当前对话ID
     * @param listClass    标签列表Class
     */
    @SuppressWarnings("rawtypes")
    public void showMenuForType(TdVisitorInfoForm visitorForm, Integer listType, Integer contactId, Integer dialogId, Class listClass) {
        // The clicked ids and visitor are stored first because the selection listener reads these
        // fields later. custForm is cleared so the force-online handler cannot act on an earlier
        // operator right-click.
        this.contactId = contactId;
        this.dialogId = dialogId;
        this.visitorForm = visitorForm; //赋值menu访客form
        this.custForm = null;//置空之前右键的信息

        // Only the KSRecentContact list class switches to recent-contact mode. Other classes and
        // null leave dialogMode unchanged.
        if (KSRecentContact.class.equals(listClass)) {
            dialogMode = false;
        }

        // listType is unboxed here, so a null value throws NullPointerException before any menu is
        // chosen. A number outside 0 to 6 removes the context menu.
        switch(listType) {
            case 0:
                showDefaultMenu();
                break;
            case 1:
                showDialogMenu();
                break;
            case 2:
                showTransferRequestMenu();
                break;
            case 3:
                showForcedMenu();
                break;
            case 4:
                showAcceptMenu();
                break;
            case 5:
                showInvitationMenu();
                break;
            case 6:
                showCardMenu();
                break;
            default:
                parent.setMenu(null);
        }
    }

    /**
     * 默认（空白）菜单
     */
    private void showDefaultMenu() {
        // Blank-area menu. Without a selected visitor it holds only list-wide actions: filter,
        // clear or close, the offline and time toggles, and monitor settings.
        if (defaultMenu != null && !defaultMenu.isDisposed()) {
            defaultMenu.dispose();
        }

        if (defaultMenu == null || defaultMenu.isDisposed()) {
            defaultMenu = new Menu(parent);
            if (dialogMode && filterPrivilege) {
                addItem(defaultMenu, Messages.dialog_filter);
            }
            if (dialogMode) {
                addItem(defaultMenu, Messages.dialog_clear);
            } else {
                addItem(defaultMenu, Messages.dialog_closedialog);
            }
            if (dialogMode) {
                addOnlineToggle(defaultMenu);
                addItem(defaultMenu, Messages.dl_monitor_set);
                addTimeToggle(defaultMenu);
            } else {
                addPlaceholder(defaultMenu);
            }

        }

        parent.setMenu(defaultMenu);
    }

    /**
     * Menu for a visitor in an ongoing dialog. It has no null-or-disposed check, but the result is
     * the same as in the other builders: a new menu on every call.
     */
    private void showDialogMenu() {
        if (dialogMenu != null && !dialogMenu.isDisposed()) {
            dialogMenu.dispose();
        }

        dialogMenu = new Menu(parent);
        //结束对话
        if (NumberUtils.isEqualsInt(contactId, dialogId) && endDialogPrivilege) {
            // Ending is offered only when the id check matches and the operator holds the
            // end-dialog privilege.
            addItem(dialogMenu, Messages.dialog_end);
        }
        //插入对话
        //如果为机器人，则机器人插入到人工对话中
        if(dialogListCtrl.isRobotById(dialogId)&&(mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name()))){
            // A robot dialog can be pulled into the operator's own conversation only with the
            // robot-transfer privilege.
            addItem(dialogMenu, Messages.micro_insertdia);
        }

        //如果客服有访客转接权限
        boolean f = mainCtrl.localMemoryService.hasService(IncrementServices.AF_OC_TRANSFERDIA.name());
        // Transfer needs the transfer service, plus either the operator's own dialog or the
        // privilege to transfer other dialogs. For example, service on, ids different and no
        // privilege gives no transfer item.
        f = f && (NumberUtils.isEqualsInt(contactId, dialogId) || mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name()));
        if (f) {

            if(transferSubmenu) {
                // The cascade item also gets the shared listener, but no branch compares against
                // dialog_transfer, so choosing it runs no action itself.
                MenuItem item = addItemOfStyle(dialogMenu, Messages.dialog_transfer, SWT.CASCADE);
                //子菜单
                Menu dialog = new Menu(item);
                item.setMenu(dialog);
                addItem(dialog, Messages.dialog_transfer_this);
                //sass下屏蔽跨企业转接
                if(!isWeb2016){
                    // Cross-company transfer is left out in 2016 web mode.
                    addItem(dialog, Messages.dialog_transfer_other);
                }
                new MenuItem(dialogMenu, SWT.SEPARATOR);
            }  else {
                //机器人不允许转接
                if(!dialogListCtrl.isRobotById(dialogId)||(mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name()))){
                    // In the flat variant a robot dialog gets the same-company transfer item only
                    // with the robot-transfer privilege, while a non-robot dialog gets it whenever
                    // the transfer check above passed.
                    addItem(dialogMenu, Messages.dialog_transfer_this);
                }
            }
        }
        //是否启用名片
        if (cardEnabled) {
            // Card and classify items are added whenever their flags hold. classifyEnabled is
            // fixed to true in the constructor.
            addItem(dialogMenu, Messages.dialog_cardset);
        }

        if (classifyEnabled) {
            addItem(dialogMenu, Messages.dialog_classif);
        }
        // The appointment card needs the service, the query privilege and cards enabled, and is
        // skipped for visitors whose source type is 19. The same source check gates the
        // info-collection item below.
        boolean isOpen = mainCtrl.localMemoryService.hasService(IncrementServices.AF_OC_MEDICALAPPOINT.name());
        isOpen = isOpen && mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_OCAPPOINTRECORD_QUERY.name()) && cardEnabled;
        if (isOpen && !NumberUtils.isEqualsInt(visitorForm.getSourceType(), 19)) {
            addItem(dialogMenu, Messages.dialog_sendorderbblock);
        }
        // Info collection also requires the operator's own dialog, judged by the contactId and
        // dialogId check.
        if (NumberUtils.isEqualsInt(contactId, dialogId) && mainCtrl.localMemoryService.hasService(IncrementServices.AF_OC_VISCOLLECTION.name())
                && !NumberUtils.isEqualsInt(visitorForm.getSourceType(), 19)) {
            addItem(dialogMenu, Messages.dialog_sendinfoCollect);
        }
        // 是否启用自动封堵机制
        if (autoBlockingEnabled) {
            // May add nothing when the visitor has no analysis keywords; see addSearchItems.
            addSearchItems(dialogMenu);
        }

        if (shieldPrivilege) {
            addItem(dialogMenu, shieldLabel);
        }

        // Separator between the visitor actions above and the list-wide actions below.
        new MenuItem(dialogMenu, SWT.SEPARATOR);
        if (dialogMode && filterPrivilege) {
            addItem(dialogMenu, Messages.dialog_filter);
        }
        if (dialogMode) {
            addItem(dialogMenu, Messages.dialog_clear);
        } else {
            addItem(dialogMenu, Messages.dialog_closedialog);
        }
        if (dialogMode) {
            addOnlineToggle(dialogMenu);
            addItem(dialogMenu, Messages.dl_monitor_set);
            addTimeToggle(dialogMenu);
        } else {
            addPlaceholder(dialogMenu);
        }

        parent.setMenu(dialogMenu);
    }

    /**
     * 显示转接菜单
     */
    private void showTransferRequestMenu() {
        // Transfer-request menu. Accept and refuse come first, and only when the request concerns
        // the operator's own dialog according to the id check.
        if (transferRequestMenu != null && !transferRequestMenu.isDisposed()) {
            transferRequestMenu.dispose();
        }

        if (transferRequestMenu == null || transferRequestMenu.isDisposed()) {
            transferRequestMenu = new Menu(parent);
            if (NumberUtils.isEqualsInt(contactId, dialogId)) {
                addItem(transferRequestMenu, Messages.dialog_accepttran);
                addItem(transferRequestMenu, Messages.dialog_refusetran);
                new MenuItem(transferRequestMenu, SWT.SEPARATOR);
            }
            //如果客服有访客转接权限
            boolean f = mainCtrl.localMemoryService.hasService(IncrementServices.AF_OC_TRANSFERDIA.name());
            // Same transfer rule as in the dialog menu: the service, plus the own dialog or the
            // transfer privilege.
            f = f && (NumberUtils.isEqualsInt(contactId, dialogId) || mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name()));
            if (f) {
                if(transferSubmenu) {
                    MenuItem item = addItemOfStyle(transferRequestMenu, Messages.dialog_transfer, SWT.CASCADE);
                    //子菜单
                    Menu dialog = new Menu(item);
                    item.setMenu(dialog);
                    addItem(dialog, Messages.dialog_transfer_this);
                    //sass下屏蔽跨企业转接
                    if(!isWeb2016){
                        addItem(dialog, Messages.dialog_transfer_other);

                    }

                } else {
                    //机器人不允许转接
                    if (!dialogListCtrl.isRobotById(dialogId) || (mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name()))) {
                        addItem(transferRequestMenu, Messages.dialog_transfer_this);
                    }
                }
                // The separator follows the transfer items in both the cascade and the flat
                // variant.
                new MenuItem(transferRequestMenu, SWT.SEPARATOR);
            }
            if (cardEnabled) {
                addItem(transferRequestMenu, Messages.dialog_cardset);
            }

            if (classifyEnabled) {
                addItem(transferRequestMenu, Messages.dialog_classif);
            }
            // Here the shield item also requires dialog mode, while the dialog and card menus
            // check shieldPrivilege alone.
            if (shieldPrivilege && dialogMode) {
                addItem(transferRequestMenu, shieldLabel);
            }
            // In recent-contact mode this menu gets no list-wide items, only the empty
            // placeholder.
            if (dialogMode) {
                new MenuItem(transferRequestMenu, SWT.SEPARATOR);
                //是否可以过滤
                if (filterPrivilege) {
                    addItem(transferRequestMenu, Messages.dialog_filter);
                }
                addItem(transferRequestMenu, Messages.dialog_clear);
                addOnlineToggle(transferRequestMenu);
                addItem(transferRequestMenu, Messages.dl_monitor_set);
                addTimeToggle(transferRequestMenu);
            } else {
                addPlaceholder(transferRequestMenu);
            }
        }
        parent.setMenu(transferRequestMenu);
    }

    /**
     * Forced-dialog menu. It starts with the forced item and a separator when the operator holds
     * the forced privilege.
     */
    private void showForcedMenu() {
        if (forcedMenu != null && !forcedMenu.isDisposed()) {
            forcedMenu.dispose();
        }

        if (forcedMenu == null || forcedMenu.isDisposed()) {
            forcedMenu = new Menu(parent);
            if(forcedPrivilege){
                this.addItem(forcedMenu, Messages.dialog_forced);
                new MenuItem(forcedMenu, SWT.SEPARATOR);
            }
            if (cardEnabled) {
                addItem(forcedMenu, Messages.dialog_cardset);
            }

            if (classifyEnabled) {
                addItem(forcedMenu, Messages.dialog_classif);
            }
            if (shieldPrivilege && dialogMode) {
                addItem(forcedMenu, shieldLabel);
            }
            new MenuItem(forcedMenu, SWT.SEPARATOR);
            //是否可以过滤
            if (filterPrivilege && dialogMode) {
                addItem(forcedMenu, Messages.dialog_filter);
            }
            // This menu has no time toggle, and in recent-contact mode it has neither clear nor
            // close-dialog.
            if (dialogMode) {
                addItem(forcedMenu, Messages.dialog_clear);
                addOnlineToggle(forcedMenu);
                addItem(forcedMenu, Messages.dl_monitor_set);
            } else {
                addPlaceholder(forcedMenu);
            }
        }
        parent.setMenu(forcedMenu);
    }

    /**
     * Reserved-card menu. Removing the visitor, and the separator before the list-wide items,
     * appear only in dialog mode.
     */
    private void showCardMenu() {
        if (cardMenu != null && !cardMenu.isDisposed()) {
            cardMenu.dispose();
        }

        if (cardMenu == null || cardMenu.isDisposed()) {
            cardMenu = new Menu(parent);
            if (cardEnabled) {
                addItem(cardMenu, Messages.dialog_cardset);
            }
            if (classifyEnabled) {
                addItem(cardMenu, Messages.dialog_classif);
            }
            if (shieldPrivilege) {
                addItem(cardMenu, shieldLabel); //dialog_shield/shield_blacklist
            }
            if (dialogMode) {
                addItem(cardMenu, Messages.dialog_remove);
            }

            if (dialogMode) {
                new MenuItem(cardMenu, SWT.SEPARATOR);
            }

            //是否可以过滤
            if (filterPrivilege && dialogMode) {
                addItem(cardMenu, Messages.dialog_filter);
            }
            if (dialogMode) {
                addItem(cardMenu, Messages.dialog_clear);
            } else {
                // In recent-contact mode the close-dialog item replaces clear.
                addItem(cardMenu, Messages.dialog_closedialog);
            }
            if (dialogMode) {
                addOnlineToggle(cardMenu);
                addItem(cardMenu, Messages.dl_monitor_set);
                addTimeToggle(cardMenu);
            } else {
                addPlaceholder(cardMenu);
            }
        }
        parent.setMenu(cardMenu);
    }

    /**
     * Invitation menu. Which invite actions appear depends on the privileges, the 2016 web flag
     * and whether the visitor counts as a widget visitor.
     */
    private void showInvitationMenu() {
        if (invitationMenu != null && !invitationMenu.isDisposed()) {
            invitationMenu.dispose();
        }

        if (invitationMenu == null || invitationMenu.isDisposed()) {
            invitationMenu = new Menu(parent);
            //widget，只要不再载入访客，在邀请中只允许强制对话
            boolean dirCht = !dialogListCtrl.isWidgetVisitor(visitorForm);
            // dirCht, computed above, is false for widget visitors. That keeps direct chat and
            // forced dialog out of the menu, while the plain invite depends only on
            // invitePrivilege.
            if (invitePrivilege) {
                addItem(invitationMenu, Messages.dialog_invitation);
            }
            if(directChatPrivilege && dirCht){
                addItem(invitationMenu, Messages.dialog_directly);
            }
            if (forcedPrivilege && dirCht){
                this.addItem(invitationMenu, Messages.dialog_forced);
            }
            // The custom invite item is offered only outside 2016 web mode.
            if(invitePrivilege && !isWeb2016){
                addItem(invitationMenu, Messages.custom_iniite_dialogue);
            }
            if(directChatPrivilege || invitePrivilege ){
                new MenuItem(invitationMenu, SWT.SEPARATOR);
            }
            if (cardEnabled) {
                addItem(invitationMenu, Messages.dialog_cardset);
            }
            if (classifyEnabled) {
                addItem(invitationMenu, Messages.dialog_classif);
            }
            if (shieldPrivilege && dialogMode) {
                addItem(invitationMenu, shieldLabel); //dialog_shield/shield_blacklist
            }
            if (dialogMode) {
                addItem(invitationMenu, Messages.dialog_remove);
            }
            // 是否启用自动封堵机制
            if (autoBlockingEnabled) {
                // The search-engine analysis items appear here too when automatic blocking is on.
                addSearchItems(invitationMenu);
            }

            if (dialogMode) {
                new MenuItem(invitationMenu, SWT.SEPARATOR);
                //是否可以过滤
                if (filterPrivilege) {
                    addItem(invitationMenu, Messages.dialog_filter);
                }
                addItem(invitationMenu, Messages.dialog_clear);
                addOnlineToggle(invitationMenu);
                addItem(invitationMenu, Messages.dl_monitor_set);
                addTimeToggle(invitationMenu);
            } else {
                addPlaceholder(invitationMenu);
            }
        }

        parent.setMenu(invitationMenu);
    }

    /**
     * Accept-request menu. Accept and refuse are always added, and the card, classify, shield and
     * analysis items follow their flags.
     */
    private void showAcceptMenu() {
        if (acceptMenu != null && !acceptMenu.isDisposed()) {
            acceptMenu.dispose();
        }

        if (acceptMenu == null || acceptMenu.isDisposed()) {
            acceptMenu = new Menu(parent);
            addItem(acceptMenu, Messages.dialog_accept);
            addItem(acceptMenu, Messages.dialog_refuse);
            new MenuItem(acceptMenu, SWT.SEPARATOR);
            if (cardEnabled) {
                addItem(acceptMenu, Messages.dialog_cardset);
            }
            if (classifyEnabled) {
                addItem(acceptMenu, Messages.dialog_classif);
            }
            if (shieldPrivilege && dialogMode) {
                addItem(acceptMenu, shieldLabel);
            }
            // 是否启用自动封堵机制
            if (autoBlockingEnabled) {
                addSearchItems(acceptMenu);
            }
            new MenuItem(acceptMenu, SWT.SEPARATOR);

            if (dialogMode && filterPrivilege) {
                addItem(acceptMenu, Messages.dialog_filter);
            }
            // The order differs from the other menus: the offline toggle and monitor settings come
            // before clear.
            if (dialogMode) {
                addOnlineToggle(acceptMenu);
                addItem(acceptMenu, Messages.dl_monitor_set);
                addItem(acceptMenu, Messages.dialog_clear);
                addTimeToggle(acceptMenu);
            } else {
                // In recent-contact mode the menu gets close-dialog plus the placeholder.
                addItem(acceptMenu, Messages.dialog_closedialog);
                addPlaceholder(acceptMenu);
            }
        }

        parent.setMenu(acceptMenu);
    }

    /***
     * 自動封堵
     */
    private void addSearchItems(final Menu parentMenu) {
        // Builds the analysis cascade from the keyword map that getKeywordsForAnalysis returns for
        // the visitor's record. No visitor, or a null or empty map, adds nothing.
        if (this.visitorForm == null) {
            return;
        }
        Long recId = this.visitorForm.getRecId();
        Map<String, ?> searchMap = dialogListCtrl.getKeywordsForAnalysis(recId);
        if (searchMap == null || searchMap.size() <= 0) {
            return;
        }
        // The cascade is created before the loop, so if no engine matches the map it still
        // appears, with an empty submenu.
        MenuItem item = addItemOfStyle(parentMenu, Messages.sf_spiteclock, SWT.CASCADE);
        Menu searchEng = new Menu(item);
        PrintInfoUtil.print("-------------searchMap: " + searchMap);
        // Each search engine constant gets an item when the map has an entry under either its enum
        // name or its url. For example, a map holding only one engine's url key yields one item.
        for (final CcConstant.Searchs s : CcConstant.Searchs.values()) {
            String key = s.name();
            if (searchMap.get(key) == null && searchMap.get(s.url()) == null) {
                continue;
            }
            final MenuItem item2 = new MenuItem(searchEng, SWT.PUSH);
            // The label joins the language string for the lowercased enum name with the url in
            // brackets. The same text is later sent as searchStr.
            final String title = Messages.getLanguageString(key.toLowerCase()) + "("+s.url()+")";
            item2.setText(title);

            // The listener captures s and title from this iteration, so each item opens the
            // analysis for its own engine.
            item2.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    try {
                        // A window is built only when none exists or the previous one is closed.
                        // Otherwise the open one is shown again with the parameters it was created
                        // with.
                        if (analysisWindow == null || analysisWindow.isClose()) {
                            // The parameters come from the visitor form at click time, with the
                            // engine key lowercased.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("recId", visitorForm.getRecId());
                            map.put("visitorId", visitorForm.getVisitorId());
                            map.put("sourceIp", visitorForm.getSourceIp());
                            map.put("searchEngine", s.key().toLowerCase());
                            map.put("searchStr", title);
                            map.put("keyword", visitorForm.getKeyword());
                            map.put("siteId", visitorForm.getSiteId());
                            map.put("language", visitorForm.getLanguage());
                            map.put("ifAttack" ,visitorForm.getIfAttack());

                            //接入页面找该访客所在企业id
                            Integer siteId = visitorForm.getSiteId();
                            // The visitor's site must be known in memory. Without it the handler
                            // returns and no window opens.
                            McCompanySiteInfoForm siteForm = dialogListCtrl.memoryService.getCompanySite(siteId);
                            if(siteForm == null) {
                                return ;
                            }
                            String domain = siteForm.getDomainBind();
                            // Fixed extra hosts are appended to the bound domains in the same
                            // pipe-separated form, so they are tried after the site's own domains.
                            domain += "|chatvendor.example|chatvendor-cn.example|chatvendor-cs.example";
                            String curSiteDomain = "";
                            if (KSUtil.isNotEmpty(domain)) {
                                // The list is lowercased and split on the pipe, and the first host
                                // found in the current page becomes curSiteDomain. For example, a
                                // page containing the second bound domain yields that domain; no
                                // match leaves it empty.
                                for (String h : domain.toLowerCase().split("\\|")) {
                                    if (visitorForm.getCurViewPage().contains(h)) {
                                        curSiteDomain = h;
                                        break;
                                    }
                                }
                            }
                            map.put("curSiteDomain", curSiteDomain);
                            analysisWindow = new ShellManualAnalysis(parent.getShell(), dialogListCtrl, map);
                        }
                        analysisWindow.open();
                    } catch (Exception e1) {
                        // Any failure while collecting parameters or opening the window is logged,
                        // and the click has no further effect.
                        PrintInfoUtil.print("分析是否为恶意点击", e1);
                    }
                }
            });

        }
        // Attaches the submenu after all engine items are added.
        item.setMenu(searchEng);

    }

    /**
     * The toggle offers the action opposite to the stored setting. When getOfflineColleague is
     * true, the item hides offline visitors, and its handler calls setDrOffline(false); otherwise
     * the item offers showing them.
     */
    private void addOnlineToggle(Menu menu) {
        if (MySetupDao.newInstance().getOfflineColleague()) {
            addItem(menu, Messages.dialog_hideoffline);
        } else {
            addItem(menu, Messages.dialog_showoffline);
        }
    }

    private void addTimeToggle(Menu menu) {
        // The time toggle follows the same pattern. A true departure-time setting offers the
        // leave-time item, which calls setDepTime(false); false offers the visiting-time item,
        // which calls setDepTime(true).
        if (MySetupDao.newInstance().getDepartureTime()) {
            addItem(menu, Messages.dialog_leavetime);
        } else {
            addItem(menu, Messages.dialog_visitingtime);
        }
    }

    /**
     * Called where recent-contact menus put no list-wide items; it adds nothing.
     */
    private void addPlaceholder(Menu menu) {
    }

    private MenuItem addItem(Menu menu, String name) {
        return addItemOfStyle(menu, name, SWT.PUSH);
    }

    /**
     * Every item stores its label under KS.NAME and gets the shared listener. Because the listener
     * dispatches on that stored label, two actions with equal label text would both run the first
     * matching branch.
     */
    private MenuItem addItemOfStyle(Menu menu, String name, int style) {
        MenuItem item = new MenuItem(menu, style);
        item.setText(name);
        item.setData(KS.NAME, name);
        item.addSelectionListener(getSelectionListener());
        return item;
    }

    /**
     * Creates the listener once and reuses it for every item of every menu. It reads the instance
     * fields at click time, so an action applies to the visitor or customer of the most recent
     * show call.
     */
    private SelectionAdapter getSelectionListener() {
        if (selectionListener == null) {
            selectionListener = new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    Widget target = e.widget;
                    // recordId is refreshed only when a visitor form is set; otherwise the field
                    // keeps whatever value it already held.
                    if(visitorForm != null) {
                        recordId = visitorForm.getRecId();
                    }

                    // The label stored by addItemOfStyle selects the action. A label with no
                    // matching branch does nothing.
                    String name = KSUtil.getString(target.getData(KS.NAME));
                    if (Messages.dialog_accept.equals(name)) {//接入
                        // Accepting is sent at once without confirmation, while refusing below
                        // asks first.
                        SocketCtrl.getInstance().acceptChat(recordId);

                    } else if (Messages.dialog_refuse.equals(name)) {//拒绝
                        // The refusal is sent only when the confirm dialog reports confirmation
                        // after open().
                        KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.dialog_refuse_alter);
                        dialog.open();
                        if (dialog.isConfirmed()) {
                            SocketCtrl.getInstance().rejectChat(recordId);
                        }

                    } else if (Messages.dialog_cardset.equals(name)) {//名片设置
                        // Card settings receive both the record id and the visitor form.
                        dialogListCtrl.openCardSetting(recordId, visitorForm);

                    } else if (Messages.dialog_classif.equals(name)) {//访客分类
                        MainCtrl.getInstance().getMessageCtrl().openDialogueClassify(parent.getShell(), visitorForm);

                    } else if (Messages.dialog_cardtype.equals(name)) {
                        new VisitorCardTypeEdite(parent.getShell(), dialogListCtrl, visitorForm).open();

                    } else if (Messages.dialog_shield.equals(name) || Messages.shield_blacklist.equals(name)) {//屏蔽
                        //  隐藏右键菜单的事件处理与详情界面的处理一致
                        dialogListCtrl.openChat(recordId, visitorForm);
                        // 埋点->拖单屏蔽
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_SHIELDING.name(), PCBuryDotKeys.DIALOGUE_SHIELDING.label(), "1");

                    } else if (Messages.dialog_filter.equals(name)) {//过滤
                        // Opens the filter shell, then records the filter event.
                        dialogListCtrl.showFilterShell();
                        // 埋点->过滤
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_FILTER.name(), PCBuryDotKeys.DIALOGUE_FILTER.label(), "1");

                    } else if (Messages.dialog_clear.equals(name)) {//清空
                        // Clearing asks for confirmation first. It then purges the dialog list and
                        // blanks the visitor card only when the clicked visitor's current status
                        // is 6.
                        KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.system_alert_message, KSUtil.getPromptingString(Messages.base_confirm, Messages.dl_visitor_leave_clear));
                        dialog.open();
                        if(dialog.isConfirmed()){
                            //清除正在对话列表中 [离开状态的]会话
                            mainCtrl.getMainShell().getKsDialogList().purgeVisitorList();
                            //当前访客已离开时清空名片显示
                            ShortcutCtrl scc = mainCtrl.getShortcutCtrl();
                            if(visitorForm != null && NumberUtils.isEqualsInt(visitorForm.getCurStatus(), 6)){
                                // A null visitor and null ids, with this class's simple name as
                                // the source, make the shortcut area clear the card.
                                scc.showVisitorCard((BaseVisitorInfoForm)null, null,null, KSVisitorMenu.class.getSimpleName());
                            }
                            // 埋点->拆线访客“清除”
                            LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_REMOVELEAVE.name(), PCBuryDotKeys.DIALOGUE_REMOVELEAVE.label(), "1");

                        }
                    } else if (Messages.dialog_closedialog.equals(name)) {
                        // After confirmation, the recent-contact list is reloaded with the
                        // KSRecentContact class.
                        KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.system_alert_message, KSUtil.getPromptingString(Messages.base_confirm, Messages.dialog_closedialog));
                        dialog.open();
                        if(dialog.isConfirmed()){
                            //清空 最近联系人的会话
                            mainCtrl.getMainShell().getKsDialogList().getRecentContact().reloadVisitors(KSRecentContact.class);
                        }
                    } else if (Messages.dialog_exceed.equals(name)  || Messages.dialog_within.equals(name) ) {
                        // The clicked label is passed as the filter value to the recent-contact
                        // list, and the dialog list then refreshes it.
                        KSDialogList ksDiaList = mainCtrl.getMainShell().getKsDialogList();
                        KSRecentContact recentContact = ksDiaList.getRecentContact();
                        //回调更新最近联系人列表
                        recentContact.onFilterChanged(String.valueOf(name));
                        ksDiaList.refreshRecent();
                    } else if (Messages.dialog_end.equals(name)) {//结束对话
                        // endChat is sent and the event is recorded only after confirmation.
                        KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.dialog_enddialog);
                        dialog.open();
                        if(dialog.isConfirmed()){
                            SocketCtrl.getInstance().endChat(recordId);
                            // 埋点->结束对话
                            LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_LOVER.name(), PCBuryDotKeys.DIALOGUE_LOVER.label(), "1");
                        }

                    } else if (Messages.dialog_transfer_this.equals(name)) {//转接同企业的客服
                        // 埋点->鼠标右键展示
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MULTITAP_RIGHTKEY.name(), PCBuryDotKeys.MULTITAP_RIGHTKEY.label(), "1");
                        // Same-company transfer passes both the record id and the current
                        // dialogId.
                        new TransferThisCompanyCtrl().show(recordId,dialogId);

                    } else if (Messages.dialog_transfer_other.equals(name)) {//点转接到跨企业的客服
                        // 埋点->鼠标右键展示
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MULTITAP_RIGHTKEY.name(), PCBuryDotKeys.MULTITAP_RIGHTKEY.label(), "1");
                        //显示转接对话框
                        new TransferOtherCompanyCtrl().showTransferDialog(recordId);

                    } else if(Messages.dialog_sendorderbblock.equals(name)){//发送预约卡
                        // 根据recordId 得到visitorId
                        TdVisitorInfoForm visitorForm = dialogListCtrl.memoryService.getVisitorInfo(recordId);
                        // The visitor is looked up again by recordId in the memory service. This
                        // local form hides the field of the same name, and an unknown record ends
                        // the action.
                        if(visitorForm == null) {
                            return ;
                        }
                        String visitorId = visitorForm.getVisitorId();
                        //发送预约卡的时候 先查询一下当前访客有没有预约卡
                        Map<String,Object> param = new HashMap<String, Object>();
                        param.put("visitorId", visitorId);
                        // The remote endpoint name depends on KS.isNewLongurl. The query asks for
                        // the visitor's online-channel card.
                        String remoteUrl = "oc_viscard_detail";
                        if(KS.isNewLongurl){
                            remoteUrl = "operate_viscard_detail";
                        }
                        param.put("channelType", "online");
                        // The card query is asynchronous. The order card opens in the callback,
                        // with the returned data cast to OcVisitorCardForm, and errors are only
                        // logged.
                        dialogListCtrl.queryData2(remoteUrl, param, new KsCommCommand() {
                            @Override
                            public void doException(Throwable t) {
                                PrintInfoUtil.print("发送预约卡----查询名片", t);
                            }
                            @Override
                            public void doCallback(Object data) {
                                OcVisitorCardForm cardForm = (OcVisitorCardForm)data;
                                dialogListCtrl.openOrderCard(parent.getShell(), recordId, cardForm);
                            }
                        });

                    } else if (Messages.micro_insertdia.equals(name)) {//点击插入会话-转入人工
                        // The robot handover needs confirmation and works on the whole visitor
                        // form rather than the record id.
                        KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), "确定将该机器人对话接入你的对话中吗？");
                        dialog.open();
                        if (dialog.isConfirmed()) {
                            new TransferThisCompanyCtrl().robotTransfer(visitorForm);
                        }

                    } else if (Messages.dialog_sendinfoCollect.equals(name)) {//发送信息采集

                        // Info collection, accepting a transfer and refusing a transfer go
                        // straight to the socket with no confirmation.
                        SocketCtrl.getInstance().sendInfoCollect(recordId);

                    } else if (Messages.dialog_accepttran.equals(name)) {//接受转接

                        SocketCtrl.getInstance().acceptTransfer(recordId);

                    } else if (Messages.dialog_refusetran.equals(name)) {//拒绝转接

                        SocketCtrl.getInstance().rejectTransfer(recordId);

                    } else if (Messages.dialog_remove.equals(name)) {//移除访客

                        // After confirmation the record is removed locally from the shell's dialog
                        // list. parent.getShell() is cast to KSVerShell, so another shell type
                        // would throw ClassCastException.
                        KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.system_alert_message, KSUtil.getPromptingString(Messages.base_confirm, Messages.dialog_remove));
                        dialog.open();
                        if(dialog.isConfirmed()) {
                            KSDialogList di = ((KSVerShell)(parent.getShell())).getKsDialogList();
                            di.removeVisitorLocal(recordId, true);

                            // 埋点->访客详情移除
                            LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_REMOVE.name(), PCBuryDotKeys.DIALOGUE_REMOVE.label(), "1");

                        }

                    } else if (Messages.dialog_invitation.equals(name)) {//发送邀请

                        //发送【访客邀请】前需要校验
                        dialogListCtrl.checkInviteLimit(visitorForm, new KsCommCommand() {
                            @Override
                            public void doException(Throwable t) {
                            }

                            @Override
                            public void doCallback(Object data) {
                                // The invite is sent only from doCallback once checkInviteLimit
                                // calls it back. The statistics event below is recorded right
                                // after the check is started, whatever its outcome.
                                SocketCtrl.getInstance().sendQuickInvite(recordId);
                            }
                        });
                        // 埋点->编辑邀请
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_INVITE.name(), PCBuryDotKeys.DIALOGUE_INVITE.label(), "1");

                    } else if (Messages.dialog_directly.equals(name)) {//直接对话

                        //发送【访客邀请】前需要校验
                        dialogListCtrl.checkInviteLimit(visitorForm,  new KsCommCommand() {
                            @Override
                            public void doCallback(Object data) {
                                // Direct chat follows the same check-then-send pattern.
                                SocketCtrl.getInstance().sendDirectChatInvite(recordId);
                            }

                            @Override
                            public void doException(Throwable t) {
                            }
                        });
                        // 埋点->直接对话
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_DIRECT.name(), PCBuryDotKeys.DIALOGUE_DIRECT.label(), "1");

                    } else if (Messages.dialog_forced.equals(name)) {//强制邀请

                        //发送【访客邀请】前需要校验
                        dialogListCtrl.checkInviteLimit(visitorForm,  new KsCommCommand() {
                            @Override
                            public void doCallback(Object data) {
                                // The forced dialog calls sendChatInvite with 2 as its second
                                // argument after the same check.
                                SocketCtrl.getInstance().sendChatInvite(recordId, 2);
                            }

                            @Override
                            public void doException(Throwable t) {
                            }
                        });
                        // 埋点->强制对话
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_FORCE.name(), PCBuryDotKeys.DIALOGUE_FORCE.label(), "1");

                    } else if (Messages.custom_iniite_dialogue.equals(name)){

                        //发送【访客邀请】前需要校验
                        dialogListCtrl.checkInviteLimit(visitorForm,  new KsCommCommand() {
                            @Override
                            public void doException(Throwable t) {
                            }

                            @Override
                            public void doCallback(Object data) {
                                // The custom invite shell is opened through asyncExec, so it runs
                                // on the UI thread whichever thread delivers the callback.
                                Display.getDefault().asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainCtrl.getInstance().getCustomInviteCtrl().openInviteShell();
                                    }
                                });
                            }
                        });
                        // 埋点->客户迅
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_CELERITY.name(), PCBuryDotKeys.DIALOGUE_CELERITY.label(), "1");

                    } else if (Messages.dialog_hideoffline.equals(name)) {//隐身离开

                        // The value passed is the new state, opposite to the one the item label
                        // was chosen from; see addOnlineToggle.
                        dialogListCtrl.setDrOffline(false);
                        // 埋点->离开设置。隐藏离开访客
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_HIDELEAVE.name(), PCBuryDotKeys.DIALOGUE_HIDELEAVE.label(), "1");

                    } else if (Messages.dialog_showoffline.equals(name)) {//显示离开

                        dialogListCtrl.setDrOffline(true);
                        // 埋点->离开设置。显示离开访客
                        LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_SHOWLEAVE.name(), PCBuryDotKeys.DIALOGUE_SHOWLEAVE.label(), "1");

                    } else if(Messages.service_forceOnlines.equals(name)) {//强制上线
                        // Needs the customer stored by showCustomerMenu. After a visitor
                        // right-click custForm is null and nothing happens.
                        if(custForm == null) {
                            return ;
                        }
                        // The confirm text names the operator by looking up the customer id in
                        // SystemFrame.
                        KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), KSUtil.getPromptingString(Messages.service_onlinestip, SystemFrame.getInstance().getCustomerName(custForm.getBaseCustomerId())));
                        dialog.open();
                        if (dialog.isConfirmed()) {
                            // On confirmation, forceLogout is called for that customer with
                            // callbacks that take no action here.
                            dialogListCtrl.forceLogout(custForm, new KsCommCommand() {
                                @Override
                                public void doException(Throwable t) {
                                }

                                @Override
                                public void doCallback(Object data) {
                                }
                            });
                        }

                    } else if (Messages.dialog_showomsg.equals(name)) {//显示发消息访客
                        try {
                            // Stores the recent-list mode in the setup config. It then rebuilds
                            // the recent-contact list from all visitors and SystemFrame's recent
                            // visitors for the current view; a missing recent list skips the
                            // rebuild.
                            MySetupDao.newInstance().updateConfigValue(PcConstant.RECENTSTATUS, PcConstant.RECENTKEY.VISITRNUM.name());
                            KSDialogList di = mainCtrl.getMainShell().getKsDialogList();
                            KSRecentContact cc = di.getRecentContact();
                            if(cc != null) {
                                List toVisitors = SystemFrame.getInstance().getRecentVisitors();
                                cc.initVisitors(dialogListCtrl.getAllVisitors(), toVisitors, di.getCurrentView());
                            }
                        } catch(Exception t) {
                            // Failures here are only logged.
                            PrintInfoUtil.print("显示发消息访客 ", t);

                        }

                    } else if (Messages.dialog_leavetime.equals(name)) {//离开时长

                        // Sets the opposite of the departure-time setting that produced this
                        // label; see addTimeToggle.
                        dialogListCtrl.setDepTime(false);

                    } else if (Messages.dialog_visitingtime.equals(name)) {//在访时长

                        dialogListCtrl.setDepTime(true);

                    } else if (Messages.dl_monitor_set.equals(name)) {
                        // Opens the monitor settings dialog for the main shell's dialog list.
                        KSDialogList di = mainCtrl.getMainShell().getKsDialogList();
                        new KSDialogMonitorService(parent.getShell(), dialogListCtrl, di).open();
                    }
                }
            };
        }
        return selectionListener;
    }

}
