/*
 * Drives the cross-company transfer windows. A manage view lists target companies, an edit view
 * adds or updates a company, and a transfer view shows the sites of a chosen company. Each server
 * call runs in an Eclipse Job and updates its view through asyncExec after checking again that the
 * view is not disposed. Jobs are not scheduled when their target view is already disposed.
 * showTransferDialog stores the recId that doTransferVisitor later sends, so it has to be called
 * first; errors are logged and shown in a prompt dialog.
 */
package cn.jalsavel.cs.controller.dialogList;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcCrossCompInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class TransferOtherCompanyCtrl extends BaseCtrl{

	// 变量定义
	private Long recId;

	/**
	 * Views are created lazily and rebuilt once disposed. The edit and transfer views take
	 * manageView's shell as parent, so manageView must exist before either is opened.
	 */
	private TransferOtherCompanyManage manageView;
	private TransferOtherCompanyEdit editView;
	private TransferOtherCompanyView transferView;

	// 方法定义
	/**
	 * 打开转接对话
	 */
	public void showTransferDialog(Long recId){
		this.recId = recId;

		//打开转接对话窗口
		if(manageView == null || manageView.isFrameDisposed()){
			manageView = new TransferOtherCompanyManage(MainCtrl.getInstance().getMainShell(), this);
			initManageView();
		}
		manageView.open();
	};

	/**
	 * Loads the company list with "oc_cc_load" and puts it into the manage view.
	 */
	public void initManageView(){
		Job task = new Job("initManageView") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					KsMessage ksMessage = (KsMessage) Httptools.requestCore("oc_cc_load");
					if (ksMessage.getCode() != 8) {// 转接对话-跨公司转接-初始化列表出错
						throw new ServerException(ksMessage.getCode());
					}
					final List items = (List)ksMessage.getBean();

					// Disposal is checked both before posting and inside the runnable, because the
					// window can close in between.
					if(manageView.isFrameDisposed()) return Status.OK_STATUS;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(manageView.isFrameDisposed()) return;
							manageView.setItems(items);
						}
					});

				} catch (final Throwable e) {
					PrintInfoUtil.print("转接对话-跨公司转接-初始化列表", e);
					KSPromptDialog.showException(manageView.getFrameShell(), e);
				}
				return Status.OK_STATUS;
			}
		};

		if(!manageView.isFrameDisposed()) task.schedule();
	}

	/**
	 * 打开新增/编辑-公司 界面
	 * @param form
	 */
	public void openEditView(OcCrossCompInfoForm form){
		// A still-open edit view is reused, and the passed form is then not applied to it.
		if(editView == null || editView.isFrameDisposed()){
			editView = new TransferOtherCompanyEdit(manageView.getShell(), form, this);
		}
		editView.open();
	}

	public void openTransferView(final Integer aimCompId){
		// aimCompId is used only when a new transfer view is built; its sites are loaded only
		// then.
		if(transferView == null || transferView.isFrameDisposed()){
			transferView = new TransferOtherCompanyView(manageView.getShell(), this, aimCompId);
			initTransferView(aimCompId);
		}
		transferView.open();
	}

	/**
	 * 初始化转接对话
	 * @param aimCompId
	 */
	public void initTransferView(final Integer aimCompId){
		// Requests the sites of aimCompId with "oc_cc_transfer" and passes the returned map to
		// setSiteOptions.
		Job task = new Job("initTransferView") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					//组装数据，调流程执行
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("aimCompId", aimCompId);
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("oc_cc_transfer", params);
					if (ksMessage.getCode() != 8) {// 转接对话-跨公司转接-查找公司下的占点出错
						throw new ServerException(ksMessage.getCode());
					}
					final Map siteMap = (Map)ksMessage.getBean();

					if(transferView.isFrameDisposed()) return Status.OK_STATUS;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(transferView.isFrameDisposed()) return;
							transferView.setSiteOptions(siteMap);
						}
					});

				} catch (final Throwable e) {
					PrintInfoUtil.print("转接对话-跨公司转接-查找公司下的占点", e);
					// If the transfer view is already closed the error is only logged; otherwise
					// it is shown over the manage view's shell.
					if(transferView.isFrameDisposed()) return Status.OK_STATUS;
					KSPromptDialog.showException(manageView.getFrameShell(), e);
				}
				return Status.OK_STATUS;
			}
		};

		if(!transferView.isFrameDisposed()) task.schedule();
	}

	/**
	 * 保存公司信息
	 * @param form
	 */
	public void saveCompany(final OcCrossCompInfoForm form){
		// A null id means add ("oc_cc_add"), otherwise update ("oc_cc_update"). The form's bean
		// properties become the request parameters, and the server returns the refreshed list.
		Job task = new Job("saveCompany") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					//组装数据，调流程执行
					Map params = null;
					KsMessage ksMessage = null;
					if(form.getId() == null){
						params = new BeanMap(form);
						ksMessage = (KsMessage) Httptools.requestCore("oc_cc_add", params);
					}else{
						params = new BeanMap(form);
						ksMessage = (KsMessage) Httptools.requestCore("oc_cc_update", params);
					}
					if (ksMessage.getCode() != 8) {// 转接对话-跨公司转接-添加公司出错
						throw new ServerException(ksMessage.getCode());
					}
					final List items = (List)ksMessage.getBean();

					if(manageView.isFrameDisposed()) return Status.OK_STATUS;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The edit view is closed before the disposal check, so it closes even
							// when the manage view is gone.
							editView.close();
							if(manageView.isFrameDisposed()) return;
							manageView.setItems(items);
						}
					});

				} catch (final Throwable e) {
					PrintInfoUtil.print("转接对话-跨公司转接-添加公司", e);
					KSPromptDialog.showException(manageView.getFrameShell(), e);
				}
				return Status.OK_STATUS;
			}
		};

		if(!manageView.isFrameDisposed()) task.schedule();
	}

	/**
	 * 删除公司信息
	 * @param id
	 */
	public void deleteCompany(final Integer id){
		// A null id returns without any request.
		if(id == null) return;
		Job task = new Job("deleteCompany") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					//组装数据，调流程执行
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("id", id);
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("oc_cc_delete", params);
					if (ksMessage.getCode() != 8) {// 转接对话-跨公司转接-删除公司出错
						throw new ServerException(ksMessage.getCode());
					}
					final List items = (List)ksMessage.getBean();

					if(manageView.isFrameDisposed()) return Status.OK_STATUS;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(manageView.isFrameDisposed()) return;
							manageView.setItems(items);
						}
					});

				} catch (final Throwable e) {
					PrintInfoUtil.print("转接对话-跨公司转接-删除公司", e);
					KSPromptDialog.showException(manageView.getFrameShell(), e);
				}
				return Status.OK_STATUS;
			}
		};

		if(!manageView.isFrameDisposed()) task.schedule();
	}

	/**
	 * Sends the stored recId with the visitor's site and language from the memory service plus the
	 * chosen target. Scheduling depends on transferView, so that view must have been opened.
	 */
	public void doTransferVisitor(final Integer aimCompId, final Integer aimSiteId, final String recDesc, final String cusDesc){

		Job task = new Job("doTransferVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					TdVisitorInfoForm visitorInfoForm = memoryService.getVisitorInfo(recId);

					//组装数据，调流程执行
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("recId", recId);
					params.put("sourceSiteId", visitorInfoForm.getSiteId());
					params.put("aimCompId", aimCompId);
					params.put("aimSiteId", aimSiteId);
					params.put("languageType", visitorInfoForm.getLanguage());
					params.put("recDesc", recDesc);
					params.put("cusDesc", cusDesc);

					KsMessage ksMessage = (KsMessage) Httptools.requestCore("ta_di_do", params);
					if (ksMessage.getCode() != 8) {// 转接对话-跨公司转接-转接出错
						throw new ServerException(ksMessage.getCode());
					}

					// Success is confirmed in an info dialog over the manage view, and only while
					// that view is open.
					if(manageView.isFrameDisposed()) return Status.OK_STATUS;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(manageView.isFrameDisposed()) return;
							KSPromptDialog.showInfoDefaultTitle(manageView.getFrameShell(), Messages.ok_dialog_tran, true);
						}
					});

				} catch (final Throwable e) {
					PrintInfoUtil.print("转接对话-跨公司转接-转接", e);
					KSPromptDialog.showException(transferView.getFrameShell(), e);
				}
				return Status.OK_STATUS;
			}
		};

		if(!transferView.isFrameDisposed()) task.schedule();
	}
}
