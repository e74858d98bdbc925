/*
 * CefMenuModel, stand-in for the JCEF API (org.cef, Chromium Embedded for Java), whose native
 * renderer cannot be had here: the items of a page's context menu, as the menu handlers build it.
 * No page opens a menu here. MenuId holds the ids of the built-in commands the client uses.
 */
package org.cef.callback;

public interface CefMenuModel {

	public static final class MenuId {
		public static final int MENU_ID_RELOAD = 1;
		public static final int MENU_ID_PRINT = 2;
		public static final int MENU_ID_VIEW_SOURCE = 3;
		public static final int MENU_ID_CUT = 4;
		public static final int MENU_ID_COPY = 5;
		public static final int MENU_ID_PASTE = 6;
		public static final int MENU_ID_SELECT_ALL = 7;
	}

	boolean clear();

	boolean addItem(int commandId, String label);

	boolean addSeparator();

	boolean setEnabled(int commandId, boolean enabled);
}
