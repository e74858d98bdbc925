package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.controller.KSSDKListCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KHeadItem;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KTree;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * 第三版对话列表：等待中、我的对话(接待中、转接中、邀请中)、监控的同事、浏览中和已离开几组访客。
 * 网页访客由本类放入分组，微信和SDK访客交给KSMicroListCtrl和KSSDKListCtrl放入同一组节点。
 * 未读数显示在访客项右侧(statusMap)，需要提醒的访客项闪动背景，其所在的收起分组闪动文字。
 */
public class KSVisitorListThree extends KTree implements ResourceInterface {

	/** 闪动和计时共用的定时器 */
	static Timer scheduler = KSUtil.getVisitorTime();

	private KSDialogList dialogList;
	private DialogListCtrl dialogListCtrl;
	private KSMicroListCtrl microListCtrl;
	private KSSDKListCtrl sdkListCtrl;
	private KSVisitorMenu visitorMenu;

	// 分组节点
	private KHeadItem waitingItem;
	private KHeadItem myItem;
	private KHeadItem dialogingItem;
	private KHeadItem turnningItem;
	private KHeadItem invitingItem;
	private KHeadItem readingItem;
	private KHeadItem leaveItem;

	/** 监控的同事节点，key为客服id */
	private Map<Integer, KHeadItem> colleagueItems = new ConcurrentHashMap<Integer, KHeadItem>();
	/** 机器人节点，key为机器人id */
	private Map<String, KHeadItem> robotItems = new ConcurrentHashMap<String, KHeadItem>();
	/** 访客项，key为recId */
	private Map<Long, KVItem> dialogItemMap = new ConcurrentHashMap<Long, KVItem>();
	/** 访客等待计时任务，key为recId */
	private Map<Long, TimerTask> waitingTasks = new ConcurrentHashMap<Long, TimerTask>();
	/** 被【对话列表-筛选时间】移除的访客，重新接入前不再加入 */
	private Set<Long> removedRecIds = new HashSet<Long>();

	/** 当前打开的访客 */
	private Long currentRecId;
	/** 当前访客的消息颜色 */
	private Color ownColor;
	/** 微信访客的搜索关键字 */
	private String microSearch = "";

	private int headHeight = 26;
	private int visitorHeight = 30;

	public KSVisitorListThree(Composite parent, int style, KSDialogList dialogList) {
		super(parent, style);
		this.dialogList = dialogList;
		setBackground(swtResources.getColor(R.color_white));
	}

	public void setDialogListCtrl(DialogListCtrl dialogListCtrl) {
		this.dialogListCtrl = dialogListCtrl;
	}

	/**
	 * 建立分组节点和同事节点，并把节点交给微信、SDK访客的列表控制器
	 */
	public void initTree() {
		stopAllTasks();
		clearItems();
		dialogItemMap.clear();
		colleagueItems.clear();
		robotItems.clear();

		// 开启“自助分配”时，“等待中的访客”改为“待接入的访客”
		String waitingText = Messages.dl_visitor_waiting;
		if (dialogListCtrl.memoryService.isIncrementServiceEnabled(IncrementServices.AF_OC_JBZDFP.name())
				&& !dialogListCtrl.memoryService.isIncrementServiceEnabled(IncrementServices.AF_OC_AUTODISTRIBUTE.name())) {
			waitingText = Messages.dl_visitor_lineup;
		}
		waitingItem = createHeadItem(null, waitingText, true);
		myItem = createHeadItem(null, Messages.dl_visitor_myitem, true);
		dialogingItem = createHeadItem(myItem, Messages.dl_visitor_dialoging, true);
		turnningItem = createHeadItem(myItem, Messages.dl_visitor_turnning, true);
		invitingItem = createHeadItem(myItem, Messages.dl_visitor_inviting, true);
		createColleagueItems();
		readingItem = createHeadItem(null, Messages.dl_visitor_reading, false);
		leaveItem = createHeadItem(null, Messages.dl_visitor_leave, false);

		// 节点顺序：等待(监控)、接待中、转接中、我的、浏览中(排队)、已离开
		DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[] { waitingItem, dialogingItem, turnningItem, myItem, readingItem, leaveItem };
		microListCtrl = new KSMicroListCtrl(nodes);
		sdkListCtrl = new KSSDKListCtrl(nodes);
		microListCtrl.setNodeMaps(colleagueItems, robotItems, statusMap);
		sdkListCtrl.setNodeMaps(colleagueItems, robotItems, statusMap);
		microListCtrl.setDialogItemMap(dialogItemMap);
		sdkListCtrl.setDialogItemMap(dialogItemMap);
		microListCtrl.setVisitorListThree(this);
		sdkListCtrl.setVisitorListThree(this);

		updateFilterLabels();
		refreshCounts();
		updateScroll();
	}

	/**
	 * 创建分组节点
	 * @param parent 上级分组，为空时放在树的根上
	 * @param text 分组名称
	 * @param expanded 是否展开
	 */
	private KHeadItem createHeadItem(KItem parent, String text, boolean expanded) {
		KHeadItem item;
		if (parent == null) {
			item = new KHeadItem(this, null, -1);
		} else {
			item = new KHeadItem(parent, null, -1);
			item.setIndent(indentWidth * 2);
		}
		item.setText(text);
		item.setForeground(swtResources.getColor(R.color_white));
		item.setItemHeight(headHeight);
		item.setSelected(expanded);
		item.setImage(swtResources.getImage(expanded ? R.ktree_iconDown : R.ktree_iconight));
		return item;
	}

	/**
	 * 创建监控的同事节点，每个同事下有接待中、转接中、邀请中三个分组
	 */
	private void createColleagueItems() {
		List<BaseCustInfoForm> customers = dialogListCtrl.memoryService.getPendingCustInfos();
		if (customers == null) {
			return;
		}
		for (BaseCustInfoForm customer : customers) {
			Integer customerId = customer.getBaseCustomerId();
			if (customerId == null || dialogListCtrl.isCurrentCustomer(customerId)) {
				continue;
			}
			KHeadItem item = new KHeadItem(this, customer, -1);
			item.setForeground(swtResources.getColor(R.color_white));
			item.setItemHeight(headHeight);
			item.setSelected(false);
			item.setImage(swtResources.getImage(R.ktree_iconight));
			createHeadItem(item, Messages.dl_visitor_dialoging, true);
			createHeadItem(item, Messages.dl_visitor_turnning, true);
			createHeadItem(item, Messages.dl_visitor_inviting, true);
			colleagueItems.put(customerId, item);
			if (dialogListCtrl.isRobot(customer)) {
				robotItems.put(String.valueOf(customerId), item);
			}
			refreshColleagueItem(item);
		}
	}

	/**
	 * 重新显示全部访客
	 */
	public void setVisitors(final List visitors) {
		try {
			clearVisitorItems();
			if (visitors != null) {
				for (Object visitor : visitors) {
					if (visitor instanceof BaseVisitorInfoForm) {
						addVisitor((BaseVisitorInfoForm) visitor);
					}
				}
			}
			refreshCounts();
			updateScroll();
			redraw();
		} catch (Throwable t) {
			PrintInfoUtil.print("第三版对话列表 - 初始化访客出错！", t);
		}
	}

	/**
	 * 刷新访客
	 * @param visitors
	 * @param ifReload 是否重新加载整个列表，否则只更新这些访客
	 */
	public void refreshVisitors(List<? extends BaseVisitorInfoForm> visitors, boolean ifReload) {
		if (ifReload) {
			setVisitors(visitors);
			return;
		}
		if (visitors == null) {
			return;
		}
		for (BaseVisitorInfoForm visitor : visitors) {
			updateVisitorForm(visitor);
		}
	}

	/**
	 * 从内存重新加载全部访客
	 */
	public void refreshList() {
		setVisitors(dialogListCtrl.getAllVisitors());
	}

	/**
	 * 设置微信访客的搜索关键字，下次加载列表时生效
	 */
	public void filterMicro(String keyword) {
		this.microSearch = KSUtil.getString(keyword).trim();
	}

	/**
	 * 按当前的筛选条件重新加载列表
	 */
	public void filterVisitors() {
		refreshList();
		updateFilterLabels();
	}

	private boolean matchMicroSearch(BaseVisitorInfoForm visitor) {
		if (KSUtil.isEmpty(microSearch)) {
			return true;
		}
		return KSUtil.getString(visitor.getBaseVisitorName()).contains(microSearch);
	}

	/**
	 * 把访客放到所属的分组
	 */
	private DefaultMutableTreeNode addVisitor(BaseVisitorInfoForm visitor) {
		if (visitor == null || visitor.getBaseRecId() == null) {
			return null;
		}
		if (visitor instanceof WxVisitorDialogForm) {
			if (!matchMicroSearch(visitor)) {
				return null;
			}
			return microListCtrl.updateVisitorNode(visitor);
		} else if (visitor instanceof SdkTdVisitorInfoForm) {
			return sdkListCtrl.createVisitorNode(visitor, null, currentRecId);
		} else if (visitor instanceof TdVisitorInfoForm) {
			return addWebVisitor((TdVisitorInfoForm) visitor);
		}
		return null;
	}

	/**
	 * 网页访客：无接待客服的放在等待中[4]、浏览中[5]、已离开[6]，自己的放在接待中[1]、转接中[2]、邀请中[3]，
	 * 同事的放在该同事的对应分组
	 */
	private KVItem addWebVisitor(TdVisitorInfoForm visitor) {
		Long recId = visitor.getRecId();
		Integer curStatus = visitor.getCurStatus();
		Integer curCsId = visitor.getCurCsId();
		if (recId == null || curStatus == null) {
			return null;
		}
		KItem parent = null;
		int index = -1;
		boolean mine = false;
		if (curCsId == null || curCsId == 0) {
			boolean bool = dialogListCtrl.isDialogAllowed(visitor);
			// 浏览中的访客按系统设置中的对话限制验证
			if (bool && NumberUtils.isEqualsInt(curStatus, 5)) {
				bool = dialogListCtrl.checkDialogTimeLimit("添加访客", visitor);
			}
			if (!bool || !dialogListCtrl.canAccessVisitor(curStatus, visitor.getGroupId())) {
				return null;
			}
			removedRecIds.remove(recId);
			if (NumberUtils.isEqualsInt(curStatus, 4)) {
				parent = waitingItem;
			} else if (NumberUtils.isEqualsInt(curStatus, 5)) {
				parent = readingItem;
			} else if (NumberUtils.isEqualsInt(curStatus, 6)) {
				parent = leaveItem;
				index = microListCtrl.getVisitorInsertIndex(leaveItem, visitor);
			}
		} else if (dialogListCtrl.isCurrentCustomer(curCsId)) {
			mine = true;
			if (NumberUtils.isEqualsInt(curStatus, 1)) {
				parent = dialogingItem;
				index = dialogListCtrl.getSortIndex(dialogingItem, currentRecId, recId, statusMap);
				MainCtrl.getInstance().addMyDialog(recId);
			} else if (NumberUtils.isEqualsInt(curStatus, 2)) {
				parent = turnningItem;
			} else if (NumberUtils.isEqualsInt(curStatus, 3)) {
				parent = invitingItem;
			}
		} else {
			if (NumberUtils.isEqualsInt(curStatus, 1)) {
				MainCtrl.getInstance().addSiteDialog(recId);
			}
			KHeadItem colleagueItem = colleagueItems.get(curCsId);
			if (colleagueItem != null && curStatus >= 1 && curStatus <= 3) {
				parent = (KItem) colleagueItem.getChildAt(curStatus - 1);
			}
		}
		if (parent == null) {
			return null;
		}
		KVItem item = new KVItem(parent, visitor, index);
		// 树项都有白色背景，选中后KTree.onItemSelected离开时才能还原
		item.setForeground(swtResources.getColor(R.color_white));
		item.setItemHeight(visitorHeight);
		item.setIndent(parent.getParentItem() == null ? indentWidth : indentWidth * 3);
		applyWebVisitor(item, visitor);
		dialogItemMap.put(recId, item);

		// 等待中的访客、自己接待中和转接中的访客计时，未打开时闪动提醒
		if (NumberUtils.isEqualsInt(curStatus, 4) || (mine && (NumberUtils.isEqualsInt(curStatus, 1) || NumberUtils.isEqualsInt(curStatus, 2)))) {
			startWaitingCounter(item);
			if (!NumberUtils.isEqualsLong(recId, currentRecId)) {
				startWaitingTimer(item);
				refreshItemLater(parent);
			}
		}
		if (NumberUtils.isEqualsInt(curStatus, 1) || NumberUtils.isEqualsInt(curStatus, 4)) {
			microListCtrl.refreshVisitorDisplay(visitor, item, null, currentRecId);
		}
		if (NumberUtils.isEqualsLong(recId, currentRecId)) {
			markSelected(item);
		}
		return item;
	}

	/**
	 * 设置网页访客项的显示：名称、来访类型图标、访客标签图标、颜色和未读数
	 */
	private void applyWebVisitor(KVItem item, TdVisitorInfoForm visitor) {
		String visitorName = dialogListCtrl.getVisitorCustomerName(KSUtil.getString(visitor.getVisitorName()));
		if (KSUtil.isEmpty(item.getText())) {
			item.setText(visitorName);
		}
		item.setCaption(visitorName);
		item.setImage(swtResources.getImage(getAccessImageKey(visitor)));
		item.setAttachments(frameUtil.getVisitorIcons(visitor));
		Color color = microListCtrl.getVisitorColor(visitor.getVisitorId(), visitor.getCurCsId());
		if (color != null) {
			item.setLineColor(color);
		}
		Integer unread = statusMap.get(visitor.getRecId());
		item.setSortIndex(unread == null ? 0 : unread);
	}

	/**
	 * 来访类型图标：机器人接待、邀请过、多次来访、初次来访
	 */
	private String getAccessImageKey(TdVisitorInfoForm visitor) {
		if (KSUtil.isTrue(visitor.getIsRobotReceive())) {
			return R.DL_OLD_ACCESSROBOT;
		} else if (KSUtil.isTrue(visitor.getOnceInvite())) {
			return R.DL_OLD_ACCESSINVICE;
		} else if (KSUtil.getInt(visitor.getTotalVisitTime()) > 1) {
			return R.DL_OLD_ACCESSREPEAT;
		}
		return R.DL_OLD_ACCESSFIRST;
	}

	/**
	 * 移除访客项，返回访客信息
	 */
	private BaseVisitorInfoForm removeVisitorItem(Long recId) {
		if (recId == null) {
			return null;
		}
		KVItem item = dialogItemMap.remove(recId);
		stopWaitingCounter(recId);
		if (item == null) {
			return null;
		}
		stopItemFlash(item);
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) item.getParent();
		if (parent != null) {
			parent.remove(item);
		}
		if (selectedItem == item) {
			selectedItem = null;
			selectedItem6 = null;
		}
		if (parent instanceof KItem) {
			refreshItemLater((KItem) parent);
		}
		Object userObject = item.getUserObject();
		return userObject instanceof BaseVisitorInfoForm ? (BaseVisitorInfoForm) userObject : null;
	}

	private void clearVisitorItems() {
		for (Long recId : new ArrayList<Long>(dialogItemMap.keySet())) {
			removeVisitorItem(recId);
		}
		for (TimerTask task : waitingTasks.values()) {
			task.cancel();
		}
		waitingTasks.clear();
	}

	/**
	 * 移除访客，并刷新分组的个数
	 */
	public void removeVisitor(Long recId) {
		try {
			removeVisitorItem(recId);
			refreshCounts();
			updateScroll();
		} catch (Throwable t) {
			PrintInfoUtil.print("第三版对话列表 - 移除访客", t);
		}
	}

	public void removeVisitor(long recId) {
		removeVisitor(Long.valueOf(recId));
	}

	/**
	 * 移除访客项，返回访客信息(由调用者重新放入列表)
	 * @param save 是否记录为被筛选移除的访客
	 */
	public BaseVisitorInfoForm removeItem(Long recId, boolean save) {
		if (save && recId != null) {
			removedRecIds.add(recId);
		}
		return removeVisitorItem(recId);
	}

	/**
	 * 移除访客项，返回访客信息
	 */
	public BaseVisitorInfoForm getVisitorItemData(Long recId, boolean save) {
		return removeItem(recId, save);
	}

	/**
	 * 同一访客有了新的对话时，移除之前的对话项
	 */
	public void removePreviousVisitor(String visitorId, Long recId) {
		if (KSUtil.isEmpty(visitorId)) {
			return;
		}
		for (KVItem item : new ArrayList<KVItem>(dialogItemMap.values())) {
			Object userObject = item.getUserObject();
			if (userObject instanceof BaseVisitorInfoForm) {
				BaseVisitorInfoForm form = (BaseVisitorInfoForm) userObject;
				if (visitorId.equals(form.getBaseVisitorId()) && !NumberUtils.isEqualsLong(recId, form.getBaseRecId())) {
					removeVisitorItem(form.getBaseRecId());
				}
			}
		}
		refreshCounts();
	}

	/**
	 * 转为离开的访客：按新的状态重新放入分组，内存中已没有的访客直接移除
	 */
	public void removeVisitors(List<Long> recIds) {
		if (recIds == null) {
			return;
		}
		for (Long recId : recIds) {
			BaseVisitorInfoForm visitor = dialogListCtrl.getVisitorInfo(recId);
			removeVisitorItem(recId);
			if (visitor != null) {
				addVisitor(visitor);
			}
		}
		refreshCounts();
		updateScroll();
	}

	/**
	 * 访客信息有变化时，重新放入所属的分组
	 */
	public void updateVisitorForm(BaseVisitorInfoForm visitor) {
		if (visitor == null) {
			return;
		}
		try {
			Long recId = visitor.getBaseRecId();
			removeVisitorItem(recId);
			addVisitor(visitor);
			refreshCounts();
			updateScroll();
		} catch (Throwable t) {
			PrintInfoUtil.print("第三版对话列表 - 更新访客", t);
		}
	}

	/**
	 * 更新转接、接入产生的访客对[新recId, 旧recId]
	 */
	public void updateVisitorItem(Long[] recIds, Integer visitorBrowseStatus) {
		if (recIds == null || recIds.length < 1) {
			return;
		}
		Long newRecId = recIds[0];
		Long oldRecId = recIds.length > 1 ? recIds[1] : null;
		removeVisitorItem(oldRecId);
		if (newRecId == null) {
			refreshCounts();
			return;
		}
		if (NumberUtils.isEqualsLong(oldRecId, currentRecId)) {
			currentRecId = newRecId;
		}
		BaseVisitorInfoForm visitor = dialogListCtrl.getVisitorInfo(newRecId);
		removeVisitorItem(newRecId);
		if (visitor != null) {
			addVisitor(visitor);
			// 自己新接入的对话发送自动问候语
			if (NumberUtils.isEqualsInt(visitor.getBaseCurStatus(), 1) && dialogListCtrl.isCurrentCustomer(visitor.getBaseCurCsId())
					&& !NumberUtils.isEqualsLong(newRecId, oldRecId)) {
				dialogListCtrl.sendAutoGreeting(currentRecId, newRecId, System.currentTimeMillis());
			}
			// 消息面板的工具条(评价、截屏、发送文件...)随它显示的访客的新状态，同选中访客时
			MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
			if (messageCtrl != null && NumberUtils.isEqualsLong(newRecId, messageCtrl.getRecId())) {
				messageCtrl.refreshVisitorState();
			}
		}
		refreshCounts();
		updateScroll();
	}

	/**
	 * 数据源有变(筛选条件、名片类型)：按当前的筛选条件重新加载列表，同新版对话列表
	 */
	public void refreshAllVisitorLists() {
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
						refreshAllVisitorLists();
					}
				}
			});
			return;
		}
		refreshAllItems();
		filterVisitors();
	}

	/**
	 * 重新读取访客信息并更新访客项，recId为空时刷新全部访客项
	 */
	public void refreshVisitorForm(Long recId) {
		if (recId == null) {
			refreshAllItems();
			return;
		}
		BaseVisitorInfoForm visitor = dialogListCtrl.getVisitorInfo(recId);
		if (visitor != null) {
			updateVisitorForm(visitor);
		}
	}

	/**
	 * 刷新访客项的显示
	 * @param reload 是否重新放入分组
	 */
	public void refreshVisitorItem(Long recId, boolean reload) {
		if (reload) {
			refreshVisitorForm(recId);
			return;
		}
		KVItem item = dialogItemMap.get(recId);
		if (item == null) {
			return;
		}
		Object userObject = item.getUserObject();
		if (userObject instanceof TdVisitorInfoForm) {
			applyWebVisitor(item, (TdVisitorInfoForm) userObject);
		} else if (userObject instanceof WxVisitorDialogForm) {
			microListCtrl.refreshVisitorItem(item, (WxVisitorDialogForm) userObject);
		}
		refreshVisitorItem(item);
	}

	public void refreshVisitorItem(KVItem item) {
		if (item != null) {
			refreshItem(item);
		}
	}

	/**
	 * 访客状态(消息数)有变化时刷新显示
	 */
	public void refreshVisitorStatus(Long recId) {
		KVItem item = dialogItemMap.get(recId);
		if (item == null) {
			return;
		}
		Object userObject = item.getUserObject();
		if (userObject instanceof BaseVisitorInfoForm) {
			microListCtrl.refreshVisitorDisplay((BaseVisitorInfoForm) userObject, item, null, currentRecId);
		}
	}

	/**
	 * 微信、SDK访客有新消息时刷新显示
	 */
	public void refreshVisitorWindow(BaseVisitorInfoForm visitor) {
		if (visitor != null) {
			refreshVisitorStatus(visitor.getBaseRecId());
		}
	}

	public void updateWxVisitor(WxVisitorDialogForm visitor) {
		if (visitor == null) {
			return;
		}
		KVItem item = dialogItemMap.get(visitor.getBaseRecId());
		if (item != null) {
			microListCtrl.refreshVisitorItem(item, visitor);
			refreshItem(item);
		}
	}

	/**
	 * 重新设置全部访客项的显示
	 */
	public void refreshAllItems() {
		for (KVItem item : dialogItemMap.values()) {
			Object userObject = item.getUserObject();
			if (userObject instanceof TdVisitorInfoForm) {
				applyWebVisitor(item, (TdVisitorInfoForm) userObject);
			}
			if (userObject instanceof BaseVisitorInfoForm) {
				microListCtrl.refreshVisitorDisplay((BaseVisitorInfoForm) userObject, item, null, currentRecId);
			}
		}
		microListCtrl.reloadDsnColors();
		sdkListCtrl.reloadDsnColors();
		refreshCounts();
		updateScroll();
		redraw();
	}

	/**
	 * 刷新分组的个数、我的状态和同事状态
	 */
	public void refreshCounts() {
		if (waitingItem == null) {
			return;
		}
		setCountTitle(waitingItem);
		setCountTitle(dialogingItem);
		setCountTitle(turnningItem);
		setCountTitle(invitingItem);
		setCountTitle(readingItem);
		setCountTitle(leaveItem);
		myItem.setTitle(" (" + getStatusText(dialogListCtrl.currentStatus(), dialogingItem.getChildCount()) + ")");
		for (KHeadItem colleagueItem : colleagueItems.values()) {
			refreshColleagueItem(colleagueItem);
		}
		redraw();
	}

	public void refreshHeadTitles() {
		refreshCounts();
	}

	private void setCountTitle(KItem item) {
		item.setTitle(" (" + item.getChildCount() + ")");
	}

	/**
	 * 有接待中的访客时显示“N个对话中”，否则显示客服状态
	 */
	private String getStatusText(Integer status, int count) {
		if (count > 0) {
			return count + Messages.base_pieces + frameUtil.getStatusText(6);
		}
		return frameUtil.getStatusText(status);
	}

	private void refreshColleagueItem(KHeadItem colleagueItem) {
		Object userObject = colleagueItem.getUserObject();
		if (!(userObject instanceof BaseCustInfoForm)) {
			return;
		}
		BaseCustInfoForm customer = (BaseCustInfoForm) userObject;
		Integer customerId = customer.getBaseCustomerId();
		colleagueItem.setText(frameUtil.getCustomerName(customerId));
		int count = colleagueItem.getChildCount() > 0 ? colleagueItem.getChildAt(0).getChildCount() : 0;
		colleagueItem.setTitle(" (" + getStatusText(dialogListCtrl.getCustomerStatus(customerId), count) + ")");
		for (int i = 0; i < colleagueItem.getChildCount(); i++) {
			setCountTitle((KItem) colleagueItem.getChildAt(i));
		}
	}

	/**
	 * 同事状态有变化时刷新同事节点
	 */
	public void updateCustomerItem(Integer customerId, boolean redraw) {
		KHeadItem colleagueItem = colleagueItems.get(customerId);
		if (colleagueItem == null) {
			if (dialogListCtrl.isCurrentCustomer(customerId)) {
				refreshCounts();
			}
			return;
		}
		refreshColleagueItem(colleagueItem);
		if (redraw) {
			redraw();
		}
	}

	/**
	 * 客服在线状态改变时，刷新我的状态和同事状态
	 */
	public void resetDialogingItem() {
		refreshCounts();
	}

	/**
	 * 监控的同事有变化时重建列表
	 */
	public void refreshCustomers(boolean updateFellow) {
		if (!updateFellow) {
			return;
		}
		initTree();
		refreshList();
	}

	/**
	 * 存在筛选条件时，在等待中、浏览中、已离开的分组后显示筛选说明
	 */
	public void updateFilterLabels() {
		if (waitingItem == null) {
			return;
		}
		boolean global = dialogListCtrl.isVisitorFilterEnabled();
		boolean personal = dialogListCtrl.isAnyFilterEnabled();
		String hint = null;
		if (global || personal) {
			hint = dialogListCtrl.getFilterLabel(global, personal);
		}
		waitingItem.setHint(hint);
		leaveItem.setHint(hint);
		if (hint == null && myDao.getBooleanConfigValue("f_t_e")) {
			// 对话限制-筛选时间只作用于浏览中的访客
			readingItem.setHint(dialogListCtrl.getFilterLabel(false, true));
		} else {
			readingItem.setHint(hint);
		}
		redraw();
	}

	/**
	 * 托管中的同事显示托管图标
	 */
	public void updateHostingIcons(List<Integer> hostingIds) {
		for (Map.Entry<Integer, KHeadItem> entry : colleagueItems.entrySet()) {
			boolean hosting = hostingIds != null && hostingIds.contains(entry.getKey());
			entry.getValue().setIcon(hosting ? swtResources.getImage(R.DL_hosting) : null);
		}
		redraw();
	}

	/**
	 * 清除已离开超过指定分钟数的访客，0表示全部清除
	 */
	public void clearLeftVisitors(final int minute) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					if (leaveItem == null || isDisposed()) {
						return;
					}
					long now = System.currentTimeMillis();
					List<Long> removeIds = new ArrayList<Long>();
					for (int i = 0; i < leaveItem.getChildCount(); i++) {
						Object userObject = ((DefaultMutableTreeNode) leaveItem.getChildAt(i)).getUserObject();
						if (!(userObject instanceof BaseVisitorInfoForm)) {
							continue;
						}
						BaseVisitorInfoForm visitor = (BaseVisitorInfoForm) userObject;
						Date leaveTime = getLeaveTime(visitor);
						if (minute <= 0 || leaveTime == null || (now - leaveTime.getTime()) / 1000 >= minute * 60) {
							removeIds.add(visitor.getBaseRecId());
						}
					}
					for (Long recId : removeIds) {
						removeVisitorItem(recId);
						if (visitorIsWeb(recId)) {
							dialogListCtrl.memoryService.removeVisitor(recId);
						}
						if (NumberUtils.isEqualsLong(recId, currentRecId)) {
							clearCurrentVisitor();
						}
					}
					refreshCounts();
					updateScroll();
				} catch (Throwable t) {
					PrintInfoUtil.print("清空已离开X分钟的访客", t);
				}
			}
		});
	}

	private boolean visitorIsWeb(Long recId) {
		return dialogListCtrl.getVisitorForm(recId) != null;
	}

	private Date getLeaveTime(BaseVisitorInfoForm visitor) {
		if (visitor instanceof TdVisitorInfoForm) {
			return ((TdVisitorInfoForm) visitor).getLeaveTime();
		} else if (visitor instanceof WxVisitorDialogForm) {
			return ((WxVisitorDialogForm) visitor).getLastEndDialogTime();
		} else if (visitor instanceof SdkTdVisitorInfoForm) {
			return ((SdkTdVisitorInfoForm) visitor).getCurEndTime();
		}
		return visitor.getBaseLeaveTime();
	}

	// ------------------------------------------------ 选中

	public Long getCurrentRecId() {
		return currentRecId;
	}

	public void setCurrentRecId(Long recId) {
		currentRecId = recId;
	}

	public KItem getVisitorItem(Long recId) {
		return recId == null ? null : dialogItemMap.get(recId);
	}

	public KItem getVisitorItemData(Long recId) {
		return getVisitorItem(recId);
	}

	public KSMicroListCtrl getMicroListCtrl() {
		return microListCtrl;
	}

	public KSSDKListCtrl getSdkListCtrl() {
		return sdkListCtrl;
	}

	/**
	 * 选中并打开访客，返回访客项，没有该访客时返回null
	 */
	public DefaultMutableTreeNode selectVisitorById(Long recId) {
		KVItem item = recId == null ? null : dialogItemMap.get(recId);
		if (item == null) {
			return null;
		}
		expandParents(item);
		onItemSelected(item);
		return item;
	}

	/**
	 * 托盘中点击待处理的访客
	 */
	public void selectVisitor(TdVisitorInfoForm visitor) {
		if (visitor != null) {
			selectVisitorById(visitor.getRecId());
		}
	}

	/**
	 * 自己接待的访客来了新消息：未打开时闪动访客和分组
	 */
	public void selectVisitorItem(Long recId) {
		KVItem item = recId == null ? null : dialogItemMap.get(recId);
		if (item == null || NumberUtils.isEqualsLong(recId, currentRecId)) {
			return;
		}
		startWaitingTimer(item);
		refreshItemLater(item.getParentItem());
	}

	/**
	 * 清除选中，item为空时只取消当前选中
	 */
	public void setSelection(KItem item) {
		if (item == null) {
			resetAllItems();
		} else {
			onItemSelected(item);
		}
	}

	/**
	 * 取消选中，恢复选中项的颜色
	 */
	public void resetAllItems() {
		KItem oldItem = selectedItem;
		setAutoFocus(false);
		super.onItemSelected(null);
		currentRecId = null;
		if (oldItem != null) {
			refreshItem(oldItem);
		}
	}

	/**
	 * 在我的接待中访客内选择上一个/下一个
	 * @param direction SWT.ARROW_UP或SWT.ARROW_DOWN
	 */
	public void moveSelection(int direction) {
		if (dialogingItem == null || dialogingItem.getChildCount() < 1) {
			return;
		}
		KVItem item = currentRecId == null ? null : dialogItemMap.get(currentRecId);
		int index = 0;
		if (item != null && item.getParent() == dialogingItem) {
			index = dialogingItem.getIndex(item);
			if (direction == SWT.ARROW_UP) {
				index = index - 1;
			} else if (direction == SWT.ARROW_DOWN) {
				index = index + 1;
			}
		}
		if (index >= 0 && index < dialogingItem.getChildCount()) {
			expandParents((KItem) dialogingItem.getChildAt(index));
			onItemSelected((KItem) dialogingItem.getChildAt(index));
		}
	}

	/**
	 * 展开访客所在的分组
	 */
	private void expandParents(KItem item) {
		KItem parent = item.getParentItem();
		while (parent != null) {
			if (!parent.isSelected()) {
				onItemToggled(parent, true);
			}
			parent = parent.getParentItem();
		}
	}

	/**
	 * 只标记为选中，不打开访客
	 */
	private void markSelected(KItem item) {
		setAutoFocus(false);
		super.onItemSelected(item);
	}

	@Override
	public void onItemSelected(KItem item) {
		super.onItemSelected(item);
		if (item instanceof KVItem) {
			openVisitorItem((KVItem) item);
		}
	}

	@Override
	public void onItemToggled(KItem item, boolean toExpand) {
		super.onItemToggled(item, toExpand);
		if (item instanceof KHeadItem) {
			refreshItemLater(item);
		}
	}

	/**
	 * 打开访客：停止闪动，清除未读，网页访客在消息面板显示对话记录，微信和SDK访客交给微信列表控制器
	 */
	private void openVisitorItem(KVItem item) {
		Object userObject = item.getUserObject();
		if (!(userObject instanceof BaseVisitorInfoForm)) {
			return;
		}
		try {
			BaseVisitorInfoForm visitor = (BaseVisitorInfoForm) userObject;
			Long recId = visitor.getBaseRecId();
			Long lastRecId = currentRecId;
			currentRecId = recId;
			stopItemFlash(item);
			item.setSortIndex(0);
			if (recId != null) {
				statusMap.put(recId, 0);
			}
			refreshItemLater(item.getParentItem());

			MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
			if (visitor instanceof WxVisitorDialogForm || visitor instanceof SdkTdVisitorInfoForm) {
				microListCtrl.showVisitor(messageCtrl, visitor);
			} else {
				KSVerShell shell = (KSVerShell) getShell();
				shell.setMesagePanel(KSMessage.class, "KSVisitorListThree");
				if (messageCtrl != null) {
					messageCtrl.loadDraft(lastRecId, recId);
					messageCtrl.showVisitorRecord(recId, 1, Composite.class);
					messageCtrl.updateWritingState(visitor.getBaseCurStatus());
				}
				MainCtrl.getInstance().getShortcutCtrl().showVisitorCard(visitor, visitor.getBaseVisitorId(), recId, "KSVisitorListThree");
				// 党政版窗口的右侧面板(资料、轨迹、聊天记录、名片)由 openView 取得访客，同最近联系人列表
				if (shell instanceof DirsirMainShell) {
					((DirsirMainShell) shell).openView(KSDialogList.class, visitor, "KSVisitorListThree");
				}
			}
		} catch (Throwable t) {
			PrintInfoUtil.print("第三版对话列表 - 打开访客", t);
		}
	}

	/**
	 * 当前访客被清除时清空消息面板
	 */
	private void clearCurrentVisitor() {
		currentRecId = null;
		MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		if (messageCtrl != null) {
			messageCtrl.clearMainPanelData(Composite.class, "第三版对话列表");
		}
	}

	/**
	 * 离开访客列表时记住接待中访客的顺序，重新加载时按原顺序放回
	 */
	public void releaseConsult() {
		if (dialogingItem == null) {
			return;
		}
		Map<Long, Integer> indexMap = new ConcurrentHashMap<Long, Integer>();
		for (int i = 0; i < dialogingItem.getChildCount(); i++) {
			Object userObject = ((DefaultMutableTreeNode) dialogingItem.getChildAt(i)).getUserObject();
			if (userObject instanceof BaseVisitorInfoForm && ((BaseVisitorInfoForm) userObject).getBaseRecId() != null) {
				indexMap.put(((BaseVisitorInfoForm) userObject).getBaseRecId(), i);
			}
		}
		DialogList18Ctrl.getInstance().replaceRecStatusMap(indexMap);
	}

	/**
	 * 重新设置全部访客项的图标
	 */
	public void removeConsultItem() {
		refreshAllItems();
	}

	/**
	 * 选中我的第一个接待中访客
	 */
	public void selectConsultItem() {
		if (dialogingItem != null && dialogingItem.getChildCount() > 0) {
			onItemSelected((KItem) dialogingItem.getChildAt(0));
		}
	}

	/**
	 * 重新打开当前访客
	 */
	public void closeConsult() {
		selectVisitorById(currentRecId);
	}

	/**
	 * 按排序规则重新放置接待中的访客
	 */
	public void reorderVisitor(Long recId) {
		KVItem item = recId == null ? null : dialogItemMap.get(recId);
		if (item == null || item.getParent() != dialogingItem) {
			return;
		}
		dialogingItem.remove(item);
		int index = dialogListCtrl.getSortIndex(dialogingItem, currentRecId, recId, statusMap);
		dialogingItem.insertItem(item, index);
		redraw();
	}

	// ------------------------------------------------ 未读和颜色

	public ConcurrentHashMap<Long, Integer> getUnreadMap() {
		return statusMap;
	}

	/**
	 * 未打开的访客未读数加一
	 */
	public void increaseUnread(Long recId) {
		if (recId == null || NumberUtils.isEqualsLong(recId, currentRecId)) {
			return;
		}
		Integer count = statusMap.get(recId);
		setUnread(recId, count == null ? 1 : count + 1);
	}

	public void setUnread(Long recId, int count) {
		if (recId == null) {
			return;
		}
		statusMap.put(recId, count);
		KVItem item = dialogItemMap.get(recId);
		if (item != null) {
			item.setSortIndex(count);
			refreshItem(item);
		}
	}

	/**
	 * 新消息到达时按未读数刷新访客项
	 */
	public void changeUnread(Long recId) {
		KVItem item = recId == null ? null : dialogItemMap.get(recId);
		if (item == null) {
			return;
		}
		Integer count = statusMap.get(recId);
		item.setSortIndex(count == null ? 0 : count);
		refreshVisitorStatus(recId);
		refreshItem(item);
	}

	/**
	 * 查找访客时的颜色
	 */
	public void updateVisitorColor(Long recId, Color color) {
		KVItem item = recId == null ? null : dialogItemMap.get(recId);
		if (item != null) {
			item.setLineColor(color);
			refreshItem(item);
		}
	}

	/**
	 * 微信、SDK访客有新记录：设置颜色(为空时用自己的消息颜色)，需要时闪动提醒
	 */
	public void updateVisitorItemColor(Long recId, Color color, boolean flash) {
		KVItem item = recId == null ? null : dialogItemMap.get(recId);
		if (item == null) {
			return;
		}
		Color lineColor = color != null ? color : ownColor;
		if (lineColor != null && !NumberUtils.isEqualsLong(recId, currentRecId)) {
			item.setLineColor(lineColor);
		}
		if (flash && !NumberUtils.isEqualsLong(recId, currentRecId)) {
			startWaitingTimer(item);
			refreshItemLater(item.getParentItem());
		}
		refreshItem(item);
	}

	/**
	 * 当前访客的消息颜色，选中项恢复时使用
	 */
	public void setOwnColor(Color color) {
		this.ownColor = color;
		setSavedColor(color);
	}

	/**
	 * 选中访客的标签
	 */
	public void updateVisitorLabel(String labelName, String labelColor) {
		KVItem item = currentRecId == null ? null : dialogItemMap.get(currentRecId);
		if (item == null) {
			return;
		}
		item.setHint(labelName);
		if (KSUtil.isNotEmpty(labelColor)) {
			item.setHighlightColor(swtResources.getColor(SWTResourceManager.value16ToRgb(labelColor)));
		}
		refreshItem(item);
	}

	/**
	 * 查找访客的提示内容：名称包含关键字的访客及其所在分组
	 */
	public String buildExitPrompt(String searchKey) {
		if (KSUtil.isEmpty(searchKey)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (KVItem item : dialogItemMap.values()) {
			Object userObject = item.getUserObject();
			if (!(userObject instanceof BaseVisitorInfoForm)) {
				continue;
			}
			String name = KSUtil.getString(((BaseVisitorInfoForm) userObject).getBaseVisitorName());
			if (name.contains(searchKey)) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				KItem parent = item.getParentItem();
				sb.append(name);
				if (parent != null) {
					sb.append(" - ").append(KSUtil.getString(parent.getText()));
				}
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------ 计数

	public int getDialogingCount() {
		return dialogingItem == null ? 0 : dialogingItem.getChildCount();
	}

	public int getInvitingCount() {
		return invitingItem == null ? 0 : invitingItem.getChildCount();
	}

	/**
	 * [等待应答的访客数, 与自己对话中的访客数]
	 */
	public int[] getListCounts() {
		if (waitingItem == null) {
			return null;
		}
		return new int[] { waitingItem.getChildCount(), dialogingItem.getChildCount() };
	}

	/**
	 * 鼠标滚轮滚动列表
	 */
	public void scrollByWheel(Event event) {
		updateVerticalScroll(scrollY - event.count * visitorHeight, true);
	}

	// ------------------------------------------------ 计时和闪动

	/**
	 * 访客等待计时：每秒更新访客项右侧的等待时长
	 */
	public void startWaitingCounter(final KVItem item) {
		Object userObject = item.getUserObject();
		if (!(userObject instanceof BaseVisitorInfoForm)) {
			return;
		}
		final BaseVisitorInfoForm visitor = (BaseVisitorInfoForm) userObject;
		final Long recId = visitor.getBaseRecId();
		if (recId == null || waitingTasks.containsKey(recId)) {
			return;
		}
		Date beginTime = visitor.getBaseBeginWaitTime();
		if (beginTime == null) {
			beginTime = visitor.getBaseStatusTime();
		}
		final long startTime = beginTime == null ? System.currentTimeMillis() : beginTime.getTime();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (isDisposed() || dialogItemMap.get(recId) != item) {
					cancel();
					waitingTasks.remove(recId, this);
					return;
				}
				long seconds = Math.max(0, (System.currentTimeMillis() - startTime) / 1000);
				item.setTimeText(KSUtil.dateToString(seconds));
				refreshItem(item);
			}
		};
		waitingTasks.put(recId, task);
		scheduler.schedule(task, 500L, 1000L);
	}

	private void stopWaitingCounter(Long recId) {
		if (recId == null) {
			return;
		}
		TimerTask task = waitingTasks.remove(recId);
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * 闪动访客项的背景，打开访客后停止
	 */
	public void startWaitingTimer(final KVItem item) {
		if (item == null || item.getBlinkTask() != null || item == selectedItem) {
			return;
		}
		final Color normal = item.getForeground();
		TimerTask task = new TimerTask() {
			private boolean flashOn = true;

			@Override
			public void run() {
				try {
					if (isDisposed()) {
						cancel();
						return;
					}
					Color fg;
					if (flashOn) {
						if (myDao.getBooleanConfigValue("a_dsc_f_e")) {
							fg = swtResources.getColor(SWTResourceManager.value16ToRgb(myDao.getStringConfigValue("a_dsc_f1")));
						} else {
							fg = colorRegistry.getColor(KTreeConstant.KTreeColor.YELLOW_D9.getValue());
						}
						// 闪动色作为树的突出显示色，选中时保存的闪动色在离开时还原为白色
						setHighlightColor(fg);
					} else {
						fg = normal;
					}
					item.setForeground(fg);
					refreshItem(item);
					flashOn = !flashOn;
				} catch (Throwable e) {
					PrintInfoUtil.print("闪动访客项背景色", e);
				}
			}
		};
		item.setBlinkTask(task);
		scheduler.schedule(task, 10L, 400L);
	}

	/**
	 * 停止访客项的闪动
	 */
	private void stopItemFlash(KVItem item) {
		TimerTask task = item.getBlinkTask();
		if (task != null) {
			task.cancel();
			item.setBlinkTask(null);
			if (item != selectedItem) {
				item.setForeground(swtResources.getColor(R.color_white));
			}
		}
	}

	/**
	 * 停止树项上的计时器，恢复文字颜色
	 */
	public void stopItemTimer(KItem item) {
		if (item == null) {
			return;
		}
		TimerTask task = item.getTimerTask();
		if (task != null) {
			task.cancel();
			item.setTimerTask(null);
			item.setBackground(null);
			refreshItem(item);
		}
	}

	/**
	 * 子项中是否有需要提醒(闪动中)的访客
	 */
	public boolean hasTimingChild(DefaultMutableTreeNode node) {
		if (node == null) {
			return false;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			if (child instanceof KVItem && ((KVItem) child).getBlinkTask() != null) {
				return true;
			}
			if (hasTimingChild(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 重新开始分组的闪动：只有收起且有需要提醒的子项时才闪动
	 */
	public void refreshItemLater(final KItem item) {
		if (item == null) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				//停止树项上的计时器
				stopItemTimer(item);

				boolean isSelected = item.isSelected();
				boolean hasTiming = hasTimingChild(item);

				if (!isSelected)
					if (hasTiming) {
						TimerTask task = new TimerTask() {
							private boolean flashOn = true;

							@Override
							public void run() {
								try {
									if(flashOn){
										Color fg;
										// When "a_dsc_f_e" is set, both colours come from the hex config values. Otherwise
										// the flash alternates between white and black.
										if (ResourceInterface.myDao.getBooleanConfigValue("a_dsc_f_e")) {
											String color_f1 = ResourceInterface.myDao.getStringConfigValue("a_dsc_f1");
											fg = ResourceInterface.swtResources.getColor(SWTResourceManager.value16ToRgb(color_f1));
										} else {
											 fg = ResourceInterface.swtResources.getColor(ResourceInterface.R.color_white);
										}
										item.setBackground(fg);
										refreshItem(item);
									}else{
										Color fg;
										if (ResourceInterface.myDao.getBooleanConfigValue("a_dsc_f_e")) {
											String color_f2 = ResourceInterface.myDao.getStringConfigValue("a_dsc_f2");
											 fg = ResourceInterface.swtResources.getColor(SWTResourceManager.value16ToRgb(color_f2));
										} else {
											fg = ResourceInterface.swtResources.getColor(ResourceInterface.R.color_black);
										}
										item.setBackground(fg);
										refreshItem(item);
									}	
									// The toggle only happens after a tick succeeds. If a tick throws, the next tick
									// retries the same colour.
									this.flashOn = (!this.flashOn);
								} catch (Throwable e) {
									PrintInfoUtil.print("闪动分组列表树项text前景色", e);
								}
							}
						};

						item.setTimerTask(task);

						// The first tick runs after 10 ms and then every 400 ms, so each colour shows for
						// 400 ms (an 800 ms cycle).
						KSVisitorListThree.scheduler.schedule(task, 10L, 400L);
					}
			}
		});
	}

	/**
	 * 重绘树项，可在任何线程调用
	 */
	public void refreshItem(final KItem item) {
		Display display = Display.getDefault();
		if (display == null || display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					redraw();
				}
			}
		});
	}

	/**
	 * 更新分组的标题
	 */
	public void setItemTitle(KItem item, String title) {
		if (item != null) {
			item.setText(title);
		}
	}

	/**
	 * 子项有变化后刷新父项和分组个数
	 */
	public void refreshParentItem(KItem parentItem, KItem item) {
		if (parentItem instanceof KHeadItem) {
			Object userObject = parentItem.getUserObject();
			if (userObject instanceof BaseCustInfoForm) {
				refreshColleagueItem((KHeadItem) parentItem);
			}
		}
		if (item != null) {
			setCountTitle(item);
		}
		redraw();
	}

	private void stopAllTasks() {
		for (TimerTask task : waitingTasks.values()) {
			task.cancel();
		}
		waitingTasks.clear();
		for (KVItem item : dialogItemMap.values()) {
			stopItemFlash(item);
		}
	}

	// ------------------------------------------------ 鼠标

	/**
	 * 右键显示菜单：网页访客按状态显示访客菜单，微信和SDK访客显示各自的菜单，同事显示同事菜单
	 */
	@Override
	public void handleItemMouse(MouseEvent e, KItem item) {
		if (e.button != 3) {
			return;
		}
		try {
			if (visitorMenu == null) {
				visitorMenu = new KSVisitorMenu(this);
			}
			Object userObject = item == null ? null : item.getUserObject();
			if (userObject instanceof WxVisitorDialogForm) {
				microListCtrl.showContextMenu(e, this, item);
			} else if (userObject instanceof SdkTdVisitorInfoForm) {
				sdkListCtrl.showVisitorMenu(e, this, item);
			} else if (userObject instanceof TdVisitorInfoForm) {
				TdVisitorInfoForm visitor = (TdVisitorInfoForm) userObject;
				Integer curStatus = visitor.getCurStatus();
				if (curStatus != null) {
					visitorMenu.showMenuForType(visitor, curStatus, dialogListCtrl.currentCustomerId(), visitor.getCurCsId(), KSVisitorListThree.class);
				} else {
					visitorMenu.showMenuForType(visitor, 0, null, null, KSVisitorListThree.class);
				}
			} else if (userObject instanceof BaseCustInfoForm) {
				int count = item.getChildCount() > 0 ? item.getChildAt(0).getChildCount() : 0;
				visitorMenu.showCustomerMenu((BaseCustInfoForm) userObject, count);
			} else {
				visitorMenu.showMenuForType(null, 0, null, null, KSVisitorListThree.class);
			}
		} catch (Throwable t) {
			PrintInfoUtil.print("第三版对话列表 - 右键菜单", t);
		}
	}

	/**
	 * 双击网页访客：等待中的接入对话，转接给自己的接受转接，浏览中的按系统设置邀请
	 */
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (e.button != 1) {
			return;
		}
		KItem item = getItemAt(new org.eclipse.swt.graphics.Point(e.x, e.y));
		if (!(item instanceof KVItem) || !(item.getUserObject() instanceof TdVisitorInfoForm)) {
			return;
		}
		TdVisitorInfoForm visitor = (TdVisitorInfoForm) item.getUserObject();
		Long recId = visitor.getRecId();
		Integer curStatus = visitor.getCurStatus();
		if (recId == null) {
			return;
		}
		if (NumberUtils.isEqualsInt(curStatus, 5)) {// 双击浏览中的访客
			if (myDao.getBooleanConfigValue("a_dci_e")) {
				int value = myDao.getIntConfigValue("a_dci_v");
				if (value == 1 && dialogListCtrl.memoryService.isVisitorOnline(Privileges.RE_DIRDIALOG.name())) {// 1：点击会话发起直接对话
					SocketCtrl.getInstance().sendAutoChatInvite(recId);
				} else if (dialogListCtrl.memoryService.isVisitorOnline(Privileges.RE_INVITEVISITOR.name())) {
					SocketCtrl.getInstance().sendQuickInvite(recId);
				}
			}
		} else if (NumberUtils.isEqualsInt(curStatus, 4)) {// 双击等待中的访客
			SocketCtrl.getInstance().acceptChat(recId);
		} else if (dialogListCtrl.isCurrentCustomer(visitor.getCurCsId()) && NumberUtils.isEqualsInt(curStatus, 2)) {// 双击转接中的访客
			SocketCtrl.getInstance().acceptTransfer(recId);
		}
	}
}
