package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;

/**
 * 悬停提示窗口：不抢焦点的置顶小窗口，显示一行提示文字。
 * 所属控件销毁时提示窗口一起销毁。
 */
public class SystemShellTip extends Shell {

	private Label tipLabel;

	public SystemShellTip(Composite owner, Shell parent) {
		super(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		FillLayout layout = new FillLayout();
		layout.marginWidth = 4;
		layout.marginHeight = 2;
		setLayout(layout);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		tipLabel = new Label(this, SWT.NONE);
		tipLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		tipLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		owner.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (!isDisposed()) {
					dispose();
				}
			}
		});
	}

	/**
	 * 设置提示文字
	 */
	public void setTipText(String text) {
		tipLabel.setText(text == null ? "" : text);
	}

}
