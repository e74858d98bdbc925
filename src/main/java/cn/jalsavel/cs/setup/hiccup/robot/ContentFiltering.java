/*
 * Builds a robot settings page with a keyword box and a reply-text box, both kept on the per-site,
 * per-language robot configuration. initData loads that configuration into detailForm and
 * fillFilterFields shows it. beforeSelectionChange, which saveOrUpate also calls, trims both boxes
 * and writes them back into the form; the arrow button swaps in the defaults for the selected
 * language.
 */
package cn.jalsavel.cs.setup.hiccup.robot;

import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgDetailForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 内容过滤
 *
 */
public class ContentFiltering extends PublicHiccup {

	/**
	 * Stays null until the first load answers, and the fill and read-back methods return early
	 * while it is null.
	 */
	private CcRobotCfgDetailForm detailForm;

	private Text keywordsText;
	private Text responseText;
	
	public ContentFiltering(Composite parent) {
		super(parent, true, true);
	}

	@Override
	public void buildContent() {
		title = Messages.robot_setsendcontent;
		useSubPanel = true;
		withSite = true;
		robot = true;
	}

	@Override
	protected void createPanelContent(final Composite panel) {
		setHintText(Messages.robot_sendcontent, Messages.mysetup_systemtitle, false);
		
		projectGuiUtil.createLabel(panel, SWT.NULL, Messages.robot_didnotreply);
		projectGuiUtil.createLabel(panel, SWT.NULL, Messages.robot_didnotreplytitle);
		// Both boxes are created unconditionally, so the fill and read-back methods use them
		// without null checks.
		keywordsText = projectGuiUtil.createText(panel, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		// responseText gets an equal GridData of its own, so both boxes get a height hint of 200.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 200;
		keywordsText.setLayoutData(gridData);
		keywordsText.setTextLimit(500);
		frameUtil.createSpacer(panel, 1, 5);
		
		projectGuiUtil.createLabel(panel, SWT.NULL, Messages.robot_send);
		responseText = projectGuiUtil.createText(panel, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 200;
		responseText.setLayoutData(gridData);
		responseText.setTextLimit(500);
		frameUtil.createSpacer(panel, 1, 6);
		
		createDefaultArrowButton(panel);
		frameUtil.createSpacer(panel, 1, 3);
	}

	@Override
	public void initData() {
		// Captured before the asynchronous load, so the callback reads the configuration for the
		// selection current at request time.
		final Integer siteId = getSelectedSiteId();
		final String language = getSelectedLanguage();
		hiccupShell.setProgressVisible(true);
		autoResponseCtrl.loadRobotCfg(siteId, language, new KsCommCommandImpl(hiccupShell) {
			@Override
			public void onResult(Object obj) {
				detailForm = autoResponseCtrl.getRobotCfgDetail(language, siteId);
				fillFilterFields();
			}
		});
	}

	@Override
	public void afterSelectionChange() {
		initData();
	}

	@Override
	protected void onArrowClick() {
		hiccupShell.setProgressVisible(true);
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// Requests cc_ro_default with no parameters; the CcRobotCfgDetailForm entry of the result
		// map holds default forms per language.
		autoResponseCtrl.requestAsync("cc_ro_default", params, new KsCommCommandImpl(hiccupShell) {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Object obj) {
				Map<String, Object> map = (Map<String, Object>) obj;
				List<CcRobotCfgDetailForm> detailList = (List<CcRobotCfgDetailForm>) map.get("CcRobotCfgDetailForm");
				if(detailList != null && ContentFiltering.this.detailForm != null){
					String selectedLanguage = getSelectedLanguage();
					// Only the first form matching the selected language supplies keywords and
					// response text. With no match or a null list, the boxes are refilled from the
					// unchanged form.
					for(CcRobotCfgDetailForm detailForm : detailList){
						if(selectedLanguage.equals(detailForm.getLanguageType())){
							ContentFiltering.this.detailForm.setKeywords(detailForm.getKeywords());
							ContentFiltering.this.detailForm.setResponseText(detailForm.getResponseText());
							break;
						}
					}
				}
				fillFilterFields();
				refreshDialogState();
			}
		});
	}
	
	/**
	 * 填充表单参数
	 */
	private void fillFilterFields(){
		if(detailForm == null)return;
		// Widget writes stay between updateDialogFilter(false) and updateDialogFilter(true).
		updateDialogFilter(false);
		keywordsText.setText(KSUtil.getString(detailForm.getKeywords()));
		responseText.setText(KSUtil.getString(detailForm.getResponseText()));
		updateDialogFilter(true);
	}

	@Override
	public void beforeSelectionChange() {
		if(detailForm == null)return;
		detailForm.setKeywords(KSUtil.getString(keywordsText.getText().trim()));
		detailForm.setResponseText(KSUtil.getString(responseText.getText().trim()));
	}
	
	@Override
	public boolean saveOrUpate() {
		// Saving only stores the trimmed box contents in detailForm and returns true.
		beforeSelectionChange();
		return true;
	}


}
