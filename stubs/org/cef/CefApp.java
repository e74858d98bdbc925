/*
 * CefApp, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native renderer
 * cannot be had here (no jcef natives on Maven Central; see the org.cef.browser.CefBrowser
 * comment). The application object: it hands out CefClients and reports its state to the app
 * handlers. Nothing native is started.
 */
package org.cef;

import java.util.ArrayList;
import java.util.List;

import org.cef.handler.CefAppHandlerAdapter;

public class CefApp {

	public enum CefAppState {
		NONE,
		INITIALIZED,
		TERMINATED
	}

	private static CefApp instance;
	private static CefAppState state = CefAppState.NONE;
	private static List<CefAppHandlerAdapter> appHandlers = new ArrayList<CefAppHandlerAdapter>();

	private List<CefClient> clients = new ArrayList<CefClient>();

	private CefApp() {
	}

	public static synchronized CefApp getInstance() {
		return getInstance(null, null);
	}

	public static synchronized CefApp getInstance(String[] args, CefSettings settings) {
		if (instance == null) {
			instance = new CefApp();
			setState(CefAppState.INITIALIZED);
		}
		return instance;
	}

	public static synchronized CefAppState getState() {
		return state;
	}

	public static synchronized void addAppHandler(CefAppHandlerAdapter appHandler) {
		appHandlers.add(appHandler);
	}

	static void setState(CefAppState newState) {
		state = newState;
		for (CefAppHandlerAdapter appHandler : new ArrayList<CefAppHandlerAdapter>(appHandlers)) {
			appHandler.stateHasChanged(newState);
		}
	}

	public synchronized CefClient createClient() {
		CefClient client = new CefClient();
		clients.add(client);
		return client;
	}

	public String getVersion() {
		return "org.cef stand-in, no renderer";
	}

	/** Disposes the clients and ends the application (state TERMINATED). */
	public void dispose() {
		synchronized (CefApp.class) {
			for (CefClient client : new ArrayList<CefClient>(clients)) {
				client.dispose();
			}
			clients.clear();
			instance = null;
			setState(CefAppState.TERMINATED);
		}
	}
}
