/*
 * Stand-in for de.kupzog.ktable.KTable (KTable widget library, not served): a grid drawn on a
 * Canvas from its KTableModel. Every cell is drawn by the renderer the model gives for it, in the
 * model's column widths and row heights. The fixed header rows stay at the top, the data rows
 * scroll under them (scroll bars as needed). A click on a header cell is reported to the
 * selection listeners as fixedCellSelected; a click on a data cell selects its row (Ctrl and
 * Shift add to the selection with SWT.MULTI), opens the model's cell editor for it and is
 * reported as cellSelected. Double clicks go to the double-click listeners. A header border of a
 * resizable column can be dragged; Up and Down move the selection. Rows given to listeners and
 * taken by getRowSelection / setSelection are model rows (see KTableSortedModel.mapRowIndex).
 */
package de.kupzog.ktable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class KTable extends Canvas {

	/** How near to a header cell's right border a press starts resizing the column. */
	static final int RESIZE_MARGIN = 3;

	private KTableModel model;
	private List<KTableCellSelectionListener> selectionListeners = new ArrayList<KTableCellSelectionListener>();
	private List<KTableCellDoubleClickListener> doubleClickListeners = new ArrayList<KTableCellDoubleClickListener>();
	/** Selected model rows. */
	private TreeSet<Integer> selection = new TreeSet<Integer>();
	/** Shown row where Shift-selection starts, and the column last clicked. */
	private int anchorRow = -1;
	private int focusCol = 0;
	private int scrollX;
	private int scrollY;
	private int resizeCol = -1;
	private int resizeStartX;
	private int resizeWidth;
	private String toolTip;

	public KTable(Composite parent, int style) {
		super(parent, style | SWT.V_SCROLL | SWT.H_SCROLL | SWT.DOUBLE_BUFFERED);
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Paint:
					paint(e.gc);
					break;
				case SWT.Resize:
					updateScrollBars();
					break;
				case SWT.MouseDown:
					mouseDown(e);
					break;
				case SWT.MouseUp:
					mouseUp(e);
					break;
				case SWT.MouseMove:
					mouseMove(e);
					break;
				case SWT.MouseDoubleClick:
					mouseDoubleClick(e);
					break;
				case SWT.KeyDown:
					keyDown(e);
					break;
				}
			}
		};
		int[] types = { SWT.Paint, SWT.Resize, SWT.MouseDown, SWT.MouseUp, SWT.MouseMove, SWT.MouseDoubleClick, SWT.KeyDown };
		for (int type : types) {
			addListener(type, listener);
		}
		getVerticalBar().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				scrollY = getVerticalBar().getSelection();
				KTable.super.redraw();
			}
		});
		getHorizontalBar().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				scrollX = getHorizontalBar().getSelection();
				KTable.super.redraw();
			}
		});
	}

	public void setModel(KTableModel model) {
		this.model = model;
		selection.clear();
		anchorRow = -1;
		scrollX = 0;
		scrollY = 0;
		redraw();
	}

	public KTableModel getModel() {
		return model;
	}

	public void addCellSelectionListener(KTableCellSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void addCellDoubleClickListener(KTableCellDoubleClickListener listener) {
		doubleClickListeners.add(listener);
	}

	/** The selected model rows, in ascending order. */
	public int[] getRowSelection() {
		int[] rows = new int[selection.size()];
		int i = 0;
		for (Integer row : selection) {
			rows[i++] = row;
		}
		return rows;
	}

	/** Selects the model row alone (no listener is told); scroll brings it into view. */
	public void setSelection(int col, int row, boolean scroll) {
		selection.clear();
		selection.add(row);
		focusCol = col;
		anchorRow = shownRow(row);
		if (scroll) {
			showRow(anchorRow);
		}
		redraw();
	}

	/** Recomputes the scroll bars from the model, then repaints. */
	public void redraw() {
		updateScrollBars();
		super.redraw();
	}

	int fixedRows() {
		return model.getFixedHeaderRowCount() + model.getFixedSelectableRowCount();
	}

	int modelRow(int row) {
		return model instanceof KTableSortedModel ? ((KTableSortedModel) model).mapRowIndex(row) : row;
	}

	int shownRow(int modelRow) {
		return model instanceof KTableSortedModel ? ((KTableSortedModel) model).unmapRowIndex(modelRow) : modelRow;
	}

	int columnWidth(int col) {
		return col == resizeCol ? resizeWidth : model.getColumnWidth(col);
	}

	int headerHeight() {
		int height = 0;
		for (int row = 0, fixed = Math.min(fixedRows(), model.getRowCount()); row < fixed; row++) {
			height += model.getRowHeight(row);
		}
		return height;
	}

	void updateScrollBars() {
		if (isDisposed()) {
			return;
		}
		Rectangle area = getClientArea();
		int width = 0;
		int dataHeight = 0;
		int headerHeight = 0;
		if (model != null) {
			for (int col = 0, cols = model.getColumnCount(); col < cols; col++) {
				width += columnWidth(col);
			}
			headerHeight = headerHeight();
			for (int row = fixedRows(), rows = model.getRowCount(); row < rows; row++) {
				dataHeight += model.getRowHeight(row);
			}
		}
		int visibleHeight = Math.max(area.height - headerHeight, 1);
		scrollY = Math.max(0, Math.min(scrollY, dataHeight - visibleHeight));
		setBar(getVerticalBar(), dataHeight, visibleHeight, scrollY, 20);
		int visibleWidth = Math.max(area.width, 1);
		scrollX = Math.max(0, Math.min(scrollX, width - visibleWidth));
		setBar(getHorizontalBar(), width, visibleWidth, scrollX, 20);
	}

	void setBar(ScrollBar bar, int total, int visible, int selection, int increment) {
		bar.setValues(selection, 0, Math.max(total, 1), Math.min(visible, Math.max(total, 1)), increment, visible);
		bar.setVisible(total > visible);
	}

	void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(area);
		if (model == null) {
			return;
		}
		int rows = model.getRowCount();
		int fixed = Math.min(fixedRows(), rows);
		int headerHeight = headerHeight();
		gc.setClipping(0, headerHeight, area.width, Math.max(area.height - headerHeight, 0));
		int y = headerHeight - scrollY;
		for (int row = fixed; row < rows && y < area.height; row++) {
			int height = model.getRowHeight(row);
			if (y + height > headerHeight) {
				paintRow(gc, area, row, y, height, selection.contains(modelRow(row)), row < fixedRows());
			}
			y += height;
		}
		gc.setClipping((Rectangle) null);
		y = 0;
		for (int row = 0; row < fixed; row++) {
			int height = model.getRowHeight(row);
			paintRow(gc, area, row, y, height, false, true);
			y += height;
		}
	}

	void paintRow(GC gc, Rectangle area, int row, int y, int height, boolean selected, boolean fixedRow) {
		int x = -scrollX;
		int fixedCols = model.getFixedHeaderColumnCount() + model.getFixedSelectableColumnCount();
		for (int col = 0, cols = model.getColumnCount(); col < cols && x < area.width; col++) {
			int width = columnWidth(col);
			if (x + width > 0 && width > 0) {
				KTableCellRenderer renderer = model.getCellRenderer(col, row);
				Object content = model.getContentAt(col, row);
				if (renderer != null) {
					renderer.drawCell(gc, new Rectangle(x, y, width, height), col, row, content, selected, fixedRow || col < fixedCols, false, model);
				}
			}
			x += width;
		}
	}

	/** The shown column and row at a point of the client area, or null outside the cells. */
	int[] cellAt(int px, int py) {
		if (model == null) {
			return null;
		}
		int col = -1;
		for (int x = -scrollX, c = 0, cols = model.getColumnCount(); c < cols; c++) {
			x += columnWidth(c);
			if (px < x) {
				col = c;
				break;
			}
		}
		int headerHeight = headerHeight();
		int rows = model.getRowCount();
		int fixed = Math.min(fixedRows(), rows);
		int row = -1;
		int y = 0;
		if (py < headerHeight) {
			for (int r = 0; r < fixed; r++) {
				y += model.getRowHeight(r);
				if (py < y) {
					row = r;
					break;
				}
			}
		} else {
			y = headerHeight - scrollY;
			for (int r = fixed; r < rows; r++) {
				y += model.getRowHeight(r);
				if (py < y) {
					row = r;
					break;
				}
			}
		}
		return col < 0 || row < 0 ? null : new int[] { col, row };
	}

	Rectangle cellBounds(int col, int row) {
		int x = -scrollX;
		for (int c = 0; c < col; c++) {
			x += columnWidth(c);
		}
		int y = row < fixedRows() ? 0 : headerHeight() - scrollY;
		for (int r = row < fixedRows() ? 0 : fixedRows(); r < row; r++) {
			y += model.getRowHeight(r);
		}
		return new Rectangle(x, y, columnWidth(col), model.getRowHeight(row));
	}

	/** The column whose right border in the header is at x, when it may be resized; else -1. */
	int resizableColumnAt(int px, int py) {
		if (model == null || py >= headerHeight()) {
			return -1;
		}
		for (int x = -scrollX, c = 0, cols = model.getColumnCount(); c < cols; c++) {
			x += columnWidth(c);
			if (Math.abs(px - x) <= RESIZE_MARGIN) {
				return model.isColumnResizable(c) ? c : -1;
			}
		}
		return -1;
	}

	void mouseDown(Event e) {
		if (model == null) {
			return;
		}
		setFocus();
		if (e.button == 1) {
			int col = resizableColumnAt(e.x, e.y);
			if (col >= 0) {
				resizeWidth = model.getColumnWidth(col);
				resizeCol = col;
				resizeStartX = e.x - resizeWidth;
				return;
			}
		}
		int[] cell = cellAt(e.x, e.y);
		if (cell == null) {
			return;
		}
		int col = cell[0];
		int row = cell[1];
		if (row < model.getFixedHeaderRowCount()) {
			for (KTableCellSelectionListener listener : new ArrayList<KTableCellSelectionListener>(selectionListeners)) {
				listener.fixedCellSelected(col, row, e.stateMask);
			}
			return;
		}
		selectRow(row, e.stateMask);
		focusCol = col;
		super.redraw();
		if (e.button == 1) {
			KTableCellEditor editor = model.getCellEditor(col, row);
			if (editor != null) {
				editor.open(this, col, row, cellBounds(col, row), new Point(e.x, e.y));
			}
		}
		fireCellSelected(col, row, e.stateMask);
	}

	void selectRow(int row, int stateMask) {
		boolean multi = (getStyle() & SWT.MULTI) != 0;
		if (multi && (stateMask & SWT.SHIFT) != 0 && anchorRow >= 0) {
			selection.clear();
			for (int r = Math.min(anchorRow, row), last = Math.max(anchorRow, row); r <= last; r++) {
				selection.add(modelRow(r));
			}
			return;
		}
		if (multi && (stateMask & SWT.MOD1) != 0) {
			if (!selection.remove(modelRow(row))) {
				selection.add(modelRow(row));
			}
		} else {
			selection.clear();
			selection.add(modelRow(row));
		}
		anchorRow = row;
	}

	void fireCellSelected(int col, int row, int stateMask) {
		for (KTableCellSelectionListener listener : new ArrayList<KTableCellSelectionListener>(selectionListeners)) {
			listener.cellSelected(col, modelRow(row), stateMask);
		}
	}

	void mouseUp(Event e) {
		if (resizeCol >= 0) {
			int col = resizeCol;
			resizeCol = -1;
			model.setColumnWidth(col, resizeWidth);
			redraw();
		}
	}

	void mouseMove(Event e) {
		if (resizeCol >= 0) {
			resizeWidth = Math.max(e.x - resizeStartX, RESIZE_MARGIN * 2);
			redraw();
			return;
		}
		setCursor(resizableColumnAt(e.x, e.y) >= 0 ? getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE) : null);
		int[] cell = cellAt(e.x, e.y);
		String tip = cell == null ? null : model.getTooltipAt(cell[0], cell[1]);
		if (tip != null && tip.length() == 0) {
			tip = null;
		}
		if (tip == null ? toolTip != null : !tip.equals(toolTip)) {
			toolTip = tip;
			setToolTipText(tip);
		}
	}

	void mouseDoubleClick(Event e) {
		int[] cell = cellAt(e.x, e.y);
		if (cell == null || resizableColumnAt(e.x, e.y) >= 0) {
			return;
		}
		boolean fixed = cell[1] < model.getFixedHeaderRowCount();
		for (KTableCellDoubleClickListener listener : new ArrayList<KTableCellDoubleClickListener>(doubleClickListeners)) {
			if (fixed) {
				listener.fixedCellDoubleClicked(cell[0], cell[1], e.stateMask);
			} else {
				listener.cellDoubleClicked(cell[0], modelRow(cell[1]), e.stateMask);
			}
		}
	}

	void keyDown(Event e) {
		if (model == null || (e.keyCode != SWT.ARROW_UP && e.keyCode != SWT.ARROW_DOWN)) {
			return;
		}
		int first = model.getFixedHeaderRowCount();
		int last = model.getRowCount() - 1;
		if (last < first) {
			return;
		}
		int row = anchorRow < first ? first : anchorRow + (e.keyCode == SWT.ARROW_UP ? -1 : 1);
		row = Math.max(first, Math.min(row, last));
		selectRow(row, 0);
		showRow(row);
		redraw();
		fireCellSelected(focusCol, row, e.stateMask);
	}

	/** Scrolls so the shown row is in view. */
	void showRow(int row) {
		if (model == null || row < fixedRows() || row >= model.getRowCount()) {
			return;
		}
		int top = 0;
		for (int r = fixedRows(); r < row; r++) {
			top += model.getRowHeight(r);
		}
		int visible = getClientArea().height - headerHeight();
		if (top < scrollY) {
			scrollY = top;
		} else if (top + model.getRowHeight(row) > scrollY + visible) {
			scrollY = top + model.getRowHeight(row) - visible;
		}
	}
}
