/*
 * Base composite whose installCore and refreshSkin do nothing unless a subclass overrides them.
 */
package cn.jalsavel.main;

import org.eclipse.swt.widgets.Composite;

public abstract class KSInstallCoreAbstract extends Composite{

	public KSInstallCoreAbstract(Composite parent, int style) {
		super(parent, style);
	}
	
	public void installCore(){
	}
	
	public void refreshSkin(){
	}
}
