/*
 * Stand-in for de.kupzog.ktable.KTableSortOnClick (KTable library, not served): sorts a KTable
 * when a header cell is clicked. Clicks on the same column go descending (1), ascending (2),
 * unsorted (-1); a click on another column starts again at descending.
 */
package de.kupzog.ktable;

public class KTableSortOnClick implements KTableCellSelectionListener {

	private KTable table;
	private KTableSortComparator comparator;

	public KTableSortOnClick(KTable table, KTableSortComparator comparator) {
		this.table = table;
		this.comparator = comparator;
	}

	public void cellSelected(int col, int row, int statemask) {
	}

	public void fixedCellSelected(int col, int row, int statemask) {
		if (!(table.getModel() instanceof KTableSortedModel)) {
			return;
		}
		KTableSortedModel model = (KTableSortedModel) table.getModel();
		if (row >= model.getFixedHeaderRowCount() || col < model.getFixedHeaderColumnCount()) {
			return;
		}
		int state = 1;
		if (model.getSortColumn() == col) {
			if (model.getSortState() == 1) {
				state = 2;
			} else if (model.getSortState() == 2) {
				state = -1;
			}
		}
		comparator.setColumnToCompare(col);
		comparator.setSortDirection(state);
		model.sort(comparator);
		table.redraw();
	}
}
