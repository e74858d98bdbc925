/*
 * CefMessageRouter, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native
 * renderer cannot be had here: routes the page's window.java(...) queries to its handlers. There
 * is no page here, so the handlers are kept and no query arrives.
 */
package org.cef.browser;

import java.util.ArrayList;
import java.util.List;

import org.cef.handler.CefMessageRouterHandler;

public class CefMessageRouter {

	public static class CefMessageRouterConfig {

		private String jsQueryFunction;
		private String jsCancelFunction;

		public CefMessageRouterConfig(String jsQueryFunction, String jsCancelFunction) {
			this.jsQueryFunction = jsQueryFunction;
			this.jsCancelFunction = jsCancelFunction;
		}
	}

	private CefMessageRouterConfig config;
	private List<CefMessageRouterHandler> handlers = new ArrayList<CefMessageRouterHandler>();

	private CefMessageRouter(CefMessageRouterConfig config) {
		this.config = config;
	}

	public static CefMessageRouter create(CefMessageRouterConfig config) {
		return new CefMessageRouter(config);
	}

	public synchronized boolean addHandler(CefMessageRouterHandler handler, boolean first) {
		if (first) {
			handlers.add(0, handler);
		} else {
			handlers.add(handler);
		}
		return true;
	}
}
