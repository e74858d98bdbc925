/*
 * Stand-in for de.kupzog.ktable.renderers.FixedCellRenderer (KTable library, not served): draws
 * header cells. With style bit 8 the sorted column's header shows IMAGE_ARROWDOWN (sort state 1)
 * or IMAGE_ARROWUP (sort state 2) at its right.
 */
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableModel;
import de.kupzog.ktable.KTableSortedModel;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class FixedCellRenderer extends DefaultCellRenderer {

	public static Image IMAGE_ARROWUP = arrow(true);
	public static Image IMAGE_ARROWDOWN = arrow(false);

	/** A grey 9 x 5 triangle pointing up or down. */
	static Image arrow(boolean up) {
		PaletteData palette = new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(110, 110, 110) });
		ImageData data = new ImageData(9, 5, 1, palette);
		data.transparentPixel = 0;
		for (int line = 0; line < 5; line++) {
			int y = up ? line : 4 - line;
			for (int x = 4 - line; x <= 4 + line; x++) {
				data.setPixel(x, y, 1);
			}
		}
		return new Image(Display.getDefault(), data);
	}

	public FixedCellRenderer(int style) {
		super(style);
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus, boolean fixed, boolean clicked, KTableModel model) {
		applyFont(gc);
		Rectangle dstRect = drawDefaultSolidCellLine(gc, rect, COLOR_LINE_DARKGRAY, COLOR_LINE_DARKGRAY);
		drawCellContent(gc, dstRect, col, row, content, model, getBackground(), getForeground());
		resetFont(gc);
	}

	/** The header text, and the sort arrow when this is the sorted column. */
	protected void drawCellContent(GC gc, Rectangle rect, int col, int row, Object content, KTableModel model, Color bg, Color fg) {
		Image arrow = null;
		if ((m_Style & 8) != 0 && row == 0 && model instanceof KTableSortedModel && ((KTableSortedModel) model).getSortColumn() == col) {
			int state = ((KTableSortedModel) model).getSortState();
			arrow = state == 1 ? IMAGE_ARROWDOWN : state == 2 ? IMAGE_ARROWUP : null;
		}
		Rectangle textRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
		if (arrow != null) {
			textRect.width -= arrow.getBounds().width + 6;
		}
		drawCellContent(gc, textRect, content == null ? "" : content.toString(), null, fg, bg);
		if (arrow != null) {
			gc.setBackground(bg);
			gc.fillRectangle(textRect.x + textRect.width, rect.y, rect.width - textRect.width, rect.height);
			Rectangle bounds = arrow.getBounds();
			gc.drawImage(arrow, rect.x + rect.width - bounds.width - 3, rect.y + (rect.height - bounds.height) / 2);
		}
	}
}
