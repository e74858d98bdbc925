/*
 * Record panel whose page is the history visitor info HTML with history mode off; it appends HTML
 * fragments through the page's appendHtml function.
 */
package cn.jalsavel.main.history;

import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class RealtionOrderHtmlTable extends CommonRecordPanel {

	/**
	 * 实例化 RealtionOrderHtmlTable : 构造器参数跟组件保持一致！
	 */
	public RealtionOrderHtmlTable(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public String getPageHtml() {
		return HtmlUtil.loadHtmlForHistoryVisitorInfo(false);
	}

	/**
	 * 加载 数据到页面！
	 */
	@Override
	public boolean loadHtml(final String html) {
		boolean result = false;
		// While firstLoad is set, the fragment is only stored in pendingValue and false is
		// returned.
		if (firstLoad) {
			pendingValue = html;
		} else {
			result = executeScript("appendHtml('" + KSUtil.string2Html(html) + "')");
			if(!result){
				// If appending fails, the page text is reset. 200 ms later the page is cleared and
				// the fragment is appended again, but the call still returns false.
				browser.setText(HtmlUtil.loadHtmlForHistoryVisitorInfo(false));//重置页面内容
				Display.getDefault().timerExec(200, new Runnable() {
					@Override
					public void run() {
						try {
							clearContent();
							evaluateScript("appendHtml('" + KSUtil.string2Html(html) + "')");
						} catch (Exception e) {
							PrintInfoUtil.print("预约", e);
						}
					}
				});
			}
		}
		return result;
	}

	@Override
	public boolean loadUrl(String url) {
		if (clearContent()) {
			return loadHtml(url);
		}
		return false;
	}

	@Override
	public boolean clearContent() {
		return executeScript("if(typeof clearMessageHistory=='function')clearMessageHistory()");
	}

}
