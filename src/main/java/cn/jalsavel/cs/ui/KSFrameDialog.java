/*
 * Builds an abstract borderless JFace dialog that paints its own title bar with icon, text and
 * close/maximize/minimize buttons, and lets the user resize it by dragging its edges. JFace calls
 * configureShell before createContents, so the shell is recorded before any layout, handle or
 * painting code asks for it. The mouse and control listeners are shared by the content parent and
 * the title bar, and they keep the hover/press states, the drag origin and the resize edge in
 * fields that mouseDown, mouseMove and mouseUp hand to one another. Subclasses supply the inner
 * content and the shell layout, can add a button bar with status label and progress bar, and can
 * override the save, cancel and dispose hooks.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.ProgressBarTask;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.swt.widgets.Widget;

/**
 * One instance is registered on both the content parent and the title bar, so every handler reads
 * coordinates relative to whichever of the two sent the event.
 */
public abstract class KSFrameDialog extends Dialog implements MouseTrackListener, MouseListener, ControlListener, MouseMoveListener, ResourceUiInterface{
	
	
	/**
	 * Side of each square corner resize handle, also used as the arc size of the body border.
	 */
	public static final int CORNER_SIZE = 8;
	/**
	 * Thickness of the resize handles along the four straight edges, between the corner handles.
	 */
	public static final int EDGE_SIZE = 4;

	/**
	 * Resize hit areas in shell-relative pixels, rebuilt by updateHandleRects whenever the size
	 * changes; they stay null until createContents runs.
	 */
	private Rectangle topLeftHandle;
	private Rectangle leftHandle;
	private Rectangle bottomLeftHandle;
	private Rectangle bottomHandle;
	private Rectangle bottomRightHandle;
	private Rectangle rightHandle;
	private Rectangle topRightHandle;
	private Rectangle topHandle;
	
	/**
	 * Codes returned by hitTestEdge and stored in resizeEdge; HIT_NONE means the point lies on no
	 * handle.
	 */
	private static final int HIT_NONE = 0;

	private static final int HIT_TOP_LEFT = 1;

	private static final int HIT_LEFT = 2;

	private static final int HIT_BOTTOM_LEFT = 3;

	private static final int HIT_BOTTOM = 4;

	private static final int HIT_BOTTOM_RIGHT = 5;

	private static final int HIT_RIGHT = 6;

	private static final int HIT_TOP_RIGHT = 7;

	private static final int HIT_TOP = 8;
	
	/**
	 * Display coordinates of the last mouse press outside the caption buttons; a non-null value
	 * tells mouseMove a drag is under way and it should open the resize tracker.
	 */
	private Point dragOrigin;
	protected boolean resizable = true;
	/**
	 * Handle grabbed at mouseDown; the tracker's Move listener reads it to decide which sides of
	 * the rectangle follow the mouse.
	 */
	protected int resizeEdge = HIT_NONE;
	private boolean dragLocked;
	/**
	 * Any non-zero value makes createContents paint a rounded gray border around the body.
	 */
	protected int cornerStyle = 2;//0 不要圆弧
	protected Composite titleBar;
	
	private Shell ownerShell; //拥有Shell
	/**
	 * Read by the dispose listener in createContents, which then disposes the owner shell as well.
	 */
	protected boolean disposeOwnerOnClose = false;// 关闭时同时销毁拥有Shell
	/**
	 * Set true only by the dispose listener and reset to false each time createContents runs.
	 */
	private boolean frameDisposed = false;
	
	private Composite bodyPanel;
	private Composite innerPanel;
	
	protected Rectangle closeButtonBounds;// 关闭按钮边界
	/**
	 * Each button state is 0 (normal), 1 (hover) or 2 (pressed) and is passed to drawCaptionButton
	 * as the index of the image strip to draw. The bounds fields are filled in while painting and
	 * stay null for buttons that were never drawn.
	 */
	protected int closeButtonState = 0;// 关闭按钮状态
	protected boolean showCloseButton = true;// 是否显示关闭按钮
	protected Rectangle maxButtonBounds;// 最大化按钮边界
	protected int maxButtonState;// 最大化按钮状态
	protected boolean showMaxButton = true;// 是否显示最大化按钮
	protected Rectangle minButtonBounds;// 最小化按钮边界
	protected int minButtonState;// 最小化按钮状态
	protected boolean showMinButton = true;// 是否显示最小化按钮
	protected boolean titleCentered;// 标题栏是否居中显示
	protected Font titleFont;
	private boolean minimized = false;
	protected boolean maximized = false;
	/**
	 * Shell bounds saved just before maximizing, so toggleMaximize can put the shell back.
	 */
	private Rectangle normalBounds;// 正常大小的边界
	
	
	/**标准按钮*/
	protected KSArrowBtn okButton;
	protected KSArrowBtn cancelButton;
	protected KSArrowBtn closeActionButton;
	
	protected ProgressBar progressBar; // 进度条
	private Label statusLabel;// 状态标签
	
	/**
	 * Background task that advances progressBar; setProgressVisible stops the old one and creates
	 * a replacement on every call.
	 */
	private ProgressBarTask progressTask;
	
	protected KeyListener keyListener;
	private Tracker resizeTracker;
	private boolean modified;
	
	private Shell frameShell;
	
	public KSFrameDialog(Shell shell){
		super(shell);
		this.ownerShell = shell;
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		// Always adds SWT.NO_TRIM, so the shell has no native title bar or border; that is why
		// this class draws its own caption and handles dragging and resizing itself.
		super.setShellStyle(newShellStyle | SWT.NO_TRIM);
	}
	
	/**
	 * The shell is stored before initShellLayout and everything after it, because getFrameShell
	 * returns null until this point.
	 */
	protected void configureShell(Shell shell) {
		this.frameShell = shell;
		initShellLayout(shell);
		frameUtil.initShell(shell);
    }
	
	/**
	 * Builds a one-column grid: title bar on top, white body below, and an inner panel inside the
	 * body that is handed to createInnerContent. The title bar starts 110 pixels high;
	 * setCompactTitle brings it down to 30.
	 */
	protected Control createContents(final Composite parent) {
		frameDisposed = false;
		showCloseButton = true;
		// Relies on configureShell having already stored the shell, since the handle rectangles
		// come from the shell's bounds.
		updateHandleRects();
		parent.setLayout(frameUtil.createGridLayout(1));
		titleBar = new Composite(parent, SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE);
		GridData gd_titleBar = new GridData(SWT.FILL,SWT.CENTER, true, false, 1, 1);
		gd_titleBar.heightHint = 110;
		titleBar.setLayoutData(gd_titleBar);
		
		bodyPanel = new Composite(parent, SWT.NONE);
		GridData gd_bodyPanel = new GridData(SWT.FILL,SWT.FILL, true, true, 1, 1);
		bodyPanel.setLayoutData(gd_bodyPanel);
		GridLayout gl_bodyPanel = frameUtil.createGridLayout(1);
		gl_bodyPanel.marginLeft = 1;
		gl_bodyPanel.marginRight = 1;
		gl_bodyPanel.marginBottom = 3;
		bodyPanel.setLayout(gl_bodyPanel);
		
		bodyPanel.setBackground(swtResources.getColor(R.color_white));
		if(cornerStyle != 0){
			bodyPanel.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event) {
					GC gc = event.gc;
					Rectangle bounds = ((Composite)event.widget).getClientArea();
					gc.setForeground(swtResources.getSkinColor(R.color_grayba));
					// Draws the rounded outline, then short vertical strokes at both top corners
					// so the body's top edge stays square where it meets the title bar.
					gc.drawRoundRectangle(0,0,bounds.width -1,bounds.height -1,CORNER_SIZE,CORNER_SIZE);
					gc.drawLine(0, 0, 0, 2);
					gc.drawLine(bounds.width-1, 0, bounds.width - 1, 2);
					gc.setForeground(gc.getForeground());
				}
			});
		}
		
		innerPanel = new Composite(bodyPanel, SWT.NONE);
		innerPanel.setLayout(frameUtil.createGridLayout(1));
		GridData gd_innerPanel = new GridData(SWT.FILL,SWT.FILL, true, true, 1, 1);
		innerPanel.setLayoutData(gd_innerPanel);
		createInnerContent(innerPanel);
		
		titleBar.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				if(!titleBar.isDisposed()) {
					paintTitleBar(event);
				}
			}
		});
		
		// The same listeners go on the parent and on the title bar, so both edges and caption
		// respond to hover, press and resize.
		parent.addControlListener(this);
		parent.addMouseTrackListener(this);
		parent.addMouseListener(this);
		parent.addMouseMoveListener(this);
		titleBar.addControlListener(this);
		titleBar.addMouseTrackListener(this);
		titleBar.addMouseListener(this);
		titleBar.addMouseMoveListener(this);
		// Calls the onDisposed hook before the flag is set, so an override still sees
		// isFrameDisposed() as false.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDisposed();
				frameDisposed = true;
				if (disposeOwnerOnClose && ownerShell != null && !ownerShell.isDisposed()){
					ownerShell.dispose();
				}
			}
		});
		return parent;
	}
	
	/**
	 * Switches to a 30-pixel title bar with a centered icon and title and only the close button.
	 * It uses titleBar, so it has to run after createContents. A null title becomes empty, and
	 * paintTitleBar then draws no text.
	 */
	public void setCompactTitle(String title) {
		if (title == null)
			title = "";
		titleCentered = true;
		showMaxButton = false;
		showMinButton = false;
		this.titleFont = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL);
		getFrameShell().setImage(swtResources.getImage(R.main_ksAnti));
		getFrameShell().setText(title);
		GridData gd_titleBar = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_titleBar.heightHint = 30;
		titleBar.setLayoutData(gd_titleBar);
		titleBar.setBackground(swtResources.getColor(R.color_blue37));
	}
	
	public abstract void createInnerContent(Composite parent);
	
	/**
	 * Places the caption buttons from right to left: titleClipping.width starts 5 pixels short of
	 * the bar's width and, after each button, shrinks to that button's left x. For a 400-pixel bar
	 * and 90-pixel three-part images (30 per part), close lands at x=365, maximize at 335 and
	 * minimize at 305. The icon and title then start at x=5, and the title is shortened to the
	 * space left before the leftmost button.
	 */
	protected void paintTitleBar(PaintEvent event) {
		GC gc = event.gc;
		Rectangle bounds = ((Composite) event.widget).getClientArea();
		Font oldFont = gc.getFont();
		if (titleFont == null) {
			this.titleFont = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL);
		}
		gc.setFont(titleFont);

		int buttonGap = 5;
		Rectangle titleClipping = new Rectangle(bounds.x, bounds.y, bounds.width - buttonGap, bounds.height);

		if (showCloseButton) {
			closeButtonBounds = drawCaptionButton(gc, R.main_close, closeButtonState, titleClipping);
			titleClipping.width = closeButtonBounds.x;
		}
		if (showMaxButton) {
			maxButtonBounds = drawCaptionButton(gc, maximized ? R.main_restore : R.main_max, maxButtonState, titleClipping);
			titleClipping.width = maxButtonBounds.x;
		}
		if (showMinButton) {
			minButtonBounds = drawCaptionButton(gc, minimized ? R.main_restore : R.main_min, minButtonState, titleClipping);
			titleClipping.width = minButtonBounds.x;
		}

		// The icon and title sit 5 pixels from the top unless titleCentered is set, in which case
		// each is centered vertically on its own height.
		int x = 5;
		int y = 5;
		Image image = getFrameShell().getImage();
		Rectangle clientArea = titleBar.getClientArea();
		if (image != null) {
			Rectangle imageBounds = image.getBounds();
			if (titleCentered) {
				y = (clientArea.height - imageBounds.height) / 2;
			}
			gc.drawImage(image, x, y);
			// The title starts 2 pixels to the right of the icon.
			x += image.getBounds().width + 2;
		}

		String title = getFrameShell().getText();
		if (title != null && !"".equals(title)) {
			gc.setForeground(swtResources.getColor(R.color_white));
			Point extent = gc.textExtent(title);
			if (titleCentered) {
				y = (clientArea.height - extent.y) / 2;
			}
			int availableWidth = titleClipping.width - x;
			gc.drawString(frameUtil.shortenText(gc, title, availableWidth), x, y, true);
		}
		// The original font goes back on the GC so whatever paints after this is unaffected.
		gc.setFont(oldFont);
	}
	
	/**
	 * Same as drawCaptionButton, except the button's top is titleClipping.y rather than 0.
	 */
	protected Rectangle drawCaptionButtonAtY(final GC gc, final String imageName, final int part,Rectangle titleClipping) {
		Image image = swtResources.getImage(imageName);
		int partWidth = image.getBounds().width/3;
		int imageHeight = image.getBounds().height;
		int x = titleClipping.width - partWidth;
		int y = titleClipping.y;
		Rectangle bounds = new Rectangle(x, y, partWidth, imageHeight);
		// 从图像中切出一部份绘制
		gc.drawImage(image, partWidth * part, 0, partWidth, imageHeight, x, y, partWidth, imageHeight);
		return bounds;
	}

	/**
	 * Treats the image as three equal horizontal strips and copies strip number part,
	 * right-aligned against titleClipping.width and flush with the top. With a 60-pixel-wide
	 * image, partWidth is 20 and state 1 copies source x 20 to 39. Returns the drawn bounds so the
	 * mouse handlers can hit-test them.
	 */
	protected Rectangle drawCaptionButton(final GC gc, final String imageName, final int part,Rectangle titleClipping) {
		Image image = swtResources.getImage(imageName);
		int partWidth = image.getBounds().width/3;
		int imageHeight = image.getBounds().height;
		int x = titleClipping.width - partWidth;
		Rectangle bounds = new Rectangle(x, 0, partWidth, imageHeight);
		// 从图像中切出一部份绘制，贴在顶部
		gc.drawImage(image, partWidth * part, 0, partWidth, imageHeight, x, 0, partWidth, imageHeight);
		return bounds;
	}

	private Rectangle drawThreePartImage(final GC gc, final String buttonText, final String imageName, final int part,Rectangle titleClipping) {
		return drawImageWithText(gc, buttonText, imageName, part, 3,titleClipping);
	}

	/**
	 * Draws strip part of an image cut into nrParts strips at the clipping origin, then centers
	 * the optional white text horizontally under the image. Returns null when the resource has no
	 * image.
	 */
	private Rectangle drawImageWithText(final GC gc, final String buttonText, final String imageName, final int part, final int nrParts,Rectangle titleClipping) {
		Image image = swtResources.getImage(imageName);
		if (image != null) {
			int partWidth = image.getBounds().width/nrParts;
			int imageHeight = image.getBounds().height;
			int x = titleClipping.x;
			int y = titleClipping.y;
			Rectangle bounds = new Rectangle(x,y, partWidth, imageHeight);
			// 从图像中切出一部份绘制
			gc.drawImage(image, partWidth * part, 0, partWidth, imageHeight, x, y, partWidth, imageHeight);
			if (buttonText != null) {
				Point extent = gc.textExtent(buttonText);
				Color oldColor = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_white));
				x += (partWidth - extent.x) / 2;
				gc.drawString(buttonText, x, imageHeight, true);
				gc.setForeground(oldColor);
			}
			return bounds;
		}
		return null;
	}
	
	@Override
	public void mouseMove(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		// 检查当前鼠标位置是否需要将按钮绘制为高亮状态
		resetButtonStates();
		if (closeButtonBounds != null && closeButtonBounds.contains(point)) {
			closeButtonState = 1;
			frameUtil.showToolTip(getFrameShell(), Messages.base_close, new Rectangle(point.x, point.y, 0, closeButtonBounds.height));
			titleBar.redraw();
		} else if (maxButtonBounds != null && maxButtonBounds.contains(point)) {
			maxButtonState = 1;
			frameUtil.showToolTip(getFrameShell(), maximized ? Messages.versions_restore : Messages.versions_lblmax, new Rectangle(point.x, point.y, 0, maxButtonBounds.height));
			titleBar.redraw();
		} else if (minButtonBounds != null && minButtonBounds.contains(point)) {
			minButtonState = 1;
			frameUtil.showToolTip(getFrameShell(), minimized ? Messages.versions_restore : Messages.versions_min, new Rectangle(point.x, point.y, 0, minButtonBounds.height));
			titleBar.redraw();
		} else {
			// Away from the buttons, resize cursors and dragging apply only when the shell is not
			// maximized.
			if (!maximized) {
				updateCursor(hitTestEdge(e.x, e.y), e);
				frameUtil.hideToolTip();
				// A press outside the buttons followed by movement opens the tracker. Its open()
				// blocks until the mouse is released, so dragOrigin is cleared afterwards.
				if (dragOrigin != null) {
					startResizeTracker();
					dragOrigin = null;
				}
				titleBar.setCursor(null);
				titleBar.redraw();
			} else {
				titleBar.setCursor(null);
				titleBar.redraw();
				frameUtil.hideToolTip();
			}
		}
	}
	
	@Override
	public void controlMoved(ControlEvent e) {
	}

	@Override
	public void controlResized(ControlEvent e) {
		// 更新 resize 区域边界
		updateHandleRects();
		// 更新 shell 区域
		applyWindowRegion();
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		// A double click away from the caption buttons cancels any pending tracker and drag state.
		if ((closeButtonBounds == null || !closeButtonBounds.contains(point)) 
				&& (maxButtonBounds == null || !maxButtonBounds.contains(point)) 
				&& (minButtonBounds == null || !minButtonBounds.contains(point))) {
			if (resizeTracker != null && !resizeTracker.isDisposed()) {
				resizeTracker.dispose();
				resizeTracker = null;}
			dragOrigin = null;
		}
	}

	@Override
	public void mouseDown(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		if (closeButtonBounds != null && closeButtonBounds.contains(point)) {
			closeButtonState = 2;
			titleBar.redraw();
		} else if (maxButtonBounds != null && maxButtonBounds.contains(point)) {
			maxButtonState = 2;
			titleBar.redraw();
		}else if (minButtonBounds != null && minButtonBounds.contains(point)) {
			minButtonState = 2;
			titleBar.redraw();
		}else {
			// Stored in display coordinates so it can be compared with the display-based
			// coordinates of later tracker events.
			dragOrigin = Display.getDefault().map(getFrameShell(), null, e.x, e.y);
			resizeEdge = hitTestEdge(e.x, e.y);
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// The drag state is cleared first; otherwise updateCursor would see a resizeEdge still set
		// and fall back to the default cursor.
		dragOrigin = null;
		resizeEdge = HIT_NONE;
		// 重新计算鼠标应该显示何种状态
		updateCursor(hitTestEdge(e.x, e.y), e);
		// 检查当前鼠标按键是否需要还原
		resetButtonStates();
		Point point = new Point(e.x, e.y);
		// 根据鼠标所在的按钮执行关闭、最大化或最小化
		if (closeButtonBounds != null && closeButtonBounds.contains(point)) {
				closeButtonState = 0;
				getFrameShell().close();
			}else if(maxButtonBounds != null && maxButtonBounds.contains(point)) {
				maxButtonState = 0;
				toggleMaximize();
				titleBar.redraw();
			}else if(minButtonBounds != null && minButtonBounds.contains(point)) {
				minButtonState = 0;
				// The minimize button acts only when the dialog has no owner shell.
				if(ownerShell == null){
					minButtonState = 0;
					getFrameShell().setMinimized(true);
					titleBar.redraw();
				}
			}
		}

	@Override
	public void mouseEnter(MouseEvent e) {}

	@Override
	public void mouseExit(MouseEvent e) {
		// Leaving the control drops hover states, any pending drag and the tooltip.
		getFrameShell().setCursor(null);
		resetButtonStates();
		dragOrigin = null;
		titleBar.redraw();
		frameUtil.hideToolTip();
		getFrameShell().setCursor(null);
	}

	@Override
	public void mouseHover(MouseEvent e) {}
	
	/**
	 * Resets the cursor and sets the states of the window buttons to normal.
	 */
	private void resetButtonStates() {
		getFrameShell().setCursor(null);
		closeButtonState = 0;
		maxButtonState = 0;
		minButtonState = 0;
	}

	/**
	 * Toggles the size of the dialog between normal and maximized state. The
	 * maximized dialog's bounds are taken from SWTUtil.getShowArea.
	 */
	public void toggleMaximize() {
		// Before maximizing, saves the current bounds and fills the area given by
		// SWTUtil.getShowArea; restoring puts back those saved bounds. Either way the minimized
		// flag is cleared.
		Shell mainShell = getFrameShell();
		if (maximized) {
			// zurücksetzen
			mainShell.setBounds(normalBounds);
			mainShell.setLocation(normalBounds.x, normalBounds.y);
		} else {
			normalBounds = mainShell.getBounds();
			mainShell.setBounds(SWTUtil.getShowArea(mainShell));
		}
		minimized = false;
		maximized = !maximized;
	}

	
	
	/**默认按钮带*/
	protected Composite createDefaultButtonBar(Composite parent) {
		return createButtonBarWith(parent,Messages.base_ok,Messages.base_cancel);
	}

	/**
	 * The second label is passed as closeLabel, so that button closes the shell directly instead
	 * of calling onCancel.
	 */
	protected Composite createButtonBarWith(Composite parent, String okLabel, String cancelLabel) {
		return createStatusButtonBar(parent, okLabel, null, cancelLabel);
	}
	
	/**
	 * Six grid columns hold, in order, the status label, the progress bar, a spacer that grabs
	 * extra width to push the buttons right, and up to three buttons; a null or empty label leaves
	 * its button out. The OK button calls saveOrUpate, the cancel button calls onCancel and the
	 * close button closes the shell.
	 */
	protected Composite createStatusButtonBar(Composite parent, String okLabel, String cancelLabel, String closeLabel){
		Composite buttonComp = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridData gd_buttonComp = new GridData(SWT.FILL,SWT.CENTER, true, false, 1, 1);
		gd_buttonComp.heightHint = 36;
		buttonComp.setLayoutData(gd_buttonComp);
		buttonComp.setLayout(new GridLayout(6 , false));
		buttonComp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite) e.widget).getClientArea();
				Color oldCol = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_graycf));
				// Gray separator line one pixel below the bar's top edge.
				gc.drawLine(0,1, bounds.width, 1);
				gc.setForeground(oldCol);
			}
		});
		buttonComp.setBackground(swtResources.getColor(R.color_white));
		buttonComp.setBackgroundMode(SWT.INHERIT_FORCE);
		statusLabel = projectGuiUtil.createLabel(buttonComp, SWT.NONE);
		GridData gd_statusLabel = new GridData(SWT.FILL, GridData.CENTER, false, true, 1, 1);
		gd_statusLabel.horizontalIndent = 10;
		gd_statusLabel.widthHint = 50;
		statusLabel.setLayoutData(gd_statusLabel);
		statusLabel.setText(Messages.base_ready);
		
		progressBar = new ProgressBar(buttonComp, SWT.NONE);
		// The progress bar runs from 0 to 20 and starts empty.
		progressBar.setMaximum(20);
		progressBar.setMinimum(0);
		GridData gd_progressBar = new GridData(SWT.FILL, GridData.CENTER, false, true, 1, 1);
		gd_progressBar.widthHint = 150;
		gd_progressBar.heightHint = 10;
		gd_progressBar.verticalIndent = 3;
		progressBar.setLayoutData(gd_progressBar);
		progressBar.setSelection(0);
		
		Label spaceLabel = projectGuiUtil.createLabel(buttonComp);
		spaceLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false, 1, 1));
		if(okLabel != null && !"".equals(okLabel)){
			okButton = new KSArrowBtn(buttonComp, SWT.NONE);
			okButton.setLabel(okLabel);
			okButton.setHitArea(null);
			okButton.setForeground(swtResources.getColor(R.color_black));
			okButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveOrUpate();
				}
			});
			GridData gd = (GridData) okButton.getLayoutData();
			gd.verticalIndent = 3;
		}
		if(cancelLabel != null && !"".equals(cancelLabel)){
			cancelButton = new KSArrowBtn(buttonComp, SWT.NONE);
			cancelButton.setLabel(cancelLabel);
			cancelButton.setHitArea(null);
			cancelButton.setForeground(swtResources.getColor(R.color_black));
			cancelButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
				@Override
				public void handleEvent(Event event) {
					onCancel();
				}
			});
			GridData gd = (GridData) cancelButton.getLayoutData();
			gd.verticalIndent = 3;
		}
		if(closeLabel != null && !"".equals(closeLabel)){
			closeActionButton = new KSArrowBtn(buttonComp, SWT.NONE);
			closeActionButton.setLabel(closeLabel);
			closeActionButton.setHitArea(null);
			closeActionButton.setForeground(swtResources.getColor(R.color_black));
			closeActionButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
				@Override
				public void handleEvent(Event event) {
					getFrameShell().close();
				}
			});
			GridData gd = (GridData) closeActionButton.getLayoutData();
			gd.verticalIndent = 3;
		}
		// Starts with the progress bar hidden, the inner panel enabled and the status text reset
		// to the ready message.
		setProgressVisible(false);
		return buttonComp;
	}
	
	/**
	 * 默认按钮带
	 * @param mainComp
	 */
	protected void addDefaultButtonBar(Composite mainComp) {
		addButtonBar(mainComp, Messages.base_ok, Messages.base_cancel);
	}
	
	/**
	 * As with createButtonBarWith, the second label becomes the close-action button, which closes
	 * the shell.
	 */
	protected void addButtonBar(Composite mainComp, String okLabel, String cancelLabel) {
		addStatusButtonBar(mainComp, okLabel, null, cancelLabel);
	}
	
	/**
	 * Same button row as createStatusButtonBar but without status label or progress bar; the
	 * leading spacer pushes the buttons to the right, and the bar is not returned.
	 */
	protected void addStatusButtonBar(Composite mainComp, String okLabel, String cancelLabel, String closeLabel) {
		Composite buttonComp = new Composite(mainComp, SWT.NONE);
		GridData gd_buttonComp = new GridData(SWT.FILL,SWT.CENTER, true, false, 1, 1);
		gd_buttonComp.heightHint = 36;
		buttonComp.setLayoutData(gd_buttonComp);
		buttonComp.setLayout(new GridLayout(6 , false));
		buttonComp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = ((Composite) e.widget).getClientArea();
				Color oldCol = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_graycf));
				gc.drawLine(0,1, bounds.width, 1);
				gc.setForeground(oldCol);
			}
		});
		buttonComp.setBackground(swtResources.getColor(R.color_white));
		buttonComp.setBackgroundMode(SWT.INHERIT_FORCE);
		Label spaceLabel = projectGuiUtil.createLabel(buttonComp);
		spaceLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true, false, 1, 1));
		if(okLabel != null && !"".equals(okLabel)){
			okButton = new KSArrowBtn(buttonComp, SWT.NONE);
			okButton.setLabel(okLabel);
			okButton.setHitArea(null);
			okButton.setForeground(swtResources.getColor(R.color_black));
			okButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveOrUpate();
				}
			});
			GridData gd = (GridData) okButton.getLayoutData();
			gd.verticalIndent = 3;
		}
		if(cancelLabel != null && !"".equals(cancelLabel)){
			cancelButton = new KSArrowBtn(buttonComp, SWT.NONE);
			cancelButton.setLabel(cancelLabel);
			cancelButton.setHitArea(null);
			cancelButton.setForeground(swtResources.getColor(R.color_black));
			cancelButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
				@Override
				public void handleEvent(Event event) {
					onCancel();
				}
			});
			GridData gd = (GridData) cancelButton.getLayoutData();
			gd.verticalIndent = 3;
		}
		if(closeLabel != null && !"".equals(closeLabel)){
			closeActionButton = new KSArrowBtn(buttonComp, SWT.NONE);
			closeActionButton.setLabel(closeLabel);
			closeActionButton.setHitArea(null);
			closeActionButton.setForeground(swtResources.getColor(R.color_black));
			closeActionButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
				@Override
				public void handleEvent(Event event) {
					getFrameShell().close();
				}
			});
			GridData gd = (GridData) closeActionButton.getLayoutData();
			gd.verticalIndent = 3;
		}
	}
	
	/**
	 * Showing progress disables the inner panel and sets the waiting status text; hiding it
	 * re-enables the panel and sets the ready text. Widget changes are queued with asyncExec, so
	 * they run later on the UI thread.
	 */
	public void setProgressVisible(boolean visible){
		PrintInfoUtil.print("----------设置进度条面板是否可见---------" + visible);
		if(progressBar != null && !progressBar.isDisposed()){
			try {
				Shell shell = getFrameShell();
				if(shell != null && !shell.isDisposed()){
					shell.getDisplay().asyncExec(new Runnable() {
						public void run(){
							try {
								progressBar.setVisible(visible);
									boolean enabled = !visible;
									setStatusText(enabled);
								if(bodyPanel != null && !bodyPanel.isDisposed()){
									innerPanel.setEnabled(enabled);
								}
								progressBar.setSelection(0);
							} catch (Exception e) {}
						}
					});
					
					// Any previous task is stopped and dropped before a new one is made for the
					// bar; the new one is started only when the bar is being shown.
					if(progressTask != null){
						progressTask.setRunning(false);
						progressTask.interrupt();
						progressTask = null;
					}
					progressTask = new ProgressBarTask(progressBar);
					if(visible) progressTask.start();
					progressTask.setRunning(true);
				}else{
					// With no usable shell, only the running task is stopped; nothing on screen
					// changes.
					if(progressTask != null){
						progressTask.setRunning(false);
						progressTask.interrupt();
						progressTask = null;
					}
				}

			}catch (Exception ex) {
				if(progressTask != null){
					progressTask.setRunning(false);
					progressTask.interrupt();
					progressTask = null;
				}
				PrintInfoUtil.print("设置进度条是否可见", ex);
			}
		}else{
			// When there is no progress bar, only the inner panel's enabled state and the status
			// text follow the flag.
			if(getFrameShell() != null && !getFrameShell().isDisposed()){
				getFrameShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						if(!innerPanel.isDisposed()){
							boolean enabled = !visible;
							innerPanel.setEnabled(enabled);
						}
						boolean enabled = !visible;
						setStatusText(enabled);
					}
				});
			}
		}
	}
	
	/**
	 * true shows the ready message, false the waiting message; nothing happens before a status bar
	 * exists or after it is disposed.
	 */
	private void setStatusText(boolean show){
		PrintInfoUtil.print("KSCommonShell----showStatusLabelText------" + show);
		if(statusLabel != null && !statusLabel.isDisposed()){
			if(show){
				statusLabel.setText(Messages.base_ready);
			}else{
				statusLabel.setText(Messages.base_wait);
			}
		}
	}
	
	/**
	 * Attaches the shared key listener to every Text and Combo under parent, at any depth. Combo
	 * is tested before Composite, so a Combo gets the listener and is not searched for children.
	 */
	protected void addKeyListenerRecursive(Composite parent) {
		if (parent == null || parent.isDisposed())
			return;
		Control[] children = parent.getChildren();
		if (children == null)
			return;
		for (Control child : children) {
			if (child instanceof Text) {
				child.addKeyListener(getTextKeyListener());
			} else if (child instanceof Combo) {
				child.addKeyListener(getTextKeyListener());
			} else if (child instanceof Composite) {
				addKeyListenerRecursive((Composite) child);
			}
		}
	}
	
	/**
	 * Creates one listener lazily and gives the same instance to every field.
	 */
	KeyListener getTextKeyListener() {
		if (keyListener == null) {
			keyListener = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Cancels Ctrl+Enter while the key is going down so it does not insert a line
					// break; stateMask must equal CONTROL exactly, so combinations with other
					// modifiers are not matched.
					if ((e.stateMask == SWT.CONTROL) && (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)) {
						e.doit = false;
					}
				}

				@Override
				public void keyReleased(KeyEvent e) {
					Widget widget = (Widget) e.widget;
					// Ctrl+A selects all text; plain Enter in a multi-line Text stays a line
					// break; any other Enter, or Ctrl+Enter anywhere, calls saveOrUpate on key
					// release.
					if ((e.stateMask == SWT.CONTROL) && (e.keyCode == 'a' || e.keyCode == 'A') && widget instanceof Text) {
						((Text) widget).selectAll();
					} else if ((widget instanceof Text) && ((((Text) widget).getStyle() & SWT.MULTI) != 0) && 
							(!(e.stateMask == SWT.CONTROL && e.keyCode == SWT.CR))) {
						; // 多行文本框中不要过滤
					} else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.stateMask == SWT.CONTROL && (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)) {
						saveOrUpate();
					}
				}
			};
		}
		return keyListener;
	}
	
	//将窗口显示至中间
	public void centerShell(Shell shell){
		Rectangle cr = Display.getDefault().getPrimaryMonitor().getBounds();
		int cwidth = cr.width;
		int cheight = cr.height;
		shell.setLocation(cwidth/2-shell.getBounds().width/2, cheight/2-shell.getBounds().height/2);
	}
	
	public Cursor loadCursor(int type) {
		return swtResources.getCursor(type);
	}
	
	/**
	 * Moves the shell by the distance the mouse travelled since dragOrigin, then makes the current
	 * point the new origin so each event adds only its own step; dragLocked blocks moving.
	 */
	public void moveShell(MouseEvent event) {
		if (dragOrigin != null && !dragLocked) {
			Point point = Display.getDefault().map(getFrameShell(), null, event.x, event.y);
			Rectangle shellClientArea = getFrameShell().getBounds();
			shellClientArea.x += point.x - dragOrigin.x;
			shellClientArea.y += point.y - dragOrigin.y;
			dragOrigin = point;
			getFrameShell().setLocation(shellClientArea.x, shellClientArea.y);
		}
	}
	
	private void updateCursor(int hitTestEdge, MouseEvent event) {
		// The default cursor is used while a resize is in progress or when resizing is disabled.
		if (resizeEdge != HIT_NONE || !resizable) {
			getFrameShell().setCursor(null);
			return;
		}

		Cursor cursor = null;
		switch (hitTestEdge) {
			case HIT_TOP_LEFT:
			case HIT_BOTTOM_RIGHT:
				cursor = loadCursor(SWT.CURSOR_SIZENWSE);
				break;
			case HIT_LEFT:
			case HIT_RIGHT:
				cursor = loadCursor(SWT.CURSOR_SIZEWE);
				break;
			case HIT_BOTTOM_LEFT:
			case HIT_TOP_RIGHT:
				cursor = loadCursor(SWT.CURSOR_SIZENESW);
				break;
			case HIT_BOTTOM:
			case HIT_TOP:
				cursor = loadCursor(SWT.CURSOR_SIZENS);
				break;
			default:
				break;
		}
		getFrameShell().setCursor(cursor);
	}
	
	/**
	 * Inclusive of the last pixel, so a 4-pixel-wide handle at x=0 matches x from 0 to 3. A null
	 * rectangle, as before the first updateHandleRects, never matches.
	 */
	private boolean containsPoint(int x, int y, Rectangle rect) {
		if (rect == null) {
			return false;
		} else {
			return x >= rect.x && y >= rect.y && x <= rect.x + rect.width - 1 && y <= rect.y + rect.height - 1;
		}
	}

	/**
	 * The edge handles start and end CORNER_SIZE from each corner, so none overlap the corner
	 * squares and at most one check can succeed.
	 */
	private int hitTestEdge(int x, int y) {
		if (containsPoint(x, y, topLeftHandle)) {
			return HIT_TOP_LEFT;
		}
		if (containsPoint(x, y, leftHandle)) {
			return HIT_LEFT;
		}
			if (containsPoint(x, y, bottomLeftHandle)) {
				return HIT_BOTTOM_LEFT;
			}
				if (containsPoint(x, y, bottomHandle)) {
					return HIT_BOTTOM;
				}
					if (containsPoint(x, y, bottomRightHandle)) {
						return HIT_BOTTOM_RIGHT;
					}
						if (containsPoint(x, y, rightHandle)) {
							return HIT_RIGHT;
						}
							if (containsPoint(x, y, topRightHandle)) {
								return HIT_TOP_RIGHT;
							}
								if (containsPoint(x, y, topHandle)) {
									return HIT_TOP;
								}
									return HIT_NONE;
	}
	
	/**
	 * For a 400x300 shell: top-left corner (0,0,8,8), left edge (0,8,4,284), bottom edge
	 * (8,296,384,4), bottom-right corner (392,292,8,8).
	 */
	private void updateHandleRects() {
		Rectangle bounds = getFrameShell().getBounds();

		topLeftHandle = new Rectangle(0, 0, CORNER_SIZE, CORNER_SIZE);
		leftHandle = new Rectangle(0, CORNER_SIZE, EDGE_SIZE, bounds.height - 2 * CORNER_SIZE);
		bottomLeftHandle = new Rectangle(0, bounds.height - CORNER_SIZE, CORNER_SIZE, CORNER_SIZE);
		bottomHandle = new Rectangle(CORNER_SIZE, bounds.height - EDGE_SIZE, bounds.width - 2 * CORNER_SIZE, EDGE_SIZE);
		bottomRightHandle = new Rectangle(bounds.width - CORNER_SIZE, bounds.height - CORNER_SIZE, CORNER_SIZE, CORNER_SIZE);
		rightHandle = new Rectangle(bounds.width - EDGE_SIZE, CORNER_SIZE, EDGE_SIZE, bounds.height - 2 * CORNER_SIZE);
		topRightHandle = new Rectangle(bounds.width - CORNER_SIZE, 0, CORNER_SIZE, CORNER_SIZE);
		topHandle = new Rectangle(CORNER_SIZE, 0, bounds.width - 2 * CORNER_SIZE, EDGE_SIZE);
	}
	
	/**
	 * Removes a three-pixel L shape at each corner, two pixels along one edge and one on the
	 * other, so the borderless shell's corners look slightly rounded.
	 */
	public void applyWindowRegion() {
		Region region = new Region(getFrameShell().getDisplay());
		Rectangle bounds = getFrameShell().getBounds();
		int width = bounds.width;
		int height = bounds.height;
		region.add(0, 0, width, height);
		region.subtract(0, 0, 2, 1); 	// oben links
		region.subtract(0, 1, 1, 1); 	// oben links
		region.subtract(width - 1, height - 2, 2, 2); 	// unten rechts
		region.subtract(width - 2, height - 1, 1, 1); 	// unten rechts
		region.subtract(0, height - 2, 1, 2); 	// unten links
		region.subtract(1, height - 1, 1, 1); 	// unten links
		region.subtract(width - 2, 0, 2, 1); 	// oben rechts
		region.subtract(width - 1, 1, 1, 1); 	// oben rechts
		getFrameShell().setRegion(region);
		region.dispose();
		region = null;
	}
	
	private void startResizeTracker() {
		// A new tracker is made only when none exists, or when the old one is disposed and an edge
		// is being resized.
		if (resizeTracker == null || (resizeTracker.isDisposed() && resizeEdge != HIT_NONE)) {
			resizeTracker = new Tracker(Display.getCurrent(), SWT.NONE);
			resizeTracker.addListener(SWT.Move, new Listener() {
				public void handleEvent(Event event) {
					// Rebuilds the rectangle from the shell's current bounds and the mouse offset
					// from dragOrigin, moving only the sides of the grabbed handle. Dragging the
					// right edge from display x 900 to 950 adds 50 to the width; dragging a left
					// or top side also shifts the origin so the opposite side stays put.
					if (resizeEdge != HIT_NONE && resizable) {
						Rectangle orig = getFrameShell().getBounds();
						Rectangle clientArea = new Rectangle(orig.x, orig.y, orig.width, orig.height);
						int deltaX = event.x - dragOrigin.x;
						int deltaY = event.y - dragOrigin.y;
						switch (resizeEdge) {
							case HIT_LEFT :
								clientArea.x = orig.x + deltaX;
								clientArea.width = orig.width - deltaX;
								break;
							case HIT_RIGHT :
								clientArea.width = orig.width + deltaX;
								break;
							case HIT_BOTTOM :
								clientArea.height = orig.height + deltaY;
								break;
							case HIT_BOTTOM_LEFT :
								clientArea.x = orig.x + deltaX;
								clientArea.width = orig.width - deltaX;
								clientArea.height = orig.height + deltaY;
								break;
							case HIT_BOTTOM_RIGHT :
								clientArea.width = orig.width + deltaX;
								clientArea.height = orig.height + deltaY;
								break;
							case HIT_TOP :
								clientArea.y = orig.y + deltaY;
								if (clientArea.y < 0) {
									clientArea.y = 0;
								}
								clientArea.height = orig.height - deltaY;
								break;
							case HIT_TOP_LEFT :
								clientArea.x = orig.x + deltaX;
								clientArea.y = orig.y + deltaY;
								clientArea.width = orig.width - deltaX;
								clientArea.height = orig.height - deltaY;
								break;
							case HIT_TOP_RIGHT :
								clientArea.y = orig.y + deltaY;
								clientArea.width = orig.width + deltaX;
								clientArea.height = orig.height - deltaY;
								break;
						}
						resizeTracker.setRectangles(new Rectangle[] { clientArea });
					}
				}
			});
			resizeTracker.setStippled(true);
			Rectangle bounds = getFrameShell().getBounds();
			resizeTracker.setRectangles(new Rectangle[] { bounds });
			// open() blocks until the drag ends; if it reports cancellation, the tracker and
			// resize edge are reset and the bounds are left as they were.
			if (!resizeTracker.open()) {
				resizeTracker.dispose();
				resizeTracker = null;
				resizeEdge = HIT_NONE;
				return;
			}
			Rectangle newBounds = resizeTracker.getRectangles()[0];
			// Keeps the top edge on screen and at least 100 pixels above the bottom of the display
			// client area.
			if (newBounds.y < 0) {
				newBounds.y = 0;
			}
			// Check whether the window is still on the visible screen
			Rectangle displayBounds = getFrameShell().getDisplay().getClientArea();
			if (displayBounds.height - newBounds.y < 100) {
				newBounds.y = displayBounds.height - 100;
			}
			// Horizontal limits keep part of the window visible. With a display client area of
			// (0,0,1920,1040) and an 800-pixel-wide shell, min is -600 and max is 1795.
			int min = -(bounds.width - 200 - displayBounds.x);
			int max = displayBounds.x + displayBounds.width - 125;
			if (newBounds.x < min) {
				newBounds.x = min;
			}
			if (newBounds.x > max) {
				newBounds.x = max;
			}
			getFrameShell().setBounds(newBounds);
			// Tears the drag down fully and rebuilds the handles for the new size.
			if (resizeTracker != null && !resizeTracker.isDisposed()) {
				resizeTracker.dispose();
				resizeTracker = null;
				dragOrigin = null;
				resizeEdge = HIT_NONE;
				getFrameShell().setCursor(null);
				updateHandleRects();
			}
		}
	}
	
	/** * 监听面板中的组件修改事件  */
	public void watchModifications(Control control){
		SWTUtil.addDeepChildrenModifyListener(control, new KsCommCommand() {
			@Override
			public void doException(Throwable exception) {}
			@Override
			public void doCallback(Object arg) {
				markModified();
			}
		});
	}

	public boolean isModified() {
		return modified;
	}
	
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	public void markModified() {
		this.modified = true;
	}
	
	protected void addHintTip(Composite controlComp, String message) {
		showTip(controlComp, message, 4, null);
	}

	protected void addHintTipWithListener(Composite controlComp, String message, Listener listener) {
		showTip(controlComp, message, 4, listener);
	}

	protected void addSimpleTip(Composite controlComp, String message) {
		addTipWithListener(controlComp, message, null);
	}

	protected void addTipWithListener(Composite controlComp, String message, Listener listener) {
		showTip(controlComp, message, 0, listener);
	}

	/**
	 * Anchors the tip at the control's x and width, with a fixed y of 30 and height of 30. The
	 * hint variants pass style 4, the plain variants 0.
	 */
	protected void showTip(Composite controlComp, String message, int style, Listener listener) {
		KSCardAutoTip tip = new KSCardAutoTip(controlComp.getShell(), listener);
		Rectangle compRect = controlComp.getBounds();
		compRect.y = 30;
		compRect.height = 30;
		tip.show(controlComp, message, compRect, style, true);
	}
	
	/**
	 * Hook called from the dispose listener; does nothing by default.
	 */
	public void onDisposed(){}
	public boolean isFrameDisposed() {
		return frameDisposed;
	}
	/**
	 * isClose and isDisposed both report the dispose flag, not the shell's own state.
	 */
	public boolean isClose() {
		return isFrameDisposed();
	}
	public boolean isDisposed() {
		return isFrameDisposed();
	}
	public Shell getFrameShell() {
		return frameShell;
	}
	public Shell getShellKs() {
		return getFrameShell();
	}
	public void setProgressBarVisible(boolean visible){
		setProgressVisible(visible);
	}
	
	public abstract void initShellLayout(Shell shell);
	public void refreshSkin(){};
	public void initData(){};
	/**
	 * Default hooks do nothing: onCancel runs for the cancel button, and saveOrUpate runs for the
	 * OK button and the Enter key.
	 */
	public void onCancel(){};
	public boolean saveOrUpate(){return false;}
	/**
	 * The null check makes it safe to call before createContents has built the title bar.
	 */
	public void redrawTitleBar(){if(titleBar != null){titleBar.redraw();}}
}
