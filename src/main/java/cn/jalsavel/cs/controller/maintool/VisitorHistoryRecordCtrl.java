/*
 * Drives the visitor history screens. It either opens the web-based history page or builds the
 * older SWT HistoryRecord window, then serves that window's requests for list queries, dialogue
 * text, tracks, info, cards, deletions and exports. The site ids and time range last accepted by
 * downloadHistory or queryVisitorInfo are kept in fields, and refreshHistory, loadVisitors and all
 * three exports reuse them. Most work runs in Eclipse Jobs off the UI thread and hands results
 * back through Display.asyncExec, rechecking historyRecord at each step because the window can
 * close meanwhile. A server reply counts as success only with code 8; any other code is thrown as
 * a ServerException. getFieldValue turns one field of a visitor row into display text and is
 * shared by the CSV and HTML exports.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.excel.LeadInOrOut;
import cn.jalsavel.cs.excel.XmlDataVo;
import cn.jalsavel.cs.maintool.HistoryRecord;
import cn.jalsavel.cs.maintool.history.CustomReport;
import cn.jalsavel.cs.maintool.history.DialogueCustomValid;
import cn.jalsavel.cs.maintool.history.DialogueInstallShell;
import cn.jalsavel.cs.statistics.KSStatisticsVer;
import cn.jalsavel.cs.ui.KSTJcefBrowserShell;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.NumEncryptionUtils;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalDBPushStatusImpl;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.KSApi;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSHdDialogRecordForm;
import cn.jalsavel.frame.from.OcHisCardKeyForm;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.service.local.impl.LocalDBServiceImpl;
import cn.jalsavel.service.local.impl.LocalHistoryDBServiceImpl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.ksapi.KSApiPushStatusForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogClassifyForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.http.Consts;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class VisitorHistoryRecordCtrl extends VisitorHistoryDownloadCtrl{

	/**
	 * Sites of the last accepted download or list query. refreshHistory and the exports read this
	 * field rather than taking sites of their own.
	 */
	private List<Integer> siteIds;
	/**
	 * Time range of the last accepted download or list query, in the date-time string form the
	 * local queries expect. loadVisitors falls back to the current day when these are still null.
	 */
	private String beginTime,endTime;
	/**
	 * Static, so it is shared by every instance of this controller. It is set while a push-status
	 * download job is running, so a second job skips the download. Only the job that set it clears
	 * it again.
	 */
	private static boolean pushRunning= false;
	/**
	 * Memory service captured when the instance is built. Every privilege and increment-service
	 * check in this class goes through it.
	 */
	private LocalMemoryService VisitorDialogSource = memoryService;


	/**
	 * Record ids last loaded into the request-detail pane and the leave-message pane. A repeat
	 * request for the same id is skipped until resetState or clearLastRecId clears them.
	 */
	private Long lastRecId,lastLeaveRecId;

	/**
	 * Static cache, filled on the first getFieldValue call. It is true when the user lacks the
	 * keyword-viewing privilege, and it then holds for the rest of the process.
	 */
	private static Boolean hideKeywords;

	/**
	 * Static cache, filled on the first getFieldValue call with whether the phone-viewing
	 * privilege is held. When it is true, QQ and MSN values are left unmasked.
	 */
	private static Boolean hidePhone=null;

	/**
	 * Written after each clue by analyzeDialogClues. When clue text is split, its two characters
	 * act as separate delimiters.
	 */
	public static final String CLUE_SEPARATOR = ";\n";
	public static final String QQ_LABEL = "QQ:";
	public static final String WEIXIN_LABEL = "微信:";
	public static final String MOBILE_LABEL = "手机:";
	public static final String WEIXIN_QRCODE_LABEL = "微信二维码:";
	public static final String ACTIVE_CONTACT_LABEL = "主动获联";

	/**
	 * Picks the history front end. The web page opens when the memory service reports the new
	 * version. Otherwise the a_history_v setting decides: an empty value opens the version
	 * chooser, "1" opens the web page, and any other value opens the SWT window. The last two
	 * choices also record a usage event.
	 */
	public void openHistory() {
		String vhVersion=myDao.getStringConfigValue("a_history_v");
		if(VisitorDialogSource.isNewVersion()){
			openHistoryBrowser("dialogRecord");
		}else if(KSUtil.isEmpty(vhVersion)){
			new KSStatisticsVer(MainCtrl.getInstance().getMainShell(),1).open();
		}else if("1".equals(vhVersion)){
			openHistoryBrowser("dialogRecord");
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_NEWVERSION.name(),
					PCBuryDotKeys.HISTORY_NEWVERSION.label(), "1");
		}else{
			showOldVersionHistory();
			LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_OLDVERSION.name(),
					PCBuryDotKeys.HISTORY_OLDVERSION.label(), "1");
		}
	}

	/**
	 * Opens the web history page directly on the named menu, skipping the version choice.
	 */
	public void openPage(String menuName) {
		openHistoryBrowser(menuName);
	}

	/**
	 * Builds the page address as query parameters on the local history page constant: the record
	 * server base, login code, URL-encoded login name, company id and menu name. The current
	 * customer must be non-null.
	 */
	public void openHistoryBrowser(String menuName) {

		BaseCustInfoForm currCust = getCurrentCustomer();
		StringBuffer sb = new StringBuffer();
		sb.append(KS.KSHISTORYRECORD).append("?url=");
		sb.append(Httptools.getUrlRecord()).append("/ui/");
		sb.append("&code=").append(Httptools.ksLoginCode);
		sb.append("&tag=").append("history-record");
		sb.append("&name=").append(StringUtils.urlEncode(currCust.getBaseLoginName()));
		sb.append("&id=").append(currCust.getBaseCompId());
		sb.append("&ft=").append(Httptools.getUrlRecord());
		// The current time in milliseconds makes each open produce a different address.
		sb.append("&v=").append(System.currentTimeMillis());
		sb.append("&menuName=").append(KSUtil.getString(menuName));
		// When ErrorUtil.isGoogleChrome is true, an embedded browser shell titled with the company
		// id is opened or reused. Otherwise the address goes to SWTUtil.programLaunchByIE.
		if(ErrorUtil.isGoogleChrome()){
			String title = "数据查询中心(" + getCurrentCustomer().getBaseCompId() + ")";
			KSTJcefBrowserShell.openOrActivate(MainCtrl.getInstance().getMainShell(), sb.toString(), title);
		}else{
			SWTUtil.programLaunchByIE(sb.toString());
		}
	}

	/**
	 * An open SWT window is reused by toggling its minimized state. Otherwise the method starts
	 * the card-key fetch, prepares the history database and builds the window unless the database
	 * was reported malformed.
	 */
	public void showOldVersionHistory(){
		if(historyRecord!=null && !historyRecord.isClosed()){
			historyRecord.toggleMinimized();
		}else{
			fetchCardKey();
			
			prepareDatabase(HistoryRecord.class, false);
			
			if(!LocalDBServiceImpl.dbMalformed){
				historyRecord = new HistoryRecord(MainCtrl.getInstance().getMainShell(),this);
				// Columns must be built after the window exists, because refreshColumns calls into
				// historyRecord.
				refreshColumns();

				// With history_syndata on, the window reloads from the server and the push-status
				// download runs for its sites. Otherwise only the local database is queried.
				if(myDao.getBooleanConfigValue("history_syndata")){
					historyRecord.reloadHistory();
					pushHistoryData(historyRecord.getSiteIds());
				}else{
					historyRecord.queryRecords();
				}

				historyRecord.setSize(1000, 740);
				historyRecord.setCtrl(this);
				historyRecord.open();
				myDao.driverDislayFaull(historyRecord.getShell(), true);
			}
			SocketCtrl.getInstance().refreshHistoryDelete();
			// The malformed flag is cleared after every attempt, so the next open tries the
			// database again.
			LocalDBServiceImpl.dbMalformed=false;
			LocalStatisticsImpl.getInstance().recordEventWithCustomer(PCNewBuryDotkeys.OLD_VERSION_HD_HISTORY_RECORD_OPEN.name(), PCNewBuryDotkeys.OLD_VERSION_HD_HISTORY_RECORD_OPEN.label(), "1", getCurrentCustomer());
		}
	}

	/**
	 * 获取公司的 卡号密钥
	 */
	public void fetchCardKey() {
		// Runs in the background so the window opens without waiting for the key. A reply code
		// other than 8, a null bean or any failure is only logged and leaves the stored card key
		// unchanged.
		Job job = new Job("getCompCardKey") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage<OcHisCardKeyForm> km = (KsMessage)Httptools.requestCoreJson("oc_his_card_key", null, OcHisCardKeyForm.class);
					if(km.getCode() != 8){
						throw new ServerException(km.getCode());
					}

					OcHisCardKeyForm bean = km.getBean();
					if( bean != null ){
						LocalHistoryDBServiceImpl.getInstance().setCardKey(bean.getCurKey());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("getCompCardKey error", e);
				}

				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}

	/**
	 * 保存，下载历史记录
	 * @param siteIds
	 * @param beginTime
	 * @param endTime
	 */
	public void downloadHistory(List<Integer> siteIds,String beginTime,String endTime){
		// Returns silently when no window exists, no sites are given or the range is reversed.
		// Both times must be non-null. They compare correctly as strings only when they share one
		// fixed-width date-time format. The current report is read here only for the log line.
		if(historyRecord==null){ return;}
		String reportType=(String)getCurrentReport()[1];
		PrintInfoUtil.print("访客历史下载 reportType:"+reportType+" siteId:"+siteIds+"  beginTime:"+beginTime+"  endTime:"+endTime);
		if(siteIds==null){return;};
		if(endTime.compareTo(beginTime)<0){return;}
		// Accepted arguments are remembered for refreshHistory and the exports. Then the list
		// download and the push-status download both start.
		this.siteIds=siteIds;
		this.beginTime=beginTime;
		this.endTime=endTime;
		downloadHistory(this.historyRecord,siteIds,beginTime,endTime);
		pushHistoryData(siteIds);
	}

	private void pushHistoryData(final List<Integer> siteIds) {
		// pushEnabled is computed only while it is still null, as the push increment service AND
		// the push privilege. Later calls reuse the first result.
		if(pushEnabled==null) {pushEnabled=VisitorDialogSource.hasIncrementService(IncrementServices.AF_OCHDHISTORY_PUSH.name()) && VisitorDialogSource.hasPrivilege(Privileges.RE_OCHDHISTORY_PUSH.name());}
		Job job = new Job("quwry") {
			// Push statuses are downloaded only when pushing is enabled and no other job holds
			// pushRunning. owner records that this job took the flag, so the finally block
			// releases only its own hold. The history list is refreshed afterwards even when the
			// download was skipped, unless the application is exiting.
			protected IStatus run(IProgressMonitor monitor) {
				boolean owner = false;
				try {
					if (pushEnabled && !pushRunning) {
						pushRunning = true;
						owner = true;
						// Stored cursor. Element 0 is the highest push id seen and element 1 the
						// latest status time, so each run resumes where the previous one stopped.
						String[] maxIds = LocalDBPushStatusImpl.getInstance().getDownloadTime();
						Long maxId = NumberUtils.object2Long(maxIds[0]);
						String startTime = maxIds[1];
						if (siteIds != null && siteIds.size() > 0) {
							for (Integer siteId : siteIds) {
								pullPushStatusPage(siteId, maxId, startTime);
							}
						}
					}
					if (!MainCtrl.getInstance().isExiting()) {
						refreshHistory();
					}
				} catch (Exception e) {
					PrintInfoUtil.print("下载推送数据", e);
				} finally {
					if (owner) {pushRunning = false;}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Requests one page of up to 500 push statuses after the given cursors and stores each one
	 * locally. It then moves the cursors forward and recurses while a page comes back full.
	 */
	private void pullPushStatusPage(Integer siteId, Long maxId, String startTime) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// maxId is sent only when it is above 1, so a null, 0 or 1 cursor fetches from the
			// start.
			if (maxId != null && maxId > 1L){map.put("maxId",maxId);}
			if(startTime != null){map.put("beginTime", startTime);}
			map.put("pageSize",500);
			KsMessage<Object> km =(KsMessage<Object>) Httptools.requestShortCore("kaapi_handpushstatus", map);
			if (km.getCode() != 8) {
				throw new ServerException(km.getCode());
			}
			List<KSApiPushStatusForm> forms = (List<KSApiPushStatusForm>) km.getBean();
			int fsize = forms.size();
			//根据推送结果获取最新推送状态时间 最新推送数据，
			Calendar now = Calendar.getInstance();
			// The time cursor starts at the stored start time, or at the current time when none is
			// stored.
			if(KSUtil.isNotEmpty(startTime)){	now.setTime(KSUtil.stringDateAndTimeToDate(startTime));}
			for (KSApiPushStatusForm form : forms) {
				Map<String, Object> map1 = new HashMap<String, Object>();
				Long pushId = form.getId();
				// The id cursor moves to any higher id and is persisted at once, so a failure in
				// the middle of a page keeps the progress made so far.
				if (maxId == null || pushId > maxId) {
					maxId = pushId;
					LocalDBPushStatusImpl.getInstance().updateDownloadTime("maxId", String.valueOf(pushId), NumberUtils.object2Long(form.getDataId()));
				}
				Date statusTime = form.getStatusTime();
				// With no stored start time, every form overwrites the time cursor, which
				// therefore ends at the last form's time. Otherwise the cursor only moves forward
				// to a later status time.
				if (KSUtil.isEmpty(startTime) || now.getTime().before(statusTime)) {
					now.setTime(form.getStatusTime());
					LocalDBPushStatusImpl.getInstance().updateDownloadTime("maxTime",KSUtil.dateToTimestampString(statusTime),NumberUtils.object2Long(form.getDataId()));
				}
				map1.put("recIds", String.valueOf(form.getDataId()));
				// Records already stored are saved synchronously, and new ones asynchronously.
				if (LocalDBPushStatusImpl.getInstance().hasPushRecord(NumberUtils.object2Long(form.getDataId()))) {
					LocalDBPushStatusImpl.getInstance().save(form);
				} else {
					LocalDBPushStatusImpl.getInstance().saveAsync(form);
				}
			}
			// A full page may mean more remain: 500 results trigger another call from the new
			// cursors, while 499 ends paging. Each full page adds one level of recursion.
			if (fsize >= 500) {
				//如果获取用满，继续获取
				pullPushStatusPage(siteId, maxId,KSUtil.dateToTimestampString(now.getTime()));
			}
		} catch (Exception e) {
			// Any failure, including a non-8 reply, ends paging for this site and is logged with
			// the current id cursor.
			PrintInfoUtil.print("下载推送数据 maxId" + maxId, e);
		}
	}

	/**
	 * Reruns the list query with the remembered sites and range. It is called from both job
	 * threads and the UI thread in this class.
	 */
	public void refreshHistory() {
		queryHistoryVisitors(historyRecord, siteIds, beginTime, endTime);
	}

	/**
	 * 向服务器下载一个站点的历史记录到本地（上次查询的时段，未查询过时为当天），完成后在UI线程回调
	 * @param siteId
	 * @param callback
	 */
	public void loadVisitors(final Integer siteId, final KsCommCommand callback){
		// Without a remembered range, the whole current day is used, from 00:00:00 to 23:59:59.
		final String begin = beginTime != null ? beginTime : KSUtil.getDate(0)+" 00:00:00";
		final String end = endTime != null ? endTime : KSUtil.getDate(0)+" 23:59:59";
		Job job = new Job("loadVisitors") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The month key comes from the application's pending date, not from the range.
					String month = new SimpleDateFormat("yyyy-MM").format(MainCtrl.getInstance().getPendingDate());
					downloadMonthlyHistory(historyRecord, siteId, begin, end, month);
					// The callback always runs on the UI thread: doCallback on success, and
					// doException on any Throwable.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {callback.doCallback(null);}
					});
				} catch (final Throwable e) {
					PrintInfoUtil.print("访客历史 - 下载站点历史记录 siteId:"+siteId, e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {callback.doException(e);}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 根据起始时间查询列表页
	 * @param siteIds
	 * @param beginTime
	 * @param endTime
	 */
	public void queryVisitorInfo(List<Integer> siteIds, String beginTime, String endTime){
		if(historyRecord==null || historyRecord.isClosed()){return;}
		final Shell vhShell = historyRecord.getShell();
		String reportType=(String)getCurrentReport()[1];
		PrintInfoUtil.print("访客历史 - 访客信息查询 reportType:"+reportType+" siteId:"+this.siteIds+"  beginTime:"+this.beginTime+"  endTime:"+this.endTime);
		// Null arguments keep the remembered values, so a caller can change only the sites or only
		// the range. The log line above shows the values from before this merge. After merging,
		// both times must be set. Missing sites or a reversed range turn the call into a no-op.
		if(beginTime!=null){this.beginTime = beginTime;}
		if(endTime!=null){this.endTime = endTime;}
		if(siteIds!=null){this.siteIds = siteIds;}
		if(this.siteIds==null){return;};
		if(this.endTime.compareTo(this.beginTime)<0){return;}
		queryHistoryVisitors(this.historyRecord,this.siteIds,this.beginTime,this.endTime);
	}

	/**
	 * 查找对话记录详情
	 * @param shell
	 * @param form
	 */
	public void queryDialogRecord(final Shell shell, final OcHdVisitorInfoForm form,final String beginTime,final String endTime,final boolean flash) {
		PrintInfoUtil.print("访客历史 - 对话记录查询  beginTime:"+beginTime+"  endTime:"+endTime);
		if(historyRecord==null){return;}
		final Long recId = form.getRecId();
		historyRecord.setProgressVisible(true);
		// Builds the dialogue pane HTML in a background job. It first tops up the locally stored
		// messages through countSendMessages, so anything fetched is present before the local
		// read. It then checks access, reads the local dialogue, merges offline and tag records,
		// masks contact numbers and highlights sensitive words before handing the HTML to the UI
		// thread.
		Job job = new Job("queryHistoryDialogRecord") {

			protected IStatus run(IProgressMonitor monitor) {
				try{
					// dialogHtml is local to each run, so overlapping dialogue queries do not
					// share it.
					String dialogHtml = "";
					PrintInfoUtil.print("------vhShell--------: "+historyRecord+"  : "+historyRecord.isClosed());
					//窗体已经被关闭，则结束原事件
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					
					//统计访客消息数，客服消息数
					countSendMessages(form);
					
					// Access is granted when the joined agent ids pass isKeyValid, or when the
					// user holds the other-agents'-records privilege. With neither, a
					// no-permission notice replaces the dialogue.
					boolean hasJoin = VisitorDialogSource.isKeyValid(form.getJoinCsIds());
					boolean hasRecord = VisitorDialogSource.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name());
					if(!hasJoin && !hasRecord){
						PrintInfoUtil.print("访客历史 - 对话记录查询  没权限查看！");
						dialogHtml = "<div style=\"margin:4px;\">"+Messages.base_othercsrecord+"</div>";
						showHtmlAsync(dialogHtml,recId);
						if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
						historyRecord.setProgressVisible(false);
						return Status.OK_STATUS;
					}else if(hasJoin && !hasRecord){
						// Having joined the dialogue is enough: the local query then runs as if
						// the records privilege were held.
						hasRecord = hasJoin;
					}
					
					String visitorId = form.getVisitorId();
					String visitorName = form.getVisitorName();
					List<OcHdDialogRecordForm> forms = LocalHistoryDBServiceImpl.getInstance().queryDialogRecords(form.getCurEnterTime(),hasRecord,getCurrentCustomer().getBaseCustomerId(),recId,visitorId,visitorName,beginTime,endTime);
					// A null result from the local query also means no permission. An empty list
					// falls back to tag records alone, rendered without masking.
					if(forms==null){
						PrintInfoUtil.print("访客历史 - 对话记录查询  没权限查看！");
						dialogHtml = "<div style=\"margin:4px;\">"+Messages.base_othercsrecord+"</div>";
					}else if(forms.size()==0){
						
						Set<Long> recIds = new HashSet<Long>();
						recIds.add(form.getRecId());
						String joinCsIds = KSUtil.getString(form.getJoinCsIds());
						List<OcHdDialogRecordForm> offline = queryDialogTags(visitorId, recIds);
						
						if(offline!=null && offline.size()>0){
							//先根据 消息发送时间排序
							offline.sort((o1,o2)->{
								Date date1 = o1.getAddTime();
								Date date2 = o2.getAddTime();
								if (date1 != null && date2 != null) {return date1.compareTo(date2);}
								return date1 == null ? (date2 == null ? 0 : 1) : -1;
							});

							dialogHtml = HtmlUtil.parseVisitorHistoryRecord2Html(offline,null,false,joinCsIds,form.getSourceType());
						}else{
							dialogHtml = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
						}
					}else{
						Set<Long> recIds = new HashSet<Long>();
						//获取需要查询的recIds，修改访客消息的发送者
						for(OcHdDialogRecordForm form2 : forms){
							Integer recType = form2.getRecType();
							// Visitor messages (type 1) are shown under the visitor's current name
							// when one is known.
							if(NumberUtils.isEqualsInt(recType, 1)){
								if(KSUtil.isNotEmpty(visitorName)){form2.setSender(visitorName);}
							}
							recIds.add(form2.getRecId());
						}

						// When the offline loader produces results later, it reruns this whole
						// query with the same arguments, so the pane is rebuilt with those results
						// included.
						List<OcHdDialogRecordForm> offline = loadOfflineRecords(visitorId,recIds,visitorName,new KsCommCommandImpl(historyRecord) {
							@Override public void onResult(Object result) {
								queryDialogRecord(shell, form, beginTime, endTime, flash);
							}
						});
						
						List<OcHdDialogRecordForm> question = queryDialogTags(visitorId, recIds);
						// Tag records are merged into the offline list, which is created from them
						// when the loader returned null.
						if(question!=null && question.size()>0){if(offline==null){offline=question;}else{offline.addAll(question);}}

						// Offline and tag records join the local dialogue and are sorted together
						// by send time, so they appear interleaved in time order.
						if(offline!=null && offline.size()>0){
							forms.addAll(offline);
							//先根据 消息发送时间排序
							Collections.sort(forms, new Comparator<OcHdDialogRecordForm>() {
								@Override
								public int compare(OcHdDialogRecordForm o1, OcHdDialogRecordForm o2) {
									Date date1 = o1.getAddTime();
									Date date2 = o2.getAddTime();
									if (date1 != null && date2 != null) {
										return date1.compareTo(date2);
									}
									return date1 == null ? (date2 == null ? 0 : 1) : -1;
								}
							});
						}
						//客服的加入id
						String joinCsIds = KSUtil.getString(form.getJoinCsIds());

						//是否加密客户联系方式
						boolean ifEncrypt = VisitorDialogSource.hasIncrementService(IncrementServices.AF_ENCRYPT_PHONENUMBER.name());
						boolean viewPhone = VisitorDialogSource.hasPrivilege(Privileges.RE_OCVIEWPHONE.name());
						boolean viewMyself = VisitorDialogSource.hasPrivilege(Privileges.RE_MYSELF_NUMBER.name());
						boolean encryptMyself = VisitorDialogSource.hasIncrementService(IncrementServices.AF_MYSELF_NUMBER.name());
						// Joined ids are separated by §, so "12§34" yields ["12", "34"]. The
						// current customer id is then matched against them as a string.
						List<String> joinIds=new ArrayList<>( Arrays.asList(joinCsIds.split("§")) );
						PrintInfoUtil.print("访客历史 - 对话记录查询  forms:"+forms.size());
						String sensitiveWords = form.getSensitiveWords();
						
						TdVisitorInfoForm tdForm = new TdVisitorInfoForm();
						tdForm.setSiteId(form.getSiteId());
						for(OcHdDialogRecordForm form2 : forms){
							Integer recType = form2.getRecType();

							// Only visitor messages are masked or highlighted. If the current
							// agent joined the dialogue, a message is masked when the own-number
							// service is on and the own-number privilege is missing. Otherwise a
							// message is masked whenever the phone-viewing privilege is missing.
							if (NumberUtils.isEqualsInt(1,recType)) {
								//当前客服参与过对话时按本人号码的设置加密，否则按查看号码权限加密
								if(!Objects.isNull(joinIds) && joinIds.contains(  String.valueOf(  getCurrentCustomer().getBaseCustomerId()   ) ) ){
									if(encryptMyself && !viewMyself ){form2.setRecContent(NumEncryptionUtils.numEncryption(form2.getRecContent()));}
								}else{
									if(!viewPhone) {form2.setRecContent(NumEncryptionUtils.numEncryption(form2.getRecContent()));}
								}

								// Sensitive words are read from the visitor form and wrapped in
								// colour tags by colorTagTialogue. A null result keeps the message
								// content as it was after masking.
								if(KSUtil.isNotEmpty(sensitiveWords)){
									List<String> sensitives = KSUtil.string2ListString(sensitiveWords);
									String tag = KSStringUtil.colorTagTialogue(tdForm,form2.getRecContent(),sensitives);
									if(tag!=null){form2.setRecContent(tag);}
								}
							}
						}
						Integer sourceType = form.getSourceType();
						dialogHtml = HtmlUtil.parseVisitorHistoryRecord2Html(forms, null,false,joinCsIds, sourceType);
					}
					// The pane is updated on the UI thread. The progress bar is hidden here only
					// if the window is still open.
					showHtmlAsync(dialogHtml,recId);
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
				}catch (Throwable e) {
					// Any failure is logged and only hides the progress bar, so the pane keeps its
					// previous content.
					PrintInfoUtil.print("hisitorHistor  - 访客对话记录查询出错！",e);
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 手机和微信脱敏
	 * @param content
	 * @return
	 */
	private String maskPhoneNumber(String content){
		// Keeps a leading digit plus two digits or dashes, and replaces the run of four or more
		// digits after them with ****. For example, "12345678901" becomes "123****". A null input
		// yields an empty string.
		if(content==null) return "";
		return content.replaceAll("(\\d[-\\d]{2})(\\d{4,})","$1****");
	}

	/**
	 * Posts the HTML to the UI thread and shows it only if the window is still open when the
	 * runnable runs. The record id is passed as a string key. Errors are wrapped as
	 * ClientException 9600 for the log.
	 */
	private void showHtmlAsync(final String dialogHtml,final Long recId){

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					if(historyRecord==null || historyRecord.isClosed()){return;}
					historyRecord.showRecordHtml(dialogHtml,recId+"");
				} catch (Exception e) {
					ClientException ex = new ClientException(9600, e);
					PrintInfoUtil.print("hisitorHistor - 对话记录查询", ex);
				}
			}
		});
	}

	/**
	 * 统计访客对话消息数，客服消息数
	 * @param form
	 */
	private void countSendMessages(OcHdVisitorInfoForm form){
		// Compares the message counts stored on the visitor form with those counted in the local
		// database. When the local store holds fewer agent or visitor messages, the full record
		// set for this recId is downloaded and saved locally. For example, if the form says 5
		// agent messages and the local count is 3, a download follows. Equal or higher local
		// counts skip it.
		if(form==null){return;}
		try {
			int csSendNum = NumberUtils.object2int(form.getCsSendNum());
			// When both counts are zero, the local count is not checked at all.
			int visitorSendNum = NumberUtils.object2int(form.getVisitorSendNum());
			//客服消息数和访客消息数，都为0，不检测logM，没必要
			if(csSendNum<1 && visitorSendNum<1){return;}
			//根据recId获取对应的logM
			Long  recId = form.getRecId();
			
			// nums[0] is compared with the agent count and nums[1] with the visitor count.
			Integer[] nums = dbService.countHistoryMessages(form.getRecId());
			if(NumberUtils.object2int(nums[0])<csSendNum || NumberUtils.object2int(nums[1])<visitorSendNum) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("recId", recId);

				KsMessage<Object> km=null;
				// The JSON endpoint is used when the JSON-response flag is set, and the older
				// endpoint otherwise.
				if(KS.isHttpResJson){km=(KsMessage)Httptools.requestCoreJson("his_dialogRecord_recordsByRecIdNew", params, KSHdDialogRecordForm.class);
				}else {km=(KsMessage)Httptools.requestCore("oc_his_getRecord",params);}

				if(km.getCode()!=8){
					throw new ServerException(km.getCode());
				}
				Object bean=km.getBean();

				List<OcHdDialogRecordForm> msgs=null;
				// The JSON endpoint wraps the messages in a KSHdDialogRecordForm, while the other
				// returns the list itself. A null bean passes a null list on to the save.
				if( bean instanceof KSHdDialogRecordForm){
					msgs=((KSHdDialogRecordForm)bean).getDialogRecords();
				}else if(bean!=null){
					msgs=(List<OcHdDialogRecordForm>)bean;
				}
				// Saved with a callback that ignores both outcomes. Earlier failures are only
				// logged, and the dialogue query carries on with whatever is stored.
				dbService.saveDialogHistory(msgs,new KsCommCommand() {
					public void doCallback(Object result) {}
					public void doException(Throwable e) {}
				});
			}
		} catch (Exception e) {
			PrintInfoUtil.print("统计访客消息数，客服消息数", e);
		}
	}
	/**
	 * 查找访问轨迹
	 * @param shell
	 * @param form
	 */
	public void showVisitorTracks(final Shell shell, final OcHdVisitorInfoForm form,final String beginTime,final String endTime,final boolean flash) {
		PrintInfoUtil.print("访客历史 - 访问轨迹查询    beginTime:"+beginTime+"  endTime:"+endTime);
		if(historyRecord==null){return;}
		final Long recId = form.getRecId();
		historyRecord.setProgressVisible(true);
		// Reads the visit track from the local database in a job and renders it on the UI thread.
		Job job = new Job("getHisVisitorTracks") {
			public IStatus run(IProgressMonitor monitor) {
				try{
					String visitorId = form.getVisitorId();
					List<OcHdDialogRecordForm> forms = LocalHistoryDBServiceImpl.getInstance().queryDialogTrack(form.getCurEnterTime(), visitorId, beginTime, endTime);
					//如果在获得数据库数据后，窗体已经被关闭，则结束原事件
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								PrintInfoUtil.print("访客历史 - 访问轨迹查询  forms:"+forms.size());
								if(historyRecord==null || historyRecord.isClosed()){return;}
								String info = null;
								// A null or empty track list shows the no-record page.
								if(forms==null || forms.size()==0){
									info = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
								}else{
									info = HtmlUtil.parseVisitorHistoryRecord2Html(forms,null);
								}
								historyRecord.showTrackHtml(info,recId+"");

							} catch (Exception e) {
								ClientException ex = new ClientException(9600, e);
								PrintInfoUtil.print("查找访客历史访问轨迹", ex);
							}
						}
					});
					// The progress bar is hidden from the job right after the render is posted,
					// not after it finishes.
					historyRecord.setProgressVisible(false);
				}catch (Throwable e) {
					PrintInfoUtil.print("访客历史 - 访客访问轨迹查询出错！",e);
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		};
		// The window is checked again before scheduling, so a window closed since the first check
		// gets no job.
		if(historyRecord==null||historyRecord.isClosed()){return;}
		job.schedule();
	}

	/**
	 * 查找访客信息
	 * @param shell
	 * @param form
	 */
	public void showVisitorInfo(final Shell shell, final OcHdVisitorInfoForm form,final String beginTime,final String endTime,final boolean flash) {
		PrintInfoUtil.print("访客历史 - 获取访客信息  beginTime:"+beginTime+"  endTime:"+endTime);
		
		if(historyRecord==null){return;}
		final Long recId = form.getRecId();
		historyRecord.setProgressVisible(true);
		Job job = new Job("vhInfo") {
			public IStatus run(IProgressMonitor monitor) {
				try{
					String visitorId = form.getVisitorId();
					// Info rows are read from the local database for the visitor, limited to the
					// given range and the visit's enter time.
					final List infos = LocalHistoryDBServiceImpl.getInstance().queryVisitorHistory(form.getCurEnterTime(), visitorId, beginTime, endTime);
					//如果在获得数据库数据后，窗体已经被关闭，则结束原事件
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								PrintInfoUtil.print("访客历史 - 获取访客信息  forms:"+infos.size());
								//如果在获得数据库数据后，窗体已经被关闭，则结束原事件
								if(historyRecord!=null && !historyRecord.isClosed() && infos!=null && infos.size()>0){
									//缓存入informotion
									historyRecord.getInfoView().getBrowser().setData(KS.VALUE,infos.get(0));
								}
								// The first info row is stored as data on the info browser, and
								// the info HTML is rendered from the whole list.
								historyRecord.showInfoHtml(HtmlUtil.parseVisitorHistoryInfo2Html(infos),recId+"");
							} catch (Exception e) {
								ClientException ex = new ClientException(9600, e);
								PrintInfoUtil.print("获取访客历史信息出错", ex);
							}
						}
					});
					historyRecord.setProgressVisible(false);
				}catch (Throwable e) {
					PrintInfoUtil.print("访客历史 - 获取访客信息出错！",e);
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		};
		if(historyRecord==null||historyRecord.isClosed()){return;}
		job.schedule();
	}

	/**
	 * 查找请求明细
	 * @param shell
	 * @param form
	 */
	public void showRequestDetail(final Shell shell, final OcHdVisitorInfoForm form,final String beginTime,final String endTime,final boolean flash) {

		if(historyRecord==null){return;}
		final Long recId = form.getRecId();
		PrintInfoUtil.print("访客历史 - 获取请求明细   recId:"+recId);

		// The same record is not reloaded unless flash is set. lastRecId is updated before the job
		// runs, so a failed load stays skipped for this record until clearLastRecId or resetState.
		if(recId.equals(lastRecId) && !flash){return;}
		lastRecId = recId;
		historyRecord.setProgressVisible(true);
		Job job = new Job("getOcRequests") {
			public IStatus run(IProgressMonitor monitor) {
				try{
					String visitorId = form.getVisitorId();
					final List<OcHdDialogRecordForm> forms = LocalHistoryDBServiceImpl.getInstance().queryDialogRequestDetail(form.getCurEnterTime(), visitorId, beginTime, endTime);
					//如果在获得数据库数据后，窗体已经被关闭，则结束原事件
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}

					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								if(historyRecord==null || historyRecord.isClosed()){return;}

								String info = null;
								if(forms==null || forms.size()==0){
									info = HtmlUtil.getNoRecordHtml(Messages.history_norecord);
								}else{
									PrintInfoUtil.print("访客历史 - 获取请求明细  forms:"+forms.size());
									info = HtmlUtil.parseVisitorHistoryRecord2Html(forms, null);
								}
								historyRecord.showDetailHtml(info,recId+"");

							} catch (Exception e) {
								ClientException ex = new ClientException(9600, e);
								PrintInfoUtil.print("查找访客历史请求明细", ex);
							}
						}
					});
					historyRecord.setProgressVisible(false);
				}catch (Throwable e) {
					PrintInfoUtil.print("访客历史 - 获取请求明细出错",e);
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		};

		// Scheduling also stops when the caller's shell is disposed. lastRecId has already been
		// set by then.
		if(historyRecord==null||historyRecord.isClosed() || shell.isDisposed()){return;}
		job.schedule();
	}

	/**
	 * 根据查找访客名片
	 * @param shell
	 * @param form
	 */
	public void showVisitorCard(final Shell shell, final OcHdVisitorInfoForm form) {
		final String visitorId = form.getVisitorId();
		PrintInfoUtil.print("访客历史 - 访客名片查询  visitorId:"+visitorId);
		if(visitorId==null || historyRecord==null){return;}
		historyRecord.setProgressVisible(true);
		
		// The card comes from the server, not from the local database. The endpoint depends on the
		// isNewLongurl flag, and the request is limited to the online channel.
		Job job = new Job("vhCard") {
			public IStatus run(IProgressMonitor monitor) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("visitorId", visitorId);
					KsMessage<OcVisitorCardForm> km=null;

					params.put("channelType", "online");
					if(KS.isNewLongurl) {km = (KsMessage<OcVisitorCardForm>)Httptools.requestCoreJson("operate_viscard_detail", params,OcVisitorCardForm.class);
					}else {km = (KsMessage<OcVisitorCardForm>)Httptools.requestCore("oc_viscard_detail", params,OcVisitorCardForm.class);}

					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					//如果在获得数据库数据后，窗体已经被关闭，则结束原事件
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}

					// This form shadows the method parameter and holds the server's card.
					final OcVisitorCardForm form = km.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if(historyRecord==null || historyRecord.isClosed()){return;}
							historyRecord.showCardForm(form);
							// A card with a linkman is copied into a sub form marked as changed
							// and saved to the local store.
							if(form.getLinkman() != null){
								OcVisitorCardSubForm subForm = new OcVisitorCardSubForm();
								subForm.setCusType(form.getCusType());
								subForm.setIfChange(true);
								subForm.setLastChangeTime(form.getLastChangeTime());
								subForm.setMobile(form.getMobile());
								subForm.setRemark(form.getRemark());
								subForm.setSiteId(form.getSiteId());
								subForm.setVisitorId(form.getVisitorId());
								subForm.setVisitorName(form.getLinkman());
								subForm.setCusTypeTag(form.getCusTypeTag());
								dbService.saveVisitorCard(subForm);
							}
						}
					});

					historyRecord.setProgressVisible(false);
				}catch (Throwable e) {
					PrintInfoUtil.print("访客历史 - 访客名片查询出错！",e);
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					// On failure the card pane is cleared by showing a null form on the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if(historyRecord==null || historyRecord.isClosed()){return;}
							historyRecord.showCardForm(null);
						}
					});
					historyRecord.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		};
		if(historyRecord==null||historyRecord.isClosed()){return;}
		job.schedule();
	}

	/**
	 * 获取访客名片
	 * @param form      传递的值
	 * @param callback  自定义的回调事件
	 */
	public void fetchVisitorCard(OcHdVisitorInfoForm form,KsCommCommand callback){
		if(form==null){return;}
		final String visitorId = form.getVisitorId();
		
		PrintInfoUtil.print("访客历史 - 访客名片查询  visitorId:"+visitorId);
		if(visitorId==null ){return;}
		
		// Same server lookup as showVisitorCard, but without the window or local saving.
		Job job = new Job("gvc") 
		{
			public IStatus run(IProgressMonitor monitor) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("visitorId", visitorId);
					KsMessage<OcVisitorCardForm> km=null;
					params.put("channelType", "online");
					if(KS.isNewLongurl) {km = (KsMessage<OcVisitorCardForm>)Httptools.requestCoreJson("operate_viscard_detail", params,OcVisitorCardForm.class);
					}else {km = (KsMessage<OcVisitorCardForm>)Httptools.requestCore("oc_viscard_detail", params,OcVisitorCardForm.class);}
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					
					final OcVisitorCardForm form = km.getBean();
					// syncExec makes the job wait until the callback has run on the UI thread.
					// Failures call doException directly on the job thread instead.
					Display.getDefault().syncExec(new Runnable() {public void run() {callback.doCallback(form);}});
				}catch (Throwable e) {
					PrintInfoUtil.print("访客历史 - 访客名片查询出错！",e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 查找留言
	 * @param shell
	 * @param form
	 */
	public void showLeaveMessages(final Shell shell, final OcHdVisitorInfoForm form) {
		if(historyRecord ==null || form==null){return;}
		final Long recId = form.getRecId();
		PrintInfoUtil.print("访客历史 - 查找留言  recId:"+recId);
		// A repeat request for the same record is skipped. Unlike the request-detail pane, there
		// is no flag to force a reload.
		if(recId.equals(lastLeaveRecId)){return;}
		lastLeaveRecId = recId;
		historyRecord.setProgressVisible(true);
		Job job = new Job("leave") {
			public IStatus run(IProgressMonitor monitor) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("recId", recId);

				try{
					KsMessage<List<Object>> km = (KsMessage)Httptools.requestCore("oc_lw_news", params);
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					final List<Object> forms = km.getBean();
					PrintInfoUtil.print("访客历史 - 查找留言  forms:"+forms.size());
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if(historyRecord==null || historyRecord.isClosed()){return;}
						}
					});
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
				}catch (Throwable e) {
					PrintInfoUtil.print("访客历史 - 查找留言出错",e);
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		};
		if(historyRecord!=null && !historyRecord.isClosed()){
			job.schedule();
		}
	}

	/**
	 * 删除根据ids，选择根据recids
	 */
	public void deleteHistoryInfos(final Shell shell,final Integer siteId,final List<Object> recIds, final String beginTime, final OcVisitorInfoAdvQueryForm form) {
		PrintInfoUtil.print("访客历史 - 删除访客历史信息  recIds:"+recIds);
		if(historyRecord==null){return;}
		historyRecord.setProgressVisible(true);

		Job job = new Job("deleteOcInfos") {
			public IStatus run(IProgressMonitor monitor) {
				StringBuilder sb = new StringBuilder();
				try{
					int i = 0;
					// Joins the ids with commas and no trailing comma, so [11, 22, 33] becomes
					// "11,22,33".
					for(Object recId : recIds){
						sb.append(recId);
						i++;
						if(i<recIds.size()){
							sb.append(',');
						}
					}
					//同时删除本机指定内容
					Map<String, Object> params = new HashMap<String, Object>();
					// The server delete uses the query form's range and the given site. The
					// endpoint depends on the JSON-response flag.
					params.put("recIds", sb.toString());
					params.put("beginTime", form.getBeginTime());
					params.put("endTime", form.getEndTime());
					params.put("siteId",siteId);
					KsMessage<Object> km=null;
					if(KS.isHttpResJson){km=(KsMessage)Httptools.requestCoreJson("his_visitorStatus_adds", params,null);
					}else {km=(KsMessage)Httptools.requestCore("oc_his_delete",params);}

					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					// Local rows are removed from the month table chosen by the query form's begin
					// time.
					LocalHistoryDBServiceImpl.getInstance().deleteVisitorInfo(KSUtil.getYearAndMonth(form.getBeginTime()),sb.toString());

					if(historyRecord!=null && !historyRecord.isClosed()){
						refreshHistory();
					}
					KSPromptDialog.showInfo(historyRecord.getShell(), Messages.history_delsucc);
				}catch (Throwable e) {
					PrintInfoUtil.print("访客历史 - 删除访客信息出错",e);
					if(historyRecord!=null && !historyRecord.isClosed()){
						historyRecord.setProgressVisible(false);
					}
					String code = e.getMessage();
					// An error whose message is "1108" is still treated as success. The rows are
					// deleted through dbService, and the list is refreshed with a success notice.
					if(String.valueOf(1108).equals(code)){
						dbService.deleteVisitorHistory(sb.toString());
						if(historyRecord != null && !historyRecord.isClosed()){
							refreshHistory();
							KSPromptDialog.showInfo(historyRecord.getShell(), Messages.history_delsucc);
						}
					}else{
						if(historyRecord!=null && !historyRecord.isClosed()){
							KSPromptDialog.showError(historyRecord.getShell(), e);
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		// No job is scheduled when the ids are null or the window is gone, although the progress
		// bar was already shown.
		if(recIds==null||historyRecord==null||historyRecord.isClosed()){return;}
		job.schedule();
	}

	/**
	 * 导出excel
	 */
	public void exportExcel(final String filePath,final String beginTime, final String endTime) {
		// Exports the current report's visible columns from the local database to an XLS file in
		// pages of 1000. Results above 30000 rows are refused.
		final List<String> fieldNames = new ArrayList<String>();
		final List<String> columnNames = new ArrayList<String>();

		PrintInfoUtil.print("访客历史 - 导出Excel  fileName:"+filePath);
		if(historyRecord==null){return;}

		final OcVisitorInfoAdvQueryForm form = historyRecord.getAdvQueryForm();
		historyRecord.setProgressVisible(true);

		Job job = new Job("exportExcel") {
			public IStatus run(IProgressMonitor monitor) {
				try{
					Object[] reportColumns = getCurrentReport();
					String reportType = (String)reportColumns[1];
					List<Object[]> columns = (List<Object[]>)reportColumns[3];
					// Column rows carry the field name at index 1, the bean property at index 2
					// and the show flag at index 3. The flag is either a Boolean or a string.
					// Headers come from the custom-field map for custom fields, and otherwise from
					// the language resources keyed by the lower-cased field name.
					for(Object column[]:columns){
						Object object3 = column[3];
						Boolean isShow;
						if( object3 instanceof Boolean){
							isShow = (Boolean)object3;
						}else{
							isShow = KSUtil.isTrue((String)object3);
						}

						if(isShow){
							fieldNames.add((String)column[2]);

							String fieldName = KSUtil.getString(column[1]);
							String columnName;
							Object[] cus = dbService.getFieldRowMap().get(column[1]);
							if(cus == null){
								String key = fieldName.toLowerCase();
								columnName = Messages.getLanguageString(key);
							}else{
								columnName = KSUtil.getString(cus[1]);
							}
							columnNames.add(columnName);
						}
					}

					if(pushEnabled==null){
						pushEnabled=VisitorDialogSource.hasIncrementService(IncrementServices.AF_OCHDHISTORY_PUSH.name()) && VisitorDialogSource.hasPrivilege(Privileges.RE_OCHDHISTORY_PUSH.name());
					}
					// The push-status column goes in at position 1, after the first visible
					// column, in both lists so that properties and headers stay aligned.
					if(pushEnabled){
						fieldNames.add(1,"pushStatus");
						columnNames.add(1, Messages.history_pushstate);
					}

					XmlDataVo[] vos =new XmlDataVo[fieldNames.size()];
					for (int i=0;i<fieldNames.size();i++) {
						PrintInfoUtil.print("访客历史 - 导出Excel fieldName["+i+"]"+fieldNames.get(i)+"  columnNames["+i+"]"+columnNames.get(i));
						// An empty property name leaves a null slot in the array at its position.
						if(fieldNames.get(i)==null || "".equals(fieldNames.get(i))){continue;}
						vos[i] = new XmlDataVo(fieldNames.get(i),columnNames.get(i));
					}
					LeadInOrOut lio = new LeadInOrOut(OcHdVisitorInfoForm.class,vos);

					int pageSize = 1000;
					int pageNo = 1;
					OcVisitorInfoAdvQueryForm queryForm = null;
					// The window's query form is copied so paging does not change it. If cloning
					// fails, its properties are copied into a new form. If that fails too, the new
					// empty form is used.
					try {
						queryForm = (OcVisitorInfoAdvQueryForm)BeanUtils.cloneBean(form);
					} catch (Exception e) {
						queryForm = new OcVisitorInfoAdvQueryForm();
						try {
							BeanUtils.copyProperties(queryForm, form);
						} catch (Exception e2) {}
					}
					queryForm.setPageNO(pageNo);
					queryForm.setMaxSize(pageSize);
					// Sites and range come from the remembered fields, not from the export
					// arguments. The arguments only feed the operation log.
					queryForm.setSiteIds(siteIds);
					queryForm.setBeginTime(VisitorHistoryRecordCtrl.this.beginTime);
					queryForm.setEndTime(VisitorHistoryRecordCtrl.this.endTime);
					queryForm.setForm(getDialogQualitySetForm());

					QueryResult<OcHdVisitorInfoForm> results = new QueryResult<OcHdVisitorInfoForm>();
					results = LocalHistoryDBServiceImpl.getInstance().queryVisitorInfo(queryForm,reportType);
					List<OcHdVisitorInfoForm> forms = results.getResultlist();
					pageNo = results.getCurPage();

					Integer count = results.getTotalrecord();
					
					logExportSummary(form.getSiteIds(), beginTime, endTime, count);
					
					// Above 30000 total rows nothing is written, and the user is warned instead.
					if(count != null && count > 30000){
						historyRecord.setProgressVisible(false);
						KSPromptDialog.showWarning(historyRecord.getShell(), KSUtil.getPromptingString(Messages.history_exlerror, "3"));
						return Status.OK_STATUS;
					}
					// The page count is the ceiling of count divided by 1000: 2500 rows give 3
					// pages, 3000 give 3, and 0 gives 0.
					int pageCount = 0;
					if(count % pageSize == 0){
						pageCount = count / pageSize;
					}else if(count % pageSize > 0){
						pageCount = count / pageSize + 1;
					}

					// indexNo numbers rows from 1 across all pages.
					int indexNo = 1;
					FileOutputStream fos = new FileOutputStream(filePath);
					try {

					if(historyRecord!=null && !historyRecord.isClosed()){
						for(OcHdVisitorInfoForm o : forms){
							o.setDiaPage(decodeExportText(o.getDiaPage()));
							o.setSourceUrl(decodeExportText(o.getSourceUrl()));
							o.setCurFirstViewPage(decodeExportText(o.getCurFirstViewPage()));
							o.setInfo(decodeExportText(o.getInfo()));
							o.setIndexNo(indexNo);
							indexNo++;
						}

						// The first page creates the workbook. Later pages are appended through
						// the same LeadInOrOut with the flag set to false, and the workbook is
						// written to the file once at the end.
						HSSFWorkbook workbook = lio.exportVisitorHistory(VisitorHistoryRecordCtrl.this ,Messages.history_dialog,forms,true);
						List<OcHdVisitorInfoForm> pageOcr = null;
						while(pageNo < pageCount){
							pageNo++;
							queryForm.setPageNO(pageNo);
							queryForm.setMaxSize(pageSize);
							results = LocalHistoryDBServiceImpl.getInstance().queryVisitorInfo(queryForm,reportType);
							pageOcr = results.getResultlist();
							// pageNo is taken from the query result, so the loop relies on the
							// query reporting the page it returned.
							pageNo = results.getCurPage();
							for(OcHdVisitorInfoForm o : pageOcr){
								o.setIndexNo(indexNo);

								o.setDiaPage(decodeExportText(o.getDiaPage()));
								o.setSourceUrl(decodeExportText(o.getSourceUrl()));
								o.setCurFirstViewPage(decodeExportText(o.getCurFirstViewPage()));
								o.setInfo(decodeExportText(o.getInfo()));

								indexNo++;
							}
							lio.exportVisitorHistory(VisitorHistoryRecordCtrl.this ,Messages.history_dialog,pageOcr,false);
						}
						workbook.write(fos);
						fos.flush();
					}
					} finally {
						fos.close();
					}

					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
					KSPromptDialog.showInfo(historyRecord.getShell(), Messages.base_export_excelok);
				} catch (FileNotFoundException e) {
					// A FileNotFoundException is reported with the file-in-use message. Other
					// errors show the error itself.
					historyRecord.setProgressVisible(false);
					KSPromptDialog.showWarning(historyRecord.getShell(), Messages.base_fileisuse);
				} catch (Throwable e) {
					PrintInfoUtil.print("访客历史 - 导出Excel出错", e);
					historyRecord.setProgressVisible(false);
					KSPromptDialog.showError(historyRecord.getShell(), e);
				}
				return Status.OK_STATUS;
			}
		};
		if(historyRecord==null||historyRecord.isClosed()){return;}
		job.schedule();
	}
	private String decodeExportText(String input) {
		String retult = input;
		// Decodes text for export only when the export-transcode increment service is on and the
		// text is non-empty. If decoding throws, the original text is kept.
		if(VisitorDialogSource.hasIncrementService(IncrementServices.AF_HISTORY_EXPORT_TRANSCODE.name()) && KSUtil.isNotEmpty(input)){
			try {
				retult = HtmlUtil.stringDecode(retult);
			} catch (Throwable e) {
				PrintInfoUtil.print("历史导出显示记录解码 ："+retult, e);
			}
		}
		return retult;
	}
	/**
	 * 导出csv
	 */
	public void exportCsv(final String filePath,final String beginTime, final String endTime) {

		PrintInfoUtil.print("访客历史 - 导出Excel  fileName:"+filePath);
		if(historyRecord==null){return;}

		final OcVisitorInfoAdvQueryForm form = historyRecord.getAdvQueryForm();
		historyRecord.setProgressVisible(true);

		// Writes the same columns as the Excel export to a UTF-8 CSV file in pages of 1000, with
		// no row limit. Paging, numbering and decoding follow the Excel export.
		Job job = new Job("exportCVS") {
			public IStatus run(IProgressMonitor monitor) {
				BufferedWriter bfw = null;
				try{
					Object[] reportColumns = getCurrentReport();
					String reportType = (String)reportColumns[1];
					List<String> columnNames = new ArrayList<String>();
					List<Object[]> columns = (List<Object[]>)reportColumns[3];
					List<String> fieldNames = new ArrayList<String>();
					for(Object column[]:columns){
						Object object3 = column[3];
						Boolean isShow;
						if( object3 instanceof Boolean){
							isShow = (Boolean)object3;
						}else{
							isShow = KSUtil.isTrue((String)object3);
						}

						if(isShow){
							fieldNames.add((String)column[2]);

							String fieldName = KSUtil.getString(column[1]);
							String columnName;
							Object[] cus = dbService.getFieldRowMap().get(column[1]);
							if(cus == null){
								String key = fieldName.toLowerCase();
								columnName = Messages.getLanguageString(key);
							}else{
								columnName = KSUtil.getString(cus[1]);
							}
							columnNames.add(columnName);
						}
					}

					if(pushEnabled==null){
						pushEnabled=VisitorDialogSource.hasIncrementService(IncrementServices.AF_OCHDHISTORY_PUSH.name()) && VisitorDialogSource.hasPrivilege(Privileges.RE_OCHDHISTORY_PUSH.name());
					}

					if(pushEnabled){
						fieldNames.add(1,"pushStatus");
						columnNames.add(1,Messages.history_pushstate);
					}

					int pageSize = 1000;
					int pageNo = 1;
					OcVisitorInfoAdvQueryForm queryForm = null;
					try {
						queryForm = (OcVisitorInfoAdvQueryForm)BeanUtils.cloneBean(form);
					} catch (Exception e) {
						queryForm = new OcVisitorInfoAdvQueryForm();
						try {
							BeanUtils.copyProperties(queryForm, form);
						} catch (Exception e2) {}
					}

					queryForm.setPageNO(pageNo);
					queryForm.setMaxSize(pageSize);
					queryForm.setSiteIds(siteIds);
					queryForm.setBeginTime(VisitorHistoryRecordCtrl.this.beginTime);
					queryForm.setEndTime(VisitorHistoryRecordCtrl.this.endTime);
					queryForm.setForm(getDialogQualitySetForm());

					QueryResult<OcHdVisitorInfoForm> results = new QueryResult<OcHdVisitorInfoForm>();
					results = LocalHistoryDBServiceImpl.getInstance().queryVisitorInfo(queryForm,reportType);
					List<OcHdVisitorInfoForm> forms = results.getResultlist();
					pageNo = results.getCurPage();

					Integer count = results.getTotalrecord();
					
					logExportSummary(form.getSiteIds(), beginTime, endTime, count);
					
					int pageCount = 0;
					if(count % pageSize == 0){
						pageCount = count / pageSize;
					}else if(count % pageSize > 0){
						pageCount = count / pageSize + 1;
					}

					int indexNo = 1;

					File file = FileUtil.createFile(filePath);
					bfw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Consts.UTF_8), 1024);


					PrintInfoUtil.print("csvFileOutputStream："+ bfw);

					// A UTF-8 byte order mark opens the file so that readers can detect the
					// encoding.
					byte[] uft8bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
					bfw.write(new String(uft8bom, Consts.UTF_8));
					bfw.flush();

					//表头
					for(String columnName : columnNames){
						if(columnName == null){
							columnName ="";
						}
						bfw.write(columnName);
						bfw.write(",");
					}
					// Every header and every value is followed by a comma, so each line ends with
					// one.
					bfw.newLine();
					bfw.flush();
					Map<String, Object[]> cfs = dbService.getFieldRowMap();
					// The window is checked once before rows are written. Closing it later does
					// not stop the export.
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					for(OcHdVisitorInfoForm form2 : forms){
						form2.setDiaPage(decodeExportText(form2.getDiaPage()));
						form2.setSourceUrl(decodeExportText(form2.getSourceUrl()));
						form2.setCurFirstViewPage(decodeExportText(form2.getCurFirstViewPage()));
						form2.setInfo(decodeExportText(form2.getInfo()));
						form2.setIndexNo(indexNo);
						indexNo++;
						for(String fieldName : fieldNames){
							String fieldValue = getFieldValue(form2, fieldName);
							fieldValue = fieldValue==null?"":fieldValue;
							// Values holding a comma, quote or line break are quoted, with inner
							// quotes doubled: a"b,c becomes "a""b,c".
							if(fieldValue.contains(",")  || fieldValue.contains("\"") || fieldValue.contains("\n") ||fieldValue.contains("\r")){
								fieldValue = fieldValue.replace("\"", "\"\"");
								fieldValue = "\""+fieldValue+"\"";
							}
							// A run of at least three digits or dashes that starts and ends with a
							// digit, such as 010-1234, gets a tab appended after any closing
							// quote. This applies only to the visitor name and custom fields.
							Pattern pattern = Pattern.compile("\\d[-\\d]{1,}\\d");
							Matcher matcher = pattern.matcher(fieldValue);
							if( matcher.find() ) {
								if("visitorName".equals(fieldName) || cfs.containsKey(fieldName)){
									fieldValue = fieldValue+"\t";
								}
							}
							bfw.write(fieldValue);
							bfw.write(",");
						}
						bfw.newLine();
					}
					bfw.flush();

					List<OcHdVisitorInfoForm> pageOcr = null;
					while(pageNo < pageCount){
						pageNo++;
						queryForm.setPageNO(pageNo);
						queryForm.setMaxSize(pageSize);
						results = LocalHistoryDBServiceImpl.getInstance().queryVisitorInfo(queryForm,reportType);
						pageOcr = results.getResultlist();
						pageNo = results.getCurPage();
						for(OcHdVisitorInfoForm form2 : pageOcr){

							form2.setDiaPage(decodeExportText(form2.getDiaPage()));
							form2.setSourceUrl(decodeExportText(form2.getSourceUrl()));
							form2.setCurFirstViewPage(decodeExportText(form2.getCurFirstViewPage()));
							form2.setInfo(decodeExportText(form2.getInfo()));

							form2.setIndexNo(indexNo);
							indexNo++;
							for(String fieldName : fieldNames){
								String fieldValue = getFieldValue(form2, fieldName);
								fieldValue = fieldValue==null?"":fieldValue;
								if(fieldValue.contains(",")  || fieldValue.contains("\"") || fieldValue.contains("\n") ||fieldValue.contains("\r")){
									fieldValue = fieldValue.replace("\"", "\"\"");
									fieldValue = "\""+fieldValue+"\"";
								}
								Pattern pattern = Pattern.compile("\\d[-\\d]{1,}\\d");
								Matcher matcher = pattern.matcher(fieldValue);
								if( matcher.find() ) {
									if("visitorName".equals(fieldName) || cfs.containsKey(fieldName)){
										fieldValue = fieldValue+"\t";
									}
								}
								bfw.write(fieldValue);
								bfw.write(",");
							}
							bfw.newLine();
						}
						bfw.flush();
					}

					bfw.flush();
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
					KSPromptDialog.showInfo(historyRecord.getShell(), "导出CSV 成功 ");
				} catch (FileNotFoundException e) {
					historyRecord.setProgressVisible(false);
					KSPromptDialog.showWarning(historyRecord.getShell(), Messages.base_fileisuse);
				} catch (Throwable e) {
					PrintInfoUtil.print("访客历史 - 导出csv出错", e);
					historyRecord.setProgressVisible(false);
					KSPromptDialog.showError(historyRecord.getShell(), e);
				}finally{
					// The writer is closed on every path, and a close error is ignored.
					if(bfw != null){
						try {
							bfw.close();bfw=null;
						} catch (IOException e) {}
					}
				}

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/**
	 * 导出html
	 */
	public void exportHtml(final String filePath,final String beginTime, final String endTime) {
		final List<String> fieldNames = new ArrayList<String>();
		final List<String> columnNames = new ArrayList<String>();

		PrintInfoUtil.print("访客历史 - 导出html  fileName:"+filePath);
		if(historyRecord==null){return;}

		final OcVisitorInfoAdvQueryForm form = historyRecord.getAdvQueryForm();
		historyRecord.setProgressVisible(true);

		// Writes an HTML page: the header with styles and toggle script, one header row, each page
		// of rows with hidden detail rows, and then the closing tags. An error is logged and hides
		// the progress bar without a message.
		Job job = new Job("exportToHtml") {
			public IStatus run(IProgressMonitor monitor) {
				try{
					Object[] reportColumns = getCurrentReport();
					String reportType = (String)reportColumns[1];
					List<Object[]> columns = (List<Object[]>)reportColumns[3];
					for(Object column[]:columns){
						Object object3 = column[3];
						Boolean isShow;
						if( object3 instanceof Boolean){
							isShow = (Boolean)object3;
						}else{
							isShow = KSUtil.isTrue((String)object3);
						}

						if(isShow){
							fieldNames.add((String)column[2]);

							String fieldName = KSUtil.getString(column[1]);
							String columnName;
							Object[] cus = dbService.getFieldRowMap().get(column[1]);
							if(cus == null){
								String key = fieldName.toLowerCase();
								columnName = Messages.getLanguageString(key);
							}else{
								columnName = KSUtil.getString(cus[1]);
							}
							columnNames.add(columnName);
						}
					}
					if(pushEnabled==null){
						pushEnabled=VisitorDialogSource.hasIncrementService(IncrementServices.AF_OCHDHISTORY_PUSH.name()) && VisitorDialogSource.hasPrivilege(Privileges.RE_OCHDHISTORY_PUSH.name());
					}
					if(pushEnabled){
						fieldNames.add(1,"pushStatus");
						columnNames.add(1, Messages.history_pushstate);
					}

					// A window closed after the columns were read ends the job before any file is
					// created.
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}

					int pageSize = 1000;
					int pageNo = 1;
					OcVisitorInfoAdvQueryForm queryForm = null;
					try {
						queryForm = (OcVisitorInfoAdvQueryForm)BeanUtils.cloneBean(form);
					} catch (Exception e) {
						queryForm = new OcVisitorInfoAdvQueryForm();
						try {
							BeanUtils.copyProperties(queryForm, form);
						} catch (Exception e2) {}
					}

					queryForm.setPageNO(pageNo);
					queryForm.setMaxSize(pageSize);
					queryForm.setSiteIds(siteIds);
					queryForm.setBeginTime(VisitorHistoryRecordCtrl.this.beginTime);
					queryForm.setEndTime(VisitorHistoryRecordCtrl.this.endTime);
					queryForm.setForm(getDialogQualitySetForm());

					QueryResult<OcHdVisitorInfoForm> results = new QueryResult<OcHdVisitorInfoForm>();
					results = LocalHistoryDBServiceImpl.getInstance().queryVisitorInfo(queryForm,reportType);
					List<OcHdVisitorInfoForm> forms = results.getResultlist();
					pageNo = results.getCurPage();

					Integer count = results.getTotalrecord();
					logExportSummary(form.getSiteIds(), beginTime, endTime, count);
					int pageCount = 0;
					if(count % pageSize == 0){
						pageCount = count / pageSize;
					}else if(count % pageSize > 0){
						pageCount = count / pageSize + 1;
					}

					int indexNo = 1;
					FileOutputStream fos = new FileOutputStream(filePath);
					try {


					fos.write(buildHtmlHeader().toString().getBytes("UTF-8"));

					StringBuffer sb = new StringBuffer();
					sb.append("<table class=\"stats\" width=\"100%\">");
					sb.append("<tr class=\"tbTitle\">");
					// The first header cell is blank so that it sits above each row's expand link.
					sb.append("<td ><div class=\"w40\"  >&nbsp;</></td>");
					for(int i = 0; i<columnNames.size();i++){
						sb.append("<td ><div class=\"").append(getColumnWidthClass(fieldNames.get(i))).append("\" >").append(columnNames.get(i)).append("</div></td>");
					}
					sb.append("</tr>");

					fos.write(sb.toString().getBytes("UTF-8"));

					// When the window is closed by now, the file gets only the header and the
					// closing tags.
					if(historyRecord!=null && !historyRecord.isClosed()){
						for(OcHdVisitorInfoForm form2 : forms){

							form2.setDiaPage(decodeExportText(form2.getDiaPage()));
							form2.setSourceUrl(decodeExportText(form2.getSourceUrl()));
							form2.setCurFirstViewPage(decodeExportText(form2.getCurFirstViewPage()));
							form2.setInfo(decodeExportText(form2.getInfo()));

							form2.setIndexNo(indexNo);
							indexNo++;
						}

						writeHtmlRows(forms, fieldNames,fos);
						List<OcHdVisitorInfoForm> pageOcr = null;
						while(pageNo < pageCount){
							pageNo++;
							queryForm.setPageNO(pageNo);
							queryForm.setMaxSize(pageSize);
							results = LocalHistoryDBServiceImpl.getInstance().queryVisitorInfo(queryForm,reportType);
							pageOcr = results.getResultlist();
							pageNo = results.getCurPage();
							for(OcHdVisitorInfoForm form2 : pageOcr){

								form2.setDiaPage(decodeExportText(form2.getDiaPage()));
								form2.setSourceUrl(decodeExportText(form2.getSourceUrl()));
								form2.setCurFirstViewPage(decodeExportText(form2.getCurFirstViewPage()));
								form2.setInfo(decodeExportText(form2.getInfo()));

								form2.setIndexNo(indexNo);
								indexNo++;
							}
							writeHtmlRows(pageOcr, fieldNames,fos);
						}
					}

					StringBuffer tbEnd = new StringBuffer();
					//table(tb)和 body
					tbEnd.append("</table>");
					tbEnd.append("</BODY></HTML>");
					fos.write(tbEnd.toString().getBytes("UTF-8"));

					fos.flush();
					} finally {
						fos.close();
					}

					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
					KSPromptDialog.showInfo(historyRecord.getShell(), Messages.base_export_htmlok);

				} catch (Exception e) {
					PrintInfoUtil.print("访客历史 - 导出Html出错", e);
					if(historyRecord==null || historyRecord.isClosed()){return Status.OK_STATUS;}
					historyRecord.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		};
		if(historyRecord==null || historyRecord.isClosed()){return;}
		job.schedule();
	}

	/**
	 * Maps a field name to one of the width classes defined in buildHtmlHeader. Other fields get
	 * an empty class and their natural width.
	 */
	private Object getColumnWidthClass(String fName) {
		String width = "";
		if ("dialogType".equals(fName)){
			width="w100";
		}else if ("requestType".equals(fName)){
			width="w100";
		}else if ("endType".equals(fName)){
			width="w100";
		}else if ("sourceProvince".equals(fName)){
			width="w100";
		}else if ("language".equals(fName)){
			width="w100";
		}else if ("info".equals(fName)){
			width="w150";
		}else if ("dialogClassification".equals(fName)){
			width="w80";
		}else if ("custRemark".equals(fName)){
			width="w100";
		}else if ("operatingSystem".equals(fName)){
			width="w100";
		}else if ("sourceType".equals(fName)){
			width="w100";
		}else if ("firstVisitTime".equals(fName)){
			width="w170";
		}else if ("preVisitTime".equals(fName)){
			width="w170";
		}else if ("curEnterTime".equals(fName)){
			width="w170";
		}else if ("leaveTime".equals(fName)){
			width="w170";
		}else if ("diaStartTime".equals(fName)){
			width="w170";
		}else if ("diaEndTime".equals(fName)){
			width="w170";
		}else if ("talkGradeDate".equals(fName)){
			width="w170";
		}else if ("sourceUrl".equals(fName)){
			width="w400";
		}else if ("diaPage".equals(fName)){
			width="w400";
		}else if ("curFirstViewPage".equals(fName)){
			width="w400";
		}
		return width;
	}
	private void logExportSummary(List<Integer> ksSiteIds,String stRl, String edTr, Integer rowl) {
		// Builds an operation-log line that lists each known site as name_id, then the range and
		// the row count, and saves it with log type 33. Unknown sites are left out, and any
		// failure is only logged.
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("导出了[站点：(");
			if(ksSiteIds != null){
				for(Integer ksSiteId : ksSiteIds){
					McCompanySiteInfoForm site = VisitorDialogSource.getCompanySite(ksSiteId);
					if(site!=null){sb.append(site.getSiteName()).append("_").append(site.getSiteId()).append(",");}
				}
			}
			sb.append("),时间：").append(stRl).append("至").append(edTr).append("]").append(" 的共").append(rowl);
			sb.append("条历史记录");
	
			saveVisitorOperLog(33, sb.toString());
		} catch (Throwable e) {
			PrintInfoUtil.print("发送历史导出日志", e);
		}
	}

	private void writeHtmlRows(List<OcHdVisitorInfoForm> forms,
			List<String> fieldNames, FileOutputStream fos) {

		// Each record becomes two table rows: a visible row and a hidden detail row with the same
		// index. The expand link toggles the detail row through the toggleMsg script from
		// buildHtmlHeader.
		try {
			if(forms != null){
				StringBuffer sb = new StringBuffer();
				for(int j=1;j<=forms.size();j++){
					OcHdVisitorInfoForm form = forms.get(j-1);
					Integer i =form.getIndexNo();
					// Even index numbers get the shaded tr1 class, and odd ones tr2.
					if(i%2 ==0){
						sb.append("<tr class=\"tr1\">");
					}else{
						sb.append("<tr class=\"tr2\">");
					}
					sb.append("<td><span id=\"exp_").append(i).append("\" style=\"cursor:pointer;\" onclick=\"javascript:KS.toggleMsg(").append(i).append(")\"><a style=\"color:blue\">展开</a></span></td>");

					if(fieldNames!=null){
						for(int r=0;r<fieldNames.size();r++){
							form.setIndexNo(i);
							String colName = fieldNames.get(r);
							String colValue = getFieldValue(form, colName);
							colValue = colValue==null?"":colValue;
							// Visitor names pass through getVisitorCustomerName, and every value
							// is HTML-escaped before it is inserted.
							if("visitorName".equals(colName)){colValue = getVisitorCustomerName(colValue);}
							colValue = org.apache.commons.lang.StringEscapeUtils.escapeHtml(colValue);
							sb.append("<td ><div class=\"").append(getColumnWidthClass(colName)).append("\" >").append(colValue).append("</div></td>");
						}
					}
					sb.append("</tr>");

					//第二行
					//详细汇总信息部分
					sb.append("<tr id=\"tr_").append(i).append("\" style=\"display:none\">");//表格主体
					// The detail cell always spans 11 columns, whatever the number of visible
					// fields.
					sb.append("\t<td colspan=\"11\">");
					sb.append("\t\t<table width=\"100%\" style=\"margin-bottom:10px;\">");
					sb.append("\t\t\t<tr>");
					sb.append("\t\t\t\t<td class=\"td_11\">");

					//访客信息
					sb.append("\t\t\t\t\t<DIV style=\"OVERFLOW-X: hidden;WORD-BREAK: break-all;\">");
					sb.append(HtmlUtil.parseVisitorInfoToHtmlExport(form));
					sb.append("\t\t\t\t\t</DIV>");
					sb.append("\t\t\t\t\t<DIV style=\"OVERFLOW-X: hidden;WORD-BREAK: break-all;margin-top:30px;border-top:1px solid #bedae8;\">");
					sb.append("\t\t\t\t\t\t<DIV class=recordTitle>").append(Messages.dialog_record).append("</DIV>");
					// Dialogue text is included only when this visit's month is kept for the site.
					// The track section is always included.
					boolean hasDialog = VisitorDialogSource.isHistoryMonthKept(form.getSiteId(), KSUtil.getYearAndMonth(form.getCurEnterTime()));
					if(hasDialog){
						// The prefixes built from the row index keep element ids distinct between
						// rows in one page.
						sb.append(HtmlUtil.parseVisitorHistoryRecord2Html(LocalHistoryDBServiceImpl.getInstance().findDialogByRecId(form.getCurEnterTime(),form.getRecId()),i+"_hdRec_"));
					}else{
						sb.append(HtmlUtil.getNoRecordHtml(Messages.history_norecord));
					}

					sb.append("\t\t\t\t\t</DIV>");
					sb.append("\t\t\t\t\t<DIV style=\"OVERFLOW-X: hidden;WORD-BREAK: break-all;margin-top:30px;border-top:1px solid #bedae8;\">");
					sb.append("\t\t\t\t\t\t<DIV class=recordTitle>").append(Messages.visitor_track).append("</DIV>");
					sb.append(HtmlUtil.parseVisitorHistoryRecord2Html(LocalHistoryDBServiceImpl.getInstance().findDialogRecords(form.getCurEnterTime(),form.getRecId()),i+"_hdTk_"));
					sb.append("\t\t\t\t\t</DIV>");
					sb.append("\t\t\t\t</td>");
					sb.append("\t\t\t</tr>");
					sb.append("\t\t</table>");
					sb.append("\t</td>");
					sb.append("</tr>");
					// The buffer is written out when (j+1) is a multiple of 10, that is after rows
					// 9, 19, 29 and so on. Anything left goes out after the loop.
					if((j+1)%10==0){
						fos.write(sb.toString().getBytes("UTF-8"));
						sb.setLength(0);
						fos.flush();
					}
				}
				if(sb.length()>0){
					fos.write(sb.toString().getBytes("UTF-8"));
					fos.flush();
				}
			}
		} catch (Exception e) {
			// A failure stops the remaining rows of this page, but the caller goes on with the
			// next page.
			PrintInfoUtil.print("历史记录写html 文件出错", e);
		}
	}


	/**
	 * 导出html 文件头部,包括css和展开收起的js
	 * @return
	 */
	private StringBuffer buildHtmlHeader() {
		// The returned header leaves BODY open, and exportHtml appends the table and the closing
		// tags. The toggle script swaps the link text and shows or hides the element tr_ followed
		// by the id.
		StringBuffer headCss = new StringBuffer();

		headCss.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">")
		.append("<HTML>")
		.append("<HEAD>")
		.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>")
		.append(" <style type=\"text/css\">")
		.append("\ttable.stats {width: 480px;border-collapse:collapse;font-size:12px;border-bottom:1px solid #C9C9C9;}")	//表格粗1px,颜色#C9C9C9,实线
		.append("\ttable.stats td {border: 1px #C9C9C9 solid;}")
		.append("\ttable.outerTb{border-top:1px #C5C9CD solid;}")
		.append("\ttable.outerTb td{border:0px;font-size:12px;line-height:160%;}")
		.append("\ttable.outerTb{border:0px;}")
		.append("\ttable.innerTb {margin:8px 0px;}")
		.append("\ttable.innerTb td{padding-left:10px;}")
		.append(".tbTitle{background-color:#DCDCD9;font-size:14px;font-weight:bolder;} ")
		.append(".tbTitle td{text-align:center;padding:3px 0px;white-space: nowrap;} ")
		.append(" .w40{width:40px; word-break: break-all;} ")
		.append(" .w80{width:80px; word-break: break-all; } ")
		.append(" .w100{width:100px; word-break: break-all; } ")
		.append(" .w150{width:150px; word-break: break-all; } ")
		.append(" .w170{width:170px; word-break: break-all;} ")
		.append(" .w400{width:400px; word-break: break-all;} ")
		.append(".tr1{background-color:#EBEBEB;height:23px;}")
		.append(".tr2{height:23px;}")

		.append(".recordTitle{background-color:#daebf5;padding:5px 0px 3px 5px;font-weight:bold;font-size:13px;}")
		.append(".title{padding-left:5px;font-weight:bold;background-color:#E7F2F8;height:23px;}")
		.append(".label{width:100px;}")
		.append(".distext{color:#46AA67;word-break:break-all;word-wrap:break-word;}")
		.append("</style>")
		.append(HtmlUtil.loadVisitorHistoryStyle(VisitorDialogSource.getChatWinFontColor()))

		.append("<script type=\"text/javascript\">")
		.append( HtmlUtil.loadVisitorHistoryRobotFunction() )

		.append("KS.toggleMsg = function(id){")
		.append("\tif(document.getElementById('tr_'+id).style.display!=''){")
		.append("\t\tdocument.getElementById('exp_'+id).innerHTML='<a style=\"color:blue\">关闭</a>';")
		.append("\t\tdocument.getElementById('tr_'+id).style.display='';")
		.append("\t}else{")
		.append("\t\tdocument.getElementById('exp_'+id).innerHTML='<a style=\"color:blue\">展开</a>';")
		.append("\t\tdocument.getElementById('tr_'+id).style.display='none';")
		.append("\t}")
		.append("};")

		.append( HtmlUtil.onloadImgLimit())

		.append("</script>")
		.append("</HEAD>")
		.append("<BODY>");
		return headCss;
	}

	/**
	 * 拼接属性的get方法名
	 * @Title:toGetterName
	 * @param name
	 * @return String
	 */
	private String toGetterName(String name){
		// Upper-cases the first letter and prefixes get, so curEnterTime gives getCurEnterTime. An
		// empty name throws, and getFieldValue catches it.
		String getterName;
		getterName = "get" + name.substring(0, 1).toUpperCase() 
		+ name.substring(1);
		return getterName;
	}

	public void openDialogueInstall(Shell shell) {
		try {
			// The installer opens only with the dialogue privilege. Otherwise nothing happens.
			if(VisitorDialogSource.hasPrivilege(Privileges.RE_OCHDHISTORY_DIALOGUE.name())) {new DialogueInstallShell(shell,this).open();}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}

	public void saveQualitySet(final Shell shell,final DialogueInstallShell dialogueInstall,final CcDialogQualitySetForm form){
		// Needs a shell, a form and an existing history window.
		if(shell==null ||  form==null){ return ;}
		if(historyRecord==null ){ return;}

		dialogueInstall.setProgressVisible(true);
		Job job = new Job("saveQualitySetForm"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage<Object> km = (KsMessage)Httptools.requestCore("cc_dq_save", form.getMap());
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					// On a code-8 reply the form becomes the current quality set, which the
					// exports read through getDialogQualitySetForm. The list then refreshes on the
					// UI thread.
					setDialogQualitySetForm(form);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {refreshHistory();}
					});

					if(dialogueInstall !=null && 	 !dialogueInstall.isFrameDisposed() ){dialogueInstall.setProgressVisible(false);}
					// Success is shown on the installer's frame shell, while errors are shown on
					// the shell passed in.
					if(shell !=null){KSPromptDialog.showSaveSuccess(dialogueInstall.getFrameShell(), true);;}

				} catch (Throwable e) {
					PrintInfoUtil.print("自定义有效对话 - 保存数据", e);
					if(dialogueInstall !=null && !dialogueInstall.isFrameDisposed()){dialogueInstall.setProgressVisible(false);}
					if(shell!=null){KSPromptDialog.showError(shell,e);}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();

	}

	public void restoreDefaultQuality(final Shell shell,final DialogueInstallShell dialogShell,final DialogueCustomValid validShell){

		if(shell==null){return;}
		dialogShell.setProgressVisible(true);

		// Fetches the server's default quality set and loads it into the validity panel only while
		// the installer frame is alive. Nothing is saved here.
		Job job = new Job("defaultQualitySetForm"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage<CcDialogQualitySetForm> km = (KsMessage)Httptools.requestCore("cc_dq_default");
					if(km.getCode()!=8){throw new ServerException(km.getCode());}
					final CcDialogQualitySetForm dialogQualitySetForm = km.getBean();
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(dialogShell!=null && !dialogShell.isFrameDisposed()){
								validShell.loadData(dialogQualitySetForm);
								dialogShell.setProgressVisible(false);
							}
						}
					});
					
				} catch (Throwable e) {
					PrintInfoUtil.print("自定义有效对话 - 恢复默认", e);
					if(dialogShell!=null && !dialogShell.isFrameDisposed()){dialogShell.setProgressVisible(false);}
					if(shell!=null){KSPromptDialog.showError(shell,e);}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();

	}

	public void refreshColumns(){
		// Requires an existing window, since the columns are built directly into it.
		List<Object[]> columns = getDisplayColumns();
		historyRecord.buildColumns(columns);
	}

	public List<Object[]> getDisplayColumns() {
		Object[] reportColumns = getCurrentReport();
		// Returns null without a current report. Otherwise it returns the visible columns as rows
		// of header, field, property and show flag.
		if(reportColumns==null){return null;}
		List<Object[]> columns = (List<Object[]>)reportColumns[3];
		List<Object[]> displayColumns = new ArrayList<Object[]>();
		boolean viewArea = VisitorDialogSource.hasPrivilege(Privileges.RE_OCVIEWAREA.name());
		boolean viewSource = VisitorDialogSource.hasPrivilege(Privileges.RE_OCVIEWSOURCE.name());
		boolean recordId = VisitorDialogSource.hasIncrementService(IncrementServices.AF_OC_RECID.name());

		for(Object[] column : columns){
			Object object3 = column[3];
			Boolean isShow;
			if( object3 instanceof Boolean){
				isShow = (Boolean)object3;
			}else{
				isShow = KSUtil.isTrue((String)object3);
			}

			if(isShow){
				// Area and IP fields need the area privilege, source fields need the source
				// privilege, and recId needs the record-id increment service. A column that fails
				// its check is dropped.
				String fName = (String)column[2];
				//判断地区、IP，来源，对话id字段是否可见
				if((!viewArea) && (("sourceProvince".equals(fName) || "sourceIp".equals(fName)) || "sourceIpInfo".equals(fName))
						|| ((!viewSource) && ("sourceType".equals(fName) || "searchEngine".equals(fName) || "keyword".equals(fName) || "sourceUrl".equals(fName)))
						||( !recordId && "recId".equals(fName) )	//不可查看对话id
						){continue;}

				String value = KSUtil.getString((String)column[1]);
				Object[] cf = dbService.getFieldRowMap().get(value);
				// Custom fields use their own key as the header text. Other fields look it up in
				// the language resources by lower-cased key.
				if(cf != null){
					//	columns[0]表头名称，columns[1]对应bean字段名称  columns[2]对应操作的字段名称
					Object[] shows = new Object[]{value,column[1],column[2],column[3]};
					displayColumns.add(shows);
				}else{
					String key = value.toLowerCase();
					//	columns[0]表头名称，columns[1]对应bean字段名称  columns[2]对应操作的字段名称
					Object[] shows = new Object[]{Messages.getLanguageString(key),column[1],column[2],column[3]};
					displayColumns.add(shows);
				}
			}
		}
		return displayColumns;
	}

	public List<Object[]> getReportList(){
		// Returns null when no customer is logged in. When no list is saved or the saved one is
		// empty, the default list is saved and report 1 becomes the selection.
		if(getCurrentCustomer()==null){return null;}

		Integer compId = getCurrentCustomer().getBaseCompId();
		Integer customerId = getCurrentCustomer().getBaseCustomerId();

		List<Object[]> reportList = fileService.loadHistoryReports(compId, customerId);
		PrintInfoUtil.print("-------- 获取报表列表-------:"+reportList);
		if(reportList == null || reportList.size() == 0){
			if(reportList != null){reportList.clear();}
			reportList = getDefaultReportList();
			fileService.saveHistoryReports(compId, customerId, reportList);
			myDao.updateConfigValue("select_reportid", "1");
		}

		return reportList;
	}

	public List<Object[]> getDefaultReportList(){
		return fileService.getDefaultReports();
	}

	public Object[] getCurrentReport(){
		Object[] currentReport = null;
		try {
			List<Object[]> reportList = getReportList();
			if(reportList!=null){
				// select_reportid is 1-based, so "3" selects element 2 and values below 1 pick the
				// first. An index past the end is caught and yields null.
				int index = KSUtil.getInt(myDao.getStringConfigValue("select_reportid")) - 1;
				if(index < 0){index = 0;}
				currentReport =  reportList.get(index);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("访客历史 - 获取当前报表出错", e);
		}
		// Columns for known fields missing from the report are appended before it is returned.
		applyMissingColumns(currentReport);
		return currentReport;
	}

	private void applyMissingColumns(Object[] currentReport) {
		if(currentReport==null) return;
		//新增字段
		List<Object[]> columns = (List<Object[]>)currentReport[3];
		List<Object[]> addCols = new ArrayList<>();
		List<Object[]> allFields = dbService.getFieldRows();
		if(allFields!=null){
			for(int i=0;i<allFields.size();i++){
				Object[] field=allFields.get(i);
				boolean has=false;
				for(int j=0;j<columns.size();j++){
					Object[] col=columns.get(j);
					// A field counts as present when some column's field (col[1]) equals the field
					// row's key (field[0]). Field rows with no match are appended to the report's
					// own column list, in place.
					if( KSUtil.getString(col[1]).equals( KSUtil.getString(field[0]) )  ){has=true;break;}
				}
				if( !has ){ addCols.add(field); }
			}
		}
		columns.addAll(addCols);
	}

	public Object[] getReportDefault(){
		return fileService.createDefaultReport();
	}

	public void saveReportList(List<Object[]> reportList,int position){
		try {
			Integer compId = getCurrentCustomer().getBaseCompId();
			Integer customerId = getCurrentCustomer().getBaseCustomerId();

			fileService.saveHistoryReports(compId, customerId, reportList);
			// position is stored as the 1-based selection. Errors are logged only.
			myDao.updateConfigValue("select_reportid",position+"");
		} catch (Exception e) {
			PrintInfoUtil.print("访客历史 - 保存报表出错",e);
		}
	}

	public String getFieldValue(OcHdVisitorInfoForm form2, String fieldName) {
		Object value=null;
		try {
			// Both privilege caches are static and filled only on first use.
			if(hideKeywords==null) {
				hideKeywords=!VisitorDialogSource.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name());
			}
			//是否有查看电话的权限
			if(hidePhone==null) {
				hidePhone=VisitorDialogSource.hasPrivilege(Privileges.RE_OCVCPHONE.name());
			}
			// Custom fields and pushStatus are answered first, without reflection.
			Object cf = dbService.getFieldRowMap().get(fieldName);
			if(cf != null){
				value = SWTUtil.getCustomFieldValue(form2.getVisitorCustomField(), fieldName);
				return (String)value;
			}
	
			if("pushStatus".equals(fieldName)){
				value = getPushStatusText(form2);
				return (String)value;
			}
			// Other fields are read through the bean getter named after the field. A field without
			// a getter throws, and the catch returns an empty string.
			final Method method = form2.getClass().getMethod(toGetterName(fieldName));
			value = method.invoke(form2);
			// Code-valued fields are turned into labels through the helper methods below.
			if("requestType".equals(fieldName)){
				value = getRequestTypeText(form2);
				return (String)value;
			}else if("endType".equals(fieldName)){
				value = getEndTypeText(form2);
				return (String)value;
			}else if("dialogType".equals(fieldName)){
				value = getDialogTypeText(form2);
				return (String)value;
			}else if("language".equals(fieldName)){
				value = getLanguageText(form2);
				return (String)value;
			}else if("firstCsId".equals(fieldName)){ //接待客服
				value = KSUtil.getString( getCsName(NumberUtils.object2Integer(value)) );
				return (String)value;
			}else if("joinCsIds".equals(fieldName)){//加入客服
				value = getJoinCsText(form2);
				return (String)value;
			}else if("custType".equals(fieldName)){
				//客户类型
				value = getClientTypeNames(form2.getCustType(),form2.getCusTypeTag());
				return (String)value;
			}else if("info".equals(fieldName)){
				// HTML line breaks in info become full-width semicolons.
				value = KSUtil.getString(form2.getInfo()).replace("<br/>", "；").replaceAll("</br>", "；");
				return (String)value;
			}else if("curVisitorPages".equals(fieldName) || "preVisitPages".equals(fieldName)){
				// Counts get a unit label appended after a space. A null count is shown as 0.
				value = NumberUtils.object2int(value) + " " + Messages.base_page;
				return (String)value;
			}else if("totalVisitTime".equals(fieldName) || "acceptInvite".equals(fieldName) || "refuseInvite".equals(fieldName) || "dirDiaCount".equals(fieldName)){
				value = NumberUtils.object2int(value) + " " + Messages.base_lemon;
				return (String)value;
			}else if("visitorSendNum".equals(fieldName)  || "csSendNum".equals(fieldName)){
				value = NumberUtils.object2int(value) + " " + Messages.base_tiao;
				return (String)value;
			}else if("curStayTime".equals(fieldName) || "diaLong".equals(fieldName)){
				// Durations are converted by KSUtil.time2String from an integer value.
				value = KSUtil.time2String(NumberUtils.object2Integer(value));
				return (String)value;
			}else if("searchEngine".equals(fieldName)){
				String k = form2.getSearchEngine();
				if(KSUtil.isEmpty(k)){return "";}
				// Search engines use a language string keyed by the lower-cased name, and fall
				// back to the raw name.
				String languageString = Messages.getLanguageString(k.toLowerCase());
				if(KSUtil.isEmpty(languageString)){
					languageString = KSUtil.getString(form2.getSearchEngine());
				}
				return languageString;
			}else if("sourceType".equals(fieldName)){
				value = "";
				Integer type = form2.getSourceType();
				if(type == null){return (String)value;}
				// Unlisted source types yield an empty string. Type 7 appends the source URL in
				// 【】, or shows the no-URL message when there is no URL.
				switch (type) {//来源类型
					case 1:   value =Messages.visitor_sourcetype_link; break;
					case 2:   value =Messages.visitor_sourcetype_search2; break;
					case 3:   value =Messages.visitor_sourcetype_blog; break;
					case 4:   value =Messages.visitor_sourcetype_bbs; break;
					case 5:   value =Messages.visitor_sourcetype_friendly; break;
					case 6:   value =Messages.visitor_sourcetype_enquire; break;
					case 7:{
						value = Messages.visitor_sourcetype_unknown;
						String url = form2.getSourceUrl();
						if(!StringUtils.isEmpty(url)){
							value =value+ "【"+url+"】";
						}else{
							value = Messages.code_catheturl;
						}
						break;}
					case 8:   value =Messages.visitor_sourcetype_email; break;
					case 9:   value =Messages.visitor_sourcetype_weixin; break;
					case 10:  value =Messages.visitor_sourcetype_mblog; break;
					case 13:  value =Messages.visitor_sourcetype_xst; break;
					case 14:  value = "百度消息中心"; break;
					case 15:  value = "百度搜索推广"; break;
					case 16:  value =Messages.visitor_sourcetype_toutiao; break;
					case 17:  value =Messages.visitor_sourcetype_zhikeduo; break;
					case 18:  value =Messages.visitor_sourcetype_fastapp; break;
					case 19:
					case 22:  value =Messages.visitor_sourcetype_tencent; break;
					case 24:  value =Messages.visitor_sourcetype_sougou; break;
					case 25:  value =Messages.visitor_sourcetype_uc; break;
					case 26:  value =Messages.visitor_sourcetype_kuaishou; break;
					case 27:  value =Messages.visitor_sourcetype_360; break;
					case 28:  value =Messages.visitor_sourcetype_wxkf; break;
					case 151: value = "百度信息流推广"; break;
					case 152: value = "百度熊掌号"; break;
					case 153: value = "百度自然搜索"; break;
					case 154: value = "百度百意"; break;
					case 155: value = "百度其他"; break;
					case 156: value ="百度知识营销"; break;
					case 157: value ="百度PC搜索推广"; break;
				}
				return (String)value;
			}else if("terminalType".equals(fieldName)){
				value = "";
				String type = form2.getTerminalType();
				if(type == null){
					return (String)value;
				}
				// Unlisted terminal types yield an empty string.
				if (type.equals("tt_pc"))  {value = Messages.history_computer;
				}else if (type.equals("tt_ppc")) {value=Messages.history_flatcomputer;
				}else if (type.equals("tt_mb")) {value=Messages.history_hone;}
				return (String)value;
			}else if("keyword".equals(fieldName)){
				String text = (String)value;
				// With hideKeywords set, non-empty keyword text becomes ***.
				if(KSUtil.isNotEmpty(text) && hideKeywords) {text="***";}
				value = text;
			}else if("bidWord".equals(fieldName) || "keywordDialog".equals(fieldName) || "keywordAll".equals(fieldName)){
				String text = (String)value;
				if(KSUtil.isNotEmpty(text) && hideKeywords) {text="***";}
				value = text;
			}else if("mobile".equals(fieldName) ){
				value =getMaskedContact(form2,"mobile",true)[0];
			}else if("qq".equals(fieldName) ){
				String text = (String)value;
				// Unless hidePhone is true, values longer than 3 characters keep their first 3
				// followed by ****, so 123456789 becomes 123****.
				if(hidePhone || text==null || text.length()<=3) {}else {
					String begin=text.substring(0,3);
					text=begin+"****";
				}
				value = text;
			}else if("msn".equals(fieldName) ){
				String text = (String)value;
				if(hidePhone || text==null || text.length()<=3) {}else {
					String begin=text.substring(0,3);
					text=begin+"****";
				}
				value = text;
			}else if("visitorName".equals(fieldName) ){
				value=getVisitorCustomerName( (String)value );
			}else if("dialogClassification".equals(fieldName)){
				if(form2.getDialogClassification()!=null) {
					// Classification text is formatted by the memory service. The callback ignores
					// both outcomes.
					value=VisitorDialogSource.formatCommand(form2,new KsCommCommand() {
						public void doCallback(Object result) {}
						public void doException(Throwable e) {}
					});
				}
			}else if("siteId".equals(fieldName)){
				Integer siteId = NumberUtils.object2Integer(value);
				McCompanySiteInfoForm site = VisitorDialogSource.getCompanySite(siteId);
				if(site !=null)  value = site.getSiteName();
			}else if("dialogClues".equals(fieldName)){
			   // Clues are masked only when the clue privilege is missing.
			   if(!VisitorDialogSource.hasPrivilege(Privileges.RE_OC_DIALOGCLUES.name()) ) {
				   String inputContacts = KSUtil.getString(value);
				   value = analyzeDialogClues(inputContacts);
			   }
			}else if("rtFirst".equals(fieldName) || "rtAvg".equals(fieldName) || "rtLongest".equals(fieldName)){
				// Response times get the seconds label appended when present.
				if(value!=null) {value=value+Messages.base_second;}
			}else{
				// Dates are formatted as timestamp strings, and those starting with 1970 are shown
				// empty.
				if (value != null && value instanceof Date) {
					value=KSUtil.dateToTimestampString((Date)value);
					if(((String)value).startsWith("1970")){ value = ""; }
					return (String)value ;
				}else{
					return KSUtil.getString(value);
				}
			 }
		} catch (Throwable e) {
			PrintInfoUtil.print("查看历史消息解析", e);
		}
		return KSUtil.getString(value);
	}

	private String analyzeDialogClues(String inputContacts) {
		try {
			// Empty or null input is returned unchanged.
			if(StringUtils.isEmpty( inputContacts)) {return inputContacts;}
			
			String splitLabel = CLUE_SEPARATOR;
			//存在多个线索
			if(inputContacts.contains(";")) {
				// With a semicolon present, the text is split on ';' and newline with empty pieces
				// dropped, and each clue is rewritten. WeChat clues keep their label and mask the
				// rest, QR-code clues become a fixed placeholder, and others are number-masked.
				// Each rewritten clue, the last included, is followed by the separator.
				StringBuilder result=new StringBuilder();
				
				for( String con: org.apache.commons.lang.StringUtils.split(inputContacts, splitLabel)  ) {
					if( con.contains(WEIXIN_LABEL) ) {	//去除"微信:"内容加密
						// substring(3) drops the three characters of the WeChat label, so it
						// assumes the clue starts with that label.
						result.append(WEIXIN_LABEL).append(NumEncryptionUtils.wxEncryption( con.substring(3) ) ).append(splitLabel);
					}else if(con.contains(WEIXIN_QRCODE_LABEL)) {	//去除"微信二维码:"内容
						result.append(WEIXIN_QRCODE_LABEL).append("二维码").append(splitLabel);
					}else {
						result.append(NumEncryptionUtils.numEncryption(con)).append(splitLabel); 
					}
				}
				return result.toString();
			}else {
				String one=inputContacts;
	    		// A single clue longer than 3 characters keeps its first 3 characters plus ****.
	    		// Shorter clues stay as they are.
	    		if(one.length()>3) {
	    			String begin=one.substring(0,3);
	    			one=begin+"****";
	    		}
	    		return one;
			}
			
		} catch (Throwable e) {
			PrintInfoUtil.print("analyzeDialogClues", e);
			return inputContacts;
		}
	}

	/**
     * 获取推送状态文字
     * @param form
     */
	public String getPushStatusText(OcHdVisitorInfoForm form){
		if(form == null){return "—";}
		
		// Looks up the locally stored push code for the record. With no code, visits that entered
		// more than six months before the pending date show "—", and later ones show "未推送". Codes
		// map through the PushStatus values: equal to the success or in-dialogue value, at or
		// above the failure value, or otherwise still in progress.
		String statusTxt = "—";
		try {
			Date today = MainCtrl.getInstance().getPendingDate();
			Calendar c = Calendar.getInstance();
			c.setTime(today);
			int month = c.get(Calendar.MONTH);
			month = month - 6;
			// The month can go negative. Calendar rolls it into the previous year, so month index
			// 2 minus 6 gives -4, which becomes month 8 of the previous year.
			c.set(Calendar.MONTH, month);

			Long recId = form.getRecId();
			
			Map<String, Object> params2 = new HashMap<String, Object>();
			params2.put("recIds",form.getRecId());
			Map<Long,String> status = (Map<Long,String>)LocalDBPushStatusImpl.getInstance().queryObject(params2);
			statusTxt = status.get(recId);
			if(statusTxt == null || "".equals(statusTxt)){
					
					if (c.getTime().after(form.getCurEnterTime())) {//六个月前进入网站的访客，不做未推送标记
						statusTxt = "—";
					}else{
						statusTxt = "未推送";
					}
			}else{
				// The stored code is text and is read as an int before the comparison.
				int code = NumberUtils.object2int(statusTxt);
				if(code==KSApi.PushStatus.SUCESSE.times()){
					statusTxt = "推送成功";
				}else if(code==KSApi.PushStatus.TD_SUCESS.times()){
					statusTxt = "对话中推送";
				}else if(code>=KSApi.PushStatus.FAIL.times()){
					statusTxt = "推送失败";
				}else {
					statusTxt = "推送中";
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("取得推送状态", e);
		}
		return statusTxt;
	}
	private String getRequestTypeText(OcHdVisitorInfoForm form2){
		String type = form2.getRequestType();
		String value = null;
		if(type == null){
			return "";
		}
		// Unlisted request types yield an empty string, and null gives one too.
		if("rt_c".equals(type)){
			value = Messages.visttor_requesttype_customer;
		}else if("rt_v".equals(type)){
			value = Messages.visttor_requesttype_visitor;
		}else if("rt_ct".equals(type)){
			value = Messages.visttor_requesttype_site;
		}else if("rt_ot".equals(type)){
			value = Messages.visttor_requesttype_over;
		}
		return KSUtil.getString(value);
	}
	private String getEndTypeText(OcHdVisitorInfoForm form2){
		String type = form2.getEndType();
		String value = null;
		if(type == null){return "";}
		// Unlisted end types yield an empty string.
		if(type.equals("et_v_e")){
			value = Messages.visitor_endtype_visitorend;
		}else if(type.equals("et_c_e")){
			value = Messages.visitor_end_type_customerend;
		}else if(type.equals("et_c_o")){
			value = Messages.visitor_end_type_customeroff;
		}else if(type.equals("et_c_q")){
			value = Messages.visitor_end_type_customerquit;
		}else if(type.equals("et_d_t")){
			value = Messages.visitor_end_type_dialogtimeout;
		}else if(type.equals("et_c_r")){
			value = Messages.visitor_end_type_customerrefuse;
		}else if(type.equals("et_t_s")){
			value = Messages.visitor_end_type_transferoutsite;
		}else if(type.equals("et_t_c")){
			value = Messages.visitor_end_type_transferoutcomp;
		}

		return KSUtil.getString(value);
	}
	private String getDialogTypeText(OcHdVisitorInfoForm form2){
		String type = form2.getDialogType();
		return getDialogTypeLabel(type,form2.getRequestType());
	}

	public static String getDialogTypeLabel(String type,String requestType){
		String value = null;
		if(type == null){return "";}
		// dt_v_ov means viewed only when there was no request type, and a request without a
		// dialogue otherwise. Unknown or null types give empty text.
		if (type.equals("dt_v_ov")) {
			if(KSUtil.isEmpty(requestType)){
				value = Messages.visitor_dialogtype_onlyview;
			}else{
				value = Messages.visitor_dialogtype_noreceivedia;
			}
		}else if (type.equals("dt_v_nm")) {
			value = Messages.visitor_dialogtype_vnomsg;
		}else if (type.equals("dt_c_na")) {
			value = Messages.visitor_dialogtype_noaccept;
		}else if (type.equals("dt_c_nm")) {
			value = Messages.visitor_dialogtype_snomsg;
		}else if (type.equals("dt_d_n")) {
			value = Messages.visitor_dialogtype_normal;
		}else if (type.equals("dt_d_g")) {
			value = Messages.visitor_dialogtype_good;
		}else if (type.equals("dt_d_b")) {
			value = Messages.visitor_dialogtype_better;
		}else if (type.equals("dt_d_o")) {
			value = Messages.visitor_dialogtype_other;
		}
		return KSUtil.getString(value);
	}

	public static void printDialogTypeDemo(String[] args) {
		// Prints to standard output the label for the dt_d_g type with a visitor request.
		String str = getDialogTypeLabel("dt_d_g", "rt_v");
		System.out.println(str);
	}

	private String getLanguageText(OcHdVisitorInfoForm form2){
		String value = null;
		LanguageType[] types = LanguageType.values();
		// Linear search over the LanguageType values by value. No match gives empty text.
		for(int i = 0; i < types.length; i++){
			LanguageType lt = types[i];
			if(lt.getValue().equals(form2.getLanguage())){
				value = lt.getName();
				break;
			}
		}
		return KSUtil.getString(value);
	}

	private String getJoinCsText(OcHdVisitorInfoForm form2){
		StringBuffer sb = new StringBuffer();
		String ids = KSUtil.getString(form2.getJoinCsIds());
		if(KSUtil.isNotEmpty(ids)){
			// Agent names for the §-separated ids are joined with commas, skipping empty ids and
			// ids without a name. j counts the ids still to come, so the last name gets no comma.
			// For "§12§34" with both named, j starts at 2, the empty piece lowers it to 1, 12 gets
			// a comma and 34 none. A non-numeric id throws a NumberFormatException into
			// getFieldValue.
			String str[] = ids.split("§");
			int j = str.length-1;
			for(String id : str){
				if(KSUtil.isEmpty(id)){
					j--;
					continue;
				}
				Integer csId = Integer.valueOf(id);
				if(KSUtil.isEmpty(KSUtil.getString(getCsName(csId)))){
					j--;
					continue;
				}
				sb.append(KSUtil.getString(getCsName(csId)));
				if(j>0){
					sb.append(",");
				}
				j--;
			}
		}
		return sb.toString();
	}


	/**
	 * 保存并刷新
	 * @param reportColumns
	 */
	public void saveReportColumns(Object[] reportColumns){
		// Needs an open window. The selected report, with its index clamped to at least 1, is
		// replaced by the given columns. The list is saved, and then the window columns and rows
		// are rebuilt. An index past the end throws, and an error dialog is shown.
		Shell shell = historyRecord.getShell();
		try {
			List<Object[]> reportList = getReportList();
			int index = myDao.getIntConfigValue("select_reportid");
			if(index < 1){index = 1;}
			reportList.remove(index - 1);
			reportList.add(index - 1, reportColumns);
			saveReportList(reportList,index);
			historyRecord.buildColumns(getDisplayColumns());
			refreshHistory();
		} catch (Exception e) {
			PrintInfoUtil.print("设置显示列 - 保存错误",e);
			KSPromptDialog.showError(shell,e);
		}
	}

	/**
	 * Report dialog, created on demand and reused until its frame is disposed. The two callbacks
	 * below need it to exist already.
	 */
	private CustomReport customReport;
	public void openCustomReport(){
		if(customReport==null || customReport.isFrameDisposed()){
			customReport = new CustomReport(historyRecord.getShell(),this);
		}
		customReport.open();
	}

	public void onCustomReportSelected(Object[] currReport) {
		// Adds the chosen report to the open report dialog.
		customReport.appendReportItem(currReport);
	}

	public void onCustomReportApplied(Object[] selectedReport) {
		customReport.updateSelectedLabel(selectedReport);
	}

	public void saveReportAndRefresh(List<Object[]> reportList,Integer index) {
		Shell shell = historyRecord.getShell();
		try {
			saveReportList(reportList, index);
			historyRecord.buildColumns(getDisplayColumns());
			refreshHistory();
		} catch (Exception e) {
			PrintInfoUtil.print("保存常用报表错误",e);
			KSPromptDialog.showException(shell,e,true);
		}
	}

	public void resetState(){
		// Clears the repeat-request ids and drops the window reference, so the next
		// showOldVersionHistory builds a new window.
		lastRecId=null;
		lastLeaveRecId=null;
		historyRecord=null;
	}

	public void clearLastRecId(){
		// Lets the request-detail pane reload the record that is already selected.
		lastRecId=null;
	}

	/**
	 * 保存历史记录，评分记录
	 * @param url			访问的路径
	 * @param params		参数
	 * @param callback		回调函数
	 */
	public void saveHistoryGrade(final String url,final Map<String, Object> params,final KsCommCommandImpl callback){
		Job job = new Job("saveHisytoryGrade") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The endpoint depends on the JSON-response flag. Success calls onResult on the UI
				// thread, while failures call doException on the job thread.
				try{
					KsMessage<Object> km =null;
					if(KS.isHttpResJson){km=(KsMessage)Httptools.requestCoreJson(url, params,null);
					}else {km=(KsMessage)Httptools.requestCore(url, params);}
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {callback.onResult(null);}
					});
				}catch (Throwable e) {
					callback.doException(e);
					PrintInfoUtil.print("保存对话评分",e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public HistoryRecord getHistoryRecordShell() {
		return historyRecord;
	}

	public void saveClientType(String url, CrmClientTypeForm form, KsCommCommand indepenentClientTypeShell) {
		// The form's bean properties become the request parameters.
		Map form2map = new BeanMap(form);
		saveData(url, form2map, indepenentClientTypeShell);
	}

	public void saveData(final String url, final Map<String, Object> params,final KsCommCommand callback) {
		// Success calls doCallback with null on the UI thread. Failures reach doException on the
		// job thread.
		Job job = new Job("save") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					KsMessage<Object> km =(KsMessage)Httptools.requestCore(url,params);
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {callback.doCallback(null);}
					});
				}catch (Throwable e) {
					callback.doException(e);
					PrintInfoUtil.print("保存数据url:"+url,e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public void saveCustomerServiceType(String url,String ids,final KsCommCommandImpl callback) {
		Job job = new Job("save") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					// The ids string is sent as the single ids parameter. Callbacks behave as in
					// saveData.
					params.put("ids", ids);
					KsMessage<Object> km =(KsMessage)Httptools.requestCore(url,params);
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {callback.doCallback(null);}
					});
				}catch (Throwable e) {
					callback.doException(e);
					PrintInfoUtil.print("保存客服类型",e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public void queryData(final String url, final Map<String, Object> params,final KsCommCommandImpl callback){
		// Unlike saveData, both the reply bean and any failure reach the callback on the UI
		// thread.
		Job job = new Job("queryData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					KsMessage<Object> km =(KsMessage)Httptools.requestCore(url, params);
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					final Object t = km.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(t);
						}
					});
				}catch (Throwable e) {
					PrintInfoUtil.print("保存数据  url:"+url,e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {callback.doException(e);}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	public void saveClassifyRecords(final String url,final Map<String, Object> params,Date curEnterTime,final KsCommCommandImpl callback ){
		Job job = new Job("queryData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					KsMessage<Object> km=(KsMessage)Httptools.requestCoreJson(url, params, null);
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					final Object t = km.getBean();
					
					// After the server accepts the classification, each id in the recIds parameter
					// becomes a local classify row with the same class id, site and tag. The rows
					// are written to the month table of curEnterTime, and the reply bean then goes
					// to the callback on the UI thread.
					String recIds = KSUtil.getString( params.get("recIds") );
					List<String> words = KSUtil.string2ListString(recIds);
					
					List<OcHdDialogClassifyForm> ckList = new ArrayList<>();
					if(words!=null){
						for(String word:words){
							
							OcHdDialogClassifyForm f=new OcHdDialogClassifyForm();
							f.setClassify(NumberUtils.object2Long( params.get("classifyid")) ); //分类Id
							f.setRecId(NumberUtils.object2Long(word));
							f.setSiteId( NumberUtils.object2Integer(params.get("siteId")) );
							f.setClassifyTag( KSUtil.getString( params.get("classifyTag") ));
							ckList.add(f);
						}
					}
					
					LocalHistoryDBServiceImpl.getInstance().updateDialogClassify(KSUtil.getYearAndMonth(curEnterTime), ckList);
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {callback.doCallback(t);}
					});
				}catch (Throwable e) {
					PrintInfoUtil.print("保存数据  url:"+url,e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {callback.doException(e);}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}


	public void updateEnterTime(final OcHdVisitorInfoForm form,final Date enterTime,final KsCommCommand callback) {
		Job job = new Job("queryData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("siteId", form.getSiteId());
					params.put("recId", form.getRecId());
					params.put("curEnterTime", KSUtil.dateToTimestampString(form.getCurEnterTime()));
					params.put("visitorId", form.getVisitorId());
					params.put("resetEntertime", KSUtil.dateToTimestampString(enterTime));
					params.put("commCustId", getCurrentCustomer().getBaseCustomerId());
					KsMessage<Object> km =(KsMessage)Httptools.requestCoreJson("his_ocHdDialogReset_save", params,null);
					if(km.getCode()!=8){
						throw new ServerException(km.getCode());
					}
					// The stay time is the gap in whole seconds from the old enter time to the new
					// one, so 90,500 ms gives 90, and an earlier new time gives a negative value.
					// The refresh and the callback run on the job thread.
					long curStayTime = (enterTime.getTime() - form.getCurEnterTime().getTime()) / 1000;
					LocalHistoryDBServiceImpl.getInstance().modifyEnterTime(form.getRecId(), curStayTime, form.getCurEnterTime(), enterTime);
					refreshHistory();
					if(callback!=null) callback.doCallback(null);
				}catch (Throwable e) {
					if(callback!=null) callback.doException(e);
					PrintInfoUtil.print("修改进入网站的时间",e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public void updateClientTypes(final List<Long> linkTypeIds,final Integer isUpdateTag,final List<Object> ids, final KsCommCommandImpl callback) {
		Job job = new Job("updateClientType") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("cusType", isUpdateTag);
					if( linkTypeIds!=null) {
						params.put("typeIds", KSUtil.list2String(linkTypeIds));	// 变更的客户类型ids
					}
					params.put("ids", KSUtil.list2String(ids));
					params.put("channelType", "online");
					KsMessage<OcHdDialogRecordForm> km = (KsMessage<OcHdDialogRecordForm>)Httptools.requestCoreJson("webcore_custType_save", params, OcHdDialogRecordForm.class);
					if(km.getCode()!=8){throw new ServerException(km.getCode());}

					if(ids != null && ids.size() > 0){
						
						StringBuffer sb = new StringBuffer();
						// Builds a JSON-style map with each type id as both key and value, so [5,
						// 9] gives {"5":"5","9":"9"}. With no type ids the string stays empty.
						if(linkTypeIds != null && linkTypeIds.size() > 0){
							sb.append("{");
							for(Long linkTypeId : linkTypeIds){
								// After the opening brace the length is 1, so the first entry gets
								// no comma.
								if(sb.length() > 1){
									sb.append(",");
								}
								sb.append("\"").append(linkTypeId).append("\":\"").append(linkTypeId).append("\"");
							}
							sb.append("}");
						}
						
						// Ids are quoted and sent in batches of 1000. For example, 2500 ids give
						// updates after the 1000th and the 2000th, and then one for the last 500.
						int size = 1000;
						int i = 1;
						StringBuffer sb2 = new StringBuffer();
						for(Object id : ids){
							if(sb2.length() > 0){
								sb2.append(",");
							}
							sb2.append("'").append(id).append("'");
							if((i % size) == 0){
								LocalHistoryDBServiceImpl.getInstance().updateVisitorCardType(sb2.toString(), isUpdateTag, sb.toString());
								sb2.setLength(0);
							}
							i++;
						}
						if(sb2.length() > 0){
							LocalHistoryDBServiceImpl.getInstance().updateVisitorCardType(sb2.toString(), isUpdateTag, sb.toString());
						}
					}
					Display.getDefault().asyncExec(new Runnable() {
				    	public void run() {
				    		try {
								// Exceptions from the reload or the callback are ignored. Server
								// failures reach doException on the UI thread.
								if(historyRecord!=null && !historyRecord.isClosed()){historyRecord.reloadHistory();}
								callback.doCallback(null);
							} catch (Exception e) {}
			    		}
				    });
				}catch (Throwable e) {
					PrintInfoUtil.print("主界面访客历史记录-访问轨迹",e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {callback.doException(e);}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
}
