package cn.jalsavel.frame.hook;

import java.util.Arrays;
import java.util.List;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinDef;

/**
 * 鼠标钩子回调收到的鼠标事件信息. LowLevelMouseProc is a WH_MOUSE_LL hook, which is handed the
 * low-level layout (Win32 MSLLHOOKSTRUCT), so the fields follow that one.
 */
public class MOUSEHOOKSTRUCT extends Structure {

	public static class ByReference extends MOUSEHOOKSTRUCT implements Structure.ByReference {
	}

	public WinDef.POINT pt;
	public int mouseData;
	public int flags;
	public int time;
	public BaseTSD.ULONG_PTR dwExtraInfo;

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("pt", "mouseData", "flags", "time", "dwExtraInfo");
	}

}
