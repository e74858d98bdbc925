/*
 * Builds the robot name page, whose layout depends on the memory service's answer for the
 * AF_WISDOMROBOT name. When true, the page shows one check box for the configuration's enabled
 * flag; when false, it shows a name box and the default arrow, and the enabled flag goes through
 * the base-class filter switch. initData loads both the site-level robot configuration and the
 * per-language detail, fillNameFields shows them, and beforeSelectionChange writes them back.
 */
package cn.jalsavel.cs.setup.hiccup.robot;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgDetailForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class RobotName extends PublicHiccup {

	private CcRobotCfgForm robotCfgForm;
	private CcRobotCfgDetailForm detailForm;
	
	/**
	 * Picks the widgets createPanelContent builds: startButton when true, robotNameText when
	 * false. Exactly one ends up non-null, and the other methods test robotNameText to choose
	 * their branch.
	 */
	private boolean wisdomRobotEnabled;
	private Text robotNameText;
	private Button startButton;
	private Integer formId;

	public RobotName(Composite parent) {
		super(parent, true, false);
	}

	@Override
	public void buildContent() {
		title = Messages.mysetup_reply;
		useSubPanel = true;
		withSite = true;
		wisdomRobotEnabled = LocalSourceCtrl.getInstance().getMemoryService().isVisitorBlocked(IncrementServices.AF_WISDOMROBOT.name());
		// robot follows the same check, so the base page gets the robot flag only in the check-box
		// layout.
		robot = wisdomRobotEnabled;
		
	}

	@Override
	protected void createPanelContent(final Composite panel) {
		setHint(Messages.mysetup_reply, Messages.mysetup_systemtitle);
		Composite callComp = new Composite(panel, SWT.NULL);
		if(wisdomRobotEnabled){
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.verticalSpacing = 5;
			callComp.setLayout(gridLayout);
			startButton = projectGuiUtil.createButton(callComp, SWT.CHECK, Messages.robot_start, null);
		}else{
			callComp.setLayout(frameUtil.createGridLayout(4));
			projectGuiUtil.createLabel(callComp, SWT.NULL, Messages.robot_passname+"：");
			robotNameText = projectGuiUtil.createText(callComp, SWT.BORDER);
			robotNameText.setLayoutData(new GridData(130, 15));
			robotNameText.setTextLimit(50);
			frameUtil.createSpacer(callComp, 13, 1);
			//加載默認箭頭
			createDefaultArrowButton(callComp);
		}
	}

	@Override
	public void initData() {
		// A page id handed over by the shell takes precedence, and the site combo is moved to it;
		// without one, the current combo selection is used.
		formId = hiccupShell.getPageId();
		if(formId == null){
			formId = getSelectedSiteId();
		}else{
			frameUtil.selectComboItem(siteCombo, formId);
		}
		final String language = getSelectedLanguage();
		hiccupShell.setProgressVisible(true);
		autoResponseCtrl.loadRobotCfg(formId, language, new KsCommCommandImpl(hiccupShell) {
			@Override
			public void onResult(Object obj) {
				robotCfgForm = autoResponseCtrl.getRobotCfg(formId);
				detailForm = autoResponseCtrl.getRobotCfgDetail(language, formId);
				fillNameFields();
			}
		});
		// Cleared once the load has started, so later reloads from afterSelectionChange follow the
		// combo instead.
		hiccupShell.setPageId(null);
	}

	@Override
	public void afterSelectionChange() {
		initData();
	}

	@Override
	protected void onArrowClick() {
		hiccupShell.setProgressVisible(true);
		final HashMap<String, Object> params = new HashMap<String, Object>();
		autoResponseCtrl.requestAsync("cc_ro_default", params, new KsCommCommandImpl(hiccupShell) {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Object obj) {
				// Nothing is copied or refilled unless both forms have been loaded.
				if(robotCfgForm == null || RobotName.this.detailForm == null) return;
				Map<String, Object> map = (Map<String, Object>) obj;
				// The CcRobotCfgForm entry of the cc_ro_default result carries the default enabled
				// flag as a Boolean.
				Boolean enabled = (Boolean)map.get("CcRobotCfgForm");
				robotCfgForm.setEnabled(enabled);
				List<CcRobotCfgDetailForm> detailList = (List<CcRobotCfgDetailForm>) map.get("CcRobotCfgDetailForm");
				if(detailList != null){
					String selectedLanguage = getSelectedLanguage();
					// Only the first detail form matching the selected language supplies the
					// default robot name.
					for(CcRobotCfgDetailForm detailForm : detailList){
						if(selectedLanguage.equals(detailForm.getLanguageType())){
							RobotName.this.detailForm.setRobotName(detailForm.getRobotName());
							break;
						}
					}
				}
				fillNameFields();
				refreshDialogState();
			}
		});
	}
	
	/**
	 * 填充表单参数
	 */
	private void fillNameFields(){
		if(robotCfgForm == null || detailForm == null)return;
		updateDialogFilter(false);
		if(robotNameText != null){
			// In the name layout, the enabled flag is shown through the base-class filter switch
			// rather than a widget of this page.
			setFilterOn(KSUtil.isTrue(robotCfgForm.getEnabled()));
			robotNameText.setText(KSUtil.getString(detailForm.getRobotName()));
		}else{
			startButton.setSelection(KSUtil.isTrue(robotCfgForm.getEnabled()));
		}
		updateDialogFilter(true);
	}

	@Override
	public void beforeSelectionChange() {
		if(robotCfgForm == null || detailForm == null)return;
		if(robotNameText != null){
			robotCfgForm.setEnabled(isFilterOn());
			detailForm.setRobotName(KSUtil.getString(robotNameText.getText().trim()));
		}else{
			robotCfgForm.setEnabled(startButton.getSelection());
		}
	}
	
	@Override
	public boolean saveOrUpate() {
		beforeSelectionChange();
		return true;
	}
	
	@Override
	public String getValidationError() {
		// The check-box layout has nothing to validate. In the name layout, a name that is empty
		// after trimming yields the not-empty message for robot_name.
		if(robotNameText == null){
			return null;
		}
		if(KSUtil.isEmpty(KSUtil.getString(robotNameText.getText().trim()))){
			return KSValidateDialog.notEmptyMessage(Messages.robot_name);
		}
		return null;
	}

}
