/*
 * Stand-in for de.kupzog.ktable.renderers.TextCellRenderer (KTable library, not served): draws a
 * cell's content as text, as DefaultCellRenderer does.
 */
package de.kupzog.ktable.renderers;

public class TextCellRenderer extends DefaultCellRenderer {

	public TextCellRenderer(int style) {
		super(style);
	}
}
