/*
 * CefKeyboardHandler, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose
 * native renderer cannot be had here: told of key events in a page; no key event comes here.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.misc.BoolRef;

public interface CefKeyboardHandler {

	public static final class CefKeyEvent {

		public enum EventType {
			KEYEVENT_RAWKEYDOWN,
			KEYEVENT_KEYDOWN,
			KEYEVENT_KEYUP,
			KEYEVENT_CHAR
		}

		public EventType type;
		public int modifiers;
		public int windows_key_code;
		public char character;
		public char unmodified_character;
	}

	boolean onPreKeyEvent(CefBrowser browser, CefKeyEvent event, BoolRef isKeyboardShortcut);

	boolean onKeyEvent(CefBrowser browser, CefKeyEvent event);
}
