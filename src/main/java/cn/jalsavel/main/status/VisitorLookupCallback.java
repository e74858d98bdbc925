/*
 * Finishes a visitor lookup for a SystemAlertDialog: a non-null result removes the current alert,
 * and a null result first shows a tip that removes the alert when handled.
 */
package cn.jalsavel.main.status;

import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class VisitorLookupCallback implements KsCommCommand {
	final BaseVisitorInfoForm visitorForm;
	final SystemAlertDialog dialog;

	VisitorLookupCallback(SystemAlertDialog dialog, BaseVisitorInfoForm visitorForm) {
		this.dialog = dialog;
		this.visitorForm = visitorForm;
	}

	@Override
	public void doException(Throwable ex) {
	}

	@Override
	public void doCallback(Object rtnObject) {
		// Status 1 on the visitor form switches the tip to the no-permission message.
		if(rtnObject == null){
			String tip = "对话列表未找到相应的访客";
			if(NumberUtils.isEqualsInt(visitorForm.getBaseCurStatus(), 1)){
				tip = "你无权限查看对应访客";
			}
			dialog.showTip(dialog.contentHost, tip, new Listener() {
				public void handleEvent(Event event) {
					dialog.removePanel((Composite)dialog.contentStack.topControl);
				}
			});
		} else {
			dialog.removePanel((Composite)dialog.contentStack.topControl);
		}
	}
}
