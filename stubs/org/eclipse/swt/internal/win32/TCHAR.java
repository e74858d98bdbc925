/*
 * Stand-in for org.eclipse.swt.internal.win32.TCHAR (Windows SWT build): a character buffer of
 * 2-byte chars handed to the registry calls of OS, which here find nothing.
 */
package org.eclipse.swt.internal.win32;

public class TCHAR {

	/** Bytes per character (UTF-16). */
	public static final int sizeof = 2;

	char[] chars;

	public TCHAR(int codePage, String string, boolean terminate) {
		this(codePage, string.length() + (terminate ? 1 : 0));
		string.getChars(0, string.length(), chars, 0);
	}

	public TCHAR(int codePage, int length) {
		chars = new char[length];
	}

	/** Characters before the first terminating zero. */
	public int strlen() {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == 0) {
				return i;
			}
		}
		return chars.length;
	}

	public String toString(int start, int length) {
		return new String(chars, start, length);
	}
}
