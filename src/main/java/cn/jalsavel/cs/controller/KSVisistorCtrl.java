package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * 访客消息控制：百度访客消息的已读/未读状态，临时对话记录的静默下载
 */
public class KSVisistorCtrl extends KSCtrl {

	private static class TdHolder {
		private static KSVisistorCtrl INSTANCE = new KSVisistorCtrl();
	}

	/** recId -> (消息localId -> 是否已读)，只记录百度访客 */
	private Map<Long, Map<String, Boolean>> readStates = new ConcurrentHashMap<Long, Map<String, Boolean>>();

	/** 已下载过临时对话记录的recId，同一对话只下载一次 */
	private Set<Long> queriedRecIds = Collections.synchronizedSet(new HashSet<Long>());

	public static KSVisistorCtrl getInstance() {
		return TdHolder.INSTANCE;
	}

	/**
	 * 发给百度访客的消息记为未读
	 * @param recId 对话id
	 * @param msg 消息，languageType为消息的localId
	 */
	public void addUnreadMessage(Long recId, MessageBean msg) {
		if (recId == null || msg == null || msg.getLanguageType() == null) {
			return;
		}
		BaseVisitorInfoForm visitor = localMemoryService.getBaseVisitorInfo(recId, false);
		if (!isVisiterInfoBaidu(visitor)) {
			return;
		}
		Map<String, Boolean> states = readStates.get(recId);
		if (states == null) {
			states = new ConcurrentHashMap<String, Boolean>();
			readStates.put(recId, states);
		}
		states.put(msg.getLanguageType(), Boolean.FALSE);
	}

	/**
	 * 消息已读通知(806)：该对话未读的消息全部改为已读，并刷新显示
	 */
	public void handleMessageRead(MessageBean bean) {
		Object receiverIds = bean.getReceiverIds();
		if (receiverIds instanceof String[]) {
			receiverIds = ((String[]) receiverIds)[0];
		}
		Long recId = NumberUtils.object2Long(receiverIds);
		Map<String, Boolean> states = recId == null ? null : readStates.get(recId);
		if (states == null) {
			return;
		}
		MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		for (Map.Entry<String, Boolean> entry : states.entrySet()) {
			if (!entry.getValue()) {
				entry.setValue(Boolean.TRUE);
				if (messageCtrl != null) {
					messageCtrl.markMessageRead(KSUtil.getLong(entry.getKey()), recId);
				}
			}
		}
	}

	/**
	 * 百度访客消息的读、未读状态
	 * @return {文字, 颜色}，不是百度访客或没有记录时为null
	 */
	public String[] getBaiduReadStatus(Long recId, String msgId, BaseVisitorInfoForm visitor) {
		if (recId == null || msgId == null || !isVisiterInfoBaidu(visitor)) {
			return null;
		}
		Map<String, Boolean> states = readStates.get(recId);
		Boolean read = states == null ? null : states.get(msgId);
		if (read == null) {
			return null;
		}
		if (read) {
			return new String[] { "[已读]", "#b4b4b4" };
		}
		return new String[] { "[未读]", "#0661E3" };
	}

	/**
	 * 静默下载访客的临时对话记录（同一对话只下载一次），存入本地库；
	 * 下载到记录时回调，出错时不提示
	 */
	public void queryTempRecordQuietly(final String visitorId, final TdVisitorInfoForm visitor, final KsCommCommand callback) {
		if (visitor == null || visitor.getRecId() == null) {
			return;
		}
		final Long recId = visitor.getRecId();
		if (!queriedRecIds.add(recId)) {
			return;
		}
		new Job("queryTempRecordQuietly") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("recId", recId);
					Date localDate = KSUtil.stringDateAndTimeToDate(localDBService.findLastRecordTime(recId));
					if (localDate != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(localDate);
						calendar.add(Calendar.SECOND, 1);
						params.put("addTime", KSUtil.dateToTimestampString(calendar.getTime()));
					}
					KsMessage message = (KsMessage) Httptools.requestCore("cs_query_tdRecord", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					final List records = (List) message.getBean();
					if (records != null && records.size() > 0) {
						localDBService.saveRecords(records);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(records);
							}
						});
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("静默下载临时对话记录 visitorId:" + visitorId, e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
}
