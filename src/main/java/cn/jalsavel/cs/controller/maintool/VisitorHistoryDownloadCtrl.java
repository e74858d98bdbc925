/*
 * Downloads visitor history for chosen sites into local monthly history databases, then reads the
 * local data back into the history table. downloadHistory starts a background job that walks each
 * site's month version rows. For each month, downloadMonthData asks the server how many pages each
 * kind of data has. It then imports month and site zip archives through a sqlite3 dump pipe, and
 * pages through cards, visitor info, dialog records, deletions, grades, labels, enter-time resets
 * and missing cards, in that order. Server settings and per-day counts are kept in fields for
 * later use, and UI updates are skipped once the window is closed.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.bean.OcVersion;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.maintool.HistoryRecord;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HttpRequestor;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.dao.localImpl.LocalDBPushStatusImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSHisteryInfocount;
import cn.jalsavel.frame.from.KSInfoAndRecord;
import cn.jalsavel.frame.from.KSInfoNum;
import cn.jalsavel.frame.from.KSScheduleFrom;
import cn.jalsavel.frame.from.RecordByMonth;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.impl.LocalHistoryDBServiceImpl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogClassifyForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogResetForm;
import cn.jalsavel.web.form.onlinecs.OcHdTalkGradeForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoStatusForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class VisitorHistoryDownloadCtrl extends SaveCardBaseCtrl {

	/**
	 * History window that setBusy, setProgressPercent and the table fill write to. Nothing in this
	 * class assigns it, and every helper that touches it first returns when it is null or closed.
	 */
	protected HistoryRecord historyRecord;
	/**
	 * Dialog quality settings passed into each local query form. A month download replaces it
	 * whenever the server response carries a non-null dialogTypeSet.
	 */
	private CcDialogQualitySetForm qualitySetForm;
	/**
	 * Null means not yet checked. The first query sets it once to "has the push increment service
	 * AND the push privilege", and later queries reuse that answer.
	 */
	protected Boolean pushEnabled;

	/**
	 * 服务器按天统计的对话数量
	 */
	private List<Map<String, String>> newDialogNumByDays;
	/**
	 * Per-day server counts for each site id, overwritten with newDialogNumByDays every time a
	 * month of that site is downloaded.
	 */
	private HashMap<Integer, List<Map<String, String>>> newDialogNumsBySite = new HashMap<>();
	/**
	 * Lazily filled on the first enter-time reset pass from the increment-service check, then
	 * reused for the life of this controller.
	 */
	private Boolean modifyDialogTimeEnabled;

	/**
	 * Makes sure sqlite3.exe sits in the root path, because importDatabase runs it with that
	 * directory as the working directory. A missing file, or one under 600 KB by integer division
	 * (614,399 bytes gives 599, so it is replaced), is copied over from the app config path. Copy
	 * failures are only logged, and the method returns true in every case.
	 */
	@Override
	public boolean prepareDatabase(Class clazz, boolean debugFlag) {

		try {
			String path2 = FileUtil.getRootPath() + "/sqlite3.exe";
			File file2 = new File(path2);
			if (!file2.exists() || file2.length() / 1024 < 600) {
				String path = FileUtil.getAppConfigPath() + "/sqlite3.exe";
				File sourcefile = new File(path);
				FileUtil.copyFile(sourcefile, file2);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("复制 sqlite3 文件出错", e);
		}

		return true;
	}

	public void downloadHistory(final KSFrame2015 frame, final List<Integer> siteIds, final String beginTime,
			final String endTime) {
		// Shows the busy state and raises MainCtrl's pending flag before the job starts; the
		// finally block below clears both.
		setBusy(true);
		MainCtrl.getInstance().setPendingFlag(true);
		Job downloadJob = new Job("historyDownload") {
			// Runs on a background job thread, not the display thread. A month failure rethrown by
			// downloadMonthlyHistory ends the loop, so later sites in the list are not downloaded.
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The pending date's month counts as the current month. Stages compare each
					// row's month with it, and only other months are marked finished.
					String month = new SimpleDateFormat("yyyy-MM").format(MainCtrl.getInstance().getPendingDate());
					for (Integer siteId : siteIds) {
						downloadMonthlyHistory(frame, siteId, beginTime, endTime, month);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("下载历史记录出错", e);
				} finally {
					setBusy(false);
					MainCtrl.getInstance().setPendingFlag(false);
				}

				// Sits after the finally block, so the table is re-queried from local data whether
				// the download succeeded or failed.
				queryHistoryVisitors(frame, siteIds, beginTime, endTime);

				return Status.OK_STATUS;
			}
		};
		downloadJob.schedule();
	}

	/**
	 * Background job that posts this machine's MAC addresses to the card download URL endpoint,
	 * then downloads and unpacks a card archive for a new OcVersion. Any failure is only logged.
	 */
	private void downloadCardFile(final KSFrame2015 frame) {

		Job downloadJob = new Job("downLoadCardFile") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					Map reqParamMap = new HashMap();
					reqParamMap.put("mac", SystemProcess.getMACAddresses());
					KsMessage ksMsg = (KsMessage) Httptools.requestCoreJson("his_visitorCard_getDownUrl", reqParamMap,
							Map.class);
					OcVersion ocVersion = new OcVersion();
					downloadCardArchive(frame, ocVersion);

				} catch (Exception e) {
					PrintInfoUtil.print("下载名片文件出错", e);
				}

				return Status.OK_STATUS;
			}
		};
		downloadJob.schedule();

	}

	/**
	 * 查询本地访客信息并填充列表
	 * 
	 * @param frame
	 * @param siteIds
	 * @param beginTime
	 * @param endTime
	 */
	public void queryHistoryVisitors(final KSFrame2015 frame, final List<Integer> siteIds, final String beginTime,
			final String endTime) {

		// Fills the history table from the local database on a background job. It returns silently
		// when the end time is null or sorts before the begin time, when there are no sites, or
		// when the window is missing or closed. The time check is a plain string comparison, so
		// both times must share one zero-padded format for it to match chronological order.
		if (endTime == null || endTime.compareTo(beginTime) < 0 || siteIds == null || siteIds.size() == 0
				|| historyRecord == null || historyRecord.isClosed())
			return;

		// Evaluated only on the first call, because the field stays non-null afterwards.
		if (null == pushEnabled)
			pushEnabled = memoryService.hasIncrementService(IncrementServices.AF_OCHDHISTORY_PUSH.name())
					&& memoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_PUSH.name());

		try {
			// Only an instance of the VisitorHistoryRecordCtrl subclass runs the query; for any
			// other instance this method does nothing past the guards.
			if (this instanceof VisitorHistoryRecordCtrl) {
				final OcVisitorInfoAdvQueryForm advQueryForm = historyRecord.getAdvQueryForm();
				advQueryForm.setSiteIds(siteIds);
				advQueryForm.setBeginTime(beginTime);
				advQueryForm.setEndTime(endTime);
				advQueryForm.setForm(getDialogQualitySetForm());

				// Element 1 of the subclass's current report array is passed to the local query as
				// the report name.
				final String reportName = (String) ((VisitorHistoryRecordCtrl) this).getCurrentReport()[1];
				setBusy(true);
				Job downReportJob = new Job("querynewHistoryVisitorInfo") {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							QueryResult msg = new QueryResult();
							// The original sort settings are captured before they may be cleared,
							// because the push-status branch needs them after the query.
							String oldsortName = advQueryForm.getSortName();
							String old = advQueryForm.getSortType();
							boolean pushClick = false;
							// Push status is not sorted by the local query. The sort fields are
							// cleared for the query, and the page is sorted in memory below from
							// the push status map.
							if ("pushStatus".equals(oldsortName)) {// 推送状态排序用
								pushClick = true;
								advQueryForm.setSortName(null);
								advQueryForm.setSortType(null);
							}
							// Returns one page plus its paging totals; the page's visitors are the
							// rows that get push statuses and are shown.
							msg = LocalHistoryDBServiceImpl.getInstance().queryVisitorInfo(advQueryForm, reportName);
							List<OcHdVisitorInfoForm> uniqueList = msg.getResultlist();
							Integer curPage = msg.getCurPage();
							Integer pageSize = msg.getPageSize();
							Integer totalRecord = msg.getTotalrecord();
							Integer totalVisitor = msg.getUniqueVisitors();
							PrintInfoUtil.print("访客历史 - 访客信息查询  totalRecord : " + totalRecord);
							PrintInfoUtil.print(" 当前页数 curPage :" + curPage + "  当前条数pageSize : " + pageSize);

							Map<String, Integer> runMap = new HashMap<>();

							// 每页走一次搜索通知表
							if (pushEnabled && uniqueList != null && uniqueList.size() > 0) {
								int x = 0;
								StringBuffer conbine = new StringBuffer();
								Map<String, Object> reqList = new HashMap<>();
								for (OcHdVisitorInfoForm form : uniqueList) {
									conbine.append(form.getRecId()).append(",");
									if (x > 500) {
										reqList.put("recIds", conbine.substring(0, conbine.length() - 1));
										Map result = (Map) LocalDBPushStatusImpl.getInstance().queryObject(reqList);
										if (result != null) {
											runMap.putAll(result);
										}
										// The buffer and counter are reset after each flush; the
										// reqList map is reused, with its recIds value overwritten
										// each time.
										conbine.setLength(0);
										x = 0;
									}
									x++;
								}
								// Sends the remaining ids. The trailing comma is cut off just as
								// it is for full batches.
								if (conbine.length() > 0) {
									reqList.put("recIds", conbine.substring(0, conbine.length() - 1));
									Map result = (Map) LocalDBPushStatusImpl.getInstance().queryObject(reqList);
									if (result != null) {
										runMap.putAll(result);
									}
								}
							}
							if (oldsortName != null && pushClick) {
								final Map<String, Integer> map = runMap;
								// Sorts the page by push status value, ascending by default and
								// descending only when the saved sort type is "desc". Values are
								// compared by subtraction after NumberUtils.object2int conversion.
								Collections.sort(uniqueList, (a, b) -> {
									int aa = NumberUtils.object2int(map.get(a.getRecId()));
									int bb = NumberUtils.object2int(map.get(b.getRecId()));
									if ("desc".equals(old))
										return bb - aa;
									else
										return aa - bb;
								});
							}

							StringBuffer infoLog = new StringBuffer();
							infoLog.append(" 去服务器下载完成==》").append("本地数据查询 完成");
							PrintInfoUtil.testPrint(infoLog);
							// Skips the UI post when the window closed while the query ran.
							if (historyRecord == null || historyRecord.isClosed())
								return Status.OK_STATUS;

							// Table widgets must be touched on the display thread. The closed
							// check is repeated there, because the window can close between
							// posting and running.
							Display.getDefault().asyncExec(() -> {
								if (historyRecord == null || historyRecord.isClosed())
									return;
								historyRecord.fillTable(uniqueList, (Map) runMap, curPage, pageSize, totalRecord,
										totalVisitor);
								setBusy(false);
							});
						} catch (Throwable e) {
							PrintInfoUtil.print("查询新的历史记录出错 1", e);
						} finally {
							// Always posts a hide of the busy state, even after an error, so the
							// progress bar does not stay visible.
							setBusy(false);
						}
						return Status.OK_STATUS;
					}
				};
				downReportJob.schedule();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("查询新的历史记录出错 2", e);
		}
	}

	/**
	 * 按月下载历史记录
	 * 
	 * @param frame
	 * @param siteId
	 * @param visitorBeginTime
	 * @param visitorEndTime
	 * @param nowMonth
	 */
	protected void downloadMonthlyHistory(KSFrame2015 frame, Integer siteId, String visitorBeginTime, String visitorEndTime,
			String nowMonth) throws Exception {

		// Each row from listVersionStates describes one month still to sync: element 0 is its
		// OcVersion and elements 1 to 9 are begin times, an end time and download type flags, read
		// by downloadMonthData. Months run in list order, and a failed month shows an error tip
		// and rethrows, so later months are not attempted.
		List<Object[]> versionList = LocalHistoryDBServiceImpl.getInstance().listVersionStates(siteId,
				visitorBeginTime, visitorEndTime, nowMonth);
		for (Object os[] : versionList) {
			try {
				downloadMonthData(frame, os, siteId, nowMonth);
			} catch (Exception e1) {
				PrintInfoUtil.print("按月下载历史记录出错", e1);
				// 弹提示
				OcVersion vt = (OcVersion) os[0];
				// Reports the failed site and month to the user on the display thread before the
				// exception ends this site's loop.
				showDownloadError(frame, vt, e1);
				throw e1;
			}
		}
	}

	/**
	 * 按月下载数据
	 * 
	 * @param frame
	 * @param os
	 * @param siteId
	 * @param nowMonth
	 * @throws Exception
	 */
	private void downloadMonthData(final KSFrame2015 frame, Object[] os, Integer siteId, String nowMonth)
			throws Exception {
		// Stops quietly when the window or its shell is already gone, before any server request.
		if (frame == null || frame.isClosed())
			return;

		Shell shell = frame.getShell();
		if (shell.isDisposed())
			return;

		int visitorTimes = 0; // 访客信息下载次数

		int recordTimes = 0; // 对话记录下载次数
		int statusTimes = 0; // 访客删除下载次数
		int gradeTimes = 0; // 对话评分下载次数
		int classifyTimes = 0; // 对话标签下载次数

		int dialogResets = 0; // 修改进入时间的次数
		int cardDownTimes = 0; // 名片下载次数

		try {
			OcVersion ocVersion = (OcVersion) os[0];
			// A month whose status and status2 are both 1 is skipped entirely. Those flags are set
			// by updateVersionStatus and updateStatus2 once visitor info and dialog records are
			// finished.
			if (NumberUtils.isEqualsInt(ocVersion.getStatus(), 1)
					&& NumberUtils.isEqualsInt(ocVersion.getStatus2(), 1))
				return;

			String nowMonth1 = ocVersion.getDownMonth();
			String siteName = siteLabel(siteId);
			frame.setProgressText(KSUtil.getPromptingString(Messages.history_downloaddata, siteName + nowMonth1));

			// beginTime and beginTime2 are overwritten by the server's values below. beginTime3
			// keeps the row's original visitor begin time and is passed on as
			// downloadMonthArchive's cardBeginTime.
			String beginTime = (String) os[1];
			String beginTime3 = beginTime;
			String beginTime2 = (String) os[2];
			String cardBeginTime = (String) os[3];
			String endTime = (String) os[4];
			// Download type controlling which begin times are sent: 1 sends visitor and record, 2
			// only visitor, 3 only record, any other value neither. dialogDown 0 adds the card
			// begin time.
			int visitorDown = KSUtil.getInt(NumberUtils.object2Integer(os[5]));
			int dialogDown = KSUtil.getInt(NumberUtils.object2Integer(os[6]));
			String statusBeginTime = (String) os[7];
			String gradeBeginTime = (String) os[8];
			String classifyBeginTime = (String) os[9];

			StringBuffer _log = new StringBuffer();
			_log.append("访客历史下载 - 下载类型 ：").append(visitorDown);
			_log.append(" 访客信息要下载的月开始时间:").append(beginTime);
			_log.append(" 访客对话记录要下载的月开始时间:").append(beginTime2);
			_log.append(" 访客名片记录要下载的月开始时间:").append(cardBeginTime);
			_log.append(" 访客删除记录要下载的月开始时间(2014):").append(statusBeginTime);
			_log.append(" 对话评分记录要下载的月开始时间(2014):").append(gradeBeginTime);
			_log.append("对话标签要下载的月开始时间(2014):").append(classifyBeginTime);
			// The RuntimeException is never thrown; it only carries a label and stack trace into
			// the error log.
			ErrorUtil.errorLog(_log.toString(), new RuntimeException("downLoadMonth   这是下载要下载记录的时间"));

			KsMessage ksMsg = new KsMessage();
			Map reqParamMap = new HashMap();
			reqParamMap.put("siteId", siteId);
			reqParamMap.put("endTime", endTime);
			PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - 下载类型 ：" + visitorDown);
			{
				if (visitorDown == 1 || visitorDown == 2) {
					reqParamMap.put("visitorBeginTime", beginTime);
				}
				if (visitorDown == 1 || visitorDown == 3) {
					reqParamMap.put("recordBeginTime", beginTime2);
				}
				if (dialogDown == 0) {
					reqParamMap.put("cardBeginTime", cardBeginTime);
				}
				reqParamMap.put("statusBeginTime", statusBeginTime);
				reqParamMap.put("gradeBeginTime", gradeBeginTime);
				reqParamMap.put("classifyBeginTime", classifyBeginTime);
				// Also asks the server to include the dialog quality settings; they are stored in
				// qualitySetForm below.
				reqParamMap.put("downQualitySetForm", true);

				reqParamMap.put("curVersion", "7.09.46");
			}
			RecordByMonth monthFileInfo = null;
			// The JSON endpoint answers with a KSHisteryInfocount bean and the other endpoint with
			// a Map holding the same data under string keys. The branches below read whichever
			// arrived.
			if (KS.isHttpResJson && KS.HISREPORTSDOWN) {
				ksMsg = (KsMessage) Httptools.requestCoreJson("his_infoAndRecord_downCount", reqParamMap,
						KSHisteryInfocount.class);
			} else {
				ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_other_new", reqParamMap);
			}
			// Only code 8 with a bean goes on. Code 8 without a bean skips the month silently, and
			// any other code is thrown as ServerException.
			if (ksMsg.getCode() == 8 && ksMsg.getBean() != null) {
				Object obj = ksMsg.getBean();

				CcDialogQualitySetForm dialogTypeSet = null;
				Map infoCountMap = null;
				KSHisteryInfocount hisdb = null;
				Object cardList = null;
				List<String> hisDownFiles = null;
				List<String> hisDownFileUrls = null;
				if (obj instanceof KSHisteryInfocount) {
					hisdb = (KSHisteryInfocount) obj;
					hisDownFiles = hisdb.getHisDownFiles();
					hisDownFileUrls = hisdb.getHisDownFileUrls();
					beginTime = hisdb.getVisitorBeginTime();
					beginTime2 = hisdb.getRecordBeginTime();
					monthFileInfo = hisdb.getRecordByMonth();// 按年月下载记录
					visitorTimes = hisdb.getVisitorDownTimes();
					recordTimes = hisdb.getRecordDownTimes();
					cardDownTimes = hisdb.getCardDownTimes();
					dialogTypeSet = hisdb.getDialogTypeSet();
					newDialogNumByDays = hisdb.getNewDialogNumByDays();
					newDialogNumsBySite.put(siteId, newDialogNumByDays);

					cardList = hisdb.getVisitorCards();
					statusTimes = hisdb.getStatusTimes();
					gradeTimes = hisdb.getGradeTimes();
					classifyTimes = hisdb.getClassifyTimes();
					dialogResets = hisdb.getDialogResets();
				} else {
					infoCountMap = (Map) obj;
					// An empty map means there is nothing to sync for this month, so it returns
					// without marking anything.
					if (infoCountMap.size() < 1) {
						PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - map为null");
						return;
					}
					
					hisDownFiles = (List<String>) infoCountMap.get("hisDownFiles");
					hisDownFileUrls = (List<String>) infoCountMap.get("hisDownFileUrls");
					beginTime = (String) infoCountMap.get("visitorBeginTime");
					beginTime2 = (String) infoCountMap.get("recordBeginTime");

					// Counts missing from the map default to 0, so that stage's loop makes no
					// requests.
					visitorTimes = NumberUtils.defaultValue((Integer) infoCountMap.get("visitorDownTimes"), 0);
					recordTimes = NumberUtils.defaultValue((Integer) infoCountMap.get("recordDownTimes"), 0);

					cardDownTimes = NumberUtils.defaultValue((Integer) infoCountMap.get("cardDownTimes"), 0);

					dialogTypeSet = (CcDialogQualitySetForm) infoCountMap.get("dialogTypeSet");
					newDialogNumByDays = (List<Map<String, String>>) infoCountMap.get("dialogNumByDays");
					newDialogNumsBySite.put(siteId, newDialogNumByDays);

					cardList = infoCountMap.get("visitorCards");

					statusTimes = NumberUtils.defaultValue((Integer) infoCountMap.get("statusTimes"), 0);
					gradeTimes = NumberUtils.defaultValue((Integer) infoCountMap.get("gradeTimes"), 0);
					classifyTimes = NumberUtils.defaultValue((Integer) infoCountMap.get("classifyTimes"), 0);

					dialogResets = NumberUtils.defaultValue((Integer) infoCountMap.get("dialogResets"), 0);
				}
				if (dialogTypeSet != null)
					this.qualitySetForm = dialogTypeSet;

				OcVersion localVersion = LocalHistoryDBServiceImpl.getInstance().getVersion(siteId, nowMonth1);
				// The whole-month zip is used only when the server offers one and the local
				// version has no download time yet, that is on a month's first sync. Otherwise
				// monthFileInfo is cleared so downloadMonthZip returns false.
				boolean downFromServer = (monthFileInfo != null && localVersion.getDownTime() == null);
				if (!downFromServer)
					monthFileInfo = null;

				// One progress step per site file, plus one for the month zip when it is
				// downloaded.
				int hisDownFilesTimes = downFromServer ? hisDownFiles.size() + 1 : hisDownFiles.size();

				// 计算下载的总次数
				int httpTimes = cardDownTimes + visitorTimes + recordTimes + statusTimes + gradeTimes + classifyTimes
						+ dialogResets;
				// Total progress steps: files, plus every paged HTTP request, plus one for the
				// final fill-in. Example: a month zip and 2 site files give 3; 1 card page, 4
				// visitor pages and 2 record pages give 7; so itemCount is 11.
				int itemCount = hisDownFilesTimes + httpTimes + 1;

				endTime = (String) reqParamMap.get("endTime");
				PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - 下载参数：" + reqParamMap);
				PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - 是否按月下载：" + downFromServer);
				PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - 文件下载次数：" + hisDownFiles);
				PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - 访客信息下载次数：" + visitorTimes + "，下载时间：" + beginTime + " 至 "
						+ endTime);
				PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - 对话记录下载次数：" + recordTimes + "，下载时间：" + beginTime2 + " 至 "
						+ endTime);
				PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - 访客名片下载次数：" + cardDownTimes + "，下载时间：" + cardBeginTime + " 至 "
						+ endTime);
				PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - 访客删除下载次数：" + statusTimes + "，下载时间：" + statusBeginTime + " 至 "
						+ endTime);
				PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - 对话评分下载次数：" + gradeTimes + "，下载时间：" + gradeBeginTime + " 至 "
						+ endTime);
				PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 - 对话标签下载次数：" + classifyTimes + "，下载时间：" + classifyBeginTime + " 至 "
						+ endTime);
				PrintInfoUtil.print("访客历史下载【" + nowMonth1 + "】 -合计 文件【" + hisDownFilesTimes + "】次，http【" + httpTimes
						+ "】次，总计【" + itemCount + "】次");

				_log.setLength(0);
				_log.append(" 文件下载次数：").append(hisDownFiles);
				_log.append("访客信息下载次数 ：").append(visitorTimes);
				_log.append("访客对话记录下载次数:").append(recordTimes);
				_log.append(" 名片下载次数:").append(cardDownTimes);
				_log.append(" 访客删除次数(2014):").append(statusTimes);
				_log.append(" 对话评分(2014):").append(gradeTimes);
				_log.append(" 对话标签(2017):").append(classifyTimes);
				ErrorUtil.errorLog(_log.toString(), new RuntimeException("新版历史记录下载信息"));

				// Archive import runs first, so later paged requests only fetch data newer than
				// the times the archives left behind.
				downloadMonthArchive(frame, shell, siteId, nowMonth1, monthFileInfo, hisDownFiles, hisDownFileUrls,
						ocVersion, beginTime, beginTime2, beginTime3, itemCount);
				// 计算下载进度条起始位置
				int tmpDownTimes = hisDownFilesTimes;
				// 下载名片记录
				downloadVisitorCards(frame, siteId, nowMonth1, tmpDownTimes, itemCount, cardDownTimes, reqParamMap,
						ocVersion, shell);
				tmpDownTimes += cardDownTimes;
				// 下载访客记录
				downloadVisitorInfo(frame, siteId, nowMonth, beginTime, tmpDownTimes, itemCount, visitorTimes,
						reqParamMap, ocVersion, shell, 0);
				tmpDownTimes += visitorTimes;
				// 下载对话记录
				downloadDialogRecords2(frame, siteId, nowMonth, beginTime2, tmpDownTimes, itemCount, recordTimes,
						reqParamMap, ocVersion, shell);
				tmpDownTimes += recordTimes;
				// 下载访客删除
				downloadVisitorStatus2(frame, siteId, nowMonth1, statusBeginTime, tmpDownTimes, itemCount, statusTimes,
						reqParamMap, ocVersion, shell);
				tmpDownTimes += statusTimes;
				// 下载对话评分
				downloadTalkGrades(frame, siteId, nowMonth1, gradeBeginTime, tmpDownTimes, itemCount, gradeTimes,
						reqParamMap, ocVersion, shell);
				tmpDownTimes += gradeTimes;
				// 下载对话标签
				downloadDialogClassify2(frame, siteId, nowMonth1, classifyBeginTime, tmpDownTimes, itemCount,
						classifyTimes, reqParamMap, ocVersion, shell);

				endTime = KSUtil.getString(reqParamMap.get("endTime"));
				// 修改进入时间
				modifyEnterTimes(frame, siteId, beginTime, endTime, dialogResets);
				// 补名片记录的未下载记录
				downloadMissingCards(frame, ocVersion, siteId, itemCount, itemCount, endTime);

			} else {
				throw new ServerException(ksMsg.getCode());
			}

		} catch (Exception e) {
			PrintInfoUtil.print("下载历史记录出错", e);
			throw e;
		}
	}

	/**
	 * 方法说明：下载名片补全名片记录
	 * 
	 * @param frame
	 * @param version
	 * @param siteId
	 * @param i
	 * @param itemCount
	 * @param endTime
	 */
	private void downloadMissingCards(KSFrame2015 frame, OcVersion version, int siteId, int i, int itemCount,
			String endTime) {
		// Finds this month's local visitors whose records lack cards, from the first day of the
		// month to endTime, and fetches their cards in batches of 200. Progress covers 50 to 100
		// percent. For 450 ids there are 2 full batches and 50 left over, so midPage is 50/3 = 16
		// and the full batches report 66 and 82. The division is safe because the list is
		// non-empty there. Errors are only logged.
		if (frame == null || frame.isClosed())
			return;
		try {
			String siteName = siteLabel(siteId);
			String beginTime = version.getDownMonth() + "-01 00:00:00";
			List<String> recIds = LocalHistoryDBServiceImpl.getInstance().queryRecIds(siteId, beginTime, endTime,
					version.getDownMonth());
			if (recIds != null && recIds.size() > 0) {
				int pageRecNum = 200; // 每批查询数量
				int pageNum, fromIndex, toIndex;
				int size = recIds.size();
				int totalPage = size / pageRecNum;
				int leftCount = size % pageRecNum;
				int tmpProgress;
				int beginIndex = 0;
				int midPage = 0;
				if (leftCount > 0)
					midPage = 50 / (totalPage + 1);
				else
					midPage = 50 / totalPage;
				if (totalPage > 0) { // 有数据
					for (pageNum = 0; pageNum < totalPage; pageNum++) {
						// The leftover batch below does not report its own step; the final 100
						// after it covers it.
						tmpProgress = 50 + (pageNum + 1) * midPage;
						fromIndex = pageNum * pageRecNum;
						toIndex = fromIndex + pageRecNum;
						List<String> savePage = recIds.subList(fromIndex, toIndex);
						saveVisitorCards(savePage);
						updateProgress(frame, siteName + version.getDownMonth(), i, itemCount, tmpProgress, false);
					}
				}
				if (leftCount > 0) {
					fromIndex = totalPage * pageRecNum;
					toIndex = fromIndex + leftCount;
					List<String> savePage = recIds.subList(fromIndex, toIndex);
					saveVisitorCards(savePage);
				}
			}
			updateProgress(frame, siteName + version.getDownMonth(), i, itemCount, 100, false);

		} catch (Exception e) {
			PrintInfoUtil.print("下载补名片记录", e);
		}
	}

	/**
	 * 查询缺少名片的访客,保存名片记录
	 * 
	 * @param recIds
	 */
	private void saveVisitorCards(List<String> recIds) {
		// Fetches cards for one batch of visitor ids and saves them locally. A failed request is
		// logged here, so the caller goes on with the next batch.
		try {
			if (recIds == null || recIds.size() < 1)
				return;
			Map reqParamMap = new HashMap();
			reqParamMap.put("visitorIds", KSUtil.list2String(recIds));
			KsMessage ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_getVisitorCards", reqParamMap);
			if (ksMsg.getCode() != 8)
				throw new ServerException(ksMsg.getCode());
			List<HashMap<String, String>> visitorCards = (List<HashMap<String, String>>) ksMsg.getBean();
			// 保存名片记录
			LocalHistoryDBServiceImpl.getInstance().saveVisitorCards((List) visitorCards);
		} catch (Exception e) {
			PrintInfoUtil.print("保存查看历史访客名片数据", e);
		}
	}

	/**
	 * 方法说明：修改进入时间
	 * 
	 * @param frame
	 * @param siteId
	 * @param beginTime
	 * @param endTime
	 * @param dialogResets
	 */
	private void modifyEnterTimes(KSFrame2015 frame, Integer siteId, String beginTime, String endTime,
			int dialogResets) {
		// Runs only when the dialogue-time increment service is present. Pages 1 to dialogResets
		// are requested over the given time range, and each returned reset changes the stored
		// enter time of its record from the current to the reset value. Any error stops the
		// remaining pages and is only logged.
		try {
			if (modifyDialogTimeEnabled == null)
				modifyDialogTimeEnabled = memoryService
						.hasIncrementService(IncrementServices.AF_MODIFY_DIALOGUETIME.name());

			if (!modifyDialogTimeEnabled)
				return;

			Map reqParamMap = new HashMap();
			for (int i = 1; i <= dialogResets; i++) {
				reqParamMap.put("beginTime", beginTime);
				reqParamMap.put("endTime", endTime);
				reqParamMap.put("times", i);
				reqParamMap.put("siteId", siteId);
				reqParamMap.put("version", "7.09.46");
				KsMessage ksMsg = (KsMessage) Httptools.requestCoreJson("his_ocHdDialogReset_queryByCondition",
						reqParamMap, OcHdDialogResetForm.class);
				if (ksMsg.getCode() != 8)
					throw new ServerException(ksMsg.getCode());
				Object obj = ksMsg.getBean();
				// A bean that is not a list is ignored, so that page changes nothing.
				if (obj instanceof List) {
					List<OcHdDialogResetForm> list = (List<OcHdDialogResetForm>) obj;
					for (OcHdDialogResetForm ocHdDialogResetForm : list) {
						LocalHistoryDBServiceImpl.getInstance().modifyEnterTime(ocHdDialogResetForm.getRecId(), null,
								ocHdDialogResetForm.getCurEnterTime(), ocHdDialogResetForm.getResetEntertime());
					}

				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("修改进入网站的时间 downModifycurEnterTime", e);
		}
	}

	/**
	 * 下载对话标签
	 * 
	 * @param frame
	 * @param siteId
	 * @param nowMonth1
	 * @param classifyBeginTime
	 * @param tmpDownTimes
	 * @param itemCount
	 * @param classifyTimes
	 * @param pmap
	 * @param currentOcVersion
	 * @param shell
	 */
	private void downloadDialogClassify2(KSFrame2015 frame, Integer siteId, String nowMonth1, String classifyBeginTime,
			int tmpDownTimes, int itemCount, int classifyTimes, Map pmap, OcVersion currentOcVersion, Shell shell)
			throws Exception {

		// Pages through dialog labels from one fixed begin time, using the times parameter as the
		// page number. Each saved page moves the month's downClassify time to the newest label
		// date, so an interrupted run resumes there. A null page ends the stage without touching
		// that time, and errors are rethrown.
		try {
			String siteName = siteLabel(siteId);
			for (int idx = 1; idx <= classifyTimes; idx++) {
				// Cancels the remaining pages when the window or shell is gone; the completed
				// pages stay saved.
				if (frame == null || frame.isClosed() || shell.isDisposed()) // 取消下载
					break;

				PrintInfoUtil.print("对话标签下载" + currentOcVersion.getDownMonth() + " 正在下载数据，共" + classifyTimes
						+ "次，当前第" + idx + "次");
				// Per-request progress is not measured, so a random percent below 80 is shown for
				// this step.
				updateProgress(frame, siteName + currentOcVersion.getDownMonth(), itemCount, tmpDownTimes + idx,
						new Random().nextInt(80), true);

				pmap.put("beginTime", classifyBeginTime);
				pmap.put("times", idx);
				pmap.put("version", "7.09.46");
				List<OcHdDialogClassifyForm> list = null;
				KsMessage ksMsg = (KsMessage) Httptools.requestCoreJson("his_dialogClassify_queryByCondition", pmap,
						OcHdDialogClassifyForm.class);
				if (ksMsg.getCode() != 8)
					throw new ServerException(ksMsg.getCode());
				list = (List<OcHdDialogClassifyForm>) ksMsg.getBean();
				if (list == null) // 为空说明下载完成
					return; // 不更改下载时间
				PrintInfoUtil.print("对话评分下载 size:" + list.size());
				Date maxDate = LocalHistoryDBServiceImpl.getInstance().updateDialogClassify(currentOcVersion.getDownMonth(),
						list);
				PrintInfoUtil.print("访客历史下载 更新下载时间...对话评分记录" + maxDate);
				if (maxDate != null) {
					LocalHistoryDBServiceImpl.getInstance().updateVersionTime(siteId, currentOcVersion.getDownMonth(),
							"downClassify", KSUtil.dateToTimestampString(maxDate));
				}
				updateProgress(frame, siteName + currentOcVersion.getDownMonth(), itemCount, tmpDownTimes + idx,
						new Random().nextInt(80), false);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("下载对话评分出错！", e);
			throw e;
		}
	}

	/**
	 * 下载对话评分
	 * 
	 * @param frame
	 * @param siteId
	 * @param nowMonth1
	 * @param gradeBeginTime
	 * @param tmpDownTimes
	 * @param itemCount
	 * @param gradeTimes
	 * @param pmap
	 * @param currentOcVersion
	 * @param shell
	 */
	private void downloadTalkGrades(KSFrame2015 frame, Integer siteId, String nowMonth1, String gradeBeginTime,
			int tmpDownTimes, int itemCount, int gradeTimes, Map pmap, OcVersion currentOcVersion, Shell shell)
			throws Exception {
		// Same paging as the label stage, for dialog grades. The saved maximum grade date is
		// stored as the month's downTime5, so the next run resumes from there. A null page ends
		// the stage, and errors are rethrown.
		try {
			String siteName = siteLabel(siteId);
			for (int idx = 1; idx <= gradeTimes; idx++) {
				if (frame == null || frame.isClosed() || shell.isDisposed()) // 取消下载
					break;
				PrintInfoUtil.print("对话评分下载" + currentOcVersion.getDownMonth() + " 正在下载数据，共" + gradeTimes + "次，当前第"
						+ idx + "次");
				updateProgress(frame, siteName + currentOcVersion.getDownMonth(), itemCount, tmpDownTimes + idx,
						new Random().nextInt(80), true);

				pmap.put("beginTime", gradeBeginTime);
				pmap.put("times", idx);
				pmap.put("version", "7.09.46");
				List<OcHdTalkGradeForm> list = null;
				KsMessage ksMsg;
				String a_http_json = MySetupDao.newInstance().getBaseConfigValue("a_http_json");
				// The JSON endpoint is used when the client allows JSON and the a_http_json
				// setting is empty or true; otherwise the short core endpoint is used.
				// downloadVisitorInfo sets that setting to true after any failure.
				if (KS.isHttpResJson && (KSUtil.isEmpty(a_http_json) || NumberUtils.object2boolean(a_http_json)))
					ksMsg = (KsMessage) Httptools.requestCoreJson("his_talkGrade_queryByCondition", pmap,
							OcHdTalkGradeForm.class);
				else
					ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_qgrades", pmap);
				if (ksMsg.getCode() != 8)
					throw new ServerException(ksMsg.getCode());
				list = (List<OcHdTalkGradeForm>) ksMsg.getBean();
				if (list == null) // 为空说明下载完成
					return; // 不更改下载时间
				PrintInfoUtil.print("对话评分下载 size:" + list.size());

				Date maxDate = LocalHistoryDBServiceImpl.getInstance().saveTalkGrades(list,
						currentOcVersion.getDownMonth());
				PrintInfoUtil.print("访客历史下载 更新下载时间...对话评分记录" + maxDate);
				if (maxDate != null) {
					LocalHistoryDBServiceImpl.getInstance().updateVersionTime(siteId, currentOcVersion.getDownMonth(),
							"downTime5", KSUtil.dateToTimestampString(maxDate));
				}
				updateProgress(frame, siteName + currentOcVersion.getDownMonth(), itemCount, tmpDownTimes + idx,
						new Random().nextInt(80), false);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("下载对话评分出错！", e);
			throw e;
		}
	}

	/**
	 * 下载访客删除
	 * 
	 * @param frame
	 * @param siteId
	 * @param nowMonth1
	 * @param statusBeginTime
	 * @param tmpDownTimes
	 * @param itemCount
	 * @param statusTimes
	 * @param pmap
	 * @param currentOcVersion
	 * @param shell
	 */
	private void downloadVisitorStatus2(KSFrame2015 frame, Integer siteId, String nowMonth1, String statusBeginTime,
			int tmpDownTimes, int itemCount, int statusTimes, Map pmap, OcVersion currentOcVersion, Shell shell)
			throws Exception {
		// Pages through visitor deletions and removes the listed visitors from this month's local
		// database. Each page's last valid addTime is stored as downTime4. A null page ends the
		// stage without touching that time, and errors are rethrown.
		try {
			String siteName = siteLabel(siteId);
			for (int idx = 1; idx <= statusTimes; idx++) {
				if (frame == null || frame.isClosed() || shell.isDisposed()) // 取消下载
					break;
				PrintInfoUtil.print("删除访客下载" + currentOcVersion.getDownMonth() + " 正在下载数据，共" + statusTimes + "次，当前第"
						+ idx + "次");
				updateProgress(frame, siteName + currentOcVersion.getDownMonth(), itemCount, tmpDownTimes + idx,
						new Random().nextInt(80), true);
				pmap.put("beginTime", statusBeginTime);
				pmap.put("times", idx);
				pmap.put("version", "7.09.46");
				List<OcHdVisitorInfoStatusForm> list = null;
				KsMessage ksMsg;
				String a_http_json = MySetupDao.newInstance().getBaseConfigValue("a_http_json");
				if (KS.isHttpResJson && (KSUtil.isEmpty(a_http_json) || NumberUtils.object2boolean(a_http_json)))
					ksMsg = (KsMessage) Httptools.requestCoreJson("his_visitorStatus_queryByCondition", pmap,
							OcHdVisitorInfoStatusForm.class);
				else
					ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_qstatus", pmap);
				if (ksMsg.getCode() != 8)
					throw new ServerException(ksMsg.getCode());
				list = (List<OcHdVisitorInfoStatusForm>) ksMsg.getBean();
				if (list == null) // 为空说明下载完成
					return; // 不更改下载时间
				PrintInfoUtil.print("删除访客下载 size:" + list.size());

				String recIds = "";
				Date maxDate = null;
				// Skips null entries and entries without a record id. For ids 5, null, 9 the list
				// becomes "5,9," and is trimmed to "5,9" before the delete. maxDate is the addTime
				// of the last kept entry in list order.
				for (OcHdVisitorInfoStatusForm form : list) {
					if (form == null)
						continue;
					Long visitorId = form.getRecId();
					if (visitorId == null)
						continue;
					recIds += visitorId + ",";
					maxDate = form.getAddTime();
				}
				updateProgress(frame, siteName + currentOcVersion.getDownMonth(), itemCount, tmpDownTimes + idx,
						new Random().nextInt(80), false);
				if (!StringUtils.isEmpty(recIds))
					LocalHistoryDBServiceImpl.getInstance()
							.deleteVisitorInfo(currentOcVersion.getDownMonth(), recIds.substring(0, recIds.length() - 1));

				PrintInfoUtil.print("访客历史下载 更新下载时间...访客删除记录" + maxDate);
				if (maxDate != null) {
					LocalHistoryDBServiceImpl.getInstance().updateVersionTime(siteId, currentOcVersion.getDownMonth(),
							"downTime4", KSUtil.dateToTimestampString(maxDate));
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("下载删除访客出错！", e);
			throw e;
		}
	}

	/**
	 * 下载对话记录
	 * 
	 * 分页模式 his_dialogRecord_queryByCondition
	 * 
	 * @param frame
	 * @param siteId
	 * @param nowMonth1
	 * @param beginTime2
	 * @param tmpDownTimes
	 * @param itemCount
	 * @param recordTimes
	 * @param pmap
	 * @param currentOcVersion
	 * @param shell
	 */
	private void downloadDialogRecords2(KSFrame2015 frame, Integer siteId, String nowMonth1, String beginTime2,
			int tmpDownTimes, int itemCount, int recordTimes, Map pmap, OcVersion currentOcVersion, Shell shell)
			throws Exception {

		// Pages through dialog records 500 at a time from beginTime2. It goes on while the last
		// page was full and a begin time exists, so a short or empty page ends it. After each
		// page, the last record's convertTime is stored through updateDownTime2 as the resume
		// point. Errors are rethrown.
		try {
			String siteName = siteLabel(siteId);
			final int PAGE_SIZE = 500;
			int msgRecordSize = PAGE_SIZE;
			int idx = 1;
			while (msgRecordSize >= PAGE_SIZE && KSUtil.isNotEmpty(beginTime2)) {
				if (frame == null || frame.isClosed() || shell.isDisposed()) {
					break;
				}

				PrintInfoUtil.print("访客历史对话记录下载" + currentOcVersion.getDownMonth() + " 正在下载数据，共" + recordTimes + "次，当前第"
						+ idx + "次");

				updateProgress(frame, siteName + currentOcVersion.getDownMonth(), itemCount, tmpDownTimes + idx,
						new Random().nextInt(80), true);

				pmap.put("beginTime", beginTime2);
				pmap.put("times", idx);
				pmap.put("version", "7.09.46");
				KsMessage ksMsg;
				List<OcHdDialogRecordForm> list = null;
				String a_http_json = MySetupDao.newInstance().getBaseConfigValue("a_http_json");
				if (KS.isHttpResJson && (KSUtil.isEmpty(a_http_json) || NumberUtils.object2boolean(a_http_json)))
					ksMsg = (KsMessage) Httptools.requestCoreJson("his_dialogRecord_queryByCondition", pmap,
							OcHdDialogRecordForm.class);
				else
					ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_qr", pmap);
				if (ksMsg.getCode() != 8)
					throw new ServerException(ksMsg.getCode());
				list = (List<OcHdDialogRecordForm>) ksMsg.getBean();

				// An empty page sets idx to recordTimes, so the completion check below can fire,
				// and zeroes msgRecordSize so the loop ends.
				if (list == null || list.size() < 1) {
					// 说明已经不存在下一页记录了
					idx = recordTimes;
					msgRecordSize = 0;
				} else {
					// 说明还有下一页记录
					PrintInfoUtil.print("访客历史下载 正在保存...访客对话记录 共 " + list.size() + " 条 ");
					int recordSize = list.size();
					msgRecordSize = recordSize;
					LocalHistoryDBServiceImpl.getInstance().saveDialogRecords(list,
							currentOcVersion.getDownMonth(), new KsCommCommand() {
								@Override
								public void doException(Throwable ex) {
								}

								@SuppressWarnings("rawtypes")
								@Override
								public void doCallback(Object result) {
									HashMap resultMap = (HashMap) result;
									int imgProgress = NumberUtils.object2int(resultMap.get("progress"));
									imgProgress = imgProgress * 100 / recordSize;
								}
							}, true);

					OcHdDialogRecordForm recordForm = list.get(list.size() - 1);
					PrintInfoUtil.print("访客历史下载 更新下载时间...访客对话记录" + recordForm.getConvertTime());
					LocalHistoryDBServiceImpl.getInstance().updateDownTime2(siteId,
							KSUtil.dateToTimestampString(recordForm.getConvertTime()));
					idx++;
				}

				// Marks dialog records finished for past months once the page counter equals the
				// server's page count. The pending month is never marked, so it keeps syncing.
				// With recordTimes 3 and pages of 500, 500 and 120, the mark is set after page two
				// and page three is still saved.
				if (idx == recordTimes && !currentOcVersion.getDownMonth().equals(nowMonth1)) {// 说明已经下载完成
					// 设置状态为已下载完成
					LocalHistoryDBServiceImpl.getInstance().updateStatus2(siteId, currentOcVersion.getDownMonth(), 1);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("下载对话记录出错! ", e);
			throw e;
		}
	}

	/**
	 * 下载访客信息, 出错时最多重试三次
	 * 
	 * @param frame
	 * @param siteId
	 * @param downMonth
	 * @param beginTime
	 * @param tmpDownTimes
	 * @param itemCount
	 * @param visitorTimes
	 * @param reqParamMap
	 * @param ocVersion
	 * @param shell
	 * @param loop
	 */
	private void downloadVisitorInfo(KSFrame2015 frame, Integer siteId, String downMonth, String beginTime,
			int tmpDownTimes, int itemCount, int visitorTimes, Map reqParamMap, OcVersion ocVersion, Shell shell,
			int loop) throws Exception {
		// Pages visitor info from beginTime using one of three endpoints chosen by KS flags. After
		// each saved page the last visitor's convertTime becomes the resume time. A failure sets
		// a_http_json to true and restarts all pages by recursion. loop is 1 on the first try, so
		// four attempts are made before the error is rethrown.
		try {
			loop++;
			String siteName = siteLabel(siteId);
			for (int idx = 1; idx <= visitorTimes; idx++) {
				if (frame == null || frame.isClosed() || shell.isDisposed()) // 取消下载
					break;

				PrintInfoUtil.print("访客历史下载" + ocVersion.getDownMonth() + " 正在下载数据，共" + visitorTimes + "次，当前第"
						+ idx + "次");
				updateProgress(frame, siteName + ocVersion.getDownMonth(), itemCount, tmpDownTimes + idx,
						new Random().nextInt(80), true);

				if (idx <= visitorTimes) {
					reqParamMap.put("beginTime", beginTime);
					reqParamMap.put("times", idx);
					reqParamMap.put("version", "7.09.46");
					KsMessage ksMsg;
					// With HISREPORTSDOWN set, the JSON or short core endpoint is chosen as in the
					// other stages. Otherwise the XML requestor is used when KS.isRequestor is
					// set, and the plain short core request when it is not.
					if (KS.HISREPORTSDOWN) {
						String a_http_json = MySetupDao.newInstance().getBaseConfigValue("a_http_json");
						if (KS.isHttpResJson && (KSUtil.isEmpty(a_http_json) || NumberUtils.object2boolean(a_http_json)))
							ksMsg = (KsMessage) Httptools.requestCoreJson("his_visitorInfo_queryByCondition",
									reqParamMap, OcHdVisitorInfoForm.class);
						else
							ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_qi2014", reqParamMap);
					} else if (KS.isRequestor) {
						String reqUrl = Httptools.getCoreUrlValidate("oc_his_qi");
						ksMsg = (KsMessage) HttpRequestor.newInstance().doPostRunXml(reqUrl, reqParamMap);
					} else {
						ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_qi", reqParamMap);
					}
					if (ksMsg.getCode() != 8)
						throw new ServerException(ksMsg.getCode());

					updateProgress(frame, siteName + ocVersion.getDownMonth(), itemCount, tmpDownTimes + idx, 100,
							true);

					List<OcHdVisitorInfoForm> list = (List<OcHdVisitorInfoForm>) ksMsg.getBean();
					// An empty page jumps idx to visitorTimes, so the completion block runs now
					// and the loop then exits.
					if (list == null || list.size() < 1) {
						// 为空说明已经不存在下一页记录了
						idx = visitorTimes;
					} else {
						// 说明还有下一页记录
						PrintInfoUtil.print("访客历史下载 正在保存...访客信息 共 " + list.size() + " 条 ");
						int visiotrsize = list.size();
						LocalHistoryDBServiceImpl.getInstance().saveVisitorInfos(list,
								ocVersion.getDownMonth(), new KsCommCommand() {
									@Override
									public void doException(Throwable ex) {
									}

									@SuppressWarnings("rawtypes")
									@Override
									public void doCallback(Object result) {
										HashMap resultMap = (HashMap) result;
										int imgProgress = NumberUtils.object2int(resultMap.get("progress"));
										imgProgress = imgProgress * 100 / visiotrsize;

									}
								}, true);
						OcHdVisitorInfoForm visitorInfoForm = list.get(list.size() - 1);
						PrintInfoUtil.print("访客历史下载 更新下载时间...访客信息" + visitorInfoForm.getConvertTime());
						LocalHistoryDBServiceImpl.getInstance().updateDownTime(siteId,
								KSUtil.dateToTimestampString(visitorInfoForm.getConvertTime()));
					}
				}
				// On the last page, months not yet at status 1 get the per-day fill-in on the last
				// progress step (itemCount - 1 becomes itemCount inside). Past months are then
				// marked finished, and the pending month is not.
				if (idx == visitorTimes) {// 说明已经下载完成
					String endTime = KSUtil.getString(reqParamMap.get("endTime"));
					if (!NumberUtils.isEqualsInt(ocVersion.getStatus(), 1)) {
						downloadInfoAndRecords(frame, ocVersion, siteId, itemCount, itemCount - 1, endTime);// 补全
					}

					if (!ocVersion.getDownMonth().equals(downMonth)) {
						// 设置状态为已下载完成
						LocalHistoryDBServiceImpl.getInstance().updateVersionStatus(siteId,
								ocVersion.getDownMonth(), 1);
					}
				}
			}
		} catch (Exception e) {
			// Forces the JSON endpoint choice for the retry and for later requests that read this
			// setting.
			myDao.saveBaseConfigValue("a_http_json", "true");
			PrintInfoUtil.print("下载访客历史出错！ nowMonth " + downMonth + " times: " + loop, e);
			if (loop > 3)
				throw e;
			downloadVisitorInfo(frame, siteId, downMonth, beginTime, tmpDownTimes, itemCount, visitorTimes, reqParamMap,
					ocVersion, shell, loop);
		}
	}

	/**
	 * 下载名片
	 * 
	 * @param frame
	 * @param siteId
	 * @param currentMonth
	 * @param idx
	 * @param totalNum
	 * @param cardDownTimes
	 * @param pmap
	 * @param ocVersion
	 * @param shell
	 * @throws Exception
	 */
	private void downloadVisitorCards(KSFrame2015 frame, Integer siteId, String currentMonth, int idx, int totalNum,
			int cardDownTimes, Map pmap, OcVersion ocVersion, Shell shell) throws Exception {

		// Pages visitor cards, up to cardDownTimes requests, while each page returns at least 3000
		// cards. The request map is a copy, so the end time changed here does not reach the later
		// stages. Past months are marked card-finished at the end, and errors, including Errors,
		// are rethrown.
		try {
			String siteName = siteLabel(siteId);
			// 拷贝一个新的对象
			Map reqParamMapTmp = new HashMap();
			reqParamMapTmp.putAll(pmap);
			// Limits cards to the 3rd day of the month after the row's month, through
			// getNextMonthDay.
			if (cardDownTimes > 0)
				reqParamMapTmp.put("endTime",
						getNextMonthDay(currentMonth + "-01 00:00:00", "yyyy-MM-dd 00:00:00", 3));

			int num = 3000;
			int times = 1;
			int dialogCard = 1;
			Date lastDate = null;
			while (num >= 3000 && cardDownTimes >= times) {
				if (frame == null || frame.isClosed() || shell.isDisposed()) // 取消下载
					break;

				PrintInfoUtil.print("访客名片下载" + ocVersion.getDownMonth() + " 正在下载数据，共" + cardDownTimes + "次，当前第"
						+ times + "次");
				// The times parameter is not the loop counter. It stays 1 while the saved maximum
				// date keeps moving, and grows only when the same date comes back twice. That lets
				// the server page through many cards that share one timestamp.
				reqParamMapTmp.put("times", dialogCard);
				reqParamMapTmp.put("version", "7.09.46");
				updateProgress(frame, siteName + ocVersion.getDownMonth(), totalNum, idx + times,
						new Random().nextInt(80), true);

				KsMessage ksMsg;
				List<HashMap<String, String>> visitorCards = null;
				if (KS.isRequestor) {
					String reqUrl = Httptools.getCoreUrlValidate("oc_his_qcard");
					ksMsg = (KsMessage) HttpRequestor.newInstance().doPostRunXml(reqUrl, reqParamMapTmp);
				} else {
					ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_qcard", reqParamMapTmp);
				}
				if (ksMsg.getCode() != 8)
					throw new ServerException(ksMsg.getCode());
				updateProgress(frame, siteName + ocVersion.getDownMonth(), totalNum, idx + times, 100, true);
				visitorCards = (List<HashMap<String, String>>) ksMsg.getBean();

				if (visitorCards != null) {
					num = visitorCards.size();
					updateProgress(frame, siteName + ocVersion.getDownMonth(), totalNum, idx + times, idx + times,
							false);
					Date maxDate = LocalHistoryDBServiceImpl.getInstance().saveVisitorCards((List) visitorCards);
					if (maxDate != null) {
						// 最大时间未变化时按页数继续取
						if ((lastDate == null ? false : lastDate.compareTo(maxDate) == 0))
							dialogCard++;
						else
							dialogCard = 1;
						lastDate = maxDate;
						// The next request starts one minute before the newest saved card, so
						// cards in that last minute are fetched again rather than skipped. The
						// same time is stored as the month's card resume point.
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(maxDate);
						calendar.add(Calendar.MINUTE, -1);
						String cardBeginTime = KSUtil.dateToTimestampString(calendar.getTime());
						reqParamMapTmp.put("cardBeginTime", cardBeginTime);
						LocalHistoryDBServiceImpl.getInstance().updateDownTime3(siteId, currentMonth, cardBeginTime);
					}
					updateProgress(frame, siteName + ocVersion.getDownMonth(), totalNum, idx + times, 100, false);
				} else {
					num = 0;
				}
				times++;
			}
			// Compares with the pending month from currentMonth(), not with the currentMonth
			// parameter.
			if (!ocVersion.getDownMonth().equals(currentMonth())) {
				// 设置状态为已下载完成
				LocalHistoryDBServiceImpl.getInstance().updateStatus3(siteId, ocVersion.getDownMonth(), 1);
			}

		} catch (Throwable e) {
			PrintInfoUtil.print("历史 下载名片出错！", e);
			throw e;
		}
	}

	/**
	 * 返回站点名称
	 * 
	 * @param siteId
	 * @return
	 */
	private String siteLabel(Integer siteId) {
		// Looks up the site name through memoryService; the padded result is used as a prefix for
		// progress titles and error tips.
		String siteName = "  站点:" + memoryService.getCompanySite(siteId).getSiteName() + " ";
		return siteName;
	}

	/**
	 * 下载月文件及站点文件
	 * 
	 * @param frame
	 * @param shell
	 * @param siteId
	 * @param nowMonth
	 * @param remoteMonthFile
	 * @param hisDownFiles
	 * @param hisDownFileUrls
	 * @param ocVersion
	 * @param beginTime
	 * @param beginTime2
	 * @param cardBeginTime
	 * @param m
	 * @throws Exception
	 */
	private void downloadMonthArchive(KSFrame2015 frame, Shell shell, Integer siteId, String nowMonth,
			RecordByMonth remoteMonthFile, List<String> hisDownFiles, List<String> hisDownFileUrls,
			OcVersion ocVersion, String beginTime, String beginTime2, String cardBeginTime, int m) throws Exception {

		// Downloads and imports the whole-month zip first, when one is offered.
		boolean downFromServer = downloadMonthZip(frame, siteId, remoteMonthFile, hisDownFileUrls, ocVersion,
				cardBeginTime, m);

		// After a month zip import, only file names starting with h and URLs containing /h/ are
		// still fetched one by one. downloadSiteFiles pairs names with URLs by index, so both
		// filters must leave the lists aligned.
		if (downFromServer) {
			if (hisDownFiles != null)
				hisDownFiles = hisDownFiles.stream().filter(s -> s.startsWith("h")).collect(Collectors.toList());
			if (hisDownFileUrls != null)
				hisDownFileUrls = hisDownFileUrls.stream().filter(s -> s.contains("/h/")).collect(Collectors.toList());
		}
		downloadSiteFiles(frame, siteId, hisDownFiles, hisDownFileUrls, ocVersion, beginTime, beginTime2,
				downFromServer, m);

	}

	/**
	 * Returns false without any download when no month file is offered, or when the downloaded zip
	 * is empty. Otherwise it unzips into the month path, calls copyDatabaseFile on the config
	 * path's DBCOMPANY.dll, imports the result into the month's history database and returns true.
	 * downloadFile retries up to four times and then throws.
	 */
	private boolean downloadMonthZip(KSFrame2015 frame, final Integer siteId, RecordByMonth remoteMonthFile,
			List<String> hisDownFileUrls, final OcVersion ocVersion, String cardBeginTime, int idx) throws Exception {
		if (remoteMonthFile == null) {// 按月下载记录
			return false;
		}

		final String siteName = siteLabel(siteId);
		final String downMonth = ocVersion.getDownMonth();
		
		updateProgress(frame, siteName + downMonth, idx, 1, 0, true);

		String filePath = LocalHistoryDBServiceImpl.getInstance().buildHisDbPath(downMonth + "/" + siteId + "/month",
				".zip");
		FileUtil.createFile(filePath);

		String url = remoteMonthFile.getUrl();
		String sitekey = Httptools.getValidateString();
		// When the URL already has a query string, the validate string is joined with & after its
		// first character is dropped; otherwise it is appended whole. The host and a slash are
		// then put in front.
		if (url.contains("?"))
			url = url + "&" + sitekey.substring(1);
		else
			url = url + sitekey;
		url = Httptools.getHisHost() + "/" + url;

		KSScheduleFrom ksSchedule = new KSScheduleFrom("0 KB", 0, "0 m/s");
		updateScheduleProgress(frame, siteName + ocVersion.getDownMonth(), idx, ksSchedule, 1, false);
		downloadFile(url, filePath, 0, 0, new KsCommCommand() {
			@Override
			public void doException(Throwable result) {
			}

			@Override
			public void doCallback(Object result) {
				KSScheduleFrom ksSchedule = (KSScheduleFrom) result;
				updateScheduleProgress(frame, siteName + ocVersion.getDownMonth(), idx, ksSchedule, 1, false);
			}

		});

		// Resets the progress bar between the download and the import.
		setProgressPercent(0);
		updateScheduleProgress(frame, siteName + ocVersion.getDownMonth(), idx, ksSchedule, 1, true);

		File file = new File(filePath);

		// An empty file means the download got no bytes, so the import is skipped and the caller
		// treats the month zip as not downloaded.
		if (file.length() < 1) { // 下载过程中意外中断了
			return false;
		}

		String saveDbPath = LocalHistoryDBServiceImpl.getInstance().buildHisDbPath(downMonth + "/" + siteId + "/month",
				"");

		unzipFile(frame, downMonth, file, saveDbPath, new KsCommCommand() {

			@Override
			public void doException(Throwable result) {
			}

			@Override
			public void doCallback(Object result) {
				KSScheduleFrom ksSchedule = (KSScheduleFrom) result;
			}

		});

		copyDatabaseFile(FileUtil.getConfigPath() + "/DBCOMPANY.dll", saveDbPath);

		String targetDbFileName = LocalHistoryDBServiceImpl.getInstance().getHisDbPath(downMonth);

		importDatabase(saveDbPath, targetDbFileName, new KsCommCommand() {

			@SuppressWarnings("rawtypes")
			@Override
			public void doCallback(Object result) {
				KSScheduleFrom ksSchedule = (KSScheduleFrom) result;
				updateScheduleProgress(frame, siteName + ocVersion.getDownMonth(), idx, ksSchedule, 1, true);
				
			}

			@Override
			public void doException(Throwable result) {
			}

		});
		return true;
	}

	/**
	 * Downloads each site file by its paired URL, unzips it into a path named after the file, and
	 * imports it into the row month's history database. It stops without updating version times
	 * when a file comes back empty. After the loop, updateLocalVersion stores resume times from
	 * the begin times. With no URLs at all, day "31" and step 1 are used.
	 */
	private void downloadSiteFiles(KSFrame2015 frame, Integer siteId, List<String> fileNames, List<String> fileUrls,
			OcVersion ocVersion, String beginTime, String beginTime2, boolean downMonthFromServer, int idx)
			throws Exception {
		String siteName = siteLabel(siteId);
		String downMonth = ocVersion.getDownMonth();
		String nowMonth = currentMonth();

		int url_cnt = 0;
		String downMonth1 = "";
		String sitekey = Httptools.getValidateString();
		if (fileUrls != null && fileUrls.size() > 0) {
			for (String url : fileUrls) {// http下载
				if (frame == null || frame.isClosed())
					break;
				// Names and URLs are matched by position, so fileNames must be at least as long as
				// fileUrls.
				String month = fileNames.get(url_cnt);
				downMonth1 = month;

				// The last processed name is passed to updateLocalVersion as the day part of the
				// end time. Its first character is dropped when the name contains v.
				if (month.contains("v")) {
					downMonth1 = month.substring(1);
				}

				// 连续下载多个
				if (url.contains("?")) {
					url = url + "&" + sitekey.substring(1);
				} else {
					url = url + sitekey;
				}
				// Unlike the month zip URL, no slash is added between the host and the URL here.
				url = Httptools.getHisHost() + url;
				String filePath2 = LocalHistoryDBServiceImpl.getInstance().buildHisDbPath(downMonth + "/" + siteId + "/" + month,
						".zip");

				FileUtil.createFile(filePath2);
				// Progress index of this file within the archive steps; it is one higher when the
				// month zip took step 1.
				int downidx1 = downMonthFromServer ? url_cnt + 2 : url_cnt + 1;

				KSScheduleFrom ksSchedule = new KSScheduleFrom("0 KB", 0, "0 m/s");
				updateScheduleProgress(frame, siteName + downMonth, idx, ksSchedule, downidx1, false);

				downloadFile(url, filePath2, 0, 0, new KsCommCommand() {
					@Override
					public void doCallback(Object result) {
						KSScheduleFrom ksSchedule = (KSScheduleFrom) result;
						updateScheduleProgress(frame, siteName + downMonth, idx, ksSchedule, downidx1, false);
					}

					@Override
					public void doException(Throwable result) {

					}
				});

				// 文件为空时不能继续运行
				File file = new File(filePath2);
				if (file.length() < 1) { // 下载过程中意外中断了
					return;
				}

				String saveDbPath = LocalHistoryDBServiceImpl.getInstance().buildHisDbPath(month, "");

				unzipFile(frame, downMonth, file, saveDbPath, new KsCommCommand() {

					@Override
					public void doException(Throwable result) {
					}

					@Override
					public void doCallback(Object result) {
					}

				});
				String targetDbFileName = LocalHistoryDBServiceImpl.getInstance().getHisDbPath(downMonth);

				importDatabase(saveDbPath, targetDbFileName, new KsCommCommand() {

					@SuppressWarnings("rawtypes")
					@Override
					public void doCallback(Object result) {
						KSScheduleFrom ksSchedule = (KSScheduleFrom) result;
						updateScheduleProgress(frame, siteName + ocVersion.getDownMonth(), idx, ksSchedule,
								downidx1, false);
					}

					@Override
					public void doException(Throwable result) {
					}

				});

				url_cnt++;
			}

			int downidx = downMonthFromServer ? url_cnt + 2 : url_cnt + 1;
			if (downMonth1 != null && !"".equals(downMonth1))
				updateLocalVersion(frame, siteId, ocVersion, nowMonth, downMonth, downMonth1, beginTime, beginTime2, idx,
						downidx);

		} else {
			updateLocalVersion(frame, siteId, ocVersion, nowMonth, downMonth, "31", beginTime, beginTime2, idx, 1);

		}

	}

	/**
	 * Calls copyDatabaseFile from the downloaded database to the target path, then pipes a sqlite3
	 * .dump of the download into sqlite3 on the target through cmd. It needs a Windows shell and
	 * the sqlite3.exe placed in the root path by prepareDatabase. The downloaded database is
	 * deleted afterwards, and errors are rethrown.
	 */
	private void importDatabase(String saveDbPath, String targetDbFileName, KsCommCommand ksCommand) throws Exception {
		try {

			setProgressPercent(0); 
			ksCommand.doCallback(new KSScheduleFrom("0 KB", 0, "0 m/s"));

			copyDatabaseFile(saveDbPath, targetDbFileName);

			// 通过 sqlite3 导出下载的数据库并导入目标数据库
			String shellCommand = "cmd /c  echo .dump | sqlite3 \"" + saveDbPath + "\" | sqlite3  \""
					+ targetDbFileName + "\"";
			Process process = Runtime.getRuntime().exec(shellCommand, null, new File(FileUtil.getRootPath()));

			// stdin and stdout are closed at once, and stderr is read until it ends. The read loop
			// is what keeps this method from returning before the pipeline finishes, and each 500
			// ms of output sends a rising counter as progress.
			process.getOutputStream().close();
			process.getInputStream().close();
			InputStream in1 = process.getErrorStream();
			byte[] brr = new byte[1024 * 1024];
			int hr = 0;
			int x = 0;
			long updateTime = System.currentTimeMillis();

			while ((hr = in1.read(brr)) > 0) {
				if (System.currentTimeMillis() - updateTime > 500) {
					KSScheduleFrom ksSchedule = new KSScheduleFrom("0 KB", x, "0 m/s");
					ksCommand.doCallback(ksSchedule);
					x++;
					updateTime = System.currentTimeMillis();
				}
			}

			in1.close();
			File file = new File(saveDbPath);
			if (file.exists())
				file.delete();
			ksCommand.doCallback(new KSScheduleFrom("0 KB", 100, "0 m/s"));

		} catch (Exception e) {
			PrintInfoUtil.print("历史 复制数据库文件出错！", e);
			throw e;
		}
	}

	/**
	 * Stores the visitor and record resume times one second before the given begin times. For a
	 * begin time of 10:00:00 on some day, 09:59:59 of that day is saved. Errors are only logged.
	 */
	private void updateLocalVersion(final KSFrame2015 frame, final Integer siteId, final OcVersion currentOcVersion,
			final String nowMonth, String downMonth, String dayString, String beginTime, String beginTime2, int idx,
			int downidx) {
		try {
			String curDate = "";
			String curDate2 = "";

			// For the pending month, a missing begin time defaults to downMonth, the day string
			// and 23:59:59. If either time cannot be parsed, nothing is stored.
			if (currentOcVersion.getDownMonth().equals(nowMonth)) {

				String indata = downMonth + "-" + dayString + "  23:59:59";
				if (KSUtil.isEmpty(beginTime))
					beginTime = indata;
				if (KSUtil.isEmpty(beginTime2))
					beginTime2 = indata;
				Date tem = KSUtil.stringDateAndTimeToDate(beginTime);
				if (tem == null)
					return;
				curDate = KSUtil.dateToTimestampString(new Date(tem.getTime() - 1000));
				tem = KSUtil.stringDateAndTimeToDate(beginTime2);
				if (tem == null)
					return;
				curDate2 = KSUtil.dateToTimestampString(new Date(tem.getTime() - 1000));
			} else {// 该月文件下载完成，记录这个月的最后一天23:59:59
				// A past month without begin times is treated as fully covered. Both resume times
				// become its last day at 23:59:59, where getActualMaximum gives 28 to 31. The
				// fill-in runs unless status is already 1, and the month is then marked finished
				// while the window is open.
				if (KSUtil.isEmpty(beginTime) || KSUtil.isEmpty(beginTime2)) {
					Calendar calendar2 = Calendar.getInstance();
					calendar2.setTime(KSUtil.stringToDate(downMonth + "-01"));
					int upMothDays = calendar2.getActualMaximum(Calendar.DAY_OF_MONTH);
					curDate = downMonth + "-" + upMothDays + " 23:59:59";
					curDate2 = curDate;
					if (!NumberUtils.isEqualsInt(currentOcVersion.getStatus(), 1)) {
						downloadInfoAndRecords(frame, currentOcVersion, siteId, idx, downidx - 1, curDate);// 补全
					}
					if (frame != null && !frame.isClosed()) {
						LocalHistoryDBServiceImpl.getInstance().updateVersionStatus(siteId, currentOcVersion.getDownMonth(), 1);
						LocalHistoryDBServiceImpl.getInstance().updateStatus2(siteId, currentOcVersion.getDownMonth(), 1);
					}

				} else {
					// 比下载起始时间少一秒
					Date tem = KSUtil.stringDateAndTimeToDate(beginTime);
					curDate = KSUtil.dateToTimestampString(new Date(tem.getTime() - 1000));
					tem = KSUtil.stringDateAndTimeToDate(beginTime2);
					curDate2 = KSUtil.dateToTimestampString(new Date(tem.getTime() - 1000));
				}

			}
			// Version times are not written once the window has closed.
			if (frame != null && !frame.isClosed() && curDate != null) {
				LocalHistoryDBServiceImpl.getInstance().updateDownTime(siteId, curDate);
				LocalHistoryDBServiceImpl.getInstance().updateDownTime2(siteId, curDate2);
			}

		} catch (Exception e) {
			PrintInfoUtil.print(" 更新本地版本号信息", e);
		}
	}

	/**
	 * 下载名片文件并解压
	 */
	private void downloadCardArchive(KSFrame2015 frame, OcVersion ocVersion) {

		// Downloads the history host URL into a zip named after the version's month, and unzips it
		// to the card database file for the first day of that month. There are no progress
		// callbacks, and errors are only logged.
		try {

			String cardLocation = Httptools.getHisHost() + "";
			String zipPath = LocalHistoryDBServiceImpl.getInstance().buildHisDbPath(ocVersion.getDownMonth(), ".zip");
			downloadFile(cardLocation, zipPath, 0, 0, null);
			String month = ocVersion.getDownMonth();
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(KSUtil.stringToDate(month + "-01"));
			unzipFile(frame, month, new File(zipPath),
					LocalHistoryDBServiceImpl.getInstance().cardDbFile(calendar2.getTime()), null);

		} catch (Exception e) {
			PrintInfoUtil.print("历史 下载名片出错！", e);
		}
	}

	/**
	 * 解压文件
	 * 
	 * @param frame
	 * @param nouse
	 * @param zipfile
	 * @param decompressPath
	 * @param kcc
	 * @throws Exception
	 */
	public void unzipFile(final KSFrame2015 frame, String nouse, final File zipfile, String decompressPath,// 解压路径
			KsCommCommand kcc) throws Exception {
		// Writes every file entry to decompressPath itself, so each entry overwrites the one
		// before; a directory entry only creates that same path as a folder. The second argument
		// is not read. On an IOException the zip is deleted before the rethrow, so the next
		// attempt downloads it again.
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipfile));
			try {
				ZipEntry entry = zin.getNextEntry();
				long totalsize = zipfile.length();
				while (entry != null) { // 一个Entry是一个文件也可能是一个文件夹
					if (entry.isDirectory()) {
						new File(decompressPath).mkdir();
					} else {

						extractEntry(zin, decompressPath, totalsize, kcc);

					}
					zin.closeEntry();
					entry = zin.getNextEntry();
				}
			} finally {
				zin.close();
			}

			PrintInfoUtil.print("解压完成！");

		} catch (IOException ioe) {
			if (zipfile != null && zipfile.exists()) {
				boolean del = zipfile.delete();
				PrintInfoUtil.print("删除文件 del" + del);
			}

			PrintInfoUtil.print("解压文件出错 zipfile： " + zipfile, ioe);
			throw ioe;
		}
	}

	/**
	 * Copies one entry in 4 KB chunks. The percent is this entry's uncompressed bytes over the
	 * zip's compressed size, so it can pass 100 for data that compresses well. The speed text
	 * shows the current chunk size.
	 */
	private void extractEntry(ZipInputStream zin, String decompressPath, long totalsize, KsCommCommand kcc)
			throws IOException {

		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(decompressPath));

		try {
			byte[] buffer = new byte[4096];
			int len = 0;
			long last = 0;
			while ((len = zin.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
				if (kcc != null) {
					String schedule[] = formatSpeed(len, totalsize); // 格式化下载进度
					if (kcc != null) {
						last = last + len;
						kcc.doCallback(new KSScheduleFrom(schedule[1],
								NumberUtils.object2long((last / (totalsize * 1.0)) * 100), schedule[0]));
					}
				}
			}
		} finally {
			outputStream.close();
		}
	}

	/**
	 * A first request reads only the Content-Length, floored at 1 so the percent never divides by
	 * zero. A second request with a Range header from startLen writes the body into the file at
	 * that offset. On failure it calls itself with num + 1 and rethrows once num reaches 3, so
	 * callers passing 0 get four attempts.
	 */
	public void downloadFile(String url, String filePath, long startLen, final int num, final KsCommCommand kcc)
			throws Exception {
		try {
			setProgressPercent(0);
			if (kcc != null)
				kcc.doCallback(new KSScheduleFrom("0 KB", 0, "0 m/s"));
			OkHttpClient client = Httptools.getClient();

			Request request = new okhttp3.Request.Builder().url(url).build();
			Response response = client.newCall(request).execute();

			long length = response.body().contentLength();
			if (length < 1)
				length = 1;
			response.close();

			File file = new File(filePath);
			// An existing file is recreated empty and startLen is set to 0, so a retry of an
			// existing file starts from the first byte. A new file keeps the given offset.
			if (file != null && file.exists()) {
				boolean del = file.delete();
				boolean create = file.createNewFile();
				startLen = 0;

			} else {
				boolean create = file.createNewFile();
			}
			Request request2 = new okhttp3.Request.Builder().url(url).addHeader("RANGE", "bytes=" + startLen + "-")
					.build();
			Response response2 = client.newCall(request2).execute();
			RandomAccessFile out = null;
			try {
				// 获得输入流
				InputStream in = response2.body().byteStream();

				out = new RandomAccessFile(filePath, "rw");

				out.seek(startLen);
				byte[] bytes = new byte[1024];
				int len = 0;
				// 每隔50ms回调一次 下载进度
				long lastTime = System.currentTimeMillis();
				long endTime = System.currentTimeMillis();
				while ((len = in.read(bytes)) != -1) {
					out.write(bytes, 0, len);
					startLen += len;
					// Worked case: length 2,097,152 with 1,048,576 bytes read after 2 seconds
					// gives a percent of 50 and a speed of 524,288 bytes per second. formatSpeed
					// turns those into 512.00KB/s and 2.00MB.
					double pro = ((startLen) / (length * 1.0)) * 100;

					double totalTimes = Math.abs(System.currentTimeMillis() - lastTime) * 1.0 / 1000.0;
					if (totalTimes == 0)
						totalTimes = 1;
					double speed = ((startLen) / totalTimes) * 1.0;

					// Progress callbacks go out at most about every 50 ms, plus once when the
					// percent is exactly 100.
					if ((Math.abs(System.currentTimeMillis() - endTime) > 50 || pro == 100) && kcc != null) {
						endTime = System.currentTimeMillis();
						String schedule[] = formatSpeed(speed, length);
						kcc.doCallback(new KSScheduleFrom(schedule[1], NumberUtils.object2long(pro), schedule[0]));
							 
					}
					PrintInfoUtil.print("Downloaded " + startLen + " bytes, progress: " + pro + " url： " + url + " filePath: "
							+ filePath);
				}
				in.close();
			} finally {
				if (out != null)
					out.close();
				response2.close();
			}

		} catch (Exception e) {
			PrintInfoUtil.print("下载文件出错 num: " + num, e);
			if (num >= 3)
				throw e;
			downloadFile(url, filePath, startLen, num + 1, kcc);
		}
	}

	/**
	 * 格式化下载速度
	 * 
	 * @param len
	 *            当前下载速度
	 * @param total
	 * @return
	 */
	private String[] formatSpeed(double len, long total) {

		// Returns the speed text first and the total size second, each with two decimals. Values
		// under one MiB are shown in KB, so 524,288 becomes 512.00KB/s and 3,145,728 becomes
		// 3.00MB.
		DecimalFormat pattern = new DecimalFormat("0.00");

		double speed = len / (1024.0 * 1024.0);
		String unit = "";
		if (speed < 1) {
			unit = pattern.format(speed * 1024.0) + "KB/s";
		} else {
			unit = pattern.format(speed) + "MB/s";
		}

		double al = total * 1.0 / (1024.0 * 1024.0);

		String all = "";
		if (al < 1) {
			all = pattern.format((total * 1.0) / 1024.0) + "KB";
		} else {
			all = pattern.format(al) + "MB";
		}

		return new String[] { unit, all };
	}

	/**
	 * Same month string as downloadHistory computes, read from MainCtrl's pending date at call
	 * time.
	 */
	private String currentMonth() {
		SimpleDateFormat yyyyMM = new SimpleDateFormat("yyyy-MM");
		Date date = MainCtrl.getInstance().getPendingDate();
		String nowMonth = yyyyMM.format(date);
		return nowMonth;
	}

	/**
	 * Sets the day of the month first and then adds one month, so the result is day N of the
	 * following month; December moves into January of the next year. The same pattern is used to
	 * parse and to format, and in yyyy-MM-dd 00:00:00 the zeros are literal, so the time is always
	 * midnight. Unparsable input is returned unchanged.
	 */
	public static String getNextMonthDay(String inDate, String format, int day) {
		// 获取当前月下个月第N天
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			Date date = sdf.parse(inDate);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.DATE, day);
			cal.add(Calendar.MONTH, 1);
			return sdf.format(cal.getTime());
		} catch (Exception e) {
			PrintInfoUtil.print("获取指定日期下个月的第N天", e);
		}
		return inDate;

	}

	/**
	 * Fill-in pass for one month. It first saves the server's visitors and records for the day in
	 * endTime, the first 11 characters sent as fixDate. It then compares local per-day visitor
	 * counts, from the month start to endTime, with the per-day server counts in
	 * newDialogNumByDays from the most recent count response. Days with fewer local rows are
	 * logged and downloaded again in pages of 500. Errors are rethrown.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void downloadInfoAndRecords(final KSFrame2015 frame, OcVersion ocVersion, int siteId, int idx, int i,
			String endTime) throws Exception {
		if (frame == null || frame.isClosed())
			return;

		try {
			String siteName = siteLabel(siteId);
			updateProgress(frame, siteName + ocVersion.getDownMonth(), idx, i + 1, new Random().nextInt(80), true);

			Map reqParamMap = new HashMap();
			reqParamMap.put("siteId", siteId);
			reqParamMap.put("fixDate", endTime.substring(0, 11));

			KsMessage ksMsg;
			List<OcHdVisitorInfoForm> visitorInfoList = null;
			List<OcHdDialogRecordForm> dialogRecordList = null;

			// The JSON setting is read once here and reused for every paged request below.
			String a_http_json = MySetupDao.newInstance().getBaseConfigValue("a_http_json");
			if (KS.isHttpResJson && (KSUtil.isEmpty(a_http_json) || NumberUtils.object2boolean(a_http_json)))
				ksMsg = (KsMessage) Httptools.requestCoreJson("his_infoAndRecord_getByDate", reqParamMap,
						KSInfoAndRecord.class);
			else
				ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_qicc", reqParamMap);
			if (ksMsg.getCode() != 8)
				throw new ServerException(ksMsg.getCode());

			updateProgress(frame, siteName + ocVersion.getDownMonth(), idx, i + 1, 100, true);

			Object obj = ksMsg.getBean();
			Map resultMap = null;
			KSInfoAndRecord hisdb = null;
			if (obj instanceof KSInfoAndRecord) {
				hisdb = (KSInfoAndRecord) obj;
				visitorInfoList = hisdb.getInfo();
				dialogRecordList = hisdb.getRec();
			} else {
				resultMap = (Map) obj;
				visitorInfoList = (List<OcHdVisitorInfoForm>) resultMap.get("info");
				dialogRecordList = (List<OcHdDialogRecordForm>) resultMap.get("rec");
			}

			// 保存访客信息
			if (visitorInfoList != null)
				saveVisitorInfo(frame, visitorInfoList, ocVersion.getDownMonth(), idx, i + 1);
			// 保存历史对话记录
			if (dialogRecordList != null)
				saveDialogRecords2(frame, dialogRecordList, ocVersion.getDownMonth(), idx, i + 1);

			updateProgress(frame, siteName + ocVersion.getDownMonth(), idx, i + 1, i + 1, false);

			String beginTime = ocVersion.getDownMonth() + "-01 00:00:00";

			Map map = new HashMap();
			List<KSInfoNum> infoNumList = LocalHistoryDBServiceImpl.getInstance().queryInfoNums(siteId, beginTime,
					endTime, ocVersion.getDownMonth());
			for (KSInfoNum node : infoNumList) {
				map.put(node.getCurEnterTime(), node.getNum());
			}

			// 记录服务器条数多于本地条数的日期
			PrintWriter printWriter = PrintInfoUtil.validateVisitorInfoPrint(getCurrentCustomer());
			List<Map> newDialogNumByDays2 = new ArrayList<Map>();
			int num = 0;
			int pageStart = 0;
			if (newDialogNumByDays != null && newDialogNumByDays.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (Map<String, String> nineDay : newDialogNumByDays) {
					sb.setLength(0);

					String day = KSUtil.getString(nineDay.get("days"));
					int serverDayCount = NumberUtils.object2int(nineDay.get("dialogNum"));
					int localDayCount = KSUtil.getInt((Integer) map.get(day));
					// Only days where the local count is below the server count are kept. num sums
					// their server dialog and record counts and is the progress denominator; it is
					// at least 1 whenever a day is kept, since that day's server count exceeds the
					// local count.
					if (localDayCount < serverDayCount) {
						if (printWriter != null) {
							sb.append(KSUtil.dateToTimestampString(new Date())).append("\t");
							sb.append(" 站点id：").append(siteId);
							sb.append(" 站点名称：").append(siteName);
							sb.append(" 日期：").append(day);
							sb.append(" 服务器条数：").append(serverDayCount);
							sb.append(" 本地条数：").append(localDayCount);
							printWriter.println(sb.toString());
							printWriter.flush();
						}
						num += serverDayCount + NumberUtils.object2int(nineDay.get("recordNum"));
						newDialogNumByDays2.add(nineDay);
					}
				}
			}
			if (newDialogNumByDays2.size() > 0) {

				int pageRecNum = 500; // 每次请求的记录数

				for (Map<String, String> dayMap : newDialogNumByDays2) {
					Long beginRecId = null, endRecId = null;
					Map reqParamMap2 = new HashMap();
					reqParamMap2.put("siteId", siteId);
					reqParamMap2.put("perRecords", pageRecNum);
					String day = KSUtil.getString(dayMap.get("days"));
					int serverDayCount = NumberUtils.object2int(dayMap.get("dialogNum"));
					int recordCount = NumberUtils.object2int(dayMap.get("recordNum"));
					reqParamMap2.put("beginTime", day + " 00:00:00");
					reqParamMap2.put("endTime", day + " 23:59:59");
					if (serverDayCount > 0) {
						int idx2 = 1;
						// Visitors for the day are paged by enter time until a page is null or
						// shorter than 500. The first and last record ids seen set the id range
						// used by the record pages below.
						while (true) {
							reqParamMap2.put("times", idx2);
							if (frame == null || frame.isClosed())
								break;
							if (KS.isHttpResJson && (KSUtil.isEmpty(a_http_json)
									|| NumberUtils.object2boolean(a_http_json)))
								ksMsg = (KsMessage) Httptools.requestCoreJson("his_visitorInfo_queryByEnterTime",
										reqParamMap2, OcHdVisitorInfoForm.class);
							else
								ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_qibe", reqParamMap2);
							if (ksMsg.getCode() != 8)
								throw new ServerException(ksMsg.getCode());
							List<OcHdVisitorInfoForm> visitorInfoList2 = (List<OcHdVisitorInfoForm>) ksMsg.getBean();
							// 保存访客信息
							if (visitorInfoList2 != null && visitorInfoList2.size() > 0) {
								if (beginRecId == null)
									beginRecId = visitorInfoList2.get(0).getRecId();
								int size = visitorInfoList2.size();
								if (size > 0) {
									size--;
									endRecId = visitorInfoList2.get(size).getRecId();
								}
								KSUtil.dateToTimestampString(
										saveVisitorInfo(frame, visitorInfoList2, ocVersion.getDownMonth(), idx, i + 1));
								pageStart += size;
								int progress = pageStart * 100 / num;
								updateProgress(frame, siteName + ocVersion.getDownMonth(), idx, i + 1, progress,
										false);
							}
							if (visitorInfoList2 == null || visitorInfoList2.size() < pageRecNum)
								break;
							idx2++;
						}
					}
					// Records are paged by add time up to the current moment, limited to the recId
					// range of the visitors just fetched. With no visitor pages, both range ends
					// stay null.
					String lastConvertTime = KSUtil.dateToTimestampString(new Date());
					if (recordCount > 0) {
						int idx2 = 1;
						while (true) {
							reqParamMap2.put("times", idx2);
							reqParamMap2.put("startRecId", beginRecId);
							reqParamMap2.put("endRecId", endRecId);
							reqParamMap2.put("lastConvertTime", lastConvertTime);
							if (frame == null || frame.isClosed())
								break;
							if (KS.isHttpResJson && (KSUtil.isEmpty(a_http_json)
									|| NumberUtils.object2boolean(a_http_json)))
								ksMsg = (KsMessage) Httptools.requestCoreJson("his_dialogRecord_queryByAddTime",
										reqParamMap2, OcHdDialogRecordForm.class);
							else
								ksMsg = (KsMessage) Httptools.requestShortCore("oc_his_qrbe", reqParamMap2);
							if (ksMsg.getCode() != 8)
								throw new ServerException(ksMsg.getCode());
							List<OcHdDialogRecordForm> dialogRecordList2 = (List<OcHdDialogRecordForm>) ksMsg.getBean();
							if (dialogRecordList2 != null) {
								// 保存历史对话记录
								saveDialogRecords2(frame, dialogRecordList2, ocVersion.getDownMonth(), idx, i + 1);
								pageStart += dialogRecordList2.size();
								int progress = pageStart * 100 / num;
								updateProgress(frame, siteName + ocVersion.getDownMonth(), idx + 1, i + 1, progress,
										false);
							}
							if (dialogRecordList2 == null || dialogRecordList2.size() < pageRecNum)
								break;
							idx2++;
						}
					}
					reqParamMap2.clear();
				}
			}

			updateProgress(frame, siteName + ocVersion.getDownMonth(), idx, i + 1, 100, false);

		} catch (Exception e) {
			PrintInfoUtil.print("下载补全历史记录出错", e);
			throw e;
		}

	}

	/**
	 * 保存访客信息到历史数据库
	 */
	private Date saveVisitorInfo(KSFrame2015 frame, List<OcHdVisitorInfoForm> visitorInfoList, String month, int idx,
			int i) throws Exception {
		// Saves visitors into the given month's database with a callback that ignores progress and
		// errors, and returns the date that saveVisitorInfos returns. The frame and step arguments
		// are not read.
		return LocalHistoryDBServiceImpl.getInstance().saveVisitorInfos(visitorInfoList, month,
				new KsCommCommand() {
					@Override
					public void doException(Throwable ex) {

					}

					@Override
					public void doCallback(Object result) {

					}
				}, true);
	}

	/**
	 * Saves dialog records into the given month's database with a callback that ignores progress
	 * and errors; the frame and step arguments are not read.
	 */
	private void saveDialogRecords2(KSFrame2015 frame, List<OcHdDialogRecordForm> dialogRecordList, String month,
			int idx, int i) throws Exception {

		LocalHistoryDBServiceImpl.getInstance().saveDialogRecords(dialogRecordList, month, new KsCommCommand() {
			@Override
			public void doException(Throwable ex) {
			}

			@Override
			public void doCallback(Object result) {
			}
		}, true);
	}

	/*
	 * 按月下载失败通用错误提示
	 */
	private void showDownloadError(final KSFrame2015 frame, final OcVersion os, Throwable ex) {
		// Shows a three-second error tip naming the site and month on the display thread. It only
		// appears when the frame is a HistoryRecord, and is anchored to the parent of its site
		// tree.
		if (frame == null || frame.isClosed())
			return;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (frame instanceof HistoryRecord) {
					HistoryRecord historyRecord = (HistoryRecord) frame;
					String siteName = siteLabel(os.getSiteId());

					SWTUtil.show3SecondErrorTip(historyRecord.getSiteTree().getParent(),
							"【" + siteName + os.getDownMonth() + "】 由于网络或超时等原因下载失败，请重试");
				}
			}
		});
	}

	/**
	 * 有效对话设置
	 */
	public CcDialogQualitySetForm getDialogQualitySetForm() {
		// Null until a month download returns quality settings or the setter is called;
		// queryHistoryVisitors copies whatever is here into each query form.
		return qualitySetForm;
	}

	/**
	 * Replaced again by the next month download whose response carries settings.
	 */
	public void setDialogQualitySetForm(CcDialogQualitySetForm qualitySetForm) {
		this.qualitySetForm = qualitySetForm;
	}

	/**
	 * 更新下载进度
	 * 
	 * @param frame
	 * @param title
	 *            站点及月份
	 * @param total
	 *            总次数
	 * @param current
	 *            当前第几次
	 * @param percent
	 *            当前这次的进度 0-100
	 * @param downloading
	 *            true:正在从服务器下载，false:正在保存到本地
	 */
	private void updateProgress(KSFrame2015 frame, String title, int total, int current, int percent,
			boolean downloading) {
		// Overall percent is ((current - 1) * 100 + percent) / total, clamped to 0 to 100 with
		// total at least 1. Example: total 11, current 5, percent 40 gives 440 / 11 = 40. The text
		// adds current/total and, when not downloading, a saving suffix.
		if (frame == null || frame.isClosed())
			return;
		frame.setProgressText(KSUtil.getPromptingString(Messages.history_downloaddata, title) + " (" + current + "/"
				+ total + ")" + (downloading ? "" : " 保存中"));
		int totalPercent = Math.max(0, Math.min(100, ((current - 1) * 100 + percent) / Math.max(total, 1)));
		frame.setProgressValue(totalPercent, totalPercent + "%");
	}

	/**
	 * 设置进度条百分比，0 时重置进度条
	 * 
	 * @param percent
	 */
	private void setProgressPercent(int percent) {
		// Writes straight to the history window with no display-thread dispatch; 0 resets the bar
		// before each download or import.
		if (historyRecord == null || historyRecord.isClosed())
			return;
		historyRecord.setProgressValue(percent, percent + "%");
	}

	/**
	 * 设置界面是否忙碌
	 * 
	 * @param busy
	 */
	private void setBusy(final boolean busy) {

		// Checks the window once at call time and then posts the change to the display thread. It
		// shows or hides the progress bar and clears its text.
		if (historyRecord == null || historyRecord.isClosed())
			return;

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				historyRecord.setProgressVisible(busy);
				historyRecord.setProgressText(null);
			}
		});
	}

}
