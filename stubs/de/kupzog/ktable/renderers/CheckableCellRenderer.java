/*
 * Stand-in for de.kupzog.ktable.renderers.CheckableCellRenderer (KTable library, not served):
 * draws a Boolean cell as a check box (IMAGE_CHECKED / IMAGE_UNCHECKED), other content as text.
 */
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableModel;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class CheckableCellRenderer extends DefaultCellRenderer {

	public static Image IMAGE_CHECKED = checkBox(true);
	public static Image IMAGE_UNCHECKED = checkBox(false);

	/** A 13 x 13 box: grey frame, white inside, a dark tick when checked. */
	static Image checkBox(boolean checked) {
		PaletteData palette = new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(122, 138, 153), new RGB(255, 255, 255), new RGB(33, 33, 33) });
		ImageData data = new ImageData(13, 13, 2, palette);
		data.transparentPixel = 0;
		for (int x = 0; x < 13; x++) {
			for (int y = 0; y < 13; y++) {
				data.setPixel(x, y, x == 0 || y == 0 || x == 12 || y == 12 ? 1 : 2);
			}
		}
		if (checked) {
			int[][] tick = { { 3, 6 }, { 4, 7 }, { 5, 8 }, { 6, 7 }, { 7, 6 }, { 8, 5 }, { 9, 4 } };
			for (int[] p : tick) {
				data.setPixel(p[0], p[1], 3);
				data.setPixel(p[0], p[1] - 1, 3);
			}
		}
		return new Image(Display.getDefault(), data);
	}

	public CheckableCellRenderer(int style) {
		super(style);
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus, boolean fixed, boolean clicked, KTableModel model) {
		applyFont(gc);
		Rectangle dstRect;
		Color bg;
		if (focus && (m_Style & 0x20) != 0) {
			dstRect = drawDefaultSolidCellLine(gc, rect, COLOR_BGROWFOCUS, COLOR_BGROWFOCUS);
			bg = COLOR_BGROWFOCUS;
		} else {
			dstRect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_LIGHTGRAY, COLOR_LINE_LIGHTGRAY);
			bg = getBackground();
		}
		drawCheckableImage(gc, dstRect, content, bg, focus);
		resetFont(gc);
	}

	/** Draws the content on bg: a Boolean as its check box, anything else as text. */
	protected void drawCheckableImage(GC gc, Rectangle rect, Object content, Color bg, boolean focus) {
		if (content instanceof Boolean) {
			drawCellContent(gc, rect, "", ((Boolean) content).booleanValue() ? IMAGE_CHECKED : IMAGE_UNCHECKED, getForeground(), bg);
		} else {
			drawCellContent(gc, rect, content == null ? "" : content.toString(), null, getForeground(), bg);
		}
	}
}
