/*
 * Shows a borderless, always-on-top popup beside a tree item that holds a common-word entry, with
 * its hotkey and a plain-text preview of its content cut to fit 580 pixels. The constructor builds
 * the shell and its widgets once. show fills them from the item's CcCommonLangForm, sizes the
 * shell and places it to the left of the tree, then cuts its outline with applyRegionShape into a
 * box with an arrow on the right edge, which the paint listener outlines. Hiding disposes the
 * shell, and isShowing and isDisposed report that state.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 鼠标放上商问后弹出悬浮窗口显示商问的快捷键和详情
 */

public class CommonWordToolTip  implements ResourceInterface {

    private Shell popupShell;
    private Composite panel;
    private Text contentText;
    private CLabel hotkeyLabel;
    private static final String ELLIPSIS = "...";

    private static final int FONT_SIZE = 15;

    /**
     * 初始化显示
     *
     * @param parentShell
     */
    public CommonWordToolTip(Shell parentShell) {
        // NO_FOCUS leaves focus with the parent, and NO_TRIM removes the title bar and border.
        popupShell = new Shell(parentShell.getShell(), SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL | SWT.NO_TRIM);
        initLayout();
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        popupShell.setLayout(new FillLayout());
        panel = new Composite(popupShell, SWT.DOUBLE_BUFFERED);
        panel.setBackground(swtResources.getColor(R.color_white));
        panel.setBackgroundMode(SWT.INHERIT_FORCE);
        // Two columns: the hotkey caption and its value share the first row, and the content text
        // spans both columns below; marginRight 10 leaves room for the 10-pixel arrow strip.
        GridLayout layout = new GridLayout(2, false);
        layout.marginRight = 10;
        panel.setLayout(layout);
        panel.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Composite c = (Composite) e.widget;
                Rectangle bound = c.getClientArea();
                Color oldColor = gc.getForeground();
                gc.setForeground(swtResources.getColor(R.color_grayc0));
                // Gray outline: the top, left and bottom edges stop 10 pixels short of the right
                // side. The right edge runs down to y=17, out to the tip at (width, 22), back at
                // y=27 and on to the bottom, matching the region cut in applyRegionShape.
                gc.drawLine(0, 0, bound.width - 10, 0);
                gc.drawLine(0, 0, 0, bound.height);
                gc.drawLine(0, bound.height - 1, bound.width - 10, bound.height - 1);
                gc.drawLine(bound.width - 10, 0, bound.width - 10, 17);
                gc.drawLine(bound.width - 10, 17, bound.width, 22);
                gc.drawLine(bound.width - 10, 27, bound.width, 22);
                gc.drawLine(bound.width - 10, 27, bound.width - 10, bound.height);
                gc.setForeground(oldColor);
            }
        });
        GridData gridData = null;
        CLabel label0 = new CLabel(panel, SWT.NONE);
        label0.setText(Messages.base_hotkey + '：');
        hotkeyLabel = new CLabel(panel, SWT.NONE);
        contentText = new Text(panel, SWT.READ_ONLY|SWT.MULTI | SWT.WRAP);
        gridData = new GridData(GridData.FILL_VERTICAL);
        gridData.heightHint = 40;
        gridData.widthHint = 200;
        gridData.horizontalSpan = 2;
        contentText.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
        contentText.setLayoutData(gridData);
    }

    /**
     * visible=false disposes the shell and sets it to null, after which isDisposed reports true. A
     * null item does nothing, and an item whose user object is not a CcCommonLangForm also
     * disposes the shell.
     */
    public void show(KItem item, Rectangle parentBounds, boolean visible) {
        if (!visible) {
            if (popupShell != null && !popupShell.isDisposed()) {
                popupShell.dispose();
                popupShell = null;
            }
            return;
        }
        if (item == null) {
            return;
        }
        Object value = item.getUserObject();
        if (value instanceof CcCommonLangForm) { // 显示tip窗口
            CcCommonLangForm commonLang = (CcCommonLangForm) value;

            String hotkey = commonLang.getHotkey();
            // An empty hotkey clears the label. When no COMMONLANGAHK name matches the assist key,
            // the label is left empty as well.
            if (KSUtil.isEmpty(hotkey)) {
                hotkeyLabel.setText("");
            } else {
                hotkeyLabel.setText("");
                for(CcConstant.COMMONLANGAHK langahk : CcConstant.COMMONLANGAHK.values()) {
                    if(langahk.name().equalsIgnoreCase(commonLang.getAssistHotKey()) && KSUtil.isNotEmpty(hotkey)) {
                        hotkeyLabel.setText(KSUtil.getString(langahk.url()+"+"+ hotkey));
                    }
                }
            }

            // HTML becomes plain text and is cut to 580 pixels in the content font, measured with
            // a GC on the display that is disposed once the shell is placed.
            String formated = HtmlUtil.Html2Text(KSUtil.getString(commonLang.getContent()));
            GC gc = new GC(contentText.getDisplay());
            gc.setFont(contentText.getFont());
            String truncateText = truncateText(gc, formated, 580);
            contentText.setText(truncateText);

            panel.layout();
            // Preferred size with no hints (-1) gives the shell's width and height.
            Point p = panel.computeSize(-1, -1);

            int height = parentBounds.height/2;
            // The shell's right edge sits at tree x=10, and its top is half the parent height
            // above parentBounds.y; e.g. y=100 and height=20 give tree point (10, 90), and a
            // 220-pixel-wide panel then starts 220 pixels to the left of it.
            Point m = item.getTree().toDisplay(10, parentBounds.y-height);
		    //插入面板位置微调
            popupShell.setBounds(m.x-p.x, m.y, p.x, p.y);

            /* 异型窗口 */
            applyRegionShape();

            gc.dispose();
            popupShell.setVisible(true);
            popupShell.redraw();
        } else {
            if (popupShell != null && !popupShell.isDisposed()) {
                popupShell.dispose();
                popupShell = null;
            }
        }
    }

    /**
     * Removes the right 9-pixel strip except a stepped triangle in rows 17 to 27, widest at row
     * 21, so only the box and its arrow stay visible. It reads the current bounds, so it must run
     * after setBounds.
     */
    public void applyRegionShape() {
        Region region = new Region(popupShell.getDisplay());
        Rectangle rect = popupShell.getBounds();
        int width = rect.width;
        int height = rect.height;
        region.add(0, 0, width, height);
        int sbase = width - 9;
        region.subtract(sbase, 0, 9, 16);
        region.subtract(sbase, 16, 9, 1);
        region.subtract(sbase + 1, 16, 8, 1);
        region.subtract(sbase + 2, 17, 7, 1);
        region.subtract(sbase + 4, 18, 6, 1);
        region.subtract(sbase + 6, 19, 5, 1);
        region.subtract(width - 1, 22, 2, 1);
        region.subtract(width - 2, 23, 3, 1);
        region.subtract(width - 4, 24, 4, 1);
        region.subtract(width - 5, 25, 5, 1);
        region.subtract(width - 6, 26, 6, 1);
        region.subtract(width - 7, 27, 7, 1);
        region.subtract(sbase + 7, 20, 8, 1);
        region.subtract(sbase, 28, 9, height - 28);
        popupShell.setRegion(region);
        region.dispose();
    }

    /**
     * Returns the longest prefix of s, ending on a cluster boundary, whose width plus the ellipsis
     * fits in w pixels, followed by "..."; when the scan reaches the end of s, s is returned
     * whole. Null returns null and an empty string returns itself.
     */
    protected String truncateText(GC gc, String s, int w) {
        // if the passed text was null then just return
        if (s == null) return null;

        // if available space is less than the size of an ellipsis (...) just return ellipsis
        int eLen = gc.textExtent(ELLIPSIS).x;
        // When w cannot hold more than the ellipsis, strings over three characters, and shorter
        // ones still wider than "...", become just "...".
        if (w <= eLen) {
            if (s.length() > 3) {
                return ELLIPSIS;
            } else if (gc.textExtent(s).x > eLen) {
                return ELLIPSIS;
            } else {
                return s;
            }
        }
        int length = s.length();
        if (length <= 0) {
            return s;
        }
        int end = 1;

        TextLayout textLayout = new TextLayout(getDevice());
        textLayout.setText(s);

        // Snaps offset 1 back to the start of its cluster: 1 for ordinary text, 0 when the first
        // character belongs to a longer cluster.
        int j = snapToWordBoundary(textLayout, end);
        String last = "";
        while (j < length) {
            String text = last;
            last = s.substring(0, j);
            // An unchanged prefix, as when j is 0, is not measured again; j is stepped by one
            // instead.
            if (text.length() == last.length()) {
                j++;
                continue;
            }
            Point extent = gc.textExtent(last);
            int l = extent.x + eLen;
            // Overflow rolls back to the previous prefix. Example: with 10-pixel characters, a
            // 12-pixel ellipsis and w=580, 56 characters measure 572 and 57 measure 582, so the
            // result is 56 characters plus "...".
            if (l > w) {
                j = text.length();
                break;
            }
            // An exact fit keeps the current prefix.
            if (l >= w) {
                break;
            }
            j = textLayout.getNextOffset(j, SWT.MOVEMENT_CLUSTER);
        }

        // j is 0 only when not even the first cluster fits beside the ellipsis, and then only the
        // ellipsis is returned.
        String sub = (j == 0) ? "" : s.substring(0, j);
        // The ellipsis is added only when the prefix stops before the end of s.
        if (j < length) {
            sub += ELLIPSIS;
        }
        textLayout.dispose();
        return sub;
    }

    private Device getDevice() {
        return this.contentText.getDisplay();
    }

    /**
     * Returns i when it is a cluster boundary, otherwise the start of the cluster that contains
     * it.
     */
    int snapToWordBoundary(TextLayout textLayout, int i) {
        int j = textLayout.getNextOffset(i, SWT.MOVEMENT_CLUSTER);
        if (j != i) {
            j = textLayout.getPreviousOffset(j, SWT.MOVEMENT_CLUSTER);
        }
        return j;
    }

    public Shell getPopupShell() {
        return popupShell;
    }

    /**
     * False once show has disposed the shell, because the field is then null.
     */
    public boolean isShowing() {
        if (popupShell != null) {
            return popupShell.getVisible();
        }
        return false;
    }

    /**
     * True when the shell is null, as after show hides it, or when it has been disposed.
     */
    public boolean isDisposed() {
        if (popupShell != null && !popupShell.isDisposed()) {
            return false;
        }
        return true;
    }
}
