/*
 * Hosts a JCEF browser in a framed SWT window and passes results from the loaded page back to the
 * window that opened it. openOrActivate keeps one window per title in a static map: it reuses and
 * reloads a live one, or builds, sizes, centers and registers a new one, then records the caller
 * as sourceComposite and shows a progress overlay. Page events drive the rest: when loading stops
 * the overlay is hidden, a finished download offers to open its folder, and title changes or
 * message-router queries that carry results are forwarded as JSON into the source window's scripts
 * before this window closes itself. Widget work is posted with asyncExec so it runs on the UI
 * thread whatever thread the callback came from.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.frame.widgets.jcef.LifeSpanHandler;
import cn.jalsavel.frame.widgets.jcef.MenuHandler;
import cn.jalsavel.resource.FontResources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefBeforeDownloadCallback;
import org.cef.callback.CefDownloadItem;
import org.cef.callback.CefDownloadItemCallback;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.cef.handler.CefDownloadHandlerAdapter;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 内嵌 jcef 浏览器的窗口
 */
public class KSTJcefBrowserShell extends KSFrame2015 implements ResourceUiInterface {

    /**
     * Initial content handed to browser.showContent in initBrowser; later navigation goes through
     * loadUrl and does not update this field.
     */
    private String url;

    private KSTCefBrowser browser;

    /**
     * Overlay created by showProgress and closed by hideProgress; it is only touched inside
     * asyncExec runnables, so only on the display thread.
     */
    private KSImgProgressShell progressShell;

    /**
     * Guard that makes a title carrying an openid payload be forwarded once; a Job clears it two
     * seconds after handling so a later payload can pass.
     */
    private boolean openIdHandled = false;

    /**
     * Mirrors the text last passed to setText.
     */
    private String titleText = "";

    /**
     * Static registry of open windows keyed by window title; openOrActivate reads and fills it,
     * and the dispose listener removes the entry under the window's current text.
     */
    private static Map<String, KSTJcefBrowserShell> openShells = new HashMap<String, KSTJcefBrowserShell>();

    /**
     * Window that asked for this browser; results are forwarded and this window closes only when
     * it is a KSTJcefBrowserShell, otherwise payloads are dropped and the window stays open.
     */
    private Composite sourceComposite;

    /**
     * Constructors only store the url; the browser is built later by initBrowser, which createBody
     * calls.
     */
    public KSTJcefBrowserShell(Shell parent, int style, String url) {
        super(parent, style);
        this.url = url;
    }

    public KSTJcefBrowserShell(Display display, int style, String url) {
        super(display, style);
        this.url = url;
    }

    /**
     * Left empty so the subclass check in SWT's base implementation does not reject this class.
     */
    @Override
    protected void checkSubclass() {
    }

    @Override
    public void createBody(Composite bodyComposite) {
        // Gives bodyCanvas a fixed 30-pixel, full-width blue strip; the browser then fills
        // bodyComposite below it.
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.heightHint = 30;
        bodyCanvas.setLayoutData(gd);
        bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

        initBrowser(bodyComposite, this.url);
    }

    /**
     * Zero margins and spacing let the browser fill the container edge to edge; the handlers are
     * attached only after the browser exists, since setupHandlers calls into it.
     */
    public void initBrowser(Composite container, String content) {
        GridLayout layout = new GridLayout(1, true);
        layout.marginBottom = 0;
        layout.marginTop = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        container.setLayout(layout);

        this.browser = new KSTCefBrowser(container, SWT.CENTER);
        browser.setLayoutData(new GridData(GridData.FILL_BOTH));
        browser.showContent(content);

        browser.addContextMenuHandler(new MenuHandler(browser.getFrame()));

        // Dropping the registry entry on dispose makes the next openOrActivate with this title
        // build a new window instead of reusing a dead one.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                openShells.remove(getText());
            }
        });

        setupHandlers();
    }

    /**
     * 异步打开进度条
     */
    private void showProgress() {
        // Any existing overlay is closed first so only one is shown; the overlay is inset 10 px at
        // each side and 30 px from the top, e.g. bounds (100,100,1080,760) give
        // (110,130,1060,730).
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (progressShell != null && !progressShell.isDisposed()) {
                    progressShell.close();
                }
                progressShell = new KSImgProgressShell(getShell(), null);
                Rectangle r = getBounds();
                progressShell.setBounds(r.x + 10, r.y + 30, r.width - 20, r.height - 30);
                progressShell.setVisible(true);
            }
        });
    }

    /**
     * 异步关闭进度条
     */
    private void hideProgress() {
        // Nulling the field after closing makes a second hide a no-op; failures are logged and not
        // rethrown.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressShell != null && !progressShell.isDisposed()) {
                        progressShell.close();
                        progressShell = null;
                    }
                } catch (Exception ex) {
                    PrintInfoUtil.print("关闭进度条", ex);
                }
            }
        });
    }

    private void setupHandlers() {
        //网页加载完毕后的业务
        browser.addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
                try {
                    // Runs each time loading stops, so every navigation that showed the overlay
                    // ends by hiding it.
                    if (!isLoading) { //加载完成
                        hideProgress();
                    }
                } catch (Exception ex) {
                    PrintInfoUtil.print(" 设置字体大小", ex);
                }
            }
        });

        //下载事件监听
        browser.addDownloadHandler(new CefDownloadHandlerAdapter() {
            @Override
            public void onBeforeDownload(CefBrowser browser, CefDownloadItem downloadItem, String suggestedName, CefBeforeDownloadCallback callback) {
                // Passes the suggested name as the target and asks CEF to show its save dialog, so
                // the user picks where the file goes.
                callback.Continue(suggestedName, true);
            }

            @Override
            public void onDownloadUpdated(CefBrowser browser, CefDownloadItem downloadItem, CefDownloadItemCallback callback) {
                String fullPath = downloadItem.getFullPath();
                // This callback fires repeatedly while a download progresses; the prompt appears
                // only once it is complete and a full path is known.
                if (downloadItem.isComplete() && !Objects.isNull(fullPath)) {
                    promptOpenFolder(fullPath);
                }
            }
        });

        //新页面弹出事件
        browser.addLifeSpanHandler(new LifeSpanHandler(this));

        //监听网页标题变化，用于获取后台系统回传的值
        browser.addDisplayHandler(new CefDisplayHandlerAdapter() {
            @Override
            public void onTitleChange(CefBrowser browser, String title) {
                try {
                    //新版账号体系js回调
                    if (title != null && title.contains("{\"openid\"")) {
                        KSTJcefBrowserShell.this.browser.executeScriptBoolean("document.title='';");
                        if (!openIdHandled) {
                            openIdHandled = true;
                            try {
                                if (sourceComposite instanceof KSTJcefBrowserShell) {
                                    KSTJcefBrowserShell parent = (KSTJcefBrowserShell) sourceComposite;
                                    String jsonStr = title;
                                    // A payload cut short before its closing brace gets a quote
                                    // and brace appended, e.g. {"openid":"abc becomes
                                    // {"openid":"abc"}.
                                    if (!jsonStr.endsWith("}")) {
                                        jsonStr = jsonStr + "\"}";
                                    } else if (!jsonStr.endsWith("}")) {
                                        jsonStr = jsonStr + "}";
                                    }
                                    // The text reaches the parent page through JSON.parse on an
                                    // escaped string literal, not spliced in as code.
                                    String jsonArg = toJsonParseExpression(jsonStr);
                                    // Both callbacks are tried on the parent page, each only if
                                    // defined; the returned boolean is not read here.
                                    parent.executeScript("(function(){window.scanCallback1 && window.scanCallback1(" + jsonArg + ");return window.scanCallback1?true:false})()");
                                    parent.executeScript("(function(){window.scanCallback && window.scanCallback(" + jsonArg + ");return window.scanCallback?true:false})()");
                                    closeWindow();
                                }
                            } catch (Exception ex) {
                                PrintInfoUtil.print("绑定微信号: " + title, ex);
                            } finally { //延迟2秒
                                // Runs whether forwarding succeeded or failed; the Job clears the
                                // guard 2000 ms later on an Eclipse jobs worker thread.
                                Job job = new Job("close") {
                                    @Override
                                    protected IStatus run(IProgressMonitor monitor) {
                                        openIdHandled = false;
                                        return Status.OK_STATUS;
                                    }
                                };
                                job.schedule(2000);
                            }
                        }
                    } else if (title != null && "success".equals(title)) {
                        if (sourceComposite instanceof KSTJcefBrowserShell) {
                            KSTJcefBrowserShell.this.browser.executeScriptBoolean("document.title='';");
                            KSTJcefBrowserShell parent = (KSTJcefBrowserShell) sourceComposite;
                            parent.reload();
                            closeWindow();
                        }
                    } else if (title != null && "My JSP 'scanCallback.jsp' starting page".equals(title)) {
                        KSTJcefBrowserShell.this.browser.executeScriptBoolean("document.title='';");
                        injectRequestScript("window.returnValue");
                    }
                } catch (Exception ex) {
                    PrintInfoUtil.print("新版账号体系", ex);
                }
            }
        });

        //js回调
        browser.addMessageRouterHandler(new CefMessageRouterHandlerAdapter() {
            // A non-empty request is forwarded to the parent page's handleScanCallback as parsed
            // JSON and this window closes; the query is always answered with success and reported
            // handled, even when nothing was forwarded.
            @Override
            public boolean onQuery(CefBrowser browser, CefFrame frame, long query_id, String request, boolean persistent, CefQueryCallback callback) {
                if (KSUtil.isNotEmpty(request)) {
                    if (sourceComposite instanceof KSTJcefBrowserShell) {
                        KSTJcefBrowserShell parent = (KSTJcefBrowserShell) sourceComposite;
                        parent.executeScript("(function(){window.handleScanCallback && window.handleScanCallback(" + toJsonParseExpression(request) + ");return window.handleScanCallback?true:false})()");
                        closeWindow();
                    }
                }
                callback.success("Java后台处理了数据");
                return true;
            }
        });
    }

    /**
     * 将 JSON 文本转换为 JSON.parse 表达式，文本以 JS 字符串字面量传入
     */
    private static String toJsonParseExpression(String json) {
        StringBuilder sb = new StringBuilder("JSON.parse(\"");
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append("\")");
        return sb.toString();
    }

    /**
     * 异步关闭当前窗口
     */
    private void closeWindow() {
        // Posted asynchronously so page callbacks can call it; the disposed check covers a window
        // already closed by an earlier call.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!KSTJcefBrowserShell.this.isDisposed()) {
                        KSTJcefBrowserShell.this.close();
                    }
                } catch (Exception ex) {
                    PrintInfoUtil.print("关闭当前窗口", ex);
                }
            }
        });
    }

    /**
     * 引入js调用后台Java方法
     */
    public void injectRequestScript(String request) {
        // The request is inserted raw as a JS expression, not quoted, so callers pass code such as
        // window.returnValue; the call is non-persistent, its reply arrives in onQuery, and the
        // page-side success and failure handlers do nothing.
        StringBuffer sb = new StringBuffer();
        sb.append("\twindow.java({ ");
        sb.append("\t\trequest: " + request + ",");
        sb.append("\t\tpersistent:false,");
        sb.append("\t\tquery_id:false,");
        sb.append("\t\tonSuccess: function(response) {");
        sb.append("\t\t},");
        sb.append("onFailure: function(error_code, error_message) {}");
        sb.append("});");
        executeScript(sb.toString());
    }

    /**
     * 执行JS命令
     */
    public void executeScript(String script) {
        // Public so child windows opened from this page can run script in it.
        browser.executeScript(script);
    }

    /**
     * 弹窗--询问是否打开文件夹
     */
    private void promptOpenFolder(final String fullPath) {
        // The dialog is built on the display thread; on confirmation Program.launch opens the
        // file's parent folder with the system handler.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                KSConfirmDialog confirm = new KSConfirmDialog(KSTJcefBrowserShell.this, "下载成功，是否打开文件夹");
                confirm.open();
                if (confirm.isConfirmed()) {
                    Program.launch(new File(fullPath).getParent());
                }
            }
        });
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        this.titleText = text;
    }

    /**
     * The window layout is redone after the load is requested, posted to the display thread.
     */
    public void loadUrl(String url) {
        browser.loadUrl(url);
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                layout();
            }
        });
    }

    /**
     * openOrActivate sets this on every call, so the most recent caller receives the results.
     */
    public void setSourceComposite(Composite sourceComposite) {
        this.sourceComposite = sourceComposite;
    }

    /**
     * The fixed title is also the registry key, so every call here shares one window.
     */
    public static void openWithDefaultTitle(Composite parent, String url) {
        String inline = "星云在线客服配置中心";
        openOrActivate(parent, url, inline);
    }

    /**
     * All work is posted to the display thread; a call with a title that has a live window loads
     * the new url into it, while any other title gets a new 1080x760 window that is centered and
     * registered; either way the caller becomes the source, the window is un-minimized, opened and
     * shows the progress overlay; errors are logged.
     */
    public static void openOrActivate(final Composite parent, final String url, final String inline) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    KSTJcefBrowserShell shellSelf = openShells.get(inline);
                    if (shellSelf != null && !shellSelf.isDisposed()) {
                        shellSelf.loadUrl(url);
                        shellSelf.toggleMinimized();
                    } else {
                        // Clears an entry that may still point to a disposed window.
                        openShells.remove(inline); //清理缓存

                        shellSelf = new KSTJcefBrowserShell(parent.getShell(), 1264, url);
                        shellSelf.setText(inline);
                        shellSelf.initWindow(inline);
                        shellSelf.setSize(1080, 760);
                        shellSelf.setImage(ResourceUiInterface.swtResources.getImage(R.main_ks20));

                        SystemFrame.getInstance().centerShell(shellSelf);
                        openShells.put(inline, shellSelf);
                    }
                    shellSelf.setSourceComposite(parent);
                    shellSelf.setMinimized(false);
                    shellSelf.open();
                    shellSelf.showProgress();
                } catch (Exception ex) {
                    PrintInfoUtil.print("打开 jcef浏览器", ex);
                }
            }
        });
    }

    /**
     * Sets the title font, tooltip, text and icons, then initLayout builds the body.
     */
    @Override
    public void initWindow(String text) {
        this.titleCentered = true;
        this.titleFont = swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE);
        setToolTipText(text);
        setText(text);
        setImage(swtResources.getImage(R.main_corelog));
        setImages(new Image[]{swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32)});
        setBackground(swtResources.getColor(R.color_white));
        setBackgroundMode(SWT.INHERIT_FORCE);
        initLayout(null, SWT.NONE);
    }

    /**
     * 刷新网页
     */
    public void reload() {
        // Called by a child window when its page reports "success".
        browser.reloadBrowser();
    }

    /**
     * The remaining interface hooks do nothing here, and saveOrUpate reports false.
     */
    @Override
    public void refreshSkin() {
    }

    @Override
    public void initData() {
    }

    @Override
    public boolean saveOrUpate() {
        return false;
    }

}
