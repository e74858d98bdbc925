package cn.jalsavel.frame.listener;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.widgets.KSPromptDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * 鼠标单击事件：鼠标在控件上按下并在控件范围内弹起时才执行mouseClick。
 * mouseUp is final, so subclasses put their action in mouseClick. A KsValidateException ends the
 * click silently. Any other error is logged and shown in an error dialog.
 */
public abstract class MouseClickListener extends MouseAdapter {
	@Override
	public final void mouseUp(MouseEvent e) {
		boolean ok = false;
		Control control = null;
		try {
			control = (Control)e.widget;
			if(control==null || control.isDisposed()){
				return ;
			}
			//只有当鼠标的位置在控件的范围内，才执行
			/**
			 * 1、鼠标弹起的位置
			 * 2、这个事件是否跟这个控件绑定
			 */
			Rectangle bounds = control.getBounds();
			bounds.x = 0;
			bounds.y = 0;
			if(bounds.contains(new Point(e.x, e.y)) || (e.x==0&&e.y==0) ){
				ok = true;
			}else{
				// When the release falls outside the control, this climbs the ancestors. The
				// first ancestor containing the point decides, and the click counts only if
				// this listener is registered there for MouseUp.
				Control parent = control;
				while(true){
					//（1）取出父窗口
					if((parent=parent.getParent()) == null){
						break;
					}else{
						//（2）取出父窗口对应的所有鼠标事件(MouseListener--自己本身定义的事件)
						Listener[] listeners = parent.getListeners(SWT.MouseUp);
						//（3）判断鼠标的位置在不在控件的范围内
						bounds = parent.getBounds();
						bounds.x = 0;
						bounds.y = 0;
						if(bounds.contains(control.getDisplay().map(control, parent, e.x, e.y))){
							for (int i = 0; i < listeners.length; i++) {
								if(listeners[i]==this){
									ok = true;
									break;
								}
							}
							break;
						}
					}
				}
			}
			if(ok){
				this.mouseClick(e);
			}
		} catch (Exception e1) {
			if(e1 instanceof KsValidateException){
				return ;
			}
			PrintInfoUtil.print(e1);
			if(control!=null && !control.isDisposed()){
				KSPromptDialog.showExceptionDefault(control.getShell(),e1);
			}
		}
	}

	/**
	 * 单击事件
	 */
	public void mouseClick(MouseEvent e){}
}
