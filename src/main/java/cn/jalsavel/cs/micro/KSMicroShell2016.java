/*
 * Shows a frameless pop-up window that hosts an embedded browser for a web-based customer-service
 * page, kept as one static instance by show. buildContent lays out a blue header strip and a
 * bordered white area holding the browser, then calls initData. initData shows a local loading
 * image, asks the core server for a JSON config on a background Job, and on the UI thread builds
 * the page address from the config's url value and navigates there. Any failure swaps in a
 * clickable reload link that sets document.title, and a title listener turns that title back into
 * another initData call. The same listener copies to the clipboard when the page sets a title
 * beginning with copy_content.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.statistics.RibbonShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * 功能：微客服2016弹出界面
 */
public class KSMicroShell2016 extends RibbonShell {

	/**
	 * Holds the relative path read from the config's url key, then is replaced by the absolute
	 * address built from it before navigation.
	 */
	private String url;
	private Browser browser;
	private Image titleImage;
	
	/**
	 * Set only by show; reused while open and recreated once disposed.
	 */
	public static KSMicroShell2016 instance;

	public KSMicroShell2016(Display display, int appOptions) {
		// NO_TRIM removes the native border and title bar, so the frame is painted by paintFrame
		// instead.
		super(display, (appOptions) | SWT.NO_TRIM);
	}

	public KSMicroShell2016(Shell parent, int appOptions) {
		super(parent, (appOptions) | SWT.NO_TRIM);
	}

	@Override
	public void buildContent(final Shell content) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 50;
		contentArea.setLayoutData(gridData);

		contentArea.setBackground(swtResources.getColor(R.color_blue12));
		// INHERIT_FORCE makes children of the header draw on its blue background.
		contentArea.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite comp = new Composite(content, SWT.DOUBLE_BUFFERED);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// The 1-pixel side margins and 3-pixel bottom margin keep the browser from covering the
		// border drawn by the paint listener.
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginBottom = 3;
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setBackground(swtResources.getColor(R.color_white));
		comp.setLayout(layout);

		comp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite) e.widget).getClientArea();
				gc.setForeground(swtResources.getSkinColor(R.color_blue12));
				// Width and height minus one keep the rounded border inside the client area; the
				// two short lines then square off the top corners where the area meets the header.
				gc.drawRoundRectangle(0, 0, bounds.width - 1, bounds.height - 1, 8, 8);
				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(bounds.width - 1, 0, bounds.width - 1, 2);
			}
		});

		browser = new Browser(comp, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				String title = event.title;
				// The page talks to Java through its document title, which the page script sets
				// and this listener reads.
				if (title != null && title.equals("RELOADERR")) {
					if (KSMicroShell2016.this.browser != null && !KSMicroShell2016.this.browser.isDisposed()) {
						// Clearing the title lets the same value fire a change again later; the
						// empty title matches neither branch.
						KSMicroShell2016.this.browser.execute("document.title=''");
					}
					initData();
				}else if (title != null && title.startsWith("copy_content")) {
					if (KSMicroShell2016.this.browser != null && !KSMicroShell2016.this.browser.isDisposed()) {
						KSMicroShell2016.this.browser.execute("document.title=''");
					}
					
					try {
						// The title itself runs as a JavaScript expression, so a title such as
						// copy_content() becomes "return copy_content()", and its result is copied
						// as a string.
						String jsFun = "return " + title;
						Object obj = browser.evaluate(jsFun);
						
						String str = KSUtil.getString(obj);
						Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
						StringSelection selection = new StringSelection(str);
						clipboard.setContents(selection, selection);
					}catch (Exception e) {
						// On failure the error is only logged and the clipboard is left unchanged.
						PrintInfoUtil.print("智慧微客服复制数据出错！",e);
					}
				}
			}
		});

		// An empty menu replaces the browser's default right-click menu.
		browser.setMenu(new Menu(browser));
		initData();
	}

	@Override
	public void initData() {
		String loaingText = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td>"
				+ "<img src=\"file:///" + FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.base_loading) + "\" align=\"center\" style=\"border:0px;\"/>" + "</td></tr></table>";
		if(browser != null && !browser.isDisposed()){
			browser.setText(loaingText);
		}

		// The server request runs off the UI thread; every widget change goes back through
		// asyncExec.
		Job job = new Job("initData") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				try{
					KsMessage message = (KsMessage) Httptools.requestCore("wx_loadWxTopIcons");
					// Only code 8 continues; any other code throws ServerException, which the
					// catch below turns into the reload link.
					if(message.getCode() == 8){
						
						// The window may have been closed while the request was running.
						if(isDisposed()){
							return Status.OK_STATUS;
						}
						
						String jsonStr = KSUtil.getString(message.getBean());
						// An empty object from the server is replaced by a built-in default
						// config, whose url entry still supplies the page path.
						if("{}".equals(jsonStr)){
							jsonStr = "{\"bg_icon\":{\"url\":\"images/weixin/top/seled.png\",\"size\":2505},\"bg_selicon\":{\"url\":\"images/weixin/top/m_over.png\",\"size\":2076},\"url\":\"nv2014/wx/cslogin.do\",\"icons\":[{\"icon\":{\"url\":\"images/weixin/top/xxjl.png\",\"size\":3241},\"text\":\"消息记录\",\"key\":\"xiaoxi\"},{\"icon\":{\"url\":\"images/weixin/top/kfgl.png\",\"size\":4023},\"text\":\"客户管理\",\"key\":\"kehu\"},{\"icon\":{\"url\":\"images/weixin/top/shezhi.png\",\"size\":3874},\"text\":\"设置中心\",\"key\":\"shezhi\"},{\"icon\":{\"url\":\"images/weixin/top/gzhshezhi.png\",\"size\":3521},\"text\":\"公众号设置\",\"key\":\"gongzhonghao\"}]}";
						}
						final JSONObject jsonObject = JSONObject.fromObject(jsonStr);
						
						// The JSON is parsed on the worker thread, but the browser is only touched
						// here on the UI thread.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								try{
									@SuppressWarnings("unchecked")
									Iterator<Object> keys = jsonObject.keys();
									while (keys.hasNext()) {
										String key = KSUtil.getString(keys.next());
										Object value = jsonObject.get(key);
										if (value instanceof JSONArray) {
											if("icons".equals(key)){
												JSONArray jsonArray = (JSONArray)value;
												for(int i=0;i<jsonArray.size();i++){
													
												}
											}
										}else if(value instanceof JSONObject){
											if("bg_icon".equals(key)){
												
											}else if("bg_selicon".equals(key)){
												
											}else if("accounts".equals(key)){
												
											}else if(!"url".equals(key)){
												
											}
										}else if("url".equals(key)){
											url = KSUtil.getString(jsonObject.get(key));
										}
									}
									// Checked again because asyncExec runs later, after the window
									// may have been disposed.
									if(isDisposed()){
										return;
									}
									browser.setText("");
									
									StringBuffer urlBuf = new StringBuffer();
									// For example, host H and url nv2014/wx/cslogin.do give
									// H/nv2014/wx/cslogin.do followed by the validation string and
									// &commCsVer=7.09.46.
									urlBuf.append(Httptools.getCoreHost()).append("/").append(url);
									urlBuf.append(Httptools.getValidateString()).append("&").append("commCsVer");
									urlBuf.append("=").append("7.09.46");
									url = urlBuf.toString();
									
									PrintInfoUtil.print(" url: " + url);
									browser.setUrl(url);
								}catch(Exception e){
									PrintInfoUtil.print("微客服管理界面初始化数据 111 ",e);
									// Errors while building the address or navigating also fall
									// back to the reload link.
									showReloadError();
								}
							}
						});
					}else{
						throw new ServerException(message.getCode());
					}
				}catch(Exception e){
					PrintInfoUtil.print("微客服管理界面初始化数据",e);
					showReloadError();
				}
				
				// The Job reports OK even after an error; failures show only in the browser.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/** 显示重新加载错误 */
	private void showReloadError(){
		// RELOADERR is the exact title the listener checks, so clicking the link retries initData.
		showErrorPage("RELOADERR");
	}

	/** 显示错误页面 */
	private void showErrorPage(final String title) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The title is placed inside single quotes in the onclick script that sets
				// document.title.
				String errText = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td>"
						+ "<span style=\"font-size:13px;color:#4BB4E7;cursor:pointer;text-decoration:underline;\" onclick=\"document.title='"+ title + "';\">"
						+ Messages.err_base_reloadpage + "</span>" + "</td></tr></table>";
				// The runnable may run after the window or browser has been disposed.
				if(browser != null && !browser.isDisposed()){
					browser.setText(errText);
				}
			}
		});
	}

	@Override
	public void onTabClick(String id) {
	}

	@Override
	public void refreshSkin() {
	}

	/**
	 * Sets the title, icons and white background, builds the frame with initUi(0), then flashes
	 * the window through its native handle.
	 */
	public void setupWindow() {
		String text = " 智慧"+ Messages.micro_reul;
		this.setToolTipText(text);
		this.setText(text);
		this.setImage(swtResources.getImage(R.microImg_titleicon));
		this.setImages(new Image[]{swtResources.getImage(R.main_ks16),swtResources.getImage(R.main_ks32)});
		this.setBackground(swtResources.getColor(R.color_white));
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		this.initUi(0);
		Extension.FlashWindow(handle, true);
	}

	@Override
	protected void paintFrame(PaintEvent e) {
		GC gc = e.gc;
		Rectangle b = ((Composite) e.widget).getClientArea();

		Font oldFont = gc.getFont();
		// Title buttons are laid out right to left from 5 pixels inside the right edge; each drawn
		// button's x becomes the width limit for the next, so width 1000 starts at 995 and then
		// shrinks to the close button's left edge.
		int buttonX = b.width - 5;
		Rectangle rect = new Rectangle(b.x, b.y, buttonX, b.height);
		// The close button is drawn whatever closeVisible held before.
		closeVisible = true;
		if (closeVisible) {
			closeBounds = drawTitleButton(gc, R.main_close, closeState, rect);
			rect.width = closeBounds.x;
		}
		if (restoreVisible) {
			restoreBounds = drawTitleButton(gc, (maximized ? R.main_restore : R.main_max), restoreState, rect);
			rect.width = restoreBounds.x;
		}
		if (minVisible) {
			minBounds = drawTitleButton(gc, R.main_min, minState, rect);
			rect.width = minBounds.x;
		}

		// The icon starts at x 15, and the title text starts 5 pixels past the icon, or at 15 when
		// there is no icon.
		int iconX = 15;
		int titleX = 10;
		Image icon = getImage();
		if (icon != null) {
			Rectangle bounds = icon.getBounds();
			gc.drawImage(icon, iconX, (b.height - bounds.height) / 2);
			iconX += bounds.width + 5;
		}

		String text = getText();
		if (text != null && !"".equals(text)) {
			gc.setFont(swtResources.getFont("微软雅黑", FontResources.f12, SWT.NONE));
			gc.setForeground(swtResources.getColor(R.color_white));
			// The text extent centres the title vertically in the frame.
			Point p = gc.textExtent(text);
			gc.drawString(text, iconX, (b.height - p.y) / 2, true);
		}
		// The caller's font is restored so later painting with this GC is unaffected.
		gc.setFont(oldFont);
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	public static void show(Display display){
		// A disposed or never-created window is rebuilt and set up; otherwise the open one is
		// reused.
		if(instance == null || instance.isDisposed()){
			instance = new KSMicroShell2016(display, SWT.NONE);
			instance.setupWindow();
		}
		// Raising the window to topmost before opening and back to not-topmost afterwards brings
		// it to the front without leaving it always on top.
		OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST,instance.getLocation().x, instance.getLocation().y, instance.getBounds().width,instance.getBounds().height, 0);
		instance.setMinimized(false);
		// A window that is not maximized is sized to 1000 by 700 and centred before toggleMaximize
		// is called.
		if(!instance.maximized){
			instance.setSize(1000, 700);
			frameUtil.centerShell(instance);
			instance.toggleMaximize();
		}
		instance.open();
		OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width,instance.getBounds().height, 0);
	}
}
