/*
 * CefSchemeRegistrar, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose
 * native renderer cannot be had here: the registrar of custom URL schemes handed to the app
 * handler; no scheme is registered here.
 */
package org.cef.callback;

public interface CefSchemeRegistrar {
}
