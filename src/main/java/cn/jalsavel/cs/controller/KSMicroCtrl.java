package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.micro.KSMciroEditeDatum;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSIconBtn;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KSMicroListCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.query.WxDialogRecordQueryForm;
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
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import net.sf.json.JSONObject;

import org.apache.commons.collections.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.cs.micro.KSMicroLastPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.dialoglist.KSLastVisitorList;
import cn.jalsavel.socket.client.ClientHandler;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogInfoHisForm;
import org.eclipse.swt.widgets.Shell;
import org.jboss.netty.channel.Channel;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.web.form.query.WxDialogQueryForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;
import java.io.File;
import java.io.FileInputStream;
import java.util.Objects;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.KSStyleText;
import cn.jalsavel.cs.controller.setup.AutoResponseCtrl;
import cn.jalsavel.cs.micro.KSWaitingShell;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.main.dialoglist.KSVisitorListThree;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.web.form.weixin.WxVisitorDialogSubForm;
import cn.jalsavel.main.message.MessageCtrl;
import java.util.Calendar;
import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.graphics.Image;
import net.sf.json.JSONArray;

/**
 * 微信服务控制器
 *
 */
public class KSMicroCtrl extends KSCtrl {

	/**
	 * The main shell is the route to every widget this class touches (dialog list, micro list,
	 * message panel); it is read once in the constructor, so MainCtrl must have its shell ready
	 * before the first getInstance call.
	 */
	private KSVerShell verShell;

	/**
	 * Shared timer from KSUtil on which the waiting auto reply tasks run; an exception escaping a
	 * java.util.Timer task ends the timer's thread, which is why createAutoResponseTask catches
	 * Throwable.
	 */
	private Timer timer; //定时器
	
	/**
	 * Created lazily by getInstance without locking, so the first call is expected from a single
	 * thread.
	 */
	private static KSMicroCtrl instance; 	
	
	/**
	 * Unsent input text per visitor id, saved and restored by restoreDraftText whenever the
	 * message panel switches visitors; an empty text removes the entry instead of storing it.
	 */
	private Map<String, String> draftTexts = new HashMap<String, String>();

	/**
	 * Read and written only inside synchronized (KSMicroCtrl.class) on the download paths; once a
	 * recId is here, queueTempRecordQuery answers from the local store without downloading.
	 * clearMicroCache empties it.
	 */
	private Set<Long> finishedRecIds = new HashSet<Long>(); //本地完成下载的记录

	/**
	 * Static and keyed by recId; a present key, even with an empty list, means a download for that
	 * dialog has been claimed and has not finished yet. Guarded by the KSMicroCtrl.class lock;
	 * flushPendingCommands removes the key and replays the list.
	 */
	private static Map<Long, List<KsCommCommand>> pendingCallbacks = new HashMap<Long, List<KsCommCommand>>(); //对话记录下载完成后待执行的命令

	/**
	 * Cursor into the list handed to downloadDialogRecords; advanced only by takeNextPendingForm
	 * under the class lock, so the two download jobs never take the same index.
	 */
	private int nextIndex = 0;
	
	/**
	 * Fetched from the server once by markUnreadItems and then kept; only its logoutTime entry is
	 * read.
	 */
	private Map<String, Date> loginInfo; //登录时间记录

	/**
	 * Cleared at the start of every markUnreadItems call, so it holds ids from the latest call
	 * only; getPendingIds exposes it so the list can flash them once it exists.
	 */
	private Set<Long> pendingIds = new HashSet<Long>(); //列表未创建时待标识未读的记录号

	/**
	 * recId to System.currentTimeMillis() of the last incoming visitor message while this user had
	 * status 1 and served the visitor; created lazily as a ConcurrentHashMap in
	 * receiveMicroMessage, consumed by checkAutoResponse, and cleared on each loadTempDialogs.
	 */
	private Map<Long, Long> dialogRecIds;

	/**
	 * Filled on first use by updateDialogHint from the robot-to-artificial increment service and
	 * then kept for the life of the instance.
	 */
	private Boolean enabledFlag;

	private String acceptText;

	/**
	 * Non-null while a waiting check is scheduled or running; receiveMicroMessage restarts the
	 * check only when this is null, and checkAutoResponse sets it back to null once dialogRecIds
	 * is empty.
	 */
	private TimerTask autoReplyTask;

	/**
	 * microList, microMessage and iconBtn are looked up lazily from the main shell and kept once
	 * found, so later calls never look them up again.
	 */
	private KSMicroList microList; //微客服列表

	private KSMicroMessage microMessage; //微客服消息

	private KSIconBtn iconBtn;

	private Set<Long> loadingRecIds = new HashSet<Long>(); //正在加载的记录号

	/**
	 * Number of visitors waiting to be taken; raised by 403 and 406 pushes, lowered by 405 and by
	 * transfers to this user, and recomputed from the server by queryWaitNum. When it drops below
	 * 1, refreshWaitIcon resets the waiting icon.
	 */
	private int pendingCount;

	/**
	 * One editor per recId, created lazily by showEditDatum; closed editors are replaced rather
	 * than reopened.
	 */
	private Map<Long, KSMciroEditeDatum> editDatas;

	private WxPcAutoResponseForm autoResponseForm; //自动回复设置

	// 缓存微访客
	private Map<Long, BaseVisitorInfoForm> visitorCache = new ConcurrentHashMap<Long, BaseVisitorInfoForm>();

	/**
	 * Cached result of isAutoAssignEnabled; null means it has not been computed yet.
	 */
	private Boolean acceptEnabled = null;
	
	/**
	 * Created lazily by cacheReply; while it is null, getCachedReply answers with an empty string.
	 */
	private Map<String,String> replyCache = null;

	/**
	 * Holds by recId the last sub-form push that put a visitor in status 1 (stored by
	 * updateVisitorInfo), so checkSubInfoOrder can apply it again after a fuller visitor update;
	 * removeVisitorFromLists and checkSubInfoOrder drop entries.
	 */
	private Map<Long, MessageBean> pendingMessages = new ConcurrentHashMap<Long, MessageBean>();

	/**
	 * Set from outside through setCurrentRecId; setTransferring switches replying on or off for
	 * this dialog.
	 */
	private Long currentRecId;
	
	public KSMicroCtrl() {
		// The timer is taken from KSUtil and shared, so this class only schedules, purges and
		// cancels its own tasks on it.
		this.verShell = MainCtrl.getInstance().getMainShell();
		this.timer = KSUtil.getVisitorTime();
		PrintInfoUtil.print(" localMicroIml: "+localMicroIml);
	}

	/**
	 * All socket handlers and widgets share this one instance, so per-dialog state such as drafts,
	 * download flags and wait timestamps survives view changes.
	 */
	public static KSMicroCtrl getInstance() {
		if(instance == null) {
			instance = new KSMicroCtrl();
		}
		return instance;
	}

	/**
	 * Reloads the list of active temporary dialogs from the server and then starts background
	 * downloads of their records. With isInit true the local record table and finishedRecIds are
	 * wiped first, so every dialog is downloaded again; with false, dialogs already finished are
	 * skipped by takeNextPendingForm. Any failure in the job is only logged.
	 */
	public void loadTempDialogs(final boolean isInit) {
		// 如果加载则清空数据
		if(dialogRecIds!=null){
			dialogRecIds.clear();
		}
		
		// Starts the settings load asynchronously; the result arrives later through
		// loadAutoResponseForm's callback, which also restarts the auto reply timer.
		loadAutoResponseForm(); //加载自动回复设置
		Job job = new Job("wx_queryTempDialogs") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (isInit) {
						// The wipe happens before the request, so it stays in effect even when the
						// request then fails.
						localMicroIml.deleteAllRecords(); //删除数据库数据
						if (finishedRecIds != null) {
							finishedRecIds.clear(); //清空本地完成下载的记录
						}
					}
					Map params = new HashMap();
					// Ascending lastRecId order means takeNextPendingForm, which walks the list
					// from the front, hands out older dialogs first.
					params.put("orderName", "lastRecId");
					params.put("orderDesc", "asc");
					final KsMessage mess = (KsMessage) Httptools.requestCore("wx_queryTempDialogs", params);
					// A reply code other than 8 is treated as failure throughout this class and
					// turned into a ServerException carrying that code.
					if (mess.getCode() != 8) {
						throw new ServerException(mess.getCode());
					}
					final List<WxVisitorDialogForm> list = (List<WxVisitorDialogForm>) mess.getBean();
					// Stored before any widget sees the list, so widgets and download jobs can
					// find these visitors locally.
					localMicroIml.setVisitorList(list); //保存对话记录到本地数据库
					final KSMicroList listView = getMicroList();

					// Without a micro list there is nothing to load the visitors into, so only the
					// waiting count is fetched and the waiting icon updated.
					if (listView != null) {
						listView.getDisplay().asyncExec(new Runnable() {
							public void run() {
								listView.loadVisitors(list);
							}
						});
					} else {
						queryWaitNum(true);
					}
					// the visitor list (built from memory before these dialogs came) gets them too
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							verShell.getKsDialogList().refreshVisitorsFlag(list, false);
						}
					});
					//启动2个线程同步获取对话数据
					PrintInfoUtil.print(" 下载微客服对话中:"+list.size());
					// downloadDialogRecords returns at once after scheduling its two workers, so
					// this job ends right after.
					downloadDialogRecords(list);
				} catch (Exception e) {
					PrintInfoUtil.print("下载微客服对话中的访客！", e);
					// 加载失败
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Claims the next dialog in the list that is neither finished nor already claimed, by putting
	 * an empty command list under its recId in pendingCallbacks, and returns null when the list is
	 * used up. Example: with list [A, B], nextIndex 0 and A finished, A is skipped, B is claimed
	 * and nextIndex ends at 2; the next call returns null at once.
	 */
	private WxVisitorDialogForm takeNextPendingForm(List<WxVisitorDialogForm> list){
		WxVisitorDialogForm form = null;
		synchronized (KSMicroCtrl.class) {
			while (nextIndex < list.size()) {
				form = list.get(nextIndex++);
				final Long recId = form.getBaseRecId();
				if (!finishedRecIds.contains(recId) && !pendingCallbacks.containsKey(recId)) {
					break;
				}
			}
			// Re-checks the last form read: when the loop ran off the end, form still holds the
			// last item even though it was skipped, and this check turns it into null.
			if (form != null) {
				final Long recId = form.getBaseRecId();
				if (!finishedRecIds.contains(recId) && !pendingCallbacks.containsKey(recId)) {
					pendingCallbacks.put(recId, new ArrayList<KsCommCommand>());
				}else{
					form = null;
				}
			}
		}
		return form;
	}

	/* 在已下载数据库的对话中获取对话记录 */
	public void downloadDialogRecords(final List<WxVisitorDialogForm> list) {
		// Two jobs pull from the same list through takeNextPendingForm, so at most two dialogs
		// download at the same time and each job ends when no unclaimed dialog is left. Each
		// download saves the records, marks the dialog finished and replays queued commands, after
		// which refreshVisitorDialog updates its list entry. A null or empty list starts nothing.
		if (list == null || list.size() < 1) {
			return;
		}
		for(int i=0; i<2; i++){
			Job job = new Job("downRecord"+i) {
				protected IStatus run(IProgressMonitor monitor) {
					WxVisitorDialogForm form = null;
					while((form=takeNextPendingForm(list))!=null){
						// The newer endpoint answers in JSON, which queryDialogRecords converts
						// with FastjsonUtils; both endpoints go through the 3-argument overload,
						// so records are saved and queued commands are flushed.
						if(KS.isNewLongurl){
							queryDialogRecords(form, "wechat_queryDialogRecords",null);
						}else{
							queryDialogRecords(form, "wx_queryTempDialogRecords",null);
						}
						refreshVisitorDialog(form);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}

	/**
	 * Saves the records and flushes queued commands; see the 5-argument overload.
	 */
	public void queryDialogRecords(BaseVisitorInfoForm form, String command, KsCommCommand callback) {
		queryDialogRecords(form, command, true, callback);
	}

	/**
	 * The boolean named syncCallback here is passed on as saveRecords, and flushPending is always
	 * true.
	 */
	public void queryDialogRecords(BaseVisitorInfoForm form, String command, boolean syncCallback, KsCommCommand callback) {
		queryDialogRecords(form, command, syncCallback, callback, true);
	}

	/**
	 * Downloads every page of a dialog's records (500 per page, ordered by id), optionally
	 * prepares and saves them, and reports them to callback. Whatever happens, the finally block
	 * marks the recId finished and no longer loading; with flushPending true it also replays
	 * commands queued in pendingCallbacks, so queued callers are answered from the local store
	 * even when the download failed. Exceptions are logged and never reach callback.doException.
	 */
	public void queryDialogRecords(BaseVisitorInfoForm form, String queryCommand, boolean saveRecords, KsCommCommand callback, boolean flushPending) {
		Long recId = form.getBaseRecId();
		try {

			String visitorId = form.getBaseVisitorId();
			final WxDialogRecordQueryForm query = new WxDialogRecordQueryForm();
			query.setRecId(recId);
			query.setCurPage(1);
			query.setOrderName("id");
			query.setOrderDesc("asc");
			query.setPageSize(500);
			// BeanMap exposes the query bean's properties as map entries, so the request
			// parameters are exactly its fields plus channelType.
			BeanMap beanMap = new BeanMap(query);
			Map param = new HashMap();
			param.putAll(beanMap);
			param.put("channelType", getInstance().getAccoutnTypeStr(form));
			
			QueryResult<WxDialogRecordForm> qr = requestDialogRecords(queryCommand, param, true);
			// Nothing could be fetched even after the retry; callback is not called, but the
			// finally block still marks the dialog finished.
			if (qr == null) {
				return;
			}
			
			List<WxDialogRecordForm> list = qr.getResultlist();
			
			//转换对象
			List<WxDialogRecordForm> recordList = null;
			// Conversion is needed only when requestDialogRecords used requestCoreJson, which
			// happens under the same condition; wx_queryDialogRecords always goes through
			// requestCore.
			if(KS.isNewLongurl && !"wx_queryDialogRecords".equals(queryCommand)){
				recordList = (List<WxDialogRecordForm>)FastjsonUtils.newInstance().gsonToObject(list, WxDialogRecordForm.class);
			}else{
				recordList = list;
			}
			
			// 保存对话记录
			if(saveRecords && recordList!=null && recordList.size()>0){

				// 先删除原数据，再重新下载
				StringBuffer buffer =new StringBuffer();
				buffer.append("  del recId: ").append(recId);
				PrintInfoUtil.testPrint(buffer);

				// In-memory counts for this recId are dropped before prepareRecords sets the
				// customer status again from the first page.
				localMemoryService.removeMsgCounts(recId);

				prepareRecords(form, recId, recordList);
				
				// 保存到本地数据库中
				localMicroIml.saveRecordsBatch(visitorId, recordList);
			}
			
			// 总页数
			PrintInfoUtil.print(" 根据访客下载对话记录 3333333333");
			// Later pages: with totalPage 3, the test curPage++ < totalPage fetches pages 2 and 3
			// and stops once curPage has passed 3. Each later page is prepared, handed to callback
			// and saved; a page that fails both tries is skipped.
			if (qr.getTotalPage() > 1) {
				int curPage = 1;
				int totalPage = qr.getTotalPage();
				while (curPage++ < totalPage) {
					param.put("curPage", curPage);
					qr = requestDialogRecords(queryCommand, param, true);
					if(qr!=null && qr.getResultlist()!=null){
						if(KS.isNewLongurl && !"wx_queryDialogRecords".equals(queryCommand)){
							recordList = (List<WxDialogRecordForm>)FastjsonUtils.newInstance().gsonToObject(qr.getResultlist(), WxDialogRecordForm.class);
						}else{
							recordList = qr.getResultlist();
						}
						if(saveRecords){
							prepareRecords(form, recId, recordList);
						}
						if(callback!=null){
							callback.doCallback(recordList);
						}
						// 保存数据
						if(saveRecords){
							localMicroIml.saveRecordsBatch(visitorId, recordList);
						}
					}
				}
				// recordList now holds the last page fetched successfully, whose final record is
				// what markUnreadItems compares with the logout time.
				if(saveRecords){
					// 标识未读消息
					markUnreadItems(recordList);
				}
			}else{
				if(saveRecords){
					// 标识未读消息
					markUnreadItems(recordList);
				}
			}
			PrintInfoUtil.print(" 根据访客下载对话记录 2222222222");
			// 回调
			if (callback != null) {
				// recordList is the first page for a single-page dialog and the last successful
				// page otherwise.
				callback.doCallback(recordList);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		} finally {
			// flushPending false is used by queryHdRecords and by loadHistoryRecord when
			// needRefresh is true; those paths claim nothing in pendingCallbacks.
			if (flushPending) {
				// 标记完成并执行等待中的命令
				finishDialogLoad(recId, form);
			} else {
				synchronized (KSMicroCtrl.class) {
					finishedRecIds.add(recId);
					loadingRecIds.remove(recId);
				}
			}
		}
	}

	/** 处理下载的对话记录内容 **/
	private void prepareRecords(BaseVisitorInfoForm form, Long recId, List<WxDialogRecordForm> recordList) {
		// Rewrites records in place before they are saved: every record updates the in-memory
		// customer status, recType 1 content gets keyword colouring and moves the visitor's sort
		// time, and recType 12 JSON becomes HTML with an auto-send sender label. Other recTypes
		// only update the customer status.
		for (WxDialogRecordForm recordForm : recordList){

			Integer recType = recordForm.getRecType();

			StringBuffer buffer_ =new StringBuffer();
			buffer_.append("  tVisitorNums recId: ").append(recordForm.getRecId()).append(" recType: ").append(recType);
			buffer_.append(" getNums:").append( localMemoryService.getCustFlags(recId) );
			PrintInfoUtil.testPrint(buffer_);

			localMemoryService.setCustStatus( recordForm.getRecId(),recordForm.getCustomerId(), recType); //保存到本地缓存
			if(NumberUtils.isEqualsInt(recType, 1)){
				// Type 1 content is XML; only entries whose MsgType is text carry Content that
				// colorTagTialogue may replace, and a null result keeps the original content.
				Map map = HtmlUtil.analyzeWxXml2Map(KSUtil.getString(recordForm.getContent()));
				String msgType = (String)map.get("MsgType");
				if("text".equals(msgType)){
					String content = (String)map.get("Content");
					String result = KSStringUtil.colorTagTialogue(form.getBaseRecId(), content);
					if(result!=null){
						recordForm.setContent(result);
					}
				}
				// Set for every type 1 record, so after the loop the sort time is the addTime of
				// the last type 1 record in the list.
				form.setBaseSortTime(recordForm.getAddTime());
			}else if(NumberUtils.isEqualsInt(recType, 12)){
				// Type 12 content is JSON; buildMessageHtml returns an empty string when it cannot
				// read it, and json-lib's getString throws when replyType is missing, which ends
				// the loop and is logged by queryDialogRecords.
				JSONObject jsonObject = JSONObject.fromObject(recordForm.getContent());
				recordForm.setContent(this.buildMessageHtml(jsonObject, recordForm.getRecId(), recordForm.getSendTime()));
				recordForm.setSender("自动发送【"+jsonObject.getString("replyType")+"】");
			}
		}
	}

	// 刷新访客对话数据，必要时置顶排序
	private void refreshVisitorDialog(BaseVisitorInfoForm form){
		// Refreshes the visitor's entry in the dialog list and, when the second customer flag kept
		// for the dialog is above 0, moves it up through diaLoguesortingTop. Any exception is
		// logged and ignored.
		try{
			if (null == form) {
				return;
			}
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if(ksDialogList!=null){
				// 刷新访客数据
				ksDialogList.refreshVisitorDialog(form);
			}
		
			Integer[] integers = localMemoryService.getCustFlags(form.getBaseRecId());
			if(NumberUtils.object2int(integers[1])>0){
				boolean isSort = true; //是否重新排序
				diaLoguesortingTop(verShell, form, isSort);
			}
		}catch(Exception e){
			PrintInfoUtil.print("刷新微信访客对话数据",e);
		}
	}

	/** 标识未读消息 **/
	private void markUnreadItems(List<WxDialogRecordForm> qr) {
		// Flashes the dialog in the micro list when its newest downloaded record was sent after
		// this user's last logout, or remembers the recId in pendingIds while the list does not
		// exist. The check runs in a job because the first call fetches the login times from the
		// server; later calls reuse loginInfo.
		if (pendingIds != null) {
			pendingIds.clear();
		}
		// 取最下面一条记录
		if (qr != null && qr.size() > 0) {
			Job job = new Job("flickingWxItem") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						int len = qr.size();
						if (loginInfo == null) {
							KsMessage mess = (KsMessage) Httptools.requestCore("cs_query_loginTime");
							if (mess.getCode() != 8) {
								throw new ServerException(mess.getCode());
							}
							loginInfo = (Map<String, Date>) mess.getBean();
						}
						if (loginInfo == null) {
							return Status.OK_STATUS;
						}
						Date logoutTime = loginInfo.get("logoutTime");
						// Only the last record of the page is compared. Example: logoutTime 09:00
						// and a last record sent at 09:05 flash the dialog; a record sent at 08:55
						// does not.
						WxDialogRecordForm r = qr.get(len - 1);
						Date sendTime = r.getSendTime();
						if (logoutTime != null && logoutTime.before(sendTime)) {
							KSMicroList microList = getMicroList();
							Long recId = r.getRecId();
							if (microList == null) {
								// pendingIds is a plain HashSet that the next markUnreadItems call
								// clears, so ids added here last only until then.
								pendingIds.add(recId);
							} else {
								microList.flashVisitor(recId);
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print(" 标识未读消息", e);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}

	/** 从本地缓存中把队列中的命令执行一遍 **/
	private void flushPendingCommands(BaseVisitorInfoForm form) {
		// Called by finishDialogLoad while the class lock is held. Removing the key first ends the
		// claim; each queued command is then passed to queueTempRecordQuery, which now finds the
		// recId in finishedRecIds and answers from the local store. Every queued command has to be
		// a KsCommCommandImpl because of the cast.
		Long recId = form.getBaseRecId();
		List<KsCommCommand> list = pendingCallbacks.remove(recId); //以对话记录号为key取出并删除命令
		if (list != null) {
			for (KsCommCommand kc : list) {
				queueTempRecordQuery(form.getBaseVisitorId(), form, (KsCommCommandImpl) kc);
			}
		}
	}

	private void finishDialogLoad(Long recId, BaseVisitorInfoForm form){
		// Both sets and the command list change under the lock that queueTempRecordQuery also
		// takes, so it sees the dialog finished and its queue gone together.
		synchronized (KSMicroCtrl.class) {
			finishedRecIds.add(recId); 
			loadingRecIds.remove(recId);
			flushPendingCommands(form);
		}
	}

	/** 从服务器获取对话数据，失败时可重试一次 **/
	private QueryResult<WxDialogRecordForm> requestDialogRecords(String command, Map param, boolean reTry) {
		// Returns the server's QueryResult, or null. With reTry true a failure triggers one more
		// attempt with reTry false, so there are at most two requests; a second failure is logged
		// inside the nested call and null comes back.
		QueryResult<WxDialogRecordForm> qr = null;
		try {
			KsMessage mess = null;
			PrintInfoUtil.print("服务器取数据   1111111111");
			// The JSON endpoint is asked to parse into QueryResult; queryDialogRecords then
			// converts its result list under the same condition.
			if(KS.isNewLongurl && !"wx_queryDialogRecords".equals(command)){
				mess = (KsMessage) Httptools.requestCoreJson(command, param,QueryResult.class);
			}else{
				mess = (KsMessage) Httptools.requestCore(command, param);
			}

			if (mess.getCode() != 8) {
				throw new ServerException(mess.getCode());
			}
			PrintInfoUtil.print("服务器取数据   22222222");
			qr = (QueryResult<WxDialogRecordForm>) mess.getBean();
		} catch (Exception e) {
			PrintInfoUtil.print(" 服务器取对话记录 数据 Record 11111", e);
			if (reTry) {
				try {
					qr = requestDialogRecords(command, param, false); //重新下载一次对话记录
				} catch (Exception ee) {
					PrintInfoUtil.print(" 服务器取对话记录 数据 Record 222", e);
				}
			}
		}
		return qr;
	}


	/** 处理访客信息对象 **/
	public void handleVisitorObject(Object obj) {
		// Accepts only WxVisitorDialogForm and ignores anything else. The visitor is stored
		// locally first and then added to the micro list through syncExec, so the calling thread
		// waits until the UI has been updated; while the list does not exist, only the local store
		// changes.
		if (obj == null) return;
		if (obj instanceof WxVisitorDialogForm) { //新访客
			final WxVisitorDialogForm form = (WxVisitorDialogForm) obj;
			localMicroIml.addVisitor(form); //保存到本地
			/* 刷新访客列表 */
			final KSMicroList list = getMicroList();
			if (list != null) {
				list.getDisplay().syncExec(new Runnable() {
					public void run() {
						try {
							// Whether or not the update throws, the finally block below starts the
							// delayed removal from visitorCache.
							list.addOrUpdateVisitor(form);
						} catch (Exception e) {
							PrintInfoUtil.print(" 新到 一个 微客服访客信息   ", e);
						} finally {
							// 删除缓存
							scheduleCacheRemoval(form);
						}
					}
				});
			}
		}else{
			return;
		}
	}

	/** 删除缓存 **/
	private void scheduleCacheRemoval(final BaseVisitorInfoForm form) {
		// Removes the visitor from visitorCache 1500 ms later. Display.timerExec has to be called
		// on the UI thread; both callers in this class call it from inside UI runnables, and an
		// SWT exception from any other thread would be caught and logged here.
		try {
			if (null == form) {
				return;
			}
			Display.getDefault().timerExec(1500, new Runnable() { //1.5秒后执行
				@Override
				public void run() {
					visitorCache.remove(form.getBaseRecId());
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print(" 删除微客服访客信息缓存  ", e);
		}
	}

	/**
	 * Sends the configured welcome text as a robot reply, shows it, records this user's status 2
	 * for the dialog and refreshes the recent contact and the list entry. Nothing is sent while
	 * the settings are not loaded, when welcome is off, when the first customer flag is already
	 * above 0, or when the text is empty.
	 */
	public void sendWelcomeMessage(final KSMicroListCtrl ksMicroListCtrl,final WxVisitorDialogForm visitor,final DefaultMutableTreeNode node, final String welTip, final Long ts) {
		Job job = new Job("welcome") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					WxPcAutoResponseForm form = getAutoResponseForm();
					if (form == null)
						return Status.OK_STATUS;
					// getAutoResponseForm returns null until the settings have loaded, so a
					// welcome due right after start is skipped.
					if(KSUtil.getBoolean(form.getEnabledAccept())) {  //启用欢迎语
						Integer[] integers = localMemoryService.getCustFlags(visitor.getBaseRecId());
						if (integers != null && NumberUtils.object2int(integers[0])>0){
							return Status.OK_STATUS;
						}

						String acceptRespose = KSUtil.getString(form.getAcceptRespose());  //自动回复语句
						if (KSUtil.isEmpty(acceptRespose)) {
							return Status.OK_STATUS;
						}
						// 自动欢迎语
						WxDialogRecordForm r = sendRobotReply(visitor, visitor.getBaseVisitorId(), visitor.getBaseRecId(), acceptRespose);
						showDialogRecord(r);
						// 保存到本地缓存
						Integer baseCustomerId = myInfo().getBaseCustomerId();
						// 2 is the same recType that sendRobotReply gives its own local record, so
						// the in-memory status matches an outgoing message.
						localMemoryService.setCustStatus(r.getRecId(), baseCustomerId, Integer.valueOf(2));
						// 更新最近回话
						KSDialogList ksDialogList = verShell.getKsDialogList();
						if(ksDialogList!=null){
							final KSRecentContact recentContact = ksDialogList.getRecentContact();
							if (recentContact != null) {
								recentContact.getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {
										recentContact.updateLastRecord(visitor.getBaseRecId(), acceptRespose,r.getSendTime());
									}
								});
							}
						}
						// 刷新用户列表
						if(ksMicroListCtrl!=null){
							ksMicroListCtrl.refreshVisitorDisplay(visitor,node, welTip, ts);
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		// Delayed by 800 ms; the settings and flag checks run when the job starts, not when it is
		// scheduled.
		job.schedule(800L);
	}

	/**
	 * 显示聊天记录
	 * @param record
	 */
	public void showDialogRecord(final WxDialogRecordForm record) {
		// Null records are ignored; the append is posted to the panel's display, so background
		// jobs can call this.
		if (null == record) {
			return;
		}
		final KSMicroMessage message = getMicroMessage();
		if(message!=null){
			message.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					// 追加聊天记录
					message.appendWxMessage(record);
				}
			});
		}
	}

	/**
	 * 接收微信服务：chatgpt自动回复推送
	 */
	public void handleRobotMessage(final MessageBean bean) {
		// Shows robot answers for a visitor message in the open message panel. The sender id is
		// the dialog recId; pushes for dialogs missing from the local store are dropped, and an
		// empty answer list does nothing. The HTML is built on the job thread and only the panel
		// update runs on the UI thread.
		Job job = new Job("recRobotMessage") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Long senderId = KSUtil.getLong(KSUtil.getString((Object) bean.getSenderId()));
					if(localMicroIml.findVisitorByRecId(senderId) == null) {
						return Status.OK_STATUS;
					}
					List<String> answerList = bean.getAnswerList();
					if(answerList!=null && answerList.size()>0) {

						final KSMicroMessage microMsg = getMicroMessage();

						String html = HtmlUtil.parseChatGptToHtml(bean.getVisitorMsgId(), answerList);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								microMsg.onRecordLoaded(senderId, html, bean.getVisitorMsgId());
							}
						});
					}
				} catch (Exception e) {
					PrintInfoUtil.print(" 机器人自动回复  ", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 异步接收消息
	 */
	@Override
	public void handleMessage(MessageBean bean) {
		// Entry point for socket pushes of visitor messages; the count 0 starts the retry budget
		// of receiveMicroMessage.
		receiveMicroMessage(bean,0);
	}//自动回复
	
	/**
	 * 收到微信消息
	 * @param msgBean
	 * @param countRefresh 递归跳出判断的变量
	 */
	public void receiveMicroMessage (final MessageBean msgBean, final int countRefresh) {
		// Handles one incoming visitor message: colours keywords, turns the bean into a
		// WxDialogRecordForm, records the wait time for auto reply, updates the dialog list, panel
		// and recent contacts on the UI thread, saves the record and then updates the status
		// counters in a job, and may send a busy or leave reply. While the visitor is unknown
		// locally the bean is retried every 1.2 s; after five retries it is processed without a
		// visitor, which skips the visitor-dependent steps. Any Throwable is logged.
		if(msgBean==null){
			return ;
		}
		try {
			final Long recId = KSUtil.getLong(KSUtil.getString((Object) msgBean.getSenderId()));
			// Messages from visitors held in the removed set are dropped; bringing such a visitor
			// back is done by event 432 in showMicroEventPrompt.
			if(localMicroIml.getRemovedVisitor(recId) != null){
				return;
			}
			//S002 查看消息内容获取关键字关键字出来做颜色编码
			Map xmlMap = HtmlUtil.analyzeWxXml2Map(KSUtil.getString((Object) msgBean.getMsgContent()));
			if("text".equals((String) xmlMap.get("MsgType"))){
				// Colouring replaces the whole message content with colorTagTialogue's result, so
				// every later step sees the coloured text instead of the XML.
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
			String localId = msgBean.getLanguageType();
			// languageType carries the sender's local id when present, otherwise the server
			// message id is used; sendRobotReply and resendMessageToVisitor put the local id in
			// languageType.
			if(localId == null || "".equals(localId)){
				localId = msgBean.getMsgId();
			}
			final Long nlocalId = KSUtil.getLong(localId);
			form.setLocalId(nlocalId);
			// receiverIds holds the customer id on incoming messages; object2Integer converts it
			// for the record.
			final Integer ncuStomerId = NumberUtils.object2Integer(msgBean.getReceiverIds());
			form.setCustomerId(ncuStomerId);
			//S005.判断自已是否上线
			final Integer isOnline = currentStatus();
			//S006.取访客当前的客服和状态，先查内存，再查最近对话
			Integer curCsId = null;
			Integer curStatus = null;
			// The local store is searched first and then the recent contact list; a hit in either
			// updates touchTime, which isBeyond48Hours later compares with now.
			WxVisitorDialogForm visitor = localMicroIml.getVisitorDialog(recId);
			KSDialogList ksDialogList = verShell.getKsDialogList();
			KSRecentContact ksRecentContact = ksDialogList.getRecentContact();
			BaseVisitorInfoForm baseVisitorInfofother = null;
			if(ksRecentContact != null){
				baseVisitorInfofother = ksRecentContact.getVisitorForm(recId);
			}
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
				// countRefresh 0 to 4 schedules a retry and returns; the call with countRefresh 5
				// falls through with visitor, curCsId and curStatus all null. Example: a bean that
				// arrives before its visitor is retried after about 1.2, 2.4, 3.6, 4.8 and 6 s.
				if(countRefresh < 5){
					PrintInfoUtil.print(" isNoMemory ====== form："+ form.getContent() + "  recId: " + form.getRecId());
					retryReceiveMessage(msgBean,countRefresh);
					return;
				}
			}
			
			//S007.自己在线且是该访客的客服时记录该对话，用于自动回复
		    if(isOnline == 1 && 3 != recType && NumberUtils.isEqualsInt(curCsId, currentCustomerId())){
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
				// All widget work for this message is posted as one runnable, so it runs in order
				// on the UI thread while this method goes on to save the record.
				ksDialogList.getDisplay().asyncExec(new Runnable() {
					public void run() {
						KSMicroMessage ksMicroMessage = getMicroMessage();
						//S010.本地聊天
						if(ksMicroMessage != null && countRefresh < 3 ){
							ksMicroMessage.appendWxMessage(form);
						}
						if(ksDialogList != null){
							//S011.选中访客ID
							Long selectVisitorId = ksDialogList.getSelectedId();
							//S013.刷新
							if(fVisitor != null && ( NumberUtils.isEqualsInt(fVisitor.getBaseCurCsId(), currentCustomerId()) 
									|| NumberUtils.isEqualsInt(fVisitor.getBaseCurStatus(), 4)) 
									&& ( selectVisitorId == null || !NumberUtils.isEqualsLong(selectVisitorId, fVisitor.getBaseRecId()) )){
								ksDialogList.setRecentUnread(true);
								ksDialogList.refreshView(ksDialogList.getCurrentView());
							}
							//S012.新消息提示
							if(3 != recType){
								ksDialogList.onNewMessage(form.getRecId());
							}
							//S113.播放声音和消息盒子闪烁
							if(fVisitor != null && NumberUtils.isEqualsInt(fVisitor.getBaseCurCsId(), currentCustomerId()) && 1 == recType){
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
				// These finals copy recId, nlocalId, ncuStomerId, form and recType for use inside
				// the save callback and its job; several of them hold the same value.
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
				// The record is saved first; only after saveRecordWithCallback reports back does a
				// job ask isLocalIdUnique, then either update the customer status and refresh the
				// row when it returns true, or clear the selected visitor when it returns false.
				localMicroIml.saveRecordWithCallback( wxId, form1 , new KsCommCommand() {
					@Override
					public void doException(Throwable t) {
					}
					@Override
					public void doCallback(Object result) {
						((Job)(new Job("VisitorNums"){
							protected IStatus run(IProgressMonitor monitor) {
								try {
									boolean  isLoId =  localMicroIml.isLocalIdUnique(wxId1,recId1,localId1);
									StringBuffer buf = new StringBuffer();
									buf.append(" nRecId: ").append(recId2);
									buf.append(" ncuStomerId: ").append(cuStomerId1);
									buf.append(" nlocalId:  ").append(localId3);
									buf.append(" isLoId："+ isLoId);
									PrintInfoUtil.testPrint(buf);
									if(isLoId){
										localMemoryService.setCustStatus(recId3, cuStomerId, type);
										if(ksDialogList != null){
											ksDialogList.handleWxRecordRefresh(form);
										}
									}else{
										if(ksDialogList != null){
											ksDialogList.clearSelectedVisitor();
										}
									}
									// Runs for both outcomes, so the dialog reaches
									// DialogList18Ctrl one second later either way.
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
			
			boolean flag = true;
			// No busy or leave reply goes to recType 3 messages or to account types 3 to 7, which
			// isMiniProgramVisitor accepts; the reply also needs this user to serve the visitor in
			// status 1.
			if( 3 == recType || ( visitor != null && isMiniProgramVisitor(visitor) ) ){
				flag = false;
			}
			//判断是否接入了该访客
			if( flag  && NumberUtils.isEqualsInt(curCsId, currentCustomerId()) && NumberUtils.isEqualsInt(1, curStatus) ) {
				//发送自动回复
				sendAutoReply(wxId,form);
			}
				// recType 1 messages reorder the dialog list through dialogueListOrder even when
				// no visitor was found.
				if( 1 == recType ){
					dialogueListOrder(verShell,recId);
				}
				//S018.推荐内容tab消息显示   在线、对话中问过来的消息
				if(NumberUtils.isEqualsLong(verShell.getKsDialogList().getSelectedVisitorId(), recId) ){
					String content = parseHtmlMessage(form.getContent());
					wordsToRecommend(verShell,content,form.getSendTime(),recId,recType);
				}
			
		}catch (Throwable e) {
			PrintInfoUtil.print("监听到微信消息 = 收到访客消息", e);
		}
	}
	
	/**
	 * 延迟1秒通知对话列表
	 */
	private void scheduleDialogShow(Long selectedVisitorId) {
		// Hands the recId to DialogList18Ctrl after one second on a job thread; null does nothing.
		if(selectedVisitorId == null){
			return;
		}
		((Job)(new Job("unDiaMsgShowVisitor"){
			protected IStatus run(IProgressMonitor monitor) {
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
			// Runs receiveMicroMessage again 1200 ms later with the count raised by one, on a job
			// thread instead of the caller's thread.
			protected IStatus run(IProgressMonitor monitor) {
				try {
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
		// Looks the dialog up locally and plays its status hint; an unknown recId ends in
		// updateDialogHint's null check.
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
		// Plays a sound and flashes a bubble by the visitor's current status: 1 for a visitor
		// served by this user, by a known robot or by a known colleague, 2 only when this user is
		// the one named, 4 always. Other statuses, or no dialog list, play nothing.
		if(visitorDialog == null){
			return ;
		}
		if(enabledFlag == null){
			enabledFlag = localMemoryService.isServiceEnabled(IncrementServices.AF_ROBOT_TO_ARTIFICIAL.name());
		}
		Integer status = visitorDialog.getBaseCurStatus();
		KSDialogList ksDialogList = verShell.getKsDialogList();
		switch (status) {
			case 1		: //新来的访客
				if(ksDialogList != null){
					//如果是转接新到的访客
					Integer curCsId = visitorDialog.getBaseCurCsId();
					
					if(NumberUtils.isEqualsInt(visitorDialog.getBaseCurCsId(), myInfo().getBaseCustomerId())){
						ksDialogList.playNotifySound("s_nd", "新到一个访客");
						ksDialogList.flashBubble("b_nd");
					}else {
						//用于判断当前访客在当前的客服是自己还是其他同事
						List<BaseCustInfoForm> list = localMemoryService.getCustomerList();
						// Walks the customer list to find the visitor's customer service; the
						// first match decides between the robot hint (isUserType true) and the
						// colleague hint, and no match plays nothing.
						if(list != null){
							for (BaseCustInfoForm baseCustInfoForm2 : list) {
								Integer customerId = baseCustInfoForm2.getBaseCustomerId();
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
					if(NumberUtils.isEqualsInt(visitorDialog.getBaseCurCsId(), myInfo().getBaseCustomerId())){
						ksDialogList.playNotifySound("s_nt", "转接中的访客");
						ksDialogList.flashBubble("b_nt");
					}
				}
				break;
			case 4: //等待应答访客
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
		// Picks the busy text for status 2 or the leave text for status 3, each only when enabled
		// in the settings; other statuses send nothing. The text chosen now is sent as a robot
		// reply in a job, shown in the panel, recorded as this user's status 2, and the
		// last-visitor panel is refreshed.
		Integer curStatus = currentStatus();
		String replyText = null;
		switch (curStatus) {
			case 2: //忙碌
				WxPcAutoResponseForm responseForm = getAutoResponseForm();
				if(responseForm != null && KSUtil.getBoolean(responseForm.getEnabledBusy())){
					replyText = KSUtil.getString(responseForm.getBusyRespose());
				}
				break;
			case 3: //离开
				responseForm = getAutoResponseForm();
				if(responseForm != null && KSUtil.getBoolean(responseForm.getEnabledLeave())){
					replyText = KSUtil.getString(responseForm.getLeaveRespose());
				}
				break;
		}
		final Long recId = record.getRecId();
		final String sendText = replyText;
		// isNotEmpty filters out both a disabled reply, which leaves null, and a configured empty
		// text.
		if(KSUtil.isNotEmpty(sendText)){
			((Job)(new Job("welcome"){
				protected IStatus run(IProgressMonitor monitor) {
					try {
						WxVisitorDialogForm visitorDialogForm = localMicroIml.getVisitorDialog(recId);
						// The job sends the text chosen when it was scheduled.
						WxDialogRecordForm autoRecord = sendRobotReply(visitorDialogForm, senderKey, recId, sendText);
						showDialogRecord(autoRecord);
						Integer ncuStomerId = myInfo().getBaseCustomerId();
						localMemoryService.setCustStatus(autoRecord.getRecId(), ncuStomerId, 2);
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
		// Unlike the other dialog commands, receiverIds is only the visitor id here, without the
		// recId prefix. csType carries the visitor's nickname, which dispatchMessageBean reuses in
		// its 1901 prompt.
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
			msgBean.setReceiverIds(receiveIds);
			
			msgBean.setCsType(visitor.getWxNick());
			msgBean.setChannelType(toChannelCode(visitor));
			// With KSKey.ISMICROLIST the command goes over HTTP through dispatchMessageBean, which
			// feeds the server's answer to the socket handler; otherwise it is sent on the socket.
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
		// Shared builder for the dialog commands: receiverIds is recId and visitor id joined by a
		// comma (recId 1024 and visitor id v9 give 1024,v9), and the message type is the given
		// code. acceptTransferredDialog, endMicroDialog, closeMicroDialog, markTransferToWaiting
		// and addToBlacklist build the same bean with their own codes.
		if(visitor == null){
			return ;
		}
		try {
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
		// Code 407; insertWaitingVisitors and acceptVisitor choose this when the waiting visitor
		// already has a customer service id.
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
		// Code 435; on the HTTP route a failure shows the close prompt.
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
		// Code 408; dispatchMessageBean neither opens the micro list nor focuses visitors for this
		// code.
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
		// Code 424; on the HTTP route a failure shows the insert prompt.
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
	/**
	 * 设置当前微信对话的转接状态：转接中不能回复；不再转接时恢复回复，并清除未接受标识
	 * @param transferring
	 */
	public void setTransferring(final boolean transferring) {
		// Acts on currentRecId, which must have been set through setCurrentRecId; the change is
		// posted to the UI thread, so it applies after the caller returns.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				KSMicroMessage microMsg = getMicroMessage();
				if(microMsg != null) {
					microMsg.setCanReply(currentRecId, !transferring);
				}
			}
		});
	}
	
	/**
	 * 微信转接
	 * @param msg
	 * @param tip 没有返回对话时的提示
	 */
	public void dispatchMessageBean(final MessageBean msg, final String tip) {
		// Sends the bean as request parameters over HTTP and feeds every bean the server returns
		// into the socket ClientHandler as if it had arrived on the channel, so the normal push
		// handlers update the UI. An empty answer shows tip. For codes other than 408 and 415 the
		// micro list is opened (its tab shown unless the code is 404) and each returned visitor is
		// focused.
		if(msg == null) {
			return;
		}
		new Job("doTrans") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					PrintInfoUtil.print("  发起微信对话: " + msg.getReceiverIds());
					// BeanMap turns the MessageBean's properties into request parameters.
					KsMessage message = (KsMessage)Httptools.requestCore("wx_requestMessageBean", new BeanMap(msg));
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
									if(408 != msgType && 415 != msgType) {
										ksDialogList.showMicroList(KSMicroList.class, 404 != msgType);
									}
									// Returned beans are dispatched in server order on the UI
									// thread, each before its visitor is focused.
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
									// null reloads the whole last-visitor panel rather than one
									// record.
									refreshLastVisitorPanel(null);
								} catch(Exception e1) {
									PrintInfoUtil.print(e1);
								}
							}
						});
					}
				} catch(Exception e) {
					String message = e.getMessage();
					// An exception whose message is the text 1901 gets a dedicated prompt naming
					// the visitor from csType; any other failure shows the exception dialog on the
					// UI thread.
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
		// Sends content to the visitor as socket message 419 and stores a local copy (recType 2,
		// localStatus 10). Returns that local record, or null when anything throws, for example
		// when the stored time difference is not a number.
		try {
			String differSeconds = myDao.getDifferSeconds();//服务器和本地时间之差 秒
			// The stored difference is in seconds. Example: a difference of 3 puts the send time
			// 3000 ms after the local clock.
			Date sendTime = new Date(new Date().getTime() + Long.parseLong(differSeconds) * 1000L);//消息生成时间 使用服务器的时间
			MessageBean bean = new MessageBean();
			bean.setActionType(1);
			if(form != null) {
				form.getIsRobotReceive();
				form.getBaseCurCsId();
			}
			bean.setMsgType(419);
			
			Integer customerId = currentCustomerId();
			bean.setSenderId(customerId);
			bean.setSenderName(currentNickName());
			// The current time string becomes the local id: it is set as languageType here and
			// parsed back into the record's localId below, the field receiveMicroMessage and
			// recordOutgoingMessage read first.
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
			localMicroIml.saveRecordWithCallback(toxmppjid, dialogRecordForm, null);

			delTimeReplyMsg(recId);
			
			if(MainClient.getInstance().getState() == 2) {
				SocketCtrl.getInstance().setIdleSeconds(1);
			}
			
			return dialogRecordForm;
		} catch(Exception e) {
			PrintInfoUtil.print("socket请求消息 - 发送消息给微信！", e);
		}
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
		// Asks the server to transfer the visitor to custInfo; force is sent as isForce and also
		// decides the UI afterwards: a forced transfer opens the visitor, others update its rows
		// in the micro list and, when shown, in the last-visitor panel. Replying is switched off
		// for the dialog in both cases. callback must not be null: it gets doCallback(null) after
		// the UI step and doException on failure, except that 1901 for a channel visitor shows a
		// prompt on the callback's owner shell.
		if(custInfo == null || visitor == null) {
			return;
		}
		new Job("doTrans") {			
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map map = new HashMap();
					final Integer baseCustomerId = custInfo.getBaseCustomerId();//接收方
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
					if(KS.isNewLongurl){
						message = (KsMessage) Httptools.requestCoreJson("wechat_transDialog", map, WxVisitorDialogForm.class);
					}else{
						message = (KsMessage)Httptools.requestCore("wx_transDialog", map);	
					}
					
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					if(visitor instanceof WxVisitorDialogForm) {
						((WxVisitorDialogForm) visitor).setTranCsId(baseCustomerId);
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								KSMicroMessage microMsg = KSMicroCtrl.this.getMicroMessage();
								if(microMsg != null) {
									microMsg.setCanReply(visitor.getBaseRecId(), false);
								}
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
							// Placed after the try block, so the callback runs even when the UI
							// update threw.
							callback.doCallback(null);
						}
					});
				} catch(Exception e) {
					String message = e.getMessage();
					if(String.valueOf(1901).equals(message)) {
						if(!(visitor instanceof WxVisitorDialogForm)) {
							callback.doException(e);
						} else {
							Shell shell = callback.getOwner();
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
		// Touches widgets directly, so it has to run on the UI thread; the callers in this class
		// call it from UI runnables. It switches to the micro list with its tab, clears the recent
		// unread flag and focuses the visitor.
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
		// Cancels any scheduled waiting check and, when waiting replies are enabled with a
		// positive wait time and dialogRecIds exists, schedules a new check at once. purge only
		// removes cancelled tasks from the timer's queue; the timer keeps running.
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
		// dialogRecIds is null until receiveMicroMessage records the first waiting dialog, so
		// settings loaded before any message start nothing; receiveMicroMessage calls this method
		// whenever it records a dialog while no task exists.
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
	 * Each call replaces autoReplyTask with a new one-shot task, because a TimerTask can be
	 * scheduled only once. Throwable is caught since an exception escaping a java.util.Timer task
	 * cancels the timer for all later tasks.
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
		// Sends the waiting reply to every dialog of this user whose last visitor message is at
		// least waitTime minutes old, removes those entries, and reschedules itself for the
		// shortest remaining wait. Example: waitTime 2 gives 120 s; entries 130 s and 100 s old
		// mean the first gets the reply and is removed, the second has 20 s left, so the next
		// check runs in 20000 ms.
		long delay = 0;
		if(dialogRecIds != null && dialogRecIds.size() > 0) {
			WxPcAutoResponseForm form = getAutoResponseForm();
			if(form == null) {
				return;
			}
			long waitTime = KSUtil.getLong(KSUtil.getString(form.getWaitTime())) * 60;
			String waitRespose = KSUtil.getString(form.getWaitRespose());
			// Entries are removed during the loop; dialogRecIds is a ConcurrentHashMap, whose key
			// set iterator allows that.
			for(Long wxId: dialogRecIds.keySet()) {
				Integer curCsId = null;
				WxVisitorDialogForm form_ = this.localMicroIml.getVisitorDialog(wxId);
				if(form_ != null) {
					// Dialogs of account types 3 to 7 keep their entry but never get this reply,
					// and they do not shorten the delay.
					if(form_ != null && isMiniProgramVisitor(form_)) {
						continue;
					}
					curCsId = form_.getBaseCurCsId();
				}
					
				// Dialogs not served by this user keep their entry and do not affect the delay
				// either.
				if(!NumberUtils.isEqualsInt(curCsId, currentCustomerId())) {
					continue;
				}

				Long sendTime = dialogRecIds.get(wxId);
				long elapsed = (System.currentTimeMillis() - sendTime)/1000;
				if(elapsed >= waitTime) {
					//只有回复内容不为空时才自动回复
					if(!"".equals(waitRespose)) {
						showDialogRecord(sendRobotReply(form_, this.localMicroIml.getWxIdByRecId(wxId), wxId, waitRespose));
					}
					// The entry is removed even when the reply text is empty, so an empty setting
					// only drops the timestamp.
					dialogRecIds.remove(wxId);
					continue;
				}
				// 取最短的剩余等待时间
				long remain = waitTime - elapsed;
				// Keeps the smallest remaining time; delay 0 means none has been found yet.
				if(delay != 0 && delay <= remain) {
					continue;
				}
				delay = remain;
			}
		}
		// With no entries left the task reference is cleared, so the next qualifying message
		// starts a new check through refreshAutoResponse.
		if(dialogRecIds.size() < 1) {
			autoReplyTask = null;
		} else {
			// When every remaining entry was skipped, delay stays 0 and no new check is scheduled.
			if(delay > 0 && autoReplyTask != null) {
				autoReplyTask = createAutoResponseTask();
				timer.schedule(autoReplyTask, delay * 1000);
			}
		}
	}
	
	/**
	 * Read fresh on every call from the stored login info; null when none is stored.
	 */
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
	 * Returns 4 unless the stored customer info is a PcCustomerInfo or McCustInfoForm, in which
	 * case that object's status is returned as is.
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
	 * Kept once found; until then every call asks the dialog list again.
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
	
	/**
	 * Stays null while no dialog list exists and is looked up again on the next call.
	 */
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
		// Returns a dialog's history through callback. With a visitor, the temporary-record path
		// (download once, then local store) is tried first, and an empty result or an exception
		// falls back to loadHistoryRecords; without a visitor the fallback is used directly. A
		// null recId does nothing.
		if(recId == null) {
			return;
		}
		new Job("queryHistory") {			
			protected IStatus run(IProgressMonitor monitor) {
				try {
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
					// Only exceptions thrown while starting the query reach here; later failures
					// go through the command above.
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
		// needRefresh false: when the history has to be downloaded, the visitor row is refreshed
		// and queued commands are flushed.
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
		// Answers from the local history when present: callback gets the history form, then the
		// local records asynchronously. Otherwise callback first gets null, the dialog info is
		// downloaded and saved, every record is downloaded with wx_queryDialogRecords and saved,
		// and callback then gets the record list followed by the dialog info. Consumers have to
		// tell the calls apart by the type of the argument.
		new Job("newHistoryRecord") {			
			protected IStatus run(IProgressMonitor monitor) {
				try {
					WxDialogInfoHisForm historyForm = localMicroIml.queryHistoryRecord(null, recId);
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
							localMicroIml.saveHistoryData(null, dialogInfo);
							
							final WxVisitorDialogForm queryForm = new WxVisitorDialogForm();
							queryForm.setLastRecId(recId);
							queryForm.setChannelType(channelCode);
							// reloadFlag both refreshes the row in the callback and becomes
							// flushPending, so with needRefresh true neither happens.
							final boolean reloadFlag = !needRefresh;
							queryDialogRecords(queryForm, "wx_queryDialogRecords", true, new KsCommCommand() {
								@Override
								public void doException(Throwable e) {
									// queryDialogRecords logs its own errors and does not call
									// doException, so this path is reached only through other
									// callers of the command.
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
						callback.doCallback(historyForm);
						PrintInfoUtil.print("  查询历史记录 queryHistoryRecord: 11111111111111");
						localMicroIml.queryRecordAsync("", recId, new KsCommCommand() {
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
		// Gets the local records of a temporary dialog, downloading them at most once. Under the
		// class lock, a finished dialog or a null key goes straight to the local store, a dialog
		// being downloaded gets callback added to its queue, and otherwise this call claims the
		// download. Example: two panels ask for recId 55 at once; the first claims and downloads,
		// the second is queued, and both get local records afterwards.
		if(visitor == null) {
			return;
		}
		boolean needRun = false;
		final Long recId = visitor.getBaseRecId();
		synchronized (KSMicroCtrl.class) {
			if(finishedRecIds.contains(recId) || key == null) {
				
			} else {
				if(pendingCallbacks.containsKey(recId)) {
					List<KsCommCommand> list = pendingCallbacks.get(recId);
					// A null callback is not queued, but the call still returns without any query.
					if(list != null && callback != null) {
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
						// flushPending true: the finally block of queryDialogRecords marks the
						// dialog finished and replays the queued commands after this callback has
						// started its own local query.
						KSMicroCtrl.this.queryDialogRecords(visitor, requestUrl, true, new KsCommCommand() {
							@Override
							public void doException(Throwable e) {
								if(callback != null) {
									callback.doException(e);
								}
							}
							@Override
							public void doCallback(Object obj) {
								KSMicroCtrl.this.refreshVisitorDialog(visitor);
								if(callback != null) {
									queryLocalTempRecords(key, recId, callback);
								}
							}
							
						}, true);
					} catch(Exception e) {
						PrintInfoUtil.print("查询临时对话记录", e); 
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		} else {
			// Finished or keyless dialogs use the local store as the only source.
			queryLocalTempRecords(key, recId, callback);
		}
	}
	

	/**
	 * 本地命中缓存查询
	 */
	public void queryCachedRecords(final String key, final BaseVisitorInfoForm visitor, final KsCommCommandImpl callback) {
		// Local store first; only when it returns nothing is the dialog downloaded through
		// queryHdRecords, which then reads the local store again for callback.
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


	/**
	 * 异步查询对话记录，完成后再查询本地记录
	 * 
	 * @param dialogId
	 * @param t
	 * @param callback
	 */
	private void queryHdRecords(final String dialogId, final BaseVisitorInfoForm t, final KsCommCommandImpl callback) {

		// Downloads and saves the dialog without claiming it in pendingCallbacks, then reads the
		// local store again for callback. flushPending false leaves commands queued by
		// queueTempRecordQuery in place while still marking the dialog finished.
		Job job = new Job("queryHdRecord") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final Long baseRecId = t.getBaseRecId();
					String string = "wx_queryTempDialogRecords";
					if(KS.isNewLongurl) {
						string = "wechat_queryDialogRecords";
					}
					queryDialogRecords(t, string, true, new KsCommCommand() {
						@Override
						public void doException(Throwable e) {
							if (callback != null) {
								callback.doException(e);
							}
						}

						@Override
						public void doCallback(Object result) {
							if (callback != null) {
								queryLocalTempRecords(dialogId, baseRecId, callback);
							}
						}
					}, false);
				} catch (Exception ex) {
					PrintInfoUtil.print("\u67e5\u8be2\u4e34\u65f6\u5bf9\u8bdd\u8bb0\u5f55", ex);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();

	}
	
	
	/**
	 * 查询本地的对话记录
	 */
	private void queryLocalTempRecords(final String dialogId, final Long baseRecId,
			final KsCommCommandImpl callback) {

		// Results are posted to the UI thread before reaching callback; errors are passed on
		// directly, on whatever thread the local query reports them.
		localMicroIml.queryRecordAsync(dialogId, baseRecId, new KsCommCommand() {
			@Override
			public void doException(Throwable e) {
				if (callback != null) {
					callback.doException(e);
				}
			}

			@Override
			public void doCallback(final Object result) {
				PrintInfoUtil.print("\u67e5\u8be2\u4e34\u65f6\u5bf9\u8bdd\u8bb0\u5f55");
				if (callback != null) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(result);
						}
					});
				}
			}
		});
	}

	/**
	 * 加载临时对话记录，同一对话只加载一次
	 * @param msgId
	 * @param t
	 * @param callback
	 */
	public void loadTempDialogRecords(final String msgId, final WxVisitorDialogForm t, final KsCommCommandImpl callback) {
		// Downloads a dialog's records for display only (saveRecords false) and passes them to
		// callback. loadingRecIds stops a second call for the same recId while the first runs; the
		// finally block of queryDialogRecords removes the id again and adds it to finishedRecIds.
		// The wx_queryTempDialogRecords endpoint is used regardless of KS.isNewLongurl.
		Long baseRecId = t.getBaseRecId();
		synchronized (KSMicroCtrl.class) {
			if (this.loadingRecIds.contains(baseRecId)) {
				return;
			}
			this.loadingRecIds.add(baseRecId);
		}
		Job job = new Job("nmyTemp") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					queryDialogRecords(t, "wx_queryTempDialogRecords", false, new KsCommCommand() {
						@Override
						public void doException(Throwable e) {
						}

						@Override
						public void doCallback(final Object result) {
							callback.doCallback(result);
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 恢复草稿
	 * @param visitorForm
	 */
	public void restoreDraftText(final BaseVisitorInfoForm visitorForm) {

		// Has to run before the message panel switches to visitorForm: the form the panel still
		// shows is treated as the previous visitor, whose input text is stored as its draft, or
		// whose draft is removed when the text is empty. The new visitor's draft is then put into
		// the input box, or the box is cleared; a null visitorForm just clears it.
		KSMicroMessage ksMicroMessage = getMicroMessage();

		KSStyleText styleText = ksMicroMessage.getStyleText();
		BaseVisitorInfoForm preForm = ksMicroMessage.getVisitorForm();
		if (preForm != null) {
			String preVisitorId = preForm.getBaseVisitorId();
			String text = styleText.getText();
			if (KSUtil.isNotEmpty(text)) {
				draftTexts.put(preVisitorId, text);
			} else {
				draftTexts.remove(preVisitorId);
			}
		}
		final String visitorId = visitorForm == null ? null : visitorForm.getBaseVisitorId();

		if (visitorForm != null && draftTexts.containsKey(visitorForm.getBaseVisitorId())) {
			String draftText = draftTexts.get(visitorId);
			styleText.setText(draftText);
		} else {
			styleText.setText("");
		}
	}

	/**
	 * 微信信息
	 * @param bean
	 */
	public void onWxMessage(final MessageBean bean) {
		// Handles waiting-queue pushes on the UI thread: 403 and 406 raise pendingCount, set the
		// waiting icon to index 1 and open the list; 405 lowers it, resets the icon once none is
		// left and drops the recId from the local waiting map. Other codes change nothing there.
		// The last-visitor panel is refreshed for the sender recId in every case.
		String sRecId = KSUtil.getString((Object) bean.getSenderId());
		final Long recId = KSUtil.getLong(sRecId);
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					switch (bean.getMsgType()) {
					case 403: {
						PrintInfoUtil.print("\u76d1\u542c\u5230\u5fae\u4fe1\u6d88\u606f = \u6536\u5230\u5fae\u4fe1\u8bbf\u5ba2\u7b49\u5f85\u63a5\u5165 : " + bean + "  : " + bean.getMsgContent());
						pendingCount++;
						KSIconBtn btn = getIconBtn();
						if(btn != null) {
							btn.setIconIndex(1);
						}
						refreshDialogList(true);
						break;
					}
					case 405:
						PrintInfoUtil.print("\u76d1\u542c\u5230\u5fae\u4fe1\u6d88\u606f =\u6536\u5230\u5fae\u4fe1\u8bbf\u5ba2\u88ab\u63a5\u5165: " + bean + "  : " + bean.getMsgContent());
						pendingCount--;
						refreshWaitIcon();
						localMicroIml.removeWaiting(recId);
						break;
					case 406: {
						PrintInfoUtil.print("\u76d1\u542c\u5230\u5fae\u4fe1\u6d88\u606f = \u6536\u5230\u5fae\u4fe1\u8bbf\u5ba2\u7b49\u5f85\u8f6c\u63a5 : " + bean + "  : " + bean.getMsgContent());
						pendingCount++;
						KSIconBtn btn = getIconBtn();
						if(btn != null) {
							btn.setIconIndex(1);
						}
						refreshDialogList(true);
						break;
					}

					default:
						break;
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
		});
		
		this.refreshLastVisitorPanel(recId);
		
	}

	
	/**
	 * 刷新等接入人数及 图标
	 */
	private void refreshWaitIcon() {
		// Called from UI runnables; with a count of 0 or less it sets the icon to index 0 and
		// reopens the list without its tab, while higher counts leave the icon as is.
		if (pendingCount < 1) {
			iconBtn = getIconBtn();
			if(iconBtn != null) {
				iconBtn.setIconIndex(0);
			}
			refreshDialogList(false);
		}
	}
	
	
	/**
	 * 函数 : 查询等待接入数
	 */
	public void queryWaitNum(final boolean showIcon) {
		// Sets pendingCount to the server's waiting count minus the visitors already in the local
		// waiting map. Example: server 5 and local map 2 give 3, and with showIcon the icon and
		// list are shown; 0 or less leaves them alone. Errors are ignored.
		postRequest("wx_queryWaitNum", null, new KsCommCommand() {
			public void doException(Throwable e) {
			}

			@SuppressWarnings("rawtypes")
			public void doCallback(Object bean) {
				PrintInfoUtil.print(" bean: " + bean );
				Map rs = localMicroIml.getWaitingMap();
				int size = 0;
				if(rs != null) {
					size = rs.size();
				}
				pendingCount = KSUtil.getInteger(bean) - size;
				if (pendingCount > 0 && showIcon) {
					iconBtn = getIconBtn();
					if(iconBtn != null) {
						iconBtn.setIconIndex(1);
					}
					refreshDialogList(true);
				}
			}
		});
	}
	
	
	/**
	 * 刷新列表
	 */
	public void refreshDialogList(final boolean showTab) {
		// With KSKey.ISMICROLIST the window for Composite.class is opened instead of the micro
		// list; showTab matters only on the other route.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				KSDialogList ksDialogList = verShell.getKsDialogList();
				if (ksDialogList != null) {
					if(KSKey.ISMICROLIST) {
						ksDialogList.openWindow(Composite.class);
					} else {
						ksDialogList.showMicroList(KSMicroList.class, showTab);
					}

				}
			}
		});

	}
	
	
	/**
	 * 函数 : 异步请求，结果在界面线程回调
	 * @param url
	 * @param params
	 * @param callback
	 */
	@SuppressWarnings("rawtypes")
	public void postRequest(final String url, final Map params, final KsCommCommand callback) {
		// Runs the request in a job; the result and any error both reach callback on the UI
		// thread, so callback can touch widgets. Only code 8 counts as success.
		Job job = new Job("editMicroDaumData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final KsMessage ksMessage = (KsMessage) Httptools.requestCore(url, params);
					if (ksMessage.getCode() == 8) {
						final Object bean = ksMessage.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(bean);
							}
						});
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("\u5fae\u4fe1\uff01" + url, e);
					Display.getDefault().asyncExec(new Runnable() {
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

	/**
	 * Keeps one editor per recId: an editor that is still open is brought back with open(), a
	 * closed or missing one is replaced by a new editor under parent that loads beanName. A null
	 * recId does nothing.
	 */
	public void showEditDatum(final String beanName, Long recId, final Composite parent) {
		if (recId == null) {
			return;
		}
		if (editDatas == null) {
			editDatas = new HashMap<Long, KSMciroEditeDatum>();
		}
		KSMciroEditeDatum editeDatum = editDatas.get(recId);
		if (editeDatum != null && !editeDatum.isClosed()) {
			editeDatum.open();
		} else {
			editDatas.remove(recId);
			editeDatum = new KSMciroEditeDatum(parent);
			editeDatum.open();
			editeDatum.loadData(beanName);
			editDatas.put(recId, editeDatum);
		}
	}

	/**
	 * 计算等待状态
	 * @param hdSelf
	 * @param curCsId
	 * @param transToCsId
	 * @return
	 */
	public int calcWaitStatus(boolean hdSelf, Integer curCsId,  Integer transToCsId) {
		// Maps a visitor's serving state to a status code: hdSelf true always gives 6; otherwise
		// no customer service gives 4, served by this user with no transfer target gives 1, served
		// by someone else and being transferred to a third person gives 2, and anything else 0.
		// Example with this user 7: curCsId 3 and transToCsId 9 give 2, curCsId 3 and transToCsId
		// 7 give 0, curCsId 7 and transToCsId null give 1.
		Integer myCsId = currentCustomerId();
		if (!hdSelf) {// 全部
			if (curCsId == null) {
				return 4; // 无坐席
			} else if (curCsId.equals(myCsId) && transToCsId == null) { // 是自己接待的
				return 1;
			} else if (!curCsId.equals(myCsId) && transToCsId != null && !transToCsId.equals(myCsId)) {// 当前接待是客服A，转接对象是客服C
				return 2;
			} else {
				return 0;
			}
		} else {
			return 6;
		}
	}
	
	
	/**
	 * 函数 : 查询等待接入的微信访客
	 * @param query
	 * @param callback
	 * 参数 : wx_queryWaitVisitor
	 */
	public void queryWaitingVisitors(final WxDialogQueryForm query, final KsCommCommandImpl callback) {
		// Fetches waiting visitors with the query bean's properties as parameters; the QueryResult
		// or the error reaches callback on the UI thread. A null query does nothing.
		if (query == null) {
			return;
		}
		Job job = new Job("queryData") {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("wx_queryWaitVisitor", new BeanMap(query));
					if (ksMessage.getCode() == 8) {
						final QueryResult result = (QueryResult) ksMessage.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(result);
							}
						});
					} else {
						throw new ServerException(ksMessage.getCode());
					}

				} catch (final Exception e) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doException(e);
						}
					});
					PrintInfoUtil.print("\u67e5\u8be2\u7b49\u5f85\u7684\u8bbf\u5ba2", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	
	
	/**
	 * 接待等待中的微信访客
	 * @param waitingVisitors
	 * @param callback
	 */
	public void insertWaitingVisitors(final List<WxVisitorWaitingForm> waitingVisitors, final KsCommCommandImpl callback) {
		// For each waiting entry builds a minimal dialog form and either accepts a transfer, when
		// the entry has a customer service id, or sends the invite command.
		// callback.doCallback(null) runs once per visitor on the job thread; an exception stops
		// the remaining visitors.
		if (waitingVisitors == null || waitingVisitors.size() < 1) {
			return;
		}
		Job job = new Job("reqInsertVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					for (WxVisitorWaitingForm waitingVisitor : waitingVisitors) {
						final WxVisitorDialogForm visitorDialogForm = new WxVisitorDialogForm();
						visitorDialogForm.setLastRecId(waitingVisitor.getLastRecId());
						visitorDialogForm.setWxId(waitingVisitor.getWxId());
						visitorDialogForm.setWxNick(waitingVisitor.getWxNick());
						visitorDialogForm.setAccountType(waitingVisitor.getAccountType());
						if (waitingVisitor.getCurCusId() != null) {
							acceptTransferredDialog(visitorDialogForm);
						} else {
							sendMicroDialogRequest(visitorDialogForm);
						}
						callback.doCallback(null);
					}
				} catch (Exception e) {
					PrintInfoUtil.print("\u63a5\u5f85\u8bbf\u5ba2", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 函数 : 微信做接待
	 */
	public void acceptVisitor(final WxVisitorDialogForm visitorDialog) {
		// Same choice as insertWaitingVisitors for a single visitor, on the caller's thread; a
		// null visitor throws inside the try and is only logged.
		try {
			if (visitorDialog.getCurCusId() != null) {
				acceptTransferredDialog(visitorDialog);
			} else {
				sendMicroDialogRequest(visitorDialog);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("\u63a5\u5f85\u8bbf\u5ba2", e);
		}
	}
	
	
	/**
	 * 监听结束对话
	 * @param bean
	 */
	public void onWxDialogEnded(final MessageBean bean) {
		// Removes an ended dialog from the local store, from dialogRecIds so no waiting reply
		// follows, and from the micro list, then refreshes the last-visitor panel. While the micro
		// list does not exist the method returns before any of this, and the local store keeps the
		// visitor.
		if (bean == null) {
			return;
		}
		final KSMicroList list = this.getMicroList();
		if (list == null) {
			return;
		}
		String sRecId = KSUtil.getString((Object) bean.getSenderId());
		final Long recId = KSUtil.getLong(sRecId);
		PrintInfoUtil.print(" \u6536\u5230\u5fae\u4fe1\u8bbf\u5ba2\u7ed3\u675f\u5bf9\u8bdd\u6210\u529f  recId:  " + recId );
		localMicroIml.removeVisitor(recId);
		if (dialogRecIds != null && recId != null) {
			dialogRecIds.remove(recId);
		}
		if (list != null && recId != null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						list.removeVisitor(KSUtil.getLong(KSUtil.getString(recId)));
					} catch (Exception e) {
						PrintInfoUtil.print("\u6536\u5230\u5fae\u4fe1\u8bbf\u5ba2\u7ed3\u675f\u5bf9\u8bdd\u6210\u529f KSMicroList", e);
					}
				}
			});

		}
		
		this.refreshLastVisitorPanel(recId);
		
	}
	
	/**
	 * 设置待接入数
	 * @param count
	 */
	public void setWaitCount(int count) {
		// Overwrites the count without touching the icon; the next refreshWaitIcon call or push
		// works from the new value.
		pendingCount = count;
	}
	
	
	/**
	 * 发送文件
	 * @param filePath
	 * @param type
	 */
	public void sendFile(final String filePath, final String type) {
		// Uploads a file for the visitor shown in the message panel, 200 ms after the call.
		// Channel visitors go to wx_uploadFile and SDK visitors to one of two SDK endpoints; the
		// returned record is shown, saved locally, given status 2 for the dialog's customer
		// service, and the list and recent contact are refreshed on the UI thread. Other visitor
		// types upload nothing; failures show an error dialog on the UI thread.
		Job job = new Job("sendFile") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					BaseVisitorInfoForm visitorForm = getMicroMessage().getVisitorForm();
					if (visitorForm instanceof WxVisitorDialogForm) {
						Integer accountType = visitorForm.getAccountType();
						// Account type 5 accepts only files up to 5 * 1024 * 1024 = 5242880 bytes
						// and images of at most 1500 px on each side.
						if (NumberUtils.isEqualsInt(accountType, 5)) {
							File f = new File(filePath);
							// 图片大小不超过5m，尺寸小于1500*1500px
							long size = 5 * 1024 * 1024;
							Rectangle bounds;
							try (FileInputStream in = new FileInputStream(f)) {
								bounds = ResourceInterface.swtResources.getImage(in).getBounds();
							}
							if (f.length() > size || bounds.width > 1500 || bounds.height > 1500) {
								KSPromptDialog.showWarning(verShell, "\u6296\u97f3\u53ea\u652f\u6301\u4e0d\u8d85\u8fc75MB\uff0c\u5c3a\u5bf8\u5c0f\u4e8e1500*1500px\u7684\u56fe\u7247");
								return Status.OK_STATUS;
							}
						}
						final Map<String, Object> params = new HashMap<String, Object>();
						params.put("wxId", visitorForm.getBaseVisitorId());
						params.put("type", type);
						params.put("senderName", currentNickName());
						params.put("localId", KSUtil.getNowTimeString());
						
						// Account types 6 and 7 each get their own channelType; every other type
						// is sent with the default one.
						if(NumberUtils.isEqualsInt(accountType, 6)) {
							params.put("channelType", "wxkf");
						}else if(NumberUtils.isEqualsInt(accountType, 7)) {
							params.put("channelType", "qywx");
						}else {
							params.put("channelType", "weixin");
						}
						
						KsMessage ksMessage = (KsMessage) Httptools.sendFileToBS("wx_uploadFile", filePath, params);
						if (ksMessage.getCode() == 8) {
							final WxDialogRecordForm record = (WxDialogRecordForm) ksMessage.getBean();
							PrintInfoUtil.readBeanProperties(record);
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									try {
										KSMicroMessage microMessage = getMicroMessage();
										if (microMessage == null || record == null) {
											return;
										}
										final Long recId = record.getRecId();

										// 显示消息
										microMessage.appendWxMessage(record);
										String wxId = localMicroIml.getWxIdByRecId(recId);
										PrintInfoUtil.print(" wxId: " + wxId );
										localMicroIml.saveRecord(wxId, record);
										// When the dialog is robot-received and its customer
										// service is not one isUserType accepts, sending a file
										// switches the robot off unless config a_robot_deposit_v
										// is 1.
										boolean isRobotReceive = NumberUtils.object2boolean(visitorForm.getBaseIsRobotReceive());
										if (isRobotReceive && !isUserType(visitorForm.getBaseCurCsId())) {
											Integer configValue = ResourceInterface.myDao.getIntegerConfigValue("a_robot_deposit_v");
											boolean deposit = !Objects.isNull(configValue) && NumberUtils.isEqualsInt(configValue, 1);
											if (!deposit) {
												visitorForm.setBaseIsRobotReceive(false);
												MainCtrl.getInstance().getMessageCtrl().switchRobot(false,"KSMicroCtrl sendFile ");
											}
										}
										localMemoryService.setCustStatus(recId,visitorForm.getBaseCurCsId(), 2);

										KSDialogList ksDialogList = verShell.getKsDialogList();
										if (ksDialogList != null) {
											ksDialogList.updateVisitorStatus(recId);
											ksDialogList.refreshVisitor(recId);
											KSRecentContact recentContact = ksDialogList.getRecentContact();
											if (recentContact != null) {
												recentContact.updateLastRecord(recId, record.getContent(),record.getSendTime());
											}
										}
									} catch (Exception e) {
										PrintInfoUtil.print(e);
									}
								}
							});

						} else {
							throw new ServerException(ksMessage.getCode());
						}
					}else if(visitorForm instanceof SdkTdVisitorInfoForm){
						final Map<String, Object> params1 = new HashMap<String, Object>();
						BaseCustInfoForm myInfo = myInfo();
						params1.put("visitorId", visitorForm.getBaseVisitorId());
						params1.put("type", type);
						params1.put("senderName", currentNickName());
						params1.put("recId", visitorForm.getBaseRecId());
						params1.put("compId", myInfo.getBaseCompId());
						params1.put("customerId", myInfo.getBaseCustomerId());
						KsMessage ksMessage;
						if(KS.isNewLongurl) {
							ksMessage = (KsMessage) Httptools.requestFileJson("sdkapp_uploadFile", filePath,Httptools.getBsHost(),params1,WxDialogRecordForm.class);
						}else {
							ksMessage = (KsMessage) Httptools.requestFileJson("sdk_uploadFile_ctv", filePath,Httptools.getUrlCenter(),params1,SdkTdDialogRecordForm.class);
						}
						if (ksMessage.getCode() == 8) {
							final SdkTdDialogRecordForm sdkTdDialogRecordForm = (SdkTdDialogRecordForm) ksMessage.getBean();
							Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										try {
											KSMicroMessage microMessage = getMicroMessage();
											if (microMessage == null || sdkTdDialogRecordForm == null) {
												return;
											}
											final Long recId = sdkTdDialogRecordForm.getRecId();

											// 显示消息
											microMessage.appendSdkMessage(sdkTdDialogRecordForm);
											LocalDBSDKImpl localSDKDialogService = LocalDBSDKImpl.getInstance();
											SdkTdVisitorInfoForm sdkTdVisitorInfoForm = localMemoryService.getSdkVisitor(recId);
											if(sdkTdVisitorInfoForm != null) {
												localSDKDialogService.saveRecord(sdkTdVisitorInfoForm.getBaseVisitorId(), (Object) sdkTdDialogRecordForm);
											}
											localMemoryService.setCustStatus(recId,visitorForm.getBaseCurCsId(), 2);
											KSDialogList ksDialogList = verShell.getKsDialogList();
											if (ksDialogList != null) {
												ksDialogList.updateVisitorStatus(recId);
												ksDialogList.refreshVisitor(recId);
												KSRecentContact recentContact = ksDialogList.getRecentContact();
												if (recentContact != null) {
													recentContact.updateLastRecord(recId, sdkTdDialogRecordForm.getRecContent(),sdkTdDialogRecordForm.getAddTime());
												}
											}
										} catch (Exception e) {
											PrintInfoUtil.print(e);
										}
									}
								});

						} else {
							throw new ServerException(ksMessage.getCode());
						}
					}
				} catch (final Throwable e) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							KSPromptDialog.showError(verShell, e);
						}
					});
					PrintInfoUtil.print("\u53d1\u9001\u6d88\u606f - \u53d1\u9001\u6587\u4ef6", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule(200L);
	}

	/**
	 * 检测发给访客的消息的超时时间
	 */
	public void checkSendTimeout(final int sendTimeout, final int abandonTimeout,final boolean  isAbandon, final String server_time, final Long curCsId){
		// Goes through this customer service's local records returned by queryTimeoutRecords: a
		// record whose age reaches abandonTimeout seconds gets local status 14 and, with
		// isAbandon, a timeout notice shown in the open panel and saved; a younger record is sent
		// again. Age uses server time: now plus server_time seconds minus sendTime. Example:
		// server_time 0 and abandonTimeout 60 abandon a record sent 90 s ago and resend one sent
		// 30 s ago.
		Job job = new Job("checkMySendMessageForVisitorTimeOut") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					List<WxDialogRecordForm> list = localMicroIml.queryTimeoutRecords(curCsId.intValue());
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
							Date curDate = new Date(new Date().getTime()+Long.parseLong(server_time)*1000L);
							long distantTimeout = (curDate.getTime() - sendTime.getTime())/1000L;
							PrintInfoUtil.printTask("发给"+recId+"的消息：\""+content+"\"  发送超时了， 当前超时总时间："+distantTimeout+" 允许总超时时间："+abandonTimeout+" localId: " +localId);
							if(distantTimeout >= abandonTimeout){
								WxVisitorDialogForm visitor  =localMicroIml.findVisitorByRecId(recId);
								if(visitor!=null){
									// The status update is skipped when the visitor is no longer
									// in the local store.
									localMicroIml.updateLocalRecordStatus(visitor.getBaseVisitorId(), localId, null, Integer.valueOf(14), 2);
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
									if(visForm!=null && recId.equals(visForm.getBaseRecId())){
										// syncExec makes this job wait until the notice is in the
										// panel before the notice record is saved.
										Display.getDefault().syncExec(new Runnable() {
											public void run() {
												String html = HtmlUtil.parseHtmlMessage2Div(bean, Integer.valueOf(7));
												getMicroMessage().getRecordPanel().appendHtml(html);
											}
										});
									}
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
								// Resends with the original send time and local id; a visitor no
								// longer stored gets no resend.
								WxVisitorDialogForm visitor  =localMicroIml.findVisitorByRecId(recId);
								//重发--
								resendMessageToVisitor(visitor,sendTime,content,localId);
							}
						}
					}
				} catch (Throwable e) {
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
		// Rebuilds the message as socket command 412, carrying the original local id in both
		// languageType and msgId, the two fields receiveMicroMessage and recordOutgoingMessage
		// read a local id from.
		try{
			if(visitor==null){
				return ;
			}
			MessageBean bean = new MessageBean();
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
			bean.setMsgId(KSUtil.getString(localId));
			bean.setChannelType(toChannelCode(visitor));
			MainClient.getInstance().sendMessage(bean);
		}catch (Exception e) {
			PrintInfoUtil.print("socket请求消息 - 客服重新发送消息给访客！", e);
		}
	}

	/**
	 * 处理我发给访客的消息
	 * @param messageBean
	 */
	public void handleOutgoingMessage(MessageBean messageBean){
		// Passes 419, so the 434 rewrite in recordOutgoingMessage is skipped.
		recordOutgoingMessage(messageBean,419);
	}

	/**
	 * 记录我发给访客的消息
	 */
    public void recordOutgoingMessage(final MessageBean messageBean,final int msgType){
		// Stores an outgoing message as a local recType 2 record and shows it. The visitor is
		// looked up by receiverIds as visitor id first and by senderId as recId second; when
		// neither is found the message is logged as an error and dropped. The panel append and the
		// customer status update need isLocalIdUnique, checked before saveRecord, to return true;
		// the list rows are refreshed either way.
		Job job = new Job("recMessageMyToVisitor") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Code 434 beans carry the sender's customer id in senderId and
					// recId,visitorId in receiverIds, and are rewritten to the layout read below.
					// Example: senderId 7 and receiverIds 1024,v9 become siteId 7, senderId 1024
					// and receiverIds v9.
					if(messageBean != null && 434==msgType){
                        messageBean.setSiteId(NumberUtils.object2Integer(messageBean.getSenderId()));
						String receiverIds = KSUtil.getString((Object) messageBean.getReceiverIds());
						if(!"".equals(receiverIds)){
							String[] ret = receiverIds.split(",");
							if(ret != null && ret.length>1){
								messageBean.setSenderId(ret[0]);
								messageBean.setReceiverIds(ret[1]);
							}
						}
					}
					WxDialogRecordForm record = new WxDialogRecordForm();
					String openId = KSUtil.getString((Object) messageBean.getReceiverIds());
					WxVisitorDialogForm visitor = localMicroIml.findVisitorByWxId(openId);
					if(visitor == null ){
						Long senderId = NumberUtils.object2Long(messageBean.getSenderId());
						visitor=localMicroIml.findVisitorByRecId(senderId);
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
					boolean saved = localMicroIml.isLocalIdUnique(openId, recId, localId);
					if(saved){
						localMemoryService.setCustStatus(recId, customerId, Integer.valueOf(2));
					}
					localMicroIml.saveRecord(openId, record);
					
					KSDialogList list = verShell.getKsDialogList();
					if(list != null){
						list.getDisplay().asyncExec(new Runnable() {
							public void run() {
								KSMicroMessage message = getMicroMessage();
								if(message != null && saved){
									message.appendWxMessage(record);
								}
								list.handleWxRecord(record);
								list.handleWxRecordRefresh(record);
								// onNewMessage fires only for dialogs this user serves; other
								// users' messages just refresh the rows.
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
    
    /**
     * Marks the local record with this local id as status 11 and stores the server's send time.
     * The visitor id is the part after the comma of a recId,visitorId string, or the whole string
     * when there is no comma; receiverIds that are not a String leave it null. Beans without
     * languageType change nothing.
     */
    public void recordSyncedMessage(final MessageBean messageBean){
		Job job = new Job("recMessageMyToVisitor") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String localId = messageBean.getLanguageType();
					PrintInfoUtil.readBeanProperties(messageBean);
					if(KSUtil.isNotEmpty(localId)){
						Long id = NumberUtils.object2Long(localId);
						Date sendTime = messageBean.getSendTime();
						String openId = null;
						Object obj = messageBean.getReceiverIds();
						if(obj instanceof String){
							String receiver = KSUtil.getString(obj);
							String[] ret = receiver.split(",");
							if(ret != null && ret.length > 1){
								openId = ret[1];
							}else{
								openId = receiver;
							}
						}
						localMicroIml.updateLocalRecordStatus(openId, id,sendTime, Integer.valueOf(11), 2);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("socket收到消息 - 新到一条我发给访客的消息 11", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
    }

	/**
	 * Applies a finished transfer: senderId is the recId and receiverIds is fromCs,toCs, for
	 * example 3,7. The stored visitor's transfer target is cleared and its row refreshed; when
	 * this user is fromCs, replying is switched back on and the last-visitor panel updated. When
	 * this user is toCs, the visitor leaves the waiting count and local waiting map, and the
	 * waiting shell loads its data if it has not yet.
	 */
	public void onVisitorTransferred(MessageBean messageBean) {
		final Long visitorId = NumberUtils.object2Long(messageBean.getSenderId());
		List<Integer> list = KSUtil.String2ListInteger((String)messageBean.getReceiverIds());
		final Integer fromCs = list.get(0);
		final Integer toCs = list.get(1);
		
		WxVisitorDialogForm visitor = localMicroIml.findVisitorByRecId(visitorId);
		if(visitor != null){
			visitor.setTranCsId(null);//清空 "转接给我" 的客服ID
			Display.getDefault().asyncExec(new Runnable() {
			    public void run() {
			        KSMicroList list = getMicroList();
			        if(list != null){
			            list.addOrUpdateVisitor(visitor);
			        }
			        //如果当前登录坐席被转接的情况下
	                if(currentCustomerId().equals(fromCs)){
	                    getMicroMessage().setCanReply(visitorId, true);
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
					if (currentCustomerId().equals(toCs)) {
						pendingCount --;
						refreshWaitIcon();
						localMicroIml.removeWaiting(visitorId);
						
						KSDialogList dialogList = verShell.getKsDialogList();
						if (dialogList != null) {
							KSWaitingShell waitingShell = dialogList.getWaitingShell();
							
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
        // Does nothing unless the last-visitor list is the current view; null reloads the whole
        // panel, a recId refreshes only that record. The panel work is posted to its display, so
        // callers may be on any thread.
        try {
            KSDialogList dialogList = verShell.getKsDialogList();
            if (dialogList != null) {
                final KSMicroLastPanel panel = dialogList.getMicroLastPanel();
                Class currentView = dialogList.getCurrentView();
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
		// Builds the prompt from the sender's name and the message content and shows it on the
		// main shell from the caller's thread; a null bean does nothing.
		if(bean == null){
			return;
		}
		String nick = KSUtil.getString(bean.getSenderName());
		String msg = KSUtil.getPromptingString(Messages.micro_yserve,nick,KSUtil.getString((Object) bean.getMsgContent()));
		KSPromptDialog.showMessage(verShell, msg);
	}

    public void setAutoResponseForm(WxPcAutoResponseForm autoResponseForm) {
        this.autoResponseForm = autoResponseForm;
    }
    
    /**
     * Returns null until the settings are loaded, and each null return starts another load;
     * callers treat null as no auto reply for now.
     */
    public WxPcAutoResponseForm getAutoResponseForm() {
    	if(autoResponseForm==null){
    		loadAutoResponseForm();
    		return null;
    	}else{
    		return autoResponseForm;
    	}
    }
    
    /**
     * The callback stores the settings and reschedules the waiting check with them; a load error
     * leaves autoResponseForm null, so the next getAutoResponseForm tries again. Without an
     * AutoResponseCtrl nothing is loaded.
     */
    private void loadAutoResponseForm(){
    	AutoResponseCtrl responseCtrl = MainCtrl.getInstance().getAutoResponseCtrl();
    	if(responseCtrl!=null){
    		KsCommCommand command = new KsCommCommand() {
				@Override
				public void doException(Throwable e) {
					
				}
				@Override
				public void doCallback(Object object) {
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
    	// Only the customer service that serves the visitor, according to the stored copy, can
    	// blacklist: it sends command 415 with reason as content through dispatchMessageBean,
    	// which then leaves the micro list closed. Everyone else gets a warning.
    	if(visitor == null){
    		return;
    	}
    	try{
        	WxVisitorDialogForm oldVisitor = localMicroIml.findVisitorByWxId(visitor.getBaseVisitorId());
        	Integer csId = null;
        	if(oldVisitor != null){
        		csId = oldVisitor.getCurCusId();
        	}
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

    public Set<Long> getPendingIds() {
        return pendingIds;
    }

    public int getWaitingCount() {
        return pendingCount;
    }

    /**
     * 暂缓接入等待中的微信访客：放入本地暂缓队列
     * @param wxId 访客微信号
     */
    public void retainVisitor(String wxId) {
        // Copies the stored visitor's fields into a waiting form and hands it to deferVisitor; an
        // unknown id does nothing.
        WxVisitorDialogForm visitor = localMicroIml.findVisitorByWxId(wxId);
        if (visitor == null) {
            return;
        }
        WxVisitorWaitingForm waitingForm = new WxVisitorWaitingForm();
        waitingForm.setLastRecId(visitor.getLastRecId());
        waitingForm.setWxId(visitor.getWxId());
        waitingForm.setWxNick(visitor.getWxNick());
        waitingForm.setCurCusId(visitor.getCurCusId());
        waitingForm.setAccountType(visitor.getAccountType());
        localMicroIml.deferVisitor(waitingForm);
    }

    /**
     * Refresh without a message bean, so the dialog is not handed to DialogList18Ctrl afterwards.
     */
    public void refreshVisitorObject(Object obj) {
		refreshVisitorItem(obj, null);
	}

	/**
	 * 异步刷新访客列表中的访客信息
	 */
	public void refreshVisitorItem(final Object target,final MessageBean messageBean) {
		// Debounces row updates per recId: waiting jobs of the same family (the recId, see
		// belongsTo) are cancelled and a new one runs 410 ms later, so a burst of pushes for one
		// visitor draws only the last. A MessageBean target resets that dialog to status 6 without
		// customer service; a visitor form is stored locally at once and redrawn. With
		// KSKey.ISMICROLIST nothing happens.
		if (target == null || KSKey.ISMICROLIST) {
			return;
		}
		Long recId = null;
		if (target instanceof MessageBean) {
			recId = NumberUtils.object2Long(((MessageBean) target).getSenderId());
		} else if (target instanceof WxVisitorDialogForm) {
			WxVisitorDialogForm dialogForm = (WxVisitorDialogForm)target;
			recId = dialogForm.getBaseRecId();
			localMicroIml.addVisitor(dialogForm);
		}
		final Long cancelKey = recId;
		// 只执行某一个接待过程
		Job.getJobManager().cancel(cancelKey);
		Job job = new Job("updateVisitorItem") {
			protected IStatus run(final IProgressMonitor monitor) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							if (target instanceof MessageBean) {
								Long senderId = NumberUtils.object2Long(((MessageBean) target).getSenderId());
								resetVisitorStatus(senderId);
							} else if (target instanceof BaseVisitorInfoForm) {
								BaseVisitorInfoForm form = (BaseVisitorInfoForm) target;
								// refreshVisitorInfo posts one update with isNewCreate false, and
								// updateVisitorAsync below posts a second with updateUI and the
								// bean.
								refreshVisitorInfo(form, false);
								if (isMiniProgramVisitor(form)) {
									localMicroIml.cacheVisitorInfo(form);
								}
								try{
									Integer curCsId = form.getBaseCurCsId();
									Integer curStatus = form.getBaseCurStatus();
									WxVisitorDialogForm oldVisitor = localMicroIml.findVisitorByWxId(form.getBaseVisitorId());
									boolean updateUI = true;
									if(oldVisitor!=null){
										// updateUI is false when a status-1 visitor keeps the same
										// customer service as the stored copy; it is passed on as
										// isNewCreate.
										if(NumberUtils.isEqualsInt(curStatus, 1) && form.getBaseCurCsId()!=null 
												&& NumberUtils.isEqualsInt(oldVisitor.getBaseCurCsId(),form.getBaseCurCsId())){
											updateUI = false;
										}
									}
									localMicroIml.addVisitor((WxVisitorDialogForm)form);
									updateVisitorAsync(form, updateUI, messageBean);
									if(messageBean!=null){
										DialogList18Ctrl.getInstance().addUnDiaRecId(form.getBaseRecId());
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
				return Objects.equals(family, cancelKey);
			}
		};
		job.schedule(410L);
	}

	/**
	 * Applies a status update stored in pendingMessages again when it is not older than the given
	 * message. Example: a status-1 sub form for recId 88 sent at 10:00:05 is stored, then a full
	 * visitor message sent at 10:00:03 is drawn; 10:00:05 is not before 10:00:03, so the stored
	 * update goes through updateVisitorInfo again and its entry is removed. A null bean or send
	 * time does nothing.
	 */
	public void checkSubInfoOrder(final MessageBean subMessage) {
		if (subMessage == null || subMessage.getSendTime() == null) {
			return;
		}
		
		Job job = new Job("judgeSubInfoAfterInfo") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Object msgContent = subMessage.getMsgContent();
					if (msgContent instanceof BaseVisitorInfoForm) {
						BaseVisitorInfoForm subDialogForm = (BaseVisitorInfoForm) msgContent;
						MessageBean baseMessage = pendingMessages.get(subDialogForm.getBaseRecId());
						if(baseMessage == null){
							return Status.OK_STATUS;
						}
						Object baseObj = baseMessage.getMsgContent();
						WxVisitorDialogSubForm baseDialogForm = null;
						if (baseObj instanceof WxVisitorDialogSubForm) {
							baseDialogForm = (WxVisitorDialogSubForm) baseObj;
						}
						if (baseDialogForm == null || !NumberUtils.isEqualsLong(subDialogForm.getBaseRecId(), baseDialogForm.getRecId())) {
							return Status.OK_STATUS;
						}
						if (baseMessage != null && baseMessage.getSendTime() != null) {
							if (baseMessage.getSendTime().after(subMessage.getSendTime())
									|| baseMessage.getSendTime().equals(subMessage.getSendTime())) {
								updateVisitorInfo(baseMessage);
							}
						}
						pendingMessages.remove(baseDialogForm.getRecId());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("判断消息 sub info 信息优先收到时重新修改一次", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Removes the visitor's previous entry from whichever list mode is active (1 or 3) and forgets
	 * its pending status update; nothing changes without a dialog list.
	 */
	private void removeVisitorFromLists(final BaseVisitorInfoForm visitorInfoForm) {
		try {
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if (ksDialogList != null) {
				int listModel = ksDialogList.getListMode();
				if (listModel == 1) {
					ksDialogList.getVisitorList().removePreviousVisitor(
							visitorInfoForm.getBaseVisitorId(), visitorInfoForm.getBaseRecId());
				} else if(listModel == 3){
					ksDialogList.getVisitorListThree().removePreviousVisitor(visitorInfoForm.getBaseVisitorId(), visitorInfoForm.getBaseRecId());
				}
				pendingMessages.remove(visitorInfoForm.getBaseRecId());
			}
		} catch (Exception e) {
			PrintInfoUtil.print(" 删除之前的访客", e);
		}
	}
	/**
	 * 修改对话列表的微信访客 recId
	 * 
	 * @param recId
	 */
	private void resetVisitorStatus(final Long recId) {
		// For both list variants, takes the dialog's item out, sets it to no customer service and
		// status 6, and puts it back through updateVisitorNode before redrawing; a list without
		// the item only redraws.
		if (recId == null) {
			return;
		}
		try {
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if (ksDialogList != null) {
				KSVisitorList visitorList = ksDialogList.getVisitorList();
				if (visitorList != null) {
					Object dialogForm = visitorList.removeItem(recId, false);
					if(dialogForm instanceof BaseVisitorInfoForm){				
						((BaseVisitorInfoForm)dialogForm).setBaseCurCsId(null);
						((BaseVisitorInfoForm)dialogForm).setBaseCurStatus(6);
						visitorList.getMicroListCtrl().updateVisitorNode((BaseVisitorInfoForm)dialogForm);
					}
					visitorList.updateItemTitles();
					visitorList.refresh();
					visitorList.redraw();

				}
				KSVisitorListThree  visitorListThree = ksDialogList.getVisitorListThree();
				if (visitorListThree != null) {
					Object dialogForm = visitorListThree.removeItem(recId, false);
					if(dialogForm instanceof BaseVisitorInfoForm){				
						((BaseVisitorInfoForm)dialogForm).setBaseCurCsId(null);
						((BaseVisitorInfoForm)dialogForm).setBaseCurStatus(6);
						visitorListThree.getMicroListCtrl().updateVisitorNode((BaseVisitorInfoForm)dialogForm);
					}
					visitorListThree.refreshCounts();
					visitorListThree.updateScroll();
					visitorListThree.redraw();

				}
			}
		} catch (Throwable th) {
			PrintInfoUtil.print("修改对话列表的微信访客 recId", th);
		}
	}
	private void refreshVisitorInfo(final BaseVisitorInfoForm form, final boolean isNewCreate) {
		updateVisitorAsync(form, isNewCreate, null);
	}
	
	
	/**
	 * Redraws a visitor in all views on the UI thread: fills missing leave and status times with
	 * now for status 6, updates the active list mode and the recent contact, removes the previous
	 * entry, checks the order of pending status updates, and reselects the dialog 1.5 s later. The
	 * finally block always schedules the removal from visitorCache.
	 */
	private void updateVisitorAsync(final BaseVisitorInfoForm form, final  boolean isNewCreate,final MessageBean baseMessage) {
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					PrintInfoUtil.print("  11   curCsId: " + form.getBaseCurCsId() + " recid: " + form.getBaseRecId() + "  curStatus : " + form.getBaseCurStatus() );
					if (NumberUtils.isEqualsInt(form.getBaseCurStatus(), 6)) {
						if (form.getBaseLeaveTime() == null) {
							form.setBaseLeaveTime(new Date());
						}
						if (form.getBaseStatusTime() == null) {
							form.setBaseStatusTime(new Date());
						}
					}
					KSDialogList ksDialogList = verShell.getKsDialogList();
					if (ksDialogList != null) {
						int listModel = ksDialogList.getListMode();
						if (listModel == 1) {
							KSMicroCtrl.this.modifyInfoInVisitorList(ksDialogList, form, isNewCreate);
						} else if(listModel == 3){
							KSMicroCtrl.this.modifyInfoInListThree(ksDialogList, form, isNewCreate);
						}
						KSRecentContact recentContact  = ksDialogList.getRecentContact();
						 Class currentView = ksDialogList.getCurrentView();
						if(recentContact != null){
							recentContact.updateItemIcon(form );
							recentContact.modifyVisitorStatus(form, currentView);
						}

					}
					KSMicroCtrl.this.removeVisitorFromLists(form);
					KSMicroCtrl.this.checkSubInfoOrder(baseMessage);
					KSMicroCtrl.this.selectCurrentVisitor(ksDialogList, form.getBaseRecId() );
				} catch (Throwable e) {
					PrintInfoUtil.print("修改对话列表的微信访客 info", e);
				} finally {
					KSMicroCtrl.this.scheduleCacheRemoval(form);
				}
			}
		});
	}
	
	/**
	 * 选中当前会话的访客
	 * 
	 * @param list
	 * @param recId
	 */
	private void selectCurrentVisitor(final KSDialogList list, final Long recId) {
		// Runs 1500 ms later on a job thread; a null list or recId does nothing.
		if (recId == null || list == null) {
			return;
		}
		Job job = new Job("selectedVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					list.setSelectedVisitor(recId);
				} catch (Exception e) {
					PrintInfoUtil.print("设置当前选中的访客", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule(1500L);
	}
	/**
	 * 新版本中对话列表修改微信访客列表信息
	 * 
	 * @param ksDialogList
	 * @param dForm
	 * @param isNewCreate
	 */
	private void modifyInfoInVisitorList(KSDialogList ksDialogList, BaseVisitorInfoForm dForm, boolean isNewCreate) {
		// Replaces the dialog's row in list mode 1. The selection is noted first, only while the
		// Composite view is current; then the rows for recId and for the previous recId are both
		// removed, and the form found under recId, or else under the previous one, is the old
		// state for updateWaitingQueue. Example: a visitor returns with recId 200 and preRecId
		// 150; row 150 is removed and, when no row 200 existed, its form is the old state.
		if(dForm == null){
			return;
		}
		try {
			Class currentView = ksDialogList.getCurrentView();
			KSVisitorList visitorList = ksDialogList.getVisitorList();
			if (visitorList != null) {
				Long recId = dForm.getBaseRecId();
				Long selectedRecId = visitorList.getSelectedRecId();
				String selectedVisitorId = null;

				KSItem item = visitorList.getSelectedItem();
				if(item != null && Composite.class.equals(currentView)){
					Object keyObject = item.getUserObject();
					if(keyObject instanceof WxVisitorDialogForm){
						selectedVisitorId = ((WxVisitorDialogForm)keyObject).getBaseVisitorId();
					}
				} else if(Composite.class.equals(currentView)){
						WxVisitorDialogForm localBaseObj = localMicroIml.findVisitorByRecId(selectedRecId);
					if(localBaseObj != null){
						selectedVisitorId = localBaseObj.getBaseVisitorId();
					}					
				}

				BaseVisitorInfoForm baseForm = (BaseVisitorInfoForm) visitorList.removeItem(recId, false);
				BaseVisitorInfoForm oldForm = (BaseVisitorInfoForm) visitorList.removeItem(dForm.getBasePreRecId(), false);
				if(baseForm == null){
					baseForm = oldForm;
				}
				PrintInfoUtil.print("  22  modifyInfoVisitorList  curCsId: " + dForm.getBaseCurCsId() + " recid: " + dForm.getBaseRecId() + "  curStatus : " + dForm.getBaseCurStatus() + " dform: "
						+ oldForm +" oldform: " + baseForm);
				updateWaitingQueue(baseForm, dForm);
				visitorList.getMicroListCtrl().updateVisitorNode(dForm, selectedVisitorId, selectedRecId, isNewCreate, false);
				visitorList.updateItemTitles();
				visitorList.refresh();
				visitorList.redraw();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("新版对话列表 modifyInfoVisitorList", e);
		}
	}
	
	/**
	 * Same steps as modifyInfoInVisitorList for list mode 3, whose selected recId comes from
	 * getCurrentRecId.
	 */
	private void modifyInfoInListThree(KSDialogList ksDialogList, BaseVisitorInfoForm dForm, boolean isNewCreate) {
		
		try {
			Class currentView = ksDialogList.getCurrentView();
			KSVisitorListThree visitorList = ksDialogList.getVisitorListThree();
			if (visitorList != null) {
				Long selectedRecId = visitorList.getCurrentRecId();
				String selectedVisitorId = null;

				KItem item = visitorList.getSelectedItem();
				if(item != null && Composite.class.equals(currentView)){
					Object keyObject = item.getUserObject();
					if(keyObject instanceof WxVisitorDialogForm){
						selectedVisitorId = ((WxVisitorDialogForm)keyObject).getBaseVisitorId();
					}
				} else if(Composite.class.equals(currentView)){
					WxVisitorDialogForm localBaseObj = localMicroIml.findVisitorByRecId(selectedRecId);
					if(localBaseObj != null){
						selectedVisitorId = localBaseObj.getBaseVisitorId();
					}					
				}

				BaseVisitorInfoForm baseForm = (BaseVisitorInfoForm) visitorList.removeItem(dForm.getBaseRecId(), false);
				BaseVisitorInfoForm oldForm = (BaseVisitorInfoForm) visitorList.removeItem(dForm.getBasePreRecId(), false);
				if(baseForm == null){
					baseForm = oldForm;
				}
				PrintInfoUtil.print("  22  modifyInfoListThree  curCsId: " + dForm.getBaseCurCsId() + " recid: " + dForm.getBaseRecId() + "  curStatus : " + dForm.getBaseCurStatus() + " dform: "
						+ oldForm +" oldform: " + baseForm);
				updateWaitingQueue(baseForm, dForm);
				visitorList.getMicroListCtrl().updateVisitorNode(dForm, selectedVisitorId, selectedRecId, isNewCreate, false);
				visitorList.refreshCounts();
				visitorList.updateScroll();
				visitorList.redraw();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("第三个对话列表modifyInfoListThree ", e);
		}
	}
	
	/**
	 * 设置排对功能
	 * @param oldForm
	 * @param dForm
	 */
	public void updateWaitingQueue(BaseVisitorInfoForm oldForm, BaseVisitorInfoForm dForm){
		// Acts only when the status actually changed and auto-assign is enabled. The sets from
		// SocketCtrl are changed in place, and unassignedIds loses the recId on every status change.
		if(oldForm == null || dForm == null){
			return;
		}
		// Moves recId between SocketCtrl's waiting and chatting sets. New status 4 sets a
		// begin-wait time if missing, joins waiting and triggers assignment; new status 1 clears
		// the wait time and joins chatting when this user serves it; leaving status 1 for any
		// status but 4 clears the wait time and triggers assignment when this user served it. The
		// set of the old status is left afterwards. Example: old 1 served by this user, new 6:
		// removed from chatting, and assignWaitingVisitors runs.
		try {
			Integer oldCurStatus = oldForm.getBaseCurStatus();
			Integer curStatus = dForm.getBaseCurStatus();
			
			SocketCtrl ctrl = SocketCtrl.getInstance();
			Set<Long> unassignedIds = ctrl.getPendingVisitorIds();
			Set<Long> waitingIds = ctrl.getWaitingVisitorIds();
			Set<Long> chattingIds = ctrl.getChattingVisitorIds();
			Long recId = dForm.getBaseRecId();
			Integer oldCurCsId = oldForm.getBaseCurCsId();//之前的当前客服Id
			if(!KSUtil.eq(oldCurStatus, curStatus)  && isAutoAssignEnabled()) {
				unassignedIds.remove(recId);
				boolean isAssignVisitor = false;
				if(KSUtil.eq(4, curStatus)){
					if(dForm.getBaseBeginWaitTime() == null){
						dForm.setBaseBeginWaitTime(new Date());
					}
					isAssignVisitor= true;
					waitingIds.add(recId);
				} else if(KSUtil.eq(1, curStatus)){
					BaseCustInfoForm myCurInfo = myInfo();
					dForm.setBaseBeginWaitTime(null);
					if(KSUtil.eq(myCurInfo.getBaseCustomerId(), dForm.getBaseCurCsId())){
						chattingIds.add(recId);			
					}					
				} else if(KSUtil.eq(1, oldCurStatus)){
					dForm.setBaseBeginWaitTime(null);
					if(KSUtil.eq(myInfo().getBaseCustomerId(), oldCurCsId)){
						isAssignVisitor = true;
					}
				}else {
					dForm.setBaseBeginWaitTime(null);
				}
				
				if(KSUtil.eq(4, oldCurStatus)){
					waitingIds.remove(recId);
				} else if(KSUtil.eq(1, oldCurStatus)){
					chattingIds.remove(recId);
				}
				if(isAssignVisitor){
					ctrl.assignWaitingVisitors();				
				}
			}
		} catch (Throwable th) {
			PrintInfoUtil.print("设置微信访客排对功能", th);
		}
	}
	
	/**
	 * 从对话列表删除微信访客
	 * 
	 * @param targetId
	 */
	public void removeWxVisitor(final String targetId) {
		// Event type 0 removes only the list rows; see removeWxVisitorList.
		removeWxVisitorList(targetId, 0);
	}
	/**
	 * Looks the visitor up by visitor id on the UI thread and removes its row from both list
	 * variants; event 427 also removes it from recent contacts and from the local store. An
	 * unknown id does nothing.
	 */
	public void removeWxVisitorList(final String targetId, final int eventType) {
		if (targetId == null) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					WxVisitorDialogForm wxVisitorForm = KSMicroCtrl.this.localMicroIml.findVisitorByWxId(targetId);
					if (wxVisitorForm == null) {
						return;
					}
					Long visitorRecId = wxVisitorForm.getBaseRecId();
					KSDialogList ksDialogList = verShell.getKsDialogList();
					if (ksDialogList != null) {
						if (eventType == 427) {
							KSRecentContact ksRecentContact = ksDialogList.getRecentContact();
							if(ksRecentContact != null){
								ksRecentContact.removeVisitorById(visitorRecId);
							}
							KSMicroCtrl.this.localMicroIml.removeVisitor(visitorRecId);
						}
						KSVisitorList visitorList = ksDialogList.getVisitorList();
						if (visitorList != null) {
							visitorList.removeItem(visitorRecId, false);
							visitorList.updateItemTitles();
							visitorList.refresh();
							visitorList.redraw();

						}
						
						KSVisitorListThree list = ksDialogList.getVisitorListThree();
						if (list != null) {
							list.removeItem(visitorRecId, false);
							list.refreshCounts();
							list.updateScroll();
							list.redraw();

						}
					}
				} catch (Throwable th) {
					PrintInfoUtil.print("删除微信对列表的访客 ", th);
				}
			}
		});
	}

	/**
	 * 微信事件提示
	 * 
	 * @param event
	 * @param messageBean
	 */
	public void showMicroEventPrompt(final int event, MessageBean messageBean) {
		// Shows a tip window for channel events 426 to 432, keyed by the event number; channel
		// type 5 selects the alternative wording. Other events show nothing.
		KSDialogList ksDialogList = verShell.getKsDialogList();
		if (ksDialogList != null) {
			String showContent = null;
			String content = KSUtil.getString(messageBean.getMsgContent());
			Integer channelType = messageBean.getChannelType();
			switch (event) {
			case 426: // 取消关注提示
				showContent = KSUtil.getPromptingString(Messages.micro_unfollow,
						messageBean.getSenderName());
				break;
			case 428: // 取消授权提示
				if (NumberUtils.isEqualsInt(channelType, 5)) {
					showContent = "微博已取消授权，该微博下的粉丝将无法继续进行对话咨询";
				} else {
					showContent = "公众号已被删除，该公众号下的粉丝将无法继续进行对话咨询";
				}
				break;
			case 429: // 禁用提示
				if (NumberUtils.isEqualsInt(channelType, 5)) {
					showContent = "微博已被停用，该公众号下的粉丝将无法继续进行对话咨询";
				} else {
					showContent = "公众号已被停用，该公众号下的粉丝将无法继续进行对话咨询";
				}
				break;
			case 430: // 关注提示
				if (NumberUtils.isEqualsInt(channelType, 5)) {
					showContent = KSUtil.getPromptingString("[{0}]关注了您的微博[{1}]", messageBean.getSenderName(),
							KSUtil.getString(messageBean.getMsgContent()));
				} else {
					showContent = KSUtil.getPromptingString("[{0}]关注了您的公众号[{1}]", messageBean.getSenderName(),
							KSUtil.getString(messageBean.getMsgContent()));
				}
				break;
			case 431: // 退订提示
				if (NumberUtils.isEqualsInt(channelType, 5)) {
					showContent = KSUtil.getPromptingString("[{0}]取消关注您的微博[{1}]", messageBean.getSenderName(),
							KSUtil.getString(messageBean.getMsgContent()));
				} else {
					showContent = KSUtil.getPromptingString("[{0}]取消关注您的公众号[{1}]", messageBean.getSenderName(),
							KSUtil.getString(messageBean.getMsgContent()));
				}
				break;
			case 432: // 自定义菜单
				// A menu click from a visitor in the removed set brings that visitor back into the
				// lists and the local store before the prompt.
				Long senderRecId = NumberUtils.object2Long(messageBean.getSenderId());
				if(senderRecId != null){
					WxVisitorDialogForm visitorForm = localMicroIml.getRemovedVisitor(senderRecId);
					if(visitorForm != null){
						handleVisitorObject(visitorForm);
						refreshVisitorObject(visitorForm);
						localMicroIml.evictRemovedVisitor(senderRecId);
					}
				}
				WxVisitorDialogForm targetForm = localMicroIml.findVisitorByRecId(senderRecId);
				if(targetForm != null){
					// No prompt when the visitor's account is not among the accounts this user
					// holds.
					if(!localMemoryService.hasCust(targetForm.getAccountId())){
						break;
					}
				}
				// content is split on §: two parts give the account name and the menu name, one
				// part gives only the account name and the deleted-menu marker.
				List<String> contents = KSUtil.string2ListString(content, "§");
				if (contents != null) {
					if(contents.size() > 1){
						if (NumberUtils.isEqualsInt(channelType, 5)) {
							showContent = KSUtil.getPromptingString("[{0}]点击了您的微博[{1}]的自定义菜单[{2}]", messageBean.getSenderName(), contents.get(0), contents.get(1));
						} else {
							showContent = KSUtil.getPromptingString("[{0}]点击了您的公众号[{1}]的自定义菜单[{2}]", messageBean.getSenderName(), contents.get(0), contents.get(1));
						}
					}else if(contents.size() > 0){
						if (NumberUtils.isEqualsInt(channelType, 5)) {
							showContent = KSUtil.getPromptingString("[{0}]点击了您的微博[{1}]的自定义菜单{2}", messageBean.getSenderName(), contents.get(0), "（已删除）");
						} else {
							showContent = KSUtil.getPromptingString("[{0}]点击了您的公众号[{1}]的自定义菜单{2}", messageBean.getSenderName(), contents.get(0), "（已删除）");
						}
					}
				}
				break;
			}
			if (showContent != null) {
				ksDialogList.showTipWindow(String.valueOf(event), showContent);
			}
		}
	}
	

	/**
	 * True when the JBZDFP service is on and AUTODISTRIBUTE is off; computed once and kept for the
	 * life of the instance, so later service changes are not seen.
	 */
	public boolean isAutoAssignEnabled(){
		if(acceptEnabled == null){
			acceptEnabled = localMemoryService.hasIncrementService(IncrementServices.AF_OC_JBZDFP.name()) && !localMemoryService.hasIncrementService(IncrementServices.AF_OC_AUTODISTRIBUTE.name());
		}
		return acceptEnabled;
	}

    /***
     * 加载微信头像，取不到时按账号类型使用默认图标
     */
    public Image loadVisitorIcon(DefaultMutableTreeNode node, BaseVisitorInfoForm baseInfo,Rectangle rectangle) {
        // Uses the visitor's icon through the cached tree image when an icon URL is present; if
        // that fails or gives a disposed image, a fixed image scaled to rectangle is chosen by
        // account type 3, 4, 7 or 5, with one default for every other case, SDK visitors included.
        Image imgHead = null;
        Integer accountType = null;
        try {
            String wxIcon = null;
            if(baseInfo instanceof WxVisitorDialogForm) {
                wxIcon = ((WxVisitorDialogForm) baseInfo).getWxIcon();
                accountType = ((WxVisitorDialogForm) baseInfo).getAccountType();
            }
            if (KSUtil.isNotEmpty(wxIcon)) {
                Integer currentCompId = myInfo().getBaseCompId();
                imgHead = frameUtil.getCachedTreeImage(node, wxIcon, currentCompId, rectangle.width, rectangle.height);
            }
        } catch (Throwable e) {
            PrintInfoUtil.print("微信图标 取不到", e);
        }
        if(imgHead == null || imgHead.isDisposed()){
            if (NumberUtils.isEqualsInt(accountType, 3)) {
                Image img = swtResources.getImage(R.microImg_miniapp45);
                imgHead = frameUtil.scaleImage(img, R.microImg_miniapp45, rectangle.width,rectangle.height);
            } else if (NumberUtils.isEqualsInt(accountType, 4)) {
                Image img = swtResources.getImage(R.microImg_weibo);
                imgHead = frameUtil.scaleImage(img, R.microImg_weibo, rectangle.width,rectangle.height);
            } else if (NumberUtils.isEqualsInt(accountType, 7)) {
                Image img = swtResources.getImage(R.microImg_qywx);
                imgHead = frameUtil.scaleImage(img, R.microImg_qywx, rectangle.width,rectangle.height);
            }  else if (NumberUtils.isEqualsInt(accountType, 5)) {
                Image img = swtResources.getImage(R.microImg_douyin);
                imgHead = frameUtil.scaleImage(img, R.microImg_douyin, rectangle.width,rectangle.height);
            }else{

                Image img = swtResources.getImage(R.microImg_test46);
                imgHead = frameUtil.scaleImage(img, R.microImg_test46, rectangle.width,rectangle.height);
            }
        }
        return imgHead;
    }

    /**
     * 刷新微客服对话列表后，更新对话区域
     *
     * @param isSyn     是否是手动同步的
     * @param wxJosnMap  微信对话的列表
     * @param syncDate     更新时间
     */
    public void refreshMicroDialogList(boolean isSyn, Map<Long, Map<String, Object>> wxJosnMap, Date syncDate) {
        // Reconciles local visitors with the server's map keyed by recId. Example: local 1, 2, 3
        // and server 2, 3, 4: recId 1 exists only locally and moves to history (status 6, no
        // customer service), 2 and 3 are compared field by field, and 4 is downloaded by
        // downloadNewVisitors. clearMicroCache always runs at the end, so the next
        // temporary-record request for any dialog downloads again.
        if (null == wxJosnMap) {
            return;
        }
        try {
            MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();

            //获取内存中的所有访客
            Map<Long, WxVisitorDialogForm> localMap = localMicroIml.getVisitorMapByRecId();
            //获取 本地的访客recId
            Set<Long> localSet = localMap.keySet();
            //获取 服务器中存在的访客recId
            Set<Long> jsonKeySet = wxJosnMap.keySet();

            Set<Long> addSet = new HashSet<>();
            Set<Long> filterSet = new HashSet<>();

            //区分本地已有的访客和需要下载的访客
            for (Long recId : jsonKeySet) {
                if (localSet.contains(recId)) {
                    filterSet.add(recId);
                } else {
                    addSet.add(recId);
                }
            }

            //获得本地存在 但服务器中不存在的访客
            List<Long> moveHistorySet = (List<Long>) CollectionUtils.subtract(localSet, filterSet);
            PrintInfoUtil.print("刷新微客对话列表步骤一 isSyn："+isSyn);
            PrintInfoUtil.print("刷新微客对话列表步骤一 本地内存key："+localSet);
            PrintInfoUtil.print("刷新微客对话列表步骤一 服务器返回key："+jsonKeySet);
            PrintInfoUtil.print("刷新微客对话列表步骤一 需要重新下载的访客："+addSet);
            PrintInfoUtil.print("刷新微客对话列表步骤一 不需要重新下载的访客："+filterSet);
            PrintInfoUtil.print("刷新微客对话列表步骤一 已经转历史的访客："+moveHistorySet);

            // Each batch of row updates runs between setEditing(true) and setEditing(false).
            messageCtrl.setEditing(true);
            //处理历史标签的访客
            for (Long recId : moveHistorySet) {
                WxVisitorDialogForm vi = localMap.get(recId);
                if (vi == null) {
                    continue;
                }

                vi.setBaseCurCsId(null);
                Integer oldCurStatus = vi.getBaseCurStatus();
                vi.setBaseCurStatus(6);
                if(vi.getBaseLeaveTime() == null){
                    vi.setBaseLeaveTime(new Date());
                }
                //状态有变化时重新刷新访客
                if (!NumberUtils.isEqualsInt(oldCurStatus, vi.getBaseCurStatus())) {
                    refreshVisitorInfo(vi, false);
                }
            }
            messageCtrl.setEditing(false);
            //刷新已存在但需要调整的部分访客（状态或接待客服发生改变）
            if (filterSet == null || filterSet.size() == 0) {
                //无需操作
            } else {
                messageCtrl.setEditing(true);
                for (Long recceId : filterSet) {
                    WxVisitorDialogForm vi = localMap.get(recceId);
                    if (vi == null) {
                        continue;
                    }
                    Date leaveTime = vi.getBaseLeaveTime();
                    PrintInfoUtil.print("刷新微客对话列表步骤一 访客"+recceId+" 离开时间："+leaveTime+" 本地同步时间："+syncDate);
                    // Server data is applied only when the visitor has no leave time or left no
                    // later than syncDate, so a leave recorded locally after the sync snapshot is
                    // kept.
                    if(leaveTime == null || leaveTime.getTime()- syncDate.getTime() <= 0) {
                        Map<String, Object> viMap = wxJosnMap.get(recceId);
                        PrintInfoUtil.print(" 刷新微客对话列表步骤一 访客  viMap: " + viMap);
                        //本地的 访客状态
                        Integer localStatus = vi.getBaseCurStatus();
                        //服务器上的 访客状态
                        Integer jsonStatus = NumberUtils.object2Integer(viMap.get("dialogStatus"));
                        String jsonlastCsIds = KSUtil.getString(viMap.get("lastCsIds"));
                        //本地接待的客服
                        Integer localCurCsId = vi.getBaseCurCsId();
                        //获取 服务器上访客接待的客服
                        Integer jsonCurCsId = NumberUtils.object2Integer(viMap.get("curCusId"));
                        String wxNick = KSUtil.getString(viMap.get("wxNick"));
                        boolean isRobotReceive = NumberUtils.object2boolean(viMap.get("isRobotReceive"));
                        String robotId = KSUtil.getString(viMap.get("robotId"));
                        PrintInfoUtil.print("刷新微客对话列表步骤一 访客"+recceId+" 本地状态："+localStatus+" 服务器状态："+jsonStatus+"  本地接待客服："+localCurCsId+"  服务器接待客服："+jsonCurCsId+"  isRobotReceive: "+isRobotReceive);
                        //判断是否状态或接待客服有更改
                        if(!NumberUtils.isEqualsInt(localStatus,jsonStatus) || !NumberUtils.isEqualsInt(localCurCsId ,jsonCurCsId)) {
                            PrintInfoUtil.print("刷新微客对话列表步骤一 访客"+recceId+" 修正对话列表状态");
                            vi.setBaseCurStatus(jsonStatus);
                            vi.setBaseCurCsId(jsonCurCsId);
                            vi.setBaseBeginWaitTime(syncDate);
                            vi.setBaseLastCsIds(jsonlastCsIds);
                            vi.setRobotId(robotId);
                            if(!"".equals(wxNick)) {
                                vi.setWxNick(wxNick);
                            }
                            boolean robot = false;
                            if(NumberUtils.isEqualsInt(jsonStatus,1)) {
                                robot = true;
                            }
                            refreshVisitorInfo(vi,robot);
                        }
                    }
                }
                messageCtrl.setEditing(false);
            }
            //刷新新的访客信息
            if (addSet == null || addSet.size() == 0) {
                //无新的访客
            } else {
                // Builds a comma-separated list such as 4,9,12 without a trailing comma; HashSet
                // iteration decides the order.
                StringBuffer sb = new StringBuffer();
                int index = 0;
                for (Long recId : addSet) {
                    sb.append(recId);
                    index++;
                    if (index < addSet.size()) {
                        sb.append(',');
                    }
                }
                //从服务器上下载 新的访客列表
                downloadNewVisitors(messageCtrl,isSyn, sb.toString());
            }
        } catch (Throwable e) {
            PrintInfoUtil.print("刷新微客服对话列表访客信息", e);
        } finally {
            clearMicroCache();//每次操作后移除缓存
        }
    }

    /**
     * 清除微客服缓存
     */
    private void clearMicroCache(){
        // Forgets which dialogs were downloaded or claimed and clears the selection, so later
        // queries download again; commands still queued in pendingCallbacks are dropped without
        // running.
        try {
            pendingCallbacks.clear();
            finishedRecIds.clear();
            KSDialogList ksDialogList = verShell.getKsDialogList();
            if(ksDialogList != null){
                ksDialogList.clearSelectedVisitor();
            }
        }catch (Exception e){
            PrintInfoUtil.print("微客服同步对话记录",e);
        }
    }

    /**
     * Downloads the given recIds, adds each visitor not already stored, loads its records on this
     * job thread one visitor at a time, and then asks SocketCtrl once to assign waiting visitors.
     * With auto delete on (a_ad_e) and a_ad_v of at least 1 minute, visitors in status 6 are
     * skipped when they have no leave time or left at least that long ago. Example: 10 minutes and
     * a visitor that left 700 s ago: 700 >= 600, so it is skipped; one that left 300 s ago is
     * added.
     */
    public void downloadNewVisitors(MessageCtrl messageCtrl, boolean isSyn, String recIds) {
        PrintInfoUtil.print("刷新微客服对话列表步骤二 需要下载的访客："+recIds);

        if(verShell == null){
            return;
        }

        Job job = new Job("synDialogListInfoDown"){
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Map<String,Object> param = new HashMap<String,Object>();
                    param.put("recIds", recIds);
                    KsMessage ksMsg = (KsMessage) Httptools.requestCore("cs_syndl_down_wx", param);
                    Object beanObj = ksMsg.getBean();
                    if(beanObj != null){
                        Map<String,Object> resultMap = (Map<String, Object>) beanObj;
                        try {
                            boolean isAutoDel = ResourceInterface.myDao.getBooleanConfigValue("a_ad_e");
                            int minute = ResourceInterface.myDao.getIntConfigValue("a_ad_v");
                            PrintInfoUtil.print("同步微客服对话列 自动删除对话列表中已离开的访客 isAutoDel:"+isAutoDel+"  minute:"+minute);
                            List<WxVisitorDialogForm> addList = (List<WxVisitorDialogForm>) resultMap.get("visitor");
                            Map<Long, WxVisitorDialogForm> localMap = localMicroIml.getVisitorMapByRecId();
                            if (addList!= null && addList.size() > 0) {
                                SocketCtrl socketCtrl = SocketCtrl.getInstance();
                                messageCtrl.setEditing(true);
                                for (WxVisitorDialogForm vi : addList) {
                                    if(vi == null){
                                        continue;
                                    }
                                    Long recId = vi.getBaseRecId();
                                    if(localMap.containsKey(recId)){
                                        continue;
                                    }

                                    if(isAutoDel && minute >= 1 && NumberUtils.isEqualsInt(vi.getBaseCurStatus(),6)) {
                                        Date nowDate = new Date();
                                        Date leaveTime = vi.getBaseLeaveTime();
                                        //离开时间为空 或 当前时间减离开时间秒数大于配置分钟秒数 则不加载该条对话
                                        if(leaveTime != null) {
                                            long leaveSecond = (nowDate.getTime() - leaveTime.getTime()) / 1000;
                                            if(leaveSecond >= minute * 60) {
                                                continue;
                                            }
                                        }else{
                                            continue;
                                        }
                                    }
                                    localMicroIml.addVisitor(vi);
                                    PrintInfoUtil.print("刷新微客服对话列表步骤二 新加的访客："+recId);

                                    boolean robot = false;
                                    if(NumberUtils.isEqualsInt(vi.getBaseCurStatus(),1)) {
                                        robot = true;
                                    }
                                    refreshVisitorInfo(vi,robot);
                                    //加载聊天记录
                                    queryDialogRecords(vi, KS.isNewLongurl ? "wechat_queryDialogRecords" : "wx_queryTempDialogRecords", true, null);
                                }
                                socketCtrl.assignWaitingVisitors();
                                messageCtrl.setEditing(false);
                            }
                        }catch (Exception e) {
                            PrintInfoUtil.print("刷新微客服对话列表步骤二：下载刷 新界面", new ClientException(9409,e));
                        }
                    }
                } catch (Throwable e) {
                    PrintInfoUtil.print("刷新对话列表步骤二：下载", new ClientException(9409,e));
                }
                return Status.OK_STATUS;
            }

        };
        job.schedule();
    }

    /**
     * 访客列表 或 对话列表 双击
     */
    public void handleVisitorDoubleClick(Object object, Shell shell) {
        // A waiting visitor (status 4) is taken through insertWaitingVisitors with a no-op
        // callback; a visitor in status 2 whose current customer service is this user is accepted.
        // Other objects and states do nothing.
        if (object == null) {
            return;
        }
        if (object instanceof WxVisitorDialogForm) {
            WxVisitorDialogForm wvi = (WxVisitorDialogForm) object;
            Long recId = wvi.getBaseRecId();
            if (recId == null) {
                return;
            }
            Integer curCsId = wvi.getBaseCurCsId();
            Integer compId = this.getMyCustomerId();
            //判断当前操作是否可用
            Integer status = wvi.getBaseCurStatus();
            if(NumberUtils.isEqualsInt(status, 4)){
                PrintInfoUtil.print(" KSVisitorList  双击访客 333 recId: "+recId);
                List<WxVisitorWaitingForm> waitVisitors = new ArrayList<>();
                WxVisitorWaitingForm waitVisitor = new WxVisitorWaitingForm();
                waitVisitor.setLastRecId(wvi.getBaseRecId());
                waitVisitor.setWxId(wvi.getBaseVisitorId());
                waitVisitor.setCurCusId(wvi.getCurCusId());
                waitVisitor.setAccountType(wvi.getAccountType());
                waitVisitors.add(waitVisitor);
                insertWaitingVisitors(waitVisitors,new KsCommCommandImpl(shell) {
                    @Override
                    public void execute(Object obj) {}
                });
            }else if(NumberUtils.isEqualsInt(compId, curCsId) && NumberUtils.isEqualsInt(status, 2)){
                acceptVisitor(wvi);
            }
        }
    }

    /**
     * Both getters return getMyCustomerId(), which reads myInfo() instead of the stored login info
     * that currentCustomerId() reads.
     */
    public Integer getCsId() {
        return getMyCustomerId();
    }

    public Integer getCurrentCsId() {
        return getMyCustomerId();
    }

    /**
     * 修改微信访客的状态并刷新列表
     */
    public void updateVisitorState(Long recId, int curStatus) {
        // Sets the stored visitor's status in place and runs the debounced refresh; an unknown
        // recId does nothing.
        WxVisitorDialogForm visitor = localMicroIml.getVisitorDialog(recId);
        if (visitor == null) {
            return;
        }
        visitor.setBaseCurStatus(curStatus);
        refreshVisitorObject(visitor);
    }

    public Integer getMyCustomerId(){
        return myInfo().getBaseCustomerId();
    }

    /**
     * 判断微客服是否可以回复
     */
    public boolean canReplyVisitor(BaseVisitorInfoForm vi){
        // Decides whether the input may send to the visitor. SDK visitors and account type 5
        // always may. A stored dialog in status 5 may unless its account is not held by this user
        // and isStatusAllowed accepts its type; any other stored status except 6 may not. For left
        // or unstored visitors the same account rule applies, the mass service lifts the time
        // limit, and otherwise replying is allowed only within two days of the leave time.
        if(vi == null){
            return false;
        }
        if(vi instanceof SdkTdVisitorInfoForm){
            return true;
        }
        WxVisitorDialogForm wvi = (WxVisitorDialogForm)vi;
        if (NumberUtils.isEqualsInt(vi.getAccountType(), 5)) {
            return true;
        }
        WxVisitorDialogForm localInfo = localMicroIml.findByVisitorId(wvi.getBaseVisitorId());
        if (localInfo!=null && NumberUtils.isEqualsInt(5, localInfo.getBaseCurStatus())){
            Long accountId = localInfo.getAccountId();
            if(!this.localMemoryService.hasCust(accountId) && isStatusAllowed(localInfo.getAccountType())){
                return false;
            }
            return true;
        }
        if(localInfo != null && !NumberUtils.isEqualsInt(localInfo.getBaseCurStatus(), 6)){
            return false;
        }
        Date leaveTime = null;
        Long accountId = null;
        if(localInfo != null){
            leaveTime = localInfo.getBaseLeaveTime();
            accountId = localInfo.getAccountId();
        }else{
            accountId = wvi.getAccountId();
        }
        Integer accountType = wvi.getAccountType();
        if (!this.localMemoryService.hasCust(accountId) && isStatusAllowed(accountType)) {
            return false;
        }

        //开通 AF_WECHAT_MASS 增值服务时不受 48 小时限制
        if(this.localMemoryService.hasIncrementService(IncrementServices.AF_WECHAT_MASS.name()) && isStatusAllowed(accountType)){
            return true;
        }
        // The leave time falls back from the stored copy to the given form and then to its last
        // dialog end; with none of them replying is refused.
        if(leaveTime == null){
            leaveTime = vi.getBaseLeaveTime();
        }
        if(leaveTime == null){
            leaveTime = wvi.getLastEndDialogTime();
        }
        if(leaveTime == null){
            return false;
        }
        //小于48 小时，允许操作，大于48小时，则不允许操作
        Calendar cal = Calendar.getInstance();
        // Two calendar days back from now, which is 48 hours except across a daylight-saving
        // change. Example: now Wednesday 10:00 gives a cutoff of Monday 10:00; a visitor who left
        // Monday 11:00 may get a reply, one who left Monday 09:00 may not.
        cal.add(Calendar.DAY_OF_MONTH, -2);
        PrintInfoUtil.print("  离开时间： "+KSUtil.dateToTimestampString(leaveTime)+" 当前时间 少 48 小时间： "+KSUtil.dateToTimestampString(cal.getTime()));
        if(cal.getTime().before(leaveTime)){
            return true;
        }
        return false;
    }

    /**
     * Can be true only with the mass service and a channel form: it compares the last touch time,
     * from the stored copy or else the form and set by receiveMicroMessage on each message, with
     * two days ago. A missing touch time or any exception gives false.
     */
    public boolean isBeyond48Hours(BaseVisitorInfoForm baseInfo){
        try{
            boolean hasFunc = this.localMemoryService.hasIncrementService(IncrementServices.AF_WECHAT_MASS.name());
            if(!hasFunc){
                return false;
            }
            if(!(baseInfo instanceof WxVisitorDialogForm)){
                return false;
            }
            WxVisitorDialogForm wvi = (WxVisitorDialogForm)baseInfo;
            WxVisitorDialogForm localInfo= localMicroIml.findByVisitorId(wvi.getBaseVisitorId());
            Date leaveTime = null;
            if(localInfo != null){
                leaveTime = localInfo.getTouchTime();
            }
            if(leaveTime == null){
                leaveTime = wvi.getTouchTime();
            }
            if(leaveTime == null){
                return false;
            }
            //接触时间早于 48 小时前则返回 true
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -2);
            PrintInfoUtil.print("  离开时间： "+KSUtil.dateToTimestampString(leaveTime)+" 当前时间 大 48 小时间： "+KSUtil.dateToTimestampString(cal.getTime()));
            if(cal.getTime().after(leaveTime)){
                return true;
            }
        }catch (Exception e){
            PrintInfoUtil.print("微客服超过48 小时判断", e);
        }
        return false;
    }

    /**
     * True for null and account types 0, 1 and 2; canReplyVisitor applies its account and
     * mass-service rules only to these types.
     */
    public boolean isStatusAllowed(Integer accountType){
        if(accountType == null){
            return true;
        }
        switch (accountType){
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    /**
     * 转为微客服等待对话中
     */
    public void sendToWaitingReply(WxVisitorDialogForm vi){
        // Socket command 417 with recId,visitorId receivers; it goes straight to the socket even
        // with KSKey.ISMICROLIST, unlike the dialog commands above.
        if(vi == null){
            return;
        }
        try {
            String receiverIds = vi.getBaseRecId() + "," + vi.getBaseVisitorId();
            MessageBean jsonsb = new MessageBean();
            jsonsb.setActionType(1);
            jsonsb.setMsgType(417);
            jsonsb.setSenderId(this.currentCustomerId());
            jsonsb.setReceiverIds(receiverIds);
            jsonsb.setCompId(this.currentCompId());
            jsonsb.setChannelType(this.toChannelCode(vi));
            MainClient.getInstance().sendMessage(jsonsb);
        }catch (Throwable e){
            PrintInfoUtil.print("将微客服对话中的访客转为等待应答", e);
        }
    }


    /**
     * 按访客 ID 缓存回复内容
     */
    public void cacheReply(WxVisitorDialogForm newVisitor, String text){
        // ConcurrentHashMap rejects null keys and values, so a visitor without an id or a null
        // text makes put throw NullPointerException; the map itself is created even when the
        // visitor is null.
        if (this.replyCache == null) {
            this.replyCache = new ConcurrentHashMap<>();
        }
        if(newVisitor == null){
            return;
        }
        this.replyCache.put(newVisitor.getBaseVisitorId(), text);
    }
    public Map<String, String> getReplyCache() {
        return replyCache;
    }

	/**
	 * 获取等待应答中的访客 内容
	 * @param visitorId
	 * @return
	 */
	public String getCachedReply(String visitorId) {
		// Returns an empty string for a null id or before anything is cached, but null when the
		// cache exists and has no entry for this id.
		if( visitorId ==null ) return "";
		String reply="";
		try {
			if(replyCache!=null){
				reply = replyCache.get(visitorId);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("微信等待应答中的访客 发送消息",e);
		}
		return reply;
	}

	/**
	 * 访客进线时间
	 * @param wxDialogForm  访客 ID 必传
	 * @return
	 */
	public Date queryVisitTime(WxVisitorDialogForm wxDialogForm) {
		// Returns the send time of the dialog's first local record. The visitor id is kept only
		// when the stored copy has the same recId and is not in status 6; otherwise an empty id is
		// passed to queryFirstRecord with the recId. Errors give null.
		if(wxDialogForm ==null){
			return null;
		}
		try {
			String visitorId=wxDialogForm.getBaseVisitorId();
			Long recId=wxDialogForm.getBaseRecId();
			WxVisitorDialogForm localDialogForm=localMicroIml.findVisitorByWxId(visitorId);
			if(localDialogForm!=null){
				// 如果状态不等 以新会话 或者 本地记录不匹配 则 只查当前倒单
				if(NumberUtils.isEqualsInt(localDialogForm.getBaseCurStatus(), 6)
						||!NumberUtils.isEqualsLong(recId,localDialogForm.getBaseRecId())){
					visitorId="";
				}
			}else {
				visitorId="";
			}
			WxDialogRecordForm dialogRecordForm =localMicroIml.queryFirstRecord(visitorId,recId);
			if(dialogRecordForm ==null) return null;
			return dialogRecordForm.getSendTime();
		} catch (Throwable e) {
			PrintInfoUtil.print(" 查询本次访问时间出错",e);
			return null;
		}
	}
	/*
	 修改 微信 等待应答 访客信息
	 */
	public void updateVisitorInfo(final MessageBean msg) {
		// Applies a visitor info push after 1.5 s, replacing any earlier waiting job for the same
		// dialog. A sub form whose status and customer service match the stored copy is applied at
		// once by updateStatusInPlace and no job is scheduled. Map content updates name and
		// customer type; sub form content updates robot, contact and status fields, keeps status-1
		// pushes in pendingMessages, and redraws the open panel.
		if(msg==null) {
			return;
		}
		Object msgContent =msg.getMsgContent();
		// Content other than a sub form uses the current time as job family, so such jobs do not
		// cancel each other; sub forms use their recId. Example: two sub pushes for recId 88
		// within 1.5 s leave only the second job, as long as the first has not started.
		Long jobName=System.currentTimeMillis();
		if (msgContent instanceof WxVisitorDialogSubForm) {
			WxVisitorDialogSubForm mobileRecordForm=(WxVisitorDialogSubForm)msgContent;
			jobName=mobileRecordForm.getRecId();
			WxVisitorDialogForm localDialogForm =localMicroIml.findVisitorByWxId(
					mobileRecordForm.getWxId());
			if(localDialogForm!=null && updateStatusInPlace(mobileRecordForm,localDialogForm)){
				return;
			}
		}
		final Long jobFamily=jobName;
		// 取消掉以前的任务
		Job.getJobManager().cancel(jobFamily);
		new Job("modifyWeChatVisitorInfo") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Object msgContent =msg.getMsgContent();
					if (msgContent instanceof Map) {
						Map map=(Map)msgContent;
						String visitorId = KSUtil.getString(map.get("wxId"));
						if (KSUtil.isEmpty(visitorId)) {
							visitorId=KSUtil.getString(map.get("visitorId"));
						}
						WxVisitorDialogForm localDialogForm =localMicroIml.findVisitorByWxId(visitorId);
						if(localDialogForm==null) return Status.OK_STATUS;
						// ②更新名称
						Object realName=map.get("realName");
						if(realName==null){
							realName=map.get("visitorName");
						}
						if (KSUtil.isNotEmpty((String)realName)) {
							localDialogForm.setRealName(KSUtil.getString(KSUtil.getString(realName)));
						}
						// ③更新等级
						Object cusType = map.get("cusType");
						if(cusType!=null) {
							localDialogForm.setBaseCusTypeId(NumberUtils.object2Integer(cusType));
							// The tag is a one-entry JSON object built by hand; cusType 3 gives
							// {"3":"3"}.
							localDialogForm.setCusTypeTag("{\""+cusType+"\":\""+cusType+"\"}");
						}
						KSDialogList ksDialogList=verShell .getKsDialogList();
						if (ksDialogList != null) {
							ksDialogList.updateWxVisitor(localDialogForm);
						}
						KSMicroMessage microMessage = verShell.getMicroMessage();
						if(microMessage!=null){
							microMessage.refreshRobotButtons(localDialogForm);
						}
					} else if (msgContent instanceof WxVisitorDialogSubForm) {
						// ①入参
						WxVisitorDialogSubForm mobileRecordForm=(WxVisitorDialogSubForm)msgContent;
						Long recId=mobileRecordForm.getRecId();
						Integer curStatus = mobileRecordForm.getCurStatus();
						if(NumberUtils.isEqualsInt(curStatus,1)){  // 排队中的访客 放在缓存 map
							pendingMessages.put(recId, msg);
						}
						WxVisitorDialogForm localDialogForm =localMicroIml.findVisitorByWxId(
								mobileRecordForm.getWxId());
						if(localDialogForm!=null) {
							String robotId=KSUtil.getString(mobileRecordForm.getRobotId());
							String locRobotId=KSUtil.getString(localDialogForm.getBaseRobotId());
							// 更新 是否首次应答状态值
							if(mobileRecordForm.getIsRobotReceive() != null) {
								localDialogForm.setBaseIsRobotReceive(mobileRecordForm.getIsRobotReceive());
							}
							if (!robotId.equals(locRobotId)) {  // 机器人 转接成功
								localDialogForm.setBaseRobotId(robotId);
							}

							if (!Objects.isNull(mobileRecordForm.getHasContact())) {//绑定手机号
								localDialogForm.setHasContact(mobileRecordForm.getHasContact());
							}

							if(!Objects.isNull(mobileRecordForm.getChatGptRobot())){
								if(mobileRecordForm.getChatGptRobot()){
									localDialogForm.setIsRobotReceive(false);//chatGPT有接入，则设置“是否机器人接待”=false，将机器人小黄标改为客服小黄标
								}
								localDialogForm.setChatGptRobot(
										mobileRecordForm.getChatGptRobot());
							}

							KSDialogList ksDialogList=verShell.getKsDialogList();
							// The status change and the debounced redraw run when the push carries
							// both customer service and status, when the robot id did not change,
							// or when the new status is 4; otherwise only the row is updated.
							if ((NumberUtils.isNotEmpty(mobileRecordForm.getCurCsId()) && NumberUtils.isNotEmpty(mobileRecordForm.getCurStatus())) || (robotId.equals(locRobotId))
									|| NumberUtils.isEqualsInt(mobileRecordForm.getCurStatus(),4)) {// 重复推送 或者客服转接 或者 移动到已关闭列表
								localDialogForm.setBaseCurCsId(mobileRecordForm.getCurCsId());
								localDialogForm.setBaseCurStatus(mobileRecordForm.getCurStatus());
								refreshVisitorObject(localDialogForm);

							}else if (ksDialogList != null) {
								ksDialogList.updateWxVisitor(localDialogForm);
							}
							KSMicroMessage microMessage = verShell.getMicroMessage();
							if(microMessage!=null){
								microMessage.refreshRobotButtons(localDialogForm);
							}
							DialogList18Ctrl.getInstance().markNowRecId(localDialogForm.getBaseRecId());
							// This private overload only redraws the open message panel when it
							// shows the same visitor; it is not the debounced
							// refreshVisitorItem(Object, MessageBean).
							refreshVisitorItem(localDialogForm);
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("socket  修改微信访客信息",e);
				}
				return Status.OK_STATUS;

			}

			@Override
			public boolean belongsTo(Object family) {
				return Objects.equals(family, jobFamily);
			}

		}.schedule(1500);
	}
	/**
	 * 状态一致，原地转接 （可通过消息判断）
	 * @param msgForm
	 * @param localDialogForm
	 * @return
	 */
	private  boolean updateStatusInPlace(WxVisitorDialogSubForm msgForm , WxVisitorDialogForm localDialogForm){
		// Returns true, after updating only the robot-receive flag, the row and the robot buttons,
		// when the push changes neither status nor customer service and carries that flag. Every
		// other case, an exception included, returns false so the caller schedules the full
		// update. Runs on the caller's thread.
		try {
			//判断 状态和接待 客服是否一致
			if( !NumberUtils.isEqualsInt(msgForm.getCurStatus(),localDialogForm.getBaseCurStatus())
					|| !NumberUtils.isEqualsInt(msgForm.getCurCsId(),localDialogForm.getBaseCurCsId())){
				return false;
			}
			if(msgForm.getIsRobotReceive()==null) return false;
			localDialogForm.setBaseIsRobotReceive(msgForm.getIsRobotReceive());
			verShell.getKsDialogList().updateWxVisitor(localDialogForm);
			KSMicroMessage microMessage = verShell.getMicroMessage();
			if(microMessage!=null){
				microMessage.refreshRobotButtons(localDialogForm);
			}
			return  true;
		} catch (Exception e) {
			PrintInfoUtil.print("判断访客状态",e);
		}
		return false;
	}

	private void refreshVisitorItem(final BaseVisitorInfoForm visitorInfoForm) {
		try {
			KSMicroMessage microMessage = getMicroMessage();
			if(microMessage!=null){
				BaseVisitorInfoForm formInfoForm=microMessage.getVisitorForm();
				if(formInfoForm!=null && formInfoForm.getBaseVisitorId().equals(visitorInfoForm.getBaseVisitorId())){
					Display.getDefault().asyncExec(new  Runnable() {
						public void run() {
							getMicroMessage().showVisitor(visitorInfoForm,"updateVisitorItem info");
						}
					});
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("设置访客信息",e);
		}
	}

	public boolean isMiniProgramVisitor(BaseVisitorInfoForm baseVisitorInfoForm) {
		// receiveMicroMessage and checkAutoResponse use this to skip busy, leave and waiting
		// replies; only channel forms can match.
		if(baseVisitorInfoForm==null) return false;
		try {
			if(!(baseVisitorInfoForm instanceof WxVisitorDialogForm )){
				return  false;
			}
			WxVisitorDialogForm wxVisitorDialogForm = (WxVisitorDialogForm)baseVisitorInfoForm;
			//in (3,4,5,6,7) 是小程序
			Integer accountType=wxVisitorDialogForm.getAccountType();
			if(NumberUtils.isEqualsInt(accountType,3 )||NumberUtils.isEqualsInt(accountType,4 )
					||NumberUtils.isEqualsInt(accountType,5 )||NumberUtils.isEqualsInt(accountType,6 )
					||NumberUtils.isEqualsInt(accountType,7 )) {
				return true;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("判断 访客是不是小程序",e);
		}
		return  false;
	}
	public boolean isAccountType6Visitor(BaseVisitorInfoForm baseVisitorInfoForm){
		if(baseVisitorInfoForm==null) return false;
		if(baseVisitorInfoForm instanceof WxVisitorDialogForm){
			WxVisitorDialogForm wxVisitorDialogForm =(WxVisitorDialogForm)baseVisitorInfoForm;
			if(NumberUtils.isEqualsInt(wxVisitorDialogForm.getAccountType(),6)){
				return true;
			}
		}
		return  false;
	}
	public boolean isAccountType3Visitor(BaseVisitorInfoForm baseVisitorInfoForm) {
		if(baseVisitorInfoForm==null) return false;
		try {
			if(!(baseVisitorInfoForm instanceof WxVisitorDialogForm)){
				return  false;
			}
			WxVisitorDialogForm wxVisitorDialogForm = (WxVisitorDialogForm)baseVisitorInfoForm;
			if(NumberUtils.isEqualsInt(wxVisitorDialogForm.getAccountType(),3 )) {
				return true;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("判断 访客不是小程序",e);
		}
		return  false;
	}

	public void setCurrentRecId(Long currentRecId) {
		this.currentRecId = currentRecId;
	}

	public Long getCurrentRecId() {
		return currentRecId;
	}
	/**
	 * Maps the account type to the channelType sent on every outgoing bean: 3 to 4, 4 to 5, 5 to
	 * 6, 6 to 7, 7 to 8, and any other value, null included, to 2. A null form gives null.
	 */
	public Integer toChannelCode(WxVisitorDialogForm  dialogForm) {
		if(dialogForm==null) return null;
		Integer accountType =  dialogForm.getAccountType();
		if(NumberUtils.isEqualsInt(accountType,4)){
			return 5;
		}else if (NumberUtils.isEqualsInt(accountType,3)) {
			return 4;
		}else if (NumberUtils.isEqualsInt(accountType,5)) {
			return 6;
		}else if (NumberUtils.isEqualsInt(accountType,6)) {
			return 7;
		}else if (NumberUtils.isEqualsInt(accountType,7)) {
			return 8;
		}else  {
			return 2;
		}
	}

	/**
	 * Returns the raw account type, not the toChannelCode value; SDK and other visitors give null.
	 */
	@Override
	public Integer getChannelType(BaseVisitorInfoForm visitorInfoForm) {
		if(visitorInfoForm ==null) return  null;
		if(visitorInfoForm instanceof WxVisitorDialogForm){
			WxVisitorDialogForm wxVisitorDialogForm =(WxVisitorDialogForm)visitorInfoForm;
			return wxVisitorDialogForm.getAccountType();
		}else if(visitorInfoForm  instanceof SdkTdVisitorInfoForm) {
		}
		return  null;
	}

	public String getAccountTypeName(String  visitorId) {
		WxVisitorDialogForm wxVisitorDialogForm = localMicroIml.findVisitorByWxId(visitorId);
		String name = null;
		if (wxVisitorDialogForm != null) {
			name = getAccoutnTypeStr(wxVisitorDialogForm);
		}
		return name;
	}


	/**
	 * 异步加载 服务器数据 （不显示等待窗口）
	 * @param url
	 * @param params
	 * @param ksCommand
	 */
	public void loadServerDataAsync(final String url,final Map<String,Object> params,final KsCommCommandImpl ksCommand){
		// Like postRequest but through requestCoreJson with no target class; result and error both
		// reach ksCommand on the UI thread.
		Job microJob = new Job("loadingServerDatas") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksmessage =(KsMessage) Httptools.requestCoreJson(url,params,null);
					if (ksmessage.getCode()!=8) {
						throw new ServerException(ksmessage.getCode());
					}
					final Object result =ksmessage.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ksCommand.doCallback(result);
						}
					});
				} catch (final  Exception e) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ksCommand.doException(e);
						}
					});
					PrintInfoUtil.print("加载服务器数据",e);
				}
				return Status.OK_STATUS;
			}
		};
		microJob.schedule();  //Start the Job
	}
	/**
	 * 显示图文消息
	 * @param msg
	 */
	public void showImageMessageAsync(final MessageBean msg) {
		// Turns a pushed JSON reply into HTML and feeds it through handleMessage as recType 12,
		// the same form prepareRecords gives downloaded type 12 records, so it is shown and saved
		// like a received message.
		if(msg ==null){
			return;
		}
		new Job("showImageMessage") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					JSONObject jsonTmp =JSONObject.fromObject(msg.getMsgContent());
					String  content =buildMessageHtml(jsonTmp, null, msg.getSendTime());
					msg.setSenderName("自动发送【" +jsonTmp.getString("replyType")+"】");
					msg.setMsgContent(content);
					msg.setCsType(String.valueOf(12));
					handleMessage(msg);
				} catch (Exception e) {
					PrintInfoUtil.print("显示图文消息",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Renders a reply JSON as HTML by its msgtype: image gives a fixed 320 by 200 image, text
	 * returns the content as it is, miniprogrampage gives a card with title and image, and
	 * anything else is read as an mpnews article list. Any parse failure, such as a missing mpnews
	 * array, is logged and gives an empty string.
	 */
	public String buildMessageHtml(JSONObject object,Long sender, Date sendTime) {
		String html="";
		try {
			String msgType=object.containsKey("msgtype")?object.getString("msgtype"):"";
			if ("image".equals(msgType)){
				JSONObject  images =object.getJSONObject("image");
				String url= images.getString("url");
				StringBuffer strBuf=new StringBuffer();
				strBuf.append("<a href=\"javascript:void(0);\" \"target=\"_blank\" > ");
				strBuf.append( "<img  onload=\"imgRefreshSize(this);\"  src=\"").append(escapeHtml(url)).append(  "\"  width=\"320\" height=\"200\"/>");
				strBuf.append( " </a>");
				html =strBuf.toString();
			}else if("text".equals(msgType)){
				JSONObject memberJson=object.getJSONObject("text");
				html = memberJson.getString("content");
			}else if("miniprogrampage".equalsIgnoreCase(msgType)) {
				JSONObject miniprogrampage=JSONObject.fromObject(object.getString("miniprogrampage"));
				String  imgUrl=KSUtil.getString(miniprogrampage.get("url"));
				StringBuffer strBuf=new StringBuffer();
				strBuf.append(" <div >");
				strBuf.append("<div style=\"font-size:14px;border:1px #E8E8E8 solid;position:relative;word-break:break-all;word-wrap:break-word;display:inline-block;padding:8px 12px;word-break:break-all;min-height:14px;width:204px;text-align:left;color:#232323;background-color:#fff;box-sizing:border-box;\"> ");
				strBuf.append("<div style=\"margin-bottom:6px;white-space:nowrap;text-overflow:ellipsis;-o-text-overflow:ellipsis;overflow: hidden;\">").append(escapeHtml(KSUtil.getString(miniprogrampage.get("title")))).append("</div>");
				strBuf.append("<div> ");
				strBuf.append("<a href=\"").append(escapeHtml(imgUrl)).append("\"  target=\"_blank\" ><img style=\"max-width: 100%;margin-bottom: 6px;\" src=\"").append(escapeHtml(imgUrl)).append("\" alt=\"\"/>");
				strBuf.append(" </a>");
				strBuf.append("</div> ");
				strBuf.append(" <div style=\"font-size: 12px;color:#B2B2B2;padding-top:5px;border-top:1px solid #EBEBEB;\"><img style=\"vertical-align: middle;margin-right: 4px;\" src=\"http://static.jalsavel.cn/images/weixin/miniicon.png\" alt=\"\"/><span style=\"vertical-align: middle; cursor: pointer;\">小程序</span></div>");
				strBuf.append("</div> ");
				strBuf.append("</div> ");
				strBuf.append("</div> ");
				html = strBuf.toString();
			}else{
				JSONArray  mpnews =object.getJSONArray("mpnews");
				StringBuffer strBuf=new StringBuffer();
				int size=mpnews.size();
				if(size>0) {
					for (int i = 0; i < size; i++) {
						JSONObject json = (JSONObject) mpnews.get(i);
						// The article URL is escaped for a JavaScript string first and for an HTML
						// attribute second, because the browser decodes the attribute before
						// running the script. Example: a'b becomes a\'b, then a\&#39;b in the
						// attribute, which the script sees as the string a'b.
						strBuf.append("<div").append("   onclick=\"parseImgNews('").append(escapeHtml(escapeJsString(json.get("url")))).append("') ;\"  style=\"cursor: pointer;border-radius: 4px; border: 1px solid rgb(240, 240, 240); border-image: none; width: 370px; color: rgb(0, 0, 0); overflow: hidden; font-size: 13px; margin-top: 5px; position: relative; background-color: rgb(247, 247, 247);\">");
						strBuf.append(" <img style=\"width:100%;cursor: pointer;display: inline-block;\" src=\"").append(escapeHtml(json.get("thumb_url"))).append("\" >");
						strBuf.append(" <div style=\"margin: 9px 10px 6px;color: rgb(0, 0, 0);overflow: hidden;text-overflow: ellipsis;display: -webkit-box;-webkit-line-clamp: 2;-webkit-box-orient: vertical;\">").append(escapeHtml(json.get("title"))).append(" </div>");
						strBuf.append(" <div style=\"margin: 0px 10px 10px;color: #a2a3a5;max-height: 54px;overflow: hidden;;text-overflow: ellipsis;display: -webkit-box;-webkit-line-clamp: 1;-webkit-box-orient: vertical;\">");
						strBuf.append(" <div>").append(escapeHtml(json.get("digest"))).append("</div>");
						strBuf.append(" </div> </div>");
					}
				}
				html = strBuf.toString();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("微客服消息解析"+object,e);
		}
		return html;
	}

	/**
	 * Replaces the five characters that can end an attribute or start a tag; null becomes the text
	 * null through String.valueOf. Example: <b> becomes &lt;b&gt; and a double quote becomes
	 * &quot;.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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

	private static String escapeJsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '&': sb.append("\\u0026"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
