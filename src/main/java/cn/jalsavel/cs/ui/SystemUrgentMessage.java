/*
 * Shows a notice as HTML in an embedded browser inside a borderless tool dialog, under a painted
 * header banner that has its own close button. The header's paint listener draws the button sprite
 * and stores its hit box in closeButtonBounds; the mouse listeners test against that box to set
 * hoverState, to close the shell, or to record dragStartPoint. A mouse move after a press outside
 * the button calls runResizeTracker. That method runs a Tracker, then clamps the result and
 * applies it to the shell bounds. The shell outline is clipped to a Region built from the banner
 * image, with the bottom corners cut off.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;

public class SystemUrgentMessage extends Dialog implements ResourceUiInterface{
	/**
	 * HTML fragment placed inside the browser's body element in createContents.
	 */
	private String noticeContent;

	private Browser browser;
	
	/**
	 * Hit box of the close button. It is rebuilt on every header paint and stays null until the
	 * first paint, so every handler checks for null first.
	 */
	protected Rectangle closeButtonBounds;
	// 鼠标离开=0
	// 光标在关闭按钮上方=1
	// 鼠标按下=2
	protected int hoverState = 0;
	/**
	 * Vertical offset of the close button, used for both its drawn position and its hit box.
	 */
	protected int topOffset = 5;

	/**
	 * Display coordinates of a press outside the close button. When it is non-null, the next mouse
	 * move starts the tracker.
	 */
	private Point dragStartPoint;
	/**
	 * Selects which edges the tracker's Move listener adjusts. RESIZE_NONE makes that listener
	 * leave the rectangle unchanged.
	 */
	protected int resizeEdge = RESIZE_NONE;
	
	private static final int RESIZE_NONE = 0;

	private static final int RESIZE_TOP_LEFT = 1;
	private static final int RESIZE_LEFT = 2;
	private static final int RESIZE_BOTTOM_LEFT = 3;
	private static final int RESIZE_BOTTOM = 4;
	private static final int RESIZE_BOTTOM_RIGHT = 5;
	private static final int RESIZE_RIGHT = 6;
	private static final int RESIZE_TOP_RIGHT = 7;
	private static final int RESIZE_TOP = 8;

	/**
	 * Holds a Tracker only while one is being run by runResizeTracker. It is reset to null
	 * afterwards.
	 */
	private Tracker resizeTracker;
	
	/**
	 * Only stores the content here; the widgets are built later in createContents.
	 */
	public SystemUrgentMessage(Shell parentShell,final String content) {
		super(parentShell);
		this.noticeContent=content;
	}

	//去除系统默认的关闭button
	@Override
	protected void setShellStyle(int newShellStyle) {
		// NO_TRIM removes the native title bar and border, which is why closing and dragging are
		// handled by the header's own mouse listeners.
		super.setShellStyle(SWT.NO_TRIM | newShellStyle|SWT.TOOL);
	}

	protected Control createContents(Composite parent) {
		final Shell shell=parent.getShell();
		// The size must be set before the shell bounds are read for the clipping region further
		// down.
		shell.setSize(590,465);
		parent.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));
		parent.setLayout(frameUtil.createGridLayout(1));
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		parent.setBackground(swtResources.getColor(R.color_white));
		
		Composite noticePanel=new Composite(parent,SWT.DOUBLE_BUFFERED);
		
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginTop = 1;
		layout.marginRight = 5;
		noticePanel.setLayout(layout);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 108;
		noticePanel.setLayoutData(gd);
		
		noticePanel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Composite panel= (Composite)e.widget;
				Rectangle bound = panel.getClientArea();
				GC gc = e.gc;
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f11, SWT.BOLD));
				gc.setForeground(swtResources.getColor(R.color_white));
				gc.drawImage(swtResources.getImage(R.system_notice), 0, 0);

				int buttonSize = 10; // 关闭按钮距离窗口边缘的边距
				// The rect is 10 px narrower than the panel, so the button's right edge sits 10 px
				// in from the edge. For a 580 px panel and a 20 px frame, the frame is drawn at
				// x=550.
				Rectangle closeRect = new Rectangle(bound.x, bound.y + topOffset, bound.width - buttonSize, bound.height);
				closeButtonBounds = drawButtonImage(gc, R.system_noticeclose, hoverState, closeRect); // 绘图并计算按钮位置
			}
		});
		noticePanel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Point topRight = new Point(e.x, e.y);
				// A press on the button sets the pressed state 2. drawButtonImage caps the frame
				// index at 1, so the pressed state draws the same frame as hover. A press anywhere
				// else is mapped to display coordinates as the drag origin.
				if (closeButtonBounds != null && closeButtonBounds.contains(topRight)) {
					Composite panel= (Composite)e.widget;
					hoverState = 2;
					panel.redraw();
				}else {
					dragStartPoint = Display.getDefault().map(getShell(), null, e.x, e.y);
				}
			}

			public void mouseUp(MouseEvent e) {
				dragStartPoint = null;
				Point topRight = new Point(e.x, e.y);
				// The shell closes only if the release happens inside the button. A release
				// anywhere else just ends any pending drag.
				if (closeButtonBounds != null && closeButtonBounds.contains(topRight)) {
					Composite panel= (Composite)e.widget;
					hoverState = 0;
					panel.redraw();
					shell.close();
				}else{
					dragStartPoint = null;
				}
			}
		});
		noticePanel.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				Point topRight = new Point(e.x, e.y);
				Composite panel= (Composite)e.widget;
				if (closeButtonBounds != null && closeButtonBounds.contains(topRight)) {
					hoverState = 1; // 光标在关闭按钮上方=1
					panel.setCursor(swtResources.getCursor(KS.HAND));
				}else {
					// Tracker.open blocks until the mouse is released, so the whole drag is
					// handled inside this call. Clearing dragStartPoint afterwards stops a second
					// tracker from starting.
					if(dragStartPoint!=null){
						runResizeTracker();
						dragStartPoint=null;
					}
					hoverState=0;
					panel.setCursor(null);
				}
				// The panel is redrawn on every move so that the sprite follows the current
				// hoverState.
				panel.redraw();
			}
		});
		noticePanel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				dragStartPoint = null;
				Point topRight = new Point(e.x, e.y);
				// The hover state is reset only when the exit point still lies inside the button
				// box.
				if (closeButtonBounds != null && closeButtonBounds.contains(topRight)) {
					Composite panel= (Composite)e.widget;
					hoverState = 0;
					panel.redraw();
				}
			}
		});
		Composite cmp=new Composite(parent,SWT.NONE);
		
		cmp.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));
		GridLayout centerLayout = frameUtil.createGridLayout(1);
		centerLayout.marginLeft = 1;
		centerLayout.marginBottom = 3;
		centerLayout.marginRight = 1;
		centerLayout.marginTop = 0;
		cmp.setLayout(centerLayout);
		cmp.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite cmp = (Composite) e.widget;
				Rectangle bound = cmp.getClientArea();
				gc.setForeground(swtResources.getSkinColor(R.color_grayba));
				// Draws a 1 px gray left border that stops 5 px above the bottom of the area.
				gc.drawLine(0, 0, 0, bound.height-5);
			}
		});
		browser = new Browser(cmp, SWT.BORDER);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Zero padding and margins make the content fill the browser, and the body background is
		// set to white.
		String text="<body  style=\"overflow: inherit; padding:0px; margin:0px; background:#fff;height:100%;\">"+KSUtil.getString(noticeContent)+"</body>";
		browser.setText(text);
		// Attaches an empty pop-up menu to the browser.
		Menu menu = new Menu(browser);
		browser.setMenu(menu);
		
		shell.addShellListener(new ShellAdapter() {

			@Override
			public void shellClosed(ShellEvent e) {
				browser.dispose();
			}
			
		});

		// Taken with the 590x465 size, the subtractions remove the pixels outside the bottom
		// corners. For example, (589,463,2,2) and (588,464,1,1) are removed at the right, and
		// (0,463,1,2) and (1,464,1,1) at the left.
		Region region = KSUtil.getRegion(swtResources.getImage(R.system_notice));

		Rectangle rects = shell.getBounds();
		int w = rects.width;
		int h = rects.height;

		// x y w h 的定义应该属于左闭右开区间
		region.subtract(w-1, h-2, 2, 2); // 去掉窗口右下角的圆角之外的区域
		region.subtract(w-2, h-1, 1, 1); // 去掉窗口右下角的圆角之外的区域
		region.subtract(0, h-2, 1, 2); // 去掉窗口左下角的圆角之外的区域
		region.subtract(1, h-1, 1, 1); // 去掉窗口左下角的圆角之外的区域

		shell.setRegion(region);
		// The region is disposed once it has been applied to the shell.
		region.dispose();

		frameUtil.initShell(shell);
		return parent;
	}
	
	/**
	 * Draws one frame of a sprite strip: the image is split into two equal-width frames side by
	 * side, and type (the hover state) picks the frame by offset width * min(type, 1). The returned hit
	 * box is 10 px wider and taller than the drawn frame. For a 40x20 image and a rect 500 wide,
	 * the frame is 20x20 at x=480, and the hit box is (480, topOffset, 30, 30). If loading or
	 * drawing throws, a 1x1 box at the origin is returned instead.
	 */
	private Rectangle drawButtonImage(GC gc, String imgName, int type, Rectangle rect) {
		Rectangle closeRect = new Rectangle(0, 0, 1, 1);
		try {
			Image img = swtResources.getImage(imgName);
			int width = img.getBounds().width / 2;
			int height = img.getBounds().height;
			int x = rect.width - width;
			closeRect = new Rectangle(x, topOffset, width + 10, height + 10);
			gc.drawImage(img, width * Math.min(type, 1), 0, width, height, x, topOffset, width, height);
		} catch (Exception e) {
		}
		return closeRect;
	}
	
	/**
	 * Clips the shell to its full rectangle minus three pixels at each corner. For a 590x465
	 * shell, the top left loses (0,0), (1,0) and (0,1).
	 */
	public void applyRoundedRegion() {
		Region region = new Region(getShell().getDisplay());
		Rectangle rects = getShell().getBounds();
		int w = rects.width;
		int h = rects.height;
		// 获取窗体的大小，后面用于裁剪窗体
		region.add(0, 0, w, h);// 填充复选窗口的显示区域
		region.subtract(0, 0, 2, 1);// 去掉左上角2个点
		region.subtract(0, 1, 1, 1);// 去掉左上角2个点
		region.subtract(w - 1, h - 2, 2, 2);// 去掉右下角的2个点
		region.subtract(w - 2, h - 1, 1, 1);// 去掉右下角的2个点
		region.subtract(0, h - 2, 1, 2);// 去掉左下角的2个点
		region.subtract(1, h - 1, 1, 1);// 去掉左下角的2个点
		region.subtract(w - 2, 0, 2, 1);// 去掉右上角的2个点
		region.subtract(w - 1, 1, 1, 1);// 去掉右上角的2个点
		getShell().setRegion(region);// 把所画好的区域颜色填充到窗口
		region.dispose();// 最后释放资源
	}
	
	private void runResizeTracker() {
		// A disposed tracker is dropped only when resizeEdge is set. Otherwise the existing
		// reference is kept, and the null check below skips building a new one.
		if (resizeTracker != null && resizeTracker.isDisposed() && resizeEdge != RESIZE_NONE) {

			resizeTracker = null;
		}

		if (resizeTracker == null) {
			// The tracker is opened on the display rather than on a control, so its rectangles and
			// event coordinates are display coordinates.
			resizeTracker = new Tracker(Display.getCurrent(), SWT.NULL);
			resizeTracker.addListener(SWT.Move, new Listener() {
				public void handleEvent(Event e) {
					if (resizeEdge == RESIZE_NONE)
						return;

					Shell shell = getShell();
					Rectangle r = shell.getBounds();
					Rectangle result = new Rectangle(r.x, r.y, r.width, r.height);

					// The offsets are measured from the press point. For example, a start at x=100
					// and an event at x=130 give diffX=30; for RESIZE_LEFT the x then moves 30
					// right and the width shrinks by 30, which keeps the right edge fixed.
					int diffX = e.x - dragStartPoint.x;
					int diffY = e.y - dragStartPoint.y;
					switch (resizeEdge) {
					case RESIZE_TOP_LEFT: // 拉伸窗口左上角
						result.x = r.x + diffX;
						result.y = r.y + diffY;
						result.width = r.width - diffX;
						result.height = r.height - diffY;
						break;
					case RESIZE_LEFT: // 拉伸窗口左边
						result.x = r.x + diffX;
						result.width = r.width - diffX;
						break;
					case RESIZE_BOTTOM_LEFT: // 拉伸窗口左下角
						result.x = r.x + diffX;
						result.width = r.width - diffX;
						result.height = r.height + diffY;
						break;
					case RESIZE_BOTTOM: // 拉伸窗口底部
						result.height = r.height + diffY;
						break;
					case RESIZE_BOTTOM_RIGHT: // 拉伸窗口右下角
						result.width = r.width + diffX;
						result.height = r.height + diffY;
						break;
					case RESIZE_RIGHT: // 拉伸窗口右边
						result.width = r.width + diffX;
						break;
					case RESIZE_TOP_RIGHT: // 拉伸窗口右上角
						result.y = r.y + diffY;
						result.width = r.width + diffX;
						result.height = r.height - diffY;
						break;
					case RESIZE_TOP: // 拉伸窗口上部分
						result.y = r.y + diffY;
						// Stops the top edge from going above the screen.
						if (result.y < 0) {
							result.y = 0;
						}
						result.height = r.height - diffY;
						break;
					default:
						break;
					}
					// Replaces the tracked outline with the computed rectangle.
					resizeTracker.setRectangles(new Rectangle[] { result });
				}
			});

			resizeTracker.setStippled(true);

			Rectangle oldBounds = getShell().getBounds();
			resizeTracker.setRectangles(new Rectangle[] { oldBounds });

			// open returns false if the drag is cancelled. The tracker is then discarded and the
			// shell bounds are left unchanged.
			if (!resizeTracker.open()) {
				resizeTracker.dispose();
				resizeTracker = null;
				return;
			}

			Rectangle rectangle = resizeTracker.getRectangles()[0];

			if (rectangle.y < 0) {
				rectangle.y = 0;
			}

			Rectangle shellArea = getShell().getDisplay().getClientArea();
			// Keeps at least 100 px below the top edge within the client-area height. With a
			// height of 1040 and y=1000, y becomes 940.
			if (shellArea.height - rectangle.y < 100) {
				rectangle.y = shellArea.height - 100;
			}

			int tMaxShellWidth = oldBounds.width;

			// 有效可视区域的右边
			int rightVisiableArea = shellArea.x + shellArea.width - 125;

			// 窗口左边最多可以移动到的位置
			int maxLeftX = -(tMaxShellWidth - 200 - shellArea.x);

			if (rectangle.x < maxLeftX) {
				rectangle.x = maxLeftX;
			}

			if (rectangle.x > rightVisiableArea) {
				rectangle.x = rightVisiableArea;
			}

			getShell().setBounds(rectangle);

			if (resizeTracker == null || resizeTracker.isDisposed()) {
				return;
			}

			// Resets the tracker, the drag origin and the edge so that the next press starts
			// fresh.
			resizeTracker.dispose();
			resizeTracker = null;
			dragStartPoint = null;
			resizeEdge = RESIZE_NONE;

			getShell().setCursor(null);

		}

	}

	
	@Override
	public void initData() {
		
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	public void refreshSkin() {
		
	}

}
