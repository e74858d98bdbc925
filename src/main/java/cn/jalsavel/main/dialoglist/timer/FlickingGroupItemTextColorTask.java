package cn.jalsavel.main.dialoglist.timer;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.SWTResourceManager;

import java.util.TimerTask;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 闪动分组树项的文字颜色：收起的分组下有需要提醒的访客时，文字在两种颜色间交替。
 * 分组展开或"flickeringimg"标志被清除后还原文字颜色并取消。
 */
public class FlickingGroupItemTextColorTask extends TimerTask implements ResourceInterface {

	private TreeItem item;

	private boolean flashOn = true;

	public FlickingGroupItemTextColorTask(TreeItem item) {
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
					if (item.getExpanded() || item.getData("flickeringimg") == null) {
						item.setData("flickeringimg", null);
						item.setForeground(swtResources.getColor(R.color_black));
						cancel();
						return;
					}
					Color fg;
					if (flashOn) {
						if (myDao.getBooleanConfigValue("a_dsc_f_e")) {
							fg = swtResources.getColor(SWTResourceManager.value16ToRgb(myDao.getStringConfigValue("a_dsc_f1")));
						} else {
							fg = swtResources.getColor(R.color_white);
						}
					} else {
						if (myDao.getBooleanConfigValue("a_dsc_f_e")) {
							fg = swtResources.getColor(SWTResourceManager.value16ToRgb(myDao.getStringConfigValue("a_dsc_f2")));
						} else {
							fg = swtResources.getColor(R.color_black);
						}
					}
					item.setForeground(fg);
					flashOn = !flashOn;
				} catch (Throwable t) {
					PrintInfoUtil.print("闪动分组列表树项text前景色", t);
				}
			}
		});
	}
}
