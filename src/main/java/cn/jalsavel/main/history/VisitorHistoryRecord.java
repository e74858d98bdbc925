/*
 * Shows a visitor's chat history in an SWT Browser and fills it through JavaScript calls into the
 * page. getPageHtml starts a background Job that fetches the remote history page. If the fetch
 * returns something, the UI thread points the browser at that address. The first completed load
 * then replays any HTML that loadHtml queued in pendingValue. If the fetch fails, the browser gets
 * the local page from buildHtml. Until firstLoad is cleared, loadHtml only queues content. After
 * that it appends content through the page's appendHtml function.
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

public class VisitorHistoryRecord extends CommonRecordPanel {

	/**
	 * Set to false in the finally block of the first completed-load callback, or right away when
	 * the remote fetch fails. Later progress events then no longer replay pendingValue or reapply
	 * the font style.
	 */
	private boolean browserLoaded = Boolean.TRUE;			// 远程页面首次加载完成前为 true;

	public VisitorHistoryRecord(Composite parent, int style) {
		super(parent, style);
	}
	
	public VisitorHistoryRecord(Composite parent, int style, boolean autoAddMenu) {
		super(parent, style, autoAddMenu, false);
	}
	
	@Override
	public boolean loadHtml(String html) {
		boolean result = false;
		// While firstLoad is set, each call overwrites pendingValue, so only the latest HTML is
		// kept and the method returns false. Nothing is sent to the page.
		if(firstLoad) {
			pendingValue = html;	
		}else {
			// The HTML goes through KSUtil.string2Html before it is embedded in a double-quoted
			// JavaScript string literal.
			result = executeScript("appendHtml(\"" + KSUtil.string2Html(html) + "\")");
		}
		applyFontStyle(getBrowser());
		return result;
	}
	
	@Override
	public boolean clearContent() {
		// The typeof guard keeps the call harmless on a page that does not define
		// clearMessageHistory.
		return executeScript("if(typeof clearMessageHistory=='function')clearMessageHistory()");
	}

	@Override
	public String getPageHtml() {
		// Running the fetch in a Job keeps the HTTP request off the UI thread. Every widget access
		// below is posted back with Display.asyncExec.
		Job initJob = new Job("initBrowserHtml") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Object obj = null;
				try {
					// Any exception is logged and leaves obj null, which sends control to the
					// local-page branch.
					obj = HttpRequestor.newInstance().doGet(KS.KSDIRSIRHISTORYRECORD);
				} catch (Exception exce) {
					PrintInfoUtil.print(" static.example 静态文件错误 ", exce);
				}
				if(obj != null) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							Browser browser = getBrowser();
							// The widget may be disposed between scheduling and running, so the
							// runnable exits early.
							if(browser == null || browser.isDisposed()) {
								return;
							}
							browser.setText("");
							browser.setUrl(KS.KSDIRSIRHISTORYRECORD);
							
							browser.addProgressListener(new ProgressAdapter() {
								@Override
								public void completed(ProgressEvent event) {
									try {
										// Only the first completed event does this work, because
										// the finally block clears browserLoaded.
										if(browserLoaded){
											if(pendingValue != null) {
												loadHtml(pendingValue);
												pendingValue = null;
											}
											Browser browser = (Browser) event.widget;
											applyFontStyle(browser);
										}
									} catch(Exception e) {
										// If replaying or styling throws, the remote page is
										// replaced with the locally built page as a fallback.
										PrintInfoUtil.print("远程html 设置错误", e);
										String html = buildHtml();
										browser.setText(html, true);
									} finally {
										browserLoaded = Boolean.FALSE;
									}
								}
							});
						}
					});
				
				} else {
					// In the failure path no load event replays pendingValue, so queued HTML stays
					// pending here.
					browserLoaded = Boolean.FALSE;
					final String html = buildHtml();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							Browser browser = getBrowser();
							if(browser == null || browser.isDisposed()) {
								return;
							}
							browser.setText(html, true);
							
						}
					});
					
				}
				return Status.OK_STATUS;
			}
		};
		initJob.schedule();
		// Returns at once with an empty string; the real content arrives asynchronously via setUrl
		// or setText.
		return "";
	}
	
	
	
	/**
	 * Builds a self-contained page: the style from the saved font-color form, an empty
	 * messageHistory div and the script functions that Java calls, plus context-menu, voice and
	 * robot scripts from HtmlUtil.
	 */
	public String buildHtml() {
		StringBuilder messageHtml = new StringBuilder();
    	messageHtml.append("<html>");
    	messageHtml.append("<head>");
    	messageHtml.append("<BASE target=_blank >");
    	messageHtml.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
    	messageHtml.append(HtmlUtil.loadVisitorHistoryStyle(LocalSourceCtrl.getInstance().getMemoryService().getFontColorForm()));
    	messageHtml.append("</head>");
	    messageHtml.append("<body id='ksHistoryBody'  >");
	    messageHtml.append("\n");
	    messageHtml.append("<div id='messageHistory' contentEditable=false style='word-break:break-all; width:100%; height:100%; overflow-x:hidden;'></div>");
	    messageHtml.append("<script language='javascript'>");
	    messageHtml.append("\n");
	    //初始化页面结构；
    	messageHtml.append("ksBody=document.getElementById('ksHistoryBody'); ");
    	messageHtml.append("\n");
    	messageHtml.append("mh=document.getElementById('messageHistory'); ");
    	messageHtml.append("\n");
		//清除历史聊天的内容
		messageHtml.append("function clearMessageHistory(){mh.innerHTML=''; document.title='stop_id=';}");
		
		messageHtml.append("\n");
		//播放语音或者手机出现查看页面js 框架
		messageHtml.append("function alerphone(){ alert(\"" + Messages.phone_look + "\"); }");
		//消息追加函数
		messageHtml.append("function appendHtml(value){ ");
		// Appending to innerHTML adds after the existing content, and scrollTop=0 keeps the view
		// at the top.
		messageHtml.append("\tmh.innerHTML+=value;");
		messageHtml.append("\tdocument.body.scrollTop=0;");
		messageHtml.append("}");
		//内部链接的滚动指令
		messageHtml.append("function innerLink(value){");
		// Scrolls to the first element with the given name; does nothing when there is no such
		// element.
		messageHtml.append("\tif(document.getElementsByName(value)[0])document.body.scrollTop=document.getElementsByName(value)[0].offsetTop;");
		messageHtml.append("}");
		//右键菜单的指令
		HtmlUtil.appendContextMenuJs(messageHtml);	
		
		//在线播放的指令
		messageHtml.append(HtmlUtil.createVoiceJS());
		
		//播放机器人语音，头像html
		messageHtml.append(HtmlUtil.loadVisitorHistoryRobotFunction());
		
	    messageHtml.append("</script>");
	    messageHtml.append("</body>");
	    messageHtml.append("</html>");
	    
        return messageHtml.toString();	
	}

	
	@Override
	public boolean loadUrl(String url) {
		// The argument is treated as HTML, not as an address. It is loaded only if the clear
		// script reports success.
		if(clearContent()){
			return loadHtml(url);
		}
		return false;
	}
	

}
