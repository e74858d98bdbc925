/*
 * Header row of ShrinkTree that hangs under the tree or another header. ShrinkTree expands a
 * header while it is selected and paints its children beneath it.
 */
package cn.jalsavel.cs.ui.shrink;

import cn.jalsavel.main.dialoglist.KTree.KItem;

/**
 * 树节点
 */

public class styleHeadItem extends KItem{
	private static final long serialVersionUID = 6869209311981965656L;
	/**
	 * Image name that drawHead paints after the regular icon. Null or empty skips it.
	 */
	private String iconName;

	public styleHeadItem(ShrinkTree parent) {
		this(parent, null);
	}

	public styleHeadItem(ShrinkTree parent, Object object) {
		this(parent, object, -1);
	}

	public styleHeadItem(ShrinkTree parent, Object object, int itemHeight){
		super(parent, object, itemHeight);
	}

	public styleHeadItem(styleHeadItem parent) {
		this(parent, null);
	}

	public styleHeadItem(styleHeadItem parent, Object object) {
		this(parent, object, -1);
	}

	public styleHeadItem(styleHeadItem parent, Object object, int itemHeight){
		super(parent, object, itemHeight);
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
	
}
