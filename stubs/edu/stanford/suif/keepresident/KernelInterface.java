/*
 * Stand-in for edu.stanford.suif.keepresident.KernelInterface, which calls functions of the
 * Windows kernel32.dll by name. The client uses it to trim its working set on a timer:
 * call("GetCurrentProcess") and then call_nz("SetProcessWorkingSetSize", handle, -1, -1).
 * Linux has no working-set trim for a process to ask for, so that call succeeds doing nothing.
 */
package edu.stanford.suif.keepresident;

public class KernelInterface {

	/** Calls a kernel32 function; only GetCurrentProcess has a Linux answer (the process id). */
	public int call(String function, int... args) {
		if ("GetCurrentProcess".equals(function)) {
			return (int) ProcessHandle.current().pid();
		}
		return 0;
	}

	/**
	 * Calls a kernel32 function whose result must be non-zero. SetProcessWorkingSetSize(h, -1, -1)
	 * (trim the working set) has nothing to do here and reports success.
	 */
	public int call_nz(String function, int... args) {
		return 1;
	}
}
