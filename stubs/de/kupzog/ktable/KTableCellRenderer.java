/*
 * Stand-in for de.kupzog.ktable.KTableCellRenderer (KTable library, not served): draws one cell.
 */
package de.kupzog.ktable;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public interface KTableCellRenderer {

	/**
	 * Draws content into rect. focus: the cell (or its row) is selected; fixed: a header cell;
	 * clicked: a header cell the mouse is pressed on.
	 */
	void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus, boolean fixed, boolean clicked, KTableModel model);
}
