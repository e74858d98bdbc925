/*
 * Shows a borderless shell holding a short text tip, cut by a Region so that a small upward notch
 * sits near its top-left. showTip measures the text, sizes the shell with a 10-pixel margin, and
 * places it relative to a rectangle in the source control. It then shapes the shell with
 * updateRegion and shows it, and the paint listener draws the centred text plus a grey outline
 * that traces the same notch. A 3-second display timer closes the shell if it still exists.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class LoginToolTip extends Shell implements ResourceUiInterface{

	private String tipText;
	
	/**
	 * The paint listener and the close timer are installed here, so the 3-second countdown starts
	 * at construction rather than in showTip.
	 */
	public LoginToolTip(Shell parent){
		super(parent, 537411596);
		initTip();
	}

	/**
	 * The empty override lets this class subclass Shell, which SWT's default check would reject.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	private void initTip(){
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				int arrowX = 0;
				int arrowY = 0;
				// These notch sizes must match those in updateRegion, or the outline will not line
				// up with the cut shape.
				int arrowWidth = 29;
				int arrowHeight = 6;
				
				GC gc = e.gc;
				Rectangle bounds = getClientArea();
				gc.setFont(swtResources.getFont("\u5fae\u8f6f\u96c5\u9ed1", FontResources.f9, SWT.NONE));
				Point point = gc.textExtent(tipText);
				int textX = (bounds.width - point.x) / 2;
				// The text sits 3 pixels below centre, leaving room for the 6-pixel notch strip at
				// the top.
				int textY = (bounds.height - point.y) / 2 + 3;
				gc.drawString(tipText, textX, textY, true);
				
				gc.setForeground(swtResources.getColor(R.color_grayc0));
				
				// With width 29 and height 6, the outline is drawn as: a base line from 0 to 29 at
				// y=6, a rise to the apex at (35,0), a fall to (40,6), and a line from 41 to the
				// right edge.
				gc.drawLine(arrowX, arrowY + 0 + arrowHeight, (arrowX + arrowWidth), arrowY + 0 + arrowHeight);
				
				gc.drawLine(arrowX + arrowWidth, arrowY + 0 + arrowHeight, (arrowX + arrowWidth + arrowHeight), arrowY + 0);
				gc.drawLine((arrowX + arrowWidth + arrowHeight - 1), arrowY + 0, (arrowX + arrowWidth + 2 * arrowHeight - 1), arrowY + 0 + arrowHeight);
				gc.drawLine((arrowX + arrowWidth + 2 * arrowHeight), arrowY + 0 + arrowHeight, (bounds.width), arrowY + 0 + arrowHeight);
				
				gc.drawLine(0, 0, 0, bounds.height);
				gc.drawLine(0, bounds.height - 1, bounds.width, bounds.height - 1);
				gc.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height - 1);
			}
		});
		
		getDisplay().timerExec(3000, new Runnable() {  
            public void run() {  
                if (!isDisposed()) { 
                    close();
                }
            }  
        });
	}
	
	
	public void showTip(Composite source,String tipText, Rectangle rect,boolean bValid,boolean isDrop){
		// A null rectangle disposes the tip and an invalid one hides it; a tip that is already
		// visible keeps its position, and only its stored text changes.
		if(rect == null){
			dispose();
			return;
		}
		
		this.tipText = tipText;
		if (!bValid) {
			this.setVisible(false);
			return;
		}
		
		if(getVisible())return;
		int toolInterval = 10;
	
		GC gc = new GC(getDisplay());
		Point point = gc.textExtent(tipText);
		gc.dispose();
		int width = point.x + 2 * toolInterval;
		int height = point.y + 2 * toolInterval;
		this.setSize(point.x + 2 * toolInterval, point.y + 2 * toolInterval);
		
		// This offset is applied twice, once in toDisplay and again to sPoint.y. Example: rect
		// height 20 gives y=8, so the tip's top lands 16 pixels below rect.y in display
		// coordinates.
		int y = rect.height / 2 -2;
		if(isDrop) y -=2;
		Point sPoint = source.toDisplay(rect.x, rect.y + y);
		this.setBounds(sPoint.x - toolInterval, sPoint.y + y, width, height);
		updateRegion();
		setVisible(true);
		
		redraw();
	}
	
	
	
	/**
	 * The region starts as the whole shell. It then loses the strip above y=6 left of the notch,
	 * two stepped triangles on each side of the apex, and the strip right of x=41, leaving a
	 * stepped peak above the body.
	 */
	public void updateRegion() {
		Region region = new Region(getDisplay());

		int arrowX = 0;
		int arrowY = 0;
		int arrowWidth = 29;
		int arrowHeight = 6;
		Rectangle bounds = getBounds();
		int factor = 1;

		region.add(arrowX, arrowY, bounds.width, bounds.height);

		region.subtract(arrowX, arrowY + 0, arrowWidth, arrowHeight);

		region.subtract(arrowX + arrowWidth, arrowY + 0, 1, arrowHeight);
		region.subtract(arrowX + arrowWidth, arrowY + 0, 2, arrowHeight - 1 * factor);
		region.subtract(arrowX + arrowWidth, arrowY + 0, 3, arrowHeight - 2 * factor);
		region.subtract(arrowX + arrowWidth, arrowY + 0, 4, arrowHeight - 3 * factor);
		region.subtract(arrowX + arrowWidth, arrowY + 0, 5, arrowHeight - 4 * factor);
		region.subtract(arrowX + arrowWidth, arrowY + 0, 6, arrowHeight - 5 * factor);

		region.subtract(arrowX + arrowWidth + arrowHeight, arrowY + 0, 6, 1 * factor);
		region.subtract(arrowX + arrowWidth + 1 + arrowHeight, arrowY + 1 * factor, 5, 1 * factor);
		region.subtract(arrowX + arrowWidth + 2 + arrowHeight, arrowY + 2 * factor, 4, 1 * factor);
		region.subtract(arrowX + arrowWidth + 3 + arrowHeight, arrowY + 3 * factor, 3, 1 * factor);
		region.subtract(arrowX + arrowWidth + 4 + arrowHeight, arrowY + 4 * factor, 2, 1 * factor);
		region.subtract(arrowX + arrowWidth + 5 + arrowHeight, arrowY + 5 * factor, 1, 1 * factor);

		region.subtract(arrowX + arrowWidth + 2 * arrowHeight, arrowY + 0, bounds.width - 2 * arrowHeight-arrowWidth , arrowHeight);

		setRegion(region);
		region.dispose();
		region = null;
	}

	@Override
	public void refreshSkin() {
		
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	public void initData() {
		
	}

	
	
}
