package cn.jalsavel.cs.controller;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxPcAutoResponseForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Controller for WeChat visitor messages: handles incoming messages, alerts and auto-replies, and
 * sends dialog commands to the server.
 */
public class KSMicroCtrl extends KSCtrl {

	private KSVerShell verShell;
	/**
	 * Keyed by visitor recId, holding the last time a message was recorded for auto-reply. It is
	 * created on first use as a ConcurrentHashMap.
	 */
	private Map<Long,Long> dialogRecIds;//会话记录KEY
	/**
	 * Read once on the first updateDialogHint call and cached, so a later change of the service is
	 * not picked up.
	 */
	private Boolean enabledFlag;//自动转人工开关变量
	private String acceptText;//自动接待文字
	/**
	 * While null, the next message recorded in dialogRecIds calls refreshAutoResponse.
	 */
	private TimerTask autoReplyTask;//自动回复
	
	/**
	 * 收到微信消息
	 * @param msgBean
	 * @param countRefresh 递归跳出判断的变量
	 */
	public void receiveMicroMessage (final MessageBean msgBean, final int countRefresh) {
		// A null bean is ignored so the background retry job can pass its bean back without a
		// check.
		if(msgBean==null){
			return ;
		}
		try {
			final Long recId = KSUtil.getLong(KSUtil.getString((Object) msgBean.getSenderId()));
			// Messages from filtered visitors are dropped before any UI, save or auto-reply work.
			if(localMicroIml.getFilteredVisitor(recId) != null){
				return;
			}
			//S002 查看消息内容获取关键字关键字出来做颜色编码
			Map xmlMap = HtmlUtil.analyzeWxXml2Map(KSUtil.getString((Object) msgBean.getMsgContent()));
			// Only "text" messages get colour tags. A null result from the tagger leaves the
			// original content in place.
			if("text".equals((String) xmlMap.get("MsgType"))){
				String code = KSStringUtil.colorTagTialogue(recId, (String) xmlMap.get("Content"));
				if(code != null){
					msgBean.setMsgContent(code);
				}
			}
			//S004 将其转成微信聊天记录对象
			final WxDialogRecordForm form = new WxDialogRecordForm();
			form.setRecId(recId);
			form.setContent(KSUtil.getString((Object) msgBean.getMsgContent()));
			form.setSender(KSUtil.getString(msgBean.getSenderName()));
			form.setCompId(msgBean.getCompId());
			form.setSendTime(msgBean.getSendTime());
			final Integer recType = KSUtil.getInteger(msgBean.getCsType());
			form.setRecType(recType);
			// The local id comes from the languageType field and falls back to msgId when that is
			// null or empty.
			String localId = msgBean.getLanguageType();
			if(localId == null || "".equals(localId)){
				localId = msgBean.getMsgId();
			}
			final Long nlocalId = KSUtil.getLong(localId);
			form.setLocalId(nlocalId);
			final Integer ncuStomerId = NumberUtils.object2Integer(msgBean.getReceiverIds());
			form.setCustomerId(ncuStomerId);
			//S005.判断自已是否上线
			final Integer isOnline = currentStatus();
			//S006.取访客当前的客服和状态，先查内存，再查最近对话
			Integer curCsId = null;
			Integer curStatus = null;
			WxVisitorDialogForm visitor = localMicroIml.getVisitorDialog(recId);
			KSDialogList ksDialogList = verShell.getKsDialogList();
			KSRecentContact ksRecentContact = ksDialogList.getRecentContact();
			BaseVisitorInfoForm baseVisitorInfofother = null;
			if(ksRecentContact != null){
				baseVisitorInfofother = ksRecentContact.findVisitor(recId);
			}
			// The visitor is looked up in memory first, then in recent contacts. Only a
			// WxVisitorDialogForm match is used, and its touch time is set to now.
			if(visitor != null){
				curCsId = visitor.getBaseCurCsId();
				curStatus = visitor.getBaseCurStatus();
				visitor.setTouchTime(new Date());
			}else if(baseVisitorInfofother instanceof WxVisitorDialogForm){
				visitor = (WxVisitorDialogForm) baseVisitorInfofother;
				curCsId = visitor.getBaseCurCsId();
				curStatus = visitor.getBaseCurStatus();
				visitor.setTouchTime(new Date());
			}else{
				// When the visitor is found in neither place, the message is retried 1.2 s later,
				// at most 5 times (countRefresh 0 to 4). On the sixth pass it continues with a
				// null visitor, so everything below must accept that.
				if(countRefresh < 5){
					PrintInfoUtil.print(" isNoMemory ====== form："+ form.getContent() + "  recId: " + form.getRecId());
					retryReceiveMessage(msgBean,countRefresh);
					return;
				}
			}
			
			//S007.自己在线且是该访客的客服时记录该对话，用于自动回复
		    if(isOnline == 1 && 3 != recType && NumberUtils.isEqualsInt(curCsId, currentCustomerId())){
				// Only recorded when online status is 1, recType is not 3 and this agent is the
				// visitor's current agent.
				if(dialogRecIds == null){
					dialogRecIds = new ConcurrentHashMap<Long,Long>();
				}
				dialogRecIds.put(form.getRecId(), System.currentTimeMillis());
				if(autoReplyTask == null){
					refreshAutoResponse();
				}
			}
			
			String wxId = "";
			if(visitor != null){
				wxId = visitor.getBaseVisitorId();
			}
			PrintInfoUtil.print(" wxId: " + wxId + " form："+ form.getContent());
			final WxVisitorDialogForm fVisitor = visitor;
			//S009.对话列表不为空执行
			if(ksDialogList != null){
				// UI updates run later on the display thread. countRefresh and recType are read
				// there from the captured finals.
				ksDialogList.getDisplay().asyncExec(new Runnable() {
					public void run() {
						KSMicroMessage ksMicroMessage = getMicroMessage();
						//S010.本地聊天
						if(ksMicroMessage != null && countRefresh < 3 ){
							// A message that needed 3 or more retries is not shown in the local
							// chat window, though it is still saved and listed.
							ksMicroMessage.showWxRecord(form);
						}
						if(ksDialogList != null){
							//S011.选中访客ID
							Long selectVisitorId = ksDialogList.getSelectedId();
							//S013.刷新
							if(fVisitor != null && ( NumberUtils.isEqualsInt(fVisitor.getBaseCurCsId(), currentCustomerId()) 
									|| NumberUtils.isEqualsInt(fVisitor.getBaseCurStatus(), 4)) 
									&& ( selectVisitorId == null || !NumberUtils.isEqualsLong(selectVisitorId, fVisitor.getBaseRecId()) )){
								// The unread mark and refresh apply only when the visitor is not
								// the selected one and is either this agent's visitor or has
								// status 4.
								ksDialogList.setRecentUnread(true);
								ksDialogList.refreshView(ksDialogList.getCurrentView());
							}
							//S012.新消息提示
							if(3 != recType){
								// recType 3 raises no new-message hint and gets no auto-reply
								// below.
								ksDialogList.onNewMessage(form.getRecId());
							}
							//S113.播放声音和消息盒子闪烁
							if(fVisitor != null && NumberUtils.isEqualsInt(fVisitor.getBaseCurCsId(), currentCustomerId()) && 1 == recType){
								// Sound and flash only for recType 1. Own visitors get the normal
								// alert. Visitors held by a user-type agent get the robot alert.
								ksDialogList.playNotifySound("s_nm", "recMciroVisitorNews");
								ksDialogList.flashBubble("b_nm");
							}else if(fVisitor != null && isUserType(fVisitor.getBaseCurCsId()) && 1 == recType) {
								//播放声音和消息盒子闪烁
								ksDialogList.playNotifySound("s_robot_msg", "recMciroVisitorNews");
								ksDialogList.flashBubble("b_rnm");
							}
							//S015.最近回话中加入消息并置顶
							ksDialogList.handleWxRecord(form);
							KSRecentContact rc = ksDialogList.getRecentContact();
							if(rc != null){
								//S016..最近对话中
								rc.onWxDialogRecord(form);
							}
							if(1 == recType){
								ksDialogList.onNewMessageDialog(recId);//S017..对话中
							}
							
						}
					}
				});
			}
			//保存对话记录
				final String wxId1 = wxId;
				// Final copies for use inside the save callback and the job below. They hold the
				// same values as the originals.
				final Long   recId1 = recId;
				final Long   localId1  = nlocalId;
				final Integer cuStomerId = ncuStomerId;
				final WxDialogRecordForm form1 = form;
				final Long   recId2 = recId;
				final Long   recId3 = recId;
				final Long   localId3  = nlocalId;
				final Integer cuStomerId1 = ncuStomerId;
				final Integer  type = recType;
			
				StringBuffer bufer = new StringBuffer();
				bufer.append(" nRecId: ").append(recId1);
				bufer.append(" ncuStomerId: ").append(cuStomerId);
				bufer.append(" nlocalId:  ").append(localId1);
				bufer.append(" form："+ form.getContent());
				PrintInfoUtil.testPrint(bufer);
				// The record is saved first. The follow-up runs as a background job so the
				// callback returns at once.
				localMicroIml.saveDialogRecord( wxId, form1 , new KsCommCommand() {
					@Override
					public void doException(Throwable t) {
					}
					@Override
					public void doCallback(Object result) {
						((Job)(new Job("VisitorNums"){
							protected IStatus run(IProgressMonitor monitor) {
								try {
									// If the local id is already stored, the visitor record is
									// updated and the list refreshed. Otherwise the selection is
									// cleared. Both paths then schedule the delayed dialog notice.
									boolean  isLoId =  localMicroIml.hasLocalId(wxId1,recId1,localId1);
									StringBuffer buf = new StringBuffer();
									buf.append(" nRecId: ").append(recId2);
									buf.append(" ncuStomerId: ").append(cuStomerId1);
									buf.append(" nlocalId:  ").append(localId3);
									buf.append(" isLoId："+ isLoId);
									PrintInfoUtil.testPrint(buf);
									if(isLoId){
										localMemoryService.updateVisitorRecord(recId3, cuStomerId, type);
										if(ksDialogList != null){
											ksDialogList.handleWxRecordRefresh(form);
										}
									}else{
										if(ksDialogList != null){
											ksDialogList.clearSelectedVisitor();
										}
									}
									scheduleDialogShow(recId3);
								} catch (Exception e) {
									PrintInfoUtil.print("微客服消息",e);
								}
								return Status.OK_STATUS;
							}
						})).schedule();
					}
				});
			
			//S017.访客列表闪动
			final KSMicroList list = getMicroList();
			if(list != null){
				list.getDisplay().asyncExec(new Runnable() {
					public void run() {
						list.flashRecord(form);
					}
				});
			}
			
			// No auto-reply for recType 3 or mini-program visitors. Otherwise it is sent only when
			// this agent holds the visitor and the visitor's status is 1.
			boolean flag = true;
			if( 3 == recType || ( visitor != null && isMiniProgramVisitor(visitor) ) ){
				flag = false;
			}
			//判断是否接入了该访客
			if( flag  && NumberUtils.isEqualsInt(curCsId, currentCustomerId()) && NumberUtils.isEqualsInt(1, curStatus) ) {
				//发送自动回复
				sendAutoReply(wxId,form);
			}
				// Only recType 1 reorders the dialogue list.
				if( 1 == recType ){
					dialogueListOrder(verShell,recId);
				}
				//S018.推荐内容tab消息显示   在线、对话中问过来的消息
				if(NumberUtils.isEqualsLong(verShell.getKsDialogList().getSelectedVisitorId(), recId) ){
					// Recommendations run only when the sender is the selected visitor in the
					// dialog list.
					String content = parseHtmlMessage(form.getContent());
					wordsToRecommend(verShell,content,form.getSendTime(),recId,recType);
				}
			
		}catch (Throwable e) {
			// Throwable is caught so a failure here never reaches the socket or job thread that
			// delivered the message.
			PrintInfoUtil.print("监听到微信消息 = 收到访客消息", e);
		}
	}
	
	/**
	 * 延迟1秒通知对话列表
	 */
	private void scheduleDialogShow(Long selectedVisitorId) {
		// A null id schedules nothing.
		if(selectedVisitorId == null){
			return;
		}
		((Job)(new Job("unDiaMsgShowVisitor"){
			protected IStatus run(IProgressMonitor monitor) {
				// Runs 1 second after scheduling.
				DialogList18Ctrl.getInstance().addUnDiaRecId(selectedVisitorId);
				return Status.OK_STATUS;
			}
		})).schedule(1000*1);		//1秒钟
	}
	
	/**
	 * 内存中没有这个访客时 1.2秒后重新递归 最多为5次
	 * @param msgBean
	 */
	private void retryReceiveMessage(final MessageBean msgBean,final int countRefresh){
		((Job)(new Job("isNoMemory"){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Each retry passes countRefresh + 1. For example, a first call with 0 retries
					// with 1, and the fifth retry runs with 5, which ends the retrying.
					int count = countRefresh + 1;
					PrintInfoUtil.print(" isNoMemory 内存中没有这个访客睡 1100:  "+ count + " SenderId : " + msgBean.getSenderId() + "  SendTime : " + KSUtil.dateToTimestampString(msgBean.getSendTime()) + " isNot: " + countRefresh );
					receiveMicroMessage(msgBean,count);
				} catch (Exception e) {
					PrintInfoUtil.print("内存中没有这个访客睡 1100  ",e);
				}
				return Status.OK_STATUS;
			}
		})).schedule(1000L * 1L + 200);
	}
	
	/**
	 * 更新单个访客
	 * @param recId
	 * @param customerId
	 */
	public void refreshVisitorById(Long recId,Integer customerId) {
		if(recId == null){
			return ;
		}
		WxVisitorDialogForm visitor = localMicroIml.getVisitorDialog(recId);
		updateDialogHint(visitor);
	}
	
	/**
	 * 更新单个访客的最新提示
	 * @param visitorDialog
	 */
	public void updateDialogHint(BaseVisitorInfoForm visitorDialog) {
		if(visitorDialog == null){
			return ;
		}
		if(enabledFlag == null){
			enabledFlag = localMemoryService.isServiceEnabled(IncrementServices.AF_ROBOT_TO_ARTIFICIAL.name());
		}
		Integer status = visitorDialog.getBaseCurStatus();
		KSDialogList ksDialogList = verShell.getKsDialogList();
		// The status must not be null: switching on a null Integer throws NullPointerException.
		switch (status) {
			case 1		: //新来的访客
				if(ksDialogList != null){
					//如果是转接新到的访客
					Integer curCsId = visitorDialog.getBaseCurCsId();
					
					// A new visitor assigned to this agent gets the new-visitor alert. Otherwise
					// the customer list is searched for its current agent.
					if(NumberUtils.isEqualsInt(visitorDialog.getBaseCurCsId(), myInfo().getBaseCustomerId())){
						ksDialogList.playNotifySound("s_nd", "新到一个访客");
						ksDialogList.flashBubble("b_nd");
					}else {
						//用于判断当前访客在当前的客服是自己还是其他同事
						List<BaseCustInfoForm> list = localMemoryService.getCustomerList();
						if(list != null){
							for (BaseCustInfoForm baseCustInfoForm2 : list) {
								Integer customerId = baseCustInfoForm2.getBaseCustomerId();
								// The first matching agent decides the alert: robot alert for a
								// user-type agent, colleague alert otherwise. If no agent matches,
								// there is no alert.
								if(isUserType(curCsId) && NumberUtils.isEqualsInt(customerId, curCsId)){
									ksDialogList.playRobotSound();
									ksDialogList.flashBubble("b_robot");
									break;
								}else if(NumberUtils.isEqualsInt(customerId, curCsId)){
									ksDialogList.playNotifySound("s_nl", "同事的对话中的访客");
									ksDialogList.flashBubble("b_nld");
									break;
								}
							}
						}
					}
					
				}
				break;
			case 2: //转接中访客
				if(ksDialogList != null){
					// A transferring visitor alerts only when the transfer targets this agent.
					if(NumberUtils.isEqualsInt(visitorDialog.getBaseCurCsId(), myInfo().getBaseCustomerId())){
						ksDialogList.playNotifySound("s_nt", "转接中的访客");
						ksDialogList.flashBubble("b_nt");
					}
				}
				break;
			case 4: //等待应答访客
				// Waiting visitors alert for every agent, whoever holds them.
				if(ksDialogList != null){
					ksDialogList.playNotifySound("s_nd", "等待应答的访客");
					ksDialogList.flashBubble("b_nd");
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 发送微信自动回复
	 * @param senderKey
	 * @param record
	 */
	private void sendAutoReply (final String senderKey,WxDialogRecordForm record){
		Integer curStatus = currentStatus();
		// Cleared on every call, so only busy (2) or away (3) status with that reply enabled
		// produces text. Any other status sends nothing.
		acceptText = null;
		// The status must not be null: switching on a null Integer throws NullPointerException.
		switch (curStatus) {
			case 2: //忙碌
				WxPcAutoResponseForm responseForm = getAutoResponseForm();
				if(responseForm != null && KSUtil.getBoolean(responseForm.getEnabledBusy())){
					acceptText = KSUtil.getString(responseForm.getBusyRespose());
				}
				break;
			case 3: //离开
				responseForm = getAutoResponseForm();
				if(responseForm != null && KSUtil.getBoolean(responseForm.getEnabledLeave())){
					acceptText = KSUtil.getString(responseForm.getLeaveRespose());
				}
				break;
		}
		final Long recId = record.getRecId();
		if(KSUtil.isNotEmpty(acceptText)){
			((Job)(new Job("welcome"){
				protected IStatus run(IProgressMonitor monitor) {
					try {
						WxVisitorDialogForm visitorDialogForm = localMicroIml.getVisitorDialog(recId);
						// The job reads acceptText when it runs, not when it was scheduled.
						WxDialogRecordForm autoRecord = sendRobotReply(visitorDialogForm, senderKey, recId, acceptText);
						showDialogRecord(autoRecord);
						Integer ncuStomerId = myInfo().getBaseCustomerId();
						// After the robot reply, the visitor record is updated with this agent's
						// id and type 2.
						localMemoryService.updateVisitorRecord(autoRecord.getRecId(), ncuStomerId, 2);
						refreshLastVisitorPanel(recId);
					}catch (Exception e) {
						PrintInfoUtil.print(e);
					}
					return Status.OK_STATUS;
				}
			})).schedule();
		}
	}
	
	//一下微信消息主动发送到服务器
	/**
	 * 从对话列表点击接入微信客户
	 * @param visitor
	 */
	public void sendMicroDialog(final WxVisitorDialogForm visitor) {
		if(visitor == null){
			return ;
		}
		try {
			//C43.从对话列表点击接入微信客户
			String receiveIds = visitor.getBaseVisitorId();
			MessageBean msgBean = new MessageBean();
			msgBean.setActionType(1);								
			msgBean.setMsgType(411);
			msgBean.setSenderId(currentCustomerId());
			msgBean.setSenderName(currentNickName());
			msgBean.setCompId(currentCompId());
			// Unlike the other commands, receiverIds here is only the visitor id, not
			// "recId,visitorId".
			msgBean.setReceiverIds(receiveIds);
			
			msgBean.setCsType(visitor.getWxNick());
			msgBean.setChannelType(toChannelCode(visitor));
			// With ISMICROLIST the message goes through dispatchMessageBean with a failure text.
			// Otherwise it goes straight to the socket client.
			if(KSKey.ISMICROLIST){
				 dispatchMessageBean(msgBean,Messages.micro_dialogfial);
			}else{
				MainClient.getInstance().sendMessage(msgBean);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("socket请求消息 - 发起微信对话！", e);
		}
	}
	
	/**
	 * 从访客列表邀请接入微信客户
	 * @param visitor
	 */
	public void sendMicroDialogRequest(final WxVisitorDialogForm visitor) {
		//C45.	访客列表邀请接入微信客户
		sendMicroDialogCommand(404,visitor);
	}
	
	/**
	 * C38.socket请求消息 - 发起微信对话
	 * C39.从访客列表点击接入微信客户
	 * 共用部分
	 * @param code
	 * @param visitor
	 */
	public void sendMicroDialogCommand(int code,final WxVisitorDialogForm visitor) {
		if(visitor == null){
			return ;
		}
		try {
			// receiverIds is "recId,visitorId", for example 123 and "abc" give "123,abc". The same
			// form is used by the commands below.
			String receiveIds = visitor.getBaseRecId() + "," + visitor.getBaseVisitorId();
			PrintInfoUtil.print("接入微信对话 receiveIds:" + receiveIds);
			MessageBean msgBean = new MessageBean();
			msgBean.setActionType(1);								
			msgBean.setMsgType(code);
			msgBean.setSenderId(currentCustomerId());
			msgBean.setSenderName(currentNickName());
			msgBean.setReceiverIds(receiveIds);
			msgBean.setCompId(currentCompId());
			msgBean.setCsType(visitor.getWxNick());
			msgBean.setChannelType(toChannelCode(visitor));
			// code is the message type. sendMicroDialogRequest passes 404.
			if(KSKey.ISMICROLIST){
				dispatchMessageBean(msgBean,Messages.micro_insertfial);
			}else{
				MainClient.getInstance().sendMessage(msgBean);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("接入微信对话出错！",e);
		}
	}
	
	/**
	 * 接受微信转接对话
	 * @param visitor
	 */
	public void acceptTransferredDialog(final WxVisitorDialogForm visitor) {
		if(visitor == null){
			return ;
		}
		try {
			String receiveIds = visitor.getBaseRecId() + "," + visitor.getBaseVisitorId();
			PrintInfoUtil.print("接受微信转接对话 receiveIds:" + receiveIds);
			MessageBean msgBean = new MessageBean();
			msgBean.setActionType(1);								
			msgBean.setMsgType(407);
			msgBean.setSenderId(currentCustomerId());
			msgBean.setSenderName(currentNickName());
			msgBean.setReceiverIds(receiveIds);
			msgBean.setCompId(currentCompId());
			msgBean.setCsType(visitor.getWxNick());
			msgBean.setChannelType(toChannelCode(visitor));
			if(KSKey.ISMICROLIST){
				dispatchMessageBean(msgBean,Messages.micro_insertfial);
			}else{
				MainClient.getInstance().sendMessage(msgBean);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("接受微信转接对话出错！",e);
		}
	}
	
	/**
	 *   结束微信对话
	 */
	public void endMicroDialog(final WxVisitorDialogForm visitor) {
		if(visitor == null){
			return ;
		}
		try {
			String receiveIds = visitor.getBaseRecId()+","+visitor.getBaseVisitorId();
			PrintInfoUtil.print("结束微信对话 receiveIds:"+receiveIds);
			MessageBean msgBean = new MessageBean();
			msgBean.setActionType(1);								
			msgBean.setMsgType(435);
			msgBean.setSenderId(currentCustomerId());
			msgBean.setSenderName(currentNickName());
			msgBean.setReceiverIds(receiveIds);
			msgBean.setCompId(currentCompId());
			msgBean.setCsType(visitor.getWxNick());
			msgBean.setChannelType(toChannelCode(visitor));
			if(KSKey.ISMICROLIST){
				dispatchMessageBean(msgBean,Messages.micro_closefial);
			}else{
				MainClient.getInstance().sendMessage(msgBean);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("结束微信对话出错！",e);
		}
	}
	
	/**
	 * 结束微信对话
	 * @param visitor 访客
	 */
	public void closeMicroDialog(final WxVisitorDialogForm visitor) {
		if(visitor == null){
			return ;
		}
		try {
			String receiveIds = visitor.getBaseRecId() + "," + visitor.getBaseVisitorId();
			PrintInfoUtil.print("结束微信对话 receiveIds:"+receiveIds);
			MessageBean msgBean = new MessageBean();
			msgBean.setActionType(1);								
			msgBean.setMsgType(408);
			msgBean.setSenderId(currentCustomerId());
			msgBean.setSenderName(currentNickName());
			msgBean.setReceiverIds(receiveIds);
			msgBean.setCompId(currentCompId());
			msgBean.setCsType(visitor.getWxNick());
			msgBean.setChannelType(toChannelCode(visitor));
			if(KSKey.ISMICROLIST){
				dispatchMessageBean(msgBean,Messages.micro_closefial);
			}else{
				MainClient.getInstance().sendMessage(msgBean);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("结束微信对话出错！",e);
		}
	}
	
	/**
	 * 将转接中的访客改为等待应答
	 * @param visitor 访客
	 */
	public void markTransferToWaiting(final WxVisitorDialogForm visitor) {
		if(visitor == null){
			return ;
		}
		try {
			String receiveIds = visitor.getBaseRecId() + "," + visitor.getBaseVisitorId();
			PrintInfoUtil.print("将转接中的访客改为等待应答 receiveIds:" + receiveIds);
			MessageBean msgBean = new MessageBean();
			msgBean.setActionType(1);								
			msgBean.setMsgType(424);
			msgBean.setSenderId(currentCustomerId());
			msgBean.setSenderName(currentNickName());
			msgBean.setReceiverIds(receiveIds);
			msgBean.setCompId(currentCompId());
			msgBean.setCsType(visitor.getWxNick());
			msgBean.setChannelType(toChannelCode(visitor));
			if(KSKey.ISMICROLIST){
				dispatchMessageBean(msgBean,Messages.micro_insertfial);
			}else{
				MainClient.getInstance().sendMessage(msgBean);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("接受微信转接对话出错！",e);
		}
	}
}
