/*
 * Dialog for adding or editing only a site's name and abbreviation; it keeps the form's existing
 * domain binding unchanged. createInnerContent builds the fields and calls initData to fill them
 * from siteForm. saveOrUpate requires both fields, writes them into siteForm and calls
 * industrialCtrl.saveSite with a callback. If the form returned by that callback has no bound
 * domain, the callback shows a prompt and then opens IndustrialBindingEdite with the returned
 * form.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.cs.controller.setup.PublicIndustrialCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class IndustrialNameEdite extends KSFrameDialog{
	private McCompanySiteInfoForm siteForm;
	/**
	 * Performs the save and is passed on to the binding dialog opened from the save callback.
	 */
	private PublicIndustrialCtrl industrialCtrl;
	private Text siteNameText;		//站点名称
	private Text shortNameText;		//缩写
	
	protected IndustrialNameEdite(Shell parentShell,McCompanySiteInfoForm siteForm,PublicIndustrialCtrl industrialCtrl) {
		super(parentShell);
		this.siteForm=siteForm;
		this.industrialCtrl = industrialCtrl;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(400, 185);
		// A null siteId selects the add title; otherwise the modify title is used.
		shell.setText(siteForm.getSiteId()==null? Messages.industrial_addsite: Messages.industrial_modifysite);
	}

	@Override
	public void createInnerContent(Composite mainComp) {
		setCompactTitle(siteForm.getSiteId()==null? Messages.industrial_addsite: Messages.industrial_modifysite);
		createPromptHeader(mainComp, Messages.industrial_referred);
		Composite bodyComp = new Composite(mainComp, SWT.NONE);
		bodyComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gd = frameUtil.createGridLayout(1);
		gd.marginLeft = 25;
		gd.marginBottom = 15;
		bodyComp.setLayout(gd);
		bodyComp.setBackground(swtResources.getColor(R.color_white));
		bodyComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//创建站点内容对应的形式和背景
		Composite siteComp = new Composite(bodyComp, SWT.NONE);
		GridLayout siteGLayout = new GridLayout(3, false);
		siteGLayout.marginRight = 30;
		siteGLayout.marginLeft = 15;
		siteGLayout.marginBottom = 10;
		siteComp.setLayout(siteGLayout);
		siteComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// This required marker sits in the first cell of the three-column grid, before the name
		// label.
		projectGuiUtil.createReqLabel(siteComp);
		//站点名称
		projectGuiUtil.createRightLabel(siteComp, Messages.code_sitename + ":");
		siteNameText = projectGuiUtil.createText(siteComp, SWT.BORDER, 50, null);
		GridData gd1=new GridData(GridData.FILL_HORIZONTAL);
		gd1.widthHint=292;
		siteNameText.setLayoutData(gd1);
		projectGuiUtil.createReqLabel(siteComp);
		//缩写
		projectGuiUtil.createRightLabel(siteComp, Messages.code_siteabbreviation + ":");
		shortNameText = projectGuiUtil.createText(siteComp, SWT.BORDER, 500, null);
		shortNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The abbreviation is capped at 10 characters.
		shortNameText.setTextLimit(10);
		
		addKeyListenerRecursive(mainComp);//添加快捷键监听器
		createDefaultButtonBar(mainComp);
		// initData runs last because it writes into the Text widgets created above.
		initData();
	}
	
	@Override
	public void initData() {
		// If there is no form, both fields stay empty.
		if(siteForm==null){
			return;
		}
		//初始化站点名称，缩写
		siteNameText.setText(KSUtil.getString(siteForm.getSiteName()));
		shortNameText.setText(KSUtil.getString(siteForm.getShortName()));
	}

	@Override
	public boolean saveOrUpate() {
    	StringBuilder promptbBuilder = new StringBuilder();

		String shrotName = shortNameText.getText().trim();		//缩写
		String sitename = siteNameText.getText().trim();		//站点名称
    	// The name is checked before the abbreviation, so their messages appear in that order.
    	if (KSUtil.isEmpty(sitename)){
    		promptbBuilder.append(Messages.code_sitename + ":"+ Messages.base_noempty).append("\n");
    	}
		if (KSUtil.isEmpty(shrotName)){
    		promptbBuilder.append(Messages.code_siteabbreviation + ":"+ Messages.base_noempty).append("\n");
    	}
		
		
		if(promptbBuilder!=null&&promptbBuilder.length()>0){
			KSValidateDialog.showPrompt(getShell(), promptbBuilder.toString());
		}else{
			siteForm.setSiteName(KSUtil.getString(sitename));
			siteForm.setShortName(KSUtil.getString(shrotName));
			// The domain binding is not edited here; the existing value is passed through
			// KSUtil.getString and written back.
			siteForm.setDomainBind(KSUtil.getString(siteForm.getDomainBind()));
			industrialCtrl.saveSite(this, getShell(), siteForm, new KsCommCommand() {

				@Override
				public void doException(Throwable t) {
				}

				@Override
				public void doCallback(Object obj) {
					// Only a McCompanySiteInfoForm result is acted on; any other callback value is
					// ignored.
					if (obj instanceof McCompanySiteInfoForm) {
						 McCompanySiteInfoForm siteInfoForm = (McCompanySiteInfoForm) obj;
						 //未绑定域名时提示并打开绑定窗口
						 if(KSUtil.isEmpty(siteInfoForm.getDomainBind())){
							 // The prompt is shown before the binding dialog is opened.
							 KSPromptDialog.showSync(getFrameShell(), Messages.base_ksprompt, Messages.industrial_domainname, 1, true);
							 // The form returned by the save is passed on, not the local siteForm.
							 new IndustrialBindingEdite(getShell(),siteInfoForm,industrialCtrl).open();
						 }
					}
				}
			});
		}
		
		// The method returns true whether validation failed or the save was started.
		return true;
	}
	
	/**
	 * 创建提示头部
	 * @param parentComp
	 * @param prompt
	 * @return
	 */
	protected Composite createPromptHeader(Composite parentComp, String prompt) {
		// Passes null for the extra info string.
		return this.createHeader(parentComp, prompt, null);
	}
	
	/**
	 * 创建头部信息
	 * @param parentComp
	 * @param prompt
	 * @return
	 */
	protected Composite createHeader(Composite parentComp, String prompt, String promptInfoString) {
		Composite headerComp = new Composite(parentComp, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 44;
		headerComp.setLayoutData(gd);
		headerComp.setBackgroundImage(swtResources.getImage(R.code_title2));
		headerComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout headerLayout = new GridLayout(4, false);
		headerLayout.marginLeft = 15;
		headerComp.setLayout(headerLayout);
		
		CLabel promptLab =  projectGuiUtil.createCLabel(headerComp, Messages.base_prompt + "：" + prompt, R.base_promptGif);
		promptLab.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		projectGuiUtil.createLabel(headerComp);
		return headerComp;
	}
}
