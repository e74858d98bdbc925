/*
 * Builds and updates the rows for SDK visitors in the customer-service dialog list. It works with
 * two families of tree item, KSItem/KSVItem and KItem/KVItem, and picks one by the runtime type of
 * the parent node. buildVisitorNode is the entry point: it chooses a parent node (own dialog,
 * robot, monitor, queue or offline) from the visitor's current customer-service id and status. It
 * then creates the row through the create*ItemAt methods and refreshes the display. Created rows
 * are recorded by rec id in visitorItemMap or dialogItemMap, and several list changes are posted
 * to the SWT display thread with asyncExec.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalRecentContactImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.main.dialoglist.KSIconsFrom;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.main.dialoglist.KSVisitorListThree;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.main.dialoglist.VTree.KSSDKVisitorMenu;
import cn.jalsavel.main.dialoglist.VTree.KSVItem;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;

import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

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

public class KSSDKListCtrl extends KSPantListCtrl {
	/**
	 * True when the main shell is a DirsirMainShell or the active skin name equals the flat skin's
	 * default type; it is decided once, in the constructor.
	 */
	protected boolean dirsirSkin = false;
	private KSSDKCtrl sdkCtrl = null;
	private KSVerShell verShell = MainCtrl.getInstance().getMainShell();
	/**
	 * Created lazily by showVisitorMenu on the first right-click over an SDK visitor. It is set
	 * back to null after a reset, so the next menu is built on the parent of that later click.
	 */
	private KSSDKVisitorMenu visitorMenu;

	// 初始化数据
	public KSSDKListCtrl(DefaultMutableTreeNode... nodes) {
		super(nodes);
		if (this.verShell instanceof DirsirMainShell || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
			this.dirsirSkin = true;
		}
		this.sdkCtrl = KSSDKCtrl.getInstance();
	}

	/**
	 * Same as buildVisitorNode with goWaitingChat false; that flag is passed on to
	 * addMonitorVisitorItem and to the SDK controller's dialog sort.
	 */
	public DefaultMutableTreeNode createVisitorNode(BaseVisitorInfoForm visitorForm, String visitorId, Long baseRecId) {
		return buildVisitorNode(visitorForm, visitorId, baseRecId, false);
	}

	/**
	 * 构建访客的节点
	 */
	public DefaultMutableTreeNode buildVisitorNode(BaseVisitorInfoForm visitorForm, String defVisitorId, Long defRecId, final boolean goWaitingChat) {
		// Returns the new node, or null in these cases: the form is null, the visitor is not
		// shown, no branch matches its status, the parent is of neither item type, or an exception
		// is thrown and logged. A non-null, non-zero csId means the visitor is assigned; null or 0
		// means unassigned.
		try {
			if (visitorForm == null) return null;

			// 创建节点
			DefaultMutableTreeNode visitorNode = null;
			Integer csId = visitorForm.getBaseCurCsId();
			KSVItem item = null;
			KVItem dialogItem = null;

			// These values are passed as marginLeft, that is, as indents. Own and robot rows get
			// 25 (KSVItem) or 30 (KVItem); monitor, queue and offline rows get 12 or 15.
			int ifItemHeight = 30;
			int ifItemTxtHeight =15;
			int ksSmallIconSize = 12;
			int ksIconSize = 25;
			PrintInfoUtil.print("  22 waiting : " 
					+ monitorNode.hashCode()+ monitorNode.getClass() +  "  222myDialoging: " +dialogRootNode.hashCode());
			// For an assigned visitor, another agent's visitor goes through addMonitorVisitorItem.
			// For this agent's own visitor, status 1 goes under dialogRootNode and status 2 under
			// robotNode, and any other status builds no node.
			if (csId != null && csId != 0) {
				if (!isSelfCustomer(csId)) {
					visitorNode = addMonitorVisitorItem(visitorForm, defVisitorId, defRecId, goWaitingChat);
					// 自己服务的访客
				} else {
					Integer status = visitorForm.getBaseCurStatus();
					if (NumberUtils.isEqualsInt(status, 1)) {
						// The cached monitor info is dropped before the visibility check, so it is
						// dropped even when no node is built.
						localMicroIml.removeVisitorInfo(visitorForm.getBaseRecId());
						
						// When shouldHideDialog returns false, the visitor is still added to
						// recent contacts and no node is created. If the form is the requested
						// record, the list selection is also cleared through onDialogNodeReady.
						boolean isVisible = DialogList18Ctrl.getInstance().shouldHideDialog(visitorForm);
						Long baseRecId = visitorForm.getBaseRecId();
						if (!isVisible) {
							frameUtil.addRecentVisitor(visitorForm);
							if (baseRecId != null && NumberUtils.isEqualsLong(defRecId, baseRecId)) {
								onDialogNodeReady(dialogRootNode);
								}
							return null;
						}						
						// The SDK controller's sort gives the insert position. The value held in
						// visitorSortCounts under this rec id becomes the item's level (KSVItem)
						// or sort index (KVItem).
						int sortInx = sdkCtrl.dialogVisitorSort( dialogRootNode, getMessageCtrl().getRecId2(), baseRecId, visitorSortCounts, goWaitingChat);
						if (dialogRootNode instanceof KSItem) {
							 	item = this.createVisitorItemAt((KSItem) dialogRootNode, visitorForm, ksIconSize, sortInx);
								item.setLevel(NumberUtils.object2int(visitorSortCounts.get(visitorForm.getBaseRecId())));
							visitorNode = item;
						} else if (dialogRootNode instanceof KItem) {
							 	dialogItem = this.createDialogItemAt((KItem) dialogRootNode, visitorForm, ifItemHeight, sortInx);
								dialogItem.setSortIndex(NumberUtils.object2int(visitorSortCounts.get(visitorForm.getBaseRecId())));
							visitorNode = dialogItem;
						}
						frameUtil.addRecentVisitor(visitorForm);
						// The waiting message is not sent here; sendWaitingMessage only schedules
						// a job that runs 900 ms later.
						sendWaitingMessage(visitorForm);
						final DefaultMutableTreeNode finalNode = visitorNode;
						final Display display =Display.getDefault();
						// Inside one UI task, insertNodeDelayed is called at once and
						// refreshVisitorNode is put on a 100 ms timer. The refresh therefore runs
						// after the insert call.
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								display.timerExec(100,new Runnable() {
									
									@Override
									public void run() {
										refreshVisitorNode(dialogRootNode, visitorForm, finalNode, defVisitorId, defRecId);
										
									}
								});
								insertNodeDelayed(finalNode, sortInx);
								
							}
							});
						// 机器人
					} else if (NumberUtils.isEqualsInt(status, 2)) { 
						// Robot rows in either item family also start a transfer timeout task for
						// the visitor, then are refreshed under robotNode.
						if (robotNode instanceof KSItem) {
							 	item = this.createVisitorItem((KSItem) robotNode, visitorForm, ksIconSize);
								addTransferTimeoutTask(visitorForm,718);
							visitorNode = item;
						} else if (robotNode instanceof KItem) {
							 	dialogItem = this.createDialogItem((KItem) robotNode, visitorForm, ifItemHeight);
								addTransferTimeoutTask(visitorForm,718);
							visitorNode = dialogItem;
						}
						this.refreshVisitorNode(robotNode, visitorForm, visitorNode, defVisitorId, defRecId);
					}
				}
			} else {
				// 根据条件来过滤
				if (DialogList18Ctrl.getInstance().isFilteredVisitor("sdk访客",visitorForm)) {
					Integer status = visitorForm.getBaseCurStatus();
					if (NumberUtils.isEqualsInt(status, 4)) {
						if (monitorNode instanceof KSItem) {
							 	item = this.createVisitorItem((KSItem) monitorNode, visitorForm, ksSmallIconSize);
							visitorNode = item;
						} else if (monitorNode instanceof KItem) {
							 	dialogItem = this.createDialogItem((KItem) monitorNode, visitorForm, ifItemTxtHeight);
							visitorNode = dialogItem;
						}
						this.refreshVisitorNode(monitorNode, visitorForm, visitorNode, defVisitorId, defRecId);
					} else if (NumberUtils.isEqualsInt(status, 5)) {
						if (queueNode instanceof KSItem) {
							 	item = this.createVisitorItem((KSItem) queueNode, visitorForm, ksSmallIconSize);
							visitorNode = item;
						} else if (queueNode instanceof KItem) {
							 	dialogItem = this.createDialogItem((KItem) queueNode, visitorForm, ifItemTxtHeight);
							visitorNode = dialogItem;
						}
						this.refreshVisitorNode(queueNode, visitorForm, visitorNode, defVisitorId, defRecId);
					} else if (NumberUtils.isEqualsInt(status, 6)) {
						// Only offline rows get a computed insert position; monitor and queue rows
						// are created at row 0 through createVisitorItem or createDialogItem.
						int sortIndex = this.getVisitorInsertIndex(offlineNode, visitorForm);
						if (offlineNode instanceof KSItem) {
							 	item = this.createVisitorItemAt((KSItem) offlineNode, visitorForm, ksSmallIconSize, sortIndex);
							visitorNode = item;
						} else if (offlineNode instanceof KItem) {
							 	dialogItem = this.createDialogItemAt((KItem) offlineNode, visitorForm, ifItemTxtHeight, sortIndex);
							visitorNode = dialogItem;
						}
						this.refreshVisitorNode(offlineNode, visitorForm, visitorNode, defVisitorId, defRecId);
					}
				}
			}
			// This is reached by every path that did not return early, including those that built
			// no node.
			refreshVisitorDisplay(visitorForm, visitorNode, defVisitorId, defRecId);

			// 清除队列中的选中信息
			if (visitorNode == null && visitorForm != null && defRecId == null) {
				this.clearVisitorSelection(visitorForm, defVisitorId, defRecId);
			}
			return visitorNode;
		} catch (Exception e) {
			PrintInfoUtil.print("添sdk加访客", e);
		}
		return null;
	}

	/**
	 * Clears the selection of the list matching the node's item family: KSItem nodes use
	 * visitorList and KItem nodes use visitorListThree. Any exception is logged.
	 */
	@Override
	public void onDialogNodeReady(DefaultMutableTreeNode dNode) {
		try {
			if (dNode instanceof KSItem) {
				visitorList.setSelection(null);
			} else if (dNode instanceof KItem) {
				visitorListThree.setSelection(null);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("setlectionNull", e);
		}
	}

	/** 清除队列中的选中信息 */
	private void clearVisitorSelection(final BaseVisitorInfoForm visitorForm, String defVisitorId, Long defRecId) {
		// Acts only when the form matches the requested visitor id or rec id. List mode 1 clears
		// the KSVisitorList selection, mode 3 resets all KSVisitorListThree items, and other modes
		// do nothing. Both run later on the list's display thread.
		try {
			if (visitorForm == null) return;

			final String visitorId = visitorForm.getBaseVisitorId();
			Long baseRecId = visitorForm.getBaseRecId();
			if (visitorId.equals(defVisitorId) || NumberUtils.isEqualsLong(defRecId, baseRecId)) {
				KSDialogList dialogList = verShell.getKsDialogList();
				int listMode = dialogList.getListMode();
				if (listMode == 1) {
					final KSVisitorList visitorList = dialogList.getVisitorList();
					if (visitorList != null) {
						visitorList.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								visitorList.clearSelection();
							}
						});
					}
				} else if (listMode == 3) {
					final KSVisitorListThree visitorListThree = dialogList.getVisitorListThree();
					if (visitorListThree != null) {
						visitorListThree.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								visitorListThree.resetAllItems();
							}
						});
					}
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("清除访客选中信息", e);
		}
	}

	/**
	 * Inserts the new row at index 0.
	 */
	@Override
	public KSVItem createVisitorItem(KSItem rootMenuItem, BaseVisitorInfoForm visitorForm, int marginLeft) {
		return createVisitorItemAt(rootMenuItem, visitorForm, marginLeft, 0);
	}

	/**
	 * Builds a KSVItem at rowIndex and gives it a 21x21 icon from the SDK controller, a line color
	 * when one is found, a white highlight, an SDK subtitle and channel icons. It then records the
	 * item in visitorItemMap under the visitor's rec id.
	 */
	@Override
	public KSVItem createVisitorItemAt(KSItem rootMenuItem, BaseVisitorInfoForm visitorForm, int marginLeft, int rowIndex) {
		KSVItem item = new KSVItem(rootMenuItem, visitorForm,rowIndex);
		item.setRowHeight(dialogItemSize);
		item.setMarginLeft(marginLeft);
		item.setLabel(KSUtil.getString(this.getLinkman(visitorForm.getBaseVisitorName())));
		item.setSortOrder(-1);

		// 访客图标
		Rectangle buildRectangle = new Rectangle(0, 0, 21, 21);
		Image buildImage = sdkCtrl.getVisitorIcon(item, visitorForm, buildRectangle);
		if (buildImage != null) {
			item.setIcon(buildImage);
		}

		Color lineColor = this.getVisitorColor(visitorForm.getBaseVisitorId(), visitorForm.getBaseCurCsId());
		if (lineColor != null) {
			item.setLineColor(lineColor);
		}
		item.setHighlightColor(swtResources.getColor(R.color_white));

		// 访客来源
		if (visitorForm instanceof SdkTdVisitorInfoForm) {
			SdkTdVisitorInfoForm form = (SdkTdVisitorInfoForm) visitorForm;

			// For a recognized app id, a visitor id that splits into exactly two parts on "_"
			// shows its first part, so "abc_123" gives "abc". Ids such as "a_b_c", "abc" or "abc_"
			// (split drops the trailing empty part) fall back to "appName appVersion".
			if (EteSysCtrl.getInstance().isAppId(((SdkTdVisitorInfoForm) visitorForm).getAppId())) {
				if (!StringUtils.isEmpty(form.getVisitorId())) {
					String[] newVisId = form.getVisitorId().split("_");
					if (newVisId.length == 2) {
						item.setSubtitle(KSUtil.getString(newVisId[0]));
					} else {
						item.setSubtitle(KSUtil.getString(form.getAppName()) + " " + KSUtil.getString(form.getAppVersion()));
					}
				} else {
					item.setSubtitle(KSUtil.getString(form.getAppName()) + " " + KSUtil.getString(form.getAppVersion()));
				}
			} else {
				item.setSubtitle(KSUtil.getString(form.getAppName()) + " " + KSUtil.getString(form.getAppVersion()));
			}

		}

		// 设置访客前景图标
		List<KSIconsFrom> icons = this.getVisitorIcons(visitorForm);
		item.setVisitorIcons(icons);
		Long baseRecId = visitorForm.getBaseRecId();
		visitorItemMap.put(baseRecId, item);
		return item;
	}

	/**
	 * Channel icons come from frameUtil; both creation paths and both update paths use this.
	 */
	private List<KSIconsFrom> getVisitorIcons(BaseVisitorInfoForm visitorForm) {
		return frameUtil.getChannelIcons(visitorForm);
	}

	/**
	 * Inserts the new row at index 0.
	 */
	@Override
	public KVItem createDialogItem(KItem rootMenuItem, BaseVisitorInfoForm visitorForm, int marginLeft) {
		return createDialogItemAt(rootMenuItem, visitorForm, marginLeft, 0);
	}

	/**
	 * KVItem version of createVisitorItemAt: same name, icon and channel icons, but no subtitle or
	 * line color. It sets a white foreground and is recorded in dialogItemMap under the rec id.
	 */
	@Override
	public KVItem createDialogItemAt(KItem rootMenuItem, BaseVisitorInfoForm visitorForm, int marginLeft, int rowIdx) {
		KVItem item = new KVItem(rootMenuItem, visitorForm,rowIdx);
		item.setItemHeight(visitorItemSize);

		item.setIndent(marginLeft);
		item.setText(KSUtil.getString(this.getLinkman(visitorForm.getBaseVisitorName())));
		item.setRowIndex(-1);

		Long baseRecId = visitorForm.getBaseRecId();
		// 访客图标
		Rectangle buildRectangle = new Rectangle(0, 0, 21, 21);
		Image buildImage = sdkCtrl.getVisitorIcon(item, visitorForm, buildRectangle);
		if (buildImage != null) {
			item.setImage(buildImage);
		}
		// 设置访客前景图标
		List<KSIconsFrom> icons = this.getVisitorIcons(visitorForm);
		item.setAttachments(icons);
		item.setForeground(swtResources.getColor(R.color_white));
		dialogItemMap.put(baseRecId, item);
		return item;
	}

	/**
	 * 显示右键菜单
	 */
	public void showVisitorMenu(MouseEvent e, Composite parentCom, DefaultMutableTreeNode treeNode) {
		// Only the right button acts. An SDK visitor form shows the menu for its status; any other
		// node, or no node, resets the existing menu and drops it.
		if (e.button == 3) {// 右键
			if (treeNode != null) {
				Object obj = treeNode.getUserObject();

				if (obj instanceof SdkTdVisitorInfoForm) {
					SdkTdVisitorInfoForm visitorInfoForm = (SdkTdVisitorInfoForm) obj;

					// The menu is built on the parentCom of the first right-click and reused until
					// it is reset.
					if (visitorMenu == null) {
						visitorMenu = new KSSDKVisitorMenu(parentCom);
					}

					Integer status = null;
					boolean isTrans = false;
					// In the recent-contact list the menu is opened in transfer mode. A visitor
					// whose current agent is not this agent is shown with status 6, the same value
					// buildVisitorNode places under offlineNode.
					if (parentCom instanceof KSRecentContact) {
						Integer visitorCsId = visitorInfoForm.getBaseCurCsId();
						if (NumberUtils.isEqualsInt(myInfo().getBaseCustomerId(), visitorCsId)) {
							status = visitorInfoForm.getBaseCurStatus();
						} else {
							status = 6;
						}
						isTrans = true;
					} else {
						status = visitorInfoForm.getBaseCurStatus();
					}
					visitorMenu.showMenuForStatus(visitorInfoForm, status, isTrans);

				} else if (visitorMenu != null) { // 还原
					visitorMenu.showMenuForStatus(null, 0, false);
					visitorMenu = null;
				}
			} else if (visitorMenu != null) { // 还原
				visitorMenu.showMenuForStatus(null, 0, false);
				visitorMenu = null;
			}
		}

	}

	/**
	 * The visitor's entry is removed from the wait map before the empty check, so a stored message
	 * is taken only once, and an empty one is simply discarded.
	 */
	private void sendWaitingMessage(final BaseVisitorInfoForm visitorForm) {
		if (visitorForm == null) return;
		Job job = new Job("sendWaiting") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map waitVisitorMap = sdkCtrl.getVisitorWaitMap();

					String visitorId = visitorForm.getBaseVisitorId();
					if (waitVisitorMap != null) {
						String waitMsg = (String) waitVisitorMap.get(visitorId);
						waitVisitorMap.remove(visitorId);
						if(KSUtil.isEmpty(waitMsg)){
							return Status.OK_STATUS;
						}

						SdkTdVisitorInfoForm temp = (SdkTdVisitorInfoForm) visitorForm;
						KSDialogList dialogList = verShell.getKsDialogList();
						MainCtrl.getInstance().getMessageCtrl().sendVisitorMessage(dialogList, temp, waitMsg);
					}
				} catch (Exception e) {
					PrintInfoUtil.print("等待应答中的微信访客，客服发送消息", e);
				}
				return Status.OK_STATUS;
			}
		};
		// The job starts 900 ms after scheduling and always returns OK; failures are only logged.
		job.schedule(900);
	}

	public void updateVisitorItem(KVItem visitorItem, BaseVisitorInfoForm visitorForm) {
		this.updateVisitorItem(visitorItem, visitorForm, new Rectangle(0, 0, 26, 26));
	}

	/**
	 * For an SDK item, the stored form takes the new visitor name, is saved asynchronously, and
	 * its own base name is then shown; otherwise the new form's base name is used. Channel icons
	 * always come from the new form. Under a DirsirMainShell the content panel is redrawn later on
	 * the UI thread, and errors are logged rather than thrown.
	 */
	public void updateVisitorItem(KVItem visitorItem, BaseVisitorInfoForm visitorForm, Rectangle buildRectangle) {
		try {
			Object obj = visitorItem.getUserObject();
			String visitorName = visitorForm.getBaseVisitorName();

			if (obj instanceof SdkTdVisitorInfoForm) {
				SdkTdVisitorInfoForm item = (SdkTdVisitorInfoForm) obj;
				item.setVisitorName(((SdkTdVisitorInfoForm) visitorForm).getVisitorName());
				visitorItem.setUserObject(item);

				// 保存访客信息到本地,数据库
				LocalRecentContactImpl.getInstance().saveAsync(item);
				visitorName = item.getBaseVisitorName();

				refreshVisitorDisplay(item, visitorItem, item.getBaseVisitorId(), item.getBaseRecId());
			}

			List<KSIconsFrom> icons = this.getVisitorIcons(visitorForm);
			visitorItem.setAttachments(icons);

			visitorItem.setText(this.getLinkman(visitorName));
			final KSVerShell verShell = MainCtrl.getInstance().getMainShell();
			if (verShell instanceof DirsirMainShell) {
				final DirsirMainShell dirsirShell = (DirsirMainShell) verShell;
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						dirsirShell.contentPanel.redraw();
					}
				});
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("修改访客信息 222", e);
		}

	}

	public void updateSdkVisitorItem(KSVItem visitorItem, BaseVisitorInfoForm visitorForm) {
		this.updateSdkVisitorItem(visitorItem, visitorForm, new Rectangle(0, 0, 26, 26));
	}

	/**
	 * KSVItem version of updateVisitorItem. It returns at once on a null form and sets the label
	 * and visitor icons instead of text and attachments.
	 */
	public void updateSdkVisitorItem(KSVItem visitorItem, BaseVisitorInfoForm visitorForm, Rectangle buildRectangle) {
		try {
			if (visitorForm == null) return;

			Object obj = visitorItem.getUserObject();
			String visitorName = visitorForm.getBaseVisitorName();

			if (obj instanceof SdkTdVisitorInfoForm) {
				SdkTdVisitorInfoForm item = (SdkTdVisitorInfoForm) obj;
				item.setVisitorName(((SdkTdVisitorInfoForm) visitorForm).getVisitorName());
				visitorItem.setUserObject(item);

				// 保存访客信息到本地,数据库
				LocalRecentContactImpl.getInstance().saveAsync(item);
				visitorName = item.getBaseVisitorName();

				refreshVisitorDisplay(item, visitorItem, item.getBaseVisitorId(), item.getBaseRecId());
			}

			List<KSIconsFrom> icons = this.getVisitorIcons(visitorForm);
			visitorItem.setVisitorIcons(icons);

			visitorItem.setLabel(this.getLinkman(visitorName));
			final KSVerShell verShell = MainCtrl.getInstance().getMainShell();
			if (verShell instanceof DirsirMainShell) {
				final DirsirMainShell dirsirShell = (DirsirMainShell) verShell;
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						dirsirShell.contentPanel.redraw();
					}
				});
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("修改访客信息111", e);
		}
	}

	/**
	 * False for null and for any form that is not an SdkTdVisitorInfoForm.
	 */
	public boolean isSdkVisitorForm(Object visitorForm) {
		boolean isSdkVis = false;
		if (visitorForm instanceof SdkTdVisitorInfoForm) {
			isSdkVis = true;
		}
		return isSdkVis;
	}

}
