/*
 * CefLoadHandler, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native
 * renderer cannot be had here: told when a page starts and finishes loading (see CefBrowser); load
 * ends and errors of a real page don't come here.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLoadHandler {

	enum ErrorCode {
		ERR_NONE,
		ERR_FAILED
	}

	void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward);

	void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);

	void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);
}
