/*
 * Panel for the dialog-side visitor lists. Through refreshVisitor any thread can ask the list for
 * the current mode to re-sort one visitor, and the work is posted to the UI thread.
 */
package cn.jalsavel.main;

import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.main.dialoglist.KSVisitorListThree;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the visitor lists; listMode picks which one gets refreshed.
 */
public class KSDialogPantList  extends KSPanel{

	protected KSVisitorList visitorList;
	
	protected KSVisitorListThree visitorListThree;
	/**当前显示的列表类型*/
	protected int listMode=1;
	
	protected KSRecentContact recentContact;
	
	
	
	
	public KSDialogPantList(Composite parent, int style) {
		super(parent, style);
	}

	/**
	  * 在UI线程中按当前列表类型刷新访客
	  * @param visitorId
	*/
	public void refreshVisitor(final Long visitorId) {
		if (visitorId == null) return;
		// asyncExec runs later on the UI thread, so listMode and the lists are read then, not when
		// refreshVisitor was called; modes other than 1 and 3 do nothing.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (visitorList != null && listMode==1) {
					visitorList.sortVisitorItem(visitorId);
				} else if (listMode==3) {
					visitorListThree.reorderVisitor(visitorId);
				}
			}
		});
	}
	
	
	
	
	
	
	
}
