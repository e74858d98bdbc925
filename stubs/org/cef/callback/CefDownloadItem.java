/*
 * CefDownloadItem, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native
 * renderer cannot be had here: a download's state; nothing is downloaded here.
 */
package org.cef.callback;

public interface CefDownloadItem {

	boolean isComplete();

	String getFullPath();
}
