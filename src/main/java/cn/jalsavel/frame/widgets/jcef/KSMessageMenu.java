/*
 * Builds and handles the right-click menu of the message list browser. onBeforeContextMenu
 * rebuilds the menu on every right click from enable flags that setOption sets.
 * onContextMenuCommand runs the custom item IDs and returns false for built-in IDs such as copy,
 * select all and print, so CEF performs those itself. The link, picture, unrecall, save-as and
 * dev-tools actions go through the KSTCefBrowser given to setBrowser.
 */
package cn.jalsavel.frame.widgets.jcef;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;
import org.cef.callback.CefStringVisitor;
import org.cef.handler.CefContextMenuHandlerAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * 消息列表右键菜单
 */
public class KSMessageMenu extends CefContextMenuHandlerAdapter {

    /**
     * Separate from the CefBrowser passed into the callbacks: this wrapper supplies the SWT shell,
     * the AWT frame and sendJavaRequest.
     */
    private KSTCefBrowser browser;

    /**
     * Custom item IDs; each must differ from the built-in CefMenuModel IDs that are handled in the
     * same switch.
     */
    private static final int OPEN_NEW_WINDOW_ID = 10000;
    private static final int COPY_LINK_ID = 10001;
    private static final int UNRECALL_ID = 10002;
    private static final int SAVE_PIC_ID = 10005;
    private static final int COPY_PIC_ID = 10006;
    private static final int ZOOM_OUT_ID = 10007;
    private static final int ZOOM_IN_ID = 10008;
    private static final int DEV_TOOLS_ID = 10009;
    private static final int SAVE_AS_ID = 10010;

    /**
     * Zoom level last sent to CEF, never read back from the browser. Each zoom command moves it by
     * 1.0, so two zoom-outs from the start give -2.0.
     */
    private double zoomLevel = 0.0;

    /**
     * Enable flags are read each time the menu is built, so a change made through setOption shows
     * on the next right click.
     */
    private boolean openNewWindowEnabled = false;
    private boolean copyLinkEnabled = false;
    private boolean copySelectEnabled = true;
    private boolean savePicEnabled = true;
    private boolean copyPicEnabled = true;

    /**
     * Holds the four raw option values stored by setOption types 3 to 6; it stays null until
     * setOption is first called.
     */
    private String[] options;



    @Override
    public void onBeforeContextMenu(CefBrowser arg0, CefFrame arg1, CefContextMenuParams arg2, CefMenuModel arg3) {
        // Clearing removes CEF's default entries, so only the items added below appear.
        arg3.clear();
        arg3.addItem(OPEN_NEW_WINDOW_ID, Messages.message_opennewwindows);
        arg3.setEnabled(OPEN_NEW_WINDOW_ID, openNewWindowEnabled);
        arg3.addItem(COPY_LINK_ID, Messages.message_copyliks);
        arg3.setEnabled(COPY_LINK_ID, copyLinkEnabled);

        arg3.addItem(CefMenuModel.MenuId.MENU_ID_COPY, Messages.message_copyselects);
        arg3.setEnabled(CefMenuModel.MenuId.MENU_ID_COPY, copySelectEnabled);

        arg3.addItem(UNRECALL_ID, Messages.message_unrecalled);
        // Unrecall is enabled only when SWTUtil.isNewsCall accepts the stored options; unrecall
        // checks this again when the item is clicked.
        arg3.setEnabled(UNRECALL_ID, SWTUtil.isNewsCall(options));

        arg3.addItem(CefMenuModel.MenuId.MENU_ID_SELECT_ALL, Messages.message_selectallcontant);
        arg3.addSeparator();
        arg3.addItem(SAVE_AS_ID, "另存为..");

        arg3.addItem(SAVE_PIC_ID, Messages.message_savepic);
        arg3.setEnabled(SAVE_PIC_ID, savePicEnabled);

        arg3.addItem(COPY_PIC_ID, "复制图片");
        arg3.setEnabled(COPY_PIC_ID, copyPicEnabled);

        arg3.addItem(ZOOM_OUT_ID, "缩小");
        arg3.addItem(ZOOM_IN_ID, "放大");

        arg3.addItem(CefMenuModel.MenuId.MENU_ID_PRINT, Messages.message_printlontact);

        // The dev-tools item appears only while KS.isconoleShow is set.
        if (KS.isconoleShow) {
            arg3.addItem(DEV_TOOLS_ID, "开发者工具");
        }

    }

    @Override
    public boolean onContextMenuCommand(CefBrowser arg0, CefFrame arg1, CefContextMenuParams arg2, int arg3, int arg4) {
        boolean isHandled = false;
        // Returning true tells CEF the command was handled; the default branch returns false, so
        // CEF runs built-in commands itself.
        switch (arg3) {
            case CefMenuModel.MenuId.MENU_ID_RELOAD:
                refresh(arg0);
                isHandled = true;
                break;
            case OPEN_NEW_WINDOW_ID:
                //打开的子窗口
                arg0.executeJavaScript("KSCMJS.openNewWindow()", "", 0);
                isHandled = true;
                break;
            case COPY_LINK_ID:
                //点击复制链接
                browser.sendJavaRequest("KSCMJS.copyLink2('COPYLINK=§')");
                isHandled = true;
                break;
            case UNRECALL_ID:
                unrecall();
                isHandled = true;
                break;
            case SAVE_PIC_ID:

                // Picture and link items pass a request string to the page through the wrapper;
                // save and copy differ only in the prefix inside the string.
                browser.sendJavaRequest("KSCMJS.getImgUrl('DSAVEPIC=§')");

                isHandled = true;
                break;
            case COPY_PIC_ID:
                browser.sendJavaRequest("KSCMJS.getImgUrl('COPYPIC=§')");
                isHandled = true;
                break;
            case ZOOM_OUT_ID:
                // The compound assignment updates the field before the value is passed, so the
                // field and the browser's zoom stay equal.
                arg0.setZoomLevel(zoomLevel -= 1.0);
                isHandled = true;
                break;
            case ZOOM_IN_ID:
                arg0.setZoomLevel(zoomLevel += 1.0);
                isHandled = true;
                break;
            case DEV_TOOLS_ID:
                showDevTools(arg0);
                isHandled = true;
                break;
            case SAVE_AS_ID:
                saveAs(arg0);
                isHandled = true;
                break;
            default:
                break;
        }
        return isHandled;
    }

    public void refresh(CefBrowser browser) {

    }

    private void saveAs(final CefBrowser browser) {
        // FileDialog is an SWT widget, so the work is queued on the SWT display thread instead of
        // running on the thread that delivered the menu command.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                saveAsFile(browser);
            }
        });
    }

    private void saveAsFile(final CefBrowser browser) {
        // 打开文件保存对话框
        FileDialog dialog = new FileDialog(
                this.browser.getShell(), SWT.SAVE);
        dialog.setFilterExtensions(
                new String[] {"*.html", "*.htm"});
        // The default name is 记录, then _ plus getBaseCompId and _ plus getBaseLoginName when a
        // current customer exists, then _ and the date in the Messages.dialog_record_export_date
        // format.
        StringBuilder sb = new StringBuilder();
        sb.append("记录");
        BaseCustInfoForm custInfo = LocalSourceCtrl.getInstance().getMemoryService().getCurrentCustInfo();
        if(custInfo != null){
            sb.append("_").append(custInfo.getBaseCompId());
            sb.append("_").append(custInfo.getBaseLoginName());
        }

        sb.append("_").append(KSUtil.getNewDateFormat(new Date(), Messages.dialog_record_export_date));
        dialog.setFileName(sb.toString());
        // open blocks until the user chooses; a null result means the dialog was cancelled, and
        // nothing is saved.
        final String filePath = dialog.open();
        if (filePath != null) {
            final File file = new File(filePath);
            // getSource hands the page source to visit later; it is written as UTF-8, replacing
            // any existing file, and failures are only logged.
            browser.getSource(new CefStringVisitor() {
                public void visit(String source) {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(file);
                        outputStream.write(source.getBytes("UTF-8"));
                        outputStream.close();
                    } catch (Exception e) {
                        PrintInfoUtil.print("保存网页到本地失败", e);
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 消息撤回
     */
    private void unrecall() {
        try {
            // When the options do not allow it, an error tip keyed 2011 is shown on the display
            // thread instead; any exception is logged.
            boolean result = SWTUtil.isNewsCall(options);
            final MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
            if (result) {
                messageCtrl.handleNewsUnread(browser, options);
            } else {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        String tip = Messages.getErrString("2011");
                        messageCtrl.show3SecondErrorTip(browser, tip);
                    }
                });
            }
        } catch (Exception e) {
            PrintInfoUtil.print("消息撤回", e);
        }
    }

    /***
     * 配置选项
     */
    public void setOption(int type, String value) {
        // Types 0 to 2 set menu flags from KSUtil.isTrue(value). Types 3 to 6 keep the raw value
        // at index type - 3, so type 5 goes to options[2]. Other types change nothing, though the
        // array is still created.
        boolean newsCall = KSUtil.isTrue(value);
        if (options == null) {
            options = new String[4];
        }
        switch (type) {
            case 0:
                openNewWindowEnabled = newsCall;
                copyLinkEnabled = newsCall;
                break;
            case 1:
                copySelectEnabled = newsCall;
                break;
            case 2:
                savePicEnabled = newsCall;
                copyPicEnabled = newsCall;
                break;
            case 3:
                options[type - 3] = value;
                break;
            case 4:
                options[type - 3] = value;
                break;
            case 5:
                options[type - 3] = value;
                break;
            case 6:
                options[type - 3] = value;
                break;
            default:
                break;
        }
    }

    private void showDevTools(CefBrowser browser) {
        // The dialog is owned by the wrapper's AWT frame and is non-modal, so this returns at
        // once. The dialog disposes itself when hidden, and the listener added here does nothing.
        DevToolsDialog devTools = new DevToolsDialog(this.browser.getFrame(), "DEV Tools", browser);
        devTools.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {

            }
        });
        devTools.setVisible(true);
    }

    /**
     * Must be called before the menu is used, because no constructor sets browser.
     */
    public void setBrowser(KSTCefBrowser browser) {
        this.browser = browser;
    }

}
