/*
 * Subclass of KItem that adds no fields; every constructor forwards to a KItem constructor, and a
 * missing user object becomes null and a missing index becomes -1.
 */
package cn.jalsavel.main.dialoglist.KTree;

import org.eclipse.swt.widgets.Event;

public class KCItem extends KItem {
	
	private static final long serialVersionUID = 1391844820260056474L;

	public KCItem(KTree parent) {
		this(parent, null);
	}
	
	public KCItem(KTree parent, Object userObject) {
		this(parent, userObject, -1);
	}
	
	public KCItem(KTree parent, Object userObject, int index) {
		super(parent, userObject, index);
	}
	
	/**
	 * With a KItem parent, the -1 index reaches the parent's insertItem, which appends this item
	 * after the parent's existing children.
	 */
	public KCItem(KItem parent) {
		this(parent, null);
	}
	
	public KCItem(KItem parent, Object userObject) {
		this(parent, userObject, -1);
	}
	
	public KCItem(KItem parent, Object userObject, int index) {
		super(parent, userObject, index);
	}
	
	public void onEvent(Event event){
		
	}
}
