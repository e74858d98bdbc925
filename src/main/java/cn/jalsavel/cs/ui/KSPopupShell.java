package cn.jalsavel.cs.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * 下拉框等控件弹出的无边框窗口
 */
public class KSPopupShell extends Shell {

	public KSPopupShell(Shell parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
	}
}
