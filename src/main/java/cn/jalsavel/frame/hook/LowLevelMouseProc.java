package cn.jalsavel.frame.hook;

import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;

/**
 * 鼠标钩子回调（WH_MOUSE_LL）
 */
public interface LowLevelMouseProc extends WinUser.HOOKPROC {

	WinDef.LRESULT callback(int nCode, WinDef.WPARAM wParam, MOUSEHOOKSTRUCT lParam);

}
