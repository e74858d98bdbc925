/*
 * CefDisplayHandler, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native
 * renderer cannot be had here: told of a page's title changes, which don't come here.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;

public interface CefDisplayHandler {

	void onTitleChange(CefBrowser browser, String title);
}
