/*
 * CefFrame, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native renderer
 * cannot be had here: the frame handed to page callbacks, which never come here.
 */
package org.cef.browser;

public class CefFrame {
}
