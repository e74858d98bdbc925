/*
 * Builds a borderless, slightly rounded SWT window whose title strip, caption buttons, edge
 * resizing and minimise-to-strip behaviour are all drawn and handled here rather than by the
 * native frame. Subclasses fill the body through createBody, which runs inside initLayout
 * (normally reached from initWindow), so initLayout must run before any painting or mouse handling
 * because it creates bodyCanvas. One set of mouse listeners, this object itself, is attached to
 * the shell, the title canvas, the border and the button bar. For edge resizing, the handlers map
 * each event into shell coordinates and test it against eight edge rectangles that are rebuilt on
 * every resize. An optional bottom button bar holds a status label and a progress bar; updates to
 * it are posted through asyncExec so they can be called from any thread.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.controller.job.JobCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.ProgressBarTask;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSCardAutoTip;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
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
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.internal.extension.Extension;
import org.eclipse.swt.internal.win32.OS;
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
 * @Description: 版本2015基础主窗口
 *
 */
public abstract class KSFrame2015 extends Shell implements MouseTrackListener, MouseListener, ControlListener, MouseMoveListener, ResourceUiInterface{
	
	/** 主窗口圆角*/
	public static final int CORNER_SIZE = 8;
	/** 主窗口边框尺寸*/
	public static final int EDGE_SIZE = 4;
	
	/**热点区域 - 左上*/
	private Rectangle topLeftHitRect;
	/**热点区域 - 左边*/
	private Rectangle leftHitRect;
	/**热点区域 - 左下*/
	private Rectangle bottomLeftHitRect;
	/**热点区域 - 底边*/
	private Rectangle bottomHitRect;
	/**热点区域 - 右下*/
	private Rectangle bottomRightHitRect;
	/**热点区域 - 右边*/
	private Rectangle rightHitRect;
	/**热点区域 - 右上*/
	private Rectangle topRightHitRect;
	/**热点区域 - 上边*/
	private Rectangle topHitRect;
	
	//热点区域常量
	private static final  int HIT_NONE = 0;
	/**
	 * Codes returned by hitTestEdge and stored in resizeHit; updateCursor and the tracker's Move
	 * listener switch on them, so each value must stay distinct, and HIT_NONE (0) means the point
	 * is on no edge.
	 */
	private final static int HIT_TOP_LEFT = 1;
	private final static int HIT_LEFT = 2;
	private final static int HIT_BOTTOM_LEFT = 3;
	private final static int HIT_BOTTOM = 4;
	private final static int HIT_BOTTOM_RIGHT = 5;
	private final static int HIT_RIGHT = 6;
	private final static int HIT_TOP_RIGHT = 7;
	private final static int HIT_TOP = 8;
	
	/**拖拽起始点*/
	private Point dragStartPoint;
	/**是否可以调整大小*/
	protected boolean resizable = true;
	/**当前命中区域（表示正在拖动调整大小）*/
	private int resizeHit = HIT_NONE;
	/**是否可以拖动*/
	private boolean movable = false;
	
	/**标题栏容器*/
	protected Composite bodyCanvas;
	/**主窗口显示容器*/
	private Display frameDisplay;
	/** 对应公共窗口的父窗口对象 */
	private Shell parentShell;
	/**主窗口*/
	private Shell frameShell;
	/**保存最小化窗口标题*/
	private String savedTitle = null;
	/**窗口是否已经关闭*/
	private boolean closed = false;
	/**记录当前的打开窗口列表*/
	public static Set<KSFrame2015> openFrames = new HashSet<KSFrame2015>();
	
	/**窗口边框容器*/
	protected Composite frameBorder;
	/**内容面板*/
	private Composite contentPanel;
	
	/** 关闭按钮区域*/
	protected Rectangle closeButtonRect;
	/** 关闭按钮状态  0-普通 1-悬停 2-按下*/
	protected int closeButtonState = 0;
	/** 关闭按钮是否显示*/
	protected boolean closeButtonVisible = true;
	
	/** 最大化按钮区域*/
	protected Rectangle maxButtonRect;
	/** 最大化按钮状态  0-普通 1-悬停 2-按下*/
	protected int maxButtonState = 0;
	/**最大化按钮是否显示*/
	protected boolean maxButtonVisible = true;
	
	/** 最小化按钮区域*/
	protected Rectangle minButtonRect;
	/** 最小化按钮状态  0-普通 1-悬停 2-按下*/
	protected int minButtonState = 0;
	/**最小化按钮是否显示*/
	protected boolean minButtonVisible = true;
	
	/**标题是否居中显示*/
	protected boolean titleCentered;
	/**标题字体*/
	protected Font titleFont;
	
	/** 是否最小化 */
	protected boolean minimized = false;
	/** 是否最大化 */
	protected boolean maximized = false;
	
	/** 保存窗口原来的边界大小  */
	private Rectangle restoreBounds;
	/** 窗口大小Tracker */
	private Tracker resizeTracker;
	
	/** 数据状态面板*/
	private ProgressBar progressBar;
	/** 状态面板Label */
	private Label statusLabel;
	/** 数据状态面板-提示文字标签*/
	private Label progressTextLabel;
	/** 操作按钮*/
	protected KSArrowBtn okButton, cancelButton, closeActionButton, extraButton; 
	/** 数据状态面板-百分比*/
	private Label progressPercentLabel;
	/** 是否有进度条行*/
	private boolean hasProgressRow;
	/** 进度条任务*/
	private ProgressBarTask progressTask;
	
	/** 初始默认窗口边界大小  */
	private Rectangle originalBounds;
	
	/**键盘监听*/
	protected KeyListener keyListener;
	
	/**访客名片窗口列表*/
	private Map<Long, VisitorCardAddModify> visitorCardWindows;
	
	/**
	 * Top-level form: the style argument is ignored and the shell is always double-buffered with
	 * no native trim. It is not added to openFrames and parentShell stays null, so the minimise
	 * button uses the native setMinimized(true) instead of toggleMinimized.
	 */
	public KSFrame2015(Display display, int style) {
		super(display, SWT.DOUBLE_BUFFERED | SWT.NO_TRIM);
		this.frameDisplay = display;
		frameShell = this;
	}
	
	public KSFrame2015(Shell parent, int style){
		// Delegates with openFrame true, so frames built this way are tracked in openFrames.
		this(parent, style, true);
	}
	
	public KSFrame2015(Shell parent, int style,boolean openFrame){
		// Child form: SWT.TOOL is added to the same fixed style and the style argument is again
		// ignored. frameDisplay is left null, so getFrameDisplay returns null for frames built
		// this way.
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_TRIM | SWT.TOOL);
		this.parentShell = parent;
		if(openFrame) {
			// The static set holds only frames not yet disposed, because the dispose listener
			// below removes each one again.
			openFrames.add(this);
			addDisposeListener(new DisposeListener(){
				@Override
				public void widgetDisposed(DisposeEvent e) {
					openFrames.remove(KSFrame2015.this);
				}
			});
		}
		frameShell = this;
	}
	
	/**
	 * SWT's Shell rejects subclasses outside its own package through this check, and emptying it
	 * lets this class extend Shell.
	 */
	protected void checkSubclass(){}
	
	/**
	 * 初始化窗口
	 * @param layout
	 */
	public void initLayout(GridLayout layout, int append){
		// Reset so isClosed reports false again whenever the layout is rebuilt after an earlier
		// close.
		this.closed = false;
		// Hit rectangles need the current bounds before any mouse event arrives; controlResized
		// recomputes them afterwards.
		updateHitRects();
		if(layout==null){
			layout = frameUtil.createGridLayout(1);
		}
		setLayout(layout);
		//标题栏
		bodyCanvas = new Composite(this, SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed height hint for the title strip; caption buttons are drawn at y 0 inside it using
		// their image height.
		gridData.heightHint = 110;
		bodyCanvas.setLayoutData(gridData);
		//窗口边框
		frameBorder = new Composite(this, SWT.DOUBLE_BUFFERED);
		frameBorder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The 1/1/3 pixel margins leave room around contentPanel for the grey outline drawn by the
		// paint listener below.
		GridLayout bordLayout = frameUtil.createGridLayout(1);
		bordLayout.marginLeft = 1;
		bordLayout.marginRight = 1;
		bordLayout.marginBottom = 3;
		frameBorder.setLayout(bordLayout);
		// append only switches the outline on or off: initWindow passes 2, so the outline is
		// drawn, and 0 skips it.
		if(append!=0){
			frameBorder.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					GC gc = e.gc;
					Rectangle rect = ((Composite)e.widget).getClientArea();
					gc.setForeground(swtResources.getSkinColor(R.color_grayba));
					// The width-1 and height-1 sizes keep the rounded stroke inside the client
					// area; the two short lines then draw vertical strokes over the top three
					// pixel rows at the left and right edges.
					gc.drawRoundRectangle(0,0,rect.width-1,rect.height-1,CORNER_SIZE,CORNER_SIZE);
					gc.drawLine(0,0,0,2);
					gc.drawLine(rect.width-1,0,rect.width-1,2);
				}
			});
		}
		//面板内容
		contentPanel = new Composite(frameBorder, SWT.NONE);
		contentPanel.setLayout(frameUtil.createGridLayout(1));
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Runs after contentPanel exists, so subclass controls become its children; the progress
		// methods later disable and enable contentPanel as a whole.
		this.createBody(contentPanel);
		//面板事件
		bodyCanvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// Paint events can still arrive while the shell is being disposed, and painting
				// then would touch disposed resources.
				if (KSFrame2015.this.isDisposed()) return;
				paintTitleBar(e);
			}
		});
		// The same listener object is registered on shell, title canvas and border, so each
		// handler must work out which widget e.widget is and map coordinates from it.
		this.addControlListener(this);
		this.addMouseTrackListener(this);
		this.addMouseListener(this);
		this.addMouseMoveListener(this);
		bodyCanvas.addControlListener(this);
		bodyCanvas.addMouseTrackListener(this);
		bodyCanvas.addMouseListener(this);
		bodyCanvas.addMouseMoveListener(this);
		frameBorder.addControlListener(this);
		frameBorder.addMouseTrackListener(this);
		frameBorder.addMouseListener(this);
		frameBorder.addMouseMoveListener(this);
		// closed also becomes true on dispose, not only on a close request, so isClosed covers
		// both paths.
		addDisposeListener(new DisposeListener(){//窗口销毁
			@Override
			public void widgetDisposed(DisposeEvent e) {
				closed = true;
			}
		});
		//创建窗口边框区域
		updateWindowRegion();
		// Close requests, including close() from the caption button, go through onShellClose; the
		// base version leaves e.doit untouched, so the close proceeds.
		this.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				onShellClose(e);
			}
		});
	}
	
	/**
	 * 子类实现创建内容面板
	 * @param container
	 */
	public abstract void createBody(Composite container);
	
	public void onShellClose(ShellEvent e) {
		// Subclass hook; the base only logs and records the close.
		PrintInfoUtil.print("---------KSFrame2015-doClose-----------");
		//关闭当前窗口
		this.closed = true;
	}
	
	/**
	 * 绘制标题栏
	 * @param e
	 */
	protected void paintTitleBar(PaintEvent e){
		GC gc = e.gc;
		Font font = gc.getFont();
		Rectangle rect = ((Composite)e.widget).getClientArea();
		// Fallback when initWindow was not used: the title font is fetched lazily on first paint
		// and reused afterwards.
		if(this.titleFont==null){
			this.titleFont = swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL);
		}
		gc.setFont(this.titleFont);
		// tempRect.width acts as a moving right boundary: each button is drawn ending at it, then
		// the boundary moves to that button's x. With client width 405 and 30 px button frames,
		// close sits at 370, max at 340 and min at 310, and the title gets the space left of 310.
		int toolbarW = rect.width-5 ;
		Rectangle tempRect = new Rectangle(rect.x,rect.y,toolbarW,rect.height);
		//关闭按钮始终显示
		closeButtonVisible = true;
		//绘制关闭按钮
		if(closeButtonVisible){
			closeButtonRect = drawCaptionButton(gc, R.main_close,closeButtonState, tempRect);
			tempRect.width=closeButtonRect.x;
		}
		//绘制最大化按钮
		if(maxButtonVisible){
			// The maximized and minimized flags only choose the image; state selects the normal,
			// hover or pressed frame inside it.
			maxButtonRect = drawCaptionButton(gc, maximized?R.main_restore:R.main_max, maxButtonState,tempRect);
			tempRect.width=maxButtonRect.x;
		}
		//绘制最小化按钮
		if(minButtonVisible){
			minButtonRect = drawCaptionButton(gc, minimized?R.main_restore:R.main_min, minButtonState,tempRect);
			tempRect.width=minButtonRect.x;
		}
		//绘制图标
		int startX = 10, startY = 5;
		Image image = getImage();
		Rectangle captionRect = bodyCanvas.getClientArea();
		if (image != null) {
			Rectangle imgRect = image.getBounds();
			if (titleCentered) {
				startY = (captionRect.height - imgRect.height) / 2;
			}
			gc.drawImage(image, startX, startY);
			startX += image.getBounds().width + 2;
		}
		//绘制窗口标题
		String text = getText();
		if (text != null && !"".equals(text)) {
			gc.setForeground(swtResources.getColor(R.color_white));
			Point te = gc.textExtent(text);
			if (titleCentered) {
				startY = (captionRect.height - te.y) / 2;
			}
			// Width left for the title is the left edge of the leftmost visible button minus
			// startX; frameUtil.truncateText shortens the text to fit it.
			int temp = tempRect.width - startX;
			gc.drawString(frameUtil.truncateText(gc,text,temp), startX, startY, true);
		}
		// Restores the GC font so later painters on the same GC are not affected.
		gc.setFont(font);
	}
	
	/**
	 * 绘制按钮
	 * @param gc
	 * @param imageName
	 * @param state
	 * @param rect
	 * @return
	 */
	protected Rectangle drawCaptionButton(GC gc, String imageName, int state, Rectangle rect) {
		// The image holds three equal frames side by side, and state 0, 1 or 2 picks normal, hover
		// or pressed. rect.x is ignored and the button is right-aligned to rect.width at y 0: a
		// 90x20 image in state 1 copies source x 30 to 60, and with rect.width 400 it lands at x
		// 370. The returned rectangle is what the mouse handlers test against.
		Image image = swtResources.getImage(imageName);
		int width = image.getBounds().width / 3;
		int height = image.getBounds().height;
		int x = rect.width - width;
		Rectangle buttonRect = new Rectangle(x, 0, width, height);
		gc.drawImage(image, width * state, 0, width, height, x, 0, width, height);
		return buttonRect;
	}
	/**
	 * 绘制按钮的图片
	 * @param gc
	 * @param text
	 * @param imageName
	 * @param state
	 * @param rect
	 * @return
	 */
	private Rectangle drawButtonWithText(GC gc, String text, String imageName, int state, Rectangle rect) {
		// Fixes the frame count at three, the same normal, hover and pressed layout used by the
		// caption buttons.
		return drawSegmentedImage(gc, text, imageName, state, 3, rect);
	}
	/**
	 * 绘制分割开图片
	 * @param gc
	 * @param text
	 * @param imageName
	 * @param state
	 * @param count
	 * @param rect
	 * @return
	 */
	private Rectangle drawSegmentedImage(GC gc, String text, String imageName, int state, int count, Rectangle rect){
		// Returns null when the image is missing, so callers must check before using the
		// rectangle. The frame is drawn at rect.x and rect.y; any text is centred under it at y
		// equal to the frame height. For example, a 60 px frame and 40 px text start the text at x
		// plus 10.
		Image image = swtResources.getImage(imageName);
		Rectangle buttonRect = null;
		if (image != null) {
			int width = image.getBounds().width / count;
			int height = image.getBounds().height;
			int x = rect.x;
			buttonRect = new Rectangle(x, rect.y, width, height);
			gc.drawImage(image, width * state, 0, width, height, x, rect.y, width, height);
			if(text!=null){
				Point te = gc.textExtent(text);
				Color oldColor = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_white));
				gc.drawString(text, x+(width-te.x)/2, height, true);
				gc.setForeground(oldColor);
			}
		}
		return buttonRect;
	}
	
	@Override
	public void mouseMove(MouseEvent e) {
		// The raw event coordinates are tested against button rectangles computed in title-canvas
		// space, whichever of the listening widgets sent the event.
		Point point = new Point(e.x, e.y);
		// Clearing every button state first means at most one button is in hover state after each
		// move.
		resetHoverState();//重置悬浮状态
		if (closeButtonRect != null && closeButtonRect.contains(point)) {//鼠标是否在关闭按钮上
			closeButtonState = 1;
			frameUtil.showToolTip(this, Messages.base_close, new Rectangle(point.x,point.y,0,closeButtonRect.height));
			bodyCanvas.redraw();
		}else if(maxButtonRect != null && maxButtonRect.contains(point)){//鼠标是否在最大化按钮上
			maxButtonState = 1;
			frameUtil.showToolTip(this, (maximized ? Messages.versions_restore : Messages.versions_lblmax), new Rectangle(point.x,point.y,0,maxButtonRect.height));
			bodyCanvas.redraw();
		}else if(minButtonRect != null && minButtonRect.contains(point)){//鼠标是否在最小化按钮上
			minButtonState = 1;
			frameUtil.showToolTip(this, (minimized ? Messages.versions_restore : Messages.versions_min), new Rectangle(point.x,point.y,0,minButtonRect.height));
			bodyCanvas.redraw();
		}else if(!maximized){
			// 设置鼠标禁用或非禁用
			Point shellLocation = new Point(e.x, e.y);
			shellLocation = getDisplay().map((Control)e.widget, getFrameShell(), shellLocation);
			updateCursor(hitTestEdge(shellLocation.x, shellLocation.y), e);
			frameUtil.hideToolTip();
			// A press away from the buttons left dragStartPoint set, so the first move afterwards
			// starts a tracker session. beginResize blocks until the mouse is released, and its
			// Move listener reads dragStartPoint, so it may only be cleared after the call
			// returns.
			if(dragStartPoint != null){
				// 调整窗口大小
				beginResize();
				dragStartPoint = null;
			}
			// The edge cursor is set on the shell by updateCursor, so only the title canvas cursor
			// is cleared here.
			bodyCanvas.setCursor(null);
			bodyCanvas.redraw();
		}else{
			// While maximized no edge cursor is shown and no resize can start.
			bodyCanvas.setCursor(null);
			bodyCanvas.redraw();
			frameUtil.hideToolTip();
		}
	}
	@Override
	public void controlMoved(ControlEvent e) {
	}
	@Override
	public void controlResized(ControlEvent e) {
		// Also fired when bodyCanvas, frameBorder or the button bar resize, because they share
		// this listener; both updates read the shell's own bounds, so the extra calls give the
		// same result.
		updateHitRects();
		updateWindowRegion();
	}
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		// Double-clicks on caption buttons do nothing here because their actions fire in mouseUp;
		// anywhere else a leftover tracker and drag start are cleared before maximise is toggled.
		if(closeButtonRect != null && closeButtonRect.contains(point)){//当前点是否在关闭按钮范围

		}else if(maxButtonRect != null && maxButtonRect.contains(point)){//当前点是否在最大化按钮范围

		}else if(minButtonRect != null && minButtonRect.contains(point)){//当前点是否在最小化按钮范围

		}else{
			if(resizeTracker != null && !resizeTracker.isDisposed()){
				resizeTracker.dispose();
				resizeTracker = null;
			}
			dragStartPoint = null;
			// When the maximise button is hidden, double-clicking the title strip does not
			// maximise either.
			if (maxButtonVisible) {
				toggleMaximized();
			}
		}
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		Point point = new Point(e.x, e.y);
		// A press only marks the button as pressed (state 2); the action waits for mouseUp, so
		// dragging off the button cancels it.
		if(closeButtonRect != null && closeButtonRect.contains(point)){//当前点是否在关闭按钮范围
			closeButtonState = 2;
			bodyCanvas.redraw();
	    } else if (maxButtonRect != null && maxButtonRect.contains(point)){//当前点是否在最大化按钮范围
	    	maxButtonState = 2;
			bodyCanvas.redraw();
	    }else if (minButtonRect != null && minButtonRect.contains(point)){//当前点是否在最小化按钮范围
	    	minButtonState = 2;
			bodyCanvas.redraw();
	    }else{
	    	Widget widget = e.widget;
	    	Point p = new Point(e.x, e.y);
	    	// dragStartPoint ends up in display coordinates: the point is mapped from the event
	    	// widget to the shell (skipped when the shell itself sent it), then from the shell to
	    	// the display by map with a null target.
	    	if(widget instanceof Control && !widget.equals(getFrameShell())){
	    		p = getDisplay().map((Control)widget, getFrameShell(), point);
	    	}
			// 拖动窗口
			dragStartPoint = Display.getDefault().map(this, null, p.x, p.y);
			// 调整窗口大小
			Point shellLocation = new Point(e.x, e.y);
			shellLocation = getDisplay().map((Control)e.widget, getFrameShell(), shellLocation);
		    // Remembers which edge the press landed on, or HIT_NONE; the tracker's Move listener
		    // and updateCursor both read this value.
		    resizeHit = hitTestEdge(shellLocation.x, shellLocation.y);
		}
	}
	
	/**
	 * 鼠标抬起事件
	 * @param e
	 */
	public void mouseUp(MouseEvent e){
		//取消拖拽开始点坐标
		dragStartPoint = null;
		//重置命中区域
		resizeHit = HIT_NONE;
		// 设置鼠标禁用或非禁用
		Point p = new Point(e.x, e.y);
		// The cursor is recomputed at the release point in shell coordinates now that resizeHit is
		// back to HIT_NONE.
		p = getDisplay().map((Control)e.widget, getFrameShell(), p);
		updateCursor(hitTestEdge(p.x, p.y), e);
		//重置悬浮状态
		resetHoverState();
		Point point = new Point(e.x, e.y);
		// An action fires only if the release happens on bodyCanvas inside the button's rectangle;
		// which button was pressed is not checked.
		if(e.widget == bodyCanvas && closeButtonRect != null && closeButtonRect.contains(point)){//当前点是否在关闭按钮范围
			closeButtonState = 0;
			// Triggers the shellClosed listener and so onShellClose before the shell goes away.
			close();
	    } else if (e.widget == bodyCanvas && maxButtonRect != null && maxButtonRect.contains(point)){//当前点是否在最大化按钮范围
	    	maxButtonState = 0;
			toggleMaximized();
			bodyCanvas.redraw();
	    }else if (e.widget == bodyCanvas && minButtonRect != null && minButtonRect.contains(point)){//当前点是否在最小化按钮范围
	    	minButtonState = 0;
	    	// Frames with a parent shrink to a title strip through toggleMinimized; top-level
	    	// frames use the native minimise.
	    	if(parentShell!=null){
	    		toggleMinimized();
	    	}else{
	    		minButtonState = 0;
		    	setMinimized(true);
				bodyCanvas.redraw();
	    	}
	    }
	}
	@Override
	public void mouseEnter(MouseEvent e) {
		
	}
	@Override
	public void mouseExit(MouseEvent arg0) {
		//去掉悬浮状态
		setCursor(null);
		resetHoverState();
		dragStartPoint = null;
		bodyCanvas.redraw();
		frameUtil.hideToolTip();
		setCursor(null);
	}
	@Override
	public void mouseHover(MouseEvent e) {
		
	}
	/**
	 * 重置悬浮状态
	 */
	private void resetHoverState(){
		// Does not redraw; each caller redraws bodyCanvas itself after deciding the new button
		// states.
		setCursor(null);
		closeButtonState = 0;
		maxButtonState = 0;
		minButtonState = 0;
	}
	
	/**
	 * 切换最大化状态
	 */
	public void toggleMaximized(){
		// Restoring prefers originalBounds, captured in open, over the bounds saved at maximise
		// time, so a window opened by open always returns to its opening size. Maximising saves
		// the current bounds and fills SWTUtil.getShowArea. Either way the minimized flag is
		// cleared.
		Shell shell = getShell();
		if (maximized) {
			PrintInfoUtil.print("  最大化或还原: " + originalBounds);
			// 如果打开时保存了原始边界大小，则还原到该大小
			if (originalBounds != null) {
				restoreBounds = originalBounds;
			}
			// restoreBounds must already be set here; it is filled when maximising and by the
			// minimise paths.
			shell.setBounds(restoreBounds);
			shell.setLocation(restoreBounds.x, restoreBounds.y);
		} else {
			restoreBounds = shell.getBounds();
			shell.setBounds(SWTUtil.getShowArea(shell));
		}
		this.minimized = false;
		this.maximized = !maximized;
		bodyCanvas.redraw();
	}

	/**
	 * 切换最小化状态
	 */
	public void toggleMinimized() {
		// Restore path: brings back the full title and the saved bounds. Minimise path: leaves
		// maximised state first, then shrinks the window to a fixed 180x30 strip at its
		// client-area origin. The minimized flag flips only at the end, after the bounds change.
		if(this.minimized){
			//还原
			if(this.savedTitle!=null){
				setText(this.savedTitle);
			}
			// A frame minimised without saved bounds falls back to its current strip bounds.
			if(restoreBounds==null){
				restoreBounds = getBounds();
			}
			// 先置顶（HWND_TOPMOST），还原后取消置顶（HWND_NOTOPMOST）
			OS.SetWindowPos(handle, -1, getLocation().x, getLocation().y, restoreBounds.width, restoreBounds.height, 0);
			BorderStyler2.removeMinimized(this);
			setBounds(restoreBounds);
			setLocation(restoreBounds.x, restoreBounds.y);
			OS.SetWindowPos(handle, -2, getLocation().x, getLocation().y, restoreBounds.width, restoreBounds.height, 0);
		}else{
			if (maximized){
				// toggleMaximized restores the frame first, then restoreBounds is set to
				// originalBounds so a later restore returns to the opening size.
				toggleMaximized();
				// 设置还原时大小为打开时的原始大小
				restoreBounds = originalBounds;
			}else{
				// 先保存当前边界大小
				restoreBounds = getBounds();
			}
			setMinimized(true);
			this.savedTitle = getText();
			this.setShortTitle(this.savedTitle);
			// The client-area origin is mapped to display coordinates so the strip appears where
			// the window's content began; for example, a client area at display (300,200) gives
			// strip bounds (300,200,180,30) before BorderStyler2.arrangeMinimized is called with
			// it.
			Rectangle dSize = getDisplay().map(this, null, getClientArea());
			dSize.width = 180;
			dSize.height = 30;
			BorderStyler2.arrangeMinimized(this, dSize);
			setBounds(dSize);
			//取消系统最小化状态，以缩小的标题条显示
			setMinimized(false);
		}
		this.minimized = !this.minimized;
		this.bodyCanvas.redraw();
	}

	/**
	 * 修改窗口标题
	 * @param text
	 */
	private void setShortTitle(String text) {
		// Keeps only the second " - " segment: "Orders - Detail" becomes "Detail" and "A - B - C"
		// becomes "B"; a title without the separator is left unchanged.
		if(text!=null){
			String[] texts = text.split(" - ");
			if(texts.length>1){
				String shortTitle = texts[1];
				if(shortTitle!=null){
					this.setText(shortTitle);
				}
			}
		}
	}

	/**
	 * 未最小化时切换为最小化状态
	 */
	public void restoreIfMinimized(){
		// Despite the name, this minimises: toggleMinimized runs only when the frame is not
		// minimised; restore below does the opposite.
		if(!this.minimized){
			toggleMinimized();
		}
	}
	/**
	 * 最小化时还原窗口
	 */
	public void restore(){
		if(this.minimized){
			toggleMinimized();
		}
	}
	/**
	 * 设置主窗口居中显示
	 */
	public void centerToPrimaryMonitor(Shell shell){
	    // Centres on the primary monitor's width and height taken from origin 0,0, ignoring the
	    // monitor's own x and y. For a 1920x1080 monitor and an 800x600 shell, the location is
	    // (560,240).
	    Rectangle monitorRect = Display.getDefault().getPrimaryMonitor().getBounds();
	    int mw = monitorRect.width;
	    int mh = monitorRect.height;
	    //设置主窗口居中显示
	    shell.setLocation(mw/2 - shell.getBounds().width/2, mh/2 - shell.getBounds().height/2);
	}
	
	public Cursor getCursorOf(int type){
		// Cursors come from swtResources by SWT cursor constant.
		return swtResources.getCursor(type);
	}
	
	public void dragWindow(MouseEvent e) {
		// Acts only when a press recorded dragStartPoint and movable is false. The bounds object
		// is reused as scratch for the difference between the current pointer and dragStartPoint,
		// both in display coordinates, which is passed to setLocation.
		if (dragStartPoint != null && !movable) {
			Point p = Display.getDefault().map(this, null, e.x, e.y);
			Rectangle bounds = getBounds();
			bounds.width = p.x - dragStartPoint.x;
			bounds.height = p.y - dragStartPoint.y;
			setLocation(bounds.width,bounds.height);
		}
	}

	/**
	 * 根据鼠标所点击的不同地方
	 * 改变不同的鼠标样式
	 * @param hit
	 * @param event
	 */
	private void updateCursor(int hit, MouseEvent event) {
		// During an active resize (resizeHit set) or when resizing is disabled, the default cursor
		// is kept. Otherwise corners get diagonal cursors and edges get straight ones, and
		// HIT_NONE leaves c null, which also means the default cursor.
		if(resizeHit == HIT_NONE && resizable){
			Cursor c = null;
			switch (hit) {
			case HIT_TOP_LEFT:
			case HIT_BOTTOM_RIGHT:
				c = getCursorOf(SWT.CURSOR_SIZENWSE);
				break;
			case HIT_LEFT:
			case HIT_RIGHT:
				c = getCursorOf(SWT.CURSOR_SIZEWE);
				break;
			case HIT_BOTTOM_LEFT:
			case HIT_TOP_RIGHT:
				c = getCursorOf(SWT.CURSOR_SIZENESW);
				break;
			case HIT_BOTTOM:
			case HIT_TOP:
				c = getCursorOf(SWT.CURSOR_SIZENS);
				break;
			}
			setCursor(c);
		}else{
			setCursor(null);
		}
	}

	/**
	 * 检查点坐标是否在矩形内
	 * @param x
	 * @param y
	 * @param r
	 * @return
	 */
	private boolean containsPoint(int x, int y, Rectangle r) {
		// Edges are inclusive and the far edge is exclusive: an 8 px rectangle at x 0 covers x 0
		// to 7. A rectangle with zero or negative size contains nothing.
		if (r == null)
			return false;
		return x >= r.x && y >= r.y && x <= r.x + r.width - 1 && y <= r.y + r.height - 1;
	}

	/**
	 * 命中测试边缘区域
	 * @param x
	 * @param y
	 * @return
	 */
	private int hitTestEdge(int x, int y) {
		// Corners are tested before edges. For a 400x300 shell, (2,150) falls in leftHitRect
		// (0,8,4,284) and returns HIT_LEFT, while (398,298) returns HIT_BOTTOM_RIGHT.
		if (containsPoint(x, y, topLeftHitRect)) {
			return HIT_TOP_LEFT;
		}
		if (containsPoint(x, y, leftHitRect)) {
			return HIT_LEFT;
		}
		if (containsPoint(x, y, bottomLeftHitRect)) {
			return HIT_BOTTOM_LEFT;
		}
		if (containsPoint(x, y, bottomHitRect)) {
			return HIT_BOTTOM;
		}
		if (containsPoint(x, y, bottomRightHitRect)) {
			return HIT_BOTTOM_RIGHT;
		}
		if (containsPoint(x, y, rightHitRect)) {
			return HIT_RIGHT;
		}
		if (containsPoint(x, y, topRightHitRect)) {
			return HIT_TOP_RIGHT;
		}
		if (containsPoint(x, y, topHitRect)) {
			return HIT_TOP;
		}
		return HIT_NONE;
	}

	/**
	 * 更新所有的命中区域
	 */
	private void updateHitRects() {
		// Rectangles are relative to the shell origin, with only width and height used. Corners
		// are 8x8 squares, and edges are 4 px strips between the corners. For a 400x300 shell the
		// bottom strip is (8,296,384,4). Shells shorter or narrower than 16 px get empty edge
		// strips.
		Rectangle r = getBounds();
		topLeftHitRect = new Rectangle(0, 0, CORNER_SIZE, CORNER_SIZE);
		leftHitRect = new Rectangle(0, CORNER_SIZE, EDGE_SIZE, r.height - 2 * CORNER_SIZE);
		bottomLeftHitRect = new Rectangle(0, r.height - CORNER_SIZE, CORNER_SIZE, CORNER_SIZE);
		bottomHitRect = new Rectangle(CORNER_SIZE, r.height - EDGE_SIZE, r.width - 2 * CORNER_SIZE, EDGE_SIZE);
		bottomRightHitRect = new Rectangle(r.width - CORNER_SIZE, r.height - CORNER_SIZE, CORNER_SIZE, CORNER_SIZE);
		rightHitRect = new Rectangle(r.width - EDGE_SIZE, CORNER_SIZE, EDGE_SIZE, r.height - 2 * CORNER_SIZE);
		topRightHitRect = new Rectangle(r.width - CORNER_SIZE, 0, CORNER_SIZE, CORNER_SIZE);
		topHitRect = new Rectangle(CORNER_SIZE, 0, r.width - 2 * CORNER_SIZE, EDGE_SIZE);
	}
	
	/**
	 * 更新并且绘制出窗口边框区域
	 */
	public void updateWindowRegion(){
		//绘制窗口圆角
		Region region = new Region(getDisplay());
		// The region starts as the full shell. Each corner then loses three pixels in an L shape:
		// at top-left, (0,0), (1,0) and (0,1) are removed. This gives the native window slightly
		// rounded corners matching the painted outline. It is recomputed on every resize.
		Rectangle bounds = getBounds();
		int width = bounds.width;
		int height = bounds.height;
		region.add(0, 0, width, height);
		// top left corner
		region.subtract(0, 0, 2, 1);
		region.subtract(0, 1, 1, 1);// top left
		// The 2x2 block at width-1 extends past the right edge, so only the last column's bottom
		// two pixels and (width-2, height-1) are removed.
		region.subtract(width - 1, height - 2, 2, 2);// bottom right
		region.subtract(width - 2, height - 1, 1, 1);// bottom right
		// bottom left corner
		region.subtract(0, height - 2, 1, 2);
		region.subtract(1, height - 1, 1, 1);
		// top right corner
		region.subtract(width - 2, 0, 2, 1);
		region.subtract(width - 1, 1, 1, 1);
		setRegion(region);
		region.dispose();
		region = null;
	}
	
	/**
	 * 开始改变窗口大小
	 */
	private void beginResize(){
		// Create a tracker that is used to move and resize the Shell
		if (resizeTracker == null || resizeTracker.isDisposed() && resizeHit != HIT_NONE) {
			// The Move listener rebuilds the outline from the current bounds and the pointer's
			// offset from dragStartPoint. Left and top drags shift the origin and shrink the size
			// by the same amount, so the opposite edge stays put. For example, HIT_LEFT on
			// (100,100,400,300) with the pointer 10 px left of the start gives (90,100,410,300).
			resizeTracker = new Tracker(Display.getCurrent(), SWT.NULL);
			resizeTracker.addListener(SWT.Move, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (resizeHit != HIT_NONE && KSFrame2015.this.resizable){
						Rectangle currentR = getBounds();
						Rectangle r = new Rectangle(currentR.x, currentR.y, currentR.width, currentR.height);
						int dx = event.x - dragStartPoint.x;
						int dy = event.y - dragStartPoint.y;
						switch (resizeHit) {
							case HIT_TOP_LEFT:
								r.x = currentR.x + dx;r.y = currentR.y + dy;
								r.width = currentR.width - dx;r.height = currentR.height - dy;
								break;
							case HIT_LEFT:
								r.x = currentR.x + dx;r.width = currentR.width - dx;
								break;
							case HIT_BOTTOM_LEFT:
								r.x = currentR.x + dx;r.width = currentR.width - dx;
								r.height = currentR.height + dy;
								break;
							case HIT_BOTTOM:
								r.height = currentR.height + dy;
								break;
							case HIT_BOTTOM_RIGHT:
								r.width = currentR.width + dx;r.height = currentR.height + dy;
								break;
							case HIT_RIGHT:
								r.width = currentR.width + dx;
								break;
							case HIT_TOP_RIGHT:
								r.y = currentR.y + dy;r.width = currentR.width + dx;
								r.height = currentR.height - dy;
								break;
							case HIT_TOP:
								r.y = currentR.y + dy;
								// The top edge is kept at or below the display's y 0 during the
								// drag.
								if (r.y < 0) {r.y = 0;}
								r.height = currentR.height - dy;
								break;
						}
						resizeTracker.setRectangles(new Rectangle[] { r });
					}
				}
			});
			resizeTracker.setStippled(true);
			Rectangle bounds = getBounds();
			resizeTracker.setRectangles(new Rectangle[] { bounds });
			// open blocks until release and returns false when cancelled, so bounds change only on
			// a completed drag. The result is clamped: y at least 0, the top at least 33 px above
			// the display client area's bottom, and x between minx and maxx. On a 1920x1040 client
			// area with a 400 px wide window, minx is -200 and maxx is 1795, and a y of 1020
			// becomes 1007.
			if (resizeTracker.open()) {
				Rectangle r = resizeTracker.getRectangles()[0];
		        if(r.y<0){r.y = 0;}
		        Rectangle screenRect = getDisplay().getClientArea();
		        if(screenRect.height - r.y < 33){
		      	  	r.y = screenRect.height - 33;
		        }
		        int minx = (-(bounds.width - 200 - screenRect.x));
		        int maxx = (screenRect.x + screenRect.width - 125);
		        if (r.x < minx){ r.x = minx; }
		        if (r.x > maxx) { r.x = maxx; }
				setBounds(r);
			}
			// Cleanup, including recomputing the hit rectangles for the new size, runs after
			// every tracking session, including one cancelled with Escape.
			if(resizeTracker != null && !resizeTracker.isDisposed()){
				resizeTracker.dispose();
				resizeTracker = null;
				dragStartPoint = null;
				resizeHit = HIT_NONE;
				setCursor(null);
				updateHitRects();
			}
		}
	}
	
	/**
	 * 添加默认按钮
	 * @param buttonBarContainer
	 */
	protected void addDefaultButtons(Composite buttonBarContainer){
		// Builds OK and cancel from Messages; no continue button, so only OK and a button that
		// closes the shell appear.
		this.addTwoButtons(buttonBarContainer, Messages.base_ok, Messages.base_cancel);
	}
	
	/**
	 * 添加两个操作按钮
	 * @param buttonBarContainer
	 * @param saveText 保存按钮文字
	 * @param cancelText 取消按钮文字
	 */
	protected void addTwoButtons(Composite buttonBarContainer, String saveText, String cancelText){
		// Passes null for the continue text, so only the OK button and the button that closes the
		// shell are created.
		this.buildButtonBar(buttonBarContainer, saveText, null, cancelText, null);
	}
	
	/**
	 * 添加3个操作按钮
	 * @param buttonBarContainer
	 * @param saveText 保存按钮名称
	 * @param cancelText 取消按钮名称
	 * @param closeText 关闭按钮名称
	 */
	protected void addThreeButtons(Composite buttonBarContainer, String saveText, String cancelText, String closeText){
		// The third caption goes to the extra button wired to onExtraAction; the continue slot is
		// still null.
		buildButtonBar(buttonBarContainer, saveText, null, cancelText, closeText);
	}
	
	/**
	 * 生成操作按钮区
	 * @param buttonBarContainer
	 */
	protected void buildButtonBar(Composite buttonBarContainer, String okText, String continueText, String cancelText, String closeActionText){
		// Columns fill in order: status label, progress bar (or its wrapping panel), progress
		// text, then each button whose text is non-empty. hasProgressRow must be set through
		// setProgressRow before this call, since it decides whether the percent label exists at
		// all.
		Composite buttonsBar = new KsEnableVisiblePanel(buttonBarContainer,SWT.DOUBLE_BUFFERED);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 36;
		buttonsBar.setLayoutData(gd);
		GridLayout gl = new GridLayout(6, false);
		gl.marginRight = 15;
		buttonsBar.setLayout(gl);
		// Sharing this listener lets the button bar take part in hover reset and edge hit testing
		// like the rest of the frame.
		buttonsBar.addControlListener(this);
		buttonsBar.addMouseTrackListener(this);
		buttonsBar.addMouseListener(this);
		buttonsBar.addMouseMoveListener(this);
		//操作面板增加分割线
		buttonsBar.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle rect = ((Composite)e.widget).getClientArea();
				Color oldColor = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_graycf));
				gc.drawLine(0,1,rect.width,1);
				gc.setForeground(oldColor);
			}
		});
		buttonsBar.setBackground(swtResources.getColor(R.color_white));
		// INHERIT_FORCE makes every child, including labels and the progress panel, draw on the
		// white background.
		buttonsBar.setBackgroundMode(SWT.INHERIT_FORCE);
		//状态提示标签
		statusLabel = projectGuiUtil.createLabel(buttonsBar,SWT.NONE);
		GridData gd1 = new GridData(SWT.FILL, GridData.CENTER, false, true);
		gd1.horizontalIndent = 10;
		gd1.widthHint = 50;
		statusLabel.setLayoutData(gd1);
		statusLabel.setText(Messages.base_ready);
		//进度条面板
		Composite progressPanel = buttonsBar;
		if(hasProgressRow){
			//操作面板边距
			progressPanel = new Composite(buttonsBar, SWT.NONE);
			GridData pgd = new GridData(SWT.FILL, GridData.CENTER, false, true);
			pgd.widthHint = 155;
			progressPanel.setLayoutData(pgd);
			progressPanel.setLayout(frameUtil.createGridLayout(1));
		}
		//进度状态条
		progressBar = new ProgressBar(progressPanel, SWT.NORMAL);
		progressBar.setMaximum(100);
		progressBar.setMinimum(0);
		GridData gd2 = new GridData(SWT.FILL, GridData.CENTER, false, true);
		gd2.widthHint = 150;
		gd2.heightHint = 10;
		gd2.verticalIndent = 3;
		progressBar.setLayoutData(gd2);
		progressBar.setSelection(0);
		if(hasProgressRow){
			//进度百分比label
			progressPercentLabel = projectGuiUtil.createLabel(progressPanel, SWT.NONE);
			GridData gd3 = new GridData();
			gd3.widthHint = 150;
			progressPercentLabel.setLayoutData(gd3);
		}
		//进度文字
		progressTextLabel = projectGuiUtil.createLabel(buttonsBar,SWT.NONE);
		progressTextLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		//操作按钮
		if(okText!=null && !"".equals(okText)){
			this.okButton = new KSArrowBtn(buttonsBar, SWT.NONE);
			this.okButton.setLabel(okText);
			this.okButton.setHitArea(null);
			this.okButton.setForeground(swtResources.getColor(R.color_black));
			this.okButton.initImageWithFrames(R.auto_btn, 5, new Listener(){
				@Override
				public void handleEvent(Event event) {
					// OK runs saveOrUpate; the continue button runs onCancel, cancelText closes
					// the shell, and closeActionText runs onExtraAction.
					saveOrUpate();
				}
			});
			((GridData)this.okButton.getLayoutData()).verticalIndent=3;
		}
		if(continueText!=null && !"".equals(continueText)){
			this.cancelButton = new KSArrowBtn(buttonsBar, SWT.NONE);
			this.cancelButton.setLabel(continueText);
			this.cancelButton.setHitArea(null);
			this.cancelButton.setForeground(swtResources.getColor(R.color_black));
			this.cancelButton.initImageWithFrames(R.auto_btn, 5, new Listener(){
				@Override
				public void handleEvent(Event event) {
					onCancel();
				}
			});
			((GridData)this.cancelButton.getLayoutData()).verticalIndent=3;
		}
		if(cancelText!=null && !"".equals(cancelText)){
			this.closeActionButton = new KSArrowBtn(buttonsBar, SWT.NONE);
			this.closeActionButton.setLabel(cancelText);
			this.closeActionButton.setHitArea(null);
			this.closeActionButton.setForeground(swtResources.getColor(R.color_black));
			this.closeActionButton.initImageWithFrames(R.auto_btn, 5, new Listener(){
				@Override
				public void handleEvent(Event event) {
					getShell().close();
				}
			});
			((GridData)this.closeActionButton.getLayoutData()).verticalIndent=3;
		}
		if(closeActionText!=null && !"".equals(closeActionText)){
			this.extraButton = new KSArrowBtn(buttonsBar, SWT.NONE);
			this.extraButton.setLabel(closeActionText);
			this.extraButton.setHitArea(null);
			this.extraButton.setForeground(swtResources.getColor(R.color_black));
			this.extraButton.initImageWithFrames(R.auto_btn, 5, new Listener(){
				@Override
				public void handleEvent(Event event) {
					onExtraAction();
				}
			});
			((GridData)this.extraButton.getLayoutData()).verticalIndent=3;
		}
		// The bar starts hidden with content enabled. This call also builds a ProgressBarTask that
		// is not started because visible is false.
		this.setProgressVisible(false);
	}
	
	/**
	 * 设置进度条提示文字
	 * @param text
	 */
	public void setProgressText(final String text){
		// Returns silently when no button bar was built or the shell is gone. Otherwise the update
		// runs later on the UI thread, so it may be called from worker threads. Non-empty text
		// shows bar and label and disables contentPanel. Empty text keeps the label only while the
		// bar is visible and clears it otherwise. Content is re-enabled only by
		// setProgressVisible(false).
		if(progressTextLabel == null || progressTextLabel.isDisposed() ||
				getFrameShell() == null || getFrameShell().isDisposed()){
			return;
		}
		getFrameShell().getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				try{
					if(KSUtil.isNotEmpty(text) && progressBar!=null){
						progressBar.setVisible(true);
						progressTextLabel.setVisible(true);
						if(contentPanel!=null && !contentPanel.isDisposed()){
							contentPanel.setEnabled(false);
						}
						progressTextLabel.setText(KSUtil.getString(text));
						progressTextLabel.getParent().layout();
					}else if(progressBar==null || progressBar.getVisible() || progressBar.isDisposed()){
						progressTextLabel.setText(KSUtil.getString(text));
						progressTextLabel.getParent().layout();
					}else{
						progressTextLabel.setText("");
						progressTextLabel.getParent().layout();
					}
				}catch(Exception e){
					// Errors inside the posted runnable are logged rather than thrown to the
					// caller.
					PrintInfoUtil.print("设置进度条机板文字提示", e);
				}
			}
		});
	}
	/**
	 * 设置进度条百分比
	 * @param percent
	 * @param text
	 */
	public void setProgressValue(final int percent, final String text){
		// Requires progressPercentLabel, which exists only when hasProgressRow was set before
		// buildButtonBar. Percent 0 resets bar and label to "0%". With text, the bar only moves
		// forward: at selection 40, percent 30 keeps 40 and percent 60 sets 60. Empty text with a
		// hidden bar clears the label.
		if(progressPercentLabel == null || progressPercentLabel.isDisposed() ||
				getFrameShell() == null || getFrameShell().isDisposed()){
			return;
		}
		getFrameShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try{
					if(progressBar!=null && !progressBar.isDisposed() && percent==0){
						progressBar.setSelection(0);
						progressPercentLabel.setText("0%");
					}
					if(KSUtil.isNotEmpty(text) && progressBar!=null){
						progressPercentLabel.setVisible(true);
						progressPercentLabel.setText(KSUtil.getString(text));
						progressPercentLabel.getParent().layout();
						int selection = progressBar.getSelection();
						if(percent==0){
							progressBar.setSelection(0);
							progressBar.getSelection();
						}else if(percent>selection){
							progressBar.setSelection(percent);
						}
					}else if(progressBar!=null && !progressBar.getVisible() && !progressBar.isDisposed()){
						progressPercentLabel.setText("");
						progressPercentLabel.getParent().layout();
					}
				}catch(Exception e){
					PrintInfoUtil.print("设置进度条机板文字提示", e);
				}
			}
		});
	}
	
	/**
	 * 设置进度条面板是否可见
	 * @param visible
	 */
	public void setProgressVisible(final boolean visible){
		// The UI changes are posted asynchronously, but the ProgressBarTask is replaced at once on
		// the caller's thread. Any old task is stopped and interrupted, and a new one is built on
		// every call. It is started only when visible is true. Showing disables contentPanel and
		// switches the status to wait; hiding does the reverse and zeroes the bar.
		PrintInfoUtil.print("----------设置进度条面板是否可见---------"+visible);
		if(progressBar != null && !progressBar.isDisposed()){
			try{
				Shell shell = getShell();
				if(shell!=null && !shell.isDisposed()){
					shell.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							try{
								progressBar.setVisible(visible);//设置进度条显示/隐藏
								if(progressPercentLabel!=null){
									progressPercentLabel.setText("");
									progressPercentLabel.setVisible(visible);//设置进度条百分比显示/隐藏
								}
								boolean enable = !visible;
								updateStatusLabel(enable);//设置底部状态提示
								if(contentPanel!=null && !contentPanel.isDisposed()){
									contentPanel.setEnabled(enable);//设置主窗口内容可用
								}
								progressBar.setSelection(0);//还原进度显示
								return;
							}catch(Exception e){
							}
						} 
					});
					//开启或者停止进度条
					if(progressTask!=null){
						progressTask.setRunning(false);
						progressTask.interrupt();
						progressTask = null;
					}
					progressTask = new ProgressBarTask(progressBar);
					if(visible) progressTask.start();
					progressTask.setRunning(true);
				}else{
					if(progressTask!=null){
						progressTask.setRunning(false);
						progressTask.interrupt();
						progressTask = null;
					}
				}
			}catch(Exception e){
				if(progressTask!=null){
					progressTask.setRunning(false);
					progressTask.interrupt();
					progressTask = null;
				}
				PrintInfoUtil.print("设置进度条是否可见", e);
			}
		}else if(getShell()!=null && !getShell().isDisposed()){//进度条为空时，只显示提示
			// Without a progress bar only the content enable state and the status label are
			// updated, and the status update does nothing while statusLabel is absent.
			getShell().getDisplay().asyncExec(() -> {
				if(contentPanel != null && !contentPanel.isDisposed()){
					contentPanel.setEnabled(!visible);
				}
				updateStatusLabel(!visible);
			});
		}
	}
	public void setLoading(boolean visible){
		// Same effect as setProgressVisible; kept as a separate entry point.
		setProgressVisible(visible);
	}
	
	public void setBusy(boolean visible){
		// Same effect as setProgressVisible; kept as a separate entry point.
		setProgressVisible(visible);
	}
	
	/**
	 * 更新状态Label的文字
	 * @param flag true-准备就绪 false-请稍等...
	 */
	private void updateStatusLabel(boolean flag){
		// Touches the label directly without marshalling, so it must run on the UI thread; both
		// callers call it from posted runnables.
		PrintInfoUtil.print("KSCommonShell----showStatusLabelText------"+flag);
		if(statusLabel != null && !statusLabel.isDisposed()){
			if(flag){
				statusLabel.setText(Messages.base_ready);
			}else{
				statusLabel.setText(Messages.base_wait);
			}
		}
	}
	
	/**
	 * 初始化窗口
	 * @param title
	 */
	public void initWindow(String title){
		// Must run before open: it sets title, icons and a white background that all children
		// inherit, then initLayout(null, 2) builds the default layout with the painted outline and
		// calls createBody. Fields that createBody reads must therefore be set before this call.
		this.titleFont = swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL);
		setToolTipText(title);
		setText(title);
		setImage(swtResources.getImage(R.main_ksAnti));
		setImages(new Image[] { swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32) });
		setBackground(swtResources.getColor(R.color_white));
		setBackgroundMode(SWT.INHERIT_FORCE);
		initLayout(null, 2);
		Extension.FlashWindow(handle, true);
	}
	
	/**
	 * 打开主窗口
	 */
	@Override
	public void open(){
		super.open();
		// Captured after the shell is shown, so the size set before open becomes the target
		// whenever maximise is undone.
		this.originalBounds = getBounds();//保存原始窗口大小
	}
	
	/**
	 * 设置主窗口居中显示
	 * @param shell 主窗口
	 */
	public void centerShellIfValid(Shell shell){
		// Integer division of the difference can differ by one pixel from centerToPrimaryMonitor:
		// an 801 px wide shell on a 1920 px monitor lands at 559 here and at 560 there.
		if(shell==null || shell.isDisposed()){
			return;
		}
		Rectangle monitorRect = Display.getDefault().getPrimaryMonitor().getBounds();
		int mw = monitorRect.width;
		int mh = monitorRect.height;
		//设置主窗口居中显示
		shell.setLocation((mw - shell.getBounds().width)/2, (mh - shell.getBounds().height)/2);
	}
	
	
	/**
	 * 增加键盘弹起事件监听，用于处理回车事件。
	 * @param parent
	 */
	protected void attachKeyListeners(Composite parent){
		// Walks the tree recursively: each Text and Combo gets the shared Enter listener, nested
		// composites are descended into, and other controls are skipped. Only controls that exist
		// at call time are covered, so call it after createBody.
		if(parent==null || parent.isDisposed()) return;
		Control[] childrens = parent.getChildren();
		if(childrens!=null){
			for (Control control : childrens) {
				if(control instanceof Text){//文本输入框
					control.addKeyListener(getEnterKeyListener());
				}else if(control instanceof Combo){//下拉框
					control.addKeyListener(getEnterKeyListener());
				}else if(control instanceof Composite){//容器
					attachKeyListeners((Composite)control);
				}
			}
		}
	}
	
	/**
	 * 键盘弹起时，如果是回车则触发保存事件的处理程序。
	 * @return
	 */
	KeyListener getEnterKeyListener(){
		// One cached listener instance is shared by every control it is attached to.
		if(this.keyListener==null){
			keyListener = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent event) {
					// Suppressing Ctrl+Enter on press keeps a multi-line Text from inserting a
					// newline for it.
					if (event.stateMask == SWT.CTRL && (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR)) {
						event.doit = false;
					}
				}
				@Override
				public void keyReleased(KeyEvent event) {
					Widget widget = event.widget;
					// The stateMask is compared exactly, so Ctrl+Shift+A does not select all.
					if (event.stateMask == SWT.CTRL && (event.keyCode == 'a' || event.keyCode == 'A') && widget instanceof Text) {
						((Text)widget).selectAll();
					} else {
						// In multi-line Text only Ctrl with the main Enter key saves, so plain
						// Enter still inserts newlines. In single-line Text and Combo, Enter or
						// keypad Enter saves with any modifier.
						if(widget instanceof Text && (((Text)widget).getStyle()&SWT.MULTI)!=0 && (event.stateMask != SWT.CTRL || event.keyCode != SWT.CR)){
							return;
						}
						if((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) || 
								 (event.stateMask == SWT.CTRL && (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR))){
							saveOrUpate();
						}
					}
				}
			};
		}
		return keyListener;
	}
	
	/**
	 * 创建提示
	 * @param parent
	 * @param text
	 * @return
	 */
	protected KSCardAutoTip createTip(Composite parent, String text){
		// Passes alignment 4 and no listener to createTipAt.
		return createTipAt(parent, text, 4, null);
	}
	
	/**
	 * 创建提示
	 * @param parent
	 * @param text
	 * @return
	 */
	protected KSCardAutoTip createPlainTip(Composite parent, String text){
		// Uses SWT.NONE alignment and no listener.
		return createTipWithListener(parent, text, null);
	}
	
	/**
	 * 创建提示
	 * @param parent
	 * @param text
	 * @param listener
	 * @return
	 */
	protected KSCardAutoTip createTipWithListener(Composite parent, String text, Listener listener){
		return createTipAt(parent, text, SWT.NONE, listener);
	}
	
	/**
	 * 创建提示
	 * @param parent
	 * @param text
	 * @param align
	 * @return
	 */
	protected KSCardAutoTip createTipAt(Composite parent, String text, int align, Listener listener){
		// The tip belongs to the parent's shell. Its hit rectangle keeps the parent's x and width
		// but forces y and height to 30: parent bounds (12,80,300,200) become (12,30,300,30).
		KSCardAutoTip tip = new KSCardAutoTip(parent.getShell(), listener);
		Rectangle hitRect = parent.getBounds();
		hitRect.y = 30;
		hitRect.height = 30;
		tip.show(parent, text, hitRect, align, true);
		return tip;
	}
	
	/**
     * 取消关闭
     */	
    public void onCancel(){
    	
    }
    
    /**
     * 判断窗口是否已经关闭
     * @return 
     */
    public boolean isClosed() {
		// True after a close request or disposal, and false again after initLayout runs.
		return closed;
	}
    
    public boolean isShellDisposed() {
    	// Reports the closed flag rather than asking SWT whether the widget is disposed.
    	return isClosed();
    }
    
    public void centerOn(Shell shell) {
    	centerShellIfValid(shell);
    }
    
    /**
     * 已打开的窗口置前
     */
    public void bringToFront() {
    	// Activates the window even when another application has focus.
    	forceActive();
    }
    
    /**
	 * 初始化数据
	 */
	@Override
	public void initData(){
		
	}
	
	/**
	 * 刷新皮肤
	 */
	@Override
	public void refreshSkin(){
		
	}
	
	/**
	 * 保存或更新数据
	 * 
	 * @return true:表示保存成功,false:表示保存失败
	 */
	@Override
	public boolean saveOrUpate(){
		// Default returns false; the OK button and the Enter listener both call it and ignore the
		// result.
		return false;
	}
    
    /**
     * 点击额外操作
     */
    public void onExtraAction(){
    	
    }
    
    /**
	 * 获取主窗口显示容器
	 * 
	 * @return 主窗口Display对象
	 */
	public Display getFrameDisplay(){
		return this.frameDisplay;
	}
	/**
	 * 取得对应公共窗口的父窗口对象
	 * @return
	 */
	public Shell getParentShell() {
		return parentShell;
	}
	
	public boolean isMinVisible() {
		return minButtonVisible;
	}
	
	public void setMinVisible(boolean minVisible) {
		// Read only while painting, so redraw bodyCanvas after changing it.
		this.minButtonVisible = minVisible;
	}
	
	public void setMaxVisible(boolean maxVisible) {
		this.maxButtonVisible = maxVisible;
	}
	
	public void applyMinimizedState(boolean min){
		// The redraw is only queued, so the following paint already sees the new flag value;
		// bounds are not changed.
		this.bodyCanvas.redraw();
		this.minimized = min;
	}
	
	/**
	 * 增加getShell方法向外提供Shell,使子类能够获得SWT父类Shell创建对象资源
	 * 
	 * @return 当前窗口Shell对象
	 */
	@Override
	public Shell getShell(){
		// All constructors set frameShell, so the fallback only matters if it is cleared.
		if(this.frameShell==null){
			this.frameShell = this;
		}
		return this.frameShell;
	}
	/**
	 * 获取真正的框架Shell
	 * @return
	 */
	public Shell getFrameShell(){
		return this.frameShell;
	}
	
	/**
	 * 设置标题是否居中显示
	 * @param titleCentered
	 */
	public void setTitleCentered(boolean titleCentered){
		this.titleCentered = titleCentered;
	}

	public boolean hasProgressRow() {
		return hasProgressRow;
	}

	public void setProgressRow(boolean hasProgressRow) {
		this.hasProgressRow = hasProgressRow;
	}

	public void setResizeEnabled(boolean resizable) {
		// Checked by updateCursor and the tracker's Move listener: with resizing off, a tracker
		// can still open but its outline never changes.
		this.resizable = resizable;
	}
	
	/**
	 * 注入客服信息到工单页面
	 * @param browser
	 */
	protected void injectCustomerInfo(Browser browser){
		// Passes the flag "true" to injectCustomerInfoWithFlag.
		injectCustomerInfoWithFlag(browser, "true");
	}
	
	/**
	 * 注入客服信息到工单页面
	 * @param browser
	 */
	protected void injectCustomerInfoWithFlag(Browser browser, String flag){
		// Builds seven fields, each followed by "§": company id, customer id, login name, search
		// keyword, category, company id from JobCtrl, and flag. Backslashes are escaped before
		// quotes, so the backslashes added for quotes are not doubled: a\b becomes a\\b and O'Neil
		// becomes O\'Neil. Any exception, such as myInfo not being a PcCustomerInfo, is only
		// logged.
		try{
			PcCustomerInfo pcCustomerInfo = (PcCustomerInfo)JobCtrl.getInstance().myInfo();
			StringBuffer buffer = new StringBuffer();
			buffer.append(pcCustomerInfo.getBaseCompId()).append("§");
			buffer.append(pcCustomerInfo.getBaseCustomerId()).append("§");
			buffer.append(pcCustomerInfo.getLoginName()).append("§");
			buffer.append(JobCtrl.getInstance().getSearchKeyword()).append("§");
			buffer.append(KSUtil.getString(JobCtrl.getInstance().getSearchCategory())).append("§");
			buffer.append(KSUtil.getString(JobCtrl.getInstance().getCompanyId())).append("§");
			buffer.append(flag).append("§");
			//转义反斜杠和单引号，防止破坏脚本字符串
			String info = buffer.toString().replace("\\", "\\\\").replace("'", "\\'");
			browser.evaluate("setCustomerAndvisitorInfo('"+info+"')");
		}catch(Exception e){
			PrintInfoUtil.print("设置工单界面客服信息", e);
		}
	}
	
	/**
	 * 显示编辑访客基本信息窗口
	 * @param visitorCard
	 * @param visitorInfo
	 * @param visitorHistoryRecordCtrl
	 */
	protected void openVisitorCard(OcVisitorCardForm visitorCard, OcHdVisitorInfoForm visitorInfo, VisitorHistoryRecordCtrl visitorHistoryRecordCtrl){
		// Windows are cached per recId, so a second request for the same record reopens the
		// existing window instead of creating another.
		if(visitorInfo==null) return;//访客信息为空则不处理
		final Long recId = visitorInfo.getRecId();
		if(visitorCardWindows!=null && visitorCardWindows.size()>0){
			VisitorCardAddModify visitorCardWindow = visitorCardWindows.get(recId);
			if(visitorCardWindow!=null && !visitorCardWindow.isClosed()){
				visitorCardWindow.open();
				return;
			}
		}
		// A missing card or one without a linkman is replaced by a new form keyed to this
		// visitor's id, site and record.
		if(visitorCard==null || KSUtil.isEmpty(visitorCard.getLinkman())){
			visitorCard = new OcVisitorCardForm();
			visitorCard.setVisitorId(visitorInfo.getVisitorId());
			visitorCard.setSiteId(visitorInfo.getSiteId());
			visitorCard.setRecId(recId);
		}
		// visitorHistoryRecordCtrl must be non-null; without card permission an error dialog is
		// shown and no window is created.
		if(!visitorHistoryRecordCtrl.checkCardPermission(visitorCard, visitorCard.getCustomerId())){
			KSPromptDialog.showErrorShort(getShell(), Messages.card_manageprivile);
			return;
		}
		VisitorCardAddModify visitorCardWindow = new VisitorCardAddModify(getShell(), visitorHistoryRecordCtrl, visitorCard, 
				recId, visitorInfo.getVisitorName(), true, null){
			@Override
			public void dispose(){
				super.dispose();
				// Disposing the window removes it from the cache, so the map only holds windows
				// still alive.
				KSFrame2015.this.visitorCardWindows.remove(recId);
			}
		};
		if(visitorCardWindows==null){
			visitorCardWindows = new HashMap<Long, VisitorCardAddModify>();
		}
		visitorCardWindows.put(recId, visitorCardWindow);
		// The new window is centred on the primary monitor, has its minimised flag cleared and is
		// then opened.
		if(visitorCardWindow!=null && !visitorCardWindow.isClosed()){
			centerShellIfValid(visitorCardWindow);
			visitorCardWindow.applyMinimizedState(false);
			visitorCardWindow.open();
		}
	}
	
}
