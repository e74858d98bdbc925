/*
 * Builds a scrollable table out of plain SWT composites: a header row of column widgets, a body of
 * row controls holding cells, and a footer panel, all stacked inside a scroll composite. Columns
 * and rows are kept in the shared columns and items lists. recalculateColumns measures every
 * header and cell to fill columnWidths and maxRowHeight, and applyLayoutData, run by refresh,
 * turns those numbers into GridData hints, row colors and listeners. Call recalculateColumns after
 * adding columns or rows and before refresh. Selection is one highlighted row held in
 * selectedItem, kept apart from the per-cell check buttons that a header button can toggle
 * together. Dragging a header's custom control shows a Tracker line and applies the width change
 * to that column's header and cells.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tracker;

public class KSTable extends Composite implements ResourceInterface {

	/**
	 * Floor for a column width after a drag resize, and the width hint given to a grabbing column
	 * whose sortPriority is -1.
	 */
	int minColumnWidth = 40;
	/**
	 * One value used as the header's left, right and top margin, the body's margins and vertical
	 * spacing, and each row's horizontal spacing; it is also added to each header's width and
	 * height hints.
	 */
	int margin = 0;
	Color backgroundColor = swtResources.getColor(R.color_white);

	Color selectedRowColor = swtResources.getSkinColor(R.color_bluec4);
	Color evenRowColor = swtResources.getColor(R.color_white);
	Color oddRowColor = swtResources.getSkinColor(R.color_blueed);
	boolean headerVisible = true;

	List<KsTableColumn> columns = new ArrayList<KsTableColumn>();
	/**
	 * May lag behind columns.size(); getColumnCount raises it to the list size, and clearColumns
	 * sets it to -1.
	 */
	int columnCount;

	List<KsTableItem> items = new ArrayList<KsTableItem>();;

	GridLayout headerLayout;

	KSScrollComposite scrollComposite;
	Composite contentComposite;
	Composite headerComposite;
	Composite bodyComposite;
	
	Composite footerPanel;
	private KsTableItem selectedItem;
	
	public KSTable(Composite parent) {
		this(parent, SWT.NONE);
	}

	public KSTable(Composite parent, int style) {
		super(parent, style);
		createWidgets();
	}

	/**
	 * -1 means unset; applyLayoutData only applies a cell height hint when this is above zero.
	 */
	private int rowHeight = -1;
	/**
	 * Filled by recalculateColumns with each column's widest measured size and read by
	 * applyLayoutData, so recalculateColumns has to run before refresh once columns exist; drag
	 * resizing adds its delta here too.
	 */
	private int[] columnWidths;
	private int maxRowHeight;
	private MouseAdapter selectAllListener;
	private MouseAdapter headerCheckListener;
	private MouseAdapter itemSelectListener;
	private KeyAdapter scrollKeyListener;
	/**
	 * Press position shared between ExtrudeListener and resizeColumnByDrag; null means no drag is
	 * in progress.
	 */
	private Point dragStart;

	private void createWidgets() {

		FillLayout fillLayout = new FillLayout();
		setLayout(fillLayout);

		// The scroll composite owns the content view; everything else hangs under it so that the
		// whole table scrolls together.
		scrollComposite = new KSScrollComposite(this);

		Composite view = scrollComposite.getContent();

		view.setLayout(createGridLayout(1));

		contentComposite = new Composite(view, SWT.NONE);
		contentComposite.setLayout(createGridLayout(1));
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		headerComposite = new Composite(contentComposite, SWT.NONE) {

			// GridLayout lays out what getChildren returns, so hidden header columns get no grid
			// slot and take no space.
			@Override
			public Control[] getChildren() {
				List<Control> viewableChildren = new ArrayList<Control>();
				for (Control c : super.getChildren()) {
					if (c.getVisible()) {
						viewableChildren.add(c);
					}
				}
				return viewableChildren.toArray(new Control[viewableChildren.size()]);
			}

		};

		headerLayout = createGridLayout(1);
		headerComposite.setLayout(headerLayout);
		headerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		bodyComposite = new Composite(contentComposite, SWT.NONE) {
			@Override
			public Control[] getChildren() {
				List<Control> viewableChildren = new ArrayList<Control>();
				// The index only advances on a kept entry: a null or disposed row is removed from
				// items in place and the same index is checked again, so this layout call also
				// prunes the row list.
				for (int i = 0; i < items.size();) {
					Control c = items.get(i);
					if (c != null && !c.isDisposed()) {
						if (c.getVisible()) {
							viewableChildren.add(c);
						}
						i++;
					} else {
						items.remove(i);
					}

				}
				return viewableChildren.toArray(new Control[viewableChildren.size()]);
			}
		};

		bodyComposite.setLayout(createGridLayout(1));
		bodyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Arrow-key scrolling works from the body as well as from every cell, where
		// applyLayoutData attaches the same listener.
		bodyComposite.addKeyListener(getScrollKeyListener());
		//底部

		footerPanel = new KsEnableVisiblePanel(contentComposite, SWT.NONE);
		footerPanel.setLayout(createGridLayout(1));
		footerPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		footerPanel.setBackground(swtResources.getColor(R.color_white));

	}

	/**
	 * Returns the larger of the stored count and the number of columns and stores it back; after
	 * clearColumns sets -1, the next call returns columns.size().
	 */
	public int getColumnCount() {
		PrintInfoUtil.print(" -----columnCount: " + columnCount + " " + columns.size());
		if (columnCount < columns.size()) {
			columnCount = columns.size();
		}
		return columnCount;
	}

	void insertColumn(KsTableColumn column, int index) {
		columns.add(index, column);
	}

	/**
	 * Null is accepted into the list; a real row that has no layout data gets FILL_HORIZONTAL so
	 * that it stretches across the body.
	 */
	void insertItem(KsTableItem item, int index) {
		items.add(index, item);
		if (item != null) {
			GridData data = (GridData) item.getLayoutData();
			if (data == null) {
				data = new GridData(GridData.FILL_HORIZONTAL);
				item.setLayoutData(data);
			}
		}
	}

	/**
	 * Stored only; nothing changes on screen until the next recalculateColumns or refresh.
	 */
	public KSTable setMarginColor(int margin, Color backgroundColor) {
		this.margin = margin;
		this.backgroundColor = backgroundColor;
		return this;
	}

	/**
	 * A null argument keeps the current color; the odd-row color is not changed here.
	 */
	public KSTable setRowColors(Color selectedRowColor, Color evenRowColor) {
		if (selectedRowColor != null)
			this.selectedRowColor = selectedRowColor;
		if (evenRowColor != null)
			this.evenRowColor = evenRowColor;
		return this;
	}

	/**
	 * Measures each column's header, and for columns whose sortPriority is -1 also every row's
	 * cell in that column, keeping the largest width in columnWidths[i] and the tallest header in
	 * maxRowHeight, then applies the result with applyLayoutData.
	 */
	public void recalculateColumns() {

		// With the CHECK style, column 0 is the check column and must carry a filterButton, which
		// works as the header select-all checkbox.
		if ((getStyle() & SWT.CHECK) != 0) {
			KsTableColumn checkColumn = columns.get(0);
			if (checkColumn == null) {
				checkColumn = new KsTableColumn(this);
				columns.remove(0);
				columns.add(0, checkColumn);
			}
			if (checkColumn.filterButton == null) {
				checkColumn.ensureFilterButton();
			}
		}
		columnWidths = new int[getColumnCount()];
		maxRowHeight = -1;
		// Not a zero size: a computed size equal to this 64 by 64 point is replaced by 1 by 1
		// below, both for headers and for cells.
		Point zeroPoint = new Point(64, 64);
		headerLayout.numColumns = columnCount;
		headerLayout.marginRight = headerLayout.marginLeft = headerLayout.marginTop = margin;
		// Columns missing from the list, or null entries, are filled with new KsTableColumn
		// objects so that indexes 0 to columnCount-1 are always valid afterwards.
		for (int i = 0; i < columnCount; i++) {
			KsTableColumn checkColumn;
			if (columns.size() > i) {
				checkColumn = columns.get(i);
			} else {
				checkColumn = new KsTableColumn(this);
				columns.add(checkColumn);
			}
			if (checkColumn == null) {
				checkColumn = new KsTableColumn(this);
				columns.remove(i);
				columns.add(i, checkColumn);
			}

			if (checkColumn.filterButton != null) {
				alignCheckbox(checkColumn.filterButton);
				// Each listener is removed and then added so that repeated recalculation never
				// attaches it twice.
				checkColumn.filterButton.removeMouseListener(getSelectAllListener());
				checkColumn.filterButton.addMouseListener(getSelectAllListener());
			}

			// Every column except the last gets FILL_VERTICAL data on its custom control, which
			// applyLayoutData later makes the drag handle for resizing.
			if (i != columnCount - 1) {
				Control c = checkColumn.getCustomControl();
				if (c.getLayoutData() == null) {
					c.setLayoutData(new GridData(GridData.FILL_VERTICAL));
				}
			}

			Point size = checkColumn.computeSize(checkColumn.sortPriority, checkColumn.sortKey);
			if (zeroPoint.equals(size)) {
				size = new Point(1, 1);
			}
			if (size.y > maxRowHeight) {
				maxRowHeight = size.y;
			}
			columnWidths[i] = size.x;
			if (checkColumn.sortPriority == -1) {

				// A row with no cells is skipped; a null or disposed row is removed, and j-- makes
				// the loop re-read the same index.
				for (int j = 0; j < items.size(); j++) {

					KsTableItem item = items.get(j);
					if (item != null && !item.isDisposed()) {
						if (item.getCellCount() == 0) {
							continue;
						}
						KsTableItemCell t;
						if (i < item.getCellCount()) {
							t = item.getCell(i);
						} else {
							// When the row has fewer cells than columns, a new cell is created in
							// that row and index i is read back from it.
							t = new KsTableItemCell(item, SWT.NONE);
							t = item.getCell(i);
						}

						if (t == null || t.isDisposed()) {
							item.replaceCell(i);
							t = item.getCell(i);
						}

						// If the column has a header checkbox, each row cell in that column gets
						// its own check button, whose clicks update the header state.
						if (checkColumn.filterButton != null) {
							if (t.checkButton == null) {
								t.checkButton = new Button(t, SWT.CHECK);
								t.checkButton.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
							}
							t.checkButton.removeMouseListener(getHeaderCheckListener());
							t.checkButton.addMouseListener(getHeaderCheckListener());
						}

						if (t.checkButton != null) {
							alignCheckbox(t.checkButton);
						}

						size = t.computeSize(-1, -1);

						if (zeroPoint.equals(size)) {
							size = new Point(1, 1);
						}
						if (size.x > columnWidths[i]) {
							columnWidths[i] = size.x;
						}
					} else {
						items.remove(j--);
					}
				}
			}
		}
		applyLayoutData();
	}

	/**
	 * Turns columnWidths and maxRowHeight into layout hints on headers and cells, sets row colors,
	 * and attaches the drag, selection and key listeners; it does not measure anything itself.
	 */
	private void applyLayoutData() {
		//header背景
		headerComposite.setVisible(headerVisible);
		headerComposite.setBackground(backgroundColor);
		//body背景
		bodyComposite.setBackground(backgroundColor);
		GridLayout bLayout = (GridLayout) bodyComposite.getLayout();
		bLayout.marginRight = bLayout.marginLeft = bLayout.marginTop = bLayout.marginBottom = bLayout.verticalSpacing = margin;

		// Becomes true once any column grabs excess width; if no column grabs, the last column is
		// made to grab so that the row fills the table.
		boolean grabAppliedToSubsequentColumns = false;
		Point customCellSize = null;
		//迭代列
		for (int i = 0; i < columnCount; i++) {

			KsTableColumn col = columns.get(i);
			int width = columnWidths[i];
			int height = maxRowHeight;
			//应用行列数据
			GridData columnGrid = (GridData) col.getLayoutData();
			if (columnGrid == null) {
				// Header hints include the margin: width 80 with margin 2 gives a widthHint of 82.
				columnGrid = new GridData(width + margin, height + margin);
				col.setLayoutData(columnGrid);
			} else {
				columnGrid.widthHint = width + margin;
				columnGrid.heightHint = height + margin;
			}
			if (columnGrid.grabExcessHorizontalSpace) {
				// A grabbing column that is not sortable starts from minColumnWidth and fills the
				// rest; a sortable one keeps its measured width as the minimum.
				if (col.sortPriority == -1) {
					columnGrid.widthHint = width = minColumnWidth;
				}
				columnGrid.horizontalAlignment = SWT.FILL;
			}

			grabAppliedToSubsequentColumns = grabAppliedToSubsequentColumns || columnGrid.grabExcessHorizontalSpace;
			if (i != columnCount - 1) {//列宽拖拽
				Control c = col.getCustomControl();
				if (c.getLayoutData() == null) {
					c.setLayoutData(new GridData(GridData.FILL_VERTICAL));
				}
				// Remove-then-add keeps exactly one ExtrudeListener on the handle across
				// refreshes.
				c.removeMouseListener(extrudeListener);
				c.addMouseListener(extrudeListener);
				c.removeMouseMoveListener(extrudeListener);
				c.addMouseMoveListener(extrudeListener);

			} else if (!grabAppliedToSubsequentColumns) {//最后一列
				columnGrid.grabExcessHorizontalSpace = true;
			}

			if (i == columnCount - 1) {
				if (customCellSize == null) {
					customCellSize = col.computeCustomSize();
				}
				// The last column is widened by half of its custom size unless that size reports
				// -1: width 80 with a custom width of 20 gives 90.
				if (customCellSize.x == -1) {
					columnGrid.widthHint = width;
				} else {
					columnGrid.widthHint = width + customCellSize.x / 2;
				}
			}

			for (int j = 0; j < items.size(); j++) {

				KsTableItem item = items.get(j);
				GridLayout itemLayout = (GridLayout) item.getLayout();
				if (itemLayout == null) {
					itemLayout = createGridLayout(columnCount);
					item.setLayout(itemLayout);
				}
				if (itemLayout.numColumns != columnCount) {
					itemLayout.numColumns = columnCount;
				}
				itemLayout.horizontalSpacing = margin;
				item.setBackground(backgroundColor);

				if (item.getCellCount() == 0) {
					continue;
				}

				// Row-wide listeners are attached only on the first column's pass, so each row
				// handles them once per refresh.
				if (i == 0) {
					item.removeMouseListenerFromAll(getItemSelectListener());
					item.addMouseListenerToAll(getItemSelectListener());

					item.removeKeyAdapterFromAll(getScrollKeyListener());
					item.addKeyAdapterToAll(getScrollKeyListener());
				}

				KsTableItemCell tableCell = item.getCell(i);
				if (tableCell != null) {
					// The highlight wins over striping; striping uses the list index j, which
					// counts hidden rows too, so index 0 is even.
					if (item.selected) {
						tableCell.setBackground(selectedRowColor);
					} else {
						if (j % 2 == 0) {
							tableCell.setBackground(evenRowColor);
						} else {
							tableCell.setBackground(oddRowColor);
						}
					}

					//单元格文本图片背景
					tableCell.setBackgroundMode(1073741824);

					GridData cellGridData = tableCell.getGridData();
					if (cellGridData == null) {
						cellGridData = new GridData();
						tableCell.setLayoutData(cellGridData);
					}

					// Cells take the column width without the margin, because the row's horizontal
					// spacing already supplies it; only a visible last column gets the extra
					// custom width.
					if (!col.getVisible() || i != columnCount - 1) {
						cellGridData.widthHint = width;
					} else {
						if (customCellSize == null) {
							customCellSize = col.computeCustomSize();
						}
						if (customCellSize.x == -1) {
							cellGridData.widthHint = width;
						} else {
							cellGridData.widthHint = width + customCellSize.x / 2;
						}

						if (tableCell.textLabel != null && !tableCell.textLabel.isDisposed()) {
							((GridData) tableCell.textLabel.getLayoutData()).grabExcessHorizontalSpace = false;
						}
					}

					if (rowHeight > 0)
						cellGridData.heightHint = rowHeight;
					// Cells copy the header's grab flag so that a stretching column stretches in
					// every row as well.
					cellGridData.grabExcessHorizontalSpace = ((GridData) col.getLayoutData()).grabExcessHorizontalSpace;
					if (cellGridData.grabExcessHorizontalSpace) {
						cellGridData.horizontalAlignment = SWT.FILL;
					}
				}

			}

		}

	}

	/**
	 * An index outside the row list is ignored.
	 */
	public void selectItemAt(int index, boolean selected) {
		if (index < 0 || index >= items.size()) {
			return;
		}

		selectItem(items.get(index), selected);
	}

	/**
	 * Rows that are null, disposed or have no cells are ignored; selecting a new row goes through
	 * setSingleSelection so that all other rows are cleared, while any other case just sets the
	 * flag and drops selectedItem on deselect.
	 */
	public void selectItem(KsTableItem item, boolean selected) {
		if (item == null || item.isDisposed() || item.getCellCount() < 1) {
			return;
		}
		if (selected && !item.selected && !item.equals(selectedItem)) {
			setSingleSelection(item);
		} else {
			item.setSelected(selected);

			if (!selected && item.equals(selectedItem)) {
				selectedItem = null;
			}
		}
	}

	/**
	 * Uses the first column that is non-null and not disposed as the check column, then collects
	 * rows whose cell there has a selected check button; with no checks the highlighted row is
	 * returned, and null comes back when there are no rows, or no usable column and no highlight.
	 */
	public KsTableItem[] getCheckedItems() {
		if (items == null || items.size() < 1) {
			return null;
		}
		int checkCol = -1;
		for (int i = 0; i < columns.size(); i++) {
			KsTableColumn col = columns.get(i);

			if (col != null && !col.isDisposed()) {
				checkCol = i;
				break;
			}
		}
		if (checkCol < 0) {
			if (selectedItem != null) {
				return new KsTableItem[] { selectedItem };
			}
			return null;
		}
		List<KsTableItem> checkedList = new ArrayList<KsTableItem>();
		for (KsTableItem item : items) {

			if (item != null && !item.isDisposed()) {
				if (item.getCellCount() > checkCol) {
					KsTableItemCell t = item.getCell(checkCol);
					if (t != null && !t.isDisposed()) {
						if (t.checkButton != null && t.checkButton.getSelection()) {
							checkedList.add(item);
						}
					}
				}
			}
		}
		if (checkedList.size() == 0 && selectedItem != null) {
			return new KsTableItem[] { selectedItem };
		}
		return checkedList.toArray(new KsTableItem[checkedList.size()]);

	}

	/**
	 * 具有高亮颜色的item
	 */
	public KsTableItem[] getSelectedItems() {
		return getSelectedItemsOrDefault(true);
	}

	/**
	 * 具有高亮颜色的item
	 * @param useDefault return high color item as default
	 */
	public KsTableItem[] getSelectedItemsOrDefault(boolean useDefault) {
		if (items == null || items.size() < 1) {
			return null;
		}
		int checkCol = -1;
		for (int i = 0; i < columns.size(); i++) {
			KsTableColumn col = columns.get(i);

			if (col != null && !col.isDisposed()) {
				checkCol = i;
				break;
			}
		}

		if (checkCol < 0) {
			if (selectedItem != null) {
				return new KsTableItem[] { selectedItem };
			}
			return null;
		}
		List<KsTableItem> checkedList = new ArrayList<KsTableItem>();
		for (KsTableItem item : items) {

			if (item != null && !item.isDisposed()) {
				if (item.getCellCount() > checkCol) {
					KsTableItemCell t = item.getCell(checkCol);
					if (t != null && !t.isDisposed()) {
						if (t.checkButton != null && t.checkButton.getSelection()) {
							checkedList.add(item);
						}
					}
				}
			}
		}
		if (checkedList.size() == 0 && selectedItem != null && useDefault) {
			return new KsTableItem[] { selectedItem };
		}
		// 得到空数组
		if (checkedList.size() == 0 && selectedItem == null) {
			return new KsTableItem[] {};
		}
		return checkedList.toArray(new KsTableItem[checkedList.size()]);

	}

	/**
	 * Despite the name, returns only rows that are both highlighted and visible; null when the
	 * table has no rows.
	 */
	public KsTableItem[] getVisibleItems() {
		if (items == null || items.size() < 1) {
			return null;
		}
		List<KsTableItem> checkedList = new ArrayList<KsTableItem>();
		for (KsTableItem item : items) {

			if (item.selected && item.getVisible()) {
				checkedList.add(item);
			}
		}

		return checkedList.toArray(new KsTableItem[checkedList.size()]);
	}

	/**
	 * Handles a click on a row's check button: the button's parent is the cell and the cell's
	 * parent is the row, which gives the column index, and the header checkbox is set to whether
	 * every row's cell in that column is checked.
	 */
	private MouseListener getHeaderCheckListener() {
		if (headerCheckListener == null) {
			headerCheckListener = new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					Button t = (Button) e.widget;
					if (t == null || t.isDisposed() || columns.size() <= 0) {
						return;
					}
					int colFound = -1;
					KsTableItem item = (KsTableItem) t.getParent().getParent();
					Composite col = t.getParent();
					for (int i = 0; i < item.getCellCount(); i++) {
						if (col.equals(item.getCell(i))) {
							colFound = i;
							break;
						}
					}
					boolean allChecked = true;
					if (colFound != -1) {
						KsTableColumn column = columns.get(colFound);
						if (column != null && column.filterButton != null) {
							for (int k = 0; k < items.size(); k++) {
								KsTableItem rowItem = items.get(k);
								KsTableItemCell c1 = rowItem.getCell(colFound);
								// If any row lacks a check cell in this column, the header
								// checkbox is left unchanged.
								if (c1 == null || c1.isDisposed() || c1.checkButton==null) {
									return;
								}
								boolean allSelect = c1.checkButton.getSelection();
								allChecked = allChecked && allSelect;
							}
							if (allChecked) {
								column.filterButton.setSelection(true);
							} else {
								column.filterButton.setSelection(false);
							}

						}
					}

				}
			};
		}
		return headerCheckListener;
	}

	/**
	 * Handles the header checkbox: its parent is matched by identity against the columns, and its
	 * selection is copied into every row's check button in that column.
	 */
	private MouseListener getSelectAllListener() {
		if (selectAllListener == null) {
			selectAllListener = new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {

					Button button = (Button) e.widget;
					if (button == null || button.isDisposed()) {
						return;
					}
					int colFound = -1;
					for (int i = 0; i < columns.size(); i++) {
						if (columns.get(i) == button.getParent()) {
							colFound = i;
							break;
						}
					}
					if (colFound != -1) {
						for (KsTableItem item : items) {
							KsTableItemCell tableCell = item.getCell(colFound);
							if (tableCell != null && !tableCell.isDisposed() && tableCell.checkButton != null) {
								tableCell.checkButton.setSelection(button.getSelection());
							}
						}
					}

				}
			};
		}
		return selectAllListener;
	}

	/**
	 * Works only on cell 0 of each row, which the CHECK style reserves for the check column.
	 */
	public void setAllChecked(boolean selected) {
		if (items != null && items.size() > 0) {
			for (KsTableItem item : items) {
				if (item != null && !item.isDisposed()) {
					KsTableItemCell tableCell = item.getCell(0);
					if (tableCell != null && !tableCell.isDisposed()) {
						Button checkButton = tableCell.checkButton;
						if (checkButton != null && !checkButton.isDisposed()) {
							tableCell.checkButton.setSelection(selected);
						}
					}
				}
			}
		}
	}

	public void setItemChecked(KsTableItem item, boolean selected) {
		if (item != null && !item.isDisposed()) {
			KsTableItemCell tableCell = item.getCell(0);
			if (tableCell != null && !tableCell.isDisposed()) {
				Button checkButton = tableCell.checkButton;
				if (checkButton != null && !checkButton.isDisposed()) {
					tableCell.checkButton.setSelection(selected);
				}
			}
		}
	}

	/**
	 * Acts on mouseDown rather than on click: forceFocus gives the key listener the focus for
	 * arrow scrolling, and the loop walks up from the pressed widget to the owning KsTableItem
	 * before selecting it.
	 */
	private MouseListener getItemSelectListener() {
		if (itemSelectListener == null) {
			itemSelectListener = new MouseClickListener() {

				public void mouseDown(MouseEvent e) {

					try {
						Control tcontrol = (Control) e.widget;
						tcontrol.forceFocus();
						PrintInfoUtil.print("---点击选中对应的行--c: " + tcontrol + "  :" + getDisplay().getFocusControl().getClass());
						while (tcontrol != null && !(tcontrol instanceof KsTableItem) && tcontrol != null && !tcontrol.isDisposed()) {
							tcontrol = tcontrol.getParent();
						}

						if (tcontrol instanceof KsTableItem) {
							KsTableItem item = (KsTableItem) tcontrol;
							setSingleSelection(item);
							onItemSelected(item);
						}

					} catch (Exception exe) {
						// Any failure while selecting, such as no focus control being available
						// for the log line, is printed and swallowed.
						PrintInfoUtil.print(exe);
					}
				}

				@Override
				public void mouseClick(MouseEvent e) {
				}

				public void mouseDoubleClick(MouseEvent e) {

				}

			};
		}
		return itemSelectListener;
	}

	/**
	 * Shared by the body and every cell. Only key release scrolls, by one vertical scroll-bar
	 * increment: with an increment of 10 and origin y 50, the down code gives 60 and the up code
	 * gives 40.
	 */
	public KeyAdapter getScrollKeyListener() {
		if (scrollKeyListener == null) {
			scrollKeyListener = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {

					int keyCode = e.keyCode;
					PrintInfoUtil.print(" code: " + keyCode);

				}

				@Override
				public void keyReleased(KeyEvent e) {
					int keyCode = e.keyCode;
					PrintInfoUtil.print(" code: " + keyCode);

					ScrollBar verticalBar = scrollComposite.getVerticalBar();
					if (verticalBar != null) {
						Point rowpoint = scrollComposite.getOrigin();

						int flag = 0;
						boolean focus = true;
						if (keyCode == 0x1000002) { //向下滚动
							flag = 1;
						} else if (keyCode == 0x1000001) { //向上滚动
							flag = -1;
						} else {
							focus = false;
						}

						if (focus) {
							rowpoint.y -= (flag > 0 ? -1 : 1) * verticalBar.getIncrement();
							scrollComposite.setOrigin(rowpoint);
						}
					}

				}
			};
		}
		return scrollKeyListener;
	}

	/**
	 * Empty hook called after a mouse press selects a row; subclasses override it to react to
	 * selection.
	 */
	public void onItemSelected(KsTableItem item) {

	}

	/**
	 * Marks the matching row selected and clears all others; if the row is not in the list, every
	 * row is cleared and selectedItem keeps its old value.
	 */
	public void setSingleSelection(KsTableItem item) {
		for (KsTableItem nextItem : items) {
			if (item.equals(nextItem)) {
				nextItem.setSelected(true);
				selectedItem = nextItem;
			} else {
				nextItem.setSelected(false);
			}
		}
	}

	/**
	 * Row 0's cell stands in for all rows when deciding if cells already match; with no rows only
	 * the header changes.
	 */
	public void hideColumn(int column) {
		if (column < 0 || column >= columnCount) {
			return;
		}
		KsTableColumn c = columns.get(column);
		if (c != null && !c.getVisible()) {
			return;
		}
		// The header is hidden before the rows are checked, so a call made when no rows exist
		// still hides the header.
		c.setVisible(false);
		if (!items.isEmpty() && !items.get(0).getCell(column).getVisible()) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			KsTableItem row = items.get(i);
			KsTableItemCell cell = row.getCell(column);
			cell.setVisible(false);
		}
		refresh();
	}

	/**
	 * Mirror of hideColumn: the header is shown first, and row 0 decides whether the cells still
	 * need changing.
	 */
	public void showColumn(int column) {
		if (column < 0 || column >= columnCount) {
			return;
		}
		KsTableColumn c = columns.get(column);
		if (c != null && c.getVisible()) {
			return;
		}
		c.setVisible(true);
		if (!items.isEmpty() && items.get(0).getCell(column).getVisible()) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			KsTableItem row = items.get(i);
			KsTableItemCell cell = row.getCell(column);
			cell.setVisible(true);
		}
		refresh();
	}

	public void hideItem(int row) {
		if (row < 0 || row >= items.size()) {
			return;
		}
		KsTableItem item = items.get(row);
		if (!item.getVisible()) {
			return;
		}
		// Hidden rows drop out of the body's getChildren, so the refresh closes the gap they
		// leave.
		item.setVisible(false);
		refresh();
	}

	public void showItem(int row) {
		if (row < 0 || row >= items.size()) {
			return;
		}
		KsTableItem item = items.get(row);
		if (item.getVisible()) {
			return;
		}
		item.setVisible(true);
		refresh();
	}

	/**
	 * Swaps the two rows rather than shifting the rows between them: with [a,b,c,d], from 1 and to
	 * 3 first gives [a,d,b,c], then the second move gives [a,d,c,b].
	 */
	public void moveItem(int from, int to) {
		if (from < 0 || from >= items.size() || to < 0 || to >= items.size() || from == to) {
			return;
		}
		if (from > to) {
			items.add(to, items.remove(from));
			if (from - to > 1) {
				items.add(from, items.remove(to + 1));
			}
		} else if (from < to) {
			items.add(from, items.remove(to));
			if (to - from > 1) {
				items.add(to, items.remove(from + 1));
			}
		}
		// Striping depends on list position, so the rows are measured and laid out again after the
		// swap.
		recalculateColumns();
		refresh();
	}

	public int indexOfItem(KsTableItem item) {
		int row = -1;
		if (item != null && !item.isDisposed() && items != null) {
			row = items.indexOf(item);
		}
		return row;
	}

	/**
	 * Only negative indexes are screened; an index at or past the row count makes List.get throw.
	 */
	public KsTableItem getItem(int newIndex) {
		KsTableItem item = null;
		if (newIndex > -1 && items != null) {
			item = items.get(newIndex);
		}

		return item;
	}

	/**
	 * Swaps every cell after cell 0 with the row that is distance places away, keeping each row's
	 * cell 0; a target outside the list is ignored.
	 */
	public void swapItemCells(KsTableItem from, int distance) {
		int row = -1;
		int index = items.indexOf(from);
		distance = index + distance;
		if (index == -1 || distance < 0 || distance >= items.size()) {
			return;
		}

		KsTableItem to = items.get(distance);

		List<KsTableItemCell> toCells = to.getCells();
		List<KsTableItemCell> fromCells = from.getCells();
		// The lists returned by getCells are edited in place, and each pass moves index 1 to the
		// end of the other list, so their sizes stay fixed: with [f0,f1,f2] and [t0,t1,t2], two
		// passes give [f0,t1,t2] and [t0,f1,f2].
		for (int i = 1; i < toCells.size() && i < fromCells.size(); i++) {
			KsTableItemCell cell1 = (KsTableItemCell) fromCells.remove(1);
			cell1.setParent(to);
			toCells.add(cell1);

			KsTableItemCell cell2 = (KsTableItemCell) toCells.remove(1);
			cell2.setParent(from);
			fromCells.add(cell2);

			// Colors travel back with the row, so each cell keeps the stripe or highlight of the
			// row it now sits in.
			Color background = cell1.getBackground();
			Color foreground = cell1.getForeground();
			cell1.setBackground(cell2.getBackground());
			cell1.setForeground(cell2.getForeground());
			cell2.setBackground(background);
			cell2.setForeground(foreground);
		}

		from.layout();
		to.layout();
		refresh();
	}

	/**
	 * Disposes every row and clears the highlight; no refresh follows.
	 */
	public void clearItems() {
		if (items != null) {
			while (items.size() > 0) {
				KsTableItem item = items.remove(0);
				item.dispose();
			}
			selectedItem=null;
		}
	}
	public void removeItem(KsTableItem item){
		if (items.remove(item)) {
			item.dispose();
			refresh();
		}
	}

	/**
	 * Unlike removeItem, no refresh follows and selectedItem is left as it is.
	 */
	public void removeItemAt(int index) {
		if (index <= -1 || index >= items.size()) {
			return;
		}
		KsTableItem item = items.remove(index);
		item.dispose();
	}

	public void clearColumns() {
		if (columns != null) {
			while (columns.size() > 0) {
				KsTableColumn col = columns.remove(0);
				col.dispose();
			}
			// -1 lets the next getColumnCount call reset the count to columns.size().
			columnCount = -1;
		}
	}

	/**
	 * Zero margins and spacing, so that only the table's own margin field adds gaps.
	 */
	static GridLayout createGridLayout(int columns) {
		GridLayout layout = new GridLayout(columns, false);
		layout.marginTop = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		return layout;
	}

	/**
	 * Zero spacing, with a 5 pixel left margin.
	 */
	static GridLayout createIndentedLayout(int columns) {
		GridLayout layout = new GridLayout(columns, false);
		layout.marginLeft = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		return layout;
	}

	static GridLayout createIndentedLayoutAlt(int columns) {
		GridLayout layout = new GridLayout(columns, false);
		layout.marginLeft = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		return layout;
	}

	/**
	 * New layout data, 12 by 12 and centered, is created only when the checkbox has none; the
	 * vertical indent is reset every time.
	 */
	public void alignCheckbox(Button checkbox) {
		if (checkbox == null)
			return;
		GridData grid = (GridData) checkbox.getLayoutData();
		if (grid == null) {
			grid = new GridData(12, 12);
			grid.horizontalAlignment = GridData.CENTER;
			checkbox.setLayoutData(grid);
		}
		grid.verticalIndent = 0;
	}

	// ----------------------------------------------
	//	*	dragging / tracking
	//	*	-------------------
	//	*	everything here is used for resizing the column headers
	// ----------------------------------------------

	ExtrudeListener extrudeListener = new ExtrudeListener();

	/**
	 * A drag starts only after more than 3 px of horizontal movement from the press. dragStart is
	 * cleared on release or once the resize finishes or is cancelled.
	 */
	class ExtrudeListener extends MouseAdapter implements MouseMoveListener {
		public void mouseDown(MouseEvent e) {
			dragStart = new Point(e.x, e.y);
		}

		public void mouseUp(MouseEvent e) {
			dragStart = null;
		}

		public void mouseMove(MouseEvent e) {
			if (dragStart != null) {
				// Each move more than 3 pixels from the press starts a Tracker resize;
				// Tracker.open returns only after the user finishes or cancels.
				if (Math.abs(e.x - dragStart.x) > 3) {
					resizeColumnByDrag(e);
				}
			}
		}
	}

	Tracker tracker;

	/**
	 * The Tracker is reused between drags, so Move listeners from earlier drags, which hold old
	 * start rectangles, are removed first.
	 */
	private void removeTrackerListeners() {
		Listener[] listeners = tracker.getListeners(SWT.Move);
		if (listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				tracker.removeListener(SWT.Move, listeners[i]);
			}
		}
	}

	/**
	 * Shows a 2 pixel vertical line, as tall as the content area, starting at the handle's display
	 * position and following the pointer; the final x minus the start x is the width change
	 * applied to the header and to every cell in that column.
	 */
	private void resizeColumnByDrag(MouseEvent e) {
		Control control = (Control) e.widget;

		if (tracker == null || tracker.isDisposed()) {
			tracker = new Tracker(contentComposite.getDisplay(), SWT.NULL);
		} else {
			removeTrackerListeners();
		}
		final Rectangle contentClient = contentComposite.getBounds();
		final Rectangle controlBounds = control.getBounds();
		final Rectangle bound = contentComposite.getDisplay().map(control.getParent(), null, controlBounds);

		tracker.setRectangles(new Rectangle[] { new Rectangle(bound.x, bound.y, 2, contentClient.height) });
		tracker.addListener(SWT.Move, new Listener() {
			public void handleEvent(Event ev) {
				tracker.setRectangles(new Rectangle[] { new Rectangle(ev.x, bound.y, 2, contentClient.height) });
			}
		});
		// A cancelled track leaves all widths unchanged and ends the drag.
		if (!tracker.open()) {
			dragStart = null;
			return;
		}
		//控制宽度
		Rectangle close = tracker.getRectangles()[0];
		Composite colHeader = control.getParent();
		Rectangle headerBound = colHeader.getBounds();
		int dx = close.x - bound.x;
		// The change is applied only if the header stays wider than the handle plus 5 pixels.
		// Below minColumnWidth the delta is clamped: width 60, dx -30 and a floor of 40 give dx
		// -20 and width 40.
		if ((headerBound.width + dx) > (controlBounds.width + 5)) {
			headerBound.width += dx;
			if (headerBound.width < minColumnWidth) {
				dx = minColumnWidth - headerBound.width + dx;
				headerBound.width = minColumnWidth;
			}
			((GridData) colHeader.getLayoutData()).widthHint += dx;
			int index = -1;
			for (int i = 0; i < columns.size(); i++) {
				if (columns.get(i) == colHeader) {
					index = i;

					// columnWidths must change as well, because refresh rewrites every widthHint
					// from it; a column measured at zero keeps its width.
					if (columnWidths != null && columnWidths[i] > 0) {
						columnWidths[i] += dx;
					}
					break;
				}
			}
			for (KsTableItem row : items) {
				KsTableItemCell cell = row.getCell(index);
				GridData celData = cell.getGridData();
				celData.widthHint += dx;
				cell.layout();
				row.layout();
			}
			refresh();
		}
		dragStart = null;
	}

	public void setHeaderImage(Image image) {
		headerComposite.setBackgroundImage(image);
		headerComposite.setBackgroundMode(SWT.INHERIT_FORCE);
	}

	/**
	 * Takes effect at the next applyLayoutData, as a height hint on every cell.
	 */
	public void setRowHeight(int height) {
		this.rowHeight = height;
	}

	KsTableColumn currentColumn;

	/**
	 * 使一个列具有某一排序属性 true 升序 false 降序 null 无排序
	 */
	public void setColumnChecked(KsTableColumn col, Boolean sort) {
		setColumnCheckedOnly(col, sort, false);
	}

	/**
	 * 使一个列具有某一排序属性 true 升序 false 降序 null 无排序
	 */
	public void setColumnCheckedOnly(KsTableColumn col, Boolean sort, boolean isOnly) {
		if (col == null || col.isDisposed()) {
			return;
		}
		if (col == currentColumn) {
			col.updateSortIcon(sort);
		} else {
			for (KsTableColumn column : columns) {
				if (column == col) {
					currentColumn = column;
					column.updateSortIcon(sort);
				} else {
					applyColumnState(column, isOnly);
				}
			}
		}
	}

	public void clearColumnState(KsTableColumn column) {
		clearColumnStates(column, false);
	}
	
	/**
	 * Toggles the given column's sort; when it is not the current column, the other columns are
	 * reset to no sort when clearAll is true and otherwise only have their icon hidden;
	 * currentColumn is not changed.
	 */
	public void clearColumnStates(KsTableColumn column, boolean clearAll) {
		if (column == null || column.isDisposed()) {
			return;
		}
		if (column == currentColumn) {
			column.toggleSort();
		} else {
			for (KsTableColumn col : columns) {
				if (col == column) {
					col.toggleSort();
				} else {
					if (clearAll) {
						col.updateSortIcon(null);
					}else{
						col.hideSortIcon();	
					}
					
				}
			}
		}
	}

	public void applyColumnState(KsTableColumn column, boolean isOnly) {
		if (isOnly) {
			column.updateSortIcon(null);
		} else {
			column.sortIcon.setVisible(false);
		}
	}

	/**
	 * Lays out body and header before their container, then lets the scroll composite pick up the
	 * new content size.
	 */
	public void refresh() {
		applyLayoutData();
		bodyComposite.layout();
		headerComposite.layout();
		contentComposite.layout();
		scrollComposite.refreshLayout();
	}

	public Composite getHeaderComposite() {
		return headerComposite;
	}

	/**
	 * The live row list itself; rows added to it directly skip insertItem's layout data setup.
	 */
	public List<KsTableItem> getItems() {
		return items;
	}

	public int getMinColumnWidth() {
		return minColumnWidth;
	}

	public KSTable setMinColumnWidth(int minColumnWidth) {
		this.minColumnWidth = minColumnWidth;
		return this;
	}

	public KsTableItem getSelectedItem() {
		return selectedItem;
	}
}
