/*
 * Base item of the shortcut word tree: it adds a slot for a Text editor widget and four state
 * numbers, 0 to 3, which subclasses such as CommonHeadItem read as starting values.
 */
package cn.jalsavel.main.shortcut.common;

import cn.jalsavel.main.dialoglist.KTree.KItem;

import org.eclipse.swt.widgets.Text;

public class CommonItem extends KItem{

	/** serialVersionUID */
	private static final long serialVersionUID = -7858371234751257351L;
	
	/**
	 * These are instance fields rather than static constants, so each item holds its own copy and
	 * they can only be read through an instance.
	 */
	public int STATE_NORMAL = 0;

    public int STATE_SELECTED = 1;

    public int STATE_HOVER = 2;

    public int STATE_DISABLED = 3;

	private Text editor;

	public CommonItem(CommonTree parent) {
		this(parent, null);
	}

	public CommonItem(CommonTree parent, Object userObject) {
		this(parent, userObject, -1);
	}

	public CommonItem(CommonTree parent, Object userObject, int style) {
		super(parent, userObject, style);
	}	
	
	public CommonItem(CommonItem parentItem) {
		this(parentItem, null);
	}

	public CommonItem(CommonItem parentItem, Object userObject) {
		this(parentItem, userObject, -1);
	}

	public CommonItem(CommonItem parentItem, Object userObject, int style) {
		super(parentItem, userObject, style);
	}

	public Text getEditor() {
		return editor;
	}

	public void setEditor(Text editor) {
		this.editor = editor;
	}

}
