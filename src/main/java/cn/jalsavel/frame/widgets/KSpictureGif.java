/*
 * Shows one reusable window that pages through a list of image paths, drawing the current image,
 * animated frames included, with wheel zoom, drag panning and previous/next buttons painted on
 * top. show builds or reuses the static instance, setup stores the list and index, and initData
 * loads the current entry on a background Job, caching remote images locally and falling back to a
 * placeholder on error. The canvas paint listener composes frames in paintFrames, mouse listeners
 * change zoomLevel, pan and currentIndex, and scheduleNextFrame steps frameIndex on a display
 * timer. imagePaths is shared with the Job and refreshImages, which appends new entries.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.controller.KSPictureToViewCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 图片查看窗口
 */
public class KSpictureGif extends KSFrame2015 {
	private Browser browser;
	private Rectangle prevButtonBounds;
	/**
	 * Selects which half of the two-part button sprite is drawn: 0 for the left half, 1 for the
	 * right half, which initData picks when there is no image in that direction.
	 */
	private int prevButtonFrame = 0;
	private Rectangle nextButtonBounds;
	private int nextButtonFrame = 0;
	/**
	 * Null means a fit-to-canvas zoom is worked out on the next paint; a positive value divides
	 * the image size, 0 shows it at actual size, and a negative value multiplies it by its
	 * absolute value.
	 */
	private Integer zoomLevel;
	private Image cachedImage;
	/** Canvas to render images. */
	private Composite canvas;
	/** Index of current image being viewed. */
	private int currentIndex;
	/**
	 * Entries are URLs or local paths; initData swaps a downloaded entry for its cache path, and
	 * the list is locked while changed because the loading Job runs off the UI thread.
	 */
	private List<String> imagePaths;
	private int imageCount;
	private KSPictureToViewCtrl viewCtrl;
	private Long visitorId;
	private List<ImageData>[] frameLayers;
	protected ImageData[] frames;
	protected Image[] images;
	private States mouseState = States.DEFAULT;
	/** Current horizontal panning. */
	private int panX = 0;
	/** Current vertical panning. */
	private int panY = 0;
	private int lastMouseX;
	private int lastMouseY;
	private int maxPanX = 0;
	private int maxPanY = 0;
	/**
	 * How far the scaled image exceeds the canvas, set during painting and used as the upper bound
	 * for panX and panY while dragging.
	 */
	private int overflowX;
	private int overflowY;
	/**
	 * The single viewer window reused by show and checked by refreshImages.
	 */
	private static KSpictureGif instance;
	
	public KSpictureGif(Display display, int id) {
		super(display, id);
	}

	public KSpictureGif(Shell shell, int id) {
		super(shell, id);
		titleCentered = true;    // 是否标题居中

	}

	@Override
	public void createBody(Composite parent) {
		// 标题部分
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed 30-pixel title strip above the image area.
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		bodyCanvas.setBackgroundMode(SWT.INHERIT_FORCE);

		// 主体
		canvas = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridData canvasGridData = new GridData(GridData.FILL_BOTH);
		canvas.setLayoutData(canvasGridData);
		canvas.setLayout(frameUtil.createGridLayout(1, false));
		canvas.setBackground(swtResources.getColor(R.color_grayf5f));
		canvas.setBackgroundMode(SWT.INHERIT_FORCE);
		// Must run after canvas exists, since every listener is attached to it.
		initListeners();
	}
	
	/**
	 * 设置参数
	 * 
	 * @param imagePaths
	 * @param selectUrl
	 * @param currentIndex
	 * @param VisitorId
	 * @param viewCtrl
	 */
	private void setup(List<String> imagePaths, String selectUrl, int currentIndex, Long VisitorId, KSPictureToViewCtrl viewCtrl) {
		this.imagePaths = imagePaths;
		this.imageCount = imagePaths.size();
		this.currentIndex = currentIndex;
		this.viewCtrl = viewCtrl;
		this.visitorId = VisitorId;
		// initData reads imagePaths and currentIndex, so both are assigned first.
		initData();
	}

	/**
	 * 初始化加载数据
	 */
	@Override
	public void initData() {
		new Job("initData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Runs on a Job worker thread, so widget work below is handed to the UI thread
					// through asyncExec.
					String nameUrl = imagePaths.get(currentIndex);
					String fileUrl = "file:///";
					String url;
					if (nameUrl.startsWith(fileUrl)) {
						url = nameUrl.substring(fileUrl.length(), nameUrl.length());
					}
					else {
						StringBuffer sb = new StringBuffer();
						sb.append(FileUtil.getImagePath()).append("/");
						sb.append(MainCtrl.getInstance().myInfo().getBaseCompId()).append("/");
						String[] strs = nameUrl.split("/");
						sb.append(strs[strs.length-1].replace('\\', '_').replace("..", "__"));
						url = sb.toString();
						File f = new File(url);
						// Downloads when no cached file exists or the cached file is empty. The empty
						// file is created first, so a failed download still leaves a file, and the
						// load below then fails into the placeholder branch.
						if(!f.exists() || f.length()<1) {
							FileUtil.createFile(f);//创建本地文件
							try {
								BaseVisitorInfoForm visitorForm = viewCtrl.localMemoryService.getVisitorInfo(visitorId, false);
								// A visitor form of type WxVisitorDialogForm whose URL matches
								// none of the three listed hosts is fetched with the last argument
								// false; every other case passes true.
								boolean flag = nameUrl.contains("chatvendor-cn.example") || nameUrl.contains("chatvendor.example") || nameUrl.contains("chatvendor-com-cn.example");
								if(visitorForm instanceof WxVisitorDialogForm && !flag) {
									Httptools.getFileFromServer(nameUrl, url, null,false);
								}
								else {
									Httptools.getFileFromServer(nameUrl, url, null,true);
								}
							} catch (Exception e) {
								PrintInfoUtil.print("图片浏览功能，下载出错nameUrl: "+nameUrl, e);
							}
						}
						synchronized (imagePaths) {
							imagePaths.remove(currentIndex);
							// Storing the cache path means a later visit to this index maps to the
							// same file name, so an existing non-empty file is reused without
							// downloading.
							imagePaths.add(currentIndex, url);
						}
					}
					
					// Clearing the zoom makes the next paint fit the new image to the canvas.
					zoomLevel = null;
					ImageLoader loader = new ImageLoader();
					frames = loadFrames(loader, url);
					frameIndex = 0;
					// SWT's repeatCount, where 0 means loop forever; scheduleNextFrame counts it
					// down.
					repeatRemaining = loader.repeatCount;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!isDisposed()) {
								// The timer must be set on the UI thread, and the window may have
								// closed while the Job ran.
								scheduleNextFrame();
							}
						}
					});
				} catch (Exception e) {
					// Any failure above, such as an unreadable or empty cache file, shows the
					// bundled person picture instead, with no animation timer started; if that
					// file is missing too, frames keeps what it held before.
					try {
						ImageLoader loader = new ImageLoader();
						String personPicPath = FileUtil.getAppPath()+"/"+ResourceUiInterface.swtResources.getImagePath(ResourceUiInterface.R.person_pictures);
						frames = loadFrames(loader, personPicPath);
						frameIndex = 0;
						repeatRemaining = loader.repeatCount;
					} catch (FileNotFoundException e1) {
					}
				}
					// A repaint is requested on both the success and the fallback path.
					if (canvas != null && !canvas.isDisposed()) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								canvas.redraw();
							}
						});
					}

					return Status.OK_STATUS;
			}
		}.schedule();

		// 设置按钮状态
		if (imageCount <= 1) {
			// Button sprites are set at once on the calling thread while the Job is still loading;
			// with one image or none both buttons use the right half.
			this.prevButtonFrame = 1;
			this.nextButtonFrame = 1;
		} else if (this.currentIndex <= 0) {
			this.prevButtonFrame = 1;
			this.nextButtonFrame = 0;
		} else if (this.currentIndex >= imageCount - 1) {
			this.prevButtonFrame = 0;
			this.nextButtonFrame = 1;
		} else {
			this.prevButtonFrame = 0;
			this.nextButtonFrame = 0;
		}
	}

	/**
	 * Paints the frames that make up an animated GIF image.
	 *
	 * @param gc
	 *            GC to render onto
	 * @param background
	 *            background colour
	 * @param bounds
	 *            image bounds
	 */
	void paintFrames(GC gc, Color background, Rectangle bounds) {
		// Every frame image is rebuilt on each paint, so the ones from the previous paint are
		// disposed first.
		if (images != null) {
			for (Image image : images) {
				if (image != null) {
					image.dispose();
				}
			}
		}
		images = new Image[frames.length];
		frameLayers = new List[frames.length];

		int width = frames[0].width;
		int height = frames[0].height;
		// Starting from fill-background means frame 0 matches no case below and is drawn fresh;
		// each later frame is based on the disposal method of the frame before it.
		int disposalMethod = SWT.DM_FILL_BACKGROUND;
		for (int i = 0; i < frames.length; i++) {
			ImageData frame = frames[i];
			images[i] = new Image(getDisplay(), width, height);

			Rectangle imageBounds = images[i].getBounds();

			// If the zoom level has not yet been set, work out the optimal
			// zoom level
			if (zoomLevel == null) {
				// Ceiling division of image size by canvas size on each axis, and the larger wins.
				// Example: 2400x1400 on a 1000x700 canvas gives 3 and 2, so zoomLevel 3 and an
				// 800x466 image.
				int horizontalZoom = imageBounds.width / bounds.width;
				if ((imageBounds.width % bounds.width) > 0) {
					horizontalZoom += 1;
				}
				int verticalZoom = imageBounds.height / bounds.height;
				if ((imageBounds.height % bounds.height) > 0) {
					verticalZoom += 1;
				}
				zoomLevel = horizontalZoom >= verticalZoom ? horizontalZoom : verticalZoom;
			}
			int scaledImageHeight = 1;
			int scaledImageWidth = 1;

			// Scale image according to current zoom level
			if (zoomLevel > 0) {
				scaledImageWidth = imageBounds.width / zoomLevel;
				scaledImageHeight = imageBounds.height / zoomLevel;
			} else if (zoomLevel == 0) {
				scaledImageWidth = imageBounds.width;
				scaledImageHeight = imageBounds.height;
			} else if (zoomLevel < 0) {
				scaledImageWidth = imageBounds.width * Math.abs(zoomLevel);
				scaledImageHeight = imageBounds.height * Math.abs(zoomLevel);
			}

			// Work out copy details
			int destX = 0;
			int destY = 0;

			int sourceX, sourceY;
			// A negative pan moves the destination right or down by its magnitude.
			if (panX < 0) {
				destX = -panX;
				sourceX = this.maxPanX - destX;
			} else {
				sourceX = panX;
			}
			if (panY < 0) {
				destY = -panY;
				sourceY = this.maxPanY - destY;
			} else {
				sourceY = panY;
			}

			frameLayers[i] = new ArrayList<ImageData>();

			// Unspecified or fill-none start from the previous composed frame, fill-previous from
			// the one two back, each also inheriting that frame's layers.
			switch (disposalMethod) {
			case SWT.DM_UNSPECIFIED:
			case SWT.DM_FILL_NONE: {
				gc.drawImage(images[i - 1], 0, 0);
				frameLayers[i].addAll(frameLayers[i - 1]);
				break;
			}
			case SWT.DM_FILL_PREVIOUS: {
				gc.drawImage(images[i - 2], 0, 0);
				frameLayers[i].addAll(frameLayers[i - 2]);
				break;
			}
			}
			frameLayers[i].add(frame);

			ImageData data = null;
			// Only single-frame images are scaled; each frame of an animation is drawn at its own
			// size.
			if (frames.length > 1) {
				data = frame;
			} else {
				data = frame.scaledTo(scaledImageWidth, scaledImageHeight);
			}

			Image img = new Image(getDisplay(), data);
			Rectangle scaledBounds = img.getBounds();

			// Work out how far from bounds image can pan
			overflowX = scaledBounds.width - bounds.width;
			overflowY = scaledBounds.height - bounds.height;

			// Work out rectangle of image to draw
			int srcHeight = bounds.height, destHeight = bounds.height;
			int srcWidth = bounds.width, destWidth = bounds.width;

			// If the destination rectangle is larger than the image just draw
			if (scaledBounds.width < srcWidth) {
				destX = (srcWidth - scaledBounds.width) / 2;
				srcWidth = scaledBounds.width;
				destWidth = scaledBounds.width;
				sourceX = 0;
			} else if (scaledBounds.width == srcWidth) {
				srcWidth -= sourceX;
			} else {
				if (panX > overflowX) {
					destX = -(panX - overflowX);
					sourceX = overflowX;
				} else if (panX > 0) {
					sourceX = panX;
				}
			}

			// Same rules applied vertically.
			if (scaledBounds.height < srcHeight) {
				destY = (srcHeight - scaledBounds.height) / 2;
				srcHeight = scaledBounds.height;
				destHeight = scaledBounds.height;
				sourceY = 0;
			} else if (scaledBounds.height == srcHeight) {
				srcHeight -= sourceY;
			} else {
				if (panY > overflowY) {
					destY = -(panY - overflowY);
					sourceY = overflowY;
				} else if (panY > 0) {
					sourceY = panY;
				}
			}

			try {
				// Drawn 1:1 with the source size as the destination size, since any scaling
				// already happened in scaledTo.
				gc.drawImage(img, sourceX, sourceY, srcWidth, srcHeight, destX, destY, srcWidth, srcHeight);
			} catch (Exception e) {
				PrintInfoUtil.print("图片查看界面", e);
			}
			// img is a temporary copy; the composed canvas area is then copied into images[i] as
			// that frame's snapshot.
			img.dispose();
			gc.copyArea(images[i], 0, 0);

			disposalMethod = frame.disposalMethod;

			// Frame 0 has no frame two back, so fill-previous there is treated as fill-none,
			// keeping frame 1 from reading images[-1].
			if (i == 0 && disposalMethod == SWT.DM_FILL_PREVIOUS) {
				disposalMethod = SWT.DM_FILL_NONE;
			}
		}
	}
	 
	private void initListeners() {
		panX = 0;
		panY = 0;
		lastMouseX = 0;
		lastMouseY = 0;

		// Render on paint
		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// The canvas bounds are the target area, so image placement and buttons follow its
				// current size.
				Rectangle frameBounds = ((Composite) e.widget).getBounds();
				GC gc = e.gc;
				
				int right = 5;
				int top = 0;

				// Until the first load finishes frames is null and only the buttons are drawn.
				if (frames == null || frames.length <= 0) {
				} else {
					paintFrames(gc, gc.getBackground(), frameBounds);
				}
				
				Image leftImage = swtResources.getImage(R.widget_pictureLeft);
				Rectangle leftImageBounds = leftImage.getBounds();
				// The sprite holds two states side by side, so a button is half the image width.
				// Example: a 120x60 sprite gives 60x60 buttons at y (700-60)/2 = 320 on a 700-high
				// canvas.
				int buttonWidth = leftImageBounds.width / 2;
				int buttonHeight = leftImageBounds.height;
				int y = (frameBounds.height - buttonHeight) / 2;
				gc.drawImage(leftImage, buttonWidth * prevButtonFrame, 0, buttonWidth, buttonHeight, right, y, buttonWidth, buttonHeight);
				// Hit rectangles are made on the first paint and only moved afterwards; mouse
				// handlers ignore the buttons until then.
				if (prevButtonBounds == null) {
					prevButtonBounds = new Rectangle(right, y, buttonWidth, buttonHeight);
				} else {
					prevButtonBounds.x = right;
					prevButtonBounds.y = y;
				}

				Image rightImage = swtResources.getImage(R.widget_pictureRight);
				Rectangle rightImageBounds = leftImage.getBounds();
				buttonWidth = rightImageBounds.width / 2;
				buttonHeight = rightImageBounds.height;
				// The right button sits 5 pixels in from the right edge, mirroring the left one.
				int sx = frameBounds.width - buttonWidth - 5;
				gc.drawImage(rightImage, buttonWidth * nextButtonFrame, 0, buttonWidth, buttonHeight, sx, y, buttonWidth, buttonHeight);
				if (nextButtonBounds == null) {
					nextButtonBounds = new Rectangle(sx, y, buttonWidth, buttonHeight);
				} else {
					nextButtonBounds.x = sx;
					nextButtonBounds.y = y;
				}
			}
		});

		// Handle zooming
		canvas.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseScrolled(MouseEvent e) {
				Composite canvas = (Composite) e.widget;
				// No wheel zoom before the first paint has computed a fit.
				if (zoomLevel == null) {
					return;
				}
				// Wheel up lowers zoomLevel and so enlarges the image; wheel down shrinks it.
				if (e.count > 0) {
					zoomLevel = zoomLevel - 1;
				} else {
					zoomLevel = zoomLevel + 1;
				}
				// Clamped to -5..20; hitting a limit returns without resetting pan or redrawing.
				if (zoomLevel > 20) {
					zoomLevel = 20;
					return;
				}
				if (zoomLevel <= -5) {
					zoomLevel = -5;
					return;
				}
				// Pan restarts at the origin because old offsets may not fit the new image size.
				panX = 0;
				panY = 0;
				canvas.redraw();
			}
		});

		// Handle dragging to move image
		canvas.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				// Hovering a button shows a hand cursor and never pans.
				if (prevButtonBounds != null && prevButtonBounds.contains(p)) {
					canvas.setCursor(swtResources.getCursor(KS.HAND));
				} else if (nextButtonBounds != null && nextButtonBounds.contains(p)) {
					canvas.setCursor(swtResources.getCursor(KS.HAND));
				} else {
					canvas.setCursor(null);
					int x = e.x;
					int y = e.y;
					if (mouseState == States.MOVE) {
						// Dragging right or down lowers the pan, so the image follows the pointer.
						// Example: last x 100, now 130, so panX drops by 30.
						panX += lastMouseX - x;
						panY += lastMouseY - y;
						lastMouseX = x;
						lastMouseY = y;
						if (panX < -maxPanX) {
							panX = -maxPanX;
						}
						if (panY < -maxPanX) {
							panY = -maxPanX;
						}
						// overflowX and overflowY come from the last paint, so the image cannot be
						// dragged past its far edge.
						if (panX > overflowX) {
							panX = overflowX;
						}
						if (panY > overflowY) {
							panY = overflowY;
						}
						canvas.redraw();
					}
				}
			}
		});

		canvas.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if (prevButtonBounds != null && prevButtonBounds.contains(p)) {
					// The index is clamped to the list bounds before reloading, so a click at
					// either end reloads the current image.
					currentIndex--;
					if (currentIndex <= 0) {
						currentIndex = 0;
					}
					initData();
				} else if (nextButtonBounds != null && nextButtonBounds.contains(p)) {
					currentIndex++;
					if (currentIndex >= imageCount) {
						currentIndex = imageCount - 1;
					}
					initData();
				} else {
					// Releasing outside the buttons ends a drag.
					mouseState = States.DEFAULT;
				}
				canvas.setCursor(null);
			}

			@Override
			public void mouseDown(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if (prevButtonBounds != null && prevButtonBounds.contains(p)) {
					canvas.setCursor(swtResources.getCursor(KS.HAND));
				} else if (nextButtonBounds != null && nextButtonBounds.contains(p)) {
					canvas.setCursor(swtResources.getCursor(KS.HAND));
				} else {
					// Pressing outside the buttons starts a drag from this point.
					mouseState = States.MOVE;
					lastMouseX = e.x;
					lastMouseY = e.y;
					canvas.setCursor(swtResources.getCursor(SWT.CURSOR_SIZEALL));
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

	}
	
	public void showImage(String url) {
		// Empty URLs are ignored, as is every call while browser is null.
		if(KSUtil.isNotEmpty(url) && browser!=null) {
			browser.execute("setShowImg('" + escapeJsString(url) + "')");
		}
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				sb.append("\\\"");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Loads image frames from a file and closes the stream afterwards.
	 */
	private static ImageData[] loadFrames(ImageLoader loader, String path) throws FileNotFoundException {
		// A missing file throws FileNotFoundException here, before the try, so there is nothing to
		// close; errors on close are ignored.
		FileInputStream in = new FileInputStream(path);
		try {
			// ImageLoader also fills repeatCount, which callers read after this returns.
			return loader.load(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 显示图片浏览窗口
	 *
	 * @param shell
	 */
	public static void show(Shell shell, List<String> imagePaths, String selectUrl, int currentIndex, String tabId, Long visitorId, KSPictureToViewCtrl viewCtrl) {
		// A closed or never-made window is rebuilt; an open one is reused.
		if (instance == null || instance.isClosed()) {
			instance = new KSpictureGif(shell, SWT.NONE);
			instance.initWindow("浏览图片");
		}else {
			instance.toggleMinimized();
		}
		// Setting the Win32 topmost flag before opening and clearing it after brings the window to
		// the front without leaving it pinned above others.
		OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
		instance.setMinimized(false);
		// Size is reset on every call, before setup loads data and before centring.
		instance.setSize(1000, 700);
		instance.setup(imagePaths, selectUrl, currentIndex, visitorId, viewCtrl);
		instance.centerShellIfValid(instance);
		instance.open();
		OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, 0);
	}
	
	public static void refreshImages(final Browser browser, Long visitorId) {
		// Acts only when the open viewer belongs to the same visitor.
		if (instance != null && !instance.isClosed() && NumberUtils.isEqualsLong(instance.visitorId, visitorId)) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// The page's getShowImg() must return an array; anything else fails the
						// cast and is logged.
						Object object = browser.evaluate("return getShowImg();");
						Object[] imaAry = (Object[])object;
						int length = imaAry.length;
						synchronized (instance.imagePaths) {
							int length2 = instance.imagePaths.size();
							// Only entries past the current list size are appended, skipping empty
							// strings. Example: 3 paths held and 5 returned, so entries 3 and 4
							// are added and the current image reloads.
							if(length > length2) {
								for (int i=length2; i<length; i++) {
									String nameUrl = KSUtil.getString(imaAry[i]);
									if(!"".equals(nameUrl)) {
										instance.imagePaths.add(nameUrl);
									}
								}
								instance.imageCount = instance.imagePaths.size();
								instance.initData();
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print("刷新 图片", e);
					}
				}
			});
		}
	}
	
	/** Default delay between frames. */
	private static final int DEFAULT_DELAY = 10;
	/** Frame timer. */
	private Runnable frameTimer;
	/** Current frame index. */
	protected int frameIndex;
	/** Number of times to repeat animation. */
	private int repeatRemaining;

	/**
	 * 将帧延迟换算为毫秒
	 * 
	 * @param delay
	 * @return
	 */
	private int scaleDelay(int delay) {
		// GIF delays are in hundredths of a second; values under 6 become 10, and the result is in
		// milliseconds. Example: 3 gives 100 ms, 8 gives 80 ms.
		if (delay < 6) {
			delay = DEFAULT_DELAY;
		}
		return delay * 10;
	}

	/**
	 * Schedules the next frame to be displayed.
	 */
	void scheduleNextFrame() {
		final Display display = getDisplay();

		// images is built by paintFrames, so nothing is scheduled before a paint or for a
		// single-frame image.
		if (images == null || images.length < 2) {
			return;
		}

		// Keeps the Runnable in frameTimer; each tick reschedules itself with the delay of the
		// frame it just moved to.
		display.timerExec(scaleDelay(frames[frameIndex].delayTime), frameTimer = new Runnable() {
			@Override
			public void run() {
				if (isDisposed()) {
					return;
				}

				// Wraps back to frame 0 after the last one.
				frameIndex = (frameIndex + 1) % images.length;
				redraw();

				// On reaching the last frame a positive repeat count is decremented and the timer
				// stops at zero with that frame shown; a count of 0 is never decremented and loops
				// forever. Example: 2 stops on the second pass.
				if ((frameIndex + 1) == images.length) {// 滚到头啦
					if (repeatRemaining > 0) {
						if (--repeatRemaining <= 0) {
							return;
						}
					}
				}
				int value = scaleDelay(frames[frameIndex].delayTime);
				display.timerExec(value, this);
			}
		});

	}

	/**
	 * Cursors that can be used.
	 *
	 */
	enum States {
		/**
		 * Each cursor comes from Display.getCurrent() when the enum is first used, which must be
		 * on the UI thread, where getCurrent is not null; only MOVE and DEFAULT are assigned to
		 * mouseState here.
		 */
		NORTH_WEST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZENW)), NORTH(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEN)), NORTH_EAST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZENE)), EAST(
				Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEE)), SOUTH_EAST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZESE)), SOUTH(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZES)), SOUTH_WEST(Display.getCurrent().getSystemCursor(
						SWT.CURSOR_SIZESW)), WEST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEW)), MOVE(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEALL)), DEFAULT(Display.getCurrent().getSystemCursor(SWT.CURSOR_NO));

		private Cursor cursor;

		States(Cursor cursor) {
			this.cursor = cursor;
		}

		public Cursor getCursor() {
			return cursor;
		}
	}
}
