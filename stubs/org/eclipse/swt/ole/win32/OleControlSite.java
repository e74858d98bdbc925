/*
 * Stand-in for org.eclipse.swt.ole.win32.OleControlSite (Windows SWT only: a site for an embedded
 * ActiveX control). The client only tests "control instanceof OleControlSite"; no ActiveX
 * control is ever created on Linux, so the test is always false.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.widgets.Composite;

public class OleControlSite extends Composite {

	public OleControlSite(Composite parent, int style) {
		super(parent, style);
	}
}
