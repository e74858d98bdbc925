/*
 * Runs a custom-painted SWT login window with company and login-name combos, a password field, an
 * optional dynamic-code field, option checkboxes and a Login/Cancel button. The loginArea paint
 * listener draws the input rows and recomputes the rectangles that position the real text controls
 * and that the mouse handlers hit-test. Remembered users come from loginCtrl and are grouped by
 * company ID in userInfoMap and compIdList to fill the two combos. doLogin checks the inputs on
 * the UI thread, runs the HTTP login in a background Job, and sends widget changes back through
 * syncExec and asyncExec; on success it opens the main shell and disposes this one. The config
 * flags LOGINDYNAMIC and a_dy_e together decide whether the dynamic-code row and the extra 30
 * pixels of height are shown.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.JdkVersion;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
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
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSComboItem;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSTCefBrowser;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.Widget;

/**
 * Top-level login window that owns every widget and all form state; initShell must run once after
 * construction and before the window is used, because the constructor creates no controls.
 */
public class LoginShell2016 extends Shell implements ResourceUiInterface {

	// 登陆控制器
	private LoginCtrl loginCtrl;
	/**
	 * Stays false while initShell builds and fills the form, so enableLogin ignores the modify and
	 * select events that loadUsers triggers; it is set true once setup is done.
	 */
	private boolean initView = false;

	/**
	 * Fallback background, relative to SWTResourceManager.getDir(), used when the configured skin
	 * file is absent, empty or fails to load.
	 */
	public final String loginBackPath = "/skin/icon/loginback.png";
	private KSVerShell verShell;
	// 工具带
	private LoginToolPanel2016 toolPanel;
	private LoginBtn2016 loginButton;
	private LoginBtn2016 okButton;

	// 背景图
	private Image backgroundImage;
	/**
	 * Name under which RegistUtil.isAutoRun looks up the start-with-system entry.
	 */
	private String appName = "OnlineCS";
	// 记住的公司ID列表
	private List<String> compIdList = new ArrayList<String>();

	// 记住的用户信息列表
	private Map<String, List<LoginUserInfo>> userInfoMap = new HashMap<String, List<LoginUserInfo>>();
	/**
	 * Remembered users as returned by loginCtrl; removeUser and removeCompany edit this same list
	 * and pass it back to saveLoginUserInfoList.
	 */
	private List<LoginUserInfo> userInfos;
	// 记录的当前显示的用户信息
	private LoginUserInfo curUserInfo;
	// 密码加密类
	private LoginPawd loginPawd;
	// 是否正在登陆
	private boolean logining = false;

	// 背景
	private String backgroundPath;
	/**
	 * Taken from the placement rectangle of R.login_back; the full height is used only when the
	 * dynamic-code row is shown, otherwise the shell is 30 pixels shorter.
	 */
	private int shellWidth;
	private int shellHeight;

	// 公司ID图标
	private Rectangle comIdRect;
	/**
	 * Image key drawn behind the company field; mouse handlers swap in the hover variant and
	 * resetHover restores this default on every mouse event.
	 */
	private String comIdImage = R.login_comid;
	// 下拉列表的箭头
	private Rectangle comIdArrowRect;
	/**
	 * The arrow has three states: normal, hover (login_arrowEnter) and open (login_arrowDow);
	 * resetHover and the move handler leave the open state untouched, so it persists while the
	 * popup shows.
	 */
	private String comIdArrowImage = R.login_arrow;
	// 公司输入框
	private Rectangle comIdTextRect;
	/**
	 * Set to null by the dispose listener, which is why loadUsers checks it before clearing.
	 */
	private LoginCombo2016 comIdCombo;

	// 用户名图标
	private Rectangle loginNameRect;
	private String loginNameImage = R.login_name;
	/**
	 * Like the other text rectangles, created by the paint listener on first paint and then
	 * changed in place, so references held elsewhere, such as lastFocusRect, stay comparable by
	 * identity.
	 */
	private Rectangle loginNameTextRect;
	// 下拉列表的箭头
	private Rectangle loginNameArrowRect;
	private String loginNameArrowImage = R.login_arrow;
	// 选择的用户输入框
	private LoginCombo2016 loginNameCombo;

	// 密码图标
	private Rectangle pwdRect;
	/**
	 * Switches between login_pwd and login_pwdEnter, and, when the dynamic row is hidden, the
	 * login_pwdNew and login_pwdEnterNew variants that drawInputs substitutes.
	 */
	private String pwdImage = R.login_pwd;
	// 密码输入框
	private Text pwdText;
	/**
	 * While this equals Messages.pc_pwd and the field is empty and not hovered, drawInputs paints
	 * the hint itself and moves pwdText off-screen.
	 */
	private String pwdHint = Messages.pc_pwd;
	private Rectangle pwdTextRect;

	// 动态口令
	private Rectangle dynamicRect;
	private String dynamicImage = R.login_dynamic;
	/**
	 * Same placeholder rule as pwdHint, applied to the dynamic-code row.
	 */
	private String dynamicHint = Messages.pc_dynamic;
	// 动态口令输入框
	private Text dynamicText;
	private Rectangle dynamicTextRect;

	/**
	 * Custom-painted surface; every hit-test rectangle is in its coordinate space, and mouse
	 * events from child controls are mapped into it before testing.
	 */
	private Composite loginArea;

	// 自动登陆，运行在启动时自动执行
	private LoginCheck2016 autoRunCheck;
	/**
	 * Shown only when LOGINDYNAMIC is true, in the cell where autoRunCheck is shown otherwise; its
	 * checked state is persisted as a_dy_e.
	 */
	private LoginCheck2016 dynamicCheck;
	// 保存密码，自动登陆
	private LoginCheck2016 savePswCheck;
	/**
	 * Coupled with savePswCheck: checking auto-login also checks save-password, and unchecking
	 * save-password clears auto-login.
	 */
	private LoginCheck2016 autoLoginCheck;

	/**
	 * Holds loginArea and checkPanel, and later progressPanel and authCodeCtrl; the views are
	 * swapped by toggling visibility and calling layout.
	 */
	private KsEnableVisiblePanel mainPanel;
	private Composite checkPanel;

	/**
	 * Supplied by showVerifyCode and fired with a null event once a verification code has been
	 * entered, so the listener must not read the event.
	 */
	private Listener verifyListener;
	/**
	 * Text rectangle that last received a hint or focus; compared by reference to decide which
	 * field's placeholder to restore.
	 */
	private Rectangle lastFocusRect;
	/**
	 * Recreated for every login attempt by showAutoRunProgress, which disposes the previous one
	 * first.
	 */
	private Composite progressPanel;

	private LoginAuthCode2016 authCodeCtrl;
	/**
	 * Set by showVerifyCode while a login attempt runs; the restore step queued by doLogin reads
	 * it to keep the verification view instead of the form, then clears it.
	 */
	private boolean authCodeShown;

	private Rectangle registerRect;
	/**
	 * Hover flag for the register link, 0 or 1; resetHover clears it, the move handler sets it,
	 * and the paint listener picks the link color from it.
	 */
	private int registerHover = 0;// 0 ：不高亮,1：高亮
	private Rectangle changePwdRect;

	private int changePwdHover = 0;// 0 ：不高亮,1：高亮
	private Rectangle howToRect;
	private int howToHover = 0;// 0 ：不高亮,1：高亮
	/**
	 * Icon key for the presence status drawn under the logo; setStatus keeps it in step with
	 * status.
	 */
	private String statusImage = R.long_online;
	/**
	 * Presence status: 1 online, 2 busy, 3 leave, as set by setStatus; it is sent with the socket
	 * login.
	 */
	private int status = 1;
	/**
	 * Clickable area around the status icon, 2 pixels larger on each side, recomputed on every
	 * paint.
	 */
	private Rectangle logoRect;
	private LoginToolTip toolTip;
	private Menu statusMenu;
	private MenuItem onlineItem;
	private MenuItem busyItem;
	private MenuItem leaveItem;

	/**
	 * Single listener shared by every control passed to addKeyListeners, created on first use.
	 */
	private KeySelectListenter keySelectListener;

	// 背景皮肤路径
	private String skinPath = null;

	/**
	 * Only stores its collaborators; the shell is created on the display of perShell rather than
	 * as its child, and has no controls until initShell runs.
	 */
	public LoginShell2016(KSVerShell perShell, int style, LoginCtrl lgnctrl) {
		super(perShell.getDisplay(), style);
		loginCtrl = lgnctrl;
		this.verShell = perShell;
	}

	/**
	 * Builds the window in a fixed order: resources and title, size, tool panel, controls,
	 * listeners, centering and rounded region, then remembered users; initView is raised only at
	 * the end.
	 */
	public void initShell() {

		loginPawd = new LoginPawd();
		int pid = 0;
		// 设置进程名，用于清理
		try {
			// Names the running process after its pid; failures are only logged and setup
			// continues.
			pid = ProcessUtil.getPid();
			String proName = SystemProcess.processData(pid);
			ProcessUtil.setProcessName(proName);
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		// 登陆界面背景
		skinPath = FileUtil.getImagePath() + "/" + myDao.getBaseConfigValue("LOGINLOGO2016") + ".png";
		// The skin path is the LOGINLOGO2016 config value plus .png, looked up in the image
		// folder.
		File skinFile = new File(skinPath);
		// A missing or zero-length file is skipped and a load failure is swallowed, leaving
		// backgroundImage null so the fallback below applies.
		if (skinFile.exists() && skinFile.length() > 0L) {
			try {
				backgroundImage = new Image(getDisplay(), skinPath);
			} catch (Exception e) {
			}
		}
		// binfo_gc supplies both the shell size and the background path that the dispose listener
		// later removes from the image registry.
		KSGcFrom binfo_gc = swtResources.getLoginGcFrom(R.login_back, null);
		// Falls back to the bundled background and clears LOGINLOGO2016 in config.
		if (backgroundImage == null || backgroundImage.isDisposed()) {
			skinPath = SWTResourceManager.getDir() + loginBackPath;
			backgroundImage = new Image(getDisplay(), skinPath);
			myDao.saveBaseConfigValue("LOGINLOGO2016", "");
		}
		// 图标
		setImage(swtResources.getImage(R.main_kslogo));
		// 标题栏图标
		setImages(new Image[] { swtResources.getImage(R.main_ks16), swtResources.getImage(R.main_ks32) });
		// The same text is used as title and tooltip; when KS.isconoleShow is set the major Java
		// version is appended in brackets.
		StringBuffer title = new StringBuffer();
		title.append(Messages.main_title).append(" ").append("7.09.46");
		int jdkv = JdkVersion.getMajorJavaVersion();
		if (KS.isconoleShow) {
			title.append(" [").append(jdkv).append("]");
		}
		if (18 == jdkv) {
			KS.CURBIT = "x64";
		}
		String titl = title.toString();
		setText(titl);
		setToolTipText(titl);

		backgroundPath = SWTResourceManager.getDir() + binfo_gc.getPath();
		// 设置大小
		Rectangle bound = binfo_gc.getPlace();
		// Shell size comes from the placement rectangle of binfo_gc.
		shellHeight = bound.height;
		shellWidth = bound.width;

		//取动态口令开关
		boolean dynamicSwitch = myDao.getBooleanBaseValue("LOGINDYNAMIC");
		// The dynamic-code row needs both the LOGINDYNAMIC switch and the a_dy_e choice; the same
		// pair is tested again in the paint listener, doLogin and the mouse handlers.
		if (myDao.getBooleanBaseValue("a_dy_e") && dynamicSwitch) {
			setSize(shellWidth, shellHeight);
		} else {
			setSize(shellWidth, shellHeight - 30);
		}

		setBackgroundImage(backgroundImage);
		// INHERIT_FORCE makes child controls show the shell's background image behind them.
		setBackgroundMode(SWT.INHERIT_FORCE);

		setLayout(frameUtil.createGridLayout(1));

		toolPanel = new LoginToolPanel2016(this, SWT.DOUBLE_BUFFERED);
		GridData gd_tool = new GridData(GridData.FILL_HORIZONTAL);
		// Reserves a fixed 126-pixel band at the top for the tool panel.
		gd_tool.heightHint = 126;
		toolPanel.setLayoutData(gd_tool);
		toolPanel.setupListeners();

		// createControls must run before addListeners, which attaches handlers to loginArea, both
		// combos and the text fields created here.
		createControls(this);//创建控件
		addListeners();//添加监听

		frameUtil.centerShell(getShell());
		// Must follow setSize, because the region is cut from the current bounds.
		applyRoundRegion();

		// Runs after the controls exist since it fills the combos and checkboxes; initView is
		// still false, so the resulting modify events leave the login button alone.
		loadUsers();

		// If driverDisplaySize reports under 2000, a prompt names the drive letter taken from the
		// first character of the root path, upper-cased.
		if (myDao.driverDisplaySize() < 2000) {
			String driverText = FileUtil.getRootPath().substring(0, 1).toUpperCase();
			KSPromptDialog.showPrompt(this.getShell(), KSUtil.getPromptingString(Messages.main_nodiskspace, driverText, driverText));
		}

		frameUtil.initShell(this);
		// 登录界面设置完成
		initView = true;
		// Starts the embedded browser runtime on a background job so the window isn't held up; any
		// Throwable is logged and ignored.
		new Job("initCefBrowser") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KSTCefBrowser.getCefApp();
				} catch (Throwable e) {
					PrintInfoUtil.print("初始化谷歌浏览器", e);

				}

				return Status.OK_STATUS;
			}
		}.schedule();

	}

	/**
	 * 加载用户信息
	 */
	private void loadUsers() {
		// Restores the saved presence status; values below 1 become 1 (online).
		int status = myDao.getIntBaseValue("loginStatus");
		if (status < 1) {
			status = 1;
		}
		setStatus(status);
		if (comIdCombo != null) {
			comIdCombo.clearItems();
		}
		// Both combos are emptied before refilling, so repeated calls, as from removeCompany,
		// don't duplicate items.
		loginNameCombo.clearItems();

		curUserInfo = loginCtrl.getLastLoginInfo();// 获取最后一次登陆的用户信息
		userInfos = loginCtrl.getLoginUserInfoList();//获取用户信息列表

		userInfoMap.clear();
		compIdList.clear();

		// Groups users by company ID string, keeping first-seen order in compIdList. Example:
		// users A@100, B@200, C@100 give compIdList [100, 200] and userInfoMap 100 to [A, C], 200
		// to [B].
		for (LoginUserInfo ui : userInfos) {
			String compId = ui.getCompIdStr();
			List<LoginUserInfo> usList = null;
			if (userInfoMap.containsKey(compId)) {
				usList = userInfoMap.get(compId);
			} else {
				compIdList.add(compId);
				usList = new ArrayList<LoginUserInfo>();//key:compIdStr，value:用户列表
				userInfoMap.put(compId, usList);
			}
			usList.add(ui);
		}

		// 显示所有上次登录过的公司ID
		for (String compId : compIdList) {
			// Each company item carries its ID string as value and a delete icon.
			comIdCombo.addItem(null, compId.toString(), compId, R.long_del);
		}
		// 如果为空则显示的公司ID不存在
		if (curUserInfo == null) {
			// 把焦点定位显示的公司ID
			comIdCombo.selectItemByValue("");
			// No last login: the form is emptied, both combos show grey placeholders with
			// tooltips, and every checkbox is cleared.
			comIdCombo.setFocus();
			loginNameCombo.selectItemByValue("");
			// 密码框为空
			pwdText.setText("");
			// 显示的公司ID
			showTip(loginArea, comIdCombo.getTextField(), Messages.pc_companyid, Messages.pc_companyidtip, comIdTextRect, true);
			// 显示的输入名
			showTip(loginArea, loginNameCombo.getTextField(), Messages.pc_loginname, Messages.pc_loginnametip, loginNameTextRect, true);
			savePswCheck.setChecked(false);
			autoLoginCheck.setChecked(false);
			autoRunCheck.setChecked(false);
			if (dynamicCheck != null) {
				dynamicCheck.setChecked(false);
			}

			return;
		} else {
			// A last login without a base company ID gets only the tips; the checkboxes keep their
			// state.
			if (curUserInfo.getBaseCompId() == null) {
				// 显示的公司ID
				showTip(loginArea, comIdCombo.getTextField(), Messages.pc_companyid, Messages.pc_companyidtip, comIdTextRect, true);
				// 显示的输入名
				showTip(loginArea, loginNameCombo.getTextField(), Messages.pc_loginname, Messages.pc_loginnametip, loginNameTextRect, true);
				return;
			} else {
				// Selecting the company lets loadCompanyUsers keep curUserInfo, since its company
				// matches, and fill the decrypted password and checkboxes from it.
				comIdCombo.selectItemByValue(curUserInfo.getCompIdStr());
				// 自动加载登陆名
				loadCompanyUsers();
				boolean sp = KSUtil.isTrue(curUserInfo.isSavePsw());
				// 保存密码
				savePswCheck.setChecked(sp);
				// 自动登陆
				autoLoginCheck.setChecked(KSUtil.isTrue(curUserInfo.isAutoLogin()));
				// 显示工具区的
				if (toolPanel != null) {
					toolPanel.setUserInfo(curUserInfo);
				}
			}
		}
	}

	/**
	 * 创建登陆界面控件
	 */
	private void createControls(Shell shell) {
		// proName is used again below to build the executable path for the start-with-system
		// check.
		String proName = null;
		try {
			int pid = ProcessUtil.getPid();
			proName = SystemProcess.processData(pid);
			ProcessUtil.setProcessName(proName);
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		// mainPanel fills the shell under the tool panel; loginArea takes its remaining space.
		mainPanel = new KsEnableVisiblePanel(shell, SWT.NONE);
		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		mainPanel.setLayout(gridLayout);
		mainPanel.setBackgroundMode(SWT.INHERIT_FORCE);

		loginArea = new Composite(mainPanel, SWT.DOUBLE_BUFFERED);

		loginArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Width and indents here only give the initial layout; the paint listener resets each
		// field's bounds to its text rectangle on every paint.
		int unitWidth = 160;
		comIdCombo = new LoginCombo2016(loginArea, SWT.NONE) {
			@Override
			public void onEnterPressed() {
				// Enter in the company field unlocks the controller, resets the arrow image and
				// starts a login.
				loginCtrl.setLocked(false);
				comIdArrowImage = R.login_arrow;
				doLogin();
			}

			@Override
			public void onTextModified() {
				// Editing the company ID invalidates the remembered user, password and checkboxes,
				// so the rest of the form is reset.
				enableLogin("公司修改");
				// 清空用户登陆表信息
				resetLoginForm();
				getTextField().setForeground(swtResources.getColor(R.color_black17));
			}

			@Override
			public boolean setPopupVisible(boolean visible) {
				// Opening swaps in the open arrow; closing restores it and reloads the users of
				// whatever company is now entered.
				boolean result = super.setPopupVisible(visible);
				if (visible && result) {
					comIdArrowImage = R.login_arrowDow;
				} else {
					comIdArrowImage = R.login_arrow;
					loadCompanyUsers();
				}
				loginArea.redraw();
				return result;
			}
		};
		comIdCombo.setLeftArea(new Rectangle(0, 0, 0, 0));
		comIdCombo.setRightArea(new Rectangle(0, 0, 0, 0));
		GridData gd = new GridData(unitWidth, 29);
		gd.horizontalIndent = 127;
		comIdCombo.setLayoutData(gd);

		comIdCombo.setBackground(swtResources.getColor(R.color_white));
		// In the item listener a MouseUp carries the clicked KSComboItem in data and removes that
		// company; any other event type counts as a selection.
		comIdCombo.create(SWT.NONE, R.login_comid, new Listener() {
			public void handleEvent(Event arg0) {
				if (SWT.MouseUp == arg0.type) {
					KSComboItem sel = (KSComboItem) arg0.data;
					removeCompany(sel.getValue());
				} else {
					enableLogin("公司选择");
					loadCompanyUsers();
				}
				comIdArrowImage = R.login_arrow;
			}
		});

		// Null on first creation, before any paint; real bounds come later from the paint
		// listener.
		if (comIdTextRect != null) {
			comIdCombo.setBounds(comIdTextRect);
		}

		addKeyListeners(comIdCombo.getTextField());

		// 选择用户名
		loginNameCombo = new LoginCombo2016(loginArea, SWT.NONE) {
			@Override
			public void onEnterPressed() {
				loginCtrl.setLocked(false);
				loginNameArrowImage = R.login_arrow;
				doLogin();
			}

			@Override
			public void onTextModified() {
				// Changing the login name clears the password and both save options, since they
				// belonged to the previously shown user.
				getTextField().setForeground(swtResources.getColor(R.color_black17));
				enableLogin("登录名修改");
				clearPassword();
			}

			@Override
			public boolean setPopupVisible(boolean visible) {
				boolean result = super.setPopupVisible(visible);
				if (visible && result) {
					loginNameArrowImage = R.login_arrowDow;
				} else {
					loginNameArrowImage = R.login_arrow;
				}
				loginArea.redraw();
				return result;
			}
		};
		loginNameCombo.setLeftArea(new Rectangle(0, 0, 0, 0));
		loginNameCombo.setRightArea(new Rectangle(0, 0, 0, 0));
		loginNameCombo.setBackground(swtResources.getColor(R.color_white));
		GridData gd2 = new GridData(unitWidth, 29);
		gd2.horizontalSpan = 2;
		gd2.horizontalIndent = 127;
		loginNameCombo.setLayoutData(gd2);
		// A MouseUp on an item removes that remembered user, whose value is a LoginUserInfo; other
		// events load the selected user's saved password and options.
		loginNameCombo.create(SWT.NONE, R.long_loginName, new Listener() {
			public void handleEvent(Event arg0) {
				if (SWT.MouseUp == arg0.type) {
					KSComboItem sel = (KSComboItem) arg0.data;
					removeUser(sel.getValue());
				} else {
					enableLogin("登录名选择");
					loadSelectedUser();
				}
				loginNameArrowImage = R.login_arrow;
			}
		});

		addKeyListeners(loginNameCombo.getTextField());

		if (loginNameTextRect != null) {
			loginNameCombo.setBounds(loginNameTextRect);
		}

		// Masked field limited to 15 characters.
		pwdText = new Text(loginArea, SWT.PASSWORD);
		pwdText.setTextLimit(15);
		pwdText.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		pwdText.setBackground(swtResources.getColor(R.color_white));

		if (pwdTextRect != null) {
			pwdText.setBounds(pwdTextRect);
		}
		addKeyListeners(pwdText);

		// 动态口令
		boolean ldyb = myDao.getBooleanBaseValue("LOGINDYNAMIC");
		// Created whether or not dynamic codes are on; when hidden it is moved off-screen rather
		// than disposed.
		dynamicText = new Text(loginArea, SWT.NONE);
		dynamicText.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		dynamicText.setBackground(swtResources.getColor(R.color_white));
		if (dynamicTextRect != null) {
			dynamicText.setBounds(dynamicTextRect);
		}
		// Input is restricted through SWTUtil's digits listener with a limit argument of 6.
		SWTUtil.setTextDigitsListener(dynamicText, 6);
		dynamicText.setForeground(swtResources.getColor(R.color_black17));
		addKeyListeners(dynamicText);
		// Four-column row for the option checkboxes; dynamicCheck and autoRunCheck are shown in
		// opposite cases and share a slot.
		checkPanel = new KsEnableVisiblePanel(mainPanel, SWT.NONE);
		GridData cgd = new GridData(GridData.FILL_HORIZONTAL);
		cgd.horizontalIndent = 125;
		checkPanel.setLayoutData(cgd);
		GridLayout gl = frameUtil.createGridLayout(4);
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 70;
		gl.marginBottom = 13;
		checkPanel.setLayout(gl);

		// 是否启用动态口令
		boolean clhxb = myDao.getBooleanBaseValue("a_dy_e");
		dynamicCheck = new LoginCheck2016(checkPanel, SWT.NONE, new Listener() {
			public void handleEvent(Event arg0) {
				// doit carries the new checked state: it is persisted as a_dy_e, then the shell
				// grows to full height or shrinks by 30 pixels, with the code field parked at y =
				// -100 when hidden; layout and the rounded region are redone for the new size.
				boolean s = arg0.doit;
				myDao.saveBaseConfigValue("a_dy_e", String.valueOf(s));
				loginArea.redraw();
				if (s) {
					setSize(shellWidth, shellHeight);
				} else {
					setSize(shellWidth, shellHeight - 30);
					if (dynamicText != null) {
						dynamicText.setBounds(0, -100, 228, 32);

					}

				}
				layout();
				applyRoundRegion();
			}
		});
		dynamicCheck.initialize();
		GridData dcgd = new GridData(GridData.FILL_HORIZONTAL);
		dcgd.heightHint = 20;
		dynamicCheck.setLayoutData(dcgd);
		dynamicCheck.setLabelText(Messages.pc_dynamic);
		dynamicCheck.setCheckImage(R.login_check);
		dynamicCheck.setSkinImage(skinPath);
		addKeyListeners(dynamicCheck);
		// Initial checked state comes from a_dy_e, visibility from LOGINDYNAMIC.
		dynamicCheck.setChecked(clhxb);
		dynamicCheck.setVisible(ldyb);

		// 运行时自动启动
		boolean runflag = RegistUtil.isAutoRun(appName, FileUtil.getAppPath() + "\\" + proName);

		// Toggling writes the start-with-system setting through MainCtrl; the initial state is
		// read from the registry entry for appName and the app path joined with proName.
		autoRunCheck = new LoginCheck2016(checkPanel, SWT.NONE, new Listener() {
			public void handleEvent(Event arg0) {
				boolean s = arg0.doit;
				MainCtrl.getInstance().setAutoRun(s);
			}
		});
		autoRunCheck.initialize();
		GridData crgd = new GridData(GridData.FILL_HORIZONTAL);
		crgd.heightHint = 20;
		autoRunCheck.setLayoutData(crgd);
		autoRunCheck.setLabelText(Messages.login_autorun);
		autoRunCheck.setCheckImage(R.login_check);
		autoRunCheck.setSkinImage(skinPath);
		addKeyListeners(autoRunCheck);
		autoRunCheck.setChecked(runflag);
		autoRunCheck.setVisible(!ldyb);
		loginArea.redraw();

		// 保存密码
		savePswCheck = new LoginCheck2016(checkPanel, SWT.NONE, new Listener() {
			// Unchecking save-password also clears auto-login, which relies on a stored password.
			public void handleEvent(Event arg0) {
				if (!arg0.doit) {
					autoLoginCheck.setChecked(false);
				}
			}
		});
		savePswCheck.initialize();
		GridData sngd = new GridData(GridData.FILL_HORIZONTAL);
		sngd.heightHint = 20;
		savePswCheck.setLayoutData(sngd);
		savePswCheck.setLabelText(Messages.login_savepassword);
		savePswCheck.setCheckImage(R.login_check);
		savePswCheck.setSkinImage(skinPath);
		addKeyListeners(savePswCheck);

		autoLoginCheck = new LoginCheck2016(checkPanel, SWT.NONE, new Listener() {
			public void handleEvent(Event arg0) {
				// Checking auto-login forces save-password on.
				if (arg0.doit) {
					savePswCheck.setChecked(true);
				}
			}
		});
		autoLoginCheck.initialize();
		GridData autogd = new GridData(GridData.FILL_HORIZONTAL);
		autogd.heightHint = 20;
		autoLoginCheck.setLayoutData(autogd);
		autoLoginCheck.setLabelText(Messages.login_autologin);
		autoLoginCheck.setCheckImage(R.login_check);
		autoLoginCheck.setSkinImage(skinPath);
		addKeyListeners(autoLoginCheck);

		KsEnableVisiblePanel buttonPanel = new KsEnableVisiblePanel(shell, SWT.NONE);
		GridData pngd = new GridData(GridData.FILL_HORIZONTAL);
		KSGcFrom bn_gc = swtResources.getKSGcFrom(R.login_btn);
		Rectangle btnplc = bn_gc.getPlace();
		// Panel height is the button's placement height plus the 15-pixel bottom margin.
		pngd.heightHint = btnplc.height + 15;
		pngd.horizontalIndent = 29;
		buttonPanel.setLayoutData(pngd);
		GridLayout gl_con = frameUtil.createGridLayout(1);
		gl_con.marginBottom = 15;
		buttonPanel.setLayout(gl_con);

		// 登陆按钮
		loginButton = new LoginBtn2016(buttonPanel, SWT.DOUBLE_BUFFERED);

		GridData bgd = new GridData(GridData.CENTER, GridData.CENTER, true, true);
		bgd.widthHint = btnplc.width;
		bgd.heightHint = btnplc.height;
		loginButton.setLayoutData(bgd);
		loginButton.setSkinImage(skinPath);
		loginButton.setClickListener(new Listener() {
			public void handleEvent(Event arg0) {
				// The button's label is its mode: Login starts doLogin; Cancel either aborts a
				// running attempt or stops a pending auto-login.
				String text = loginButton.getText();
				// 触发
				if (Messages.login_login.equals(text)) {
					doLogin();
				} else if (Messages.login_cancel.equals(text)) {
					if (logining) {
						setButton(loginButton, Messages.login_login, true);
						// Aborting turns auto-login off for this user, saves that once and locks
						// loginCtrl; the login job then skips opening the main window, since it
						// requires the controller to be unlocked.
						curUserInfo.setAutoLogin(false);
						if (!loginCtrl.isLocked()) {
							loginCtrl.saveLastLoginInfo(curUserInfo);
							loginCtrl.setLocked(true);
						}
					} else {
						// 判断是否勾选自动登录
						if (KSUtil.isTrue(autoLoginCheck.isChecked())) {
							// Not logging in yet but auto-login checked: the controller is locked
							// and the label goes back to Login.
							loginCtrl.lock();
							setButton(loginButton, Messages.login_login, true);
						}
					}
				}
			}
		});
		addKeyListeners(loginButton);

		// 确认按钮
		okButton = new LoginBtn2016(buttonPanel, SWT.DOUBLE_BUFFERED);

		// Confirm button for the verification-code view; hidden until showVerifyCode.
		GridData cgd_3 = new GridData(GridData.END, GridData.CENTER, true, false);
		KSGcFrom ok_gc = swtResources.getKSGcFrom(R.login_ok);
		Rectangle ok_plc = ok_gc.getPlace();
		cgd_3.widthHint = ok_plc.width;
		cgd_3.heightHint = ok_plc.height;
		okButton.setLayoutData(cgd_3);
		okButton.setSkinImage(skinPath);
		okButton.setClickListener(new Listener() {
			public void handleEvent(Event arg0) {
				String val = authCodeCtrl.getCode();
				// An empty code shows a required-field tip and clears the stored code; otherwise
				// the code goes into curUserInfo and verifyListener is fired.
				if ("".equals(val)) {
					LoginErrorTip errorTip = new LoginErrorTip(LoginShell2016.this);
					Rectangle rect = loginArea.getBounds();
					String msg = KSValidateDialog.getRequiredMessage(Messages.login_code);
					errorTip.show(loginArea, msg, rect, true);
					curUserInfo.setVeriCode("");
					return;
				} else {
					curUserInfo.setVeriCode(val);
				}
				// 触发
				if (verifyListener != null) {
					verifyListener.handleEvent(null);
				}
			}
		});

		okButton.setText(Messages.base_okblank);
		okButton.setVisible(false);

	}

	/**
	 * Paints the password row and, when showDy is true, the dynamic-code row below it with their
	 * link texts. It recomputes pwdRect, dynamicRect, the text and link rectangles, and moves each
	 * real Text control either into its row or off-screen so a painted placeholder shows. The
	 * paint listener calls it with y at the top of the password row.
	 */
	private void drawInputs(boolean showDy, GC gc, int x, int y) {
		try {
			// Zero sizes: the rectangle returned by drawLoginImage supplies the row size used
			// below.
			int bw = 0;
			int bh = 0;
			int padding = 1;
			if (showDy) {
				// 绘制动态验证码
				Rectangle dyRec = new Rectangle(x, y + padding, bw, bh);
				// 绘制密码验证码
				pwdRect = swtResources.drawLoginImage(gc, dyRec, pwdImage, skinPath);
				// The separator line is drawn one pixel up only while the password row is in its
				// plain state.
				if (pwdImage == R.login_pwd) {
					// 绘制密码验证码结束
					dyRec.y--;
					swtResources.drawLoginImage(gc, dyRec, R.login_dynamicline1, skinPath);
				}
				// y now points at the top of the dynamic-code row.
				y += pwdRect.height;
				// The text rectangle sits inside the row: 6 pixels in from the left, 5 from the
				// top, 7 narrower and 10 shorter. Example: a row at (125, 84, 228, 32) gives (131,
				// 89, 221, 22).
				if (pwdTextRect == null) {
					pwdTextRect = new Rectangle(pwdRect.x + 6, pwdRect.y + 5, pwdRect.width - 7, pwdRect.height - 10);
				} else {
					pwdTextRect.x = pwdRect.x + 6;
					pwdTextRect.y = pwdRect.y + 5;
					pwdTextRect.width = pwdRect.width - 7;
					pwdTextRect.height = pwdRect.height - 10;
				}
				// 获取密码值
				String psw = pwdText.getText();
				// 如果是等待输入密码
				if (Messages.pc_pwd.equals(pwdHint) && pwdImage != R.login_pwdEnter && "".equals(psw)) {
					// 绘制提示信息
					Color last = gc.getForeground();
					// The hint is drawn in grey on the password row; y already points one row
					// lower, so one row height is subtracted. Example: row top 84, height 32, text
					// height 18 gives y = 116 and 116 + 7 - 32 = 91, centred in the row.
					gc.setForeground(swtResources.getColor(R.color_gray92));
					Point msize = gc.textExtent(Messages.pc_pwd);
					int dyTextX = x + 5;
					int dyTextY = y + (pwdRect.height - msize.y) / 2 - pwdRect.height;
					gc.drawString(Messages.pc_pwd, dyTextX, dyTextY, true);
					gc.setForeground(last);
					// pwdText is moved above the visible area so it doesn't cover the painted
					// hint; it returns to pwdTextRect once the row is hovered or holds text.
					pwdText.setBounds(new Rectangle(0, -80, 228, 32));
				} else if (pwdText != null) {
					pwdText.setBounds(pwdTextRect);
				}
				// 绘制登陆名

				Rectangle loginRec = new Rectangle(x, y - pwdRect.height, bw, bh);
				if (loginNameImage == R.login_nameEnter) {
					swtResources.drawLoginImage(gc, loginRec, R.login_nameline2, skinPath);
				}
				// 绘制登陆名结束
				// 绘制找回密码
				if (changePwdHover == 1) {
					gc.setForeground(swtResources.getColor(R.color_blue0c));
				} else {
					gc.setForeground(swtResources.getColor(R.color_bluel0));
				}
				String pwd = Messages.base_pwd;
				Point msize = gc.textExtent(pwd);
				int b1 = 0;
				int b2 = 0;
				// The link sits 10 pixels right of the row, vertically centred; its rectangle is
				// kept for hover and click tests.
				int lpwdTextX = pwdRect.x + pwdRect.width + 10;
				int lpwdTextY = pwdRect.y + (pwdRect.height - msize.y) / 2;
				gc.drawString(pwd, lpwdTextX, lpwdTextY, true);
				changePwdRect = new Rectangle(lpwdTextX, lpwdTextY, msize.x, msize.y);

				// 动态口令
				String dyVal = dynamicText.getText();
				// 绘制动态验证码
				Rectangle dyRecx = new Rectangle(x, y, bw, bh);
				// dynamicRect is the row the move handler tests; the separator above it depends on
				// which of the two rows is hovered.
				dynamicRect = swtResources.drawLoginImage(gc, dyRecx, dynamicImage, skinPath);
				if (dynamicImage == R.login_dynamicEnter) {
					// 绘制登陆区域
					dyRecx.y--;
					swtResources.drawLoginImage(gc, dyRecx, R.login_nameline1, skinPath);
				} else if (pwdImage != R.login_pwdEnter) {
					// 绘制登陆区域
					dyRecx.y--;
					swtResources.drawLoginImage(gc, dyRecx, R.login_dynamicline1, skinPath);
				}
				if (dynamicTextRect == null) {
					dynamicTextRect = new Rectangle(dynamicRect.x + 6, dynamicRect.y + 5, dynamicRect.width - 7, dynamicRect.height - 10);
				} else {
					dynamicTextRect.x = dynamicRect.x + 6;
					dynamicTextRect.y = dynamicRect.y + 5;
					dynamicTextRect.width = dynamicRect.width - 7;
					dynamicTextRect.height = dynamicRect.height - 10;
				}
				// 如果是等待输入动态口令
				if (Messages.pc_dynamic.equals(dynamicHint) && dynamicImage != R.login_dynamicEnter && "".equals(dyVal)) {
					// 绘制提示信息
					Color last = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_gray92));
					Point msize1 = gc.textExtent(Messages.pc_dynamic);
					int dyTextXx = x + 5;
					// Unlike the password hint, y is already this row's top, so no row height is
					// subtracted.
					int dyTextYy = y + (dynamicRect.height - msize1.y) / 2;
					gc.drawString(Messages.pc_dynamic, dyTextXx, dyTextYy, true);
					gc.setForeground(last);
					dynamicText.setBounds(new Rectangle(0, -100, 228, 32));
				} else if (dynamicText != null) {
					dynamicText.setBounds(dynamicTextRect);
				}
				// 绘制登陆名
				int maxHeight = y - dynamicRect.height;
				// maxHeight is the dynamic row top minus its height, the password row top when
				// both rows are equally tall.
				Rectangle loginRecx = new Rectangle(x, maxHeight, bw, bh);
				if (pwdImage == R.login_pwdEnter) {
					// 绘制登陆区域
					swtResources.drawLoginImage(gc, loginRecx, R.login_nameline2, skinPath);
				}
				// 绘制登陆名结束
				// 绘制动态口令帮助
				if (howToHover == 1) {
					gc.setForeground(swtResources.getColor(R.color_blue0c));
				} else {
					gc.setForeground(swtResources.getColor(R.color_bluel0));
				}
				String dao = Messages.base_howdo;
				Point bsgs = gc.textExtent(dao);
				int dyTextX3 = 0;
				int dyTextY4 = 0;
				// Laid out like the password link, but the help link acts only while dynamic codes
				// are enabled.
				int daoTextX = dynamicRect.x + dynamicRect.width + 10;
				int daoTextY = dynamicRect.y + (dynamicRect.height - bsgs.y) / 2;
				gc.drawString(dao, daoTextX, daoTextY, true);
				howToRect = new Rectangle(daoTextX, daoTextY, bsgs.x, bsgs.y);
			} else {
				Rectangle loginRec = new Rectangle(x, y, bw, bh);
				// Without the dynamic row the password images switch to their New variants;
				// resetHover sets login_pwd again on each mouse event, so this mapping repeats on
				// every paint.
				if (pwdImage == R.login_pwd) {
					// 绘制登陆区域
					pwdImage = R.login_pwdNew;
				} else if (pwdImage == R.login_pwdEnter) {
					// 绘制登陆区域
					pwdImage = R.login_pwdEnterNew;
				}
				pwdRect = swtResources.drawLoginImage(gc, loginRec, pwdImage, skinPath);
				if (pwdTextRect == null) {
					pwdTextRect = new Rectangle(pwdRect.x + 6, pwdRect.y + 5, pwdRect.width - 7, pwdRect.height - 10);
				} else {
					pwdTextRect.x = pwdRect.x + 6;
					pwdTextRect.y = pwdRect.y + 5;
					pwdTextRect.width = pwdRect.width - 7;
					pwdTextRect.height = pwdRect.height - 10;
				}
				String psw = pwdText.getText();

				// The placeholder test uses the New hover key here, matching the substitution
				// above.
				if (Messages.pc_pwd.equals(pwdHint) && pwdImage != R.login_pwdEnterNew && "".equals(psw)) {
					Color last = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_gray92));
					Point msize = gc.textExtent(Messages.pc_pwd);
					int pwdTextX = x + 5;
					int pwdTextY = y + (pwdRect.height - msize.y) / 2;
					gc.drawString(Messages.pc_pwd, pwdTextX, pwdTextY, true);
					gc.setForeground(last);
					// Parked off-screen at y = -40 in this layout.
					pwdText.setBounds(new Rectangle(0, -40, 228, 32));
				} else if (pwdText != null) {
					pwdText.setBounds(pwdTextRect);

				}
				// 绘制登陆名
				int maxHeight = y - pwdRect.height;
				if (loginNameImage == R.login_nameEnter) {
					// 绘制登陆区域
					swtResources.drawLoginImage(gc, loginRec, R.login_nameline2, skinPath);
				}
				// 绘制登陆名结束
				// 绘制找回密码
				if (changePwdHover == 1) {
					gc.setForeground(swtResources.getColor(R.color_blue0c));
				} else {
					gc.setForeground(swtResources.getColor(R.color_bluel0));
				}

				String pwd = Messages.base_pwd;
				Point msize = gc.textExtent(pwd);
				int dyTextX = 0;
				int dyTextY = 0;
				int lpwdTextX = pwdRect.x + pwdRect.width + 10;
				int lpwdTextY = pwdRect.y + (pwdRect.height - msize.y) / 2;
				gc.drawString(pwd, lpwdTextX, lpwdTextY, true);
				changePwdRect = new Rectangle(lpwdTextX, lpwdTextY, msize.x, msize.y);
			}
		} catch (Exception e) {
			// Failures are logged so the rest of the paint still completes.
			PrintInfoUtil.print("显隐藏动态口令", e);
		}

	}

	// 处理启动参数
	public void applyStartupArgs(String[] args) {
		// Brings the window to the front by making it topmost, opening and activating it, then
		// dropping topmost so it doesn't stay above other windows.
		OS.SetWindowPos(handle, OS.HWND_TOPMOST, getLocation().x, getLocation().y, getBounds().width, getBounds().height, 0);
		setMinimized(false);
		open();
		setActive();
		OS.SetWindowPos(handle, OS.HWND_NOTOPMOST, getLocation().x, getLocation().y, getBounds().width, getBounds().height, 0);
		// args needs at least three entries: an auto flag, a company ID and a user name.
		String auto = args[0];
		String compIdStr = args[1];
		String userName = args[2];

		// A given company is selected, its users loaded and the Login button re-enabled.
		if (KSUtil.isNotEmpty(compIdStr)) {
			comIdCombo.selectItemByValue(KSUtil.getInteger(compIdStr));
			setButton(loginButton, Messages.login_login, true);
			loadCompanyUsers();
		}
		// The first remembered user with exactly that name, in any company, is selected and its
		// saved password loaded.
		if (KSUtil.isNotEmpty(userName) && userInfos != null) {
			for (LoginUserInfo info : userInfos) {
				String uname = info.getUserName();

				if (uname != null && uname.equals(userName)) {
					loginNameCombo.selectItemByValue(info);
					setButton(loginButton, Messages.login_login, true);
					loadSelectedUser();
					break;
				}
			}
		}

		// Auto-login is switched off when the auto flag is present and is either -isAuto or not
		// true.
		Boolean isAuto = KSUtil.getBoolean(auto);
		if (KSUtil.isNotEmpty(auto) && ("-isAuto".equals(auto) || !isAuto)) {
			autoLoginCheck.setChecked(false);
		}
		final boolean checked = KSUtil.isTrue(autoLoginCheck.isChecked());
		// The login is delayed 2000 ms on a background job, then run on the UI thread through
		// asyncExec.
		if (checked || isAuto) {
			new Job("login") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {

							// With no auto flag, auto-login runs only when checked and the
							// controller is unlocked; a true flag logs in regardless; otherwise
							// the checkbox alone decides.
							if (KSUtil.isEmpty(auto) && checked && !loginCtrl.isLocked()) {
								loginCtrl.setLocked(false);
								doLogin();
							} else if (isAuto) {
								loginCtrl.setLocked(false);
								doLogin();
							} else {

								if (checked) {
									loginCtrl.setLocked(false);
									doLogin();
								}
							}
						}
					});
					return Status.OK_STATUS;

				}

			}.schedule(2000);

		}
	}

	// 执行登陆
	private void doLogin() {
		// Ignores calls while an attempt is running; logining is set further down, only after
		// every input check has passed.
		if (logining) {
			return;
		}

		// Clears the local DB source before a new login.
		LocalDBCommonLangImpl.getInstance().setDbSource((PersonDBManySource) null);
		String compId = KSUtil.getString(comIdCombo.getInputValue());
		Integer cpid = KSUtil.getInteger(compId);

		// The name combo yields a LoginUserInfo when an item is selected and plain text when
		// typed.
		Object loign = loginNameCombo.getInputValue();
		String loginName = null;
		if (loign instanceof LoginUserInfo) {
			loginName = ((LoginUserInfo) loign).getUserName();
		} else {
			loginName = KSUtil.getString(loign);
		}
		loginName = StringUtils.trimToNull(KSUtil.getString(loginName));
		// Blank or whitespace-only passwords become null.
		String passWord = StringUtils.trimToNull(pwdText.getText().trim());
		// The company check fails only when compId is exactly empty and doesn't parse: an empty or
		// placeholder entry then gets the company tip, anything else a generic error, and focus
		// returns to the company field.
		if (cpid != null || !"".equals(compId)) {
		} else {
			String cpidx = String.valueOf(comIdCombo.getInputValue());
			if ("".equals(cpidx) || Messages.pc_companyid.equals(cpidx)) {
				showTip(loginArea, comIdCombo.getTextField(), Messages.pc_companyid, Messages.pc_companyidtip, comIdTextRect, true);
			} else {
				LoginErrorTip errorTip = new LoginErrorTip(this);
				Rectangle rect = loginArea.getBounds();
				errorTip.show(loginArea, Messages.login_err, rect, true);
			}
			comIdCombo.setFocus();
			return;
		}
		// The grey placeholder text counts as no name.
		if (loginName != null && !Messages.pc_loginname.equals(loginName)) {// 登录用户信息
		} else {
			// 显示的输入名
			showTip(loginArea, loginNameCombo.getTextField(), Messages.pc_loginname, Messages.pc_loginnametip, loginNameTextRect, true);
			loginNameCombo.setFocus();
			return;
		}
		if (passWord == null) {// 密码为空
			showTip(loginArea, pwdText, "", Messages.pc_pwdtip, pwdTextRect, true);
			pwdText.setFocus();
			return;
		}

		// 检测配置文件夹是否为多个
		String proPath = FileUtil.getConfigPath() + "/";
		// When the customer file is absent, myconfig is off and the config folder holds more than
		// one entry, the user is asked whether to go to the multi-account view; confirming
		// abandons this login.
		String cusAcc = proPath + KSKey.CUSTOMERNAME;
		File cusf = new File(cusAcc);

		boolean myconfig = MySetupDao.newInstance().getBooleanBaseValue("myconfig");
		if (!cusf.exists() && !myconfig) {
			List<File> list = new ArrayList<File>();
			KSStringUtil.getFileNames(list, new File(proPath), false);
			if (list.size() > 1) {
				// The dialog's two buttons are relabelled in setupContent.
				KSConfirmDialog dialog = new KSConfirmDialog(verShell, Messages.login_prefieltip) {
					@Override
					public void setupContent() {
						super.setupContent();
						if (okButton != null) {
							okButton.setText(Messages.login_account);
						}
						if (closeActionButton != null) {
							closeActionButton.setText(Messages.login_tologin);
						}
					}
				};
				dialog.open();
				if (dialog.isConfirmed()) {
					logining = false;
					return;// 进入多帐号界面;
				}
			}
		}

		// 开始登陆
		logining = true;

		// logining is now true and is set false again by the job's restore step; a missing
		// curUserInfo is replaced by an empty one.
		if (curUserInfo == null) {
			curUserInfo = new LoginUserInfo();
		}
		Integer comIdCur = curUserInfo.getBaseCompId();
		String userNameCur = curUserInfo.getUserName();

		// A different company or user name starts from a fresh LoginUserInfo, so the previous
		// user's settings are not carried over; loginName is non-null here.
		if ((cpid != null && !cpid.equals(comIdCur)) || !loginName.equals(userNameCur)) {
			curUserInfo = new LoginUserInfo();
		}

		curUserInfo.setLoginCompId(compId);
		curUserInfo.setCompId(cpid);
		curUserInfo.setUserName(loginName);
		curUserInfo.setPassWord(passWord);

		boolean ldyb = myDao.getBooleanBaseValue("LOGINDYNAMIC");//取动态口令开关
		boolean clhxb = myDao.getBooleanBaseValue("a_dy_e");
		// The dynamic code is sent only when its field exists and both switches are on.
		if (dynamicText != null && clhxb && ldyb) {
			String dyCode = dynamicText.getText().trim();
			curUserInfo.setDynamic(dyCode);
		}
		curUserInfo.setAutoLogin(autoLoginCheck.isChecked());
		curUserInfo.setSavePsw(savePswCheck.isChecked());

		String ucompId = curUserInfo.getCompIdStr();

		// Updates the remembered password of the matching entry in this company's group; an
		// unknown company gets a new group holding curUserInfo, while a new name under a known
		// company is not added here.
		List<LoginUserInfo> lis = userInfoMap.get(ucompId);
		if (lis != null) {
			for (LoginUserInfo u : lis) {
				if (loginName.equals(u.getUserName())) {
					u.setPassWord(curUserInfo.getPassWord());
					break;
				}
			}
		} else {
			List<LoginUserInfo> infos = new ArrayList<LoginUserInfo>();
			infos.add(curUserInfo);
			userInfoMap.put(ucompId, infos);
		}
		// 显示进度条
		showAutoRunProgress(mainPanel, curUserInfo.getUserName());
		// The progress view replaces the form and the button becomes Cancel before the job starts.
		setLogining(true);

		// 修改登陆按钮
		setButton(loginButton, Messages.login_cancel, true);

		if (toolPanel != null) {
			toolPanel.setUserInfo(curUserInfo);
		}
		// Closes any open field tooltip.
		if (toolTip != null && !toolTip.isDisposed()) {
			toolTip.close();
		}

		// 先判断是否能登陆
		new Job("login") {

			// Runs off the UI thread; widget changes go through syncExec or asyncExec. The finally
			// block always queues the restore step, even after an early return or an exception.
			protected IStatus run(IProgressMonitor monitor) {

				// A failed validation returns at once; the restore step still runs.
				try {
					// 验证信息
					if (!loginCtrl.validateLoginInfo(curUserInfo)) {
						return Status.OK_STATUS;
					}

					// Before the HTTP login, every child of verShell is disposed and the system
					// tray removed, synchronously on the UI thread.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							Control[] chire = verShell.getChildren();
							if (chire != null && chire.length > 0) {
								for (int i = 0; i < chire.length; i++) {
									Control control = chire[i];
									if (control == null || control.isDisposed()) {
										continue;
									}
									control.dispose();
								}

							}
							Tray tray = verShell.getDisplay().getSystemTray();
							if (tray != null && !tray.isDisposed()) {
								tray.dispose();
							}
						}
					});
					// This shell is passed in so the controller can call back into it, such as
					// showVerifyCode, during the login.
					final boolean canLogin = loginCtrl.loginByHttpUrls(LoginShell2016.this, curUserInfo);
					KSIssueLogUtil.getInstance().print("http2登录完成，到loginShell 里");
					// 测试能否登陆成功
					if (canLogin && !loginCtrl.isLocked()) {
						KSIssueLogUtil.getInstance().print("设置登录按钮的显示");
						// setButton posts its change through asyncExec, so it can be called from
						// this job thread.
						setButton(loginButton, Messages.login_cancel, false);
						// 登陆
						KSIssueLogUtil.getInstance().print("开始登录socket");
						// The socket login carries the chosen presence status.
						loginCtrl.sendSocketLogin(status);
						Display.getDefault().asyncExec(new Runnable() {

							public void run() {
								try {
									// On success the main window opens and this shell is disposed;
									// the restore runnable queued by finally runs after this one
									// and finds progressPanel disposed, so it changes no widgets.
									MainCtrl.getInstance().getMainShell().newOpen();

									LoginShell2016.this.setLogining(false);
									LoginShell2016.this.dispose();

								} catch (Exception e) {
									PrintInfoUtil.print("LoginShell 里打开登录界面", e);
								}

							}
						});
					} else {
						// A refused or locked attempt clears the verification flag, so the restore
						// step brings back the form.
						authCodeShown = false;
					}
				} catch (final Throwable re) {
					// Failures are logged, the process info is removed, and a message is shown on
					// the UI thread.
					PrintInfoUtil.print("登录http服务器！", re);
					// 删除java进程信息
					ProcessUtil.removeServeInfo();
					getDisplay().asyncExec(new Runnable() {
						public void run() {
							try {
								String msg = "";
								String errcode = re.getMessage();

								// ServerException codes 1104 and 1301 map to fixed messages; 1263
								// turns both dynamic-code switches on in config, shows
								// dynamicCheck checked in place of autoRunCheck and resizes the
								// shell to full height before the error is shown.
								if (re instanceof ServerException && "1104".equals(errcode)) {
									msg = Messages.login_noresult;
								} else if (re instanceof ServerException && "1301".equals(errcode)) {
									msg = Messages.login_nopri;
								} else if (re instanceof ServerException && String.valueOf(1263).equals(errcode)) {
									msg = KSPromptDialog.getErrorMessage(re);
									myDao.saveBaseConfigValue("LOGINDYNAMIC", "true");
									loginArea.redraw();
									autoRunCheck.setVisible(false);
									dynamicCheck.setVisible(true);
									checkPanel.layout();
									dynamicCheck.setChecked(true);
									myDao.saveBaseConfigValue("a_dy_e", "true");
									setSize(shellWidth, shellHeight);
									layout();
									applyRoundRegion();
								} else {
									msg = KSPromptDialog.getErrorMessage(re);
								}
								// 默认显示错误关闭
								LoginErrorTip errorTip = new LoginErrorTip(LoginShell2016.this);
								Rectangle rect = loginArea.getBounds();
								errorTip.show(loginArea, msg, rect, true);
								// 重置
								authCodeShown = false;
							} catch (Exception e) {
							}
						}
					});
				} finally {
					// Restore step: if verification was requested during the attempt, the
					// verification view stays with the confirm button shown; otherwise the form,
					// options and Login button come back. Either way the flag is cleared.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								setLogining(false);
								if (progressPanel != null && !progressPanel.isDisposed()) {
									// 隐藏进度条
									GridLayout gdx = (GridLayout) okButton.getParent().getLayout();
									if (authCodeShown) {
										loginButton.setVisible(false);
										okButton.setVisible(true);
										gdx.marginRight = 20;
									} else {
										if (authCodeCtrl != null && !authCodeCtrl.isDisposed()) {
											authCodeCtrl.setVisible(false);
										}
										progressPanel.setVisible(false);
										loginArea.setVisible(true);
										checkPanel.setVisible(true);
										loginButton.setVisible(true);
										okButton.setVisible(false);
										setButton(loginButton, Messages.login_login, true);
										gdx.marginRight = 0;
									}
									authCodeShown = false;

									okButton.getParent().layout();
									mainPanel.layout();

								}
							} catch (Exception e) {
								PrintInfoUtil.print("=====登录http服务器！===finally==: ", e);
							}
						}
					});
				}
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	/**
	 * Before moving the hint focus to rect, puts the grey placeholder back into the previously
	 * focused field if it was left empty, or resets the painted hint for the password and dynamic
	 * rows; then writes hint into text and selects it. Every caller passes an empty hint, so this
	 * clears the field.
	 */
	private void setHintText(Composite composite, Text text, final String hint, final Rectangle rect) {
		if (comIdTextRect == lastFocusRect && comIdTextRect != rect) {
			Text text2 = comIdCombo.getTextField();
			if ("".equals(text2.getText())) {
				text2.setText(Messages.pc_companyid);
				text2.setForeground(swtResources.getColor(R.color_gray92));
			}
		} else if (loginNameTextRect == lastFocusRect && loginNameTextRect != rect) {
			Text text2 = loginNameCombo.getTextField();
			if ("".equals(text2.getText())) {
				text2.setText(Messages.pc_loginname);
				text2.setForeground(swtResources.getColor(R.color_gray92));
			}
		} else if (pwdTextRect == lastFocusRect && pwdTextRect != rect) {
			String dynamic = pwdText.getText();
			if ("".equals(dynamic)) {
				pwdHint = Messages.pc_pwd;
			}
		} else if (dynamicRect == lastFocusRect && dynamicRect != rect) {
			String dynamic = dynamicText.getText();
			if ("".equals(dynamic)) {
				dynamicHint = Messages.pc_dynamic;
			}
		}
		PrintInfoUtil.print(" 显示提示界面 slRect :  " + lastFocusRect + " rect:" + rect);
		lastFocusRect = rect;
		text.setText(hint);
		text.selectAll();
	}

	/**
	 * Records rect as the focused field, shows the tooltip for it, and fills an empty field with
	 * its grey placeholder, selected so typing replaces it.
	 */
	private void showTip(Composite composite, Text text, final String hint, final String tip, final Rectangle rect, final boolean legal) {
		lastFocusRect = rect;
		PrintInfoUtil.print(" 显示提示界面 slRect :  " + lastFocusRect + " rect:" + rect);
		// The tooltip is created on first use and again after it has been disposed.
		if (toolTip == null || toolTip.isDisposed()) {
			toolTip = new LoginToolTip(getShell());
		}
		// The tooltip's last flag is true only when rect is loginNameRect itself.
		boolean setBoolean = false;
		if (loginNameRect == rect) {
			setBoolean = true;
		}
		toolTip.showTip(composite, tip, rect, legal, setBoolean);

		if ("".equals(text.getText())) {
			text.setText(hint);
			text.setForeground(swtResources.getColor(R.color_gray92));
			text.selectAll();
		}
	}

	/**
	 * 显示自动运行的提示框
	 */
	private void showAutoRunProgress(final KsEnableVisiblePanel panel, final String prefix) {
		// Swaps the form for a progress view: the form and options are hidden, any earlier
		// progress panel is disposed, and a new one with an animation and a caption is added to
		// panel.
		loginArea.setVisible(false);
		checkPanel.setVisible(false);
		if (progressPanel != null && !progressPanel.isDisposed()) {
			progressPanel.dispose();
		}
		setButton(loginButton, Messages.login_cancel, true);

		progressPanel = new Composite(panel, SWT.NONE);

		progressPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.verticalSpacing = 5;
		progressPanel.setLayout(gridLayout);

		// Empty labels above and below grab the spare height so the animation and caption sit in
		// the middle.
		projectGuiUtil.createLabel(progressPanel).setLayoutData(new GridData(GridData.FILL_VERTICAL));

		// Frame keys login_progress1 to login_progress12, twelve frames in all.
		List<String> ilist = new ArrayList<String>();
		for (int i = 1; i < 13; i++) {
			ilist.add("login_progress" + i);
		}

		LoginProgressBar2016 prog = new LoginProgressBar2016(progressPanel, SWT.NONE);
		prog.start(skinPath, ilist, 100, ilist.size());
		GridData pgd = (GridData) prog.getLayoutData();
		pgd.grabExcessHorizontalSpace = true;
		pgd.horizontalAlignment = GridData.CENTER;

		// Caption strip: prefix in one color, then the status text in black, 5 pixels apart.
		Composite des = new Composite(progressPanel, SWT.DOUBLE_BUFFERED);
		GridData ddgd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		ddgd.heightHint = 15;
		des.setLayoutData(ddgd);
		des.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite comp = (Composite) e.widget;
				Rectangle clientArea = comp.getClientArea();
				int dx = 5;
				String message = prefix + Messages.login_setautorun;
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
				Point tu = gc.textExtent(message);
				// The pair is centred as one string. Example: width 300 and full text 200 wide
				// give x = (300 - 5 - 200) / 2 = 47.
				int x = (clientArea.width - dx - tu.x) / 2;
				int y = clientArea.height - tu.y;
				gc.setForeground(swtResources.getColor(R.color_blue6));
				tu = gc.textExtent(prefix);

				gc.drawString(prefix, x, y, true);
				gc.setForeground(swtResources.getColor(R.color_black));
				x = x + tu.x + dx;
				gc.drawString(Messages.login_setautorun, x, y, true);
			}
		});

		projectGuiUtil.createLabel(progressPanel).setLayoutData(new GridData(GridData.FILL_VERTICAL));
		panel.layout();
	}

	/**
	 * 重置登录面板
	 */
	public void restoreLoginPanel(boolean showRefresh) {
		// Hides the form, options, confirm button and verification view, and shows the progress
		// panel and the Login button.
		loginArea.setVisible(false);
		checkPanel.setVisible(false);
		okButton.setVisible(false);
		loginButton.setVisible(true);

		if (progressPanel != null) {
			progressPanel.setVisible(true);
		}
		if (authCodeCtrl != null) {
			authCodeCtrl.setVisible(false);
		}

		mainPanel.layout();
		loginButton.getParent().layout();
	}

	/**
	 * 
	 * @param listener
	 *            验证按钮监听器
	 */
	public void showVerifyCode(boolean first, Listener listener) {

		// Marks that verification was requested, so doLogin's restore step keeps this view.
		authCodeShown = true;
		this.verifyListener = listener;
		loginArea.setVisible(false);
		checkPanel.setVisible(false);
		okButton.setVisible(true);
		loginButton.setVisible(false);
		if (progressPanel != null) {
			progressPanel.setVisible(false);
		}
		// Any previous verification control is disposed and a new one built for curUserInfo.
		if (authCodeCtrl != null && !authCodeCtrl.isDisposed()) {
			authCodeCtrl.dispose();
		}
		authCodeCtrl = new LoginAuthCode2016(mainPanel, SWT.NONE, curUserInfo, first, skinPath) {
			@Override
			public boolean saveOrUpate() {
				// Same empty-code rule as the confirm button's handler; returns true in both
				// cases.
				String val = authCodeCtrl.getCode();
				if ("".equals(val)) {
					LoginErrorTip errorTip = new LoginErrorTip(LoginShell2016.this);
					Rectangle rect = loginArea.getBounds();
					String msg = KSValidateDialog.getRequiredMessage(Messages.login_code);
					errorTip.show(loginArea, msg, rect, true);
					curUserInfo.setVeriCode("");
					return true;
				} else {
					curUserInfo.setVeriCode(val);
				}
				// 触发
				if (verifyListener != null) {
					verifyListener.handleEvent(null);
				}

				return true;
			}

		};
		authCodeCtrl.setLayoutData(new GridData(GridData.FILL_BOTH));
		authCodeCtrl.setVisible(true);
		mainPanel.layout();

		// Gives the button panel a 20-pixel right margin while the confirm button shows; the
		// restore step sets it back to 0.
		GridLayout gdx = (GridLayout) okButton.getParent().getLayout();
		gdx.marginRight = 20;
		okButton.getParent().layout();

		// 激活验证码
		authCodeCtrl.setFocus();
	}

	/**
	 * 设置登陆按钮
	 * 
	 * @param isShow
	 */
	private void setButton(final LoginBtn2016 button, final String text, final boolean isShow) {
		// Posted with asyncExec so it can be called from the login job; enabled buttons get state
		// 0, disabled ones state 3.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				button.setEnabled(isShow);
				button.setText(text);
				if (isShow) {
					button.setState(0);
				} else {
					button.setState(3);
				}
				button.redraw();

			}
		});
	}

	/**
	 * 设置是否正在登陆
	 * 
	 * @param isLogining
	 */
	public void setLogining(boolean isLogining) {
		// Logs new and old values before storing; doLogin uses the flag as its guard.
		PrintInfoUtil.print(" -begin::---show:" + isLogining + "  isLogining:" + logining);
		this.logining = isLogining;
	}

	/**
	 * Wires dispose and close handling, the loginArea painter, and the mouse, hover, key and
	 * modify handlers that drive hover images, hint placement and clicks on painted links.
	 */
	private void addListeners() {

		// On dispose, frees the background image and drops the login images and background path
		// from the shared image registry; registry errors are ignored.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {
				comIdTextRect = null;
				comIdCombo = null;
				if (backgroundImage != null && !backgroundImage.isDisposed()) {
					backgroundImage.dispose();
					backgroundImage = null;
				}
				ImageRegistry imgRegistry = swtResources.getImgRegistry();
				if (imgRegistry != null) {

					try {
						imgRegistry.remove(R.long_loginLong);
						imgRegistry.remove(R.long_del);
						imgRegistry.remove(R.long_moveon_no);
						imgRegistry.remove(R.long_moveon_sel);
						imgRegistry.remove(R.long_normal_no);
						imgRegistry.remove(R.long_normal_sel);
						if (backgroundPath != null) {
							imgRegistry.remove(backgroundPath);
						}
					} catch (Exception e) {
					}

				}

			}
		});

		addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent arg0) {
				super.shellClosed(arg0);
				// Closing the login window exits the whole application.
				MainCtrl.getInstance().exitApp("2016 版本登录界面");
			}
		});

		// Paints the whole form each time and recomputes every rectangle the mouse handlers test;
		// the real combos are moved into their text rectangles on each pass.
		loginArea.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent arg0) {
				try {
					GC gc = arg0.gc;

					// Fixed layout: logo at (30, 15), status icon at (92, 108), input column at x
					// = 125 starting at y = 20.
					int left = 30;
					int top = 15;
					int arrowSize = 12;
					int bw = 0;
					int bh = 0;
					Rectangle loginRec = new Rectangle(left, top, bw, bh);
					swtResources.drawLoginImage(gc, loginRec, R.login_logo, skinPath);
					// 绘制状态图标
					int right = 92;
					int buttom = 108;
					Image img = swtResources.getImage(statusImage);
					Rectangle bound = img.getBounds();
					gc.drawImage(img, right, buttom);
					logoRect = new Rectangle(right - 2, buttom - 2, bound.width + 4, bound.height + 4);
					// 绘制公司ID
					int inputLeft = 125;
					int inputTop = 20;
					Rectangle userRec = new Rectangle(inputLeft, inputTop, 0, 0);
					comIdRect = swtResources.drawLoginImage(gc, userRec, comIdImage, skinPath);
					// Combo text rectangles leave 30 pixels at the right for the arrow. Example: a
					// row at (125, 20, 228, 32) gives (131, 25, 198, 22).
					if (comIdTextRect == null) {
						comIdTextRect = new Rectangle(comIdRect.x + 6, comIdRect.y + 5, comIdRect.width - 30, comIdRect.height - 10);
					} else {
						comIdTextRect.x = comIdRect.x + 6;
						comIdTextRect.y = comIdRect.y + 5;
						comIdTextRect.width = comIdRect.width - 30;
						comIdTextRect.height = comIdRect.height - 10;
					}

					// 设置显示内容区域
					if (comIdCombo != null) {
						comIdCombo.setBounds(comIdTextRect);
					}
					// 绘制公司列表箭头
					left = comIdRect.x + comIdRect.width - 20;
					// The arrow is drawn 20 pixels left of the row's right edge, vertically
					// centred for a 12-pixel arrow and shifted down 2.
					top = comIdRect.y + (comIdRect.height - arrowSize) / 2 + 2;
					Rectangle userArrowRec = new Rectangle(left, top, 0, 0);
					swtResources.drawLoginImage(gc, userArrowRec, comIdArrowImage, skinPath);
					// The arrow hit area is 30 wide from the arrow's left edge and 4 pixels
					// shorter than the row.
					comIdArrowRect = new Rectangle(left, comIdRect.y, 30, comIdRect.height - 4);
					gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
					// 绘制注册链接
					if (registerHover == 1) {
						gc.setForeground(swtResources.getColor(R.color_blue0c));
					} else {
						gc.setForeground(swtResources.getColor(R.color_bluel0));
					}

					String zhuce = Messages.login_register;
					Point bsize = gc.textExtent(zhuce);
					int textX = 0;
					int textY = 0;

					// Register link 10 pixels right of the company row; its rectangle is saved for
					// hit tests.
					textX = comIdRect.x + comIdRect.width + 10;
					textY = comIdRect.y + (comIdRect.height - bsize.y) / 2;
					gc.drawString(zhuce, textX, textY, true);
					// The name row starts right below the company row.
					int nameTop = inputTop + comIdRect.height;
					registerRect = new Rectangle(textX, textY, bsize.x, bsize.y);

					// 绘制登陆名
					Rectangle nameRec = new Rectangle(inputLeft, nameTop, 0, 0);
					loginNameRect = swtResources.drawLoginImage(gc, nameRec, loginNameImage, skinPath);
					// A hovered name row gets a separator line drawn one pixel higher.
					if (loginNameImage == R.login_nameEnter) {
						nameRec.y--;
						swtResources.drawLoginImage(gc, nameRec, R.login_nameline1, skinPath);
					}
					int pwdTop = nameTop + loginNameRect.height;
					if (loginNameTextRect == null) {
						loginNameTextRect = new Rectangle(loginNameRect.x + 6, loginNameRect.y + 5, loginNameRect.width - 30, loginNameRect.height - 10);
					} else {
						loginNameTextRect.x = loginNameRect.x + 6;
						loginNameTextRect.y = loginNameRect.y + 5;
						loginNameTextRect.width = loginNameRect.width - 30;
						loginNameTextRect.height = loginNameRect.height - 10;
					}

					// 设置显示内容区域
					if (loginNameCombo != null) {
						loginNameCombo.setBounds(loginNameTextRect);
					}
					// 绘制用户列表箭头

					left = loginNameRect.x + loginNameRect.width - 20;
					top = (loginNameRect.y + (loginNameRect.height - arrowSize) / 2) + 2;

					Rectangle nameArrowRec = new Rectangle(left, top, 0, 0);
					swtResources.drawLoginImage(gc, nameArrowRec, loginNameArrowImage, skinPath);
					loginNameArrowRect = new Rectangle(left, loginNameRect.y, 30, loginNameRect.height - 4);

					// 密码及动态口令
					boolean ldyb = myDao.getBooleanBaseValue("LOGINDYNAMIC");
					boolean clhxb = myDao.getBooleanBaseValue("a_dy_e");
					// The password row starts right below the name row; the dynamic row appears
					// only with both switches on.
					drawInputs((clhxb && ldyb), gc, inputLeft, pwdTop);
				} catch (Throwable th) {
					PrintInfoUtil.print(th);
				}

			}
		});

		// 鼠标监听
		MouseAdapter mouaseAdapter = new MouseAdapter() {
			public void mouseDown(MouseEvent arg0) {
			}

			public void mouseUp(MouseEvent arg0) {
				Point point = new Point(arg0.x, arg0.y);
				// Every click first resets hover state, so the redraw at the end shows only what
				// is still under the pointer.
				resetHover();
				// 将坐标换算到登陆区域
				Control parent;
				// Maps the point up the parent chain into loginArea coordinates, so clicks on the
				// combos or text fields are tested like clicks on the painted area.
				for (Control control = (Control) arg0.widget; !control.equals(loginArea); control = parent) {
					parent = control.getParent();
					point = getDisplay().map(control, parent, point);
				}
				// An arrow click toggles the popup; if the combo reports dismissed, the click only
				// resets that flag. Opening clears the filter so all items are listed.
				if (comIdArrowRect != null && comIdArrowRect.contains(point)) {
					boolean s = comIdCombo.isPopupShowing();
					if (comIdCombo.isDismissed()) {
						comIdCombo.setDismissed(false);
					} else {
						if (s) {
							comIdCombo.setPopupVisible(false);
						} else {
							comIdCombo.setFilterText(null);
							comIdCombo.setPopupVisible(true);
						}

					}

				} else if (loginNameArrowRect != null && loginNameArrowRect.contains(point)) {
					boolean s = loginNameCombo.isPopupShowing();
					if (loginNameCombo.isDismissed()) {
						loginNameCombo.setDismissed(false);
					} else {
						if (s) {
							loginNameCombo.setPopupVisible(false);
						} else {
							loginNameCombo.setFilterText(null);
							loginNameCombo.setPopupVisible(true);
						}
					}
				} else if (registerRect != null && registerRect.contains(point)) {
					// 快速注册链接
					String isURL;
					// The register link opens one of two fixed registration addresses, chosen by
					// KS.is306regUrl, with a referrer query appended.
					if (KS.is306regUrl) {
						isURL = "http://shop.vendor.example/user360.php?act=register";
					} else {
						isURL = "https://vendor.example/reg.html";
					}
					if (KSUtil.isNotEmpty(isURL)) {
						SWTUtil.programLaunchByIE(isURL + "?act=register&refer=desk2016");
					}
				} else if (changePwdRect != null && changePwdRect.contains(point)) {
					// 找回密码
					String isURL = myDao.getBaseConfigValue("ks_repwdUrl");
					// The password recovery address comes from the ks_repwdUrl config value and is
					// opened only if non-empty.
					if (KSUtil.isNotEmpty(isURL)) {
						SWTUtil.programLaunchByIE(isURL);
					}
				} else if (howToRect != null && howToRect.contains(point)) {
					// The help link acts only while both dynamic-code switches are on.
					boolean ldyb = myDao.getBooleanBaseValue("LOGINDYNAMIC");
					boolean clhxb = myDao.getBooleanBaseValue("a_dy_e");
					if (clhxb && ldyb) {
						// 动态口令帮助
						String isURL = "http://www.vendor.example/help/common/zhinenkefu/2017021315403.html";
						if (KSUtil.isNotEmpty(isURL)) {
							SWTUtil.programLaunchByIE(isURL);
						}
					}
				} else if (logoRect != null && logoRect.contains(point)) {
					// Status menu anchor: the logo area's right edge minus one, seven logo heights
					// below its top. Example: logoRect (90, 106, 20, 20) gives x = 109, y = 246;
					// showStatusMenu then drops the menu a further 20.
					Rectangle area = new Rectangle(logoRect.x, logoRect.y, logoRect.width, logoRect.height);
					area.x = area.x + area.width - 1;
					area.y = area.y + (7 * area.height);
					showStatusMenu(area);
				}
				loginArea.redraw();
			}
		};
		loginArea.addMouseListener(mouaseAdapter);

		MouseTrackListener trackListener = new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent e) {
			}

			@Override
			public void mouseExit(MouseEvent e) {
				resetHover();
				loginArea.setCursor(null);
				loginArea.redraw();
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				// Entering a text field highlights its row image; entering loginArea over a link
				// shows the hand cursor.
				Point point = new Point(e.x, e.y);
				resetHover();
				Control w = (Control) e.widget;

				if (!w.equals(loginArea)) {
					Control parent = w;
					point = getDisplay().map(loginArea, parent, point);
				}
				if (w.equals(dynamicText)) {
					boolean ldyb = myDao.getBooleanBaseValue("LOGINDYNAMIC");
					boolean clhxb = myDao.getBooleanBaseValue("a_dy_e");
					if (clhxb && ldyb) {
						dynamicImage = R.login_dynamicEnter;
					}
				} else if (w.equals(pwdText)) {
					pwdImage = R.login_pwdEnter;
				} else if (w.equals(comIdCombo.getTextField())) {
					comIdImage = R.login_comIdEnter;
				} else if (w.equals(loginNameCombo.getTextField())) {
					loginNameImage = R.login_nameEnter;
				} else if (registerRect != null && registerRect.contains(point)) {
					loginArea.setCursor(swtResources.getCursor(KS.HAND));
				} else if (changePwdRect != null && changePwdRect.contains(point)) {
					loginArea.setCursor(swtResources.getCursor(KS.HAND));
				} else if (howToRect != null && howToRect.contains(point)) {
					boolean ldyb = myDao.getBooleanBaseValue("LOGINDYNAMIC");
					boolean clhxb = myDao.getBooleanBaseValue("a_dy_e");
					if (clhxb && ldyb) {
						loginArea.setCursor(swtResources.getCursor(KS.HAND));
					}
				}

				loginArea.redraw();
			}
		};
		loginArea.addMouseTrackListener(trackListener);
		comIdCombo.getTextField().addMouseTrackListener(trackListener);
		loginNameCombo.getTextField().addMouseTrackListener(trackListener);
		pwdText.addMouseTrackListener(trackListener);
		dynamicText.addMouseTrackListener(trackListener);

		final MouseMoveListener mouseListener = new MouseMoveListener() {
			// 鼠标移动监听器
			@Override
			public void mouseMove(MouseEvent arg0) {
				Point point = new Point(arg0.x, arg0.y);
				// Every move starts from the reset state, so only the region under the pointer is
				// highlighted.
				resetHover();
				// 将坐标换算到登陆区域
				Control parent;
				for (Control control = (Control) arg0.widget; !control.equals(loginArea); control = parent) {
					parent = control.getParent();
					point = getDisplay().map(control, parent, point);
				}
				if (comIdRect != null && comIdRect.contains(point)) {
					comIdImage = R.login_comIdEnter;
					if (comIdArrowRect != null && comIdArrowRect.contains(point)) {
						// The open-arrow image is kept while the popup is showing.
						if (comIdArrowImage != R.login_arrowDow) {
							comIdArrowImage = R.login_arrowEnter;
							loginArea.setCursor(swtResources.getCursor(KS.HAND));
						}
					}

					String text = comIdCombo.getTextField().getText();

					// First hover over an empty or placeholder company field clears it through
					// setHintText and moves focus there; otherwise the name field's placeholder is
					// restored if it was last focused and left empty.
					if (!(comIdTextRect == lastFocusRect) && ("".equals(text) || Messages.pc_companyid.equals(text))) {
						setHintText(loginArea, comIdCombo.getTextField(), "", comIdTextRect);
						comIdCombo.setFocus();
					} else {
						if (loginNameTextRect == lastFocusRect) {
							Text text2 = loginNameCombo.getTextField();
							if ("".equals(text2.getText())) {
								text2.setText(Messages.pc_loginname);
								text2.setForeground(swtResources.getColor(R.color_gray92));
							}
						}
						lastFocusRect = comIdTextRect;
					}

					// 移动显示输入框
				} else if (loginNameRect != null && loginNameRect.contains(point)) {
					loginNameImage = R.login_nameEnter;
					if (loginNameArrowRect != null && loginNameArrowRect.contains(point)) {
						if (loginNameArrowImage != R.login_arrowDow) {
							loginNameArrowImage = R.login_arrowEnter;
							loginArea.setCursor(swtResources.getCursor(KS.HAND));
						}
					}
					String text = loginNameCombo.getTextField().getText();
					// Same rule for the login-name row.
					if (!(loginNameTextRect == lastFocusRect) && ("".equals(text) || Messages.pc_loginname.equals(text))) {
						setHintText(loginArea, loginNameCombo.getTextField(), "", loginNameTextRect);
						loginNameCombo.setFocus();
					} else {
						lastFocusRect = loginNameTextRect;
					}
				} else if (pwdRect != null && pwdRect.contains(point)) {
					pwdImage = R.login_pwdEnter;
					String text = pwdText.getText();
					// Hovering the password row clears an empty field, moves pwdText back into its
					// row and focuses it.
					if (!(pwdTextRect == lastFocusRect) && ("".equals(text) || Messages.pc_pwd.equals(text))) {
						setHintText(loginArea, pwdText, "", pwdTextRect);
						if (pwdText != null) {
							pwdText.setBounds(pwdTextRect);
						}
						pwdText.setFocus();
					} else {
						lastFocusRect = pwdTextRect;
					}
				} else if (dynamicRect != null && dynamicRect.contains(point)) {
					boolean ldyb = myDao.getBooleanBaseValue("LOGINDYNAMIC");
					boolean clhxb = myDao.getBooleanBaseValue("a_dy_e");
					if (clhxb && ldyb) {
						dynamicImage = R.login_dynamicEnter;
						String text = dynamicText.getText();
						// The dynamic row only reacts while both switches are on.
						if (!(dynamicTextRect == lastFocusRect) && "".equals(text)) {
							setHintText(loginArea, dynamicText, "", dynamicTextRect);
							if (dynamicText != null) {
								dynamicText.setBounds(dynamicTextRect);

							}
							dynamicText.setFocus();
						} else {
							lastFocusRect = dynamicTextRect;
						}
					}
				}
				// 注册链接
				else if (registerRect != null && registerRect.contains(point)) {
					registerHover = 1;
					loginArea.setCursor(swtResources.getCursor(KS.HAND));
					// 修改密码
				} else if (changePwdRect != null && changePwdRect.contains(point)) {
					changePwdHover = 1;
					loginArea.setCursor(swtResources.getCursor(KS.HAND));
				} else if (howToRect != null && howToRect.contains(point)) {
					boolean ldyb = myDao.getBooleanBaseValue("LOGINDYNAMIC");
					boolean clhxb = myDao.getBooleanBaseValue("a_dy_e");
					if (clhxb && ldyb) {
						howToHover = 1;
						loginArea.setCursor(swtResources.getCursor(KS.HAND));
					}
				} else if (logoRect != null && logoRect.contains(point)) {
					loginArea.setCursor(swtResources.getCursor(KS.HAND));
				}

				loginArea.redraw();
			}
		};

		loginArea.addMouseMoveListener(mouseListener);

		comIdCombo.addMouseMoveListener(mouseListener);
		comIdCombo.getTextField().addMouseMoveListener(mouseListener);

		loginNameCombo.addMouseMoveListener(mouseListener);
		loginNameCombo.getTextField().addMouseMoveListener(mouseListener);
		pwdText.addMouseMoveListener(mouseListener);
		if (dynamicText != null) {
			dynamicText.addMouseMoveListener(mouseListener);
		}

		// Releasing Enter in the password field starts a login; doLogin ignores the call while an
		// attempt is running.
		KeyListener listener = new KeyListener() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				int keyCode = arg0.keyCode;
				if (keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR) {

					doLogin();
				}
			}

			@Override
			public void keyPressed(KeyEvent arg0) {
			}
		};
		pwdText.addKeyListener(listener);
		// Typing a password turns the text black, re-enables Login and repaints so the painted
		// hint disappears.
		pwdText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				pwdText.setForeground(swtResources.getColor(R.color_black17));
				enableLogin("密码修改");
				loginArea.redraw();
			}
		});
		// Dynamic-code edits only repaint, which toggles the painted hint.
		if (dynamicText != null) {
			dynamicText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent arg0) {
					loginArea.redraw();
				}
			});
		}
	}

	/**
	 * 还原悬停状态
	 */
	private void resetHover() {
		// Returns every row image, link flag and the cursor to its default; arrows in the open
		// state are kept.
		loginArea.setCursor(null);
		comIdImage = R.login_comid;
		loginNameImage = R.login_name;
		pwdImage = R.login_pwd;
		dynamicImage = R.login_dynamic;
		registerHover = 0;
		changePwdHover = 0;
		howToHover = 0;
		if (comIdArrowImage != R.login_arrowDow) {
			comIdArrowImage = R.login_arrow;
		}
		if (loginNameArrowImage != R.login_arrowDow) {
			loginNameArrowImage = R.login_arrow;
		}
	}

	public void showStatusMenu(Rectangle rect) {
		// The menu is created on first use, then placed in display coordinates just below rect.
		if (statusMenu == null || statusMenu.isDisposed()) {
			createStatusMenu();
		}
		if (statusMenu != null && !statusMenu.isDisposed()) {
			Point pt = toDisplay(new Point(rect.x, rect.y));
			statusMenu.setLocation(pt.x, pt.y + rect.height);
			statusMenu.setVisible(true);
		}
	}

	private void createStatusMenu() {
		// Builds the three check items once; selecting one updates the icon and calls setStatus.
		if (statusMenu != null && !statusMenu.isDisposed()) {
			return;
		}
		statusMenu = new Menu(getShell());
		// 在线
		onlineItem = createMenuItem(statusMenu, SWT.CHECK, Messages.statustype_online, R.long_online);
		// Online starts selected.
		onlineItem.setSelection(true);
		// 忙碌
		busyItem = createMenuItem(statusMenu, SWT.CHECK, Messages.statustype_busy, R.long_busy);
		//离开
		leaveItem = createMenuItem(statusMenu, SWT.CHECK, Messages.statustype_leave, R.long_leave);
		SelectionAdapter listenter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Widget me = e.widget;
				if (me == onlineItem) {
					statusImage = R.long_online;
					setStatus(1);
				} else if (me == busyItem) {
					statusImage = R.long_busy;
					setStatus(2);
				} else if (me == leaveItem) {
					statusImage = R.long_leave;
					setStatus(3);
				}

			}
		};
		onlineItem.addSelectionListener(listenter);
		busyItem.addSelectionListener(listenter);
		leaveItem.addSelectionListener(listenter);
	}

	/**
	 * 
	 * @param status
	 */
	public void setStatus(Integer status) {
		// null is ignored and values other than 1, 2 or 3 change nothing; otherwise icon, field
		// and the three check marks are set together and loginArea repaints.
		if (status == null) {
			return;
		}
		// The menu items must exist before their selection can be set.
		if (statusMenu == null) {
			createStatusMenu();
		}
		switch (status) {
		case 1:// 在线
			statusImage = R.long_online;
			this.status = 1;
			onlineItem.setSelection(true);
			busyItem.setSelection(false);
			leaveItem.setSelection(false);
			loginArea.redraw();
			break;
		case 2://忙碌		
			statusImage = R.long_busy;
			this.status = 2;
			onlineItem.setSelection(false);
			busyItem.setSelection(true);
			leaveItem.setSelection(false);
			loginArea.redraw();
			break;
		case 3://离开
			statusImage = R.long_leave;
			this.status = 3;
			onlineItem.setSelection(false);
			busyItem.setSelection(false);
			leaveItem.setSelection(true);
			loginArea.redraw();
			break;
		default:
			break;
		}

	}

	/**
	 * Creates an item with text and, when imageKey is non-null, an icon.
	 */
	private MenuItem createMenuItem(Menu parent, int swtStyle, String text, String imageKey) {
		MenuItem item = new MenuItem(parent, swtStyle);
		item.setText(text);
		if (imageKey != null) {
			item.setImage(swtResources.getImage(imageKey));
		}
		return item;
	}

	/**
	 * 裁剪窗口四角，形成圆角区域
	 */
	public void applyRoundRegion() {
		// Clips the shell to its bounds minus three pixels at each corner. Example with w = 400:
		// the top-left cuts remove (0,0), (1,0) and (0,1).
		Region region = new Region(getDisplay());
		Rectangle bounds = getBounds();
		int w = bounds.width;
		int h = bounds.height;
		region.add(0, 0, w, h);
		region.subtract(0, 0, 2, 1);
		region.subtract(0, 1, 1, 1);
		// Parts of these rectangles outside the shell remove nothing.
		region.subtract(w - 1, h - 2, 2, 2);
		region.subtract(w - 2, h - 1, 1, 1);
		region.subtract(0, h - 2, 1, 2);
		region.subtract(1, h - 1, 1, 1);
		region.subtract(w - 2, 0, 2, 1);
		region.subtract(w - 1, 1, 1, 1);
		setRegion(region);
		region.dispose();
		region = null;
	}

	/**
	 * 删除用户信息
	 * 
	 * @param obj
	 */
	private void removeUser(Object obj) {
		// obj is the LoginUserInfo value of the clicked item; null does nothing.
		LoginUserInfo ux = (LoginUserInfo) obj;
		if (ux == null) {
			return;
		}
		// Removes the user from its company group and from the persisted list.
		List<LoginUserInfo> lis = userInfoMap.get(ux.getCompIdStr());

		if (lis != null) {
			lis.remove(ux);
		}
		userInfos.remove(ux);
		loginCtrl.saveLoginUserInfoList(userInfos);
		// 判断当前选择的登陆名
		String name = (String) loginNameCombo.getInputValue();
		// If the removed user is the name in the field, the field, password and save flags are
		// cleared and that blank last login is saved.
		if (KSUtil.eq(ux.getUserName(), name)) {
			loginNameCombo.selectItemByValue("");
			pwdText.setText("");
			curUserInfo.setUserName("");
			curUserInfo.setPassWord("");
			curUserInfo.setAutoLogin(false);
			curUserInfo.setSavePsw(false);
			loginCtrl.saveLastLoginInfo(curUserInfo);
		}
		loginNameCombo.removeItemByValue(ux);
		// The name list is rebuilt for the current company.
		loadCompanyUsers();
	}

	/**
	 * 删除公司及其用户列表
	 * 
	 * @param obj
	 */
	private void removeCompany(Object obj) {
		// obj is the company ID value of the clicked item.
		String compId = KSUtil.getString(obj);
		if (compId == null) {
			return;
		}
		// Drops the company's group and all its users from the saved list.
		compIdList.remove(compId);
		List<LoginUserInfo> lis = userInfoMap.remove(compId);

		if (lis != null) {
			userInfos.removeAll(lis);
		}
		loginCtrl.saveLoginUserInfoList(userInfos);
		loginCtrl.saveLastLoginInfo(curUserInfo);
		// 判断当前选择的公司ID
		String arg1 = KSUtil.getString(comIdCombo.getInputValue());
		comIdCombo.removeItemByValue(compId);
		// If the removed company is the one entered, the last login is cleared and the form
		// emptied.
		if (KSUtil.eq(compId, arg1)) {
			loginCtrl.saveLastLoginInfo(null);
			comIdCombo.selectItemByValue("");
			loginNameCombo.clearItems();
			loginNameCombo.selectItemByValue("");
			pwdText.setText("");
		}
		// loadUsers rebuilds both combos from the updated data.
		loadUsers();
	}

	/**
	 * 设置登陆可用
	 * 
	 * @param src
	 */
	private void enableLogin(String src) {
		// src only labels the log line; before initView nothing changes.
		PrintInfoUtil.printTask("source:" + src + "  isInitView:" + initView);
		if (initView) {
			loginButton.setEnabled(true);
			loginButton.setState(0);
			loginButton.setText(Messages.login_login);
		}
	}

	/**
	 * Empties the name combo and shows its placeholder, clears the password and both save options,
	 * and makes the Login button visible; each control is null-checked.
	 */
	private void resetLoginForm() {
		if (loginNameCombo != null) {
			loginNameCombo.clearItems();
			loginNameCombo.selectItemByValue("");
			Text text2 = loginNameCombo.getTextField();
			text2.setText(Messages.pc_loginname);
			text2.setForeground(swtResources.getColor(R.color_gray92));
		}

		if (pwdText != null) {
			pwdText.setText("");
			pwdHint = Messages.pc_pwd;
			loginArea.redraw();
		}
		if (savePswCheck != null) {
			savePswCheck.setChecked(false);
		}
		if (autoLoginCheck != null) {
			autoLoginCheck.setChecked(false);
		}
		if (loginButton != null) {
			loginButton.setVisible(true);
		}

	}

	/**
	 * 加载选择用户的信息
	 */
	private void loadSelectedUser() {
		// 密码框为空
		pwdText.setText("");
		// Looks up the selected name in the entered company's group; the first entry with that
		// name becomes curUserInfo and supplies password and options. No selection, no group or no
		// match leaves the password empty.
		String compId = KSUtil.getString(comIdCombo.getValue());
		Object obj = loginNameCombo.getValue();
		if (obj == null) {
			return;
		}
		String loginName = ((LoginUserInfo) obj).getUserName();

		if (compId != null && !KSUtil.isEmpty(loginName)) {
			List<LoginUserInfo> lis = userInfoMap.get(compId);
			if (lis != null) {
				LoginUserInfo loginUserInfo = null;
				for (LoginUserInfo u : lis) {
					if (loginName.equals(u.getUserName())) {
						loginUserInfo = u;
						break;
					}
				}
				if (loginUserInfo == null) {
					return;
				}
				curUserInfo = loginUserInfo;
				// Decrypts in place, so curUserInfo holds the plain password afterwards.
				loginUserInfo = decryptPassword(loginUserInfo);
				pwdText.setText(KSUtil.getString(loginUserInfo.getPassWord()));
				boolean sp = KSUtil.isTrue(loginUserInfo.isSavePsw());
				// 保存密码
				savePswCheck.setChecked(sp);
				// 自动登陆
				autoLoginCheck.setChecked(KSUtil.isTrue(loginUserInfo.isAutoLogin()));
			}
		}
	}

	/**
	 * Empties the password, restores its painted hint, clears both save options and shows the
	 * Login button.
	 */
	private void clearPassword() {
		if (pwdText != null) {
			pwdText.setText("");
			pwdHint = Messages.pc_pwd;
			loginArea.redraw();
		}
		savePswCheck.setChecked(false);
		autoLoginCheck.setChecked(false);
		loginButton.setVisible(true);
	}

	/**
	 * 提示密码已经修改成功！
	 */
	public void showPasswordChanged() {
		// Clears the password and auto-login and tells the user the password was changed.
		if (pwdText != null) {
			LoginErrorTip errorTip = new LoginErrorTip(this);
			// 密码修改成功！
			pwdText.setText("");
			pwdHint = Messages.pc_pwd;
			Rectangle rect = loginArea.getBounds();
			errorTip.show(loginArea, "密码修改成功！请重新输入", rect, true);
			autoLoginCheck.setChecked(false);
			loginArea.redraw();
		}
	}

	/**
	 * Refills the name combo from the entered company's group and picks a user: curUserInfo when
	 * it belongs to this company, else the first user with a non-blank name, which also replaces
	 * curUserInfo, possibly with null.
	 */
	private void loadCompanyUsers() {
		loginNameCombo.clearItems();
		// 密码框为空
		pwdText.setText("");
		String compId = KSUtil.getString(comIdCombo.getInputValue());
		if (compId == null || "".equals(compId)) {
			return;
		}
		List<LoginUserInfo> lis = userInfoMap.get(compId);
		LoginUserInfo last = null;
		if (lis != null) {
			for (LoginUserInfo u : lis) {
				String loginName = u.getUserName();
				// Names that are blank after trimming are not listed and can't become the default.
				if (loginName.trim().length() > 0) {
					loginNameCombo.addItem(null, loginName, u, R.long_del);
				} else {
					continue;
				}
				if (last == null) {
					last = u;
				}
			}
		}
		// Company IDs are compared as strings. Example: entered 100 and a curUserInfo base ID of
		// 100 give 100 equals 100, so curUserInfo stays selected.
		if (curUserInfo != null && compId.equals(curUserInfo.getBaseCompId() + "")) {
			last = curUserInfo;
		} else {
			curUserInfo = last;
		}

		if (last == null) {
			return;
		}
		loginNameCombo.selectItemByValue(last.getUserName());
		// The chosen user's password is decrypted in place and shown.
		last = decryptPassword(last);
		// 密码
		pwdText.setText(KSUtil.getString(last.getPassWord()));

		boolean sp = KSUtil.isTrue(last.isSavePsw());
		// 保存密码
		savePswCheck.setChecked(sp);
		// 自动登陆
		autoLoginCheck.setChecked(KSUtil.isTrue(last.isAutoLogin()));
	}

	/**
	 * 添加监听
	 * 
	 * @param text
	 */
	private void addKeyListeners(Control text) {
		// The same listener instance serves key, focus and traverse events.
		text.addKeyListener(getKeySelectListener());
		text.addFocusListener(getKeySelectListener());
		text.addTraverseListener(getKeySelectListener());
	}

	/**
	 * 共用同一个监听器
	 * 
	 * @return
	 */
	private KeySelectListenter getKeySelectListener() {
		if (keySelectListener == null) {
			keySelectListener = new KeySelectListenter() {
				@Override
				public void keyPressed(KeyEvent e) {
					super.keyPressed(e);
					// Enter on any registered control sends a MouseUp to the Login button.
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
						loginButton.notifyListeners(SWT.MouseUp, null);
					}
				}
			};

		}
		return keySelectListener;
	}

	/**
	 * Keyboard bridge for the custom-drawn controls: Space sends a MouseUp to the focused widget,
	 * and focus changes become MouseEnter and MouseExit so keyboard focus shows the same highlight
	 * as hovering.
	 */
	private static class KeySelectListenter extends KeyAdapter implements TraverseListener, FocusListener {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.keyCode == SWT.SPACE) {
				e.widget.notifyListeners(SWT.MouseUp, null);
			}
		}

		public void focusLost(FocusEvent e) {
			e.widget.notifyListeners(SWT.MouseExit, null);
		}

		public void focusGained(FocusEvent e) {
			e.widget.notifyListeners(SWT.MouseEnter, null);
		}

		@Override
		public void keyTraversed(TraverseEvent arg0) {
			// Tab and other traversal keys are always allowed to move focus.
			arg0.doit = true;
		}
	}

	/**
	 * SWT refuses subclasses of Shell unless checkSubclass is overridden.
	 */
	@Override
	protected void checkSubclass() {
		return;
	}

	/**
	 * Stores the path even when empty, but only a non-empty path replaces the background image,
	 * disposing the old one, and re-skins the button and checkboxes.
	 */
	public void setSkin(String skinPath) {
		this.skinPath = skinPath;

		if (skinPath != null && !"".equals(skinPath)) {
			if (backgroundImage != null && !backgroundImage.isDisposed()) {
				backgroundImage.dispose();
			}
			backgroundImage = new Image(getDisplay(), skinPath);
			setBackgroundImage(backgroundImage);
			loginButton.setSkinImage(skinPath);
			autoLoginCheck.setSkinImage(skinPath);
			autoLoginCheck.redraw();
			savePswCheck.setSkinImage(skinPath);
			savePswCheck.redraw();
			if (autoRunCheck != null) {
				autoRunCheck.setSkinImage(skinPath);
				autoRunCheck.redraw();
			}
			if (dynamicCheck != null) {
				dynamicCheck.setSkinImage(skinPath);
				dynamicCheck.redraw();
			}
			loginArea.redraw();
			loginButton.redraw();
		}
	}

	/**
	 * Only entries flagged by isIs3Des are decrypted, and the result replaces the password on the
	 * same object; an empty password stays empty.
	 */
	private LoginUserInfo decryptPassword(LoginUserInfo u) {
		if (u.isIs3Des()) {
			String pwd = "";
			try {
				pwd = KSUtil.getString(u.getPassWord());
				if (!"".equals(pwd)) {
					pwd = loginPawd.decrypt(pwd);
				}
				// On an IllegalBlockSizeException the stored password is kept and nothing is
				// logged; other errors are logged.
				u.setPassWord(pwd);
			} catch (IllegalBlockSizeException e) {
			} catch (Exception e) {
				PrintInfoUtil.print("解密出错", e);
			}
		}
		return u;
	}

	/**
	 * Required by ResourceUiInterface; this window loads its data in initShell instead.
	 */
	@Override
	public void initData() {
	}

	/**
	 * Required by ResourceUiInterface; always reports false.
	 */
	@Override
	public boolean saveOrUpate() {
		return false;
	}

	/**
	 * Required by ResourceUiInterface; skin changes go through setSkin instead.
	 */
	@Override
	public void refreshSkin() {
	}
}
