/*
 * Abstract base for UI parts that build their widgets in the constructor through buildLayout, with
 * shared helpers for creating styled buttons and showing short tips; the ResourceUiInterface hooks
 * do nothing so subclasses override only what they need.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSBtn2016;
import cn.jalsavel.frame.widgets.KSCardAutoTip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * 部分重复的内容 Shell 重复的代码方法抽离
 *
 */
public abstract class PublicShell implements ResourceUiInterface {

    /**
     * Keys that subclasses such as the toolbar use with setData on item composites.
     */
    protected String classKey = "class";
    protected String componentKey = "com"; //跟工具按钮关联的面板

    /**
     * 构建界面布局
     */
    protected PublicShell(Composite parent) {
        // buildLayout runs before the subclass constructor body and its field initializers, so
        // implementations must not rely on subclass fields that are initialized.
        buildLayout(parent);
    }

    public abstract void buildLayout(Composite parent);

    /**
     * 当前类中特别需求的一些处理
     */
    protected void onSetup() {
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
     * 构建默认按钮
     */
    protected KSBtn2016 addButton(Composite parent, String text, String imgSet, Listener listener) {
        // Default buttons use style 3 through addButtonWithStyle.
        return addButtonWithStyle(parent, text, imgSet, listener, 3);
    }

    /**
     * 构建自定义样式的按钮
     */
    protected KSBtn2016 addButtonWithStyle(Composite parent, String text, String imgSet, Listener listener, int style) {
        // Text and black foreground are set and the right area bounds cleared before the image
        // frames and listener are applied.
        KSBtn2016 btn = new KSBtn2016(parent, SWT.NONE);
        btn.setText(text);
        btn.setRightAreaBounds(null);
        btn.setForeground(swtResources.getColor(R.color_black));
        btn.setupFrames(imgSet, style, listener);
        return btn;
    }

    /**
     * 显示提示
     */
    protected void showCenteredTip(Composite parent, String tipMessage) {
        // Passes 4 for the alpha argument where showTip passes 0, with no listener.
        showTipAt(parent, tipMessage, 4, null);
    }

    /**
     * 显示提示
     */
    protected void showTip(Composite parent, String tipMessage) {
        showTipWithListener(parent, tipMessage, null);
    }

    /**
     * 显示提示，带监听器
     */
    protected void showTipWithListener(Composite parent, String tipMessage, Listener listener) {
        showTipAt(parent, tipMessage, 0, listener);
    }

    protected void showTipAt(Composite parent, String tipMessage, int alpha, Listener listener) {
        // The tip spans the parent's x and width in a 30-pixel strip at y 30; getBounds gives a
        // new rectangle, so changing it does not move the parent.
        KSCardAutoTip tip = new KSCardAutoTip(parent.getShell(), listener);
        Rectangle r = parent.getBounds();
        r.y = 30;
        r.height = 30;
        tip.show(parent, tipMessage, r, alpha, true);
    }
}
