/*
 * Dialog for adding or editing one web entry (a name plus a URL) on the industrial settings page.
 * A null titleForm means add mode; otherwise initData fills the two text fields from it.
 * saveOrUpate trims and checks both fields and shows every problem in one prompt. If the fields
 * pass, it copies them into the form and hands it, with the owning IndustrialWeb page, to
 * PublicIndustrialCtrl.saveWebTitle.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.cs.controller.setup.PublicIndustrialCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McWebTitleMgrForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
  *《行业设置》网址维护
 */
public class IndustrialWebEdit extends LeaveWordDialog{

	/**
	 * 网址信息
	 */
	private McWebTitleMgrForm titleForm;

	/**
	 * 行业设置服务
	 */
	private PublicIndustrialCtrl industrialCtrl;

	/**
	 * 行业设置网页
	 */
	private IndustrialWeb industrialWeb;

	/**
	 * 行业名称
	 */
	private Text webNameText;

	/**
	 * 网址地址
	 */
	private Text webUrlText;

	protected IndustrialWebEdit(IndustrialWeb industrialWeb, Shell parent, McWebTitleMgrForm titleForm, PublicIndustrialCtrl industrialCtrl) {
		super(parent);
		this.titleForm = titleForm;
		this.industrialCtrl = industrialCtrl;
		this.industrialWeb = industrialWeb;
	}

	/**
	 * 初始化窗体属性
	 */
	@Override
	public void initShellLayout(Shell shell) {
		// The shell title is chosen from whether titleForm is null when the shell is set up.
		shell.setText(titleForm == null ? Messages.base_add : Messages.base_modify);
	}

	@Override
	public void createContent(Composite parent) {

		// The title starts as the add caption; initData replaces it with the modify caption when a
		// form was passed in.
		setCompactTitle(Messages.base_add);

		Composite container = new Composite(parent, SWT.NONE);
		// Three columns hold each row as label, input field and required-field marker, so every
		// row must create exactly three widgets.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 15;
		gridLayout.verticalSpacing = 8;
		gridLayout.horizontalSpacing = 5;
		gridLayout.marginRight = 15;
		gridLayout.marginBottom = 15;

		container.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 400;
		container.setLayoutData(gridData);

		//--名称---------------------
		projectGuiUtil.createRightLabel(container, Messages.industrial_web + ":");
		webNameText = projectGuiUtil.createText(container, SWT.BORDER,Integer.valueOf(200),null);
		webNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Input is capped at 200 characters here; the URL field is capped at 500 below.
		webNameText.setTextLimit(200);
		webNameText.setBackground(swtResources.getColor(R.color_white));
		
		projectGuiUtil.createReqLabel(container);

		//--网址--------------------
		projectGuiUtil.createRightLabel(container, Messages.card_weburl + ":");
		GridData gridData22 = new GridData(GridData.FILL_HORIZONTAL);
		gridData22.heightHint = 60;
		webUrlText = projectGuiUtil.createText(container, SWT.BORDER|SWT.WRAP|SWT.V_SCROLL, Integer.valueOf(500), null);
		webUrlText.setLayoutData(gridData22);
		webUrlText.setTextLimit(500);
		
		projectGuiUtil.createReqLabel(container);
		webUrlText.setBackground(swtResources.getColor(R.color_white));

		createDefaultButtonBar(parent);
		
		addKeyListenerRecursive(parent);
		
		// initData writes into webNameText and webUrlText, so it must run after both are created.
		initData();
	}

	@Override
	public void initData() {
		if(titleForm == null) return;
		
		setCompactTitle(Messages.base_modify);

		webNameText.setText(KSUtil.getString(titleForm.getTitle()));
		webUrlText.setText(KSUtil.getString(titleForm.getUrl()));
	}

	/**
	 * 保存或者修改网址
	 */
	@Override
	public boolean saveOrUpate() {
		// The new form is created before validation, so after a failed add attempt titleForm is no
		// longer null.
		if(titleForm == null) titleForm = new McWebTitleMgrForm();

		StringBuilder errorMsg = new StringBuilder();

		//名称
		String webName = webNameText.getText().trim();

		//网址
		String url = webUrlText.getText().trim();

		//--名称---------------------
		if(KSUtil.isEmpty(webName)){
			errorMsg.append(KSValidateDialog.notEmptyMessage(Messages.industrial_web));
		}

		//--网址-----------------------
		if(KSUtil.isEmpty(url)){
			errorMsg.append(KSValidateDialog.notEmptyMessage(Messages.card_weburl));
		}else if(!KSValidateUtil.isUrl(url)){
			errorMsg.append(KSValidateDialog.invalidUrlMessage(Messages.card_weburl));
		}

		// Both checks append to the same buffer, so an empty name together with a bad URL gives
		// one combined prompt and nothing is saved.
		if(errorMsg != null && errorMsg.length() > 0){
			KSValidateDialog.showPrompt(getShell(), errorMsg.toString());
		}else{
			titleForm.setTitle(KSUtil.getString(webName));
			titleForm.setUrl(KSUtil.getString(url));

			industrialCtrl.saveWebTitle(this, industrialWeb, getShell(), titleForm);
		}
		// Returns true in both the failed and the saved branch.
		return true;
	}
}
