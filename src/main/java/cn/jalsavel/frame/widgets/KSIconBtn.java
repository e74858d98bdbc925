/*
 * Draws a custom image button made of a state-dependent frame from a button strip, an optional
 * centered text, and a small icon frame near the left edge. setButton or setButtonWithColumns must
 * be called first, because it stores the image keys, sizes the control to one frame and installs
 * the paint, mouse, focus and traverse listeners. Mouse and focus events move state between
 * NORMAL, HOVER and PRESSED, and each change triggers a redraw; none of them changes state while
 * it is DISABLED. A click reaches clickListener on mouse up only when the pointer is inside
 * hitArea, which the paint listener sets.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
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

public class KSIconBtn extends Composite implements ResourceInterface, MouseListener, MouseTrackListener, 
MouseMoveListener {

	private int columnCount;
	
	/**
	 * Serves both as the visual state and as the frame column in the button strip.
	 */
	private int state = KSHintDialog.STYLE_NORMAL;
	
	private Listener clickListener;
	
	private String imageKey;
	
	private String iconKey;
	
	/**
	 * Frame column in the icon strip, which the paint code splits into two halves.
	 */
	private int iconIndex = 0;
	
	private String text;
	
	/**
	 * Stays null until the first paint, so mouse-up events before then never fire the click
	 * listener.
	 */
	private Rectangle hitArea;
	
	public KSIconBtn(Composite parent, int style) {
		super(parent, style);
	}

	public void setButton(String imageKey,String iconKey,Listener clickListener){
		// Defaults to a strip of four frames.
		this.setButtonWithColumns(imageKey, iconKey, 4, clickListener);
	}
	
	public void setButtonWithColumns(String imageKey,String iconKey,int count,Listener clickListener){
		this.columnCount = count;
		this.imageKey = imageKey;
		this.iconKey = iconKey;
		this.clickListener = clickListener;
		Image image = this.swtResources.getImage(imageKey);
		// Sizes the control to one frame: a 400 by 30 strip with count 4 gives a 100 by 30
		// control.
		int width = image.getBounds().width / count;
		int height = image.getBounds().height;
		GridData gridData = new GridData(GridData.FILL,GridData.CENTER,false,true);
		gridData.widthHint = width;
		gridData.heightHint = height;
		this.setLayoutData(gridData);
		initListeners();
	}
	private void initListeners() {
		this.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
				Image iconImage = swtResources.getImage(iconKey);
				// The icon strip holds two frames; r2 reserves one frame's width so the text is
				// centered with that offset included.
				int iconW = iconImage.getBounds().width/2;
				Rectangle r2 = new Rectangle(0, 0, iconW, 0 );
				
				Image image = swtResources.getImage(imageKey);
				int width = image.getBounds().width / columnCount;
				int height = image.getBounds().height;
				
				int x = r2.x;
				hitArea = new Rectangle(x, r2.y, width, height);
				gc.drawImage(image, width * state, 0, width, height, x, r2.y, width, height);
				if (text != null && !"".equals(text)) {
					Point size1 = gc.textExtent(text);
					int x2 ,y2;
					if(r2.width > 0){
						// Centers the text over width plus iconW: width 100, iconW 20 and a
						// 40-pixel text give ceil(80 / 2.0) = 40.
						x2 = (int) Math.ceil((r2.width + width - size1.x) / 2.0);
					}else{
						x2 = (width - size1.x) / 2;
					}
					y2 = (height - size1.y) / 2;
					
					if(state == KSHintDialog.STYLE_DISABLED){
						Color color = gc.getForeground();
						gc.setForeground(swtResources.getColor(R.color_gray8));
						gc.drawString(text, x2, y2, true);
						gc.setForeground(color);
					}else{
						gc.drawString(text, x2, y2, true);
					}
				}
				
				int iconH = iconImage.getBounds().height;
				// The icon is drawn 5 pixels from the left and centered vertically within the hit
				// area.
				gc.drawImage(iconImage, iconW*iconIndex, 0, iconW , iconH, 5, (hitArea.height-iconH)/2 + hitArea.y , iconW, iconH);
			}
		});

		this.addMouseListener(this);
		this.addMouseTrackListener(this);
		this.addMouseMoveListener(this);
		addFocusListener(new FocusListener() {
			
			public void focusLost(FocusEvent e) {
				if(state == KSHintDialog.STYLE_HOVER){
					state = KSHintDialog.STYLE_NORMAL;
					redraw();
				}
			}
			
			public void focusGained(FocusEvent e) {
				// Keyboard focus shows the hover frame unless the button is disabled or already
				// hovered.
				if(state != KSHintDialog.STYLE_HOVER && state != KSHintDialog.STYLE_DISABLED){
					state = KSHintDialog.STYLE_HOVER;
					redraw();
				}
			}
		});
		addTraverseListener(new TraverseListener() {
			
			public void keyTraversed(TraverseEvent e) {
				// Accepting every traversal lets Tab move focus into and out of this composite.
				e.doit = true;
			}
		});
	}
	
	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
		if(state != KSHintDialog.STYLE_DISABLED){
			// State becomes PRESSED after forceFocus, so the pressed frame replaces any hover
			// state that focusGained sets during that call.
			this.forceFocus();
			state = KSHintDialog.STYLE_PRESSED;
			this.redraw();
		}
	}

	public void mouseUp(MouseEvent e) {
		if(state != KSHintDialog.STYLE_DISABLED){
			Point p = new Point(e.x, e.y);
			// A fresh Event carries the mouse fields to the listener with type SWT.None.
			Event event = new Event();
			event.widget = e.widget;
			event.button = e.button;
			event.count = e.count;
			event.data = e.data;
			event.display = e.display;
			if(this.hitArea != null && this.hitArea.contains(p)){
				if(this.clickListener != null){
					event.type = SWT.None;
					clickListener.handleEvent(event);
				}
				state = KSHintDialog.STYLE_NORMAL;
				// The click listener may dispose this button, so it is redrawn only if it is still
				// alive.
				if(!this.isDisposed()){
					this.redraw();
				}
				
			}
			p = null;
		}
	}

	public void mouseEnter(MouseEvent e) {
		if(state != KSHintDialog.STYLE_DISABLED){
			state = KSHintDialog.STYLE_HOVER;
			this.redraw();
		}
	}

	public void mouseExit(MouseEvent e) {
		if(state != KSHintDialog.STYLE_DISABLED){
			state = KSHintDialog.STYLE_NORMAL;
			this.redraw();
		}
	}

	public void mouseHover(MouseEvent e) {
	}

	public void mouseMove(MouseEvent e) {
	}

	public void setText(String text){
		this.text = text;
		this.redraw();
	}
	
	/**
	 * Any value is accepted; setting DISABLED freezes the state against mouse and focus changes
	 * until it is set again.
	 */
	public void setState(int state){
		PrintInfoUtil.print(" state: "+state);
		this.state = state;
		this.redraw();
	}
	
	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
		this.redraw();
	}
	
	public int getIconIndex() {
		return iconIndex;
	}
}
