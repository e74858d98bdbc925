/*
 * Builds and drives a chat panel with a message record view on top and an input area below, split
 * by a vertical sash. onRefresh creates all the widgets, so it must run before keys, pastes or
 * uploads reach the panel. Each keystroke cancels and re-arms a 100 ms timer, which then runs a
 * background Job that fetches self-help questions and shows them in a popup above the input.
 * Picking a question sends it, or first opens a dialog when the server asks for one. The panel
 * also sends typing and stop-typing socket notices for SdkTd visitors, and handles clipboard
 * images and file uploads. The fields queryShell, lastInputTime and visitorInfoForm are shared
 * across these paths.
 */
package cn.jalsavel.main.manual;

import cn.jalsavel.callback.SdkGotoDialogCallBack;
import cn.jalsavel.callback.SdkSendMessageCallback;
import cn.jalsavel.callback.SdkUploadFileCallback;
import cn.jalsavel.callback.SelfHelpQuestionsListCallback;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.micro.KSMessagePant;
import cn.jalsavel.cs.micro.KSMicroToolBar;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.KSMessageRecord;
import cn.jalsavel.main.message.KSMessageRecordAbstract;
import cn.jalsavel.main.message.KSMessageRecordIE;
import cn.jalsavel.main.message.KSMessageSendFile;
import cn.jalsavel.main.message.KSMessageVisitorWriting;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.shortcut.KSShowItem;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.config.ModelVisitorInfo;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Listener;

/**
 * The panel extends KSMessagePant, which supplies recordPanel, the resource helpers and the
 * configuration DAO used below.
 */
public class ManaulMessageRecord extends KSMessagePant {

    /**
     * Returns the EteSysCtrl singleton that is taken when the field is initialised.
     */
    public EteSysCtrl getEteSysCtrl() {
        return eteSysCtrl;
    }

    /**
     * Used only to send the typing and stop-typing socket notices.
     */
    private KSSDKCtrl sdkCtrl2 = KSSDKCtrl.getInstance();
    private EteSysCtrl eteSysCtrl = EteSysCtrl.getInstance();
    private KSStyleText inputText;
    private CSashForm sashForm;
    private KsEnableVisiblePanel visiblePanel;
    private Composite inputContainer;
    private KSMicroToolBar microToolBar;
    /**
     * Key code of the most recent key press. It is overwritten on every press and read by the send
     * and query logic in the same handler.
     */
    private int keyCode;
    /**
     * True when the active skin name matches the default flat skin. Set in onRefresh, it selects
     * white label text for the send button.
     */
    private boolean flatSkin = false;
    private KSArrowBtn sendArrowBtn;

    /**
     * Suggestion popup. It stays null until the first non-empty result and is always created,
     * shown and closed through Display.asyncExec. A closed shell is disposed and gets rebuilt on
     * the next result.
     */
    private ManualQueryShell queryShell;
    /**
     * Cached so that the same Runnable instance is passed to every timerExec call. Only then does
     * timerExec(-1, ...) cancel the run that is still pending.
     */
    private Runnable queryRunnable;
    /**
     * Created on the first query and cleared at the start of each later query.
     */
    private ArrayList<KSShowItem> showItems;

    protected BaseVisitorInfoForm visitorInfoForm;
    private KSVerShell mainShell;
    /**
     * Time in milliseconds of the last typing notice. The input-timeout runnable compares it with
     * the current time.
     */
    private long lastInputTime;
    /**
     * Lazily filled from MainCtrl by getMessageCtrl.
     */
    private MessageCtrl messageCtrl3;
    /**
     * Cached for the same reason as queryRunnable: the typing timer can be cancelled only with the
     * identical instance.
     */
    private Runnable inputTimeoutRunnable;

    @Override
    public void initData() {
    }

    /**
     * This constructor adds nothing beyond the superclass, and the widgets of this class are built
     * in onRefresh.
     */
    public ManaulMessageRecord(Composite parent, int style) {
        super(parent, style);

    }

    /**
     * Returns the one debounced query task, creating it on first use. The task runs on the UI
     * thread through timerExec, so it may read inputText directly. It trims the text, closes an
     * open popup when the text is empty, and then queries anyway. Any exception is logged and
     * closes the popup.
     */
    private Runnable getQueryRunnable() {
        if (queryRunnable != null) {
            return queryRunnable;
        }
        queryRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String inText = inputText.getText().trim();
                    if (KSUtil.isEmpty(inText) && queryShell != null && !queryShell.isDisposed()) {
                        queryShell.close();
                    }
                    // An empty string is still sent to the server. An empty result list then takes
                    // the close path in the query callback.
                    querySelfHelpQuestions(inText);
                } catch (Exception e) {
                    PrintInfoUtil.print(" 显示查询常用语界面出错！", e);
                    if (queryShell != null && !queryShell.isDisposed()) {
                        queryShell.close();
                    }
                }

            }
        };
        return queryRunnable;
    }

    /**
     * Called from the query callback, which is not assumed to run on the UI thread, so all shell
     * work is posted with Display.asyncExec.
     */
    private void createAndShowQueryShell(final String queryText, final List<KSShowItem> showItems) {
        // A shell is built only when none exists or the last one is disposed. A live shell is
        // given the new items.
        if (queryShell == null || queryShell.isDisposed()) {
            Display.getDefault().asyncExec(() -> {
                // The popup's selection handler closes the popup and works out a visitor key. It
                // uses the SDK visitor id when SDK visitor info exists, and otherwise the PC
                // customer's company and customer ids. It then clears the input and sends the
                // chosen title.
                queryShell = new ManualQueryShell(getShell()) {

                    @Override
                    public void onItemSelected(KSShowItem showItem) {
                        try {
                            // The popup is closed before the send starts, so a failure while
                            // sending does not leave it open.
                            super.close();
                            String visitor="";
                            ModelVisitorInfo visitorInfo = eteSysCtrl.getSdkData().getVisitorInfo();
                            //网页用户
                            if(Objects.nonNull(visitorInfo)){
                                 visitor = visitorInfo.getVisitorId();
                            }else {//当前PC用户
                                PcCustomerInfo pc = (PcCustomerInfo) LocalSourceCtrl.getInstance().getMemoryService().getCustInfo();
                                 // For example, company id 12 and customer id 345 give the key
                                 // "12_345". The key is used only for the local record save.
                                 visitor = NumberUtils.object2String(pc.getBaseCompId()) + "_" + NumberUtils.object2String(pc.getBaseCustomerId());
                            }
                            // The typed query text is removed so it is not sent again as a normal
                            // message.
                            inputText.setText("");
                            sendSelfHelpMessage2(visitor, showItem.getTitle());
                        } catch (Throwable e) {
                            PrintInfoUtil.print("确定查询的常用语出错！", e);
                        }
                    }

                };

                // This call runs inside the same async block that assigned queryShell, so the
                // shell is never null here.
                showQueryShell(queryText, showItems);
            });
        } else {
            Display.getDefault().asyncExec(() -> showQueryShell(queryText, showItems));
        }
    }

    /**
     * Fills the popup and places it just above the input. The offset is x 10 and y -40, minus the
     * height of the visitor-writing panel when that panel is visible. For example, a visible 60 px
     * writing panel gives a local point of (10, -100), which is then turned into display
     * coordinates.
     */
    private void showQueryShell(String queryText, List<KSShowItem> showItems) {
        try {
            queryShell.setItems(showItems, queryText, "服务器查询常用语 111");
            int adviceShellHeig = 0;
            KSMessageVisitorWriting visitorWriting = getMessageCtrl().getEditorPanel().getWritingPanel();
            if (visitorWriting != null && visitorWriting.isVisible()) {
                Rectangle r = visitorWriting.getClientArea();
                adviceShellHeig = r.height;
            }

            Point point = new Point(10, (-40 - adviceShellHeig));
            point = inputText.toDisplay(point);
            queryShell.showAt(true, point.x, point.y);
            // Focus goes back to the input so the user can keep typing while the popup is shown.
            inputText.setFocus();
        } catch (Exception e) {
            PrintInfoUtil.print("显示查询的常用语 22", e);
        }

    }

    /**
     * Sends the chosen self-help text on a background Job. On success the record is shown, saved
     * locally under the visitor key and saved again through saveRecordAsync. When the server
     * answers with againGotoDialog, the message it returns is handed to gotoDialogAndSendMessage.
     * Errors are only logged.
     */
    private void sendSelfHelpMessage2(String visitor,String selfHelpMessage) {
        Job sendSelfHelpMessageJob = new Job("sendSelfHelpMessageEte"){
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                EteSysCtrl.getInstance().getHttpUtils().sendSelfHelpMessage(selfHelpMessage, new SdkSendMessageCallback() {


                    @Override
                    public void onSuccess(SdkTdDialogRecordForm record) {
                        //保存自助服务记录到本地
                        EteSysCtrl.getInstance().showRecord(record);
                        // A null callback is passed, so nothing here waits for the local save to
                        // finish.
                        LocalDBSDKImpl.getInstance().saveRecordWithCallback(visitor, record, null);
                        EteSysCtrl.getInstance().saveRecordAsync(record);
                    }

                    @Override
                    public void againGotoDialog(String message) {
                        gotoDialogAndSendMessage(message);
                    }

                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int error, String message) {
                        PrintInfoUtil.print("[消息发送错误] code: " + error + "    message:" + message);
                    }
                });
                // The Job reports OK whatever the callback later reports.
                return Status.OK_STATUS;
            }
        };
        sendSelfHelpMessageJob.schedule();
    }

    /**
     * Opens a dialog, then resends the message. Visitor info is pushed, the toolbar shown and the ready
     * flag set before the send. The send reads preRecId from the visitor info just pushed.
     * Errors from both calls are ignored.
     */
    private void gotoDialogAndSendMessage(String selfHelpMessage) {
        Job sendSelfHelpMessageJob = new Job("openWinAndSendSelfHelpMessage"){
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Dialog callback: its onSuccess does the resend, and its onError does nothing.
                SdkGotoDialogCallBack callback = new SdkGotoDialogCallBack(){
                    @Override
                    public void onError(int error, String message) {
                    }

                    @Override
                    public void onSuccess(ModelVisitorInfo visitorInfo) {
                        EteSysCtrl.getInstance().pushVisitorInfo(visitorInfo);
                        EteSysCtrl.getInstance().setRecordToolBarVisible(true);
                        EteSysCtrl.getInstance().setDialogReady(true);
                        EteSysCtrl.getInstance().getHttpUtils().sendSelfHelpMessage(selfHelpMessage, new SdkSendMessageCallback(){

                            public void onSuccess() {

                            }

                            @Override
                            public void onError(int error, String message) {

                            }

                            @Override
                            public void onSuccess(SdkTdDialogRecordForm record) {
                                // A one-element list is built because showRecords takes a list
                                // together with the previous record id.
                                List<SdkTdDialogRecordForm> records = new ArrayList<SdkTdDialogRecordForm>();
                                records.add(record);
                                Long preRecId = EteSysCtrl.getInstance().getSdkData().getVisitorInfo().getPreRecId();
                                EteSysCtrl.getInstance().showRecords(records,preRecId);
                                //保存自助服务记录到本地
                                LocalDBSDKImpl.getInstance().saveRecordWithCallback(visitorInfo.getVisitorId(), record, null);
                                EteSysCtrl.getInstance().saveRecordAsync(record);
                            }

							// The resend path has no second retry, so a repeated dialog request is
							// dropped.
							@Override
							public void againGotoDialog(String message) {
							}
                        });
                    }

                    public void onSuccess() {

                    }
                };
                // The resend starts only from inside onSuccess, so nothing is sent when opening
                // the dialog fails.
                EteSysCtrl.getInstance().getHttpUtils().gotoDialog(callback);
                return Status.OK_STATUS;
            }
        };
        sendSelfHelpMessageJob.schedule();
    }

    /**
     * The parameter shadows the inputText field and holds the trimmed text from the query
     * runnable. A background Job asks the server for matching questions. An empty or null answer
     * closes the popup. Otherwise each question becomes an item and the list goes to
     * createAndShowQueryShell.
     */
    private void querySelfHelpQuestions(String inputText) {
        if (showItems == null) {
            showItems = new ArrayList<KSShowItem>();
        } else {
            showItems.clear();
        }
        Job queryByPinyinJob = new Job("querySelfServiceData"){

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    SelfHelpQuestionsListCallback callback = new SelfHelpQuestionsListCallback(){

                        public void onError(int error, String message) {

                        }

                        @Override
                        public void onSuccess(List<String> selfHelpQuestions) {
                            // CollectionUtils.isEmpty treats both null and an empty list as empty.
                            if (CollectionUtils.isEmpty(selfHelpQuestions)) {
                                if (queryShell != null && !queryShell.isDisposed()) {
                                    // The close is posted to the UI thread because SWT shells may
                                    // only be touched there.
                                    Display.getDefault().asyncExec(() -> queryShell.close());
                                }
                                return;
                            }
                            // A new list is built for every answer, so a popup already showing
                            // items is not changed while this list is filled.
                            List<KSShowItem> newShowItems=new ArrayList<>();

                            for(int i=0;i<selfHelpQuestions.size();i++){
                                KSShowItem showItem=new KSShowItem();
                                // The item id is the question's position in the answer. For
                                // example, ["a", "b"] gives ids 0 and 1 with titles "a" and "b".
                                showItem.setId(NumberUtils.object2Long(i));
                                showItem.setTitle(selfHelpQuestions.get(i));
                                // Every item gets the same fixed type value, 20.
                                showItem.setType(20);
                                newShowItems.add(showItem);
                            }
                            if (newShowItems.size() > 0) {
                                createAndShowQueryShell(inputText, newShowItems);
                            }
                        }

						public void onSuccess() {
						}
                    };
                    EteSysCtrl.getInstance().getHttpUtils().sendSelfHelpQuestionsList(inputText, callback);
                } catch (Exception e) {
                    PrintInfoUtil.print("显示查询的常用语 22", e);
                }
                // OK is returned even after an exception, which is logged just above.
                return Status.OK_STATUS;
            }
        };
        queryByPinyinJob.schedule();
    }

    /**
     * The form set here is read when a message is sent, when the evaluation dialog opens and when
     * typing notices are sent. Typing notices go out only when it is an SdkTdVisitorInfoForm.
     */
    public void setVisitorInfoForm(BaseVisitorInfoForm visitorInfoForm) {
        this.visitorInfoForm = visitorInfoForm;
    }

    /**
     * Builds the whole panel. The top pane of the sash holds the record view, and the bottom pane
     * holds the toolbar, the input text and a bar with the send button. It then tells the record
     * view that loading is finished and shows an empty view.
     */
    @Override
    public void onRefresh() {
        flatSkin = KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME);

        this.setLayout(frameUtil.createZeroMarginLayout(1));
        // The cast requires the hosting shell to be a KSVerShell, or a ClassCastException is
        // thrown here.
        mainShell=(KSVerShell) this.getShell();
        sashForm = new CSashForm(this, SWT.VERTICAL | SWT.SMOOTH);
        sashForm.setToolTipText("上下拖动可改变高度");
        GridData gridData = new GridData(GridData.FILL_BOTH);
        sashForm.setLayoutData(gridData);
        visiblePanel = new KsEnableVisiblePanel(sashForm, SWT.NONE);
        visiblePanel.setLayout(frameUtil.createZeroMarginLayout(1));
        // Picks the browser-based record view: KSMessageRecord when ErrorUtil.isGoogleChrome() is
        // true, KSMessageRecordIE otherwise. Both override showRecord the same way and differ only
        // in the script call they use.
        if (ErrorUtil.isGoogleChrome()) {
            recordPanel = new KSMessageRecord(visiblePanel, SWT.NONE, null) {

                @Override
                public void showRecord(Long recId, int showType, boolean foceShow, String inputText)
                {
                    PrintInfoUtil.print("显示 showType :" + showType + " recId : " + recId + " socre: " + inputText);

                    // Without a browser there is no history to clear, so the override returns
                    // before hiding the header.
                    if (super.getBrowser() == null) {
                        return;
                    }
                    // The typeof guard makes the script do nothing on pages that do not define
                    // clearMessageHistory. The boolean result is only logged.
                    boolean bol = super.getBrowser().executeScriptBoolean("if(typeof clearMessageHistory=='function')clearMessageHistory()");
                    PrintInfoUtil.print(" 显示 showType bol : " + bol);
                    super.getHeaderBar().setVisible(false);
                    layout();
                }

            };

        } else {
            recordPanel = new KSMessageRecordIE(visiblePanel, SWT.NONE) {

                @Override
                public void showRecord(Long recId, int showType, boolean foceShow, String inputText)
                {
                    PrintInfoUtil.print("显示 showType :" + showType + " recId : " + recId + " socre: " + inputText);
                    if (super.getBrowser() == null) {
                        return;
                    }
                    boolean bol = super.getBrowser().execute("if(typeof clearMessageHistory=='function')clearMessageHistory()");
                    PrintInfoUtil.print(" 显示 showType bol : " + bol);
                    super.getHeaderBar().setVisible(false);
                    layout();
                }

            };

        }

        // initContent runs before the layout data is set, so the view's children exist before the
        // first layout.
        recordPanel.initContent();
        recordPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        inputContainer = new Composite(sashForm, SWT.NONE);
        inputContainer.setLayout(frameUtil.createZeroMarginLayout(1));

        // Whenever the toolbar calls hideHook, an evaluation dialog opens for the visitor form
        // held at that moment.
        microToolBar = new KSMicroToolBar(inputContainer, SWT.NONE){
            @Override
            public void hideHook() {
                new ManaulEvaluate(getShell(), visitorInfoForm).open();
            }
        };
        microToolBar.setInRoom(false);
        Image toolBarBg = swtResources.getImage(SKINR.message_mBtnbg);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        // The toolbar height is fixed to the height of its background image, so the image is
        // neither cropped nor stretched vertically.
        gridData.heightHint = toolBarBg.getBounds().height;
        microToolBar.setLayoutData(gridData);
        microToolBar.setBackgroundImage(toolBarBg);
        microToolBar.setBackgroundMode(SWT.INHERIT_FORCE);
        microToolBar.setPrtscrArrowRect(new Rectangle(0, 0, 12, 0));
        microToolBar.onRefresh();
        // The toolbar gets a link back to this panel.
        microToolBar.setMessagePant(this);

        // The input box subclass handles sending, debouncing the query, forwarding popup keys,
        // shortcuts, the placeholder colour and image paste.
        inputText = new KSStyleText(inputContainer, SWT.WRAP | SWT.V_SCROLL) {
            @Override
            public void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                keyCode = e.keyCode;
                int stateMask = e.stateMask;
                // send_type holds the key that sends. A stored value of 0 is treated as Enter.
                int sendType = ResourceUiInterface.myDao.getIntConfigValue("send_type");
                if (sendType == 0) {
                    sendType = SWT.CR;
                }
                // When the send button reports state 3, every key is ignored: no send, no query
                // and no typing notice.
                if (sendArrowBtn.getState() == 3) {
                    return;
                }
                // While a query shell is open, Enter picks a suggestion there and sends nothing here.
                // Otherwise Ctrl+Enter sends, whatever send_type holds. stateMask must equal SWT.CTRL
                // exactly, so Ctrl+Shift+Enter does not send. Otherwise a key equal to send_type
                // sends, and keypad Enter counts as Enter when send_type is Enter.
                if (queryShell != null && !queryShell.isDisposed() && (keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR)) {
                    // handled by the query shell below
                } else if ((keyCode != 0 && stateMask == SWT.CTRL && keyCode == SWT.CR)) {
                    getMessageCtrl().sendEditorMessage(visitorInfoForm);
                } else if ((sendType == keyCode && keyCode != 0) || (sendType == SWT.CR && SWT.KEYPAD_CR == keyCode)) {
                    getMessageCtrl().sendEditorMessage(visitorInfoForm);
                }
                // Shortcut handling comes after the send decision and runs for every key that gets
                // this far.
                handleShortcutKey(e, keyCode);
                getDisplay().timerExec(-1, getQueryRunnable());
                // With the popup open, the arrow keys and both Enter keys move or pick within the
                // popup. The handler then returns, so no new query or typing notice follows.
                if (queryShell != null && !queryShell.isDisposed() && (keyCode == SWT.ARROW_DOWN || keyCode == SWT.ARROW_UP || keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR)) {
                    queryShell.handleKey(keyCode);
                    return;
                }
                // modifier, navigation and lock keys don't start a new query
                if (keyCode != SWT.CTRL && keyCode != SWT.ALT && keyCode != SWT.SHIFT
                        && keyCode != SWT.HOME && keyCode != SWT.END && keyCode != SWT.ARROW_RIGHT
                        && keyCode != SWT.ARROW_LEFT && keyCode != SWT.CAPS_LOCK
                        && keyCode != SWT.TAB && keyCode != SWT.INSERT
                        && keyCode != SWT.DEL && keyCode != SWT.PAGE_DOWN
                        && keyCode != SWT.PAGE_UP && keyCode != SWT.NUM_LOCK
                        && keyCode != SWT.SCROLL_LOCK && keyCode != SWT.PAUSE) {
                    // Debounce: keys at 0, 50 and 120 ms each cancel the run before them, so only
                    // one query runs, at 220 ms.
                    getDisplay().timerExec(100, getQueryRunnable());
                }

                // Typing notices apply only to SDK visitor forms. onVisitorTyping casts without
                // checking, which is why this instanceof check comes first.
                if (visitorInfoForm instanceof SdkTdVisitorInfoForm) {
                    onVisitorTyping();
                }

            }

            // Only Up and Down are handled. The configured Ctrl+Alt shortcut keys are left to
            // other handlers. With an empty input, Up or Down scrolls the main visitor list
            // instead. The char casts compare only the low 16 bits of each value.
            private void handleShortcutKey(KeyEvent e, int keyCode) {
                if (SWT.ARROW_UP == keyCode || SWT.ARROW_DOWN == keyCode) {
                    final int SCUT_STATE_MASK = SWT.CTRL + SWT.ALT;
                    int upKey = ResourceUiInterface.myDao.getIntConfigValue("a_s_p_k");
                    int dwKey = ResourceUiInterface.myDao.getIntConfigValue("a_s_n_k");
                    if (e.stateMask == SCUT_STATE_MASK && ((char) keyCode == (char) upKey || (char) keyCode == (char) dwKey)) {
                        return;
                    }
                    // Only an empty input scrolls the visitor list, so arrows still move the caret
                    // when there is text.
                    if (KSUtil.isEmpty(inputText.getText())) {
                        KSDialogList dialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();
                        if (dialogList != null) {
                            dialogList.scrollVisitorList(keyCode);
                        }
                    }
                }
            }

            // Shows the auxiliary placeholder text in gray and any other text in black.
            @Override
            public void setText(String text) {
                super.setText(text);
                if (Messages.word_auxiliaryTxt.equals(text)) {
                    inputText.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_gray8));
                } else {
                    inputText.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_black));
                }
            }

            // Lets callers holding the input widget trigger the outer pasteImage.
            public void pasteImg() {
                pasteImage();
            }

        };
        inputText.setLayoutData(new GridData(GridData.FILL_BOTH));
        inputText.setLineSpacing(3);
        inputText.setFont(swtResources.getFont(FontResources.f11, SWT.NORMAL));
        inputText.setBackground(swtResources.getColor(R.color_white));
        // The scrollbar is created by V_SCROLL but hidden, so it takes no room.
        inputText.getVerticalBar().setVisible(false);


        Composite bottomComp = new Composite(inputContainer, 131072);
        bottomComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        bottomComp.setBackground(swtResources.getColor(R.color_grayf));
        // Four columns. The filler label grabs the spare width, which pushes the send button to
        // the right.
        bottomComp.setLayout(new GridLayout(4, false));
        frameUtil.createDefaultGridLabel(bottomComp).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


        sendArrowBtn = new KSArrowBtn(bottomComp, 131072);
        // The tooltip follows the stored send_type. A value equal to SWT.CR, or the default 0,
        // selects the Enter description.
        int storedSendType = myDao.getIntConfigValue("send_type");
        if (storedSendType == SWT.CR || storedSendType == 0) {
            sendArrowBtn.setToolTipText(Messages.message_enter_desc);
        } else {
            sendArrowBtn.setToolTipText(Messages.message_ce_desc);
        }
        // A DirsirMainShell host or the flat skin gets white button text, and any other host gets
        // black.
        if ((mainShell instanceof DirsirMainShell) || flatSkin) {
            sendArrowBtn.setForeground(swtResources.getColor(R.color_white));
        } else {
            sendArrowBtn.setForeground(swtResources.getColor(R.color_black));
        }
        sendArrowBtn.setLabel(Messages.message_send);
        // Sets the send button's hit area to 25 by 24 pixels.
        sendArrowBtn.setHitArea(new Rectangle(0, 0, 25, 24));
        // A MouseUp on the button opens the send-mode menu at the event bounds. Any other event
        // sends the editor message, after putting focus back on the input, unless the button state
        // is 3.
        sendArrowBtn.initImage(SKINR.message_sendBtn, new Listener() {
            @Override
            public void handleEvent(Event e) {
                int ty = e.type;
                int state = sendArrowBtn.getState();
                if (SWT.MouseUp == ty) {
                    PrintInfoUtil.print("箭头");
                    showSendMenu(sendArrowBtn, e.getBounds());
                } else {
                    if (state != 3) {
                        inputText.setFocus();
                        getMessageCtrl().sendEditorMessage(visitorInfoForm);
                    }
                }
            }
        });
        sashForm.setSashWidth(1);
        // The weights and fixed sizes are given per pane, top pane first. The input pane is the
        // one given the fixed size 180.
        sashForm.setWeights(new int[]{1, -1});
        sashForm.setFixedSizes(new int[]{-1, 180});
        // The record view is marked finished before showRecord, so the override clears the history
        // and hides the header on the first display.
        recordPanel.setRecordFinished();
        recordPanel.showRecord(null, 1, false, "微客服选择对话列表 111");
    }

    /**
     * Reads the AWT system clipboard. The first offered flavor must have primary type "image". The
     * image is written as JPEG to the capture directory as "<millis>.jpeg".
     */
    private void pasteImage() {
        Transferable content = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        // The image branch runs only when the clipboard offers imageFlavor. The first-flavor check
        // then decides between saving and logging.
        if (content.isDataFlavorSupported(DataFlavor.imageFlavor)) {
            DataFlavor[] dataFlavors = content.getTransferDataFlavors();
            // Only the first offered flavor is checked, so an image that is offered after a text
            // flavor goes to the logging branch.
            DataFlavor flavor = dataFlavors[0];
            String types = flavor.getPrimaryType();
            if (types.equalsIgnoreCase("image")) {
                String dstImagePath = FileUtil.getCapturePath() + "/" + System.currentTimeMillis()
                        + ".jpeg";
                File file = new File(dstImagePath);
                try {
                    RenderedImage data = (RenderedImage) content.getTransferData(DataFlavor.imageFlavor);
                    // The image is written as JPEG with ImageIO to the file path built just above.
                    ImageIO.write(data, "jpeg", file);

                    //将图片path 设置到剪切板
                    Clipboard clipboard = new Clipboard(this.getDisplay());
                    String htmlContent = "<img src=\"" + file.getAbsolutePath().replace("\\", "/") + "\"/>";
                    // The current image stays on the SWT clipboard, and an HTML img tag for the
                    // saved file is added. For example, a saved path C:\cap\1.jpeg becomes <img
                    // src="C:/cap/1.jpeg"/>.
                    clipboard.setContents(new Object[]{clipboard.getContents(ImageTransfer.getInstance()), htmlContent},
                            new Transfer[]{ImageTransfer.getInstance(), HTMLTransfer.getInstance()});
                    // The SWT clipboard holds a native handle, so it is disposed right after use.
                    clipboard.dispose();

                    // The dialog blocks until closed. The file is uploaded only when the user
                    // confirms, and otherwise it stays on disk.
                    KSConfirmDialog dialog = new KSConfirmDialog(this.getShell(), "已截图成功，是否发送？");
                    dialog.open();
                    if (dialog.isConfirmed()) {
                        uploadFile(dstImagePath);
                    }

                } catch (IOException e) {
                    PrintInfoUtil.print(e);
                } catch (UnsupportedFlavorException e) {
                    PrintInfoUtil.print(e);
                }
            } else {
                // A non-image primary type is only logged together with the transfer data.
                try {
                    Object data = content.getTransferData(DataFlavor.imageFlavor);
                    PrintInfoUtil.print(" content: " + types + " content: " + data);
                } catch (Exception e) {
                    PrintInfoUtil.print(e);
                }
            }
        }
    }

    /**
     * Despite the name, this sets the toolbar's assess-enabled state rather than its visibility.
     * The upload path's dialog retry calls it.
     */
    public void setToolBarVisible2(boolean bol) {
        microToolBar.setAssessEnabled(bol);
    }

    @Override
    public KSArrowBtn getSendArrow() {
        return sendArrowBtn;
    }

    /**
     * Sends socket notice 711 only when the logged-in agent's customer id equals the form's
     * current agent id and the form's current status is 1. It then restarts a 5010 ms timer for
     * the stop notice. Errors are logged.
     */
    private void onVisitorTyping() {
        try {
            SdkTdVisitorInfoForm visitor = (SdkTdVisitorInfoForm) visitorInfoForm;
            Integer baseCurrentCsId = visitor.getBaseCurCsId();
            Integer baseCurStatus = visitor.getBaseCurStatus();
            if (NumberUtils.isEqualsInt(getMessageCtrl().myInfo().getBaseCustomerId(), baseCurrentCsId) && NumberUtils.isEqualsInt(baseCurStatus, 1)) {
                // The time is recorded before the timer is re-armed, so the timer always measures
                // from this latest notice.
                lastInputTime = System.currentTimeMillis();
                sdkCtrl2.sendSocketMessage(((SdkTdVisitorInfoForm) visitorInfoForm), 711);
                // Cancels the pending stop check, so only the last keystroke's timer survives.
                getDisplay().timerExec(-1, getInputTimeoutRunnable());
                // Typing at 0 and 3000 ms leaves one check at 8010 ms. Elapsed time is then 5010
                // ms, which is at least 5000, so 712 is sent. The extra 10 ms keeps a timer that
                // fires on time from falling under 5000.
                getDisplay().timerExec(5010, getInputTimeoutRunnable());
            }
        } catch (Exception e) {
            PrintInfoUtil.print("定时关闭正在输入", e);
        }

    }

    /**
     * Looked up from MainCtrl on first use and cached after that.
     */
    @Override
    public MessageCtrl getMessageCtrl() {
        if (messageCtrl3 == null) {
            messageCtrl3 = MainCtrl.getInstance().getMessageCtrl();
        }
        return messageCtrl3;
    }

    private Runnable getInputTimeoutRunnable() {
        if (inputTimeoutRunnable == null) {
            inputTimeoutRunnable = () -> {
                try {
                    // Math.abs keeps a clock that moved backwards from blocking the stop notice.
                    if (Math.abs(System.currentTimeMillis() - lastInputTime) >= 5000L) {
                        PrintInfoUtil.print(" 5s  sdk 消息类型 - 客服停止输入 ");
                        // The cast expects the SDK visitor form. Any exception in this runnable is
                        // swallowed without logging.
                        sdkCtrl2.sendSocketMessage(((SdkTdVisitorInfoForm) visitorInfoForm), 712);
                    }
                } catch (Exception e) {
                }
            };
        }
        return inputTimeoutRunnable;
    }

    private KSMessageSendFile sendFilePanel;

    /**
     * Only 'S' has an effect. The first 'S' builds the send-file panel inside the record pane.
     * Later presses toggle its visibility. The pane is laid out again for any char.
     */
    @Override
    public void handleCharInput(char ch) {
        switch (ch) {
            case 'S':
                if (sendFilePanel == null) {
                    sendFilePanel = new KSMessageSendFile(visiblePanel, SWT.NONE) {
                        @Override
                        public void sendCurrent() {
                            // The trimmed path from the panel's text field is uploaded as it is.
                            String filePath = this.getFileText().getText().trim();
                            uploadFile(filePath);
                        }

                        @Override
                        public void chooseFile() {
                            FileDialog fileChooser = new FileDialog(this.getShell(), SWT.OPEN);
                            MessageCtrl msgCtrl = MainCtrl.getInstance().getMessageCtrl();
                            // Limits the chooser to image extensions when the message controller's
                            // visitor check for the current record is true.
                            if (msgCtrl.isVisiterInfoBaidu(msgCtrl.localMemoryService.getVisitorInfoOrCreate(msgCtrl.getRecId2(), false))) {
                                fileChooser.setFilterExtensions(new String[]{"*.jpg;*.jpeg;*.gif;*.png;*.bmp", "*.jpg", "*.jpeg", "*.gif", "*.png", "*.bmp"});
                            }
                            String filePath = fileChooser.open();
                            if (filePath != null) {
                                // The image size limit is read before the try and used only for
                                // image files.
                                Integer baiduMsgSize=MainCtrl.getInstance().getMessageCtrl().getAllowFileSize();
                                try {
                                    File file = new File(filePath);
                                    // The extension counts as an image when it is one of bmp, jpg,
                                    // jpeg, gif or png. Plain files may reach 50 MB, which
                                    // is 52428800 bytes.
                                    String ext = KSUtil.getExtention(filePath).toLowerCase().replaceFirst("^\\.", "");
                                    String fileType = Arrays.asList("bmp", "jpg", "jpeg", "gif", "png").contains(ext) ? "image" : "file";
                                    if (fileType.equals("file")) {
                                        // A plain file over the limit shows the 50M error and
                                        // returns, leaving the path field unchanged.
                                        if (file.length() > 50*1024*1024) {
                                            KSPromptDialog.showErrorShort(this.getShell(), KSUtil.getPromptingString(Messages.error_fsize, "50M"));
                                            return;
                                        }
                                    } else {
                                        // The image limit is getAllowFileSize() in megabytes. A value of
                                        // 2 allows 2097152 bytes. Going over the image limit throws,
                                        // and the catch shows the size error.
                                        if (file.length() > baiduMsgSize*1024*1024) {
                                            throw new Exception();
                                        }
                                    }
                                    // A file under its limit fills the path field and enables the
                                    // panel's send button. The upload itself waits for
                                    // sendCurrent.
                                    getFileText().setText(filePath);
                                    getSendButton().setEnabled(true);
                                } catch (Exception ex) {
                                    // Any exception in the check, including the thrown size error,
                                    // shows the error with the image limit in MB.
                                    KSPromptDialog.showErrorShort(this.getShell(), KSUtil.getPromptingString(Messages.error_fsize,String.valueOf(baiduMsgSize)+"M"));
                                }
                            }
                        }
                    };
                    sendFilePanel.onRefresh();
                } else {
                    boolean visible = sendFilePanel.getVisible();
                    sendFilePanel.setVisible(!visible);
                }
                break;
            default:
                break;
        }
        // The layout is redone after every call, so a new or toggled panel takes or frees space at
        // once.
        visiblePanel.layout();
    }

    /**
     * Uploads a file through the SDK HTTP utilities. A success shows the record, saves it locally
     * under the SDK visitor id, and hides and clears the send-file panel. When the server asks for
     * a dialog, a dialog is opened and the upload is repeated once.
     */
    public void uploadFile(String filePath) {
        EteSysCtrl.getInstance().getHttpUtils().uploadFile(filePath, new SdkUploadFileCallback() {

            public void onSuccess() {

            }

            @Override
            public void onError(int error, String message) {
                // Each error code shows the callback's own message.
                if (error == 1100) {
                    KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(message));
                    return;
                }

                KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(message));
            }

            @Override
            public void onSuccess(SdkTdDialogRecordForm record) {
                eteSysCtrl.showRecord(record);
                ModelVisitorInfo visitorInfo = eteSysCtrl.getSdkData().getVisitorInfo();
                // A null callback is passed, and the SDK visitor info is expected to be non-null
                // after a successful upload.
                localDbSdk.saveRecordWithCallback(visitorInfo.getVisitorId(), record,null);
                // The panel exists only after an 'S' key press. A paste upload can arrive before
                // that, so the null check is needed.
                if (sendFilePanel != null) {
                    sendFilePanel.setVisible(false);
                    sendFilePanel.getFileText().setText("");
                }
            }

            @Override
            public void againGotoDialog(String filePath) {
                // Runs the same dialog-opening order as gotoDialogAndSendMessage: push the visitor
                // info, enable the toolbar part, set ready, then upload again.
                SdkGotoDialogCallBack callback = new SdkGotoDialogCallBack(){

                    @Override
                    public void onError(int error, String message) {
                    }

                    @Override
                    public void onSuccess(ModelVisitorInfo visitorInfo) {
                        EteSysCtrl.getInstance().pushVisitorInfo(visitorInfo);
                        setToolBarVisible2(true);
                        EteSysCtrl.getInstance().setDialogReady(true);

                        EteSysCtrl.getInstance().getHttpUtils().uploadFile(filePath, new SdkUploadFileCallback() {

                            public void onSuccess() {
                            }

                            @Override
                            public void onError(int error, String message) {
                                // On the retry, error 1100 and any other code each show a fixed
                                // message instead of the callback's.
                                if (error == 1100) {
                                    KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString("初始化SDK失败"));
                                } else {
                                    KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString("不支持该类型上传"));
                                }
                            }

                            @Override
                            public void onSuccess(SdkTdDialogRecordForm record) {
                                eteSysCtrl.showRecord(record);
                                ModelVisitorInfo visitorInfo = eteSysCtrl.getSdkData().getVisitorInfo();
                                localDbSdk.saveRecordWithCallback(visitorInfo.getVisitorId(), record,null);
                                if (sendFilePanel != null) {
                                    sendFilePanel.setVisible(false);
                                    sendFilePanel.getFileText().setText("");
                                }
                            }

							// A second dialog request during the retry is ignored, so the upload
							// is attempted at most twice.
							@Override
							public void againGotoDialog(String filePath) {
								
							}
                        });
                    }

					public void onSuccess() {
					}
                };
                EteSysCtrl.getInstance().getHttpUtils().gotoDialog(callback);
            }
        });
    }

    @Override
    public KSStyleText getStyleText() {
        return inputText;
    }

    @Override
    public KSMessageRecordAbstract getRecordPanel() {
        return recordPanel;
    }
}
