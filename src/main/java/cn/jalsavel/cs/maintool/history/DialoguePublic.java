/*
 * Base for the settings panels: holds the tree item that showItem sets before the first refresh,
 * and offers empty bindComposite and loadData hooks for subclasses to override.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.dialoglist.KTree.KItem;

import org.eclipse.swt.widgets.Composite;

public class DialoguePublic extends KSPanel {
	
	protected KItem item;

	public DialoguePublic(Composite parent, int style) {
		super(parent, style);
	}
	
	public void setItem(KItem item){
		this.item = item;
	}

	/**
	 * 绑定布局父控件
	 */
	public void bindComposite(Composite parent) {
	}
  
	/**
	 * 加载数据
	 */
	public void loadData(Object object) {
	}

}
