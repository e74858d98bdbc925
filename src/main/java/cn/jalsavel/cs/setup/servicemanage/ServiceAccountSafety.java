/*
 * Builds a settings dialog for the account's SMS alerts and, when the account has the
 * dynamic-password service, a dynamic-password login switch with its verification phone.
 * createInnerContent lays out the widgets and then calls initData. initData sends two requests:
 * one reads the SMS balance, and only when the SMS service is enabled; the other loads the safety
 * settings and the dynamic-password config into the controls. saveOrUpate checks the phone
 * numbers, merges the form values into the loaded beans and sends them in one "accountsafe_save"
 * request, and the dialog is disposed when that succeeds. The switch's on/off state lives in the
 * switch label's KS.VALUE data, which the mouse listeners, updateSwitchState and saveOrUpate all
 * read or write.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.cm.CmDataSafeSetForm;
import cn.jalsavel.web.form.onlinecs.OcDynamicPasswordConfigForm;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 服务管理-短信设置
 */
public class ServiceAccountSafety extends KSFrameDialog {

	/**
	 * Every request in this dialog goes through this controller, and it also answers which
	 * services the account has.
	 */
	private AutoAssignCtrl autoAssignCtrl = new AutoAssignCtrl();
	/**
	 * Loaded by initData; saveOrUpate creates an empty one if nothing was loaded, then copies the
	 * form values into it.
	 */
	private CmDataSafeSetForm safeSetForm;
	private Label balanceLabel;
	/**
	 * initData replaces a missing config with a new instance and stamps it with the company id, so
	 * after loading it is never null.
	 */
	private OcDynamicPasswordConfigForm dynamicPasswordConfig;
	/**
	 * Parent of the named form controls that fillControls fills and collectFormData reads.
	 */
	private Composite container;
	/**
	 * Stays null unless the dynamic-password section was built; the load and save code check for
	 * null before using it.
	 */
	private Text phoneText;
	/**
	 * Read once in createInnerContent. initData and saveOrUpate reuse it so that loading and
	 * checking match the widgets that were built.
	 */
	private boolean dynamicPasswordEnabled;
	/**
	 * Holds its state as a Boolean under KS.VALUE: true means the dynamic password is open.
	 */
	private Label switchLabel;

	/**
	 * The serviceManageCtrl argument is not stored; all requests use the autoAssignCtrl field.
	 */
	public ServiceAccountSafety(Shell parentShell,ServiceManageCtrl serviceManageCtrl) {
		super(parentShell);
	}

	@Override
	public void createInnerContent(Composite parent) {

		this.setCompactTitle(Messages.service_smsalerts);

		Composite contentPane = new Composite(parent, SWT.NONE);
		GridData gd_contentPane = new GridData(GridData.FILL_BOTH);
		contentPane.setLayoutData(gd_contentPane);
		contentPane.setLayout(frameUtil.createGridLayout(1));
		contentPane.setBackground(swtResources.getColor(R.color_white));
		// INHERIT_FORCE makes every child control draw on the white background of this pane.
		contentPane.setBackgroundMode(SWT.INHERIT_FORCE);

		container = new Composite(contentPane, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL|GridData.GRAB_VERTICAL|GridData.VERTICAL_ALIGN_FILL));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginLeft = 30;
		gl_container.marginTop = 3;
		gl_container.marginRight = 50;
		container.setLayout(gl_container);

		//检查是否启用动态口令
		dynamicPasswordEnabled = autoAssignCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_DYPSW.name());
		// Built first so the section sits above the SMS widgets; without it, phoneText and
		// switchLabel stay null.
		if(dynamicPasswordEnabled){
			//动态口令
			createDynamicPasswordSection(container);
		}

		Label label = projectGuiUtil.createLabel(container, SWT.NONE, "短信提醒");
		label.setFont(swtResources.getFont("微软雅黑",FontResources.f10,SWT.BOLD));
		GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_label.verticalIndent = 20;
		label.setLayoutData(gd_label);

		Label mailTip = projectGuiUtil.createLabel(container, Messages.service_valueadded, null,R.color_gray72);
		mailTip.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//短信余额
		Composite smsComposite = new Composite(container, SWT.NONE);
		smsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		smsComposite.setLayout(frameUtil.createGridLayout(2));
		projectGuiUtil.createLabel(smsComposite, SWT.NONE, "短信余额：").setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.BOLD));
		balanceLabel = projectGuiUtil.createLabel(smsComposite);
		balanceLabel.setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.BOLD));
		balanceLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The last argument names the checkbox, and that name is its key in the map that is filled
		// and collected, just as "smsNums" is read back in saveOrUpate.
		addSwitchItem(container, Messages.service_conerrors,Messages.service_conerrorstip , "openErrTimesTip");
        addSwitchItem(container, Messages.service_remote,Messages.service_remotetip, "openOtherAreaTip");
		

		//接收提醒手机号
		Label phoneLabel = projectGuiUtil.createLabel(container, SWT.NONE, Messages.service_phone);
		phoneLabel.setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL));
		GridData gd_phoneLabel = new GridData(GridData.FILL_HORIZONTAL);
		gd_phoneLabel.verticalIndent=10;
		phoneLabel.setLayoutData(gd_phoneLabel);

		Label label_1 = projectGuiUtil.createLabel(container, Messages.service_phonetip,null,R.color_gray72);
		GridData gd_label_1 = new GridData(GridData.FILL_HORIZONTAL);
		gd_label_1.horizontalIndent=15;
		label_1.setLayoutData(gd_label_1);
		label_1.setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL));

		// "smsNums" is the key saveOrUpate reads from the collected map to check each alert
		// number.
		Text text = projectGuiUtil.createText(container, SWT.MULTI| SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, "smsNums");
		GridData gd_text = new GridData(GridData.FILL_HORIZONTAL);
		gd_text.heightHint = 70;
		gd_text.horizontalIndent=15;
		text.setLayoutData(gd_text);
		text.setTextLimit(200);
		// Rejects a whole insertion, typed or pasted, if it holds any character other than digits,
		// comma, CR or LF. Pasting "138,a" is dropped entirely, while deletions carry empty text
		// and pass.
		text.addListener(SWT.Verify, new Listener(){
			@Override
			public void handleEvent(Event e) {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					char c = chars[i];
					if(('0' > c || c > '9') && c != ',' && c!='\n' && c!='\r'){
						e.doit = false;
						return;
					}
				}
			}
		});

		createDefaultButtonBar(parent);

		// Hooked up only after every control exists, so each child is covered.
		addKeyListenerRecursive(container);
		watchModifications(container);

		// Must run after the widgets exist, because its callbacks write into balanceLabel, the
		// container controls and phoneText.
		initData();

		//最小高度
		if(!dynamicPasswordEnabled){
			Shell shell = getFrameShell();
			shell.setSize(629, 416);
			shell.layout();
			frameUtil.centerShell(shell);
		}

	}

	//动态口令
	private void createDynamicPasswordSection(Composite container) {

		//动态口令
		Composite composite_st = new Composite(container, SWT.NONE);
		composite_st.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns, caption on the left and control on the right; full-width rows set
		// horizontalSpan to 2.
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 5;
		layout.marginHeight = 0;
		composite_st.setLayout(layout);

		//手机动态口令有关内容
		Composite tipComposite = new Composite(composite_st, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		tipComposite.setLayoutData(layoutData);
		tipComposite.setLayout(new GridLayout(2, false));

		//手机动态口令内容
		Label st_titleLabel = projectGuiUtil.createLabel(tipComposite, SWT.NONE,"登录验证");
		st_titleLabel.setFont(swtResources.getFont("微软雅黑",FontResources.f10,SWT.BOLD));
		StringBuffer sb = new StringBuffer();
		sb.append("星云客服手机动态口令有以下几个功能：\n")
		.append(" • 动态性：手机客服端每分钟会产品不同的6位数口令，有效时间为1分钟，不同时刻使用不同口令登录\n")
		.append(" • 重复性：每个动态口令在1分钟内可以重复使用\n")
		.append(" • 方便性：动态口令产生在手机端APP，只要携带手机即可\n")
		.append(" • 随机性：每个动态口令都是随机产生，不可预测\n")
		.append(" • 不可复制性：动态口令与客户账号紧密相关，不同账号产生不同的动态口令，其他用户无法获得，也无法共享\n")
		.append(" • 抗穷举攻击性：每次有效时间限定在1分钟，降低穷举攻击的风险\n")
		.append(" • 及时发现性：口令卡一旦遗失或失窃，可及时关闭口令或重置系列号，把损失降到最低");
		Label st_titleTipLabel = projectGuiUtil.createLabel(tipComposite);
		// Any failure while loading the icon, such as a missing file, is swallowed. Because the
		// tooltip is set after the image is read, that failure leaves the label with neither icon
		// nor tooltip.
		try {
			String icon = SWTResourceManager.getDir().replace("\\", "/")+ "/plugins/images/dirsir_notip.png";
			Image image = swtResources.getImage(new FileInputStream(icon));
			st_titleTipLabel.setToolTipText(sb.toString());
			st_titleTipLabel.setImage(image);
		} catch (Exception ex) {
		}

		//手机动态口令开关
		projectGuiUtil.createLabel(composite_st, SWT.NONE,"手机动态口令").setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL));
		// The switch starts in the "on" state until initData applies the stored status through
		// updateSwitchState.
		this.switchLabel = projectGuiUtil.createLabel(composite_st, "");
		this.switchLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		this.switchLabel.setData(KS.VALUE, true);
		this.switchLabel.setImage(swtResources.getImage(R.hiccup_filter));
		bindSwitchListeners(this.switchLabel);

		Label label1 = projectGuiUtil.createLabel(composite_st, SWT.NONE, "加强信息安全保护，提升数据安全等级");
		label1.setForeground(swtResources.getColor(R.color_gray72));
		GridData gDate1 = new GridData(GridData.FILL_HORIZONTAL);
		gDate1.horizontalSpan = 2;
		gDate1.horizontalIndent = 15;
		label1.setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL));
		label1.setLayoutData(gDate1);

		// Gets an empty field name; initData and saveOrUpate read and write its value directly
		// through phoneText.
		phoneText = createRequiredTextField(composite_st,"接收验证码手机：", "");

		Label label2 = projectGuiUtil.createLabel(composite_st, SWT.NONE, "用于获取手机端申请绑定动态口令时所需验证码");
		label2.setForeground(swtResources.getColor(R.color_gray72));
		GridData gDate2 = new GridData(GridData.FILL_HORIZONTAL);
		gDate2.horizontalSpan = 2;
		gDate2.horizontalIndent = 15;
		label2.setLayoutData(gDate2);

		Label refrushLabel = projectGuiUtil.createLabelLink(composite_st, "查看绑定账号");
		refrushLabel.setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL));
		GridData gd_lockLabel = new GridData(GridData.FILL_HORIZONTAL);
		gd_lockLabel.horizontalSpan = 2;
		gd_lockLabel.verticalIndent = 5;
		refrushLabel.setLayoutData(gd_lockLabel);
		// Opens the bound-accounts dialog on mouse release, reusing the same controller.
		refrushLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				//查看绑定账号
				new ServiceBindingAccount(ServiceAccountSafety.this.getFrameShell(),autoAssignCtrl).open();
			}
		});

	}

	@Override
	public void initData(){
		//短信余额
		if(autoAssignCtrl.memoryService.isServiceEnabled(IncrementServices.AF_SMS.name())){
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("url", "/sms_api.php?act=get_info");
			this.setProgressVisible(true);
			autoAssignCtrl.sendRequestWithParams("sms_query_status",params, new KsCommCommandImpl(this){
				@Override
				public void doSuccess(Object data) {
					try {
						if(data != null){
							JSONObject result = JSONObject.fromObject(data);
							// A missing smsstatus goes through getInteger and getInt before it is
							// compared with 0 below.
							int sms_status = KSUtil.getInt(KSUtil.getInteger(result.get("smsstatus")));
							Double leftmoney = NumberUtils.object2Double(result.get("leftmoney"));
							// A missing or zero balance shows "0" without any prompt. A positive
							// balance is always shown, and a status of 0 also shows the
							// note_didnotopen prompt: leftmoney 12.5 with smsstatus 0 prompts and
							// then displays "12.5".
							if(leftmoney == null || leftmoney == 0){
								balanceLabel.setText("0");
							}else{
								if(sms_status == 0){
									KSPromptDialog.showPrompt(getOwner(), Messages.note_didnotopen,false);
									balanceLabel.setText(String.valueOf(leftmoney));
								}else{
									balanceLabel.setText(String.valueOf(leftmoney));
								}
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
				@Override
				public void doException(Throwable ex){
					// Only error code 9008 in the exception message sets the balance to "0"; any
					// other error leaves the label as it was.
					String code = ex.getMessage();
					if(String.valueOf(9008).equals(code)){
						balanceLabel.setText("0");
					}
				}
			});
		}else{
			balanceLabel.setText("0");
		}

		// Sent whether or not the balance request ran, so both requests can be in flight at once.
		this.setProgressVisible(true);
		autoAssignCtrl.sendRequest("accountsafe_load", new KsCommCommandImpl(this){
			@Override
			@SuppressWarnings("unchecked")
			public void doSuccess(Object data){
				Map<String,Object> result = (Map<String,Object>)data;
				// The bean keys are read exactly as the server map spells them.
				safeSetForm = (CmDataSafeSetForm)result.get("saveSet");
				dynamicPasswordConfig = (OcDynamicPasswordConfigForm)result.get("dnnamicConfig");
				if(dynamicPasswordConfig == null){
					dynamicPasswordConfig = new OcDynamicPasswordConfigForm();
				}
				// Stamps the current customer's base company id, so the saved config belongs to
				// that company.
				dynamicPasswordConfig.setCompId(autoAssignCtrl.getCurrentCustomer().getBaseCompId());
				Map<String,Object> paramMap = KSUtil.setBean2Map(safeSetForm);
				// Copies the bean's properties into the named controls of the container.
				frameUtil.fillControls(container, paramMap);

				//动态口令-部分开关按钮显示处理
				if(dynamicPasswordEnabled){

					//接收验证码手机号码
					if(phoneText != null){
						phoneText.setText(KSUtil.getString(dynamicPasswordConfig.getPhone()));
					}
					//动态口令开关
					Integer status = NumberUtils.defaultValue(dynamicPasswordConfig.getStatus(), OcConstant.DynamicPasswordStatus.CLOSE.status());
					ServiceAccountSafety.this.updateSwitchState(status);
				}

				// Filling the controls in code should not count as a user edit, so close() does
				// not prompt right after loading.
				ServiceAccountSafety.this.setModified(false);
			}
		});

	}

	@Override
	public boolean saveOrUpate(){

		// With nothing changed, the dialog just closes and no request is sent.
		if(isModified()){
			Map<String,Object> paramMap = new HashMap<String,Object>();
			frameUtil.collectFormData(container, paramMap);

			//短信余额提醒号码验证
			String smsNums = KSUtil.getString(paramMap.get("smsNums"));

			// Splits on runs of newline, CR or comma, so "138…,,\n139…" gives two numbers. A
			// leading separator gives an empty first entry, which the check below skips.
			String[] smsNumsArr = smsNums.split("[\n\r,]+");
			if (smsNumsArr != null && smsNumsArr.length > 0) {
				for (String string : smsNumsArr) {
					if (!"".equals(string)) {
						boolean isPhone = KSValidateUtil.isMobile(string);
						if (!isPhone) {
							// The first invalid number stops the save with an error; it returns
							// false and nothing is sent.
							KSPromptDialog.showError(this.getShell(),KSUtil.getPromptingString(Messages.note_safetyerror,string));
							return false;
						}
					}
				}
			}

			//动态口令-部分开关按钮显示处理
			if(dynamicPasswordEnabled){
				// Stays false when there is no switch, so the verification phone is then not
				// required.
				boolean status = false;
				if(switchLabel != null){
					status = NumberUtils.object2boolean(switchLabel.getData(KS.VALUE));
					if(status){
						dynamicPasswordConfig.setStatus(OcConstant.DynamicPasswordStatus.OPEN.status());
					}else{
						dynamicPasswordConfig.setStatus(OcConstant.DynamicPasswordStatus.CLOSE.status());
					}
				}
				//接收验证码手机
				if(phoneText != null){
					String phone = phoneText.getText().trim();
					// An empty phone is allowed only while the switch is off; any non-empty phone
					// must pass the mobile check.
					if(KSUtil.isEmpty(phone) && status){
						KSPromptDialog.showError(getShell(),KSValidateDialog.getRequiredMessage("接收验证码手机"));
						return false;
					}
					if(KSUtil.isNotEmpty(phone) && !KSValidateUtil.isMobile(phone)){
						KSPromptDialog.showError(getShell(),KSUtil.getPromptingString(Messages.note_safetyerror,phone));
						return false;
					}
					dynamicPasswordConfig.setPhone(phone);
				}
			}

			if(safeSetForm == null){
				safeSetForm = new CmDataSafeSetForm();
			}
			// Copies the collected values onto the bean and turns it back into a map, so bean
			// fields the form does not show keep their loaded values.
			SWTUtil.map2Bean(paramMap,safeSetForm);
			paramMap = KSUtil.setBean2Map(safeSetForm);

			Map<String,Object> dynamicPasswordMap = KSUtil.setBean2Map(dynamicPasswordConfig);
			// Where the two maps share a key, the safety-setting value overwrites the config
			// value.
			dynamicPasswordMap.putAll(paramMap);

			this.setProgressVisible(true);
			// On success the shell is disposed directly, which skips close() and its
			// unsaved-changes prompt. The method returns true while this request is still pending.
			autoAssignCtrl.deleteServerData("accountsafe_save", new KsCommCommandImpl(this){
				@Override
				public void doSuccess(Object data) {
					ServiceAccountSafety.this.getFrameShell().dispose();
				}
			}, dynamicPasswordMap);

		}else{
			this.close();
		}

		return true;

	}

	private void updateSwitchState(Integer status) {

		if (this.switchLabel == null) {
			return;
		}

		if (status == null) {
			status = OcConstant.DynamicPasswordStatus.CLOSE.status();
		}

		// Despite its name, close is true when the switch should show "on" (OPEN). CLOSE, and any
		// status that is neither CLOSE nor OPEN, leaves it false, so the switch shows "off".
		boolean close = false;
		if (NumberUtils.isEqualsInt(OcConstant.DynamicPasswordStatus.CLOSE.status(), status)) {
			close = false;
		} else if (NumberUtils.isEqualsInt(OcConstant.DynamicPasswordStatus.OPEN.status(), status)) {
			close = true;
		}

		if (this.switchLabel != null) {
			// hiccup_filter is the "on" image and hiccup_gray the "off" image, the same pair the
			// mouse listeners use at rest.
			this.switchLabel.setImage(swtResources.getImage(close ? R.hiccup_filter : R.hiccup_gray));
			this.switchLabel.setData(KS.VALUE, close);
		}

	}

	@Override
	public boolean close() {
		try {
			// If the user confirms, the dialog saves and returns false to stay open; a successful
			// save disposes it later. If the user declines, it falls through to super.close and
			// the edits are dropped.
			if (this.isModified()) {
				KSConfirmDialog confirm = new KSConfirmDialog(getFrameShell(), Messages.base_changeinfo, Messages.base_changecontent);
				confirm.open();
				if (confirm.isConfirmed()) {
					saveOrUpate();
					return false;
				}
			}
		} catch (Exception e) {
			// Errors during the prompt or the save are logged, and the dialog then closes
			// normally.
			PrintInfoUtil.print("系统设置要保存的数据", e);
		}
		return super.close();
	}

	/**
	 * Adds a named checkbox with a grey hint line indented beneath it.
	 */
	private void addSwitchItem(Composite composite, String title_Select, String tip, String ruleField) {
		KSButton btnCheckButton = createSwitchButton(composite, SWT.CHECK, ruleField, title_Select);
		GridData gd_btnCheckButton = new GridData(GridData.FILL_HORIZONTAL);
		gd_btnCheckButton.horizontalSpan = 3;
		gd_btnCheckButton.verticalIndent = 5;
		btnCheckButton.setLayoutData(gd_btnCheckButton);

		Label label_3 = projectGuiUtil.createLabel(composite, tip,null,R.color_gray72);
		GridData gd_label_3 = new GridData(GridData.FILL_HORIZONTAL);
		gd_label_3.horizontalIndent=15;
		label_3.setLayoutData(gd_label_3);
		label_3.setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL));
	}

	/**
	 * Creates the button with the standard 9pt normal font used for the other items in this
	 * dialog.
	 */
	protected KSButton createSwitchButton(Composite composite, int style, String name, String text) {
		KSButton switchButton = projectGuiUtil.crateKSButton(composite, style, name, text);
		switchButton.setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL));
		return switchButton;
	}
	/**
	 * mouseDown shows the pressed image for the current state. A click asks for confirmation, and
	 * only a confirmed click flips KS.VALUE, sets the resting image and marks the dialog modified;
	 * a declined click leaves the value unchanged.
	 */
	protected void bindSwitchListeners(Label switchLabel) {

		switchLabel.addMouseListener(new MouseClickListener() {
			public void mouseDown(MouseEvent event) {
				Label label = (Label) event.widget;
				if ((Boolean) label.getData(KS.VALUE)) {
					label.setImage(swtResources.getImage(R.hiccup_filterDown));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_down));
				}
			}

			@Override
			public void mouseClick(MouseEvent event) {
				Label label = (Label) event.widget;
				boolean old = (Boolean) label.getData(KS.VALUE);
				if (old) {
					KSConfirmDialog confirm = new KSConfirmDialog(ServiceAccountSafety.this.getParentShell()," 关闭动态口令服务后,可能导致账号安全性降低,强烈建议您不要关闭, 确定继续关闭?");
					confirm.open();
					if (confirm.isConfirmed()) {
						label.setImage(swtResources.getImage(R.hiccup_gray));
						label.setData(KS.VALUE, !old);
						ServiceAccountSafety.this.setModified(true);
					}
				} else {
					KSConfirmDialog confirm = new KSConfirmDialog(ServiceAccountSafety.this.getParentShell(),"开启后所有客服必须使用动态口令登录，请通知相关负责人员尽快完成绑定");
					confirm.open();
					if (confirm.isConfirmed()) {
						label.setImage(swtResources.getImage(R.hiccup_filter));
						label.setData(KS.VALUE, !old);
						ServiceAccountSafety.this.setModified(true);
					}
				}
			}
		});
		// The hover image follows the current state, and mouseExit restores the resting "on" or
		// "off" image.
		switchLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent event) {
				Label label = (Label) event.widget;
				if ((Boolean) label.getData(KS.VALUE)) {
					label.setImage(swtResources.getImage(R.hiccup_filterEnter));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_enter));
				}
			}

			public void mouseExit(MouseEvent e) {
				Label label = (Label) e.widget;
				if ((Boolean) label.getData(KS.VALUE)) {
					label.setImage(swtResources.getImage(R.hiccup_filter));
				} else {
					label.setImage(swtResources.getImage(R.hiccup_gray));
				}
			}
		});

	}
	/**
	 * The title gets two leading spaces to leave room for a red asterisk painted at x=0.
	 */
	private Text createRequiredTextField(Composite container, String title, String field){
        Label titleLabel = projectGuiUtil.createLabel(container, SWT.NONE, "  "+title);
        titleLabel.setLayoutData(new GridData());
        titleLabel.setFont(swtResources.getFont("微软雅黑",FontResources.f9,SWT.NORMAL));
        titleLabel.addPaintListener(new PaintListener(){
            @Override
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Color c = gc.getForeground();
                gc.setForeground(swtResources.getColor(R.color_red));
                gc.drawString("*", 0, 1, true);
                // The previous foreground is restored so later drawing on the same GC keeps its
                // colour.
                gc.setForeground(c);
            }
        });

        Text valueText = projectGuiUtil.createText(container, SWT.BORDER,field);
        valueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return valueText;
    }

    @Override
    public void initShellLayout(Shell shell) {
        // The default size leaves room for the dynamic-password section; createInnerContent
        // shrinks the dialog when that section is absent.
        shell.setSize(629, 546);
    }

}
