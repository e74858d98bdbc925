package cn.jalsavel.main.message;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.KSVisistorCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.HttpRequestor;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSMessageFrom;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sf.json.JSONObject;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * 消息窗口，控制器
 *
 */
public class MessageCtrl extends MessagePantCtrl {
	
	/**最后活动时间：recId -> time*/
	private Map<Long, Date> lastActiveTimes;
	
	//当前正在显示窗口的模式
	private int viewMode = 5;
	
	//key:recId、value:草稿内容
	private Map<Long,String> draftContents = new HashMap<Long, String>();

	private void sendBlockedWordNotice(String sensitiveWord){
		if(KSUtil.isEmpty(sensitiveWord)){
			return;
		}
		Job job = new Job("showNotSendWords") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					MessageBean messageBean = new MessageBean();

					Long recId = getRecId2();
					PrintInfoUtil.print("发送消息 - 发送消息给访客(发送并直接显示在界面上) lastRecId:" + recId);

					BaseVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(recId, false);
					if (visitorInfo == null) {
						return Status.OK_STATUS;
					}
					BaseCustInfoForm myInfo = myInfo();
					String realDifferTime = ResourceInterface.myDao.getDifferSeconds();
					Date sendTime = new Date(new Date().getTime() + Long.parseLong(realDifferTime) * 1000);

					messageBean.setSenderId(myInfo.getBaseCustomerId());
					messageBean.setSiteId(visitorInfo.getBaseSiteId());
					messageBean.setReceiverIds(visitorInfo.getBaseRecId());

					messageBean.setMsgContent(" 发送一条系统消息：含有违禁词 【" + sensitiveWord + "】 发送失败。");
					messageBean.setSendTime(sendTime);

					// TdVisitorInfoForm visitors only get type 3. SDK and other visitors get
					// csType "3" and are handed to their own controller first. Every kind then
					// reaches receiveSystemMessage.
					if(visitorInfo instanceof TdVisitorInfoForm){
						messageBean.setMsgType(3);
					} else if (visitorInfo instanceof SdkTdVisitorInfoForm) {
						messageBean.setCsType(KSUtil.getString(Integer.valueOf(3)));
						KSSDKCtrl.getInstance().postReceivedMessage(messageBean);
					} else {
						messageBean.setCsType(KSUtil.getString(Integer.valueOf(3)));
						KSMicroCtrl.getInstance().handleMessage(messageBean);
					}
					SocketCtrl.getInstance().receiveSystemMessage(messageBean);
				}catch(Exception e){
					PrintInfoUtil.print("发送消息 - 发送消息给访客(发送并直接显示在界面上)",e);
				}
				return Status.OK_STATUS;
			}
		};
		// The notice is posted 1100 ms later, off the UI thread.
		job.schedule(1100);
	}
	
	private String assistedInput;
	
	private static Boolean auxiliaryEnabled;
	
	//发送辅助输入的记录
	private void sendAssistedInputStatistic(final String sendMsg){
		// The result is cached in a static field shared by all instances and looked up only once
		// per process.
		if(auxiliaryEnabled == null){
			auxiliaryEnabled = localMemoryService.hasIncrementService(IncrementServices.AF_PCAUXILIARY.name());
		}
		if(!auxiliaryEnabled){
			return;
		}
		Job job = new Job("sendauxiliatyStatistic") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					String text = HtmlUtil.Html2Text(sendMsg).trim();
					String realDifferTime = ResourceInterface.myDao.getDifferSeconds();
					Date sendTime = new Date(System.currentTimeMillis() + Long.parseLong(realDifferTime) * 1000);
					//发送
					Map params = new HashMap();
					String coreUrl = "cc_ro_robotAssistedInput";
					//发了没选
					if(KSUtil.isEmpty(assistedInput)){
						params.put("recId", currentRecId);
						params.put("client_id", currentRecId);
						params.put("utterance_id", sendTime.getTime());
						params.put("utterance", text);
						params.put("source", 1);
						params.put("type", "record");
					}else{
						coreUrl = "cc_ro_sendAssistedResult";
						// assistedInput is split on "§": part 0 is the selected answer, part 1 the
						// recId, part 3 the utterance. With fewer than four parts this throws and
						// is only logged.
						String[] temp = assistedInput.split("§");
						Long temRecId = NumberUtils.object2Long(temp[1]);
						params.put("recId", temRecId);
						params.put("client_id", temRecId);
						params.put("utterance_id", sendTime.getTime());
						params.put("utterance", KSUtil.getString(temp[3]));
						params.put("selected_answer", KSUtil.getString(temp[0]));
						params.put("final_answer", text);
						params.put("source", 1);
						params.put("type", "match");
					}
					KsMessage msg = (KsMessage) Httptools.requestCore(coreUrl, params);
					// Any response code other than 8 is raised as a ServerException and logged by
					// the catch.
					if(msg.getCode() != 8){
						throw new ServerException(msg.getCode());
					}
					msg.getBean();
				}catch(Exception e){
					PrintInfoUtil.print("发送辅助输入的内容",e);
				}finally{
					// The choice is cleared even when the request fails, so the next send counts
					// as unselected.
					assistedInput = "";
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	private void sendAuxiliaryLog(final String recContent,final String selected,final Long wordId,final Long recId,final String queryKey,final Object result){
		Job submitResumeJob = new Job("sendAuxiliaryStatistics") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					Map params = new HashMap();
					params.put("recId", recId);
					String sendType = "0";
					// sendType is "1" when the sent text equals the selection, "2" when a
					// different selection exists, and "0" when nothing was selected.
					if(recContent.equals(selected)){
						sendType = "1";
					}else if(KSUtil.isNotEmpty(selected)){
						sendType = "2";
					}
					
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("selected", selected);
					jsonObject.put("queryKey", queryKey);
					jsonObject.put("result", result);
					jsonObject.put("wordId", wordId);
					
					params.put("recContent", recContent);
					params.put("sendType", sendType);
					params.put("log", jsonObject.toString());
					
					String contentUrl = Httptools.getCoreUrlValidate("cc_cl_sendlog");
					HttpRequestor requestor = HttpRequestor.newInstance();
					KsMessage msg = (KsMessage) requestor.doPost(contentUrl,params);
					if(msg.getCode() != 8){
						throw new ServerException(msg.getCode());
					}
					PrintInfoUtil.print("发送辅助输入推送 :" + params);
				}catch(Exception e){
					PrintInfoUtil.print("发送辅助输入推送统计",e);
				}
				return Status.OK_STATUS;
			}
		};
		submitResumeJob.schedule();
	}
	
	//发送消息给访客 true 发送成功  false 发送失败
	public boolean sendMessageToVisitor(final String sendMsg) {
		if(currentRecId == null){
			return false;
		}
		try {
			PrintInfoUtil.print("发送消息 - 发送消息给访客(发送并直接显示在界面上) lastRecId:" + currentRecId);
			// 获取访客信息
			TdVisitorInfoForm visitorInfo = localMemoryService.getTdVisitorInfo(currentRecId);
			//内存中没有时从访客列表获取
			if(visitorInfo == null){
				BaseVisitorInfoForm vistorListInfo = getLastVListInfo(currentRecId);
				if(vistorListInfo instanceof TdVisitorInfoForm){
					visitorInfo = (TdVisitorInfoForm) vistorListInfo;
					localFileService.saveVisitor(myInfo().getBaseCompId(), visitorInfo.getBaseRecId());
				}
			}
			if (visitorInfo == null) {
				return false;
			}

			String realDifferTime = myDao.getDifferSeconds();
			// The send time is shifted by the server offset in seconds, e.g. an offset of "30"
			// adds 30000 ms. A non-numeric offset throws and is caught below.
			Date sendTime = new Date(new Date().getTime() + Long.parseLong(realDifferTime) * 1000);

			MessageBean messageBean = new MessageBean();
			int msgType = 10;
			Integer sendFlag = 2;
			String subType = null;

			Boolean isRobotReceive = visitorInfo.getIsRobotReceive();
			Integer baseCurStatus = visitorInfo.getBaseCurStatus();
			Integer baseCurCsId = visitorInfo.getBaseCurCsId();

			//根据访客状态和接待方确定消息类型
			if(NumberUtils.isEqualsInt(baseCurStatus, 5) || NumberUtils.isEqualsInt(baseCurStatus, 6)){
				msgType = 811;
				sendFlag = 9;
			} else if (!KSUtil.isTrue(isRobotReceive) || mainCtrl.getDialogListCtrl().isRealCustomer(baseCurCsId)) {
				msgType = 10;
			} else {
				Integer robotChatStore = myDao.getIntegerConfigValue("a_robot_deposit_v");
				boolean storeAllow = Objects.nonNull(robotChatStore) && NumberUtils.isEqualsInt(robotChatStore, 1);
				msgType = storeAllow ? 10 : 38;
				subType = NumberUtils.object2String(robotChatStore);
			}
			
			String nowTimeString = KSUtil.getNowTimeString();

			messageBean.setActionType(1);
			// 设置消息发送者
			messageBean.setSenderId(myInfo().getBaseCustomerId());
			messageBean.setSenderName(myInfo().getBaseNickName());
			// 设置站点Id
			messageBean.setSiteId(visitorInfo.getSiteId());
			// 设置接收者
			messageBean.setReceiverIds(new String[] { visitorInfo.getRecId().toString() });
			// 设置消息内容
			messageBean.setMsgContent(sendMsg);
			messageBean.setMsgType(msgType);
			// 设置发送时间
			messageBean.setSendTime(sendTime);
			messageBean.setSubType(subType);
			messageBean.setLanguageType(nowTimeString);

			KSIssueLogUtil.getInstance().print(" 客服发送的消息： lastRecId： " + currentRecId + " curCsId: " + baseCurCsId);
			KSIssueLogUtil.getInstance().readMsgBeans(messageBean);
			
			KSMessageFrom messageFrom = new KSMessageFrom();
			messageFrom.setRecId(visitorInfo.getRecId());
			messageFrom.setSenderName(messageBean.getSenderName());
			messageFrom.setMsgContent(sendMsg);
			messageFrom.setSiteId(visitorInfo.getSiteId());
			messageFrom.setSendTime(sendTime);
			// The same time string passed to setLanguageType above is reused here as the local id.
			messageFrom.setLocalId(KSUtil.getLong(nowTimeString));
			//对比留言或者消息是否重复
			if(messageFrom.compare(lastSentMessage)){
				lastSentMessage = messageFrom;
				//过于频繁,请稍后再试.
				messagePanel.showSendTip(messagePanel.getSendArrow(), Messages.message_sedn_tooOften);
				return false;
			}
			lastSentMessage = messageFrom;
			
			//获取发送的html文本
			String html = sendMsg;
			// Case-insensitive, multi-line and dot-all match of each img tag; group 2 is the raw
			// src value, which is the key later replaced in the html.
			Pattern pattern = Pattern.compile("(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)");
			Matcher matcher = pattern.matcher(html);
			List<String> images = new ArrayList<String>();
			long nowImageSize = 0L;
			Map<String,String> replaceMaps = new HashMap<String, String>();
			while (matcher.find()) {
				String imageName = StringUtils.trimToNull(matcher.group(2));
				if (imageName != null) {
					try {
						File localImage = null;
						String fileName = imageName.replace("file:///", "");
						String localPath = URLDecoder.decode(fileName, "utf-8");
						PrintInfoUtil.print("本地图片："+ localPath);
						// A path repeated in several img tags counts once toward the image count
						// and the total size.
						if (!images.contains(localPath)) {
							if(localImage == null){
								localImage = new File(localPath);
							}
							if (localImage.exists() && localImage.canRead()) {
								// A file that already has a recorded upload key gets its src
								// rewritten to that key and adds nothing to the count or size.
								String key = getUploadedFileKey(localImage);
								if(key != null){
									replaceMaps.put(matcher.group(2), key);
									continue;
								}
								images.add(localPath);
								nowImageSize += localImage.length();
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
			}

		    if(replaceMaps.size() > 0){
		        for (Map.Entry<String, String> entry : replaceMaps.entrySet()) {
		        	html = html.replace(entry.getKey(), entry.getValue());
				}
			    messageBean.setMsgContent(html);
		    }

			if(images.size() > 0){
				// The size limit is getPageNo() megabytes, e.g. 3 gives 3 * 1024 * 1024 =
				// 3,145,728 bytes.
				long maxImageSize =  MainCtrl.getInstance().getMessageCtrl().getPageNo() * 1024 * 1024;
				// More than maxImageCount images, or more total bytes than the limit, rejects the
				// whole message before anything is sent.
				if(images.size() > maxImageCount || nowImageSize > maxImageSize){
					String msg = "超过截图发送限制：数量：" + maxImageCount + "<-->" + images.size() + " 总大小：" + maxImageSize + "<-->" + nowImageSize;
					PrintInfoUtil.print(msg);
					messagePanel.showSendTip(messagePanel.getSendArrow(), Messages.message_send_imgsize);
					return false;
				}
				// The screenshot upload runs later on the UI thread, while the formatted message
				// below is sent right away.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						sendScreenshot(messageBean,images);
					}
				});

				MessageBean sentBean = sendFormattedMessage(messageBean, sendFlag, new String[]{visitorInfo.getRecId().toString()});

				Integer myCustomerId = myInfo().getBaseCustomerId();

				localMemoryService.updateCustomerReadStatus(currentRecId,myCustomerId,Integer.valueOf(2));

				try {
					// 加入列表
					SocketCtrl.getInstance().saveLocalToVisitor(currentRecId,sentBean,false);
					KSDialogList ksDialogList = verShell.getKsDialogList();
					if(ksDialogList != null){
						ksDialogList.updateVisitorStatus(currentRecId);
						ksDialogList.onNewMessage(currentRecId);
						KSRecentContact contact = ksDialogList.getRecentContact();
						if(contact != null){
							contact.updateLastRecord(currentRecId, sendMsg,messageBean.getSendTime());
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("保存访客对话记录 - 我发给访客的消息", e);
				}
				// The image path returns here, so it skips the 4000-byte check and the background
				// send job below.
				return true;
			}

			KSVisistorCtrl.getInstance().addUnreadMessage(currentRecId, messageBean);

			sendFormattedMessage(messageBean, sendFlag, new String[]{visitorInfo.getRecId().toString()});


			// The limit is on UTF-8 bytes, not characters: 1400 Chinese characters at 3 bytes each
			// is 4200 bytes and is refused.
			byte[] bytes = EncodingUtil.getBytes(KSUtil.getString((Object) messageBean.getMsgContent()), "UTF-8");
			int size = bytes.length;
			PrintInfoUtil.print("发送消息 - 消息判断 html  转换后的长度:" + size);
			if (size > 4000) {
				KSArrowBtn arrow = messagePanel.getSendArrow();
				messagePanel.showSendTip(arrow, Messages.message_sedn_max);
				return false;
			}
			
			//新添加客户发言的时间戳
			visitorInfo.setCustomerLocalTime(System.currentTimeMillis());

			final MessageBean bean = messageBean;
			Job job = new Job("sendMessageToVisitor") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// This runs on a job thread, so every widget change goes through
						// Display.asyncExec.
						SocketCtrl.getInstance().sendMessageToVisitor(currentRecId,bean);
						
						Integer myCustomerId = myInfo().getBaseCustomerId();
						
						localMemoryService.updateCustomerReadStatus(currentRecId,myCustomerId,Integer.valueOf(2));
						
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// The record view is opened only when it is not already showing.
								// The 100 ms timer lets it open before the visitor's default
								// content is loaded.
								if (viewMode != 1) {
									messagePanel.openWindowMode(KSMessageRecord.class, false);
									// 消息记录
									viewMode = 1;
									Display.getDefault().timerExec(100, new Runnable() {
										@Override
										public void run() {
											showVisitorDefault(currentRecId, 1);
										}
									});
								}
							}
						});

						KSDialogList ksDialogList = verShell.getKsDialogList();
						if(ksDialogList != null){
							ksDialogList.onNewMessage(currentRecId);
							ksDialogList.updateVisitorStatus(currentRecId);
							KSRecentContact contact = ksDialogList.getRecentContact();
							if(contact != null){
								contact.updateLastRecord(currentRecId, sendMsg,bean.getSendTime());
							}
						}
						
						PrintInfoUtil.print("  删除已发送的消息  lastRecId :  " + currentRecId);

						// 删除已发送的草稿
						if (currentRecId != null) {
							if (draftContents.containsKey(currentRecId)) {
								draftContents.remove(currentRecId);
							}
						}
						
						removeStalestDialog(currentRecId);
					} catch (Throwable e) {
						PrintInfoUtil.print("发送消息 - 发送消息给访客(发送并直接显示在界面上) 222",new ClientException(9600,e));
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			
		} catch (Throwable e) {
			PrintInfoUtil.print("发送消息给访客(发送并直接显示在界面上) 111", e);
		}
		
		// Any exception caught below is only logged, and the method still returns true.
		return true;
	}

	//key：文件MD5编码  value：上传记录
	private static Map<String,List<UploadFile>> uploadCache = new ConcurrentHashMap<String, List<UploadFile>>();

	private int maxImageCount = 5;

	private static class UploadFile{
		private File file;
		private String fileName;
		private String filePath;
		private Date uploadTime;
	}

	/**
	 * Returns the recorded path when this file is already listed under its MD5, and refreshes its
	 * uploadTime. A file seen for the first time is registered and returns its path, which is
	 * still null at that point. A null hash returns null.
	 */
	public String getUploadedFileKey(File file){//从存放已发送的对象中寻找
		String fileMd5 = MD5.encodeBigFileByName(file, "MD5");
		if(fileMd5 != null){
			List<UploadFile> list = uploadCache.get(fileMd5);
			if(list == null){
				list = new ArrayList<UploadFile>();
				uploadCache.put(fileMd5, list);
			}
			for (UploadFile it : list) {
				if(file.equals(it.file)){
					if(fileMd5.equals(it.fileName)){
						it.uploadTime = new Date();
						return it.filePath;
					}
					it.fileName = fileMd5;
					it.filePath = null;
					return null;
				} else {
					continue;
				}
			}
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = fileMd5;
			uploadFile.file = file;
			list.add(uploadFile);
			return uploadFile.filePath;
		}
		return null;
	}
	
	private KSMessageFrom lastSentMessage;
	
	private void removeStalestDialog(Long recId){
		try {
			// This does nothing unless the a_ndia_v config is true.
			if (!myDao.getBooleanConfigValue("a_ndia_v")) {
				return;
			}
			Date date = lastActiveTimes.get(recId);
			if (date != null) {
				lastActiveTimes.remove(recId);
			}
			Long maxTime = 0L;
			Long child = null;
			long now = System.currentTimeMillis();
			// Picks the entry idle the longest, e.g. now 10000 with times 4000 and 7000 gives idle
			// 6000 and 3000, so the first wins. Idle times of zero or less are never picked.
			for (Long time : lastActiveTimes.keySet()) {
				long stopTime = now - lastActiveTimes.get(time).getTime();
				if (stopTime > maxTime) {
					maxTime = stopTime;
					child = time;
				}
			}

			if (child == null || child == recId) {

			} else {
				// 选中最久未活动的访客
				KSDialogList ksDialogList = verShell.getKsDialogList();
				BaseVisitorInfoForm visitorInfo = localMemoryService.getTdVisitorInfo(child);
				Integer curStatus = visitorInfo.getCurStatus();
				// The stalest visitor is selected only when its status is 1, but it is dropped
				// from the map either way.
				if (NumberUtils.isEqualsInt(curStatus, 1) ){
					ksDialogList.selectVisitorById(child);
				}
				lastActiveTimes.remove(child);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("设置选中的下一个访客", e);
		}
	}
	
}
