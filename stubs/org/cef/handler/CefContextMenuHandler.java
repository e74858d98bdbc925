/*
 * CefContextMenuHandler, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose
 * native renderer cannot be had here: builds a page's context menu and runs its commands; no page
 * opens a menu here.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;

public interface CefContextMenuHandler {

	void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params, CefMenuModel model);

	boolean onContextMenuCommand(CefBrowser browser, CefFrame frame, CefContextMenuParams params, int commandId, int eventFlags);
}
