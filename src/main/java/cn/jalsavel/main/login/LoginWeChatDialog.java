/*
 * Shows a login window that loads a QR-code page into an embedded browser and reports the login
 * result to the caller through the supplied listener. createBody builds the layout, installs a
 * browser title listener and calls loadLoginPage. That method shows a local loading image, fetches
 * the page HTML on a background Job, then hands the result back to the UI thread. The page signals
 * through document.title: the listener splits "§"-separated values and either fires the caller's
 * listener and closes, or shows an error tip. The title bar also draws a settings button whose
 * state the mouse overrides track, and releasing the mouse on it opens a menu for proxy settings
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
import cn.jalsavel.main.KSReduceSchedule;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.KSDesEncodeUtil;

import java.util.Date;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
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

public class LoginWeChatDialog extends KSFrame2015 {

	/**
	 * Only read when building the exported log file name, where a null value leaves out the
	 * company id and user name.
	 */
	private LoginUserInfo userInfo;
	/**
	 * Must hold the "qrcodePath" entry, which createBody reads once into qrcodeUrl.
	 */
	private Map<String, Object> params;
	/**
	 * Gets one Event per successful login title; when null, success titles are cleared but nothing
	 * is reported and the dialog stays open.
	 */
	private Listener listener;

	/**
	 * Owned by this dialog: created in createBody and released by the dispose listener.
	 */
	private Image backgroundImage;

	private Browser browser;
	private Composite browserComposite;

	private String qrcodeUrl;

	/**
	 * Written by the background Job and read later in the UI-thread runnable; reset to "" before
	 * each fetch so a failed fetch skips setText.
	 */
	private String pageHtml;

	// 标题栏右上角按钮区域
	private Rectangle closeButtonBounds; // 设置按钮
	/**
	 * 0 means normal; the value is passed as the drawing state of the settings button in
	 * paintTitleBar.
	 */
	private int hoverState; // 1:悬停/浮动; 2:点击/选中

	public final String loginBackImagePath = "/skin/icon/loginback.png";

	/**
	 * Created lazily on first use and reused until it is disposed.
	 */
	private Menu contextMenu;

	public LoginWeChatDialog(Shell parent, LoginUserInfo userInfo, Map<String, Object> params, Listener listener) {
		super(parent, SWT.NONE);
		this.userInfo = userInfo;
		this.params = params;
		this.listener = listener;
	}

	public LoginWeChatDialog(Display display, LoginUserInfo userInfo, Map<String, Object> params, Listener listener) {
		super(display, SWT.NONE);
		this.userInfo = userInfo;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void createBody(Composite parent) {
		GridData gd_composite = new GridData(GridData.FILL_HORIZONTAL);
		gd_composite.heightHint = 43;
		bodyCanvas.setLayoutData(gd_composite);
		String path = SWTResourceManager.getDir() + loginBackImagePath;
		// The image file is loaded from the application resource directory.
		backgroundImage = new Image(getDisplay(), path);
		bodyCanvas.setBackgroundImage(backgroundImage);

		browserComposite = new Composite(parent, SWT.NONE);
		browserComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		browserComposite.setLayout(new GridLayout(1, false));

		// 加载登录二维码页面
		browser = new Browser(browserComposite, SWT.NONE);

		qrcodeUrl = KSUtil.getString(params.get("qrcodePath"));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.horizontalIndent = 48;
		browser.setLayoutData(gd);
		browser.addTitleListener(new TitleListener() {

			@Override
			public void changed(TitleEvent event) {
				String value = event.title;
				try {
					PrintInfoUtil.print(" value: " + value);
					Browser aBrowser = (Browser) event.widget;
					// A bare load-complete title carries no data, so it is only cleared; clearing
					// lets a later identical title register as a new change.
					if (value != null && value.equals("unionKey§LoadComplete")) {
						aBrowser.execute("document.title='';");
					} else if (value != null && value.startsWith("unionKey§")) {
						aBrowser.execute("document.title='';");
						// For example "unionKey§x§y" splits into ["unionKey","x","y"], so datas[2]
						// is "y"; a value with fewer than three parts throws and is logged by the
						// catch below.
						String[] datas = value.split("§");
						if (listener != null) {
							Event event1 = new Event();
							event1.data = KSDesEncodeUtil.decodeUrl(datas[2]);
							listener.handleEvent(event1); // 微信登录验证唯一标识
							// Closes only after the listener has handled the event, and only when
							// a listener exists.
							close();
						}
					} else if (value != null && value.startsWith("errorCode§")) {
						aBrowser.execute("document.title='';");
						// For "errorCode§E1", datas[1] is "E1", which is wrapped in a
						// ServerException to look up a display message.
						String[] datas = value.split("§");
						String message = KSPromptDialog.getErrorMessage(new ServerException(datas[1]));
						createTip(browserComposite, message);
					}
				} catch (Exception e) {
					PrintInfoUtil.print("微信登录验证unionId ", e);
				}
			}
		});
		bodyCanvas.redraw();
		registerDisposeListener();
		// Called after the title listener is attached, so titles set by the loaded page are not
		// missed.
		loadLoginPage();

		if (!KS.isconoleShow) {
			// 禁用鼠标右键快捷菜单
			browser.setMenu(new Menu(browser));
		}
	}

	private void loadLoginPage() {

		// Placeholder page shown at once while the network fetch runs in the background.
		StringBuffer bs = new StringBuffer();
		bs.append("<html style=\"width:100%;height:100%;overflow:hidden;\">").append("\n");
		bs.append("<head>").append("\n");
		bs.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />").append("\n");
		bs.append("<title></title>").append("\n");
		bs.append("</head>").append("\n");
		bs.append("<body style=\"width:100%;height:100%;overflow:hidden;\" >").append("\n");
		bs.append("<div sytel=\"overflow: hidden;;position:relative;height:100%;margin:0 auto;\" >").append("\n");
		bs.append("<img  src=\"file:///").append(FileUtil.getAppPath()).append(swtResources.getImagePath(R.base_loading)).append("\"  align=\"center\" style=\"border:0px;position:absolute;top:50%;left:50%;margin-left:-51px;margin-top:-51px\" ").append("\n");
		bs.append("</div>").append("\n");
		bs.append("</body>").append("\n");
		bs.append("</html>").append("\n");
		if (browser != null && !browser.isDisposed()) {
			browser.setText(bs.toString());
		}
		pageHtml = "";
		// The HTTP GET runs on a Job so the UI thread is not blocked by the network.
		Job job = new Job("ManualServiceJob") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					pageHtml = KSUtil.getString(HttpRequestor.newInstance().doGet(qrcodeUrl));
				} catch (Throwable e) {
					PrintInfoUtil.print(" 微信登录验证", e);
				}

				// Browser calls must run on the UI thread, so the result is posted back with
				// asyncExec.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// The browser may have been disposed while the fetch was running, so it is
						// checked again here.
						if (browser != null && !browser.isDisposed()) {
							if (!"".equals(pageHtml)) {
								browser.setText(pageHtml);
							}
							// The browser navigates to the same URL whether or not the fetch
							// succeeded.
							browser.setUrl(qrcodeUrl);
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	private void registerDisposeListener() {
		// Frees the background image when the dialog is disposed.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if (backgroundImage != null && !backgroundImage.isDisposed()) {
					backgroundImage.dispose();
					backgroundImage = null;
				}
			}
		});
	}

	@Override
	protected void paintTitleBar(PaintEvent e) {
		GC gc = e.gc;
		Composite composite = (Composite) e.widget;

		Rectangle clientArea = composite.getClientArea();
		Font oldFont = gc.getFont();

		if (titleFont == null) {
			titleFont = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL);
		}
		gc.setFont(titleFont);

		// 右上角按钮由右向左依次为：关闭；最大化；最小化；设置
		int p_left = 5;
		// Each button is drawn at the right edge of rightArea, and the width is then cut to that
		// button's x so the next one lands to its left; e.g. client width 400 gives 395, and a
		// close button at x=370 leaves 370.
		Rectangle rightArea = new Rectangle(clientArea.x, clientArea.y, clientArea.width - p_left, clientArea.height);
		// The close button is forced visible whatever the caller set.
		closeButtonVisible = true;
		if (closeButtonVisible) {
			closeButtonRect = drawCaptionButton(gc, R.main_close, closeButtonState, rightArea);
			rightArea.width = closeButtonRect.x;
		}
		if (maxButtonVisible) {
			maxButtonRect = drawCaptionButton(gc, maximized ? R.main_restore : R.main_max, maxButtonState, rightArea);
			rightArea.width = maxButtonRect.x;
		}
		if (minButtonVisible) {
			minButtonRect = drawCaptionButton(gc, minimized ? R.main_restore : R.main_min, minButtonState, rightArea);
			rightArea.width = minButtonRect.x;
		}
		// The settings button is drawn last, so it sits leftmost, and it uses hoverState for its
		// look.
		closeButtonBounds = drawCaptionButton(gc, R.long_Set, hoverState, rightArea);
		rightArea.width = closeButtonBounds.x;

		// 绘制图标和文字
		int x = 10;
		int y = 5;

		Image iconImage = getImage();
		final Rectangle ca = bodyCanvas.getClientArea();

		if (iconImage != null) {
			Rectangle imageBounds = iconImage.getBounds();
			if (titleCentered) {
				// Centered on the body canvas height; e.g. a height of 43 and a 16-pixel icon
				// gives y = 13.
				y = (ca.height - imageBounds.height) / 2;
			}
			gc.drawImage(iconImage, x, y);
			x += iconImage.getBounds().width + 2;
		}

		// 窗口标题文字
		String text = getText();
		if (text != null && !"".equals(text)) {
			gc.setForeground(swtResources.getColor(R.color_white));
			Point shapeExtent = gc.textExtent(text);
			if (titleCentered) {
				y = (ca.height - shapeExtent.y) / 2;
			}
			// The title is truncated to the space between the icon and the leftmost button.
			int canUseWidth = rightArea.width - x;
			String txt = frameUtil.truncateText(gc, text, canUseWidth);
			gc.drawString(txt, x, y, true);
		}
		// Restores the caller's font, since the GC belongs to the paint event.
		gc.setFont(oldFont);
	}

	@Override
	public void mouseMove(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		// Reset on every move, so the hover look lasts only while the pointer stays over the
		// button.
		hoverState = 0;
		if (closeButtonBounds != null && closeButtonBounds.contains(point)) {
			hoverState = 1;
			bodyCanvas.redraw();
		} else {
			super.mouseMove(e);
		}
	}

	@Override
	public void mouseDown(MouseEvent e) {

		Point point = new Point(e.x, e.y);
		if (closeButtonBounds != null && closeButtonBounds.contains(point)) {

			// Pressed state; mouseUp clears it.
			hoverState = 2;
			bodyCanvas.redraw();
		} else {
			super.mouseDown(e);
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {

		Point point = new Point(e.x, e.y);
		if (closeButtonBounds != null && closeButtonBounds.contains(point)) {
			hoverState = 0;
			bodyCanvas.redraw();
			// A release over the button opens the settings menu just below it.
			showContextMenu(closeButtonBounds);
		} else {
			super.mouseUp(e);
		}
	}

	@Override
	public void mouseExit(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		if (closeButtonBounds != null && closeButtonBounds.contains(point)) {
			hoverState = 0;
			bodyCanvas.redraw();
		} else {
			// Repaints only when a hover or pressed look is still showing, avoiding needless
			// redraws.
			if (hoverState != 0) {
				hoverState = 0;
				bodyCanvas.redraw();
			}
			super.mouseExit(e);
		}
	}

	@Override
	public void initWindow(String title) {

		// A null title becomes "" before it is used for both the tooltip and the text.
		title = title == null ? "" : title;

		resizable = false;
		titleCentered = true;
		maxButtonVisible = false;
		minButtonVisible = true;
		titleFont = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL);
		setToolTipText(title);
		setText(title);
		setImage(swtResources.getImage(R.main_ksAnti));
		setImages(new Image[] { swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32) });
		setBackground(swtResources.getColor(R.color_white));
		setBackgroundMode(SWT.INHERIT_FORCE);
		initLayout(null, 2);
	}

	public void resizeShell(Shell shell) {

		// When no place is defined, the shell keeps its size but is still centered.
		Rectangle clientArea = swtResources.getLoginGcFrom(R.login_back, null).getPlace();
		if (clientArea != null) {
			shell.setSize(clientArea.width, clientArea.height);
		}
		frameUtil.centerShell(shell);
	}

	/**
	 * 系统设置菜单
	 * 
	 * @param bounds 设置按钮区域
	 */
	public void showContextMenu(Rectangle bounds) {

		if (contextMenu == null || contextMenu.isDisposed()) {
			createContextMenu();
		}

		// Checked again in case creation did not produce a usable menu.
		if (contextMenu == null || contextMenu.isDisposed()) {
			return;
		}
		// Converts the button's corner to screen coordinates so the menu opens at the button's
		// bottom-left.
		Point point = toDisplay(new Point(bounds.x, bounds.y));
		contextMenu.setLocation(point.x, point.y + bounds.height);
		contextMenu.setVisible(true);
	}

	private void createContextMenu() {

		// Prevents a second menu from being built while one is still alive.
		if (contextMenu != null && !contextMenu.isDisposed()) {
			return;
		}

		contextMenu = new Menu(getShell());
		final MenuItem settingsItem = addMenuItem(contextMenu, "代理设置", null);
		final MenuItem logItem = addMenuItem(contextMenu, "导出日志", null);

		// 以下是设置操作
		SelectionAdapter sa = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				Widget widget = e.widget;
				if (widget.equals(settingsItem)) {
					LoginSetDialog dialog = new LoginSetDialog(getShell());
					dialog.open();
				} else if (widget.equals(logItem)) {
					FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
					dialog.setFilterExtensions(new String[] { "*.zip" });
					// The file name joins parts with "_": the log prefix, then company id and user
					// name when known, then the formatted current date.
					StringBuilder fileNameBuild = new StringBuilder();
					fileNameBuild.append(Messages.main_ksfilelog);
					if (userInfo != null) {
						fileNameBuild.append("_").append(userInfo.getBaseCompId());
						fileNameBuild.append("_").append(userInfo.getUserName());
					}
					fileNameBuild.append("_").append(KSUtil.getNewDateFormat(new Date(), Messages.dialog_record_export_date));
					dialog.setFileName(fileNameBuild.toString());
					// A null result means the user cancelled, so nothing is exported.
					String fileName = dialog.open();
					if (fileName != null) {
						KSReduceSchedule schedule = new KSReduceSchedule(getShell());
						schedule.setSize(300, 160);
						schedule.centerShellIfValid(schedule);
						schedule.open();
						// Archives the logs directory into the chosen file and passes the item
						// text as the third argument.
						schedule.deriveArchive(FileUtil.getLogsPath(), fileName, logItem.getText());
					}
				}
			}
		};
		settingsItem.addSelectionListener(sa);
		logItem.addSelectionListener(sa);
	}

	private MenuItem addMenuItem(Menu menu, String menuText, String imageId) {
		// Every item built through this helper is a plain push item.
		return createMenuItem(menu, SWT.PUSH, menuText, imageId);
	}

	private MenuItem createMenuItem(Menu menu, int type, String menutext, String imageId) {
		MenuItem menuItem = new MenuItem(menu, type);
		menuItem.setText(menutext);
		if (imageId != null) {
			menuItem.setImage(swtResources.getImage(imageId));
		}
		return menuItem;
	}
}
