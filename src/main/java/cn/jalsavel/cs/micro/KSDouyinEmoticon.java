/*
 * A borderless popup for picking Douyin emoticons. It paints a background image stretched to the
 * window width, a labeled category tab and one sheet image of emoticons, and records where the
 * sheet starts in contentOrigin. The mouse handlers convert pointer positions into sheet
 * coordinates and ask swtResources for the emoticon at that point. A click on an emoticon appends
 * its text to the message panel's editor and closes the popup. showAt places the popup above a
 * given point and either shows or hides it.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Shell;

/**
 * 抖音表情选择控件
 *
 */
public class KSDouyinEmoticon extends Shell implements ResourceUiInterface{
	
	/**
	 * Owner of the styled text that receives the chosen emoticon text.
	 */
	private KSMessagePant messagePanel;
	
	/**
	 * Set only while painting. The mouse handlers subtract it and ignore events until a paint
	 * has set it.
	 */
	Point contentOrigin;
	
	/**
	 * Left empty so SWT permits this subclass of Shell; the default check throws for subclasses.
	 */
	protected void checkSubclass() {}
	
	public KSDouyinEmoticon(Shell parent, KSMessagePant messagePanel) {
		super(parent,SWT.NO_TRIM|SWT.TOOL|SWT.DOUBLE_BUFFERED);
		this.messagePanel = messagePanel;
		initUi();
	}

	private void initUi() {
		
		Image douyinIcon = swtResources.getImage(R.main_douyinback);
		Rectangle rect = douyinIcon.getBounds();
		
		// The size must be set before applyRoundRegion, because the region is built from the
		// current bounds.
		setSize(451,rect.height);
		setLayout(new FillLayout());

		//设置圆角
		applyRoundRegion();
		
		//初始化监听
		initListeners();
	}
	
	private void initListeners(){
		
		// The sheet image is looked up once, here, and captured as final for the paint listener.
		String xls = swtResources.getKSGcDouyinFrom(R.douyin_douyin1).getPath();
		
		final Image contentIcon = swtResources.getImage(xls);
		
		addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				
				Image bgIcon = swtResources.getImage(R.main_douyinback);
				
				Rectangle rect = getClientArea();
				
				GC gc = e.gc;

			    int x = 0;
			    int y = 0;
			    int width = rect.width;
			    int height = rect.height;
			    int edge = 10;
			    
			    // Three-slice stretch: the left 10 px edge, then the middle strip repeated, then a
			    // partial strip and the right edge. For example, with a client width of 451 and a
			    // 120 px background, curWidth = 431 and bgWidth = 100, giving 4 full strips to
			    // x=410, a 31 px remainder to x=441, and the right edge up to 451.
			    gc.drawImage(bgIcon, 0, 0, edge, height,x,y,edge,height);
			    int curWidth = width-edge*2;
			    int bgWidth = bgIcon.getBounds().width - 2*edge;
			    int nums = curWidth/(bgWidth);
			    x += edge;
			    for(int i=0;i<nums;i++){
				    gc.drawImage(bgIcon, edge, 0, bgWidth, height,x,y,bgWidth,height);
				    x += bgWidth;
			    }
			    int remainder = curWidth%bgWidth;
			    if(remainder>0){
				    gc.drawImage(bgIcon, edge, 0, remainder, height,x,y,remainder,height);
				    x += remainder;
			    }
			    gc.drawImage(bgIcon, bgIcon.getBounds().width-edge, 0, edge, height,x,y,edge,height);

			    //画表情分类标签
			    Image emSel = swtResources.getImage(R.main_emSel);
			    Rectangle bounds = emSel.getBounds();
			    x = 10;
			    y = 10;
			    gc.drawImage(emSel, x, y);
			    
			    String text = Messages.base_defaultexpression;
			    Point point = gc.textExtent(text);
			    // Centers the label on the tab image; the -2 below lifts the text slightly.
			    int wx = (bounds.width-point.x)/2;
			    int wy = (bounds.height-point.y)/2;
			    
			    Color oldColor = gc.getForeground();
			    gc.setForeground(swtResources.getColor(R.color_white));
			    gc.drawString(text, x+wx,y+wy-2,true);
			    gc.setForeground(oldColor);
			    
			    x = 8;
			    // The sheet starts 5 px below the tab; with a 24 px tall tab, contentOrigin
			    // becomes (8, 39).
			    y += bounds.height+5;
			    
			    contentOrigin = new Point(x,y);
			    
			    gc.drawImage(contentIcon, x, y);
			}
		});
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if(contentOrigin==null) return;
				// getDouyinFrom returns null when the sheet-relative point is on no emoticon, so
				// clicks elsewhere do nothing.
				Point point = new Point(e.x-contentOrigin.x,e.y-contentOrigin.y);
				KSGcFrom from = swtResources.getDouyinFrom(point);
				if(from!=null){
					KSStyleText styleText = messagePanel.getStyleText();
					styleText.setFocus();
					// Focus is set first, and the caret is then moved to the end so typing
					// continues after the inserted text; closing means one pick per opening.
					styleText.append(KSUtil.getString(from.getText()));
					SWTUtil.setTextFocusToLast(styleText);
					close();
				}
			}
		});
		
		addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				if(contentOrigin==null) return;
				Point point = new Point(e.x-contentOrigin.x,e.y-contentOrigin.y);
				KSGcFrom from = swtResources.getDouyinFrom(point);
				if(from!=null) {
					setCursor(swtResources.getCursor(KS.HAND));
				}else {
					setCursor(null);
				}
			}
		});
		
		addMouseTrackListener(new MouseTrackAdapter() {
		   public void mouseExit(MouseEvent e) {
			   // Clears the hand cursor once the pointer leaves the popup.
			   setCursor(null);
		   }
		});
	}
	
	/**
	 * Rounds the corners by cutting pixels from the full rectangle: a 3-2-1 staircase at the top
	 * left, 4-then-2 rows at the top right, and 4-then-2 high columns at both bottom corners.
	 */
	private void applyRoundRegion(){
		Region region = new Region(getDisplay());
		int w = getBounds().width;
		int h = getBounds().height;
		region.add(0, 0, w, h);
		region.subtract(0,0,3,1);
		region.subtract(0,1,2,1);
		region.subtract(0,2,1,1);
		region.subtract(w-1,h-4,1,4);
		region.subtract(w-2,h-2,1,2);
		region.subtract(0,h-4,1,4);
		region.subtract(1,h-2,1,2);
		region.subtract(w-4,0,4,1);
		region.subtract(w-2,1,2,1);				
		setRegion(region);		
		region.dispose();
		region = null;
	}

	public Shell asShell() {
		return this;		
	}
	
	/**
	 * With isFilter true, the popup moves so its bottom edge is at y (y=500 and a client height of
	 * 200 put the top at 300) and is shown. With false, it is only hidden and not moved; setActive
	 * is called in both cases.
	 */
	public void showAt(boolean isFilter,int x,int y){
		if(isFilter) {
			setLocation(x, y-getClientArea().height);
		};
		if(this!=null && !this.isDisposed()){
			setVisible(isFilter);
		}
		if(this!=null && !this.isDisposed()) {
			setActive();
		}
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
