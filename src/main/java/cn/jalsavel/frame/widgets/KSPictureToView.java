/*
 * Shows a list of pictures one at a time in a single shared window, with arrow buttons to step
 * through them, mouse-wheel zoom and drag-to-pan. The static show() method reuses or creates the
 * window and passes the list, starting index and controller to setData, which calls initData.
 * initData runs a background Job that turns the current entry into a local file path, downloading
 * web images into a cache folder when needed. It then loads the picture, swaps it in on the UI
 * thread and asks the canvas to redraw. The paint listener works out the zoom, draws the visible
 * part of the scaled picture and the arrows, and records the arrow bounds that the mouse listeners
 * use for hit testing. refresh() appends newly shown pictures read from a browser page by script.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.comm.MD5;
import cn.jalsavel.cs.controller.KSPictureToViewCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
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
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class KSPictureToView extends KSFrame2015 {
    /******************************* widgets *******************************/
    private Browser browser;

    /**
     * Hit area of the left arrow, filled in by the paint listener on every paint; it stays null
     * until the first paint, so the mouse listeners check for null first.
     */
    private Rectangle leftArrowBounds;

    /**
     * Also used as the frame index into the two-frame arrow image: state 1 selects the right half
     * of the strip.
     */
    private int leftArrowState = 0; //0 默认  1禁用

    private Rectangle rightArrowBounds;

    private int rightArrowState = 0; //0 默认  1禁用

    /******************************* resources *******************************/
    private Image currentImage; //当前显示的图片

    /**
     * Positive values divide the picture size by zoom, 0 shows it at its own size, and negative
     * values multiply it by the absolute value. Null means the next paint must compute a
     * fit-to-canvas value, and replaceCurrentImage sets it to null for every newly loaded picture.
     */
    private Integer zoom = 0; //放大缩小

    /**
     * Rebuilt from currentImage on every paint; the previous one is disposed first so each paint
     * does not leak a native image.
     */
    private Image scaledImage;

    private Composite canvas;

    private int index;

    private List<String> images;

    private int count;

    private KSPictureToViewCtrl ctrl;

    private Long visitorId;

    private States state = States.DEFAULT;

    /**
     * Pan position, in scaled-image pixels, of the canvas's top-left corner; the mouse wheel
     * resets it to 0 and dragging moves it.
     */
    private int offsetX = 0;

    private int offsetY = 0;

    /**
     * Pointer position at the previous drag step, so each mouse move adds only the distance moved
     * since then.
     */
    private int lastMouseX;

    private int lastMouseY;

    private int viewWidth = 0;

    private int viewHeight = 0;

    /**
     * Scaled size minus canvas size, set by the paint listener and used by the drag handler as the
     * upper pan limit.
     */
    private int maxOffsetX;

    private int maxOffsetY;

    /******************************* static *******************************/
    private static KSPictureToView instance;

    public KSPictureToView(Display display, int style) {
        super(display, style);
    }

    /**
     * Windows opened through show() use this constructor, which also centres the title.
     */
    public KSPictureToView(Shell parent, int style) {
        super(parent, style);

        this.titleCentered = true;
    }

    @Override
    public void createBody(Composite body) {
        // The body strip gets a fixed 30-pixel height, and the picture canvas below it takes all
        // remaining space.
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.heightHint = 30;
        bodyCanvas.setLayoutData(data);
        bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
        bodyCanvas.setBackgroundMode(SWT.INHERIT_FORCE);

        // Double buffering keeps the canvas from flickering, because every drag step and wheel
        // step triggers a full redraw.
        canvas = new Composite(body, SWT.DOUBLE_BUFFERED);

        GridData data1 = new GridData(GridData.FILL_BOTH);
        canvas.setLayoutData(data1);
        canvas.setLayout(frameUtil.createMarginlessGridLayout(1, false));
        canvas.setBackground(swtResources.getColor(R.color_grayf5f));
        canvas.setBackgroundMode(SWT.INHERIT_FORCE);
        canvas.setFocus();
        canvas.forceFocus();
        initListeners();
    }

    /**
     * count is a snapshot of the list size that the arrow logic and mouseUp rely on, so refresh()
     * updates it whenever it grows the list. index is not range-checked here; the load job clamps
     * it.
     */
    private void setData(List<String> images, String name, int index, Long visitorId, KSPictureToViewCtrl ctrl) {
        this.images = images;
        this.count = images.size();
        this.index = index;
        this.ctrl = ctrl;
        this.visitorId = visitorId;
        initData();
    }

    @Override
    public void initData() {
        // The load runs as an Eclipse Job off the UI thread, so every widget or image change
        // inside it goes through Display.syncExec or asyncExec.
        Job job = new Job("initData") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Clamps index into the list, e.g. index 5 with 3 images becomes 2.
                    if (index < 0) {
                        index = 0;
                    }
                    if (index >= images.size()) {
                        index = images.size() - 1;
                    }
                    String nameUrl = images.get(index);
                    // A file URL is turned into a local path by stripping the prefix and
                    // percent-decoding the rest; off Windows the path keeps its leading "/".
                    String preFile = File.separatorChar == '/' ? "file://" : "file:///";
                    if (nameUrl.startsWith(preFile)) {
                        nameUrl = URLDecoder.decode(nameUrl.substring(preFile.length(), nameUrl.length()), "UTF-8");
                    } else if (KSValidateUtil.isUrl(nameUrl)) {
                        StringBuffer nameBuffer = new StringBuffer();
                        nameBuffer.append(FileUtil.getImagePath()).append("/");
                        nameBuffer.append(MainCtrl.getInstance().myInfo().getBaseCompId()).append("/");
                        //生成文件名
                        String[] tempNames = nameUrl.split("/");
                        String tempName = tempNames[tempNames.length - 1];
                        if (tempName.contains("?")) {
                            String[] names = tempName.split("\\?");
                            if (names.length > 1) {
                                tempName = MD5.MD5Encode(names[1]);
                            } else {
                                tempName = names[0];
                            }
                        }
                        nameBuffer.append(tempName);
                        String newNameUrl = nameBuffer.toString();
                        File file = new File(newNameUrl);
                        // A file that is missing or zero bytes long is created and downloaded
                        // again; an existing file with content is used as it is.
                        if (!file.exists() || file.length() < 1) {
                            FileUtil.createFile(file);
                            try {
                                BaseVisitorInfoForm visitor = ctrl.localMemoryService.getVisitorInfo(visitorId, false);
                                boolean isOwnHost = nameUrl.contains("supportdesk.example") || nameUrl.contains("supportdesk-intl.example") ||
                                        nameUrl.contains("supportdesk-cn.example") ? true : false;
                                boolean isBj = nameUrl.contains("bj.bcebos.com");
                                // The last argument of the download call depends on the visitor
                                // type and the image host, and a failed download is only logged.
                                // The code then goes on to open the file, so a load failure falls
                                // to the fallback image below.
                                if ((visitor instanceof WxVisitorDialogForm && !isOwnHost) || isBj) {
                                    Httptools.getFileFromServer(nameUrl, newNameUrl, null, false);
                                } else {
                                    Httptools.getFileFromServer(nameUrl, newNameUrl, null, true);
                                }
                            } catch (Exception e) {
                                PrintInfoUtil.print("图片浏览功能，下载出错nameUrl: " + nameUrl, e);
                            }
                        }
                        nameUrl = newNameUrl;
                        final int replaceIndex = index;
                        final String replaceName = newNameUrl;
                        // The list entry is replaced with the local path on the UI thread, so
                        // stepping back to this picture skips the URL handling and the download.
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                images.remove(replaceIndex);
                                images.add(replaceIndex, replaceName);
                            }
                        });
                    }
                    // Backslashes are turned into forward slashes before the file is opened.
                    String url = nameUrl.replace("\\", "/");
                    InputStream stream = new FileInputStream(url);
                    replaceCurrentImage(swtResources.getImage(stream));
                } catch (Exception e) {
                    // Any failure while resolving, downloading or decoding shows the stock picture
                    // instead, so the window never stays on an old image.
                    PrintInfoUtil.print("图片查看界面", e);
                    replaceCurrentImage(swtResources.getImage(R.person_pictures));
                }
                if (canvas != null && !canvas.isDisposed()) {
                    // The redraw is posted asynchronously because the Job thread must not touch
                    // the widget.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            canvas.redraw();
                        }
                    });
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
        // Arrow states are set on the calling thread right after scheduling, from index and count.
        // With one image both arrows are disabled; at the first index only the left one is, and at
        // the last index only the right one.
        if (count <= 1) {
            leftArrowState = 1;
            rightArrowState = 1;
        } else if (index <= 0) {
            leftArrowState = 1;
            rightArrowState = 0;
        } else if (index >= count - 1) {
            leftArrowState = 0;
            rightArrowState = 1;
        } else {
            leftArrowState = 0;
            rightArrowState = 0;
        }
    }

    private void replaceCurrentImage(final Image image) {
        // syncExec blocks the Job until the swap is done on the UI thread. The previous picture is
        // disposed here because this field is its only owner in the shown code.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                zoom = null;
                if (currentImage != null && !currentImage.isDisposed()) {
                    currentImage.dispose();
                }
                currentImage = image;
            }
        });
    }

    private void initListeners() {
        offsetX = 0;
        offsetY = 0;
        lastMouseX = 0;
        lastMouseY = 0;
        canvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                Composite c = (Composite) e.widget;
                final Rectangle bounds = c.getBounds();
                GC gc = e.gc;

                // draw image inside new size of canvas
                if (currentImage != null && !currentImage.isDisposed()) {

                    final Rectangle r = currentImage.getBounds();

                    // The fit value is the larger of the two ceiling ratios. With a 2500x1200
                    // picture on a 1000x600 canvas, zx is 2 with remainder 500, so 3, and zy is
                    // exactly 2. zoom becomes 3 and the picture is drawn at 833x400. A picture
                    // smaller than the canvas gets zoom 1.
                    if (zoom == null) {
                        int zx = r.width / bounds.width;
                        if (r.width % bounds.width > 0) {
                            zx = zx + 1;
                        }
                        int zy = r.height / bounds.height;
                        if (r.height % bounds.height > 0) {
                            zy = zy + 1;
                        }
                        zx = zx < zy ? zy : zx;
                        zoom = zx;
                    }
                    if (scaledImage != null && !scaledImage.isDisposed()) {
                        scaledImage.dispose();
                        scaledImage = null;
                    }
                    ImageData im = currentImage.getImageData();
                    int swidth = 1;
                    int sheight = 1;

                    // With zoom -2 a 400x300 picture is scaled to 800x600; with zoom 3 it becomes
                    // 133x100, because integer division drops the remainder.
                    if (zoom > 0) {
                        swidth = r.width / zoom;
                        sheight = r.height / zoom;
                    } else if (zoom == 0) {
                        swidth = r.width;
                        sheight = r.height;
                    } else if (zoom < 0) {
                        swidth = r.width * Math.abs(zoom);
                        sheight = r.height * Math.abs(zoom);
                    }
                    ImageData scaledData = im.scaledTo(swidth, sheight);
                    scaledImage = new Image(Display.getDefault(), scaledData);
                    final Rectangle r1 = scaledImage.getBounds();
                    // Negative values mean the scaled picture is smaller than the canvas in that
                    // direction, which caps dragging at zero or below.
                    maxOffsetX = r1.width - bounds.width;
                    maxOffsetY = r1.height - bounds.height;
                    //画笔起始位置
                    int sourceX = offsetX;
                    int sourceY = offsetY;
                    //目标起始位置
                    int destinationX = 0;
                    int destinationY = 0;
                    //图片大小
                    int sourceWidth = bounds.width;
                    int sourceHeight = bounds.height;
                    int destinationWidth = bounds.width;
                    int destinationHeight = bounds.height;

                    // Negative offsets come from the drag handler and shift the drawing right or
                    // down by that amount.
                    if (sourceX < 0) {
                        destinationX = -sourceX;
                        sourceX = viewWidth - destinationX;
                    }
                    if (sourceY < 0) {
                        destinationY = -sourceY;
                        sourceY = viewHeight - destinationY;
                    }

                    // A scaled picture narrower than the canvas is centred horizontally. For
                    // example, 833 wide on a 1000-wide canvas gives destinationX (1000-833)/2 =
                    // 83, and the pan offset is ignored.
                    if (r1.width < sourceWidth) {
                        destinationX = (sourceWidth - r1.width) / 2;
                        sourceX = 0;
                        sourceWidth = r1.width;
                        destinationWidth = r1.width;
                    } else if (r1.width == sourceWidth) {
                        sourceWidth = sourceWidth - sourceX;
                    } else {
                        // A picture wider than the canvas is read from offsetX. For example, width
                        // 1500 on canvas 1000 gives max 500, so offsetX 200 reads from x 200. An
                        // offset past max is clamped to max, with the overshoot shifting the
                        // drawing left.
                        int max = r1.width - bounds.width;
                        if (offsetX > max) {
                            int left = offsetX - max;
                            sourceX = max;
                            destinationX = -left;
                        } else if (offsetX > 0) {
                            sourceX = offsetX;
                        }
                    }

                    // The vertical axis follows the same rules as the horizontal one: centred when
                    // shorter than the canvas, otherwise read from offsetY.
                    if (r1.height < destinationHeight) {
                        destinationY = (destinationHeight - r1.height) / 2;
                        sourceY = 0;
                        sourceHeight = r1.height;
                        destinationHeight = r1.height;
                    } else if (r1.height == sourceHeight) {
                        sourceHeight = sourceHeight - sourceY;
                    } else {
                        int max = r1.height - bounds.height;
                        if (offsetY > max) {
                            int top = offsetY - max;
                            sourceY = max;
                            destinationY = -top;
                        } else if (offsetY > 0) {
                            sourceY = offsetY;
                        }
                    }
                    try {
                        // Source and destination sizes are the same, so the visible area is copied
                        // at scale 1. Any scaling was already done by scaledTo.
                        gc.drawImage(scaledImage, sourceX, sourceY, sourceWidth, sourceHeight, destinationX, destinationY, sourceWidth, sourceHeight);
                    } catch (Exception e1) {
                        PrintInfoUtil.print("图片查看界面", e1);
                    }
                }
                // Arrows are drawn after the picture so they stay on top. They sit 5 pixels from
                // the left and right edges and are centred vertically, e.g. a 40-high arrow on a
                // 600-high canvas is drawn at y 280.
                int left = 5;
                int tip = 0;
                Image imageLeft = swtResources.getImage(R.widget_pictureLeft);
                final Rectangle rl = imageLeft.getBounds();
                // The arrow image holds two frames side by side, normal and disabled. Each frame
                // is half the width, and the state value times that width picks the frame.
                int rlWidth = rl.width / 2;
                int rlHeight = rl.height;
                int rlx = (bounds.height - rlHeight) / 2;
                gc.drawImage(imageLeft, rlWidth * leftArrowState, tip, rlWidth, rlHeight, left, rlx, rlWidth, rlHeight);
                // The bounds are updated on every paint because the canvas can be resized, which
                // moves the arrows.
                if (leftArrowBounds == null) {
                    leftArrowBounds = new Rectangle(left, rlx, rlWidth, rlHeight);
                } else {
                    leftArrowBounds.x = left;
                    leftArrowBounds.y = rlx;
                }

                Image imageRight = swtResources.getImage(R.widget_pictureRight);
                final Rectangle rr = imageLeft.getBounds();
                int rrWidth = rr.width / 2;
                int rrHeight = rr.height;
                int rrx = bounds.width - rrWidth - 5;
                gc.drawImage(imageRight, rrWidth * rightArrowState, tip, rrWidth, rrHeight, rrx, rlx, rrWidth, rrHeight);

                if (rightArrowBounds == null) {
                    rightArrowBounds = new Rectangle(rrx, rlx, rrWidth, rrHeight);
                } else {
                    rightArrowBounds.x = rrx;
                    rightArrowBounds.y = rlx;
                }
            }
        });

        canvas.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseScrolled(MouseEvent event) {
                Composite c = (Composite) event.widget;
                // A positive wheel count lowers zoom, which enlarges the picture, and a negative
                // count shrinks it.
                if (event.count > 0) {
                    zoom--;
                } else {
                    zoom++;
                }
                // Zoom is held between -5 and 30. On hitting a limit the handler returns without
                // resetting the pan or redrawing.
                if (zoom > 30) {
                    zoom = 30;
                    return;
                }
                if (zoom <= -5) {
                    zoom = -5;
                    return;
                }
                // Pan is reset because the old offset refers to the previous scale.
                offsetX = 0;
                offsetY = 0;
                c.redraw();
            }
        });

        canvas.addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent event) {
                // Over an arrow the cursor becomes a hand and no panning happens, even during a
                // drag.
                Point point = new Point(event.x, event.y);
                if (leftArrowBounds != null && leftArrowBounds.contains(point)) {
                    canvas.setCursor(swtResources.getCursor(KS.HAND));
                } else if (rightArrowBounds != null && rightArrowBounds.contains(point)) {
                    canvas.setCursor(swtResources.getCursor(KS.HAND));
                } else {
                    canvas.setCursor(null);
                    final int x = event.x;
                    final int y = event.y;
                    if (state == States.MOVE) {
                        // The offset grows by how far the pointer moved in the other direction.
                        // Dragging 10 pixels left raises offsetX by 10, so the content follows the
                        // pointer.
                        offsetX = offsetX + (lastMouseX - x);
                        offsetY = offsetY + (lastMouseY - y);
                        lastMouseX = x;
                        lastMouseY = y;
                        if (offsetX < -viewWidth) {
                            offsetX = -viewWidth;
                        }
                        if (offsetY < -viewWidth) {
                            offsetY = -viewWidth;
                        }
                        // Upper limits come from the last paint, so the view cannot be panned past
                        // the far edge of the scaled picture.
                        if (offsetX > maxOffsetX) {
                            offsetX = maxOffsetX;
                        }
                        if (offsetY > maxOffsetY) {
                            offsetY = maxOffsetY;
                        }
                        canvas.redraw();
                    }
                }

            }
        });

        canvas.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent event) {
                Point point = new Point(event.x, event.y);
                // A click on an arrow steps the index, clamps it to the list and reloads. Any
                // other release ends the drag that mouseDown started.
                if (leftArrowBounds != null && leftArrowBounds.contains(point)) {
                    index--;
                    if (index <= 0) {
                        index = 0;
                    }
                    // initData also recomputes both arrow states, so the arrow at the end of the
                    // list becomes disabled.
                    initData();
                } else if (rightArrowBounds != null && rightArrowBounds.contains(point)) {
                    index++;
                    if (index >= count) {
                        index = count - 1;
                    }
                    initData();
                } else {
                    state = States.DEFAULT;
                }
                canvas.setCursor(null);
            }

            @Override
            public void mouseDown(MouseEvent event) {
                Point point = new Point(event.x, event.y);
                if (leftArrowBounds != null && leftArrowBounds.contains(point)) {
                    canvas.setCursor(swtResources.getCursor(KS.HAND));
                } else if (rightArrowBounds != null && rightArrowBounds.contains(point)) {
                    canvas.setCursor(swtResources.getCursor(KS.HAND));
                } else {
                    // A press outside both arrows starts a drag, and the starting pointer position
                    // is stored for the first move step.
                    state = States.MOVE;
                    lastMouseX = event.x;
                    lastMouseY = event.y;
                    canvas.setCursor(swtResources.getCursor(SWT.CURSOR_SIZEALL));
                }
            }

            @Override
            public void mouseDoubleClick(MouseEvent event) {

            }
        });
    }

    public void showImage(String text) {
        if (KSUtil.isNotEmpty(text) && browser != null) {
            // 转义后放入 JS 字符串字面量
            String escaped = text.replace("\\", "\\\\").replace("'", "\\'");
            browser.execute("setShowImg('" + escaped + "')");
        }
    }

    public static void show(Shell parent, List<String> images, String name, int index, String pageUrl, Long visitorId, KSPictureToViewCtrl ctrl) {
        // Only one viewer exists at a time. An open one is reused and only gets new data, while a
        // closed or missing one is replaced by a new window.
        if (instance != null && !instance.isClosed()) {
            instance.toggleMinimized();
        } else {
            instance = new KSPictureToView(parent, SWT.NONE);
            instance.initWindow("浏览图片");
        }
        // The Win32 window is made topmost before opening and set back to not-topmost afterwards,
        // so it comes to the front without staying above other windows.
        OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, SWT.NONE);
        instance.setMinimized(false);
        instance.setSize(1000, 700);
        // Data is set before the window opens, so the load job is already scheduled when the
        // window first paints.
        instance.setData(images, name, index, visitorId, ctrl);
        instance.centerShellIfValid(instance);
        instance.open();
        OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y, instance.getBounds().width, instance.getBounds().height, SWT.NONE);
    }

    /**
     * 从浏览器中读取最新的图片列表，对图片查看的图片集合进行更新
     *
     * @param browser   提供 getShowImg() 的浏览器控件
     * @param visitorId 访客ID，与当前查看窗口一致时才更新
     */
    public static void refresh(final Composite browser, Long visitorId) {
        // Only the open viewer for the same visitor is updated; any other call does nothing.
        if (instance != null && !instance.isClosed() &&
                NumberUtils.isEqualsLong(instance.visitorId, visitorId)) {
            // The browser script must run on the UI thread, so the work is posted there
            // asynchronously.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object result = null;
                        if (browser instanceof KSTCefBrowser) {
                            result = ((KSTCefBrowser) browser).executeScriptObject("return getShowImg();");
                        } else if (browser instanceof Browser) {
                            result = ((Browser) browser).evaluate("return getShowImg();");
                        }
                        // The script result is expected to be an array. A null or non-array result
                        // throws, and the exception is caught and logged below.
                        Object[] images = (Object[]) result;
                        int size = images.length;
                        int old = instance.images.size();
                        // Only entries past the current list length are appended, and empty
                        // strings are skipped. The earlier entries are taken to be the same
                        // pictures, so locally cached paths already in the list are kept.
                        if (size > old) {
                            for (int i = old; i < size; i++) {
                                String image = KSUtil.getString(images[i]);
                                if (!"".equals(image)) {
                                    instance.images.add(image);
                                }
                            }
                            instance.count = instance.images.size();
                            // Reloading redraws the current index and re-evaluates the arrows, so
                            // a right arrow that was disabled at the last picture becomes usable.
                            instance.initData();
                        }
                    } catch (Exception e) {
                        PrintInfoUtil.print("刷新 图片", e);
                    }
                }
            });
        }
    }

    // 鼠标拖动状态及对应光标
    enum States {
        /**
         * The cursors come from Display.getCurrent(), which returns null off the UI thread, so the
         * enum must first be used on the UI thread. The viewer itself only switches between MOVE
         * and DEFAULT.
         */
        NORTH_WEST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZENW)),
        NORTH(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEN)),
        NORTH_EAST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZENE)),
        EAST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEE)),
        SOUTH_EAST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZESE)),
        SOUTH(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZES)),
        SOUTH_WEST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZESW)),
        WEST(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEW)),
        MOVE(Display.getCurrent().getSystemCursor(SWT.CURSOR_SIZEALL)),
        DEFAULT(Display.getCurrent().getSystemCursor(SWT.CURSOR_NO));

        private Cursor cursor;

        private States(Cursor cursor) {
            this.cursor = cursor;
        }

        public Cursor getCursor() {
            return cursor;
        }
    }
}
