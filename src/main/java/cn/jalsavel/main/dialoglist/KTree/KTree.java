/*
 * Draws a tree of group rows and visitor rows by hand with an SWT GC, and turns mouse, keyboard
 * and hover input into selection, expansion and popup details. paintNode walks the Swing tree-node
 * model recursively with a running content y-offset and passes each visible row to paintItem or
 * paintVItem. Those painters record the row bounds and hit areas that mouseMove, showTip and
 * onItemChanged read later. A click counts only when mouseDown and mouseUp land on the same item,
 * and the selection and toggle it causes are queued with asyncExec. onItemSelected swaps colors
 * between the old and new selected rows, and hover popups come from one shared Runnable that the
 * display timer runs after the pointer settles on another item.
 */
package cn.jalsavel.main.dialoglist.KTree;

import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.micro.KSMicroImageUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSFellowTip;
import cn.jalsavel.main.dialoglist.KSIconsFrom;
import cn.jalsavel.main.dialoglist.KSSDKTip;
import cn.jalsavel.main.dialoglist.KSVistorTip;
import cn.jalsavel.main.dialoglist.Micro.KSDouyinTip;
import cn.jalsavel.main.dialoglist.Micro.KSMicroTip;
import cn.jalsavel.main.dialoglist.Micro.KSMiniAppTip;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.main.dialoglist.tree.KSTree;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Overrides the mouse, key, paint and selection hooks of KSTree. The mouse and key handlers run on
 * the SWT UI thread, and the work they defer is posted back to that thread through asyncExec or
 * timerExec.
 */
public class KTree extends KSTree {

    /**
     * onItemSelected recolors the new item only when it is non-null and not this reference; in
     * every other case it clears savedColor and customColor.
     */
    protected KItem lastItem;

    /**
     * Keyed by a visitor's record id. onItemSelected writes 0 here for the selected visitor
     * whenever the form carries a record id.
     */
    protected ConcurrentHashMap<Long, Integer> statusMap = new ConcurrentHashMap<Long, Integer>();

    /**
     * Each popup is created lazily in showTip and created again once disposed, so every hide path
     * outside showTip checks both null and isDisposed before calling setVisible.
     */
    private KSVistorTip visitorTip;

    private KSFellowTip fellowTip;

    private KSMicroTip microTip;

    private KSMiniAppTip miniAppTip;

    private KSSDKTip sdkTip;

    private KSDouyinTip douyinTip;

    /**
     * The item that was under the pointer at the last mouseMove. A change of this value restarts
     * the popup delay, and mouseExit clears it so that re-entering the same row counts as a
     * change.
     */
    private KItem hoverItem;

    /**
     * Set by mouseDown and cleared by mouseUp, so a release with no matching press on this control
     * is ignored.
     */
    private boolean mousePressed = false;

    /**
     * The item under the last mouse-down, or the last item passed to onItemSelected. mouseUp,
     * keyReleased and navigate all act on it, and it is null after a press on empty space.
     */
    protected KItem selectedItem6;

    /**
     * Only read by onItemSelected. If a row's saved foreground equals this color, that row gets
     * white instead when it loses the selection.
     */
    private Color highlightColor;

    /**
     * Line color of the selected visitor row, saved before onItemSelected paints that line white
     * and written back when another row is selected.
     */
    private Color savedColor;

    /**
     * Static, so one value is shared by every KTree. onItemSelected forces focus only while it is
     * true and then sets it back to true, so a false value suppresses the focus grab for one
     * selection only.
     */
    private static boolean autoFocus = true;

    /**
     * Rows are painted straight onto the control; SWT.DOUBLE_BUFFERED makes each repaint go to an
     * off-screen buffer first, which avoids visible flicker.
     */
    public KTree(Composite parent, int style) {
        super(parent, style | SWT.DOUBLE_BUFFERED);
    }

    /**
     * handleItemMouse has an empty body in this class, so a menu press does something only through
     * an override of it.
     */
    @Override
    protected void onMenuPress(MouseEvent e, KItem item) {
        handleItemMouse(e, item);
    }

    /**
     * Updates the text tooltip for the part of a visitor row under the pointer, and restarts the
     * popup timer when the pointer moves to another item. super.mouseMove runs first, and a null
     * mousePos after it ends handling.
     */
    @Override
    public void mouseMove(MouseEvent e) {
        try {
            super.mouseMove(e);
            if (mousePos == null) {
                return;
            }
            KItem item = getItemAt(mousePos);
            // Visitor rows may set their own cursor elsewhere; any other spot, including empty
            // space, gets the arrow.
            if (item == null || !(item instanceof KVItem)) {
                setCursor(swtResources.getCursor(SWT.CURSOR_ARROW));
            }
            if (item == null) {
                if (visitorTip != null && !visitorTip.isDisposed()) {
                    visitorTip.setVisible(false);
                }
                if (fellowTip != null && !fellowTip.isDisposed()) {
                    fellowTip.setVisible(false);
                }
                if (microTip != null && !microTip.isDisposed()) {
                    microTip.setVisible(false);
                }
                if (sdkTip != null && !sdkTip.isDisposed()) {
                    sdkTip.setVisible(false);
                }
                if (douyinTip != null && !douyinTip.isDisposed()) {
                    douyinTip.setVisible(false);
                }
                if (miniAppTip != null && !miniAppTip.isDisposed()) {
                    miniAppTip.setVisible(false);
                }
                // A negative delay cancels the pending run of this Runnable. That works only
                // because getHideTipTask hands back the same instance on every call.
                getDisplay().timerExec(-1, getHideTipTask());
                hoverItem = null;
                return;
            }

            if (item instanceof KVItem && mousePos != null) {
                KVItem vItem = ((KVItem) item);
                String name = vItem.getCaption();
                Rectangle vBounds = vItem.getCellBounds();
                String note = vItem.getText();
                // Normalized so the note tooltip never receives null: an empty or null text
                // becomes "", anything else is trimmed.
                if (KSUtil.isEmpty(note)) {
                    note = "";
                } else {
                    note = note.trim();
                }
                Rectangle bounds4 = vItem.getHitBounds();

                List<KSIconsFrom> attachments = vItem.getAttachments();
                // Checked in priority order: caption cell first, then the note text's hit area,
                // then attachment icons. The first area that contains the pointer wins, and if
                // none does, both tooltips are hidden.
                if (vBounds != null && vBounds.contains(mousePos)) {
                    // The anchor is a zero-width rectangle at the pointer. Its height comes from
                    // the hovered area: the cell height, the note height plus 10, or the icon
                    // height plus 5.
                    Rectangle rectangle = new Rectangle(mousePos.x, mousePos.y, 0, vBounds.height);
                    frameUtil.showToolTip(this, name, rectangle);
                } else if (bounds4 != null && bounds4.contains(mousePos)) {
                    Rectangle rectangle = new Rectangle(mousePos.x, mousePos.y, 0, bounds4.height + 10);
                    frameUtil.showToolTip(this, note, rectangle);
                    frameUtil.hideShellTip();
                } else if (attachments != null && attachments.size() > 0) {
                    // b stays true only when no icon rectangle contains the pointer. The loop
                    // stops at the first icon hit, so overlapping icons show the earlier one's
                    // text.
                    boolean b = true;
                    for (KSIconsFrom icon : attachments) {
                        Rectangle bounds = icon.getBounds();
                        String toolTipText = icon.getToolTipText();
                        if (bounds != null && bounds.contains(mousePos)) {
                            Rectangle rectangle = new Rectangle(mousePos.x, mousePos.y, 0, bounds.height + 5);
                            frameUtil.showToolTip(this, toolTipText, rectangle);
                            b = false;
                            break;
                        }
                    }
                    if (b) {
                        frameUtil.hideToolTip();
                    }
                    frameUtil.hideShellTip();
                } else {
                    frameUtil.hideToolTip();
                    frameUtil.hideShellTip();
                }
            } else if (item instanceof KCItem) {

            }

            // Moving within one item does not touch the timer, so the popup is not delayed again
            // by small movements.
            if (hoverItem != item) {
                hoverItem = item;
                if (visitorTip != null && !visitorTip.isDisposed()) {
                    visitorTip.setVisible(false);
                }
                if (sdkTip != null && !sdkTip.isDisposed()) {
                    sdkTip.setVisible(false);
                }
                if (miniAppTip != null && !miniAppTip.isDisposed()){
                    miniAppTip.setVisible(false);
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
                getDisplay().timerExec(-1, getHideTipTask());
                // Cancel first, then schedule 200 ms ahead. Example: crossing items A, B and C 50
                // ms apart leaves one pending run, 200 ms after reaching C, and that run calls
                // showTip for the pointer position current at that moment.
                getDisplay().timerExec(200, getHideTipTask());
            }
        } catch (Exception e2) {
            PrintInfoUtil.print("鼠标移动", e2);
        }
    }

    /**
     * Empty and without a call to super, so entering the control changes nothing until the first
     * mouseMove.
     */
    @Override
    public void mouseEnter(MouseEvent e) {

    }

    /**
     * Hides every popup and both tooltip kinds and cancels the pending popup run, so no popup
     * appears after the pointer has left.
     */
    @Override
    public void mouseExit(MouseEvent e) {
        super.mouseExit(e);
        if (visitorTip != null && !visitorTip.isDisposed()) {
            visitorTip.setVisible(false);
        }
        if (sdkTip != null && !sdkTip.isDisposed()) {
            sdkTip.setVisible(false);
        }
        if (miniAppTip != null && !miniAppTip.isDisposed()){
            miniAppTip.setVisible(false);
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
        getDisplay().timerExec(-1, getHideTipTask());
        frameUtil.hideToolTip();
        frameUtil.hideShellTip();
        hoverItem = null;
    }

    /**
     * Records the pressed item, forwards the press to the item, and runs the non-right-button
     * hook. Selection itself waits for mouseUp.
     */
    @Override
    public void mouseDown(MouseEvent e) {
        mousePressed = true;
        KItem selectedItem = getItemAt(new Point(e.x, e.y));

        // Works as a plain assignment. Pressing on empty space sets selectedItem6 to null, and
        // mouseUp then does nothing.
        if (selectedItem != selectedItem6) {
            selectedItem6 = selectedItem;
        }

        // The item receives a new SWT Event that carries only the button and position of the
        // MouseEvent; no other field is copied.
        if (selectedItem instanceof KVItem) {
            Event event = new Event();
            event.button = e.button;
            event.x = e.x;
            event.y = e.y;
            KVItem vItem = (KVItem) selectedItem;
            vItem.onEvent(event);
        } else if (selectedItem instanceof KCItem) {
            KCItem cItem = (KCItem) selectedItem;
            Event event = new Event();
            event.button = e.button;
            event.x = e.x;
            event.y = e.y;
            cItem.onEvent(event);
        }

        // Button 3 skips handleItemMouse here; onMenuPress is the other caller of that hook.
        if (e.button != 3) {
            handleItemMouse(e, selectedItem6);
        }

        // Focus is taken for every press except one on a KCItem; a press on empty space also takes
        // focus.
        if (!(selectedItem instanceof KCItem)) {
            setFocus();
        }
    }

    @Override
    public void mouseUp(MouseEvent e) {
        // Without a matching mouseDown on this control there is nothing to complete.
        if (!mousePressed) {
            return;
        }
        mousePressed = false;
        try {
            KItem selectedItem = getItemAt(new Point(e.x, e.y));

            // A click needs the press and the release on the same item. Dragging from one row and
            // releasing over another selects nothing.
            if ((selectedItem6 != null) && (selectedItem == selectedItem6)) {
                contentHeight = 0;
                int button = e.button;
                // Right button: only visitor and KCItem rows are selected and toggled. Any other
                // button: every item is. onItemToggled changes only non-visitor rows, so a click
                // expands or collapses a group.
                if ((button == 3) && ((selectedItem6 instanceof KVItem) || (selectedItem6 instanceof KCItem))){
                    getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // asyncExec runs this after the current event returns. selectedItem6
                            // is read at run time, so a new mouseDown before then changes which
                            // item is selected; the second runnable checks that field for null.
                            onItemSelected(selectedItem6);
                            onItemToggled(selectedItem6, !selectedItem6.isSelected());
                        }
                    });
                } else if (button != 3) {
                    getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedItem6 != null) {
                                onItemSelected(selectedItem6);
                                onItemToggled(selectedItem6, !selectedItem6.isSelected());
                            }
                        }
                    });
                }
            }
        } catch (Exception e2) {
            PrintInfoUtil.print(e2);
        }

        MouseClickListener listener = new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent e) {
                super.mouseClick(e);
            }
        };
    }

    /**
     * Empty hook called by mouseDown for non-right buttons and by onMenuPress; the item may be
     * null.
     */
    public void handleItemMouse(MouseEvent e, KItem kItem) {

    }

    /**
     * Left and right arrows collapse and expand the selected group row; every other key goes to
     * navigate. For group rows, isSelected is the expanded flag that onItemToggled maintains.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        int keyCode = e.keyCode;
        // Matches only Ctrl+Alt exactly: with Shift also held, the exact comparison fails and the
        // key falls through to navigate.
        if (e.stateMask == (SWT.CTRL | SWT.ALT)) {
            e.doit = false;
        } else if ((keyCode == SWT.ARROW_LEFT) && (selectedItem6 != null)
                && !(selectedItem6 instanceof KVItem) && !(selectedItem6 instanceof KCItem)) {
            // Each arrow toggles only when the state would change: left on a collapsed group or
            // right on an expanded one does nothing.
            if (selectedItem6.isSelected()) {
                onItemToggled(selectedItem6, false);
            }
        } else if ((keyCode == SWT.ARROW_RIGHT) && (selectedItem6 != null)
                && !(selectedItem6 instanceof KVItem) && !(selectedItem6 instanceof KCItem)) {
            if (!selectedItem6.isSelected()) {
                onItemToggled(selectedItem6, true);
            }
        } else {
            // Left and right on visitor or KCItem rows also arrive here, and navigate ignores them
            // because it handles only up and down.
            navigate(keyCode);
        }
    }

    /**
     * Paints the children of parentNode and returns the content y-offset just below the last row
     * it counted. height is in content coordinates, and subtracting scrollY gives the row's y in
     * the client area. Children of an expanded row are painted by the recursive call right after
     * their parent.
     */
    @Override
    protected int paintNode(DefaultMutableTreeNode parentNode, GC gc, int height) {
        if (parentNode == null) {
            return height;
        }
        try {
            if (parentNode.getChildCount() < 1) {
                return height;
            }

            // The client area height bounds the visible band: a row is painted only if it starts
            // at or below scrollY and its device y is less than this height.
            Rectangle clientArea = getClientArea();
            int width = clientArea.width;
            int delHeight = clientArea.height;

            for (int i = 0; (i < parentNode.getChildCount()) && (parentNode.getChildCount() > 0); i++) {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
                if (treeNode instanceof KItem) {
                    try {
                        // Each child has its own try, so a row that throws is logged and the loop
                        // goes on with the next sibling; that row's height is not added if the
                        // failure happens before the increment.
                        KItem curItem = (KItem) treeNode;

                        int curH = curItem.getItemHeight();

                        int deviceHeight = height - scrollY;

                        boolean isIn = ((height >= scrollY) && (deviceHeight < delHeight));

                        // A row that starts above the top edge is not painted by the main branch.
                        // Instead, the first row starting inside the view paints its predecessor
                        // at a negative y. Example: scrollY 100, rows 40 high; the row at content
                        // y 80 is skipped, the next one has deviceHeight 20, so the earlier row is
                        // drawn at y 20 - 40 = -20 and its bottom 20 pixels show.
                        if ((deviceHeight < delHeight) && (deviceHeight > 0)) {
                            try {
                                KItem prevItem = (KItem) curItem.getPreviousNode();
                                if (prevItem != null) {
                                    KItem preParent = prevItem.getParentItem();
                                    KItem tempPrevItem = null;
                                    // getPreviousNode walks in pre-order, so the predecessor may
                                    // be a hidden child of a collapsed group; then the group row
                                    // itself, which is what appears on screen, is repainted.
                                    if (preParent == null || preParent.isSelected()) {
                                        tempPrevItem = prevItem;
                                    } else {
                                        tempPrevItem = preParent;
                                    }
                                    int prevIH = tempPrevItem.getItemHeight();
                                    if (deviceHeight < prevIH) {
                                        int y = deviceHeight - prevIH;
                                        try {
                                            if ((tempPrevItem instanceof KVItem)) {
                                                paintVItem((KVItem) tempPrevItem, gc, y, width);
                                            } else if (tempPrevItem instanceof KCItem) {
                                                paintCItem((KCItem) tempPrevItem, gc, y, width);
                                            } else {
                                                paintItem(tempPrevItem, gc, y, width);
                                            }
                                        } catch (Exception e) {
                                            PrintInfoUtil.print(" KTree paintControl ", e);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                PrintInfoUtil.print("paintControl 3", e);
                            }
                        }

                        KItem parentItem = curItem.getParentItem();
                        if (((parentItem != null) && !parentItem.isSelected()) || !isIn) {
                            // Once a skipped row's device y is greater than its own height, it
                            // lies below the view, or past the top rows of a collapsed group, and
                            // the rest of this level is returned without further work. Rows above
                            // the view have a negative device y and go on.
                            if (deviceHeight > curH) {
                                return height;
                            }
                            // Off-screen rows that would be visible still add their height and
                            // recurse into their children, so later rows keep the right offsets.
                            // Children of a collapsed parent, and invisible rows, add nothing.
                            if (((parentItem == null) || parentItem.isSelected()) && curItem.isVisible()) {
                                height = height + curH;
                                height = paintNode(treeNode, gc, height);
                            }
                            // Clears bounds so a rectangle from an earlier paint does not stay on
                            // a row not drawn this time; onItemChanged and showTip read these
                            // bounds.
                            curItem.setBounds(null);
                            continue;
                        } else {
                            // An invisible row inside the view adds no height, so the next row
                            // takes its place.
                            if (!curItem.isVisible()) {
                                continue;
                            }
                            if ((curItem instanceof KVItem)) {
                                paintVItem((KVItem) curItem, gc, deviceHeight, width);
                            } else if (curItem instanceof KCItem) {
                                paintCItem((KCItem) curItem, gc, deviceHeight, width);
                            } else {
                                paintItem(curItem, gc, deviceHeight, width);
                            }
                            height = height + curH;
                            height = paintNode(treeNode, gc, height);
                        }
                    } catch (Exception e) {
                        PrintInfoUtil.print("paintControl 1 ", e);
                    }
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print("  paintControl 2", e);
        }
        return height;
    }

    /**
     * Paints a group or plain row from left to right: fill, tree image, text shortened to fit,
     * title, hint, icon. The row rectangle goes into the item's bounds and into itemRects. The
     * item's foreground color is the fill and its background color is the text color;
     * onItemSelected sets them in that order.
     */
    protected void paintItem(KItem item, GC gc, int start, int width) {
        try {
            int startX = 0;
            int iHeight = item.getItemHeight();
            String text = item.getText();
            gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
            Color oldBg = gc.getBackground();
            Color oldFg = gc.getForeground();

            Color bgColor = item.getForeground();
            if ((bgColor != null) && !bgColor.isDisposed()) {
                Color oldBG = gc.getBackground();
                gc.setBackground(bgColor);
                gc.fillRectangle(startX, start, width, iHeight);
                gc.setBackground(oldBG);
            }

            gc.setForeground(oldFg);
            gc.setBackground(oldBg);

            Rectangle bounds = new Rectangle(startX, start, width, iHeight);
            item.setBounds(bounds);
            itemRects.put(bounds, item);
            int yDel = 0;
            Image image = item.getImage();
            // Plain rows are indented by two indent widths plus the item's own indent. Example:
            // indentWidth 5, indent 0, image 12 wide gives text at x 10 + 12 + 5 = 27.
            startX = startX + (2 * indentWidth) + item.getIndent();
            if ((image != null) && !image.isDisposed()) {
                Rectangle treeImageRect = image.getBounds();
                // Vertical centering: a 30-pixel row and a 16-pixel image give yDel 7.
                yDel = (iHeight - treeImageRect.height) / 2;
                if (item instanceof KHeadItem) {
                    if ((item.getChildCount() > 0)) {
                        if ((image != null) && !image.isDisposed()) {
                            gc.drawImage(image, startX, start + yDel);
                        }
                    }
                    // A header row moves its text by the image width even when no image is drawn
                    // for lack of children, so headers with and without children line up.
                    startX = startX + treeImageRect.width + indentWidth;
                } else {
                    if ((image != null) && !image.isDisposed()) {
                        gc.drawImage(image, startX, start + yDel);
                        startX = startX + treeImageRect.width + indentWidth;
                    }
                }
            }

            boolean canType = false;
            int testWidth = width - startX;
            Color foreground = item.getBackground();

            Color oGc = gc.getForeground();
            if (foreground != null) {
                gc.setForeground(foreground);
            }

            String title = item.getTitle();
            if (text != null) {
                // The title width comes off the text budget before shortening, so the title stays
                // in view. Example: width 200, text at 27, title 30 wide leaves 143 pixels for the
                // text.
                if ((title != null) && !"".equals(title)) {
                    testWidth -= gc.textExtent(title).x;
                }
                String textToDraw = frameUtil.shortenText(gc, text, testWidth);
                Point pnt = gc.textExtent(textToDraw);
                yDel = (iHeight - pnt.y) / 2;
                gc.drawString(textToDraw, startX, start + yDel, true);
                startX = startX + pnt.x;
                // The text color is reset here only when text was drawn; otherwise the title and
                // hint start from the item's background color.
                gc.setForeground(oGc);
            }

            if ((title != null) && !"".equals(title)) {
                Color crecord = gc.getForeground();

                // The title uses the item's highlight color when that color is set and not
                // disposed, and the current foreground otherwise; the prior color is restored
                // afterwards.
                foreground = item.getHighlightColor();
                if ((foreground != null) && !foreground.isDisposed()) {
                    gc.setForeground(foreground);
                }
                // The title shares the text's yDel. Without text, yDel still holds the image
                // centering value, or 0 if there is no image.
                gc.drawString(title, startX, start + yDel, true);

                gc.setForeground(crecord);

                startX = startX + gc.textExtent(title).x;
            }

            String hint = item.getHint();
            if ((hint != null) && !"".equals(hint)) {
                Color crecord = gc.getForeground();
                // The hint always uses one fixed registry color and is placed right after the
                // title.
                gc.setForeground(colorRegistry.getValue(KTreeConstant.KTreeColor.BULUE_00.getValue()));
                gc.drawString(hint, startX, start + yDel, true);
                gc.setForeground(crecord);
                startX = startX + gc.textExtent(hint).x;
            }
            Image icon = item.getIcon();
            if ((icon != null) && (!icon.isDisposed())) {
                Rectangle iconRec = icon.getBounds();
                gc.drawImage(icon, startX, start + (iHeight - iconRec.height) / 2);
            }
        } catch (Exception e) {
            PrintInfoUtil.print("普通Item(树结构)", e);
        }
    }

    private void paintCItem(KCItem ibsItem, GC gc, int start, int width) {
    }

    /**
     * Paints a visitor row: fill and bounds, then an avatar or status image chosen by the
     * user-object type, then attachment icons, a right-aligned time, an unread badge at the right
     * edge, and the note text in the space left over. visitorId is declared outside the try so the
     * error log can name the visitor.
     */
    private void paintVItem(KVItem item, GC gc, int start, int width) {
        String visitorId = "";
        try {
            int startX = 0;
            int iHeight = item.getItemHeight();
            gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
            String note = item.getText();
            Color oldBg = gc.getBackground();
            Color oldFg = gc.getForeground();

            Color bgColor = item.getForeground();
            if ((bgColor != null) && !bgColor.isDisposed()) {
                Color oldBG = gc.getBackground();
                gc.setBackground(bgColor);
                gc.fillRectangle(startX, start, width, iHeight);
                gc.setBackground(oldBG);
            }

            gc.setForeground(oldFg);
            gc.setBackground(oldBg);

            Rectangle bounds = new Rectangle(startX, start, width, iHeight);
            item.setBounds(bounds);
            itemRects.put(bounds, item);
            int yDel = 0;
            Image image = item.getImage();
            // Visitor rows use a single indent width plus the item indent, half the indentation of
            // paintItem.
            startX = startX + indentWidth + item.getIndent();

            // When this configuration flag is true, the status-image branch for plain visitor rows
            // is skipped, and the first attachment is not filtered by malicious style.
            Boolean isWxkucun = KSUtil.getBoolean(myDao.getWebStringConfigValue("a_market_e"));
            Object object = item.getUserObject();
            if (object instanceof WxVisitorDialogForm) {
                // The item name serves as the avatar key. The avatar is drawn into a box 45 pixels
                // wide, with a border one pixel outside the rectangle that drawImage3 returns; the
                // text then starts after that rectangle's width.
                String avatar = item.getName();
                visitorId = ((WxVisitorDialogForm) object).getWxId();
                if ((avatar != null) && !"".equals(avatar)) {
                    Rectangle rectangle = new Rectangle(startX, start + yDel, 45, iHeight);
                    Rectangle drawImage3 = KSMicroImageUtil.getInstance().drawImage3(gc, rectangle, avatar);
                    Rectangle boderRect = new Rectangle(drawImage3.x - 1, drawImage3.y - 1, drawImage3.width + 2, drawImage3.height + 2);
                    frameUtil.drawBorder(gc, boderRect);
                    gc.setForeground(oldFg);
                    startX = startX + drawImage3.width + indentWidth;
                } else if ((image != null) && !image.isDisposed()) {
                    Rectangle r = image.getBounds();
                    yDel = (iHeight - r.height) / 2;
                    gc.drawImage(image, startX, start + yDel);
                    gc.setForeground(oldFg);
                    startX = startX + r.width + indentWidth;
                }
            } else if (object instanceof SdkTdVisitorInfoForm) {
                // SDK rows always draw the item image with a one-pixel border and take the visitor
                // id from the form.
                Rectangle r = image.getBounds();
                yDel = (iHeight - r.height) / 2;
                gc.drawImage(image, startX, start + yDel);
                visitorId = ((SdkTdVisitorInfoForm) object).getVisitorId();
                Rectangle boderRect = new Rectangle(startX - 1, start + yDel - 1, r.width + 2, r.height + 2);
                frameUtil.drawBorder(gc, boderRect);
                gc.setForeground(oldFg);
                startX = startX + r.width + indentWidth;
            } else if ((image != null) && !image.isDisposed() && !isWxkucun) {
                // Rows that reach this branch are cast to TdVisitorInfoForm.
                TdVisitorInfoForm v = (TdVisitorInfoForm) object;
                String maliciousStyle = v.getMaliciousStyle();
                // An empty style, "-1" or "-2" gets the image plus a percentage label; any other
                // style gets the image alone. Both record the cell bounds that mouseMove uses for
                // the caption tooltip.
                if (KSUtil.isEmpty(maliciousStyle) || "-1".equals(maliciousStyle) || "-2".equals(maliciousStyle)) {
                    Font oldFont = gc.getFont();
                    Rectangle r = image.getBounds();
                    gc.setFont(swtResources.getFont("宋体", FontResources.f9, SWT.NORMAL));
                    yDel = (iHeight - r.height) / 2;
                    int cellX = startX;
                    int cellY = start + yDel;
                    item.setCellBounds(new Rectangle(cellX, cellY, r.width, r.height));
                    gc.drawImage(image, startX, start + yDel);
                    startX = startX + r.width + indentWidth;
                    int percentCoverage = item.getPercent();
                    String percent = String.valueOf(percentCoverage) + "%";
                    // A percent of -1 means no label, so an empty string is drawn.
                    if (percentCoverage == -1) {
                        percent = "";
                    }
                    boolean draw = false;
                    if (draw) {
                        Font oldFont2 = gc.getFont();
                        gc.setFont(swtResources.getFont(FontResources.f11, SWT.NORMAL));
                        Point ppt = gc.textExtent(percent);
                        yDel = (iHeight - ppt.y) / 2;
                        gc.drawString(percent, startX - (r.width + ppt.x) / 2 - indentWidth, start + yDel, true);
                        gc.setFont(oldFont2);
                    } else {
                        Point ppt = gc.textExtent(percent);
                        yDel = (iHeight - ppt.y) / 2;
                        // x works out to the image's horizontal center minus half the label width.
                        // Example: image at x 10 and 30 wide, indentWidth 5, label 20 wide: startX
                        // is 45, and x = 45 - 25 - 5 = 15, centered on 25.
                        gc.drawString(percent, startX - (r.width + ppt.x) / 2 - indentWidth, start + yDel, true);
                    }
                    gc.setFont(oldFont);

                    // Pulls the following icons two pixels closer to the image.
                    startX = startX - 2;
                } else {
                    Rectangle r = image.getBounds();
                    yDel = (iHeight - r.height) / 2;
                    item.setCellBounds(new Rectangle(startX, start + yDel, r.width, r.height));
                    gc.drawImage(image, startX, start + yDel);
                    startX = startX + r.width + indentWidth;
                }
            }

            // lIndent is where the note text starts. It moves past each attachment drawn, so a row
            // with no drawn icons starts its note right after the image.
            int lIndent = startX;
            List<KSIconsFrom> attachments = item.getAttachments();
            if (attachments != null) {
                // Icons are laid out as 16 by 16 boxes, centered vertically and two pixels apart.
                yDel = (iHeight - 16) / 2;
                Rectangle r2 = new Rectangle(startX, start + yDel, 16, 16);
                Rectangle rectangle2 = null;
                int index = 0;
                for (KSIconsFrom a : attachments) {
                    if (object instanceof TdVisitorInfoForm) {
                        // Only the first attachment of a TdVisitorInfoForm is filtered. With a
                        // non-empty style and the flag off, it is drawn only when the style is
                        // "-1" and the visitor's current agent id is not the current one for
                        // isCurrentCs. index is raised before each continue so later icons are not
                        // filtered.
                        if (index == 0) {
                            TdVisitorInfoForm vf = ((TdVisitorInfoForm) object);
                            String maliciousStyle = vf.getMaliciousStyle();
                            visitorId = vf.getVisitorId();
                            boolean isCurCs = MainCtrl.getInstance().getDialogListCtrl().isCurrentCs(vf.getBaseCurCsId());
                            if (KSUtil.isNotEmpty(maliciousStyle) && !isWxkucun) {
                                if (("-1".equals(maliciousStyle)) && isCurCs) {
                                    index++;
                                    continue;
                                }
                                if (!"-1".equals(maliciousStyle)) {
                                    index++;
                                    continue;
                                }
                            }
                        }
                    }
                    index++;
                    String key = a.getImageKey();

                    Rectangle image2 = null;
                    // Attachments of type 7 go through drawSourceImage and all others through
                    // drawImage. The returned rectangle becomes the icon's bounds for the hover
                    // tooltip.
                    if (NumberUtils.isEqualsInt(7, a.getType())) {
                        image2 = swtResources.drawSourceImage(gc, r2, key);
                    } else {
                        image2 = swtResources.drawImage(gc, r2, key);
                    }
                    a.setBounds(image2);
                    rectangle2 = image2;
                    if (rectangle2 != null) {
                        r2.x += rectangle2.width + 2;
                        lIndent = r2.x;
                        // Stops once the next icon could not fit in the row width. Example: width
                        // 300 and 16-pixel icons stop the row after the icon whose right edge plus
                        // the gap passes x 284.
                        if (lIndent > (width - rectangle2.width)) {
                            break;
                        }
                    } else {
                        continue;
                    }
                }
                // Adds one pixel of space between the last icon and the note text.
                lIndent++;
            }

            Point timeSize = null;
            // Only the clock image's size is used; it is not drawn here.
            Image image2 = swtResources.getImage(R.DL_clock);
            Rectangle r2 = null;
            int rIndent = 0;

            if ((image2 != null) && !image2.isDisposed()) {
                String timeText = item.getTimeText();
                r2 = image2.getBounds();
                if (timeText != null && !"".equals(timeText)) {
                    timeSize = gc.textExtent(timeText);
                    yDel = (iHeight - timeSize.y) / 2;
                    // The clock width cancels out of this formula, leaving x = width - timeWidth -
                    // 23. Example: width 300 and a 40-pixel time give x 237.
                    gc.drawString(timeText, width - r2.width - timeSize.x - 28 + 5 + (r2.width), start + yDel, true);
                }
                if (timeSize != null) {
                    // The note gets the space between lIndent and the time block. Example: width
                    // 300, lIndent 80, clock 14, indentWidth 5, time 40: 300 - 80 - (14 + 10 + 40)
                    // = 156. If the clock image is missing, rIndent stays 0.
                    rIndent = width - lIndent - (r2.width + (2 * indentWidth) + timeSize.x);
                } else {
                    rIndent = width - lIndent - (0);
                }
            }
            int sortIndex = item.getSortIndex();
            if (sortIndex > 0) {
                String text = "";
                Image oval = null;
                // Counts above 99 show "99+" on the oval image, and 1 to 99 on the circle image; 0
                // or less draws no badge. The badge sits at the right edge, two pixels above
                // center, with its text centered in the image.
                if (sortIndex > 99) {
                    text = "99+";
                    oval = swtResources.getImage(R.leave_oval);
                } else {
                    oval = swtResources.getImage(R.leave_circle);
                    text = String.valueOf(sortIndex);
                }
                gc.setForeground(colorRegistry.getValue(KTreeConstant.KTreeColor.WHITE.getValue()));
                Rectangle r = oval.getBounds();
                int y = start + ((iHeight - r.height) / 2) - 2;
                int x = width - r.width;
                gc.drawImage(oval, x, y);
                Point textSize = gc.textExtent(text);
                gc.drawString(text, x + ((r.width - textSize.x) / 2), y + ((r.height - textSize.y) / 2), true);
                gc.setForeground(oldFg);
            }

            // The note is cut to fit rIndent and drawn in the row's line color, which
            // onItemSelected sets to white on the selected row.
            String textToDraw = frameUtil.shortenText(gc, note, rIndent);
            Color foreground = item.getLineColor();

            Color oGc = gc.getForeground();
            if ((foreground != null) && !foreground.isDisposed()) {
                gc.setForeground(foreground);
            }
            Point pnt = gc.textExtent(textToDraw);
            yDel = (iHeight - pnt.y) / 2;
            gc.drawString(textToDraw, lIndent, start + yDel, true);

            Point pnt2 = gc.textExtent(textToDraw);
            // The drawn note's extent becomes the hit area that mouseMove tests for the note
            // tooltip.
            item.setHitBounds(new Rectangle(lIndent, start + yDel, pnt2.x, pnt2.y));

            gc.setForeground(oGc);
        } catch (Exception e) {
            PrintInfoUtil.print("访客Item  visitorId ： " + visitorId, e);
        }
    }

    /**
     * Repaints one item in place with a temporary GC, without a full redraw, using the bounds from
     * the last paint. An item with null bounds was not drawn last time and is skipped. The
     * rectangle width is passed as the row width.
     */
    @Override
    public void onItemChanged(KItem item) {
        if (item == null) {
            return;
        }
        try {
            Rectangle rectangle = item.getBounds();
            if (rectangle != null) {
                int start = rectangle.y;
                int iHeight = rectangle.width;
                GC gc = new GC(this);
                if (item instanceof KVItem) {
                    KVItem ibsItem = (KVItem) item;
                    paintVItem(ibsItem, gc, start, iHeight);
                } else if (item instanceof KCItem) {
                    KCItem ibsItem = (KCItem) item;
                    paintCItem(ibsItem, gc, start, iHeight);
                } else {
                    paintItem(item, gc, start, iHeight);
                }

                // A GC holds a native graphics resource and has to be disposed once the item is
                // painted.
                gc.dispose();
                gc = null;
            }
        } catch (Exception e) {
            PrintInfoUtil.print(".main.dialoglist.KTree重绘 item ", e);
        }
    }

    /**
     * Changes only non-visitor rows, and only when the requested state differs from isSelected.
     * The arrow image is swapped, the expanded flag is stored, the scroll range is updated because
     * the content height changes, and the tree is redrawn.
     */
    @Override
    public void onItemToggled(KItem item, boolean toExpand) {
        if (item == null) {
            return;
        }
        if (item.isSelected() != toExpand) {
            boolean expand = toExpand;
            if (!(item instanceof KVItem)) {
                if (expand) {
                    item.setImage(swtResources.getImage(R.ktree_iconDown));
                } else {
                    item.setImage(swtResources.getImage(R.ktree_iconight));
                }
                item.setSelected(expand);
                updateScroll();
                redraw();
            }
        }
    }

    /**
     * Moves the selection one row up or down and scrolls by that row's height. Codes 40 and 38 are
     * accepted alongside the SWT arrow constants; anything else leaves the selection and scroll
     * unchanged.
     */
    @Override
    public void navigate(int op) {
        if (selectedItem6 == null) {
            return;
        }
        int nextY = 0;
        int scrollY = KTree.this.scrollY;
        KItem sItem = null;
        if ((op == 40) || (op == SWT.ARROW_DOWN)) {
            KItem parent = selectedItem6.getParentItem();
            KItem cur = null;
            // The group that decides expansion is the selected row's parent, or the row itself
            // when it is top-level.
            if (parent == null) {
                cur = selectedItem6;
            } else {
                cur = parent;
            }
            DefaultMutableTreeNode nextChild = null;
            // With the group expanded, the pre-order next node steps into children or on to the
            // next group. With it collapsed, the next sibling skips hidden children.
            if (cur.isSelected()) {
                nextChild = selectedItem6.getNextNode();
            } else {
                nextChild = selectedItem6.getNextSibling();
            }

            if ((nextChild != null) && (nextChild instanceof KItem)) {
                KItem nextItem = (KItem) nextChild;
                int nextH = nextItem.getItemHeight();
                // Each step down adds the next row's height to the scroll, whether or not that row
                // was already in view.
                scrollY = scrollY + nextH;
                if (nextItem instanceof KVItem) {
                    onItemToggled(nextItem, !nextItem.isSelected());
                }
                // Set here so onItemSelected always forces focus on keyboard moves, even after
                // setAutoFocus(false).
                autoFocus = true;
                onItemSelected(nextItem);
            }
        } else if ((op == 38) || (op == SWT.ARROW_UP)) {

            DefaultMutableTreeNode preChild = null;
            preChild = selectedItem6.getPreviousNode();

            if ((preChild == null) || "null".equals(preChild)) {
                return;
            }

            if (preChild instanceof KItem) {
                KItem preItem = ((KItem) preChild).getParentItem();
                // If the pre-order previous node sits inside a collapsed group, it is hidden, so
                // the previous sibling is used instead.
                if ((preItem != null) && !preItem.isSelected()) {
                    preChild = selectedItem6.getPreviousSibling();
                }
            }

            if ((preChild != null) && (preChild instanceof KItem)) {
                KItem preItem = (KItem) preChild;
                int preH = preItem.getItemHeight();
                scrollY = scrollY - preH;
                // Clamped to the top. Example: scrollY 30 and preH 40 give -10, which becomes 0;
                // scrollY 100 gives 60, which stays.
                if ((scrollY < preH) || (scrollY < 0)) {
                    scrollY = 0;
                }
                if (preItem instanceof KVItem) {
                    onItemToggled(preItem, !preItem.isSelected());
                }
                autoFocus = true;
                onItemSelected(preItem);
            }
        }

        // The scroll is applied only when the computed value is non-negative and differs from the
        // current one.
        if (scrollY >= 0 && scrollY != this.scrollY) {
            super.updateVerticalScroll(scrollY, true);
        }
    }

    public void setHighlightColor(Color color) {
        highlightColor = color;
    }

    /**
     * Restores the colors of the previously selected row, then marks the new one. The new row's
     * foreground is saved in customColor and replaced with blue, its text color becomes white, and
     * its line color is saved in savedColor and made white. Visitor rows also lose their unread
     * badge and get status 0 in statusMap.
     */
    @Override
    public void onItemSelected(KItem item) {
        try {
            if (selectedItem != null) {
                // customColor is null when the last call had a null item or repeated lastItem;
                // then the old row's colors are left as they are.
                if (customColor != null) {
                    if (selectedItem instanceof KVItem) {
                        ((KVItem) selectedItem).setLineColor(savedColor);
                        // A saved foreground that equals the configured color or highlightColor
                        // would keep that look after deselection, so white is put back instead.
                        if ((customColor != null) && (customColor.equals(getConfiguredColor()) || customColor.equals(highlightColor))) {//还原选中的背景颜色 
                            customColor = colorRegistry.getValue(KTreeConstant.KTreeColor.WHITE.getValue());
                        }
                    } else {
                        savedColor = null;
                    }
                    selectedItem.setForeground(customColor);
                    selectedItem.setBackground(colorRegistry.getValue(KTreeConstant.KTreeColor.BLACK.getValue()));
                }
            }
            // selectedItem6 and selectedItem are updated together so mouse, keyboard and paint
            // code agree on one selection.
            selectedItem6 = item;
            selectedItem = item;
            if (item != null && item instanceof KVItem) {
                KVItem vItem = (KVItem) item;
                savedColor = vItem.getLineColor();
                vItem.setLineColor(colorRegistry.getValue(KTreeConstant.KTreeColor.WHITE.getValue()));
            }
            Integer status = null;
            if (item != null && lastItem != item) {
                customColor = item.getForeground();
                item.setForeground(colorRegistry.getValue(KTreeConstant.KTreeColor.BLUE_31.getValue()));
                item.setBackground(colorRegistry.getValue(KTreeConstant.KTreeColor.WHITE.getValue()));
                Object userObject = item.getUserObject();
                if (userObject instanceof BaseVisitorInfoForm) {
                    BaseVisitorInfoForm baseVisitorInfoForm = (BaseVisitorInfoForm) userObject;
                    status = baseVisitorInfoForm.getBaseCurStatus();
                    item.setSortIndex(0);// 删除右侧角标
                    if (baseVisitorInfoForm.getBaseRecId() != null) {
                        statusMap.put(baseVisitorInfoForm.getBaseRecId(), 0);
                    }
                }
            } else {
                savedColor = null;
                customColor = null;
            }

            // Focus is forced unless autoFocus is false or the visitor's status equals 1 by
            // isEqualsInt. autoFocus is then set back to true.
            if (autoFocus && !NumberUtils.isEqualsInt(status, 1)) {
                forceFocus();
            }
            autoFocus = true;

            updateScroll();
            redraw();
        } catch (Exception e) {
            PrintInfoUtil.print("设置选中", e);
        }
    }

    public void onItemUpdate(KItem item) {
    }

    /**
     * One shared instance, built on first use, so that timerExec(-1, ...) can cancel the run
     * scheduled earlier. When it runs, it shows the popup for the current pointer position, or
     * hides every popup when mousePos is null.
     */
    private Runnable hideTipTask;

    private Runnable getHideTipTask() {
        if (hideTipTask == null) {
            hideTipTask = new Runnable() {
                public void run() {
                    try {
                        if (mousePos != null) {
                            showTip(mousePos);
                        } else {
                            if (visitorTip != null && !visitorTip.isDisposed()) {
                                visitorTip.setVisible(false);
                            }
                            if (sdkTip != null && !sdkTip.isDisposed()) {
                                sdkTip.setVisible(false);
                            }
                            if (miniAppTip != null && !miniAppTip.isDisposed()){
                                miniAppTip.setVisible(false);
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
                        }
                    } catch (Exception e) {
                        PrintInfoUtil.print(e);
                    }
                }
            };
        }
        return hideTipTask;
    }

    public void setSavedColor(Color savedColor) {
        this.savedColor = savedColor;
    }

    /**
     * Shows the detail popup that matches the visitor row at p and hides the others. When the
     * configuration flag checked first is set, it only cancels the pending run and shows nothing.
     * Group rows and empty space hide every popup, and KCItem rows are left alone.
     */
    public void showTip(Point p) {
        KItem item = getItemAt(p);
        if (item instanceof KVItem) {
            if (myDao.getBooleanConfigValue("a_mose_t")) {
                getDisplay().timerExec(-1, getHideTipTask());
                return;
            }
            if ((visitorTip == null) || visitorTip.isDisposed()) {
                // Popups are created with SWT.NO_FOCUS, and only the visitor popup is also
                // SWT.ON_TOP.
                visitorTip = new KSVistorTip(this, getShell(), SWT.NO_FOCUS | SWT.ON_TOP);
                visitorTip.initShell(KSVistorTip.class);
            }
            if ((sdkTip == null) || sdkTip.isDisposed()) {
                sdkTip = new KSSDKTip(this, getShell(), SWT.NO_FOCUS);
                sdkTip.initShell(KSSDKTip.class);
            }
            if ((microTip == null) || microTip.isDisposed()) {
                microTip = new KSMicroTip(this, getShell(), SWT.NO_FOCUS);
                microTip.init();
            }
            if ((douyinTip == null) || douyinTip.isDisposed()) {
                douyinTip = new KSDouyinTip(this, getShell(), SWT.NO_FOCUS);
                douyinTip.init();
            }
            if ((miniAppTip == null) || miniAppTip.isDisposed()){
                miniAppTip = new KSMiniAppTip(this, getShell(), SWT.NO_FOCUS);
                miniAppTip.init();
            }
            //访客详情
            Rectangle rectangle = item.getBounds();
            // Popups are anchored at the row's top-right corner, converted to display coordinates,
            // and also receive the row rectangle.
            Point pDisplay = this.toDisplay(rectangle.x + rectangle.width, rectangle.y);
            Object userObject = item.getUserObject();

            if (userObject instanceof TdVisitorInfoForm) {
                visitorTip.show(this, (TdVisitorInfoForm) userObject, pDisplay, rectangle);
                if (microTip != null) {
                    microTip.setVisible(false);
                }
                if (sdkTip != null) {
                    sdkTip.setVisible(false);
                }
                if (miniAppTip != null){
                    miniAppTip.setVisible(false);
                }
                if (douyinTip != null) {
                    douyinTip.setVisible(false);
                }
            } else if (userObject instanceof WxVisitorDialogForm) {
                WxVisitorDialogForm wxVisitor = ((WxVisitorDialogForm) userObject);

                if (visitorTip != null) {
                    visitorTip.setVisible(false);
                }

                if (sdkTip != null) {
                    sdkTip.setVisible(false);
                }

                // Account type 5 goes to douyinTip; other WeChat visitors go to miniAppTip when
                // isMiniProgramVisitor says so, and to microTip otherwise.
                if (NumberUtils.isEqualsInt(wxVisitor.getAccountType(), 5)) {
                    if (microTip != null) {
                        microTip.setVisible(false);
                    }
                    if (miniAppTip != null){
                        miniAppTip.setVisible(false);
                    }
                    douyinTip.showVisitorInfo((WxVisitorDialogForm) userObject, pDisplay, rectangle);
                } else {
                    if (KSMicroCtrl.getInstance().isMiniProgramVisitor(wxVisitor)){
                        if (microTip != null) {
                            microTip.setVisible(false);
                        }
                        if (douyinTip != null) {
                            douyinTip.setVisible(false);
                        }
                        miniAppTip.showVisitorInfo(wxVisitor, pDisplay, rectangle);
                    }else {
                        if (miniAppTip != null){
                            miniAppTip.setVisible(false);
                        }
                        microTip.showVisitorInfo((WxVisitorDialogForm) userObject, pDisplay, rectangle);
                    }
                }
            } else if (userObject instanceof SdkTdVisitorInfoForm) {
                if (microTip != null){
                    microTip.setVisible(false);
                }

                if (visitorTip != null) {
                    visitorTip.setVisible(false);
                }

                if (douyinTip != null) {
                    douyinTip.setVisible(false);
                }

                if (miniAppTip != null){
                    miniAppTip.setVisible(false);
                }

                SdkTdVisitorInfoForm sdkform = (SdkTdVisitorInfoForm) userObject;
                // No SDK popup is shown for a visitor whose name equals the unified nickname from
                // EteSysCtrl; the other popups are still hidden.
                boolean isTrySdkVisitor = ! StringUtils.isEmpty(sdkform.getVisitorName()) && (sdkform.getVisitorName().equals(EteSysCtrl.getInstance().getUnifiedNickname()));
                if(!isTrySdkVisitor) {
                    sdkTip.showVisitorInfo((SdkTdVisitorInfoForm) userObject, pDisplay, rectangle);
                }
            }
            if (fellowTip != null) {
                fellowTip.setVisible(false);
            }
            Display display = getDisplay();
            // Focus is taken back only while this tree's shell is the active shell, so an inactive
            // window does not take focus.
            if (getShell().equals(display.getActiveShell())) {//设置焦点
                setFocus();
            }
        } else if (item instanceof KCItem) {

        } else {
            if ((visitorTip != null) && !visitorTip.isDisposed()) {
                visitorTip.setVisible(false);
            }
            if ((sdkTip != null) && !sdkTip.isDisposed()) {
                sdkTip.setVisible(false);
            }
            if ((fellowTip != null) && !fellowTip.isDisposed()) {
                fellowTip.setVisible(false);
            }
            if ((microTip != null) && !microTip.isDisposed()) {
                microTip.setVisible(false);
            }
            if ((miniAppTip != null) && !miniAppTip.isDisposed()){
                miniAppTip.setVisible(false);
            }
            if ((douyinTip != null) && !douyinTip.isDisposed()) {
                douyinTip.setVisible(false);
            }
        }
    }

    @Override
    public void clearItems() {
        // Detaches every child of rootNode; selection fields and popups are left unchanged here.
        rootNode.removeAllChildren();
    }

    /**
     * 强制获取焦点
     */
    public static void setAutoFocus(boolean focus) {
        // Static, so it applies to every KTree. onItemSelected resets it to true after each
        // selection, and navigate sets it to true before selecting, so false skips one
        // mouse-driven focus grab.
        autoFocus = focus;
    }
}
