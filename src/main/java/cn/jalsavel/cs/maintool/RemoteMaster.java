/*
 * Shows the master (controlling) side in an embedded Chromium browser that loads the local
 * launcher page remoteclient/slsdkweblauncher.html from the application folder. The constructor
 * titles the window and registers a URL protocol through RemoteClientCtrl. createBody builds a
 * 30-pixel header, fills the rest of the window with the browser and attaches the context-menu
 * handler.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.controller.RemoteClientCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.frame.widgets.jcef.MenuHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class RemoteMaster extends KSFrame2015 {

	private  KSTCefBrowser browser;
	
	public RemoteMaster(Shell parentShell, int style) {
		super(parentShell, style);
		//初始化基础信息
		initWindow("主控端");
		// Registration happens once per window, before createBody builds the browser.
		RemoteClientCtrl.getInstance().registerUrlProtocol();
	}

	public void createBody(Composite shell) {
		//头部
		GridData bodyCanvasGd = new GridData(GridData.FILL_HORIZONTAL);
		bodyCanvasGd.heightHint = 30;
		bodyCanvas.setLayoutData(bodyCanvasGd);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		browser = new KSTCefBrowser(shell, SWT.EMBEDDED);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		String url = FileUtil.getAppPath()+"/"+"remoteclient/slsdkweblauncher.html";
		
		//初始化浏览器
		browser.initBrowser(url,false);
		
		//禁用右键菜单
		browser.addContextMenuHandler(new MenuHandler(browser.getFrame()));
		
	}
}
