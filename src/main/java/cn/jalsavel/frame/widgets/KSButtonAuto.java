/*
 * Paints a button of any width from a strip of equal-width state frames. Fixed 8-pixel caps are
 * copied from the left and right of the current frame, and the middle of that frame is tiled or
 * cropped to fill the client area, with text centered on top. The constructor loads the image and
 * registers the instance for painting and mouse events. Enter, exit, press and release set state
 * 0, 1 or 2, which selects the frame, and a release inside the client area calls clickListener.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** 自定义自适应按钮宽度样式*/
public class KSButtonAuto extends Composite implements PaintListener,MouseListener,MouseMoveListener,MouseTrackListener,ResourceInterface {
	private Image image;//图片
	private Color textColor;//字体颜色
	private String text;
	/**
	 * Must be nonzero, since initImage divides the image width by it.
	 */
	private int frameCount;//图片中包含有几状态
	private int frameWidth;//单状态图片宽
	private int imageHeight;//图片高
	private int state;//按钮状态（0初始，1Mouse Move，2Mouse Press）
	private Listener clickListener;
	/**
	 * 构造函数
	 * @param parent
	 * @param imageName 图片
	 * @param frameCount
	 * @param clickListener
	 */
	public KSButtonAuto(Composite parent, String imageName ,int frameCount,Listener clickListener) {
		super(parent, SWT.DOUBLE_BUFFERED);
		
		this.frameCount = frameCount;
		this.clickListener = clickListener;
		initImage(imageName);
	}
	/**
	 * 初始化
	 */
    private void initImage(String imageName){
    	image = swtResources.getImage(imageName);
    	state = 0;
    	Rectangle rect = image.getBounds();
    	this.frameWidth=rect.width / frameCount;
    	this.imageHeight = rect.height;
    	this.addMouseListener(this);
    	this.addMouseTrackListener(this);
    	this.addMouseMoveListener(this);
    	this.addPaintListener(this);
    }
    
	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		gc.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		Rectangle rect = this.getClientArea();
		int startX = 0;
		int startY = 0;
		int italian = 8;
		// Below 16 pixels the two caps do not fit, so nothing is painted.
		if(rect.width < (italian+italian)){
			return;
		}
		// Example: a 60-pixel frame leaves 44 pixels between its caps.
		int flankWidth = frameWidth - (italian+italian);//图片中间部分实际宽度
		int centerWidth = rect.width - (italian+italian);//图片居中部分实际宽度
		
		int stateFrameX = state * frameWidth;//当前状态在图片中的x（所占多张帧中的索引）
		int drawnWidth = 0;
		//绘制左边框
		gc.drawImage(image, stateFrameX, 0, italian, imageHeight, startX, startY, italian, imageHeight);
		drawnWidth += italian;
		//绘制中心
		if(centerWidth > flankWidth){//中心目标宽度 > 图片中间宽度
			// Example: client width 120 gives centerWidth 104; two 44-pixel tiles cover 88, the
			// remaining 16 are copied from the start of the middle, and the right cap lands at
			// x=112.
			int flankRepeat = centerWidth / flankWidth;
			if(flankRepeat > 0){
				for(int i=0;i<flankRepeat;i++){
					gc.drawImage(image, stateFrameX+italian, 0, flankWidth, imageHeight, drawnWidth, startY, flankWidth, imageHeight);
					drawnWidth += flankWidth;
				}
			}
			int lastWidth = centerWidth % flankWidth;
			if(lastWidth > 0){
				gc.drawImage(image, stateFrameX+italian, 0, lastWidth, imageHeight, drawnWidth, startY, lastWidth, imageHeight);
				drawnWidth += lastWidth;
			}
		}else{//中心目标宽度 小于 图片中间宽度 截取掉部分
			gc.drawImage(image, stateFrameX+italian, 0, centerWidth, imageHeight, drawnWidth, startY, centerWidth, imageHeight);
			drawnWidth += centerWidth;
		}
		//绘制右边框
		gc.drawImage(image, stateFrameX+(frameWidth-italian), startY, italian, imageHeight, drawnWidth, startY, italian, imageHeight);
		//绘制文字
		if(text!=null&&!"".equals(text)){
	    	Point p = gc.textExtent(text);
	    	int x = (rect.width - p.x)/2;
	    	int y = (rect.height - p.y)/2;
	    	Color beforeColor = gc.getForeground();
	    	// Without a usable color the text keeps the GC's current foreground.
	    	if(textColor!=null&&!textColor.isDisposed()){
		    	gc.setForeground(textColor);
	    	}
	    	gc.drawString(text, x, y, true);
	    	gc.setForeground(beforeColor);
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		
	}
	@Override
	public void mouseDown(MouseEvent e) {
		state = 2;
		this.redraw();
	}
	@Override
	public void mouseUp(MouseEvent e) {
		// The state resets before the hit test, so a release outside the button clears the pressed
		// look without firing the listener.
		state = 0;
		this.redraw();
		Point p = new Point(e.x, e.y);
		Rectangle rect = getClientArea();
		if(rect.contains(p)&&clickListener!=null){
			Event event = new Event();
			event.button = e.button;
			event.data = e.data;
			event.count = e.count;
	        clickListener.handleEvent(event);
		}
	}
	@Override
	public void mouseEnter(MouseEvent e) {
		state = 1;
		this.redraw();
	}
	@Override
	public void mouseExit(MouseEvent e) {
		state = 0;
		this.redraw();
	}
	@Override
	public void mouseMove(MouseEvent e) {
		
	}
	@Override
	public void mouseHover(MouseEvent e) {
		
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		// No redraw, so text set after the first paint appears only at the next repaint.
		this.text = text;
	}
	
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}  
}
