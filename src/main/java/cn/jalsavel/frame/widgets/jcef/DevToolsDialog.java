/*
 * Shows a CEF browser's developer tools in a separate, non-modal Swing dialog. The constructor
 * gets a dev-tools browser from the inspected one and embeds that browser's UI component. Hiding
 * the window disposes it, and dispose closes the dev-tools browser before releasing the dialog.
 */
package cn.jalsavel.frame.widgets.jcef;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.frame.ResourceUiInterface;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JDialog;

import org.cef.browser.CefBrowser;

/**
 * 浏览器开发者工具窗口
 */
public class DevToolsDialog extends JDialog implements ResourceUiInterface {

    private final CefBrowser devTools;

    public DevToolsDialog(Frame owner, String title, CefBrowser browser) {
        this(owner, title, browser, null);
    }

    public DevToolsDialog(Frame owner, String title, CefBrowser browser, Point inspectAt) {
        super(owner, title, false);
        setLayout(new BorderLayout());
        setSize(1024, 768);
        // Places the dialog 20 pixels right of and below the owner's corner, so owner must not be
        // null.
        setLocation(owner.getLocation().x + 20, owner.getLocation().y + 20);
        try (FileInputStream in = new FileInputStream(FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.main_ks16))) {
            Image image = ImageIO.read(in);
            this.setIconImage(image);
        } catch (IOException e1) {
            // If the icon file cannot be read, the error is printed and the dialog still opens,
            // only without this icon.
            e1.printStackTrace();
        }
        // inspectAt is null when the dialog is built through the three-argument constructor.
        devTools = browser.getDevTools(inspectAt);
        add(devTools.getUIComponent());
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                dispose();
            }
        });
    }

    @Override
    public void dispose() {
        devTools.close(true);
        super.dispose();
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


}
