/*
 * Abstract base for borderless JFace dialogs that draw their own frame. setShellStyle adds
 * NO_TRIM, configureShell hands the new shell to decorateShell, and createContents builds a
 * 30-pixel header (NorthPanel) above a main area that the subclass fills in createMainArea. It
 * then installs border painting, the key listeners and a window region with clipped corners, which
 * is rebuilt on every resize. Enter in any single-line Text, Combo or Button under the main area
 * calls saveOrUpate, which subclasses override to save input.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class KSDialog extends Dialog implements ResourceUiInterface {
	protected String title;
	/**
	 * These edge rectangles are recomputed from the client area on every paint: five-pixel strips
	 * along the sides and bottom, plus the two bottom corners.
	 */
	private Rectangle leftEdge;
	private Rectangle rightEdge;
	private Rectangle bottomLeftCorner;
	private Rectangle bottomRightCorner;
	private Rectangle bottomEdge;
	/**
	 * Passed to NorthPanel in createContents, so setBorderSides only takes effect if it is called
	 * before the contents are created.
	 */
	private boolean borderSides[] = new boolean[] { false, true, true, false };
	/**
	 * Created lazily; one instance is shared by every control it is attached to.
	 */
	KeyListener keyListener;

	public KSDialog(Shell shell) {
		super(shell);
	}

	/**
	 * Passes the shell to decorateShell without calling super.configureShell, so subclasses set
	 * the shell's properties there.
	 */
	protected void configureShell(Shell newShell) {
		decorateShell(newShell);
	}
	
	public abstract void decorateShell(Shell newShell) ;

	@Override
	protected void setShellStyle(int newShellStyle) {
		// NO_TRIM removes the native title bar and border; this class paints its own frame and
		// header instead.
		super.setShellStyle(SWT.NO_TRIM | newShellStyle);
	}
	
	protected Control createContents(Composite c) {
		Shell shell = getShell();
		c.setBackgroundImage(swtResources.getImage(SKINR.mainImg_mainbg));
		c.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout l = new GridLayout();
		l.marginHeight = 0;
		l.marginWidth = 0;
		l.horizontalSpacing = 0;
		l.verticalSpacing = 0;
		// The 2-pixel side margins and 6-pixel bottom margin keep children off the painted border.
		l.marginLeft = 2;
		l.marginRight = 2;
		l.marginBottom = 6;
		c.setLayout(l);
		NorthPanel board = new NorthPanel(c, SWT.NONE, borderSides);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.heightHint = 30;
		board.setFont(swtResources.getBoldFont(FontResources.f10));
		board.setLayoutData(gd1);
		Composite mainArea = new Composite(c, SWT.NONE);
		mainArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The subclass must create its controls here, before the recursive walk below; controls
		// added later get no Enter handling.
		createMainArea(mainArea);
		installEdgePainting(c);
		frameUtil.initShell(shell);
		addKeyListenersRecursive(mainArea);
		// Clips the corners once for the initial size; the resize listener repeats this
		// afterwards.
		updateWindowRegion();
		return c;
	}

	private void installEdgePainting(final Composite mainArea) {
		mainArea.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				leftEdge = null;
				bottomLeftCorner = null;
				bottomRightCorner = null;
				bottomEdge = null;
				// Draws through a GC created on the shell rather than the event's GC, and disposes
				// it when done.
				GC gc = new GC(getShell());
				Rectangle r = mainArea.getClientArea();
				gc.setForeground(swtResources.getColor(R.color_black0));
				// Draws a black outer rounded rectangle and a blue one inset by one pixel, both
				// with 8-pixel arcs, then the menu image at the origin.
				gc.drawRoundRectangle(0, 0, r.width - 1, r.height - 1, 8, 8);
				gc.setForeground(swtResources.getColor(R.color_blue4));
				gc.drawRoundRectangle(1, 1, r.width - 3, r.height - 3, 8, 8);
				gc.drawImage(swtResources.getImage(R.main_menu), 0, 0);

				// For a 400x300 client area: leftEdge is (0,5,5,290), rightEdge (395,5,5,290),
				// bottomEdge (5,295,390,5).
				leftEdge = new Rectangle(0, 5, 5, r.height - 10);
				rightEdge = new Rectangle(r.width - 5, 5, 5, r.height - 10);
				bottomLeftCorner = new Rectangle(0, r.height - 5, 5, 5);
				bottomRightCorner = new Rectangle(r.width - 5, r.height - 5, 5, 5);
				bottomEdge = new Rectangle(5, r.height - 5, r.width - 10, 5);
				gc.dispose();
			}
		});
		getShell().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				updateWindowRegion();
			}
		});
	}

	// 裁掉四个角的像素，使窗口呈圆角
	private void updateWindowRegion() {
		Shell shell = getShell();
		// Starts from the full w x h rectangle and removes 8 pixels per corner in rows of 4, 2, 1
		// and 1; top-left, for example, loses x0-3 on row 0, x0-1 on row 1 and x0 on rows 2 and 3.
		Region region = new Region(shell.getDisplay());
		int w = shell.getBounds().width;
		int h = shell.getBounds().height;
		region.add(0, 0, w, h);
		region.subtract(0, 0, 4, 1);
		region.subtract(0, 1, 2, 1);
		region.subtract(0, 2, 1, 1);
		region.subtract(0, 3, 1, 1);
		region.subtract(w - 1, h - 4, 1, 4);
		region.subtract(w - 2, h - 2, 1, 2);
		region.subtract(w - 3, h - 1, 1, 1);
		region.subtract(w - 4, h - 1, 1, 1);
		region.subtract(0, h - 4, 1, 4);
		region.subtract(1, h - 2, 1, 2);
		region.subtract(2, h - 1, 1, 1);
		region.subtract(3, h - 1, 1, 1);
		region.subtract(w - 4, 0, 4, 1);
		region.subtract(w - 2, 1, 2, 1);
		region.subtract(w - 1, 2, 1, 1);
		region.subtract(w - 1, 3, 1, 1);
		shell.setRegion(region);
		region.dispose();
		region = null;
	}

	public abstract void createMainArea(Composite mainArea);

	public void setBorderSides(boolean[] data) {
		this.borderSides = data;
	}
	
	/**
	 * 递归增加KeyListener到所有单行Text、Combo、Button中
	 */
	protected void addKeyListenersRecursive(Composite composite) {
		// A null or disposed composite stops the walk.
		if (composite == null || composite.isDisposed())
			return;
		Control[] controls = composite.getChildren();
		if (controls != null) {
			for (Control control : controls) {
				if (control instanceof Text) {
					// Multi-line Text is skipped so Enter still inserts a newline there.
					if ((control.getStyle() & SWT.MULTI) == 0) {
						control.addKeyListener(getKeyListener());
					}
				} else if (control instanceof Combo) {
					control.addKeyListener(getKeyListener());
				} else if (control instanceof Button) {
					control.addKeyListener(getKeyListener());
				} else if (control instanceof Composite) {
					// The Composite branch comes last because SWT's Combo is itself a Composite;
					// it gets the listener instead of being walked into.
					addKeyListenersRecursive((Composite) control);
				}
			}
		}
	}

	KeyListener getKeyListener() {
		if (keyListener == null) {
			keyListener = new KeyAdapter() {
				public void keyReleased(KeyEvent e) {

					PrintInfoUtil.print("----e.keyCode" + e.keyCode + " : " + (e.keyCode == SWT.CR));

					// Enter on the main or keypad key saves. In the next test && binds tighter
					// than ||, so it matches Ctrl+a, or a keyCode of 'A' with any modifiers, and
					// only a Text widget gets select-all.
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
						saveOrUpate();
					} else if ((e.stateMask == SWT.CONTROL && e.keyCode == 'a') || e.keyCode == 'A') {
						// 选择全部
						if (e.widget instanceof Text) {
							((Text) e.widget).selectAll();
						}
					}
				}
			};
		}
		return keyListener;
	}
	
	/**
	 * <p>请在子类中覆盖該方法</p>
	 * 保存或更新输入数据
	 */
	@Override
	public boolean saveOrUpate() {
		// By default Enter does nothing and reports false.
		return false;
	}

	@Override
	public void initData() {
	}
}
