/*
 * Manages a push-link list window and its edit window on the main shell. The link list is loaded
 * and saved through fileService, keyed by the current customer's company and customer IDs.
 * savePushUrl only forwards an edited row to the list window; saveInvitePushUrls stores the whole
 * list.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.KSMessagePushUrl;
import cn.jalsavel.main.message.KSMessagePushUrlEdite;
import cn.jalsavel.web.form.individual.PcCommonUrlForm;

import java.util.List;

import org.eclipse.swt.widgets.Display;

public class PushUrlCtrl extends BaseCtrl {

	
	/**
	 * Taken from MainCtrl once, when the controller is constructed.
	 */
	private KSVerShell verShell = MainCtrl.getInstance().getMainShell(); //主窗口
	
	//推送链接窗口
	private KSMessagePushUrl pushUrlDialog;
	
	//推送链接编辑窗口
	private KSMessagePushUrlEdite pushUrlEditDialog;
	
	/** 打开推送链接窗口 */
	public void showPushUrl() {
		// An open dialog is reused as it is; data is loaded only when a new dialog is created.
		if (pushUrlDialog == null || pushUrlDialog.isFrameDisposed()) {
			pushUrlDialog = new KSMessagePushUrl(verShell, this);
			loadPushUrlData();
		}
		pushUrlDialog.open();
	}
	
	public void showPushUrlEdit(PcCommonUrlForm form) {
		if (pushUrlEditDialog == null || pushUrlEditDialog.isFrameDisposed()) {
			// The edit window's parent is the list window's shell, so showPushUrl must have run
			// first. The form is used only when a new edit window is built.
			pushUrlEditDialog = new KSMessagePushUrlEdite(pushUrlDialog.getShell(), form, this);
		}
		pushUrlEditDialog.open();
		
	}
	
	/** 初始化窗口数据 */
	public void loadPushUrlData() {
		try {
			final List urls = fileService.loadCommonUrls(getCurrentCustomer().getBaseCompId(), getCurrentCustomer().getBaseCustomerId());
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					pushUrlDialog.refreshTable(urls);
				}
			});
		} catch (Throwable e) {
			PrintInfoUtil.print("初始化自定义邀请窗口数据出错",e);
		}
	}
	
	public void savePushUrl(PcCommonUrlForm form) {
		try {
			// A form without an id is added as a new row; otherwise the existing row is updated.
			if(form.getId() == null) {
				pushUrlDialog.onFormAdded(form);
			}else {
				//更新操作
				pushUrlDialog.onFormUpdated(form);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("保存行数据出错！",e);
		}
	}
	
	
	
	/** 保存推送链接列表 */
	public void saveInvitePushUrls(List<PcCommonUrlForm> list) {
		try {
			fileService.saveCommonUrls(getCurrentCustomer().getBaseCompId(), getCurrentCustomer().getBaseCustomerId(), list);
		} catch (Throwable e) {
			PrintInfoUtil.print("保存自定义邀请语出错",e);
			KSPromptDialog.showException(pushUrlDialog.getShell(), e);
		}
	}
	
}
