package cn.jalsavel.main.history;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;

/**
 * 内容编辑器
 */
public interface IEditor {

	/**
	 * 设置编辑器的检测可输入字符长度
	 */
	boolean setContentLength2(int maxLength);

	/**
	 * 设置编辑器内容
	 */
	boolean setContent(String content);

	/**
	 * 获取编辑器内容
	 */
	String getContent();

	void setEnabled(boolean enable);

	boolean isEnabled();

	/**
	 * 编辑器获取焦点
	 */
	void focusEditor();

	void addFocusListener(FocusListener fl);

	void addTraverseListener(TraverseListener tl);

	/**
	 * 编辑器控件
	 */
	Control getControl();
}
