/*
 * Hosts a browser whose page, built in buildHtmlPage, holds a messageHistory div and scripts that
 * append to it or clear it. HTML offered before the page's first load completes is buffered in
 * pendingHtml. The completion listener clears that buffer and replays it through appendHtml2,
 * which then runs the script at once because firstLoad is false by then. Keyword highlighting and
 * clearing call page scripts directly.
 */
package cn.jalsavel.cs.contents.history.content;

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

public class KSRecord extends BaseCtrl{

	
	private Composite parent;
	private Composite container;
	private Browser browser;

	/**
	 * firstLoad stays true until the first completed event. Until then, pendingHtml collects the
	 * raw fragments in the order they arrive.
	 */
	private boolean firstLoad = true;
	private String pendingHtml;

	public KSRecord(Composite parent) {
		this.parent = parent;
		initBrowser();
	}

	private void initBrowser(){
		
	    container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());
		
		browser = new Browser(container, SWT.NONE);
		browser.setText(buildHtmlPage());

		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				firstLoad = false;
				if (pendingHtml != null) {
					// The buffer is copied and cleared before the replay, so the replayed call is
					// not added to it again and a later completed event does not repeat it.
					String html = pendingHtml;
					pendingHtml = null;
					appendHtml2(html);
				}
			}
		});
		
	}
	
	public boolean appendHtml2(String firstValue) {
		if (firstValue == null) {
			return false;
		}
		
		boolean result = false;
		String rawValue = firstValue;
		// Double quotes become single quotes, backslashes are doubled, and CR or LF become spaces,
		// so the text fits on one line inside a double-quoted script literal. For example, a"b\c
		// becomes a'b\\c.
		firstValue = firstValue.replaceAll("\"", "'").replaceAll("\\\\", "\\\\\\\\").replaceAll("\r", " ").replaceAll("\n", " ");
		PrintInfoUtil.print("---isFirst: " + firstLoad);
		if (firstLoad) {
			// The raw text is buffered rather than the escaped text, because escaping happens
			// again when the buffer is replayed through this method. The method returns false
			// while buffering.
			this.pendingHtml = (this.pendingHtml == null ? "" : this.pendingHtml) + rawValue;
		} else {
			result = browser.execute("appendHtml(\"" + firstValue + "\")");
		}
		return result;
	}

	public boolean highlightKeyword(String keyword){
		// Uses the same escaping as appendHtml2 before the keyword is placed in the script
		// literal.
		keyword = keyword.replaceAll("\"", "'").replaceAll("\\\\", "\\\\\\\\").replaceAll("\r", " ").replaceAll("\n", " ");
		return browser.execute("KS.hightKeyword(\""+keyword+"\")");
	}

	public boolean clearMessages(){
		return browser.execute("clearMessageHistory()");
	}
	
	public void disposeAll() {
		if(browser!=null && !browser.isDisposed()){
		  browser.dispose();
		}
		Control[] childrens = parent.getChildren();
		for (Control control : childrens) {
			control.dispose();
		}
	}
	
	public void setContainerLayoutData(Object layoutData){
		container.setLayoutData(layoutData);
	}

	private String buildHtmlPage() {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<head>");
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
		// appendHtml adds to innerHTML, so each call reparses the whole accumulated history.
		sb.append("function appendHtml(value){ ");
		sb.append("\tmh.innerHTML+=value;");
		sb.append("}");
		sb.append(HtmlUtil.loadVisitorHistoryRobotFunction());
		sb.append("</script>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
}
