package org.eclipse.swt.widgets;

/**
 * 系统气泡提示，鼠标悬停时显示。
 * 放在SWT的包中才能继承ToolTip。
 */
public class SystemTip extends ToolTip {

	public SystemTip(Shell parent, int style) {
		super(parent, style);
	}

}
