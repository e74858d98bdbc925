/*
 * Shows the entries of an item list after its first four in a borderless popup, as 64-pixel
 * icon-and-label tiles placed to the right of an anchor rectangle. showAt sizes and places the
 * shell, builds one double-buffered item area, cuts a left-pointing arrow into the window shape
 * and opens it. Painting walks the items, records each drawn tile's bounds on its item and adds a
 * count badge to the leave entry or an empty badge to the manual entry. Each mouse handler runs
 * the shared controller's reset step, then passes the point to the controller, which uses the
 * recorded bounds. A handled release redraws and closes the popup.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.resource.DirSkinRName;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.util.List;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class DirsirleftTol extends Shell implements MouseTrackListener, MouseListener, MouseMoveListener, ResourceUiInterface {
	private DirSkinRName skinRes = DirSkinRName.getInstance();
	/**
	 * Shared controller that all three mouse handlers call with the pointer position and the
	 * target state.
	 */
	private DirsirShortcutCtrl shortcutCtrl;
	private DirsirShell parentShell;

	/**
	 * Number shown on the leave entry's badge; no badge is drawn while it is zero or below, and
	 * values above 99 show as "99+".
	 */
	private int leaveCount;

	/**
	 * When true, the manual entry gets a badge image with no text.
	 */
	private boolean manualOn;

	/**
	 * Full list passed to showAt, including the first four entries that paintItems skips; null
	 * until showAt runs.
	 */
	private List<KSGcFrom> items;

	/**
	 * List size minus the four skipped entries; it sets the shell height and whether the popup and
	 * its arrow move down one row.
	 */
	private int visibleRows;
	
	/**
	 * Tile height used for the shell height and the arrow position; drawItem uses its own matching
	 * 64.
	 */
	private int rowHeight = 64;
	private Composite itemArea;
	
	public DirsirleftTol(DirsirShell parentShell, int leaveCount) {
		// SWT.NO_TRIM gives a shell without title bar or border, so the custom region alone
		// defines its outline.
		super(parentShell, SWT.NO_TRIM);
		this.parentShell = parentShell;
		this.leaveCount = leaveCount;
		this.shortcutCtrl = DirsirShortcutCtrl.getInstance();
	}

	/**
	 * SWT rejects subclasses of Shell by default; an empty override lifts that check.
	 */
	@Override
	protected void checkSubclass() {}
	
	public void showAt(Composite parent,Rectangle parentBounds,List<KSGcFrom> items) {   
		// A null list closes the popup instead of showing it, which also resets the parent's left
		// panel state.
		if(items==null){
			close();
			return;
		}
		this.items = items;
		// For example seven items give three rows, a 72 by 192 shell, and the raised placement
		// below.
		this.visibleRows = items.size()-4;
		// Eight pixels for the arrow strip on the left plus one 64-pixel tile column.
		int width = 8 + 64;
		int height = (visibleRows) * rowHeight;
		setSize(width, height);
		Point location = null;
		if(visibleRows>1){
			// With more than one row the popup starts one anchor height higher, matching the arrow
			// moved down one row in applyShapeRegion.
			location = parent.toDisplay(parentBounds.x,parentBounds.y - parentBounds.height);
		}else{
			location = parent.toDisplay(parentBounds.x, parentBounds.y);   
		}
		
		// The left edge, where the arrow tip sits, is placed at the anchor's right edge.
		setLocation(location.x + parentBounds.width, location.y ); 
		// The region is built from getBounds, so it must follow setSize; open comes last so the
		// shell first appears already shaped.
		createContent();                                                              
		applyShapeRegion();                                                           
		open();                                                                       
	}                                                                                 
	                                                                                  
	private void createContent() {                                                    
		GridLayout layout = new GridLayout(1, false);                                 
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// The 8-pixel left margin keeps the tiles out of the strip that applyShapeRegion cuts into
		// an arrow.
		layout.marginLeft = 8;
		setLayout(layout);   
		setBackground(swtResources.getColor(skinRes.mainColor_left)); 
		
		// Double buffering keeps repaints smooth, since mouse moves can trigger a redraw.
		itemArea = new Composite(this, SWT.NO_REDRAW_RESIZE | SWT.DOUBLE_BUFFERED);
		GridData gdItemArea = new GridData(GridData.FILL_VERTICAL);
		gdItemArea.widthHint = 64;
		gdItemArea.verticalSpan = 2;
		itemArea.setLayoutData(gdItemArea);
		itemArea.setBackground(swtResources.getColor(skinRes.mainColor_left));
		itemArea.addPaintListener(new PaintListener() {  
			public void paintControl(PaintEvent e) {  
				paintItems(e);  
			}  
		});
		// Listeners sit on the item area, so event coordinates share the origin of the bounds
		// recorded in paintItems.
		itemArea.addMouseListener(this);
		itemArea.addMouseTrackListener(this);
		itemArea.addMouseMoveListener(this);
	}  
	
	private void paintItems(PaintEvent e) {  
		GC gc = e.gc;
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		Composite composite = (Composite) e.widget;  
		Rectangle area = composite.getClientArea();
		int xOffset = 0;  
		int yOffset = 0;  
		Rectangle renderArea = new Rectangle(xOffset, yOffset, area.width - xOffset, area.height);  
		// Drawn tiles stack with no gaps and hidden items take no space: if entries five and seven
		// show and six is hidden, they land at y 0 and y 64.
		if(items != null){
			int i = 0;
			for(KSGcFrom from:items){
				if(i<4){
					i ++;
					continue;
				}
				if(!from.isShow()){
					i ++;
					continue;
				}
				Rectangle bounds = drawItem(gc, from.getText(), from.getPath(), from.getState(), renderArea);                                                            
				// The stored bounds are what the controller hit-tests against, so a tile can be
				// hit only after it has been painted once.
				from.setPlace(bounds);
				String itemText = from.getText();
				// Only one badge per tile; the manual badge is drawn with count zero, which shows
				// the image without text.
				if(Messages.main_leave.equals(itemText)&&leaveCount>0){
					drawBadge(gc, bounds, leaveCount);
				}else if(Messages.main_manual.equals(itemText)&&manualOn){
					drawBadge(gc, bounds,0);
				}
				from.setPant(itemArea);
				renderArea.y += bounds.height;
				i ++;
			}
		}
	}  
	
	/**
	 * Chooses the wide image for counts above 99 and the round one otherwise, places it 5 pixels
	 * below the tile top and 10 pixels in from its right edge, and centres the text inside it.
	 */
	private void drawBadge(GC gc, Rectangle itemBounds, int count) {                  
						String text = String.valueOf(count);       
						Image image = null;
						if(count > 99){
							text = "99+";
							  image = swtResources.getImage(R.leave_oval);
						}else{
							image = swtResources.getImage(R.leave_circle);
						}
									
								
						//图片本来的大小 
						Rectangle imageBounds = image.getBounds();
						int _y = itemBounds.y + 5;
						
						// For a 64-wide tile at x 0 and an image 16 wide, the badge starts at x
						// 38.
						int _x = itemBounds.x + itemBounds.width - imageBounds.width - 10;
						gc.drawImage(image, _x, _y);
						
		                // Foreground and font are saved and restored so later tiles are not drawn
		                // white and bold.
		                Color tmpColor = gc.getForeground();
		                gc.setForeground(swtResources.getColor(R.color_white));
		                Font tmpFont = gc.getFont(); 
		                gc.setFont(swtResources.getBoldFont(FontResources.f9));
		                if(count > 0){
		                      Point textbounds = gc.textExtent(text); 
		                      gc.drawString(text, _x + (imageBounds.width - textbounds.x)/2, _y + (imageBounds.height - textbounds.y)/2, true);
		                }
		                gc.setFont(tmpFont);  
		                gc.setForeground(tmpColor);  
	}
	/**
	 * State 1 fills the tile with the move color and state 2 with the down color; any other state
	 * leaves the background. The icon is centred across the width and the icon-plus-label block is
	 * centred in the 64-pixel height.
	 */
	private Rectangle drawItem(GC gc, String text, String imagePath, int state, Rectangle renderArea) {                                                              
		int iconSize = 32;
		int itemHeight = 64;
		String iconColor = null;
		// 根据不同状态设置不同的颜色   
		if (state == 1) {                                                             
			iconColor = skinRes.mainColor_leftmove;                                                      
		} else if (state == 2) {        											  
			iconColor = skinRes.mainColor_leftdown;                                                         
		}
		// The returned bounds always span the full width and 64 pixels, whatever the icon and text
		// actually cover.
		Rectangle bounds = new Rectangle(0, renderArea.y, renderArea.width, itemHeight);      
		if (iconColor != null) {                                                      
			Color backgroundBak = gc.getBackground();         
			gc.setBackground(swtResources.getSkinColor(iconColor));                                          
			gc.fillRectangle(bounds);                                                 
			gc.setBackground(backgroundBak);                                              
		}   
		
		// 计算图标的位置   
		int imageY  = renderArea.y;
		int imageX  = 0;
		Point textbounds = gc.textExtent(text); 
		// An empty label centres the icon alone: (64 - 32) / 2 puts it 16 pixels down.
		if("".equals(text)){
			//图标垂直居中显示
			imageY = renderArea.y + (itemHeight - iconSize) / 2;  
		}else{
			//图标垂直居中显示(文字在下方显示)
			imageY = renderArea.y + (itemHeight - iconSize - textbounds.y) / 2;  
		}
		imageX  = (renderArea.width-iconSize)/2;
		
		Rectangle imageBounds = new Rectangle(imageX, imageY, 0, 0);  
		
		// The returned bounds carry the drawn image's real size, so the label sits directly under
		// the image rather than under an assumed 32 pixels.
		imageBounds = swtResources.drawImage(gc,imageBounds,imagePath);
		//绘制菜单标签文字
		int textX = (renderArea.width - textbounds.x)/2;
		int textY = imageY+imageBounds.height;
	
		Color foregroundBak = gc.getForeground();                                        
		gc.setForeground(swtResources.getColor(R.color_white));                                              
	                                                                                
		gc.drawString(text, textX, textY, true);                                  
	                                                                                
		gc.setForeground(foregroundBak);                                                  
		return bounds;                                                                    
	}                                                                                 
	                                                                                  
	@Override                                                                         
	public void refreshSkin() {}                                                      

	@Override                                                                         
	public void initData() {}                                                         

	/**
	 * The popup holds no form data, so saving always reports false.
	 */
	@Override                                                                         
	public boolean saveOrUpate() {
		return false;
	}                                                         
	
	/**
	 * A move marks the tile under the pointer with state 1 and repaints only when the controller
	 * reports a hit.
	 */
	@Override
	public void mouseMove(MouseEvent e) {
		Point point = new Point(e.x,e.y);
		refreshState();
		boolean is = shortcutCtrl.clickMenuItemFrom(items, itemArea, point, 1, 3);
		if(is){
			itemArea.redraw();
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		
	}

	/**
	 * A press marks the tile under the pointer with state 2.
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		Point point = new Point(e.x,e.y);
		refreshState();
		boolean is = shortcutCtrl.clickMenuItemFrom(items, itemArea, point,2, 3);
		if(is){
			itemArea.redraw();
		}
	}

	/**
	 * A release passes state 0 and an empty listener; on a hit the popup repaints and closes.
	 */
	@Override
	public void mouseUp(MouseEvent e) {
		Point point = new Point(e.x,e.y);
		refreshState();
		boolean is = shortcutCtrl.clickMenuItemWithListener(items, itemArea, point, 0, 3,new Listener() {

			@Override
			public void handleEvent(Event event) {
				
			}
		});
		if(is){
			itemArea.redraw();
			close();
		}
	}
	
	/**
	 * Reports SWT.NONE to the owning shell's left panel state before the shell is closed.
	 */
	@Override
	public void close() {
		if(parentShell != null){
			parentShell.setLeftPanelState(SWT.NONE);
		}
		super.close();
	}

	@Override
	public void mouseEnter(MouseEvent arg0) {
		
	}

	/**
	 * Clears the cursor and runs the reset step so no tile stays highlighted after the pointer
	 * leaves.
	 */
	@Override
	public void mouseExit(MouseEvent e) {
		this.setCursor(null);
		refreshState();
		itemArea.redraw();
	}

	@Override
	public void mouseHover(MouseEvent e) {
		
	}
	/**
	 * Calls the controller with no point and SWT.NONE; every mouse handler runs this before its
	 * own hit test.
	 */
	private void refreshState(){
		shortcutCtrl.clickMenuItem(items, itemArea, null, SWT.NONE);
	}
	/**
	 * Starts from the full window rectangle and removes the left 8-pixel strip above and below a
	 * 14-pixel band, shaping that band into an arrow pointing left. With 64-pixel rows the band
	 * starts at (64 - 14) / 2 = 25, centred on the first row, or at 89 on the second row when
	 * there is more than one.
	 */
	public void applyShapeRegion() {                                                  
		Region region = new Region(getDisplay());                                     
		Rectangle bounds = getBounds(); 
		int width = bounds.width; 
		int height = bounds.height; 
		region.add(0, 0,width, height); 
		int xOffset = 8;                                                              
		int yHeight = 14;                                                             
		int triangleTop = (rowHeight - yHeight) / 2;                                  
		if(visibleRows>1){
			triangleTop += rowHeight;
		}
		int triangleLeft = 0;                                                         
		region.subtract(triangleLeft, 0, xOffset, triangleTop);                       
		                                                                              
		// 这里绘制三角形   
		region.subtract(triangleLeft, triangleTop, xOffset - 1, 1);                   
		region.subtract(triangleLeft, triangleTop + 1, xOffset - 2, 1);               
		region.subtract(triangleLeft, triangleTop + 2, xOffset - 3, 1);               
		region.subtract(triangleLeft, triangleTop + 3, xOffset - 4, 1);               
		region.subtract(triangleLeft, triangleTop + 4, xOffset - 5, 1);               
		region.subtract(triangleLeft, triangleTop + 5, xOffset - 6, 1);               
		region.subtract(triangleLeft, triangleTop + 6, xOffset - 7, 1);               
		region.subtract(triangleLeft, triangleTop + 7, 1, 1);                         
		region.subtract(triangleLeft, triangleTop + 8, 2, 1);                         
		region.subtract(triangleLeft, triangleTop + 9, 3, 1);                         
		region.subtract(triangleLeft, triangleTop + 10, 4, 1);                        
		region.subtract(triangleLeft, triangleTop + 11, 5, 1);                        
		region.subtract(triangleLeft, triangleTop + 12, 6, 1);                        
		region.subtract(triangleLeft, triangleTop + 13, 7, 1);                        
		// Removes the strip below the arrow down to the bottom edge.
		region.subtract(triangleLeft, triangleTop + yHeight, xOffset, height - yHeight);
		      
		setRegion(region);                                                            
		                                                                              
		region.dispose();                                                             
		region = null;                                                                
	}      
	/**
	 * Repaints at once, so it needs showAt to have run first, since that creates the item area.
	 */
	public void setLeaveCount(int leaveCount){
		this.leaveCount = leaveCount;
		itemArea.redraw();
	}
	/**
	 * Also repaints at once and likewise needs the item area created by showAt.
	 */
	public void setManualOn(boolean manualOn) {
		this.manualOn = manualOn;
		itemArea.redraw();
	}
}
