/*
 * CefMessageRouterHandlerAdapter, stand-in for the JCEF API (org.cef, Chromium Embedded for Java),
 * whose native renderer cannot be had here: a CefMessageRouterHandler that handles no query until
 * overridden.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;

public abstract class CefMessageRouterHandlerAdapter implements CefMessageRouterHandler {

	public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request, boolean persistent, CefQueryCallback callback) {
		return false;
	}
}
