package cn.jalsavel.frame.hook;

import java.util.Arrays;
import java.util.List;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinDef;

/**
 * 鼠标钩子回调收到的鼠标事件信息（Win32 MOUSEHOOKSTRUCT）
 */
public class MOUSEHOOKSTRUCT extends Structure {

	public static class ByReference extends MOUSEHOOKSTRUCT implements Structure.ByReference {
	}

	public WinDef.POINT pt;
	public WinDef.HWND hwnd;
	public int wHitTestCode;
	public BaseTSD.ULONG_PTR dwExtraInfo;

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("pt", "hwnd", "wHitTestCode", "dwExtraInfo");
	}

}
