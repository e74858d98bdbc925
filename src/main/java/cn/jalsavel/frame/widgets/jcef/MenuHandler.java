/*
 * Builds and handles a general right-click menu for JCEF browsers: copy, cut, paste, zoom, reload,
 * view source and, while KS.isconoleShow is set, developer tools. Custom IDs are run here and
 * reload goes through reloadPage. The remaining built-in IDs return false so CEF performs them.
 * The dev-tools dialog is owned by the Frame given to the constructor.
 */
package cn.jalsavel.frame.widgets.jcef;

import cn.jalsavel.cs.util.KS;

import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;
import org.cef.handler.CefContextMenuHandlerAdapter;

public class MenuHandler extends CefContextMenuHandlerAdapter {
    private static final int OPEN_NEW_WINDOW_ID = 10000;
    private static final int APPEND_TEXT_ID = 10001;
    private static final int ZOOM_OUT_ID = 10007;
    private static final int ZOOM_IN_ID = 10008;
    private static final int DEV_TOOLS_ID = 10009;

    /**
     * Owner of the dev-tools dialog; DevToolsDialog reads its location, so it must not be null
     * when that item is used.
     */
    private Frame parentFrame;

    /**
     * Tracked per handler instance, starting at 0.0. Each zoom step adds or subtracts 1.0 and
     * sends the new value, so one zoom-in followed by two zoom-outs gives -1.0.
     */
    private double zoomLevel = 0.0;

    private CefBrowser browser;

    public MenuHandler(Frame parent) {
        this.parentFrame = parent;
    }

    @Override
    public void onBeforeContextMenu(CefBrowser arg0, CefFrame arg1, CefContextMenuParams arg2, CefMenuModel arg3) {
        // Clearing drops CEF's default entries before the fixed list is added.
        arg3.clear();

        arg3.addItem(CefMenuModel.MenuId.MENU_ID_COPY, "复制");
        arg3.addItem(CefMenuModel.MenuId.MENU_ID_CUT, "剪切");
        arg3.addItem(CefMenuModel.MenuId.MENU_ID_PASTE, "粘贴");
        arg3.addSeparator();

        arg3.addItem(ZOOM_OUT_ID, "缩小");
        arg3.addItem(ZOOM_IN_ID, "放大");

        arg3.addItem(CefMenuModel.MenuId.MENU_ID_RELOAD, "刷新");
        arg3.addItem(CefMenuModel.MenuId.MENU_ID_VIEW_SOURCE, "查看源码");
        if (KS.isconoleShow) {
            arg3.addItem(DEV_TOOLS_ID, "开发者工具");
        }

    }

    @Override
    public boolean onContextMenuCommand(CefBrowser arg0, CefFrame arg1, CefContextMenuParams arg2, int arg3, int arg4) {
        boolean isHandled = false;
        switch (arg3) {
            case CefMenuModel.MenuId.MENU_ID_RELOAD:
                reloadPage(arg0);
                isHandled = true;
                break;
            case APPEND_TEXT_ID:
                arg0.executeJavaScript("document.body.innerHTML+='<div>添加一段文本</div>';", arg0.getURL(), 0);
                isHandled = true;
                break;
            case ZOOM_OUT_ID:
                arg0.setZoomLevel(zoomLevel -= 1.0);
                isHandled = true;
                break;
            case ZOOM_IN_ID:
                arg0.setZoomLevel(zoomLevel += 1.0);
                isHandled = true;
                break;
            case DEV_TOOLS_ID:
                showDevTools(arg0);
                isHandled = true;
                break;
            // Copy, cut, paste and view source land here and return false, which leaves them to
            // CEF's default handling.
            default:
                break;
        }
        return isHandled;
    }

    private void showDevTools(CefBrowser browser) {
        DevToolsDialog devTools = new DevToolsDialog(parentFrame, "DEV Tools", browser);
        devTools.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {

            }
        });
        devTools.setVisible(true);
    }

    public void reloadPage(CefBrowser browser) {
        browser.reload();
    }

}
