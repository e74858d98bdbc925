/*
 * Manages the application's tray icon: one image per agent status, a tray menu on right click, and
 * a blinking icon while visitors are waiting. addPendingVisitor queues visitors newest first and
 * starts a display timer that swaps between the status image and an empty image. Each click takes
 * the newest visitor, passes it to the visitor list view for the current list mode, and stops the
 * blinking once the queue is empty. The TrayItem is static, so building a new SystemTray disposes
 * the previous icon first.
 */
package cn.jalsavel.main.status;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.main.dialoglist.KSVisitorListThree;
import cn.jalsavel.resource.KSRName;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class SystemTray implements ResourceInterface {

	KSRName R;

	public KSVerShell shell;

	private Tray systemTray;

	/**
	 * Shared by all instances; initTray disposes any earlier item so only one icon remains.
	 */
	private static TrayItem trayItem;

	private SystemTrayMenu trayMenu;
	
	private MainCtrl mainCtrl;
	// 待处理的来访访客
	private List<TdVisitorInfoForm> pendingVisitors = new ArrayList<TdVisitorInfoForm>();

	private String currentStatus;

	private Listener trayListener;

	public SystemTray(KSVerShell shell) {
		this.shell = shell;
		this.R = KSRName.getInstance();
		initTray();
	}

	/** 初始化托盘区 */
	private void initTray() {
		mainCtrl = MainCtrl.getInstance();
		if (trayItem != null) {
			trayItem.dispose();
			trayItem = null;
		}

		this.systemTray = Display.getDefault().getSystemTray();
		// When getSystemTray returns null, no item or listeners are created, and the update
		// methods do nothing because trayItem stays null.
		if (systemTray != null) {
			trayItem = new TrayItem(systemTray, SWT.NONE);
			// -1 falls to the default case, so the icon starts as online.
			this.setStatus(-1);
			this.registerListeners();
		}
	}

	/**
	 * 托盘区鼠标事件
	 */
	private void registerListeners() {
		this.trayListener = new Listener() {
			public void handleEvent(Event event) {
				if (currentStatus == null) {
					currentStatus = R.status_trayOnline;
				}
				if (event.type == SWT.MenuDetect) {
					if (trayMenu != null) {
						trayMenu.setMenuVisible(true);
					}
					updateIcon(currentStatus);
				} else if (event.type == SWT.Selection) {

					// When mainCtrl reports exiting, a click first shows the main shell again.
					if(mainCtrl.isExiting()){
	            			mainCtrl.getMainShell().showMainShell(true);
			          }

					try {
						// 显示小标签
						if (pendingVisitors.size() > 0) {
							// addPendingVisitor inserts at index 0, so this takes the most
							// recently added visitor. List mode 1 refreshes its dialog state and
							// mode 3 selects it; any other mode only removes it from the queue.
							TdVisitorInfoForm pendingVisitor = pendingVisitors.remove(0); // 取出最新放入的
							if (pendingVisitor != null) {
								KSDialogList ksDialogList = shell.getKsDialogList();
								int listMode = ksDialogList.getListMode();

								// 根据listMode显示列表
								if (listMode == 1) {
									KSVisitorList visitorList = ksDialogList.getVisitorList();
									if (visitorList != null) {
										visitorList.refreshDialogState(pendingVisitor);
									}
								} else if (listMode == 3) {
									KSVisitorListThree visitorListThree = ksDialogList.getVisitorListThree();
									if (visitorListThree != null) {
										visitorListThree.selectVisitor(pendingVisitor);
									}
								}
							}
							// 停止报警任务
							if (pendingVisitors.size() < 1 && blinkTask != null) {
								Display.getCurrent().timerExec(-1, blinkTask);
								blinkTask = null;
								pendingVisitors.clear();// 清空
							}
						} else {
							// A click with an empty queue still cancels any running blink, because
							// timerExec with -1 cancels that Runnable.
							if (blinkTask != null) {
								Display.getCurrent().timerExec(-1, blinkTask);
								blinkTask = null;
							}
							pendingVisitors.clear();// 清空
						}

						// Resets the icon to the current status so a click never leaves the empty
						// blink image showing.
						updateIcon(currentStatus);
					} catch (Throwable e) {
						PrintInfoUtil.print(e);
					}
				} else if (event.type == SWT.DefaultSelection) {
					updateIcon(currentStatus);
				}
			}
		};
		trayItem.addListener(SWT.Selection, this.trayListener); /* 点击图标 */
		trayItem.addListener(SWT.MenuDetect, this.trayListener); /* 右键菜单 */
		trayItem.addListener(SWT.DefaultSelection, this.trayListener); /* 双击 */
	}

	public void removeListeners() {
		if (trayItem != null && !trayItem.isDisposed()) {
			trayItem.removeListener(SWT.Selection, this.trayListener); /* 点击图标 */
			trayItem.removeListener(SWT.MenuDetect, this.trayListener); /* 右键菜单 */
			trayItem.removeListener(SWT.DefaultSelection, this.trayListener); /* 双击 */
		}
	}

	/**
	 * 为托盘区设置状态（在线、离线、离开、忙）
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		// 1 online, 2 busy, 3 leave, 4 offline; 5 and any other value show online.
		switch (status) {
		case 1:
			currentStatus = R.status_trayOnline;
			break;
		case 2:
			currentStatus = R.status_trayBusy;
			break;
		case 3:
			currentStatus = R.status_trayLeave;
			break;
		case 4:
			currentStatus = R.status_trayOffline;
			break;
		case 5:
			currentStatus = R.status_trayOnline;
			break;

		default:
			currentStatus = R.status_trayOnline;
			break;
		}
		updateIcon(currentStatus);
	}

	/**
	 * 向pendingVisitors放入的新的访客对象TdVisitorInfoForm
	 */
	public void addPendingVisitor(TdVisitorInfoForm tvf) {
		// A duplicate by recId, or by equals, returns before the blink code. Blinking starts only
		// when no task is running: first after 1000 ms, then every 500 ms.
		if (tvf == null)
			return;
		// 检验重复
		Long recId = tvf.getRecId();
		if (pendingVisitors != null && pendingVisitors.size() > 0) {
			for (TdVisitorInfoForm v : pendingVisitors) {
				if (recId == v.getRecId()) {
					return;
				}
			}
		}

		if (tvf != null && !pendingVisitors.contains(tvf)) {
			pendingVisitors.add(0, tvf);
		}

		if (blinkTask == null) { // 开始闪烁
			blinkTask = new Runnable() {
				String noneStatus = R.status_trayNone;
				boolean blinkOn = true;

				public void run() {
					// 闪烁
					if (blinkOn) {
						updateIcon(noneStatus);
						blinkOn = false;
					} else {
						updateIcon(currentStatus);
						blinkOn = true;
					}

					// Re-arms itself on every tick; only timerExec(-1) on this same Runnable, as
					// done in the click handler, stops it.
					Display.getCurrent().timerExec(500, this);
				}
			};

			Display.getDefault().timerExec(1000, blinkTask);
		}
	}

	private Runnable blinkTask;

	public void setToolTip(String tipText) {
		if (trayItem != null && !trayItem.isDisposed()) {
			trayItem.setToolTipText(tipText);
		}
	}

	/**
	 * status is an image key such as currentStatus or status_trayNone, looked up in
	 * SWTResourceManager.
	 */
	public void updateIcon(String status) {
		if (trayItem != null && !trayItem.isDisposed()) {
			trayItem.setImage(SWTResourceManager.getInstance().getImage(status));
		}
	}

	public void setMenu(SystemTrayMenu trayMenu) {
		this.trayMenu = trayMenu;
	}

	public void disposeTray() {
		if (systemTray != null && !systemTray.isDisposed()) {
			systemTray.dispose();
		}
	}

	public TrayItem getTrayItem() {
		return trayItem;
	}

	public SystemTrayMenu getMenu() {
		return trayMenu;
	}
}
