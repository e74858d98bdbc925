/*
 * Builds an SWT chat panel as a vertical sash form. The top half holds a track strip, a message
 * record view and helper panels created on demand. The bottom half holds a toolbar, the message
 * editor and a button bar with robot, sensitive-word, auxiliary-input and send controls.
 * initContents must run once after construction, because nearly every other method uses widgets it
 * creates. setVisitorInfo sets toolbar states and then calls updateToolBarState, which decides
 * whether send and robot buttons are available and calls setVisitorForm to sync checkbox
 * selections. Robot checkbox clicks go through applyTrusteeship, which checks permission,
 * throttles and confirms before calling a lazily cached MessageCtrl.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.dialogList.RobotHostingCtrl;
import cn.jalsavel.cs.micro.KSMicroSoundPanel;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.message.KSCutScreenImage;
import cn.jalsavel.main.message.KSMessageEditorIE;
import cn.jalsavel.main.message.KSMessageFontStyle;
import cn.jalsavel.main.message.KSMessageRecord;
import cn.jalsavel.main.message.KSMessageRecordAbstract;
import cn.jalsavel.main.message.KSMessageRecordIE;
import cn.jalsavel.main.message.KSMessageSendFile;
import cn.jalsavel.main.message.KSMessageToolBar;
import cn.jalsavel.main.message.KSMessageTranslate;
import cn.jalsavel.main.message.KSMessageVisitorWriting;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.DirSkinRName;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Helper panels stay null until the first key press that creates them, so every access to them
 * checks for null first.
 */
public class DirSirMessage extends KSPanel{

	/**
	 * Read once in initContents. While it is false, both the visitor-writing key in
	 * handleCharInput and the whole of handleCharInputFlag do nothing.
	 */
	private boolean foreKnowEnabled; // 客人预知功能是否开通
	private CSashForm sashForm; // 分隔框（上下布局，包含内容面板和编辑面板）
	private KSMessageRecordAbstract recordPanel; // 消息记录面板
	private KsEnableVisiblePanel contentPanel; // 内容面板（添加recordPanel和几个辅助面板）
	private Composite editorPanel; // 编辑面板
	private KSMessageFontStyle fontStylePanel; // 颜色字体面板
	private KSMessageSendFile sendFilePanel; // 发送文件面板
	private KSMessageTranslate translatePanel; // 翻译面板
	private KSMessageVisitorWriting visitorWritingPanel; // 访客预知面板
	private KSMicroSoundPanel microSoundPanel; // 微语音面板
	private KSMessageToolBar toolBar; // 消息编辑工具条
	private IMessageEditor messageEditor; // 消息编辑框
	private KSArrowBtn sendButton; // 发送按钮
	/**
	 * Created together with recommendButton in initContents, or not at all, so both are null or
	 * both exist. setRobotButtonsEnabled, onClear and onTextChanged test only trusteeButton before
	 * using both.
	 */
	private Button trusteeButton; // 托管 按钮（托管机器人）
	private Button recommendButton;// 智能推荐（托管机器人）
	private DirsirTrackPanel trackPanel; // 消息轨迹面板（添加recordPanel）
	private Button sensitiveButton; // 替换敏感词
	private boolean offlineRecordEnabled; // 离线信息是否开通
	private boolean diaHelpEnabled; // 求助功能是否开通
	private Button auxiliaryButton; // 智能辅助输入
	/**
	 * Starts at construction time, so a robot checkbox click within one second of building the
	 * panel is also rejected as too fast. Only accepted clicks in applyTrusteeship update it.
	 */
	private long lastActionTime = System.currentTimeMillis(); // 上一次托管操作时间
	/**
	 * Captured only after a click on the recommend checkbox. Selection changes made by
	 * setVisitorForm, onClear or onTextChanged are not reflected here until the next click.
	 */
	private boolean recommendSelected; // 智能推荐“已选中”状态
	// 切换快捷键
	public static final char visitorWritingKey = 'w'; // 访客预知 按钮
	/**
	 * These instance fields serve as case labels in handleCharInput's switch, which compiles only
	 * because each is final with a constant char initializer. Matching is case-sensitive, so 'd'
	 * does not toggle the voice panel.
	 */
	public final char fontStyleKey = 'f'; // 信息框字体样式
	public final char microSoundKey = 'D'; // 语音按钮
	public static final char sendFileKey = 'S'; // 发送文件
	public final char translateKey = 't'; // 消息翻译 按钮
	public final char hideAllKey = 'H'; // 快捷键：关闭输入容器下面的面板
	/**
	 * Set on each capture start and by setCutScreenBusy. In this class it is cleared only through
	 * setCutScreenBusy(false).
	 */
	private boolean screenCutBusy; // 截屏忙
	private MenuItem screenCutItem;
	/**
	 * Meaningful only after a setMode(2) call. Before that it is false, so a restore from any
	 * other mode hides the panel.
	 */
	private boolean sendFileWasVisible; // 隐藏前文件传送窗口是否可见
	private boolean visitorWritingWasVisible; // 隐藏前访客预知窗口是否可见
	/**
	 * Null until getMessageCtrl, a robot checkbox click or the onToolBarChanged timer fills it.
	 * The sensitive-word branch and the sensitive resync in setRobotButtonsEnabled skip their work
	 * while it is null.
	 */
	private MessageCtrl messageCtrl; // 消息相关操作控件

	/**
	 * Only passes through to KSPanel; no child widget exists until initContents runs.
	 */
	public DirSirMessage(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Builds the whole widget tree and attaches listeners last, so addButtonListeners sees exactly
	 * the optional buttons the feature flags allowed.
	 */
	public void initContents() {

		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// 变量初始化
		foreKnowEnabled = localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_MSGFOREKNOW.name());
		offlineRecordEnabled = localMemoryService.isVisitorBlocked(IncrementServices.AF_OFFLINE_RECORD.name());
		// Feeds the diaHelp condition in setVisitorInfo and updateToolBarState. It is true only
		// when both the RE_JOINOTHERDIA and AF_OC_DIAHELP checks are true.
		diaHelpEnabled = localMemoryService.isVisitorOnline(Privileges.RE_JOINOTHERDIA.name()) && localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_DIAHELP.name());
		this.setLayout(frameUtil.createGridLayout(1));
		// 分隔框（包含消息记录面板和编辑面板）
		sashForm = new CSashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setToolTipText("上下拖动可改变高度");
		// 用于调整消息框和消息编辑框的高度
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// *** 上 ***
		// 内容面板（添加recordPanel和几个辅助面板）
		contentPanel = new KsEnableVisiblePanel(sashForm, SWT.NONE);
		GridLayout contentGl = frameUtil.createGridLayout(1);
		contentPanel.setLayout(contentGl);

		// 轨迹面板
		boolean showTrack = myDao.getBooleanConfigValue("a_path_a");
		// The track strip is always created, so trackPanel is never null. The a_path_a config only
		// decides its visibility, here and again in onToolBarChanged.
		trackPanel = new DirsirTrackPanel(contentPanel, SWT.NONE, this);
		GridData trackGd = new GridData(GridData.FILL_HORIZONTAL);
		trackGd.heightHint = 36;
		trackPanel.setLayoutData(trackGd);
		trackPanel.setBackground(swtResources.getColor(DirSkinRName.getInstance().mainColor_track));
		trackPanel.onRefresh();
		trackPanel.setVisible(showTrack);

		// 消息记录面板
		if (ErrorUtil.isGoogleChrome()) {
			recordPanel = new KSMessageRecord(contentPanel, SWT.NONE, new KsCommCommand() {
				@Override
				public void doException(Throwable excp) {
				}

				@Override
				public void doCallback(final Object recordObj) {
					// The replacement is posted with asyncExec, so disposal and widget creation
					// run on the SWT UI thread whatever thread fires the callback. It repeats the
					// layout, initContent and track binding done below for the first panel; any
					// exception is only logged.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							try {
								// 销毁浏览器
								if (recordPanel != null && !recordPanel.isDisposed()) {
									recordPanel.dispose();
									recordPanel = null;
								}
								recordPanel = new KSMessageRecordIE(contentPanel, SWT.NONE);
								KSMessageRecordIE.setLoading(true);
								recordPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
								recordPanel.initContent();
								// Rebinds the track panel to the new record view, as the setup
								// below does for the first one.
								trackPanel.setRecord(recordPanel);
								openWindow(KSMessageRecord.class);
							} catch (Exception ex) {
								PrintInfoUtil.print(" 谷歌浏览器换成IE ", ex);
							}
						}
					});
				}
			});
		} else {
			recordPanel = new KSMessageRecordIE(contentPanel, SWT.NONE);
		}
		recordPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		recordPanel.initContent();
		trackPanel.setRecord(recordPanel);

		// *** 下 ***
		// 编辑面板
		editorPanel = new KsEnableVisiblePanel(sashForm, SWT.NONE);
		GridLayout editorGl = frameUtil.createGridLayout(1);
		editorPanel.setLayout(editorGl);
		editorPanel.setBackground(swtResources.getColor(R.color_white));
		// 消息编辑工具条
		toolBar = new KSMessageToolBar(editorPanel, SWT.NONE);
		Image toolBarImg = swtResources.getImage(SKINR.message_mBtnbg);
		GridData toolbarGd = new GridData(GridData.FILL_HORIZONTAL);
		// The toolbar row is exactly as tall as its background image; for example, a 28-pixel-high
		// image gives a 28-pixel row.
		toolbarGd.heightHint = toolBarImg.getBounds().height;
		toolBar.setLayoutData(toolbarGd);
		toolBar.setBackgroundImage(toolBarImg);
		toolBar.setBackgroundMode(SWT.INHERIT_FORCE);
		// 设置截屏控件位置
		toolBar.setScreenshotMenuBounds(new Rectangle(0, 0, 12, 0));
		toolBar.onRefresh();
		// 设置编辑工具条的编辑面板
		toolBar.setMessagePanel(this);
		messageEditor = new KSMessageEditorIE(editorPanel, SWT.NONE);
		// 分隔框高度
		sashForm.setSashWidth(1);
		// 设置比例
		sashForm.setWeights(new int[] { 1, -1 });
		// 设置分割框默认宽度
		sashForm.setFixedSizes(new int[] { -1, 180 });

		// 机器人相关按钮
		Composite buttonBar = new KsEnableVisiblePanel(editorPanel, SWT.NONE);
		DirSkinRName skinRName = DirSkinRName.getInstance();
		buttonBar.setBackground(swtResources.getColor(skinRName.system_statusBback));
		GridData statusBarGd = new GridData(GridData.FILL_HORIZONTAL);
		statusBarGd.heightHint = 30;
		buttonBar.setLayoutData(statusBarGd);
		// Six columns match the most children this row can get: trustee, recommend, sensitive,
		// auxiliary, the stretch label and the send button. When flags omit buttons the rest shift
		// left, and the stretch label still pushes the send button to the right end.
		GridLayout statusBarGl = frameUtil.createGridLayout(6);
		statusBarGl.marginRight = 5;
		statusBarGl.marginLeft = 5;
		buttonBar.setLayout(statusBarGl);
		// Either robot service turns on both checkboxes together, which keeps trusteeButton and
		// recommendButton both null or both non-null.
		boolean hasRobotCsButton = localMemoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTOTG.name()) || localMemoryService.isVisitorBlocked(IncrementServices.AF_WISDOMROBOT.name());
		if (hasRobotCsButton) {
			// 托管按钮
			trusteeButton = projectGuiUtil.createButton(buttonBar, SWT.CHECK);
			GridData trusteeButtonGd = new GridData(GridData.FILL, GridData.CENTER, false, true);
			trusteeButton.setText(Messages.message_trust);
			trusteeButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));

			recommendButton = projectGuiUtil.createButton(buttonBar, SWT.CHECK);
			recommendButton.setText("智能推荐回复");
			recommendButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		}
		boolean showSensitiveBtn = localMemoryService.isVisitorBlocked(IncrementServices.AF_SENSITIVE_RECOMMEND.name()) && localMemoryService.isVisitorOnline(Privileges.RE_SENSITIVE_RECOMMEND.name());
		if (showSensitiveBtn) {
			sensitiveButton = projectGuiUtil.createButton(buttonBar, SWT.CHECK);
			GridData sensitiveButtonGd = new GridData(GridData.FILL, GridData.CENTER, false, true);
			sensitiveButton.setText("敏感词推荐回复");
			sensitiveButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
			// Initial selection comes from the a_recword config. Later clicks go to
			// MessageCtrl.setSendWords, and setRobotButtonsEnabled resyncs the checkbox from
			// isSendWrod.
			boolean recowrd = myDao.getBooleanConfigValue("a_recword");
			sensitiveButton.setSelection(recowrd);
		}
		// 智能辅助输入按钮
		boolean pcauxiliary = localMemoryService.isVisitorBlocked(IncrementServices.AF_PCAUXILIARY.name()) && localMemoryService.isVisitorOnline(Privileges.RE_PCAUXILIARY.name());
		if (pcauxiliary) {
			auxiliaryButton = projectGuiUtil.createButton(buttonBar, SWT.CHECK);
			auxiliaryButton.setText("开启智能辅助输入");
			auxiliaryButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
			// Initial selection mirrors a_auxiliary, the same key the listener rewrites on each
			// click.
			boolean isDisplay = myDao.getBooleanConfigValue("a_auxiliary");
			auxiliaryButton.setSelection(isDisplay);
		}
		// 伸展条
		projectGuiUtil.createLabel(buttonBar, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 发送按钮
		sendButton = new KSArrowBtn(buttonBar, 524288);
		// "send_type" 13, or 0 (unset), which the editor treats as Enter, gets the Enter
		// description; every other value gets the alternate one.
		int sendKeyType = myDao.getIntConfigValue("send_type");
		if (sendKeyType == 13 || sendKeyType == 0) {
			sendButton.setToolTipText(Messages.message_enter_desc);
		} else {
			sendButton.setToolTipText(Messages.message_ce_desc);
		}
		sendButton.setLabel(Messages.message_send);
		sendButton.setHitArea(new Rectangle(0, 0, 25, 24));
		sendButton.initImage(SKINR.message_sendBtn, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// A MouseUp event opens the send menu at the event bounds. Every other event first
				// focuses the editor and then sends through sendMessage2.
				if (SWT.MouseUp == event.type) {
					PrintInfoUtil.print("箭头");
					showSendMenu(sendButton, event.getBounds());
				} else {
					messageEditor.focusEditor();
					getMessageCtrl().sendMessage2();
				}
			}
		});

		sashForm.setSashWidth(1);
		// 设置比例
		sashForm.setWeights(new int[] { 1, -1 });
		// 设置分割框默认宽度
		sashForm.setFixedSizes(new int[] { -1, 180 });

		// 添加监听事件
		this.addButtonListeners();
	}

	/**
	 * 监听按钮操作
	 */
	private void addButtonListeners() {
		// One shared listener matches e.widget against the fields. applyTrusteeship dereferences
		// messageCtrl, and the trustee and recommend branches fetch it here. Any NullPointerException is
		// caught and logged inside applyTrusteeship.
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget w = e.widget;
				if (w instanceof Button && w.equals(trusteeButton)) {
					// 获得消息控制器
					messageCtrl = getMessageCtrl();
					// Recommend is cleared after applyTrusteeship, so the two robot checkboxes
					// never both show as selected. This happens even when the trustee click was
					// rejected or turned trustee off.
					applyTrusteeship(trusteeButton);
					recommendButton.setSelection(false);
				} else if (w instanceof Button && w.equals(recommendButton)) {
					messageCtrl = getMessageCtrl();
					// Trustee is cleared before applyTrusteeship runs. recommendSelected is read
					// afterwards, so it holds the outcome after any rollback or cancelled
					// confirmation.
					trusteeButton.setSelection(false);
					applyTrusteeship(recommendButton);
					recommendSelected = recommendButton.getSelection();
				} else if (w instanceof Button && w.equals(sensitiveButton)) {
					// This branch never fetches the controller itself, so a sensitive-word click
					// does nothing until something else has cached messageCtrl.
					if (messageCtrl == null) {
						return;
					}
					Button button = (Button) w;
					messageCtrl.setSendWords(button, messageCtrl.localMemoryService);
				} else if (w instanceof Button && w.equals(auxiliaryButton)) {
					Button button = (Button) w;
					// The selection is stored as a string through KSUtil.getString. All dialog
					// panels are then refreshed so records re-render with the new setting.
					ResourceUiInterface.myDao.updateConfigValue("a_auxiliary", KSUtil.getString(button.getSelection()));
					refreshMessageRecords();
				}
			}
		};
		if (trusteeButton != null) {
			trusteeButton.addSelectionListener(listener);
		}
		if (sensitiveButton != null) {
			sensitiveButton.addSelectionListener(listener);
		}
		if (auxiliaryButton != null) {
			auxiliaryButton.addSelectionListener(listener);
		}
		if (recommendButton != null) {
			recommendButton.addSelectionListener(listener);
		}
	}

	/**
	 * 托管状态变更
	 */
	private void applyTrusteeship(Button button) {
		// Runs after SWT has already toggled the checkbox, so getSelection is the requested state
		// and each rollback inverts or clears it. Permission is checked only when turning on; the
		// throttle applies both ways. Example: with the last accepted click at 10,000 ms, a click
		// at 10,600 ms gives 600 < 1000, so it is reverted and lastActionTime stays 10,000. A
		// click at 11,000 ms passes.
		try {
			if (button.getSelection() && !(messageCtrl.localMemoryService.isVisitorOnline(Privileges.RE_ALLOW_MANUAL_HOSTING_ROBOT.name()))) { // 机器人托管权限判断
				showSendTip(button, "您未开通机器人托管，请联系管理员");
				button.setSelection(false);
				return;
			}
			long currentTime = System.currentTimeMillis();
			if ((currentTime - lastActionTime) < 1000) { // 操作过快
				showSendTip(button, "您操作太快了，小快还没反应过来，请稍后操作");
				button.setSelection(!button.getSelection());
				return;
			}
			lastActionTime = currentTime;
			if (button.getSelection()) {
				String message;
				// 提示文本赋值
				if (button == trusteeButton) {
					message = Messages.robot_opentip;
				} else {
					message = "确定要开启智能推荐回复吗？";
				}
				// Only turning on asks for confirmation. A declined dialog clears the selection
				// without calling MessageCtrl, and turning off calls switchRobot directly.
				KSConfirmDialog dialog = new KSConfirmDialog(this.getShell(), message);
				dialog.open();
				if (dialog.isConfirmed()) {
					button.setSelection(true);
					// 根据点击的按钮确定机器人类型
					int robotType = button == trusteeButton ? 33 : 331;
					messageCtrl.switchRobotForCurrent(button.getSelection(), "DirSirMessage trusteeship true", robotType);
				} else {
					button.setSelection(false);
				}
			} else {
				messageCtrl.switchRobot(button.getSelection(), "DirSirMessage trusteeship false");
			}
		} catch (Exception e) {
			// Failures are only logged, and the checkbox keeps whatever selection it had when the
			// exception occurred.
			PrintInfoUtil.print("手动开启机器人", e);
		}
	}

	@Override
	public boolean isSending() {
		// Without the recommend checkbox this is always false. Otherwise it reports the value
		// recorded at the last recommend click.
		if (recommendButton != null) {
			return recommendSelected;
		} else {
			return false;
		}
	}

	/**
	 * 修改了辅助输入，刷新消息记录
	 */
	private void refreshMessageRecords() {
		try {
			MainCtrl.getInstance().getMainShell().getKsDialogList().refreshAllPanels();
		} catch (Exception ex) {
			PrintInfoUtil.print("修改了辅助输入，刷新消息记录", ex);
		}
	}

	@Override
	public void handleCharInput(char keyChar) {
		// Each key toggles its own panel and hides a fixed set of others. The first press only
		// creates the panel, leaving it at its initial visibility. Voice hides font, translate and
		// send-file. Send-file hides font, translate and voice. Font hides send-file, voice and
		// translate. Translate hides only font and send-file. Visitor-writing hides nothing and
		// acts only when foreKnowEnabled.
		switch (keyChar) {
		case microSoundKey:// 微语音
			if (microSoundPanel == null) {
				microSoundPanel = new KSMicroSoundPanel(contentPanel, SWT.NONE, getMessageCtrl());
				microSoundPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				microSoundPanel.onRefresh();
			} else {
				boolean v = microSoundPanel.getVisible();
				microSoundPanel.setVisible(!v);// 显示或隐藏
			}
			if (fontStylePanel != null) {
				fontStylePanel.setVisible(false);
			}
			if (translatePanel != null) {
				translatePanel.setVisible(false);
			}
			if (sendFilePanel != null) {
				sendFilePanel.setVisible(false);
			}
			break;
		// Unlike the toggle keys, this hides every helper panel that exists, including
		// visitor-writing and voice.
		case hideAllKey:// 快捷键：关闭所有面板
			if (fontStylePanel != null) {
				fontStylePanel.setVisible(false);
			}
			if (sendFilePanel != null) {
				sendFilePanel.setVisible(false);
			}
			if (translatePanel != null) {
				translatePanel.setVisible(false);
			}
			if (visitorWritingPanel != null) {
				visitorWritingPanel.setVisible(false);
			}
			if (microSoundPanel != null) {
				microSoundPanel.setVisible(false);
			}
			break;
		case sendFileKey: // 发送文件窗口
			if (sendFilePanel == null) {
				sendFilePanel = new KSMessageSendFile(contentPanel, SWT.NONE);
				sendFilePanel.onRefresh();
			} else {
				boolean v = sendFilePanel.getVisible();
				sendFilePanel.setVisible(!v);// 显示或隐藏
			}
			if (fontStylePanel != null) {
				fontStylePanel.setVisible(false);
			}
			if (translatePanel != null) {
				translatePanel.setVisible(false);
			}
			if (microSoundPanel != null) {
				microSoundPanel.setVisible(false);
			}
			break;
		case fontStyleKey:// 字体样式
			if (fontStylePanel == null) {
				fontStylePanel = new KSMessageFontStyle(contentPanel, SWT.NONE);
				fontStylePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				fontStylePanel.onRefresh();
			} else {
				boolean v = fontStylePanel.getVisible();
				fontStylePanel.setVisible(!v);// 显示或隐藏
			}
			if (sendFilePanel != null) {
				sendFilePanel.setVisible(false);
			}
			if (microSoundPanel != null) {
				microSoundPanel.setVisible(false);
			}
			if (translatePanel != null) {
				translatePanel.setVisible(false);
			}
			break;
		case translateKey:// 翻译功能
			if (translatePanel == null) {
				translatePanel = new KSMessageTranslate(contentPanel, SWT.NONE);
				translatePanel.onRefresh();
			} else {
				boolean v = translatePanel.getVisible();
				translatePanel.setVisible(!v);// 显示或隐藏
			}
			if (fontStylePanel != null) {
				fontStylePanel.setVisible(false);
			}
			if (sendFilePanel != null) {
				sendFilePanel.setVisible(false);
			}
			break;
		case visitorWritingKey: // 访客预知
			if (foreKnowEnabled) {
				if (visitorWritingPanel == null) {
					visitorWritingPanel = new KSMessageVisitorWriting(contentPanel, SWT.NONE);
					visitorWritingPanel.onRefresh();
				} else {
					boolean v = visitorWritingPanel.getVisible();
					visitorWritingPanel.setVisible(!v);// 显示或隐藏
				}
			}
		default:
			break;
		}
		// Runs for every key, matched or not, so contentPanel lays out panels that were just
		// created, shown or hidden.
		this.contentPanel.layout();
	}

	@Override
	public void onToolBarChanged() {
		// Refreshes the record HTML now and defers the tab switch by 500 ms on the UI thread. The
		// deferred runnable runs outside this try, so its exceptions are not caught here. Track
		// strip visibility is re-read from a_path_a on each call.
		try {
			if (recordPanel != null) {
				recordPanel.refreshBrowserHtml();
			}
			// 延迟500毫秒后切换显示
			Display.getDefault().timerExec(500, new Runnable() {
				@Override
				public void run() {
					if (messageCtrl == null) {
						messageCtrl = MainCtrl.getInstance().getMessageCtrl();
					}
					messageCtrl.switchTab(messageCtrl.getViewMode());
				}
			});

			boolean showTrack = myDao.getBooleanConfigValue("a_path_a");
			trackPanel.setVisible(showTrack);
			this.layout();
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}

	}

	@Override
	public void setCutScreenBusy(boolean busy) {
		screenCutBusy = busy;
	}

	@Override
	public void cutScreen() {
		// Returns at once while the toolbar's screenshot state is 3 or a capture is already marked
		// busy. When the capture menu item is selected, the shell alpha drops to 0. Then, 500 ms
		// later, the capture window is created and alpha is set back to 255.
		try {
			// 打开截屏窗口
			if (this.screenCutItem == null) {
				// Fetched once and cached. If getCaptureMenuItem returns null, the fetch is
				// retried on the next call.
				this.screenCutItem = this.toolBar.getCaptureMenuItem();
			}
			if (toolBar.getScreenshotState() == 3) {
				return;
			}
			if (screenCutBusy) {
				return;
			}
			screenCutBusy = true;
			if (screenCutItem != null && screenCutItem.getSelection()) {
				this.getShell().setAlpha(0);
			}
			Display.getDefault().timerExec(500, new Runnable() {
				@Override
				public void run() {
					try {
						@SuppressWarnings("unused")
						KSCutScreenImage cutScreenImage = new KSCutScreenImage(getDisplay());
						cutScreenImage = null;
						getShell().setAlpha(255);
					} catch (Exception e) {
						PrintInfoUtil.print("截屏", e);
					}
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print("打开截屏", new ClientException(9600, e));
		}
	}

	public void setEditorText(String text) {
		messageEditor.focusEditor();
		messageEditor.insertImageFile(text);
	}

	@Override
	public void setEditable(boolean editable) {
		if (fontStylePanel != null) {
			fontStylePanel.setVisible(editable);
		}
		if (sendFilePanel != null) {
			sendFilePanel.setVisible(editable);
		}
		if (translatePanel != null) {
			translatePanel.setVisible(editable);
		}
		if (visitorWritingPanel != null) {
			visitorWritingPanel.setVisible(editable);
		}
		if (toolBar != null) {
			toolBar.setEditable(editable);
		}
		this.contentPanel.layout();
		this.setRobotButtonsEnabled(editable);
		this.setSendEnabled(editable);
	}

	/**
	 * 托管、推荐按钮可用性刷新
	 * 
	 * @param enabled
	 */
	private void setRobotButtonsEnabled(boolean enabled) {
		// Disabled buttons get gray8 text and enabled ones black. The setEnabled calls after the
		// branch leave both buttons enabled exactly when the argument is true.
		if (trusteeButton != null) {
			if (!enabled) {
				trusteeButton.setForeground(swtResources.getColor(R.color_gray8));
				recommendButton.setForeground(swtResources.getColor(R.color_gray8));
			} else {
				recommendButton.setForeground(swtResources.getColor(R.color_black));
				trusteeButton.setForeground(swtResources.getColor(R.color_black));
				recommendButton.setEnabled(false);
			}
			trusteeButton.setEnabled(enabled);
			recommendButton.setEnabled(enabled);
			trusteeButton.redraw();
			recommendButton.redraw();
		}
		// 这里修改敏感词的选择状态
		if (null != sensitiveButton && null != messageCtrl) {
			boolean isCanSendWord = messageCtrl.isSendWrod();
			sensitiveButton.setSelection(isCanSendWord);
		}
	}

	@Override
	public void onClear() {
		this.setSendEnabled(true);
		if (this.trusteeButton != null) {
			trusteeButton.setSelection(false);
			trusteeButton.setEnabled(false);
			trusteeButton.setForeground(swtResources.getColor(R.color_gray8));
			trusteeButton.redraw();
			recommendButton.setSelection(false);
			recommendButton.setEnabled(false);
			recommendButton.setForeground(swtResources.getColor(R.color_gray8));
			recommendButton.redraw();
		}
		if(toolBar!=null){
	    	toolBar.resetToolbar();
		}
	}

	@Override
	public void setMode(int type) {
		// 模式为2时隐藏面板并记住可见状态，否则恢复
		if (sendFilePanel != null) {
			if (type == 2) {
				sendFileWasVisible = sendFilePanel.getVisible();
				sendFilePanel.setVisible(false);
			} else {
				sendFilePanel.setVisible(sendFileWasVisible);
			}
		}
		if (visitorWritingPanel != null) {
			if (type == 2) {
				visitorWritingWasVisible = visitorWritingPanel.getVisible();
				visitorWritingPanel.setVisible(false);
			} else {
				visitorWritingPanel.setVisible(visitorWritingWasVisible);
			}
		}
		contentPanel.layout();
	}

	@Override
	public void setVisitorInfo(TdVisitorInfoForm visitorInfoForm, boolean hasMessages, boolean busy, Integer connectStatus, boolean isLastCusDialog, boolean hasRole) {
		if (toolBar != null) {
			boolean diaHelp = (hasMessages || diaHelpEnabled) && NumberUtils.isEqualsInt(connectStatus, 2);
			if (NumberUtils.isEqualsInt(connectStatus, 1) || NumberUtils.isEqualsInt(connectStatus, 4) || diaHelp) {
				toolBar.setWriteState(0);
			} else {
				toolBar.setWriteState(3);
			}
			// 离线转在线按钮
			toolBar.setEditorSwitchState(0);
			// 网址引导按钮；
			toolBar.setPushUrlState(0);
			// 字体按钮
			toolBar.setFontState(0);
			// 聊天记录按钮
			toolBar.setChatRecordState(0);
			// 客服便签按钮
			toolBar.setNoteState(0);
			// 客服心情按钮
			toolBar.setFeelingState(0);
			// 工单与分类按钮；
			toolBar.setWorkOrderAndClassifyState(0);
			// 翻译按钮
			toolBar.setTranslateState(0);

			if (NumberUtils.isEqualsInt(connectStatus, 1)) {
				// With connectStatus 1 but neither messages nor a last customer dialog, these six
				// states keep their previous values here.
				if (hasMessages || isLastCusDialog) {
					// 链接评价按钮
					toolBar.setAssessState(0);
					// 品牌推广按钮；
					if (getMessageCtrl().isVisiterInfoBaidu(visitorInfoForm)) {
						toolBar.setDiscountState(0);
					} else {
						toolBar.setDiscountState(3);
					}
					// 敏感词按钮
					toolBar.setFlitterState(0);
					// 截屏按钮；
					toolBar.setScreenshotState(0);
					// 自动应答按钮；
					toolBar.setSoundState(0);
					// 发送文件按钮；
					toolBar.setSendFileState(0);
				}
			} else {
				// 链接评价按钮
				toolBar.setAssessState(3);
				// 品牌推广按钮；
				toolBar.setDiscountState(3);
				// 敏感词按钮
				toolBar.setFlitterState(3);
				// 截屏按钮；
				toolBar.setScreenshotState(3);
				// 发送文件按钮；
				toolBar.setSendFileState(3);
				// 自动应答按钮；
				toolBar.setSoundState(3);
			}
			toolBar.redraw();
			this.updateToolBarState(visitorInfoForm, busy, hasMessages, connectStatus, isLastCusDialog, hasRole);
		}
	}

	/**
	 * 更新发送状态
	 */
	private void setSendEnabled(boolean enabled) {
		// The enabled flag is written only when it differs. The foreground is white either way,
		// and the arrow state follows the flag: 0 when enabled, 3 when disabled.
		if (sendButton.getEnabled() != enabled) {
			sendButton.setEnabled(enabled);
		}
		if (enabled) {
			sendButton.setForeground(swtResources.getColor(R.color_white));
			sendButton.setState(0);
		} else {
			sendButton.setForeground(swtResources.getColor(R.color_white));
			sendButton.setState(3);
		}
	}

	/**
	 * 更新编辑工具条
	 */
	private void updateToolBarState(TdVisitorInfoForm visitorInfoForm, boolean busy, boolean hasMessages, Integer connectStatus, boolean isLastCusDialog, boolean hasRole) {
		// 离线转在线
		boolean isOnStatus = false;
		// isOnStatus stays false unless offline records are enabled. It becomes true when there is
		// any offline record or card, the dialog type is set and is neither dt_v_ovp nor dt_v_ov,
		// the visitor is recent, hasRole is true, or a previous record id exists. getCustSummary
		// must return at least two entries. Example: summary {0,0}, type dt_v_ov, not recent, no
		// role and no previous id gives false.
		if (offlineRecordEnabled) {
			String dialogType = visitorInfoForm.getDialogType();
			boolean hasDialogConfirm = dialogType != null && !"".equals(dialogType) && !"dt_v_ovp".equals(dialogType) && !"dt_v_ov".equals(dialogType);
			Integer[] summaries = this.getMessageCtrl().localMemoryService.getCustSummary(visitorInfoForm.getBaseRecId());
			int offlineRecord = KSUtil.getInt(summaries[0]);
			int myCardCount = KSUtil.getInt(summaries[1]);
			Long preRecId = visitorInfoForm.getPreRecId();
			if (offlineRecord > 0 || myCardCount > 0 || hasDialogConfirm || frameUtil.isRecentVisitor(visitorInfoForm)) {
				isOnStatus = true;
			} else if (hasRole) {
				isOnStatus = true;
			} else if (preRecId != null) {
				isOnStatus = true;
			}
			isOnStatus = isOnStatus && offlineRecordEnabled;
		}
		isOnStatus = isOnStatus && offlineRecordEnabled;
		boolean diaHelp = (hasMessages || diaHelpEnabled) && NumberUtils.isEqualsInt(connectStatus, 2);
		Integer sourceType = visitorInfoForm.getSourceType();
		// busy is written into the form before the branches because setVisitorForm reads
		// getBaseIsRobotReceive. The trustee checkbox therefore ends up reflecting busy, and a
		// busy visitor also has the chat-robot flag cleared.
		visitorInfoForm.setBaseIsRobotReceive(busy);
		if (busy) { // 标识当前机器人为自定义机器人
			visitorInfoForm.setChatGptRobot(false);
		}
		if (NumberUtils.isEqualsInt(connectStatus, 1) && hasMessages) {
			this.setSendEnabled(true);
			this.setRobotButtonsEnabled(true);
			this.setVisitorForm(busy, visitorInfoForm);
		} else if (NumberUtils.isEqualsInt(connectStatus, 1) && !hasMessages && isLastCusDialog) {
			// With no messages on a last customer dialog, sending stays allowed except in the
			// recent-contact list view. There, send and six toolbar states are switched to 3.
			if (!KSRecentContact.class.equals(MainCtrl.getInstance().getMainShell().getKsDialogList().getCurrentView())) {
				this.setSendEnabled(true);
			} else {
				this.setSendEnabled(false);
				toolBar.setAssessState(3);
				toolBar.setDiscountState(3);
				toolBar.setFlitterState(3);
				toolBar.setScreenshotState(3);
				toolBar.setSendFileState(3);
				toolBar.setSoundState(3);
			}
			// 不是当前客服的客人，则机器人库不可点击
			BaseCustInfoForm custInfo = this.getMessageCtrl().localMemoryService.getCurrentCustInfo();
			// Robot buttons are disabled when the visitor's current cs id equals the logged-in
			// customer id. They are enabled otherwise, including when no current customer info is
			// available.
			if (null != visitorInfoForm && null != custInfo && NumberUtils.isEqualsInt(visitorInfoForm.getCurCsId(), custInfo.getBaseCustomerId())) { // 正常对话
				this.setRobotButtonsEnabled(false);
			} else { // 断开对话，托管应可操作
				this.setRobotButtonsEnabled(true);
			}
			this.setVisitorForm(busy, visitorInfoForm);
		} else if (isOnStatus && (NumberUtils.isEqualsInt(connectStatus, 5) || NumberUtils.isEqualsInt(connectStatus, 6))) {
			// Source type 24 keeps send disabled even for these statuses. Screenshot, sound and
			// send-file get state 0, while assess, discount and filter get 3.
			if (NumberUtils.isEqualsInt(sourceType, 24)) {
				this.setSendEnabled(false);
			} else {
				this.setSendEnabled(true);
			}
			toolBar.setAssessState(3);
			toolBar.setDiscountState(3);
			toolBar.setFlitterState(3);
			toolBar.setScreenshotState(0);
			toolBar.setSoundState(0);
			toolBar.setSendFileState(0);
			this.setRobotButtonsEnabled(false);
			this.setVisitorForm(busy, visitorInfoForm);
		} else if (NumberUtils.isEqualsInt(connectStatus, 4) || diaHelp) {
			this.setSendEnabled(true);
			this.setRobotButtonsEnabled(false);
			this.setVisitorForm(busy, visitorInfoForm);
		} else {
			this.setSendEnabled(false);
			this.setRobotButtonsEnabled(false);
			this.setVisitorForm(busy, visitorInfoForm);
		}
		// 按访客来源限制工具条按钮
		if (getMessageCtrl().isVisiterInfoBaidu(visitorInfoForm) || getMessageCtrl().isVisiterInfoThirt(visitorInfoForm)) {
			toolBar.setAssessStates(3);
		} else if (NumberUtils.isEqualsInt(sourceType, 17)) {
			toolBar.setSendAssessSound(3);
		} else if (NumberUtils.isEqualsInt(sourceType, 24)) {
			toolBar.setAllDisplayStates(3);
		} else if (NumberUtils.isEqualsInt(sourceType, 18)) {
			toolBar.setSendAssess(3);
		} else if (NumberUtils.isEqualsInt(sourceType, 19) || NumberUtils.isEqualsInt(sourceType, 26)) {
			toolBar.setSendStates(3);
		}
	}

	@Override
	public void handleCharInputFlag(char keyChar, Boolean flag) {
		// keyChar is ignored: the call always targets the visitor-writing panel, creating it on
		// first use and setting its visibility straight from flag. A null flag throws on unboxing,
		// and nothing happens while foreKnowEnabled is false.
		if (foreKnowEnabled) {
			if (visitorWritingPanel == null) {
				visitorWritingPanel = new KSMessageVisitorWriting(contentPanel, SWT.NONE);
				visitorWritingPanel.onRefresh();
			}
			visitorWritingPanel.setVisible(flag);
			this.contentPanel.layout();
		}
	}

	public void doNothing() {
	}

	@Override
	public void setVisitorForm(boolean busy, BaseVisitorInfoForm visitorInfoForm) {
		// With a form, the trustee and recommend selections come from its robot-receive and
		// chat-robot flags. Without one, trustee follows busy and recommend is cleared. Recommend
		// is visible only when RobotHostingCtrl reports the visitor as hosted, and both panels are
		// laid out so the row reflows.
		if (trusteeButton != null) {
			if (visitorInfoForm != null) {
				trusteeButton.setSelection(NumberUtils.object2boolean(visitorInfoForm.getBaseIsRobotReceive()));
			} else {
				trusteeButton.setSelection(busy);
			}
		}
		if (recommendButton != null) {
			if (visitorInfoForm != null) {
				recommendButton.setSelection(NumberUtils.object2boolean(visitorInfoForm.getChatGptRobot()));
			} else {
				recommendButton.setSelection(false);
			}
			boolean isCusHposting = RobotHostingCtrl.getInstance().isRobotHosted(visitorInfoForm);
			recommendButton.setVisible(isCusHposting);
			recommendButton.getParent().layout();
			editorPanel.layout();
		}
	}

	@Override
	public void onTextChanged(String resultObj) {
		// 出错时提示并将机器人开关置为未开启
		if (null != trusteeButton && !trusteeButton.isDisposed()) {
			int errId = NumberUtils.object2Integer(resultObj).intValue();
			String tip = KSPromptDialog.resolveErrorMessage(new ServerException(errId));
			this.showControlTipTop(editorPanel, tip);
			trusteeButton.setSelection(false);
			recommendButton.setSelection(false);
		}

	}
	
	

	/**
	 * 获取消息控制器编辑器
	 */
	public MessageCtrl getMessageCtrl() {
		// Fetches the controller from MainCtrl on first use and caches it in the shared field.
		// Later calls, and handlers that read messageCtrl directly, then see the same instance.
		if (messageCtrl == null) {
			messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		}
		return messageCtrl;
	}

	@Override
	public Composite getContentComposite() {
		// a_path_a is re-read on each call. The track panel is returned when it is on and null
		// otherwise, so callers must handle null.
		boolean showTrack = myDao.getBooleanConfigValue("a_path_a");
		if (showTrack) {
			return trackPanel;
		}
		return null;
	}

	@Override
	public KSMessageRecordAbstract getRecordPanel() {
		return recordPanel;
	}

	@Override
	public KSMessageToolBar getToolBar() {
		return toolBar;
	}

	@Override
	public IMessageEditor getEditor() {
		return messageEditor;
	}

	@Override
	public KSMessageVisitorWriting getWritingPanel() {
		return visitorWritingPanel;
	}

	@Override
	public KSArrowBtn getSendArrow() {
		return this.sendButton;
	}

	public CSashForm getSashForm() {
		return sashForm;
	}

	@Override
	public Composite getPanel() {
		return this.editorPanel;
	}

	public void fetchEditorText() {
		// Reads the editor's styled content asynchronously. The callback then replaces the content
		// with the plain text HtmlUtil.Html2Text derives from it, dropping formatting. Errors
		// reported to doException are ignored.
		if (messageEditor != null) {
			messageEditor.getStyledContent(new KsCommCommand() {
				@Override
				public void doException(Throwable excp) {

				}

				@Override
				public void doCallback(Object obj) {
					messageEditor.clearContent();
					messageEditor.insertHtml(HtmlUtil.Html2Text(KSUtil.getString(obj)));
				}
			});
		}
	}
}
