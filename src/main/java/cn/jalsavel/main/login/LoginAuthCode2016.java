/*
 * Builds the captcha step of the login panel: a prompt row, a framed input box whose background
 * switches to a hover image under the mouse, an error line shown on request, and a row holding the
 * captcha image, a loading animation and a change link. Construction lays out the widgets, wires
 * the listeners, then schedules a background job that downloads the first captcha, and the change
 * link runs the same download again. loadImage saves the server response to a file, scales it to
 * fit 169 by 84 and caches it in imageRegistry. Results reach the widgets only through asyncExec,
 * and getCode gives the caller the trimmed input.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.ui.KSImgProgressBar;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.MouseClickListener;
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
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 登入窗口--验证码
 *
 */
public class LoginAuthCode2016 extends KsEnableVisiblePanel implements ResourceUiInterface{
	
	/**
	 * Supplies the base company id that names the folder each captcha file is saved in.
	 */
	private LoginUserInfo userInfo;
	
	/**
	 * Skin name passed with imageKey to drawLoginImage whenever the input frame is painted.
	 */
	private String loginSkin;
	
	private Label captchaLabel;
	
	private Label changeLink;
	
	private Text codeText;
	
	/**
	 * Read once in buildLayout and sent as the customerMac parameter on every captcha download.
	 */
	private String macAddress;
	
	
	//错误信息
	private CLabel errorLabel;
	
	//错误信息
	private boolean showCodeError;
	
	/**
	 * Frame image the paint listener draws; the mouse listeners switch it between R.login_code and
	 * R.login_codeEnter and then request a redraw.
	 */
	private String imageKey = R.login_code;

	/**
	 * Area last returned by drawLoginImage, used for hit testing in the move listener; it stays
	 * null until the first paint.
	 */
	private Rectangle imageBounds;
	
	/**
	 * showCodeError sets the error label's visibility and, when true, also zeroes the captcha
	 * row's vertical margin.
	 */
	public LoginAuthCode2016(Composite parent,int style,LoginUserInfo userInfo, boolean showCodeError, String loginSkin){
		super(parent,style);
		this.userInfo = userInfo;
		this.showCodeError = showCodeError;
		this.loginSkin = loginSkin;
		// Every widget is built and the first download scheduled from here, so the fields above
		// must already be assigned.
		buildLayout();
	}

	/**
	 * 构造布局
	 */
	private void buildLayout() {
		// Must be read before loadCaptcha runs, because loadImage puts it in each request.
		macAddress = SystemProcess.getMACAddresses();
		
		GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginTop = 20;
		gridLayout.marginLeft = 52;
		gridLayout.marginRight = 55;
		gridLayout.verticalSpacing = 3;
		this.setLayout(gridLayout);
		
		Label label_ = projectGuiUtil.createLabel(this, R.long_prompt);
		label_.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		StyledText styledText = projectGuiUtil.createStyledText(this, Messages.login_vericode);
		GridData gd_styledText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_styledText.horizontalIndent = 2;
		styledText.setLayoutData(gd_styledText);
		styledText.setFont(swtResources.getFont("微软雅黑",FontResources.f9, 32));
		styledText.setForeground(swtResources.getColor(R.color_black1e));

		// Double buffering keeps the frame from flickering, since every mouse move over it
		// triggers a redraw.
		captchaPanel = new Composite(this, SWT.DOUBLE_BUFFERED);
		captchaPanel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) { 
		      GC gc = e.gc; 
		      // An empty rectangle goes in; the bounds the image is really drawn at come back and
		      // are kept in imageBounds.
		      Rectangle bounds = new Rectangle(0,0,0,0);
		      imageBounds = swtResources.drawLoginImage(gc, bounds, imageKey, loginSkin);
			}
		});
		
		GridData gd_passwdPanel = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The frame height is fixed at 36, and the text box inside is placed by captchaPanel's own
		// 5-pixel margins.
		gd_passwdPanel.heightHint = 36;
		gd_passwdPanel.horizontalSpan = 2;
		gd_passwdPanel.horizontalIndent = 25;
		captchaPanel.setLayoutData(gd_passwdPanel);
		GridLayout gridLayout_2 = frameUtil.createGridLayout(1);
		gridLayout_2.marginLeft = 5;
		gridLayout_2.marginTop = 5;
		gridLayout_2.marginRight = 5;
		gridLayout_2.marginBottom = 5;
		captchaPanel.setLayout(gridLayout_2);

		// The text box is a child of the framed panel, so the frame image is painted behind it.
		codeText = projectGuiUtil.createText(captchaPanel, SWT.NONE);
		GridData gd_codeText = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_codeText.widthHint = 225;
		gd_codeText.verticalIndent = 3;
		codeText.setFont(swtResources.getFont("",FontResources.f16, SWT.NONE));
		codeText.setLayoutData(gd_codeText);
		codeText.setBackground(swtResources.getColor(R.color_white));
		
		//验证码错误提示
		errorLabel = projectGuiUtil.createCLabel(this, Messages.login_codeerror, R.base_err);
		GridData gd_errorLabel = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_errorLabel.horizontalSpan = 2;
		gd_errorLabel.horizontalIndent = 23;
		errorLabel.setLayoutData(gd_errorLabel);
		errorLabel.setForeground(swtResources.getColor(R.color_red));
		errorLabel.setMargins(0, 0, 0, 0);
		errorLabel.setVisible(showCodeError);

		KsEnableVisiblePanel mainPanel = new KsEnableVisiblePanel(this, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		mainPanel.setLayoutData(gridData);
		GridLayout gl = new GridLayout(2,false);
		// With the error line shown, the captcha row loses its top and bottom margin.
		if(showCodeError){
			gl.marginHeight = 0;
		}
		mainPanel.setLayout(gl);
		
		//验证码图片
		captchaLabel = projectGuiUtil.createLabel(mainPanel, SWT.NONE);
		GridData gd_captchaLabel = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_captchaLabel.horizontalIndent = 23;
		gd_captchaLabel.heightHint = 46;
		captchaLabel.setLayoutData(gd_captchaLabel);
		
		// The animation starts at once but the bar is hidden; setCodeLoading swaps it with
		// captchaLabel. The cast below requires KSImgProgressBar to have set a GridData on itself.
		loadingBar = new KSImgProgressBar(mainPanel, SWT.NONE);
		loadingBar.startAnimation(R.long_codeload,200L, 8);
		GridData gd_logingifLabel = (GridData)loadingBar.getLayoutData();
		gd_logingifLabel.horizontalAlignment = SWT.FILL;
		gd_logingifLabel.grabExcessHorizontalSpace = true;
		gd_logingifLabel.horizontalIndent = 60;
		loadingBar.setVisible(false);
		
		//换一张
		changeLink = projectGuiUtil.createLabelLink(mainPanel, Messages.login_another);
		
		
		//绑定监听
		bindListeners();
		
		//加载验证码
		loadCaptcha();
	}

	/**
	 * Runs the download on a Job so the UI thread is not blocked, and sets the image through
	 * asyncExec because SWT widgets may only be touched on the display thread. Unlike the change
	 * link, this path does not show the loading bar.
	 */
	private void loadCaptcha() {
		Job initJob = new Job("initdata"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String url = Httptools.getCoreUrl("verifyImg.htm");
				final Image image_ = loadImage(url, -1L);
				// A failed download returns null, and then the label keeps its current image.
				if(null != image_ && captchaLabel != null){
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// the panel may be gone (a code entered before its image came)
							if (!captchaLabel.isDisposed())
								captchaLabel.setImage(image_);
						}
					});
					
				}
				return Status.OK_STATUS;
			}
		};
		initJob.schedule();
	}

	/**
	 * Holds each loaded captcha image under its key; the dispose listener disposes the registry,
	 * and with it the images it holds.
	 */
	private ImageRegistry imageRegistry;
	private Composite captchaPanel;
	
	private KSImgProgressBar loadingBar;

	//绑定监听
	private void bindListeners() {
		// Made here, on the display's thread, before loadCaptcha's job reads it.
		if(imageRegistry == null)
			imageRegistry = new ImageRegistry();

		// On disposal the cached images are released, then deleteOldLogs is run over the image
		// folder.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(imageRegistry != null)
					imageRegistry.dispose();
				
				String path = FileUtil.getImagePath();
				MainCtrl.getInstance().deleteOldLogs(path, 15);
			}
		});
		
		//换一换的监听处理事件
		MouseClickListener comm_loginTypeLinkClick = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				if(e.widget.equals(changeLink)){

					// The bar is shown before the job starts, and the finally block hides it again
					// whether the download worked or not.
					setCodeLoading(true);
					
					Job job = new Job("coe") {
						protected IStatus run(IProgressMonitor monitor) {
							try{
								final String url = Httptools.getCoreUrl("verifyImg.htm");
								final Image image_ = loadImage(url, -1L);
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										// captchaLabel is tested for disposal on the UI thread
										// because the panel can be closed while the job is
										// running.
										if(null != image_ && !captchaLabel.isDisposed()){
											captchaLabel.setImage(image_);
										}
									}
								});
							}catch (Exception e) {
							}finally{
								setCodeLoading(false);
							}
							return Status.OK_STATUS;
						}
					};
					job.schedule();
				}
			}
		};
		if(changeLink != null){
			changeLink.addMouseListener(comm_loginTypeLinkClick);
		}
		// Enter on either the main or the keypad key submits through saveOrUpate.
		codeText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				int keyCode = e.keyCode;
				if(SWT.CR==keyCode || SWT.KEYPAD_CR==keyCode){
					saveOrUpate();
				}
			}
		});
		
		// Recomputes the frame image on every move: the key resets to the plain frame, the pointer
		// is brought into captchaPanel coordinates, and the hover frame is used only if the
		// pointer lies inside imageBounds.
		MouseMoveListener moveGlink = new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				imageKey = R.login_code;
				//计算位置
				Point point = new Point(e.x, e.y);
				Control from = (Control)e.widget;
				// The listener is added only to captchaPanel, so this loop does not run; for a
				// child it would add each parent's offset, e.g. a point (10,4) on a child placed
				// at (5,8) becomes (15,12).
				while (!from.equals(captchaPanel)) {
					Composite parentCtrl = from.getParent();
					point = getDisplay().map(from, parentCtrl, point);
					from = parentCtrl;
				}
				
				if(imageBounds != null && imageBounds.contains(point)){
					imageKey = R.login_codeEnter;
				}
				captchaPanel.redraw();
			}
		};
		captchaPanel.addMouseMoveListener(moveGlink);
		
		codeText.addMouseListener(comm_loginTypeLinkClick);
		
		// Entering the frame or the text box shows the hover frame, and leaving either shows the
		// plain one.
		MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				imageKey = R.login_codeEnter;
				captchaPanel.redraw();
			}
			@Override
			public void mouseExit(MouseEvent e) {
				imageKey = R.login_code;
				captchaPanel.redraw();
			}
		};
		captchaPanel.addMouseTrackListener(mouseTrackAdapter);
		codeText.addMouseTrackListener(mouseTrackAdapter);
	}
	
	/**
	 * 加载图片
	 */
	public Image loadImage(String url,Long size){
		// An empty url returns null before any file or request is made.
		if(KSUtil.isEmpty(url)) return null;
		Image image = null;
		try {
			int maxWidth = 169, maxheight = 84;
			
			// A null userInfo throws here and lands in the outer catch, which returns null.
			Integer baseCompId = userInfo.getBaseCompId();
			String imageName = String.valueOf(System.currentTimeMillis());
			
			if(imageRegistry == null)
				imageRegistry = new ImageRegistry();
			
			String key = imageName;
			
			image = imageRegistry.get(key);
			//判断
			if(image != null && !image.isDisposed()) return image;
			
			String filePath = FileUtil.getImagePath() +
					"/" + baseCompId + "/" + imageName;
			File file = new File(filePath);
			try{
				//先判断下文件是存在
				//再校验大小
				if(file.exists() && NumberUtils.isEqualsLong(size, file.length())){
				}else{
					// Creates the company folder on first use.
					file.getParentFile().mkdirs();
					file.createNewFile();
					
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("customerMac", macAddress);
					// A KsMessage result carries a status code; any code other than 8 is turned
					// into a ServerException and handled by the catch below.
					Object msg = Httptools.getFileFromServer(url, filePath, map, true);
					if(msg instanceof KsMessage){
						KsMessage msg_ = (KsMessage)msg;
						Integer failCode = msg_.getCode();
						if(failCode != 8){//请求失败
							throw new ServerException(failCode);
						}
					}
				}
				Image loaded = swtResources.getImage(new FileInputStream(file));
				Rectangle bounds = loaded.getBounds();
				//缩放
				if(bounds.width > maxWidth || bounds.height > maxheight){
					ImageData idata = loaded.getImageData().scaledTo(maxWidth, maxheight);
					image = new Image(Display.getDefault(),idata);
					loaded.dispose();
				}else{
					image = loaded;
				}
				imageRegistry.put(key, image);
				return image;
			}catch (Exception ex) {
				PrintInfoUtil.print("验证码图图片:"+file, ex);
				Display.getDefault().asyncExec(new Runnable() {
					public void run(){
						// getShell is called inside asyncExec so the widget is only touched on the
						// display thread.
						KSPromptDialog.showException(getShell(), ex);
					}
				});
				return image;
			}
		} catch (Exception e) {
			PrintInfoUtil.print(" 验证码图图片", e);
			return image;
		}
	}

	@Override
	public void refreshSkin() {
	}

	@Override
	public void initData() {
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	/**
	 * Trimmed, so " ab12 " yields "ab12"; an empty box yields "".
	 */
	public String getCode(){
		return codeText.getText().trim();
	}
	
	//显示加载动画
	public void setCodeLoading(final boolean show){
		PrintInfoUtil.print(" -begin::---show:"  + show);
		// Once the panel is disposed, nothing is posted.
		if(this.isDisposed()) return;
		this.getDisplay().asyncExec(new Runnable() {
			public void run() {
				PrintInfoUtil.print(" ----show:"  + show);
				if(null != loadingBar && !loadingBar.isDisposed()){
					try{
						if(show){
							loadingBar.setVisible(true);
							captchaLabel.setVisible(false);
						}else{
							loadingBar.setVisible(false);
							captchaLabel.setVisible(true);
						}
						loadingBar.getParent().layout();
					}catch (Exception ex) {
						PrintInfoUtil.print(ex);
					}
				}
			}
		});
	}
}
