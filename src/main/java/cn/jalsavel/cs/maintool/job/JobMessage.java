/*
 * Opens a small popup window that shows a server page in an embedded browser and turns the page's
 * title changes into actions in the desktop client. show keeps one shared instance. It builds and
 * initializes the window on first use or after it was closed, and otherwise reuses it. Each call
 * then sizes and places the window relative to a given point. The page sends a command by setting
 * its title to a fixed prefix followed by a command name, and the title listener runs the matching
 * action.
 */
package cn.jalsavel.cs.maintool.job;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The browser is created in createBody and must exist before initListeners runs, because the title
 * listener is attached to it.
 */
public class JobMessage extends KSFrame2015{
	
	private Browser browser;
	
	/**
	 * Holds the single reused popup, so repeated calls to show bring back the same window instead
	 * of stacking new ones.
	 */
	private static JobMessage instance;
	
	public JobMessage(Shell parent, int style) {
		super(parent, style);
	}
	
	@Override
	public void createBody(Composite parent) {
		// The body canvas is reduced to a one-pixel-high, full-width gray strip above the browser.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 1;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_grayecec));
		
		this.browser = new Browser(parent, SWT.NONE);
		this.browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The page address is the center base URL with a fixed path added.
		String url = Httptools.getUrlCenter() + "/sheet/ksworkorder_pop";
		this.browser.setUrl(url);
		
		// Listeners are added last, after this.browser has been assigned, because initListeners
		// calls methods on it.
		initListeners();
	}

	@Override
	public void initWindow(String title) {
		this.resizable = false;
		this.maxButtonVisible = false;
		this.titleCentered = true;
		this.titleFont = swtResources.getFont("微软雅黑", FontResources.f9,SWT.NONE);
		
		setToolTipText(title);
		setText(title);
		initLayout(null, 0);
		Extension.FlashWindow(handle,true);
	}
	
	private void initListeners(){
		this.browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				String value = event.title;
				// Ordinary title changes without the prefix, a null title and unknown command
				// names are all ignored.
				if (value != null && value.startsWith("JOBSHEET=§")) {
					String sheet = value.substring("JOBSHEET=§".length());
					if ("ADD_JOBSHEET".equals(sheet)) { // 添加工单
						JobEditor.show(MainCtrl.getInstance().getMainShell(), null);
						// Each of the three window commands opens its target on the main shell and
						// then closes this popup.
						JobMessage.this.close();
					} else if ("ONLINE_CONSULTING".equals(sheet)) { // 在线咨询
						JobAdvisory.show(MainCtrl.getInstance().getMainShell());
						JobMessage.this.close();
					} else if ("SERVICE_RECORD".equals(sheet)) { // 服务记录
						JobManagement.show(MainCtrl.getInstance().getMainShell());
						JobMessage.this.close();
					} else if ("FREE_CALL".equals(sheet)) { // 免费呼叫
						// Free call only launches an external page and leaves the popup open.
						SWTUtil.programLaunchByIE("http://tel.livechat-vendor.example/call.php?sid=26&did=199"); 
					}
				}
			}
		});
		
		frameBorder.setBackground(swtResources.getColor(R.color_white));
		frameBorder.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite c = (Composite) e.widget;
				Rectangle re = c.getClientArea();
				gc.setForeground(swtResources.getColor(R.color_grayecec));
				// The one-pixel inset and the 8-pixel arcs keep the right and bottom edges inside
				// the client area.
				gc.drawRoundRectangle(0, 0, re.width-1, re.height-1, 8, 8);
				// These short vertical strokes at both top corners redraw the first pixels of the
				// side edges over the rounded corners.
				gc.drawLine(0, 0, 0, 2);
				gc.drawLine(re.width-1, 0, re.width-1, 2);
			}
		});
	}
	
	public static void show(Shell parent,Point point) {
		// A new window is built only when none exists or the old one reports closed, and only then
		// does initWindow run.
		if(instance == null || instance.isClosed()){
			instance = new JobMessage(parent, SWT.NONE);
			instance.initWindow("消息");
		}else {
			instance.toggleMinimized();
		}
		// Setting the window topmost and then back to not-topmost, both times with its current
		// position and size, raises it to the front without leaving it always on top.
		OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
		instance.setMinimized(false);

		instance.setSize(265, 325);
		// The point must not be null. For a point of (1000, 40), the 265x325 window's top-left
		// lands at (840, 60), below the point and mostly to its left.
		instance.setLocation(point.x - 160, point.y + 20);
		instance.open();
		OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
	}
	
}
