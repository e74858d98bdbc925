/*
 * Draws a one-line visitor track strip: an icon, the track text reduced from HTML to plain text
 * and truncated to fit, and a four-frame arrow button at the right edge. Track text arrives
 * through loadTrack, setTrack or refreshTrack, and each of them hides the panel when the text is
 * empty. Releasing the mouse on the arrow opens a DirsirTrackShell below the panel and fills it
 * with track HTML fetched through MessageCtrl.queryTrackData. While that shell is open, setTrack
 * reloads it and refreshTrack appends to it. The paint and mouse handlers share iconState,
 * expanded and arrowBounds, and they only receive events after onRefresh registers them.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.message.KSMessageRecordAbstract;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.DirSkinRName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 访客轨迹
 *
 */
public class DirsirTrackPanel extends KSPanel implements PaintListener, MouseListener, MouseTrackListener, MouseMoveListener {

    /**
     * Recomputed on every paint and null until the first paint, so the mouse handlers ignore the
     * pointer before anything has been drawn.
     */
    private Rectangle arrowBounds; // 缩放按钮区域

    /**
     * Null until the first arrow click and possibly disposed later, so every use checks both
     * conditions.
     */
    private DirsirTrackShell shell;

    private DirSirMessage message;

    /**
     * Set by loadTrack. showShell falls back to the message's controller when this is null, but
     * setTrack uses it directly.
     */
    private MessageCtrl messageCtrl;

    /**
     * Plain text shown in the strip, produced from track HTML by HtmlUtil.Html2Text.
     */
    private  String trackText="";

    private boolean pathEnabled; // 是否启用了轨迹

    /**
     * True means the next release on the arrow opens the shell. mouseUp flips it after every
     * release on the arrow, and mouseDown sets it back to true once no live shell exists.
     */
    private boolean expanded = true; // 缩放状态

    /**
     * Frame index 0 to 3 into the arrow image strip. Frames 0 and 1 are the idle and hover frames
     * while no shell is open, and 2 and 3 are the idle and hover frames after a click has opened
     * one.
     */
    private int iconState = 0; // 当前的图标状态

    /**
     * Its client area becomes the shell's maximum height in showShell, so it must be set before
     * the first arrow click's data arrives.
     */
    private KSMessageRecordAbstract record;

    public DirsirTrackPanel(Composite parent, int style, DirSirMessage message) {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.message = message;
    }

    @Override
    public void onRefresh() {
        pathEnabled = myDao.getBooleanConfigValue("a_path_a");
        // Listeners are added here rather than in the constructor, so the panel neither paints its
        // content nor reacts to the mouse until onRefresh runs.
        addPaintListener(this);
        addMouseListener(this);
        addMouseMoveListener(this);
        addMouseTrackListener(this);
    }

    public void loadTrack(MessageCtrl messageCtrl) {
        // The field keeps the argument even when it is null; only the local variable falls back to
        // the message's controller.
        this.messageCtrl=messageCtrl;
        if(messageCtrl==null){
            messageCtrl=this.message.getMessageCtrl();
        }
        messageCtrl.queryTrackData(new KsCommCommand() {
            @Override
            public void doException(Throwable e) {

            }

            @Override
            public void doCallback(Object object) {

                final String text=KSUtil.getString(object);
                // The result is converted to text and applied through asyncExec, so the widget
                // changes run on the display thread.
                getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        trackText=HtmlUtil.Html2Text(text);
                        updateVisibility(trackText);
                    }
                });

            }
        });
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {

    }

    @Override
    public void mouseDown(MouseEvent e) {
        Point point = new Point(e.x, e.y);
        // A press on the arrow resets expanded only when no shell is open, so the following
        // release opens a new shell.
        if (arrowBounds != null && arrowBounds.contains(point) && (shell == null || shell.isDisposed())) {
            expanded = true;
            if (expanded) {
                iconState = 0;
            } else {
                iconState = 2;
            }
            redraw();
        }

    }

    @Override
    public void mouseUp(MouseEvent e) {
        Point point = new Point(e.x, e.y);
        // Example: on the first click expanded is true, showShell opens the popup, the frame
        // becomes 2 and expanded turns false. A later release while the shell is still open opens
        // nothing, sets frame 0 and turns expanded back to true.
        if (arrowBounds != null && arrowBounds.contains(point)) {
            showShell();
            if (expanded) {
                iconState = 2;
            } else {
                iconState = 0;
            }
            redraw();
            expanded = !expanded;
        }

    }

    public void showShell() {
        // Opens only when no live shell exists and expanded is true.
        if ((shell == null || shell.isDisposed()) && expanded) {
            shell = new DirsirTrackShell(this);
            Rectangle area = getClientArea();
            // The anchor is the panel's full client area at x 0; showAt places the shell directly
            // below it and makes it as wide as the panel.
            final Rectangle bounds = new Rectangle(0, area.y,
                    area.width, area.height);

            if(messageCtrl==null){
                messageCtrl=this.message.getMessageCtrl();
            }
            messageCtrl.queryTrackData(new KsCommCommand() {
                @Override
                public void doException(Throwable e) {

                }

                @Override
                public void doCallback(Object object) {
                    final String html=KSUtil.getString(object);
                    getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The record's client area caps the shell height; it is read here, on
                            // the display thread, when the data arrives.
                            Rectangle clientArea=record.getClientArea();

                            // The shell is placed before it is filled because showAt creates the
                            // browser, and reloadHtml does nothing while the browser is null.
                            shell.showAt(DirsirTrackPanel.this, bounds, clientArea);
                            shell.reloadHtml(html);
                        }
                    });
                }
            });

        }
    }

    @Override
    public void paintControl(PaintEvent e) {
        Composite c = (Composite) e.widget;
        GC gc = e.gc;
        Rectangle rect = c.getClientArea();
        int paddingright = 10;
        int paddingleft= 10;
        DirSkinRName imgRName = DirSkinRName.getInstance();
        Image image = swtResources.getImage(imgRName.dirsir_track);
        Rectangle imageBounds = image.getBounds();
        // The icon is centred vertically with a 10 px left margin; the text starts 5 px to its
        // right.
        int imageY = (rect.height - imageBounds.height) / 2;
        gc.drawImage(image, paddingleft, imageY);

        int labelX=paddingleft+imageBounds.width+5;
        gc.setForeground(swtResources.getColor(R.color_blue0e));
        if(trackText!=null){
            Point p=gc.textExtent(trackText);  ;
            int labelY=(rect.height -p.y )/2;
           // The text gets the width left after labelX minus a 26 px right reserve, and
           // truncateText shortens it to fit that width.
           int  maxwidth= rect.width-labelX-26;
           gc.drawString(frameUtil.truncateText(gc,trackText,maxwidth), labelX,labelY,true);
        }


        image = swtResources.getImage(imgRName.dirsir_arrow);
        imageBounds = image.getBounds();
        // The arrow image holds four equal frames side by side, and iconState picks the source
        // slice. Example: a 64 px wide image gives 16 px frames, and iconState 2 copies source x
        // 32 to 47.
        int perwidth = imageBounds.width / 4;
        imageY = (rect.height - imageBounds.height) / 2;
        int x=rect.width - perwidth-paddingright;
        gc.drawImage(image, iconState * perwidth, 0, perwidth,  imageBounds.height, x, imageY, perwidth,  imageBounds.height);

        // Stored so that the mouse handlers hit-test exactly where the arrow was last drawn.
        arrowBounds = new Rectangle(x, imageY, perwidth, imageBounds.height);
    }

    public void setTrack(String id, String text){
        trackText= HtmlUtil.Html2Text(text);
        updateVisibility(trackText);
        // The strip text always updates, but the shell contents are refetched and fully reloaded
        // only when an id is given and the shell is open.
        if (id != null && shell != null && !shell.isDisposed()) {
            // 刷新轨迹数据
            messageCtrl.queryTrackData(new KsCommCommand() {
                @Override
                public void doException(Throwable e) {

                }

                @Override
                public void doCallback(Object object) {
                    final String html=KSUtil.getString(object);
                    getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            shell.reloadHtml(html);

                        }
                    });
                }
            });

        }
    }



    private void updateVisibility(String trackText) {
        // Null or empty text hides the panel. The parent is laid out in both cases so that
        // siblings reflow.
        if(trackText != null && !"".equals(trackText)){
            setVisible(true);
            redraw();
        }else {
            setVisible(false);
        }
        getParent().layout();
    }

    public void clearTrack() {
        if (shell != null && !shell.isDisposed()) {
            shell.clearTrack();
        }
    }

    @Override
    public void mouseMove(MouseEvent e) {
        Point point = new Point(e.x, e.y);
        if (arrowBounds != null && arrowBounds.contains(point)) {
            // Uses hover frame 3 while a shell opened by a click is showing and 1 otherwise, and
            // redraws on every move over the arrow.
            if (!expanded && shell != null && !shell.isDisposed()) {
                iconState = 3;
            } else {
                iconState = 1;
            }
            setCursor(swtResources.getCursor(KS.HAND));
            redraw();
        } else {
            setCursor(null);
        }

    }

    @Override
    public void mouseEnter(MouseEvent e) {

    }

    @Override
    public void mouseExit(MouseEvent e) {
        // Leaving the panel restores the idle frame that matches the current shell state.
        if (!expanded && shell != null && !shell.isDisposed()) {
            iconState = 2;
        } else {
            iconState = 0;
        }
        setCursor(null);
        redraw();

    }

    @Override
    public void mouseHover(MouseEvent e) {

    }

    public void resetState(int i) {
        // The shell calls this from close, putting the arrow on frame 1.
        iconState = 1;
        redraw();
    }

    public void setRecord(KSMessageRecordAbstract record) {
        this.record=record;
    }

    public void refreshTrack(String sendKey, String visitorTrackHtml) {
        // The text is set at once, but the widget update is queued on the default display.
        trackText= HtmlUtil.Html2Text(visitorTrackHtml);
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                updateVisibility(trackText);
            }
        });

        // An open shell gets only the new entry through refreshMessages, whereas setTrack reloads
        // the whole track.
        if (shell != null && !shell.isDisposed()) {
            // 刷新轨迹数据
            shell.refreshMessages(sendKey, visitorTrackHtml);
        }
    }
}
