/*
 * Base pop-up shell for the emoticon panel. It is a Shell subclass that lifts SWT's subclassing
 * check and gives empty resource UI hooks, with saveOrUpate returning false.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.frame.ResourceUiInterface;

import org.eclipse.swt.widgets.Shell;

/**
 * 表情弹窗的基类
 */
public class KSEmoticonBase extends Shell implements ResourceUiInterface {
	
	public KSEmoticonBase(Shell parent, int style) {
		super(parent, style);
	}
	
	public void emptyHook() {
	}

	/**
	 * 表情弹窗本身的Shell
	 */
	public Shell asShell() {
		return this;
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void refreshSkin() {
		
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	public void initData() {
		
	}

}
