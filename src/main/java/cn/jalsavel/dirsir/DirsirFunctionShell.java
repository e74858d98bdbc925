/*
 * Function window that shows a KSFunction2014 panel below a 30-pixel blue strip, with a two-button
 * bar under it. show keeps one shared instance. A window that is still open is only toggled from
 * its minimized state; otherwise a new one is built, titled and given its data.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.main.KSFunction2014;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DirsirFunctionShell extends KSFrame2015 {
    private static DirsirFunctionShell instance = null;

    public DirsirFunctionShell(Shell parent, int style) {
        super(parent, style);
    }

    @Override
    public void createBody(Composite parent) {
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.heightHint = 30;
        bodyCanvas.setLayoutData(layoutData);
        bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
        KSFunction2014 dslEditor = new KSFunction2014(parent, SWT.NONE);
        dslEditor.setLayoutData(new GridData(GridData.FILL_BOTH));
        dslEditor.onRefresh();
        addTwoButtons(parent, "", "");
    }

    @Override
    public void initWindow(String windowTitle) {
        // Set before the base initWindow runs, so the flag is in place when the window is built.
        this.titleCentered = true;
        super.initWindow(windowTitle);
    }

    public static void show(Shell parent, Class panelClass) {
        if (instance != null && !instance.isClosed()) {
            instance.toggleMinimized();
        } else {
            instance = new DirsirFunctionShell(parent, SWT.NONE);
            instance.initWindow(Messages.main_function);
            instance.initData();
        }
        // The window is made topmost before opening and returned to non-topmost afterwards. This
        // brings it in front of other windows without leaving it always on top. Position and size
        // are passed unchanged.
        OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
        instance.setMinimized(false);
        instance.setSize(860, 620);
        frameUtil.centerShell(instance);
        instance.open();
        OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
    }
}
