package cn.jalsavel.main.dialoglist.timer;

import cn.jalsavel.cs.util.PrintInfoUtil;

import java.util.TimerTask;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * 闪动选项卡的图标：有新消息时图标在显示与隐藏之间交替，取消后恢复图标。
 */
public class FlickingCTabItemIconTask extends TimerTask {

	private CTabItem tabItem;

	private Image icon;

	private boolean flashOn = true;

	public FlickingCTabItemIconTask(CTabItem tabItem, Image icon) {
		this.tabItem = tabItem;
		this.icon = icon;
	}

	@Override
	public void run() {
		Display display = Display.getDefault();
		if (display == null || display.isDisposed()) {
			cancel();
			return;
		}
		display.asyncExec(new Runnable() {
			public void run() {
				try {
					if (tabItem == null || tabItem.isDisposed()) {
						cancel();
						return;
					}
					tabItem.setImage(flashOn ? null : icon);
					flashOn = !flashOn;
				} catch (Throwable t) {
					PrintInfoUtil.print("闪动选项卡图标", t);
				}
			}
		});
	}

	@Override
	public boolean cancel() {
		boolean result = super.cancel();
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (tabItem != null && !tabItem.isDisposed()) {
						tabItem.setImage(icon);
					}
				}
			});
		}
		return result;
	}
}
