package cn.jalsavel.main.dialoglist.timer;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.SWTResourceManager;

import java.util.TimerTask;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 闪动访客树项的背景色：在闪动色(a_dsc_f1)和树项原有颜色之间交替。
 * 访客被选中时"flickeringcolor"标志被清除，任务还原背景后取消。
 */
public class FlickingDialogItemBgColorTask extends TimerTask implements ResourceInterface {

	private TreeItem item;

	private boolean flashOn = true;

	public FlickingDialogItemBgColorTask(TreeItem item) {
		this.item = item;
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
					if (item == null || item.isDisposed()) {
						cancel();
						return;
					}
					if (item.getData("flickeringcolor") == null) {
						item.setBackground(getItemColor());
						cancel();
						return;
					}
					if (flashOn) {
						item.setBackground(getFlashColor());
					} else {
						item.setBackground(getItemColor());
					}
					flashOn = !flashOn;
				} catch (Throwable t) {
					PrintInfoUtil.print("闪动某树项背景色", t);
				}
			}
		});
	}

	/**
	 * 树项自己的颜色，"color"中不是Color时用默认背景
	 */
	private Color getItemColor() {
		Object objColor = item.getData("color");
		if (objColor instanceof Color) {
			return (Color) objColor;
		}
		return null;
	}

	/**
	 * 闪动色：配置了自定义闪动色时取a_dsc_f1，否则取黄色
	 */
	private Color getFlashColor() {
		if (myDao.getBooleanConfigValue("a_dsc_f_e")) {
			String color = myDao.getStringConfigValue("a_dsc_f1");
			return swtResources.getColor(SWTResourceManager.value16ToRgb(color));
		}
		return swtResources.getColor(R.color_yellow);
	}
}
