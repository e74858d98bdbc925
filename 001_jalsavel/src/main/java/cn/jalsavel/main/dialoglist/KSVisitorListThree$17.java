package cn.jalsavel.main.dialoglist;

import cn.jalsavel.main.dialoglist.KTree.KItem;

/**
 * Restarts flashing for one tree item. Flashing only starts when the item is not selected and has
 * a timing child.
 */
class KSVisitorListThree$17 implements Runnable {
	final KItem val$item;
	final KSVisitorListThree this$0;

	KSVisitorListThree$17(KSVisitorListThree visitorList, KItem item) {
		this.this$0 = visitorList;
		this.val$item = item;
	}

	@Override
	public void run() {
		//停止树项上的计时器
		this.this$0.stopItemTimer(this.val$item);

		boolean isSelected = this.val$item.isSelected();
		boolean hasTiming = this.this$0.hasTimingChild(this.val$item);

		if (!isSelected)
			if (hasTiming) {
				KSVisitorListThree$17$1 task = new KSVisitorListThree$17$1(this);

				this.val$item.setTimerTask(task);

				// The first tick runs after 10 ms and then every 400 ms, so each colour shows for
				// 400 ms (an 800 ms cycle).
				KSVisitorListThree.scheduler.schedule(task, 10L, 400L);
			}
	}
}
