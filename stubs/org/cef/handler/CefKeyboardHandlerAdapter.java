/*
 * CefKeyboardHandlerAdapter, stand-in for the JCEF API (org.cef, Chromium Embedded for Java),
 * whose native renderer cannot be had here: a CefKeyboardHandler that lets every key through until
 * overridden.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.misc.BoolRef;

public abstract class CefKeyboardHandlerAdapter implements CefKeyboardHandler {

	public boolean onPreKeyEvent(CefBrowser browser, CefKeyEvent event, BoolRef isKeyboardShortcut) {
		return false;
	}

	public boolean onKeyEvent(CefBrowser browser, CefKeyEvent event) {
		return false;
	}
}
