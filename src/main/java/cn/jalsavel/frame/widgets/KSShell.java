/*
 * Builds a borderless SWT shell with a painted rounded frame, a title panel and resizing by
 * dragging its edges. createContents sets the background and grid layout, adds a NorthPanel whose
 * menu clicks go to openKSShellMenu, hands a filling Composite to the subclass's createContent,
 * cuts the window to a rounded region, then registers listeners. Each paint redraws the frame and
 * rebuilds the edge zones that mouseMove tests; mouseDown records a press point that resizeOnDrag
 * maps to display coordinates and passes to frameUtil.resizeShell. createContents must run before
 * painting or mouse handling, since northPanel and the zones are set there.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;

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

/**
 * 自定义带菜单工具组合Shell
 * 
 */
public abstract class KSShell extends KSVerShell implements ResourceUiInterface,MouseListener,MouseTrackListener,MouseMoveListener{

	/**是否可调整大小***/
	private boolean resizable = true;
	
	/**
	 * Five-pixel-thick hot zones in client coordinates, rebuilt on each paint only when resizable;
	 * a null zone is skipped by mouseMove.
	 */
	private Rectangle leftEdge, rightEdge, bottomRightEdge, bottomLeftEdge, bottomEdge;

	/**顶部面板***/
	protected NorthPanel northPanel;
	
	/**
	 * Press point in shell coordinates; null means no press is pending, and it is cleared on mouse
	 * up, on exit and after one resize step.
	 */
	private Point dragOrigin = null;
	
	public KSShell(Display display) {
		this(display, SWT.NONE);
	}

	public KSShell(Display display, int style) {
		super(display, style);
	}

	public KSShell(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Only the Shell-parent constructors add NO_TRIM; the Display constructors pass the style
	 * unchanged.
	 */
	public KSShell(Shell parent, int style) {
		/**设计无边框***/
		super(parent, style | SWT.NO_TRIM);
	}


	public void createContents() {
		// All seven flags are forwarded to NorthPanel; this class reads only element 0, which
		// turns edge resizing on.
		createContents(new boolean[] { true, true, true, true, true, true, true }, true);
	}

	/**
	 * resizeable must have at least one element, or reading element 0 throws.
	 */
	public void createContents(boolean[] resizeable, boolean showMaxBt) {
		resizable = resizeable[0];
		this.setBackgroundImage(swtResources.getImage(SKINR.mainImg_mainbg));
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout g = new GridLayout();
		g.marginHeight = 0;
		g.marginWidth = 0;
		g.horizontalSpacing = 0;
		g.verticalSpacing = 0;
		// The side and bottom margins keep children off part of the edge zones, so the shell
		// itself gets the mouse events there.
		g.marginLeft = 3;
		g.marginRight = 3;
		g.marginBottom = 6;
		this.setLayout(g);

		/**北部面板**/
		northPanel = new NorthPanel(this, SWT.NONE, resizeable, showMaxBt) {
			@Override
			protected void onMenuClick(Rectangle bounds) {
				KSShell.this.openKSShellMenu(bounds);
			}
		};
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 25;
		northPanel.setLayoutData(gd);
		
		Composite contentPanel = new Composite(this, SWT.NONE);
		contentPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The subclass fills the content panel before the region is set and the listeners are
		// added.
		createContent(contentPanel);

		updateRegion();
		addListeners();
	}

	public abstract void createContent(Composite composite);

	private void addListeners() {
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				leftEdge = null;
				bottomLeftEdge = null;
				bottomRightEdge = null;
				bottomEdge = null;

				// The short lines after the 8-pixel rounded rectangle fill the corner pixels
				// between the arc and the stepped region cut by updateRegion.
				GC gc = new GC(KSShell.this.getShell());
				Rectangle bds = KSShell.this.getClientArea();
				gc.setForeground(swtResources.getSkinColor(SKINR.mainColor_frame1));
				gc.drawRoundRectangle(0, 0, bds.width - 1, bds.height - 1, 8, 8);
				gc.drawLine(1, 4, 1, 4);
				gc.drawLine(1, 3, 2, 3);
				gc.drawLine(2, 2, 3, 2);
				gc.drawLine(3, 1, 4, 1);

				gc.drawLine(bds.width - 3, 1, bds.width - 2, 1);
				gc.drawLine(bds.width - 2, 2, bds.width - 1, 2);
				gc.drawLine(bds.width - 1, 3, bds.width - 1, 3);
				gc.drawLine(bds.width - 2, 2, bds.width - 2, 2);

				gc.drawLine(1, bds.height - 4, 1, bds.height - 4);
				gc.drawLine(1, bds.height - 3, 2, bds.height - 3);
				gc.drawLine(2, bds.height - 2, 3, bds.height - 2);

				gc.drawLine(bds.width - 4, bds.height - 2, bds.width - 3, bds.height - 2);
				gc.drawLine(bds.width - 3, bds.height - 3, bds.width - 2, bds.height - 3);
				gc.drawLine(bds.width - 2, bds.height - 4, bds.width - 2, bds.height - 4);
				
				
				gc.drawImage(swtResources.getImage(R.main_menu), 0, 0);

				// Example: a 400x300 client area gives leftEdge (0,5,5,290), bottomRightEdge
				// (395,295,5,5) and bottomEdge (5,295,390,5).
				if (resizable) {
					leftEdge = new Rectangle(0, 5, 5, bds.height - 10);
					rightEdge = new Rectangle(bds.width - 5, 5, 5, bds.height - 10);
					bottomLeftEdge = new Rectangle(0, bds.height - 5, 5, 5);
					bottomRightEdge = new Rectangle(bds.width - 5, bds.height - 5, 5, 5);
					bottomEdge = new Rectangle(5, bds.height - 5, bds.width - 10, 5);
				}
				gc.dispose();
			}
		});

		// The mouse listeners are added once, based on the flag at creation time.
		if (resizable) {
			addMouseListener(this);
			addMouseTrackListener(this);
			addMouseMoveListener(this);
		}

		this.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				updateRegion();
			}
		});
	}

	/**
	 * Starts from the full bounds and removes a staircase of one-pixel strips, four rows deep, at
	 * each corner. It runs again on every resize through the control listener.
	 */
	private void updateRegion() {
		Region region = new Region(this.getDisplay());
		int wid = this.getBounds().width;
		int hei = this.getBounds().height;

		region.add(0, 0, wid, hei);

		// Top-left corner: row 0 loses 4 pixels, row 1 loses 2, rows 2 and 3 lose 1.
		region.subtract(0, 0, 4, 1);
		region.subtract(0, 1, 2, 1);
		region.subtract(0, 2, 1, 1);
		region.subtract(0, 3, 1, 1);

		region.subtract(wid - 1, hei - 4, 1, 4);// 右下角
		region.subtract(wid - 2, hei - 2, 1, 2);
		region.subtract(wid - 3, hei - 1, 1, 1);
		region.subtract(wid - 4, hei - 1, 1, 1);

		region.subtract(0, hei - 4, 1, 4);// 左下角
		region.subtract(1, hei - 2, 1, 2);
		region.subtract(2, hei - 1, 1, 1);
		region.subtract(3, hei - 1, 1, 1);

		region.subtract(wid - 4, 0, 4, 1);
		region.subtract(wid - 2, 1, 2, 1);
		region.subtract(wid - 1, 2, 1, 1);
		region.subtract(wid - 1, 3, 1, 1);

		this.setRegion(region);
		region.dispose();
		region = null;
	}

	@Override
	protected void checkSubclass() {
		// 继承不进行校验
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		dragOrigin = new Point(e.x, e.y);
	}

	@Override
	public void mouseUp(MouseEvent e) {
		this.dragOrigin = null;
		this.setCursor(null);
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		
	}

	@Override
	public void mouseExit(MouseEvent e) {
		this.dragOrigin = null;
		this.setCursor(null);
	}

	@Override
	public void mouseMove(MouseEvent e) {
		try{
			// While maximized, no resize cursor is shown and no resize happens.
			if(northPanel.isMaximized()) return;
		}catch(Exception ex) {
			
		}
		
		Point p = new Point(e.x, e.y);
		// The cursor is reset on every move and set again only inside a zone, so leaving a zone
		// restores the default.
		this.setCursor(null);
		if (leftEdge != null && leftEdge.contains(p)) {
			// mode is used as an SWT system cursor id: 9, 6, 8 and 7 are CURSOR_SIZEWE,
			// CURSOR_SIZENESW, CURSOR_SIZENWSE and CURSOR_SIZENS. The flag array is passed on
			// unchanged to resizeShell.
			this.resizeOnDrag(e, new boolean[] { true, false, true, false, false, false }, 9);
		} else if (rightEdge != null && rightEdge.contains(p)) {
			this.resizeOnDrag(e, new boolean[] { false, false, true, false, true, false }, 9);
		} else if (bottomLeftEdge != null && bottomLeftEdge.contains(p)) {
			this.resizeOnDrag(e, new boolean[] { true, false, true, true, false, true }, 6);
		} else if (bottomRightEdge != null && bottomRightEdge.contains(p)) {
			this.resizeOnDrag(e, new boolean[] { false, false, true, true, true, true }, 8);
		} else if (bottomEdge != null && bottomEdge.contains(p)) {
			this.resizeOnDrag(e, new boolean[] { false, false, false, true, false, true }, 7);
		}
	}

	@Override
	public void mouseHover(MouseEvent e) {
	
	}
	private void resizeOnDrag(MouseEvent e, boolean[] keepTopRight, int mode) {
		// The cursor is set even with no press, so merely hovering over a zone shows the resize
		// shape.
		this.setCursor(Display.getCurrent().getSystemCursor(mode));
		if (dragOrigin == null) return;
		// The point is converted from widget to display coordinates and then cleared, so each
		// mouseDown leads to at most one resizeShell call.
		dragOrigin = Display.getCurrent().map((Control) e.widget, null, dragOrigin);

		frameUtil.resizeShell(getShell(), northPanel, dragOrigin, keepTopRight);
		dragOrigin = null;
	}

	@Override
	public void refreshSkin(){
		// Redrawing reruns the paint listener, which reads the skin colour again.
		this.redraw();
		northPanel.redraw();
	}
	
	/*最大化*/
	@Override
	public void doMaximize(){
		if(northPanel != null){
			// Does nothing before createContents has created the panel.
			northPanel.toggleMaximize();
		}
	}
	
	@Override
	public void setFont(Font font){
		// A null font is ignored, and a font is applied only to the title panel, not to the shell.
		if(font == null) return;
		if(northPanel !=  null){
			northPanel.setFont(font);
		}
	 }
	
	/**
	 * 设置当前Shell名称及操作点id
	 * @param nameCompId
	 */
	public void setNameCompId(String nameCompId){
		if(northPanel != null){
			northPanel.setSubTitle(nameCompId);
		}
	}
	
	@Override
	public void open(){
		// The shell always opens unmaximized, whatever state was set before.
		this.setMaximized(false);
		super.open();
	}
	
	@Override
	public void setVisible(boolean visible){
		super.setVisible(visible);
	}

	public NorthPanel getNorthPanel() {
		return northPanel;
	}
}
