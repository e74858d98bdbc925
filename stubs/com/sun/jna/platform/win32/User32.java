/*
 * Stand-in for JNA's Windows User32 (jna-platform), which can't load off Windows: the low-level input hooks of
 * the idle status (SocketCtrl.startIdleMonitor), answered from this machine. Its message loop (GetMessage) asks
 * the X server how long the user has been idle (XScreenSaver extension, libXss) and calls the hooks whenever
 * there was input since it last asked. Only the members the program calls.
 */
package com.sun.jna.platform.win32;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

public interface User32 extends WinUser {

	User32 INSTANCE = new IdleHooks();

	HHOOK SetWindowsHookEx(int idHook, HOOKPROC lpfn, HINSTANCE hMod, int dwThreadId);

	LRESULT CallNextHookEx(HHOOK hhk, int nCode, WPARAM wParam, Pointer lParam);

	boolean UnhookWindowsHookEx(HHOOK hhk);

	int GetMessage(MSG lpMsg, HWND hWnd, int wMsgFilterMin, int wMsgFilterMax);

	boolean TranslateMessage(MSG lpMsg);

	LRESULT DispatchMessage(MSG lpMsg);

	/** the X server's idle time: libX11 and libXss */
	interface X11 extends Library {
		Pointer XOpenDisplay(String name);

		NativeLong XDefaultRootWindow(Pointer display);

		Pointer XScreenSaverAllocInfo();

		int XScreenSaverQueryInfo(Pointer display, NativeLong drawable, Pointer info);
	}

	class IdleHooks implements User32 {

		/** how often the loop asks for the idle time, in ms */
		private static final int POLL = 300;
		/** offset of "idle" (ms) in XScreenSaverInfo: window, state, kind, til_or_since before it */
		private static final int IDLE_OFFSET = 2 * Native.LONG_SIZE + 8;

		private final List<Object[]> hooks = new CopyOnWriteArrayList<Object[]>();

		public HHOOK SetWindowsHookEx(int idHook, HOOKPROC lpfn, HINSTANCE hMod, int dwThreadId) {
			HHOOK hook = new HHOOK();
			hooks.add(new Object[] { hook, lpfn });
			return hook;
		}

		public LRESULT CallNextHookEx(HHOOK hhk, int nCode, WPARAM wParam, Pointer lParam) {
			return new LRESULT(0);
		}

		public boolean UnhookWindowsHookEx(HHOOK hhk) {
			for (Object[] one : hooks) {
				if (one[0] == hhk) {
					hooks.remove(one);
					return true;
				}
			}
			return false;
		}

		/** waits for input while hooks are set: 0 once none is left, -1 when this machine can't tell its idle time */
		public int GetMessage(MSG lpMsg, HWND hWnd, int wMsgFilterMin, int wMsgFilterMax) {
			Pointer display;
			Pointer info;
			X11 x11;
			try {
				X11 xlib = (X11) Native.loadLibrary("X11", X11.class);
				x11 = (X11) Native.loadLibrary("Xss", X11.class);
				display = xlib.XOpenDisplay(null);
				info = x11.XScreenSaverAllocInfo();
				if (display == null || info == null || x11.XScreenSaverQueryInfo(display, xlib.XDefaultRootWindow(display), info) == 0) {
					return -1;
				}
				NativeLong root = xlib.XDefaultRootWindow(display);
				long last = info.getNativeLong(IDLE_OFFSET).longValue();
				while (!hooks.isEmpty()) {
					Thread.sleep(POLL);
					x11.XScreenSaverQueryInfo(display, root, info);
					long idle = info.getNativeLong(IDLE_OFFSET).longValue();
					if (idle < last) {
						input();
					}
					last = idle;
				}
				return 0;
			} catch (InterruptedException e) {
				return 0;
			} catch (Throwable t) {
				return -1;
			}
		}

		/** there was input: each hook's callback, as Windows calls it */
		private void input() throws Exception {
			for (Object[] one : hooks) {
				for (Class<?> type : one[1].getClass().getInterfaces()) {
					for (Method callback : type.getMethods()) {
						if ("callback".equals(callback.getName()) && callback.getParameterTypes().length == 3) {
							callback.invoke(one[1], 0, new WPARAM(0), callback.getParameterTypes()[2].getDeclaredConstructor().newInstance());
						}
					}
				}
			}
		}

		public boolean TranslateMessage(MSG lpMsg) {
			return false;
		}

		public LRESULT DispatchMessage(MSG lpMsg) {
			return new LRESULT(0);
		}
	}
}
