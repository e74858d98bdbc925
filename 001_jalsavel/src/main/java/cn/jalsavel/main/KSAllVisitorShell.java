package cn.jalsavel.main;

import cn.jalsavel.frame.ResourceUiInterface;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Only one instance exists at a time; show() creates it and hands it out.
 */
public class KSAllVisitorShell extends Shell implements ResourceUiInterface,PaintListener{

	private static KSAllVisitorShell instance;
	public KSAllVisitorShell(Shell parent ) {
		super(parent);
		registerListeners();
	}
	
	
	private void registerListeners(){
		addPaintListener(this);
	}
	
	@Override
	public void paintControl(PaintEvent pe) {
		
	}
	
	@Override
	protected void checkSubclass() {
		
	}

	@Override
	public void refreshSkin() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public boolean saveOrUpate() {
		
		return false;
	}
	
	
	
	/**
	 * 显示所有访客
	 * @param shell
	 * @param rect
	 */
	public static KSAllVisitorShell show( Shell shell ,Rectangle rect) {
			// A new shell is built only when none exists or the old one is disposed, and a parent
			// shell is given.
			if ((instance == null || instance.isDisposed()) && shell != null) {	
				instance = new KSAllVisitorShell(shell);	
			}
			// Every call resets the bounds and reopens, even when the shell is reused.
			instance.setBounds(rect);
			instance.open();
		return instance;
	}
	
	

}
