package cn.jalsavel.cs.setup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Implements a Canvas with scroll bars that can be for viewing
 * images and in particular, animations.
 *
 */
public class ImageViewer extends Canvas {
	/* Fields */
	protected Image image;
	protected ImageData frames[];
	protected Image frameImages[];
	protected int currentFrame;
	private int repeatCount;
	protected Point offset = new Point(0, 0);
	private Runnable animationTimer;
	private ScrollBar horizontalBar, verticalBar;
	private Color background;
	private Display display;

	/**
	 * Creates a new viewer.
	 *
	 * @param parent   the parent widget
	 * @param style    the style
	 */
	public ImageViewer(Composite parent, int style) {
		super(parent, style | 0x40000 | 0x20000000 | 0x40000000);
		if ((style & SWT.V_SCROLL) != 0)
			verticalBar = getVerticalBar();
		if ((style & SWT.H_SCROLL) != 0)
			horizontalBar = getHorizontalBar();
		background = getBackground();
		display = getDisplay();
		hookListeners();
	}

	/**
	 * Sets an image.
	 *
	 * @param data the image data
	 */
	public void setImage(ImageData data) {
		checkWidget();
		// Stop the timer before disposing frames, so it cannot advance and redraw onto disposed
		// images.
		stopAnimation();
		disposeImages();
		if (data == null) {
			image = null;
		} else {
			image = new Image(display, data);
		}
		frames = null;
		frameImages = null;
		// Clearing frameData makes paintImage draw only the single image.
		frameData = null;
		redraw();
		// pack resizes the viewer to the new image through computeSize.
		pack();
		layout();
	}

	/**
	 * Sets the frames of an animation.
	 *
	 * @param data the frames
	 * @param repeatCount the number of repetitions
	 */
	public void setImages(ImageData[] data, int repeatCount) {
		checkWidget();
		stopAnimation();
		disposeImages();
		image = null;
		frames = data;
		// repeatCount counts down each time the animation reaches its last frame; zero or less
		// loops forever.
		this.repeatCount = repeatCount;
		currentFrame = 0;
		// buildFrames reads data[0], so data must hold at least one frame.
		buildFrames();
		startAnimation();
		redraw();
		pack();
		layout();
	}

	private void disposeImages() {
		if (image != null && !image.isDisposed())
			image.dispose();
		if (frameImages != null) {
			for (int i = 0; i < frameImages.length; i++) {
				Image animationFrame = frameImages[i];
				if (animationFrame != null && !animationFrame.isDisposed())
					animationFrame.dispose();
			}
		}
	}

	/**
	 * Returns the size of the image.
	 *
	 * @return the size of the image
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		Image image = getCurrentImage();
		if (image != null) {
			Rectangle rect = image.getBounds();
			// computeTrim adds room for borders and scroll bars, so the whole image fits without
			// scrolling.
			Rectangle size = computeTrim(0, 0, rect.width, rect.height);
			return new Point(size.width, size.height);
		}
		// With no image the hints are returned unchanged, which may be SWT.DEFAULT.
		return new Point(wHint, hHint);
	}

	/**
	 * Disposes of all resources associated with the image.
	 */
	@Override
	public void dispose() {
		if (image != null)
			image.dispose();
		if (frameImages != null) {
			for (int i = 0; i < frameImages.length; i++) {
				frameImages[i].dispose();
			}
		}
		frameData = null;
		super.dispose();
	}

	/**
	 * Paints the current image.
	 *
	 * @param e the paint event
	 */
	protected void paintImage(Event e) {
		Image image = getCurrentImage();
		if (image == null && frameData == null)
			return;
		GC gc = e.gc;
		gc.setBackground(background);
		Rectangle rect = getClientArea();
		// A still image is drawn directly. Animation frames are redrawn layer by layer from the
		// ImageData kept in frameData, each layer at its own x, y within the frame.
		if (this.image != null) {
			gc.drawImage(image, offset.x, offset.y);
		} else {
			Rectangle frameRect = image.getBounds();
			gc.fillRectangle(offset.x, offset.y, frameRect.width, frameRect.height);
			for (ImageData data : frameData[currentFrame]) {
				Image img0 = new Image(display, data);
				gc.drawImage(img0, 0, 0, data.width, data.height, data.x + offset.x, data.y + offset.y, data.width, data.height);
				// Each temporary layer image is disposed right after drawing; one is created per
				// layer on every paint.
				img0.dispose();
			}
		}
		// Paint the client area to the right of and below the image with the background color.
		Rectangle imageRect = image.getBounds();
		int width = rect.width - imageRect.width;
		if (width > 0) {
			gc.fillRectangle(imageRect.width, 0, width, rect.height);
		}
		int height = rect.height - imageRect.height;
		if (height > 0) {
			gc.fillRectangle(0, imageRect.height, rect.width, height);
		}
	}

	/**
	 * Hooks the listeners to be notified of events
	 * of interest.
	 */
	void hookListeners() {

		/* Scroll the image when the user changes the scroll bars */
		if (horizontalBar != null) {
			horizontalBar.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					onHorizontalScroll();
				}
			});
		}
		if (verticalBar != null) {
			verticalBar.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					onVerticalScroll();
				}
			});
		}

		/* Update the scroll bars and image when the viewer is resized */
		addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				onResize();
			}
		});

		/* Paint the image */
		addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				paintImage(event);
			}
		});

		/* Release the images when the viewer is disposed */
		addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				disposeImages();
			}
		});
	}

	/**
	 * Scrolls the image horizontally when the user
	 * changes the position of the horizontal scroll bar.
	 */
	void onHorizontalScroll() {
		Image image = getCurrentImage();
		if (image != null) {
			int newX = horizontalBar.getSelection();
			// offset.x holds the negated selection. Example: offset.x is -100 and the bar moves to
			// 150, so dx is -50 and the content shifts 50 pixels left.
			int dx = -newX - offset.x;
			Rectangle rect = image.getBounds();
			scroll(dx, 0, 0, 0, rect.width, rect.height, false);
			offset.x = -newX;
		}
	}

	/**
	 * Scrolls the image vertically when the user
	 * changes the position of the vertical scroll bar.
	 */
	void onVerticalScroll() {
		Image image = getCurrentImage();
		if (image != null) {
			int newY = verticalBar.getSelection();
			int dy = -newY - offset.y;
			Rectangle rect = image.getBounds();
			scroll(0, dy, 0, 0, rect.width, rect.height, false);
			offset.y = -newY;
		}
	}

	/**
	 * Updates the scroll bars and image when the viewer is resized.
	 */
	void onResize() {
		Image image = getCurrentImage();
		if (image == null)
			return;
		Rectangle imageRect = image.getBounds();
		Rectangle rect = getClientArea();
		if (horizontalBar != null) {
			horizontalBar.setMaximum(imageRect.width);
			// The thumb is the visible part of the image, capped at the image width, so a client
			// area wider than the image gives a thumb covering the whole range.
			horizontalBar.setThumb(Math.min(imageRect.width, rect.width));
			// hPage is the largest selection that still fills the view. Example: an image 800 wide
			// in a 500-wide client gives 300; in a 900-wide client it is negative, so sel becomes
			// 0 and offset.x becomes 0.
			int hPage = imageRect.width - rect.width;
			int sel = horizontalBar.getSelection();
			if (sel >= hPage) {
				if (hPage <= 0)
					sel = 0;
				offset.x = -sel;
			}
		}
		if (verticalBar != null) {
			verticalBar.setMaximum(imageRect.height);
			verticalBar.setThumb(Math.min(imageRect.height, rect.height));
			int vPage = imageRect.height - rect.height;
			int sel = verticalBar.getSelection();
			if (sel >= vPage) {
				if (vPage <= 0)
					sel = 0;
				offset.y = -sel;
			}
		}
		redraw();
	}

	private List<ImageData>[] frameData;

	/**
	 * Composes each frame into frameImages[i] as it looks after the previous frame's disposal
	 * method, and records in frameData[i] the raw layers forming that picture. All composed images
	 * take the size of frames[0].
	 */
	@SuppressWarnings("unchecked")
	void buildFrames() {
		frameImages = new Image[frames.length];
		frameData = new ArrayList[frames.length];
		int frameWidth = frames[0].width;
		int frameHeight = frames[0].height;
		int lastFrame = SWT.DM_FILL_BACKGROUND;// the first frame starts on the background
		for (int i = 0; i < frames.length; i++) {
			ImageData nextFrameData = frames[i];
			frameImages[i] = new Image(display, frameWidth, frameHeight);
			GC gc = new GC(frameImages[i]);
			frameData[i] = new ArrayList<ImageData>();
			// The previous frame's disposal method decides the base: DM_FILL_NONE and
			// DM_UNSPECIFIED keep the previous composed frame, DM_FILL_PREVIOUS goes back to the
			// one before it, anything else starts from the background.
			switch (lastFrame) {
			case SWT.DM_UNSPECIFIED:
			case SWT.DM_FILL_NONE:
				gc.drawImage(frameImages[i - 1], 0, 0);
				frameData[i].addAll(frameData[i - 1]);
				break;
			case SWT.DM_FILL_PREVIOUS:
				gc.drawImage(frameImages[i - 2], 0, 0);
				frameData[i].addAll(frameData[i - 2]);
				break;
			default:
				gc.setBackground(background);
				gc.fillRectangle(0, 0, frameWidth, frameHeight);
				break;
			}
			frameData[i].add(nextFrameData);
			Image current = new Image(display, nextFrameData);
			gc.drawImage(current, 0, 0, nextFrameData.width, nextFrameData.height, nextFrameData.x, nextFrameData.y, nextFrameData.width, nextFrameData.height);
			current.dispose();
			gc.dispose();
			lastFrame = nextFrameData.disposalMethod;
			// Frame 0 has nothing before it to return to, so its DM_FILL_PREVIOUS is treated as
			// DM_FILL_NONE; this keeps frame 1 from reading index -1.
			if (i == 0 && lastFrame == SWT.DM_FILL_PREVIOUS) {
				lastFrame = SWT.DM_FILL_NONE;
			}
		}
	}

	/**
	 * Answers the current image.  This will be
	 * either the image or the current frame
	 * of an animation.
	 *
	 * @return the image
	 */
	Image getCurrentImage() {
		if (image != null)
			return image;
		if (frameImages == null)
			return null;
		return frameImages[currentFrame];
	}

	/**
	 * Answers the delay in milliseconds for an animation frame.
	 *
	 * @param delay the delay in hundredths of a second.
	 * @return the delay in milliseconds
	 */

	private int getDelay(int delay) {
		// delayTime is in hundredths of a second, and values under 6 become 10. Example: 0 gives
		// 100 ms, 8 gives 80 ms.
		if (delay < 6)
			delay = 10;
		return delay * 10;
	}

	/**
	 * Starts the animation if the image is
	 * an animation.
	 */
	void startAnimation() {
		// A single frame has nothing to animate, so no timer starts.
		if (frameImages == null || frameImages.length < 2)
			return;
		int delay = getDelay(frames[currentFrame].delayTime);
		animationTimer = new Runnable() {
			@Override
			public void run() {
				// The timer can fire after the widget is disposed; it then ends without
				// rescheduling.
				if (isDisposed())
					return;
				currentFrame = (currentFrame + 1) % frameImages.length;
				redraw();
				// Stops on the last frame once repeatCount runs out. Example: repeatCount 1 plays
				// the frames once; zero or less never stops.
				if (currentFrame + 1 == frameImages.length && repeatCount > 0 && --repeatCount <= 0)
					return;
				int delay = getDelay(frames[currentFrame].delayTime);
				display.timerExec(delay, this);
			}
		};
		display.timerExec(delay, animationTimer);
	}

	/**
	 * Stops the animation if the image is
	 * an animation.
	 */
	void stopAnimation() {
		if (animationTimer != null) {
			// timerExec with -1 cancels the pending run of this Runnable.
			display.timerExec(-1, animationTimer);
		}
	}

	public static void main(String[] args) throws IOException {
	}

	public void setOffset(Point point) {
		offset.x = point.x;
	}
}
