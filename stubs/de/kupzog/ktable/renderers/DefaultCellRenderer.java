/*
 * Stand-in for de.kupzog.ktable.renderers.DefaultCellRenderer (KTable library, not served): the
 * base of the cell renderers. It draws a cell as text with a grid line on its right and bottom.
 * Style bits as the client uses them: 0x10 a selected cell gets COLOR_BGFOCUS and a focus frame,
 * 0x20 a selected row gets COLOR_BGROWFOCUS / COLOR_FGROWFOCUS, 0x80 a comment sign in the corner.
 * The static colours are shared by all renderers and may be replaced by the client.
 */
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.SWTX;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DefaultCellRenderer implements KTableCellRenderer {

	public static Color COLOR_LINE_LIGHTGRAY = new Color(Display.getDefault(), 221, 221, 221);
	public static Color COLOR_LINE_DARKGRAY = new Color(Display.getDefault(), 160, 160, 160);
	public static Color COLOR_BGFOCUS = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
	public static Color COLOR_BGROWFOCUS = new Color(Display.getDefault(), 204, 228, 247);
	public static Color COLOR_FGROWFOCUS = Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);

	protected int m_Style;
	private Color background;
	private Font savedFont;

	public DefaultCellRenderer(int style) {
		m_Style = style;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getBackground() {
		return background != null ? background : Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}

	public Color getForeground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}

	/** SWTX.ALIGN_ bits for the content: left, vertically centred. */
	public int getAlignment() {
		return SWTX.ALIGN_HORIZONTAL_LEFT | SWTX.ALIGN_VERTICAL_CENTER;
	}

	/** Keeps the GC's font for resetFont, around a cell's drawing. */
	protected void applyFont(GC gc) {
		savedFont = gc.getFont();
	}

	protected void resetFont(GC gc) {
		if (savedFont != null && !savedFont.isDisposed()) {
			gc.setFont(savedFont);
		}
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus, boolean fixed, boolean clicked, KTableModel model) {
		applyFont(gc);
		String text = content == null ? "" : content.toString();
		Rectangle dstRect;
		if (focus && (m_Style & 0x10) != 0) {
			dstRect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
			drawCellContent(gc, dstRect, text, null, getForeground(), COLOR_BGFOCUS);
			gc.drawFocus(dstRect.x, dstRect.y, dstRect.width, dstRect.height);
		} else if (focus && (m_Style & 0x20) != 0) {
			dstRect = drawDefaultSolidCellLine(gc, rect, COLOR_BGROWFOCUS, COLOR_BGROWFOCUS);
			drawCellContent(gc, dstRect, text, null, COLOR_FGROWFOCUS, COLOR_BGROWFOCUS);
		} else {
			dstRect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
			drawCellContent(gc, dstRect, text, null, getForeground(), getBackground());
		}
		if ((m_Style & 0x80) != 0) {
			drawCommentSign(gc, dstRect);
		}
		resetFont(gc);
	}

	/**
	 * Draws the grid lines on the right (vertical colour) and bottom (horizontal colour) edge of
	 * rect and returns the part of rect inside them.
	 */
	protected Rectangle drawDefaultSolidCellLine(GC gc, Rectangle rect, Color vertical, Color horizontal) {
		int right = rect.x + rect.width - 1;
		int bottom = rect.y + rect.height - 1;
		gc.setForeground(vertical);
		gc.drawLine(right, rect.y, right, bottom);
		gc.setForeground(horizontal);
		gc.drawLine(rect.x, bottom, right, bottom);
		return new Rectangle(rect.x, rect.y, rect.width - 1, rect.height - 1);
	}

	/** Fills rect with bg and draws image and text in fg, placed by getAlignment(). */
	protected void drawCellContent(GC gc, Rectangle rect, String text, Image image, Color fg, Color bg) {
		gc.setBackground(bg);
		gc.fillRectangle(rect);
		gc.setForeground(fg);
		SWTX.drawTextImage(gc, text, getAlignment(), image, getAlignment(), rect.x + 3, rect.y, rect.width - 6, rect.height);
	}

	/** A small red triangle in the top right corner. */
	protected void drawCommentSign(GC gc, Rectangle rect) {
		int right = rect.x + rect.width;
		gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		gc.fillPolygon(new int[] { right - 5, rect.y, right, rect.y, right, rect.y + 5 });
	}
}
