package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeBuy;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmContactForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SaveCardBaseCtrl extends BaseCtrl{
	
	/**
	 * 保存或修改名片
	 * @param cardEdite 名片编辑视图
	 * @param saveMap 最后保存的数据
	 * @param recId 访客记录id
	 * @param ksCommCommand 回调
	 */
	public void saveVisitorCard(final VisitorCardAddModify cardEdite, final Map<String, Object> saveMap, final Long recId, final KsCommCommand ksCommCommand) {
		new Job("saveOrUpdateVisitorCardInfo" ){
			protected IStatus run(IProgressMonitor monitor) { 
				try {
					OcVisitorCardSubForm cardSubmitForm = new OcVisitorCardSubForm();
					String cmd = "";
					TdVisitorInfoForm visitorForm = null;
					Map<String,Object> parms = new HashMap<String, Object>();
					if(recId!=null){
						visitorForm = visitorService.getVisitorInfo(recId);
					}
					// A new card is created only when saveMap has no crmid and the visitor record
					// was found. Otherwise an update is sent, including when recId is null and no
					// crmid is present.
					if((Integer)saveMap.get("crmid")==null && visitorForm != null){//新增名片
						cmd = "oc_viscard_save";
						// saveMap is changed in place here. Line 77 reads visitorId back from it
						// for the local card copy. On the update path, visitorId must already be
						// in the caller's map.
						saveMap.put("visitorId", visitorForm.getVisitorId());
						saveMap.put("siteId", visitorForm.getSiteId());
						parms.put("recId", recId);
						parms.put("curStatus",visitorForm.getCurStatus());
						parms.put("siteId",visitorForm.getSiteId());
						parms.put("jsonData", JSONObject.fromObject(saveMap).toString());
					}else{//修改名片
						cmd = "oc_viscard_update";
						parms.put("jsonData", JSONObject.fromObject(saveMap).toString());
						parms.put("ifInform",true);
						parms.put("recId",recId);
					}
					KsMessage message = (KsMessage) Httptools.requestCore(cmd,parms);
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean();
					cardSubmitForm.setCusType((Integer)saveMap.get("cusType"));
					cardSubmitForm.setRemark((String)saveMap.get("remark"));
					cardSubmitForm.setVisitorId((String)saveMap.get("visitorId"));
					cardSubmitForm.setVisitorName((String)saveMap.get("linkman"));
					// The local card copy is written only after the server returned code 8. Any
					// other code throws before this line.
					cardService.saveCardForm(cardSubmitForm);
					
					// UI refresh and the callback run on the display thread, because this job runs
					// in the background.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run(){
							cardEdite.setBusy(false);
							ksCommCommand.doCallback((Object) bean);
							
							//刷新数据
							MainCtrl.getInstance().getCardPanel().refresh();
							MainCtrl.getInstance().getOrderPanel().refresh();
							MainCtrl.getInstance().getContactPanel().refresh();
						}
					});
					
				}catch (final Throwable e) {
					// Concatenating with an empty string always gives a non-null string to parse,
					// even when the message is null.
					final String errorCode = e.getMessage()+"";
					// Code 1255 opens the purchase dialog for the visitor card service instead of
					// an error dialog, and onError is not called.
					if(NumberUtils.isEqual(KSUtil.parseIntegerSafe((Object) errorCode),1255)){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								new GenerateCodeBuy(cardEdite.getShell(), lang.getString("BASE_BUY"),
										"card", lang.getString("CARD_BUYPROMPT"),
										lang.getString("BASE_BUY")) {
									@Override
									public void saveData() {
										MainCtrl.getInstance().buyService( cardEdite.getShell(), IncrementServices.AF_OC_VISITORCARD.name());
									}
								}.open();
							}
						});
						cardEdite.setBusy(false);
					}else{
						cardEdite.setBusy(false);
						KSPromptDialog.openError(null,e);
						ksCommCommand.doException(e);
					}
					PrintInfoUtil.printError("保存或更新访客的名片",e);
				}
				// The job always reports OK status. Failures reach the caller only through the
				// dialogs and callbacks above.
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 加载客服类型数据
	 * @param ksCommCommand
	 */
	public void loadCustomerTypes(final KsCommCommand ksCommCommand) {
		Job job = new Job("initdata") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A response is treated as success only when its code is 8. Any other code
					// becomes a ServerException.
					KsMessage message = (KsMessage) Httptools.requestCore("nv_visitorCard_custTypeQuery");
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doCallback((Object) bean);
						}
					});
				} catch (final Throwable e) {
					PrintInfoUtil.printError("获得客服类型的数据",e);
					Display.getDefault().asyncExec(new Runnable() { 
						@Override
						public void run() {
							ksCommCommand.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 加载历史记录
	 * @param ksCommCommand
	 */
	public void queryData(final String url, final Map<String, Object> params, final KsCommCommand ksCommCommand) {
		Job job = new Job("queryData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage message = (KsMessage) Httptools.requestCore(url,params);
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doCallback((Object) bean);
						}
					});
				} catch (final Throwable e) {
					// For oc_appoint_query, codes 1301 and 1303 only show a validation message,
					// and onError is not called. This branch casts the callback to
					// KsCommCommandImpl to get its shell, so any other callback type fails here.
					if("oc_appoint_query".equals(url)){
						String errorCode = ErrorUtil.resolveErrorCode(e);
						KsCommCommandImpl comm = (KsCommCommandImpl) ksCommCommand;
						if("1301".equals(errorCode)){
							KSPromptDialog.openError(comm.getOwner(),KSValidateDialog.getValidateMessage("HISTORY_ORDER",errorCode));
						}else if("1303".equals(errorCode)){
							KSPromptDialog.openError(comm.getOwner(),KSValidateDialog.getValidateMessage("HISTORY_ORDER",errorCode));
						}else{
							PrintInfoUtil.printError("查询数据",e);
							Display.getDefault().asyncExec(new Runnable() { 
								@Override
								public void run() {
									ksCommCommand.doException(e);
								}
							});
						}
					}else{
						PrintInfoUtil.printError("查询数据",e);
						Display.getDefault().asyncExec(new Runnable() { 
							@Override
							public void run() {
								ksCommCommand.doException(e);
							}
						});
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 保存联系记录
	 * @param ksCommCommand
	 * @param form
	 */
	public void saveContact(final KsCommCommand ksCommCommand,final CrmContactForm form) {
		Job job = new Job("saveContactInfo") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String actionName;
					// A null contact id means the record is new and is added; otherwise it is
					// updated.
					if(form.getContactid()==null){
						actionName = "oc_occontact_add";
					}else{
						actionName = "oc_occontact_update";
					}
					// BeanMap exposes each bean property of the form as a request parameter.
					KsMessage message = (KsMessage) Httptools.requestCore(actionName,new BeanMap(form));
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() { 
						@Override
						public void run() {
							// The save returns no data, so onSuccess always receives null.
							ksCommCommand.doCallback((Object) null);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.printError("保存联系记录",e);
					ksCommCommand.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 删除联系记录
	 * @param view 视图
	 * @param delIds 要删除的ids
	 */
	public void deleteContacts(final VisitorCardAddModify view,final String delIds) {
		Job job = new Job("deleteContactInfo") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String,Object> parms=new HashMap<String, Object>();
					parms.put("ids", delIds);
					KsMessage message = (KsMessage) Httptools.requestCore("oc_occontact_delete",parms);
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					// The success prompt is shown before the contact list is refreshed.
					KSPromptDialog.openSuccess(view.getShell(), lang.getString("OK_DEL"));
					Display.getDefault().asyncExec(new Runnable() { 
						@Override
						public void run() {
							view.refreshContacts();
						}
					});
				} catch (final Throwable e) {
					PrintInfoUtil.printError("删除联系记录",e);
					KSPromptDialog.openError(view.getShell(),e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 删除预约记录
	 * @param view 视图
	 * @param delIds 要删除的ids
	 */
	public void deleteOrders(final VisitorCardAddModify view,final String delIds) {
		Job job = new Job("deleteOrderInfo") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String,Object> parms=new HashMap<String, Object>();
					parms.put("ids", delIds);
					KsMessage message = (KsMessage) Httptools.requestCore("oc_appoint_delete",parms);
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					KSPromptDialog.openSuccess(view.getShell(), lang.getString("OK_DEL"));
					Display.getDefault().asyncExec(new Runnable() { 
						@Override
						public void run() {
							view.refreshOrders();
						}
					});
				} catch (final Throwable e) {
					if(e instanceof ServerException){
						// This test relies on the ServerException message being the numeric code
						// as text. 1301 shows the privileges message instead of the raw error.
						if("1301".equals(e.getMessage())){
							KSPromptDialog.openError(view.getShell(),lang.getString("ORORDER_PRIVILEGES"));
						}else{
							PrintInfoUtil.printError("删除预约就诊记录",e);
							KSPromptDialog.openError(view.getShell(),e);
						}
					}else{
						PrintInfoUtil.printError("删除预约就诊记录",e);
						KSPromptDialog.openError(view.getShell(),e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 保存预约记录
	 * @param shell 窗口
	 * @param form 保存的form
	 * @param ksCommCommand 返回值
	 */
	public void saveOrder(final Shell shell,final OcAppointRecordForm form,final KsCommCommand ksCommCommand) {
		Job job = new Job("saveOrder") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					PrintInfoUtil.printInfo("预约管理保存预约");
					PrintInfoUtil.printInfo(form);
					// The same BeanMap is logged and sent as the request parameters.
					BeanMap parms = new BeanMap(form);
					KsMessage message = null;
					// A null id means a new appointment is added; otherwise the existing one is
					// updated.
					if(form.getId()==null){
						PrintInfoUtil.printInfo("添加预约 parms:"+parms);
						message = (KsMessage) Httptools.requestCore("oc_appoint_add",parms);
					}else{
						PrintInfoUtil.printInfo("修改预约 parms:"+parms);
						message = (KsMessage) Httptools.requestCore("oc_appoint_update",parms);
					}
					if(message.getCode()!=8){
						// Code 1241 only shows its prompt. Neither onSuccess nor onError is
						// called, so the caller gets no callback for this case.
						if(message.getCode()==1241){
							KSPromptDialog.openError(shell, lang.getString("ORORDER_ADDAPP_1241"));
						}else{
							throw new ServerException(message.getCode());
						}
					}else{
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.doCallback((Object) null);
							}
						});
					}
				} catch (Throwable e) {
					PrintInfoUtil.printError("保存预约(添加或修改)",e);
					ksCommCommand.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
}
