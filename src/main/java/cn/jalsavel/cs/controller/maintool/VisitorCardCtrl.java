/*
 * Runs the visitor-card features: the card management window, the add and edit dialogs, the
 * shortcut card panel, custom card fields, customer types, dialog history and card export. Entry
 * methods read forms from memoryService or the recent-contact list on the calling thread, then
 * hand network work to Eclipse Jobs that call Httptools, turn any reply code other than 8 into a
 * ServerException and post results back to the SWT display thread with asyncExec. There a window
 * method or a KsCommCommand callback takes them. The fields visitorCard, shortcutCard and
 * addModifyWindows are shared state, and many methods return early or skip updates when
 * visitorCard is null or closed. Custom column definitions are cached in memoryService by
 * loadCustomFields and read back when cards are rendered, formatted and exported.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.excel.LeadInOrOut;
import cn.jalsavel.cs.excel.XmlDataVo;
import cn.jalsavel.cs.maintool.VisitorCard;
import cn.jalsavel.cs.maintool.VisitorLeaveWordRecord;
import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.shortcut.KSVisitorCard;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.impl.LocalDBServiceImpl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.OCVisitorCardAdvQueryForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogInfoHisForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Calls many members it does not declare, such as memoryService, dbService, getCurrentCustomer,
 * checkCardPermission, getMaskedContact, getVisitorCustomerName, getChannelName,
 * getClientTypeNames, saveVisitorOperLog and prepareDatabase, so they come from SaveCardBaseCtrl
 * or above it.
 */
public class VisitorCardCtrl extends SaveCardBaseCtrl{
	
	//访客名片主窗口
	private VisitorCard visitorCard;
	//添加或编辑名片窗口
	private Map<String,VisitorCardAddModify>	addModifyWindows ;
	//名片快捷弹窗
	private KSVisitorCard shortcutCard;
	
	//访客历史对话记录
	private List<OcHdDialogRecordForm> historyRecords ;
	
	/**
	 * Sets no state, so every field starts null: visitorCard is created in showCardWindow,
	 * addModifyWindows in openModifyDialog and shortcutCard in refreshShortcut.
	 */
	public VisitorCardCtrl(){
	}

	/**
	 * 打开名片，用于对话列表右键，设置名片
	 * @param shell
	 * @param recId
	 * @return void
	 */
	public void openCardById(Shell shell,Long recId) {
		// A null recId is ignored and nothing is shown to the user.
		if(recId==null) return ;
		// memoryService is tried first. The recent-contact list of the main dialog list is the
		// fallback when memory has no form for this recId.
		BaseVisitorInfoForm form = memoryService.getVisitorInfo(recId);
		if(form==null){
			KSRecentContact recentContact = MainCtrl.getInstance().getMainShell().getKsDialogList().getRecentContact();
			if(recentContact!=null) form = recentContact.getVisitorForm(recId);
		}
		// When neither source has a form, the method returns without opening a dialog or showing a
		// message.
		if(form==null) return ;
		openCardForVisitor(shell,form);
	}
	
	/**
	 * Delegates without checks, so a null form fails inside openCardForVisitor on its first getter
	 * call.
	 */
	public void openVisitorCard(Shell shell,BaseVisitorInfoForm form) {
		openCardForVisitor(shell,form);
	}

	/**
	 * 打开名片，用于对话列表右键，设置名片
	 * @param shell
	 * @param form
	 * @return void
	 */
	public void openCardForVisitor(final Shell shell,final BaseVisitorInfoForm form) {
		// Both ids are read on the calling thread before the request. The callback later reads
		// recId again from the same form.
		final String visitorId = form.getBaseVisitorId() ;
		final Long recId = form.getBaseRecId() ;
		PrintInfoUtil.print("对话列表右键 - 设置名片  visitorId:"+visitorId) ;
		try{
			// When addModifyWindows holds a dialog that is not closed under this lookup key, that
			// dialog is opened again and no card request is sent.
			if(addModifyWindows!=null && addModifyWindows.size()>0) {
				VisitorCardAddModify modifyWindow = addModifyWindows.get(recId) ;
				if(modifyWindow!=null && !modifyWindow.isClosed()){
					modifyWindow.open();
					return ;
				}
			}
			
			Map<String,Object> requestBean = new HashMap<String, Object>();
			requestBean.put("visitorId", visitorId);
			// The endpoint name follows KS.isNewLongurl. requestCardData sends
			// "operate_viscard_detail" through requestCoreJson and every other name through
			// requestCore.
			String urlFilename = KS.isNewLongurl?"operate_viscard_detail":"oc_viscard_detail";
			requestBean.put("channelType", KSMicroCtrl.getInstance().getAccoutnTypeStr(form));
			
			// requestCardData posts both callbacks through asyncExec, so this code runs on the
			// display thread and may open dialogs.
			requestCardData(urlFilename,requestBean,new KsCommCommand(){
				@Override
				public void doCallback(Object obj) {
					// Only a TdVisitorInfoForm carries its own site id. Any other form type gets
					// the company id from memoryService as its site id.
					Integer siteId = null;
					if(form instanceof TdVisitorInfoForm) {
						siteId = ((TdVisitorInfoForm)form).getSiteId();
					} else {
						siteId = memoryService.getCompanyId();
					}
					Long recId = form.getBaseRecId();
					OcVisitorCardForm modifyForm = (OcVisitorCardForm)obj;
					Integer curId = getCurrentCustomer().getBaseCustomerId();
					// A missing card, or one with an empty linkman, is treated as new: a fresh
					// form is built for this visitor with the current customer as owner. An
					// existing card only gets the current recId, so the dialog is tied to this
					// conversation.
					if(modifyForm==null || KSUtil.isEmpty(modifyForm.getLinkman())){//打开新建
						modifyForm = new OcVisitorCardForm();
						modifyForm.setVisitorId(visitorId);
						modifyForm.setSiteId(siteId);
						modifyForm.setRecId(recId);	
						modifyForm.setCustomerId(curId);
						modifyForm.setChannelType(KSMicroCtrl.getInstance().getAccoutnTypeStr(form));
					}else {
						modifyForm.setRecId(recId);
					}
					
					// The permission check uses the card's customerId. For a new card that is the
					// current customer. When the check fails, a warning is shown and no dialog
					// opens.
					boolean canManage = checkCardPermission(modifyForm,modifyForm.getCustomerId());
					if(!canManage){
						KSPromptDialog.showWarning(shell, Messages.card_manageprivile);
						return ;
					}
					openModify(modifyForm,form.getBaseVisitorName());
				}
				@Override
				public void doException(Throwable t) {
					PrintInfoUtil.print(" 对话列表右键 - 设置名片",t);
				}
			});
		}catch(Throwable e){
			// Only failures raised before the job is scheduled land here. Errors inside the
			// request reach doException instead.
			PrintInfoUtil.print("对话列表右键 - 设置名片出错！",e);
		}
	}

	//卡片管理窗口
	public void showCardWindow(){
		// A new window is built only when none exists or the old one is closed. Otherwise the open
		// window is restored.
		if(visitorCard==null||visitorCard.isClosed()){
			// prepareDatabase may set LocalDBServiceImpl.dbMalformed. While that flag is true,
			// this call opens no window. The flag is then reset at the end, so the next call tries
			// again; for example, a first call that finds the flag set opens nothing, and a second
			// call opens the window.
			prepareDatabase(VisitorLeaveWordRecord.class, false);
			//标识为true时本次不打开窗口
			if(!LocalDBServiceImpl.dbMalformed){
				visitorCard = new VisitorCard(MainCtrl.getInstance().getMainShell(),this);
				// The header columns are posted to the display thread and the card query job is
				// started before open, so both are already under way when the window appears.
				refreshCardHeader();
				loadCardData();
				visitorCard.setSize(1000, 740);
				visitorCard.centerShellIfValid(visitorCard);
				visitorCard.open();
				//记录按钮点击
				LocalStatisticsImpl.getInstance().recordEventWithCustomer(PCNewBuryDotkeys.OLD_VERSION_CARD_QUERY_OPEN.name(),
						PCNewBuryDotkeys.OLD_VERSION_CARD_QUERY_OPEN.label(), "1",getCurrentCustomer());
			}
			LocalDBServiceImpl.dbMalformed = false;
		} else{
			visitorCard.restore();
		}
	}

	/**
	 * 刷新窗口快捷名片
	 */
	public void refreshShortcut(){
		// The shortcut panel is looked up once from the main shell and kept. If the main shell
		// still has none, the refresh is skipped.
		if (shortcutCard == null) {
			shortcutCard = MainCtrl.getInstance().getMainShell().getKsShortcut().getVisitorCardPanel();
		}
		if (shortcutCard == null)
			return;
		
		List<McVisitorCardColumnForm> forms = memoryService.getVisitorCardColumns();
		List<McVisitorCardColumnSubForm> subForms = memoryService.getVisitorCardColumnSubs();
		
		//构建Gui界面
		if (shortcutCard != null) {
			// Rebuilds the fields from the cached columns and sub-columns, then clears the current
			// recId, so the refreshed panel shows no visitor selected.
			shortcutCard.buildFields(forms, subForms);
			shortcutCard.setCurrentRecId(null);
			shortcutCard.refreshCard();
		}
	}
	
	/***添加或编辑界面-窗口弹出方式*/
	public void openModify(OcVisitorCardForm vcardForm,String visitorName){
		// Uses the main shell as the fallback parent. openModifyDialog still prefers the card
		// window's shell when that window is open.
		openModifyDialog(MainCtrl.getInstance().getMainShell(),vcardForm,visitorName);
	}
	
	/***添加或编辑界面- 指定父窗口弹出方式*/
	public void openModifyDialog(Shell pShell,OcVisitorCardForm vcardForm,String visitorName){
		// A null form opens nothing. The dialog map is created on first use.
		if(vcardForm==null) return ;
		if(addModifyWindows == null) addModifyWindows = new HashMap<String, VisitorCardAddModify>(); 
		final String visitorKey = vcardForm.getVisitorId();
		//存在编辑弹出框---只允许弹出一个
		if(addModifyWindows!=null && addModifyWindows.size()>0) {
			VisitorCardAddModify modifyWindow = addModifyWindows.get(visitorKey);
			if(modifyWindow!=null && !modifyWindow.isClosed()){
				modifyWindow.setActive();
				modifyWindow.restore();
				return ;
			}
		}
		VisitorCardAddModify vcAddModify = null;
		// The parent is the card window's shell while that window is open, otherwise pShell. Each
		// anonymous subclass removes its map entry in dispose, so a closed dialog leaves no entry
		// and the next call for that visitor builds a new one.
		if(visitorCard!=null && !visitorCard.isClosed()){
			vcAddModify = new VisitorCardAddModify(visitorCard.getShell(),this,vcardForm,vcardForm.getRecId(),visitorName,true,null){
				@Override
				public void dispose() {
					super.dispose();
					addModifyWindows.remove(visitorKey);
				}
			};
		} else{
			vcAddModify = new VisitorCardAddModify(pShell,this,vcardForm,vcardForm.getRecId(),visitorName,true,null){
				@Override
				public void dispose() {
					super.dispose();
					addModifyWindows.remove(visitorKey);
				}
			};
		}
		// The entry is registered before open so that the dispose override always finds and
		// removes the key it was stored under.
		addModifyWindows.put(visitorKey, vcAddModify);
		vcAddModify.centerShellIfValid(vcAddModify);
		vcAddModify.open();
		
		// The card list is reloaded only when the card window is open, so changes made through a
		// dialog opened from a service show in the table.
		if(visitorCard!=null && !visitorCard.isClosed()){
			loadCardData();//当服务弹出编辑窗口，需要刷新名片数据
		}
	}
	
	public void refreshCardHeader(){
		// Does nothing before showCardWindow has created the window. setColumns runs later on the
		// display thread through asyncExec.
		if(visitorCard ==null) return ;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try{
					List<McVisitorCardColumnForm> forms = memoryService.getVisitorCardColumns();
					//设置表头显示
					visitorCard.setColumns(forms);
				}catch(Throwable e){
					// A failure while setting the columns also clears the loading indicator, so
					// the window does not stay in the loading state.
					if(visitorCard !=null && !visitorCard.isClosed()){
						visitorCard.setLoading(false);
					}
					PrintInfoUtil.print("访客名片--设置表头 数据", e);
				}
			}
		});
	}
	
	/**查询名片数据*/
	public void loadCardData(){
		// The query form is built on the calling thread before the job starts, so the job sends
		// the filter values that were set at the moment of the call.
		if(visitorCard ==null || visitorCard.isClosed()) return ;
		visitorCard.setLoading(true);
		final OCVisitorCardAdvQueryForm queryForm = visitorCard.buildQueryForm();
		Job job = new Job("visitorInit") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// BeanMap exposes the query form's bean properties as the request map, so
					// every readable property becomes a request parameter.
					BeanMap requestBeanMap = new BeanMap(queryForm);
					PrintInfoUtil.readBeanProperties(queryForm);
					KsMessage ksMessage= (KsMessage)Httptools.requestCore("oc_viscard_query", requestBeanMap);
					// Any reply code other than 8 throws. The catch below clears the loading
					// indicator and shows an error dialog.
					if (ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					PrintInfoUtil.print("---VisitorCardCtrl  queryData-------"+ksMessage.getBean());
					QueryResult qResult = (QueryResult)ksMessage.getBean();
					final List resultList = qResult.getResultlist(); 
					final Integer totalRecord = qResult.getTotalrecord();
					final Integer curPage = qResult.getCurPage(); 
					final Integer pageSize = qResult.getPageSize(); 
					// The columns are read in the job and passed to fillTable together with the
					// paging numbers, so the table is filled with the column list cached at that
					// time.
					final List forms = memoryService.getVisitorCardColumns();
					//填充表格内容
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						// The window is checked again inside the Runnable because it may close
						// between posting and running.
						if(visitorCard !=null && !visitorCard.isClosed()){
							visitorCard.fillTable(resultList,forms, curPage,pageSize, totalRecord);
						}
					}});
					if(visitorCard ==null || visitorCard.isClosed()) return Status.OK_STATUS ;
					visitorCard.setLoading(false);
				}catch(Throwable t){
					PrintInfoUtil.print("访客名片--设置 数据",t);
					if(visitorCard !=null && !visitorCard.isClosed()){
						visitorCard.setLoading(false);
					}
					KSPromptDialog.showError(visitorCard.getShell(), t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	//获取字段显示值，处理需要加*号的字段、下拉框内容、时间格式等
	public String getColumnValue(OcVisitorCardForm vcardForm,McVisitorCardColumnForm colForm){
		// Starts from an empty string and returns a value only when the resolved value is a
		// String. For example, a column whose getter returns an Integer, and that is not an option
		// field, shows as empty.
		String html ="";
		final String colName = colForm.getColName();
		try{
			Object val = null;
			// The four contact columns take the first element of getMaskedContact called with
			// true.
			if("mobile".equals(colName)){
				val = getMaskedContact(vcardForm,"mobile",true)[0];
			}else if ("phone".equals(colName)){
				val = getMaskedContact(vcardForm,"phone",true)[0];
			}else if ("qq".equals(colName)){
				val = getMaskedContact(vcardForm,"qq",true)[0];
			}else if("msn".equals(colName)){
				val = getMaskedContact(vcardForm,"msn",true)[0];
			}else if ("remark".equals(colName)){
				// The full remark is shown only when remarkArr[1] reads as true and remarkArr[0]
				// does not end with "****". Otherwise, remarks longer than three characters have
				// their digit runs masked: "13800138000" becomes "138****", with the first three
				// characters kept.
				String[] remarkArr = getMaskedContact(vcardForm,"remark",true);
				//权限有查看、名称已经替换
				if(Boolean.valueOf(NumberUtils.object2boolean(remarkArr[1]))
						&& !KSUtil.getString(remarkArr[0]).endsWith("****")){
					val = KSUtil.getString(vcardForm.getRemark());
				}else {
					String remark = KSUtil.getString(vcardForm.getRemark());
					//隐藏备注中的号码
					if(remark.length() > 3) remark = remark.replaceAll("(\\d[-\\d]{2})(\\d{4,})", "$1****");
					val = remark;
				}
			}else if ("cusStep".equals(colName)||"cid".equals(colName)){
				val = vcardForm.getClass().getMethod(toGetterName(colName)).invoke(vcardForm);
				if(val!=null){
					val = SystemFrame.getInstance().getNameById(NumberUtils.object2Integer(val));
				}
			}else if("addtime".equals(colName)|| "lastChangeTime".equals(colName)){
				val = vcardForm.getClass().getMethod(toGetterName(colName)).invoke(vcardForm);
				if(val!=null){
					val = KSUtil.dateToTimestampString((Date)val);
				}
			}else if("addType".equals(colName)){
				val = vcardForm.getAddTypeAndPosition();
			}else if("linkman".equals(colName)){
				val = getVisitorCustomerName(vcardForm.getLinkman());
			}else{
				// Any other column calls the getter named by toGetterName. A column without such a
				// getter throws NoSuchMethodException, which the catch logs, and the cell shows as
				// empty.
				val = vcardForm.getClass().getMethod(toGetterName(colName)).invoke(vcardForm);
			}
			
			//选项类字段显示子字段名称
			Integer formType = colForm.getFormType();
			// For form types 2 to 5, the raw value is replaced with sub-field names from
			// mapSubNames, which always returns a String, so such columns display text even when
			// the stored value is a number.
			if(NumberUtils.isEqualsInt(formType, 2) || NumberUtils.isEqualsInt(formType, 3) 
					|| NumberUtils.isEqualsInt(formType, 4) || NumberUtils.isEqualsInt(formType, 5)){
				val = mapSubNames(colForm.getColId(), val);
			}

			if(val instanceof String){
				html = (String)val;
			}
		}catch(Throwable t){
			PrintInfoUtil.print(t);
		}
		return html ;
	}

	//转换多个子字段id，返回名称
	private String mapSubNames(Integer colId,Object valueObj){
		// For each cached sub-field of this column, the value is split on commas and the sub-field
		// name is appended on each match. The output follows the cached list order, not the value
		// order: with subs (1,"A") and (2,"B"), "2,1" gives "A,B". "1,1" gives "A,A", unknown
		// parts are dropped and a null value gives "".
		List<McVisitorCardColumnSubForm> subForms = memoryService.getVisitorCardColumnSubs();
		String subNames = "";
		for(McVisitorCardColumnSubForm subForm : subForms){
			if(subForm.getColId().equals(colId) && valueObj != null){
				String[] subValues = valueObj.toString().split(",");
				for(String subValue : subValues){
					if(subForm.getSubValue().equals(subValue)){
						if(subNames.length() > 0)
							subNames += ",";
						subNames += subForm.getSubName();
					}
				}
			}
		}
		return subNames;
	}

	private String toGetterName(String colName){
		// Upper-cases only the first letter: "cusStep" becomes "getCusStep" and "addtime" becomes
		// "getAddtime". An empty name throws StringIndexOutOfBoundsException.
		return "get"+colName.substring(0, 1).toUpperCase()+colName.substring(1);
	}
	
	/**
	 * 加载聊天记录 
	 * @param parent
	 * @param visitorCardForm
	 * @return void
	 */
	public void loadDialogHistory(final Shell parent,final OcVisitorCardForm visitorCardForm){
		// The privilege flag is read on the calling thread. The remote history query runs only
		// when the AF_RO_REC increment service is present. Without it, the no-permission notice is
		// shown at once.
		if(visitorCardForm == null) return ;
		KSMicroCtrl microCtrl = KSMicroCtrl.getInstance() ;
		final Long recId = visitorCardForm.getRecId() ;
		final boolean hasPermission = memoryService.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name());
		if(memoryService.hasIncrementService(IncrementServices.AF_RO_REC.name())){
			microCtrl.queryHistory(recId, null, true, new KsCommCommandImpl(parent){

				private WxDialogInfoHisForm historyForm;
				
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object obj) {
					try{
						// onSuccess can receive either a WxDialogInfoHisForm, which is stored in
						// the field, or a List of WxDialogRecordForm, which is the only result
						// rendered into the record pane.
						if(obj instanceof WxDialogInfoHisForm){
							historyForm = (WxDialogInfoHisForm)obj;
						}else if(obj instanceof List){
							List<WxDialogRecordForm> forms = (List<WxDialogRecordForm>)obj;
							String info = null ;
							// A viewer without RE_OCOTHERCSRECORD whose customer id differs from
							// the card's compId gets the notice instead of records. An empty or
							// null list gives the no-record page, and otherwise each record
							// becomes one div in list order.
							if(!hasPermission && !NumberUtils.isEqualsInt(getCurrentCustomer().getBaseCustomerId(), visitorCardForm.getCompId())){
								info = "访客历史 - 小程序对话记录查询  没权限查看！";
								PrintInfoUtil.print(info);
								info = "<div style=\"margin:4px;\">"+Messages.base_othercsrecord+"</div>";
							}else if(forms == null || forms.size() < 1){
								info = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
							}else{
								PrintInfoUtil.print("访客历史 - 小程序对话记录查询  forms:"+forms.size());
								StringBuffer sb = new StringBuffer();
								for (WxDialogRecordForm form : forms) {
									String dialogHtml  = HtmlUtil.parseHtmlMessage2Div(form,form.getRecType() ,"");
									sb.append(dialogHtml);
								}
								info = sb.toString();
							}
							final String content = info ;
							 //更新对话记录界面
		 					if(visitorCard ==null || visitorCard.isClosed()) return ;
							// The HTML is built on the callback thread and only showRecordHtml is
							// posted to the display thread. The pane is keyed by recId as text.
							Display.getDefault().asyncExec(new Runnable() {public void run() {
								visitorCard.showRecordHtml(content,recId+"");
							}});
						}
					}catch(Exception e){
						PrintInfoUtil.print("查看名片显示小程序消息", e);
					}
				}
				
				@Override
				public void doException(Throwable e) {
					// A failed query shows the no-record page rather than an error dialog.
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						//更新对话记录界面
	 					if(visitorCard ==null || visitorCard.isClosed()) return ;
	 					String info = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
						visitorCard.showRecordHtml(info,recId+"");
					}});
				}
			});
		}else{
			 //更新对话记录界面
			if(visitorCard ==null || visitorCard.isClosed()) return ;
			// Shown when the increment service is absent. No request is made in that case.
			String info ="<div style=\"margin:4px;\">"+Messages.base_othercsrecord+"</div>";
			visitorCard.showRecordHtml(info,recId+"");
		}
	}
	
	/** 历史对话记录查询 */
	public void queryHistoryRecords(final Shell parent,final OcVisitorCardForm visitorCardForm,
			final String beginTime,final String endTime){
		PrintInfoUtil.print("访客历史 - 对话记录查询  beginTime:" + beginTime + "  endTime:" + endTime);
		// Returns before any job when the card window was never created. A null visitorCardForm is
		// not checked and fails on the next line.
		if (visitorCard == null)
			return;
		final Long recId = visitorCardForm.getRecId();
		visitorCard.setLoading(true);
		Job job = new Job("queryHistoryDialogRecord") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					PrintInfoUtil.print("------vhShell--------: "+visitorCard+"  : "+visitorCard.isClosed());
					boolean hasPermission = memoryService.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name());
					String visitorId = visitorCardForm.getVisitorId();
					String linkman = visitorCardForm.getLinkman();
					// Records are read from the local database first. The server is queried only
					// when that returns nothing and the AF_RO_REC increment service is present.
					List<OcHdDialogRecordForm> records = dbService.queryDialogHistory(hasPermission, getCurrentCustomer().getBaseCustomerId(),
							 recId,  visitorId, linkman,  beginTime,  endTime);
					boolean hasExportRecords = memoryService.hasIncrementService(IncrementServices.AF_RO_REC.name());
					if ((records == null || records.size() < 1) && hasExportRecords) {
						Map<String, Object> queryMap = new HashMap<String, Object>() ;
						queryMap.put("siteId", visitorCardForm.getSiteId());
						queryMap.put("isVId", true);
						queryMap.put("beginTime", beginTime);
						queryMap.put("endTime", endTime);
						queryMap.put("visitorId", visitorId);
						queryMap.put("hasPermission", hasPermission);
						KsMessage ksMessage = null;
						// KS.isHttpResJson selects the JSON endpoint, which is given the result
						// class, over the older endpoint name.
						if(KS.isHttpResJson){
							ksMessage = (KsMessage) Httptools.requestCoreJson("his_dialogRecord_recordsByCondition",
									queryMap,OcHdDialogRecordForm.class);
						}else{
							ksMessage = (KsMessage) Httptools.requestCore("oc_his_dialogrecord", queryMap);
						}
						if (ksMessage.getCode() != 8) {
							throw new ServerException(ksMessage.getCode());
						}
						// A null local result becomes an empty list so that the server records can
						// be added to it.
						if(records == null)  records = new ArrayList<OcHdDialogRecordForm>() ;
						@SuppressWarnings("unchecked")
						List<OcHdDialogRecordForm> tempHisRecords= (List<OcHdDialogRecordForm>) ksMessage.getBean();
						records.addAll(tempHisRecords);
						Set<Long>  recIds = new HashSet<Long>() ;
						for(OcHdDialogRecordForm form:records){
							//访客发送的记录，设置发送者
							Integer recType = form.getRecType();
							// Records of type 1 or 13 get the card's linkman as their sender, but
							// only when the linkman is not empty. Every record's recId is
							// collected for the two follow-up queries.
							if((NumberUtils.isEqualsInt(recType,1) || NumberUtils.isEqualsInt(recType,13)) 
									&& KSUtil.isNotEmpty(linkman)) {
								form.setSender(linkman);
							}
							recIds.add(form.getRecId());
						}
						//查询离线对话
						List<OcHdDialogRecordForm> offlineRecords= queryOfflineRecords(visitorId,recIds,linkman);
						List<OcHdDialogRecordForm> tagRecords = queryDialogTags(visitorId,recIds);
						if(tagRecords!=null && tagRecords.size()>0){
							// Tag records are appended to the offline list, or used as that list
							// when there were no offline records.
							if(offlineRecords==null)	offlineRecords = tagRecords;
							else offlineRecords.addAll(tagRecords);
						}
						if(offlineRecords!=null && offlineRecords.size()>0){
							records.addAll(offlineRecords);
							//排序--按照时间升序排列
							Collections.sort(records,new Comparator<OcHdDialogRecordForm>() {
								@Override
								public int compare(OcHdDialogRecordForm o1,OcHdDialogRecordForm o2) {
									Date time1 = o1.getAddTime();
									Date time2 = o2.getAddTime();
									if(time1 != null && time2 != null){
										return time1.compareTo(time2);
									}
									return time1 == null ? (time2 == null ? 0 : 1) : -1;
								}});
						}
					}
					 //更新对话记录界面
 					if(visitorCard ==null || visitorCard.isClosed()) return Status.OK_STATUS ;
					// The Runnable reads the list captured for this query, so a later query
					// cannot change what it renders.
					historyRecords = records;
					final List<OcHdDialogRecordForm> shownRecords = records;
					Display.getDefault().asyncExec(new Runnable() {public void run() {
 					   try{
 						  Object obj = null;
 						  String html ;
 						  // A null list reaches this point only when the local query returned null
 						  // and no server fetch ran. It is shown as the no-permission notice,
 						  // while an empty list shows the no-record page.
 						  if(shownRecords == null){
 								PrintInfoUtil.print("访客历史 - 对话记录查询  没权限查看！");
 								html = "<div style=\"margin:4px;\">"+Messages.base_othercsrecord+"</div>";
 							}else if(shownRecords.size() == 0){
 								html = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
 							}else{
 								PrintInfoUtil.print("访客历史 - 对话记录查询  forms:"+shownRecords.size());
 								// The second argument is passed as null.
 								html = HtmlUtil.parseVisitorHistoryRecord2Html(shownRecords,(String)obj);
 							}
 						   if(visitorCard ==null || visitorCard.isClosed()) return;
 						   visitorCard.showRecordHtml(html,recId+"");
 					   }catch(Exception e){
 						   PrintInfoUtil.print("visitorCard - 对话记录查询",new ClientException(9600, e));
 					   }
					}});
					// The loading indicator is cleared on the job thread right after posting, so
					// it can go off before the rendering Runnable has run.
					visitorCard.setLoading(false);
				}catch(Throwable e){
					PrintInfoUtil.print("visitorCard - 访客对话记录查询出错！",e);
					// When the window has closed, the error is only logged and no dialog is shown.
					if(visitorCard == null || visitorCard.isClosed()) return Status.OK_STATUS ;
					visitorCard.setLoading(false);
					KSPromptDialog.showError(visitorCard.getShell(), e);
				}
 				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**加载访客信息*/
	public void loadVisitorInfo(final Shell parent,final OcVisitorCardForm visitorCardForm){
		// Returns when the window was never created. Visitor info held in memory is copied into a
		// history form and shown at once. Only when there is none is a job started to fetch it.
		if(visitorCard == null) return ;
		final Long recId = visitorCardForm.getRecId() ;
		visitorCard.setLoading(true);
		OcHdVisitorInfoForm form = null ;
		BaseVisitorInfoForm tempForm = memoryService.getTdVisitorInfo(recId);
		if(tempForm!=null){
			TdVisitorInfoForm tdForm = (TdVisitorInfoForm)tempForm;
			form = new OcHdVisitorInfoForm();
			try {
				// Copies properties with matching names from the memory form to the history form.
				// A copy failure is only logged, and the partly filled form is still shown.
				BeanUtils.copyProperties(form, tdForm);
				// Missing times are filled in a chain on the history form only. The
				// leave time becomes now, the previous visit becomes the current entry, and the
				// first visit becomes the previous visit, so both can end up equal to the current
				// entry time.
				if(form.getLeaveTime()==null){
					form.setLeaveTime(new Date());
				}
				if(form.getPreVisitTime()==null){
					form.setPreVisitTime(form.getCurEnterTime());
				}
				if(form.getFirstVisitTime()==null){
					form.setFirstVisitTime(form.getPreVisitTime());
				}
				// The classification tag is set separately from the source form's dialog
				// classification tag.
				form.setClassifyTag(tempForm.getDialogClassificationTag());
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		} 
		if(form ==null ){
			Job job = new Job("vhInfo") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						String channelType = visitorCardForm.getChannelType();
						// These five channel types fetch visitor info through the shortcut
						// controller by wxId and show it with showWxVisitorInfo. That branch
						// clears no loading indicator of its own.
						if("miniapp".equals(channelType) 
								||"microblog".equals(channelType)
								||"douyin".equals(channelType)
								|| "wxkf".equals(channelType) 
								|| "qywx".equals(channelType)) {
							Map<String,Object> requestMapBean = new HashMap<String, Object>();
							requestMapBean.put("wxId", visitorCardForm.getVisitorId());
							String urlFilename = KS.isNewLongurl?"wechat_queryVisitorInfo":"wx_queryVisitorInfo";
							requestMapBean.put("channelType", channelType);
							MainCtrl.getInstance().getShortcutCtrl().editMicroDaumData(urlFilename, requestMapBean, new KsCommCommandImpl(parent){
								@Override
								public void onSuccess(Object obj) {
									if(obj instanceof WxVisitorInfoForm){
										WxVisitorInfoForm form = (WxVisitorInfoForm)obj;
										visitorCard.showWxVisitorInfo(form);
									}
								}
							});
							return Status.OK_STATUS ;
						}else{
							OcHdVisitorInfoForm form = null;
							Map<String,Object> requestMapBean = new HashMap<String, Object>();
							requestMapBean.put("recId", recId);
							// The request time is the card's add time, or the current time when
							// the card has none.
							requestMapBean.put("curTime",visitorCardForm.getAddtime()==null?new Date():visitorCardForm.getAddtime());
							KsMessage ksMessage= null;
							if(KS.isHttpResJson){
								ksMessage = (KsMessage) Httptools.requestCoreJson("his_visitorInfo_load", 
										requestMapBean,OcHdVisitorInfoForm.class);
							}else{
								ksMessage = (KsMessage) Httptools.requestCore("cc_sv_query_visitorInfo", requestMapBean);
							}
							if (ksMessage.getCode() != 8){
								throw new ServerException(ksMessage.getCode());
							}
							form = (OcHdVisitorInfoForm)ksMessage.getBean();
							final OcHdVisitorInfoForm tempForm = form ;
							Display.getDefault().asyncExec(new Runnable() {public void run() {
								// A reply without a form or without a recId shows an empty info
								// panel through showOcVisitorInfo(null).
								if(tempForm == null || tempForm.getRecId() == null){
									visitorCard.showOcVisitorInfo(null);
								}else{
									PrintInfoUtil.print("=====: "+visitorCardForm.getLinkman());
									// The visitor name on the fetched form is overwritten with the
									// card's linkman before it is shown.
									tempForm.setVisitorName(visitorCardForm.getLinkman());
									visitorCard.showOcVisitorInfo(tempForm);
								}
								visitorCard.setLoading(false);
							}});
						}
					}catch(Throwable t){
						PrintInfoUtil.print("访客名片---获取访客的历史信息记录",t);
						visitorCard.setLoading(false);
						KSPromptDialog.showError(visitorCard.getShell(), t);
					}
					return Status.OK_STATUS;
				}
			};
			// The job is scheduled only while the window is open. The setLoading(false) after this
			// branch runs right after scheduling, and the Runnable above clears the indicator
			// again when the fetch ends.
			if(visitorCard != null && !visitorCard.isClosed()) job.schedule();
		} else {
			visitorCard.showOcVisitorInfo(form);
		}
		visitorCard.setLoading(false);
	}
	
	/**删除名片*/
	public void deleteCards(final List<Object> ids,final String channelType,final String operator){
		// Does nothing when there is no window or when the id list is null or empty. The ids are
		// joined with commas into one request parameter.
		if(visitorCard == null || ids == null || ids.size()<1) return ;
		visitorCard.setLoading(true);
		Job job = new Job("removeVC") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					String idStr = KSUtil.list2String(ids, ",");
					Map<String, Object> _requestBeanMap = new HashMap<String, Object>();
					_requestBeanMap.put("ids", idStr);
					_requestBeanMap.put("channelType", channelType);
						
					KsMessage ksMessage= (KsMessage)Httptools.requestCore("oc_viscard_delete", _requestBeanMap);
					if (ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					// If the window closed during the request, neither the card list nor the
					// dialog list is refreshed.
					if(visitorCard == null || visitorCard.isClosed()) return Status.OK_STATUS;
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						//删除名片后需要重新查询
						if(visitorCard != null && !visitorCard.isClosed()) loadCardData();
						KSDialogList dialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();
						for(Object obj :ids){
							// Each deleted id is looked up as a visitor id. Ids with no recId or
							// no in-memory visitor info are skipped. The others lose their
							// customer type id and have their recent-contact row redrawn.
							Long recId = memoryService.getRecIdByVisitorId(KSUtil.getString(obj));
							if(recId == null) continue;
							TdVisitorInfoForm visitorInfo = memoryService.getTdVisitorInfo(recId);
							if(visitorInfo == null) continue;
							visitorInfo.setCusTypeId(null);
							dialogList.refreshRecentRow(recId);
						}
					}});
				}catch(Throwable t){
					PrintInfoUtil.print("名片管理-删除名片",t);
					visitorCard.setLoading(false);
					KSPromptDialog.showError(visitorCard.getShell(), t);
				}
				return Status.OK_STATUS;
			}
		};
		// The window is checked once more before scheduling. If it has closed, no delete request
		// is sent.
		if(visitorCard == null || visitorCard.isClosed()) return ;
		job.schedule();
	}
	
	/**加载所有的字段*/
	public void loadCustomFields(final KsCommCommand callback){
		// The fetched forms and sub-forms are stored in memoryService before the callback runs, so
		// code in the callback already reads the new column cache. The callback receives the whole
		// result map.
		Job job = new Job("field") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					KsMessage ksMessage= (KsMessage)Httptools.requestCore("nv_visitorcol_query");
					if (ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					final Map result = (Map)ksMessage.getBean();
					List fields = (List)result.get("forms");
					List subFields = (List)result.get("subForms");
					//加载自定义字段到缓存
					memoryService.setVisitorCardColumns(fields);
					memoryService.setVisitorCardColumnSubs(subFields);
					
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						callback.doCallback(result);
					}});
				}catch(Throwable e){
					PrintInfoUtil.print("查询设置 自定义字段",e);
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						callback.doException(e);
					}});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	 
	/**移动字段*/
	public void moveCustomField(final Integer tid,final Integer gid,final KsCommCommand callback){
		// Scheduled with a 500 ms delay. On success the callback receives null, so the caller has
		// to reload the fields itself if it needs them.
		Job job = new Job("") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String,Object> _requestBeanMap = new HashMap<String, Object>();//请求参数
					_requestBeanMap.put("tid", tid);
					_requestBeanMap.put("gid", gid);
					final KsMessage ksMessage= (KsMessage)Httptools.requestCore("nv_visitorcol_move", _requestBeanMap);
					if (ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						callback.doCallback(null);
					}});
				}catch(Throwable e){
					PrintInfoUtil.print("移动名片字段 ",e);
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						callback.doException(e);
					}});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule(500);
	}
	
	/**字段排序*/
	public void sortCustomField(final Integer colId,final Integer indexNo,final KsCommCommand callback){
		Job job = new Job("") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// Sends one column id and its new index number per call. Reordering several
					// columns takes several calls.
					PrintInfoUtil.print("--colId : "+colId+"  indexNo: "+indexNo);
					final Map<String,Object> requestBean = new HashMap<String, Object>();
					requestBean.put("colId", colId);
					requestBean.put("indexNo", indexNo);
					final KsMessage ksMessage= (KsMessage)Httptools.requestCore("nv_visitorcol_sort",requestBean);
					if (ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(null);
						}
					});
				}catch(Throwable e){
					PrintInfoUtil.print("名片自定义字段 -保存序号",e);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**保存字段*/
	public void saveCustomField(final Map<String,Object> requestBean,final KsCommCommand callback){
		Job job = new Job("visitorFieldForm") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					final KsMessage ksMessage= (KsMessage)Httptools.requestCore("nv_visitorcol_update", requestBean);
					if (ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// Unlike the move and sort calls, the save hands the reply bean to the
							// callback.
							callback.doCallback(ksMessage.getBean());
						}
					});
				}catch(Throwable t){
					PrintInfoUtil.print("保存名片自定义字段",t);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doException(t);
						}});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	// 根据字段ID查找对应的子字段
	public  Map<Integer, McVisitorCardColumnSubForm> getSubFormsByColId(Integer colId){
		// Returns a map from sub id to sub-field for one column, read from the memory cache. A
		// null colId or a null cache gives an empty map, and when two sub-fields share a sub id
		// the later one in the list wins.
		PrintInfoUtil.print("  --------11-------取得 对应的字段---------- "+colId) ;
		Map<Integer, McVisitorCardColumnSubForm> subForms = new HashMap<Integer, McVisitorCardColumnSubForm>();
		if (colId != null) {
			List<McVisitorCardColumnSubForm> forms = memoryService.getVisitorCardColumnSubs();
			if(forms != null){
				for (McVisitorCardColumnSubForm form : forms) {
					Integer columnId = form.getColId();
					if (colId.equals(columnId)) {
						PrintInfoUtil.print("  ------------22---取得 对应的字段---------- "+columnId) ;
						subForms.put(form.getSubId(), form);
					}
				}
			}
		}
		return subForms;
	}
	
	/**删除客服类型*/
	public void deleteCustomerType(final String ids, final KsCommCommand callback) {
		Job job = new Job("del") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> requestBean = new HashMap<String, Object>();
					requestBean.put("ids", ids);
					// The ids string is sent as given. The success callback is posted to the
					// display thread, but the failure callback below runs directly on the job
					// thread.
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("nv_visitorCard_custTypeDel", requestBean);
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() { callback.doCallback(null); }});
				} catch (Throwable t) {
					PrintInfoUtil.print(" 删除客服类型", t);
					callback.doException(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**保存(修改或追加)客服类型*/
	public void saveCustomerType(final String method,final CrmClientTypeForm typeForm,
			final boolean  isRew,final KsCommCommand callback) {
		// method names the endpoint, so one routine serves both add and modify. The type form's
		// bean properties form the request.
		Job job = new Job("save") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					BeanMap requestBean = new BeanMap(typeForm);
					KsMessage ksMessage = (KsMessage) Httptools.requestCore(method, requestBean);
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					Display.getDefault().asyncExec(new Runnable(){public void run() {
						// With isRew true, the main dialog list viewers are refreshed before the
						// callback runs. Failures call doException on the job thread, before the
						// error is logged.
						if(isRew){
							MainCtrl.getInstance().getMainShell().getKsDialogList().refreshViewers();
						}
						callback.doCallback(null);
					}});
				} catch (Throwable t) {
					callback.doException(t);
					PrintInfoUtil.print("保存客服类型", t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**导出访客名片*/
	public void exportCards(final String filePath,final List<String> colnms,final List<String> cols,final Map<String,Integer> colsMap, final int isxls){
		// Does nothing without an open window. The filter values are taken from the window on the
		// calling thread, as in loadCardData.
		if(visitorCard == null||visitorCard.isClosed()) return ;
		visitorCard.setLoading(true);
		final OCVisitorCardAdvQueryForm queryForm = visitorCard.buildQueryForm();
		Job job = new Job("exportData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					List<String> colList = new ArrayList<String>(); 
					colList.addAll(colnms); //添加表头参数集合
					// The visitor id is inserted at index 2 in both the key list and the title
					// list, so keys and titles stay aligned. For example, ["a","b","c"] becomes
					// ["a","b","visitorId","c"]. Each list needs at least two entries.
					colList.add(2, "visitorId");//增加访客id
					
					List<String> colnmsList = new ArrayList<String>(); 
					colnmsList.addAll(cols); //添加对应表头名称集合
					colnmsList.add(2, Messages.visitor_id);//增加访客id
					
					Map<String,Object> requestBean = KSUtil.setBean2Map(queryForm);
					// Pages are fetched 500 cards at a time. With a total of three pages, page 1
					// is fetched first, then the loop fetches pages 2 and 3 and stops when pageNO
					// reaches 4. The page count is read again from each new result.
					int pageNO = 1,maxSize = 500;
					requestBean.put("pageNO", pageNO);
					requestBean.put("maxSize", maxSize);
					QueryResult<OcVisitorCardForm> result = queryPage(requestBean);
					
					List<OcVisitorCardForm> forms = new ArrayList<OcVisitorCardForm>();
					if(result!=null && result.getTotalrecord().intValue()>0) forms.addAll(result.getResultlist());
					if(result.getTotalPage().intValue()>1){
						while(pageNO++ < result.getTotalPage()){
							requestBean.put("pageNO", pageNO);
							result = queryPage(requestBean);
							if(result !=null && result.getResultlist()!=null) forms.addAll(result.getResultlist());
						}
					}
					// The export log records the number of cards collected, not the number of rows
					// written.
					int total = forms.size();
					//添加导出名片日志
					sendExportLog(queryForm, Integer.valueOf(total));
					Object ava = null;
					if(forms != null){
						if(isxls==0){
							FileOutputStream  fos = new FileOutputStream(filePath); 
							try{
			 				StringBuffer sb0 = buildHtmlHeader();
			 				fos.write( sb0.toString().getBytes("utf-8"));
			 				StringBuffer sb = new StringBuffer() ;
			 				sb.append("<table class=\"stats\" width=\"100%\">");
			 				sb.append("<tr class=\"title\">");
			 				for(String col:colnmsList){//设置表格标题
			 					sb.append("<td class=\"td1\">");
			 					sb.append(escapeHtml(col));
			 					sb.append("</td>");
			 				}
			 				sb.append("</tr>");
		 					// flag starts at 1, so the first data row gets class tr2 and rows
		 					// alternate after that. flag is also stored as the row's index number.
		 					int flag = 1;
			 				for(OcVisitorCardForm vform:forms){
			 					if(flag%2==0) sb.append("<tr class=\"tr1\">");
			 					else sb.append("<tr class=\"tr2\">");
			 					for(int i=0; i < colList.size(); i++){//设置表格数据
			 						vform.setIndexNo(flag);
			 						String fieldName = colList.get(i);
			 						ava = "";
			 						if("mobile".equals(fieldName)){
			 							ava = getMaskedContact(vform,"mobile",true)[0];
									}else if ("phone".equals(fieldName)){
										ava = getMaskedContact(vform,"phone",true)[0];
									}else if ("qq".equals(fieldName)){
										ava = getMaskedContact(vform,"qq",true)[0];
									}else if("msn".equals(fieldName)){
										ava = getMaskedContact(vform,"msn",true)[0];
									}else if ("linkman".equals(fieldName)){ 
										ava = getVisitorCustomerName(vform.getLinkman());
									}else if ("channelType".equals(fieldName)){ 
										String channel = vform.getChannelType();
										ava = getChannelName(channel);
									}else if ("cid".equals(fieldName)){ 
										Long cid = vform.getCid();
										if(cid!=null) ava = SystemFrame.getInstance().getNameById(NumberUtils.object2Integer(cid));
									}else if ("cusStep".equals(fieldName)){
										String cusSetp = vform.getCusStep();
										if(cusSetp!=null ) ava = SystemFrame.getInstance().getNameById(NumberUtils.object2Integer(cusSetp));
									}else if ("addtime".equals(fieldName)){
										ava = vform.getAddtime();
										if(ava!=null){
											ava = KSUtil.dateToTimestampString((Date)ava);
										}
									}else if ("lastChangeTime".equals(fieldName)){
										ava = vform.getLastChangeTime();
										if(ava!=null){
											ava = KSUtil.dateToTimestampString((Date)ava);
										}
									}else if ("addType".equals(fieldName)){
										ava = vform.getAddTypeAndPosition();
									}else{
										// Remaining fields use their reflective getter and are
										// formatted by formatValue with colsMap, so option columns
										// show sub-field names.
										Object val = vform.getClass().getMethod(toGetterName(fieldName)).invoke(vform);
										ava = formatValue(vform,fieldName,val,colsMap);
									}
			 						sb.append("<td>").append(escapeHtml(ava)).append("</td>");
			 					}
			 					sb.append("</tr>");
			 					flag++;
			 					//分批写入文件
			 					if( flag%1000 ==0){
					 				fos.write( sb.toString().getBytes("utf-8"));
					 				sb = new StringBuffer() ;
								}
			 				}
			 				// The rows left in the buffer and the closing tags are written last.
			 				// The finally block closes the stream even when a write fails.
			 				fos.write( sb.toString().getBytes("utf-8"));
			 				fos.write( "</BODY></HTML>".toString().getBytes("utf-8"));
							}finally{
			 				fos.close();
							}
			 				KSPromptDialog.showInfo(visitorCard.getShell(), Messages.base_export_htmlok);
						}else {
							// Keys that are null or empty get no XmlDataVo and leave a null slot
							// at their index.
							XmlDataVo[] excelVos = new XmlDataVo[colList.size()];
							for (int i = 0; i < colList.size(); i++) {  
								if (colList.get(i) != null && !"".equals(colList.get(i))) {   
									excelVos[i] = new XmlDataVo(colList.get(i), colnmsList.get(i));
								}
							} 
							int rowNo = 1;
						 	// The forms are changed in place: contacts are masked, and the
						 	// linkman, stage and channel are replaced with display names before
						 	// LeadInOrOut maps the fields into the sheet.
						 	for(OcVisitorCardForm vform:forms){
						 		vform.setIndexNo(rowNo);
						 		//手机号
						 		vform.setMobile(getMaskedContact(vform,"mobile",true)[0]);
						 		//固定电话
						 		vform.setPhone(getMaskedContact(vform,"phone",true)[0]);
						 		//QQ号
						 		vform.setQq(getMaskedContact(vform,"qq",true)[0]);
						 		//MSN
						 		vform.setMsn(getMaskedContact(vform,"msn",true)[0]);
						 		//访客姓名
						 		vform.setLinkman(getVisitorCustomerName(vform.getLinkman()));
						 		//阶段
						 		String cusSetp = vform.getCusStep();
								if(cusSetp!=null ) vform.setCusStep(SystemFrame.getInstance().getNameById(NumberUtils.object2Integer(cusSetp)));
								String channel = vform.getChannelType();
								vform.setChannelType(getChannelName(channel));
								rowNo++;
						 	}
						 	LeadInOrOut leadInOrOut=new LeadInOrOut(OcVisitorCardForm.class, excelVos); 
							HSSFWorkbook wb = leadInOrOut.exportWithMapping(Messages.card_visitor,forms,colsMap);
							FileOutputStream fileOutStr = new FileOutputStream(filePath);
							wb.write(fileOutStr);
							fileOutStr.close();
							KSPromptDialog.showInfo(visitorCard.getShell(), Messages.base_export_excelok);
						}
					}
					if(visitorCard == null||visitorCard.isClosed()) return Status.OK_STATUS ;
					visitorCard.setLoading(false);
				}catch(Throwable t){
					PrintInfoUtil.print("访客名片--设置 数据",t);
					visitorCard.setLoading(false);
					KSPromptDialog.showError(visitorCard.getShell(), t);
				}
				return Status.OK_STATUS;
			}

			//分页查询名片
			private QueryResult<OcVisitorCardForm> queryPage(Map<String,Object> requestBean) throws Exception{
				// Uses the same query endpoint as loadCardData. Any reply code other than 8
				// throws, which ends the export in the catch of run.
				KsMessage ksMessage= (KsMessage)Httptools.requestCore("oc_viscard_query", requestBean);
				if (ksMessage.getCode() != 8){
					throw new ServerException(ksMessage.getCode());
				}
				QueryResult<OcVisitorCardForm> qResult = (QueryResult<OcVisitorCardForm>)ksMessage.getBean();
				return qResult;
			}
		};
		job.schedule();
	}

	/**添加导出名片日志*/
	private void sendExportLog(OCVisitorCardAdvQueryForm form,Integer total){
		// Builds a text line with the owner name, the site name and id, the time range and the
		// count, then saves it with log type 33. The "all" label is used when there is no owner or
		// the site is unknown. Any failure is only logged, so the export goes on.
		try{
			StringBuffer sb = new StringBuffer();
			String beginTime = form.getBeginTime();
			String endTime =  form.getEndTime();
			
			Integer siteId = form.getSiteId();
			McCompanySiteInfoForm m = memoryService.getCompanySite(siteId);
			String siteName = Messages.base_all;
			if(m!=null) siteName = m.getSiteName();
			
			Integer customerId = form.getCustomerId();
			String cname = Messages.base_all;
			if(customerId!=null){
				cname = SystemFrame.getInstance().getNameById(customerId);
			} 
			sb.append("导出了[").append("所属客服：").append(cname);
			sb.append(" ，站点：").append(siteName);
			if(siteId!=null) sb.append("(").append(siteId).append(")");
			sb.append(",时间：").append(beginTime).append("至").append(endTime).append("] 的共").append(total);
			sb.append("条名片记录");
			saveVisitorOperLog(Integer.valueOf(33), sb.toString());
		}catch(Throwable t){
			PrintInfoUtil.print("发送名片导出日志", t);
		}
	}
	
	/**
	 * 将文本值转为HTML文本
	 */
	private String escapeHtml(Object value){
		// A null value becomes the text "null". The five HTML-special characters are escaped, so
		// "a<b" becomes "a&lt;b".
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * 构建HTML文件头部
	 * @return
	 */
	private StringBuffer buildHtmlHeader(){
		// The CSS classes stats, title, td1, tr1 and tr2 are the ones the export rows use. The
		// body is left open, and exportCards writes the closing tags itself.
		StringBuffer sb = new StringBuffer();
		sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">")
		.append("<HTML>")
		.append("<HEAD>")
		.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ")
	    .append(" <style type=\"text/css\">")
		.append("table.stats {width: 480px;border-collapse:collapse;font-size:12px;}")
		.append("table.stats td {border: 1px #bedae8 solid}")
		.append(".title{background-color:#B8E0FF;font-size:13px;font-weight:bolder;}")
		.append(".td1{text-align:left;padding:3px}")
		.append(".td2{padding-left:3px;}")
		.append(".tr1{background-color:#daebf5;height:23px;}")
		.append(".tr2{height:23px;}")
		.append("</style>")
		.append("</HEAD><BODY>");
		return sb;
	}
	
	/**
	 * Null gives "". The key checks run in order, so cusType, customerId and addtime never use
	 * colsMap. In exportCards, addtime is formatted before this method is reached, so that branch
	 * serves other callers.
	 */
	public Object formatValue(OcVisitorCardForm vform,String key,Object obj,Map<String,Integer> colsMap){
		if(obj==null) {
			return "";
		}
		String ava = "";
		if(key.equals("cusType")){
			ava = getClientTypeNames(KSUtil.getString(obj),vform.getCusTypeTag());
		} else if(key.equals("customerId")){
			Integer customerId = NumberUtils.object2Integer(obj);
			obj = SystemFrame.getInstance().getNameById(customerId);
			ava = (String) obj;
		} else if (key.equals("addtime")){
			obj = KSUtil.dateToTimestampString((Date)obj);
			ava = (String) obj;
		} else if(colsMap.containsKey(key)) {
			Integer colId = colsMap.get(key);
			ava = mapSubNames(colId,obj);
		} else {
			ava = KSUtil.getString(obj.toString());
		}
		return ava;
	}

	/**获取名片快捷能力弹出框*/
	public KSVisitorCard getShortcutCard() {
		// Stays null until refreshShortcut has found the panel on the main shell.
		return shortcutCard;
	}

	/**查询名片数据*/
	public void requestCardData(final String method,final Map<String,Object> requestBeanMap,final KsCommCommand callback) {
		Job job = new Job("queryData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					KsMessage ksMessage  = null;
					// The JSON request is used only when KS.isNewLongurl is on and the method is
					// the detail endpoint. Otherwise requestCore is called with OcVisitorCardForm
					// as the result class.
					if(KS.isNewLongurl&& "operate_viscard_detail".equals(method)){
						ksMessage= (KsMessage)Httptools.requestCoreJson(method, requestBeanMap,OcVisitorCardForm.class);
					}else{
						ksMessage= (KsMessage)Httptools.requestCore(method, requestBeanMap,OcVisitorCardForm.class);
					}
					if (ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					final Object result = ksMessage.getBean();
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						callback.doCallback(result);
					}});
				}catch(Throwable e){
					PrintInfoUtil.print("查询数据",e);
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						callback.doException(e);
					}});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public VisitorCard getCardWindow() {
		return visitorCard;
	}

	public void loadSdkVisitorInfo(Shell pShell,final OcVisitorCardForm vcardForm) {
		// Does nothing without a form or an open window. SDK visitor info held in memory is copied
		// and shown at once; otherwise it is queried through KSSDKCtrl, with the loading indicator
		// turned on before the query.
		if(vcardForm == null || visitorCard ==null || visitorCard.isClosed()) return ;
		Long recId = vcardForm.getRecId();
		SdkTdVisitorInfoForm visitorInfoForm = memoryService.getSdkVisitorInfo(recId);
		if(visitorInfoForm == null){
			visitorCard.setLoading(true);
			KSSDKCtrl.getInstance().queryHistoryInfo(recId, new KsCommCommandImpl(visitorCard){
				@Override
				public void onSuccess(Object obj) {
					final SdkHdVisitorInfoForm form = (SdkHdVisitorInfoForm)obj;
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						visitorCard.showSdkVisitorInfo(form);
					}});
				}
			});
		}else{
			SdkHdVisitorInfoForm infoForm = new SdkHdVisitorInfoForm();
			try {
				BeanUtils.copyProperties(infoForm, visitorInfoForm);
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
			visitorCard.showSdkVisitorInfo(infoForm);
		}
	}
	
	/**发送请求*/
	public void sendRequest(final String method,final Map<String,Object> requestBean,final KsCommCommandImpl callback){
		Job job = new Job("setData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// Works like requestCardData but always uses requestCore without a result
					// class, and passes the reply bean to the callback on the display thread.
					KsMessage ksMessage  = (KsMessage)Httptools.requestCore(method, requestBean);
					if (ksMessage.getCode() != 8){
						throw new ServerException(ksMessage.getCode());
					}
					final Object result = ksMessage.getBean();
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						callback.doCallback(result);
					}});
				}catch(Throwable e){
					PrintInfoUtil.print("查询数据",e);
					Display.getDefault().asyncExec(new Runnable() {public void run() {
						callback.doException(e);
					}});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
}
