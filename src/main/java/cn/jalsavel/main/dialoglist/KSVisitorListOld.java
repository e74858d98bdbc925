/*
 * Shows chat visitors in an SWT tree with fixed group nodes (waiting; "my" with inviting,
 * transferring and dialoging subgroups; one node per monitored colleague; reading; left) and keeps
 * the rows in step with visitor data. setVisitors rebuilds every row from a list, and
 * addVisitorItem routes one visitor by curCsId and curStatus to the public, own or colleague
 * branch; removeVisitor, updateVisitorPair, clearLeftVisitors and the filter task take rows out or
 * move them. Rows are found by recId through visitorItems, and their state sits in TreeItem data
 * keys (recId, curStatus, curCsId, color, count, flickeringimg) that SWTUtil.setItemText and the
 * timer tasks read. Widget changes go to the display thread with asyncExec, while waiting clocks,
 * flicker, hover tips and invite/transfer timeouts run on the shared Timer. setController has to
 * be called before visitors arrive, because addVisitorItem, updateMyItemCount and the timeout
 * tasks call into controller.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.timer.FlickingDialogItemBgColorTask;
import cn.jalsavel.main.dialoglist.timer.FlickingGroupItemTextColorTask;
import cn.jalsavel.main.dialoglist.timer.VisitorWaitingTask;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jboss.netty.util.internal.ConcurrentHashMap;

/**
 * Subclasses Tree directly, which SWT only accepts because checkSubclass is overridden below.
 * swtResources, used unqualified throughout, is the ResourceInterface member, as getStatusImage
 * shows by qualifying it.
 */
public class KSVisitorListOld extends Tree implements ResourceInterface {
	// 同事树节点列表
	private Map<Integer, TreeItem> colleagueItems = new HashMap<Integer, TreeItem>();
	// 访客树节点列表
	private Map<Long, TreeItem> visitorItems = new HashMap<Long, TreeItem>();
	// 访客列表默认状态
	protected Integer defaultStatus;
	// 自己的接待访客列表的颜色
	protected String myColor;
	// 公司同事的接待访客列表颜色
	protected String companyColor;
	// 另外的状态
	protected Integer alternateStatus;
	// 对话列表偶数条纹背景色
	protected Color evenStripeColor;
	// 对话列表奇数条纹背景色
	protected Color oddStripeColor;
	/**
	 * Static, so every instance shares it, and each constructor replaces it with the Timer from
	 * KSUtil.getVisitorTime. The purge calls made before scheduling only drop cancelled tasks from
	 * the queue.
	 */
	protected static Timer timer;

	private TimerTask idleTask;
	// 访客邀请的超时任务
	private TimerTask inviteTimeoutTask;
	// 邀请中的访客剩余超时秒数【recId->秒数】
	Map<Long, Integer> inviteTimeouts = new ConcurrentHashMap<Long, Integer>();
	// 访客转接的超时任务
	private TimerTask turnTimeoutTask;
	// 转接中的访客剩余超时秒数【recId->秒数】
	Map<Long, Integer> turnTimeouts = new ConcurrentHashMap<Long, Integer>();

	private TimerTask filterTask;
	// 【对话列表-筛选时间】被移除的访客recId不做处理
	private Set<Long> removedRecIds = new HashSet<Long>();

	/**
	 * recId of the row that selectVisitorItem handled last. startFlickerBg skips this row, and
	 * addVisitorItem re-selects a row that is re-added with this recId.
	 */
	private Long selectedRecId;

	/**
	 * Set by mouseDown, selectItem, selectItemById and the fallback in selectVisitorItem.
	 * selectVisitorItem falls back only when this is null or disposed.
	 */
	private TreeItem selectedItem;
	private KSMessage message;

	// 提示信息显示定时器
	private TimerTask hoverTask = null;
	/**
	 * Created lazily on the first tip and reused afterwards; clear() is called whenever the
	 * pointer moves to another row or leaves the tree.
	 */
	private KSVistorOldTip visitorTip = null;
	/**
	 * Row under the pointer at the last MouseMove. The delayed tip reads it when it fires, not
	 * when it was scheduled.
	 */
	private TreeItem hoveredItem;
	/**
	 * Row the pending or visible tip belongs to. Comparing it with hoveredItem keeps small moves
	 * inside one row from restarting the 500 ms delay.
	 */
	private TreeItem tipItem = null;
	private KSDialogList dialogList;

	// 树节点
	private TreeItem myItem;
	private TreeItem waitingItem;
	private TreeItem dialogingItem;
	private TreeItem turnningItem;
	private TreeItem invitingItem;
	private TreeItem readingItem;
	private TreeItem leaveItem;

	private List<TdVisitorInfoForm> visitors;
	private KSVisitorMenu contextMenu;
	/**
	 * Last selected row, read by the shared refresh runnable when its 200 ms delay ends.
	 */
	private TreeItem pendingRefreshItem;
	private Runnable refreshRunnable;

	DialogListCtrl controller;

	/**
	 * controller is still null after construction. The two colors are loaded from settings here,
	 * and applyVisitorColors loads them again later.
	 */
	public KSVisitorListOld(Composite parent, int style, KSDialogList dialogList) {
		super(parent, style);
		this.dialogList = dialogList;
		loadMyColor();
		this.defaultStatus = 1;
		loadCompanyColor();
		this.alternateStatus = 2;
		timer = KSUtil.getVisitorTime();
		initRootItems();

		registerListeners();
	}

	/**
	 * Creation order fixes the root positions: waiting at index 0 and "my" at index 1.
	 * refreshColleagueItems inserts colleagues from index 2, and reading and left are then
	 * appended after them.
	 */
	public void initRootItems() {
		LocalMemoryService memService = LocalSourceCtrl.getInstance().getMemoryService();
		// 当前公司是否配置了“是否自助分配”标志
		boolean isBusinessIncrement = memService.isIncrementServiceEnabled(IncrementServices.AF_OC_JBZDFP.name())
				&& !memService.isIncrementServiceEnabled(IncrementServices.AF_OC_AUTODISTRIBUTE.name());
		String key = Messages.dl_visitor_waiting;
		if (isBusinessIncrement) {// 如果配置了“是否自助分配”标志，那么“等待中的访客”需替换成“待接入的访客”
			key = Messages.dl_visitor_lineup;
		}
		// 等待
		waitingItem = createRootItem(this, key, 111, R.DL_OLD_WAITING);
		// 我的
		myItem = createRootItem(this, Messages.dl_visitor_myitem, 110, R.status_dlOnline);
		// createChildItem inserts at index 0, so the three subgroups end up in reverse order:
		// dialoging at 0, turnning at 1, inviting at 2. getChildCount(dialogingItem) and the
		// colleague code depend on this layout.
		invitingItem = createChildItem(myItem, Messages.dl_visitor_inviting, 114, R.DL_OLD_INVITING);
		turnningItem = createChildItem(myItem, Messages.dl_visitor_turnning, 113, R.DL_OLD_TURNNING);
		dialogingItem = createChildItem(myItem, Messages.dl_visitor_dialoging, 112, R.DL_OLD_DIALOGING);
		// 公司同事
		refreshColleagueItems(this);
		// 浏览中
		readingItem = createRootItem(this, Messages.dl_visitor_reading, 120, R.DL_OLD_READING);
		// 已离开
		leaveItem = createRootItem(this, Messages.dl_visitor_leave, 130, R.DL_OLD_LEAVE);
	}

	/**
	 * Left empty on purpose: SWT's default check throws when a widget class such as Tree is
	 * subclassed.
	 */
	protected void checkSubclass() {
		// Allow subclassing
	}

	/**
	 * 获取刷新的任务
	 */
	private Runnable getRefreshRunnable() {
		// One runnable is cached so that timerExec(-1, ...) in the selection handler can cancel
		// the pending run before a new one is scheduled; a new instance each time could not be
		// cancelled.
		if (this.refreshRunnable == null) {
			this.refreshRunnable = new Runnable() {
				public void run() {
					if (pendingRefreshItem != null)
						startGroupFlicker(pendingRefreshItem);
				}
			};
		}
		return this.refreshRunnable;
	}

	private void registerListeners() {
		// 绘制选中项的背景
		addListener(SWT.EraseItem, new Listener() {
			final Color fgColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			final Color bgColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);

			// Clearing HOT turns off the native hover highlight. Rows that are not selected are
			// then left to default erasing.
			public void handleEvent(Event event) {
				// 取消悬停效果
				event.detail &= ~SWT.HOT;
				if ((event.detail & SWT.SELECTED) == 0)
					return;
				Tree tree = (Tree) event.widget;
				int clientWidth = tree.getClientArea().width;
				GC gc = event.gc;
				// After filling, the GC foreground is set to the system white rather than back to
				// its earlier value; only the background is restored.
				Color oldForeground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
				Color oldBackground = gc.getBackground();

				gc.setForeground(fgColor);
				gc.setBackground(bgColor);
				gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);
				gc.fillRectangle(0, event.y, clientWidth, event.height);
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				// 取消默认的选中绘制
				event.detail &= ~SWT.SELECTED;
			}
		});
		// 展开时，各子项跟着展开
		addListener(SWT.Expand, new Listener() {
			@Override
			public void handleEvent(Event event) {

				TreeItem item = (TreeItem) event.item;
				if (item == null || item.isDisposed())
					return;
				// 获取item类型
				Integer itemType = NumberUtils.object2Integer(item.getData("itemType"));
				// 110 marks the "my" node and colleague nodes from createColleagueItem, and 210
				// marks colleague nodes rebuilt by changeColleagueStatus. Expanding either one
				// also expands its three subgroups, and each subgroup's flicker state is
				// re-checked.
				if (NumberUtils.isEqualsInt(itemType, 110) || NumberUtils.isEqualsInt(itemType, 210)) {
					// 循环子项
					for (TreeItem childItem : item.getItems()) {
						if ((childItem != null) && !childItem.isDisposed()) {
							startGroupFlicker(childItem);
							childItem.setExpanded(true);
						}
					}
				}

				// On an expanded group startGroupFlicker clears flickeringimg; on a collapsed one
				// it may start the text flicker.
				startGroupFlicker(item);
			}
		});
		// 收缩时
		addListener(SWT.Collapse, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				if (item == null || item.isDisposed())
					return;
				// 获取item类型
				Integer itemType = NumberUtils.object2Integer(item.getData("itemType"));
				// Mirrors the expand handler: collapsing a 110 or 210 node collapses its subgroups
				// so they do not stay open underneath it.
				if (NumberUtils.isEqualsInt(itemType, 110) || NumberUtils.isEqualsInt(itemType, 210)) {
					for (TreeItem childItem : item.getItems()) {
						if ((childItem != null) && !childItem.isDisposed()) {
							startGroupFlicker(childItem);
							childItem.setExpanded(false);
						}
					}
				}

				startGroupFlicker(item);
			}
		});
		this.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Ctrl+Shift+Alt 同时按下时不处理
				if (e.stateMask == (SWT.CTRL | SWT.SHIFT | SWT.ALT)) {
					e.doit = false;
				} else if (e.stateMask == (SWT.CTRL | SWT.SHIFT | SWT.ALT)) {
					e.doit = false;
				} else {
					// After any other key release, the first selected row is run through
					// selectItem and its visitor card is opened. Group rows carry no recId or
					// visitorId, so the card gets null values for them.
					TreeItem[] selection = getSelection();
					if (selection != null && selection.length > 0) {
						TreeItem selectItem = selection[0];
						KSVisitorListOld.this.selectItem(selectItem);
						Long recId = KSUtil.getLong(KSUtil.getString(selectItem.getData("recId")));
						String visitorId = KSUtil.getString(selectItem.getData("visitorId"));
						MainCtrl.getInstance().getShortcutCtrl().showVisitorCard(null, visitorId, recId, "KSVisitorListOld11");
					}
				}

			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.stateMask == (SWT.CTRL | SWT.SHIFT | SWT.ALT)) {
					e.doit = false;
				} else if (e.stateMask == (SWT.CTRL | SWT.SHIFT | SWT.ALT)) {
					e.doit = false;
				}
			}
		});

		addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				TreeItem item = (TreeItem) event.item;
				if (item == null) {
					return;
				}

				// Subgroups copy the parent's current expanded state, so selecting a 110 or 210
				// node keeps its children in line with it.
				boolean isExpand = item.getExpanded();
				// 获取item类型
				Integer itemType = NumberUtils.object2Integer(item.getData("itemType"));
				if (NumberUtils.isEqualsInt(itemType, 110) || NumberUtils.isEqualsInt(itemType, 210)) {
					for (TreeItem childItem : item.getItems()) {
						if ((childItem != null) && !childItem.isDisposed()) {
							startGroupFlicker(childItem);
							childItem.setExpanded(isExpand);
						}
					}
				}
				TdVisitorInfoForm visitor = (TdVisitorInfoForm) item.getData("obj");
				// 选中后，对选中的item与未选中的item的背景处理
				if (visitor != null) {
					// In the shown code the color key mostly holds Strings (myColor, companyColor,
					// getVisitorColor), so those rows take the else branch and get the default
					// background.
					Object objColor = item.getData("color");
					if (objColor instanceof Color) {
						Color color = (Color) objColor;
						item.setBackground(color);
					} else {
						item.setBackground(null);
						// Only a dialoging visitor (status 1) re-applies the stripe pattern,
						// because stripes are only laid on dialoging subgroups.
						if (NumberUtils.isEqualsInt(visitor.getCurStatus(), 1)) {
							// 配置对话列表-背景处理、奇数偶数
							refreshBackgrounds();
						}
					}
				}

				// 去设置提示标志
				pendingRefreshItem = item;
				// Cancel first, then reschedule: selecting several rows within 200 ms leads to one
				// startGroupFlicker call for the latest row.
				getDisplay().timerExec(-1, getRefreshRunnable());
				getDisplay().timerExec(200, getRefreshRunnable());
			}
		});
		this.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				Point point = new Point(event.x, event.y);
				TreeItem item = getItem(point);
				if (item == null || item.isDisposed()) {
					return;
				}
				// Set before selectVisitorItem runs below, so that method uses this row instead of
				// its fallback search.
				selectedItem = item;
				if (event.button == 1) {
					// 如果是鼠标左键事件，点击子项列表渲染展开闭合
					if (item != null) {
						// A left click on any row with children toggles it, and the toggle in turn
						// fires the Expand or Collapse handler.
						if (item.getItemCount() > 0) {
							item.setExpanded(!item.getExpanded());
						}
					}
				} else if (event.button == 3) {
					// 显示右击菜单根据访客状态来显示菜单项目
					showItemMenu(item);
				}
				MainCtrl mainCtrl = MainCtrl.getInstance();
				mainCtrl.getMainShell().selectedItem(CSashForm.class);
				// Called with a null recId, so selectVisitorItem always shows the default message
				// for the clicked row.
				selectVisitorItem(null, "访客单击");

				Long recId = KSUtil.getLong(KSUtil.getString(item.getData("recId")));
				String visitorId = KSUtil.getString(item.getData("visitorId"));
				mainCtrl.getShortcutCtrl().showVisitorCard(null, visitorId, recId, "KSVisitorListOld22");
			}

			public void mouseDoubleClick(MouseEvent event) {
				if (event.button != 1) {
					return;
				}
				Point point = new Point(event.x, event.y);
				final TreeItem item = getItem(point);
				if (item == null || item.isDisposed()) {
					return;
				}
				// Group rows have no recId, so double-clicking a group does nothing here.
				Long recId = (Long) item.getData("recId");
				Integer curStatus = NumberUtils.object2Integer(item.getData("curStatus"));// 状态
				Integer curCsId = NumberUtils.object2Integer(item.getData("curCsId"));// 客服id
				if (recId == null) {
					return;
				}
				// Status 5 (reading) acts only when the a_dci_e setting is on. A value of 1 plus
				// the RE_DIRDIALOG check sends an automatic chat invite; otherwise the
				// RE_INVITEVISITOR check allows a quick invite.
				if (NumberUtils.isEqualsInt(curStatus, 5)) {// 双击浏览中的访客
					if (myDao.getBooleanConfigValue("a_dci_e")) {// 已配置双击浏览中的访客事件
						int value = myDao.getIntConfigValue("a_dci_v");
						PrintInfoUtil.print("系统设置 - 双击浏览中访客事件 value:" + value);
						boolean b = controller.memoryService.isVisitorOnline(Privileges.RE_DIRDIALOG.name());
						// 当前用户是否有发送直接对话模式
						if (value == 1 && b) {// 1：点击会话发起直接对话
							SocketCtrl.getInstance().sendAutoChatInvite(recId);
						} else if (controller.memoryService.isVisitorOnline(Privileges.RE_INVITEVISITOR.name())) {
							// 判断当前坐席是否有主动邀请权限
							SocketCtrl.getInstance().sendQuickInvite(recId);
						}
					}
				} else if (NumberUtils.isEqualsInt(curStatus, 4)) {// 双击等待中的访客
					// Status 4 accepts the waiting chat. Status 2 accepts a transfer only when the
					// row's curCsId is the current agent, and any other status is ignored.
					SocketCtrl.getInstance().acceptChat(recId);
				} else if (isOwnCsId(curCsId) && NumberUtils.isEqualsInt(curStatus, 2)) {// 双击转接中的访客
					SocketCtrl.getInstance().acceptTransfer(recId);
				}
			}

		});

		// One listener serves both MouseMove and MouseExit. Exceptions are caught and logged with
		// code 9600 so a failed tip never escapes the event loop.
		Listener tipLinstener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					switch (event.type) {
					case SWT.MouseMove:
						// When the a_mose_t setting is on, pointer moves never schedule tips.
						if (myDao.getBooleanConfigValue("a_mose_t")) {
							break;
						}
						hoveredItem = getItem(new Point(event.x, event.y));
						if (tipItem == hoveredItem)
							break;
						if (visitorTip != null)
							visitorTip.clear();
						tipItem = hoveredItem;
						// 显示提示
						showTipDelayed();
						break;
					case SWT.MouseExit:
						if (hoverTask != null) {
							// Cancelling the pending tip and purging drops it before it can fire
							// after the pointer has left.
							hoverTask.cancel();
						}
						if (timer != null) {
							timer.purge();
						}
						if (visitorTip != null) {
							visitorTip.clear();
						}
						tipItem = null;
						break;
					}
				} catch (Exception ex) {
					PrintInfoUtil.print("树的其它事件(提示访客信息)实现", new ClientException(9600, ex));
				}
			}

			private void showTipDelayed() {
				// Only one tip is ever pending, because the previous task is cancelled before the
				// new one is scheduled.
				if (hoverTask != null)
					hoverTask.cancel();
				hoverTask = new TimerTask() {
					public void run() {
						try {
							// The Timer thread cannot touch widgets, so the tip is shown from the
							// display thread through asyncExec.
							getDisplay().asyncExec(new Runnable() {
								public void run() {
									showTipNow();
								}
							});
						} catch (Throwable t) {
							PrintInfoUtil.print(t);
						}
					}

					private void showTipNow() {
						// Group rows and disposed rows give a null recId, so no tip appears over
						// them; the a_si_e setting must also be on.
						Long recId = getItemRecId(hoveredItem);
						if (recId == null) {
							return;
						}
						if (!myDao.getBooleanConfigValue("a_si_e")) {
							return;
						}
						if (visitorTip == null) {
							visitorTip = new KSVistorOldTip(getShell());
						}
						visitorTip.showTip(hoveredItem, recId);
					}
				};
				// Fires 500 ms after the last row change; moving to another row inside that time
				// restarts the delay.
				timer.schedule(hoverTask, 500);
			}
		};
		addListener(SWT.MouseExit, tipLinstener);
		addListener(SWT.MouseMove, tipLinstener);
	}

	/**
	 * 右击菜单根据访客状态来显示菜单项目
	 * 
	 * @param item
	 */
	private void showItemMenu(final TreeItem item) {
		// Group rows have no curStatus, so they get the menu for status 0 with null ids and a null
		// visitor.
		Integer curStatus = NumberUtils.object2Integer(item.getData("curStatus"));
		Integer myId = NumberUtils.object2Integer(item.getData("myId"));
		Integer curCsId = NumberUtils.object2Integer(item.getData("curCsId"));
		TdVisitorInfoForm visitor = (TdVisitorInfoForm) item.getData("obj");
		if (contextMenu == null) {
			contextMenu = new KSVisitorMenu(this);
		}
		if (curStatus != null) {
			contextMenu.showMenuForVisitor(visitor, curStatus, myId, curCsId);
		} else {
			contextMenu.showMenuForVisitor(visitor, 0, null, null);
		}
	}

	/**
	 * 初始化监控的同事节点
	 * 
	 * @param tree
	 */
	public void refreshColleagueItems(Tree tree) {
		// Each form with a non-null id becomes one colleague node, inserted from position 2 (after
		// waiting and "my"). A null id is skipped without using up a position: ids 7, null, 9
		// place 7 at index 2 and 9 at index 3.
		List<BaseCustInfoForm> collectionCustomer = LocalSourceCtrl.getInstance().getMemoryService().getPendingCustInfos();

		if (collectionCustomer == null) {
			return;
		}
		try {
			int pos = 2;
			// The map is emptied before the loop, so it ends up holding only the nodes built in
			// this pass.
			colleagueItems.clear();
			for (BaseCustInfoForm form : collectionCustomer) {
				Integer colleagueId = form.getBaseCustomerId();
				String colleagueName = frameUtil.getCustomerDisplayName(form);// 同事名字
				if (colleagueId == null) {
					continue;
				}
				TreeItem item = createColleagueItem(tree, pos, colleagueId, colleagueName);
				item.setData("colleagueId", colleagueId);
				item.setData("status", form.getBaseStatus());
				// Colleague nodes and the "my" node are drawn with text mode 3, subgroup and root
				// group rows with 2, and visitor rows with 4.
				SWTUtil.setItemText(item, 3);
				colleagueItems.put(colleagueId, item);
				pos = pos + 1;
			}
		} catch (Throwable t) {
			PrintInfoUtil.print("初始化监控同事", t);
		}
	}

	/**
	 * 监控对话列表-创建同事
	 * 
	 * @param tree
	 * @param pos
	 * @param colleagueId
	 * @param colleagueName
	 * @return
	 */
	private TreeItem createColleagueItem(Tree tree, int pos, Integer colleagueId, String colleagueName) {
		// Subgroups are inserted at index 0, so they end up as dialoging (211) at 0, turnning
		// (212) at 1 and inviting (213) at 2, the order addMonitoredVisitorItem and setVisitors
		// index by. The caller sets the colleague id, status and text mode.
		TreeItem item = new TreeItem(tree, 0, pos);
		createChildItem(item, Messages.dl_visitor_inviting, 213, R.DL_OLD_INVITING);
		createChildItem(item, Messages.dl_visitor_turnning, 212, R.DL_OLD_TURNNING);
		createChildItem(item, Messages.dl_visitor_dialoging, 211, R.DL_OLD_DIALOGING);
		item.setData("text", colleagueName);
		item.setData("itemType", 110);
		item.setData("count", "0");
		item.setImage(swtResources.getImage(R.status_dlOnline));
		return item;
	}

	/**
	 * 在父节点的首位创建子节点
	 * 
	 * @param parent
	 * @param name
	 * @param itemType
	 * @param image
	 * @return
	 */
	private TreeItem createChildItem(TreeItem parent, String name, int itemType, String image) {
		// Inserting at index 0 puts the newest row first: adding visitor A, then B, to waiting
		// leaves B at 0 and A at 1. The count starts at "0" until refreshItemCount runs.
		TreeItem treeItem = new TreeItem(parent, 0, 0);
		treeItem.setData("text", name);
		treeItem.setData("itemType", itemType);
		treeItem.setData("count", "0");
		treeItem.setImage(swtResources.getImage(image));
		SWTUtil.setItemText(treeItem, 2);
		return treeItem;
	}

	/**
	 * 初始化根系列树节点
	 * 
	 * @param tree
	 * @param text
	 * @param itemType
	 * @param image
	 * @return
	 */
	private TreeItem createRootItem(Tree tree, String text, int itemType, String image) {
		// Appends at the end of the tree, so the order of calls in initRootItems is the order of
		// the root nodes.
		TreeItem item = new TreeItem(tree, 0);
		item.setData("text", text);
		item.setData("itemType", itemType);
		item.setData("count", "0");
		item.setImage(swtResources.getImage(image));
		SWTUtil.setItemText(item, 2);
		return item;
	}

	/**
	 * 访客对话列表 - 设置访客绑定到对应列表中
	 * 
	 * @param visitorList
	 */
	public void setVisitors(final List<TdVisitorInfoForm> visitorList) {
		// A null list is stored but leaves the tree as it was. refreshAllView is queued before the
		// rebuild, and asyncExec runs runnables in order, so the old rows get restyled first and
		// applyBackgrounds runs again after the rebuild.
		this.visitors = visitorList;

		if (visitorList == null) {
			return;
		}
		refreshAllView();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					// Clearing the marker lets a later startGroupFlicker on waitingItem schedule a
					// fresh flicker task, since that method only schedules when the marker is
					// null.
					waitingItem.setData("flickeringimg", null);

					// All visitor rows are disposed and rebuilt from the list. Group rows stay,
					// and their counts are recomputed below once every visitor has been placed.
					clearVisitorItems();
					for (TdVisitorInfoForm visitor : visitorList) {
						addVisitorItem(visitor);
					}
					updateMyItemCount();
					for (Integer colleagueId : colleagueItems.keySet()) {
						TreeItem colleagueItem = colleagueItems.get(colleagueId);
						refreshColleagueItem(colleagueItems.get(colleagueId));// 刷新同事子项节点
						refreshItemCount(colleagueItem.getItem(0));// 刷新同事-接待中
						refreshItemCount(colleagueItem.getItem(1));// 刷新同事-转接中
						refreshItemCount(colleagueItem.getItem(2));// 刷新同事-邀请中
					}

					refreshItemCount(waitingItem);// 刷新等待中的访客列表
					refreshItemCount(dialogingItem);// 刷新我的接待中的访客列表
					refreshItemCount(turnningItem);// 刷新我的转接中的访客列表
					refreshItemCount(invitingItem);// 刷新我的邀请中的访客列表
					refreshItemCount(readingItem);// 刷新浏览中的访客列表
					refreshItemCount(leaveItem);// 刷新已离开的访客列表

					applyBackgrounds();
				} catch (Throwable t) {
					PrintInfoUtil.print("访客对话列表 - 初始化出错！", t);
				}
			}
		});
		// Runs on the calling thread right away, while the rebuild above is still queued.
		refreshFilterTask();
	}

	/**
	 * 每个访客被绑定到所属父节点上
	 * 
	 * @param visitor
	 */
	public TreeItem addVisitorItem(TdVisitorInfoForm visitor) {
		// Returns the new row, or null when the visitor is null, lacks recId or curStatus, is
		// filtered out, or has a status its branch does not handle. Exceptions are logged, and
		// whatever row was made so far is returned.
		TreeItem item = null;
		try {
			if (visitor == null) {
				return null;
			}
			Long recId = visitor.getRecId();// 访客表id
			Integer curStatus = visitor.getCurStatus();// 当前状态
			Integer curCsId = visitor.getCurCsId();// 当前客服id
			String visitorId = visitor.getVisitorId();// 访客id
			if (recId == null || curStatus == null) {
				return null;
			}
			// 访问类型图标
			String color = getAccessLabelKey(visitor.getIsRobotReceive(), visitor.getOnceInvite(),
					visitor.getTotalVisitTime());
			String isRobot = getVisitorColor(visitorId);

			// No agent (null or 0) sends the visitor to the public groups after three checks:
			// isDialogAllowed, then the time limit for status 5 only, then group access. For
			// example, curCsId 0 and status 5 passing all three gives a reading row of itemType
			// 121.
			if (curCsId == null || curCsId == 0) {// 放在等待接入、浏览中、离开中
				boolean bool = controller.isDialogAllowed(visitor);
				// 当访客为浏览中时，对系统设置中的对话限制进行验证
				if (bool && NumberUtils.isEqualsInt(curStatus, 5)) {
					bool = controller.checkDialogTimeLimit("添加访客", visitor);
				}
				// 是否属于用户所绑定的组
				if (bool && controller.canAccessVisitor(curStatus, visitor.getGroupId())) {
					// 添加公共的访客到等待中[4]、浏览中[5]、离开[6]
					item = addPublicVisitorItem(visitor, color);
					removedRecIds.remove(visitor.getRecId());
				} else {
					item = null;
				}
			} else {
				// Own visitors are also recorded with MainCtrl.addMyDialog. Visitors of another
				// agent go under that colleague's node, and they are dropped if that colleague has
				// no node.
				if (isOwnCsId(curCsId)) {
					item = addMyVisitorItem(visitor, color);
					if (item == null || item.isDisposed())
						return null;
					// A non-empty getVisitorColor result is applied further down instead, so
					// myColor is only the fallback for own dialoging rows.
					if (KSUtil.isEmpty(isRobot) && isOwnCsId(curCsId) && NumberUtils.isEqualsInt(curStatus, 1)) {
						item.setData("color", myColor);
					}
					MainCtrl.getInstance().addMyDialog(recId);
				} else {
					// 监控同事列表-添加同事的访客
					item = addMonitoredVisitorItem(visitor, color);
					if (item == null || item.isDisposed())
						return null;
				}
			}
			if (item != null) {
				// 设置访客绑定的对象
				item.setData("obj", visitor);
				if (!KSUtil.isEmpty(isRobot)) {
					item.setData("color", isRobot);
				}
				// 我的ID
				item.setData("myId", controller.currentCustomerId());
				item.setData("recId", visitor.getRecId());
				item.setData("visitorId", visitor.getVisitorId());
				item.setData("curCsId", visitor.getCurCsId());
				item.setData("curStatus", visitor.getCurStatus());
				item.setData("isRobotStatus", visitor.getIsRobotReceive());
				item.setData("ifsearch", visitor.getIfKeyword());

				// 更新消息的数目
				if (NumberUtils.isEqualsInt(1, curStatus))
					updateItemMessageCount(item);
				else
					SWTUtil.setItemText(item, 4);
				// 设置父节点个数
				refreshItemCount(item.getParentItem());
				// 全放在map中接受
				if (visitorItems == null) {
					visitorItems = new HashMap<Long, TreeItem>();
				}
				// Put under recId, replacing any earlier entry. That is why updateVisitorPair
				// removes the old row before it adds again.
				visitorItems.put(recId, item);
				// 刷新该值
				if (NumberUtils.isEqualsLong(selectedRecId, recId)) {
					selectVisitorItem(recId, "新添加访客");
				}

			}
			return item;
		} catch (Throwable t) {
			PrintInfoUtil.print("新添加访客出错!", t);
		}
		return item;
	}

	/**
	 * 更新转接产生的访客对[新recId, 旧recId]
	 * 
	 * @param visitorIds
	 */
	public void updateVisitorPair(final Long[] visitorIds) {
		// visitorIds is [new recId, old recId]. The old row is always removed. With a non-null new
		// recId, any existing row for it is removed too, and the current form from controller is
		// added again so the row lands in the group for its present status.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					Long newRecId = visitorIds[0];
					Long oldRecId = visitorIds[1];
					// 移除用户
					removeVisitor(oldRecId, false);
					if (newRecId == null) {
						return;
					}

					removeVisitor(newRecId, false);

					// 将新的访客放到对应的分组上
					TdVisitorInfoForm visitor = controller.getVisitorForm(newRecId);
					if (visitor == null) {
						return;
					}
					TreeItem item = addVisitorItem(visitor);
					if (item == null || item.isDisposed()) {
						return;
					}
					Integer curStatus = visitor.getCurStatus();
					Integer curCsId = visitor.getCurCsId();
					// When the new row is an own dialoging visitor, an automatic greeting is sent
					// with the current selectedRecId, the new recId and the current time in
					// milliseconds.
					if (NumberUtils.isEqualsInt(curStatus, 1) && isOwnCsId(curCsId)) {
						long time = System.currentTimeMillis();
						controller.sendAutoGreeting(selectedRecId, newRecId, time);
					}
					// 有会话创建
					startGroupFlicker(waitingItem);
					if (dialogList != null) {
						dialogList.refreshView(KSVisitorList.class);
					}
				} catch (Throwable t) {
					PrintInfoUtil.print("访客对话列表 - 更新访客出错！", t);
				}
			}
		});
	}

	/**
	 * 对话列表-添加公共的访客到等待中、浏览中、离开
	 * 
	 * @param visitor
	 * @param color
	 */
	public TreeItem addPublicVisitorItem(TdVisitorInfoForm visitor, String color) {
		// Statuses other than 4, 5 and 6 create nothing and return null. Only a waiting row (4)
		// gets the background flicker, a waiting clock and a flicker on the waiting group.
		TreeItem item = null;
		try {
			Integer curStatus = visitor.getCurStatus();// 当前状态
			PrintInfoUtil.print("访客对话列表 - 添加对话列表[公共的]访客 curStatus:" + curStatus + "  removeRecIds:" + removedRecIds);
			if (curStatus == null) {
				return null;
			}
			String visitorName = KSUtil.getString(visitor.getVisitorName());
			visitorName = controller.getVisitorCustomerName(visitorName);
			switch (curStatus) {// 等待中[4]，浏览中[5]，离开[6]
			case 4:// 等待中【4】
				item = createChildItem(waitingItem, visitorName, 115, color);
				startItemFlicker(item);
				startWaitingTimer(item);
				startGroupFlicker(waitingItem);
				break;
			case 5:// 浏览中【5】
				item = createChildItem(readingItem, visitorName, 121, color);
				break;
			case 6:// 已离开【6】
				item = createChildItem(leaveItem, visitorName, 131, color);
				break;
			}
		} catch (Throwable t) {
			PrintInfoUtil.print("新添加公共的访客出错！", t);
		}
		return item;
	}

	/**
	 * 对话列表-添加自己的访客到接待中、转接中、邀请中
	 * 
	 * @param visitor
	 * @param color
	 */
	public TreeItem addMyVisitorItem(TdVisitorInfoForm visitor, String color) {
		// Handles statuses 1 to 3 and returns null for any other. Dialoging and transferring rows
		// expand "my" and their subgroup so they are visible; inviting rows do not expand
		// anything.
		TreeItem item = null;
		try {
			Long recId = visitor.getRecId();
			Integer curStatus = visitor.getCurStatus();// 当前状态
			String visitorName = KSUtil.getString(visitor.getVisitorName());
			visitorName = controller.getVisitorCustomerName(visitorName);
			PrintInfoUtil.print("访客对话列表 - 添加对话列表[我的]访客 curStatus:" + curStatus);
			if (curStatus == null) {
				return null;
			}
			switch (curStatus) {// 接待中[1]，转接中[2]，邀请中[3]
			case 1:// 接待中【1】
				item = createChildItem(dialogingItem, visitorName, 116, color);
				// Dialoging rows start with myColor in the color key; addVisitorItem replaces it
				// only when getVisitorColor returns a color.
				item.setData("color", myColor);
				updateMyItemCount();
				myItem.setExpanded(true);
				dialogingItem.setExpanded(true);
				startItemFlicker(item);
				startWaitingTimer(item);
				// 刷新消息数
				refreshItemMessageCount(recId);
				refreshItemStripes(dialogingItem);
				frameUtil.addRecentVisitor(visitor);
				break;
			case 2:// 转接中【2】
				item = createChildItem(turnningItem, visitorName, 117, color);
				myItem.setExpanded(true);
				turnningItem.setExpanded(true);
				startWaitingTimer(item);
				// Transfer and invite rows also enter the matching countdown map, and only when
				// their settings are enabled.
				startTransferTimeout(recId);
				break;
			case 3:// 邀请中【3】
				item = createChildItem(invitingItem, visitorName, 118, color);
				startWaitingTimer(item);
				startInviteTimeout(recId);
				break;
			}
		} catch (Throwable t) {
			PrintInfoUtil.print("新添加我的访客出错!", t);
		}
		return item;
	}

	/**
	 * 刷新访客节点的消息条数
	 * 
	 * @param recId
	 */

	public void refreshItemMessageCount(final Long recId) {
		// The lookup is deferred to the display thread. Called from addMyVisitorItem on that
		// thread, it runs after addVisitorItem has put the row into visitorItems, so the row is
		// found.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (recId == null)
					return;
				TreeItem item = visitorItems.get(recId);
				if (item == null)
					return;
				updateItemMessageCount(item);
			}

		});
	}

	/**
	 * 选中相对应的item
	 * 
	 * @param item
	 */
	public void selectItem(TreeItem item) {
		// Runs selectVisitorItem with a null recId, so the default message is shown for this row,
		// and then moves the tree selection onto it.
		selectedItem = item;
		selectVisitorItem(null, "设置item选中");
		setSelection(selectedItem);
	}

	/**
	 * 更新消息
	 * 
	 * @param item
	 */
	public void updateItemMessageCount(final TreeItem item) {
		if (item == null || item.isDisposed())
			return;
		Long recId = (Long) item.getData("recId");
		// The result is read as an Integer array of two counts shown as "(a/b)": counts {3, 5}
		// give "(3/5)". The row is checked again on return because it may have been disposed
		// meanwhile.
		controller.loadCustomerData(recId, new KsCommCommandImpl((Shell) this.getShell()) {
			@Override
			public void onResult(Object res) {
				try {
					Integer[] counts = (Integer[]) res;
					if (item != null && !item.isDisposed()) {
						item.setData("message", "(" + counts[0] + "/" + counts[1] + ")");
						SWTUtil.setItemText(item, 4);
					}
				} catch (Throwable t) {
					PrintInfoUtil.print("设置客服、访客发送消息数", t);
				}
			}
		});
	}

	/**
	 * 监控对话列表-启动等待的计时器
	 * 
	 * @param item
	 */
	public void startWaitingTimer(final TreeItem item) {
		// The "timing" marker is set on the display thread, which keeps one row from ever getting
		// two waiting tasks; the task starts after 500 ms and repeats every second.
		if (item == null || item.isDisposed())
			return;
		timer.purge();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					if (item == null || item.isDisposed())
						return;
					if (item.getData("timing") == null) {
						item.setData("timing", "yes");
						VisitorWaitingTask task = new VisitorWaitingTask(item);
						timer.schedule(task, 500, 1000);
					}
				} catch (Throwable t) {
					PrintInfoUtil.print("访客等待时间", new ClientException(9600, t));
				}
			}
		});
	}

	/**
	 * 监控对话列表-添加监控同事的访客到接待中、转接中、邀请中
	 * 
	 * @param visitor
	 * @param color
	 */
	public TreeItem addMonitoredVisitorItem(TdVisitorInfoForm visitor, String color) {
		// A dialoging visitor is passed to addSiteDialog before the null and colleague checks, so
		// it is recorded even when no row is created.
		TreeItem item = null;
		try {
			Integer curCsId = visitor.getCurCsId();// 当前客服id
			Integer curStatus = visitor.getCurStatus();// 当前状态
			if (NumberUtils.isEqualsInt(curStatus, 1)) {
				MainCtrl.getInstance().addSiteDialog(visitor.getRecId());
			}

			PrintInfoUtil.print("访客对话列表 - 添加对话列表[监控的]访客 curStatus:" + curStatus);
			if (curCsId == null || curStatus == null) {
				return null;
			}
			// The visitor goes under the node of the colleague whose id equals curCsId, with no
			// row when that colleague is not monitored. Subgroup indices 0, 1 and 2 are dialoging,
			// transferring and inviting.
			TreeItem colleagueItem = colleagueItems.get(curCsId);
			if (colleagueItem == null || colleagueItem.isDisposed())
				return null;
			String visitorName = KSUtil.getString(visitor.getVisitorName());
			visitorName = controller.getVisitorCustomerName(visitorName);
			switch (curStatus) {// 接待中[1]，转接中[2]，邀请中[3]
			case 1:// 接待中【1】
				item = createChildItem(colleagueItem.getItem(0), visitorName, 215, color);
				// The colleague label shows its dialoging count, so it is refreshed when a
				// dialoging row is added.
				refreshColleagueItem(colleagueItem);
				refreshItemStripes(colleagueItem.getItem(0));
				break;
			case 2:// 请求转接【2】
				item = createChildItem(colleagueItem.getItem(1), visitorName, 216, color);
				break;
			case 3:// 邀请中【3】
				item = createChildItem(colleagueItem.getItem(2), visitorName, 217, color);
				break;
			}
		} catch (Throwable t) {
			PrintInfoUtil.print("新添加监控同事的访客出错!", t);
		}
		return item;
	}

	/**
	 * 监控对话列表-更新我的访客总数
	 */
	public void updateMyItemCount() {
		// With any dialoging rows the label shows the count, otherwise the agent status text. For
		// example, two rows give "2" + base_pieces + getStatusText(6), and zero rows give the text
		// for controller.currentStatus().
		Integer status = controller.currentStatus();
		int childCount = getChildCount(dialogingItem);

		// 如果当前接待访客数 > 0,显示接待访客数，否则，显示客服状态
		if (childCount > 0) {
			myItem.setData("itemchange", true);
		} else {
			myItem.setData("itemchange", false);
		}
		myItem.setData("itemvisitors", childCount);
		myItem.setData("status", status);
		// 单独设置状态值
		String countStr = getItemCountText(myItem, status);
		myItem.setData("count", countStr);
		SWTUtil.setItemText(myItem, 3);
	}

	/**
	 * 根据类型："会话数/个"或"状态"
	 * 
	 * @param item
	 * @param status
	 * @return
	 */
	private String getItemCountText(TreeItem item, Integer status) {
		// Besides returning the text, it sets the node's image from status via getStatusImage, so
		// every label refresh also refreshes the status icon.
		if (item == null)
			return "";
		Boolean itemchange = (Boolean) item.getData("itemchange");
		String countStr = "";
		Integer itemvisitors = NumberUtils.object2Integer(item.getData("itemvisitors"));
		
		// 如果是改变了会话数 则显示会话数，若无 则显示状态
		if (KSUtil.isTrue(itemchange)) {
			if (itemvisitors != null && itemvisitors > 0) {
				countStr = itemvisitors + Messages.base_pieces + frameUtil.getStatusText(6);
			} else {
				countStr = frameUtil.getStatusText(status);
			}
		} else {
			countStr = frameUtil.getStatusText(status);
		}

		item.setImage(getStatusImage(status));
		return countStr;
	}

	/**
	 * 判断csID是否自身
	 * 
	 * @param curCsId
	 * @return
	 */
	private boolean isOwnCsId(Integer curCsId) {
		return controller.isCurrentCustomer(curCsId);
	}

	/**
	 * 设置Item显示的文本个数
	 * 
	 * @param item
	 */
	public void refreshItemCount(TreeItem item) {
		// The count is the number of direct children only: for the "my" node that is its three
		// subgroups, not the visitors under them.
		if (item == null || item.isDisposed())
			return;
		item.setData("count", KSUtil.getString(getChildCount(item)));
		SWTUtil.setItemText(item, 2);
	}

	/**
	 * 刷新同事子项节点label
	 * 
	 * @param colleagueItem
	 */
	public void refreshColleagueItem(TreeItem colleagueItem) {
		// The same derivation as updateMyItemCount, but the status comes from
		// controller.getCustomerStatus for the colleague id stored on the node.
		if (colleagueItem == null || colleagueItem.isDisposed())
			return;
		TreeItem dialogingItem = colleagueItem.getItem(0);// 该列表显示的是【接待中】
		Integer colleagueId = NumberUtils.object2Integer(colleagueItem.getData("colleagueId"));
		int visitorCount = getChildCount(dialogingItem);
		// 获取客服的状态
		Integer curStatus = controller.getCustomerStatus(colleagueId);

		if (visitorCount > 0) {
			colleagueItem.setData("itemchange", true);
		} else {
			colleagueItem.setData("itemchange", false);
		}
		colleagueItem.setData("itemvisitors", visitorCount);
		colleagueItem.setData("status", curStatus);
		String countStr = getItemCountText(colleagueItem, curStatus);
		colleagueItem.setData("count", countStr);

		SWTUtil.setItemText(colleagueItem, 3);
	}

	/**
	 * 判断初次访问、至少访问过一次、自动邀请
	 * 
	 * @param isRobot
	 * @param onceInvite
	 * @param totalVisitTime
	 * @return
	 */
	private String getAccessLabelKey(Boolean isRobot, Boolean onceInvite, Integer totalVisitTime) {
		// Checked in priority order: robot reception, then an earlier invite, then more than one
		// visit, then first visit. For example, robot false, invite false and three visits give
		// the repeat-visit image key.
		boolean isRobotInt = KSUtil.isTrue(isRobot);
		boolean onceInviteInt = KSUtil.isTrue(onceInvite);
		int visitCountInt = KSUtil.getInt(totalVisitTime);
		String key;
		if (isRobotInt) {
			key = R.DL_OLD_ACCESSROBOT;
		} else if (onceInviteInt) {
			key = R.DL_OLD_ACCESSINVICE;
		} else if (visitCountInt > 1) {
			key = R.DL_OLD_ACCESSREPEAT;
		} else {
			key = R.DL_OLD_ACCESSFIRST;
		}
		return key;
	}

	/**
	 * 刷新节点下子项的条纹背景色(跳过选中背景色的子项)
	 * 
	 * @param item
	 */
	public void refreshItemStripes(TreeItem item) {
		// z only advances for rows that get a stripe, so rows painted in the selection color are
		// skipped without breaking the pattern: rows A, B (selection color), C give A odd, B
		// untouched, C even.
		if (item == null || item.isDisposed())
			return;
		TreeItem[] items = item.getItems();
		int z = 1;
		for (TreeItem child : items) {
			Color background = child.getBackground();
			if (child != null && !child.isDisposed() && !background.equals(getSelectionBgColor())) {
				if ((z % 2) == 0) {
					child.setBackground(evenStripeColor);
				} else {
					child.setBackground(oddStripeColor);
				}
				z = z + 1;
			}
		}
	}

	/**
	 * 根据访客所接待客服判断颜色
	 * 
	 * @param visitorId
	 */
	public String getVisitorColor(String visitorId) {

		// controller.getRecIdByVisitorId returns an Integer here: 1 maps to myColor and 2 to
		// companyColor, and any other value, null included, gives null.
		Integer status = controller.getRecIdByVisitorId(visitorId);
		if (NumberUtils.isEqualsInt(status, 1)) {// 自己
			return myColor;
		} else if (NumberUtils.isEqualsInt(status, 2)) {// 公司同事
			return companyColor;
		}
		return null;
	}

	/**
	 * 获取子节点的个数
	 * 
	 * @return
	 */
	private int getChildCount(TreeItem item) {
		if (item == null || item.isDisposed())
			return 0;
		return item.getItems().length;
	}

	/**
	 * 清空访客列表
	 */
	private void clearVisitorItems() {
		// Disposes every row still alive, then empties the map so no stale recId is left pointing
		// at a disposed row.
		if (visitorItems == null)
			return;
		for (Long recId : visitorItems.keySet()) {
			TreeItem treeItem = visitorItems.get(recId);
			if (treeItem != null && !treeItem.isDisposed()) {
				treeItem.dispose();
			}
		}
		visitorItems.clear();
	}

	/**
	 * 闪动单条item的背景色
	 * 
	 * @param item
	 */
	public void startItemFlicker(TreeItem item) {
		// 开始闪动
		startFlickerBg(item, false);
	}

	/**
	 * 闪动item的背景色
	 * 
	 * @param item
	 * @param b 是否同时标记图片闪动
	 */
	public void startFlickerBg(final TreeItem item, final boolean b) {
		// The background flicker is skipped for the currently selected visitor. The
		// "flickeringcolor" marker keeps one row from getting two tasks, and b also sets the image
		// marker that hasFlickeringChild and hasFlickeringVisitors read.
		timer.purge();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					if (item == null || item.isDisposed())
						return;
					if (NumberUtils.isEqualsLong(selectedRecId, getItemRecId(item)))
						return;
					PrintInfoUtil.print("闪动访客树项背景色 item:" + item + "  b:" + b);
					// 设置图片需要闪动的标示
					if (b)
						item.setData("flickeringimg", "yes");
					if (item.getData("flickeringcolor") == null) {
						item.setData("flickeringcolor", "yes");
						// 闪动颜色
						FlickingDialogItemBgColorTask task = new FlickingDialogItemBgColorTask(item);
						// 10毫秒后启动，每400毫秒执行一次
						timer.schedule(task, 10, 400);
					}
				} catch (Throwable t) {
					PrintInfoUtil.print("闪动某树项背景色", new ClientException(9600, t));
				}
			}
		});
	}

	/**
	 * 闪动分组项的文字
	 * 
	 * @param item
	 */
	public void startGroupFlicker(final TreeItem item) {
		// An expanded group clears its marker. A collapsed group schedules a text-flicker task
		// only when some descendant needs attention and no marker is set yet; a null or disposed
		// item is ignored.
		timer.purge();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					if (item == null || item.isDisposed())
						return;
					
					if (item.getExpanded()) {
						item.setData("flickeringimg", null);
					} else {
						if (hasFlickeringChild(item)// 判断子项是否需要闪动
								&& item.getData("flickeringimg") == null) {
							item.setData("flickeringimg", "yes");
							FlickingGroupItemTextColorTask task = new FlickingGroupItemTextColorTask(item);
							timer.schedule(task, 10, 400);
						}
					}
				} catch (Throwable t) {
					PrintInfoUtil.print("闪动分组列表树项text前景色", new ClientException(9600, t));
				}
			}
		});

	}

	/**
	 * 记录选中的访客值
	 * 
	 * @param recId
	 * @param lCause
	 */
	public void selectVisitorItem(Long recId, String lCause) {
		// Records the selection and updates the message panel. With no live selectedItem it looks
		// up the row of selectedRecId, using the tree selection instead when that row is gone or
		// its parent is collapsed and not waiting, dialoging or transferring; with neither
		// available the main panel is cleared.
		MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		if (selectedItem == null || selectedItem.isDisposed()) {
			TreeItem item = null;
			Integer value = null;
			if (selectedRecId == null) {
				item = getFirstSelectedItem();
			} else {
				item = visitorItems.get(selectedRecId);
				if (item == null || item.isDisposed()) {
					item = getFirstSelectedItem();
				} else {
					TreeItem parentItem = item.getParentItem();
					Integer parent = NumberUtils.object2Integer(parentItem.getData("itemType"));
					if (!NumberUtils.isEqualsInt(parent, 111)// 等待中
							&& !NumberUtils.isEqualsInt(parent, 112)// 接待中
							&& !NumberUtils.isEqualsInt(parent, 113)// 转接中
							&& !parentItem.getExpanded()) {// 父节点未展开时，改用当前选中项
						item = getFirstSelectedItem();
					}
				}
			}

			if (item == null || item.isDisposed()) {
				// 没有可选中的节点时清空主面板
				messageCtrl.clearMainPanelData(Composite.class, "旧版鼠标跟随");
				return;
			}
			selectedItem = item;
			setSelection(selectedItem);
		}
		// Captured before selectedRecId is overwritten, so loadCurrentDraft gets the recId of the
		// row selected before.
		Long lastSelectedId = selectedRecId;
		selectedRecId = (Long) selectedItem.getData("recId");
		Integer curStatus = NumberUtils.object2Integer(selectedItem.getData("curStatus"));
		// The default message is shown when the caller passes no recId, when the selected row has
		// none, or when the two match. Only a different, non-null recId skips it.
		if (selectedRecId == null || recId == null || NumberUtils.isEqualsLong(recId, selectedRecId)) {
			// 展示默认消息
			messageCtrl.showVisitorDefault(selectedRecId, 1);
		}
		messageCtrl.updateWritingState(curStatus);
		// 去加载对应的草稿信息
		messageCtrl.loadCurrentDraft(lastSelectedId);

		if (selectedRecId != null) {
			// Selecting a row stops its flicker: both markers are cleared, which also lets later
			// flickers on this row start again.
			selectedItem.setData("flickeringimg", null);
			selectedItem.setData("flickeringcolor", null);
			// 去选中item的背景色
			Object objColor = selectedItem.getData("color");
			if (objColor instanceof Color) {
				Color color = (Color) objColor;
				selectedItem.setBackground(color);
			} else {
				selectedItem.setBackground(null);
				// 当且仅当在已经选中接待中的访客时候才考虑设置交替色
				if (NumberUtils.isEqualsInt(curStatus, 1)) {
					refreshBackgrounds();// 对话列表背景处理
				}

			}
		}
		// 获取类型
		Integer itemType = NumberUtils.object2Integer(selectedItem.getData("itemType"));
		if (NumberUtils.isEqualsInt(itemType, 110) || NumberUtils.isEqualsInt(itemType, 210)) {
			if (selectedItem.getExpanded()) {
				for (TreeItem child : selectedItem.getItems()) {
					if ((child != null) && !child.isDisposed()) {
						startGroupFlicker(child);
						child.setExpanded(true);
					}
				}
			}
		}
		startGroupFlicker(selectedItem);
	}

	/**
	 * 在我的接待中列表内选择上一个/下一个
	 * 
	 * @param from 按键码
	 */
	public void resetSelectionState(int from) {
		// Works only when an own dialoging row is selected. Up or Down moves within the dialoging
		// subgroup: at index 0 Up gives -1 and nothing happens, and at the last of three rows Down
		// gives 3, which is not below 3. Any other code leaves index 0 and selects the first row.
		if (selectedItem == null || selectedItem.isDisposed()) {
			return;
		}
		// 获取状态
		Integer status = NumberUtils.object2Integer(selectedItem.getData("curStatus"));
		// 客服ID
		Integer customId = NumberUtils.object2Integer(selectedItem.getData("curCsId"));
		if (!NumberUtils.isEqualsInt(status, 1) || !isOwnCsId(customId)) {
			return;
		}
		int index = 0;
		if (from == SWT.ARROW_UP) {
			index = dialogingItem.indexOf(selectedItem) - 1;
			PrintInfoUtil.print("---------上一个-------------index:" + index);
		} else if (from == SWT.ARROW_DOWN) {
			index = dialogingItem.indexOf(selectedItem) + 1;
			PrintInfoUtil.print("---------下一个-------------index:" + index);
		}
		if (index != -1 && index < dialogingItem.getItemCount()) {
			selectItem(dialogingItem.getItem(index));
		}
	}

	/**
	 * 判断子项是否需要闪动或显示为选中背景色
	 * 
	 * @param item
	 * @return
	 */
	public boolean hasFlickeringChild(TreeItem item) {
		// Depth-first search. A child counts when it has flickeringimg set, or when its background
		// is null or equal to the selection color; otherwise its own children are searched.
		boolean b = false;
		TreeItem[] items = item.getItems();
		if (items == null || items.length <= 0)
			return b;
		for (TreeItem child : items) {
			if (!child.isDisposed()) {
				b = child.getData("flickeringimg") != null;
				Color background = child.getBackground();
				if (!b && (background == null || background.equals(getSelectionBgColor()))) {
					b = true;
				}
			}
			if (b)
				return b;
			b = hasFlickeringChild(child);
			if (b) {
				return b;
			}
		}
		return b;
	}

	/**
	 * 判断是否有子项需要闪动
	 * 
	 * @return
	 */
	public boolean hasFlickeringItems() {
		// Runs hasFlickeringChild on each root node and stops at the first hit; an empty tree
		// gives false.
		boolean b = false;
		TreeItem[] items = getItems();
		if (items == null || items.length <= 0)
			return b;
		for (TreeItem item : items) {
			b = hasFlickeringChild(item);
			if (b)
				return b;
		}
		return b;
	}

	/**
	 * 判断访客是否需要闪动
	 * 
	 * @return
	 */
	public boolean hasFlickeringVisitors() {
		// Checks only the image marker on live rows in visitorItems and returns true at the first
		// one set.
		boolean b = false;
		for (Long recId : visitorItems.keySet()) {
			TreeItem item = visitorItems.get(recId);
			if (item.isDisposed())
				continue;
			b = item.getData("flickeringimg") != null;
			if (b)
				return true;
		}
		return b;
	}

	/**
	 * 对话列表-刷新条纹背景颜色[偶数/奇数]
	 */
	public void refreshBackgrounds() {

		// 获取对话列表的条纹背景色
		loadStripeColors();

		/***************** 监控对话列表-我的访客 ********************/
		refreshItemStripes(dialogingItem);

		/***************** 监控对话列表-同事的访客 ********************/
		for (Integer colleagueId : colleagueItems.keySet()) {
			TreeItem colleagueItem = colleagueItems.get(colleagueId);
			if (colleagueItem == null || colleagueItem.isDisposed())
				continue;
			if (colleagueItem.getItemCount() > 0) {
				refreshItemStripes(colleagueItem.getItem(0));// 同事+接待中的
			}

		}
	}

	/**
	 * 设置分组树节点的背景色
	 */
	public void applyBackgrounds() {
		// With the a_dcc_e setting on, the two hex strings become colors and an empty string
		// leaves that color null, which gives SWT's default background; otherwise skin colors are
		// used. Root and colleague nodes get the first color, subgroups the second.
		Color itemUpBg = null;
		Color itemDownBg = null;
		if (myDao.getBooleanConfigValue("a_dcc_e")) {
			String itemUp = KSUtil.getString(myDao.getStringConfigValue("a_dcc_b"));
			if (!KSUtil.isEmpty(itemUp)) {
				itemUpBg = swtResources.getColor(SWTResourceManager.value16ToRgb(itemUp));
			}
			String itemDown = KSUtil.getString(myDao.getStringConfigValue("a_dcc_sb"));
			if (!KSUtil.isEmpty(itemDown)) {
				itemDownBg = swtResources.getColor(SWTResourceManager.value16ToRgb(itemDown));
			}
		} else {
			itemUpBg = swtResources.getSkinColor(SKINR.dvlisColor_adccb);
			itemDownBg = swtResources.getSkinColor(SKINR.dvlisColor_adcsub);
		}
		waitingItem.setBackground(itemUpBg);
		myItem.setBackground(itemUpBg);
		dialogingItem.setBackground(itemDownBg);
		turnningItem.setBackground(itemDownBg);
		invitingItem.setBackground(itemDownBg);
		readingItem.setBackground(itemUpBg);
		leaveItem.setBackground(itemUpBg);
		// 监控对话列表
		for (Map.Entry<Integer, TreeItem> entry : colleagueItems.entrySet()) {
			TreeItem item = entry.getValue();
			if (item == null || item.isDisposed()) {
				continue;
			}
			item.setBackground(itemUpBg);
			TreeItem[] childItems = item.getItems();
			if (childItems != null && childItems.length > 0) {
				for (TreeItem childItem : childItems) {
					childItem.setBackground(itemDownBg);
				}
			}
		}
	}

	/**
	 * 获取树当前选中的第一项
	 * 
	 * @return
	 */
	private TreeItem getFirstSelectedItem() {
		// Only the first selected row is used; with no selection the result is null.
		TreeItem[] selection = getSelection();
		if (selection == null || selection.length == 0) {
			return null;
		}
		return selection[0];

	}

	/**
	 * 获取RecID依据item
	 * 
	 * @param item
	 * @return
	 */
	private Long getItemRecId(TreeItem item) {
		// Group rows have no recId, so they give null just like a null or disposed row.
		if (item == null || item.isDisposed())
			return null;
		return (Long) item.getData("recId");
	}

	/**
	 * 添加转接中的访客超时任务
	 * 
	 * @param recId
	 */
	public void startTransferTimeout(Long recId) {
		// With the a_sw_e setting on and a positive a_sw_v, the recId starts at that many seconds.
		// The task is created only on the first call and serves every recId added later. Each tick
		// goes from the Timer thread to an Eclipse Job and then to the display thread, where
		// widgets and controller data are used.
		timer.purge();
		if (recId == null) {
			return;
		}
		boolean isOpen = myDao.getBooleanConfigValue("a_sw_e");// 是否打开
		int second = myDao.getIntConfigValue("a_sw_v");// 获得的值
		PrintInfoUtil.print("系统设置 - 添加转接中的访客超时任务 isOpen:" + isOpen + "  second:" + second);
		// 设置最大等待时间以便去移除列表
		if (isOpen && second > 0) {
			turnTimeouts.put(recId, second);
			if (turnTimeoutTask == null) {
				turnTimeoutTask = new TimerTask() {
					public void run() {
						try {
							new Job("addMyTurnningVisitorToWaitingTask") {
								@Override
								protected IStatus run(IProgressMonitor monitor) {
									try {
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												decrementTurnTimers();
											}
										});
									} catch (Throwable e) {
										PrintInfoUtil.print(e);
									}
									return Status.OK_STATUS;
								}
							}.schedule();
						} catch (Throwable e) {
							PrintInfoUtil.print(e);
						}

					}

					final void decrementTurnTimers() {
						// With 30 seconds set: the first tick, right away, leaves 29, and the 31st
						// tick reaches -1 and moves the visitor back to waiting. Visitors whose
						// form, status or agent is missing are dropped from the map.
						for (Map.Entry<Long, Integer> entry : turnTimeouts.entrySet()) {
							Long recId = entry.getKey();
							Integer seconds = entry.getValue();
							seconds = seconds - 1;
							turnTimeouts.put(recId, seconds);
							TdVisitorInfoForm visitor = controller.getVisitorForm(recId);
							PrintInfoUtil.printTask("转接超时访客信息  recId:" + recId + "  curStatus:"
									+ (visitor == null ? null : visitor.getCurStatus()) + "  seconds:" + seconds);
							if (visitor == null || visitor.getCurStatus() == null || visitor.getCurCsId() == null) {
								turnTimeouts.remove(recId);
								continue;
							}
							// A recId that is no longer transferring, or not the current agent's,
							// stays in the map and keeps counting down without any action.
							if (visitor.getCurStatus().intValue() != 2 || !isOwnCsId(visitor.getCurCsId())) {
								continue;
							}
							try {
								// 转接超时后改为等待中
								if (seconds <= -1) {
									SocketCtrl.getInstance().changeTransferToWaiting(recId);
									turnTimeouts.remove(recId);
								}
							} catch (Exception e) {
								PrintInfoUtil.print("自动将【转接中】的访客更改为【等待中】", e);
							}
						}
					}
				};
				// Starts immediately and repeats every second; recIds added later get their first
				// decrement at the next tick.
				timer.schedule(turnTimeoutTask, new Date(), 1000);
			}
		}
	}

	/**
	 * 添加邀请中的访客超时任务
	 * 
	 * @param recId
	 */
	public void startInviteTimeout(Long recId) {
		// Same counting scheme as startTransferTimeout, using the a_iot_e and a_iot_v settings;
		// the task is also built only once.
		timer.purge();
		if (recId == null) {
			return;
		}
		boolean isOpen = myDao.getBooleanConfigValue("a_iot_e");
		int second = myDao.getIntConfigValue("a_iot_v");
		PrintInfoUtil.print("系统设置 - 添加邀请中的访客超时任务 isOpen:" + isOpen + "  second:" + second);
		if (isOpen && second > 0) {
			inviteTimeouts.put(recId, second);
			if (inviteTimeoutTask == null) {
				inviteTimeoutTask = new TimerTask() {
					public void run() {
						try {
							new Job("addMyInvitingVisitorToLeaveTask") {

								@Override
								protected IStatus run(IProgressMonitor monitor) {
									try {
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												decrementInviteTimers();
											}
										});
									} catch (Throwable e) {
										PrintInfoUtil.print(e);
									}
									return Status.OK_STATUS;
								}
							}.schedule();
						} catch (Throwable e) {
							PrintInfoUtil.print(e);
						}
					}

					final void decrementInviteTimers() {
						try {
							for (Map.Entry<Long, Integer> entry : inviteTimeouts.entrySet()) {
								Long recId = entry.getKey();
								Integer seconds = entry.getValue();
								seconds = seconds - 1;
								inviteTimeouts.put(recId, seconds);
								TdVisitorInfoForm visitor = controller.getVisitorForm(recId);
								PrintInfoUtil.printTask("邀请超时访客信息  recId:" + recId + "  curStatus:"
										+ (visitor == null ? null : visitor.getCurStatus()) + "  seconds:" + seconds);
								if (visitor == null || visitor.getCurStatus() == null || visitor.getCurCsId() == null) {
									inviteTimeouts.remove(recId);
									continue;
								}
								// 当前状态为邀请中
								if (visitor.getCurStatus() == 3) {
									// 通过客服id来取消会话或改变状态
									if (isOwnCsId(visitor.getCurCsId())) {
										try {
											if (seconds <= -1 && MainClient.getInstance().getState() == 2) {
												SocketCtrl.getInstance().changeInviteToLeave(recId);
												inviteTimeouts.remove(recId);
											}
										} catch (Exception e) {
											PrintInfoUtil.print("自动将【邀请中】的访客更改为【等待中】", e);
										}
									}

								} else {
									inviteTimeouts.remove(recId);
								}
							}
						} catch (Throwable e) {
							PrintInfoUtil.print(e);
						}

					}
				};
				timer.schedule(inviteTimeoutTask, new Date(), 1000);
			}
		}
	}

	/**
	 * A null status is treated as 4. Statuses outside 1 to 4 return a null image, which removes
	 * the node's icon.
	 */
	protected final Image getStatusImage(Integer curStatus) {
		if (curStatus == null) {
			curStatus = 4;
		}
		Image img = null;
		switch (curStatus) {
		case 1:// 在线
			img = ResourceInterface.swtResources.getImage(R.status_dlOnline);
			break;
		case 2:// 忙碌
			img = ResourceInterface.swtResources.getImage(R.status_dlBusy);
			break;
		case 3:// 离开
			img = ResourceInterface.swtResources.getImage(R.status_dlLeave);
			break;
		case 4:// 离线
			img = ResourceInterface.swtResources.getImage(R.status_dlOffline);
			break;
		}
		return img;
	}

	/**
	 * 加载对话列表条纹背景色，未启用自定义时使用皮肤颜色
	 */
	public void loadStripeColors() {
		// With custom stripes enabled, an empty setting falls back to white for that stripe;
		// otherwise both colors come from the skin.
		if (myDao.getBooleanConfigValue("a_dl_vb_e")) {
			final String evenBgc = myDao.getStringConfigValue("a_dl_vb_d");
			final String oddBgc = myDao.getStringConfigValue("a_dl_vb_s");
			if (KSUtil.isEmpty(evenBgc)) {
				evenStripeColor = swtResources.getColor(R.color_white);
			} else {
				evenStripeColor = swtResources.getColor(SWTResourceManager.value16ToRgb(evenBgc));
			}
			if (KSUtil.isEmpty(oddBgc)) {
				oddStripeColor = swtResources.getColor(R.color_white);
			} else {
				oddStripeColor = swtResources.getColor(SWTResourceManager.value16ToRgb(oddBgc));
			}
		} else {
			evenStripeColor = swtResources.getSkinColor(SKINR.dvlisColor_adlvbs);
			oddStripeColor = swtResources.getSkinColor(SKINR.dvlisColor_adlvbd);
		}
	}

	/**
	 * myColor is kept as a color string, not an SWT Color; rows store it in their color key as-is.
	 */
	private void loadMyColor() {
		if (myDao.getBooleanConfigValue("a_dsn_my_e")) {
			myColor = myDao.getStringConfigValue("a_dsn_my");
		} else {
			myColor = swtResources.getColorValue(SKINR.dvlisColor_adsnmy);
		}
	}

	private void loadCompanyColor() {
		if (myDao.getBooleanConfigValue("a_dsn_co_e")) {
			companyColor = myDao.getStringConfigValue("a_dsn_co");
		} else {
			companyColor = swtResources.getColorValue(SKINR.dvlisColor_adsnco);
		}
	}

	/**
	 * 清除已离开超过指定分钟数的访客
	 * 
	 * @param second 分钟数
	 */
	public void clearLeftVisitors(final int second) {
		// Despite its name, second is a number of minutes: with 5, a visitor who left 400 seconds
		// ago is removed (400 >= 300). A missing leave time also removes the row, and a visitor
		// with no form is kept. Removed visitors are also deleted from the memory service.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					TreeItem[] childItems = leaveItem.getItems();
					if (childItems == null || childItems.length < 1)
						return;
					List<TreeItem> removeitems = new ArrayList<TreeItem>();
					Date now = new Date();
					LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
					for (TreeItem item : childItems) {
						Long recId = (Long) item.getData("recId");
						TdVisitorInfoForm visitor = controller.getVisitorForm(recId);
						if (visitor != null) {
							Date leaveTime = visitor.getLeaveTime();
							long diff = 0;
							if (leaveTime == null || //
									(diff = ((now.getTime() - leaveTime.getTime()) / 1000)) >= second * 60) {
								if (recId != null) {
									removeitems.add(item);
									memoryService.removeVisitor(recId);
								}
							}
							PrintInfoUtil.printTask("删除离开的访客 recId:" + recId + " 当前时间:" + now + " 离开时间:" + leaveTime + " 差值："
									+ diff + " 设置值：" + second * 60);
						}
					}
					boolean isSelected = false;
					// Disposal happens after the scan, and if the selected visitor was among the
					// removed rows, selectVisitorItem picks a replacement.
					for (TreeItem item : removeitems) {
						if (NumberUtils.isEqualsLong(selectedRecId, getItemRecId(item))) {
							isSelected = true;
						}
						item.dispose();
					}
					if (isSelected) {
						selectVisitorItem(null, "清空已离开的访客");
					}
					refreshItemCount(leaveItem);
				} catch (Exception e) {
					PrintInfoUtil.print("清空已离开X分钟的访客", e);
				}
			}
		});
	}

	/**
	 * 移除访客信息
	 * 
	 * @param recId
	 * @param isSave
	 */
	public void removeVisitor(Long recId, boolean isSave) {
		// The recId goes into removedRecIds before the lookup, so it is recorded even when no row
		// exists.
		PrintInfoUtil.print("移除访客 recId:" + recId + "  isSave:" + isSave);
		// 保存被【对话列表-筛选时间】移除的访客recId
		if (isSave) {
			removedRecIds.add(recId);
			PrintInfoUtil.print("移除访客 recId:" + recId + "  removeRecIds:" + removedRecIds);
		}
		try {
			TreeItem item = visitorItems.get(recId);
			if (item == null || item.isDisposed()) {
				return;
			}
			// The parent and the row's ids are read before dispose, because the row's data cannot
			// be read afterwards. The visitorItems entry is kept and points at the disposed row.
			TreeItem parent = item.getParentItem();
			Integer curStatus = NumberUtils.object2Integer(item.getData("curStatus"));
			Integer curCsId = NumberUtils.object2Integer(item.getData("curCsId"));
			// 移除颜色
			item.setBackground(null);
			if (!hasFlickeringChild(parent)) {
				parent.setData("flickeringimg", null);
			}
			item.dispose();
			// Removing a dialoging row updates the owner's label and re-stripes the remaining
			// rows; own and colleague rows use different parents.
			if (NumberUtils.isEqualsInt(curStatus, 1)) {// 移除接待中的访客时刷新条纹
				if (isOwnCsId(curCsId)) {
					updateMyItemCount();
					refreshItemStripes(dialogingItem);
				} else {
					refreshColleagueItem(colleagueItems.get(curCsId));
					refreshItemStripes(parent);
				}
			}
			refreshItemCount(parent);
		} catch (Throwable t) {
			PrintInfoUtil.print("访客对话列表 - 移除访客", t);
		}
	}

	/**
	 * 更新访客名字
	 * 
	 * @param recId
	 * @param visitorName
	 */
	public void updateVisitorName(Long recId, final String visitorName) {
		// The map lookup happens on the calling thread and only the text change is deferred; the
		// row is not checked again inside the runnable.
		try {
			if (recId == null)
				return;
			final TreeItem item = visitorItems.get(recId);
			if (item == null || item.isDisposed()) {
				return;
			}
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// 设置列表显示文本的值
					item.setData("text", visitorName);
					SWTUtil.setItemText(item, 4);
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print("修改访客名称出错！", e);
		}
	}

	/**
	 * 刷新机器人接待
	 * 
	 * @param recId
	 */
	public void refreshRobotIcon(Long recId) {
		// The form is read from controller before the switch to the display thread. isRobotStatus
		// becomes "yes" or null, and the row image is recomputed with the same priority as
		// getAccessLabelKey.
		final TreeItem treeItem = getItemById(recId);
		if (treeItem == null || treeItem.isDisposed())
			return;
		final TdVisitorInfoForm form = controller.getVisitorForm(recId);
		if (form == null) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (treeItem.isDisposed()) {
					return;
				}
				// 是否为机器人接待
				Boolean isRobot = form.getIsRobotReceive();
				if (isRobot != null && isRobot) {
					treeItem.setData("isRobotStatus", "yes");
				} else {
					treeItem.setData("isRobotStatus", null);
				}
				// 是否邀请过
				Boolean isOnceInvite = form.getOnceInvite();
				// 访问次数
				Integer visitCount = form.getTotalVisitTime();
				String index = getAccessLabelKey(isRobot, isOnceInvite, visitCount);
				// 选中图标的输出
				treeItem.setImage(swtResources.getImage(index));
			}

		});
	}

	/**
	 * 刷新所有同事的状态
	 */
	public void refreshAllColleagueStatus() {
		// changeColleagueStatus only puts values for keys already in the map, which does not
		// structurally change the HashMap, so iterating its keySet here does not fail.
		if (colleagueItems != null && colleagueItems.size() > 0) {
			for (Integer colleagueId : colleagueItems.keySet()) {
				changeColleagueStatus(colleagueId);
			}
		}
	}

	/**
	 * 监控对话框列表-改变同事状态
	 * 
	 * @param colleagueId
	 */
	public void changeColleagueStatus(Integer colleagueId) {
		// Does nothing when the status is unchanged. Otherwise the node is copied to the position
		// for the new status, the map is pointed at the copy, and the old node is disposed last
		// because the copy reads from it.
		try {
			// 同事状态
			Integer status = controller.getCustomerStatus(colleagueId);
			TreeItem item = colleagueItems.get(colleagueId);
			if (item == null || item.isDisposed()) {
				return;
			}
			String text = (String) item.getData("text");
			Integer curStatus = NumberUtils.object2Integer(item.getData("status"));
			if (curStatus.equals(status)) {
				return;
			}
			int index = getNewItemIndex(this, status);// this对象
			// 是否改变了会话数
			Boolean itemchange = (Boolean) item.getData("itemchange");
			Integer itemvisitors = NumberUtils.object2Integer(item.getData("itemvisitors"));
			// 将item的原节点的数据拷贝到新节点
			TreeItem newItem = copyItemTree(item, text, index);
			// 210 marks a rebuilt colleague node; the expand, collapse, selection and
			// selectVisitorItem handlers treat it like 110.
			newItem.setData("itemType", 210);
			newItem.setData("status", status);
			newItem.setData("colleagueId", colleagueId);
			newItem.setData("itemchange", itemchange);
			newItem.setData("itemvisitors", itemvisitors);
			colleagueItems.put(colleagueId, newItem);
			// 添加条纹
			refreshItemStripes(newItem.getItem(0));
			refreshColleagueItem(newItem);
			item.dispose();
		} catch (Exception e) {
			PrintInfoUtil.print("监控对话列表-改变同事状态", e);
		}
	}

	/**
	 * 根据同事状态获取节点添加到tree上的位置
	 * 
	 * @param tree
	 * @param cur
	 * @return
	 */
	private int getNewItemIndex(Tree tree, Integer cur) {
		// Counts root nodes by their status data; only the "my" node and colleague nodes carry
		// one. Starting one lower for the agent's own status offsets the "my" node. Own status 1,
		// with "my" (1), A (1), B (2) and C (3): counts 1, 1, 1, so status 2 gives index 1 + 2 =
		// 3.
		int index = 0;
		// 根据各节点状态计算新节点的下标
		try {
			Integer oldStatus = controller.currentStatus();
			TreeItem[] items = tree.getItems();
			int onlineCount = 0;
			int leaveCount = 0;
			int offlineCount = 0;
			// 扣除当前客服自身的状态
			switch (oldStatus) {
			case 1:
				onlineCount--;
				break;
			case 2:
				leaveCount--;
				break;
			case 3:
				offlineCount--;
				break;
			}
			for (TreeItem item : items) {
				Integer status = NumberUtils.object2Integer(item.getData("status"));
				if (status == null) {
					continue;
				}
				switch (status) {
				case 1:
					onlineCount = onlineCount + 1;
					break;
				case 2:
					leaveCount = leaveCount + 1;
					break;
				case 3:
					offlineCount = offlineCount + 1;
					break;
				}
			}
			switch (cur) {
			case 1:
				index = 0;
				break;
			case 2:
				index = onlineCount;
				break;
			case 3:
				index = onlineCount + leaveCount;
				break;
			default:
				index = onlineCount + leaveCount + offlineCount;
				break;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("获取该树项下，新的树项index出错", e);
		}
		// The +2 skips the waiting and "my" nodes. On an exception the index stays 0, so the node
		// goes right after them at 2.
		return index + 2;
	}

	/**
	 * 复制同事节点及其子项到新的位置
	 * 
	 * @param oldParent
	 * @param colleagueName
	 * @param curStatus 新节点的位置
	 */
	public TreeItem copyItemTree(TreeItem oldParent, String colleagueName, Integer curStatus) {
		// The curStatus parameter is the insert position from getNewItemIndex. Two levels are
		// copied, subgroups and visitor rows, and visitorItems is pointed at the copies. Keys such
		// as obj, myId, timing and the flicker markers are not carried over, and the new node gets
		// its image when refreshColleagueItem runs.
		TreeItem newParent = null;
		boolean isexpand = oldParent.getExpanded();// 展开闭合的状态
		newParent = new TreeItem(this, 0, curStatus);// 行号
		newParent.setData("text", colleagueName);
		TreeItem[] itmes = oldParent.getItems();
		for (TreeItem oldItem : itmes) {
			TreeItem newItem = new TreeItem(newParent, 0);
			Integer colleagueId = NumberUtils.object2Integer(oldItem.getData("colleagueId"));
			Integer itemType = NumberUtils.object2Integer(oldItem.getData("itemType"));
			boolean isexpands = oldItem.getExpanded();
			newItem.setText(oldItem.getText().trim());
			newItem.setImage(oldItem.getImage());
			newItem.setData("colleagueId", colleagueId);
			newItem.setData("itemType", itemType);
			newItem.setData("text", oldItem.getData("text"));
			newItem.setData("isexpand", isexpands);
			TreeItem[] nodes = oldItem.getItems();
			for (TreeItem child : nodes) {
				TreeItem childnewItem = new TreeItem(newItem, 0);
				Long recId = (Long) child.getData("recId");
				childnewItem.setImage(child.getImage());
				childnewItem.setText(child.getText().trim());

				childnewItem.setData("isRobotStatus", child.getData("isRobotStatus"));
				childnewItem.setData("text", child.getData("text"));
				childnewItem.setData("visitorId", child.getData("visitorId"));
				childnewItem.setData("recId", recId);
				childnewItem.setData("curCsId", child.getData("curCsId"));
				childnewItem.setData("curStatus", child.getData("curStatus"));
				childnewItem.setData("itemType", child.getData("itemType"));
				childnewItem.setData("time", child.getData("time"));
				childnewItem.setData("color", child.getData("color"));
				childnewItem.setData("ifsearch", child.getData("ifsearch"));
				childnewItem.setData("message", child.getData("message"));
				childnewItem.setData("waittext", child.getData("waittext"));
				visitorItems.put((Long) child.getData("recId"), childnewItem);
				SWTUtil.setItemText(childnewItem, 4);
			}
			newItem.setExpanded(isexpands);
		}
		newParent.setExpanded(isexpand);
		return newParent;
	}

	/**
	 * 根据recId选中item
	 * 
	 * @param recId
	 */
	public void selectItemById(Long recId) {
		// Same as selectItem but found by recId; nothing happens if the row is missing or
		// disposed.
		TreeItem item = visitorItems.get(recId);
		if (item == null || item.isDisposed()) {
			return;
		}
		selectedItem = item;
		selectVisitorItem(null, "设置item选中");
		setSelection(selectedItem);
	}

	/**
	 * 设置访客的搜索标志
	 * 
	 * @param recId
	 * @param flag
	 */
	public void setSearchFlag(Long recId, final Boolean flag) {
		// The row is checked before deferring and again inside the runnable, since it may be
		// disposed in between.
		final TreeItem item = visitorItems.get(recId);
		if (item == null || item.isDisposed()) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (item == null || item.isDisposed()) {
					return;
				}
				item.setData("ifsearch", flag);
				SWTUtil.setItemText(item, 4);
			}
		});
	}

	/**
	 * 对收到的消息暂时作出闪动处理
	 * 
	 * @param recId
	 */

	public void flickerItemAndParents(final Long recId) {
		// Flickers the row with the image marker set, then its parent and grandparent groups. For
		// a public row the grandparent is null, which startGroupFlicker ignores.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				TreeItem item = visitorItems.get(recId);
				if (item == null || item.isDisposed()) {
					return;
				}
				startFlickerBg(item, true);
				TreeItem parentItem = item.getParentItem();
				startGroupFlicker(parentItem);
				startGroupFlicker(parentItem.getParentItem());
			}
		});
	}

	/**
	 * 重新刷新一次整个页面 适用于皮肤配置发生变化，或自定义状态发生变化
	 */
	public void refreshAllView() {
		// Queued on the display thread. The map from memoryService.getVisitorCounts recolors rows
		// by recId through applyVisitorColors.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// 设置条纹
				refreshBackgrounds();
				// 设置颜色
				applyBackgrounds();
				// 访客颜色
				applyVisitorColors(controller.memoryService.getVisitorCounts());
			}
		});
	}

	/**
	 * 设置访客颜色
	 * 
	 * @param map
	 */
	public void applyVisitorColors(final Map<Long, Integer> map) {
		// Reloads myColor and companyColor the same way loadMyColor and loadCompanyColor do, then
		// sets them on the listed rows by map value 1 or 2. Other values keep the row's color, and
		// recIds with no live row are skipped.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (myDao.getBooleanConfigValue("a_dsn_my_e")) {
					myColor = myDao.getStringConfigValue("a_dsn_my");
				} else {
					myColor = swtResources.getColorValue(SKINR.dvlisColor_adsnmy);
				}
				if (myDao.getBooleanConfigValue("a_dsn_co_e")) {
					companyColor = myDao.getStringConfigValue("a_dsn_co");
				} else {
					companyColor = swtResources.getColorValue(SKINR.dvlisColor_adsnco);
				}
				for (Long recId : map.keySet()) {
					TreeItem item = visitorItems.get(recId);
					if (item != null && !item.isDisposed()) {
						Integer value = map.get(recId);
						if (NumberUtils.isEqualsInt(value, 1)) {
							item.setData("color", myColor);
						} else if (NumberUtils.isEqualsInt(value, 2)) {
							item.setData("color", companyColor);
						}
						SWTUtil.setItemText(item, 4);
					}
				}
			}
		});
	}

	/**
	 * 获取某item
	 * 
	 * @param recId
	 */
	public TreeItem getItemById(Long recId) {
		// Returns the mapped row even when it is disposed; callers check isDisposed.
		if (recId == null)
			return null;
		TreeItem item = visitorItems.get(recId);
		return (TreeItem) item;

	}

	/**
	 * 重置访客的等待时间
	 * 
	 * @param recId
	 */
	public void resetVisitorTime(final Long recId) {
		// Sets the row's "time" data to 0 on the display thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				TreeItem item = visitorItems.get(recId);
				if (item != null && !item.isDisposed()) {
					item.setData("time", 0);
				}
			}

		});
	}

	/**
	 * 启动或者关闭接待访客的筛选时间定时器
	 * 
	 * @param isStart
	 */
	public void setFilterTimer(boolean isStart) {
		// Starting always cancels the previous task first, so repeated calls never leave two
		// filter tasks running; it first runs after 2 seconds and then every 2 seconds.
		if (isStart) {
			if (filterTask != null) {
				filterTask.cancel();
				filterTask = null;
			}
			timer.purge();
			// 对话列表访客筛选 - 筛选时间定时器，获取已经显示出来的访客信息，判断是否需要移除访客；如果筛选时间对应的访客(不存在列表中)，添加到访客列表
			filterTask = new TimerTask() {
				public void run() {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							filterVisitors();
						}
					});
				}

				// Runs on the display thread. Existing reading rows that fail the time limit are
				// removed without being recorded; visitors from controller.getVisitorList(5) that
				// are neither already shown, just removed nor in removedRecIds are added, and
				// addVisitorItem checks them again.
				private void filterVisitors() {
					try {
						List<TdVisitorInfoForm> visitorList = controller.getVisitorList(5);
						// 满足对话限制的、以及不满足对话限制的访客recId
						List<Long> recIds = new ArrayList<Long>();
						List<Long> removeRecIds = new ArrayList<Long>();
						TreeItem[] children = readingItem.getItems();
						for (TreeItem treeItem : children) {
							Long recId = (Long) treeItem.getData("recId");
							boolean bool = controller.checkDialogTimeLimit("筛选任务", controller.getVisitorForm(recId));
							if (bool) {
								recIds.add(recId);
							} else {
								removeRecIds.add(recId);
							}
						}
						// 将不满足对话限制的访客移除列表
						for (final Long removeRecId : removeRecIds) {
							// Each removal is queued once more, so these rows are still in the
							// tree while the add loop below runs.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									removeVisitor(removeRecId, false);
								}
							});
						}
						// 将新的满足对话限制的访客添加到列表
						for (TdVisitorInfoForm visitor : visitorList) {
							Long recId = visitor.getRecId();
							if (recIds.contains(recId) || removeRecIds.contains(recId)) {
								continue;
							}
							if (removedRecIds.contains(recId)) {
								continue;
							}
							addVisitorItem(visitor);
						}
					} catch (Throwable t) {
						PrintInfoUtil.print("对话列表访客筛选 - 筛选时间", t);
					}
				}
			};
			timer.schedule(filterTask, 2000, 2000);
		} else {
			if (filterTask != null) {
				filterTask.cancel();
				filterTask = null;
			}
		}
	}

	/**
	 * 启动或者关闭接待访客的筛选时间定时器，并刷新筛选图标
	 */
	public void refreshFilterTask() {
		// The timer runs only when controller.isNewVersion() and the f_t_e setting are both true.
		// The group label styles are refreshed afterwards on the display thread.
		boolean addValue = controller.isNewVersion();

		// 系统设置 - 对话限制 - 浏览中的访客筛选时间
		boolean enabled = myDao.getBooleanConfigValue("f_t_e");
		PrintInfoUtil.print("对话列表访客筛选 - 筛选时间任务 addValue:" + addValue + "  enabled:" + enabled);
		if (addValue && enabled) {
			setFilterTimer(true);
		} else {
			setFilterTimer(false);
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				refreshFilterStyle();
			}
		});
	}

	/**
	 * 定位到具体某访客
	 * 
	 * @param visitor
	 */
	public void locateVisitor(final TdVisitorInfoForm visitor) {
		// Scrolls to and selects the visitor's row, opens its card, then fires a Selection event
		// so the selection listener's background and flicker handling runs as if it were clicked.
		if (visitor == null) {
			return;
		}
		Long recId = visitor.getRecId();
		TreeItem item = visitorItems.get(recId);
		if (item != null && !item.isDisposed()) {
			setSelection(item);
			showItem(item);
			// select
			selectItem(item);
			String visitorId = KSUtil.getString(item.getData("visitorId"));
			MainCtrl.getInstance().getShortcutCtrl().showVisitorCard(null, visitorId, recId, "KSVisitorListOld33");
			SWTUtil.doSwtEvent(this, SWT.Selection);
		}
	}

	/**
	 * 刷新等待中、浏览中、离开的筛选标识
	 */
	public void refreshFilterStyle() {
		// Any of the three filters marks waiting, reading and left with the filter text in blue.
		// With none of them, only reading is marked, and only when the time filter is on.
		String color = swtResources.getColorValue(R.color_blue);
		String filterStr = Messages.bar_filter_filter;
		// 存在筛选条件
		if (isAnyFilterEnabled()) {
			waitingItem.setData("filter", filterStr);
			waitingItem.setData("color", color);
			readingItem.setData("filter", filterStr);
			readingItem.setData("color", color);
			leaveItem.setData("filter", filterStr);
			leaveItem.setData("color", color);
		} else {
			waitingItem.setData("filter", null);
			waitingItem.setData("color", null);
			leaveItem.setData("filter", null);
			leaveItem.setData("color", null);
			if (isTurnFilterEnabled()) {
				readingItem.setData("filter", filterStr);
				readingItem.setData("color", color);
			} else {
				readingItem.setData("filter", null);
				readingItem.setData("color", null);
			}
		}
		SWTUtil.setItemText(waitingItem, 2);
		SWTUtil.setItemText(readingItem, 2);
		SWTUtil.setItemText(leaveItem, 2);
	}

	/**
	 * 是否存在筛选条件: 【等待、浏览中、离开】
	 * 
	 * @return
	 */
	public boolean isAnyFilterEnabled() {
		// Always false unless controller.isNewVersion(); otherwise true as soon as the f_i_e,
		// f_s_e or f_so_e setting is on.
		boolean addValue = controller.isNewVersion();
		if (!addValue) {
			return false;
		}
		boolean enabled = false;
		enabled = myDao.getBooleanConfigValue("f_i_e");
		if (enabled) {
			return true;
		}
		enabled = myDao.getBooleanConfigValue("f_s_e");
		if (enabled) {
			return true;
		}
		enabled = myDao.getBooleanConfigValue("f_so_e");
		if (enabled) {
			return true;
		}
		return false;
	}

	/**
	 * 对话限制-筛选时间是否存在过滤条件,【浏览中】
	 * 
	 * @return
	 */
	public boolean isTurnFilterEnabled() {
		// Always false unless controller.isNewVersion(); otherwise just the f_t_e setting.
		boolean addValue = controller.isNewVersion();
		if (!addValue) {
			return false;
		}
		boolean enabled = false;
		// 系统设置 - 对话限制 - 筛选时间
		enabled = myDao.getBooleanConfigValue("f_t_e");
		return enabled;
	}

	/**
	 * 重置邀请中访客的超时时间
	 * 
	 * @param recId
	 */
	public void resetInviteTimeout(Long recId) {
		// Only restarts a countdown that already exists. The a_iot_v value is read again but the
		// a_iot_e switch is not, and the row's "time" data is cleared on the display thread.
		if (recId == null) {
			return;
		}
		int inviteTimeout = myDao.getIntConfigValue("a_iot_v");
		// 判断任务是否存在，判断任务是否开启
		if (inviteTimeouts.containsKey(recId) && inviteTimeout > 0) {
			inviteTimeouts.put(recId, inviteTimeout);

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					TreeItem item = visitorItems.get(recId);
					if (item != null) {
						item.setData("time", 0);
					}
				}
			});

		}
	}

	/**
	 * 选中item时的背景色
	 * 
	 * @return
	 */
	private Color getSelectionBgColor() {
		// 选中背景色
		if (myDao.getBooleanConfigValue("a_dsc_b_e")) {
			// Read fresh on every call, so refreshItemStripes and hasFlickeringChild look it up
			// once per child and follow setting changes at once.
			String selectionBg = myDao.getStringConfigValue("a_dsc_b");
			return swtResources.getColor(SWTResourceManager.value16ToRgb(selectionBg));
		} else {
			return swtResources.getSkinColor(SKINR.dvlisColor_adscb);
		}
	}

	/**
	 * Has to be called before visitors are added or the tree is clicked, because most handlers and
	 * add methods dereference controller.
	 */
	public void setController(DialogListCtrl controller) {
		this.controller = controller;
	}

	public Long getSelectedRecId() {
		return selectedRecId;
	}

	public TreeItem getSelectedItem() {
		return this.selectedItem;
	}

}
