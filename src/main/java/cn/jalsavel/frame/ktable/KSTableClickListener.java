package cn.jalsavel.frame.ktable;

import org.eclipse.swt.widgets.Event;

/**
 * 表格单元格中ContentForm的点击监听，text为被点击内容的文字
 */
public abstract class KSTableClickListener {

	public void onClick(Event event, ContentForm form, String text, int col, int row) {
		onCellClick(event, form, text, col, row);
	}

	public void onCellClick(Event event, ContentForm form, String text, int col, int row) {
	}

}
