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

/**
 * 微信服务控制器
 *
 */
public class KSMicroCtrl extends KSCtrl {

	private KSVerShell verShell;

	private Timer timer; //定时器
	
	private static KSMicroCtrl instance; 	
	
	private Map<String, String> draftTexts = new HashMap<String, String>();

	private Set<Long> finishedRecIds = new HashSet<Long>(); //本地完成下载的记录

	private static Map<Long, List<KsCommCommand>> pendingCallbacks = new HashMap<Long, List<KsCommCommand>>(); //对话记录下载完成后待执行的命令

	private int nextIndex = 0;
	
	private Map<String, Date> loginInfo; //登录时间记录

	private Set<Long> pendingIds = new HashSet<Long>(); //列表未创建时待标识未读的记录号

	private Map<Long, Long> dialogRecIds;

	private Boolean enabledFlag;

	private String acceptText;

	private TimerTask autoReplyTask;

	private KSMicroList microList; //微客服列表

	private KSMicroMessage microMessage; //微客服消息

	private KSIconBtn iconBtn;

	private Set<Long> loadingRecIds = new HashSet<Long>(); //正在加载的记录号

	private int pendingCount;

	private Map<Long, KSMciroEditeDatum> editDatas;

	private WxPcAutoResponseForm autoResponseForm; //自动回复设置

	// 缓存微访客
	private Map<Long, BaseVisitorInfoForm> visitorCache = new ConcurrentHashMap<Long, BaseVisitorInfoForm>();

	private Boolean acceptEnabled = null;
	
	private Map<String,String> replyCache = null;

	private Map<Long, MessageBean> pendingMessages = new ConcurrentHashMap<Long, MessageBean>();

	private Long currentRecId;
	
	public KSMicroCtrl() {
		this.verShell = MainCtrl.getInstance().getMainShell();
		this.timer = KSUtil.getVisitorTime();
		PrintInfoUtil.print(" localMicroIml: "+localMicroIml);
	}

	public static KSMicroCtrl getInstance() {
		// Created lazily on the first call.
		if(instance == null) {
			instance = new KSMicroCtrl();
		}
		return instance;
	}

	public void loadTempDialogs(final boolean isInit) {
		// 如果加载则清空数据
		if(dialogRecIds!=null){
			dialogRecIds.clear();
		}
		
		loadAutoResponseForm(); //加载自动回复设置
		Job job = new Job("wx_queryTempDialogs") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (isInit) {
						// A full init wipes the local dialogs and the finished set, so every
						// record is downloaded again.
						localMicroIml.deleteAll(); //删除数据库数据
						if (finishedRecIds != null) {
							finishedRecIds.clear(); //清空本地完成下载的记录
						}
					}
					Map params = new HashMap();
					params.put("orderName", "lastRecId");
					params.put("orderDesc", "asc");
					final KsMessage mess = (KsMessage) Httptools.requestCore("wx_queryTempDialogs", params);
					// A failed query throws, is logged in the catch, and the job still returns OK.
					if (mess.getCode() != 8) {
						throw new ServerException(mess.getCode());
					}
					final List<WxVisitorDialogForm> list = (List<WxVisitorDialogForm>) mess.getBean();
					localMicroIml.saveVisitorDialogs(list); //保存对话记录到本地数据库
					final KSMicroList listView = getMicroList();

					if (listView != null) {
						listView.getDisplay().asyncExec(new Runnable() {
							public void run() {
								listView.loadVisitors(list);
							}
						});
					} else {
						// With no list view yet, only the waiting count is refreshed.
						queryWaitNum(true);
					}
					//启动2个线程同步获取对话数据
					PrintInfoUtil.print(" 下载微客服对话中:"+list.size());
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

	private WxVisitorDialogForm takeNextPendingForm(List<WxVisitorDialogForm> list){
		WxVisitorDialogForm form = null;
		synchronized (KSMicroCtrl.class) {
			// Both download jobs share nextIndex, so each list entry is handed out once. An entry
			// is skipped if it is already finished locally or already claimed in pendingCallbacks.
			while (nextIndex < list.size()) {
				form = list.get(nextIndex++);
				final Long recId = form.getBaseRecId();
				if (!finishedRecIds.contains(recId) && !pendingCallbacks.containsKey(recId)) {
					break;
				}
			}
			if (form != null) {
				final Long recId = form.getBaseRecId();
				// Re-checked because the loop can end without a break, leaving form on the last
				// entry even when that entry is already finished or claimed. Null is returned when
				// nothing is left to claim.
				if (!finishedRecIds.contains(recId) && !pendingCallbacks.containsKey(recId)) {
					// An empty command list marks the record as claimed. Commands queued for it
					// while it downloads are run by flushPendingCommands.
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
		if (list == null || list.size() < 1) {
			return;
		}
		// Two jobs drain the same list through takeNextPendingForm, so records download two at a
		// time with no duplicates.
		for(int i=0; i<2; i++){
			Job job = new Job("downRecord"+i) {
				protected IStatus run(IProgressMonitor monitor) {
					WxVisitorDialogForm form = null;
					while((form=takeNextPendingForm(list))!=null){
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

	public void queryDialogRecords(BaseVisitorInfoForm form, String command, KsCommCommand callback) {
		queryDialogRecords(form, command, true, callback);
	}

	public void queryDialogRecords(BaseVisitorInfoForm form, String command, boolean syncCallback, KsCommCommand callback) {
		queryDialogRecords(form, command, syncCallback, callback, true);
	}

	/**
	 * The four-argument overload passes its boolean through as saveRecords.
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
			BeanMap beanMap = new BeanMap(query);
			Map param = new HashMap();
			param.putAll(beanMap);
			param.put("channelType", getInstance().getAccoutnTypeStr(form));
			
			QueryResult<WxDialogRecordForm> qr = requestDialogRecords(queryCommand, param, true);
			if (qr == null) {
				return;
			}
			
			List<WxDialogRecordForm> list = qr.getResultlist();
			
			//转换对象
			List<WxDialogRecordForm> recordList = null;
			// The conversion pairs with requestDialogRecords, which uses the JSON request on the
			// same condition.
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

				// Old counts for this record are dropped first, so the addRecord calls below do
				// not count the same records twice.
				localMemoryService.removeRecords(recId);

				for (WxDialogRecordForm recordForm : recordList){

					Integer recType = recordForm.getRecType();

					StringBuffer buffer_ =new StringBuffer();
					buffer_.append("  tVisitorNums recId: ").append(recordForm.getRecId()).append(" recType: ").append(recType);
					buffer_.append(" getNums:").append( localMemoryService.getNums(recId) );
					PrintInfoUtil.testPrint(buffer_);

					localMemoryService.addRecord( recordForm.getRecId(),recordForm.getCustomerId(), recType); //保存到本地缓存
					if(NumberUtils.isEqualsInt(recType, 1)){
						Map map = HtmlUtil.analyzeWxXml2Map(KSUtil.getString(recordForm.getContent()));
						String msgType = (String)map.get("MsgType");
						if("text".equals(msgType)){
							String content = (String)map.get("Content");
							String result = KSStringUtil.colorTagTialogue(form.getBaseRecId(), content);
							if(result!=null){
								recordForm.setContent(result);
							}
						}
						// Records come in ascending id order, so the sort time ends up as the
						// addTime of the latest type 1 record on this page.
						form.setBaseSortTime(recordForm.getAddTime());
					}else if(NumberUtils.isEqualsInt(recType, 12)){
						// Type 12 content is JSON. Its replyType becomes part of the sender label.
						JSONObject jsonObject = JSONObject.fromObject(recordForm.getContent());
						recordForm.setContent(this.buildMessageHtml(jsonObject, recordForm.getRecId(), recordForm.getSendTime()));
						recordForm.setSender("自动发送【"+jsonObject.getString("replyType")+"】");
					}
				}
				
				// 保存到本地数据库中
				localMicroIml.saveDialogRecords(visitorId, recordList);
			}
			
			// 总页数
			PrintInfoUtil.print(" 根据访客下载对话记录 3333333333");
			if (qr.getTotalPage() > 1) {
				int curPage = 1;
				// curPage is incremented before the request, so pages 2 to totalPage are fetched.
				// For example, with totalPage 3 this requests pages 2 and 3 and then stops.
				while (curPage++ < qr.getTotalPage()) {
					param.put("curPage", curPage);
					qr = requestDialogRecords(queryCommand, param, true);
					if(qr!=null && qr.getResultlist()!=null){
						// If a later page returns null, recordList keeps the previous page. The
						// final callback and markUnreadItems then get the last page read, not the
						// full record set.
						recordList = qr.getResultlist();
						if(callback!=null){
							callback.doCallback(recordList);
						}
						// 保存数据
						if(saveRecords){
							localMicroIml.saveDialogRecords(visitorId, recordList);
						}
					}
				}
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
				callback.doCallback(recordList);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		} finally {
			// With flushPending, the record is marked done and its queued commands run under the
			// class lock. Otherwise it is only marked done, and any queued commands stay in
			// pendingCallbacks.
			if (flushPending) {
				// 标记完成并执行等待中的命令
				finishDialogLoad(recId, form);
			} else {
				finishedRecIds.add(recId);
				loadingRecIds.remove(recId);
			}
		}
	}

	// 刷新访客对话数据，必要时置顶排序
	private void refreshVisitorDialog(BaseVisitorInfoForm form){
		try{
			if (null == form) {
				return;
			}
			KSDialogList ksDialogList = verShell.getKsDialogList();
			if(ksDialogList!=null){
				// 刷新访客数据
				ksDialogList.refreshVisitor(form);
			}
		
			Integer[] integers = localMemoryService.getDialogNums(form.getBaseRecId());
			// The second count from getDialogNums above zero moves the visitor to the top.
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
		// Runs on every call, so only the latest batch's unread mark can be pending.
		if (pendingIds != null) {
			pendingIds.clear();
		}
		// 取最下面一条记录
		if (qr != null && qr.size() > 0) {
			Job job = new Job("flickingWxItem") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						int len = qr.size();
						// The login time is fetched once and then cached. If the request fails,
						// loginInfo stays null and the next call tries again.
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
						// Only the newest record matters. The item flashes when it was sent after
						// the last logout.
						WxDialogRecordForm r = qr.get(len - 1);
						Date sendTime = r.getSendTime();
						if (logoutTime != null && logoutTime.before(sendTime)) {
							KSMicroList microList = getMicroList();
							Long recId = r.getRecId();
							if (microList == null) {
								// The list does not exist yet, so the record id is kept in
								// pendingIds for later marking.
								pendingIds.add(recId);
							} else {
								microList.flickItem(recId);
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
		Long recId = form.getBaseRecId();
		// The list is removed before it runs, so each queued command runs only once. The caller
		// holds the class lock while this runs.
		List<KsCommCommand> list = pendingCallbacks.remove(recId); //以对话记录号为key取出并删除命令
		if (list != null) {
			for (KsCommCommand kc : list) {
				queueTempRecordQuery(form.getBaseVisitorId(), form, (KsCommCommandImpl) kc);
			}
		}
	}

	private void finishDialogLoad(Long recId, BaseVisitorInfoForm form){
		synchronized (KSMicroCtrl.class) {
			finishedRecIds.add(recId); 
			loadingRecIds.remove(recId);
			flushPendingCommands(form);
		}
	}

	/** 从服务器获取对话数据，失败时可重试一次 **/
	private QueryResult<WxDialogRecordForm> requestDialogRecords(String command, Map param, boolean reTry) {
		QueryResult<WxDialogRecordForm> qr = null;
		try {
			KsMessage mess = null;
			PrintInfoUtil.print("服务器取数据   1111111111");
			if(KS.isNewLongurl && !"wx_queryDialogRecords".equals(command)){
				mess = (KsMessage) Httptools.requestCoreJson(command, param,QueryResult.class);
			}else{
				mess = (KsMessage) Httptools.requestCore(command, param);
			}

			// Any code other than 8 is treated as a failure.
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
		if (obj == null) return;
		if (obj instanceof WxVisitorDialogForm) { //新访客
			final WxVisitorDialogForm form = (WxVisitorDialogForm) obj;
			localMicroIml.saveVisitorDialog(form); //保存到本地
			/* 刷新访客列表 */
			final KSMicroList list = getMicroList();
			if (list != null) {
				// syncExec blocks the caller until the visitor is added to the list.
				list.getDisplay().syncExec(new Runnable() {
					public void run() {
						try {
							list.addVisitor(form);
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
		try {
			if (null == form) {
				return;
			}
			// The cached visitor is kept for 1500 ms after being added.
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

	public void sendWelcomeMessage(final KSMicroListCtrl ksMicroListCtrl,final WxVisitorDialogForm visitor,final DefaultMutableTreeNode node, final String welTip, final Long ts) {
		Job job = new Job("welcome") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					WxPcAutoResponseForm form = getAutoResponseForm();
					if (form == null)
						return Status.OK_STATUS;
					// No welcome message is sent when the first count from getDialogNums is above
					// zero, or when the reply text is empty.
					if(KSUtil.getBoolean(form.getEnabledAccept())) {  //启用欢迎语
						Integer[] integers = localMemoryService.getDialogNums(visitor.getBaseRecId());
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
						// The welcome message is counted locally as type 2 under the current
						// customer id.
						localMemoryService.addRecord(r.getRecId(), baseCustomerId, Integer.valueOf(2));
						// 更新最近回话
						KSDialogList ksDialogList = verShell.getKsDialogList();
						if(ksDialogList!=null){
							final KSRecentContact recentContact = ksDialogList.getRecentContact();
							if (recentContact != null) {
								recentContact.getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {
										recentContact.updateLastMessage(visitor.getBaseRecId(), acceptRespose,r.getSendTime());
									}
								});
							}
						}
						// 刷新用户列表
						if(ksMicroListCtrl!=null){
							ksMicroListCtrl.refreshVisitorNode(visitor,node, welTip, ts);
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		// Runs 800 ms later.
		job.schedule(800L);
	}

	/**
	 * 显示聊天记录
	 * @param record
	 */
	public void showDialogRecord(final WxDialogRecordForm record) {
		if (null == record) {
			return;
		}
		final KSMicroMessage message = getMicroMessage();
		if(message!=null){
			message.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					// 追加聊天记录
					message.appendRecord(record);
				}
			});
		}
	}

	/**
	 * 接收微信服务：chatgpt自动回复推送
	 */
	public void handleRobotMessage(final MessageBean bean) {
		Job job = new Job("recRobotMessage") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Long senderId = KSUtil.getLong(KSUtil.getString((Object) bean.getSenderId()));
					// Pushes for visitors that have no locally stored dialog are dropped.
					if(localMicroIml.findVisitorDialog(senderId) == null) {
						return Status.OK_STATUS;
					}
					List<String> answerList = bean.getAnswerList();
					if(answerList!=null && answerList.size()>0) {

						final KSMicroMessage microMsg = getMicroMessage();

						String html = HtmlUtil.parseChatGptToHtml(bean.getVisitorMsgId(), answerList);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								microMsg.showRobotAnswer(senderId, html, bean.getVisitorMsgId());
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
		receiveMicroMessage(bean,0);
	}
}
