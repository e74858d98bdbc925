/*
 * Shows the controlled side of a remote session in an embedded Chromium browser and signs it in
 * automatically. The constructor titles the window and asks RemoteClientCtrl to install its
 * service. createBody loads the local page and registers the handlers. When a page finishes
 * loading, the load handler fills the page's openid and openkey fields and calls login(). Two
 * seconds later it sends the page's address and session name back to Java through window.java. The
 * message router handler receives that request, logs it and replies with success.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.controller.RemoteClientCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.frame.widgets.jcef.MenuHandler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RemoteControlled extends KSFrame2015 {

	private  KSTCefBrowser browser;
	
	public RemoteControlled(Shell parentShell, int style) {
		super(parentShell, style);
		//初始化基础信息
		initWindow("被控端");
		// Runs once per window, at construction, before any page is loaded.
		RemoteClientCtrl.getInstance().installService();
	}

	public void createBody(Composite shell) {
		//头部
		GridData bodyCanvasGd = new GridData(GridData.FILL_HORIZONTAL);
		bodyCanvasGd.heightHint = 30;
		bodyCanvas.setLayoutData(bodyCanvasGd);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		browser = new KSTCefBrowser(shell, SWT.EMBEDDED);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The page is read from the application's install folder, so it only loads if
		// remoteclient/slsdkwebclient.html is shipped next to the application.
		String url = FileUtil.getAppPath()+"/"+"remoteclient/slsdkwebclient.html";
		
		//初始化浏览器
		browser.initBrowser(url,false);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//禁用右键菜单
		browser.addContextMenuHandler(new MenuHandler(browser.getFrame()));
		
		// Handlers are added after initBrowser, so the first load-state change of the page is
		// already observed.
		addBrowserHandlers();
	}
	
	
	private void addBrowserHandlers(){
		
		browser.addLoadHandler(new CefLoadHandlerAdapter() {
			@Override
			public void onLoadingStateChange(final CefBrowser browser,final boolean isLoading,boolean canGoBack, boolean canGoForward) {
				
					try {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if(!isLoading){
									String openid = "YOUR_OPEN_ID";
									String openKey = "YOUR_OPEN_KEY";
									//自设户号
									browser.executeJavaScript("document.getElementById(\"openid\").value='" + openid + "';", "", 0);
									//私钥
						            browser.executeJavaScript("document.getElementById(\"openkey\").value='" + openKey + "';", "", 0);
						            //点击登录
						            browser.executeJavaScript("login();", "", 0);
								}
								
								// The two-second delay gives login() time to fill the address and
								// sessionname fields before they are read. The timer is scheduled
								// on every state change, but its body runs only when isLoading was
								// false.
								Display.getDefault().timerExec(2000, new Runnable() {
									public void run() {
										if(!isLoading){
											StringBuffer stb = new StringBuffer();
											stb.append("\twindow.java({ ");
											// The request string is "<address>_<sessionname>". For
											// example, an address of "hostA" and a session of
											// "room1" send "hostA_room1", which is what onQuery
											// logs as request.
											stb.append("\t\trequest: document.getElementById(\"address\").value+'_'+document.getElementById(\"sessionname\").value,");
											stb.append("\t\tpersistent:false,");
											stb.append("\t\tonSuccess: function(response) {");
											stb.append("\t\t},");
											stb.append("onFailure: function(error_code, error_message) {}");
											stb.append("});");
											browser.executeJavaScript(stb.toString(), "", 0);
									 	}
									}
								});
							}
						});
					} catch (Exception e) {
						// An exception thrown while posting the work is logged with this label
						// instead of leaving the CEF callback.
						PrintInfoUtil.print("取机聊天窗口的 id", e);
					}
					

				}
			});

			browser.addMessageRouterHandler(new CefMessageRouterHandlerAdapter() {

				public boolean onQuery(CefBrowser browser, CefFrame frame, long query_id,String request, boolean persistent, CefQueryCallback cbk) {
					
					System.out.println(" 地址会话: "+ request + " \nquery_id:"+query_id +" \npersistent:"+ persistent);
					
					if(KSUtil.isNotEmpty(request)){
						
					}
					
					// This reply reaches the page's onSuccess function. That function is empty, so
					// the page takes no visible action on it.
					cbk.success("Java后台处理了数据");
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
						}
					});
					//默认返回ture；
					return true;
				}
			});

	}

}
