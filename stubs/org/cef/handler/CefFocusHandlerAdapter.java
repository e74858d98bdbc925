/*
 * CefFocusHandlerAdapter, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose
 * native renderer cannot be had here: told when a page takes or gives up the keyboard focus, which
 * doesn't happen here.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;

public abstract class CefFocusHandlerAdapter {

	public void onGotFocus(CefBrowser browser) {
	}

	public void onTakeFocus(CefBrowser browser, boolean next) {
	}
}
