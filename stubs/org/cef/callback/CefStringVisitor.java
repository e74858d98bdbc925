/*
 * CefStringVisitor, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native
 * renderer cannot be had here: receives a string asked for, such as a page's source.
 */
package org.cef.callback;

public interface CefStringVisitor {

	void visit(String string);
}
