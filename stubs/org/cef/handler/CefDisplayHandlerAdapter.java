/*
 * CefDisplayHandlerAdapter, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose
 * native renderer cannot be had here: a CefDisplayHandler that does nothing until overridden.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;

public abstract class CefDisplayHandlerAdapter implements CefDisplayHandler {

	public void onTitleChange(CefBrowser browser, String title) {
	}
}
