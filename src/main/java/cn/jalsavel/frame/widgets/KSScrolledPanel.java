/*
 * A painted scroll-thumb strip. A red 10-pixel track runs down the right edge, with a thumb that
 * is blue normally and gray while a press is in progress. Each paint rebuilds trackRect and
 * thumbRect, and the mouse handlers read the last painted geometry. The thumb moves only in
 * mouseHover while the button is held, stepping thumbY toward the pointer and clamping it to the
 * track. The shown code moves no other content.
 */
package cn.jalsavel.frame.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 滚动面板
 * 
 */
public class KSScrolledPanel extends Composite implements MouseListener, MouseTrackListener {

	/**
	 * The thumb is 30 pixels tall and starts 22 pixels from the top.
	 */
	private int thumbHeight = 30;
	private int thumbY = 22;
	private Rectangle thumbRect;
	private Rectangle trackRect;

	private Point dragPoint;
	private int lastDragDelta;

	public KSScrolledPanel(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		initialize();
	}

	private void initialize() {
		installPaintAndListeners();
	}

	private void installPaintAndListeners() {
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC g = e.gc;

				thumbRect = null;
				trackRect = null;

				Rectangle r = getClientArea();

				g.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));

				// The track stops 20 pixels above the bottom: a 200x100 client area gives a track
				// of (190, 0, 10, 80).
				trackRect = new Rectangle(r.width - 10, 0, 10, r.height - 20);
				g.fillRoundRectangle(trackRect.x, trackRect.y, trackRect.width, trackRect.height, 10, 10);

				// dragPoint is non-null from mouseDown until mouseUp or mouseExit, and during that
				// time the thumb is gray.
				if (dragPoint == null)
					g.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
				else
					g.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
				thumbRect = new Rectangle(r.width - 10, thumbY, 10, thumbHeight);
				g.fillRoundRectangle(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height, 10, 10);
			}
		});

		addMouseListener(this);
		addMouseTrackListener(this);
	}

	public void mouseDoubleClick(MouseEvent e) {

	}

	public void mouseDown(MouseEvent e) {
		Point pt = new Point(e.x, e.y);
		// Any press starts a drag, even outside the thumb. Only a press on the thumb repaints at
		// once.
		dragPoint = pt;
		if (thumbRect != null && thumbRect.contains(pt))
			redraw();
	}

	public void mouseUp(MouseEvent e) {
		dragPoint = null;
		redraw();
	}

	public void mouseEnter(MouseEvent e) {

	}

	public void mouseExit(MouseEvent e) {
		dragPoint = null;
		redraw();
	}

	/**
	 * Moves the thumb on hover events, which SWT sends when the pointer rests, not on every move.
	 */
	public void mouseHover(MouseEvent e) {
		Point pt = new Point(e.x, e.y);
		if (dragPoint != null) {
			int dY = pt.y - thumbRect.y;

			int absDelta = Math.abs(dY);
			// Small offsets under 10 pixels are ignored. So are offsets within 20 of the previous
			// one. lastDragDelta is never reset, so it carries into later drags.
			if (absDelta < 10 || Math.abs(lastDragDelta - absDelta) < 20)
				return;

			lastDragDelta = absDelta;

			// thumbY moves by the offset dY, clamped so the thumb stays within the track.
			thumbY += dY;
			// With the 80-pixel track above, the top is clamped to 0..50. Starting at 22 and
			// hovering at y 60 gives dY 38 and thumbY 60, which is clamped to 50.
			if (thumbY < trackRect.y)
				thumbY = trackRect.y;
			else if (thumbY > trackRect.y + trackRect.height - thumbHeight)
				thumbY = trackRect.y + trackRect.height - thumbHeight;
			// checkWidget throws if the widget is disposed or this is not the UI thread, so the
			// thumb position is changed but not repainted.
			checkWidget();
			redraw();
		}
	}

}
