/*
 * Puts one HTML record into a history panel: while the first load is flagged it is kept as
 * pending, otherwise the page history is cleared by script and the escaped record is appended.
 */
package cn.jalsavel.cs.contents.history.content;

import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;

import org.eclipse.swt.widgets.Composite;

public class RealtionOrderHtmlTable extends CommonRecordPanel{

	public RealtionOrderHtmlTable(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public String getTemplate() {
		return HtmlUtil.loadHtmlForHistoryVisitorInfo(false);
	}

	@Override
	public boolean appendHtml3(String firstValue) {
		
		boolean result = false;

		if (firstLoad) {
			// Returns false here, and a later call overwrites any earlier pending value.
			this.pendingHtml = firstValue;
		} else {
			result = executeScript("appendHtml(\"" + KSUtil.escapeJavaString(firstValue) + "\")");
		}
		
		return result;
	}
	
	@Override
	public boolean appendRecord(String firstValue){
		// During first load, clearing is skipped; after it, a failed clear also skips the append.
		if(firstLoad || this.clearHistory()){
	       return appendHtml3(firstValue);
		}
		return false;
	}

	@Override
	public boolean clearHistory() {
		return executeScript("clearMessageHistory()");
	}
	
}
