/*
 * CefSettings, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native
 * renderer cannot be had here (no jcef natives on Maven Central; see the
 * org.cef.browser.CefBrowser comment). The settings the client fills in; the stand-in has nothing
 * to apply them to.
 */
package org.cef;

public class CefSettings {

	public boolean windowless_rendering_enabled;
	public ColorType background_color;
	public String locale;
	public String log_file;
	public boolean persist_session_cookies;
	public String cache_path;

	public class ColorType {

		private int alpha;
		private int red;
		private int green;
		private int blue;

		public ColorType(int alpha, int red, int green, int blue) {
			this.alpha = alpha;
			this.red = red;
			this.green = green;
			this.blue = blue;
		}
	}
}
