/*
 * Draws an image-strip button on a double-buffered Composite. The image named by imageKey holds
 * frames side by side, and the current state picks which frame is painted, with optional text on
 * top. setupFrames must run first: it sizes the layout hint from one frame and registers the
 * paint, mouse, key, focus and traverse listeners. Mouse, focus and keyboard handlers change state
 * and redraw. Each paint recomputes drawnBounds and, when a right area is set, splits off its
 * part, and mouseUp then hit-tests those rectangles to decide what event reaches clickListener.
 * State 3 blocks mouse changes and greys the text.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** 新按钮样式*/
public class KSBtn2016 extends Composite implements ResourceInterface,MouseListener,MouseTrackListener,MouseMoveListener{

	/**点击事件类型*/
	private int clickEventType = SWT.MouseUp;
	
	/**按钮状态*/
	public int BTN_STATE_ASH = 3;//置灰
	/**
	 * Also used as the frame index in drawButton, so with the default four frames it must stay
	 * within 0 to 3.
	 */
	private int state = 0;//0:初始、1:mouseover 2:mousePress 
	
	/**按钮文字*/
	private String text;
	private Listener clickListener;
	
	/**
	 * Only the width set by the caller is kept; each paint overwrites x and height to place the
	 * area at the right edge of the drawn frame.
	 */
	private Rectangle rightAreaBounds;
	/**
	 * Set by every paint and null before the first one, in which case keyboard clicks carry no
	 * coordinates and mouseUp matches nothing.
	 */
	private Rectangle drawnBounds;	
	
	private String imageKey;
	private int frameCount;
	
	public KSBtn2016(Composite parent, int style) {
		super(parent,style|SWT.DOUBLE_BUFFERED);
	}

	public void setup(String imageKey, Listener listener) {
		setupFrames(imageKey,4,listener);
	}
	/**设置图片*/
	public void setupFrames(String imageKey,int frames, Listener listener) {
		this.clickListener = listener;
		this.frameCount = frames;
		this.imageKey = imageKey;

		Image image = swtResources.getImage(imageKey);
		// Example: a 400-pixel-wide strip with 4 frames gives 100-pixel frames and a layout hint
		// of 102 by height plus 2; frames must be nonzero.
		int actualFrameWidth = image.getBounds().width / frames; 
		int actualFrameHeight = image.getBounds().height;
		
		GridData gData = new GridData();
		gData.widthHint = actualFrameWidth+2;
		gData.heightHint = actualFrameHeight+2;
		this.setLayoutData(gData);

		// Each call adds another full set of listeners, so repeated calls deliver every event more
		// than once.
		addListeners();		
	}
	private void addListeners(){
		
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
				Rectangle rightTempBounds = null;
				if(rightAreaBounds!=null){
					rightTempBounds =  new Rectangle(0,0,rightAreaBounds.width,rightAreaBounds.height);
				}else{
					rightTempBounds =  new Rectangle(0,0,0,0);
				}
				// The pressed frame of the auto button image is drawn through frameUtil with a
				// white foreground, and the previous foreground is then restored.
				if(R.auto_btn.equals(imageKey)&&state==2){
					Color disable = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_white)); 
					drawnBounds = frameUtil.drawImageStripFrame(gc, text, imageKey, frameCount, state, rightTempBounds);
					gc.setForeground(disable);
				}else{
					drawnBounds = drawButton(gc, text, imageKey, frameCount, state, rightTempBounds);
				}
				// Example: a 120-wide frame with a 30-wide right area leaves drawnBounds 90 wide
				// and moves the right area to x=90 at the full frame height.
				if(rightAreaBounds!=null){
					int width = drawnBounds.width - rightAreaBounds.width;
					drawnBounds.width = width;
					rightAreaBounds.x = width;
					rightAreaBounds.height = drawnBounds.height;
				}
			}			
		});
		this.addMouseListener(this);
		this.addMouseTrackListener(this);
		this.addMouseMoveListener(this);
		this.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The synthetic event carries the drawn origin, which lies inside drawnBounds, so
				// mouseUp takes the main-area branch and fires the listener just as a mouse click
				// would.
				if(e.keyCode == SWT.SPACE || e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
					Event event = new Event();
					if(drawnBounds!=null){
						event.x = drawnBounds.x;
						event.y = drawnBounds.y;
					}
					notifyListeners(clickEventType, event);
				}
			}
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.SPACE || e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
					// Raises the pressed look through mouseDown before the key release completes
					// the click.
					notifyListeners(SWT.MouseDown, null);
				}
			}
		});
		this.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent arg0) {
				// Only the hover look is cleared, so a pressed or disabled state survives losing
				// focus.
				if(state==1){
					state=0;
					redraw();
				}
			}
			public void focusGained(FocusEvent arg0) {
				if(state!=1&&state!=BTN_STATE_ASH){
					state=1;
					redraw();
				}
			}
		});
		this.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Forces traversal keys such as Tab to move focus on instead of being consumed by
				// the button.
				e.doit = true;
			}
		});
	}	
    
	@Override
	public void mouseEnter(MouseEvent e) {
		if(state!=BTN_STATE_ASH){
			state=1;
			redraw();
		}
	}
	@Override
	public void mouseExit(MouseEvent e) {
		if(state!=BTN_STATE_ASH){
			state=0;
			redraw();
		}
	}
	@Override
	public void mouseHover(MouseEvent e) {
	}
	@Override
	public void mouseMove(MouseEvent e) {
	}
	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}
	@Override
	public void mouseDown(MouseEvent e) {
		if(state!=BTN_STATE_ASH){
			// Focus is taken so that later Space and Enter presses reach the key listener.
			forceFocus();
			state=2;
			redraw();
		}
	}
	@Override
	public void mouseUp(MouseEvent e) {
		if(state!=BTN_STATE_ASH){
			Point p = new Point(e.x, e.y);
			Event event = new Event();
			event.widget = e.widget;
			event.button = e.button;
			event.count = e.count;
			event.data = e.data;
			event.display = e.display;
			// The right area is tested first and reports clickEventType with its bounds; a
			// main-area hit reports SWT.None, so the listener tells the two apart by type. A
			// release outside both areas leaves the state unchanged.
			if(rightAreaBounds!=null&&rightAreaBounds.contains(p)){
				if (clickListener != null) {
					event.type = clickEventType;
					event.setBounds(rightAreaBounds);
					clickListener.handleEvent(event);
				}
				state=0;
				// The listener may have disposed the button, so redraw only while it still exists.
				if(!isDisposed()){
					redraw();
				}
			}else{
				if(drawnBounds!=null&&drawnBounds.contains(p)) {
					if (clickListener != null) {
						event.type = SWT.None;
						clickListener.handleEvent(event);
					}
					state=0;
					if(!isDisposed()){
						redraw();
					}
				}
			}
			event = null;
		}
	}	
	
	/**设置文本*/
	public void setText(String text){
		this.text = text;
		redraw();
	}
	/**设置按钮右边功能区*/
	public void setRightAreaBounds(Rectangle rightAreaBounds){
		// No redraw here; the new width takes effect on the next paint.
		this.rightAreaBounds = rightAreaBounds;
	}
	/**
	 * Any value is accepted: 3 disables mouse handling and greys the text, and the value also
	 * selects the frame drawn.
	 */
	public void setState(int state){
		PrintInfoUtil.print(" state: "+state);
		this.state = state;
		redraw();
	}
	public String getText(){
		return this.text;
	}
	
	private Rectangle drawButton(GC gc,String text,String imageKey,int frameCount,int frame,Rectangle rightBounds){
		
		Image image = swtResources.getImage(imageKey);
		int actualFrameWidth = image.getBounds().width / frameCount;
		int actualFrameHeight = image.getBounds().height;
		// The paint listener passes a rectangle at the origin, so the frame is drawn at the
		// top-left and only the width affects text placement.
		int drawX = rightBounds.x;
		Rectangle bounds = new Rectangle(drawX, rightBounds.y, actualFrameWidth, actualFrameHeight);
		if (frame == 2) {
			bounds.x += 1;
			bounds.y += 1;			
		}		
		// Source x is frame times frame width: with 100-pixel frames, state 2 copies pixels 200 to
		// 299.
		gc.drawImage(image,actualFrameWidth*frame,0, actualFrameWidth, actualFrameHeight,bounds.x ,bounds.y,actualFrameWidth, actualFrameHeight);
		
		if(text!=null && !"".equals(text)){
			gc.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));//调用gc.drawString(String, int, int)方法前设置，否则默认使用为设置的字体
			Point size = gc.textExtent(text);
			
			int start_x;
			// Example: frame 120, right area 30 and text 40 wide give ceil(25.0)=25; without a
			// right area the text would start at (120-40)/2=40.
			if(rightBounds.width>0){
				start_x = (int) Math.ceil((actualFrameWidth-rightBounds.width-size.x)/2.0);//文字居左
			}else{
				start_x = (actualFrameWidth - size.x)/2;//文字居中
			}
			int textHeight = (actualFrameHeight - size.y)/2;
			if(frame == BTN_STATE_ASH){//按钮禁用状态
				Color foreGround = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_gray8)); 
				{
					gc.drawString(text, start_x, textHeight, true);
				}
				gc.setForeground(foreGround);
			}else{
				// The one-pixel shift matches the frame offset applied above for the pressed look.
				if(frame == 2){//按钮按下状态
					start_x += 1;//Button按下
					textHeight += 1;//Button按下
				}
				{
					gc.drawString(text, start_x, textHeight, true);
				}
			}
		}
		return bounds;
	}
	
	public String getImageKey() {
		return imageKey;
	}
	/**
	 * Layout hint and redraw are left as they are; the next paint uses the new image with the old
	 * frame count.
	 */
	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}
}
