/*
 * Implements a combo-style control: a text field sits between optional left and right image caps,
 * and a borderless popup shell lists items, each with an optional image, its text and an optional
 * right-side icon frame. initialize must run after construction, because it creates the icon label
 * and text field and wires every listener. leftArea and rightArea should be set before initialize,
 * since their widths become the layout margins there. The item list is shared by the list painter,
 * the mouse handlers and the scroll code: filterText narrows which rows are painted and measured,
 * and each paint records row bounds that the click and hover handlers hit-test. Hiding the popup
 * closes and so disposes its shell, and createPopup rebuilds it on the next open, while
 * verticalOffset and horizontalOffset carry the scroll position across paints.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Combo框的扩展组件
 * 功能: 带图标和文本的项目列表
 */
public class KSCombo extends Composite implements ResourceInterface {

    // 下拉框的弹出层布局
    private Shell popupShell;

    // 选择事件类型
    private int selectionEventType = SWT.MouseUp;

    // 输入框的图标
    private Label iconLabel;
    // 输入框的文本编辑框
    private Text textField;
    // 图标与文字间的间距
    int iconGap = 5;
    /**
     * Selects which half of the background image strip is drawn: 0 when the pointer is outside, 1
     * while it is over the control or the text field.
     */
    private int hoverState = 0; // 鼠标在下拉控件上的状态
    /**
     * Hit area for the drop button; its width is used as the layout's right margin, and every
     * paint moves its x to the right edge.
     */
    private Rectangle rightArea; // 右侧下拉按钮的区域
    /**
     * Width of the left image cap; it becomes the layout's left margin and shifts the tiled middle
     * part of the background.
     */
    private Rectangle leftArea; // 左侧图标的区域
    // 输入框的背景
    private String imageKey;
    // 下拉对象集合
    private List<KSComboItem> items;
    // 下拉层的最大高度
    int maxPopupHeight = 250;
    // 当前选择的对象
    private KSComboItem selectedItem;
    // 选择事件监听器
    private Listener selectionListener;
    // 为了能够实现过滤功能而设置
    private String filterText;
    /**
     * When true, opening the popup with the button or icon clears filterText so every item is
     * listed again.
     */
    private boolean clearFilterOnSelect = true;
    //下拉框背景
    private Color popupBackground = getDisplay().getSystemColor(SWT.COLOR_WHITE);
    //选择时的背景色
    private Color highlightColor = getDisplay().getSystemColor(SWT.COLOR_BLUE);
    // 内容区跟背景的留边大小
    private int itemPadding = 5;
    // 内容的宽度
    private int contentWidth;
    //内容的高度
    private int itemHeight = 25;

    boolean keyReleased = false;

    // 输入后延时刷新下拉层
    Runnable refreshRunnable;




    /**
     * Creates no children; initialize must be called before the text field, icon label or popup
     * can be used.
     */
    public KSCombo(Composite leftTopLabel, int style) {
        super(leftTopLabel, style);
    }

    /**
     * 初始化KSCombo
     *
     * @param style 样式
     * @param imageKey 背景图片
     */

    public void initialize(int style, String imageKey) {
        // Shortcut with no selection listener; popup clicks then select nothing, because the click
        // handler only acts when a listener is set.
        initialize(style, imageKey, null);
    }

    /**
     * Keeps the default of clearing the filter whenever the popup is opened with the button.
     */
    public void initialize(int style, String imageKey, Listener selectionListener) {
        initialize(style, imageKey, selectionListener, true);
    }

    /**
     * Builds the two-column layout with the icon label and the text field, then attaches all
     * listeners; calling it twice would add a second set of children and listeners.
     */
    public void initialize(int style, String imageKey, Listener selectionListener, boolean clearFilterOnSelect) {
        this.imageKey = imageKey;
        this.selectionListener = selectionListener;
        this.clearFilterOnSelect = clearFilterOnSelect;
        // The text field is always single-line; only the READ_ONLY and FLAT bits and one further
        // bit are copied from the given style.
        int textStyle = SWT.SINGLE;
        // This style argument only changes the text field; the read-only listener branch in
        // addListeners tests the Composite's constructor style instead.
        if ((style & SWT.READ_ONLY) != 0) {
            textStyle |= SWT.READ_ONLY;
        }
        if ((style & SWT.FLAT) != 0) {
            textStyle |= SWT.FLAT;
        }
        if ((style & 0x400000) != 0) {
            textStyle |= 0x400000;
        }

        this.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        // The left and right margins reserve room for the caps that the paint listener draws
        // around the text field.
        GridLayout gridLayout2 = frameUtil.createLayout(2);
        int leftWidth = 0;
        int rightWidth = 0;//两头的范围
        // A null area counts as width 0, so with neither area set the text field spans the whole
        // width.
        if (leftArea != null) {
            leftWidth = leftArea.width;
        }
        if (rightArea != null) {
            rightWidth = rightArea.width;
        }
        gridLayout2.marginLeft = leftWidth;
        gridLayout2.marginRight = rightWidth;
        setLayout(gridLayout2);

        // The icon label stays empty until setSelectedItem gives it the image of the chosen item.
        iconLabel = new Label(this, SWT.NONE);
        iconLabel.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
        iconLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // The label keeps its own width, while the text field in the next column grabs the
        // remaining horizontal space.
        GridData gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, true);
        iconLabel.setLayoutData(gridData);

        this.textField = new Text(this, textStyle);
        textField.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        gridData = new GridData(SWT.FILL, GridData.CENTER, true, true);
        textField.setLayoutData(gridData);
        textField.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
        // Must come after both children exist, because the listeners are attached directly to
        // iconLabel and textField.
        addListeners();

    }

    /**
     * Lazily creates one shared Runnable, so the same instance can be cancelled with timerExec(-1,
     * ...) and scheduled again.
     */
    private Runnable getRefreshRunnable() {
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                public void run() {
                    // The popup may have been closed, which disposes it, since the last run, so it
                    // is rebuilt before it is shown.
                    if (popupShell == null || popupShell.isDisposed()) {
                        createPopup();
                    }
                    setPopupVisible(true);
                    listComposite.redraw();
                    updateVerticalBar();
                    updateHorizontalBar();
                    // Focus goes back to the text field so typing can continue after the popup
                    // shell appears.
                    textField.setFocus();
                }
            };
        }
        return refreshRunnable;
    }

    /**
     * 增加事件的监听
     */
    private void addListeners() {
        //控件的绘画

        this.addPaintListener(new PaintListener() {
            // Paints only the background strip; the child label and text field draw themselves
            // over it.
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;

                Rectangle clientArea = getClientArea();
                Rectangle rect = new Rectangle(0, 0, clientArea.width, clientArea.height); //控件的位置

                //背景的绘画
                Rectangle bgImageBounds = drawImageStrip(gc, imageKey, hoverState, rect); //背景绘画

                // Moving rightArea.x to the current right edge keeps the mouseDown hit test
                // aligned with the drawn button after a resize.
                if (rightArea != null) { //判断右侧箭头的位置
                    int w = clientArea.width - rightArea.width;//w为起始位置
                    bgImageBounds.width = w;
                    rightArea.x = w;
                    rightArea.height = bgImageBounds.height;
                }
                // Only the local bounds rectangle is adjusted here; the drawing itself already
                // happened in drawImageStrip.
                if (leftArea != null) {
                    bgImageBounds.width -= leftArea.width;
                    bgImageBounds.x = leftArea.width;
                }
            }

            /**
             * 绘制图形块
             */
            private Rectangle drawImageStrip(GC gc, String backgroundImage, int index, Rectangle clientArea) {
                // Draws the left cap, then the middle section repeated to fill the width, then the
                // right cap, all taken from one half of a two-state image, and returns the strip
                // rectangle.
                Image arrowImage = swtResources.getImage(backgroundImage);
                // The image holds two states side by side, so each state is half the image width;
                // with no image every size is 0 and nothing is drawn.
                int stripWidth = arrowImage != null ? arrowImage.getBounds().width / 2 : 0;//总共有两个图片
                int stripHeight = arrowImage != null ? arrowImage.getBounds().height : 0;
                // The strip is bottom-aligned in the control: y is the control height minus the
                // image height.
                Rectangle backgroundImageBounds = new Rectangle(clientArea.x, clientArea.height - stripHeight,
                        stripWidth, stripHeight);
                int leftWidth = 0;
                int rightWidth = 0;
                if (leftArea != null) {
                    leftWidth = leftArea.width;
                }
                if (rightArea != null) {
                    rightWidth = rightArea.width;
                }
                int arrowImageIndex = 0;
                int xCopy = backgroundImageBounds.x;
                int w = leftWidth + rightWidth;

                // Middle width is the control width minus both caps, for example 200 − (10 + 20) =
                // 170.
                int midWidth = (clientArea.width - w); //中间部分的宽度
                // Source x offset of the chosen state; with a 200-pixel-wide image, hoverState 1
                // starts copying at x 100.
                int stripIndex = stripWidth * index;
                if (arrowImage != null) {
                    // Left cap: the first leftWidth pixels of the chosen half, copied at the same
                    // size.
                    int copyWidth = leftWidth; //需要复制的宽度
                    gc.drawImage(arrowImage, stripIndex, arrowImageIndex, leftWidth, stripHeight, backgroundImageBounds.x,
                            backgroundImageBounds.y, copyWidth, stripHeight);
                    //x坐标的位置
                    xCopy += copyWidth;
                    // Width of the middle piece of one state; with stripWidth 100, left 10 and
                    // right 20 it is 70.
                    int tempWidth = stripWidth - w; //实际需要用到的宽度
                    if (midWidth > tempWidth) { //如果中间区域大于实际使用图片，则需要重复拷贝
                        // Tiles whole copies first, then the remainder: for a middle width of 170
                        // and a piece width of 70 that is 2 copies plus 30 pixels, so the right
                        // cap starts at 10 + 140 + 30 = 180.
                        int colNum = midWidth / tempWidth;
                        if (colNum > 0) {
                            for (int i = 0; i < colNum; i++) {
                                gc.drawImage(arrowImage, stripIndex + leftWidth, arrowImageIndex, tempWidth, stripHeight,
                                        xCopy, backgroundImageBounds.y, tempWidth, stripHeight);
                                xCopy += tempWidth;
                            }
                        }
                        int lastWidth = midWidth % tempWidth;//整除后剩余的宽度
                        if (lastWidth > 0) {//需要单独处理
                            gc.drawImage(arrowImage, stripIndex + leftWidth, arrowImageIndex, lastWidth, stripHeight,
                                    xCopy, backgroundImageBounds.y, lastWidth, stripHeight);
                            xCopy += lastWidth;
                        }
                    } else {
                        // When the middle is no wider than one piece, only its first midWidth
                        // pixels are copied.
                        gc.drawImage(arrowImage, stripIndex + leftWidth, arrowImageIndex, midWidth, stripHeight, xCopy,
                                backgroundImageBounds.y, midWidth, stripHeight);
                        xCopy += midWidth;
                    }
                    copyWidth = rightWidth;
                    // Right cap: the last rightWidth pixels of the chosen half, placed right after
                    // the middle.
                    gc.drawImage(arrowImage, stripIndex + (stripWidth) - rightWidth, arrowImageIndex, copyWidth, stripHeight,
                            xCopy, backgroundImageBounds.y, copyWidth, stripHeight);
                }
                return backgroundImageBounds;
            }
        });
        //鼠标的点击事件
        MouseAdapter mouseListener;
        // The same adapter is reused for the icon label and, in read-only mode, for the text
        // field, so clicks on those also toggle the popup.
        this.addMouseListener(mouseListener = new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                Point point = new Point(e.x, e.y);
                Widget widget = e.widget;
                // && binds before ||, so this is a press inside rightArea or any press on
                // iconLabel, whose coordinates are relative to the label and so are not tested
                // against rightArea.
                if (rightArea != null && rightArea.contains(point) || widget.equals(iconLabel)) {
                    // A press while the popup is showing closes it, so the button works as a
                    // toggle.
                    boolean visible = popupShell != null && !popupShell.isDisposed() && popupShell.getVisible();
                    if (visible) {
                        setPopupVisible(false);
                    } else {
                        //如果弹出层不存在则创建
                        if (popupShell == null || popupShell.isDisposed()) {
                            createPopup();
                        }
                        // The filter is cleared before the popup is sized, so computeContentHeight
                        // counts every item.
                        if (clearFilterOnSelect) { //如果单击后需要清除本文则清除
                            filterText = null;//清除过滤内容
                        }
                        setPopupVisible(true);
                        // Scroll bars are recomputed after showing, because they depend on the
                        // list's client area.
                        updateVerticalBar();
                        updateHorizontalBar();
                        if (listComposite != null && !listComposite.isDisposed()) {
                            listComposite.setFocus();
                        }
                    }
                }
            }
        });
        this.iconLabel.addMouseListener(mouseListener);
        // Hover over the combo body or the text field switches the background to the second image
        // state.
        MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                hoverState = 1;
                KSCombo.this.redraw();
            }

            public void mouseExit(MouseEvent e) {
                hoverState = 0;
                KSCombo.this.redraw();
            }
        };
        this.addMouseTrackListener(mouseTrackAdapter);
        textField.addMouseTrackListener(mouseTrackAdapter);
        // Focus given to the composite is passed on to the text field.
        this.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                textField.setFocus();
            }
        });
        // Reads the Composite's constructor style: read-only combos open on a click in the text,
        // and others filter as you type.
        if ((this.getStyle() & SWT.READ_ONLY) != 0) {
            this.textField.addMouseListener(mouseListener);
            this.textField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent event) {
                    if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
                        // Enter reaches onEnterPressed only while the popup is hidden; with the
                        // popup open it does nothing here.
                        if (popupShell == null || popupShell.isDisposed() || !popupShell.getVisible())
                            onEnterPressed();
                    }
                }
            });
        } else {
            // Editable mode: losing focus hides the popup and cancels any pending refresh, and
            // gaining focus selects the text.
            this.textField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // The popup stays open when it is the active shell, meaning focus moved into
                    // the popup itself.
                    if (popupShell != null && !popupShell.isDisposed() && popupShell != getDisplay().getActiveShell())
                        popupShell.setVisible(false);
                    // A negative delay cancels the pending refresh, so a filter timer started by
                    // typing cannot reopen the popup after focus leaves.
                    getDisplay().timerExec(-1, getRefreshRunnable());
                }

                // Selecting all on focus only happens with no active filter, so a partly typed
                // filter is not overwritten by the next key.
                public void focusGained(FocusEvent e) {
                    if (filterText == null || "".equals(filterText))
                        textField.selectAll();
                }
            });
            this.textField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent event) {
                    keyReleased = true;
                    if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
                        // With the popup open, Enter passes listComposite and SWT.MouseUp to
                        // SWTUtil.doSwtEvent instead of calling onEnterPressed.
                        if (popupShell != null && !popupShell.isDisposed() && popupShell.getVisible()) {
                            SWTUtil.doSwtEvent(listComposite, SWT.MouseUp);
                        } else {
                            onEnterPressed();
                        }
                    } else if ((event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) && popupShell != null
                            && !popupShell.isDisposed() && popupShell.getVisible()) { //处理上下方向键
                        // The index is taken from the full item list, not from the filtered rows
                        // shown in the popup.
                        if (event.keyCode == SWT.ARROW_UP) {
                            if (selectedItem != null) {
                                selectedItem.setBackground(null);
                            }
                            // Arrow keys move the selected highlight, with the index clamped to
                            // 0..size−1; with no selection (−1), Up goes to 0 and Down goes to 0.
                            int index = getSelectedIndex();
                            if (index <= 0) {
                                index = 0;
                            } else {
                                index--;
                            }
                            // The old highlight was cleared above, so only the newly chosen item
                            // is highlighted when the list repaints.
                            selectedItem = items.get(index);
                            selectedItem.setBackground(highlightColor);
                            listComposite.redraw();

                        } else if (event.keyCode == SWT.ARROW_DOWN) {
                            if (selectedItem != null) {
                                selectedItem.setBackground(null);
                            }
                            int index = getSelectedIndex();
                            // At the last item Down keeps the index there; for example, with 4
                            // items index 3 stays 3.
                            if (index >= items.size() - 1) {
                                index = items.size() - 1;
                            } else {
                                index++;
                            }
                            selectedItem = items.get(index);
                            selectedItem.setBackground(highlightColor);
                            listComposite.redraw();
                        }
                    } else {
                        // Any other key updates the filter from the field's trimmed text.
                        Text control = (Text) event.widget;
                        filterText = control.getText().trim();
                        getDisplay().timerExec(-1, getRefreshRunnable());
                        // Debounce: each release cancels the pending refresh and schedules a new
                        // one, so releases at 0 ms and 200 ms give one refresh at 500 ms.
                        getDisplay().timerExec(300, getRefreshRunnable());
                    }
                }
            });
        }
        // Every text change, whether typed or set by setSelectedItem, reaches the onTextModified
        // hook.
        this.textField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                onTextModified();
            }
        });

        // A wheel event over the text field moves focus to the popup list so it can scroll.
        this.textField.addListener(SWT.MouseWheel, new Listener() {
            public void handleEvent(Event event) {
                if (listComposite != null && !listComposite.isDisposed()) {
                    listComposite.setFocus();
                }
            }
        });
        // Display-wide filter that sees every mouse press; it closes the popup when a press in
        // this combo's shell lands outside the combo.
        getDisplay().addFilter(SWT.MouseDown, new Listener() {
            // Walks the child tree so that presses on the label or text field count as inside the
            // combo.
            private boolean containsWidget(Control control, Widget widget) {
                if (control == widget) {
                    return true;
                }
                if (control instanceof Composite) {
                    for (Control c : ((Composite) control).getChildren()) {
                        if (containsWidget(c, widget))
                            return true;
                    }
                }
                return false;
            }

            public void handleEvent(Event e) {
                // 控件已销毁时移除过滤器
                if (KSCombo.this.isDisposed()) {
                    Display.getDefault().removeFilter(SWT.MouseDown, this);
                    return;
                }
                // Only presses in this combo's own shell matter, and only those outside the
                // combo's widget tree.
                if (getDisplay().getActiveShell() == getShell() && !containsWidget(KSCombo.this, e.widget)) {
                    if (popupShell != null && !popupShell.isDisposed()) {
                        // A press inside the popup makes it the active shell, so it is left open.
                        if (popupShell != getDisplay().getActiveShell()) {
                            setPopupVisible(false);
                        }
                    }
                }
            }
        });
        // On disposal, removes image registry entries and closes the popup.
        this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                ImageRegistry imgRegistry = swtResources.getImgRegistry();
                // Both the registry cleanup and the popup close run only when imageKey and the
                // registry are both non-null.
                if (imageKey != null && imgRegistry != null) {
                    imgRegistry.remove(imageKey);
                    imgRegistry.remove(R.long_del);
                    if (popupShell != null && !popupShell.isDisposed()) {
                        popupShell.close();
                    }
                }
            }
        });
    }

    private Composite listComposite;

    /**
     * Builds the popup shell and its scrollable list and attaches the list's paint, mouse, resize
     * and scroll listeners; it returns at once while a live popup exists.
     */
    private void createPopup() {
        if (popupShell == null || popupShell.isDisposed()) {
            // The borderless shell is owned by the combo's shell; it is positioned and sized later
            // by setPopupVisible.
            popupShell = new Shell(getShell(), SWT.NO_TRIM);
            popupShell.addShellListener(new ShellAdapter() {
                public void shellDeactivated(ShellEvent shellevent) {
                    // Hiding is delayed 100 ms and re-checks disposal, since the popup may have
                    // been closed in the meantime.
                    popupShell.getDisplay().timerExec(100, new Runnable() {
                        public void run() {
                            if (popupShell != null && !popupShell.isDisposed())
                                popupShell.setVisible(false);
                        }
                    });
                }
            });
            popupShell.setLayout(new FillLayout());
            // Double buffering is requested for the list, which repaints on every hover move.
            listComposite = new Composite(popupShell,
                    SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.DOUBLE_BUFFERED);
            listComposite.setBackground(popupBackground);
            listComposite.addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                    // An empty list paints only its background colour.
                    if (items == null || items.size() <= 0) {
                        return;
                    }
                    GC gc = e.gc;
                    int dy = 0;
                    int padding = itemPadding;
                    //背景
                    Rectangle bounds = listComposite.getClientArea();
                    PrintInfoUtil.print(" 清空位置  :");
                    //确认对象的宽度
                    measureItemWidths();
                    PrintInfoUtil.print(" textStr:  " + filterText + " isKeyReleased: " + keyReleased);
                    int startIndex;
                    // The shown rows to skip come from verticalOffset / itemHeight, which assumes every
                    // row is itemHeight tall (addItem sets that). For example, an offset of 60
                    // with height 25 skips two shown rows and draws the next at dy 0.
                    if (verticalOffset > 0 && verticalOffset < itemHeight) {
                        startIndex = 0;
                    } else {
                        startIndex = verticalOffset / itemHeight;//偏移量
                    }
                    // i walks all items while shown counts only rows that pass the filter, so
                    // startIndex skips rows that are actually visible.
                    for (int i = 0, shown = 0; i < items.size(); i++) {
                        KSComboItem item = items.get(i);
                        String str = item.getText().trim();
                        // The filter is a case-sensitive substring test on the trimmed text; a
                        // null or empty filter shows every item.
                        if (filterText != null && !"".equals(filterText) && !str.contains(filterText)) {
                            continue;
                        }
                        if (shown++ < startIndex) {
                            continue;
                        }
                        // Each row's x starts at the padding shifted left by the horizontal scroll
                        // offset, so content scrolls sideways.
                        padding = -horizontalOffset + itemPadding;
                        int y = item.getHeight();
                        Color background = item.getBackground();
                        if (background != null) {
                            // The GC background is restored after the fill so later rows without a
                            // background are not tinted.
                            Color gcBackground = gc.getBackground();
                            gc.setBackground(background);
                            gc.fillRectangle(0, dy, bounds.width, y); //填充背景
                            gc.setBackground(gcBackground);
                        }
                        //确认图片的位置并绘制
                        Image image = item.getImage();
                        if (image != null) {
                            int width = image.getBounds().width;
                            // 根据横向的偏移量重新调整当前应当展示的内容，使内容实际展示偏移量。
                            int yP = dy + (y - image.getBounds().height) / 2;
                            gc.drawImage(image, padding, yP);
                            padding += width;
                            padding += iconGap;
                        }

                        // Text is vertically centred in the row using its measured extent.
                        String text = item.getText().trim();
                        if (text != null && !"".equals(text)) {
                            Point stringExtent = gc.textExtent(text);
                            int yP = dy + (y - stringExtent.y) / 2;
                            Color foreground = gc.getForeground();
                            if (background != null) {
                                // On a highlighted row the text is drawn in the popup background
                                // colour, which is white on blue with the defaults.
                                gc.setForeground(popupBackground);
                            }
                            gc.drawString(text, (padding), yP, true);
                            if (background != null) {
                                gc.setForeground(foreground);
                            }
                        }
                        //绘制箭头
                        String iconKey = item.getIconKey();
                        if (iconKey != null) {
                            // The icon frame is placed at the row's right edge and is not shifted
                            // by the horizontal offset.
                            Rectangle rect = new Rectangle(0, dy, bounds.width, y);
                            item.setIconBounds(drawItemIcon(gc, null, iconKey, 3, item.getIconColumn(), rect));
                        }
                        // Bounds are recorded only for rows painted in this pass;
                        // measureItemWidths nulled all of them first, so hidden rows are skipped
                        // by the hit tests.
                        item.setBounds(new Rectangle(0, dy, bounds.width, y));
                        // The test runs after the row is drawn, so with 25-pixel rows and a
                        // maximum of 250 the row starting at dy 250 is still drawn before the loop
                        // stops.
                        if (dy >= maxPopupHeight) { //只要展示内容超过组件长度则不做展示
                            break;
                        }
                        dy += y;
                    }
                    PrintInfoUtil.print(" textStr:完成");
                }

                // Draws frame fwtIndex of an image holding fwtCount equal frames side by side,
                // right-aligned and vertically centred in rect, and returns where it was drawn.
                public Rectangle drawItemIcon(GC gc, String title, String fwtKey, int fwtCount, int fwtIndex, Rectangle rect) {
                    Image btnImg = swtResources.getImage(fwtKey);
                    // Example: a 60-pixel image with 3 frames gives 20-pixel frames, and frame 2
                    // is copied from source x 40.
                    int iconWidth = btnImg.getBounds().width / fwtCount;
                    int iconHeight = btnImg.getBounds().height;
                    // With a 200-pixel row and an iconGap of 5 the frame starts at x 200 − 20 − 5
                    // = 175.
                    int x = rect.width - iconWidth - iconGap;
                    int y = (rect.height - iconHeight) / 2 + rect.y;
                    Rectangle iconBounds = new Rectangle(x, y, iconWidth, iconHeight);
                    gc.drawImage(btnImg, iconWidth * fwtIndex, 0, iconWidth, iconHeight, x, y, iconWidth, iconHeight);
                    // The list painter passes a null title, so only the frame is drawn there.
                    if (title == null || "".equals(title)) {
                        return iconBounds;
                    }
                    Point strExtent = gc.textExtent(title);
                    int strWidth = rect.width;
                    int strX = 0;
                    if (strWidth > 0) {
                        strX = (int) Math.ceil((iconWidth - strWidth - strExtent.x) / 2.0);
                    } else {
                        strX = (iconWidth - strExtent.x) / 2;
                    }
                    gc.drawString(title, strX, (iconHeight - strExtent.y) / 2, true);
                    return iconBounds;
                }
            });
            listComposite.addMouseListener(new MouseClickListener() {
                // Acts on a click that lands on a painted row, and only when a selection listener
                // is set; otherwise the click does nothing.
                public void mouseClick(MouseEvent e) {
                    Point point = new Point(e.x, e.y);
                    if (items == null || items.size() <= 0) {
                        return;
                    }
                    for (KSComboItem item : items) {
                        Rectangle bounds = item.getBounds();
                        if (bounds == null) {
                            continue;
                        }
                        // The first row whose recorded bounds contain the point handles the click,
                        // and the loop then stops.
                        if (bounds.contains(point)) {
                            if (selectionListener != null) {
                                Event event = new Event();
                                event.widget = e.widget;
                                event.button = e.button;
                                event.count = e.count;
                                event.data = item;
                                event.display = e.display;
                                Rectangle rect = item.getArrowBounds();
                                // A click on the item's arrow bounds clears the filter and sends
                                // selectionEventType while keeping the popup open; any other click
                                // selects the item, closes the popup and sends type SWT.NONE.
                                if (rect != null && rect.contains(point)) {
                                    filterText = null;
                                    event.type = selectionEventType;
                                } else {
                                    event.type = SWT.NONE;
                                    setSelectedItem(item);
                                    setPopupVisible(false);
                                }
                                selectionListener.handleEvent(event);
                            }
                            break;
                        }
                    }
                }

                // On press, the item whose arrow bounds contain the point gets state 2 and every
                // other item is reset to 0.
                public void mouseDown(MouseEvent e) {
                    Point point = new Point(e.x, e.y);
                    if (items == null || items.size() <= 0) {
                        return;
                    }
                    for (KSComboItem item : items) {
                        Rectangle rect = item.getArrowBounds();
                        if (rect != null && rect.contains(point)) {
                            item.setState(2);
                            continue;
                        }
                        item.setState(0);
                    }
                    listComposite.redraw();
                }
            });
            // Hover tracking: highlights the row under the pointer and sets state 1 on an arrow
            // under it.
            listComposite.addMouseMoveListener(new MouseMoveListener() {
                public void mouseMove(MouseEvent e) {
                    PrintInfoUtil.print(" 开始的  :");
                    Point point = new Point(e.x, e.y);
                    if (items == null || items.size() <= 0) {
                        return;
                    }
                    KSComboItem selectItem = null;
                    boolean isSetState = false;
                    for (KSComboItem item : items) {
                        Rectangle bounds = item.getBounds();
                        // Every row not under the pointer loses its background, including the
                        // selected one, so the highlight follows the mouse.
                        if (bounds != null && bounds.contains(point)) {
                            item.setBackground(highlightColor);
                            selectItem = item;
                        } else {
                            item.setBackground(null);
                        }
                        //这里设置选中
                        Rectangle rect = item.getArrowBounds();
                        if (rect != null && rect.contains(point)) {
                            item.setState(1);
                            isSetState = true;
                            continue;
                        } else {
                            item.setState(0);
                        }
                    }
                    PrintInfoUtil.print(" 设置选中  :");
                    // Repaints when no row is hovered, when the hovered row changed, or when the
                    // pointer is over an arrow; moves within one plain row skip the repaint.
                    if (selectItem == null || (hoveredItem != selectItem || isSetState)) {
                        hoveredItem = selectItem;
                        listComposite.redraw();
                    }
                }
            });
            listComposite.addControlListener(new ControlAdapter() {
                public void controlResized(ControlEvent e) {
                    //通知scrollbar
                    int contenHeight = computeContentHeight();
                    // The vertical bar is only recalculated when rows exceed the maximum height,
                    // while the horizontal bar is recalculated on every resize.
                    if (contenHeight > maxPopupHeight) {
                        updateVerticalBar();
                    }
                    updateHorizontalBar();
                }
            });
            // Either bar may be null; when present, its selection changes go through
            // onVerticalScroll or onHorizontalScroll.
            ScrollBar verticalBar = listComposite.getVerticalBar();
            if (verticalBar != null) {
                verticalBar.addListener(SWT.Selection, new Listener() {
                    public void handleEvent(Event event) {
                        onVerticalScroll(event);
                    }
                });
            }

            final ScrollBar hBar = listComposite.getHorizontalBar();
            if (hBar != null) {
                hBar.addListener(SWT.Selection, new Listener() {
                    public void handleEvent(Event event) {
                        onHorizontalScroll(event);
                    }

                });
            }
        }
    }

    /**
     * Clears every item's recorded bounds and widens contentWidth to fit the widest trimmed text
     * plus padding on both sides.
     */
    private void measureItemWidths() {
        if (items == null || items.size() <= 0) {
            return;
        }
        // A GC on the Display is used only for measuring text and is disposed after the loop.
        GC gc = new GC(this.getDisplay());
        for (KSComboItem item : items) {
            //其余的设置为空
            item.setIconBounds(null);
            item.setBounds(null);
            Point extent = gc.textExtent(item.getText().trim());
            // contentWidth only grows: starting at 0, a 120-pixel text with padding 5 sets 130, a
            // later 125-pixel text leaves it at 130, and a 135-pixel text sets 145.
            if (this.contentWidth < extent.x) {
                this.contentWidth = extent.x + (2 * itemPadding);
            }
        }
        gc.dispose();
    }

    /**
     * Shows the vertical bar only when the filtered rows are taller than maxPopupHeight, then lets
     * scrollVertical clamp the offset and repaint.
     */
    private void updateVerticalBar() {
        ScrollBar verticalBar = listComposite.getVerticalBar();
        if (verticalBar != null) {
            int contentHeight = computeContentHeight();
            verticalBar.setVisible(maxPopupHeight < contentHeight);
            if (verticalBar.getVisible()) {
                // The arguments are selection, minimum, maximum = content height, thumb = visible
                // height, increment 10 and page = visible height.
                verticalBar.setValues(verticalOffset, verticalBar.getMinimum(), contentHeight, maxPopupHeight, 10,
                        maxPopupHeight);
                scrollVertical(verticalOffset, true);
            } else {
                // With no bar needed the offset is reset to 0, so reopening a short list starts at
                // the top.
                verticalBar.setMaximum(maxPopupHeight);
                verticalBar.setThumb(10);
                scrollVertical(0, true);
            }
        }
    }

    /**
     * Same scheme as the vertical bar, comparing contentWidth with the list's client width.
     */
    private void updateHorizontalBar() {
        ScrollBar hBar = listComposite.getHorizontalBar();
        if (hBar != null) {
            Rectangle bounds = listComposite.getClientArea();
            hBar.setVisible(bounds.width < contentWidth);
            if (hBar.getVisible()) {
                hBar.setValues(horizontalOffset, hBar.getMinimum(), contentWidth, bounds.width, 10, bounds.width);
                scrollHorizontal(horizontalOffset, true);
            } else {
                hBar.setMaximum(bounds.width);
                hBar.setThumb(10);
                scrollHorizontal(0, true);
            }
        }
    }

    /**
     * Vertical offset (pixels) in the drawing area for list items
     */
    int verticalOffset = 0;
    /**
     * Pixel offset of the list content to the left, kept within 0 and contentWidth minus the
     * client width by scrollHorizontal.
     */
    int horizontalOffset = 0;

    /**
     * Bar-driven scroll: it returns when the position did not change and passes false, so a
     * repaint happens only for a real move.
     */
    protected void onVerticalScroll(Event event) {
        ScrollBar verticalBar = listComposite.getVerticalBar();
        if (verticalBar == null)
            return;
        int scrollPos = verticalBar.getSelection();
        if (scrollPos == verticalOffset)
            return;
        scrollVertical(scrollPos, false);
    }

    protected void onHorizontalScroll(Event e) {
        ScrollBar hBar = listComposite.getHorizontalBar();
        if (hBar == null)
            return;
        int scrollPos = hBar.getSelection();
        if (scrollPos == horizontalOffset)
            return;
        scrollHorizontal(scrollPos, false);
    }

    /**
     * Clamps value and stores it as horizontalOffset, syncing the bar and repainting when the
     * offset changes or adjustScrollBar asks for it.
     */
    private void scrollHorizontal(int value, boolean adjustScrollBar) {
        ScrollBar hBar = listComposite.getHorizontalBar();
        Rectangle bounds = listComposite.getClientArea();
        // Content narrower than the client area needs no horizontal scrolling, so the bar is
        // hidden.
        if (contentWidth < bounds.width) { //长度内容足够
            hBar.setVisible(false);
            if (hBar.getVisible()) {
                hBar.setVisible(false);
                horizontalOffset = 0;
                hBar.setThumb(bounds.width);
                listComposite.redraw();
            } else if (adjustScrollBar) {
                listComposite.redraw();
            }
        } else {
            // The bar is shown with a thumb and page one client width wide.
            if (!hBar.getVisible()) {
                hBar.setPageIncrement(bounds.width);
                hBar.setThumb(bounds.width);
                hBar.setVisible(true);
            }

            hBar.setMaximum(contentWidth);
            // Clamped to [0, maximum − thumb]: with content 300 and a client width of 200, a
            // request of 150 becomes 100.
            if (value > (hBar.getMaximum() - hBar.getThumb()))
                value = hBar.getMaximum() - hBar.getThumb();
            if (value < 0)
                value = 0;
            if (value != horizontalOffset || adjustScrollBar) {
                if (value != horizontalOffset) {
                    horizontalOffset = value;
                    hBar.setSelection(horizontalOffset);
                }
                listComposite.redraw();
            }
        }
    }

    /**
     * Vertical counterpart of scrollHorizontal, using the filtered content height and
     * maxPopupHeight as the viewport.
     */
    private void scrollVertical(int value, boolean adjustScrollBar) {
        ScrollBar verticalBar = listComposite.getVerticalBar();

        int viewHeight = computeContentHeight();
        // Example: 12 visible rows of 25 give 300, which exceeds 250, so scrolling is enabled with
        // a maximum offset of 300 − 250 = 50.
        if (viewHeight > maxPopupHeight) {// 超过最大意长度，通过滚动条展示
            if (!verticalBar.getVisible()) {
                verticalBar.setPageIncrement(maxPopupHeight);
                verticalBar.setThumb(maxPopupHeight);
                verticalBar.setVisible(true);
            }
            verticalBar.setMaximum(viewHeight);
            if (value > (verticalBar.getMaximum() - verticalBar.getThumb()))
                value = verticalBar.getMaximum() - verticalBar.getThumb();
            if (value < 0)
                value = 0;
            if (value != verticalOffset || adjustScrollBar) {
                if (value != verticalOffset) {
                    verticalOffset = value;
                    verticalBar.setSelection(verticalOffset);
                }
                listComposite.redraw();
            }
        } else { // 未超过最大长度滚动条无需展示
            // When the rows fit again the bar is hidden and the offset reset to 0, so no rows stay
            // skipped.
            if (verticalBar.getVisible()) {
                verticalBar.setVisible(false);
                verticalOffset = 0;
                verticalBar.setThumb(maxPopupHeight);
                listComposite.redraw();
            } else if (adjustScrollBar) {
                listComposite.redraw();
            }
        }
    }

    /**
     * Sums the heights of the items that pass the filter, with the same substring rule the painter
     * uses.
     */
    private int computeContentHeight() {
        int height = 0;
        if (items == null || items.size() <= 0) {
            return height;
        }
        for (KSComboItem item : items) {
            String str = item.getText().trim();
            if (filterText != null && !"".equals(filterText) && !str.contains(filterText)) {
                continue;
            }
            height += item.getHeight();
        }
        return height;
    }

    /**
     * Opening requires createPopup to have run, since it uses popupShell and listComposite
     * directly; it sizes the shell to the visible rows, capped at maxPopupHeight, below the combo.
     */
    public void setPopupVisible(boolean visible) {
        // The hook runs before anything else, even when the popup then stays closed.
        onPopupToggling();
        if (visible) {
            int popupHeight = computeContentHeight();
            if (popupHeight > maxPopupHeight) {
                popupHeight = maxPopupHeight;
            }
            // With no matching rows the height is 0 and the popup is not opened.
            if (popupHeight < 1) { // 没有可展示的内容时不弹出
                return;
            }
            // The bar read here is the list's horizontal bar; when it is visible its height is
            // added to the shell height.
            ScrollBar verticalBar = listComposite.getHorizontalBar();
            if (verticalBar.getVisible()) {
                popupHeight += verticalBar.getSize().y;
            }
            Rectangle bounds = getBounds();
            // Example: a combo at display (100, 50) gives (99, 49); with height 30 and width 200
            // the popup goes to (103, 79) and is 194 wide.
            Point comboPos = toDisplay(-1, -1);
            popupShell.setBounds(comboPos.x + 4, comboPos.y + bounds.height, bounds.width - 6, popupHeight);
            popupShell.setVisible(true);
        } else {
            // Closing disposes the shell and the list, which is why other callers check isDisposed
            // before reuse.
            if (popupShell != null && !popupShell.isDisposed())
                popupShell.close();
        }
    }

    /**
     * Does nothing here; a subclass can override it to react each time the popup is shown or
     * hidden.
     */
    public void onPopupToggling() {
    }

    /**
     * Does nothing here; called on Enter while the popup is closed.
     */
    public void onEnterPressed() {
    }

    /**
     * Does nothing here; called for every text change in the field.
     */
    public void onTextModified() {
    }

    /**
     * Read by initialize for the right margin and by paint and mouseDown for the button area.
     */
    public void setRightArea(Rectangle rect) {
        this.rightArea = rect;
    }

    /**
     * Read by initialize for the left margin and by the background painter.
     */
    public void setLeftArea(Rectangle rect) {
        this.leftArea = rect;
    }

    public KSCombo addItems(String[] icons, String[] values) {
        return this.addItems(icons, values, null);
    }

    /**
     * values.length sets the item count; icons and key, when given, are read at the same indices
     * and must be at least as long.
     */
    public KSCombo addItems(String[] icons, String[] values, Object[] key) {
        for (int i = 0; i < values.length; i++) {
            addItem(icons != null ? icons[i] : null, values != null ? values[i] : "", key != null ? key[i] : null);
        }
        return this;
    }

    public void addItem(String str, Object value) {
        addItem(null, str, value);
    }

    public void addItem(String icon, String str, Object value) {
        addItem(icon, str, value, null);
    }

    /**
     * Appends one item; the icon name is resolved to an image at once, and the height is fixed at
     * itemHeight, which the vertical scroll math relies on.
     */
    public void addItem(String icon, String str, Object value, String iconKey) {
        // The list is created on first use, so before any add the getters report 0 items and index
        // −1.
        if (items == null) {
            items = new ArrayList<>();
        }
        KSComboItem item = new KSComboItem();
        if (KSUtil.isNotEmpty(icon)) {
            item.setImage(swtResources.getImage(icon));
        }
        item.setText(KSUtil.getString(str));
        item.setHeight(itemHeight);
        item.setValue(value);
        // Only items with an icon key get a state, which the arrow hover and press handlers later
        // change.
        if (iconKey != null) {
            item.setIconKey(iconKey);
            item.setState(0);
        }
        this.items.add(item);
    }

    /**
     * An index at or beyond the item count is ignored.
     */
    public void removeItem(int index) {
        if (items == null) {
            return;
        }
        if (items.size() > index) {
            KSComboItem item = items.get(index);
            if (item != null) {
                items.remove(item);
            }
        }
        // The popup is refreshed only while its list exists; otherwise the change shows at the
        // next open.
        if (listComposite != null && !listComposite.isDisposed()) {
            listComposite.redraw();
            updateVerticalBar();
            updateHorizontalBar();
        }
    }

    public void removeItemByValue(Object value) {
        if (items != null && items.size() > 0) {
            for (KSComboItem item : items) {
                Object objValue = item.getValue();
                // A null value matches a null value. Only the first match is removed, and then the
                // filter is cleared and the popup reopened if its list has not been disposed.
                if ((objValue == null && value == null) || (value != null && value.equals(objValue))) {
                    // The loop breaks right after removing, because continuing a for-each over a
                    // list changed in place would throw ConcurrentModificationException.
                    items.remove(item);
                    break;
                }
            }
        }
        if (listComposite != null && !listComposite.isDisposed()) {
            filterText = null;
            listComposite.redraw();
            setPopupVisible(true);
            updateVerticalBar();
            updateHorizontalBar();
        }
    }

    /**
     * Selects the first item whose value, as a string, or whose trimmed text equals the given
     * value; null or "" resets the selection instead.
     */
    public void selectByValue(Object value) {
        // An empty value selects the first item only when its text equals Messages.base_all;
        // otherwise it clears the text, the icon and the selection.
        if (value == null || "".equals(value)) {
            KSComboItem item = items != null && items.size() > 0 ? items.get(0) : null;
            String str = item != null ? item.getText() : null;
            if (!Messages.base_all.equals(str)) {
                iconLabel.setImage(null);
                textField.setText("");
                selectedItem = null;
            } else {
                setSelectedItem(item);
                iconLabel.setImage(null);
            }
            return;
        }
        if (items == null || items.size() <= 0) {
            return;
        }
        for (KSComboItem item : items) {
            String objValue = KSUtil.getString(item.getValue());
            String str = item.getText().trim();
            // Example: an Integer 5 matches an item whose value KSUtil.getString turns into "5",
            // or an item whose trimmed text is "5" when the value is that String.
            if ((objValue == null && value == null) || (value != null && String.valueOf(value).equals(objValue))
                    || str.equals(value)) {
                setSelectedItem(item);
                break;
            }
        }
    }

    /**
     * The index is not range-checked: any value outside 0..count−1 makes List.get throw.
     */
    public void selectItem(int index) {
        if (items == null || items.size() <= 0) {
            return;
        }
        setSelectedItem(items.get(index));
    }

    /**
     * Listeners added here receive the same modify events as onTextModified.
     */
    public void addModifyListener(ModifyListener modifyListener) {
        this.textField.addModifyListener(modifyListener);
    }

    /**
     * Shows the item's image and text in the combo, highlights it and sets state 1.
     */
    private void setSelectedItem(KSComboItem item) {
        Image image = item.getImage();
        String str = item.getText().trim();
        if (image != null) {
            iconLabel.setImage(image);
            // The parent is laid out again so the icon column resizes to the new image.
            iconLabel.getParent().layout();
        } else {
            iconLabel.setImage(null);
        }
        item.setBackground(highlightColor);
        item.setState(1);
        // setText fires the modify listeners, so onTextModified also runs for programmatic
        // selection.
        textField.setText(KSUtil.getString(str));
        selectedItem = item;
    }

    /**
     * Last row found under the pointer, compared by the move handler to skip redundant repaints.
     */
    private KSComboItem hoveredItem;

    /**
     * Returns the selected item's value, or the trimmed text when nothing is selected.
     */
    public Object getValue() {
        Object value;
        if (selectedItem != null) {
            value = selectedItem.getValue();
        } else {
            value = textField.getText().trim();
        }
        return value;
    }

    /**
     * Returns the trimmed text of the field.
     */
    public Object getTextValue() {
        Object value = textField.getText().trim();
        if (value == null) {
            if (selectedItem != null) {
                value = selectedItem.getValue();
            }
        }
        return value;
    }

    /**
     * Returns −1 when there is no item list, it is empty, or nothing is selected.
     */
    public int getSelectedIndex() {
        int selectionIndex = -1;
        if (items != null && items.size() > 0 && selectedItem != null) {
            selectionIndex = items.indexOf(selectedItem);
        }
        return selectionIndex;
    }

    public int getItemCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    /**
     * Only empties the list; it does not repaint the popup or change the current selection.
     */
    public void clearItems() {
        if (items != null) {
            this.items.clear();
        }
    }

    /**
     * Returns null until initialize has run.
     */
    public Text getTextField() {
        return textField;
    }
}
