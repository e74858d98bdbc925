/*
 * Shows the work-order submission page in an SWT Browser and reacts to commands that the page
 * sends by setting its title to JOBSHEET=§ plus a keyword. SUBMIT_CLOSE refreshes the owning
 * JobManagement list and closes this window. SERVICE_RECORD opens the service record window and
 * closes this one. The optional owner also decides the flag passed to the page after each load.
 * The class paints its own title bar and border, and show keeps a single instance that adopts the
 * newest owner.
 */
package cn.jalsavel.cs.maintool.job;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class JobEditor extends KSFrame2015 {

	/**
	 * Owner window, or null when opened without one. It is read by the title and progress
	 * listeners and replaced by show when the window is reused.
	 */
	private JobManagement management;
	private Browser browser;

	public JobEditor(Shell parent, int style, JobManagement management) {
		super(parent, style);
		this.management = management;
	}

	@Override
	public void createBody(Composite box01) {

		GridData gridData_bodyCanvas = new GridData(GridData.FILL_HORIZONTAL);
		// paintTitleBar centres the icon and title against this 40-pixel height.
		gridData_bodyCanvas.heightHint = 40;
		bodyCanvas.setLayoutData(gridData_bodyCanvas);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		box01.setBackgroundMode(SWT.INHERIT_FORCE);

		browser = new Browser(box01, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		String url = Httptools.getUrlCenter();
		url += "/sheet/ksworkorder_submit";
		browser.setUrl(url);
		
		this.addListeners();
		initData();
	}

	@Override
	public void initData() {}

	@Override
	public void initWindow(String caption) {
		// Fixed-size window with no maximise button and a vertically centred title; the fields are
		// set here rather than through super.initWindow.
		super.resizable=false;
		super.maxButtonVisible=false;
		super.titleCentered=true;
		super.setToolTipText(caption);
		super.setText(caption);
		super.setImage(swtResources.getImage(R.main_ksAnti));
		super.setImages(new Image[] {swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32) });
		super.setBackground(swtResources.getColor(R.color_white));

		super.initLayout(null, 2);

		Extension.FlashWindow(handle, true);// 任务栏闪动
	}

	@Override
	protected void paintTitleBar(PaintEvent e) {
		GC gc = e.gc;
		Rectangle clientArea = ((Composite) e.widget).getClientArea();
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));

		// draw caption buttons
		Rectangle rect = new Rectangle(clientArea.x, clientArea.y, clientArea.width - 5, clientArea.height);
		// The close button is always drawn. Buttons go from the right: after each one, rect.width
		// is cut to its left x, so later buttons and the title text stay left of it.
		closeButtonVisible = true;
		if (closeButtonVisible) {
			closeButtonRect = drawCaptionButton(gc, R.main_close, closeButtonState, rect);
			rect.width = closeButtonRect.x;
		}

		if (minButtonVisible) {
			minButtonRect = drawCaptionButton(gc, minimized ? R.main_restore : R.main_min, minButtonState, rect);
			rect.width = minButtonRect.x;
		}

		// draw title text and icon
		int x = 10, y = 5;
		// draw icon
		Image icon = getImage();
		Rectangle bodyRect = bodyCanvas.getClientArea();
		if (icon != null) {
			Rectangle bounds = icon.getBounds();
			// With the 40-pixel canvas and a 16-pixel-high icon, y = (40 - 16) / 2 = 12.
			if (titleCentered)
				y = (bodyRect.height - bounds.height) / 2;
			gc.drawImage(icon, x, y);
			x += icon.getBounds().width + 2;
		}

		// draw text
		String text = getText();
		if (text != null && !"".equals(text)) {
			gc.setForeground(swtResources.getColor(R.color_white));
			Point p = gc.textExtent(text);
			// When minimised, the text keeps y from the icon step, or 5 if there is no icon.
			if (titleCentered && !minimized) {
				y = (bodyRect.height - p.y) / 2;
			}
			// extra is the room between the icon and the leftmost caption button; truncateText
			// shortens longer titles to fit it.
			int extra = rect.width - x;
			gc.drawString(frameUtil.truncateText(gc, text, extra), x, y, true);
		}
	}

	/**
	 * 设置事件监听器
	 */
	private void addListeners() {
		// 标题监听
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				String title = event.title;
				// Titles without the prefix, and unknown keywords, are ignored.
				if (title != null && title.startsWith("JOBSHEET=§")) {
					String sText = title.substring("JOBSHEET=§".length());
					if ("SUBMIT_CLOSE".equals(sText)) {
						if (management != null && !management.isClosed()) {
							// The owner's list, while its window is open, is refreshed before this
							// window closes, so it shows the new work order.
							management.refreshList();
						}
						JobEditor.this.close();
					} else if ("SERVICE_RECORD".equals(sText)) {
						// The service record window is shown before this window closes.
						JobManagement.show(MainCtrl.getInstance().getMainShell());
						JobEditor.this.close();
					}
				}
			}
		});
		
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				
				// The flag is true when there is no owner window and false when the editor was
				// opened from a JobManagement. It is sent after every completed load.
				String hiddenWin = management != null ? "false" : "true";
				injectCustomerInfoWithFlag(browser, hiddenWin);
			}
		});
		
		frameBorder.setBackground(swtResources.getColor(R.color_white));
		// frameBorder 注册画边框事件
		frameBorder.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle clientArea = ((Composite) e.widget).getClientArea();

				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_grayecec));
				// Draws a light grey border with 8-pixel corner arcs; the two short lines then
				// fill the top pixels of the left and right edges.
				gc.drawRoundRectangle(0, 0, clientArea.width - 1, clientArea.height - 1, 8, 8);

				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(clientArea.width - 1, 0, clientArea.width - 1, 2);
			}
		});
	}

	private static JobEditor instance;
	public static void show(Shell parentShell, JobManagement management) {
		if (instance != null && !instance.isClosed()) {
			// A reused window takes the newest owner, so a later SUBMIT_CLOSE refreshes the list
			// that opened it last.
			instance.management = management;
			instance.toggleMinimized();
		} else {
			instance = new JobEditor(parentShell, SWT.NONE, management);
    		instance.initWindow("提交工单");
		}
        //通过系统API，始终置顶（HWND_TOPMOST）
		OS.SetWindowPos(instance.handle, -1, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, SWT.NONE);
		
		instance.setMinimized(false);
		// Size 615 by 470 and centring are reapplied on every call.
		instance.setSize(615, 470);
		frameUtil.centerShell(instance);
		instance.open();
		
		//通过系统API，取消置顶（HWND_NOTOPMOST）
		OS.SetWindowPos(instance.handle, -2, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, SWT.NONE);
	}
}
