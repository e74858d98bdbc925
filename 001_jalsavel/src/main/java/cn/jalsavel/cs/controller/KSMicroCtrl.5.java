package cn.jalsavel.cs.controller;
import cn.jalsavel.cs.controller.setup.AutoResponseCtrl;
import cn.jalsavel.cs.micro.KSMicroLastPanel;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.micro.KSWaitingShell;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.main.dialoglist.KSLastVisitorList;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxPcAutoResponseForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class KSMicroCtrl extends KSCtrl {

	private KSVerShell verShell;

	/**
	 * 检测发给访客的消息的超时时间
	 */
	public void checkSendTimeout(final int sendTimeout, final int abandonTimeout,final boolean  isAbandon, final String server_time, final Long curCsId){
		Job job = new Job("checkMySendMessageForVisitorTimeOut") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					List<WxDialogRecordForm> list = localMicroIml.getSendingRecords(curCsId.intValue());
					if(list != null && list.size()>0){
						for (final WxDialogRecordForm record : list) {
							if(record == null){
								continue;
							}
							Long recId  = record.getRecId();
							Long localId  = record.getLocalId();
							String content  = record.getContent();
							Date sendTime = record.getSendTime();
							if(sendTime == null){
								continue;
							}
							// server_time is an offset in seconds that is added to the local
							// clock; for example, "30" moves the clock forward by 30000 ms. A null
							// or non-numeric value throws here, and the catch below then ends the
							// scan for all remaining records.
							Date curDate = new Date(new Date().getTime()+Long.parseLong(server_time)*1000L);
							// Age of the send in whole seconds. For example, a record sent 100 s
							// before the adjusted time gives 100.
							long distantTimeout = (curDate.getTime() - sendTime.getTime())/1000L;
							PrintInfoUtil.printTask("发给"+recId+"的消息：\""+content+"\"  发送超时了， 当前超时总时间："+distantTimeout+" 允许总超时时间："+abandonTimeout+" localId: " +localId);
							// Once a record reaches abandonTimeout it is marked with status 14 and
							// is not resent. Any younger record is resent on every run of this
							// check.
							if(distantTimeout >= abandonTimeout){
								WxVisitorDialogForm visitor  =localMicroIml.getVisitorByRecId(recId);
								if(visitor!=null){
									localMicroIml.updateRecordStatus(visitor.getBaseVisitorId(), localId, null, Integer.valueOf(14), 2);
								}
								if(isAbandon && recId!=null){
									MessageBean bean = new MessageBean();
									String nickName = record.getSender();
									String msg = KSUtil.getPromptingString(Messages.message_send_timeout_pre,content);
									bean.setSenderName(nickName);
									bean.setSendTime(curDate);
									bean.setMsgContent(msg);
									bean.setLanguageType(KSUtil.getString(localId));
									final BaseVisitorInfoForm visForm = getMicroMessage().getVisitorForm();
									// The notice is only drawn when the timed-out visitor's
									// conversation is the one currently open. syncExec makes the
									// job thread wait until the HTML has been appended.
									if(visForm!=null && recId.equals(visForm.getBaseRecId())){
										Display.getDefault().syncExec(new Runnable() {
											public void run() {
												String html = HtmlUtil.parseHtmlMessage2Div(bean, Integer.valueOf(7));
												getMicroMessage().getRecordPanel().appendHtml(html);
											}
										});
									}
									// The notice is also stored as a local record, so it survives
									// a reload of the conversation.
									WxDialogRecordForm recordForm = new WxDialogRecordForm();
									recordForm.setRecId(KSUtil.getLong(KSUtil.getString((Object) bean.getSenderId())));
									recordForm.setContent(KSUtil.getString((Object) bean.getMsgContent()));
									recordForm.setSender(KSUtil.getString(bean.getSenderName()));
									recordForm.setCompId(bean.getCompId());
									recordForm.setSendTime(bean.getSendTime());
									recordForm.setRecType(KSUtil.getInteger(bean.getCsType()));
									recordForm.setCustomerId(bean.getSiteId());
									String key = localMicroIml.getWxIdByRecId(recordForm.getRecId());
									localMicroIml.saveRecord(key, recordForm);
								}
							}else{
								WxVisitorDialogForm visitor  =localMicroIml.getVisitorByRecId(recId);
								//重发--
								resendMessageToVisitor(visitor,sendTime,content,localId);
							}
						}
					}
				} catch (Throwable e) {
					// Any failure inside the loop stops processing of the remaining records for
					// this run.
					PrintInfoUtil.print("检测发给访客的消息的超时时间", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 重发消息给访客
	 */
	private void resendMessageToVisitor(WxVisitorDialogForm visitor,Date sendTime,String content,Long localId){
		try{
			if(visitor==null){
				return ;
			}
			MessageBean bean = new MessageBean();
			// The receiver format is "recId,visitorId", the same pair used by the blacklist
			// request.
			String reconIds = visitor.getBaseRecId()+","+visitor.getBaseVisitorId();//客户链接id ,访客id
			bean.setActionType(1);
			bean.setMsgType(412);//请求发送消息
			bean.setSenderId(currentCustomerId());
			bean.setSenderName(currentNickName());
			bean.setLanguageType(KSUtil.getString(localId));
			bean.setCompId((currentCompId()));
			bean.setMsgContent(content); 
			bean.setReceiverIds(reconIds);//收消息的人的id
			bean.setSendTime(sendTime);
			// localId travels in both languageType and msgId. recordOutgoingMessage reads
			// languageType first and falls back to msgId, and recordSyncedMessage reads
			// languageType only.
			bean.setMsgId(KSUtil.getString(localId));
			bean.setChannelType(toChannelCode(visitor));
			MainClient.getClient().sendMessage(bean);
		}catch (Exception e) {
			PrintInfoUtil.print("socket请求消息 - 客服重新发送消息给访客！", e);
		}
	}

	/**
	 * 处理我发给访客的消息
	 * @param messageBean
	 */
	public void handleOutgoingMessage(MessageBean messageBean){
		recordOutgoingMessage(messageBean,419);
	}

	/**
	 * 记录我发给访客的消息
	 */
    public void recordOutgoingMessage(final MessageBean messageBean,final int msgType){
		Job job = new Job("recMessageMyToVisitor") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Only type 434 carries a "senderId,receiverId" pair in receiverIds.
					// handleOutgoingMessage passes 419, so it skips this block.
					if(messageBean != null && 434==msgType){
                        // The site id is taken from the sender id before line 164 overwrites it,
                        // so these two steps must keep this order.
                        messageBean.setSiteId(NumberUtils.object2Integer(messageBean.getSenderId()));
						String receiverIds = KSUtil.getString((Object) messageBean.getReceiverIds());
						if(!"".equals(receiverIds)){
							String[] ret = receiverIds.split(",");
							// With fewer than two parts, sender and receiver are left as received.
							if(ret != null && ret.length>1){
								messageBean.setSenderId(ret[0]);
								messageBean.setReceiverIds(ret[1]);
							}
						}
					}
					WxDialogRecordForm record = new WxDialogRecordForm();
					String openId = KSUtil.getString((Object) messageBean.getReceiverIds());
					// The visitor is looked up by wx id first, then the sender id is tried as a
					// recId. If both fail, the message is logged and dropped.
					WxVisitorDialogForm visitor = localMicroIml.getVisitorByWxId(openId);
					if(visitor == null ){
						Long senderId = NumberUtils.object2Long(messageBean.getSenderId());
						visitor=localMicroIml.getVisitorByRecId(senderId);
						if(visitor==null){
							ErrorUtil.errorLog(" senderId: "+senderId+
									" wxId:"+openId+" 内容："+messageBean.getMsgContent() ,new RuntimeException("消息记录"));
							return Status.OK_STATUS;
						}
					}
					Integer curCsId = visitor.getBaseCurCsId();
					Long recId = visitor.getBaseRecId();
					record.setRecId(recId);
					Integer customerId = messageBean.getSiteId();
					record.setSender(messageBean.getSenderName());
					record.setSendTime(messageBean.getSendTime());
					String msgId = messageBean.getLanguageType();
					if(msgId == null || "".equals(msgId)){
						msgId = messageBean.getMsgId();
					}
					Long localId = KSUtil.getLong(msgId);
					record.setLocalId(localId);
					record.setContent(KSUtil.getString((Object) messageBean.getMsgContent()));
					record.setRecType(2);
					record.setCompId(messageBean.getCompId());
					record.setCustomerId(customerId);
					record.setLocalStatus(null);
					StringBuffer printBuf = new StringBuffer();
					printBuf.append("  新到一条同事发给访客的消息 recId: ").append(record.getRecId()).append(" content: ").append(record.getContent());
					PrintInfoUtil.testPrint(printBuf);
					// When saved is false, the record is still stored and passed to the list, but
					// the last message and the open conversation are not updated.
					boolean saved = localMicroIml.addRecordLocalId(openId, recId, localId);
					if(saved){
						localMemoryService.updateLastMessage(recId, customerId, Integer.valueOf(2));
					}
					localMicroIml.saveRecord(openId, record);
					
					KSDialogList list = verShell.getKsDialogList();
					if(list != null){
						list.getDisplay().asyncExec(new Runnable() {
							public void run() {
								KSMicroMessage message = getMicroMessage();
								if(message != null && saved){
									message.showWxRecord(record);
								}
								list.handleWxRecord(record);
								list.handleWxRecordRefresh(record);
								// The new-message notice is raised only when the visitor's current
								// agent is the logged-in one.
								if(NumberUtils.isEqualsInt(curCsId, currentCustomerId())){
									list.onNewMessage(recId);
								}
								KSRecentContact recent = list.getRecentContact();
								if(recent != null){
									recent.onWxRecordUpdated(record);
								}
							}
						});
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("socket收到消息 - 新到一条我发给访客的消息 22", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
    }
    
    public void recordSyncedMessage(final MessageBean messageBean){
		Job job = new Job("recMessageMyToVisitor") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String localId = messageBean.getLanguageType();
					PrintInfoUtil.readBeanProperties(messageBean);
					// Without a local id there is no record to match, so nothing is updated.
					if(KSUtil.isNotEmpty(localId)){
						Long id = NumberUtils.object2Long(localId);
						Date sendTime = messageBean.getSendTime();
						String openId = null;
						Object obj = messageBean.getReceiverIds();
						// "a,b" yields b as the wx id and a single value is used whole. A
						// non-String receiver leaves openId null.
						if(obj instanceof String){
							String receiver = KSUtil.getString(obj);
							String[] ret = receiver.split(",");
							if(ret != null && ret.length > 1){
								openId = ret[1];
							}else{
								openId = receiver;
							}
						}
						// Status 11 is set on the matched outgoing record together with the
						// confirmed send time.
						localMicroIml.updateRecordStatus(openId, id,sendTime, Integer.valueOf(11), 2);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("socket收到消息 - 新到一条我发给访客的消息 11", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
    }

	public void onVisitorTransferred(MessageBean messageBean) {
		final Long visitorId = NumberUtils.object2Long(messageBean.getSenderId());
		// receiverIds must hold at least two ids: the agent transferring first, then the receiving
		// agent.
		List<Integer> list = KSUtil.String2ListInteger((String)messageBean.getReceiverIds());
		final Integer fromCs = list.get(0);
		final Integer toCs = list.get(1);
		
		WxVisitorDialogForm visitor = localMicroIml.getVisitorByRecId(visitorId);
		if(visitor != null){
			// The local visitor is no longer pending transfer to anyone.
			visitor.setTranCsId(null);//清空 "转接给我" 的客服ID
			Display.getDefault().asyncExec(new Runnable() {
			    public void run() {
			        KSMicroList list = getMicroList();
			        if(list != null){
			            list.addOrUpdateVisitor(visitor);
			        }
			        //如果当前登录坐席被转接的情况下
	                if(currentCustomerId().equals(fromCs)){
	                    getMicroMessage().setCloseEnabled(visitorId, true);
	                    //如果当前视图是在最近访客列表的情况下
	                    KSDialogList dialogList = verShell.getKsDialogList();
	                    Class currentView = dialogList.getCurrentView();
	                    KSMicroLastPanel recentPanel = dialogList.getMicroLastPanel();
	                    if(recentPanel!=null && KSLastVisitorList.class.equals(currentView)){
	                        recentPanel.updateVisitor(visitor);
	                    }
	                }
			    }
			});
		}

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					// For the receiving agent, the transfer request leaves the waiting queue, so
					// the counter, icon and stored waiting entry are reduced together.
					if (currentCustomerId().equals(toCs)) {
						pendingCount --;
						refreshWaitIcon();
						localMicroIml.removeWaitingVisitor(visitorId);
						
						KSDialogList dialogList = verShell.getKsDialogList();
						if (dialogList != null) {
							KSWaitingShell waitingShell = dialogList.getWaitingShell();
							
							// The waiting list is loaded once. It is not reloaded if it already
							// holds data.
							if (waitingShell != null && !waitingShell.isDataLoaded()) {
								waitingShell.initData();
							}
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("转接给我，我没接受的访客", new ClientException(
							9600, e));
				}
			}
		});
	}

    /**
     * 刷新最近访客的详细信息面板
     * @param visitorId
     */
    private void refreshLastVisitorPanel(final Long visitorId) {
        try {
            KSDialogList dialogList = verShell.getKsDialogList();
            if (dialogList != null) {
                final KSMicroLastPanel panel = dialogList.getMicroLastPanel();
                Class currentView = dialogList.getCurrentView();
                // The panel is refreshed only while the recent-visitor list is the current view. A
                // null visitorId reloads the whole panel instead of one record.
                if (panel != null && KSLastVisitorList.class.equals(currentView)) {
                    panel.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            if (visitorId == null) {
                                panel.initData();
                            } else {
                                panel.refreshRecord(visitorId);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            PrintInfoUtil.print(e);
        }
    }

	/**
	 * 显示提示信息
	 * @param bean
	 */
	public void showPromptDialog(MessageBean bean) {
		if(bean == null){
			return;
		}
		String nick = KSUtil.getString(bean.getSenderName());
		String msg = KSUtil.getPromptingString(Messages.micro_yserve,nick,KSUtil.getString((Object) bean.getMsgContent()));
		KSPromptDialog.showMessage(verShell, msg);
	}

    private WxPcAutoResponseForm autoResponseForm;

    public void setAutoResponseForm(WxPcAutoResponseForm autoResponseForm) {
        this.autoResponseForm = autoResponseForm;
    }
    
    /**
     * While the form is unset, this returns null and starts an asynchronous load. A later call
     * returns the form once the callback has stored it.
     */
    public WxPcAutoResponseForm getAutoResponseForm() {
    	if(autoResponseForm==null){
    		loadAutoResponseForm();
    		return null;
    	}else{
    		return autoResponseForm;
    	}
    }
    
    private void loadAutoResponseForm(){
    	AutoResponseCtrl responseCtrl = MainCtrl.getInstance().getAutoResponseCtrl();
    	if(responseCtrl!=null){
    		KsCommCommand command = new KsCommCommand() {
				@Override
				public void doException(Throwable e) {
					
				}
				@Override
				public void doCallback(Object object) {
					// The callback stores the loaded form and then refreshes the auto-response
					// display.
					autoResponseForm = (WxPcAutoResponseForm) object;
					refreshAutoResponse();
				}
			};
			responseCtrl.loadWxPcAutoResponse(command);
    	}
    }
    
    /**
     * 微信访客加入黑名单
     */
    public void addToBlacklist(WxVisitorDialogForm visitor ,String reason){
    	if(visitor == null){
    		return;
    	}
    	try{
        	// The visitor's base visitor id is used as the wx id for the lookup.
        	WxVisitorDialogForm oldVisitor = localMicroIml.getVisitorByWxId(visitor.getBaseVisitorId());
        	Integer csId = null;
        	if(oldVisitor != null){
        		csId = oldVisitor.getCurCusId();
        	}
        	// The request may only be sent by the agent currently serving this visitor. Line 410
        	// relies on isCurrent being false whenever oldVisitor is null.
        	boolean isCurrent = NumberUtils.isEqualsInt(currentCustomerId(),csId);
        	if(isCurrent){
        		String reconIds = oldVisitor.getBaseRecId()+","+oldVisitor.getBaseVisitorId();
    			PrintInfoUtil.print("微信访客加入黑名单 receiveIds:"+reconIds);
    			MessageBean bean = new MessageBean();
    			bean.setActionType(1);
    			bean.setMsgType(415);
    			bean.setSenderId(currentCustomerId());
    			bean.setSenderName(currentNickName());
    			bean.setReceiverIds(reconIds);
    			bean.setCompId(currentCompId());
    			bean.setMsgContent(reason);
    			// The visitor's nickname is carried in the csType field of the request.
    			bean.setCsType(oldVisitor.getWxNick());
    			bean.setChannelType(toChannelCode(visitor));
    			String wxInfo = Messages.micro_blackfial;
    			dispatchMessageBean(bean, wxInfo);
        	}else{
        		KSPromptDialog.showWarning(verShell, Messages.micro_noserve);
        	}
    	}catch (Exception e) {
    		PrintInfoUtil.print("微信访客加入黑名单 ", e);
		}
    }

    private Set<Long> pendingIds = new HashSet<Long>();
    private int pendingCount;

    public Set<Long> getPendingIds() {
        return pendingIds;
    }

    public int getWaitingCount() {
        return pendingCount;
    }

    public void refreshVisitorObject(Object obj) {
		refreshVisitorItem(obj, null);
	}

	/**
	 * 异步刷新访客列表中的访客信息
	 */
	public void refreshVisitorItem(final Object target,final MessageBean messageBean) {
		// Nothing is refreshed while KSKey.ISMICROLIST is set.
		if (target == null || KSKey.ISMICROLIST) {
			return;
		}
		Long recId = null;
		if (target instanceof MessageBean) {
			recId = NumberUtils.object2Long(((MessageBean) target).getSenderId());
		} else if (target instanceof WxVisitorDialogForm) {
			WxVisitorDialogForm dialogForm = (WxVisitorDialogForm)target;
			recId = dialogForm.getBaseRecId();
			// The form is stored at once, before the delayed job runs.
			localMicroIml.updateVisitor(dialogForm);
		}
		final Long cancelKey = recId;
		// 只执行某一个接待过程
		Job.getJobManager().cancel(cancelKey);
		Job job = new Job("updateVisitorItem") {
			protected IStatus run(final IProgressMonitor monitor) {
				// The job itself only posts the work to the display thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							if (target instanceof MessageBean) {
								Long senderId = NumberUtils.object2Long(((MessageBean) target).getSenderId());
								resetVisitorStatus(senderId);
							} else if (target instanceof BaseVisitorInfoForm) {
								BaseVisitorInfoForm form = (BaseVisitorInfoForm) target;
								SocketCtrl.getInstance().refreshVisitorInfo(form, false);
								if (isMiniProgramVisitor(form)) {
									localMicroIml.saveVisitorInfo(form);
								}
								try{
									Integer curCsId = form.getBaseCurCsId();
									Integer curStatus = form.getBaseCurStatus();
									WxVisitorDialogForm oldVisitor = localMicroIml.getVisitorByWxId(form.getBaseVisitorId());
									boolean updateUI = true;
									if(oldVisitor!=null){
										// A visitor in status 1 whose current agent has not
										// changed needs no list update, so only the stored data is
										// refreshed.
										if(NumberUtils.isEqualsInt(curStatus, 1) && form.getBaseCurCsId()!=null 
												&& NumberUtils.isEqualsInt(oldVisitor.getBaseCurCsId(),form.getBaseCurCsId())){
											updateUI = false;
										}
									}
									localMicroIml.updateVisitor((WxVisitorDialogForm)form);
									updateVisitorAsync(form, updateUI, messageBean);
									if(messageBean!=null){
										// The dialog list is notified only when the refresh was
										// triggered by a message.
										DialogList18Ctrl.getInstance().onVisitorUpdated(form.getBaseRecId());
									}
								}catch (Exception e) {
									PrintInfoUtil.print("显示微信访客", e);
								}
							}
						} catch (Throwable e) {
							PrintInfoUtil.print("更新微信访客状态", e);
						}
					}
				});
				return Status.OK_STATUS;
			}

			public boolean belongsTo(Object family) {
				return family == cancelKey;
			}
		};
		// The delay in milliseconds before the refresh runs.
		job.schedule(410L);
	}

}
