/*
 * Leaf row of ShrinkTree that can hang under the tree or a styleHeadItem. Constructors given no
 * height pass -1 on to KItem.
 */
package cn.jalsavel.cs.ui.shrink;

import cn.jalsavel.main.dialoglist.KTree.KItem;

/**
 * 树节点
 */

public class ShrinkContentItem extends KItem{
	private static final long serialVersionUID = 816956898208149055L;
	/**
	 * When false, drawContent skips this row and paintNode lets it take no vertical space.
	 */
	private boolean visible2 = true;

	public ShrinkContentItem(ShrinkTree parent) {
		this(parent, null);
	}

	public ShrinkContentItem(ShrinkTree parent, Object object) {
		this(parent, object, -1);
	}

	public ShrinkContentItem(ShrinkTree parent, Object object, int itemHeight){
		super(parent, object, itemHeight);
	}

	public ShrinkContentItem(styleHeadItem parent) {
		this(parent, null);
	}

	public ShrinkContentItem(styleHeadItem parent, Object object) {
		this(parent, object, -1);
	}

	public ShrinkContentItem(styleHeadItem parent, Object object, int itemHeight){
		super(parent, object, itemHeight);
	}

	public boolean getVisible() {
		return visible2;
	}

	public void setVisible2(boolean visible2) {
		this.visible2 = visible2;
	}
}
