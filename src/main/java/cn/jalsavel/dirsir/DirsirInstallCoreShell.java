/*
 * Frame that hosts an installer panel, kept as one static instance. showShell either restores the
 * open instance or builds a new one through initWindow and initData. createBody fills the body
 * with KSInstallCore2023 when the stored core type is "2" and ErrorUtil.isGoogleChrome() is true,
 * and with KSInstallCore2016 otherwise, starting installCore right away. Before opening, showShell
 * makes the window topmost, sizes it to 900 by 640 and centres it, then drops the topmost state.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.main.KSInstallCore2016;
import cn.jalsavel.main.KSInstallCore2023;
import cn.jalsavel.main.KSInstallCoreAbstract;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DirsirInstallCoreShell  extends KSFrame2015  {

	/**
	 * Last shell opened by showShell; it is reused while not closed, so showShell never builds a
	 * second window while one is open.
	 */
	private static DirsirInstallCoreShell instance = null;

	public DirsirInstallCoreShell(Shell parentShell, int style) {
		super(parentShell, style);
	}
	
	public DirsirInstallCoreShell(Display display,int style) {
		super(display, style);
	}
	
	@Override
	public void createBody(Composite body)
	{
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		// Draws a rounded outline with 8-pixel corner arcs inside the frame border, plus short
		// lines at both top corners so the top edge meets the body squarely.
		frameBorder.addPaintListener((e) -> {
				GC gc = e.gc;
				Composite canvas2 = (Composite) e.widget;
				Rectangle rect = canvas2.getClientArea();
				gc.setForeground(swtResources.getSkinColor(R.color_blue36));
				gc.drawRoundRectangle(0, 0, rect.width - 1, rect.height - 1, 8, 8);
				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(rect.width - 1, 0, rect.width - 1,2);
			});
		// Evaluated once when the body is built, so the choice of panel holds for this window's
		// lifetime.
		final boolean showOcx = "2".equals(MainCtrl.getInstance().localMemoryService.getCoreType()) &&  ErrorUtil.isGoogleChrome();
		if(showOcx)
		{ 
			KSInstallCoreAbstract installAbstract = new KSInstallCore2023(body,SWT.V_SCROLL,this);
			installAbstract.setLayoutData(new GridData(GridData.FILL_BOTH));
			installAbstract.installCore();
		}
		else
		{
			KSInstallCoreAbstract installAbstract = new KSInstallCore2016(body,SWT.V_SCROLL,this);
			installAbstract.setLayoutData(new GridData(GridData.FILL_BOTH));
			installAbstract.installCore();
		}
		
	}
	

	/**
	 * 初始化桌面窗口
	* @param title 窗口标题
	 */
	@Override
	public void initWindow(String title){
		this.titleCentered=true;
		this.titleFont = swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE);
		this.setToolTipText(title);
		this.setText(title);
		this.setImage(swtResources.getImage(R.main_corelog));
		this.setImages(new Image[]{swtResources.getImage(R.main_ks16),swtResources.getImage(R.main_ks32)});
		this.setBackground(swtResources.getColor(R.color_white));
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		this.initLayout(null, SWT.NONE);
		Extension.FlashWindow(this.handle, true);
	}
	
	public static void showShell(Shell parentShell,Class<?> typeShell){
		// An open window is not rebuilt; toggleMinimized is called on it instead.
		if(instance != null && !instance.isClosed()){
			instance.toggleMinimized();
		}
		else{
			instance = new DirsirInstallCoreShell(parentShell,SWT.NONE);
			instance.initWindow(Messages.main_core);
			instance.initData();
		}
		// Making the window topmost and then not topmost around open() brings it in front of other
		// windows without leaving it pinned above them.
		OS.SetWindowPos(instance.handle,OS.HWND_TOPMOST,instance.getLocation().x,instance.getLocation().y,instance.getBounds().width,instance.getBounds().height,0);
		instance.setMinimized(false);
		// The size is set before centreShell, so centring uses the final 900x640 bounds.
		instance.setSize(900, 640);
		frameUtil.centerShell(instance);
		instance.open();
		OS.SetWindowPos(instance.handle,OS.HWND_NOTOPMOST,instance.getLocation().x,instance.getLocation().y,instance.getBounds().width,instance.getBounds().height,0);
	}

}
