package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.micro.KSMicroLastPanel;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSIconBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.dialoglist.KSLastVisitorList;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.client.ClientHandler;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogInfoHisForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxPcAutoResponseForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jboss.netty.channel.Channel;

/**
 * Controller for WeChat dialogs: transfers, robot auto-replies, the wait-time auto-response timer
 * and history queries. Network calls run in Eclipse Jobs, and widget updates are posted back to
 * the SWT display thread.
 */
public class KSMicroCtrl extends KSCtrl {

	private KSVerShell verShell;
	/** 定时器 */
	private Timer timer;
	
	//临时对话记录查询缓存
	private Set<Long> finishedRecIds = new HashSet<Long>();
	/**
	 * Static and guarded by KSMicroCtrl.class. A recId key means a temp-record server query for it
	 * is in flight, and later callers for that recId are queued in its list instead of starting
	 * another query.
	 */
	private static Map<Long, List<KsCommCommand>> pendingCallbacks = new HashMap<Long, List<KsCommCommand>>();
	/** 自动回复集合 */
	private Map<Long, Long> dialogRecIds;
	/**
	 * The single scheduled auto-response task, or null when none is scheduled. checkAutoResponse
	 * only reschedules while this is non-null, so clearing it ends the chain.
	 */
	private TimerTask autoReplyTask;
	private KSMicroList microList;
	private KSMicroMessage microMessage;
	private KSIconBtn iconBtn;
	/**
	 * 微信转接
	 * @param msg
	 * @param tip 没有返回对话时的提示
	 */
	public void dispatchMessageBean(final MessageBean msg, final String tip) {
		if(msg == null) {
			return;
		}
		new Job("doTrans") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					PrintInfoUtil.print("  发起微信对话: " + msg.getReceiverIds());
					KsMessage message = (KsMessage)Httptools.requestCore("wx_requestMessageBean", new BeanMap(msg));
					// Code 8 is the only success code. Any other code becomes a ServerException
					// whose message is that code, and the catch below compares it with 1901.
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					final List<MessageBean> records = (List<MessageBean>) message.getBean();
					if(records == null || records.size() < 1) {
						KSPromptDialog.showErrorShort(verShell, tip);
						return Status.OK_STATUS;
					}
					final MainClient client = MainClient.getInstance();
					final Channel channel = client.getChannel();
					final ClientHandler handler = client.getClientHandler();
					KSDialogList ksDialogList = verShell.getKsDialogList();
					if(ksDialogList != null) {
						ksDialogList.getDisplay().asyncExec(new Runnable() {
							public void run() {
								try {
									int msgType = msg.getMsgType();
									// For msgType 408 and 415 the records are dispatched without
									// switching the list or focusing a visitor. For 404 the list
									// is shown with false as its second argument.
									if(408 != msgType && 415 != msgType) {
										ksDialogList.showMicroList(KSMicroList.class, 404 != msgType);
									}
									for(MessageBean bean: records) {
										handler.dispatchMessage(bean, channel);
										if(408 != msgType && 415 != msgType) {
											Object msgContent = bean.getMsgContent();
											if(msgContent instanceof WxVisitorDialogForm) {
												WxVisitorDialogForm form = (WxVisitorDialogForm)msgContent;
												showMicroDialog(form);
											}
										}
									}
									refreshLastVisitorPanel(null);
								} catch(Exception e1) {
									PrintInfoUtil.print(e1);
								}
							}
						});
					}
				} catch(Exception e) {
					String message = e.getMessage();
					// 1901 gets a dedicated prompt naming the cs type. Every other error is shown
					// on the display thread.
					if(String.valueOf(1901).equals(message)) {
						if(verShell != null && verShell.isDisposed() == false) {
							String typeName = KSUtil.getString(msg.getCsType());
							KSPromptDialog.showErrorShort(verShell, KSUtil.getPromptingString(Messages.micro_unfollow, typeName));
						}
					} else Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							KSPromptDialog.showExceptionDefault(verShell, e);
						}
					});
					PrintInfoUtil.print("执行转接微信对话时出错", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 机器人——发送自动回复消息
	 * @param form
	 * @param toxmppjid
	 * @param recId
	 * @param content
	 * @return
	 */
	public WxDialogRecordForm sendRobotReply(WxVisitorDialogForm form, String toxmppjid, Long recId, String content) {
		try {
			String differSeconds = myDao.getDifferSeconds();//服务器和本地时间之差 秒
			// The server clock offset in seconds is applied to the local time. For example, "30"
			// gives local time + 30000 ms. A non-numeric value throws, and the method then returns
			// null.
			Date sendTime = new Date(new Date().getTime() + Long.parseLong(differSeconds) * 1000L);//消息生成时间 使用服务器的时间
			MessageBean bean = new MessageBean();
			bean.setActionType(1);
			form.getIsRobotReceive();
			form.getBaseCurCsId();
			bean.setMsgType(419);
			
			Integer customerId = currentCustomerId();
			bean.setSenderId(customerId);
			bean.setSenderName(currentNickName());
			// The time string stored here is read back at the localId line below, so the two must
			// stay in step.
			bean.setLanguageType(KSUtil.getNowTimeString());

			bean.setCompId(currentCompId());
			bean.setMsgContent(content);
			bean.setReceiverIds(toxmppjid);
			bean.setSendTime(sendTime);
			bean.setSiteId(customerId);
			bean.setSubType(NumberUtils.object2String(myDao.getIntegerConfigValue("a_robot_deposit_v")));
			if(form != null) {
				bean.setChannelType(toChannelCode(form));
			}
			
			MainClient client = MainClient.getInstance();
			client.sendMessage(bean);

			WxDialogRecordForm dialogRecordForm = new WxDialogRecordForm();
			dialogRecordForm.setRecId(recId);
			dialogRecordForm.setSender(myInfo().getBaseNickName());
			dialogRecordForm.setSendTime(sendTime);
			dialogRecordForm.setLocalId(KSUtil.getLong(bean.getLanguageType()));
			dialogRecordForm.setContent(content);
			dialogRecordForm.setRecType(2);
			dialogRecordForm.setCompId(bean.getCompId());
			dialogRecordForm.setLocalStatus(10);
			dialogRecordForm.setCustomerId(customerId);
			localMicroIml.saveDialogRecord(toxmppjid, dialogRecordForm, null);

			delTimeReplyMsg(recId);
			
			if(MainClient.getInstance().getState() == 2) {
				SocketCtrl.getInstance().setIdleSeconds(1);
			}
			
			return dialogRecordForm;
		} catch(Exception e) {
			PrintInfoUtil.print("socket请求消息 - 发送消息给微信！", e);
		}
		// Null on any failure. checkAutoResponse passes this straight to showDialogRecord.
		return null;
	}
	

	/**
	 * 转接 - 执行请求转接
	 * @param custInfo 转接的目标
	 * @param visitor
	 * @param desc
	 * @param force
	 * @param callback
	 */
	public void transDialog(final BaseCustInfoForm custInfo, final BaseVisitorInfoForm visitor, final String desc, final boolean force, final KsCommCommandImpl callback) {
		if(custInfo == null || visitor == null) {
			return;
		}
		new Job("doTrans") {			
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map map = new HashMap();
					final Integer baseCustomerId = custInfo.getBaseCustomerId();//接收方
					// Captured before the request so the UI step refreshes the same recId.
					final Long recId = visitor.getBaseRecId();
					map.put("recId", visitor.getBaseRecId());
					map.put("wxId", visitor.getBaseVisitorId());
					map.put("sourceName", KSMicroCtrl.this.currentNickName());//源方客服
					map.put("aimName", custInfo.getBaseNickName());//目标客服
					map.put("aimCustomerId", baseCustomerId);//目标客服
					map.put("desc", desc);
					map.put("isForce", force);
					map.put("commCsVer", "7.09.46");

					String channelCode = KSMicroCtrl.getInstance().getAccoutnTypeStr(visitor);
					map.put("channelType", channelCode);
					KsMessage message;
					// KS.isNewLongurl picks the JSON endpoint, which parses into
					// WxVisitorDialogForm. Otherwise the form-style endpoint is used.
					if(KS.isNewLongurl){
						message = (KsMessage) Httptools.requestCoreJson("wechat_transDialog", map, WxVisitorDialogForm.class);
					}else{
						message = (KsMessage)Httptools.requestCore("wx_transDialog", map);	
					}
					
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// The visitor is marked with the target only after the server accepted the
					// transfer.
					if(visitor instanceof WxVisitorDialogForm) {
						((WxVisitorDialogForm) visitor).setTranCsId(baseCustomerId);
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								KSMicroMessage microMsg = KSMicroCtrl.this.getMicroMessage();
								if(microMsg != null) {
									microMsg.setCloseEnabled(visitor.getBaseRecId(), false);
								}
								// A forced transfer opens the dialog and refreshes the
								// last-visitor panel. Otherwise existing entries are updated in
								// place, and the last-visitor panel only when it is the current
								// view.
								if(force) {
									showMicroDialog(visitor);
									KSMicroCtrl.this.refreshLastVisitorPanel(recId);
								} else {
									KSMicroList kSMicroList = KSMicroCtrl.this.getMicroList();
									if(kSMicroList != null) {
										kSMicroList.updateVisitor(visitor);
									}
									
									KSDialogList ksDialogList = verShell.getKsDialogList();
									Class viewClass = ksDialogList.getCurrentView();
									KSMicroLastPanel kSMicroLastPanel = ksDialogList.getMicroLastPanel();
									if(kSMicroLastPanel != null && KSLastVisitorList.class.equals(viewClass)) { //更新转接后的信息
										kSMicroLastPanel.updateVisitor(visitor);
									}
								}
							} catch(Exception e) {
								PrintInfoUtil.print(e);
							}
							// Runs even when the UI update above threw, so the caller always hears
							// back on success.
							callback.doCallback(null);
						}
					});
				} catch(Exception e) {
					String message = e.getMessage();
					if(String.valueOf(1901).equals(message)) {
						// On 1901, non-WeChat visitors go to doException. WeChat visitors get an
						// unfollow prompt with their nickname instead, but only while the
						// callback's shell is alive; otherwise the callback hears nothing.
						if(!(visitor instanceof WxVisitorDialogForm)) {
							callback.doException(e);
						} else {
							Shell shell = callback.getShell();
							if(shell != null && shell.isDisposed() == false) {
								WxVisitorDialogForm form = (WxVisitorDialogForm) visitor;
								callback.setLoading(false);
								String nickName = KSUtil.getString(form.getWxNick());
								KSPromptDialog.showErrorShort(shell, KSUtil.getPromptingString(Messages.micro_unfollow, nickName));
							}
						}
					} else {
						callback.doException(e);
					}
					PrintInfoUtil.print("执行转接微信对话时出错", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 显示微信公众号某个用户的对话详情
	 * @param visitor
	 */
	public void showMicroDialog(BaseVisitorInfoForm visitor) {
		// Touches SWT widgets, so callers must be on the display thread. Both callers here post it
		// through asyncExec.
		KSDialogList ksDialogList = verShell.getKsDialogList();
		ksDialogList.showMicroList(KSMicroList.class, true);
		KSMicroList kSMicroList = getMicroList();
		if(kSMicroList != null) {
			ksDialogList.setRecentUnread(false);
			kSMicroList.focusVisitor(visitor);
		}
	}
	
	/**
	 * 刷新自动回复设置
	 */
	public void refreshAutoResponse() {
		// Any running chain is cancelled before the settings are read, so a settings change never
		// leaves an old task running. purge drops cancelled tasks from the timer queue.
		timer.purge();
		if(autoReplyTask != null) {
			autoReplyTask.cancel();
			autoReplyTask = null;
		}
		WxPcAutoResponseForm form = getAutoResponseForm();
		if(form == null) {
			return;
		}
		boolean enabledWait = KSUtil.getBoolean(form.getEnabledWait());
		int waitTime = KSUtil.getInt(form.getWaitTime());
		// Nothing is scheduled when waiting is disabled, the wait time is not positive, or there
		// is no dialog map.
		if(!enabledWait || waitTime <= 0 || dialogRecIds == null) {
			if(autoReplyTask != null) {
				autoReplyTask.cancel();
				autoReplyTask = null;
			}
			return;
		}
		try {
			timer.schedule(createAutoResponseTask(), 0);
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}

	/**
	 * Throwable is caught because a TimerTask that throws cancels its whole java.util.Timer. Each
	 * call replaces autoReplyTask.
	 */
	public TimerTask createAutoResponseTask() {
		autoReplyTask = new TimerTask() {
			public void run() {
				try {
					checkAutoResponse();
				} catch (Throwable e) {
					PrintInfoUtil.print(e);
				}
			}
		};
		return autoReplyTask;
	}
	
	
	/**
	 * 自动回复
	 */
	private void checkAutoResponse(){
		long delay = 0;
		if(dialogRecIds != null && dialogRecIds.size() > 0) {
			WxPcAutoResponseForm form = getAutoResponseForm();
			if(form == null) {
				return;
			}
			// The wait time is configured in minutes and converted to seconds. For example, 5
			// gives 300.
			long waitTime = KSUtil.getLong(KSUtil.getString(form.getWaitTime())) * 60;
			String waitRespose = KSUtil.getString(form.getWaitRespose());
			for(Long wxId: dialogRecIds.keySet()) {
				Integer curCsId = null;
				WxVisitorDialogForm form_ = this.localMicroIml.getVisitorDialog(wxId);
				if(form_ != null) {
					if(form_ != null && isMiniProgramVisitor(form_)) {
						continue;
					}
					curCsId = form_.getBaseCurCsId();
				}
					
				// Only dialogs currently served by this customer service account are
				// auto-answered. Mini-program visitors are skipped above.
				if(!NumberUtils.isEqualsInt(curCsId, currentCustomerId())) {
					continue;
				}

				Long sendTime = dialogRecIds.get(wxId);
				// Stored send times are in milliseconds. This elapsed value is in seconds.
				long elapsed = (System.currentTimeMillis() - sendTime)/1000;
				if(elapsed >= waitTime) {
					//只有回复内容不为空时才自动回复
					if(!"".equals(waitRespose)) {
						showDialogRecord(sendRobotReply(form_, this.localMicroIml.getReceiverId(wxId), wxId, waitRespose));
					}
					dialogRecIds.remove(wxId);
					continue;
				}
				// 取最短的剩余等待时间
				long remain = waitTime - elapsed;
				if(delay != 0 && delay <= remain) {
					continue;
				}
				delay = remain;
			}
		}
		// An empty map ends the chain. New entries need refreshAutoResponse to start it again.
		if(dialogRecIds.size() < 1) {
			autoReplyTask = null;
		} else {
			// If every remaining entry was skipped, delay stays 0 and nothing is rescheduled.
			if(delay > 0 && autoReplyTask != null) {
				autoReplyTask = createAutoResponseTask();
				timer.schedule(autoReplyTask, delay * 1000);
			}
		}
	}
	
	public Integer currentCustomerId() {
		BaseCustInfoForm baseCustInfoForm = localMemoryService.getCustInfo();
		if(baseCustInfoForm != null) {
			return baseCustInfoForm.getBaseCustomerId();
		}
		return null;
	}
	
	public Integer currentCompId() {
		BaseCustInfoForm baseCustInfoForm = localMemoryService.getCustInfo();
		if(baseCustInfoForm != null) {
			return baseCustInfoForm.getBaseCompId();
		}
		return null;
	}
	
	public String currentLoginName() {
		BaseCustInfoForm baseCustInfoForm = localMemoryService.getCustInfo();
		if(baseCustInfoForm != null) {
			return baseCustInfoForm.getBaseLoginName();
		}
		return null;
	}
	
	public String currentNickName() {
		BaseCustInfoForm baseCustInfoForm = localMemoryService.getCustInfo();
		if(baseCustInfoForm != null) {
			return baseCustInfoForm.getBaseNickName();
		}
		return null;
	}
	
	/**
	 * Defaults to 4 when there is no customer info or it is neither known type.
	 */
	public Integer currentStatus() {
		Integer status = 4;
		BaseCustInfoForm baseCustInfoForm = localMemoryService.getCustInfo();
		if(baseCustInfoForm instanceof PcCustomerInfo) {
			status = ((PcCustomerInfo) baseCustInfoForm).getBaseStatus();
		} else if(baseCustInfoForm instanceof McCustInfoForm) {
			status = ((McCustInfoForm) baseCustInfoForm).getBaseStatus();
		}
		return status;
	}
	
	/**
	 * Cached on first non-null lookup. A null result is looked up again on the next call.
	 */
	public KSMicroList getMicroList() {
		if(microList == null) {
			microList = verShell.getKsDialogList().getMicroList();
		}
		return microList;
	}
	
	public KSMicroMessage getMicroMessage() {
		if(microMessage == null) {
			microMessage = verShell.getMicroMessage();
		}
		return microMessage;
	}
	
	public KSIconBtn getIconBtn() {
		if(iconBtn == null) {
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if(ksDialogList != null) {
				iconBtn = ksDialogList.getWaitingBtn();
			}
		}
		return iconBtn;
	}

	/**
	 * 微信 - 历史对话记录查询11
	 * @param recId	微信对话记录RecId
	 * @param visitor
	 * @param showDialogRecords
	 * @param callback
	 */
	public void queryHistory(final Long recId, final BaseVisitorInfoForm visitor, final boolean showDialogRecords, final KsCommCommand callback) {
		if(recId == null) {
			return;
		}
		new Job("queryHistory") {			
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// With a visitor, temp records are tried first. The server history is used
					// when they are empty or fail.
					if(visitor != null) {
						queueTempRecordQuery(visitor.getBaseVisitorId(), visitor, new KsCommCommandImpl(verShell) {
							@Override
							public void doException(Throwable e) {
								loadHistoryRecords(recId, visitor, callback);
							}
							@Override
							public void handleResult(Object bean) {
								List<WxDialogRecordForm> list = (List<WxDialogRecordForm>) bean;
								if(list != null && list.size() > 0) {
									callback.doCallback(list);
								} else {
									loadHistoryRecords(recId, visitor, callback);
								}
							}
						});
					} else {
						loadHistoryRecords(recId, visitor, callback);
					}
				} catch(Exception e) {
					callback.doException(e);
					PrintInfoUtil.print("查询历史记录11", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	

	/**
	 * 微信 - 服务器查询历史对话记录22
	 * @param recId
	 * @param visitor
	 * @param callback
	 */
	public void loadHistoryRecords(final Long recId, final BaseVisitorInfoForm visitor, final KsCommCommand callback) {
		loadHistoryRecord(recId, visitor, callback, false);
	}
	
	/**
	 * 微信 - 历史对话记录查询2222
	 * @param recId
	 * @param visitor
	 * @param callback
	 * @param needRefresh
	 */
	public void loadHistoryRecord(final Long recId, final BaseVisitorInfoForm visitor, final KsCommCommand callback, final boolean needRefresh) {
		new Job("newHistoryRecord") {			
			protected IStatus run(IProgressMonitor monitor) {
				try {
					WxDialogInfoHisForm historyForm = localMicroIml.getDialogInfoHis(null, recId);
					// When nothing is held locally, callback receives null first, then the record
					// list, then the WxDialogInfoHisForm. Callbacks must check each argument's
					// type.
					if(historyForm == null) {
						callback.doCallback(null);
						Map map = new HashMap();
						map.put("recId", recId);
						String channelCode = KSMicroCtrl.getInstance().getAccoutnTypeStr(visitor);
						map.put("channelType", channelCode);
						
						KsMessage message = (KsMessage) Httptools.requestCore("wx_loadDialogInfo", map);
						if(message.getCode() != 8) {
							throw new ServerException(message.getCode());
						}
						Object bean = message.getBean();
						if(bean instanceof WxDialogInfoHisForm) {
							final WxDialogInfoHisForm dialogInfo = (WxDialogInfoHisForm) bean;
							localMicroIml.saveDialogInfoHis(null, dialogInfo);
							
							final WxVisitorDialogForm queryForm = new WxVisitorDialogForm();
							queryForm.setLastRecId(recId);
							queryForm.setChannelType(channelCode);
							// Inverted on purpose: the visitor dialog is refreshed only when
							// needRefresh is false.
							final boolean reloadFlag = !needRefresh;
							queryDialogRecords(queryForm, "wx_queryDialogRecords", true, new KsCommCommand() {
								@Override
								public void doException(Throwable e) {
									callback.doCallback(dialogInfo);
								}
								@Override
								public void doCallback(Object obj) {
									if(reloadFlag) { 
										refreshVisitorDialog(queryForm);
									}
									PrintInfoUtil.print("  查询历史记录 queryHistoryRecord: 33333");
									List<WxDialogRecordForm> list = (List<WxDialogRecordForm>) obj;
									callback.doCallback(list);
									callback.doCallback(dialogInfo);
								}
								
							}, reloadFlag);
						}
					} else {
						// Local hit: callback gets the stored summary first, then the local
						// records. Errors from the local load are ignored.
						callback.doCallback(historyForm);
						PrintInfoUtil.print("  查询历史记录 queryHistoryRecord: 11111111111111");
						localMicroIml.loadDialogRecords("", recId, new KsCommCommand() {
							@Override
							public void doException(Throwable e) {
								
							}
							@Override
							public void doCallback(Object obj) {
								callback.doCallback(obj);
							}
						});
					}
				} catch(Throwable e) {
					PrintInfoUtil.print("服务器查询微信历史记录11", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	
	/**
	 * 微信 - 排队临时聊天记录
	 * @param key
	 * @param visitor
	 * @param callback
	 */
	public void queueTempRecordQuery(String key, final BaseVisitorInfoForm visitor, final KsCommCommandImpl callback) {
		if(visitor == null) {
			return;
		}
		boolean needRun = false;
		final Long recId = visitor.getBaseRecId();
		// Locks on the class because pendingCallbacks is static. Finished recIds and a null key go
		// straight to the local query. An in-flight recId only queues callback. Otherwise the
		// recId is registered and the server query runs.
		synchronized (KSMicroCtrl.class) {
			if(finishedRecIds.contains(recId) || key == null) {
				
			} else {
				if(pendingCallbacks.containsKey(recId)) {
					List<KsCommCommand> list = pendingCallbacks.get(recId);
					if(list != null && callback != null) {
						// A null callback is not queued.
						list.add(callback);
					}
					return;
				} else {
					pendingCallbacks.put(recId, new ArrayList<KsCommCommand>());
					needRun = true;
				}
			}
		} 
		
		if(needRun) {
			new Job("queryTempRecord") {		
				protected IStatus run(IProgressMonitor monitor) {
					try {
						String requestUrl = "wx_queryTempDialogRecords";
						if(KS.isNewLongurl){
							requestUrl = "wechat_queryDialogRecords";
						}
						KSMicroCtrl.this.queryDialogRecords(visitor, requestUrl, true, new KsCommCommand() {
							@Override
							public void doException(Throwable e) {
								if(callback != null) {
									callback.doException(e);
								}
							}
							@Override
							public void doCallback(Object obj) {
								// After the server query the visitor dialog is refreshed before
								// reading the local temp records.
								KSMicroCtrl.this.refreshVisitorDialog(visitor);
								if(callback != null) {
									queryLocalTempRecords(key, recId, callback);
								}
							}
							
						}, false);
					} catch(Exception e) {
						PrintInfoUtil.print("查询临时对话记录", e); 
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		} else {
			queryLocalTempRecords(key, recId, callback);
		}
	}
	

	/**
	 * 本地命中缓存查询
	 */
	public void queryCachedRecords(final String key, final BaseVisitorInfoForm visitor, final KsCommCommandImpl callback) {
		// visitor must be non-null. Local records are tried first, and queryHdRecords runs only
		// when they are empty.
		this.queryLocalTempRecords(key, visitor.getBaseRecId(), new KsCommCommandImpl() {
			@Override
			public void handleResult(Object obj) {
				List<WxDialogRecordForm> list = (List<WxDialogRecordForm>) obj;
				if(list == null || list.size() < 1) {
					queryHdRecords(key, visitor, callback);
				} else {
					callback.doCallback(list);
				}
			}
		});
	}
}
