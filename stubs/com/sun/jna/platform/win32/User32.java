/*
 * Stand-in for JNA's Windows User32 (jna-platform), which can't load off Windows: the low-level input hooks of
 * the idle status (SocketCtrl.startIdleMonitor), answered from this machine. While a hook is set, a thread of its
 * own asks the X server how long the user has been idle (XScreenSaver extension, libXss) and calls the hooks
 * whenever there was input since it last asked; so the message loop (GetMessage) has nothing to wait for and
 * ends at once. Only the members the program calls.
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

		/** how often the idle time is asked for, in ms */
		private static final int POLL = 300;
		/** offset of "idle" (ms) in XScreenSaverInfo: window, state, kind, til_or_since before it */
		private static final int IDLE_OFFSET = 2 * Native.LONG_SIZE + 8;

		private final List<Object[]> hooks = new CopyOnWriteArrayList<Object[]>();
		private Thread watcher;

		public synchronized HHOOK SetWindowsHookEx(int idHook, HOOKPROC lpfn, HINSTANCE hMod, int dwThreadId) {
			HHOOK hook = new HHOOK();
			hooks.add(new Object[] { hook, lpfn });
			if (watcher == null || !watcher.isAlive()) {
				watcher = new Thread(this::watch, "idle hooks");
				watcher.setDaemon(true);
				watcher.start();
			}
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

		/** the hooks are called from the watcher: no message waits for this thread */
		public int GetMessage(MSG lpMsg, HWND hWnd, int wMsgFilterMin, int wMsgFilterMax) {
			return 0;
		}

		/** while hooks are set, input since the last look calls them; ends at once when this machine can't tell its idle time */
		private void watch() {
			try {
				X11 xlib = (X11) Native.loadLibrary("X11", X11.class);
				X11 xss = (X11) Native.loadLibrary("Xss", X11.class);
				Pointer display = xlib.XOpenDisplay(null);
				Pointer info = xss.XScreenSaverAllocInfo();
				if (display == null || info == null || xss.XScreenSaverQueryInfo(display, xlib.XDefaultRootWindow(display), info) == 0) {
					return;
				}
				NativeLong root = xlib.XDefaultRootWindow(display);
				long last = info.getNativeLong(IDLE_OFFSET).longValue();
				while (!hooks.isEmpty()) {
					Thread.sleep(POLL);
					xss.XScreenSaverQueryInfo(display, root, info);
					long idle = info.getNativeLong(IDLE_OFFSET).longValue();
					if (idle < last) {
						input();
					}
					last = idle;
				}
			} catch (Throwable t) {
				System.err.println("idle hooks: " + t);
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
