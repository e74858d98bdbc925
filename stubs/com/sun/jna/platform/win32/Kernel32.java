/*
 * Stand-in for JNA's Windows Kernel32 (jna-platform), which can't load off Windows: the module handle that the
 * idle status's hooks are set with (see User32). Only the member the program calls.
 */
package com.sun.jna.platform.win32;

public interface Kernel32 extends WinNT {

	Kernel32 INSTANCE = new Kernel32() {
		public HMODULE GetModuleHandle(String name) {
			return new HMODULE();
		}
	};

	HMODULE GetModuleHandle(String name);
}
