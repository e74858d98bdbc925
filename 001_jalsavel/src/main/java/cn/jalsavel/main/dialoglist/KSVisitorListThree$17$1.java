package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.SWTResourceManager;

import java.util.TimerTask;

import org.eclipse.swt.graphics.Color;

/**
 * Timer task that flashes the item's background by alternating between two colours on each tick.
 * flashOn picks the colour for the next tick, and the first tick uses f1 (or white).
 */
class KSVisitorListThree$17$1 extends TimerTask {
	private boolean flashOn=true;
	final KSVisitorListThree$17 this$1;

	KSVisitorListThree$17$1(KSVisitorListThree$17 outerTask) {
		this.this$1 = outerTask;
	}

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
				this.this$1.val$item.setBackground(fg);
				this.this$1.this$0.refreshItem(this.this$1.val$item);
			}else{
				Color fg;
				if (ResourceInterface.myDao.getBooleanConfigValue("a_dsc_f_e")) {
					String color_f2 = ResourceInterface.myDao.getStringConfigValue("a_dsc_f2");
					 fg = ResourceInterface.swtResources.getColor(SWTResourceManager.value16ToRgb(color_f2));
				} else {
					fg = ResourceInterface.swtResources.getColor(ResourceInterface.R.color_black);
				}
				this.this$1.val$item.setBackground(fg);
				this.this$1.this$0.refreshItem(this.this$1.val$item);
			}	
			// The toggle only happens after a tick succeeds. If a tick throws, the next tick
			// retries the same colour.
			this.flashOn = (!this.flashOn);
		} catch (Throwable e) {
			PrintInfoUtil.print("闪动分组列表树项text前景色", e);
		}
	}
}
