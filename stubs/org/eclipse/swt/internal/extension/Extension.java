/*
 * Stand-in for org.eclipse.swt.internal.extension.Extension, a Windows addition to the client's
 * SWT build. FlashWindow flashes a shell's taskbar button to ask for attention; GTK has no call
 * for that in SWT, so the shell is presented instead (window managers show a "demands
 * attention" hint for a background window rather than taking the focus).
 */
package org.eclipse.swt.internal.extension;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class Extension {

	public static void FlashWindow(long handle, boolean invert) {
		Display display = Display.getCurrent();
		if (display == null || !invert) {
			return;
		}
		Widget widget = display.findWidget(handle);
		if (widget instanceof Shell && !widget.isDisposed() && display.getActiveShell() != widget) {
			((Shell) widget).setActive();
		}
	}
}
