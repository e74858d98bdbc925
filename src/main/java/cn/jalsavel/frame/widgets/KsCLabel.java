package cn.jalsavel.frame.widgets;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

/**
 * 表格单元格中显示文字和图片的标签
 */
public class KsCLabel extends CLabel {

	public KsCLabel(Composite parent, int style) {
		super(parent, style);
	}

}
