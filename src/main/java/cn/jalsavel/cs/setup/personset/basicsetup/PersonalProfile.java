/*
 * Builds the personal profile form as a two-column grid of labels and inputs, and checks its
 * values before they are submitted. Each input is tagged with a "name" key, so initData can fill
 * the form from personSetCtrl's settings map and getFormData can gather it back into a map by the
 * same keys. getValidationError reads the field references kept on this object directly and
 * returns every problem found as one message string. buildFields must run before initData,
 * getFormData or getValidationError, because those use container and the Text fields it creates.
 */
package cn.jalsavel.cs.setup.personset.basicsetup;

import cn.jalsavel.cs.setup.SetDataBaseImpl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

/**
 * 个人设置-基本设置-个人资料
 */
public class PersonalProfile extends SetDataBaseImpl {
	//父容器
	private Composite container;
	
	/**
	 * These references are kept only for the fields that getValidationError checks; the mobile and
	 * signature inputs exist only as locals in buildFields.
	 */
	private Text nickNameText;		//昵称
	private Text loginNameText;		//登录名
	private Text newPasswordText;	//新密码
	private Text checkPasswordText;	//确认密码
	private Text emailText;		//邮箱
	private Text phoneText;		//座机
	
	public PersonalProfile(Composite parent) {
		super(parent);
	}

	@Override
	public void buildContent() {
		this.title = Messages.bar_personalprofile;
	}
	
	/**
	 * 填充面板内容
	 */
	@Override
	public void buildFields(Composite parent) {
		// Every row adds exactly two cells, a label and then a value, so any new row must add two
		// controls (or two composites, as createRequiredField does) to keep the grid aligned.
		container = new Composite(parent, SWT.NONE);
		container.setLayout(createGridLayout(2));
		projectGuiUtil.createRightLabel(container, Messages.base_name+"：");
		// The user name is shown in a read-only Label; it still gets a name key so fillControls
		// can write the stored value into it.
		Label name = projectGuiUtil.createLabel(container);
		name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setControlName(name, "userName");
		//昵称
		nickNameText = createRequiredField(Messages.base_nickname, 40, Messages.bar_nickname_tooltip);
		setControlName(nickNameText, "nickName");
		//登录名
		loginNameText = createRequiredField(Messages.base_loginname, 30, Messages.bar_loginname_tooltip);
		setControlName(loginNameText, "loginName");
		//新密码和确认密码
		newPasswordText = createFieldRow(Messages.base_newpassword,SWT.PASSWORD,15);
		setControlName(newPasswordText, "password");
		// An empty pop-up menu takes the place of the platform's default context menu on the
		// password box; the confirm box below does the same.
		newPasswordText.setMenu(new Menu(newPasswordText));
		
		checkPasswordText = createFieldRow(Messages.base_password,SWT.PASSWORD,15);
		setControlName(checkPasswordText, "checkPassword");
		checkPasswordText.setMenu(new Menu(checkPasswordText));
		
		phoneText = createPlainField(Messages.base_phone,15);
		setControlName(phoneText, "phone");
		
		Text mobilePhone  = createPlainField(Messages.base_mobile,15);
		setControlName(mobilePhone, "mobile");
		// The mobile number is limited here by the digits listener but is not checked in
		// getValidationError.
		SWTUtil.setTextDigitsListener(mobilePhone, 15);
		
		emailText = createPlainField(Messages.base_email,100);
		setControlName(emailText, "email");
		
		projectGuiUtil.createRightLabel(container,Messages.base_signature+"：");
		
		Text signature = projectGuiUtil.createText(container, SWT.MULTI|SWT.WRAP|SWT.BORDER);
		signature.setBackground(swtResources.getColor(R.color_white));
		setControlName(signature, "signature");
		signature.setTextLimit(100);
		
		// The signature box gets a fixed size of 311 by 49 pixels rather than the 170 by 15 hint
		// that the single-line fields use.
		GridData gd = new GridData();
		gd.heightHint = 49;
		gd.widthHint = 311;
		signature.setLayoutData(gd);
		
		// This is called last so that every field already exists inside container when the
		// listener is bound.
		this.bindModifyListener(container);
	}
	
	/**
	 * 创建必输字段数据
	 */
	private Text createRequiredField(String labelName,int maxLen,String toolTip){
		// This is the left grid cell: a right-aligned composite holding a red asterisk and the
		// label, pushed to the cell's end by grabExcessHorizontalSpace with END alignment.
		Composite rowContainer0 = new Composite(container, SWT.RIGHT);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 5;
		rowContainer0.setLayout(layout);
		GridData springData = new GridData();
		springData.grabExcessHorizontalSpace = true;
		springData.horizontalAlignment = GridData.END;
		rowContainer0.setLayoutData(springData);
		
		projectGuiUtil.createRightLabel(rowContainer0, "*").setForeground(
				swtResources.getColor(R.color_red));
		projectGuiUtil.createRightLabel(rowContainer0, labelName+"：");
		
		// This is the right grid cell, holding the input and an optional help control next to it.
		Composite rowContainer = new Composite(container,SWT.NONE);
		GridLayout layout2 = frameUtil.createGridLayout(2);
		layout2.verticalSpacing = 10;
		layout2.horizontalSpacing = 5;
		rowContainer.setLayout(layout2);
		Text fieldText = projectGuiUtil.createText(rowContainer,SWT.BORDER,maxLen,null);
		fieldText.setLayoutData(createFieldLayoutData());
		fieldText.setBackground(swtResources.getColor(R.color_white));
		
		// The nickname row is recognised by comparing the label text with the message string, so
		// it gets a link that opens the nickname preview instead of a tooltip icon.
		if(Messages.base_nickname.equals(labelName)){
			CLabel helpLabel = projectGuiUtil.createCLabelLink(rowContainer, SWT.RIGHT, Messages.service_consultchat, null);
			helpLabel.addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					CLabel cLabel = (CLabel) e.widget;
					MainCtrl.getInstance().openPreviewInComposite(PreviewKeys.CM_LS_NICKNAME.name(), cLabel, cLabel.getShell());
				}
			});
		}else if(KSUtil.isNotEmpty(toolTip)){
			Label helpLabel = projectGuiUtil.createLabel(rowContainer);
			helpLabel.setImage(swtResources.getImage(R.base_help));
			helpLabel.setToolTipText(toolTip);
		}
		
		return fieldText;
	}
	
	/**
	 * 创建普通数据
	 */
	private Text createPlainField(String labelName,int maxLen){
		// Style 0 leaves just SWT.BORDER, so the input is a plain single-line box.
		return createFieldRow(labelName,0,maxLen);
	}
	
	private Text createFieldRow(String labelName,int newStyle,int maxLen){
		projectGuiUtil.createRightLabel(container, labelName+"："); 
		Text fieldText = projectGuiUtil.createText(container, SWT.BORDER|newStyle, maxLen, null);
		fieldText.setLayoutData(createFieldLayoutData());
		fieldText.setBackground(swtResources.getColor(R.color_white));
		return fieldText;
	}
	
	/**
	 * 为控件添加名称
	 * 以便在FrameUtil中收集UI数据
	 */
	private void setControlName(Control c, String name) {
		// Only Text and Label controls are tagged; a control of any other type is left without a
		// name and is ignored when filling or collecting.
		if (c instanceof Text) {
			c.setData("name", name);
		} else if(c instanceof Label){
			c.setData("name", name);
		}
	}
	
	/**
	 * 创建字段的布局
	 */
	public GridData createFieldLayoutData() {
		GridData rv = new GridData();
		rv.widthHint = 170;
		rv.heightHint=15;
		return rv; 
	}

	@Override
	public void initData() {
		// The fill runs with the dialog filter switched off and then switched back on; keep
		// fillControls between these two calls.
		this.updateDialogFilter(false);
		Map<String,Object> set = personSetCtrl.getSettings();
		frameUtil.fillControls(container, set);
		this.updateDialogFilter(true);
	}
	
	@Override
	public boolean saveOrUpate() {
		// Nothing is written here; the form's values are gathered separately by getFormData.
		return true;
	}
	
	/**
	 * 收集键值对数据
	 */
	public Map<String,Object> getFormData() {
		Map<String,Object> mp = new HashMap<String,Object>();
		frameUtil.collectValues(container, mp);
		return mp;
	}
	
	
	/**
	 * 提交数据前校验
	 */
	@Override
	public String getValidationError() {
		// Errors are appended one after another, so the user sees every failed rule in a single
		// message.
		StringBuffer error = new StringBuffer();
		String nickName = KSUtil.getString(nickNameText.getText().trim());
		String loginName = KSUtil.getString(loginNameText.getText().trim());
		String password = KSUtil.getString(newPasswordText.getText().trim());
		String checkPassword = KSUtil.getString(checkPasswordText.getText().trim());
		String phone = phoneText.getText().trim();
		String email = KSUtil.getString(emailText.getText().trim());
		// 如果为空
		if (nickName.length() < 1 || nickName.length() > 40) {
			error.append(KSValidateDialog.lengthRangeMessage(Messages.base_nickname, 1, 40 ));
		} 
		if (loginName.length()<1 || loginName.length() > 30) {
			error.append(KSValidateDialog.lengthRangeMessage(Messages.base_loginname, 1, 30 ));
		}
		// An empty new password skips the length rule; otherwise it must be 6 to 15 characters
		// long, so "abc12" (5 characters) fails.
		if (password.length() != 0
				&& (password.length() < 6 || password.length() > 15)) {
			error.append("【").append(Messages.base_newpassword).append("】：")
					.append(Messages.base_newpawdtip).append("\n");
		}
		// The phone must be groups of digits, each optionally followed by one '+' and any number
		// of '-'; "010-12345678" passes, while "(010)1234" and "+86..." fail because they do not
		// start with a digit.
		if (KSUtil.isNotEmpty(phone) && !phone.matches("(\\d+[\\+]?[\\-]*)*")) {
			error.append(KSValidateDialog.invalidFormatMessage(Messages.base_phone));
		}
		if(!KSValidateUtil.isWord(loginName)){
			error.append("【").append(Messages.base_loginname).append("】").append(Messages.bar_loginname_valid).append("\n");
		}
		if(KSUtil.getServiceSpechars(nickName)){
			error.append("【").append(Messages.base_nickname).append("】").append(Messages.service_nosign).append("\n");
		}
		// The mismatch check runs even when both boxes are empty; two empty strings are equal, so
		// that case passes.
		if(!password.equals(checkPassword)){
			error.append("【").append(Messages.base_newpassword).append("】【").append(Messages.base_password).append("】").append(Messages.base_different).append("\n");
		}
		if(KSUtil.isNotEmpty(email) && !KSValidateUtil.isEmail(email)){
			error.append(KSValidateDialog.invalidFormatMessage(Messages.base_email));
		}
		
		// A null result means the form is valid; any text means at least one rule failed.
		if (error.length() == 0) {
			return null;
		} else {
			return error.toString();
		}
	}
}
