package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalTDVisitorInfoImpl;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Keeps the local dialog list in step with the server: reconciles visitor sets and downloads
 * visitors missing locally in background jobs.
 */
public class SocketCtrl extends SocketPantCtrl {

	/**
	 * Status overrides keyed by recId. A downloaded visitor takes its status and agent from here,
	 * and the entry is dropped once used.
	 */
	private ConcurrentHashMap<Long,TdVisitorInfoSubForm> cachedSubForms = new ConcurrentHashMap<Long,TdVisitorInfoSubForm>();

	private static int loginRetryCount;

	/** 刷新对话列表 */
	public void refreshDialogList(final boolean isSyn, Map<Long, Map<String, Object>> visitorMap, final Date date) {
		// Splits the server's recIds into oldKey (also held locally) and newKey (download needed).
		// Local ones the server no longer returns go to delKey.
		Map<Long,TdVisitorInfoForm> localVisitor = localMemoryService.getVisitorMap();
		Set<Long> localKey = localVisitor.keySet();
		Set<Long> remoteKey = visitorMap.keySet();
		Set<Long> newKey = new HashSet<Long>();
		Set<Long> oldKey = new HashSet<Long>();
		for(Long recId: remoteKey){
			if(localKey.contains(recId)) oldKey.add(recId);
			else newKey.add(recId);
		}
		@SuppressWarnings("unchecked")
		List<Long> delKey = (List<Long>)CollectionUtils.subtract(localKey, oldKey);
		PrintInfoUtil.print("刷新对话列表步骤一 isSyn："+isSyn);
		PrintInfoUtil.print("刷新对话列表步骤一 本地内存key："+localKey);
		PrintInfoUtil.print("刷新对话列表步骤一 服务器返回key："+remoteKey);
		PrintInfoUtil.print("刷新对话列表步骤一 需要重新下载的访客："+newKey);
		PrintInfoUtil.print("刷新对话列表步骤一 不需要重新下载的访客："+oldKey);
		PrintInfoUtil.print("刷新对话列表步骤一 已经转历史的访客："+delKey);

		socketPant.getDialogSync().setBusy(true);
		int i = 0;
		List<Long> tempList = new ArrayList<Long>();
		for(Long recId: delKey){
			TdVisitorInfoForm visitorForm = localVisitor.get(recId);
			if(visitorForm == null) continue;
			visitorForm.setCurCsId(null);
			visitorForm.setLeaveTime(new Date());
			Integer lastCurStatus = visitorForm.getBaseCurStatus();
			visitorForm.setCurStatus(6);

			LocalTDVisitorInfoImpl.getInstance().update(visitorForm);
			// Visitors already at status 6 are updated in storage but not removed from the list
			// again; only ones changing to 6 reach removeDialogs.
			if(NumberUtils.isEqualsInt(lastCurStatus,6)){
				continue;
			}else{
				i++;
				tempList.add(recId);
				// Removes dialogs from the UI in batches of 500. For example, 1,200 changed
				// visitors give calls of 500, 500 and then 200 below.
				if(i % 500 == 0){
					i = 0;
					mainCtrl.getKsDialogList().removeDialogs(tempList);
					tempList.clear();
				}
			}
		}

		// Flushes the last partial batch that the modulo check above did not reach.
		if(tempList.size() > 0){
			mainCtrl.getKsDialogList().removeDialogs(tempList);
		}
		socketPant.getDialogSync().setBusy(false);
		if(oldKey == null || oldKey.size() == 0) {
		} else {
			/** 本地内存存在,服务器端centermap存在，并且本地dialogList的状态与服务器端centermap不一致  */
			socketPant.getDialogSync().setBusy(true);

			for(Long recId: oldKey){
				TdVisitorInfoForm visitorForm = localVisitor.get(recId);
				if(visitorForm == null) continue;
				Map<String,Object> viMap = visitorMap.get(recId);
				PrintInfoUtil.print(" 刷新对话列表步骤一 访客  viMap: "+viMap);
				Integer curStatus = visitorForm.getCurStatus();
				Integer serverCurStatus = NumberUtils.object2Integer(viMap.get("curStatus"));

				Integer curCsId = visitorForm.getCurCsId();
				Integer serverCurCsId = NumberUtils.object2Integer(viMap.get("curCsId"));
				boolean isRobotRecevie = NumberUtils.object2boolean(viMap.get("isRobotReceive"));
				String robotId = KSUtil.getString(viMap.get("robotId"));
				KSIssueLogUtil.getInstance().print("刷新对话列表步骤一 访客"+visitorForm.getRecId()+" "+recId+" 本地状态："+curStatus+" 服务器状态："+serverCurStatus+
						"  本地接待客服："+curCsId+"  服务器接待客服："+serverCurCsId+"  isRobotReceive: "+isRobotRecevie);
				PrintInfoUtil.print("刷新对话列表步骤一 访客"+recId+" 本地状态："+curStatus+" 服务器状态："+serverCurStatus+"  本地接待客服："+curCsId+"  服务器接待客服："+serverCurCsId+"  isRobotReceive: "+isRobotRecevie);
				// Status, agent, leave time and robot id are overwritten only when status or agent
				// differ. The robot flag and the status message below apply to every old visitor.
				if(!NumberUtils.isEqualsInt(curStatus, serverCurStatus) || !NumberUtils.isEqualsInt(curCsId, serverCurCsId)){
					PrintInfoUtil.print("刷新对话列表步骤一 访客"+recId+" 修正对话列表状态");
					visitorForm.setCurStatus(serverCurStatus);
					visitorForm.setCurCsId(serverCurCsId);
					visitorForm.setLeaveTime(date);
					visitorForm.setRobotId(robotId);
					mainCtrl.getKsDialogList().updateDialog(new Long[]{recId, 0L},"flushVisitorInfo");//更新Dialog列表（UI界面显示）
				}
				visitorForm.setIsRobotReceive(isRobotRecevie);

				socketPant.getDialogSync().sendVisitorStatus(visitorForm, isRobotRecevie, 35);
			}

			socketPant.getDialogSync().setBusy(false);
		}

		if(newKey != null && newKey.size() != 0) {
			StringBuffer sb = new StringBuffer();
			int j = 0;
			for(Long recId: newKey){
				sb.append(recId);
				j++;
				// Joins with commas and no trailing comma; {3, 7} gives "3,7".
				if(j < newKey.size()) sb.append(',');
			}
			downloadDialogList(isSyn, sb.toString());
		}
	}

	/** 下载刷新列表 */
	public void downloadDialogList(final boolean isSyn, final String recIds) {
		PrintInfoUtil.print("刷新对话列表步骤二 需要下载的访客："+recIds);

		final KSVerShell shell = socketPant.getShell();
		// Without a shell nothing is downloaded and the counter is not bumped.
		if(shell == null) return;


		StringBuffer sb = new StringBuffer();
		loginRetryCount++;
		sb.append(" 重连时下载的次数 11 ==>").append(loginRetryCount);
		PrintInfoUtil.testPrint(sb);
		// Runs off the calling thread after 820 ms. Errors are only logged and the job always
		// reports OK.
		new Job("synDialogListInfoDown"){
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map<String,Object> param = new HashMap<String,Object>();
					param.put("isSyn", isSyn);
					param.put("recIds", recIds);
					KsMessage outmsg = (KsMessage)Httptools.requestCore("cs_syndl_down", param);
					Object obj = outmsg.getBean();
					if(obj != null){
						Map<?,?> map = (Map<?, ?>)obj;
						try{
							boolean isAutoDel = ResourceInterface.myDao.getBooleanConfigValue("a_ad_e");//自动删除对话列表中已离开的访客
							int minute = ResourceInterface.myDao.getIntConfigValue("a_ad_v");
							PrintInfoUtil.print("系统设置 - 自动删除对话列表中已离开的访客 isAutoDel:"+isAutoDel+"  minute:"+minute);
							List<?> synList = (List<?>)map.get("visitor");
							List<?> diaList = (List<?>)map.get("record");
							Map<Long,TdVisitorInfoForm> localVisitor = localMemoryService.getVisitorMap();
							if(synList != null && synList.size() > 0){
								socketPant.getDialogSync().setBusy(true);
								Long sessionId;
								for(Object obj2: synList){
									TdVisitorInfoForm visitorForm = (TdVisitorInfoForm)obj2;
									if(visitorForm == null) continue;
									Long recId = null;

									if(!matchesSiteArea(visitorForm)) continue;
									recId = visitorForm.getRecId();
									KSIssueLogUtil.getInstance().print("刷新对话列表步骤二 新加的访客 1 ："+recId);
									TdVisitorInfoForm localVisitorForm = localVisitor.get(recId);
									Integer localStatus = null;
									if(localVisitorForm != null){
										localStatus= localVisitorForm.getBaseCurStatus();
									}
									Integer downStatus = visitorForm.getBaseCurStatus();
									// A visitor whose local status equals the downloaded one is
									// left untouched: not re-registered, not redrawn.
									if(localStatus != null && NumberUtils.isEqualsInt(localStatus, downStatus)){
										//状态一致
									}else{
										// Auto-delete only applies when the delay is at least one
										// minute and the downloaded status is 6.
										boolean isServer = minute >= 1 && NumberUtils.isEqualsInt(visitorForm.getBaseCurStatus(), 6);
										if(isAutoDel && isServer){
											Date leaveTime = visitorForm.getBaseLeaveTime();
											if(leaveTime != null){
												// Despite the name, this is seconds since leaving.
												// With minute = 2, a visitor who left 90 s ago is
												// kept (90 < 120), and one who left 130 s ago is
												// skipped.
												long pastMS = (System.currentTimeMillis() - leaveTime.getTime()) / 1000;
												if(pastMS >= minute * 60){
													continue;
												}
											}else{
												// Under auto-delete, a status-6 visitor with no
												// leave time is always skipped.
												continue;
											}
										}

										sessionId = localMemoryService.registerVisitor(visitorForm);
										PrintInfoUtil.print("刷新对话列表步骤二 新加的访客："+recId);
										KSIssueLogUtil.getInstance().print("刷新对话列表步骤二 新加的访客 2 ："+recId);
										shell.getKsDialogList().updateDialog(new Long[]{recId,sessionId}, "synDialogListInfoDown");//更新Dialog列表（UI界面显示）

										applyVisitorSync(visitorForm, true);
										refreshVisitorCache(visitorForm);
									}
								}
								assignWaitingVisitors();
								socketPant.getDialogSync().setBusy(false);
							}

							// The memory map is replaced with what the local store holds after the
							// registrations above.
							Map<Long,TdVisitorInfoForm> newVisitorMap = localDBService.loadLocalRecords();
							//替换本地内存的访客集合
							localMemoryService.replaceRecords(newVisitorMap);

							//获取新加的对话记录
							if(isSyn){
								if(diaList != null && diaList.size() > 0){
									PrintInfoUtil.print("刷新对话列表步骤二 返回新加的记录数："+diaList.size());
									List<Long> recIdList = new ArrayList<Long>();
									for(Object obj2: diaList){
										TdDialogRecordForm diaForm = (TdDialogRecordForm)obj2;
										recIdList.add(diaForm.getRecId());
									}
									//先保存，再通知前台页面
									localDBService.saveRecords(diaList);
									DialogList18Ctrl.getInstance().showUnDiaMsg(recIdList);
								}
							}

						}catch (Exception e) {
							PrintInfoUtil.print("刷新对话列表步骤二：下载刷 新界面", new ClientException(9409, e));
						}
					}
				}catch (Throwable e) {
					PrintInfoUtil.print("刷新对话列表步骤二：下载", new ClientException(9409, e));
				}
				return Status.OK_STATUS;
			}
		}.schedule(820);
	}

	private List<String> pendingRecIds = new ArrayList<String>();

	private static boolean pendingSyncRunning = false;

	public void queueDialogSync(final boolean isSyn, String recId, final TdVisitorInfoSubForm subForm) {
		final KSVerShell shell = socketPant.getShell();
		if(shell == null) return;

		if(pendingRecIds.size() < 1){
			pendingRecIds.add(recId);
		}else{
			pendingRecIds.add(recId);
		}
		// While a job is pending or running, later calls only queue their recId. The flag is reset
		// in the finally block below.
		if(!pendingSyncRunning){
			pendingSyncRunning = true;
		}else{
			return;
		}
		StringBuffer sb = new StringBuffer();
		loginRetryCount++;
		sb.append(" 重连时下载的次数 22 ==>").append(loginRetryCount);
		PrintInfoUtil.testPrint(sb);
		new Job("synDialogOrVisitorInfo"){
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Snapshot and clear, so that ids queued while downloading collect in
					// pendingRecIds for the pass after the batches.
					List<String> tempRecIds = new ArrayList<String>();
					tempRecIds.addAll(pendingRecIds);
					pendingRecIds.clear();
					int length = tempRecIds.size();

					int pageSize = 500; //分批500 一批下载
					// For 1,234 ids, pageTotal = 2, giving batches [0,500) and [500,1000), then
					// [1000,1234) from the remainder check.
					int pageTotal = length / pageSize;
					for(int i = 1; i <= pageTotal; i++) {
						downloadPendingBatch(tempRecIds.subList((i - 1) * pageSize, i * pageSize), subForm);
					}
					if(length % pageSize > 0) {
						downloadPendingBatch(tempRecIds.subList(pageTotal * pageSize, length), subForm);
					}

					//还有没下载的 在一下
					if(pendingRecIds.size() > 0){
						// Passes the live list. Ids queued after this check wait for the next
						// queueDialogSync call.
						downloadPendingBatch(pendingRecIds, subForm);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("收到通知，内存没有访客信息，去下载过来", new ClientException(9409, e));
				}finally {
					pendingSyncRunning = false;
				}
				return Status.OK_STATUS;
			}

			private void downloadPendingBatch(List<String> recIdList, TdVisitorInfoSubForm subForm) {
				// A null or empty batch sends no request.
				if(recIdList == null || recIdList.size() < 1) return;
				try {
					String recIds = KSUtil.list2String(recIdList);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("isSyn", isSyn);
					param.put("recIds", recIds);
					StringBuffer sb = new StringBuffer();
					sb.append("收到通知内存没有访客信息 开始下载==> recIds: ").append(recIds).append(" isSyn:").append(isSyn);
					String str = sb.toString();
					KSIssueLogUtil.getInstance().print(str);
					PrintInfoUtil.testPrint(sb);
					KsMessage outmsg = (KsMessage) Httptools.requestCore("cs_syndl_down", param);
					Object obj = outmsg.getBean();
					sb.append(0);
					sb.append("收到通知内存没有访客信息  下载完成 ==>   obj: ").append(obj).append(" isSyn:").append(isSyn);
					KSIssueLogUtil.getInstance().print(sb.toString());
					PrintInfoUtil.testPrint(sb);
					if(obj != null){
						Map<?, ?> map = (Map<?, ?>) obj;
						List<?> synList = (List<?>) map.get("visitor");
						List<?> diaList = (List<?>) map.get("record");
						socketPant.getDialogSync().setBusy(true);
						//后台打印日志
						sb.append(0);
						sb.append("收到通知内存没有访客信息  下载完成 ==>  synList: ").append(synList).append(" isSyn:").append(isSyn);
						KSIssueLogUtil.getInstance().print(sb.toString());
						if(synList != null){
							for(Object obj2: synList){
								TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) obj2;
								if(!matchesSiteArea(visitorForm)) continue;
								Long recId = visitorForm.getRecId();
								// The buffer is reused for each visitor's log line, so it is
								// emptied first.
								sb.setLength(0);
								sb.append("收到通知内存没有访客信息 下载完成 ==> recIds: ").append(recIds).append(" recId:").append(recId);
								sb.append(" curStatus: ").append(visitorForm.getBaseCurStatus()).append(" curCsId:").append(visitorForm.getBaseCurCsId());
								KSIssueLogUtil.getInstance().print(sb.toString());
								// A cached override wins over the downloaded status, with the
								// method's subForm as fallback. Overrides with a null status leave
								// the downloaded values and the cache entry in place.
								TdVisitorInfoSubForm statusForm = cachedSubForms.get(recId);
								if(statusForm == null){
									statusForm = subForm;
								}
								if(statusForm != null){
									Integer curStatus = statusForm.getCurStatus();
									if(curStatus != null){
										visitorForm.setBaseCurStatus(curStatus);
										visitorForm.setBaseCurCsId(statusForm.getCurCsId());
										cachedSubForms.remove(recId);
									}
								}
								sb.setLength(0);
								sb.append("收到通知内存没有访客信息 下载完成 ==> recIds: ").append(recIds).append(" recId:").append(recId);
								sb.append(" curStatus: ").append(visitorForm.getBaseCurStatus()).append(" curCsId:").append(visitorForm.getBaseCurCsId());
								KSIssueLogUtil.getInstance().print(sb.toString());

								Long sessionId = localMemoryService.registerVisitor(visitorForm);
								PrintInfoUtil.print("刷新对话列表步骤二 新加的访客："+recId);
								shell.getKsDialogList().updateDialog(new Long[]{recId, sessionId}, "synDialogListInfoDown");
								applyVisitorSync(visitorForm,true);
								refreshVisitorCache(visitorForm);
							}
						}
						Map<Long,TdVisitorInfoForm> newVisitorMap = localDBService.loadLocalRecords();
						//替换本地内存的访客集合
						localMemoryService.replaceRecords(newVisitorMap);
						if(isSyn){
							if(diaList != null && diaList.size() > 0){
								PrintInfoUtil.print("刷新对话列表步骤二 返回新加的记录数："+diaList.size());
								List<Long> idList = new ArrayList<Long>();
								for(Object obj2: diaList){
									TdDialogRecordForm diaForm = (TdDialogRecordForm)obj2;
									idList.add(diaForm.getRecId());
								}
								DialogList18Ctrl.getInstance().showUnDiaMsg(idList);
								localDBService.saveRecords(diaList);
							}
						}
					}

				} catch (Exception e) {
					PrintInfoUtil.print("downloadDialogOrVisitorInfo ,同步访客信息",e);
				}
			}
		}.schedule(810);
	}
}
