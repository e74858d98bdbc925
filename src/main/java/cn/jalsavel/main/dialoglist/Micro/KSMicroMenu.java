/*
 * Builds and installs the right-click context menu for one visitor entry in a dialog list, and
 * turns menu clicks into controller actions on that visitor. `showMenu` picks a menu variant from
 * the form's owner, transfer and history fields. `showStatusMenu` picks it from a numeric dialog
 * status instead. Each variant method disposes its previous menu, builds a fresh one whose items
 * depend on privileges read once at construction, the floating-tab flag and local settings, and
 * sets it on the parent. All items share one selection listener that dispatches on the item's
 * label and acts on the `dialogForm` field, so a show call must set that field before any click is
 * handled.
 */
package cn.jalsavel.main.dialoglist.Micro;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.micro.KSMicroDatumShell;
import cn.jalsavel.cs.micro.KSMicroTransfer;
import cn.jalsavel.cs.micro.KSMicromAddBlack;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class KSMicroMenu{
	
	/**
	 * Control that receives the menu through `setMenu`; its shell is also the parent for every
	 * confirmation and editing dialog opened from a click.
	 */
	private Composite parent;
	
	/**
	 * One cached menu per variant, reused only as a slot: each show call disposes the old instance
	 * and creates a new one on `parent`.
	 */
	private Menu defaultMenu, visitorMenu,
			transferMenu, endedMenu, refuseMenu, queuedMenu,filterMenu;
	
	/**
	 * Visitor form stored by the most recent `showMenu` or `showStatusMenu` call; the click
	 * listener reads it when an item is selected, not when the menu was built.
	 */
	private WxVisitorDialogForm dialogForm;

	private KSMicroCtrl ctrl;

	/**
	 * Permission flags computed once in the constructor, so privilege changes after construction
	 * do not alter the menus; `showClassify` is set to true and never changed here.
	 */
	private boolean canTransfer, canShield, canFilter, showClassify;
	
	/**
	 * Single listener created on first use and attached to every item of every menu this object
	 * builds.
	 */
	private SelectionAdapter selectionListener;
	
	/**
	 * Reads privileges from the controller's memory service once; transfer needs both the transfer
	 * privilege and the matching increment service to be enabled.
	 */
	public KSMicroMenu(Composite parent){
		this.parent = parent;
		this.ctrl = KSMicroCtrl.getInstance();
		this.canTransfer = ctrl.localMemoryService.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name()) && ctrl.localMemoryService.hasIncrementService(IncrementServices.AF_OC_TRANSFERDIA.name());
		this.canShield = ctrl.localMemoryService.hasPrivilege(Privileges.RE_SHIELDVI.toString());
		this.canFilter = ctrl.localMemoryService.hasPrivilege(Privileges.RE_VIFILTER.toString());
		this.showClassify = true;
	}

	/**
	 * Chooses the menu from the form's fields. A form flagged as in history gets the leave menu.
	 * With no current owner it gets the waiting menu. If the owner is this agent, it gets the
	 * filter menu while a transfer target is set, otherwise the default menu. If another agent
	 * owns it, the waiting menu shows only when the transfer targets this agent, otherwise the
	 * queued menu. A null form gets the filter menu, which never reads the form.
	 */
	public void showMenu(WxVisitorDialogForm dialogForm, Integer cusId,boolean floatTab) {
		this.dialogForm = dialogForm;

		if (dialogForm != null) {
			Integer csId = ctrl.getCsId();
			Integer curCusId = dialogForm.getCurCusId();
			Integer tranCsId = dialogForm.getTranCsId();
			if (!KSUtil.isTrue(dialogForm.getHasInHis())){
				if (curCusId == null) {
					showWaitingMenu(floatTab);
					return;
				} else {
					// Since `curCusId` is non-null here, exactly one of this test and the next
					// fires; if `csId` is null, `equals` returns false and the other-owner branch
					// runs. For example, owner 7 with own id 7 and transfer target 9 gives the
					// filter menu.
					if (curCusId.equals(csId)) {
						if (tranCsId != null) {
							showFilterMenu(floatTab);
						} else {
							showDefaultMenu(floatTab);
						}
					}
					if (!curCusId.equals(csId)) {
						if (tranCsId != null) {
							if (tranCsId.equals(csId)) {
								showWaitingMenu(floatTab);
							} else {
								showQueuedMenu();
							}
						} else {
							showQueuedMenu();
						}

					}
				}
			}else{
				showLeaveMenu(floatTab);
			}
		} else {
			showFilterMenu(floatTab);
		}
	}
	
	/**
	 * Delegates directly; a null status falls back to the form's own dialog status inside
	 * `showStatusMenu`.
	 */
	public void showMenuByStatus(WxVisitorDialogForm dialogForm, Integer status,boolean floatTab) {
		showStatusMenu(dialogForm, status, floatTab);
	}

	/**
	 * 按状态显示菜单，没有访客时取消菜单
	 */
	public void showDialogMenu(WxVisitorDialogForm dialogForm, int status,boolean floatTab) {
		// `showStatusMenu` just returns on a null form and would leave the previously installed
		// menu attached, so the menu is cleared here instead.
		if (dialogForm == null) {
			parent.setMenu(null);
			return;
		}
		showStatusMenu(dialogForm, status, floatTab);
	}

	/**
	 * A null form returns without touching the menu currently set on the parent.
	 */
	public void showStatusMenu(WxVisitorDialogForm dialogForm, Integer status,boolean floatTab) {
		this.dialogForm = dialogForm;

		if (dialogForm == null) {
			return;
		}
		// An explicit status wins over the form's stored status; only a null argument reads the
		// form.
		if (status == null) {
			status = dialogForm.getDialogStatus();
		}
		//容错
		if (status == null) {
			// Status 6 selects the leave menu, so a form with no status at all still gets a usable
			// menu, and the switch below never unboxes null.
			status = 6;
		}
		// Status codes 0, 1, 2, 4, 5 and 6 map to the filter, default, transfer, waiting, ended
		// and leave menus. Code 3 and any other value fall to the default branch and remove the
		// menu, so status 3 gives no right-click menu.
		switch (status) {
		case 0:
			showFilterMenu(floatTab);
			break;
		case 1:
			showDefaultMenu(floatTab);
			break;
		case 2:
			showTransferMenu(floatTab);
			break;
		case 4:
			showWaitingMenu(floatTab);
			break;
		case 5:
			showEndedMenu(floatTab);
			break;
		case 6:
			showLeaveMenu(floatTab);
			break;
		default:
			//关闭右键
			parent.setMenu(null);
			break;
		}
	}
	
	
	
	/**
	 * 执行
	 */
	private void showTransferMenu(boolean floatTab) {
		// Disposing first makes `isDisposed` true, so the next test always builds a new menu; the
		// null check only covers the first call.
		if (transferMenu != null && !transferMenu.isDisposed()) {
			transferMenu.dispose();
		}
		if (transferMenu == null || transferMenu.isDisposed()) {
			transferMenu = new Menu(parent);
		}
		boolean isMainWindow=!floatTab;
		
		// Accept, refuse and shield are offered only when this agent is the form's current owner;
		// accept and refuse also require the main window.
		Integer curCusId = dialogForm.getCurCusId();
		if(NumberUtils.isEqualsInt(curCusId, ctrl.getCsId())){
			if(isMainWindow){
				addItem(transferMenu, Messages.dialog_accepttran);
			}
			if(isMainWindow){
				addItem(transferMenu, Messages.dialog_refusetran);
			}
			// This separator is added inside the owner branch, so it appears only when this agent
			// owns the dialog, even if no shield item follows.
			new MenuItem(transferMenu, SWT.SEPARATOR);
			if(canShield){
				addItem(transferMenu, Messages.dialog_shield);
			}
		}
	
		// Transfer is offered when the agent holds the transfer permission or owns the dialog, and
		// the owner is not of the user type checked by the controller unless the robot-dialogue
		// transfer privilege is held.
		if((canTransfer || NumberUtils.isEqualsInt(curCusId, ctrl.getCsId())) &&(!ctrl.isUserType(curCusId) || ctrl.localMemoryService.hasPrivilege(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name()))){
			addItem(transferMenu, Messages.micro_transfer);
		}
		if(canFilter  && isMainWindow){
			addItem(transferMenu, Messages.dialog_filter);
		}
		
		addItem(transferMenu, Messages.dialog_cardset);//访客信息
	
		if (showClassify) {
			addItem(transferMenu, Messages.dialog_classif);//客户分类
		}
		if(!floatTab){
			addOfflineItem(transferMenu);//在线客服可见
			addTimeItem(transferMenu);//来访计时
			addItem(transferMenu, Messages.dialog_clear);//清空列表
		}
		parent.setMenu(transferMenu);
	}
	
	
	
	/**
	 * 最近 结束
	 */
	private void showEndedMenu(boolean floatTab) {
		// Same dispose-and-recreate pattern as the other variants; the ended menu is rebuilt on
		// every show.
		if (endedMenu != null && !endedMenu.isDisposed()) {
			endedMenu.dispose();
		}
		if (endedMenu == null || endedMenu.isDisposed()) {
			endedMenu = new Menu(parent);
		}
		
		// In a floating tab the proactive-dialog item is always offered; in the main window it
		// needs the form's account to be known to the memory service.
		if(floatTab){
			addItem(endedMenu, Messages.micro_dialog);
		}else{
			if(dialogForm!=null && ctrl.localMemoryService.hasCust(dialogForm.getAccountId())){
				addItem(endedMenu, Messages.micro_dialog);
			}
		}
		
		addItem(endedMenu, Messages.dialog_cardset);
		if (showClassify) {
			addItem(endedMenu, Messages.dialog_classif);//客户分类
		}
		if(canShield){
			addItem(endedMenu, Messages.dialog_shield);
		}
		// The separator is unconditional here, so it appears even when only the info and classify
		// items come before it.
		new MenuItem(endedMenu, SWT.SEPARATOR);	
		
		boolean isMainWindow=!floatTab;
		
		if (isMainWindow) {//浮动窗口不显示移除、清空按钮
			addItem(endedMenu, Messages.dialog_remove);
		}
		if (isMainWindow && canFilter) {//浮动窗口不显示过滤按钮
			addItem(endedMenu, Messages.dialog_filter);
		}
		if (isMainWindow) {
			addItem(endedMenu, Messages.dialog_clear);
		}else{
			// The floating tab swaps the clear-list item for a close-dialog item that reloads the
			// recent-contact list.
			addItem(endedMenu, Messages.dialog_closedialog);
		}
		
		if(isMainWindow){
			addOfflineItem(endedMenu);//查看其他在线客服
			addTimeItem(endedMenu);//来访计时
		}
		else{
			addFloatTabItems(endedMenu);
		}
		
		parent.setMenu(endedMenu);
	}
	
	
	/**
	 * 等待
	 */
	private void showWaitingMenu(boolean floatTab) {
		// The waiting menu is stored in the `refuseMenu` field.
		if (refuseMenu != null && !refuseMenu.isDisposed()) {
			refuseMenu.dispose();
		}
		if (refuseMenu == null || refuseMenu.isDisposed()) {
			refuseMenu = new Menu(parent);
		}
		addItem(refuseMenu,  Messages.dialog_receive);
		// `dialogForm` must be non-null on this path. The refuse item appears only for account
		// types 3 and 4.
		Integer accountType = dialogForm.getAccountType();
		if (NumberUtils.isEqualsInt(accountType, 3) || NumberUtils.isEqualsInt(accountType, 4)) {
			addItem(refuseMenu, Messages.dialog_refuse);
		}
		addItem(refuseMenu, Messages.dialog_cardset);

		if (showClassify) {
			addItem(refuseMenu, Messages.dialog_classif);//客户分类
		}
		
		if (canFilter) {
			addItem(refuseMenu, Messages.dialog_filter);
		}
		// When the micro-list flag is set, shield and retain are omitted; retain is also omitted
		// for visitors the controller classes as mini-program visitors.
		if (!KSKey.ISMICROLIST) {
			if (canShield) {
				addItem(refuseMenu, Messages.dialog_shield);
			}
			
			if (!ctrl.isMiniProgramVisitor(dialogForm)) {
				addItem(refuseMenu, Messages.micro_yearn);
			}
		
		}
		
		if(!floatTab){
			addOfflineItem(refuseMenu);//在线客服可见
			addTimeItem(refuseMenu);//来访计时
			addItem(refuseMenu, Messages.dialog_clear);//清空列表
		}
		
		parent.setMenu(refuseMenu);
	}
	
	
	/**
	 * 排队
	 */
	private void showQueuedMenu() {
		// The queued menu covers dialogs held by another agent. It has no floating-tab variant and
		// offers forced transfer instead of accept or receive.
		if (queuedMenu != null && !queuedMenu.isDisposed()) {
			queuedMenu.dispose();
		}
		if (queuedMenu == null || queuedMenu.isDisposed()) {
			queuedMenu = new Menu(parent);
		}

		addItem(queuedMenu, Messages.dialog_cardset);

		if (showClassify) {
			addItem(queuedMenu, Messages.dialog_classif);//客户分类
		}
		addItem(queuedMenu, Messages.micro_qtransfer);

		if (!KSKey.ISMICROLIST) {
			if (canShield) {
				addItem(queuedMenu, Messages.dialog_shield);
			}
		
		}

		parent.setMenu(queuedMenu);
	}
	
	/**
	 * 离开
	 */
	private void showLeaveMenu(boolean floatTab) {
		// The leave menu is stored in the `visitorMenu` field.
		if (visitorMenu != null && !visitorMenu.isDisposed()) {
			visitorMenu.dispose();
		}
		if (visitorMenu == null || visitorMenu.isDisposed()) {
			visitorMenu = new Menu(parent);
		}
		
		addItem(visitorMenu, Messages.dialog_cardset);
		
		if (showClassify) {
			addItem(visitorMenu, Messages.dialog_classif);//客户分类
		}
		
		// The form is dereferenced here, so this path needs a non-null `dialogForm`. Account type
		// 3 never gets the proactive-dialog item.
		if(!NumberUtils.isEqualsInt(dialogForm.getAccountType(), 3)){
			if(floatTab){
				addItem(visitorMenu, Messages.micro_dialog);
			}else{
				if(dialogForm!=null && ctrl.localMemoryService.hasCust(dialogForm.getAccountId())){
					addItem(visitorMenu, Messages.micro_dialog);
				}
			}
		}
		
		if (!KSKey.ISMICROLIST) {
			if (canShield) {
				addItem(visitorMenu, Messages.dialog_shield);
			}
		}
		
		new MenuItem(visitorMenu, SWT.SEPARATOR);	
		
		if (!floatTab) {//浮动窗口不显示移除、清空按钮
			addItem(visitorMenu, Messages.dialog_remove);
		}
		if (!floatTab && canFilter) {//浮动窗口不显示过滤按钮
			addItem(visitorMenu, Messages.dialog_filter);
		}
		if (!floatTab) {
			addItem(visitorMenu, Messages.dialog_clear);
		}else{
			addItem(visitorMenu, Messages.dialog_closedialog);
		}
		
		if(!floatTab){
			addOfflineItem(visitorMenu);//在线客服可见
			addTimeItem(visitorMenu);//来访计时
		}
		else{
			addFloatTabItems(visitorMenu);
		}
		
		parent.setMenu(visitorMenu);
	}
	
	/**
	 * 过滤
	 */
	private void showFilterMenu(boolean floatTab) {
		// The filter menu reads no form fields, which lets `showMenu` use it for a null form. In a
		// floating tab without the filter privilege it is installed with no items.
		if (filterMenu != null && !filterMenu.isDisposed()) {
			filterMenu.dispose();
		}
		if (filterMenu == null || filterMenu.isDisposed()) {
			filterMenu = new Menu(parent);
		}
		if (canFilter) {
			addItem(filterMenu, Messages.dialog_filter);
		}
		if (!floatTab) {
			addOfflineItem(filterMenu);//在线客服可见
			addItem(filterMenu, Messages.dialog_clear);
			addFloatTabItems(filterMenu);
		}
		parent.setMenu(filterMenu);
	}
	
	/**
	 * 默认 进行中
	 */
	private void showDefaultMenu(boolean floatTab) {
		if (defaultMenu != null && !defaultMenu.isDisposed()) {
			defaultMenu.dispose();
		}
		if (defaultMenu == null || defaultMenu.isDisposed()) {
			defaultMenu = new Menu(parent);
		}
		// End dialog is added only when this agent is the current owner; transfer follows the same
		// rule as in the transfer menu.
		Integer curCusId = dialogForm.getCurCusId();
		if((canTransfer || NumberUtils.isEqualsInt(curCusId, ctrl.getCsId())) &&(!ctrl.isUserType(curCusId) || ctrl.localMemoryService.hasPrivilege(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name()))){
			addItem(defaultMenu, Messages.micro_transfer);
		}
		
		
		addItem(defaultMenu, Messages.dialog_cardset);
		if (showClassify) {
			addItem(defaultMenu, Messages.dialog_classif);//客户分类
		}
		if(canShield){
			addItem(defaultMenu, Messages.dialog_shield);
		}
		
		if (NumberUtils.isEqualsInt(curCusId, ctrl.getCsId())) {
			addItem(defaultMenu, Messages.dialog_end);
		}
		
		new MenuItem(defaultMenu, SWT.SEPARATOR);	
		
		if (!floatTab && canFilter) {//浮动窗口不显示过滤按钮
			addItem(defaultMenu, Messages.dialog_filter);
		}
		if (!floatTab) {
			addItem(defaultMenu, Messages.dialog_clear);
		}else{
			addItem(defaultMenu, Messages.dialog_closedialog);
		}
		
		if(!floatTab){
			addOfflineItem(defaultMenu);//在线客服可见
			addTimeItem(defaultMenu);//来访计时
		}
		else{
			addFloatTabItems(defaultMenu);
		}

		parent.setMenu(defaultMenu);
	}
	
	@SuppressWarnings("unused")
	private void addFloatTabItems(Menu menu) {

	}
	
	/**
	 * The label shows the opposite of the stored setting. When offline colleagues are currently
	 * shown, the item is labelled hide, and clicking it calls `setShowOffline(false)`, and the
	 * reverse.
	 */
	private void addOfflineItem(Menu menu) {
		if (MySetupDao.newInstance().getOfflineColleague()) {
			addItem(menu, Messages.dialog_hideoffline);//在线客服可见
		} else {
			addItem(menu, Messages.dialog_showoffline);
		}
	}
	
	/**
	 * Follows the same toggle pattern: a true departure-time setting shows the leave-time item,
	 * whose click calls `setVisitingTime(false)`, and the visiting-time item calls it with true.
	 */
	private void addTimeItem(Menu menu) {
		if (MySetupDao.newInstance().getDepartureTime()) {
			addItem(menu, Messages.dialog_leavetime);//离开时间
		} else {
			addItem(menu, Messages.dialog_visitingtime);//来访时间
		}
	}
	
	private MenuItem addItem(Menu parent,String text) {
		return addStyledItem(parent,text,SWT.PUSH);
	}
	/**
	 * The label is both the visible text and the data stored under `KS.NAME`. The listener
	 * compares `getText()` against message constants, so items with equal text run the same
	 * branch, and each message constant must stay distinct.
	 */
	private MenuItem addStyledItem(Menu parent,String text,int style) {
		MenuItem menuitem = new MenuItem(parent, style);
		menuitem.setText(text);
		menuitem.setData(KS.NAME, text);
		menuitem.addSelectionListener(getSelectionListener());
		return menuitem;
	}
	
	/**
	 * The listener is created once and shared. Because it reads the `dialogForm` field at click
	 * time, a click always acts on the form from the latest show call.
	 */
	private SelectionAdapter getSelectionListener() {
		if (selectionListener == null) {
			selectionListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MenuItem menuitem = (MenuItem) e.widget;
					String name = menuitem.getText();
					Object userData = null;
					// Opens the transfer dialog for the current form, then records a statistics
					// event with count "1".
					if (Messages.micro_transfer.equals(name)) {
						//转接
						new KSMicroTransfer(parent.getShell(),dialogForm).open();
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MULTITAP_WRIGHTKEY.name(), PCBuryDotKeys.MULTITAP_WRIGHTKEY.label(), "1");
					} 
					else if(Messages.dialog_receive.equals(name)){
						//接受对话
						List<WxVisitorWaitingForm> modifyList = new ArrayList<WxVisitorWaitingForm>();
						WxVisitorWaitingForm bvForm = new WxVisitorWaitingForm();
						bvForm.setLastRecId(dialogForm.getLastRecId());
						bvForm.setWxId(dialogForm.getWxId());
						bvForm.setCurCusId(dialogForm.getCurCusId());
						bvForm.setAccountType(dialogForm.getAccountType());
						modifyList.add(bvForm);
						ctrl.insertWaitingVisitors(modifyList, new KsCommCommandImpl((Shell)parent.getShell()){
							@Override
							public void execute(Object obj) {}
						});
						
					} 
					else if(Messages.micro_qtransfer.equals(name)){
						//强制转接
						Integer csId = dialogForm.getCurCusId();
						String customerNickName = ctrl.getCustomerNickName(csId);
						String message = KSUtil.getPromptingString(Messages.micro_isForce, customerNickName);
						KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), message);
						dialog.open();
						if(dialog.isConfirmed()){
							ctrl.transDialog(ctrl.myInfo(), dialogForm, "", true, new KsCommCommandImpl((Shell)parent.getShell()){
								@Override
								public void execute(Object obj){
									KSPromptDialog.showPrompt(parent.getShell(), Messages.ok_dialog_tran, false);
								}
							});
						}
						
					}
					else if(Messages.dialog_end.equals(name)){
						// Ends the dialog only after the user confirms, and records the statistics
						// event only in that case.
						if (dialogForm != null) {
							KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.micro_closetip);
							dialog.open();
							if(dialog.isConfirmed()){
								ctrl.endMicroDialog(dialogForm);//主动关闭对话
								PrintInfoUtil.print("关闭对话");
								LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_WLOVER.name(), PCBuryDotKeys.DIALOGUE_WLOVER.label(), "1");
							}
						}
					}else if(Messages.micro_dialog.equals(name)){//主动对话
						if (dialogForm != null) {
							// Looks the visitor up in local storage by its base visitor id. A
							// stored status of 1, 2 or 4 shows a three-second error tip and
							// returns without sending anything.
							WxVisitorDialogForm myBaseVD = ((KSMicroCtrl)ctrl).localMicroIml.findVisitorByWxId(dialogForm.getBaseVisitorId());	
							if(myBaseVD != null ) {
								Integer curStatus = myBaseVD.getBaseCurStatus();
								if ( NumberUtils.isEqualsInt(curStatus, 4) || NumberUtils.isEqualsInt(curStatus, 2) || NumberUtils.isEqualsInt(curStatus, 1)) {
									SWTUtil.show3SecondErrorTip(MainCtrl.getInstance().getMainShell().getKsMessage(), "该访客正在与其他客服对话，暂不能发起对话");						
									return;
								}
							}						
							// The controller decides whether the visitor can still be contacted;
							// if not, the timed error tip is shown instead of sending.
							if(ctrl.canReplyVisitor(dialogForm)){
								ctrl.sendMicroDialog(dialogForm);
							}else{
								SWTUtil.show3SecondErrorTip(MainCtrl.getInstance().getMainShell().getKsMessage(), "此访客超过48小时未沟通，无法主动发起对话");						
							}		
						}
					}
					
					else if(Messages.micro_ldialog2.equals(name)){//离线对话
						ctrl.sendMicroDialog(dialogForm);
					}
					
					else if (Messages.dialog_shield.equals(name)) {//添加黑名单
						// Under the micro-list flag a blacklist dialog opens; otherwise the shared
						// shield window opens with the visitor's base id, base record id and an
						// account-type string derived by `MainCtrl`.
						PrintInfoUtil.print(" 添加黑名单 ");
						if(KSKey.ISMICROLIST)
						{
							KSMicromAddBlack  mirco= new KSMicromAddBlack(parent.getShell(),ctrl,dialogForm); 
							mirco.open();
						}else{
							String baseVisitorId = dialogForm.getBaseVisitorId();
							Long lastRecId = dialogForm.getBaseRecId();
							String type = MainCtrl.getInstance().getAccoutnTypeStr(dialogForm);
							MainCtrl.getInstance().getShieldVisitorCtrl().openShieldVisitorWindow(parent.getShell(), baseVisitorId, null, null, lastRecId, false, type);
						}
					} 
					else if (Messages.dialog_shield.equals(name)) {//屏蔽
						if(KSKey.ISMICROLIST)
						{
							KSMicromAddBlack  mirco= new KSMicromAddBlack(parent.getShell(),ctrl,dialogForm); 
							mirco.open();
						}else{
							String baseVisitorId = dialogForm.getBaseVisitorId();
							Long lastRecId = dialogForm.getBaseRecId();
							MainCtrl.getInstance().getShieldVisitorCtrl().openShieldVisitorWindow(parent.getShell(), baseVisitorId, null, null, lastRecId, false, "weixin");
							
						}
					} 
					else if (Messages.micro_yearn.equals(name)) {//挽留
						((KSMicroCtrl)ctrl).localMicroIml.addVisitor(dialogForm);
						String wxId=dialogForm.getWxId();
						
						ctrl.retainVisitor(wxId);
						
					} 
					else if (Messages.dialog_accepttran.equals(name)) {//接受转接
						ctrl.acceptTransferredDialog(dialogForm);
					} else if (Messages.dialog_refusetran.equals(name)) {//拒绝转接
						ctrl.sendMicroDialogCommand(423, dialogForm);
					} else if (Messages.dialog_hideoffline.equals(name)) {//在线客服可见
						// Both offline toggles change the dialog-list setting and record a
						// separate statistics event for each direction.
						MainCtrl.getInstance().getDialogListCtrl().setShowOffline(false);
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_HIDELEAVE.name(), PCBuryDotKeys.DIALOGUE_HIDELEAVE.label(), "1");
					} else if (Messages.dialog_showoffline.equals(name)) {
						MainCtrl.getInstance().getDialogListCtrl().setShowOffline(true);
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_SHOWLEAVE.name(), PCBuryDotKeys.DIALOGUE_SHOWLEAVE.label(), "1");
					} else if (Messages.dialog_filter.equals(name)) {//过滤
						MainCtrl.getInstance().getDialogListCtrl().doFilter();
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_FILTER.name(), PCBuryDotKeys.DIALOGUE_FILTER.label(), "1");
					} else if ((Messages.dialog_clear).equals(name)) {
						// Clearing asks for confirmation first. After purging the list, a form
						// whose base status is 6 also has the visitor card reset by passing nulls
						// to the shortcut controller.
						KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.system_alert_message, KSUtil.getPromptingString(Messages.base_confirm, Messages.dl_visitor_leave_clear));
						dialog.open();
						if(dialog.isConfirmed()){
							MainCtrl controller = MainCtrl.getInstance();
							KSDialogList dialogList = controller.getMainShell().getKsDialogList();
							dialogList.purgeVisitorList();
							//负责清空“离开”的详情
							ShortcutCtrl shortcutCtrl = controller.getShortcutCtrl();
							if(dialogForm!= null && NumberUtils.isEqualsInt(dialogForm.getBaseCurStatus(), 6)){
								shortcutCtrl.showVisitorCard((BaseVisitorInfoForm)null, (String)null, (Long)null, "KSMicroMenu");
							}
							LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_REMOVELEAVE.name(), PCBuryDotKeys.DIALOGUE_REMOVELEAVE.label(), "1");
						}
					} else if ((Messages.dialog_closedialog).equals(name)) {
						// Confirmed closing does not remove a single entry; it reloads the whole
						// recent-contact list.
						KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.system_alert_message, KSUtil.getPromptingString(Messages.base_confirm, Messages.dialog_closedialog));
						dialog.open();
						if(dialog.isConfirmed()){
							MainCtrl controller = MainCtrl.getInstance();
							KSDialogList dialogList = controller.getMainShell().getKsDialogList();
							KSRecentContact recentContact = dialogList.getRecentContact();
							recentContact.reloadVisitors(KSRecentContact.class);
						}
					} 
					else if (Messages.dialog_exceed.equals(name)
							||  Messages.dialog_within.equals(name)) {//过滤的暂时用自定义
						//自定义
						KSDialogList dialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();
						KSRecentContact recentContact = dialogList.getRecentContact();
						recentContact.onFilterChanged(String.valueOf(name));
						dialogList.refreshCurrentView();
						
					} 
					else if (Messages.dialog_cardset.equals(name)) {//查看资料
						// Three paths, in order: mini-program visitors open the visitor card
						// through the dialog-list controller, the micro-list flag opens the edit
						// window, and anything else opens the datum shell. Only the last path
						// checks for a null form, so the first two need a non-null `dialogForm`.
						if(ctrl.isMiniProgramVisitor(dialogForm)){
							MainCtrl.getInstance().getDialogListCtrl().showVisitorCard(dialogForm.getBaseRecId(),dialogForm);
						}else if(KSKey.ISMICROLIST){// 会话列表：编辑资料窗口
							ctrl.showEditDatum(dialogForm.getWxId(), dialogForm.getBaseRecId(), parent);
						}else{
							if (dialogForm != null) {
							KSMicroDatumShell.openDatumShell(parent.getShell(), dialogForm.getWxId(), dialogForm.getBaseRecId());
						    }
						}
					} 
							
					else if (Messages.dialog_classif.equals(name)) {//分类
						MainCtrl.getInstance().getMessageCtrl().openDialogueClassify(parent.getShell(), dialogForm);
					}
					else if (Messages.dialog_remove.equals(name)) {//移除
						// Needs a non-null base record id, because of `longValue`, and a parent
						// shell of type `KSVerShell`, or the cast throws. The entry is removed
						// from the on-screen list and from local storage by the same record id.
						KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.system_alert_message, KSUtil.getPromptingString(Messages.base_confirm, Messages.dialog_remove));
						dialog.open();
						if(dialog.isConfirmed()){
							Long baseRecId = dialogForm.getBaseRecId();
							KSVerShell parentShell = (KSVerShell) parent.getShell();
							KSDialogList dialogList = parentShell.getKsDialogList();
							dialogList.removeVisitorLocal(baseRecId.longValue(), true);
							((KSMicroCtrl)ctrl).localMicroIml.findAndRemoveVisitor("",baseRecId,true);
							LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_REMOVE.name(), PCBuryDotKeys.DIALOGUE_REMOVE.label(), "1");
						}
					} 
					else if (Messages.dialog_showomsg.equals(name)) {
						try {
							// Saves the recent-list mode before rebuilding the recent contacts
							// from all visitors and the recent-visitor ids. The local `ctrl` hides
							// the field within this block. Any failure is logged and the menu
							// action simply ends.
							MySetupDao.newInstance().updateConfigValue(PcConstant.RECENTSTATUS, PcConstant.RECENTKEY.VISITRNUM.name());
							MainCtrl controller = MainCtrl.getInstance();
							DialogListCtrl ctrl = controller.getDialogListCtrl();
							KSDialogList dialogList = controller.getMainShell().getKsDialogList();
							KSRecentContact recentContact = dialogList.getRecentContact();
							if(recentContact != null){
								List listWxId = SystemFrame.getInstance().getRecentVisitors();
								recentContact.initVisitors(ctrl.getAllVisitors(),listWxId, dialogList.getCurrentView());
							}
						} catch (Exception e1) {
							PrintInfoUtil.print("显示发消息访客 ", e1);
						}

					}
					else if (Messages.dialog_leavetime.equals(name)) {//离开时间
						MainCtrl.getInstance().getDialogListCtrl().setVisitingTime(false);
					} else if (Messages.dialog_visitingtime.equals(name)) {//来访时间
						MainCtrl.getInstance().getDialogListCtrl().setVisitingTime(true);
					} else if (Messages.dialog_refuse.equals(name)) {
						// Refusing reuses the end-dialog call after its own confirmation message,
						// with no statistics event.
						KSConfirmDialog dialog = new KSConfirmDialog(parent.getShell(), Messages.dialog_refuse_alter);
						dialog.open();
						if(dialog.isConfirmed()){
							ctrl.endMicroDialog(dialogForm);
						}
					}
				}
			};
		}
		return selectionListener;
	}
}
