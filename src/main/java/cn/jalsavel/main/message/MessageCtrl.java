/*
 * Drives the chat message area of the agent client. It keeps which conversation is shown
 * (currentRecId), whether that is a visitor or a colleague dialog (flitterMode) and which tab is
 * open (viewMode), and renders records, track, visitor info, history or the notice page for that
 * tab. Socket handlers feed incoming messages in: HTML goes into the record panel only when the
 * message belongs to the shown conversation and tab 1 is open, while the dialog list is refreshed
 * either way. Send paths check byte length, shield words and image limits before passing beans to
 * SocketCtrl. Slow work runs in Eclipse Jobs, and widget updates go back through Display.asyncExec
 * or syncExec.
 */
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
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.socket.client.MainClient;
import java.util.ArrayList;
import org.eclipse.swt.widgets.KSStyleText;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.setup.hiccup.HiccupShell;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.socket.common.MessageBean;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.frame.from.KSMessageStatus;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.web.form.onlinecs.OcSensitiveWordsDetailForm;
import cn.jalsavel.web.form.onlinecs.OcSensitiveWordsForm;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import net.sf.json.JSONObject;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import java.util.Base64;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.util.HttpRequestor;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import java.net.URLDecoder;
import org.apache.commons.lang.StringUtils;
import cn.jalsavel.cs.util.ErrorUtil;
import java.util.Iterator;
import net.sf.json.JSONArray;
import org.apache.commons.beanutils.BeanMap;
import org.eclipse.swt.graphics.RGB;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;
import java.net.URLEncoder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.micro.KSInvitationDialogue;
import cn.jalsavel.cs.micro.KSMessagePant;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.from.KSHdDialogRecordForm;
import cn.jalsavel.main.manual.ManaulSendDialogue;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcOfflineRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import java.util.Optional;
import org.apache.commons.beanutils.BeanUtils;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

/**
 * Inherits messagePanel, currentRecId, verShell, myDao and the local services from
 * MessagePantCtrl. Many jobs and runnables here read currentRecId when they run, not when they are
 * scheduled, so a conversation switch in between changes what they act on.
 */
public class MessageCtrl extends MessagePantCtrl {

	/** 待上传的文件 */
	private static class UploadFile{
		/**
		 * One cache entry per local file sent as an image. fileName holds the file's MD5, filePath
		 * holds the server path returned after upload (null until sendScreenshot fills it in), and
		 * uploadTime is the last use, which the pruning in sendScreenshot compares against one
		 * hour. The static uploadCache maps an MD5 to the entries that have it.
		 */
		private File file;
		private String fileName;
		private String filePath;
		private Date uploadTime;
	}

	/**
	 * Taken from verShell in the constructor. Used to learn which list view is current and to
	 * focus or select visitors.
	 */
	private KSDialogList dialogList;

	private Map<Long, Date> visitorTimes;

	/** 显示类型：1 访客对话，2 同事对话 */
	private int flitterMode = 1;

	/** 当前tab索引值 */
	private int viewMode = 5;

	/**
	 * Colleague ids added by addPendingId. For any id found here, sendMessageToColleague reports
	 * status 4 instead of reading the stored customer status. Key and value are the same id.
	 */
	private Map<Integer, Integer> customerOffLineMap = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * Colleagues whose status was 4 when the agent already confirmed sending, so the confirm
	 * dialog in sendHtmlContent appears once per colleague. An id leaves the set as soon as a send
	 * finds that colleague with another status.
	 */
	private Set<Integer> confirmedOfflineIds = new HashSet<Integer>();

	/**
	 * Typing preview per conversation. Element 0 is the preview text and element 1 a Boolean for
	 * handleCharInputFlag. Element 2, when present, is the send time used to drop stale or
	 * out-of-order previews. Entries created by updateWritingState have only two elements, so the
	 * timeout sweep skips them.
	 */
	private ConcurrentHashMap<Long, Object[]> dialogTips = new ConcurrentHashMap<Long, Object[]>();

	/**
	 * Latest writing flag per conversation, as put by onWritingFlag. updateWritingState stores
	 * false when a writing flag arrives and no entry exists yet, and removes the entry when
	 * writing stops.
	 */
	private Map<Long, Boolean> readFlags = new HashMap<Long, Boolean>();

	/**
	 * Unsent editor content per conversation id. It is saved when the agent leaves a conversation,
	 * restored on return, and removed after a successful send. It is a plain HashMap written from
	 * editor callbacks and from send jobs.
	 */
	private Map<Long, String> draftContents = new HashMap<Long, String>();

	/**
	 * Read once in the constructor. When true, records of every status are shown. When false,
	 * status 5 and 6 records are hidden unless one of them was written by this agent.
	 */
	private boolean hasOtherCsRecordPriv;

	/**
	 * Last HTML sent to each conversation on the direct-send path of sendHtmlContent. A non-empty
	 * entry also stops showVisitorRecords from calling wordsToRecommend for that conversation.
	 */
	private Map<Long, String> keywordMap = new ConcurrentHashMap<Long, String>();

	/**
	 * Last message rendered in the record panel. Incoming handlers compare a new message with it
	 * through KSMessageFrom.compare and drop an identical repeat. It is reset whenever
	 * showVisitorRecords rebuilds the records.
	 */
	private KSMessageFrom lastColleagueMessage;

	/**
	 * Last track entry rendered. It gives the same adjacent-duplicate check for the track tab and
	 * for handleVisitorTrack.
	 */
	private KSMessageFrom lastTrackFrom;

	/**
	 * Total size limit for the images of one message, in megabytes. Null is read as 1 by
	 * getAllowFileSize.
	 */
	private Integer allowFileSize;

	/**
	 * Dialog list view class passed to the last showVisitorRecordForced call. Tab switches and
	 * reloads render again with it.
	 */
	private Class lastTabClass;

	/**
	 * Whether the current visitor's records may be shown. It is computed in showVisitorRecords and
	 * read later by that method's UI runnable.
	 */
	private boolean hasRecords = false;

	/**
	 * True from the start of building record HTML until the UI runnable of showVisitorRecords
	 * finishes. While it is set, handleVisitorToAgentMessage leaves lastColleagueMessage alone, so
	 * the duplicate baseline from the reload is kept.
	 */
	private boolean lastRecordLocked = false;

	/**
	 * Record of the last visitor message appended live. If a reload of the same conversation did
	 * not contain its localId, showVisitorRecords appends it once more and then clears it.
	 */
	private TdDialogRecordForm lastDialogRecord;

	/** 访客轨迹控件 */
	private KSMessageVisitorTrack trackView = null;

	/**
	 * Conversation whose draft saveVisitorDraft is collecting. loadDraft removes an empty draft
	 * for previousId only when this is null or the very same Long object, and then clears it.
	 */
	private Long pendingEditorRecId;

	private boolean editing;

	/**
	 * Static, so every instance shares it. Holds the pending generated reply per conversation id
	 * together with the visitor message id it answers; a newer store replaces the older one.
	 */
	private static Map<Long, KSChatGptFrom> chatGptForms = new HashMap<Long, KSChatGptFrom>();

	/**
	 * Static timer shared by all instances. startTimeoutTimer gets it from KSUtil once and
	 * schedules each instance's sweep task on it.
	 */
	protected static Timer refreshTimer;

	/**
	 * Sweep task of this instance, created and scheduled only once.
	 */
	private TimerTask refreshTask;

	/**
	 * Guards clearTimeoutWritingWords so that only one sweep job is queued or running at a time.
	 * The job's finally block resets it.
	 */
	private boolean autoRefresh = false;

	/**
	 * Time of the last call that passed the throttle in sendUnreadNotice. Calls within 500 ms of
	 * it are skipped.
	 */
	private Long lastActiveTime = System.currentTimeMillis();

	private static Boolean cachedFlag;

	/**
	 * Largest number of distinct new local images that one visitor message may carry in
	 * sendMessageToVisitor.
	 */
	private int maxImageCount = 5;

	/** 上传文件缓存 */
	private static Map<String, List<UploadFile>> uploadCache = new ConcurrentHashMap<String, List<UploadFile>>();

	/**
	 * Result of the last translation. runTranslateJob clears it and fills it from the first
	 * service that returns a non-empty text.
	 */
	private String keyword2;

	/**
	 * Conversation that received the last typing notice (action 62). A later stop notice (65) goes
	 * to this conversation even after the agent has switched away.
	 */
	private Long lastVisitorId;

	/**
	 * Recommendation chosen before a send. The next successful send passes it to
	 * countSensitiveWordSend and clears it.
	 */
	private OcRecommendSensitiveWordsForm pendingRecommendForm;

	/**
	 * Built lazily and then reused. Display.timerExec with a negative delay cancels only the same
	 * Runnable instance, and scheduleFocus relies on that.
	 */
	private Runnable focusRunnable;
	
	/**
	 * False while the download job of showPreDialogRecords runs. Further calls return at once
	 * until the job's finally block sets it back.
	 */
	private boolean enabled = true;
	
	private String pendingText;
	
	private Long lastDialogId;
	
	private String keyword;
	
	private Object extraData;
	
	private String lastLinkman;
	
	private Long lastCsId;
	
	private String lastSearchText;
	
	private Object lastState;
	
	/**
	 * Set by setLastKeyword. sendAssistedInputStatistic splits it on "§" and reads parts 0, 1 and
	 * 3, then clears it after each statistic job.
	 */
	private String assistedInput;
	
	/**
	 * Keyword string of the queryVisitorKeyword job that is running. A request with the same
	 * string is ignored while it is set.
	 */
	private String pendingKeyword;


	/**
	 * Wires the panels taken from verShell and reads the other-agent record privilege. A
	 * DirsirTrackPanel content area then loads its track through this controller, and the shared
	 * preview sweep is started.
	 */
	public MessageCtrl(){
		this.messagePanel = verShell.getKsMessage();
		this.dialogList = verShell.getKsDialogList();
		this.hasOtherCsRecordPriv = localMemoryService.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name()); //判断是否有查看其他客服对话记录的权限
		this.visitorTimes = new HashMap<Long, Date>();


		Composite contentComposite = messagePanel.getContentComposite();
		if(contentComposite instanceof DirsirTrackPanel){
			DirsirTrackPanel trackView = (DirsirTrackPanel)contentComposite;
			trackView.loadTrack(this);
		}
		// Each instance calls this. The task belongs to the instance, while the timer is static
		// and shared.
		startTimeoutTimer();
	}

	/**
	 * Uses Composite.class as tab class. The main panel is only rendered when the tab class equals
	 * dialogList.getCurrentView(), while syncing, the unread notice and the count reset still
	 * follow the rules of showVisitorRecordForced.
	 */
	public void showVisitorDefault(Long recId, int showType){
		showVisitorRecord(recId, showType, Composite.class);
	}

	/**
	 * Non-forced form: while the notice tab (viewMode 5) is open and recId is null, nothing
	 * further happens.
	 */
	public void showVisitorRecord(Long recId, int showType, Class tabClass) {
		showVisitorRecordForced(recId, showType, tabClass, false);
	}

	/**
	 * Stores the selection first, so currentRecId, flitterMode and lastTabClass change even when
	 * the method returns early. With the notice tab open, a non-null recId switches to the record
	 * view and stops. A null recId stops unless force is true. Otherwise the current tab is
	 * rendered, records are synced, and the unread notice and unread count are handled.
	 */
	public void showVisitorRecordForced(Long recId, int showType, Class tabClass, boolean force) {
		// Returns quietly once the panel is disposed, because every later step touches its
		// widgets.
		if(messagePanel == null ||  messagePanel.isDisposed()) return;
		currentRecId = recId;
		flitterMode = showType;
		lastTabClass = tabClass;
		//判断是否当前显示同事聊天窗口
		if(KSFellowList.class.equals(tabClass) && verShell instanceof MainShell) {
			// Showing a colleague from the fellow list in the main shell forces tab index 5, which
			// makes the check below open the record view. The record panel is told to show the
			// colleague at once.
			viewMode = 5;
			KSPanel ksMessage = verShell.getKsMessage();
			if(ksMessage != null) {
				KSMessageRecordAbstract recordPanel = ksMessage.getRecordPanel();
				if(recordPanel != null) {
					recordPanel.showRecord(currentRecId, showType, true, "设置同事显示界面");
				}
			}
		}

		// Example: viewMode 5 and recId 42 calls refreshRecordView, which opens KSMessageRecord
		// because viewMode is not 1, and returns. viewMode 5 with a null recId and force false
		// returns before anything is rendered.
		if(recId != null && viewMode == 5) {
			refreshRecordView();
			return;
		} else if(viewMode == 5 && !force){
			return;
		}
		// Renders only when the caller's list view is the one on screen. A click from a hidden
		// list must not overwrite the panel.
		if(tabClass != null && tabClass.equals(dialogList.getCurrentView())){
			this.showMainPanelData(tabClass, "访客单击", true);
		}
		// Runs after rendering, and with the possibly null currentRecId. clearVisitorMessageCount
		// and sendUnreadNotice both return on null.
		startSyncRecords(currentRecId, showType);
		sendUnreadNotice(currentRecId);
		clearVisitorMessageCount(currentRecId);
	}

	/**
	 * Resets the unread badge in the dialog list. Failures are only logged, so a missing list does
	 * not stop the selection flow.
	 */
	private void clearVisitorMessageCount(Long recId) {
		try {
			if(recId == null)
				return;
			verShell.getKsDialogList().clearVisitor(recId);
		} catch (Exception e) {
			PrintInfoUtil.print("清空访客消息数", e);
		}
	}

	/**
	 * Stores the new tab, renders it with startWithSync false (so records are not marked read
	 * again) and syncs records for the current conversation.
	 */
	public void switchTab(int index) {
		this.viewMode = index;
		this.showMainPanelData(lastTabClass, "tab切换", false);
		startSyncRecords(currentRecId, flitterMode);
	}

	/**
	 * 重新显示当前选项卡的主界面数据（不切换选项卡）
	 */
	public void reloadMessages() {
		// Renders the current tab again without syncing records or changing the tab.
		this.showMainPanelData(lastTabClass, "重新加载", false);
	}

	/**
	 * Changes only the stored tab index. Nothing is rendered.
	 */
	public void setLastIndex(int index) {
		this.viewMode = index;
	}

	/**
	 * Empties the panels shown for a visitor, but only for visitor dialogs on a content tab and
	 * only when tabClass is the list view on screen.
	 */
	public void clearMainPanelData(final Class tabClass, String source) {
		PrintInfoUtil.print("  清空主界面数据 source: "+source+"showType : "+flitterMode+"  lastIndex: "+viewMode);
		// Colleague dialogs keep their panel content.
		if (flitterMode == 2) {
			return;
		}
		// The notice tab shows no visitor data, so there is nothing to clear.
		if (viewMode == 5)
			return;
		if(tabClass != null && tabClass.equals(dialogList.getCurrentView())){
			try {
				KSMessageRecordAbstract ksmra = messagePanel.getRecordPanel();

				if(ksmra != null){
					ksmra.showRecord(null, flitterMode, true, "清空主界面数据");
					// The selection is dropped only when a record panel exists, so without one
					// currentRecId keeps its old value.
					this.currentRecId = null;
				}

				// The content area can be one of two track widget types, and each is cleared in
				// its own way.
				Composite composite = messagePanel.getContentComposite();
				if(composite instanceof KSMessageVisitorTrack){
					final KSMessageVisitorTrack visitorTrack = (KSMessageVisitorTrack)composite;
					visitorTrack.clearTrack();
					visitorTrack.appendTrack(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
				}else if(composite instanceof DirsirTrackPanel){
					DirsirTrackPanel visitorTrack = (DirsirTrackPanel)composite;
					visitorTrack.clearTrack();
				}
				// Replaces the visitor info page with the "not a visitor" placeholder.
				KSMessageVisitorInfo info = messagePanel.getVisitorInfo2();
				if(info!=null) {
					info.clearPage();
					info.showHtmlContent(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
				}

				// Runs after the selection may have been cleared, so the panel becomes read-only
				// when currentRecId is now null.
				this.refreshVisitorState();
			} catch (Exception e) {
				PrintInfoUtil.print("清空主界面数据", e);
			}
		}
	}

	//显示主界面数据
	public void showMainPanelData(final Class tabClass, String source, boolean startWithSync) {
		// Dispatches on viewMode: 1 records, 2 track, 3 visitor info, 4 history, 5 notice page.
		// Any other value renders nothing, but the visitor state below is still refreshed.
		PrintInfoUtil.print("显示主界面数据 " + source + " lastRecId:" + currentRecId + "  lastIndex:" + viewMode + "  showType:" + flitterMode);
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
		// Reads the newest record of the current conversation in a Job and hands it to a
		// DirsirTrackPanel on the UI thread. Other content types are left alone.
		try{
			Composite contentComposite = messagePanel.getContentComposite();
			if(contentComposite instanceof DirsirTrackPanel){
				final DirsirTrackPanel trackPanel = (DirsirTrackPanel)contentComposite;
				Job job = new Job("showNewTrack"){

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try{
							// getLastMessageHtml returns null when nothing is selected or a
							// colleague is shown, and the panel is then given two empty strings.
							// Otherwise index 1 is the track HTML and index 0 the message HTML,
							// which is why setTrack gets them in swapped order.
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
		// Sets the input area from the current selection. With nothing selected it becomes
		// read-only. A colleague dialog gets a cleared panel in mode 2. A visitor gets buttons
		// computed from ownership and privileges, or becomes read-only when the visitor cannot be
		// found in memory or in the list cache.
		if (currentRecId == null) {
			messagePanel.setEditable(false);
		} else if(flitterMode == 2){
			messagePanel.onClear();//清空内容
			messagePanel.setMode(flitterMode);
		}else {
			messagePanel.setMode(flitterMode);
			boolean isReceive = false;
			// Memory cache first, then the list cache. fromLocal tells setVisitorInfo that the
			// data came from the list cache.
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
				// Named destroy permission, but it means only that this agent is the visitor's
				// current CS.
				boolean hasDestroyPriv = NumberUtils.isEqualsInt(myUserId, csId);
				boolean hasJoinPriv = true;

				// In the last-visitor list, joining is allowed only with the join privilege and
				// when the visitor's CS is one of the waiting customer infos. Without either, the
				// join button is off.
				if(KSLastVisitorList.class == dialogList.getCurrentView()){
					hasJoinPriv = false;
					if(localMemoryService.hasPrivilege(Privileges.RE_JOINOTHERDIA.name())){
						List<BaseCustInfoForm> result=localMemoryService.getWaitingCustInfos();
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
					// In other lists the owner can always join. A non-owner needs both the join
					// privilege and the dialog-help increment service.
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


	/**
	 * Loads and renders the record tab in a Job. The record frame is shown and the editor focused
	 * first. In visitor mode, extras (last dialog tip, previous CS name) are built and local temp
	 * records are loaded, with a remote quiet query whose callback runs this method again. Without
	 * an in-memory visitor, recent-contact records or the list cache are used. In colleague mode,
	 * colleague history is rendered.
	 */
	public void loadRecordMessages(final Class tabClass, final boolean startWithSync){
			Job job = new Job("showRecordMessages"){
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// Taken once on the job thread and captured by every runnable and callback
						// below, so they all write to this panel even if the panel changes later.
						final KSMessageRecordAbstract recordView = messagePanel.getRecordPanel();
						// Shows the frame for the current conversation before any data arrives.
						// Records and extras are appended later by showVisitorRecords.
						Display.getDefault().asyncExec(new Runnable(){
							public void run() {
								PrintInfoUtil.print("showRecordMessages   lastRecId : " + currentRecId );
								if(recordView != null){
									recordView.showRecord(currentRecId, flitterMode, true, "显示主界面数据");
								}
								if(currentRecId !=null){
									getEditorPanel().getEditor().focusEditor();
								}
							}
						});
						if(currentRecId != null){
							if(flitterMode == 1){
								TdVisitorInfoForm visitorForm = localMemoryService.getVisitorInfo(currentRecId, false);//本地缓存中获取访客信息
								if (visitorForm != null) {
									final String visitorName = visitorForm.getVisitorName();//获取访客名称
									final Map<String, Object> extraMap = new HashMap<String, Object>();
									// The last-dialog tip is only shown when the AF_OC_AUTOTG-like
									// increment AF_RO_REC is enabled for the company.
									if(localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name())){
										Object[] dialogTipData = localMemoryService.getPreDiaInfo(visitorForm.getVisitorId());
										if(dialogTipData != null){
											Long oriRecId =  (Long)dialogTipData[0];
											// A tip whose first element is -1 carries no earlier
											// dialog and is dropped.
											if(dialogTipData!=null && oriRecId!=-1L) {
												extraMap.put("lastDialogTip", dialogTipData);
											}
										}
									}
									// The previous CS is shown by nickname only when the nickname
									// resolves to a non-empty string.
									if(visitorForm.getPreCsId() != null){
										String oriCsNickName = SystemFrame.getInstance().getCustomerNickName(visitorForm.getPreCsId());
										if(KSUtil.isNotEmpty(oriCsNickName)){
											extraMap.put("preCsName", oriCsNickName);
										}
									}
									String visitorVboidId = visitorForm.getBaseVisitorId();

									// When the remote temp records arrive, the whole load runs
									// again with the same arguments, so the panel is rebuilt from
									// the refreshed local data.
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
									// Returns the records cached now and calls back with the
									// loaded list later. doException only swaps the panel for a
									// loading message.
									List<TdDialogRecordForm> records=localDBService.findTempRecordsWithCallback(currentRecId, linkman, new KsCommCommand(){
										public void doException(Throwable e) {
											//加载消息记录出错，更新loading显示方式
											Display.getDefault().asyncExec(new Runnable(){
												public void run() {
													try{
														recordView.clearMessageHistory();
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
												if(records.size()>0){
													TdDialogRecordForm record0=records.get(0);
													// The callback can arrive after the agent switched
													// conversations. If the first record's recId is no
													// longer currentRecId, the stale list is dropped.
													if(!NumberUtils.isEqualsLong(record0.getRecId(),currentRecId)){//已切换到其他会话

														return;
													}
												}
												showVisitorRecords(recordView, visitorForm, linkman, extraMap, records);
												// Records are marked read only on loads started by a
												// click (startWithSync true), not on tab switches or
												// reloads.
												if(startWithSync){
													LocalDBMessageStatusImpl.getInstance().markAllRead(records);//更新消息
												}
											}
										}
									});
									// The immediate list is rendered only when it is empty, so the
									// header and extras still appear. A non-empty immediate list
									// waits for the callback, and a null list renders nothing
									// here.
									if(records!=null && records.size()<1){
										showVisitorRecords(recordView, visitorForm, linkman, extraMap, records);
										if(startWithSync){
											LocalDBMessageStatusImpl.getInstance().markAllRead(records);//更新消息
										}
									}
								}else{

									// Without an in-memory visitor, the recent-contact store is
									// asked for this conversation's records with an empty filter.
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
											// Forced to status 6 before rendering. For an agent
											// without the other-agent privilege,
											// showVisitorRecords then hides records that this
											// agent did not write.
											infoForm.setCurStatus(6);
											showVisitorRecords(recordView, infoForm, infoForm.getVisitorName(), extraMap, records);
										}
									}else{
										// With no records at all, the list-cache visitor is still
										// shown so the header and tips appear, through
										// showVisitorWithRecord on the UI thread.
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
								Integer csId = myInfo().getBaseCustomerId();//获取当前登录的客服
								// In colleague mode currentRecId carries the colleague's customer
								// id, narrowed to Integer through its string form.
								List<OcColleagueDialogRecordForm> list = localDBService.queryColleagueHistoryMain(csId, KSUtil.getInteger(currentRecId+""));
								if (list != null) {
									StringBuilder builder = new StringBuilder();
									for(OcColleagueDialogRecordForm dialogRecord:list){
										// Own messages render with type 2 and the colleague's with
										// type 1, which places them on opposite sides.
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
						PrintInfoUtil.print("显示主界面数据-访客对话记录", new ClientException(9600,e));
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
	}

	/**
	 * 没有本地对话记录时，显示列表缓存中的访客（同上面的最近联系人分支）
	 * @param listCache 访客来自列表缓存，按已结束(6)显示
	 */
	private void showVisitorWithRecord(TdVisitorInfoForm infoForm, Long recId, boolean listCache) {
		// Without a record panel there is nowhere to render, so it returns.
		KSMessageRecordAbstract recordView = messagePanel.getRecordPanel();
		if (recordView == null) {
			return;
		}
		infoForm.setRecId(recId);
		if (listCache) {
			infoForm.setCurStatus(6);
		}
		// Passes null records, so showVisitorRecords builds no record HTML and only appends the
		// header parts, such as same-visitor info and the tips.
		showVisitorRecords(recordView, infoForm, infoForm.getVisitorName(), new HashMap<String, Object>(), null);
	}

	/**
	 * 显示对话记录
	 */
	private void showVisitorRecords(final KSMessageRecordAbstract recordPanel,
			final TdVisitorInfoForm visitorInfo, final String sender, final Map<String, Object> extras,
			final List<TdDialogRecordForm> visitorRecordList) {
		// Builds the record HTML on the calling thread, then composes and appends the full panel
		// content in one UI runnable. Visibility depends on the privilege, the visitor status and
		// this agent's own records. Only adjacent duplicates are skipped, a live-appended record
		// missing from the reload is added back, and the panel is cleared before appending.
		PrintInfoUtil.print(" 显示主界面数据-访客对话记录: ");
		try {
			// The panel is read again here, and a missing panel ends the method without rendering.
			final KSMessageRecordAbstract recordView = messagePanel.getRecordPanel();
			if (recordView == null) {
				return;
			}
			Integer curCsId = myInfo().getBaseCustomerId();
			Integer curRecordStatus = visitorInfo.getCurStatus();

			// Visibility starts open for privileged agents. Otherwise status 5 and 6 start hidden
			// and any other status starts open. A record written by this agent reopens it in the
			// loop.
			this.hasRecords = false;
			if (hasOtherCsRecordPriv) {// 如果可以看所有的消息记录的权限
				this.hasRecords = true;
			} else {// 如果不能看所有的消息记录权限，那么如果访客是 未接入（已分配给其他客服） 的话，就不能看对话数据
				if (NumberUtils.isEqualsInt(curRecordStatus, 5) || NumberUtils.isEqualsInt(curRecordStatus, 6)) {
					this.hasRecords = false;
				} else {
					this.hasRecords = true;
				}
			}

			// Reset before rebuilding, so the handlers compare against the last record rendered by
			// this reload.
			lastColleagueMessage = null;
			final List<String> localIdList = new ArrayList<String>();
			if (visitorRecordList != null) {
				final StringBuilder htmlBuffer = new StringBuilder();
				// 构造效果显示
				boolean skipNoSendedRecord = false;
				// Raised only when records are given. The UI runnable's finally block lowers it
				// either way.
				lastRecordLocked = true;
				KSIssueLogUtil.getInstance().print(
						"  showVisiterRecord recid1 : " + visitorInfo.getRecId());
				KSMessageFrom tempLastColleagueMessage = null;
				for (TdDialogRecordForm dialogRecordForm : visitorRecordList) {
					Integer recType = dialogRecordForm.getRecType();
					// Records without a type cannot be rendered and are skipped.
					if (recType == null) {
						continue;
					}
					// Visitor records (type 1) take the current sender name. A record whose
					// localId matches lastDialogRecord shows that the live-appended message is
					// already in the list.
					if (NumberUtils.isEqualsInt(recType, 1)) {
						dialogRecordForm.setSender(sender);
						if (lastDialogRecord != null
								&& NumberUtils.isEqualsLong(lastDialogRecord.getLocalId(),
										dialogRecordForm.getLocalId())) {
							// 已经加载了
							skipNoSendedRecord = true;
						}
					}

					KSMessageFrom currentColleagueMessage = new KSMessageFrom();
					currentColleagueMessage.setRecId(dialogRecordForm.getRecId());
					currentColleagueMessage.setSenderName(dialogRecordForm.getSender());
					currentColleagueMessage.setMsgContent(dialogRecordForm.getRecContent());
					currentColleagueMessage.setSiteId(visitorInfo.getSiteId());
					currentColleagueMessage.setSendTime(dialogRecordForm.getAddTime());
					currentColleagueMessage.setLocalId(dialogRecordForm.getLocalId());
					currentColleagueMessage.setRecType(dialogRecordForm.getRecType());
					// Compared only with the previous kept record, so only adjacent repeats are
					// dropped. Example: A, A, B, A renders as A, B, A.
					boolean isEqual = tempLastColleagueMessage != null
							&& tempLastColleagueMessage.compare(currentColleagueMessage);

					if (isEqual) {// 跟上一条信息重复的不显示
						KSIssueLogUtil.getInstance().print(
								" showVisiterRecord recid2 : " + dialogRecordForm.getRecId() + " : "
										+ dialogRecordForm.getLocalId() + " time: " + KSUtil.dateToTimestampString(currentColleagueMessage.getSendTime()));
						continue;
					} else {
						tempLastColleagueMessage = currentColleagueMessage;
					}
					// The localIds collected here are passed to appendMessage so the panel can
					// track each rendered message.
					if (dialogRecordForm.getLocalId() != null) {
						localIdList.add(KSUtil.getString(dialogRecordForm.getLocalId()));
					}
					// Without the other-agent privilege, one record written by this agent is
					// enough to show the whole list, even for status 5 or 6.
					if (curCsId.equals(dialogRecordForm.getCustomerId()) && !hasOtherCsRecordPriv) {
						hasRecords = true;
					}
					htmlBuffer.append(HtmlUtil.parseHtmlMessage2Div(dialogRecordForm,
							dialogRecordForm.getRecType()));
				}
				// Example: the live message has recId 42 and localId 900, and the reload of 42 did
				// not contain localId 900, so it is appended at the end and lastDialogRecord is
				// cleared. A reload of another conversation leaves it pending.
				if (!skipNoSendedRecord
						&& lastDialogRecord != null
						&& NumberUtils.isEqualsLong(lastDialogRecord.getRecId(),
								visitorInfo.getRecId())) {
					// 没加载 且 是相关recid
					htmlBuffer
							.append(HtmlUtil.parseHtmlMessage2Div(lastDialogRecord,
									lastDialogRecord.getRecType()));
					lastDialogRecord = null;
				}
				lastColleagueMessage = tempLastColleagueMessage;
				// Recommendations run only for status 1 or 4 and only when nothing has been sent
				// to this conversation yet (no keywordMap entry).
				if ((NumberUtils.isEqualsInt(curRecordStatus, 1) || NumberUtils.isEqualsInt(curRecordStatus, 4))
						&& KSUtil.isEmpty(this.keywordMap.get(visitorInfo.getBaseRecId()))) {// 未接待
					// 获取关键字
					wordsToRecommend(verShell, visitorRecordList);
				}
				htmlBuffer.append("");
				// When viewing is not allowed, all built records are replaced by the "other CS
				// record" placeholder.
				if (!this.hasRecords) {
					htmlBuffer.setLength(0);
					htmlBuffer.append(HtmlUtil.getNoRecordHtml(Messages.base_othercsrecord));
				}
				PrintInfoUtil.print(" 显示主界面数据-访客对话记录222: " + htmlBuffer.toString());
				// 构造效果显示
				extras.put("record", htmlBuffer.toString());
			}
			// The localIds are joined on this thread and the runnable captures the result.
			final String localIds = KSUtil.list2String(localIdList);
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					try {
						KSIssueLogUtil.getInstance().print(
								" recid  showVisiterRecord 33 : " + visitorInfo.getRecId());
						// Clears the panel before appending, so the header, tips and records below
						// replace any earlier content.
						recordView.clearMessageHistory();
						// Element 0 is the last dialog's CS id as a Long and element 1 its Date.
						// Both are passed as null when viewing is not allowed.
						Object[] lastDialogTip = (Object[]) extras.get("lastDialogTip");
						if (lastDialogTip != null) { // 显示最近一次对话时间和客服
							Long lastDialogCsId = (Long) lastDialogTip[0];
							Date lastDialogTime = (Date) lastDialogTip[1];
							if (!hasRecords) {// 如果是不允许查看的 那么返回空
								lastDialogCsId = null;
								lastDialogTime = null;
							}
							recordView.showRecentDialog(lastDialogCsId, lastDialogTime);
						}
						// Order of appended parts: same-visitor info, previous CS, records, then
						// the malicious-visitor tip.
						StringBuffer htmlBuffer = new StringBuffer("");
						htmlBuffer.append(buildTdSameVisitorHtml(visitorInfo, visitorInfo
								.getBaseRecId()));// 在接收了历史会话消息后，再显示特殊信息
						// The previous CS line is only added once the memory service reports it is
						// initialized.
						if (extras.get("preCsName") != null && localMemoryService.isInitialized()) { // 显示前客服
							htmlBuffer.append("<div class=\"msg_remark\" style=\"margin-top:3px;margin-bottom:3px;\"><span class=\"remarkTitle\">[")
									.append(Messages.dialog_precs).append("]：</span><span style=\"color: #666;\">")
									.append(extras.get("preCsName"))
									.append("</span></div>");// 跟前客服对话记录
						}
						htmlBuffer.append(KSUtil.getString(extras.get("record")));
						// The malicious-visitor tip shows only for status 1 and only when
						// isCurrentCs accepts the visitor's current CS.
						if (NumberUtils.isEqualsInt(visitorInfo.getCurStatus(), 1)
								&& mainCtrl.getDialogListCtrl().isCurrentCs(visitorInfo.getBaseCurCsId())) { // 未接待才显示
							htmlBuffer.append(buildMaliciousVisitorTip(visitorInfo.getBaseRecId(),
									visitorInfo.getMaliciousStyle()));
						}
						if (htmlBuffer.length() > 0) {
							KSIssueLogUtil.getInstance().print(
									" recid  showVisiterRecord 44 : " + visitorInfo.getRecId());
							recordView.appendMessage(htmlBuffer.toString(), localIds,
									visitorInfo.getRecId());
							KSIssueLogUtil.getInstance().print(
									" recid  showVisiterRecord 55 : " + visitorInfo.getRecId());
							// The script that adds resend icons runs only when the CS config
							// enables the timeout display.
							if (KSUtil.isTrue(MainClient.getCsConfig().getMsgCTVTimeOutShowEnabled())) {
								recordView.executeScript("loadReSendIcon()");
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print("显示主界面数据-访客对话记录 2222", e);
					}finally{
						// Unlocks in finally, so a rendering failure cannot leave the live handler
						// locked out of lastColleagueMessage.
						lastRecordLocked = false;
					}
				}
			});

		} catch (Throwable e) {
			PrintInfoUtil.print("显示主界面数据-访客对话记录", e);
		}
	}

	/**
	 * 异步加载访客跟踪消息
	 */
	private void showTrackMessages() {
		// Loads the track tab in a Job. With nothing selected it shows the placeholder. For a
		// visitor it shows an empty state, starts a quiet remote query whose callback runs this
		// method again, and renders local traces or falls back to a remote track query. Colleague
		// dialogs get an empty track.
		Job job = new Job("showTrackMessages") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 显示访客跟踪
					Composite composite = messagePanel.getContentComposite();
					// trackView is only replaced when the content area is a KSMessageVisitorTrack.
					// Otherwise the earlier value is used by the runnables below.
					if (composite instanceof KSMessageVisitorTrack) {
						trackView = (KSMessageVisitorTrack) composite;
					}
					if (null == currentRecId) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								trackView.clearTrack();
								trackView
										.appendTrack(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
							}
						});
					} else if (flitterMode == 1) {
						// The empty state is shown at once, so old content is not visible while
						// data loads.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								trackView.showEmptyState(true, true, true);
							}
						});
						// getVisitorInfoOrCreate is used so the quiet query has a form to fill
						// even for a visitor not yet in memory.
						TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfoOrCreate(currentRecId, false);
						if (visitorInfo != null) {
							// 查询临时对话记录
							KSVisistorCtrl.getInstance().queryTempRecordQuietly(
									visitorInfo.getVisitorId(), visitorInfo, new KsCommCommand() {
										public void doException(Throwable e) {
										}

										public void doCallback(Object value) {
											// 查询完成后重新显示
											showTrackMessages();
										}
									});
						}

						// Local traces come from the database on the job thread. Only the
						// rendering runs on the UI thread.
						List<TdDialogRecordForm> visitorTrackList = localDBService.findVisitTrace(currentRecId);
						if (null != visitorTrackList && visitorTrackList.size() > 0) {

							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									// Reset before each rebuild, so the duplicate check starts
									// fresh. handleVisitorTrack shares this field.
									lastTrackFrom = null;
									trackView.clearTrack();
									TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(currentRecId);
									StringBuilder htmlBuffer = new StringBuilder();
									for (TdDialogRecordForm dialogRecordForm : visitorTrackList) {
										if (dialogRecordForm.getRecType() == null) {
											continue;
										}
										KSMessageFrom currentColleagueMessage = new KSMessageFrom();
										currentColleagueMessage.setRecId(dialogRecordForm.getRecId());
										currentColleagueMessage.setSenderName(dialogRecordForm.getSender());
										currentColleagueMessage
												.setMsgContent(dialogRecordForm.getRecContent());
										if (visitorInfo != null) {
											currentColleagueMessage.setSiteId(visitorInfo.getSiteId());
										}
										currentColleagueMessage.setSendTime(dialogRecordForm.getAddTime());
										// Adjacent identical entries are dropped in the same way
										// as in showVisitorRecords.
										if (lastTrackFrom != null) {
											boolean isEqual = lastTrackFrom.compare(currentColleagueMessage);
											PrintInfoUtil.print(" 访客访问轨迹: 2222 isEqual : " + isEqual);
											if (isEqual) {// 跟上一条信息重复的不显示
												continue;
											}
										}
										lastTrackFrom = currentColleagueMessage;
										htmlBuffer.append(HtmlUtil.parseHtmlMessage2Div(dialogRecordForm,
												dialogRecordForm.getRecType()));
									}
									htmlBuffer.append("");
									// With every entry skipped or no entries at all, the "no
									// record" placeholder is shown.
									if (htmlBuffer.length() < 1) {
										trackView
												.appendTrack(HtmlUtil.getNoRecordHtml(Messages.base_norecord));
									} else {
										trackView.appendTrack(htmlBuffer.toString());
									}
								}
							});
						} else {
							// No local traces: the list-cache visitor is used to query the track
							// remotely. When the visitor is not in the list cache, the empty state
							// stays.
							BaseVisitorInfoForm baseVisitorInfo = getLastVListInfo(currentRecId);
							if (baseVisitorInfo instanceof TdVisitorInfoForm) {
								TdVisitorInfoForm vInfo = (TdVisitorInfoForm) baseVisitorInfo;
								queryVisitorTack(vInfo, new KsCommCommand() {
									public void doException(Throwable e) {
										trackView.clearTrack();
										trackView.appendTrack(HtmlUtil
												.getNoRecordHtml(Messages.base_norecord));
									}

									public void doCallback(Object value) {
										String visitorHtml = KSUtil.getString(value);
										if ("".equals(visitorHtml)) {
											trackView.appendTrack(HtmlUtil
													.getNoRecordHtml(Messages.base_norecord));
										} else {
											trackView.appendTrack(visitorHtml);
										}
									}
								});
							}
						}
					} else {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								trackView.clearTrack();
							}
						});
					}
				} catch (Exception ce) {
					PrintInfoUtil.print("显示主界面数据-访客访问轨迹", new ClientException(
							9600, ce));
				}
				return Status.OK_STATUS;
			}

		};
		job.schedule();
	}

	/**
	 * 显示访客信息
	 */
	public void showVisitorInfo() {
		// Runs on the calling thread. It shows the placeholder, renders the in-memory visitor, or
		// shows a loading image while the list-cache visitor is queried remotely.
		try {
			final KSMessageVisitorInfo infoView = messagePanel.getVisitorInfo2();
			if (infoView == null) {
				PrintInfoUtil.print("显示主界面数据-访客信息 infoView 为空");
				return;
			}
			if (null == currentRecId) {
				infoView.clearPage();
				infoView.showHtmlContent(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
			} else if (flitterMode == 1) {
				// The flags passed here clear the page for a new visitor.
				infoView.clearPageWithFlags(true, true, true);
				TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(currentRecId);
				// A visitor missing from memory is queried remotely only when it is a
				// TdVisitorInfoForm in the list cache. Otherwise the page stays cleared.
				if (null == visitorInfo) {
					BaseVisitorInfoForm baseVisitorInfo = getLastVListInfo(currentRecId);
					if(baseVisitorInfo instanceof TdVisitorInfoForm){
						TdVisitorInfoForm vInfo = (TdVisitorInfoForm) baseVisitorInfo;
						infoView.showHtmlContent("<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///" + FileUtil.getAppPath() + "/" + swtResources.getImagePath(R.base_loading) + "\" align=\"center\" style=\"border:0px;\"/></td></tr></table>");
						// The callback receives the queried form and renders it over the loading
						// image.
						queryInfo(vInfo, vInfo.getVisitorId(),vInfo.getRecId(), new KsCommCommand() {
							public void doException(Throwable e) {
							}
							public void doCallback(Object value) {
								TdVisitorInfoForm vInfo = (TdVisitorInfoForm)value;
								infoView.renderVisitorInfo(vInfo);
							}
						});
					}
					PrintInfoUtil.print("显示主界面数据-访客信息为空 recId:" + currentRecId);
				} else {
					infoView.renderVisitorInfo(visitorInfo);
				}
			} else {
				infoView.clearPage();
			}
		} catch (Exception ce) {
			PrintInfoUtil.print("显示主界面数据-访客信息", new ClientException(
					9600, ce));
		}
	}

	/**
	 * 显示历史接待
	 */
	private void showHistoryInfo() {
		// Refreshes the history tab. For a visitor dialog the form comes from memory or the list
		// cache and may be null. Other cases pass false with no form.
		try {
			KSMessageVisitorHRecord hrecord = messagePanel.getVisitorRecord();
			if (null == currentRecId) {
				hrecord.refreshView(false, null);
			} else if (flitterMode == 1) {
				TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(currentRecId);
				if (null == visitorInfo) {
					BaseVisitorInfoForm baseVisitorInfo = getLastVListInfo(currentRecId);
					if(baseVisitorInfo instanceof TdVisitorInfoForm){
						visitorInfo = (TdVisitorInfoForm)baseVisitorInfo;
					}
				} 
				hrecord.refreshView(true, visitorInfo);
			} else {
				hrecord.refreshView(false, null);
			}
		} catch (Exception ce) {
			PrintInfoUtil.print("显示主界面数据-历史信息", new ClientException(
					9600, ce));
		}
	}

	/**
	 * 显示公告地址
	 */
	public void updateNoticeUrl() {
		// Loads the notice page into the browser with the skin name as query parameter.
		try {
			KSMessageNotice panelNotice = messagePanel.getNotice();
			if (panelNotice == null) {
				return;
			}

			// The URL constant wins, and the property ks_notice2012 is only the fallback when it
			// is empty.
			String url = KS.KS_NOTICE2020;
			if(KSUtil.isEmpty(url)){
				url = Httptools.getString("ks_notice2012");
			}
			if (KSUtil.isNotEmpty(url)) {
				// Example: base URL U with config skin13 "blue" navigates to U?skin=blue. When
				// skin13 is empty, SWTResourceManager.SKIN_NAME is used.
				String skin13 = myDao.getBaseConfigValue("skin13");
				if (KSUtil.isEmpty(skin13)) {
					skin13 = SWTResourceManager.SKIN_NAME;
				}
				panelNotice.navigate(url + "?skin=" + skin13);
			}
		} catch (Exception ce) {
			PrintInfoUtil.print("显示主界面数据-历史信息", new ClientException(
					9600, ce));
		}

	}

	public void refreshRecordView() {
		// Tab 1 already shows the records, so the window is only opened from other tabs.
		if (viewMode != 1) {
			messagePanel.openWindow(KSMessageRecord.class);
		}
	}

	/**
	 * 保存访客聊天内容
	 */
	public void saveVisitorDraft(Long recId) {
		// Saves the editor content for recId and then empties the input. A null id does nothing.
		if (recId == null) {
			return;
		}

		// Marks the save as pending so that loadDraft, which runs later, does not remove this
		// draft.
		pendingEditorRecId = recId;
		// The content arrives through the callback. See getEditorContent for the input mode in
		// which the callback is not called.
		getEditorContent(new KsCommCommand() {

			@Override
			public void doException(Throwable e) {


			}

			@Override
			public void doCallback(Object value) {
				try {
					String content = (String) value;
					// Empty content keeps the older draft instead of erasing it.
					if (KSUtil.isNotEmpty(content)) {
						draftContents.put(recId, content);
					}

					// Clears whichever input is active, the plain text box or the rich editor.
					if (messagePanel.isEnabledState()) {
						messagePanel.getInputText().setText("");
					} else {
						IMessageEditor editor = messagePanel.getEditor();
						editor.clearContent();
					}
				} catch (Exception e) {
					PrintInfoUtil.print("保存发给访客的编辑器中的内容", new ClientException(
							9600, e));
				}
			}
		});
	}

	/**
	 * 载入当前的草稿
	 */
	public void loadCurrentDraft( final Long preRecId ) {
		// Saves the draft of preRecId and loads the draft of the current selection.
		loadDraft(preRecId, currentRecId);
	}

	/**
	 * 保存前一个访客的草稿，并加载当前访客的草稿
	 */
	public void loadDraft( final Long previousId, final Long currentId ) {

		// Everything, including loading the current draft, happens in the callback for previousId.
		// A null previousId therefore leaves the input untouched.
		if ( previousId != null ) {
			getEditorContent(new KsCommCommand() {
				@Override
				public void doException(Throwable ce) {

				}

				@Override
				public void doCallback(Object value) {
					try {
						String editorHtml = (String) value;

						// Example: leaving 41 with "hi" stores draft 41 = "hi". Leaving 41 with an
						// empty editor when switching to 42 removes draft 41.
						if ( KSUtil.isNotEmpty( editorHtml ) ) {
							draftContents.put( previousId, editorHtml );
						} else if (!previousId.equals(currentId) && (pendingEditorRecId == null || previousId == pendingEditorRecId)) {
							draftContents.remove(previousId);
						}
						// Cleared after each load, so a pending save protects only one switch.
						pendingEditorRecId = null;

						// The draft of currentId is placed in the active input, or the input is
						// emptied when there is none.
						if ( messagePanel.isEnabledState() ) {
							final KSStyleText inputText = messagePanel.getInputText();
							if ( currentId != null && draftContents.containsKey( currentId ) ) {
								inputText.setText(KSUtil.getString(draftContents.get(currentId)));
							} else {
								inputText.setText("");
							}
						} else {
							IMessageEditor editor = messagePanel.getEditor();
							if ( currentId != null && draftContents.containsKey( currentId ) ) {
								String content = draftContents.get( currentId );
								editor.clearContent();
								editor.insertHtml(KSUtil.getString(content));
							} else {
								editor.clearContent();
							}
						}
					} catch ( Exception ce ) {
						PrintInfoUtil.print("点击访客 显示我要发给访客的编辑器中的内容 ", ce);
					}
				}
			});
		}
	}

	/**
	 * 获取草稿
	 */
	public String getDraft( Long recId ) {
		// Returns "" for null or unknown ids, never null.
		if ( recId == null ) {
			return "";
		}

		String vtemp = "";
		if ( recId != null && draftContents.containsKey( recId ) ) {
			vtemp = draftContents.get( recId );
		}
		return vtemp;

	}

	/**
	 * 访客状态改变通知
	 */
	public void onVisitorStatusChanged(final Long recId,
			final Integer updateRecStatus) {
		// Only relevant while a conversation is shown and the status change names one.
		if ( currentRecId == null || recId == null ) {
			return;
		}

		// syncExec blocks the socket thread until the UI has snapshotted the editor, so the draft
		// is saved before later status handling changes the panel.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the shown conversation has editor content to save. Empty content
					// removes its draft.
					if ( NumberUtils.isEqualsLong(currentRecId, recId) ) {
						getEditorContent(new KsCommCommand() {
							@Override
							public void doException(Throwable ce) {


							}

							@Override
							public void doCallback(Object value) {
								String editorHtml = (String) value;
								if ( KSUtil.isNotEmpty( editorHtml ) ) {
									draftContents.put( recId, editorHtml );
								} else {
									draftContents.remove( recId );
								}
							}
						});
					}

				} catch ( Exception ce ) {
					PrintInfoUtil.print("socket 通知过来的 访客状态改变" , ce);
				}
			}
		});
	}
	
	/**
	 * 编辑框编辑状态改变
	 * @param enabled 是否正在编辑
	 */
	public void setEditing(final boolean enabled) {
		// Ignored when nothing is selected. Otherwise the flag is stored and the draft is updated
		// on the UI thread.
		if(currentRecId!=null){//正在添加当前的Id不为空
			this.editing = enabled;
			// Blocks until the UI thread has handled the change.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						// Checked again because the selection can be cleared before the runnable
						// runs.
						if(currentRecId==null) return;//有可能当前id置为空
						// Editing saves non-empty content as the draft, and stopping removes the
						// draft.
						if(enabled){// 草稿
							getEditorContent(new KsCommCommand() {
								
								public void doException(Throwable t) {
								}
								
								public void doCallback(final Object obj) {
									String s = (String) obj;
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
		// Shows or hides the "visitor is writing" indicator and preview for the current
		// conversation. Flags 1, 2 and 4 count as writing; any other value or null counts as
		// stopped.
		if(this.currentRecId==null) return;
		
		KSMessageVisitorWriting writPanel = this.messagePanel.getWritingPanel();
		// When the writing panel is missing, handleCharInput('w') is called and the panel is
		// fetched again. It may still be null, hence the null checks below.
		if(writPanel==null){
			this.messagePanel.handleCharInput('w');
			writPanel = this.messagePanel.getWritingPanel();
		}
		Object[] o;
		// Recreated if null, so the lookups below cannot fail on the map.
		if(this.dialogTips==null){
			this.dialogTips = new ConcurrentHashMap<Long,Object[]>();
		}
		BaseVisitorInfoForm visiterForm = this.localMemoryService.getBaseVisitorInfo(this.currentRecId, false);
		boolean isforbidden = this.isVisiterInfoBaidu(visiterForm);
		Integer baseSourceType = visiterForm.getBaseSourceType();
		// Source types 16, 19, 26 and 24, like visitors for which isVisiterInfoBaidu is true,
		// never show the indicator. It is turned off and the method returns.
		boolean isWeixinWriting = NumberUtils.isEqualsInt(baseSourceType, 16)
								|| NumberUtils.isEqualsInt(baseSourceType, 19)
								|| NumberUtils.isEqualsInt(baseSourceType, 26)
								|| NumberUtils.isEqualsInt(baseSourceType, 24);
		if(isforbidden||isWeixinWriting){//百度访客及以上来源不显示正在输入
			this.messagePanel.handleCharInputFlag('w', false);
			return;
		}
		// First part: the stored writing flag drives the panel's state and is removed when writing
		// stops.
		if(this.readFlags.containsKey(this.currentRecId)){
			if(flag!=null&&(flag==1||flag==2||flag==4)){//有正在写
				if(writPanel!=null) writPanel.updateWritingState(this.readFlags.get(this.currentRecId));
			}else{//无正在写
				// Writing stopped, so the stored flag is dropped and the panel keeps its last
				// state.
				this.readFlags.remove(this.currentRecId);
			}
		}else{
			// First writing signal for this conversation: the flag is stored as false and the
			// panel starts with false.
			if(flag!=null&&(flag==1||flag==2||flag==4)){//有正在写
				this.readFlags.put(this.currentRecId,false);
			}
			if(writPanel!=null) writPanel.updateWritingState(false);
		}
		//消除对话的输入框状态
		if(this.dialogTips.containsKey(this.currentRecId)){//有输入状态
			// Second part: the stored preview is shown again and the timeout sweep is triggered,
			// so an old preview is cleared.
			if(flag!=null&&(flag==1||flag==2||flag==4)){//有正在写
				 // The stored array is reused as it is, and its element 1 decides whether the
				 // indicator is visible.
				 o = this.dialogTips.get(this.currentRecId);//根据上次动态写的值
				 if(writPanel!=null){
					 writPanel.setInputText(o[0]+"");
				     this.clearTimeoutWritingWords();
				 }
				 this.messagePanel.handleCharInputFlag('w',(Boolean) o[1]);
			}else{//无正在写
				// Writing stopped, so the preview entry is dropped and the indicator hidden.
				this.dialogTips.remove(this.currentRecId);
				this.messagePanel.handleCharInputFlag('w', false);
			}
		}else{
			if(flag!=null&&(flag==1||flag==2||flag==4)){//有正在写
				// A fresh two-element entry with empty text and the indicator on. Having no time
				// element, it is never cleared by the sweep.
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
		// Drops the preview of recId when the flag is not 1, 2 or 4. A null flag also counts as
		// not writing.
		if(recId==null) return;
		if(waitFlag==null||!(waitFlag==1||waitFlag==2||waitFlag==4)){//无正在写
			this.dialogTips.remove(recId);
		}
	}
	
	

	/**
	 * 访客正在输入状态标识
	 * @param msg
	 */
	public void onWritingFlag(MessageBean msg) {
		// Stores the writing flag for any conversation, but updates the panel only for the shown
		// one, on the UI thread.
		final Long recId =  NumberUtils.object2Long(msg.getReceiverIds());
		if(recId==null) return;
		// The content is expected to be a Boolean, and a cast of another type throws.
		final Boolean isWriting = (Boolean)msg.getMsgContent();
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
		// Renders the colleague's message to the visitor with type 2.
		handleColleagueMessage(msg,2);
	}
	
	/**
	 * 同事发送给访客的消息
	 * @param msg 消息对象
	 */
	public void handleColleagueMessage(final MessageBean msg,final int recMessageColleagueToVisitor) {
		// Shows a colleague's message to a visitor in the record panel when it belongs to the
		// shown conversation on tab 1, unless it repeats the last rendered message. The dialog
		// list and recent contacts are updated either way.
		try {
			final Long recId = NumberUtils.object2Long(msg.getReceiverIds());

			if (recId.equals(currentRecId)&&viewMode==1) {
				// The duplicate check runs only after a reload set a baseline. With no baseline
				// the message is shown and lastColleagueMessage stays null.
				if (this.lastColleagueMessage != null) {
					TdVisitorInfoForm linkForm = this.localMemoryService.getVisitorInfo(recId);
					KSMessageFrom from = new KSMessageFrom();
					from.setRecId(recId);
					from.setSenderName(msg.getSenderName());
					from.setMsgContent(msg.getMsgContent());
					if (linkForm != null) {
						from.setSiteId(linkForm.getSiteId());
					}
					from.setSendTime(msg.getSendTime());
					// A repeat of the last rendered message, for example one already loaded from
					// the database, is dropped and the list is not updated.
					boolean isEqual = lastColleagueMessage.compare(from);
					if (isEqual) {
						KSIssueLogUtil.getInstance().print(" recid  recMessageColleagueToVisitor : " + recId
								+ " : " + KSUtil.dateToTimestampString(from.getSendTime()));
						return;
					}
					// The new message becomes the baseline for the next duplicate check.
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
			// Runs even when the message is not shown, so the list reflects the new message and
			// status.
			ksDialogList.onNewMessage(recId);
			ksDialogList.updateVisitorStatus(recId);
			// The recent-contact row gets the message text and time, and its redraw goes to the UI
			// thread.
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
		// Stores a new page visit on the visitor form and the dialog list. For the shown visitor
		// it renders the visit in the tab that is open. The trailing runnable selects and
		// refreshes the visitor in the list.
		try {
			final Long recId =  NumberUtils.object2Long(msg.getReceiverIds());
			final TdVisitorInfoForm visitorForm = this.localMemoryService.getVisitorInfo(recId);
			if(visitorForm==null) return;
			// The parsed array gives title at 0, URL at 1, keyword flag at 2 and price level at 3.
			String[] trackInfos = HtmlUtil.parseTrack2TitleAndUrl(msg.getMsgContent().toString());
			final String title = trackInfos[0];
			final String url = trackInfos[1];
			String priceLevel = trackInfos[3];
			final KSDialogList ksDialogList = this.verShell.getKsDialogList();
			// The keyword flag is only ever raised here: once true on the form, later tracks leave
			// it alone.
			if (!KSUtil.isTrue(visitorForm.getIfKeyword())){
				visitorForm.setIfKeyword(KSUtil.isTrue(trackInfos[2]));// 关键字
				ksDialogList.setIfKeyword(recId, BooleanUtils.toBoolean(trackInfos[2]));
			}
			visitorForm.setCurViewPageTitle(title);
			visitorForm.setCurViewPage(url);// 最新轨迹
			
			// An empty price level keeps the previous one.
			if (!KSUtil.isEmpty(priceLevel)){//PriceLevel
				visitorForm.setPriceLevel(priceLevel);
				ksDialogList.setPriceLevel(recId,priceLevel);
			}
			
			if(recId.equals(this.currentRecId)){//当前访客
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Config a_path_a decides whether track entries are kept out of the record
						// tab.
						boolean pathView = ResourceInterface.myDao.getBooleanConfigValue("a_path_a");
						
						String div = "";
						KSMessageFrom from = new KSMessageFrom();
						from.setRecId(recId);
						from.setSenderName(msg.getSenderName());
						from.setMsgContent(msg.getMsgContent());
						from.setSiteId(visitorForm.getSiteId());//填充站点id
						from.setSendTime(msg.getSendTime());
						
						// Logged only. The HTML is built here when no previous track exists, and
						// the branches below may build it again.
						if (lastTrackFrom != null) {
							boolean isEqual = lastTrackFrom.compare(from);
							PrintInfoUtil.print("  新到访客轨迹: 1111"+ " isEqual : " + isEqual);
						}else {// 获取html
							div = HtmlUtil.parseHtmlMessage2Div(msg,4);
						}
						
						// On tab 1 without path view, a visit is rendered only when it differs
						// from the last rendered message. A first visit already got its HTML
						// above.
						if (viewMode == 1 && !pathView && lastColleagueMessage != null) {
							boolean isEqual = lastColleagueMessage.compare(from);
							if (!isEqual) {
								div = HtmlUtil.parseHtmlMessage2Div(msg,4);
							}
						} else if (!pathView || viewMode == 2) {
							div = HtmlUtil.parseHtmlMessage2Div(msg,4);
						}
						
						// Set in every case, so the next visit compares against this one even when
						// it was not shown.
						lastTrackFrom = from;
						
						PrintInfoUtil.print(" 新到访客轨迹: 1111" + " div : " + div);
						
						Composite contentComposite = messagePanel.getContentComposite();
						// On tab 1 the HTML goes into the record panel, and it can be empty. On
						// tab 2 it goes into the track widget, and on tab 3 the visitor page line
						// is updated.
						if (viewMode == 1 && !pathView){
							messagePanel.getRecordPanel().sendTip(div);
						} else if (viewMode == 2 && contentComposite instanceof KSMessageVisitorTrack) {
							KSMessageVisitorTrack kt = (KSMessageVisitorTrack) contentComposite;
							kt.appendTrack(div);
						} else if(viewMode == 3){
							messagePanel.getVisitorInfo2().updateViewPage(url, title);
						}
						// A DirsirTrackPanel content area always gets the new track, whichever tab
						// is open.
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
			// The language type from the message is stored through setCurVisitorPages when it
			// parses as an integer.
			if (languageType != null) {
				visitorForm.setCurVisitorPages( languageType);
			}
			// These run for every track, not only for the visitor currently open, on the display thread.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					ksDialogList.selectVisitor(recId);
					ksDialogList.refreshVisitorViews(recId);
				}
			});
			  
		} catch (Throwable e) {
			PrintInfoUtil.print("收到消息 - 新到访客轨迹", new ClientException(9600, e));
		}
	}
	
	
	/**
	 * 新到系统消息
	 * @param msg 消息对象
	 */
	public void handleSystemMessage(final MessageBean msg) {
		// Handles a system message for the shown conversation on tab 1 and refreshes list status
		// for the tagged ones. Nothing happens when no conversation is selected.
		if(this.currentRecId==null) return;
		try {
			final KSDialogList dialogList = this.verShell.getKsDialogList();
			boolean odl = this.myDao.getBooleanConfigValue("odl");
			final String content = KSUtil.getString((Object) msg.getMsgContent());
			// With config odl on and tab 1 open, only messages carrying one of the two marker
			// classes are handled. All others end here.
			if(odl&&viewMode==1){
				if(content.indexOf("msg_content_flitter_ctv") == -1 &&content.indexOf("msg_content_valuate") == -1 ){
					return;
				}
			}
			final Long recId = NumberUtils.object2Long(msg.getReceiverIds());
			// Only the shown conversation on tab 1 gets the duplicate check and the rendering.
			if (recId.equals(this.currentRecId)&&viewMode==1) {
				if (this.lastColleagueMessage != null) {
					TdVisitorInfoForm linkForm = this.localMemoryService.getVisitorInfo(recId);
					KSMessageFrom from = new KSMessageFrom();
					from.setRecId(recId);
					from.setSenderName(msg.getSenderName());
					from.setMsgContent(msg.getMsgContent());
					from.setSiteId(linkForm.getSiteId());
					from.setSendTime(msg.getSendTime());
					// recType 3 is part of the compared data, so system messages are only equal to
					// other type-3 messages.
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
						// Marker messages become a type-3 tip in the record panel. Other content
						// only refreshes the recent-contact row.
						if (content.contains("msg_content_flitter_ctv")||content.contains("msg_content_valuate")) {
							String div = HtmlUtil.parseHtmlMessage2Div(msg,3);
							messagePanel.getRecordPanel().sendTip(div);
						} else {
							dialogList.refreshRecentRow(recId);
						}
						
						
					}
				});
			}
			// A message with the first marker class always updates the visitor's list status,
			// whether shown or not.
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
		// Nothing happens when no conversation is selected, even for conversations listed in the
		// message.
		if(this.currentRecId==null) return;
		try {
			// The receiver ids are expected to be a Set of conversation ids.
			Set<Long> recIds = (Set<Long>) msg.getReceiverIds();
			if(recIds==null) return;//接收者
			final Composite comp = this.messagePanel.getContentComposite();
			// The shown conversation on tab 2 gets a type-6 entry appended to the track widget on
			// the UI thread.
			for(final Long recId:recIds){
				if(recId.equals(this.currentRecId)&&this.viewMode==2&&comp instanceof KSMessageVisitorTrack){
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							KSMessageVisitorTrack kt = (KSMessageVisitorTrack)comp;
							String div = HtmlUtil.parseHtmlMessage2Div(msg,6);
							kt.appendTrack(div);
						}
					});
				} else if (comp instanceof DirsirTrackPanel) {
					// A DirsirTrackPanel gets the track for any listed conversation, and this call
					// runs on the calling thread.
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
		// Everything runs on the UI thread: the robot flags are cleared on the form, the panels of
		// the shown visitor are updated, and a confirm dialog offers to open the robot settings.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				final Long recId =  NumberUtils.object2Long(msg.getReceiverIds());
				BaseVisitorInfoForm infoform = localMemoryService.findBaseVisitorInfo(recId);
				// Both robot flags are cleared, so the panels treat the conversation as
				// human-handled from now on.
				infoform.setBaseIsRobotReceive(false);
				infoform.setChatGptRobot(false);
				// Only the shown visitor's message and micro panels are updated.
				if (NumberUtils.isEqualsLong(recId, currentRecId)){
					messagePanel.setVisitorForm(false,infoform );
					KSMicroMessage microMessage = verShell.getMicroMessage();
					if(microMessage!=null){//访客微聊
						microMessage.setVisitorForm(false, infoform);
					}
				}
				// The dialog buttons are relabelled before setupContent builds them.
				KSConfirmDialog dialog = new KSConfirmDialog(verShell,Messages.robot_isclose){
					@Override
					public void setupContent(){
						if(okButton!=null)okButton.setLabel(Messages.base_qopen);
						if(closeActionButton!=null)closeActionButton.setLabel(Messages.base_close);
						super.setupContent();
					}
				};
				dialog.open();
				// Nothing more happens unless the agent confirms.
				if(dialog.isConfirmed()){//点击是
					// The settings can only open after the socket controller has initialized.
					// Otherwise an error prompt appears.
					if(SocketCtrl.getInstance().initState) {//已经初始化
						TdVisitorInfoForm visitorForm = localMemoryService.getVisitorInfo(recId);
						Integer siteId = null;
						if(visitorForm!=null){
							siteId = visitorForm.getSiteId();
						}
						// Any of three increment services opens the robot page in the core
						// browser. Without them, the auto-response shell opens in robot mode for
						// the visitor's site, with a null site when the visitor is not in memory.
						boolean existRobotGpt = localMemoryService.hasIncrementService(IncrementServices.AF_OC_AUTOTG.name())
								|| localMemoryService.hasIncrementService(IncrementServices.AF_WISDOMROBOT.name())
								|| localMemoryService.hasIncrementService(IncrementServices.AF_OC_SBROBOTPHONE.name());
						if (existRobotGpt) {
							String key = JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.robot.name();
							mainCtrl.openCoreBrowser("webVersion2016_cslogin", key);
						}else {
							MainCtrl.getInstance().getAutoResponseCtrl().openShellAt(HiccupShell.MODE_ROBOT,siteId);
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
		// Shows a type-5 tip in the record panel, only for the shown conversation on tab 1.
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

	/**
	 * Shows a generated reply as a tip for the shown conversation on tab 1 and stores it per
	 * conversation. A later store for the same conversation replaces the earlier one.
	 */
	public void storeChatGptMessage(Object receiverId, final String message, final String visitorMsgId) {
		Long recId =  NumberUtils.object2Long(receiverId);
		if (NumberUtils.isEqualsLong(recId, this.currentRecId)&&viewMode==1) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					messagePanel.getRecordPanel().sendTip(message);
				}
			});
		}
		// Stored even when not shown, so getChatGptMessage can return it later.
		if (recId != null) {
			KSChatGptFrom from = new KSChatGptFrom();
			from.setMessage(message);
			from.setVisitorMsgId(visitorMsgId);
			chatGptForms.put(recId, from);
		}
	}
	/**
	 * 15s没有回应 移除
	 * @param recId
	 */
	public void scheduleChatGptTimeout(final Long recId,boolean immediately) {
		// Schedules the script for the stored reply, either at once or after 15 seconds. Nothing
		// happens when no reply is stored.
		KSChatGptFrom kcf = chatGptForms.get(recId);
		if (kcf == null) {return;}
		// The message id is captured now. The job later compares it with whatever is stored at
		// that time.
		final String visitorMsgId = kcf.getVisitorMsgId();
		Job job = new Job("setGptTimeout") {
			protected IStatus run(IProgressMonitor monitor) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The id is escaped for JavaScript before it is placed inside the quoted
						// script argument.
						messagePanel.getRecordPanel().executeScript("chatGpt('" + StringEscapeUtils.escapeJavaScript(visitorMsgId) + "')");
						// A reply stored for a newer visitor message in the meantime has another
						// id and survives this removal.
						KSChatGptFrom kcf = chatGptForms.get(recId);
						String ngptid = kcf == null ? null : kcf.getVisitorMsgId();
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
			// 15000 ms: the delayed path gives the reply 15 seconds before the script runs.
			job.schedule(15000);
		}
	}

	public void removeChatGptRequest(Long siteId) {
		// The map is keyed by conversation id, so the value passed here must be one.
		chatGptForms.remove(siteId);
	}

	public String getChatGptMessage(Long recid, String visitorMsgId){
		KSChatGptFrom kcf = chatGptForms.get(recid);
		// Returns "" for an unknown conversation, an empty id, or a reply stored for another
		// visitor message.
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

	/**
	 * Updates the robot flag in the dialog list and, for the shown visitor, the message panel, all
	 * on the UI thread.
	 */
	public void updateVisitorRobotState(final BaseVisitorInfoForm form,final Boolean robot,final int mode){
		if (form == null) {
			return;
		}
		// The list takes the robot value passed in.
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
						// Waits 50 ms and then uses the form's own robot flag, not the robot
						// argument.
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
	
	/**
	 * 访客消息到达时间<recId,Date>
	 */
	private Map<Long,Date> lastReplyTimes = new ConcurrentHashMap<Long,Date>();
	
	/**
	 * 接受访客的预知的消息
	 * @param bean
	 */
	public void receiveVisitorPreview(MessageBean bean){
		// Stores a visitor's typing preview with its send time, ignoring ones older than the
		// stored preview. It shows the text when the conversation is shown and then triggers the
		// stale-preview sweep.
		try {
			
			Long recId = NumberUtils.object2Long(bean.getReceiverIds());
			if(recId==null){
				return;
			}
			final String content = KSUtil.getString(bean.getMsgContent());
			// The stored entry may have two or three elements. Only three-element entries carry
			// the time used below.
			Object[] oldMsg = (Object[])dialogTips.get(recId);
			
			Date nTime = bean.getSendTime();
			PrintInfoUtil.printStatus("  收到消息 - 访客预知消息 1111  nTime: " + nTime + "  words: " + content);
			// Order check, applied only to non-empty previews when a timed entry exists. Example:
			// stored at 10:00:05 and new at 10:00:03, so the new one is dropped. Same time with
			// stored text "" is also dropped. An empty preview is always stored.
			if(!"".equals(content) && oldMsg != null && oldMsg.length > 2 && nTime != null){
				String oldWords = KSUtil.getString(oldMsg[0]);
				Object tObj = oldMsg[2];
				PrintInfoUtil.printStatus("  收到消息 - 访客预知消息  time: " + tObj +" nTime:"+nTime+"  oldWords:"+oldWords);
				if(tObj instanceof Date){
					Date time = (Date)tObj;
					if(nTime.before(time)){
						return;//消息的发送时间在之前的，不显示
					}else if(nTime.equals(time) && "".equals(oldWords)){
						return ;
					}
				}
				
			}
			
			Date sendTime = bean.getSendTime();
			// Every stored preview has three elements with the indicator on, so the sweep can age
			// it.
			Object[] msg = new Object[]{content,true,sendTime};
			dialogTips.put(recId, msg);
			
			// Only the shown conversation's panel shows the text, on the UI thread.
			if(NumberUtils.isEqualsLong(recId,currentRecId)){ //如果是当前查看的访客，显示tips
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try{
							KSMessageVisitorWriting writingPanel = messagePanel.getWritingPanel();
							if(writingPanel != null){
								writingPanel.setInputText(content);;
							}
						}catch(Exception e){
							PrintInfoUtil.print("收到消息 - 访客预知消息--显示界面", e);
						}
					}
				});
			}
			// Runs after each preview, so stale previews of other conversations are cleared
			// without waiting for the timer.
			clearTimeoutWritingWords();
		} catch (Exception e) {
			PrintInfoUtil.print("收到消息 - 访客预知消息", e);
		}
	}
	
	/**
	 * 启动清理超时预知消息的定时器，2秒后首次执行，频率60秒
	 */
	private void startTimeoutTimer(){
		// The timer is static and shared, and is obtained only once.
		if(refreshTimer == null){
			refreshTimer = KSUtil.getVisitorTime();
		}
		// purge drops cancelled tasks from the shared timer's queue before another task may be
		// added.
		refreshTimer.purge();
		// Each instance schedules its own task once: first run after 2000 ms, then every 60000 ms.
		if(refreshTask == null){
			refreshTask=new TimerTask(){
				@Override
				public void run() {
			    	clearTimeoutWritingWords();
			     }
			};
			refreshTimer.schedule(refreshTask, 2000,1000*60);
		}
	}
	
	/**
	 * 清空2分钟才更新的预知消息
	 */
	private void clearTimeoutWritingWords(){
		// Checked before and again inside the class lock, so concurrent callers from the timer and
		// from receiveVisitorPreview queue at most one sweep.
		if(autoRefresh)  return; //保留同步
		// Locks on the class while the flag is checked and set. The job runs after the lock is
		// released.
		synchronized (MessageCtrl.class) {
			if(autoRefresh)return;
			autoRefresh=true;
			
			// Clears previews not updated for over two minutes. Entries with fewer than three
			// elements or without a Date are skipped.
			Job job = new Job("delTimeoutWritingWords") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						if(dialogTips != null && dialogTips.size() >0){
							for(Long recId:dialogTips.keySet()){
								Object[] msg = (Object[])dialogTips.get(recId);
								if(msg == null || msg.length < 3){
									continue;
								}
								Object timeObj = msg[2];
								if(timeObj == null || !(timeObj instanceof Date)){
									continue;
								}
								Date time = (Date)timeObj;
								// Server offset in seconds. It must parse as a long; otherwise the
								// whole sweep is logged and stops.
								String differSeconds = ResourceInterface.myDao.getDifferSeconds();
								// Named millisecond but holds whole minutes since the preview,
								// using the server-adjusted clock. Example: offset 0 and preview
								// 150 s ago gives 150000/1000/60 = 2, kept. At 181 s it gives 3,
								// cleared.
								long millisecond = (System.currentTimeMillis() +  Long.parseLong(differSeconds)*1000 - time.getTime())/1000/60;
								String words = KSUtil.getString(msg[0]);
								// Previews already empty are left as they are, so cleared entries
								// are not handled again.
								if(millisecond > 2 && !"".equals(words)){ //超过2分钟，清空
									// The array is changed in place, and the put only refreshes
									// the same reference in the map.
									msg[0] = "";
									msg[1] = true;
									dialogTips.put(recId, msg);
									// The shown conversation's panel is emptied and its writing
									// state reset on the UI thread.
									if(NumberUtils.isEqualsLong(recId, currentRecId)){
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												KSMessageVisitorWriting writingPanel = messagePanel.getWritingPanel();
												if(writingPanel != null){
													writingPanel.setInputText("");
													writingPanel.updateWritingState(false);
												}
											}
										});
									}
								}
							}
						}
					}catch(Exception e){//异常捕捉，别影响其他程序
						PrintInfoUtil.print("删除2分钟超时间的预知消息", e);	
					}finally{
						// Reset in finally, so a failed sweep does not block later ones.
						autoRefresh = false;
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}
	
	/**
	 * 删除指定访客的对话框tips
	 */
	public void clearWritingWords(final Set<Long> recIds){
		// Empties the preview text of the given conversations in a Job, keeping each entry and its
		// indicator flag.
		Job job = new Job("delWritingWords") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					for(Long recId:recIds){
						Object[] msg = (Object[])dialogTips.get(recId);
						// Entries without text are skipped, and so is the UI work for them.
						if(msg == null || !KSUtil.isNotEmpty(KSUtil.getString(msg[0]))){
							continue;
						}
						// Changed in place, and the time element is kept.
						msg[0] = "";
						dialogTips.put(recId, msg);
						if(NumberUtils.isEqualsLong(recId,currentRecId)){
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									KSMessageVisitorWriting writingPanel = messagePanel.getWritingPanel();
									if(writingPanel != null){
										writingPanel.setInputText("");
										writingPanel.updateWritingState(false);
									}
								}
							});
						}
					}
				}catch(Exception e){//异常捕捉，别影响其他程序
					PrintInfoUtil.print("删除预知消息 delWritingWords", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 接收消息
	 * @param bean
	 */
	public void handleMessage(MessageBean bean) {
		// Incoming messages are rendered with type 2.
		showMessage(bean, 2);
	}
	
	/**
	 * 收到消息
	 * @param bean
	 * @param B
	 */
	public void showMessage(final MessageBean D,final int B) {
		// Nothing happens when no conversation is selected, including the list updates below.
		if(currentRecId == null){
			return ;
		}
		// D.getReceiverIds() gives the conversation id, which must match the shown one for the
		// message to render.
		final Long C = NumberUtils.object2Long(D.getReceiverIds());
		// Only tab 1 of the shown conversation renders the message. The recent-contact record is
		// added only when that list is the current view.
		if(NumberUtils.isEqualsLong(C,currentRecId) && viewMode == 1){
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try{
						final String div = HtmlUtil.parseHtmlMessage2Div(D, B);
						messagePanel.getRecordPanel().sendTip(div);
						KSDialogList dpl = verShell.getKsDialogList();
						dpl.updateVisitorStatus(C);
						KSRecentContact recentContact = dpl.getRecentContact();
						Class currentView = dpl.getCurrentView();
						if(recentContact != null && KSRecentContact.class.equals(currentView)){
							recentContact.addDialogRecord(C, KSUtil.getString(D.getMsgContent()), D.getSendTime());
						}
					}catch(Throwable t){
						PrintInfoUtil.print("收到消息 - 我发送给访客的文件、截图",new ClientException(9600,t));
					}
				}
			});
		}
		// Runs for every message of a selected session, shown or not.
		KSDialogList dpl = this.verShell.getKsDialogList();
		dpl.onNewMessage(C);
		dpl.updateVisitorStatus(C);
	}
	
	/**
	 * 我发给访客的消息已发送成功：最近联系人显示这条消息（不计未读）
	 * @param bean receiverIds为String[]{recId}
	 */
	public void addSentMessage(final MessageBean bean) {
		// The receiver ids must be a non-empty String array, and only its first element is used as
		// the conversation id.
		Object receiverIds = bean.getReceiverIds();
		if(!(receiverIds instanceof String[]) || ((String[]) receiverIds).length < 1){
			return;
		}
		final Long recId = KSUtil.getLong(((String[]) receiverIds)[0]);
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				KSRecentContact recentContact = verShell.getKsDialogList().getRecentContact();
				if(recentContact != null){
					// The trailing false is passed to addDialogRecord for a message the agent
					// sent.
					recentContact.addDialogRecord(recId, KSUtil.getString(bean.getMsgContent()), bean.getSendTime(), false);
				}
			}
		});
	}
	
	/**
	 * 排队加入排班
	 * @param id 客服ID
	 */
	public void addPendingId(Integer id){
		// Null ids are ignored. Repeated adds keep one entry.
		if(id != null){
			this.customerOffLineMap.put(id, id);
		}
	}
	
	/**
	 * 排队中移除排班
	 * @param id 客服ID
	 */
	public void removePendingId(Integer id){
		// Null ids are ignored. Removing an absent id has no effect.
		if(id !=null){
			this.customerOffLineMap.remove(id);
		}
	}

	/**
	 * 处理访客发送的对话入口消息
	 * @param bean
	 */
	public void handleVisitorMessage(MessageBean bean){
		// For this message type the sender id holds the conversation id.
		Long recid = NumberUtils.object2Long(bean.getSenderId());
		TdVisitorInfoForm visitor = localMemoryService.getVisitorInfo(recid);
		// Only the shown visitor on tab 1, and only when present in memory.
		if(!(recid.equals(currentRecId) && this.viewMode == 1 && visitor != null)){
			return;
		}
		
		// Type 8 rendering. This method calls sendTip on the calling thread, not through
		// asyncExec.
		final String div = HtmlUtil.parseHtmlMessage2Div(bean, Integer.valueOf(8));
		PrintInfoUtil.print("  收到消息 - 访客发对话入口: 1111 div : " + div);
		KSMessageFrom message = new KSMessageFrom();
		message.setRecId(recid);
		message.setSenderName("");
		message.setMsgContent(bean.getMsgContent());
		message.setSiteId(visitor.getSiteId());
		message.setSendTime(bean.getSendTime());
		// With a baseline, a message equal to the last rendered one is dropped.
		if(this.lastColleagueMessage != null){
			boolean isEqual = lastColleagueMessage.compare(message);
			PrintInfoUtil.print("  收到消息 - 访客发对话入口: 2222 isEqual : " + isEqual);
			if(isEqual){
				KSIssueLogUtil.getInstance().print(" recid  recMessageVisitorSourceTex : " + recid + " : " + KSUtil.dateToTimestampString(message.getSendTime()));
				return ;
			}
		}
		// Becomes the baseline even when the rendered HTML is empty.
		lastColleagueMessage = message;
		if(KSUtil.isNotEmpty(div)){
			messagePanel.getRecordPanel().sendTip(div);
		}
	}
	
	/**
	 * 处理访客发送给客服消息
	 * @param bean
	 */
	public void handleVisitorToAgentMessage(MessageBean bean,TdDialogRecordForm record){
		// Shows a visitor's message for the shown conversation on tab 1 and marks it read. It then
		// updates the list, may send the away auto reply, and may record the first arrival time.
		try {
			// The sender id carries the conversation id.
			final Long recid = NumberUtils.object2Long(bean.getSenderId());
			final TdVisitorInfoForm visitor = localMemoryService.getVisitorInfo(recid);
			KSIssueLogUtil.getInstance().print(" recid  recMessageVisitorToColleague : " + recid + " visitor: " + visitor + " lastRecId: " + currentRecId + " lastIndex : " + this.viewMode); 
			if(NumberUtils.isEqualsLong(recid,this.currentRecId) && this.viewMode == 1){
				try {
					if(visitor != null){
						// The unread notice is throttled to one per 500 ms in sendUnreadNotice.
						sendUnreadNotice(recid);
						// The bean takes the visitor's current name, so the rendered sender
						// matches the header.
						bean.setSenderName(visitor.getVisitorName());
						
						String div = null;
						KSMessageFrom message = new KSMessageFrom();
						message.setRecId(recid);
						message.setSenderName(bean.getSenderName());
						message.setMsgContent(bean.getMsgContent());
						message.setSiteId(visitor.getSiteId());
						message.setSendTime(bean.getSendTime());
						// Message type 8 is rendered as type 8. Every other type is rendered as
						// type 1.
						Integer msgType = Integer.valueOf(1);
						if(bean.getMsgType() == 8){
							msgType = Integer.valueOf(8);
						}
						
						// div stays null for a repeat of the last rendered message, so nothing is
						// appended below.
						if(this.lastColleagueMessage != null){
							boolean isEqual = this.lastColleagueMessage.compare(message);
							PrintInfoUtil.print("  访客发送给客服的消息: 1111 isEqual : " + isEqual);
							if(!isEqual){
								div = HtmlUtil.parseHtmlMessage2Div(bean,msgType);
							}else{
								KSIssueLogUtil.getInstance().print(" recid  recMessageVisitorToColleague 1 : " + message.getRecId() + " : " + KSUtil.dateToTimestampString(this.lastColleagueMessage.getSendTime()) + " div: " + div);
							}
						}else{
							div = HtmlUtil.parseHtmlMessage2Div(bean,msgType);
						}
						// While showVisitorRecords is rebuilding, the baseline from the reload is
						// kept rather than overwritten by this live message.
						if(!this.lastRecordLocked){
							KSIssueLogUtil.getInstance().print(" recid  recMessageVisitorToColleague2 : " + message.getRecId());
							this.lastColleagueMessage = message;
						}
						// The record is kept so a reload that misses it can append it again. See
						// lastDialogRecord.
						if(div != null){
							this.lastDialogRecord = record;
							KSIssueLogUtil.getInstance().print(" recid  recMessageVisitorToColleague3 : " + message.getRecId());
							this.messagePanel.getRecordPanel().appendMessage(div,bean.getMsgId(),recid);
						}
						
						
						//知识库智能推荐
						boolean a_ct_h = myDao.getBooleanBaseValue("a_ct_h");
						// Knowledge suggestions need both config a_ct_h and the AF_OC_AUTOTG
						// service.
						boolean isKao = localMemoryService.hasIncrementService(IncrementServices.AF_OC_AUTOTG.name());
						if(a_ct_h && isKao){
							final String lang = visitor.getLanguage();
							final Integer siteId = visitor.getSiteId();
							// The question is the message text with HTML removed. The query runs
							// in a Job and the result goes to the common-word panel on the UI
							// thread.
							final String question = HtmlUtil.Html2Text((String)bean.getMsgContent());
							Job job = new Job("queryrobot") {
								@Override
								protected IStatus run(IProgressMonitor monitor) {
									try {
										final List KList = MessageCtrl.this.localDBService.queryRobotKnowledge(lang, question, MessageCtrl.this.myInfo().getBaseCompId() , siteId);
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												MessageCtrl.this.verShell.getKsShortcut().getCommonWordPanel().setRobotKnows(KList);
											}
										});
									}catch(Exception e){
										PrintInfoUtil.print("知识库智能显示", e);
									}
									return Status.OK_STATUS;
								}
							};
							job.schedule();
						}
						
						//对消息进行已读标记
						KSMessageStatus messageStatus = new KSMessageStatus();
						// Saved asynchronously as read, keyed by conversation, type 1 and the
						// message id.
						messageStatus.setRecId(recid);
						messageStatus.setRecType(1);
						messageStatus.setLocalId(bean.getMsgId());
						messageStatus.setStatus(KSKey.MESSAGESTATUS.STATUS_READ.label());
						LocalDBMessageStatusImpl.getInstance().saveAsync(messageStatus);
					}else{
						PrintInfoUtil.print("访客发送给客服的消息,visitor is null,[recId]:"+recid+"  [content]:"+bean.getMsgContent() ,new ClientException(9600));
					}
				} catch (Exception e) {
					PrintInfoUtil.print(" 收到消息 - 访客发送给客服的消息 111 ", e);
				}
			}
			// Runs for every visitor message, shown or not.
			KSDialogList dpl = this.verShell.getKsDialogList();
			dpl.handleIncomingMessage(bean,recid,KSUtil.getString(bean.getMsgContent()));
			
			if(visitor != null){
				Boolean isRobotReceive = visitor.getIsRobotReceive();
				Integer curStatus = visitor.getCurStatus();
				// The auto reply needs a non-robot conversation in status 1 owned by this agent.
				// sendAutoReply applies its own config and status checks.
				if(!KSUtil.isTrue(isRobotReceive) && curStatus.intValue() == 1) {
					if(NumberUtils.isEqualsInt(this.myInfo().getBaseCustomerId(), visitor.getCurCsId())){
						sendAutoReply(visitor);
					}
				}
			}
			dpl.updateVisitorStatus(recid);
			dpl.onNewMessage(recid);
			// Config a_ndia_v records only the first arrival per owned conversation. Later
			// messages keep that time until removeReadTime.
			boolean a_ndia_v = myDao.getBooleanConfigValue("a_ndia_v");
			if(a_ndia_v && visitor != null && NumberUtils.isEqualsInt(visitor.getCurCsId(), myInfo().getBaseCustomerId())){
				Date date = lastReplyTimes.get(recid);
				if(date == null) lastReplyTimes.put(recid, new Date());
			}
		}catch(Throwable t){
			PrintInfoUtil.print("收到消息 - 访客发送给客服的消息",new ClientException(9600,t));
		}
	}
	private void sendUnreadNotice(Long recId){
		if(recId == null){
			return;
		}
		try {
			// One shared timestamp for all conversations: a call within 500 ms of the last passing
			// call does nothing, even for another visitor.
			if(Math.abs (System.currentTimeMillis() - this.lastActiveTime.longValue()) <= 500L){
				return;
			}
			// Taken before the visitor checks, so a call that ends up sending nothing still starts
			// a new 500 ms window.
			this.lastActiveTime = System.currentTimeMillis();			
			
			BaseVisitorInfoForm visitor = localMemoryService.getBaseVisitorInfo(recId, false);
			if(visitor == null){
					return ;
				}
			// Status 4 or 2 gives 1, and then no notice is sent.
			int destory = (NumberUtils.isEqualsInt(visitor.getBaseCurStatus(), 4) || NumberUtils.isEqualsInt(visitor.getBaseCurStatus(), 2))?1:0;
			// Sent only when isVisiterInfoBaidu accepts the visitor. The bean is message type 806
			// addressed by the visitor's conversation id.
			if(isVisiterInfoBaidu(visitor) && (destory == 0)){
					MessageBean bean = new MessageBean();
					bean.setActionType(1);
					bean.setMsgType(806);
					bean.setCompId(this.myInfo().getBaseCompId());
					bean.setSiteId(visitor.getBaseSiteId());
					bean.setReceiverIds(visitor.getBaseRecId());
					bean.setSenderId(this.myInfo().getBaseCustomerId());
					PrintInfoUtil.readBeanPint(bean);
					MainClient.getInstance().sendMessage(bean);
			}
		}catch(Exception e){
			PrintInfoUtil.print("百度未读消息", e);
		}
	}
	
	 /** 离开或忙碌时自动回复访客
	 * @param visitor
	 */
	public void sendAutoReply(TdVisitorInfoForm visitor){
		// Config sr_e must be on. Then sr_s selects a reply id, 0 meaning none.
		boolean autoSendStatus = myDao.getBooleanConfigValue("sr_e");
		PrintInfoUtil.print("系统设置 - 离开忙碌时回复 autoSendStatus："+autoSendStatus);
		if(!autoSendStatus){
			return;
		}
		//获取离开忙碌自动回复ID
		int replyId = myDao.getIntConfigValue("sr_s");
		PrintInfoUtil.print("系统设置 - 离开忙碌时回复 replyId："+replyId);
		if(replyId == 0){
			return;
		}
		// No status responses means no reply.
		List<PcStatusResponseDetailForm> statusList = localMemoryService.getStatusResponseDetails();
		if(statusList == null){
			return;
		}
		String content = "";
		for(PcStatusResponseDetailForm statusForm : statusList){
			// An entry must match both the reply id and the visitor's language. Later matches
			// overwrite earlier ones, so the last match in the list wins.
			if(NumberUtils.isEqualsInt(replyId, statusForm.getReplyId()) && visitor.getLanguage().equals(statusForm.getLanguageType())){
				content = statusForm.getReplyContent();
			}
		}
		PrintInfoUtil.print("系统设置 - 离开忙碌时回复 content："+content);
		if(KSUtil.isEmpty(content)){
			return;
		}
		
		//获取客服状态,离席和暂时离开才发送
		final int status = myInfo().getBaseStatus();
		// Only own statuses 2 and 3 send the reply. Any other status ends here.
		if(!(status == 2 || status == 3)){
			return;
		}
		
		final MessageBean message = new MessageBean();
		String differSeconds = myDao.getDifferSeconds();
		// Example: offset "-3" gives a send time 3000 ms before the local clock. The offset must
		// parse as a long.
		Date date = new Date(new Date().getTime() +  Long.parseLong(differSeconds) * 1000);
		message.setActionType(1);
		message.setSenderId(this.myInfo().getBaseCustomerId());
		message.setSenderName(this.myInfo().getBaseNickName());
		message.setSiteId(visitor.getSiteId());
		message.setReceiverIds(new String[]{visitor.getRecId().toString()});
		message.setMsgContent(content);
		message.setSendTime(date);
		message.setMsgType(10);
		// languageType carries the time string that other paths use as the message's local id.
		message.setLanguageType(KSUtil.getNowTimeString());
		
		// Rendered at once for the shown conversation on tab 1, then sent through the greeting
		// path.
		if(NumberUtils.isEqualsLong(visitor.getRecId(), currentRecId) && this.viewMode == 1){
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					final String div = HtmlUtil.parseHtmlMessage2Div(message, Integer.valueOf(2));
					messagePanel.getRecordPanel().sendTip(div);
				}
			});
		}
		SocketCtrl.getInstance().sendGreetingToVisitor(visitor.getRecId(),message);
		KSDialogList dpl = this.verShell.getKsDialogList();
		dpl.updateVisitorStatus(visitor.getRecId());
	}

	/**
	 * 收到消息 - 我发送给同事的消息
	 */
	public void handleMessageToColleague(final MessageBean bean) {
		// Shows a message the agent sent to colleagues, but only when one of the receivers is the
		// colleague shown on tab 1.
		try {
			Integer recId = null;
			if (currentRecId != null) {
				// In colleague mode the selection id is a customer id, narrowed to Integer here
				// for comparison.
				recId = KSUtil.getInteger(currentRecId + "");
			}
			// The receivers come as a HashMap keyed by colleague id. Other map types fail the cast
			// and are logged.
			Set<Integer> colleagueIds = ((HashMap<Integer, Object>) bean.getReceiverIds()).keySet();

			for (Integer colleagueId : colleagueIds) {
				// One append per matching key. A map key appears only once, so at most one append
				// happens.
				if (colleagueId != null && colleagueId.equals(recId) && viewMode == 1) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							String message = HtmlUtil.parseHtmlMessage2Div(bean, 2);
							messagePanel.getRecordPanel().appendHtml(message);//消息写入浏览器窗口
						}
					});
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("\u6536\u5230\u6d88\u606f - \u6211\u53d1\u9001\u7ed9\u540c\u4e8b\u7684\u6d88\u606f", new ClientException(9600, e));
		}
	}

	/**
	 * 收到消息 - 同事发送给我的消息
	 */
	public void handleMessageFromColleague(final MessageBean bean) {
		// Shows a colleague's message when that colleague is shown on tab 1. Otherwise the
		// colleague's row in the list is refreshed.
		try {
			Integer recId = null;
			if (currentRecId != null) {
				recId = KSUtil.getInteger(currentRecId + "");
			}
			// A null sender id makes the equals call throw, and the throwable is logged.
			final Integer senderId = NumberUtils.object2Integer(bean.getSenderId());
			//对该同事的消息对话当前正在展示的是当前消息聊天，浏览器窗口append消息
			if (senderId.equals(recId) && viewMode == 1) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						String message = HtmlUtil.parseHtmlMessage2Div(bean, 2);
						messagePanel.getRecordPanel().appendHtml(message);//消息写入浏览器窗口
					}
				});
			} else {
				//对该同事的消息对话不是当前正在展示的是当前消息聊天,刷新当前聊天列表
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						verShell.getKsDialogList().updateFellowState(senderId);
					}
				});
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("\u6536\u5230\u6d88\u606f - \u540c\u4e8b\u53d1\u9001\u7ed9\u6211\u7684\u6d88\u606f", new ClientException(9600, e));
		}
	}

	/**
	 * 发送我的消息到之前的访客给的 我的消息 ，检查是否超时
	 * 
	 * @param timeOutSecond
	 *            消息发送总超时时间
	 * @param showReSendBtn
	 *            是否显示重发按钮
	 * @param systemTime
	 *            时间差（秒）
	 * @param vCsId
	 *            该访客的客服id
	 */
	public void checkSendTimeout(final int second, final int timeOutSecond, final boolean showReSendBtn, final String systemTime, final Long vCsId) {
		// Checks, in a Job, this CS's unsent records for the timeout. Each record older than the
		// limit is marked status 14 with a resend icon when resend buttons are enabled. Younger
		// records are resent when the visitor's status allows it, and others are marked 14. The
		// parameter second is not read.
		Job job = new Job("checkMySendMessageForVisitorTimeOut") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					//查询接待该访客未发出的我的消息
					List<TdDialogRecordForm> recordList = localDBService.findTimeoutTempRecords(vCsId.intValue());
					// Only records of the CS id vCsId are checked. It must be non-null.
					if (recordList != null && recordList.size() > 0) {
						//检查以前发给访客的消息的状态
						for (TdDialogRecordForm record : recordList) {
							if (record != null) {
								Long recId = record.getRecId();
								Long localId = record.getLocalId();
								String content = record.getRecContent();
								Date startDate = record.getAddTime();
								// Records without an add time cannot be aged and are skipped.
								if (startDate == null) {
									continue;
								}

								// Elapsed seconds on the server-adjusted clock. Example: offset 0
								// and added 70 s ago gives 70, so with a limit of 60 and resend
								// buttons on it is marked as timed out.
								long sendTimeOut = (new Date(System.currentTimeMillis() + Long.parseLong(systemTime) * 1000L).getTime() - startDate.getTime()) / 1000L;
								PrintInfoUtil.printTask(
									"\u53d1\u7ed9" + recId + "\u7684\u6d88\u606f\uff1a\"" + content + "\"  \u53d1\u9001\u8d85\u65f6\u4e86\uff0c \u5f53\u524d\u8d85\u65f6\u603b\u65f6\u95f4\uff1a" + sendTimeOut + " \u5141\u8bb8\u603b\u8d85\u65f6\u65f6\u95f4\uff1a" + timeOutSecond + " localId: " + localId);

								// With resend buttons off, every record goes to the resend branch,
								// whatever its age.
								if (showReSendBtn && sendTimeOut >= timeOutSecond) {
									//更新消息为超时状态
									localDBService.updateTempRecordStatus(recId, localId, null, Integer.valueOf(14), 2);
									//更新浏览器窗口，显示重发按钮
									if (showReSendBtn && recId.equals(currentRecId) && localId != null && viewMode == 1) {
										// syncExec waits until the icon is added before the next
										// record is handled.
										Display.getDefault().syncExec(new Runnable() {
											@Override
											public void run() {
												messagePanel.getRecordPanel().executeScript("addReSendIcon('" + localId + "')");
											}
										});
									}
								} else {
									//重发消息到访客
									//先进行访客相关信息的初始化

									BaseVisitorInfoForm vinfo = localMemoryService.getVisitorInfo(recId);
									// The status comes from memory, or from the list cache when
									// the visitor is not in memory.
									Integer status = null;
									if (vinfo == null) {
										vinfo = getLastVListInfo(recId);
										if (vinfo != null) {
											status = vinfo.getBaseCurStatus();
										}
									} else {
										status = vinfo.getBaseCurStatus();
									}

									// Statuses 1, 5 and 6 are resent with the original content,
									// add time and local id. Any other status or an unknown
									// visitor marks the record 14 instead.
									if (vinfo != null && (NumberUtils.isEqualsInt(status, 1) || NumberUtils.isEqualsInt(status, 5)
										|| NumberUtils.isEqualsInt(status, 6))) {
										Map<String, Object> paramMap = new HashMap<String, Object>();
										paramMap.put("content", content);
										paramMap.put("addLocalId", localId);
										paramMap.put("checkLocalId", localId);

										// The same local id is used for adding and for checking,
										// so the resend replaces the old record instead of
										// creating a new one.
										SocketCtrl.getInstance().resendMessageToVisitor(vinfo, startDate, paramMap, localId);
									} else {
										//更新消息为超时状态
										localDBService.updateTempRecordStatus(recId, localId, null, Integer.valueOf(14), 2);
									}
								}
							}
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("\u68c0\u6d4b\u53d1\u7ed9\u8bbf\u5ba2\u7684\u6d88\u606f\u7684\u8d85\u65f6\u65f6\u95f4", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public void sendMessage2() {
		// Nothing is sent without a selected conversation.
		if(currentRecId==null){
			return;
		}
		try {
			// Direct sending is allowed for a visitor in status 4, or in status 2 owned by this
			// agent. sendflag records that choice.
			boolean sendflag = false;
			TdVisitorInfoForm tdv = null;
			//状态为4，或由本人接待且状态为2的访客，可直接发送
			if (flitterMode == 1) {

				// The form taken here is also passed on, even when it does not allow direct
				// sending.
				TdVisitorInfoForm vinfo = localMemoryService.getVisitorInfo(currentRecId);
				tdv = vinfo;
				if (vinfo != null) {
					Integer status = vinfo.getCurStatus();
					boolean isSameCs = NumberUtils.isEqualsInt(myInfo().getBaseCustomerId(), vinfo.getBaseCurCsId());
					boolean isVisitor = NumberUtils.isEqualsInt(status, 2);
					boolean isCurrentVisitor = isSameCs && isVisitor;
					boolean isRobotVisitor = NumberUtils.isEqualsInt(status, 4);

					if (isRobotVisitor || isCurrentVisitor) {
						sendflag = true;
					}
				}
			}

			// When direct sending is not allowed, the send arrow must be enabled. A disabled arrow
			// blocks the send.
			if (!sendflag && !messagePanel.getSendArrow().getEnabled()) {
				return;
			}
			final TdVisitorInfoForm tdVisitorInfoFormFinal = tdv;
			final boolean sendflag_ = sendflag;

			// The editor content arrives later through the editor callback; tdv and sendflag are
			// the values taken at click time and are not re-evaluated. Errors in the callback are
			// dropped.
			messagePanel.getEditor().getStyledContent(new KsCommCommand() {
				@Override
				public void doCallback(Object obj) {
					String content = KSUtil.getString(obj);
					sendHtmlContent(tdVisitorInfoFormFinal, sendflag_, content);
				}

				@Override
				public void doException(Throwable e) {
				}
			});

		} catch (Throwable e) {
			PrintInfoUtil.print("\u53d1\u9001\u6d88\u606f - \u6d88\u606f\u5224\u65ad", e);
		}
	}

	private void sendHtmlContent(TdVisitorInfoForm tdVisitorInfoFormFinal, boolean sendflag, String htmlStr) {
		try {
			// Bare URLs become anchors before any length is measured, so the added tags count
			// toward the 4000-byte limit.
			htmlStr = wrapUrlsInAnchors(htmlStr);

			PrintInfoUtil.print("\u6dfb\u52a0\uff08\u8f6c\u6362\uff09\u94fe\u63a5\u5730\u5740:" + htmlStr);

			String textStr = "";
			boolean isResource = false;
			// A message with an img or iframe src keeps its full HTML for the checks. Without one
			// it is reduced to trimmed plain text.
			Pattern pattern = Pattern.compile("(?ims)(<(img|iframe)[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)");
			Matcher matcher = pattern.matcher(htmlStr);
			if (matcher.find()) {
				isResource = true;
			}

			if (isResource) {
				textStr = htmlStr;
			} else {
				textStr = HtmlUtil.Html2Text(htmlStr).trim();
			}

			// Measured on the HTML, not the text, and only when both are non-empty. Example:
			// "<p>你好</p>" is 3 + 6 + 4 = 13 UTF-8 bytes.
			long msgLength = 0;
			if (KSUtil.isNotEmpty(htmlStr) && KSUtil.isNotEmpty(textStr)) {
				msgLength = EncodingUtil.getBytes(htmlStr, "UTF-8").length;
			}
			PrintInfoUtil.print("\u53d1\u9001\u6d88\u606f - \u6d88\u606f\u5224\u65ad html:" + htmlStr + "  \u957f\u5ea6:" + htmlStr.length() + "  \u8f6c\u6362\u540e\u7684\u957f\u5ea6:" + msgLength);

			KSArrowBtn ksBtn = messagePanel.getSendArrow();
			// Over 4000 bytes shows the "too long" tip and stops.
			if (msgLength > 4000) {
				messagePanel.showSendTip(ksBtn, Messages.message_sedn_max);
				return;
			}
			// An empty message, or one equal to the placeholder word, shows the "too short" tip.
			if (msgLength < 1 || Messages.word_auxiliary.equals(textStr)) {
				messagePanel.showSendTip(ksBtn, Messages.message_sedn_min);
				return;
			}
			// The shield word check may show its own tip. When it refuses the message, nothing is
			// sent and the input is kept.
			if (!isContentAllowed(tdVisitorInfoFormFinal, messagePanel.getContentComposite(), htmlStr)) {
				return;
			}

			//同事消息
			if (flitterMode == 2) {
				// Colleague path: the selection id is the colleague's customer id.
				Integer recId = KSUtil.getInteger(currentRecId + "");
				// A colleague in status 4 needs a one-time confirmation. Declining stops the send
				// and keeps the draft.
				if (localMemoryService.getCustInfoById(recId).getBaseStatus().intValue() == 4) {
					if (!confirmedOfflineIds.contains(recId)) {
						KSConfirmDialog confirmDialog = new KSConfirmDialog(null, Messages.message_send, Messages.message_send_offline);
						confirmDialog.open();
						if (confirmDialog.isConfirmed()) {
							confirmedOfflineIds.add(recId);
							draftContents.remove(currentRecId);
						} else {
							return;
						}
					}
				} else {
					// Any other status forgets an earlier confirmation, so the next status-4 send
					// asks again.
					confirmedOfflineIds.remove(recId);
					draftContents.remove(currentRecId);
				}
				// A null list sends to the shown colleague only.
				sendMessageToColleague(htmlStr, null);
			} else {
				// A linkable text goes out as a link card, but only when isRobotAvailable accepts
				// the visitor.
				boolean isRequest = KSUrldoc.getInstance().isLinkable(textStr);
				if (isRequest && isRobotAvailable(tdVisitorInfoFormFinal)) {
					sendUrlDocMessage(htmlStr, textStr);
				} else {
					TdVisitorInfoForm vinfo = localMemoryService.getVisitorInfo(currentRecId);
					// Direct-send path: needs the earlier permission and the visitor in memory
					// now.
					if (sendflag && vinfo != null) {
						String differSeconds = myDao.getDifferSeconds();
						Date beforeTime = new Date(new Date().getTime() + Long.parseLong(differSeconds) * 1000L);

						MessageBean bean = new MessageBean();
						int msgType = 0;
						String returnType = null;
						Boolean isRobot = vinfo.getIsRobotReceive();
						Integer baseCurCsId = vinfo.getBaseCurCsId();
						// A robot-received conversation whose CS id is not a robot uses type 10
						// when config a_robot_deposit_v is 1 and type 38 otherwise. Every other
						// conversation uses type 10.
						if (KSUtil.isTrue(isRobot) && !mainCtrl.getDialogListCtrl().isRobotById(baseCurCsId)) { //机器人接待
							Integer openIntelligent = myDao.getIntegerConfigValue("a_robot_deposit_v");
							boolean flag = (Objects.nonNull(openIntelligent) && NumberUtils.isEqualsInt(openIntelligent, 1));
							if (flag) {
								msgType = 10;
							} else {
								msgType = 38;
							}
							// The subtype carries the config value as a string, or null when it is
							// unset.
							returnType = NumberUtils.object2String(openIntelligent);
						} else {
							msgType = 10;
						}
						bean.setActionType(1);
						bean.setSenderId(myInfo().getBaseCustomerId());
						bean.setSenderName(myInfo().getBaseNickName());
						bean.setSiteId(vinfo.getSiteId());
						bean.setReceiverIds(new String[] { vinfo.getRecId().toString() });
						bean.setMsgContent(htmlStr);
						bean.setMsgType(msgType);
						bean.setSendTime(beforeTime);
						bean.setSubType(returnType);

						String languageType = KSUtil.getNowTimeString();
						bean.setLanguageType(languageType);

						// Rendered locally before the socket send, so the agent sees the message
						// at once.
						String message = HtmlUtil.parseHtmlMessage2Div(bean, 2);
						messagePanel.getRecordPanel().appendHtml(message);
						// Recording the sent HTML also stops later keyword recommendations for
						// this conversation.
						keywordMap.put(vinfo.getRecId(), htmlStr);

						//如果是邀请或者转接状态，先受邀再发
						Integer status = vinfo.getBaseCurStatus();
						// A visitor in status 4 is accepted first and one in status 2 has its
						// transfer accepted first, so the send reaches an active dialog.
						if (NumberUtils.isEqualsInt(status, 4)) {
							SocketCtrl.getInstance().acceptChat(vinfo.getRecId());
						} else if (NumberUtils.isEqualsInt(status, 2)) {
							SocketCtrl.getInstance().acceptTransfer(vinfo.getRecId());
						}
						SocketCtrl.getInstance().sendMessageToVisitor(vinfo.getRecId(), bean);

						clearInput();

						PrintInfoUtil.print("  \u5220\u9664\u5df2\u53d1\u9001\u7684\u6d88\u606f  lastRecId :  " + currentRecId);
						if (currentRecId != null && draftContents.containsKey(currentRecId)) {
							draftContents.remove(currentRecId);
						}


						// Posted to the UI thread, which then waits 200 ms before focusing and
						// sending the typing notice.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								scheduleRefresh();
							}
						});

						// Returns before the recommendation counting at the end of the method, so
						// the direct path never counts a chosen recommendation.
						return;
					} else {
						//发送消息到访客
						sendAssistedInputStatistic(htmlStr);
						// The general path records the assist statistic, then sends. A failed send
						// stops before the input is cleared.
						boolean hasSend = sendMessageToVisitor(htmlStr);
						if (!hasSend) {
							return;
						}
					}
				}
			}

			// Reached after the colleague, link card and general paths.
			clearInput();

			// A chosen recommendation is counted once with the text actually sent, then forgotten.
			if (pendingRecommendForm != null) {
				String word = pendingRecommendForm.getRecommendSWReply();
				countSensitiveWordSend(pendingRecommendForm.getId(), word, htmlStr);
				pendingRecommendForm = null;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("\u53d1\u9001\u7f16\u8f91\u5668\u56de\u4f20\u7684\u5185\u5bb9", e);
		}
	}

	private void scheduleRefresh() {
		// After 200 ms the editor is refocused and typing notice 62 is sent for the current
		// conversation.
		Display.getDefault().timerExec(200, new Runnable() {
			@Override
			public void run() {
				focusEditorDefault();
				sendWriteOrStop(62);
			}
		});
	}

	private String saveBase64Image(String base64String) {
		try {
			// Expects a data URL such as "data:image/png;base64,AAA…": the part after the first
			// comma is decoded.
			String[] arr = base64String.split("\\,");
			String postfix = ".jpg";
			String path = FileUtil.getCapturePath() + "/" + System.currentTimeMillis() + postfix;
			// The MIME decoder accepts line breaks in the Base64 data.
			Base64.Decoder decoder = Base64.getMimeDecoder();
			byte[] bytes = decoder.decode(arr[1]);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			BufferedImage bi = ImageIO.read(bais);
			File f = new File(path);
			// replaceFirst treats "." as a regex that matches the first character, so ".jpg"
			// becomes "jpg". The decoded image is written as JPEG to a file named by the current
			// time.
			ImageIO.write(bi, postfix.replaceFirst(".", ""), f);
			return path;
		} catch (IOException e) {
			PrintInfoUtil.print("\u628a\u56fe\u7247base64 \u8f6cimg \u8def\u5f84", e);
		}

		// Returned only after an IOException, which is logged.
		return null;
	}

	private boolean isContentAllowed(BaseVisitorInfoForm tdVisitorInfoForm, final Composite content, String htmlStr) {
		// The shield config matched for this visitor on the PC channel is checked first.
		OcSensitiveWordsForm shieldConfig = localMemoryService.matchSensitiveWord(tdVisitorInfoForm, OcConstant.ChannelTypeEnum.N6_CHANNEL_PC.getCode());
		boolean allow = checkShieldWords(shieldConfig, content, htmlStr);
		// The general shield config is checked only when the first allowed the text. Both must
		// allow it.
		if (allow) {
			return checkShieldWords(localMemoryService.getSensitiveWord(), content, htmlStr);
		}
		return allow;
	}

	private boolean checkShieldWords(OcSensitiveWordsForm shieldConfig, final Composite source, String content) {
		try {
			// Allowed when there is no content or no config, the feature is off, the plain text is
			// empty, or no word list exists. An exception also allows the text.
			if (content == null || shieldConfig == null) {
				return true;
			}
			boolean shieldSWEnable = KSUtil.getBoolean(shieldConfig.getShieldSWEnable());
			if (!shieldSWEnable) {
				return true;
			}
			// Matching runs on the text with HTML removed, so tags and attribute values are not
			// matched.
			String plainContent = HtmlUtil.Html2Text(content);
			if (KSUtil.isEmpty(plainContent)) {
				return true;
			}
			List<String> shieldWords = shieldConfig.getShieldSWords();
			if (shieldWords == null) {
				return true;
			}

			// Returns false after showing a warning when any word matched.
			return showSensitiveWordWarning(source, plainContent, shieldWords, shieldConfig.getId());
		} catch (Exception e) {
			PrintInfoUtil.print("html\u8fc7\u6ee4\u654f\u611f\u8bcd", e);
		}
		return true;
	}

	private boolean showSensitiveWordWarning(final Composite source, String content, List<String> shieldWords, final Integer sensitiveWordsId) {
		StringBuffer msg = new StringBuffer();
		final int size = shieldWords.size();
		if (shieldWords != null && size > 0) {
			StringBuffer matched = new StringBuffer();
			msg.append("\u5f53\u524d\u6d88\u606f\u5305\u542b\u5c4f\u853d\u654f\u611f\u8bcd[");
			// Every listed word contained in the text is collected. An empty word in the list
			// matches any text.
			for (String shieldWord : shieldWords) {
				// Example: words "abc,xyz" and text "1abc2" give matched "abc".
				if (content.contains(shieldWord) || content.equals(shieldWord)) {
					if (matched.length() > 0) {
						matched.append(",");
					}
					matched.append(shieldWord);
				}
			}
			msg.append(matched.toString());
			// Matched words are reported to the server in a Job, which returns at once when
			// nothing matched.
			uploadSensitiveWords(matched.toString(), sensitiveWordsId);
			if (matched.length() > 0) {
				msg.append("]\uff0c\u65e0\u6cd5\u6210\u529f\u53d1\u9001");
			}

			if (matched.length() > 0) {
				final String message = msg.toString();
				// The warning tip is anchored on the source composite. Closing it refocuses the
				// editor.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						messagePanel.showAutoTipAt(source, message, 4, new Listener() {
							@Override
							public void handleEvent(Event event) {
								focusEditorDefault();
							}
						});
					}
				});

				// Refuses the send. Callers stop without clearing the input.
				return false;
			}
		}
		return true;
	}

	private void uploadSensitiveWords(final String matched, final Integer sensitiveWordsId) {
		if (KSUtil.isEmpty(matched)) {
			return;
		}

		// Posts one use of the matched words, as word type 3 with use count 1, under the company
		// of the general shield config.
		Job job = new Job("uploadWords") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					OcSensitiveWordsDetailForm detailForm = new OcSensitiveWordsDetailForm();
					detailForm.setWord(matched);
					detailForm.setWordType(3);
					detailForm.setCompId(localMemoryService.getSensitiveWord().getCompId());
					detailForm.setSensitiveWordsId(NumberUtils.object2Long(sensitiveWordsId));
					detailForm.setUseTimes(1);

					String url = Httptools.getCoreUrlValidate("sensitiveWords_useTimes_add");
					Object obj = Httptools.excutePostWithJson(url, JSONObject.fromObject(detailForm).toString());
					if (obj != null) {
						KsMessage msg = FastjsonUtils.newInstance().gsonToBean(KSUtil.getString(obj), KsMessage.class);
						// Any code other than 8 is thrown as ServerException and only logged.
						if (msg.getCode() != 8) {
							throw new ServerException(msg.getCode());
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("\u4e0a\u62a5\u654f\u611f\u8bcd", e);
				}
				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}
	
	/**最后活动时间：recId -> time*/
	private Map<Long, Date> lastActiveTimes = new ConcurrentHashMap<Long, Date>();

	private void sendBlockedWordNotice(String sensitiveWord){
		if(KSUtil.isEmpty(sensitiveWord)){
			return;
		}
		// Shows a blocked-word system message for the current conversation after 1100 ms. The path
		// depends on the visitor form type.
		Job job = new Job("showNotSendWords") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					MessageBean messageBean = new MessageBean();

					// The conversation is read when the job runs, so a switch during the 1100 ms
					// delay changes the target.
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

					// A TdVisitorInfoForm gets message type 3. SDK forms and other forms get cs
					// type "3" and go through their own controllers first.
					if(visitorInfo instanceof TdVisitorInfoForm){
						messageBean.setMsgType(3);
					} else if (visitorInfo instanceof SdkTdVisitorInfoForm) {
						messageBean.setCsType(KSUtil.getString(Integer.valueOf(3)));
						KSSDKCtrl.getInstance().postReceivedMessage(messageBean);
					} else {
						messageBean.setCsType(KSUtil.getString(Integer.valueOf(3)));
						KSMicroCtrl.getInstance().handleMessage(messageBean);
					}
					// Every branch ends in receiveSystemMessage.
					SocketCtrl.getInstance().receiveSystemMessage(messageBean);
				}catch(Exception e){
					PrintInfoUtil.print("发送消息 - 发送消息给访客(发送并直接显示在界面上)",e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule(1100);
	}
	
	/**
	 * Cached once per process from the increment service and never refreshed.
	 */
	private static Boolean auxiliaryEnabled;
	
	//发送辅助输入的记录
	private void sendAssistedInputStatistic(final String sendMsg){
		// Checked once. A value of false makes every later call return at once.
		if(auxiliaryEnabled == null){
			auxiliaryEnabled = localMemoryService.hasIncrementService(IncrementServices.AF_PCAUXILIARY.name());
		}
		if(!auxiliaryEnabled){
			return;
		}
		Job job = new Job("sendauxiliatyStatistic") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					// The statistic carries the sent text without HTML and a server-adjusted time
					// in milliseconds as utterance id.
					String text = HtmlUtil.Html2Text(sendMsg).trim();
					String realDifferTime = ResourceInterface.myDao.getDifferSeconds();
					Date sendTime = new Date(System.currentTimeMillis() + Long.parseLong(realDifferTime) * 1000);
					//发送
					Map params = new HashMap();
					// With no suggestion selected (empty assistedInput), a record statistic is
					// sent for the current conversation.
					String coreUrl = "cc_ro_robotAssistedInput";
					//发了没选
					if(KSUtil.isEmpty(assistedInput)){
						// The current conversation is read when the job runs.
						params.put("recId", currentRecId);
						params.put("client_id", currentRecId);
						params.put("utterance_id", sendTime.getTime());
						params.put("utterance", text);
						params.put("source", 1);
						params.put("type", "record");
					}else{
						// With a suggestion selected, a match statistic is sent instead.
						coreUrl = "cc_ro_sendAssistedResult";
						// Example: "ans§123§x§question" gives selected answer "ans", conversation
						// 123 and utterance "question"; part 2 is not used.
						String[] temp = assistedInput.split("§");
						// Fewer than four parts make the indexing throw, and the throw is logged.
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
					// Any code other than 8 is thrown and only logged.
					KsMessage msg = (KsMessage) Httptools.requestCore(coreUrl, params);
					if(msg.getCode() != 8){
						throw new ServerException(msg.getCode());
					}
					msg.getBean();
				}catch(Exception e){
					PrintInfoUtil.print("发送辅助输入的内容",e);
				}finally{
					// Cleared in finally, so one selection is reported with one send only.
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
					// Send type "1" when the sent text equals the selected suggestion, "2" when
					// another suggestion was selected, and "0" when none was.
					String sendType = "0";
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
					
					// Posted to the validated core URL. Any code other than 8 is thrown and only
					// logged.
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
		// Sends editor HTML to the current visitor. It returns false when nothing could be sent
		// and true once handed to the send path. An exception caught and logged in the outer try
		// also yields true.
		if(currentRecId == null){
			return false;
		}
		try {
			PrintInfoUtil.print("发送消息 - 发送消息给访客(发送并直接显示在界面上) lastRecId:" + currentRecId);
			// 获取访客信息
			TdVisitorInfoForm visitorInfo = localMemoryService.getTdVisitorInfo(currentRecId);
			//内存中没有时从访客列表获取
			if(visitorInfo == null){
				// From the list cache the visitor's local dialog record files are deleted before
				// sending.
				BaseVisitorInfoForm vistorListInfo = getLastVListInfo(currentRecId);
				if(vistorListInfo instanceof TdVisitorInfoForm){
					visitorInfo = (TdVisitorInfoForm) vistorListInfo;
					localFileService.deleteDialogRecords(myInfo().getBaseCompId(), visitorInfo.getBaseRecId());
				}
			}
			if (visitorInfo == null) {
				return false;
			}

			// Server-adjusted send time. The offset must parse as a long.
			String realDifferTime = myDao.getDifferSeconds();
			Date sendTime = new Date(new Date().getTime() + Long.parseLong(realDifferTime) * 1000);

			MessageBean messageBean = new MessageBean();
			// Defaults are type 10 with record flag 2.
			int msgType = 10;
			Integer sendFlag = 2;
			String subType = null;

			Boolean isRobotReceive = visitorInfo.getIsRobotReceive();
			Integer baseCurStatus = visitorInfo.getBaseCurStatus();
			Integer baseCurCsId = visitorInfo.getBaseCurCsId();

			//根据访客状态和接待方确定消息类型
			if(NumberUtils.isEqualsInt(baseCurStatus, 5) || NumberUtils.isEqualsInt(baseCurStatus, 6)){
				// Status 5 or 6 sends type 811 with record flag 9.
				msgType = 811;
				sendFlag = 9;
			} else if (!KSUtil.isTrue(isRobotReceive) || mainCtrl.getDialogListCtrl().isRealCustomer(baseCurCsId)) {
				msgType = 10;
			} else {
				// A robot conversation without a real customer follows config a_robot_deposit_v: 1
				// gives type 10 and anything else 38, and the value also goes out as subtype.
				Integer robotChatStore = myDao.getIntegerConfigValue("a_robot_deposit_v");
				boolean storeAllow = Objects.nonNull(robotChatStore) && NumberUtils.isEqualsInt(robotChatStore, 1);
				msgType = storeAllow ? 10 : 38;
				subType = NumberUtils.object2String(robotChatStore);
			}
			
			// The time string is both the bean's languageType and, as a number, the local id of
			// the duplicate check.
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
			
			// Built from the content, visitor, site and time, to be compared with the last message
			// sent.
			KSMessageFrom messageFrom = new KSMessageFrom();
			messageFrom.setRecId(visitorInfo.getRecId());
			messageFrom.setSenderName(messageBean.getSenderName());
			messageFrom.setMsgContent(sendMsg);
			messageFrom.setSiteId(visitorInfo.getSiteId());
			messageFrom.setSendTime(sendTime);
			messageFrom.setLocalId(KSUtil.getLong(nowTimeString));
			//对比留言或者消息是否重复
			if(messageFrom.compare(lastSentMessage)){
				// A repeat of the previous send is refused with the "too often" tip. It still
				// becomes the stored message, so a third repeat is refused too.
				lastSentMessage = messageFrom;
				//过于频繁,请稍后再试.
				messagePanel.showSendTip(messagePanel.getSendArrow(), Messages.message_sedn_tooOften);
				return false;
			}
			lastSentMessage = messageFrom;
			
			//获取发送的html文本
			String html = sendMsg;
			// Every img src in the HTML is examined as a possible local file to upload.
			Pattern pattern = Pattern.compile("(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)");
			Matcher matcher = pattern.matcher(html);
			List<String> images = new ArrayList<String>();
			long nowImageSize = 0L;
			Map<String,String> replaceMaps = new HashMap<String, String>();
			// Each src is tried once. Broken or unreadable paths are logged or skipped.
			while (matcher.find()) {
				String imageName = StringUtils.trimToNull(matcher.group(2));
				if (imageName != null) {
					try {
						File localImage = null;
						String fileName = imageName.replace("file:///", "");
						String localPath = URLDecoder.decode(fileName, "utf-8");
						PrintInfoUtil.print("本地图片："+ localPath);
						// A path already collected is not counted twice.
						if (!images.contains(localPath)) {
							if(localImage == null){
								localImage = new File(localPath);
							}
							if (localImage.exists() && localImage.canRead()) {
								// A file whose upload path is cached is swapped for that path in
								// the HTML and not uploaded again.
								String key = getUploadedFileKey(localImage);
								if(key != null){
									replaceMaps.put(matcher.group(2), key);
									continue;
								}
								// Only new uploads count toward the image count and total byte
								// size.
								images.add(localPath);
								nowImageSize += localImage.length();
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
			}

		    // The cached server paths replace the local src values in the bean's content.
		    if(replaceMaps.size() > 0){
		        for (Map.Entry<String, String> entry : replaceMaps.entrySet()) {
		        	html = html.replace(entry.getKey(), entry.getValue());
				}
			    messageBean.setMsgContent(html);
		    }

			// Messages with new images take the upload path and return from inside this block.
			if(images.size() > 0){
				// The size limit is getAllowFileSize() megabytes, e.g. 3 gives 3 * 1024 * 1024 =
				// 3,145,728 bytes.
				long maxImageSize =  MainCtrl.getInstance().getMessageCtrl().getAllowFileSize() * 1024 * 1024;
				// More than maxImageCount new images, or more bytes in total than the limit,
				// refuses the send. Example: 6 images with the limit of 5 is refused.
				if(images.size() > maxImageCount || nowImageSize > maxImageSize){
					String msg = "超过截图发送限制：数量：" + maxImageCount + "<-->" + images.size() + " 总大小：" + maxImageSize + "<-->" + nowImageSize;
					PrintInfoUtil.print(msg);
					messagePanel.showSendTip(messagePanel.getSendArrow(), Messages.message_send_imgsize);
					return false;
				}
				// The upload runs later on the UI thread, with the images collected here.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						sendScreenshot(messageBean,images);
					}
				});

				// The record is formatted and saved locally before the upload job has run.
				MessageBean sentBean = sendFormattedMessage(messageBean, sendFlag, new String[]{visitorInfo.getRecId().toString()});

				Integer myCustomerId = myInfo().getBaseCustomerId();

				// The conversation is marked as served by this agent with status 2.
				localMemoryService.setCustStatus(currentRecId,myCustomerId,Integer.valueOf(2));

				try {
					// 加入列表
					SocketCtrl.getInstance().saveLocalToVisitor(currentRecId,sentBean,false);
					// The list and recent contacts show the message and its time.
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
				return true;
			}

			// Text-only messages are formatted and recorded first.
			sendFormattedMessage(messageBean, sendFlag, new String[]{visitorInfo.getRecId().toString()});


			// Measured on the bean content after cached src replacement. Over 4000 UTF-8 bytes
			// shows the tip and returns false.
			byte[] bytes = EncodingUtil.getBytes(KSUtil.getString((Object) messageBean.getMsgContent()), "UTF-8");
			int size = bytes.length;
			PrintInfoUtil.print("发送消息 - 消息判断 html  转换后的长度:" + size);
			if (size > 4000) {
				KSArrowBtn arrow = messagePanel.getSendArrow();
				messagePanel.showSendTip(arrow, Messages.message_sedn_max);
				return false;
			}

			// Passed to addUnreadMessage together with the current conversation.
			KSVisistorCtrl.getInstance().addUnreadMessage(currentRecId, messageBean);
			
			//新添加客户发言的时间戳
			visitorInfo.setCustomerLocalTime(System.currentTimeMillis());

			final MessageBean bean = messageBean;
			// The socket send and the follow-up list work run in a Job. currentRecId is read when
			// it runs.
			Job job = new Job("sendMessageToVisitor") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						SocketCtrl.getInstance().sendMessageToVisitor(currentRecId,bean);
						
						Integer myCustomerId = myInfo().getBaseCustomerId();
						
						localMemoryService.setCustStatus(currentRecId,myCustomerId,Integer.valueOf(2));
						
						// Not on tab 1: the record window opens, the tab index becomes 1, and
						// after 100 ms the visitor is shown again.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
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
							// The sent conversation's draft is removed, so switching back does not
							// restore sent text.
							if (draftContents.containsKey(currentRecId)) {
								draftContents.remove(currentRecId);
							}
						}
						
						// May select the visitor that has been idle longest. See
						// removeStalestDialog.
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
		
		return true;
	}

	public String getUploadedFileKey(File file){//从存放已发送的对象中寻找
		// Looks up a cached server path by the file's MD5. Null means the file must be uploaded. A
		// new cache entry is added for a file seen for the first time.
		String fileMd5 = MD5.encodeBigFileByName(file, "MD5");
		if(fileMd5 != null){
			// The list for this MD5 is created on first sight.
			List<UploadFile> list = uploadCache.get(fileMd5);
			if(list == null){
				list = new ArrayList<UploadFile>();
				uploadCache.put(fileMd5, list);
			}
			// Entries are matched by File, compared through File.equals.
			for (UploadFile it : list) {
				if(file.equals(it.file)){
					// Matching MD5: the entry is refreshed and its path returned, which stays null
					// until an upload has succeeded.
					if(fileMd5.equals(it.fileName)){
						it.uploadTime = new Date();
						return it.filePath;
					}
					// Differing MD5: the entry is reset and null is returned, so the file is
					// uploaded again.
					it.fileName = fileMd5;
					it.filePath = null;
					return null;
				} else {
					continue;
				}
			}
			// First sight of this file: the new entry has no path, so null is returned and the
			// file is uploaded.
			UploadFile uploadFile = new UploadFile();
			uploadFile.fileName = fileMd5;
			uploadFile.file = file;
			list.add(uploadFile);
			return uploadFile.filePath;
		}
		return null;
	}
	
	/**
	 * Last message handed to sending, used by sendMessageToVisitor to refuse an identical repeat.
	 */
	private KSMessageFrom lastSentMessage;
	
	private void removeStalestDialog(Long recId){
		try {
			// Only active with config a_ndia_v.
			if (!myDao.getBooleanConfigValue("a_ndia_v")) {
				return;
			}
			// The conversation just answered leaves the idle map.
			Date date = lastActiveTimes.get(recId);
			if (date != null) {
				lastActiveTimes.remove(recId);
			}
			Long maxTime = 0L;
			Long child = null;
			long now = System.currentTimeMillis();
			// Finds the entry with the longest time since its stored date. An empty map leaves
			// child null.
			for (Long time : lastActiveTimes.keySet()) {
				long stopTime = now - lastActiveTimes.get(time).getTime();
				if (stopTime > maxTime) {
					maxTime = stopTime;
					child = time;
				}
			}

			// Nothing is selected when no candidate exists or the candidate is the conversation
			// just answered.
			if (child == null || child == recId) {

			} else {
				// 选中最久未活动的访客
				KSDialogList ksDialogList = verShell.getKsDialogList();
				BaseVisitorInfoForm visitorInfo = localMemoryService.getTdVisitorInfo(child);
				Integer curStatus = visitorInfo.getBaseCurStatus();
				// The candidate is selected only when its status is 1. It leaves the map either
				// way.
				if (NumberUtils.isEqualsInt(curStatus, 1) ){
					ksDialogList.selectVisitorById(child);
				}
				lastActiveTimes.remove(child);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("设置选中的下一个访客", e);
		}
	}
	/**
	 * 重新发送消息至访客
	 * @param localId 本地消息编号
	 */
	public void resendMessageToVisitor(final Long localId){
		// Resends one timed-out message of the current conversation in a Job. A null local id does
		// nothing.
		if(localId==null||"".equals(localId)) return;
		Job job = new Job("reSendMessageToVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Sets the socket idle time to 1 through setIdleSeconds before the resend.
					SocketCtrl.getInstance().setIdleSeconds(1);
					final Integer baseCustomerId = myInfo().getBaseCustomerId();
					final String baseNickName = myInfo().getBaseNickName();
					String differSeconds = ResourceInterface.myDao.getDifferSeconds();
					final Date date = new Date(new Date().getTime() + Long.parseLong(differSeconds) * 1000);
					// The record is looked up by the current conversation, the local id and record
					// flag 2. A missing record ends the job silently.
					final TdDialogRecordForm rec = localDBService.findResendRecord(currentRecId,localId,2);
					if (rec==null) {
						return Status.OK_STATUS; 
					}
					Long recId = rec.getRecId();
					if (recId==null) {
						return Status.OK_STATUS;
					}
					final TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(recId);
					// Only a visitor in status 1 gets the resend. Otherwise an info prompt appears
					// on tab 1.
					if(visitorInfo!=null&&NumberUtils.isEqualsInt(visitorInfo.getCurStatus(), 1)){
						//修改本次回话消息数据
						localDBService.updateResendRecord(currentRecId,localId);
						// On tab 1 the old resend marker is removed before the new copy is
						// appended.
						if(viewMode==1){
							Display.getDefault().syncExec(new Runnable(){
								public void run() {
									//控制页面的消息状态图标
									messagePanel.getRecordPanel().executeScript("delReSendMsg('"+localId+"')");
								}
							});
						}
						String reSendContent = rec.getRecContent();
						// The socket gets a map with the content and the local id under both keys,
						// so the server can pair the resend with the original.
						HashMap<String, Object> msgContents = new HashMap<String, Object>();
						msgContents.put("content",reSendContent);
						msgContents.put("addLocalId",localId);
						msgContents.put("checkLocalId",localId);
						
						final MessageBean msgBean = new MessageBean();
						msgBean.setActionType(1);
						msgBean.setSenderId(baseCustomerId);
						msgBean.setSenderName(baseNickName);
						msgBean.setSiteId(visitorInfo.getSiteId());
						msgBean.setReceiverIds(new String[]{recId.toString()});
						msgBean.setSendTime(date);
						msgBean.setLanguageType(KSUtil.getNowTimeString());
						/**
						 * 重新发送消息="发送消息+本地编号"
						 */
						msgBean.setMsgType(69);
						// Sent as message type 69 with the map as content.
						msgBean.setMsgContent(msgContents);
						MainClient.getInstance().sendMessage(msgBean);
						// After the socket hand-off the content is set back to plain text, which
						// is what is saved locally and rendered.
						msgBean.setMsgContent(reSendContent);
						SocketCtrl.getInstance().saveLocalToVisitor(recId,msgBean,false);
						if(viewMode==1){
							Display.getDefault().syncExec(new Runnable(){
								public void run() {
									//向聊天记录中添加消息
									String html = HtmlUtil.parseHtmlMessage2Div(msgBean,2);
									messagePanel.getRecordPanel().appendHtml(html);
								}
							});
						}
					}else{
						if(viewMode==1){
							Display.getDefault().syncExec(new Runnable(){
								public void run() {
									KSPromptDialog.showInfoShort(verShell , Messages.message_send_resend_err);
								}
							});
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("重新发送消息给访客",new ClientException(9600,e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 发送截图
	 * @param screenshotMsg 截图消息
	 * @param allSelectedFileName 要发送的图片全名
	 */
	public void sendScreenshot(final MessageBean screenshotMsg, final List<String> allSelectedFileName) {
		// Uploads images of the current conversation in a Job. The visitor must be in memory or in
		// the list cache, and a disabled send arrow blocks the upload.
		if(currentRecId==null) return;
		//判断当前visitor是否在访客列表中
		TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(currentRecId);
		if(visitorInfo==null){
			//判断当前visitor是否在最近访客列表中
			BaseVisitorInfoForm reVisitor = getLastVListInfo(currentRecId);
			if(reVisitor==null) return;
		}
		KSArrowBtn sendBtn = messagePanel.getSendArrow();
		// A disabled send arrow stops the upload. A missing arrow does not.
		if(sendBtn!=null&&!sendBtn.getEnabled()) return;
		Job job = new Job("sendFile") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> paramMap = new HashMap<String, Object>();
					// Receivers are cleared on the shared bean before BeanMap copies its
					// properties, so they are not posted.
					screenshotMsg.setReceiverIds(null);
					paramMap.putAll(new BeanMap(screenshotMsg));
					// Type 10 and the conversation id are set after the copy, so they win over the
					// bean's values.
					paramMap.put("msgType", 10);
					paramMap.put("recId",currentRecId);
					paramMap.put("isNewMsgType",true);
					// All files go in one request. The KsMessage reply carries a JSON array with
					// md5 and filePath per stored file.
					Object sendFileLog = Httptools.sendFileToBS("oc_vc_sendimg", allSelectedFileName, paramMap);
					//检查返回信息
					if(allSelectedFileName!=null&&allSelectedFileName.size()>0&&sendFileLog instanceof KsMessage){
						KsMessage ksMessage  = (KsMessage)sendFileLog;
						// Only a code-8 reply with a non-empty bean updates the cache. Failures
						// are logged.
						if(ksMessage.getCode()==8){
							String sendFileInfo = (String)ksMessage.getBean();
							if(!cn.jalsavel.utils.StringUtils.isEmpty(sendFileInfo)){
								JSONArray array = JSONArray.fromObject(sendFileInfo);
								Set<File> files = new HashSet<File>();
								for (String fileName : allSelectedFileName) {
									files.add(new File(fileName));
								}
								// Each returned md5 updates the cache entries for files of this
								// send.
								for (Iterator it = array.iterator(); it.hasNext();) {
									JSONObject json = (JSONObject)it.next(); 
									Object md5 = json.get("md5");
									if(md5!=null){
										List<UploadFile> uls = uploadCache.get(md5);
										if(uls!=null){
											for (UploadFile uf : uls) {
												
												// Removing from the set limits the update to one
												// entry per file of this send.
												if(files.remove(uf.file)){
													uf.uploadTime = new Date();
													uf.filePath = (String)json.get("filePath");
												}
											}
										}
									}
								}
								// Pruning starts only when more than 500 MD5 keys are cached.
								if(uploadCache.size()>500){
									Set<String> md5s = new HashSet<String>(uploadCache.keySet());
									// One hour ago: entries used before it are dropped. Entries
									// with no upload time are kept.
									long tm = System.currentTimeMillis()-3600000;
									for(String md5:md5s){
										List<UploadFile> uls = uploadCache.get(md5);
										if(uls!=null&&uls.size()>0){
											for(int i=0;i<uls.size();){
												UploadFile uf = uls.get(i);
												if(uf.uploadTime!=null&&uf.uploadTime.getTime()<tm){
													uls.remove(i);
												}else{
													i++;
												}
											}
										}
										// MD5 keys left without entries are removed.
										if(uls==null||uls.size()==0){
											uploadCache.remove(md5);
										}
									}
									
								}
							}
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("发送消息 - 发送截图",new ClientException(9600,e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	/**
	 * 发送消息给同事
	 * @param content 消息内容
	 * @param colleagueIds 接收消息的同事编号
	 */
	public void sendMessageToColleague(final String content,final List<Integer> colleagueIds) {
		// The selection id narrowed to a colleague id. It is used when no list is given.
		final Integer colleagueId = KSUtil.getInteger(currentRecId+"");
		PrintInfoUtil.print("发送消息 - 发送消息给同事(只需发送) colleagueId:"+colleagueId+"  customerOffLineMap:"+customerOffLineMap);
		Job job = new Job("sendMessageToColleager") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<Integer,Integer> customerStatus = new HashMap<Integer, Integer>();
					// A null list targets the shown colleague only. A given list targets each of
					// its ids.
					if(colleagueIds==null&&colleagueId!=null){
						// Ids marked by addPendingId are reported as status 4. Others use their
						// stored status, and 4 when unknown.
						if(customerOffLineMap.containsKey(colleagueId)){
							customerStatus.put(colleagueId, 4);
						}else{
							Integer status =4;
							BaseCustInfoForm cust = localMemoryService.getCustomerInfo(colleagueId);
							if(cust!=null){
								status = cust.getBaseStatus();
							}
							customerStatus.put(colleagueId, status);
						}
					}else if(colleagueIds!=null){
						for (Integer colleagueId : colleagueIds) {
							if(customerOffLineMap.containsKey(colleagueId)){
								customerStatus.put(colleagueId, 4);
							}else{
								Integer status =4;
								BaseCustInfoForm cust = localMemoryService.getCustomerInfo(colleagueId);
								if(cust!=null){
									status = cust.getBaseStatus();
								}
								customerStatus.put(colleagueId, status);
							}
						}
					}
					// The message goes out with each target's status. The record view is then
					// refreshed on the UI thread.
					SocketCtrl.getInstance().sendColleagueMessage(content,customerStatus);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							//刷新聊天页面
							refreshRecordView();
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print("发送消息 - 发送消息给同事(只需发送)",new ClientException(9600,e));
				}
				
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 发送文件消息服务器端
	 * @param baseVisitor 访客信息
	 * @param filePath 文件路径
	 * @param fileType 文件类型
	 */
	public void sendFileMessage(BaseVisitorInfoForm baseVisitor,final String filePath,final String fileType) {
		// Nothing is sent without a selected conversation.
		if(currentRecId==null) return;
		if (baseVisitor == null) {
			baseVisitor = localMemoryService.getVisitorInfo(currentRecId);
		}
		// The visitor comes from the argument, memory, or the list cache, tried in that order.
		if(baseVisitor==null) {
			//不在访客名单中时取最近访客列表中的信息
				baseVisitor = getLastVListInfo(currentRecId);
				if(baseVisitor==null){ return ;}
				// A list-cache visitor has its local dialog record files deleted first, as in
				// sendMessageToVisitor.
				localFileService.deleteDialogRecords(myInfo().getBaseCompId(), baseVisitor.getBaseRecId());
		}
		final Map<String, Object> params =  new HashMap<String, Object>();
		// Only a TdVisitorInfoForm adds site and language to the request.
		if(baseVisitor instanceof TdVisitorInfoForm){
			TdVisitorInfoForm visitorInfo = (TdVisitorInfoForm)baseVisitor;
			Integer siteId = visitorInfo.getSiteId();
			String languageType = visitorInfo.getLanguage();
			params.put("siteId", siteId+"");
			params.put("languageType", languageType);
		}
		final Long recId = baseVisitor.getBaseRecId();
		params.put("recId", recId + "");
		
		// The upload runs in a Job. A failure shows an error dialog on the UI thread.
		Job job = new Job("sendFile") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					params.put("senderName", myInfo().getBaseNickName());
					//设置是否是新消息类型
					params.put("isNewMsgType", true);
					// A fresh time string serves as the local id of the file message.
					params.put("localId", KSUtil.getNowTimeString());
					// fileType "voice" uses the voice endpoint. Every other value uses the file
					// endpoint.
					if("voice".equals(fileType)){
						Httptools.sendFileToBS("oc_vc_sendvoice", filePath, params);
					}else{
						Httptools.sendFileToBS("oc_vc_sendfile", filePath, params);
					}
				} catch (final Throwable e) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							KSPromptDialog.showExceptionDefault(verShell, e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 按配置追加字体样式的span标签
	 * @param builder 内容
	 */
	private void appendFontStyle(StringBuilder builder) {
		// Builds a span from the saved font config. Example: size index 5 with bold and no family
		// or color gives ` <span style=" font-size:18px ; font-weight:bold; " />`.
		String fontFamily = myDao.getStringConfigValue("e_ts_f");
		Integer sizeIndex = myDao.getIntegerConfigValue("e_ts_s");
		String fontColor = myDao.getStringConfigValue("e_ts_c");
		boolean bold = myDao.getBooleanConfigValue("e_ts_b");
		boolean italic = myDao.getBooleanConfigValue("e_ts_i");
		boolean underline = myDao.getBooleanConfigValue("e_ts_u");
		//字号序号对应的像素大小
		int fontSize = 14;
		// Index to pixels: 0→9, 1→10, 2→12, 3→14, 4→16, 5→18, 6→24, 7→36. Null, negative or larger
		// indexes keep 14.
		if (sizeIndex != null && sizeIndex.intValue() > -1) {
			if (sizeIndex.intValue() == 0) {
				fontSize = 9;
			} else if (sizeIndex.intValue() == 1) {
				fontSize = 10;
			} else if (sizeIndex.intValue() == 2) {
				fontSize = 12;
			} else if (sizeIndex.intValue() == 3) {
				fontSize = 14;
			} else if (sizeIndex.intValue() == 4) {
				fontSize = 16;
			} else if (sizeIndex.intValue() == 5) {
				fontSize = 18;
			} else if (sizeIndex.intValue() == 6) {
				fontSize = 24;
			} else if (sizeIndex.intValue() == 7) {
				fontSize = 36;
			}
		}
		// Each style is added only when configured, except the size, which is always written.
		builder.append(" <span style=\"");
		if (!"".equals(fontFamily)) {
			builder.append(" font-family:").append(fontFamily).append(";");
		}
		builder.append(" font-size:").append(fontSize).append("px ;");
		if (!"".equals(fontColor)) {
			builder.append(" color:").append(fontColor).append(";");
		}
		if (bold) {
			builder.append(" font-weight:bold").append(";");
		}
		if (italic) {
			builder.append(" font-style:italic").append(";");
		}
		if (underline) {
			builder.append(" text-decoration:underline").append(";");
		}
		builder.append(" \" />");
	}
	
	/**
	 * 获取编辑器内容对象
	 * @param cmd 命令
	 * @return 编辑器内容
	 */
	public String getEditorContent(KsCommCommand cmd){
		//Chrome下只执行编辑器命令,不返回内容
		if(ErrorUtil.isGoogleChrome()){
			// Under Chrome the content only arrives through cmd and "" is returned. Callers must
			// handle both the return value and the callback.
			messagePanel.getEditor().getStyledContent(cmd);
			return "";
		}
		// In the plain input mode the text is returned directly and cmd is not called. Callbacks
		// passed in that mode receive nothing.
		String editContent = "";
		boolean enabledState = messagePanel.isEnabledState();
		if(enabledState) {
			editContent = messagePanel.getInputText().getText();
		}else{
			// The rich editor may return the content and may also call cmd, depending on
			// IMessageEditor.
			Object content = messagePanel.getEditor().getStyledContent(cmd);
			return (String)content;
		}
		return editContent;
	}
	
	/**
	 * 清空输入编辑器里面的内容 */
	public boolean clearInput(){
		// Returns whether the clear succeeded. The plain input always reports true.
		if(messagePanel.isEnabledState()){
			messagePanel.getInputText().setText("");
			return true;
		}else{
			return messagePanel.getEditor().clearContent();
		}
	}
	/**
	 * 编辑按钮键监听
	 * @param keyCode
	 */
	public boolean handleEditorKey(int keyCode){
		// Only key codes 13 and 17 go to the editor. Any other code returns false.
		if((keyCode==13)||(keyCode==17)){
			return messagePanel.getEditor().handleKey(keyCode);
		}
		return false;
	}
	
	/**
	 * 插入文本,例如插入快捷短语等
	 */
	public void insertText(String content) {
		// Inserts at the editor's caret as HTML and then refocuses.
		messagePanel.getEditor().insertHtml(content);
		focusEditor();
	}
	
	/**编辑器获取焦点*/
	private void focusEditor() {
		// setFocus and then forceFocus, so the editor gets focus even when the control is not
		// focusable through normal traversal.
		IMessageEditor editor = messagePanel.getEditor();
		editor.setFocus();
		editor.forceFocus();
	}
	
	/**
	 * 编辑器字体大小
	 * @param sizeIndex
	 */
	public void setFontSizeIndex(int sizeIndex) {
		// Applies a size index to the editor only. The record panel is not changed.
		messagePanel.getEditor().setFontSize(sizeIndex);
		focusEditor();
	}
	
	/**应用默认字体大小*/
	public void applyDefaultFontSize() {
		// Config a_dr_fzall, with 14 when it is unset, applied to both editor and record panel.
		String size = KSUtil.getString(NumberUtils.defaultValue(myDao.getIntegerConfigValue("a_dr_fzall"), 14));
		setFontSize(size);
	}
	
	/**设置编辑器及聊天记录的字号*/
	public void setFontSize(String fontSize) {
		// The editor takes the size as int and the record panel as the original string.
		messagePanel.getEditor().setFontSize(KSUtil.getInt(fontSize));
		messagePanel.getRecordPanel().setFontSize(fontSize);
	}
	
	/**设置字体*/
	public void setFontName(String fontName) {
		messagePanel.getEditor().setFontFamily(fontName);
		focusEditor();
	}

	/**恢复默认字体样式*/
	public void resetFontStyle() {
		setBold(false);
		setItalic(false);
		setUnderline(false);
		applyDefaultFontSize();
	}

	/**设置字体颜色*/
	public void setFontColor(RGB color) {
		// After coloring, focus goes to the dialog list rather than back to the editor.
		messagePanel.getEditor().setColor(color);
		dialogList.setFocus();
	}
	
	/**
	 * 打印编辑器内容
	 */
	public void logEditorHtml(){
		// Evaluated only when the console flag is on. The outer HTML goes to the issue log.
		if(KS.isconoleShow){
			Object context = messagePanel.getEditor().evaluate(" return editor.outerHTML;");
			KSIssueLogUtil.getInstance().print(" editor.outerHTML:"+context);
		}
		
	}

	/**设置黑体*/
	public void setBold(boolean state) {
		messagePanel.getEditor().setBold(state);
		focusEditor();
	}

	/**设置斜体*/
	public void setItalic(boolean state) {
		messagePanel.getEditor().setItalic(state);
		focusEditor();
	}

	/**设置下滑线*/
	public void setUnderline(boolean state) {
		messagePanel.getEditor().setUnderline(state);
		focusEditor();
	}
	/**
	 * 将文本中类似于http:url转换为html中的超链接<br>
	 * 1. 不替换链接内容<br>
	 * 2. 不验证url的正确性 
	 * @param content
	 */
	private String wrapUrlsInAnchors(String content){
		// Turns bare URLs in text runs into anchors with target _blank and gives existing anchors
		// target _blank. Text inside anchors is left alone. Only text followed by a '<' is
		// converted, so plain text without any tag comes back unchanged.
		StringBuilder message = new StringBuilder(content);
		try {
			// Content shorter than 7 characters is returned unchanged.
			if(content==null||content.length()<7) return content;

			// i walks the builder, which is rewritten in place, so i is moved after every
			// replacement.
			int i=0;//当前字符索引号
			// Open anchor depth. Text is collected only while it is 0.
			int noAhref=0;//大于0表示当前字符在<a></a>之间
			char c;//当前处理的字符
			StringBuffer sb = new StringBuffer();//当前字符串
			while(i<message.length()){
				c=message.charAt(i);
				// A '<' ends the text run collected so far, and that run is scanned for links.
				if(c=='<'){
					if(sb.length()>0){
						//在找到'<'之前如果已经累积到一定数量的字符串，有可能是'http://'等超链接
						Pattern httpPattern = Pattern.compile("(?ims)(((http|ftp|https)://)|www\\.)+([\\w/.?&#+-]+)"); //超链接的正则式
						Matcher link = httpPattern.matcher(sb.toString());//是否超链接

						// The length of the original run is needed to locate it in the builder.
						int oldSbLen = sb.length();
						sb.setLength(0);
						String ascs = sb.toString();
						while(link.find()){//如果匹配超链接
							// group(2) is the scheme part. With a scheme the href is the match as
							// it is.
							if(link.group(2)!=null){
								link.appendReplacement(sb,"<a href=\"$0\" target=\"_blank\">$0</a>");
							}else{
								link.appendReplacement(sb,"<a href=\"http://$0\" target=\"_blank\">$0</a>");
							}
						}
						link.appendTail(sb);
						// The original run ends at i, so it occupies i - oldSbLen to i.
						message.replace(i-oldSbLen, i, sb.toString());//替换
						// The index moves to the end of the replacement, where the '<' now is.
						i=i-oldSbLen+sb.length(); //此时需要重新调整索引位置
					}
					// The buffer now collects the tag, starting with '<'.
					sb.setLength(0);
					sb.append(c);//将‘<’追加
					// Scans to the next '>'. A '<' without a closing '>' runs past the end and the
					// exception is logged, keeping the changes made so far.
					int tagEnd = i+1;
					//找到tag结束
					while((c=message.charAt(tagEnd++))!='>'){
						sb.append(c);
					}
					sb.append(c);//将‘>’追加
					// The tag text decides whether depth goes up or down.
					String tag = sb.toString();
					//检查是不是标签<a   或 </a>
					if(tag.matches("(?ims)<\\s*a\\s.*>")){
						//匹配<a
						noAhref++;
						// An existing target is replaced by target="_blank", keeping the space or
						// '>' after it. Without one, the attribute is inserted before the closing
						// '>'.
						Pattern aPattern = Pattern.compile("(?ims) target=(.*?)([ >])");
						Matcher aMatcher = aPattern.matcher(tag);
						if(aMatcher.find()){
							sb.setLength(0);
							aMatcher.appendReplacement(sb," target=\"_blank\"");
							sb.append( aMatcher.group(2));
							aMatcher.appendTail(sb);
							String ret = sb.toString();
						}else{
							// Removes the final '>' and appends the attribute with a new '>'.
							sb.deleteCharAt(sb.length()-1).append(" target=\"_blank\">");
						}
					}else if(tag.matches("(?ims)<\\s*/\\s*a\\s*>")){
						//匹配</a>
						noAhref--;
					}
					// The rewritten tag replaces the original in the builder.
					message.replace(i, tagEnd, sb.toString());//替换
					// Skips past the tag just written.
					i+= sb.length();
					sb.setLength(0);
				}else{
					// Inside an anchor the characters are skipped and not collected.
					if(noAhref>0){
						//如果大于0即noAhref<a>中
						++i;
					}else{
						sb.append(c);
						++i;
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("转换链接地址",e);
		}
		return message.toString();
	}
	
	/**
	 * 将文本中类似于http:url转换为html中的超链接(逐字符处理)<br>
	 * 1. 不替换链接内容<br>
	 * 2. 不验证url的正确性 
	 * @param content
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private String wrapUrlsInAnchorsByChar(String content){
		// Variant that runs the link scan and the tag scan at every character position instead of
		// only at '<'. Each position is treated as the start of a tag, so it reads ahead to the
		// next '>'. Short or null content is returned unchanged.
		if(content==null||content.length()<7) return content;
		StringBuilder message = new StringBuilder(content);

		int noAhref=0;//大于0表示当前字符在<a></a>之间
		char c;//当前处理的字符
		char tagChar;//标签中的字符
		StringBuffer sb = new StringBuffer();//当前字符串
		for (int i = 0; i < message.length(); i++) {
			c=message.charAt(i);
			Pattern httpPattern = Pattern.compile("(?ims)(((http|ftp|https)://)|www\\.)+([\\w/.?&#+-]+)"); //超链接的正则式
			Matcher link = httpPattern.matcher(sb.toString());//是否超链接

			int oldSbLen = sb.length();
			sb.setLength(0);
			String ascs = sb.toString();
			while(link.find()){//如果匹配超链接
				if(link.group(2)!=null){
					link.appendReplacement(sb,"<a href=\"$0\" target=\"_blank\">$0</a>");
				}else{
					link.appendReplacement(sb,"<a href=\"http://$0\" target=\"_blank\">$0</a>");
				}
			}
			link.appendTail(sb);
			message.replace(i-oldSbLen, i, sb.toString());//替换
			i=i-oldSbLen+sb.length(); //此时需要重新调整索引位置
			sb.setLength(0);
			sb.append(c);//将当前字符追加
			// Reads to the next '>' from the current position, whatever character is there.
			int tagEnd = i+1;
			//找到tag结束
			while((tagChar=message.charAt(tagEnd++))!='>'){
				sb.append(tagChar);
			}
			sb.append(tagChar);//将‘>’追加
			String tag = sb.toString();
			//检查是不是标签<a   或 </a>
			if(tag.matches("(?ims)<\\s*a\\s.*>")){
				//匹配<a
				noAhref++;
				Pattern aPattern = Pattern.compile("(?ims) target=(.*?)([ >])");
				Matcher aMatcher = aPattern.matcher(tag);
				if(aMatcher.find()){
					sb.setLength(0);
					aMatcher.appendReplacement(sb," target=\"_blank\"");
					sb.append( aMatcher.group(2));
					aMatcher.appendTail(sb);
					String ret = sb.toString();
			}else{
				sb.deleteCharAt(sb.length()-1).append(" target=\"_blank\">");
			}
			}else if(tag.matches("(?ims)<\\s*/\\s*a\\s*>")){
				//匹配</a>
				noAhref--;
			}
		
			message.replace(i, tagEnd, sb.toString());//替换
			i+= sb.length();
			sb.setLength(0);
			sb.append(c);
		}
		return message.toString();
	}
	/**
	 * 发送快速邀请
	 */
	public void sendChatContent(String content){
		// Nothing is sent without a selected conversation.
		if(currentRecId==null){
			return ;
		}
		// Sent as JSON with the agent's login name and the content.
		Map<String,Object> keyMap = new HashMap<String,Object>();
		keyMap.put("ln", myInfo().getBaseLoginName());
		keyMap.put("content", content);
		String paramter =JSONObject.fromObject(keyMap).toString();
		SocketCtrl.getInstance().sendQuickInviteMessage(currentRecId,paramter);
	}
	
	/**
	 * 发送网址给访客触发
	 * @param pushType 推送类型
	 * @param url 跳转网址
	 * @param alertContent 推送内容
	 * 
	 */
	public void pushUrlToVisitor(final Integer pushType,final String url,final String alertContent){

		// Pushes a URL to the current visitor through the backend, only for a visitor in memory
		// with status 1 and a site id.
		if(currentRecId==null) return;
		
		final TdVisitorInfoForm visitor = localMemoryService.getVisitorInfo(currentRecId);
		if(visitor==null){
			return ;
		}
		final Integer siteId = visitor.getSiteId();
		if(!NumberUtils.isEqualsInt(visitor.getCurStatus(),1)){
			return;
		}
		if(siteId==null) {
			return ;
		}
		// The request runs in a Job and reads the conversation id when it runs.
		Job thread = new Job("pushUrlToVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					BaseCustInfoForm custInfoForm = myInfo();
					Map<String,Object> keyMap = new HashMap<String, Object>();
					keyMap.put("pushType", pushType);
					keyMap.put("alertContent", alertContent);
					keyMap.put("url", url);
					keyMap.put("customerId", custInfoForm.getBaseCustomerId());
					keyMap.put("siteId", siteId);
					keyMap.put("nickName", custInfoForm.getBaseNickName());
					keyMap.put("recId", currentRecId);
					keyMap.put("languageType", visitor.getLanguage());
					keyMap.put("compId", myInfo().getBaseCompId());
					// Requests the new message type, like the other send paths.
					keyMap.put("isNewMsgType", true);
					
					//调用后台接口通知访客
					Httptools.requestBs("oc_vc_pushurl", keyMap);
					
				}catch(Throwable t){
					PrintInfoUtil.print("\u53d1\u9001\u6d88\u606f - \u63a8\u9001\u7f51\u5740\u7ed9\u8bbf\u5ba2", new ClientException(9600,t));
				}
				//返回状态
				return Status.OK_STATUS;
			}	

		};
		
		thread.schedule();
		
	}

	/**
	 * 翻译
	 * @param shell
	 * @param button
	 * @param from
	 * @param to
	 */
	public synchronized void translateEditorText(final Shell shell,final Button button,final Language from,final Language to){
		// Collects the text to translate from the active input and starts runTranslateJob. The
		// rich editor path delivers the text in a callback and returns early. synchronized keeps
		// two calls from collecting text at the same time.
		String text = "";
		// The message class in use decides which input holds the text.
		final Class clazz = verShell.getMessagesl();
		if(KSMessage.class.equals(clazz) || DirSirMessage.class.equals(clazz)){
			// Rich editor: the text comes through getStyledContent. The placeholder word is
			// treated as empty.
			if(!messagePanel.isEnabledState()){
				IMessageEditor editor = messagePanel.getEditor();
				try{
					editor.getStyledContent(new KsCommCommand(){
						@Override
						public void doCallback(Object obj) {
							String html = KSUtil.getString(obj);
							String str = HtmlUtil.Html2Text(html);
							if(Messages.word_auxiliary.equals(str)){
								str = "";
							}
							runTranslateJob(shell, button, from, to,clazz, str);
						}
						@Override
						public void doException(Throwable t) {}
					});
					// Returns after the request, because the callback starts the job itself.
					return;
				}catch(Exception e){}
			}else{
				// Plain input: trimmed text with tags removed.
				text = messagePanel.getInputText().getText().trim();
				text =HtmlUtil.Html2Text(text);
			}	
		}else if(KSMicroMessage.class.equals(clazz)){
			try{
				// Micro panel input, with failures ignored and an empty text kept.
				text = getMicroMessage().getStyleText().getText().trim();
				text = HtmlUtil.Html2Text(text);
			}catch(Exception e){}
		}
		// The placeholder word never gets translated.
		if(Messages.word_auxiliary.equals(text)){
			text = "";
		}
		runTranslateJob(shell, button, from, to, clazz, text);
	}

	/**
	 * 执行翻译任务，并将翻译结果写回编辑器
	 * @param shell
	 * @param button
	 * @param from
	 * @param to
	 * @param clazz
	 * @param text
	 */
	private void runTranslateJob(final Shell shell,final Button button,final Language from,final Language to,final Class clazz,String text){
		// Tries three services in order until one returns a non-empty result. The result is
		// written into the input named by clazz and the button is re-enabled.
		Job translate = new Job("translate") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				try{
					
					// Cleared so that the result of the previous run cannot be mistaken for this
					// one.
					keyword2 = null;
					PrintInfoUtil.print("\u7ffb\u8bd1\u5185\u5bb9 text\uff1a"+text);
					//中英-》用有道
					if(((Language.CHINESE_SIMPLIFIED.equals(from) && Language.ENGLISH.equals(to))
							|| (Language.CHINESE_SIMPLIFIED.equals(to)&&Language.ENGLISH.equals(from))
							|| (Language.AUTO_DETECT.equals(from) && Language.ENGLISH.equals(to)))
							&& text.length()<200 ){ 

						// Line breaks become a separator that survives the request. After the
						// answer they become "</br>" again.
						String text1 = text.replaceAll("\n|\r", "\u00a7");
						// Only simplified Chinese↔English or auto→English under 200 characters go
						// to translateByYoudao.
						String translate1 =translateByYoudao(text1,from,to);
						if (KSUtil.isNotEmpty(translate1)) {
							StringBuilder sb = new StringBuilder();
							// Example: "a\nb" is sent as "a§b", and the answer "X§Y" becomes
							// "X</br>Y". Blank segments are dropped, so "\r\n" gives one break.
							String[] arr = translate1.split("\u00a7");
							for (String string : arr) {
								string = string.trim();
								if(!"".equals(string)){
									sb.append(string)
									.append("</br>");
								}
							}
							// The last 5 characters are the trailing "</br>".
							keyword2=sb.substring(0, sb.length()-5);
						}
					}
					
					//非繁体-》用百度
					if(("".equals(keyword2) || keyword2==null) 
							&& !Language.CHINESE_TRADITIONAL.equals(to) && !Language.CHINESE_TRADITIONAL.equals(from)){
						
						// The same line-break scheme with "||||" as the separator.
						String text2 = text.replaceAll("\n|\r", "||||");
						// translateByBaidu is used only when the first service gave nothing and
						// traditional Chinese is on neither side.
						String translate2 =translateByBaidu(text2,from,to);
						if (KSUtil.isNotEmpty(translate2)) {
							StringBuilder sb2 = new StringBuilder();
							// Split with escaped bars, because the argument is a regex.
							String[] arr2 = translate2.split("\\|\\|\\|\\|");
							for (String string : arr2) {
								string = string.trim();
								if(!"".equals(string)){
									sb2.append(string)
									.append("</br>");
								}
							}
							// The trailing "</br>" is removed as above.
							keyword2=sb2.substring(0, sb2.length()-5);
						}
					}
					
					//其余情况-》用微软翻译
					if("".equals(keyword2) || keyword2==null){ 
						Translate.setHttpReferrer("http://www.study.com");
						Translate.setKey("YOUR_MICROSOFT_TRANSLATOR_KEY");
						// The last fallback translates the original text with the line breaks
						// unchanged.
						keyword2 = Translate.execute(text, from, to);
					}
					
					// A null result leaves the input and the button as they are.
					if(keyword2!=null){
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// Writes to the same kind of input the text came from.
								if(KSMessage.class.equals(clazz) || DirSirMessage.class.equals(clazz)){
									if(messagePanel.isEnabledState()){
										KSStyleText styleText = messagePanel.getInputText();
										styleText.setText(keyword2);
										styleText.setFocus();
									}else{
										messagePanel.getEditor().setHtmlContent(keyword2, false);
									}
								}else if(KSMicroMessage.class.equals(clazz)){
									KSStyleText styleText = getMicroMessage().getStyleText();
									styleText.setText(keyword2);
									styleText.setFocus();
									SWTUtil.setTextFocusToLast(styleText);
								}
								if(button!=null && !button.isDisposed()){
									try{
										// Waits 200 ms on the UI thread before the button is
										// enabled again.
										Thread.sleep(200);
									}catch(InterruptedException e){}
									button.setEnabled(true);
								}
							}
						});
					}
				}catch(Throwable t){
					PrintInfoUtil.print("\u7ffb\u8bd1", new ClientException(9600,t));
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(button!=null && !button.isDisposed()){
								button.setEnabled(true);
							}
						}
					});
				}
				return Status.OK_STATUS;
			}

			// The job is neither scheduled nor run once the shell is null or disposed.
			@Override
			public boolean shouldRun() {
				if(shell==null || shell.isDisposed()){
					return false;
				}
				return true;
			}
			@Override
			public boolean shouldSchedule() {
				if(shell==null || shell.isDisposed()){
					return false;
				}
				return true;
			}
		};
		
		// Null text or languages, or empty text, re-enable the button without scheduling a job.
		if(text==null || from==null || to==null){
			if(button!=null && !button.isDisposed()){
				button.setEnabled(true);
			}
		}else{
			if(text.length()>0){
				translate.schedule();
			}else{
				if(button!=null && !button.isDisposed()){
					button.setEnabled(true);
				}
			}
		}
	}

	/**
	 * 有道翻译 中文简体和英文互译
	 * @param q
	 * @param fromLanguage
	 * @param toLanguage
	 * @return 
	 */
	private String translateByYoudao(String q,Language fromLanguage,Language toLanguage){
		// Returns the translated text, or null on any error or missing translation.
		try{
			StringBuffer url=new StringBuffer();
		    url.append("http://fanyi.youdao.com/openapi.do?keyfrom=");
		    url.append("YOUR_YOUDAO_KEYFROM").append("&key=").append("YOUR_YOUDAO_KEY").append("&type=data");
		    // The query is URL-encoded as UTF-8.
		    url.append("&doctype=").append("json").append("&version=1.1&q=").append(URLEncoder.encode( q, "utf-8"));
		    
		    String requestURL = url.toString();
		    // The key is masked in the logged URL.
		    PrintInfoUtil.print(" url: "+requestURL.replaceAll("&key=[^&]*", "&key=***"));
		    //返回的是json字串
		    Object obj = HttpRequestor.newInstance().doGet(requestURL);
		    PrintInfoUtil.print(" obj: "+obj);
		    JSONObject resultJson =  JSONObject.fromObject( obj );
		    String error = String.valueOf(resultJson.get("errorCode"));
		    PrintInfoUtil.print(" error: "+error);
		    // Any error code other than "0" gives null.
		    if( !"0".equals(error) ){
		    	PrintInfoUtil.print(" \u7ffb\u8bd1\u51fa\u9519\uff01error: "+error);
		    	return null;
		    }
		    
		    String resultObj = String.valueOf(resultJson.get("translation"));
		    PrintInfoUtil.print("  result: "+resultObj);
		    if(resultObj==null || "".equals(resultObj)  || "null".equals(resultObj) ){
		    	PrintInfoUtil.print(" \u7ffb\u8bd1\u51fa\u9519\uff01 resultObj: "+resultObj);
		    	return null;
		    }
		    
		    // The translation field is a JSON array string. Example: ["hello"] is cut to hello.
		    resultObj=resultObj.substring(2,resultObj.length()-2);
		    
		    PrintInfoUtil.print( " \u4fee\u6539\u540e  resultObj:  "+ resultObj);
		    return resultObj;

		}catch (Throwable e) {
			PrintInfoUtil.print("\u6709\u9053\u7ffb\u8bd1", e);
		}
		return null;
	}
	
	/**
	 * 百度翻译 
	 * @param q
	 * @param fromLanguage
	 * @param toLanguage
	 * @return
	 */
	private String translateByBaidu(String q,Language fromLanguage,Language toLanguage){
		// Returns the translated text, or "" on errors or when the answer equals the source.
		String resultObj = null;
		try{
			 // languageToCode maps the languages, with "auto" for unmapped ones.
			 String from = languageToCode(fromLanguage);
			 String to = languageToCode(toLanguage);
			 if("".equals(from))from="auto";
			 if("".equals(to))to="auto";
			 
		    String appId="YOUR_BAIDU_APP_ID";
		    String key="YOUR_BAIDU_SECRET_KEY";
		    
		    // The current time in seconds serves as salt.
		    long timeInSecond = System.currentTimeMillis()/1000;
		    // The sign is the MD5 of the URL-encoded concatenation appId + query + salt + key.
		    String sign = MD5.MD5Encode(URLEncoder.encode( (appId+q+timeInSecond+key), "utf-8"));
		    
	    	StringBuffer url=new StringBuffer("http://api.fanyi.baidu.com/api/trans/vip/translate?");
		    url.append("from=").append(from).append("&to=").append(to); 
		    url.append("&appid=").append(appId).append("&q=").append(URLEncoder.encode( q, "utf-8"));
		    url.append("&salt=").append(timeInSecond).append("&sign=").append(sign);
		    
		    String requestURL = url.toString();
		    PrintInfoUtil.print(" url: "+requestURL);
		    //返回的是json字串
		    Object obj = HttpRequestor.newInstance().doGet(requestURL);
		    PrintInfoUtil.print(" obj: "+obj);
		    JSONObject resultJson =  JSONObject.fromObject( obj );
		    // Any error_code in the reply gives "".
		    String error = String.valueOf(resultJson.get("error_code"));
		    PrintInfoUtil.print(" error: "+error);
		    if( error!=null && (!"".equals(error)) && !"null".equals(error)  ){
		    	PrintInfoUtil.print(" \u7ffb\u8bd1\u51fa\u9519\uff01error: "+error);
		    	return "";
		    }
		    
		    // trans_result is an array, expected to hold one object with src and dst.
		    resultObj = String.valueOf(resultJson.get("trans_result"));
		    PrintInfoUtil.print("  result: "+resultObj);
		    if(resultObj==null || "".equals(resultObj)  || "null".equals(resultObj) ){
		    	PrintInfoUtil.print(" \u7ffb\u8bd1\u51fa\u9519\uff01 resultObj: "+resultObj);
		    	return "";
		    }
		    
		    //去掉首尾的中括号
		    resultObj=resultObj.substring(1,resultObj.length()-1);
		    PrintInfoUtil.print( " \u4fee\u6539\u540e  resultObj:  "+ resultObj);
		    
		    // The brackets have been removed, so the single object is parsed directly.
		    JSONObject json=JSONObject.fromObject(resultObj);
		    Object src = json.get("src");
		    Object dst = json.get("dst");
		    PrintInfoUtil.print(" src: "+ src);
		    PrintInfoUtil.print(" dst: "+ dst);
		    // A dst equal to src counts as no translation, so the next service is tried.
		    if(src.equals(dst)){
		    	return "";
		    }else{
		    	return String.valueOf(dst);
		    }
		}catch(Exception e){
			PrintInfoUtil.print("\u767e\u5ea6\u7ffb\u8bd1", e);
			return "";
		}

	}
	
	/**
	 * 语言转代码
	 * @param language
	 */
	private String languageToCode(Language language){
		// Both Chinese variants map to "zh". English gives "en", Japanese "jp" and Korean "kor".
		// Null and any other language give "auto".
		String result="auto";
		if( language==null || "".equals(language)){
			result="auto";
		}else if( Language.CHINESE_SIMPLIFIED.equals(language) ){
			result="zh";
		}else if( Language.CHINESE_TRADITIONAL.equals(language) ){
			result="zh";
		}else if( Language.ENGLISH.equals(language) ){
			result="en";
		}else if( Language.JAPANESE.equals(language) ){
			result="jp";
		}else if( Language.KOREAN.equals(language) ){
			result="kor";
		}
		return result;
	}
	/**
	 * 发送客服输入状态通知给访客
	 * @param action 62：正在输入 65：停止输入
	 */
	public void sendWriteOrStop(final Integer action){
		// Sends a typing notice. 62 starts typing for the current conversation and remembers it.
		// 65 stops typing for the remembered conversation. Any other action returns.
		Long lastV = null;
		// Typing start remembers the conversation so the matching stop reaches it after a switch.
		if(action == 62){
			lastV = lastVisitorId = currentRecId;
		}else if (action == 65){
			lastV = lastVisitorId;
		}

		if(lastV==null){
			return;
		}
		
		// getVisitorInfoOrCreate is used, so the lookup yields a form for an id not yet in memory.
		final TdVisitorInfoForm visitor = localMemoryService.getVisitorInfoOrCreate(lastV,false);
		if(visitor==null){
			return;
		}
		
		// Colleague dialogs get no typing notice.
		if(flitterMode == 2 ){
			return;
		}
		
		// Only a visitor in status 1 served by this agent gets the notice.
		if(!NumberUtils.isEqualsInt(visitor.getCurStatus(), 1) ||!(NumberUtils.isEqualsInt(visitor.getCurCsId(), myInfo().getBaseCustomerId()))){
			return;
		}
		// The socket call runs in a Job.
		Job job = new Job("sendWriteOrStopToVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				//发送正在输入输入状态
				SocketCtrl.getInstance().sendTypingStatus(visitor, action.intValue());
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	//设置推荐的敏感词
	public void setRecommendSensitiveWords(OcRecommendSensitiveWordsForm form){
		// Kept until the next successful send counts it.
		pendingRecommendForm = form;
	}
	/**
	 * 设置到编辑器（覆盖原内容）
	 * @param keyword2 消息内容
	 */
	public void setEditorContent(String keyword2){
		// Replaces the input content. A disabled editor blocks this even when the plain input is
		// the active one.
		IMessageEditor editor = messagePanel.getEditor();
		boolean enabled = editor.getEnabled();
		if(!enabled){
			return;
		}
		// Always true here, so both inputs are overwritten rather than appended to.
		boolean isOverrideContent = true;// true:覆盖 false:追加
		if(messagePanel.isEnabledState()){
			if(isOverrideContent){
				messagePanel.getInputText().setText(keyword2);
			}else{
				messagePanel.getInputText().append(keyword2);
			}
		}else{
			// The second argument is the append flag, false here.
			editor.setHtmlContent(keyword2, !isOverrideContent);
		}
	}

	/**
	 * 设置微客服消息输入框的内容（覆盖原有内容）
	 * @param content 消息内容
	 * @param wxNeedPool 非SDK访客时为true
	 */
	public void setMicroEditorContent(String content, boolean wxNeedPool){
		// Puts the text into the micro panel input and places the caret at the end. Nothing
		// happens without a micro panel.
		KSMicroMessage microMessage = verShell.getMicroMessage();
		if(microMessage == null){
			return;
		}
		KSStyleText styleText = microMessage.getStyleText();
		styleText.setText(KSUtil.getString(content));
		styleText.setSelection(styleText.getCharCount());
	}

	/**
	 * 插入到编辑器
	 * @param keyword2 消息内容
	 */
	public void insertIntoEditor(String keyword2){
		// Inserts at the caret when the editor is enabled.
		IMessageEditor editor = messagePanel.getEditor();
		boolean enabled = editor.getEnabled();
		if(!enabled){
			return;
		}
		editor.insertHtml(keyword2);
	}
	
	/**
	 * 常用语查询
	 * @param ruleCode
	 * @param keywords
	 */
	public CcCommonLangForm findCommonLang(String ruleCode,String keywords){
		// An empty rule code or keyword gives null without a lookup.
		if(KSUtil.isEmpty(ruleCode)||KSUtil.isEmpty(keywords)){
			return null;
		}
		// Config a_cl_f names the field to search.
		String shField = myDao.getStringConfigValue("a_cl_f");
		BaseCustInfoForm baseCustInfoForm=myInfo();
		Integer compId = baseCustInfoForm.getBaseCompId();
		Integer customerId = baseCustInfoForm.getBaseCustomerId();
		// Searches with the company, the agent and the language selected in the common-word panel.
		return LocalDBCommonLangImpl.getInstance().findLangByHotKeys(compId, customerId, shField,verShell.getKsShortcut().getCommonWordPanel().getSelectedLang(),ruleCode, keywords);
	}
	
	/**
	 * 常用语查询
	 * @param ruleCode
	 */
	public List<CcCommonLangForm> listCommonLangs(String ruleCode){
		
		// Failures are logged and an empty list is returned.
		List<CcCommonLangForm> list = new ArrayList<CcCommonLangForm>();
		try{
			String shField = myDao.getStringConfigValue("a_cl_f");
			BaseCustInfoForm baseCustInfoForm=myInfo();
			Integer compId = baseCustInfoForm.getBaseCompId();
			Integer customerId = baseCustInfoForm.getBaseCustomerId();
			list = LocalDBCommonLangImpl.getInstance().searchLangs(compId, customerId, shField,verShell.getKsShortcut().getCommonWordPanel().getSelectedLang(),ruleCode);	
		}catch(Throwable t){
			PrintInfoUtil.print("\u83b7\u53d6\u5e38\u7528\u8bed\u5feb\u6377\u952e\u53d1\u9001 list\u51fa\u9519\uff01", t);
		}
		return list;
	}
	
	/**
	 * 刷新消息窗口
	 */
	public void refreshPanels(Class osclass){
		// Opens the given window class in both the message panel and the micro panel, each when
		// present.
		if(messagePanel != null){
			
			KSPanel ksPanel = verShell.getKsMessage();
			if(ksPanel != null){
				ksPanel.openWindow(osclass);
			}
			
			KSPanel microMessage = verShell.getMicroMessage();
			if(microMessage != null){
				microMessage.openWindow(osclass);
			}
		}
		
	}
	
	/**
	 * 获取MessagePanel
	 * @return
	 */
	public KSPanel getEditorPanel(){
		// Returns the inherited message panel.
		return messagePanel;
	}
	
	/**
	 * 获取ReId
	 * @return
	 */
	public Long getRecId(){
		// The current conversation id, or null.
		return currentRecId;
	}

	/**
	 * Same value as getRecId.
	 */
	public Long getRecId2(){
		return getRecId();
	}

	/**
	 * 对话记录被修改后，刷新当前显示的这条消息
	 * @param message receiverIds为recId，languageType为消息的localId
	 */
	public void updateMessage(final MessageBean message){
		// Handled only for the shown conversation. The refresh goes to the UI thread.
		Long recId = NumberUtils.object2Long(message.getReceiverIds());
		// A null panel or another conversation ends the method.
		if(messagePanel == null || !NumberUtils.isEqualsLong(recId, currentRecId)){
			return;
		}
		// Replaces the message whose local id is carried in languageType with the new content.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				KSMessageRecordAbstract ksmra = messagePanel.getRecordPanel();
				if(ksmra != null){
					ksmra.refreshMessage(message.getLanguageType(), KSUtil.getString(message.getMsgContent()));
				}
			}
		});
	}
	
	/**
	 * 插入表情
	 * @param englishName  表情名称对应英文名称
	 */
	public void insertEmoticon(String englishName){
		
		// The emoticon URL comes from its English name plus ".gif".
		String imagePath = Httptools.getEmoticonUrl(englishName +".gif");//图片相对路径
		//根据不同的情况插入不同类型的编辑器
		if(messagePanel.isEnabledState()){
			// Plain input: an img tag is appended as text and the caret moved to the end.
			StringBuffer contentBuf = new StringBuffer();
			contentBuf.append("<img ");//表情
			contentBuf.append(" src=\"").append(imagePath);
			contentBuf.append("\"/>");
			KSStyleText ksStyleText = messagePanel.getInputText();
			ksStyleText.append(contentBuf.toString());
			ksStyleText.setSelection(KSUtil.getString(ksStyleText.getText()).length());
		}else{
			IMessageEditor editor = messagePanel.getEditor();
			// Rich editor: the image is inserted with alt "face", and the result is only logged.
			boolean flag = editor.insertImageWithAlt(imagePath,"face");
			PrintInfoUtil.print("\u6dfb\u52a0\u8868\u60c5URL\uff1a"+ imagePath+ " "+flag);
		}
		
	}
	

	
	// 按企业文件夹+地址
	/**
	 * 插入自定义表情
	 * @param imageName  表情名称
	 */
	public void insertCustomEmoticon(String imageName){
		// The folder path fills the message template with the company id and the customer id plus
		// 1100. Example: customer 5 gives "1105".
		String floderPath = KSUtil.getPromptingString(Messages.sf_menu_address, myInfo().getBaseCompId() + "",(myInfo().getBaseCustomerId()+1100)+"");
		// Appends the image name to the upload base URL and folder.
		String imagePath = Httptools.getUploadFileUrl()+floderPath+imageName;
		if(messagePanel.isEnabledState()){
			
			StringBuffer contentBuf = new StringBuffer();
			contentBuf.append("<img");//表情
			contentBuf.append(" src=\"").append(imagePath);
			contentBuf.append("\"/>");
			KSStyleText ksStyleText = messagePanel.getInputText();
			ksStyleText.append(contentBuf.toString());
			ksStyleText.setSelection(KSUtil.getString(ksStyleText.getText()).length());//设置光标
			
		}else{
			IMessageEditor editor = messagePanel.getEditor();
			boolean flag = editor.insertImage(imagePath);
			PrintInfoUtil.print("\u81ea\u5b9a\u4e49\u8868\u60c5URL\uff1a"+ imagePath+ "  execute\uff1a"+flag);
		}
	}
	

	
	/**
	 * 编辑器获取焦点及光标移至末尾
	 */
	public void focusEditorDefault(){
		// Focuses and moves the caret to the end.
		focusEditor(true);
	}

	/**
	 * 编辑器获取焦点
	 */
	public void focusEditor(boolean moveToLast){
		// Plain input: focus only. Rich editor: forceFocus, plus a caret move when moveToLast is
		// true.
		if(messagePanel.isEnabledState()){
			messagePanel.getInputText().setFocus();
		}else{
			IMessageEditor editor = messagePanel.getEditor();
			editor.forceFocus();//编辑器获取焦点，使光标继续在编辑器光标位置闪烁
			if(moveToLast){
				editor.focusEditor();
			}
		}
	}

	/**
	 * 编辑器获取焦点及光标移至末尾
	 */
	public void scheduleFocus(){
		// A negative delay cancels a pending run of the same Runnable, so rapid calls collapse
		// into one run 50 ms after the last call.
		Display.getDefault().timerExec(-1, getFocusRunnable());
		Display.getDefault().timerExec(50, getFocusRunnable());
	}
	private Runnable getFocusRunnable(){
		// Built once, so the cancel above always finds the runnable scheduled earlier.
		if(focusRunnable==null){
			focusRunnable=new Runnable() {
				public void run() {
					IMessageEditor editor = messagePanel.getEditor();
					if(null != dialogList) {
						dialogList.forceFocus();
					}
					editor.focusEditor();// 编辑器获取焦点及光标移至末尾
				}
			};
		}
		return focusRunnable;
	}
	
	/**
	 * 获取会话展示模式
	 * @return
	 */
	public int getViewMode(){
		// Tab index: 1 records, 2 track, 3 visitor info, 4 history, 5 notice.
		return this.viewMode;
	}
		
	/**
	 * 发送震屏
	 */
	public void sendFlitterWindows(){
		
		// Nothing is sent without a selected conversation.
		if(currentRecId==null){
			return;
		}
		
		// The dialog type is passed along, so both visitor and colleague dialogs can be shaken.
		// Values are read when the job runs.
		Job sendFlitter=new Job("sendFlitterWindows") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				//发送震屏
				SocketCtrl.getInstance().sendShake(currentRecId, flitterMode);
				return Status.OK_STATUS;
			}
		};
		
		sendFlitter.schedule();
		
	}
	
	/**
	 * 发送服务值
	 */
	public void sendServiceValue(){
		
		// Nothing is sent without a selected conversation.
		if(currentRecId==null){
			return;
		}
		
		Job sendServiceValue=new Job("sendServiceValue") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				//发送服务评价
				SocketCtrl.getInstance().sendServiceEvaluation(currentRecId);
				return Status.OK_STATUS;
			}
		};
		
		sendServiceValue.schedule();
		
	}
	/**
	 * 显示访客上次的对话信息
	 * @param visitor
	 */
	public synchronized void showPreDialogRecords(final TdVisitorInfoForm visitor, final Long recId, final boolean isCtrl){
		// Loads a visitor's earlier dialogs. A locally saved copy is used when present. Otherwise
		// they are downloaded, merged with local records, saved and rendered. synchronized keeps
		// two calls from starting two downloads at the same moment.
		try {
			// While a download job is running, calls return at once.
			if(!enabled)return;
			// The saved copy of earlier dialogs for this conversation.
			List<OcHdDialogRecordForm> dialogRecords = localFileService.loadLastDialogRecords(myInfo().getBaseCompId(), recId);
			// When a saved copy exists it is rendered at once and no download happens.
			if (dialogRecords != null && dialogRecords.size() > 0) {
				KSMessageRecordAbstract recordPanel = messagePanel.getRecordPanel();
				if(recordPanel != null){
					if (dialogRecords != null && visitor != null) {
						for (OcHdDialogRecordForm record : dialogRecords) {
							// 访客发送的记录使用访客当前名称
							if (NumberUtils.isEqualsInt(1, record.getRecType())) {
								// Visitor records (type 1) take the visitor's current name when it
								// is not empty.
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
				// The download job. The enabled flag is only cleared once the job starts, so calls
				// before that still get through.
				new Job("showPreDialogRecords") {
					protected IStatus run(IProgressMonitor monitor) {
						try {
							enabled = false;
							final List<OcHdDialogRecordForm> dialogRecords = new ArrayList<OcHdDialogRecordForm>();
							
							String preRecIds = null;//上次对话Id
							String startTime = null;//查询的对话时间
							// Falls back to the in-memory visitor when none was passed.
							TdVisitorInfoForm iVisitor = visitor;
							if (visitor == null) {
								iVisitor = localMemoryService.getVisitorInfo(recId);
							}
							
							if(iVisitor != null){
								preRecIds = iVisitor.getPreRecIds();
								// Start time: the previous visit time, else the current enter
								// time, else the leave time.
								startTime = KSUtil.dateToTimestampString(Optional.ofNullable(Optional.ofNullable(iVisitor.getPreVisitTime()).orElse(iVisitor.getCurEnterTime())).orElse(iVisitor.getBaseLeaveTime()));
							}
							
							Map<String, Object> params = new HashMap<String, Object>();
							//查询之前的会话记录
							if(preRecIds != null){
								// Each earlier conversation id in the comma list is fetched on its
								// own. A failure for one is logged and the others continue.
								String[] recIds = preRecIds.split(",");
								if(recIds != null && recIds.length > 0){
									for (String id : recIds) {
										try {
											params.clear();
											params.put("recId",id);
											params.put("dialogueTime",startTime);
											
											// A JSON or a legacy endpoint is chosen by the KS
											// flag.
											KsMessage message = KS.isHttpResJson ? (KsMessage) Httptools.requestCoreJson("his_dialogRecord_recordsByRecIdNew",params, KSHdDialogRecordForm.class)
													: (KsMessage) Httptools.requestCore("oc_his_getRecord",params);
													
											// Any code other than 8 throws, and the catch below
											// logs it for this id only.
											if (message.getCode() == 8) {		
												Object resbean = message.getBean();
												List<OcOfflineRecordForm> offlineRecords = null;
												// A form reply carries both dialog records and
												// offline records. Offline ones are copied into
												// dialog record forms.
												if(resbean instanceof KSHdDialogRecordForm){
													KSHdDialogRecordForm form = (KSHdDialogRecordForm)resbean;
													List<OcHdDialogRecordForm> records = form.getDialogRecords();
													offlineRecords = form.getOfflineRecords();
													
													if(records != null){
														dialogRecords.addAll(records);
													}

													// The offline records are copied into the same list.
													if(offlineRecords != null) {
														// 处理离线消息
														for(OcOfflineRecordForm ofr : offlineRecords) {
															try {
																OcHdDialogRecordForm dialogRecord = new OcHdDialogRecordForm();
																// Properties are copied by name. A failed copy only
																// loses that record.
																BeanUtils.copyProperties(dialogRecord,ofr);
																dialogRecords.add(dialogRecord);
															} catch (Exception e) {
																PrintInfoUtil.print("复制离线消息11",e);
															}
														}
													}
												}else {
													// A plain reply is added as a list of dialog
													// records.
													if (resbean != null) {
														dialogRecords.addAll((List<OcHdDialogRecordForm>)resbean);
													}
												}
											} else {
												throw new ServerException(message.getCode());
											}
										} catch (Exception e) {
											PrintInfoUtil.print("查询之前对话记录 recId" + id, e);
										}
									}
								}
							}
							
							// The current conversation is fetched last. A failure here ends the
							// whole job without rendering.
							params.clear();
							//查询之后的会话记录
							params.put("recId",recId);
							params.put("dialogueTime",startTime);
							
							
							// Same endpoint choice as above.
							KsMessage message = KS.isHttpResJson ? (KsMessage) Httptools.requestCoreJson("his_dialogRecord_recordsByRecIdNew",params, KSHdDialogRecordForm.class)
									: (KsMessage) Httptools.requestCore("oc_his_getRecord",params);
							List<OcOfflineRecordForm> offlineRecords = null;
							// Only code 8 continues. Otherwise it throws.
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
								// Any other code ends the job before saving or rendering.
								throw new ServerException(message.getCode());
							}
							
							/** 补上本地数据库中的对话记录 */
							if(iVisitor != null) {
								// Local temp records of the conversation are added to the
								// downloaded ones.
								List<TdDialogRecordForm> dbRecords = localDBService.findTempRecords(recId, iVisitor.getVisitorName());
								if(dbRecords != null && dbRecords.size() > 0) {
									for(TdDialogRecordForm tdr : dbRecords) {
										try {
											OcHdDialogRecordForm dialogRecord = new OcHdDialogRecordForm();
											// Local records equal to an offline record of the
											// current conversation, by content and timestamp
											// string, are skipped.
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
								// Saved so the next call renders from the local copy.
								localFileService.saveLastDialogRecords(myInfo().getBaseCompId(), recId, dialogRecords);
							}
							
							// Rendered on the UI thread with the merged list, which may be empty.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									messagePanel.getRecordPanel().loadRecords(dialogRecords,recId,isCtrl);
								}
							});
						} catch (Exception e) {
							PrintInfoUtil.print("服务器下载上次对话信息出错！", e);
						}finally{
							// Reset in finally, so a failed download does not block later calls.
							enabled=true;
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("显示上次对话信息", new ClientException(9600,e));
		}
	}

	/**
	 * 是否重复离线记录
	 */
	private boolean isDuplicateOfflineRecord(TdDialogRecordForm dialogRecord, List<OcOfflineRecordForm> offlineRecords) {
		// True when some offline record has the same content and the same timestamp string. Null
		// or empty lists give false.
		try {
			if(offlineRecords == null || offlineRecords.size() == 0) return false;
			for(OcOfflineRecordForm record : offlineRecords) {
				// Times are compared through their string form, at the precision of
				// dateToTimestampString.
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
		// Colleague dialogs prefill the dialog with the colleague's mobile and nickname from a
		// PcCustomerInfo when a mobile is present.
		if(flitterMode == 2){
			Integer customerId = KSUtil.getInteger(currentRecId+"");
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
			// With no mobile, customerInfo stays null.
			NoteSendNoteShell.show(messagePanel.getShell(),customerInfo);
		}else{
			// Visitor dialogs load the visitor card asynchronously and open the dialog from its
			// callback.
			TdVisitorInfoForm visitor = localMemoryService.getVisitor(currentRecId);
			if(visitor != null){
				loadVisitorCard(visitor.getVisitorId(),new KsCommCommandImpl(messagePanel){
					@Override
					public void onResult(Object itemData) {
						OcVisitorCardForm card = (OcVisitorCardForm)itemData;
						String[] customerInfo = null;
						if(card != null){
							// getCardMobile returns the mobile at 0 and an enable flag at 1. Both
							// must be set for the mobile to be used.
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
				// A visitor not in memory opens the dialog with an empty two-element array.
				String[] customerInfo = new String[2];
				NoteSendNoteShell.show(messagePanel.getShell(),customerInfo);
			}
		}
	}
	
	
	/**
	 * 为了发短信查找并显示访客名片
	 */
	public void loadVisitorCard(final String visitorId,final KsCommCommandImpl callback) {
		// Fetches the visitor card in a Job and calls back on the UI thread only when the code is
		// 8. Failures are only logged and the callback is never called.
		new Job("visitorCard") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("visitorId", visitorId);
					params.put("channelType", "online");
					
					// The KS flag chooses between the JSON and the legacy endpoint.
					KsMessage message = KS.isNewLongurl?(KsMessage) Httptools.requestCoreJson("operate_viscard_detail", params, OcVisitorCardForm.class): (KsMessage) Httptools.requestCore("oc_viscard_detail", params, OcVisitorCardForm.class);
					if (message.getCode() == 8) {
						final OcVisitorCardForm bean = (OcVisitorCardForm) message.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(bean);
							}
						});
					} else {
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
		// Passed straight to the panel.
		messagePanel.setEditable(editable);
	}
	/**
     *将消息设置到输入框
     */
    public void setFocusText( String content){
    	// Converts the HTML to text before it is set.
    	applyFocusText( content,  true);
    }
    
    /**
     * 将消息设置到输入框，isFocus为true时先把html转为文本
     */
    public void applyFocusText (final String content ,final boolean isFocus){
    	try {
    		 // With isFocus true, HTML is turned into text. Otherwise the content is used as it
    		 // is.
    		 String c =isFocus? HtmlUtil.Html2Text(content):content;        		
    		 
    		KSStyleText inputText =getMicroMessage().getStyleText();
			inputText.setText(KSUtil.getString(c));
			// The caret goes to the trimmed length. Example: "abc  " puts it at 3.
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
    /**
     * 激活消息面板所在的窗口
     */
    public void activate(){
    	// Nothing happens once the panel is disposed.
    	if(messagePanel != null && !messagePanel.isDisposed()){
    		messagePanel.getShell().setActive();
    	}
    }
    public void focusInput(){
    	KSMessagePant micro = getMicroMessage();
    	if(micro != null){
    		KSStyleText inputText =micro.getStyleText();
    		if(inputText != null){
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
		// Sends the micro panel text to a visitor of the micro channels. The text passes size
		// checks, a possible invitation step, escaping and shield checks, and then takes a path by
		// visitor type and status. The input is cleared and any chosen recommendation counted.
		if(visitor == null)return;

		//SDK访客处于状态6时打开手动发送对话框
		if(visitor instanceof SdkTdVisitorInfoForm){
			// An SDK visitor in status 6 whose app id is registered opens the manual send dialog
			// instead.
			SdkTdVisitorInfoForm sdkForm = (SdkTdVisitorInfoForm)visitor;
			EteSysCtrl etesysCtrl = EteSysCtrl.getInstance();
			boolean isAppId = etesysCtrl.isAppId(sdkForm.getAppId());
			if(isAppId && visitor.getBaseCurStatus().intValue() == 6){
				new ManaulSendDialogue(MainCtrl.getInstance().getMainShell(), visitor.getBaseVisitorId()).open();
				return;
			}
		}
		
		KSMessagePant micro = getMicroMessage();
		// getPlaceholder is the source of the text sent here.
		String metaText = micro.getPlaceholder();
		KSStyleText inputText =micro.getStyleText();
		// Bare URLs become anchors before the length is measured.
		String text = wrapUrlsInAnchors(metaText);
		int byteLen = 0;
		if(KSUtil.isNotEmpty(text)){
			byteLen = EncodingUtil.getBytes(text,"UTF-8").length;
		}
		
		PrintInfoUtil.print("发送消息 - 消息判断 html:"+text+"  长度:"+text.length()+"  转换后的长度:"+byteLen);
		KSIssueLogUtil.getInstance().print(" 发送消息 -消息判断 recid: "+visitor.getBaseRecId()+" count: "+text);
		// 一次发的信息不能超过4000个字节
		if (byteLen > 4000) {
			// Over 4000 UTF-8 bytes shows the "too long" tip and stops.
			messagePanel.showSendTip(messagePanel.getSendArrow(),Messages.message_sedn_max);
			return;
		}
		
		if (text.length() < 1 || Messages.word_auxiliary.equals(text)) {
			// Empty text or the placeholder word shows the "too short" tip and stops.
			messagePanel.showSendTip(messagePanel.getSendArrow(),Messages.message_sedn_min);
			return;
		}
		
		Integer channelType = KSMicroCtrl.getInstance().getChannelType(visitor);
		
		
		// Account-type-6 visitors outside channel 3 are limited to 600 characters and must send
		// through the invitation dialog.
		if(KSMicroCtrl.getInstance().isAccountType6Visitor(visitor) && !NumberUtils.isEqualsInt(3, channelType)){
			if(text.length() > 600){
				messagePanel.showControlTipTop(getEditorPanel().getRecordPanel(),"您发送的内容超过限制（最多可以发送600字符），请拆分发送");
				return;
			}
			
			KSInvitationDialogue dialogue = new KSInvitationDialogue(MessageCtrl.this.verShell,visitor,byteLen);
			dialogue.open();
			
			// Cancelling the invitation stops the send.
			if(!dialogue.getSent())return;
		}
		
		// SDK visitors and texts containing "@" keep their markup. Others are escaped, so "a<b"
		// becomes "a&lt;b".
		boolean startHtml = visitor instanceof SdkTdVisitorInfoForm || text.contains("@");
		if(!startHtml){
			text= text.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		}
		// Logs the quick-reply context recorded before this send.
		sendAuxiliaryLog(text, lastLinkman, lastRecId, visitor.getBaseRecId(), searchingQuickReplyText, lastQuickInput);
		// The context is reset right away, so it is logged with one send only.
		setTrackContext("", null, "", null);
		
		// A refused text keeps the input and refocuses it.
		if (!isContentAllowed(visitor, messagePanel.getPanel(), text)) {
			inputText.setFocus();
			return;
		}
		
		// True only when this agent is the visitor's current CS.
		boolean canSend = NumberUtils.isEqualsInt(myInfo().getBaseCustomerId(), visitor.getBaseCurCsId());
		if (visitor instanceof WxVisitorDialogForm) {
			WxVisitorDialogForm wxVisitor = (WxVisitorDialogForm)visitor;
			Integer status = wxVisitor.getBaseCurStatus();
			// For WeChat statuses 4, 5 and 6 the text is sent on every branch. Status 4 first goes
			// through handleVisitorDoubleClick, and 5 and 6 first go through sendMicroDialog.
			if (NumberUtils.isEqualsInt(status, 4) || NumberUtils.isEqualsInt(status, 6) || NumberUtils.isEqualsInt(status, 5)){
				// The text is cached as a reply for sending once the dialog is active.
				KSMicroCtrl microCtrl = KSMicroCtrl.getInstance();
				if(NumberUtils.isEqualsInt(status, 4)){
					microCtrl.handleVisitorDoubleClick(visitor, verShell);
				}else{
					microCtrl.sendMicroDialog(wxVisitor);
				}
				microCtrl.cacheReply(wxVisitor, text);
				
				inputText.setText("");
				inputText.setFocus();
				return;
			} else if (canSend && NumberUtils.isEqualsInt(status, 2)){
				// A status-2 visitor owned by this agent is accepted first and the text cached.
				KSMicroCtrl microCtrl = KSMicroCtrl.getInstance();
				microCtrl.acceptVisitor(wxVisitor);
				microCtrl.cacheReply(wxVisitor, text);
				
				inputText.setText("");
				inputText.setFocus();
				return;
			}
		} else if (visitor instanceof SdkTdVisitorInfoForm) {
			// SDK visitors: status 4 ends the SDK dialog and status 2 owned by this agent sends
			// socket type 703, each then caching the text as the waiting reply.
			SdkTdVisitorInfoForm sdkVisitor = (SdkTdVisitorInfoForm)visitor;
			Integer status = visitor.getBaseCurStatus();
			KSSDKCtrl sdkCtrl = KSSDKCtrl.getInstance();
			if (NumberUtils.isEqualsInt(status, 4)){
				sdkCtrl.endSdkDialog(sdkVisitor);
				sdkCtrl.putWaitReply(sdkVisitor,text);
				
				inputText.setText("");
				inputText.setFocus();
				return;
			} else if (canSend && NumberUtils.isEqualsInt(status, 2)){
				sdkCtrl.sendSocketMessage(sdkVisitor,703);
				sdkCtrl.putWaitReply(sdkVisitor,text);
				
				inputText.setText("");
				inputText.setFocus();
				return;
			}
		} 
		
		// Other statuses send directly. Visitor types not listed send nothing but still clear the
		// input.
		if (visitor instanceof WxVisitorDialogForm) {
			sendWeixinMessage(visitor, text);
		} else if (visitor instanceof SdkTdVisitorInfoForm) {
			sendVisitorMessage(dialogList, visitor, text);
		} 
		
		inputText.setText("");
		inputText.setFocus();
		
		// A chosen recommendation is counted with the sent text and then cleared.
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
		// Sends the manual-customer input. The text is always escaped and checked like the micro
		// path.
		KSStyleText inputText =getManualCustomerMessage().getStyleText();
		String text = inputText.getText().trim();
		
		text = KSUtil.getString(text);
		
		// The length is counted in UTF-8 bytes, as elsewhere.
		int byteLen = 0;
		if(KSUtil.isNotEmpty(text)){
			byteLen = EncodingUtil.getBytes(text,"UTF-8").length;
		}
		
		PrintInfoUtil.print("发送消息 - 消息判断 html:"+text+"  长度:"+text.length()+"  转换后的长度:"+byteLen);
		// 一次发的信息不能超过4000个字节
		if (byteLen > 4000) {
			// Over 4000 bytes stops with the "too long" tip.
			messagePanel.showSendTip(messagePanel.getSendArrow(),Messages.message_sedn_max);
			return;
		}
		
		if (text.length() < 1 || Messages.word_auxiliary.equals(text)) {
			messagePanel.showSendTip(messagePanel.getSendArrow(),Messages.message_sedn_min);
			return;
		}
		
		// Example: "<b>" becomes "&lt;b&gt;".
		text= text.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		
		if (!isContentAllowed(visitor, messagePanel.getPanel(), text)) {
			inputText.setFocus();
			return;
		}
		
		// A null visitor opens a dialog that sends the text. Otherwise it goes to the visitor id.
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
	/**
	 * Conversation id of the quick-reply context, set by setTrackContext and logged by
	 * sendMessage.
	 */
	private Long lastRecId;
	/**
	 * Search text of that context.
	 */
	private String searchingQuickReplyText;
	/**
	 * Quick-reply input object of that context.
	 */
	private Object lastQuickInput;
	private String quickLinkman;
	private String quickSearchText;
	private Object quickInput;
	private String aiAssistInputText;
	
	/**
	 * Shows the 600-character limit tip above the editor panel. Failures are logged.
	 */
	private void showContentTooLongTip(BaseVisitorInfoForm baseVisitorInfoForm){
		try{
			messagePanel.showControlTipTop(getEditorPanel(), "您发送的内容超过限制（最多可以发送600字符），请拆分发送");
		}catch(Exception e){
			PrintInfoUtil.print("48 小时邀请 内容超过600 提示", e);
		}
	}

	/**
	 * Renders the agent's message to a micro-channel visitor at once, then sends it in a Job and
	 * updates robot state, service status and the list.
	 */
	public void sendWeixinMessage(BaseVisitorInfoForm baseVisitorInfoForm,String msg){
		String differSecond = myDao.getDifferSeconds();
		// Server-adjusted send time. The offset must parse as a long.
		Date differDate = new Date(new Date().getTime()+Long.parseLong(differSecond)*1000L);
		// The value named siteId holds the visitor's base visitor id.
		String siteId = baseVisitorInfoForm.getBaseVisitorId();	
		Long recId = baseVisitorInfoForm.getBaseRecId();
		// A local record of type 2 is built for rendering and for the list refresh.
		WxDialogRecordForm dr=new WxDialogRecordForm();
		BaseCustInfoForm baseCustInfoForm = myInfo();
		dr.setRecId(recId);
		dr.setSender(baseCustInfoForm.getBaseNickName());
		dr.setSendTime(differDate);
		dr.setLocalId(KSUtil.getLong(KSUtil.getNowTimeString()));
		dr.setContent(msg);
		dr.setRecType(2);
		dr.setCompId(baseCustInfoForm.getBaseCompId());
		// Local status 10 is stored on the record.
		dr.setLocalStatus(10);
		dr.setCustomerId(baseCustInfoForm.getBaseCustomerId());
		
		// Built before the job, so the agent sees the message while it is still being sent.
		String content = HtmlUtil.parseHtmlMessage2Div(dr, Integer.valueOf(2), "", baseVisitorInfoForm); 
		Job job= new Job("reqSendMessageToWeixin") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					WxVisitorDialogForm wxVisitorDialog=null;
					if(baseVisitorInfoForm instanceof WxVisitorDialogForm){
						wxVisitorDialog=(WxVisitorDialogForm)baseVisitorInfoForm;
					}
					// The reply is sent with the visitor form, which is null for other form types.
					KSMicroCtrl.getInstance().sendRobotReply(wxVisitorDialog, siteId, recId,msg);
					// The robot check requires robot reception and a panel that is not in sending
					// state.
					boolean isRobotStatus = NumberUtils.object2boolean(baseVisitorInfoForm.getBaseIsRobotReceive())&&(!messagePanel.isSending());
					// With the robot serving, the CS offline and config a_robot_deposit_v not 1,
					// the robot is switched off locally.
					if(isRobotStatus && !mainCtrl.getDialogListCtrl().isCsOnline(baseVisitorInfoForm.getBaseCurCsId())){
						Integer robotWorkMode = ResourceInterface.myDao.getIntegerConfigValue("a_robot_deposit_v");
						boolean isDeposit = Objects.nonNull(robotWorkMode)&&NumberUtils.isEqualsInt(robotWorkMode, 1);
						if(!isDeposit){
							//非托管模式下，处理机器人会话，本地默认状态  离线处理
							baseVisitorInfoForm.setBaseIsRobotReceive(false);
							switchRobot(false,"MessagePantCtrl  sendSdkVisitor");
						}
					}
					// The conversation is marked as served by this agent with status 2.
					Integer customerId = baseCustInfoForm.getBaseCustomerId();
					localMemoryService.setCustStatus(recId, customerId, Integer.valueOf(2));
					// List updates run on the list's display thread, and only when the list
					// exists.
					if(dialogList != null) {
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
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}		
		};
		job.schedule();

		// Runs right after scheduling, usually before the send has finished.
		showMessageHtml(content);
	}

	public void removeReadTime(Long visitorId){
		// Removes the first-arrival time of a conversation. An empty map returns at once.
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
		// The result only arrives through the callback, which is called exactly once. The returned
		// value is always "".
		if(currentRecId==null){
			if (callback != null) {
				callback.doCallback("");
			}
			return "";
		}
		// Visitor dialogs build the track HTML in a Job. Colleague dialogs call back with "" at
		// once.
		if(flitterMode == 1) {
			Job job = new Job("queryDirdirTrackData") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					StringBuilder sb=new StringBuilder();
					try {
						// Records are read for the conversation selected when the job runs.
						List<TdDialogRecordForm> dialogRecordList = localDBService.getDialogRecordList(currentRecId);
						TdVisitorInfoForm tdVisitorInfoForm = localMemoryService.getVisitorInfo(currentRecId);
						// Without the visitor in memory, the callback gets "".
						if(tdVisitorInfoForm != null) {
							KSMessageFrom fromInfo=null;
							for (TdDialogRecordForm dialogRecordForm : dialogRecordList) {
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
									// Adjacent repeats are skipped, as on the track tab.
									boolean isEqual=fromInfo.compare(fromInfo2);
									PrintInfoUtil.print(" 访客访问轨迹: 2222 isEqual : "+isEqual);
									if(isEqual){
										continue;
									}
								}
								fromInfo=fromInfo2;
								// Each record is rendered in the new track format by its type.
								String recordContent = HtmlUtil.parseNewTrackHtml(dialogRecordForm, dialogRecordForm.getRecType().intValue());
								sb.append(recordContent);
							}
						}

						sb.append("");
					} catch (Exception e) {
						PrintInfoUtil.print("", e);
					}finally{
						// Called in finally, so a failure delivers the HTML built so far.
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
		// Null for no selection or a colleague dialog.
		if(currentRecId == null) {
			return null; //还没有当前对话
		}
		if(flitterMode == 1) {
			List<TdDialogRecordForm> dialogRecordList = localDBService.getDialogRecordList(currentRecId);
			TdVisitorInfoForm tdVisitorInfoForm = localMemoryService.getVisitorInfo(currentRecId);
			String[] htmls = new String[] {"", ""};
			// Without the visitor or records, both entries stay "".
			if(tdVisitorInfoForm != null && dialogRecordList.size() > 0) {
				TdDialogRecordForm dialogRecordForm = dialogRecordList.get(dialogRecordList.size() -1);
				// The last record in the list is the newest. Index 0 is the message HTML and index
				// 1 the track HTML.
				htmls[0] = HtmlUtil.parseHtmlMessage2Div(dialogRecordForm, dialogRecordForm.getRecType());
				htmls[1] = HtmlUtil.parseNewTrackHtml(dialogRecordForm, dialogRecordForm.getRecType());
			}
			return htmls;
		}
		return null;
	}
	
	
	

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<Long, String> getKeywordMap() {
		return keywordMap;
	}

	public Integer getAllowFileSize() {
		// An allowed file size (MB) that was never set defaults to 1.
		if(allowFileSize == null) {
			// Never stored as null after this call.
			allowFileSize = 1;
		}
		return allowFileSize;
	}

	/**
	 * Null is allowed and is read back as 1.
	 */
	public void setAllowFileSize(Integer allowFileSize) {
		this.allowFileSize = allowFileSize;
	}

	/**
	 * False while the download of showPreDialogRecords runs.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Recorded before a micro send and logged by sendMessage, which then resets it.
	 */
	public void setTrackContext(String linkman, Long recId, String searchText,Object quickInput) {
		this.lastRecId = recId;
		this.lastLinkman = linkman;
		this.searchingQuickReplyText = searchText;
		this.lastQuickInput = quickInput;
	}
	
	public void setQuickContext(String linkman, Long csId, String searchText,Object quickInput){
		try {
			this.lastCsId = csId;
			// quickLinkman is always set to "", whatever linkman is.
			this.quickLinkman = KSUtil.getString("");
			this.quickSearchText = searchText;
			this.quickInput = quickInput;
		} catch (Exception e) {
			PrintInfoUtil.print("在线客服常用语发送内容",e);
		}
	}

	/**
	 * Expected format: parts separated by "§", read at 0, 1 and 3 by sendAssistedInputStatistic.
	 */
	public void setLastKeyword(String keyword) {
		this.assistedInput = keyword;
	}

	/**
	 * 查询访客关键词，关键词格式：eqid§recId§localId
	 */
	public void queryVisitorKeyword(final Composite composite,final String keywrodStr) {
		//如果是同样的关键词，则不触发请求
		if(pendingKeyword!=null&&pendingKeyword.equals(keywrodStr)){
			// A request identical to the running one is ignored.
			return;
		}
		Job job = new Job("queryVisitorKeyWrod") {
			// Kept on the job, so the error handler can select the visitor.
			Long recId = null;
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Set when the job starts and cleared in finally.
					pendingKeyword = keywrodStr;
					// Fewer than three parts, an unparsable conversation id or a visitor not in
					// memory end the job silently.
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
					// The site comes from the in-memory visitor.
					Map<String,Object> map=new HashMap<String, Object>();
					map.put("eqid", recIdStr[0]);
					map.put("recId", recId);
					map.put("recId", recId);
					map.put("localId",recIdStr[2]);
					map.put("siteId", tdVisitorInfoForm.getSiteId());
					KsMessage  message = (KsMessage) Httptools.requestBs("cs_get_keyword", map);
					// Any code other than 8 is thrown into the handler below.
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}else{
						PrintInfoUtil.print("查询访客关键词 成功！ ");
					}
				} catch (Exception e) {
					PrintInfoUtil.print(" 查询访客关键词",e);
					// The error message is shown for three seconds on the UI thread.
					final String message = KSPromptDialog.resolveErrorMessage(e);
					//提示
					final String eCode=e.getMessage();
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							show3SecondErrorTip(composite, message);
							// Error code 1272 also selects the visitor in the list.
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
		// Replaces one track entry with the keyword result, only for the shown conversation.
		try {
			Long recId = NumberUtils.object2Long(map.get("recId"));
			if(currentRecId==null||!NumberUtils.isEqualsLong(recId, currentRecId)){
				return;
			}
			// localId names the entry to replace, and track holds the new content rendered with
			// type 4.
			String localId = KSUtil.getString(map.get("localId"));
			String content = HtmlUtil.getMessage(KSUtil.getString(map.get("track")),Integer.valueOf(4));
			if(content == null || localId == null) {
				return;
			}
			// Tab 1 refreshes the record panel and a DirsirTrackPanel. Other tabs refresh
			// whichever track widget is shown.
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
		
		// Fetches the card list for the micro panel's visitor in a Job and returns it through the
		// callback on the UI thread.
		Job job = new Job("queryCardMessage") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> map = new HashMap<>();
					 // Looked up by the follower shown in the micro panel.
					 WxVisitorDialogForm visitorDialog = 
							 localMicroIml.getVisitorDialog(microRecId());
					// With no visitor dialog the callback gets the string "[]".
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
					// Success and failure both reach the callback on the UI thread when a callback
					// is given.
					if(callBack!=null){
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
	
	/** the follower the WeChat message panel shows, whose toolbar opens the card window */
	private Long microRecId() {
		KSMicroMessage micro = KSMicroCtrl.getInstance().getMicroMessage();
		// Null when no micro panel or no visitor form is present.
		return micro == null || micro.getVisitorForm() == null ? null : micro.getVisitorForm().getBaseRecId();
	}

	public void sendCardMessage(final String card ,KsCommCommandImpl callBack){
		// Without a shown follower it returns without calling the callback.
		if(microRecId()==null){
			
			return;
		}
		// Sends the card in a Job. A code other than 8 reaches doException on the UI thread.
		Job job = new Job("sendCardMessage") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> map = new HashMap<>();
					WxVisitorDialogForm visitorDialog = 
							 localMicroIml.getVisitorDialog(microRecId());
					// The visitor dialog is read again inside the job for the follower shown at
					// that time.
					map.put("wxId", visitorDialog.getWxId());
					map.put("recId", visitorDialog.getBaseRecId());
					map.put("cardId", card);
					map.put("senderName", myInfo().getBaseNickName());
					KsMessage message = (KsMessage) Httptools.requestCoreJson("douyin_message_card_send", map,Map.class);
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// Success calls doCallback with null.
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
		// Marks one message as read in the record panel for the shown conversation on tab 1.
		final KSMessageRecordAbstract recordPanel = messagePanel.getRecordPanel();
		// Other conversations, other tabs or a missing panel do nothing.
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
		// Sends a link as a card. The message is first formatted with the plain URL HTML, then in
		// a Job the card HTML replaces the content before the socket send.
		TdVisitorInfoForm tdVisitorInfoForm = localMemoryService.getVisitorInfo(currentRecId);
		if(tdVisitorInfoForm == null) {
			BaseVisitorInfoForm visitorInfoForm = getLastVListInfo(currentRecId);
			if(visitorInfoForm instanceof TdVisitorInfoForm) {
				tdVisitorInfoForm = (TdVisitorInfoForm) visitorInfoForm;
				localFileService.deleteDialogRecords(myInfo().getBaseCompId(), tdVisitorInfoForm.getBaseRecId());
			}
		}
		if(tdVisitorInfoForm == null) {
			return;
		}
		// The current CS decides whether the robot path applies.
		Integer currentCsId = tdVisitorInfoForm.getBaseCurCsId();
		// Defaults: record flag 2 and type 10.
		Integer recordType= 2;
		int msgType=10;
		//是否是机器人接待
		Integer status = tdVisitorInfoForm.getBaseCurStatus();
		// Status 5 or 6 gives type 811 with flag 9. A robot conversation whose CS is offline gives
		// type 38.
		boolean isRobotReceive = NumberUtils.object2boolean(tdVisitorInfoForm.getBaseIsRobotReceive());
		if(NumberUtils.isEqualsInt(status, 5) || NumberUtils.isEqualsInt(status, 6)) {
			msgType=811;
			recordType=9;
		}else if(KSUtil.isTrue(isRobotReceive) && !mainCtrl.getDialogListCtrl().isCsOnline(currentCsId)) {  //机器人接待
			msgType = 38;
		}
		//去除HTML标签
		String contentText = HtmlUtil.Html2Text(contentHtml);
		//获得当前的系统时间（加偏移）
		String differSecond = myDao.getDifferSeconds();
		// Server-adjusted send time. The offset must parse as a long.
		Date differDate = new Date(new Date().getTime()+Long.parseLong(differSecond)*1000L);	
		MessageBean bean = new MessageBean();
		String languageType = KSUtil.getNowTimeString();
		bean.setActionType(1);
		
		bean.setSenderId(myInfo().getBaseCustomerId());
		bean.setSenderName(myInfo().getBaseNickName());
		bean.setSiteId(tdVisitorInfoForm.getSiteId());
		//写入发送消息内容
		bean.setReceiverIds(new String[] {tdVisitorInfoForm.getRecId().toString()});
		// The formatted record holds the text with links marked by buildDistinguishUrlHtml.
		bean.setMsgContent(buildDistinguishUrlHtml(contentText,true));
		bean.setMsgType(msgType);
		bean.setSendTime(differDate);
		bean.setLanguageType(languageType);
		// Formatted and recorded before the card exists.
		sendFormattedMessage(bean, recordType, new String[] {tdVisitorInfoForm.getRecId().toString()});
		
		// The card is built and sent in a Job on the same bean.
		Job job = new Job("urlDoc") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// An empty card falls back to the original HTML.
				String newHtml = KSUrldoc.getInstance().buildLinkCard(url);
				if(KSUtil.isEmpty(newHtml)) {
					newHtml = contentHtml;
				}
				// Line breaks become "</br>" so the card keeps its lines in HTML.
				newHtml = newHtml.replaceAll("\n|\r", "</br>");
				// The same bean object is changed after sendFormattedMessage has received it.
				bean.setMsgContent(newHtml);
				//发送消息
				SocketCtrl.getInstance().sendMessageToVisitor(currentRecId,bean);
				Integer customerId = myInfo().getBaseCustomerId();
				localMemoryService.setCustStatus(currentRecId, customerId, Integer.valueOf(2));
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Not on tab 1: the record window opens and the visitor is shown again
						// after 2000 ms.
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
}
