/*
 * Builds one row of the simulated table: a composite in the table's body area that appends itself
 * to table.items when constructed and keeps its cells in an index-ordered list that may hold null
 * placeholders. Inserting cells pads the list as needed and raises table.columnCount whenever the
 * row has more cells than the table has columns. setSelected recolours every cell for selection or
 * for its odd/even stripe, and the add/remove helpers push mouse and key listeners down through
 * the visible control tree.
 */
package cn.jalsavel.cs.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 模拟表格行
 * 
 * @Class Name KsTableItem
 */
public class KsTableItem extends Composite{	
	
	/**
	 * Index i holds the cell for column i; nulls are gaps left by insertCell padding.
	 */
	private List<KsTableItemCell> cells = new ArrayList<KsTableItemCell>();	//包含单元格列表
	private KSTable table;
	boolean selected = false;				//是否选中
	
	public KsTableItem(KSTable table,int style) {						//构造函数
		super(table.bodyComposite,style);
		this.table = table;
		//索引项默认在末尾插入项
		table.insertItem(this, table.items.size());
	}

	public KsTableItemCell getCell(int index) {				//获取指定的单元格
		if (index >= cells.size()) {
			return null;
		}
		return (KsTableItemCell) cells.get(index);
	}
	
	public KsTableItem removeCell(int index) {				//删除指定单元格
		KsTableItemCell cell = getCell(index);
		if (cell != null && !cell.isDisposed()) {
			cell.dispose();
		}
		cells.remove(index);
		return this;
	}
	
	public KsTableItem replaceCell(int index) {				//用空单元格替换指定单元格
		KsTableItemCell cell = getCell(index);
		if (cell != null) {
			if (!cell.isDisposed()) {
				cell.dispose();
			}
			cells.remove(index);
		}
		return insertCell(new KsTableItemCell(this, SWT.NONE), index);
	}
	
	public KsTableItem addCell(KsTableItemCell cell) {				//添加单元格项
		cells.add(cell);
		updateColumnCount();
		return this;
	}

	/**
	 * 单元格数量与表格中列表数量对齐
	 */
	private void updateColumnCount() {
		// Only ever raises the table's column count, never lowers it.
		if (this.table.getColumnCount() < cells.size()) {
			this.table.columnCount = cells.size();
		}
	}
	
	public KsTableItem insertCell(KsTableItemCell cell,int index) {				//添加指定单元格项
		if (cell == null) {
			return this;
		}
		if (index < 0) {
			index = 0;
		}
		// Pads with nulls up to index, and a null found at index is replaced rather than shifted.
		// For example, with 2 cells and index 4, slots 2 to 4 become null, slot 4 is removed and
		// the cell lands at 4 for size 5; an occupied slot is shifted right instead.
		while (index >= cells.size()) {
			cells.add(null);
		}
		if (cells.get(index) == null) {
			cells.remove(index);
		}
		cells.add(index, cell);
		updateColumnCount();
		return this;
	}

	public int getCellCount() {				//获取全部单元格数量
		return cells.size();
	}

	public void setSelected(boolean select) {
		if (isDisposed()) {
			return;
		}
		// Repeating the current value is a no-op, so cells are only recoloured on a change.
		if (select == this.selected){
			return;
		}
		boolean isOdd = false;
		// Stripe parity counts the visible, undisposed rows before this one: the first visible row
		// gets evenRowColor, the second oddRowColor, the third evenRowColor again.
		if(!select){
			for(Object obj : table.items){
				KsTableItem tableItem = (KsTableItem) obj;
				if (obj == null || tableItem.isDisposed() || !tableItem.getVisible()) {
	                continue;
	            }
				if(this.equals(tableItem)){
					break;
				}
				isOdd = !isOdd;
			}
		}
		for(KsTableItemCell cell : cells){
			if (cell == null) {
				continue;
			}
			if (select) {
			    cell.setBackground(table.selectedRowColor);
			} else if(isOdd){
			    cell.setBackground(table.oddRowColor);
			} else{
			    cell.setBackground(table.evenRowColor);
			}
		}
	    selected = select;
	}

	public Control[] getChildren() {
		List<Control> children = new ArrayList<Control>();
		for(int i=0;i<cells.size();i++){
			// Null or disposed entries are replaced in place by fresh empty cells before
			// visibility is checked, so this call can change the cell list.
			KsTableItemCell cell = cells.get(i);
			if (cell == null || cell.isDisposed()) {
				cells.remove(i);
                cell = new KsTableItemCell(this, SWT.NONE);
                cells.add(i, cell);
            }
			if(cell.getVisible())
				children.add(cell);
		}
		return children.toArray(new Control[children.size()]);
	}

    public Control[] getAllChildren() {
        return super.getChildren();
    }

    public void addMouseListenerToAll(MouseListener listener) {
    	addMouseListenerTo(this, listener);
    }
    
    public void removeMouseListenerFromAll(MouseListener listener){
    	removeMouseListenerFrom(this, listener);
    }

    void removeMouseListenerFrom(Control control,MouseListener listener){
    	// Buttons get no mouse listener; the walk follows getChildren, so controls hidden at call
    	// time in this row and its cells are skipped as well.
    	if(control instanceof Button){
            return;
        }
    	control.removeMouseListener(listener);
    	if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (Control child : children) {
            	removeMouseListenerFrom(child, listener);
            }
    	}
    }
    
    void addMouseListenerTo(Control control,MouseListener listener){
        if(control instanceof Button){
            return;
        }
        control.addMouseListener(listener);
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (Control child : children) {
            	addMouseListenerTo(child, listener);
            }
        }
    }
    
    public void addKeyAdapterToAll(KeyAdapter adapter) {
    	addKeyAdapterTo(this, adapter);
    }
    
    /**
     * Unlike the mouse helpers, this also gives key listeners to buttons.
     */
    public void addKeyAdapterTo(Control control,KeyAdapter adapter){
    	control.addKeyListener(adapter);
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (Control child : children) {
            	addKeyAdapterTo(child, adapter);
            }
        }
    }
    
    public void removeKeyAdapterFromAll(KeyAdapter adapter){
    	removeKeyAdapterFrom(this, adapter);
    }
    
    public void removeKeyAdapterFrom(Control control,KeyAdapter adapter){
    	// Buttons have their key listener removed too, matching addKeyAdapterTo.
    	if(control instanceof Button){
    		control.removeKeyListener(adapter);
            return;
        }
    	control.removeKeyListener(adapter);
    	if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (Control child : children) {
            	removeKeyAdapterFrom(child, adapter);
            }
    	}
    }

	/**
	 * Returns the live list, not a copy, so changes made through it affect the row directly.
	 */
	List<KsTableItemCell> getCells() {
		return this.cells;
	}
	
	void setCells(List<KsTableItemCell> cells) {
		this.cells = cells;
	}

	public KSTable getTable() {
		return this.table;
	}
}
