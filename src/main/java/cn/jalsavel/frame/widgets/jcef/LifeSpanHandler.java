/*
 * Decides where a page that a browser tries to open as a popup is shown. It always returns true,
 * so CEF creates no popup window of its own.
 */
package cn.jalsavel.frame.widgets.jcef;

import cn.jalsavel.cs.ui.KSTJcefBrowserShell;
import cn.jalsavel.cs.util.SWTUtil;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLifeSpanHandlerAdapter;
import org.eclipse.swt.widgets.Composite;

public class LifeSpanHandler extends CefLifeSpanHandlerAdapter {

    private Composite shell;

    public LifeSpanHandler(Composite shell) {
        this.shell = shell;
    }

    @Override
    public boolean onBeforePopup(CefBrowser arg0, CefFrame arg1, String url, String arg3) {
        //在程序里面打开页面
        boolean isInsideUrl = isInternalUrl(url);
        // A URL that matches one of isInternalUrl's fixed substrings, or contains .mp4 or .mov,
        // goes to SWTUtil.programLaunchByIE; every other URL opens in a KSTJcefBrowserShell under
        // shell.
        boolean isMedia = (url.contains(".mp4") || url.contains(".mov"));
        if (!isInsideUrl && !isMedia) {
            KSTJcefBrowserShell.openWithDefaultTitle(shell, url);
        } else {
            //在默认浏览器打开
            SWTUtil.programLaunchByIE(url);
        }
        return true;
    }

    private boolean isInternalUrl(String url) {
        return url.contains("bs/codeTest.jsp")
                || url.contains("bs/im.htm")
                || url.contains("upload/")
                || url.contains("upload.api.weibo.com/")
                || url.contains("mmbiz.qpic.cn/sz_mmbiz_jpg");
    }

}
