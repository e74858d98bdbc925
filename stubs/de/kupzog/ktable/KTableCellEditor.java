/*
 * Stand-in for de.kupzog.ktable.KTableCellEditor (KTable library, not served): edits one cell of
 * a KTable. KTable opens the editor that the model gives for a clicked cell; the editor writes
 * its value into the model when it closes with save.
 */
package de.kupzog.ktable;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public abstract class KTableCellEditor {

	protected KTableModel m_Model;
	protected KTable m_Table;
	protected Rectangle m_Rect;
	protected int m_Col;
	protected int m_Row;

	/** Starts editing the cell at rect; click is where the mouse went down, in table coordinates. */
	public void open(KTable table, int col, int row, Rectangle rect, Point click) {
		m_Table = table;
		m_Model = table.getModel();
		m_Col = col;
		m_Row = row;
		m_Rect = rect;
	}

	/** Ends editing; a subclass saves its value into the model first when save is true. */
	public void close(boolean save) {
		if (m_Table != null && !m_Table.isDisposed()) {
			m_Table.redraw();
		}
	}
}
