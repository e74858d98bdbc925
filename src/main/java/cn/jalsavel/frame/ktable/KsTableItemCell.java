package cn.jalsavel.frame.ktable;

import de.kupzog.ktable.KTableModel;

/**
 * 表格的一个单元格：把内容（文字、ContentForm或ContentForm列表）写入表格模型
 */
public class KsTableItemCell {

	public KsTableItemCell(KsTableItem item, int row, int col, Object content) {
		KTableModel model = item.getTable().getModel();
		if (model instanceof KSTableModel) {
			((KSTableModel) model).doSetContentAt(col, row, content);
		} else if (model != null) {
			model.setContentAt(col, row, content);
		}
	}

}
