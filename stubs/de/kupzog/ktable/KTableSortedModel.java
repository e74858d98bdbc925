/*
 * Stand-in for de.kupzog.ktable.KTableSortedModel (KTable library, not served): a KTableModel
 * that a subclass fills through the do* methods and that keeps the column widths and a sorted
 * order of the data rows. The public getters take rows in shown (sorted) order; the do* methods
 * get the subclass's own (model) rows, except doGetTooltipAt, which gets the shown row (the
 * client's reads the content back through getContentAt). initialize() starts over from the initial widths and
 * sorts again by the last comparator, so a refilled table keeps its sort column.
 */
package de.kupzog.ktable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class KTableSortedModel implements KTableModel {

	private Map<Integer, Integer> widths = new HashMap<Integer, Integer>();
	/** Model row of each shown data row (row minus the fixed rows); null while unsorted. */
	private int[] rowOrder;
	private KTableSortComparator comparator;
	private int sortColumn = -1;
	private int sortState = -1;

	public KTableSortedModel() {
	}

	public abstract Object doGetContentAt(int col, int row);

	public abstract void doSetContentAt(int col, int row, Object value);

	public abstract KTableCellEditor doGetCellEditor(int col, int row);

	public abstract KTableCellRenderer doGetCellRenderer(int col, int row);

	public abstract String doGetTooltipAt(int col, int row);

	public abstract int doGetRowCount();

	public abstract int doGetColumnCount();

	public abstract int getInitialColumnWidth(int col);

	public abstract int getInitialRowHeight(int row);

	public abstract int getRowHeightMinimum();

	public void initialize() {
		widths.clear();
		rowOrder = null;
		if (comparator != null) {
			sort(comparator);
		}
	}

	int getFixedRowCount() {
		return getFixedHeaderRowCount() + getFixedSelectableRowCount();
	}

	/** The model row shown at row. */
	public int mapRowIndex(int row) {
		int fixed = getFixedRowCount();
		if (rowOrder == null || row < fixed || row - fixed >= rowOrder.length) {
			return row;
		}
		return rowOrder[row - fixed];
	}

	/** The row at which the model row is shown. */
	public int unmapRowIndex(int modelRow) {
		if (rowOrder != null) {
			for (int i = 0; i < rowOrder.length; i++) {
				if (rowOrder[i] == modelRow) {
					return i + getFixedRowCount();
				}
			}
		}
		return modelRow;
	}

	/** Sorts the data rows with comparator (by its column and direction); the header shows it. */
	public void sort(KTableSortComparator comparator) {
		this.comparator = comparator;
		sortColumn = comparator.getColumnToSortOn();
		sortState = comparator.getSortDirection();
		int fixed = getFixedRowCount();
		int count = getRowCount() - fixed;
		if (sortColumn < 0 || sortState == -1 || count <= 0) {
			rowOrder = null;
			return;
		}
		Integer[] rows = new Integer[count];
		for (int i = 0; i < count; i++) {
			rows[i] = fixed + i;
		}
		Arrays.sort(rows, comparator);
		rowOrder = new int[count];
		for (int i = 0; i < count; i++) {
			rowOrder[i] = rows[i];
		}
	}

	public int getSortColumn() {
		return sortColumn;
	}

	/** 1 descending, 2 ascending, -1 not sorted. */
	public int getSortState() {
		return sortState;
	}

	public boolean isFixedCell(int col, int row) {
		return row < getFixedRowCount() || col < getFixedHeaderColumnCount() + getFixedSelectableColumnCount();
	}

	public Object getContentAt(int col, int row) {
		return doGetContentAt(col, mapRowIndex(row));
	}

	public void setContentAt(int col, int row, Object value) {
		doSetContentAt(col, mapRowIndex(row), value);
	}

	public String getTooltipAt(int col, int row) {
		return doGetTooltipAt(col, row);
	}

	public KTableCellEditor getCellEditor(int col, int row) {
		if (isFixedCell(col, row)) {
			return null;
		}
		return doGetCellEditor(col, mapRowIndex(row));
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		return doGetCellRenderer(col, mapRowIndex(row));
	}

	public int getRowCount() {
		return doGetRowCount();
	}

	public int getColumnCount() {
		return doGetColumnCount();
	}

	public int getColumnWidth(int col) {
		Integer width = widths.get(col);
		return width != null ? width : getInitialColumnWidth(col);
	}

	public void setColumnWidth(int col, int width) {
		widths.put(col, width);
	}

	public int getRowHeight(int row) {
		return Math.max(getInitialRowHeight(row), getRowHeightMinimum());
	}
}
