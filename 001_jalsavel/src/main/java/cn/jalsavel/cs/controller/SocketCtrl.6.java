package cn.jalsavel.cs.controller;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Socket message handlers. Each message is processed in an Eclipse Job, off the calling thread.
 */
public class SocketCtrl extends SocketPantCtrl {

	public boolean initState = false;
	private Map<Long, Integer[]> 变更客服 = new HashMap<Long, Integer[]>();// key：访客记录id  value：客服id、状态；

	/**
	 * Sub forms that came before their visitor, keyed by recId. They are consumed by
	 * applyCachedSubForm.
	 */
	private ConcurrentHashMap<Long, TdVisitorInfoSubForm> 访客信息 = new ConcurrentHashMap<Long, TdVisitorInfoSubForm>();// key：访客记录id  value：访客信息；

	/**
	 * Last msgId handled per recId, used to drop out-of-order messages.
	 */
	private Map<Long, Long> 消息时间 = new ConcurrentHashMap<Long, Long>();// key：访客记录id  value：消息时间；

	/**
	 * One scheduling rule per recId, shared by all jobs for that record.
	 */
	private ConcurrentHashMap<Long,ISchedulingRule> 访客规则 = new ConcurrentHashMap<Long,ISchedulingRule>();// key：访客记录id  value：规则；

	/**
	 * 新访客信息(信息、状态)
	 */
	public void receiveVisitorInfo(final MessageBean message) {
		Job job=new Job("recVisitorInfo") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					Object msgContent =  message.getMsgContent();
					Long msgRecId = null;
					if(msgContent instanceof TdVisitorInfoForm){
						TdVisitorInfoForm visitorInfoForm = (TdVisitorInfoForm)msgContent;
						msgRecId = visitorInfoForm.getBaseRecId();
					}else if (msgContent instanceof TdVisitorInfoSubForm){
						TdVisitorInfoSubForm visitorSubForm = (TdVisitorInfoSubForm)msgContent;
						msgRecId = visitorSubForm.getRecId();
					}
					// Content that is neither form type leaves msgRecId null, and
					// ConcurrentHashMap.get(null) throws NullPointerException; the outer catch
					// only logs it, so such a message is dropped.
					Long curTime = 消息时间.get(msgRecId);//当前消息时间 recid下 
					Long msgId = NumberUtils.object2long(message.getMsgId());//收到消息的消息时间
					// Strictly older messages are dropped; an equal msgId is processed again. With
					// curTime 1000, msgId 999 is dropped and 1000 is handled.
					if (curTime != null && curTime > msgId) {
						StringBuffer sb = new StringBuffer("收到的消息记录时间比当前的时间早就不处理");
						sb.append(" recId：").append(msgRecId).append(" curTime: ").append(curTime);
						sb.append(" msgId: ").append(msgId);
						KSIssueLogUtil kissue = KSIssueLogUtil.getInstance();
						kissue.print(sb.toString());
	    				return Status.OK_STATUS;
	    			}
					// The time is recorded before the site-area check, so a later, older message
					// for this recId is still dropped even if this one is skipped.
					消息时间.put(msgRecId, msgId);
					long start = System.currentTimeMillis();
					Long recId2 = null;
					Long custRecId2 = null;
					Integer curStatus = null;
					Integer[] oldStatus = null;
					KSIssueLogUtil.getInstance().readBeanProperties(msgContent);

					if(msgContent instanceof TdVisitorInfoForm) {
						PrintInfoUtil.printStatus("监听到消息 = 收到访客信息");
						final TdVisitorInfoForm visitorInfoForm = (TdVisitorInfoForm) msgContent;

						if (!matchesSiteArea(visitorInfoForm)) return Status.OK_STATUS;

						if (NumberUtils.isEqualsInt(getCustomerId(), visitorInfoForm.getBaseCurCsId())) {
							visitorInfoForm.setIsRobotReceive(false);
						}
						//已有离开时间时更新为当前时间
						if (visitorInfoForm.getLeaveTime() != null) {
							visitorInfoForm.setLeaveTime(new Date());
							PrintInfoUtil.print("  新到访客信息 recId" + visitorInfoForm.getRecId() + "  LeaveTime: " + visitorInfoForm.getLeaveTime());
						}


						// This must run before saveVisitor so that a status update which arrived
						// before its visitor is in the stored form.
						applyCachedSubForm(visitorInfoForm, message.getSendTime());


						Long dbVisitorId = localMemoryService.saveVisitor(visitorInfoForm);
						recId2 = visitorInfoForm.getRecId();
						custRecId2 = dbVisitorId;

						if(recId2!=null&&custRecId2!=null){
							String visitorId=visitorInfoForm.getBaseVisitorId();//获取访客id
							// The id returned by the memory store can differ from recId; local
							// rows are then re-pointed to it.
							if (!NumberUtils.isEqualsLong(recId2,dbVisitorId)) {
								localDBService.updateVisitorRecId(visitorId, dbVisitorId);
							}
							if(localMemoryService.isRecIdMappingEnabled()){
								localDBService.saveRecIdMapping(visitorId, recId2, custRecId2);
							}
						}

						curStatus = visitorInfoForm.getCurStatus();

						// The visitor is written locally only when AF_RO_REC is absent and the
						// status is 1.
						if (!localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name())) {
							if (NumberUtils.isEqualsInt(visitorInfoForm.getCurStatus(), 1)) {
								//访客信息存入本地数据库
								localDBService.saveVisitorInfo(visitorInfoForm);
							}
						}

						updateVisitorRecord(visitorInfoForm, false);

						JudgmentRobot(visitorInfoForm, msgId, "tdVisitorInfo", 500);
						
						//下载客户图像
						if(KSUtil.isEmpty(visitorInfoForm.getVipPhoto())&&visitorInfoForm.getVipId()!=null){
							Map<String,TdVisitorInfoForm> visitorVipMap = new HashMap<String,TdVisitorInfoForm>();
				    		 
				    		visitorVipMap.put(visitorInfoForm.getVisitorId(), visitorInfoForm);
				    		
				    		ecVipPhotos(visitorVipMap);
						}

					} else if(msgContent instanceof TdVisitorInfoSubForm) {
						TdVisitorInfoSubForm tempForm = (TdVisitorInfoSubForm) msgContent;
						Long recId = tempForm.getRecId();

						// Records are kept only while initState is false.
						if(!initState)变更客服.put(recId, new Integer[]{((TdVisitorInfoSubForm) msgContent).getCurCsId(),((TdVisitorInfoSubForm) msgContent).getCurStatus()});
						TdVisitorInfoForm visitorInfoForm = localMemoryService.getVisitor(recId, false);

						// The visitor is not in memory yet. The sub form is cached for
						// applyCachedSubForm, a sync is queued only for statuses 1, 2 and 4, and
						// the method returns before the row update at 268.
						if (visitorInfoForm == null) {
							tempForm.setSendTime(message.getSendTime());
							访客信息.put(recId, tempForm);
							startVisitorCleanup();

							Integer curCsId = tempForm.getCurCsId();
							Integer subStatus = tempForm.getCurStatus();

							StringBuffer sb = new StringBuffer();
							sb.append("  收到但内存没有这个访客 显示不了访客名称： ").append(tempForm.getVisitorName());
							sb.append("  recId: ").append(recId);
							sb.append(" 当前接待客服cusCsid: ").append(curCsId).append(": ").append(localMemoryService.getCustomerName(tempForm.getCurCsId()));
							sb.append("  状态CurStatus: ").append(subStatus).append(" 消息记录时间：").append(KSUtil.dateToTimestampString(message.getSendTime()));
							sb.append("  initState :  ").append(initState).append(" 2016-10-08 加了同步 ");

							String tipMsg = sb.toString();
							boolean isOnLine = NumberUtils.isEqualsInt(subStatus, 1) || NumberUtils.isEqualsInt(subStatus, 2) || NumberUtils.isEqualsInt(subStatus, 4);

							PrintInfoUtil.testPrint(sb);
							if (isOnLine) {
								queueDialogSync(true, String.valueOf(recId), tempForm);
							}
							PrintInfoUtil.print(tipMsg);
							//上传日志信息
		 					ErrorUtil.errorLog(tipMsg, new ServerException(tipMsg));
							return Status.OK_STATUS;
						} else {
							Integer prevStatus = visitorInfoForm.getCurStatus();
							curStatus = tempForm.getCurStatus();
							Integer prevCsId = visitorInfoForm.getCurCsId();
							oldStatus = new Integer[]{prevStatus, prevCsId};
							PrintInfoUtil.printStatus("监听到消息 = 收到访客状态改变 [curStatus]:"+curStatus+",[oldStatus]:"+prevStatus);
							//合并访客状态信息
							final TdVisitorInfoForm curForm = localMemoryService.mergeSubForm(visitorInfoForm, (TdVisitorInfoSubForm) msgContent);
							// The flag is set on every merge, so a form never keeps fromRobot from
							// an earlier message.
							if (NumberUtils.object2boolean(tempForm.getFromRobot())) {
								curForm.setFromRobot(true);
							}else{
								curForm.setFromRobot(false);
							}
							if (!matchesSiteArea(curForm)) {
								StringBuffer sb = new StringBuffer();
								sb.append(" 更新访客信息是空的： ")
								.append("  recId: ").append(recId);
								sb.append(" 当前接待客服visitor: ").append(curForm);
								ErrorUtil.errorLog(sb.toString(), new ServerException(" 更新访客信息是空的 "));
								return Status.OK_STATUS;
							}
							ctrlContext.getDialogCtrl().refreshVisitor(curForm, curForm.getIsRobotReceive(), 35);

							if (!KSUtil.eq(prevStatus, curStatus)) {//状态有更改
								if (isStatusTracking()) {
									if(trackedRecIds.contains(recId)){
										trackedRecIds.remove(recId);
									}
									boolean isToWaitLimit = false;

									// Status 4: the wait start falls back from the existing value
									// to the message send time, then to now. The record joins
									// waitingRecIds only when it has no group or the group is
									// known locally.
									if (KSUtil.eq(4, curStatus)) {
										if(curForm.getBeginWaitTime() == null) {
											curForm.setBeginWaitTime(message.getSendTime());
										}
										if (curForm.getBeginWaitTime() == null) {
											curForm.setBeginWaitTime(new Date());
										}

										if (KSUtil.isEmpty(curForm.getGroupId()) || localMemoryService.containsGroup(curForm.getGroupId())) {
											isToWaitLimit = true;
											waitingRecIds.add(recId);
										}

									} else if (KSUtil.eq(1, curStatus)) {
										BaseCustInfoForm bean = myInfo();
										curForm.setBeginWaitTime(null);
										if (KSUtil.eq(bean.getBaseCustomerId(), tempForm.getCurCsId())) {
											receivingRecIds.add(recId);
										}
									} else if (KSUtil.eq(1, prevStatus)) {
										curForm.setBeginWaitTime(null);
										if (KSUtil.eq(myInfo().getBaseCustomerId(), prevCsId)) {
											isToWaitLimit = true;
										}
									} else {
										curForm.setBeginWaitTime(null);
									}

									// Set removal follows the previous status, so a record leaves
									// the set it was added to when it entered that status.
									if(KSUtil.eq(4, prevStatus)) {
										waitingRecIds.remove(recId);
									}else if (KSUtil.eq(1, prevStatus)) {
										receivingRecIds.remove(recId);
									}
									if (isToWaitLimit) {
										assignWaitingVisitors();
									}
								}
							}

							if(NumberUtils.isEqualsInt(getCustomerId(), curForm.getBaseCurCsId())){
								curForm.setIsRobotReceive(false);
							}

							normalizeDialogType(curForm);

						recId2 = tempForm.getRecId();
						if (!localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name())) {
							if (NumberUtils.isEqualsInt(curForm.getCurStatus(), 1)) {
								//订阅信息存入本地数据库
								localDBService.saveVisitorInfo(curForm);
							}
						}

						String sourceText = curForm.getSourceText();
			            if(KSUtil.isNotEmpty(sourceText)) {
			            	handleSourceAd(curForm, sourceText, message.getSendTime());
			            }
						PrintInfoUtil.testPrint(new StringBuffer("入口广告信息2"));

						applyVisitorSendTime(curForm, message.getSendTime());

						JudgmentRobot(curForm, msgId, "subInfo", 500);
						
						//下载客户图像
					    if(KSUtil.isEmpty(curForm.getVipPhoto())&&curForm.getVipId()!=null){
								Map<String,TdVisitorInfoForm> visitorVipMap = new HashMap<String,TdVisitorInfoForm>();
					    		 
					    		visitorVipMap.put(curForm.getVisitorId(), curForm);
					    		
					    		ecVipPhotos(visitorVipMap);
					    }
					}
				}
					// Both form branches reach here. custRecId2 and oldStatus stay null on the
					// full-form and sub-form paths respectively.
					ctrlContext.getDialogCtrl().updateVisitorState(recId2, curStatus);
					DialogList18Ctrl.getInstance().markNowRecId(recId2);  
					mainView.getKsDialogList().updateVisitorRow(new Long[]{recId2, custRecId2}, curStatus, oldStatus,"recVisitorInfo");

					if (KS.isconoleShow) {
						long during = System.currentTimeMillis() - start;
						StringBuffer sb = new StringBuffer();
						sb.append(" 新到访客信息(信息、状态) ==> ");
						sb.append(" recId: ").append(recId2).append(" :").append(custRecId2);
						sb.append(" senderId: ").append((Object) message.getSenderId()).append("  处理时间 ").append(during);
						PrintInfoUtil.testPrint(sb);
					}
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 新到访客信息(信息、状态)", e);
				}
				return Status.OK_STATUS;
			}
			

			/**
			 * 获取缓存的subForm 修改当前的form
			 */
			private void applyCachedSubForm(TdVisitorInfoForm visitorInfoForm, Date beginSend) {
				try {
					// The cached entry is removed whether or not it gets applied, so a stale sub
					// form cannot be merged later.
					TdVisitorInfoSubForm cachedSub = 访客信息.remove(visitorInfoForm.getRecId());

					if (cachedSub != null) {
						//当subInfo 的消息时间 小于visitorinfo消息时间 不应用subform
						Date subSend = cachedSub.getSendTime();
						// A cached sub form is applied when either time is missing or it is not
						// older than the full form. Equal times also apply, because compareTo
						// returns 0, which is > -1. Sub sent 10:00:05 over full form 10:00:04
						// applies; 10:00:03 is skipped.
						boolean apply = subSend == null || beginSend == null || subSend.compareTo(beginSend) > -1;

						if (apply) {
							localMemoryService.mergeSubForm(visitorInfoForm, cachedSub);
						}
						StringBuffer sb = new StringBuffer();
						sb.append("缓存的subForm 修改当前的form==>recId: "). append(visitorInfoForm.getRecId()).append(" visitid: ").append(visitorInfoForm.getVisitorId());
						sb.append(" tempSize:").append(访客信息.size());
						PrintInfoUtil.testPrint(sb);

						// cachedSub is already removed from the cache, so this only changes the
						// object itself.
						if (subSend == null ) {
							cachedSub.setSendTime(new Date());
						}
					}
				} catch(Exception e){
    				PrintInfoUtil.print("取缓存的 subForm 修改访客信息", e);
    			}
			}
		};
		// With no recId there is no rule, and the job runs without ordering against other jobs.
		ISchedulingRule 规则=getSchedulingRule(message);
		if(规则!=null){
			job.setRule(规则);
		}
		job.schedule();
	}

	
	/**
	 * 同一访客记录的 job 使用同一个规则，按顺序执行
	 */
	private ISchedulingRule getSchedulingRule(MessageBean message) {
		try {
			
			Long recId = null;
			Object msgContent =  message.getMsgContent();
			if(msgContent instanceof TdVisitorInfoForm){
				TdVisitorInfoForm visitorInfoForm = (TdVisitorInfoForm)msgContent;
				recId = visitorInfoForm.getBaseRecId();
			}else if (msgContent instanceof TdVisitorInfoSubForm){
				TdVisitorInfoSubForm visitorSubForm = (TdVisitorInfoSubForm)msgContent;
				recId = visitorSubForm.getRecId();
			}
			if(recId==null)return null;
			ISchedulingRule 规则 = 访客规则.get(recId);
			if(规则==null){
				规则=new ISchedulingRule() {
					@Override
					public boolean isConflicting(ISchedulingRule rule) {
						// Anonymous rules keep identity equals, so only jobs holding this very
						// instance conflict, and jobs for one recId never run at the same time.
						return this.equals(rule);
					}
					
					@Override
					public boolean contains(ISchedulingRule rule) {
						return this.equals(rule);
					}
				};
				访客规则.put(recId, 规则);
			}
			return 规则;

		} catch (Exception e) {
			PrintInfoUtil.print("同一个访客job 按顺序执行",e);
		}
		
		return null;
	}
	
	
	/**
	 * 对话类型为 dt_v_ov 且状态不是 3、5、6 时，改为 dt_d_o
	 */
	private void normalizeDialogType(TdVisitorInfoForm visitorInfoForm) {
		// Statuses 3, 5 and 6 keep dt_v_ov.
		if ("dt_v_ov".equals(KSUtil.getString(visitorInfoForm.getDialogType()))) {
			Integer curStatus = visitorInfoForm.getCurStatus();
			if (!NumberUtils.isEqualsInt(curStatus, 6) && !NumberUtils.isEqualsInt(curStatus, 5) && !NumberUtils.isEqualsInt(curStatus, 3)) {
				visitorInfoForm.setDialogType("dt_d_o");
			}
		}
	}

	/**
	 * 新到一条我发给访客的消息
	 */
	public void receiveMyMessageToVisitor(final MessageBean message) {
		Job job=new Job("recMessageMyToVisitor") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					String languageType = message.getLanguageType();
					PrintInfoUtil.readBeanProperties(message);
					if(KSUtil.isNotEmpty(languageType)){
						// languageType carries the record id. A non-numeric value throws
						// NumberFormatException, which the Throwable catch logs.
						Long recid = Long.parseLong(languageType);

						Date time = message.getSendTime();
						Object receiverIds = message.getReceiverIds();
						// This stays 0 when receiverIds is not a non-empty String[].
						Long visitorId = 0L;
						if(receiverIds instanceof String[]){
							String[] receiverKeys = (String[]) receiverIds;
							if(receiverKeys != null && receiverKeys.length > 0){
								visitorId = KSUtil.getLong(KSUtil.getString(receiverKeys[0]));
							}
						}
						// Direction is 2 unless the message type is 811 or 812.
						int direction = 2;
						if(message.getMsgType() == 811 ||
								message.getMsgType() == 812){
							direction = 9;

						}

						localDBService.updateMessageStatus(visitorId,recid, time, 11,direction);//本地发送消息状态 更新 11

						final Long visitor2 = visitorId;
						// UI updates go through the SWT display thread.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								KSDialogList chd = mainView.getKsDialogList();
								if(chd !=null){
									chd.updateVisitorStatus(visitor2);
								}
							}
						});

						ctrlContext.getDialogCtrl().updateMessageState(visitorId, true);
					}
				}catch(Throwable e){
					PrintInfoUtil.print("socket收到消息 - 新到一条我发给访客的消息", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 新到一条同事发给我的消息
	 */
	public void receiveColleagueMessageToMy(final MessageBean message) {
		Job job=new Job("recMessageColleagueToMy") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					ctrlContext.getDialogCtrl().showColleagueMessage(message);
					saveColleagueRecord(message);
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 新到一条同事发给我的消息！", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 新到一条我发给同事的消息
	 */
	public void receiveMyMessageToColleague(final MessageBean message) {
		Job job=new Job("recMessageColleague") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// The sender is overwritten with the current customer before display and
					// saving.
					message.setSenderId(getCustomerId());//当前客服
					message.setSenderName(getNickName());

					ctrlContext.getDialogCtrl().showMyColleagueMessage(message);

					// A non-map receiverIds throws ClassCastException, which is caught and logged.
					HashMap<Integer,String> receiverIds = (HashMap<Integer,String>)message.getReceiverIds();

					PrintInfoUtil.print("socket收到消息 - 新到一条我发给同事的消息  receiverIds:" + receiverIds);

					for (Integer customerId : receiverIds.keySet()) {
						if(customerId == null) continue;

						// The same message is reused per receiver. Iteration uses the saved map,
						// so replacing receiverIds is safe, and afterwards it holds the last id.
						message.setReceiverIds(customerId);
						saveColleagueRecord(message);

					}
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 新到一条我发给同事的消息！", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 新到一条访客消息
	 */
	public void receiveVisitorMessage(final MessageBean message) {
		receiveVisitorMessageOfType(message, 1);
	}

	/**
	 * 按指定方向处理新到的访客消息
	 */
	public void receiveVisitorMessageOfType(final MessageBean message, final int direction) {
		Job job=new Job("recMessageVisitorToColleague") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// For visitor messages the sender id is the visitor record id.
					Long recId = NumberUtils.object2Long(message.getSenderId());//访客信息

					localMemoryService.updateVisitorMessage(recId, null, direction);

					String msgContent = KSUtil.getString(message.getMsgContent());//消息信息
					String coloredStr = KSStringUtil.colorTagTialogue(recId, msgContent);

					// A null result keeps the original content.
					if (coloredStr != null) {
						//颜色字符串，设置content的值
						message.setMsgContent(coloredStr);
					}

					final TdDialogRecordForm dialogRecord=saveVisitorDialogRecord(message, direction);//新到消息保存;
					
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							ctrlContext.getDialogCtrl().addDialogRecord(message,dialogRecord);//添加消息；
						}
					});
					

					
					//当前显示的会话
					if (NumberUtils.isEqualsLong(ctrlContext.getMainView().getKsDialogList().getSelectedVisitorId(), recId)) {
						wordsToRecommend(mainView, msgContent, message.getSendTime(),recId,direction);
					}

					if (localMemoryService.getVisitor(recId, false) == null) {//内存中没有这个访客 下载访客会话信息
						downloadDialogList(true, String.valueOf(recId));//下载某个对话记录
					}

					dialogueListOrder(mainView, recId);// 访客记录排序 先后等；
					DialogList18Ctrl.getInstance().addUnDiaRecId(recId);
					
					refreshRecentVisitor(recId);

					ctrlContext.getDialogCtrl().updateMessageState(recId, false);
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 新到一条访客消息", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();

		// This runs at once on the caller thread, not in the job, and clears the visitor's typing
		// preview with empty content.
		try {
			Long visitorId = NumberUtils.object2Long(message.getSenderId());
			
			final MessageBean noticePersonMessage = new MessageBean();
			
			noticePersonMessage.setReceiverIds(visitorId);
			noticePersonMessage.setMsgContent("");
			noticePersonMessage.setSendTime(message.getSendTime());
			
			handleVisitorWritingWords(noticePersonMessage);//预知信息

		}catch (Exception e){
			PrintInfoUtil.print("清空预知消息", e);
		}

	}
}
