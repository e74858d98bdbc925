/*
 * Runs the visitor-card, contact-record and appointment actions of the customer-service client
 * against the server, each in its own Eclipse Job so the request stays off the SWT UI thread.
 * Every background method builds a parameter map (or a BeanMap over a form), calls
 * Httptools.requestCore, turns any reply code other than 8 into a ServerException, and hands the
 * reply bean back on the display thread through the KsCommCommand's doCallback or doException.
 * memoryService supplies cached visitor, client-type and privilege data, and dbService holds the
 * local card copy and the company database. The remaining methods run synchronously: joining
 * client-type names, checking card permission, preparing and seeding the company database file,
 * and formatting download or import progress.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.UrlConstant2;
import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeBuy;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSScheduleFrom;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmContactForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SaveCardBaseCtrl extends BaseCtrl{
	
	/*复制数据库进度的定时器*/
	Timer progressTimer = KSUtil.getVisitorTime();
	
	/*复制数据库进度的任务，同一时间只有一个*/
	TimerTask progressTask;
	
	/*数据库文件所在的根目录*/
	String rootDir = FileUtil.getRootPath() + "/";
	
	/*修复（复制）数据库的步数*/
	int repairNum;
	
	/*复制数据库进度的刷新间隔（毫秒）*/
	long maxProgress = 500;
	
	/**
	 * 保存或修改名片
	 * @param cardPanel 快捷名片视图（从名片编辑视图保存时为 null）
	 * @param cardEdite 名片编辑视图（从快捷名片保存时为 null）
	 * @param saveMap 最后保存的数据
	 * @param recId 访客记录id
	 * @param ksCommCommand 回调
	 */
	public void saveVisitorCard(final KSVisitorCard cardPanel, final VisitorCardAddModify cardEdite, final Map<String, Object> saveMap, final Long recId, final KsCommCommand ksCommCommand) {
		// The job always returns OK_STATUS, so a failure is reported only through dialogs, the
		// busy flag and the callback, never through the job's status.
		new Job("saveOrUpdateVisitorCardInfo" ){
			protected IStatus run(IProgressMonitor monitor) { 
				try {
					OcVisitorCardSubForm cardSubmitForm = new OcVisitorCardSubForm();
					String cmd = "";
					TdVisitorInfoForm visitorForm = null;
					Map<String,Object> parms = new HashMap<String, Object>();
					if(recId!=null){
						// A null recId leaves visitorForm null, which always sends the save down
						// the update branch below.
						visitorForm = memoryService.getVisitorInfo(recId);
					}
					// A new card is created only when saveMap has no crmid and the cached visitor
					// record was found; any other case is sent as an update.
					if((Integer)saveMap.get("crmid")==null && visitorForm != null){//新增名片
						cmd = "oc_viscard_save";
						// visitorId and siteId are written into the caller's saveMap before it is
						// serialized, so the JSON of a new card carries them and the local copy
						// below can read visitorId from it.
						saveMap.put("visitorId", visitorForm.getVisitorId());
						saveMap.put("siteId", visitorForm.getSiteId());
						parms.put("recId", recId);
						parms.put("curStatus",visitorForm.getCurStatus());
						parms.put("siteId",visitorForm.getSiteId());
						parms.put("jsonData", JSONObject.fromObject(saveMap).toString());
					}else{//修改名片
						cmd = "oc_viscard_update";
						parms.put("jsonData", JSONObject.fromObject(saveMap).toString());
						// The update request carries ifInform=true and recId, but not siteId or
						// curStatus.
						parms.put("ifInform",true);
						parms.put("recId",recId);
					}
					KsMessage message = (KsMessage) Httptools.requestCore(cmd,parms);
					// The server call is checked before the local copy is written, so a rejected
					// save never changes the local card data.
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean();
					// The local card record is rebuilt from saveMap, not from the server bean,
					// using cusType, remark, visitorId and linkman as the visitor name.
					cardSubmitForm.setCusType((Integer)saveMap.get("cusType"));
					cardSubmitForm.setRemark((String)saveMap.get("remark"));
					cardSubmitForm.setVisitorId((String)saveMap.get("visitorId"));
					cardSubmitForm.setVisitorName((String)saveMap.get("linkman"));
					dbService.saveVisitorCard(cardSubmitForm);
					
					// All UI work runs on the display thread in a fixed order: clear the busy
					// flag, hand the bean to the callback, then refresh the shortcut card, card
					// list, order list and open dialogs.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run(){
							if(cardEdite != null) cardEdite.setBusy(false);
							ksCommCommand.doCallback(bean);
							
							//刷新数据
							ShortcutCtrl shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
							// The shortcut panel is refreshed only for saves from the edit view,
							// and only when the returned card's visitorId matches the visitor the
							// shortcut is showing.
							if (cardEdite != null && bean instanceof OcVisitorCardForm && shortcutCtrl != null && shortcutCtrl.getVisitorId() != null
									&& shortcutCtrl.getVisitorId().equals(((OcVisitorCardForm) bean).getVisitorId())) {
								shortcutCtrl.refreshVisitorCard((OcVisitorCardForm) bean);
							}
							MainCtrl.getInstance().getVisitorCardCtrl().loadCardData();
							MainCtrl.getInstance().getOrderManageCtrl().loadOrderList();
							MainCtrl.getInstance().getMainShell().getKsDialogList().refreshAllPanels();
						}
					});
					
				}catch (final Throwable e) {
					// Appending "" gives a non-null string even when the exception has no message,
					// before it is parsed and compared with 1255.
					final String errorCode = e.getMessage()+"";
					if(NumberUtils.isEqual(KSUtil.parseIntegerSafe((Object) errorCode),1255)){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// The purchase dialog is parented on the edit view's shell when
								// there is one, otherwise on the shortcut panel's shell; its save
								// action opens the business link for AF_OC_VISITORCARD.
								new GenerateCodeBuy((cardEdite != null ? cardEdite.getShell() : cardPanel.getShell()), Messages.base_buy,
										"card", Messages.card_buyprompt,
										Messages.base_buy) {
									@Override
									public boolean saveOrUpate() {
										MainCtrl.getInstance().openBusinessLink( (cardEdite != null ? cardEdite.getShell() : cardPanel.getShell()), IncrementServices.AF_OC_VISITORCARD.name());
										return true;
									}
								}.open();
							}
						});
						if(cardEdite != null) cardEdite.setBusy(false);
					}else{
						if(cardEdite != null) cardEdite.setBusy(false);
						// In this branch the error dialog gets a null parent shell, and
						// doException is called from the job thread rather than through asyncExec.
						KSPromptDialog.openError(null,e);
						ksCommCommand.doException(e);
					}
					// Every failure is logged, including the 1255 case that opens the purchase
					// dialog.
					PrintInfoUtil.printError("保存或更新访客的名片",e);
				}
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
					// The customer-type query sends no parameters; the reply bean is passed to the
					// callback unchanged.
					KsMessage message = (KsMessage) Httptools.requestCore("nv_visitorCard_custTypeQuery");
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doCallback(bean);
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
	 * 客户类型名称，多个以逗号分隔
	 * @param cusType 客户类型（没有标签时使用）
	 * @param cusTypeTag 客户类型标签，JSON，值为客户类型id
	 */
	public String getClientTypeNames(Object cusType, String cusTypeTag) {
		// With no tag JSON, the single cusType value is resolved to one name.
		if(KSUtil.isEmpty(cusTypeTag)){
			return memoryService.getClientTypeName(NumberUtils.object2Integer(cusType));
		}
		StringBuffer names = new StringBuffer();
		// Each value of the tag object is treated as a type id; for example {"a":3,"b":5} where
		// only id 3 has the name "VIP" yields "VIP", because ids with an empty name are skipped.
		for(Object typeId : JSONObject.fromObject(cusTypeTag).values()){
			String name = memoryService.getClientTypeName(NumberUtils.object2Integer(typeId));
			if(KSUtil.isEmpty(name)){continue;}
			// A comma is added only between names that are kept, so the result never starts or
			// ends with a separator.
			if(names.length() > 0){names.append(",");}
			names.append(name);
		}
		return names.toString();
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
							ksCommCommand.doCallback(bean);
						}
					});
				} catch (final Throwable e) {
					// Only the appointment query gets special handling: codes 1301 and 1303 show
					// an error dialog titled history_order, and doException is not called for
					// them.
					if("oc_appoint_query".equals(url)){
						String errorCode = ErrorUtil.resolveErrorCode(e);
						// For this url the command must be a KsCommCommandImpl, because its owner
						// shell parents the error dialog.
						KsCommCommandImpl comm = (KsCommCommandImpl) ksCommCommand;
						if("1301".equals(errorCode)){
							KSPromptDialog.showError(comm.getOwner(),KSValidateDialog.customMessage(Messages.history_order,Messages.getErrString(errorCode),""));
						}else if("1303".equals(errorCode)){
							KSPromptDialog.showError(comm.getOwner(),KSValidateDialog.customMessage(Messages.history_order,Messages.getErrString(errorCode),""));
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
					if(form.getContactid()==null){
						actionName = "oc_occontact_add";
					}else{
						actionName = "oc_occontact_update";
					}
					// The BeanMap passes the form's properties as request parameters; a null
					// contactid selects add, otherwise update.
					KsMessage message = (KsMessage) Httptools.requestCore(actionName,new BeanMap(form));
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() { 
						@Override
						public void run() {
							// Success passes null to the callback, so callers get no reply bean
							// from a contact save.
							ksCommCommand.doCallback(null);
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
					// The success prompt is shown before the contact history is reloaded on the
					// display thread.
					KSPromptDialog.showPrompt(view.getShell(), Messages.ok_del);
					Display.getDefault().asyncExec(new Runnable() { 
						@Override
						public void run() {
							view.loadContactHistory();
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
					KSPromptDialog.showPrompt(view.getShell(), Messages.ok_del);
					Display.getDefault().asyncExec(new Runnable() { 
						@Override
						public void run() {
							view.loadAppointments();
						}
					});
				} catch (final Throwable e) {
					// Only a ServerException whose message equals "1301" gets the
					// appointment-privilege message; every other failure is logged and shown
					// through openError.
					if(e instanceof ServerException){
						if("1301".equals(e.getMessage())){
							KSPromptDialog.showError(view.getShell(),Messages.ororder_privileges);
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
					// Like saveContact, a null id selects the add command and any other id selects
					// update, with the form's properties sent through a BeanMap.
					BeanMap parms = new BeanMap(form);
					KsMessage message = null;
					if(form.getId()==null){
						PrintInfoUtil.printInfo("添加预约 parms:"+parms);
						message = (KsMessage) Httptools.requestCore("oc_appoint_add",parms);
					}else{
						PrintInfoUtil.printInfo("修改预约 parms:"+parms);
						message = (KsMessage) Httptools.requestCore("oc_appoint_update",parms);
					}
					if(message.getCode()!=8){
						// Code 1241 is handled here with its own error message instead of being
						// thrown, so it is not logged and doException is not called for it.
						if(message.getCode()==1241){
							KSPromptDialog.showError(shell, Messages.ororder_addapp_1241);
						}else{
							throw new ServerException(message.getCode());
						}
					}else{
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.doCallback(null);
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
	
	/**
	 * 名片中由系统填写、不可编辑的字段
	 * @return
	 */
	public List<String> getExcludedFields() {
		// Arrays.asList returns a fixed-size list, so callers that try to add or remove entries
		// get UnsupportedOperationException.
		return Arrays.asList("addtime", "lastChangeTime", "addType");
	}
	
	/**
	 * 智能名片：根据客服发言内容提取访客名片字段
	 * @param recId 对话id
	 * @param cardForm 名片
	 * @param ksCommCommand 回调，返回名片字段的 Map
	 */
	public void requestSmartCard(final Long recId, final OcVisitorCardForm cardForm, final KsCommCommand ksCommCommand) {
		Job job = new Job("requestSmartCard") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String,Object> parms = new HashMap<String, Object>();
					parms.put("recId", recId);
					parms.put("visitorId", cardForm.getVisitorId());
					// Only recId and the card's visitorId are sent; the extracted fields come back
					// as the reply bean and go unchanged to the callback.
					KsMessage message = (KsMessage) Httptools.requestCore(UrlConstant2.ROBOT_CARD_EXTRAC, parms);
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doCallback(bean);
						}
					});
				} catch (final Throwable e) {
					PrintInfoUtil.print("智能名片",e);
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
	 * 推送名片数据
	 * @param shell 窗口
	 * @param url 推送接口，如 kaapi_handpushhis、kaapi_handpushleave
	 * @param recId 对话id（留言时为留言id）
	 * @param values 名片数据
	 * @param formKey 名片类别
	 * @param ksCommCommand 回调
	 */
	public void pushCardData(final Shell shell, final String url, final Long recId, final Map<String, Object> values, final String formKey, final KsCommCommandImpl ksCommCommand) {
		Job job = new Job("pushCardData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String,Object> parms = new HashMap<String, Object>();
					parms.put("recId", recId);
					parms.put("key", formKey);
					// The card values are serialized to one JSON string under "data", and formKey
					// goes under "key"; the caller picks the push endpoint through url.
					parms.put("data", JSONObject.fromObject(values).toString());
					KsMessage message = (KsMessage) Httptools.requestCore(url, parms);
					if(message.getCode()!=8){
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.doCallback(bean);
						}
					});
				} catch (final Throwable e) {
					PrintInfoUtil.print("推送名片数据",e);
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
	 * 是否可以管理该名片：没有所属客服的名片、自己的名片，或有管理他人名片的权限
	 * @param cardForm 名片
	 * @param customerId 名片所属客服
	 * @return
	 */
	public boolean checkCardPermission(OcVisitorCardForm cardForm, Integer customerId) {
		// A card with no owning customer, or one owned by the current customer's base id, is
		// always manageable.
		if(customerId == null || NumberUtils.isEqualsInt(customerId, getCurrentCustomer().getBaseCustomerId())){
			return true;
		}
		// Otherwise the answer comes from memoryService.isVisitorOnline, called with the name of
		// the RE_OCVISITORCARD_MGROTHER privilege.
		return memoryService.isVisitorOnline(Privileges.RE_OCVISITORCARD_MGROTHER.name());
	}
	
	/**
	 * 打开历史数据前准备公司数据库（不存在时创建，损坏时修复）
	 * @param clazz 打开数据的窗口
	 * @param debugFlag
	 * @return true:数据库文件已存在
	 */
	public boolean prepareDatabase(Class clazz, boolean debugFlag) {
		try {
			// Passes this controller, the current customer and the calling window class to
			// dbService; any exception is logged and reported as false.
			return dbService.createCompanyDb(this, getCurrentCustomer(), clazz);
		} catch (Exception e) {
			PrintInfoUtil.print("创建公司数据库",e);
			return false;
		}
	}
	
	/**
	 * 更新文件下载、导入的进度
	 * @param frame 显示进度的窗口
	 * @param title 进度提示（站点、月份）
	 * @param total 总步数
	 * @param schedule 当前文件的大小、进度、速度
	 * @param current 当前第几步
	 * @param importing true:正在导入数据库，false:正在下载文件
	 */
	public void updateScheduleProgress(KSFrame2015 frame, String title, int total, KSScheduleFrom schedule, int current, boolean importing) {
		// Progress updates are dropped once the window is closed or when there is no schedule
		// data.
		if(frame == null || frame.isClosed() || schedule == null){
			return;
		}
		String text = KSUtil.getPromptingString(Messages.history_downloaddata, title) + " (" + current + "/" + total + ")";
		if(!importing){
			// File size and speed are appended only while downloading; an import shows just the
			// step counter.
			text += " " + KSUtil.getString(schedule.getTotalSize()) + " " + KSUtil.getString(schedule.getSpeed());
		}
		frame.setProgressText(text);
		// Each finished step counts as 100 and the current step adds its own schedule value; for
		// example total 4, current 2 and schedule 50 give (100+50)/4 = 37. Math.max(total,1)
		// avoids dividing by zero, and the result is clamped to 0..100.
		int percent = (int) Math.max(0, Math.min(100, ((current - 1) * 100L + schedule.getSchedule()) / Math.max(total, 1)));
		frame.setProgressValue(percent, percent + "%");
	}
	
	/**
	 * 公司数据库文件不存在或为空时，从模版复制
	 * @param sourcePath 数据库模版
	 * @param targetPath 公司数据库文件
	 */
	public void copyDatabaseFile(String sourcePath, String targetPath) {
		try {
			File targetFile = new File(targetPath);
			// The template is copied only when the target is missing or zero-length, so a
			// non-empty database is never overwritten; copy errors are logged and not rethrown.
			if(!targetFile.exists() || targetFile.length() < 1){
				FileUtil.copyFile(new File(sourcePath), targetFile);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("复制公司数据库文件",e);
		}
	}
	
}
