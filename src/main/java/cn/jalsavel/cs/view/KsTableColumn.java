/*
 * Builds one header cell of the simulated table: a composite in the table's header area that
 * registers itself as the last column and holds up to four child controls in the fixed slots of
 * controls. The sort state is a three-way Boolean: toggleSort chooses the next value and
 * updateSortIcon shows it, calling onSortChanged only for the table's current column. getChildren
 * reports only the created, visible slot controls.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TypedListener;

/**
 * 模拟表格头部单元格
 * 
 * @Class Name KsTableColumn
 */
public class KsTableColumn extends Composite implements ResourceUiInterface{
	
	/**
	 * Both image paths are resolved once, when the class loads, and are shared by every column.
	 */
	static String sortUpImagePath=swtResources.getImagePath(R.insideBar_sortUp),
			sortDownImagePath=swtResources.getImagePath(R.insideBar_sortDown);
	
	Button filterButton;	//复选按钮
	private CLabel textLabel;			//单元格文字
	Label sortIcon;			//排序图标
	
	/**
	 * null means unsorted; true shows the down image and false the up image, as chosen in
	 * updateSortIcon.
	 */
	private Boolean sortState;		//单元格排序状态
	/**
	 * Slots: 0 filter button, 1 text label, 2 sort icon, 3 custom control; unfilled slots stay
	 * null and getChildren skips them.
	 */
	private Control[] controls=new Control[4];
	int sortKey=-1;			//排序字段值key
	int sortPriority=-1;	//排序优先级

	private KSTable table;		//表实例
	
	public KsTableColumn(KSTable table) {
		this(table, SWT.NONE);
	}

	public KsTableColumn(KSTable table, int style) {
		this(table, style, null,null);
	}

	public KsTableColumn(KSTable table, int style, String text) {
		this(table, style, text,null);
	}
	
	public KsTableColumn(KSTable table, int style, Image image) {
		this( table, style, null,image);
	}

	public KsTableColumn(KSTable table, int style, String text,Image image) {
		super(table.headerComposite, style);
		//在末尾插入新列
		table.insertColumn(this, table.getColumnCount());
		initialize(table, style, text,image);
	}

	private void initialize(KSTable table, int style, String text,Image image) {		//初始化单元格
		this.table = table;
		setLayout(KSTable.createIndentedLayout(4));
		if ((style & SWT.CHECK) != 0) {
			ensureFilterButton();
		}

		ensureTextLabel(text,image);
		// Tested as a raw style bit; it runs after ensureTextLabel so the label already exists and
		// receives the shared click listener.
		if ((style & 4) != 0) {
            ensureSortIcon();
        }
	}

	void ensureFilterButton(){					//创建复选按钮
		if (filterButton != null) {
			return;
		} else {
			filterButton = projectGuiUtil.createButton(this, SWT.CHECK);
			controls[0] = filterButton;
		}
	}

	void ensureSortIcon() {						//创建排序
		if (sortIcon != null) {
			return;
		} 

		sortIcon = projectGuiUtil.createLabel(this, SWT.NONE);
		sortIcon.setVisible(false);
		GridData gridData = new GridData();
		// Space for the icon is reserved even while it is hidden, for example a 16-pixel-wide
		// image gives widthHint 21; with no image the hint stays at its default.
		Image image = swtResources.getImage(sortUpImagePath);
		if(image!=null){
		    gridData.widthHint = image.getBounds().width+5;
		}
		sortIcon.setLayoutData(gridData);
		// One listener is registered on the icon, on the cell itself and on the text label, so a
		// click on any of them passes this column to table.clearColumnState.
		final TypedListener listener = new TypedListener(new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent e) {
                PrintInfoUtil.print("come here ,here is setSortaddMouseListener---------");
                table.clearColumnState(KsTableColumn.this);
            }
            
        });
		//点击排序图标
		sortIcon.addListener(SWT.MouseUp, listener);
		//点击标题单元格
		addListener(SWT.MouseUp, listener);
		//点击排序单元格文字
		if(textLabel!=null)
			textLabel.addListener(SWT.MouseUp, listener);
		controls[2] = sortIcon;
	}

	void ensureTextLabel(String text,Image image) {			//创建标题文字
		if (this.textLabel != null) {
			return;
		} else {
			textLabel = projectGuiUtil.createCLabel(this, SWT.NONE);
			if (text != null)
				textLabel.setText(text);
			if (image != null)
				textLabel.setImage(image);
			GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
			gd.grabExcessVerticalSpace = true;
			gd.grabExcessHorizontalSpace = true;
			textLabel.setLayoutData(gd);
			controls[1] = textLabel;
		}
	}

	void updateSortIcon(Boolean sort) {			//更新排序图标
		// Columns built without the sort style have no icon, so sortState is never updated for
		// them.
		if (sortIcon == null) {
			return;
		}
		else if (sort != null || this.sortState != null) {
			if (sort == null) {
				sortIcon.setVisible(false);
			} else {
				// An unchanged non-null state returns early, so neither layout nor onSortChanged
				// runs again.
				if (sort.equals(this.sortState)){
					return;
				}else {
					sortIcon.setVisible(true);
					sortIcon.setImage(swtResources.getImage(sort ? sortDownImagePath : sortUpImagePath));
				}
			}
			this.sortState = sort;
			layout();
			// Only the table's current column reports the change, which is why toggleSort sets
			// table.currentColumn before calling here.
			if(this == this.table.currentColumn){
				onSortChanged(sort);
			}
		}
	}
	
	/*
	 * 当前列排序状态改变后回调
	 */
	protected void onSortChanged(Boolean sort){
	}
	
	/*
	 * 返回当前排序状态
	 */
	public Boolean getSortState(){
		return sortState;
	}

	void toggleSort() {							//更新当前排序图标
		if (sortIcon == null || sortIcon.isDisposed() ) {
			return;			//若当前sortIcon为空或已销毁 直接返回
		}
		else {
			//获取下一个排序状态
			Boolean sort;
			// Cycle: null becomes true, true becomes false, and false becomes null only for the
			// current column; a false column that is not current restarts at true instead of being
			// cleared.
			if (sortState == null){
				sort = true;				//当前无排序时设为true
			}
			else if (sortState){
				sort = false;				//当前为true时设为false
			}
			else {							//当前为false时
				if(table.currentColumn!=this){
					sort = true;			//本列不是当前列时重新设为true
				}
				else{
					sort = null;			//本列已是当前列时取消排序
				}
			}
			// Assigned after the next state is chosen, because that choice compares against the
			// previous current column.
			table.currentColumn = this;
			updateSortIcon(sort);			//切换当前排序状态
		}
	}

	void hideSortIcon() {							//隐藏排序图标
		if (sortIcon == null || sortIcon.isDisposed()) {
			return;
		} else {
			sortIcon.setVisible(false);
		}

	}

	Control getCustomControl() {							//获取自定控件
		// Created lazily and recreated when the previous one was disposed; the new control is
		// stored back in slot 3.
		Control customControl = this.controls[3];
		if (customControl == null || customControl.isDisposed())
			customControl = this.controls[3] = createCustomControl();
		return customControl;
	}

	/**
	 * Subclasses may override this; the default is a centred label with a horizontal-resize cursor
	 * that fills vertically.
	 */
	protected Control createCustomControl() {
		Label label = projectGuiUtil.createLabel(this, SWT.CENTER);
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		label.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
		label.setLayoutData(gridData);
		return label;
	}

	@Override
	public Control[] getChildren() {						//获取所有可见控件
		// Returns the visible slot controls in slot order, while getAllChildren returns the full
		// SWT child list.
		List<Control> visibleControls = new ArrayList<Control>();
		for (Control control : controls) {
			if (control != null && control.getVisible()) {
				visibleControls.add(control);
			}
		}
		return visibleControls.toArray(new Control[visibleControls.size()]);
	}

	public Control[] getAllChildren() {
		return super.getChildren();
	}
	
	public KsTableColumn setSortPriority(int priority){
		this.sortPriority=priority;
		return this;
	}
	
	public KsTableColumn setWidth(int width){
		return setSortPriority(width);
	}
	
	public KsTableColumn setColumnWidth(int width){
		return setSortPriority(width);
	}
	
	public KsTableColumn setSortKey(int sortKey){
		this.sortKey=sortKey;
		return this;
	}
	
	Point computeCustomSize() {
		Point size = new Point(-1, -1);
		Control control = controls[3];
		// Gives (-1, -1) when there is no live custom control; otherwise it measures the control
		// with its GridData hints, so that control's layout data must be a GridData or null.
		if (control == null || control.isDisposed()) {
			return new Point(-1, -1);
		} else {
			GridData gd = (GridData)control.getLayoutData();
			if(gd != null){
				size = control.computeSize(gd.widthHint, gd.heightHint);
			}else{
				size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			}
		}
		return size;
	}
	
	public KsTableColumn setGrabHorizontal(boolean grabExcessHorizontalSpace){			//设置是否占满水平剩余空间
		// Attaches a new GridData when none is set; existing layout data must be a GridData.
		GridData gd = (GridData) getLayoutData();
		if(gd==null){
			gd=new GridData();
			this.setLayoutData(gd);
		}
		gd.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
		return this;
	}

	@Override
	public void refreshSkin() {
	}

	@Override
	public void initData() {
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

}
