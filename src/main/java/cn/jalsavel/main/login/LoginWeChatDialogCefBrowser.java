/*
 * A login window that shows a web page from the "qrcodePath" parameter in an embedded Chromium
 * browser and uses the page's title as a message channel. A title of the form "unionKey§…§value"
 * has its third part decoded, handed to the caller's listener as event data, and then the window
 * closes. A title of the form "errorCode§code" shows an error tip instead. A local loading page is
 * shown first, while a background job fetches the same URL. The title bar is painted by hand with
 * close, minimize and settings buttons, and the settings button opens a menu for proxy settings
 * and log export.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HttpRequestor;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.main.KSReduceSchedule;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.KSDesEncodeUtil;

import java.util.Date;
import java.util.Map;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class LoginWeChatDialogCefBrowser extends KSFrame2015{
	private LoginUserInfo userInfo;
	/**
	 * In the shown code only the "qrcodePath" entry is read.
	 */
	private Map<String, Object> params;
	/**
	 * Receives the decoded key on a successful login. When null, a success title only clears the
	 * page title and the window stays open.
	 */
	private Listener listener;

	// 背景图片
	private Image backgroundImage;
	private KSTCefBrowser browser;
	private Composite browserContainer;

	/**
	 * Set in createBody before loadLoadingPage runs, because the background job and the later
	 * loadUrl both read it.
	 */
	private String qrcodePath;
	/**
	 * Written by the background job and read in the UI-thread runnable. It is reset to "" before
	 * each job, so it stays empty when the fetch throws.
	 */
	private String responseContent;

	/**
	 * Recomputed on every title-bar paint. It is null until the first paint, which is why every
	 * mouse handler checks it first.
	 */
	private Rectangle settingsButtonBounds;// 设置按钮
	/**
	 * Values used are 0 (normal), 1 (hover) and 2 (pressed). It is passed as the button state to
	 * drawCaptionButton.
	 */
	private int hoverState;// 鼠标悬浮设置按钮状态

	// 背景图片
	public final String loginBackPath = "/skin/icon/loginback.png";
	private Menu contextMenu;

	public LoginWeChatDialogCefBrowser(Shell parent, LoginUserInfo userInfo, Map<String, Object> params, Listener listener) {
		super(parent, SWT.NONE);
		this.userInfo = userInfo;
		this.params = params;
		this.listener = listener;
	}

	public LoginWeChatDialogCefBrowser(Display display, LoginUserInfo userInfo, Map<String, Object> params, Listener listener) {
		super(display, SWT.NONE);
		this.userInfo = userInfo;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void createBody(Composite body) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 43;
		bodyCanvas.setLayoutData(gridData);

		// This local shadows the field of the same name and prefixes it with the resource
		// directory.
		String loginBackPath = SWTResourceManager.getDir() + this.loginBackPath;

		// This window owns the image; the listener from addDisposeListener2 frees it.
		backgroundImage = new Image(getDisplay(), loginBackPath);
		bodyCanvas.setBackgroundImage(backgroundImage);

		browserContainer = new Composite(body, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		browserContainer.setLayoutData(gd);
		browserContainer.setLayout(new GridLayout(1, false));
		browser = new KSTCefBrowser(browserContainer, SWT.EMBEDDED);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		qrcodePath = KSUtil.getString(params.get("qrcodePath"));

		GridData browserGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		browserGridData.horizontalIndent = 48;
		browser.setLayoutData(browserGridData);
		browser.showContent(qrcodePath);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Example: the title "unionKey§a§b" splits into ["unionKey","a","b"], and keys[2]="b" is
		// decoded. Clearing the title lets the page post the same message again as a new change. A
		// title with too few parts throws, and the catch below logs it.
		browser.addDisplayHandler(new CefDisplayHandlerAdapter() {
			@Override
			public void onTitleChange(CefBrowser browser, String title) {
				String value = title;
				try {
					PrintInfoUtil.print(" value: " + value);
					System.out.println(" value: " + value);
					
					if (value != null && value.equals("unionKey§LoadComplete")) {// 页面加载完毕
						browser.executeJavaScript("document.title='';", "", 0);
					} else if (value != null && value.startsWith("unionKey§")) {
						browser.executeJavaScript("document.title='';", "", 0);
						String[] keys = value.split("§");
						if (listener != null) {
							Event event = new Event();
							event.data = KSDesEncodeUtil.decodeUrl(keys[2]);
							listener.handleEvent(event);
							// The window closes only after the listener has handled the event.
							close();
						}
					} else if (value != null && value.startsWith("errorCode§")) {
						browser.executeJavaScript("document.title='';", "", 0);
						String[] keys = value.split("§");
						// keys[1] is the server code, resolved to a readable message. The window
						// stays open so the user can retry.
						String tip = KSPromptDialog.resolveErrorMessage(new ServerException(keys[1]));
						createTip(browserContainer, tip);
					}

				} catch (Exception e) {
					PrintInfoUtil.print("微信登录验证unionId ", e);
				}
			}
		});
		bodyCanvas.redraw();
		// 窗口销毁
		this.addDisposeListener2();
		// 先显示加载页，再加载二维码页面
		loadLoadingPage();
		// With the console flag off, an empty menu is attached, so right-clicking the browser
		// shows no entries.
		if (!KS.isconoleShow) {
			browser.setMenu(new Menu(browser));
		}
	}

	/**
	 * Shows a centered loading image right away, then fetches qrcodePath off the UI thread and
	 * swaps the result in.
	 */
	private void loadLoadingPage() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html style=\"width:100%;height:100%;overflow:hidden;\">").append("\n");
		sb.append("<head>").append("\n");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />").append("\n");
		sb.append("<title></title>").append("\n");
		sb.append("</head>").append("\n");
		sb.append("<body style=\"width:100%;height:100%;overflow:hidden;\" >").append("\n");
		sb.append("<div sytel=\"overflow: hidden;;position:relative;height:100%;margin:0 auto;\" >").append("\n");
		// The -51 px margins pull the image back from the exact page midpoint so its centre sits
		// there.
		sb.append("<img  src=\"file:///").append(FileUtil.getAppPath()).append(swtResources.getImagePath(R.base_loading)).append("\"  align=\"center\" style=\"border:0px;position:absolute;top:50%;left:50%;margin-left:-51px;margin-top:-51px\" ").append("\n");
		sb.append("</div>").append("\n");
		sb.append("</body>").append("\n");
		sb.append("</html>").append("\n");
		// The browser may already be disposed if the window closed before this ran.
		if (browser != null && !browser.isDisposed()) {
			browser.openHtmlInWindow(sb.toString());
		}
		responseContent = "";
		new Job("ManualServiceJob") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// Runs on a worker thread; any failure is only logged and leaves
					// responseContent empty.
					responseContent = KSUtil.getString(HttpRequestor.newInstance().doGet(qrcodePath));
				}catch(Throwable e){
					PrintInfoUtil.print(" 微信登录验证", e);
				}
				// Widgets may only be touched on the UI thread, hence asyncExec. The disposed
				// check covers a window closed during the fetch.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (browser != null && !browser.isDisposed()) {
							// Fetched HTML is shown first when present, but the URL is loaded in
							// every case.
							if(!"".equals(responseContent)){
								browser.openHtmlInWindow(responseContent);	
							}
							browser.loadUrl(qrcodePath);
						}

					}
				});
				return Status.OK_STATUS;

			}
		}.schedule();
	}

	private void addDisposeListener2() {
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent disposeevent) {
				if (backgroundImage != null && !backgroundImage.isDisposed()) {
					backgroundImage.dispose();
					backgroundImage = null;
				}
			}
		});
	}

	// 绘制标题栏
	@Override
	protected void paintTitleBar(PaintEvent e) {
		// Caption buttons are laid out right to left. After each drawCaptionButton call,
		// rectangle.width shrinks to that button's x, so the next button sits to its left.
		// Example: a 400 px client area gives 395, and a close button at x=370 leaves 370 for the
		// rest.
		GC gc = e.gc;
		Composite obj = (Composite) e.widget;
		Rectangle rect = obj.getClientArea();

		Font old = gc.getFont();
		if (titleFont == null) {
			titleFont = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL);
		}
		gc.setFont(titleFont);
		int extwidth = 5;
		final int maxWidth = rect.width - extwidth;
		Rectangle rectangle = new Rectangle(rect.x, rect.y, maxWidth, rect.height);
		// 先画X关闭按钮，再画最大化、最小化按钮，剩余宽度用于标题文本
		closeButtonVisible = true;
		if (closeButtonVisible) {
			closeButtonRect = drawCaptionButton(gc, R.main_close, closeButtonState, rectangle);
			rectangle.width = closeButtonRect.x;
		}
		if (maxButtonVisible) {
			maxButtonRect = drawCaptionButton(gc, maximized ? R.main_restore : R.main_max, maxButtonState, rectangle);
			rectangle.width = maxButtonRect.x;
		}
		if (minButtonVisible) {
			minButtonRect = drawCaptionButton(gc, (minimized ? R.main_restore : R.main_min), minButtonState, rectangle);
			rectangle.width = minButtonRect.x;
		}
		
		// The settings button is drawn on every paint, left of the other buttons, using
		// hoverState.
		settingsButtonBounds = drawCaptionButton(gc, R.long_Set, hoverState, rectangle);
		rectangle.width = settingsButtonBounds.x;
		
		int x = 10;
		int y = 5;
		String text;
		Image img;
		img = getImage();
		Rectangle clientArea = bodyCanvas.getClientArea();
		if (img != null) {
			Rectangle bound = img.getBounds();
			if (titleCentered) {
				// Centers vertically in the body canvas height, not the title rectangle.
				y = (clientArea.height - bound.height) / 2;
			}
			gc.drawImage(img, x, y);
			x += img.getBounds().width + 2;
		}
		text = getText();
		if (text != null && !"".equals(text)) {
			gc.setForeground(swtResources.getColor(R.color_white));
			Point point = gc.textExtent(text);
			if (titleCentered) {
				y = (clientArea.height - point.y) / 2;
			}
			// The text may use only the space between the icon's end and the leftmost button, and
			// is truncated to fit.
			int extent = rectangle.width - x;
			gc.drawString(frameUtil.truncateText(gc, text, extent), x, y, true);
		}
		gc.setFont(old);
	}

	@Override
	public void mouseMove(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		// Cleared on every move. A redraw happens here only over the settings button; otherwise
		// the base class handles hover.
		hoverState = 0;
		if (settingsButtonBounds != null && settingsButtonBounds.contains(point)) {
			hoverState = 1;
			bodyCanvas.redraw();
		} else {
			super.mouseMove(e);
		}
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		if (settingsButtonBounds != null && settingsButtonBounds.contains(point)) {
			// Shows the pressed look; the menu opens only on release.
			hoverState = 2;
			bodyCanvas.redraw();
		}else{
			super.mouseDown(e);
		}
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		if (settingsButtonBounds != null && settingsButtonBounds.contains(point)) {
			hoverState = 0;
			bodyCanvas.redraw();
			// The menu opens just below the button.
			showContextMenu(settingsButtonBounds);
		}else{
			super.mouseUp(e);
		}
	}
	
	@Override
	public void mouseExit(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		if (settingsButtonBounds != null && settingsButtonBounds.contains(point)) {
			hoverState = 0;
			bodyCanvas.redraw();
		}else{
			// When the pointer leaves elsewhere, a leftover hover or pressed look is cleared
			// before the base handler runs.
			if (hoverState != 0) {
				hoverState = 0;
				bodyCanvas.redraw();
			}
			super.mouseExit(e);
		}
	}
	
	@Override
	public void initWindow(String title) {
		// A null title becomes "" so setText and setToolTipText get a string.
		if (title == null)
			title = "";
		resizable = false;
		titleCentered = true;
		maxButtonVisible = false; // 隐藏最大化
		minButtonVisible = true;
		titleFont = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL);
		this.setToolTipText(title);
		this.setText(title);
		this.setImage(swtResources.getImage(R.main_ksAnti));
		this.setImages(new Image[] { swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32) });
		this.setBackground(swtResources.getColor(R.color_white));
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		initLayout(null, SWT.INHERIT_FORCE);
	}

	/**
	 * Sizes the shell to the placement rectangle of the login background image, when there is one,
	 * and centers the shell either way.
	 */
	public void sizeToBackground(Shell shell) {
		Rectangle r;
		r = swtResources.getLoginGcFrom(R.login_back, null).getPlace();
		if (r != null) {
			shell.setSize(r.width, r.height);
		}
		frameUtil.centerShell(shell);
	}
	
	
	/**
	 * The menu is created lazily on first use and recreated if disposed. The second check covers a
	 * creation that failed.
	 */
	public void showContextMenu(Rectangle bounds) {
		if (contextMenu == null || contextMenu.isDisposed()){
			createContextMenu();
		}
		if (contextMenu == null || contextMenu.isDisposed()) {
			return;
		}
		// Button coordinates are local to this window. Example: bounds (300,5,20,20) at display
		// (900,205) puts the menu at y=225.
		Point point = toDisplay(new Point(bounds.x, bounds.y));
		contextMenu.setLocation(point.x, point.y + bounds.height);
		contextMenu.setVisible(true);
	}
	
	private void createContextMenu() {
		if (contextMenu != null && !contextMenu.isDisposed()) {
			return;
		}
		// The parent is the shell; the menu is kept and reused across openings.
		contextMenu = new Menu(getShell());
		final MenuItem proxySettingsItem = addMenuItem(contextMenu, "代理设置", null);
		final MenuItem exportLogItem = addMenuItem(contextMenu, "导出日志", null);
		// One listener serves both items and tells them apart by widget identity.
		SelectionAdapter listener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				Widget obj = e.widget;
				if (obj.equals(proxySettingsItem)) {
					LoginSetDialog loginSetDialog = new LoginSetDialog(getShell());
					loginSetDialog.open();
				} else if (obj.equals(exportLogItem)) {
					FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
					dialog.setFilterExtensions(new String[] { "*.zip" });
					// The default name is the log prefix, then company id and user name when
					// userInfo is set, then the formatted current date, joined by "_".
					StringBuilder builder = new StringBuilder();
					builder.append(Messages.main_ksfilelog);
					if (userInfo != null) {
						builder.append("_").append(userInfo.getBaseCompId());
						builder.append("_").append(userInfo.getUserName());
					}
					builder.append("_").append(KSUtil.getNewDateFormat(new Date(), Messages.dialog_record_export_date));
					dialog.setFileName(builder.toString());
					String path = dialog.open();
					if (path != null) {
						// A progress window opens before the logs folder is archived to the chosen
						// path; the item's text is passed along.
						KSReduceSchedule reduceSchedule = new KSReduceSchedule(getShell());
						reduceSchedule.setSize(300, 160);
						reduceSchedule.centerShellIfValid(reduceSchedule);
						reduceSchedule.open();
						reduceSchedule.deriveArchive(FileUtil.getLogsPath(), path, exportLogItem.getText());
					}
				}

			}

		};
		proxySettingsItem.addSelectionListener(listener);
		exportLogItem.addSelectionListener(listener);
	}
	
	/**
	 * Adds a push-style item.
	 */
	private MenuItem addMenuItem(Menu menu, String text, String imagePath) {
		return createMenuItem(menu, SWT.PUSH, text, imagePath);
	}
	
	
	private MenuItem createMenuItem(Menu parent, int style, String text, String imagePath) {
		MenuItem menuItem = new MenuItem(parent, style);
		menuItem.setText(text);
		// The image is optional; a null path leaves the item text-only.
		if (imagePath != null)
			menuItem.setImage(swtResources.getImage(imagePath));
		return menuItem;
	}
}
