/*
 * Status bar for the main window: a hidden protection animation and label on the left, a spacer,
 * and on the right optional diagnostic links followed by the version text. The links and the Java
 * version suffix appear only when KS.isconoleShow is true. setTipsEnabled shows or hides the
 * protection indicators and lays the bar out again. One shared mouse listener routes clicks on
 * either link. getIEVersion reads the browser's major version from the Windows registry on its
 * own, apart from the layout.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.dialogList.RobotHostingCtrl;
import cn.jalsavel.cs.ui.KSBrowserTest;
import cn.jalsavel.cs.ui.KSImgProgressBar;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.JdkVersion;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.DirSkinRName;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public class DirsirStatusBar  extends KSPanel  {

	private MainCtrl mainCtrl;
	private CLabel browserTestLink;//测试浏览器
	private CLabel consoleLink; //控制台
	/**
	 * Together with protectionLabel, starts hidden and is shown only through setTipsEnabled.
	 */
	private KSImgProgressBar progressBar;
	private Label protectionLabel;
	private int barState = 1;

	public DirsirStatusBar(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void onRefresh() {
		this.mainCtrl = MainCtrl.getInstance();
		DirSkinRName skinRName = DirSkinRName.getInstance();
		Color color = swtResources.getColor(skinRName.system_statusFback);
		// 整体布局
		GridLayout layout = frameUtil.createLayout(10);
		layout.marginTop = 4;
		layout.marginRight = 15;
		layout.marginLeft = 5;
		this.setLayout(layout);

		Font font9 = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE);
		progressBar = new KSImgProgressBar(this, SWT.NONE);
		String loadingPicPath = R.anti_harass;
		// The animation starts while the bar is still hidden, so setTipsEnabled only has to change
		// visibility.
		progressBar.startAnimation(loadingPicPath, 200L, 11);
		// Adjusts the layout data already attached to the bar rather than replacing it; the cast
		// relies on it being a GridData.
		GridData gd = (GridData)progressBar.getLayoutData();
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = GridData.CENTER;
		progressBar.setVisible(false);
		
		protectionLabel = projectGuiUtil.createLabel(this, SWT.NONE, Messages.anti_protection);
		GridData gridData = new GridData(); 
		gridData.horizontalIndent = 3;
		protectionLabel.setLayoutData(gridData);
		protectionLabel.setForeground(color);
		protectionLabel.setFont(font9);
		protectionLabel.setVisible(false);
		// Empty label that grabs spare width, pushing the links and version text to the right
		// edge.
		projectGuiUtil.createLabel(this).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 测试浏览器链接
		if(KS.isconoleShow) {
			browserTestLink = projectGuiUtil.createCLabelLink(this,SWT.NONE, "测试浏览器", null);
			browserTestLink.setForeground(color);
			GridData gData = new GridData();
			browserTestLink.setLayoutData(gData);
			browserTestLink.setFont(font9);
		}
		//控制台链接
		if(KS.isconoleShow) {
			StringBuffer text = new StringBuffer();
			text.append("控制台");
			consoleLink = projectGuiUtil.createCLabelLink(this,SWT.NONE, text.toString(), null);
			consoleLink.setForeground(color);
			GridData gData = new GridData();
			consoleLink.setLayoutData(gData);
			consoleLink.setFont(font9);
		}
		

		
		// 版本号
		Label versionLabel = projectGuiUtil.createLabel(this, SWT.NONE, Messages.base_version);
		versionLabel.setLayoutData(new GridData());
		versionLabel.setForeground(color);
		versionLabel.setFont(font9);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("7.09.46");
		// For example, if getMajorJavaVersion returned 8, the label reads "7.09.46 [8]".
		if(KS.isconoleShow) {
			buffer.append(" [").append(JdkVersion.getMajorJavaVersion()).append("]");
		}
		
		Label version = projectGuiUtil.createLabel(this, SWT.NONE, buffer.toString());
		GridData data = new GridData();
		data.horizontalIndent = 5;
		version.setLayoutData(data);
		version.setForeground(color);
		// Called last because it attaches listeners only to links that were actually created
		// above.
		addLinkListeners();
	}

	private void addLinkListeners()
	{
		// One listener serves both links and tells them apart by the clicked widget; each click on
		// the browser test link opens a new 1000x700 test window.
		MouseClickListener adapter = new MouseClickListener()
		{
			@Override
			public void mouseClick(MouseEvent e)
			{
				Widget widget = e.widget;
				if(widget.equals(consoleLink))
				{
					RobotHostingCtrl.getInstance().loadRobotChatGptConfig();
				}
				else if(widget.equals(browserTestLink))
				{
					KSBrowserTest test = new KSBrowserTest(getShell(),SWT.CLOSE | SWT.TITLE|SWT.MIN|SWT.MAX|SWT.RESIZE);
					test.setSize(1000, 700);
					test.open();
				}

			}
		};
		if(consoleLink != null){
			consoleLink.addMouseListener(adapter);
		}
		if(browserTestLink != null)browserTestLink.addMouseListener(adapter);
	
	}
	
	//从注册表读取IE主版本号
	public String getIEVersion(){
		// Returns the text before the first dot of the stored version; for example, "11.0.9600"
		// gives "11". Failing to open or read the key, a value with no dot, or any exception gives
		// "0".
		try{
	        TCHAR  path = new  TCHAR(0,"Software\\Microsoft\\Internet Explorer",true);
	        int[] phkResult = new int[1];
	        int result = OS.RegOpenKeyEx (OS.HKEY_LOCAL_MACHINE, path, 0, OS.KEY_READ, phkResult);
	        if(result != 0)
	            return "0";
	        int[] lpcbData = new int[1];
	        TCHAR lpValueName = new  TCHAR(0,"Version",true);
	        // The first query passes no buffer, so the registry only reports the value's size in
	        // bytes into lpcbData.
	        result = OS.RegQueryValueEx(phkResult[0], lpValueName, 0, null, (TCHAR)null, lpcbData);
	        if(result !=0) {
	        	OS.RegCloseKey(phkResult[0]);
				return "0";
	        }
	        // Dividing the byte count by TCHAR.sizeof gives the buffer length in characters.
	        TCHAR lpData = new TCHAR(0,lpcbData[0] / TCHAR.sizeof);
	        result = OS.RegQueryValueEx(phkResult[0], lpValueName, 0, null, lpData, lpcbData);
	        // The key is closed before the second result is checked, so the handle is released on
	        // both success and failure.
	        OS.RegCloseKey(phkResult[0]);
	        if(result != 0)
				return "0";
	        // strlen stops at the terminating NUL, dropping any padding in the buffer.
	        String ieVersion = lpData.toString(0, lpData.strlen());
	        int dotIndex = ieVersion.indexOf(".");
			if(dotIndex == -1)
			{
				return "0";
			}
			else{
				return ieVersion.substring(0, dotIndex);
			}
		}catch(Exception e){
			PrintInfoUtil.print("IEVersion",e);
			return "0";
		}
    }
	
	@Override 
	public void setTipsEnabled(boolean isEnabled) {
		if(progressBar!=null)
		progressBar.setVisible(isEnabled);
		if(protectionLabel!=null){
			protectionLabel.setVisible(isEnabled);
		}
		// Recomputes child positions after the visibility change.
		layout();
	}
	private void checkServiceAbility()
	{
		try{
			KsMessage msg = (KsMessage)Httptools.requestCoreJson("cfs_statistics_seserviceAbility", null, null);
			if (msg.getCode() == 8) {
				String abilityNo = KSUtil.getString(msg.getBean());
				if (KSUtil.isNotEmpty(abilityNo)) {
				}
			}
			else
			{
				throw new ServerException(msg.getCode());
			}
		
		}
		catch(Exception e)
		{
		}
	
	}
}
