package cn.jalsavel.main.message;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.setup.hiccup.HiccupShell;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirTrackPanel;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.from.KSChatGptFrom;
import cn.jalsavel.frame.from.KSMessageFrom;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 会话控制器类
 */
@SuppressWarnings("all")
public class MessageCtrl extends MessagePantCtrl {
	
	/** 当前查看模式：1对话视图，2访客轨迹，3访客信息 */
	private int viewMode = 5;

	/** 访客正在输入的内容及状态 key:recId value:[内容, 状态] */
	private ConcurrentHashMap<Long,Object[]> dialogTips = new ConcurrentHashMap<Long,Object[]>();
	
	/** 访客正在输入状态标识 key:recId  value 正在输入flag */
	private Map<Long,Boolean> readFlags = new HashMap<Long,Boolean>();

	/** 访客会话消息草稿 key recId value:content*/
	private Map<Long,String> draftContents = new HashMap<Long, String>();
	
	/** 上次收到的同事消息 */
	private KSMessageFrom lastColleagueMessage;

	/** 访客轨迹消息 */
	private KSMessageFrom lastTrackFrom;

	/** 编辑框编辑状态 */
	private boolean editing;
	
	/**
	 * 编辑框编辑状态改变
	 * @param enabled 是否正在编辑
	 */
	public void setEditing(final boolean enabled) {
		if(currentRecId!=null){//正在添加当前的Id不为空
			this.editing = enabled;
			// syncExec blocks the caller until the UI thread has run this. currentRecId is checked
			// again inside because it may be cleared in the meantime.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						if(currentRecId==null) return;//有可能当前id置为空
						if(enabled){// 草稿
							getEditorContent(new KsCommCommand() {
								
								public void doException(Throwable t) {
								}
								
								public void doCallback(final Object obj) {
									String s = (String) obj;
									// Empty editor content does not overwrite an existing draft.
									// Only disabling editing removes the draft.
									if (KSUtil.isNotEmpty(s)){// 有内容
										draftContents.put(currentRecId, s);
									}
								}
							});
							
						}else {
							draftContents.remove(currentRecId);
						}
						
					}catch (Exception e) {
						PrintInfoUtil.print("处理编辑器的问题", e);
					}
				}
			});
			
		}
	}

	
	//--------------------------------------------------------------------写入框状态
	/**
	 * 更新写框框状态
	 * @param flag
	 */
	public void updateWritingState(Integer flag){
		if(this.currentRecId==null) return;
		
		KSMessageVisitorWriting writPanel = this.messagePanel.getWritingPanel();
		// If the writing panel is missing, handleCharInput('w') is used to create it. It may still
		// be null, which is why the later uses check for null.
		if(writPanel==null){
			this.messagePanel.handleCharInput('w');
			writPanel = this.messagePanel.getWritingPanel();
		}
		Object[] o;
		if(this.dialogTips==null){
			this.dialogTips = new ConcurrentHashMap<Long,Object[]>();
		}
		BaseVisitorInfoForm visiterForm = this.localMemoryService.getVisitorForm(this.currentRecId, false);
		boolean isforbidden = this.isVisiterInfoBaidu(visiterForm);
		Integer baseSourceType = visiterForm.getBaseSourceType();
		boolean isWeixinWriting = NumberUtils.isEqualsInt(baseSourceType, 16)
								|| NumberUtils.isEqualsInt(baseSourceType, 19)
								|| NumberUtils.isEqualsInt(baseSourceType, 26)
								|| NumberUtils.isEqualsInt(baseSourceType, 24);
		// Baidu visitors and these source types never show the indicator. The method returns
		// before readFlags or dialogTips are touched.
		if(isforbidden||isWeixinWriting){//百度访客及以上来源不显示正在输入
			this.messagePanel.handleCharInputFlag('w', false);
			return;
		}
		if(this.readFlags.containsKey(this.currentRecId)){
			// Only flag values 1, 2 and 4 count as writing; null or any other value counts as not
			// writing. clearPendingDraft uses the same rule.
			if(flag!=null&&(flag==1||flag==2||flag==4)){//有正在写
				if(writPanel!=null) writPanel.updateWritingState(this.readFlags.get(this.currentRecId));
			}else{//无正在写
				this.readFlags.remove(this.currentRecId);
			}
		}else{
			if(flag!=null&&(flag==1||flag==2||flag==4)){//有正在写
				// The first writing flag records false until onWritingFlag stores the real state.
				this.readFlags.put(this.currentRecId,false);
			}
			if(writPanel!=null) writPanel.updateWritingState(false);
		}
		//消除对话的输入框状态
		if(this.dialogTips.containsKey(this.currentRecId)){//有输入状态
			if(flag!=null&&(flag==1||flag==2||flag==4)){//有正在写
				 o = this.dialogTips.get(this.currentRecId);//根据上次动态写的值
				 if(writPanel!=null){
					 writPanel.setInputText(o[0]+"");
				     this.clearTimeoutWritingWords();
				 }
				 this.messagePanel.handleCharInputFlag('w',(Boolean) o[1]);
			}else{//无正在写
				this.dialogTips.remove(this.currentRecId);
				this.messagePanel.handleCharInputFlag('w', false);
			}
		}else{
			if(flag!=null&&(flag==1||flag==2||flag==4)){//有正在写
				// A new entry is ["", true]: no text yet, indicator shown. Later calls restore the
				// stored text and indicator state from it.
				o = new Object[]{"",true};
				this.dialogTips.put(this.currentRecId, o);
				this.messagePanel.handleCharInputFlag('w',true);
			}else this.messagePanel.handleCharInputFlag('w', false);
			if(writPanel!=null) writPanel.setInputText("");
		}
	}
	
	/**
	 * 访客不在输入时清除输入内容记录
	 * @param recId
	 * @param waitFlag
	 */
	public void clearPendingDraft(Long recId,Integer waitFlag){
		if(recId==null) return;
		// Only the typed-content record is dropped; readFlags is left as it is.
		if(waitFlag==null||!(waitFlag==1||waitFlag==2||waitFlag==4)){//无正在写
			this.dialogTips.remove(recId);
		}
	}
	
	

	/**
	 * 访客正在输入状态标识
	 * @param msg
	 */
	public void onWritingFlag(MessageBean msg) {
		final Long recId =  NumberUtils.object2Long(msg.getReceiverIds());
		if(recId==null) return;
		final Boolean isWriting = (Boolean)msg.getMsgContent();
		// The flag is stored for any visitor, but the panel is only updated for the visitor
		// currently open.
		readFlags.put(recId, isWriting);
		if(NumberUtils.isEqualsLong(recId, this.currentRecId)){
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					KSMessageVisitorWriting writPanel = messagePanel.getWritingPanel();
					if(writPanel!=null) writPanel.updateWritingState(isWriting);
				}
			});
		}
	}
	
	//---------------------------接收同事消息
	/**
	 * 同事消息 - 发送给 访客
	 * @param msg 会话对象
	 */
	public void onColleagueMessage(MessageBean msg) {
		handleColleagueMessage(msg,2);
	}
	
	/**
	 * 同事发送给访客的消息
	 * @param msg 消息对象
	 */
	public void handleColleagueMessage(final MessageBean msg,final int recMessageColleagueToVisitor) {
		try {
			final Long recId = NumberUtils.object2Long(msg.getReceiverIds());

			// When a previous message is recorded and the new one compares equal, the method
			// returns early. The duplicate is not shown again, and the dialog list is not updated
			// either.
			if (recId.equals(currentRecId)&&viewMode==1) {
				if (this.lastColleagueMessage != null) {
					TdVisitorInfoForm linkForm = this.localMemoryService.getTdVisitorForm(recId);
					KSMessageFrom from = new KSMessageFrom();
					from.setRecId(recId);
					from.setSenderName(msg.getSenderName());
					from.setMsgContent(msg.getMsgContent());
					if (linkForm != null) {
						from.setSiteId(linkForm.getSiteId());
					}
					from.setSendTime(msg.getSendTime());
					boolean isEqual = lastColleagueMessage.compare(from);
					if (isEqual) {
						KSIssueLogUtil.getInstance().print(" recid  recMessageColleagueToVisitor : " + recId
								+ " : " + KSUtil.dateToTimestampString(from.getSendTime()));
						return;
					}
					this.lastColleagueMessage = from;
				}
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						String div = HtmlUtil.parseHtmlMessage2Div(msg,recMessageColleagueToVisitor);
						messagePanel.getRecordPanel().sendTip(div);
					}
				});
			}

			// 更新会话列表的最后消息
			KSDialogList ksDialogList = this.verShell.getKsDialogList();
			// The dialog list is updated whichever visitor is open and whatever the view mode.
			ksDialogList.onNewMessage(recId);
			ksDialogList.updateVisitorStatus(recId);
			final KSRecentContact contact = ksDialogList.getRecentContact();
			if (contact != null) {
				contact.updateLastRecord(recId,KSUtil.getString((Object) msg.getMsgContent()),msg.getSendTime());
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						contact.redraw();
					}
				});
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("收到消息 - 同事发送给访客的消息", new ClientException(9600, e));
		}
	}
	
	
	//----------------------------------------------------访客轨迹消息
	/**
	 * 访客轨迹
	 * @param msg
	 */
	public void handleVisitorTrack(final MessageBean msg){
		try {
			final Long recId =  NumberUtils.object2Long(msg.getReceiverIds());
			final TdVisitorInfoForm visitorForm = this.localMemoryService.getTdVisitorForm(recId);
			if(visitorForm==null) return;
			// The parser's result is read by index: 0 title, 1 url, 2 keyword flag, 3 price level.
			// It must have at least four elements.
			String[] trackInfos = HtmlUtil.parseTrack2TitleAndUrl(msg.getMsgContent().toString());
			final String title = trackInfos[0];
			final String url = trackInfos[1];
			String priceLevel = trackInfos[3];
			final KSDialogList ksDialogList = this.verShell.getKsDialogList();
			// The keyword flag only goes from false to true; later tracks never clear it.
			if (!KSUtil.isTrue(visitorForm.getIfKeyword())){
				visitorForm.setIfKeyword(KSUtil.isTrue(trackInfos[2]));// 关键字
				ksDialogList.setIfKeyword(recId, BooleanUtils.toBoolean(trackInfos[2]));
			}
			visitorForm.setCurViewPageTitle(title);
			visitorForm.setCurViewPage(url);// 最新轨迹
			
			// An empty price level keeps the previous value.
			if (!KSUtil.isEmpty(priceLevel)){//PriceLevel
				visitorForm.setPriceLevel(priceLevel);
				ksDialogList.setPriceLevel(recId,priceLevel);
			}
			
			if(recId.equals(this.currentRecId)){//当前访客
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						boolean pathView = ResourceInterface.myDao.getBooleanConfigValue("a_path_a");
						
						String div = "";
						KSMessageFrom from = new KSMessageFrom();
						from.setRecId(recId);
						from.setSenderName(msg.getSenderName());
						from.setMsgContent(msg.getMsgContent());
						from.setSiteId(visitorForm.getSiteId());//填充站点id
						from.setSendTime(msg.getSendTime());
						
						// With a previous track, the comparison is only logged and div stays ""
						// unless a branch below renders it.
						if (lastTrackFrom != null) {
							boolean isEqual = lastTrackFrom.compare(from);
							PrintInfoUtil.print("  新到访客轨迹: 1111"+ " isEqual : " + isEqual);
						}else {// 获取html
							div = HtmlUtil.parseHtmlMessage2Div(msg,4);
						}
						
						// In dialog view with path display off, the track is rendered unless it
						// equals the last colleague message.
						if (viewMode == 1 && !pathView && lastColleagueMessage != null) {
							boolean isEqual = lastColleagueMessage.compare(from);
							if (!isEqual) {
								div = HtmlUtil.parseHtmlMessage2Div(msg,4);
							}
						} else if (!pathView || viewMode == 2) {
							div = HtmlUtil.parseHtmlMessage2Div(msg,4);
						}
						
						lastTrackFrom = from;
						
						PrintInfoUtil.print(" 新到访客轨迹: 1111" + " div : " + div);
						
						Composite contentComposite = messagePanel.getContentComposite();
						// The target depends on viewMode. 1 is the dialog record, only with path
						// display off. 2 appends to the track panel if that panel is shown. 3
						// updates the current page in the info view.
						if (viewMode == 1 && !pathView){
							messagePanel.getRecordPanel().sendTip(div);
						} else if (viewMode == 2 && contentComposite instanceof KSMessageVisitorTrack) {
							KSMessageVisitorTrack kt = (KSMessageVisitorTrack) contentComposite;
							kt.appendTrack(div);
						} else if(viewMode == 3){
							messagePanel.getVisitorInfo2().updateCurrentPage(url, title);
						}
						// The Dirsir panel gets the track whatever the view mode, as type 4 HTML
						// plus type 6 JSON.
						if(contentComposite instanceof DirsirTrackPanel){
							DirsirTrackPanel trackPant = (DirsirTrackPanel)contentComposite;
							String newTrackCoreStr = HtmlUtil.parseHtmlMessage2Div(msg,4);
							String newTrackJson = HtmlUtil.parseNewTrackHtml(msg,6);
							trackPant.setTrack(newTrackJson, newTrackCoreStr);
						}
					}
				});
			}
			//更新语言种类
			Integer languageType = KSUtil.getInteger(msg.getLanguageType());
			if (languageType != null) {
				visitorForm.setCurVisitorPages( languageType);
			}
			// These run for every track, not only for the visitor currently open.
			ksDialogList.selectVisitor(recId);
			ksDialogList.refreshVisitorViews(recId);
			  
		} catch (Throwable e) {
			PrintInfoUtil.print("收到消息 - 新到访客轨迹", new ClientException(9600, e));
		}
	}
	
	
	/**
	 * 新到系统消息
	 * @param msg 消息对象
	 */
	public void handleSystemMessage(final MessageBean msg) {
		if(this.currentRecId==null) return;
		try {
			final KSDialogList dialogList = this.verShell.getKsDialogList();
			boolean odl = this.myDao.getBooleanConfigValue("odl");
			final String content = KSUtil.getString((Object) msg.getMsgContent());
			// With config "odl" on in dialog view, only messages carrying these markers go on.
			// Others are dropped completely, including the status update below.
			if(odl&&viewMode==1){
				if(content.indexOf("msg_content_flitter_ctv") == -1 &&content.indexOf("msg_content_valuate") == -1 ){
					return;
				}
			}
			final Long recId = NumberUtils.object2Long(msg.getReceiverIds());
			if (recId.equals(this.currentRecId)&&viewMode==1) {
				if (this.lastColleagueMessage != null) {
					TdVisitorInfoForm linkForm = this.localMemoryService.getTdVisitorForm(recId);
					KSMessageFrom from = new KSMessageFrom();
					from.setRecId(recId);
					from.setSenderName(msg.getSenderName());
					from.setMsgContent(msg.getMsgContent());
					from.setSiteId(linkForm.getSiteId());
					from.setSendTime(msg.getSendTime());
					from.setRecType(3);
					boolean isEqual = lastColleagueMessage.compare(from);
					if (isEqual) {
						KSIssueLogUtil.getInstance().print(" recid  recMessageSystem : " + recId + " : "
								+ KSUtil.dateToTimestampString(from.getSendTime()));
						return;
					}
					this.lastColleagueMessage = from;
				}
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Marker messages become a tip; any other system message only refreshes
						// the recent-contact row.
						if (content.contains("msg_content_flitter_ctv")||content.contains("msg_content_valuate")) {
							String div = HtmlUtil.parseHtmlMessage2Div(msg,3);
							messagePanel.getRecordPanel().sendTip(div);
						} else {
							dialogList.refreshRecentRow(recId);
						}
						
						
					}
				});
			}
			// The status update runs for any visitor, but only for messages containing
			// msg_content_flitter_ctv.
			if (msg != null && KSUtil.getString((Object) msg.getMsgContent()).indexOf("msg_content_flitter_ctv") != -1) {
				dialogList.updateVisitorStatus(recId);
			}

		} catch (Throwable e) {
			PrintInfoUtil.print("收到消息 - 新到系统消息", new ClientException(9600, e));
		}
	}
	
	/**
	 * 访客轨迹信息
	 * @param msg 消息对象
	 */
	public void handleTrackMessages(final MessageBean msg) {
		if(this.currentRecId==null) return;
		try {
			// Here receiverIds is a set of recIds, unlike the single id the other handlers
			// convert.
			Set<Long> recIds = (Set<Long>) msg.getReceiverIds();
			if(recIds==null) return;//接收者
			final Composite comp = this.messagePanel.getContentComposite();
			for(final Long recId:recIds){
				// The Dirsir branch applies to every recId in the set, current or not.
				if(recId.equals(this.currentRecId)&&this.viewMode==2&&comp instanceof KSMessageVisitorTrack){
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							KSMessageVisitorTrack kt = (KSMessageVisitorTrack)comp;
							String div = HtmlUtil.parseHtmlMessage2Div(msg,6);
							kt.appendTrack(div);
						}
					});
				} else if (comp instanceof DirsirTrackPanel) {
					String div = HtmlUtil.parseHtmlMessage2Div(msg, 6);
					String newTrackJson = HtmlUtil.parseNewTrackHtml(msg, 6);
					DirsirTrackPanel trackPant = (DirsirTrackPanel) comp;
					trackPant.setTrack(newTrackJson, div);
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("收到消息 - 新到系统消息", new ClientException(9600, e));
		}
	}

	/**
	 * 机器人关闭
	 * @param msg
	 */
	public void handleRobotClose(final MessageBean msg){
		// Everything runs on the UI thread, because the handler updates widgets and opens a
		// dialog. The robot flags are cleared before the dialog is shown.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				final Long recId =  NumberUtils.object2Long(msg.getReceiverIds());
				BaseVisitorInfoForm infoform = localMemoryService.getBaseVisitorForm(recId);
				infoform.setBaseIsRobotReceive(false);
				infoform.setChatGptRobot(false);
				if (NumberUtils.isEqualsLong(recId, currentRecId)){
					messagePanel.setVisitorForm(false,infoform );
					KSMicroMessage microMessage = verShell.getMicroMessage();
					if(microMessage!=null){//访客微聊
						microMessage.setVisitorForm(false, infoform);
					}
				}
				KSConfirmDialog dialog = new KSConfirmDialog(verShell,Messages.robot_isclose){
					@Override
					public void setupContent(){
						if(okButton!=null)okButton.setLabel(Messages.base_qopen);
						if(closeActionButton!=null)closeActionButton.setLabel(Messages.base_close);
						super.setupContent();
					}
				};
				dialog.open();
				if(dialog.isConfirmed()){//点击是
					// Robot settings open only once the socket is initialised; otherwise an error
					// prompt is shown.
					if(SocketCtrl.getInstance().initState) {//已经初始化
						TdVisitorInfoForm visitorForm = localMemoryService.getTdVisitorForm(recId);
						Integer siteId = null;
						if(visitorForm!=null){
							siteId = visitorForm.getSiteId();
						}
						// Any one of these three services sends the user to the web config page.
						// Without them, the local robot shell opens with siteId, which is null if
						// the visitor form is missing.
						boolean existRobotGpt = localMemoryService.hasIncrementService(IncrementServices.AF_OC_AUTOTG.name())
								|| localMemoryService.hasIncrementService(IncrementServices.AF_WISDOMROBOT.name())
								|| localMemoryService.hasIncrementService(IncrementServices.AF_OC_SBROBOTPHONE.name());
						if (existRobotGpt) {
							String key = JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.robot.name();
							mainCtrl.openCoreBrowser("webVersion2016_cslogin", key);
						}else {
							MainCtrl.getInstance().getAutoResponseCtrl().openHiccupShell(HiccupShell.MODE_ROBOT,siteId);
						}
					}else {
						KSPromptDialog.showErrorShort(verShell,Messages.setcenter_title);
					}
				}
				
				
				
			}
		});
	}
	
	/**
	 * 简单消息
	 * @param msg
	 */
	public void handleSimpleMessage(final MessageBean msg){
		Long recId =  NumberUtils.object2Long(msg.getReceiverIds());
		if (NumberUtils.isEqualsLong(recId,this.currentRecId)&&viewMode==1) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					String content = HtmlUtil.parseHtmlMessage2Div(msg,5);
					messagePanel.getRecordPanel().sendTip(content);
				}
			});
		}
	}

	public void storeChatGptMessage(Object receiverId, final String message, final String visitorMsgId) {
		Long recId =  NumberUtils.object2Long(receiverId);
		if (NumberUtils.isEqualsLong(recId, this.currentRecId)&&viewMode==1) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					messagePanel.getRecordPanel().sendTip(message);
				}
			});
		}
		if (recId != null) {
			KSChatGptFrom from = new KSChatGptFrom();
			from.setMessage(message);
			from.setVisitorMsgId(visitorMsgId);
			// The map is static, so it is shared by every instance. It holds one entry per recId,
			// and a later reply replaces an earlier one.
			chatGptForms.put(recId, from);
		}
	}

	private static Map<Long,KSChatGptFrom> chatGptForms = new HashMap<Long,KSChatGptFrom>();
	/**
	 * 15s没有回应 移除
	 * @param recId
	 */
	public void scheduleChatGptTimeout(final Long recId,boolean immediately) {
		KSChatGptFrom kcf = chatGptForms.get(recId);
		if (kcf == null) {return;}
		final String visitorMsgId = kcf.getVisitorMsgId();
		Job job = new Job("setGptTimeout") {
			protected IStatus run(IProgressMonitor monitor) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						messagePanel.getRecordPanel().executeScript("chatGpt('" + StringEscapeUtils.escapeJavaScript(visitorMsgId) + "')");
						KSChatGptFrom kcf = chatGptForms.get(recId);
						String ngptid = kcf.getVisitorMsgId();
						// 仍是同一条消息时才移除
						if (visitorMsgId.equals(ngptid)) {
							chatGptForms.remove(recId);
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		if (immediately) {
			job.schedule();
		} else {
			job.schedule(15000);
		}
	}

	public void removeChatGptRequest(Long siteId) {
		chatGptForms.remove(siteId);
	}

	/**
	 * This returns the stored reply only when visitorMsgId matches the stored id. It returns ""
	 * when nothing is stored, when the id is empty, or when the ids differ.
	 */
	public String getChatGptMessage(Long recid, String visitorMsgId){
		KSChatGptFrom kcf = chatGptForms.get(recid);
		if (kcf == null || KSUtil.isEmpty(visitorMsgId)) {
			return "";
		} else {
			String ngptid = kcf.getVisitorMsgId();
			if (visitorMsgId.equals(ngptid)) {
				return kcf.getMessage();
			} else {
				return "";
			}
		}
	}

	public void updateVisitorRobotState(final BaseVisitorInfoForm form,final Boolean robot,final int mode){
		if (form == null) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (form != null) {
					Long recid = form.getBaseRecId();
					if (verShell != null) {
						KSDialogList dialogList = verShell.getKsDialogList();
						if (dialogList != null) {
							dialogList.setRobotReceive(recid, robot);
						}
					}
					if (NumberUtils.isEqualsLong(recid, currentRecId) && messagePanel != null) {
						// The form is read again 50 ms later, so the panel shows the robot flag
						// stored in the form at that moment, not the robot argument; the argument
						// only feeds the dialog list.
						Display.getDefault().timerExec(50, new Runnable() {
							public void run() {
								messagePanel.setVisitorForm(form.getBaseIsRobotReceive().booleanValue(),form);
							}
						});
					}
				}
			}
		});
	}

}
