/*
 * Opens a consultation page whose URL carries the user's company id and login name, then copies
 * two page values, KS.visitorSign and KS.__ri, into JobCtrl as the search keyword and category.
 * createBody uses an embedded Chromium browser when ErrorUtil.isGoogleChrome() holds and an SWT
 * Browser otherwise. addLoadListeners installs the matching read-back path: a JavaScript query
 * answered by a message router, or direct evaluation. show keeps one window in a static field and
 * reuses it while it is open.
 */
package cn.jalsavel.cs.maintool.job;

import cn.jalsavel.cs.controller.job.JobCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.frame.widgets.jcef.MenuHandler;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.net.URLEncoder;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class JobAdvisory extends KSFrame2015 {

	/**
	 * Set only on the Chromium path; addLoadListeners tests it for null to choose which listeners
	 * to install.
	 */
	private KSTCefBrowser cefBrowser;
	private Browser browser;

	public JobAdvisory(Shell parent, int style) {
		super(parent, style);
	}

	@Override
	public void createBody(final Composite composite) {

		// The title canvas is fixed at 30 pixels high, and the browser below fills the rest of the
		// composite.
		GridData gridData_bodyCanvas = new GridData(GridData.FILL_HORIZONTAL);
		gridData_bodyCanvas.heightHint = 30;
		bodyCanvas.setLayoutData(gridData_bodyCanvas);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		try {
			BaseCustInfoForm baseCustInfoForm = JobCtrl.getInstance().myInfo();
			// The login name is URL-encoded as UTF-8, so for company id 7 and login name "a b" the
			// URL ends with &sText=7_a+b.
			String url = JobCtrl.getInstance().getAdvisoryUrl() + "&sText=" + baseCustInfoForm.getBaseCompId() + "_"
					+ URLEncoder.encode(baseCustInfoForm.getBaseLoginName(), "UTF-8");
			if (ErrorUtil.isGoogleChrome()) {
				cefBrowser = new KSTCefBrowser(composite, SWT.EMBEDDED);
				cefBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
				cefBrowser.showContent(url);
				cefBrowser.addContextMenuHandler(new MenuHandler(cefBrowser.getFrame()));
			} else {
				// Browser
				browser = new Browser(composite, SWT.NONE);
				browser.setLayoutData(new GridData(GridData.FILL_BOTH));
				browser.setUrl(url);
			}
		} catch (Exception ex) {}

		// Must run after the try block, because addLoadListeners registers on whichever browser
		// field it set.
		initData();
		addLoadListeners();
	}

	/**
	 * 设置事件监听器
	 */
	private void addLoadListeners() {
		// 页面加载事件监听
		if (cefBrowser != null) {
			cefBrowser.addLoadHandler(new CefLoadHandlerAdapter() {
				@Override
				public void onLoadingStateChange(final CefBrowser browser, final boolean isLoading, boolean canGoBack, boolean canGoForward) {
					try {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// timerExec must be called on the SWT UI thread, hence the
								// asyncExec. The 2000 ms delay gives page script time to set the
								// KS values.
								Display.getDefault().timerExec(2000, new Runnable() {
									@Override
									public void run() {
										// Only the state change that ends loading sends the query.
										if (!isLoading) {
											StringBuffer buffer = new StringBuffer();
											// window.java sends the one-shot request
											// visitorSign_ri, for example abc_12, to onQuery
											// below.
											buffer.append("\twindow.java({ ");
											buffer.append("\t\trequest: KS.visitorSign+'_'+KS.__ri,");
											buffer.append("\t\tpersistent:false,");
											buffer.append("\t\tonSuccess: function(response) {");
											buffer.append("\t\t},");
											buffer.append("onFailure: function(error_code, error_message) {}");
											buffer.append("});");
											browser.executeJavaScript(buffer.toString(), "", 0);
										}
									}
								});

							}
						});
					} catch (Exception ex) {
						PrintInfoUtil.print("取机聊天窗口的 id", ex);
					}
				}
			});

			// 在本方法拦截JS路由的javascript消息
			cefBrowser.addMessageRouterHandler(new CefMessageRouterHandlerAdapter() {
				@Override
				public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request, boolean persistent, CefQueryCallback callback) {
					System.out.println("request:" + request + "\nquery_id:" + queryId + "\npersistent:" + persistent);

					// Request abc_12 gives keyword abc and category 12, while abc alone puts abc
					// in both. An empty request changes nothing but is still answered.
					if (KSUtil.isNotEmpty(request)) {
						String[] values = request.split("_");
						JobCtrl.getInstance().setSearchKeyword(values[0]);
						JobCtrl.getInstance().setSearchCategory(KSUtil.getString(values.length > 1 ? values[1] : values[0]));
					}
					// Returning true marks the query handled, and success makes the page's
					// onSuccess run.
					callback.success("Java后台处理了数据");
					return true;
				}
			});
		} else {
			// SWT Browser path: the same two values are read with evaluate 2000 ms after each
			// completed load, and __ri is converted through Long first.
			browser.addProgressListener(new ProgressAdapter() {
				@Override
				public void completed(ProgressEvent event) {
					try {
						JobAdvisory.this.getDisplay().timerExec(2000, new Runnable() {
							public void run() {
								String visitorSign = KSUtil.getString(browser.evaluate("return KS.visitorSign;"));
								JobCtrl.getInstance().setSearchKeyword(visitorSign);
								Long groupID = NumberUtils.object2Long(browser.evaluate("return KS.__ri;"));
								JobCtrl.getInstance().setSearchCategory(KSUtil.getString(groupID));
							}
						});
					} catch (Exception ex) {
						PrintInfoUtil.print("取机聊天窗口的 id", ex);
					}
				}
			});
		}
	}

	private static JobAdvisory instance;
	public static void show(Shell parentShell) {
		if (instance != null && !instance.isClosed()) {
			instance.toggleMinimized();
		} else {
			instance = new JobAdvisory(parentShell, SWT.NONE);
			instance.initWindow("咨询");
		}
		//通过系统API，始终置顶（HWND_TOPMOST）
		OS.SetWindowPos(instance.handle, -1, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, SWT.NONE);

		instance.setMinimized(false);
		instance.setSize(800, 600);
		frameUtil.centerShell(instance);
		// Opening between the topmost and non-topmost calls brings the window to the front once
		// without pinning it there. Size and centring are reapplied even for a reused window.
		instance.open();

		//通过系统API，取消置顶（HWND_NOTOPMOST）
		OS.SetWindowPos(instance.handle, -2, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, SWT.NONE);
	}
}
