/*
 * Keeps SDK-channel visitors in step between the server, the local record store and the desktop
 * UI. It downloads dialog records page by page, saves them through LocalDBSDKImpl, and answers
 * record queries from the server or the local store depending on whether a recId is finished, in
 * progress or unknown. The tracking sets and the static pendingCallbacks map are guarded by the
 * KSSDKCtrl class monitor, so a query for a record that is still downloading is parked and
 * replayed from the local store once the download ends. Outgoing actions are MessageBean objects
 * sent through MainClient, and most list and chat-panel updates are posted to the SWT display
 * thread.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.micro.KSMicroLastPanel;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.setup.textunmask.SheldBlacklistShell;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.main.dialoglist.KSLastVisitorList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.main.dialoglist.KSVisitorListThree;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcShieldVisitorForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.query.SdkDialogRecordQueryForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoSubForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.collections.BeanMap;
import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The record-tracking sets, queryIndex and the static pendingCallbacks map are all read and
 * written inside synchronized (KSSDKCtrl.class) blocks. That class-wide lock, not this instance,
 * is what keeps the download bookkeeping consistent between the Jobs started here.
 */
public class KSSDKCtrl extends KSCtrl
{
	/**
	 * Filled on the first getInstance call. The constructor is also public, so other instances can
	 * exist, and all of them share the static pendingCallbacks map.
	 */
	private static KSSDKCtrl instance = null;
	
	/**
	 * Captured once in the constructor from MainCtrl. Dialog lists and the chat panel are looked
	 * up through it each time they are needed, so this controller should be built after the main
	 * shell exists.
	 */
	private KSVerShell verShell;
	private LocalDBSDKImpl localDbSdk = null;
	
	/**下载中的对话记录的资源id*/
	private Set<Long> pendingRecIds;
	/**已下载对话记录的资源id*/
	private Set<Long> finishedRecIds;
	/**等待回调 任务队列*/
	private static Map<Long, List<KsCommCommand>> pendingCallbacks = new HashMap<>();
	/**线程下载的索引*/
	private int queryIndex;
	
	// 机器人回复转人工状态
	private Boolean robotToArtificialFlag;
	
	/**
	 * Cached by getMicroMessage on its first non-null lookup and never looked up again after that.
	 */
	private KSMicroMessage microMessage;
	
	/**
	 * Keyed by recId. Each value is the array built in recVisitorWritingWords: the visitor's typed
	 * text, true, and the send time. It is a concurrent map because background Jobs write to it
	 * and selectSdkWords reads it from another Job.
	 */
	private Map<Long,Object[]> sdkWordsCache;
	
	/**sdk 等待回复中的访客*/
	private Map<String,String> visitorWaitMap;
	/**
	 * A single reusable block window. openShieldWindow creates a new one only when this is null or
	 * closed; otherwise it reloads the existing window with the new visitor.
	 */
	private SheldBlacklistShell shieldShell;

	/**
	 * Lazily creates the controller on the first call and returns that same object on every later
	 * call.
	 */
	public static KSSDKCtrl getInstance(){
        if(instance == null){
        	instance = new KSSDKCtrl();
        }
        return instance;
	}

	public KSSDKCtrl()
	{
		super();
		// Every tracking structure starts empty. A recId is claimed through pendingRecIds or a
		// pendingCallbacks entry, and it moves to finishedRecIds when its download ends.
		// resetSyncState later clears finishedRecIds and pendingCallbacks, so records can be
		// downloaded again after a list sync.
		this.pendingRecIds = new HashSet<>();
		this.finishedRecIds = new HashSet<>();
		this.queryIndex = 0;
		this.sdkWordsCache = new ConcurrentHashMap<>();
		// Left null until the first putWaitReply call creates the map. getWaitReply handles the
		// null case.
		this.visitorWaitMap = null;
		verShell = MainCtrl.getInstance().getMainShell();
		this.localDbSdk = LocalDBSDKImpl.getInstance();


	}

	/**下载对话 记录*/
	public void downloadDialogRecords(final List<SdkTdVisitorInfoForm> fromList) {
		// A null or empty list schedules nothing.
		if(fromList == null || fromList.size() < 1) {
			return;
		}

		// The cursor is reset under the class lock because the two Jobs below advance it through
		// nextUnprocessedForm.
		synchronized (KSSDKCtrl.class) {
			queryIndex = 0;
		}
		// Two Jobs drain the same list concurrently. Each claim goes through nextUnprocessedForm,
		// so every form is downloaded by at most one Job. With five forms, the two Jobs take
		// indices 0 to 4 between them in whatever order they reach the lock.
		for(int i=0; i<2; i++){
			new Job("downRecord"+i) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					SdkTdVisitorInfoForm form;
					// The loop stops once nextUnprocessedForm returns null, meaning the list has
					// no unclaimed, unfinished recId left.
					while((form = nextUnprocessedForm(fromList)) != null){
						// sdkapp
						if(KS.isNewLongurl){
							// The command is null, so pages are only saved locally. The recId is
							// marked finished, and any queries parked on it are replayed, when the
							// download ends.
							queryDialogRecords(form, "sdkapp_queryDialogRecords", null);
						}else{
							queryDialogRecords(form, "sdk_queryDialogRecords", null);
						}

						// Called after each visitor's records are saved. The list row is redrawn
						// and moved to the top if the visitor has unread messages.
						refreshDialogList(form);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	/**
	 * Always saves the downloaded pages and marks the recId finished at the end.
	 */
	public void queryDialogRecords(final BaseVisitorInfoForm form, String actionName, KsCommCommand command){
		queryDialogRecordsWithFlag(form, actionName, true, command);

	}

	/**
	 * Passes the save flag through and keeps markFinished true. Queries parked in pendingCallbacks
	 * for this recId are therefore replayed when the download ends.
	 */
	public void queryDialogRecordsWithFlag(final BaseVisitorInfoForm form, String actionName, boolean saveRecords, KsCommCommand command){
		queryAndSaveDialogRecords(form, actionName, saveRecords, command, true);
	}

	public void queryAndSaveDialogRecords(final BaseVisitorInfoForm form, String actionName, boolean saveRecords, KsCommCommand command,boolean markFinished){
		// The recId is read before the try so the finally block can use it. A null form throws
		// here, before any tracking state changes.
		final Long recId = form.getBaseRecId();

		try {
			final String visitorId = form.getBaseVisitorId();
			// Asks for the first page of 500 records ordered by ascending id, so records arrive
			// oldest first. On page one, the last visitor record seen decides the sort time.
			SdkDialogRecordQueryForm qForm = new SdkDialogRecordQueryForm();
			qForm.setRecId(recId);
			qForm.setCurPage(1);
			qForm.setOrderName("id");
			qForm.setOrderDesc("asc");
			qForm.setPageSize(500);
			PrintInfoUtil.print(" 根据访客下载对话记录 1111111111recId: "+recId);
			// Passing true allows one retry on failure. A null result means both attempts failed
			// or the server answered with a code other than 8.
			QueryResult<SdkTdDialogRecordForm> dialogRecordQR = requestDialogRecords(actionName, new BeanMap(qForm), true);
			// This return still runs the finally block. A failed download therefore still marks
			// the recId finished and replays parked queries, which then read whatever the local
			// store already holds.
			if(dialogRecordQR == null){
				return;
			}

			List<SdkTdDialogRecordForm> recordForms = dialogRecordQR.getResultlist();
			// With the newer JSON transport, the result list is converted through FastjsonUtils
			// into SdkTdDialogRecordForm elements before anything reads their fields.
			if (KS.isNewLongurl) {
				recordForms = (List<SdkTdDialogRecordForm>) FastjsonUtils.newInstance().gsonToObject(recordForms,
					SdkTdDialogRecordForm.class);
			}
			PrintInfoUtil.print(" 根据访客下载对话记录 2222222222");
			// The callback receives each page as soon as it arrives and before that page is saved.
			// A caller can get several callbacks for one recId, one per page.
			if(command != null) {
				command.doCallback(recordForms);
			}
			if(saveRecords && recordForms != null && recordForms.size() > 0){
				// Message counts for this recId are cleared first and then rebuilt by calling
				// setCustStatus for every downloaded record in order. The counts end up reflecting
				// the downloaded history instead of adding to stale values.
				localMemoryService.removeMsgCounts(recId);

				for (SdkTdDialogRecordForm form1 : recordForms){
					Integer recType = form1.getRecType();
					localMemoryService.setCustStatus(form1.getRecId(), form1.getSenderId(), recType);
					// Only records of type 1 have their content passed through colorTagTialogue. A
					// null result leaves the stored content unchanged.
					if(NumberUtils.isEqualsInt(recType, 1)){
						//接待人是访客，提取正则表达式内容就行了
						String tagContnet = KSStringUtil.colorTagTialogue(form1.getRecId(), KSUtil.getString(form1.getRecContent()));
						if (tagContnet != null) {
							form1.setRecContent(tagContnet);
						}
						// Because records are ascending, the form's sort time ends at the add time
						// of the last type-1 record on page one. Later pages do not change it.
						form.setBaseSortTime(form1.getAddTime());
					}
				}
				// The whole page is written under the visitor id taken from the form before the
				// request.
				localDbSdk.saveRecordsBatch(visitorId, recordForms);
			}
			PrintInfoUtil.print(" 根据访客下载对话记录 3333333333");
			int totalPage  = dialogRecordQR.getTotalPage();
			// Example: with totalPage 3, the loop requests page 2 and then page 3. The check 3 < 3
			// then fails and the loop ends.
			if(totalPage > 1){
				int index = 1;
				// The post-increment compares the old index and then moves to the next page.
				// Starting from 1, the first request is therefore for page 2.
				while(index++ < totalPage){
					qForm.setCurPage(index);
					dialogRecordQR = requestDialogRecords(actionName, new BeanMap(qForm), true);
					// A failed page is skipped and the next page is still requested. The download
					// does not stop early.
					if(dialogRecordQR == null || dialogRecordQR.getResultlist() == null) {
						continue;
					}
					recordForms = dialogRecordQR.getResultlist();
					if (KS.isNewLongurl) {
						recordForms = (List<SdkTdDialogRecordForm>) FastjsonUtils.newInstance().gsonToObject(recordForms,
							SdkTdDialogRecordForm.class);
					}
					if(command != null) {
						command.doCallback(recordForms);
					}
					// With saveRecords false, later pages are still handed to the callback but are
					// neither rewritten nor stored.
					if(!saveRecords || recordForms == null) {
						continue;
					}
					for (SdkTdDialogRecordForm form1 : recordForms){
						Integer recType = form1.getRecType();
						localMemoryService.setCustStatus(form1.getRecId(), form1.getSenderId(), recType);
						if(NumberUtils.isEqualsInt(recType, 1)){
							String tagContnet = KSStringUtil.colorTagTialogue(form1.getRecId(), KSUtil.getString(form1.getRecContent()));
							if (tagContnet != null) {
								form1.setRecContent(tagContnet);
							}
						}
					}
					localDbSdk.saveRecordsBatch(visitorId, recordForms);
				}
			}
			
		} catch (Exception e) {
			// Exceptions are only logged. The command's doException is never called from here, so
			// callers learn of a failure only through missing callbacks.
			PrintInfoUtil.print(e);
		} finally {
			// markFinished true also replays the callbacks parked for this recId. The else branch
			// only moves the recId between the two sets.
			if(markFinished){
				markRecordFinished(recId, form);
			}else{
				synchronized (KSSDKCtrl.class) {
					finishedRecIds.add(recId);
					pendingRecIds.remove(recId);
				}
			}
		}
	}

	/**查询 异步   WxMyTempRecord*/
	public void queryTempRecordsInBackground(String visitorId, final WxVisitorDialogForm form, final KsCommCommandImpl command) {

		// pendingRecIds makes this one-at-a-time per recId. A second call while the first query is
		// still running returns at once, and its command never gets a callback.
		final Long recId = form.getBaseRecId();
		synchronized (KSSDKCtrl.class) {
			if(pendingRecIds.contains(recId)){
                return;
			}else{
				pendingRecIds.add(recId);
			}
		}

		// The query runs with saving turned off, so nothing is written locally. Its finally block
		// removes the recId from pendingRecIds and adds it to finishedRecIds.
		new Job("queryNMyTempRecord") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// This action name is used whatever KS.isNewLongurl says. Exceptions reported
					// through doException are dropped, and each page reaches the given command on
					// this Job's thread.
					queryDialogRecordsWithFlag(form, "wx_queryTempDialogRecords", false, new KsCommCommand() {
						@Override
						public void doException(Throwable exception) {

						}

						@Override
						public void doCallback(Object response) {
							command.doCallback(response);
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	/**
	 * Runs under the class lock. The recId is added to finishedRecIds before the flush, so each
	 * replayed queryTempRecord sees it as finished and reads from the local store instead of
	 * starting another download.
	 */
	private void markRecordFinished(Long recId, BaseVisitorInfoForm form) {
		synchronized (KSSDKCtrl.class) {
			finishedRecIds.add(recId);
			pendingRecIds.remove(recId);
			flushPendingCallbacks( form);
		}
	}

	private void flushPendingCallbacks(BaseVisitorInfoForm form) {
		final Long recId = form.getBaseRecId();
		// Removing the list means each parked command is replayed exactly once. A later query for
		// this recId finds no entry and, since the recId is finished, goes straight to the local
		// store.
		List<KsCommCommand> pendingCommands = pendingCallbacks.remove(recId);
		if(pendingCommands != null){
			for (KsCommCommand command : pendingCommands) {
				queryTempRecord(form.getBaseVisitorId(),  form,  command);
			}
		}
	}

	/**查询临时对话记录：未下载时从服务器下载，下载中则登记回调，已下载则查询本地库*/
	public void queryTempRecord(String visitorId, BaseVisitorInfoForm form, KsCommCommand command) {
		// A null form returns without calling the command at all.
		if(form == null){
			return ;
		}

		boolean isDownload = false;
		final Long recId = form.getBaseRecId();

		// There are three outcomes. If a download is in progress, the command is parked. If
		// nothing has started, this call claims the download. Otherwise the local store is read. A
		// null visitorId always leads to the local read, even for a recId that was never
		// downloaded.
		synchronized (KSSDKCtrl.class) {
			if(!finishedRecIds.contains(recId)
					&& visitorId != null
					&& pendingCallbacks.containsKey(recId)) {
				// 设置回调
				List<KsCommCommand> handlerList = pendingCallbacks.get(recId);
				// A null command is not parked, but the method still returns here without starting
				// anything.
				if (handlerList != null && command != null) {
					handlerList.add(command);
				}
				return ;
			}

			if(!finishedRecIds.contains(recId)
					&& visitorId != null
					&& !pendingCallbacks.containsKey(recId)
					){
				//添加对话下载回调
				pendingCallbacks.put(recId, new ArrayList<KsCommCommand>());
				isDownload = true;
			}
		}

		final String visitorName = form.getBaseVisitorName();
		// The download runs off the calling thread with saving and markFinished both on. Commands
		// parked meanwhile are replayed from the local store when it ends.
		if(isDownload){
			// 本地库换线程下载
			new Job("queryTempRecord") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// sdkapp
						String actionName = "sdk_queryDialogRecords";
                		if(KS.isNewLongurl){
							actionName = "sdkapp_queryDialogRecords";
						}
						queryAndSaveDialogRecords(form, actionName, true, new KsCommCommand() {
							@Override
							public void doException(Throwable exception) {
								if(command != null){
									command.doException(exception);
								}
							}

							@Override
							public void doCallback(final Object response) {
								// Runs once per downloaded page. The dialog row is refreshed on
								// the Job thread, and the caller's command is invoked on the SWT
								// display thread with that page.
								refreshDialogList(form);

								if(command != null){
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											command.doCallback(response);
										}
									});
								}
							}
							
						}, true);
					} catch (Exception e) {
						PrintInfoUtil.print("查询临时对话记录", e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();


		} else {
			// Reached when the recId is already finished or visitorId is null. The local store
			// answers asynchronously, and failures are forwarded to the caller's command.
			localDbSdk.queryRecordAsync(visitorId, visitorName, recId, new KsCommCommand(){
				@Override
				public void doException(Throwable exception) {
					PrintInfoUtil.print("查询临时对话记录");
					if(command != null){
						command.doException(exception);
					}
				}

				@Override
				public void doCallback(Object response) {
					if(command != null){
						command.doCallback(response);
					}
				}
			});
		}
	}

	/**
	 * 根据recId查询历史记录
	 * 先查临时对话记录，没有则查本地库，本地库没有再从服务器查询
	 */
	public void queryHistoryRecords(final Long recId, final BaseVisitorInfoForm form, final KsCommCommand command) {

		// A null recId schedules nothing and gives no callback.
		if(recId == null){
			return ;
		}

		new Job("queryHistory") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// With a form, the temp-record path is tried first. Its download or local read
					// decides whether the server history lookup is needed.
					if(form != null){
						queryTempRecord(form.getBaseVisitorId(), form, new KsCommCommandImpl((Shell) verShell){
							@Override
							public void doException(Throwable exception) {
								// A failure in the temp path falls back to the server history
								// lookup.
								queryHistoryRecord(recId, form, command);
							}

							@Override
							public void onCallback(Object response) {
								List<SdkTdDialogRecordForm> historyRecord = (List<SdkTdDialogRecordForm>) response;

								// A non-empty list is passed straight to the caller. A null or
								// empty result falls through to queryHistoryRecord, which starts
								// with the visitor's history info.
								if(historyRecord != null && historyRecord.size() > 0){
									// 查到本地临时记录
									command.doCallback(historyRecord);
								}else{
									// 本地临时没有 查服务器去
									queryHistoryRecord(recId, form, command);
								}
							}
						});
					}else{
						queryHistoryRecord(recId, form, command);
					}

				} catch(Exception e){
					// Any exception thrown while starting the lookups reaches the caller through
					// doException.
					command.doException(e);
					PrintInfoUtil.print("查询历史记录11", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();


	}

	/**
	 * The command gets exactly one callback: the visitor's history info, or null if nothing was
	 * found or any step failed.
	 */
	public void queryHistoryInfo(final Long recId, final KsCommCommandImpl command){
		new Job("queryHistoryInfo") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// The local store is checked first with no visitor id. The server is asked
					// only on a local miss.
					SdkHdVisitorInfoForm hdForm = localDbSdk.getHistoryRecord(null, recId);
					if(hdForm == null){
						Map<String, Object> hyPm  = new HashMap<String, Object>();
						hyPm.put("recId", recId);

						KsMessage message;
						if(KS.isNewLongurl){
							message = (KsMessage) Httptools.requestCoreJson("sdkapp_loadVisitorInfo", hyPm, SdkHdVisitorInfoForm.class);
						}else{
							message = (KsMessage) Httptools.requestCore("sdk_loadVisitorInfo", hyPm);
						}

						// Any result code other than 8 is raised as a ServerException. The catch
						// below turns it into a null callback.
						if(message.getCode() != 8){
							throw new ServerException(message.getCode());
						}

						Object objBean = message.getBean();
						// A bean of any other type leaves hdForm null, so the caller receives
						// null.
						if(objBean instanceof SdkHdVisitorInfoForm){
							hdForm = (SdkHdVisitorInfoForm)objBean;
						}
					}

					if(command != null){
						command.doCallback(hdForm);
					}
				} catch (Exception e) {
					PrintInfoUtil.print("查询sdk 历史访客信息 recId: " + recId, e);
					if(command != null){
						command.doCallback(null);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * The command receives more than one callback: first the SdkHdVisitorInfoForm, then one or
	 * more record lists. Callers must check the type of each response.
	 */
	private void queryHistoryRecord(final Long recId,final BaseVisitorInfoForm visitor, final KsCommCommand command) {
		new Job("newHistoryRecord") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A local hit reads records from the local store. A miss asks the server for
					// both the visitor info and its history pages.
					SdkHdVisitorInfoForm hdForm = localDbSdk.getHistoryRecord(null, recId);
					if(hdForm == null){
						Map<String, Object> hyPm  = new HashMap<>();
						hyPm.put("recId", recId);

						KsMessage message;
						if(KS.isNewLongurl){
							message = (KsMessage) Httptools.requestCoreJson("sdkapp_loadVisitorInfo", hyPm, SdkHdVisitorInfoForm.class);
						}else{
							message = (KsMessage) Httptools.requestCore("sdk_loadVisitorInfo", hyPm);
						}

						if(message.getCode() != 8){
							throw new ServerException(message.getCode());
						}

						Object objBean = message.getBean();
						if(objBean instanceof SdkHdVisitorInfoForm){
							final SdkHdVisitorInfoForm hdInfo = (SdkHdVisitorInfoForm)objBean;
							command.doCallback(hdInfo);
							// 查询历史消息
							final SdkTdVisitorInfoForm tdForm = new SdkTdVisitorInfoForm();
							tdForm.setRecId(recId);
							// sdkapp
							String actionName = "sdk_queryDialogRecordsHis";
                    		if(KS.isNewLongurl){
								actionName = "sdkapp_queryDialogRecordsHis";
							}
							queryDialogRecords(tdForm, actionName, new KsCommCommand() {

								@Override
								public void doException(Throwable exception) {
								}

								@Override
								public void doCallback(final Object response) {
									refreshDialogList(tdForm);
									PrintInfoUtil.print("  查询历史记录 queryHistoryRecord: 33333");
									List<SdkTdDialogRecordForm> rcds = (List<SdkTdDialogRecordForm>)response;
									String visitorName = "";
									if(visitor != null){
										visitorName = visitor.getBaseVisitorName();
									}else{
										visitorName = tdForm.getVisitorName();
									}
									// When a visitor name is known, every type-1 record gets it as
									// sender name before the page is passed on.
									if(rcds != null && rcds.size() > 0 && KSUtil.isNotEmpty(visitorName)) {
										for (SdkTdDialogRecordForm form1 : rcds) {
											if(NumberUtils.isEqualsInt(form1.getRecType(), 1)){
												form1.setSenderName(visitorName);
											}
										}
									}
									command.doCallback(rcds);
								}
							});
						}
					} else {
						// On a local hit, the info is delivered first. Records are then read
						// locally without a visitor id, which queryRecordAsync receives as null.
						command.doCallback(hdForm);

						String visitorName = "";
						if(visitor != null){
							visitorName = visitor.getBaseVisitorName();
						}else{
							visitorName = hdForm.getVisitorName();
						}
						PrintInfoUtil.print("  查询历史记录 queryHistoryRecord: 11111111111111");
						// 本地库查询
						localDbSdk.queryRecordAsync(null, visitorName, recId, new KsCommCommand() {
							@Override
							public void doException(Throwable exception) {
							}

							@Override
							public void doCallback(Object response) {
								command.doCallback(response);
							}
						});
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("服务器查询微信历史记录 11",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 刷新对话列表
	 * @param form
	 */
	private void refreshDialogList(BaseVisitorInfoForm form) {
		// A null form is ignored, and every error is only logged.
		try {
			if(form == null) return ;
			
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if(ksDialogList != null){	
				ksDialogList.refreshVisitorDialog(form);
			}
			
			// Element 1 of the record's flag array is read as the unread count. Any value above
			// zero moves the visitor to the top of the dialog list.
			Object[] recordStatus = localMemoryService.getCustFlags(form.getBaseRecId());
			Integer unreadCount = NumberUtils.object2int(recordStatus[1]);
			if(unreadCount > 0) {
				diaLoguesortingTop(verShell, form, true);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("刷新微信访客对话数据", e);
		}
	}
	

	/**
	 * 
	 * @param actionName
	 * @param map
	 * @param onlyOne 失败时是否再重试一次
	 * @return
	 */
	private QueryResult<SdkTdDialogRecordForm> requestDialogRecords(String actionName, Map map, boolean onlyOne) {
		// With onlyOne true, a failure triggers one recursive call with false. At most two
		// requests are made, and null is returned when both fail.
		QueryResult<SdkTdDialogRecordForm> qr = null;
		KsMessage message = null;
		try {
			PrintInfoUtil.print("服务器取数据   1111111111");
			if(KS.isNewLongurl){
				message = (KsMessage) Httptools.requestCoreJson(actionName, map, QueryResult.class);
			}else{
				message = (KsMessage) Httptools.requestCore(actionName, map);
			}
			// Result codes other than 8 are raised as ServerException so that they take the same
			// retry path as transport errors.
			if(message.getCode() != 8){
				throw new ServerException(message.getCode());
			}
			PrintInfoUtil.print("服务器取数据   22222222");
			qr = (QueryResult<SdkTdDialogRecordForm>)message.getBean();
		} catch (Exception e) {
			PrintInfoUtil.print(" 服务器取对话记录 数据 Record 11111", e);
			if(onlyOne){
				try {
					// The retry catches its own exceptions inside requestDialogRecords, so it
					// normally returns a value or null rather than throwing into this catch.
					qr = requestDialogRecords(actionName, map, false);
				} catch (Exception e2) {
					PrintInfoUtil.print(" 服务器取对话记录 数据 Record 222", e);
				}
			}
			
		}
		return qr;
	}

	/**
	 * 取下一个未下载对话记录的访客，并登记为下载中
	 * @param fromList
	 * @return
	 */
	private SdkTdVisitorInfoForm nextUnprocessedForm(List<SdkTdVisitorInfoForm> fromList) {
		// Scans from the shared queryIndex for the first recId that is neither finished nor
		// already in pendingCallbacks, and claims it by adding an empty callback list. The whole
		// scan runs under the class lock, so the two download Jobs never claim the same recId.
		SdkTdVisitorInfoForm form = null;
		synchronized (KSSDKCtrl.class) {
			// Every form examined is consumed by advancing queryIndex, whether it is claimed or
			// skipped.
			while(queryIndex < fromList.size()){
				form = fromList.get(queryIndex++);
				final Long recId = form.getBaseRecId();
				if (finishedRecIds.contains(recId) || pendingCallbacks.containsKey(recId)) {
					continue;
				}
				break;
			}
			// This second check covers a scan that ran out after skipping. For example, in [A, B]
			// with A finished and B already pending, form is still B when the loop ends with
			// queryIndex 2. The check then sets it to null and the Job stops.
			if(form != null){
				Long recId = form.getBaseRecId();
				if(!finishedRecIds.contains(recId) && !pendingCallbacks.containsKey(recId)){
					pendingCallbacks.put(recId, new ArrayList<KsCommCommand>());
				}else{
					form = null;
				}
			}
		}
		return form;
	}

	/**
	 * 更新访客信息
	 * @param param
	 */
	public void updateVisitorItem(final Object param) {
		// A null param is ignored. All merging and UI updates happen in a background Job.
		if(param == null){
			return ;
		}

		new Job("updateVisitorItem") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if(param instanceof MessageBean){
						// MessageBean 不处理
					}else if(param instanceof SdkTdVisitorInfoSubForm){

						SdkTdVisitorInfoSubForm visitorSub = (SdkTdVisitorInfoSubForm)param;
						// The partial form is matched by visitor id against the cached visitor. An
						// unknown visitor makes the update a no-op.
						SdkTdVisitorInfoForm oldForm = localMemoryService.getSdkVisitorInfoByKey(visitorSub.getVisitorId());


						if(oldForm != null){

							// The incoming status and the cached status are captured before
							// merging so they can be compared afterwards.
							Integer curStatus = visitorSub.getCurStatus();
							String visitorName = visitorSub.getVisitorName();
							Integer oldCurStatus = oldForm.getBaseCurStatus();

							// vip客户id
							if(visitorSub.getVipId() != null){
								oldForm.setVipId(visitorSub.getVipId());
							}

							// The current service id is copied only when a status is present. A
							// partial form without a status leaves both fields unchanged.
							if(curStatus != null){
								oldForm.setBaseCurCsId(visitorSub.getCurCsId());
								oldForm.setBaseCurStatus(visitorSub.getCurStatus());
							}
							// Only a non-empty name replaces the cached one.
							if(visitorName != null && !"".equals(visitorName)){
								oldForm.setBaseVisitorName(visitorName);
							}
							Integer cusTypeId = visitorSub.getCusTypeId();
							if(cusTypeId != null){
								oldForm.setCusTypeId(cusTypeId);
							}
							Boolean isRoboBot = visitorSub.getIsRobotReceive();
							if(isRoboBot != null){
								oldForm.setIsRobotReceive(isRoboBot);
							}

							if(!Objects.isNull(visitorSub.getHasContact())){
								oldForm.setHasContact(visitorSub.getHasContact());
							}

							if(visitorSub.getRecId() != null){
								oldForm.setBaseRecId(visitorSub.getRecId());
							}
							if(KSUtil.isNotEmpty(visitorSub.getCusTypeTag())){
								oldForm.setCusTypeTag(visitorSub.getCusTypeTag());
							}
							// A true ChatGPT-robot flag also switches robot reception off before
							// the flag itself is stored.
							if(!Objects.isNull(visitorSub.getChatGptRobot())){
								if(visitorSub.getChatGptRobot()){
									oldForm.setIsRobotReceive(false);
								}
								oldForm.setChatGptRobot(visitorSub.getChatGptRobot());
							}
							if(!Objects.isNull(visitorSub.getHasContact())){
								oldForm.setHasContact(visitorSub.getHasContact());
							}

							// The robot id is copied without a null check, so a partial form
							// without one clears the cached value.
							oldForm.setRobotId(visitorSub.getRobotId());

							// Statuses 5 and 6 clear both robot flags after all other merges. They
							// override anything the partial form supplied.
							if(NumberUtils.isEqualsInt(oldForm.getBaseCurStatus(), 5)
									|| NumberUtils.isEqualsInt(oldForm.getBaseCurStatus(), 6)){
								oldForm.setIsRobotReceive(false);
								oldForm.setChatGptRobot(false);
							}



							localMemoryService.saveSdkVisitorInfo(oldForm);

							// Example: with incoming status null, cached status 1 and a new name
							// "Ann", only the visitor card is updated and the method returns. The
							// list refresh, panel update and status hint are all skipped. Any real
							// status change takes the full path below.
							if(curStatus == null || NumberUtils.isEqualsInt(curStatus, oldCurStatus)){
								if(NumberUtils.isEqualsInt(oldCurStatus, 1) && KSUtil.isNotEmpty(visitorName)){
									// 客服对话中 修改了名字
									updateVisitorCard(oldForm);
									return Status.OK_STATUS;
								}

							}

							// Full path: the list row is redrawn, the open chat panel is updated
							// if it shows this visitor, and a sound and bubble are played for the
							// new status.
							refreshVisitorInList(oldForm);

							notifyVisitorInfoChanged(oldForm);

							updateStatusHint(oldForm);

						}
					}else if(param instanceof SdkTdVisitorInfoForm){
						final SdkTdVisitorInfoForm form = (SdkTdVisitorInfoForm)param;
						Integer curStatus = form.getBaseCurStatus();
						// Statuses 5 and 6 switch robot reception off before the form is shown and
						// stored.
						if(NumberUtils.isEqualsInt(curStatus, 5) || NumberUtils.isEqualsInt(curStatus, 6)){
							form.setIsRobotReceive(false);
						}

						refreshVisitorInList(form);

						updateStatusHint(form);

						Integer baseCurCsId = form.getBaseCurCsId();
						Integer baseCurStatus = form.getBaseCurStatus();
						// The extra handling runs only when this client's own customer id serves
						// the visitor and the status is 1.
						if(NumberUtils.isEqualsInt(baseCurCsId, myInfo().getBaseCustomerId())
								&& NumberUtils.isEqualsInt(baseCurStatus, 1)){
							onVisitorUpdated(form);
						}

						// The form is stored after the UI refresh has been queued. Because that
						// refresh runs later on the display thread, it still sees this same
						// object.
						localMemoryService.saveSdkVisitorInfo(form);
						JudgmentRobot(form, "updateVisitorItem form");

						// A VIP photo is fetched only when the visitor has a VIP id but no photo
						// yet.
						if(KSUtil.isEmpty(form.getVipPhoto()) && form.getVipId() != null){
							Map<String, SdkTdVisitorInfoForm> ecVisitors = new HashMap<>();
							ecVisitors.put(form.getVisitorId(), form);
							ecVipPhotos((Map)ecVisitors);
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("更新微信访客状态", e);
				}
				return Status.OK_STATUS;

			}
		}.schedule();


	}

	/**我接待的对话中访客更新后的处理（空实现）*/
	private void onVisitorUpdated(SdkTdVisitorInfoForm form) {

	}

	/**通知当前访客对话信息改变了*/
	private void notifyVisitorInfoChanged(final SdkTdVisitorInfoForm form) {
		// Only the chat panel's current visitor is updated, matched by visitor id. showVisitor is
		// posted to the display thread because this is called from a Job.
		try {
			KSMicroMessage microMessage = getMicroMessage();
			if(microMessage == null || form == null){
				return ;
			}

			final BaseVisitorInfoForm visitor = microMessage.getVisitorForm();
			if(visitor != null && visitor.getBaseVisitorId().equals(form.getBaseVisitorId())){

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						getMicroMessage().showVisitor(form, "updateVisitorItem info");
					}
				});

			}
		} catch (Exception e) {
			PrintInfoUtil.print("设置访客信息", e);
		}
	}

	/**更新对话中访客的名片信息*/
	private void updateVisitorCard(SdkTdVisitorInfoForm oldForm) {
		try {
			// Runs on the calling thread. The visitor is reselected by recId after the dialog list
			// is updated, and the recent-contact icon is refreshed as well.
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if(ksDialogList != null){
				ksDialogList.updateVisitorInfo(oldForm);

				ksDialogList.setSelectedVisitor(oldForm.getBaseRecId());
				KSRecentContact recentContact = ksDialogList.getRecentContact();
				if(recentContact != null){
					recentContact.updateItemIcon(oldForm);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("对话中的访客修改名片",e);
		}
	}

	/**
	 * 本地记录数据已经更新, 现在更新界面上列表数据
	 */
	private void refreshVisitorInList(BaseVisitorInfoForm form){
		// Posts the whole update to the display thread. A visitor with status 6 and no leave or
		// status time gets the current time for each before the lists redraw it.
		final BaseVisitorInfoForm formFinal = form;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// 若访客离开 同步时间
					if(NumberUtils.isEqualsInt(formFinal.getBaseCurStatus(), 6)){
						if(formFinal.getBaseLeaveTime() == null){
							formFinal.setBaseLeaveTime(new Date());
						}
						if(formFinal.getBaseStatusTime() == null){
							formFinal.setBaseStatusTime(new Date());
						}
					}

					KSDialogList ksDialogList = verShell.getKsDialogList();
					if(ksDialogList != null){
						// List modes 1 and 3 rebuild the visitor's node. In any other mode, only
						// the recent-contact entry is updated.
						int listMode = ksDialogList.getListMode();
						if(listMode == 1){
							modifyInfoVisitorList(ksDialogList, formFinal);
						} else if(listMode == 3){
							modifyInfoListThree(ksDialogList, formFinal);
						}

						KSRecentContact recentContact = ksDialogList.getRecentContact();
						Class viewClz = ksDialogList.getCurrentView();
						if(recentContact != null){
							recentContact.updateItemIcon(formFinal);
							recentContact.modifyVisitorStatus(formFinal, viewClz);
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("修改对话列表的sdk访客 info",e);
				}
			}
		});
	}

	/**修改对话列表中的访客信息*/
	private void modifyInfoVisitorList(KSDialogList ksDialogList, BaseVisitorInfoForm formFinal) {
		if(formFinal == null ){
			return ;
		}
		try {
			Class viewClz = ksDialogList.getCurrentView();
			KSVisitorList visitorList = ksDialogList.getVisitorList();
			if(visitorList != null){
				final Long recId = formFinal.getBaseRecId();
				Long selectId = visitorList.getSelectedRecId();
				String  selectVisitorId = null;
				KSItem selectItem = visitorList.getSelectedItem();
				// The selected visitor id is remembered so the rebuilt node can restore the
				// selection. It comes from the selected item's data or, failing that, from memory
				// by the selected recId, and only when the current view is Composite.
				if(selectItem != null && Composite.class.equals(viewClz) ){
					Object obj =  selectItem.getUserObject();
					if(obj instanceof SdkTdVisitorInfoForm){
						selectVisitorId = ((SdkTdVisitorInfoForm)obj).getBaseVisitorId();
					}
				} else if(Composite.class.equals(viewClz)){
					SdkTdVisitorInfoForm ilt= localMemoryService.getVisitorByRecId(selectId);
					if(ilt != null){
						selectVisitorId = ilt.getBaseVisitorId();
					}
				}


				//先删除。然后再添加
				BaseVisitorInfoForm form = (BaseVisitorInfoForm)visitorList.removeVisitor(recId, false);
				BaseVisitorInfoForm form1 = (BaseVisitorInfoForm)visitorList.removeVisitor(formFinal.getBasePreRecId(), false);

				if(form == null){
					form = form1;
				}
				visitorList.getSdkListCtrl().createVisitorNode(formFinal, selectVisitorId, selectId);
				visitorList.updateItemTitles();
				visitorList.refresh();
				visitorList.redraw();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("新版对话列表 modifyInfoVisitorList",e);
		}
	}

	/**修改第三个对话列表中的访客信息*/
	private void modifyInfoListThree(KSDialogList ksDialogList, BaseVisitorInfoForm formFinal) {
		try {
			Class viewClz = ksDialogList.getCurrentView();
			KSVisitorListThree visitorListThree = ksDialogList.getVisitorListThree();
			if(visitorListThree != null){

				// Same rebuild as modifyInfoVisitorList for the third list layout, keyed by the
				// list's current recId instead of a selected recId.
				Long currentRecId = visitorListThree.getCurrentRecId();
				String  selectVisitorId = null;
				KItem selectItem = visitorListThree.getSelectedItem();
				if(selectItem != null && Composite.class.equals(viewClz) ){
					Object obj =  selectItem.getUserObject();
					if(obj instanceof SdkTdVisitorInfoForm){
						selectVisitorId = ((SdkTdVisitorInfoForm)obj).getBaseVisitorId();
					}
				} else if(Composite.class.equals(viewClz)){
					SdkTdVisitorInfoForm ilt= localMemoryService.getVisitorByRecId(currentRecId);
					if(ilt != null){
						selectVisitorId = ilt.getBaseVisitorId();
					}
				}

				//先删除。然后再添加
				BaseVisitorInfoForm form = (BaseVisitorInfoForm)visitorListThree.getVisitorItemData(formFinal.getBaseRecId(), false);
				BaseVisitorInfoForm form1 = (BaseVisitorInfoForm)visitorListThree.getVisitorItemData(formFinal.getBasePreRecId(), false);

				if(form == null){
					form = form1;
				}
				visitorListThree.getSdkListCtrl().createVisitorNode(formFinal, selectVisitorId, currentRecId);
				visitorListThree.refreshCounts();
				visitorListThree.updateScroll();
				visitorListThree.redraw();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("第三个对话列表modifyInfoListThree ", e);
		}
	}

	/**结束sdk 对话*/
	public void endSdkDialog(SdkTdVisitorInfoForm form) {
		// A null form sends nothing. Otherwise a type 701 message is sent for the visitor.
		if(form == null){
			return ;
		}
		try{
			sendSocketMessage(form, 701);
		}catch (Exception e) {
			PrintInfoUtil.print("结束sdk对话出错！", e);
		}
	}

	/**sdk 用户结束对话*/
	public void endSdkDialogByVisitor(SdkTdVisitorInfoForm form) {
		// A null form sends nothing. Otherwise a type 705 message is sent for the visitor.
		if(form == null){
			return ;
		}

		try{
			sendSocketMessage(form, 705);
		}catch (Exception e) {
			PrintInfoUtil.print("结束sdk对话出错！", e);
		}
	}


	/**
	 * Builds a socket message of the given type addressed as "recId,visitorId". For example, recId
	 * 42 and visitor "v9" give "42,v9". Failures are logged and not rethrown.
	 */
	public void sendSocketMessage(SdkTdVisitorInfoForm form, int messageType) {
		try{
			String receiverIds = form.getBaseRecId() + "," + form.getBaseVisitorId();
			PrintInfoUtil.print("结束sdk对话 receiveIds:"+receiverIds);
			MessageBean bean = new MessageBean();
			bean.setActionType(1);
			bean.setMsgType(messageType);
			BaseCustInfoForm myCustomerInfo = myInfo();
			Integer myCustomerId = myCustomerInfo.getBaseCustomerId();
			bean.setSenderId(myCustomerId);
			bean.setSenderName(myCustomerInfo.getBaseNickName());
			bean.setReceiverIds(receiverIds);
			bean.setCompId(myCustomerInfo.getBaseCompId());
			MainClient.getInstance().sendMessage(bean);
		}catch (Exception e) {
			PrintInfoUtil.print("发送socket  消息 msgType: "+messageType, e);
		}
	}

	/**
	 * 发送消息给访客
	 * @param visitorId
	 * @param recId
	 * @param data
	 * @param sessionCode
	 * @param type
	 * @param curStatus
	 * @return
	 */
	public SdkTdDialogRecordForm sendMessageToWx(String visitorId, Long recId, String data, String sessionCode, Integer type, Integer curStatus) {
		try {
			// The send time is shifted by the stored server offset in seconds. For example, "5"
			// adds 5000 ms. A value that does not parse throws here, before anything is sent, and
			// the method returns null.
			String diff = myDao.getDifferSeconds();
			Date d = new Date();
			d = new Date(d.getTime() + Long.parseLong(diff) * 1000);
			MessageBean bean = new MessageBean();
			bean.setActionType(1);
			bean.setMsgType(type);
			BaseCustInfoForm custInfo = this.myInfo();
			Integer myCustomerId = custInfo.getBaseCustomerId();
			bean.setSenderId(myCustomerId);
			bean.setSenderName(custInfo.getBaseNickName());
			bean.setLanguageType(sessionCode);
			bean.setCompId(custInfo.getBaseCompId());
			bean.setMsgContent(data);
			bean.setReceiverIds(recId +","+visitorId);
			bean.setSendTime(d);
			bean.setSiteId(myCustomerId);		// 设置当前客服ID
			bean.setChannelType(3);				// 设置渠道类型

			// 1.发送消息
			MainClient.getInstance().sendMessage(bean);

			// 2.保存消息
			SdkTdDialogRecordForm msgForm = new SdkTdDialogRecordForm();
			msgForm.setRecId(recId);
			msgForm.setSenderName(custInfo.getBaseNickName());
			msgForm.setAddTime(d);
			msgForm.setLocalId(bean.getLanguageType());
			msgForm.setRecContent(data);
			msgForm.setRecType(curStatus);
			msgForm.setCompId(bean.getCompId());
			msgForm.setLocalStatus(10);// 发送中
			msgForm.setSenderId(myCustomerId);
			localDbSdk.saveRecordWithCallback(visitorId, msgForm, null);

			// 删除定时回复消息
			delTimeReplyMsg(recId);

			// When MainClient reports state 2, the socket worker's idle seconds are set to 1.
			int state = MainClient.getInstance().getState();
			if (state == 2) {
				// 添加工作线程的空闲时间
				SocketCtrl.getInstance().setIdleSeconds(1);
			}

			return msgForm;
		} catch (Exception e) {
			PrintInfoUtil.print("socket请求消息 - 发送消息给微信！", e);
		}
		// Null means an exception was thrown. Depending on where it happened, the message may
		// already have been sent.
		return null;
	}

	/**
	 * 机器人自动回复
	 * @param bean
	 */
	public void recRobotMessage(final MessageBean bean) {
		new Job("recRobotMessage"){

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The recId is the text before the first comma. "42,v9" and "42" both give 42.
					String receiverId =KSUtil.getString((Object)bean.getReceiverIds());
					Long recId;
					if(receiverId.contains(","))
						recId= NumberUtils.object2Long(receiverId.split(",")[0]);
					else
						recId=NumberUtils.object2Long(receiverId);
					SdkTdVisitorInfoForm memoryForm=localMemoryService.getVisitorByRecId(recId);
					// Replies for a recId not held in memory are dropped.
					if(memoryForm==null)return Status.OK_STATUS;
					List answerList=bean.getAnswerList();
					if(answerList!=null&&answerList.size()>0){
						final KSMicroMessage message = getMicroMessage();
						// The HTML is built on the Job thread. Only the hand-off to the chat panel
						// is posted to the display thread.
						final String replyText = HtmlUtil.parseChatGptToHtml(bean.getVisitorMsgId(),answerList);
						Display.getDefault().asyncExec(new Runnable() {public void run() {
							message.onRecordLoaded(recId, replyText,bean.getVisitorMsgId());
						}});
					}
				} catch (Exception e) {
					PrintInfoUtil.print(" 机器人自动回复  ", e);
				}
				return Status.OK_STATUS;
			}

		}.schedule();

	}

	/**
	 * Hands the message to the display thread and processes it there as a first delivery, with
	 * backup set to true.
	 */
	public void postReceivedMessage(final MessageBean bean) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				handleReceivedMessage(bean);
			}
		});

	}

	public void handleReceivedMessage(MessageBean bean) {
		onWxMessageReceived(bean, true);
	}

	/**
	 * backup true marks a first delivery: it may be retried when the visitor is unknown, and it is
	 * appended to the chat panel. The retry passes false, so it neither retries again nor appends.
	 */
	public void onWxMessageReceived(MessageBean bean, boolean backup) {
		if (bean == null) {
			return;
		}

		try {
			Long receiverId = null;
			String receveIds = KSUtil.getString((Object) bean.getReceiverIds());
			if (receveIds.contains(",")) {
				receiverId = NumberUtils.object2Long(receveIds.split(",")[0]);
			} else
				receiverId = NumberUtils.object2Long(receveIds);
			int msgType = KSUtil.getInteger(bean.getMsgType());
			int recordType = 0;
			// Message types map to record types as follows: 714 to 1, 713 to 2, 715 to 3, and 731
			// or 732 to 9. Any other type keeps record type 0.
			switch (msgType) {
			case 714:
				recordType = 1;
				// For type 714, the record belongs to the sender's id, so the receiver id parsed
				// above is replaced.
				receiverId = NumberUtils.object2Long(bean.getSenderId());
				String msg = KSStringUtil.colorTagTialogue(receiverId,KSUtil.getString((Object) bean.getMsgContent()));
				if(msg!= null){
					bean.setMsgContent(msg);
				}
				break;
			case 713:
				recordType = 2;
				break;
			case 715:
				recordType = 3;
				break;
			case 731:
				recordType=9;
				break;
			case 732:
				recordType=9;
				break;
			}
			

			final int _recordType = recordType;
			final SdkTdDialogRecordForm form = new SdkTdDialogRecordForm();
			form.setRecId(receiverId);
			form.setRecContent(KSUtil.getString((Object) bean.getMsgContent()));
			form.setSenderName(KSUtil.getString(bean.getSenderName()));
			form.setCompId(bean.getCompId());
			form.setAddTime(bean.getSendTime());
			form.setRecType(recordType);
			form.setLocalId(bean.getMsgId());
			Integer senderId =NumberUtils.object2Integer(bean.getSenderId());
			form.setSenderId(senderId);

			final SdkTdVisitorInfoForm memoryForm = localMemoryService.getVisitorByRecId(receiverId);
			// An unknown visitor delays this message by 300 ms and retries it once. The retry
			// processes it even if the visitor is still missing, with an empty visitor id.
			if(memoryForm == null && backup){
				PrintInfoUtil.print(" isNoMemory ====== form："+form.getRecContent());
				retryNoMemoryMessage(bean);
				return ;
			}

			String visitorId = "";
			if(memoryForm != null){
				visitorId = memoryForm.getBaseVisitorId();
			}

			PrintInfoUtil.print(" wxId: "+visitorId+" form："+form.getRecContent());

			final Integer senderId2 = senderId;

			// 更新内存数据， 并且更新对话记录中某一个对话记录 为最新的
			localMemoryService.setCustStatus(receiverId, senderId, recordType);
			final KSDialogList ksDialog = verShell.getKsDialogList();

			if (ksDialog != null) {
				ksDialog.getDisplay().asyncExec(new Runnable() {
					public void run() {

						KSMicroMessage microMessagePanel = getMicroMessage();
						if (microMessagePanel != null && backup) {
							microMessagePanel.appendSdkMessage(form);
						}

						if (ksDialog != null) {
							Long curId = ksDialog.getSelectedId();
							BaseCustInfoForm myInfo = myInfo();
							// A visitor served by this client, or one in status 4, is flagged
							// unread only when it is not the one currently selected.
							if(memoryForm != null &&
									(
											NumberUtils.isEqualsInt(memoryForm.getBaseCurCsId(), myInfo.getBaseCustomerId())
													|| NumberUtils.isEqualsInt(memoryForm.getBaseCurStatus(), 4)
									)
								){
								// 我的对话中 或 待接待中的访客的消息
								if(curId == null || !NumberUtils.isEqualsLong(curId,memoryForm.getBaseRecId())){
									// 当前选择的访客不是用户选中的
									ksDialog.setRecentUnread(true);
									ksDialog.refreshView(ksDialog.getCurrentView());
								}
							}
							// 对话中的访客没有收到体验模式消息
							if (3 != _recordType) {
								ksDialog.onNewMessage(form.getRecId());
							}
							ksDialog.handleSdkRecord(form);
							KSRecentContact recentList = ksDialog.getRecentContact();
							// Messages sent by this client's own customer id are not added to the
							// recent-contact list.
							if (recentList != null && !NumberUtils.isEqualsInt(senderId2, getMyCustomerId())) {
								recentList.onSdkDialogRecord(form);
							}
							if (_recordType == 1) {
								ksDialog.onNewMessageDialog(form.getRecId());
							}
						}
					}
				});

			}

			final Integer recordType3 = recordType;
			final String visitorId2 = visitorId;
			// The record is saved first. The list refresh runs from the save callback, so the UI
			// reads the stored record.
			localDbSdk.saveRecordWithCallback(visitorId, form, new KsCommCommand() {
				@Override
				public void doException(Throwable exception) {
				}

				@Override
				public void doCallback(final Object response) {
					// For record type 2, records are reloaded through queryTempRecord and counts
					// are rebuilt before the visitor is reselected. A null memoryForm makes
					// queryTempRecord return without a callback.
					if(NumberUtils.isEqualsInt(recordType3, 2)){
						// 重新获取对话记录
						queryTempRecord(visitorId2, memoryForm, new KsCommCommand() {

							@Override
							public void doException(Throwable exception) {
							}

							@Override
							public void doCallback(Object response1) {
								try {
									List<SdkTdDialogRecordForm> rcds = (List<SdkTdDialogRecordForm>) response1;
									if(rcds != null && rcds.size() > 0) {
										localMemoryService.removeMsgCounts(form.getRecId());
										for (SdkTdDialogRecordForm form1 : rcds) {
											localMemoryService.setCustStatus(form1.getRecId(), form1.getSenderId(),
													form1.getRecType());

										}
									}

									if(ksDialog != null){
										ksDialog.handleSdkRecordRefresh(form);

										// 重新选中访客
										ksDialog.reselectVisitor(form.getRecId());

									}
									DialogList18Ctrl.getInstance().addUnDiaRecId(form.getRecId());
								} catch (Exception e) {
									PrintInfoUtil.print("sdk消息", e);
								}
							}
						});
					}else{
						if(ksDialog != null){
							ksDialog.handleSdkRecordRefresh(form);
							if(NumberUtils.isEqualsInt(recordType3, 2)){
								ksDialog.reselectVisitor(form.getRecId());
							}
						}

					}


				}

			});

			// A type-1 message plays the service sound when this client serves the visitor, or the
			// robot sound when isUserType accepts the serving id.
			if (ksDialog != null) {
				if (memoryForm != null &&
						NumberUtils.isEqualsInt(memoryForm.getBaseCurCsId(), getMyCustomerId())
							&& (1 == recordType)) {
					ksDialog.playNotifySound("s_nm", "recMciroVisitorNews");
					ksDialog.flashBubble("b_nm");
				}else if(memoryForm != null && isUserType(memoryForm.getBaseCurCsId())  && 1 == recordType ){
					// 机器人对话闪烁
					ksDialog.playNotifySound("s_robot_msg", "recMciroVisitorNews");
					ksDialog.flashBubble("b_rnm");
				}
			}
			// Only visitor messages (record type 1) reorder the dialog list and mark the recId as
			// not yet handled.
			if ((recordType == 1)) {
				dialogueListOrder(verShell, receiverId);

				DialogList18Ctrl.getInstance().addUnDiaRecId(receiverId);
			}


			// Reply suggestions are computed only for a type-1 message from the currently selected
			// visitor.
			if(NumberUtils.isEqualsLong(verShell.getKsDialogList().getSelectedVisitorId(), receiverId) && (recordType == 1) ){
				wordsToRecommend(verShell,form.getRecContent(), form.getAddTime(), receiverId,recordType);
			}

		} catch (Throwable e) {
			PrintInfoUtil.print("监听到微信消息 = 收到访客消息", e);
		}
	}

	/**消息，自己发给访客*/
	public void recMessageMyToVisitor(final MessageBean bean, final Integer msgType) {
		// Confirms a message this client sent. The local record is found by its languageType,
		// which sendMessageToWx stored as localId, and marked with status 11.
		Job job = new Job("recMessageMyToVisitor") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String languageType = bean.getLanguageType();
					PrintInfoUtil.readBeanProperties(bean);
					// An empty languageType leaves the local record unchanged.
					if (KSUtil.isNotEmpty(languageType)) {
						String _languageType = KSUtil.getString(languageType);
						Date sendTime = bean.getSendTime();
						// 更新本地消息记录
						Object receiverIdsObj = bean.getReceiverIds();

						String visitorId = null;
						// "42,v9" gives "v9" and "v9" gives "v9". A non-String receiver value
						// leaves visitorId null.
						if (receiverIdsObj instanceof String) {
							String receiverIdsStr = KSUtil.getString(receiverIdsObj);
							String[] receiverIdArray = receiverIdsStr.split(",");
							if (receiverIdArray != null && receiverIdArray.length > 1) {
								visitorId = receiverIdArray[1];
							} else {
								visitorId = receiverIdsStr;
							}
						}
						Integer newRecordType = 2;
						// Message type 731 stores record type 9; every other type stores 2.
						if(msgType.intValue() == 731)
						newRecordType=9;

                        localDbSdk.updateLocalRecordStatus(visitorId, _languageType, sendTime,
                                Integer.valueOf(11), newRecordType.intValue());
					}

				} catch (Throwable e) {
					PrintInfoUtil.print("socket收到消息 - 新到一条我发给访客的消息 11", new ClientException(
							9600, e));
				}

				return Status.OK_STATUS;
			}
		};
		job.schedule();

	}


	/**
	 * 在界面上删除访客
	 */
	public void removeVisitor(String visitorId) {
		// Passing 0 removes the visitor only from the visitor lists. The memory record and the
		// recent contact are kept.
		removeVisitorFromList(visitorId, 0);
	}

	/**
	 * 从界面上删除访客
	 */
	public void removeVisitorFromList(final String visitorId, final int messageType){
		// A null id is ignored. The visitor is looked up on the display thread, and an unknown
		// visitor id does nothing.
		if(visitorId == null){
			return ;
		}

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					SdkTdVisitorInfoForm visitor = localMemoryService.getSdkVisitorInfoByKey(visitorId);
					if(visitor == null) return ;


					Long recId = visitor.getBaseRecId();
					//是否此时需要删除内存中的最近联系人和微信访客
					KSDialogList ksDialogList = verShell.getKsDialogList();
					if(ksDialogList != null ){
						// Message type 427 also removes the recent contact and deletes the visitor
						// from memory before the lists are updated.
						if(messageType == 427){
							KSRecentContact recentContact = ksDialogList.getRecentContact();
							if(recentContact != null){
								recentContact.removeVisitorById(recId);
							}
							localMemoryService.deleteVisitorInfo(recId);
						}
						KSVisitorList visitorList = ksDialogList.getVisitorList();
						if(visitorList != null){
							visitorList.removeVisitor(recId, false);
							visitorList.updateItemTitles();
							visitorList.refresh();
							visitorList.redraw();
						}
						KSVisitorListThree visitorListThree = ksDialogList.getVisitorListThree();
						if(visitorListThree != null){
							visitorListThree.getVisitorItemData(recId, false);
							visitorListThree.refreshCounts();
							visitorListThree.updateScroll();
							visitorListThree.redraw();
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("删除微信对列表的访客 ",e);
				}
			}
		});
	}

	/**
	 * Reprocesses the message once after a 300 ms delay, with backup false so it cannot schedule
	 * another retry.
	 */
	private void retryNoMemoryMessage(final MessageBean bean){
		new Job("isNoMemory"){

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					PrintInfoUtil.print(" isNoMemory 内存中没有这个访客睡 500  ");
					onWxMessageReceived(bean, false);
				} catch (Exception e) {
					PrintInfoUtil.print("内存中没有这个访客睡 500  ",e);
				}
				return Status.OK_STATUS;
			}

		}.schedule(300);
	}

	/**
	 * 根据访客状态播放提示音并闪烁图标
	 * @param form
	 */
	public void updateStatusHint(SdkTdVisitorInfoForm form){
		// Plays a sound and flashes a bubble depending on the visitor's status and who serves it.
		// A null form does nothing.
		if(form == null){
			return ;
		}

		// Looked up in memory on the first call and cached for the controller's lifetime.
		if(robotToArtificialFlag == null){
			robotToArtificialFlag = localMemoryService.isVisitorBlocked(IncrementServices.AF_ROBOT_TO_ARTIFICIAL.name());
		}

		Integer curStatus = form.getBaseCurStatus();
		Integer curCsId = form.getBaseCurCsId();
		KSDialogList dialogList = verShell.getKsDialogList();
		switch (curStatus) {
		case 1: // 对话中
			if(dialogList != null){
				BaseCustInfoForm baseCustInfoForm = myInfo();
				if(NumberUtils.isEqualsInt(form.getBaseCurCsId(), baseCustInfoForm.getBaseCustomerId())){
					// 新到一个访客的
					dialogList.playNotifySound("s_nd", "新到一个访客");
					dialogList.flashBubble("b_nd");
				} else{
					// The first customer matching the serving id decides the hint. If isUserType
					// accepts that id, the robot sound plays; otherwise the colleague sound plays.
					// No match plays nothing.
					List<BaseCustInfoForm> custList = localMemoryService.getCustomerList();
					if(custList != null){
						for (BaseCustInfoForm custInfoForm : custList) {
							Integer custId = custInfoForm.getBaseCustomerId();
							if(isUserType(curCsId) && NumberUtils.isEqualsInt(custId, curCsId)){
								// 机器人接待
								dialogList.playRobotSound();
								dialogList.flashBubble("b_robot");
								return ;
							}
							if(NumberUtils.isEqualsInt(custId, curCsId)){
								// 同事的
								dialogList.playNotifySound("s_nl", "同事的对话中的访客");
								dialogList.flashBubble("b_nld");
								return ;
							}
						}
					}
				}
			}
			break;

		case 2: // 转接中
			if(dialogList != null){
				BaseCustInfoForm baseCustInfoForm = myInfo();
				if(NumberUtils.isEqualsInt(form.getBaseCurCsId(), baseCustInfoForm.getBaseCustomerId())){
					dialogList.playNotifySound("s_nt", "转接中的访客");
					dialogList.flashBubble("b_nt");
				}
			}
			break;
		case 3:

			break;
		case 4: //等待应答
			if(dialogList != null){
				dialogList.playNotifySound("s_nd", "等待应答的访客");
				dialogList.flashBubble("b_nd");
			}

			break;

		// Statuses 5 and 6, and any unlisted status, fall through to default and give no hint.
		case 5: //排队中


			// 客服待接待的， 先不提示

		case 6: // 已离开


		default:
			break;
		}
	}


	/**
	 * The panel is looked up through the main shell only until it is first found, then the cached
	 * value is returned.
	 */
	public KSMicroMessage getMicroMessage(){
		if(microMessage == null){
			microMessage = verShell.getMicroMessage();
		}
		return microMessage;
	}

	/**
	 * Returns 4 unless the current customer is a PcCustomerInfo or McCustInfoForm, in which case
	 * its own status is used.
	 */
	public Integer getCustomerStatus()
	{
		Integer status = 4;
		BaseCustInfoForm custInfo = localMemoryService.getCurrentCustomer();
		if(custInfo instanceof PcCustomerInfo){
			status = ((PcCustomerInfo)custInfo).getBaseStatus();
		}else if(custInfo instanceof McCustInfoForm){
			status = ((McCustInfoForm)custInfo).getBaseStatus();
		}
		return status;
	}

	 /**收到访客正在输入的预知消息*/
	public void recVisitorWritingWords(final MessageBean bean) {

		new Job("recVisitorWritingWords"){

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The whole receiver value is parsed as one Long, without the comma split used
					// elsewhere. A value that does not parse ends the Job here.
					Long receiverId= NumberUtils.object2Long(bean.getReceiverIds());
					if(receiverId==null){
						return Status.OK_STATUS;
					}
					String words=KSUtil.getString((Object)bean.getMsgContent());

					Object[] oldWords=sdkWordsCache.get(receiverId);
					Date nTime=bean.getSendTime();
					PrintInfoUtil.printStatus("  收到消息 - 访客预知消息 1111  nTime: " + nTime+"  words: "+words);
					//如果下发的消息是空的话  说明访客的输入框里面没有信息
					if(!"".equals(words) && oldWords!=null&&oldWords.length>2 && nTime!=null){
						String oldWord=KSUtil.getString(oldWords[0]);
						Object time=oldWords[2];
						PrintInfoUtil.printStatus("  收到消息 - 访客预知消息  time: " + time+" nTime:"+nTime+"  oldWords:"+oldWord);
						if(time instanceof Date){
							if(nTime.before((Date)time)){
								return Status.OK_STATUS;
							}else if(nTime.equals(time)){//如果时间相等的话  判断当前消息是否为空
								if("".equals(oldWord)){
									return Status.OK_STATUS;
								}
							}
						}
					}

					// The entry replaces any earlier one for this recId. The middle element is
					// always true.
					Object[] sdkWords = {(Object)words,true,bean.getSendTime()};//访客话语
					sdkWordsCache.put(receiverId,sdkWords);

					KSMicroMessage microMessage=getMicroMessage();
					if(microMessage!=null)
						microMessage.setWritingText(receiverId, words);
				} catch (Throwable e) {
					PrintInfoUtil.print("socket收到消息 - 访客预知消息",new ClientException(9600, e));
				}

				return Status.OK_STATUS;
			}
		}.schedule();


	}

	/**选中当前sdk对话*/
	public void selectSdkWords(final BaseVisitorInfoForm form, final Long recId){
		// Shows the cached typed text for the selected record. The typing indicator is enabled
		// only for statuses 1 and 4, and disabled when no form is given.
		try {
			new Job("selectSDKWrods"){

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						String words = "";
						if(recId != null){
							Object[] sdkWords = sdkWordsCache.get(recId);
							if(sdkWords != null){
								words = KSUtil.getString(sdkWords[0]);
							}
						}

						KSMicroMessage microMessage = getMicroMessage();
						if(microMessage != null){
							if(form != null) {
								Integer curState = form.getBaseCurStatus();
								if (NumberUtils.isEqualsInt(curState, 1)
										|| NumberUtils.isEqualsInt(curState, 4)) {
									microMessage.updateWriting(recId, true, "");
								} else {
									microMessage.updateWriting(recId, false, "");
								}
							}else {
								microMessage.updateWriting(recId, false, "");
							}

							microMessage.setWritingText(recId, words);
						}

					} catch (Exception e) {
						PrintInfoUtil.print("设置选中的sdk 预知", e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		} catch (Exception e) {

			PrintInfoUtil.print("",e);
		}
	}

	/** 访客头像*/
	public Image getVisitorIcon(DefaultMutableTreeNode node, BaseVisitorInfoForm form, Rectangle r){
		Image realImg = null;
		try {
			String vipPhoto = form.getVipPhoto();
			// Without a VIP photo, the icon configured for the visitor's SDK app is used.
			if(KSUtil.isEmpty(vipPhoto) && form instanceof SdkTdVisitorInfoForm){
				SdkTdVisitorInfoForm sdkForm = (SdkTdVisitorInfoForm) form;
				String appId1 = sdkForm.getAppId();
				SdkAppCfgForm sdkAppCfgForm = localMemoryService.getSdkAppCfg(appId1);
				if(sdkAppCfgForm != null){
					vipPhoto = sdkAppCfgForm.getAppIcon();
				}
			}
			if(KSUtil.isNotEmpty(vipPhoto)){
				// 自定义图片地址
				Integer compId = myInfo().getBaseCompId();
				realImg = frameUtil.getCachedTreeImage(node, vipPhoto, compId , r.width, r.height);
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("sdk图标 取不到", e);
		}
		// The default SDK image, scaled to the cell, is used when no image could be loaded or the
		// cached one has been disposed.
		if(realImg == null || realImg.isDisposed()){
			Image image = swtResources.getImage(R.microImg_testsdk);
			realImg = frameUtil.scaleImage(image, R.microImg_testsdk, r.width, r.height);
		}
		return realImg;
	}

	/**
	 * 微信对话转接
	 * @param targetCust
	 * @param visitor
	 * @param remark
	 * @param toAi
	 * @param command
	 */
	public void transferDialog(final BaseCustInfoForm targetCust, final BaseVisitorInfoForm visitor, final String remark,final boolean toAi, final KsCommCommandImpl command){

		// Does nothing when either party is null. Otherwise it asks the server to transfer the
		// dialog, with toAi sent as isForce, and reports back through the command.
		if(targetCust == null || visitor == null){
			return;
		}

		Job transferDialogJob = new Job("doTrans") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> arg = new HashMap<String, Object>();
					Integer aimCustomerId = targetCust.getBaseCustomerId();
					Long recId = visitor.getBaseRecId();
					BaseCustInfoForm myInfo = myInfo();
					arg.put("recId", recId);
					arg.put("visitorId", visitor.getBaseVisitorId());
					arg.put("sourceName", myInfo.getBaseNickName());
					arg.put("aimName", targetCust.getBaseNickName());
					arg.put("aimCustomerId", aimCustomerId);
					arg.put("desc", remark);
					arg.put("isForce", toAi);
					arg.put("commCsVer", "7.09.46");
					
					KsMessage message;
					if(KS.isNewLongurl){
						message = (KsMessage) Httptools.requestCoreJson("sdkapp_transDialog", arg,null);
					}else{
						message = (KsMessage) Httptools.requestCore("sdk_transDialog", arg);
					}
					// A code other than 8 reaches doException. On success, the command's callback
					// always runs on the display thread with null, even if the UI update before it
					// failed.
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}

					// 转接成功
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							try {
								KSMicroMessage microMessage = getMicroMessage();
								if(microMessage != null){
									microMessage.setCanReply(visitor.getBaseRecId(), false);
								}
								// Only a transfer to a person updates the last-visitor panel, and
								// only while that list is the current view.
								if(toAi == false) {
									KSDialogList dialogList = verShell.getKsDialogList();
									Class viewClz = dialogList.getCurrentView();
									KSMicroLastPanel microLastPanel = dialogList.getMicroLastPanel();
									if (microLastPanel != null) {
										if (KSLastVisitorList.class.equals(viewClz)) {
											microLastPanel.updateVisitor(visitor);
										}
									}
								}
							} catch (Exception e) {
								PrintInfoUtil.print(e);
							}
							command.doCallback(null);
						}
					});
				} catch (Exception e) {
					command.doException(e);
					PrintInfoUtil.print("执行转接微信对话时出错",e);
				}
				return Status.OK_STATUS;
			}
		};
		transferDialogJob.schedule();
	}

	/**
	 * The map is created even when the visitor is null. The entry is keyed by visitor id.
	 */
	public void putWaitReply(SdkTdVisitorInfoForm visitor, String str) {

		if(visitorWaitMap == null){
			visitorWaitMap = new ConcurrentHashMap<>();
		}

		if(visitor == null){
			return;
		}

		visitorWaitMap.put(visitor.getBaseVisitorId(),str);
	}

	/**
	 * Null until the first putWaitReply call.
	 */
	public Map<String, String> getVisitorWaitMap(){
		return visitorWaitMap;
	}
	
	/**
	 * Returns "" for a null id or a missing map. An id with no entry returns the map's null.
	 */
	public String getWaitReply(String visitorId) {
		if(visitorId == null){
			return "";
		}
		
		String reply = "";
		try {
			if(visitorWaitMap != null){
				reply = visitorWaitMap.get(visitorId);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("微信等待应答中的访客 发送消息", e);
		}
		return reply;
	}

	// 鼠标事件 sdk 访客事件
	public void onVisitorMouseAction(Object selectItem, Shell shell) {
		// For a visitor in status 4, the dialog is ended with type 701. For a status-2 visitor
		// served by this client, a type 703 message is sent. Other items are ignored.
		try {
			if(selectItem instanceof SdkTdVisitorInfoForm){
				SdkTdVisitorInfoForm visitor =(SdkTdVisitorInfoForm)selectItem;
				Integer selectCsId = visitor.getBaseCurCsId();
				Integer myCustomerId = myInfo().getBaseCustomerId();
				Integer curStatus = visitor.getBaseCurStatus();
				if(NumberUtils.isEqualsInt(curStatus, 4)){
					// 等待应答 状态
					endSdkDialog(visitor);
				}else if(NumberUtils.isEqualsInt(myCustomerId, selectCsId)
						&& NumberUtils.isEqualsInt(curStatus, 2)){
					// 转接给自己的访客
					sendSocketMessage(visitor, 703);
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("sdk 访客鼠标操作", e);
		}
	}

	/**
	 * Reads the id from myInfo on each call, so there is no cached value.
	 */
	public Integer getMyCustomerId() {
		BaseCustInfoForm myInfo = myInfo();
		return myInfo.getBaseCustomerId();
	}

	/**定时器 - 发给访客的 消息 发送超时 定时器*/
	public void checkSendTimeout(final int onlineNum, final int repMsgTimeout, final boolean canAuto,final String longTermDelaysCallTime,final long afterThisTime) {
		// Each record newer than afterThisTime is either timed out or resent. Elapsed seconds are
		// (now + longTermDelaysCallTime seconds − send time) / 1000. For example, a message sent
		// 100 s ago with delay "20" gives 120. With repMsgTimeout 90 it times out; with 150 it is
		// resent.
		new Job("checkMySendMessageForVisitorTimeOut"){

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					List<SdkTdDialogRecordForm> formList = localDbSdk.getTimeoutRecords(afterThisTime);
					if(formList != null && formList.size() > 0){
						for (SdkTdDialogRecordForm messageForm : formList) {
							if(messageForm != null){
								Long recId = messageForm.getRecId();
								String localId = messageForm.getLocalId();
								String recContent = messageForm.getRecContent();
								Date sendTime = messageForm.getAddTime();
								// Records without a send time are skipped entirely.
								if(sendTime == null) continue;

								Date d = new Date();
								final Date nd = new Date(d.getTime() + Long.parseLong(longTermDelaysCallTime) * 1000);
								long diff = (nd.getTime() - sendTime.getTime())/1000;
								PrintInfoUtil.printTask("发给"+recId+"的消息：\""+recContent+"\"  发送超时了， 当前超时总时间："+ diff +" 允许总超时时间："+repMsgTimeout+ " localId: "+localId);
								if(diff >= repMsgTimeout){
									SdkTdVisitorInfoForm visitorForm = localMemoryService.getVisitorByRecId(recId);
									if(visitorForm != null) {
										String visitorId = visitorForm.getBaseVisitorId();
										// A timed-out record is marked with status 14 and record
										// type 2 under its localId. This happens only when the
										// visitor is still in memory.
										localDbSdk.updateLocalRecordStatus(visitorId, localId, null, Integer.valueOf(14),2);
									}

									// 在对话窗口提示发送超时
									if(canAuto &&  recId != null){
										MessageBean messageBean = new MessageBean();
										String senderName = messageForm.getSenderName();
										String msgContent = KSUtil.getPromptingString(Messages.message_send_timeout_pre, recContent);
										messageBean.setSenderName(senderName);
										messageBean.setSendTime(nd);
										messageBean.setMsgContent(msgContent);
										messageBean.setLanguageType(KSUtil.getString(localId));

										KSMicroMessage microMessage = getMicroMessage();
										final BaseVisitorInfoForm visitor = microMessage.getVisitorForm();
										if(visitor != null && recId.equals(visitor.getBaseRecId())){
											// syncExec blocks this Job until the tip has been
											// added on the display thread.
											Display.getDefault().syncExec(new Runnable() {
												@Override
												public void run() {
													String html = HtmlUtil.parseHtmlMessage2Div(messageBean, Integer.valueOf(7));
													getMicroMessage().getRecordPanel().sendTip(html);
												}
											});
										}

										// The tip is also stored through localMicroIml, under the
										// key it returns for this recId.
										WxDialogRecordForm oldMessageForm = new WxDialogRecordForm();
										oldMessageForm.setRecId(recId);
										oldMessageForm.setContent(KSUtil.getString((Object)messageBean.getMsgContent()));
										oldMessageForm.setSender(KSUtil.getString(messageBean.getSenderName()));
										oldMessageForm.setCompId(messageBean.getCompId());
										oldMessageForm.setSendTime(messageBean.getSendTime());
										oldMessageForm.setRecType(KSUtil.getInteger(messageBean.getCsType()));
										oldMessageForm.setCustomerId(messageBean.getSiteId());
										String localKey = localMicroIml.getWxIdByRecId(oldMessageForm.getRecId());

										localMicroIml.saveRecord(localKey, oldMessageForm);
									}

								}else{// 未超时，重新发送
									// Messages still within the limit are resent. A visitor
									// missing from memory makes resendMessage return without
									// sending.
									final SdkTdVisitorInfoForm currForm = localMemoryService.getVisitorByRecId(recId);
									resendMessage(currForm, sendTime, recContent, localId);
								}
							}
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("检测发给访客的消息的超时时间", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 重新发送消息
	 * @param visitor
	 * @param sendTime
	 * @param recContent
	 * @param visitorSendId
	 */
	private void resendMessage(SdkTdVisitorInfoForm visitor, Date sendTime, String recContent, String visitorSendId) {
		// Sends type 716 with both languageType and msgId set to the original localId, so the
		// resend refers to the same local record.
		try {
			if (visitor == null)
				return;

			MessageBean bean = new MessageBean();
			String receiverIds = visitor.getBaseRecId() + "," + visitor.getBaseVisitorId();
			bean.setActionType(1);
			bean.setMsgType(716);
			BaseCustInfoForm custInfo = this.myInfo();
			bean.setSenderId(custInfo.getBaseCustomerId());
			bean.setSenderName(custInfo.getBaseNickName());
			bean.setLanguageType(KSUtil.getString(visitorSendId));// 消息标识
			bean.setCompId(custInfo.getBaseCompId());
			bean.setMsgContent(recContent);
			bean.setReceiverIds(receiverIds);
			bean.setSendTime(sendTime);
			bean.setMsgId(KSUtil.getString(visitorSendId));

			MainClient.getInstance().sendMessage(bean);

		} catch (Exception e) {
			PrintInfoUtil.print("socket请求消息 - 客服重新发送消息给访客！",e);
		}

	}

	/**
	 * 将对话中的访客转为等待应答
	 * @param selVisitorForm
	 */
	public void sendWaitForReply(SdkTdVisitorInfoForm selVisitorForm) {
		// A null form sends nothing. Otherwise type 719 is sent, addressed as "recId,visitorId".
		if(selVisitorForm == null){
			return;
		}

		try{
			String receiverIds = selVisitorForm.getBaseRecId() + "," + selVisitorForm.getBaseVisitorId();
			MessageBean messageBean = new MessageBean();
			messageBean.setActionType(1);
			messageBean.setMsgType(719);
			messageBean.setSenderId(this.getMyCustomerId());
			messageBean.setReceiverIds(receiverIds);
			messageBean.setCompId(this.getCompanyId());

			MainClient.getInstance().sendMessage(messageBean);
		}catch (Throwable e) {
			PrintInfoUtil.print("将微客服对话中的访客转为等待应答",e);
		}
	}

	/**
	 * Sends type 721 with the same addressing as sendWaitForReply.
	 */
	public void sendTransferToWait(SdkTdVisitorInfoForm selVisitorForm) {
		try{
			String receiverIds = selVisitorForm.getBaseRecId() + "," + selVisitorForm.getBaseVisitorId();
			MessageBean messageBean = new MessageBean();
			messageBean.setActionType(1);
			messageBean.setMsgType(721);
			messageBean.setSenderId(this.getMyCustomerId());
			messageBean.setReceiverIds(receiverIds);
			messageBean.setCompId(this.getCompanyId());
			MainClient.getInstance().sendMessage(messageBean);
		}catch (Throwable e) {
			PrintInfoUtil.print("将转接中的访客改为等待应答",e);
		}
	}

	/**
	 * Null when no current customer is held in memory.
	 */
	public Integer getCompanyId() {
		BaseCustInfoForm cust = localMemoryService.getCurrentCustomer();
		if(cust != null){
			return cust.getBaseCompId();
		}
		return null;
	}

	/**
	 * 刷新sdk 服对话列表访客信息
	 * @param isReConnect
	 * @param syncList
	 */
	public void refreshVisitorList( final boolean isReConnect, final Map<Long, Map<String, Object>> syncList , final Date curTime) {

		/**
		 * 步骤一：
		 * 	1.获取本地内存中的访客
		 * 	2.与服务器返回的访客recId比较
		 * 	3.处理已转历史的访客、需要刷新的访客、需要重新下载的访客
		 */

		if(syncList == null){
			return ;
		}
		// Example: memory holds {1,2,3} and the server returns {2,3,4}. Then notSyncIds is {2,3},
		// needSyncIds is {4}, and needSolveIds is {1}. A null syncList returns before this try, so
		// resetSyncState does not run for it.
		try {
			MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
			// 通过访客id匹配 需要更新的

			// 1.本地内存中的访客
			Map<Long, SdkTdVisitorInfoForm> localMemoryVisistors = localMemoryService.getSdkVisitorInfoMap();
			Set<Long> lmVIds = localMemoryVisistors.keySet();
			// 2.服务器的
			Set<Long> syncIds = syncList.keySet();
			Set<Long> needSyncIds= new HashSet<Long>();
			Set<Long> notSyncIds= new HashSet<Long>();
			for(Long receId : syncIds){
				if(lmVIds.contains(receId)){
					notSyncIds.add(receId);
				}else{
					needSyncIds.add(receId);
				}
			}
			// 3.需要转为历史的访客 （本地的减去服务器也有的）
			List<Long> needSolveIds = (List<Long>)CollectionUtils.subtract(lmVIds, notSyncIds);

			PrintInfoUtil.print("刷新sdk对话列表步骤一 isSyn："+isReConnect);
			PrintInfoUtil.print("刷新sdk对话列表步骤一 本地内存key："+lmVIds);
			PrintInfoUtil.print("刷新sdk对话列表步骤一 服务器返回key："+syncIds);
			PrintInfoUtil.print("刷新sdk对话列表步骤一 需要重新下载的访客："+ needSyncIds);
			PrintInfoUtil.print("刷新sdk对话列表步骤一 不需要重新下载的访客："+notSyncIds);
			PrintInfoUtil.print("刷新sdk对话列表步骤一 已经转历史的访客："+needSolveIds);


			// Each batch of changes is wrapped in setEditing(true) and setEditing(false) on the
			// message controller.
			messageCtrl.setEditing(true);
			// 处理已转历史的访客
			for (Long visitorId : needSolveIds) {
				SdkTdVisitorInfoForm visitor =  localMemoryVisistors.get(visitorId);
				if(visitor == null) {
					continue;
				}
				// A visitor the server no longer lists loses its serving id, gets status 6 and a
				// leave time if missing. It is redrawn only if its status actually changed.
				visitor.setBaseCurCsId(null);
				Integer oldStatus = visitor.getBaseCurStatus();
				visitor.setBaseCurStatus(6);
				if(visitor.getBaseLeaveTime() == null) {
					visitor.setBaseLeaveTime(new Date());
				}
				if(!NumberUtils.isEqualsInt(oldStatus, 6)) {
					refreshVisitorInList(visitor);
				}
			}

			messageCtrl.setEditing(false);


			// 处理不需要重新下载的访客
			if(notSyncIds != null && notSyncIds.size() != 0){


				messageCtrl.setEditing(true);

				for (Long visitorId : notSyncIds) {
					SdkTdVisitorInfoForm localForm = localMemoryVisistors.get(visitorId);
					if(localForm == null) continue;

					Date oldLeaveTime = localForm.getBaseLeaveTime();
					PrintInfoUtil.print("刷新sdk对话列表步骤一 访客"+visitorId + " 离开时间："+oldLeaveTime+" 本地同步时间："+curTime);
					// A local leave time later than curTime is treated as out of step, and that
					// visitor is left untouched.
					if(oldLeaveTime != null && (oldLeaveTime.getTime() - curTime.getTime() > 0)){
						// 时间不同步的情况
						continue;
					}

					Map<String, Object> visitorMap = syncList.get(visitorId);
					PrintInfoUtil.print(" 刷新sdk对话列表步骤一 访客  viMap: "+ visitorMap);
					Integer localStatus = localForm.getBaseCurStatus();
					Integer newStatus = NumberUtils.object2Integer(visitorMap.get("curStatus"));
					String lastCsIds = KSUtil.getString(visitorMap.get("lastCsIds"));
					Integer localCsId = localForm.getBaseCurCsId();
					Integer newCsId = NumberUtils.object2Integer(visitorMap.get("curCsId"));
					String visitorName = KSUtil.getString(visitorMap.get("visitorName"));
					boolean isRoboBot = NumberUtils.object2boolean(visitorMap.get("isRobotReceive"));
					String robotId = KSUtil.getString(visitorMap.get("robotId"));

					PrintInfoUtil.print("刷新sdk对话列表步骤一 访客"+visitorId + " 本地状态："+localStatus+" 服务器状态："+newStatus+"  本地接待客服："+localCsId+
							"  服务器接待客服："+newCsId + "  isRobotReceive: "+isRoboBot);

					// The local form is overwritten only when status or serving id differ. Its
					// wait start becomes curTime, and an empty server name keeps the local one.
					if(!NumberUtils.isEqualsInt(localStatus, newStatus) || !NumberUtils.isEqualsInt(localCsId, newCsId)){


						PrintInfoUtil.print("刷新sdk对话列表步骤一 访客"+visitorId + " 修正对话列表状态") ;

						// 需要刷新的访客
						localForm.setBaseCurStatus(newStatus);
						localForm.setBaseCurCsId(newCsId);
						localForm.setBaseBeginWaitTime(curTime);
						localForm.setBaseLastCsIds(lastCsIds);
						localForm.setRobotId(robotId);
						if(!"".equals(visitorName)){
							localForm.setBaseVisitorName(visitorName);
						}

						refreshVisitorInList(localForm);
					}
				}


				messageCtrl.setEditing(false);
			}

			// 需要下载的访客
			if(needSyncIds != null && needSyncIds.size() != 0){

				// The new recIds are joined with commas in the HashSet's iteration order, for
				// example {11,12} becomes "11,12". The list of visitors to fetch is then requested
				// in one background call.
				StringBuffer recIdsStr = new StringBuffer();
				int index = 0;
				for(Long recId : needSyncIds){
					recIdsStr.append(recId);
					if(++index < needSyncIds.size()){
						recIdsStr.append(',');
					}
				}

				downloadSyncVisitors(messageCtrl, isReConnect, recIdsStr.toString());

			}

		}catch(Throwable e){
			PrintInfoUtil.print("刷新sdk服对话列表访客信息",e);
		} finally{
			// 步骤一结束之前
			resetSyncState();
		}
	}

	// 清空同步时处理的下载状态
	private void resetSyncState() {
		// Runs in refreshVisitorList's finally block. Clearing both collections forces every recId
		// to be downloaded again on its next query. pendingRecIds is not cleared.
		try {
			pendingCallbacks.clear();
			finishedRecIds.clear();
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if(ksDialogList != null){

				ksDialogList.clearSelectedVisitor();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("sdk服同步对话记录", e);
		}
	}

	/**
	 * A null main shell skips the download. This request always uses requestCore, whatever
	 * KS.isNewLongurl says.
	 */
	public void downloadSyncVisitors(MessageCtrl messageCtrl,  final boolean isReConnect, final String recIdsStr) {

		PrintInfoUtil.print("刷新sdk服对话列表步骤二 需要下载的访客："+ recIdsStr);
		if(verShell == null){
			return ;
		}
		new Job("synDialogListInfoDown") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("recIds", recIdsStr);
					KsMessage message= (KsMessage)Httptools.requestCore("cs_syndl_down_sdk", (Map)map);
					Object obj = message.getBean();
					if(obj == null){
						return Status.OK_STATUS;
					}

					// The bean is read as a map whose "visitor" entry holds the visitor list.
					Map<String,Object> vMap = (Map<String,Object>)obj;

					try {
						boolean isAutoDel = ResourceInterface.myDao.getBooleanConfigValue("a_ad_e");
						int minute = ResourceInterface.myDao.getIntConfigValue("a_ad_v");
						PrintInfoUtil.print("同步sdk服对话列 自动删除对话列表中已离开的访客 isAutoDel:"+isAutoDel+"  minute:"+minute);
						List<SdkTdVisitorInfoForm> visitors = (List<SdkTdVisitorInfoForm>) vMap.get("visitor");
						Map<Long, SdkTdVisitorInfoForm> localMemVisistors = localMemoryService.getSdkVisitorInfoMap();
						if(visitors != null && visitors.size() >  0){
							SocketCtrl socketCtrl = SocketCtrl.getInstance();
							messageCtrl.setEditing(true);
							for (SdkTdVisitorInfoForm form : visitors) {
								if(form == null) continue;
								Long receId = form.getBaseRecId();
								// Only visitors not already in memory are added. Known recIds were
								// handled in step one.
								if(!localMemVisistors.containsKey(receId)){
									if(isAutoDel && minute >= 1){
										Integer state = form.getBaseCurStatus();
										Date nd = new Date();
										if(NumberUtils.isEqualsInt(state, 6)){
											Date leaveTime = form.getBaseLeaveTime();
											// With auto-delete on and minute 5, a status-6 visitor
											// that left 400 s ago is skipped because 400 ≥ 300. A
											// missing leave time is skipped too.
											if(leaveTime == null || (nd.getTime() - leaveTime.getTime())/1000 >= minute*60){
												// 离开超过设定的分钟数
												continue;
											}
										}
									}

									localMemoryService.saveSdkVisitorInfo(form);
									PrintInfoUtil.print("刷新sdk服对话列表步骤二 新加的访客："+ receId);
									refreshVisitorInList(form);
									// Each added visitor updates the queue state.
									// assignWaitingVisitors runs once after the loop.
									socketCtrl.updateQueueState(form, true);
								}
							}
							socketCtrl.assignWaitingVisitors();
							messageCtrl.setEditing(false);
						}
					}catch(Exception e){
						PrintInfoUtil.print("刷新sdk服对话列表步骤二：下载刷 新界面",new ClientException(9409, e));
					}

				} catch (Throwable e) {
					PrintInfoUtil.print("刷新对话列表步骤二：下载",new ClientException(9409, e));
				}
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	/**
	 * 打开屏蔽访客窗口
	 * @param mainShell
	 * @param visitorId
	 * @param visitorIp
	 * @param siteId
	 * @param recId
	 * @param showSure 显示确定按钮
	 * @param siteCode
	 */
	public void openShieldWindow(final Shell mainShell, final String visitorId,
			final String visitorIp, final Integer siteId, final Long recId,boolean showSure, String siteCode) {
		try {

			PrintInfoUtil.print("打开屏蔽访客窗口 visitorId:"+visitorId+"  visitorIp:"+visitorIp+"  siteId:"+siteId+"  recId:"+recId);
			// A closed or missing window is rebuilt at 640×500 and bound to this controller. An
			// open one is reloaded in place, then centred and opened.
			if (shieldShell == null || shieldShell.isClosed()) {
				shieldShell = new SheldBlacklistShell(mainShell, visitorId, visitorIp, siteId, recId, showSure, siteCode);
				shieldShell.setController(this);
				shieldShell.setSize(640, 500);
			} else {
				shieldShell.reload(visitorId, visitorIp, siteId, recId, showSure);
			}
			shieldShell.centerShellIfValid(shieldShell);
			shieldShell.open();
		} catch (Exception e) {
			PrintInfoUtil.print("打开屏蔽访客窗口出错", e);
		}
	}

	/**
	 * 保存屏蔽的访客信息
	 *
	 * @param form
	 * @param showSure
	 * @param recId
	 * @param shieldIp
	 * @param shieldArea
	 */
	public void saveShieldVisitor(final CcShieldVisitorForm form,final boolean showSure, final Long recId, final boolean shieldIp, final boolean shieldArea) {
		// Saving requires the block window to be open. The window is marked busy before the Job
		// starts and unmarked in its finally block.
		if (shieldShell == null || shieldShell.isClosed()) {
			return;
		}
		shieldShell.setBusy(true);
		Job saveJob = new Job("saveShieldVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					PrintInfoUtil.readBeanProperties(form);
					Map<String, Object> arg = new HashMap<String, Object>();
					arg.putAll(new BeanMap(form));
					BaseCustInfoForm myInfo = myInfo();
					arg.put("curCsName", myInfo.getBaseNickName());
					arg.put("fromHd", showSure);

					KsMessage message;
					if(KS.isNewLongurl){
						message = (KsMessage) Httptools.requestLongJson("operate_shield_add", arg, null);
					}else {
						message = (KsMessage) Httptools.requestCore("cc_sv_add", arg, null);
					}
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					shieldShell.setBusy(false);

					KSPromptDialog.showInfoDefaultTitle(shieldShell.getShell(), Messages.shield_success, true);
					// 从对话列表中删除当前记录
					KSDialogList ksDialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();

					// Blocking by IP closes every dialog from that IP. Blocking by area applies
					// each comma-separated type, for example "a,b" gives two calls. Otherwise only
					// this recId is removed from the list.
					if(shieldIp){// 需要屏蔽此访客IP
						// 关闭与当前访客同ip的对话
						SocketCtrl.getInstance().closeDialogsByIp(form.getVisitorIp());
					} else if(shieldArea){// 按地区屏蔽
						String type = form.getType();
						String[] types = type.split(",");
						if(types != null){
							for (int i = 0; i < types.length; i++) {
								SocketCtrl.getInstance().blockVisitorsByArea(types[i], form.getVisitorArea());
							}
						}
					} else{
						// recId is unboxed here, so this branch needs a non-null recId.
						ksDialogList.removeVisitorLocal(recId.longValue(), true); // 单个删除
					}
					KSRecentContact recentContact = ksDialogList.getRecentContact();
					if(recentContact != null){
						recentContact.removeVisitorById(recId);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("屏蔽访客-保存",e);
					if (shieldShell != null && !shieldShell.isClosed()) {
						shieldShell.setBusy(false);
						KSPromptDialog.showExceptionDefault(shieldShell.getShell(), e);
					}
				} finally {
					if (shieldShell != null && !shieldShell.isClosed()) {
						shieldShell.setBusy(false);
					}
				}
				return Status.OK_STATUS;
			}
		};
		// The Job is scheduled only while the window is still open.
		if (shieldShell != null && !shieldShell.isClosed()) {
			saveJob.schedule();
		}
	}

}
