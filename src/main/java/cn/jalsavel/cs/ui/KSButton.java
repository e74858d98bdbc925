/*
 * Draws a check or radio button by hand. The native text is swapped for spaces of equal width, and
 * a paint listener then draws one frame of a six-frame state image with the real label beside it.
 * The mouse enter and exit callbacks and the paint pass share the state field: the callbacks set
 * hover or pressed values and redraw, and painting settles the final value from the selection and
 * enabled flags. The label is read from the native text only on the first paint, so later changes
 * must go through setLabelText.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * 正常：0 ，移入：1，禁止状态：2，点击：3，选中状态的背景：4
 */
public class KSButton extends Button implements ResourceUiInterface, MouseTrackListener, MouseMoveListener {

    /**
     * Used for both measuring and drawing, so the measured size matches how tabs, line delimiters
     * and mnemonic characters are laid out; transparent so no background box is painted behind the
     * text.
     */
    int textFlags = SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER | SWT.DRAW_TAB
            | SWT.DRAW_MNEMONIC;

    /**
     * These values double as frame indexes into the state image: the paint pass draws frame number
     * state, so every value must stay between 0 and 5.
     */
    public int BTN_STATE_NORMAL = 0;//正常
    public int BTN_STATE_HOVER = 1;//移入
    public int stateDisabled = 2;//禁止状态
    public int BTN_STATE_CLICK = 3;//点击
    public int BTN_STATE_ASH = 4;//选中状态的背景
    public int stateSelectedDisabled = 5;//选中不可用状态
    /**
     * Written by the mouse callbacks, setState and the paint pass; the paint pass may overwrite it
     * from the selection and enabled flags.
     */
    private int state = BTN_STATE_NORMAL;
    /**
     * Null until the first paint or setLabelText; once the native text has been replaced by
     * spaces, getText no longer returns the label.
     */
    private String label;

    public KSButton(Composite parent, int style) {
        super(parent, style);
        //创建显示内容的paintListener
        this.initPaintListener();
        //注册Hover、移入及移出的监听
        this.addMouseTrackListener(this);
    }

    /**
     * Empty override so SWT allows Button to be subclassed; the inherited check rejects subclasses
     * from outside SWT.
     */
    protected void checkSubclass() {

    }

    /**
     * 创建显示内容的paintListener
     */
    private void initPaintListener() {

        addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent arg0) {
                GC gc = null;
                try {

                    String labelStr = null;
                    KSButton btn = (KSButton) arg0.widget;
                    gc = new GC(btn);
                    //得到显示的内容
                    gc.setFont(btn.getFont());
                    Rectangle rect = btn.getBounds();
                    // Read only once, because after the first paint the native text is spaces and
                    // reading it again would lose the label.
                    if (label == null) {
                        label = btn.getText();
                    }
                    Point extent = gc.textExtent(label, textFlags);
                    //用与文字等宽的空格代替按钮原有文字
                    Point whiteSpaceWidth = gc.textExtent(" ", textFlags);
                    // Example: a 62 px label and a 4 px space give 15 spaces; integer division
                    // drops the remainder, so the native text is never wider than the label.
                    int whiteSpaceCount = extent.x / whiteSpaceWidth.x;
                    labelStr = "";
                    for (int i = 0; i < whiteSpaceCount; i++) {
                        labelStr = labelStr + " ";
                    }
                    // The native text is swapped for spaces of the same width so the button keeps
                    // its size but shows no text. The real label is drawn by hand further down.
                    // Set only when it differs: under GTK a setText repaints the button, and a
                    // button repainting without end starves the display's asyncExec runnables.
                    if (!labelStr.equals(btn.getText())) {
                        btn.setText(labelStr);
                    }
                    //得到状态
                    if (btn.getSelection()) {
                        // Selected and enabled: keep the selected-hover background set by
                        // mouseEnter, otherwise show the pressed frame. Disabled states always
                        // override mouse states.
                        if (btn.getEnabled()) {
                            if (state != BTN_STATE_ASH) {
                                state = BTN_STATE_CLICK;
                            }
                        } else {
                            state = stateSelectedDisabled;
                        }
                    } else {
                        if (btn.getEnabled()) {
                            // Unselected and enabled: keep the hover frame set by mouseEnter,
                            // otherwise fall back to normal.
                            if (state != BTN_STATE_HOVER) {
                                state = BTN_STATE_NORMAL;
                            }
                        } else {
                            state = stateDisabled;
                        }
                    }
                    //得到画勾图片或画圆图片
                    Image image;
                    if ((btn.getStyle() & SWT.CHECK) != 0) {
                        image = swtResources.getImage(R.anti_check);
                    } else {
                        image = swtResources.getImage(R.anti_radio);
                    }
                    //得到图片上的位置
                    Rectangle imageBound = image.getBounds();
                    // The image is split into six equal frames side by side; a 96 px wide image
                    // gives 16 px frames, so state 3 copies from source x 48.
                    int partWidth = imageBound.width / 6;
                    int partHeight = imageBound.height;
                    gc.drawImage(image, partWidth * state, 0, partWidth, partHeight, 0, 2, partWidth, partHeight);
                    //画前景色
                    if (btn.getEnabled()) {
                        gc.setForeground(btn.getForeground());
                    } else {
                        gc.setForeground(swtResources.getColor(R.color_gray72));
                    }
                    gc.setFont(btn.getFont());
                    // The text starts 3 px right of the frame and is centred vertically: a 24 px
                    // button with 16 px text gives y 4.
                    gc.drawText(label, partWidth + 3, (rect.height - extent.y) / 2, true);
                    // Disposed and nulled here so the finally block disposes only when an
                    // exception skipped this step.
                    gc.dispose();
                    gc = null;
                } catch (Exception e) {
                    PrintInfoUtil.print("自定义Button 出!", e);
                } finally {
                    if (gc != null) {
                        gc.dispose();
                    }
                }
            }
        });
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

    public void mouseMove(MouseEvent e) {

    }

    /**
     * Selected buttons get the selected-hover background and others the hover frame; redraw makes
     * the paint pass apply it.
     */
    public void mouseEnter(MouseEvent e) {
        if (((Button) e.widget).getSelection()) {
            state = BTN_STATE_ASH;
        } else {
            state = BTN_STATE_HOVER;
        }
        this.redraw();
    }

    /**
     * Falls back to pressed or normal depending on selection; a disabled button is still repainted
     * with its disabled frame.
     */
    public void mouseExit(MouseEvent e) {
        if (((Button) e.widget).getSelection()) {
            state = BTN_STATE_CLICK;
        } else {
            state = BTN_STATE_NORMAL;
        }
        this.redraw();
    }

    public void mouseHover(MouseEvent e) {

    }

    public String getLabelText() {
        return label;
    }

    /**
     * The next paint overwrites this value unless it is hover on an unselected enabled button or
     * selected-hover on a selected enabled one.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Does not redraw, so the new text appears at the next paint.
     */
    public void setLabelText(String labelText) {
        this.label = labelText;
    }

}
