/*
 * Borderless popup, parented to the panel's shell, that hosts a Browser showing a local track page
 * and resizes itself to the content height returned by that page's script functions.
 * DirsirTrackPanel creates it and calls showAt to size it, place it and load the page. It then
 * feeds HTML in through reloadHtml, which clears and appends, or refreshMessages, which adds one
 * entry; both escape the HTML into single-quoted JavaScript strings. A returned height resizes the
 * shell only when it is below the maxHeight set in showAt. The page can request a visitor keyword
 * lookup by setting its title, and close resets the panel's arrow icon and the static showing
 * flag.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 访客轨迹详细页
 *
 */
public class DirsirTrackShell extends Shell implements ResourceUiInterface {
    /**
     * The panel's client width captured in showAt; every later resize keeps this width.
     */
    private int shellWidth;

    private Browser browser;

    /**
     * Shared by all instances: showAt sets it to true and close sets it to false.
     */
    public static boolean showing = false;

    private DirsirTrackPanel panel;

    /**
     * Initial height and upper bound for content-driven resizing, taken from maxBound in showAt.
     */
    private int maxHeight;

    /**
     * An empty override lets this class extend Shell, which SWT otherwise rejects by throwing.
     */
    protected void checkSubclass() {
    }

    public DirsirTrackShell(DirsirTrackPanel panel) {
        super(panel.getShell(), SWT.NO_TRIM);
        this.panel = panel;
    }

    public void showAt(Composite parent, Rectangle bounds, Rectangle maxBound) {
        Rectangle parentClient = parent.getClientArea();
        this.shellWidth = parentClient.width;

        maxHeight = maxBound.height;

        // Starts at the full allowed height; script results later resize it.
        setSize(shellWidth, maxHeight);
        Point pt =parent.toDisplay(bounds.x, bounds.y);
        int x = pt.x;
        // Placed in display coordinates, directly below the anchor rectangle.
        int y = pt.y + bounds.height;
        setLocation(x, y);

        // The browser is created here, so reloadHtml does nothing until showAt has run.
        initBrowser();
        setVisible(true);
        showing = true;
    }

    private void initBrowser() {
        setLayout(new FillLayout());
        browser = new Browser(this, SWT.NONE);
        String query="file://"+FileUtil.getAppPath()+"/plugins/ectrack.html";
        // Loads the bundled track page from the application directory; the script functions called
        // later are looked up in that page.
        browser.setUrl(query);

        SWTUtil.appendContextMenuJs(browser);

        //添加访客关键字查询响应
        addTitleListener();
    }

    //通过页面标题查询访客关键字
    private void addTitleListener(){
       browser.addTitleListener(new TitleListener() {
            @Override
            public void changed(TitleEvent titleEvent) {
                String title=titleEvent.title;
                if(title!=null ){
                    // The page signals a lookup by setting its title to EQID= followed by a key.
                    // Example: the title "EQID= abc " yields sendKey "abc", while a blank key is
                    // ignored.
                    if(title.startsWith("EQID=")){
                        String  sendKey= StringUtils.trimToNull(title.substring("EQID=".length()));
                        if(sendKey!=null){
                            // Clearing the title lets the same key fire another change event
                            // later.
                            browser.execute("document.title='';");
                            //查询访客关键字
                           MainCtrl.getInstance().getMessageCtrl().queryVisitorKeyword(browser,sendKey);
                        }
                    }
                }

            }
        });
    }

    //添加一条访客轨迹
    public void refreshMessages(final String sendKey, final String html) {
        // Both values are escaped before the browser check, and a null value stays null.
        final String escapedHtml=escapeScript(html);
        final String escapedSendKey=escapeScript(sendKey);
        if(browser==null || browser.isDisposed()){
            return;
        }
        browser.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Checked again because the browser can be disposed between posting this runnable
                // and running it.
                if(browser.isDisposed()){
                    return;
                }
                // refreshMsg's numeric result is taken as the content height. Example with
                // maxHeight 400: a result of 250 resizes the shell to 250, while 0 or 500 leaves
                // the size unchanged.
                int hint=NumberUtils.object2int(browser.evaluate("return refreshMsg('" +escapedSendKey +"','"+ escapedHtml+"')"));
                if(hint>0 && hint<maxHeight){
                    int height=(int) Math.ceil(hint);
                    setSize(shellWidth, height);
                    layout();
                }
            }
        });


    }
    public  String escapeScript(String text){
        if(text!=null && !text.isEmpty()){
            // Backslashes are doubled before quotes are escaped; otherwise the backslash added
            // before each quote would be doubled too. Example: it's becomes it\'s. Line breaks
            // become spaces so the JavaScript literal stays on one line.
            text=text.replaceAll("\\\\","\\\\\\\\");
            text=text.replaceAll("'","\\\\'") ;
            text=text.replaceAll("\r"," ") ;
            text=text.replaceAll("\n"," ") ;
            text=HtmlUtil.trimnull(text);

        }
        return text;
    }



    public void reloadHtml(String html) {
        if(browser==null){
            return;
        }
        // Existing entries are cleared first so the page shows only the new HTML; empty HTML is
        // replaced by a no-record page.
        clearTrack();

        if (html == null || "".equals(html)) {
            html=HtmlUtil.getNoDirsirHtml(Messages.history_norecord);
        }
        appendHtml2(browser, html);
    }

    public void appendIfEmpty(String body) {
        if(body != null && "".equals(body)){
            appendHtml2(browser, body);
        }
    }

    public void applyRoundedRegion() {
        Region region = new Region(getDisplay());
        Rectangle rect = getBounds();
        int wd = rect.width;
        int parentY = rect.height;
        region.add(0, 0, wd, parentY);
        int rectWidth = 8;// 圆角大小
        int offsetHeight = 14; // 尖顶大小
        // Keeps a 14 px left-pointing tip centred vertically and cuts away the rest of the 8 px
        // left column. Example: a height of 100 gives offsetY 43 and tip rows 43 to 56, widest at
        // rows 49 and 50, where only column 0 is removed.
        int offsetY = (parentY - offsetHeight) / 2;

        region.subtract(0,0, rectWidth, offsetY);
        region.subtract(0,offsetY, rectWidth - 1, 1);
        region.subtract(0,offsetY + 1, rectWidth - 2, 1);
        region.subtract(0,offsetY + 2, rectWidth - 3, 1);
        region.subtract(0,offsetY + 3, rectWidth - 4, 1);
        region.subtract(0,offsetY + 4, rectWidth - 5, 1);
        region.subtract(0,offsetY + 5, rectWidth - 6, 1);
        region.subtract(0,offsetY + 6, rectWidth - 7, 1);
        region.subtract(0,offsetY + 7, 1, 1);
        region.subtract(0,offsetY + 8, 2, 1);
        region.subtract(0,offsetY + 9, 3, 1);
        region.subtract(0,offsetY + 10, 4, 1);
        region.subtract(0,offsetY + 11, 5, 1);
        region.subtract(0,offsetY + 12, 6, 1);
        region.subtract(0,offsetY + 13, 7, 1);
        // Everything below the tip is also cut from the left column.
        region.subtract(0,offsetY + offsetHeight, rectWidth, parentY - offsetHeight);
        setRegion(region);
        region.dispose();
        region = null;
    }

    public void clearTrack(){
        if(browser!=null && !browser.isDisposed()){
            // The typeof guard lets this run even when the page has not defined clearVisitorTrack.
            browser.execute("if(typeof clearVisitorTrack=='function')clearVisitorTrack();");
        }
    }

    @Override
    public void close() {
        if (panel != null) {
            // Puts the panel's arrow back on frame 1 before the shell is disposed.
            panel.resetState(0);
        }
        showing = false;
        super.close();
    }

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

    /**
     * 往Browser中添加内容
     */
    protected void appendHtml2(final Browser browser, String html) {
        // Returns silently when the browser is missing or disposed.
        if(browser== null || browser.isDisposed()){
            return;
        }
        Double hint=null;
        try {
            // Applies the same escaping as escapeScript, inline: line breaks become spaces, then
            // backslashes are doubled, then single quotes are escaped.
            html = html.replaceAll("\r|\n", " ");
            html = html.replaceAll("\\\\", "\\\\\\\\");
            html = html.replaceAll("\\'", "\\\\'");

            String script="return (typeof appendHtml=='function')?appendHtml('" + html + "'):'';";
            hint=NumberUtils.object2Double(browser.evaluate(script));
            // A missing result or one below 1 counts as a failed append, so the append is retried
            // once without the typeof guard.
            if(hint==null|| hint<1){
                final String scriptTemp="return appendHtml('" + html + "')";

                final String htmlTemp=html;
                // The retry runs 200 ms later in an Eclipse Job on a worker thread and posts back
                // with asyncExec, because the browser may only be used on the display thread.
                Job job = new Job("addBrowser"){
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        Display.getDefault().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if(browser.isDisposed()){
                                        return;
                                    }
                                    Double hint = NumberUtils.object2Double(browser.evaluate(scriptTemp));
                                    // Example: a result of 180.4 with maxHeight 400 resizes the
                                    // shell to 181 px high.
                                    if (hint != null && hint < maxHeight) {
                                        int height = (int) Math.ceil(hint);
                                        setSize(shellWidth, height);
                                        layout();

                                    }

                                    PrintInfoUtil.print(" 添加浏览器的内容  browser:"+browser+"  html:"+htmlTemp+" hint  :"+hint);
                                }catch (Exception e){
                                    PrintInfoUtil.print("添加浏览器的内容 11",e);
                                }
                            }
                        });
                        return Status.OK_STATUS;
                    }
                };
                job.schedule(200l);

            }else if (hint < maxHeight) {
                // A valid first result resizes at once and skips the retry.
                if(hint != null && hint < maxHeight){
                    int height = (int) Math.ceil(hint);
                    setSize(shellWidth, height);
                    layout();
                }

            }
        }catch (Exception e){
            // Any failure, such as a script evaluation error, is only logged.
            PrintInfoUtil.print("添加浏览器的内容 22",e);
        }



    }
}
