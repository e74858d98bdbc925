/*
 * Singleton controller that runs one embedded customer-service SDK conversation in an SWT client:
 * it initialises the SDK, enters or restores a dialog, polls for new messages and draws records
 * into a bound ManaulMessageRecord view. startSdk runs first, and its success may call
 * openWindows. When gotoDialog succeeds there, dialogReady is set and the one-second poller starts
 * calling requestMessage; each batch it returns is handled by handleSdkMessage on messageExecutor.
 * bindRecordView supplies the UI target, and showRecords, showRecord, pushVisitorInfo and
 * setDialogStatus return without drawing until it has been called. Robot and self-service HTML is
 * rewritten with jsoup so clickable items write an escaped, §-separated command into
 * document.title. The newest record is stored as JSON under ETE_INFO_ keys on saveExecutor, and
 * loadPreRecId reads one of these keys back to find an earlier conversation.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.callback.SdkGotoDialogCallBack;
import cn.jalsavel.callback.SdkInitCallBack;
import cn.jalsavel.callback.SdkQueryRecordCallback;
import cn.jalsavel.callback.SdkRequestMessageCallback;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SdkHttpUtils;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.main.manual.ManaulEvaluate;
import cn.jalsavel.main.manual.ManaulMessageRecord;
import cn.jalsavel.main.manual.ManualCustomer;
import cn.jalsavel.main.message.KSMessageRecordAbstract;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.sdk.SdkData;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkMessage;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.config.ModelAppInfo;
import cn.jalsavel.web.form.sdk.config.ModelVisitorInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * memoryService, dbService and myDao come from BaseCtrl. State here is touched from Jobs, SDK
 * callbacks, the poller and both executors; only dialogReady is volatile and only receivedLocalIds
 * is a concurrent collection.
 */
public class EteSysCtrl extends BaseCtrl {

	/**
	 * View that records are drawn into; it stays null until bindRecordView is called, and most
	 * drawing methods return early while it is null.
	 */
	private ManaulMessageRecord messageRecord;
	/**
	 * SDK state such as app info, visitor info, recId and compId; httpUtils is built on this same
	 * object, so values it stores are read here.
	 */
	private SdkData sdkData;
	private SdkHttpUtils httpUtils;
	/**
	 * Set after a successful SDK init; when non-empty, this nickname replaces the sender name on
	 * the record types chosen by needsSenderName.
	 */
	private String externalNickname;
	private String externalAvatar;

	private LocalDBSDKImpl localDb;

	// 数字匹配
	private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");

	/**
	 * localIds of history records already drawn by loadDialogRecords; a polled 713/716 message
	 * whose localId is in this set is saved but not drawn again. It is cleared when a dialog ends,
	 * and is concurrent because history callbacks write it while messageExecutor tasks read it.
	 */
	private Set<String> receivedLocalIds = new CopyOnWriteArraySet<>();

	/**
	 * Set by updateShellState; true means the shell was put in its new-message state, which
	 * bindRecordView clears.
	 */
	private Boolean windowOpened = false;
	/**
	 * Gates the poller: RequestMessageThread does nothing while this is false. gotoDialog success
	 * sets it true and an end message (705/715) sets it false.
	 */
	private volatile Boolean dialogReady = false;

	private static int cpuCount = Runtime.getRuntime().availableProcessors();

	/**
	 * Static, but created by the private constructor, so it exists only after the first
	 * getInstance call.
	 */
	private static ExecutorService messageExecutor;

	/**
	 * Runs the JSON writes of saveRecordAsync and saveRecordLog off the calling thread.
	 */
	private static ExecutorService saveExecutor;

	/**
	 * The only instance is created by TdHolder on the first getInstance call, so the executors and
	 * the poller start at that moment.
	 */
	private EteSysCtrl() {
		localDb = LocalDBSDKImpl.getInstance();
		sdkData = new SdkData();
		httpUtils = new SdkHttpUtils(sdkData);

		// The pool fills cpuCount threads, then queues 5 tasks, then adds threads up to
		// cpuCount*2; past that, CallerRunsPolicy runs the save on the submitting thread instead
		// of dropping it. With 4 CPUs: 4 running, 5 queued and 4 more threads, so the 14th save in
		// flight runs in the caller.
		saveExecutor = new ThreadPoolExecutor(cpuCount, cpuCount * 2, 1L, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>(5), new ThreadPoolExecutor.CallerRunsPolicy());

		// First run comes 5 s after construction and then one every second, on a scheduled pool of
		// its own; fixed-rate runs of the same task never overlap.
		Executors.newScheduledThreadPool(cpuCount).scheduleAtFixedRate(new RequestMessageThread(), 5, 1, TimeUnit.SECONDS);

		// This pool has the same sizing as saveExecutor. When it is full, handleSdkMessage runs on
		// the callback thread that submitted it. Messages from one poll are handled in order by a
		// single task.
		messageExecutor = new ThreadPoolExecutor(cpuCount, cpuCount * 2, 1L, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>(5), new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * 接收消息线程
	 *
	 */
	public class RequestMessageThread implements Runnable {

		@Override
		public void run() {
			if (dialogReady) {
				requestMessages();
			}
		}

		private void requestMessages() {
			// The recId is read from sdkData at every tick, so a new dialog's recId is polled
			// without restarting the poller.
			httpUtils.requestMessage(NumberUtils.object2String(sdkData.getRecId()), new SdkRequestMessageCallback() {
				@Override
				public void onSuccess(List<SdkMessage> messages) {
					messageExecutor.submit(() -> {
						for (SdkMessage sdkMessage : messages) {
							// 处理消息
							handleSdkMessage(sdkMessage);
						}
					});
				}

				// Errors are only logged; the next tick, a second later, asks again.
				public void onError(int code, String error) {
					PrintInfoUtil.print("SDK接收消息线程错误");
				}

				@Override
				public void onSuccess() {
					PrintInfoUtil.print("SDK接收消息线程,但是sdk未初始化");
				}
			});
		}
	}

	/**
	 * Holder idiom: class initialisation creates the instance once, thread-safely, on first
	 * access.
	 */
	private static class TdHolder {
		private static EteSysCtrl instance = new EteSysCtrl();
	}

	public static EteSysCtrl getInstance() {
		return TdHolder.instance;
	}

	/**
	 * 启动kssdk
	 */
	public void startSdk() {
		// The Job returns OK as soon as initSdk has been issued; all follow-up work happens in the
		// callback.
		new Job("initEteSdk") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				httpUtils.initSdk(new SdkInitCallBack() {
					@Override
					public void onSuccess() {
						PcCustomerInfo pcCustomerInfo = (PcCustomerInfo) memoryService.getCustInfo();
						ModelAppInfo appInfo = sdkData.getAppInfo();
						// Without app info, the nickname, avatar and title are left unset.
						if (appInfo == null) {
							return;
						}
						// 判断是否是同一主账号
						if (isSameComp(pcCustomerInfo, appInfo)) {
							// Same company: the flag is cleared and the shell returns to
							// CSashForm; the two checks below are guarded by !isSameComp, so no
							// unread mark or dialog is opened in this case.
							KS.KST168168 = false;
							restoreMainShell();
						}
						// 判断未读标识
						if (!isSameComp(pcCustomerInfo, appInfo) && NumberUtils.object2boolean(appInfo.getHadNewMessage())) {
							// The unread mark is raised only for a different company whose app
							// info reports hadNewMessage.
							updateShellState(true);
						}
						// 进入会话
						if (!isSameComp(pcCustomerInfo, appInfo) && appInfo.getRecId() != null) {
							// A recId in the app info means a dialog is in progress, so it is
							// entered again automatically.
							openWindows();
						}
						// Assigned before updateDialogTitle reads them; later messages and records
						// use these values for sender names.
						EteSysCtrl.this.externalNickname = getUnifiedNickname();
						EteSysCtrl.this.externalAvatar = getUnifiedAvatar();

						updateDialogTitle(externalNickname, externalAvatar);
					}

					@Override
					public void onError(int code, String error) {
						PrintInfoUtil.print("初始化SDK失败");
						// A failed init falls back to the main shell view the same way as the
						// same-company case.
						KS.KST168168 = false;
						restoreMainShell();
					}
				});
				return Status.OK_STATUS;

			}

		}.schedule();
	}

	private void updateDialogTitle(String nickname, String url) {
		MainCtrl.getInstance().getMainShell().getKsDialogList().updateTitle(nickname, url);
	}

	private void restoreMainShell() {
		// Moves onto the UI thread, then waits 2000 ms before refreshing the dialog list and
		// selecting the CSashForm panel.
		Display.getDefault().asyncExec(() -> Display.getDefault().timerExec(2000, () -> {
			KSVerShell mainShell = MainCtrl.getInstance().getMainShell();
			mainShell.getKsDialogList().refreshCurrentView();
			mainShell.selectedItem(CSashForm.class);
		}));
	}

	/**
	 * 记录面板绑定
	 */
	public void bindRecordView(ManaulMessageRecord messageRecord) {
		// The binding comes first so that the status, toolbar and record calls below have a
		// target.
		this.messageRecord = messageRecord;
		// A new-message state raised before the view existed is cleared; updateShellState(false)
		// also stores the last local record again.
		if (getWindowOpened()) {
			updateShellState(false);
		}

		ModelVisitorInfo visitorInfo = getVisitorInfo();
		// 刷新等待中
		setDialogStatus(3);
		// No live visitor: show the previous conversation found by loadPreRecId instead. Each exit
		// path resets the status from 3 back to 0.
		if (visitorInfo == null) {
			// 获取上次会话信息
			Long recId = loadPreRecId();
			if (recId == null) {
				setDialogStatus(0);
				return;
			}
			// Synchronous overload, unlike the callback one in loadHdRecords; the toolbar is
			// hidden because there is no live visitor.
			SdkHdVisitorInfoForm hdVisitorInfoForm = httpUtils.queryDialogHdRecords(recId);
			this.messageRecord.setVisitorInfoForm(hdVisitorInfoForm);
			this.messageRecord.setToolBarVisible2(false);
			showRecords(new ArrayList<>(), hdVisitorInfoForm.getRecId());
			setDialogStatus(0);
			return;
		}
		// Live visitor: history arrives asynchronously, so the setDialogStatus(0) below can run
		// before the records are drawn.
		loadDialogRecords(visitorInfo.getRecId(), visitorInfo.getVisitorId());
		pushVisitorInfo(visitorInfo);
		setDialogStatus(0);
	}

	public ModelVisitorInfo getVisitorInfo() {
		return sdkData.getVisitorInfo();
	}

	/**
	 * appInfo.preRecId wins; otherwise the JSON saved by saveRecordLog under
	 * ETE_INFO_<compId>_<customerId> is parsed for its recId, e.g. compId 10 and customerId 7 give
	 * key ETE_INFO_10_7. Returns null when neither exists or app info is missing.
	 */
	private Long loadPreRecId() {
		ModelAppInfo appInfo = sdkData.getAppInfo();
		if (appInfo == null) {
			KSUtil.getPromptingString("[loadPreRecId]初始化异常");
			return null;
		}
		Integer preRecId = appInfo.getPreRecId();
		if (preRecId != null) {
			return NumberUtils.object2long(preRecId);
		}
		PcCustomerInfo pcCustomerInfo = (PcCustomerInfo) super.memoryService.getCustInfo();
		String pcKey = "ETE_INFO_" + NumberUtils.object2String(pcCustomerInfo.getBaseCompId()) + "_" + NumberUtils.object2String(pcCustomerInfo.getBaseCustomerId());
		String value = MySetupDao.newInstance().getRecLogValue(pcKey);
		// 会话信息
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		return FastjsonUtils.newInstance().gsonToBean(value, SdkTdDialogRecordForm.class).getRecId();
	}

	/**
	 * 自动进入窗口
	 */
	public void openWindows() {
		new Job("openWindows") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				SdkGotoDialogCallBack sdkGotoDialogCallBack = new SdkGotoDialogCallBack() {

					@Override
					public void onSuccess(ModelVisitorInfo visitorInfo) {
						// dialogReady is set first so polling starts, then the visitor panel and
						// toolbar are updated.
						dialogReady = true;
						pushVisitorInfo(visitorInfo);
						setRecordToolBarVisible(true);
					}

					public void onSuccess() {
					}

					@Override
					public void onError(int code, String error) {
						// Only error code 8 puts the send arrow back to state 0; other errors
						// leave it unchanged.
						if (8 == code) {
							setDialogStatus(0);
						}
					}
				};
				httpUtils.gotoDialog(sdkGotoDialogCallBack);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public void setRecordToolBarVisible(boolean b) {
		if (messageRecord == null) {
			return;
		}
		messageRecord.setToolBarVisible2(b);
	}

	/**
	 * 更新Sdk访客信息
	 */
	public void pushVisitorInfo(ModelVisitorInfo visitorInfo) {
		// BeanUtils copies properties with matching names into the form type that the view
		// expects; a copy exception is swallowed, which leaves the form partly or wholly unfilled.
		if (messageRecord == null) {
			return;
		}
		SdkTdVisitorInfoForm infoForm = new SdkTdVisitorInfoForm();
		try {
			BeanUtils.copyProperties(infoForm, visitorInfo);
		} catch (Exception e) {
		}
		messageRecord.setVisitorInfoForm(infoForm);
	}

	/**
	 * 加载会话消息
	 * 
	 * @param recId 会话记录ID
	 * @param visitorId 访客ID
	 */
	private void loadDialogRecords(Long recId, String visitorId) {

		// Each localId is recorded before drawing so that polled duplicates are skipped, and each
		// record's content is decorated with its own localId.
		SdkQueryRecordCallback sdkQueryRecordCallback = new SdkQueryRecordCallback() {

			@Override
			public void onSuccess(Long recId, List<SdkTdDialogRecordForm> recordForms) {
				// 修饰唯一id
				for (SdkTdDialogRecordForm recordForm : recordForms) {
					receivedLocalIds.add(recordForm.getLocalId());
					String recContent = decorateRecordContent(recordForm.getRecContent(), recordForm.getLocalId());
					recordForm.setRecContent(recContent);
				}
				// Draw the records, store the batch in the local DB under visitorId, then persist
				// only the last record as the ETE_INFO_<visitorId> entry.
				showRecords(recordForms, recId);
				localDb.saveRecordsBatch(visitorId, recordForms);
				if (!CollectionUtils.isEmpty(recordForms)) {
					// 消息写入localstorage
					SdkTdDialogRecordForm sdkTdDialogRecordForm = recordForms.get(recordForms.size() - 1);
					EteSysCtrl.this.saveRecordAsync(sdkTdDialogRecordForm);
				}
			}

			@Override
			public void onSuccess() {

			}

			public void onError(int code, String error) {

			}
		};
		httpUtils.queryDialogRecords(recId, sdkQueryRecordCallback);
	}

	/**
	 * 处理sdk返回的消息（消息显示、会话结束、评价、撤回）
	 */
	private void handleSdkMessage(SdkMessage sdkMessage) {
		PrintInfoUtil.print("sdk返回的消息进行处理： " + Thread.currentThread().getName() + "  sdkMessage: " + JSON.toJSONString(sdkMessage));
		SdkTdDialogRecordForm sdkTdDialogRecordForm = new SdkTdDialogRecordForm();

		Long id = sdkMessage.getReceiverIds();// 当前记录ID
		String senderName = sdkMessage.getSenderName();
		String msgContent = sdkMessage.getMsgContent();
		Date sendTime = sdkMessage.getSendTime(); // 消息发送时间
		String localId = sdkMessage.getLanguageType();// 客户端唯一标识

		// A current visitor is required here; its id keys the local DB write below.
		String visitorId = getVisitorInfo().getVisitorId();
		int msgType = NumberUtils.object2int(sdkMessage.getMsgType());
		switch (msgType) {
		// Both 713 and 716 are stored and shown as records of recType 2.
		case 713:
		case 716:

			sdkTdDialogRecordForm.setRecId(id);
			sdkTdDialogRecordForm.setSenderName(senderName);
			sdkTdDialogRecordForm.setCompId(sdkData.getCompId());
			sdkTdDialogRecordForm.setRecType(2);
			msgContent = decorateRecordContent(msgContent, localId);
			sdkTdDialogRecordForm.setRecContent(msgContent);
			sdkTdDialogRecordForm.setAddTime(sendTime);
			sdkTdDialogRecordForm.setLocalId(localId);

			// 更新本地消息记录
			localDb.saveRecordWithCallback(visitorId, sdkTdDialogRecordForm, null);
			// 判断本地是否已经接收
			if (!receivedLocalIds.contains(sdkTdDialogRecordForm.getLocalId())) {
				// 显示消息
				showRecord(sdkTdDialogRecordForm);
			}

			// Checked on the UI thread: if the manual message page is not on screen, the
			// new-message state is raised; otherwise this message becomes the persisted last
			// record.
			Display.getDefault().asyncExec(() -> {
				if (!isManualCustomerShown()) {// 未选中手动邀请页面
					updateShellState(true);
				} else {
					saveRecordAsync(sdkTdDialogRecordForm);
				}
			});

			break;
		case 705:
		case 715:
			// 705 直接结束，715 需带结束标识
			if (msgType == 705 || msgContent.contains("sdk_content_end_black")) {
				// Clearing dialogReady stops the poller until a later gotoDialog success sets it
				// again; receivedLocalIds is emptied so the next dialog starts fresh.
				ModelVisitorInfo visitorInfo = getVisitorInfo();
				visitorInfo.setRecId(null);
				visitorInfo.setCurStatus(6);// 重置新会话状态
				visitorInfo.setCurCsId(null);// 客服ID置空
				sdkData.setVisitorSubInfo(visitorInfo);
				dialogReady = false;
				receivedLocalIds.clear();
				// 隐藏ToolBar
				setRecordToolBarVisible(false);
				break;
			}
			break;
		// The evaluation window opens only if the manual message page is visible when the UI task
		// runs; otherwise the request is dropped.
		case 717:
			if (messageRecord == null) {
				return;
			}
			Display.getDefault().asyncExec(() -> {
				// 弹出评价窗口
				if (isManualCustomerShown()) {
					SdkTdVisitorInfoForm infoForm = new SdkTdVisitorInfoForm();
					try {
						BeanUtils.copyProperties(infoForm, getVisitorInfo());
					} catch (Exception e) {
					}
					ManaulEvaluate manaulEvaluate = new ManaulEvaluate(messageRecord.getShell(), infoForm);
					manaulEvaluate.open();
				}
			});
			break;

		case 803:
			// 消息撤回
			PrintInfoUtil.print("sdk返回的消息进行处理： " + Thread.currentThread().getName() + "  触发消息撤回 sdkMessage: " + JSON.toJSONString(sdkMessage));
		    handleRevokeMessage(sdkMessage);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理撤回消息
	 * @param sdkMessage 接收到的消息实体
	 */
	private void handleRevokeMessage(SdkMessage sdkMessage) {
		// msgContent is JSON with recId, localId and customerId; the sender name is the external
		// nickname when one is set.
		JSONObject jsonObject = JSON.parseObject(sdkMessage.getMsgContent());
	    Long recId = NumberUtils.object2Long(jsonObject.get("recId"));
		Long localId = NumberUtils.object2Long(jsonObject.get("localId"));
		String senderName = StringUtils.isEmpty(externalNickname) ? sdkMessage.getSenderName() : externalNickname;
		Integer customerId = NumberUtils.object2Integer(jsonObject.get("customerId"));
		// The DB update and the panel refresh run in a Job; the panel entry is found by the
		// localId string, and its content is replaced with the revoke text.
		new Job("newsUnreCalled"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				dbService.updateMessageType(recId, NumberUtils.object2Long(localId), senderName, customerId);
				if (localId != null) {
					// 获取消息面板,根据localId查找文案更新消息为撤回文案
					KSMessageRecordAbstract ksmra = messageRecord.getRecordPanel();
					if (ksmra != null) {
						String revokeContent = HtmlUtil.getRevokeEteStr();
						ksmra.refreshMessage(String.valueOf(localId), revokeContent);
					}
				}
				return Status.OK_STATUS;
			}
			
		}.schedule();
	}
	
	/**
	 * Writes the record as JSON under ETE_INFO_<visitorId>, e.g. visitor v1 gives ETE_INFO_v1,
	 * replacing the earlier value; the task is skipped when there is no visitor id at the time it
	 * runs. Failures are only logged.
	 */
	public void saveRecordAsync(SdkTdDialogRecordForm finalSdkTdDialogRecordForm) {
		saveExecutor.submit(() -> {
            if (getVisitorInfo() == null || StringUtils.isEmpty(getVisitorInfo().getVisitorId())) {
                return;
            }
            try{
                String toJSONString = JSON.toJSONString(finalSdkTdDialogRecordForm);
                String visitorId = getVisitorInfo().getVisitorId();
                String keyCode = "ETE_INFO_" + visitorId;
                myDao.saveBaseRecLogValue(keyCode, toJSONString);
                PrintInfoUtil.print("【访客Id】："+getVisitorInfo().getVisitorId()+" 【发送类型】 ："+finalSdkTdDialogRecordForm.getRecType()+" 【时间】："+toJSONString);
            }catch (Exception e){
                PrintInfoUtil.print("【访客Id】："+getVisitorInfo().getVisitorId()+"[失败]保存消息："+finalSdkTdDialogRecordForm.getRecContent()+" 发送类型 ："+finalSdkTdDialogRecordForm.getRecType());
            }
        });
	}

	/**
	 * Same write, but the caller picks the key; loadHdRecords passes <compId>_<customerId>, which
	 * gives the key that loadPreRecId reads.
	 */
	public void saveRecordLog(String key,SdkTdDialogRecordForm finalSdkTdDialogRecordForm) {
		saveExecutor.submit(() -> {
            try{
                if(StringUtils.isEmpty(key) || finalSdkTdDialogRecordForm == null){
                    return;
                }
                myDao.saveBaseRecLogValue("ETE_INFO_" + key, JSON.toJSONString(finalSdkTdDialogRecordForm));
                PrintInfoUtil.print("【访客Id】："+getVisitorInfo().getVisitorId()+" 【发送类型】 ："+finalSdkTdDialogRecordForm.getRecType()+" 【时间】："+JSON.toJSONString(finalSdkTdDialogRecordForm));
            }catch (Exception e){
                PrintInfoUtil.print("【访客Id】："+getVisitorInfo().getVisitorId()+"[失败]保存消息："+finalSdkTdDialogRecordForm.getRecContent()+" 发送类型 ："+finalSdkTdDialogRecordForm.getRecType());
            }
        });
	}

	/**
	 * 请求HD信息
	 */
	public void loadHdRecords(Long recId) {
		SdkQueryRecordCallback sdkQueryRecordCallback = new SdkQueryRecordCallback() {

			@Override
			public void onSuccess(Long recId, List<SdkTdDialogRecordForm> recordForms) {
				// History is added with toStart false and the panel is not cleared, unlike with
				// showRecords.
				showRecordsWithFlag(recordForms, recId, false);
				if (CollectionUtils.isEmpty(recordForms)) {
					return;
				}
				// Keeps the newest record: it is saved when nothing is cached or when the cached
				// addTime is before the last fetched one. A cache at 10:00 and a fetched 10:05
				// save it; equal times keep the cache.
				SdkTdDialogRecordForm lastDialogRecordForm = recordForms.get(recordForms.size() - 1);
				// 判断日志 时间
				PcCustomerInfo pcCustomerInfo = (PcCustomerInfo) memoryService.getCustInfo();
				String pcKey = NumberUtils.object2String(pcCustomerInfo.getBaseCompId()) + "_" + NumberUtils.object2String(pcCustomerInfo.getBaseCustomerId());
				String key = "ETE_INFO_" + pcKey;
				String value = MySetupDao.newInstance().getRecLogValue(key);
				// 会话信息
				if (StringUtils.isEmpty(value)) {
					saveRecordLog(pcKey,lastDialogRecordForm);
					return;
				}
				SdkTdDialogRecordForm cacheDialogRecordForm = FastjsonUtils.newInstance().gsonToBean(value, SdkTdDialogRecordForm.class);
				if (cacheDialogRecordForm.getAddTime().before(lastDialogRecordForm.getAddTime())) {
					saveRecordLog(pcKey,lastDialogRecordForm);
				}

			}

			@Override
			public void onSuccess() {
				// This no-argument success only refreshes the pre-dialog link, with a null recId.
				refreshRecordList(null);
			}

			public void onError(int code, String error) {

			}
		};
		httpUtils.queryDialogHdRecords(recId, sdkQueryRecordCallback);
	}

	public void setDialogStatus(int status) {
		// This runs later on the UI thread. Without a bound record view nothing is done.
		if (messageRecord == null) {
			return;
		}
		Display.getDefault().asyncExec(() -> messageRecord.getSendArrow().setState(status));
	}

	/**
	 * 手动邀请界面展示
	 */
	private boolean isManualCustomerShown() {
		// Reads widgets, so both callers run it inside asyncExec; true only when ManualCustomer is
		// the selected class and its current panel is ManaulMessageRecord.
		KSVerShell mainShell = MainCtrl.getInstance().getMainShell();
		ManualCustomer manualCustomer = mainShell.getManualCustomer();
		return ManualCustomer.class.equals(mainShell.getSlClass()) && ManaulMessageRecord.class.equals(manualCustomer.getCurrentPanelClass());
	}

	/**
	 * 获取统一展示昵称
	 */
	public String getUnifiedNickname() {
		// With the unified-information switch on, the configured nickname is returned even when it
		// is null or empty; otherwise a fixed default name is used.
		if (sdkData != null && sdkData.getAppInfo() != null && NumberUtils.object2boolean(sdkData.getAppInfo().getUnifiedExternalInformationEnable())) {
			return sdkData.getAppInfo().getUnifiedExternalNickname();
		}
		return "云帆专属客服";
	}

	/**
	 * 获取统一展示头像
	 */
	public String getUnifiedAvatar() {
		if (sdkData != null && sdkData.getAppInfo() != null && NumberUtils.object2boolean(sdkData.getAppInfo().getUnifiedExternalInformationEnable())) {
			return sdkData.getAppInfo().getUnifiedExternalAvatar();
		}
		return "";
	}

	/**
	 * 更新主界面状态
	 */
	public void updateShellState(boolean flag) {
		// windowOpened changes at once on the calling thread, the widgets later on the UI thread.
		// MainShell shows or hides its toolbar and DirsirMainShell expands or collapses; any other
		// shell only gets the reload done when the state is turned off.
		setWindowOpened(flag);
		Display.getDefault().asyncExec(() -> {
            KSVerShell mainShell = MainCtrl.getInstance().getMainShell();
            if (mainShell instanceof MainShell) {
                ((MainShell) mainShell).getKsToolBar().setVisible(flag);
            } else if (mainShell instanceof DirsirMainShell) {
                ((DirsirMainShell) mainShell).setExpanded(flag);
            }
            if(!flag){
                reloadLastRecord();
            }
        });
	}

	/**
	 * 刷新会话列表
	 */
	public void refreshDialogList() {
		// The nested asyncExec queues the refresh again from the UI thread, so it runs after
		// runnables already queued when the outer one ran.
		Display.getDefault().asyncExec(() -> Display.getDefault().asyncExec(() -> MainCtrl.getInstance().getMainShell().getKsDialogList().refreshAllPanels()));
	}

	/**
	 * Looks up local records by the visitor's id, name and recId and stores the newest through
	 * saveRecordAsync; nothing happens without a visitor or without records.
	 */
	public void reloadLastRecord() {
		ModelVisitorInfo visitorInfo = getVisitorInfo();
		if (null == visitorInfo) {
			return;
		}
		SdkTdVisitorInfoForm sdkVisitorInfoForm = new SdkTdVisitorInfoForm();
		try {
			BeanUtils.copyProperties(sdkVisitorInfoForm, visitorInfo);
		} catch (Exception e) {
		}
		List<SdkTdDialogRecordForm> recordForms =
				LocalDBSDKImpl.getInstance().queryRecords(sdkVisitorInfoForm.getVisitorId(),sdkVisitorInfoForm.getVisitorName(), sdkVisitorInfoForm.getRecId());
		if (CollectionUtils.isEmpty(recordForms)) {
			return;
		}
		// 消息写入localstorage
		SdkTdDialogRecordForm sdkTdDialogRecordForm = recordForms.get(recordForms.size() - 1);
		saveRecordAsync(sdkTdDialogRecordForm);
	}

	/**
	 * 展示消息
	 */
	public void showRecords(List<SdkTdDialogRecordForm> recordForms, Long recId) {
		// Replaces the panel contents: clears the history, appends every record, then shows the
		// pre-dialog link for recId. Sender names are rewritten on the calling thread, which
		// changes the caller's forms.
		if (messageRecord == null) {
			return;
		}
		if(CollectionUtils.isEmpty(recordForms)){
			return;
		}
		// 展示辅助昵称
		for (SdkTdDialogRecordForm recordForm : recordForms) {
			if (needsSenderName(recordForm)) {
				recordForm.setSenderName(StringUtils.isEmpty(externalNickname) ? recordForm.getSenderName() : externalNickname);
			}
		}
		Display.getDefault().asyncExec(() -> {
			messageRecord.getRecordPanel().clearMessageHistory();
			messageRecord.appendRecordsToBottom(recordForms);
			messageRecord.getRecordPanel().showEtePreDialog(recId);
		});

	}

	/**
	 * 展示单条消息
	 */
	public void showRecord(SdkTdDialogRecordForm recordForm) {
		// Adds one record as HTML built for its recType, after what is already shown.
		if (messageRecord == null) {
			return;
		}
		// 展示辅助昵称
		if (needsSenderName(recordForm)) {
			recordForm.setSenderName(StringUtils.isEmpty(externalNickname) ? recordForm.getSenderName() : externalNickname);
		}
		Display.getDefault().asyncExec(() -> {
		    String htmlContent = HtmlUtil.parseHtmlMessage2Div(recordForm, recordForm.getRecType());
            messageRecord.getRecordPanel().appendHtml(htmlContent);
        });
	}

	/**
	 * toStart picks which end of the panel receives the records; the existing history is kept.
	 */
	public void showRecordsWithFlag(List<SdkTdDialogRecordForm> recordForms, Long recId, boolean toStart) {
		if (messageRecord == null) {
			return;
		}

		// 展示辅助昵称
		for (SdkTdDialogRecordForm recordForm : recordForms) {
			if (needsSenderName(recordForm)) {
				recordForm.setSenderName(StringUtils.isEmpty(externalNickname) ? recordForm.getSenderName() : externalNickname);
			}
		}
		Display.getDefault().asyncExec(() -> {
            messageRecord.appendRecords(recordForms, toStart);
            messageRecord.getRecordPanel().showEtePreDialog(recId);
        });
	}

	private boolean needsSenderName(SdkTdDialogRecordForm form) {
		// Record types 2, 5, 9 and 11 are the ones whose sender name can be replaced by
		// externalNickname.
		return 2 == form.getRecType() || 9 == form.getRecType() || 5 == form.getRecType() || 11 == form.getRecType();

	}

	public void refreshRecordList(Long recId) {
		if (messageRecord == null) {
			return;
		}
		Display.getDefault().asyncExec(() -> messageRecord.getRecordPanel().showEtePreDialog(recId));
	}

	public boolean isAppId(String appId) {
		// False when either id is missing or empty; otherwise an exact, case-sensitive match.
		if (sdkData != null && sdkData.getAppInfo() != null && !StringUtils.isEmpty(appId) && !StringUtils.isEmpty(sdkData.getAppInfo().getAppId())) {
			return sdkData.getAppInfo().getAppId().equals(appId);
		}
		return false;
	}

	private boolean isSameComp(PcCustomerInfo pcCustomerInfo, ModelAppInfo appInfo) {
		// Object equality of the app's compId and the customer's base company id.
		return appInfo.getCompId().equals(pcCustomerInfo.getBaseCompId());
	}

	/**
	 * Only the first marker found is handled, in this order: robot, relation question,
	 * self-service functions; other content comes back unchanged. Pretty printing is off so the
	 * layout is kept, and since Elements.outerHtml joins top-level children with newlines,
	 * removing the empty-paragraph-plus-newline text drops empty paragraphs between them.
	 */
	private static String decorateRecordContent(String recContent, String localId) {
		// 判断是否为机器人消息，若是机器人消息则需修改链接的点击事件
		if (recContent.contains("class=\"ksform_robot\"")) {
			Document document = Jsoup.parse(recContent);
			document.outputSettings().prettyPrint(false);
			// 关联推荐消息点击事件重构
			decorateRelateList(document);
			// 热点问题、解决/未解决
			decorateMsgHelp(document, localId);

			String recContentNew = document.body().children().outerHtml().replace("<p></p>\n", "");
			PrintInfoUtil.print("处理 [热点问题、解决/未解决] 的解析 recContentNew: " + recContentNew);
			return recContentNew;
		} else if (recContent.contains("ks_self_service_relation_question")) {
			Document document = Jsoup.parse(recContent);
			document.outputSettings().prettyPrint(false);

			// 自助服务 关联问题列表
			decorateRelatedQuestions(document);

			String recContentNew = document.body().children().outerHtml().replace("<p></p>\n", "");
			PrintInfoUtil.print("处理 [自助服务] 关联问题列表 recContentNew: " + recContentNew);
			return recContentNew;
		} else if (recContent.contains("ks_self_service_functions")) {
			Document document = Jsoup.parse(recContent);
			document.outputSettings().prettyPrint(false);

			// 自助服务 可调整功能
			decorateFunctions(document);
			// 自助服务 可关联功能
			decorateRelationFunctions(document);

			// 解决/未解决
			decorateFeedback(document, localId);

			String recContentNew = document.body().children().outerHtml().replace("<p></p>\n", "");
			PrintInfoUtil.print("处理 [自助服务] 的 可调整功能 recContentNew: " + recContentNew);
			return recContentNew;
		}
		return recContent;
	}

	/**
	 * 关联推荐
	 */
	private static void decorateRelateList(Document document) {
		// Each matched link gets blue text and an onclick carrying its title.
		Elements elementsLink = document.body().select(".relatelist ul li a");
		if (CollectionUtils.isEmpty(elementsLink)) {
			return;
		}
		for (Element element : elementsLink) {
			String text = element.text();
			// 设置字体色
			element.attr("style", "color: #267CFD;");
			// 解析出标题
			if (text.contains(".") && NUMBER_PATTERN.matcher(text.substring(0, text.indexOf("."))).matches()) {
				text = text.substring(text.indexOf(".") + 1);
			}
			String value = "RELATE_VALUE=§" + text;
			// The click writes the escaped command into document.title; the value sits in a
			// single-quoted JS string inside the attribute, which is why it is escaped.
			element.attr("onclick", "document.title='" + escapeJsString(value) + "'");
		}
	}

	/**
	 * 自助服务 相关问题
	 */
	private static void decorateRelatedQuestions(Document document) {
		Elements elementsLink = document.body().select(".ks_self_service_relation_question ol li");
		if (CollectionUtils.isEmpty(elementsLink)) {
			return;
		}
		for (Element element : elementsLink) {
			// data-json is passed on unparsed after the SELF_SERVICE_QUESTION marker.
			String attr = element.attr("data-json");
			String value = "SELF_SERVICE_QUESTION=§" + attr;
			element.attr("onclick", "document.title='" + escapeJsString(value) + "'");
		}
	}

	/**
	 * 自助服务 可调整功能
	 */
	private static void decorateFunctions(Document document) {
		Elements elementsLink = document.body().select("div.ks_self_service_functions_item");
		if (CollectionUtils.isEmpty(elementsLink)) {
			return;
		}
		for (Element element : elementsLink) {
			// Missing fields fall back to defaults: module online, the literal key names, and
			// functionId 0. E.g. {"functionId":"12","detail":{"module":"m"}} yields
			// SELF_SERVICE_FUNCTIONS=§m§jumpUrlKey§functionKey§12 before escaping.
			JSONObject jsonObject = JSONObject.parseObject(element.attr("data-json"));

			String module = "online";
			String jumpUrlKey = "jumpUrlKey";
			String functionKey = "functionKey";
			String functionId = KSUtil.isNotEmpty(jsonObject.getString("functionId")) ? jsonObject.getString("functionId") : "0";

			JSONObject detailJSONObject = jsonObject.getJSONObject("detail");
			if (Objects.nonNull(detailJSONObject)) {
				module = KSUtil.isNotEmpty(detailJSONObject.getString("module")) ? detailJSONObject.getString("module") : "online";
				jumpUrlKey = KSUtil.isNotEmpty(detailJSONObject.getString("jumpUrlKey")) ? detailJSONObject.getString("jumpUrlKey") : "jumpUrlKey";
				functionKey = KSUtil.isNotEmpty(detailJSONObject.getString("functionKey")) ? detailJSONObject.getString("functionKey") : "functionKey";
			}

			String value = "SELF_SERVICE_FUNCTIONS=§" + module + "§" + jumpUrlKey + "§" + functionKey + "§" + functionId;
			element.attr("onclick", "document.title='" + escapeJsString(value) + "'");
		}
	}

	/**
	 * 自助服务 可关联功能
	 */
	private static void decorateRelationFunctions(Document document) {
		Elements elementsLink = document.body().select("div.ks_self_service_relation_functions_item");
		if (CollectionUtils.isEmpty(elementsLink)) {
			return;
		}
		for (Element element : elementsLink) {
			JSONObject jsonObject = JSONObject.parseObject(element.attr("data-json"));

			String module = "online";
			String jumpUrlKey = "jumpUrlKey";
			String functionKey = "functionKey";
			String functionId = KSUtil.isNotEmpty(jsonObject.getString("functionId")) ? jsonObject.getString("functionId") : "0";
			String relationFunction = KSUtil.isNotEmpty(jsonObject.getString("relationFunction")) ? jsonObject.getString("relationFunction") : "0";

			JSONObject detailJSONObject = jsonObject.getJSONObject("detail");
			if (Objects.nonNull(detailJSONObject)) {
				// Unlike decorateFunctions, module and keys come from detail.functionKeyDTO, and
				// relationFunction, default 0, is added as a sixth field.
				JSONObject functionKeyDTOJSONObject = detailJSONObject.getJSONObject("functionKeyDTO");
				if (Objects.nonNull(functionKeyDTOJSONObject)) {
					module = KSUtil.isNotEmpty(functionKeyDTOJSONObject.getString("module")) ? functionKeyDTOJSONObject.getString("module") : "online";
					jumpUrlKey = KSUtil.isNotEmpty(functionKeyDTOJSONObject.getString("jumpUrlKey")) ? functionKeyDTOJSONObject.getString("jumpUrlKey")
							: "jumpUrlKey";
					functionKey = KSUtil.isNotEmpty(functionKeyDTOJSONObject.getString("functionKey")) ? functionKeyDTOJSONObject.getString("functionKey")
							: "functionKey";
				}
			}

			String value = "SELF_SERVICE_FUNCTIONS_RELATION=§" + module + "§" + jumpUrlKey + "§" + functionKey + "§" + functionId + "§" + relationFunction;
			element.attr("onclick", "document.title='" + escapeJsString(value) + "'");
		}
	}

	/**
	 * 自助服务 解决/未解决的点击事件
	 */
	private static void decorateFeedback(Document document, String localId) {
		Elements elementsLink = document.body().select("div.ks_self_service_feedback > div");
		if (CollectionUtils.isEmpty(elementsLink)) {
			return;
		}
		// Only direct child divs whose exact text is 解决 or 未解决 get a handler, with status true or
		// false; the command also carries the raw data-json and the record's localId.
		for (Element element : elementsLink) {
			String attr = element.attr("data-json");

			String text = element.text();
			String status;
			if (text.equals("解决")) {
				status = "true";
			} else if (text.equals("未解决")) {
				status = "false";
			} else {
				continue;
			}
			String value = "SELF_SERVICE_MSGHAS_HELP=§" + attr + "§" + status + "§" + localId;
			element.attr("onclick", "document.title='" + escapeJsString(value) + "'");
		}
	}

	/**
	 * 关联 已解决/未解决 点击事件
	 */
	private static void decorateMsgHelp(Document document, String localId) {
		Elements elementsContent = document.body().getElementsByClass("msg_hashelp");
		if (CollectionUtils.isEmpty(elementsContent)) {
			return;
		}
		// 唯一id
		Element element = elementsContent.first().children().first();
		String faq_id = element.attr("faq_id");
		Elements elementsLink = element.select("a");
		for (Element element2 : elementsLink) {
			String text = element2.text();
			String status;
			if (text.equals("解决")) {
				status = "solved";
			} else if (text.equals("未解决")) {
				status = "unsolved";
			} else {
				continue;
			}
			element2.attr("style", "color: #2C8AF5; cursor: pointer;");
			String value = "MSG_HAS_HELP_VALUE=§" + status + "§" + faq_id + "§" + localId;
			element2.attr("onclick", "document.title='" + escapeJsString(value) + "'");
		}
	}

	/**
	 * 转换为JavaScript单引号字符串内容
	 */
	private static String escapeJsString(String value) {
		// ASCII letters and digits pass through; every other UTF-16 unit becomes a backslash-u
		// escape with four lowercase hex digits, so no quote, backslash or angle bracket appears
		// literally. E.g. A=§ gives A followed by the escapes for 003d and 00a7; characters
		// outside the BMP come out as two surrogate escapes, which JavaScript reads back as one
		// character.
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public static void main(String[] args) {
		// The sample contains ks_self_service_relation_question, so the second branch runs: its li
		// gets an onclick with the escaped SELF_SERVICE_QUESTION=§test, the hidden div is kept,
		// and localId 123 is not used on this path.
		String recContent = "<div class=\"ks_self_service_relation_question\"><div>大部分客户还咨询过以下问题</div><ol><li data-json=\"test\">test</li></ol></div><div style=\"display: none\">{\"type\":\"selfServiceRelationFunction\",\"content\":\"[\\\"test\\\"]\"}</div>";
		String decorateRecordContent = EteSysCtrl.decorateRecordContent(recContent, "123");
		System.out.println(decorateRecordContent);
	}

	public SdkData getSdkData() {
		return sdkData;
	}

	public SdkHttpUtils getHttpUtils() {
		return httpUtils;
	}

	public Boolean getWindowOpened() {
		return windowOpened;
	}

	public void setWindowOpened(Boolean windowOpened) {
		this.windowOpened = windowOpened;
	}

	public Boolean getDialogReady() {
		return dialogReady;
	}

	/**
	 * Setting true lets the poller request messages on its next tick; false makes every tick do
	 * nothing.
	 */
	public void setDialogReady(Boolean dialogReady) {
		this.dialogReady = dialogReady;
	}
}
