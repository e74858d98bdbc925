/*
 * CefQueryCallback, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native
 * renderer cannot be had here: the answer to a query from the page (window.java(...)); no query
 * comes here.
 */
package org.cef.callback;

public interface CefQueryCallback {

	void success(String response);
}
