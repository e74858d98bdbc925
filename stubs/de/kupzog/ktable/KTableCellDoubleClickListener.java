/*
 * Stand-in for de.kupzog.ktable.KTableCellDoubleClickListener (KTable library, not served): told
 * when a data cell or a fixed (header) cell is double-clicked.
 */
package de.kupzog.ktable;

public interface KTableCellDoubleClickListener {

	void cellDoubleClicked(int col, int row, int statemask);

	void fixedCellDoubleClicked(int col, int row, int statemask);
}
