/*
 * Shows a statistics window whose body is a web page in an embedded Browser, with a custom-painted
 * bar of four tabs above it and a link label below it. initData disables the tab bar, shows a
 * local loading image, asks the server for the page address on a background Job, and then loads
 * that address on the UI thread. The paint, mouse and selectTab code share four state integers (0
 * plain, 1 hover, 2 selected) and the tab bounds from the last paint. Choosing a tab runs the
 * page's clickTab script at once, or queues it until the page has loaded. The page calls back by
 * setting its document title, which can close the window, run a login check or open an SMS sender.
 */
package cn.jalsavel.cs.statistics;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Overrides createContent, initData, onNorthPanelResized and saveOrUpate from MarketingSehll;
 * frameUtil, swtResources and projectGuiUtil are not declared in this class.
 */
public class KSFlowInto extends MarketingSehll {

    /**
     * Hit area of the home tab, taken from the last paint; it stays null until the first paint, so
     * every mouse handler checks for null before calling contains.
     */
    private Rectangle homePageBounds;
    /**
     * Frame of the tab image to draw: 0 plain, 1 hover, 2 selected or pressed; the other three
     * state fields below follow the same rule.
     */
    private int homePageState = 0;

    private Rectangle customerBounds;
    private int customerState = 0;

    private Rectangle dataBounds;
    private int dataState = 0;

    private Rectangle departmentBounds;
    private int departmentState = 0;

    private Composite tabBar;
    private Browser browser;

    /**
     * Stays false until a completed event arrives while the tab bar is enabled; selectTab reads it
     * to choose between running a script now or queuing it.
     */
    private boolean loaded = false;
    /**
     * Holds at most one clickTab call, so a later selectTab before loading overwrites an earlier
     * one.
     */
    private String pendingScript;

    private Label linkLabel;

    private Menu menu;

    public KSFlowInto(Display display) {
        super(display);
    }

    public KSFlowInto(Display display, int style) {
        super(display, style | 8);
    }

    public KSFlowInto(Shell parent, int style) {
        super(parent, style | 8);
    }

    @Override
    public void createContent(final Composite composite) {
        composite.setLayout(frameUtil.createZeroMarginLayout(1));
        setBackgroundImage(swtResources.getImage(R.main_fiowintoback));
        tabBar = new Composite(composite, SWT.DOUBLE_BUFFERED);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.heightHint = 80;
        tabBar.setLayoutData(layoutData);

        browser = new Browser(composite, SWT.NONE);
        browser.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The page signals the shell by changing its title; blank titles are ignored because
        // trimToNull turns them into null.
        browser.addTitleListener(new TitleListener() {
            public void changed(TitleEvent event) {
                String str = StringUtils.trimToNull(event.title);
                if (str != null) {
                    if ("close".equalsIgnoreCase(str)) {
                        getShell().close();
                    } else if ("login".equalsIgnoreCase(str)) {
                        // Hands the validate string from Httptools to the page's checkLogin
                        // function.
                        browser.execute("checkLogin('" + Httptools.getValidateString() + "')");
                    } else if (str != null && str.startsWith("sendSMS")) {
                        // Drops the 7 characters of "sendSMS", then splits the rest on commas; for
                        // example "sendSMSa§b,c§d" gives two entries, ["a","b"] and ["c","d"],
                        // each split on §.
                        String[] mobArr = str.substring(7).split(",");
                        List<String[]> mobileList = new ArrayList<String[]>();
                        if (mobArr != null && mobArr.length > 0) {
                            for (String mobNo : mobArr) {
                                String[] arr = mobNo.split("§");
                                mobileList.add(arr);
                            }
                        }
                        NoteSendNoteShell.showWithList(getShell(), mobileList);
                    }
                }
            }
        });

        browser.addProgressListener(new ProgressAdapter() {
            // `loaded` becomes true on the first completed event after the real URL is set. Only one
            // script is queued, so the last selectTab before loading wins.
            public void completed(ProgressEvent event) {
                // While initData is fetching, the tab bar is disabled, so the completed event for
                // the loading placeholder does not mark the page as loaded.
                if (!tabBar.isEnabled()) {
                    return;
                }
                loaded = true;
                if (pendingScript != null) {
                    browser.execute(pendingScript);
                    pendingScript = null;
                }
            }
        });
        // initData, called at the end of this method, replaces this content with the loading page
        // and later sets the URL returned by the server.
        browser.setUrl(Httptools.getCfsUrlValidate("flows_query_url"));

        Composite link = new Composite(composite, SWT.NONE);
        GridData linkData = new GridData(GridData.FILL_HORIZONTAL);
        linkData.heightHint = 18;
        link.setLayoutData(linkData);
        link.setLayout(frameUtil.createZeroMarginLayout(1));
        link.setBackgroundMode(SWT.INHERIT_FORCE);
        // The footer label's text comes from Messages.semrcrmtrad passed through
        // KSStringUtil.getCurrentYear; clicking it is handled in setupListeners.
        linkLabel = projectGuiUtil.createLabelLink(link, KSStringUtil.getCurrentYear(Messages.semrcrmtrad));
        linkLabel.setForeground(swtResources.getColor(R.color_white));
        linkLabel.setLayoutData(new GridData(GridData.CENTER, GridData.END, true, true));

        // Marks the home tab as selected before the first paint, so it is drawn in its selected
        // frame.
        homePageState = 2;
        initData();
        setupListeners();
    }

    private void setupListeners() {
        tabBar.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                GC gc = event.gc;
                gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
                Rectangle rectangle = getClientArea();
                // Tabs are laid out left to right from x = 5; after each drawTab, x moves on by
                // that tab's width.
                Rectangle rect = new Rectangle(5, 0, rectangle.width, rectangle.height);
                homePageBounds = drawTab(gc, Messages.flowinto_homepage, R.main_homePage, homePageState, rect);
                rect.x += homePageBounds.width;
                customerBounds = drawTab(gc, Messages.flowinto_customer, R.main_customer, customerState, rect);
                rect.x += customerBounds.width;
                dataBounds = drawTab(gc, Messages.flowinto_data, R.main_fidata, dataState, rect);
                rect.x += dataBounds.width;
                departmentBounds = drawTab(gc, Messages.flowinto_department, R.main_department, departmentState, rect);
                rect.x += departmentBounds.width;
                Image img = swtResources.getImage(R.main_fiowinoicon);
                if (img != null) {
                    gc.drawImage(img, rectangle.width - rect.x + img.getBounds().height, rect.y + 10);
                }
            }

            // Uses three frames per tab image, which are the plain, hover and selected looks
            // picked by the state value.
            private Rectangle drawTab(GC gc, String text, String image, int index, Rectangle rectangle) {
                return drawTab(gc, text, image, index, 3, rectangle);
            }

            private Rectangle drawTab(GC gc, String text, String image, int index, int count, Rectangle rectangle) {
                Image img = swtResources.getImage(image);
                if (img != null) {
                    // The image is a horizontal strip of count equal frames; for example a
                    // 270-pixel-wide image with count 3 gives 90-pixel frames, and state 2 copies
                    // source x 180 to 270.
                    int width = img.getBounds().width / count;
                    int height = img.getBounds().height;
                    int x = rectangle.x;
                    Rectangle bounds = new Rectangle(x, rectangle.y, width, height);
                    gc.drawImage(img, width * index, 0, width, height, x, rectangle.y, width, height);
                    if (text != null) {
                        Point point = gc.textExtent(text);
                        Color oriColor = gc.getForeground();
                        gc.setForeground(swtResources.getSkinColor(SKINR.myColor_sign));
                        // Centres the caption horizontally in the frame and places its bottom 5
                        // pixels above the frame's bottom edge.
                        gc.drawString(text, x + (width - point.x) / 2, height - point.y - 5, true);
                        gc.setForeground(oriColor);
                    }
                    return bounds;
                }
                return null;
            }
        });

        tabBar.addMouseListener(new MouseAdapter() {
            // Snapshot of all four states at press time, so a release outside every tab can undo
            // the pressed look.
            private int[] downStates;
            public void mouseDown(MouseEvent event) {
                Point xy = new Point(event.x, event.y);
                downStates = new int[] {homePageState, customerState, dataState, departmentState};
                if (homePageBounds != null && homePageBounds.contains(xy)) {
                    // Only the pressed look is set here; the page switch waits for mouseUp on a
                    // tab.
                    homePageState = 2;
                } else if (customerBounds != null && customerBounds.contains(xy)) {
                    customerState = 2;
                } else if (dataBounds != null && dataBounds.contains(xy)) {
                    dataState = 2;
                } else if (departmentBounds != null && departmentBounds.contains(xy)) {
                    departmentState = 2;
                }
                tabBar.redraw();
            }

            public void mouseUp(MouseEvent event) {
                Point xy = new Point(event.x, event.y);
                // Clears hover values first, so only selected (2) states survive before the branch
                // below decides the new selection.
                resetHoverStates();
                if (homePageBounds != null && homePageBounds.contains(xy)) {
                    customerState = dataState =  departmentState = 0;
                    // Clears the other three tabs, then selectTab sets this tab to 2 and sends the
                    // script to the page.
                    selectTab("main");
                } else if (customerBounds != null && customerBounds.contains(xy)) {
                    homePageState = 0; dataState = 0; departmentState = 0;
                    selectTab("cast");
                } else if (dataBounds != null && dataBounds.contains(xy)) {
                    homePageState = 0; customerState = 0; departmentState = 0;
                    selectTab("count");
                } else if (departmentBounds != null && departmentBounds.contains(xy)) {
                    dataState = 0; homePageState = 0; customerState = 0;
                    selectTab("dept");
                } else if (downStates != null) {
                    homePageState = downStates[0];
                    customerState = downStates[1];
                    dataState = downStates[2];
                    departmentState = downStates[3];
                    resetHoverStates();
                }
                tabBar.redraw();
            }
        });

        tabBar.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent event) {
                Point xy = new Point(event.x, event.y);
                resetHoverStates();
                // Hover (1) is applied only to a tab that is not selected, and only the first tab
                // that matches is marked.
                if(homePageBounds != null && homePageBounds.contains(xy) && homePageState != 2) {
                    homePageState = 1;
                } else if(customerBounds != null && customerBounds.contains(xy) && customerState != 2) {
                    customerState = 1;
                } else if (dataBounds != null && dataBounds.contains(xy) && dataState != 2) {
                    dataState = 1;
                } else if (departmentBounds != null && departmentBounds.contains(xy) && departmentState != 2) {
                    departmentState = 1;
                }
                tabBar.redraw();
            }
        });

        tabBar.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseHover(MouseEvent event) {}
            public void mouseExit(MouseEvent event) {
                // Leaving the bar drops any hover look but keeps the selected tab.
                resetHoverStates();
                tabBar.redraw();
            }
        });

        MouseClickListener mouseClickListener = new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent event) {
                // Opens the fixed web site with SWTUtil.programLaunchByIE, and only when the event
                // comes from linkLabel.
                if(event.widget.equals(linkLabel)){
                    SWTUtil.programLaunchByIE("http://www.vendorsite.example");
                }
            }
        };
        linkLabel.addMouseListener(mouseClickListener);
    }

    /**
     * Accepts only "main", "cast", "count" or "dept"; any other id changes no state and sends no
     * script, and only clears hovers and redraws.
     */
    public void selectTab(String id) {
        PrintInfoUtil.print("==========Id: " + id);
        String pageId = null;
        if ("main".equals(id)) {
            homePageState = 2;
            customerState = dataState =  departmentState = 0;
            pageId = "main";
        } else if ("cast".equals(id)) {
            customerState = 2;
            homePageState = dataState =  departmentState = 0;
            pageId = "cast";
        } else if ("count".equals(id)) {
            dataState = 2;
            homePageState = customerState = departmentState = 0;
            pageId = "count";
        } else if ("dept".equals(id)) {
            customerState = homePageState = dataState = 0;
            departmentState = 2;
            pageId = "dept";
        }
        //将未选中的 tab 重置为0
        resetHoverStates();
        if(pageId != null) {
            if (loaded) {
                // The page must define a clickTab function that takes the same id string.
                browser.execute("clickTab('" + pageId + "')");
            } else {
                pendingScript = "clickTab('" + pageId + "')";
            }
        }
        tabBar.redraw();
    }

    @Override
    protected void onNorthPanelResized(Rectangle rectangle) {
        // Builds the menu on first use, or again after disposal; the second check stops here if it
        // could not be built.
        if(menu == null || menu.isDisposed()) createMenu();
        if(menu == null || menu.isDisposed()) return;
        // Puts the menu just below the given rectangle in display coordinates; for a rectangle
        // (10, 5, 40, 20) the menu appears at the display point of (10, 5), moved down 20 pixels.
        Point point = toDisplay(new Point(rectangle.x, rectangle.y));
        menu.setLocation(point.x, point.y + rectangle.height);
        menu.setVisible(true);
    }

    private void createMenu() {
        menu = new Menu(getShell());
        final MenuItem helpItem = new MenuItem(menu, SWT.PUSH);
        helpItem.setText(Messages.online_help);
        final MenuItem websiteItem = new MenuItem(menu, SWT.PUSH);
        websiteItem.setText(Messages.web_site);
        new MenuItem(menu, SWT.SEPARATOR);
        final MenuItem studentItem = new MenuItem(menu, SWT.PUSH);
        studentItem.setText(Messages.market_student);
        // One adapter serves all three items and tells them apart by widget identity, so the final
        // item references are compared directly.
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                Widget widget = event.widget;
                if (widget == helpItem) {
                    String str = "online_help";
                    // The help address is read from Httptools under the key "online_help" each
                    // time the item is chosen.
                    PrintInfoUtil.print("--------str: " + Httptools.getString(str));
                    SWTUtil.programLaunchByIE(Httptools.getString(str));
                } else if (widget == websiteItem) {
                    SWTUtil.programLaunchByIE("http://www.vendorsite.example");
                } else if (widget == studentItem) {
                    SWTUtil.programLaunchByIE("http://tel.vendorsite.example/call.php?sid=26&did=199");
                }
            }
        };
        helpItem.addSelectionListener(selectionAdapter);
        websiteItem.addSelectionListener(selectionAdapter);
        studentItem.addSelectionListener(selectionAdapter);
    }

    private void resetHoverStates() {
        // Clears the shell cursor as well as the hover states.
        setCursor(null);
        // Any state other than 2, which in practice means hover (1), is reset to 0, so the
        // selected tab is never touched here.
        if (homePageState != 2) {
            homePageState = 0;
        }
        if (customerState != 2) {
            customerState = 0;
        }
        if (dataState != 2) {
            dataState = 0;
        }
        if (departmentState != 2) {
            departmentState = 0;
        }
    }

    @Override
    public void initData() {
        // Disabling the bar blocks clicks on tabs and makes the progress listener ignore loads
        // until the real address arrives.
        tabBar.setEnabled(false);
        String text = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\">"
                + "<tr><td>" + "<img src=\"file:///"
                + FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.base_loading)
                + "\" align=\"center\" style=\"border:0px;\"/>"
                + "</tr></td></table>";
        // Shows a centred loading image read from the application folder in place of the page.
        browser.setText(text);

        // The server request runs off the UI thread; every widget change it makes goes through
        // asyncExec.
        Job initJob = new Job("initData"){
            protected IStatus run(IProgressMonitor monitor){
                try {
                    Map<String, Object> param = new HashMap<String, Object>();
                    // Adds the current time in milliseconds under key t, so each request carries a
                    // different value.
                    param.put("t", System.currentTimeMillis());
                    KsMessage ksMessage = (KsMessage) Httptools.requestCore("flows_query_url", param);
                    // Any reply code other than 8 is turned into a ServerException, which the
                    // catch below reports in a dialog.
                    if(ksMessage.getCode() != 8){
                        throw new ServerException(ksMessage.getCode());
                    }
                    Object obj = ksMessage.getBean();
                    // Only a String bean is used as the page address; any other bean leaves the
                    // loading page showing and the tab bar disabled.
                    if(obj instanceof String){
                        final String url = KSUtil.getString(obj);
                        getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                // Resets loaded so that a queued tab script waits for this new URL
                                // to finish loading.
                                loaded = false;
                                tabBar.setEnabled(true);
                                browser.setUrl(url);
                            }
                        });
                    }
                } catch (final Throwable e) {
                    PrintInfoUtil.print("初始化快医联盟", e);
                    getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            KSPromptDialog.showException(KSFlowInto.this, e, true);
                        }
                    });
                }
                // Returns OK even after a failure, since the error has already been shown to the
                // user.
                return Status.OK_STATUS;
            }
        };
        initJob.schedule();
    }

    @Override
    public boolean saveOrUpate() {
        return false;
    }
}
