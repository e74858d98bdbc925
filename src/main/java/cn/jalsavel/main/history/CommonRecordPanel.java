/*
 * Hosts chat records in an embedded SWT Browser, leaving page HTML, loading and clearing to
 * subclasses. Construction builds the one-column layout, an optional search tip bar and the
 * browser with its first page. A value left in pendingValue is loaded once that first page
 * finishes loading. The page calls back through its document title: a voice marker there starts a
 * speech-to-text request, and the result is escaped and injected with a script call. Other helpers
 * forward Ctrl+F to the browser and push font colours and the background into the page.
 */
package cn.jalsavel.main.history;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.KSHtmlPlayer;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * 聊天记录显示面板
 */
public abstract class CommonRecordPanel extends KSPanel {

	public LocalMemoryService localMemoryService;
	
	// 浏览器
	protected Browser browser;
	
	protected boolean historyMode;
	
	/**
	 * Stays true until the browser reports its first completed load; the Ctrl+F filter ignores
	 * keys until then.
	 */
	protected boolean firstLoad = true;
	
	/**
	 * HTML waiting for the first page load; the progress listener loads it once and then clears
	 * it.
	 */
	protected String pendingValue;
	
	/**
	 * Display-wide KeyDown filter, built once per panel by installFindShortcut and removed when
	 * the browser is disposed.
	 */
	public Listener findKeyListener;
	
	public CommonRecordPanel(Composite parent,int style) {
		this(parent,style,false, false);
	}
	public CommonRecordPanel(Composite parent,int style,boolean historyMode) {
		this(parent,style,false, historyMode);
	}
	/**
	 * fillField 为 true 时显示搜索提示并启用 Ctrl+F 快捷键
	 */
	public CommonRecordPanel(Composite parent,int style,boolean fillField,boolean historyMode) {
		super(parent,style);
		this.localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		this.historyMode=historyMode;
		// getPageHtml is called from here, before any subclass field initializers have run, so
		// subclass implementations must not rely on their own fields.
		init(fillField);
	}

	private void init(boolean showTip) {
		setBackground(swtResources.getColor(R.color_white));
		setLayout(frameUtil.createGridLayout(1));
		
		// The tip bar is created before the browser so it sits above it in the one-column grid.
		if(showTip) showSearchTip(this);
		
		browser = new Browser(this, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true,true));
		browser.setText(getPageHtml());
		browser.addProgressListener(new ProgressAdapter()
		{
			// Fires after every load, but only the first one finds pendingValue set, because it is
			// nulled right after use.
			public void completed (ProgressEvent event) {
				PrintInfoUtil.print("completed--->isFirst:" + firstLoad + "  firstValue:" + pendingValue);
				firstLoad = false;
				if (pendingValue != null) {
					loadHtml(pendingValue);
					pendingValue=null;
				}
			}
		});
		new KSHtmlPlayer(browser);
		
		if(showTip) installFindShortcut(browser);
		/** 添加右键菜单支持 **/
		SWTUtil.appendContextMenuJs(browser);
		HtmlUtil.addListeners(this);
		addVoiceTitleListener();
	}

	/**
	 * 监听页面标题变化，处理语音转文字请求
	 */
	private void addVoiceTitleListener() {
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				try {
					String title=event.title;
					if(title!=null && title.startsWith("VOICE2WORDS=")){
						// The substring skips the prefix plus the one separator character after
						// it, so the title "VOICE2WORDS=§abc" yields "abc". A blank remainder
						// becomes null and is ignored.
						String voice=StringUtils.trimToNull(title.substring("VOICE2WORDS=§".length()));
						if(voice!=null){
							// Clearing the title lets the page send the same request again,
							// because the listener only fires when the title changes.
							browser.execute("document.title='';");
							MainCtrl.getInstance().getMessageCtrl().voiceToWords(voice,new KsCommCommand(){
								@Override
								public void doException(Throwable e) {
									showControlTipTop(browser, "语音转换失败");
								}

								@Override
								public void doCallback(final Object result) {
									// appendVoiceToWords touches the browser, which SWT allows
									// only on the UI thread, so the callback is queued there.
									Display.getDefault().asyncExec(new Runnable(){
										@Override
										public void run() {
											appendVoiceToWords(result);
										}
									});
								}
							});
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("CommonRecordPanel", e);
				}
			}
		});
	}

	/**
	 * 处理语音转换成文字执行的回调
	 */
	private void appendVoiceToWords(Object data) {
		// Results that are not a Map are dropped silently.
		if(data instanceof Map){
			Map<?,?> result=(Map<?,?>)data;
			String  localId=KSUtil.getString(result.get("localId")),
					content=KSUtil.getString(result.get("content"));
			localId = escapeForScript(localId);
			content = escapeForScript(content);
			executeScript("appendvoice2wordsHtml('"+localId+"','"+content+"')");
		}
	}
	
	/**
	 * Makes a value fit inside a single-quoted JavaScript literal. Null or empty input is returned
	 * as is.
	 */
	public String escapeForScript( String src ) {
		if(src==null || src.isEmpty()) return src;
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: a'b\c becomes a\'b\\c.
		src = src.replaceAll("\\\\", "\\\\\\\\");
		src = src.replaceAll("'", "\\\\'");
		// CR, LF, U+2028 and U+2029 would end a JavaScript string literal, so each becomes a
		// space.
		src = src.replaceAll("\r", " ");
		src = src.replaceAll("\n", " ");
		src = src.replace("\u2028", " ");
		src = src.replace("\u2029", " ");
		src = HtmlUtil.trimnull(src);
		return src;
	}


	public void installFindShortcut(final Browser browser) {
		if (findKeyListener == null) {
			findKeyListener = new Listener() {
				public void handleEvent(Event e){
					try {
						if(firstLoad) return;
						Widget widget = e.widget;
						Shell shell = getShell();
						Control focusControl = Display.getDefault().getFocusControl();
						if(focusControl==null) return;
						// Only keys typed in this panel's own shell are handled.
						if(!focusControl.getShell().equals(shell)) return;
						if(browser.equals(widget)){
							return;
						}
						if (e.type == SWT.KeyDown) {
							int which = e.keyCode;
							PrintInfoUtil.print(" key : " + which + " e.stateMask: "+e.stateMask);
							char c = (char) which;
							// Plain equality means Ctrl alone: Ctrl+Shift+F does not match.
							if ((e.stateMask == SWT.CONTROL) && (c == 'F' || c == 'f')) {
								// 将 Ctrl+F 转发给浏览器
								browser.forceFocus();
								browser.setFocus();
								// The same event is posted again after the browser takes focus. It
								// then arrives with the browser as its widget, so the check above
								// stops it from looping.
								browser.getDisplay().post(e);
							}
						}
					} catch (Throwable e2) {
						PrintInfoUtil.print(e2);
					}

				}
			};
			if (browser != null && !browser.isDisposed()) {
				// The removal hook is added only when the listener is first created, so it is
				// registered once.
				browser.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						browser.getDisplay().removeFilter(SWT.KeyDown,
								findKeyListener);
					}
				});
			}
		}

		if (browser != null && !browser.isDisposed()) {
			browser.getDisplay().addFilter(SWT.KeyDown, findKeyListener);
		}
	}
	
	
	public void showSearchTip(final Composite parent) {

		final Composite tipBar = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		tipBar.setLayoutData(gd);
		gd.heightHint = 30;
		tipBar.setBackground(swtResources.getColor(R.color_yellowf4));
		tipBar.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = frameUtil.createGridLayout(3);
		layout.marginLeft = 10;
		layout.marginRight = 15;
		layout.horizontalSpacing = 10;
		tipBar.setLayout(layout);

		Label linfo = projectGuiUtil.createLabel(tipBar, SWT.NONE);
		linfo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		linfo.setForeground(swtResources.getColor(R.color_black35));
		linfo.setText("可按 Ctrl+F搜索聊天记录");
		// The tip is removed after 3000 ms, and the parent is laid out again so the browser takes
		// back the space.
		getDisplay().timerExec( 3000, new Runnable() {
			public void run() {
				tipBar.dispose();
				if (!parent.isDisposed()) {
					parent.layout();
				}

			}
		});
	}
	
	/**
	 * 获取Html内容
	 */
	public abstract String getPageHtml();
	
	/**
	 * 显示无消息记录
	 */
	public void showNoRecordHtml(boolean isValueAdded, boolean hasPermission,boolean isVisitor){
		// With value-added service and permission, visitors see nothing new and others get the
		// not-visitor message. Without value-added service, the value-added message shows whatever
		// the permission. With value-added service but no permission, the no-privilege message
		// shows.
		if(isValueAdded && hasPermission){
			if(!isVisitor){
				clearContent();
				loadHtml(HtmlUtil.getNoRecordHtml(Messages.history_isnotvisitor));
			}
		}else if(!isValueAdded){
			clearContent();
			loadHtml(HtmlUtil.getNoRecordHtml(Messages.history_valueadded));
		}else{
			clearContent();
			loadHtml(HtmlUtil.getNoRecordHtml(Messages.history_noprivilege));
		}
	}

	/**
	 * 加载Html内容
	 */
	public abstract boolean loadHtml(String html);
	
	/**
	 * 加载Url链接
	 */
	public abstract boolean loadUrl(String url);
	
	/**
	 * The default handles nothing; subclasses may override.
	 */
	public boolean canHandle( Object item ) {
		return false;
	}
	
	/**
	 * 调用页面中的 innerLink 方法
	 */
	public void callInnerLink(String visitorId){
		// The guard skips the call when the page defines no innerLink function.
		executeScript("if(typeof innerLink=='function')innerLink('"+escapeForScript(visitorId)+"')");
	}
	
	/**
	 * 删除所有消息
	 */
	public abstract boolean clearContent();
	
	/**
	 * 返回browser对象
	 */
	public Browser getBrowser(){
		return browser;
	}
	
	public boolean executeScript(String js) {
		if(js==null) return false;
		// Returns false for a null script or a missing or disposed browser, and otherwise returns
		// the result of Browser.execute.
		return browser!=null && !browser.isDisposed() ? browser.execute(js):false;
	}
	
	public Object evaluateScript(String js) {
		// Unlike executeScript, this returns Boolean false as the result object for a null script.
		if(js==null) return false;
		return browser.evaluate(js);
	}
	
	@Override
	public void dispose(){
		if(browser!=null && !browser.isDisposed()) browser.dispose();
		super.dispose();
	}
	
	/**
	 * 设置聊天记录的字体颜色、字号和背景色
	 */
	protected void applyFontStyle(final Browser browser){
		try{
			McChatWinFontColorForm fontForm=LocalSourceCtrl.getInstance().getMemoryService().getChatWinFontColor();
			// With no stored settings, fixed default colours are used.
			if(fontForm==null){
				fontForm=new McChatWinFontColorForm();
				fontForm.setCustomerName("#008000");
				fontForm.setCustomerMsg("#000000");
				fontForm.setVisitorName("#0000FF");
				fontForm.setVisitorMsg("#000000");
				fontForm.setOther("#FF8000");
			}
			String fontSize = HtmlUtil.getDialogRecordFontSize();
			StringBuffer sbParam = new StringBuffer();
			// modifyCssStyle receives one comma-separated string in this order. With the defaults
			// it is "#0000FF,#000000,#008000,#000000,#FF8000".
			sbParam.append(fontForm.getVisitorName()).append(",");
			sbParam.append(fontForm.getVisitorMsg()).append(",");
			sbParam.append(fontForm.getCustomerName()).append(",");
			sbParam.append(fontForm.getCustomerMsg()).append(",");
			sbParam.append(fontForm.getOther());
			browser.execute("modifyCssStyle('" + sbParam.toString() + "','"+fontSize+"')");
			browser.execute("moditlyBody('"+HtmlUtil.getDialogRecordBackColor()+"')");
		}catch(Exception e){
			PrintInfoUtil.print(" 设置访客颜色",e);
		}
	}
}
