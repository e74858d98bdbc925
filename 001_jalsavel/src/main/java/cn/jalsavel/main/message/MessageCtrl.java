package cn.jalsavel.main.message;
import cn.jalsavel.cs.controller.KSVisistorCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBMessageStatusImpl;
import cn.jalsavel.dao.localImpl.LocalRecentContactImpl;
import cn.jalsavel.dirsir.DirsirTrackPanel;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.from.KSChatGptFrom;
import cn.jalsavel.frame.from.KSMessageFrom;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.main.dialoglist.KSFellowList;
import cn.jalsavel.main.dialoglist.KSLastVisitorList;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcColleagueDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcRecommendSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MessageCtrl extends MessagePantCtrl {

	/** 待上传的文件 */
	private static class UploadFile {
		private File file;
		private String fileKey;
		private String fileName;
		private Date createTime;
	}

	private KSDialogList dialogList;

	private Map<Long, Date> visitorTimes;

	/** 显示类型：1 访客对话，2 同事对话 */
	private int flitterMode = 1;

	/** 当前tab索引值 */
	private int viewMode = 5;

	private Map<Integer, Integer> customerOffLineMap = new ConcurrentHashMap<Integer, Integer>();

	private Set<Integer> confirmedOfflineIds = new HashSet<Integer>();

	private ConcurrentHashMap<Long, Object[]> dialogTips = new ConcurrentHashMap<Long, Object[]>();

	private Map<Long, Boolean> readFlags = new HashMap<Long, Boolean>();

	private Map<Long, String> draftContents = new HashMap<Long, String>();

	private boolean hasOtherCsRecordPriv;

	private Map<Long, String> keywordMap = new ConcurrentHashMap<Long, String>();

	private KSMessageFrom lastColleagueMessage;

	private KSMessageFrom lastTrackFrom;

	private Integer pageNo;

	private Class lastTabClass;

	private boolean hasRecords = false;

	private boolean lastRecordLocked = false;

	private TdDialogRecordForm lastDialogRecord;

	/** 访客轨迹控件 */
	private KSMessageVisitorTrack trackView = null;

	private Long pendingEditorRecId;

	private boolean editing;

	/**
	 * Static, so shared by every MessageCtrl and keyed by Long id.
	 */
	private static Map<Long, KSChatGptFrom> chatGptForms = new HashMap<Long, KSChatGptFrom>();

	protected static Timer refreshTimer;

	private TimerTask refreshTask;

	private boolean autoRefresh = false;

	private Long lastActiveTime = System.currentTimeMillis();

	private static Boolean cachedFlag;

	private int maxImageCount = 5;

	/** 上传文件缓存 */
	private static Map<String, List<UploadFile>> uploadCache = new ConcurrentHashMap<String, List<UploadFile>>();

	private String keyword2;

	private Long lastVisitorId;

	private OcRecommendSensitiveWordsForm pendingRecommendForm;

	private Runnable focusRunnable;
	
	private boolean enabled = true;
	
	private String pendingText;
	
	private Long lastDialogId;
	
	private String keyword;
	
	private Object extraData;
	
	private String lastLinkman;
	
	private Long lastCsId;
	
	private String lastSearchText;
	
	private Object lastState;
	
	private String assistedInput;
	
	private String pendingKeyword;


	public MessageCtrl(){
		this.messagePanel = verShell.getKsMessage();
		this.dialogList = verShell.getKsDialogList();
		this.hasOtherCsRecordPriv = localMemoryService.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name()); //判断是否有查看其他客服对话记录的权限
		this.visitorTimes = new HashMap<Long, Date>();


		Composite contentComposite = messagePanel.getContentComposite();
		// Only a DirsirTrackPanel content area loads its track through this controller.
		if(contentComposite instanceof DirsirTrackPanel){
			DirsirTrackPanel trackView = (DirsirTrackPanel)contentComposite;
			trackView.loadTrack(this);
		}
		// Started last, after the panels and privileges above are set.
		startTimeoutTimer();
	}

	public void showVisitorDefault(Long recId, int showType){
		showVisitorRecord(recId, showType, Composite.class);
	}

	public void showVisitorRecord(Long recId, int showType, Class tabClass) {
		showVisitorRecordForced(recId, showType, tabClass, false);
	}

	public void showVisitorRecordForced(Long recId, int showType, Class tabClass, boolean force) {
		// A disposed panel means the window is gone, so there is nothing to update.
		if(messagePanel == null ||  messagePanel.isDisposed()) return;
		currentRecId = recId;
		flitterMode = showType;
		lastTabClass = tabClass;
		//判断是否当前显示同事聊天窗口
		if(KSFellowList.class.equals(tabClass) && verShell instanceof MainShell) {
			viewMode = 5;
			KSPanel ksMessage = verShell.getKsMessage();
			if(ksMessage != null) {
				KSMessageRecordAbstract recordPanel = ksMessage.getRecordPanel();
				if(recordPanel != null) {
					recordPanel.showRecord(currentRecId, showType, true, "设置同事显示界面");
				}
			}
		}

		// In tab 5, a non-null recId only refreshes the record view. Sync, the unread notice and
		// clearing the unread count are skipped. With a null recId, nothing happens unless force
		// is set.
		if(recId != null && viewMode == 5) {
			refreshRecordView();
			return;
		} else if(viewMode == 5 && !force){
			return;
		}
		// The main panel is redrawn only when the call comes from the list view currently shown.
		if(tabClass != null && tabClass.equals(dialogList.getCurrentView())){
			this.showMainPanelData(tabClass, "访客单击", true);
		}
		// Sync comes first, then the unread notice, then clearing the list's unread count for the
		// same recId.
		startSyncRecords(currentRecId, showType);
		sendUnreadNotice(currentRecId);
		clearVisitorMessageCount(currentRecId);
	}

	/**
	 * A null recId is ignored, and errors are logged, not thrown.
	 */
	private void clearVisitorMessageCount(Long recId) {
		try {
			if(recId == null)
				return;
			verShell.getKsDialogList().clearUnreadCount(recId);
		} catch (Exception e) {
			PrintInfoUtil.print("清空访客消息数", e);
		}
	}

	/**
	 * Redraws without sync, then starts the sync once for the current dialog.
	 */
	public void switchTab(int index) {
		this.viewMode = index;
		this.showMainPanelData(lastTabClass, "tab切换", false);
		startSyncRecords(currentRecId, flitterMode);
	}

	/**
	 * Sets the tab without redrawing anything.
	 */
	public void setLastIndex(int index) {
		this.viewMode = index;
	}

	public void clearMainPanelData(final Class tabClass, String source) {
		PrintInfoUtil.print("  清空主界面数据 source: "+source+"showType : "+flitterMode+"  lastIndex: "+viewMode);
		// Colleague mode and tab 5 keep their content and are never cleared here.
		if (flitterMode == 2) {
			return;
		}
		if (viewMode == 5)
			return;
		if(tabClass != null && tabClass.equals(dialogList.getCurrentView())){
			try {
				KSMessageRecordAbstract ksmra = messagePanel.getRecordPanel();

				// currentRecId is reset only when a record panel exists.
				if(ksmra != null){
					ksmra.showRecord(null, flitterMode, true, "清空主界面数据");
					this.currentRecId = null;
				}

				Composite composite = messagePanel.getContentComposite();
				if(composite instanceof KSMessageVisitorTrack){
					final KSMessageVisitorTrack visitorTrack = (KSMessageVisitorTrack)composite;
					visitorTrack.clearTrack();
					visitorTrack.appendTrack(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
				}else if(composite instanceof DirsirTrackPanel){
					DirsirTrackPanel visitorTrack = (DirsirTrackPanel)composite;
					visitorTrack.clearTrack();
				}
				KSMessageVisitorInfo info = messagePanel.getVisitorInfo2();
				if(info!=null) {
					info.clearPage();
					info.showHtmlContent(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
				}

				this.refreshVisitorState();
			} catch (Exception e) {
				PrintInfoUtil.print("清空主界面数据", e);
			}
		}
	}

	//显示主界面数据
	public void showMainPanelData(final Class tabClass, String source, boolean startWithSync) {
		PrintInfoUtil.print("显示主界面数据 " + source + " lastRecId:" + currentRecId + "  lastIndex:" + viewMode + "  showType:" + flitterMode);
		// Tabs are 1 records, 2 track, 3 visitor info, 4 history, 5 notice URL. Any other value
		// draws nothing, but visitor state is still refreshed.
		switch (viewMode) {
			case 1:
				loadRecordMessages(tabClass, startWithSync);
				break;
			case 2:
				this.showTrackMessages();
				break;

			case 3:
				this.showVisitorInfo();
				break;
			case 4:
				this.showHistoryInfo();
				break;
			case 5:
				this.updateNoticeUrl();
				break;
		}

		this.refreshVisitorState();
	}

	//显示轨迹的最后一条浏览页面
	public void showLatestTrack(){
		try{
			Composite contentComposite = messagePanel.getContentComposite();
			if(contentComposite instanceof DirsirTrackPanel){
				final DirsirTrackPanel trackPanel = (DirsirTrackPanel)contentComposite;
				Job job = new Job("showNewTrack"){

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try{
							// Fetched on the job thread, then pushed to the UI thread because SWT
							// widgets may only be touched there. A null result clears both track
							// fields. Element 1 goes first in setTrack and element 0 second.
							final String[] lines = getLastMessageHtml();
							if(trackPanel !=null && !trackPanel.isDisposed()){
								trackPanel.getDisplay().asyncExec(new Runnable(){
									public void run() {
										if(lines == null){
											trackPanel.setTrack("", "");
										}else{
											trackPanel.setTrack(lines[1],lines[0]);
										}
									}
								});
							}
						}catch (Exception e) {
							PrintInfoUtil.print(" 显示最新的一条轨迹",e);
						}
						return Status.OK_STATUS;
					}

				};
				job.schedule();
			}
		}catch (Exception e) {
			PrintInfoUtil.print("显示最新的一条轨迹", e);
		}
	}

	/**
	 * 刷新访客状态
	 */
	public void refreshVisitorState(){
		// Without a selected dialog, input is disabled. Colleague mode clears the panel and only
		// switches mode.
		if (currentRecId == null) {
			messagePanel.setEditable(false);
		} else if(flitterMode == 2){
			messagePanel.onClear();//清空内容
			messagePanel.setMode(flitterMode);
		}else {
			messagePanel.setMode(flitterMode);
			boolean isReceive = false;
			// The memory cache is tried first. The list cache is the fallback, and fromLocal marks
			// that the form came from it.
			TdVisitorInfoForm tdVisitorInfoForm = localMemoryService.getVisitorInfo(currentRecId,false);//从缓存中加载
			boolean fromLocal=false;
			if (tdVisitorInfoForm == null) {
				BaseVisitorInfoForm lastVListInfo = getLastVListInfo(currentRecId);//从列表缓存中加载
				if(lastVListInfo instanceof TdVisitorInfoForm){
					tdVisitorInfoForm = (TdVisitorInfoForm)lastVListInfo;
					fromLocal=true;
				}
			}
			if(tdVisitorInfoForm == null){
				messagePanel.setEditable(false);
			}else{
				isReceive = KSUtil.isTrue(tdVisitorInfoForm.getIsRobotReceive());
				Integer myUserId = this.myInfo().getBaseCustomerId();//获取当前人员
				Integer receiverId = tdVisitorInfoForm.getCurStatus();
				Integer csId = tdVisitorInfoForm.getCurCsId();
				// Only the customer service currently serving the visitor gets this flag.
				boolean hasDestroyPriv = NumberUtils.isEqualsInt(myUserId, csId);
				boolean hasJoinPriv = true;

				// In the last-visitor list, joining needs RE_JOINOTHERDIA, and csId must be one of
				// the managed customers. Otherwise, joining someone else's dialog needs both the
				// privilege and AF_OC_DIAHELP. The user's own dialog keeps hasJoinPriv true.
				if(KSLastVisitorList.class == dialogList.getCurrentView()){
					hasJoinPriv = false;
					if(localMemoryService.hasPrivilege(Privileges.RE_JOINOTHERDIA.name())){
						List<BaseCustInfoForm> result=localMemoryService.getManagedCustomers();
						if(result!=null){
							for(BaseCustInfoForm baseCustInfoForm:result){
								if(NumberUtils.isEqualsInt(baseCustInfoForm.getBaseCustomerId(), csId)){
									hasJoinPriv = true;
									break;
								}
							}
						}

					}
				}else{
					if(!hasDestroyPriv){

						boolean p2 = localMemoryService.hasPrivilege(Privileges.RE_JOINOTHERDIA.name());
						boolean a2= localMemoryService.hasIncrementService(IncrementServices.AF_OC_DIAHELP.name());
						PrintInfoUtil.print("控制聊天窗口按钮 是否有权限："+p2 + "   是否有增值："+a2);
						hasJoinPriv = p2 && a2;
					}
				}
				messagePanel.setVisitorInfo(tdVisitorInfoForm,hasDestroyPriv,isReceive,receiverId,hasJoinPriv,fromLocal);
			}
		}
	}


	public void loadRecordMessages(final Class tabClass, final boolean startWithSync){
			Job job = new Job("showRecordMessages"){
				protected IStatus run(IProgressMonitor monitor) {
					try {
						final KSMessageRecordAbstract recordView = messagePanel.getRecordPanel();
						// This runs later on the UI thread and reads currentRecId at that moment,
						// so it can differ from the id this job loads below.
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								PrintInfoUtil.print("showRecordMessages   lastRecId : " + currentRecId );
								if(recordView != null){
									recordView.showRecord(currentRecId, flitterMode, true, "显示主界面数据");
								}
								// Input focus is requested only when a dialog is selected.
								if(currentRecId !=null){
									getEditorPanel().getEditor().focusInput();
								}
							}
						});
						if(currentRecId != null){
							if(flitterMode == 1){
								TdVisitorInfoForm visitorForm = localMemoryService.getVisitorInfo(currentRecId, false);//本地缓存中获取访客信息
								if (visitorForm != null) {
									final String visitorName = visitorForm.getVisitorName();//获取访客名称
									final Map<String, Object> extraMap = new HashMap<String, Object>();
									if(localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name())){
										// The last dialog tip is added only with the AF_RO_REC
										// service and when its first element is not -1.
										Object[] dialogTipData = localMemoryService.getLastDialogTip(visitorForm.getVisitorId());
										if(dialogTipData != null){
											Long oriRecId =  (Long)dialogTipData[0];
											if(dialogTipData!=null && oriRecId!=-1L) {
												extraMap.put("lastDialogTip", dialogTipData);
											}
										}
									}
									if(visitorForm.getPreCsId() != null){
										String oriCsNickName = SystemFrame.getInstance().getCustomerNickName(visitorForm.getPreCsId());
										if(KSUtil.isNotEmpty(oriCsNickName)){
											extraMap.put("preCsName", oriCsNickName);
										}
									}
									String visitorVboidId = visitorForm.getBaseVisitorId();

									// The quiet temp-record query calls loadRecordMessages again
									// on success, which schedules another job. Failures are
									// ignored, so the first load still stands.
									KSVisistorCtrl.getInstance().queryTempRecordQuietly(visitorVboidId, visitorForm, new KsCommCommand(){

										@Override
										public void doCallback(Object obj) {
											loadRecordMessages(tabClass, startWithSync);
										}

										@Override
										public void doException(Throwable e) {
										}
									});

									final String linkman = getLinkman(visitorName);
									// Records come back two ways. The returned list is drawn here
									// only when it is empty, and non-empty results are drawn by
									// doCallback. If that split changes, records are drawn twice
									// or not at all.
									List<TdDialogRecordForm> records=localDBService.loadDialogRecords(currentRecId, linkman, new KsCommCommand(){
										public void doException(Throwable e) {
											//加载消息记录出错，更新loading显示方式
											Display.getDefault().asyncExec(new Runnable(){
												public void run() {
													try{
														recordView.clearContent();
														StringBuffer buffer = new StringBuffer();
														buffer.append("<div style=\"padding:5px 0px 0px 10px;line-height:16px;\">");
														buffer.append("<img style=\"vertical-align:middle;width:16px;height:16px;margin-right:4px;\" src=\"file:///"+SWTResourceManager.getDir().replace("\\","/")+ResourceInterface.swtResources.getImagePath(ResourceInterface.R.base_loading)+"\">");
														buffer.append(Messages.dialog_loadingdata);
														buffer.append("</div>");
														recordView.showHtml(buffer.toString());
													}catch(Exception e){
														PrintInfoUtil.print("加载消息记录出错！",e);
													}
												}
											});
										}

										public void doCallback(Object result) {
											if(result != null){
												final List<TdDialogRecordForm> records = (List<TdDialogRecordForm>) result;
												// An empty list passes this check and is drawn. A
												// non-empty list is dropped when its first record
												// belongs to another recId, meaning the user
												// switched dialogs while loading.
												if(records.size()>0){
													TdDialogRecordForm record0=records.get(0);
													if(!NumberUtils.isEqualsLong(record0.getRecId(),currentRecId)){//已切换到其他会话

														return;
													}
												}
												showVisitorRecords(recordView, visitorForm, linkman, extraMap, records);
												// Message status is updated only for loads that
												// started with sync. Tab switches pass false because
												// they sync separately.
												if(startWithSync){
													LocalDBMessageStatusImpl.getInstance().updateMessageStatus(records);//更新消息
												}
											}
										}
									});
									if(records!=null && records.size()<1){
										showVisitorRecords(recordView, visitorForm, linkman, extraMap, records);
										if(startWithSync){
											LocalDBMessageStatusImpl.getInstance().updateMessageStatus(records);//更新消息
										}
									}
								}else{

									// With no visitor form in memory, records come from the
									// recent-contact store. The list-cache form is then given
									// currentRecId and status 6 before it is shown.
									List<TdDialogRecordForm> records = LocalRecentContactImpl.getInstance().queryDialogRecords(currentRecId, "");
									if(records!=null && records.size()>0){
										BaseVisitorInfoForm lastInfo = getLastVListInfo(currentRecId);
										Map<String, Object> extraMap = new HashMap<String, Object>();
										if(lastInfo!= null && lastInfo instanceof TdVisitorInfoForm){
											TdVisitorInfoForm infoForm = (TdVisitorInfoForm)lastInfo;
											if(infoForm.getPreCsId() != null){
												String preCsName = SystemFrame.getInstance().getCustomerNickName(infoForm.getPreCsId());
												if(KSUtil.isNotEmpty(preCsName)){
													extraMap.put("preCsName", preCsName);
												}
											}

											infoForm.setRecId(currentRecId);
											infoForm.setCurStatus(6);
											showVisitorRecords(recordView, infoForm, infoForm.getVisitorName(), extraMap, records);
										}
									}else{
										// With no stored records, the visitor is shown from the
										// list cache on the UI thread.
										Display.getDefault().asyncExec(new Runnable(){
											public void run() {
												BaseVisitorInfoForm lastInfo = getLastVListInfo(currentRecId);
												if(lastInfo!= null && lastInfo instanceof TdVisitorInfoForm){
													TdVisitorInfoForm infoForm = (TdVisitorInfoForm)lastInfo;
													showVisitorWithRecord(infoForm, currentRecId, true);
												}
											}
										});

									}
								}
							}else if(flitterMode == 2){//显示同事聊天记录
								// In colleague mode, currentRecId holds the colleague's id and is
								// converted to Integer through its string form.
								Integer csId = myInfo().getBaseCustomerId();//获取当前登录的客服
								List<OcColleagueDialogRecordForm> list = localDBService.queryColleagueRecords(csId, KSUtil.getInteger(currentRecId+""));
								if (list != null) {
									StringBuilder builder = new StringBuilder();
									for(OcColleagueDialogRecordForm dialogRecord:list){
										// The current user's own messages are rendered with style
										// 2 and others with style 1.
										if(dialogRecord.getSenderId().equals(csId)){
											builder.append(HtmlUtil.parseHtmlMessage2Div(dialogRecord,2));
										}else{
											builder.append(HtmlUtil.parseHtmlMessage2Div(dialogRecord,1));
										}
									}
									builder.append("");

									Display.getDefault().asyncExec(new Runnable(){
										public void run() {
											recordView.showHtml(builder.toString());
										}
									});
								}
							}
						}
					} catch (Exception e) {
						// Every failure is wrapped as ClientException 9600 and logged. The job
						// always reports OK.
						PrintInfoUtil.print("显示主界面数据-访客对话记录", new ClientException(9600,e));
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
	}

}
