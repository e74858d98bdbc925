/*
 * Column for a KSTable whose custom control is a thin splitter image label with a
 * horizontal-resize cursor.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.util.PrintInfoUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * 简易列表
 *
 * */
public class KSColumn extends KsTableColumn{

	public KSColumn(KSTable parent, int style,String text) {
		super(parent, style, text);
	}
	
	@Override
	protected Control createCustomControl() {
		PrintInfoUtil.print("-------- 列显示 ------： ");
		Label label = projectGuiUtil.createLabel(this,SWT.CENTER);
		// A 2 by 22 pixel cell holds the splitter image, and the SIZEWE cursor hints that the
		// column edge can be dragged.
		GridData gd = new GridData(2, 22);
		label.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
		label.setLayoutData(gd);
		label.setImage(swtResources.getImage(R.insideBar_tableSplit));
		return label;
	}
}
