/*
 * CefDownloadItemCallback, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose
 * native renderer cannot be had here: control over a running download; nothing is downloaded here.
 */
package org.cef.callback;

public interface CefDownloadItemCallback {
}
