/*
 * Stand-in for org.eclipse.swt.internal.win32.OS, the Win32 calls of the Windows SWT build, which
 * the GTK build does not have. Only the members the client calls: SetWindowPos (raise a shell),
 * SystemParametersInfo(SPI_GETWORKAREA) and the registry reads of the IE version.
 */
package org.eclipse.swt.internal.win32;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class OS {

	public static final long HWND_TOPMOST = -1;
	public static final long HWND_NOTOPMOST = -2;
	public static final long HKEY_LOCAL_MACHINE = 0x80000002L;
	public static final int KEY_READ = 0x20019;
	public static final int SPI_GETWORKAREA = 0x30;

	/** Windows' "file not found": there is no registry here. */
	static final int ERROR_FILE_NOT_FOUND = 2;

	/**
	 * The callers make a shell topmost and then not-topmost to bring it to the front. Here the
	 * topmost call brings the shell with this handle to the front; position and size are the
	 * shell's own, so they are left as they are. Returns false when no shell has this handle.
	 */
	public static boolean SetWindowPos(long hWnd, long hWndInsertAfter, int x, int y, int cx, int cy, int flags) {
		Display display = Display.getCurrent();
		if (display == null) {
			return false;
		}
		Widget widget = display.findWidget(hWnd);
		if (!(widget instanceof Shell) || widget.isDisposed()) {
			return false;
		}
		if (hWndInsertAfter == HWND_TOPMOST && ((Shell) widget).isVisible()) {
			((Shell) widget).forceActive();
		}
		return true;
	}

	/** SPI_GETWORKAREA: the client area of the primary monitor (the screen without panels). */
	public static boolean SystemParametersInfo(int uiAction, int uiParam, RECT pvParam, int fWinIni) {
		if (uiAction != SPI_GETWORKAREA) {
			return false;
		}
		Rectangle area = Display.getDefault().getPrimaryMonitor().getClientArea();
		pvParam.left = area.x;
		pvParam.top = area.y;
		pvParam.right = area.x + area.width;
		pvParam.bottom = area.y + area.height;
		return true;
	}

	/** No Windows registry: every key is absent. */
	public static int RegOpenKeyEx(long hKey, TCHAR lpSubKey, int ulOptions, int samDesired, int[] phkResult) {
		return ERROR_FILE_NOT_FOUND;
	}

	/** No Windows registry: every value is absent. */
	public static int RegQueryValueEx(long hKey, TCHAR lpValueName, int lpReserved, int[] lpType, TCHAR lpData, int[] lpcbData) {
		return ERROR_FILE_NOT_FOUND;
	}

	/** No Windows registry: RegOpenKeyEx opens no key, so there is nothing to close. */
	public static int RegCloseKey(long hKey) {
		return 0;
	}
}
