/*
 * CefBrowser, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native
 * renderer cannot be had here: jcef's native libraries are not on Maven Central and can't be
 * fetched at run time here, so no page is rendered and no script is run. This browser keeps what
 * the client asks it to show: the URL it loads and, in order, the scripts it is asked to run
 * (getExecutedScripts, the last SCRIPTS_KEPT of them). Its UI component is a plain AWT text area
 * that shows the same, so what the client asked can be read there. A (re)load "finishes" LOAD_MILLIS
 * later: the client's load handlers are told onLoadingStateChange(loading) and then (not loading),
 * on a thread of their own, as jcef calls them off the UI thread. Page events (titles, queries
 * from the page, menus, keys, downloads, popups) never come.
 */
package org.cef.browser;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.TextArea;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.cef.CefClient;
import org.cef.callback.CefStringVisitor;
import org.cef.handler.CefLoadHandler;

public class CefBrowser {

	static final int SCRIPTS_KEPT = 1000;
	static final long LOAD_MILLIS = 300;

	private CefClient client;
	private String url;
	private LinkedList<String> scripts = new LinkedList<String>();
	private TextArea component;
	private double zoomLevel;
	private boolean closed;

	public CefBrowser(CefClient client, String url) {
		this.client = client;
		this.url = url;
		finishLoading();
	}

	public synchronized String getURL() {
		return url;
	}

	/** The scripts run so far, oldest first. */
	public synchronized List<String> getExecutedScripts() {
		return new ArrayList<String>(scripts);
	}

	public synchronized Component getUIComponent() {
		if (component == null) {
			component = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
			component.setEditable(false);
			show();
		}
		return component;
	}

	/** Puts the URL and the scripts into the UI component, on the AWT event thread. */
	private void show() {
		if (component == null) {
			return;
		}
		final StringBuilder text = new StringBuilder(String.valueOf(url)).append('\n');
		for (String script : scripts) {
			text.append('\n').append(script);
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				component.setText(text.toString());
			}
		});
	}

	public void loadURL(String url) {
		synchronized (this) {
			this.url = url;
			show();
		}
		finishLoading();
	}

	public void reload() {
		finishLoading();
	}

	public synchronized void executeJavaScript(String code, String url, int line) {
		if (closed) {
			return;
		}
		scripts.add(code);
		if (scripts.size() > SCRIPTS_KEPT) {
			scripts.removeFirst();
		}
		if (component != null) {
			final String text = "\n" + code;
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					component.append(text);
				}
			});
		}
	}

	/** Tells the client's load handlers that loading starts and, LOAD_MILLIS later, is done. */
	private void finishLoading() {
		if (client == null) {
			return;
		}
		Thread thread = new Thread("CefBrowser load " + url) {
			public void run() {
				try {
					Thread.sleep(LOAD_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
				for (boolean loading : new boolean[] { true, false }) {
					for (CefLoadHandler handler : client.getLoadHandlers()) {
						if (closed) {
							return;
						}
						handler.onLoadingStateChange(CefBrowser.this, loading, false, false);
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** The page's source: the file of a file: URL; other pages are not fetched, so "". */
	public void getSource(CefStringVisitor visitor) {
		String source = "";
		try {
			if (url != null && url.startsWith("file:")) {
				source = new String(Files.readAllBytes(new File(new URI(url)).toPath()), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		visitor.visit(source);
	}

	/** A browser for the developer tools of this one (of no client); it shows this page's URL. */
	public CefBrowser getDevTools(Point inspectAt) {
		return new CefBrowser(null, "devtools: " + url);
	}

	public void setZoomLevel(double zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setFocus(boolean enable) {
		if (enable && component != null) {
			component.requestFocus();
		}
	}

	public void setCloseAllowed() {
	}

	public synchronized void close(boolean force) {
		closed = true;
	}

	public void doClose() {
		close(true);
	}
}
