/*
 * Stand-in for de.kupzog.ktable.KTableCellSelectionListener (KTable library, not served): told when
 * a data cell or a fixed (header) cell is clicked.
 */
package de.kupzog.ktable;

public interface KTableCellSelectionListener {

	void cellSelected(int col, int row, int statemask);

	void fixedCellSelected(int col, int row, int statemask);
}
