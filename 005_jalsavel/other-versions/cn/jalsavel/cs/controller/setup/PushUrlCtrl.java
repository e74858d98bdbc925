/*
 * Runs the custom push-URL window and its edit dialog. open builds the list window when none is
 * open and fills it with the login user's common URLs from localStore. saveRow applies an edited
 * form to that window's rows, and saveUrls writes a list back to localStore under the same company
 * and customer ids.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.cs.contents.message.KSMessagePushUrl;
import cn.jalsavel.cs.contents.message.KSMessagePushUrlEdite;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.view.MainShell;
import cn.jalsavel.web.form.individual.PcCommonUrlForm;

import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * 自定义邀请语Ctrl
 */
public class PushUrlCtrl extends BaseCtrl{
	/**
	 * Read once, when this controller is constructed.
	 */
	private MainShell mainShell = MainCtrl.getInstance().getMainShell();
	private KSMessagePushUrl pushUrlWindow;
	private KSMessagePushUrlEdite pushUrlEditWindow;

	/**
	 * 打开
	 */
	public void open(){
		// A new window is built and loaded only when none exists or the last one closed; otherwise
		// the open window is reused unchanged.
		if(pushUrlWindow == null || pushUrlWindow.isClose()){
			pushUrlWindow = new KSMessagePushUrl(mainShell.getShell(),this);
			loadData();
		}
		pushUrlWindow.open();
	}

	/**
	 * 打开编辑窗口
	 */
	public void openEditWindow(final PcCommonUrlForm commonUrlForm){
		if(pushUrlEditWindow == null || pushUrlEditWindow.isClose()){
			// The edit dialog is parented to the list window's shell, so open must have created
			// pushUrlWindow first.
			pushUrlEditWindow = new KSMessagePushUrlEdite(pushUrlWindow.getShell(),commonUrlForm,this);
		}
		pushUrlEditWindow.open();
	}

	/**
	 * 初始化数据
	 */
	public void loadData(){
		try{
			final List list = localStore.loadCommonUrls(getLoginUser().getCompId(), getLoginUser().getCustomerId());
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					pushUrlWindow.setData(list);
				}
			});
		}catch(Throwable t){
			PrintInfoUtil.printError("初始化自定义邀请窗口数据出错", t);
		}
	}

	/**
	 * 保存行数据
	 * @param commonUrlForm
	 */
	public void saveRow(PcCommonUrlForm commonUrlForm){
		try{
			// A null id adds a new row; otherwise the matching row is updated in place.
			if(commonUrlForm.getId() == null){
				pushUrlWindow.addNewItem(commonUrlForm);
			}else{
				pushUrlWindow.updateItem(commonUrlForm);
			}
		}catch(Throwable t){
			PrintInfoUtil.printError("保存行数据出错！", t);
		}
	}

	/**
	 * 保存邀请url地址
	 */
	public void saveUrls(List<PcCommonUrlForm> list){
		try{
			localStore.saveCommonUrls(getLoginUser().getCompId(), getLoginUser().getCustomerId() ,list);
		}catch(Throwable t){
			PrintInfoUtil.printError("保存自定义邀请语出错", t);
		}
	}


}
