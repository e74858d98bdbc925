package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.KSUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Canvas showing either one image or a multi-frame animation, with scrollbars only if the style
 * asks for them. It owns every Image it creates and disposes them when the content is replaced or
 * the widget goes away.
 */
public class ImageViewer extends Canvas {

    /** 保存偏移(原点). The origin is 
     * always <= 0, e.g. an origin of (-20, 0) means that the image 
     * has scrolled 20 pixels to the right. */
	protected Point origin = new Point(0, 0);
    
    /** Single image. */
	protected Image singleImage;

    /** The evolving set of image frames ImageData. */
	protected ImageData[] frames;

    /** The evolving set of image frames Image. */
	protected Image[] frameImages;

    /** The index into frames of the currently displayed frame */
	protected int frameIndex;

    /** The number of times to display the frames ImageData  */
	private int loopCount;

    /** The timer */
	private Runnable animationTimer;

    /** The horizontal scrollbar, <code>null</code> if none. */
	private ScrollBar horizontalBar;

    /** The vertical scrollbar, <code>null</code> if none. */
	private ScrollBar verticalBar;

	private Color background;

	private Display display;

    /** The list of ImageData that forms a frame.*/
	private List<ImageData>[] composedFrames;
	
	/** Constructs a new image viewer. */
	public ImageViewer(Composite parent, int style) {
		// NO_BACKGROUND works because paintImage covers the whole client area itself.
		// DOUBLE_BUFFERED keeps frame changes from flickering.
		super(parent, style | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED | SWT.TRANSPARENT);
		if ((style & SWT.V_SCROLL) != 0) {
			verticalBar = getVerticalBar();
		}
		if ((style & SWT.H_SCROLL) != 0) {
			horizontalBar = getHorizontalBar();
		}
		// Captured once, so a later setBackground does not change the fill or the frame
		// composition.
		background = getBackground();
		display = getDisplay();
		addListeners();
	}

	/**
	 * 加载
	 * @param url
	 */
	public void loadFromPath(String url){
		if(KSUtil.isEmpty(url))
			return;
		ImageLoader imageLoader = new ImageLoader();
		ImageData[] imageDatas = imageLoader.load(url);
		// One frame is shown as a still image. Several frames animate with the loader's
		// repeatCount.
		if(imageDatas.length==0){
			return;
		}else if(imageDatas.length==1){
			setImageData(imageDatas[0]);
		}else{
			setAnimation(imageDatas, imageLoader.repeatCount);
		}
		
	}
	/**
	 * 设置图片控件内容
	 * @param imageData
	 * 
	 */
	public void setImageData(ImageData imageData) {
		checkWidget();
		// The timer must stop before images are disposed, or a pending tick would redraw with
		// disposed frames.
		stopAnimation();
		disposeImages();
		
		if(imageData==null){
			singleImage = null;
		}else{
			singleImage = new Image(display, imageData);
		}
		
		frames = null;
		frameImages = null;
		composedFrames = null;
		
		updateScrollBars();
		layout();
	}

	/**
	 * 设置动画效果
	 * @param frames
	 * @param loopCount
	 */
	public void setAnimation(ImageData[] frames, int loopCount) {
		checkWidget();
		stopAnimation();
		disposeImages();
		
		singleImage = null;
		this.frames = frames;
		this.loopCount = loopCount;
		// Reset before composeFrames and startAnimation, which read frames[frameIndex]. frames
		// must hold at least one entry, since composeFrames reads frames[0].
		frameIndex = 0;
		composeFrames();
		
		startAnimation();
		
		updateScrollBars();
		layout();
	}

	/**
	 * 释放资源
	 */
	private void disposeImages() {
		if (singleImage != null && !singleImage.isDisposed())
			singleImage.dispose();
		if (frameImages != null) {
			for (int i = 0; i < frameImages.length; i++) {
				Image frame = frameImages[i];
				if (frame != null && !frame.isDisposed())
					frame.dispose();
			}
		}
	}

	/**
	 * 计算尺寸
	 */
	public Point computeSize(int hint, int hint2, boolean changed) {
		checkWidget();
		Image image = getCurrentImage();
		if (image != null) {
			Rectangle rect = image.getBounds();
			// The trim adds borders and scrollbars, so the preferred size shows the whole image
			// unscrolled. With no image the hints are returned unchanged.
			Rectangle trim = computeTrim(0, 0, rect.width, rect.height);
			return new Point(trim.width, trim.height);
		}
		return new Point(hint, hint2);
	}

	/**
	 * 释放图片并销毁控件
	 */
	public void dispose() {
		if (singleImage != null)
			singleImage.dispose();
		if (frameImages != null) {
			for (int i = 0; i < frameImages.length; i++)
				frameImages[i].dispose();
		}
		composedFrames = null;
		super.dispose();
	}

	
    /**
     * 绘制控件
     * @param event
     */
	protected void paintImage(Event event) {
		Image image = getCurrentImage();
		if (image == null && composedFrames == null)
			return;// nothing to draw
		GC gc = event.gc;
		if (singleImage != null) {
			gc.drawImage(image, origin.x, origin.y);
		} else {
			Rectangle frameRect = image.getBounds();
			gc.setBackground(background);
			gc.fillRectangle(origin.x, origin.y, frameRect.width, frameRect.height);
			List<ImageData> imageDatas = composedFrames[frameIndex];
			for (ImageData data : imageDatas) {
				// A temporary OS image per layer per paint, disposed immediately so handles do not
				// pile up.
				Image frame = new Image(display, data);
				gc.drawImage(frame, 0, 0, data.width, data.height, data.x + origin.x, data.y + origin.y, data.width, data.height);
				frame.dispose();
			}
		}
		/*
		 * Fill in any un-painted areas.
		 */
		gc.setBackground(background);
		// Paints what the image leaves uncovered. Client 500x400 with image 300x200 fills x
		// 300..500 at full height and y 200..400 at full width.
		Rectangle bounds = image.getBounds();
		Rectangle client = getClientArea();
		int width = client.width - bounds.width;
		if (width > 0) {
			gc.fillRectangle(bounds.width, 0, width, client.height);
		}
		int height = client.height - bounds.height;
		if (height > 0) {
			gc.fillRectangle(0, bounds.height, client.width, height);
		}
	}

	/**
	 * Registers the scroll, resize, paint and dispose listeners.
	 */
	void addListeners() {
		if (horizontalBar != null) {
			horizontalBar.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					onHorizontalScroll();
				}
			});
		}
		if (verticalBar != null) {
			verticalBar.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					onVerticalScroll();
				}
			});
		}
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				updateScrollBars();
			}
		});
		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event e) {
				paintImage(e);
			}
		});
		
		// Frees the images on any disposal, including one caused by the parent (the widget is
		// already being released here, so it is not disposed a second time).
		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent event) {
				disposeImages();
			}
		});
	}

	/**
	 * 滚动条绑定事件
	 */
	void onHorizontalScroll() {
		Image image = getCurrentImage();
		if (image != null) {
			int hSelection = horizontalBar.getSelection();
			// Example: origin.x -20 and selection 50 give destX -30; the content shifts 30 px left
			// and origin becomes -50.
			int destX = -hSelection - origin.x;
			Rectangle rect = image.getBounds();
			scroll(destX, 0, 0, 0, rect.width, rect.height, false);
			origin.x = -hSelection;
			//滚动条根据图片显示范围控制显示还是隐藏
			Rectangle clientArea = getClientArea();
			if(rect.width>clientArea.width){
				horizontalBar.setVisible(true);
			}else{
				horizontalBar.setVisible(false);
			}
		} else {
			horizontalBar.setVisible(false);
		}
	}

	/**
	 * 滚动条绑定事件
	 */
	void onVerticalScroll() {
		Image image = getCurrentImage();
		if (image != null) {
			int vSelection = verticalBar.getSelection();
			int destY = -vSelection - origin.y;
			Rectangle rect = image.getBounds();
			scroll(0, destY, 0, 0, rect.width, rect.height, false);
			origin.y = -vSelection;
			//滚动条根据图片显示范围控制显示还是隐藏
			Rectangle clientArea = getClientArea();
			if(rect.height>clientArea.height){
				verticalBar.setVisible(true);
			}else{
				verticalBar.setVisible(false);
			}
		} else {
			verticalBar.setVisible(false);
		}
	}

	/**
	 * 更新滚动条
	 */
	void updateScrollBars() {
		Image image = getCurrentImage();
		if (image == null)
			return;
		Rectangle rect = image.getBounds();
		Rectangle client = getClientArea();
		if (horizontalBar != null) {
			horizontalBar.setMaximum(rect.width);
			// The thumb is the visible share of the image. Once the selection sits on or past the
			// last page, origin snaps to it, or to 0 when the image fits entirely.
			horizontalBar.setThumb(Math.min(rect.width, client.width));
			int hPage = rect.width - client.width;
			int hSelection = horizontalBar.getSelection();
			if (hSelection >= hPage) {
				if (hPage <= 0)
					hSelection = 0;
				origin.x = -hSelection;
			}
		}
		if (verticalBar != null) {
			verticalBar.setMaximum(rect.height);
			verticalBar.setThumb(Math.min(rect.height, client.height));
			int vPage = rect.height - client.height;
			int vSelection = verticalBar.getSelection();
			if (vSelection >= vPage) {
				if (vPage <= 0)
					vSelection = 0;
				origin.y = -vSelection;
			}
		}
		redraw();
	}

	/**
	 * 可合成框架
	 */
	void composeFrames() {
		// frameImages[i] is the full composite after frame i; composedFrames[i] is the list of
		// layers that produce it. frames[0] fixes the canvas size.
		frameImages = new Image[frames.length];
		composedFrames = new ArrayList[frames.length];

		// Note: frame data may specify only the subrectangle of the frame
		// which is not as large as frame width/height that follows.
		// Therefore intermediate images are necessary.
		int imageWidth = frames[0].width;
		int imageHeight = frames[0].height;
		// Starting as FILL_BACKGROUND sends frame 0 to the default branch, so index - 1 is never
		// read at index 0.
		int previousFrameDisposal = SWT.DM_FILL_BACKGROUND;
		for (int index = 0; index < frames.length; index++) {
			ImageData frame = frames[index]; // subrectangle of entire frames
												// image

			frameImages[index] = new Image(display, imageWidth, imageHeight);
			GC gc = new GC(frameImages[index]);
			composedFrames[index] = new ArrayList<ImageData>();
			switch (previousFrameDisposal) {
			case SWT.DM_UNSPECIFIED:
			case SWT.DM_FILL_NONE:
				// keep the previous composed frame
				gc.drawImage(frameImages[index - 1], 0, 0);
				// keep track of the ImageData as well
				composedFrames[index].addAll(composedFrames[index - 1]);
				break;
			case SWT.DM_FILL_PREVIOUS:
				// restore the frame before the previous one;
				// index - 2 is never negative because DM_FILL_PREVIOUS
				// of the first frame is treated as DM_FILL_NONE
				gc.drawImage(frameImages[index - 2], 0, 0);
				composedFrames[index].addAll(composedFrames[index - 2]);
				break;
			default:
				gc.setBackground(background);
				gc.fillRectangle(0, 0, imageWidth, imageHeight);
				break;
			}

			// add frame to list of frames for animation
			composedFrames[index].add(frame);

			Image frameTmp = new Image(display, frame);

			// Each frame is drawn at its own x/y offset inside the full canvas.
			gc.drawImage(frameTmp, 0, 0, frame.width, frame.height, frame.x, frame.y, frame.width, frame.height);
			frameTmp.dispose();

			gc.dispose();

			// A frame's disposal method decides what the next frame is drawn over.
			previousFrameDisposal = frame.disposalMethod;
			if (index == 0 && previousFrameDisposal == SWT.DM_FILL_PREVIOUS) {
				// the first frame has no earlier frame to restore
				previousFrameDisposal = SWT.DM_FILL_NONE;
			}
		}
	}

	/**
	 * 获取当前图片
	 * @return
	 */
	Image getCurrentImage() {
		if (singleImage != null)
			return singleImage;
		if (frameImages == null)
			return null;
		return frameImages[frameIndex];
	}

    /** 
     * Provides a delay between frames if
     * the delay is not a sensible default.
     * Delays below 6 are raised to 10; the result is in milliseconds.
     */
	private int normalizeDelay(int delay) {
		if (delay < 6) { // ie. <0.06
			delay = 10;
		}
		// Example: delayTime 8 gives 80 ms; 3 is raised to 10 and gives 100 ms.
		return delay*10;
	}

	
	/**
	 * 开始动画
	 */
	void startAnimation() {
		if (frameImages == null)
			return;
		if (frameImages.length < 2)
			return;

		int delay = normalizeDelay(frames[frameIndex].delayTime);
		// The runnable reschedules itself on the UI thread each tick; keeping it in animationTimer
		// lets stopAnimation cancel it.
		display.timerExec(delay, animationTimer = new Runnable() {
			public void run() {
				// A tick can arrive after disposal; returning here ends the chain.
				if(isDisposed()){
					return;
				}
				frameIndex = (frameIndex + 1) % frameImages.length;
				redraw();

				// The count drops each time the last frame shows. With loopCount 2 the sequence
				// plays twice and stops on the last frame; 0 or less loops forever.
				if ((frameIndex + 1) == frameImages.length && loopCount > 0) {
					if (--loopCount <= 0)
						return;
				}

				int delay = normalizeDelay(frames[frameIndex].delayTime);


				display.timerExec(delay, this);
			}
		});
	}

	/**
	 * 停止动画
	 */
	void stopAnimation() {
		if (animationTimer != null) {
			// A negative delay cancels the pending run of that runnable.
			display.timerExec(-1, animationTimer);
		}
	}
	
	public static void main(String[] args) throws IOException {
		
	}
}
