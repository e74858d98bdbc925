/*
 * Shows the service record page in an SWT Browser under a title canvas that paints three clickable
 * buttons. paintTitleBar records the buttons' rectangles, and the click handler and mouseMove use
 * them for hit tests, so they are null until the first paint. Page title commands and button
 * clicks lead to similar actions. They open JobAdvisory, open JobEditor with this window as owner
 * so it can call refreshList after a submission, or launch an external FAQ page with the company
 * id and encoded login name. show keeps one instance and reuses it while it is open.
 */
package cn.jalsavel.cs.maintool.job;

import cn.jalsavel.cs.controller.job.JobCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class JobManagement extends KSFrame2015 {

	private Browser browser;

	/**
	 * Hit areas of the three title-canvas buttons, in canvas coordinates. They are reassigned on
	 * each repaint and stay null before the first one.
	 */
	private Rectangle onlineConsultBounds;
	private Rectangle addSheetBounds;
	private Rectangle faqBounds;

	public JobManagement(Shell parent, int style) {
		super(parent, style);
	}

	@Override
	public void createBody(final Composite composite) {

		GridData gridData_bodyCanvas = new GridData(GridData.FILL_HORIZONTAL);
		Image bodyImage = swtResources.getImage(R.main_service_title_bg);
		// The canvas takes the background image's height so the image shows whole; paintTitleBar
		// draws the buttons over it at y=82.
		gridData_bodyCanvas.heightHint = bodyImage.getBounds().height;
		bodyCanvas.setLayoutData(gridData_bodyCanvas);
		bodyCanvas.setBackgroundImage(bodyImage);
		bodyCanvas.setBackgroundMode(SWT.INHERIT_FORCE);
		
		browser = new Browser(composite, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));

		String url = Httptools.getUrlCenter();
		url += "/sheet/ksservice_record";
		browser.setUrl(url);
		addListeners();
	}

	/**
	 * 设置事件监听器
	 */
	private void addListeners() {

		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				// Runs after every completed load, not only the first.
				injectCustomerInfo(browser);
			}
		});

		// 标题监听
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				String title = event.title;
				if (title != null && title.startsWith("JOBSHEET=§")) {
					String sText = title.substring("JOBSHEET=§".length());
					if ("ADD_JOBSHEET".equals(sText)) {
						// With this window as owner, JobEditor can refresh this list once a work
						// order is submitted.
						JobEditor.show(JobManagement.this.getParentShell(), JobManagement.this);
					} else if ("ONLINE_CONSULTING".equals(sText)) {
						JobAdvisory.show(JobManagement.this.getParentShell());
					} else if ("FAQ".equals(sText)) {
						BaseCustInfoForm baseCustInfoForm = JobCtrl.getInstance().myInfo();
						// Only the login name is URL-encoded; the company id is inserted as is.
						SWTUtil.programLaunchByIE("http://kf.service.example/artcs?_ci=" +  baseCustInfoForm.getBaseCompId() + "&_ln=" +  StringUtils.urlEncode(baseCustInfoForm.getBaseLoginName()));
					}
				}
			}
		});

		bodyCanvas.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// Buttons are checked in drawing order and only the first hit acts. The null
				// checks cover clicks that arrive before the canvas has been painted.
				Point p = new Point(e.x, e.y);
				if (onlineConsultBounds != null && onlineConsultBounds.contains(p)) {
					JobAdvisory.show(JobManagement.this.getParentShell());
				} else if (addSheetBounds != null && addSheetBounds.contains(p)) {
					JobEditor.show(JobManagement.this.getParentShell(), JobManagement.this);
				} else if (faqBounds != null && faqBounds.contains(p)) {
					BaseCustInfoForm baseCustInfoForm = JobCtrl.getInstance().myInfo();
					SWTUtil.programLaunchByIE("https://kf.service.example/faq.html?_ci=" +  baseCustInfoForm.getBaseCompId() + "&_ln=" + StringUtils.urlEncode(baseCustInfoForm.getBaseLoginName()));
				}
			}
		});
		
		frameBorder.setBackground(swtResources.getColor(R.color_grayecec));
	}

	@Override
	public void initWindow(String caption) {
		super.resizable=false;
		super.maxButtonVisible=false;
		super.initWindow(caption);
	}

	@Override
	public void mouseMove(MouseEvent e) {
		Point p = new Point(e.x, e.y);
		if (onlineConsultBounds != null && onlineConsultBounds.contains(p)) {
			bodyCanvas.setCursor(swtResources.getCursor(KS.HAND));
		} else if (addSheetBounds != null && addSheetBounds.contains(p)) {
			bodyCanvas.setCursor(swtResources.getCursor(KS.HAND));
		} else if (faqBounds != null && faqBounds.contains(p)) {
			bodyCanvas.setCursor(swtResources.getCursor(KS.HAND));
		} else {
			// Outside the three buttons, the base frame handles the move.
			super.mouseMove(e);
		}
	}

	@Override
	protected void paintTitleBar(PaintEvent e) {
		GC gc = e.gc;
		Rectangle clientArea = ((Composite) e.widget).getClientArea();
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));
		gc.setFont(titleFont);

		// draw caption buttons
		Rectangle rect = new Rectangle(clientArea.x, clientArea.y, clientArea.width - 5, clientArea.height);
		closeButtonVisible = true;
		// Caption buttons are placed right to left, each cutting rect.width to its own left edge.
		if (closeButtonVisible) {
			closeButtonRect = drawCaptionButton(gc, R.main_close, closeButtonState, rect);
			rect.width = closeButtonRect.x;
		}

		if (maxButtonVisible) {
			maxButtonRect = drawCaptionButton(gc, maximized ? R.main_restore : R.main_max, maxButtonState, rect);
			rect.width = maxButtonRect.x;
		}
		if (minButtonVisible) {
			minButtonRect = drawCaptionButton(gc, minimized ? R.main_restore : R.main_min, minButtonState, rect);
			rect.width = minButtonRect.x;
		}

		// draw title text and icon
		int x = 36, y = 0;
		Image icon = swtResources.getImage(R.main_service_title);
		Rectangle bounds = icon.getBounds();
		// The header image sits 36 pixels from the left, centred vertically in the canvas.
		gc.drawImage(icon, x, (clientArea.height - bounds.height) / 2);

		x = 10;
		y = 5;
		Rectangle bodyRect = bodyCanvas.getClientArea();

		// draw text
		String text = getText();
		// The title text is drawn only while minimized is true.
		if (text != null && !"".equals(text) && minimized) {
			gc.setForeground(swtResources.getColor(R.color_white));
			Point p = gc.textExtent(text);
			if (titleCentered) {
				y = (bodyRect.height - p.y) / 2;
			}
			int extra = rect.width - x;
			gc.drawString(frameUtil.truncateText(gc, text, extra), x, y, true);
		}

		// 服务工单内容
		int width = 0;// 按钮的宽度

		// 在线咨询
		x = 650;// 开始位置
		// Buttons run left to right from x=650, 19 pixels apart. If the first button is 74 pixels
		// wide, the second starts at 650 + 74 + 19 = 743.
		y = 82;
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));
		onlineConsultBounds = drawButton(gc, x, y, "在线咨询", R.main_service_onlie);
		width = onlineConsultBounds.width;

		// 提交工单
		x += width + 19;// 开始位置
		addSheetBounds = drawButton(gc, x, y, "提交工单", R.main_service_add);
		width = addSheetBounds.width;

		// 常见问题
		x += width + 19;// 开始位置
		faqBounds = drawButton(gc, x, y, "常见问题", R.main_service_issue);
		width = faqBounds.width;
		x += width + 19;// 开始位置
	}

	/**
	 * 绘制带图标的标题栏按钮，返回按钮所占区域
	 */
	private Rectangle drawButton(GC gc, int x, int y, String text, String imgName) {
		Image image = swtResources.getImage(imgName);
		Rectangle clientArea = image.getBounds();

		Point p = gc.textExtent(text);

		// Width is icon width, plus a 2-pixel gap, plus text width, and height is the icon height;
		// a 16-pixel icon with 56-pixel text gives 74 by 16. The text is drawn 2 pixels above y.
		Rectangle resultRect = new Rectangle(x, y, p.x + clientArea.width + 2, clientArea.height);

		gc.drawImage(image, x, y);
		gc.setForeground(swtResources.getColor(R.color_white));
		gc.drawString(text, x + clientArea.width + 2, y - 2, true);

		return resultRect;
	}

	public void refreshList() {
		// Runs listQueryData() in the loaded page. JobEditor calls this after a submission, and
		// show calls it when reusing the window.
		browser.execute("listQueryData();");
	}

	private static JobManagement instance;
	public static void show(Shell parentShell) {
		if (instance != null && !instance.isClosed()) {
			// For an open window, minimized is flipped, the canvas is redrawn so the title
			// repaints, and the list is reloaded; setMinimized(false) still follows.
			instance.minimized = !instance.minimized;
			instance.bodyCanvas.redraw();
			instance.refreshList();
		} else {
			instance = new JobManagement(parentShell, SWT.NONE);
			instance.initWindow("服务中心");
		}
        //通过系统API，始终置顶（HWND_TOPMOST）
		OS.SetWindowPos(instance.handle, -1, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, SWT.NONE);
		
		instance.setMinimized(false);
		// Size 940 by 657 and centring are reapplied on every call.
		instance.setSize(940, 657);
		frameUtil.centerShell(instance);
		instance.open();
		//通过系统API，取消置顶（HWND_NOTOPMOST）
		OS.SetWindowPos(instance.handle, -2, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, SWT.NONE);
	}
	
}
