/*
 * Builds a profile editor panel with two sections: basic information (name, login name, nickname,
 * an optional avatar, contact rows, a QR code, service ID and signature) and a password change.
 * createContent builds both sections and then calls initData, which loads the profile through
 * PersonSetCtrl asynchronously and writes it into the widgets on the UI thread. After that,
 * background jobs fetch the avatar and QR code images, cache them on disk, scale them to 55x55 and
 * swap them into their labels. Scrolling and initExtraUi mark the section in view as selected
 * through its stateKey data. getValue returns nothing for an unmodified panel; otherwise it runs
 * validateInput, which scrolls to the failing section. The password fields share focus and hint
 * state with a paint listener that draws placeholder text where empty, unfocused fields would be.
 */
package cn.jalsavel.cs.setup.personset.inside;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 个人信息编辑
 */
public class PersonAboutMe extends ClientPanel2015 {

	/**
	 * Shared controller instance. It supplies the profile data, the feature switches read below
	 * and the image upload call.
	 */
	private PersonSetCtrl personSetCtrl = PersonSetCtrl.getInstance();

	/**
	 * When true, the login name is an editable text row that validateInput checks. When false, it
	 * is a label, and getValue replaces the login name with the current customer's stored login
	 * name.
	 */
	private boolean loginNameReadOnly; //登录名是否只读

	/**
	 * Read once when the panel is created. When true, the contact rows, the QR code section and
	 * the bottom filler are all left out.
	 */
	private boolean isWeb2016 = personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_WEB2016.name());//是否是2016版本

	//分组面板
	private Composite baseInfoComposite;
	/**
	 * The two section panels. Their stateKey data is 2 for the selected section and 0 for the
	 * other, and onScroll and initExtraUi keep the two in step.
	 */
	private Composite passwordComposite;

	/**
	 * Built only when the AF_PC_ENTLOGO service is enabled, so loadHeadPortrait checks it for null
	 * before doing any work.
	 */
	private Label headPortraitLabel; //头像标签
	/**
	 * Built only in the non-2016 layout. loadQrCode skips all work while this is null.
	 */
	private Label qrCodeLabel; //二维码标签	

	//密码相关变量
	private Text newPasswordText;
	/**
	 * Layout position of the new-password field, captured on the first paint, before the field is
	 * ever moved off-screen. It is used to restore the field and to place its hint.
	 */
	private Rectangle newPasswordBounds;
	private Text checkPasswordText;
	/**
	 * The password field currently treated as focused, or null. The paint listener uses it to
	 * decide which field stays visible.
	 */
	private Text focusedPasswordText;
	private Rectangle checkPasswordBounds;
	/**
	 * Mismatch message painted in red to the right of the confirm field. An empty or null value
	 * paints nothing.
	 */
	private String passwordTip;

	private Map<String, Object> formData;
	/**
	 * Scaled copies owned by this panel. Each is disposed when it is replaced, when it is cleared,
	 * or when the panel is disposed.
	 */
	private Image headPortraitImage; //头像图片对象
	private Image qrCodeImage; //二维码图片对象

	public PersonAboutMe(Composite parent, int style, boolean loginNameReadOnly) {
		super(parent, style);
		this.loginNameReadOnly = loginNameReadOnly;
	}

	@Override
	public void createContent(Composite parent) {
		// Running index passed to createSectionPanel, so each section gets its own position, 0
		// then 1.
		int compositeIndex = 0;
		baseInfoComposite = this.createSectionPanel(parent, Messages.bar_personbase, compositeIndex++); //基本信息
		createBasicInfo(baseInfoComposite);
		// The base section starts out selected before any scrolling happens.
		baseInfoComposite.setData(stateKey, 2);
		passwordComposite = this.createSectionPanel(parent, Messages.login_moidfypawd, compositeIndex++); //修改密码
		createPasswordSection(passwordComposite);
		if (!isWeb2016) {  //非2016版时在底部补白
			Rectangle bounds = communal.getBounds();
			// Filler height is the visible panel height minus a fixed 155 and the password
			// section's preferred height. For example, a height of 700 and a section height of 200
			// give a 345-pixel spacer. A result of zero or less adds no spacer.
			int clientHeight = bounds.height - 155 - passwordComposite.computeSize(-1, -1).y;
			if (clientHeight > 0) {
				Composite composite = new Composite(parent, SWT.NULL);
				GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
				gridData.heightHint = clientHeight;
				// The empty composite only reserves vertical space below the password section.
				composite.setLayoutData(gridData);
			}
		}
		// Runs after both sections are built, because initData writes the loaded values into their
		// widgets and starts image loads on their labels.
		hookDisposeListener();
		initData();
		bindModifyListener(parent);
	}

	/** 窗口关闭时 */
	private void hookDisposeListener() {
		// Frees only the scaled images this panel created. Images obtained from swtResources are
		// not disposed here.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (headPortraitImage != null && !headPortraitImage.isDisposed()) {
					headPortraitImage.dispose();
				}
				if (qrCodeImage != null && !qrCodeImage.isDisposed()) {
					qrCodeImage.dispose();
				}
			}
		});
	}

	/** 当滚动条移动时 */
	@Override
	protected void onScroll(Event event) {
		// Runs on every scroll event and decides which section is in view.
		Point point = scrollComposite.getOrigin(); //当前滚定条位置
		Rectangle baseBounds = baseInfoComposite.getBounds(); //面板范围
		Rectangle passwordBounds = passwordComposite.getBounds();

		Composite composite = null;
		// The probe point sits at x 20, 50 pixels below the current scroll origin. For example, an
		// origin y of 300 gives (20, 350), and whichever section's bounds contain that point
		// becomes selected and is reported to communal.
		Point currentPoint = new Point(20, point.y + 50);
		if (baseBounds.contains(currentPoint)) {
			composite = baseInfoComposite;
			baseInfoComposite.setData(stateKey, 2); //选中
			communal.onPanelCreated(this, baseInfoComposite);//通知转移光标
		} else if (passwordBounds.contains(currentPoint)) {
			composite = passwordComposite;
			passwordComposite.setData(stateKey, 2); //选中
			communal.onPanelCreated(this, passwordComposite);//通知转移光标
		}
		// When the probe falls outside both sections, the states and drawing are left as they
		// were. Otherwise, the section that was not found is reset to 0, so only one stays marked.
		if (composite == null)
			return;
		//设置其他面板非选中状态
		if (!composite.equals(baseInfoComposite)) {
			baseInfoComposite.setData(stateKey, 0); //默认非选中
		}
		if (!composite.equals(passwordComposite)) {
			passwordComposite.setData(stateKey, 0); //默认非选中
		}
		//重绘
		baseInfoComposite.redraw();
		passwordComposite.redraw();
	}

	/** 选中并滚动到指定面板 */
	@Override
	public void initExtraUi(Composite composite) {
		// A null composite leaves both selection and scroll position untouched.
		if (composite == null)
			return;
		PrintInfoUtil.print("  设置选中的界面 开始 ------");

		// Only the two sections are recognised. Any other composite makes the method return before
		// any state or scroll change.
		ScrollBar scrollBar = scrollComposite.getVerticalBar();
		int min = scrollBar.getMinimum();
		int selection = scrollBar.getSelection();
		Rectangle bounds = null;
		if (composite.equals(baseInfoComposite)) {
			bounds = baseInfoComposite.getBounds();
			baseInfoComposite.setData(stateKey, 2);
		} else if (composite.equals(passwordComposite)) {
			bounds = passwordComposite.getBounds();
			passwordComposite.setData(stateKey, 2);
		}
		if (bounds == null)
			return;
		//先设置默认状态
		if (!composite.equals(baseInfoComposite)) {
			baseInfoComposite.setData(stateKey, 0);
		}
		if (!composite.equals(passwordComposite)) {
			passwordComposite.setData(stateKey, 0);
		}
		//重绘
		baseInfoComposite.redraw();
		// After both sections are repainted, the scroll bar is set to the section top relative to
		// the bar minimum, and the origin is placed 10 pixels above the section. For example, a
		// section at y 420 with a minimum of 0 gives selection 420 and origin y 410.
		passwordComposite.redraw();
		//设置滚动条的位置
		scrollBar.setSelection(bounds.y - min);
		//设置Origin
		scrollComposite.setOrigin(new Point(bounds.x, bounds.y - 10));
	}

	/**
	 * Two-column grid of label and field rows. Each field carries a key such as "loginName",
	 * "tagNickName", "phone" or "email", the same keys that validateInput and getValue read back
	 * from frameUtil.getValues. The nickname row is always present and marked as required. It
	 * allows 1000 characters in the field, while validateInput limits its UTF-8 byte length to
	 * 1000.
	 */
	private void createBasicInfo(Composite parent) {
		Composite tableComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = frameUtil.newGridLayout(2);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 18;
		gridLayout.marginRight = 70;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 3;
		tableComposite.setLayout(gridLayout);
		tableComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 姓名
		Label nameLabel = projectGuiUtil.createRightLabel(tableComposite, Messages.base_name + "：");
		Label resNameLabel = projectGuiUtil.createLabel(tableComposite);
		GridData resNameGridData = new GridData(GridData.FILL_HORIZONTAL);
		resNameLabel.setLayoutData(resNameGridData);
		// The name is shown in a label rather than a text field, so it is displayed but never
		// edited here.
		setNameData(resNameLabel, "userName");//姓名资源对象须只读

		// 登录名
		if (loginNameReadOnly) {
			// Editable login name, capped at 30 characters to match the 1-30 range that
			// validateInput enforces.
			createTextRowWithTip(tableComposite, Messages.base_loginname, 30, null, "loginName");
		} else {
			// In the read-only branch, the label and value both get a 10-pixel top indent,
			// matching the spacing of the text rows.
			Label loginNameLabel = projectGuiUtil.createRightLabel(tableComposite, Messages.base_loginname + "：");
			GridData loginNameLabelGridData = (GridData) loginNameLabel.getLayoutData();
			loginNameLabelGridData.verticalIndent = 10;

			Label resLoginNameLabel = projectGuiUtil.createLabel(tableComposite);
			GridData resLoginNameGridData = new GridData(GridData.FILL_HORIZONTAL);
			resLoginNameGridData.verticalIndent = 10;
			resLoginNameLabel.setLayoutData(resLoginNameGridData);
			setNameData(resLoginNameLabel, "loginName");//登录名资源对象须只读
		}

		// 昵称
		createRequiredTextRow(tableComposite, Messages.base_nickname, 1000, Messages.base_nicknametip, "tagNickName"); //昵称

		// The avatar row appears only when the AF_PC_ENTLOGO service is enabled.
		if (personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_PC_ENTLOGO.name())) {
			// 头像
			Label tipLabel = projectGuiUtil.createRightLabel(tableComposite, "头像：");
			Composite tipComposite = new Composite(tableComposite, SWT.NONE);
			GridData tipCompositeGridData = new GridData(GridData.FILL_HORIZONTAL);
			tipCompositeGridData.verticalIndent = 10;
			tipComposite.setLayoutData(tipCompositeGridData);
			GridLayout tipCompositeGridLayout = frameUtil.createGridLayout(2, false);
			tipCompositeGridLayout.verticalSpacing = 5;
			tipComposite.setLayout(tipCompositeGridLayout);

			headPortraitLabel = projectGuiUtil.createLabel(tipComposite, 0);
			// 55x55 label spanning both rows of the inner grid, the same size that
			// loadHeadPortrait scales images to.
			GridData headPortraitLabelGridData = new GridData(55, 55);
			headPortraitLabelGridData.verticalSpan = 2;
			headPortraitLabel.setLayoutData(headPortraitLabelGridData);
			headPortraitLabel.setImage(swtResources.getImage(R.person_default));
			// On every paint, a ring image is drawn at (0,0) over whatever image the label
			// currently shows.
			headPortraitLabel.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					e.gc.drawImage(swtResources.getImage(R.person_pcheadCircle55), 0, 0);
				}
			});

			Composite btnComposite = new Composite(tipComposite, SWT.NONE);
			GridData gridLabelData = new GridData(GridData.FILL_HORIZONTAL);
			gridLabelData.verticalIndent = 5;
			btnComposite.setLayoutData(gridLabelData);
			btnComposite.setLayout(frameUtil.createGridLayout(2, false));
			Label uploadingLabel = projectGuiUtil.createLabelLink(btnComposite, "上传图片");
			GridData uploadingData = new GridData(GridData.FILL_HORIZONTAL, GridData.END, false, true);
			uploadingData.horizontalIndent = 5;
			uploadingLabel.setLayoutData(uploadingData);

			// Empty link that only fills the second cell of the two-column button row.
			Label tipRemark = projectGuiUtil.createLabelLink(btnComposite, ""); //占位符
			//说明
			GridData styledTextGridData = (GridData) projectGuiUtil.createStyledText(tipComposite, "支持bmp/jpg/jpeg/gif/png文件格式，建议尺寸180*180", 5, 1).getLayoutData();
			styledTextGridData.verticalIndent = 6;
			styledTextGridData.grabExcessVerticalSpace = true;
			styledTextGridData.verticalAlignment = GridData.BEGINNING;

			//上传图片事件
			uploadingLabel.addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					// Opens the avatar editor with the server URL and the cached local path that
					// loadHeadPortrait stored on the label. For any other form type, the click
					// does nothing.
					BaseCustInfoForm custInfoForm = personSetCtrl.getCustInfoForm();
					if (custInfoForm instanceof PcCustomerInfo) {
						String url = ((PcCustomerInfo) custInfoForm).getHeadPortrait();
						// This value is "" when no avatar is loaded, and the cached file's path
						// after a successful load.
						String absolutePath = (String) headPortraitLabel.getData(KS.VALUE);
						PersonHeadPortrait personHeadPortrait = new PersonHeadPortrait(PersonAboutMe.this, url, absolutePath, PcConstant.PERSONABOUTME_HEAD);
						personHeadPortrait.open();
					}
				}
			});
		}

		// The contact rows, QR code and email appear only in the non-2016 layout, so validateInput
		// reads empty values for them otherwise.
		if (!isWeb2016) {//非2016版才显示联系方式
			//电话
			createTextRowWithTip(tableComposite, Messages.base_phone, 15, null, "phone");
			//手机
			Text mobileText = createTextRowWithTip(tableComposite, Messages.base_mobile, 15, null, "mobile"); //手机
			// Mobile input is restricted to digits by SWTUtil, with 15 passed as its limit.
			SWTUtil.setTextDigitsListener(mobileText, 15);
			//QQ
			Text qqText = createTextRowWithTip(tableComposite, Messages.base_qq, 15, null, "qq"); //企业QQ
			// QQ input is restricted to digits, with 20 passed to the digit listener.
			SWTUtil.setTextDigitsListener(qqText, 20);
			//微信号
			createTextRowWithTip(tableComposite, "微信号", 50, null, "weixin"); //微信号
			//二维码
			createQrCodeSection(tableComposite);
			//电子邮件
			createTextRowWithTip(tableComposite, Messages.base_email, 100, null, "email"); //电子邮件
		}
		//客服ID
		createTextRowWithTip(tableComposite, "客服ID", 50, null, "yongHeUserID"); //客服ID
		//签名档
		Label signatureLabel = projectGuiUtil.createRightLabel(tableComposite, Messages.base_signature + "：");
		GridData signatureLabelGridData = new GridData();
		signatureLabelGridData.verticalIndent = 10;
		signatureLabel.setLayoutData(signatureLabelGridData);
		// Multi-line, wrapping signature box on a white background, limited to 100 characters and
		// given a fixed height hint of 49 pixels.
		Text signatureText = projectGuiUtil.createText(tableComposite, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		signatureText.setBackground(swtResources.getColor(R.color_white));
		setNameData(signatureText, "signature");
		signatureText.setTextLimit(100);// 签名档字数限制
		GridData signatureTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		signatureTextGridData.verticalIndent = 10;
		signatureTextGridData.heightHint = 49;
		signatureText.setLayoutData(signatureTextGridData);
	}

	public void onActivate() {
	}

	/**
	 * Same layout as the avatar row, but the button row has three columns, holding an upload link
	 * and a clear link.
	 */
	private void createQrCodeSection(Composite parent) {
		Label tipLabel = projectGuiUtil.createRightLabel(parent, "二维码：");
		Composite tipComposite = new Composite(parent, SWT.NONE);
		GridData tipCompositeGridData = new GridData(GridData.FILL_HORIZONTAL);
		tipCompositeGridData.verticalIndent = 10;
		tipComposite.setLayoutData(tipCompositeGridData);
		GridLayout tipCompositeGridLayout = frameUtil.createGridLayout(2, false);
		tipCompositeGridLayout.verticalSpacing = 5;
		tipComposite.setLayout(tipCompositeGridLayout);

		qrCodeLabel = projectGuiUtil.createLabel(tipComposite, 0);
		GridData qrCodeLabelGridData = new GridData(55, 55);
		qrCodeLabelGridData.verticalSpan = 2;
		qrCodeLabel.setLayoutData(qrCodeLabelGridData);
		qrCodeLabel.setImage(swtResources.getImage(R.person_default));
		qrCodeLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(swtResources.getImage(R.person_pcheadCircle55), 0, 0);
			}
		});

		Composite btnComposite = new Composite(tipComposite, SWT.NONE);
		GridData gridLabelData = new GridData(GridData.FILL_HORIZONTAL);
		gridLabelData.verticalIndent = 5;
		btnComposite.setLayoutData(gridLabelData);
		// Three columns leave room for the upload link, the clear link and a spare cell.
		btnComposite.setLayout(frameUtil.createGridLayout(3, false));
		Label uploadingLabel = projectGuiUtil.createLabelLink(btnComposite, "上传图片");
		GridData uploadingData = new GridData();
		uploadingData.horizontalIndent = 5;
		uploadingLabel.setLayoutData(uploadingData);
		Label tipRemark = projectGuiUtil.createLabelLink(btnComposite, "清空");
		GridData tipRemarkData = new GridData(GridData.FILL_HORIZONTAL, GridData.END, false, true);
		tipRemarkData.horizontalIndent = 15;
		tipRemark.setLayoutData(tipRemarkData);
		/** 清空事件 */
		tipRemark.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(final MouseEvent e) {
				try {
					// Clearing removes the QR URL from the current customer. It then reloads the
					// QR label, which shows the default image when no URL is set, and marks the
					// panel dirty so that getValue returns its values.
					BaseCustInfoForm custInfoForm = personSetCtrl.getCurrentCustomer();
					if (custInfoForm instanceof PcCustomerInfo) {
						((PcCustomerInfo) custInfoForm).setWxQrCore(null);
						// Deferred with asyncExec so the reload and the dirty flag are handled on
						// the UI thread after this click handler returns.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								loadQrCode();
								setDirty(true);
							}
						});
					}
				} catch (Exception ex) {
					// Any failure is only logged, and the displayed image stays as it was.
					PrintInfoUtil.print("清空", ex);
				}
			}
		});

		GridData styledTextGridData = (GridData) projectGuiUtil.createStyledText(tipComposite, "支持bmp/jpg/jpeg/png文件格式，建议尺寸180*180", 5, 1).getLayoutData();
		styledTextGridData.verticalIndent = 6;
		styledTextGridData.grabExcessVerticalSpace = true;
		styledTextGridData.verticalAlignment = GridData.BEGINNING;

		/** 上传 事件 */
		uploadingLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(final MouseEvent e) {
				// Opens a file chooser and uploads the chosen file; see uploadQrCode.
				uploadQrCode();
			}
		});
	}

	private void createPasswordSection(final Composite parent) {
		// Double buffering draws off-screen first. This matters because this composite is redrawn
		// on every focus change, click and confirm-field edit.
		final Composite tableComposite = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridLayout gridLayout = frameUtil.newGridLayout(2);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 18;
		gridLayout.marginRight = 70;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 3;
		tableComposite.setLayout(gridLayout);
		tableComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 密码
		createTextRow(tableComposite, Messages.base_oldpassword, 15, "oriPassword", false); //旧密码
		newPasswordText = createPasswordText(tableComposite, Messages.base_newpassword, 15, "password"); //新密码
		checkPasswordText = createPasswordText(tableComposite, Messages.base_password, 15, "checkPassword"); //确认密码

		tableComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// Bounds are captured lazily on the first paint, while the fields still sit at
				// their layout positions. Later paints may move the fields to y -200, so bounds
				// read at that point would be wrong.
				if (newPasswordBounds == null) {
					newPasswordBounds = newPasswordText.getBounds();
				}
				if (checkPasswordBounds == null) {
					checkPasswordBounds = checkPasswordText.getBounds();
				}
				gc.setForeground(swtResources.getColor(R.color_gray72));
				// Passing a rectangle tells drawPasswordHints that this field is focused and must
				// stay visible. Passing null lets an empty field be hidden behind its hint.
				if (newPasswordText.equals(focusedPasswordText)) {
					drawPasswordHints(gc, newPasswordBounds, null);
				} else if (checkPasswordText.equals(focusedPasswordText)) {
					drawPasswordHints(gc, null, checkPasswordBounds);
				} else {
					drawPasswordHints(gc, null, null);
				}
				//是否显示提示信息
				if (KSUtil.isNotEmpty(passwordTip)) {
					gc.setForeground(swtResources.getColor(R.color_red)); //红色
					Point point = gc.textExtent(passwordTip); //获取字符大小
					// The tip is placed 5 pixels right of the confirm field and centred
					// vertically. For example, bounds x 100, width 200 and height 24 with text
					// height 16 give x 305 and y = bounds.y + 4.
					int x = checkPasswordBounds.x + checkPasswordBounds.width + 5;
					int y = checkPasswordBounds.y + (checkPasswordBounds.height - point.y) / 2;
					gc.drawString(passwordTip, x, y, true);
				}
			}
		});
		// Empty fields are moved off-screen, so clicks land on this composite instead. A mouseUp
		// inside a remembered field rectangle focuses that field, a click anywhere else clears the
		// marker, and the redraw then shows or hides the fields.
		tableComposite.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				if (newPasswordBounds != null && newPasswordBounds.contains(point)) {
					focusedPasswordText = newPasswordText;
					newPasswordText.setFocus();
				} else if (checkPasswordBounds != null && checkPasswordBounds.contains(point)) {
					focusedPasswordText = checkPasswordText;
					checkPasswordText.setFocus();
				} else {
					focusedPasswordText = null;
				}
				tableComposite.redraw();
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}
		});

		// Shared by both password fields. focusGained records which field has focus and repaints,
		// so that field is moved back into view.
		FocusAdapter focusAdapter = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				Widget widget = e.widget;
				if (widget.equals(newPasswordText)) {
					focusedPasswordText = newPasswordText;//新密码
				} else if (widget.equals(checkPasswordText)) {
					focusedPasswordText = checkPasswordText;//确认密码
				} else {
					focusedPasswordText = null;
				}
				tableComposite.redraw();
			}

			@Override
			public void focusLost(FocusEvent e) {
				Widget widget = e.widget;
				// Losing focus clears the marker and re-evaluates the mismatch. Because && binds
				// tighter than ||, the tip is cleared when the confirm field is empty and the
				// field losing focus is not the confirm field, or when both texts are equal. For
				// example, with new "abc" and confirm empty, leaving the new field clears the tip,
				// but leaving the confirm field shows the mismatch.
				focusedPasswordText = null;
				String newPassword = newPasswordText.getText();
				String checkPassword = checkPasswordText.getText();
				if ("".equals(checkPassword) && !widget.equals(checkPasswordText) || newPassword.equals(checkPassword))
					passwordTip = "";
				else passwordTip = "密码不一致";
				tableComposite.redraw();
			}
		};
		newPasswordText.addFocusListener(focusAdapter);
		checkPasswordText.addFocusListener(focusAdapter);
		// Every edit of the confirm field compares the two texts directly. An empty confirm value
		// against a non-empty new password therefore shows the mismatch while typing.
		checkPasswordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String newPassword = newPasswordText.getText();
				String checkPassword = checkPasswordText.getText();
				if (!newPassword.equals(checkPassword))
					passwordTip = "密码不一致";
				else passwordTip = "";
				tableComposite.redraw();
			}
		});
	}

	/**
	 * A null rectangle means that field is not focused. In that case, a field whose trimmed text
	 * is empty is moved to y -200, and its hint and a border are painted in its place; a non-empty
	 * field is put back. A non-null rectangle always restores the field. The method relies on
	 * newPasswordBounds and checkPasswordBounds already having been set by the paint listener.
	 */
	private void drawPasswordHints(GC gc, Rectangle newPasswordHint, Rectangle checkPasswordHint) {
		if (newPasswordHint == null) {
			//新密码提示文字(请输入新密码)
			if ("".equals(newPasswordText.getText().trim())) {
				//空文件，隐藏
				newPasswordText.setBounds(newPasswordBounds.x, -200, newPasswordBounds.width, newPasswordBounds.height);
				String hintString = Messages.base_texttip;
				Point point = gc.textExtent(hintString);
				// The hint is centred vertically in the remembered rectangle. For example, height
				// 24 and text height 16 draw it 4 pixels below the top, 5 pixels in from the left.
				gc.drawString(hintString, newPasswordBounds.x + 5, newPasswordBounds.y + (newPasswordBounds.height - point.y) / 2, true);
				gc.drawRectangle(newPasswordBounds);
			} else {
				newPasswordText.setBounds(newPasswordBounds);
			}
		} else {
			//获得焦点，显示
			newPasswordText.setBounds(newPasswordBounds);
		}

		//确认密码提示文字(请再次输入新密码)
		if (checkPasswordHint == null) {
			if ("".equals(checkPasswordText.getText().trim())) {
				//空文件，隐藏
				checkPasswordText.setBounds(checkPasswordBounds.x, -200, checkPasswordBounds.width, checkPasswordBounds.height);
				String checkPasswordTexttip = Messages.base_textok;
				Point point = gc.textExtent(checkPasswordTexttip);
				// The confirm hint is drawn one pixel higher than the centred position.
				gc.drawString(checkPasswordTexttip, checkPasswordBounds.x + 5, checkPasswordBounds.y + (checkPasswordBounds.height - point.y) / 2 - 1, true);
				// The confirm border is drawn two pixels above the field's remembered top, with
				// the same width and height.
				gc.drawRectangle(checkPasswordBounds.x, checkPasswordBounds.y - 2, checkPasswordBounds.width, checkPasswordBounds.height);
			} else {
				checkPasswordText.setBounds(checkPasswordBounds);
			}
		} else {
			//获得焦点，显示
			checkPasswordText.setBounds(checkPasswordBounds);
		}
	}

	/**
	 * Password rows reuse createTextRow with the 10-pixel top indent.
	 */
	private Text createPasswordText(Composite parent, String labelText, int textLimit, String name) {
		return createTextRow(parent, labelText, textLimit, name, true);
	}

	/**
	 * Every field made here is masked with SWT.PASSWORD. The verticalIndent flag adds a 10-pixel
	 * gap above both the label and the field.
	 */
	private Text createTextRow(Composite parent, String labelText, int textLimit, String name, boolean verticalIndent) {
		Label textTipLabel = projectGuiUtil.createRightLabel(parent, labelText + "：");
		if (verticalIndent) {
			GridData textTipLabelGridData = (GridData) textTipLabel.getLayoutData();
			textTipLabelGridData.verticalIndent = 10;
		}
		// The field's text limit and key come from the caller, for example 15 and "password".
		Text text = projectGuiUtil.createText(parent, SWT.BORDER | SWT.PASSWORD, textLimit, name);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		if (verticalIndent) {
			gridData.verticalIndent = 10;
		}
		text.setLayoutData(gridData);
		return text;
	}

	/**
	 * Plain bordered text row with a 10-pixel top gap. When tip is non-null, a grey tip line
	 * spanning both columns is added below it, indented 45 pixels.
	 */
	private Text createTextRowWithTip(Composite parent, String labelText, int textLimit, String tip, String name) {
		Label textTipLabel = projectGuiUtil.createRightLabel(parent, labelText + "：");
		GridData textTipLabelGridData = (GridData) textTipLabel.getLayoutData();
		textTipLabelGridData.verticalIndent = 10;
		Text text = projectGuiUtil.createText(parent, SWT.BORDER, textLimit, name);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalIndent = 10;
		text.setLayoutData(gridData);
		if (tip != null) {
			Label nickNameTipLabel = projectGuiUtil.createLabel(parent, tip, null, R.color_gray72);
			GridData nickNameTipLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
			nickNameTipLabelGridData.horizontalSpan = 2;
			nickNameTipLabelGridData.horizontalIndent = 45;
			nickNameTipLabel.setLayoutData(nickNameTipLabelGridData);
		}
		return text;
	}

	private void createRequiredTextRow(Composite parent, String labelText, int textLimit, String tip, String name) {
		// The label text starts with a space, leaving room for the red asterisk painted at (0,0)
		// on each paint. The tip line here is indented 70 pixels.
		Label labelTextLabel = projectGuiUtil.createRightLabel(parent, " " + labelText + "：");
		labelTextLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Color originalFgColor = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_red)); //红色
				// The previous foreground colour is restored afterwards, so later drawing with the
				// same GC is not red.
				gc.drawString("*", 0, 0, true);
				gc.setForeground(originalFgColor);
			}
		});
		GridData labelTextLabelGridData = (GridData) labelTextLabel.getLayoutData();
		labelTextLabelGridData.verticalIndent = 10;
		Text text = projectGuiUtil.createText(parent, SWT.BORDER, textLimit, name);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalIndent = 10;
		text.setLayoutData(gridData);
		if (tip != null) {
			Label nickNameTipLabel = projectGuiUtil.createLabel(parent, tip, null, R.color_gray72);
			GridData nickNameTipLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
			nickNameTipLabelGridData.horizontalSpan = 2;
			nickNameTipLabelGridData.horizontalIndent = 70;
			nickNameTipLabel.setLayoutData(nickNameTipLabelGridData);
		}
	}

	@Override
	public void initData() {
		// The progress indicator stays visible until one of the two callbacks hides it on the UI
		// thread.
		communal.setProgressVisible(true);
		personSetCtrl.loadPersonInfo(new KsCommCommand() {
			@Override
			public void doCallback(Object result) {
				// The result is cast to a map keyed by field name. An empty tagNickName takes the
				// value of nickName, so the required nickname field is not blank after loading.
				final Map<String, Object> map = (Map<String, Object>) result;
				if (KSUtil.isEmpty(KSUtil.getString(map.get("tagNickName"))))
					map.put("tagNickName", map.get("nickName"));
				// syncExec runs the widget updates on the UI thread, and the callback thread waits
				// until they finish.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						communal.setProgressVisible(false);
						frameUtil.setValues(contentComposite, map);
						// The dirty flag is cleared after the loaded values are written, so the
						// freshly loaded values start out as unmodified. The image loads start
						// after that.
						setDirty(false);
						loadHeadPortrait(); //显示头像
						loadQrCode(); //显示二维码
					}
				});
			}

			@Override
			public void doException(Throwable ex) {
				PrintInfoUtil.print(ex);
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						communal.setProgressVisible(false);
						// On failure, the panel falls back to the customer info already held by
						// memoryService, converted into a map with the same keys.
						Map<String, Object> map = KSUtil.setBean2Map(personSetCtrl.memoryService.getCustInfo());
						frameUtil.setValues(contentComposite, map);
						setDirty(false);
						loadHeadPortrait(); //显示头像
						loadQrCode(); //显示二维码
					}
				});
			}
		});
	}

	/**
	 * 加载头像
	 */
	public void loadHeadPortrait() {
		// Nothing happens when the avatar row was not built. The download and decode run in an
		// Eclipse Job off the UI thread, and every label change goes through asyncExec.
		if (headPortraitLabel != null) {
			Job job = new Job("setHeadProtrait") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						BaseCustInfoForm custInfoForm = personSetCtrl.getCustInfoForm();
						if (custInfoForm instanceof PcCustomerInfo) {
							PcCustomerInfo pcCustomerInfo = (PcCustomerInfo) custInfoForm;
							String headPortrait = pcCustomerInfo.getHeadPortrait();
							// With no avatar, the label goes back to the default image, its stored
							// path becomes "", and the previous scaled copy is disposed.
							if (KSUtil.isEmpty(headPortrait)) { //无头像
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										headPortraitLabel.setData(KS.VALUE, "");
										headPortraitLabel.setImage(swtResources.getImage(R.person_default));
										if (headPortraitImage != null && !headPortraitImage.isDisposed()) {
											headPortraitImage.dispose();//销毁图片
											headPortraitImage = null;
										}
										headPortraitLabel.redraw();
									}
								});
								return Status.OK_STATUS;

							}
							// The cache file name is the last path segment. For example,
							// "/img/a/p.png" gives "p.png". Because that value does not start with
							// http: or https:, the download URL becomes the file host followed by
							// "/img/a/p.png".
							String[] split = headPortrait.split("\\/");
							String fileName = KSUtil.getString(split[split.length - 1]);
							//判断是否包含http前缀，有的需要带，有的不带
							if (!headPortrait.startsWith("http:") && !headPortrait.startsWith("https:")) {
								String fileHost = Httptools.getFileHost();
								headPortrait = fileHost + headPortrait;
							}
							// Cached files live under the image directory, in a subfolder named
							// after the customer's baseCompId.
							String absolutePath = FileUtil.getImagePath() + "/" + pcCustomerInfo.getBaseCompId() + "/" + fileName;
							File file = new File(absolutePath);
							// The file is downloaded only when it is missing or empty. A later server
							// image with the same file name keeps showing the cached copy.
							if (!file.exists() || file.length() == 0) {
								// The file is created first and then filled from the server at the
								// full URL.
								FileUtil.createFile(absolutePath);
								Httptools.getFileFromServer(headPortrait, absolutePath);
							}
							// The decoded image is scaled to 55x55 into a new Image, and the
							// decoded one is disposed once the scaled copy exists.
							Image image = swtResources.getImage(new FileInputStream(file));
							ImageData imageData = image.getImageData();
							ImageData newImageData = imageData.scaledTo(55, 55);
							final Image scaledImage = new Image(Display.getDefault(), newImageData);
							image.dispose();
							Display.getDefault().asyncExec(new Runnable() {//显示头像
								@Override
								public void run() {
									// If the panel was closed before this ran, the new image is
									// freed instead of shown.
									if (headPortraitLabel.isDisposed()) {
										scaledImage.dispose();
										return;
									}
									// The previous scaled image is disposed after it is replaced,
									// because each load creates a new Image.
									Image oldImage = headPortraitImage;
									headPortraitImage = scaledImage;
									headPortraitLabel.setData(KS.VALUE, absolutePath); //设值
									headPortraitLabel.setImage(headPortraitImage);
									headPortraitLabel.redraw();
									if (oldImage != null && !oldImage.isDisposed()) {
										oldImage.dispose();//销毁图片
									}
								}
							});
						}
					} catch (Throwable ex) {
						// Any failure, including a download or decode error, is only logged, and
						// the label keeps its previous image.
						PrintInfoUtil.print("显示头像", ex);
					}
					return Status.OK_STATUS;
				}
			};
			// Scheduling returns at once, so callers such as initData do not wait for the image.
			job.schedule();
		}
	}

	/**
	 * 加载二维码*/
	public void loadQrCode() {
		// Same steps as loadHeadPortrait, applied to the wxQrCore URL and the QR label. It does
		// nothing in the 2016 layout, where the label was never built.
		if (qrCodeLabel != null) {
			Job job = new Job("setQrCore") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						BaseCustInfoForm custInfoForm = personSetCtrl.getCustInfoForm();
						if (custInfoForm instanceof PcCustomerInfo) {
							PcCustomerInfo pcCustomerInfo = (PcCustomerInfo) custInfoForm;
							String qrUrl = pcCustomerInfo.getWxQrCore();
							// With no URL, the default image is shown, the stored path becomes "",
							// and the previous scaled copy is disposed.
							if (KSUtil.isEmpty(qrUrl)) { //无图片时
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										qrCodeLabel.setData(KS.VALUE, "");
										qrCodeLabel.setImage(swtResources.getImage(R.person_default));
										if (qrCodeImage != null && !qrCodeImage.isDisposed()) {
											qrCodeImage.dispose();//销毁图片
											qrCodeImage = null;
										}
										qrCodeLabel.redraw();
									}
								});
								return Status.OK_STATUS;
							}
							// For example, "/qr/x.png" caches as "x.png" and downloads from the
							// file host followed by "/qr/x.png".
							String[] split = qrUrl.split("\\/");
							String fileName = KSUtil.getString(split[split.length - 1]);
							if (!qrUrl.startsWith("http:") && !qrUrl.startsWith("https:")) {
								String fileHost = Httptools.getFileHost();
								qrUrl = fileHost + qrUrl;
							}
							// Shares the same cache folder as avatars, so an avatar and a QR code
							// with the same file name use one cached file.
							String absolutePath = FileUtil.getImagePath() + "/" + pcCustomerInfo.getBaseCompId() + "/" + fileName;
							File file = new File(absolutePath);
							// The file is downloaded only when there is no cached copy under that
							// name, or an empty one.
							if (!file.exists() || file.length() == 0) {
								FileUtil.createFile(absolutePath);
								Httptools.getFileFromServer(qrUrl, absolutePath);
							}
							// The decoded image is scaled to 55x55, and the decoded one is
							// disposed once the scaled copy exists.
							Image image = swtResources.getImage(new FileInputStream(file));
							ImageData imageData = image.getImageData();
							ImageData newImageData = imageData.scaledTo(55, 55);
							final Image scaledImage = new Image(Display.getDefault(), newImageData);
							image.dispose();
							Display.getDefault().asyncExec(new Runnable() {//显示图片
								@Override
								public void run() {
									// A closed panel frees the new image. Otherwise, the old copy
									// is disposed only after the label has switched to the new
									// one.
									if (qrCodeLabel.isDisposed()) {
										scaledImage.dispose();
										return;
									}
									Image oldImage = qrCodeImage;
									qrCodeImage = scaledImage;
									qrCodeLabel.setData(KS.VALUE, absolutePath); //设值
									qrCodeLabel.setImage(qrCodeImage);
									qrCodeLabel.redraw();
									if (oldImage != null && !oldImage.isDisposed()) {
										oldImage.dispose();//销毁图片
									}
								}
							});
						}
					} catch (Throwable ex) {
						// Failures are only logged, and the label keeps its previous image.
						PrintInfoUtil.print("二维码", ex);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}

	/** 验证输入 */
	private boolean validateInput() {
		// Reads the current widget values into a fresh map. Checks run in order, and the first
		// failure shows a prompt, reports and scrolls to the section holding the field, and
		// returns false.
		Map<String, Object> valueMap = new HashMap<String, Object>();
		frameUtil.getValues(contentComposite, valueMap);

		// The login-name checks apply only when the login name is an editable field.
		if (loginNameReadOnly) {
			//验证登录名
			String loginName = KSUtil.getString(valueMap.get("loginName"));
			// Length must be 1-30 characters. For example, an empty login name fails here, before
			// the word-character check.
			if (loginName.length() < 1 || loginName.length() > 30) {
				KSPromptDialog.showPromptDefault(getShell(), KSValidateDialog.lengthRangeMessage(Messages.base_loginname, 1, 30));
				communal.onPanelCreated(this, baseInfoComposite);
				initExtraUi(baseInfoComposite);
				return false;
			}
			// The login name must also pass KSValidateUtil.isWordChars.
			if (!KSValidateUtil.isWordChars(loginName)) {
				String contents = "【" + Messages.base_loginname + "】" + Messages.bar_loginname_valid + "\n";
				KSPromptDialog.showPromptDefault(getShell(), contents);
				communal.onPanelCreated(this, baseInfoComposite);
				initExtraUi(baseInfoComposite);
				return false;
			}
		}

		//验证昵称
		String tagNickName = KSUtil.getString(valueMap.get("tagNickName"));
		// The nickname is also checked with markup removed and trimmed, to catch values that would
		// show no text.
		String nickName = HtmlUtil.Html2Text(tagNickName).trim();
		// Byte length, not character count. Each Chinese character takes 3 UTF-8 bytes, so 334 of
		// them (1002 bytes) fail even though the field accepts up to 1000 characters.
		int tagNickNameLength = EncodingUtil.getBytes(tagNickName, "UTF-8").length; //标签内容所占的字节长度
		// Rejected when the stripped text is empty but the raw value is not.
		if (KSUtil.isEmpty(nickName) && KSUtil.isNotEmpty(tagNickName)) {
			StringBuffer contents = new StringBuffer();
			contents.append("【").append(Messages.base_nickname).append("】").append("值不能设置为纯标签");
			KSPromptDialog.showPromptDefault(getShell(), contents.toString());
			communal.onPanelCreated(this, baseInfoComposite);
			initExtraUi(baseInfoComposite);
			return false;
		}
		// An empty nickname gives 0 bytes and fails the lower bound.
		if (tagNickNameLength < 1 || tagNickNameLength > 1000) {
			KSPromptDialog.showPromptDefault(getShell(), KSValidateDialog.lengthRangeMessage(Messages.base_nickname, 1, 1000));
			communal.onPanelCreated(this, baseInfoComposite);
			initExtraUi(baseInfoComposite);
			return false;
		}

		//验证电话号码
		String phone = KSUtil.getString(valueMap.get("phone"));
		// Phone is optional. When present, it must be runs of digits, each optionally followed by
		// one "+" and any number of "-". For example, "010-12345678" passes, while "+86" or any
		// value with a space fails.
		if (KSUtil.isNotEmpty(phone) && !phone.matches("(\\d+[\\+]?[\\-]*)*")) {
			KSPromptDialog.showPromptDefault(getShell(), KSValidateDialog.invalidFormatMessage(Messages.base_phone));
			communal.onPanelCreated(this, baseInfoComposite);
			initExtraUi(baseInfoComposite);
			return false;
		}

		//验证Email
		String email = KSUtil.getString(valueMap.get("email"));
		// Email is optional and checked only when non-empty.
		if (KSUtil.isNotEmpty(email) && !KSValidateUtil.isEmail(email)) {
			KSPromptDialog.showPromptDefault(getShell(), KSValidateDialog.invalidFormatMessage(Messages.base_email));
			communal.onPanelCreated(this, baseInfoComposite);
			initExtraUi(baseInfoComposite);
			return false;
		}

		//验证密码
		String password = KSUtil.getString(valueMap.get("password"));
		String oriPassword = KSUtil.getString(valueMap.get("oriPassword"));
		String checkPassword = KSUtil.getString(valueMap.get("checkPassword"));

		// When all three password fields are empty, no password change is made. Otherwise the
		// first missing field is reported, in the order new, old, confirm. For example, with only
		// the old password filled, the prompt names the new password.
		if (!(oriPassword.length() == 0 && password.length() == 0 && checkPassword.length() == 0)) {
			String message = "";
			if (password.length() == 0) {
				message = Messages.base_newpassword;//"新密码"
			} else if (oriPassword.length() == 0) {
				message = Messages.base_oldpassword;//"旧密码"
			} else if (checkPassword.length() == 0) {
				message = Messages.base_password;//"确认密码"
			}

			if (!"".equals(message)) {
				KSPromptDialog.showPromptDefault(getShell(), KSValidateDialog.getRequiredMessage(message));
				communal.onPanelCreated(this, passwordComposite);
				initExtraUi(passwordComposite);
				return false;
			}
		}
		if (password.length() != 0) {
			//新密码
			if (password.length() < 6 || password.length() > 15) {
				// The new password must be 6-15 characters. For example, "12345" is rejected.
				String message = "【" + Messages.base_newpassword + "】：" + Messages.base_newpawdtip;
				KSPromptDialog.showPromptDefault(getShell(), message);
				communal.onPanelCreated(this, passwordComposite);
				initExtraUi(passwordComposite);
				return false;
			}
			//比较密码
			if (!password.equals(checkPassword)) {
				// The new password must equal the confirmation, otherwise both field names are put
				// into the base_different message.
				String message = KSUtil.getPromptingString(Messages.base_different, "【" + Messages.base_newpassword + "】", "【" + Messages.base_password + "】") + "\n";
				KSPromptDialog.showPromptDefault(getShell(), message);
				communal.onPanelCreated(this, passwordComposite);
				initExtraUi(passwordComposite);
				return false;
			}
		}
		return true;
	}

	@Override
	public Map<String, Object> getValue(boolean validate) {
		// Before createContent has run there is no content, and the result is null.
		if (contentComposite == null)
			return null;
		//先判断面板记录是否被修改
		boolean isDirty = isDirty();
		//如果需要验证数据，则验证
		if (validate && isDirty) {
			// When validate is true and the panel is dirty, the result is only {"validate":
			// false}, without reading or checking any field.
			Map<String, Object> valueMap = new HashMap<String, Object>();
			valueMap.put("validate", false);
			return valueMap;
		} else if (isDirty) {
			//如果界面输入有误，则不赋值
			if (!validateInput()) {
				// With validate false and a dirty panel, validateInput runs. On failure, its
				// prompt has already been shown and the result is {"validate": true}.
				Map<String, Object> valueMap = new HashMap<String, Object>();
				valueMap.put("validate", true);
				return valueMap;
			}
			// On success, the result holds every field value read from the panel.
			Map<String, Object> valueMap = new HashMap<String, Object>();
			frameUtil.getValues(contentComposite, valueMap);
			// When the login name is a read-only label, its entry is replaced by the current
			// customer's stored login name.
			if (!loginNameReadOnly) {
				valueMap.put("loginName", personSetCtrl.getCurrentCustomer().getBaseLoginName());
			}
			return valueMap;
		} else {
			// An unmodified panel yields null.
			return null;
		}
	}

	/**
	 * 上传
	 */
	public void uploadQrCode() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		// The first filter entry accepts all four image types at once, and the rest narrow the
		// list to a single type.
		fileDialog.setFilterExtensions(new String[]{"*.jpg;*.jpeg;*.png;*.bmp", "*.jpg", "*.jpeg", "*.png", "*.bmp"});
		String selectFileName = fileDialog.open();
		// A cancelled dialog returns null, so nothing is uploaded.
		if (selectFileName != null) {
			personSetCtrl.uploadQrCode(selectFileName, new KsCommCommandImpl(getShell()) {
				@Override
				public void onSuccess(final Object result) {
					// The server result is treated as a path under the file host. For example,
					// "qr/1.png" becomes the file host followed by "/qr/1.png".
					String qrUrl = Httptools.getFileHost() + "/" + KSUtil.getString(result);//赋值上去的图片路径
					BaseCustInfoForm baseCustInfoForm = personSetCtrl.getCurrentCustomer();
					// The new URL is stored on the current customer, then loadQrCode and setDirty
					// run on the UI thread, so the new image shows and getValue reports the
					// change.
					if (baseCustInfoForm instanceof PcCustomerInfo && !"".equals(qrUrl)) {
						((PcCustomerInfo) baseCustInfoForm).setWxQrCore(qrUrl);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								loadQrCode();
								setDirty(true);
							}
						});
					}
				}
			});
		}
	}
}
