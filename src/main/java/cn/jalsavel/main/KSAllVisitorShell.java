/*
 * Shows every visitor in a separate shell, one painted row each. The static show method keeps one
 * live instance and reuses it until it is disposed. It sets the bounds, then calls initData, which
 * takes the list from the dialog list controller and asks for a redraw; paintControl then draws
 * from that list.
 */
package cn.jalsavel.main;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class KSAllVisitorShell extends Shell implements ResourceUiInterface,PaintListener{

	/**
	 * Shared by show; replaced only when it is null or disposed.
	 */
	private static KSAllVisitorShell instance;
	/** the visitors in memory (online, SDK, WeChat) as initData found them */
	private List<BaseVisitorInfoForm> visitors = new ArrayList<BaseVisitorInfoForm>();
	public KSAllVisitorShell(Shell parent ) {
		super(parent);
		setText("所有访客");
		registerListeners();
	}
	
	
	private void registerListeners(){
		addPaintListener(this);
	}
	
	@Override
	public void paintControl(PaintEvent pe) {
		// one row a visitor: its small head in the frame colour of all visitors, then its name
		GC gc = pe.gc;
		// Rows are 25 pixels apart below a 5-pixel top margin, so the third visitor's square is at
		// y=55 and its text at y=58.
		int y = 5;
		for (BaseVisitorInfoForm visitor : visitors) {
			gc.setBackground(swtResources.getColor(R.dvListColor_slVisitor));
			gc.fillRectangle(5, y, 20, 20);
			// Falls back to the id when there is no name; String.valueOf below prints "null" if
			// both are missing.
			String name = visitor.getBaseVisitorName() != null ? visitor.getBaseVisitorName() : visitor.getBaseVisitorId();
			gc.drawText(String.valueOf(name), 30, y + 3, true);
			y += 25;
		}
	}
	
	/**
	 * SWT's Shell rejects subclasses in checkSubclass by default, and this empty override lets the
	 * class extend it.
	 */
	@Override
	protected void checkSubclass() {
		
	}

	@Override
	public void refreshSkin() {
		
	}

	@Override
	public void initData() {
		visitors = MainCtrl.getInstance().getDialogListCtrl().getAllVisitors();
		redraw();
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
			if ((instance == null || instance.isDisposed()) && shell != null) {	
				instance = new KSAllVisitorShell(shell);	
			}
			instance.setBounds(rect);
			instance.initData();
			instance.open();
		return instance;
	}
	
	

}
