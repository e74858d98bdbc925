/*
 * Serves as a base composite for message panels, where most methods are empty or return null or
 * false so that subclasses override only what they need. getChildren reports only visible
 * children, while getAllChildren returns every child. It also holds shared helpers: a two-item
 * menu that chooses the send key and stores it under the send_type config, reusable tooltips for
 * send and compose hints, paint listeners for rounded borders, and a way to append HTML to a
 * Browser with one delayed retry. The send menu and both tooltips are created once and reused
 * while they are alive.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.KSMessageNotice;
import cn.jalsavel.main.message.KSMessageRecordAbstract;
import cn.jalsavel.main.message.KSMessageToolBar;
import cn.jalsavel.main.message.KSMessageVisitorHRecord;
import cn.jalsavel.main.message.KSMessageVisitorInfo;
import cn.jalsavel.main.message.KSMessageVisitorWriting;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.message.MessageSendToolTip;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

public class KSPanel extends Composite implements ResourceUiInterface {

    private Menu sendMenu;

    private MenuItem enterItem;
    private MenuItem ctrlEnterItem;

    private MessageSendToolTip sendTip; // 动作说明悬浮窗

    private MessageSendToolTip composeTip; // 说明窗口

    public KSPanel(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * 重写getChildren，值取展现的Composite
     */
    @Override
    public Control[] getChildren() {
        // Hidden and null children are left out, so any code that iterates getChildren, layouts
        // included, treats them as absent.
        List<Control> list = new ArrayList<Control>();
        for (Control control : super.getChildren()) {

            if (control != null && control.getVisible()) {
                list.add(control);
            }
        }
        return list.toArray(new Control[list.size()]);
    }

    /**
     * 获取全部子控件
     */
    public Control[] getAllChildren() {
        // Returns every child regardless of visibility.
        return super.getChildren();
    }

    /**
     * 刷新页面
     */
    public void onRefresh() {

    }

    /**
     * 划出外圈矩形
     * 
     * @param parent
     */
    public void paintRoundBorder(Composite parent) {
        // The listener is added to parent but takes its size from this panel's client area: a 200
        // by 100 area gives a white rounded rectangle at (1, 1), 198 by 98, with 6-pixel corner
        // arcs.
        parent.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Composite composite = (Composite) KSPanel.this;
                Rectangle crect = composite.getClientArea();
                Color oldcolor = gc.getForeground();
                gc.setForeground(swtResources.getColor(R.color_white));
                Rectangle rectangle = new Rectangle(1, 1, crect.width - 2, crect.height - 2);
                gc.drawRoundRectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height, 6, 6);
                gc.setForeground(oldcolor);

            }
        });
    }

    /**
     * 划出外圈矩形
     * 
     * @param frame
     */
    public void paintSkinFrame(final Composite frame) {
        frame.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                // A separate GC is opened on frame and disposed at the end of each paint.
                GC gc = new GC(frame);
                Rectangle c1 = frame.getClientArea();
                // Draws two nested rounded outlines in the two skin colors, the inner one inset by
                // one pixel on each side.
                gc.setForeground(swtResources.getSkinColor(SKINR.mainColor_innerFrame1));
                gc.drawRoundRectangle(0, 0, c1.width - 1, c1.height - 1, 8, 8);
                gc.setForeground(swtResources.getSkinColor(SKINR.mainColor_innerFrame2));
                gc.drawRoundRectangle(1, 1, c1.width - 3, c1.height - 3, 8, 8);
                // Single pixels and short segments in the inner color touch up the four corners.
                gc.drawLine(1, 3, 1, 3);
                gc.drawLine(3, 1, 3, 1);
                gc.drawLine(c1.width - 4, 1, c1.width - 4, 1);
                gc.drawLine(c1.width - 2, 3, c1.width - 2, 3);
                gc.drawLine(1, c1.height - 4, 1, c1.height - 4);
                gc.drawLine(1, c1.height - 3, 2, c1.height - 3);
                gc.drawLine(2, c1.height - 2, 3, c1.height - 2);
                gc.drawLine(c1.width - 4, c1.height - 2, c1.width - 3, c1.height - 2);
                gc.drawLine(c1.width - 3, c1.height - 3, c1.width - 2, c1.height - 3);
                gc.drawLine(c1.width - 2, c1.height - 4, c1.width - 2, c1.height - 4);
                gc.dispose();

            }
        });

    }

    /**
     * 刷新皮肤
     */
    @Override
    public void refreshSkin() {

    }

    @Override
    public boolean saveOrUpate() {
        return false;
    }

    /**
     * 显示发送菜单
     * 
     * @param sendArrow
     * @param quickTagRect
     */
    public void showSendMenu(KSArrowBtn sendArrow, Rectangle quickTagRect) {
        // The menu is built on first use and rebuilt if it has been disposed.
        if (sendMenu == null || sendMenu.isDisposed()) {
            createSendMenu(sendArrow);
        }

        if (sendMenu != null && !sendMenu.isDisposed()) {
            // Converts the rectangle's top left from sendArrow coordinates to display coordinates,
            // then opens the menu just below it by adding the rectangle's height.
            Point location = sendArrow.toDisplay(new Point(quickTagRect.x, quickTagRect.y));
            sendMenu.setLocation(location.x, location.y + quickTagRect.height);
            sendMenu.setVisible(true);
        }
    }

    /**
     * 创建发送菜单
     * 
     * @param sendArrow
     */
    private void createSendMenu(final KSArrowBtn sendArrow) {

        // This guard keeps a second call from replacing a live menu and its items.
        if (sendMenu != null && !sendMenu.isDisposed()) {
            return;
        }

        sendMenu = new Menu(getShell());

        // A stored 13 checks the Enter item; any other value checks the Ctrl+Enter item and
        // applies 17.
        int sendType = myDao.getIntConfigValue("send_type");
        enterItem = createMenuItem(sendMenu, SWT.CHECK, Messages.message_enter);
        ctrlEnterItem = createMenuItem(sendMenu, SWT.CHECK, Messages.message_ctrl_enter);

        if (sendType == 13) {
            // The current choice is pushed to the message controller as soon as the menu is built,
            // not only on later clicks.
            saveSendType(13);
            enterItem.setSelection(true);
        } else {
            saveSendType(17);
            ctrlEnterItem.setSelection(true);
        }

        SelectionAdapter selectionAdapter = new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                Widget widget = e.widget;
                // The two check items act as a radio pair: choosing one clears the other and
                // updates the arrow's tooltip.
                if (widget == enterItem) {
                    saveSendType(13);

                    ctrlEnterItem.setSelection(false);
                    enterItem.setSelection(true);
                    sendArrow.setToolTipText(Messages.message_enter_desc);// 按Enter键发送消息
                } else if (widget == ctrlEnterItem) {
                    saveSendType(17);

                    ctrlEnterItem.setSelection(true);
                    enterItem.setSelection(false);
                    sendArrow.setToolTipText(Messages.message_ce_desc);// 按Ctrl+Enter键发送消息
                }
            }
        };

        enterItem.addSelectionListener(selectionAdapter);
        ctrlEnterItem.addSelectionListener(selectionAdapter);
    }

    private void saveSendType(int sendType) {
        // Without a MessageCtrl nothing is applied or stored.
        MainCtrl mainCtrl = MainCtrl.getInstance();
        MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
        if (messageCtrl == null) {
            return;
        }
        boolean b = messageCtrl.handleEditorKey(sendType);
        // The config is written only when the controller accepts the key, so a rejected choice is
        // not saved.
        if(b){
            myDao.updateConfigValue("send_type", sendType + "");
        }
    }

    private MenuItem createMenuItem(Menu menu, int style, String text) {
        MenuItem item = new MenuItem(menu, style);
        item.setText(text);
        return item;
    }

    @Override
    public void initData() {

    }

    public void bindShortcut(final ShortcutCtrl shortcutCtrl) {

    }

    /**
     * 处理文本输入框输入框按键文本变化
     * 
     * @param code
     */
    public void handleCharInput(char code) {

    }

    public void handleCharInputFlag(char code, Boolean isSettingText) {
    	
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////用于接口／抽象类，默认实现方法//////////////////////////////////////

    /**
     * 获取当前按钮工具栏
     */
    public KSMessageToolBar getToolBar() {
        return null;
    }

    /**
     * 刷新工具栏
     */
    public void onToolBarChanged() {

    }

    /**
     * 快捷键保存后刷新：工具栏按钮提示里的快捷键随之重绘
     */
    public void refreshHotKeys() {
        // Redraws whatever toolbar a subclass returns; with the default null toolbar this does
        // nothing.
        KSMessageToolBar toolBar = getToolBar();
        if (toolBar != null && !toolBar.isDisposed()) {
            toolBar.redraw();
        }
    }

    public void setCutScreenBusy(boolean busy) {

    }

    /**
     * 截屏
     */
    public void cutScreen() {

    }

    /**
     * 获取消息记录窗口
     */
    public KSMessageRecordAbstract getRecordPanel() {
        return null;
    }

    public Composite getContentComposite() {
        return null;
    }

    /**
     * 获取访客信息视图对象
     */
    public KSMessageVisitorInfo getVisitorInfo2() {
        return null;
    }

    /**
     * 设置消息记录窗是否可编辑
     * 
     * @param editable
     */
    public void setEditable(boolean editable) {

    }

    /**
     * 页面清空数据
     */
    public void onClear() {

    }

    /**
     * 设置窗口模式
     * 
     * @param mode
     */
    public void setMode(int mode) {

    }

    /**
     * 刷新访客信息
     * 
     * @param h
     */
    public void setVisitorInfo(TdVisitorInfoForm h, boolean showTag, boolean mouseTag, Integer totalSCount, boolean isNew, boolean isOnline) {

    }

    public KSMessageVisitorHRecord getVisitorRecord() {
        return null;
    }

    /**
     * 获取新闻状态装饰控件
     * 
     * @return
     */
    public KSMessageNotice getNotice() {
        return null;
    }

    public boolean isSending() {
        return false;
    }

    /***
     * 打开窗口
     * 
     * @param windowClass
     */
    public void openWindow(Class windowClass) {

    }

    public void openWindowMode(Class windowClass, boolean importance) {

    }

    public boolean isEnabledState() {
        return false;
    }

    public KSStyleText getInputText() {
        return null;
    }

    public IMessageEditor getEditor() {
        return null;
    }

    public KSMessageVisitorWriting getWritingPanel() {
        return null;
    }

    /**
     * 设置访客信息
     */
    public void setVisitorForm(boolean reload, BaseVisitorInfoForm visitor) {

    }

    /**
     * 获取发送箭头按钮
     */
    public KSArrowBtn getSendArrow() {
        return null;
    }

    /**
     * 显示发送提示
     */
    public void showSendTip(final Control control, final String text) {
        // Runs later on the UI thread through asyncExec.
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                // The tip is created once with the first text and reused; later calls only change
                // its text and where it shows.
                if (sendTip == null) {
                    sendTip = new MessageSendToolTip(getShell(), text);
                }
                sendTip.setText(text);
                sendTip.showAt(control, true);
            }
        });
    }

    protected void appendBrowserHtml(final Browser browser, final String html) {

        // Does nothing when the browser is missing or disposed.
        if (browser == null || browser.isDisposed()) {
            return;
        }

        // The html is escaped into a single-quoted JavaScript string and passed to the page's
        // appendHtml function.
        final String script = "appendHtml('" + toJsStringContent(html) + "')";
        boolean exec = browser.execute(script);
        // execute returns false when the script does not run successfully; a job then retries
        // once, about 100 ms later.
        if (!exec) {
            Job job = new Job("addBrowser") {

                protected IStatus run(IProgressMonitor arg0) {
                    // Jobs run off the UI thread, so the retry is posted back to the display; its
                    // result is only printed, an exception is swallowed, and there is no further
                    // retry.
                    Display.getDefault().asyncExec(new Runnable() {

                        public void run() {
                            try {
                                boolean b = browser.execute(script);
                                PrintInfoUtil.print(" 添加浏览器的内容  browser:" + browser + "  html:" + html + " b :" + b);
                            } catch (Exception e) {
                            }
                        }
                    });
                    return Status.OK_STATUS;
                }
            };

            job.schedule(100);
        }
    }

    private static String toJsStringContent(String value) {
        // String.valueOf turns a null html into the text null instead of failing.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each character is examined once, so added backslashes are never escaped again: a'b
            // becomes a\'b, and a line break becomes a backslash followed by n.
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            // U+2028 and U+2029 end a line in JavaScript source, so they are escaped like newlines
            // to keep the literal on one line.
            case '\u2028': sb.append("\\u2028"); break;
            case '\u2029': sb.append("\\u2029"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void showComposeTip(Composite composite, String text) {

        if (composite == null) {
            return;
        }
        // Created with the shell of the first composite passed in and reused for later calls.
        if (composeTip == null) {
            composeTip = new MessageSendToolTip(composite.getShell(), text);
        }
        composeTip.setText(text);
        composeTip.showCentered(composite, true);

    }

    /**
     * 提示是否响应坐席按键
     */
    public void setTipsEnabled(boolean tipsEnabled) {

    }

    /**
     * 消息提示窗口
     * 
     * @param control
     * @param text
     */
    public void showControlTipTop(final Control control, final String text) {
        // Placement value 4 is passed unchanged to KSCardAutoTip, while showControlTip passes
        // SWT.NONE.
        showAutoTipAt(control, text, 4, null);
    }

    /**
     * 消息提示窗口
     * 
     * @param control
     * @param text
     */
    public void showControlTip(final Control control, final String text) {
        showAutoTip(control, text, null);
    }

    public void showAutoTip(final Control control, final String text, Listener listener) {
        showAutoTipAt(control, text, SWT.NONE, listener);
    }

    public void showAutoTipAt(final Control control, final String text, int placeStatus, Listener listener) {
        // A new tip object is created on every call, unlike sendTip and composeTip.
        final KSCardAutoTip cardTip = new KSCardAutoTip(control.getShell(), listener);
        Rectangle rect = control.getBounds();
        // Only x and width come from the control's bounds; y and height are fixed at 30.
        rect.y = 30;
        rect.height = 30;
        cardTip.show(control, text, rect, placeStatus, true);
    }

    public Composite getPanel() {
        return null;
    }

    public void onTextChanged(String intentWord) {

    }

}
