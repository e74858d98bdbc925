/*
 * A dialog that makes a user whose password was set by an administrator choose a new one, then
 * sends it to the server. createInnerContent builds a painted input panel, a centered submit
 * button and a status bar, then addListeners wires mouse, focus, modify and key handlers. The
 * handlers and the paint listener share the hint strings, their rectangles and focusedText: a
 * handler changes them and redraws, and the painter then shows either a grey hint or the real
 * field. saveOrUpate validates the two fields and runs the HTTP request in an Eclipse Job. Results
 * come back to the UI thread through asyncExec, with showErrorTip and setProgressVisible giving
 * feedback.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.bean.LoginUserInfo;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.http.HttpConstant;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.ImageViewer;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSPureCcolorBtn;
import cn.jalsavel.main.login.LoginErrorTip;
import cn.jalsavel.main.login.LoginShell2016;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class ServiceForcePawd extends KSFrameDialog {

	/**
	 * Supplies the original password, company id and login name sent with the change request.
	 */
	private LoginUserInfo userInfo;						//客服人员信息
	/**
	 * Kept apart from the dialog's own shell so that, after success, a LoginShell2016 parent can
	 * be told the password changed.
	 */
	private Shell shell;								//上一个窗口
	private Text passwordText;							//新密码编辑
	/**
	 * Created lazily on the first paint; it is both where the password field is placed and the
	 * area that mouse clicks are tested against.
	 */
	private Rectangle tipBounds;						//新密码提示
	/**
	 * A non-empty value means the hint is painted and the field is moved off the panel; an empty
	 * string means the field is shown.
	 */
	private String tipText = Messages.base_texttip;		//新密码提示内容
	private Text checkPasswordText;						//确认密码编辑
	private String checkTipText = Messages.base_textok;	//确认密码提示内容
	/**
	 * Set by the focus listener and read by the painter to draw a border around the focused field;
	 * null means no border.
	 */
	private Text focusedText;							//当前获取输入焦点的编辑区
	private Rectangle checkTipBounds;					//确认密码提示
	private Composite contentComposite;					//内容面板
	private Composite inputCanvas;						//输入面板
	private ImageViewer loadingViewer;					//登录进度
	private KSPureCcolorBtn submitButton;				//提交按钮
	private LoginErrorTip errorTip;						//登录错误弹出提示
	
	public ServiceForcePawd(Shell shell, LoginUserInfo userInfo) {
		super(shell);
		this.shell = shell;
		this.userInfo = userInfo;
	}
	
	@Override
	public void createInnerContent(final Composite parent) {
		setCompactTitle("修改密码");
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentComposite.setBackground(swtResources.getColor(R.longColor_back));
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginTop = 20;
		gl.marginLeft = 30;
		gl.marginRight = 30;
		contentComposite.setLayout(gl);
		StyledText msgText = projectGuiUtil.createStyledText(contentComposite, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
		msgText.setText("您当前登录密码为管理员所设置密码，为了您的账号安全，请重新设置密码");
		msgText.setFont(swtResources.getFont("微软雅黑",FontResources.f10,SWT.NORMAL));
		GridData msgGd = new GridData();
		msgGd.horizontalSpan = 2;
		msgGd.widthHint = 355;
		msgText.setLineSpacing(3);
		msgText.setEnabled(false);
		msgText.setLayoutData(msgGd);
		// Hosts both password fields; its width hint equals the background image width so that the
		// painted hints and borders line up with the image.
		inputCanvas = new Composite(contentComposite, SWT.NONE);
		final Image image = swtResources.getImage(R.long_forcepwd);
		GridData editData = new GridData(GridData.CENTER, GridData.FILL, false, true);
		editData.verticalIndent = 20;
		Rectangle iRect = image.getBounds();
		editData.widthHint = iRect.width;
		inputCanvas.setLayoutData(editData);
		// With x and y at 0, the password field sits at (30,6) and the confirm field at (30,46),
		// each 220x25. Hints are drawn at y 8 and 49. While a hint is shown, its field is moved to
		// y -200 so it stays alive but hidden. Focus borders are drawn at y 0 and y 41.
		inputCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Composite canvas = (Composite) e.widget;
				final Rectangle bounds = canvas.getClientArea();
				final GC gc = e.gc;
				final int x = 0;
				final int y = 0;
				gc.drawImage(image, x, y);
				if(tipBounds == null){
					tipBounds = new Rectangle(x + 30, y + 6, 220, 25);
				}
				gc.setFont(swtResources.getFont("微软雅黑",FontResources.f10,SWT.NORMAL));
				final Color nowColor = gc.getForeground();
				if(!"".equals(tipText)){
					gc.setForeground(swtResources.getColor(R.color_gray72));
					gc.drawString(tipText, x + 30, y + 8, true);
					passwordText.setBounds(tipBounds.x, -200, tipBounds.width, tipBounds.height);
				}else{
					if(passwordText != null){
						tipBounds.x = x + 30;
						tipBounds.y = y + 6;
						passwordText.setBounds(tipBounds);
						if(focusedText != null && focusedText.equals(passwordText)){
							gc.setForeground(swtResources.getColor(R.longColor_btnNormal));		//编辑框显示焦点
							gc.drawRectangle(0, 0, 267, 35);
						}
					}
				}
				if(checkTipBounds == null){
					checkTipBounds = new Rectangle(x + 30, y + 46, 220, 25);
				}
				if(!"".equals(checkTipText)){
					gc.setForeground(swtResources.getColor(R.color_gray72));
					gc.drawString(checkTipText, x + 30, y + 49, true);
					checkPasswordText.setBounds(checkTipBounds.x, -200, checkTipBounds.width, checkTipBounds.height);
				}else{
					if(checkPasswordText != null){
						checkTipBounds.x = x + 30;
						checkTipBounds.y = y + 46;
						checkPasswordText.setBounds(checkTipBounds);
						if(focusedText != null && focusedText.equals(checkPasswordText)){
							gc.setForeground(swtResources.getColor(R.longColor_btnNormal));		//编辑框显示焦点
							gc.drawRectangle(0, 41, 267, 35);
						}
					}
				}
				gc.setForeground(nowColor);
			}
		});
		// The limit of 15 matches the maximum length that saveOrUpate accepts.
		passwordText = projectGuiUtil.createText(inputCanvas, SWT.PASSWORD, 15, "password");
		passwordText.setFont(swtResources.getFont("微软雅黑",FontResources.f11,SWT.NORMAL));
		passwordText.setBackground(swtResources.getColor(R.color_white));
		checkPasswordText = projectGuiUtil.createText(inputCanvas, SWT.PASSWORD, 15, "checkPassword");
		checkPasswordText.setFont(swtResources.getFont("微软雅黑",FontResources.f11,SWT.NORMAL));
		checkPasswordText.setBackground(swtResources.getColor(R.color_white));
		
		Composite btnCompoiste = new Composite(contentComposite, SWT.NONE);
		GridData bGd = new GridData(GridData.FILL_HORIZONTAL);
		GridLayout btnGl = new GridLayout(3, false);
		btnGl.marginBottom = 30;
		btnCompoiste.setLayout(btnGl);
		btnCompoiste.setLayoutData(bGd);
		btnCompoiste.setBackground(swtResources.getColor(R.longColor_back));
		btnCompoiste.setBackgroundMode(SWT.INHERIT_FORCE);
		// Empty labels that grab horizontal space on both sides keep the button centered in the
		// three-column grid.
		projectGuiUtil.createLabel(btnCompoiste).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		submitButton = new KSPureCcolorBtn(btnCompoiste, SWT.NONE);
		submitButton.setText("确定并登录");
		submitButton.setTextColor(R.color_white);
		Rectangle rect = new Rectangle(0, 0, iRect.width, 38);
		// The order of this color array lines up with the state numbers used in
		// setProgressVisible: 3 while a request runs, 0 when it ends.
		String[] colors = new String[]{R.longColor_btnNormal, R.longColor_btnMove,R.longColor_btnMdown,R.longColor_btnDisable};
		submitButton.initWithColors(colors, 5, rect, new Listener() {
			public void handleEvent(Event event) {
				saveOrUpate();
			}
		});
		projectGuiUtil.createLabel(btnCompoiste).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Status bar 36 px high, with a separator line painted at y 1 across the full width, a
		// ready label and the loading animation.
		Composite statusCompoiste = new Composite(parent, SWT.NONE);
		GridData sGd = new GridData(GridData.FILL_HORIZONTAL);
		sGd.heightHint = 36;
		statusCompoiste.setLayoutData(sGd);
		statusCompoiste.setLayout(new GridLayout(6, false));
		statusCompoiste.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite c = (Composite) e.widget;
				Rectangle bounds = c.getClientArea();
				Color nowColor = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.longColor_line));
				gc.drawLine(0, 1, bounds.width, 1);
				gc.setForeground(nowColor);
			}
		}); 
		statusCompoiste.setBackground(swtResources.getColor(R.longColor_back));
		statusCompoiste.setBackgroundMode(SWT.INHERIT_FORCE);
		Label readyLabel = projectGuiUtil.createLabel(statusCompoiste, SWT.NONE);
		GridData labelGd = new GridData(GridData.FILL, GridData.CENTER, false, true);
		labelGd.horizontalIndent = 10;
		labelGd.widthHint = 50;
		readyLabel.setLayoutData(labelGd);
		readyLabel.setText(Messages.base_ready);
		loadingViewer = new ImageViewer(statusCompoiste, SWT.TRANSPARENT);
		loadingViewer.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		// Must run after both Text fields exist, because the listeners are attached to them
		// directly.
		addListeners();
	}
	
	@Override
	public void setCompactTitle(String title){
		if(title == null){
			title = "";
		}
		titleCentered = true;
		showMaxButton = false;
		showMinButton = false;
		titleFont = swtResources.getFont("微软雅黑",FontResources.f11,SWT.NORMAL);
		getFrameShell().setImage(swtResources.getImage(R.main_ksAnti));
		getFrameShell().setText(title);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 55;
		titleBar.setLayoutData(gd);
		titleBar.setBackground(swtResources.getColor(R.longColor_top));
	}
	
	private void addListeners() {
		this.inputCanvas.addMouseListener(new MouseAdapter() {
			// The hidden fields sit at y -200, so a click on a hint lands on the canvas. Clicking
			// inside a hint rectangle clears that hint and focuses its field. The redraw is always
			// done so the painter moves the field into place.
			public void mouseDown(MouseEvent e) {
				Point point = new Point(e.x, e.y);
				if(tipBounds != null && tipBounds.contains(point)){
					tipText = "";		//焦点获取后，提示内容消失
					passwordText.setFocus();
				}else if(checkTipBounds != null && checkTipBounds.contains(point)){
					checkTipText = "";		//焦点获取后，提示内容消失
					checkPasswordText.setFocus();
				}
				inputCanvas.redraw();
			}
			public void mouseUp(MouseEvent e) {
			}
		});
		FocusAdapter focusListener = new FocusAdapter() {
			// Gaining focus clears the field's own hint and puts back the other field's hint when
			// that field is empty. For example, focusing the confirm field while the password is
			// blank shows the password hint again.
			public void focusGained(FocusEvent e) {
				Widget widget = e.widget;
				if(widget.equals(passwordText)){
					tipText = "";		//焦点获取后，提示内容消失
					if("".equals(checkPasswordText.getText())){ //确认密码框为空时，点击当前框时，显示确认密码输入提示
						checkTipText = Messages.base_textok;
					}
					focusedText = passwordText;
				}else if(widget.equals(checkPasswordText)){
					checkTipText = "";		//焦点获取后，提示内容消失
					if("".equals(passwordText.getText())){//如果密码框为空时，点击当前框时，显示输入提示
						tipText = Messages.base_texttip;
					}
					focusedText = checkPasswordText;
				}else{
					focusedText = null;
				}
				inputCanvas.redraw();	//重新刷新背景
			}
			// Losing focus first hides the other field's hint, then restores each hint whose field
			// is empty, so hints reappear only over empty fields.
			public void focusLost(FocusEvent e) {
				Widget widget = e.widget;
				if(widget.equals(passwordText)){
					checkTipText = ""; //确认密码时，设置确认密码提示信息不可见
					if("".equals(checkPasswordText.getText())){//确认密码框为空时，显示输入提示
						checkTipText = Messages.base_textok;
					}
					if("".equals(passwordText.getText())){ //密码框为空，输入提示
						tipText = Messages.base_texttip;
					}
				}else if(widget.equals(checkPasswordText)){
					tipText = ""; //设置新密码提示信息不可见
					if("".equals(checkPasswordText.getText())){//确认密码框为空时，显示输入提示
						checkTipText = Messages.base_textok;
					}
					if("".equals(passwordText.getText())){ //密码框为空，输入提示
						tipText = Messages.base_texttip;
					}
				}
				focusedText = null;
				String newpassword = passwordText.getText();
				String checkpassword = checkPasswordText.getText();
				// No error shows when the texts are equal, or when the confirm field is empty and
				// focus left the password field. Example: password "abc123" with an empty confirm
				// field hides the tip on leaving the password field, but leaving the empty confirm
				// field reports that the confirm field must not be empty.
				if(("".equals(checkpassword) && !widget.equals(checkPasswordText)) || newpassword.equals(checkpassword)){
					showErrorTip(false, "");
				}else{
					// The comparison above uses raw text, but the empty check uses the trimmed
					// password. A password of only spaces therefore gets the "new password must
					// not be empty" message rather than the mismatch message.
					newpassword = newpassword.trim();
					String msg = "密码不一致";
					if("".equals(newpassword)){
						msg = KSValidateDialog.notEmptyMessage(Messages.base_newpassword);
					}else if("".equals(checkpassword)){
						msg = KSValidateDialog.notEmptyMessage(Messages.base_password);
					}
					showErrorTip(true, msg);
				}
				inputCanvas.redraw();	//重新刷新背景
			}
		};
		passwordText.addFocusListener(focusListener);
		checkPasswordText.addFocusListener(focusListener);
		//验证密码一致性
		checkPasswordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String newpassword = passwordText.getText();
				String checkpassword = checkPasswordText.getText();
				if(!newpassword.equals(checkpassword)){
					newpassword = newpassword.trim();
					String msg = "密码不一致";
					if("".equals(newpassword)){
						msg = KSValidateDialog.notEmptyMessage(Messages.base_newpassword);
					}
					showErrorTip(true, msg);
				}else{
					showErrorTip(false, "");
				}
			}
		});
		KeyAdapter keylistener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				int keycode=e.keyCode;
				// 13 is the carriage return and 16777296 is SWT.KEYPAD_CR, so both the main Enter
				// key and the keypad Enter key submit.
				if(keycode==13||keycode==16777296){
					saveOrUpate();
				}
			}
		};
		passwordText.addKeyListener(keylistener);
		checkPasswordText.addKeyListener(keylistener);
	}
	@Override
	public boolean saveOrUpate() {
		String newpassword = passwordText.getText().trim();
		String checkpassword = checkPasswordText.getText().trim();
		if(KSUtil.isEmpty(newpassword)){
			showErrorTip(true, KSValidateDialog.notEmptyMessage(Messages.base_newpassword));
			passwordText.setFocus();
			return false;
		}
		if(newpassword.length()<6||newpassword.length()>15){
			showErrorTip(true, "【"+Messages.base_newpassword+"】："+Messages.base_newpawdtip);
			passwordText.setFocus();
			return false;
		}
		if(KSUtil.isEmpty(checkpassword)){
			showErrorTip(true, KSValidateDialog.notEmptyMessage(Messages.base_password));
			checkPasswordText.setFocus();
			return false;
		}
		if(!newpassword.equals(checkpassword)){
			showErrorTip(true, "密码不一致");
			checkPasswordText.setFocus();
			return false;
		}
		// The new password is sent trimmed, together with a fixed client version string.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("oriPassword", userInfo.getPassWord());
		params.put("password", newpassword);	
		params.put("curVersion", "7.09.46");
		params.put("compId", userInfo.getBaseCompId());
		params.put("loginName",userInfo.getUserName());
		// The progress indicator is shown before scheduling, so the button is disabled while the
		// request is in flight.
		this.setProgressVisible(true); //设置进度可见
		Job job = new Job("ForcePawd") {
			// Runs off the UI thread, so every widget change here goes through asyncExec.
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMsg = (KsMessage)Httptools.requestHttp(Httptools.getCoreHost() + "/forceUpdatePWD.do", 
							params, true, true,
							Httptools.bsPort, HttpConstant.HTTPTYPE.HOST_CORE.name(),1);
					// Only response code 8 counts as success; any other code is thrown as a
					// ServerException that carries the code, and the catch below handles it.
					if(ksMsg.getCode() != 8){
						throw new ServerException(ksMsg.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// On success the progress is hidden, the login shell parent is
							// notified when it is a LoginShell2016, and the dialog closes.
							setProgressVisible(false); //设置进度不可见
							if(shell instanceof LoginShell2016){
								((LoginShell2016)shell).showPasswordChanged();
							}
							close();
						}
					});
				} catch (Exception e) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							setProgressVisible(false); //设置进度不可见
						}
					});
					KSPromptDialog.showExceptionDefault(getFrameShell(), e);
					PrintInfoUtil.print("强制修改客服人员密码", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		return true;
	}
	
	/**
	 * 方法 showErrorTip  错误提示信息
	 * @param flag
	 */
	private void showErrorTip(boolean flag,String msg) {
		// Any exception from the tip is caught and logged, so the validation listeners that call
		// this method never fail because of it.
		try {
			// Flag false disposes a shown tip. The tip is created once and reused until disposed, and
			// it is placed 30 px below the top of the content panel.
			if(flag){
				if(errorTip==null||errorTip.isDisposed()){
					errorTip = new LoginErrorTip(this.getFrameShell());
				}
				Rectangle bounds = contentComposite.getBounds();
				bounds.y = bounds.y + 30;
				errorTip.show(contentComposite, msg, bounds, true, false);
			}else if(errorTip!=null && !errorTip.isDisposed()){
				errorTip.dispose();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("弹出提示错误提示", e);
		}
	}
	
	@Override
	public void setProgressVisible(final boolean visible) {
		PrintInfoUtil.print(" -begin::---show:"+visible);
		if(isFrameDisposed()){
			return;
		}
		getFrameShell().getDisplay().asyncExec(new Runnable(){
			public void run(){
				PrintInfoUtil.print(" ----show:"+visible);
				if(loadingViewer == null || loadingViewer.isDisposed())return;
				try {
					if(visible){
						// State 3 disables the submit button while loading. The loading image is
						// read from a file: one frame is set as a still image, several frames
						// animate with the loader's repeat count, and zero frames returns before
						// the layout.
						submitButton.setState(3);
						String imageName = SWTResourceManager.getDir() + swtResources.getImagePath(R.long_forceloing);
						ImageLoader loader = new ImageLoader();
						ImageData[] imageDatas = loader.load(imageName);
						PrintInfoUtil.print(" ----imageDatas:"+imageDatas.length);
						if(imageDatas.length==0)return;
						if(imageDatas.length==1){
							loadingViewer.setImageData(imageDatas[0]);
						}else{
							loadingViewer.setAnimation(imageDatas, loader.repeatCount);
						}
					}else{
						// State 0 brings the button back, and the null image data clears the
						// loading image.
						submitButton.setState(0);
						loadingViewer.setImageData(null);
					}
					// Lays out the status bar again so the viewer's size follows the image just
					// set or cleared.
					loadingViewer.getParent().layout();
				}catch(Exception e){
					PrintInfoUtil.print(e); 
				}
			}
		
		});
	}
	
	/**
	 * Builds a right-aligned label showing the text followed by a colon, then a 220 px wide
	 * bordered password field with the given limit and tooltip. The label's painter draws a red
	 * asterisk at x = width - text width - 3, centered vertically; for a 100 px label with 80 px
	 * of text, the asterisk goes at x 17.
	 */
	private Text createLabeledText(final Composite parent,final String text, final int limit, final String toolTipText) {
		CLabel lbl = projectGuiUtil.createCLabel(parent, SWT.RIGHT, "  " + text + "：");
		GridData gdc = new GridData();	
		gdc.horizontalAlignment = GridData.END;
		gdc.grabExcessHorizontalSpace = false;
		lbl.setLayoutData(gdc);
		lbl.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Widget widget = e.widget;
				String text = "";
				Rectangle bounds = null;
				if(widget instanceof CLabel){
					CLabel clbl = (CLabel) widget;
					text = clbl.getText();
					bounds = clbl.getClientArea();
				}
				if(!("".equals(text)) && bounds!=null){
					GC gc = e.gc;
					Point point = gc.textExtent(text);
					int	x = bounds.width-point.x-3;
					int	y = (bounds.height - point.y) / 2;
					Color color = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_red));
					gc.drawString("*", x, y, true);
					gc.setForeground(color);
				}
			}
		});
		Text t = projectGuiUtil.createText(parent, SWT.PASSWORD | SWT.BORDER, limit,toolTipText);
		GridData gdt = new GridData();
		gdt.widthHint = 220;
		gdt.verticalIndent = 10;
		t.setLayoutData(gdt);
		return t;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(432, 362);
	}
}
