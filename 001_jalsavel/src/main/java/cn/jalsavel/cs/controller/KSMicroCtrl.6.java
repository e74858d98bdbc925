package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.main.dialoglist.KSVisitorListThree;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogSubForm;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class KSMicroCtrl extends KSCtrl {
	
	private KSVerShell verShell;

	/**
	 * null means not yet computed; see isAutoAssignEnabled.
	 */
	private Boolean acceptEnabled = null;

	/** 按 recId 暂存的 sub info 消息 */
	private Map<Long, MessageBean> pendingMessages = new ConcurrentHashMap<>();

	/**
	 * Runs in a background Job, so pendingMessages is touched from both Job threads and the UI
	 * thread. A sub message without a send time is ignored, and so is a null message, which
	 * refreshVisitorInfo always passes.
	 */
	public void checkSubInfoOrder(final MessageBean subMessage) {
		if (subMessage == null || subMessage.getSendTime() == null) {
			return;
		}
		
		Job job = new Job("judgeSubInfoAfterInfo") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Object msgContent = subMessage.getMsgContent();
					if (msgContent instanceof BaseVisitorInfoForm) {
						BaseVisitorInfoForm subDialogForm = (BaseVisitorInfoForm) msgContent;
						MessageBean baseMessage = pendingMessages.get(subDialogForm.getBaseRecId());
						if(baseMessage == null){
							return Status.OK_STATUS;
						}
						Object baseObj = baseMessage.getMsgContent();
						WxVisitorDialogSubForm baseDialogForm = null;
						if (baseObj instanceof WxVisitorDialogSubForm) {
							baseDialogForm = (WxVisitorDialogSubForm) baseObj;
						}
						if (baseDialogForm == null || !NumberUtils.isEqualsLong(subDialogForm.getBaseRecId(), baseDialogForm.getRecId())) {
							return Status.OK_STATUS;
						}
						if (baseMessage != null && baseMessage.getSendTime() != null) {
							// The base message is applied again only when it was sent at or after
							// the sub message. A base message sent strictly earlier is dropped
							// without being applied.
							if (baseMessage.getSendTime().after(subMessage.getSendTime())
									|| baseMessage.getSendTime().equals(subMessage.getSendTime())) {
								updateVisitorInfo(baseMessage);
							}
						}
						// The pending entry is cleared only after a matching base form is found.
						// The early returns above leave it in the map.
						pendingMessages.remove(baseDialogForm.getRecId());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("判断消息 sub info 信息优先收到时重新修改一次", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	private void removeVisitorFromLists(final BaseVisitorInfoForm visitorInfoForm) {
		try {
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if (ksDialogList != null) {
				int listModel = ksDialogList.getListMode();
				// Only the list matching the current mode (1 or 3) is updated; other modes change
				// nothing here.
				if (listModel == 1) {
					ksDialogList.getVisitorList().removePreviousVisitor(
							visitorInfoForm.getBaseVisitorId(), visitorInfoForm.getBaseRecId());
				} else if(listModel == 3){
					ksDialogList.getVisitorListThree().removePreviousVisitor(visitorInfoForm.getBaseVisitorId(), visitorInfoForm.getBaseRecId());
				}
				// The pending entry is dropped only when a dialog list exists.
				pendingMessages.remove(visitorInfoForm.getBaseRecId());
			}
		} catch (Exception e) {
			PrintInfoUtil.print(" 删除之前的访客", e);
		}
	}
	/**
	 * 修改对话列表的微信访客 recId
	 * 
	 * @param recId
	 */
	private void resetVisitorStatus(final Long recId) {
		if (recId == null) {
			return;
		}
		try {
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if (ksDialogList != null) {
				KSVisitorList visitorList = ksDialogList.getVisitorList();
				if (visitorList != null) {
					// Unlike removeVisitorFromLists, this updates both lists whatever the list
					// mode. Each form loses its current agent and is set to status 6.
					Object dialogForm = visitorList.removeItem(recId, false);
					if(dialogForm instanceof BaseVisitorInfoForm){				
						((BaseVisitorInfoForm)dialogForm).setBaseCurCsId(null);
						((BaseVisitorInfoForm)dialogForm).setBaseCurStatus(6);
						visitorList.getMicroListCtrl().updateVisitorForm((BaseVisitorInfoForm)dialogForm);
					}
					visitorList.updateItemTitles();
					visitorList.refresh();
					visitorList.redraw();

				}
				KSVisitorListThree  visitorListThree = ksDialogList.getVisitorListThree();
				if (visitorListThree != null) {
					Object dialogForm = visitorListThree.removeItem(recId, false);
					if(dialogForm instanceof BaseVisitorInfoForm){				
						((BaseVisitorInfoForm)dialogForm).setBaseCurCsId(null);
						((BaseVisitorInfoForm)dialogForm).setBaseCurStatus(6);
						visitorListThree.getMicroListCtrl().updateVisitorForm((BaseVisitorInfoForm)dialogForm);
					}
					visitorListThree.refreshCounts();
					visitorListThree.updateScroll();
					visitorListThree.redraw();

				}
			}
		} catch (Throwable th) {
			PrintInfoUtil.print("修改对话列表的微信访客 recId", th);
		}
	}
	private void refreshVisitorInfo(final BaseVisitorInfoForm form, final boolean isNewCreate) {
		updateVisitorAsync(form, isNewCreate, null);
	}
	
	
	private void updateVisitorAsync(final BaseVisitorInfoForm form, final  boolean isNewCreate,final MessageBean baseMessage) {
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					PrintInfoUtil.print("  11   curCsId: " + form.getBaseCurCsId() + " recid: " + form.getBaseRecId() + "  curStatus : " + form.getBaseCurStatus() );
					// Status 6 fills in the leave time and status time only if they are missing,
					// so earlier values are kept.
					if (NumberUtils.isEqualsInt(form.getBaseCurStatus(), 6)) {
						if (form.getBaseLeaveTime() == null) {
							form.setBaseLeaveTime(new Date());
						}
						if (form.getBaseStatusTime() == null) {
							form.setBaseStatusTime(new Date());
						}
					}
					KSDialogList ksDialogList = verShell.getKsDialogList();
					if (ksDialogList != null) {
						int listModel = ksDialogList.getListMode();
						if (listModel == 1) {
							KSMicroCtrl.this.modifyInfoInVisitorList(ksDialogList, form, isNewCreate);
						} else if(listModel == 3){
							KSMicroCtrl.this.modifyInfoInListThree(ksDialogList, form, isNewCreate);
						}
						KSRecentContact recentContact  = ksDialogList.getRecentContact();
						 Class currentView = ksDialogList.getCurrentView();
						if(recentContact != null){
							recentContact.updateItemIcon(form );
							recentContact.modifyVisitorStatus(form, currentView);
						}

					}
					// Order: the list rows are rebuilt first, then stale rows and the pending
					// entry are dropped, then pending sub info is checked, then the selection is
					// restored.
					KSMicroCtrl.this.removeVisitorFromLists(form);
					KSMicroCtrl.this.checkSubInfoOrder(baseMessage);
					// ksDialogList may be null here; selectCurrentVisitor returns early in that
					// case.
					KSMicroCtrl.this.selectCurrentVisitor(ksDialogList, form.getBaseRecId() );
				} catch (Throwable e) {
					PrintInfoUtil.print("修改对话列表的微信访客 info", e);
				} finally {
					// Cache removal is scheduled even when the update above throws.
					KSMicroCtrl.this.scheduleCacheRemoval(form);
				}
			}
		});
	}
	
	/**
	 * 选中当前会话的访客
	 * 
	 * @param list
	 * @param recId
	 */
	private void selectCurrentVisitor(final KSDialogList list, final Long recId) {
		if (recId == null || list == null) {
			return;
		}
		Job job = new Job("selectedVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					list.setSelectedVisitor(recId);
				} catch (Exception e) {
					PrintInfoUtil.print("设置当前选中的访客", e);
				}
				return Status.OK_STATUS;
			}
		};
		// Selection is applied 1500 ms later in a background Job, not inside this UI runnable.
		job.schedule(1500L);
	}
	/**
	 * 新版本中对话列表修改微信访客列表信息
	 * 
	 * @param ksDialogList
	 * @param dForm
	 * @param isNewCreate
	 */
	private void modifyInfoInVisitorList(KSDialogList ksDialogList, BaseVisitorInfoForm dForm, boolean isNewCreate) {
		if(dForm == null){
			return;
		}
		try {
			Class currentView = ksDialogList.getCurrentView();
			KSVisitorList visitorList = ksDialogList.getVisitorList();
			if (visitorList != null) {
				Long recId = dForm.getBaseRecId();
				Long selectedRecId = visitorList.getSelectedRecId();
				String selectedVisitorId = null;

				// The selection is read before the removals below change the list. It is resolved
				// only when the current view is Composite, from the selected item or else from the
				// locally stored form.
				KSItem item = visitorList.getSelectedItem();
				if(item != null && Composite.class.equals(currentView)){
					Object keyObject = item.getUserObject();
					if(keyObject instanceof WxVisitorDialogForm){
						selectedVisitorId = ((WxVisitorDialogForm)keyObject).getBaseVisitorId();
					}
				} else if(Composite.class.equals(currentView)){
						WxVisitorDialogForm localBaseObj = localMicroIml.getDialogForm(selectedRecId);
					if(localBaseObj != null){
						selectedVisitorId = localBaseObj.getBaseVisitorId();
					}					
				}

				// Both the current and the previous recId are removed so only one row remains. The
				// form under the current recId is preferred as the old state passed to
				// updateWaitingQueue.
				BaseVisitorInfoForm baseForm = (BaseVisitorInfoForm) visitorList.removeItem(recId, false);
				BaseVisitorInfoForm oldForm = (BaseVisitorInfoForm) visitorList.removeItem(dForm.getBasePreRecId(), false);
				if(baseForm == null){
					baseForm = oldForm;
				}
				PrintInfoUtil.print("  22  modifyInfoVisitorList  curCsId: " + dForm.getBaseCurCsId() + " recid: " + dForm.getBaseRecId() + "  curStatus : " + dForm.getBaseCurStatus() + " dform: "
						+ oldForm +" oldform: " + baseForm);
				updateWaitingQueue(baseForm, dForm);
				visitorList.getMicroListCtrl().updateVisitorInList(dForm, selectedVisitorId, selectedRecId, isNewCreate, false);
				visitorList.updateItemTitles();
				visitorList.refresh();
				visitorList.redraw();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("新版对话列表 modifyInfoVisitorList", e);
		}
	}
	
	private void modifyInfoInListThree(KSDialogList ksDialogList, BaseVisitorInfoForm dForm, boolean isNewCreate) {
		
		try {
			Class currentView = ksDialogList.getCurrentView();
			KSVisitorListThree visitorList = ksDialogList.getVisitorListThree();
			if (visitorList != null) {
				Long selectedRecId = visitorList.getCurrentRecId();
				String selectedVisitorId = null;

				KItem item = visitorList.getSelectedItem();
				if(item != null && Composite.class.equals(currentView)){
					Object keyObject = item.getUserObject();
					if(keyObject instanceof WxVisitorDialogForm){
						selectedVisitorId = ((WxVisitorDialogForm)keyObject).getBaseVisitorId();
					}
				} else if(Composite.class.equals(currentView)){
					WxVisitorDialogForm localBaseObj = localMicroIml.getDialogForm(selectedRecId);
					if(localBaseObj != null){
						selectedVisitorId = localBaseObj.getBaseVisitorId();
					}					
				}

				BaseVisitorInfoForm baseForm = (BaseVisitorInfoForm) visitorList.removeItem(dForm.getBaseRecId(), false);
				BaseVisitorInfoForm oldForm = (BaseVisitorInfoForm) visitorList.removeItem(dForm.getBasePreRecId(), false);
				if(baseForm == null){
					baseForm = oldForm;
				}
				PrintInfoUtil.print("  22  modifyInfoListThree  curCsId: " + dForm.getBaseCurCsId() + " recid: " + dForm.getBaseRecId() + "  curStatus : " + dForm.getBaseCurStatus() + " dform: "
						+ oldForm +" oldform: " + baseForm);
				updateWaitingQueue(baseForm, dForm);
				visitorList.getMicroListCtrl().updateVisitorInList(dForm, selectedVisitorId, selectedRecId, isNewCreate, false);
				visitorList.refreshCounts();
				visitorList.updateScroll();
				visitorList.redraw();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("第三个对话列表modifyInfoListThree ", e);
		}
	}
	
	/**
	 * 设置排对功能
	 * @param oldForm
	 * @param dForm
	 */
	public void updateWaitingQueue(BaseVisitorInfoForm oldForm, BaseVisitorInfoForm dForm){
		// Acts only when the status actually changed and auto-assign is enabled. The sets from
		// SocketCtrl are changed in place, and activeIds loses the recId on every status change.
		if(oldForm == null || dForm == null){
			return;
		}
		try {
			Integer oldCurStatus = oldForm.getBaseCurStatus();
			Integer curStatus = dForm.getBaseCurStatus();
			
			SocketCtrl ctrl = SocketCtrl.getInstance();
			Set<Long> activeIds = ctrl.getActiveVisitorIds();
			Set<Long> waitingIds = ctrl.getIgnoredVisitorIds();
			Set<Long> chattingIds = ctrl.getPendingVisitorIds();
			Long recId = dForm.getBaseRecId();
			Integer oldCurCsId = oldForm.getBaseCurCsId();//之前的当前客服Id
			if(!KSUtil.eq(oldCurStatus, curStatus)  && isAutoAssignEnabled()) {
				activeIds.remove(recId);
				boolean isAssignVisitor = false;
				// Entering status 4 keeps any existing wait start time, adds the visitor to
				// waitingIds and triggers assignment.
				if(KSUtil.eq(4, curStatus)){
					if(dForm.getBaseBeginWaitTime() == null){
						dForm.setBaseBeginWaitTime(new Date());
					}
					isAssignVisitor= true;
					waitingIds.add(recId);
				} else if(KSUtil.eq(1, curStatus)){
					BaseCustInfoForm myCurInfo = myInfo();
					dForm.setBaseBeginWaitTime(null);
					// Status 1 adds the visitor to chattingIds only when the new current agent is
					// this user.
					if(KSUtil.eq(myCurInfo.getBaseCustomerId(), dForm.getBaseCurCsId())){
						chattingIds.add(recId);			
					}					
				} else if(KSUtil.eq(1, oldCurStatus)){
					dForm.setBaseBeginWaitTime(null);
					if(KSUtil.eq(myInfo().getBaseCustomerId(), oldCurCsId)){
						isAssignVisitor = true;
					}
				}else {
					dForm.setBaseBeginWaitTime(null);
				}
				
				// This cleanup for the old status runs after the new-status branch, whichever
				// branch was taken.
				if(KSUtil.eq(4, oldCurStatus)){
					waitingIds.remove(recId);
				} else if(KSUtil.eq(1, oldCurStatus)){
					chattingIds.remove(recId);
				}
				if(isAssignVisitor){
					ctrl.assignWaitingVisitors();				
				}
			}
		} catch (Throwable th) {
			PrintInfoUtil.print("设置微信访客排对功能", th);
		}
	}
	
	/**
	 * 从对话列表删除微信访客
	 * 
	 * @param targetId
	 */
	public void removeWxVisitor(final String targetId) {
		// Passes event type 0, so recent contacts and the local store are left untouched.
		removeWxVisitorList(targetId, 0);
	}
	public void removeWxVisitorList(final String targetId, final int eventType) {
		if (targetId == null) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					WxVisitorDialogForm wxVisitorForm = KSMicroCtrl.this.localMicroIml.getDialogFormByTargetId(targetId);
					// An unknown target id is a no-op.
					if (wxVisitorForm == null) {
						return;
					}
					Long visitorRecId = wxVisitorForm.getBaseRecId();
					KSDialogList ksDialogList = verShell.getKsDialogList();
					if (ksDialogList != null) {
						// Event 427 also removes the visitor from recent contacts and the local
						// dialog store. Other event types only clear the two visitor lists.
						if (eventType == 427) {
							KSRecentContact ksRecentContact = ksDialogList.getRecentContact();
							if(ksRecentContact != null){
								ksRecentContact.removeVisitorById(visitorRecId);
							}
							KSMicroCtrl.this.localMicroIml.removeDialogForm(visitorRecId);
						}
						KSVisitorList visitorList = ksDialogList.getVisitorList();
						if (visitorList != null) {
							visitorList.removeItem(visitorRecId, false);
							visitorList.updateItemTitles();
							visitorList.refresh();
							visitorList.redraw();

						}
						
						KSVisitorListThree list = ksDialogList.getVisitorListThree();
						if (list != null) {
							list.removeItem(visitorRecId, false);
							list.refreshCounts();
							list.updateScroll();
							list.redraw();

						}
					}
				} catch (Throwable th) {
					PrintInfoUtil.print("删除微信对列表的访客 ", th);
				}
			}
		});
	}

	/**
	 * 微信事件提示
	 * 
	 * @param event
	 * @param messageBean
	 */
	public void showMicroEventPrompt(final int event, MessageBean messageBean) {
		// messageBean must not be null; it is dereferenced before the switch.
		KSDialogList ksDialogList = verShell.getKsDialogList();
		if (ksDialogList != null) {
			String showContent = null;
			String content = KSUtil.getString(messageBean.getMsgContent());
			Integer channelType = messageBean.getChannelType();
			switch (event) {
			case 426: // 取消关注提示
				showContent = KSUtil.getPromptingString(Messages.micro_unfollow,
						messageBean.getSenderName());
				break;
			case 428: // 取消授权提示
				if (NumberUtils.isEqualsInt(channelType, 5)) {
					showContent = "微博已取消授权，该微博下的粉丝将无法继续进行对话咨询";
				} else {
					showContent = "公众号已被删除，该公众号下的粉丝将无法继续进行对话咨询";
				}
				break;
			case 429: // 禁用提示
				if (NumberUtils.isEqualsInt(channelType, 5)) {
					showContent = "微博已被停用，该公众号下的粉丝将无法继续进行对话咨询";
				} else {
					showContent = "公众号已被停用，该公众号下的粉丝将无法继续进行对话咨询";
				}
				break;
			case 430: // 关注提示
				if (NumberUtils.isEqualsInt(channelType, 5)) {
					showContent = KSUtil.getPromptingString("[{0}]关注了您的微博[{1}]", messageBean.getSenderName(),
							KSUtil.getString(messageBean.getMsgContent()));
				} else {
					showContent = KSUtil.getPromptingString("[{0}]关注了您的公众号[{1}]", messageBean.getSenderName(),
							KSUtil.getString(messageBean.getMsgContent()));
				}
				break;
			case 431: // 退订提示
				if (NumberUtils.isEqualsInt(channelType, 5)) {
					showContent = KSUtil.getPromptingString("[{0}]取消关注您的微博[{1}]", messageBean.getSenderName(),
							KSUtil.getString(messageBean.getMsgContent()));
				} else {
					showContent = KSUtil.getPromptingString("[{0}]取消关注您的公众号[{1}]", messageBean.getSenderName(),
							KSUtil.getString(messageBean.getMsgContent()));
				}
				break;
			case 432: // 自定义菜单
				Long senderRecId = NumberUtils.object2Long(messageBean.getSenderId());
				if(senderRecId != null){
					// A pending form for the sender is released and removed before the tip is
					// built.
					WxVisitorDialogForm visitorForm = localMicroIml.getPendingForm(senderRecId);
					if(visitorForm != null){
						releaseVisitorForm(visitorForm);
						localMicroIml.removePendingForm(senderRecId);
					}
				}
				WxVisitorDialogForm targetForm = localMicroIml.getDialogForm(senderRecId);
				if(targetForm != null){
					// No tip is shown when the visitor's account is not visible. A visitor with no
					// local dialog form still gets a tip.
					if(!localMemoryService.isAccountVisible(targetForm.getAccountId())){
						break;
					}
				}
				// Content is split on "§". With two or more parts, the first is the account name
				// and the second the menu name. With one part, the menu is shown as deleted, and
				// with no parts no tip is shown.
				List<String> contents = KSUtil.string2ListString(content, "§");
				if (contents != null) {
					if(contents.size() > 1){
						if (NumberUtils.isEqualsInt(channelType, 5)) {
							showContent = KSUtil.getPromptingString("[{0}]点击了您的微博[{1}]的自定义菜单[{2}]", messageBean.getSenderName(), contents.get(0), contents.get(1));
						} else {
							showContent = KSUtil.getPromptingString("[{0}]点击了您的公众号[{1}]的自定义菜单[{2}]", messageBean.getSenderName(), contents.get(0), contents.get(1));
						}
					}else if(contents.size() > 0){
						if (NumberUtils.isEqualsInt(channelType, 5)) {
							showContent = KSUtil.getPromptingString("[{0}]点击了您的微博[{1}]的自定义菜单{2}", messageBean.getSenderName(), contents.get(0), "（已删除）");
						} else {
							showContent = KSUtil.getPromptingString("[{0}]点击了您的公众号[{1}]的自定义菜单{2}", messageBean.getSenderName(), contents.get(0), "（已删除）");
						}
					}
				}
				break;
			}
			if (showContent != null) {
				// Tips are keyed by the event number as a string.
				ksDialogList.showTipWindow(String.valueOf(event), showContent);
			}
		}
	}
	

	public boolean isAutoAssignEnabled(){
		// Computed once on first use and never refreshed. It is true only with AF_OC_JBZDFP
		// present and AF_OC_AUTODISTRIBUTE absent.
		if(acceptEnabled == null){
			acceptEnabled = localMemoryService.hasIncrementService(IncrementServices.AF_OC_JBZDFP.name()) && !localMemoryService.hasIncrementService(IncrementServices.AF_OC_AUTODISTRIBUTE.name());
		}
		return acceptEnabled;
	}
	
	
}
