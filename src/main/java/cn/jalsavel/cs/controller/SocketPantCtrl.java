/*
 * Turns socket events and server replies into client state for the visitor dialog list.
 * handleVisitorList drives the main path: it annotates each incoming visitor form in place,
 * records it in the queue sets through updateQueueState, emits entry and keyword adverts through
 * handleVisitorEntry, sorts the list newest first and hands it to the dialog list UI. Advert text
 * is deduplicated in the static advertCache, which removeAdvertCache clears one key at a time;
 * each new advert is saved as a local record on a background Job and then shown on the SWT UI
 * thread. The refresh methods each run one Httptools request in an Eclipse Job, store the decoded
 * bean in localMemoryService when the code is 8, and log failures instead of rethrowing.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.GsonUtils;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBMessageStatusImpl;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.dao.localImpl.LocalDBSensitivityImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSInviteLimitForm;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanyInfoForm;
import cn.jalsavel.web.form.managecenter.OvertimeReplyCfgForm;
import cn.jalsavel.web.form.onlinecs.OcFilterConfigForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorRecordDeleteForm;
import cn.jalsavel.web.form.onlinecs.OcSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.OcSourceTypeForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.io.File;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * 描述:socket消息的一些处理
 */
public class SocketPantCtrl extends KSCtrl {

	/** 将队列中的访客id记录 **/
	protected Set<Long> queuedIds = new HashSet<Long>();
	/**
	 * Rec ids with status 1 seen while queue management is on. A TdVisitorInfoForm is added only
	 * when its curCsId matches the logged-in customer; any other form type is always added. An id
	 * leaves this set only when a modified form moves to status 4.
	 */
	protected Set<Long> receivingRecIds = new HashSet<Long>();
	/**
	 * Within this class, ids are only removed from this set, when updateQueueState sees a modified
	 * form reach status 1.
	 */
	protected Set<Long> pendingIds = new HashSet<Long>();

	/**
	 * Both this field and shell are read once, when the controller is built. Shell is taken from
	 * the MainCtrl singleton's main shell.
	 */
	protected MainCtrl mainCtrl = MainCtrl.getInstance();
	protected KSVerShell shell = mainCtrl.getMainShell();
	
	/** 入口 **/
	private static final Map<String, String> advertCache = new ConcurrentHashMap<String, String>();

	//是否需要管理队列 首次使用时计算
	private Boolean autoDistributeFlag = null;

	/**
	 * 处理新对话信息
	 */
	protected void handleVisitorList(List<BaseVisitorInfoForm> visitorFormList, List<Long> gptRecIds, List<Long> hasContactIds) throws Exception {
		// Any exception is logged and then rethrown, so the caller still sees the failure after it
		// has been recorded.
		try {
			//chatGPT机器人接待中的对话
			if(Objects.isNull(gptRecIds)){
				// A null argument is replaced by a local empty list so the contains() call in the
				// loop needs no null check. The caller's reference does not change.
				gptRecIds = new ArrayList<>();
			}
			//用户信息
			Map vipIdMap = new HashMap();

			// Each form is changed in place, so the objects the caller passed in carry these
			// defaults and flags after the method returns.
			for (BaseVisitorInfoForm vForm : visitorFormList) {
				// A form with no leave time gets the current client time.
				if (vForm.getBaseLeaveTime() == null) {
					vForm.setBaseLeaveTime(new Date());
				}
				//chatgpt机器人接待
				if(gptRecIds.contains(vForm.getBaseRecId())){
					vForm.setChatGptRobot(true);
					//chatpgt机器人接待 则管理队列标记为未接待
					vForm.setBaseIsRobotReceive(false);
				}

				//会话里未回复消息是否拥有留下联系方式
				
				if(hasContactIds != null && hasContactIds.contains(vForm.getBaseRecId())){
					vForm.setHasContact(true);
				}
				//统计队列信息
				updateQueueState(vForm,false);
				// For these forms, status 4 without a wait start is stamped with the current time.
				if (vForm instanceof WxVisitorDialogForm) {
					if (KSUtil.eq(4, vForm.getBaseCurStatus()) && vForm.getBaseBeginWaitTime() == null) {
						vForm.setBaseBeginWaitTime(new Date());
					}
					// The sort time falls back from curStatusTime to touchTime. If both are null
					// it stays null, and the comparator below treats it as the current moment.
					if (vForm.getBaseSortTime() == null) {
						vForm.setBaseSortTime((Date) Optional.ofNullable(((WxVisitorDialogForm) vForm).getCurStatusTime()).orElse(((WxVisitorDialogForm) vForm).getTouchTime()));
					}
				}
				// Only this form type gets entry and keyword adverts. Vip forms are keyed by
				// visitorId in the map passed to ecVipPhotos.
				if (vForm instanceof TdVisitorInfoForm) {
					handleVisitorEntry((TdVisitorInfoForm) vForm);

					if (vForm.getVipId() != null) {
						vipIdMap.put(((TdVisitorInfoForm) vForm).getVisitorId(), vForm);
					}
					if (vForm.getBaseSortTime() == null) {
						// The fallback order is curStatusTime, then curEnterTime.
						vForm.setBaseSortTime((Date) Optional.ofNullable(((TdVisitorInfoForm) vForm).getCurStatusTime()).orElse(((TdVisitorInfoForm) vForm).getCurEnterTime()));
					}
					continue;
				} else if (vForm instanceof SdkTdVisitorInfoForm) {
					if (vForm.getVipId() != null) {
						vipIdMap.put(((SdkTdVisitorInfoForm) vForm).getVisitorId(), vForm);
					}
					if (vForm.getBaseSortTime() == null) {
						vForm.setBaseSortTime((Date) Optional.ofNullable(((SdkTdVisitorInfoForm) vForm).getCurStatusTime()).orElse(((SdkTdVisitorInfoForm) vForm).getCurVisitTime()));
					}
				}
			}

			if (visitorFormList != null) {
				//按排序时间倒序
				Collections.sort(visitorFormList, new Comparator<BaseVisitorInfoForm>() {
					public int compare(BaseVisitorInfoForm o1, BaseVisitorInfoForm o2) {
						try {
							Date d1 = (Date) Optional.ofNullable(o1.getBaseSortTime()).orElse(new Date());
							Date d2 = (Date) Optional.ofNullable(o2.getBaseSortTime()).orElse(new Date());
							return d2.compareTo(d1);
						} catch (Exception e) {
							// If a comparison fails, both rec ids are logged and the pair is
							// treated as equal by returning 0.
							PrintInfoUtil.print("访客按进入对话时间排序 o1 " + o1.getBaseRecId() + " o2: " + o2.getBaseRecId(), e);
						}
						return 0;
					}
				});

			}

			// The UI is skipped while the dialog list has not been created. When it exists, the
			// visitors are refreshed first, then the fellow status and fellow list, and then the
			// auto-delete timer is started.
			KSDialogList ksDialogList = shell.getKsDialogList();
			if (ksDialogList != null) {
				ksDialogList.refreshVisitors(visitorFormList);
				ksDialogList.updateFellowStatus();
				ksDialogList.refreshFellowList();
				ksDialogList.startAutoDeleteTimer();
			}
			//下载会员头像
			ecVipPhotos(vipIdMap);
		} catch (Exception e) {
			PrintInfoUtil.print("设置访客相关信息", e);
			throw e;
		}
	}

	/**
	 * 更新队列信息
	 * @param vForm 访客信息
	 * @param isModify 是否修改
	 */
	protected void updateQueueState(BaseVisitorInfoForm vForm, boolean isModify) {
		// Errors are logged and swallowed, so one bad form cannot stop the loop in
		// handleVisitorList.
		try {
			//开启了队列管理才统计
			if (isAutoDistributeEnabled()) {
				// The rec id is the key used in all three sets. A status other than 1 or 4 leaves
				// every set unchanged.
				Long recId = vForm.getBaseRecId();
				BaseCustInfoForm myInfo = myInfo();
				// Status 1 counts the dialog as being received. For Td forms, the curCsId check
				// restricts this to dialogs held by the logged-in customer.
				if (KSUtil.eq(1, vForm.getBaseCurStatus())) {

					//网页访客只统计当前客服接待的
					if (vForm instanceof TdVisitorInfoForm) {
						TdVisitorInfoForm tdVisitorInfoForm = (TdVisitorInfoForm) vForm;
						if (KSUtil.eq(myInfo.getBaseCustomerId(),tdVisitorInfoForm.getCurCsId())) {
							receivingRecIds.add(recId);
						}
					} else {
						receivingRecIds.add(recId);
					}
					// With isModify set, a dialog that reached status 1 leaves the queued and
					// pending sets.
					if (isModify) {
						queuedIds.remove(recId);
						pendingIds.remove(recId);
					}
				} else if (KSUtil.eq(4, vForm.getBaseCurStatus())) {

					//未接待需要判断分组
					if (vForm instanceof TdVisitorInfoForm) {
						TdVisitorInfoForm tdVisitorInfoForm = (TdVisitorInfoForm) vForm;
						// A Td form is queued only when it has no group or
						// localMemoryService.isRegistered reports its group. Other form types are
						// always queued.
						if (KSUtil.isEmpty(tdVisitorInfoForm.getGroupId()) || localMemoryService.isRegistered(tdVisitorInfoForm.getGroupId())) {
							queuedIds.add(recId);
						}
					}else{
						queuedIds.add(recId);
					}
					// With isModify set, a dialog that moved to status 4 stops counting as
					// received.
					if (isModify) {
						receivingRecIds.remove(recId);
					}

				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("管理队列需要的访客状态", e);
		}
	}

	/**
	 * 描述:处理对话入口信息显示
	 */
	public void handleVisitorEntry(TdVisitorInfoForm visitorFollow) {
		// A null form is ignored.
		if (visitorFollow == null) {
			return;
		}
		// Failures are logged and not rethrown, because handleVisitorList calls this for each Td
		// form.
		try {
			Integer curStatus = visitorFollow.getCurStatus();
			// For status 1 or 4, the entry advert and the keyword advert are both stamped with
			// curStatusTime. The entry advert is always sent first.
			if (NumberUtils.isEqualsInt(1, curStatus) || NumberUtils.isEqualsInt(4, curStatus)) {
				addEntryAdvert(visitorFollow, visitorFollow.getSourceText(), visitorFollow.getCurStatusTime());
				PrintInfoUtil.testPrint(new StringBuffer("入口广告信息4"));
				addVisitorCustomAdvert(visitorFollow, visitorFollow.getCurStatusTime());
			} else if (NumberUtils.isEqualsInt(5, curStatus)) {
				// For status 5, both adverts are stamped one second after the enter time. For
				// example, an enter time of 10:00:00.000 gives 10:00:01.000.
				if (visitorFollow.getCurEnterTime() != null) {
					long enterTimeTamp = visitorFollow.getCurEnterTime().getTime() + 1 * 1000l;
					addEntryAdvert(visitorFollow, visitorFollow.getSourceText(), new Date(enterTimeTamp));
					PrintInfoUtil.testPrint(new StringBuffer("入口广告信息5"));
					addVisitorCustomAdvert(visitorFollow, new Date(enterTimeTamp));

				} else {
					// Status 5 without an enter time falls back to curStatusTime. Any other status
					// adds no advert.
					addEntryAdvert(visitorFollow, visitorFollow.getSourceText(), visitorFollow.getCurStatusTime());
					PrintInfoUtil.testPrint(new StringBuffer("入口广告信息6"));
					addVisitorCustomAdvert(visitorFollow, visitorFollow.getCurStatusTime());
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("下载访客 对话入口", e);
		}

	}

	/** ------------------------------------------入口开始---------------------- **/
	protected void addEntryAdvert(TdVisitorInfoForm vForm, String advertStr, Date createTime) {
		try {
			// An empty advert string returns before anything is cached or sent.
			if (vForm == null || KSUtil.isEmpty(advertStr)) {
				return;
			}

			// The string "</br>" separates entries in the cached history, which is keyed by the
			// bare visitorId. Keyword adverts use the separate key "advert" plus the visitorId.
			String rStr = "</br>";
			String visitorKey = vForm.getVisitorId();
			String oldEntryAdvert = advertCache.get(visitorKey);
			// The first entry for a visitor is cached as it is.
			if (oldEntryAdvert == null) {
				advertCache.put(visitorKey, advertStr);
			} else {
				//已有相同入口则不重复发送
				if ((rStr + oldEntryAdvert + rStr).contains((rStr + advertStr + rStr))) {
					return;
				}

				// The history only grows until removeAdvertCache deletes the key.
				advertCache.put(visitorKey, oldEntryAdvert + rStr + advertStr);
			}
			if (KSUtil.isNotEmpty(advertStr)) {
				// Passing a null type keeps the default message type of MessageBean.
				sendAdvertMessage(vForm, createTime, advertStr, null);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("对话入口", e);
		}
	}

	/**
	 * 描述:根据访客关键词和自定义字段生成广告信息
	 */
	protected void addVisitorCustomAdvert(TdVisitorInfoForm visitorFollow, Date createTime) {
		// Without the RE_OCVIEWKEYWORDS privilege, the custom field JSON is still parsed onto the
		// form, but no keyword advert is built or sent.
		if (!localMemoryService.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name())) {
			String customString = visitorFollow.getVisitorCustomField();
			if (KSUtil.isNotEmpty(customString)) {
				Map customMap = GsonUtils.gsonToMaps(customString);
				if (MapUtils.isNotEmpty(customMap)) {
					visitorFollow.setVisitorCustomFieldMap(customMap);
				}
			}
			return;
		}

		// The LinkedHashMap keeps insertion order, so the advert lists keyword, dialog keyword,
		// bid word and all keywords, then the custom fields.
		Map<String, String> source = new LinkedHashMap<String, String>();

		if (!StringUtils.isEmpty(visitorFollow.getKeyword())) {
			source.put("关键词", visitorFollow.getKeyword());
		}
		if (!StringUtils.isEmpty(visitorFollow.getKeywordDialog())) {
			source.put("对话关键词", visitorFollow.getKeywordDialog());
		}
		if (!StringUtils.isEmpty(visitorFollow.getBidWord())) {
			source.put("竞价词", visitorFollow.getBidWord());
		}
		if (!StringUtils.isEmpty(visitorFollow.getKeywordAll())) {
			source.put("所有关键词", visitorFollow.getKeywordAll());
		}
		String customString = visitorFollow.getVisitorCustomField();
		if (KSUtil.isNotEmpty(customString)) {
			PrintInfoUtil.print("设置广告信息:" + customString);
			Map customMap = GsonUtils.gsonToMaps(customString);
			if (MapUtils.isNotEmpty(customMap)) {
				// A custom key equal to one of the labels above overwrites that value but keeps
				// the label's earlier position, because re-putting a key does not reorder a
				// LinkedHashMap.
				source.putAll(customMap);
				visitorFollow.setVisitorCustomFieldMap(customMap);
			}
		}

		// If nothing was collected, addAdvertMap returns without sending anything.
		addAdvertMap(visitorFollow, source, createTime);
	}

	private void addAdvertMap(TdVisitorInfoForm vForm, Map<String, String> sourceMap, Date createTime) {
		try {
			// An empty map produces no advert.
			if (vForm == null || MapUtils.isEmpty(sourceMap)) {
				return;
			}
			StringBuffer sb = new StringBuffer();

			// Each entry becomes a line of four non-breaking spaces, then the escaped name, a
			// full-width colon, the escaped value and a line break.
			for (String name : sourceMap.keySet()) {
				//跳过唤醒相关的key
				if (name.equals("inAwake") || name.equals("awakeEnable")) {
					continue;
				}
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;").append(escapeHtml(name)).append("：").append(escapeHtml(sourceMap.get(name))).append("</br>");
			}

			// If only skipped keys were present, the buffer is empty and nothing is sent.
			if (KSUtil.isEmpty(sb.toString())) {
				return;
			}

			// The leading break makes the block start on a new line.
			sb.insert(0, "</br>");
			String visitorKey = "advert" + vForm.getVisitorId();
			String caheSting = sb.toString();
			// Identical text that is already cached is not sent again. Any change in any value
			// resends the whole block and replaces the cached copy.
			if (advertCache.containsKey(visitorKey) && advertCache.get(visitorKey).equals(caheSting)) {
				return;
			}
			PrintInfoUtil.testPrint(new StringBuffer("buildAdvertInfo souceMap 【" + advertCache.hashCode() + "】  key【" + visitorKey + "】    value: 【" + caheSting
					+ "】visitor ：" + vForm.getVisitorId()));
			//存起来
			advertCache.put(visitorKey, caheSting);
			// Keyword adverts are sent with message type 204, unlike entry adverts, which keep the
			// default type.
			sendAdvertMessage(vForm, createTime, caheSting, 204);
		} catch (Exception e) {
			PrintInfoUtil.print("对话入口", e);
		}
	}

	private static String escapeHtml(Object value) {
		// A null value becomes the text "null" through String.valueOf.
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		// Each of the five HTML-special characters is replaced by its entity. For example, "a<b"
		// becomes "a&lt;b".
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	private void sendAdvertMessage(final TdVisitorInfoForm vForm, final Date createTime, final String showContent, final Integer msgType) {
		final MessageBean msg = new MessageBean();
		// The type is set only when one is given.
		if (msgType != null) {
			msg.setMsgType(msgType);
		}
		msg.setMsgContent(showContent);
		//没有时间则取当前时间 加上 修正时间
		Date createDate = createTime;
		// With no time given, the current time is shifted by getDifferSeconds. A difference of "3"
		// gives now plus 3000 ms. A non-numeric value makes parseLong throw, and the exception
		// reaches the calling advert method, which logs it.
		if (createDate == null) {
			String diffTime = myDao.getDifferSeconds();
			createDate = new Date(new Date().getTime() + Long.parseLong(diffTime) * 1000);
		}
		msg.setSendTime(createDate);
		msg.setSiteId(vForm.getSiteId());
		// The visitor's recId is used as both receiver and sender, because buildDialogRecord reads
		// the senderId as the visitor id.
		msg.setReceiverIds(vForm.getRecId());
		msg.setSenderId(vForm.getRecId());

		// The record is saved with recType 8 on the Job thread. Display is then posted to the SWT
		// UI thread with asyncExec, and it still happens when saving fails.
		Job createReport = new Job("recMessageVisitorToColleague") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					buildDialogRecord(msg, 8);
				} catch (Exception e) {
					PrintInfoUtil.print("对话入口", e);
				}
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							mainCtrl.getMessageCtrl().handleVisitorMessage(msg);
						} catch (Exception e1) {
							PrintInfoUtil.print("socket收到消息 - 新到一条访客消息！", e1);
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		createReport.schedule();
	}

	/**
	 * 描述:生成对话记录
	 * 
	 * @param msgBean
	 */
	public TdDialogRecordForm buildDefaultRecord(MessageBean msgBean) {
		// A record built this way uses recType 1.
		return buildDialogRecord(msgBean, 1);
	}

	/**
	 * 构建TdDialogRecordForm
	 * @param msgBean
	 * @param recType
	 * @return
	 */
	public TdDialogRecordForm buildDialogRecord(MessageBean msgBean, int recType) {
		// The senderId, converted to Long, becomes the record's rec id and the key for the
		// in-memory visitor lookup. If the visitor is not in memory, the customer id stays null.
		Long visitorId = NumberUtils.object2Long(msgBean.getSenderId());
		TdVisitorInfoForm visitorInfo = localMemoryService.getTdVisitorInfo(visitorId);
		Integer csId = null;
		if (visitorInfo != null) {
			csId = visitorInfo.getCurCsId();
		}

		//缓存本地消息id
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setRecId(visitorId);
		record.setCustomerId(csId);
		record.setSender(msgBean.getSenderName());
		record.setRecContent(KSUtil.getString(msgBean.getMsgContent()));
		record.setAddTime(msgBean.getSendTime());
		record.setRecType(recType);
		record.setMsgType(msgBean.getMsgType());
		// The local id comes from the message id, so a message without one gets whatever
		// object2Long returns for null.
		record.setLocalId(NumberUtils.object2Long(msgBean.getMsgId()));

		// The record is written to the temp record store and the message status store before it is
		// returned.
		localDBService.saveTempRecord(record);
		LocalDBMessageStatusImpl.getInstance().saveStatus(record);
		return record;
	}

	/** ------------------------------------------入口结束---------------------- **/

	/**
	 * 描述:清空访客Id缓存
	 * 
	 * @param key
	 */
	public void removeAdvertCache(String key) {
		// A null key is ignored because ConcurrentHashMap.remove rejects null. Pass the bare
		// visitorId to clear the entry history, or "advert" plus the visitorId to clear the
		// keyword advert.
		if (key == null) {
			return;
		}
		advertCache.remove(key);
	}

	/**
	 * 描述: 是否开启队列管理
	 * 
	 * @return
	 */
	protected boolean isAutoDistributeEnabled() {
		// Computed on first use and then kept for the controller's lifetime. It is true only when
		// AF_OC_JBZDFP is enabled and AF_OC_AUTODISTRIBUTE is not.
		if (autoDistributeFlag == null) {
			autoDistributeFlag = localMemoryService.isIncrementEnabled(IncrementServices.AF_OC_JBZDFP.name()) && !localMemoryService.isIncrementEnabled(IncrementServices.AF_OC_AUTODISTRIBUTE.name());
		}
		return autoDistributeFlag;
	}

	/**
	 * 描述:下载敏感词配置
	 */
	public void downloadSensitiveWords() {
		// Nothing is downloaded unless the sensitive-words increment service is enabled.
		if (!localMemoryService.isIncrementEnabled(IncrementServices.AF_SENSITIVE_WORDS.name())) {
			return;
		}

		Job job = new Job("downSensitiveWords") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Pages hold 500 entries. The same params map is reused for later pages, with
					// only currentPage changed.
					int pageSize = 500;
					int currentPage = 1;
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("currentPage", currentPage);
					params.put("pageSize", pageSize);
					params.put("compId", myInfo().getBaseCompId());
					//新的接口 new_sensitiveWords_query
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreZip("new_sensitiveWords_query", params);

					// A code other than 8 is thrown as ServerException and logged by the outer
					// catch.
					if (ksMessage.getCode() == 8) {
						Map<String, Object> modelMap = (Map<String, Object>) ksMessage.getBean();
						//屏蔽词列表数组  警示词列表数组
						List<OcSensitiveWordsForm> sensitiveWordList = (List<OcSensitiveWordsForm>) modelMap.get("ocSensitiveWords");
						localMemoryService.setSensitiveWords(sensitiveWordList);

						//推荐敏感词
						QueryResult recommendSensitiveWords = (QueryResult) modelMap.get("ocRecommendSensitiveWordsForm");
						OcSensitiveWordsForm sensitiveWordsForm = null;
						// The first configuration whose channel type is UNKNOWN supplies the
						// shield and attention settings. If none matches, those settings are left
						// unchanged.
						if(sensitiveWordList != null && sensitiveWordList.size() > 0) {
							for(OcSensitiveWordsForm sw: sensitiveWordList) {
								if(NumberUtils.isEqualsInt(sw.getChannelType(), OcConstant.ChannelTypeEnum.UNKNOWN.getCode())) {
									sensitiveWordsForm = sw;
									break;
								}
							}
						}
						if(sensitiveWordsForm != null) {
							localMemoryService.addSensitiveWord(sensitiveWordsForm);

							localMemoryService.getSensitiveWord().setShieldSWEnable(sensitiveWordsForm.getShieldSWEnable());//屏蔽是否启用
							// The words are split on the pipe character, which is escaped because
							// the separator is a regex.
							List<String> shieldWords = KSUtil.string2ListString(sensitiveWordsForm.getShieldSWWords(), "\\|");
							if(shieldWords != null) {
								// Sorted longest first. For example, ["ab", "abcd"] becomes
								// ["abcd", "ab"]; words of equal length keep their order.
								Collections.sort(shieldWords, new Comparator<String>() {
									@Override
									public int compare(String o1, String o2) {
										int o1Length = o1.length();
										int o2Length = o2.length();
										return o2Length - o1Length;
									}
								});
							}
							localMemoryService.getSensitiveWord().setShieldSWords(shieldWords);
							localMemoryService.getSensitiveWord().setAttentionSWEnable(sensitiveWordsForm.getAttentionSWEnable()); //警示是否启用
							List<String> attentionWords = KSUtil.string2ListString(sensitiveWordsForm.getAttentionSWWords(), "\\|");
							if(attentionWords != null) {
								Collections.sort(attentionWords, new Comparator<String>() {
									@Override
									public int compare(String o1, String o2) {
										int o1Length = o1.length();
										int o2Length = o2.length();
										return o2Length - o1Length;
									}
								});
							}
							localMemoryService.getSensitiveWord().setAttentionWords(attentionWords);
							localMemoryService.getSensitiveWord().setAttentionSWColor(sensitiveWordsForm.getAttentionSWColor());//警示颜色
							localMemoryService.getSensitiveWord().setRecommendSWEnable(sensitiveWordsForm.getRecommendSWEnable());			
						}
						List list = recommendSensitiveWords.getResultlist();
						if(list != null) {
							int size = list.size();
							LocalDBSensitivityImpl localInstance = LocalDBSensitivityImpl.getInstance();
							// The local recommended-word store is cleared once, before the first
							// page is saved, so later pages are only added to it.
							localInstance.clearSensitiveWords();
							localMemoryService.setRecommendSensitiveWords(list);
							localInstance.saveAll(list);
							// Fetching continues while the last page was full. For 1200 words,
							// pages of 500, 500 and 200 are read, and the loop stops after the
							// third. Any error sets size to 0 and ends the loop, but the pages
							// already saved are kept.
							while (size >= pageSize) {
								currentPage++;
								try {
									params.put("currentPage", currentPage);
									KsMessage recommendSensitiveWordsMessage = (KsMessage) Httptools.requestCoreZip("new_sensitiveWords_query", params);
									if (recommendSensitiveWordsMessage.getCode() == 8) {
										Map<String, Object> recommendSensitiveWordsModelMap = (Map<String, Object>) recommendSensitiveWordsMessage.getBean();
										QueryResult recommendSensitiveWords1 = (QueryResult) recommendSensitiveWordsModelMap.get("ocRecommendSensitiveWordsForm");
										List list1 = recommendSensitiveWords1.getResultlist();
										if(list1 != null) {
											size = list1.size();
											localMemoryService.setRecommendSensitiveWords(list1);
											localInstance.saveAll(list1);
										}else {
											break;
										}
									} else {
										throw new ServerException(recommendSensitiveWordsMessage.getCode());
									}
								} catch (Exception e) {
									size = 0;
								}
							}
						}

					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("下载敏感词配制", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 描述:修改对话标签
	 * 
	 * @param msgBean
	 */
	public void updateDialogClassify(MessageBean msgBean) {
		try {
			if (msgBean == null) {
				return;
			}
			// The sender id is treated as the dialog's rec id.
			Long visitorId = NumberUtils.object2Long(msgBean.getSenderId());
			if (visitorId == null) {
				return;
			}

			// Memory is searched first. Only when the visitor is not there are localMicroIml and
			// the last visitor list info consulted.
			BaseVisitorInfoForm vForm = localMemoryService.findBaseVisitorInfo(visitorId);
			BaseVisitorInfoForm visitorListForm = null;
			if (vForm == null) {
				vForm = localMicroIml.findVisitorByRecId(visitorId);
				visitorListForm = getLastVListInfo(visitorId);
			}
			if (vForm != null) {
				Object msgContentObj = msgBean.getMsgContent();
				// Content that is not a Map is ignored.
				if (msgContentObj instanceof Map) {
					Map<?, ?> msgContent = (Map<?, ?>) msgContentObj;

					// A missing classifyId clears the classification to null.
					Long classifyId = NumberUtils.object2Long(msgContent.get("classifyId"));

					vForm.setDialogClassification(classifyId);
					// The list form, and with it the dialog summary, is updated only in the
					// fallback case where the visitor was not found in memory.
					if (visitorListForm != null) {
						visitorListForm.setDialogClassification(classifyId);

						Object dialogSummary = msgContent.get("dialogSummary");
						if (dialogSummary != null) {
							visitorListForm.setDialogSummary(KSUtil.getString(dialogSummary));
						}

					} else {
						return;
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("修改对话标签的数据 ", e);
		}
	}

	/**
	 * 描述:同步问候语
	 */
	public void syncWelcomeNote() {
		Job job = new Job("syncWelcomeNote") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// The reply body is not used. Only the response code is checked, and a code
					// other than 8 is logged.
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreZip("sensitiveWords_query", params);
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("同步客服的问候语", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 描述: 刷新个人问候语
	 */
	public void refreshAutoresponse() {
		Job job = new Job("notifyAutoresponse") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// The request is sent with isDefault set to false.
					params.put("isDefault", false);
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("pc_ar_detail", params);
					if (ksMessage.getCode() == 8) {
						List autoResponseList = (List) ksMessage.getBean();
						// A null or empty reply leaves the auto responses already stored
						// unchanged.
						if (autoResponseList != null && autoResponseList.size() > 0) {
							localMemoryService.setAutoResponses(autoResponseList);
						}
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("设置修改通知 - 个人问候语", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 描述: 按当前客服显示监控
	 */
	public void showMonitor() {
		// Monitor data is requested for the logged-in customer's id.
		mainCtrl.getMonitorCtrl().requestMonitorData(myInfo().getBaseCustomerId());

	}

	/**
	 * 描述:更新邀请限制配置
	 *
	 */
	public void refreshInviteLimit() {
		Job job = new Job("notifyInvitationToLimit") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// No parameters are sent, and the reply is decoded as a Map.
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("rl_inviteLimit", null, Map.class);
					if (ksMessage.getCode() == 8) {
						Object beanObj = ksMessage.getBean();
						// A bean that is not a Map leaves the stored invite limit unchanged.
						if (beanObj instanceof Map) {
							Map<String, Object> map = (Map<String, Object>) beanObj;
							KSInviteLimitForm inviteLimitForm = new KSInviteLimitForm();
							// Each limit is converted with object2Integer, so a missing key yields
							// whatever that method returns for null.
							inviteLimitForm.setIvNumDiaMax(NumberUtils.object2Integer(map.get("ivNumDiaMax")));// 每日邀请最大次数
							inviteLimitForm.setIvNumIngMax(NumberUtils.object2Integer(map.get("ivNumIngMax")));// 同时邀请最大次数
							inviteLimitForm.setIvTimeRefuse(NumberUtils.object2Integer(map.get("ivTimeRefuse")));// 访客拒绝邀请后多久能邀请
							inviteLimitForm.setIvTimeSame(NumberUtils.object2Integer(map.get("ivTimeSame")));// 同一访客多久能跟进
							inviteLimitForm.setIvTimeStay(NumberUtils.object2Integer(map.get("ivTimeStay")));// 邀请后多久无响应自动取消
							localMemoryService.setInviteLimit(inviteLimitForm);
						}
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("设置修改通知 -邀请限制", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 描述:公司筛选访客配置下载
	 * 
	 */
	public void refreshFilterConfig() {
		Job job = new Job("notifyFilterConfig") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The reply is decoded straight into OcFilterConfigForm.
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("rl_filterVisitor", null, OcFilterConfigForm.class);
					if (ksMessage.getCode() == 8) {
						Object beanObj = ksMessage.getBean();
						if (beanObj instanceof OcFilterConfigForm) {
							OcFilterConfigForm configForm = (OcFilterConfigForm) beanObj;
							localMemoryService.setFilterConfig(configForm);

							// After the config is stored, the filter description and the viewers
							// are refreshed, but only if the dialog list exists.
							KSDialogList ksDialogList = shell.getKsDialogList();
							if (ksDialogList != null) {
								ksDialogList.refreshFilterDesc();
								ksDialogList.refreshViewers();
							}
						}
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("公司筛选访客配置下载", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 描述:自定义来源下载
	 */
	public void refreshSourceTypes() {
		Job job = new Job("modifyCustomSourceType") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Each source type's logo URL is rewritten to a local path before the list is
					// stored.
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("ocSourceType_query");
					if (ksMessage.getCode() == 8) {
						Object beanObj = ksMessage.getBean();
						if (beanObj instanceof List) {
							List<OcSourceTypeForm> sourceTypeList = (List<OcSourceTypeForm>) beanObj;
							//添加时加载成内存
							for (OcSourceTypeForm sourceType : sourceTypeList) {
								String logoUrl = sourceType.getLogoUrl();

								//如果为空，设为默认
								if (KSUtil.isEmpty(logoUrl)) {
									// A source type without a logo gets the bundled default image
									// under the application path.
									sourceType.setLogoUrl(FileUtil.getAppPath() + ResourceInterface.swtResources.getImagePath(ResourceInterface.R.message_defaultSsource));
								} else {
									//检查自定义来源是否存在
									StringBuffer sourcePath = new StringBuffer();
									// The local copy lives at imagePath/compId/ followed by the
									// last URL segment. A URL ending in "/logo/a.png" maps to
									// ".../compId/a.png".
									sourcePath.append(FileUtil.getImagePath()).append("/");
									sourcePath.append(MainCtrl.getInstance().myInfo().getBaseCompId()).append("/");
									String fileName[] = logoUrl.split("/");
									sourcePath.append(fileName[fileName.length - 1]);
									File file = new File(sourcePath.toString());
									// A missing or zero-length file is created and then
									// downloaded. If the download fails, the logo stays the remote
									// URL.
									if (!file.exists() || file.length() < 1) {
										FileUtil.createFile(file);
										try {
											//如果没有，去下载
											Httptools.getFileFromServer(logoUrl, sourcePath.toString(), null, true);
											sourceType.setLogoUrl(sourcePath.toString());
										} catch (Exception e) {
											PrintInfoUtil.print("自定义来源: " + logoUrl, e);
										}
									} else {
										sourceType.setLogoUrl(sourcePath.toString());
									}
								}
							}
							localMemoryService.setSourceTypes(sourceTypeList);
						}
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("公司筛选访客配置下载", e);
				}
				return Status.OK_STATUS;
			}

		};
		// Runs after a 120 ms delay.
		job.schedule(120);
	}

	/**
	 * 描述: 对话标签刷新
	 * 
	 */
	public void refreshDialogClassify() {
		// The result is delivered to handleResult through KsCommCommandImpl and stored as the
		// dialog classifications.
		mainCtrl.getMessageCtrl().queryData("dialogClassify_query", null, new KsCommCommandImpl(shell) {
			@Override
			public void handleResult(Object pama) {
				List list = (List) pama;
				localMemoryService.setDialogClassifications(list);
			}
		});
	}

	/**
	 * 描述:机器人接待
	 * 
	 * @param senderId
	 */
	protected void markRobotWaiting(Object senderId) {
		try {
			// Colouring is applied only when the a_robote config is true. The a_robotf value is a
			// hex colour converted to RGB.
			if (myDao.getBooleanConfigValue("a_robote")) {
				KSDialogList ksDialogList = shell.getKsDialogList();
				if (ksDialogList != null) {
					String colorString = myDao.getStringConfigValue("a_robotf");
					ksDialogList.setSenderColor(senderId, swtResources.getColor(SWTResourceManager.value16ToRgb(colorString)));
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("机器人接待对话回答不好", e);
		}
	}

	/**
	 * 描述:发送消息-核心使用
	 * 
	 * @param msgBean
	 */
	public void sendMessage(MessageBean msgBean) {
		// A null message is ignored. Send failures are logged and not rethrown.
		if (msgBean == null) {
			return;
		}
		try {
			MainClient.getInstance().sendMessage(msgBean);
		} catch (Exception e) {
			PrintInfoUtil.print("发送消息", e);
		}
	}

	/**
	 * 描述: 将webCore地址写入日志目录的webUrl.txt
	 */
	public void openWebCore() {
		// Runs only when KS.isconoleShow is set.
		if (!KS.isconoleShow) {
			return;
		}
		Job job = new Job("writeFile") {
			protected IStatus run(IProgressMonitor monitor) {
				PrintWriter out = null;
				try {
					out = FileUtil.createWriteFile(FileUtil.getLogsPath() + "/webUrl.txt");
					if (out != null) {
						String coreKey = "webVersion2016_cslogin";
						String iconName = "";
						// 获得token
						KsMessage ksMessage = (KsMessage) Httptools.requestCore("accountsafe_getssotoken");
						// A code other than 8 aborts the job before anything is written.
						if (ksMessage.getCode() != 8) {
							throw new ServerException(ksMessage.getCode());
						}
						String token = (String) ksMessage.getBean();
						StringBuffer url = new StringBuffer();
						// A null or empty token falls back to the validate URL, which carries no
						// login parameters.
						if (token == null || "".equals(token)) {
							url.append(Httptools.getCoreUrlValidate(coreKey));
						} else {
							BaseCustInfoForm bForm = localMemoryService.getCustInfo();
							url.append(Httptools.getCoreUrl(coreKey)).append("?");
							url.append("token=").append(token);
							url.append("&compId=").append(bForm.getBaseCompId());
							// The login name is URL-encoded in UTF-8 so that special characters
							// survive in the query string.
							url.append("&loginname=").append( URLEncoder.encode(bForm.getBaseLoginName(), "UTF-8") );
						}
						if (iconName != null) {
							url.append("&iconTitle=").append(iconName);
						}
						out.write(url.toString());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("写打开webCore 地址", e);
				} finally {
					// The writer is closed even when the request fails.
					if (out != null) {
						out.close();
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 描述: 下载机器人客服列表
	 *
	 * @param hander
	 */
	public void refreshCompanyRobots(final KsCommCommand hander) {
		Job job = new Job("werobotCompanyRobots") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					//没有开启机器人功能就不用取值
					if (!localMemoryService.isIncrementEnabled(IncrementServices.AF_OC_SBROBOTLIST.name())) {
						return Status.OK_STATUS;
					}
					Map<String, Object> params = new HashMap<String, Object>();
					BaseCustInfoForm baseCustInfoForm = myInfo();
					params.put("compId", baseCustInfoForm.getBaseCompId());
					params.put("customerId", baseCustInfoForm.getBaseCustomerId());
					// Only robots with status 1 are requested.
					params.put("status", 1);
					KSIssueLogUtil.getInstance().print("开始取机器人客服值 compId: " + params.get("compId") + " customerId:" + params.get("customerId"));
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("werobot_company_robots_list", params, null);
					if (ksMessage.getCode() == 8) {

						PcCustomerInfo myCustInfo = (PcCustomerInfo) localMemoryService.getCustomerInfo();
						if (myCustInfo != null) {
							// The logged-in customer's own info is marked monitored on every
							// successful reply.
							myCustInfo.setIsMonitored(true);
						}

						//返回数据是json数组字符串
						String tempRobtos = KSUtil.getString(ksMessage.getBean());
						KSIssueLogUtil.getInstance().print("机器人客服值：" + tempRobtos);
						// An empty reply leaves the customer list unchanged.
						if (!"".equals(tempRobtos)) {
							JSONArray jsonList = JSONArray.fromObject(tempRobtos);
							int len = jsonList.size();
							if (len > 0) {
								List<PcCustomerInfo> customerlist = localMemoryService.getCustomerInfos();
								// The current customers are indexed by id, so a robot with the
								// same id replaces that entry.
								Map<Integer, PcCustomerInfo> cMap = new HashMap<Integer, PcCustomerInfo>();
								for (PcCustomerInfo cu : customerlist) {
									cMap.put(cu.getBaseCustomerId(), cu);
								}
								List<PcCustomerInfo> robotlist = new ArrayList<PcCustomerInfo>();
								for (int i = 0; i < len; i++) {
									JSONObject ele = jsonList.getJSONObject(i);
									PcCustomerInfo cInfo = new PcCustomerInfo();
									Integer robotId = ele.getInt("robot_id");

									cInfo.setBaseNickName("机器人：" + ele.getString("robot_name"));
									cInfo.setBaseStatus(1);

									// Robots are reported as unmonitored unless KS.isMonitorRobot
									// is set.
									if (!KS.isMonitorRobot) {
										cInfo.setIsMonitored(false);
									} else {
										cInfo.setIsMonitored(NumberUtils.object2boolean(ele.get("isMonitored")));
									}

									cInfo.setCustomerId(ele.getInt("robot_id"));
									cInfo.setUserType(1);
									robotlist.add(cInfo);
									// For example, with customers 5 and 7 and one robot 7, the
									// result is robot 7 followed by customer 5.
									cMap.remove(robotId);
								}
								// Remaining customers are appended after all robots, in HashMap
								// iteration order.
								if (cMap.size() > 0) {
									for (Map.Entry<Integer, PcCustomerInfo> cs : cMap.entrySet()) {
										robotlist.add(cs.getValue());
									}
								}
								localMemoryService.setCustomerInfos(robotlist);
							}
						}
					} else {
						throw new ServerException(ksMessage.getCode());
					}

				} catch (Exception e) {
					PrintInfoUtil.print("下载机器人客服", e);
					// On any failure, the customer list is reduced to the logged-in customer
					// alone, marked monitored.
					setSmallRobotInfo();
				} finally {
					// The finally block always resets the monitor config on the UI thread. The
					// callback runs 60000 ms after the UI thread first handles the request.
					KSDialogList ksDialogList = shell.getKsDialogList();
					if (ksDialogList != null) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								ksDialogList.setMonitorConfig(false);
							}
						});
					}
					if (hander != null) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								Display.getDefault().timerExec(60000, new Runnable() {
									public void run() {
										hander.doCallback(null);
									}
								});
							}
						});
					}
				}
				return Status.OK_STATUS;
			}

			private void setSmallRobotInfo() {
				try {
					PcCustomerInfo myCustomerInfo = (PcCustomerInfo) localMemoryService.getCustomerInfo();
					if (myCustomerInfo != null) {
						myCustomerInfo.setIsMonitored(true);
						List<PcCustomerInfo> robotlist = new ArrayList<PcCustomerInfo>();
						robotlist.add(myCustomerInfo);
						localMemoryService.setCustomerInfos(robotlist);
					}
				} catch (Exception e) {
					PrintInfoUtil.print("设置小快机器人", e);
				}
			}
		};
		// Runs after a 102 ms delay.
		job.schedule(102);
	}

	/**
	 * 描述: 聊天记录中修改数据后 同步记录到本地
	 * 
	 * @param msgBean
	 */
	public void updateMessageContent(final MessageBean msgBean, final int recType) {
		Job job = new Job("msgcontentChange") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					MessageBean msgBean1 = new MessageBean();
					// The content is JSON for a dialog record. recType chooses which record class
					// and which local store are used.
					String content = KSUtil.getString(msgBean.getMsgContent());
					if (recType == 2) {
						//网页
						TdDialogRecordForm recordForm = FastjsonUtils.newInstance().gsonToBean(content, TdDialogRecordForm.class);
						localDBService.updateTempRecord(recordForm);
						msgBean1.setReceiverIds(String.valueOf(recordForm.getRecId()));
						msgBean1.setMsgContent(recordForm.getRecContent());
						// The record's local id is carried in the languageType field for
						// updateMessage.
						msgBean1.setLanguageType(KSUtil.getString(recordForm.getLocalId()));
					} else if (recType == 10) {
						//SDK
						SdkTdDialogRecordForm recordForm = FastjsonUtils.newInstance().gsonToBean(content, SdkTdDialogRecordForm.class);
						SdkTdVisitorInfoForm visitorInfo = localMemoryService.getSdkVisitorInfo(recordForm.getRecId());
						// The SDK visitor must be in memory, because its visitorId keys the local
						// update.
						LocalDBSDKImpl.getInstance().updateRecordContent(visitorInfo.getVisitorId(), recordForm);
						msgBean1.setReceiverIds(String.valueOf(recordForm.getRecId()));
						msgBean1.setMsgContent(recordForm.getRecContent());
						msgBean1.setLanguageType(KSUtil.getString(recordForm.getLocalId()));
					}
					//修改本地数据
					MainCtrl.getInstance().getMessageCtrl().updateMessage(msgBean1);
				} catch (Exception e) {
					PrintInfoUtil.print("消息记录修改 ", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 删除访客历史聊天记录下载配置
	 */
	public void refreshHistoryDelete() {
		Job job = new Job("msgcontentChange") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = null;
					Map<String, Object> params = null;
					Object reqBean = null;
					// KS.isHttpResJson selects the endpoint and the decoding. The params map is
					// null in both cases.
					if (KS.isHttpResJson) {
						//换成json方式
						ksMessage = (KsMessage) Httptools.requestCore("his_visitorDelete_recordQuery", params, OcHdVisitorRecordDeleteForm.class);
					} else {
						ksMessage = (KsMessage) Httptools.requestCore("oc_his_recorddelete", params, null);
					}
					if (ksMessage.getCode() == 8) {
						List<OcHdVisitorRecordDeleteForm> list = (List<OcHdVisitorRecordDeleteForm>) ksMessage.getBean();
						// The bean is stored as it is, without a null check.
						localMemoryService.setHdDeleteRecords(list);
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("查询删除访客历史聊天记录设置 ", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}


	protected void collectGptRecIds(Map<String, Object> entryMap, List<Long> gptRecIds, List<Long> hasContactIds) {
		// Both lists must be non-null; they are filled in place from six optional keys. Ids are
		// appended without removing duplicates, and a cast failure is logged, leaving any lists
		// already added.
		try {
			List<Long> onlineGptIds = (List<Long>) entryMap.get("onlineGptHalfRecIdList");
			if(!Objects.isNull(onlineGptIds)){
				gptRecIds.addAll(onlineGptIds);
			}
			List<Long> sdkGptIds = (List<Long>) entryMap.get("sdkGptHalfRecIdList");
			if(!Objects.isNull(sdkGptIds)){
				gptRecIds.addAll(sdkGptIds);
			}
			List<Long> wxGptIds = (List<Long>) entryMap.get("wxGptHalfRecIdList");
			if(!Objects.isNull(wxGptIds)){
				gptRecIds.addAll(wxGptIds);
			}
			List<Long> onlineHasContactIds = (List<Long>) entryMap.get("onlineHasContactList");
			if(!Objects.isNull(onlineHasContactIds)){
				hasContactIds.addAll(onlineHasContactIds);
			}
			List<Long> sdkHasContactIds = (List<Long>) entryMap.get("sdkHasContactList");
			if(!Objects.isNull(sdkHasContactIds)){
				hasContactIds.addAll(sdkHasContactIds);
			}
			List<Long> wxHasContactIds = (List<Long>) entryMap.get("wxHasContactList");
			if(!Objects.isNull(wxHasContactIds)){
				hasContactIds.addAll(wxHasContactIds);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("设置半托和留下联系方式的访客id",e);
		}

	}

	/**
	 * 描述:企业的业务配置信息
	 */
	public void refreshCompanyInfo() {
		Job job = new Job("autoJobWork") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("cmp_companyInfo", null, McCompanyInfoForm.class);
					if (ksMessage.getCode() == 8) {
						McCompanyInfoForm companyInfo = (McCompanyInfoForm) ksMessage.getBean();
						localMemoryService.setCompanyInfo(companyInfo);
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("企业的业务配置信息", e);
				}
				return Status.OK_STATUS;
			}
		};
		// Runs after a 100 ms delay.
		job.schedule(100);
	}

	/**
	 * 描述: 超时自动回复配置下载
	 */
	public void refreshOvertimeConfig() {
		Job job = new Job("autoJobWork") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String,Object>();
					params.put("curVersion", "7.09.46");
					BaseCustInfoForm bForm = myInfo();
					params.put("compId", bForm.getBaseCompId());
					params.put("customerId", bForm.getBaseCustomerId());
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("webcore_loadCfg", params,Map.class);
					if (ksMessage.getCode() == 8) {
						Object obj = ksMessage.getBean();
						if(obj instanceof Map){
							Map<String,Object> map = (Map<String, Object>) obj;
							// The overtime reply config is replaced only when the key is present.
							// Gson converts the raw value into OvertimeReplyCfgForm.
							if(map.containsKey("overtimeReplyCfg")){
								OvertimeReplyCfgForm replyCfgForm = (OvertimeReplyCfgForm) GsonUtils.gsonToObject(map.get("overtimeReplyCfg"), OvertimeReplyCfgForm.class);
								OvertimeReplyCfgCtrl.getInstance().setReplyCfgForm(replyCfgForm);
							}
						}
						
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("企业的业务配置信息", e);
				}
				return Status.OK_STATUS;
			}
		};
		// Runs after a 90 ms delay.
		job.schedule(90);
	}

	/**
	 * 描述:对话框修改表情大小
	 * 
	 * @param msgBean
	 */
	public static void formatEmoteImages(MessageBean msgBean) {
		// Any exception is silently ignored and leaves the message unchanged.
		try {
			String msgContent = KSUtil.getString(msgBean.getMsgContent());
			// Only content that contains the emote path is changed.
			if (msgContent.indexOf("/bs/images/emote") > -1) {
				// Every img tag in the content gets the border, the size style and the onerror
				// handler before its closing bracket, including images that are not emotes. For
				// example, "<img src=x>" becomes "<img src=x border=... onerror=... > ".
				msgContent = msgContent.replaceAll("(?ims)(<img)([^<>]*?)(>)", "$1$2 border=\"0\" style=\"FONT-SIZE: 14px; HEIGHT: 24px; WIDTH: 42px\" onerror=\"reloadImg(this);\" $3 ");
				msgBean.setMsgContent(msgContent);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 描述: 获取或更新客服配置的功能版本
	 */
	public void refreshCustomerConfig(final String functionVersion) {
		Job job = new Job("getOrUpdateCustomerConfig") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String,Object>  params = new HashMap<String, Object>();
					// The version is sent only when it is non-empty. commCustId is always the
					// logged-in customer.
					if(KSUtil.isNotEmpty(functionVersion)){
						params.put("functionVersion",functionVersion);
					}
					params.put("commCustId",myInfo().getBaseCustomerId());
					
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("center_getOrUpdateCustomerConfig", params, Map.class);
					if (ksMessage.getCode() == 8) {
						Map<String, String> response = (HashMap<String, String>) ksMessage.getBean();
						// The functionVersion in the reply is stored, converted with
						// KSUtil.getString.
						localMemoryService.setFunctionVersion(KSUtil.getString((response.get("functionVersion"))));
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (Exception e) {
					PrintInfoUtil.print("客服设置中心切换版本", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	
}
