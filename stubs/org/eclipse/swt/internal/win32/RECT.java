/*
 * Stand-in for org.eclipse.swt.internal.win32.RECT (Windows SWT build): the four edges that
 * OS.SystemParametersInfo fills.
 */
package org.eclipse.swt.internal.win32;

public class RECT {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
