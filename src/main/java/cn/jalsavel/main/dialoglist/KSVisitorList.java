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
import cn.jalsavel.main.dialoglist.VTree.KSHeadItem;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.main.dialoglist.VTree.KSTree;
import cn.jalsavel.main.dialoglist.VTree.KSVItem;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * 新版对话列表：等待中、我的对话(接待中、转接中、邀请中)、监控的同事、浏览中和已离开几组访客。
 * 网页访客由本类放入分组，微信和SDK访客交给KSMicroListCtrl和KSSDKListCtrl放入同一组节点。
 * 未读数显示在访客项右侧，需要提醒的访客项闪动背景，其所在的收起分组闪动文字。
 */
public class KSVisitorList extends KSTree implements ResourceInterface {

	/** 闪动和计时共用的定时器 */
	static Timer scheduler = KSUtil.getVisitorTime();

	private KSDialogList dialogList;
	private DialogListCtrl dialogListCtrl;
	private KSMicroListCtrl microListCtrl;
	private KSSDKListCtrl sdkListCtrl;
	private KSVisitorMenu visitorMenu;

	// 分组节点
	private KSHeadItem waitingItem;
	private KSHeadItem myItem;
	private KSHeadItem dialogingItem;
	private KSHeadItem turnningItem;
	private KSHeadItem invitingItem;
	private KSHeadItem readingItem;
	private KSHeadItem leaveItem;

	/** 监控的同事节点，key为客服id */
	private Map<Integer, KSHeadItem> colleagueItems = new ConcurrentHashMap<Integer, KSHeadItem>();
	/** 机器人节点，key为机器人id */
	private Map<String, KSHeadItem> robotItems = new ConcurrentHashMap<String, KSHeadItem>();
	/** 访客项，key为recId */
	private Map<Long, KSVItem> visitorItemMap = new ConcurrentHashMap<Long, KSVItem>();
	/** 访客未读数，key为recId */
	private ConcurrentHashMap<Long, Integer> unreadCounts = new ConcurrentHashMap<Long, Integer>();
	/** 访客等待计时任务，key为recId */
	private Map<Long, TimerTask> waitingTasks = new ConcurrentHashMap<Long, TimerTask>();
	/** 被【对话列表-筛选时间】移除的访客，重新接入前不再加入 */
	private Set<Long> removedRecIds = new HashSet<Long>();

	/** 当前打开的访客 */
	private Long currentRecId;
	/** 标记为选中的访客项(树的selectedItem随每次按下鼠标改变，不能用来记住它) */
	private KSItem markedItem;
	/** 微信访客的搜索关键字 */
	private String microSearch = "";

	private int headHeight = 30;
	private int groupHeight = 26;
	private int visitorHeight = 25;

	public KSVisitorList(Composite parent, int style, KSDialogList dialogList) {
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
	public void reloadItems() {
		stopAllTasks();
		clearRoot();
		markedItem = null;
		visitorItemMap.clear();
		colleagueItems.clear();
		robotItems.clear();

		// 开启“自助分配”时，“等待中的访客”改为“待接入的访客”
		String waitingText = Messages.dl_visitor_waiting;
		if (dialogListCtrl.memoryService.isIncrementServiceEnabled(IncrementServices.AF_OC_JBZDFP.name())
				&& !dialogListCtrl.memoryService.isIncrementServiceEnabled(IncrementServices.AF_OC_AUTODISTRIBUTE.name())) {
			waitingText = Messages.dl_visitor_lineup;
		}
		waitingItem = createGroupItem(null, null, waitingText, true);
		myItem = createGroupItem(null, null, Messages.dl_visitor_myitem, true);
		dialogingItem = createGroupItem(myItem, null, Messages.dl_visitor_dialoging, true);
		turnningItem = createGroupItem(myItem, null, Messages.dl_visitor_turnning, true);
		invitingItem = createGroupItem(myItem, null, Messages.dl_visitor_inviting, true);
		createColleagueItems();
		readingItem = createGroupItem(null, null, Messages.dl_visitor_reading, false);
		leaveItem = createGroupItem(null, null, Messages.dl_visitor_leave, false);

		// 节点顺序：等待(监控)、接待中、转接中、我的、浏览中(排队)、已离开
		DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[] { waitingItem, dialogingItem, turnningItem, myItem, readingItem, leaveItem };
		microListCtrl = new KSMicroListCtrl(nodes);
		sdkListCtrl = new KSSDKListCtrl(nodes);
		microListCtrl.setNodeMaps(colleagueItems, robotItems, unreadCounts);
		sdkListCtrl.setNodeMaps(colleagueItems, robotItems, unreadCounts);
		microListCtrl.setVisitorItemMap(visitorItemMap);
		sdkListCtrl.setVisitorItemMap(visitorItemMap);
		microListCtrl.setVisitorList(this);
		sdkListCtrl.setVisitorList(this);

		updateFilterLabels();
		updateItemTitles();
		refresh();
	}

	/**
	 * 创建分组节点
	 * @param parent 上级分组，为空时放在树的根上
	 * @param userObject 分组关联的对象(同事)
	 * @param label 分组名称
	 * @param expanded 是否展开
	 */
	private KSHeadItem createGroupItem(KSItem parent, Object userObject, String label, boolean expanded) {
		KSHeadItem item;
		if (parent == null) {
			item = new KSHeadItem(this, userObject);
			item.setRowHeight(headHeight);
		} else {
			item = new KSHeadItem(parent, userObject);
			item.setMarginLeft(parent.getMarginLeft() + 10);
			item.setRowHeight(groupHeight);
		}
		item.setLabel(label);
		item.setSelected(expanded);
		item.setIcon(MainCtrl.getInstance().getMainButtonImage(expanded));
		if (flatSkin) {
			item.setHighlightColor(swtResources.getColor(R.color_grayfa));
		}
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
			KSHeadItem item = createGroupItem(null, customer, frameUtil.getCustomerName(customerId), false);
			createGroupItem(item, null, Messages.dl_visitor_dialoging, true);
			createGroupItem(item, null, Messages.dl_visitor_turnning, true);
			createGroupItem(item, null, Messages.dl_visitor_inviting, true);
			colleagueItems.put(customerId, item);
			if (dialogListCtrl.isRobot(customer)) {
				robotItems.put(String.valueOf(customerId), item);
			}
			refreshColleague(item);
		}
	}

	/**
	 * 重新显示全部访客
	 */
	public void refreshVisitors(List visitors) {
		try {
			clearVisitorItems();
			if (visitors != null) {
				for (Object visitor : visitors) {
					if (visitor instanceof BaseVisitorInfoForm) {
						addVisitor((BaseVisitorInfoForm) visitor);
					}
				}
			}
			updateItemTitles();
			refresh();
			redraw();
		} catch (Throwable t) {
			PrintInfoUtil.print("新版对话列表 - 初始化访客出错！", t);
		}
	}

	/**
	 * 刷新访客
	 * @param visitors
	 * @param ifReload 是否重新加载整个列表，否则只更新这些访客
	 */
	public void setVisitorList(List<? extends BaseVisitorInfoForm> visitors, boolean ifReload) {
		if (ifReload) {
			refreshVisitors(visitors);
			return;
		}
		if (visitors == null) {
			return;
		}
		for (BaseVisitorInfoForm visitor : visitors) {
			updateVisitorInfo(visitor);
		}
	}

	/**
	 * 从内存重新加载全部访客
	 */
	public void reloadAllVisitors() {
		refreshVisitors(dialogListCtrl.getAllVisitors());
	}

	/**
	 * 设置微信访客的搜索关键字，下次加载列表时生效
	 */
	public void setMicroSearch(String keyword) {
		this.microSearch = KSUtil.getString(keyword).trim();
	}

	/**
	 * 按当前的筛选条件重新加载列表
	 */
	public void filterVisitors() {
		reloadAllVisitors();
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
	private KSVItem addWebVisitor(TdVisitorInfoForm visitor) {
		Long recId = visitor.getRecId();
		Integer curStatus = visitor.getCurStatus();
		Integer curCsId = visitor.getCurCsId();
		if (recId == null || curStatus == null) {
			return null;
		}
		KSItem parent = null;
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
				index = dialogListCtrl.getSortIndex(dialogingItem, currentRecId, recId, unreadCounts);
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
			KSHeadItem colleagueItem = colleagueItems.get(curCsId);
			if (colleagueItem != null && curStatus >= 1 && curStatus <= 3) {
				parent = (KSItem) colleagueItem.getChildAt(curStatus - 1);
			}
		}
		if (parent == null) {
			return null;
		}
		KSVItem item = new KSVItem(parent, visitor, index);
		item.setRowHeight(visitorHeight);
		item.setMarginLeft(parent.getMarginLeft() + 10);
		applyWebVisitor(item, visitor);
		visitorItemMap.put(recId, item);

		// 等待中的访客、自己接待中和转接中的访客计时，未打开时闪动提醒
		if (NumberUtils.isEqualsInt(curStatus, 4) || (mine && (NumberUtils.isEqualsInt(curStatus, 1) || NumberUtils.isEqualsInt(curStatus, 2)))) {
			startWaitingTimer(item);
			if (!NumberUtils.isEqualsLong(recId, currentRecId)) {
				highlightVisitorItem(item);
				startFlicker(parent);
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
	private void applyWebVisitor(KSVItem item, TdVisitorInfoForm visitor) {
		String visitorName = dialogListCtrl.getVisitorCustomerName(KSUtil.getString(visitor.getVisitorName()));
		if (KSUtil.isEmpty(item.getLabel())) {
			item.setLabel(visitorName);
		}
		item.setIcon(swtResources.getImage(getAccessImageKey(visitor)));
		item.setVisitorIcons(frameUtil.getVisitorIcons(visitor));
		Color color = microListCtrl.getVisitorColor(visitor.getVisitorId(), visitor.getCurCsId());
		if (color != null) {
			item.setTextColor(color);
		}
		if (item != markedItem && item.getTimer() == null) {
			item.setHighlightColor(swtResources.getColor(R.color_white));
		}
		item.setUnreadCount(NumberUtils.object2int(unreadCounts.get(visitor.getRecId())));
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
		KSVItem item = visitorItemMap.remove(recId);
		stopWaitingTimer(recId);
		if (item == null) {
			return null;
		}
		stopHighlight(item);
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) item.getParent();
		if (parent instanceof KSItem) {
			((KSItem) parent).removeSonItem(item);
			startFlicker((KSItem) parent);
		} else if (parent != null) {
			parent.remove(item);
		}
		if (markedItem == item) {
			markedItem = null;
		}
		Object userObject = item.getUserObject();
		return userObject instanceof BaseVisitorInfoForm ? (BaseVisitorInfoForm) userObject : null;
	}

	private void clearVisitorItems() {
		for (Long recId : new ArrayList<Long>(visitorItemMap.keySet())) {
			removeVisitorItem(recId);
		}
		for (TimerTask task : waitingTasks.values()) {
			task.cancel();
		}
		waitingTasks.clear();
	}

	/**
	 * 移除访客，返回访客信息
	 * @param save 是否记录为被筛选移除的访客
	 */
	public BaseVisitorInfoForm removeVisitor(Long recId, boolean save) {
		try {
			if (save && recId != null) {
				removedRecIds.add(recId);
			}
			BaseVisitorInfoForm visitor = removeVisitorItem(recId);
			updateItemTitles();
			refresh();
			return visitor;
		} catch (Throwable t) {
			PrintInfoUtil.print("新版对话列表 - 移除访客", t);
		}
		return null;
	}

	/**
	 * 移除访客项，返回访客信息(由调用者重新放入列表)
	 */
	public Object removeItem(Long recId, boolean save) {
		if (save && recId != null) {
			removedRecIds.add(recId);
		}
		return removeVisitorItem(recId);
	}

	/**
	 * 同一访客有了新的对话时，移除之前的对话项
	 */
	public void removePreviousVisitor(String visitorId, Long recId) {
		if (KSUtil.isEmpty(visitorId)) {
			return;
		}
		for (KSVItem item : new ArrayList<KSVItem>(visitorItemMap.values())) {
			Object userObject = item.getUserObject();
			if (userObject instanceof BaseVisitorInfoForm) {
				BaseVisitorInfoForm form = (BaseVisitorInfoForm) userObject;
				if (visitorId.equals(form.getBaseVisitorId()) && !NumberUtils.isEqualsLong(recId, form.getBaseRecId())) {
					removeVisitorItem(form.getBaseRecId());
				}
			}
		}
		updateItemTitles();
	}

	/**
	 * 转为离开的访客：按新的状态重新放入分组，内存中已没有的访客直接移除
	 */
	public void removeVisitor(List<Long> recIds) {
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
		updateItemTitles();
		refresh();
	}

	/**
	 * 访客信息有变化时，重新放入所属的分组
	 */
	public void updateVisitorInfo(BaseVisitorInfoForm visitor) {
		if (visitor == null) {
			return;
		}
		try {
			removeVisitorItem(visitor.getBaseRecId());
			addVisitor(visitor);
			updateItemTitles();
			refresh();
		} catch (Throwable t) {
			PrintInfoUtil.print("新版对话列表 - 更新访客", t);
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
			updateItemTitles();
			return;
		}
		if (NumberUtils.isEqualsLong(oldRecId, currentRecId)) {
			currentRecId = newRecId;
		}
		BaseVisitorInfoForm visitor = dialogListCtrl.getVisitorInfo(newRecId);
		KSVItem oldItem = visitorItemMap.get(newRecId);
		boolean wasDialoging = oldItem != null && oldItem.getParent() == dialogingItem;
		removeVisitorItem(newRecId);
		if (visitor != null) {
			DefaultMutableTreeNode added = addVisitor(visitor);
			// 自己新接入的对话发送自动问候语：只在服务器通知的状态变化(visitorBrowseStatus)使其进入自己的接待中时，
			// 重连、登录后的同步和刷新(没有状态)不再发送。按新行所在的分组判断，socket 线程可能同时修改访客的状态
			if (added != null && added.getParent() == dialogingItem && visitorBrowseStatus != null && !wasDialoging) {
				dialogListCtrl.sendAutoGreeting(currentRecId, newRecId, System.currentTimeMillis());
			}
			// 党政版窗口的操作栏(接入、结束...)随它打开的访客的新状态，同选中访客时
			if (getShell() instanceof DirsirMainShell && ((DirsirMainShell) getShell()).getVisitor() != null
					&& NumberUtils.isEqualsLong(newRecId, ((DirsirMainShell) getShell()).getVisitor().getBaseRecId())) {
				((DirsirMainShell) getShell()).openView(KSDialogList.class, visitor, "KSVisitorList");
			}
			// 消息面板的工具条(评价、截屏、发送文件...)随它显示的访客的新状态，同选中访客时
			MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
			if (messageCtrl != null && NumberUtils.isEqualsLong(newRecId, messageCtrl.getRecId())) {
				messageCtrl.refreshVisitorState();
			}
		}
		updateItemTitles();
		refresh();
	}

	/**
	 * 重新读取访客信息并更新访客项
	 */
	public void refreshInviteTimeout(Long recId) {
		BaseVisitorInfoForm visitor = dialogListCtrl.getVisitorInfo(recId);
		if (visitor != null) {
			updateVisitorInfo(visitor);
		}
	}

	/**
	 * 重新设置访客项的图标和颜色
	 */
	public void refreshWxVisitorRow(Long recId) {
		KSVItem item = recId == null ? null : visitorItemMap.get(recId);
		if (item == null) {
			return;
		}
		Object userObject = item.getUserObject();
		if (userObject instanceof TdVisitorInfoForm) {
			applyWebVisitor(item, (TdVisitorInfoForm) userObject);
		} else if (userObject instanceof WxVisitorDialogForm) {
			microListCtrl.refreshVisitorEntry(item, (WxVisitorDialogForm) userObject);
		}
		repaintItem(item);
	}

	public void removeConsultItem(Long recId) {
		refreshWxVisitorRow(recId);
	}

	/**
	 * 重新设置全部访客项的图标
	 */
	public void removeConsultItem() {
		refreshAllItems();
	}

	/**
	 * 访客状态(消息数)有变化时刷新显示
	 */
	public void refreshVisitorStatus(Long recId) {
		KSVItem item = recId == null ? null : visitorItemMap.get(recId);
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
	public void updateVisitorMessage(BaseVisitorInfoForm visitor) {
		if (visitor != null) {
			refreshVisitorStatus(visitor.getBaseRecId());
		}
	}

	public void refreshWxVisitor(WxVisitorDialogForm visitor) {
		if (visitor == null) {
			return;
		}
		KSVItem item = visitorItemMap.get(visitor.getBaseRecId());
		if (item != null) {
			microListCtrl.refreshVisitorEntry(item, visitor);
			repaintItem(item);
		}
	}

	/**
	 * 访客项显示有变化后重绘
	 */
	public void stopVisitorTask(KSVItem item) {
		if (item != null) {
			repaintItem(item);
		}
	}

	/**
	 * 重新设置全部访客项的显示
	 */
	public void refreshAllItems() {
		if (microListCtrl == null || runOnDisplay(new Runnable() {
			public void run() {
				refreshAllItems();
			}
		})) {
			return;
		}
		microListCtrl.reloadDsnColors();
		sdkListCtrl.reloadDsnColors();
		for (KSVItem item : visitorItemMap.values()) {
			Object userObject = item.getUserObject();
			if (userObject instanceof TdVisitorInfoForm) {
				applyWebVisitor(item, (TdVisitorInfoForm) userObject);
			}
			if (userObject instanceof BaseVisitorInfoForm) {
				microListCtrl.refreshVisitorDisplay((BaseVisitorInfoForm) userObject, item, null, currentRecId);
			}
		}
		updateItemTitles();
		refresh();
		redraw();
	}

	/**
	 * 数据源有变(筛选条件、名片类型)：按当前的筛选条件重新加载列表
	 */
	public void refreshAllVisitorLists() {
		if (runOnDisplay(new Runnable() {
			public void run() {
				refreshAllVisitorLists();
			}
		})) {
			return;
		}
		refreshAllItems();
		filterVisitors();
	}

	public void refreshMarketInfo() {
		refreshAllItems();
	}

	/**
	 * 修改访客名称
	 */
	public void updateVisitorName(Long recId, String visitorName) {
		KSVItem item = recId == null ? null : visitorItemMap.get(recId);
		if (item == null) {
			return;
		}
		Object userObject = item.getUserObject();
		if (userObject instanceof BaseVisitorInfoForm) {
			((BaseVisitorInfoForm) userObject).setBaseVisitorName(visitorName);
		}
		item.setLabel(visitorName);
		refreshVisitorStatus(recId);
		repaintItem(item);
	}

	public void setRobotReceive(Long recId, Boolean notRobotReceive) {
		TdVisitorInfoForm visitor = getWebVisitor(recId);
		if (visitor != null) {
			visitor.setIsRobotReceive(notRobotReceive);
			refreshWxVisitorRow(recId);
		}
	}

	public void setCusType(Long recId, Integer cusTypeId) {
		TdVisitorInfoForm visitor = getWebVisitor(recId);
		if (visitor != null) {
			visitor.setCusTypeId(cusTypeId);
			refreshWxVisitorRow(recId);
		}
	}

	public void setIfKeyword(Long recId, boolean ifKeyword) {
		TdVisitorInfoForm visitor = getWebVisitor(recId);
		if (visitor != null) {
			visitor.setIfKeyword(ifKeyword);
			refreshWxVisitorRow(recId);
		}
	}

	public void setPriceLevel(Long recId, String level) {
		TdVisitorInfoForm visitor = getWebVisitor(recId);
		if (visitor != null) {
			visitor.setPriceLevel(level);
			refreshWxVisitorRow(recId);
		}
	}

	private TdVisitorInfoForm getWebVisitor(Long recId) {
		KSVItem item = recId == null ? null : visitorItemMap.get(recId);
		if (item != null && item.getUserObject() instanceof TdVisitorInfoForm) {
			return (TdVisitorInfoForm) item.getUserObject();
		}
		return null;
	}

	// ------------------------------------------------ 分组标题

	/**
	 * 刷新分组的个数、我的状态和同事状态
	 */
	public void updateItemTitles() {
		if (waitingItem == null) {
			return;
		}
		setCountTitle(waitingItem);
		setCountTitle(dialogingItem);
		setCountTitle(turnningItem);
		setCountTitle(invitingItem);
		setCountTitle(readingItem);
		setCountTitle(leaveItem);
		myItem.setSortKey(" (" + getStatusText(dialogListCtrl.currentStatus(), dialogingItem.getChildCount()) + ")");
		for (KSHeadItem colleagueItem : colleagueItems.values()) {
			refreshColleague(colleagueItem);
		}
		redraw();
	}

	public void refreshMyItem() {
		updateItemTitles();
	}

	public void refreshAllColleagues() {
		updateItemTitles();
	}

	private void setCountTitle(KSItem item) {
		item.setSortKey(" (" + item.getChildCount() + ")");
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

	private void refreshColleague(KSHeadItem colleagueItem) {
		Object userObject = colleagueItem.getUserObject();
		if (!(userObject instanceof BaseCustInfoForm)) {
			return;
		}
		Integer customerId = ((BaseCustInfoForm) userObject).getBaseCustomerId();
		colleagueItem.setLabel(frameUtil.getCustomerName(customerId));
		int count = colleagueItem.getChildCount() > 0 ? colleagueItem.getChildAt(0).getChildCount() : 0;
		colleagueItem.setSortKey(" (" + getStatusText(dialogListCtrl.getCustomerStatus(customerId), count) + ")");
		for (int i = 0; i < colleagueItem.getChildCount(); i++) {
			setCountTitle((KSItem) colleagueItem.getChildAt(i));
		}
	}

	/**
	 * 同事状态有变化时刷新同事节点
	 */
	public void refreshColleagueItem(Integer customerId, boolean redraw) {
		KSHeadItem colleagueItem = colleagueItems.get(customerId);
		if (colleagueItem == null) {
			if (dialogListCtrl.isCurrentCustomer(customerId)) {
				updateItemTitles();
			}
			return;
		}
		refreshColleague(colleagueItem);
		if (redraw) {
			redraw();
		}
	}

	/**
	 * 更新分组的标题
	 */
	public void setItemTitle(KSItem item, String title) {
		if (item != null) {
			item.setLabel(title);
		}
	}

	/**
	 * 子项有变化后刷新父项和分组个数
	 */
	public void refreshParentItem(KSItem parentItem, KSItem item) {
		if (parentItem instanceof KSHeadItem && parentItem.getUserObject() instanceof BaseCustInfoForm) {
			refreshColleague((KSHeadItem) parentItem);
		}
		if (item != null) {
			setCountTitle(item);
		}
		redraw();
	}

	/**
	 * 监控的同事有变化时重建列表
	 */
	public void setMonitorConfig(boolean updateFellow) {
		if (!updateFellow) {
			return;
		}
		reloadItems();
		reloadAllVisitors();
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
		String text = null;
		if (global || personal) {
			text = dialogListCtrl.getFilterLabel(global, personal);
		}
		waitingItem.setDisplayText(text);
		leaveItem.setDisplayText(text);
		if (text == null && myDao.getBooleanConfigValue("f_t_e")) {
			// 对话限制-筛选时间只作用于浏览中的访客
			readingItem.setDisplayText(dialogListCtrl.getFilterLabel(false, true));
		} else {
			readingItem.setDisplayText(text);
		}
		redraw();
	}

	/**
	 * 托管中的同事显示托管图标
	 */
	public void updateHostingIcons(final List<Integer> hostingIds) {
		if (runOnDisplay(new Runnable() {
			public void run() {
				updateHostingIcons(hostingIds);
			}
		})) {
			return;
		}
		for (Map.Entry<Integer, KSHeadItem> entry : colleagueItems.entrySet()) {
			boolean hosting = hostingIds != null && hostingIds.contains(entry.getKey());
			entry.getValue().setHoverIcon(hosting ? swtResources.getImage(R.DL_hosting) : null);
		}
		redraw();
	}

	/**
	 * 清除已离开超过指定分钟数的访客，0表示全部清除
	 */
	public void clearLeaveVisitors(final int minute) {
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
						if (dialogListCtrl.getVisitorForm(recId) != null) {
							dialogListCtrl.memoryService.removeVisitor(recId);
						}
						if (NumberUtils.isEqualsLong(recId, currentRecId)) {
							clearCurrentVisitor();
						}
					}
					updateItemTitles();
					refresh();
				} catch (Throwable t) {
					PrintInfoUtil.print("清空已离开X分钟的访客", t);
				}
			}
		});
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

	public Long getSelectedRecId() {
		return currentRecId;
	}

	public void setCurrentRecId(Long recId) {
		currentRecId = recId;
	}

	public KSItem getSelectedItem() {
		return markedItem;
	}

	public KSVItem getVisitorItemById(Long recId) {
		return recId == null ? null : visitorItemMap.get(recId);
	}

	public KSVItem getVisitorItemData(Long recId) {
		return getVisitorItemById(recId);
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
		KSVItem item = recId == null ? null : visitorItemMap.get(recId);
		if (item == null) {
			return null;
		}
		expandParents(item);
		selectVisitorView(item);
		return item;
	}

	public void selectVisitor(Long recId) {
		selectVisitorById(recId);
	}

	/**
	 * 选中访客并展开所在的分组
	 */
	public void expandVisitor(TdVisitorInfoForm visitor) {
		if (visitor != null) {
			selectVisitorById(visitor.getRecId());
		}
	}

	/**
	 * 托盘中点击待处理的访客
	 */
	public void refreshDialogState(TdVisitorInfoForm visitor) {
		expandVisitor(visitor);
	}

	/**
	 * 自己接待的访客来了新消息：未打开时闪动访客和分组
	 */
	public void selectVisitorItem(Long recId) {
		KSVItem item = recId == null ? null : visitorItemMap.get(recId);
		if (item == null || NumberUtils.isEqualsLong(recId, currentRecId)) {
			return;
		}
		highlightVisitorItem(item);
		startFlicker(item.getParentItem());
	}

	/**
	 * 取消选中，item为空时只取消当前选中
	 */
	public void setSelection(KSItem item) {
		if (item == null) {
			clearSelection();
		} else {
			setItemExpanded(item, true);
		}
	}

	/**
	 * 取消选中，恢复选中项的颜色
	 */
	public void clearSelection() {
		KSItem oldItem = markedItem;
		if (oldItem instanceof KSVItem) {
			oldItem.setHighlightColor(swtResources.getColor(R.color_white));
			((KSVItem) oldItem).setCurrent(false);
		}
		markedItem = null;
		currentRecId = null;
		redraw();
	}

	/**
	 * 在我的接待中访客内选择上一个/下一个
	 * @param direction SWT.ARROW_UP或SWT.ARROW_DOWN
	 */
	public void updateSelectedStatusOnly(int direction) {
		if (dialogingItem == null || dialogingItem.getChildCount() < 1) {
			return;
		}
		KSVItem item = currentRecId == null ? null : visitorItemMap.get(currentRecId);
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
			KSItem next = (KSItem) dialogingItem.getChildAt(index);
			expandParents(next);
			selectVisitorView(next);
		}
	}

	/**
	 * 按方向键选中上一个/下一个访客
	 */
	public void updateSelectedStatus(int keyCode, boolean open) {
		KSItem item = markedItem;
		if (item == null) {
			updateSelectedStatusOnly(keyCode);
			return;
		}
		DefaultMutableTreeNode next = keyCode == SWT.ARROW_UP ? item.getPreviousSibling() : item.getNextSibling();
		if (next instanceof KSVItem) {
			if (open) {
				selectVisitorView((KSItem) next);
			} else {
				markSelected((KSVItem) next);
			}
		}
	}

	/**
	 * 展开访客所在的分组
	 */
	private void expandParents(KSItem item) {
		KSItem parent = item.getParentItem();
		while (parent != null) {
			if (!parent.isSelected()) {
				super.setItemExpanded(parent, true);
			}
			parent = parent.getParentItem();
		}
	}

	@Override
	public void setItemExpanded(KSItem item, boolean expanded) {
		if (item instanceof KSVItem) {
			try {
				((KSVerShell) getShell()).selectedItem(Composite.class);
			} catch (Exception e) {
			}
			selectVisitorView(item);
		} else {
			super.setItemExpanded(item, expanded);
			startFlicker(item);
		}
	}

	/**
	 * 只标记为选中，不打开访客
	 */
	private void markSelected(KSVItem item) {
		KSItem oldItem = markedItem;
		if (oldItem instanceof KSVItem && oldItem != item) {
			oldItem.setHighlightColor(swtResources.getColor(R.color_white));
			((KSVItem) oldItem).setCurrent(false);
		}
		markedItem = item;
		item.setCurrent(true);
		item.setHighlightColor(getDescColor());
	}

	/**
	 * 打开访客：停止闪动，清除未读，网页访客在消息面板显示对话记录，微信和SDK访客交给微信列表控制器
	 */
	private void selectVisitorView(KSItem item) {
		if (!(item instanceof KSVItem) || !(item.getUserObject() instanceof BaseVisitorInfoForm)) {
			return;
		}
		try {
			KSVItem vItem = (KSVItem) item;
			BaseVisitorInfoForm visitor = (BaseVisitorInfoForm) item.getUserObject();
			Long recId = visitor.getBaseRecId();
			Long lastRecId = currentRecId;
			currentRecId = recId;
			stopHighlight(vItem);
			markSelected(vItem);
			setUnread(recId, 0);
			startFlicker(item.getParentItem());
			refresh();
			redraw();

			MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
			if (visitor instanceof WxVisitorDialogForm || visitor instanceof SdkTdVisitorInfoForm) {
				microListCtrl.showVisitor(messageCtrl, visitor);
			} else {
				KSVerShell shell = (KSVerShell) getShell();
				shell.setMesagePanel(KSMessage.class, "KSVisitorList");
				if (messageCtrl != null) {
					messageCtrl.loadDraft(lastRecId, recId);
					messageCtrl.showVisitorRecord(recId, 1, Composite.class);
					messageCtrl.updateWritingState(visitor.getBaseCurStatus());
				}
				MainCtrl.getInstance().getShortcutCtrl().showVisitorCard(visitor, visitor.getBaseVisitorId(), recId, "KSVisitorList");
				// 党政版窗口的右侧面板(资料、轨迹、聊天记录、名片)由 openView 取得访客，同最近联系人列表
				if (shell instanceof DirsirMainShell) {
					((DirsirMainShell) shell).openView(KSDialogList.class, visitor, "KSVisitorList");
				}
			}
		} catch (Throwable t) {
			PrintInfoUtil.print("新版对话列表 - 打开访客", t);
		}
	}

	/**
	 * 当前访客被清除时清空消息面板
	 */
	private void clearCurrentVisitor() {
		currentRecId = null;
		MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		if (messageCtrl != null) {
			messageCtrl.clearMainPanelData(Composite.class, "新版对话列表");
		}
	}

	/**
	 * 离开访客列表时记住接待中访客的顺序，重新加载时按原顺序放回
	 */
	public void saveDialogOrder() {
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
	 * 选中我的第一个接待中访客
	 */
	public void selectConsultItem() {
		if (dialogingItem != null && dialogingItem.getChildCount() > 0) {
			selectVisitorView((KSItem) dialogingItem.getChildAt(0));
		}
	}

	/**
	 * 重新打开当前访客
	 */
	public void openConsultVisitor() {
		selectVisitorById(currentRecId);
	}

	/**
	 * 按排序规则重新放置接待中的访客
	 */
	public void sortVisitorItem(Long recId) {
		KSVItem item = recId == null ? null : visitorItemMap.get(recId);
		if (item == null || item.getParent() != dialogingItem) {
			return;
		}
		dialogingItem.remove(item);
		int index = dialogListCtrl.getSortIndex(dialogingItem, currentRecId, recId, unreadCounts);
		dialogingItem.insertSonItem(item, index);
		redraw();
	}

	// ------------------------------------------------ 未读和颜色

	public ConcurrentHashMap<Long, Integer> getUnreadCounts() {
		return unreadCounts;
	}

	/**
	 * 未打开的访客未读数加一(在界面线程上加，连续到达的消息不会读到同一个旧值)
	 */
	public void increaseUnread(final Long recId) {
		if (recId == null || runOnDisplay(new Runnable() {
			public void run() {
				increaseUnread(recId);
			}
		}) || NumberUtils.isEqualsLong(recId, currentRecId)) {
			return;
		}
		Integer count = unreadCounts.get(recId);
		setUnread(recId, count == null ? 1 : count + 1);
	}

	public void setUnread(final Long recId, final int count) {
		if (recId == null || runOnDisplay(new Runnable() {
			public void run() {
				setUnread(recId, count);
			}
		})) {
			return;
		}
		unreadCounts.put(recId, count);
		KSVItem item = visitorItemMap.get(recId);
		if (item != null) {
			item.setUnreadCount(count);
			repaintItem(item);
		}
	}

	/**
	 * 新消息到达时按未读数刷新访客项
	 */
	public void updateUnread(Long recId) {
		KSVItem item = recId == null ? null : visitorItemMap.get(recId);
		if (item == null) {
			return;
		}
		item.setUnreadCount(NumberUtils.object2int(unreadCounts.get(recId)));
		refreshVisitorStatus(recId);
		repaintItem(item);
	}

	public void selectVisitorWithColor(Long recId, Color color) {
		KSVItem item = recId == null ? null : visitorItemMap.get(recId);
		if (item != null) {
			item.setTextColor(color);
			repaintItem(item);
		}
	}

	/**
	 * 微信、SDK访客有新记录：设置颜色(为空时用自己的消息颜色)，需要时闪动提醒
	 */
	public void selectVisitorWithColor(Long recId, Color color, boolean flash) {
		KSVItem item = recId == null ? null : visitorItemMap.get(recId);
		if (item == null || NumberUtils.isEqualsLong(recId, currentRecId)) {
			return;
		}
		if (color != null) {
			item.setTextColor(color);
		} else if (item.getUserObject() instanceof BaseVisitorInfoForm) {
			BaseVisitorInfoForm visitor = (BaseVisitorInfoForm) item.getUserObject();
			Color ownColor = microListCtrl.getVisitorColor(visitor.getBaseVisitorId(), visitor.getBaseCurCsId());
			if (ownColor != null) {
				item.setTextColor(ownColor);
			}
		}
		if (flash) {
			highlightVisitorItem(item);
			startFlicker(item.getParentItem());
		}
		repaintItem(item);
	}

	/**
	 * 选中访客的标签
	 */
	public void updateVisitorLabel(String labelName, String labelColor) {
		KSVItem item = currentRecId == null ? null : visitorItemMap.get(currentRecId);
		if (item == null) {
			return;
		}
		item.setDisplayText(labelName);
		if (KSUtil.isNotEmpty(labelColor)) {
			item.setForeground(swtResources.getColor(SWTResourceManager.value16ToRgb(labelColor)));
		}
		repaintItem(item);
	}

	/**
	 * 查找访客的提示内容：名称包含关键字的访客及其所在分组
	 */
	public String getExitPrompt(String searchKey) {
		if (KSUtil.isEmpty(searchKey)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (KSVItem item : visitorItemMap.values()) {
			Object userObject = item.getUserObject();
			if (!(userObject instanceof BaseVisitorInfoForm)) {
				continue;
			}
			String name = KSUtil.getString(((BaseVisitorInfoForm) userObject).getBaseVisitorName());
			if (name.contains(searchKey)) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				KSItem parent = item.getParentItem();
				sb.append(name);
				if (parent != null) {
					sb.append(" - ").append(KSUtil.getString(parent.getLabel()));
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
	public int[] getItemCounts() {
		if (waitingItem == null) {
			return null;
		}
		return new int[] { waitingItem.getChildCount(), dialogingItem.getChildCount() };
	}

	/**
	 * 鼠标滚轮滚动列表
	 */
	public void handleScroll(Event event) {
		ScrollBar bar = getVerticalBar();
		if (bar == null || !bar.getVisible()) {
			return;
		}
		bar.setSelection(bar.getSelection() - event.count * visitorHeight);
		onScroll(event);
	}

	// ------------------------------------------------ 计时和闪动

	/**
	 * 访客等待计时：每秒更新访客项右侧的等待时长
	 */
	public void startWaitingTimer(final KSVItem item) {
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
				if (isDisposed() || visitorItemMap.get(recId) != item) {
					cancel();
					waitingTasks.remove(recId, this);
					return;
				}
				long seconds = Math.max(0, (System.currentTimeMillis() - startTime) / 1000);
				item.setEndTime(KSUtil.dateToString(seconds));
				redrawLater();
			}
		};
		waitingTasks.put(recId, task);
		scheduler.schedule(task, 500L, 1000L);
	}

	private void stopWaitingTimer(Long recId) {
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
	public void highlightVisitorItem(final KSVItem item) {
		if (item == null || item.getTimer() != null || item == markedItem) {
			return;
		}
		TimerTask task = new TimerTask() {
			private boolean flashOn = true;

			@Override
			public void run() {
				try {
					if (isDisposed()) {
						cancel();
						return;
					}
					Color bg;
					if (flashOn) {
						if (myDao.getBooleanConfigValue("a_dsc_f_e")) {
							bg = swtResources.getColor(SWTResourceManager.value16ToRgb(myDao.getStringConfigValue("a_dsc_f1")));
						} else {
							bg = colorRegistry.getColor(KTreeConstant.KTreeColor.YELLOW_D9.getValue());
						}
					} else {
						bg = colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue());
					}
					item.setHighlightColor(bg);
					redrawLater();
					flashOn = !flashOn;
				} catch (Throwable e) {
					PrintInfoUtil.print("闪动访客项背景色", e);
				}
			}
		};
		item.setTimer(task);
		scheduler.schedule(task, 10L, 400L);
	}

	/**
	 * 停止访客项的闪动
	 */
	private void stopHighlight(KSVItem item) {
		TimerTask task = item.getTimer();
		if (task != null) {
			task.cancel();
			item.setTimer(null);
			if (item != markedItem) {
				item.setHighlightColor(swtResources.getColor(R.color_white));
			}
		}
	}

	/**
	 * 子项中是否有需要提醒(闪动中)的访客
	 */
	public boolean hasActiveTask(DefaultMutableTreeNode node) {
		if (node == null) {
			return false;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			if (child instanceof KSVItem && ((KSVItem) child).getTimer() != null) {
				return true;
			}
			if (hasActiveTask(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 重新开始分组的闪动：只有收起且有需要提醒的子项时才闪动文字
	 */
	public void startFlicker(final KSItem item) {
		if (item == null) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				TimerTask oldTask = item.getRefreshTask();
				if (oldTask != null) {
					oldTask.cancel();
					item.setRefreshTask(null);
					item.setBackground(null);
					redrawLater();
				}
				if (item.isSelected() || !hasActiveTask(item)) {
					return;
				}
				TimerTask task = new TimerTask() {
					private boolean flashOn = true;

					@Override
					public void run() {
						try {
							Color fg;
							if (myDao.getBooleanConfigValue("a_dsc_f_e")) {
								fg = swtResources.getColor(SWTResourceManager.value16ToRgb(myDao.getStringConfigValue(flashOn ? "a_dsc_f1" : "a_dsc_f2")));
							} else {
								fg = swtResources.getColor(flashOn ? R.color_white : R.color_black);
							}
							item.setBackground(fg);
							redrawLater();
							flashOn = !flashOn;
						} catch (Throwable e) {
							PrintInfoUtil.print("闪动分组列表树项text前景色", e);
						}
					}
				};
				item.setRefreshTask(task);
				scheduler.schedule(task, 10L, 400L);
			}
		});
	}

	/**
	 * 访客项直接画在控件上：列表隐藏时(显示的是微信面板)不画，否则会画到同一位置的微信面板上
	 */
	@Override
	public void repaintItem(KSItem item) {
		if (isVisible()) {
			super.repaintItem(item);
		}
	}

	/**
	 * 在定时器、socket和后台任务的线程里调用时，转到界面线程执行
	 * @return 是否已转交界面线程
	 */
	private boolean runOnDisplay(final Runnable task) {
		if (Display.getCurrent() != null) {
			return false;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					task.run();
				}
			}
		});
		return true;
	}

	/**
	 * 在界面线程重绘，可在任何线程调用
	 */
	private void redrawLater() {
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

	private void stopAllTasks() {
		for (TimerTask task : waitingTasks.values()) {
			task.cancel();
		}
		waitingTasks.clear();
		for (KSVItem item : visitorItemMap.values()) {
			stopHighlight(item);
		}
	}

	// ------------------------------------------------ 鼠标

	/**
	 * 右键显示菜单：网页访客按状态显示访客菜单，微信和SDK访客显示各自的菜单，同事显示同事菜单
	 */
	@Override
	public void onItemClick(MouseEvent e, KSItem item) {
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
					visitorMenu.showMenuForType(visitor, curStatus, dialogListCtrl.currentCustomerId(), visitor.getCurCsId(), KSVisitorList.class);
				} else {
					visitorMenu.showMenuForType(visitor, 0, null, null, KSVisitorList.class);
				}
			} else if (userObject instanceof BaseCustInfoForm) {
				int count = item.getChildCount() > 0 ? item.getChildAt(0).getChildCount() : 0;
				visitorMenu.showCustomerMenu((BaseCustInfoForm) userObject, count);
			} else {
				visitorMenu.showMenuForType(null, 0, null, null, KSVisitorList.class);
			}
		} catch (Throwable t) {
			PrintInfoUtil.print("新版对话列表 - 右键菜单", t);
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
		KSItem item = findItem(new Point(e.x, e.y));
		if (!(item instanceof KSVItem) || !(item.getUserObject() instanceof TdVisitorInfoForm)) {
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
