/*
 * Stand-in for de.kupzog.ktable.KTableModel of the KTable widget library (not served): what KTable
 * asks its model for. Rows and columns are counted from 0 and include the fixed (header) ones.
 */
package de.kupzog.ktable;

public interface KTableModel {

	Object getContentAt(int col, int row);

	void setContentAt(int col, int row, Object value);

	String getTooltipAt(int col, int row);

	/** The editor for a cell, or null when the cell is not editable. */
	KTableCellEditor getCellEditor(int col, int row);

	KTableCellRenderer getCellRenderer(int col, int row);

	int getRowCount();

	int getColumnCount();

	/** Header rows at the top: they do not scroll, and a click on them is a fixed-cell click. */
	int getFixedHeaderRowCount();

	int getFixedHeaderColumnCount();

	/** Fixed rows under the header rows that can be selected like data rows. */
	int getFixedSelectableRowCount();

	int getFixedSelectableColumnCount();

	int getColumnWidth(int col);

	void setColumnWidth(int col, int width);

	boolean isColumnResizable(int col);

	int getRowHeight(int row);
}
