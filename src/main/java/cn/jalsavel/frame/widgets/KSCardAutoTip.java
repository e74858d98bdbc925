/*
 * Shows a borderless tip shell above a given control area, with a colored message and, for success
 * and error types, a close icon at the right. show sets the text, truncated to the area width,
 * then positions and reveals the shell. The paint listener draws text and icon and records
 * closeArea, which the mouse listeners use to show a hand cursor and to close on release. A timer
 * started at construction closes the shell after three seconds and then calls the optional close
 * listener.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class KSCardAutoTip extends Shell implements ResourceUiInterface{

	/**
	 * Only TYPE_SUCCESS and TYPE_ERROR get colors and a close icon; the other types paint with
	 * default colors and no icon.
	 */
	private int type;//0:success type 4:error type
	private String text;
	/**
	 * Null until a paint that draws the icon, so until then cursor changes and clicks ignore it.
	 */
	private Rectangle closeArea;
	private Listener closeListener;
	public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_INFO = 1;
    public static final int TYPE_WARN = 2;
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_ERROR = 4;

	public KSCardAutoTip(Shell shell) {
		this(shell,null);
	}
	public KSCardAutoTip(Shell shell,Listener closeListener) {
		super(shell, SWT.DOUBLE_BUFFERED|SWT.NO_FOCUS|SWT.NO_TRIM);
		this.closeListener = closeListener;
		init();
	}
	
	private void init(){

		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.heightHint = 30;
		this.setLayoutData(gData);
		
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Image closeImage = null;
				Rectangle closeImageBounds = null;
				Rectangle rect = KSCardAutoTip.this.getClientArea();
				if(type==TYPE_SUCCESS){
					gc.setForeground(swtResources.getColor(R.dirColor_succfg));
					closeImage = swtResources.getImage(R.dirsir_cardGree);
				}else if(type==TYPE_ERROR){
					gc.setForeground(swtResources.getColor(R.dirColor_errorfg));
					closeImage = swtResources.getImage(R.dirsir_cardRead);
				}
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
				// Line breaks are stripped only for measuring; the string drawn still contains
				// them.
				Point textPopint = gc.textExtent(text.replaceAll("\n|\r", ""));//全部文字
				int start_x = 0;
				
				if(closeImage!=null){
					closeImageBounds = closeImage.getBounds();
					// Example: width 300, text 200 and icon 16 give (300-200-16-8)/2=38; the icon
					// goes at x=276 and closeArea spans 271 to 294 over the full height.
					start_x = (rect.width - textPopint.x - closeImageBounds.width - 8)/2;
				}else{
					start_x = (rect.width - textPopint.x)/2;
				}
				int start_y = (rect.height - textPopint.y)/2;
				gc.drawString(text, start_x, start_y, true);
				
				if(closeImageBounds!=null){
					int close_x = rect.width - closeImageBounds.width - 8;
					int close_y = (rect.height - closeImageBounds.height)/2;
					gc.drawImage(closeImage, close_x, close_y);
					closeArea = new Rectangle(close_x-5, 0, closeImageBounds.width+8, rect.height);
				}
			}
		});
		this.addMouseTrackListener(new MouseTrackListener() {
			
			public void mouseHover(MouseEvent e) {
			}
			
			public void mouseExit(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if(closeArea!=null&&closeArea.contains(p)){
					KSCardAutoTip.this.setCursor(swtResources.getCursor(KS.HAND));
				}else{
					KSCardAutoTip.this.setCursor(null);
				}
			}
			
			public void mouseEnter(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if(closeArea!=null&&closeArea.contains(p)){
					KSCardAutoTip.this.setCursor(swtResources.getCursor(KS.HAND));
				}else{
					KSCardAutoTip.this.setCursor(null);
				}
			}
		});
		this.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if(closeArea!=null&&closeArea.contains(p)){
					KSCardAutoTip.this.setCursor(swtResources.getCursor(KS.HAND));
				}else{
					KSCardAutoTip.this.setCursor(null);
				}
			}
		});
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if(closeArea!=null&&closeArea.contains(p)){
					if(!isDisposed()){
						close();
					}
				}else{
					KSCardAutoTip.this.setCursor(null);
				}
			}
		});
		
		// The delay counts from construction, not from show, and the close listener runs even if
		// the shell was already disposed.
		getDisplay().timerExec(3000, new Runnable() {
			@Override
			public void run() {
				if(!isDisposed()){
					close();
				}
				if(closeListener!=null){
					closeListener.handleEvent(new Event());
				}
			}
		});
	}
	/**设置形状*/
	public void applyRoundedRegion() {
		// Reads the current bounds, so call it after the shell is sized; it cuts a few pixels from
		// each corner.
		Region region = new Region(getDisplay());
		Rectangle R = getBounds();
		int W = R.width;
		int H = R.height;
		region.add(0, 0, W, H);
		region.subtract(0, 0, 2, 1);
		region.subtract(0, 1, 1, 1);
		region.subtract(W - 1, H - 2, 2, 2);//right bottom +
		region.subtract(W - 2, H - 1, 1, 1);
		region.subtract(0, H - 2, 1, 2);//left bottom
		region.subtract(1, H - 1, 1, 1);
		region.subtract(W - 2, 0, 2, 1);//top
		region.subtract(W - 1, 1, 1, 1);
		setRegion(region);
		region.dispose();
		region = null;
	}
	
	public void show(Control relationControl,String text,Rectangle bounds,int type,boolean visible){
		this.type = type;
		// A null area disposes the tip outright, so later calls on this instance fail.
		if(bounds==null){
			this.dispose();
			relationControl.setFocus();
			return;
		}
		GC gc = new GC(relationControl);
		// Leaves a 15-pixel margin out of the truncation width.
		this.text = frameUtil.truncateText(gc, text, bounds.width-15);
		gc.dispose();
		if(!visible){
			this.setVisible(false);
			relationControl.setFocus();
			return;
		}
		// An already visible tip keeps its position and colors; only type and text change, and no
		// redraw is requested.
		if(getVisible()){
			return;
		}
		Point p = relationControl.toDisplay(bounds.x, bounds.y);
		// Placed 30 pixels above the area's top-left corner in display coordinates, with the
		// area's own width and height.
		this.setBounds(p.x, p.y-30, bounds.width, bounds.height);
		if(type==TYPE_SUCCESS){
			this.setBackground(swtResources.getColor(R.dirColor_succbg));
		}else if(type==TYPE_ERROR){
			this.setBackground(swtResources.getColor(R.dirColor_errorbg));
		}
		this.setVisible(true);
		this.redraw();
		relationControl.setFocus();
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
