/*
 * Panel that stores the ShortcutCtrl passed to bindShortcut and otherwise adds no widgets or
 * behavior of its own.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.shortcut.ShortcutCtrl;

import org.eclipse.swt.widgets.Composite;

public class DirSirShortcut extends KSPanel {
	private  ShortcutCtrl shortcutCtrl;
	
	public DirSirShortcut(Composite parent, int style) {
		super(parent, style);
	}
	@Override
	public void bindShortcut(ShortcutCtrl shortcutCtrl){
		this.shortcutCtrl = shortcutCtrl;
	}

}
