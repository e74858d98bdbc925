/*
 * CefBeforeDownloadCallback, stand-in for the JCEF API (org.cef, Chromium Embedded for Java),
 * whose native renderer cannot be had here: lets a download go on to a path; nothing is downloaded
 * here.
 */
package org.cef.callback;

public interface CefBeforeDownloadCallback {

	void Continue(String downloadPath, boolean showDialog);
}
