/*
 * CefContextMenuParams, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose
 * native renderer cannot be had here: what a context menu was opened on; no page opens one here.
 */
package org.cef.callback;

public interface CefContextMenuParams {
}
