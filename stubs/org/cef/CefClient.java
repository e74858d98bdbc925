/*
 * CefClient, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native
 * renderer cannot be had here (no jcef natives on Maven Central; see the
 * org.cef.browser.CefBrowser comment). It makes the browsers and keeps the handlers added to it;
 * the browsers tell the load handlers when a page has "loaded" (see CefBrowser). The other
 * handlers are kept but never called, as there is no page to raise their events.
 */
package org.cef;

import java.util.ArrayList;
import java.util.List;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;
import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefDownloadHandler;
import org.cef.handler.CefFocusHandlerAdapter;
import org.cef.handler.CefKeyboardHandler;
import org.cef.handler.CefLifeSpanHandlerAdapter;
import org.cef.handler.CefLoadHandler;

public class CefClient {

	private List<CefBrowser> browsers = new ArrayList<CefBrowser>();
	private List<CefLoadHandler> loadHandlers = new ArrayList<CefLoadHandler>();
	private List<Object> handlers = new ArrayList<Object>();

	CefClient() {
	}

	public synchronized CefBrowser createBrowser(String url, boolean isOffscreenRendered, boolean isTransparent) {
		CefBrowser browser = new CefBrowser(this, url);
		browsers.add(browser);
		return browser;
	}

	/** The load handlers, for the browsers to tell. */
	public synchronized List<CefLoadHandler> getLoadHandlers() {
		return new ArrayList<CefLoadHandler>(loadHandlers);
	}

	public synchronized void addLoadHandler(CefLoadHandler handler) {
		loadHandlers.add(handler);
	}

	public synchronized void addDisplayHandler(CefDisplayHandler handler) {
		handlers.add(handler);
	}

	public synchronized void addKeyboardHandler(CefKeyboardHandler handler) {
		handlers.add(handler);
	}

	public synchronized void addDownloadHandler(CefDownloadHandler handler) {
		handlers.add(handler);
	}

	public synchronized void addLifeSpanHandler(CefLifeSpanHandlerAdapter handler) {
		handlers.add(handler);
	}

	public synchronized void addContextMenuHandler(CefContextMenuHandler handler) {
		handlers.add(handler);
	}

	public synchronized void addFocusHandler(CefFocusHandlerAdapter handler) {
		handlers.add(handler);
	}

	public synchronized void addMessageRouter(CefMessageRouter messageRouter) {
		handlers.add(messageRouter);
	}

	/** Closes the browsers and drops the handlers. */
	public synchronized void dispose() {
		for (CefBrowser browser : browsers) {
			browser.close(true);
		}
		browsers.clear();
		loadHandlers.clear();
		handlers.clear();
	}
}
