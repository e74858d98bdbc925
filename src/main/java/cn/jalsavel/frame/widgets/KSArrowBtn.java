package cn.jalsavel.frame.widgets;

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

/**
 * 可以由一幅图片的多帧组成的按钮
 * Each frame of the image strip is drawn for one button state
 * (0 normal, 1 hover/focused, 2 pressed, 3 and the locked state greyed).
 */
public class KSArrowBtn extends Composite implements ResourceInterface,MouseListener,MouseTrackListener,MouseMoveListener {
	
	/** The event type sent to the listener when the mouse is released
	 * inside the hit area. */
	private int mouseUpEventType = SWT.MouseUp;
	/** The current state of the button */
	private int state = 0;
	/** The locked state for this button's image */
	private int lockedState = 4;
	/** The listener to use for firing events */
	private Listener listener;
	private String label; // The label for the Button
	private String hoverColor; // 设置悬停时的前景色
	private String textColor; // 默认文本字体色

	/** If non null, this rectangle defines the hit area (in local coordinates) 
	 * for the MouseUp event. */
	private Rectangle hitArea;
	
	/** The area which the button has been drawn */
	private Rectangle drawnArea;
	
	/** The image key for this button currently being drawn */
	private String imageKey;
	
	/** 帧数 Frames in the image */
	private int frameCount;

	/**
	 * Every state change repaints image and label, so double buffering avoids flicker.
	 */
	public KSArrowBtn (Composite parent, int style) {
		super(parent, style| SWT.DOUBLE_BUFFERED);
	}
	
	/**  Initialises the image as a strip of four frames.
	 * 
	 * @param imageKey
	 */
	public void initImage(String imageKey, Listener listener) {
		initImageWithFrames(imageKey, 4, listener);
	}
	
	/**
	 * Initialises the image for this button.
	 * @param imageKey the imageKey index for the image in the ImageRegistry holding
	 * this image strip.
	 * @param frameCount the number of image frames.
	 * @param listener The listener for this button
	 */
	public void initImageWithFrames(String imageKey, int frameCount, Listener listener) {
		this.listener = listener;
		this.frameCount = frameCount;
		this.imageKey = imageKey;
		Image image = swtResources.getImage(imageKey);
		// Frame width is the strip width over the frame count: a 400 px strip with 4 frames gives
		// a 100 px wide button. Listeners are added on every call, so call this once per button.
		int w = image.getBounds().width/frameCount;
		int h = image.getBounds().height;
		GridData gd = new GridData(SWT.FILL, GridData.CENTER, false, true);
		gd.widthHint=w;
		gd.heightHint=h;
		setLayoutData(gd);
		addListeners();
	}
	/**
	 * Adds the listeners for this widget
	 */
	private void addListeners(){
		addPaintListener(new PaintListener(){
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
				Rectangle area;
				// The hit area's width is passed on so drawButton centres the label in the space
				// left of it.
				if (hitArea != null)
					area = new Rectangle(0, 0, hitArea.width, hitArea.height);
				else
					area = new Rectangle(0, 0, 0, 0);

				// These branches set a temporary foreground around the frameUtil call and restore
				// it afterwards.
				if(R.auto_btn.equals(imageKey) && state==2){
					Color fg = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_white));
					drawnArea = frameUtil.drawImageStripFrame(gc, label, imageKey, frameCount, state, area);
	                gc.setForeground(fg);
				}else if(hoverColor!=null && !"".equals(hoverColor)){
					Color fg = gc.getForeground();
					gc.setForeground(swtResources.getColor(hoverColor));
					drawnArea = frameUtil.drawImageStripFrame(gc, label, imageKey, frameCount, state, area);
	                gc.setForeground(fg);
			    }else{
			    	drawnArea = drawButton(
	                    gc, label, imageKey, frameCount, state, area);
			    }
                // Align the hit area to the right edge of the drawn image.
                if (hitArea != null){
                    // Example: frame width 100, hit area 20 wide gives hitArea.x = 80 and
                    // drawnArea width 80. The rectangle given to setHitArea is modified in place
                    // on every paint.
                    int x = drawnArea.width - hitArea.width;
                	drawnArea.width = x;
                	hitArea.x = x;
                	hitArea.height = drawnArea.height;
                }
                    
			}
			
		});
		addMouseListener (this);
		addMouseTrackListener (this);
        addMouseMoveListener(this);
        // Space and Enter replay as MouseDown and MouseUp. The synthesized event has x = y = 0, so
        // mouseUp tests the origin, which falls in drawnArea rather than in the right-aligned hit
        // area.
        addKeyListener(new KeyListener(){
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == ' ' || e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					notifyListeners(SWT.MouseUp, null);
				}
				
			};
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == ' ' || e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					notifyListeners( SWT.MouseDown, null);
				}
				
			};
        });
        addFocusListener(new FocusListener(){
        	@Override
        	public void focusLost(FocusEvent e) {
				if ( state == 1) {
					state = 0;
					redraw();
				}
			}
			@Override
			public void focusGained(FocusEvent e) {
				// Focus does not override the greyed or locked states.
				if ( state != 1 &&
						state != 3 &&
						state != lockedState) {
					state = 1;
					redraw();
				}
			}
			
		});
        addTraverseListener(new TraverseListener(){
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Lets Tab move focus out of this composite.
				e.doit = true;
			}
        });
	}
	
	public void mouseEnter (MouseEvent e) {
		if (state != 3 && state != lockedState) {
			state = 1;
			// For this key a non-null hoverColor routes the paint through the frameUtil branch
			// with a swapped colour.
			if(R.message_dirclose.equals(imageKey)){
				hoverColor = R.color_white;	
			}
			redraw ();
		}
	}

	public void mouseExit (MouseEvent e) {
		if (state != 3 && state != lockedState) {
			state = 0;
			if(R.message_dirclose.equals(imageKey)){
				hoverColor = R.color_gray0;
			}
			redraw ();
		}
	}

	public void mouseHover (MouseEvent e) {
	}
	
    @Override
    public void mouseMove(MouseEvent e) {
    }
    
	public void mouseDoubleClick (MouseEvent e) {
	}

	public void mouseDown (MouseEvent e) {
		if (state != 3 && state != lockedState) {
			// Focus is taken before entering state 2, because focusGained sets state 1 and would
			// overwrite the pressed state.
			forceFocus();
			state = 2;
			redraw ();
		}
	}

	public void mouseUp (MouseEvent e) {
		if (state != 3 && state != lockedState)  {
			 Point l = new Point(e.x, e.y);
			 Event newEvent = new Event();
			 newEvent.widget = e.widget;
			 newEvent.button = e.button;
			 newEvent.count = e.count;
			 newEvent.data = e.data;
			 newEvent.display = e.display;
				// A release outside both areas sends nothing and leaves the state at 2 until the
				// mouse exits.
				if (hitArea!=null && hitArea.contains(l)) {
					if (listener != null ) {
						newEvent.type = mouseUpEventType; 
						newEvent.setBounds(hitArea);
						listener.handleEvent(newEvent);
					}
					state = 0;
					// The listener may have disposed the button.
					if(!isDisposed())
						redraw ();
				} else if (drawnArea!=null && drawnArea.contains(l)) {
					if (listener != null ) {
						newEvent.type = SWT.None;
						listener.handleEvent(newEvent);
					}
					state = 0;
					if(!isDisposed())
						redraw ();
				}
				
			newEvent = null;
		}	
	}

	/**
	 * Draws the specified image to the control based on the GC of the control.
     * @param label The optional label for the button. If null no text is drawn.
	 * @param frameKey the image key or name for the image registered.
	 * @param frames the number of frames in the image.
	 * @param ratio an integer value between 0 and frames-1, indicating the image within the composite frame to draw.
     * @return the area drawn in the frame.
	 */
	public Rectangle drawButton (GC gc,String label, String frameKey, int frames, int ratio, Rectangle area) {
		Image image =swtResources.getImage(frameKey);
		int width = image.getBounds().width/frames;
		int height = image.getBounds().height;
		int start = area.x;
		Rectangle drawnArea = new Rectangle(start, area.y, width, height);
        
        // The source x selects the frame: width 100 and ratio 2 copy pixels 200..300.
        gc.drawImage (image, width * ratio, 0, width, height, start, area.y, width, height);
        if (label != null && !"".equals(label)) {
            gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
            Point size = gc.textExtent(label);//计算文本框尺寸
            int x,y;
            if(area.width > 0){
            	// Example: width 100, area 20, text 40 gives x = 20, centring the text within the
            	// left 80 px.
            	x = (int)Math.ceil(((width - area.width-size.x)/2d));
            }else{
            	x = (width - size.x) / 2;
            }
			y = (height - size.y) / 2;
            // In greyed states the text uses textColor or gray8, except on message_sendBtn, which
            // keeps the current foreground.
            if(ratio == 3 || ratio == lockedState){
                Color myColor = gc.getForeground();
            	if(!SKINR.message_sendBtn.equals(frameKey)){
	            	if(textColor!=null && !"".equals(textColor)){
	            		gc.setForeground(swtResources.getColor(textColor));
	                }else{
	                	gc.setForeground(swtResources.getColor(R.color_gray8));
	                } 
            	}
                gc.drawString(label, x, y, true);
                gc.setForeground(myColor);
    		}else{
    			gc.drawString(label, x, y, true);
    		}
		}
		return drawnArea;
    }
	/**
	 * Sets the optional button label.
	 * @param label the label to draw.
	 */
	public void setLabel(String label){
        this.label = label;
        redraw();
	}
	
	public void setText(String label){
		setLabel(label);
	}
	
	/**
	 * Sets the hitArea of this button
	 * @param hitArea the area this button is set to be in.
	 */
	public void setHitArea(Rectangle hitArea){
		this.hitArea = hitArea;
	}
	
	/**
	 * Sets the state of this button.
	 * @param state the frame index of the state to draw.
	 */
	public void setState(int state){
		// Bypasses the state checks. Setting 3 or lockedState makes mouse and focus events ignored
		// until another state is set.
		this.state = state;
		redraw();
	}
	
	/**
	 * Gets the current label drawn on the button. Label may be null.
	 * @return The label.
	 */
	public String getLabel(){
		return label;
	}

	/**
	 * Sets the imageKey for this button.
	 * @param imageKey
	 */
	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}
	/**设置悬停时候的前景色**/
	public void setHoverColor(String hoverColor){
		this.hoverColor = hoverColor;
	}
	public int getState(){
		return state;
	}
	public String getTextColor() {
		return textColor;
	}
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
}
