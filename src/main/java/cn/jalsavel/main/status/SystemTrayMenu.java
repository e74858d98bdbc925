package cn.jalsavel.main.status;

import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * 系统托盘的右键菜单：切换在线状态、打开主界面、注销和退出
 */
public class SystemTrayMenu implements ResourceInterface {

	private Shell shell;

	private Menu trayMenu;

	private MenuItem onlineItem;
	private MenuItem busyItem;
	private MenuItem leaveItem;

	public SystemTrayMenu(Shell shell) {
		this.shell = shell;
	}

	private void createMenu() {
		if (trayMenu != null && !trayMenu.isDisposed()) {
			return;
		}
		trayMenu = new Menu(shell, SWT.POP_UP);

		final MenuItem showItem = createMenuItem(SWT.PUSH, Messages.main_show, null);
		new MenuItem(trayMenu, SWT.SEPARATOR);
		//在线状态
		onlineItem = createMenuItem(SWT.CHECK, Messages.statustype_online + Messages.statustype_online_desc, R.status_meunOnline);
		busyItem = createMenuItem(SWT.CHECK, Messages.statustype_busy + Messages.statustype_busy_desc, R.status_menuBusy);
		leaveItem = createMenuItem(SWT.CHECK, Messages.statustype_leave + Messages.statustype_leave_desc, R.status_mennLeave);
		final MenuItem logoutItem = createMenuItem(SWT.PUSH, Messages.statustype_logout + Messages.statustype_logout_desc, R.status_menuOffline);
		new MenuItem(trayMenu, SWT.SEPARATOR);
		final MenuItem exitItem = createMenuItem(SWT.PUSH, Messages.statustype_exit + Messages.statustype_exit_desc, R.status_menuExit);

		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget widget = e.widget;
				MainCtrl mainCtrl = MainCtrl.getInstance();
				if (widget == showItem) {
					KSVerShell mainShell = mainCtrl.getMainShell();
					if (mainShell != null && !mainShell.isDisposed()) {
						mainShell.showMainShell(true);
					}
				} else if (widget == onlineItem) {
					selectStatus(1);
					SocketCtrl.getInstance().requestManualStatus(1);
				} else if (widget == busyItem) {
					selectStatus(2);
					SocketCtrl.getInstance().requestManualStatus(2);
				} else if (widget == leaveItem) {
					selectStatus(3);
					SocketCtrl.getInstance().requestManualStatus(3);
				} else if (widget == logoutItem) {
					mainCtrl.confirmLogout();
				} else if (widget == exitItem) {
					mainCtrl.confirmExit("SystemTrayMenu 托盘退出");
				}
			}
		};
		showItem.addSelectionListener(listener);
		onlineItem.addSelectionListener(listener);
		busyItem.addSelectionListener(listener);
		leaveItem.addSelectionListener(listener);
		logoutItem.addSelectionListener(listener);
		exitItem.addSelectionListener(listener);
	}

	private MenuItem createMenuItem(int style, String text, String icon) {
		MenuItem item = new MenuItem(trayMenu, style);
		item.setText(text);
		if (icon != null) {
			item.setImage(swtResources.getImage(icon));
		}
		return item;
	}

	/**
	 * 勾选当前状态：1在线 2忙碌 3离开，其它值不勾选
	 */
	private void selectStatus(Integer status) {
		int value = status == null ? 0 : status.intValue();
		onlineItem.setSelection(value == 1);
		busyItem.setSelection(value == 2);
		leaveItem.setSelection(value == 3);
	}

	/**
	 * 按客服当前状态勾选状态项，菜单未创建时不处理
	 */
	public void refreshStatus() {
		if (trayMenu == null || trayMenu.isDisposed()) {
			return;
		}
		BaseCustInfoForm myInfo = MainCtrl.getInstance().myInfo();
		if (myInfo != null) {
			selectStatus(myInfo.getBaseStatus());
		}
	}

	/**
	 * 显示或隐藏托盘菜单，显示前按客服当前状态勾选状态项
	 * @param visible
	 */
	public void setMenuVisible(boolean visible) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		createMenu();
		if (visible) {
			BaseCustInfoForm myInfo = MainCtrl.getInstance().myInfo();
			if (myInfo != null) {
				selectStatus(myInfo.getBaseStatus());
			}
		}
		trayMenu.setVisible(visible);
	}
}
