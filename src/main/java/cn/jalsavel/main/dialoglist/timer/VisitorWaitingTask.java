package cn.jalsavel.main.dialoglist.timer;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.utils.NumberUtils;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 访客等待计时任务：每次执行把树项的"time"加一秒，并把等待时长显示在访客文字后面。
 * 树项销毁或"timing"标志被清除后任务自行取消。
 */
public class VisitorWaitingTask extends TimerTask {

	private TreeItem item;

	public VisitorWaitingTask(TreeItem item) {
		this.item = item;
	}

	@Override
	public void run() {
		// TimerTask runs on the timer thread; the item is only touched on the UI thread.
		Display display = Display.getDefault();
		if (display == null || display.isDisposed()) {
			cancel();
			return;
		}
		display.asyncExec(new Runnable() {
			public void run() {
				try {
					if (item == null || item.isDisposed() || item.getData("timing") == null) {
						cancel();
						return;
					}
					int time = NumberUtils.object2int(item.getData("time")) + 1;
					item.setData("time", time);
					item.setData("waittext", KSUtil.dateToString(time));
					SWTUtil.setItemText(item, SWTUtil.TEXTTYPE_VISITOR);
				} catch (Throwable t) {
					PrintInfoUtil.print("访客等待时间", t);
				}
			}
		});
	}
}
