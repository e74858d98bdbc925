/*
 * Edit dialog for a single cross-company transfer rule. It shows the target company number and
 * remark from the form it was given. On confirm it copies them into a fresh form that is passed to
 * the controller's saveCompany. The original form's id and company id are carried over unchanged,
 * and a null id also selects the add title rather than the modify title.
 */
package cn.jalsavel.cs.controller.dialogList;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcCrossCompInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * 多页签转接另一家公司--新增或修改转接规则
 * </p>
 */
public class TransferOtherCompanyEdit extends KSFrameDialog {

    /**
     * 企业编号
     */
	private Text companyIdText;
	
    /**
     * 备注
     */
	private Text remarkText;

    /**
     * 控制器
     */
	private TransferOtherCompanyCtrl ctrl;

    /**
     * 实体
     */
	private OcCrossCompInfoForm  form;

	public TransferOtherCompanyEdit(Shell parentShell, OcCrossCompInfoForm form, TransferOtherCompanyCtrl ctrl) {
		super(parentShell);
		this.ctrl = ctrl;
		this.form = form;
	}

	@Override
	public void initShellLayout(Shell shell) {
		
	}

	@Override
	public void createInnerContent(Composite parent) {
		// The title is chosen from form, so this relies on the constructor having stored it before
		// the content is built.
		initDialogTitle();
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(swtResources.getColor(R.color_blueef));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// 布局
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 25;
		gridLayout.marginRight = 20;
		gridLayout.marginBottom = 10;
		composite.setLayout(gridLayout);
		
		// 企业编号
		projectGuiUtil.createRightLabel(composite, Messages.pc_companyid + "：");
		// One GridData with a 230 by 15 hint is reused for both text fields, giving them the same
		// size.
		GridData gridData = new GridData();
		gridData.widthHint = 230;
		gridData.heightHint = 15;
		companyIdText = projectGuiUtil.createText(composite, SWT.BORDER, 200, null);
		companyIdText.setLayoutData(gridData);
		companyIdText.setBackground(swtResources.getColor(R.color_white));
		
		// 备注
		projectGuiUtil.createRightLabel(composite, Messages.visitor_otherinfo + "：");
		remarkText = projectGuiUtil.createText(composite, SWT.BORDER, 200, null);
		remarkText.setLayoutData(gridData);
		remarkText.setBackground(swtResources.getColor(R.color_white));
		
		// Values are loaded only after both fields exist. KSUtil.getString turns the Integer
		// target company id into text for the field.
		companyIdText.setText(KSUtil.getString(form.getAimCompId()));
		remarkText.setText(KSUtil.getString(form.getRemark()));

		createDefaultButtonBar(parent);
	}
	
	/**
	 * 初始化标题
	 */
	public void initDialogTitle(){
		titleCentered = true;
		showMaxButton = false;
		if(form.getId() == null){
			super.setCompactTitle(Messages.dialog_transfer_otheradd);
		}else{
			super.setCompactTitle(Messages.dialog_transfer_othermodify);
		}
	}

	@Override
	public boolean saveOrUpate() {
		// 获取企业编号
		String companyId = companyIdText.getText().trim();
		// A blank or whitespace-only entry is rejected here, before any form is built, and false
		// is returned without calling the controller.
		if (KSUtil.isEmpty(companyId)) {
			// 企业编号不能为空
			KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(Messages.base_noempty2, Messages.base_companyid));
			return false;
		}
		
		// 封装form
		OcCrossCompInfoForm form = new OcCrossCompInfoForm();
		form.setId(this.form.getId());
		form.setCompId(this.form.getCompId());
		form.setAimCompId(KSUtil.getInteger(companyId));
		form.setRemark(KSUtil.getString(remarkText.getText().trim()));
		
		// 修改或新增
		ctrl.saveCompany(form);
		
		return true;
	}
	
}
