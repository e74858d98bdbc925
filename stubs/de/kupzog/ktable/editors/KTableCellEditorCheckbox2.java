/*
 * Stand-in for de.kupzog.ktable.editors.KTableCellEditorCheckbox2 (KTable library, not served): a
 * check box cell editor. A click inside the active area (its size, placed in the cell by the
 * SWTX.ALIGN_ bits hAlign and vAlign) flips a Boolean content at once; a click elsewhere in the
 * cell does nothing.
 */
package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.SWTX;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class KTableCellEditorCheckbox2 extends KTableCellEditor {

	private Point activeArea;
	private int hAlign;
	private int vAlign;

	public KTableCellEditorCheckbox2(Point activeArea, int hAlign, int vAlign) {
		this.activeArea = activeArea;
		this.hAlign = hAlign;
		this.vAlign = vAlign;
	}

	public void open(KTable table, int col, int row, Rectangle rect, Point click) {
		super.open(table, col, row, rect, click);
		Rectangle area = new Rectangle(SWTX.horizontal(hAlign, rect.x, rect.width, activeArea.x), SWTX.vertical(vAlign, rect.y, rect.height, activeArea.y),
				activeArea.x, activeArea.y);
		if (click != null && area.contains(click)) {
			close(true);
		}
	}

	public void close(boolean save) {
		if (save) {
			Object content = m_Model.getContentAt(m_Col, m_Row);
			if (content instanceof Boolean) {
				m_Model.setContentAt(m_Col, m_Row, Boolean.valueOf(!((Boolean) content).booleanValue()));
			}
		}
		super.close(save);
	}
}
