/*
 * Shows a browser-based window that lists recommended replies for sensitive words and lets the
 * user pick one for the chat editor. showRecommendWords stores the forms, builds an HTML block for
 * each one, and pushes the blocks into a local page through its clearMessageHistory and appendHtml
 * script functions. Each entry's links report a click by setting the page title to a marker plus
 * the form id. The title listener parses that title and hands the id to sendWordToChat, which
 * looks the id up in the stored list, fills the chat editor, optionally sends the message, and
 * closes the window. The browser is created in createBody, so showRecommendWords relies on that
 * having run first.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcRecommendSensitiveWordsForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class KSReplyWordsShell extends KSFrame2015 {
	
	/**
	 * The list last passed to showRecommendWords. sendWordToChat resolves clicked ids against it
	 * and does nothing while it is null or empty.
	 */
	private List<OcRecommendSensitiveWordsForm> recommendedWords;

	private Browser browser;

	public KSReplyWordsShell(Shell shell, int style) {
		super(shell, style, false);
	}

	@Override
	public void createBody(Composite composite) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;
		bodyCanvas.setLayoutData(gd);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

		Composite body = new Composite(composite, SWT.NONE);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		body.setLayout(frameUtil.createLayout(1));

		browser = new Browser(body, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The page loaded here must define clearMessageHistory and appendHtml, which
		// showRecommendWords and appendHtmlToBrowser call later.
		String url = "file://" + FileUtil.getAppPath() + "/plugins/darewords.html";
		browser.setUrl(url);

		registerTitleListener();
	}

	private void registerTitleListener() {
		//点击选词、回复的回调
		browser.addTitleListener(new TitleListener() {
			public void changed(final TitleEvent event) {
				String title = event.title;
				if (title != null && title.startsWith("WORDCHOOSE")) {
					// Resetting the title lets a later click on the same entry change the title
					// again, so the listener fires again.
					browser.execute("document.title=''");
					// A title such as "WORDCHOOSE§42" splits into ["WORDCHOOSE", "42"], so ss[1]
					// is the form id as text.
					String[] ss = title.split("\u00a7");
					if (ss != null && ss.length > 1) {
						String word = ss[1];
						sendWordToChat(word, false);
					}
				} else if (title != null && title.startsWith("WORDREPLY")) {
					browser.execute("document.title=''");
					String[] ss = title.split("\u00a7");
					if (ss != null && ss.length > 1) {
						String word = ss[1];
						sendWordToChat(word, true);
					}
				}
			}
		});
	}

	/**
	 * Resolves the clicked id to a stored form and puts its reply text into the editor that
	 * matches the active message view. With isreply the message is sent at once; otherwise the
	 * form is kept as the current recommendation so the user can still edit the text.
	 */
	private void sendWordToChat(String word, boolean isreply) {
		try{
			if (this.recommendedWords == null || this.recommendedWords.size() < 1) {
				return;
			}
			MainCtrl mainCtrl = MainCtrl.getInstance();
			MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
			KSVerShell ksVerShell = mainCtrl.getMainShell();

			// When no message class is reported, the call falls back to KSMessage, which selects
			// the regular editor branch below.
			Class clazz = ksVerShell.getMessagesl();
			if (clazz == null) {
				clazz = KSMessage.class;
			}

			// Any result below 1 ends the call without touching the editor.
			long recommendSensitiveWordsId = NumberUtils.object2long(word);
			if (recommendSensitiveWordsId < 1) {
				return;
			}

			OcRecommendSensitiveWordsForm recommendSensitiveWords = null;
			// The loop does not stop at a match, so if two forms share an id, the last one wins.
			for (OcRecommendSensitiveWordsForm form : this.recommendedWords) {
				if (NumberUtils.isEqualsLong(form.getId(), recommendSensitiveWordsId)) {
					recommendSensitiveWords = form;
				}
			}
			if (recommendSensitiveWords == null) {
				return;
			}

			if (KSMessage.class.equals(clazz) || DirSirMessage.class.equals(clazz)) {
				messageCtrl.focusEditorDefault();
				messageCtrl.setEditorContent(recommendSensitiveWords.getRecommendSWReply());

				// Sending clears the current recommendation first. The operation count is then
				// updated using the same id text the page reported.
				if (isreply) {
					//清除当前推荐敏感词信息
					messageCtrl.setRecommendSensitiveWords(null);
					//发送消息
					messageCtrl.sendMessage2();
					/***将刚刚操作的敏感词添加操作次数**/
					messageCtrl.updateSensitiveWordCount(word);
				} else {
					//设置当前推荐敏感词信息
					messageCtrl.setRecommendSensitiveWords(recommendSensitiveWords);
				}
			} else {
				messageCtrl.setMicroEditorContent(recommendSensitiveWords.getRecommendSWReply(), true);

				if (ksVerShell != null) {
					KSMicroMessage microMessage = ksVerShell.getMicroMessage();

					if (isreply && microMessage != null) {
						//清除当前推荐敏感词信息
						messageCtrl.setRecommendSensitiveWords(null);

						//重新设置当前访客
						messageCtrl.sendMessage(microMessage.getVisitorForm());
					} else {
						//设置当前推荐敏感词信息
						messageCtrl.setRecommendSensitiveWords(recommendSensitiveWords);
					}

					//延时设置编辑框焦点
					getDisplay().timerExec(200, new Runnable() {
						@Override
						public void run() {
							// This runs 200 ms later on the display thread, after close() has
							// already run, so focus goes back to the chat editor once this window
							// is gone.
							MainCtrl.getInstance().getMessageCtrl().focusEditorDefault();
						}
					});
				}
			}
			//关闭
			close();
		}catch(Exception e){
			// An exception skips close(), so the window stays open, and the error is only logged.
			PrintInfoUtil.print("\u53d1\u9001\u654f\u611f\u8bcd\u63a8\u8350\u5185\u5bb9", e);
		}
	}

	@Override
	public void initWindow(String title) {
		maxButtonVisible = false;
		minButtonVisible = false;
		
		super.initWindow(title);
	}

	/**
	 * Builds the whole list as one HTML string off the display thread and then replaces the page
	 * content in a single UI step.
	 */
	public void showRecommendWords(List<OcRecommendSensitiveWordsForm> recommendedWords, List<String> sensitiveWords) {
		this.recommendedWords = recommendedWords;

		final StringBuffer html = new StringBuffer();

		//是否去除空格
		boolean trimspace = KSUtil.getBoolean(MainCtrl.getInstance().localMemoryService.readTrimSpace());

		List<String> escapedSensitiveWords = null;
		// Sensitive words are escaped the same way as the shown text, so highlighting compares
		// like with like. For example, "a<b" becomes "a&lt;b" on both sides.
		if (sensitiveWords != null) {
			escapedSensitiveWords = new ArrayList<String>();
			for (String sensitiveWord : sensitiveWords) {
				escapedSensitiveWords.add(escapeHtml(sensitiveWord));
			}
		}

		// Each form produces one block: a title row with the words and the choose and reply links,
		// then a message row showing the reply as plain text.
		for (OcRecommendSensitiveWordsForm recommendSensitiveWords : recommendedWords) {
			html.append(" <div class=\"ksreply_message\">");

			html.append("<div class=\"ksreply_message_title\">");
			
			html.append("<div style=\"float:left;\">");
			html.append("<span style=\"float:left;\">\u654f\u611f\u8bcd\uff1a</span>");
			html.append("<span style=\"float:left;width:300px;white-space:nowrap;text-overflow:ellipsis;-o-text-overflow:ellipsis;overflow: hidden;\">").append(escapeHtml(recommendSensitiveWords.getRecommendSWWords())).append("</span>");
			html.append("<div style=\"clear:both;\"></div>");
			html.append("</div>");
			
			html.append("<div style=\"float:right;\">");
			// The form id is placed in the link handlers so the page can echo it back through the
			// title listener.
			html.append("<a href=\"javascript:void(0)\" onclick=\"wordChoose('").append(recommendSensitiveWords.getId()).append("')\" >\u9009\u62e9</a>");
			html.append("<a href=\"javascript:void(0)\" onclick=\"wordReply('").append(recommendSensitiveWords.getId()).append("')\" >\u56de\u590d</a>");
			html.append("</div>");
			
			html.append("<div style=\"clear:both;\"></div>");
			html.append("</div>");

			String reply = recommendSensitiveWords.getRecommendSWReply();

			html.append("<div class=\"ksreply_message_msg\">");
			html.append("<div style=\"max-height: 28px;overflow: hidden;\" ");
			// The reply is converted from HTML to plain text, and a null result becomes a string
			// before escaping. The escaped text then serves as both the tooltip and the
			// highlighted body.
			String temp = KSUtil.getString(HtmlUtil.Html2Text(reply));
			String escapedTemp = escapeHtml(temp);
			html.append(" title=\"").append(escapedTemp).append("\"").append(" > ");
			//显示文本
			html.append(KSStringUtil.colorTagTialogue(escapedTemp, escapedSensitiveWords, "#FF0000", trimspace, false));
			html.append("</div>"); //显示文本结束
			html.append("</div>");

			html.append("</div>");
		}

		// Browser calls must run on the display thread. The disposed check covers a window that
		// was closed before this task ran.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (browser.isDisposed()) {
					return;
				}
				// Clearing the page first makes each call replace the previous list instead of
				// adding to it.
				browser.execute("clearMessageHistory()");
				appendHtmlToBrowser(browser, html.toString());
			}
		});
	}

	/**
	 * If the first appendHtml call reports that the script did not run, this method retries once
	 * about 100 ms later. A Job posts the retry back to the display thread, and the retry's result
	 * is only logged.
	 */
	protected void appendHtmlToBrowser(final Browser browser, String html) {
		if (browser != null && !browser.isDisposed()) {
			final String escaped = escapeForScript(html);

			boolean b = browser.execute("appendHtml('" + escaped + "')");
			if (!b) {
				Job browserJob = new Job("addBrowser") {
					protected IStatus run(IProgressMonitor monitor) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								boolean b = false;
								try {
									b = browser.execute("appendHtml('" + escaped + "')");
									PrintInfoUtil.print(" \u6dfb\u52a0\u6d4f\u89c8\u5668\u7684\u5185\u5bb9  browser:" + browser + "  html:" + escaped + " b :" + b);
								} catch (Exception e) {
								}
							}
						});
						return Status.OK_STATUS;
					}
				};
				browserJob.schedule(100L);
			}
		}
	}

	/**
	 * A null input is returned as null. Five characters are replaced by entities; for example,
	 * "Tom's <b>" becomes "Tom&#39;s &lt;b&gt;".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Backslashes are doubled before quotes are escaped. In the other order the backslash added
	 * before each quote would be doubled too. For example, a'b\c becomes a\'b\\c. Line breaks
	 * become spaces because the result is placed inside a single-quoted script string. Null and
	 * empty input are returned unchanged.
	 */
	public String escapeForScript(String string) {
		if (string != null && !string.isEmpty()) {
			string = string.replaceAll("\\\\", "\\\\\\\\");
			string = string.replaceAll("'", "\\\\'");
			string = string.replaceAll("\r", " ");
			string = string.replaceAll("\n", " ");
			return HtmlUtil.trimnull(string);
		}
		return string;
	}
	
	/**
	 * Uses the primary monitor only. For a 1920x1080 screen and a 400-pixel-high shell, the shell
	 * is placed at (1410, 340): 510 pixels from the right edge and centred vertically.
	 */
	public void positionShellRight(Shell shell) {
		if(shell != null && !shell.isDisposed()){
			Display display = Display.getDefault();

			Rectangle primaryMonitorBounds = display.getPrimaryMonitor().getBounds();
			//设置坐标
			shell.setLocation(primaryMonitorBounds.width-510, (primaryMonitorBounds.height-shell.getBounds().height)/2);
		}
	}

}
