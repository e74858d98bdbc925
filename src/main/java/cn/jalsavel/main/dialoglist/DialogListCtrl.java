/*
 * Acts as the controller behind the dialog list: it answers permission, status and filter
 * questions about visitors and customer-service agents, and opens the card, appointment, shield
 * and filter windows. Most lookups read the inherited memoryService, dbService, myDao and microDb
 * stores. Server calls run in Eclipse Jobs, and their results usually reach the caller's
 * KsCommCommand through Display.asyncExec on the UI thread. Open card and appointment windows are
 * kept in fields so that a second request reuses the live window. The verShell passed to the
 * constructor supplies the dialog list, the tip windows and the parent for every dialog.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.maintool.orderdalmedico.OrderCardSend;
import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.setup.screenvisitor.KSFilterShell2018;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.DefaultConfig;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSInviteLimitForm;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcFilterConfigForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 对话列表控制类
 *
 */

public class DialogListCtrl extends SaveCardBaseCtrl{
	/**
	 * Visitor card editors keyed by record id, created lazily; each editor removes its own entry
	 * when disposed, so one recId has at most one live editor.
	 */
	private Map<Long, VisitorCardAddModify>cardModifyMap;
	/**
	 * The single appointment card window; it is recreated only after it has been disposed.
	 */
	private OrderCardSend orderCard;
	/**
	 * The single filter window that showFilterShell toggles or recreates.
	 */
	private KSFilterShell2018 filterShell;
	/**
	 * Main shell that supplies the dialog list and parent shells; several methods return early or
	 * skip work when it or its dialog list is null.
	 */
	private KSVerShell verShell;
	public DialogListCtrl(KSVerShell verShell){
		this.verShell = verShell;
	}
	/**
	 * 获取当前客服编号。
	 *
	 * @return
	 */
	public Integer currentCustomerId(){
		// Throws if there is no current customer; isCurrentCustomer is the variant that absorbs
		// that.
		return getCurrentCustomer().getBaseCustomerId();
	}
	/**
	 * 获取当前客服状态。
	 *
	 * @return
	 */
	public Integer currentStatus(){
		return getCurrentCustomer().getBaseStatus();
	}

	public Integer getCsId(){
		return currentCustomerId();
	}

	public boolean isCurrentCs(Integer csId){
		return isCurrentCustomer(csId);
	}
	/**
	 * 验证默认客服是否当前客服
	 */
	public boolean isCurrentCustomer(Integer csId){
		// Any exception, such as a missing current customer, falls through to false, as does a
		// null current id.
		try {
			Integer currentCsId = getCurrentCustomer().getBaseCustomerId();
			if(currentCsId==null || !currentCsId.equals(csId)){
				return false;
			}
			return true;
		} catch (Throwable e) {}
		return false;
	}
	/**
	 * 访客状态和所在组验证客服的访问权
	 *
	 * @param visState
	 * @param groupId
	 * @return
	 */
	public boolean canAccessVisitor(Integer visState,String groupId){
		// When the AF_WEB2016 service is enabled, every visitor is accessible. Otherwise only
		// visitors in state 4 with a non-empty group are checked, against
		// memoryService.isRegistered; every other case returns true.
		if(memoryService.isServiceEnabled(IncrementServices.AF_WEB2016.name())){
			return true;
		}
		if(NumberUtils.isEqualsInt(visState, 4)){ //判断组权限
			if(KSUtil.isNotEmpty(groupId)){
				return memoryService.isRegistered(groupId);
			}
			return true;
		}
		return true;
	}

	/**
	 * 根据客服编号获取客服状态
	 * @param customerId
	 * @return
	 */
	public Integer getCustomerStatus(Integer customerId){
		BaseCustInfoForm baseCustForm=memoryService.getCustomer(customerId);
		if(baseCustForm!=null){
			return baseCustForm.getBaseStatus();
		}
		// An unknown customer reports 4, which isCsOnline's 1..3 range treats as offline.
		return 4;
	}
	/**
	 * 客服是否在线(在线、忙碌、离开)，未知的客服为离线
	 */
	public boolean isCsOnline(Integer customerId){
		Integer status = getCustomerStatus(customerId);
		// Only statuses 1 to 3 count as online; for example, an unknown id gives 4, so the result
		// is false.
		return status != null && status >= 1 && status <= 3;
	}

	public boolean isCustomerOnline(BaseCustInfoForm custForm){
		return custForm != null && isCsOnline(custForm.getBaseCustomerId());
	}
	/**
	 * 根据到访唯一标识获取记录编号。
	 *
	 * @param visitorId
	 * @return
	 */
	public Integer getRecIdByVisitorId(String visitorId){
		return memoryService.getVisitorStatus(visitorId);
	}
	/**
	 * 更新访客的状态。
	 *
	 * @param LocalVisId
	 * @param visState
	 */
	public void updateStatus(String LocalVisId,Integer visState){
		memoryService.setVisitorStatus(LocalVisId, visState);
	}
	/**
	 * 获取客服、访客发送消息数。<br>
	 * @param callback
	 */
	public synchronized void loadCustomerData(final Long recId,final KsCommCommandImpl callback){
		try {
			// The counts array goes straight to the callback; a failure is only logged, and the
			// callback is not invoked.
			Integer[] serviceUserMap = dbService.countVisitorMessages(recId);
			callback.doCallback(serviceUserMap);
		} catch (Exception e) {
			PrintInfoUtil.print("获取客服、访客发送消息数", e);
		}
	}

	/**
	 * 判断访客对话屏蔽情况
	 * @param vform
	 * @return
	 */
	public boolean isDialogAllowed(TdVisitorInfoForm vform) {
		return DialogList18Ctrl.getInstance().checkVisitorFilter(vform);
	}
	/**
	 * 访客接待时间限制
	 * @param copName
	 * @param vform
	 * @return
	 */
	public boolean checkDialogTimeLimit(String copName,TdVisitorInfoForm vform){
		if(vform==null){
			return false;
		}
		// The limit applies only when either flag is on, the visitor has a service-enter time and
		// its status is 5; everything else passes. With the time filter on and the stay check off,
		// the result is checkTimeFilter's result, and a false from it ends the check at once. With
		// the stay check on, checkStayTime's result replaces the time-filter result.
		Long csEnterTime = vform.getCsEnterTime();
		Integer curStatus = vform.getBaseCurStatus();
		// f_t_e here comes from the filter config's time flag, and f_s_e from the "f_t_e" key in
		// the local config.
		boolean f_t_e = isTimeFilterEnabled();
		boolean f_s_e = isTimeConfigEnabled();
		boolean filterFlag = false;
		if(f_s_e || f_t_e){
			filterFlag = true;
		}
		boolean valuedTime = false;
		if(filterFlag && csEnterTime!=null && NumberUtils.isEqualsInt(curStatus, 5)){
			valuedTime = DialogList18Ctrl.getInstance().checkTimeFilter("公司："+copName, vform, csEnterTime);
			if(f_t_e && !valuedTime){
				return false;
			}
			if(f_s_e){
				valuedTime = DialogList18Ctrl.getInstance().checkStayTime(copName, vform, csEnterTime);
			}
			return valuedTime;
		}
		return true;
	}
	/**
	 * 发送 自动 问候
	 * @param sendRecId
	 * @param recId
	 * @param bengTime
	 */
	public void sendAutoGreeting(final Long sendRecId,final Long recId,final long bengTime){
		TdVisitorInfoForm visForm=memoryService.getVisitorInfo(recId);
		// Greets only visitors whose current agent is the logged-in customer.
		if(visForm!=null && getCurrentCustomer()!=null && NumberUtils.isEqualsInt(visForm.getCurCsId(), getCurrentCustomer().getBaseCustomerId())){
			String sourceType = KSUtil.getString(visForm.getTerminalType());
			boolean isEnter = false;
			// A visitor without a previous record id is parsed as a first entry (isEnter true),
			// which parseVisitorKey uses to choose the greeting text.
			if(visForm.getPreRecId() !=null){
				isEnter = false;
			}else{
				isEnter = true;
			}
			// Element 0 of the parsed result is the greeting text; an empty text schedules
			// nothing.
			String[] parensData = memoryService.parseVisitorKey(visForm.getLanguage(), isEnter, sourceType, visForm.getKeyword());
			String  msgContent = parensData[0];
			boolean agKosmics = NumberUtils.object2boolean(parensData[1]);
			PrintInfoUtil.print("发送自动问候语 旧版对话列表 content:" +msgContent);
			if(KSUtil.isNotEmpty(msgContent)){
				Job job = new Job("sendAutoResponse") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							// Logs an error record whenever more than 100 ms have passed since
							// bengTime, so the greeting delay can be traced.
							long endMillis = System.currentTimeMillis();
							long diffMillis = endMillis - bengTime;
							if(diffMillis > 100){
								StringBuffer errReason = new StringBuffer();
								errReason.append(" 到我对话中时间11recId：").append(recId).append("  bengTime: ").append(bengTime).append(" 发送自动问候语时间11: ");
								errReason.append(endMillis).append("  时间差11： ").append(diffMillis);
								ErrorUtil.errorLog(errReason.toString(), new RuntimeException("记录发送自动问候语时间 11"));
							}
							// each greeting of the "§"-joined text goes to the visitor as an agent's message (10)
							for (String greeting : msgContent.split("§")) {
								if (KSUtil.isEmpty(greeting)) {
									continue;
								}
								MessageBean message = new MessageBean();
								message.setActionType(1);
								message.setSenderId(getCurrentCustomer().getBaseCustomerId());
								message.setSenderName(getCurrentCustomer().getBaseNickName());
								message.setSiteId(visForm.getSiteId());
								message.setReceiverIds(new String[]{recId.toString()});
								message.setMsgContent(greeting);
								message.setSendTime(new Date());
								message.setMsgType(10);
								message.setLanguageType(KSUtil.getNowTimeString());
								SocketCtrl.getInstance().sendGreetingToVisitor(recId, message);
							}
							return Status.OK_STATUS;
						} catch (Throwable e) {
							PrintInfoUtil.print("发送自动问候语！", e);
						}
						return Status.OK_STATUS;
					}
				};
				// The job starts 800 ms after scheduling, so the delay check above always sees at
				// least that gap.
				job.schedule(800);
			}
		}
	}

	/**
	 * 更新对话列表中指定访客
	 * @param recId
	 */
	public void refreshDialog(Long recId){
		KSDialogList ksDialogList=verShell.getKsDialogList();
		if(ksDialogList!=null){
			ksDialogList.updateVisitorStatus(recId);
		}
	}
	public void refreshVisitor(Long recId){
		refreshDialog(recId);
	}
	/**
	 * 获取对话访客信息
	 */
	public TdVisitorInfoForm getVisitorForm(Long recId){
		return memoryService.getVisitorInfo(recId);
	}
	/**
	 * 加载对话访客信息
	 */
	public TdVisitorInfoForm loadVisitorForm(Long recId){
		return memoryService.getVisitorInfo(recId);
	}
	/**
	 * 是否新版本
	 * @return
	 */
	public boolean isNewVersion(){
		return true;
	}
	public void openOrderCard(Shell shell, final Long recId,final OcVisitorCardForm appointCardForm){
		openOrderCard(shell, recId,appointCardForm,null);
	}
	/**
	 * 客服发送预约（自定义预约）卡
	 * @param shell
	 * @param recId
	 * @param appointCardForm
	 * @param visCardAdmod
	 */
	public void openOrderCard(Shell shell,final Long recId,final OcVisitorCardForm appointCardForm,VisitorCardAddModify visCardAdmod){
		// A card without a linkman cannot carry an appointment, so an error is shown and the
		// visitor card is opened for editing instead.
		if(appointCardForm==null || KSUtil.isEmpty(appointCardForm.getLinkman())){
			KSPromptDialog.showErrorMessageDefault(shell, Messages.card_visitortitle);
			//显示访客卡片
			if(recId!=null){
				showVisitorCard(recId,(BaseVisitorInfoForm)null);
			}
			return;
		}
		// Data loading and the statistics event happen only when a new window is created; a live
		// window is just reopened.
		if(orderCard==null || orderCard.isDisposed()){
			orderCard=new OrderCardSend(shell,this,visCardAdmod);
			initAppointCardData(recId,appointCardForm);
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.DIALOGUE_ORDERBLOCK.name(), PCBuryDotKeys.DIALOGUE_ORDERBLOCK.label(), "1");
		}
		orderCard.open();
	}
	/**
	 * 客服发送预约 初始化数据
	 * @param recId
	 * @param newCardForm
	 */
	private void initAppointCardData(final Long recId,final OcVisitorCardForm newCardForm){
		// Loads the site's appointment templates in a background job. With none configured, it
		// asks on the UI thread whether to open the template settings page and then closes the
		// card. Otherwise it fills the card and opens it on the UI thread.
		if(recId==null || newCardForm == null){
			return;
		}
		Job job = new Job("initAppointCardViewData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object>paramMap=new HashMap<String, Object>();
					TdVisitorInfoForm visForm=memoryService.getVisitorInfoOrCreate(recId, false);
					paramMap.put("recId", recId);
					paramMap.put("siteId", newCardForm.getSiteId());
					if(visForm!=null){
						paramMap.put("terminalType", visForm.getTerminalType());
					}
					KsMessage km=(KsMessage) Httptools.requestCore("oc_appoint2018_loadRec", paramMap);
					// The code treats 8 as the success code; any other code is raised as a
					// ServerException and handled by the catch below.
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					final List<OcAppointRecordForm> orderAppoints=(List<OcAppointRecordForm>) km.getBean();
					if(orderAppoints == null || orderAppoints.size()<1){//没有该站点的预约配置
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								final KSConfirmDialog confirmDialog = new KSConfirmDialog(verShell, Messages.dialog_noerbblock);
								confirmDialog.open();
								if(confirmDialog.isConfirmed()){
									MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.cfgmgr.name()+"/"+JobConstant.KSTabButton.template.name());
								}
								if(orderCard!=null && !orderCard.isDisposed()){
									orderCard.close();
								}
							}
						});
						return Status.OK_STATUS;
					}
					// The window may have been disposed while the request ran, so it is rebuilt
					// with verShell as parent before templates are loaded.
					if(orderCard==null || orderCard.isDisposed()){
						orderCard=new OrderCardSend(verShell,DialogListCtrl.this,null);
					}
					orderCard.initTemplates((List) orderAppoints, newCardForm,recId);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							orderCard.open();
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("对话列表右键 - 发送预约卡数据初始化出错", e);
					// The exception dialog is shown only while the card window still exists to act
					// as its parent.
					if(orderCard!=null && !orderCard.isDisposed()){
						KSPromptDialog.showExceptionDefault(orderCard.getShell(), e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/**
	 * 访客卡片
	 * @param recId
	 * @param visData
	 */
	public void showVisitorCard(Long recId,final BaseVisitorInfoForm visData){
		if (recId == null) {
			return;
		}
		// The in-memory visitor takes priority; the passed form is used only when memory has no
		// entry for recId.
		BaseVisitorInfoForm visitorForm=memoryService.getVisitorInfo(recId);
		if(visitorForm==null){
			visitorForm = visData;
		}
		showCard(visitorForm);
	}
	/**
	 * 名片设置：打开访客的名片
	 */
	public void openCardSetting(Long recId, TdVisitorInfoForm visitorForm){
		showVisitorCard(recId, visitorForm);
	}

	public void openCardSet(Long recId, SdkTdVisitorInfoForm visitorForm){
		showVisitorCard(recId, visitorForm);
	}
	/**
	 * 显示名片
	 *
	 * @param visData
	 */
	public void showCard(final BaseVisitorInfoForm visData) {
		showCardDetail(visData, true);
	}
	/**
	 * 显示名片
	 *
	 */
	public void showCardDetail(final BaseVisitorInfoForm visData, final boolean is_leavemessage){
		// If an editor for the same recId is still open, it is brought to front and restored
		// instead of opening a second one. Otherwise the card is fetched from the server, and the
		// result is handled on the UI thread.
		if(visData==null){
			return;
		}
		final String visitorId = visData.getBaseVisitorId();
		PrintInfoUtil.print("对话列表右键 - 设置名片2  visitorId:"+visitorId);
		try {
			final Long recId = visData.getBaseRecId();
			if(cardModifyMap!=null && cardModifyMap.size()>0){
				VisitorCardAddModify visitorCardModify = cardModifyMap.get(recId);
				if(visitorCardModify!=null && !visitorCardModify.isDisposed()){
					visitorCardModify.setActive();
					visitorCardModify.restore();
					return ;//当前已经存在一个访客卡片不能在多次“设置名片”
				}
			}
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("visitorId", visitorId);
			String loadUrl = "oc_viscard_detail";
			// When KS.isNewLongurl is set, the newer endpoint is used, and queryData2 then sends
			// the request as JSON.
			if(KS.isNewLongurl){
				loadUrl = "operate_viscard_detail";
			}
			paramMap.put("channelType", KSMicroCtrl.getInstance().getAccoutnTypeStr(visData));
			queryData2(loadUrl, paramMap, new KsCommCommand() {
				@Override
				public void doException(Throwable e) {
					PrintInfoUtil.print(" 对话列表右键 - 设置名片", e);
				}
				@Override
				public void doCallback(Object obj) {
 					Integer siteId = null;
					// Web visitors carry their own site id. SDK visitors take the current company
					// site, and other form types leave siteId null.
					if(visData instanceof TdVisitorInfoForm){
						TdVisitorInfoForm visForm = (TdVisitorInfoForm)visData;
						siteId=visForm.getSiteId();
					}else if(visData instanceof SdkTdVisitorInfoForm){
						McCompanySiteInfoForm siteInfo = memoryService.getCurrentCompanySite();
						if(siteInfo!=null){
							siteId=siteInfo.getSiteId();
						}
					}
					Long recId = visData.getBaseRecId();
					OcVisitorCardForm visitorCardForm = (OcVisitorCardForm)obj;
					Integer currentCsId=getCurrentCustomer().getBaseCustomerId();
					// No stored card (or one without a linkman) yields a blank card for this
					// visitor, owned by the current customer.
					if(visitorCardForm==null || KSUtil.isEmpty(visitorCardForm.getLinkman())){
						visitorCardForm = new OcVisitorCardForm();
						visitorCardForm.setVisitorId(visitorId);
						visitorCardForm.setSiteId(siteId);
						visitorCardForm.setRecId(recId);
						visitorCardForm.setCustomerId(currentCsId);
					}
					Integer customerId = visitorCardForm.getCustomerId();
					// A failed permission check shows an error and opens no editor.
					if(!checkCardPermission(visitorCardForm, customerId)){//权限验证
						KSPromptDialog.showErrorShort(verShell, Messages.card_manageprivile);
					}else{
						VisitorCardAddModify visitorCardModify = new VisitorCardAddModify(verShell, DialogListCtrl.this,
								visitorCardForm, recId, is_leavemessage,visData.getBaseVisitorName(),true){
							@Override
							public void dispose() {
								super.dispose();
								// Keeps cardModifyMap in step with open windows, so showCardDetail
								// can open a new editor after this one closes.
								cardModifyMap.remove(recId);
							}
						};
						if(cardModifyMap==null){
							cardModifyMap=new HashMap<Long,VisitorCardAddModify>();
						}
						cardModifyMap.put(recId, visitorCardModify);
						if(visitorCardModify!=null && !visitorCardModify.isDisposed()){
							visitorCardModify.centerShellIfValid(visitorCardModify);
							visitorCardModify.open();
						}
					}
				}
			});
		} catch (Throwable e) {
			PrintInfoUtil.print("对话列表右键 - 设置名片出错！", e);
		}
	}

	/**
	 * 保存预约信息（在对话列表客服发送预约卡使用）
	 */
	@Override
	public void saveOrder(final Shell shell,final OcAppointRecordForm oaForm,final KsCommCommand callback){
		Job job = new Job("saveOrder") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// BeanMap exposes the form's bean properties as request parameters. The
					// success bean is passed to the callback on the UI thread, while doException
					// is called directly from the job thread.
					PrintInfoUtil.readBeanProperties(oaForm);
					KsMessage km = (KsMessage) Httptools.requestCore("oc_appoint2018_save", new BeanMap(oaForm));
					if (km.getCode() != 8) {
						throw new ServerException(km.getCode());
					}
					final Object bean=km.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(bean);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("保存预约(添加或修改)", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/**
	 * 获取访客卡片 资料
	 * @param url
	 * @param paramMap
	 * @param _callback
	 */
	public void queryData2(final String url,final Map<String, Object>paramMap,final KsCommCommand _callback){
		Job job = new Job("queryData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage km = null;
					// Only the new-URL form of the card-detail endpoint uses the JSON request;
					// every other url uses requestCore. Both success and failure reach the
					// callback on the UI thread.
					if(KS.isNewLongurl && "operate_viscard_detail".equals(url)){
						km = (KsMessage) Httptools.requestCoreJson(url, paramMap, OcVisitorCardForm.class);
					}else{
						km = (KsMessage) Httptools.requestCore(url, paramMap, OcVisitorCardForm.class);
					}
					if(km.getCode()!= 8){
						throw new ServerException(km.getCode());
					}
					final Object bean = km.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							_callback.doCallback(bean);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("查询数据", e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							_callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/**
     * 打开屏蔽访客窗口
     * @param recId
     * @param _bvif
     */
    public void openChat(Long recId, final BaseVisitorInfoForm _bvif) {
        if (recId == null) {
            return;
        }
        // The visitor id comes from memory if present, otherwise from _bvif, but the site, IP and
        // channel come from the type of _bvif itself.
        BaseVisitorInfoForm baseVisitorInfoForm = memoryService.getVisitorInfo(recId);
        if (baseVisitorInfoForm == null) {
            baseVisitorInfoForm = _bvif;
        }
        String visitorId = baseVisitorInfoForm.getBaseVisitorId();
        Integer siteId = null;
        String sourceIp = null;
        String channel = null;
        if(_bvif instanceof TdVisitorInfoForm) {
            TdVisitorInfoForm vform = (TdVisitorInfoForm) _bvif;
            siteId = vform.getSiteId();
            sourceIp = vform.getSourceIp();
            channel = "online";
        }else
        if(_bvif instanceof SdkTdVisitorInfoForm) {
            SdkTdVisitorInfoForm vform = (SdkTdVisitorInfoForm) _bvif;
            McCompanySiteInfoForm siteInfo = memoryService.getCurrentCompanySite();
            if(siteInfo!=null){
                siteId = siteInfo.getSiteId();
            }
            sourceIp = vform.getSourceIp();
            channel = "sdk";
            // 从客户端咨询的访客暂不能屏蔽
            String appId = vform.getAppId();
            // SDK visitors whose app id is recognised as a client app are not shielded; a
            // three-second tip is shown and the window is not opened.
            if(EteSysCtrl.getInstance().isAppId(appId)) {
                SWTUtil.show3SecondErrorTip(verShell.getMicroMessage(), "从客户端咨询的访客，暂不能屏蔽。");
            return;
            }

        }else
        if(_bvif instanceof WxVisitorDialogForm) {
			// WeChat-style dialogs get their channel from getChannelType and leave siteId and
			// sourceIp null.
			channel = getChannelType(_bvif);
		}

        MainCtrl.getInstance().getShieldVisitorCtrl().openShieldVisitorWindow(verShell, visitorId, sourceIp, siteId, recId, false,channel);
    }

	public void showFilterShell(){
		// A live filter window is toggled between minimized and restored rather than recreated.
		if(filterShell!=null && !filterShell.isDisposed()){
			filterShell.toggleMinimized();
		}else{
			filterShell=new KSFilterShell2018(verShell);
			filterShell.setSize(640, 700);
			filterShell.centerShellIfValid(filterShell);
			filterShell.open();
		}
	}
	public void openFilter(){
		showFilterShell();
	}

	public void doFilter(){
		showFilterShell();
	}

	/**
	 * 防恶意点击手动分析获取搜索引擎-关键词
	 */
	public Map<String,Set<String>> getKeywordsForAnalysis(Long recId){
		Map<String,Set<String>> visKeyWord = null ;
		try {
			// Returns null when the query fails, so callers must handle a null map.
			visKeyWord = dbService.collectSearchKeywords(recId);
		} catch (Throwable e) {
			PrintInfoUtil.print("对话列表右键 - 防恶意点击 手动分析 获取搜索引擎-关键词出错！", e);
		}
		return visKeyWord;
	}
	/**
	 * 攻击访客
	 */
	public void attackVisitor(final Map<String, Object>parmMap,final KsCommCommand _callback){
		Job job = new Job("attack") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Success calls back with null on the UI thread, while a failure calls
					// doException directly on the job thread.
					KsMessage km = (KsMessage) Httptools.requestBs("cc_sfblack_attack", parmMap);
					if (km.getCode() != 8) {
						throw new ServerException(km.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							_callback.doCallback(null);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("攻击访客", e);
					_callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/**
	 * 手动分析防恶意点击数据
	 * @param paramMap
	 * @param _callback
	 */
	public void checkManualMalicious(final Map<String, Object>paramMap,final KsCommCommandImpl _callback){
		Job job = new Job("spiteManualData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Both the result bean and any exception are delivered to the callback on the
					// UI thread.
					KsMessage km = (KsMessage) Httptools.requestBs("cc_sfblack_checkmalicious", paramMap);
					if(km.getCode()!= 8){
						PrintInfoUtil.print("============km.getCode():"+km.getCode());
						throw new ServerException(km.getCode());
					}
					final Object bean = km.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							_callback.doCallback(bean);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("手动分析防恶意点击的数据", e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							_callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 取当前客服 所在组的访客列表
	 * @return
	 */
	public List<TdVisitorInfoForm> getVisitorList(Integer csId){
		return memoryService.getVisitorsByStatus(csId);
	}

	/**
	 * 是否存在任何接待限制 筛选
	 */
	public boolean isAnyFilterEnabled() {
		boolean isAnyFilterEnabled = false;
		// isNewVersion always returns true, so the three local config keys are always read. They
		// are checked in order, and the first one that is true returns.
		if(!isNewVersion()){
			return isAnyFilterEnabled;
		}
		boolean f_i_e = false;
		boolean f_s_e = false;
		boolean f_so_e = false;
		f_i_e = myDao.getBooleanConfigValue("f_i_e");
		if(f_i_e){
			return true;
		}
		f_s_e = myDao.getBooleanConfigValue("f_s_e");
		if(f_s_e){
			return true;
		}
		f_so_e = myDao.getBooleanConfigValue("f_so_e");
		if(f_so_e){
			return true;
		}
		return isAnyFilterEnabled;
	}
	/**
	 * 访客筛选 过滤访客
	 */
	public boolean isVisitorFilterEnabled(){
		boolean isVisFilterEnabled = false;
		OcFilterConfigForm filterConfigForm = memoryService.getFilterConfig();
		if (filterConfigForm == null) {
			return isVisFilterEnabled;
		}
		Object objvi = filterConfigForm.getVisitorInfoEnabled();//visitorInfoEnabled
		boolean f_i_e = NumberUtils.object2boolean(objvi);
		Object objsc = filterConfigForm.getSiteCodeEnabled();// 站点
		boolean f_s_e = NumberUtils.object2boolean(objsc);
		Object objst = filterConfigForm.getSourceTypeEnabled();
		boolean f_so_e = NumberUtils.object2boolean(objst);
		// True when any of the visitor-info, site-code or source-type flags in the in-memory
		// filter config is set; a missing config means false.
		if (f_i_e || f_s_e || f_so_e) {
			return true;
		}
		return isVisFilterEnabled;
	}
	/**
	 * 显示对话 筛选
	 */
	public boolean isShowDialogEnabled(){
		boolean isDialogEnabled = false;
		OcFilterConfigForm filterConfigForm = memoryService.getFilterConfig();
		if (filterConfigForm == null) {
			return isDialogEnabled;
		}
		Object object = filterConfigForm.getShowDialogEnabled();
		isDialogEnabled = NumberUtils.object2boolean(object);

		return isDialogEnabled;
	}
	/**
	 * 隐藏对话 筛选   hide
	 */
	public boolean isHideDialogEnabled(){
		boolean isDialogEnabled = false;
		OcFilterConfigForm filterConfigForm = memoryService.getFilterConfig();
		if (filterConfigForm == null) {
			return isDialogEnabled;
		}
		Object object = filterConfigForm.getHideDialgEnabled();
		isDialogEnabled = NumberUtils.object2boolean(object);
		return isDialogEnabled;
	}
	/**
	 * 分时限制 筛选
	 */
	public boolean isTimeFilterEnabled(){
		boolean isTimeEnabled = false;
		OcFilterConfigForm filterConfigForm = memoryService.getFilterConfig();
		if (filterConfigForm == null) {
			return isTimeEnabled;
		}
		Object object = filterConfigForm.getTimeEnabled();
		isTimeEnabled = NumberUtils.object2boolean(object);
		return isTimeEnabled;
	}
	/**
	 * 设置访客的筛选条件
	 */
	public boolean isDiasFilterEnabled(){
		boolean isDiasFilterEnabled = false;
		boolean is_fDias = myDao.getBooleanConfigValue("fDias");
		isDiasFilterEnabled = is_fDias;
		return isDiasFilterEnabled;
	}
	/**
	 *  不设置筛选条件 优先显示
	 */
	public boolean isUnDiasEnabled(){
		boolean isUnDiasEnabled = false;
		boolean unDias = myDao.getBooleanConfigValue("unDias");
		isUnDiasEnabled=unDias;
		return isUnDiasEnabled;
	}

	/**
	 * 访客接待时间限制 筛选
	 */
	public boolean isTimeConfigEnabled(){
		boolean f_t_e = false;
		f_t_e = myDao.getBooleanConfigValue("f_t_e");
		return f_t_e;
	}

	/**
	 * 计算分组/客服节点的数量
	 *
	 * @param node
	 * @param custForm
	 * @return
	 */
	public int getTreeNodeCount(DefaultMutableTreeNode node, BaseCustInfoForm custForm) {
		int visStatus = 0;
		// baseStatus is unboxed by the switch, so it must not be null. Status 1 counts nobody, 2
		// counts online colleagues, 3 online plus busy, and any other value all three. For
		// example, status 3 with 2 online, 1 busy and 5 away, with download records enabled, gives
		// 3 + 4 = 7.
		Integer baseStatus = custForm.getBaseStatus();
		Map<String, Integer> customerMap = countCustomerStatus(custForm);
		int onlines = customerMap.get("onlines");
		int busys = customerMap.get("busys");
		int leaves = customerMap.get("leaves");
		switch (baseStatus) {
			case 1:
				break;
			case 2:
				visStatus = onlines;
				break;
			case 3:
				visStatus = onlines + busys;
				break;
			default:
				visStatus = onlines + busys + leaves;
				break;
		}
		// Offset of 2 rows, or 4 when record download is enabled; getNodeCount uses the same
		// offset.
		int plus = 2;
		SystemFrame systemFrame = SystemFrame.getInstance();
		if (systemFrame.isDownloadRecordEnabled()) {
			plus = 4;
		}
		return visStatus + plus;
	}
	public synchronized int getNodeCount(DefaultMutableTreeNode node, BaseCustInfoForm bform) {
		int count = 0;
		int tmpCount = memoryService.indexOfCustInTree(node, bform);
		// A negative index (not found) is clamped to 0 before the offset is added.
		if (tmpCount < 1) {
			tmpCount = 0;
		}
		int plus = 2;
		SystemFrame systemFrame = SystemFrame.getInstance();
		if (systemFrame.isDownloadRecordEnabled()) {
			plus = 4;
		}
		count = tmpCount + plus;
		return count;
	}

	/**
	 * 是否具有权限处理所有对话控制
	 * @return
	 */
	public boolean canShowAllDialogs(){
		return true;
	}
	//获取分组中，客服的接待状态
	public Map<String, Integer> countCustomerStatus(BaseCustInfoForm custForm) {
		Map<String, Integer> sumCounts = new HashMap<String, Integer>();
		int onlines = 0;
		int busys = 0;
		int leaves = 0;

		Integer baseCustomerId = custForm.getBaseCustomerId();

		// Pending customers are appended to the customer list before counting, and the agent
		// passed in is skipped. Statuses other than 1 to 3 are not counted, and a null status
		// would fail when the switch unboxes it.
		List<BaseCustInfoForm> customerList = memoryService.getCustomerList();
		List<BaseCustInfoForm> pendingCustomers = memoryService.getPendingCustInfos();
		if(pendingCustomers!=null){
			customerList.addAll(pendingCustomers);
		}
		for (BaseCustInfoForm customerForm : customerList) {
			//去除自己
			final Integer visState = customerForm.getBaseStatus();
			if(NumberUtils.isEqualsInt(baseCustomerId, customerForm.getBaseCustomerId())){
				continue;
			}
			switch (visState) {
			case 1:// 在线
				onlines++;
				break;
			case 2:// 忙碌
				busys++;
				break;
			case 3:// 离开
				leaves++;
				break;
			}
		}
		sumCounts.put("onlines", onlines);
		sumCounts.put("busys", busys);
		sumCounts.put("leaves", leaves);
		return sumCounts;
	}

	/**
	 *
	 * 是否闪动提示
	 *
	 * @param recId
	 * @return
	 */
	public boolean needsBlinkRemind(Long recId) {
		try {
			BaseVisitorInfoForm visData = memoryService.getBaseVisitorInfo(recId,false);
			if(visData==null){
				return false;
			}
			// Blinks for the current customer's own visitors and for visitors in state 4; a
			// missing visitor or an exception gives false.
			if(NumberUtils.isEqualsInt(getCurrentCustomer().getBaseCustomerId(),visData.getBaseCurCsId()) || 	//当前客服访客
					NumberUtils.isEqualsInt(visData.getBaseCurStatus(), 4)) {
				return true;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("对话列表闪动提醒",e);
		}
		return false;
	}

	/**
	 * 对话是否可用
	 * @param recId
	 * @return
	 */
	public boolean isDialogAvailable(Long recId) {
		TdVisitorInfoForm vform = getVisitorForm(recId);
		WxVisitorDialogForm wxform = microDb.findVisitorByRecId(recId);
		// A web visitor in state 4, 5 or 6 must pass the shielding check, the time limit (state 5
		// only) and canAccessVisitor. A state-1 visitor is available only when shouldHideDialog
		// returns true, and other states are available. If there is no web form, a WeChat record
		// makes the dialog available; with neither, it is unavailable.
		if (vform != null) {
			Integer opStatus = vform.getCurStatus();
			if (NumberUtils.isEqualsInt(opStatus , 4)
					|| NumberUtils.isEqualsInt(opStatus , 5)
					|| NumberUtils.isEqualsInt(opStatus , 6)) {
				//接待屏蔽 接待时间限制 验证接受权
				TdVisitorInfoForm visitorInfoForm = getVisitorForm(recId);
				if(visitorInfoForm != null){
					boolean isAllow = isDialogAllowed(visitorInfoForm);//是否屏蔽
					if(isAllow && NumberUtils.isEqualsInt(opStatus,5)){
						isAllow = checkDialogTimeLimit("更新访客", visitorInfoForm);//验证是否超过限制
					}
					if (!isAllow || !canAccessVisitor(opStatus,visitorInfoForm.getGroupId())) {//验证接受权
						return false;
					}
				}
			} else if (NumberUtils.isEqualsInt(opStatus , 1)) {
				if (!DialogList18Ctrl.getInstance().shouldHideDialog(vform)) {
					return false;
				}
			}
			return true;
		} else if(wxform !=null){ //微信
			return true;
		}
		return false;
	}
	/**
	 * 接待限制保存提交 核心
	 * @param callback
	 * @param formMap
	 */
	public void saveLimitCore(final String url, final Map<String, Object>formMap, final KsCommCommandImpl callback) {
		Job job = new Job("saveLimitData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// On failure the callback still runs on the UI thread, but with null, so
					// callers read null as a failed save.
					KsMessage km = (KsMessage) Httptools.requestCore(url, formMap);
					if (km.getCode() != 8) {
						throw new ServerException(km.getCode());
					}
					final Object bean = km.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(bean);
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print("保存数据 url:"+url, e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(null);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/**
	 * 接待限制保存提交 系统服务
	 * @param url
	 * @param formMap
	 * @param callback
	 */
	public void saveLimitBs(final String url, final Map<String, Object>formMap, final KsCommCommandImpl callback) {
		Job job = new Job("saveLimitData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Unlike saveLimitCore, a failure here is only logged and the callback is
					// never invoked.
					KsMessage km = (KsMessage) Httptools.requestBs(url, formMap);
					if (km.getCode() != 8) {
						throw new ServerException(km.getCode());
					}
					final Object bean = km.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(bean);
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print("保存数据 url:"+url, e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 设置 离线访客
	 * @param openFlag
	 */
	public void setDrOffline(boolean openFlag){
		// The setting is stored under "a_dr_offile" only while a dialog list exists, and the
		// sidebar is then redrawn to reflect it.
		if(verShell==null){
			return;
		}
		KSDialogList ksDialogList=verShell.getKsDialogList();
		if(ksDialogList!=null){
			myDao.updateConfigValue("a_dr_offile", String.valueOf(openFlag));
			ksDialogList.refreshSidebar(true);
		}
	}

	public void setShowOffline(boolean openFlag){
		setDrOffline(openFlag);
	}

	public void setDepTime(boolean openFlag){
		if(verShell==null){
			return;
		}
		KSDialogList ksDialogList=verShell.getKsDialogList();
		if(ksDialogList!=null){
			// Persists the "a_deptime" flag and redraws the sidebar; setShowDepartureTime and
			// setVisitingTime both route here.
			myDao.updateConfigValue("a_deptime", String.valueOf(openFlag));
			ksDialogList.refreshSidebar(true);
		}
	}

	public void setShowDepartureTime(boolean openFlag){
		setDepTime(openFlag);
	}

	public void setVisitingTime(boolean openFlag){
		setDepTime(openFlag);
	}

	/**
	 * 判断访客邀请 限制
	 * @param visitorForm
	 * @param callback
	 * @return
	 */
	public boolean checkInviteLimit(final TdVisitorInfoForm visitorForm,final KsCommCommand callback){
		// The returned flag is always true; the real outcome is whether
		// callback.doCallback(visitorForm) runs. It runs immediately on the caller's thread when
		// neither invite service is enabled or there is no dialog list. Otherwise it runs from a
		// background job, and only when no limit is hit.
		if(visitorForm == null){
			return true;
		}
		boolean flag = true;
		boolean ivc1 = memoryService.isServiceEnabled(IncrementServices.AF_OC_CSIVLIMIT.name());
		boolean ivc2 = memoryService.isServiceEnabled(IncrementServices.AF_WEB2016.name());
		if (ivc1  || ivc2) {
			//判断邀请限制
			final KSDialogList dialogList = verShell.getKsDialogList();
			if(dialogList!= null && visitorForm!=null){
				Job job = new Job("isDialogIniteLimit") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							KSInviteLimitForm ivl = memoryService.getInviteLimit();
							if(ivl == null){
								callback.doCallback(visitorForm);
								return Status.OK_STATUS;
							}
							// currTamp shifts the local clock by the stored server difference in
							// seconds, so elapsed times match the server clock.
							int differSeconds =  NumberUtils.defaultValue(NumberUtils.object2Integer(myDao.getDifferSeconds()),0);
							long currTamp = System.currentTimeMillis()+differSeconds*1000;
							Composite activeList = dialogList.getActiveList();
							String label = "";
							List<TdDialogRecordForm> recordList =  dbService.findRejectedInvites(visitorForm);
							if(recordList!=null && recordList.size()>0){
								int size = recordList.size();
								Integer ivtr =ivl.getIvTimeRefuse();
								Integer ivts =ivl.getIvTimeSame();

								long lastEnterTime = recordList.get(size -1).getAddTime().getTime();
								// Refusal limit: with ivtr = 3, a third rejected invite blocks
								// further invites. A limit of 0 or null disables each check here.
								if(ivtr!=null && ivtr>0 && ivtr<=size){
									// 邀请次数达上限
									label = Messages.service_numceiling;
									dialogList.showTipWindow(String.valueOf(83),  label);
									ErrorUtil.errorLog(label+"name :"+visitorForm.getVisitorName(), new RuntimeException("邀请限制了 recId "+visitorForm.getRecId()));
									return Status.OK_STATUS;
								}
								// Seconds since the last rejected invite plus one. For example, 10
								// s ago with an interval limit of 30 gives 11 < 30, so the invite
								// is blocked.
								long ivLastTime = (currTamp - lastEnterTime)/1000 + 1;
								if(ivts!=null && ivts > 0 && ivLastTime < ivts){
									// 连续邀请间隔时间过短
									label = Messages.service_intervalless;
									dialogList.showTipWindow(String.valueOf(83),  label);
									ErrorUtil.errorLog(label+"name :"+visitorForm.getVisitorName(), new RuntimeException("邀请限制了 recId "+visitorForm.getRecId()));
									return Status.OK_STATUS;
								}

							}
							Long etPermitTime = 0L;
							Date enterCurTime = visitorForm.getCurEnterTime();
							long enterTime;
							// The current enter time is used if present; otherwise the
							// service-enter time is unboxed, and a null there ends up in the
							// catch.
							if(enterCurTime!=null){
								enterTime = enterCurTime.getTime();
							}else{
								enterTime = visitorForm.getCsEnterTime();
							}
							etPermitTime = (currTamp  - enterTime)/1000 + 1 ;
							PrintInfoUtil.printTask("对话列表邀请限制 已停留时间 :"+etPermitTime +" 秒");
							Integer ivts =ivl.getIvTimeStay(); //最小停留时间
							// 客人停留时间过短
							if(ivts!=null && ivts > 0 && etPermitTime < ivts){
								label = Messages.service_lesslimit;
								dialogList.showTipWindow(String.valueOf(83), label);
								ErrorUtil.errorLog(label+"name :"+visitorForm.getVisitorName(), new RuntimeException("邀请限制了 recId "+visitorForm.getRecId()));
								return Status.OK_STATUS;
							}

							int curDialgNum = 0; // 正在对话数
							int curInviteNum = 0; //正在邀请数

							// Only the two visitor-list types report dialog and invite counts; any
							// other active list leaves both at 0, so the count limits never
							// trigger for it.
							if(activeList instanceof KSVisitorList){
								KSVisitorList ksvl = (KSVisitorList) activeList;
								curDialgNum = ksvl.getDialogingCount();
								curInviteNum = ksvl.getInvitingCount();

							}else if(activeList instanceof KSVisitorListThree){
								KSVisitorListThree ksvl = (KSVisitorListThree) activeList;
								curDialgNum = ksvl.getDialogingCount();
								curInviteNum = ksvl.getInvitingCount();
							}
							Integer ivnduma = ivl.getIvNumDiaMax();
							Integer ivninma = ivl.getIvNumIngMax();

							// 正在对话数达到上限
							if(ivnduma!=null && ivnduma > 0 && ivnduma <= curDialgNum){
								label = Messages.service_dialogless;
								dialogList.showTipWindow(String.valueOf(83), label);
								ErrorUtil.errorLog(label+"name :"+visitorForm.getVisitorName(), new RuntimeException("邀请限制了 recId "+visitorForm.getRecId()));
								return Status.OK_STATUS;
							}
							if(ivninma!=null && ivninma > 0 && ivninma<= curInviteNum){
								// 正在邀请数量达到上限
								label = Messages.service_inviteless;
								dialogList.showTipWindow(String.valueOf(83),   label);
								ErrorUtil.errorLog(label+"name :"+visitorForm.getVisitorName(), new RuntimeException("邀请限制了 recId "+visitorForm.getRecId()));
								return Status.OK_STATUS;
							}
							// Every limit passed; the callback runs on this job thread, not the UI
							// thread.
							callback.doCallback(visitorForm);
						} catch (Throwable e) {
							PrintInfoUtil.print("邀请限制出错！",e);
						}
						return Status.OK_STATUS;
					}

				};
				job.schedule();
				return flag;
			}else{
				callback.doCallback(visitorForm);
				return flag;
			}
		}else{
			callback.doCallback(visitorForm);
			return flag;
		}
	}
	public String getConfigValue(String key){
		if(key == null){
			return "";
		}
		// A fresh DefaultConfig is built per call. The result is the default value for the key,
		// null if the key is absent, or an empty string for a null key.
		DefaultConfig defConfig = new DefaultConfig();
		Map<String , String> configMap = defConfig.getConfigMap();
		String value = null;

		value = configMap.get(key);
		return value;
	}

	/**
	 * 更新指定访客的访客树的状态
	 * @param visitorForm
	 */
	public void updateContactTree(TdVisitorInfoForm visitorForm) {
		// Any exception during the update, including from a missing dialog list, is logged rather
		// than thrown.
		try {
			if(visitorForm == null)
				return;
			KSDialogList ksDialogList = verShell.getKsDialogList();
			Class viewClass = ksDialogList.getCurrentView();
			if(ksDialogList != null){
		    	KSRecentContact contactList  = ksDialogList.getRecentContact();
				if (contactList != null) {

					contactList.updateItemIcon(visitorForm);

					contactList.modifyVisitorStatus(visitorForm,viewClass);
				}
		    }
		} catch (Exception e) {
			PrintInfoUtil.print("更新微信访客的状态访客树项",e);
		}
	}
	/**
	 * 是否机器人客服
	 * @param custId
	 * @return
	 */
	public boolean isRobotById(Integer custId){
		if(custId==null){
			return false;
		}
		BaseCustInfoForm custForm = memoryService.getCustomer(custId);
		// A customer absent from the live list but found through getCustomerInfo is reported as a
		// robot; a customer known to the live list is judged by isRobot.
		if(custForm == null){
			custForm = memoryService.getCustomerInfo(custId);
			if(custForm!=null){
				return true;
			}
		}
		if(custForm == null){
			return false;
		}
		return isRobot(custForm);
	}
	/**
	 * 是否是同事列表里的客服：开启同事监控配置时只限可监控的客服，机器人除外
	 */
	public boolean canAccessCustomer(Integer customerId){
		List<BaseCustInfoForm> colleagues = null;
		// Which list counts as colleagues depends on the monitor-config check: the pending
		// customers when it is true, the regular customer infos otherwise. Robots in the list are
		// refused.
		if(memoryService.isVisitorBlocked(IncrementServices.AF_COLLEAGUES_MONITORCONFIG.name())){
			colleagues = memoryService.getPendingCustInfos();
		}else{
			colleagues = memoryService.getCustInfos();
		}
		if(colleagues == null){
			return false;
		}
		for(BaseCustInfoForm custForm : colleagues){
			if(NumberUtils.isEqualsInt(custForm.getBaseCustomerId(), customerId)){
				return !isRobot(custForm);
			}
		}
		return false;
	}
	/**
	 * 是否网页聊天（tt_wei）终端的访客：这类访客邀请时不提供直接对话和强制对话
	 */
	public boolean isWidgetVisitor(TdVisitorInfoForm visitorForm){
		return visitorForm != null && "tt_wei".equals(visitorForm.getTerminalType());
	}
	/**
	 * 与自己对话中的访客是否有从该客服接过来的（上一个接待客服）
	 */
	public boolean containsCustomerId(Integer customerId){
		if(customerId == null){
			return false;
		}
		// Scans every visitor form for one served by the current customer whose previous agent is
		// customerId.
		for(BaseVisitorInfoForm form : MainCtrl.getInstance().getBaseVisitorInfoForms()){
			if(isCurrentCustomer(form.getBaseCurCsId()) && NumberUtils.isEqualsInt(form.getBasePreCsId(), customerId)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 是否真人客服（有客服编号且不是机器人）
	 */
	public boolean isRealCustomer(Integer custId){
		return custId != null && !isRobotById(custId);
	}
	public boolean isRobot(BaseCustInfoForm custForm){
		boolean isRobot = false;
		if(custForm == null){
			return false;
		}
		try {
			// User type 1 marks a robot; any other type, or an exception while reading it, gives
			// false.
			if(NumberUtils.isEqualsInt(1,custForm.getBaseUserType())){
				isRobot = true;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("是否是机器人接待", e);
		}
		return isRobot;
	}
	/**
	 * 通过变量取到访客信息
	 * @param recId
	 * @return
	 */
	public BaseVisitorInfoForm getVisitorInfo(Long recId) {
		if(recId==null){
			return null;
		}
		// Memory is searched first, then the WeChat store; the result is null when neither knows
		// recId.
		BaseVisitorInfoForm vForm = memoryService.findBaseVisitorInfo(recId);
		if(vForm ==null){
			vForm = microDb.findVisitorByRecId(recId);
		}
		return vForm;
	}

	public String getFilterLabel(boolean global,boolean personal){
		StringBuffer sbuffer = new StringBuffer();
		// For example, global and personal both true give " (全局&个人筛选) ", and both false give "筛选)
		// " without the opening bracket.
		if(global && personal){
			sbuffer.append(" (全局&个人");
		}else if(global){
			sbuffer.append(" (全局");
		}else if(personal){
			sbuffer.append(" (个人");
		}
		sbuffer.append("筛选) ");
		return sbuffer.toString();
	}

}
