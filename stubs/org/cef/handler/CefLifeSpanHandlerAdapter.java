/*
 * CefLifeSpanHandlerAdapter, stand-in for the JCEF API (org.cef, Chromium Embedded for Java),
 * whose native renderer cannot be had here: asked before a page opens a popup; no page opens one
 * here.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public abstract class CefLifeSpanHandlerAdapter {

	public boolean onBeforePopup(CefBrowser browser, CefFrame frame, String targetUrl, String targetFrameName) {
		return false;
	}
}
