package org.eclipse.swt.widgets;

import org.eclipse.swt.graphics.DeviceData;

/**
 * 控制台模式下使用的Display，按DeviceData记录创建的图形资源（用于查看资源泄漏）。
 * 放在SWT的包中才能通过Display对子类的检查。
 */
public class KSDisplay extends Display {

	public KSDisplay(DeviceData data) {
		super(data);
	}

}
