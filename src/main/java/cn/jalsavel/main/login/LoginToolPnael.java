/*
 * Draws a custom title bar for the login window and turns mouse input on it into window actions.
 * The paint listener lays out the close, minimize and settings buttons leftwards from the right
 * edge, then draws the shell icon and a bold white title from the left. It also stores each
 * button's hit rectangle and a drag area in fields. The mouse handlers test those rectangles: a
 * move sets hover frames, a press sets pressed frames or opens a Tracker on the shell bounds, and
 * a release runs the button's action.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;

public class LoginToolPnael extends KSPanel implements MouseListener,MouseTrackListener,MouseMoveListener{

	private Rectangle closeRect;
	/**
	 * Frame index into the close button's three-frame image: 0 normal, 1 hover (set in mouseMove),
	 * 2 pressed (set in mouseDown); drawButton uses it to pick the source column.
	 */
	private int closeState;
	private boolean showClose=true;
	
	private Rectangle minRect;
	private int minState;
	private boolean showMin=true;
	
	private Rectangle setRect;
	private int setState;
	private boolean showSet=true;
	
	/**
	 * The shell is dragged only while this is non-null; mouseMove, mouseDoubleClick and mouseUp
	 * all clear it.
	 */
	private Point dragStart;
	/**
	 * Rebuilt on every paint as the client area inset by 5 pixels on the left, top and right; a
	 * left press inside it starts the tracker.
	 */
	private Rectangle dragArea;
	private boolean showDragArea=true;
	/**
	 * A move counts as a drag once the pointer has travelled this many pixels on either axis; if
	 * both offsets stay below it, mouseMove returns early without redrawing.
	 */
	private int dragThreshold = 8;
	private Point lastPoint = null;
	private Point resizeAnchor;
	/**
	 * Holds one of the RESIZE_* constants and selects which edges the tracker's Move listener
	 * shifts; with RESIZE_NONE the tracked rectangle is left as is.
	 */
	private int resizeMode = 0;
	private static final int RESIZE_NONE = 0;
	private static final int RESIZE_TOP_LEFT = 1;
	private static final int RESIZE_LEFT = 2;
	private static final int RESIZE_BOTTOM_LEFT = 3;
	private static final int RESIZE_BOTTOM = 4;
	private static final int RESIZE_BOTTOM_RIGHT = 5;
	private static final int RESIZE_RIGHT = 6;
	private static final int RESIZE_TOP_RIGHT = 7;
	private static final int RESIZE_TOP = 8;
	
	
	public LoginToolPnael(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Registers the paint, mouse and dispose listeners; the mouse handlers find no button
	 * rectangles until the paint listener has run at least once.
	 */
	@Override
	public void onRefresh() {
		initListeners();
	}
	
	/**
	 * 初始化监听事件
	 */
	private void initListeners(){
		addPaintListener(new PaintListener() { 
			public void paintControl(PaintEvent e) {
				GC gc = e.gc; 
				Rectangle bounds = getClientArea(); 
				int start = bounds.width;
						
				// The layout width starts at the full client width, and each drawn button shrinks
				// it to that button's x so the next one sits directly to its left. Example: width
				// 400 with 30-pixel frames puts close at 370, minimize at 340 and settings at 310.
				Rectangle from = new Rectangle(bounds.x,bounds.y,start,bounds.height);
				if(showClose){
					closeRect = drawButton(gc, ResourceUiInterface.R.long_Close, closeState , from);
					from.width = closeRect.x;
				}
				if(showMin){
					minRect = drawButton(gc, ResourceUiInterface.R.long_Min, minState , from);
					from.width = minRect.x;
				}
				if(showSet){
					setRect = drawButton(gc, ResourceUiInterface.R.long_Set, setState, from);
					from.width = setRect.x;
				}
				
				Shell shell = getShell();
				String text = shell.getText().trim();
				// The icon starts 5 pixels from the left, centred vertically, and the title begins
				// 3 pixels after the icon's width.
				int x=5;
				Image icon = shell.getImage();
				if (icon != null) {
					gc.drawImage(icon, x, (bounds.height - icon.getBounds().height)/2);
					x += icon.getBounds().width;
				}
				
				if (text != null && !"".equals(text)){
					Point extent = gc.textExtent(text);
					// The GC's colour and font are saved here and restored after drawing, so later
					// painting on the same GC is unaffected by the bold white title.
					Color foreground = gc.getForeground();
					Font f = gc.getFont();
					Font boldFont = ResourceUiInterface.swtResources.getBoldFont(FontResources.f10);
					if(boldFont != null) gc.setFont(boldFont);
					gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
					gc.drawString(text, x+3, (bounds.height - extent.y)/2,true);
					gc.setForeground(foreground);
					gc.setFont(f);
				}
				
				if(showDragArea){
					dragArea = new Rectangle(5, 5, bounds.width-10, bounds.height-5);
				}
				
			}
			
			// Each button image holds three equal frames side by side, and state selects which one
			// is copied. The frame is right-aligned to clientArea.width at y=0. Example: a
			// 90-pixel image with state 1 copies source x 30..59.
			private Rectangle drawButton(GC gc,String imageKey,int state,Rectangle clientArea){
				Image img=ResourceUiInterface.swtResources.getImage(imageKey);
				int imgWidth = img.getBounds().width/3;
				int imgHeight = img.getBounds().height;
				int startX = clientArea.width - imgWidth;//按钮起始X坐标
				//图片区域匹配
				Rectangle imgRect = new Rectangle(startX, 0, imgWidth, imgHeight);
				gc.drawImage(img, imgWidth*state, 0, imgWidth, imgHeight, startX, 0, imgWidth, imgHeight);
				return imgRect;
			}
		});
		addMouseListener(this);
		addMouseTrackListener(this);
		addMouseMoveListener(this);
		// When the panel is disposed, two entries are removed from the shared image registry, but
		// only if the registry exists.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				ImageRegistry imgRegistry =ResourceUiInterface.swtResources.getImgRegistry();
				if(imgRegistry!=null){
					imgRegistry.remove(ResourceUiInterface.R.main_close);
					imgRegistry.remove(ResourceUiInterface.R.main_min);
				}
			}
		});
	}
	
	@Override
	public void mouseEnter(MouseEvent e) {
		
	}

	@Override
	public void mouseExit(MouseEvent e) {
		lastPoint = null;
		resetHoverStates();
		redraw();
	}

	@Override
	public void mouseMove(MouseEvent e) {
		Point pt = new Point(e.x, e.y);
		// All hover frames are cleared first so that only the button under the pointer is lit;
		// moving also replaces a pressed frame with the hover frame.
		resetHoverStates();
		if (closeRect != null && closeRect.contains(pt)){
			closeState = 1;
		}else if (minRect != null && minRect.contains(pt)){
			minState = 1;
		}else if (setRect != null && setRect.contains(pt)){
			setState = 1;
		}else{
			if (dragArea != null && dragStart!=null && dragArea.contains(pt)){
				// The offsets are start minus current, so they are positive when the pointer has
				// moved left or up; clearing dragStart afterwards limits one press to a single
				// shell move.
				int left = dragStart.x - e.x;
				int top = dragStart.y - e.y;
				if (Math.abs(left) < dragThreshold && Math.abs(top) < dragThreshold){
					return;
				}
				frameUtil.dragShell(getShell(), dragStart, left, top);
				dragStart=null;
			}
		}
		redraw();
		pt = null;
	}

	@Override
	public void mouseHover(MouseEvent e) {
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		Point pt = new Point(e.x, e.y);
		// A double click resets the cursor; on the close button it does nothing, and in the drag
		// area it drops any pending drag state.
		setCursor(null);
		if (closeRect != null && closeRect.contains(pt)){
			
		}else{
			if (dragArea != null && dragArea.contains(pt)){
				dragStart=null;
				lastPoint = null;
			}
		}
		pt = null;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		Point pt = new Point(e.x, e.y);
		if (closeRect != null && closeRect.contains(pt)){
			closeState = 2;
			redraw();
		}else if (minRect != null && minRect.contains(pt)){
			minState = 2;
			redraw();
		}else if (setRect != null && setRect.contains(pt)){
			setState = 2;
			redraw();
		}else if (dragArea != null && dragArea.contains(pt)){
			// Only the left button (1) starts the tracker; Tracker.open blocks inside beginResize
			// until the user releases or cancels.
			if(e.button == 1){
				beginResize();
			}
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		Point pt = new Point(e.x, e.y);
		// The action runs for whichever button rectangle the release lands in. Drag state is
		// cleared in every case, and the cursor is reset only if the panel survived, since closing
		// can exit the app.
		if (closeRect != null && closeRect.contains(pt)){
			closeState = 0;
			redraw();
			hideAndExit();
		}else if (minRect != null && minRect.contains(pt)){
			minState = 0;
			getShell().setMinimized(true);
		}else if (setRect != null && setRect.contains(pt)){
			setState = 0;
			new LoginSetDialog(getShell()).open();
		}
		dragStart = null;
		lastPoint = null;
		pt = null;
		if(!isDisposed()){
			setCursor(null);
		}
	}
	
	
	/**
	 * The shell is hidden before exitApp is called, and the class name is passed as the caller
	 * tag.
	 */
	private void hideAndExit(){
		Shell shell = getShell();
		shell.setVisible(false);
		MainCtrl.getInstance().exitApp("LoginToolPnael");
	}
	
	private void resetHoverStates() {
		closeState  = 0;
		minState    = 0;
		setState     = 0;
		
	}
	
	Tracker tracker ;
	/**
	 * Because && binds tighter than ||, a tracker is created when none exists, or when the old one
	 * is disposed and resizeMode is not RESIZE_NONE. If open returns false (cancelled), the
	 * tracker is disposed and the shell bounds stay unchanged. Otherwise the tracker's final
	 * rectangle becomes the shell bounds.
	 */
	private void beginResize(){
		if(tracker == null || tracker.isDisposed() && resizeMode!=RESIZE_NONE ){
			tracker = new Tracker(Display.getCurrent(), SWT.NONE);
			// 拖动时按缩放方向计算新的窗口边界
			tracker.addListener(SWT.Move, new Listener() {
				public void handleEvent(Event e) {
					if(resizeMode != RESIZE_NONE){
						Rectangle bounds = getShell().getBounds();
						Rectangle newBounds = new Rectangle(bounds.x,bounds.y,bounds.width,bounds.height);
						// Edges at the left or top move the origin by the offset and shrink the
						// size by the same amount, which keeps the opposite edge fixed. Example:
						// TOP_LEFT with offset (10,-5) turns (100,100,400,300) into
						// (110,95,390,305).
						int offsetX = e.x - resizeAnchor.x;
						int offsetY = e.y - resizeAnchor.y;
						switch(resizeMode){
							case RESIZE_TOP_LEFT:{
								newBounds.x = bounds.x + offsetX;
								newBounds.y = bounds.y + offsetY;
								newBounds.width = bounds.width - offsetX;
								newBounds.height = bounds.height - offsetY;
								break;
							}
							case RESIZE_TOP_RIGHT:{
								newBounds.y = bounds.y + offsetY;
								newBounds.width = bounds.width + offsetX;
								newBounds.height = bounds.height - offsetY;
								break;
							}
							case RESIZE_BOTTOM_LEFT:{
								newBounds.x = bounds.x + offsetX;
								newBounds.width = bounds.width - offsetX;
								newBounds.height = bounds.height + offsetY;
								break;
							}
							case RESIZE_BOTTOM_RIGHT:{
								newBounds.width = bounds.width + offsetX;
								newBounds.height = bounds.height + offsetY;
								break;
							}
							case RESIZE_TOP:{
								newBounds.y = bounds.y + offsetY;
								// Only the origin is clamped to the screen top; the height still
								// uses the unclamped offset.
								if(newBounds.y < 0) newBounds.y = 0;
								newBounds.height = bounds.height - offsetY;
								break;
							}
							case RESIZE_LEFT:{
								newBounds.x = bounds.x + offsetX;
								newBounds.width = bounds.width - offsetX;
								break;
							}
							case RESIZE_RIGHT:{
								newBounds.width = bounds.width + offsetX;
								break;
							}
							case RESIZE_BOTTOM:{
								newBounds.height = bounds.height + offsetY;
								break;
							}
						}
						tracker.setRectangles(new Rectangle[] {newBounds});
					}
				}
			});
			if(tracker!= null && !tracker.isDisposed()){
				tracker.setStippled(true);
			}
		
			Shell shell = getShell();
			if(shell != null && !shell.isDisposed()){
				Rectangle bounds = shell.getBounds();
				if(tracker != null && !tracker.isDisposed()){
					tracker.setRectangles(new Rectangle[] {bounds});
					if(!tracker.open()){
						tracker.dispose();
						tracker = null;
						return;
					}
					Rectangle newBounds = tracker.getRectangles()[0];
					if(shell != null && !shell.isDisposed()){
						shell.setBounds(newBounds);
					}
				}
			}
		
			// Resize state and the cursor are reset together with the tracker's disposal, so the
			// next press starts fresh.
			if(tracker!= null && !tracker.isDisposed()){
				tracker.dispose();
				tracker = null;
				resizeAnchor = null;
				resizeMode = RESIZE_NONE;
				setCursor(null);
			}
		}
	}
}
