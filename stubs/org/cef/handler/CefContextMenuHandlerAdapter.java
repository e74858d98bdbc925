/*
 * CefContextMenuHandlerAdapter, stand-in for the JCEF API (org.cef, Chromium Embedded for Java),
 * whose native renderer cannot be had here: a CefContextMenuHandler that does nothing until
 * overridden.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;

public abstract class CefContextMenuHandlerAdapter implements CefContextMenuHandler {

	public void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params, CefMenuModel model) {
	}

	public boolean onContextMenuCommand(CefBrowser browser, CefFrame frame, CefContextMenuParams params, int commandId, int eventFlags) {
		return false;
	}
}
