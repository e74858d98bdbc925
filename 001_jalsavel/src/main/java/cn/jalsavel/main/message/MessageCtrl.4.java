package cn.jalsavel.main.message;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBMessageStatusImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.from.KSMessageFrom;
import cn.jalsavel.frame.from.KSMessageStatus;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class MessageCtrl extends MessagePantCtrl{
	
	/**
	 * 当前模式
	 */
	private int viewMode = 5;
	
	/**
	 * 排队中的ID<key:id  value:id>
	 */
	private Map<Integer,Integer> customerOffLineMap = new ConcurrentHashMap<Integer,Integer>();
	
	/**
	 * 对话框tips<recId,Object[]{0-文字,1-是否默认,2-发送时间}>
	 */
	private ConcurrentHashMap<Long,Object[]> dialogTips = new ConcurrentHashMap<Long, Object[]>();
	
	/**
	 * 最近一条消息发送记录
	 */
	private KSMessageFrom lastColleagueMessage;
	
	/**
	 * TRUE 时不覆盖最近一条消息发送记录
	 */
	private boolean lastRecordLocked = Boolean.FALSE;
	
	/**
	 * 最新一条消息记录
	 */
	private TdDialogRecordForm lastDialogRecord;
	
	/**
	 * 访客消息到达时间<recId,Date>
	 */
	private Map<Long,Date> lastReplyTimes;
	
	/**
	 * 定时器
	 */
	protected static Timer refreshTimer;
	private TimerTask refreshTask;
	/**
	 * 清理任务运行中标识
	 */
	private boolean autoRefresh = false;
	private Long lastActiveTime = System.currentTimeMillis();
	
	/**
	 * 接受访客的预知的消息
	 * @param bean
	 */
	public void receiveVisitorPreview(MessageBean bean){
		try {
			
			Long recId = NumberUtils.object2Long(bean.getReceiverIds());
			if(recId==null){
				return;
			}
			final String content = KSUtil.getString(bean.getMsgContent());
			Object[] oldMsg = (Object[])dialogTips.get(recId);
			
			Date nTime = bean.getSendTime();
			PrintInfoUtil.printStatus("  收到消息 - 访客预知消息 1111  nTime: " + nTime + "  words: " + content);
			if(!"".equals(content) && oldMsg != null && oldMsg.length > 2 && nTime != null){
				String oldWords = KSUtil.getString(oldMsg[0]);
				Object tObj = oldMsg[2];
				PrintInfoUtil.printStatus("  收到消息 - 访客预知消息  time: " + tObj +" nTime:"+nTime+"  oldWords:"+oldWords);
				if(tObj instanceof Date){
					Date time = (Date)tObj;
					if(nTime.before(time)){
						return;//消息的发送时间在之前的，不显示
					}else if(nTime.equals(time) && "".equals(oldWords)){
						return ;
					}
				}
				
			}
			
			Date sendTime = bean.getSendTime();
			Object[] msg = new Object[]{content,true,sendTime};
			dialogTips.put(recId, msg);
			
			if(NumberUtils.isEqualsLong(recId,currentRecId)){ //如果是当前查看的访客，显示tips
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try{
							KSMessageVisitorWriting writingPanel = messagePanel.getWritingPanel();
							if(writingPanel != null){
								writingPanel.setInputText(content);;
							}
						}catch(Exception e){
							PrintInfoUtil.print("收到消息 - 访客预知消息--显示界面", e);
						}
					}
				});
			}
			clearTimeoutWritingWords();
		} catch (Exception e) {
			PrintInfoUtil.print("收到消息 - 访客预知消息", e);
		}
	}
	
	/**
	 * 启动清理超时预知消息的定时器，2秒后首次执行，频率60秒
	 */
	private void startTimeoutTimer(){
		if(refreshTimer == null){
			refreshTimer = KSUtil.getVisitorTime();
		}
		refreshTimer.purge();
		if(refreshTask == null){
			refreshTask=new TimerTask(){
				@Override
				public void run() {
			    	clearTimeoutWritingWords();
			     }
			};
			refreshTimer.schedule(refreshTask, 2000,1000*60);
		}
	}
	
	/**
	 * 清空2分钟才更新的预知消息
	 */
	private void clearTimeoutWritingWords(){
		if(autoRefresh)  return; //保留同步
		synchronized (MessageCtrl.class) {
			if(autoRefresh)return;
			autoRefresh=true;
			
			Job job = new Job("delTimeoutWritingWords") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						if(dialogTips != null && dialogTips.size() >0){
							for(Long recId:dialogTips.keySet()){
								Object[] msg = (Object[])dialogTips.get(recId);
								if(msg == null || msg.length < 3){
									continue;
								}
								Object timeObj = msg[2];
								if(timeObj == null || !(timeObj instanceof Date)){
									continue;
								}
								Date time = (Date)timeObj;
								String differSeconds = ResourceInterface.myDao.getDifferSeconds();
								long millisecond = (System.currentTimeMillis() +  Long.parseLong(differSeconds)*1000 - time.getTime())/1000/60;
								String words = KSUtil.getString(msg[0]);
								if(millisecond > 2 && !"".equals(words)){ //超过2分钟，清空
									msg[0] = "";
									msg[1] = true;
									dialogTips.put(recId, msg);
									if(NumberUtils.isEqualsLong(recId, currentRecId)){
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												KSMessageVisitorWriting writingPanel = messagePanel.getWritingPanel();
												if(writingPanel != null){
													writingPanel.setInputText("");
													writingPanel.updateWritingState(false);
												}
											}
										});
									}
								}
							}
						}
					}catch(Exception e){//异常捕捉，别影响其他程序
						PrintInfoUtil.print("删除2分钟超时间的预知消息", e);	
					}finally{
						autoRefresh = false;
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}
	
	/**
	 * 删除指定访客的对话框tips
	 */
	public void clearWritingWords(final Set<Long> recIds){
		Job job = new Job("delWritingWords") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					for(Long recId:recIds){
						Object[] msg = (Object[])dialogTips.get(recId);
						if(msg == null || !KSUtil.isNotEmpty(KSUtil.getString(msg[0]))){
							continue;
						}
						msg[0] = "";
						dialogTips.put(recId, msg);
						if(NumberUtils.isEqualsLong(recId,currentRecId)){
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									KSMessageVisitorWriting writingPanel = messagePanel.getWritingPanel();
									if(writingPanel != null){
										writingPanel.setInputText("");
										writingPanel.updateWritingState(false);
									}
								}
							});
						}
					}
				}catch(Exception e){//异常捕捉，别影响其他程序
					PrintInfoUtil.print("删除预知消息 delWritingWords", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 接收消息
	 * @param bean
	 */
	public void handleMessage(MessageBean bean) {
		showMessage(bean, 2);
	}
	
	/**
	 * 收到消息
	 * @param bean
	 * @param B
	 */
	public void showMessage(final MessageBean D,final int B) {
		if(currentRecId == null){
			return ;
		}
		final Long C = NumberUtils.object2Long(D.getReceiverIds());
		if(NumberUtils.isEqualsLong(C,currentRecId) && viewMode == 1){
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try{
						final String div = HtmlUtil.parseHtmlMessage2Div(D, B);
						messagePanel.getRecordPanel().sendTip(div);
						KSDialogList dpl = verShell.getKsDialogList();
						dpl.updateVisitorStatus(C);
						KSRecentContact recentContact = dpl.getRecentContact();
						Class currentView = dpl.getCurrentView();
						if(recentContact != null && KSRecentContact.class.equals(currentView)){
							recentContact.addDialogRecord(C, KSUtil.getString(D.getMsgContent()), D.getSendTime());
						}
					}catch(Throwable t){
						PrintInfoUtil.print("收到消息 - 我发送给访客的文件、截图",new ClientException(9600,t));
					}
				}
			});
		}
		KSDialogList dpl = this.verShell.getKsDialogList();
		dpl.onNewMessage(C);
		dpl.updateVisitorStatus(C);
	}
	
	/**
	 * 排队加入排班
	 * @param id 客服ID
	 */
	public void addPendingId(Integer id){
		if(id != null){
			this.customerOffLineMap.put(id, id);
		}
	}
	
	/**
	 * 排队中移除排班
	 * @param id 客服ID
	 */
	public void removePendingId(Integer id){
		if(id !=null){
			this.customerOffLineMap.remove(id);
		}
	}

	/**
	 * 处理访客发送的对话入口消息
	 * @param bean
	 */
	public void handleVisitorMessage(MessageBean bean){
		Long recid = NumberUtils.object2Long(bean.getSenderId());
		TdVisitorInfoForm visitor = localMemoryService.getVisitorInfo(recid);
		if(!(recid.equals(currentRecId) && this.viewMode == 1 && visitor != null)){
			return;
		}
		
		final String div = HtmlUtil.parseHtmlMessage2Div(bean, Integer.valueOf(8));
		PrintInfoUtil.print("  收到消息 - 访客发对话入口: 1111 div : " + div);
		KSMessageFrom message = new KSMessageFrom();
		message.setRecId(recid);
		message.setSenderName("");
		message.setMsgContent(bean.getMsgContent());
		message.setSiteId(visitor.getSiteId());
		message.setSendTime(message.getSendTime());
		if(this.lastColleagueMessage != null){
			boolean isEqual = lastColleagueMessage.compare(message);
			PrintInfoUtil.print("  收到消息 - 访客发对话入口: 2222 isEqual : " + isEqual);
			if(isEqual){
				KSIssueLogUtil.getInstance().print(" recid  recMessageVisitorSourceTex : " + recid + " : " + KSUtil.dateToTimestampString(message.getSendTime()));
				return ;
			}
		}
		lastColleagueMessage = message;
		if(KSUtil.isNotEmpty(div)){
			messagePanel.getRecordPanel().sendTip(div);
		}
	}
	
	/**
	 * 处理访客发送给客服消息
	 * @param bean
	 */
	public void handleVisitorToAgentMessage(MessageBean bean,TdDialogRecordForm record){
		try {
			final Long recid = NumberUtils.object2Long(bean.getSenderId());
			final TdVisitorInfoForm visitor = localMemoryService.getVisitorInfo(recid);
			KSIssueLogUtil.getInstance().print(" recid  recMessageVisitorToColleague : " + recid + " visitor: " + visitor + " lastRecId: " + currentRecId + " lastIndex : " + this.viewMode); 
			if(NumberUtils.isEqualsLong(recid,this.currentRecId) && this.viewMode == 1){
				try {
					if(visitor != null){
						sendUnreadNotice(recid);
						bean.setSenderName(visitor.getVisitorName());
						
						String div = null;
						KSMessageFrom message = new KSMessageFrom();
						message.setRecId(recid);
						message.setSenderName(bean.getSenderName());
						message.setMsgContent(bean.getMsgContent());
						message.setSiteId(visitor.getSiteId());
						message.setSendTime(bean.getSendTime());
						Integer msgType = Integer.valueOf(1);
						if(bean.getMsgType() == 8){
							msgType = Integer.valueOf(8);
						}
						
						if(this.lastColleagueMessage != null){
							boolean isEqual = this.lastColleagueMessage.compare(message);
							PrintInfoUtil.print("  访客发送给客服的消息: 1111 isEqual : " + isEqual);
							if(!isEqual){
								div = HtmlUtil.parseHtmlMessage2Div(bean,msgType);
							}else{
								KSIssueLogUtil.getInstance().print(" recid  recMessageVisitorToColleague 1 : " + message.getRecId() + " : " + KSUtil.dateToTimestampString(this.lastColleagueMessage.getSendTime()) + " div: " + div);
							}
						}else{
							div = HtmlUtil.parseHtmlMessage2Div(bean,msgType);
						}
						if(!this.lastRecordLocked){
							KSIssueLogUtil.getInstance().print(" recid  recMessageVisitorToColleague2 : " + message.getRecId());
							this.lastColleagueMessage = message;
						}
						if(div != null){
							this.lastDialogRecord = record;
							KSIssueLogUtil.getInstance().print(" recid  recMessageVisitorToColleague3 : " + message.getRecId());
							this.messagePanel.getRecordPanel().addVisitorMessage(div,bean.getMsgId(),recid);
						}
						
						
						//知识库智能推荐
						boolean a_ct_h = myDao.getBooleanBaseValue("a_ct_h");
						boolean isKao = localMemoryService.hasIncrementService(IncrementServices.AF_OC_AUTOTG.name());
						if(a_ct_h && isKao){
							final String lang = visitor.getLanguage();
							final Integer siteId = visitor.getSiteId();
							final String question = HtmlUtil.Html2Text((String)bean.getMsgContent());
							Job job = new Job("queryrobot") {
								@Override
								protected IStatus run(IProgressMonitor monitor) {
									try {
										final List KList = MessageCtrl.this.localDBService.queryRobotKnowledge(lang, question, MessageCtrl.this.myInfo().getBaseCompId() , siteId);
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												MessageCtrl.this.verShell.getKsShortcut().getKnowledgePanel().showKnowledgeList(KList);
											}
										});
									}catch(Exception e){
										PrintInfoUtil.print("知识库智能显示", e);
									}
									return Status.OK_STATUS;
								}
							};
							job.schedule();
						}
						
						//对消息进行已读标记
						KSMessageStatus messageStatus = new KSMessageStatus();
						messageStatus.setRecId(recid);
						messageStatus.setRecType(1);
						messageStatus.setLocalId(bean.getMsgId());
						messageStatus.setStatus(KSKey.MESSAGESTATUS.STATUS_READ.label());
						LocalDBMessageStatusImpl.getInstance().saveMessageStatus(messageStatus);
					}else{
						PrintInfoUtil.print("访客发送给客服的消息,visitor is null,[recId]:"+recid+"  [content]:"+bean.getMsgContent() ,new ClientException(9600));
					}
				} catch (Exception e) {
					PrintInfoUtil.print(" 收到消息 - 访客发送给客服的消息 111 ", e);
				}
			}
			KSDialogList dpl = this.verShell.getKsDialogList();
			dpl.handleIncomingMessage(bean,recid,KSUtil.getString(bean.getMsgContent()));
			
			if(visitor != null){
				Boolean isRobotReceive = visitor.getIsRobotReceive();
				Integer curStatus = visitor.getCurStatus();
				if(!KSUtil.isTrue(isRobotReceive) && curStatus.intValue() == 1) {
					if(NumberUtils.isEqualsInt(this.myInfo().getBaseCustomerId(), visitor.getCurCsId())){
						sendAutoReply(visitor);
					}
				}
			}
			dpl.updateVisitorStatus(recid);
			dpl.onNewMessage(recid);
			boolean a_ndia_v = myDao.getBooleanConfigValue("a_ndia_v");
			if(a_ndia_v && visitor != null && NumberUtils.isEqualsInt(visitor.getCurCsId(), myInfo().getBaseCustomerId())){
				Date date = lastReplyTimes.get(recid);
				if(date == null) lastReplyTimes.put(recid, new Date());
			}
		}catch(Throwable t){
			PrintInfoUtil.print("收到消息 - 访客发送给客服的消息",new ClientException(9600,t));
		}
	}
	private void sendUnreadNotice(Long recId){
		if(recId == null){
			return;
		}
		try {
			if(Math.abs (System.currentTimeMillis() - this.lastActiveTime.longValue()) <= 500L){
				return;
			}
			this.lastActiveTime = System.currentTimeMillis();			
			
			BaseVisitorInfoForm visitor = localMemoryService.getBaseVisitorInfo(recId, false);
			if(visitor == null){
					return ;
				}
			int destory = (NumberUtils.isEqualsInt(visitor.getBaseCurStatus(), 4) || NumberUtils.isEqualsInt(visitor.getBaseCurStatus(), 2))?1:0;
			if(isVisiterInfoBaidu(visitor) && (destory == 0)){
					MessageBean bean = new MessageBean();
					bean.setActionType(1);
					bean.setMsgType(806);
					bean.setCompId(this.myInfo().getBaseCompId());
					bean.setSiteId(visitor.getBaseSiteId());
					bean.setReceiverIds(visitor.getBaseRecId());
					bean.setSenderId(this.myInfo().getBaseCustomerId());
					PrintInfoUtil.readBeanPint(bean);
					MainClient.getInstance().sendMessage(bean);
			}
		}catch(Exception e){
			PrintInfoUtil.print("百度未读消息", e);
		}
	}
	
	 /** 离开或忙碌时自动回复访客
	 * @param visitor
	 */
	public void sendAutoReply(TdVisitorInfoForm visitor){
		boolean autoSendStatus = myDao.getBooleanConfigValue("sr_e");
		PrintInfoUtil.print("系统设置 - 离开忙碌时回复 autoSendStatus："+autoSendStatus);
		if(!autoSendStatus){
			return;
		}
		//获取离开忙碌自动回复ID
		int replyId = myDao.getIntConfigValue("sr_s");
		PrintInfoUtil.print("系统设置 - 离开忙碌时回复 replyId："+replyId);
		if(replyId == 0){
			return;
		}
		List<PcStatusResponseDetailForm> statusList = localMemoryService.getStatusResponseDetails();
		if(statusList == null){
			return;
		}
		String content = "";
		for(PcStatusResponseDetailForm statusForm : statusList){
			if(NumberUtils.isEqualsInt(replyId, statusForm.getReplyId()) && visitor.getLanguage().equals(statusForm.getLanguageType())){
				content = statusForm.getReplyContent();
			}
		}
		PrintInfoUtil.print("系统设置 - 离开忙碌时回复 content："+content);
		if(KSUtil.isEmpty(content)){
			return;
		}
		
		//获取客服状态,离席和暂时离开才发送
		final int status = myInfo().getBaseStatus();
		if(!(status == 2 || status == 3)){
			return;
		}
		
		final MessageBean message = new MessageBean();
		String differSeconds = myDao.getDifferSeconds();
		Date date = new Date(new Date().getTime() +  Long.parseLong(differSeconds) * 1000);
		message.setActionType(1);
		message.setSenderId(this.myInfo().getBaseCustomerId());
		message.setSenderName(this.myInfo().getBaseNickName());
		message.setSiteId(visitor.getSiteId());
		message.setReceiverIds(new String[]{visitor.getRecId().toString()});
		message.setMsgContent(content);
		message.setSendTime(date);
		message.setMsgType(10);
		message.setLanguageType(KSUtil.getNowTimeString());
		
		if(NumberUtils.isEqualsLong(visitor.getRecId(), currentRecId) && this.viewMode == 1){
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					final String div = HtmlUtil.parseHtmlMessage2Div(message, Integer.valueOf(2));
					messagePanel.getRecordPanel().sendTip(div);
				}
			});
		}
		SocketCtrl.getInstance().sendGreetingToVisitor(visitor.getRecId(),message);
		KSDialogList dpl = this.verShell.getKsDialogList();
		dpl.updateVisitorStatus(visitor.getRecId());
	}

}
