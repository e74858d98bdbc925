/*
 * Presents an SWT login window drawn over a shaped background image, with a form listing locally
 * remembered users grouped by company ID. The constructor only stores the controller and parent
 * shell; buildView must run next to create the widgets, bind listeners and fill the combos through
 * reloadUsers, and processArgs may then preselect a company and user and schedule an automatic
 * login. doLogin checks the input, fills currentUser, swaps the form for a progress panel and runs
 * the login in a background Job: validateLoginInfo, disposal of the parent's children and tray,
 * loginByHttpUrls, a socket login, then opening the main shell and closing this one. The loggingIn
 * flag blocks overlapping logins. currentUser, userGroups, compIds, userInfoList and
 * decryptedUsers are shared by the combo handlers. Each check label keeps its checked state as a
 * Boolean under KS.VALUE.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.JdkVersion;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.cs.util.RegistUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.dbhelper.PersonDBManySource;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.ProgressBarTask;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.layout.BorderData;
import cn.jalsavel.frame.layout.BorderLayout;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.ImageViewer;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSText;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.Widget;

/**
 * Widgets are created only in buildView, not in the constructor, so every control field below
 * stays null until buildView has run; the listeners and reloadUsers assume all of them exist.
 */
@SuppressWarnings("deprecation")
public class LoginShell extends Shell implements ResourceUiInterface {

    /**
     * Bundled background used when the configured logo is missing, empty or fails to load; the
     * chosen image also sets the shell size and outline.
     */
    public final  String shellIconPath="/skin/icon/longshell.png";
    
    /**
     * Source of base configuration values: the LOGINLOGO name, the registration and password-reset
     * addresses and the myconfig flag.
     */
    MySetupDao myDao = MySetupDao.newInstance();    
    /**
     * 登录逻辑控制
     */
    private LoginCtrl loginController;
    /**
     * 标记view是否构造完成
     */
    private boolean viewInitialized = false;
    /**
     * Parent shell, whose display hosts this shell; after a successful validateLoginInfo its child
     * controls and the system tray are disposed, and it also owns the account-choice dialog in
     * doLogin.
     */
    private KSVerShell verShell;
    /**
     * 登录按钮
     */
    private KSArrowBtn loginButton;
    /**
     * 取消登录按钮
     */
    private KSArrowBtn cancelButton;
    /**
     * 标记是否正在进行登录
     */
    private boolean loggingIn = false;
    /**
     * 开机运行程序名
     */
    String autoRunName = "OnlineCS";
    /**
     * 存储所有的公司ID
     */
    private List<Integer> compIds = new ArrayList<Integer>();
    /**
     * 存储用同一公司下的所有用户
     */
    private Map<Integer, List<LoginUserInfo>> userGroups = new HashMap<Integer, List<LoginUserInfo>>();
    
    /**
     * Same list object the controller returned; removeUser and removeCompany edit it in place and
     * hand it back to saveLoginUserInfoList, and the groups in userGroups hold the same
     * LoginUserInfo instances.
     */
    private List<LoginUserInfo> userInfoList;
    /**
     * 已解密过密码的用户对象
     */
    private Map<LoginUserInfo, Boolean> decryptedUsers = new IdentityHashMap<LoginUserInfo, Boolean>();
    /**
     * 上次登录信息
     */
    private LoginUserInfo currentUser;
    
    /**
     * 背景图片
     */
    Image image = null;

    /**
     * 注册按钮,提供和web系统交互
     */
    private Label registerLink;
    /**
     * 忘记密码按钮，提供和web系统交互
     */
    private Label repwdLink;

    /**
     * Top strip of the BorderLayout, 30 pixels high, refreshed once in buildView.
     */
    private LoginToolPnael toolPanel;
    /**
     * 公司ID组合框
     */
    private LoginCombo compCombo;
    /**
     * 用户名组合框
     */
    private LoginCombo nameCombo;
    /**
     * 密码文字域
     */
    private Text pwdText;
    /**
     * 开机运行复选框
     */
    private CLabel autoRunLabel;
    /**
     * 保存密码复选框
     */
    private CLabel savePwdLabel;
    /**
     * 自动登录复选框
     */
    private CLabel autoLoginLabel;
    /**
     * 密码对象
     */
    private LoginPawd pwdCipher;
    /**
     * 登录主面板
     */
    private Composite loginPanel;
    /**
     * 表单主面板
     */
    private Composite formPanel;
    /**
     * 登录进度面板
     */
    private Composite progressPanel;
    /**
     * 登录加载图片
     */
    ImageViewer loadingViewer;
    /**
     * 进度条
     */
    private ProgressBarTask progressTask;
    
    /**
     * Stores the collaborators only; the shell is created on the parent shell's display with the
     * given style.
     */
    public LoginShell(KSVerShell sh, int style,LoginCtrl loginCtrl) {
        super(sh.getDisplay(), style);
        this.loginController = loginCtrl;
        this.verShell = sh;
    }
    
    /**
     * Empty override so this class may extend Shell; SWT's default check rejects subclasses
     * defined outside its own packages.
     */
    protected void checkSubclass() {
    }
    
    /**
     * 创建view组件
     */
    public void buildView() { 
        // The cipher must exist before reloadUsers at the end of this method, because filling the
        // password field decrypts stored passwords through it.
        pwdCipher = new LoginPawd();
        String processName=null; 
        try{
        	// The process name is looked up from the current pid and stored in ProcessUtil, where
        	// updateAutoRun reads it later; if the lookup throws, processName stays null and the
        	// error is only printed.
        	processName=SystemProcess.processData(ProcessUtil.getPid());
        	ProcessUtil.setProcessName(processName);
        }catch (Exception e) {
        	PrintInfoUtil.print(e);
		}
        // The logo name comes from the LOGINLOGO setting; a value of "blue" would give the image
        // directory followed by /blue.png.
        String imgPath = FileUtil.getImagePath()+"/"+myDao.getBaseConfigValue("LOGINLOGO")+".png";
        File file=new File(imgPath);
        // Only an existing, non-empty file is tried, and a load failure is swallowed so image
        // stays null and the fallback below takes over.
        if(file.exists() && file.length()>0){
            try{
            	image = new Image(getDisplay(), imgPath);
            }
            catch (Exception e) {

    		}
        }
        // On fallback the setting is cleared, so the next start goes straight to the bundled image
        // instead of retrying the same name.
        if(image==null || image.isDisposed()){
            imgPath = SWTResourceManager.getDir()+shellIconPath;
    		image = new Image(getDisplay(), imgPath);
    		
        	myDao.saveBaseConfigValue("LOGINLOGO", "");
        }
 
        setImage(swtResources.getImage(R.main_kslogo));
        Image image16 = swtResources.getImage(R.main_ks16);
        Image image32 = swtResources.getImage(R.main_ks32);
        
        // Both icon sizes are passed so the platform can choose the one that fits title bar or
        // taskbar.
        setImages(new Image[] { image16, image32 });
                
        StringBuffer titleBuf=new StringBuffer();
        // The title is the main title text, a space, the version literal, then the Java major
        // version in square brackets; it is also the tooltip.
        titleBuf.append(Messages.main_title).append(" ").append("7.09.46");
        titleBuf.append(" [").append(JdkVersion.getMajorJavaVersion()).append("]");
        
        String title = titleBuf.toString();
        setText(title);
        setToolTipText(title);

        // The shell is sized exactly to the background image so the window region set from that
        // image later matches the shell.
        setSize(image.getBounds().width, image.getBounds().height);
        
        setBackgroundImage(image);// 设置背景图
        // INHERIT_FORCE makes every child paint the parent's background, so the image shows
        // through all panels and labels.
        setBackgroundMode(SWT.INHERIT_FORCE);// 设置背景透明
        
        // BorderLayout places the tool strip at the top, loginPanel in the centre and the 45-pixel
        // button bar at the bottom.
        setLayout(new BorderLayout());
        
        toolPanel = new LoginToolPnael(this, SWT.DOUBLE_BUFFERED);
        toolPanel.setLayoutData(new BorderData(SWT.TOP, SWT.DEFAULT, 30));
        toolPanel.onRefresh();
        
        // loginPanel hosts formPanel normally and, during a login, the progress panel that
        // showLoadingPanel adds and formPanel is hidden.
        loginPanel = new KsEnableVisiblePanel(this, SWT.NONE);
        loginPanel.setLayoutData(new BorderData());
        GridLayout gridLayout = frameUtil.createGridLayout(1);
        loginPanel.setLayout(gridLayout);
        loginPanel.setBackgroundMode(SWT.INHERIT_FORCE);// 设置背景透明
        
        formPanel = new Composite(loginPanel, SWT.NONE);
        formPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gd = new GridLayout(2, false);
        // A 45-pixel top margin keeps the first input clear of the top strip.
        gd.marginTop = 45;
        gd.verticalSpacing = 8;
        formPanel.setLayout(gd);
        
        // Width in pixels shared by the three inputs; each is 185 by 29.
        int inputWeight = 185;
        
        // Company combo: Enter unlocks and logs in, and typed text changes re-enable the buttons
        // and wipe the user fields, since users belong to one company.
        compCombo = new LoginCombo(formPanel, SWT.NONE) {
            @Override
            public void onConfirm() {
                // setLocked(false) comes before doLogin because the login Job stops after
                // loginByHttpUrls whenever the controller is locked.
                loginController.setLocked(false);
                doLogin();
            }
            
            @Override
            public void onTextChanged(){
                onSourceChanged("公司修改");
                clearUserFields();
            }
        };
        
        // Reserves 31 pixels on the left and 30 on the right of the combo's inner area; the name
        // combo uses the same values so their text lines up.
        compCombo.setLeftArea(new Rectangle(0, 0, 31, 0));
        compCombo.setRightArea(new Rectangle(0, 0, 30, 0));
        GridData gdata = new GridData(inputWeight, 29);
        // The 120-pixel indent puts every input at the same x position inside the background
        // artwork.
        gdata.horizontalIndent = 120;
        compCombo.setLayoutData(gdata);
        // A MouseUp event means the item's delete image was clicked and event.data carries that
        // KSComboItem; any other event is a selection, which reloads the user list for the chosen
        // company.
        compCombo.init(SWT.NONE, R.long_loginId, new Listener() {
            
            public void handleEvent(Event event) {
                if (SWT.MouseUp == event.type) {//删除
                    KSComboItem comboItem = (KSComboItem) event.data;
                    removeCompany(comboItem.getValue());                    
                }
                else {
                    onSourceChanged("公司选择");
                    refreshUserCombo();
                }
            }
        });
        
        // Register link fills the second column next to the company combo.
        registerLink = projectGuiUtil.createLabelLink(formPanel, Messages.login_register);//注册
        
        nameCombo = new LoginCombo(formPanel, SWT.NONE) {            
            @Override
            public void onConfirm() {
                loginController.setLocked(false);
                doLogin();
            }
        };
        nameCombo.setLeftArea(new Rectangle(0, 0, 31, 0));
        nameCombo.setRightArea(new Rectangle(0, 0, 30, 0));
        gdata = new GridData(inputWeight, 29);
        // Spanning both columns keeps the password field and its link together on the next row.
        gdata.horizontalSpan = 2;
        gdata.horizontalIndent = 120;
        nameCombo.setLayoutData(gdata);
        nameCombo.init(SWT.NONE, R.long_loginName, new Listener() {
            
            public void handleEvent(Event event) {
                if (SWT.MouseUp == event.type) {//删除
                    KSComboItem comboItem = (KSComboItem) event.data;
                    removeUser(comboItem.getValue());
                }
                else {
                    onSourceChanged("登录名选择");
                    selectUser();
                }
            }
        });

        // The field is created and initialised with SWT.PASSWORD; pwdText is its inner Text, which
        // all later reads, writes and listeners use.
        KSText ksText = new KSText(formPanel, SWT.PASSWORD);
        
        ksText.setLeftBounds(new Rectangle(0, 0, 31, 0));
        ksText.setRightBounds(new Rectangle(0, 0, 10, 0));
        gdata = new GridData(inputWeight, 29);
        gdata.horizontalIndent = 120;
        ksText.setLayoutData(gdata);
        ksText.initText(R.long_loginPowd, SWT.PASSWORD);
        pwdText = ksText.getTextField();
        
        // Forgot-password link sits beside the password field in the second column.
        repwdLink = projectGuiUtil.createLabelLink(formPanel, Messages.base_pwd);
        
        Composite checkPanel = new Composite(formPanel, SWT.NONE);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 2;
        checkPanel.setLayoutData(gdata);
        
        // One column per check label; the 75-pixel left margin offsets the row under the inputs.
        GridLayout layout = new GridLayout(3, false);
        layout.marginLeft = 75;
        checkPanel.setLayout(layout);
        
        // The auto-run check starts from the registry: an entry under autoRunName whose path is
        // the application path, a backslash and processName.
        boolean isAutoRun=RegistUtil.isAutoRun(autoRunName, FileUtil.getAppPath()+"\\"+processName);        
        autoRunLabel = createCheckLabel(checkPanel, Messages.login_autorun,isAutoRun);//开机运行
        // Gives each check label keyboard use: Space toggles it, Enter presses the login button
        // and focus changes switch its hover image.
        bindKeyListeners(autoRunLabel);
        savePwdLabel = createCheckLabel(checkPanel, Messages.login_savepassword,false);//保存密码
        bindKeyListeners(savePwdLabel);
        autoLoginLabel = createCheckLabel(checkPanel, Messages.login_autologin,false);//自动登录
        bindKeyListeners(autoLoginLabel);
        
        Composite bottomPanel = new Composite(this, SWT.NONE);
        bottomPanel.setLayoutData(new BorderData(SWT.BOTTOM, SWT.DEFAULT, 45));
        gridLayout = new GridLayout(4, false);
        gridLayout.marginLeft = 15;
        gridLayout.marginRight = 20;
        gridLayout.horizontalSpacing = 40;
        bottomPanel.setLayout(gridLayout);
        
        // Growing filler label; with the second filler at the row's end it keeps the two buttons
        // centred in the four-column bar.
        projectGuiUtil.createLabel(bottomPanel).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        loginButton = new KSArrowBtn(bottomPanel, 0);
        loginButton.setLabel(Messages.login_login);//登录
        // Unlike the Enter handlers, this click calls doLogin without setLocked(false) first, so a
        // locked controller still stops the Job after loginByHttpUrls.
        loginButton.initImage(R.long_loginLong, new Listener() {
            
            public void handleEvent(Event event) {                
                doLogin();
            }
        });
        
        cancelButton = new KSArrowBtn(bottomPanel, 0);
        cancelButton.setLabel(Messages.login_cancel);//取消
        cancelButton.initImage(R.long_loginLong, new Listener() {
            
            public void handleEvent(Event event) {
                // During a login the cancel button greys itself and turns off auto-login; if the
                // controller is not yet locked it saves the current info and locks, which makes
                // the running Job stop after loginByHttpUrls returns.
                if (loggingIn) {
                    // 取消登录进程.
                    setButtonState(cancelButton, false);// 设置按钮为灰色,为不可操作
                    currentUser.setAutoLogin(false);
                    if (!loginController.isLocked()) {
                        loginController.saveLastLoginInfo(currentUser);// 保存上次登录的用户信息
                        loginController.setLocked(true);// 锁定,不自动登录
                    }
                }
                else {
                    // 锁定企业帐号,停止自动登录
                    if (KSUtil.isTrue((Boolean) autoLoginLabel.getData(KS.VALUE))) {
                        loginController.lock();
                        setButtonState(cancelButton, true);
                        setButtonState(loginButton, true);
                    }
                }
            }
        });
        
        Label label = projectGuiUtil.createLabel(bottomPanel);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Listeners are bound only now because their handlers refer to every widget created above.
        bindListeners();
        frameUtil.initShell(this);
        
        // The window outline is cut to the shape KSUtil.getRegion derives from the background
        // image.
        Region region = KSUtil.getRegion(image);
        setRegion(region);// 设置外形
        region.dispose();
        
        // reloadUsers runs before viewInitialized is set, so the text and selection events it
        // triggers are ignored by onSourceChanged and leave the buttons alone.
        reloadUsers();
        // Below 2000 units of space an error names the drive taken from the first character of the
        // root path, upper-cased; a root of c:/app gives C.
        if(myDao.driverDisplaySize()<2000){
        	String sysUnit=FileUtil.getRootPath().substring(0,1).toUpperCase();
		    KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(Messages.main_nodiskspace,sysUnit,sysUnit));
        }
        // From here on, edits in the form re-enable the login and cancel buttons.
        viewInitialized = true;
    }

    
    /**
     * 绑定相关的事件监听器
     */
    private void bindListeners() {        
        // On dispose the background image is freed and the login-only images are removed from the
        // shared registry; failures while removing are ignored.
        addDisposeListener(new DisposeListener() {
            
            public void widgetDisposed(DisposeEvent e) {
                if (image != null && !image.isDisposed()) {
                    image.dispose();
                }
                
                ImageRegistry imgRegistry = swtResources.getImgRegistry();
                if(imgRegistry!=null){
                    try{
                        imgRegistry.remove(R.long_loginLong);
                        imgRegistry.remove(R.long_del);
                        imgRegistry.remove(R.long_moveon_no);
                        imgRegistry.remove(R.long_moveon_sel);
                        imgRegistry.remove(R.long_normal_no);
                        imgRegistry.remove(R.long_normal_sel);
                    }
                    catch (Exception e2) {
                            
                    }
                }
            }
        });
        
        // 注册,忘记密码的超连接监听事件
        MouseClickListener mouseClickListener = new MouseClickListener() {
            
            @Override
            public void mouseClick(MouseEvent e) {
                Widget widget = e.widget;
                // The register link opens a fixed address when KS.is306regUrl is set, otherwise
                // the ks_regurl setting; nothing opens if the address is empty.
                if (widget.equals(registerLink)) {
                    String url = null;
                    // is306regUrl 时使用固定注册地址,否则使用配置的地址.
					if (KS.is306regUrl) {
						url = "http://shop.example/user360.php?act=register";
					} else {
						url = myDao.getBaseConfigValue("ks_regurl");
					}
                    if (KSUtil.isNotEmpty(url)) {
                        SWTUtil.programLaunchByIE(url);
                    }
                }
                else
                    if (widget.equals(repwdLink)) {
                        // The forgot-password link uses the ks_repwdUrl setting, also skipped when
                        // empty.
                        String url = myDao.getBaseConfigValue("ks_repwdUrl");
                        if (KSUtil.isNotEmpty(url)) {
                            SWTUtil.programLaunchByIE(url);
                        }
                    }
            }
        };
        registerLink.addMouseListener(mouseClickListener);
        repwdLink.addMouseListener(mouseClickListener);
        
        // Selecting all on focus lets typing replace a filled-in saved password in one go.
        pwdText.addFocusListener(new FocusAdapter() {
            
            public void focusGained(FocusEvent e) {
                pwdText.selectAll();
            }
        });
        
        // Enter released in the password field or on a check label unlocks and logs in; if Enter
        // also pressed the login button via getKeyListener, the loggingIn check in doLogin stops a
        // second login from starting.
        KeyAdapter keyAdapter = new KeyAdapter() {
            
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    loginController.setLocked(false);
                    doLogin();
                }
            }
        };
        pwdText.addKeyListener(keyAdapter);
        autoRunLabel.addKeyListener(keyAdapter);
        savePwdLabel.addKeyListener(keyAdapter);
        autoLoginLabel.addKeyListener(keyAdapter);
        
        // Hover images: entering a check label shows the highlighted variant matching its checked
        // state.
        MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
            
            public void mouseEnter(MouseEvent e) {
                Widget widget = e.widget;
                
                if (widget == autoRunLabel//开机运行
                        || widget == savePwdLabel//保存密码
                || widget == autoLoginLabel) {//自动登录
                    CLabel lbl = (CLabel) widget;
                    boolean isChecked = KSUtil.isTrue((Boolean) lbl.getData(KS.VALUE));
                    if (!isChecked) {
                        lbl.setImage(swtResources.getImage(R.long_moveon_no));
                    }
                    else {
                        lbl.setImage(swtResources.getImage(R.long_moveon_sel));
                    }
                }
            }
            
            // Coordinates are relative to the label, so the test area is x and y from 4 to the
            // width and height; for a 100 by 20 label an exit at (50,10) counts as still inside
            // and changes nothing, while the synthetic exit from focusLost at (0,0) restores the
            // normal image.
            public void mouseExit(MouseEvent e) {
                Widget widget = e.widget;
                Control ctrl = (Control) widget;
                org.eclipse.swt.graphics.Rectangle bounds = ctrl.getBounds();
                bounds.y = 4;
                bounds.x = 4;
                bounds.height = bounds.height - 4;
                bounds.width = bounds.width - 4;
                if (bounds.contains(e.x, e.y))
                        return;
                if (widget == autoRunLabel//开机运行
                        || widget == savePwdLabel//保存密码
                || widget == autoLoginLabel) {//自动登录
                    CLabel lbl = (CLabel) widget;
                    boolean isChecked = KSUtil.isTrue((Boolean) lbl.getData(KS.VALUE));
                    if (!isChecked) {
                        lbl.setImage(swtResources.getImage(R.long_normal_no));
                    }
                    else {
                        lbl.setImage(swtResources.getImage(R.long_normal_sel));
                    }
                }
            }
        };
        autoRunLabel.addMouseTrackListener(mouseTrackAdapter);
        savePwdLabel.addMouseTrackListener(mouseTrackAdapter);
        autoLoginLabel.addMouseTrackListener(mouseTrackAdapter);
        
        // Typing a login name re-enables the buttons and clears the password and both saved-login
        // checks, since they belonged to the previous name.
        nameCombo.addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent e) {
                onSourceChanged("登录名修改");
                clearPassword();
            }
        });
        
        pwdText.addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent e) {
                onSourceChanged("密码修改");
            }
        });
    }
    
    /**
     * 更新 开机运行服务 注册表信息
     */
    public void updateAutoRun(final boolean isRun) {
        // Runs in a Job to keep registry work off the UI thread; it registers the process name
        // from ProcessUtil or removes the entry, and on failure restores the stored check value to
        // !isRun and shows an error on the UI thread.
        Job autoRunJob = new Job("setAutoRun") {            
            protected IStatus run(IProgressMonitor monitor) {
                boolean isSucc = false;
                String autoRunName = "OnlineCS";
                String processName = ProcessUtil.getProcessName();
                if (isRun) {//true 运行服务, false,不运行
                    isSucc = RegistUtil.setAutoRun(autoRunName, processName);
                }
                else {
                    isSucc = RegistUtil.cancelAutoRun(autoRunName);
                }
                
                if (!isSucc) {
                    Display.getDefault().asyncExec(new Runnable() {
                        
                        public void run() {
                            autoRunLabel.setData(KS.VALUE, !isRun);
                        	KSPromptDialog.showErrorShort(getShell(), "修改开机运行失败！");
                        }
                    });
                }
                
                return Status.OK_STATUS;
            }
        };
        autoRunJob.schedule();
    }

    /**
     * Logs the event source and, once the view is built, turns both buttons back on.
     */
    private void onSourceChanged(String source){
        PrintInfoUtil.printTask("source:"+source+"  isInitView:"+viewInitialized);
        if(!viewInitialized){
            return;
        }
        setButtonState(loginButton, true);// 设置登录按钮为热按钮
        setButtonState(cancelButton, true);
    }
    
    /**
     * Queued with asyncExec so Job threads may call it too; runnables run in posting order, so the
     * last call wins. State 0 is used when enabling and 3 when disabling.
     */
    private void setButtonState(final KSArrowBtn button, final boolean enabled) {
        Display.getDefault().asyncExec(new Runnable() {
            
            public void run() {
                if (enabled) {
                    button.setState(0);
                }
                else {
                    button.setState(3);
                }
                button.setEnabled(enabled);
                
            }
        });
        
    }

    
    /**
     * 重载数据
     */
    private void reloadUsers() {
        // Empties both combos, then rebuilds the groups and the company list from the controller's
        // saved users.
        if( compCombo !=null ){
            compCombo.clearItems();
        }
        nameCombo.clearItems();
        
        // 上次登录的用户名和密码
        currentUser = loginController.getLastLoginInfo();
        List<LoginUserInfo> userInfoList = loginController.getLoginUserInfoList();//本地已经登录的用户
        this.userInfoList = userInfoList;
        userGroups.clear();
        compIds.clear();
        // Groups keep first-appearance order; saved users A in company 5, B in 7 and C in 5 give
        // compIds [5, 7], group 5 holding A and C, group 7 holding B.
        for (LoginUserInfo info : userInfoList) {
            Integer compId = info.getBaseCompId();
            List<LoginUserInfo> group = null;
            if (userGroups.containsKey(compId)) {
                group = userGroups.get(compId);
            }
            else {
                compIds.add(compId);
                group = new ArrayList<LoginUserInfo>();
                userGroups.put(compId, group);
            }
            group.add(info);
        }
        
        // Every company item gets the delete image, whose MouseUp reaches removeCompany through
        // the listener set up in buildView.
        for (Integer compId : compIds) {
            compCombo.addItem(null, compId.toString(), compId, R.long_del);
        }
        // With no last login everything is blanked, including the auto-run check, whose stored
        // value becomes false whatever the registry says.
        if (currentUser == null) {
            compCombo.selectItemByValue("");
            nameCombo.selectItemByValue("");
            pwdText.setText("");
            
            setCheckLabelState(savePwdLabel, false);
            setCheckLabelState(autoLoginLabel, false);            
            setCheckLabelState(autoRunLabel, false);  
            return;
        }
        Integer selectedComId = currentUser.getBaseCompId();
        // A last login without a company leaves the combos unselected and the check labels
        // unchanged.
        if( selectedComId==null ){
            return;
        }
        // refreshUserCombo then picks the user and password for this company, after which the two
        // checks are set again from currentUser.
        compCombo.selectItemByValue(KSUtil.getInteger(selectedComId));
        
        // 加载此公司下的所有用户.
        refreshUserCombo();
        
        boolean savePsw = KSUtil.isTrue(currentUser.isSavePsw());
        
        setCheckLabelState(savePwdLabel, savePsw);
        
        boolean autoLogin = KSUtil.isTrue(currentUser.isAutoLogin());
        
        setCheckLabelState(autoLoginLabel, autoLogin);
    }
    
    /**
     * args must hold at least three entries: an auto-login flag, a company ID and a login name,
     * any of which may be empty.
     */
    public void processArgs(String[] args) {
        // 激活;
        OS.SetWindowPos(this.handle, OS.HWND_TOPMOST, getLocation().x, getLocation().y, getBounds().width,
                getBounds().height, 0);
        setMinimized(false);
        this.open();
        setActive();
        OS.SetWindowPos(this.handle, OS.HWND_NOTOPMOST, getLocation().x, getLocation().y, getBounds().width,
                getBounds().height, 0);
        
        final String isAutoLogin = args[0];
        String compId = args[1];
        String loginName = args[2];
        
        if (KSUtil.isNotEmpty(compId)) {
            compCombo.selectItemByValue(KSUtil.getInteger(compId));
            setButtonState(loginButton, true);// 设置登录按钮为热按钮
            setButtonState(cancelButton, true);
            refreshUserCombo();
        }
        // The name is searched across all saved users, not only the chosen company, and the first
        // match is selected.
        if (KSUtil.isNotEmpty(loginName)) {
            if (null != userInfoList)
            for (LoginUserInfo info : userInfoList) {
                String userName = info.getUserName();
                if (userName != null && userName.equals(loginName)) {
                    nameCombo.selectItemByValue(info);
                    
                    setButtonState(loginButton, true);// 设置登录按钮为热按钮
                    setButtonState(cancelButton, true);
                    
                    selectUser();
                    break;
                }
            }
        }
        
        Boolean bIsAuto = KSUtil.getBoolean(isAutoLogin);
        // A non-empty first argument that is "-isAuto" or that KSUtil.getBoolean reads as false
        // unchecks auto-login.
        if (KSUtil.isNotEmpty(isAutoLogin) && ("-isAuto".equals(isAutoLogin) || !bIsAuto)) {
            // 取消自动登录
            setCheckLabelState(autoLoginLabel, false);
        }
        
        String autoLogin = KSUtil.getString(autoLoginLabel.getData(KS.VALUE));
        final boolean bIsLogin = KSUtil.isTrue(autoLogin);
        // A login is scheduled when the auto-login check is still on or the argument asked for it.
        if (bIsLogin || bIsAuto) {
            // After a 2-second delay the login is posted to the UI thread; the outer test needs
            // bIsLogin or bIsAuto, so one of the three branches always applies, and each unlocks
            // before calling doLogin.
            Job job = new Job("login") {
                
                protected IStatus run(IProgressMonitor monitor) {
                    Display.getDefault().asyncExec(new Runnable() {
                        
                        public void run() {
                            
                            if (KSUtil.isEmpty(isAutoLogin) && bIsLogin && !loginController.isLocked()) {
                                loginController.setLocked(false);// 解除锁定
                                doLogin();
                            }
                            else if (bIsAuto) { //直接登录程序.
                                loginController.setLocked(false);// 解除锁定
                                doLogin();
                            }
                            else if (bIsLogin) {
                                loginController.setLocked(false);// 解除锁定
                                doLogin();
                            }
                        }
                    });
                    return Status.OK_STATUS;
                }
            };
            job.schedule(2000);// 延迟2秒
        }
    }
    
    /**
     * 连接http服务器,验证用户的合法性;
     */
    private void doLogin() {
        
        // loggingIn is set at the end of the checks and by setLoadingVisible, so a second click or
        // Enter during a login returns here.
        if (loggingIn) {// 状态已经为正在"登录中",不允许再次登录
            return;
        }
        // 重置源数据库
        LocalDBCommonLangImpl.getInstance().setDbSource((PersonDBManySource)null);
        
        // 获取ID,用户名和密码
        Integer compId = KSUtil.getInteger(compCombo.getValue());
        // The value is a LoginUserInfo when picked from the list and plain text when typed.
        Object userValue = nameCombo.getValue();
        String userName = null;
        if (userValue instanceof LoginUserInfo) {
            userName = ((LoginUserInfo) userValue).getUserName();
        }
        else {
            userName = KSUtil.getString(userValue);
        }
        userName = KSUtil.getString(userName);
        // trimToNull turns blank input into null, so a name of spaces counts as missing; the
        // password is trimmed too, so " abc " is sent as "abc".
        userName = StringUtils.trimToNull(userName);
        String passWord = pwdText.getText().trim();
        passWord = StringUtils.trimToNull(passWord);
        // 验证是否有输入
        
        if (compId == null) {
            // Fields are checked in order company, user name, password; the first missing one gets
            // the same message and the focus.
            KSPromptDialog.showErrorShort(getShell(), Messages.login_err);
            compCombo.setFocus();
            return;
        }
        
        if (userName == null) {
            KSPromptDialog.showErrorShort(getShell(), Messages.login_err);
            nameCombo.setFocus();
            return;
        }
        if (passWord == null) {
            KSPromptDialog.showErrorShort(getShell(), Messages.login_err);
            pwdText.setFocus();
            return;
        }
        
        String str = FileUtil.getConfigPath()+ "/";
        String filePath = str + KSKey.CUSTOMERNAME;
        File file = new File(filePath);
        boolean ismyconfig = MySetupDao.newInstance().getBooleanBaseValue("myconfig");
        // When the CUSTOMERNAME file is absent and myconfig is off, more than one name found in
        // the config directory opens a choice dialog; confirming it ends the login before
        // loggingIn is set.
        if (!file.exists() && !ismyconfig){
        	List resultList = new ArrayList();
        	KSStringUtil.getFileNames(resultList, new File(str), false);
        	if(resultList.size() > 1){
                @SuppressWarnings("serial")
                KSConfirmDialog dialog1 = new KSConfirmDialog(verShell,Messages.login_prefieltip) {
                    @Override
                    public void setupContent() {
                    super.setupContent();
                    if (null != okButton) {
                            okButton.setLabel(Messages.login_account);
                    }
                    if (null != closeActionButton) {
                           closeActionButton.setLabel(Messages.login_tologin);
                    }
                    
                  }
                };	
        		dialog1.open();
        		if(dialog1.isConfirmed()){
        			loggingIn = false;
        			return;
        		}
        	}
        }
        // Set before any slow work so repeated triggers are refused from here on.
        loggingIn = true;
        
        Integer loginCompId = currentUser != null ? currentUser.getBaseCompId() : null;
        String loginUserName = currentUser != null ? currentUser.getUserName() : null;
        // A different company or name starts a fresh LoginUserInfo; with company 5 user li
        // remembered, entering 5 and wang gives a new object, while 5 and li updates the stored
        // entry in place.
        if( !compId.equals(loginCompId) || !userName.equals(loginUserName) ){
            currentUser = new LoginUserInfo();
        }
        
        currentUser.setCompId(compId);
        currentUser.setUserName(userName);
        currentUser.setPassWord(passWord);
        
        String autoLogin = KSUtil.getString(autoLoginLabel.getData(KS.VALUE));
        
        currentUser.setAutoLogin(KSUtil.isTrue(autoLogin));
        
        String savePwd = KSUtil.getString(savePwdLabel.getData(KS.VALUE));
        currentUser.setSavePsw(KSUtil.isTrue(savePwd));
        
        // Swaps the form for the progress panel, starts the animation, which also sets loggingIn,
        // and greys the login button.
        showLoadingPanel(loginPanel, currentUser.getUserName());        
        setLoadingVisible(true);
        setButtonState(loginButton, false);// 设置按钮为灰色,为不可操作
        
        Job job = new Job("login") {
            
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    
                    // A failed validation just returns; the finally block still brings the form
                    // back.
                    boolean isLogin = loginController.validateLoginInfo(currentUser);
                    if (!isLogin)
                            return Status.OK_STATUS;
					// syncExec makes the parent's children and the tray be disposed before the
					// HTTP login continues.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							Control[] childControls = verShell
									.getChildren();
							if (childControls != null
									&& childControls.length > 0) {
								for (int i = 0; i < childControls.length; i++) {
									Control bcontrol = childControls[i];
									if (bcontrol != null
											&& !bcontrol.isDisposed()) {
										bcontrol.dispose();
									}
								}
							}
							Tray tray = verShell.getDisplay().getSystemTray();
							if (null != tray && !tray.isDisposed()) {
								tray.dispose();
							}
						}
					});
                    
                    isLogin = loginController.loginByHttpUrls(LoginShell.this, currentUser);
                    
                    // 登录失败或已锁定,不再继续
                    if (!isLogin || loginController.isLocked()) {
                        return Status.OK_STATUS;
                    }
                    
                    // Cancel is greyed once the socket login starts, so it can no longer lock a
                    // login that is finishing.
                    setButtonState(cancelButton, false);
                    // 启动Socket
                    loginController.sendSocketLogin(1);
                    
                    // 打开主面板
                    Display.getDefault().asyncExec(new Runnable() { 
                        public void run() {
                            // Posted before the finally runnable, so the main shell opens and this
                            // shell closes first; the later restore then finds the progress panel
                            // disposed and skips it.
                            MainCtrl.getInstance().getMainShell().newOpen();
                            setLoadingVisible(false);
               				/*进度条结束*/
               				endProgressBar();
                            close();
                        }
                    });
                }
                catch (Throwable e) {
                    PrintInfoUtil.print("登录http服务器！",e);
                    ProcessUtil.removeServeInfo();
                    // A ServerException with message "1104" shows login_noresult, one with "1301"
                    // shows login_nopri, and anything else the default exception dialog; saved
                    // server info is cleared in every case.
                    if (e instanceof ServerException && "1104".equals(e.getMessage())) {
                        KSPromptDialog.showErrorShort(LoginShell.this, Messages.login_noresult);
                    }else if (e instanceof ServerException && "1301".equals(e.getMessage())) {
                        KSPromptDialog.showErrorShort(LoginShell.this, Messages.login_nopri);
                    }else {
                        KSPromptDialog.showExceptionDefault(LoginShell.this, e);
                    }
                }
                finally {
                    // Always queued, on success or failure: stops the animation, which resets
                    // loggingIn, ends the progress bar and, while the progress panel still exists,
                    // shows the form again with both buttons enabled.
                    Display.getDefault().asyncExec(new Runnable() {
                        
                        public void run() {
                            try {
                            	setLoadingVisible(false);
                   				/*进度条结束*/
                   				endProgressBar();
		               			if (progressPanel != null && !progressPanel.isDisposed()) {
                                    progressPanel.setVisible(false);
                                    formPanel.setVisible(true);
                                    loginPanel.layout();
                                    setButtonState(loginButton, true);// 设置登录按钮为可点击
                                    setButtonState(cancelButton, true);
                                }
                            }
                            catch (Exception e) {
                                PrintInfoUtil.print("=====登录http服务器！===finally==: ",e);
                            }
                        }
                    });
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }
    
    /**
     * 删除所选用的记录;
     * @param userValue 登录用户信息
     */
    private void removeUser(Object userValue) {
        // Removes the user from its company group and the saved list and persists the list; if it
        // was the user shown, the fields are blanked and a cleared last-login record is saved.
        final LoginUserInfo info = (LoginUserInfo) userValue;
        if (info == null) {
            return;
        }
        Integer compId = info.getBaseCompId();
        List<LoginUserInfo> group = userGroups.get(compId);
        if (group != null) {
            group.remove(info);
        }
        
        this.userInfoList.remove(info);// 删除登录名
        
        // 保存
        loginController.saveLoginUserInfoList(userInfoList);
        
        Object lastedValue = nameCombo.getValue();
        String lastedUser = lastedValue instanceof LoginUserInfo ? ((LoginUserInfo) lastedValue).getUserName() : KSUtil.getString(lastedValue);// 当前用户
        
        if (KSUtil.eq(info.getUserName(), lastedUser)) {
            nameCombo.selectItemByValue("");
            pwdText.setText("");
            
            currentUser.setUserName("");
            currentUser.setPassWord("");
            currentUser.setAutoLogin(false);
            currentUser.setSavePsw(false);
            loginController.saveLastLoginInfo(currentUser);
        }
        
        nameCombo.removeItemByValue(info);
        // Rebuilding the list afterwards picks the company's next user, or nothing if none is
        // left.
        refreshUserCombo(); // 加载此公司下的所有用户.
    }
    
    
    /**
     * Deletes a company and all its saved users, then rebuilds both combos from the controller.
     */
    private void removeCompany(Object compVal){
        Integer compId = KSUtil.getInteger(compVal);
        if( compId == null ){
            return ;
        }
                
        // compId is an Integer, so this calls remove(Object) and drops the value: [5, 7] minus 7
        // gives [5], not a removal by index.
        compIds.remove(compId);
        
        List<LoginUserInfo> infos = userGroups.remove(compId);
        if(infos!=null){
            userInfoList.removeAll(infos);
        }        
        // The list and current last login are saved first; if the deleted company was the one
        // selected, the last login is then saved as null.
        loginController.saveLoginUserInfoList(userInfoList);
        loginController.saveLastLoginInfo(this.currentUser);
        
        // Read before the item is removed so the comparison uses the company that was shown before
        // deletion.
        Integer lastedCompId = KSUtil.getInteger(compCombo.getValue());//当前公司ID,
        compCombo.removeItemByValue(compId);
        if (KSUtil.eq(compId, lastedCompId)) { //所选的公司记录idx
            // 公司所选行号为空,帐号密码也为空.
            loginController.saveLastLoginInfo(null);
            compCombo.selectItemByValue("");
            nameCombo.clearItems();
            
            nameCombo.selectItemByValue("");
            pwdText.setText("");
        }
        
        // reloadUsers reloads from the controller, so the combos reflect what was just saved.
        reloadUsers();
    }
    
    /**
     * 公司修改时清空用户信息
     */
    private void clearUserFields(){
       // Called when the company text is edited: the old company's users, password and saved-login
       // checks no longer apply.
       nameCombo.clearItems();
       nameCombo.selectItemByValue(""); 

       pwdText.setText("");
       
       setCheckLabelState(savePwdLabel, false);  
       setCheckLabelState(autoLoginLabel, false);
       
       setButtonState(loginButton, true);// 设置登录按钮为热按钮
    }
    
    /**
     * 选择一个用户, 加载用户的系统信息.
     */
    private void selectUser() {
        // Looks up the picked name in the selected company's group and fills the password and
        // checks from that stored entry.
        pwdText.setText("");//清空 密码
        
        Integer compId = KSUtil.getInteger(compCombo.getValue());
        
        Object userValue = nameCombo.getValue();
        // The combo value is read as a LoginUserInfo, the type refreshUserCombo adds items with.
        String userName = ((LoginUserInfo) userValue).getUserName();
        
        if (compId == null || KSUtil.isEmpty(userName)) {
            return;
        }
        
        List<LoginUserInfo> group = userGroups.get(compId);
        if (group == null) {
            return;
        }
        
        LoginUserInfo info = null;
        for (LoginUserInfo item : group) {
            if (userName.equals(item.getUserName())) {
                info = item;
                break;
            }
        }
        if( info ==null ){
            return;
        }
        // currentUser becomes the stored object itself, so a later doLogin with the same company
        // and name writes into that entry.
        currentUser = info;
        
        info = decryptPassword(info);
        
        String password = KSUtil.getString(info.getPassWord());
        pwdText.setText(password);

        boolean savePsw = KSUtil.isTrue(info.isSavePsw());
        setCheckLabelState(savePwdLabel, savePsw);
        
        boolean autoLogin = KSUtil.isTrue(info.isAutoLogin());
        
        setCheckLabelState(autoLoginLabel, autoLogin);
    }
    
    /**
     * 清空密码等信息;
     */
    private void clearPassword() {
        // Clears the password and both saved-login checks and re-enables the login button.
        pwdText.setText("");
            
        setCheckLabelState(savePwdLabel, false);        
        setCheckLabelState(autoLoginLabel, false);
        
        setButtonState(loginButton, true);// 设置登录按钮为热按钮
    }
    
    /**
     * 公司改变时,重载此公司下所有用户信息;
     */
    private void refreshUserCombo() {
        // Rebuilds the user list for the selected company; without a selected company the list
        // stays empty.
        nameCombo.clearItems();
        pwdText.setText("");
        
        Integer compId = KSUtil.getInteger(compCombo.getValue());
        LoginUserInfo selectUser=null;
        if (compId != null) {
            List<LoginUserInfo> group = userGroups.get(compId);
            
            if (group != null) {
                for (LoginUserInfo info : group) {
                    String userName = info.getUserName();                    
                    // Blank names are not listed; the first non-blank user becomes the default
                    // choice.
                    if(userName.trim().length()>0){
                        nameCombo.addItem(null, userName, info, R.long_del);
                        if(selectUser==null){
                        	selectUser=info;
                        }
                    }
                }
            }   
                       
            LoginUserInfo info  = null; 
            // The current user is kept when it belongs to this company; otherwise the first listed
            // user, or null if there is none, becomes currentUser. With currentUser in company 7
            // and group 5 holding " ", li and wang, the list shows li and wang and li is chosen.
            if(currentUser!=null && compId.equals(currentUser.getBaseCompId())){
                info  = currentUser;//设置密码等等
            }else{
				info = (LoginUserInfo) selectUser;
				currentUser = info;
            }
            if(info==null){
                return ;
            }
            nameCombo.selectItemByValue(info.getUserName());
            // Decrypts at most once per object before the password is shown.
            info = decryptPassword(info);
            String password = KSUtil.getString(info.getPassWord());
            pwdText.setText(password);
            boolean savePsw = KSUtil.isTrue(info.isSavePsw());
            setCheckLabelState(savePwdLabel, savePsw);
            
            boolean autoLogin = KSUtil.isTrue(info.isAutoLogin());
            setCheckLabelState(autoLoginLabel, autoLogin);
        }
    }
    
    /**
     * 显示正在登录的面板(自定义进度条)
     */
	private void showLoadingPanel(Composite parent, String userName) {
        // Each login rebuilds the progress panel; the previous one is disposed and loadingViewer
        // is replaced, so setLoadingVisible always targets the newest viewer.
        formPanel.setVisible(false);
        setButtonState(loginButton, false);
        setButtonState(cancelButton, true);
        
        if (progressPanel != null && !progressPanel.isDisposed()) {
            progressPanel.dispose();
        }
        progressPanel = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        progressPanel.setLayoutData(gd);
        GridLayout gl = new GridLayout(1, false);
        gl.marginTop = 50;
        // The later assignment wins, so the top margin is 6.
        gl.marginTop = 6;
        
        gl.marginLeft = 130;
        gl.marginRight = 20;
        progressPanel.setLayout(gl);
        
        // Empty labels filling vertical space above and below centre the user name, status text
        // and animation.
        Label userNameLabel = projectGuiUtil.createLabel(progressPanel);
        userNameLabel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        
        userNameLabel = projectGuiUtil.createLabel(progressPanel, SWT.NONE, userName);
        userNameLabel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
        
        projectGuiUtil.createLabel(progressPanel, SWT.NONE, Messages.login_setautorun)
                .setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
        
        userNameLabel.setForeground(swtResources.getColor(R.color_blue6));
        
        loadingViewer = new ImageViewer(progressPanel,  SWT.TRANSPARENT);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        loadingViewer.setLayoutData(gridData);
        
        userNameLabel = projectGuiUtil.createLabel(progressPanel);
        userNameLabel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        
        parent.layout();
    }
    
    /**
     * 显示或隐藏当前的登录状态动画;
     * @param visibleFlag true 显示登录进度条,isLogining--> ture; false 结束登录isLogining-->false
     */
    public void setLoadingVisible(final boolean visibleFlag) {
        // loggingIn changes at once at the end of this method, while the image change is queued on
        // the UI thread; on a disposed shell only the flag changes.
        PrintInfoUtil.print(" -begin::---show:"+visibleFlag+"  isLogining:"+loggingIn);
        if(!LoginShell.this.isDisposed()){
            getDisplay().asyncExec(new Runnable() {
                
                public void run() {
                    PrintInfoUtil.print(" ----show:"+visibleFlag);
                    if (loadingViewer == null || loadingViewer.isDisposed()) {
                        return;
                    }
                    try{
                        
                        if (visibleFlag) {
                            String path = SWTResourceManager.getDir()+swtResources.getImagePath(R.long_loading);
                            ImageLoader imageLoader = new ImageLoader();
                            ImageData[] imageDatas = imageLoader.load(path);
                            PrintInfoUtil.print(" ----imageDatas:"+imageDatas.length);
                            // A file with no frames leaves the viewer as it is, one frame is shown
                            // as a still image, and several run as an animation using the loader's
                            // repeat count.
                            if (imageDatas.length == 0)
                                    return;
                        
                            if (imageDatas.length == 1) {
                                loadingViewer.setImageData(imageDatas[0]);
                            }
                            else {
                                loadingViewer.setAnimation(imageDatas, imageLoader.repeatCount);
                            }
                        }
                        else {
                            // Hiding clears the viewer's image instead of disposing it, so it can
                            // be shown again.
                            loadingViewer.setImageData((ImageData) null);
                        }
                        loadingViewer.getParent().layout();
        
                    }
                    catch (Exception e) {
                    	PrintInfoUtil.print(e);
                    }
                }
            });
        }
        this.loggingIn = visibleFlag;
    }
    
    /**
     * 创建自定义选项框
     * @param comp 父面板
     * @param text 显示文字
     * @param visibleFlag 初始是否选中
     * @return 选项框
     */
    private CLabel createCheckLabel(Composite comp, final String text, boolean visibleFlag) {
        // The side effects below are chosen by comparing the label text with the message strings,
        // so each check label must have distinct text.
        final CLabel label = projectGuiUtil.createCLabel(comp, SWT.NONE, text);
        label.setData(KS.VALUE, visibleFlag);
        
        Color color = swtResources.getColor(R.color_blue6);
        setCheckLabelState(label, visibleFlag);
        label.setForeground(color);
        
        label.addMouseListener(new MouseClickListener() {
            
            @Override
            public void mouseClick(MouseEvent e) {
                CLabel lbl = (CLabel) e.widget;
                boolean isChecked = KSUtil.isTrue((Boolean) lbl.getData(KS.VALUE));
                
                // The click toggles the stored value and image first; the branches below read the
                // new value.
                setCheckLabelState(lbl, !isChecked);
                
                PrintInfoUtil.print("------str: ----" + "LOGIN_AUTOLOGIN".equals(text) + " str: " + text + "  : " + visibleFlag);
                // Checking auto-login also checks save-password; unchecking it leaves
                // save-password alone.
                if (Messages.login_autologin.equals(text)) {//自动登录
                    boolean toAuto = KSUtil.isTrue((Boolean) lbl.getData(KS.VALUE));
                    if (toAuto) {
                        setCheckLabelState(savePwdLabel, toAuto);
                    }                        
                }
                else
                    if (Messages.login_savepassword.equals(text)) {//保存密码
                        // visibleFlag is the value the label was created with; savePwdLabel is
                        // created with false, so clicking it always unchecks auto-login.
                        setCheckLabelState(autoLoginLabel, visibleFlag);
                    }
                    else
                        if (Messages.login_autorun.equals(text)) {//开机运行
                            // Auto-run changes go to MainCtrl with the new checked state.
                            MainCtrl.getInstance().setAutoRun(KSUtil.isTrue((Boolean) lbl.getData(KS.VALUE)));
                        }
            }
        });
        
        return label;
    }
    
    /**
     * Stores the state and the matching normal image; null or disposed labels are ignored, so it
     * is harmless during teardown.
     */
    private void setCheckLabelState(CLabel lbl, boolean b) {
        if(lbl  != null && !lbl.isDisposed()){
            lbl.setData(KS.VALUE, b);
            if (b) {
                lbl.setImage(swtResources.getImage(R.long_normal_sel));
            }
            else {
                lbl.setImage(swtResources.getImage(R.long_normal_no));
            }
        }
    }
    
    /**
     * 绑定键盘、焦点和切换监听器
     */
    private void bindKeyListeners(Control c) {
        // The same shared listener instance is registered for key, focus and traverse events.
        c.addKeyListener(getKeyListener());
        c.addFocusListener(getKeyListener());
        c.addTraverseListener(getKeyListener());
    }
    
    private KeySelectListenter keySelectListener;

    
    /**
     * Created once and shared by all check labels; it adds Enter, which sends a MouseUp to the
     * login button on top of the base behaviour.
     */
    private KeySelectListenter getKeyListener() {
        if (keySelectListener == null) {
            keySelectListener = new KeySelectListenter() {
                @Override
                public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
                    super.keyPressed(e);
                    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                        loginButton.notifyListeners(SWT.MouseUp, null);
                    }
                };
            };
        }
        
        return keySelectListener;
    }
    
    /**
     * Space fires a MouseUp on the focused widget, and focus gain or loss fire MouseEnter or
     * MouseExit so the hover images follow keyboard focus; keyTraversed keeps doit true so Tab
     * still moves on.
     */
    private static class KeySelectListenter extends KeyAdapter implements TraverseListener, FocusListener {
        
        @Override
        public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.SPACE) {
                e.widget.notifyListeners(SWT.MouseUp, null);
            }
        };
        
        public void focusLost(FocusEvent e) {
            e.widget.notifyListeners(SWT.MouseExit, null);
        }
        
        public void focusGained(FocusEvent e) {
            e.widget.notifyListeners(SWT.MouseEnter, null);
        }
        
        public void keyTraversed(TraverseEvent e) {
            e.doit = true;
        }
    }
    
	/* 启动进度条结束 */
    public void endProgressBar() {
    	// Stops the progress task when one is set, otherwise does nothing; errors are only
    	// printed.
    	try{
	        PrintInfoUtil.print("LoginShell setBarEnd---------------");
	        if (null != progressTask) {
	           progressTask.setRunning(false);
	        }
        }catch (Exception e) {
        	PrintInfoUtil.print(e);
		}
    }
    
    // 解密
    private LoginUserInfo decryptPassword(LoginUserInfo info) {
        // Only entries flagged by isIs3Des and not yet decrypted here are decrypted. An empty password stays empty. If
        // decrypt throws, setPassWord is skipped and the stored value stays as it was.
        if (info.isIs3Des() && !decryptedUsers.containsKey(info)) {
            String password = "";
            try {
                password = KSUtil.getString(info.getPassWord());
                if (!"".equals(password)) {
                    password = pwdCipher.decrypt(password);
                }
                info.setPassWord(password);
                // Decrypted text is written back into the same object, so the identity mark keeps
                // it from being decrypted a second time as if it were still cipher text.
                decryptedUsers.put(info, Boolean.TRUE);
            }
            catch (Exception e) {
                PrintInfoUtil.print("解密出错 pawd: ", e);
            }
        }
        return info;
    }
    

    /**
	 * 设置背景图片
	 */
    public void changeBackground(String path) {
        // Null or empty paths are ignored; the old image is disposed before the new one is set,
        // while the size and window outline stay as buildView left them.
        if(path==null || "".equals(path)){
            return ;
        }
        if(image!=null && !image.isDisposed()){
            image.dispose();
        }
        image = new Image(getDisplay(),path);
        setBackgroundImage(image);
    }

    /**
     * ResourceUiInterface callback with nothing to refresh here.
     */
    @Override
    public void refreshSkin() {
        
    }

    /**
     * ResourceUiInterface callback; data is loaded by buildView and reloadUsers instead.
     */
    @Override
    public void initData() {
        
    }

    /**
     * Nothing is saved here, so this always reports false.
     */
    @Override
    public boolean saveOrUpate() {
        return false;
    }
}
