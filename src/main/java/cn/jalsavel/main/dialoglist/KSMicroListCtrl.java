/*
 * Places incoming visitor records into a tree of visitor groups and handles what happens when a
 * visitor is selected in that tree. updateVisitorNode chooses a group node and builds the tree
 * item. The choice depends on whether the current service id is this agent's own id and on the
 * status code. showVisitorDetail reacts to a selection: it picks panel classes, makes sure the
 * message panel exists, switches it to the visitor, and clears the unread count. The six group
 * nodes come from the constructor or setNodes. The shell, message panel and context menu are
 * fetched on first use and then cached. currentSource remembers which channel tab was last shown
 * so the tab is not switched again needlessly.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSPantListCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.micro.KSMicroDatum;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.micro.KSOrderInvite;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.dao.localImpl.LocalRecentContactImpl;
import cn.jalsavel.dirsir.DirsirHistoryRecrod;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.Micro.KSMicroMenu;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.main.dialoglist.VTree.KSVItem;
import cn.jalsavel.main.message.KSMessageVisitorInfo;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * KS主面板树控制类
 * 
 * 
 */
public class KSMicroListCtrl extends KSPantListCtrl implements ResourceInterface{

	/**
	 * Local visitor store keyed by record id; used to drop, find and timestamp visitor records.
	 */
	public LocalDBMicroImpl localMicroIml = LocalDBMicroImpl.getInstance();

	/**
	 * Shared controller used for sorting, welcome messages, reply cache, icons and channel type
	 * lookups.
	 */
	public KSMicroCtrl microCtrl = KSMicroCtrl.getInstance();
	
	/**
	 * Created on the first right-click over a visitor form. It is set back to null when a click
	 * hits no form, so the next visitor click builds it again on the composite of that moment.
	 */
	private KSMicroMenu microMenu;

	/**
	 * Cached by showVisitorDetail on its first call. clearVisitorMessageCount, getMessagePanelTask
	 * and the weixin branch of switchChannelTabWithFlag read it, so they rely on that call having
	 * happened.
	 */
	private KSVerShell shell;

	/**
	 * Message panel taken from the shell; once it is non-null, later selections only reschedule
	 * the panel task.
	 */
	private KSMicroMessage microMessage;

	/**
	 * One Runnable instance is reused so that timerExec(-1, task) can cancel the copy scheduled
	 * earlier, because SWT matches timers by runnable identity.
	 */
	private Runnable messagePanelTask;

	/**
	 * Holds "online", "weixin" or an empty string, and is compared on each switch to skip
	 * reopening a tab that is already shown.
	 */
	private String currentSource;

	/**
	 * Filled lazily by getMessageCtrl.
	 */
	private MessageCtrl messageCtrl2;

	/**
	 * Nodes are handed to the superclass unchanged.
	 */
	public KSMicroListCtrl(DefaultMutableTreeNode... nodes) {
		super(nodes);
	}

	/**
	 * 设定 访客节点
	 * 
	 * @param nodes
	 */
	public void setNodes(DefaultMutableTreeNode... nodes) {
		// Expects the nodes in this order: monitor, dialog root, robot, cs, queue, offline. A null
		// or empty array leaves the fields as they are, and an array with 1 to 5 entries throws
		// ArrayIndexOutOfBoundsException.
		if (nodes != null && nodes.length > 0) {
			monitorNode = nodes[0];
			dialogRootNode = nodes[1];
			robotNode = nodes[2];
			csNode = nodes[3];
			queueNode = nodes[4];
			offlineNode = nodes[5];
		}
	}

	/**
	 * Convenience form with no origin, no chat record, no hello message and no recent-contact
	 * flag.
	 */
	public DefaultMutableTreeNode updateVisitorNode(final BaseVisitorInfoForm visitorForm) {
		return updateVisitorNode(visitorForm, null, null, false, false);
	}

	/**
	 * 更新访客节点信息和数据
	 */
	public DefaultMutableTreeNode updateVisitorNode(final BaseVisitorInfoForm baseVisitorInfoForm, final String comeFrom, final Long chatRecId, boolean isSendHelloMsg, boolean fromRecentContact) {
		// A null form returns null and skips the display refresh.
		if (baseVisitorInfoForm == null) {
			return null;
		}
		DefaultMutableTreeNode defaultMutableTreeNode = null;
		Integer curCsId = baseVisitorInfoForm.getBaseCurCsId();
		// Item heights: 30 and 25 are used for the agent's own visitors (KItem and KSItem trees),
		// 15 and 12 for monitor, queue and offline items.
		int ROBOT_VISITOR_SIZE = 30;
		int DIALOG_VISITOR_SIZE = 15;
		int DIALOG_TRANSFOR_VISITOR_SIZE = 12;
		int TRANSFOR_VISITOR_SIZE = 25;

		PrintInfoUtil.print("  22 waiting   curCsId: " + baseVisitorInfoForm.getBaseCurCsId() + " recid: " + baseVisitorInfoForm.getBaseRecId() + "  curStatus : " + baseVisitorInfoForm.getBaseCurStatus());
		// A non-null, non-zero service id means the visitor is assigned. For this agent, status 1
		// goes to the dialog root and status 2 to the robot node; any other status builds nothing
		// but still reaches the display refresh with a null node. A visitor assigned to another
		// agent goes to the monitor group.
		if (curCsId != null && curCsId != 0) {
			if (isSelfCustomer(curCsId)) {
				Integer curStatus = baseVisitorInfoForm.getBaseCurStatus();
				if (NumberUtils.isEqualsInt(curStatus, 1)) {
					// 排队

					localMicroIml.removeVisitorInfo(baseVisitorInfoForm.getBaseRecId());

					// For a hidden dialog, the visitor is only added to recent visitors. If it is
					// the chat currently open (chatRecId equals recId), the list selection is
					// cleared. The method then returns null, and refreshVisitorDisplay is not
					// called.
					if (!DialogList18Ctrl.getInstance().shouldHideDialog(baseVisitorInfoForm)) {
						frameUtil.addRecentVisitor(baseVisitorInfoForm);
						Long recId = baseVisitorInfoForm.getBaseRecId();
						// 选择为空
						if (recId != null && NumberUtils.isEqualsLong(chatRecId, recId)) {
							onDialogNodeReady(dialogRootNode);
						}
						return null;
					}

					// The sort call returns the insert position. The item's level or sort index is
					// then read from visitorSortCounts for this record id, which is the map passed
					// into that sort.
					final int index = microCtrl.dialogVisitorSort(dialogRootNode, this.getMessageCtrl().getRecId2(), baseVisitorInfoForm.getBaseRecId(), visitorSortCounts, fromRecentContact);
					if (dialogRootNode instanceof KSItem) {
						defaultMutableTreeNode = createVisitorItemAt((KSItem) dialogRootNode, baseVisitorInfoForm, TRANSFOR_VISITOR_SIZE, index);
						((KSVItem) defaultMutableTreeNode).setLevel(NumberUtils.object2int(visitorSortCounts.get(baseVisitorInfoForm.getBaseRecId())));
					} else if (dialogRootNode instanceof KItem) {
						defaultMutableTreeNode = createDialogItemAt((KItem) dialogRootNode, baseVisitorInfoForm, ROBOT_VISITOR_SIZE, index);
						((KItem) defaultMutableTreeNode).setSortIndex(NumberUtils.object2int(visitorSortCounts.get(baseVisitorInfoForm.getBaseRecId())));
					}

					// Runs after the node exists, so the recent list and the tree both hold the
					// visitor.
					frameUtil.addRecentVisitor(baseVisitorInfoForm);

					// Only schedules a background job; any cached reply is sent about 900 ms
					// later.
					sendWaitingMessage(baseVisitorInfoForm);

					// A welcome message goes out only for non-mini-program visitors of the Wx
					// dialog type, and only when the caller asked for it.
					if (!microCtrl.isMiniProgramVisitor(baseVisitorInfoForm)) {

						if (baseVisitorInfoForm instanceof WxVisitorDialogForm && isSendHelloMsg) {
							microCtrl.sendWelcomeMessage(this, (WxVisitorDialogForm) baseVisitorInfoForm, defaultMutableTreeNode, comeFrom, chatRecId);
						}
					}

					// Final copy so the UI runnables can capture the node.
					final DefaultMutableTreeNode insertNode = defaultMutableTreeNode;
					final Display display = Display.getDefault();
					// On the UI thread the node is inserted at the index at once. The refresh is
					// queued with timerExec 51 ms later, so it runs after the insert even though
					// it is registered first.
					display.asyncExec(new Runnable() {
						@Override
						public void run() {

							display.timerExec(51, new Runnable() {
								@Override
								public void run() {
									refreshVisitorNode(dialogRootNode, baseVisitorInfoForm, insertNode, comeFrom, chatRecId);
								}
							});

							insertNodeDelayed(insertNode, index);
						}

					});

					// Runs on the calling thread, before the queued UI tasks execute.
					localMicroIml.recordEnterTime(baseVisitorInfoForm);
				} else if (NumberUtils.isEqualsInt(curStatus, 2)) {
					// 机器人接待
					if (robotNode instanceof KSItem) {
						// Robot items go in at index 0, and both tree types register a transfer
						// timeout task with the value 425.
						defaultMutableTreeNode = createVisitorItem((KSItem) robotNode, baseVisitorInfoForm, TRANSFOR_VISITOR_SIZE);
						addTransferTimeoutTask(baseVisitorInfoForm, 425);
					} else if (robotNode instanceof KItem) {
						defaultMutableTreeNode = createDialogItem((KItem) robotNode, baseVisitorInfoForm, ROBOT_VISITOR_SIZE);
						addTransferTimeoutTask(baseVisitorInfoForm, 425);
					}
					// Unlike the dialog branch, the refresh is immediate; if robotNode is neither
					// tree type, a null node is passed.
					refreshVisitorNode(robotNode, baseVisitorInfoForm, defaultMutableTreeNode, comeFrom, chatRecId);
				}
			} else {
				// Visitor assigned to another agent: the item is created in the monitor group.
				defaultMutableTreeNode = addMonitorVisitorItem(baseVisitorInfoForm, comeFrom, chatRecId, fromRecentContact);

			}
		}

		else if (DialogList18Ctrl.getInstance().isFilteredVisitor("微访客", baseVisitorInfoForm)) {

			// Unassigned visitors reach here only when they pass the "微访客" filter; statuses 4, 5
			// and 6 map to monitor, queue and offline, and other statuses build nothing.
			Integer curStatus = baseVisitorInfoForm.getBaseCurStatus();
			if (NumberUtils.isEqualsInt(curStatus, 4)) {
				// The cast requires a Wx dialog form; any other form type throws
				// ClassCastException here.
				WxVisitorDialogForm visitorInfoForm = (WxVisitorDialogForm) baseVisitorInfoForm;
				// Non-mini-program visitors whose account is not held in localMemoryService are
				// skipped; mini-program visitors skip that check.
				if (!microCtrl.isMiniProgramVisitor(baseVisitorInfoForm) && !localMemoryService.hasCust(visitorInfoForm.getAccountId())) {
					return null;
				}

				// A record id already in the local store returns null without building a node, so
				// a repeated status-4 update adds no second entry.
				if (localMicroIml.getVisitorInfo(baseVisitorInfoForm.getBaseRecId()) != null) {
					return null;
				}

				if (monitorNode instanceof KSItem) {
					defaultMutableTreeNode = createVisitorItem((KSItem) monitorNode, baseVisitorInfoForm, DIALOG_TRANSFOR_VISITOR_SIZE);
				} else if (monitorNode instanceof KItem) {
					defaultMutableTreeNode = createDialogItem((KItem) monitorNode, baseVisitorInfoForm, DIALOG_VISITOR_SIZE);
				}
				localMicroIml.recordEnterTime(baseVisitorInfoForm);
				refreshVisitorNode(monitorNode, baseVisitorInfoForm, defaultMutableTreeNode, comeFrom, chatRecId);

			}
			else if (NumberUtils.isEqualsInt(curStatus, 5)) {
				// Queue items are inserted at index 0, the top of the group.
				if (queueNode instanceof KSItem) {
					defaultMutableTreeNode = createVisitorItem((KSItem) queueNode, baseVisitorInfoForm, DIALOG_TRANSFOR_VISITOR_SIZE);
				} else if (queueNode instanceof KItem) {
					defaultMutableTreeNode = createDialogItem((KItem) queueNode, baseVisitorInfoForm, DIALOG_VISITOR_SIZE);
				}
				refreshVisitorNode(queueNode, baseVisitorInfoForm, defaultMutableTreeNode, comeFrom, chatRecId);

				localMicroIml.recordEnterTime(baseVisitorInfoForm);
			} else if (NumberUtils.isEqualsInt(curStatus, 6)) {
				// Offline items use a computed insert index instead of 0, and no enter time is
				// recorded for them.
				int index = getVisitorInsertIndex(offlineNode, baseVisitorInfoForm);

				if (offlineNode instanceof KSItem) {
					defaultMutableTreeNode = createVisitorItemAt((KSItem) offlineNode, baseVisitorInfoForm, DIALOG_TRANSFOR_VISITOR_SIZE, index);
				} else if (offlineNode instanceof KItem) {
					defaultMutableTreeNode = createDialogItemAt((KItem) offlineNode, baseVisitorInfoForm, DIALOG_VISITOR_SIZE, index);
				}
				refreshVisitorNode(offlineNode, baseVisitorInfoForm, defaultMutableTreeNode, comeFrom, chatRecId);

			}
		}
		// Every branch that did not return early ends here; the node may be null.
		PrintInfoUtil.print("  44 waiting   curCsId: " + baseVisitorInfoForm.getBaseCurCsId() + " recid: " + baseVisitorInfoForm.getBaseRecId() + "  curStatus : " + baseVisitorInfoForm.getBaseCurStatus() + " item: " + defaultMutableTreeNode);
		// Called even when no node was built.
		refreshVisitorDisplay(baseVisitorInfoForm, defaultMutableTreeNode, comeFrom, chatRecId);
		return defaultMutableTreeNode;
	}
	

	@Override
	public void onDialogNodeReady(DefaultMutableTreeNode defaultMutableTreeNode) {
		// Clears the selection in the list that matches the node type; exceptions are logged and
		// not passed on.
		try {
			if (defaultMutableTreeNode instanceof KSItem) {
				visitorList.setSelection(null);
			} else if (defaultMutableTreeNode instanceof KItem) {
				visitorListThree.setSelection(null);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("setlectionNull", e);
		}
	}

	/**
	 * A null form does nothing.
	 */
	private void sendWaitingMessage(final BaseVisitorInfoForm visitorForm) {
		if(visitorForm == null){
			return;
		}
		// Background job started 900 ms later. It takes the cached reply for this visitor id,
		// sends it, and then 500 ms later, on the UI thread, selects the visitor and adds the
		// reply to the recent-contact record.
		Job job2 = new Job("sendWaiting") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map WaitList = microCtrl.getReplyCache();
					String visitorId = visitorForm.getBaseVisitorId();
					if (WaitList != null) {
						
						final String reply = (String) WaitList.get(visitorId);
						// The entry is removed before the empty check, so the reply is used at
						// most once and an empty entry is cleared as well.
						WaitList.remove(visitorId);
						if(KSUtil.isEmpty(reply)){
							return Status.OK_STATUS;
						}
						// A form that is not a Wx dialog form throws here; the catch below logs
						// it.
						final WxVisitorDialogForm wxVisitor = (WxVisitorDialogForm) visitorForm;
						
						MainCtrl.getInstance().getMessageCtrl().sendWeixinMessage(wxVisitor, reply);

						Job job = new Job("VisitorMessage") {
							protected IStatus run(IProgressMonitor monitor) {
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										KSDialogList visitorMessageListPanel = MainCtrl.getInstance().getMainShell().getKsDialogList();
										if (visitorMessageListPanel != null) {
											visitorMessageListPanel.setSelectedVisitor(wxVisitor.getBaseRecId());

											KSRecentContact recentContactLeftTree = visitorMessageListPanel.getRecentContact();
											
											if(recentContactLeftTree != null){
												// The stored time is shifted by a server offset in
												// seconds. For example, "30" gives now + 30000 ms,
												// and a negative value shifts the time back.
												String differSeconds = myDao.getDifferSeconds();
												Date currDate = new Date(new Date().getTime() + Long.parseLong(differSeconds) * 1000);
												recentContactLeftTree.addDialogRecord(wxVisitor.getBaseRecId(), reply, currDate);
												
											}
										}
									}
								});
								return Status.OK_STATUS;
							}
						};
						// 500 ms delay before the UI update.
						job.schedule(500);

					}
				} catch (Exception e) {
					PrintInfoUtil.print("等待应答中的微信访客，客服发送消息", e);
				}
				return Status.OK_STATUS;

			}
		};

		job2.schedule(900);

	}
	
	

	/**
	 * 鼠标右键点击出现菜单
	 */
	public void showContextMenu(MouseEvent click, org.eclipse.swt.widgets.Composite composite, DefaultMutableTreeNode visitorNode) {
		// Button 3 is the right mouse button in SWT.
		if (click.button == 3) {// 快捷菜单
			if (visitorNode != null) {
				Object object = visitorNode.getUserObject();
				if (object instanceof WxVisitorDialogForm) {
					WxVisitorDialogForm visitorInfoForm = (WxVisitorDialogForm) object;
					Integer status = null;
					// Built on the first composite seen; later clicks reuse it until it is reset
					// to null.
					if (microMenu == null)
						microMenu = new KSMicroMenu(composite);

					// In the recent-contact list the status comes from the latest local record for
					// this WxId. It becomes 6 when no record exists or the record belongs to
					// another agent, and the menu is flagged as a recent-contact menu.
					if (composite instanceof KSRecentContact) {
						WxVisitorDialogForm lastVisitorForm = localMicroIml.findVisitorByWxId(visitorInfoForm.getWxId());
						if (lastVisitorForm == null) {
							status = 6;
						} else {
							Integer curCsId = lastVisitorForm.getBaseCurCsId();

							if (NumberUtils.isEqualsInt(myInfo().getBaseCustomerId(), curCsId)) {
								status = lastVisitorForm.getBaseCurStatus();
							} else {
								status = 6;
							}
						}

						microMenu.showMenuByStatus(visitorInfoForm, status, true);
					} else {
						status = visitorInfoForm.getBaseCurStatus();
						microMenu.showMenuByStatus(visitorInfoForm, status, false);
					}

				} else {
					// A node without a Wx form hides the menu through showDialogMenu and discards
					// it.
					if (microMenu != null) {
						microMenu.showDialogMenu(null, 0, false);
						microMenu = null;
					}
				}
			} else {
				if (microMenu != null) {
					microMenu.showDialogMenu(null, 0, false);
					microMenu = null;
				}
			}
		}
	}

	/**
	 * Same as showVisitorDetail with needEntry false.
	 */
	public Long showVisitor(MessageCtrl control, Object object) {

		return showVisitorDetail(control, object, false);
	}

	/**
	 * Resolves the shell and, in a Dirsir shell, chooses the dialog list and panel classes. It
	 * then ensures the message panel exists and switches it, shows the visitor card, opens the
	 * dialog, sets the current record id, selects SDK words and clears the unread count. Returns
	 * the record id, or null for a non-form object.
	 */
	public Long showVisitorDetail(MessageCtrl control, Object object, final boolean needEntry) {
		Class dialogListClass = null;
		if (shell == null)
			shell = MainCtrl.getInstance().getMainShell();

		if (shell instanceof DirsirMainShell) {
			DirsirMainShell dirsirMainShell = (DirsirMainShell) shell;
			// SDK visitors use KSDialogList, and the panel to open is whatever the shell reports
			// as active after that switch.
			if (object instanceof SdkTdVisitorInfoForm) {
				dirsirMainShell.setDialogListClass(KSDialogList.class);
				dialogListClass = dirsirMainShell.activeClass;
			} else if (microCtrl.isMiniProgramVisitor((BaseVisitorInfoForm) object)) {
				Class cls = dirsirMainShell.getCurrentClass();
				dirsirMainShell.setDialogListClass(KSMicroList.class);
				Class contentClass = dirsirMainShell.contentClass;

				// For mini-program visitors: no content class gives KSShortcut; a datum content or
				// card view gives the card; message-info content stays as is; history view keeps
				// the content class. Otherwise the value stays null and falls back to the current
				// class further down.
				if (contentClass == null) {
					dialogListClass = KSShortcut.class;
				} else if (KSMicroDatum.class.equals(contentClass) || KSVisitorCard.class.equals(cls)) {
					dialogListClass = KSVisitorCard.class;
				} else if (KSMessageVisitorInfo.class.equals(contentClass)) {
					dialogListClass = KSMessageVisitorInfo.class;
				} else if (DirsirHistoryRecrod.class.equals(cls)) {
					dialogListClass = contentClass;
				}

			} else {
				dirsirMainShell.setDialogListClass(KSMicroList.class);
				dialogListClass = dirsirMainShell.contentClass;
			}

		}

		BaseVisitorInfoForm visitorInfoForm = null;
		Long recId = null;
		// First call: takes the panel from the shell. If there is none and the object is non-null,
		// the panel is created and the panel task is scheduled 1 ms later, and the field is read
		// again.
		if (microMessage == null) {
			microMessage = shell.getMicroMessage();
			if (microMessage == null) {
				if (object != null) {
					shell.setMesagePanel(KSMicroMessage.class, "KSMicroListCtrl 1");
					shell.getDisplay().timerExec(1, getMessagePanelTask());
				}
				microMessage = shell.getMicroMessage();
			} else {
				if (object != null) {
					shell.getDisplay().timerExec(1, getMessagePanelTask());
				}
			}

		} else {
			if (object != null) {
				// 先取消已排定的任务，再重新排定
				shell.getDisplay().timerExec(-1, getMessagePanelTask());
				shell.getDisplay().timerExec(1, getMessagePanelTask());
			}

		}

		// For a visitor form, the side panel and the message panel are switched only in a
		// MainShell that already has a message panel.
		if (object instanceof BaseVisitorInfoForm) {
			visitorInfoForm = (BaseVisitorInfoForm) object;
			recId = visitorInfoForm.getBaseRecId();
			if (shell instanceof MainShell) {

				if (microMessage != null) {
					KSShortcut shortcut = shell.getKsShortcut();
					if (shortcut != null) {
						// Shows KSMicroDatum by default, the visitor card for SDK or mini-program
						// visitors, and stays on KSOrderInvite if that is the current panel.
						Class cls = KSMicroDatum.class;
						if (visitorInfoForm instanceof SdkTdVisitorInfoForm) {
							cls = KSVisitorCard.class;
						} else if (microCtrl.isMiniProgramVisitor((BaseVisitorInfoForm) object)) {
							cls = KSVisitorCard.class;
						} else if (KSOrderInvite.class.equals(shortcut.getCurrentClass())) {
							cls = KSOrderInvite.class;
						}
						shortcut.showPanel(cls, recId);
					}
					microMessage.switchVisitor(visitorInfoForm, true, "KSMicroListCtrl");
				}
			}

			MainCtrl.getInstance().getShortcutCtrl().showVisitorCard(visitorInfoForm, visitorInfoForm.getBaseVisitorId(), visitorInfoForm.getBaseRecId(), "KSMicroListCtrl11");
		} else {
			// A non-form object, including null, resets dialogListClass so the Dirsir shell falls
			// back to its current class. The message panel is switched with a null form, and the
			// datum window opens only for a non-null object.
			dialogListClass = null;
			if (shell instanceof MainShell) {
				if (microMessage != null) {
					microMessage.switchVisitor(visitorInfoForm, true, "updateExpanded");
				}
			}

			KSShortcut shortcut = shell.getKsShortcut();
			if (shortcut != null) {
				if (object != null) {
					shortcut.openWindow(KSMicroDatum.class);
				}
			}
		}

		if (shell instanceof DirsirMainShell) {
			final DirsirMainShell dirsirMainShell = (DirsirMainShell) shell;
			Object dialogInput = null;
			if (visitorInfoForm instanceof SdkTdVisitorInfoForm) {
				Class sdkDialogClass = KSDialogList.class;
				final SdkTdVisitorInfoForm sdkTdVisitorInfoForm = (SdkTdVisitorInfoForm) visitorInfoForm;
				// An SDK visitor without device info that needs an entry is loaded asynchronously
				// from history. The result is copied into a new SdkTd form that keeps the original
				// name and vip id, and the dialog is then opened on the UI thread. Any exception
				// in that callback leaves the dialog unopened.
				if (sdkTdVisitorInfoForm.getAppDevice() == null && needEntry) {
					KSSDKCtrl.getInstance().queryHistoryInfo(recId, new KsCommCommandImpl(dirsirMainShell) {
						@Override
						public void execute(Object result) {
							try {
								String visitorName = sdkTdVisitorInfoForm.getBaseVisitorName();
								SdkHdVisitorInfoForm visitorInfoForm = (SdkHdVisitorInfoForm) result;
								if (!visitorName.equals(visitorInfoForm.getVisitorName())) {
									visitorInfoForm.setVisitorName(visitorName);
								}
								final SdkTdVisitorInfoForm sdk = new SdkTdVisitorInfoForm();
								BeanUtils.copyProperties(sdk, visitorInfoForm);
								sdk.setVipId(sdkTdVisitorInfoForm.getVipId());

								final Class _dialogListClass = KSDialogList.class;
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										dirsirMainShell.openMicroDialog(_dialogListClass, sdk, needEntry);
									}
								});

							} catch (Exception e) {
							}
						}
					});
				} else {
					dirsirMainShell.openMicroDialog(sdkDialogClass, visitorInfoForm, needEntry);
				}

			} else {
				dirsirMainShell.openMicroDialog(KSMicroList.class, visitorInfoForm, needEntry);
			}

			// Used when no class was chosen above.
			if (dialogListClass == null) {
				dialogListClass = dirsirMainShell.getCurrentClass();
			}
			dirsirMainShell.openPanel(dialogListClass);
		}

		// Set even when recId is null.
		microCtrl.setCurrentRecId(recId);
		// SDK words are also selected for a null form.
		if (visitorInfoForm == null || visitorInfoForm instanceof SdkTdVisitorInfoForm)
			KSSDKCtrl.getInstance().selectSdkWords(visitorInfoForm, recId);

		clearVisitorMessageCount(recId);

		return recId;
	}

	

	/**
	 * A null recId does nothing. The count is cleared through the cached shell, and failures are
	 * logged.
	 */
	private void clearVisitorMessageCount(Long recId) {
		try {
			if (recId == null)
				return;
			this.shell.getKsDialogList().clearVisitor(recId);
		} catch (Exception e) {
			PrintInfoUtil.print("清空访客消息数", e);
		}
	}

	
	/**
	 * Created once and reused so scheduled instances can be cancelled.
	 */
	private Runnable getMessagePanelTask() {
		if (messagePanelTask == null) {
			messagePanelTask = new Runnable() {
				@Override
				public void run() {
					shell.setMesagePanel(KSMicroMessage.class, "KSMicroListCtrl 2");
				}
			};
		}
		return messagePanelTask;
	}
	
	@Override
	public KSVItem createVisitorItem(KSItem recentTree, BaseVisitorInfoForm visitorForm, int height) {
		// Index 0 puts the new item at the top of the group.
		return createVisitorItemAt(recentTree, visitorForm, height, 0);
	}

	@Override
	public KSVItem createVisitorItemAt(KSItem recentTree, BaseVisitorInfoForm visitorForm, int height, int index) {
		// Builds the item from the form: size, height, display name, icon, subtitle, name color
		// and channel icons. It is then registered in visitorItemMap by record id, and a repeated
		// record id replaces the earlier entry.
		KSVItem item = new KSVItem(recentTree, visitorForm, index);
		item.setItemSize(visitorItemSize);
		item.setItemHeight(height);
		item.setDisplayName(getLinkman(KSUtil.getString(visitorForm.getBaseVisitorName())));

		// -1 is the initial state value given to every new item.
		item.setState(-1);
		
		
		// Icons are 21x21. A loaded icon is used when available; otherwise mini-program visitors
		// get the mini-app image, or the douyin image when accountType is 5, scaled to that size,
		// and all others get the default image.
		if (microCtrl.isMiniProgramVisitor(visitorForm)) {
			Rectangle rect = new Rectangle(0, 0, 21, 21);
			Image img = microCtrl.loadVisitorIcon(item, visitorForm, rect);
			if (img != null) {
				item.setIcon(img);
			} else {
				String name = R.microImg_miniapp45;
				if (NumberUtils.isEqualsInt(visitorForm.getAccountType(), 5)) {
					name = R.microImg_douyin;
				}
				img = swtResources.getImage(name);
				img = frameUtil.scaleImage(img, name, rect.width, rect.height);
				item.setIcon(img);
			}
		} else {
			Rectangle rect = new Rectangle(0, 0, 21, 21);
			Image img1 = microCtrl.loadVisitorIcon(item, visitorForm, rect);
			if (img1 != null) {
				item.setIcon(img1);
			} else {
				img1 = MainCtrl.getInstance().getDefaultImage(true, false);
				item.setIcon(img1);
			}
		}

		if (visitorForm instanceof WxVisitorDialogForm) {
			WxVisitorDialogForm wxForm = (WxVisitorDialogForm) visitorForm;
			// Subtitle by channel type: 4 gives "微博：" plus the account name when it is not empty;
			// 3 gives the account name when it is not empty; 7 gives the account name without a
			// check; 5 and any other type give city and sex.
			Integer channelType = microCtrl.getChannelType(visitorForm);
			if (NumberUtils.isEqualsInt(4, channelType)) {
				if (KSUtil.isNotEmpty(wxForm.getAccountName())) {
					item.setSubtitle("微博：" + ((WxVisitorDialogForm) visitorForm).getAccountName());
				}
			}
			else if (NumberUtils.isEqualsInt(5, channelType)) {
				item.setSubtitle(getWxCitySex(wxForm));
			} else if (NumberUtils.isEqualsInt(3, channelType)) {
				if (KSUtil.isNotEmpty(wxForm.getAccountName())) {
					item.setSubtitle(((WxVisitorDialogForm) visitorForm).getAccountName());
				}
			} else if (NumberUtils.isEqualsInt(7, channelType)) {
				item.setSubtitle(((WxVisitorDialogForm) visitorForm).getAccountName());
			} else {

				item.setSubtitle(getWxCitySex(wxForm));
			}

			// The name color is set only when getVisitorColor returns a color.
			Color vipColor = getVisitorColor(wxForm.getBaseVisitorId(), wxForm.getBaseCurCsId());
			if (vipColor != null) {
				item.setNameColor(vipColor);
			}
		}

		item.setVisitorIcons(frameUtil.getChannelIcons(visitorForm));

		
		item.setBackground(swtResources.getColor(R.color_white));

		Long recId = visitorForm.getBaseRecId();
		
		// The child count is only used in the log line.
		int counts = recentTree.getChildCount();

		PrintInfoUtil.print(" 添加访客 11 indx: " + counts);
		visitorItemMap.put(recId, item);
		return item;
	}

	@Override
	public KVItem createDialogItem(KItem recentTree, BaseVisitorInfoForm visitorForm, int height) {
		// Index 0 puts the new item at the top of the group.
		return createDialogItemAt(recentTree, visitorForm, height, 0);
	}

	@Override
	public KVItem createDialogItemAt(KItem recentTree, BaseVisitorInfoForm visitorForm, int height, int index) {
		// KItem-tree counterpart: no subtitle or name color, icons set as attachments, and
		// registered in dialogItemMap by record id.
		KVItem item = new KVItem(recentTree, visitorForm, index);
		item.setItemSize(dialogItemSize);
		item.setItemHeight(height);
		item.setDisplayName(KSUtil.getString(getLinkman(KSUtil.getString(visitorForm.getBaseVisitorName()))));

		item.setState(-1);

		Long recId = visitorForm.getBaseRecId();

		Rectangle rect = new Rectangle(0, 0, 21, 21);
		Image img1 = microCtrl.loadVisitorIcon(item, visitorForm, rect);
		if (img1 != null) {
			item.setIcon(img1);
		} else {
			img1 = MainCtrl.getInstance().getDefaultImage(true, false);
			item.setIcon(img1);
		}
		item.setAttachments(frameUtil.getChannelIcons(visitorForm));

		
		item.setBackground(swtResources.getColor(R.color_white));

		dialogItemMap.put(recId, item);
		return item;
	}

	public void refreshVisitorItem(KVItem item, BaseVisitorInfoForm visitorForm) {
		// Passes a 26x26 rectangle to the Rect variant.
		Rectangle rect = new Rectangle(0, 0, 26, 26);
		refreshVisitorItemRect(item, visitorForm, rect);
	}

	public void refreshVisitorItemRect(KVItem item, BaseVisitorInfoForm visitorForm, Rectangle rect) {
		try {
			// Keeps the item's existing form object and copies only the real name from the new
			// form, which must then also be a Wx form. It saves the form to recent contacts, takes
			// the display name from the kept form, and takes the channel icons from the new form.
			Object userObject = item.getUserObject();
			String baseVisitorName = visitorForm.getBaseVisitorName();

			if (userObject instanceof WxVisitorDialogForm) {
				WxVisitorDialogForm oldVisitorForm = (WxVisitorDialogForm) userObject;
				oldVisitorForm.setRealName(((WxVisitorDialogForm) visitorForm).getRealName());
				item.setUserObject(oldVisitorForm);
				LocalRecentContactImpl.getInstance().save(oldVisitorForm);
				baseVisitorName = oldVisitorForm.getBaseVisitorName();
				refreshVisitorDisplay(oldVisitorForm, item, oldVisitorForm.getBaseVisitorId(), oldVisitorForm.getBaseRecId());

			}
			
			item.setDisplayName(getLinkman(baseVisitorName));
			item.setAttachments(frameUtil.getChannelIcons(visitorForm));

			// Only a Dirsir shell redraws its content panel; errors of any kind are logged.
			KSVerShell ksShell = MainCtrl.getInstance().getMainShell();
			if(ksShell instanceof DirsirMainShell){
				((DirsirMainShell)ksShell).contentPanel.redraw();
			}

		} catch (Throwable e) {
			PrintInfoUtil.print("修改访客信息 222", e);
		}

	}

	public void refreshVisitorEntry(KSVItem item, BaseVisitorInfoForm visitorForm) {
		// Passes a 26x26 rectangle to the Rect variant.
		Rectangle rect = new Rectangle(0, 0, 26, 26);
		refreshVisitorEntryRect(item, visitorForm, rect);
	}

	public void refreshVisitorEntryRect(KSVItem item, BaseVisitorInfoForm visitorForm, Rectangle rect) {
		try {

			// A null form returns quietly here; in refreshVisitorItemRect it throws and is logged
			// instead.
			if (visitorForm == null) {
				return;
			}

			// Same merge as refreshVisitorItemRect, but the icons are set as visitor icons on the
			// KSVItem.
			Object userObject = item.getUserObject();
			String baseVisitorName = visitorForm.getBaseVisitorName();

			if (userObject instanceof WxVisitorDialogForm) {
				WxVisitorDialogForm oldVisitorForm = (WxVisitorDialogForm) userObject;
				oldVisitorForm.setRealName(((WxVisitorDialogForm) visitorForm).getRealName());
				item.setUserObject(oldVisitorForm);
				LocalRecentContactImpl.getInstance().save(oldVisitorForm);

				baseVisitorName = oldVisitorForm.getBaseVisitorName();
				refreshVisitorDisplay(oldVisitorForm, item, oldVisitorForm.getBaseVisitorId(), oldVisitorForm.getBaseRecId());

			}

			item.setDisplayName(getLinkman(baseVisitorName));
			item.setVisitorIcons(frameUtil.getChannelIcons(visitorForm));

			KSVerShell ksShell = MainCtrl.getInstance().getMainShell();
			if(ksShell instanceof DirsirMainShell){
				((DirsirMainShell)ksShell).contentPanel.redraw();
			}

		} catch (Throwable e) {
			PrintInfoUtil.print("修改访客信息111", e);
		}

	}

	public boolean isWeixinVisitor(Object object) {
		// True for both Wx form types.
		return (object instanceof WxVisitorDialogForm || object instanceof WxVisitorWaitingForm);
	}

	/**
	 * 转待接入
	 * 
	 * @param visitorForm
	 */
	public void forwardVisitor(final WxVisitorDialogForm visitorForm) {
		if (visitorForm == null)
			return;

		// A null form does nothing; otherwise the controller handles the transfer.
		microCtrl.markTransferToWaiting(visitorForm);
	}

	public WxVisitorDialogForm findWxVisitor(Long recId) {
		
		// Returns null when no local record matches.
		WxVisitorDialogForm visitorForm = localMicroIml.findVisitorByRecId(recId);
		return visitorForm;
	}

	public void setCurrentSource(String source) {
		this.currentSource = source;
	}

	public void switchChannelTab(KSDialogList visitorMessageListPanel, BaseVisitorInfoForm baseVisitorInfoForm) {
		// Always allows the automatic online tab switch.
		switchChannelTabWithFlag(visitorMessageListPanel, baseVisitorInfoForm, true);
	}

	public void switchChannelTabWithFlag(KSDialogList visitorMessageListPanel, BaseVisitorInfoForm baseVisitorInfoForm, boolean needAutoChange) {
		// Online, SDK and mini-program forms open the Composite panel only when the source is not
		// already "online" and auto change is allowed. Wx forms open KSMicroList whenever the
		// source was not "weixin", whatever the flag. Any other form resets the source, so the
		// next switch always reopens a panel.
		if (baseVisitorInfoForm instanceof TdVisitorInfoForm || baseVisitorInfoForm instanceof SdkTdVisitorInfoForm||microCtrl.isMiniProgramVisitor(baseVisitorInfoForm)) {
			if (!"online".equals(currentSource) && needAutoChange) {
				visitorMessageListPanel.showPanelForShell(org.eclipse.swt.widgets.Composite.class);
			}
			currentSource = "online";
		} else if (baseVisitorInfoForm instanceof WxVisitorDialogForm) {
			if (!"weixin".equals(currentSource)) {
				shell.getKsDialogList().showPanelForShell(KSMicroList.class);
			}
			currentSource = "weixin";
		} else {
			currentSource = "";
		}
	}

	public int countOnlineWaiting() {

		// Counts recent visitors with status 1 that are assigned to this agent. For example, three
		// of the agent's own visitors with statuses 1, 1 and 2 give 2; a null or empty list gives
		// 0.
		List list = frameUtil.getRecentVisitors();

		int count = 0;
		if (list != null && list.size() > 0) {
			count = 0;
			for (BaseVisitorInfoForm vform : (List<BaseVisitorInfoForm>) list) {
				if (NumberUtils.isEqualsInt(vform.getBaseCurStatus(), 1) && NumberUtils.isEqualsInt(myInfo().getBaseCustomerId(), vform.getBaseCurCsId())) {
					count++;
				}
			}
		}

		return count;
	}
	
	
	@Override
	public MessageCtrl getMessageCtrl() {
		// Fetched from MainCtrl on first use and cached.
		if (messageCtrl2 == null)
			messageCtrl2 = MainCtrl.getInstance().getMessageCtrl();
		return messageCtrl2;
	}

}
