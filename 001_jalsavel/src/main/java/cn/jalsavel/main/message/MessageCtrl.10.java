package cn.jalsavel.main.message;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirTrackPanel;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSMessageFrom;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MessageCtrl extends MessagePantCtrl {

	private KSDialogList dialogList; //对话列表。为了刷新列表
	private Map<Long, Date> lastReplyTimes;
	private int flitterMode = 1;
	private int viewMode = 5;
	private Map<Long, String> keywordMap = new ConcurrentHashMap<>();
	private Integer pageNo;
	private boolean enabled;

	private String lastLinkman;
	private Long lastRecId;
	private String searchingQuickReplyText;
	private Object lastQuickInput;
	private String quickLinkman;
	private Long lastCsId;
	private String quickSearchText;
	private Object quickInput;
	private String aiAssistInputText;
	private String pendingKeyword;
	
	private void showContentTooLongTip(BaseVisitorInfoForm baseVisitorInfoForm){
		try{
			messagePanel.showControlTipTop(getEditorPanel(), "您发送的内容超过限制（最多可以发送600字符），请拆分发送");
		}catch(Exception e){
			PrintInfoUtil.print("48 小时邀请 内容超过600 提示", e);
		}
	}

	public void sendWeixinMessage(BaseVisitorInfoForm baseVisitorInfoForm,String msg){
		String differSecond = myDao.getDifferSeconds();
		// Server time is local time plus the configured offset in seconds, e.g. an offset of "30"
		// gives now + 30000 ms. A non-numeric offset throws here, on the caller's thread, before
		// anything is sent.
		Date differDate = new Date(new Date().getTime()+Long.parseLong(differSecond)*1000L);
		String siteId = baseVisitorInfoForm.getBaseVisitorId();	
		Long recId = baseVisitorInfoForm.getBaseRecId();
		WxDialogRecordForm dr=new WxDialogRecordForm();
		BaseCustInfoForm baseCustInfoForm = myInfo();
		dr.setRecId(recId);
		dr.setSender(baseCustInfoForm.getBaseNickName());
		dr.setSendTime(differDate);
		dr.setLocalId(KSUtil.getLong(KSUtil.getNowTimeString()));
		dr.setContent(msg);
		dr.setRecType(2);
		dr.setCompId(baseCustInfoForm.getBaseCompId());
		dr.setLocalStatus(10);
		dr.setCustomerId(baseCustInfoForm.getBaseCustomerId());
		
		String content = HtmlUtil.parseHtmlMessage2Div(dr, Integer.valueOf(2), "", baseVisitorInfoForm); 
		// The send runs on a background job while showMessageHtml below runs at once, so the
		// message shows in the panel before the send finishes.
		Job job= new Job("reqSendMessageToWeixin") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					WxVisitorDialogForm wxVisitorDialog=null;
					// wxVisitorDialog stays null when the form is not a WeChat dialog form.
					if(baseVisitorInfoForm instanceof WxVisitorDialogForm){
						wxVisitorDialog=(WxVisitorDialogForm)baseVisitorInfoForm;
					}
					KSMicroCtrl.getInstance().sendRobotReply(wxVisitorDialog, siteId, recId,msg);
					boolean isRobotStatus = NumberUtils.object2boolean(baseVisitorInfoForm.getBaseIsRobotReceive())&&(!messagePanel.isSending());
					if(isRobotStatus && !mainCtrl.getCsInfo().isCsOnline(baseVisitorInfoForm.getBaseCurCsId())){
						Integer robotWorkMode = ResourceInterface.myDao.getIntegerConfigValue("a_robot_deposit_v");
						// A missing config value counts as non-deposit mode, so the robot is
						// switched off for this visitor.
						boolean isDeposit = Objects.nonNull(robotWorkMode)&&NumberUtils.isEqualsInt(robotWorkMode, 1);
						if(!isDeposit){
							//非托管模式下，处理机器人会话，本地默认状态  离线处理
							baseVisitorInfoForm.setBaseIsRobotReceive(false);
							switchRobot(false,"MessagePantCtrl  sendSdkVisitor");
						}
					}
					Integer customerId = baseCustInfoForm.getBaseCustomerId();
					localMemoryService.updateRecordStatus(recId, customerId, Integer.valueOf(2));
					if(dialogList != null) {
						// The job runs off the UI thread, so list updates are posted to the list's
						// display thread.
						dialogList.getDisplay().asyncExec(new Runnable(){
							@Override
							public void run() {
								dialogList.updateVisitorStatus(recId);
								dialogList.onNewMessage(recId);
								dialogList.handleWxRecordRefresh(dr);
								KSRecentContact recenct = dialogList.getRecentContact();
								if(recenct != null) {			
									recenct.updateLastRecord(recId, msg, dr.getSendTime());
								}
							}		
						});
					}

				} catch (Exception e) {
					// Failures are only logged; the job always reports OK_STATUS.
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}		
		};
		job.schedule();

		showMessageHtml(content);
	}

	public void removeReadTime(Long visitorId){
		// No-op while the map is null or empty.
		if(lastReplyTimes==null||lastReplyTimes.size()<1){
			return;
		}
		lastReplyTimes.remove(visitorId);
	}
	
	
	/**
	 * 查询最新的访客轨迹消息
	 * 
	 * @param callback
	 */
	public String queryTrackData(KsCommCommand callback) {
		if(currentRecId==null){
			if (callback != null) {
				callback.doCallback("");
			}
			return "";
		}
		if(flitterMode == 1) {
			Job job = new Job("queryDirdirTrackData") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					StringBuilder sb=new StringBuilder();
					try {
						List<TdDialogRecordForm> dialogRecordList = localDBService.getDialogRecordList(currentRecId);
						TdVisitorInfoForm tdVisitorInfoForm = localMemoryService.getVisitorInfo(currentRecId);
						if(tdVisitorInfoForm != null) {
							KSMessageFrom fromInfo=null;
							for (TdDialogRecordForm dialogRecordForm : dialogRecordList) {
								// Records without a type are skipped before the duplicate check,
								// so they never become the comparison baseline.
								if(dialogRecordForm.getRecType()==null){
									continue;
								}
								KSMessageFrom fromInfo2=new KSMessageFrom();
								fromInfo2.setRecId(dialogRecordForm.getRecId());
								fromInfo2.setSenderName(dialogRecordForm.getSender());
								fromInfo2.setMsgContent(dialogRecordForm.getRecContent());
								fromInfo2.setSiteId(tdVisitorInfoForm.getSiteId());
								fromInfo2.setSendTime(dialogRecordForm.getAddTime());
								//过滤重复的消息
								if(fromInfo!=null){
									boolean isEqual=fromInfo.compare(fromInfo2);
									PrintInfoUtil.print(" 访客访问轨迹: 2222 isEqual : "+isEqual);
									if(isEqual){
										continue;
									}
								}
								fromInfo=fromInfo2;
								String recordContent = HtmlUtil.parseNewTrackHtml(dialogRecordForm, dialogRecordForm.getRecType().intValue());
								sb.append(recordContent);
							}
						}

						sb.append("");
					} catch (Exception e) {
						PrintInfoUtil.print("", e);
					}finally{
						// The callback always runs, on the job thread, even after an exception; it
						// then gets whatever HTML was built so far.
						if (callback != null) {
							callback.doCallback(sb.toString());
						}
					}
					return Status.OK_STATUS;
				}		
			};
			job.schedule();
			return "";
		}else {
			// Outside filter mode 1 the callback gets "" at once, on the caller's thread.
			if (callback != null) {
				callback.doCallback("");
			}
			return "";
		}
	  
	}
	
	/**
	 * 获取最后一条消息的内容
	 */
	public String[] getLastMessageHtml() {
		if(currentRecId == null) {
			return null; //还没有当前对话
		}
		if(flitterMode == 1) {
			List<TdDialogRecordForm> dialogRecordList = localDBService.getDialogRecordList(currentRecId);
			TdVisitorInfoForm tdVisitorInfoForm = localMemoryService.getVisitorInfo(currentRecId);
			// Returns [message HTML, track HTML] built from the last record; both stay "" when
			// there is no visitor info or no record. Null means no current dialog or filter mode
			// other than 1.
			String[] htmls = new String[] {"", ""};
			if(tdVisitorInfoForm != null && dialogRecordList.size() > 0) {
				TdDialogRecordForm dialogRecordForm = dialogRecordList.get(dialogRecordList.size() -1);
				htmls[0] = HtmlUtil.parseHtmlMessage2Div(dialogRecordForm, dialogRecordForm.getRecType());
				htmls[1] = HtmlUtil.parseNewTrackHtml(dialogRecordForm, dialogRecordForm.getRecType());
			}
			return htmls;
		}
		return null;
	}
	
	
	

	public Map<Long, String> getKeywordMap() {
		return keywordMap;
	}

	public Integer getPageNo() {
		// A page number that was never set defaults to 1.
		if(pageNo == null) {
			pageNo = 1;
		}
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTrackContext(String linkman, Long recId, String searchText,Object quickInput) {
		this.lastRecId = recId;
		this.lastLinkman = linkman;
		this.searchingQuickReplyText = searchText;
		this.lastQuickInput = quickInput;
	}
	
	public void setQuickContext(String linkman, Long csId, String searchText,Object quickInput){
		try {
			this.lastCsId = csId;
			this.quickLinkman = KSUtil.getString("");
			this.quickSearchText = searchText;
			this.quickInput = quickInput;
		} catch (Exception e) {
			PrintInfoUtil.print("在线客服常用语发送内容",e);
		}
	}

	public void setLastKeyword(String keyword) {
		this.aiAssistInputText = keyword;
	}

	/**
	 * 查询访客关键词，关键词格式：eqid§recId§localId
	 */
	public void queryVisitorKeyword(final Composite composite,final String keywrodStr) {
		//如果是同样的关键词，则不触发请求
		if(pendingKeyword!=null&&pendingKeyword.equals(keywrodStr)){
			return;
		}
		Job job = new Job("queryVisitorKeyWrod") {
			Long recId = null;
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					pendingKeyword = keywrodStr;
					// The key must have the form eqid§recId§localId; with fewer than three parts
					// the request is dropped without any tip.
					String[] recIdStr = keywrodStr.split("§");
					if(recIdStr.length<3){
						return Status.OK_STATUS;
					}
					recId=NumberUtils.object2Long(recIdStr[1]);
					if(recId==null){
						return Status.OK_STATUS;
					}
					TdVisitorInfoForm tdVisitorInfoForm = localMemoryService.getVisitorInfo(recId);
					if (tdVisitorInfoForm == null) {
						return Status.OK_STATUS;
					}
					Map<String,Object> map=new HashMap<String, Object>();
					map.put("eqid", recIdStr[0]);
					map.put("recId", recId);
					map.put("recId", recId);
					map.put("localId",recIdStr[2]);
					map.put("siteId", tdVisitorInfoForm.getSiteId());
					KsMessage  message = (KsMessage) Httptools.requestBs("cs_get_keyword", map);
					// Only code 8 counts as success; any other code is thrown so the catch block
					// shows the error tip.
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}else{
						PrintInfoUtil.print("查询访客关键词 成功！ ");
					}
				} catch (Exception e) {
					PrintInfoUtil.print(" 查询访客关键词",e);
					final String message = KSPromptDialog.resolveErrorMessage(e);
					//提示
					final String eCode=e.getMessage();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							show3SecondErrorTip(composite, message);
							// recId is a field of the job so this UI runnable can read it; it
							// stays null when the failure happened before the key was parsed, and
							// then no visitor is selected.
							if(dialogList!=null&&recId!=null&&String.valueOf(1272).equals(eCode)){
								dialogList.selectVisitorById(recId);
							}
						}
					});
				}finally{
					pendingKeyword = null;
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 设置百度关键词知识库搜索关键词后展示的内容
	 * @param map
	 */
	public void showKeywordTrack(Map<String, Object> map) {
		try {
			Long recId = NumberUtils.object2Long(map.get("recId"));
			// Results for any dialog other than the current one are ignored.
			if(currentRecId==null||!NumberUtils.isEqualsLong(recId, currentRecId)){
				return;
			}
			String localId = KSUtil.getString(map.get("localId"));
			String content = HtmlUtil.getMessage(KSUtil.getString(map.get("track")),Integer.valueOf(4));
			if(content == null || localId == null) {
				return;
			}
			// In view mode 1 both the record panel and the track panel are refreshed; in other
			// modes only the content panel that is shown.
			if(viewMode == 1) {
				KSMessageRecordAbstract recordPanel = messagePanel.getRecordPanel();
				if(recordPanel != null) {
						recordPanel.refreshMessage(localId, content);
				}
				Composite composite = messagePanel.getContentComposite();
				if(composite instanceof DirsirTrackPanel) {
					((DirsirTrackPanel)composite).refreshTrack(localId, content);
				}
			}else {
				Composite composite = messagePanel.getContentComposite();
				if(composite instanceof KSMessageVisitorTrack) {
					((KSMessageVisitorTrack)composite).refreshMessage(localId, content);
				}else if(composite instanceof DirsirTrackPanel) {
					((DirsirTrackPanel)composite).refreshTrack(localId, content);
				}
				
			}
		
		} catch (Exception e) {
			PrintInfoUtil.print("设置百度关键词显示内容",e);
		}
		
	}
	
	public void queryCardList(KsCommCommandImpl callBack){
		
		Job job = new Job("queryCardMessage") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> map = new HashMap<>();
					 WxVisitorDialogForm visitorDialog = 
							 localMicroIml.getVisitorDialog(currentRecId);
					// With no current dialog the callback gets the string "[]" instead of a server
					// list.
					Object bean="[]";
					if(visitorDialog!=null){
						map.put("accountId", visitorDialog.getAccountId());
						KsMessage message = (KsMessage) Httptools.requestCoreJson("douyin_message_card_list", map,Map.class);
						if(message.getCode() != 8) {
							throw new ServerException(message.getCode());
						}
						bean=message.getBean();
					}
					
					
					final Object object=bean;
					if(callBack!=null){
						// Success and failure both reach the callback on the UI thread.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								callBack.doCallback(object);
							}
						});
					}
				} catch (Exception e) {
					PrintInfoUtil.print("发送卡片消息",e);
					
					if(callBack!=null){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								callBack.doException(e);
							}
						});
					}
					
					
				} 

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	public void sendCardMessage(final String card ,KsCommCommandImpl callBack){
		// Without a current dialog nothing is sent and the callback is never called.
		if(currentRecId==null){
			
			return;
		}
		Job job = new Job("sendCardMessage") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> map = new HashMap<>();
					WxVisitorDialogForm visitorDialog = 
							 localMicroIml.getVisitorDialog(currentRecId);
					map.put("wxId", visitorDialog.getWxId());
					map.put("recId", visitorDialog.getBaseRecId());
					map.put("cardId", card);
					map.put("senderName", myInfo().getBaseNickName());
					KsMessage message = (KsMessage) Httptools.requestCoreJson("douyin_message_card_send", map,Map.class);
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					if(callBack!=null){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								callBack.doCallback(null);
							}
						});
					}
				} catch (Exception e) {
					PrintInfoUtil.print("发送卡片消息",e);
					
					if(callBack!=null){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								callBack.doException(e);
							}
						});
					}
					
					
				} 

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	public void markMessageRead(final Long localId, Long contextRecId){
		final KSMessageRecordAbstract recordPanel = messagePanel.getRecordPanel();
		// The read mark is applied only in view mode 1 and only for the dialog that is open.
		if(recordPanel != null && NumberUtils.isEqualsLong(contextRecId, currentRecId) && viewMode == 1) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							String unreadMessage="<span  style=\"font-size:14px;color: #b4b4b4\" >[已读]</span>";
							recordPanel.refreshBaiduUnread(localId, unreadMessage);
						} catch (Exception e) {
							PrintInfoUtil.print("刷新百度未读消息", e);
						}
					}
				});
		}
	}

	public void sendUrlDocMessage(String contentHtml, String url) {
		TdVisitorInfoForm tdVisitorInfoForm = localMemoryService.getVisitorInfo(currentRecId);
		if(tdVisitorInfoForm == null) {
			// When the visitor is not in memory, the last list entry is used and its record is
			// cached.
			BaseVisitorInfoForm visitorInfoForm = getLastVListInfo(currentRecId);
			if(visitorInfoForm instanceof TdVisitorInfoForm) {
				tdVisitorInfoForm = (TdVisitorInfoForm) visitorInfoForm;
				localFileService.cacheVisitorRecord(myInfo().getBaseCompId(), tdVisitorInfoForm.getBaseRecId());
			}
		}
		if(tdVisitorInfoForm == null) {
			return;
		}
		Integer currentCsId = tdVisitorInfoForm.getBaseCurCsId();
		Integer recordType= 2;
		int msgType=10;
		//是否是机器人接待
		Integer status = tdVisitorInfoForm.getBaseCurStatus();
		boolean isRobotReceive = NumberUtils.object2boolean(tdVisitorInfoForm.getBaseIsRobotReceive());
		// Status 5 or 6 uses message type 811 and record type 9; robot reception while the agent
		// is offline uses 38; any other case uses 10.
		if(NumberUtils.isEqualsInt(status, 5) || NumberUtils.isEqualsInt(status, 6)) {
			msgType=811;
			recordType=9;
		}else if(KSUtil.isTrue(isRobotReceive) && !mainCtrl.getCsInfo().isCsOnline(currentCsId)) {  //机器人接待
			msgType = 38;
		}
		//去除HTML标签
		String contentText = HtmlUtil.Html2Text(contentHtml);
		//获得当前的系统时间（加偏移）
		String differSecond = myDao.getDifferSeconds();
		Date differDate = new Date(new Date().getTime()+Long.parseLong(differSecond)*1000L);	
		MessageBean bean = new MessageBean();
		String languageType = KSUtil.getNowTimeString();
		bean.setActionType(1);
		
		bean.setSenderId(myInfo().getBaseCustomerId());
		bean.setSenderName(myInfo().getBaseNickName());
		bean.setSiteId(tdVisitorInfoForm.getSiteId());
		//写入发送消息内容
		bean.setReceiverIds(new String[] {tdVisitorInfoForm.getRecId().toString()});
		bean.setMsgContent(buildDistinguishUrlHtml(contentText,true));
		bean.setMsgType(msgType);
		bean.setSendTime(differDate);
		bean.setLanguageType(languageType);
		// The plain-text version is shown first; the job then puts the link card HTML into the
		// same bean and sends that over the socket.
		sendFormattedMessage(bean, recordType, new String[] {tdVisitorInfoForm.getRecId().toString()});
		
		Job job = new Job("urlDoc") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String newHtml = KSUrldoc.getInstance().buildLinkCard(url);
				if(KSUtil.isEmpty(newHtml)) {
					newHtml = contentHtml;
				}
				// Each \n and each \r becomes its own tag, so "\r\n" gives two line breaks.
				newHtml = newHtml.replaceAll("\n|\r", "</br>");
				bean.setMsgContent(newHtml);
				//发送消息
				SocketCtrl.getInstance().sendMessageToVisitor(currentRecId,bean);
				Integer customerId = myInfo().getBaseCustomerId();
				localMemoryService.updateRecordStatus(currentRecId, customerId, Integer.valueOf(2));
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Switches to the record view, then reloads the visitor view after 2000
						// ms.
						if(viewMode != 1) {
							messagePanel.openWindowMode(KSMessageRecord.class, false);
							viewMode = 1;
							Display.getDefault().timerExec(2000, new Runnable() {
								
								@Override
								public void run() {
									showVisitorDefault(currentRecId, 1);
								}
							});
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	private static class UploadFile{
		private File file;
		private String fileName;
		private String filePath;
		
		private Date uploadTime;
		
		
	}
	
	

}
