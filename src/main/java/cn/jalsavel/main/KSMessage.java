/*
 * Builds and runs the chat message panel: a tab strip painted on a composite, then a vertical sash
 * with stacked pages on top and an input area below. The input area holds the toolbar, the
 * editors, optional checkboxes and the send button. initComponents must run first: it reads
 * feature and privilege flags from the memory service, creates the widgets and opens the record
 * page after 100 ms, then bindListeners wires painting, tab clicks and checkbox selections. Tab
 * changes go through openWindowMode, which creates a page lazily, resets all tab states to 0,
 * marks the chosen one 2, tells the MessageCtrl which tab is shown and raises the page in the
 * StackLayout. setVisitorInfo and updateVisitorState turn visitor status and source codes into
 * toolbar states and button enablement, and the trust and smart-reply checkboxes are kept mutually
 * exclusive and forwarded to the MessageCtrl.
 */
package cn.jalsavel.main;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.dialogList.RobotHostingCtrl;
import cn.jalsavel.cs.micro.KSMicroSoundPanel;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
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
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.message.KSCutScreenImage;
import cn.jalsavel.main.message.KSMessageEditorIE;
import cn.jalsavel.main.message.KSMessageFontStyle;
import cn.jalsavel.main.message.KSMessageNotice;
import cn.jalsavel.main.message.KSMessageProducts;
import cn.jalsavel.main.message.KSMessageRecord;
import cn.jalsavel.main.message.KSMessageRecordAbstract;
import cn.jalsavel.main.message.KSMessageRecordIE;
import cn.jalsavel.main.message.KSMessageSendFile;
import cn.jalsavel.main.message.KSMessageToolBar;
import cn.jalsavel.main.message.KSMessageTranslate;
import cn.jalsavel.main.message.KSMessageVisitorHRecord;
import cn.jalsavel.main.message.KSMessageVisitorInfo;
import cn.jalsavel.main.message.KSMessageVisitorTrack;
import cn.jalsavel.main.message.KSMessageVisitorWriting;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.message.MessageSendToolTip;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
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
import org.eclipse.swt.widgets.Widget;

/**
 * 消息面板
 */
public class KSMessage extends KSPanel {

    /**
     * Page numbers returned by getCurrentPageIndex, one for each page class that openWindowMode
     * knows; PAGE_RECORD doubles as the fallback when no page or an unknown class was opened.
     */
    public static final int PAGE_RECORD = 1;

    public static final int PAGE_TRACK = 2;

    public static final int PAGE_VISITOR_INFO = 3;

    public static final int PAGE_HISTORY_RECORD = 4;

    public static final int PAGE_NOTICE = 5;

    public static final int PAGE_PRODUCTS = 6;

    public static final int SEND_BY_ENTER = 1;

    public static final int SEND_BY_CTRL_ENTER = 2;

    /**
     * Cached controller, filled lazily by getMessageCtrl from MainCtrl. Several methods read this
     * field directly and return early or skip work while it is still null, so call getMessageCtrl
     * first when the controller is needed.
     */
    private MessageCtrl messageCtrl;

    // 分页
    private StackLayout stackLayout;
    // 上半部分和下半部分容器
    private CSashForm sashForm;
    /**
     * Holds every page as a child; stackLayout shows only its topControl, which openWindowMode
     * sets as its last step.
     */
    private Composite pageContainer;
    // 具体内容面板
    private KsEnableVisiblePanel contentPanel;
    // 下部编辑面板
    private Composite inputPanel;
    // 字体样式
    private KSMessageFontStyle fontStylePanel;
    // 发送文件
    private KSMessageSendFile sendFilePanel;
    // 在线翻译
    private KSMessageTranslate translatePanel;
    // 用户正在输入之前的输入
    private KSMessageVisitorWriting visitorWritingPanel;
    // 发送声音
    private KSMicroSoundPanel soundPanel;
    // 工具条
    private KSMessageToolBar toolBar;
    // 编辑器
    private IMessageEditor editor;
    /**
     * Painted tab strip; the paint listener recomputes the tab hit rectangles on each paint and
     * the mouse listener reads them on click.
     */
    private Composite tabBar;
    /**
     * Plain text input that replaces the editor while richTextMode is true; its key handler sends
     * on the configured key.
     */
    private KSStyleText styleText;
    // 编辑器状态
    // 是否启用html编辑器
    private boolean richTextMode = false;
    // 产品介绍
    private KSMessageProducts productsPanel;

    /**
     * Hit area for the products tab, tested by the mouse handler only when non-null.
     */
    private Rectangle productsTabRect;

    /**
     * Starts at 2 rather than the default 0, so the products tab counts as selected until
     * resetPageStates first runs.
     */
    private int productsState = 2;
    // 网站公告
    private KSMessageNotice noticePanel;

    /**
     * Hit area of the notice tab; the paint listener clears it on each paint.
     */
    private Rectangle noticeTabRect;

    /**
     * Starts at 2 like productsState; the mouse handler also sets it to 2 before opening the
     * notice page.
     */
    private int noticeState = 2;
    // 消息记录
    private KSMessageRecordAbstract recordPanel;

    /**
     * Rectangle returned by drawImageStripText for the record tab on the last paint; null before
     * the first paint.
     */
    private Rectangle recordTabRect;

    /**
     * Selection state drawn for the record tab: openWindowMode resets all states to 0 and then
     * sets 2 for the shown page.
     */
    private int recordState;
    // 访客轨迹
    private KSMessageVisitorTrack trackPanel;

    /**
     * Hit area of the track tab, rebuilt on each paint.
     */
    private Rectangle trackTabRect;

    private int trackState;
    // 访客信息
    private KSMessageVisitorInfo visitorInfoPanel;

    /**
     * Hit area of the visitor info tab, rebuilt on each paint.
     */
    private Rectangle visitorInfoTabRect;

    private int visitorInfoState;
    // 历史记录
    private KSMessageVisitorHRecord historyRecordPanel;

    /**
     * Hit area of the history tab; stays null when historyRecordEnabled is false, because that tab
     * is then not drawn.
     */
    private Rectangle historyRecordTabRect;

    private int historyRecordState;
    // 发送按钮
    private KSArrowBtn sendButton;
    // 自动托管
    private Button trustButton;
    // 是否有预知中&正在回复&历史消息
    private boolean foreknowEnabled;
    // 敏感词推荐 按钮
    private Button sensitiveWordsButton;
    // 辅助输入
    private Button auxiliaryButton;
    // chatgpt
    private Button chatGptButton;
    // 离线消息
    private boolean offlineRecordEnabled;
    // 协助聊天
    private boolean helpDialogPrivilege;
    // 历史消息开启
    private boolean historyRecordEnabled;
    // 上次自托管发送点击时间
    private long lastClickTime = System.currentTimeMillis();
    // 记录当前窗口
    private Class currentPageClass;

    /**
     * Keys dispatched by handleCharInput; each toggles or hides one of the optional panels added
     * to contentPanel below the page container.
     */
    public static final char WRITING_KEY = 'w';

    /**
     * Non-static final chars with constant values are still compile-time constants, which lets
     * handleCharInput use them as case labels; dropping final would break that switch.
     */
    public final char FONT_KEY = 'f';

    public final char SOUND_KEY = 'D';

    public static final char SEND_FILE_KEY = 'S';

    public final char TRANSLATE_KEY = 't';

    public final char HIDE_ALL_KEY = 'H';

    /**
     * Visibility saved by setMode(2) and restored by any other mode; it is false until the first
     * save.
     */
    private boolean sendFileWasVisible;

    /**
     * Same save and restore as sendFileWasVisible, for the visitor-writing panel.
     */
    private boolean visitorWritingWasVisible;
    // chatgpt机器人聊天
    private boolean chatGptSelected;

    /**
     * Created once on the first showSendToolTip call and reused afterwards with new text.
     */
    private MessageSendToolTip sendToolTip;

    /**
     * Guards cutScreen against overlapping captures.
     */
    private boolean cutScreenBusy;

    /**
     * Capture menu item taken from the toolbar on the first cutScreen call and cached.
     */
    private MenuItem cutScreenMenuItem;

    /**
     * 构造方法
     *
     * @param parent
     * @param style
     */
    public KSMessage(Composite parent, int style) {
        // Adds double buffering to whatever style the caller passes. No child widgets are built
        // here, so initComponents must be called before the panel is used.
        super(parent, style | SWT.DOUBLE_BUFFERED);
    }

    /**
     * 初始化组件
     */
    public void initComponents() {
        // Feature and privilege flags are read once here; later changes in the memory service are
        // not picked up by this panel.
        LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
        foreknowEnabled = memoryService.hasIncrementService(IncrementServices.AF_OC_MSGFOREKNOW.name());
        // 离线消息
        offlineRecordEnabled = memoryService.hasIncrementService(IncrementServices.AF_OFFLINE_RECORD.name());
        // 协助聊天
        helpDialogPrivilege = memoryService.hasPrivilege(Privileges.RE_JOINOTHERDIA.name()) && memoryService.hasIncrementService(IncrementServices.AF_OC_DIAHELP.name());
        // Decides whether the paint listener draws the history tab.
        historyRecordEnabled = memoryService.isLoggedIn();
        // One-column grid: the tab strip on top, the sash filling the rest.
        setLayout(frameUtil.createGridLayout(1));
        // The strip's height follows its background image, so a skin with a taller image gives a
        // taller strip.
        tabBar = new Composite(this, SWT.DOUBLE_BUFFERED);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        Image toolBarImage = swtResources.getImage(SKINR.message_mBack);
        gd.heightHint = toolBarImage.getBounds().height;
        tabBar.setLayoutData(gd);
        tabBar.setBackgroundImage(toolBarImage);
        // 主面板
        sashForm = new CSashForm(this, SWT.VERTICAL | SWT.SMOOTH);
        sashForm.setToolTipText("上下拖动可改变高度");
        sashForm.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));
        // 上部面板
        contentPanel = new KsEnableVisiblePanel(sashForm, 0);
        contentPanel.setLayout(frameUtil.createGridLayout(1));
        // 显示面板
        pageContainer = new Composite(contentPanel, 0);
        pageContainer.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));
        pageContainer.setBackground(swtResources.getColor(R.color_white));
        // 默认显示消息记录
        stackLayout = new StackLayout();
        pageContainer.setLayout(stackLayout);
        // In the Chrome case a KSMessageRecord is created with a callback. When that callback
        // fires, the panel is replaced by a KSMessageRecordIE and the record page is reopened.
        if (ErrorUtil.isGoogleChrome()) {
            recordPanel = new KSMessageRecord(pageContainer, 0, new KsCommCommand() {
                @Override
                public void doException(Throwable e) {
                }

                @Override
                public void doCallback(Object data) {
                    // asyncExec queues the swap on the UI thread, where widgets must be created
                    // and disposed.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The old panel is disposed first so it does not stay as a second
                                // child of pageContainer.
                                if (recordPanel != null && !recordPanel.isDisposed()) {
                                    recordPanel.dispose();
                                    recordPanel = null;
                                }
                                recordPanel = new KSMessageRecordIE(pageContainer, 0);
                                recordPanel.initContent();
                                // Reopening by KSMessageRecord.class works for the IE panel too,
                                // because openWindowMode uses the class only as a key and shows
                                // whatever recordPanel holds.
                                openWindow(KSMessageRecord.class);
                            } catch (Exception e1) {
                                // A failed swap is only logged; recordPanel may then be null.
                                PrintInfoUtil.print(" 谷歌浏览器换成IE ", e1);
                            }
                        }
                    });
                }
            });
        } else {
            // Outside the Chrome case the IE record panel is used directly.
            recordPanel = new KSMessageRecordIE(pageContainer, SWT.NONE);
        }
        // Runs on whichever panel was created above; in the Chrome case the replacement panel runs
        // initContent again in the callback.
        recordPanel.initContent();
        // 下部输入法面板
        inputPanel = new KsEnableVisiblePanel(sashForm, 0);
        GridLayout layout = frameUtil.createGridLayout(1);
        inputPanel.setLayout(layout);
        inputPanel.setBackground(swtResources.getColor(R.color_white));
        // 编辑器工具栏
        toolBar = new KSMessageToolBar(inputPanel, SWT.NONE);
        Image messageToolBarImage = swtResources.getImage(SKINR.message_mBtnbg);
        GridData toolBarGD = new GridData(GridData.FILL_HORIZONTAL);
        toolBarGD.heightHint = messageToolBarImage.getBounds().height;
        toolBar.setLayoutData(toolBarGD);
        toolBar.setBackgroundImage(messageToolBarImage);
        toolBar.setBackgroundMode(SWT.INHERIT_FORCE);
        toolBar.setScreenshotMenuBounds(new Rectangle(0, 0, 12, 0));
        toolBar.onRefresh();
        // Gives the toolbar a reference back to this panel.
        toolBar.setMessagePanel(this);
        // 编辑器
        editor = new KSMessageEditorIE(inputPanel, SWT.NONE);
        // The key override acts only in richTextMode and never calls super otherwise. Ctrl plus
        // key code 13 always sends when editor.getSendFlag() is true, whatever send_type holds.
        // Otherwise the stored send_type (0 read as 13) decides: with 13, plain Enter or keypad
        // Enter sends if the flag allows, and other keys go to super.keyPressed. Example:
        // send_type 13 and Ctrl+Enter takes the first branch; plain Enter has stateMask 0, fails
        // it and sends through the second.
        styleText = new KSStyleText(inputPanel, SWT.WRAP | SWT.V_SCROLL) {

            @Override
            public void keyPressed(final KeyEvent e) {
                if (richTextMode) {
                    int keyCode = e.keyCode;
                    int stateMask = e.stateMask;
                    // Read on each key press, so a changed setting applies without rebuilding the
                    // panel.
                    int sendKey = ResourceUiInterface.myDao.getIntConfigValue("send_type");
                    if (sendKey == 0) {
                        sendKey = 13;
                    }
                    if (keyCode != 0 && stateMask == SWT.CTRL && keyCode == 13 && editor.getSendFlag()) { //回车
                        getMessageCtrl().sendMessage2();
                    } else if ((sendKey == keyCode && keyCode != 0) || (sendKey == 13 && (SWT.KEYPAD_CR == keyCode))) {
                        if (editor.getSendFlag()) {
                            getMessageCtrl().sendMessage2();
                        }
                    } else {
                        super.keyPressed(e);
                    }
                }
            }
        };
        styleText.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));
        // Line spacing, font and background apply to the plain text input only.
        styleText.setLineSpacing(3);
        styleText.setFont(swtResources.getFont(FontResources.f12, SWT.NORMAL));
        styleText.setBackground(swtResources.getColor(R.color_white));
        // The scroll bar exists because of SWT.V_SCROLL but is hidden at start.
        styleText.getVerticalBar().setVisible(false);
        // richTextMode is read only here at startup, so only a setRichTextMode call made before
        // initComponents changes which editor is shown first.
        if (richTextMode) {
            editor.setVisible(false);
        } else {
            styleText.setVisible(false);
        }

        // Bottom row, 30 high, in an eight-column grid holding the optional checkboxes, a spacer
        // label and the send button.
        Composite bottomBalance = new KsEnableVisiblePanel(inputPanel, 0);
        bottomBalance.setBackground(swtResources.getColor(R.color_grayf));
        GridData gData = new GridData(GridData.FILL_HORIZONTAL);
        gData.heightHint = 30;
        bottomBalance.setLayoutData(gData);
        GridLayout gLayout = frameUtil.createGridLayout(8);
        gLayout.marginRight = 5;
        gLayout.marginLeft = 5;
        bottomBalance.setLayout(gLayout);

        // 是否显示自托管按钮
        boolean autoTrust = memoryService.hasIncrementService(IncrementServices.AF_OC_AUTOTG.name());
        // Any one of the three services is enough to show the trust checkbox.
        autoTrust = autoTrust || memoryService.hasIncrementService(IncrementServices.AF_WISDOMROBOT.name());
        autoTrust = autoTrust || memoryService.hasIncrementService(IncrementServices.AF_OC_SBROBOTPHONE.name());
        // chatGptButton is created only together with trustButton, so both are null or both exist.
        // onClear, setRecordButtonsEnabled and onTextChanged rely on this when they check only
        // trustButton.
        if (autoTrust) {
            trustButton = projectGuiUtil.createButton(bottomBalance, SWT.CHECK);
            GridData gd2 = new GridData(GridData.FILL, GridData.CENTER, false, true);
            trustButton.setText(Messages.message_trust);
            trustButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
            // 用户用chatgpt回复
            chatGptButton = projectGuiUtil.createButton(bottomBalance, SWT.CHECK);
            chatGptButton.setText("机智能推荐回复");
            chatGptButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
        }

        // 是否显示敏感词
        boolean recommendKeyWord = memoryService.hasIncrementService(IncrementServices.AF_SENSITIVE_RECOMMEND.name()) && memoryService.hasPrivilege(Privileges.RE_SENSITIVE_RECOMMEND.name());
        // Needs both the service and the privilege.
        if (recommendKeyWord) {
            // The last choice, stored under a_recword, is restored as the initial selection.
            sensitiveWordsButton = projectGuiUtil.createButton(bottomBalance, SWT.CHECK);
            sensitiveWordsButton.setText("敏感词推荐回复");
            sensitiveWordsButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
            // 读取上次选择状态
            sensitiveWordsButton.setSelection(myDao.getBooleanConfigValue("a_recword"));
        }

        // 是否显示自辅助输入
        boolean auxiliaryData = memoryService.hasIncrementService(IncrementServices.AF_PCAUXILIARY.name()) && memoryService.hasPrivilege(Privileges.RE_PCAUXILIARY.name());
        // Needs both the service and the privilege; the last choice is restored from a_auxiliary.
        if (auxiliaryData) {
            auxiliaryButton = projectGuiUtil.createButton(bottomBalance, SWT.CHECK);
            auxiliaryButton.setText("开启智能辅助输入");
            auxiliaryButton.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
            auxiliaryButton.setSelection(myDao.getBooleanConfigValue("a_auxiliary"));
        }

        // The empty label takes the spare width, which pushes the send button to the right end of
        // the row.
        projectGuiUtil.createLabel(bottomBalance, SWT.NONE).setLayoutData(new GridData(768));
        // 发送按钮
        sendButton = new KSArrowBtn(bottomBalance, SWT.NONE);
        // A value of 13, or 0 (unset), which the key handler treats as Enter, shows the Enter
        // description, and any other stored value shows the Ctrl+Enter one.
        int sendTypeValue = myDao.getIntConfigValue("send_type");
        if (sendTypeValue == 13 || sendTypeValue == 0) {
            sendButton.setToolTipText(Messages.message_enter_desc);
        } else {
            sendButton.setToolTipText(Messages.message_ce_desc);
        }
        // The flat skin gets white button text and other skins black; setSendButtonEnabled and
        // refreshSkin repeat the same check.
        if (KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
            sendButton.setForeground(swtResources.getColor(R.color_white));
        } else {
            sendButton.setForeground(swtResources.getColor(R.color_black));
        }
        sendButton.setLabel(Messages.message_send);
        sendButton.setHitArea(new Rectangle(0, 0, 25, 24));
        // Event type 4 opens the send-options menu at the event's bounds; any other event the
        // button delivers focuses the editor and sends through the MessageCtrl.
        sendButton.initImage(SKINR.message_sendBtn, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (4 == event.type) {
                    PrintInfoUtil.print("箭头");
                    showSendMenu(sendButton, event.getBounds());
                } else {
                    editor.focusEditor();
                    getMessageCtrl().sendMessage2();
                }
            }
        });

        // 设置所有面板高度
        sashForm.setResizeMode(1);
        sashForm.setWeights(new int[] { 1, -1 });
        sashForm.setFixedSizes(new int[] { -1, 180 });
        // Opening is deferred by 100 ms so it runs after bindListeners. openWindowMode returns
        // early if the record panel's browser composite is not ready yet.
        getDisplay().timerExec(100, new Runnable() {
            @Override
            public void run() {
                openWindow(KSMessageRecord.class);
            }
        });
        // 绑定事件
        bindListeners();
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        // 工具条绘制
        tabBar.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                // Rectangles are rebuilt on each paint; a tab that is not drawn keeps null, so the
                // mouse handler cannot match a stale area.
                noticeTabRect = null;
                trackTabRect = null;
                visitorInfoTabRect = null;
                historyRecordTabRect = null;
                noticeTabRect = null;

                GC gc = e.gc;
                // The same font is used for measuring and drawing, so the text height used below
                // matches the drawn text.
                Font font = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL);
                gc.setFont(font);
                Rectangle bounds = tabBar.getClientArea();
                int tabTop = -2;
                String text = Messages.message_drecord;
                Point extentsize = gc.textExtent(text);
                // Centres the text with a 2-pixel lift; for example a strip 30 high with text 16
                // high gives (30 - 16) / 2 - 2 = 5.
                tabTop = (bounds.height - extentsize.y) / 2 - 2;
                int tabLeft = 5;
                // Tabs start at x = 5 and span the full strip height; each call returns the drawn
                // rectangle and x advances by its width, so tabs sit side by side.
                Rectangle tabRect = new Rectangle(tabLeft, tabTop, 0, bounds.height);

                // 消息记录
                text = Messages.message_drecord;
                recordTabRect = frameUtil.drawImageStripText(gc, text, SKINR.message_mSel, recordState, tabRect);
                tabRect.x += recordTabRect.width;
                // 访客轨迹
                text = Messages.message_track;
                trackTabRect = frameUtil.drawImageStripText(gc, text, SKINR.message_mSel, trackState, tabRect);
                tabRect.x += trackTabRect.width;
                // 访客信息
                text = Messages.message_info;
                visitorInfoTabRect = frameUtil.drawImageStripText(gc, text, SKINR.message_mSel, visitorInfoState, tabRect);
                tabRect.x += visitorInfoTabRect.width;
                // 显示历史消息
                if (historyRecordEnabled) {
                    text = Messages.message_hrecord;
                    historyRecordTabRect = frameUtil.drawImageStripText(gc, text, SKINR.message_mSel, historyRecordState, tabRect);
                    tabRect.x += historyRecordTabRect.width;
                }
            }
        });
        // 监听鼠标
        MouseAdapter mouseAdapter = new MouseAdapter() {
            // 鼠标按下时切换到所点击的页面
            public void mouseDown(MouseEvent e) {
                Point p = new Point(e.x, e.y);
                if (recordTabRect != null && recordTabRect.contains(p)) {
                    openWindow(KSMessageRecord.class);
                } else if (trackTabRect != null && trackTabRect.contains(p)) {
                    openWindow(KSMessageVisitorTrack.class);
                } else if (visitorInfoTabRect != null && visitorInfoTabRect.contains(p)) {
                    openWindow(KSMessageVisitorInfo.class);
                    LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_VISITORINFO.name(),PCBuryDotKeys.MAIN_VISITORINFO.label(),"1");
                } else if (historyRecordTabRect != null && historyRecordTabRect.contains(p)) {
                    openWindow(KSMessageVisitorHRecord.class);
                    LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.MAIN_CHATRECORD.name(),PCBuryDotKeys.MAIN_CHATRECORD.label(),"1");
                } else if (productsTabRect != null && productsTabRect.contains(p)) {
                    openWindow(KSMessageProducts.class);
                } else if (noticeTabRect != null && noticeTabRect.contains(p)) {
                    // The notice tab is marked selected and the strip redrawn right away;
                    // openWindowMode sets the same state again.
                    noticeState = 2;
                    openWindow(KSMessageNotice.class);
                    tabBar.redraw();
                }
            }
        };
        // 鼠标监听
        tabBar.addMouseListener(mouseAdapter);

        // 选择
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            // One handler serves all four checkboxes and tells them apart by identity with the
            // stored fields.
            @Override
            public void widgetSelected(SelectionEvent e) {
                Widget o = e.widget;
                if (o instanceof Button && o.equals(trustButton)) {
                    // Returns before any action while no controller is cached.
                    if (messageCtrl == null) {
                        return;
                    }
                    // 自己托管与gpt互斥
                    chatGptButton.setSelection(false);
                    chatGptSelected = false;
                    //发送机器人托管
                    toggleTrusteeship(trustButton);
                } else if (o instanceof Button && o.equals(chatGptButton)) {
                    // Trust is cleared first. chatGptSelected is read only after toggleTrusteeship
                    // returns, because that call may roll the selection back.
                    trustButton.setSelection(false);
                    toggleTrusteeship(chatGptButton);
                    chatGptSelected = chatGptButton.getSelection();
                } else if (o instanceof Button && o.equals(sensitiveWordsButton)) {
                    if (messageCtrl == null) {
                        return;
                    }
                    // The MessageCtrl reads the checkbox state and applies it together with its
                    // memory service.
                    Button sensitiveWordsButton = (Button) o;
                    messageCtrl.setSendWords(sensitiveWordsButton, messageCtrl.localMemoryService);
                } else if (o instanceof Button && o.equals(auxiliaryButton)) {
                    Button auxilButton = (Button) o;
                    // The choice is stored as a string under a_auxiliary, then all dialog list
                    // panels are refreshed so they pick it up.
                    myDao.updateConfigValue("a_auxiliary", KSUtil.getString(Boolean.valueOf(auxilButton.getSelection())));
                    refreshMessageList();
                }
            }
        };
        // Listeners are attached only to checkboxes that initComponents created; each is null when
        // its feature is off.
        if (sensitiveWordsButton != null) {
            sensitiveWordsButton.addSelectionListener(selectionAdapter);
        }
        if (trustButton != null) {
            trustButton.addSelectionListener(selectionAdapter);
        }
        if (auxiliaryButton != null) {
            auxiliaryButton.addSelectionListener(selectionAdapter);
        }
        if (chatGptButton != null) {
            chatGptButton.addSelectionListener(selectionAdapter);
        }
    }

    /**
     * 自托管与chatgpt托管
     *
     * @return
     */
    private boolean toggleTrusteeship(Button button) {
        // Returns true when the click was rejected and its selection rolled back, false otherwise.
        // Turning on without the manual-hosting privilege is refused, and the tip is anchored at
        // trustButton for either checkbox.
        if (button.getSelection()&&!messageCtrl.localMemoryService.hasPrivilege(Privileges.RE_ALLOW_MANUAL_HOSTING_ROBOT.name())) {
            showSendTip(trustButton, "您未开通机器人托管，请联系管理员");
            button.setSelection(false);
            return true;
        }
        // Clicks less than 1000 ms after the last accepted one are undone. Example: last accepted
        // at 10,000 ms and a click at 10,600 gives 600 < 1000, so the selection flips back and
        // lastClickTime stays 10,000. The field starts at construction time, so a click within the
        // first second is also refused.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < 1000L) {
            showSendTip(button, "您操作太快了，小快还没反应过来，请稍后操作");
            button.setSelection(!button.getSelection());
            return true;
        }
        lastClickTime = nowTime;
        // Turning on needs confirmation; if the dialog is not confirmed the checkbox is unchecked
        // again.
        if (button.getSelection()) {
            String title = (button == trustButton) ? Messages.robot_opentip : "确定要开启智能推荐回复吗？";
            KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(), title);
            confirmDialog.open();
            if (confirmDialog.isConfirmed()) {
                button.setSelection(true);
                //chatgpt修改指令
                int type = (button == trustButton) ? 33 : 331;
                messageCtrl.switchRobotForCurrent(button.getSelection(), "KSMessage trusteeship true ", type);
            } else {
                button.setSelection(false);
            }
        } else {
            //关闭机器人托管
            messageCtrl.switchRobot(button.getSelection(), "KSMessage trusteeship false ");
        }
        return false;
    }

    /**
     * A failure while refreshing the dialog list is logged, not thrown.
     */
    private void refreshMessageList() {
        try {
            MainCtrl.getInstance().getMainShell().getKsDialogList().refreshAllPanels();
        } catch (Exception e1) {
            PrintInfoUtil.print("修改了辅助输入，刷新消息记录", e1);
        }
    }

    /**
     * 打开指定页面
     *
     * @param c
     */
    @Override
    public void openWindow(Class c) {
        // Treated as a click, so the record page also switches the controller's tab.
        openWindowMode(c, true);
    }

    /**
     * @param c
     * @param isClick 是否有点击事件
     */
    @Override
    public void openWindowMode(Class c, boolean isClick) {
        // A null class does nothing. An unknown class still updates currentPageClass but leaves
        // the shown page, because composite stays null.
        if (c == null) {
            return;
        }
        Composite composite = null;
        // 当前显示页面的类
        currentPageClass = c;
        // Caches the controller, because the record branch calls messageCtrl.switchTab directly.
        if (messageCtrl == null) {
            getMessageCtrl();
        }
        // 消息记录
        if (c.equals(KSMessageRecord.class)) {
            // Returns before any state change if the record page's browser is not ready, although
            // currentPageClass was already updated.
            if (recordPanel == null || recordPanel.getBrowserComposite() == null) {
                return;
            }
            resetPageStates(0);
            recordState = 2;
            composite = recordPanel;
            tabBar.redraw();
            // Only the record page skips switchTab when isClick is false; the other pages always
            // call it.
            if (isClick) {
                //如果点击了，就切换
                messageCtrl.switchTab(1);
            }
        }
        // 访客轨迹
        else if (c.equals(KSMessageVisitorTrack.class)) {
            // Each page is created on its first open and kept for later opens.
            if (trackPanel == null) {
                trackPanel = new KSMessageVisitorTrack(pageContainer, 0);
                trackPanel.initView();
            }
            resetPageStates(0);
            messageCtrl.switchTab(2);
            trackState = 2;
            composite = trackPanel;
            tabBar.redraw();
        }
        // 访客信息
        else if (c.equals(KSMessageVisitorInfo.class)) {
            if (visitorInfoPanel == null) {
                visitorInfoPanel = new KSMessageVisitorInfo(pageContainer, 0);
                visitorInfoPanel.init();
            }
            resetPageStates(0);
            messageCtrl.switchTab(3);
            visitorInfoState = 2;
            composite = visitorInfoPanel;
            tabBar.redraw();
        }
        // 历史记录
        else if (c.equals(KSMessageVisitorHRecord.class)) {
            if (historyRecordPanel == null) {
                historyRecordPanel = new KSMessageVisitorHRecord(pageContainer, 0);
                historyRecordPanel.onRefresh();
            }
            resetPageStates(0);
            messageCtrl.switchTab(4);
            historyRecordState = 2;
            composite = historyRecordPanel;
            tabBar.redraw();
        }
        // 网站公告
        else if (c.equals(KSMessageNotice.class)) {
            // The notice URL is the base from KS.KS_NOTICE2020, or from Httptools under
            // ks_notice2012 when empty, plus "?skin=" and the skin13 config or the current skin
            // name. Example: base "B" and skin "blue" give "B?skin=blue".
            if (noticePanel == null) {
                noticePanel = new KSMessageNotice(pageContainer, 0);
            }
            if (messageCtrl != null) {
                messageCtrl.switchTab(5);
            }
            resetPageStates(0);
            noticeState = 2;
            // A failure building or loading the URL is logged; the notice page is still shown.
            try {
                String skin = myDao.getBaseConfigValue("skin13");
                if (KSUtil.isEmpty(skin)) {
                    skin = SWTResourceManager.SKIN_NAME;
                }
                String url = KS.KS_NOTICE2020;
                if (KSUtil.isEmpty(url)) {
                    url = Httptools.getString("ks_notice2012");
                }
                url = url + "?skin=" + skin;
                noticePanel.onUrlChanged(url);
            } catch (Exception e1) {
                PrintInfoUtil.print("快商公告", e1);
            }
            composite = noticePanel;
            tabBar.redraw();
        }
        // 产品介绍
        else if (c.equals(KSMessageProducts.class)) {
            if (productsPanel == null) {
                productsPanel = new KSMessageProducts(pageContainer, 0);
            }
            if (messageCtrl != null) {
                messageCtrl.switchTab(6);
            }
            resetPageStates(0);
            productsState = 2;
            try {
                // The products URL is set only when the lookup returns a non-empty value;
                // otherwise the page keeps its previous content.
                String url = Httptools.getString("ks_callad");
                if (KSUtil.isNotEmpty(url)) {
                    productsPanel.setUrl(url);
                }
            } catch (Exception e1) {
                PrintInfoUtil.print("产品介绍", e1);
            }
            composite = productsPanel;
            tabBar.redraw();
        }
        if (composite != null) {
            // The StackLayout shows the new topControl only after layout runs.
            stackLayout.topControl = composite;
            pageContainer.layout();
        }
    }

    /**
     * 输入功能切换处理
     *
     * @param key
     */
    @Override
    public void handleCharInput(char key) {
        // The first press of a panel key creates its panel, which starts visible, and later
        // presses toggle it. Font hides send-file, sound and translate; translate hides font and
        // send-file; send-file and sound hide the other three. The writing panel changes only with
        // its own key or HIDE_ALL_KEY.
        switch (key) {
            // 切换字体面板
            case FONT_KEY:
                if (fontStylePanel == null) {
                    // Font and sound panels get a horizontal fill; the translate and send-file
                    // panels keep whatever layout data they set themselves.
                    fontStylePanel = new KSMessageFontStyle(contentPanel, 0);
                    fontStylePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                    fontStylePanel.onRefresh();
                } else {
                    boolean show = fontStylePanel.getVisible();
                    fontStylePanel.setVisible(!show);
                }
                // 其他关闭
                if (sendFilePanel != null) {
                    sendFilePanel.setVisible(false);
                }
                if (soundPanel != null) {
                    soundPanel.setVisible(false);
                }
                if (translatePanel != null) {
                    translatePanel.setVisible(false);
                }
                break;
            // 切换在线翻译面板
            case TRANSLATE_KEY:
                if (translatePanel == null) {
                    translatePanel = new KSMessageTranslate(contentPanel, 0);
                    translatePanel.onRefresh();
                } else {
                    boolean show = translatePanel.getVisible();
                    translatePanel.setVisible(!show);
                }
                // 其他关闭
                if (fontStylePanel != null) {
                    fontStylePanel.setVisible(false);
                }
                if (sendFilePanel != null) {
                    sendFilePanel.setVisible(false);
                }
                break;
            // 发送文件
            case SEND_FILE_KEY:
                if (sendFilePanel == null) {
                    sendFilePanel = new KSMessageSendFile(contentPanel, 0);
                    sendFilePanel.onRefresh();
                } else {
                    boolean show = sendFilePanel.getVisible();
                    sendFilePanel.setVisible(!show);
                }
                // 其他关闭
                if (fontStylePanel != null) {
                    fontStylePanel.setVisible(false);
                }
                if (translatePanel != null) {
                    translatePanel.setVisible(false);
                }
                if (soundPanel != null) {
                    soundPanel.setVisible(false);
                }
                break;
            // 发送声音
            case SOUND_KEY:
                if (soundPanel == null) {
                    // The sound panel is given the controller, fetched now if not cached.
                    soundPanel = new KSMicroSoundPanel(contentPanel, 0, getMessageCtrl());
                    soundPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                    soundPanel.onRefresh();
                } else {
                    boolean show = soundPanel.getVisible();
                    soundPanel.setVisible(!show);
                }
                // 其他关闭
                if (fontStylePanel != null) {
                    fontStylePanel.setVisible(false);
                }
                if (sendFilePanel != null) {
                    sendFilePanel.setVisible(false);
                }
                if (translatePanel != null) {
                    translatePanel.setVisible(false);
                }
                break;
            case HIDE_ALL_KEY:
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
                if (soundPanel != null) {
                    soundPanel.setVisible(false);
                }
                break;
            // 访客正在输入
            case WRITING_KEY:
                // Without the foreknow service the writing key does nothing except the relayout
                // below.
                if (foreknowEnabled) {
                    if (visitorWritingPanel == null) {
                        visitorWritingPanel = new KSMessageVisitorWriting(contentPanel, 0);
                        visitorWritingPanel.onRefresh();
                    } else {
                        boolean show = visitorWritingPanel.getVisible();
                        visitorWritingPanel.setVisible(!show);
                    }
                }
                break;
            default:
                break;
        }
        // Relayout after any key, so shown or hidden panels take or give back their space.
        contentPanel.layout();
    }

    @Override
    public void handleCharInputFlag(char key, Boolean flag) {
        // The key is ignored and flag sets the writing panel's visibility directly, creating the
        // panel if needed; a null flag fails when unboxed. Without the foreknow service nothing
        // happens.
        if (foreknowEnabled) {
            if (visitorWritingPanel == null) {
                visitorWritingPanel = new KSMessageVisitorWriting(contentPanel, 0);
                visitorWritingPanel.onRefresh();
            }
            visitorWritingPanel.setVisible(flag);
            contentPanel.layout();
        }
    }

    /**
     * 按模式隐藏或恢复发送文件与访客正在输入面板
     */
    @Override
    public void setMode(int mode) {
        // Mode 2 saves and hides both panels; any other mode restores the saved values. Restoring
        // with no earlier save hides them, since the saved value starts false, and a second mode-2
        // call in a row saves false over the first value.
        if (sendFilePanel != null) {
            if (mode == 2) {
                sendFileWasVisible = sendFilePanel.getVisible();
                sendFilePanel.setVisible(false);
            } else {
                sendFilePanel.setVisible(sendFileWasVisible);
            }
        }
        if (visitorWritingPanel != null) {
            if (mode == 2) {
                visitorWritingWasVisible = visitorWritingPanel.getVisible();
                visitorWritingPanel.setVisible(false);
            } else {
                visitorWritingPanel.setVisible(visitorWritingWasVisible);
            }

        }
        contentPanel.layout();
    }

    /**
     * 重置全部状态为某个值
     *
     * @param state
     */
    private void resetPageStates(int state) {
        // Every caller passes 0, which clears all six tab states before one is set to 2.
        recordState = state;
        trackState = state;
        visitorInfoState = state;
        historyRecordState = state;
        noticeState = state;
        productsState = state;
    }

    /**
     * 初始化访客信息
     *
     * @param robotReceive
     * @param originalForm
     */
    @Override
    public void setVisitorForm(boolean robotReceive, BaseVisitorInfoForm originalForm) {
        // 自动托管
        if (trustButton != null) {
            //from 消息记录
            if (originalForm != null) {
                // When a form is given its robot-receive flag wins over the robotReceive argument.
                Boolean isRobotReceive = NumberUtils.object2boolean(originalForm.getBaseIsRobotReceive());
                trustButton.setSelection(isRobotReceive);
            } else {
                trustButton.setSelection(robotReceive);
            }
        }
        // chatgpt
        if (chatGptButton != null) {
            //from 消息记录
            if (originalForm != null) {
                // Smart reply follows the form's value and is changed only when it differs.
                boolean chatGptRobot = NumberUtils.object2boolean(originalForm.getChatGptRobot());
                // 如果当前状态不符，更新
                if (chatGptButton != null && chatGptButton.getSelection() != chatGptRobot) {
                    chatGptButton.setSelection(chatGptRobot);
                }
            }
            //会话中
            else {
                // Without a form the smart-reply box is cleared.
                chatGptButton.setSelection(false);
            }
            // Kept in step with the checkbox because isSending returns this field.
            chatGptSelected = chatGptButton.getSelection();
            //判断是否显示
            boolean isFlag = RobotHostingCtrl.getInstance().isRobotHosted(originalForm);
            chatGptButton.setVisible(isFlag);
            // Relayout the checkbox row and the input panel after the visibility change.
            chatGptButton.getParent().layout();
            inputPanel.layout();
        }
        // 是否显示敏感词
        if (sensitiveWordsButton != null && messageCtrl != null) {
            // 读取是否选中
            sensitiveWordsButton.setSelection(messageCtrl.isSendWrod());
        }
    }

    /**
     * 设置为编辑状态
     *
     * @param isEditor
     */
    @Override
    public void setEditable(boolean isEditor) {
        // 字体面板
        if (fontStylePanel != null) {
            // Shows or hides the font, send-file, translate and writing panels together, including
            // ones the user had hidden.
            fontStylePanel.setVisible(isEditor);
        }
        // 发送文件
        if (sendFilePanel != null) {
            sendFilePanel.setVisible(isEditor);
        }
        // 在线翻译
        if (translatePanel != null) {
            translatePanel.setVisible(isEditor);
        }
        // 访客正在输入
        if (visitorWritingPanel != null) {
            visitorWritingPanel.setVisible(isEditor);
        }
        // 工具面板
        if (toolBar != null) {
            // The toolbar gets the same editable flag; the checkboxes and send button follow after
            // the relayout.
            toolBar.setEditable(isEditor);
        }
        contentPanel.layout();
        // 自托管
        setRecordButtonsEnabled(isEditor);
        // 设置发送按钮
        setSendButtonEnabled(isEditor);
    }

    @Override
    public void onClear() {
        // The send button is enabled, while both robot checkboxes are cleared, disabled and
        // grayed, and the toolbar is reset.
        setSendButtonEnabled(true);
        if (trustButton != null) {
            trustButton.setSelection(false);
            trustButton.setEnabled(false);
            trustButton.setForeground(swtResources.getColor(R.color_gray8));
            trustButton.redraw();
            chatGptButton.setSelection(false);
            chatGptSelected = false;
            chatGptButton.setEnabled(false);
            chatGptButton.setForeground(swtResources.getColor(R.color_gray8));
            chatGptButton.redraw();
        }
        if (toolBar != null) {
            toolBar.resetToolbar();
        }
    }

    /**
     * 设置当前工具条状态
     *
     * @param currentVisitor
     * @param isSelfChat
     * @param robotReceive
     * @param visitoriStatus
     * @param isCurrentChat
     * @param fromListClick
     */
    @Override
    public void setVisitorInfo(TdVisitorInfoForm currentVisitor, boolean isSelfChat,
                               boolean robotReceive, Integer visitoriStatus, boolean isCurrentChat,
                               boolean fromListClick) {
        // Does nothing while the toolbar is missing; otherwise toolbar states are set here and
        // updateVisitorState may then override some of them.
        if (toolBar != null) {
            boolean isRobot = robotReceive;
            // Status 2 counts as helpable when the chat is the agent's own or the help privilege
            // is held.
            boolean isOtherHelp = (isSelfChat || helpDialogPrivilege) && NumberUtils.isEqualsInt(visitoriStatus, 2);
            // 接通
            if (NumberUtils.isEqualsInt(visitoriStatus, 1) || NumberUtils.isEqualsInt(visitoriStatus, 4) || isOtherHelp) {
                // Writing is allowed (SWT.NONE) for status 1, status 4 or a helpable status 2, and
                // set to 3 otherwise; for example status 2 without own chat or privilege gives 3.
                toolBar.setWriteState(SWT.NONE);
            } else {
                toolBar.setWriteState(3);
            }
            // 开启某功能
            toolBar.setEditorSwitchState(SWT.NONE);
            // These toolbar items get SWT.NONE whatever the status.
            toolBar.setPushUrlState(SWT.NONE);
            toolBar.setFontState(SWT.NONE);
            toolBar.setChatRecordState(SWT.NONE);
            toolBar.setNoteState(SWT.NONE);
            toolBar.setFeelingState(SWT.NONE);

            toolBar.setWorkOrderAndClassifyState(SWT.NONE);
            toolBar.setTranslateState(SWT.NONE);
            // Assess, filter, screenshot, sound and send-file get SWT.NONE only for status 1 in an
            // own or current chat, and 3 in every other case.
            if (NumberUtils.isEqualsInt(visitoriStatus, 1)) {
                if (isSelfChat || isCurrentChat) {
                    toolBar.setAssessState(SWT.NONE);
                    toolBar.setFlitterState(SWT.NONE);
                    toolBar.setScreenshotState(SWT.NONE);
                    // 发送声音
                    toolBar.setSoundState(SWT.NONE);
                    toolBar.setSendFileState(SWT.NONE);
                } else {
                    toolBar.setAssessState(3);
                    toolBar.setFlitterState(3);
                    toolBar.setScreenshotState(3);
                    toolBar.setSoundState(3);
                    toolBar.setSendFileState(3);
                }
            } else {
                toolBar.setAssessState(3);
                toolBar.setFlitterState(3);
                toolBar.setScreenshotState(3);
                toolBar.setSendFileState(3);
                toolBar.setSoundState(3);
            }
            toolBar.redraw();
            // Runs last, so its states win over those set above.
            updateVisitorState(currentVisitor, isRobot, isSelfChat, visitoriStatus, isCurrentChat, fromListClick);
        }
    }

    /**
     * 根据状态更新按钮(补)
     *
     * @param currentVisitor
     * @param robotReceive
     * @param isSelfChat
     * @param visitoriStatus
     * @param isCurrentChat
     * @param fromListClick
     */
    private void updateVisitorState(TdVisitorInfoForm currentVisitor, boolean robotReceive, boolean isSelfChat, Integer visitoriStatus, boolean isCurrentChat, boolean fromListClick) {
        // Works out the send button, the robot checkboxes and extra toolbar states for the
        // visitor; currentVisitor is used without a null check at sourceType.
        boolean isRobot = robotReceive;
        // 只有在消息记录中和离线消息下，才能管理员协助
        boolean offlineState = offlineRecordEnabled;
        // Stays false unless the offline-record service is on; the checks below only widen it
        // within that service.
        boolean otherHelpFlag = false;
        // 只有在离线消息下，才能管理员协助
        if (offlineState) {
            // offlinePt is true only for a non-empty dialog type that is neither "dt_v_ovp" nor
            // "dt_v_ov".
            String dialogType = currentVisitor.getDialogType();
            boolean offlinePt = !(dialogType == null || "".equals(dialogType) || "dt_v_ovp".equals(dialogType) || "dt_v_ov".equals(dialogType));
            // Index 0 holds the offline message count and index 1 the online count for this
            // visitor's record id.
            Integer[] cs = getMessageCtrl().localMemoryService.getCustFlags(currentVisitor.getBaseRecId());
            int offlineMsgCount = KSUtil.getInt(cs[0]);
            int onlineMsgCount = KSUtil.getInt(cs[1]);
            Long preOvId = currentVisitor.getPreRecId();
            // 有离线消息，按钮就出来
            if (offlineMsgCount > 0 || onlineMsgCount > 0 || offlinePt || frameUtil.isRecentVisitor(currentVisitor)) {
                // Any message, a non-listed dialog type or a recent visitor is enough to allow
                // help.
                otherHelpFlag = true;
            } else if (fromListClick) {
                // 如果是点击列表，那么不区分有没有消息记录都要显示
                otherHelpFlag = true;
            } else if (preOvId != null) {
                // A previous record id also allows help.
                otherHelpFlag = true;
            }
            otherHelpFlag = otherHelpFlag && offlineRecordEnabled;
        }
        otherHelpFlag = otherHelpFlag && offlineRecordEnabled;
        // 是否有协助聊天的权限
        boolean helpFlag = (isSelfChat || helpDialogPrivilege) && NumberUtils.isEqualsInt(visitoriStatus, 2);
        Integer sourceType = currentVisitor.getSourceType();
        // Writes robotReceive back into the visitor form, so later reads of that form see it.
        currentVisitor.setBaseIsRobotReceive(robotReceive);
        //机器人接待时chatgpt托管关闭
        if (isRobot) {
            // Robot reception clears the form's smart-reply flag, so setVisitorForm below unchecks
            // that box.
            currentVisitor.setChatGptRobot(false);
        }

        // 接通
        if (NumberUtils.isEqualsInt(visitoriStatus, 1) && isSelfChat) {
            // Status 1 in the agent's own chat enables sending and both robot checkboxes.
            setSendButtonEnabled(true);
            setRecordButtonsEnabled(true);
            setVisitorForm(isRobot, currentVisitor);
        } else if (NumberUtils.isEqualsInt(visitoriStatus, 1) && !isSelfChat && isCurrentChat) {
            // 正在查看其他坐席聊天
            Class pageClass = MainCtrl.getInstance().getMainShell().getKsDialogList().getCurrentView();
            // Viewing another agent's chat from the recent-contact list disables sending and
            // several toolbar items.
            if (KSRecentContact.class.equals(pageClass)) {
                // 关闭发送按钮
                setSendButtonEnabled(false);
                // 邀请评价也不让显示
                toolBar.setAssessState(3);
                toolBar.setDiscountState(3);
                toolBar.setFlitterState(3);
                toolBar.setScreenshotState(3);
                toolBar.setSendFileState(3);
                toolBar.setSoundState(3);
            } else {
                setSendButtonEnabled(true);
            }
            // 折扣
            boolean isFull = getMessageCtrl().isVisiterInfoBaidu(currentVisitor);
            // Set after the branch above, so the discount state always comes from this check here.
            toolBar.setDiscountState(isFull ? SWT.NONE : 3);
            BaseCustInfoForm custinfoForm = getMessageCtrl().localMemoryService.getCustInfo();
            // The robot checkboxes are disabled when the session's current agent id equals the
            // logged-in customer id, and enabled otherwise.
            if (currentVisitor != null && custinfoForm != null //
                    && (NumberUtils.isEqualsInt(currentVisitor.getCurCsId(), custinfoForm.getBaseCustomerId()))) { //绑定条件：当前会话坐席为自己
                setRecordButtonsEnabled(false);
            } else {
                setRecordButtonsEnabled(true);
            }
            setVisitorForm(isRobot, currentVisitor);
        } else if (otherHelpFlag && (NumberUtils.isEqualsInt(visitoriStatus, 5) || NumberUtils.isEqualsInt(visitoriStatus, 6))) {
            // For status 5 or 6 with help allowed, sending is off only for source type 24;
            // screenshot, sound and send-file stay on, and assess, filter and the robot checkboxes
            // are off.
            if (NumberUtils.isEqualsInt(sourceType, 24)) {
                // 判断发送
                setSendButtonEnabled(false);
            } else {
                setSendButtonEnabled(true);
            }
            toolBar.setAssessState(3);
            toolBar.setFlitterState(3);
            toolBar.setScreenshotState(SWT.NONE);
            toolBar.setSoundState(SWT.NONE);
            toolBar.setSendFileState(SWT.NONE);
            setRecordButtonsEnabled(false);
            setVisitorForm(isRobot, currentVisitor);
        } else if (NumberUtils.isEqualsInt(visitoriStatus, 4) || (helpFlag && NumberUtils.isEqualsInt(visitoriStatus, 2))) {
            // 主动接入
            setSendButtonEnabled(true);
            // Status 4, or a helpable status 2, enables sending and the robot checkboxes.
            setRecordButtonsEnabled(true);
            setVisitorForm(isRobot, currentVisitor);
        } else {
            // 查看
            setSendButtonEnabled(false);
            // Any other case is view-only: sending and the robot checkboxes are off. Every branch
            // ends with setVisitorForm.
            setRecordButtonsEnabled(false);
            setVisitorForm(isRobot, currentVisitor);
        }
        // Source-based limits run after every branch and win over them; for example source 24 with
        // status 5 and help allowed disables sending above and then all display states here.
        if(getMessageCtrl().isVisiterInfoBaidu(currentVisitor) || getMessageCtrl().isVisiterInfoThirt(currentVisitor)) {
        	 toolBar.setAssessStates(3); 
        }else {
        	if(NumberUtils.isEqualsInt(sourceType, 17)) {
        		toolBar.setSendAssessSound(3);
           }else if(NumberUtils.isEqualsInt(sourceType, 24)) {
        		toolBar.setAllDisplayStates(3);
           }else if(NumberUtils.isEqualsInt(sourceType, 18)) {
        		toolBar.setSendAssess(3);
           }else if(NumberUtils.isEqualsInt(sourceType, 19) || NumberUtils.isEqualsInt(sourceType, 26)) {
        	    toolBar.setSendStates(3);
           }
        }
    }

    /**
     * 设置自动托管与智能推荐回复按钮是否可用
     */
    private void setRecordButtonsEnabled(boolean enabled) {
        // Only trustButton is checked, relying on chatGptButton existing whenever it does;
        // disabled boxes are drawn gray8 and enabled ones black.
        if (trustButton != null) {
            if (!enabled) {
                trustButton.setForeground(swtResources.getColor(R.color_gray8));
                chatGptButton.setForeground(swtResources.getColor(R.color_gray8));
            } else {
                trustButton.setForeground(swtResources.getColor(R.color_black));
                chatGptButton.setForeground(swtResources.getColor(R.color_black));
            }
            trustButton.setEnabled(enabled);
            chatGptButton.setEnabled(enabled);

            trustButton.redraw();
            chatGptButton.redraw();
        }
    }

    @Override
    public boolean isSending() {
        // False when the smart-reply feature is off; otherwise the last known selection.
        if (chatGptButton != null) {
            return chatGptSelected;
        }
        return false;
    }

    /**
     * @param isEnabled
     */
    private void setSendButtonEnabled(boolean isEnabled) {
        // setEnabled is called only on a change, while colour and state are set on every call; the
        // enabled state is SWT.NONE and the disabled one is 3 with gray6 text.
        if (sendButton.getEnabled() != isEnabled) {
            sendButton.setEnabled(isEnabled);
        }
        // Set button images based on enable/disable state
        if (isEnabled) {
            if (KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
                sendButton.setForeground(swtResources.getColor(R.color_white));
            } else {
                sendButton.setForeground(swtResources.getColor(R.color_black));
            }
            sendButton.setState(SWT.NONE);
        } else {
            sendButton.setForeground(swtResources.getColor(R.color_gray6));
            sendButton.setState(3);
        }
    }

    /**
     * 显示发送按钮的提示信息
     *
     * @param msg
     */
    public void showSendToolTip(String msg) {
        // The tooltip is built once on the shell of contentPanel with the first text, then given
        // new text and shown at the send button on each call.
        if (sendToolTip == null) {
            sendToolTip = new MessageSendToolTip(contentPanel.getShell(), msg);
        }
        sendToolTip.setText(msg);
        sendToolTip.showAt(sendButton, true);
    }

    /**
     * 文本变化回调
     *
     * @param result
     */
    @Override
    public void onTextChanged(String result) {
        // result is read as an integer error code, turned into a ServerException and resolved to a
        // message shown above the input panel, and both robot checkboxes are cleared.
        if(trustButton!=null && !trustButton.isDisposed()) {
            String errorMsg = KSPromptDialog.resolveErrorMessage(new ServerException(NumberUtils.object2Integer(result).intValue()));
            showControlTipTop(inputPanel, errorMsg);
            trustButton.setSelection(false);
            chatGptButton.setSelection(false);
            chatGptSelected = false;
        }
    }

    /**
     * 获取【网站公告】窗口
     *
     * @return
     */
    @Override
    public KSMessageNotice getNotice() {
        // Null until the notice page is first opened.
        return noticePanel;
    }

    /**
     * 获取【历史记录】窗口
     *
     * @return
     */
    @Override
    public KSMessageVisitorHRecord getVisitorRecord() {
        // Null until the history page is first opened.
        return historyRecordPanel;
    }

    /**
     * 获取【访客信息】窗口
     *
     * @return
     */
    @Override
    public KSMessageVisitorInfo getVisitorInfo2() {
        // Null until the visitor info page is first opened.
        return visitorInfoPanel;
    }

    /**
     * 获取【访客轨迹】窗口
     *
     * @return
     */
    public KSMessageVisitorTrack getTrackPanel() {
        // Null until the track page is first opened.
        return trackPanel;
    }

    /**
     * 获取【消息历史】窗口
     *
     * @return
     */
    @Override
    public KSMessageRecordAbstract getRecordPanel() {
        // In the Chrome case this can be replaced by a KSMessageRecordIE after the callback fires,
        // so do not hold the returned panel for long.
        return recordPanel;
    }

    /**
     * 获取【访客正在输入】窗口
     *
     * @return
     */
    @Override
    public KSMessageVisitorWriting getWritingPanel() {
        // Null until created by WRITING_KEY or handleCharInputFlag while the foreknow service is
        // on.
        return visitorWritingPanel;
    }

    /**
     * 获取【富文本输入框】
     *
     * @return
     */
    @Override
    public IMessageEditor getEditor() {
        return editor;
    }

    /**
     * 获取【工具条】
     *
     * @return
     */
    @Override
    public KSMessageToolBar getToolBar() {
        return toolBar;
    }

    /**
     * 获取【发送按钮】
     *
     * @return
     */
    @Override
    public KSArrowBtn getSendArrow() {
        return sendButton;
    }

    /**
     * 刷新皮肤
     */
    @Override
    public void refreshSkin() {
        // Images are fetched again from swtResources so the new skin's images apply; sub-panels
        // are refreshed only if they exist.
        getParent().redraw();
        tabBar.redraw();
        tabBar.setBackgroundImage(swtResources.getImage(SKINR.message_mBack));
        Image messageToolBarImage = swtResources.getImage(SKINR.message_mBtnbg);
        toolBar.setBackgroundImage(messageToolBarImage);
        toolBar.redraw();
        // 子面板
        if (fontStylePanel != null) {
            fontStylePanel.refreshSkin();
        }
        if (sendFilePanel != null) {
            sendFilePanel.refreshSkin();
        }
        if (translatePanel != null) {
            translatePanel.refreshSkin();
        }
        if (visitorWritingPanel != null) {
            visitorWritingPanel.refreshSkin();
        }
        if (soundPanel != null) {
            soundPanel.refreshSkin();
        }
        if (KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
            sendButton.setForeground(swtResources.getColor(R.color_white));
        } else {
            sendButton.setForeground(swtResources.getColor(R.color_black));
        }
    }

    /**
     * 刷新消息记录与访客轨迹，并重新切换到当前页
     */
    @Override
    public void onToolBarChanged() {
        // Refreshes the record HTML and resets the track page, then 500 ms later switches the
        // controller back to its own view mode. layout runs right away, before that timer, and any
        // exception is only logged.
        try {
            if (recordPanel != null) {
                recordPanel.refreshBrowserHtml();
            }
            if (trackPanel != null) {
                trackPanel.resetContent();
            }
            Display.getDefault().timerExec(500, new Runnable() {
                @Override
                public void run() {
                    if (messageCtrl == null) {
                        messageCtrl = MainCtrl.getInstance().getMessageCtrl();
                    }
                    messageCtrl.switchTab(messageCtrl.getViewMode());
                }
            });
            layout();
        } catch (Exception e) {
            PrintInfoUtil.print(e);
        }
    }

    public CSashForm getSashForm() {
        return sashForm;
    }

    @Override
    public void setCutScreenBusy(boolean cutScreenBusy) {
        // The only way to clear the busy flag that cutScreen sets.
        this.cutScreenBusy = cutScreenBusy;
    }

    /**
     * 截屏
     */
    @Override
    public void cutScreen() {
        // A capture is skipped while the screenshot state is 3 or one is already running;
        // otherwise it runs 500 ms later on the UI thread.
        try {
            if(cutScreenMenuItem == null) {
                cutScreenMenuItem = toolBar.getCaptureMenuItem();
            }
            // Screenshot state 3 or a capture already in progress makes this a no-op. The busy
            // flag set below is cleared only through setCutScreenBusy.
            if (toolBar.getScreenshotState() == 3 || cutScreenBusy) {
                return;
            }
            cutScreenBusy = true;
            // When the capture menu item is checked, the window is made fully transparent before
            // the capture.
            if (cutScreenMenuItem != null) {
                // 最小化
                if (cutScreenMenuItem.getSelection()) {
                    getShell().setAlpha(0);
                }
            }
            // 延迟执行
            Display.getDefault().timerExec(500, new Runnable() {
                @Override
                public void run() {
                    try {
                        new KSCutScreenImage(getDisplay());
                        // Opacity is set back to 255 after the capture object is built, whether or
                        // not it was lowered.
                        getShell().setAlpha(255); //恢复透明度
                    } catch (Exception e) {
                        PrintInfoUtil.print("截屏", e);
                    }
                }
            });
        } catch (Exception e1) {
            // Errors are logged wrapped in a ClientException with code 9600.
            PrintInfoUtil.print("打开截屏", new ClientException(9600, e1));
        }
    }

    /**
     * 插入图片
     *
     * @param imagePath
     */
    public void insertImage(String imagePath) {
        // In richTextMode a raw tag is appended to the text and the caret moved to the end; for
        // example "a.png" becomes <img src="a.png"/>. Otherwise the editor inserts the file.
        if (richTextMode) {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("<img src=\"").append(imagePath);
            sBuffer.append("\"/>");
            styleText.append(sBuffer.toString());
            String html = KSUtil.getString(styleText.getText());
            styleText.setSelection(html.length());
        } else {
            editor.focusEditor();
            editor.insertImageFile(imagePath);
        }
    }

    /**
     * @Description: 切换类型 富文本 / 普通
     */
    public void toggleEditorMode() {
        // The content moves between the two editors before the flag flips: the trimmed text goes
        // into the editor as HTML, or the editor content, stripped of its outer span, goes into
        // the text box. The new mode is stored as "true" or "false" under a_msg_e.
        if (richTextMode) {
            messageCtrl.getEditorPanel();
            String html = styleText.getText().trim();
            editor.setVisible(true);
            styleText.setVisible(false);
            editor.setHtmlContent(html, false);
            editor.setFocus();
        } else {
            String html = editor.getMsgContent2();
            editor.setVisible(false);
            styleText.setVisible(true);
            styleText.setStyleText(stripSpanTags(html));
            styleText.setFocus();
        }
        // 刷新
        inputPanel.layout();
        // 变换标志
        richTextMode = !richTextMode;
        myDao.updateConfigValue("a_msg_e", String.valueOf(richTextMode));
    }

    /**
     * 去掉多余span标签，处理富文本框
     *
     * @param str
     * @return
     */
    private String stripSpanTags(String str) {
        // 判空
        if (KSUtil.isEmpty(str)) {
            // Null or empty input gives an empty string.
            return "";
        }
        // Only a span opening the string and a span closing it are removed, matched without
        // regard to case; inner spans stay. For example "<SPAN style=x>Hi</SPAN>" becomes "Hi".
        return str.replaceAll("^<(?ism)span[^>]*>|</(?ism)span>$", "");
    }

    /**
     * 返回当前显示页面的编号
     *
     * @return
     */
    public int getCurrentPageIndex() {
        // Falls back to PAGE_RECORD when nothing was opened or the class is unknown; the IE record
        // panel also gives PAGE_RECORD because it is opened by KSMessageRecord.class.
        int ret = PAGE_RECORD;
        if (currentPageClass == null) {
            return ret;
        }
        if (currentPageClass.equals(KSMessageRecord.class)) {
            ret = PAGE_RECORD;
        }
        // 访客轨迹
        else if (currentPageClass.equals(KSMessageVisitorTrack.class)) {
            ret = PAGE_TRACK;
        }
        // 访客信息
        else if (currentPageClass.equals(KSMessageVisitorInfo.class)) {
            ret = PAGE_VISITOR_INFO;
        }
        // 历史记录
        else if (currentPageClass.equals(KSMessageVisitorHRecord.class)) {
            ret = PAGE_HISTORY_RECORD;
        }
        // 网站公告
        else if (currentPageClass.equals(KSMessageNotice.class)) {
            ret = PAGE_NOTICE;
        }
        // 产品介绍
        else if (currentPageClass.equals(KSMessageProducts.class)) {
            ret = PAGE_PRODUCTS;
        }
        return ret;
    }

    /**
     * 获取类对象
     *
     * @return
     */
    public Class getCurrentPageClass() {
        return currentPageClass;
    }

    /**
     * 获取MessageCtrl
     *
     * @return
     */
    public MessageCtrl getMessageCtrl() {
        // Fetches the controller from MainCtrl on first use and caches it.
        if (messageCtrl == null) {
            messageCtrl = MainCtrl.getInstance().getMessageCtrl();
        }
        return messageCtrl;
    }

    /**
     * 获取【文本输入框】
     *
     * @return
     */
    @Override
    public KSStyleText getInputText() {
        return styleText;
    }

    /**
     * 是否启用了html编辑器
     *
     * @return
     */
    @Override
    public boolean isEnabledState() {
        // Reports richTextMode, true while the plain text input is shown.
        return richTextMode;
    }

    /**
     * Only sets the flag: editor visibility follows it in initComponents and toggleEditorMode,
     * while insertImage and the key handler read it on each call.
     */
    public void setRichTextMode(boolean richTextMode) {
        this.richTextMode = richTextMode;
    }

    /**
     * 获取Panel
     *
     * @return
     */
    @Override
    public Composite getPanel() {
        // Returns the bottom input panel, not the whole message panel.
        return inputPanel;
    }

    /**
     * 将编辑器内容转为纯文本后重新插入
     */
    public void pasteHtmlAsText() {
        if (editor != null) {
            // Content arrives in a callback; the editor is cleared only there, after the content
            // was captured, and refilled with its text-only form. Errors reported to doException
            // are ignored.
            editor.getStyledContent(new KsCommCommand() {
                @Override
                public void doException(Throwable e) {

                }

                @Override
                public void doCallback(Object data) {
                    // 清空
                    editor.clearContent();
                    editor.insertHtml(HtmlUtil.Html2Text(KSUtil.getString(data)));
                }

            });
        }
    }

    /**
     * 返回渲染容器
     */
    @Override
    public Composite getContentComposite() {
        // The track page, null until it is first opened.
        return getTrackPanel();
    }
}
