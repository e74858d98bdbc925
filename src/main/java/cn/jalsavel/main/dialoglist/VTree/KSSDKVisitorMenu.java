/*
 * Builds the right-click menu for one SDK visitor row in the dialog list, choosing among six
 * layouts by the visitor's status and attaching it to the parent composite. The constructor reads
 * privilege and increment-service flags once. Each build method combines those cached flags with
 * the row's current customer-service id and a second-level flag to decide which items appear.
 * Every item is a push item sharing one lazily created listener, which dispatches on the clicked
 * item's text, so labels double as command keys. showMenuForStatus must run before any click,
 * because the listener acts on the visitorForm it stores.
 */
package cn.jalsavel.main.dialoglist.VTree;

import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.micro.KSMicroTransfer;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class KSSDKVisitorMenu {

	private Composite parentComposite;

	private KSSDKCtrl controller;

	private SdkTdVisitorInfoForm visitorForm;

	private Menu chatMenu;// 处于新建状态

	private Menu queueMenu;// 处于排队状态

	private Menu acceptMenu;// 处于待接入状态

	private Menu cardMenu;// 已接入

	private Menu transferMenu;// 转接状态

	private Menu filterMenu;// 过滤状态

	private boolean showShield;// 是否显示屏蔽菜单

	private boolean showFilter;// 是否显示过滤菜单

	private String shieldLabel;// 屏蔽菜单文字，随增值服务变化

	private boolean canTransfer;// 转接权限，需同时拥有权限和增值服务

	private boolean canEnd;// 拥有 结束对话弹窗权限

	/**
	 * The flags are read only here and stored in fields, so every menu built by this instance uses
	 * the permissions as they stood at construction time.
	 */
	public KSSDKVisitorMenu(Composite parentComposite) {
		this.parentComposite = parentComposite;
		controller = KSSDKCtrl.getInstance();
		canTransfer = controller.localMemoryService.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name()) 
		               && controller.localMemoryService.hasIncrementService(IncrementServices.AF_OC_TRANSFERDIA.name());
		showShield = controller.localMemoryService.hasPrivilege(Privileges.RE_SHIELDVI.toString());
		showFilter = controller.localMemoryService.hasPrivilege(Privileges.RE_VIFILTER.toString());
		// Both possible labels have their own branch in the listener, and the two branches run the
		// same shield steps, so either label works.
		if(controller.localMemoryService.hasIncrementService(IncrementServices.AF_WEB2016.name())) shieldLabel = Messages.shield_blacklist;
		else shieldLabel = Messages.dialog_shield;
		canEnd = controller.localMemoryService.hasPrivilege(Privileges.RE_ENDDIA.name());
	}

	/**
	 * A null form returns at once and leaves whatever menu is already attached. A null status
	 * first falls back to the form's own base status and then to 6. For example, with status null
	 * and a form status of 5, the card menu is built. The dialogListGradeTwo flag is inverted into
	 * isLeader by each builder.
	 */
	public void showMenuForStatus(SdkTdVisitorInfoForm dlList, Integer status, boolean dialogListGradeTwo) {
		if (dlList == null)
			return;
		// Stored before building because the builders read the current customer-service id from it
		// and the shared listener acts on it later.
		visitorForm = dlList;
		if (status == null) {
			status = visitorForm.getBaseCurStatus();
		}
		if (status == null) {
			status = 6;// queue
		}
		switch (status) {
		case 0:
			buildFilterMenu(dialogListGradeTwo);
			break;
		case 1:
			buildChatMenu(dialogListGradeTwo);
			break;
		case 2:
			buildTransferMenu(dialogListGradeTwo);
			break;
		case 4:
			buildAcceptMenu(dialogListGradeTwo);
			break;
		case 6:
			buildQueueMenu(dialogListGradeTwo);
			break;
		case 5:
			buildCardMenu(dialogListGradeTwo);
			break;
		default:
			// Any other code, such as 3, detaches the menu so that a menu left over from a
			// previous row cannot open.
			parentComposite.setMenu(null);

		}
	}

	/**
	 * 转接状态
	 */
	private void buildTransferMenu(boolean dialogListGradeTwo) {
		// The previous menu is disposed and a fresh one is built on every call, so the toggle
		// labels and the transfer item reflect the current settings and the current row.
		if (transferMenu != null && !transferMenu.isDisposed())
			transferMenu.dispose();
		if (transferMenu != null && !transferMenu.isDisposed())
			return;

		transferMenu = new Menu(parentComposite);
		// Leader-level lists get clear-list and the offline and time toggles. Second-level lists
		// get close-dialog in place of clear-list.
		boolean isLeader = !dialogListGradeTwo;

		Integer curCsId = visitorForm.getBaseCurCsId();
		// Accept and refuse transfer appear only when this user is the row's current customer
		// service and the list is first level.
		if (NumberUtils.isEqualsInt(curCsId, controller.getMyCustomerId())) {
			if (isLeader) {
				addItem(transferMenu, Messages.dialog_accepttran);
			}
			if (isLeader) {
				addItem(transferMenu, Messages.dialog_refusetran);
			}
		}
		//转接机器人时，只用看是否拥有转接机客对话权限即可。
		if ((canTransfer || NumberUtils.isEqualsInt(curCsId, controller.getMyCustomerId()))
				 && (!controller.isUserType(curCsId) || controller.localMemoryService.hasPrivilege(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name()))) {
			//【自己接入或者拥有转接其他客服权限】&&【接入客服不是机器人或者拥有转接机器人的权限】
			addItem(transferMenu, Messages.micro_transfer);
		}
		// Card settings and classification are added unconditionally in every menu except the
		// filter menu.
		addItem(transferMenu, Messages.dialog_cardset);
		addItem(transferMenu, Messages.dialog_classif);
		new MenuItem(transferMenu, SWT.SEPARATOR);
		if (showShield) {
			addItem(transferMenu, shieldLabel);
		}
		if (showFilter && isLeader) {
			addItem(transferMenu, Messages.dialog_filter);
		}
		if (isLeader) {
			addItem(transferMenu, Messages.dialog_clear);
		} else {
			addItem(transferMenu, Messages.dialog_closedialog);
		}

		if (isLeader) {
			addOfflineToggle(transferMenu);
			addTimeToggle(transferMenu);
		}
		parentComposite.setMenu(transferMenu);
	}

	/**
	 * 已接入
	 */
	private void buildCardMenu(boolean dialogListGradeTwo) {
		// Remove is added for leader-level lists only, below the separator.
		if (cardMenu != null && !cardMenu.isDisposed())
			cardMenu.dispose();
		if (cardMenu != null && !cardMenu.isDisposed())
			return;

		cardMenu = new Menu(parentComposite);
		addItem(cardMenu, Messages.dialog_cardset);
		addItem(cardMenu, Messages.dialog_classif);
		if (showShield)
			addItem(cardMenu, shieldLabel);
		new MenuItem(cardMenu, SWT.SEPARATOR);
		boolean isLeader = !dialogListGradeTwo;
		if (isLeader)
			addItem(cardMenu, Messages.dialog_remove);

		if (isLeader && showFilter) {
			addItem(cardMenu, Messages.dialog_filter);
		}
		if (isLeader) {
			addItem(cardMenu, Messages.dialog_clear);
		} else {
			addItem(cardMenu, Messages.dialog_closedialog);
		}

		if (isLeader) {
			addOfflineToggle(cardMenu);
			addTimeToggle(cardMenu);
		}
		parentComposite.setMenu(cardMenu);
	}

	/**
	 * 待接入
	 */
	private void buildAcceptMenu(boolean dialogListGradeTwo) {
		// Unlike the other menus, filter appears here whatever the list level, and no separator is
		// added.
		if (acceptMenu != null && !acceptMenu.isDisposed())
			acceptMenu.dispose();
		if (acceptMenu != null && !acceptMenu.isDisposed())
			return;

		acceptMenu = new Menu(parentComposite);
		addItem(acceptMenu, Messages.dialog_accept);
		addItem(acceptMenu, Messages.dialog_cardset);
		addItem(acceptMenu, Messages.dialog_classif);
		if (showFilter)
			addItem(acceptMenu, Messages.dialog_filter);
		if (showShield)
			addItem(acceptMenu, shieldLabel);

		boolean isLeader = !dialogListGradeTwo;
		if (isLeader) {
			addItem(acceptMenu, Messages.dialog_clear);
		} else {
			addItem(acceptMenu, Messages.dialog_closedialog);
		}
		if (isLeader) {
			addOfflineToggle(acceptMenu);
			addTimeToggle(acceptMenu);
		}
		parentComposite.setMenu(acceptMenu);
	}

	/**
	 * 排队中
	 */
	private void buildQueueMenu(boolean dialogListGradeTwo) {

		// The queue menu has the same items, in the same order, as the card menu.
		if (queueMenu != null && !queueMenu.isDisposed())
			queueMenu.dispose();
		if (queueMenu != null && !queueMenu.isDisposed())
			return;

		queueMenu = new Menu(parentComposite);
		addItem(queueMenu, Messages.dialog_cardset);
		addItem(queueMenu, Messages.dialog_classif);
		if (showShield)
			addItem(queueMenu, shieldLabel);
		new MenuItem(queueMenu, SWT.SEPARATOR);
		boolean isLeader = !dialogListGradeTwo;
		if (isLeader)
			addItem(queueMenu, Messages.dialog_remove);
		if (isLeader && showFilter) {
			addItem(queueMenu, Messages.dialog_filter);
		}
		if (isLeader) {
			addItem(queueMenu, Messages.dialog_clear);
		} else {
			addItem(queueMenu, Messages.dialog_closedialog);
		}
		if (isLeader) {
			addOfflineToggle(queueMenu);
			addTimeToggle(queueMenu);
		}

		parentComposite.setMenu(queueMenu);
	}

	/**
	 * 过滤
	 */
	private void buildFilterMenu(boolean dialogListGradeTwo) {
		// This menu carries at most the filter item. When showFilter is false it is attached with
		// no items.
		if (filterMenu != null && !filterMenu.isDisposed())
			filterMenu.dispose();
		if (filterMenu != null && !filterMenu.isDisposed())
			return;

		filterMenu = new Menu(parentComposite);
		boolean isLeader = !dialogListGradeTwo;
		if (showFilter)
			addItem(filterMenu, Messages.dialog_filter);
		if (!isLeader)
			addSeparator(cardMenu);
		parentComposite.setMenu(filterMenu);
	}

	/**
	 * 新建状态
	 */
	private void buildChatMenu(boolean dialogListGradeTwo) {
		if (chatMenu != null && !chatMenu.isDisposed())
			chatMenu.dispose();
		if (chatMenu != null && !chatMenu.isDisposed())
			return;

		chatMenu = new Menu(parentComposite);
		Integer curCsId = visitorForm.getBaseCurCsId();
		// This is the same transfer rule as in the transfer menu: the user is the current customer
		// service or may transfer, and the target is not of the checked user type unless robot
		// transfer is allowed.
		if ((canTransfer || NumberUtils.isEqualsInt(curCsId, controller.getMyCustomerId()))
				 && (!controller.isUserType(curCsId) || controller.localMemoryService.hasPrivilege(Privileges.RE_TRANSFER_ROBOT_DIALOGUE.name())))
			addItem(chatMenu, Messages.micro_transfer);
		addItem(chatMenu, Messages.dialog_cardset);
		addItem(chatMenu, Messages.dialog_classif);
		boolean isLeader = !dialogListGradeTwo;
		if (showShield)
			addItem(chatMenu, shieldLabel);
		// End dialog requires both that the row belongs to this user and the end-dialog privilege.
		if (NumberUtils.isEqualsInt(curCsId, controller.getMyCustomerId()) && canEnd)
			addItem(chatMenu, Messages.dialog_end);
		new MenuItem(chatMenu, SWT.SEPARATOR);
		if (isLeader && showFilter) {
			addItem(chatMenu, Messages.dialog_filter);
		}
		if (isLeader) {
			addItem(chatMenu, Messages.dialog_clear);
		} else {
			addItem(chatMenu, Messages.dialog_closedialog);
		}
		if (isLeader) {
			addOfflineToggle(chatMenu);
			addTimeToggle(chatMenu);
		}
		parentComposite.setMenu(chatMenu);
	}

	private void addSeparator(Menu parent) {
	}

	/**
	 * The setting is read fresh from MySetupDao on each build, so the label shows the opposite
	 * action. When offline colleagues are currently shown, the item offers hide, and the listener
	 * then calls setShowOffline(false).
	 */
	private void addOfflineToggle(Menu parentMenu) {
		if (MySetupDao.newInstance().getOfflineColleague()) {
			addItem(parentMenu, Messages.dialog_hideoffline);
		} else {
			addItem(parentMenu, Messages.dialog_showoffline);
		}
	}

	/**
	 * This works the same way as the offline toggle. The leave-time label appears while departure
	 * time is on, and selecting it turns the setting off.
	 */
	private void addTimeToggle(Menu parentMenu) {
		if (MySetupDao.newInstance().getDepartureTime()) {
			addItem(parentMenu, Messages.dialog_leavetime);
		} else {
			addItem(parentMenu, Messages.dialog_visitingtime);
		}
	}

	private MenuItem addItem(Menu parentMenu, String text) {
		return addStyledItem(parentMenu, text, SWT.PUSH);
	}

	/**
	 * The text is also stored under KS.NAME, but the listener compares getText(). Renaming a label
	 * therefore changes which branch a click reaches.
	 */
	private MenuItem addStyledItem(Menu parentMenu, String text, int style) {
		MenuItem item = new MenuItem(parentMenu, style);
		item.setText(text);
		item.setData(KS.NAME, text);
		item.addSelectionListener(getSelectionListener());
		return item;
	}

	/**
	 * One instance serves every item of every menu built here, so the menus stay consistent with
	 * whatever visitorForm is stored when a click arrives.
	 */
	private SelectionAdapter selectionListener;

	private SelectionAdapter getSelectionListener() {
		if (selectionListener == null) {
			selectionListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The branches compare against Messages constants in order, and the first
					// match wins. Two commands sharing the same text would run only the earlier
					// branch.
					final String text = ((MenuItem) e.widget).getText();
					Long recId = null;

					if (Messages.micro_transfer.equals(text)) {
						new KSMicroTransfer(parentComposite.getShell(), visitorForm).open();
						// The statistics event is recorded with a count of "1" right after the
						// transfer window is opened.
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MULTITAP_WRIGHTKEY.name(), PCBuryDotKeys.MULTITAP_WRIGHTKEY.label(), "1");
					} else if (Messages.dialog_accept.equals(text)) {
						if(visitorForm != null){
							controller.endSdkDialog(visitorForm);
						}
					} else if (Messages.dialog_end.equals(text)) {
						if(visitorForm != null){
							// Ending the dialog and its statistics event happen only when the user
							// confirms. Cancelling does nothing.
							KSConfirmDialog confirm = new KSConfirmDialog(parentComposite.getShell(), Messages.micro_closetip);
							confirm.open();
							if (confirm.isConfirmed()) {
								controller.endSdkDialogByVisitor(visitorForm);
								PrintInfoUtil.print("关闭对话");
								LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_WLOVER.name(), PCBuryDotKeys.DIALOGUE_WLOVER.label(), "1");
							}
						}
					} else if (Messages.micro_dialog.equals(text) || Messages.micro_ldialog2.equals(text)) {
						// 右键微讯邻谈
					} else if (Messages.dialog_shield.equals(text)) {
						// 添加黑名单
						PrintInfoUtil.print(" 添加黑名单 ");
						// Visitors whose app id EteSysCtrl recognises get a three-second error
						// tip, and the method returns before the shield window opens. Other
						// visitors open the shield window with the record id and the "sdk" source.
						String visitorId = visitorForm.getBaseVisitorId();
						recId = visitorForm.getBaseRecId();
						String appId = visitorForm.getAppId();
						//添加屏蔽
						if(EteSysCtrl.getInstance().isAppId(appId)){
							SWTUtil.show3SecondErrorTip(MainCtrl.getInstance().getMainShell().getMicroMessage(), "从客户端咨询的访客，暂不能屏蔽。");
							return;
						}
						MainCtrl.getInstance().getShieldVisitorCtrl().openShieldVisitorWindow(parentComposite.getShell(), visitorId, null,null, recId, false,"sdk");
					} else if (Messages.shield_blacklist.equals(text)) {// Web2016			// 添加黑名单
						String visitorId = visitorForm.getBaseVisitorId();
						recId = visitorForm.getBaseRecId();
						String appId = visitorForm.getAppId();
						//添加屏蔽
						if(EteSysCtrl.getInstance().isAppId(appId)){
							SWTUtil.show3SecondErrorTip(MainCtrl.getInstance().getMainShell().getMicroMessage(), "从客户端咨询的访客，暂不能屏蔽。");
							return;
						}
						MainCtrl.getInstance().getShieldVisitorCtrl().openShieldVisitorWindow(parentComposite.getShell(), visitorId, null,null, recId, false,"sdk");
					} else if (Messages.dialog_refuse.equals(text)) {
						if(visitorForm != null){
							// The three transfer-related branches pass different numeric codes,
							// 702, 703 and 704, to the same controller call, and each skips when
							// no form is stored.
							controller.sendSocketMessage(visitorForm, 702);
						}
					} else if (Messages.dialog_accepttran.equals(text)) {
						if(visitorForm != null){
							controller.sendSocketMessage(visitorForm, 703);
						}
					} else if (Messages.dialog_refusetran.equals(text)) {
						if(visitorForm != null){
							controller.sendSocketMessage(visitorForm, 704);
						}
					} else if (Messages.dialog_hideoffline.equals(text)) {
						MainCtrl.getInstance().getDialogListCtrl().setShowOffline(false);
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_HIDELEAVE.name(),
								PCBuryDotKeys.DIALOGUE_HIDELEAVE.label(), "1");
					} else if (Messages.dialog_showoffline.equals(text)) {
						MainCtrl.getInstance().getDialogListCtrl().setShowOffline(true);
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_SHOWLEAVE.name(),
								PCBuryDotKeys.DIALOGUE_SHOWLEAVE.label(), "1");
					} else if (Messages.dialog_filter.equals(text)) {
						MainCtrl.getInstance().getDialogListCtrl().openFilter();
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_FILTER.name(),
								PCBuryDotKeys.DIALOGUE_FILTER.label(), "1");
					} else if (Messages.dialog_clear.equals(text)) {
						// After confirmation the whole visitor list is purged, not just this row.
						KSConfirmDialog confirm = new KSConfirmDialog(parentComposite.getShell(), Messages.system_alert_message,
								KSUtil.getPromptingString(Messages.base_confirm,Messages.dl_visitor_leave_clear));
						confirm.open();
						if (confirm.isConfirmed()) {
							MainCtrl mainCtrl = MainCtrl.getInstance();
							mainCtrl.getMainShell().getKsDialogList().purgeVisitorList();
						    
							ShortcutCtrl shortcutCtrl = mainCtrl.getShortcutCtrl();
							// This check uses the form's own base status, not the status passed to
							// showMenuForStatus. If that status is 6, the shortcut visitor card is
							// reset with null arguments and this class name as the source.
							if(visitorForm != null && NumberUtils.isEqualsInt(visitorForm.getBaseCurStatus(), 6)){
								shortcutCtrl.showVisitorCard((BaseVisitorInfoForm)null, (String)null, (Long)null , "KSSDKVisitorMenu");
							}
							
							LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_REMOVELEAVE.name(),
									PCBuryDotKeys.DIALOGUE_REMOVELEAVE.label(), "1");
						} 
					} else if (Messages.dialog_closedialog.equals(text)) {
						// After confirmation the recent-contact window is opened through the
						// dialog list.
						KSConfirmDialog confirm = new KSConfirmDialog(parentComposite.getShell(), Messages.system_alert_message,
								KSUtil.getPromptingString(Messages.base_confirm,Messages.dialog_closedialog));
						confirm.open();
						if (confirm.isConfirmed()) {
							MainCtrl.getInstance().getMainShell().getKsDialogList().openWindow(KSRecentContact.class);
						}
					} else if (Messages.dialog_classif.equals(text)) {
						MainCtrl.getInstance().getMessageCtrl().openDialogueClassify(parentComposite.getShell(), visitorForm);
					} else if (Messages.dialog_cardset.equals(text)) {
						if(visitorForm != null){
							MainCtrl.getInstance().getDialogListCtrl().openCardSet(visitorForm.getBaseRecId(), visitorForm);
						}
					} else if (Messages.dialog_remove.equals(text)) {
						// After confirmation the record is removed both from the dialog list view
						// and through the controller's local store. The removal from the local
						// store passes an empty first argument.
						KSConfirmDialog confirm = new KSConfirmDialog(parentComposite.getShell(), Messages.system_alert_message,
								KSUtil.getPromptingString(Messages.base_confirm,Messages.dialog_remove));
						confirm.open();
						if (confirm.isConfirmed()) {
							recId = visitorForm.getBaseRecId();
							// The cast requires the parent composite's shell to be a KSVerShell.
							// Any other shell type throws ClassCastException here.
							KSVerShell mainShellForm = (KSVerShell) parentComposite.getShell();
							mainShellForm.getKsDialogList().removeVisitorLocal(recId, true);
							controller.localMicroIml.findAndRemoveVisitor("", recId, true);
							LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_REMOVE.name(),
									PCBuryDotKeys.DIALOGUE_REMOVE.label(), "1");
						}
					} else if (Messages.dialog_leavetime.equals(text)) {
						// Like the offline toggle, the label chosen at build time already names
						// the opposite action, so each click flips the setting.
						MainCtrl.getInstance().getDialogListCtrl().setShowDepartureTime(false);
					} else if (Messages.dialog_visitingtime.equals(text)) {
						MainCtrl.getInstance().getDialogListCtrl().setShowDepartureTime(true);
					}
				}
			};
		}
		// The same instance is returned on every call after the first, so each item added by
		// addStyledItem shares it.
		return selectionListener;
	}
}
