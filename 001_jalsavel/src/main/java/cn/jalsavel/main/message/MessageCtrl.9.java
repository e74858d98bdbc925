package cn.jalsavel.main.message;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.micro.KSInvitationDialogue;
import cn.jalsavel.cs.micro.KSMessagePant;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSHdDialogRecordForm;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.manual.ManaulSendDialogue;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcOfflineRecordForm;
import cn.jalsavel.web.form.onlinecs.OcRecommendSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.KSStyleText;

public class MessageCtrl extends MessagePantCtrl {
	private KSDialogList dialogList;

	private int flitterMode = 1;
	private OcRecommendSensitiveWordsForm pendingRecommendForm;
	private String keyword;
	private Long lastDialogId;
	private String pendingText;
	private Object extraData;
	
	//是否允许加载上次对话记录（加载中时为false）
	private boolean enabled = true;
	/**
	 * 显示访客上次的对话信息
	 * @param visitor
	 */
	public synchronized void showPreDialogRecords(final TdVisitorInfoForm visitor, final Long recId, final boolean isCtrl){
		try {
			// Calls made while the background job is running return without doing anything. The
			// job clears the flag only once it starts running and restores it in its finally
			// block, whatever the outcome.
			if(!enabled)return;
			// The local cache is tried first. When it has records, no server request is made and
			// the job below never runs.
			List<OcHdDialogRecordForm> dialogRecords = localFileService.findRecords(myInfo().getBaseCompId(), recId);
			if (dialogRecords != null && dialogRecords.size() > 0) {
				KSMessageRecordAbstract recordPanel = messagePanel.getRecordPanel();
				if(recordPanel != null){
					if (dialogRecords != null && visitor != null) {
						for (OcHdDialogRecordForm record : dialogRecords) {
							// 访客发送的记录使用访客当前名称
							if (NumberUtils.isEqualsInt(1, record.getRecType())) {
								String visitorName = visitor.getVisitorName();
								if (KSUtil.isNotEmpty(visitorName)) {
									record.setSender(visitorName);
								}
							}
						}
					}
					recordPanel.loadRecords(dialogRecords,recId,isCtrl);
				}
			}else{
				new Job("showPreDialogRecords") {
					protected IStatus run(IProgressMonitor monitor) {
						try {
							enabled = false;
							final List<OcHdDialogRecordForm> dialogRecords = new ArrayList<OcHdDialogRecordForm>();
							
							String preRecIds = null;//上次对话Id
							String startTime = null;//查询的对话时间
							TdVisitorInfoForm iVisitor = visitor;
							if (visitor == null) {
								iVisitor = localMemoryService.getVisitorByRecId(recId);
							}
							
							if(iVisitor != null){
								preRecIds = iVisitor.getPreRecIds();
								// The query time uses the previous visit time, else the current
								// entry time, else the leave time.
								startTime = KSUtil.dateToTimestampString(Optional.ofNullable(Optional.ofNullable(iVisitor.getPreVisitTime()).orElse(iVisitor.getCurEnterTime())).orElse(iVisitor.getBaseLeaveTime()));
							}
							
							Map<String, Object> params = new HashMap<String, Object>();
							//查询之前的会话记录
							if(preRecIds != null){
								// preRecIds is a comma-separated list, and each id is queried
								// separately.
								String[] recIds = preRecIds.split(",");
								if(recIds != null && recIds.length > 0){
									for (String id : recIds) {
										try {
											// The same map is reused for every request, so it must
											// be cleared first.
											params.clear();
											params.put("recId",id);
											params.put("dialogueTime",startTime);
											
											// The JSON endpoint returns a KSHdDialogRecordForm
											// holding both dialog and offline records. The other
											// endpoint returns a plain list. Only code 8 is
											// treated as a result.
											KsMessage message = KS.isHttpResJson ? Httptools.requestCoreJson("his_dialogRecord_recordsByRecIdNew",params, KSHdDialogRecordForm.class)
													: Httptools.requestCore("oc_his_getRecord",params);
													
											if (message.getCode() == 8) {		
												Object resbean = message.getBean();
												List<OcOfflineRecordForm> offlineRecords = null;
												if(resbean instanceof KSHdDialogRecordForm){
													KSHdDialogRecordForm form = (KSHdDialogRecordForm)resbean;
													List<OcHdDialogRecordForm> records = form.getDialogRecords();
													offlineRecords = form.getOfflineRecords();
													
													if(records != null){
														dialogRecords.addAll(records);
													}

													if(offlineRecords != null) {
														// 处理离线消息
														for(OcOfflineRecordForm ofr : offlineRecords) {
															try {
																OcHdDialogRecordForm dialogRecord = new OcHdDialogRecordForm();
																// BeanUtils.copyProperties takes the destination
																// first and the source second.
																BeanUtils.copyProperties(dialogRecord,ofr);
																dialogRecords.add(dialogRecord);
															} catch (Exception e) {
																PrintInfoUtil.print("复制离线消息11",e);
															}
														}
													}
												}else {
													if (resbean != null) {
														dialogRecords.addAll((List<OcHdDialogRecordForm>)resbean);
													}
												}
											} else {
												// This throw is caught just below, inside the loop,
												// so only this previous recId is skipped and the
												// remaining ids are still queried.
												throw new ServerException(message.getCode());
											}
										} catch (Exception e) {
											PrintInfoUtil.print("查询之前对话记录 recId" + id, e);
										}
									}
								}
							}
							
							params.clear();
							//查询之后的会话记录
							params.put("recId",recId);
							params.put("dialogueTime",startTime);
							
							
							KsMessage message = KS.isHttpResJson ? Httptools.requestCoreJson("his_dialogRecord_recordsByRecIdNew",params, KSHdDialogRecordForm.class)
									: Httptools.requestCore("oc_his_getRecord",params);
							// Only the current dialog's offline records are kept here. They are
							// used further down to drop local database rows that repeat them.
							List<OcOfflineRecordForm> offlineRecords = null;
							if (message.getCode() == 8) {		
								Object resbean = message.getBean();
								if(resbean instanceof KSHdDialogRecordForm){
									KSHdDialogRecordForm form = (KSHdDialogRecordForm)resbean;
									List<OcHdDialogRecordForm> records = form.getDialogRecords();
									offlineRecords = form.getOfflineRecords();
									
									if(records != null){
										dialogRecords.addAll(records);
									}

									if(offlineRecords != null) {
										// 处理离线消息
										for(OcOfflineRecordForm ofr : offlineRecords) {
											try {
												OcHdDialogRecordForm dialogRecord = new OcHdDialogRecordForm();
												BeanUtils.copyProperties(dialogRecord,ofr);
												dialogRecords.add(dialogRecord);
											} catch (Exception e) {
												PrintInfoUtil.print("复制离线消息22",e);
											}
										}
									}
								}else {
									if (resbean != null) {
										dialogRecords.addAll((List<OcHdDialogRecordForm>)resbean);
									}
								}
							} else {
								// A failure on the current dialog's query ends the whole job, so
								// nothing is saved or shown. The finally block still re-enables
								// loading.
								throw new ServerException(message.getCode());
							}
							
							/** 补上本地数据库中的对话记录 */
							if(iVisitor != null) {
								List<TdDialogRecordForm> dbRecords = localDBService.queryDbRecords(recId, iVisitor.getVisitorName());
								if(dbRecords != null && dbRecords.size() > 0) {
									for(TdDialogRecordForm tdr : dbRecords) {
										try {
											OcHdDialogRecordForm dialogRecord = new OcHdDialogRecordForm();
											// A local row is skipped when an offline record has
											// the same content and the same timestamp string.
											if (isDuplicateOfflineRecord(tdr, offlineRecords)) continue;
											BeanUtils.copyProperties(dialogRecord,tdr);
											dialogRecords.add(dialogRecord);
										} catch (Exception e) {
											PrintInfoUtil.print("复制离线消息22",e);
										}
									}
								}
							}
							
							// 保存上次会话记录
							if (dialogRecords != null && dialogRecords.size() > 0) {
								// Records are cached only when there are some, so an empty result
								// makes the next call go back to the server.
								localFileService.saveRecords(myInfo().getBaseCompId(), recId, dialogRecords);
							}
							
							// Records are loaded on the display thread, even when the list is
							// empty.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									messagePanel.getRecordPanel().loadRecords(dialogRecords,recId,isCtrl);
								}
							});
						} catch (Exception e) {
							PrintInfoUtil.print("服务器下载上次对话信息出错！", e);
						}finally{
							enabled=true;
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		} catch (Throwable e) {
			// Any failure here is wrapped as ClientException 9600 and logged, never rethrown.
			PrintInfoUtil.print("显示上次对话信息", new ClientException(9600,e));
		}
	}

	/**
	 * 是否重复离线记录
	 */
	private boolean isDuplicateOfflineRecord(TdDialogRecordForm dialogRecord, List<OcOfflineRecordForm> offlineRecords) {
		try {
			if(offlineRecords == null || offlineRecords.size() == 0) return false;
			for(OcOfflineRecordForm record : offlineRecords) {
				// A null content on an offline record throws here. The catch logs it and the row
				// is then treated as not a duplicate.
				if(record.getRecContent().equals(dialogRecord.getRecContent()) && KSUtil.dateToTimestampString(record.getAddTime()).equals(KSUtil.dateToTimestampString(dialogRecord.getAddTime()))) return true;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("判断是否是评价记录", e);
		}
		return false;
	}

	/******************************** 辅助功能 *****************************************/
	/**
	 * 打开发送短信的面板
	 */
	public void openNoteSender(){
		if(flitterMode == 2){
			// In mode 2, curDialogId is read as a customer id rather than a visitor id.
			Integer customerId = KSUtil.getInteger(curDialogId+"");
			BaseCustInfoForm customer = localMemoryService.getCustomer(customerId);
			String[] customerInfo = null;
			if(customer instanceof PcCustomerInfo){
				PcCustomerInfo form = (PcCustomerInfo)customer;
				String mobile = form.getMobile();
				if(KSUtil.isNotEmpty(mobile)){
					customerInfo = new String[2];
					customerInfo[0] = mobile;
					customerInfo[1] = form.getBaseNickName();
				}
			}
			NoteSendNoteShell.show(messagePanel.getShell(),customerInfo);
		}else{
			TdVisitorInfoForm visitor = localMemoryService.getVisitor(curDialogId);
			if(visitor != null){
				loadVisitorCard(visitor.getVisitorId(),new KsCommCommandImpl(messagePanel){
					@Override
					public void onResult(Object itemData) {
						OcVisitorCardForm card = (OcVisitorCardForm)itemData;
						String[] customerInfo = null;
						if(card != null){
							// Element 1 is read as a flag, and the mobile in element 0 is used
							// only when that flag is true.
							String mobileStr[] = getCardMobile(card, "mobile", false);
							boolean enableChat = NumberUtils.object2boolean(mobileStr[1]);
							if(enableChat){
								String mobile = mobileStr[0];
								if(KSUtil.isNotEmpty(mobile)){
									customerInfo = new String[2];
									customerInfo[0] = mobile;
									customerInfo[1] = card.getLinkman();
								}
							}
						}
						NoteSendNoteShell.show(messagePanel.getShell(),customerInfo);
					}
				});
			}else {
				// With no visitor, the shell gets an empty two-element array instead of null.
				String[] customerInfo = new String[2];
				NoteSendNoteShell.show(messagePanel.getShell(),customerInfo);
			}
		}
	}
	
	
	/**
	 * 为了发短信查找并显示访客名片
	 */
	public void loadVisitorCard(final String visitorId,final KsCommCommandImpl callback) {
		new Job("visitorCard") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("visitorId", visitorId);
					params.put("channelType", "online");
					
					KsMessage message = KS.isNewLongurl?Httptools.requestCoreJson("operate_viscard_detail", params, OcVisitorCardForm.class): Httptools.requestCore("oc_viscard_detail", params, OcVisitorCardForm.class);
					if (message.getCode() == 8) {
						final OcVisitorCardForm bean = (OcVisitorCardForm) message.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(bean);
							}
						});
					} else {
						// On any code other than 8, or on any error, the callback is never run.
						throw new ServerException(message.getCode());
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("打开发送短信 ===根据访客ID查找并显示其名片", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	
	

	/*********************************       快速回复        *********************************************/

	public void setInputEditable(boolean editable) {
		messagePanel.setEditable(editable);
	}
	/**
     *将消息设置到输入框
     */
    public void setFocusText( String content){
    	applyFocusText( content,  true);
    }
    
    /**
     * 将消息设置到输入框，isFocus为true时先把html转为文本
     */
    public void applyFocusText (final String content ,final boolean isFocus){
    	try {
    		 String c =isFocus? HtmlUtil.Html2Text(content):content;        		
    		 
    		KSStyleText inputText =getMicroMessage().getStyleText();
			inputText.setText(KSUtil.getString(c));
			// The caret goes to the trimmed length, e.g. "ab  " has length 4, so the caret lands
			// at 2.
			int textSize=inputText.getText().trim().length();
			inputText.setSelection(textSize,textSize);
			inputText.setFocus();
		} catch (Exception e) {
			PrintInfoUtil.print("设置微客服焦点的内容",e);
		}

	}
    /**
     * 强制设置焦点
     */
    public void focusInput(){
    	KSMessagePant micro = getMicroMessage();
    	if(micro != null){
    		KSStyleText inputText =micro.getStyleText();
    		if(inputText != null){
				// forceFocus makes the input take keyboard focus even if it would not normally
				// accept it. setFocus then follows.
				inputText.forceFocus();
    			inputText.setFocus();
    		}
    	}
    }
	/***************快速回复**************/
	/**************发送底部消息***************/

	/**
	 * 发送微客服输入框中的消息
	 */
	public void sendMessage(BaseVisitorInfoForm visitor) {
		if(visitor == null)return;

		//SDK访客处于状态6时打开手动发送对话框
		if(visitor instanceof SdkTdVisitorInfoForm){
			SdkTdVisitorInfoForm sdkForm = (SdkTdVisitorInfoForm)visitor;
			EteSysCtrl etesysCtrl = EteSysCtrl.getInstance();
			boolean isAppId = etesysCtrl.isAppId(sdkForm.getAppId());
			// SDK visitors of a recognised app in status 6 get the manual send dialogue, and
			// nothing else below runs.
			if(isAppId && visitor.getBaseCurStatus().intValue() == 6){
				new ManaulSendDialogue(MainCtrl.getInstance().getMainShell(), visitor.getBaseVisitorId()).open();
				return;
			}
		}
		
		KSMessagePant micro = getMicroMessage();
		String metaText = micro.getPlaceholder();
		KSStyleText inputText =micro.getStyleText();
		String text = wrapUrlsInAnchors(metaText);
		int byteLen = 0;
		if(KSUtil.isNotEmpty(text)){
			// The limit is in UTF-8 bytes, not characters. A CJK character takes 3 bytes, so 1400
			// of them (4200 bytes) are rejected.
			byteLen = EncodingUtil.getBytes(text,"UTF-8").length;
		}
		
		PrintInfoUtil.print("发送消息 - 消息判断 html:"+text+"  长度:"+text.length()+"  转换后的长度:"+byteLen);
		KSIssueLogUtil.getInstance().print(" 发送消息 -消息判断 recid: "+visitor.getBaseRecId()+" count: "+text);
		// 一次发的信息不能超过4000个字节
		if (byteLen > 4000) {
			messagePanel.showSendTip(messagePanel.getSendArrow(),Messages.message_sedn_max);
			return;
		}
		
		// Text that equals the auxiliary prompt word counts as empty.
		if (text.length() < 1 || Messages.word_auxiliary.equals(text)) {
			messagePanel.showSendTip(messagePanel.getSendArrow(),Messages.message_sedn_min);
			return;
		}
		
		Integer channelType = KSMicroCtrl.getInstance().getChannelType(visitor);
		
		
		// Account type 6 visitors outside channel 3 have a second limit of 600 characters. Sending
		// also stops unless the invitation dialogue reports that it sent.
		if(KSMicroCtrl.getInstance().isAccountType6Visitor(visitor) && !NumberUtils.isEqualsInt(3, channelType)){
			if(text.length() > 600){
				messagePanel.showControlTipTop(getEditorPanel().getRecordPanel(),"您发送的内容超过限制（最多可以发送600字符），请拆分发送");
				return;
			}
			
			KSInvitationDialogue dialogue = new KSInvitationDialogue(MessageCtrl.this.verShell,visitor,byteLen);
			dialogue.open();
			
			if(!dialogue.getSent())return;
		}
		
		// Markup is kept for SDK visitors and for text containing "@". Otherwise angle brackets
		// are escaped before logging and before the content check, so both see the escaped text.
		boolean startHtml = visitor instanceof SdkTdVisitorInfoForm || text.contains("@");
		if(!startHtml){
			text= text.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		}
		sendAuxiliaryLog(text, pendingText, lastDialogId, visitor.getBaseRecId(), keyword, extraData);
		// The tracking context is reset right after logging, so it applies to one send only.
		setTrackContext("", null, "", null);
		
		if (!isContentAllowed(visitor, messagePanel.getPanel(), text)) {
			inputText.setFocus();
			return;
		}
		
		// canSend is true only when this agent is the visitor's current agent.
		boolean canSend = NumberUtils.isEqualsInt(myInfo().getBaseCustomerId(), visitor.getBaseCurCsId());
		if (visitor instanceof WxVisitorDialogForm) {
			WxVisitorDialogForm wxVisitor = (WxVisitorDialogForm)visitor;
			Integer status = wxVisitor.getBaseCurStatus();
			// For WeChat statuses 4, 5 and 6 the text is sent on every branch. Status 4 first goes
			// through addToBlacklist, and 5 and 6 first go through sendMicroDialog.
			if (NumberUtils.isEqualsInt(status, 4) || NumberUtils.isEqualsInt(status, 6) || NumberUtils.isEqualsInt(status, 5)){
				KSMicroCtrl microCtrl = KSMicroCtrl.getInstance();
				if(NumberUtils.isEqualsInt(status, 4)){
					microCtrl.addToBlacklist(visitor, verShell);
				}else{
					microCtrl.sendMicroDialog(wxVisitor);
				}
				// These early returns skip the sensitive-word count at the end, so
				// pendingRecommendForm stays set.
				microCtrl.sendMicroText(wxVisitor, text);
				
				inputText.setText("");
				inputText.setFocus();
				return;
			} else if (canSend && NumberUtils.isEqualsInt(status, 2)){
				KSMicroCtrl microCtrl = KSMicroCtrl.getInstance();
				microCtrl.acceptVisitor(wxVisitor);
				microCtrl.sendMicroText(wxVisitor, text);
				
				inputText.setText("");
				inputText.setFocus();
				return;
			}
		} else if (visitor instanceof SdkTdVisitorInfoForm) {
			SdkTdVisitorInfoForm sdkVisitor = (SdkTdVisitorInfoForm)visitor;
			Integer status = visitor.getBaseCurStatus();
			KSSDKCtrl sdkCtrl = KSSDKCtrl.getInstance();
			// Status 4 SDK visitors are ended and the text is queued with putWaitReply rather than
			// sent directly.
			if (NumberUtils.isEqualsInt(status, 4)){
				sdkCtrl.endSdkDialog(sdkVisitor);
				sdkCtrl.putWaitReply(sdkVisitor,text);
				
				inputText.setText("");
				inputText.setFocus();
				return;
			} else if (canSend && NumberUtils.isEqualsInt(status, 2)){
				// In status 2, when this agent owns the visitor, message 703 is sent and then the
				// text is queued.
				sdkCtrl.sendSocketMessage(sdkVisitor,703);
				sdkCtrl.putWaitReply(sdkVisitor,text);
				
				inputText.setText("");
				inputText.setFocus();
				return;
			}
		} 
		
		// Only WeChat and SDK visitors get a send call here. The input is cleared for all visitor
		// types.
		if (visitor instanceof WxVisitorDialogForm) {
			sendWeixinMessage(visitor, text);
		} else if (visitor instanceof SdkTdVisitorInfoForm) {
			sendVisitorMessage(dialogList, visitor, text);
		} 
		
		inputText.setText("");
		inputText.setFocus();
		
		// The recommended reply is counted once against the text actually sent and then cleared,
		// so later messages are not attributed to it.
		if (pendingRecommendForm != null){
			String recommendSWReply = pendingRecommendForm.getRecommendSWReply();
			countSensitiveWordSend(pendingRecommendForm.getId(), recommendSWReply, text);
			pendingRecommendForm = null;//重置来源
		}
		
	}
	
	/**
	 * 发送手动客服输入框中的消息
	 */
	public void sendEditorMessage(BaseVisitorInfoForm visitor) {
		KSStyleText inputText =getManualCustomerMessage().getStyleText();
		String text = inputText.getText().trim();
		
		text = KSUtil.getString(text);
		
		int byteLen = 0;
		if(KSUtil.isNotEmpty(text)){
			byteLen = EncodingUtil.getBytes(text,"UTF-8").length;
		}
		
		PrintInfoUtil.print("发送消息 - 消息判断 html:"+text+"  长度:"+text.length()+"  转换后的长度:"+byteLen);
		// 一次发的信息不能超过4000个字节
		if (byteLen > 4000) {
			messagePanel.showSendTip(messagePanel.getSendArrow(),Messages.message_sedn_max);
			return;
		}
		
		if (text.length() < 1 || Messages.word_auxiliary.equals(text)) {
			messagePanel.showSendTip(messagePanel.getSendArrow(),Messages.message_sedn_min);
			return;
		}
		
		// Unlike sendMessage, this always escapes angle brackets and has no 600-character limit.
		text= text.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		
		if (!isContentAllowed(visitor, messagePanel.getPanel(), text)) {
			inputText.setFocus();
			return;
		}
		
		// With no visitor, a dialog is opened and the text goes out through openDialogAndSend.
		if(visitor == null){
			openDialogAndSend(text);
		}else{
			sendEteMessage(visitor.getBaseVisitorId(), text);
		}
		inputText.setText("");
		inputText.setFocus();
		
		if (pendingRecommendForm != null){
			String recommendSWReply = pendingRecommendForm.getRecommendSWReply();
			countSensitiveWordSend(pendingRecommendForm.getId(), recommendSWReply, text);
			pendingRecommendForm = null;//重置来源
		}
	}
}
