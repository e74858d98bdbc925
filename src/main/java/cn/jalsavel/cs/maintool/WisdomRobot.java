/*
 * A single shared window whose body is a 30-pixel blue bar, opened through the static show method.
 * show creates and initializes the window only when none exists or the old one was disposed, then
 * resizes, centers and opens it. While opening, show briefly marks the window topmost with the
 * Win32 call so it comes to the front.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.ui.KSFrame2015;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class WisdomRobot extends KSFrame2015 {

	private static WisdomRobot instance;
	
	public WisdomRobot(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * 描述：实现自己想要的内容
	 */
	@Override
	public void createBody(Composite parent){
		GridData bodyCanvasGD = new GridData(GridData.FILL_HORIZONTAL);
		bodyCanvasGD.heightHint = 30;
		bodyCanvas.setLayoutData(bodyCanvasGD);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
	}

	/**
	 * 描述：显示
	 */
	public static void show(final Shell shell) {
		if (instance == null || instance.isDisposed()) {	
			instance = new WisdomRobot(shell, SWT.NONE);
			instance.initWindow("智慧机器人");
			instance.initData();
		}
        // HWND_TOPMOST before open and HWND_NOTOPMOST after it raise the window above others once
        // without keeping it pinned on top.
        OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
		instance.setSize(800, 650);
		instance.setMinimized(false);
		frameUtil.centerShell(instance);
		instance.open();
        OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
		
	}
	
	
}
