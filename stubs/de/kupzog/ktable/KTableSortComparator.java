/*
 * Stand-in for de.kupzog.ktable.KTableSortComparator (KTable library, not served): orders the
 * data rows of a KTableSortedModel by one column. doCompare gives the order for direction 1
 * (descending, as the client's comparators are written); direction 2 (ascending) reverses it;
 * -1 is unsorted.
 */
package de.kupzog.ktable;

import java.util.Comparator;

public abstract class KTableSortComparator implements Comparator<Integer> {

	private KTableSortedModel model;
	private int column;
	private int direction;

	public KTableSortComparator(KTableSortedModel model, int column, int direction) {
		this.model = model;
		this.column = column;
		this.direction = direction;
	}

	/** Compares the contents of two model rows in the sort column. */
	public abstract int doCompare(Object content1, Object content2, int row1, int row2);

	public int compare(Integer row1, Integer row2) {
		int result = doCompare(model.doGetContentAt(column, row1), model.doGetContentAt(column, row2), row1, row2);
		return direction == 2 ? -result : result;
	}

	public KTableSortedModel getModel() {
		return model;
	}

	public int getColumnToSortOn() {
		return column;
	}

	public void setColumnToCompare(int column) {
		this.column = column;
	}

	public int getSortDirection() {
		return direction;
	}

	public void setSortDirection(int direction) {
		this.direction = direction;
	}
}
