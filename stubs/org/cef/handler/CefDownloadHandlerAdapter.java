/*
 * CefDownloadHandlerAdapter, stand-in for the JCEF API (org.cef, Chromium Embedded for Java),
 * whose native renderer cannot be had here: a CefDownloadHandler that does nothing until
 * overridden.
 */
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefBeforeDownloadCallback;
import org.cef.callback.CefDownloadItem;
import org.cef.callback.CefDownloadItemCallback;

public abstract class CefDownloadHandlerAdapter implements CefDownloadHandler {

	public void onBeforeDownload(CefBrowser browser, CefDownloadItem downloadItem, String suggestedName, CefBeforeDownloadCallback callback) {
	}

	public void onDownloadUpdated(CefBrowser browser, CefDownloadItem downloadItem, CefDownloadItemCallback callback) {
	}
}
