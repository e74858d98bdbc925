/*
 * Record panel that appends HTML fragments to the history visitor info page, escaping each
 * fragment so it fits inside a single-quoted script string.
 */
package cn.jalsavel.main.history;

import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;

import org.eclipse.swt.widgets.Composite;

public class VisitorHistoryInfo extends CommonRecordPanel {

	public VisitorHistoryInfo(Composite parent, int style) {
		super(parent, style);
	}
	
	public VisitorHistoryInfo(Composite parent, int style, boolean firstLoad, boolean historyMode) {
		super(parent, style, firstLoad, historyMode);
	}

	/**
	 * 加载html片段数据到页面！
	 */
	@Override
	public boolean  loadHtml(String html) {
		boolean result = false;
		if (firstLoad) {
			pendingValue = html;
		} else {
			pendingValue = null;
			String value = escapeForScript(html);
			// The script result is only logged, and true is returned whether or not the append
			// worked.
			Object scriptResult = evaluateScript("appendHtml('" + value + "')");
			PrintInfoUtil.print(" 执行脚本出错："+ scriptResult);
			result = true;
		}
		return result;
	}

	@Override
	public String escapeForScript(String aHtml) {
		if(aHtml==null || aHtml.isEmpty())
			return aHtml;
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; it's becomes it\'s.
		aHtml = aHtml.replaceAll("\\\\", "\\\\\\\\");
		aHtml = aHtml.replaceAll("'", "\\\\'");
		aHtml = aHtml.replaceAll("\r", " ").replaceAll("\n", " ");
		return HtmlUtil.trimnull(aHtml);
	}
	@Override
	public boolean clearContent() {
		return executeScript("if(typeof clearMessageHistory=='function')clearMessageHistory()");
	}

	@Override
	public String getPageHtml() {
		return HtmlUtil.loadHtmlForHistoryVisitorInfo(historyMode);
	}
	
	@Override
	public boolean loadUrl(String url) {
		// If clearing fails, the url stays pending; otherwise loadHtml appends it and drops it,
		// unless firstLoad is set.
		pendingValue = url;
		if (clearContent()) {
			return loadHtml(url);
		}
		return false;
	}
}
