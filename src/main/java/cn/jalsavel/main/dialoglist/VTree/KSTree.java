/*
 * Paints a scrollable, collapsible list of rows onto one double-buffered SWT composite, taking its
 * rows from a Swing DefaultMutableTreeNode model whose children are KSItem nodes. paintControl
 * walks the model from rootNode. It draws each visible row with the painter for its type (visitor
 * row, customer row or plain header row) and records every painted rectangle in itemRects. The
 * mouse, key and menu handlers hit-test against those rectangles through findItem, so rows can
 * only be hovered, selected or toggled after a paint has placed them. Scroll state lives in
 * scrollOffset and totalHeight: calcHeight recomputes the height, and refresh and updateScroll
 * keep the scroll bar in step with it. Hover popups are created lazily by showTip and are shown
 * 200 ms after the pointer enters a row, by one shared Runnable. Repaints go through a throttled
 * redraw.
 */
package cn.jalsavel.main.dialoglist.VTree;

import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.micro.KSMicroImageUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSFellowTip;
import cn.jalsavel.main.dialoglist.KSIconsFrom;
import cn.jalsavel.main.dialoglist.KSSDKTip;
import cn.jalsavel.main.dialoglist.KSVistorTip;
import cn.jalsavel.main.dialoglist.Micro.KSDouyinTip;
import cn.jalsavel.main.dialoglist.Micro.KSMicroTip;
import cn.jalsavel.main.dialoglist.Micro.KSMiniAppTip;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Registers itself in init as its own mouse, mouse-track, mouse-move, key and paint listener, so
 * every event handler below works on the same shared hover, selection and scroll fields.
 */
public class KSTree extends Composite implements MouseListener, MouseTrackListener, KeyListener, MouseMoveListener,
        PaintListener, ResourceInterface {
    /**
     * Shared colour source for the non-flat gradients, separator lines, the white badge text and
     * the blue display text.
     */
    protected KTreeColorRegistry colorRegistry = KTreeColorRegistry.getInstance();
    /**
     * Invisible root of the model: it is never painted, paintNodes starts at its children, and
     * calcHeight always descends into it because it is not a KSItem.
     */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    /**
     * Running total changed only by insertItem, removeItem and the setter; painting and scrolling
     * use totalHeight instead.
     */
    private int contentHeight;
    // item 初始化左边
    private int padding = 5;
    /**
     * 滚动偏移
     */
    private int scrollOffset = 0;
    /**
     * 客户端窗口大小
     */
    private int clientHeight;
    /**
     * Cached pixel height of all expanded content; 0 marks it stale, so the next updateScroll
     * recomputes it through calcHeight.
     */
    private int totalHeight;

    /**
     * Chosen once in init; it switches fonts, highlight colours, separator lines and several one-
     * to three-pixel spacing adjustments in every painter.
     */
    protected boolean flatSkin = false;
    /**
     * tree 项显示矩形
     */
    private Map<Rectangle, KSItem> itemRects = new HashMap<Rectangle, KSItem>(128);
    /**
     * 提示
     */
    private KSVistorTip visitorTip;
    protected KSFellowTip fellowTip;
    private KSItem hoverItem;
    private KSMicroTip microTip;
    private KSSDKTip sdkTip;
    private KSMiniAppTip miniAppTip;
    private KSDouyinTip douyinTip;
    /**
     * Last pointer position over the tree, or null after mouseExit; the delayed tip task reads it
     * to decide between showing and hiding.
     */
    private Point mousePoint;
    /**
     * One instance is reused so that timerExec(-1, task) can cancel a pending run of exactly the
     * Runnable that was scheduled.
     */
    private Runnable hideTipTask;
    /**
     * Pairs mouseDown with mouseUp, so a release whose press happened outside this control is
     * ignored.
     */
    private boolean mousePressed = false;
    /**
     * Row last pressed or reached by arrow navigation; may be null when the press hit no row.
     */
    protected KSItem selectedItem;
    /**
     * Created on the first getCachedImage call and disposed with the control.
     */
    private ImageRegistry imageRegistry;
    /**
     * lastRedrawTime and canRedraw together throttle redraw; canRedraw is false only while a
     * deferred redraw is pending.
     */
    private Long lastRedrawTime;
    private boolean canRedraw = true;

    public KSTree(Composite parent, int style) {
        // Adds a vertical scroll bar and double buffering to the caller's style; the whole list is
        // repainted on every paint, and double buffering avoids visible flicker.
        super(parent, style | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
        init();
    }

    public void init() {
        // Flat skin applies either inside a DirsirMainShell or when the global skin name equals
        // the FLATSKIN default.
        if (getShell() instanceof DirsirMainShell || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
            flatSkin = true;
        }
        setBackgroundMode(2);
        // Listener registration happens here, after the superclass constructor has run; a subclass
        // that calls init again would register every listener a second time.
        addPaintListener(this);
        addMouseListener(this);
        addMouseMoveListener(this);
        addMouseTrackListener(this);
        addKeyListener(this);
        // GTK takes the menu of a press before the MouseDown listeners run, so the right button's
        // menu is built here, from the MenuDetect that comes first, for the row under the pointer.
        // The open menu takes the pointer, so the row's tip is hidden first: no motion would hide it.
        addListener(SWT.MenuDetect, new Listener() {
            @Override
            public void handleEvent(Event event) {
                mouseExit(null);
                // A synthetic button-3 MouseEvent is built so that onItemClick sees a right press
                // with the same fields a real press carries.
                Event press = new Event();
                press.widget = KSTree.this;
                press.button = 3;
                // MenuDetect reports display coordinates, so they are converted to control
                // coordinates before hit-testing.
                Point point = toControl(event.x, event.y);
                press.x = point.x;
                press.y = point.y;
                // findItem uses the rectangles from the last paint, so onItemClick receives null
                // when the menu is requested over empty space.
                onItemClick(new MouseEvent(press), findItem(point));
            }
        });
        ScrollBar verticalBar = getVerticalBar();
        if (verticalBar != null) {
            // Dragging or clicking the bar reaches onScroll, which moves scrollOffset to the bar's
            // new selection.
            verticalBar.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    onScroll(event);
                }
            });
        }
        addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent event) {
                onResize(event);
            }
        });
        // 释放自定义控件所持有的相关资源
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                // Only images loaded through getCachedImage are released here; colours, fonts and
                // images from the shared resource helpers are left alone.
                if (imageRegistry != null) {
                    imageRegistry.dispose();
                }
            }
        });
    }

    @Override
    public void keyPressed(KeyEvent event) {

    }

    /**
     * Navigation runs on key release rather than key press, so one keystroke moves the selection
     * once.
     */
    @Override
    public void keyReleased(KeyEvent event) {
        int keyCode = event.keyCode;
        // Releases whose modifier mask is exactly 327680 are cancelled with doit=false and never
        // reach navigateItem.
        if (event.stateMask == 327680) {
            event.doit = false;
        } else {
            navigateItem(selectedItem, keyCode);
        }
    }

    /**
     * 在鼠标指向树时。
     */
    @Override
    public void mouseEnter(MouseEvent event) {
    }

    /**
     * 鼠标离开树时隐藏提示
     */
    @Override
    public void mouseExit(MouseEvent event) {
        // Hides every popup. Unlike the others, douyinTip is checked only for null here.
        if (visitorTip != null && !visitorTip.isDisposed()) {
            visitorTip.setVisible(false);
        }
        if (sdkTip != null && !sdkTip.isDisposed()) {
            sdkTip.setVisible(false);
        }
        if (fellowTip != null && !fellowTip.isDisposed()) {
            fellowTip.setVisible(false);
        }
        if (microTip != null && !microTip.isDisposed()) {
            microTip.setVisible(false);
        }
        if (douyinTip != null) {
            douyinTip.setVisible(false);
        }
        if (miniAppTip != null && !miniAppTip.isDisposed()) {
            miniAppTip.setVisible(false);
        }
        // Cancels a pending delayed tip so that no popup reappears after the pointer has left.
        getDisplay().timerExec(-1, getHideTipTask());
        frameUtil.hideTip();
        frameUtil.clearTip();

        // With mousePoint null, getItemAtMouse returns null, and a timer that was already running
        // would hide the tips instead of showing them.
        mousePoint = null;
        hoverItem = null;
    }

    @Override
    public void mouseHover(MouseEvent event) {

    }

    /**
     * 鼠标移动时更新光标和提示，并延时显示项目提示
     */
    @Override
    public void mouseMove(MouseEvent event) {
        // The pointer position is stored before anything else, so the delayed tip task later shows
        // the tip at the latest position and not where the row was entered.
        Point point = new Point(event.x, event.y);
        mousePoint = point;
        KSItem item = findItem(point);
        // mouse hoverables icons
        if (item != null && item instanceof KSVItem) {
            KSVItem visitorItem = (KSVItem) item;
            Rectangle iconBounds = visitorItem.getIconBounds();
            Rectangle maliciousBounds = visitorItem.getMaliciousBounds();
            if (iconBounds != null && iconBounds.contains(event.x, event.y)) {
                setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
            } else if (maliciousBounds != null && maliciousBounds.contains(event.x, event.y)) {
                setCursor(swtResources.getCursor(SWT.CURSOR_HAND));
            } else {
                setCursor(swtResources.getCursor(SWT.CURSOR_ARROW));
            }
        } else {
            setCursor(swtResources.getCursor(SWT.CURSOR_ARROW));
        }
        // Over empty space everything is hidden and the pending task is cancelled. The early
        // return skips the hover-change block below, so no new timer starts.
        if (item == null) {
            if (visitorTip != null && !visitorTip.isDisposed()) {
                visitorTip.setVisible(false);
            }
            if (sdkTip != null && !sdkTip.isDisposed()) {
                sdkTip.setVisible(false);
            }
            if (fellowTip != null && !fellowTip.isDisposed()) {
                fellowTip.setVisible(false);
            }
            if (microTip != null && !microTip.isDisposed()) {
                microTip.setVisible(false);
            }
            if (douyinTip != null && !douyinTip.isDisposed()) {
                douyinTip.setVisible(false);
            }
            if (miniAppTip != null && !miniAppTip.isDisposed()) {
                miniAppTip.setVisible(false);
            }
            getDisplay().timerExec(-1, getHideTipTask());
            hoverItem = null;
            return;
        } else if (item instanceof KSVItem) {
            KSVItem visitorItem = (KSVItem) item;
            String nameText = visitorItem.getNameTip();
            Rectangle nameBounds = visitorItem.getNameBounds();
            String labelText = visitorItem.getLabel().trim();
            Rectangle labelBounds = visitorItem.getLabelBounds();
            List iconList = visitorItem.getIconList();

            if (nameBounds != null && nameBounds.contains(point)) {
                // The tip anchor is a zero-width rectangle at the pointer. Its height is the
                // hovered area's height, plus 10 for the label and plus 5 for an icon.
                frameUtil.showFrameTip(this, nameText, new Rectangle(point.x, point.y, 0, nameBounds.height));
            } else if (labelBounds != null && labelBounds.contains(point)) {
                frameUtil.showFrameTip(this, labelText, new Rectangle(point.x, point.y, 0, labelBounds.height + 10));
                frameUtil.clearTip();
            } else if (iconList != null && iconList.size() > 0) {
                // flag stays true when no icon contains the pointer, and then the text tip is
                // hidden; the loop stops at the first matching icon.
                boolean flag = true;
                Iterator it = iconList.iterator();

                while (it.hasNext()) {
                    KSIconsFrom iconsForm = (KSIconsFrom) it.next();
                    Rectangle bounds = iconsForm.getBounds();
                    String tipText = iconsForm.getTipText();
                    if (bounds != null && bounds.contains(point)) {
                        frameUtil.showFrameTip(this, tipText, new Rectangle(point.x, point.y, 0, bounds.height + 5));
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    frameUtil.hideTip();
                }
                frameUtil.clearTip();

            } else {
                frameUtil.hideTip();
                frameUtil.clearTip();
            }
        } else if (item instanceof KSCItem) {
            // Customer-row text tips, in priority order: note label, email icon, customer-id icon,
            // mobile icon, then the title area; anything else hides the text tip.
            KSCItem cItem = (KSCItem) item;
            String labelText = cItem.getLabel().trim();
            Rectangle labelBounds = cItem.getNoteBounds();
            Rectangle emailBounds = cItem.getEmailBounds();
            String remark = cItem.getRemark();
            Rectangle customerIdBounds = cItem.getCustomerIdBounds();
            String status = cItem.getStatus();
            Rectangle itemBounds = cItem.getItemBounds();
            String title = cItem.getTitle();
            Rectangle mobileBounds = cItem.getMobileBounds();

            if (labelBounds != null && labelBounds.contains(point)) {
                frameUtil.showFrameTip(this, labelText, labelBounds);
            } else if (emailBounds != null && emailBounds.contains(point)) {
                // Over the email, customer-id and mobile icons the card popup is hidden, so it
                // does not cover the short text tip; showTip also returns early for these three
                // areas.
                if (fellowTip != null && !fellowTip.isDisposed()) {
                    fellowTip.setVisible(false);
                }
                frameUtil.showFrameTip(this, remark, emailBounds);
            } else if (customerIdBounds != null && customerIdBounds.contains(point)) {
                if (fellowTip != null && !fellowTip.isDisposed()) {
                    fellowTip.setVisible(false);
                }
                frameUtil.showFrameTip(this, status, customerIdBounds);
            } else if (mobileBounds != null && mobileBounds.contains(point)) {
                if (fellowTip != null && !fellowTip.isDisposed()) {
                    fellowTip.setVisible(false);
                }
                // The mobile icon always shows the fixed Messages.note_sendnote text, not data
                // from the row.
                frameUtil.showFrameTip(this, Messages.note_sendnote, mobileBounds);
            } else if (itemBounds != null && itemBounds.contains(point)) {
                frameUtil.showFrameTip(this, title, itemBounds);
            } else {
                frameUtil.hideTip();
                frameUtil.clearTip();
            }
        }

        // The popups are reset only when the pointer enters a different row. Moving within the
        // same row keeps the 200 ms timer running, so the card appears 200 ms after entering a
        // row, not after the pointer stops.
        if (hoverItem != item) {
            hoverItem = item;
            if (visitorTip != null && !visitorTip.isDisposed()) {
                visitorTip.setVisible(false);
            }
            if (sdkTip != null && !sdkTip.isDisposed()) {
                sdkTip.setVisible(false);
            }
            if (fellowTip != null && !fellowTip.isDisposed()) {
                fellowTip.setVisible(false);
            }
            if (microTip != null && !microTip.isDisposed()) {
                microTip.setVisible(false);
            }
            if (douyinTip != null && !douyinTip.isDisposed()) {
                douyinTip.setVisible(false);
            }
            if (miniAppTip != null && !miniAppTip.isDisposed()) {
                miniAppTip.setVisible(false);
            }
            // Cancelling before rescheduling keeps at most one pending run of the shared task.
            getDisplay().timerExec(-1, getHideTipTask());
            // 0.2秒后显示提示
            getDisplay().timerExec(200, getHideTipTask());
        }
    }

    /**
     * 延时显示或隐藏提示的任务
     */
    private Runnable getHideTipTask() {
        // Built on first use. When it runs, it shows the popup for the current mousePoint, or
        // hides every popup if the pointer has left. Exceptions are logged so the timer callback
        // never throws into the event loop.
        if (hideTipTask == null) {
            hideTipTask = new Runnable() {
                public void run() {
                    try {
                        if (mousePoint != null) {
                            showTip(mousePoint);
                        } else {
                            if (visitorTip != null && !visitorTip.isDisposed()) {
                                visitorTip.setVisible(false);
                            }
                            if (sdkTip != null && !sdkTip.isDisposed()) {
                                sdkTip.setVisible(false);
                            }
                            if (fellowTip != null && !fellowTip.isDisposed()) {
                                fellowTip.setVisible(false);
                            }
                            if (microTip != null && !microTip.isDisposed()) {
                                microTip.setVisible(false);
                            }
                            if (douyinTip != null && !douyinTip.isDisposed()) {
                                douyinTip.setVisible(false);
                            }
                            if (miniAppTip != null && !miniAppTip.isDisposed()) {
                                miniAppTip.setVisible(false);
                            }
                        }
                    } catch (Exception e) {
                        PrintInfoUtil.print(e);
                    }
                }
            };
        }
        return hideTipTask;
    }

    /**
     * Chooses the one popup that fits the row type and the row's user object, and hides the rest.
     * It is reached through the delayed task, so findItem uses rectangles from the most recent
     * paint.
     */
    public void showTip(Point point) {
        KSItem item = findItem(point);
        if (item instanceof KSVItem) {
            // When the config flag a_mose_t is true, visitor popups are suppressed entirely and
            // any pending task is cancelled.
            if (myDao.getBooleanConfigValue("a_mose_t")) {
                getDisplay().timerExec(-1, getHideTipTask());
                return;
            }
            // All five visitor-side popups are created together when missing or disposed, so the
            // branches below can call show on whichever one they need without their own null
            // checks.
            if (visitorTip == null || visitorTip.isDisposed()) {
                visitorTip = new KSVistorTip(this, getShell(), SWT.NO_FOCUS | SWT.ON_TOP);
                visitorTip.initShell(KSVistorTip.class);
            }
            if (microTip == null || microTip.isDisposed()) {
                microTip = new KSMicroTip(this, getShell(), SWT.NO_FOCUS);
                microTip.init();
            }
            if (sdkTip == null || sdkTip.isDisposed()) {
                sdkTip = new KSSDKTip(this, getShell(), SWT.NO_FOCUS);
                sdkTip.initShell(KSSDKTip.class);
            }
            if (douyinTip == null || douyinTip.isDisposed()) {
                douyinTip = new KSDouyinTip(this,getShell(),SWT.NO_FOCUS);
                douyinTip.init();
            }
            if (miniAppTip == null || miniAppTip.isDisposed()) {
                miniAppTip = new KSMiniAppTip(this, getShell(), SWT.NO_FOCUS);
                miniAppTip.init();
            }
            Rectangle bounds = item.getBounds();
            // Popups are anchored at the row's top-right corner in display coordinates; a row with
            // bounds (0, 120, 300, 60) anchors at toDisplay(300, 120).
            Point location = toDisplay(bounds.x + bounds.width, bounds.y);
            Object userObject = item.getUserObject();
            // Dispatch by user object: TdVisitorInfoForm goes to visitorTip, WxVisitorDialogForm
            // to one of three popups, and SdkTdVisitorInfoForm to sdkTip. Any other user object
            // opens nothing, but still hides the card popup below.
            if (userObject instanceof TdVisitorInfoForm) {
                visitorTip.show(this, (TdVisitorInfoForm) userObject, location, bounds);
                if (microTip != null) {
                    microTip.setVisible(false);
                }
                if (douyinTip != null) {
                    douyinTip.setVisible(false);
                }
                if (sdkTip != null) {
                    sdkTip.setVisible(false);
                }
                if (miniAppTip != null) {
                    miniAppTip.setVisible(false);
                }
                if(douyinTip!=null){
                    douyinTip.setVisible(false);
                }
            } else if (userObject instanceof WxVisitorDialogForm) {
                if (visitorTip != null) {
                    visitorTip.setVisible(false);
                }
                if (sdkTip != null) {
                    sdkTip.setVisible(false);
                }

                WxVisitorDialogForm visitorForm = (WxVisitorDialogForm) userObject;
                // Account type 5 is tested before the mini-program check, so a type-5 form always
                // goes to douyinTip, whatever isMiniProgramVisitor would say.
                if(NumberUtils.isEqualsInt(visitorForm.getAccountType(), 5) ){//抖音
                    if(microTip!=null && !microTip.isDisposed()){
                        microTip.setVisible(false);
                    }
                    if (miniAppTip != null && !miniAppTip.isDisposed()) {
                        miniAppTip.setVisible(false);
                    }
                    douyinTip.showVisitorInfo(visitorForm, location, bounds);
                }else if( KSMicroCtrl.getInstance().isMiniProgramVisitor(visitorForm) ){//小程序
                    if (microTip != null) {
                        microTip.setVisible(false);
                    }
                    if(douyinTip!=null){
                        douyinTip.setVisible(false);
                    }
                    miniAppTip.showVisitorInfo(visitorForm, location, bounds);
                }else{//微信
                    if (miniAppTip != null) {
                        miniAppTip.setVisible(false);
                    }
                    if(douyinTip!=null){
                        douyinTip.setVisible(false);
                    }
                    microTip.showVisitorInfo(visitorForm, location, bounds);
                }
            } else if(userObject instanceof SdkTdVisitorInfoForm){
                if (microTip != null) {
                    microTip.setVisible(false);
                }
                if (douyinTip != null) {
                    douyinTip.setVisible(false);
                }
                if (visitorTip != null) {
                    visitorTip.setVisible(false);
                }
                if (miniAppTip != null) {
                    miniAppTip.setVisible(false);
                }
                if (douyinTip != null) {
                    douyinTip.setVisible(false);
                }
                SdkTdVisitorInfoForm visitorForm = (SdkTdVisitorInfoForm) userObject;
                String visitorName = visitorForm.getVisitorName();
                boolean isExpand = false;
                // An SDK visitor whose name equals the unified nickname gets no popup. A visitor
                // with an empty or null name always gets one.
                if (!StringUtils.isEmpty(visitorName) && visitorName.equals(EteSysCtrl.getInstance().getUnifiedNickname())) {
                    isExpand = true;
                }
                if(!isExpand){
                    sdkTip.showVisitorInfo(visitorForm, location, bounds);
                }
            }
            // The card popup belongs to customer rows, so it is hidden whenever a visitor row's
            // popup is handled.
            if (fellowTip != null) {
                fellowTip.setVisible(false);
            }
            Display display = getDisplay();
            // Focus is taken only when this tree's shell is the active shell, so hovering a row
            // leaves focus alone while another window is active.
            if (getShell().equals(display.getActiveShell())) {
                setFocus();
            }
        } else if (item instanceof KSCItem) {
            if (visitorTip != null && !visitorTip.isDisposed()) {
                visitorTip.setVisible(false);
            }
            if (sdkTip != null && !sdkTip.isDisposed()) {
                sdkTip.setVisible(false);
            }
            if (microTip != null && !microTip.isDisposed()) {
                microTip.setVisible(false);
            }
            if (douyinTip != null) {
                douyinTip.setVisible(false);
            }
            if (miniAppTip != null && !miniAppTip.isDisposed()) {
                miniAppTip.setVisible(false);
            }
            KSCItem cItem = (KSCItem) item;
            Rectangle emailBounds = cItem.getEmailBounds();
            Rectangle customerIdBounds = cItem.getCustomerIdBounds();
            Rectangle mobileBounds = cItem.getMobileBounds();
            // Over the email, customer-id or mobile icon no card is shown; mouseMove has already
            // put a text tip there.
            if (emailBounds != null && emailBounds.contains(point)) {
                return;
            } else if (customerIdBounds != null && customerIdBounds.contains(point)) {
                return;
            } else if (mobileBounds != null && mobileBounds.contains(point)) {
                return;
            }

            // Created lazily like the visitor popups, but its constructor takes only the shell,
            // not this tree.
            if (fellowTip == null || fellowTip.isDisposed()) {
                fellowTip = new KSFellowTip(getShell(), SWT.NO_FOCUS);
                fellowTip.init();
            }
            Rectangle bounds = item.getBounds();
            Point location = toDisplay(bounds.x + bounds.width, bounds.y);

            Object userObject = item.getUserObject();
            // Customer info is pushed only when the user object is a BaseCustInfoForm; otherwise
            // the card is shown without new data being set.
            if (userObject instanceof BaseCustInfoForm) {
                fellowTip.setCustomerInfo((BaseCustInfoForm) userObject);
            }
            fellowTip.show(location, bounds);

            Display display = getDisplay();
            if (getShell().equals(display.getActiveShell())) {
                setFocus();
            }
        } else {
            // Header and plain rows have no popup, so every popup is hidden.
            if (visitorTip != null && !visitorTip.isDisposed()) {
                visitorTip.setVisible(false);
            }
            if (sdkTip != null && !sdkTip.isDisposed()) {
                sdkTip.setVisible(false);
            }
            if (fellowTip != null && !fellowTip.isDisposed()) {
                fellowTip.setVisible(false);
            }
            if (microTip != null && !microTip.isDisposed()) {
                microTip.setVisible(false);
            }
            if (douyinTip != null) {
                douyinTip.setVisible(false);
            }
            if (miniAppTip != null && !miniAppTip.isDisposed()) {
                miniAppTip.setVisible(false);
            }
        }
    }

    public void mouseDoubleClick(MouseEvent event) {
    }

    /**
     * 在项目上按下鼠标时，记录选中项并交给项目处理
     */
    public void mouseDown(MouseEvent event) {
        // Records the press for mouseUp and updates the selection even when the press hit no row,
        // in which case selectedItem becomes null.
        mousePressed = true;
        KSItem item = findItem(new Point(event.x, event.y));
        if (item != selectedItem) {
            selectedItem = item;
        }
        if (item instanceof KSVItem) {
            KSVItem visitorItem = (KSVItem) item;
            // Each row receives a fresh Event carrying only the button and coordinates; visitor
            // rows get it through onMouseDown and customer rows through handleClick.
            Event event1 = new Event();
            event1.button = event.button;
            event1.x = event.x;
            event1.y = event.y;
            visitorItem.onMouseDown(event1);
        } else if (item instanceof KSCItem) {
            KSCItem cItem = (KSCItem) item;
            Event event1 = new Event();
            event1.button = event.button;
            event1.x = event.x;
            event1.y = event.y;
            cItem.handleClick(event1);
        }

        // Right-button presses are not passed to onItemClick here; they arrive through the
        // MenuDetect listener in init instead, so each click reaches it once.
        if (event.button != 3) {
            onItemClick(event, selectedItem);
        }

        // Customer rows do not take focus on press; every other row, and empty space, does.
        if (!(item instanceof KSCItem)) {
            setFocus();
        }
    }

    /**
     * 当鼠标在项目上时按下鼠标按钮，向上，闭合或展开逻辑在这里。
     */
    public void mouseUp(MouseEvent event) {
        // Ignores releases whose press began outside this control, and clears the flag so one
        // press toggles at most once.
        if (!mousePressed) {
            return;
        }
        mousePressed = false;
        try {
            KSItem item = findItem(new Point(event.x, event.y));
            // Toggling happens only when the release lands on the same row that was pressed, so
            // dragging off a row cancels it. totalHeight is zeroed so the next scroll update
            // recomputes it.
            if (selectedItem != null && item == selectedItem) {
                totalHeight = 0;
                int button = event.button;
                // The right button toggles only visitor and customer rows; any other button
                // toggles any row. asyncExec runs the toggle after the current event is handled,
                // and it reads selectedItem at that moment.
                if (button == 3 && (selectedItem instanceof KSVItem || selectedItem instanceof KSCItem)) {
                    getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            setItemExpanded(selectedItem, !selectedItem.isSelected());
                        }
                    });
                } else {
                    if (button != 3) {
                        getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                setItemExpanded(selectedItem, !selectedItem.isSelected());
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print(e);
        }
    }

    /**
     * 当鼠标单击项目时，
     *
     * @param event
     * @param selectedItem
     */
    public void onItemClick(MouseEvent event, KSItem selectedItem) {
        return;
    }

    /**
     * isSelected doubles as the expanded flag. Visitor rows never change state here; other rows
     * swap their open or closed button image, set the flag, take focus, then refresh the height
     * and scroll bar before repainting.
     */
    public void setItemExpanded(final KSItem item, boolean expanded) {
        if (item == null) {
            return;
        }
        // An unchanged state returns early, so repeated calls cost nothing and cause no extra
        // repaint.
        if (item.isSelected() == expanded) {
            return;
        }
        boolean selected = expanded;

        if (item instanceof KSVItem) {
            return;
        } else {
            if(selected){
                item.setIcon(MainCtrl.getInstance().getMainButtonImage(true));
            }else{
                item.setIcon(MainCtrl.getInstance().getMainButtonImage(false));
            }
            item.setSelected(selected);
            forceFocus();

            // refresh must come before redraw, so that totalHeight and the scroll bar already
            // match the new expanded state when the paint runs.
            this.refresh();
            this.redraw();
        }
    }

    /**
     * 树大小改变时刷新滚动条
     */
    protected void onResize(ControlEvent event) {
        // Only a change in height triggers refresh, because only height affects the scroll bar;
        // changes in width alone skip it.
        Rectangle clientArea = getClientArea();
        int oldHeight = clientHeight;
        clientHeight = clientArea.height;
        if (oldHeight != clientHeight) {
            refresh();
        }
    }

    /**
     * 垂直滚动条滚动时
     */
    protected void onScroll(Event event) {
        ScrollBar verticalBar = getVerticalBar();
        if (verticalBar == null) {
            return;
        }
        int selection = verticalBar.getSelection();
        // Unchanged selections are ignored, which stops the setSelection call inside updateScroll
        // from causing a second scroll.
        if (selection == scrollOffset) {
            return;
        }
        totalHeight = 0;
        updateScroll(selection, false);
    }

    /**
     * 绘制树
     */
    public void paintControl(PaintEvent event) {
        // The bounds of every row painted last time are cleared first, so a row that scrolled away
        // no longer matches hover hit-tests. Throwable is caught so one bad row cannot break the
        // paint listener.
        try {
            GC gc = event.gc;
            for (Rectangle rect : itemRects.keySet()) {
                if (rect != null) {
                    KSItem item = itemRects.get(rect);
                    item.setBounds((Rectangle) null);
                    if (item instanceof KSVItem) {
                        KSVItem vItem = (KSVItem) item;
                        vItem.setAvatarBounds((Rectangle) null);
                        vItem.setTitleBounds((Rectangle) null);
                        vItem.setPageBounds((Rectangle) null);

                    } else if (item instanceof KSCItem) {
                        KSCItem cItem = (KSCItem) item;
                        cItem.setItemBounds(null);
                        cItem.setCustomerIdBounds(null);
                        cItem.setNoteBounds(null);
                        cItem.setEmailBounds((Rectangle) null);
                        cItem.setMobileBounds(null);
                    }
                }
            }
            itemRects.clear();
            // Painting starts at content y = 0; each row's screen position is its content y minus
            // scrollOffset.
            paintNodes(rootNode, gc, 0);
        } catch (Throwable e) {
            PrintInfoUtil.print("画 KSTree 树 ",e);
        }
    }

    /**
     * 画 tree 的节点
     *
     * @param node
     * @param gc
     * @param y
     * @return
     */
    private int paintNodes(DefaultMutableTreeNode node, GC gc, int y) {
        // Recursive walk: y is the content coordinate of the next row, and the return value is the
        // content y after the last row handled, which the caller continues from.
        if (node == null) {
            return y;
        }
        try {
            if (node.getChildCount() < 1) {// 没有孩子节点
                return y;
            }
            Rectangle clientArea = getClientArea();
            int width = clientArea.width;
            int height = clientArea.height;
            /* y 坐标 */
            for (int i = 0; i < node.getChildCount() && node.getChildCount() > 0; i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                try {
                    if (child instanceof KSItem) {
                        KSItem item = (KSItem) child;
                        int rowHeight = item.getRowHeight();
                        int curPoint = y - scrollOffset;

                        // A row is painted when its content top is not above the scroll offset and
                        // its screen top is above the bottom edge. With scrollOffset 100 and
                        // height 400, a row at y 80 gets curPoint -20 and is not painted; a row at
                        // y 120 gets 20 and is.
                        boolean paint = y >= scrollOffset && curPoint < height ? true : false;
                        // When a visible row starts within the previous row's height from the top,
                        // that previous row, or its group header if the group is collapsed, is
                        // drawn at curPoint minus its height. With curPoint 20 and a 60-pixel
                        // previous row, it is drawn at -40, and its last 20 pixels fill the gap.
                        if (curPoint < height && curPoint > 0 && item instanceof KSItem) {
                            // 移动的时候 显示置顶 显示重复数据的解决方法
                            try {
                                KSItem preItem = (KSItem) item.getPreviousNode();
                                if (preItem != null) {
                                    KSItem parentItem = preItem.getParentItem();
                                    if (parentItem != null && !parentItem.isSelected()) { // 分组收起时画分组本身
                                        preItem = parentItem;
                                    }
                                    int preHeight = preItem.getRowHeight();
                                    if (curPoint < preHeight) {
                                        int height1 = curPoint - preHeight;
                                        try {
                                            if (preItem instanceof KSVItem) {
                                                KSVItem vItem = (KSVItem) preItem;
                                                drawVisitorItem(vItem, gc, height1, width);
                                            } else if (preItem instanceof KSCItem) {
                                                KSCItem cItem = (KSCItem) preItem;
                                                drawCategoryItem(cItem, gc, height1, width);
                                            } else {
                                                drawItem(preItem, gc, height1, width);
                                            }
                                        } catch (Exception e) {
                                            PrintInfoUtil.print(" KSTree paintControl ",e);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                PrintInfoUtil.print("paint 3 ",e);
                            }
                        }

                        KSItem parentItem = item.getParentItem();
                        // The condition groups as (parent collapsed) OR (not paintable). A row
                        // below the view (curPoint above its row height) ends this level's walk by
                        // returning y.
                        if (parentItem != null && !parentItem.isSelected() || !paint) {
                            if (curPoint > rowHeight) {
                                return y;
                            }
                            // Rows above the view still advance y, and their children are walked,
                            // so later rows keep correct positions. Children of a collapsed parent
                            // take no space.
                            if (parentItem == null || parentItem.isSelected()) {
                                y = y + rowHeight;
                                y = paintNodes(child, gc, y);
                            }
                            item.setBounds((Rectangle) null);
                        } else {
                            // An invisible row is skipped without advancing y, so it takes no
                            // vertical space.
                            if (!item.isVisible()) { // item 不可见
                                continue;
                            }
                            if (item instanceof KSVItem) {
                                drawVisitorItem((KSVItem) item, gc, curPoint, width);
                            } else if (item instanceof KSCItem) {
                                drawCategoryItem((KSCItem) item, gc, curPoint, width);
                            } else {
                                drawItem(item, gc, curPoint, width);
                            }
                            // y advances past the row before its children are painted, so the
                            // children follow directly beneath it.
                            y = y + rowHeight;
                            y = paintNodes(child, gc, y);
                        }
                    }
                } catch (Exception e) {
                    PrintInfoUtil.print("paint 2",e);
                }
            }
            return y;
        } catch (Exception e) {
            PrintInfoUtil.print(" paint 1",e);
            return y;
        }
    }

    /**
     * 绘制节点
     *
     * @param item
     * @param gc
     * @param y
     * @param width
     */
    private void drawItem(KSItem item, GC gc, int y, int width) {
        // Paints header and plain rows. In flat skin, non-header rows get the light grey
        // highlight; otherwise their highlight is cleared, which sends them to the gradient branch
        // below.
        try {
            int leftX = 0;
            if (flatSkin) {
                if (!(item instanceof KSHeadItem)) {
                    item.setHighlightColor(swtResources.getColor(R.color_grayfa));
                }
                gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
            } else {
                if (!(item instanceof KSHeadItem)) {
                    item.setHighlightColor(null);
                }
                gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
            }

            int rowHeight = item.getRowHeight();
            String label = item.getLabel();

            Color bgColor = gc.getBackground();
            Color fgColor = gc.getForeground();

            Color highlight = item.getHighlightColor();
            // With a highlight, the row is filled flat. In flat skin, rows below the top also get
            // a top separator, and a bottom one if they are the last root child or an expanded row
            // with children.
            if (highlight != null && !highlight.isDisposed()) {
                Color bg = gc.getBackground();
                gc.setBackground(highlight);
                gc.fillRectangle(leftX, y, width, rowHeight);
                gc.setBackground(bg);
                if (flatSkin && y > 0 && !(item instanceof KSHeadItem)) {// head 不需要
                    gc.setForeground(swtResources.getColor(R.color_grayf3));
                    gc.drawLine(leftX, y, leftX + width, y);
                    if (((KSItem) rootNode.getLastChild()) == item || item.isSelected() && item.getChildCount() > 0) {// 收缩不需要底线

                        gc.drawLine(leftX, y + rowHeight - 1, leftX + width, y + rowHeight - 1);
                    }
                }
                gc.setForeground(fgColor);
            } else {
                // Without a highlight, the row gets a top-to-bottom gradient from GREY_F8 to
                // GREY_E8 and GREY_DF separator lines, following the same bottom-line rule as the
                // flat branch.
                Color gradientTop = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_F8.getKey());
                Color gradientBottom = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_E8.getKey());
                gc.setForeground(gradientTop);
                gc.setBackground(gradientBottom);
                gc.fillGradientRectangle(leftX, y, width, rowHeight, true);// 彩色渐变矩形
                Color lineColor = colorRegistry.getColor(KTreeConstant.KTreeColor.GREY_DF.getKey());
                gc.setForeground(lineColor);
                gc.drawLine(leftX, y, leftX + width, y);
                if (((KSItem) rootNode.getLastChild()) == item || item.isSelected() && item.getChildCount() > 0) {// 收缩不需要底线
                    gc.setForeground(lineColor);
                    gc.drawLine(leftX, y + rowHeight - 1, leftX + width, y + rowHeight - 1);
                }
            }
            gc.setForeground(fgColor);
            gc.setBackground(bgColor);

            // The drawn rectangle becomes the row's hit-test area for findItem and for
            // repaintItem.
            Rectangle newRect = new Rectangle(leftX, y, width, rowHeight);
            item.setBounds(newRect);
            itemRects.put(newRect, item);
            int left = 0;

            /* 画 icon */
            Image icon = item.getIcon();
            int x = item.getMarginLeft();

            Rectangle bounds = icon.getBounds();
            // v centres the icon vertically; a 30-pixel row with a 16-pixel icon gives v = 7.
            int v = (rowHeight - bounds.height) / 2;

            // Header rows draw their icon only when they have children, but x always advances past
            // the icon width, so header labels line up whether or not an icon is shown.
            if (item instanceof KSHeadItem) {// 组
                if (item.getChildCount() > 0) {
                    if (icon != null && !icon.isDisposed()) {
                        gc.drawImage(icon, x, y + v);
                    }
                }
                x = x + bounds.width + padding;
            } else {// 非组
                if (icon != null && !icon.isDisposed()) {
                    x += padding;
                    gc.drawImage(icon, x, y + v);
                    x = x + (bounds.width + padding);
                }
            }
            int width1 = 0;

            // Label space is what remains to the right edge, minus the sortKey width, so the
            // shortened label always leaves room for the sortKey that follows it.
            width1 = width - x;

            Color bgColor2 = item.getBackground();
            Color fgColor1 = gc.getForeground();// label
            if (bgColor2 != null) {
                gc.setForeground(bgColor2);
            }
            Font ft = gc.getFont();
            if (flatSkin) {
                gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
            } else {
                gc.setFont(swtResources.getFont(FontResources.f10, SWT.NORMAL));
            }
            // 标题
            String sortKey = item.getSortKey();

            if (label != null) {
                if (sortKey == null || "".equals(sortKey)) {
                    // sortKey为空
                } else {
                    width1 -= (gc.textExtent(sortKey).x);
                }
                label = frameUtil.shortenText(gc, label, width1);

                Point size = gc.textExtent(label);
                // v is recomputed from the text height; the sortKey, displayText and hover icon
                // below reuse it. If the label is null, they keep the icon's v.
                v = (rowHeight - size.y) / 2;

                gc.drawString(label, x, y + v, true);
                x = x + size.x;

                gc.setForeground(fgColor1);
            }

            // The sortKey is drawn right after the label in the row's own foreground colour when
            // it has one, and the previous colour is restored afterwards.
            if (sortKey == null || "".equals(sortKey)) {
                // sortKey为空
            } else {
                Color scFg = gc.getForeground();
                Color mFgColor = item.getForeground();
                if (mFgColor != null && !mFgColor.isDisposed()) {
                    gc.setForeground(mFgColor);
                }
                gc.drawString(sortKey, x, y + v, true);
                gc.setForeground(scFg);
                x += gc.textExtent(sortKey).x;
            }
            String displayText = item.getDisplayText();
            if (displayText == null || "".equals(displayText)) {

            } else {
                Color scFg = gc.getForeground();
                gc.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.BULUE_00.getKey()));
                gc.drawString(displayText, x, y + v, true);
                gc.setForeground(scFg);
                x += gc.textExtent(displayText).x;
            }
            // The hover icon goes after all the texts, at the x they left.
            icon = item.getHoverIcon();
            if (icon != null && !icon.isDisposed()) {
                gc.drawImage(icon, x, y + v);
            }
            gc.setFont(ft);
            ft = null;
        } catch (Exception e) {
            PrintInfoUtil.print("画Item drawIem ",e);
        }
    }

    /**
     * 绘制访客信息
     *
     * @param item
     * @param gc
     * @param y
     * @param width
     */
    private void drawVisitorItem(KSVItem item, GC gc, int y, int width) {
        // uuid is filled in as the row's id becomes known, so that a paint exception can be logged
        // with the visitor it belongs to.
        String uuid = "";
        try {
            int leftX = 0;
            int rowHeight = item.getRowHeight();
            String label = item.getLabel();

            Color bgColor = gc.getBackground();
            Color fgColor = gc.getForeground();
            if (flatSkin) {
                gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
            } else {
                gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
            }
            Color highlight = item.getHighlightColor();
            if (highlight != null && !highlight.isDisposed()) {
                Color bg = gc.getBackground();
                gc.setBackground(highlight);
                gc.fillRectangle(leftX, y, width, rowHeight);
                gc.setBackground(bg);
            }
            gc.setForeground(fgColor);
            gc.setBackground(bgColor);
            // The hit-test area is recorded right after the background is filled, before any
            // content, so the row stays hoverable even if a later drawing step throws.
            Rectangle newRect = new Rectangle(leftX, y, width, rowHeight);
            item.setBounds(newRect);


            itemRects.put(newRect, item);

            int x = 0;
            int v = 0;
            boolean active = item.isActive();

            /* 画 icon */
            Image icon = item.getIcon();
            // The content starts at padding plus the row's margin, and each piece drawn below
            // moves x to the right.
            x = padding + item.getMarginLeft();
            // Marketer mode comes from the a_market_e web config; it suppresses the avatar for
            // plain visitors and the malicious-icon skipping below.
            Boolean isMarketer = KSUtil.getBoolean( myDao.getWebStringConfigValue("a_market_e") );
            Object userObject = item.getUserObject();
            if(userObject instanceof WxVisitorDialogForm){
                String vImage = item.getHeadImage();
                // The downloaded avatar is used only when the head image path is non-empty and the
                // image utility has something for it; otherwise the row icon is drawn instead.
                boolean useVImage = KSMicroImageUtil.getInstance().getGcFrom(vImage)!=null && vImage!=null && !"".equals(vImage);
                uuid = ((WxVisitorDialogForm)userObject).getWxId();
                if(useVImage){
                    // The avatar box is 45 pixels wide and the full row height. The border is
                    // drawn one pixel outside the image's actual rectangle, and x advances by its
                    // real width.
                    Rectangle bounds2 = new Rectangle(x,y + v, 45, rowHeight);
                    Rectangle drawImage3 = KSMicroImageUtil.getInstance().drawImage3(gc, bounds2, vImage);
                    if(drawImage3!=null){
                        Rectangle paintTempRect = new Rectangle(bounds2.x-1,drawImage3.y-1, drawImage3.width + 2, drawImage3.height + 2);
                        frameUtil.drawBorder(gc, paintTempRect );
                        gc.setForeground(fgColor);
                        x = x+ drawImage3.width + padding;
                    }

                }else{
                    if (icon != null && !icon.isDisposed()) {
                        Rectangle bounds = icon.getBounds();
                        v = (rowHeight - bounds.height) / 2;
                        gc.drawImage(icon, x, y + v);
                        gc.setForeground(fgColor);

                        x = x + bounds.width + padding;
                    }
                }
            }else if(userObject instanceof SdkTdVisitorInfoForm){
                if (icon != null && !icon.isDisposed()) {
                    Rectangle bounds = icon.getBounds();
                    v = (rowHeight - bounds.height) / 2;
                    gc.drawImage(icon, x, y + v);
                    uuid = ((SdkTdVisitorInfoForm)userObject).getVisitorId();
                    Rectangle tempRect = new Rectangle(x - 1, y + v - 1, bounds.width + 2, bounds.height + 2);
                    frameUtil.drawBorder(gc, tempRect);

                    gc.setForeground(fgColor);

                    x = x + bounds.width + padding;
                }
            }else{
                // Remaining rows are treated as TdVisitorInfoForm. For marketers, neither avatar
                // nor progress is drawn, and x stays at its start.
                if (icon != null && !icon.isDisposed() && !isMarketer ) {
                    String maliciousStyle = ( (TdVisitorInfoForm) userObject).getMaliciousStyle();
                    // 判断是否恶意访客
                    if(KSUtil.isNotEmpty(maliciousStyle) && !"-1".equals(maliciousStyle) && !"-2".equals(maliciousStyle)){
                        Rectangle bounds = icon.getBounds();

                        v = (rowHeight - bounds.height) / 2;
                        item.setAvatarBounds(new Rectangle(x, y + v, bounds.width, bounds.height));

                        gc.drawImage(icon, x, y + v);

                        x = x + bounds.width + padding;
                    }else{ //进度或无头像显示
                        Rectangle bounds = icon.getBounds();
                        v = (rowHeight - bounds.height) / 2;
                        item.setAvatarBounds(new Rectangle(x, y + v, bounds.width, bounds.height));
                        gc.drawImage(icon, x, y + v);
                        x = x + bounds.width + padding;

                        /* 自动邀请进度显示 */
                        int progress = item.getProgress();
                        String progressStr = String.valueOf( progress )+"%";
                        if(progress==-1){
                            progressStr = "";
                        }
                        // Active rows use the larger f11 font for the progress and restore the
                        // font afterwards. The inactive flat-skin f8 font is left in place and is
                        // saved as f11 below.
                        if(active){

                            Font tf = gc.getFont();
                            if (flatSkin) {
                                gc.setFont(swtResources.getFont("微软雅黑", FontResources.f11, SWT.NORMAL));
                            } else {
                                gc.setFont(swtResources.getFont(FontResources.f11, SWT.NORMAL));
                            }
                            Point bidEndSize = gc.textExtent(progressStr);
                            v = (rowHeight - bidEndSize.y) / 2;
                            gc.drawString(progressStr, x - (bounds.width+bidEndSize.x)/2- padding , y + v, true);

                            gc.setFont(tf);
                        }else{
                            if (flatSkin) {
                                gc.setFont(swtResources.getFont("微软雅黑", FontResources.f8, SWT.NORMAL));
                            }
                            Point bidEndSize = gc.textExtent(progressStr);
                            v = (rowHeight - bidEndSize.y) / 2;
                            gc.drawString(progressStr, x  -(icon.getBounds().width+bidEndSize.x)/2 - padding, y + v, true);
                        }
                    }
                }
            }

            int width1 = 0;



            // The current font is kept here and restored at the end of the inactive branch.
            Font f11 = gc.getFont();

            if (flatSkin) {
                gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
            } else {
                gc.setFont(swtResources.getFont(FontResources.f10, SWT.NORMAL));
            }

            List iconList = item.getIconList();
            // Active rows use two lines: the name plus the end time at the top, and the icons,
            // source text and right-hand texts below. Inactive rows put everything on one centred
            // line.
            if (active) {
                int curY = y;
                Color lFg = gc.getForeground();

                gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

                Point bidEndSize = null;
                Image clockImage = swtResources.getImage(R.DL_clock);// 时钟icon;
                String endTimeStr = item.getEndTime();
                int clockWidth = 0;
                if (flatSkin) {
                    curY += 3;
                }
                if (endTimeStr == null || "".equals(endTimeStr)) {

                } else {
                    // 显示时间
                    bidEndSize = gc.textExtent(endTimeStr);
                    Rectangle clockBounds = clockImage.getBounds();
                    // The clock sits at width minus clock width minus 2*padding minus time width.
                    // With width 300, a 12-pixel clock and 40-pixel time, the clock is at 238 and
                    // the text at 250, ending 10 pixels from the edge.
                    clockWidth = width - clockBounds.width - padding * 2 - bidEndSize.x;
                    if (flatSkin) {
                        gc.drawImage(clockImage, clockWidth, curY + padding + 2);
                    } else {
                        gc.drawImage(clockImage, clockWidth, curY + padding);
                    }
                    clockWidth = clockWidth + (clockBounds.width + 5);
                    gc.drawString(endTimeStr, clockWidth, curY + padding, true);

                }
                if (bidEndSize != null) {
                    // Once a time is shown, the name may use only width - x - (clock width +
                    // 2*padding + time width), so it never runs into the clock.
                    width1 = clockImage.getBounds().width + padding * 2 + bidEndSize.x;

                    // 访客名称
                    int w1 = width - x - width1;

                    Color fgColor1 = gc.getForeground();
                    Color fgColor2 = item.getLabelColor();
                    if (fgColor2 != null && !fgColor2.isDisposed()) {
                        gc.setForeground(fgColor2);
                    }

                    label = frameUtil.shortenText(gc, label, w1);
                    gc.setForeground(fgColor1);
                }

                if (flatSkin) {
                    // In flat skin the line was moved down 3 for the clock and up 2 here, so the
                    // name ends 1 pixel lower than in the classic skin.
                    curY -= 2;
                }
                Point size = gc.textExtent(label);
                gc.drawString(label, x, curY + padding, true);

                size = gc.textExtent(label);
                item.setTitleBounds(new Rectangle(x, curY + padding, size.x,  size.y));

                // The second line starts below the measured name height, plus padding and 3 more
                // pixels.
                curY = curY + size.y + padding + 3;
                Image leftImage = swtResources.getImage(R.base_headRight);
                Rectangle clientArea = leftImage.getBounds();

                    String maliciousStyle = null;


                /*
                 * 当前访问网页等信息
                 */
                String topRightText = item.getTopRightText();
                String bottomRightText = item.getBottomRightText();
                Point bottomRightSize = new Point(0,0);
                // Width is reserved on the right for the texts: the bottom text plus the leading
                // image when there is no top text, or plus 8 when there is, plus the top text's
                // width. rPadding adds padding to that.
                if(bottomRightText!=null){
                    bottomRightSize = gc.textExtent(bottomRightText);
                    if(topRightText == null){
                        bottomRightSize.x += clientArea.width;
                    }else{
                        bottomRightSize.x += 8;
                    }
                }
                //访客来源(搜索引擎或者其他)
                Point leftSize = null;
                if(topRightText != null){
                    leftSize = gc.textExtent(topRightText);
                    bottomRightSize.x += leftSize.x;
                }
                int rPadding = bottomRightSize.x + padding;
                if (iconList != null) {
                    Rectangle bounds = new Rectangle(x, curY, 16,flatSkin?16:16);
                    int v1 = 0;

                    Iterator it = iconList.iterator();

                    String mText = null;
                    while (it.hasNext()) {
                        KSIconsFrom iconForm = (KSIconsFrom) it.next();
                        // For TdVisitorInfoForm, the first icon is skipped when the style is -1
                        // and the serving agent is online, or when the style is any other
                        // non-empty value. Marketers never skip it. Setting v1 to 1 makes the
                        // check run only once.
                        if( userObject instanceof TdVisitorInfoForm && v1 == 0){
                            maliciousStyle = ((TdVisitorInfoForm) userObject).getMaliciousStyle();
                            uuid = ((TdVisitorInfoForm) userObject).getVisitorId();
                            boolean isLogin = MainCtrl.getInstance().getDialogListCtrl().isCsOnline(((TdVisitorInfoForm) userObject).getBaseCurCsId());
                            // 恶意访客标记时跳过第一个图标
                            if(KSUtil.isNotEmpty(maliciousStyle) && !isMarketer){
                                if ("-1".equals(maliciousStyle) && isLogin) {
                                    v1 = 1 ;
                                    continue;
                                }else if(!"-1".equals(maliciousStyle)){
                                    v1 = 1 ;
                                    continue;
                                }
                            }
                        }
                        v1++;
                        String imgPath = iconForm.getImagePath();
                        if (flatSkin) {
                            //是验证或其他
                            if( NumberUtils.isEqualsInt(7,iconForm.getType()) ){
                                Rectangle sourceRect = swtResources.drawSourceImage(gc, bounds, imgPath);
                                iconForm.setBounds(sourceRect);
                                if (sourceRect == null) {
                                    continue;
                                }
                                bounds.x = bounds.x+ sourceRect.width + 2;
                                x = bounds.x;
                                // Drawing stops once x would leave no room before the reserved
                                // right area: with width 300, rPadding 105 and a 16-pixel icon,
                                // the loop breaks as soon as x exceeds 179.
                                if (x > width - sourceRect.width - rPadding) {
                                    break;
                                }
                            }else {
                                Rectangle iconBounds = swtResources.drawImage(gc, bounds, imgPath);
                                iconForm.setBounds(iconBounds);
                                if (iconBounds == null) {
                                    continue;
                                }
                                bounds.x = bounds.x+ iconBounds.width + 2;
                                x = bounds.x;
                                if (x > width - iconBounds.width - rPadding) {
                                    break;
                                }
                            }
                        } else {
                            if( NumberUtils.isEqualsInt(7,iconForm.getType()) ){
                                Rectangle sourceRect = swtResources.drawSourceImage(gc, bounds, imgPath);
                                iconForm.setBounds(sourceRect);
                                if (sourceRect == null) {
                                    continue;
                                }
                                bounds.x = bounds.x + sourceRect.width;
                                x = bounds.x;
                                if (x > width - sourceRect.width - rPadding) {
                                    break;
                                }
                            }else {
                                Rectangle iconBounds = swtResources.drawImage(gc, bounds, imgPath);
                                iconForm.setBounds(iconBounds);
                                if (iconBounds == null) {
                                    continue;
                                }
                                bounds.x = bounds.x + iconBounds.width;
                                x = bounds.x;
                                if (x > width - iconBounds.width - rPadding) {
                                    break;
                                }
                            }
                        }
                    }
                    // Source text follows the icons only for SDK visitors and for account type 7,
                    // shortened to width - 116.
                    mText = item.getSourceText();

                    // sdk 访客显示来源标题
                    if(userObject instanceof SdkTdVisitorInfoForm){
                        if(mText!=null){
                            String sourceTitle = frameUtil.shortenText(gc, mText, width - 116);
                            if (sourceTitle != null && !"".equals(sourceTitle)) {
                                Rectangle sourceRect = new Rectangle(x, curY, 0, 0);
                                gc.drawString(sourceTitle, sourceRect.x, sourceRect.y, true);
                            }
                        }
                    }else if(userObject instanceof WxVisitorDialogForm
                            && NumberUtils.isEqualsInt(7,((WxVisitorDialogForm)userObject).getAccountType())){
                        if(mText!=null){
                            String sourceTitle = frameUtil.shortenText(gc, mText, width - 116);
                            if (sourceTitle != null && !"".equals(sourceTitle)) {
                                Rectangle sourceRect = new Rectangle(x, curY, 0, 0);
                                gc.drawString(sourceTitle, sourceRect.x, sourceRect.y, true);
                            }
                        }
                    }
                }else{
                    // Without an icon list, the source text goes at the current x, shortened to
                    // width - 100.
                    String mText = item.getSourceText();
                    String sourceTitle = frameUtil.shortenText(gc, mText, width - 100);
                    if (sourceTitle != null && !"".equals(sourceTitle)) {
                        Rectangle sourceRect = new Rectangle(x, curY, 0, 0);
                        gc.drawString(sourceTitle, sourceRect.x, sourceRect.y, true);
                    }
                }

                // 右边字体显示
                if (bottomRightText != null || topRightText != null) {
                    // The right-hand texts start at width minus the reserved width minus padding,
                    // so together they end padding pixels from the edge.
                    clockWidth = width - bottomRightSize.x - padding;
                    if (flatSkin) {
                        curY += 3;
                    }
                }
                if (topRightText != null) {
                    item.setSourceBounds(new Rectangle(clockWidth, curY, leftSize.x, leftSize.y));
                    gc.drawString(topRightText, clockWidth, curY, true);
                    // The bottom text follows the top text with a 7-pixel gap, and its page bounds
                    // are recorded at that position.
                    rPadding =  clockWidth + (leftSize.x + 7);
                    // 访客当前会话页面
                    if (bottomRightText != null) {
                        gc.drawString(bottomRightText, rPadding, curY, true);
                        item.setPageBounds(new Rectangle(rPadding, curY, bottomRightSize.x, bottomRightSize.y));
                    }
                } else {
                    if (bottomRightText != null) {
                        item.setPageBounds(new Rectangle(clockWidth, curY, bottomRightSize.x, bottomRightSize.y));
                        // Without a top text, the leading image is drawn 2 pixels above the text
                        // line, and the text starts after the image's width.
                        gc.drawImage(leftImage, clockWidth, curY - 2);
                        gc.drawString(bottomRightText, clockWidth + clientArea.width, curY, true);
                    }
                }
                /** 画完访客信息区域 */
                gc.setForeground(lFg);
            } else {

                int curY = y;
                if (iconList != null) {
                    // Icons are vertically centred on the assumption that they are 16 pixels high:
                    // a 60-pixel row gives m = 22.
                    int m = (rowHeight - 16) / 2;
                    Rectangle bounds = new Rectangle(x, curY + m, 0, 0);

                    int v1 = 0;
                    String maliciousStyle = null;

                    // Uses the same malicious-style rule as the active branch, but as an index: at
                    // most two icons are drawn, iconList[v1] and iconList[v1 + 1].
                    if( userObject instanceof TdVisitorInfoForm && v1 == 0){
                        maliciousStyle = ((TdVisitorInfoForm) userObject).getMaliciousStyle();
                        boolean isLogin = MainCtrl.getInstance().getDialogListCtrl().isCsOnline(((TdVisitorInfoForm) userObject).getBaseCurCsId());
                        // 恶意访客标记时跳过第一个图标
                        if(KSUtil.isNotEmpty(maliciousStyle) && !isMarketer){
                            if ("-1".equals(maliciousStyle) && isLogin) {
                                v1 = 1 ;

                            }else if(!"-1".equals(maliciousStyle)){
                                v1 = 1 ;

                            }
                        }
                    }
                    if (iconList.size() > v1) {
                        KSIconsFrom iconForm = (KSIconsFrom) iconList.get(v1 );
                        String imgPath = iconForm.getImagePath();
                        if (imgPath != null) {
                            Rectangle iconBounds = swtResources.drawImage(gc, bounds, imgPath);
                            iconForm.setBounds(iconBounds);
                            if (iconBounds != null) {
                                if (flatSkin) {
                                    bounds.x = bounds.x+ iconBounds.width + 2;
                                } else {
                                    bounds.x = bounds.x + iconBounds.width;
                                }
                                x = bounds.x + padding;
                            }
                        }
                    }
                    v1++;
                    if (iconList.size() > v1) {
                        KSIconsFrom iconForm = (KSIconsFrom) iconList.get(v1);
                        String imgPath = iconForm.getImagePath();
                        if (imgPath != null) {
                            Rectangle iconBounds = swtResources.drawImage(gc, bounds, imgPath);
                            iconForm.setBounds(iconBounds);
                            if (iconBounds != null) {
                                bounds.x = bounds.x + iconBounds.width;
                            }
                            // The name starts padding pixels after the last icon; for this second
                            // icon, x moves even when drawing returned null.
                            x = bounds.x + padding;
                        }
                    }
                }

                Point bidEndSize = null;
                Image clockImage = swtResources.getImage(R.DL_clock);// 时钟icon;
                String endTimeStr = item.getEndTime();
                int clockWidth = 0;
                if (endTimeStr == null || "".equals(endTimeStr)) {

                } else {
                    // 显示时间
                    bidEndSize = gc.textExtent(endTimeStr);
                    v = (rowHeight - bidEndSize.y) / 2;
                    // The clock image is not drawn here; only its width is used. The time lands at
                    // width - 23 - time width, so with width 300 and a 40-pixel time it sits at x
                    // 237.
                    clockWidth = width - clockImage.getBounds().width - 28 - bidEndSize.x;// 对齐时间
                    clockWidth = clockWidth + (clockImage.getBounds().width + 5);
                    gc.drawString(endTimeStr, clockWidth, curY + v, true);
                }
                int levels = item.getUnreadCount();

                // More than 99 unread shows 99+ on the oval image, otherwise the number on the
                // circle. The badge sits flush right, 2 pixels above centre, with its text centred
                // inside it.
                if (levels > 0) {
                    String num = "";
                    Image image = null;
                    if (levels > 99) {
                        num = "99+";
                        image = swtResources.getImage(R.leave_oval);
                    } else {
                        image = swtResources.getImage(R.leave_circle);
                        num = String.valueOf(levels);
                    }
                    Color lvFg = colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getKey());
                    gc.setForeground(lvFg);

                    Rectangle clientArea = image.getBounds();
                    int curY1 = curY + (rowHeight - clientArea.height) / 2 - 2;
                    int curX = width - clientArea.width;
                    gc.drawImage(image, curX, curY1);
                    // 数字的宽度也用于下面访客名称的截断
                    bidEndSize = gc.textExtent(num);
                    gc.drawString(num, curX + (clientArea.width - bidEndSize.x)/2,( curY1+(clientArea.height-bidEndSize.y)/2), true);
                    gc.setForeground(fgColor);
                }

                if (bidEndSize != null) {
                    // The name is limited to width - x - (clock width + 2*padding + the last
                    // measured width), which is the badge text when there is a badge and the time
                    // otherwise.
                    width1 = clockImage.getBounds().width + padding * 2 + bidEndSize.x;

                    // 访客名称
                    int w1 = width - x - width1;

                    label = frameUtil.shortenText(gc, label, w1);
                }
                Color fgColor1 = gc.getForeground();
                Color fgColor2 = item.getLabelColor();
                if (fgColor2 != null && !fgColor2.isDisposed()) {
                    gc.setForeground(fgColor2);
                }
                Point size = gc.textExtent(label);
                v = (rowHeight - size.y) / 2;
                gc.drawString(label, x, curY + v, true);
                size = gc.textExtent(label);
                item.setTitleBounds(new Rectangle( x, curY+ v, size.x, size.y ));

                gc.setForeground(fgColor1);
                // Restores the font saved before the icon area, so the next row starts from the
                // same font state.
                gc.setFont(f11);

                if (!flatSkin) {
                    // 底边的虚线画法
                    int n = width >> 1;
                    for (int i = 0; i < n; i++) {
                        gc.drawLine(i << 2, curY + rowHeight - 2, i << 2, curY + rowHeight - 2);
                    }
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print("画访客 drawVIem visitorId：  "+uuid,e);
        }
    }

    /**
     * 画客户信息
     *
     * @param item
     * @param gc
     * @param y
     * @param width
     */
    private void drawCategoryItem(KSCItem item, GC gc, int y, int width) {
        // Paints customer rows. A checked row shows a two-line detail view with contact icons; an
        // unchecked row shows one centred line.
        int leftX = 0;
        int curY = y;
        int rowHeight = item.getRowHeight();

        if (flatSkin) {
            gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
        } else {
            gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
        }

        Color bgColor = gc.getBackground();

        Color highlight = item.getHighlightColor();
        if (highlight != null && !highlight.isDisposed()) {
            gc.setBackground(highlight);
            gc.fillRectangle(leftX, curY, width, rowHeight);
        }
        gc.setBackground(bgColor);

        Rectangle newRect = new Rectangle(leftX, curY, width, rowHeight);
        item.setBounds(newRect);
        itemRects.put(newRect, item);

        int x = item.getMarginLeft();

        Image icon = item.getIcon();
        if (icon != null && !icon.isDisposed()) {
            Rectangle bounds = icon.getBounds();
            int v = (rowHeight - bounds.height) / 2;
            gc.drawImage(icon, x, curY + v);
            x = x + bounds.width + 5;
        }

        // 展开时显示详细客户信息
        boolean checked = item.isChecked();

        String labelText = item.getLabel().trim();

        Point labelSize = gc.textExtent(labelText);

        // The badge count is turned into a status text and status colour by frameUtil and wrapped
        // as " (text) ". The label is shortened to the width left after that wrapped badge.
        Integer bc = KSUtil.getInteger(item.getBadgeCount());
        Color fgColor = gc.getForeground();// label
        String badgeText = "" + frameUtil.getStatusText(bc) + "";
        badgeText = " (" + badgeText + ") ";
        // 徽标字符串长度
        Point badgeSize = gc.textExtent(badgeText);
        int width1 = width - x - badgeSize.x;
        String titleText = frameUtil.shortenText(gc, labelText, width1);

        gc.setForeground(swtResources.getColor(frameUtil.getStatusColor(bc)));
        titleText = titleText + badgeText;
        if (checked) {
            /* 记录分组标签提示详细信息 */
            gc.drawString(titleText, x, curY + padding, true);
            // In the checked view, the note bounds cover only the label size, not the badge that
            // follows it.
            item.setNoteBounds(new Rectangle(x, curY + padding, labelSize.x, labelSize.y));
            String mMobile = item.getKeyword();

            Image labMImage = null;
            if (mMobile != null) {
                // The keyword, subtitle and summary strings are used as image keys for the mobile,
                // mail and customer-id icons; the mobile icon is optional.
                labMImage = swtResources.getImage(mMobile);
            }
            String mMail = item.getSubtitle();
            Image labMailImage = swtResources.getImage(mMail);
            String mCustomerId = item.getSummary();
            Image labCustomerIdImage = swtResources.getImage(mCustomerId);

            // The icons are right-aligned. With width 300, 16-pixel icons and padding 5, the
            // mobile icon goes at 300 - 16 - 16 - 10 - 16 = 242, mail at 263 and customer id at
            // 284, ending exactly at 300.
            int sCutIconRight = width - labMailImage.getBounds().width - labCustomerIdImage.getBounds().width
                    - padding * 2;
            if (labMImage != null) {
                sCutIconRight = sCutIconRight - labMImage.getBounds().width;
            }
            width1 = 0;

            if (flatSkin) {
                curY = curY + labelSize.y + padding;
            } else {
                curY = curY + labelSize.y + padding + 5;
            }
            // 标题

            String itemTitle = item.getTitle();
            if (itemTitle == null || "".equals(itemTitle)) {

            } else {
                Point size = gc.textExtent(itemTitle);
                // The title may run only up to the first icon, and its hover bounds use that full
                // width rather than the shortened text's width.
                width1 = sCutIconRight - x;
                itemTitle = frameUtil.shortenText(gc, itemTitle, width1);
                gc.setForeground(swtResources.getColor(R.color_white));
                item.setItemBounds(new Rectangle(x, curY, width1, size.y));
                gc.drawString(itemTitle, x, curY, true);// 标题
            }
            gc.setForeground(fgColor);
            if (labMImage != null) {
                // 电话图标
                gc.drawImage(labMImage, sCutIconRight, curY);
                item.setMobileBounds(new Rectangle(sCutIconRight, curY, labMImage.getBounds().width,
                        labMImage.getBounds().height));
                x = sCutIconRight + (labMImage.getBounds().width + 5);
                // 邮箱图标
            } else {
                x = sCutIconRight;
            }
            gc.drawImage(labMailImage, x, curY);
            item.setEmailBounds(new Rectangle(x, curY, labMailImage.getBounds().width, labMailImage.getBounds().height));
            // 客户ID图标
            x = x + (labMailImage.getBounds().width + 5);
            gc.drawImage(labCustomerIdImage, x, curY);
            item.setCustomerIdBounds(new Rectangle(x, curY, labCustomerIdImage.getBounds().width,
                    labCustomerIdImage.getBounds().height));

        } else {

            Color bgColor2 = item.getBackground();
            Color fgColor1 = gc.getForeground();// label
            if (bgColor2 != null && !bgColor2.isDisposed()) {
                gc.setForeground(bgColor2);
            }
            int v = (rowHeight - labelSize.y) / 2;

            // The unchecked view clears the title bounds, so mouseMove falls back to the note
            // bounds, which here cover the full title and badge.
            item.setItemBounds(null);

            gc.drawString(titleText, x, curY + v, true);
            Point size = gc.textExtent(titleText);
            item.setNoteBounds(new Rectangle(x, curY + v, size.x, size.y));
        }
        gc.setForeground(fgColor);

    }

    /**
     * Redraws one row immediately at its last painted position with a temporary GC, outside the
     * paint cycle. Rows that were not painted last time have null bounds and are skipped. The
     * rectangle is put into itemRects again.
     */
    public void repaintItem(KSItem item) {
        if (item == null) {
            return;
        }
        try {
            Rectangle bounds = item.getBounds();
            if (bounds != null) {
                int y = bounds.y;
                int width = bounds.width;
                GC gc = new GC(this);
                if (item instanceof KSVItem) {
                    drawVisitorItem((KSVItem) item, gc, y, width);
                } else if (item instanceof KSCItem) {
                    drawCategoryItem((KSCItem) item, gc, y, width);
                } else {
                    drawItem(item, gc, y, width);
                }
                gc.dispose();
                gc = null;
            }
        } catch (Exception e) {
            PrintInfoUtil.print(".main.dialoglist.VTree  重绘 item ",e);
        }
    }

    /**
     * 更新树滚动
     *
     * @param offset
     */
    private void updateScroll(int offset, boolean forceRepaint) {
        ScrollBar bar = getVerticalBar();
        int clientHeight = getClientArea().height;
        // A stale totalHeight (0) is recomputed here, which is why mouseUp, onScroll and
        // navigation reset it before scrolling.
        if (totalHeight < 1) {
            totalHeight = calcHeight(rootNode, 0);
        }
        // When the content is taller than the view, the bar's thumb and page size are set to the
        // client height the first time it becomes visible.
        if (totalHeight > clientHeight) {
            if (!bar.getVisible()) {
                bar.setPageIncrement(clientHeight);
                bar.setThumb(clientHeight);
                bar.setVisible(true);
            }

            bar.setMaximum(totalHeight);
            // The offset is clamped to 0 through maximum minus thumb. With a total of 1000 and a
            // 400-pixel view, offsets stop at 600.
            if (offset > (bar.getMaximum() - bar.getThumb())) {
                offset = bar.getMaximum() - bar.getThumb();
            }
            if (offset < 0) {
                offset = 0;
            }
            // Repaints only when the offset really changed or the caller forced it; the bar is
            // moved only on a real change.
            if (offset != scrollOffset || forceRepaint) {
                if (offset != scrollOffset) {
                    scrollOffset = offset;
                    bar.setSelection(scrollOffset);
                }
                redraw();
            }
        } else {
            // When everything fits, the bar is hidden and the offset goes back to 0, so content
            // hidden by an old offset comes back into view.
            if (bar.getVisible()) {
                bar.setVisible(false);
                scrollOffset = 0;
                bar.setThumb(clientHeight);
                redraw();
            } else {
                if (forceRepaint) {
                    redraw();
                }
            }
        }
    }

    /**
     * 重新计算高度并刷新滚动条
     */
    public void refresh() {
        ScrollBar bar = getVerticalBar();
        if (bar != null) {
            // The height is recomputed unconditionally, and the bar stays visible while scrolled,
            // even if the content now fits, so that updateScroll can clamp and reset the offset.
            totalHeight = calcHeight(rootNode, 0);
            bar.setVisible(clientHeight < totalHeight || scrollOffset > 0);
            if (bar.getVisible()) {
                // setValues sets the selection to scrollOffset, the maximum to the total height,
                // the thumb and page size to the client height, and the arrow step to 10 pixels,
                // before the forced update clamps the offset.
                bar.setValues(scrollOffset, bar.getMinimum(), totalHeight, clientHeight, 10, clientHeight);
                updateScroll(scrollOffset, true);
            } else {
                bar.setMaximum(clientHeight);
                bar.setThumb(1);
                updateScroll(0, true);
            }
        }
    }

    /**
     * 计算树的总高度
     *
     * @param node
     * @param result
     * @return
     */
    private int calcHeight(DefaultMutableTreeNode node, int result) {
        // Sums the heights of the rows that can be shown: a collapsed KSItem adds its own height
        // but stops its children. Two headers of 30, one collapsed over three 60-pixel rows and
        // one open over two, total 30 + 30 + 120 = 180.
        int count = node.getChildCount();
            if (node instanceof KSItem && !((KSItem) node).isSelected()) {
                return result;
            }

            for (int i = 0; i < count; i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                if (child instanceof KSItem) {
                    KSItem comp = (KSItem) child;

                    result = result + comp.getRowHeight();
                    KSItem parentItem = comp.getParentItem();
                    // Children are entered only when their parent row is open or absent, which
                    // mirrors the test paintNodes uses.
                    if (parentItem == null || parentItem.isSelected()) {
                        result = calcHeight(child, result);
                    }
                }
            }
        return result;
    }

    /**
     * 增加列表指定位置
     *
     * @param item
     *            项目
     * @param index
     *            位置
     */
    public void addItemAt(KSItem item, int index) {
        // An index outside 0 to count-1 appends instead. Neither this method nor addItem updates
        // any height, so the caller must call refresh.
        if (item == null) {
            return;
        }
        int count = rootNode.getChildCount();
        if (index >= 0 && index < count) {
            rootNode.insert(item, index);
        } else {
            rootNode.add(item);
        }
    }

    /**
     * 增加列表指定条目到末尾
     *
     * @param item
     */
    public void addItem(KSItem item) {
        if (item == null) {
            return;
        }
        rootNode.add(item);
    }

    /**
     * 在树中插入一条指定的数据
     *
     * @param item
     *            项目
     * @param index
     *            位置
     */
    public void insertItem(KSItem item, int index) {
        if (item == null) {
            return;
        }
        // A negative index appends. Any other index is passed to DefaultMutableTreeNode.insert
        // unchecked, and insert first removes the item from its old parent.
        if (index < 0) {
            index = rootNode.getChildCount();
        }
        if (item != null && item.getParent() == this) {
            rootNode.insert(item, index);
        } else {
            rootNode.insert(item, index);
        }
        // Only contentHeight is adjusted here; totalHeight and the scroll bar change on the next
        // refresh.
        increaseHeight(item.getRowHeight());
    }

    /**
     * 删除树节点
     * @param item
     */
    public void removeItem(KSItem item) {
        if (item == null) {
            return;
        }
        // DefaultMutableTreeNode.remove rejects an item that is not a direct child of the root, so
        // nested rows cannot be removed this way.
        rootNode.remove(item);
        decreaseHeight(item.getRowHeight());
    }

    public void increaseHeight(int height) {
        contentHeight = contentHeight + height;
    }

    public void decreaseHeight(int height) {
        // The height only goes down while it stays positive: subtracting 60 from 60 leaves it at
        // 60.
        if (contentHeight > height) {
            contentHeight = contentHeight - height;
        }
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }



    /**
     * 获取鼠标项目
     *
     * @return
     */
    public KSItem getItemAtMouse() {
        // Returns null after the pointer has left the tree, as well as when it is over empty
        // space.
        if (mousePoint == null) {
            return null;
        }
        return findItem(mousePoint);
    }

    /**
     * 获取树上的点的项
     * @param mousePoint
     * @return
     */
    public KSItem findItem(Point mousePoint) {
        // Linear scan of the rectangles from the last paint; returns null before the first paint
        // and after rows scroll out of view.
        for (Rectangle rect : itemRects.keySet()) {
            if (rect != null && rect.contains(mousePoint)) {
                return itemRects.get(rect);
            }
        }
        return null;
    }

    /**
     * Images are loaded as class-path resources relative to KSTree and cached by path. A failed
     * load is logged, returns null and is not cached, so it is tried again on the next call.
     */
    protected Image getCachedImage(String imgPath) {
        if (imageRegistry == null) {
            imageRegistry = new ImageRegistry();
        }
        Image image = imageRegistry.get(imgPath);
        if (image == null) {
            try {
                PrintInfoUtil.printStatus(" 路径 ： " + imgPath);
                image = loadImage(KSTree.class.getResourceAsStream(imgPath));
                imageRegistry.put(imgPath, image);
            } catch (Exception e) {
            	PrintInfoUtil.print(e);
            }
        }
        return image;
    }

    /**
     * The stream is closed even when decoding fails. Display.getCurrent must be called on the UI
     * thread, and the caller owns the returned Image unless it came through getCachedImage.
     */
    public Image loadImage(InputStream stream) throws IOException {
        try {
            Display display = Display.getCurrent();
            ImageData data = new ImageData(stream);
            return new Image(display, data);
        } finally {
            stream.close();
        }
    }


    /**
     * Builds a collapsed 30-pixel header row with the closed button image, but does not add it to
     * the tree; the caller places it with addItem, addItemAt or insertItem.
     */
    protected KSItem createHeadItem(KSTree tree, String label) {
        KSItem item = new KSItem(tree, 0);

        item.setIcon( MainCtrl.getInstance().getMainButtonImage(false) );
        if (flatSkin) {
            item.setHighlightColor(swtResources.getColor(R.color_grayfa));
        }
        item.setRowHeight(30);
        item.setLabel(label);

        return item;
    }

    public DefaultMutableTreeNode getRootNode() {
        return rootNode;
    }

    /**
     * Values up to 5, including zero and negatives, are always formatted; 6 to 9 give an empty
     * string; 10 to 59 only multiples of 5; 60 and above only whole minutes. So 45 gives seconds,
     * 47 gives empty, 120 gives 2 minutes and 90 gives empty.
     */
    public String formatDuration(Integer value) {
        String sText = Messages.base_second;
        String str = "";
        if (value == null) {
            return str;
        } else if (value <= 5) {
            str = KSUtil.getStringZeroBefore(value) + sText;
        } else if (value >= 10 && value < 60) {
            if (value % 5 == 0) {
                str = KSUtil.getStringZeroBefore(value) + sText;
            }
        } else if (value >= 60) {
            if (value % 60 == 0) {
                int min = value / 60;
                str = KSUtil.getStringZeroBefore(min) + Messages.base_minute;
            }
        }
        return str;
    }

    public void navigateItem(KSItem item, int keyCode) {
        // Only visitor and customer selections can be moved. Moving goes to a sibling, toggles its
        // expansion (which has no effect on visitor rows), selects it and scrolls by its row
        // height.
        if (item == null || !(item instanceof KSVItem || item instanceof KSCItem)) {
            return;
        }
        int offset = 0;
        int newOffset = scrollOffset;

        switch (keyCode) {
            // The raw codes 40 and 38 are accepted alongside the SWT arrow constants, so both
            // kinds of key code move the selection.
            case 40:
            case SWT.ARROW_DOWN:
                KSItem nextSibling = (KSItem) item.getNextSibling();
                if (nextSibling != null) {
                    offset = nextSibling.getRowHeight();
                    newOffset = newOffset + offset;
                    setItemExpanded(nextSibling, !nextSibling.isSelected());
                    selectedItem = nextSibling;
                }

                break;
            case 38:
            case SWT.ARROW_UP:
                KSItem preSibling = (KSItem) item.getPreviousSibling();
                if (preSibling != null) {
                    offset = preSibling.getRowHeight();
                    newOffset = scrollOffset - offset;
                    // Going up subtracts the row height, and any result below one row height snaps
                    // to 0: from offset 100 with a 60-pixel row, 40 becomes 0.
                    if (newOffset < offset || newOffset < 0) {
                        newOffset = 0;
                    }
                    setItemExpanded(preSibling, !preSibling.isSelected());
                    selectedItem = preSibling;
                }
                break;
            default:
                break;
        }

        // Only a positive target that differs from the current offset scrolls, so reaching offset
        // 0 by moving up leaves the view where it was.
        if (newOffset > 0 && newOffset != scrollOffset) {
            updateScroll(newOffset,true);
        }
    }

    public Color getDescColor() {
        Color descColor = null;
        // When a_dsc_b_e is set, the colour comes from the a_dsc_b config string converted by
        // value16ToRgb; otherwise it comes from the skin.
        boolean useCustom = myDao.getBooleanConfigValue("a_dsc_b_e");
        if (useCustom) {
            String wdbName = myDao.getStringConfigValue("a_dsc_b");
            descColor = swtResources.getColor(SWTResourceManager.value16ToRgb(wdbName));
        } else {
            descColor = swtResources.getSkinColor(SKINR.dvlisColor_adscb);
        }
        return descColor;
    }

    public void clearChildren(KSItem pItem){
        if(pItem==null){
            return;
        }
        // The child offset is reset together with the children; the tree is neither refreshed nor
        // repainted here.
        pItem.removeAllChildren();
        pItem.setOffset(0);
    }


    public void clearRoot(){
        // Rows removed here can still be returned by findItem until the next paint rebuilds
        // itemRects, so callers normally refresh afterwards.
        rootNode.removeAllChildren();
    }


    @Override
    public void redraw() {
        try {
            // The first call paints at once and starts the clock for the throttle.
            if(lastRedrawTime==null){
                canRedraw = true;
                super.redraw();
                lastRedrawTime = System.currentTimeMillis();
                return;
            }
            long lastTime = System.currentTimeMillis();
            long offTime = Math.abs(System.currentTimeMillis()  - lastRedrawTime );
            // A call at least 112 ms after the last repaint paints at once. Math.abs keeps a
            // backwards clock jump from blocking repaints.
            if(offTime>=112){
                canRedraw = true;
                super.redraw();
                lastRedrawTime = lastTime;
            }else{
                // Calls that come too soon schedule one deferred repaint for the rest of the
                // interval plus 1 ms; further calls are dropped while it is pending. After a
                // repaint at t = 1000, a call at 1050 waits 63 ms, then repaints at about 1113.
                if(canRedraw){
                    canRedraw = false;
                    long time = 112-offTime+1;
                    Display.getDefault().timerExec((int)time, new Runnable() {
                        @Override
                        public void run() {
                            canRedraw = true;
                            redraw();
                        }
                    });
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print("tree 更新界面 33",e);
        }
    }
}
