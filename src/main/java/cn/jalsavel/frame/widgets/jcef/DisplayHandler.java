/*
 * Forwards each page title change reported by CEF to the KSTCefBrowser given at construction, by
 * calling its onUrlChanged with the title as the argument.
 */
package cn.jalsavel.frame.widgets.jcef;

import cn.jalsavel.frame.widgets.KSTCefBrowser;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefDisplayHandlerAdapter;

public class DisplayHandler extends CefDisplayHandlerAdapter {

    private KSTCefBrowser browser;

    public DisplayHandler(KSTCefBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onTitleChange(CefBrowser browser, String title) {
        this.browser.onUrlChanged(browser, title);
    }

}
