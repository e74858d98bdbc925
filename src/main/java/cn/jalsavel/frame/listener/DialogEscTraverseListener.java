package cn.jalsavel.frame.listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * 屏蔽ESC键关闭对话框：对话框只能通过自己的按钮关闭。
 */
public class DialogEscTraverseListener implements TraverseListener {

	@Override
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_ESCAPE) {
			e.doit = false;
		}
	}

}
