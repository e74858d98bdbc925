/*
 * Shows a verification-code dialog: it downloads a code image, shows it above an input box, lets
 * the user fetch another image, and hands the typed code to onCodeEntered before closing.
 * loadImage stores each download under a folder named by the base company id, shrinks it to fit
 * 169x84, and keeps it in an ImageRegistry that is released when the shell is disposed. The
 * refresh link downloads in a background Job and posts the image to the UI thread.
 * createInnerContent reads the MAC address first, because every download sends it.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginAuthCode extends KSFrameDialog {

	/**
	 * Controls whether the error row is visible and whether the image bar loses its vertical
	 * margin.
	 */
	private boolean showCodeError;

	/**
	 * Its base company id names the folder where code images are saved.
	 */
	private LoginUserInfo userInfo;
	private Text codeText;
	private Label codeImage;
	private Label refreshLink;
	private CLabel errorLabel;
	// 记录mac地址
	private String macAddress;
	// 图片缓冲
	private ImageRegistry imageCache;

	public LoginAuthCode(Shell parentShell, LoginCtrl loginCtrl, LoginUserInfo userInfo, boolean showCodeError) {
		super(parentShell);
		this.userInfo = userInfo;
		this.showCodeError = showCodeError;
	}

	@Override
	public void createInnerContent(final Composite pshellContent) {
		setCompactTitle(Messages.login_veriinform);
		// Must run before the first loadImage, which sends this value as customerMac.
		macAddress = SystemProcess.getMACAddresses();
		PrintInfoUtil.print("MacAddress=" + macAddress);

		final Composite container = new KsEnableVisiblePanel(pshellContent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginTop = 20;
		gl_container.marginLeft = 52; 
		gl_container.marginRight = 55;
		gl_container.verticalSpacing = 7;
		container.setLayout(gl_container);
		container.setBackground(swtResources.getColor(R.color_white));
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Label loginRemindIco = projectGuiUtil.createLabel(container, R.anti_prompt);
		loginRemindIco.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		StyledText loginRemindTitile = projectGuiUtil.createStyledText(container, Messages.login_vericode);
		GridData titleGd = new GridData(GridData.FILL_HORIZONTAL);
		titleGd.horizontalIndent = 2;
		loginRemindTitile.setLayoutData(titleGd);

		// 验证码录入框
		codeText = projectGuiUtil.createText(container, SWT.BORDER);
		GridData gd_codeText = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_codeText.heightHint = 25;
		gd_codeText.verticalIndent = 2;
		gd_codeText.horizontalIndent = 25;
		codeText.setFont(swtResources.getFont("", FontResources.f16, SWT.NORMAL));
		codeText.setLayoutData(gd_codeText);

		// 验证码错误提示
		this.errorLabel = projectGuiUtil.createCLabel(container, Messages.login_codeerror, R.base_err);
		GridData errorLabelGd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		errorLabelGd.horizontalIndent = 23;
		errorLabel.setLayoutData(errorLabelGd);
		errorLabel.setForeground(swtResources.getColor(R.color_red));
		// The label is always created; a hidden label still holds its grid cell, so the layout
		// does not shift when it is toggled.
		errorLabel.setVisible(showCodeError);

		Composite codeBar = new Composite(container, SWT.NONE);
		codeBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		GridLayout gl_codeBar = new GridLayout(2, false);
		// With the error row visible, the image bar drops its vertical margin.
		if (showCodeError)
			gl_codeBar.marginHeight = 0;
		codeBar.setLayout(gl_codeBar);

		codeImage = projectGuiUtil.createLabel(codeBar, SWT.NONE);
		GridData gd_codeImage = new GridData(GridData.FILL_HORIZONTAL);
		gd_codeImage.horizontalIndent = 23;
		// loadImage downloads whenever the file is missing or its length differs from the -1L
		// passed here.
		Image image = loadImage(Httptools.getCoreUrl("verifyImg.htm"), -1L);
		if (image != null)
			codeImage.setImage(image);
		codeImage.setLayoutData(gd_codeImage);

		refreshLink = projectGuiUtil.createLabelLink(codeBar, Messages.login_another);

		createDefaultButtonBar(pshellContent);
		addKeyListenerRecursive(container);
		addListeners();
	}

	private void addListeners() {
		// 监听图像缓存
		getFrameShell().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (imageCache != null) {
					imageCache.dispose();
				}
				String imgPath = FileUtil.getImagePath();
				MainCtrl.getInstance().deleteOldLogs(imgPath, 15);
			}
		});
		// 换一张?
		MouseClickListener myMouseClickListener = new MouseClickListener() {
			public void mouseClick(MouseEvent arg0) {
				if (arg0.widget.equals(refreshLink)) {
					// The progress indicator turns on before the Job starts and turns off in
					// finally, whether the download succeeds or throws.
					setProgressVisible(true);
					new Job("coe") {
						protected IStatus run(IProgressMonitor monitor) {
							try {
								String codeImgPath = Httptools.getCoreUrl("verifyImg.htm");
								final Image image = loadImage(codeImgPath, -1L);
								// The widget is only touched on the UI thread, and only if it
								// still exists, because the dialog may have closed during the
								// download.
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										if (image != null && !codeImage.isDisposed())
											codeImage.setImage(image);
									}
								});
							} catch (Exception e) {
							} finally {
								setProgressVisible(false);
							}
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			}
		};
		if (refreshLink != null)
			refreshLink.addMouseListener(myMouseClickListener);
		
		codeText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				int keyCode = e.keyCode;
				// Both the main Enter key and the keypad Enter submit the code, the same as the OK
				// button.
				if (SWT.CR == keyCode || SWT.KEYPAD_CR == keyCode) {
					saveOrUpate();
				}
			}
		});
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText("验证信息");
		shell.setSize(390, 264);
	}

	@Override
	public boolean saveOrUpate() {
		// Stops a submit once the widgets are gone, for example when a key event arrives after
		// close.
		if (this.codeText.isDisposed())
			return false;
		String code = codeText.getText().trim();
		// Blank input after trimming shows a required-field warning and keeps the dialog open.
		if ("".equals(code)) {
			KSPromptDialog.showWarning(getFrameShell(), KSValidateDialog.getRequiredMessage(Messages.login_code));
			return false;
		} else {
			// The callback runs while the dialog is still open, before close.
			onCodeEntered(code);
			close();
			return true;
		}
	}

	/**
	 * A synchronous, UI-thread version of the refresh link. It then lays out the error label's
	 * parent, which is the main container, so a new image size is taken into account.
	 */
	public void refreshCode() {
		if (codeImage == null || codeImage.isDisposed()) {
			return;
		}
		String codeImgPath = Httptools.getCoreUrl("verifyImg.htm");
		Image image = loadImage(codeImgPath, -1L);
		if (image != null) {
			codeImage.setImage(image);
		}

		Composite container = (Composite) this.errorLabel.getParent();

		container.layout();
		return;
	}

	/**
	 * A hook with no behaviour here, meant to be overridden to receive the code.
	 */
	public void onCodeEntered(String code) {
		// 空实现，回调对话框关闭之前执行
	}

	/**
	 * Returns null for an empty URL or when any step fails. Otherwise it downloads the file if
	 * needed, decodes it, shrinks it when oversized, and registers it in imageCache.
	 */
	public Image loadImage(String imageUrl, Long length) {
		if (KSUtil.isEmpty(imageUrl)) {
			return null;
		}
		Image img = null;
		try {
			int imageWidth = 169;
			int imageHeight = 84;
			Integer baseCompId = userInfo.getBaseCompId();

			// The current time in milliseconds serves as both the cache key and the file name.
			String fileName = String.valueOf(System.currentTimeMillis());

			if (imageCache == null) {
				imageCache = new ImageRegistry();
			}
			img = imageCache.get(fileName);
			if (img != null && !img.isDisposed()) {
				return img;
			}

			String filePath = FileUtil.getImagePath() + "/" + baseCompId + "/" + fileName;
			File file = new File(filePath);
			try {
				// The download writes to a path whose folders and empty file are created first.
				if (!file.exists() || !NumberUtils.isEqualsLong(length, file.length())) {
					file.getParentFile().mkdirs();
					file.createNewFile();
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("customerMac", this.macAddress);
					Object rMsg = Httptools.getFileFromServer(imageUrl, filePath, paramMap, true);
					// A KsMessage reply with code 8 is accepted; any other code is thrown as a
					// ServerException and caught below. Replies that are not a KsMessage go
					// straight to decoding.
					if (rMsg instanceof KsMessage) {
						KsMessage msg = (KsMessage) rMsg;
						if (msg.getCode() == 8)
							;
						else
							throw new ServerException(msg.getCode());
					}
				}

				Image originalImg = swtResources.getImage(new FileInputStream(file));
				Rectangle bounds = originalImg.getBounds();
				// Both sides are scaled to exactly 169x84 without keeping the aspect ratio; for
				// example, 200x80 becomes 169x84, while 150x60 is used unchanged. The unscaled
				// image is disposed once its copy exists.
				if (bounds.width > imageWidth || bounds.height > imageHeight) {
					ImageData imageData = originalImg.getImageData();
					ImageData realImageData = imageData.scaledTo(imageWidth, imageHeight);
					img = new Image(Display.getDefault(), realImageData);
					originalImg.dispose();
				} else {
					img = originalImg;
				}
				// Registering the image ties its lifetime to the dispose listener, which releases
				// the whole cache.
				imageCache.put(fileName, img);
			} catch (Exception e) {
				// Download and decode failures are logged with the file path and shown in an error
				// dialog; the method then returns whatever img holds.
				PrintInfoUtil.print("验证码图图片:" + file, e);
				KSPromptDialog.showError(getFrameShell(), e);
			}
		} catch (Exception e) {
			// Failures outside the download, such as reading userInfo, are only logged.
			PrintInfoUtil.print(" 验证码图图片", e);
		}
		return img;
	}
}
