/*
 * Declares four getters that supply the controls for the top, bottom, left and right edges.
 */
package cn.jalsavel.cs.ui;

import org.eclipse.swt.widgets.Control;

public interface IBorderControlProvider {
	/**
	 * 顶部资源
	 */
	public abstract Control getTopControl();

	/**
	 * 底部
	 */
	public abstract Control getBottomControl();

	public abstract Control getLeftControl();

	public abstract Control getRightControl();
}
