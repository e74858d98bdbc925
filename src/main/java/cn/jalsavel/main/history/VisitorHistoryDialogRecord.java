/*
 * Record panel that shows a visitor's chat history, using a remote page when one is available and
 * a locally built page otherwise. getPageHtml returns an empty string at once and schedules a
 * background job that requests the remote page. If the request succeeds, the browser navigates to
 * that page on the UI thread; when the load completes, any fragment held in pendingValue is
 * appended and the font style is applied. If the request fails, buildPageHtml supplies a local
 * page that defines the same appendHtml and clearMessageHistory functions.
 */
package cn.jalsavel.main.history;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.HttpRequestor;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.resource.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class VisitorHistoryDialogRecord  extends CommonRecordPanel {

	/**
	 * Stays true until the remote page's first completed load, or until the fallback path runs;
	 * after that, completed events skip the replay of pending content.
	 */
	private boolean loadPending=true;//判断聊天记录页面是否在排队加载

	/**
	 *      实例化 VisitorHistoryDialogRecord : 构造器参数跟组件保持一致！
	 */
	public VisitorHistoryDialogRecord(Composite parent, int style) {
		super(parent, style);
	}

	public VisitorHistoryDialogRecord(Composite parent, int style, boolean type) {
		super(parent, style,type,false);
	}

	/**
	 *      加载html数据
	 */
	@Override
	public boolean loadHtml(String html) {
		boolean result = false;
		// While firstLoad is set, the fragment is stored in pendingValue; the font style is
		// applied in both cases.
		if (firstLoad) {
			pendingValue = html;
		} else {
			result = executeScript("appendHtml(\"" + KSUtil.string2Html(html) + "\")");
		}
		applyFontStyle(getBrowser());
		return result;
	}

	@Override
	public boolean clearContent() {
		return executeScript("if(typeof clearMessageHistory=='function')clearMessageHistory()");
	}

	@Override
	public String getPageHtml() {
		Job job = new Job("initBrowserHtml") {
			protected IStatus run(IProgressMonitor monitor) {
				Object response = null;
				try {
					// Runs off the UI thread, so the browser is touched only inside the Display
					// runnables below.
					response = HttpRequestor.newInstance().doGet(KS.KSVISITORHISTORYRECORD);
				} catch (Exception e) {
					PrintInfoUtil.print(" static.livechat.example 静态文件错误 ", e);
				}

				if (response != null) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							final Browser browser = getBrowser();
							// The panel may have been disposed while the request was in flight.
							if (browser == null || browser.isDisposed())
								return;
							browser.setText("");
							browser.setUrl(KS.KSVISITORHISTORYRECORD);
							browser.addProgressListener(new ProgressAdapter() {
								public void completed(ProgressEvent event) {
									try {
										// The listener stays attached, so later navigations also
										// reach it; loadPending limits the replay to the first
										// one.
										if (loadPending) {
											if (pendingValue != null) {
												loadHtml(pendingValue);
												pendingValue = null;
											}
											Browser b = (Browser) event.widget;
											applyFontStyle(b);
										}
									} catch (Exception e) {
										PrintInfoUtil.print("远程html 设置错误", e);
										// A failure while replaying replaces the page with the
										// locally built one.
										String pageHtml = buildPageHtml();
										browser.setText(pageHtml, true);
									} finally {
										loadPending = false;
									}
								}
							});
						}
					});
				} else {
					// loadPending is cleared at once, since this path has no completed-load
					// replay.
					loadPending = false;
					final String pageHtml = buildPageHtml();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							getBrowser().setText(pageHtml, true);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		// The empty return means the page is supplied asynchronously by the job rather than
		// through the returned text.
		return "";
	}

	/**
	 *      构建页面html文件
	 */
	public String buildPageHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<BASE target=_blank >");
		sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		sb.append(HtmlUtil.loadVisitorHistoryStyle(LocalSourceCtrl.getInstance().getMemoryService().getChatWinFontColor()));
		sb.append("</head>");
		sb.append("<body id='ksHistoryBody'  >");
		sb.append("\n");
		sb.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; width:100%; height:100%; overflow-x:hidden;'></div>");
		sb.append("<script language='javascript'>");
		sb.append("\n");
		sb.append("ksBody=document.getElementById('ksHistoryBody'); ");
		sb.append("\n");
		sb.append("mh=document.getElementById('messageHistory'); ");
		sb.append("\n");
		sb.append("function clearMessageHistory(){mh.innerHTML='';document.title='stop_id='}");
		sb.append("\n");
		sb.append("function appendHtml(value){ ");
		// Each append adds to the existing history and scrolls back to the top.
		sb.append("	mh.innerHTML+=value;");
		sb.append("	document.body.scrollTop=0;");
		sb.append("}");
		sb.append("function alerphone(){ alert(\"" + Messages.phone_look + "\"); }");
		sb.append("function innerLink(value){");
		// Scrolls to the first element with the given name and does nothing if none exists.
		sb.append("	if(document.getElementsByName(value)[0])document.body.scrollTop=document.getElementsByName(value)[0].offsetTop;");
		sb.append("}");
		HtmlUtil.appendContextMenuJs(sb);
		sb.append(HtmlUtil.createVoiceJS());// 语音片段!
		sb.append(HtmlUtil.loadVisitorHistoryRobotFunction());//机器人功能！
		sb.append("</script>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}

	@Override
	public boolean loadUrl(String url) {
		// The url argument is appended as an HTML fragment, and only after the history was
		// cleared.
		if (clearContent()) {
			return loadHtml(url);
		}
		return false;
	}
}
