package cn.jalsavel.frame.ktable;

import de.kupzog.ktable.KTableModel;

/**
 * 表格的一列：在表头行（第0行）中写入列标题
 */
public class KsTableColumn {

	private KSTable table;

	public KsTableColumn(KSTable table, int style, int col, String title) {
		this.table = table;
		KTableModel model = table.getModel();
		if (model != null) {
			model.setContentAt(col, 0, title);
		}
	}

	/**
	 * 设置列的初始宽度
	 */
	public void setColumnWidth(int col, int width) {
		KTableModel model = table.getModel();
		if (model instanceof KSTableModel) {
			((KSTableModel) model).setInitialColumnWidth(col, width);
		}
	}

	public void setWidth(int col, int width) {
		setColumnWidth(col, width);
	}

}
