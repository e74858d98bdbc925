/*
 * Handles the operator's side of a chat message panel. It sends replies to SDK and Ete visitors,
 * polls new dialogue records every few seconds, marks messages read and revokes them, asks the
 * robot-assist and voice-to-text services for results, and builds HTML snippets that go into the
 * record panel. Network work runs in Eclipse Jobs, and widget updates go back to the SWT UI thread
 * through Display.asyncExec. Server replies are KsMessage objects whose code is checked against 8.
 * Any other code becomes a ServerException that is caught inside the same job and logged or passed
 * to a callback. currentRecId and messagePanel tie revoke, read and robot handling to the visitor
 * whose dialogue is open, and the static syncTimer and syncRecId are shared by every instance.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.callback.SdkGotoDialogCallBack;
import cn.jalsavel.callback.SdkSendMessageCallback;
import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.maintool.history.DialogueClassify;
import cn.jalsavel.cs.micro.KSMessagePant;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBMessageStatusImpl;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.frame.from.KSMessageStatus;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.config.ModelVisitorInfo;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MessagePantCtrl extends KSCtrl {

	/**
	 * Main window shell, taken from MainCtrl in the constructor; it supplies the micro message
	 * panel, the dialog list and the manual-customer panel.
	 */
	protected KSVerShell verShell;

	/**
	 * Singleton captured once when the field is initialised; dialog-list control and local DB
	 * access go through it.
	 */
	protected MainCtrl mainCtrl = MainCtrl.getInstance();

	/**
	 * recId of the visitor whose dialogue is open; read marks, revoke refreshes, robot switching
	 * and isRobotAvailable all compare against or fall back to it.
	 */
	protected Long currentRecId;

	/**
	 * Panel whose record panel receives appended HTML, read marks and revoke replacements; its
	 * isSending flag also gates the robot switch-off in sendVisitorMessage.
	 */
	protected KSPanel messagePanel;

	/**
	 * Cached result of verShell.getMicroMessage(), filled lazily by getMicroMessage.
	 */
	private KSMessagePant microMessage ;

	/** 同步对话消息 ***/
	private static Timer syncTimer ;
	/**
	 * Per-instance polling task, created and scheduled once on the first call to startSyncRecords
	 * that passes every guard.
	 */
	private TimerTask syncTask ;
	/**
	 * Static, so the running task always reads the recId from the most recent startSyncRecords
	 * call; switching visitors retargets polling without rescheduling.
	 */
	private static Long syncRecId;
	/**
	 * Cached answer to the AF_SYNC_RECORDS increment-service check; null means not yet looked up,
	 * and a cached false keeps polling off for this instance.
	 */
	private Boolean syncEnabled;

	public MessagePantCtrl() {
		// verShell must be set before any getter here is used, because every panel lookup goes
		// through it.
		verShell = mainCtrl.getMainShell();
	}

	/** 向SDK访客发送消息 */
	public void sendVisitorMessage(KSDialogList dialogList,final BaseVisitorInfoForm visitorForm, final  String content) {
		// Shifts the local clock by the configured offset in seconds so the record's addTime
		// follows the server's time; for example "-5" moves it 5000 ms earlier. A value that is
		// not a number makes Long.parseLong throw before anything is sent.
		String differSeconds = myDao.getDifferSeconds() ;
		Date nowDate = new Date(new Date().getTime()+ (Long.parseLong(differSeconds) * 1000)) ;
		final String visitorId = visitorForm.getBaseVisitorId();
		final Long recId = visitorForm.getBaseRecId();
		Integer baseCurStatus = visitorForm.getBaseCurStatus();
		final Integer cmdType;
		final Integer recType;

		// Visitor status 5 or 6 selects command 731 with record type 9; any other status,
		// including null, uses 713 with type 2. recType drives both the sent message and the HTML
		// rendering below.
		if (NumberUtils.isEqualsInt(baseCurStatus, 5)
				|| NumberUtils.isEqualsInt(baseCurStatus, 6)) {
			cmdType = 731;
			recType = 9;
		} else {
			cmdType = 713;
			recType = 2;
		}

		final SdkTdDialogRecordForm sdkRecord = new SdkTdDialogRecordForm();
		BaseCustInfoForm info = myInfo();
		sdkRecord.setRecId(recId);
		sdkRecord.setSenderName(info.getBaseNickName());
		sdkRecord.setAddTime(nowDate);
		// The time-based localId is sent with the message and kept on the record, so the server
		// copy and the local copy carry the same key.
		sdkRecord.setLocalId(KSUtil.getNowTimeString());
		sdkRecord.setRecContent(content);
		sdkRecord.setRecType(recType);
		sdkRecord.setCompId(info.getBaseCompId());

		sdkRecord.setLocalStatus(10);
		sdkRecord.setSenderId(info.getBaseCustomerId());

		final Integer cmdTypeValue = cmdType;
		final Integer recTypeValue = recType;
		// The echo HTML is built before the job starts so it can be shown at once, whatever the
		// send later returns.
		String messageHtml = HtmlUtil.parseHtmlMessage2Div(sdkRecord, recType);

		// The send runs off the UI thread; any exception is only logged, and the job always
		// reports OK_STATUS, so a failed send leaves the echo on screen.
		Job job = new Job("reqSendMessageToSdk") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KSSDKCtrl.getInstance().sendMessageToWx(visitorId,
							recId, content, sdkRecord.getLocalId(), cmdTypeValue,recTypeValue);

					// 成功提交消息内容到服务器后，判断机器人领入是否为true且不是正在发送
					boolean isSendRobot = NumberUtils.object2boolean(visitorForm.getBaseIsRobotReceive()) && !(messagePanel.isSending());
					// 有断言窗口的不发关闭机器人消息给后台
					if (isSendRobot) {
						// After a successful send, with robot receiving on and the panel not busy
						// sending, robot receiving is switched off unless the visitor's current cs
						// is a robot or config a_robot_deposit_v equals 1. A missing config value
						// counts as not 1.
						boolean isLazyAssert = mainCtrl.getDialogListCtrl().isRobotById(visitorForm.getBaseCurCsId());
						if (!isLazyAssert) {
							Integer depositValue = ResourceInterface.myDao.getIntegerConfigValue("a_robot_deposit_v");
							isLazyAssert = Objects.nonNull(depositValue)
									&& NumberUtils.isEqualsInt(depositValue, 1);
							if (!isLazyAssert) {
								visitorForm.setBaseIsRobotReceive(false);
								switchRobot(false, "MessagePantCtrl  sendSdkVisitor");
							}
						}

					}
					// Customer status 2 is set only when sendMessageToWx returned without
					// throwing.
					Integer customerId = info.getBaseCustomerId();
					localMemoryService.setCustStatus(recId, customerId, 2);

					// Dialog-list widgets are touched only through asyncExec from this job thread;
					// a null dialogList skips the UI refresh but the message is still sent.
					if (dialogList != null) {
						dialogList.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								//通知会话订阅，更新
								dialogList.onNewMessage(recId);
								dialogList.handleSdkRecordRefresh(sdkRecord);
								KSRecentContact recentContact = dialogList.getRecentContact();
								if(recentContact != null){
									recentContact.updateLastRecord(recId, content, sdkRecord.getAddTime()) ;
								}
							}
						});
					}
				} catch(Exception  e ){
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		// Scheduled after the job, so the local echo is queued on the UI thread independently of
		// when the network send finishes.
		showMessageHtml(messageHtml);
	}

	/** 发送Ete消息 */
	public void sendEteMessage(final  String sourceKey,final String content) {
		// Sends through the Ete HTTP helper in a job; the callback, not this method, handles the
		// result, and errors are only logged.
		Job job = new Job("reqSendMessageToEte") {
			protected IStatus run(IProgressMonitor monitor) {
				EteSysCtrl.getInstance().getHttpUtils().sendMessage(content, new SdkSendMessageCallback() {

					@Override
					public void againGotoDialog(String content) {
						// When the helper reports the dialogue must be reopened, the same content
						// is handed to openDialogAndSend.
						openDialogAndSend(content);
					}

					public void onSuccess() {}

					@Override
					public void onError(int code, String errorMessage) {
						PrintInfoUtil.print("[消息发送错误] code: " + code + "    message:" + errorMessage);
					}

					@Override
					public void onSuccess(SdkTdDialogRecordForm sdkTdDialogRecordForm) {
						//把消息返回显示到自己界面
						EteSysCtrl.getInstance().showRecord(sdkTdDialogRecordForm);
						// On success the record is shown, stored locally under sourceKey, then
						// saved again asynchronously through EteSysCtrl.
						LocalDBSDKImpl.getInstance().saveRecordWithCallback(sourceKey, sdkTdDialogRecordForm, null);
						EteSysCtrl.getInstance().saveRecordAsync(sdkTdDialogRecordForm);

					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/** 如果对话关闭了，消息发送时重新开启窗口并把信息发送出去 */
	public void openDialogAndSend(final String content) {
		// Chains two requests: gotoDialog first, and only on its success pushes the visitor info,
		// shows the toolbar, marks the dialogue ready and sends the content. Errors at either step
		// are ignored, and the inner againGotoDialog does nothing, so this never loops back on
		// itself.
		Job job = new Job("openWinAndSend") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				SdkGotoDialogCallBack gotoDialogCallBack = new SdkGotoDialogCallBack() {
					@Override
					public void onError(int code, String errorMessage) {
					}

					public void onSuccess() {
					}

					@Override
					public void onSuccess(final ModelVisitorInfo visitorInfo) {
						EteSysCtrl.getInstance().pushVisitorInfo(visitorInfo);
						EteSysCtrl.getInstance().setRecordToolBarVisible(true);
						EteSysCtrl.getInstance().setDialogReady(true);
						SdkSendMessageCallback callback = new SdkSendMessageCallback() {

							@Override
							public void againGotoDialog(String content) {
							}

							public void onSuccess() {
							}

							@Override
							public void onError(int code, String errorMessage) {
							}

							@Override
							public void onSuccess(SdkTdDialogRecordForm sdkTdDialogRecordForm) {
								List<SdkTdDialogRecordForm> sdkTdDialogRecordForms = new ArrayList<SdkTdDialogRecordForm>();
								sdkTdDialogRecordForms.add(sdkTdDialogRecordForm);
								// The returned record is shown after the visitor's preRecId and
								// saved under the visitor id from the reopened dialogue.
								Long preRecId = EteSysCtrl.getInstance().getSdkData().getVisitorInfo().getPreRecId();
								EteSysCtrl.getInstance().showRecords(sdkTdDialogRecordForms,preRecId);

								LocalDBSDKImpl.getInstance().saveRecordWithCallback(visitorInfo.getVisitorId(), sdkTdDialogRecordForm, null);
								EteSysCtrl.getInstance().saveRecordAsync(sdkTdDialogRecordForm);
							}
						};
						// 对话窗口开启后发送消息
						EteSysCtrl.getInstance().getHttpUtils().sendMessage(content, callback);
					}
				};
				// 请求获取对话窗口
				EteSysCtrl.getInstance().getHttpUtils().gotoDialog(gotoDialogCallBack);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Can be called from any thread, since the append itself is queued on the default display.
	 */
	protected void showMessageHtml(final String html) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				getMicroMessage().getRecordPanel().appendHtml(html);
			}
		});
	}

	/**
	 * Only a non-null panel is cached; if the shell returns null, the next call asks again.
	 */
	protected KSMessagePant getMicroMessage() {
		if (microMessage == null) {
			microMessage = verShell.getMicroMessage();
		}
		return microMessage;
	}

	/**
	 * Not cached; the manual-customer record panel is fetched from the shell on every call.
	 */
	protected KSMessagePant getManualCustomerMessage() {
		return verShell.getManualCustomer().getMessageRecord();
	}

	/** 发送推荐敏感词的次数 */
	public void countSensitiveWordSend(final Long recId, final String recommendHtml,final String sentHtml) {
		// Without a recommended text there is nothing to compare, so no job is started.
		if (recommendHtml == null) {
			return;
		}
		Job job = new Job("updateRSWCount1") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Both sides are reduced to plain text before comparing, so only a sent text
					// exactly equal to the recommendation counts as using it.
					String recommendText = HtmlUtil.Html2Text(recommendHtml);
					String sentText = HtmlUtil.Html2Text(sentHtml);
					if (recommendHtml != null) {
						if (recommendText.equals(sentText)){
							// The count update runs in its own job through
							// updateSensitiveWordCount, keyed by the recId as a string.
							updateSensitiveWordCount(String.valueOf(recId));//更新发送推荐敏感次数
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("发送推荐敏感词的次数", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/** 发送推荐敏感词的次数 */
	public void updateSensitiveWordCount(final String id) {
		// Posts the id to sensitiveWords_updatecount; a code other than 8 is thrown and only
		// logged, and nothing is retried.
		Job job = new Job("updateRSWCount") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("id", id);
					KsMessage message  = (KsMessage)Httptools.requestCore("sensitiveWords_updatecount", params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					PrintInfoUtil.print("发送推荐敏感词的次数成功！");
				} catch (Exception e) {
					PrintInfoUtil.print("发送推荐敏感词的次数", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/** 增量下载临时访客对话消息 */

	protected void startSyncRecords(Long recId , int currentTabIndex) {
		// A null recId or any tab other than 1 returns without touching an already scheduled task,
		// which keeps polling the previous syncRecId.
		if (recId == null) {
			return;
		}
		if (currentTabIndex != 1) {
			return;
		}
		// The increment-service check runs once per instance; the cached result is reused on later
		// calls.
		if (syncEnabled ==null) {
			syncEnabled = localMemoryService.hasIncrementService(IncrementServices.AF_SYNC_RECORDS.name());
		}
		if (!NumberUtils.object2boolean(syncEnabled)) {
			return;
		}
		// Set before the task exists, so the first tick already polls this visitor.
		syncRecId = recId;
		// The timer is static and obtained once from KSUtil.getVisitorTime, so every instance
		// schedules onto the same timer.
		if (syncTimer == null) {
			syncTimer = KSUtil.getVisitorTime();
		}
		// purge drops cancelled tasks from the shared timer's queue before a new task may be
		// added.
		syncTimer.purge();
		// The task is scheduled only once per instance: the first run comes after 5000 ms and then
		// every 5000 ms. Later calls only change syncRecId.
		if (syncTask == null) {
			syncTask = new TimerTask() {
				@Override
				public void run() {
					// Each tick starts a Job, so the HTTP request does not hold up the shared
					// timer thread.
					if (syncRecId == null) return;
					Job job = new Job("synchronousRecords") {
						protected IStatus run(IProgressMonitor monitor) {
							try {
								// The lookup is made with false; a visitor that is not found skips
								// the tick.
								TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfoOrCreate(syncRecId, false);
								if (visitorInfo == null) return Status.OK_STATUS ;
								Integer currentStatus = visitorInfo.getBaseCurStatus();
								// Only statuses 1, 2 and 4 are polled; any other status, including
								// null, skips the request.
								boolean isActive = NumberUtils.isEqualsInt(currentStatus, 1)
												|| NumberUtils.isEqualsInt(currentStatus, 2)
												|| NumberUtils.isEqualsInt(currentStatus, 4);
								if (!isActive) return Status.OK_STATUS ;
								// The query starts one second after the last stored record time,
								// so a last record at 10:00:05 asks from 10:00:06 and does not
								// fetch that stored record again.
								Date localDate = KSUtil.stringDateAndTimeToDate(mainCtrl.localDBService.findLastRecordTime(syncRecId));
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(localDate);
								calendar.add(Calendar.SECOND ,1);
								Date diffDate = calendar.getTime();
								String addTime = KSUtil.dateToTimestampString(diffDate);
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("recId", syncRecId);
								params.put("addTime", addTime);
								KsMessage message  = (KsMessage)Httptools.requestCore("cs_query_tdRecord", params);
								if(message.getCode() != 8){
									throw new ServerException(message.getCode());
								}
								List recordForms = (List)message.getBean();
								// Records are saved and the current view refreshed on the UI
								// thread only when the server returned at least one record.
								if (recordForms != null && recordForms.size() > 0) {
									localDBService.saveRecords(recordForms);
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											KSDialogList dialogList = verShell.getKsDialogList();
											dialogList.refreshCurrentView();
										}
									}) ;
								}
							}  catch (Throwable  e){
								PrintInfoUtil.print("根据recId、addTime下载临时访客对话记录(在线客服)", e);
							}
							return Status.OK_STATUS;
						}
					};
					job.schedule();
				}
			};
			syncTimer.schedule(syncTask, 5000, 5000);			//5s同步一次
		}
	}

	/** 对话分类 */
	public void openDialogueClassify(Shell shell,BaseVisitorInfoForm visitorInfo) {
		try {
			DialogueClassify window = new DialogueClassify(
					shell,this, visitorInfo);
			window.open();
		} catch (Exception ex) {
			PrintInfoUtil.print("对话标签",ex);
		}
	}

	/**  查询数据  */
	public void queryData(final String url, final Map<String, Object> params, final KsCommCommand callback){
		// Either doCallback with the bean or doException with the failure is queued on the UI
		// thread; a code other than 8 also goes to doException.
		Job job = new Job("queryData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage message  = (KsMessage)Httptools.requestCore(url, params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean() ;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(bean);
						}
					});
				} catch(final Throwable e){
					PrintInfoUtil.print("查询数据 url:"+url, e);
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


	/**  查询数据  */
	public void queryDataJson(final String url, final Map<String, Object> params, final KsCommCommand callback){
		// Same flow as queryData but through requestCoreJson with a null third argument.
		Job job = new Job("queryData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage message  = (KsMessage)Httptools.requestCoreJson(url, params,null);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean() ;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(bean);
						}
					});
				} catch (final Throwable e){
					PrintInfoUtil.print("查询数据 url:"+url, e);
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

	/**  保存数据  */
	public void saveClassifyData(final String url, final Map<String, Object> params, final  KsCommCommandImpl callback){
		// Saves classification data, passing the bean to doCallback on the UI thread.
		Job job = new Job("queryData") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					KsMessage message  = (KsMessage)Httptools.requestCore(url, params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					final Object bean = message.getBean() ;
					Display.getDefault().asyncExec(() -> callback.doCallback(bean));
				}catch(final Throwable e){
					String message = e.getMessage();
					// When saving to dialogClassify_classified fails with the exception message
					// "1254", the same params are sent to his_dialogClassify_update instead.
					if("dialogClassify_classified".equals(url) && String.valueOf(1254).equals(message)){
						try {
							KsMessage msg  = (KsMessage)Httptools.requestCoreJson("his_dialogClassify_update", params,null);
							if(msg.getCode() != 8){
								throw new ServerException(msg.getCode());
							}
							final Object saveBean = msg.getBean() ;
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									callback.doCallback(saveBean);;
								}
							});
						}catch(final Exception e1){
							// If that fallback also fails, its own error is only logged, and the
							// callback receives the first exception e.
							PrintInfoUtil.print("保存数据  url:"+url, e1);
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									callback.doException(e);
								}
							});
						}
					}else{
						PrintInfoUtil.print("保存数据  url:"+url, e);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								callback.doException(e);
							}
						});
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/** 消息阅读标记  */
	public void markMessageRead(MessageBean message ){
		// Only String content is handled; any other content type leaves the message unmarked.
		Object msgContent = message.getMsgContent();			//消息正文信息
		if(msgContent !=null && msgContent instanceof String){
			final String content = (String)msgContent ;
			Object receiverIds = message.getReceiverIds();			//消息接收者
			String recId = null ;
			// A String[] receiver list uses its first element, and a plain String is used as is.
			if(receiverIds instanceof String[]){
				recId = ((String[])receiverIds)[0];
			}else if(receiverIds instanceof String ){
				recId = (String)receiverIds ;
			}
			// Only messages for the open visitor are marked; ids are compared as text, so "123"
			// matches currentRecId 123L.
			if (recId != null && currentRecId != null && message.getMsgContent() instanceof String && recId.equals(currentRecId.toString())) {// 同一个访客
				// languageType carries the message's localId here; without it nothing is marked.
				String localId = message.getLanguageType();
				if(localId != null ){
					KSMessageRecordAbstract ksmra = messagePanel.getRecordPanel();
					if (ksmra != null){		//读消息
						ksmra.markUnrecalled(localId ,content);
					}
					//更新消息为已读
					KSMessageStatus status = new KSMessageStatus();
					// The read status is stored with recType 2 even when no record panel exists to
					// update.
					status.setRecId(NumberUtils.object2Long(recId));
					status.setRecType(2);
					status.setLocalId(localId);
					status.setStatus(KSKey.MESSAGESTATUS.STATUS_READ.label());
					LocalDBMessageStatusImpl.getInstance().saveStatus(status);
				}
			}
		}
	}

	/** 消息撤回处理  */
	public void handleNewsUnread(final Composite composite ,final String[] parts ){
		// A null array returns before any job starts.
		if (parts == null) {
			return;
		}
		Job job = new Job("newsUnreCalled") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// parts holds recId, revoked message localId, revoke time in milliseconds and
					// original sender id; fewer than four entries do nothing.
					if (parts.length > 3) {
						Long recId = NumberUtils.object2Long(parts[0]);	//当前消息id
						if(recId == null)return Status.OK_STATUS ;
						BaseVisitorInfoForm visitorInfo = localMemoryService.findVisitorInfo(recId);
						Integer cusId = NumberUtils.object2Integer(parts[3]) ;	//原发送人
						Long reaId = NumberUtils.object2Long(parts[1]);		//当前撤回消息id
						Long time = NumberUtils.object2Long(parts[2]) ;		// 撤回消息时间
						String addTime = KSUtil.dateToTimestampString(new Date(time));
						if(visitorInfo instanceof TdVisitorInfoForm){
							TdVisitorInfoForm td  = (TdVisitorInfoForm)visitorInfo ;
							BaseCustInfoForm mrcu = myInfo();
							// Web-visitor revokes need the current user to be the original sender
							// or isUserType(cusId) to be true.
							if (NumberUtils.isEqualsInt(mrcu.getBaseCustomerId(), cusId) || isUserType(cusId)) {//管理员也可以撤消息
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("recId", recId);
								params.put("localId", reaId);
								params.put("siteId", td.getSiteId());
								params.put("senderName", mrcu.getBaseNickName());
								// The local revoke steps run only after oc_msg_revoke returns code
								// 8.
								KsMessage message  = (KsMessage)Httptools.requestBs("oc_msg_revoke", params);
								if(message.getCode() != 8){
									throw new ServerException(message.getCode());
								}
								//将消息修改成撤回
								localDBService.updateMessageType(recId, reaId, addTime, mrcu.getBaseCustomerId());
								// Customer level -1, the open-view refresh and the dialog-list
								// refresh follow the local DB update, in that order.
								localMemoryService.setCustLevel(recId, -1);
								refreshRevokedRecord(recId, reaId, mrcu.getBaseCustomerId());
								mainCtrl.getDialogListCtrl().refreshVisitor(recId);
							}
						}else if(visitorInfo instanceof SdkTdVisitorInfoForm){//sdk访消息撤回
							SdkTdVisitorInfoForm stv = (SdkTdVisitorInfoForm)visitorInfo ;
							MessagePantCtrl.this.revokeSdkMessage(stv,cusId,reaId,recId,addTime);
						}
					}
				}catch(final Throwable e){
					// Any failure, including a non-8 server code or unparsable parts, is shown on
					// the composite as a three-second tip from the UI thread.
					final String err = KSPromptDialog.resolveErrorMessage(e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							show3SecondErrorTip(composite, err);
						}
					});
					PrintInfoUtil.print(" 消息撤回:",e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule() ;
	}

	/**
	 * Has an empty body, so calling it does nothing unless a subclass overrides it.
	 */
	public void onMessageRevoked(Long recId,Long localId,String addTime ,Integer cusId){
	}


	private void revokeSdkMessage(SdkTdVisitorInfoForm stv ,Integer cusId , Long reaId,Long recId ,String addTime)throws Exception {
		// The SDK path checks cusId against the visitor's current cs id rather than the caller's
		// own id; isUserType(cusId) also allows it.
		if (NumberUtils.isEqualsInt(stv.getBaseCurCsId(), cusId) || isUserType(cusId)) {//管理员也可以撤消息
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("recId", recId);
			params.put("localId", reaId);
			params.put("senderName", myInfo().getBaseNickName());
			params.put("channelType", "sdk");
				// Sent through channel_msg_revoke with channelType "sdk"; a non-8 code propagates
				// to handleNewsUnread's catch, which shows the error tip.
				KsMessage message  = (KsMessage)Httptools.requestCoreJson("channel_msg_revoke", params,null);
				if(message.getCode() != 8){
					throw new ServerException(message.getCode());
				}
				// The SDK local store is keyed by visitor id; after it, the same memory and view
				// updates as the web path run, plus clearing the selected visitor.
				LocalDBSDKImpl.getInstance().updateRecordType(stv.getVisitorId(), recId, reaId, addTime, myInfo().getBaseCustomerId());

				/**更新内存的值*/
				localMemoryService.setCustLevel(recId, -1);
				refreshRevokedRecord(recId,reaId,myInfo().getBaseCustomerId());
				mainCtrl.getDialogListCtrl().refreshVisitor(recId);
				mainCtrl.getMainShell().getKsDialogList().clearSelectedVisitor();
		}

	}

	/** 收到消息后的撤回消息处理  */
	public void revokeRecMessage(final MessageBean message ){
		// Handles a revoke pushed to this client; a null message returns before any job is
		// scheduled.
		if(message == null)return;
		Job job = new Job("recMsgRevoke") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Object msgContent = message.getMsgContent();			//消息正文信息
					// Only Map content with recId, localId and customerId is processed; other
					// content is ignored.
					if(msgContent instanceof Map){
						@SuppressWarnings("unchecked")
						Map<String, Object> map  = (HashMap<String, Object>)msgContent ;
						Long rkId = NumberUtils.object2Long(map.get("recId")) ;
						Long reaId = NumberUtils.object2Long(map.get("localId")) ;
						Integer cusId = NumberUtils.object2Integer(map.get("customerId")) ;
						// The open view is refreshed before the DB update, which is called with a
						// null addTime.
						refreshRevokedRecord(rkId,reaId,cusId);
						localDBService.updateMessageType(rkId, reaId, null, cusId);
						/**更新内存的值*/
						localMemoryService.setCustLevel(rkId, -1);
						mainCtrl.getDialogListCtrl().refreshVisitor(rkId);;
					}
				}catch(Throwable e){
					PrintInfoUtil.print(" 查询对话分类的数据:",e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule() ;
	}

	/**
	 * Looks up the record panel and replaces a revoked message's HTML.
	 */
	private void refreshRevokedRecord(Long visId, Long reaId, Integer cusId) {
		try {
			boolean isOpen = NumberUtils.isEqualsLong(visId, currentRecId);		// 对应的访客打开
			// Only the open visitor is updated, and only when both the sender id and the message
			// id are present; the message with id reaId gets HtmlUtil's revoke text for that
			// sender.
			if (isOpen && cusId != null && reaId != null) {
				KSMessageRecordAbstract ksmra = messagePanel.getRecordPanel();
				if (ksmra != null) {
					String revokeStr = HtmlUtil.getRevokeStr(cusId);
					ksmra.refreshMessage(String.valueOf(reaId), revokeStr);
				}
			}
		} catch (Exception ignored) {

		}
	}

	/**  查询辅助机器人    */
	public void queryAssistantRobot(final String str,final KsCommCommand callback){		//问题对应答案处理
		// Blank input returns without a job or any callback.
		if(KSUtil.isEmpty(str))return;
		Job job = new Job("AuxiliatyRobot") {
			@SuppressWarnings("unchecked")
			protected IStatus run(IProgressMonitor monitor) {
				String localId = null;
				try {
					// Example: "12§L1§hello§q9" gives recId 12, localId "L1", question "hello",
					// qId "q9"; fewer than four parts end the job silently.
					String[] temp = str.split("§");
					if (temp.length > 3) {
						Long recId = NumberUtils.object2Long(temp[0]);
						localId = temp[1];
						String question = temp[2];
						String qId = temp[3];

						Map<String, Object> params = new HashMap<>();
						params.put("localId", localId);
						params.put("recId", recId);

						// A loading block with id robot_<localId> and style 2 is sent first,
						// called directly on the job thread, so the later answer with the same id
						// and style can replace it.
						if (callback != null) {
							Map<String, Object> loadingMap = new HashMap<>() ;
							loadingMap.put("localId", localId);
							loadingMap.put("style", 2);
							StringBuffer content = new StringBuffer();
							content.append("<div  id=").append("robot_").append(localId).append(" style=\"margin-top:5px;margin-bottom:5px;\" >");
							content.append("\t <div style=\"width:70%;font-size:13px;color:#000;border:1px solid #f0f0f0;position:relative;background-color:#fff;border-radius:4px;\">");
							content.append("\t   <div style=\"padding:9px 10px 6px;\">");
							content.append("\t     <div class=\"helpreply\" style=\"white-space:pre-wrap;word-break:break-all;word-break:break-word;word-wrap:break-word;width:100%;line-height:18px;\">")
									.append("<img src=\"images/loader.gif\" /><span style=\"vertical-align:super;\" > 请稍后...</span>").append(" </div>");
							content.append("\t </div>");
							content.append("</div></div>");
							loadingMap.put("content", content.toString());
							callback.doCallback(loadingMap);
						}
						// A non-empty question is sent with client_id equal to recId, source 0 and
						// type "answer"; an empty one gets the retryable no-match reply.
						if (KSUtil.isNotEmpty(question)) {
							Map<String, Object> requestParams = new HashMap<>();
							requestParams.put("recId", recId);
							requestParams.put("client_id", recId);
							requestParams.put("utterance_id", qId);
							requestParams.put("utterance", question);
							requestParams.put("source", 0);
							requestParams.put("type", "answer");
							KsMessage message  = (KsMessage)Httptools.requestCore("cc_ro_robotAssistedInput", requestParams);
							if(message.getCode() != 8){
								throw new ServerException(message.getCode());
							}
							Object obj = message.getBean() ;
							String msgContent = null;
							// Only a JSONArray bean is turned into options; any other bean, or an
							// empty array, becomes the no-match reply with a retry link.
							if(obj instanceof JSONArray){
								JSONArray answerAy = (JSONArray) obj;
								msgContent = buildRobotOptionsHtml(recId,localId,qId,answerAy,question);
							}
							Map<String, Object> msgMap;
							// Example: an empty JSONArray gives "" from buildRobotOptionsHtml, so
							// this branch sends the retryable no-match reply.
							if (KSUtil.isEmpty(msgContent)) {
								msgMap = this.buildRetryableReplyHtml(localId, "未匹配相关回复 ");
							} else {
								msgMap = new HashMap<String, Object>();
								msgMap.put("localId", localId);
								msgMap.put("style", 2);
								msgMap.put("content", msgContent);
							}
							if (callback != null){
								callback.doCallback(msgMap);
							}
						} else {
							Map<String, Object> msgMap = this.buildRetryableReplyHtml(localId, "未匹配相关回复");
							if (callback != null){
								callback.doCallback(msgMap);
							}
						}
					}

				} catch (Exception e) {
					PrintInfoUtil.print("查询辅助输入",e);
					// Failures are shown only when localId was already parsed, so the placeholder
					// block can be replaced.
					if (callback != null && localId != null) {
						String exMsg = e.getMessage();
						boolean isSentiment = false;
						if ("1303".equals(exMsg)
								|| "1301".equals(exMsg)) {
							isSentiment = true;
						}
						// 1303、1301时不显示重试
						Map<String, Object> msgMap = this.buildReplyHtml(localId, KSPromptDialog.resolveErrorMessage(e), !isSentiment);
						callback.doCallback(msgMap);
					}
				}
				return Status.OK_STATUS;
			}

			// Shortcut for a reply block that always has the retry link.
			private Map<String, Object> buildRetryableReplyHtml(String localId, String content) {
				return buildReplyHtml(localId, content, true);
			}

			// Builds the same robot_<localId> block as the placeholder so it can replace it in the
			// panel.
			private Map<String, Object> buildReplyHtml(String localId, String content, boolean isRetry) {
				StringBuffer contentBuf = new StringBuffer();
				contentBuf.append("<div  id=").append("robot_").append(localId).append("  style=\"margin-top:5px;margin-bottom:5px;\" >");
				contentBuf.append("\t <div style=\"width:70%;font-size:13px;color:#000;border:1px solid #f0f0f0;position:relative;background-color:#fff;border-radius:4px;\">");
				contentBuf.append("\t   <div style=\"padding:9px 10px 6px;\">");
				contentBuf.append("\t     <div class=\"helpreply\" style=\"white-space:pre-wrap;word-break:break-all;word-break:break-word;word-wrap:break-word;width:100%;line-height:18px;\">");
				contentBuf.append(content);
				if (isRetry) {
					contentBuf.append(" <span   style=\"color:#0661E3;padding-left:5px;font-size:13px;cursor: pointer;\" ");
					// The retry link calls queryRobot with the original request string, escaped
					// for a single-quoted JS string inside a double-quoted attribute.
					contentBuf.append("onclick=\"queryRobot('").append(escapeJsAttribute(str)).append("'); \"" + "  > ");
					contentBuf.append("重试").append("</span>");
				}
				contentBuf.append(" </div>");
				contentBuf.append("\t </div>");
				contentBuf.append("</div></div>");
				String robotContent = contentBuf.toString();
				Map<String, Object> msgMap = new HashMap<>();
				msgMap.put("localId", localId);
				msgMap.put("style", 2);
				msgMap.put("content", robotContent);
				return msgMap;
			}
		};
		job.schedule() ;

	}

	private String buildRobotOptionsHtml(Long recId, String localId, String qId, JSONArray answerAy,String question){
		// An empty array returns "", which the caller treats as no match.
		if(answerAy.size() < 1)return "";
		StringBuffer content = new StringBuffer();
		content.append("<div  id=").append("robot_").append(localId).append("   style=\"margin-top:5px;margin-bottom:5px;\" >");
		content.append(" <div style=\"width:85%;font-size:13px;color:#000;border:1px solid #f0f0f0;position:relative;background-color:#fbfbfb;border-radius:4px;\"> ");
		content.append(" <span style=\"display:block; border-width:6px; position:absolute; top:-12px; left:38px;border-style:dashed dashed solid; border-color: transparent transparent #f0f0f0;font-size:0; line-height:0;\"></span>    ");
		content.append(" <span style=\"display:block; border-width:6px; position:absolute; top:-11px; left:38px;border-style:dashed dashed solid; border-color: transparent transparent #fbfbfb;font-size:0; line-height:0;\"></span> ");
		content.append(" <div style=\"padding:8px 10px 5px;\">  ");
		content.append(" <span style=\"color:#bababa;font-size:12px;\">最优智能回复：</span>  ");
		content.append(" </div>  ");
		content.append("<div style=\"overflow-x:auto;padding:0 10px;\">  ");
		content.append(" <div class=\"helpreply\" style=\"line-height: 18px;width:100%;\" title=\"\">  ");
		// The first answer is the best reply and is inserted into the markup as is.
		content.append(answerAy.get(0));
		content.append(" </div>  ");
		content.append("  </div>  ");
		content.append(" <div style=\"padding:0 10px;\">  ");
		content.append("<div style=\"margin-top:7px;\">  ");
		// Each button payload is answer§recId§mode§question; for answer "Hi", recId 5 and question
		// "q", the immediate button sends "Hi§5§1§q" and the edit button "Hi§5§2§q".
		content.append(" <span  onclick=\"replyRobotMessage('").append(escapeJsAttribute(answerAy.get(0) + "§" + recId + "§" + "1§" + question)).append("','").append(escapeJsAttribute(localId)).append("');\"   style=\"cursor: pointer;color:#0661E3;padding-left:5px;font-size:13px;cursor: pointer;width:68px;height:22px;display:inline-block;text-align:center;line-height:22px;background:#39a5f6;font-size:12px;color:#fff;border-radius:20px;text-decoration: none;margin-right:8px;\" onmouseover=\"this.style.background='#4aaffd'\" onmouseout=\"this.style.background='#39a5f6'\">立即回复</span>  ");
		content.append(" <span onclick=\"replyRobotMessage('").append(escapeJsAttribute(answerAy.get(0) + "§" + recId + "§" + "2§" + question)).append("','").append(escapeJsAttribute(localId)).append("');\"   style=\"cursor: pointer;color:#0661E3;padding-left:5px;font-size:13px;cursor: pointer;height:22px;display:inline-block;text-align:center;line-height:22px;font-size:12px;color:#1c8ee1;border-radius:20px;text-decoration: none;\">修改后回复</span>  ");
		content.append("  </div>  ");
		// Answers after the first each get a line whose click sends mode 2, like the edit button.
		if(answerAy.size() > 1){
			content.append(" <div style=\"margin-top:10px;margin-bottom:5px;border-top:1px solid #eee;\"></div> ");
			content.append(" <div>  ");
			content.append("<span style=\"color:#bababa;font-size:12px;\">其他可选回复：</span>  ");
			content.append(" </div>  ");
			content.append(" <div style=\"padding-bottom:11px;padding-top:2px;\">  ");
			for(int i=1,l=answerAy.size();i < l;i++){
				Object obj = answerAy.get(i);
				content.append("  <div     onclick=\"replyRobotMessage('").append(escapeJsAttribute(obj + "§" + recId + "§" + "2§" + question)).append("','").append(escapeJsAttribute(localId)).append("');\" style=\"cursor: pointer;width:100%;text-overflow:ellipsis;overflow:hidden;white-space:nowrap;font-size:12px;color:#1c8ee1;margin-bottom:2px;\"><img style=\"vertical-align: middle;cursor: pointer;margin-right:6px;\" src=\"images/icon_rounddot.png\" width=\"5\" height=\"5\" alt=\"\"><span style=\"vertical-align: middle;\">").append(obj).append("</span></div>  ");
			}
			content.append(" </div>  ");
			content.append(" </div>  ");
		}else {
			content.append(" <div style=\"margin-top:10px;margin-bottom:5px;border-top:1px solid #eee;\"></div> ");
			content.append(" </div>  ");
		}
		content.append(" </div>  ");

		content.append(" </div>");
		return content.toString() ;
	}

	/**  语音转文字 */
	public void voiceToWords(final String str,final KsCommCommand callback){
		Job job = new Job("Voice2Words") {
			protected IStatus run(IProgressMonitor monitor) {
				// Starts as "" so a failure before parsing still builds a result block, with an
				// empty id.
				String localId = "" ;
				try{
					Map<String, Object> msgMap = new HashMap<>();
					Map<String, Object> map = new HashMap<>();
					// Example: "v1§88§12" gives localId "v1", voice id "88" and recId 12; fewer
					// than three parts throw and end in the catch below.
					String[] temp = str.split("§");
					map.put("id", temp[1]);
					map.put("compId",myInfo().getBaseCompId());

					localId = temp[0];
					StringBuffer content = new StringBuffer();
					content.append("<div  id=").append("voice_").append(localId).append(">");
					content.append("\t <div style=\"width:70%;font-size:13px;color:#000;border:1px solid #f0f0f0;position:relative;background-color:#fff;border-radius:4px;\">");
					content.append("\t   <div style=\"padding:9px 10px 6px;\">");
					content.append("\t     <div class=\"helpreply\" style=\"white-space:pre-wrap;word-break:break-all;word-break:break-word;word-wrap:break-word;width:100%;line-height:18px;\">")
							.append("<img src=\"images/loader.gif\" /><span style=\"vertical-align:super;\" > 转换中,请稍候...</span>").append(" </div>");
					content.append("\t </div>");
					content.append("</div></div>");
					msgMap.put("localId", localId);
					msgMap.put("content", content.toString());
					// The "converting" placeholder with id voice_<localId> is sent before the
					// request, called directly on the job thread.
					if (callback != null){
						callback.doCallback(msgMap);
					}
					Long rkId = NumberUtils.object2Long(temp[2]) ;
					// The endpoint is chosen by visitor type: center voiceToText or oc_voice2text.
					boolean useCenter = useCenterVoiceService(rkId);
					KsMessage message;
					if(useCenter){
						message  = (KsMessage)Httptools.requestJson(Httptools.getUrlCenter()+"/common/voiceToText", map, null,Httptools.getUrlCenter());
					}else{
						message  = (KsMessage)Httptools.requestCoreJson("oc_voice2text", map,null);
					}
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					Object bean = message.getBean() ;
					Map<String, Object> map2 = buildVoiceResultHtml(localId, bean, str);
					if(callback != null){
						callback.doCallback(map2);
					}
				}catch(final Exception e){
					PrintInfoUtil.print("语音转文字", e);
					if (callback != null){
						// On failure the callback first receives the retry block built from an
						// empty result, then doException on the UI thread.
						Map<String, Object> map2 = buildVoiceResultHtml(localId, "", str);
						callback.doCallback(map2);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								callback.doException(e);
							}
						});
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule() ;
	}

	/** 网站访客走在线客服接口，其余（sdk、微信等）走中心接口 */
	private boolean useCenterVoiceService(Long recId){
		// Only a TdVisitorInfoForm that is neither an SDK nor a WeChat form uses the
		// online-service endpoint; a null visitor uses the center one.
		boolean useCenter = true ;
		BaseVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(recId, false);
		if(!(visitorInfo instanceof SdkTdVisitorInfoForm) && !(visitorInfo instanceof WxVisitorDialogForm)
				&& visitorInfo instanceof TdVisitorInfoForm){
			useCenter = false ;
		}
		return useCenter ;
	}

	private Map<String, Object> buildVoiceResultHtml(String localId, Object obj, String str) {
		Map<String, Object> map2 = new HashMap<>();
		map2.put("localId", localId);
		// A null or "" result becomes the failure text with a retry link calling
		// voice2words(localId, str); other results are inserted as is.
		if(obj == null || "".equals(obj)){
			StringBuffer sb = new StringBuffer();
			sb.append("由于语音质量较差，如方言、环境嘈杂等等导致转换失败，您直接听语音或者").append(" <span   style=\"color:#0661E3;padding-left:5px;font-size:13px;cursor: pointer;\" ").append("onclick=\"voice2words('");
			sb.append(escapeJsAttribute(localId)).append("','");
			sb.append(escapeJsAttribute(str)).append("');\"" + "  >");
			sb.append("重试").append("</span>");
			obj = sb.toString() ;
		}
		StringBuffer content = new StringBuffer();
		content.append("<div  id=").append("voice_").append(localId).append(" >");
		content.append("\t <div style=\"margin-top:5px;width:70%;font-size:13px;color:#000;border:1px solid #f0f0f0;position:relative;background-color:#fff;border-radius:4px;\">");
		content.append("\t   <div style=\"padding:9px 10px 6px;\">");
		content.append("\t     <div class=\"helpreply\" style=\"white-space:pre-wrap;word-break:break-all;word-break:break-word;word-wrap:break-word;width:100%;line-height:18px;\">").append(obj).append(" </div>");
		content.append("\t </div>");
		content.append("</div></div>");
		map2.put("content", content.toString());
		return map2 ;
	}

	/**
	 * 恶意访客提示  riskType: 2-恶意 -1-正常，其他不显示
	 */
	public String buildMaliciousVisitorTip(Long visitorRecId, String riskType){
		String riskText = "";
		try{
			String tipMessage = "";
			// Only "2" and "-1" produce a tip; any other value, including null, returns "".
			if("2".equals(riskType) ){
				//有风险的
				tipMessage = "经系统检测，该访客存在恶意点击行为，建议您立即结束对话；若不是，则可转接到人工。";
			}else if("-1".equals(riskType)){
				//没风险的
				tipMessage = "经系统检测，该访客未发现恶意对话，建议您立即转接对话；若不是，则可结束对话。";
			}else{
				//非正常之外的，不生效
				return "";
			}
			// The tip needs at least one action: the end-dialogue privilege, or the transfer
			// increment service together with its privilege. With neither, it returns "".
			boolean isPermission =  localMemoryService.hasPrivilege(Privileges.RE_ENDDIA.name());
			boolean isOCTran = localMemoryService.hasIncrementService(IncrementServices.AF_OC_TRANSFERDIA.name());
			boolean oc_true = isOCTran
					&& localMemoryService.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name());
			// Each button appears only when its own permission holds, so the tip can carry one or
			// both actions.
			if( !isPermission && !oc_true ){
				return "";
			}
			StringBuffer contentBuf = new StringBuffer();
			contentBuf.append("<div  id=\"MaliciousVisitor_").append(visitorRecId).append("\" > ");
			contentBuf.append("<div style=\"margin-left:5px;margin-bottom:5px;margin-top:5px;width:70%;font-size:13px;color:#000;border:1px solid #f0f0f0;position:relative;background-color:#fff;border-radius:4px;\">  ");
			contentBuf.append("<div style=\"padding:9px 10px 6px;\"> ");
			contentBuf.append("<span  style=\"color:#FF9900;\" >安全助手提示您：</span> ");
			contentBuf.append("<div class=\"helpreply\" style=\"white-space:pre-wrap;word-break:break-all;word-break:break-word;word-wrap:break-word;width:100%;line-height:18px;\">").append(tipMessage).append("</div> ");
			contentBuf.append("<div style=\"padding-top:10px;font-size:12px;color:#169BD5;\"> ");
			if( isPermission){
				contentBuf.append("<span style=\"cursor: pointer;vertical-align: middle;\" onclick=\"closeDialogue('").append(visitorRecId).append("');\" >结束对话</span> ");
			}
			if( oc_true ){
				contentBuf.append(" <span style=\"cursor: pointer;vertical-align: middle;margin-left: 10px;\"  onclick=\"transferDialogue('").append(visitorRecId).append("') ;\" >属正常访客，自动分配对话</span> ");
			}
			contentBuf.append("</div> ");
			contentBuf.append("</div> ");
			contentBuf.append("</div> ");
			contentBuf.append("</div> ");
			riskText = contentBuf.toString() ;
		}catch(Exception e){
			PrintInfoUtil.print("显示恶意访客操作", e);
		}
		return riskText ;
	}

	/**  对话转接处理     */
	public void assignRobotVisitor(final Long recId){
		// A null recId returns before any job is started.
		if(recId == null )return;
		Job job = new Job("Voice2Words") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("recId", recId);
					// Posts recId to oc_vc_turn2CsAccept; a non-8 code or any other failure is
					// only logged, and nothing reports back to the caller.
					KsMessage message  = (KsMessage)Httptools.requestBs("oc_vc_turn2CsAccept", params);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
				}catch(final Exception e){
					PrintInfoUtil.print("机器人访客参与分配 ",e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule() ;
	}


	/**
	 * 显示微信访客对应的网站访客提示
	 * @param td 微信访客信息
	 */
	public String buildWxSameVisitorHtml(BaseVisitorInfoForm td, Long l){
		String riskText = "";
		try{
			// A non-WeChat form fails this cast; the catch logs it and returns "".
			WxVisitorDialogForm visitor = (WxVisitorDialogForm)td;
			String wxId = visitor.getWxId();
			Long accountId = visitor.getAccountId() ;
			if(accountId == null || KSUtil.isEmpty(wxId)){
				return riskText ;
			}
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if (ksDialogList == null) return riskText ;
			// The dialog list is searched with wxId as both the visitor id and the WeChat id; only
			// a matching web visitor produces HTML.
			BaseVisitorInfoForm baseVisitorInfo = ksDialogList.findVisitorForm(wxId ,wxId,accountId);
			if(!(baseVisitorInfo instanceof TdVisitorInfoForm)){
				return riskText ;
			}
			TdVisitorInfoForm tdv = (TdVisitorInfoForm)baseVisitorInfo ;
			// The web visitor's current enter time is passed to buildVisitorStatusHtml for the
			// visit line.
			Date time = tdv.getCurEnterTime();

			StringBuffer contentBuf = new StringBuffer();
			contentBuf.append("<div id=\"showVisitor2Micro\"> ");
			contentBuf.append("<div style=\"border-radius: 4px;border: 1px solid rgb(240, 240, 240);border-image: none;width: 100%;color: rgb(0, 0, 0);font-size: 13px;margin-top: 5px;position: relative;background-color:#F7f7f7;overflow: hidden;\"> ");
			contentBuf.append(buildSourceIconHtml(tdv));
			contentBuf.append("<div style=\"padding: 9px 10px 6px;vertical-align:middle;display:inline-block;\"> <span>与网站访客“<span style=\"color:#fda802\">" ).append(escapeHtml(baseVisitorInfo.getBaseVisitorName())).append(" </span>\"为同一访客</span> ");
			contentBuf.append(buildVisitorStatusHtml(tdv,time));
			contentBuf.append("</div> ");
			// The link image calls visitors2Same with the matched web visitor's recId.
			contentBuf.append(" <img src=\"images/visitors2same.png\" style=\"cursor: pointer;float: right;margin-top: 25px;margin-right: 10px;\" onclick=\"visitors2Same('").append(baseVisitorInfo.getBaseRecId()).append("') ; \"  />");
			contentBuf.append("</div></div> ");
			riskText = contentBuf.toString() ;
			return riskText ;
		}catch(Exception e){
			PrintInfoUtil.print("微信息访客对应网站访客", e);
			return riskText ;
		}
	}

	/**
	 * 显示网站访客对应的微信访客提示
	 * @param td 网站访客信息
	 *
	 */
	public String buildTdSameVisitorHtml(TdVisitorInfoForm td, Long l){
		String riskText = "";
		try{
			String wxId = td.getWxId();
			Long accountId = td.getAccountId() ;
			if(accountId == null || KSUtil.isEmpty(wxId)){
				return riskText ;
			}
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if (ksDialogList == null) return riskText ;
			// Mirror of buildWxSameVisitorHtml: it searches by this visitor's id, wxId and
			// accountId and needs a WeChat form back.
			BaseVisitorInfoForm baseVisitorInfo = ksDialogList.findVisitorForm(td.getVisitorId() ,wxId,accountId);
			if(!(baseVisitorInfo instanceof WxVisitorDialogForm)){
				return riskText ;
			}
			WxVisitorDialogForm record=(WxVisitorDialogForm)baseVisitorInfo;
			// The visit time comes from KSMicroCtrl, falling back to the WeChat record's touch
			// time when the query gives null.
			Date visitTime = KSMicroCtrl.getInstance().queryVisitTime(record);
			if (visitTime == null) {
				visitTime = record.getTouchTime();
			}
			StringBuffer contentBuf = new StringBuffer();
			contentBuf.append("<div id=\"showVisitor2Micro\"> ");
			contentBuf.append("<div style=\"border-radius: 4px;border: 1px solid rgb(240, 240, 240);border-image: none;width: 100%;color: rgb(0, 0, 0);font-size: 13px;margin-top: 5px;position: relative;background-color:#F7f7f7;overflow: hidden;\"> ");
			contentBuf.append("<img style=\"float:left;padding-left:5px;padding-top:10px;width: 45px;height:45px;\"  src=\"").append(escapeHtml(record.getWxIcon())).append("\"> ");
			contentBuf.append("<div style=\"padding: 9px 10px 6px;float: left;\"> <span>与微信访客“<span style=\"color:#fda802\">" ).append(escapeHtml(baseVisitorInfo.getBaseVisitorName())).append("</span>\"为同一访客</span> ");
			contentBuf.append(buildVisitorStatusHtml(record,visitTime));
			contentBuf.append("</div> ");
			contentBuf.append(" <img src=\"images/visitors2same.png\" style=\"cursor: pointer;float: right;margin-top: 25px;margin-right: 10px;\" onclick=\"visitors2Same('").append(baseVisitorInfo.getBaseRecId()).append("') ;"+"\"   /></div> ");
			contentBuf.append("</div> ");
			riskText = contentBuf.toString() ;
			return riskText ;
		}catch(Exception e){
			PrintInfoUtil.print("showVisitor2Micro", e);
			return riskText ;
		}
	}

	/**
	 * Builds an inline 40x40 sprite icon for the visitor's source type.
	 */
	private String buildSourceIconHtml(TdVisitorInfoForm data) {
		String fieldname = "" ;
		Integer sourceType = data.getSourceType() ;
		// Source type 2 uses the search-engine icon, lower-cased, or the default key when no
		// engine is set. Type 6 keeps "" and ends with the default.
		if (sourceType != null) {
			String se = data.getSearchEngine() ;				//来源关键字
			if (NumberUtils.isEqualsInt(sourceType, 2)) { 		//搜索引擎
				if (KSUtil.isNotEmpty(se)) {
					se = se.toLowerCase();
					fieldname = frameUtil.getSearchIcon("lastSource_", se);
				} else {
					fieldname = R.lastSource_default;
				}
			} else if (!NumberUtils.isEqualsInt(sourceType, 6)) {
				String type = frameUtil.getSourceTypeKey(sourceType);
				if (KSUtil.isNotEmpty(type)) {
					fieldname = R.getLanguageString("lastSource_" + type);
					// For type 7 with a source URL, the name from LocalSourceCtrl replaces the
					// language-string key.
					if (NumberUtils.isEqualsInt(7, sourceType) && KSUtil.isNotEmpty(data.getSourceUrl())) {
						LocalSourceCtrl sourceCtrl = LocalSourceCtrl.getInstance();
						fieldname = sourceCtrl.getMemoryService().getSourceTypeName(data.getSourceUrl());
					}
				}
			}
		}
		// An empty key, for example from a null source type or an unknown type, falls back to the
		// default icon key.
		if ("".equals(fieldname)) {
			fieldname = R.lastSource_default;
		}
		KSGcFrom ksgf = swtResources.getKSGcFrom(fieldname);
		String iconPath = FileUtil.getAppPath().replace("\\", "/")+ ksgf.getPath() ;

		StringBuffer contentBuf = new StringBuffer();
		Rectangle rect = ksgf.getPlace();
		// The sprite offset is negated: a place of x=40, y=80 gives background-position -40px
		// -80px.
		contentBuf.append("<div style=\"display:inline-block;background-position:-"+rect.x+"px -"+rect.y+"px; width:40px;height:40px;vertical-align:middle;background-image:url(&quot;file:///");
		contentBuf.append(iconPath).append("&quot;);\" ></div> ");
		return contentBuf.toString() ;
	}

	private String buildVisitorStatusHtml(BaseVisitorInfoForm data, Date visitTime) {
		StringBuffer li = new StringBuffer();
		String msg = "";
		Integer currentState = data.getBaseCurStatus() ;// 接待状态
		// A null status is treated as 6 and so falls to the default "left" label, like any status
		// outside 1 to 5.
		if (currentState == null) {
			currentState = 6;
		}
		switch (currentState) {
			case 1:	// 本次来访接待状态
				msg = "对话中";
				break;
			case 2:
				msg = "转接中";
				break;
			case 3:
				msg = "邀请中";
				break;
			case 4:
				msg = "等待应答";
				break;
			case 5:
				msg = "浏览中";
				break;
			default:
				msg = "已离开";
				break;
		}

		li.append("<div class=\"helpreply\" style=\"width: 100%; line-height: 18px; -ms-word-break: break-all; -ms-word-wrap: break-word;\">状          态" + "：<span>").append(msg).append("</span></div> ");
		Integer csId = data.getBaseCurCsId() ;
		li.append("<div class=\"helpreply\" style=\"width: 100%; line-height: 18px; -ms-word-break: break-all; -ms-word-wrap: break-word;\">");
		// The second line shows the receiving cs when one is set; otherwise it shows the visit
		// time, labelled last visit for WeChat and this visit for others. With neither, the div is
		// empty.
		if (csId != null) {
			String acceptCsName = super.frameUtil.getCustomerName(csId);
			li.append("接待客服：<span>" ).append(escapeHtml(acceptCsName)).append("</span>");
		} else if (visitTime != null) {
			if (data instanceof WxVisitorDialogForm) {
				li.append("最后访问：<span>" ).append(KSUtil.dateToTimestampString(visitTime)).append("</span>");
			} else {
				li.append("本次访问：<span>" ).append(KSUtil.dateToTimestampString(visitTime)).append("</span>");
			}
		}
		li.append("</div>  ");
		return li.toString();
	}

	/** 切换智能辅助  isEnable true：开启智能辅助；false：关闭智能辅助  */
	public void switchRobot(final boolean isEnable,final String desc){
		// Uses operate type 33 for the current visitor.
		switchRobotForCurrent(isEnable, desc, 33);
	}

	/** 切换智能辅助  isEnable true：开启智能辅助；false：关闭智能辅助  */
	public void switchRobotForCurrent(final boolean isEnable,final String desc,final int oprateType){
		// Always targets currentRecId, whatever visitor triggered the call.
		Long rkId = this.currentRecId;
		BaseVisitorInfoForm visitor = localMemoryService.getVisitorInfo(rkId, false);
		if(visitor != null){
			// Clearing the flag before scheduling lets the check in sendRobotSwitch pass for this
			// visitor.
			visitor.setBaseIsRobotReceive(false);
		}
		sendRobotSwitch(rkId,isEnable,0,desc,oprateType);
	}

	/**
	 * 发送智能辅助更新
	 * @param rkId 访客recId
	 * @param isEnable true：开启智能辅助；false：关闭智能辅助
	 * @param delayTime 发送延时时间
	 * @param oprateType 操作类型
	 *
	 */
	public void sendRobotSwitch(final Long rkId, final boolean isEnable,
								long delayTime ,final String desc,final int oprateType){
		// A null recId returns before any job is scheduled.
		if(rkId == null) return ;
		Job job = new Job("sendRobotOnOrOff") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				BaseVisitorInfoForm visitor = localMemoryService.getVisitorInfo(rkId, false);
				// The visitor is read again when the job runs; the status goes out over the socket
				// only if the visitor exists and robot receiving is false at that moment.
				if(visitor != null && !NumberUtils.object2boolean(visitor.getBaseIsRobotReceive())){
					SocketCtrl.getInstance().sendRobotStatusType(visitor,isEnable,desc,oprateType);
				}
				return Status.OK_STATUS;
			}
		};
		// delayTime is in milliseconds; switchRobotForCurrent passes 0.
		job.schedule(delayTime);
	}

	/** 判断机器人是否可用    */
	public boolean isRobotAvailable(BaseVisitorInfoForm vifo){
		// A null argument falls back to the last list entry for currentRecId; if that is also
		// null, the robot is unavailable.
		if(vifo == null){
			vifo = getLastVListInfo(currentRecId);
		}
		if(vifo == null)return false ;
		Integer sourceType = vifo.getBaseSourceType() ;
		// Baidu visitors are checked before the source type switch.
		boolean isBaidu = isVisiterInfoBaidu(vifo);
		if(isBaidu)return false;
		// Source types 16, 19, 22 and 26 disable the robot; every other type allows it.
		switch (sourceType) {
			case 16:
			case 19:
			case 22:
			case 26:
				return false;
			default:
				return true;
		}
	}

	/**
	 * 生成区分链接的HTML文本
	 * @param url : 网址
	 * @param isAppend ： 是否拼接识别中提示
	 *
	 */
	public String buildDistinguishUrlHtml(String url, boolean isAppend) {
		// Builds the recognised-link block for a URL.
		StringBuffer sb = new StringBuffer();
		sb.append("<div class=\"ksdistinguish_url\" >") ;
		sb.append("<div class=\"ksdistinguish_url_footer\">") ;
		String htmlUrl = escapeHtml(url);
		sb.append("<a href=\"").append(htmlUrl).append("\" target=\"_blank\" title=\"").append(htmlUrl).append("\" >").append(htmlUrl).append("</a>") ;
		// The URL goes through escapeHtml for the href, title and text, and through
		// escapeJsAttribute for the copyLink argument.
		sb.append("<div class=\"ksdistinguish_url_btn\" onclick=\"copyLink('"+escapeJsAttribute(url)+"')\" title=\"复制链接\"></div>") ;
		sb.append("</div>") ;
		// isAppend adds the "identifying link" line below the link.
		if(isAppend) {
			sb.append("<div class=\"ksdistinguish_url_identifying\">") ;
			sb.append("\t链接识别中...") ;
			sb.append("</div>") ;
		}
		sb.append("</div>") ;
		return sb.toString() ;
	}


	private static String escapeHtml(Object value) {
		// String.valueOf turns null into the text "null" rather than throwing.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				// Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJsAttribute(Object value) {
		// Two layers of escaping are applied, because the value sits in a single-quoted JS string
		// inside a double-quoted HTML attribute.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				// Backslash is handled first among the cases, so the backslashes added for quotes
				// are not doubled again.
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		// Example: O'Neil becomes O\'Neil and then O\&#39;Neil; the browser decodes the attribute
		// back to O\'Neil, and JS reads O'Neil.
		return escapeHtml(sb.toString());
	}

	/**
	 * 格式化消息并显示到消息记录
	 * */
	protected MessageBean sendFormattedMessage(MessageBean message,Integer isDir,String[] receiverIds) {
		// result is filled from message by a property copy, so the rewritten content and the
		// display wrapping below apply to different objects.
		MessageBean result = new MessageBean();
		try {
			BeanUtils.copyProperties(result, message) ;
			String msgContent = KSUtil.getString(result.getMsgContent());
			// Image handlers are added only when the content lacks the resize markers and has no
			// playOver handler.
			if (msgContent.indexOf("onload=\"if(this.width > 360 || this.height >210){") == -1 || msgContent.indexOf("imgRefreshSize(this)") == -1) {
				if (!msgContent.contains("onmouseover=\"playOver(this)\"")) {
					// Example: <img src="a.png"> becomes <img src="a.png" border="0"
					// onload="imgRefreshSize(this);"onerror="reloadImg(this);" > ; the rewrite is
					// stored on the original message.
					msgContent = msgContent.replaceAll("(?ims)(<img)([^<>]*?)(>)", "$1$2 border=\"0\" onload=\"imgRefreshSize(this);\"onerror=\"reloadImg(this);\" $3 ");
					message.setMsgContent(msgContent);
				}
			}
			// Size is measured in UTF-8 bytes; 1500 three-byte characters give 4500, which exceeds
			// 4000 and returns the copy without showing anything.
			int length = EncodingUtil.getBytes(KSUtil.getString(message.getMsgContent()), "UTF-8").length;
			if( length > 4000){
				return  result ;
			}

			// The font size comes from config a_dr_fzall, default 14, giving "14px;".
			String size = NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"), 14)+"px;";
			result.setMsgContent("<font style=\"font-size:"+size+"\">"+msgContent+"</font>");
			result.setReceiverIds(receiverIds);
			String content = HtmlUtil.parseHtmlMessage2Div(result, isDir);
			messagePanel.getRecordPanel().appendHtml(content);
		}catch (Exception ignored){

		}
		// Any failure inside the try is swallowed, and the copy is returned whether or not it was
		// shown.
		return result;
	}

}
