/*
 * Text subclass that paints its own rounded border, gray normally and blue while hoverState is 1.
 * The mouse-track methods set hoverState, but the constructor registers only the paint listener,
 * so they run only if the instance is also added as a mouse-track listener. The new color shows on
 * the next repaint.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.frame.ResourceUiInterface;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class KSText2015 extends Text implements PaintListener,MouseTrackListener,ResourceUiInterface{
	
	  /**
	   * 0 while the pointer is outside, 1 while it is inside; paintControl reads it to pick the
	   * border color.
	   */
	  private int hoverState = 0;
	
	public KSText2015(Composite parent, int style) {
		super(parent, style);
		registerPaintListener();
	}

	/**
	 * Left empty so SWT does not throw ERROR_INVALID_SUBCLASS, which it raises when widgets such
	 * as Text are subclassed outside its own package.
	 */
	@Override
	protected void checkSubclass() {
	}

	private void registerPaintListener() {
		addPaintListener(this);
	}
	
	@Override
	public void paintControl(PaintEvent e) {
		Text t = (Text)e.widget;
		Rectangle r = t.getClientArea();
        GC gc = e.gc;  
        Color foreground = gc.getForeground();
        if (hoverState == 1) {  
            gc.setForeground(swtResources.getColor(R.color_blue84));  
        } else {  
            gc.setForeground(swtResources.getColor(R.color_graycf));  
        } 
    	// Subtracting 1 from width and height keeps the right and bottom edges inside the client
    	// area; 8 sets the width and height of the corner arcs.
    	gc.drawRoundRectangle(r.x, r.y, r.width-1, r.height-1, 8,8);
		// Restores the original foreground so other painting on the same GC keeps its color.
		gc.setForeground(foreground);
	}
	
	  /**
	   * Only the state changes here; the control is not redrawn, so the blue border appears on the
	   * next paint.
	   */
	  public void mouseEnter(MouseEvent e) {  
	        hoverState = 1;  
	    }  
	  
	    public void mouseExit(MouseEvent e) {  
	        hoverState = 0;  
	    }  
	  
	    public void mouseHover(MouseEvent e) {  
	    }

	@Override
	public void refreshSkin() {
	}

	@Override
	public void initData() {
	}

	/**
	 * Reports false because this widget has nothing to save.
	 */
	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
}
