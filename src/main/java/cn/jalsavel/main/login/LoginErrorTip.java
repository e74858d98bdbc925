/*
 * Shows a borderless yellow error tip just above an area of another control, with an error icon,
 * one line of text, and white lines along its top and bottom edges. The close timer is armed in
 * the constructor, so the tip closes three seconds after it is created, not after show. The paint
 * listener draws whatever text show last stored.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class LoginErrorTip extends Shell implements ResourceUiInterface{

	private String text;
	
	public LoginErrorTip(Shell parent) {
		super(parent,SWT.NO_TRIM|SWT.NO_FOCUS|SWT.DOUBLE_BUFFERED);
		init();
	}
	
	private void init(){
		setBackground(swtResources.getColor(R.color_yellowff));
		GridData gd=new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint=32;
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc=e.gc;
				int textX=8;
				Rectangle rect=getClientArea();
				gc.setFont(swtResources.getFont("\u5fae\u8f6f\u96c5\u9ed1", FontResources.f9, 0));
				Point tp=gc.textExtent(text, SWT.DRAW_TRANSPARENT);
				Image icon=swtResources.getImage(R.long_error);
				Rectangle irect=icon.getBounds();
				// The icon sits 8 pixels in and is centred vertically. The text starts 7 pixels
				// after it, so a 16-pixel icon puts the text at x 31.
				gc.drawImage(icon,textX,(rect.height-irect.height)/2);
				textX+=irect.width+7;
				int textY=(rect.height-tp.y)/2;
				gc.drawString(text,textX,textY, true);
				gc.setForeground(swtResources.getColor(R.color_white));
				gc.drawLine(0, 0, rect.width,0);
				gc.drawLine(0, rect.height-1, rect.width-1,rect.height-1);
			}
		});
		// close the tip automatically after three seconds
		getDisplay().timerExec(3000,new Runnable() {
			public void run() {
				if(!isDisposed()){
					close();
				}
			}
		});
	}

	public void show(Composite client,final String text,Rectangle bounds,boolean enabled){
		show(client,text,bounds,enabled,true);
	}
	
	public void show(Composite client,final String text,Rectangle bounds,boolean enabled,boolean isRedraw){
		// Null bounds disposes the tip.
		if(bounds==null){
			dispose();
			client.setFocus();
			return;
		}
		this.text=text;
		if(!enabled){
			setVisible(false);
			client.setFocus();
			return;
		}
		// A tip that is already visible is not moved or redrawn, even though its text is updated.
		if(getVisible()) return;
		Point p=client.toDisplay(bounds.x, bounds.y);
		// The area's origin is converted to display coordinates, then the tip is placed 30 pixels
		// above it at height 32. A client at (100,100) with bounds at (10,50) puts the tip at
		// (110,120).
		setBounds(p.x,p.y-30,bounds.width,32);
		setVisible(true);
		redraw();
		// Despite the name, isRedraw only decides whether focus returns to client.
		if(isRedraw){
			client.setFocus();
		}
	}
	
	@Override
	protected void checkSubclass() {
	}

	@Override
	public void refreshSkin() {
		
	}


	@Override
	public void initData() {
		
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
}
