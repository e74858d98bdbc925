package cn.jalsavel.cs.controller;
import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.ui.SystemUrgentMessage;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalTDVisitorInfoImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.main.OffLineDialog;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

// This excerpt of the SocketCtrl class covers incoming socket messages: visitor transfers and
// forced leaves, robot status, leave words, area blocking, and offline or forced-exit notices.
// Members used here that are declared in other parts of the class:
//   public static SocketCtrl getInstance()
//   public void assignWaitingVisitors()
//   public Integer getCustomerId()
//   public void saveTransferRecord(MessageBean bean)
//   public void saveVisitorSystemRecord(MessageBean bean)
//   public void openAlertDialog(String key, Object content, String languageType)
//   public void showAlert(String key, Object value)
//   public void sendRobotStatus(BaseVisitorInfoForm form, boolean save, String status)
public class SocketCtrl extends SocketPantCtrl{
	
	/**
	 * Keyed by recId. Entries are removed when a visitor is transferred or forced to leave.
	 */
	private Map<Long,Long> lastMsgTimes = new ConcurrentHashMap<>();
	private ConcurrentHashMap<Long,ISchedulingRule> jobRules = new ConcurrentHashMap<>();

	private Long lastPopupTime = null;//上次弹出紧急消息的时间，10分钟内只弹出一次
	
	/**
	 * 通过屏蔽地区，屏蔽对应用户
	 * @param type 接入渠道
	 * @param cityStr  地区字符串（用“|”分隔）
	 */
	public void blockVisitorsByArea(String type, String cityStr){
		try{
			if(KSUtil.isEmpty(cityStr)){
				return;
			}
			// The separator is escaped because split takes a regex. Empty segments are skipped
			// later in matchesAreaFilter.
			String[] cityArr = cityStr.split("\\|");
			if(cityArr == null || cityArr.length < 1){
				return;
			}
			Set<Long> idSet = new HashSet<Long>();
			//在线
			if("online".equals(type)){
				for(TdVisitorInfoForm vif : localMemoryService.getOnlineVisitors()){
					if(matchesAreaFilter(cityArr,vif.getSourceProvince())){
						idSet.add(vif.getBaseRecId());
					}
				}
			}
			//微信
			else if("weixin".equals(type)){
				//微信访客不在此处按地区屏蔽
			}
			//小程序
			else if("miniapp".equals(type)){
				List<WxVisitorDialogForm> list = localMicroIml.getVisitorDialogs();
				if(list != null){
					for(WxVisitorDialogForm vif : list){
						// In this list, account type 3 marks mini-program dialogs.
						if(NumberUtils.isEqualsInt(vif.getAccountType(), 3)){
							if(matchesAreaFilter(cityArr,vif.getWxCity())){
								idSet.add(vif.getBaseRecId());
							}
						}
					}
				}
			}
			//SDK
			else if("sdk".equals(type)){
				List<SdkTdVisitorInfoForm> list = localMemoryService.getSdkVisitors();
				if(list != null){
					for(SdkTdVisitorInfoForm vif : list){
						if(matchesAreaFilter(cityArr,vif.getSourceProvince())){
							idSet.add(vif.getBaseRecId());
						}
					}
				}
			}else{
				
				// Remaining channels are matched by account type: microblog 4, douyin 5, wxkf 6
				// and qywx 7. Any other type matches nothing.
				collectVisitorIdsByChannel(type, cityArr, idSet);
			}
		
			// The set removes duplicate ids. Each visitor is dropped from both stores and from the
			// dialog list. An exception here stops the remaining removals.
			for(long recId :idSet){
				
				localMemoryService.removeVisitor(recId);
				localMicroIml.removeVisitor(recId);
				KSVerShell shell = ksShell;
				KSDialogList ksl = shell.getKsDialogList();	//对话列表对象
				ksl.removeVisitorLocal(recId, true);
			}
		}catch(Exception e){
			PrintInfoUtil.print("访客地区被屏蔽",e);
		}
	}

	private void collectVisitorIdsByChannel(String type, String[] cityArr, Set<Long> idSet) {
		List<WxVisitorDialogForm> list = localMicroIml.getVisitorDialogs();
		if(list != null){
			Integer accoutType;
			boolean matches = false;
			for(WxVisitorDialogForm vif : list){
				// The flag is reset for each dialog so that one match does not carry over to the
				// next.
				matches = false;
				accoutType = vif.getAccountType();
				if("weixin".equals(type) && !KSMicroCtrl.getInstance().isOtherChannel(vif)){
					matches = true;
				}else if("miniapp".equals(type) && NumberUtils.isEqualsInt(accoutType, 3)){
					matches = true;
				}else if("microblog".equals(type) && NumberUtils.isEqualsInt(accoutType, 4)){
					matches = true;
				}else if("douyin".equals(type) && NumberUtils.isEqualsInt(accoutType, 5)){
					matches = true;
				}else if("wxkf".equals(type) && NumberUtils.isEqualsInt(accoutType, 6)){
					matches = true;
				}else if("qywx".equals(type) && NumberUtils.isEqualsInt(accoutType, 7)){
					matches = true;
				}
				if(matches && matchesAreaFilter(cityArr,vif.getWxCity())){
					idSet.add(vif.getBaseRecId());
				}
			}
		}
	}

	private boolean matchesAreaFilter(String[] cityArr, String key) {
		try{
			if (KSUtil.isEmpty(key)) {
				return false;
			}
			for (int i = 0; i < cityArr.length; i++) {
				String city = cityArr[i];
				// This is a substring match on the trimmed entry. For example, the entry " 广东 "
				// matches the key "广东省". An empty or null key never matches.
				if (KSUtil.isNotEmpty(city) && key.contains(city.trim())) {
					return true;
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("取地区屏蔽的 Recid",e);
		}
		return false;
	}
	
	
/*******************************************业务处理逻辑***************************************************************/
	/**
	 * 访客转历史：结束这些访客的当前对话并更新本地状态
	 */
	public void recordVisitorTransfer(Date date, Set<Long> idSet) {
		
		// Visitors are marked transferred on the calling thread. The per-visitor cleanup runs
		// later in the job.
		localMemoryService.markVisitorsTransferred(idSet);
		new Job("recVisitorTransHistory"){
			protected IStatus run(IProgressMonitor m) {
				// An exception ends the loop, and the visitors after it in the set are not
				// processed.
				try{
					// One bean serves every visitor. The visit-end message is shown once for the
					// whole set, and receiverIds is overwritten per visitor before
					// saveTransferRecord.
					MessageBean vmb = new MessageBean();
					vmb.setMsgContent(Messages.msg_content_visitend);
					vmb.setSendTime(date);
					vmb.setMsgType(48);
					mainCtrl.getDialogCtrl().showVisitEndMessage(vmb);
					
					for (Long recId : idSet) {
						lastMsgTimes.remove(recId);
						jobRules.remove(recId);
						robotstates.remove(recId);
						TdVisitorInfoForm vif = localMemoryService.getVisitorInfo(recId, false);
						if(vif == null){
							PrintInfoUtil.print(" socket收到消息 - 访客转历史 内存里没有当前访客");
							continue;
						}
						localMemoryService.moveVisitorToHistory(recId);
						vmb.setReceiverIds(KSUtil.getString(recId));
						//生成转接（当前对话结束）消息 用于生成转接记录
						saveTransferRecord(vmb);
						
						//同时本地化存储修改访客的状态
						localDBService.saveVisitorEnd(vif.getVisitorId(),recId);
						// Status 6 is the ended status. Only visitors not yet at 6 are reset and
						// flashed.
						if(!KSUtil.eq(vif.getBaseCurStatus(), 6)){
							vif.setBaseCurStatus(6);
							vif.setCurCsId(null);
							ksShell.getKsDialogList().flashVisitor(new Long[]{recId,0L}, "recVisitorTransHistory");
						}
						
						// The cache refresh is skipped while the visitor cache is locked.
						if(!localMemoryService.isVisitorCacheLocked()) {
							localMemoryService.refreshVisitorCache(recId);
						}
					}
					//最终更新一次黑名单的地区集合
					Map blackAreaMap = localDBService.getBlackAreaMap();
					localMemoryService.setBlackAreaMap(blackAreaMap);
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 访客转历史",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}

	public void forceVisitorsLeave(Set<Long> idSet) {

		PrintInfoUtil.print("socket收到消息 - 访客强制转离开: "+idSet);
		
		
		new Job("recVisitorForceToLeave"){
		protected IStatus run(IProgressMonitor m) {
			try{
				for (Long recId : idSet) {
					// Tracking entries are cleared even for a visitor missing from memory, because
					// the null check comes after.
					lastMsgTimes.remove(recId);
					jobRules.remove(recId);
					robotstates.remove(recId);
					TdVisitorInfoForm vif = localMemoryService.getVisitorInfo(recId, false);
					if(vif == null){
						PrintInfoUtil.print(" socket收到消息 - 访客强制转离开: 内存里没有当前访客 ");
						continue;
					}
					vif.setCurCsId(null);
					vif.setIsRobotReceive(false);
					// The previous status is captured before it is overwritten with 6. The
					// branches below depend on it: 4 leaves waitingVisitors, 1 leaves
					// reservedVisitors, and both then reassign waiting visitors.
					Integer tempLine = vif.getCurStatus();
					vif.setCurStatus(6);		//强制转离开则变为结束状态
					vif.setLeaveTime(new Date());
					LocalTDVisitorInfoImpl.getInstance().updateVisitor(vif);
					//处于待接入状态
					if(KSUtil.eq(tempLine, 4)){
						waitingVisitors.remove(recId);
						assignWaitingVisitors();
					}else if(KSUtil.eq(tempLine, 1)){
						reservedVisitors.remove(recId);
						assignWaitingVisitors();
					}
					// Only a visitor who was not already ended (6) is flashed, so a repeated
					// forced leave does not flash again.
					if(!KSUtil.eq(tempLine, 6)){
						ksShell.getKsDialogList().flashVisitor(new Long[]{recId,0L}, "recVisitorForceToLeave");
					}
					
					//同时更新到缓存实体里，方便快速获取
					mainCtrl.localMemoryService.refreshVisitorCache(recId);
					//更新客户端的访客总数
					mainCtrl.getDialogCtrl().updateVisitorCount(recId);
				}
			}catch(Throwable e){
				PrintInfoUtil.print("socket收到消息 - 访客强制转离开",e);
			}
			return Status.OK_STATUS;
		}
		}.schedule();
	}
	
	public void showOfflineNotice() {
		showOfflineDialog(Messages.offline_long, Messages.offline_longp);
	}
	
	/**
	 * 显示离线对话框
	 * @param tip
	 * @param content
	 */
	public void showOfflineDialog(final String tip, final String content) {
		
		// This runs later on the UI thread, and the socket thread does not wait. Status 4 is
		// applied to memory, the tray and the shell before the dialog opens.
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				try {
					KSVerShell ks= mainCtrl.getShell();
					ks.showMainShell(true);
					int status = 4;
					localMemoryService.setOnlineStatus(status);
					ks.getSystemTray().updateStatusIcon(status);
					
					KSDialogList ksl = null;
					if(ks instanceof MainShell) {
						MainShell mainShell = (MainShell)ks;
						mainShell.getToolBar().updateStatus(status);
						ksl = mainShell.getKsDialogList();
					} else if(ks instanceof DirsirMainShell) {
						DirsirMainShell dirsirShell = (DirsirMainShell)ks;
						dirsirShell.setStatusType(status);
						ksl = dirsirShell.getKsDialogList();
					}
					//更改同事头像的状态
					if(ksl != null && status == 4) {
						//更改同事状态
						ksl.updateFellowStatus();
						ksl.refreshFellowBadge();
					}
					
					OffLineDialog offdlg = new OffLineDialog(ks, tip, content);
					offdlg.open();
				} catch (Exception e) {
					PrintInfoUtil.print(" socket收到消息 - 账户在其他地方登陆", e);
				}
			}
		});
	}
	
	public void showForceExitStatus() {
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				mainCtrl.updateStatusType(Messages.statustype_forceexit);
			}
		});
	}
	
	/**
	 * 显示系统紧急信息
	 * @param mb
	 */
	public void showUrgentMessage(MessageBean mb) {
		// A popup stamps lastPopupTime, and any urgent message arriving within 600000 ms (10 * 60
		// * 1000) after it is only logged and dropped. When the console is showing, every message
		// pops up and restarts the window.
		if(lastPopupTime != null && System.currentTimeMillis() - lastPopupTime < 10 *60 * 1000) {
			if(!KS.isconoleShow) {//控制台显示时不限制弹出次数
				PrintInfoUtil.print("10分钟内只弹出一次 : " + mb.getMsgContent());
				return;
			}
		}
		// The time is recorded when the message is accepted, before the popup is queued on the UI
		// thread, so the ten-minute window counts from acceptance.
		lastPopupTime = System.currentTimeMillis();
		final String content = (String)mb.getMsgContent();
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				new SystemUrgentMessage(ksShell, content).open();
			}
		});
	}
	
	public void resetDialogTime(MessageBean vmb) {
		
		if(vmb == null) {
			return;
		}
		
		try {
			KSVerShell shell = ksShell;
			KSDialogList dl = shell.getKsDialogList();
			if(dl != null) {
				Object obj = vmb.getReceiverIds();
				// Only a Long receiverIds is handled. Any other type is ignored completely.
				if(obj instanceof Long) {
					Long tdId = (Long)obj;
					obj = vmb.getMsgContent();
					// Only non-empty string content refreshes the dialog time. The language check
					// below runs regardless of content.
					if(obj instanceof String && !"".equals(obj)) {
						TdVisitorInfoForm vForm = localMemoryService.getTdVisitorInfo(tdId);
						refreshDialogTime(vForm, KSUtil.getString(obj), vmb.getSendTime());
					}
					String languageType = vmb.getLanguageType();
					// Any language type other than CHINESE, including null, triggers onNewMessage.
					if (!LanguageType.CHINESE.name().equals(languageType)) {//不是简体中文处理
						dl.onNewMessage(tdId);
					}
				}
			}
		}catch(Exception e) {
			PrintInfoUtil.print("重置对话时间出错！", e);
		}
	}
	
	public void updateOnlineCount(Integer count) {
		if(count == null) {
			return;
		}
		mainCtrl.getDialogCtrl().setOnlineCount(count);
	}
	
	//处理机器人关闭通知
	public void handleRobotClosed(MessageBean bean) {
		
		new Job("recRobotIsClose"){
			protected IStatus run(IProgressMonitor m) {
				String reason = KSUtil.getString(bean.getMsgContent());
				Long recId = NumberUtils.object2Long(bean.getReceiverIds());
				// A non-empty reason is shown to the user. Otherwise the bean goes to
				// onRobotClosed.
				if(!"".equals(reason)) {
					mainCtrl.showRobotClosed(recId, reason);
				}else {
					mainCtrl.getDialogCtrl().onRobotClosed(bean);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	
	/**
	 * 处理访客机器人（GPT）回复消息
	 * @param bean
	 */
	public void handleRobotMessage(MessageBean bean) {
		// The unread message is counted on the calling thread before the job displays it.
		KSVisistorCtrl.getInstance().addUnreadMessage(NumberUtils.object2Long(bean.getReceiverIds()), bean);
		
		new Job("recVisitorRobotMessage"){
		protected IStatus run(IProgressMonitor m) {
			
			Long recId = NumberUtils.object2Long(bean.getReceiverIds());
			TdVisitorInfoForm vForm = localMemoryService.getTdVisitorInfo(recId);
			BaseCustInfoForm baseCustomerInfo = localMemoryService.getBaseCustInfo();
			if(vForm != null && baseCustomerInfo != null) {
				vForm.getBaseCurCsId();
				Integer customerId = baseCustomerInfo.getBaseCustomerId();
				// A robot reply moves the visitor to status 5 under the current customer. SenderId
				// is filled in only when it is missing.
				localMemoryService.updateVisitorStatus(recId, customerId, 5);
				KSDialogList ksl = ksShell.getKsDialogList();  //对话列表对象
				if(ksl != null) {
					ksl.updateVisitorStatus(recId);
				}
				if(bean.getSenderId() == null) {
					bean.setSenderId(customerId);
				}
			}
			//处理答案列表
			List answerList = bean.getAnswerList();
			
			// With no answers, the bean is saved and shown as a system message. Otherwise the
			// answers are rendered to HTML keyed by visitorMsgId and are not saved here.
			if(answerList == null || answerList.size() < 1) {
				saveVisitorSystemRecord(bean);
				///生成消息（系统消息），呈现在消息窗里
				mainCtrl.getDialogCtrl().showSystemMessage(bean);
			}else {
				String usefeelMessage = HtmlUtil.parseChatGptToHtml(bean.getVisitorMsgId(), answerList);
				mainCtrl.getDialogCtrl().showRobotAnswer(bean.getReceiverIds(), usefeelMessage, bean.getVisitorMsgId());
			}
			//更新最近会话节点  
			KSRecentContact rc = ksShell.getKsDialogList().getRecentContact();
			if(rc != null) {
				rc.addDialogRecord(recId, KSUtil.getString(bean.getMsgContent()), bean.getSendTime());
			}
			
			return Status.OK_STATUS;
		}
		}.schedule();
	}


	//记录 访客机器人开启状态
	public void recordRobotStatus(MessageBean vmb,final String tip) {
		// Type 35 is the default message type for a plain robot status record.
		recordRobotStatusDetail(vmb, true, tip, 35);
	}

	public void recordRobotStatusType(MessageBean vmb,final String tip,int msgType) {
		recordRobotStatusDetail(vmb, true, tip, msgType);
	}

	public void recordRobotStatusDetail(MessageBean vmb,boolean needRecords, final String tip, int msgType) {
		if(vmb == null) {
			return;
		}
		
		try {
			// The state is stored on the calling thread before the job runs, keyed by recId. The
			// transfer and forced-leave paths remove these entries again.
			if(needRecords) {
				Long recId = NumberUtils.object2Long(vmb.getReceiverIds());
				robotstates.put(recId, vmb);
			}
		}catch(Exception e) {
			PrintInfoUtil.print("访客机器人状态消息,记录状态时间，并", e);
		}
		
		new Job("recRobotStatus"){
		protected IStatus run(IProgressMonitor m) {
			try{
				Long recId = NumberUtils.object2Long(vmb.getReceiverIds());
				boolean status = NumberUtils.object2boolean(vmb.getMsgContent());
				BaseVisitorInfoForm vForm = localMemoryService.getBaseVisitorInfo(recId);
				if(vForm != null) {
					// Type 351 takes the content flag as the GPT robot flag, turns base robot
					// receive off and passes false on. The two-second robot status send below
					// therefore never runs for this type.
					if(351 == msgType) {
						vForm.setBaseIsRobotReceive(false);
						vForm.setChatGptRobot(status);
						status = false;
					}else {
						// For other types the two flags stay exclusive: true turns robot receive
						// on and GPT off, and false turns both off.
						if(!status) {
							vForm.setChatGptRobot(status);
						}
						vForm.setBaseIsRobotReceive(status);
						if(status) {
							vForm.setChatGptRobot(false);
						}
					}
					mainCtrl.getDialogCtrl().updateRobotStatus(vForm, status, msgType);
					long customerLocalTime = NumberUtils.object2long(vForm.getCustomerLocalTime());
					long nowTime = System.currentTimeMillis();
					// The robot status is sent only when the robot comes on within 2000 ms of
					// customerLocalTime. For example, a local time of 1000 and a current time of
					// 2500 give 1500, so it is sent.
					if(status && nowTime - customerLocalTime < 2000) {
						//访客刚接入（2秒内）时开启机器人，发送机器人状态
						getInstance().sendRobotStatus(vForm, false, tip);
					}
				}
			}catch(Throwable e){
				KSIssueLogUtil.getInstance().readBeanProperties(vmb);
				PrintInfoUtil.print("socket收到消息 - 访客机器人状态消息",e);
			}
			return Status.OK_STATUS;
		}
		}.schedule();
	}
	
	
	/**
	 * 处理 访客输入中消息
	 */
	public void handleVisitorWritingWords(MessageBean vmb){
			new Job("recVisitorWritingWords"){
				protected IStatus run(IProgressMonitor m) {
					try{
						mainCtrl.getDialogCtrl().showVisitorWritingWords(vmb);
					}catch(Throwable e){
						PrintInfoUtil.print("socket收到消息 - 访客预知消息",new ClientException(9600,e));
					}
					return Status.OK_STATUS;
				}
			}.schedule();
	}
	
	
	/**
	 * 处理访客输入状态消息
	 * @param vmb
	 */
	public void handleVisitorWritingStatus(MessageBean vmb){
		new Job("recVisitorWritingStatus"){
			protected IStatus run(IProgressMonitor m) {
				try{
					mainCtrl.getDialogCtrl().showVisitorWritingStatus(vmb);
				}catch(Throwable e){
					PrintInfoUtil.print("socket收到消息 - 访客输入状态",new ClientException(9600,e));
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	
	/**
	 * 处理 访客新留言
	 */
	public void handleNewLeaveWord(MessageBean vmb){

		// The setting is read on the calling thread. When it is off, nothing is scheduled.
		boolean p_nl = myDao.getBooleanConfigValue("p_nl");		//新留言提醒
		if(!p_nl){
			return;
		}

		new Job("recNewLeaveWord"){
			protected IStatus run(IProgressMonitor m) {
			try{
				Long recId = NumberUtils.object2Long(vmb.getReceiverIds());
				String vName = KSUtil.getString(vmb.getSenderName());

				BaseVisitorInfoForm vForm = localMemoryService.getBaseVisitorInfo(recId);
				OcVisitorCardForm vcForm = (OcVisitorCardForm) vmb.getMsgContent();
				if(vForm != null){
					String visitorId = KSUtil.getString(vForm.getBaseVisitorId());
					// For this message, the language type field carries the leave id.
					String leaveId=  vmb.getLanguageType();
					PrintInfoUtil.print("leaveId: " + leaveId);
					// A missing card, or one with no linkman, is replaced by a card built from the
					// visitor's details.
					if(vcForm == null || KSUtil.isEmpty(vcForm.getLinkman())){
						vcForm = new OcVisitorCardForm();
						vcForm.setVisitorId(visitorId);
						vcForm.setRecId(recId);
						vcForm.setSiteId(vmb.getSiteId());
						vcForm.setLinkman(vName);
						vcForm.setCustomerId(getCustomerId());
						vcForm.setChannelType(KSMicroCtrl.getInstance().getAccoutnTypeStr(vForm));
					}
					openAlertDialog("p_nl", vcForm, leaveId);
				}else if(vcForm != null){
					String leaveId=  vmb.getLanguageType();
					vcForm.setLastChangeTime(vmb.getSendTime());
					openAlertDialog("p_nl", vcForm,leaveId);
				}

			}catch(Throwable e){
				PrintInfoUtil.print("socket收到消息 - 新到一条留言",new ClientException(9600,e));
			}
			return Status.OK_STATUS;
		}
		}.schedule();
	}
	
	
	/**
	 * 处理 会员回复弹框
	 */
	public void handleMemberNotice(MessageBean vmb){
		
		boolean r_m = localMemoryService.hasPrivilege(Privileges.RE_MEMBER.name());
		if(r_m){
			// The alert key is the string form of 77.
			showAlert(KSUtil.getString(Integer.valueOf(77)), vmb);
		}
	}

	public void handleFreePhoneRecord(OcFreePhoneRecordForm record) {
		//外呼接通时标记访客已有免费电话
		if (KSUtil.eq(record.getTipType(), OcConstant.FreePhoneRecordType.CONNECT.type())) {
			Long recId = record.getRecId();
			TdVisitorInfoForm vForm = localMemoryService.getTdVisitorInfo(record.getRecId());
            if (vForm != null && !KSUtil.isTrue(vForm.getHasFreePhone())) {
            	vForm.setHasFreePhone(true);
            	ksShell.getKsDialogList().removeVisitorTab(recId);
            }
		}
		
		//提示弹框
		Integer tipType = record.getTipType();
		if (tipType == null) {
			return;
		}
		// Only connect, not-open and no-money records raise the "p_fc" alert.
		if (tipType == OcConstant.FreePhoneRecordType.CONNECT.type()||tipType == OcConstant.FreePhoneRecordType.NOTOPEN.type()||tipType == OcConstant.FreePhoneRecordType.NOMONEY.type()) {
			showAlert("p_fc", record);
		}
	}

}
