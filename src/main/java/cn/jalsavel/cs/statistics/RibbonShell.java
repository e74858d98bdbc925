/*
 * An undecorated SWT shell that paints its own chrome: a double rounded border, right-aligned
 * title buttons (close, maximize/restore, minimize), an icon and title, and a row of six image
 * tabs. initUi must run after construction. It lays out a content composite, calls the subclass's
 * buildContent, and registers this object as the mouse, move, track and control listener on both
 * the shell and the content area. Each paint of the content area records the bounds of every
 * button and tab. The mouse handlers hit-test those bounds to set per-element states and trigger
 * redraws. Edge and corner zones, rebuilt on each resize, drive the resize cursors and a stippled
 * Tracker resize; subclasses supply buildContent and onTabClick.
 */
package cn.jalsavel.cs.statistics;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;

public abstract class RibbonShell extends Shell implements MouseTrackListener, MouseListener, ControlListener, MouseMoveListener, ResourceUiInterface {

	/**
	 * Side of the square corner hit zones, and also the arc width and height of the painted
	 * rounded border.
	 */
	public static final int CORNER_SIZE = 8;
	/**
	 * Thickness of the straight edge hit strips, thinner than the corner squares.
	 */
	public static final int EDGE_SIZE = 4;

	/**
	 * Resize hit zones in shell-relative coordinates, rebuilt from the current size by
	 * computeEdgeRects and tested by hitTestEdge.
	 */
	private Rectangle cornerTopLeft, edgeLeft, cornerBottomLeft, edgeBottom, cornerBottomRight, edgeRight, cornerTopRight, edgeTop;

	/**
	 * Zone codes returned by hitTestEdge, stored in resizeEdge and switched on by updateCursor and
	 * the tracker move listener.
	 */
	private static final int HIT_NONE = 0;
	private static final int HIT_CORNER_TOP_LEFT = 1;
	private static final int HIT_EDGE_LEFT = 2;
	private static final int HIT_CORNER_BOTTOM_LEFT = 3;
	private static final int HIT_EDGE_BOTTOM = 4;
	private static final int HIT_CORNER_BOTTOM_RIGHT = 5;
	private static final int HIT_EDGE_RIGHT = 6;
	private static final int HIT_CORNER_TOP_RIGHT = 7;
	private static final int HIT_EDGE_TOP = 8;

	/**
	 * Zone under the pointer at the last left-button press outside every button and tab; HIT_NONE
	 * when no resize is in progress.
	 */
	private int resizeEdge = HIT_NONE;
	/**
	 * Press point in display coordinates; non-null means a drag is pending, and the next plain
	 * mouseMove consumes it to start the tracker.
	 */
	private Point dragAnchor;

	/**
	 * When true, moveWindow ignores the event.
	 */
	private boolean moveDisabled;
	/** 内部组件的父类**/
	protected Composite contentArea;
	/** 样式：非0时绘制圆角边框并留出边距 **/
	private int styleMode;
	

	/**
	 * Set on each paintFrame, so it stays null until the first paint; every handler checks for
	 * null before calling contains.
	 */
	protected Rectangle closeBounds;
	/**
	 * Picks a column of a three-column image strip: 0 idle, 1 hover, 2 pressed.
	 */
	protected int closeState = 0;
	protected boolean closeVisible = true;

	protected Rectangle restoreBounds;
	protected int restoreState;
	protected boolean restoreVisible = true;

	protected Rectangle minBounds;
	protected int minState;
	protected boolean minVisible = true;

	protected Rectangle callerIdBounds;
	/**
	 * Starts at 2, so the caller ID tab is drawn selected before any click; a tab state of 2
	 * survives hover resets and marks the selected tab.
	 */
	protected int callerIdState = 2;

	private Rectangle recordBounds;
	private int recordState = 0;

	private Rectangle numberBounds;
	private int numberState = 0;

	private Rectangle drainBounds;
	private int drainState = 0;

	private Rectangle callBounds;
	private int callState = 0;

	private Rectangle fundBounds;
	private int fundState = 0;

	/**
	 * Chooses the restore or maximize image and tooltip, and blocks edge cursors and resize in
	 * mouseMove while true.
	 */
	protected boolean maximized = false;
	/**
	 * Bounds saved just before maximizing and reapplied when restoring.
	 */
	private Rectangle normalBounds;

	public RibbonShell(Display display, int style) {
		// NO_TRIM drops the native title bar and border so this class draws its own;
		// DOUBLE_BUFFERED cuts flicker from the many redraw calls.
		super(display, style | SWT.NO_TRIM | SWT.DOUBLE_BUFFERED);
	}

	public RibbonShell(Shell parent, int style) {
		super(parent, style | SWT.NO_TRIM | SWT.DOUBLE_BUFFERED);
	}

	/**
	 * Any non-zero style gets the margins and the painted border; 2 is the default.
	 */
	public void initDefault(){
		initUi(2);
	}
	
	/**
	 * 初始化所有系统组件
	 */
	public void initUi(int style) {
		// Zones are first built from the size at this point; controlResized rebuilds them whenever
		// the size changes.
		computeEdgeRects();
		styleMode = style;
		GridLayout layout = frameUtil.createGridLayout(1);
		// The margins keep the child clear of the two one-pixel outlines painted below, with extra
		// space at the bottom.
		if(style != 0){
			layout.marginTop = 2;
			layout.marginLeft = 2;
			layout.marginRight = 2;
			layout.marginBottom = 5;
		}
		this.setLayout(layout);
		
		// The title bar and tabs are painted onto this composite, which fills the width at a fixed
		// height hint of 110.
		contentArea = new Composite(this, SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 110;
		contentArea.setLayoutData(gridData);
		
		//构建内容部分
		buildContent(this);
		
		if(style != 0){
			//描绘整个shell的边线
			this.addPaintListener(new PaintListener() {
				// Outer outline at the client edge, inner outline inset by one pixel, both with
				// CORNER_SIZE arcs; the GC font is put back afterwards.
				public void paintControl(PaintEvent e) {
					GC gc = e.gc;
					Rectangle area = getClientArea();
					Font font = gc.getFont();
					
					gc.setForeground(swtResources.getSkinColor(R.color_blue04));
					gc.drawRoundRectangle(0, 0, area.width - 1, area.height - 1,	CORNER_SIZE, CORNER_SIZE);
					
					gc.setForeground(swtResources.getSkinColor(R.color_blue46));
					gc.drawRoundRectangle(1,1,area.width - 3, area.height - 3, CORNER_SIZE, CORNER_SIZE);
					
					gc.setFont(font);
				}
			});
		}

		//描绘contentArea
		contentArea.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// A paint can arrive while the shell is being disposed; drawing then is skipped.
				if (isDisposed()) {
					return;
				}
				paintFrame(e);
			}
		});
		// A child's mouse events reach only its own listeners, so both the shell and contentArea
		// are wired to the same handlers.
		this.addControlListener(this);// 保持区域最新
		this.addMouseTrackListener(this);
		this.addMouseListener(this);
		this.addMouseMoveListener(this);

		contentArea.addControlListener(this);// 保持区域最新
		contentArea.addMouseTrackListener(this);
		contentArea.addMouseListener(this);
		contentArea.addMouseMoveListener(this);
		contentArea.addMouseMoveListener(this);

		// Clips the corners at the initial size; controlResized redoes it later.
		this.updateRegion();
	}

	/**
	 * 构造内容
	 */
	public abstract void buildContent(Shell shell);
	/**
	 * SWT's Shell rejects subclassing through checkSubclass, and this empty override allows it.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Title buttons are placed right to left, with allocation.width acting as the moving right
	 * edge. Each button is drawn flush against it, then the edge moves to that button's x.
	 * Example: client width 400 gives an edge of 395, and a 90-wide close strip (30 per state)
	 * lands at x 365, where the next button then ends.
	 */
	protected void paintFrame(PaintEvent e) {
		GC gc = e.gc;
		Rectangle area = getClientArea();
		Font font = gc.getFont();

		int x, y;
		int offset = area.width - 5;
		Rectangle allocation = new Rectangle(area.x, area.y, offset, area.height);

		if (closeVisible) {
			closeBounds = drawTitleButton(gc, R.main_close, closeState, allocation);
			allocation.width = closeBounds.x;
		}
		if (restoreVisible) {
			restoreBounds = drawTitleButton(gc, maximized ? R.main_restore : R.main_max, restoreState, allocation);
			allocation.width = restoreBounds.x;
		}
		if (minVisible) {
			minBounds = drawTitleButton(gc, R.main_min, minState, allocation);
			allocation.width = minBounds.x;
		}
		
		// Icon and title start at (5,5), and the title moves right past the icon plus a 5-pixel
		// gap.
		x = y = 5;
		Image image = getImage();
		if (image != null) {
			gc.drawImage(image, x, y);
			x += image.getBounds().width + 5;
		}
		String text = getText();
		if (text != null && !"".equals(text)) {
			gc.setFont(swtResources.getBoldFont(FontResources.f10));
			gc.setForeground(swtResources.getColor(R.color_white));
			gc.drawString(text, x, y, true);
		}
		gc.setFont(font);
		
		// Tabs start at (15,20), and each one begins where the previous tab's image ended.
		allocation.y = 20;
		allocation.x = 15;
		callerIdBounds = drawTab(gc, Messages.free_callerid, R.freeCall_callerId, callerIdState, allocation);
		allocation.x += callerIdBounds.width;
		recordBounds = drawTab(gc, Messages.free_record, R.freeCall_record, recordState, allocation);
		allocation.x += recordBounds.width;
		drainBounds = drawTab(gc, Messages.free_drain, R.freeCall_darin, drainState, allocation);
		allocation.x += drainBounds.width;
		numberBounds = drawTab(gc, Messages.free_number, R.freeCall_number, numberState, allocation);
		allocation.x += numberBounds.width;
		callBounds = drawTab(gc, Messages.free_call, R.freeCall_call, callState, allocation);
		allocation.x += callBounds.width;
		fundBounds = drawTab(gc, Messages.free_fund, R.freeCall_fund, fundState, allocation);
		allocation.x += fundBounds.width;
		
		// Decorative image placed 20 pixels in from the right edge at y 30.
		image = swtResources.getImage(R.freeCall_icon);
		if (image != null) {
			gc.drawImage(image, area.width - image.getBounds().width - 20, 30);
		}
	}

	/**
	 * Treats the image as three equal columns and copies the column at index state, right-aligned
	 * to area.width at y 0. Example: a 75-wide image in state 1 copies source x 25 to 49. The
	 * returned rectangle becomes the hit area.
	 */
	protected Rectangle drawTitleButton(GC gc, String type, int state, Rectangle area) {
		Image image = swtResources.getImage(type);
		int width = image.getBounds().width / 3;
		int height = image.getBounds().height;

		int x = area.width - width, y = 0;
		Rectangle allocation = new Rectangle(x, y, width, height);
		gc.drawImage(image, width * state, 0, width, height, x, y, width, height);
		return allocation;
	}

	/**
	 * Tab strips also have three states.
	 */
	private Rectangle drawTab(GC gc, String text, String type, int state, Rectangle area) {
		return drawTabImage(gc, text, type, state, 3, area);
	}

	/**
	 * Returns null when the image is missing, which the handlers treat as no hit area. Otherwise
	 * it draws the state column at area.x, area.y and writes the white label centered on the
	 * column width at y equal to the image height, restoring the foreground afterwards.
	 */
	private Rectangle drawTabImage(GC gc, String text, String type, int state, int statesCount, Rectangle area) {
		Image image = swtResources.getImage(type);
		if (image == null) {
			return null;
		}
		int width = image.getBounds().width / statesCount;
		int height = image.getBounds().height;
		int x = area.x, y = area.y;
		
		Rectangle allocation = new Rectangle(x, y, width, height);
		gc.drawImage(image, width * state, 0, width, height, x, y, width, height);
		if (text != null) {
			Point point = gc.textExtent(text);
			Color color = gc.getForeground();
			gc.setForeground(swtResources.getColor(R.color_white));
			// Centering example: a 60-wide column with 40-wide text starts the label at x + 10.
			gc.drawString(text, x + (width - point.x) / 2, height, true);
			gc.setForeground(color);
		}
		return allocation;
	}

	/**
	 * A double-click that lands on no button or tab toggles maximize, after dropping any open
	 * tracker and pending drag so no resize runs afterwards.
	 */
	public void mouseDoubleClick(MouseEvent e) {
		Point pt = new Point(e.x, e.y);
		if ((closeBounds == null || !closeBounds.contains(pt)) && 
				(restoreBounds == null || !restoreBounds.contains(pt)) && 
				(minBounds == null || !minBounds.contains(pt)) &&
				(callerIdBounds == null || !callerIdBounds.contains(pt)) &&
				(recordBounds == null || !recordBounds.contains(pt)) &&
				(numberBounds == null || !numberBounds.contains(pt)) &&
				(drainBounds == null || !drainBounds.contains(pt)) &&
				(callBounds == null || !callBounds.contains(pt)) &&
				(fundBounds == null || !fundBounds.contains(pt))) {
			if(resizeTracker != null && !resizeTracker.isDisposed()){
				resizeTracker.dispose();
				resizeTracker = null;
			}
			dragAnchor = null;
			toggleMaximize();
		}
	}

	/**
	 * The first element containing the point gets state 2. A left press elsewhere records the
	 * anchor and the edge zone for a later resize.
	 */
	public void mouseDown(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		if (closeBounds != null && closeBounds.contains(point)) {
			closeState = 2;
			contentArea.redraw();
		} else if (restoreBounds != null && restoreBounds.contains(point)) {
			restoreState = 2;
			contentArea.redraw();
		} else if (minBounds != null && minBounds.contains(point)) {
			minState = 2;
			contentArea.redraw();
		} else if (callerIdBounds != null && callerIdBounds.contains(point)) {
			callerIdState = 2;
			contentArea.redraw();
		} else if (recordBounds != null && recordBounds.contains(point)) {
			recordState = 2;
			contentArea.redraw();
		} else if (numberBounds != null && numberBounds.contains(point)) {
			numberState = 2;
			contentArea.redraw();
		} else if (drainBounds != null && drainBounds.contains(point)) {
			drainState = 2;
			contentArea.redraw();
		} else if (callBounds != null && callBounds.contains(point)) {
			callState = 2;
			contentArea.redraw();
		} else if (fundBounds != null && fundBounds.contains(point)) {
			fundState = 2;
			contentArea.redraw();
		} else if (e.button == 1) {
			// Mapping to display coordinates keeps later deltas valid while the shell itself
			// moves.
			dragAnchor = Display.getDefault().map(this, null, e.x, e.y);
			resizeEdge = hitTestEdge(e.x, e.y);
		}
	}

	/**
	 * Clears the drag and refreshes the cursor, then resets hover states (selected tabs keep 2).
	 * The action follows the element under the release point, even if the press began elsewhere.
	 */
	public void mouseUp(MouseEvent e) {
		dragAnchor = null;
		resizeEdge = HIT_NONE;
		updateCursor(hitTestEdge(e.x, e.y),e);
		resetHoverStates();
		Point pt = new Point(e.x, e.y);
		if (closeBounds != null && closeBounds.contains(pt)) {
			closeState = 0;
			// getShell on a Shell returns the shell itself, so this closes this window.
			getShell().close();
		} else if (restoreBounds != null && restoreBounds.contains(pt)) {
			restoreState = 0;
			toggleMaximize();
			contentArea.redraw();
		} else if (minBounds != null && minBounds.contains(pt)) {
			minState = 0;
			getShell().setMinimized(true);
			contentArea.redraw();
		} else if (callerIdBounds != null && callerIdBounds.contains(pt)) {
			// Other tabs are cleared before the subclass is told. The clicked tab keeps the 2 it
			// got on mouseDown.
			clearOtherTabStates("callerid");
			onTabClick("callerid");
			contentArea.redraw();
		} else if (recordBounds != null && recordBounds.contains(pt)) {
			clearOtherTabStates("record");
			onTabClick("record");
			contentArea.redraw();
		} else if (numberBounds != null && numberBounds.contains(pt)) {
			clearOtherTabStates("number");
			onTabClick("number");
			contentArea.redraw();
		} else if (drainBounds != null && drainBounds.contains(pt)) {
			clearOtherTabStates("drain");
			onTabClick("drain");
			contentArea.redraw();
		} else if (callBounds != null && callBounds.contains(pt)) {
			clearOtherTabStates("call");
			onTabClick("call");
			contentArea.redraw();
		} else if (fundBounds != null && fundBounds.contains(pt)) {
			clearOtherTabStates("fund");
			onTabClick("fund");
			contentArea.redraw();
		}
	}

	/**
	 * 清除其他TAB的状态
	 */
	private void clearOtherTabStates(String currentTab) {
		if (!"callerid".equals(currentTab)) {
			callerIdState = 0;
		}
		if (!"record".equals(currentTab)) {
			recordState = 0;
		}
		if (!"number".equals(currentTab)) {
			numberState = 0;
		}
		if (!"drain".equals(currentTab)) {
			drainState = 0;
		}
		if (!"call".equals(currentTab)) {
			callState = 0;
		}
		if (!"fund".equals(currentTab)) {
			fundState = 0;
		}
	}

	public void controlMoved(ControlEvent e) {
	}

	/**
	 * Both the hit zones and the clipping region depend on the current size, so they are rebuilt
	 * here.
	 */
	public void controlResized(ControlEvent e) {
		computeEdgeRects();
		updateRegion();
	}

	public void mouseEnter(MouseEvent e) {
	}

	/**
	 * Leaving the control drops hover highlights, any pending drag and the tooltip.
	 */
	public void mouseExit(MouseEvent e) {
		setCursor(null);
		resetHoverStates();
		dragAnchor = null;
		contentArea.redraw();
		frameUtil.hideToolTip();
		setCursor(null);
	}

	/**
	 * Hover states are cleared first, then the first element under the pointer gets state 1. A tab
	 * already at 2 fails its test, so selection is never downgraded and the check falls through to
	 * the later branches.
	 */
	public void mouseMove(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		resetHoverStates();
		if (closeBounds != null && closeBounds.contains(point)) {
			closeState = 1;
			frameUtil.showToolTip(this, Messages.base_close, new Rectangle(point.x, point.y, 0, closeBounds.height));
			contentArea.redraw();
		} else if (restoreBounds != null && restoreBounds.contains(point)) {
			restoreState = 1;
			frameUtil.showToolTip(this, maximized ? Messages.versions_restore : Messages.versions_lblmax, new Rectangle(point.x, point.y, 0, restoreBounds.height));
			contentArea.redraw();
		} else if (minBounds != null && minBounds.contains(point)) {
			minState = 1;
			frameUtil.showToolTip(this, Messages.versions_min, new Rectangle(point.x, point.y, 0, minBounds.height));
			contentArea.redraw();
		} else if (callerIdBounds != null && callerIdBounds.contains(point) && callerIdState != 2) {
			callerIdState = 1;
			// The hand cursor is shown only in style 0, and only over this tab.
			if(styleMode == 0){
				contentArea.setCursor(swtResources.getCursor(KS.HAND));
			}
			contentArea.redraw();
			frameUtil.hideToolTip();
		} else if (recordBounds != null && recordBounds.contains(point) && recordState != 2) {
			recordState = 1;
			contentArea.redraw();
			frameUtil.hideToolTip();
		} else if (numberBounds != null && numberBounds.contains(point) && numberState != 2) {
			numberState = 1;
			contentArea.redraw();
			frameUtil.hideToolTip();
		} else if (drainBounds != null && drainBounds.contains(point) && drainState != 2) {
			drainState = 1;
			contentArea.redraw();
			frameUtil.hideToolTip();
		} else if (callBounds != null && callBounds.contains(point) && callState != 2) {
			callState = 1;
			contentArea.redraw();
			frameUtil.hideToolTip();
		} else if (fundBounds != null && fundBounds.contains(point) && fundState != 2) {
			fundState = 1;
			contentArea.redraw();
			frameUtil.hideToolTip();
		} else if(!maximized){
			updateCursor(hitTestEdge(e.x, e.y),e);
			frameUtil.hideToolTip();
			if (dragAnchor != null) {
				this.resizeWithTracker();
				dragAnchor = null;
			}
			contentArea.setCursor(null);
			contentArea.redraw();
		} else {
			contentArea.setCursor(null);
			contentArea.redraw();
			frameUtil.hideToolTip();
		}
		
	}

	public void mouseHover(MouseEvent e) {
	}

	public abstract void onTabClick(String tabName) ;

	/**
	 * Title buttons always return to 0, while tabs return to 0 unless they are at 2. The shell is
	 * redrawn, not contentArea.
	 */
	private void resetHoverStates() {
		setCursor(null);
		closeState = 0;
		restoreState = 0;
		minState = 0;
		if (callerIdState != 2) {
			callerIdState = 0;
		}
		if (recordState != 2) {
			recordState = 0;
		}
		if (numberState != 2) {
			numberState = 0;
		}
		if (callState != 2) {
			callState = 0;
		}
		if (fundState != 2) {
			fundState = 0;
		}
		if (drainState != 2) {
			drainState = 0;
		}
		redraw();
	}

	/**
	 * 移动windows
	 */
	public void moveWindow(MouseEvent e) {
		// Moves the shell by the pointer's travel since the anchor, then makes the current point
		// the new anchor so deltas do not add up. Example: anchor (100,100) and pointer (110,95)
		// move the shell by +10,-5.
		if (dragAnchor == null || moveDisabled) {
			return;
		}
		Point point = Display.getDefault().map(this, null, e.x, e.y);
		Rectangle oldArea = this.getBounds();
		int offsetX = point.x - dragAnchor.x;
		int offsetY = point.y - dragAnchor.y;
		oldArea.x += offsetX;
		oldArea.y += offsetY;
		this.setLocation(oldArea.x, oldArea.y);
		dragAnchor = point;
	}

	/**
	 * Cursors change only while no resize is active. Diagonal corners share an index (8 or 6),
	 * left and right share 9, and top and bottom share 7; HIT_NONE leaves the default cursor.
	 */
	private void updateCursor(int dir, MouseEvent event) {
		if (resizeEdge == HIT_NONE) {
			Cursor cursor = null;
			switch (dir) {
			case HIT_CORNER_TOP_LEFT:
			case HIT_CORNER_BOTTOM_RIGHT:
				cursor = getResizeCursor(8);
				break;
			case HIT_EDGE_LEFT:
			case HIT_EDGE_RIGHT:
				cursor = getResizeCursor(9);
				break;
			case HIT_CORNER_BOTTOM_LEFT:
			case HIT_CORNER_TOP_RIGHT:
				cursor = getResizeCursor(6);
				break;
			case HIT_EDGE_BOTTOM:
			case HIT_EDGE_TOP:
				cursor = getResizeCursor(7);
				break;
			default:
			}
			this.setCursor(cursor);
		} else {
			this.setCursor(null);
		}
		
		
	}
	
	/**
	 * Inclusive of x to x+width-1. Example: a zone at 0 with width 8 holds 7 but not 8. A null or
	 * non-positive-size zone never matches.
	 */
	private boolean isInside(int x, int y, Rectangle area) {
		if (area == null) {
			return false;
		}
		return x >= area.x && y >= area.y && x <= area.x + area.width - 1 && y <= area.y + area.height - 1;
	}

	/**
	 * Zones are tested in fixed order and the first match wins. Corners and edges do not overlap,
	 * since the edges start CORNER_SIZE in from each end.
	 */
	private int hitTestEdge(int x, int y) {
		if (isInside(x, y, cornerTopLeft)) {
			return HIT_CORNER_TOP_LEFT;
		}
		if (isInside(x, y, edgeLeft)) {
			return HIT_EDGE_LEFT;
		}
		if (isInside(x, y, cornerBottomLeft)) {
			return HIT_CORNER_BOTTOM_LEFT;
		}
		if (isInside(x, y, edgeBottom)) {
			return HIT_EDGE_BOTTOM;
		}
		if (isInside(x, y, cornerBottomRight)) {
			return HIT_CORNER_BOTTOM_RIGHT;
		}
		if (isInside(x, y, edgeRight)) {
			return HIT_EDGE_RIGHT;
		}
		if (isInside(x, y, cornerTopRight)) {
			return HIT_CORNER_TOP_RIGHT;
		}
		if (isInside(x, y, edgeTop)) {
			return HIT_EDGE_TOP;
		}
		return HIT_NONE;
	}

	/**
	 * Uses the outer size with origin 0. Example 400x300: edgeRight is x 396, y 8, height 284, and
	 * edgeBottom is y 296, width 384. Below 16 pixels the edge lengths turn negative and those
	 * zones never match.
	 */
	private void computeEdgeRects() {
		Rectangle area = getBounds();

		cornerTopLeft = new Rectangle(0, 0, CORNER_SIZE, CORNER_SIZE);
		edgeLeft = new Rectangle(0, CORNER_SIZE, EDGE_SIZE, area.height - CORNER_SIZE * 2);
		cornerBottomLeft = new Rectangle(0, area.height - CORNER_SIZE, CORNER_SIZE, CORNER_SIZE);
		edgeBottom = new Rectangle(CORNER_SIZE, area.height - EDGE_SIZE, area.width - CORNER_SIZE * 2, EDGE_SIZE);
		cornerBottomRight = new Rectangle(area.width - CORNER_SIZE, area.height - CORNER_SIZE, CORNER_SIZE, CORNER_SIZE);
		edgeRight = new Rectangle(area.width - EDGE_SIZE, CORNER_SIZE, EDGE_SIZE, area.height - CORNER_SIZE * 2);
		cornerTopRight = new Rectangle(area.width - CORNER_SIZE, 0, CORNER_SIZE, CORNER_SIZE);
		edgeTop = new Rectangle(CORNER_SIZE, 0, area.width - CORNER_SIZE * 2, EDGE_SIZE);
	}

	/**
	 * Starts from the full rectangle and removes a small staircase at each corner so the corners
	 * look rounded. Top corners lose 4, 2, 1 and 1 pixels on rows 0 to 3, and bottom corners lose
	 * the mirrored pattern by column. The region is disposed once applied.
	 */
	protected void updateRegion() {
		Region region = new Region(this.getDisplay());
		int width = this.getBounds().width, height = this.getBounds().height;
		region.add(0, 0, width, height);

		// top left
		region.subtract(0, 0, 4, 1); 
		region.subtract(0, 1, 2, 1); 
		region.subtract(0, 2, 1, 1); 
		region.subtract(0, 3, 1, 1); 

		// bot right
		region.subtract(width - 1, height - 4, 1, 4); 
		region.subtract(width - 2, height - 2, 1, 2); 
		region.subtract(width - 3, height - 1, 1, 1); 
		region.subtract(width - 4, height - 1, 1, 1); 

		// bot left
		region.subtract(0, height - 4, 1, 4);
		region.subtract(1, height - 2, 1, 2);
		region.subtract(2, height - 1, 1, 1);
		region.subtract(3, height - 1, 1, 1);

		// top right
		region.subtract(width - 4, 0, 4, 1);
		region.subtract(width - 2, 1, 2, 1);
		region.subtract(width - 1, 2, 1, 1);
		region.subtract(width - 1, 3, 1, 1);

		this.setRegion(region);
		region.dispose();
		region = null;

	}

	/**
	 * Saves the bounds before maximizing so restore can put them back; the flag flips only after
	 * the bounds change.
	 */
	public void
	toggleMaximize() {
		Shell shell = getShell();
		if (this.maximized) {
			shell.setBounds(normalBounds);
			shell.setLocation(normalBounds.x, normalBounds.y);
		} else {
			this.normalBounds = shell.getBounds();
			shell.setBounds(SWTUtil.getShowArea(shell));
		}
		this.maximized = !this.maximized;
	}

	/**
	 * Centers on the primary monitor using only its width and height. Example: 1920x1080 with a
	 * 400x300 shell gives (760,390).
	 */
	public void centerShell(Shell shell) {
		Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
		int w = bounds.width;
		int h = bounds.height;
		shell.setLocation((w / 2) - (shell.getBounds().width / 2), (h / 2) - (shell.getBounds().height / 2));
	}

	public Cursor getResizeCursor(int index) {
		return swtResources.getCursor(index);
	}

	/**
	 * Shared between resizeWithTracker and mouseDoubleClick; nulled after each use so the next
	 * resize creates a new one.
	 */
	Tracker resizeTracker;

	/**
	 * Creates a tracker only when none exists and opens a stippled outline at the current bounds.
	 * The move listener reshapes the outline for resizeEdge. open returns false on cancel, which
	 * cleans up without resizing. On success the result is clamped and applied.
	 */
	private void resizeWithTracker() {
		if (resizeTracker == null || (resizeTracker.isDisposed() && resizeEdge != HIT_NONE)) {
			resizeTracker = new Tracker(Display.getCurrent(), SWT.NONE);
			resizeTracker.addListener(SWT.Move, new Listener() {
				public void handleEvent(Event event) {
					if (resizeEdge != HIT_NONE) {
						Rectangle old = getBounds();
						Rectangle rectangles = new Rectangle(old.x, old.y, old.width, old.height);
						// Deltas run from the fixed press anchor against the unchanged shell
						// bounds, so each move recomputes from scratch rather than accumulating.
						int dx = event.x - dragAnchor.x;
						int dy = event.y - dragAnchor.y;

						// Dragging a left or top side shifts the origin and shrinks the size by
						// the same delta, keeping the opposite side fixed. Example: left edge with
						// dx -20 gives x - 20 and width + 20. Right and bottom sides change only
						// the size.
						switch (resizeEdge) {
						case HIT_CORNER_TOP_LEFT:
							rectangles.x = old.x + dx;
							rectangles.y = old.y + dy;
							rectangles.width = old.width - dx;
							rectangles.height = old.height - dy;
							break;
						case HIT_EDGE_LEFT:
							rectangles.x = old.x + dx;
							rectangles.width = old.width - dx;
							break;
						case HIT_CORNER_BOTTOM_LEFT:
							rectangles.x = old.x + dx;
							rectangles.width = old.width - dx;
							rectangles.height = old.height + dy;
							break;
						case HIT_EDGE_BOTTOM:
							rectangles.height = old.height + dy;
							break;
						case HIT_CORNER_BOTTOM_RIGHT:
							rectangles.width = old.width + dx;
							rectangles.height = old.height + dy;
							break;
						case HIT_EDGE_RIGHT:
							rectangles.width = old.width + dx;
							break;
						case HIT_CORNER_TOP_RIGHT:
							rectangles.y = old.y + dy;
							rectangles.width = old.width + dx;
							rectangles.height = old.height - dy;
							break;
						case HIT_EDGE_TOP:
							rectangles.y = old.y + dy;
							// The top is kept at or below 0, while the height still uses the full
							// delta.
							if(rectangles.y < 0){
								rectangles.y = 0;
							}
							rectangles.height = old.height - dy;
							break;
						default:
						}
						resizeTracker.setRectangles(new Rectangle[] { rectangles });
					}
				}
			});
			resizeTracker.setStippled(true);
			//待resize之前的初始OLD区域
			Rectangle oldRect = this.getBounds();
			resizeTracker.setRectangles(new Rectangle[]{oldRect});
			if(!resizeTracker.open()){
				resizeTracker.dispose();
				resizeTracker = null;
				dragAnchor = null;
				resizeEdge = HIT_NONE;
				return;
			}
			//获得resize之后的最新区域
			Rectangle rectangles = resizeTracker.getRectangles()[0];
			//上边界错开
			if(rectangles.y < 0){
				rectangles.y = 0;
			}
			//区域高度调整
			Rectangle clientRect = this.getDisplay().getClientArea();
			// Keeps at least 100 pixels between the top and the bottom of the display client area.
			// Example: height 1040 and y 1000 pull y up to 940.
			if(clientRect.height - rectangles.y < 100){
				rectangles.y = clientRect.height - 100;
			}
			//区域左边界大小调整
			int w = -(oldRect.width - 200 - clientRect.x);
			//区域右边界大小调整
			int h = clientRect.x + clientRect.width -  125;
			// w is the leftmost x allowed, leaving 200 pixels of the old width on screen. Example:
			// old width 800 and client x 0 give -600.
			if(rectangles.x < w){
				rectangles.x = w;
			}
			// h is the rightmost x allowed, 125 pixels left of the client area's right edge.
			// Example: client x 0 and width 1920 give 1795.
			if(rectangles.x > h){
				rectangles.x = h;
			}
			this.setBounds(rectangles);
			// Ends the resize: drops the tracker, anchor and zone code, resets the cursor and
			// rebuilds the zones for the new size.
			if(resizeTracker != null && !resizeTracker.isDisposed()){
				resizeTracker.dispose();
				resizeTracker = null;
				dragAnchor = null;
				resizeEdge = HIT_NONE;
				setCursor(null);
				computeEdgeRects();
			}
		}
	}

}
