/*
 * Builds and drives the conversation pane for one visitor at a time: a vertical sash with a
 * stacked record, visitor-info and notice area on top and a toolbar, input box and send row below.
 * switchVisitor stores the visitor form and, after a 214 ms debounce, one shared Runnable reloads
 * the record panel, avatar, button states and robot check boxes through setupEditorFor,
 * updateSendButtons and refreshRobotButtons. Keystrokes in the input box drive sending,
 * dialog-list scrolling, common-phrase shortcuts and a delayed smart-input task; that task queries
 * suggestions from the server and from the local phrase list on background Jobs, which post their
 * results back to the UI thread. The fields visitorInfo and recordPanel and the lazily created
 * side panels are shared by all these paths. initComponents must run before any of them because it
 * creates the widgets they touch.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.dialogList.RobotHostingCtrl;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSMessageFrom;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSShortcut;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.message.KSAltShell;
import cn.jalsavel.main.message.KSCutScreenImage;
import cn.jalsavel.main.message.KSMessageNotice;
import cn.jalsavel.main.message.KSMessageRecord;
import cn.jalsavel.main.message.KSMessageRecordAbstract;
import cn.jalsavel.main.message.KSMessageRecordIE;
import cn.jalsavel.main.message.KSMessageTranslate;
import cn.jalsavel.main.message.KSMessageVisitorInfo;
import cn.jalsavel.main.message.KSMessageVisitorTrack;
import cn.jalsavel.main.message.KSMessageVisitorWriting;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.shortcut.KSCommonWord;
import cn.jalsavel.main.shortcut.KSShowItem;
import cn.jalsavel.main.shortcut.KSWordQueryShell;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.QwAssistRoomUserForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * 与访客的消息界面
 */
public class KSMicroMessage extends KSMessagePant {
	/** 上下拖拽面板，上面是记录面板，下面是工具面板 */
	private CSashForm splitForm;
	/** 记录面板 */
	private KsEnableVisiblePanel messagePanel;
	/** 工具面板 */
	private Composite inputPanel;
	/** 工具栏面板 */
	private KSMicroToolBar toolBar;
	/** 发送按钮 */
	private KSArrowBtn sendBtn;
	/** 关闭按钮 */
	private KSArrowBtn closeBtn;
	/** 输入框 */
	private KSStyleText inputText;
	/** 消息头部背景面板 */
	private Composite messageBg;
	/** 消息状态栏布局 */
	private Composite infoBar;
	/** 微信消息区域 */
	private Rectangle messageRect;
	/**  是否允许发送消息*/
	private Boolean canReply = true;
	/** 访客头像图标 */
	private Image visitorAvatar;
	/**  用户名称*/
	private String visitorName = "";
	/** 地址*/
	private String visitorCity = "";
	/**  鼠标的状态 - 状态用来控制鼠标滑入滑出显示*/
	private int hoverState = 0;
	/** 试用*/
	private CLabel trialLabel;
	/**
	 * Disabled text widget inside infoBar; it is created only when KSKey.ISMICROLIST is true, so
	 * it stays null otherwise.
	 */
	private KSStyleText infoText;
	/**  所在的窗口：换肤判断*/
	private KSVerShell mainShell;
	/**
	 * True when the active skin name equals the flat-skin type. It is recomputed in initComponents
	 * and refreshSkin, and it picks background colors instead of background images and white
	 * instead of black send-button text.
	 */
	private boolean flatSkin = false;
	/** 不同的面板,切换的处理 */
	private StackLayout stackLayout;
	/** 记录面板布局*/
	private Composite recordPanel2;
	/** 上一次按键的值 */
	private int lastKeyCode;
	/** 消息预知功能的开关 */
	private boolean foreknowEnabled;
	/**  敏感词推荐回复按钮*/
	private Button recommendBtn;
	/**  智能机器人托管按钮*/
	private Button trustBtn;
	/**
	 * Check box paired with trustBtn and created in the same branch, so it is non-null exactly
	 * when trustBtn is. The shared selection listener keeps the two mutually exclusive.
	 */
	private Button chatGptBtn;
	/**  上次托管操作的时间*/
	private long lastTrusteeTime = System.currentTimeMillis();
	/**  sdk正在输入时间*/
	private long sdkInputTime;
	/**  sdk正在输入任务*/
	private Runnable inputTimeoutTask;
	/**  截屏进行中*/
	private boolean cutScreenBusy;
	/**  访客资料信息面板*/
	private KSMessageVisitorInfo visitorInfoPanel;
	/** 信息按钮Rect*/
	private Rectangle infoBtnRect;
	/**  访客资料信息状态*/
	private int infoState;
	/**  快商公告*/
	private KSMessageNotice noticePanel;
	/** 轨迹按钮Rect*/
	private Rectangle trackBtnRect;
	/**  访客轨迹信息状态*/
	private int trackState = 2;
	/**  截屏菜单*/
	private MenuItem cutScreenItem;
	/**  消息翻译*/
	private KSMessageTranslate translatePanel;
	/** 发送语音面板*/
	private KSMicroSoundPanel soundPanel;
	/** 发送文件面板*/
	private KSMicroSendFile sendFilePanel;
	/** 消息预知面板*/
	private KSMessageVisitorWriting writingPanel;
	/**  当前的访客Id*/
	private String currentVisitorId;
	/** 访客是否正在切换 */
	private  boolean visitorSwitching;
	/** 防止访客切换过快 */
	private long lastSwitchTime = 0L;
	/** 访客正在切换，处理延时 */
	private Runnable visitorSwitchTask;
	/**  是否可以加入其他客服的会话*/
	private Boolean canJoinOther = null;
	/**  延迟加载空会话*/
	public Runnable emptyDialogTask;
	/**  是否有转接会话权限*/
	private Boolean canTransferDialog;
	/**  当前内容面板的class,根据这个实例化记录、访客信息、访客轨迹*/
	private Class currentPanelClass;
	/**  建议框是否已经关闭 true：是*/
	private boolean suggestClosed;
	/**  常用语查询弹框*/
	private KSWordQueryShell phraseQueryShell;
	/** 智能辅助输入功能开关 true: 开关打开*/
	private Boolean auxInputEnabled;
	/** 智能输入任务*/
	private Runnable smartInputTask;
	/**  是否已向服务器请求常用语*/
	private boolean rootRequested = false;
	/** 常用语数据显示对象集合*/
	private volatile ArrayList<KSShowItem> suggestItems;
	/**  常用语控制对象*/
	private ShortcutCtrl shortcutCtrl;
	/**  微信群At用户名(key),UserForm*/
	private Map<String,QwAssistRoomUserForm> atUsers = new HashMap<String,QwAssistRoomUserForm>();
	
	/**
	 * 构造函数
	 * 
	 * @param parent
	 * @param style
	 */
	public KSMicroMessage(Composite parent, int style) {
		// Only forwards to the superclass; no child widgets are created here, they are built by
		// initComponents.
		super(parent, style);
	}

	/**
	 * Builds the widget tree in a fixed order: sash, message panel, optional header strip and info
	 * bar, the stacked record area, then the input panel with toolbar, input box and send row. It
	 * finally sets the sash sizes, shows the record tab and attaches listeners. Feature flags (aux
	 * input, foreknow, robot and sensitive-word increments) are read first because they decide
	 * which widgets exist. addListeners has to stay last since it registers on widgets created
	 * here and null-checks the optional ones.
	 */
	public void initComponents() {
		// suggestClosed starts true, so the pane begins with no suggestion popup counted as open.
		suggestClosed = true;
		canReply = true;
		//换肤 - 快商极简 扁平化样式加载
		flatSkin = KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME);
		// auxInputEnabled is looked up only once. getSmartInputTask performs the same lazy check,
		// so whichever runs first fixes the value. It must be non-null before the tip-listener
		// check further down unboxes it.
		if (auxInputEnabled == null) {
			auxInputEnabled = microCtrl.localMemoryService
					.hasIncrement(IncrementServices.AF_AUXINPUT.name());//消息智能输入功能
		}
		foreknowEnabled = microCtrl.localMemoryService.hasIncrement(IncrementServices.AF_OC_MSGFOREKNOW.name());
		
		setLayout(frameUtil.createGridLayout(1));

		// 记录面板和工具条面板容器
		splitForm = new CSashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		splitForm.setToolTipText("上下拖动可改变高度");
		splitForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		messagePanel = new KsEnableVisiblePanel(splitForm, SWT.NONE);
		messagePanel.setLayout(frameUtil.createGridLayout(1));
		messagePanel.setBackground(swtResources.getColor(R.color_white));
		messagePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The shell type decides where messageBg comes from: a new strip for MainShell in list
		// mode, the DirsirMainShell content panel, or a new strip when list mode is off. For any
		// other shell in list mode no branch matches and messageBg stays null, which is why
		// listeners and setters below test it before use.
		mainShell = (KSVerShell) this.getShell();
		if (mainShell instanceof MainShell && KSKey.ISMICROLIST) {// 主界面点亮的记录
			messageBg = new Composite(messagePanel, SWT.DOUBLE_BUFFERED);
			Image image = swtResources.getImage(SKINR.micro_messagebg);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			// The strip height follows the skin image height even in flat mode, where only a
			// background color is applied and the image itself is not shown.
			gd.heightHint = image.getBounds().height;
			messageBg.setLayoutData(gd);
			if(flatSkin){//扁平化换肤
				messageBg.setBackground(swtResources.getColor(R.microColor_mesgback));
			}else{//普通加载换肤
				messageBg.setBackgroundImage(image);
			}
			messageBg.setBackgroundMode(SWT.INHERIT_FORCE);
		} else if (mainShell instanceof DirsirMainShell) {// 集团主界面记录
			messageBg = ((DirsirMainShell) mainShell).contentPanel;
		} else if(!KSKey.ISMICROLIST){
			messageBg = new Composite(messagePanel,SWT.DOUBLE_BUFFERED);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			Image image = swtResources.getImage(SKINR.message_mBack);
			gd.heightHint = image.getBounds().height;
			messageBg.setLayoutData(gd);
			messageBg.setBackgroundImage(image);
		}
		
		// 消息信息 栏目
		if (KSKey.ISMICROLIST) {
			// The info bar exists only in list mode, so infoBar, infoText and trialLabel are null
			// in the other layouts. The trial label starts hidden.
			infoBar = new Composite(messagePanel, SWT.NONE);
			infoBar.setBackground(swtResources.getSkinColor(SKINR.microColor_infoBG));
			infoBar.setBackgroundMode(SWT.INHERIT_FORCE);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.heightHint = 25;
			infoBar.setLayoutData(data);
			GridLayout layout = frameUtil.createGridLayout(2);
			layout.marginLeft = 5;
			infoBar.setLayout(layout);

			infoText = new KSStyleText(infoBar, SWT.NONE);
			infoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			infoText.setEnabled(false);
			// 试用图标
			trialLabel = projectGuiUtil.createCLabelLink(infoBar, SWT.NONE,
					Messages.micro_trial, R.microImg_trial);
			trialLabel.setVisible(false);
		}

		// 创建记录面板
		recordPanel2 = new Composite(messagePanel, SWT.NONE);
		recordPanel2.setLayoutData(new GridData(GridData.FILL_BOTH));
		stackLayout = new StackLayout();
		recordPanel2.setLayout(stackLayout);

		// When ErrorUtil.isGoogleChrome() is true, a KSMessageRecord is built with a callback. If
		// that callback fires, the panel is disposed and replaced on the UI thread by a
		// KSMessageRecordIE, which is initialised and then selected. Otherwise the
		// KSMessageRecordIE variant is used from the start.
		if (ErrorUtil.isGoogleChrome()) {
			recordPanel = new KSMessageRecord(recordPanel2, SWT.NONE,
					new KsCommCommand() {
						@Override
						public void doCallback(Object obj) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									try {
										if (recordPanel != null
												&& !recordPanel.isDisposed()) {
											recordPanel.dispose();
											// recordPanel is cleared before the replacement is
											// built. If building the replacement throws, the field
											// is therefore null instead of still pointing at the
											// disposed widget.
											recordPanel=null;
										}
										recordPanel = new KSMessageRecordIE(
												recordPanel2, SWT.NONE);
										KSMessageRecordIE
												.setLoading(true);
										recordPanel.setLayoutData(new GridData(
												GridData.FILL_BOTH));
										recordPanel.initContent();
										// Reselecting the record tab makes the new panel the
										// StackLayout top control; otherwise the layout would
										// still refer to the disposed panel.
										openWindow(KSMessageRecord.class);
									} catch (Exception e) {
										PrintInfoUtil.print(" 谷歌浏览器换成IE ", e);
									}
								}
							});
						}

						@Override
						public void doException(Throwable t) {
						}
					});
			// Static busy flag for the KSMessageRecord path; the other branch sets the static
			// loading flag of KSMessageRecordIE instead.
			KSMessageRecord.setBusy(true);
		} else {
			recordPanel = new KSMessageRecordIE(recordPanel2, SWT.NONE);
			KSMessageRecordIE.setLoading(true);
		}
		
		// Runs for whichever record panel was chosen, before the first openWindow call selects it.
		recordPanel.initContent();
		
		//输入消息面板
		inputPanel = new Composite(splitForm, SWT.NONE);
		inputPanel.setLayout(frameUtil.createGridLayout(1));

		// 显示发送消息的样式面板
		toolBar = new KSMicroToolBar(inputPanel, SWT.NONE) {
			@Override
			public void hideHook() {
				MainCtrl.getInstance().getMessageCtrl().sendServiceValue();
			}
		};
		Image image = swtResources.getImage(SKINR.message_mBtnbg);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = image.getBounds().height;
		toolBar.setLayoutData(gd);
		toolBar.setBackgroundImage(image);
		toolBar.setBackgroundMode(SWT.INHERIT_FORCE);
		//截屏箭头按钮热区范围
		toolBar.setPrtscrArrowRect(new Rectangle(0, 0 ,12, 0));
		toolBar.onRefresh();
		// Gives the toolbar a reference back to this pane.
		toolBar.setMessagePant(this);
		// 输入消息框
		inputText = new KSStyleText(inputPanel, SWT.V_SCROLL | SWT.WRAP) {
			@Override
			public void keyPressed(KeyEvent e) {
				try {
					super.keyPressed(e);
					// lastKeyCode is a field rather than a local because the suggestion jobs read
					// it later. They use it to avoid pushing new items while the user is pressing
					// the popup navigation keys.
					lastKeyCode = e.keyCode;
					int stateMask = e.stateMask;
					// A send_type of 0 means the option is unset, so it falls back to SWT.CR and
					// by default Enter sends.
					int sendType = ResourceUiInterface.myDao.getIntConfigValue("send_type");
					if (sendType == 0)
						sendType = SWT.CR;
					// 上下切换焦点
					notifyDialogListKey(e, lastKeyCode);
					// Send-button state 3 stops everything below, so a dialog the agent can't
					// reply to gets no sending, suggestions or shortcuts. Dialog-list navigation
					// above still runs.
					if (sendBtn.getState() == 3) {
						return;
					}
					// Shift together with key code 50 opens KSAltShell at the toolbar's altRect
					// position.
					if(e.keyCode == 50 && stateMask == SWT.SHIFT){
						showAltShell(KSMicroToolBar.altRect);
					}
					// 判断智能输入框是否展开
					boolean isSuggestClosed = true;
					// Send keys are ignored while the phrase popup is visible, so the same key can
					// pick a suggestion instead of sending the message.
					if (phraseQueryShell != null
							&& !phraseQueryShell.isDisposed()) {
						isSuggestClosed = !phraseQueryShell.getVisible();
					}						
					// Ctrl with key 13 always sends. Otherwise the configured send key sends, and
					// when that key is 13 the code 16777296 also counts. Example: send_type 0
					// becomes SWT.CR (13), so pressing 13 or 16777296 without the popup open calls
					// sendMessage.
					if (lastKeyCode != 0 && stateMask == SWT.CTRL
							&& lastKeyCode == 13) {
						if(isSuggestClosed){
							getMessageCtrl().sendMessage(visitorInfo);
						}
					} else if (sendType == lastKeyCode && lastKeyCode != 0
							|| (sendType == 13 && 16777296 == lastKeyCode)) {
						if(isSuggestClosed){
							getMessageCtrl().sendMessage(visitorInfo);
						}
					}
					//智能输入功能 
					getDisplay().timerExec(-1, getSmartInputTask());
					//VK_UP  VK_DOWN VK_RETURN VK_ENTER 交给常用语弹框处理
					if (phraseQueryShell != null && !phraseQueryShell.isDisposed() 
							&& (lastKeyCode == 16777218 || lastKeyCode == 16777217 
							|| lastKeyCode == 13 || lastKeyCode == 16777296) ){
						phraseQueryShell.onKeyPressed(lastKeyCode);
						return;
					}
					// Keys in this list only cancel the pending query. Every other key reschedules
					// it 100 ms later, so the query runs once typing pauses.
					boolean isGlobalRequest = true;
					if(lastKeyCode == 262144 || lastKeyCode == 65536 
							|| lastKeyCode == 131072 
							|| lastKeyCode == 16777223 
							|| lastKeyCode == 16777224 
							|| lastKeyCode == 16777220 
							|| lastKeyCode == 16777219 
							|| lastKeyCode == 16777298 
							|| lastKeyCode == 9 
							|| lastKeyCode == 16777225
							|| lastKeyCode == 127
							|| lastKeyCode == 16777222
							|| lastKeyCode == 16777221
							|| lastKeyCode == 16777299
							|| lastKeyCode == 16777300
							|| lastKeyCode == 16777301
							){
						isGlobalRequest = false;
					}
					if(isGlobalRequest){
						//用户等待输入完成后，去请求服务器
						getDisplay().timerExec(100, getSmartInputTask());
					}
					//如果当前接待访客是 sdk 客户，那么要传递正在输入消息参数
					if (visitorInfo instanceof SdkTdVisitorInfoForm) {
						startSdkInput();
					}
					// The shortcut lookup runs for every key that gets this far, including keys
					// that just sent a message.
					handleShortcut(e);
				} catch (Exception e1) {
					PrintInfoUtil.print("keyPressed", e1);
				}
			}

			// Lets the up and down keys scroll the recent-dialog list, but only while the input
			// box is empty. The Ctrl+Alt combination configured under a_s_p_k or a_s_n_k is
			// excluded. Both sides are cast to char, so only the low 16 bits of each value are
			// compared.
			private void notifyDialogListKey(KeyEvent e, int lastKeyCode) {
				/** 上下箭头键 */
				if (16777217 == lastKeyCode || 16777218 == lastKeyCode) {
					// 如果是ctrl+alt+配置的切换键，不让切换焦点
					int kcsKeyStatus = 327680; // ctrl+alt
					int upValue = ResourceUiInterface.myDao.getIntConfigValue("a_s_p_k");
					int downValue = ResourceUiInterface.myDao.getIntConfigValue("a_s_n_k");
					if (e.stateMask == kcsKeyStatus
							&& ((char)lastKeyCode == (char)upValue || (char)lastKeyCode == (char)downValue)) {
						return;
					}
					// 内容为空时切换对话列表
					if (KSUtil.isEmpty(inputText.getText())) {
						KSDialogList dialogList = MainCtrl.getInstance()
								.getMainShell().getKsDialogList();
						if (dialogList != null) {
							dialogList.scrollRecentList(lastKeyCode);
						}
					}
				}
			}

			// super.setText runs first. The colour then shows Messages.word_auxiliaryTxt in gray
			// and any other text in black, so the tip text looks different from real input.
			@Override
			public void setText(String string) {
				super.setText(string);
				if (Messages.word_auxiliaryTxt.equals(string)) {
					inputText.setForeground(ResourceUiInterface.swtResources
							.getColor(ResourceUiInterface.R.color_gray8));
				} else {
					inputText.setForeground(ResourceUiInterface.swtResources
							.getColor(ResourceUiInterface.R.color_black));
				}
			}
			
			// Exposes the outer pasteImage on the input box.
			public void pasteImg(){
				pasteImage();
			}
		};
		
		
		inputText.setLayoutData(new GridData(GridData.FILL_BOTH));
		inputText.setLineSpacing(3);
		inputText.setFont(swtResources.getFont(FontResources.f11, SWT.NONE));
		inputText.setBackground(swtResources.getColor(R.color_white));
		// The focus tip is installed only when the aux-input increment is present. This unboxing
		// needs auxInputEnabled to have been set earlier in this method.
		if (this.auxInputEnabled) {
			SWTUtil.addTipFocusListener(inputText, Messages.word_auxiliaryTxt);
		}
		inputText.getVerticalBar().setVisible(false);
		
		//创建发送面板
		Composite panel = new KsEnableVisiblePanel(inputPanel, 131072);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		panel.setBackground(swtResources.getColor(R.color_grayf));
		panel.setLayout(new GridLayout(6, false));
		
		// The robot check boxes appear when any one of three increments is present. trustBtn and
		// chatGptBtn are always created together, and other methods rely on that.
		Boolean isRobotFree=getMessageCtrl().localMemoryService.hasIncrement(IncrementServices.AF_OC_AUTOTG.name())
				|| getMessageCtrl().localMemoryService.hasIncrement(IncrementServices.AF_WISDOMROBOT.name())
				|| getMessageCtrl().localMemoryService.hasIncrement(IncrementServices.AF_OC_SBROBOTPHONE.name());
		if (isRobotFree) {
			trustBtn = projectGuiUtil.createButton(panel, SWT.CHECK);
			//"机器人托管";
			trustBtn.setText(Messages.message_trust);
			trustBtn.setFont(this.swtResources.getFont("微软雅黑", FontResources.f9, 0));
			//chatGpt;
			chatGptBtn = projectGuiUtil.createButton(panel, SWT.CHECK);
			chatGptBtn.setText("智能推荐回复");
			chatGptBtn.setFont(this.swtResources.getFont("微软雅黑", FontResources.f9, 0));
		}
		// The sensitive-word box needs both the increment and the privilege. Its initial selection
		// comes from the a_recword config value.
		Boolean hasSensitive=getMessageCtrl().localMemoryService.hasIncrement(IncrementServices.AF_SENSITIVE_RECOMMEND.name()) && getMessageCtrl().localMemoryService.hasPrivilege(Privileges.RE_SENSITIVE_RECOMMEND.name());
		if (hasSensitive) {
			recommendBtn = projectGuiUtil.createButton(panel, SWT.CHECK);
			new GridData(4, 2, false, true);
			recommendBtn.setText("敏感词推荐回复");
			recommendBtn.setFont(this.swtResources.getFont("微软雅黑", FontResources.f9, 0));
			recommendBtn.setSelection(myDao.getBooleanConfigValue("a_recword"));
		}
		
		// 空白间隔
		frameUtil.createSpacer(panel).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// 发送按钮
		sendBtn = new KSArrowBtn(panel, 131072);
		// The tooltip is chosen once: send_type 13 or 0 gets the Enter description and any other
		// value gets the alternative one. This matches the key handler, where 0 falls back to
		// SWT.CR. Later config changes don't update the tooltip.
		final int sendTypeValue = myDao.getIntConfigValue("send_type");
		final String send_type_desc = sendTypeValue == 13 || sendTypeValue == 0 ? Messages.message_enter_desc : Messages.message_ce_desc;
		sendBtn.setToolTipText( send_type_desc);
		if((mainShell instanceof DirsirMainShell) || flatSkin){
			sendBtn.setForeground(swtResources.getColor(R.color_white));
		}else{
			sendBtn.setForeground(swtResources.getColor(R.color_black));//默认黑色
		}
		sendBtn.setLabel(Messages.message_send);
		sendBtn.setHitArea(new Rectangle(0,0,25,24));
		// A MouseUp event from the arrow button opens the send menu at the event bounds. Any other
		// event type focuses the input and sends, unless the button is in state 3.
		sendBtn.initImage(SKINR.message_sendBtn, new Listener() {
			@Override
			public void handleEvent(Event event) {
				int type = event.type;
				int btnState = sendBtn.getState();
				if(SWT.MouseUp == type){
					PrintInfoUtil.print("箭头");
					showSendMenu(sendBtn, event.getBounds());
				}else {
					if(btnState != 3){
						inputText.setFocus();
						getMessageCtrl().sendMessage(visitorInfo);
					}
				}
			}
		});

		// Resize mode 1, weights {1,-1} and fixed sizes {-1,180} set up the split. resetSplit
		// reapplies these same values when its computed lower size differs from 180.
		splitForm.setResizeMode(1);
		int[] weights_right = new int[]{1,-1};
		splitForm.setWeights(weights_right);
		splitForm.setFixedSizes(new int[]{-1, 180});
		// Shows the record tab before the listeners are attached. openWindow also resets the tab
		// states and tells the server which tab is open.
		openWindow(KSMessageRecord.class);
		addListeners();
	}
	
	/**
	 * 智能回复
	 * @param rect  显示位置
	 */
	private void showAltShell(Rectangle rect) {
		// Opens a 240x300 KSAltShell at the rectangle's origin, converted from input-box
		// coordinates to display coordinates.
		KSAltShell shell = new KSAltShell(getShell());
		shell.setSize(240, 300);
		Point point = new Point(rect.x,rect.y);
		Point pt = inputText.toDisplay(point);
		shell.setVisibleAt(true,pt.x,pt.y);
	}

	/**
	 * 粘贴截图
	 */
	private void pasteImage() {
		// Reads an image from the AWT system clipboard and writes it as a JPEG under
		// FileUtil.getCapturePath(), named by the current milliseconds. It then puts both the SWT
		// image and an img HTML snippet pointing at that file onto the SWT clipboard. After a
		// confirmation the file is sent as an image through KSMicroCtrl. Nothing happens when the
		// clipboard offers no image flavor.
		Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard()
		.getContents(null);
		if (contents.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			// Only the first advertised flavor's primary type is checked. If it isn't image, the
			// content is only logged.
			DataFlavor  df = contents.getTransferDataFlavors()[0];
			if(df.getPrimaryType().equalsIgnoreCase("image")){
				String filename = FileUtil.getCapturePath() + "/" + System.currentTimeMillis() + ".jpeg";
				File file = new File(filename);
				try {
					ImageIO.write((RenderedImage)contents.getTransferData(DataFlavor.imageFlavor), "jpeg", file);
					Clipboard cb = new Clipboard(getDisplay()); // 新建一个clipboard
					// Backslashes become forward slashes, so a Windows path gives a usable src
					// value in the HTML.
					String imgHtml = "<img src=\"" + file.getAbsolutePath().replace("\\", "/") + "\"/>";
					// cb.getContents reads the image already on the SWT clipboard, so setContents
					// writes it back together with the HTML form.
					Object[] data = {cb.getContents(ImageTransfer.getInstance()), imgHtml }; // 要复制的数据
					Transfer[] dataTypes = {ImageTransfer.getInstance(), HTMLTransfer.getInstance() };
					cb.setContents(data, dataTypes);
					cb.dispose();
					String imgUrl = file.getAbsolutePath().replace("\\", "/");
					KSConfirmDialog dialog =
					new KSConfirmDialog(getShell(), "已截图成功，是否发送？");
					dialog.open();
					if(dialog.isConfirmed()){
						KSMicroCtrl.getInstance().sendFile(filename, "image");
					}
				} catch (IOException e) {
					PrintInfoUtil.print(e);
				} catch (UnsupportedFlavorException ex) {
					PrintInfoUtil.print(ex);
				}
			}else{
				try {
					PrintInfoUtil.print(" content: "+ df.getPrimaryType() +" content: " +contents.getTransferData(DataFlavor.imageFlavor));
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
		}
	}

	/**
	 * 快捷键监控处理
	 * 
	 * @param e
	 */
	private void handleShortcut(KeyEvent e) {
		// Maps the modifier mask to one COMMONLANGAHK alias and looks up a common phrase by that
		// alias plus the upper-cased key character. Example: Ctrl+Shift with key 'a' gives alias
		// CS and key "A". On a hit the input text is replaced: SDK visitors get the raw content
		// and everyone else the HTML converted to plain text. The phrase's click count is then
		// recorded.
		int stateMask = e.stateMask;
		int keycode = e.keyCode;
		PrintInfoUtil.print("  监控常用语快捷键  stateMask: " +stateMask+"  keycode:"+e.keyCode);
		// No modifier means no shortcut. Key codes equal to the three values tested next are
		// skipped as well.
		if (stateMask <= 0) {
			return;
		}
		if (keycode != 262144 && keycode != 65536
				&& keycode != 131072) {
			PrintInfoUtil.print("  监控常用语快捷键  stateMask 222: " +stateMask);
			MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
			String alia = "";
			String pushKey = String.valueOf(Character.toUpperCase((char) e.keyCode));
			// Modifier combinations not listed here leave alia empty, and findCommonLang is still
			// called with it.
			if (stateMask == (SWT.CTRL | SWT.ALT)) {// 二把键
				alia = CcConstant.COMMONLANGAHK.CA.name();
			} else if (stateMask == SWT.CTRL) {
				alia = CcConstant.COMMONLANGAHK.C.name();
			} else if (stateMask == (SWT.CTRL | SWT.SHIFT)) {
				alia = CcConstant.COMMONLANGAHK.CS.name();
			} else if (stateMask == (SWT.CTRL | SWT.SHIFT | SWT.ALT)) {// 三把键
				alia = CcConstant.COMMONLANGAHK.CSA.name();
			} else if (stateMask == SWT.SHIFT) {
				alia = CcConstant.COMMONLANGAHK.S.name();
			} else if (stateMask == (SWT.ALT | SWT.SHIFT)) {
				alia = CcConstant.COMMONLANGAHK.SA.name();
			} else if (stateMask == SWT.ALT) {
				alia = CcConstant.COMMONLANGAHK.A.name();
			}
			CcCommonLangForm form = messageCtrl.findCommonLang(alia, pushKey);
			if (form != null) {
				if (visitorInfo instanceof SdkTdVisitorInfoForm) {
					inputText.setText(form.getContent());
				} else {
					inputText.setText(HtmlUtil.Html2Text(form.getContent()));
				}
				// 记录快捷键日志
				KSShortcut ksShortcut = MainCtrl.getInstance().getMainShell()
						.getKsShortcut();
				// Click counts are recorded only when the shortcut panel exists; its common-word
				// panel supplies the count map.
				if (ksShortcut != null) {
					KSCommonWord panel = ksShortcut.getCommonWordPanel();
					getShortcutCtrl().recordClickCount(
							panel.getClickCounts(), form);
				}
			}
		}
	}

	/**
	 * 设置监听器
	 */
	private void addListeners() {
		// Mouse handling on messageBg is wired only for a MainShell. The input box gets focus
		// handling for the SDK typing notice. One shared selection listener serves the robot and
		// sensitive-word check boxes.
		if (messageBg != null && mainShell instanceof MainShell) {
			messageBg.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					// The paint routine depends on list mode: paintSkin draws nothing, and
					// paintDrecord draws the record and info tabs and stores their rectangles for
					// the mouse hit tests.
					if (KSKey.ISMICROLIST) {
						paintSkin(e);
					} else {
						paintDrecord(e);
					}
				}
			});

			messageBg.addMouseMoveListener(new MouseMoveListener() {
				@Override
				public void mouseMove(MouseEvent e) {
					// hoverState is 1 over messageRect and 0 elsewhere, and mouseDown sets it to
					// 2. Every change redraws the strip.
					Point point = new Point(e.x, e.y);
					if (messageRect != null && messageRect.contains(point)) {
						hoverState = 1;
					} else {
						hoverState = 0;
					}
					messageBg.redraw();
				}
			});

			messageBg.addMouseTrackListener(new MouseTrackListener() {
				public void mouseHover(MouseEvent e) {
				}

				public void mouseExit(MouseEvent e) {
					hoverState = 0;
					messageBg.redraw();
				}

				public void mouseEnter(MouseEvent e) {
				}
			});

			messageBg.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					Point point = new Point(e.x, e.y);
					// A click acts only when it is released inside messageRect with a visitor
					// loaded. It then runs the status action and records a click statistic.
					if (messageRect == null
							|| !messageRect.contains(point)) 
						
						return;
					if (visitorInfo == null)
						return;
					handleStatusAction(visitorInfo);
					//记录 点击事件打点
					LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MULTITAP_WTOOLBAR.name(),PCBuryDotKeys.MULTITAP_WTOOLBAR.label(),"1");
				}

				public void mouseDown(MouseEvent e) {

					// Hit tests follow a fixed priority: messageRect, then the record tab bounds,
					// the info tab and the track tab. bounds and infoBtnRect come from the last
					// paintDrecord call.
					Point point = new Point(e.x, e.y);
					if (messageRect != null && messageRect.contains(point)) {
						hoverState = 2;
					} else if (bounds != null && bounds.contains(point)) {
						openWindow(KSMessageRecord.class);
					} else if (infoBtnRect != null
							&& infoBtnRect.contains(point)) {
						openWindow(KSMessageVisitorInfo.class);
					} else if (trackBtnRect != null
							&& trackBtnRect.contains(point)) {
						openWindow(KSMessageVisitorTrack.class);
					}
					messageBg.redraw();
				}
			});
		}
		MouseClickListener mouseListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				if (e.widget.equals(trialLabel)) {
				}
			}
		};

		if (trialLabel != null) {
			trialLabel.addMouseListener(mouseListener);
		}
		// Gaining focus sends the SDK typing notice. Losing it sends code 712, which is logged as
		// the stop-typing notice, but only when this agent is the visitor's current agent and the
		// status is 1.
		inputText.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (visitorInfo instanceof SdkTdVisitorInfoForm) {
					PrintInfoUtil.print("sdk 消息类型 - 客服正在输入 ");
					startSdkInput();
				}
			}

			public void focusLost(FocusEvent e) {
				if (visitorInfo instanceof SdkTdVisitorInfoForm) {
					SdkTdVisitorInfoForm visitorInfoSdkForm = (SdkTdVisitorInfoForm) visitorInfo;
					Integer curCsId = visitorInfoSdkForm.getBaseCurCsId();
					Integer curStatus = visitorInfoSdkForm.getBaseCurStatus();
					// 1、该客服在该会话中发送了一次消息 + 2、当前客服正在接待该会话
					if (NumberUtils.isEqualsInt(
							sdkCtrl.getMyCustomerId(), curCsId)
							&& (NumberUtils.isEqualsInt(curStatus, 1))) {
						PrintInfoUtil.print("sdk 消息类型 - 客服停止输入 ");
						sdkCtrl.sendSocketMessage(
								(SdkTdVisitorInfoForm) visitorInfo, 712);
					}
				}
			}
		});
		
		// One listener handles all three boxes. In SWT, setSelection fires no selection event, so
		// clearing the other robot box doesn't run toggleTrustee for that box. trustBtn is
		// validated before chatGptBtn is cleared, and chatGptBtn is validated after trustBtn is
		// cleared.
		SelectionAdapter selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget w = e.widget;
				if (w instanceof Button && w.equals(recommendBtn)) {
					// messageCtrl may not be resolved yet, and the click is then ignored.
					if(messageCtrl == null){
						return ;
					}
					Button b = (Button) w;
					messageCtrl.setSendWords(b, messageCtrl.localMemoryService);
				} else if (w.equals(trustBtn)) {
					toggleTrustee(trustBtn);
					chatGptBtn.setSelection(false);
				} else if (w.equals(chatGptBtn)) {
					trustBtn.setSelection(false);
					toggleTrustee(chatGptBtn);
				}
			}
		};
		if (recommendBtn != null) {
			recommendBtn.addSelectionListener(selectionListener);
		}
		if (trustBtn != null) {
			trustBtn.addSelectionListener(selectionListener);
		}
		if (chatGptBtn != null) {
			chatGptBtn.addSelectionListener(selectionListener);
		}
	}
	
    /**
     * Validates and applies one robot check-box change. Turning a box on without the
     * manual-hosting privilege shows a tip and unchecks it, and two toggles within 1000 ms show a
     * tip and revert the box. Turning on asks for confirmation and calls switchRobotForCurrent
     * with type 33 for trustBtn or 331 for chatGptBtn. Turning off calls switchRobot. Returns true
     * only when one of the first two checks rejected the change; a cancelled dialog returns false.
     */
    private boolean toggleTrustee(Button chooseButton) {
        if (chooseButton.getSelection() && !messageCtrl.localMemoryService.hasPrivilege(Privileges.RE_ALLOW_MANUAL_HOSTING_ROBOT.name())) {
            showSendTip(chooseButton, "您未开通机器人托管，请联系管理员");
            chooseButton.setSelection(false);
            return true;
        }
        //时间检测
        long currentTime = System.currentTimeMillis();
        // lastTrusteeTime starts at construction, so a toggle within the first second of the
        // pane's life is also reverted. Example: toggles at 10,000 and 10,600 ms differ by 600, so
        // the second toggle is undone.
        if (currentTime - this.lastTrusteeTime < 1000) {
            showSendTip(chooseButton, "您操作太快了，小快还没反应过来，请稍后操作");
            chooseButton.setSelection(!chooseButton.getSelection());
            return true;
        }
        // Only accepted toggles move the timestamp, so a rejected fast click doesn't extend the
        // wait.
        this.lastTrusteeTime = currentTime;
        boolean selection = chooseButton.getSelection();
        if (selection) {
            String msg = (chooseButton == this.trustBtn) ? Messages.robot_opentip : "确定要开启智能推荐回复吗？";
            KSConfirmDialog confirmDialog = new KSConfirmDialog(this.getShell(), msg);
            confirmDialog.open();
            if (confirmDialog.isConfirmed()) {
                chooseButton.setSelection(true);
                int trusteeshipTableType = (chooseButton == this.trustBtn) ? 33 : 331;//智能托管、回复type
                messageCtrl.switchRobotForCurrent(selection, "KsMicroMessage trusteeship: " + selection, trusteeshipTableType);
            } else {
                chooseButton.setSelection(false);
            }
        } else {
            messageCtrl.switchRobot(selection, "KsMicroMessage trusteeship: " + selection);
        }

        return false;
    }
	
	/**
	 * Sends SDK socket message 711 when this agent is the visitor's current agent and the status
	 * is 1. It also records the time and restarts the shared timeout task 5010 ms ahead. Callers
	 * check that visitorInfo is an SdkTdVisitorInfoForm; a failed cast would be caught and logged
	 * here.
	 */
	private void startSdkInput(){
		try{
			SdkTdVisitorInfoForm visitorInfoSdkForm = (SdkTdVisitorInfoForm) visitorInfo;
			Integer curCsId = visitorInfoSdkForm.getBaseCurCsId();
			Integer curStatus = visitorInfoSdkForm.getBaseCurStatus();
			// 1、该客服在该会话中发送了一次消息 + 2、当前客服正在接待该会话
			if (NumberUtils.isEqualsInt(sdkCtrl.getMyCustomerId(), curCsId)
					&& (NumberUtils.isEqualsInt(curStatus, 1))) {
				this.sdkInputTime = System.currentTimeMillis();
				sdkCtrl.sendSocketMessage(
						(SdkTdVisitorInfoForm) visitorInfo, 711);
				//取消上一次的超时任务
				this.getDisplay().timerExec(-1, getInputTimeoutTask());
				//5s 后自动结束正在输入
				this.getDisplay().timerExec(5010, getInputTimeoutTask());
			}
		} catch (Exception e) {
			PrintInfoUtil.print("定时关闭正在输入",e);
		}
	}
	/**
	 *  创建输入超时的任务
	 * @return
	 */
	private Runnable getInputTimeoutTask(){
		// Creates the timeout Runnable once and reuses it, which lets timerExec(-1, ...) cancel
		// the earlier schedule. When it runs, it sends the stop notice 712 only if at least 5000
		// ms have passed since sdkInputTime. Example: typing at t schedules the run at t+5010; the
		// gap is then 5010, which is at least 5000, so the notice is sent.
		if(inputTimeoutTask == null){
			this.inputTimeoutTask = new Runnable(){
				@Override
				public void run(){
					try{
						long inputTimeout = Math.abs(System.currentTimeMillis() - sdkInputTime);
						if(inputTimeout >= 5000){
							PrintInfoUtil.print(" 5s  sdk 消息类型 - 客服停止输入 ");
							sdkCtrl.sendSocketMessage((SdkTdVisitorInfoForm) visitorInfo, 712);
						}
					}catch(Exception e){
					}
				}
			};
		}
		return this.inputTimeoutTask;
	}

	/**
	 * 设置截屏进行中的状态
	 * @param b
	 */
	@Override
	public void setCutScreenBusy(boolean b) {
		this.cutScreenBusy = b;
	}

	/**
	 * 绘制普通记录和信息按钮
	 */
	private void paintDrecord(PaintEvent e) {
		// Draws the record and info tabs side by side from x = 5, 2 pixels above the vertical
		// centre of the strip. The returned rectangles go into bounds and infoBtnRect for
		// mouseDown, and index and infoState choose each tab's drawn state. Example: strip height
		// 30 and text height 16 give startY (30 - 16) / 2 - 2 = 5.
		GC gc = e.gc;
		gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		Rectangle canvasRect = messageBg.getClientArea();
		int startX = 5;

		Point po = gc.textExtent(Messages.message_drecord);
		int startY = (canvasRect.height - po.y)/2 - 2;
		
		Rectangle recRect = new Rectangle(startX, startY, 0, canvasRect.height);

		// 记录
		bounds = frameUtil.drawImageStripText(gc, Messages.message_drecord, SKINR.message_mSel, index,
				recRect);
		recRect.x += bounds.width;
		// 信息
		infoBtnRect = frameUtil.drawImageStripText(gc, Messages.message_info, SKINR.message_mSel, infoState,
				recRect);
		recRect.x += infoBtnRect.width;
	}

	/**
	 * 列表模式下无需绘制
	 */
	private void paintSkin(PaintEvent e) {
	}
	
	

	/**
	 * Starts a screen capture unless the toolbar's screenshot control is in state 3 or a capture
	 * is already running. If the hidden-menu item is checked, the shell becomes fully transparent.
	 * After 500 ms a KSCutScreenImage is created and the shell made opaque again. cutScreenBusy is
	 * set here, and in this class only setCutScreenBusy clears it.
	 */
	@Override
	public void cutScreen() {
		try {
			if(cutScreenItem == null){
				// The menu item is fetched from the toolbar once and then cached.
				cutScreenItem = toolBar.getHideMenuItem();
			}
			if(this.toolBar.getPrtscrState() == 3
					|| this.cutScreenBusy){
				return;
			}
			this.cutScreenBusy = true;
			if(cutScreenItem != null && cutScreenItem.getSelection()){
				this.getShell().setAlpha(0);
			}
			Display.getDefault().timerExec(500, new Runnable(){
				@Override
				public void run(){
					try{
						KSCutScreenImage cutScreen = new KSCutScreenImage(getDisplay());
						cutScreen = null;
						KSMicroMessage.this.getShell().setAlpha(255);
					}catch(Exception e){
						PrintInfoUtil.print("截屏", e);
					}
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print("打开截屏", new ClientException(9600, e));
		}

	}


	/**
	 * 处理输入的工具栏的点击
	 * @param type
	 */
	@Override
	public void handleCharInput(char type) {
		// Toggles the panels below the record view by code character: 'D' sound, 'S' send-file,
		// 't' translate and 'w' writing (only with the foreknow increment). 'H' hides sound,
		// translate and send-file but leaves writing alone. Each panel is created on first use and
		// toggled afterwards, and opening one hides some of the others. The final
		// messagePanel.layout() applies the size change.
		switch (type) {
		case 'D':
			if (soundPanel == null) {
				soundPanel = new KSMicroSoundPanel(messagePanel, SWT.NONE, microCtrl);
				soundPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				soundPanel.onRefresh();
			} else {
				boolean oldVisible = soundPanel.getVisible();
				soundPanel.setVisible(!oldVisible);
			}
			if(translatePanel != null){
				translatePanel.setVisible(false);
			}
			break;
		case 'H':
			if (soundPanel != null) {
				soundPanel.setVisible(false);
			}
			if(translatePanel != null){
				translatePanel.setVisible(false);
			}
			if(sendFilePanel != null){
				sendFilePanel.setVisible(false);
			}
			break;
		case 'w':
			if(foreknowEnabled){
				if (writingPanel == null) {
					writingPanel = new KSMessageVisitorWriting(messagePanel,
							SWT.NONE);
					writingPanel.onRefresh();
				} else {
					boolean oldVisible = writingPanel.getVisible();
					writingPanel.setVisible(!oldVisible);
				}
			}
			break;
		case 't':
			if (translatePanel == null) {
				//消息翻译模块
				translatePanel = new KSMessageTranslate(messagePanel, SWT.NONE);
				translatePanel.onRefresh();
			} else {
				boolean oldVisible = translatePanel.getVisible();
				translatePanel.setVisible(!oldVisible);
			}
			if (soundPanel != null) {
				soundPanel.setVisible(false);
			}
			break;
		case 'S':
			if (sendFilePanel == null) {
				sendFilePanel = new KSMicroSendFile(messagePanel, SWT.NONE);
				sendFilePanel.onRefresh();
			} else {
				boolean oldVisible = sendFilePanel.getVisible();
				sendFilePanel.setVisible(!oldVisible);
			}
			if(translatePanel != null){
				translatePanel.setVisible(false);
			}
			if (soundPanel != null) {
				soundPanel.setVisible(false);
			}
			break;
		}
		messagePanel.layout();
	}
	
	/**
	 * Reapplies the skin-dependent colors and images after a skin change. flatSkin is recomputed
	 * first. A DirsirMainShell or the flat skin switches messageBg to a background color with
	 * white send text, and any other case restores the background image with black text. Clearing
	 * visitorAvatar leaves it to be reassigned by the next visitor-switch run.
	 */
	@Override
	public void refreshSkin() {
		this.getParent().redraw();
		if (messageBg != null) {
			messageBg.redraw();
			if (visitorAvatar != null) {
				visitorAvatar = null;
			}
			//判断是否是极简换肤
			flatSkin = KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME);
			//集团 模式和普通模式 也要加载界面背景色
			if((mainShell instanceof DirsirMainShell) || flatSkin){
				sendBtn.setForeground(swtResources.getColor(R.color_white));
				messageBg.setBackgroundImage(null);
				messageBg.setBackground(swtResources.getColor(R.microColor_mesgback));
				if(closeBtn != null){
					closeBtn.setImageKey(R.message_dirclose);
					closeBtn.setHoverColor(R.color_gray0);
				}
			}else{//普通
				messageBg.setBackgroundImage(swtResources.getImage(SKINR.micro_messagebg));
				sendBtn.setForeground(swtResources.getColor(R.color_black));
				if(closeBtn != null){
					closeBtn.setImageKey(R.message_close);
					closeBtn.setHoverColor(null);
				}
			}
		}
		if(writingPanel != null){
			writingPanel.refreshSkin();
		}
		Image image = swtResources.getImage(SKINR.message_mBtnbg);
		toolBar.setBackgroundImage(image);
		if(infoBar != null){
			infoBar.setBackground(swtResources.getColor((SKINR.microColor_infoBG)));
		}
	}

	/**
	 * 微信记录加载完成，并且显示了该微信记录
	 * 
	 * @param recId
	 * @param pageHtml
	 * @param deltaHtml
	 */
	public void onRecordLoaded(Long recId,final String pageHtml,String deltaHtml) {
		// A loaded page is appended only when it belongs to the current visitor's record id;
		// otherwise it is dropped silently.
		if (visitorInfo == null) {
			return;
		}
		if (NumberUtils.isEqualsLong(visitorInfo.getBaseRecId(), recId)) {
			getRecordPanel().appendHtml(pageHtml);
			scheduleChatGpt(deltaHtml);
		}
	}

	/**
	 * Runs the page function chatGpt 15 seconds later, with the delta escaped for a JavaScript
	 * string literal. Nothing is scheduled for an empty delta, and the call goes to whichever
	 * record panel is current when the timer fires.
	 */
	private void scheduleChatGpt(final String deltaHtml) {
		if (KSUtil.isEmpty(deltaHtml)) {
			return;
		}
		Display.getDefault().timerExec(15000, new Runnable() {
			@Override
			public void run() {
				getRecordPanel().executeScript("chatGpt('"+StringEscapeUtils.escapeJavaScript(deltaHtml)+"')");
			}
		});
	}

	/**
	 * 收到访客发送的消息
	 * 
	 * @param recForm
	 */
	public boolean appendWxMessage(WxDialogRecordForm recForm) {
		// Appends a received record only when its record id matches the current visitor and it
		// differs from the last shown message. The duplicate check compares a KSMessageFrom built
		// from the record's content, send time and local id with the panel's last message. Returns
		// true only when the message was appended.
		if (recForm == null || visitorInfo == null) {
			return false;
		}
		Long recId = recForm.getRecId();
		Long currentRecId = visitorInfo.getBaseRecId();
		if (recId == null || !recId.equals(currentRecId)) {
			return false;
		}
		PrintInfoUtil.print("   显示临时对话记录就好 222");
		//防止重复消息提示
		KSMessageFrom self = new KSMessageFrom();
		self.setRecId(recId);
		self.setSenderName("");
		self.setMsgContent(recForm.getContent());
		self.setSendTime(recForm.getSendTime());
		self.setLocalId(recForm.getLocalId());
		KSMessageFrom lastMessage = getRecordPanel().getLastMessage();
		if (lastMessage != null) {
			boolean isEqual = lastMessage.compare(self);
			PrintInfoUtil.print("  收到消息 - 显示对话记录微信客服 2222 isEqual : " + isEqual);
			if (isEqual) {
				return false;
			}
		}
		// The new message becomes the comparison baseline before it is appended, so the same
		// message arriving twice is shown once.
		getRecordPanel().setLastMessage(self);
		
		String recordHtml = HtmlUtil.parseHtmlMessage2Div(recForm,
				recForm.getRecType());
		
		getRecordPanel().appendHtml(recordHtml);
		
		getRecordPanel().applyFontStyle(getRecordPanel().getBrowserComposite());
		return true;
	}
	
	/**
	 * 收到访客发送的消息
	 * 
	 * @param recForm
	 */
	public boolean appendSdkMessage(SdkTdDialogRecordForm recForm) {
		// Same duplicate-suppressing flow as appendWxMessage for SDK records, using recContent and
		// addTime for the comparison message.
		if (recForm == null || visitorInfo == null) {
			return false;
		}
		Long recId = recForm.getRecId();
		Long currentRecId = visitorInfo.getBaseRecId();
		if (recId == null || !recId.equals(currentRecId)) {
			return false;
		}
		PrintInfoUtil.print("   显示临时对话记录就好 222");
		KSMessageFrom self = new KSMessageFrom();
		self.setRecId(recId);
		self.setSenderName("");
		self.setMsgContent(recForm.getRecContent());
		self.setSendTime(recForm.getAddTime());
		self.setLocalId(recForm.getLocalId());
		KSMessageFrom lastMessage = getRecordPanel().getLastMessage();
		if (lastMessage != null) {
			boolean isEqual = lastMessage.compare(self);
			PrintInfoUtil.print("  收到消息 - 显示对话记录sdk 2222 isEqual : " + isEqual);
			if (isEqual) {
				return false;
			}
		}
		if(recordPanel != null){
			recordPanel.setLastMessage(self);
			String recordHtml = HtmlUtil.parseHtmlMessage2Div(recForm,
					recForm.getRecType());
			recordPanel.appendHtml(recordHtml);
			recordPanel.applyFontStyle(recordPanel.getBrowserComposite());
		}
		return true;
	}

	

	@Override
	public KSStyleText getStyleText() {
		return inputText;
	}

	/** the input box, as the main window focuses it */
	@Override
	public KSStyleText getInputText() {
		return inputText;
	}

	/**
	 * 设置显示访客消息界面
	 * 
	 * @param form 标识的访客
	 * @param deltaHtml  html格式的内容（可能为空）
	 */
	public void showVisitor(BaseVisitorInfoForm form, String deltaHtml) {
		// Always passes true as the switching flag.
		this.switchVisitor(form, true, deltaHtml);
	}

	/**
	 * 设置显示访客消息（加锁）
	 * @param form 标识的访客
	 * @param visitorSwitching 访客是否正在切换
	 * @param deltaHtml html格式的内容
	 */
	public void switchVisitor(final BaseVisitorInfoForm form,boolean visitorSwitching, final String deltaHtml) {
		//恢复草稿+记录当前
		this.microCtrl.restoreDraftText(form);
		// The draft is restored and the form stored on every call, even when the call is
		// debounced, so the pending task always renders the latest visitor. Example: switches at
		// 0, 100 and 300 ms schedule runs at 214 and 514 ms. The 214 ms run shows the form from
		// 100 ms.
		this.visitorInfo = form;
		this.visitorSwitching = visitorSwitching;		
		//上锁 = 如果在214ms内频繁切换
		if (System.currentTimeMillis() - this.lastSwitchTime < 214) {
			return;
		}
		this.lastSwitchTime = System.currentTimeMillis();
		// getVisitorSwitchTask returns the same Runnable each time, so scheduling it again
		// replaces a pending run instead of queueing a second one.
		Display.getDefault().timerExec(214, getVisitorSwitchTask());
	}
	/**
	 * 使用计时任务切换访客 = 防止切换太快
	 * @return
	 */
	private Runnable getVisitorSwitchTask() {
		// Builds the single debounced switch Runnable. With a visitor it reloads the record,
		// allows replies, refreshes the toolbar, picks a 45x45 avatar (a default image for a Wx
		// form without an icon), sets name and city and runs setupEditorFor. With no visitor it
		// clears the history and schedules the empty dialog. It then shows a default avatar, hides
		// the info bar and disables the toolbar, close and send (state 3). Both paths reopen the
		// current tab, relayout and resync the recommend and robot boxes.
		if (visitorSwitchTask == null) {
			visitorSwitchTask = new Runnable() {
				@Override
				public void run() {
					try {
						if (visitorInfo != null) {
							if (recordPanel != null) {
								recordPanel.showRecord(visitorInfo.getBaseRecId(), 1,
										false, "微客服选择对话列表 111");
							}
							canReply = true;
							toolBar.updateForVisitor(visitorInfo);
							Integer cpanyId = getMessageCtrl().myInfo().getBaseCompId();//获取公司id
							//根据微信图标，计算相对应的头像图片
							if(visitorInfo instanceof WxVisitorDialogForm){
								WxVisitorDialogForm wxVisitorDialogForm = (WxVisitorDialogForm)visitorInfo;
								if(KSUtil.isEmpty(wxVisitorDialogForm.getWxIcon())){//为空点亮企业微信头像
									Image defaultWxImage = swtResources.getImage(R.microImg_qywx);
									visitorAvatar = frameUtil.getScaledImage(defaultWxImage,R.microImg_qywx,  45, 45);
								}else{
									visitorAvatar = frameUtil.getHeadImage(
											KSUtil.getString(wxVisitorDialogForm.getWxIcon()),
											cpanyId,  45, 45);
								}
								visitorCity = KSUtil.getString(wxVisitorDialogForm
										.getWxCity());
							}
							visitorName = KSUtil.getString(visitorInfo
									.getBaseVisitorName());
							
							setupEditorFor(visitorInfo);
							
						} else {
							recordPanel.clearMessageHistory();
							PrintInfoUtil.print("setWxVisitorInfoForm   form : "+visitorInfo);
							// Cancel and then reschedule, so repeated empty switches load the
							// empty dialog only once, 110 ms after the last one.
							getDisplay().timerExec(-1, getEmptyDialogTask());
							getDisplay().timerExec(110, getEmptyDialogTask());
							// 访客头像
							Image defaultImage;
							if (flatSkin) {
								defaultImage = swtResources.getImage(R.microImg_testskin7);
								visitorAvatar = frameUtil.getScaledImage(
										defaultImage,R.microImg_testskin7, 45, 45);
							}else{
								defaultImage = swtResources.getImage(R.microImg_test46);
								visitorAvatar = frameUtil.getScaledImage(
										defaultImage,R.microImg_test46, 45, 45);
							}
							if (infoBar != null) {
								infoBar.setVisible(false);
							}
							canReply = false;
							visitorName = KSUtil.getString(Messages.micro_nonicke);
							visitorCity = KSUtil
									.getString(Messages.micro_depere);
							toolBar.setEditable(false);
							if (closeBtn != null) {
								if (flatSkin) {
									closeBtn.setHoverColor(R.color_white);
								}
								closeBtn.setState(3);
							}
							sendBtn.setState(3);
						
						}
						
						// Reopening currentPanelClass refreshes whichever tab was open; for the
						// info tab this reloads the data for the new form.
						openWindow(currentPanelClass);
						if (messageBg != null)
							messageBg.redraw();
						messagePanel.layout();
						if(recommendBtn != null && messageCtrl != null){
							recommendBtn.setSelection(messageCtrl.isSendWrod());
						}
						refreshRobotButtons(visitorInfo);
					} catch (Exception e) {
						PrintInfoUtil.print("延时选择访客信息",e);
					}
				}
			};
		}
		return visitorSwitchTask;
	}

	/**
	 * 根据访客设置编辑器的界面
	 * 
	 * @param form 当前对话的访客
	 * @return 当前对话的记录id
	 */
	private Long setupEditorFor(BaseVisitorInfoForm form) {
		// Decides whether the dialog belongs to history, resets the editor and loads the dialog by
		// channel. A form counts as history when its HasInHis flag is set, when the locally stored
		// visitor has a different record id, or when the effective status is 6; the local status
		// replaces the form's. A null record id falls back to the previous record id. Returns the
		// id used, or null for null input or any error.
		if (form == null) {
			return null;
		}
		try {
			Long recId = form.getBaseRecId();
			Integer curStatus = form.getBaseCurStatus();
			boolean inHistory = false;
			if (form instanceof WxVisitorDialogForm) {
				inHistory = NumberUtils.object2boolean(((WxVisitorDialogForm) form).getHasInHis());
			}
			// The local lookup tries the visitor id first and falls back to the record id in
			// memory.
			BaseVisitorInfoForm localForm = microCtrl.localMicroIml.findVisitorByWxId(form.getBaseVisitorId());
			if (localForm == null) {
				localForm = microCtrl.localMemoryService.findBaseVisitorInfo(recId);
			}
			if (localForm != null) {
				curStatus = localForm.getBaseCurStatus();
				if (!NumberUtils.isEqualsLong(recId, localForm.getBaseRecId())) {
					inHistory = true;
				}
			}
			if (NumberUtils.isEqualsInt(curStatus, 6)) {
				inHistory = true;
			}
			Long preRecId = form.getBasePreRecId();
			// Side panels are hidden and the sash un-maximised before the new dialog loads, so
			// panels from the previous visitor don't carry over.
			handleCharInput('H');
			splitForm.setMaximizedControl(null);
			updateSendButtons(form);
			recordPanel.clearMessageHistory();
			currentVisitorId = form.getBaseVisitorId();
			if (recId == null) {
				recId = preRecId;
			}
			if (form instanceof WxVisitorDialogForm) {
				loadWxDialog(recId, form, preRecId, inHistory);
				KSSDKCtrl.getInstance().selectSdkWords(form, recId);
			} else if (form instanceof SdkTdVisitorInfoForm) {
				loadSdkDialog(form, recId, inHistory);
			}
			// Focus is forced back to the input box after loading, because the record reload may
			// have taken it.
			inputText.setFocus();
			inputText.forceFocus();
			return recId;
		} catch (Throwable e) {
			PrintInfoUtil.print("设置编辑器的界面", e);
			return null;
		}
	}

	/**
	 * 设置托管按钮状态
	 * @param form
	 */
	public void refreshRobotButtons(final BaseVisitorInfoForm form) {
		// Posted with asyncExec, so it runs after the current event. It syncs both robot boxes
		// with the form's flags and shows chatGptBtn only when RobotHostingCtrl reports the form
		// as robot hosted. The boxes are enabled only when the send button is in state 0 and
		// either this agent owns the dialog or the agent may join another agent's non-robot
		// dialog.
		if(form==null){
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                boolean trusteeship = NumberUtils.object2boolean(form.getBaseIsRobotReceive());
                if (trustBtn != null && trustBtn.getSelection() != trusteeship) {
                    trustBtn.setSelection(trusteeship);
                }
                boolean chatGptSelection = NumberUtils.object2boolean(form.getChatGptRobot());
                if (chatGptBtn != null && chatGptBtn.getSelection() != chatGptSelection) {
                    chatGptBtn.setSelection(chatGptSelection);
                }
                if (chatGptBtn != null) {
                    boolean isShow = RobotHostingCtrl.getInstance().isRobotHosted(form);
                    chatGptBtn.setVisible(isShow);
                    chatGptBtn.getParent().layout();
                    inputPanel.layout();
                }
                //转接会话权限判断
                boolean isOtherCustomer = messageCtrl.localMemoryService.hasPrivilege(Privileges.RE_JOINOTHERDIA.name()) //选择转接权限
                        && NumberUtils.isNotEmpty(form.getBaseCurCsId())//存在会话客服
                        && !messageCtrl.isUserType(form.getBaseCurCsId());//非机器人
                // Example: if this agent's id and the form's current agent id are both 7, isMine
                // is true; with send state 0 the boxes are then enabled even without the join
                // privilege.
                boolean isMine = NumberUtils.isEqualsInt(messageCtrl.myInfo().getBaseCustomerId(), form.getBaseCurCsId());
                if ((isOtherCustomer || isMine) && (sendBtn.getState()==0)) {//发送按钮可用状态
                    setRobotEnabled(true);
                } else {
                    setRobotEnabled(false);
                }
            }
        });
	}
	
	/**
	 * Synchronous counterpart of refreshRobotButtons for selection and visibility only. With a
	 * null form, trustBtn takes b, chatGptBtn is cleared and isRobotHosted is called with null.
	 */
	@Override
	public void setVisitorForm(boolean b,BaseVisitorInfoForm form) {
		if (trustBtn != null) {
			if(form!=null){
				boolean trusteeship = NumberUtils.object2boolean(form.getBaseIsRobotReceive());
				trustBtn.setSelection(trusteeship);
			}else{
				trustBtn.setSelection(b);	
			}
		}
		if (chatGptBtn != null) {
			if(form!=null){
				boolean chatSelection = NumberUtils.object2boolean(form.getChatGptRobot());
				chatGptBtn.setSelection(chatSelection);
			}else{
				chatGptBtn.setSelection(false);	
			}
			//智能接待的模式下，才显示
			boolean isShow = RobotHostingCtrl.getInstance().isRobotHosted(form);
			chatGptBtn.setVisible(isShow);
			chatGptBtn.getParent().layout();
			inputPanel.layout();
		}
	}
	
	/**
	 * Treats the text as a numeric server error code: the message of a ServerException with that
	 * code is shown as a tip, and both robot boxes are cleared. Returns early when trustBtn is
	 * missing or disposed.
	 */
	@Override
	public void onTextChanged(String text) {
		if(this.trustBtn == null || trustBtn.isDisposed()){
			return;
		}
		String errorMsg = KSPromptDialog.getErrorMessage(new ServerException(NumberUtils.object2Integer(text).intValue()));
		showSendTip(inputPanel, errorMsg);
		trustBtn.setSelection(false);
		chatGptBtn.setSelection(false);
	}
	/**
	 * 设置智能托管控件可点击状态
	 * @param isEnabled
	 */
	private void setRobotEnabled(boolean isEnabled) {
		// Grays and disables both robot boxes, or blackens and enables them. The recommend box
		// selection is resynced in either case. chatGptBtn is touched whenever trustBtn exists,
		// which relies on the two being created together.
		if(trustBtn != null){
			if(!isEnabled){
				trustBtn.setForeground(swtResources.getColor(R.color_gray8));
				chatGptBtn.setForeground(swtResources.getColor(R.color_gray8));
			}else{
				trustBtn.setForeground(swtResources.getColor(R.color_black));
				chatGptBtn.setForeground(swtResources.getColor(R.color_black));
			}
			trustBtn.setEnabled(isEnabled);
			chatGptBtn.setEnabled(isEnabled);
			trustBtn.redraw();
			chatGptBtn.redraw();
		}
		if(recommendBtn != null && messageCtrl != null){
			recommendBtn.setSelection(messageCtrl.isSendWrod());
		}
		
	}

	/**
	* 根据访客的会话状态，改变发送和关闭按钮的状态
	* 
	* @param form 当前对话的访客
	*/
	private void updateSendButtons(BaseVisitorInfoForm form) {
		// Sets the send-button state, and the close-button state when that button exists, from the
		// dialog status. Status 1 or 2 gives state 0 if this agent holds the dialog or may join
		// others, and 3 otherwise. Status 4 enables send and disables close. Status 5 or 6
		// disables close and enables send for SDK forms or when canReplyVisitor allows it, else
		// sets 3. A null status is treated as 6, and any other value leaves the states unchanged.
		if (form == null) {
			return;
		}
		// canJoinOther is computed once per pane and then cached, so later privilege changes
		// aren't picked up here.
		if(canJoinOther == null){
			canJoinOther = microCtrl.localMemoryService.hasPrivilege(Privileges.RE_JOINOTHERDIA.name())
							&& microCtrl.localMemoryService.hasIncrement(IncrementServices.AF_OC_DIAHELP.name());
		}
		Integer curStatus = form.getBaseCurStatus();
		Class dialogListClass = MainCtrl.getInstance().getMainShell().getKsDialogList().getCurrentView();
		// In the recent-contact view the local record decides. Status 1 with this agent as current
		// agent counts as 1, any other stored state counts as 6, and no local record keeps the
		// form's status.
		if(dialogListClass != null && dialogListClass.equals(KSRecentContact.class)){//正在访问最近联系人信息
			//按照本地数据库的信息来
			WxVisitorDialogForm tempFrom = ((KSMicroCtrl)microCtrl).localMicroIml
					.findVisitorByWxId(form.getBaseVisitorId());
			if(tempFrom != null){
				if(NumberUtils.isEqualsInt(tempFrom.getBaseCurStatus(), 1) 
						&& NumberUtils.isEqualsInt(tempFrom.getBaseCurCsId(), microCtrl.getMyCustomerId())){
					curStatus = 1;
				}else{
					curStatus = 6;
				}
			}
		}
		if (curStatus == null)
			curStatus = 6;
		switch (curStatus) {
		case 1:
		case 2:
			Boolean isLock = NumberUtils.isEqualsInt(form.getBaseCurCsId(),microCtrl.currentCustomerId());
			if(!isLock && !canJoinOther){
				sendBtn.setState(3);
				if (closeBtn != null) {
					closeBtn.setState(3);
				}
			}else{
				sendBtn.setState(0);
				if (closeBtn != null) {
					closeBtn.setState(0);
				}
			}
	        
			break;
		case 4:
			sendBtn.setState(0);
			if (closeBtn != null) {
				closeBtn.setState(3);
			}
			break;
		case 5:
			
		case 6:
			
			Integer channelType = microCtrl.getChannelType(form);
			
			if(form instanceof SdkTdVisitorInfoForm){//sdk直接开启发送
				sendBtn.setState(0);
			}else{
				if(microCtrl.canReplyVisitor(form)){
					sendBtn.setState(0);
				}else{
					sendBtn.setState(3);
				}
			}
			
			if (closeBtn != null) {
				closeBtn.setState(3);
			}
			break;
		}
		if (closeBtn != null) {
			closeBtn.redraw();
		}
	}

	/**
	 * 任务模式加载空白会话
	 * @return
	 */
	private Runnable getEmptyDialogTask(){
		// Creates one Runnable lazily so that the cancel-and-reschedule in the switch task works.
		// It shows the empty record only if still no visitor is selected when it fires.
		if(this.emptyDialogTask == null){
			this.emptyDialogTask = new Runnable(){
				@Override
				public void run(){
					if(visitorInfo == null){
						recordPanel.showRecord(null, 1 , false, "微客服选择对话列表");
					}
				}
			};
		}
		return this.emptyDialogTask;
	}
	
	

	/**
	 * 点击当前按钮的不同状态执行不同的任务
	 */
	public void handleStatusAction(BaseVisitorInfoForm form) {
		// Runs the action tied to the dialog status, with 6 as the default for an unknown status.
		// Status 1 or 2 opens KSMicroTransfer when this agent is the current agent or holds the
		// transfer privilege. Status 4 inserts one waiting-visitor entry and reloads data on the
		// result. Status 5 and 6 resend a Wx dialog through sendMicroDialog, so SDK forms only get
		// the transfer case.
		if(form == null){
			return;
		}
		if (canTransferDialog == null) {
			// The transfer privilege is read once and cached for the life of the pane.
			canTransferDialog = this.microCtrl.localMemoryService.hasPrivilege(Privileges.RE_OCTRANSFERDIA.name());
		}
		Integer curCsId = form.getBaseCurCsId();
		int curStatus = NumberUtils.defaultValue(form.getBaseCurStatus(), 6);
		switch (curStatus) {
		case 1:
		case 2:
			if (NumberUtils.isEqualsInt(curCsId, microCtrl.getMyCustomerId()) || canTransferDialog) {// 判断是否有转接的权限
				//判断是什么渠道的访客信息
				if(form instanceof WxVisitorDialogForm){
					WxVisitorDialogForm wxForm = (WxVisitorDialogForm) form;
					KSMicroTransfer transfer = new KSMicroTransfer(this.getShell(),wxForm);
					transfer.open();
				}else if(form instanceof SdkTdVisitorInfoForm){
					KSMicroTransfer transfer = new KSMicroTransfer(this.getShell(),form);
					transfer.open();
				}
			}
			break;
		case 4://加入等待队列
			final List forms1 = new ArrayList();
			WxVisitorWaitingForm wf = new WxVisitorWaitingForm();
			wf.setLastRecId(form.getBaseRecId());
			wf.setWxId(form.getBaseVisitorId());
			wf.setCurCusId(curCsId);
			forms1.add(wf);
			microCtrl.insertWaitingVisitors(forms1,
					new KsCommCommandImpl((Shell) getShell()) {
						@Override
						public void onResult(Object message) {
							initData();
						}
					});
			break;
		case 5:
			if (form instanceof WxVisitorDialogForm) {
				WxVisitorDialogForm tempform = (WxVisitorDialogForm) form;
				microCtrl.sendMicroDialog(tempform);
			}
			break;
		case 6:
			if (form instanceof WxVisitorDialogForm) {
				WxVisitorDialogForm tempform = (WxVisitorDialogForm) form;
				microCtrl.sendMicroDialog(tempform);
			}
			break;
		}
			
	}

	/**
	 * 获取当前的记录面板
	 * 
	 * @return
	 */
	@Override
	public KSMessageRecordAbstract getRecordPanel() {
		return recordPanel;
	}

	/**
	 * 获取当前访客信息
	 * 
	 * @return
	 */
	public BaseVisitorInfoForm getVisitorForm() {
		return visitorInfo;
	}

	/**
	 * 设置客服是否能够回复客人的消息
	 * 
	 * @param recId
	 *            当前对话
	 * @param canReply
	 *            true:可以回复，false:不能回复
	 */
	public void setCanReply(Long recId, boolean canReply) {
		// Applies only when recId is the current visitor's record id. Allowing replies clears the
		// TranCsId mark on Wx forms and enables close; disallowing disables close. In the flat
		// skin the close button's hover colour changes as well.
		if (recId == null || visitorInfo == null) {
			return;
		}
		// 判断是否是当前的对话
		if (!recId.equals(visitorInfo.getBaseRecId()))
			return;
		if (canReply) {
			if(visitorInfo instanceof WxVisitorDialogForm){
				((WxVisitorDialogForm) visitorInfo).setTranCsId(null);//删除未接受标识
			}
			if (closeBtn != null) {
				if (flatSkin) {
					closeBtn.setHoverColor(R.color_gray0);
				}
				closeBtn.setState(0);
			}
			this.canReply = true;

		} else {
			this.canReply = false;
			if (closeBtn != null) {
				if (flatSkin) {
					closeBtn.setHoverColor(R.color_white);
				}
				closeBtn.setState(3);
			}
		}
		if (messageBg != null)
			messageBg.redraw();

	}

	/**
	 * 刷新输入框背景色和记录面板
	 */
	@Override
	public void onToolBarChanged() {
		// Sets the input background from config: when a_ci_bg_e is on, the colour comes from
		// a_ci_bg through SWTResourceManager.value16ToRgb, and it is white when that value is
		// empty or the option is off. The record HTML and fonts are then refreshed. After 500 ms
		// showVisitor runs again for the current visitor, which goes through the debounced switch
		// and reloads the pane.
		try {
			Color bgColor = null;
			if (myDao.getBooleanConfigValue("a_ci_bg_e")) {
				String rgbStr = myDao.getStringConfigValue("a_ci_bg");
				if (KSUtil.isEmpty(rgbStr)) {
					bgColor = swtResources.getColor(R.color_white);
				} else {
					bgColor = swtResources.getColor(SWTResourceManager.value16ToRgb(rgbStr));
				}
			} else {
				bgColor = swtResources.getColor(R.color_white);
			}
			inputText.setBackground(bgColor);
			if(recordPanel != null){
				recordPanel.refreshBrowserHtml();
				recordPanel.applyFontStyle(recordPanel.getBrowserComposite());
			}
			Display.getDefault().timerExec(500,new Runnable(){
				@Override
				public void run() {
					showVisitor(visitorInfo, "setHteml");
				}});
			layout();
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}

	}

	/**
	 * 点击导航切换记录、信息、轨迹
	 * 
	 * @param clazz
	 */
	@Override
	public void openWindow(Class clazz) {
		// Always notifies the server about the tab change.
		openWindowMode(clazz,true);
	}

	/**
	 * 点击导航切换记录、信息、轨迹 且通知服务器
	 * 
	 * @param clazz
	 * @param notifyServer
	 */
	@Override
	public void openWindowMode(Class clazz, boolean notifyServer) {
		// Switches the stacked area by class to the record, visitor-info or notice panel, and
		// stores the class so visitor switches can reopen it. Only the record tab honours
		// notifyServer (switchTab 1); the info and track tabs send 3 and 5 regardless. The info
		// and notice panels are created on first use. An unknown class only updates
		// currentPanelClass, and null is ignored.
		if (clazz == null)
			return;
		Composite composite = null;
		currentPanelClass = clazz;
		if(messageCtrl == null){
			getMessageCtrl();
		}
		if (clazz.equals(KSMessageRecord.class)) {
			if (recordPanel == null)
				return;
			// All tab states are reset to 0 and then the chosen one is set to 2, the value
			// paintDrecord receives for that tab.
			resetIndexes(0);
			index = 2;
			composite = recordPanel;
			messageBg.redraw();
			if(notifyServer){
				messageCtrl.switchTab(1);
			}
		} else if (clazz.equals(KSMessageVisitorInfo.class)) {
			if (visitorInfoPanel == null) {
				visitorInfoPanel = new KSMessageVisitorInfo(recordPanel2,
						SWT.NONE);
				visitorInfoPanel.init();
			}
			resetIndexes(0);
			messageCtrl.switchTab(3);
			infoState = 2;
			this.loadVisitorInfo(visitorInfo);
			composite = visitorInfoPanel;
			messageBg.redraw();
		} else if (clazz.equals(KSMessageVisitorTrack.class)) {
			if (noticePanel == null) {
				noticePanel = new KSMessageNotice(recordPanel2, SWT.NONE);
			}
			if(messageCtrl != null){
				messageCtrl.switchTab(5);
			}
			resetIndexes(0);
			trackState = 2;
			try {
				// The notice URL is KS.KS_NOTICE2020 or, when that is empty, the ks_notice2012
				// value from Httptools. The skin name from config skin13, or the current skin when
				// that is empty, is appended as the skin parameter.
				String skin12 =	myDao.getBaseConfigValue("skin13");
				if(KSUtil.isEmpty(skin12)){
					skin12 = SWTResourceManager.SKIN_NAME;	
				}	
				String url = KS.KS_NOTICE2020;
				if (KSUtil.isEmpty(url)) {
					url = Httptools.getString("ks_notice2012");
				}
				noticePanel.onUrlChanged(url + "?skin=" +	skin12);
			} catch (Exception e) {
				PrintInfoUtil.print("快商公告",e);
			}
			composite = noticePanel;
			messageBg.redraw();
		}
		if (composite != null) {
			stackLayout.topControl = composite;
			recordPanel2.layout();
		}

	}
	
	/**
	 * 加载常规访客的信息
	 * @param form
	 */
	private void loadVisitorInfo(final BaseVisitorInfoForm form){
		// Fills visitorInfoPanel by channel. Wx forms request the info through ShortcutCtrl with
		// task wx_queryVisitorInfo (wechat_queryVisitorInfo when KS.isNewLongurl is set) and
		// render when the result arrives. SDK forms render at once. When appDevice is missing,
		// they also query the history and re-render a copied form on the UI thread. Any other form
		// gets the no-record page.
		if (form instanceof WxVisitorDialogForm){//微信资料
			Map<String,String> params = new HashMap<String,String>();
			params.put("wxId", form.getBaseVisitorId());
		
			String task = "wx_queryVisitorInfo";
			if (KS.isNewLongurl) {
				task = "wechat_queryVisitorInfo";
			}
			
			String channelType = KSMicroCtrl.getInstance().getAccoutnTypeStr(form);
			params.put("channelType", channelType);
			
			this.getShortcutCtrl().editMicroDaumData(task, params, new KsCommCommandImpl(this){
				@Override
				public void onResult(Object message) {
					if (message instanceof WxVisitorInfoForm) {
						WxVisitorInfoForm wxInfo = (WxVisitorInfoForm) message;
						visitorInfoPanel.renderWxVisitorInfo((WxVisitorDialogForm)form, wxInfo);
					}
				}
			});
		}else if(form instanceof SdkTdVisitorInfoForm){//sdk 资料
			final SdkTdVisitorInfoForm sdkForm = (SdkTdVisitorInfoForm) form;
			if(sdkForm.getAppDevice() == null){
				KSSDKCtrl.getInstance().queryHistoryInfo(sdkForm.getRecId(), new KsCommCommandImpl(this.mainShell){ 
					@Override
					public void onResult(Object message) {
						try {
							SdkHdVisitorInfoForm infoForm = (SdkHdVisitorInfoForm) message;
							final SdkTdVisitorInfoForm objForm = new SdkTdVisitorInfoForm();
							BeanUtils.copyProperties(objForm, infoForm);
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run(){
									visitorInfoPanel.renderSdkVisitorInfo(objForm);
								}
							});
						} catch (Exception e) {
						}
					}
				});
			}
			visitorInfoPanel.renderSdkVisitorInfo(sdkForm);
		}else {
			visitorInfoPanel.clearPage();
			visitorInfoPanel.showHtmlContent((HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor)));
		}
	}
	/**
	 * 获取访客 是否正在切换
	 * @return
	 */
	public boolean isVisitorSwitching() {
		return visitorSwitching;
	}

	public Boolean getCanReply() {
		return this.canReply;
	}

	/**
	 * 关闭微信的服务
	 * @param wxForm
	 */
	public void closeDialog(WxVisitorDialogForm wxForm) {
		// Null forms are ignored.
		if (wxForm != null) {
			microCtrl.closeMicroDialog(wxForm);
		}
	}

	/**
	 * 复位分割大小
	 */
	public void resetSplit() {
		// Estimates the lower pane size as weight[1] * height / 1000 in integer arithmetic. It
		// restores the initial weights and fixed sizes only when the result isn't 180. Example:
		// height 600 and weight 300 give 180, so nothing changes.
		int x = splitForm.getSize().y;
		int weight = splitForm.getWeights()[1] * x / 1000;
		
		if(weight != 180){
			int[] weights_right = new int[]{1,-1};
			splitForm.setWeights(weights_right);
			splitForm.setFixedSizes(new int[]{-1, 180});
			splitForm.layout();
		}
	}
	
	/**
	 * 获取 进行智能输入的任务
	 * @return threadTask
	 */
	private Runnable getSmartInputTask() {
		// Returns one shared Runnable that drives the suggestion popup. A KSWordQueryShell is
		// opened when the text holds a '#' that isn't its last character, or when it is non-empty
		// and smart input is on (config a_phras_w plus the increment); otherwise the popup is
		// closed. With a popup present, the keyword after the last '#' starts the server query
		// (when aux input is enabled) and the local query.
		if (this.auxInputEnabled == null) {
			this.auxInputEnabled = microCtrl.localMemoryService
					.hasIncrement(IncrementServices.AF_AUXINPUT.name());//消息智能输入功能
		}
		if (this.smartInputTask == null) {
			this.smartInputTask = new Runnable() {
				@Override
				public void run() {
					try {
						String queryKey = inputText.getText().trim();
						boolean smartEanble = ResourceUiInterface.myDao
								.getBooleanConfigValue("a_phras_w")
								&& auxInputEnabled.booleanValue();// 智能输入配置开关
						// Example: "abc#hi" opens the popup even with smart input off, while
						// "abc#" opens it only with smart input on, because its '#' comes last.
						if ((queryKey.contains("#") && !queryKey.endsWith("#"))
								|| (KSUtil.isNotEmpty(queryKey) && smartEanble)) {
							if (phraseQueryShell == null
									|| phraseQueryShell.isDisposed()) {
								phraseQueryShell = new KSWordQueryShell(
										getShell()) {
									@Override
									public void onFormChosen(CcCommonLangForm form) {
										// Choosing a phrase puts its plain text into the box and
										// records the tracking context with the keyword and the
										// popup's user data, which the server query set to its raw
										// response. It then sends at once when a_dcds_e is on, or
										// refocuses the box otherwise. The popup closes in every
										// case.
										try {
											HashMap<Long, Long> map = null;
											KSShortcut ksShortcut = MainCtrl
													.getInstance()
													.getMainShell()
													.getKsShortcut();
											if (ksShortcut != null) {
												KSCommonWord panel = ksShortcut
														.getCommonWordPanel();
												map = panel.getClickCounts();
											}

											String alia = HtmlUtil.Html2Text(form.getContent());
											// 设置跟踪上下给服务器的数据
											KSMicroMessage.this.getMessageCtrl()
													.setTrackContext(alia,form.getId(), getKeyword(), this.getUserData());
											inputText.setText(alia);
											if (myDao
													.getBooleanConfigValue("a_dcds_e")) {
												KSMicroMessage.this.getMessageCtrl()
														.sendMessage(
																visitorInfo);
											} else {
												inputText.setFocus();
											}
											KSMicroMessage.this.getShortcutCtrl().recordClickCount(map,form);
										} catch (Throwable e) {
											PrintInfoUtil.print("确定查询的常用语出错！",e);
										} finally {
											this.close();
										}
									}

									@Override
									public void close() {
										super.close();
										// 在关闭上做一个延时，防止上下键做翻页操作时被误伤
										Display.getDefault().timerExec(100,
												new Runnable() {
													@Override
													public void run() {
														suggestClosed = true;
													}
												});
									}
								};
							}
						} else { // 无可输入的状态下，要关闭和重置
							if (phraseQueryShell != null
									&& !phraseQueryShell.isDisposed()) {
								suggestClosed = true;
								phraseQueryShell.close();
							}							
						}
						// 用列表来存储要显示的常用语
						ArrayList<KSShowItem> itemList = new ArrayList<KSShowItem>();
						// 当前有建议输入框的时候，处理建议数据
						if (phraseQueryShell != null
								&& !phraseQueryShell.isDisposed()) {
							// 如果输入框的内容空，直接关闭返回
							if (KSUtil.isEmpty(queryKey)) {
								if (phraseQueryShell != null
										&& !phraseQueryShell.isDisposed()) {
									suggestClosed = true;
									phraseQueryShell.close();
								}
								return;
							}
							// # 前缀处理，取最后一个 # 之后的内容作为关键字
							String prefix = "";
							String keyWord;
							// split drops trailing empty strings, so "a#b#" and "a#b" both give
							// keyword "b". The substring branch runs only when split yields
							// nothing, for example "##", which gives "#".
							if (queryKey.contains("#")) {
								String[] keyWords = queryKey.split("#");
								int keyLength = keyWords.length;
								if (keyLength > 0){
									keyWord = keyWords[keyLength - 1];
								}else{
									keyWord = queryKey.substring(1,
											queryKey.length());
								}
							} else{
								keyWord = queryKey;
							}
							if ("#".equals(queryKey)) {
								if (phraseQueryShell != null
										&& !phraseQueryShell.isDisposed()) {
									suggestClosed = true;
									phraseQueryShell.close();
								}
							} else {
								if(auxInputEnabled){
									queryRootSuggestions(keyWord);
								}
								queryLocalSuggestions(keyWord);	
							}
						}
						// A leading '#' counts as a suggestion request even when smart input is
						// off.
						boolean isSuggest = smartEanble;
						boolean prefixShow = queryKey.startsWith("#");// 前缀匹配
						if (!isSuggest && prefixShow) {
							isSuggest = true;
						}
						//如果建议框刷新失败，直接重新刷新
						if(phraseQueryShell != null && !phraseQueryShell.isDisposed() 
								&& isSuggest && itemList.size() > 0 &&
								!phraseQueryShell.getVisible()){
							
							suggestClosed = false;
							KSMessageVisitorWriting writingPanel = MainCtrl.getInstance().getMessageCtrl().
									getEditorPanel().getWritingPanel();
							int writingHeight = 0 ;
							if(writingPanel != null && writingPanel.isVisible()){
								writingHeight = writingPanel.getClientArea().height;
							}
							Point po = new Point(10,-40-writingHeight);
							Point pt = inputText.toDisplay(po);
							phraseQueryShell.showAt(true,pt.x,pt.y);
							
							//记录 点击事件打点
							LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_SMARTINPUTNUM.name(),PCBuryDotKeys.MAIN_SMARTINPUTNUM.label(),"1");
							inputText.setFocus();
						}
					} catch (Exception e) {
						PrintInfoUtil.print(" 显示查询常用语界面出错！", e);
						if (phraseQueryShell != null
								&& !phraseQueryShell.isDisposed()) {
							suggestClosed = true;
							phraseQueryShell.close();
						}
					}
				}
			};
		}
		return this.smartInputTask;
	}
	
	/**
	 * 向服务器查询常用语建议
	 * @param queryKey
	 */
	private void queryRootSuggestions(final String queryKey){
		// Sets rootRequested and clears suggestItems, then posts cc_cl_suggest on a background
		// Job. The request carries the keyword, a limit of 7 and a belongType from config a_cl_f:
		// empty when unset, 1 when it equals the agent's company id, otherwise 0 plus that id as
		// customerId. Any response code other than 8 is thrown and logged. Each item gets its
		// click count and a limit of 20.
		rootRequested = true;
		suggestItems = new ArrayList<KSShowItem>();
		Job job = new Job("queryRootData") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					long interval = System.currentTimeMillis();
					final ArrayList<KSShowItem> found = new ArrayList<KSShowItem>();
					String task = "cc_cl_suggest";
					Map<String,Object> params = new HashMap<String,Object>();
					params.put("key", queryKey);
					//限制7个
					params.put("nums", 7);
					String belong = ResourceUiInterface.myDao.getStringConfigValue("a_cl_f");
					if(KSUtil.isEmpty(belong)){
						params.put("belongType","");
					}else{
						Integer belongCpId = KSUtil.getInteger(belong);
						Integer myCpComp = MainCtrl.getInstance().getMessageCtrl().myInfo().getBaseCompId();
						if(NumberUtils.isEqualsInt(myCpComp, belongCpId)){
							params.put("belongType",1);
						}else{
							params.put("belongType",0);
							params.put("customerId",belongCpId);
						}
					}
					KsMessage km = (KsMessage)Httptools.requestCore(task, params);
					int code = km.getCode();
					if(code != 8){//异常检测
						throw new ServerException(code);
					}
					Object object = km.getBean();
					PrintInfoUtil.print("智能辅助输入的 bean： " + object);
					if(KSUtil.isNotEmpty((String)object)){
						HashMap<Long, Long> clickMap = getShortcutCtrl().loadClickCounts();
						JSONArray array = KSUtil.Object2JSONArray(object);
						for(int i = 0; i < array.size(); i ++){
							JSONObject obj = array.getJSONObject(i);
							CcCommonLangForm form = new CcCommonLangForm();
							form.setTitle(KSUtil.getString(obj.get("title")));
							form.setContent(KSUtil.getString(obj.get("content")));
							Long phraseId = NumberUtils.object2Long(obj.get("phraseId"));
							form.setId(phraseId);
							KSShowItem item = new KSShowItem();
							long clickTime = KSUtil.getLong(clickMap.get(form.getId()));
							item.setTitle(form.getTitle());
							item.setForm(form);
							item.setClickCount(clickTime);
							item.setId(phraseId);
							item.setLimit(20);
							found.add(item);
						}
					}
					
					interval = System.currentTimeMillis() - interval;
					// Results are used only if the round trip took under 1000 ms and returned
					// items. Otherwise rootRequested is reset so the local query, which waits 1000
					// ms, fills the popup. Example: a reply after 1200 ms is dropped.
					if(interval < 1000 && found.size() > 0){
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run(){
								try{
									suggestItems = found;
									PrintInfoUtil.print("服务器成功返回辅助输入 isReqRoot  11: "+rootRequested);
									rootRequested = true;
									//键盘的上下键进行友好性的判断
									boolean keyDown = (lastKeyCode == 16777218) || (lastKeyCode == 16777217) 
											|| (lastKeyCode == 13) || (lastKeyCode == 16777296);
									if(suggestItems.size() > 0 && !keyDown){
										suggestClosed = false;
										if(phraseQueryShell != null && !phraseQueryShell.isDisposed()){
											phraseQueryShell.setItems(suggestItems,queryKey,"服务器查询常用语 111");
											phraseQueryShell.setUserData(object);
										}
									}
									if(phraseQueryShell != null && !phraseQueryShell.isDisposed()
											&& suggestItems.size() > 0 
											&&	!phraseQueryShell.getVisible()){
										//如果建议框刷新失败，直接重新刷新
										suggestClosed = false;
										rootRequested = true;
										KSMessageVisitorWriting writingPanel = MainCtrl.getInstance().getMessageCtrl().
												getEditorPanel().getWritingPanel();
										int writingHeight = 0 ;
										if(writingPanel != null && writingPanel.isVisible()){
											writingHeight = writingPanel.getClientArea().height;
										}
										Point po = new Point(10,-40-writingHeight);
										Point pt = inputText.toDisplay(po);
										phraseQueryShell.showAt(true,pt.x,pt.y);
										inputText.setFocus();
									}
								}catch(Exception e){
									rootRequested = false;
									PrintInfoUtil.print("显示查询的常用语 22",e);
								}
							}
						});
					} else {
						rootRequested = false;
					}
				}catch(Exception e){
					PrintInfoUtil.print("智能辅助输入的功能",e);
				}
				return Status.OK_STATUS;
			}};
		job.schedule();
	}
	
	/**
	 * 查询常用语 - 去本地缓存加载
	 * @param queryKey
	 */
	private void queryLocalSuggestions(final String queryKey) {
		// Background Job that filters the local common phrases whose title or plain-text content
		// contains the keyword. When aux input is on it first waits 1000 ms. Matches are sorted by
		// click count, highest first, and sent to the popup on the UI thread. With no matches the
		// popup is closed and visitorSwitching is set to true.
		Job job = new Job("queryWordData") {
			protected IStatus run(IProgressMonitor monitor) {
				try{
					//全角输入时一个字符会触发两次输入事件，延迟后统一刷新一次
					if(auxInputEnabled){
						try{Thread.sleep(1000);} catch(Exception e){}
					}
					ArrayList<KSShowItem> items = new ArrayList<KSShowItem>();
					PrintInfoUtil.print(" 服务器没有成功返回辅助输入 isReqRoot 11 ：  "+rootRequested);
					// A server query that succeeded with items wins. When rootRequested is false
					// (slow or failed server query) or the server returned nothing, the local list
					// is used instead.
					if(!rootRequested || suggestItems.size() < 1){
						List<CcCommonLangForm> langs = MainCtrl.getInstance()
								.getMessageCtrl().listCommonLangs(queryKey);
						String title;
						String content;
						HashMap<Long, Long> clickMap = getShortcutCtrl().loadClickCounts();
						for (CcCommonLangForm temp : langs) {
							title = KSUtil.getString(temp.getTitle());
							content = HtmlUtil.Html2Text(temp.getContent());
							// Title matches are checked before content matches, but both produce
							// the same item, so each phrase is added at most once.
							if (title.indexOf(queryKey) >= 0) {
								Long phraseId = temp.getId();
								long clickTime = KSUtil.getLong(clickMap.get(phraseId));
								KSShowItem item = new KSShowItem();
								item.setClickCount(clickTime);
								item.setTitle(title);
								item.setForm(temp);
								item.setId(phraseId);
								item.setLimit(20);
								items.add(item);
							} else if (content.indexOf(queryKey) >= 0) {
								Long phraseId = temp.getId();
								long clickTime = KSUtil.getLong(clickMap.get(phraseId));
								KSShowItem item = new KSShowItem();
								item.setTitle(title);
								item.setClickCount(clickTime);
								item.setForm(temp);
								item.setId(phraseId);
								item.setLimit(20);
								items.add(item);
							}
						}
						if (langs != null) {// 释放对象
							langs.clear();
							langs = null;
						}
						// 根据点击次数重新排序
						if (items != null && items.size() > 0) {
							Collections.sort(items,
									new Comparator<KSShowItem>() {

										@Override
										public int compare(KSShowItem m1,
												KSShowItem m2) {
											Long m1C = KSUtil.getLong(m1.getClickCount());
											Long m2C = KSUtil.getLong(m2.getClickCount());
											// Descending order by click count: for counts 5 and 2
											// the result is 3, which puts the phrase with 5 first.
											return (int) (m2C - m1C);
										}

									});
						}
						PrintInfoUtil.print(" 服务器没有成功返回辅助输入 isReqRoot 222 ：  "+rootRequested);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								try {
									boolean keyDown = (lastKeyCode == 16777218) || (lastKeyCode == 16777217) 
											|| (lastKeyCode == 13) || (lastKeyCode == 16777296);
									if (items.size() > 0 && !keyDown) {
										suggestClosed = false;// 已打开
										if (phraseQueryShell != null
												&& !phraseQueryShell
														.isDisposed()) {
											phraseQueryShell
													.setItems(items,queryKey,"本地查询常用语数据 33");
										}
									} else if (items.size() < 1
											&& phraseQueryShell != null
											&& !phraseQueryShell.isDisposed()) {
										visitorSwitching = true;
										phraseQueryShell.close();
									}
									if (phraseQueryShell != null
											&& !phraseQueryShell.isDisposed()
											&& items.size() > 0
											&& !phraseQueryShell.getVisible()) {
										// 如果建议框刷新失败，直接重新刷新
										suggestClosed = false;
										KSMessageVisitorWriting writingPanel = MainCtrl
												.getInstance()
												.getMessageCtrl()
												.getEditorPanel()
												.getWritingPanel();
										int writingHeight = 0;
										if (writingPanel != null
												&& writingPanel.isVisible()) {
											writingHeight = writingPanel
													.getClientArea().height;
										}
										Point po = new Point(10,
												-40 - writingHeight);
										Point pt = inputText.toDisplay(po);
										phraseQueryShell
												.showAt(true, pt.x, pt.y);
										inputText.setFocus();
									}
								} catch (Exception e) {
									suggestClosed = true;
									PrintInfoUtil.print("显示查询的常用语 11 ", e);
								}
							}
						});
					}
				}catch(Exception e){
					PrintInfoUtil.print("本地查询常用语数据",e);
				}
				return Status.OK_STATUS;
			}
			};
		job.schedule();
		
	}

	/**
	 * 收到访客预知消息，更新预知面板的内容
	 * @param recId 消息所属的对话
	 * @param content 访客正在输入的内容
	 */
	public void setWritingText(final Long recId,final String content) {
		// Updates the writing panel text on the UI thread, only for the current record id; nothing
		// happens while the panel hasn't been created.
		try {
			if (recId == null || visitorInfo == null) {
				return;
			}
			//当前客服聊天对象
			if (NumberUtils.isEqualsLong(recId, visitorInfo.getBaseRecId())) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(writingPanel != null){
							writingPanel.setInputText(content);
						}
					}
				});
			}
		} catch (Exception e) {
			PrintInfoUtil.print("收到访客预知消息",e);
		}
	}	


	/**
	 * 更新访客预知消息
	 * @param recId 要更新的消息recid
	 * @param show > 是否显示预知功能面板
	 * @param content > 消息输入内容
	 */
	public void updateWriting(final Long recId,final Boolean show,final String content) {
		// For the current record, a Wx visitor always hides an existing writing panel. Otherwise
		// show true displays the panel with the content, or creates it through
		// handleCharInput('w') when it is missing, which requires the foreknow increment. show
		// false hides an existing panel. All widget work is posted with asyncExec.
		if(recId == null || visitorInfo == null){
			return;
		}
		try {
			if(NumberUtils.isEqualsLong(visitorInfo.getBaseRecId(),recId) ){
				if(writingPanel != null && visitorInfo instanceof WxVisitorDialogForm){// 微信模式默认关闭
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							writingPanel.setVisible(false);
							messagePanel.layout();
						}
					});
				}else if(writingPanel != null && show){
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							writingPanel.setVisible(true);
							writingPanel.setInputText(content);
							messagePanel.layout();
						}
					});
				}else if(show){
					//需要打开后，落实下显示
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							handleCharInput('w');
						}
					});
				}else if(writingPanel != null && !show){
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							writingPanel.setVisible(false);//关闭预知面板
							messagePanel.layout();
						}
					});
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("设置预知状态和内容",e);
		}
	
	}

	/**
	 * 改变预知面板的状态
	 * @param preKnowVisible > 【是否可见】
	 */
	public void setPreKnowVisible(final boolean preKnowVisible) {
		// Does nothing until the writing panel has been created.
		if(this.writingPanel == null){
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				writingPanel.setVisible(preKnowVisible);
				writingPanel.getParent().layout();// 刷新父面板高度
				messagePanel.layout();
			}
		});
	}

	/**
	 * 重置导航按钮的状态
	 */
	private void resetIndexes(int index) {
		// Sets all three tab states to the same value; openWindowMode passes 0 and then raises the
		// chosen tab to 2.
		this.index = index;
		infoState = index;
		trackState = index;
	}
	
	/**
	 * 获取常用语控制类
	 * @return
	 */
	private ShortcutCtrl getShortcutCtrl(){
		// MainCtrl's ShortcutCtrl is cached on first use.
		if(this.shortcutCtrl == null){
			this.shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return this.shortcutCtrl;
	}
	
	/**
	 * 获取工具条
	 * @return
	 */
	public KSMicroToolBar getToolBar2(){
		return this.toolBar;
	}

	/******************  QW Assist 企业微信云助手支持 **************************/
	/**
	 * At 用户支持
	 * @param textKey
	 * @param userForm
	 */
	public void addAtUser(String textKey, QwAssistRoomUserForm userForm) {
		// Registers a group member under its text key. getPlaceholder consumes the whole map and
		// clears it once a message with at least one match is built.
		this.atUsers.put(textKey, userForm);
	}

	/**
	 * 获取要发送的消息文本，有 At 用户时附加隐藏的 At 数据
	 */
	@Override
	public String getPlaceholder() {
		// Returns the trimmed input text. When registered members are matched, a hidden div with
		// JSON is appended: channel qywx, type and msgType "at", the text with "@name" removed,
		// and a user_list of user_id maps. A member matches when its name appears in any
		// '@'-separated segment. Example: "hi @Ann" returns itself plus a div whose message is "hi
		// " and whose list holds Ann's id. Without a match the text comes back unchanged and
		// atUsers is kept.
		String msgText = KSUtil.getString(inputText.getText().trim());
		try {
			Set<String> atUserIds = new HashSet<String>();
			String msgText2 = msgText;
			if (this.atUsers.size() > 0) {//存在添加的群成员才进行解析
				String[] splitMsg = msgText.split("@");// 依@ 进行拆分，判断每一个是否包含添加的群成员
				if (splitMsg != null) {
					for (int i = 0; i < splitMsg.length; i++) {
						for (Map.Entry<String, QwAssistRoomUserForm> entry : this.atUsers.entrySet()) {
							QwAssistRoomUserForm userTerm = entry.getValue();
							String matchName = KSUtil.getQwAssistRoomUserName(userTerm);
							if (splitMsg[i].contains(matchName)) {
								atUserIds.add(userTerm.getQwUserIdNo());
							}
							//删除用户
							msgText2 = msgText2.replace("@" + matchName, "");
						}
					}
				}
			}
			// 判断是否为空
			if (atUserIds.size() <= 0) {
				return msgText;
			}
			//非空处理成占位符结构
			List<Map<String, String>> atUserList = new ArrayList<Map<String, String>>();// 传递给服务器消息数组
			Map<String, String> atItem;
			for (String qwId : atUserIds) {
				atItem = new HashMap<String, String>();
				atItem.put("user_id", qwId);// 获取企业微信@使用的字段user_id
				atUserList.add(atItem);// 存入到集合中
			}
			//拼接部分内容 - 将@的用户集合 转义成json字段
			StringBuffer sb = new StringBuffer();
			sb.append("<div style=\"display:none;\">");
			String atMsgStr = "{\"message\":\"";
			// JSONUtils.quote escapes the text as a JSON string. Stripping its outer quotes lets
			// it sit between the literal quotes already appended.
			String atMsgContent = JSONUtils.quote(msgText2);
			atMsgContent = atMsgContent.substring(1, atMsgContent.length() - 1);
			sb.append(atMsgStr).append(atMsgContent).append("\",");
			sb.append("\"channel\":\"").append("qywx").append("\", ")//渠道
					.append("\"type\":\"").append("at").append("\",")//请求消息类型
					.append("\"msgType\":\"").append("at").append("\",")// 消息类型
					.append("\"user_list\":");
			sb.append(JSONArray.fromObject(atUserList));
			sb.append("}");
			// 并加入到消息结构中
			sb.append("</div>");
			//清理无用的
			this.atUsers.clear();
			
			//返回值
			atMsgStr = msgText + sb.toString();
			return atMsgStr;
		} catch (Exception e) {
			PrintInfoUtil.print("SendMessageText", e);
		}
		return msgText;
	}
	/**
	 * @return the sendBtn
	 */
	@Override
	public KSArrowBtn getSendArrow() {
		return sendBtn;
	}

}
