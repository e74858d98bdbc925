/*
 * Builds a borderless shell with its own painted frame. initShell lays out a 25-pixel title panel
 * above a content composite that the subclass fills through createContent, clips the window's
 * corners with a region, and attaches paint, resize and mouse listeners. When the shell is
 * resizable, each paint records five-pixel hit strips along the left, right and bottom sides. A
 * mouse move over a strip sets a resize cursor and, if a button was pressed, hands the press point
 * to frameUtil.resizeShell. initShell must run after construction, and refreshSkin relies on it.
 */
package cn.jalsavel.cs.statistics;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.NorthPanel;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class MarketingSehll extends Shell implements ResourceUiInterface,MouseListener,MouseTrackListener,MouseMoveListener{
	/**
	 * Taken from aboutEdges[0] in initShell; when false, no hit strips are computed and the mouse
	 * listeners are never added.
	 */
	private boolean resizable = true;
	/**
	 * Hit strips in client-area coordinates, rebuilt on each paint and tested by mouseMove; they
	 * are left null when the shell is not resizable.
	 */
	private Rectangle leftEdge;
	private Rectangle rightEdge;
	private Rectangle bottomLeftCorner;
	private Rectangle bottomRightCorner;
	private Rectangle bottomEdge;
	private NorthPanel northPanel;
	/**所属的父窗口*/
	private Shell parentShell;
	
	
	public MarketingSehll(Display display) {
		this(display, SWT.NONE);
	}
	/**
	 * Top-level shell: unlike the parent constructors, the style is used as given, without
	 * NO_TRIM.
	 */
	public MarketingSehll(Display display, int style) {
		super(display, style);
	}
	public MarketingSehll(Shell parent) {
		this(parent, SWT.NONE);
	}
	public MarketingSehll(Shell parent, int style) {
		// NO_TRIM is always added, so the platform draws no title bar or border; the frame is
		// painted by this class instead.
		super(parent, style | SWT.NO_TRIM);
	}
	public void initWithAllEdges() {
		// Seven flags, all true: the first makes the shell resizable, and the whole array is also
		// given to NorthPanel.
		initWithEdges(new boolean[] { true, true, true, true, true, true, true });
	}
	public void initWithEdges(boolean[] aboutEdges) {
		initShell(aboutEdges, true);
	}
	public void initShell(boolean[] aboutEdges, boolean useBGImage) {
		resizable = aboutEdges[0];
		if (useBGImage) {
			setBackgroundImage(swtResources.getImage(SKINR.mainImg_mainbg));
		}
		// INHERIT_FORCE makes child controls show the shell's background image instead of their
		// own.
		setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		// Only the left, right and bottom sides get margins; the title panel sits flush against
		// the top edge.
		gl.marginLeft = 2;
		gl.marginRight = 2;
		gl.marginBottom = 6;
		setLayout(gl);
		
		northPanel = new NorthPanel(this, SWT.NONE,aboutEdges) {
			@Override
			protected void onMenuClick(Rectangle ca) {
				onNorthPanelResized(ca);
			}
		};
		northPanel.setFrameColor1(R.color_blue04);
		northPanel.setFrameColor2(R.color_blue46);
		GridData northData = new GridData(GridData.FILL_HORIZONTAL);
		northData.heightHint = 25;
		northPanel.setLayoutData(northData);
		
		Composite content = new Composite(this, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Subclass content is built before the region is set and the listeners are attached.
		createContent(content);
		updateRegion();
		addListeners();
	}
	public abstract void createContent(Composite parent);
	
	private void addListeners() {
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				leftEdge = null;
				bottomLeftCorner = null;
				bottomRightCorner = null;
				bottomEdge = null;

				GC gc = new GC(getShell());
				gc.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
				final Rectangle ca = getClientArea();
				gc.setForeground(swtResources.getSkinColor(R.color_blue04));
				// Two rounded outlines with 8-pixel arcs, the inner one inset by one pixel, form
				// the frame.
				gc.drawRoundRectangle(0, 0, ca.width - 1, ca.height - 1, 8, 8);
				gc.setForeground(swtResources.getSkinColor(R.color_blue46));
				gc.drawRoundRectangle(1, 1, ca.width - 3, ca.height - 3, 8, 8);
				gc.drawImage(swtResources.getImage(R.main_menu), 0, 0);
				if (resizable) {
					// For a 400x300 client area this gives left (0,5,5,290), right (395,5,5,290),
					// bottom-left (0,295,5,5), bottom-right (395,295,5,5) and bottom
					// (5,295,390,5).
					leftEdge = new Rectangle(0, 5, 5, ca.height - 10);
					rightEdge = new Rectangle(ca.width - 5, 5, 5, ca.height - 10);
					bottomLeftCorner = new Rectangle(0, ca.height - 5, 5, 5);
					bottomRightCorner = new Rectangle(ca.width - 5, ca.height - 5, 5, 5);
					bottomEdge = new Rectangle(5, ca.height - 5, ca.width - 10, 5);
				}
				gc.dispose();
			}
		});
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The clipping region depends on the shell size, so it is rebuilt on every resize.
				updateRegion();
			}});
		if (resizable) {
			addMouseListener(this);
			addMouseTrackListener(this);
			addMouseMoveListener(this);
		}
	}
	
	public void updateRegion() {
		Region region = new Region(getDisplay());
		int w = getBounds().width;
		int h = getBounds().height;
		region.add(0, 0, w, h);
		// top left
		region.subtract(0, 0, 4, 1); // 4
		region.subtract(0, 1, 2, 1); // 2
		region.subtract(0, 2, 1, 1); // 1
		region.subtract(0, 3, 1, 1); // 1
		// bottom right
		region.subtract(w - 1, h - 4, 1, 4); // 4
		region.subtract(w - 2, h - 2, 1, 2); // 2
		region.subtract(w - 3, h - 1, 1, 1); // 1
		region.subtract(w - 4, h - 1, 1, 1); // 1
		// bottom left
		region.subtract(0, h - 4, 1, 4); // 4
		region.subtract(1, h - 2, 1, 2); // 2
		region.subtract(2, h - 1, 1, 1); // 1
		region.subtract(3, h - 1, 1, 1); // 1
		// top right
		region.subtract(w - 4, 0, 4, 1);// 4
		region.subtract(w - 2, 1, 2, 1);// 2
		region.subtract(w - 1, 2, 1, 1);// 1
		region.subtract(w - 1, 3, 1, 1);// 1
		// The old region is disposed only after the new one is installed, because a Region holds a
		// system resource.
		Region oldRegion = getRegion();
		setRegion(region);
		if (oldRegion != null && oldRegion != region) {
			oldRegion.dispose();
		}
	}
	/**
	 * Left empty so SWT allows Shell to be subclassed; the default check rejects subclasses.
	 */
	protected void checkSubclass() {
	}
	public void mouseDoubleClick(MouseEvent e) {
		
	}
	/**
	 * Flag sets passed unchanged to frameUtil.resizeShell, which interprets their positions.
	 */
	private static final boolean[] RESIZE_LEFT = { 
		true, false, true, false, false, false };// left
	private static final boolean[] RESIZE_RIGHT = { 
		false, false, true, false, true, false };// right
	private static final boolean[] RESIZE_BTM_RIGHT = { 
		false, false, true, true, true, true };// bottom right corner
	private static final boolean[] RESIZE_BTM = { 
		false, false, false, true, false, true };// bottom center
	private static final boolean[] RESIZE_BTM_LEFT = { 
		true, false, true, true, false, true };// bottom left corner
	
	/**
	 * Press point in the coordinates of the shell. It is set on mouse down and cleared on mouse
	 * up, on exit, or after one resize call.
	 */
	private Point dragStart = null;
	
	public void mouseDown(MouseEvent e) {
		dragStart = new Point(e.x, e.y);
	}

	public void mouseUp(MouseEvent e) {
		dragStart = null;
		setCursor(null);
	}

	public void mouseEnter(MouseEvent e) {
	}

	public void mouseExit(MouseEvent e) {
		dragStart = null;
		setCursor(null);
	}

	public void mouseMove(MouseEvent e) {
		Point cur = new Point(e.x, e.y);
		// The cursor is reset first, so it returns to the default once the pointer is outside
		// every strip.
		setCursor(null);
        if (leftEdge != null && leftEdge.contains(cur)) {
            startResize(e, RESIZE_LEFT, SWT.CURSOR_SIZEWE);
        } else if (rightEdge != null && rightEdge.contains(cur)) {
            startResize(e, RESIZE_RIGHT, SWT.CURSOR_SIZEWE);
        } else if (bottomLeftCorner != null && bottomLeftCorner.contains(cur)) {
            startResize(e, RESIZE_BTM_LEFT, SWT.CURSOR_SIZENESW);
        } else if (bottomRightCorner != null && bottomRightCorner.contains(cur)) {
            startResize(e, RESIZE_BTM_RIGHT, SWT.CURSOR_SIZENWSE);
        } else if (bottomEdge != null && bottomEdge.contains(cur)) {
            startResize(e, RESIZE_BTM, SWT.CURSOR_SIZENS);
        }
	}

	public void mouseHover(MouseEvent e) {
	}
	private void startResize(MouseEvent e, boolean[] aboutEdges, int cursorId) {
		setCursor(Display.getCurrent().getSystemCursor(cursorId));
		// With no pressed button, only the cursor changes.
		if (dragStart == null) return;
		// Mapping to a null target converts the press point from the event widget's coordinates to
		// display coordinates.
		dragStart = Display.getCurrent().map((Control)e.widget, null, dragStart);
		frameUtil.resizeShell(getShell(), null, dragStart, aboutEdges);
		// Cleared so that one press triggers at most one resize call.
		dragStart = null;
	}
	public void refreshSkin() {
		// Needs initShell to have run, because northPanel is used here without a null check.
		this.setBackgroundImage(swtResources.getImage(SKINR.mainImg_mainbg));
		redraw();
		northPanel.redraw();
	}
	
	public void resetNorthPanel(){
		if(northPanel != null)
			northPanel.resetStates();
	}
	
	/**
	 * A null font is ignored; any other font goes only to the title panel and is not applied to
	 * the shell itself.
	 */
	public void setFont(Font font) {
		if(font == null)
			return ;
		if(northPanel != null)
			northPanel.setFont(font);
		
	}
	public void setTitle(String string) {
		if(northPanel != null)
			northPanel.setSubTitle(string);
	}
	
	/**
	 * Called from the title panel's onMenuClick override with the rectangle it passes; does
	 * nothing by default so subclasses can override it.
	 */
	protected void onNorthPanelResized(Rectangle bounds) {
	};
	
	public void open(){
		// Clears the maximized state before the shell is first shown.
		setMaximized(false);
		super.open();
	}
	public NorthPanel getNorthPanel() {
		return northPanel;    
	}
	public void setParentShell(Shell parentShell) {
		this.parentShell = parentShell;
	}

}
