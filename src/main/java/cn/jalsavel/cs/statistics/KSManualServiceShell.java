/*
 * Shows a customer-service web page in an embedded SWT Browser below a fixed header image, inside
 * a borderless window whose frame this class paints itself. loadPage first shows a local loading
 * image, then fetches the page URL on a background Job and hands the result back to the UI thread.
 * If the fetch fails, showReloadError writes a small page whose link sets the document title to
 * RELOADERR. The TitleListener added in buildContent sees that title and calls loadPage again. The
 * static show() reuses a single live instance and brings it to the front on each call.
 */
package cn.jalsavel.cs.statistics;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class KSManualServiceShell extends RibbonShell{

	private String url;
	private Browser browser;

	public KSManualServiceShell(Display display, int style){
		// NO_TRIM is OR'ed into any caller style, so the platform draws no title bar or border and
		// paintFrame draws them instead.
		super(display, style | SWT.NO_TRIM);
	}

	public KSManualServiceShell(Shell parent, int style){
		super(parent, style | SWT.NO_TRIM);
	}

	@Override
	public void buildContent(Shell shell) {
		// callerIdState picks which frame of the feedback image strip paintFrame draws; 0 is the
		// leftmost frame.
		callerIdState = 0;//初始化状态。

		Image manualBg = swtResources.getImage(R.manual_bg);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The header's height is taken from the background image's height.
		gd.heightHint = manualBg.getBounds().height;
		contentArea.setLayoutData(gd);
		contentArea.setBackgroundImage(manualBg);

		final Composite browserComp = new Composite(shell, SWT.DOUBLE_BUFFERED);
		final GridLayout gl = new GridLayout(1,false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		// The 1-pixel side margins and 3-pixel bottom margin keep the browser off the border drawn
		// by the paint listener below.
		gl.marginLeft = 1;
		gl.marginRight = 1;
		gl.marginBottom = 3;
		browserComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		browserComp.setBackground(swtResources.getColor(R.color_white));
		browserComp.setLayout(gl);

		browserComp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle rect = ((Composite)e.widget).getClientArea();
				gc.setForeground(swtResources.getSkinColor(R.color_grayd3));
				gc.drawRoundRectangle(0, 0, rect.width - 1, rect.height - 1, 8, 8);
				// These short vertical lines at both edges, from y 0 to 2, fill the top of the
				// rounded corners so the top corners look square; for a 300-pixel width they are
				// at x 0 and x 299.
				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(rect.width - 1, 0, rect.width - 1, 2);
			}
		});

		browser = new Browser(browserComp, SWT.NONE);
		GridData browserLayout = new GridData(GridData.FILL_BOTH);
		browser.setLayoutData(browserLayout);

		// The company id is appended to the URL as is, while the login name is URL-encoded.
		BaseCustInfoForm baseCustInfoForm = LocalSourceCtrl.getInstance().getMemoryService().getCustInfo();

		url = "http://service.example/artcs" +
				"?_ci=" + baseCustInfoForm.getBaseCompId() +
				"&_ln=" + StringUtils.urlEncode(baseCustInfoForm.getBaseLoginName());

		//监听title变化。
        browser.addTitleListener(new TitleListener() {
            @Override
			public void changed(TitleEvent event) {
                String title = event.title;
                // The title is cleared before reloading so a later click on the error link changes
                // the title again and fires this listener once more.
                if (title != null && title.equals("RELOADERR")) {
                	if(browser != null && !browser.isDisposed()){
                		browser.execute("document.title=''");
                	}
                	loadPage();
                }
            }
        });
		loadPage();
	}

	//显示失败信息，并提供重新刷新按钮
	private void showReloadError(){
		// This is called from the Job's worker thread, so the browser update is posted to the UI
		// thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				String errorMsg = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\">" +
			   			 "<tr><td><span style=\"font-size:13px;color:#4BB4E7;cursor:pointer;text-decoration:underline;\" onclick=\"document.title='RELOADERR';\">" +
			   			 Messages.err_base_reloadpage + "</span></td></tr></table>";
				if(browser != null && !browser.isDisposed()){
					browser.setText(errorMsg);
				}
			}
		});
	}

	private void loadPage(){
		// The loading image is referenced by an absolute file URL built from the application path
		// and the image's resource path.
		String loadingHtml = "<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\">" +
				   			 "<tr><td><img src=\"file:///" + FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.base_loading) + "\" align=\"center\" style=\"border:0px;\"/></td></tr>" +
				   			 "</table>";
		if(browser != null && !browser.isDisposed()){
			browser.setText(loadingHtml);
		}

		Job job = new Job("ManualServiceJob") {
			// The result is kept in a field of the job, so the UI runnable can read the value
			// assigned in run.
			String content = "";
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Failures are logged and the reload error page is shown instead.
				try{
					content = Httptools.getStringInputStream(url, null);
				}catch(Throwable t){
					PrintInfoUtil.print("人工客服加载网页出错", t);
					showReloadError();
					// On failure no load is posted; only the error page is shown.
					return Status.CANCEL_STATUS;
				}
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(browser != null && !browser.isDisposed()){
							// A non-empty response is shown first, and then setUrl makes the
							// browser load the same URL itself. An empty response therefore still
							// ends in navigation.
							if(content != null && !"".equals(content)){
								browser.setText(content);
							}
							browser.setUrl(url);
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	// 画客户端框
	@Override
	protected void paintFrame(PaintEvent event) {
		GC gc = event.gc;
		Rectangle rect = this.getClientArea();
		Font oldFont = gc.getFont();
		// A 5-pixel strip on the right edge is kept clear; title buttons are placed leftward from
		// it.
		int rightFrameWidth = 5;

		// 绘制标题按钮
		Rectangle rectDraw = new Rectangle(rect.x, rect.y, rect.width - rightFrameWidth, rect.height);

		closeVisible = true;
		if (closeVisible) {
			closeBounds = drawTitleButton(gc, R.main_close, closeState, rectDraw);
			// Each button's returned bounds narrow the drawing region to end at that button's x.
			// For example, if the close button starts at x 900, the minimize button is drawn
			// within a width of 900, to its left.
			rectDraw.width = closeBounds.x;
		}

		if (minVisible) {
			minBounds = drawTitleButton(gc, R.main_min, minState, rectDraw);
			rectDraw.width = minBounds.x;
		}

		// 绘制标题图标
		int startX = 5;
		int startY = 5;
		Image image = this.getImage();
		if (image != null) {
			gc.drawImage(image, startX, startY);
			startX += image.getBounds().width + 5;
		}

		gc.setFont(oldFont);

		//绘制图标
		Rectangle contentAreaRect = contentArea.getClientArea();
		Image logoImage = swtResources.getImage(R.manual_logo);
		int logoImageX = 12;
		// The logo is centered vertically in the header and then moved down 5 pixels. With a
		// 100-pixel header and a 40-pixel logo, y is 35.
		int logoImageY = (contentAreaRect.height - logoImage.getBounds().height) / 2 + 5;
		gc.drawImage(logoImage, logoImageX, logoImageY);

		Image callerIdImage = swtResources.getImage(R.manual_feedback);
		// The feedback image is a horizontal strip of three equal frames, so one frame is a third
		// of its width; a 180-pixel strip gives 60.
		int callerIdImageWidth = callerIdImage.getBounds().width / 3;
		int callerIdImageHeight = callerIdImage.getBounds().height;
		int callerIdImageX = rect.width - callerIdImageWidth - rightFrameWidth;
		int callerIdImageY = logoImageY + 40;

		callerIdBounds = new Rectangle(callerIdImageX, callerIdImageY, callerIdImageWidth, callerIdImageHeight);
		// The source x is callerIdState times the frame width, so state 2 with 60-pixel frames
		// draws columns 120 to 179.
		gc.drawImage(
			callerIdImage,
			(callerIdImageWidth * callerIdState), 0, callerIdImageWidth, callerIdImageHeight,
			callerIdImageX, callerIdImageY, callerIdImageWidth, callerIdImageHeight
		);

	}

	public void initWindow(){
		String windowTitle = Messages.main_manual;

		this.setToolTipText(windowTitle);
		this.setText(windowTitle);

		Image icon16 = swtResources.getImage(R.main_ks16);
		Image icon32 = swtResources.getImage(R.main_ks32);
		// Both 16- and 32-pixel icons are given so the platform can choose a size for each place.
		setImages(new Image[]{icon16, icon32});

		setBackground(swtResources.getColor(R.color_white));
		setBackgroundMode(SWT.INHERIT_FORCE);
		initUi(0);
		Extension.FlashWindow(handle, true);
	}

	@Override
	public void refreshSkin() {

	}

	@Override
	public void onTabClick(String tabId) {
		// The feedback tab resets the feedback image to its first frame and opens the feedback
		// window with this shell as its parent.
		if("callerid".equals(tabId)){//反馈客服。
			callerIdState = 0;
			MainCtrl.getInstance().openFeedback(getShell());
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	/**
	 * This is the single shared window; it is recreated only after being disposed.
	 */
	private static KSManualServiceShell instance;

	public static void show(final Display display) {
		// The usage event is recorded only when a new window is built, so reopening a live window
		// does not count again.
		if(instance == null || instance.isDisposed()){
			instance = new KSManualServiceShell(display, 0);
			instance.initWindow();

			//记录打点信息
			LocalStatisticsImpl.getInstance().recordEvent(
    				PCBuryDotKeys.MAIN_MANUAL.name(),
    				PCBuryDotKeys.MAIN_MANUAL.label(),
    				"1"
    			);
		}
		// -1: 置顶 (HWND_TOPMOST)
		OS.SetWindowPos(instance.handle, -1, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
		// Size and centering are reapplied on every call, including for an existing window.
		instance.setSize(952, 689);
		instance.setMinimized(false);
		frameUtil.centerShell(instance);
		instance.open();
		// -2: 取消置顶 (HWND_NOTOPMOST)
		OS.SetWindowPos(instance.handle, -2, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
	}

}
