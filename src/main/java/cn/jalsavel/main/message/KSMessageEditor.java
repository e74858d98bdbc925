/*
 * Runs the chat message editor as an HTML page inside an embedded Chromium browser and bridges it
 * to the desktop UI. Java drives the page by running script calls for styling, inserting and
 * clearing. The page answers in two ways: it sets document.title to short signals, and it posts
 * query strings through the message router, which serve the pending content or text callbacks. Key
 * releases are debounced into a lookup of saved phrases, run as background jobs against the server
 * and the local store. The results fill a popup shell placed above the input, and the sendMode
 * flag tracks whether that popup is in use.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.frame.widgets.jcef.DisplayHandler;
import cn.jalsavel.frame.widgets.jcef.MenuHandler;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.shortcut.KSCommonWord;
import cn.jalsavel.main.shortcut.KSShowItem;
import cn.jalsavel.main.shortcut.KSWordQueryShell;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefKeyboardHandler;
import org.cef.handler.CefKeyboardHandlerAdapter;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.cef.misc.BoolRef;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import java.util.Base64;

/**
 * 消息编辑器
 */
public class KSMessageEditor extends KSTCefBrowser implements IMessageEditor {

	private boolean textareaVisible;
	private String imageAlt = "";
	private KSWordQueryShell queryShell;
	private Boolean smartInputEnabled;
	/**
	 * Windows key code of the most recent key event. The debounced query and the popup-filling
	 * code read it to decide whether to act.
	 */
	private int lastKeyCode;
	/**
	 * False while the suggestion popup is in use. The popup's close() restores it 100 ms later,
	 * and getSendFlag reports it.
	 */
	private boolean sendMode = true;
	/**
	 * One cached Runnable. Because the same instance is always returned, the cancel in
	 * onKeyReleased and the later reschedule refer to one pending timer.
	 */
	private Runnable queryTask;
	/**
	 * Latest editor text reported by the page, possibly still holding HTML. Emptied after the
	 * popup is shown so the same text is not queried again.
	 */
	private String currentQuery = "";
	/**
	 * Set when a server phrase lookup starts. It goes back to false when that lookup misses its
	 * one-second window, which lets the local lookup fill the popup instead.
	 */
	private boolean rootRequested = false;
	private ArrayList<KSShowItem> rootItems;
	/**
	 * Single-slot callbacks for asynchronous page replies. A second request made before the reply
	 * arrives overwrites the slot, and the reply then goes only to the newer callback.
	 */
	private KsCommCommand contentCallback;
	private KsCommCommand textCallback;
	/**
	 * Sizes in px that setFontSize chooses by index, from 0 to 7.
	 */
	private String[] fontSizes= new String[]{"10","11","12","13","14","16","18","24"};
	private ShortcutCtrl shortcutCtrl;
	
	/**
	 * Builds the browser control with fixed indents, then loads the editor page through
	 * initEditor.
	 */
	public KSMessageEditor(Composite parent, int style) {
		super(parent, 16777216);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 2;
		this.setLayoutData(gridData);

		initEditor();
	}

	/**
	 * Resolves the smart-input service flag once, loads the editor page from the application's
	 * plugins folder, wires the title, keyboard and query handlers and initializes data. A trivial
	 * script is then run as a probe: a false result means script execution is not working, and an
	 * error prompt is shown.
	 */
	public void initEditor() {
		if (this.smartInputEnabled == null) {
			this.smartInputEnabled = MainCtrl.getInstance().localMemoryService.hasService(IncrementServices.AF_AUXINPUT.name());
		}
		super.initBrowser(new StringBuffer("file://").append(FileUtil.getAppPath()).append("/plugins/KSMessageEditor.html").toString(), false);
		this.setLayoutData(new GridData(GridData.FILL_BOTH));
		bindBrowserHandlers();
		this.initData();
		boolean a = this.executeScriptBoolean("var ___a = 0;");
		if (!a) {
			KSPromptDialog.showErrorShort(this.getShell(), Messages.versions_checkjsfail);
		}
		this.addContextMenuHandler(new MenuHandler(this.getFrame()));
		// Passing null makes each finished load apply the configured default font size.
		this.installLoadHandler(null);
		this.scheduleRefresh(null, 30000);
	}
	
	/**
	 * Null fontSize means setFontSizeText falls back to the configured default.
	 */
	public void installLoadHandler(final String fontSize) {
		// Each call adds one more load handler. When loading stops, the page receives the font
		// size, the send type and the background colour.
		this.addLoadHandler(new CefLoadHandlerAdapter() {
			@Override
			public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {
				try {
					if (!isLoading) {
						setFontSizeText(fontSize);
						int sendTypeNumber = ResourceUiInterface.myDao.getIntConfigValue("send_type");
						// Only the values 13 and 17 are passed through, and any other stored value
						// falls back to 13.
						if (sendTypeNumber != 13 && sendTypeNumber != 17) {
							sendTypeNumber = 13;
						}
						handleKey(sendTypeNumber);
						applyInputBackground();
					}
				} catch (Exception e) {
					PrintInfoUtil.print(" 设置字体大小",e);
				}
			}
		});
	}
	
	/**
	 * An empty argument uses the configured size, or 14 when nothing is configured. For example,
	 * "16" becomes kstfontSizeAll('16px').
	 */
	@Override
	public void setFontSizeText(String toStr) {
		try {
			Integer integer = 0;
			if (KSUtil.isEmpty(toStr)) {
				integer = NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"), 14);
			} else {
				integer = NumberUtils.object2Integer(toStr);
			}
			executeScriptObject(new StringBuffer("kstfontSizeAll('").append(integer).append("px')").toString());
		} catch (Exception e) {
			PrintInfoUtil.print(" kstfontSizeAll 设置字体大小",e);
		}
	}
	
	@Override
	protected void checkSubclass() { /* Allow Subclassing */}

	/**
	 * The alt text is kept in a field so that insertImage can put it into the same script call.
	 */
	@Override
	public boolean insertImageWithAlt(String path ,String alt) {
		this.imageAlt = alt;
		return this.insertImage(path);
	}
	
	@Override
	public boolean insertImage(String path) {
		path = StringUtils.trimToNull(path);
		if (path == null)
			return false;
		if (!path.startsWith("http") && !path.startsWith("file:///")) {
			path = "file:///" + path;
		}
		String cmd = new StringBuffer("insertKShtml('insertImage',\"").append(path).append("\",\"").append(imageAlt).append("\")").toString();
		boolean bool = this.executeScriptBoolean(cmd);
		// The alt text is cleared after one insertion, so it never carries over to the next image.
		imageAlt="";
		focusEditor();
		forceFocus();
		return bool;
	}

	/**
	 * Replacing content means clearing first and then inserting. Appending skips the clear.
	 */
	@Override
	public boolean setHtmlContent(String html, boolean isAppend) {
		if (!isAppend) {
			this.clearContent();
		}
		return this.insertHtml(html);
	}
	
	/**
	 * The page signals actions by setting document.title to a prefix. Each branch resets the title
	 * to '' so that a repeated signal counts as a change again.
	 */
	private void bindBrowserHandlers() {
		this.addDisplayHandler(new DisplayHandler(this) {
			@Override
			public void onTitleChange(CefBrowser browser, String title) {
				final MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
				PrintInfoUtil.print("  发送信息的方式 messageCtrl: " + messageCtrl);
				if (messageCtrl == null) {
					return;
				}
				if (title.startsWith("M=")) {
					KSMessageEditor.this.executeScriptBoolean("document.title='';");
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// A send request is acted on only when no suggestion popup is showing
							// and the editor is visible, so Enter used inside the popup does not
							// send the message.
							boolean isMen = queryShell == null || queryShell.isDisposed() || !queryShell.getVisible();
							PrintInfoUtil.print("  发送信息的方式 messageCtrl: " + messageCtrl + "  isSend: " + sendMode + "  isVisible " + KSMessageEditor.this.getVisible() + " isMen: " + isMen);
							if (isMen && KSMessageEditor.this.getVisible()) {
								messageCtrl.sendMessage2();
							}
						}
					});
				} else if (title.startsWith("F=")) {
					KSMessageEditor.this.executeScriptBoolean("document.title='';");
					// A second prefix tells the message controller to send the code 62 and closes
					// the shell's popover on the UI thread. The third prefix sends the code 65.
					messageCtrl.sendWriteOrStop(62);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							((KSVerShell) KSMessageEditor.this.getShell()).closePopover();
						}
					});
				} else if (title.startsWith("B=")) {
					KSMessageEditor.this.executeScriptBoolean("document.title='';");
					messageCtrl.sendWriteOrStop(65);
				} else if(title.equals("pageLoaded")){
					KSMessageEditor.this.executeScriptBoolean("document.title='';");
					KSMessageEditor.this.onPageLoaded();
				} else if("paste".equalsIgnoreCase(title) && KSMessageEditor.this.getVisible()){
					// A paste request is acknowledged with the title 'ok' before the clipboard is
					// read.
					KSMessageEditor.this.executeScriptBoolean("document.title='ok'");
					KSMessageEditor.this.pasteFromClipboard();
				}
			}
		});
		// Returns false from both callbacks, so every key event still reaches the page.
		this.addKeyboardHandler(new CefKeyboardHandlerAdapter() {
			@Override
			public boolean onPreKeyEvent(CefBrowser browser, CefKeyboardHandler.CefKeyEvent event, BoolRef is_keyboard_shortcut) {
				return false;
			}

			@Override
			public boolean onKeyEvent(CefBrowser browser, CefKeyboardHandler.CefKeyEvent event) {
				final int keyCode = event.windows_key_code;
				// On a raw key-down the editor is refocused and checked for phrase shortcut
				// combinations.
				if (CefKeyboardHandler.CefKeyEvent.EventType.KEYEVENT_RAWKEYDOWN.name().equals(event.type.name())) {
					focusEditor();
					handleKeyEvent(event);
					return false;
				} else if (38 == keyCode || 40 == keyCode) {
					int SHIFT = 12;
					int s_p_k = ResourceUiInterface.myDao.getIntConfigValue("a_s_p_k");
					int s_n_k = ResourceUiInterface.myDao.getIntConfigValue("a_s_n_k");
					char character = event.unmodified_character;
					if(event.modifiers == SHIFT && (character == (char)s_p_k || character == (char)s_n_k)) {
						return false;
					}
					// The emptiness check is asynchronous: the callback runs when the page's reply
					// arrives through onQuery.
					requestEditorText(new KsCommCommand() {
						public void doCallback(final Object result) {
							if(KSUtil.isEmpty((String) result)) {
								final KSDialogList dialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();
								if (dialogList != null) {
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											dialogList.scrollRecentList(keyCode);
											KSMessageEditor.this.forceFocus();
											focusEditor();
										}
									});
								}
							}
						}
						@Override
						public void doException(Throwable ex) {}
					});
				}
				// Only key-up events update lastKeyCode here and start the debounced phrase query.
				if (CefKeyboardHandler.CefKeyEvent.EventType.KEYEVENT_KEYUP.name().equals(event.type.name())) {
					lastKeyCode = keyCode;
					onKeyReleased();
				}
				return false;
			}
		});
		// Receives what the page's window.java calls send. A non-empty string is handled as editor
		// content. An empty one serves "" to both pending callbacks and clears them.
		this.addMessageRouterHandler(new CefMessageRouterHandlerAdapter() {

			@Override
			public boolean onQuery(CefBrowser browser, CefFrame frame, long query_id, final String string, boolean persistent, CefQueryCallback callback) {
				KSIssueLogUtil.getInstance().print("request 11  : " + string + " query_id: " + query_id + " persistent: " + persistent);
				// The page's call is always answered with success, whatever happened while
				// handling the content.
				if (KSUtil.isNotEmpty(string.trim())) {
					saveBase64Images(string.trim());
				} else {
					if (textCallback != null) {
						currentQuery = "";
						textCallback.doCallback("");
						textCallback = null;
					}
					if (contentCallback != null) {
						contentCallback.doCallback("");
						contentCallback = null;
					}
				}
				callback.success("Java后台处理了数据");
				return true;
			}
		});
	}
	
	/**
	 * Replaces inline base64 images in the editor's HTML with files in the capture folder, then
	 * hands the result to the pending callbacks. A bad image is logged and skipped while the other
	 * matches are still processed.
	 */
	private void saveBase64Images(String request) {
		try {
			KSIssueLogUtil.getInstance().print("request 22  : " + request);
			// Group 2 captures the src value of each img tag. Groups 1 and 3 keep the text around
			// it.
			Pattern reg = Pattern.compile("(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)");
			Matcher matcher = reg.matcher(request);
			Map<String,String> replaceMap = new HashMap<String, String>();
			String temp;
			while (matcher.find()) {
				try {//将消息中的base64替换为本地图片地址
					temp = StringUtils.trimToNull(matcher.group(2));
					if (!"".equals(temp) && temp.startsWith("data:image/")) {
						// For src "data:image/png;base64,AAAA" the text from after "data:image/"
						// up to the first ";" gives "png", so the suffix becomes ".png".
						String suffix = "." + temp.substring(temp.indexOf("data:image/")+11, temp.indexOf(";"));
						// The payload is everything after "base64,", which is "AAAA" in that
						// example.
						String base64Code = temp.substring(temp.indexOf("base64,")+7);
						if(!"".equals(base64Code)) {
							
							Base64.Decoder decoder = Base64.getMimeDecoder();
							byte[] buffer = decoder.decode(base64Code);
							for (int i = 0; i < buffer.length; ++i) {
								if (buffer[i] < 0) {// 调整异常数据
									buffer[i] += 256;
								}
							}
							final String capturePath = FileUtil.getCapturePath();
							// The file name is the current millisecond, a random id and that suffix,
							// directly under the capture folder.
							final String path = capturePath + "/" + System.currentTimeMillis() + "_" + UUID.randomUUID() + suffix;
							File target = new File(path);
							if (isInsideFolder(new File(capturePath), target)) {
								FileUtil.copyBase64File(buffer, target);
								replaceMap.put(matcher.group(2), path);
							}
						}
					}
				} catch (Exception exc) {
					PrintInfoUtil.print("将消息中的base64替换为本地图片地址 出错 ", exc);
				}
			}
			// Each original data URI is replaced everywhere it occurs with the saved file path.
			if (replaceMap.size() > 0) {
				for (Map.Entry<String, String> en : replaceMap.entrySet())
					request = request.replace(en.getKey(), en.getValue());
			}
			// Content requests receive the HTML wrapped in a font span. Because the wrapped string
			// is reassigned, a text callback pending at the same time receives it too.
			if (contentCallback != null) {
				request = "<span style=\"font-family:微软雅黑;\">" + request + "</span>";
				contentCallback.doCallback(request);
				contentCallback = null;
			}
			// The reply is also stored as the current query text for the debounced phrase lookup.
			currentQuery = KSUtil.getString(request);
			if (textCallback != null) {
				textCallback.doCallback(request);
				textCallback = null;
			}
			KSIssueLogUtil.getInstance().print("request 33  : " + request);
		} catch (Exception e) {
			PrintInfoUtil.print("处理编辑器里的消息 request: " + request, e);
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the check. A
	 * separator is appended to the folder path: for folder /a/cap, the file /a/cap/1.png passes
	 * but /a/cap2/1.png does not.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * Debounces typing: runs on the UI thread, cancels any pending query task, and then either
	 * forwards navigation keys to an open popup or schedules a new query.
	 */
	private void onKeyReleased() {
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					// With SWT timerExec, a negative delay cancels the pending run of that same
					// Runnable instance.
					getDisplay().timerExec(-1, createQueryTask());
					// True unless the last key is one of the listed codes. Code 8 is excluded here
					// but allowed again in the check below.
					boolean queryKeyUp = lastKeyCode != 4
							&& lastKeyCode != 8
							&& lastKeyCode != 2
							&& lastKeyCode != 16777223
							&& lastKeyCode != 16777224
							&& 38 != lastKeyCode
							&& 40 != lastKeyCode
							&& lastKeyCode != 16777220
							&& lastKeyCode != 16777219
							&& lastKeyCode != 16777298
							&& lastKeyCode != 9
							&& lastKeyCode != 16777225
							&& lastKeyCode != 127
							&& lastKeyCode != 16777222
							&& lastKeyCode != 16777221
							&& lastKeyCode != 16777299
							&& lastKeyCode != 16777300
							&& lastKeyCode != 16777301;
					// When a popup exists, the four listed navigation codes are forwarded to it
					// instead of starting a new query.
					if((lastKeyCode == 16777217 || lastKeyCode == 16777218 || lastKeyCode == 38 || lastKeyCode == 40) && (queryShell != null && !queryShell.isDisposed())){
						queryShell.onKeyPressed(lastKeyCode);
					}else{
						if(queryKeyUp || (lastKeyCode == 8)){
							showCommonWordQuery();
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("常用语查询界面", e);
				}
			}
		});
	}
	
	/**
	 * Asks the page for its text and schedules the query task 100 ms later. The task uses whatever
	 * currentQuery holds when it fires. On failure an open popup is closed and sendMode is
	 * restored. Always returns false.
	 */
	private boolean showCommonWordQuery() {
		try {
			requestEditorText(new KsCommCommand() {
				@Override
				public void doCallback(Object result) {
					currentQuery = KSUtil.getString(result);
				}
				@Override
				public void doException(Throwable ex) {}
			});
			getDisplay().timerExec(100, createQueryTask());
		} catch (Exception e) {
			PrintInfoUtil.print( " 显示查询常用语界面出错！", e);
			if (queryShell != null && !queryShell.isDisposed()) {
				sendMode = true;
				queryShell.close();
			}
		}
		return false;
	}

	/**
	 * Resolves the smart-input flag lazily, as initEditor does, and builds the shared task only
	 * once.
	 */
	private Runnable createQueryTask() {
		if (this.smartInputEnabled == null) {
			this.smartInputEnabled = MainCtrl.getInstance().localMemoryService.hasService(IncrementServices.AF_AUXINPUT.name());
		}
		if (queryTask == null) {
			queryTask = new Runnable() {
				public void run() {
					try {
						// The stored text is turned into plain text and trimmed. If nothing is
						// left, the popup is not touched.
						String query = HtmlUtil.Html2Text(KSUtil.getString(currentQuery)).trim();
						if (KSUtil.isEmpty(query)) {
							return;
						}
						updateQueryPopup(query);
					} catch (Exception e) {
						PrintInfoUtil.print("显示查询界面2");
					}
				}
			};
		}
		return queryTask;
	}
	
	/**
	 * Decides whether phrase suggestions apply to the query. It creates the popup shell on first
	 * use, or closes it when they do not apply, then starts the server and local lookups for the
	 * part of the query after the last "#".
	 */
	private void updateQueryPopup(final String query) {
		try {//根据输入的查询条件 查询常用语
			boolean isEnabledSentences = myDao.getBooleanConfigValue("a_phras_w") && this.smartInputEnabled.booleanValue();
			// Given && binds tighter than ||: "x#ab" qualifies even with phrase suggestions off,
			// while "ab" qualifies only when both the phrase setting and smart input are on.
			boolean isSureEnabled = query.contains("#") && !query.endsWith("#") || KSUtil.isNotEmpty(query) && isEnabledSentences;
			if (isSureEnabled) {//根据是否开启常用语配置 初始化查询面板
				if (queryShell == null || queryShell.isDisposed()) {
					queryShell = new KSWordQueryShell(getShell()) {
						// When a phrase is chosen, it is put into the editor and then either sent
						// or focused, depending on the a_dcds_e setting. Its click count is
						// recorded for ranking. The finally block resets sendMode and closes the
						// popup even if one of these steps throws.
						@Override
						public void onFormChosen(CcCommonLangForm form) { // 初始化查询面板时的回调
							try {
								HashMap<Long,Long> counter = null;
								MainCtrl mainCtrl = MainCtrl.getInstance();
								KSShortcut ksShortcut = mainCtrl.getMainShell().getKsShortcut();
								if(ksShortcut != null) {
									counter = ksShortcut.getCommonWordPanel().getClickCounts();
								}
								String word = KSUtil.getString(form.getContent());
								MessageCtrl ctrl = mainCtrl.getMessageCtrl(); // 拿到消息控制器
								ctrl.setEditorContent(word); // 设置编辑器里的内容
								boolean enabled = myDao.getBooleanConfigValue("a_dcds_e");
								if(enabled) {//发送消息
									ctrl.sendMessage2();
								}else {//编辑器界面获得焦点
									ctrl.focusEditorDefault();
								}
								KSMessageEditor.this.getShortcutCtrl().recordClickCount(counter, form);
							} catch (Throwable t) {
								PrintInfoUtil.print("确定查询的常用语出错！",t);
							} finally {
								sendMode = true;
								close();
							}
						}
						// The 100 ms delay keeps sendMode false briefly after closing, so a key
						// that closed the popup is not also reported as a send.
						@Override
						public void close() {
							super.close();
							Display.getDefault().timerExec(100, new Runnable() {
								public void run() {
									sendMode = true;
								}
							});
						}
					};
				}
			} else if (queryShell != null && !queryShell.isDisposed()) {
				sendMode = true;
				queryShell.close();
			}
			List<CcCommonLangForm> foundWords = new ArrayList<CcCommonLangForm>();
			if (queryShell == null || queryShell.isDisposed()) { // 不符合条件
				return;
			}
			if (KSUtil.isEmpty(query)) {
				if (queryShell != null && !queryShell.isDisposed()) {
					sendMode = true;
					queryShell.close();
				}
				return;
			} else {
				String text = "";
				// Splitting "hi#abc" on "#" gives ["hi","abc"], so the search text is "abc". "a#"
				// gives ["a"], because Java drops trailing empty strings. A query of only "#"
				// gives an empty array, and the search text becomes "".
				if (query.contains("#")) {
					String[] splits = query.split("#");
					int length = splits.length;
					if (length > 0) {
						text = splits[length - 1];
					}else{
						text = query.substring(1, query.length());
					}
				} else {
					text = query;
				}
				// A lone "#" closes the popup instead of searching.
				if ("#".equals(query)) {
					if (queryShell != null && !queryShell.isDisposed()) {
						sendMode = true;
						queryShell.close();
					}
				} else {
					// The server lookup runs only with smart input enabled. The local lookup
					// always runs and uses the server result if it arrived in time.
					if(smartInputEnabled){//智能辅助输入
						requestRootWords(text);
					}
					queryLocalWords(text);
				}
				if (queryShell != null && !queryShell.isDisposed()) {
					queryShell.onKeyPressed(lastKeyCode);
				}
			}
			boolean toPopup = isEnabledSentences || query.startsWith("#");
			if (queryShell != null && !queryShell.isDisposed() && toPopup && foundWords.size() > 0 && !queryShell.getVisible()) {
				sendMode = false;
				MessageCtrl ctrl = MainCtrl.getInstance().getMessageCtrl();
				KSPanel editorPanel = ctrl.getEditorPanel();
				KSMessageVisitorWriting writingPanel = editorPanel.getWritingPanel();
				int vHeight = 0;
				if (writingPanel != null && writingPanel.isVisible()) {
					vHeight = writingPanel.getClientArea().height;
				}
				Point point = new Point(10,  -40 - vHeight);
				Point showPoint;
				if (editorPanel.isEnabledState()) {// 启用输入,聚焦在输入框内
					showPoint = editorPanel.getInputText().toDisplay(point);
				} else {// 启用输入,聚焦在kstbrowser内
					showPoint = this.toDisplay(point);
				}
				queryShell.showAt(true, showPoint.x, showPoint.y);
				currentQuery = "";
				LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_SMARTINPUTNUM.name(), PCBuryDotKeys.MAIN_SMARTINPUTNUM.label(), "1");
				ctrl.focusEditorDefault();
			}
		} catch (final Exception e) {
			PrintInfoUtil.print("显示查询常用语界面", e);
		}
	}
	
	/**
	 * Background job that fetches up to 7 suggested phrases from the server for the key. The
	 * results are shown only if they arrive within one second. Otherwise rootRequested is cleared
	 * so that queryLocalWords fills the popup.
	 */
	@SuppressWarnings("unused")
	private void requestRootWords(final String key) {
		this.rootRequested = true;
		Job job = new Job("queryRootData") {
			protected IStatus run(IProgressMonitor arg0) {
				try {
					final ArrayList<KSShowItem> rootItems = new ArrayList<KSShowItem>();
					// The list is published before it is filled, so the local job may see it while
					// it is still empty or partly filled.
					KSMessageEditor.this.rootItems = rootItems;
					final long sTime = System.currentTimeMillis();
					String command = "cc_cl_suggest";
					Map<String, Object> requestMap = new HashMap<String,Object>();
					requestMap.put("key", key);
					requestMap.put("nums", 7);
					String customerId = ResourceUiInterface.myDao.getStringConfigValue("a_cl_f");
					// With no configured a_cl_f value, belongType is "". If that value equals the
					// user's own company id, belongType is 1. Otherwise belongType is 0 and the id
					// is sent as customerId.
					if(KSUtil.isEmpty(customerId)){
						requestMap.put("belongType", "");
					}else{
						Integer customerCompId = KSUtil.getInteger(customerId);
						Integer myCompId = MainCtrl.getInstance().getMessageCtrl().myInfo().getBaseCompId();
						if(NumberUtils.isEqualsInt(myCompId, customerCompId)){//属于自己
							requestMap.put("belongType", 1);
						}else{//属于客户
							requestMap.put("belongType", 0);
							requestMap.put("customerId", customerCompId);//是客户编号
						}
					}
					KsMessage message = (KsMessage) Httptools.requestCore(command, requestMap);
					// Any reply code other than 8 throws. The outer catch logs it, and
					// rootRequested stays true in that case.
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean();
					PrintInfoUtil.print("智能辅助输入的 bean： " + bean);
					// Each JSON entry becomes a type-20 item carrying its title, content, phrase
					// id and the stored click count for that id.
					if (KSUtil.isNotEmpty((String) bean)) {
						JSONArray array = KSUtil.Object2JSONArray(bean);
						Map<Long, Long> counter = getShortcutCtrl().loadClickCounts();
						for (int i = 0; i < array.size(); i++) {
							JSONObject object = array.getJSONObject(i);
							CcCommonLangForm form = new CcCommonLangForm();
							form.setTitle(KSUtil.getString((Object) object.get("title")));
							form.setContent(KSUtil.getString((Object) object.get("content")));
							Long phraseId = NumberUtils.object2Long(object.get("phraseId"));
							form.setId(phraseId);
							KSShowItem item = new KSShowItem();
							long visitIndex = KSUtil.getLong(counter.get(form.getId()));
							item.setTitle(form.getTitle());
							item.setForm(form);
							item.setClickCount(visitIndex);
							item.setId(phraseId);
							item.setType(20);
							rootItems.add(item);
						}
					}
					// Items are shown only when the round trip took under 1000 ms. A slower or
					// empty answer clears rootRequested.
					if(System.currentTimeMillis() - sTime < 1000 && rootItems.size() > 0) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								try {
									// Items are not pushed into the popup when the last key is one
									// of the four listed codes, so a key that confirms or
									// navigates the popup is not disturbed by a refill.
									boolean enterKey = lastKeyCode == 16777218 || lastKeyCode == 16777217
											|| lastKeyCode == 13
											|| lastKeyCode == 16777296;
									if (rootItems.size() > 0 && !enterKey) {
										sendMode = false;
										if (queryShell != null && !queryShell.isDisposed()) {
											queryShell.setItems(rootItems, key, "服务器查询常用语 111");
											queryShell.setUserData(bean);
										}
									}
									boolean toPopup = queryShell != null && !queryShell.isDisposed();
									if (queryShell != null && !queryShell.isDisposed() && toPopup && rootItems.size() > 0 && !queryShell.getVisible()) {
										sendMode = false;
										rootRequested = true;
										MessageCtrl ctrl = MainCtrl.getInstance().getMessageCtrl();
										KSPanel editorPanel = ctrl.getEditorPanel();
										KSMessageVisitorWriting writingPanel = editorPanel.getWritingPanel();
										int vHeight = 0;
										if (writingPanel != null && writingPanel.isVisible()) {
											vHeight = writingPanel.getClientArea().height;
										}
										// The popup anchor is 10 px right and 40 px plus the
										// height of a visible writing panel above the control's
										// origin. For example, a 60 px panel gives (10, -100),
										// which is then converted to display coordinates.
										Point point = new Point(10,  -40 - vHeight);
										Point showPoint;
										if (editorPanel.isEnabledState()) {// 启用输入,聚焦在输入框内
											showPoint = editorPanel.getInputText().toDisplay(point);
										} else {// 启用输入,聚焦在kstbrowser内
											showPoint = KSMessageEditor.this.toDisplay(point);
										}
										queryShell.showAt(true, showPoint.x, showPoint.y);
										currentQuery = "";
										ctrl.focusEditorDefault();
									}
								} catch (Exception e) {
									rootRequested = false;
									PrintInfoUtil.print("显示查询的常用语 22",e);
								}
							}
						});
					} else {
						rootRequested = false;
					}
				} catch (Exception e) {
					PrintInfoUtil.print("智能辅助输入的功能", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * Background job that searches the local phrase list for the key. It is used only when the
	 * server lookup was not requested or produced no items.
	 */
	private void queryLocalWords(final String key) {
		Job job = new Job("queryWordData") {
			protected IStatus run(IProgressMonitor arg0) {
				try {
					// With smart input on, the job waits one second, which matches the server
					// job's time limit, before checking whether the server already filled
					// rootItems.
					if (smartInputEnabled) {
						try {
							Thread.sleep(1000);
						} catch (Exception e){}
					}
					final ArrayList<KSShowItem> items = new ArrayList<KSShowItem>();
					PrintInfoUtil.print(" 服务器没有成功返回辅助输入 isReqRoot 11 ："+ rootRequested + " reqShowItems: ");
					// A phrase whose title contains the key is matched first. Otherwise one whose
					// plain-text content contains it is matched. Both produce the same kind of
					// item.
					if (!rootRequested || rootItems.size()<1) {
						List<CcCommonLangForm> foundWords = MainCtrl.getInstance().getMessageCtrl().listCommonLangs(key);
						Map<Long, Long> counter = getShortcutCtrl().loadClickCounts();
						for (CcCommonLangForm form : foundWords) {
							String title = KSUtil.getString(form.getTitle());
							String word = HtmlUtil.Html2Text(form.getContent());
							if (title.indexOf(key) >= 0) {
								Long phraseId = form.getId();
								long visitIndex = KSUtil.getLong(counter.get(phraseId));
								KSShowItem item = new KSShowItem();
								item.setClickCount(visitIndex);
								item.setTitle(title);
								item.setForm(form);
								item.setId(phraseId);
								item.setType(20);
								items.add(item);
							} else if (word.indexOf(key) >= 0) {
								Long phraseId = form.getId();
								long visitIndex = KSUtil.getLong(counter.get(phraseId));
								KSShowItem item = new KSShowItem();
								item.setTitle(title);
								item.setClickCount(visitIndex);
								item.setForm(form);
								item.setId(phraseId);
								item.setType(20);
								items.add(item);
							}
						}
						if(foundWords != null) {
							foundWords.clear();
						}
						if (items != null && items.size() > 0) {
							// Sorts by descending click count: counts 5, 2 and 9 come out as 9, 5,
							// 2.
							Collections.sort(items, new Comparator<KSShowItem>() {
								@Override
								public int compare(KSShowItem o1, KSShowItem o2) {
									Long c1 = KSUtil.getLong(Long.valueOf(o1.getClickCount()));
									Long c2 = KSUtil.getLong(Long.valueOf(o2.getClickCount()));
									return (int) (c2-c1);
								}
							});
						}
						PrintInfoUtil.print(" 服务器没有成功返回辅助输入 isReqRoot 11 ："+ rootRequested);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								try {
									boolean enterKey = lastKeyCode == 16777218 || lastKeyCode == 16777217
											|| lastKeyCode == 13
											|| lastKeyCode == 16777296;
									// Results are skipped for the same four listed key codes as
									// the server path. No results at all closes an open popup and
									// restores sendMode.
									if (items.size() > 0 && !enterKey) {
										sendMode = false;
										if (queryShell != null && !queryShell.isDisposed()) {
											queryShell.setItems(items, key, "本地查询常用语数据 33");
										}
									} else if (items.size() < 1) {
										if (queryShell != null && !queryShell.isDisposed()) {
											sendMode = true;
											queryShell.close();
										}
									}
									boolean toPopup = queryShell != null && !queryShell.isDisposed();
									if (queryShell != null && !queryShell.isDisposed() && toPopup && items.size() > 0 && !queryShell.getVisible()) {
										sendMode = false;
										MessageCtrl ctrl = MainCtrl.getInstance().getMessageCtrl();
										KSPanel editorPanel = ctrl.getEditorPanel();
										KSMessageVisitorWriting writingPanel = editorPanel.getWritingPanel();
										int vHeight = 0;
										if (writingPanel != null && writingPanel.isVisible()) {
											vHeight = writingPanel.getClientArea().height;
										}
										// Same placement as the server path: 10 px right and 40 px
										// plus the writing panel height above the control.
										Point point = new Point(10,  -40 - vHeight);
										Point showPoint;
										if (editorPanel.isEnabledState()) {// 启用输入,聚焦在输入框内
											showPoint = editorPanel.getInputText().toDisplay(point);
										} else {// 启用输入,聚焦在kstbrowser内
											showPoint = KSMessageEditor.this.toDisplay(point);
										}
										queryShell.showAt(true, showPoint.x, showPoint.y);
										currentQuery = "";
										ctrl.focusEditorDefault();
									}
								} catch (Exception e) {
									PrintInfoUtil.print("显示查询的常用语 11 ", e);
								}
							}
						});
					}
				} catch (Exception e) {
					PrintInfoUtil.print("本地查询常用语数据", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	

	/**
	 * Reads the system clipboard through AWT and inserts images from it. It handles raw image
	 * data, HTML carrying an img or iframe tag, and lists of image files.
	 */
	@SuppressWarnings("unchecked")
	private void pasteFromClipboard() {
		// 从剪切板中获取粘贴的数据
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		java.awt.datatransfer.Clipboard clip = toolkit.getSystemClipboard();
		Transferable contents = clip.getContents(null);
		// The raw-image branch runs only when the first offered flavor has the primary type
		// "image". Otherwise the HTML flavor is read instead.
		if (contents.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.imageFlavor)) { // 判断剪切板中数据是否有图片
			if (contents.getTransferDataFlavors()[0].getPrimaryType().equalsIgnoreCase("image")) {
				try {
					Object transferData = contents.getTransferData(java.awt.datatransfer.DataFlavor.imageFlavor);
					File file = null;
					// A BufferedImage is saved as PNG. Any other image is cast to RenderedImage
					// and saved as JPEG. Both files are named by the current millisecond inside
					// the capture folder.
					if(transferData instanceof BufferedImage){
						BufferedImage bufferedImage = (BufferedImage) transferData;
						String path = FileUtil.getCapturePath() + "/" + System.currentTimeMillis() + ".png";
						file = new File(path);
						FileUtil.createFile(file);
						ImageIO.write(bufferedImage, "png", file);
					}else{
						final String filePath = FileUtil.getCapturePath() + "/" + System.currentTimeMillis() + ".jpeg";
						file = new File(filePath);
						RenderedImage image = (RenderedImage) contents.getTransferData(java.awt.datatransfer.DataFlavor.imageFlavor);
						ImageIO.write(image, "jpeg", file);
					}
					// The SWT clipboard is rewritten to hold the current image data together with
					// an img tag that points at the saved file.
					Clipboard clipboard = new Clipboard(getDisplay());
					StringBuffer htmltext=new StringBuffer();
					htmltext.append("<img ");
					htmltext.append("   src=\"").append(file.getAbsolutePath().replace("\\","/")).append("\"");
					htmltext.append("   border=\"0\" onload=\"imgRefreshSize(this);\"");
					htmltext.append("  />");
					clipboard.setContents(new Object[] {clipboard.getContents(ImageTransfer.getInstance()),htmltext.toString() },
					        new Transfer[] { ImageTransfer.getInstance(),HTMLTransfer.getInstance()});
					clipboard.dispose();
					// Backslashes become forward slashes before the path reaches insertImage.
					this.insertImageFile(file.getAbsolutePath().replace("\\","/"));
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}else{
				try {
					// Only the first img or iframe tag in the clipboard HTML is inserted, and the
					// loop stops after one match.
					Object transferData = contents.getTransferData(java.awt.datatransfer.DataFlavor.allHtmlFlavor);
					final Pattern pattern = Pattern.compile("(?ims)(<(img|iframe)[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)");
	                Matcher matcher = pattern.matcher(KSUtil.getString(transferData));
	                String temp;
	                while (matcher.find()) {
	                    temp = matcher.group();
	                    this.insertHtml(temp);
	                    break;
	                }
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
		}else if(contents.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor)){
			try {
				// For copied files, each one whose lowercased extension is jpg, jpeg, gif, png or
				// bmp is inserted in list order.
				List<File> transferData = (List<File>)contents.getTransferData(DataFlavor.javaFileListFlavor);
				String fileName;
				String suffix;
				for(int i=0;i<transferData.size();i++){
					fileName = KSUtil.getString(transferData.get(i));
					suffix = KSUtil.getExtention(fileName);
					if(suffix != null) {
						suffix = suffix.toLowerCase();
					}
					// A file is inserted when its lowercased extension is one of the entries in this
					// list string. Other files in the list are skipped without notice.
					if(KSUtil.isNotEmpty(fileName) && suffix!=null && " .jpg.jpeg.gif.png.bmp.".indexOf("." + StringUtils.removeStart(suffix, ".") + ".") != -1){
						this.insertImageFile(fileName.replace("\\","/"));
					}
				}
			} catch (Exception e) {
				PrintInfoUtil.print("桌面复制图片",e);
			}
		}
	}

	/**
	 * Prepares the HTML to sit inside a double-quoted script string: double quotes become single
	 * quotes, backslashes are doubled, and CR and LF become spaces.
	 */
	@Override
	public boolean insertHtml(String html) {
		html = html.replaceAll("\"", "'");
		html = html.replaceAll("\\\\", "\\\\\\\\");
		html = html.replaceAll("\r", " ");
		html = html.replaceAll("\n", " ");
		html = html.replaceAll("src='//", "src='http://");
		html = html.replaceAll("src=\"//", "src=\"http://");
		boolean bool = this.executeScriptBoolean(new StringBuffer("insertWords(\"").append(html).append("\")").toString());
		PrintInfoUtil.print("--------KSMessageEditor"+bool+"-----addHTML---" + html);
		return bool;
	}

	@Override
	public boolean insertImageFile(String path) {
		return this.insertImage(path);
	}

	@Override public String getMsgContent2() {
		return "";
	}

	/**
	 * Returns "" right away. The styled HTML arrives later in the callback, after onQuery has run
	 * saveBase64Images.
	 */
	@Override
	public String getStyledContent(KsCommCommand callback) {
		String content = "";
		this.contentCallback = callback;
		this.requestMsgContent();
		return content;
	}

	/**
	 * Asks the page to post getMsgContent(true) through window.java. The reply reaches onQuery and
	 * then contentCallback.
	 */
	private void requestMsgContent() {
		StringBuffer script = new StringBuffer();
		script.append("\twindow.java({ ");
		script.append("\t\trequest: getMsgContent(true),");
		script.append("\t\tpersistent:false,");
		script.append("\t\tonSuccess: function(response) {");
		script.append("\t\t},");
		script.append("onFailure: function(error_code, error_message) {console.log(error_code+\" --\"+error_message);");
		script.append("});");
		this.executeScript(script.toString());
	}

	/**
	 * Asynchronous like getStyledContent. Reads the textarea's value while it is shown, otherwise
	 * the editor's content, and returns "" at once.
	 */
	@Override
	public String requestEditorText(KsCommCommand callback) {
		String temp = "";
		this.textCallback = callback;
		String text = "";
		// While the raw textarea is shown its value is sent; otherwise getMsgContent(false) is
		// sent. The reply comes through onQuery.
		if (this.textareaVisible) {
			text = "code.value";
		} else {
			text =" getMsgContent(false)";
		}
		StringBuffer script = new StringBuffer();
		script.append("\twindow.java({ ");
		script.append("\t\trequest: ").append(text).append(",");
		script.append("\t\tpersistent:false,");
		script.append("\t\tonSuccess: function(response) {");
		script.append("\t\t},");
		script.append("onFailure: function(error_code, error_message) {}");
		script.append("});");
		this.executeScript(script.toString());
		return temp;
	}

	@Override
	public boolean clearContent() {
		boolean b = this.executeScriptBoolean("clearEditor()");
		PrintInfoUtil.print( " 清空编辑器中的内容 b:  " + b);
		return b;
	}

	/**
	 * Tells the page which send type to use. installLoadHandler passes the configured value,
	 * limited to 13 or 17.
	 */
	@Override
	public boolean handleKey(int type) {
		return this.executeScriptBoolean("setSendType("+type+")");
	}
	
	@Override
	public boolean setBold(boolean clear) {
		return this.executeScriptBoolean("toEditStyle({'font-weight':'bold'},true);");
	}

	@Override
	public boolean setColor(RGB rgb) {
		String color = SWTResourceManager.rgbTo16Value(rgb);
		return this.executeScriptBoolean(new StringBuffer("toEditStyle({'color':'").append(color).append("'},false);").toString());
	}
	
	@Override
	public boolean setItalic(boolean clear) {
		return this.executeScriptBoolean("toEditStyle({'font-style':'italic'},true);");
	}
	
	/**
	 * When the custom background setting is on, the configured colour is used, or #ffffff if none
	 * is set. Otherwise the white colour resource is used.
	 */
	@Override 
	public boolean applyInputBackground() {
		String color = null;
		if (myDao.getBooleanConfigValue("a_ci_bg_e")){
			color = myDao.getStringConfigValue("a_ci_bg");
			color = KSUtil.isEmpty(color)?"#ffffff":color;
		}else{
			color = swtResources.getColorValue(R.color_white);
		}
		return this.executeScriptBoolean(new StringBuffer("changeInputBg('").append(color).append("')").toString());
	}
	
	/**
	 * Clamps the index to the fontSizes range. 10 becomes 7 (24px), -3 becomes 0 (10px), and 4
	 * gives 14px. The method always returns true, whatever the script result.
	 */
	@Override
	public boolean setFontSize(int sizes) {
		if (sizes >= fontSizes.length) {
			sizes = fontSizes.length -1;
		}else if (sizes < 0){
			sizes = 0;
		}
		this.executeScriptBoolean("toEditStyle({'font-size':'"+fontSizes[sizes]+"px'},false);");
		PrintInfoUtil.print("------当前设置的字体大小是:" + sizes);
		return true;
	}

	@Override
	public boolean setStrikethrough(boolean clear) {
		return this.executeScriptBoolean("toEditStyle({'text-decoration':'line-through'},true);");
	}

	@Override
	public boolean setFontFamily(String family) {
		return this.executeScriptBoolean(new StringBuffer("toEditStyle({'font-family':'").append(family).append("'},false);").toString());
	}

	@Override
	public boolean setUnderline(boolean clear) {
		return this.executeScriptBoolean("toEditStyle({'text-decoration':'underline'},true);");
	}

	@Override
	public void blurEditor() {
		try {
			boolean execute = this.executeScriptBoolean("setEditorOnblur()");
			PrintInfoUtil.print( "失去焦点时 execute:  " + execute);
		} catch (Exception e) {
			PrintInfoUtil.print("失去焦点时",e); 
		}
	}

	/**
	 * Clears the editor when its reported text equals the word_auxiliary message and smart input
	 * is on, then focuses the page editor. The clear happens only after the asynchronous reply
	 * arrives.
	 */
	@Override
	public void focusEditor() {
		try {
			this.requestEditorText(new KsCommCommand() {
				@Override
				public void doCallback(Object result) {
					if(Messages.word_auxiliary.equals(KSUtil.getString(result)) && smartInputEnabled) {
						clearContent();
					}
				}
				@Override
				public void doException(Throwable ex) {}
			});
			boolean execute = this.executeScriptBoolean("setEditorFocus()");
			PrintInfoUtil.print( "设置焦点 execute:  " + execute);
		} catch (Exception e) {
			PrintInfoUtil.print("编辑器设置焦点",e);
		}
	}

	@Override
	public boolean showTextarea(boolean show) {
		boolean execute = false;
		if (show) {
			execute = this.executeScriptBoolean("showTextarea(1)");
		} else {
			execute = this.executeScriptBoolean("showTextarea(0)");
		}
		// The flag changes only when the page confirms the switch, so requestEditorText reads from
		// whichever element is actually showing.
		if (execute) {
			this.textareaVisible = show;
		}
		return execute;
	}

	@Override
	public boolean createLink(String url) {
		if (url == null) return false;
		
		// The URL is placed inside a single-quoted JS string with backslashes and quotes escaped.
		String execute = "creatLink('" + url.replace("\\", "\\\\").replace("'", "\\'") + "')";
		return this.executeScriptBoolean(execute);
	}

	@Override
	public boolean cancelLink() {
		return this.executeScriptBoolean("cancelLink()");
	}

	/**
	 * SWT-browser form of the title signals. Unlike the CEF handler, it sends synchronously, has
	 * no paste signal, does not close the popover on the second prefix, and resets the title for
	 * every event, matched or not.
	 */
	public void changed(TitleEvent event) {
		final MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		PrintInfoUtil.print("  发送信息的方式 messageCtrl: " + messageCtrl);
		if (messageCtrl == null) {
			return;
		}
		if (event.title.startsWith("M=")) {
			this.executeScriptBoolean("document.title='';");
			boolean isMen = queryShell == null || queryShell.isDisposed() || !queryShell.getVisible();
			
			PrintInfoUtil.print("  发送信息的方式 messageCtrl: "+ messageCtrl + "  isSend: " + sendMode + "  isVisible " +getVisible() + " isMen: " + isMen);
			if(isMen && getVisible()){
				messageCtrl.sendMessage2();
			}
		}else if(event.title.startsWith("F=")){
			this.executeScriptBoolean("document.title='';");
			messageCtrl.sendWriteOrStop(62);
		}else if(event.title.startsWith("B=")){
			this.executeScriptBoolean("document.title='';");
			messageCtrl.sendWriteOrStop(65);
		} else if(event.title.equals("pageLoaded")){
			this.onPageLoaded();
		}
		this.executeScriptBoolean("document.title='';");
	}

	public void changed(StatusTextEvent event) {
	}
	
	@Override
	public Control getControl() {
		return this;
	}
	@Override
	public String buildHtmlPage() {
		return "";
	}

	/**当页面加载完毕*/
	private void onPageLoaded(){
		// Index 4 in fontSizes selects 14px.
		this.setFontSize(4);
		this.setFontFamily("微软雅黑");
	}
	
	/**
	 * Looked up from MainCtrl on first use and cached afterwards.
	 */
	public ShortcutCtrl getShortcutCtrl() {
		if(this.shortcutCtrl == null) {
			this.shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return this.shortcutCtrl;
	}

	/**监控常用语快捷键*/
	public void handleKeyEvent(CefKeyboardHandler.CefKeyEvent event) {
		int stateMask = event.modifiers;
		int keycode = event.windows_key_code;
		PrintInfoUtil.print( "  监控常用语快捷键  stateMask: " + stateMask + "  keycode:" + keycode);
		// Recorded before the early returns, so the debounced query logic always sees the latest
		// key.
		this.lastKeyCode = keycode;
		// Keys without modifiers, and codes 4, 8 and 2, never trigger a phrase shortcut.
		if (stateMask <= 0) {
			return;
		}
		if (keycode == 4 || keycode == 8 || keycode == 2) {
			return;
		}
		PrintInfoUtil.print( "  监控常用语快捷键  stateMask 222: " + stateMask);
		final MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		String shortCutStatus = "";
		// Numpad keys become their digit characters, so 97 gives "1". Other codes are turned into
		// a character directly, so 65 gives "A".
		int digit = toNumpadDigit(keycode);
		String keyCode = (char) digit+"";
		// Each group name is chosen by a pair of accepted modifier masks. A mask not listed leaves
		// the group empty, and that empty group is still passed to the lookup.
		if(stateMask == 12 || stateMask == 524){
			shortCutStatus = CcConstant.COMMONLANGAHK.CA.name();
		}else if(stateMask == 4 || stateMask == 516){
			shortCutStatus = CcConstant.COMMONLANGAHK.C.name();
		}else if(stateMask == 6 || stateMask == 1030){
			shortCutStatus = CcConstant.COMMONLANGAHK.CS.name();
		}else if(stateMask == 14 || stateMask == 1038){
			shortCutStatus = CcConstant.COMMONLANGAHK.CSA.name();
		}else if(stateMask == 2 || stateMask == 1026){
			shortCutStatus = CcConstant.COMMONLANGAHK.S.name();
		}else if(stateMask == 10 || stateMask == 1034){
			shortCutStatus = CcConstant.COMMONLANGAHK.SA.name();
		}else if(stateMask == 8 || stateMask == 520){
			shortCutStatus = CcConstant.COMMONLANGAHK.A.name();
		}
		// A matching phrase replaces the editor content on the UI thread, and its click count is
		// recorded when the shortcut panel exists.
		final CcCommonLangForm form = messageCtrl.findCommonLang(shortCutStatus, keyCode);
		if(form != null){
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					messageCtrl.setEditorContent(form.getContent());
					final KSShortcut ksShortcut = MainCtrl.getInstance().getMainShell().getKsShortcut();
					if(ksShortcut != null){
						final KSCommonWord word = ksShortcut.getCommonWordPanel();
						getShortcutCtrl().recordClickCount(word.getClickCounts(), form);
					}
				}
			});
		}
		// A modifier mask of 4 together with the character 'v' also triggers the clipboard insert.
		if (stateMask == 4 && event.character == 'v') {
			pasteFromClipboard();
		}
	}
	
	/** 小键盘数字键码转换为对应的数字字符 */
	private int toNumpadDigit(int keycode){
		// Maps codes 96 to 105 to the character codes of '0' to '9', so 99 returns 51, which is
		// '3'. Every other code is returned unchanged.
		try {
			switch (keycode) {
			case 96:
				return '0';
			case 97:
				return '1';
			case 98:
				return '2';
			case 99:
				return '3';
			case 100:
				return '4';
			case 101:
				return '5';
			case 102:
				return '6';
			case 103:
				return '7';
			case 104:
				return '8';
			case 105:
				return '9';
			default:
				return keycode;
			}
		} catch (Exception e) {
			PrintInfoUtil.print( "小键盘数字转换",e);
		}
		return keycode;
	}
	
	/**
	 * Reports false while suggestions are in use, so the controller can tell whether a send is
	 * allowed.
	 */
	@Override
	public boolean getSendFlag() {
		return this.sendMode;
	}

	/**
	 * Closing goes through the popup's overridden close, which restores sendMode 100 ms later.
	 */
	public void closeQueryShell() {
		if(this.queryShell != null && !this.queryShell.isDisposed()){
			queryShell.close();
		}
	}
}
