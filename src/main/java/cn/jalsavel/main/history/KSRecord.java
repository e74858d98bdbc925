/*
 * Shows a message history in an embedded SWT browser whose page is built in memory with a message
 * container and JavaScript helpers. HTML fragments go through appendHtml3, which escapes them for
 * a JavaScript string literal and either runs the page's appendHtml function or, before the first
 * load completes, queues them in pendingValue. The progress listener flushes that queue once
 * loading completes.
 */
package cn.jalsavel.main.history;

import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class KSRecord extends BaseCtrl {

	private Composite parent;
	private Composite wrapper;
	private Browser browser;

	/**
	 * Stays true until the browser reports its first completed load; until then, script calls
	 * would hit a page that is not ready.
	 */
	private boolean firstLoad=true;
	
	private String pendingValue;

	public KSRecord(Composite parent) {
		this.parent = parent;
		initBrowser();
	}

	private void initBrowser() {

		wrapper = new Composite(parent, SWT.NONE);

		wrapper.setLayout(new FillLayout());

		browser = new Browser(wrapper, SWT.NONE);
		String pageHtml = buildPageHtml();
		browser.setText(pageHtml);
		
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				// The queued value was already escaped by appendHtml3, so it is embedded without
				// further escaping.
				firstLoad = false;
				if(pendingValue!=null){
					browser.execute("appendHtml(\"" + pendingValue + "\")");
					pendingValue = null;
				}
			}
		});
		
		
	}

	/**
	 * 
	 * 将html代码添加到页面上
	 */
	public boolean appendHtml3(String html) {
		if (html == null)
			return false;
		boolean result = false;
		// Makes the text fit inside a double-quoted script literal: a"b\c becomes a'b\\c, and line
		// breaks become spaces.
		html = html.replaceAll("\"", "'").replaceAll("\\\\", "\\\\\\\\").replaceAll("\r", " ").replaceAll("\n", " ");
		PrintInfoUtil.print("---isFirst: " + firstLoad);
		if (firstLoad) {
			// Queued fragments are concatenated in order; the method then returns false because
			// nothing ran yet.
			pendingValue = pendingValue == null ? html : pendingValue + html;
		} else {
			result = browser.execute("appendHtml(\"" + html + "\")");
		}
		return result;
	}
	
	/**
	 *  根据关键字高亮显示
	 */
	public boolean highlightKeyword(String keyword){
		keyword = keyword.replaceAll("\"", "'").replaceAll("\\\\", "\\\\\\\\").replaceAll("\r", " ").replaceAll("\n", " ");
		return browser.execute("KS.hightKeyword(\"" + keyword + "\")");
	}


	public boolean clearMessages() {
		pendingValue = null;
		// The typeof guard keeps the call harmless if the page script is not defined; clearing
		// pendingValue also drops queued fragments.
		return browser.execute("if(typeof clearMessageHistory=='function')clearMessageHistory()");
	}

	public void dispose() {
		if (browser != null && !browser.isDisposed())
			browser.dispose();
		// Disposes every child of parent, including wrapper, not only this browser.
		Control[] cs = parent.getChildren();
		for (Control c : cs)
			c.dispose();
	}

	public void setWrapperLayoutData(Object layoutData) {
		wrapper.setLayoutData(layoutData);
	}

	/**
	 * 构建浏览器页面
	 */
	private String buildPageHtml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<head>");
		// Makes links in appended messages open in a new window.
		sb.append("<BASE target=_blank >");
		sb.append(HtmlUtil.loadVisitorHistoryStyle(memoryService.getChatWinFontColor()));
		sb.append("</head>");
		sb.append("<body id='ksHistoryBody'>");
		sb.append("\n");
		sb.append("<div id='messageHistory' contentEditable=false style='padding:5px;word-break:break-all; width:100%; height:100%; overflow-x:hidden;'></div>");
		sb.append("<script language='javascript'>");
		sb.append("\n");
		sb.append("ksBody=document.getElementById('ksHistoryBody'); ");
		sb.append("\n");
		sb.append("mh=document.getElementById('messageHistory'); ");
		sb.append("\n");
		sb.append("function clearMessageHistory(){mh.innerHTML='';}");
		sb.append("\n");
		sb.append("function appendHtml(value){ ");
		sb.append("	mh.innerHTML+=value;");
		sb.append("}");
		sb.append(HtmlUtil.loadVisitorHistoryRobotFunction());
		sb.append("</script>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}

}
