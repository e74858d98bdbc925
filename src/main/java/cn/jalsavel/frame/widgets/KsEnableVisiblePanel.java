/*
 * Composite whose getChildren reports only visible, non-null children, while getAllChildren still
 * returns every child.
 */
package cn.jalsavel.frame.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 此控件在获取子控件时，会过滤掉隐藏的控件。
 */
public class KsEnableVisiblePanel extends Composite {
	
	public KsEnableVisiblePanel(Composite parent, int style) {
		super(parent, style);
	}

	// 获取子控件时,控件没有隐藏时
	@Override
	public Control[] getChildren() {
		// Any code listing children through getChildren, layouts included, skips hidden controls.
		Control[] controls = super.getChildren();
		List<Control> haveContols = new ArrayList<Control>();
		for (Control control : controls) {
			if (control != null && control.getVisible()) {
				haveContols.add(control);
			}
		}
		return haveContols.toArray(new Control[haveContols.size()]);
	}

	public Control[] getAllChildren() {
		return super.getChildren();
	}

}
