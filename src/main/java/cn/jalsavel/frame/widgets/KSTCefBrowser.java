/*
 * Embeds a Chromium browser (JCEF) in an SWT composite through an AWT frame made by SWT_AWT, and
 * rebuilds that browser whenever the page reports no text. initBrowser creates the frame, takes
 * the process-wide CefApp from getCefApp, creates a client and calls setBrowserPanel.
 * setBrowserPanel creates the browser on the caller's thread, places its component on the AWT
 * event thread and then lays out on the SWT thread. Every add*Handler method writes to the client,
 * so initBrowser must run first. scheduleRefresh starts a self-rescheduling Job that runs
 * jcefOuterText() and checks htmlText, which only setHtmlText writes; on empty text it shows a
 * progress bar, rebuilds the browser and calls back. Disposing the shell closes the browser,
 * client and frame.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.ui.KSImgProgressBar;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefSchemeRegistrar;
import org.cef.handler.CefAppHandlerAdapter;
import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefDownloadHandler;
import org.cef.handler.CefFocusHandlerAdapter;
import org.cef.handler.CefKeyboardHandler;
import org.cef.handler.CefKeyboardHandlerAdapter;
import org.cef.handler.CefLifeSpanHandlerAdapter;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefMessageRouterHandler;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class KSTCefBrowser extends KsEnableVisiblePanel implements ResourceUiInterface{
    private CefClient client;
    private CefBrowser browser;
    private java.awt.Component browserComponent;
    /**
     * Cleared by onTakeFocus; onGotFocus acts only while it is false, so the AWT focus owner is
     * cleared and focus passed to the browser once each time focus comes back.
     */
    private boolean focused=true;
    /**
     * Last URL given to initBrowser or loadUrl; the refresh job rebuilds the browser from it.
     */
    private String url = "";
    /**
     * Passed to createBrowser as false, giving a windowed browser; this matches
     * windowless_rendering_enabled = false in getCefApp.
     */
    private boolean osrEnabled = false;
    private boolean transparentBackground = false;
    private java.awt.Frame frame;
    private String lastText = "";
    /**
     * Set by setBrowserPanel and cleared only in the finally of its AWT runnable, so a rebuild
     * asked for before the previous component is in the frame is logged and dropped.
     */
    private boolean creating=false;

    private KSImgProgressBar progressBar;
    private Label progressLabel;



    /**
     * SWT.EMBEDDED is what lets SWT_AWT.new_Frame host an AWT frame in this composite;
     * NO_BACKGROUND stops SWT painting over that area.
     */
    public KSTCefBrowser(Composite parent, int operation) {
        super(parent,operation| SWT.EMBEDDED  | SWT.NO_BACKGROUND);
    }

    public void showContent(String url) {
        this.initBrowser(url,true);
    }

    /**
     * Each call makes a new frame and client and adds another shell dispose listener; the client
     * must exist before setBrowserPanel because that method calls client.createBrowser.
     */
    public synchronized void initBrowser(String url,boolean isInit){
        this.url = url;


        this.setBackground(swtResources.getColor(R.color_white));
        this.setLayout(frameUtil.createGridLayout(1));
        this.setBackgroundMode(SWT.INHERIT_FORCE);

        // Display.getDefault() creates the default display if there is none yet, so that SWT_AWT
        // has one.
        if(Display.getCurrent()==null){
            Display.getDefault();
        }
        frame = SWT_AWT.new_Frame(this);
        frame.setTitle("客服助手");
        frame.setVisible(true);

        client = getCefApp().createClient();

        // Create the browser.
        setBrowserPanel(url);

        // Only with isInit true does the new client get the reload handler: a raw key-down whose
        // Windows key code is 116 reloads the page. Returning false lets the page still receive
        // the key.
        if(isInit){
            this.addKeyboardHandler(new CefKeyboardHandlerAdapter(){
                @Override
                public boolean onKeyEvent(CefBrowser browser, CefKeyEvent event) {
                    if(event.windows_key_code==116 && event.type==CefKeyEvent.EventType.KEYEVENT_RAWKEYDOWN){
                        KSTCefBrowser.this.browser.reload();
                    }
                    return false;
                }
            });
        }

        /**
         * 注册焦点事件的处理
         */
        client.addFocusHandler(new CefFocusHandlerAdapter() {
            @Override
            public void onGotFocus(CefBrowser browser) {
                if (focused == true) return;
                focused = true;
                // The AWT global focus owner is cleared first, so keyboard input goes to the
                // native browser after setFocus.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                browser.setFocus(true);
            }
            @Override
            public void onTakeFocus(CefBrowser browser, boolean next) {
                focused = false;
            }
        });


        this.addControlListener(new ControlAdapter(){
            @Override
            public void controlResized(ControlEvent event) {
                super.controlResized(event);
            }
        });

        // Cleanup is tied to the shell, not this composite. setCloseAllowed comes before the
        // forced close; the fields are then nulled, so executeScript finds a null browser and
        // returns.
        this.getShell().addDisposeListener(new DisposeListener(){
            @Override
            public void widgetDisposed(DisposeEvent event) {
                if(browser!=null){
                    browser.setCloseAllowed();
                    browser.close(true);
                    browser.doClose();
                }
                if(client!=null){client.dispose();}
                if(frame!=null){frame.dispose();}

                browserComponent = null;
                browser = null;
                client = null;
                frame = null;

            }
        });
        this.layout();
    }

    /**
     * Closes any earlier browser, creates a new one on a cache-busting URL, swaps its component
     * into the frame on the AWT thread and then lays out the composite on the SWT thread.
     */
    private synchronized void setBrowserPanel(String url) {
        try{
            if(creating){
                KSIssueLogUtil.getInstance().print(" repaint createContent  setBrowerPanel  isInit  ");
                return;
            }
            creating = true;
            if(browser!=null){
                // Errors while closing the old browser are logged and swallowed, so a new browser
                // is still created.
                try{
                    browser.setCloseAllowed();
                    browser.close(true);
                    browser.doClose();
                    browser = null;
                    browserComponent = null;

                }catch(Throwable e){
                    PrintInfoUtil.print(" 添加浏览器到界面 销毁  ",e);
                }
            }
            //此处为了刷新浏览器
            String url_ = url.contains("?")?(url+"&v="+System.currentTimeMillis()):(url+"?v="+System.currentTimeMillis());
            browser = client.createBrowser(url_, osrEnabled, transparentBackground);
            browserComponent = browser.getUIComponent();

            // AWT containers must be changed on the AWT event thread, so only browser creation
            // happens on the caller's thread.
            java.awt.EventQueue.invokeLater(new Runnable(){
                @Override
                public void run() {
                    try{
                        KSIssueLogUtil.getInstance().print(" repaint createContent  setBrowerPanel  ");
                        // removeAll drops the old browser component before the new one is added at
                        // CENTER.
                        frame.removeAll();
                        Panel contentPanel = new Panel(new BorderLayout());
                        frame.add(contentPanel);
                        frame.add(browserComponent,BorderLayout.CENTER);

                        frame.invalidate();
                        frame.validate();
                        frame.repaint();
                        frame.pack();


                        // SWT layout has to run on the SWT UI thread, which is why it goes through
                        // asyncExec from this AWT callback.
                        Display.getDefault().asyncExec(new Runnable(){
                            @Override
                            public void run() {
                                KSTCefBrowser.this.layout();
                            }
                        });
                    }catch(Exception e){
                        PrintInfoUtil.print(" repaint createContent  setBrowerPanel  ",e);
                        KSIssueLogUtil.getInstance().print(" repaint createContent  setBrowerPanel  Exception  ");
                    }finally{
                        // Reset in finally so a failure while placing the component still allows
                        // later rebuilds.
                        creating = false;
                    }
                }
            });

        }catch(Throwable e){
            PrintInfoUtil.print(" 添加浏览器到界面  ",e);
        }
    }

    /**
     * 成功处理的回调
     * 重新刷新窗口时调用
     * */
    public void scheduleRefresh(final KsCommCommand command,int delayerTime){

        /**
         * 刷新界面
         */
        Job refreshJob = new Job("record repaint"){
            protected IStatus run(IProgressMonitor monitor) {
                // Returning before the try skips the finally, so no further job is scheduled and
                // the loop ends.
                if(KSTCefBrowser.this.isDisposed()){return Status.OK_STATUS;}
                try{
                    if(browser != null){
                        executeScript("jcefOuterText()");
                    }
                    // Leaves a second between running jcefOuterText() and checking htmlText, which
                    // only setHtmlText writes.
                    Thread.sleep(1000);
                    // Empty text counts as a blank page: the progress bar covers the frame while
                    // the browser is rebuilt, then the next check waits 20 s.
                    if(KSUtil.isEmpty(htmlText)){
                        showProgress();//显示进度条

                        KSIssueLogUtil.getInstance().print(" repaint createContent  htmlText :  null");
                        // May return at once without rebuilding if an earlier rebuild has not
                        // finished placing its component.
                        setBrowserPanel(url);

                        if(command!=null){
                            Thread.sleep(1300);//缓冲，等待事件响应完毕
                            KSIssueLogUtil.getInstance().print(" repaint createContent  ksCommCommand ");
                            command.doCallback(null);
                        }
                        hideProgress();//隐藏进度条
                        Thread.sleep(20000);
                    }else{
                        Thread.sleep(1000);
                    }
                }catch(Throwable e){
                    PrintInfoUtil.print("刷新界面",e);
                    try {Thread.sleep(10000);} catch (Exception e1) {}
                }finally{
                    // Clearing htmlText means each cycle needs a fresh report from the page; a
                    // non-empty value never carries over.
                    htmlText = "";
                    hideProgress();//隐藏进度条
                    scheduleRefresh(command, 0);
                }
                return Status.OK_STATUS;
            }
        };
        refreshJob.schedule(delayerTime);
    }

    /**
     * 显示进度条
     */
    private void showProgress(){
        // The progress bar and label are created once, on the UI thread, and reused; the AWT frame
        // is hidden so they show in its place.
        Display.getDefault().asyncExec(new Runnable(){
            @Override
            public void run() {
                if(progressBar==null){
                    int progressBarStyle = SWT.NONE;
                    progressBar = new KSImgProgressBar(KSTCefBrowser.this,progressBarStyle);
                    progressBar.startAnimation(R.shImg_wordPace,100L,8);

                    // The cast expects the progress bar to already carry GridData layout data.
                    GridData pgLayoutData = (GridData)progressBar.getLayoutData();
                    pgLayoutData.verticalIndent = 70;
                    pgLayoutData.grabExcessHorizontalSpace = true;
                    pgLayoutData.horizontalAlignment = GridData.CENTER;

                    int labelStyle = SWT.NONE;
                    progressLabel = projectGuiUtil.createLabel(KSTCefBrowser.this, labelStyle, Messages.word_pace);
                    progressLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));

                    GridData new_laLayoutData = new GridData(GridData.CENTER, GridData.FILL, true, false);
                    progressLabel.setForeground(swtResources.getColor(R.color_gray72));
                    new_laLayoutData.verticalIndent = 18;
                    progressLabel.setLayoutData(new_laLayoutData);

                }
                frame.setVisible(false);
                progressBar.setVisible(true);
                progressLabel.setVisible(true);
                KSTCefBrowser.this.layout();
            }
        });

    }

    /**
     * 隐藏进度条
     * */
    private void hideProgress(){
        // Relayouts only when a widget was actually visible, so the second call in each empty-text
        // cycle (try, then finally) does nothing.
        Display.getDefault().asyncExec(new Runnable(){
            @Override
            public void run() {
                try{
                    if(KSTCefBrowser.this.isDisposed()){return;}

                    boolean isChange=false;
                    if(progressBar!=null && progressBar.isDisposed()==false && progressBar.getVisible()){
                        progressBar.setVisible(false);
                        isChange = true;
                    }
                    if(progressLabel!=null &&progressLabel.isDisposed()==false && progressLabel.getVisible()){
                        progressLabel.setVisible(false);
                        isChange = true;
                    }
                    if(isChange){
                        // The frame is shown again, then this composite is packed and it and its
                        // parent are laid out so the browser fills the space again.
                        frame.setVisible(true);
                        KSTCefBrowser.this.pack();
                        KSTCefBrowser.this.layout();
                        KSTCefBrowser.this.getParent().layout();
                    }
                }catch(Exception e){
                    PrintInfoUtil.print("关闭进度条", e);
                }
            }
        });


    }

    /**
     * One CefApp for the whole JVM, shared by every instance; each instance has its own client.
     */
    private static CefApp cefApp = null;

    /**
     * Lazy and synchronized. If CefApp is already initialized, the existing instance is reused
     * without applying these settings; otherwise handlers and settings are set up before
     * getInstance.
     */
    public static synchronized CefApp getCefApp(){
        if(cefApp==null){
            if(CefApp.getState()!=CefApp.CefAppState.INITIALIZED){
                CefApp.addAppHandler(new CefAppHandlerAdapter(null) {
                    @Override
                    public void stateHasChanged(org.cef.CefApp.CefAppState state) {
                        if (state == CefApp.CefAppState.TERMINATED){
                        }
                    }

                    @Override
                    public void onRegisterCustomSchemes(CefSchemeRegistrar registrar) {
                    }
                });
                CefSettings settings = new CefSettings();
                settings.windowless_rendering_enabled = false;
                settings.background_color = settings.new ColorType(100, 255, 242, 211);
                settings.locale = "zh-CN";
                // One log file per day, named "browser" followed by the yyMMdd date.
                String logFileDate = (new SimpleDateFormat("yyMMdd")).format(new Date());
                settings.log_file = FileUtil.getLogsPath() + "/browser"+logFileDate+".log";

                // Session cookies are kept in the cache path, so logins can outlive a restart.
                settings.persist_session_cookies = true;
                settings.cache_path=FileUtil.getCachePath();
                String[] args = {
                        "--disable-gpu"
                };
                cefApp = CefApp.getInstance(args, settings);
                cefApp.getVersion();
                CefApp.addAppHandler(new CefAppHandlerAdapter(args) {});
            }else{
                cefApp = CefApp.getInstance();
            }
        }
        return cefApp;
    }

    /**
     * The config names make the page functions window.java and window.javaCancel; sendJavaRequest
     * calls window.java, so it reaches only handlers added here. Each call adds a new router to
     * the client.
     */
    public void addMessageRouterHandler(CefMessageRouterHandler messageHandler){
        final CefMessageRouter msgRouter = CefMessageRouter.create(
                new CefMessageRouter.CefMessageRouterConfig("java", "javaCancel"));
        msgRouter.addHandler(messageHandler, true);
        client.addMessageRouter(msgRouter);
    }

    public void addDisplayHandler(CefDisplayHandler displayHandler){
        client.addDisplayHandler(displayHandler);
    }

    /**
     * Attaches only to the current browser's component; setBrowserPanel replaces that component on
     * every rebuild.
     */
    public void addMouseListener(MouseAdapter adapter){
        browserComponent.addMouseListener(adapter);
    }

    /**
     * Handlers added to the client stay in effect across rebuilds, because setBrowserPanel keeps
     * the same client.
     */
    public void addKeyboardHandler(CefKeyboardHandler keyboardHandler){
        client.addKeyboardHandler(keyboardHandler);
    }

    public void addDownloadHandler(CefDownloadHandler downloadHandler){
        client.addDownloadHandler(downloadHandler);
    }

    public void addLifeSpanHandler(CefLifeSpanHandlerAdapter lifeSpanHandler){
        client.addLifeSpanHandler(lifeSpanHandler);
    }

    /**
     * Unlike the earlier add methods, this one and addContextMenuHandler do nothing when the
     * client is null.
     */
    public void addLoadHandler(CefLoadHandler loadHandler) {
        if(client != null) {
            client.addLoadHandler(loadHandler);
        }
    }

    public void addContextMenuHandler(CefContextMenuHandler contextMenuHandler){
        if(client!=null && contextMenuHandler!=null){
            client.addContextMenuHandler(contextMenuHandler);
        }
    }

    public void onUrlChanged(CefBrowser browser, String url){
    }
    public static void logDebug(String msg){}

    /**
     * Storing the URL makes the next refresh rebuild reopen this page rather than the first one.
     */
    public void loadUrl(String url) {
        this.url = url;
        browser.loadURL(url);
    }

    public void openHtmlInWindow(String html) {
        // escapeJavaScript escapes quotes and line breaks so the HTML fits inside the
        // single-quoted literal written into the new window.
        String script = "var x=window.open(); x.document.open(); x.document.write('" + StringEscapeUtils.escapeJavaScript(html) + "'); x.document.close();";
        browser.executeJavaScript(script, browser.getURL(), 0);
    }

    public void executeScript(String js) {
        if(browser==null){return;}
        browser.executeJavaScript(js, browser.getURL(), 0);
    }

    public String getText(){
        return "";
    }

    /**
     * 执行脚本有返回值
     * */
    public Object executeScriptObject(String js){
        this.executeScript(js);
        return "";
    }

    public Object evaluate(String js){
        return executeScriptObject(js);
    }

    /**
     * 执行脚步，有返回值
     * */
    public boolean executeScriptBoolean(String js){
        this.executeScript(js);
        return true;
    }

    /**
     * 向JS发出请求  response 为Object
     * */
    public void sendJavaRequest(String request){
        // The request is inserted unquoted, so it must be a JavaScript expression: passing
        // "\"ping\"" yields request: "ping". persistent:false makes a one-shot query, and both
        // callbacks ignore what comes back.
        StringBuffer js = new StringBuffer();
        js.append("	window.java({ ");
        js.append("		request: ").append(request).append(",");
        js.append("		persistent:false,");
        js.append("		query_id:false,");
        js.append("		onSuccess: function(response) {");
        js.append("		},");
        js.append( "onFailure: function(error_code, error_message) {}");
        js.append( "});");
        this.executeScript(js.toString());
    }

    public void reloadBrowser(){
        // Unlike executeScript, this does not check for a null browser.
        this.browser.reload();
    }


    public Frame getFrame() {
        return frame;
    }

    @Override
    public void refreshSkin() {

    }


    @Override
    public boolean saveOrUpate() {
        return false;
    }
    @Override
    public void initData() {

    }


    /**
     * Written by setHtmlText; read and then cleared by the refresh job each cycle, where empty
     * means the page sent no text.
     */
    private String htmlText = "";
    public void setHtmlText(String text) {
        this.htmlText = text;
    }

}
