/*
 * CefAppHandlerAdapter, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose
 * native renderer cannot be had here: told of the application's state changes (see
 * org.cef.CefApp).
 */
package org.cef.handler;

import org.cef.CefApp.CefAppState;
import org.cef.callback.CefSchemeRegistrar;

public abstract class CefAppHandlerAdapter {

	private String[] args;

	public CefAppHandlerAdapter(String[] args) {
		this.args = args;
	}

	public void stateHasChanged(CefAppState state) {
	}

	public void onRegisterCustomSchemes(CefSchemeRegistrar registrar) {
	}
}
