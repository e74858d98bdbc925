/*
 * Builds a robot page for three reply texts, each in a 500-character box, kept on the per-site,
 * per-language robot configuration. initData loads that configuration into detailForm and
 * fillReplyFields shows the texts. beforeSelectionChange, which saveOrUpate also calls, trims the
 * boxes and writes them back into the form; the arrow button swaps in the defaults for the
 * selected language.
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
 * 机器人回复语：未搜索到答案、重复发言、进入机器人
 */
public class RobotReply extends PublicHiccup {

	/**
	 * Stays null until the first load answers, and the fill and read-back methods return early
	 * while it is null.
	 */
	private CcRobotCfgDetailForm detailForm;

	private Text noAnswerText;
	private Text repeatSendText;
	private Text enterRobotText;
	
	public RobotReply(Composite parent) {
		super(parent, true, true);
	}

	@Override
	public void buildContent() {
		title = Messages.bar_sethiccup;
		useSubPanel = true;
		withSite = true;
		robot = true;
	}

	@Override
	protected void createPanelContent(final Composite panel) {
		setHintText(Messages.bar_hiccup, Messages.mysetup_systemtitle, false);
		
		projectGuiUtil.createLabel(panel, SWT.NULL, Messages.mysetup_nosearchtitle+"：");
		// All three boxes are created unconditionally, so the fill and read-back methods use them
		// without null checks.
		noAnswerText = projectGuiUtil.createText(panel, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		// Each of the three reply boxes gets its own GridData with the same 66-pixel height hint.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 66;
		noAnswerText.setLayoutData(gridData);
		noAnswerText.setTextLimit(500);
		frameUtil.createSpacer(panel, 1, 0);
		
		projectGuiUtil.createLabel(panel, SWT.NULL, Messages.mysetup_repeattitle+"：");
		repeatSendText = projectGuiUtil.createText(panel, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 66;
		repeatSendText.setLayoutData(gridData);
		repeatSendText.setTextLimit(500);
		frameUtil.createSpacer(panel, 1, 0);
		
		projectGuiUtil.createLabel(panel, SWT.NULL, Messages.mysetup_enterinto+"：");
		enterRobotText = projectGuiUtil.createText(panel, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 66;
		enterRobotText.setLayoutData(gridData);
		enterRobotText.setTextLimit(500);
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
				fillReplyFields();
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
				if(detailList != null && RobotReply.this.detailForm != null){
					String selectedLanguage = getSelectedLanguage();
					// Only the first form matching the selected language supplies the three texts,
					// and other settings in the current form are untouched. With no match or a
					// null list, the boxes are refilled from the unchanged form and the dialog
					// state is refreshed.
					for(CcRobotCfgDetailForm detailForm : detailList){
						if(selectedLanguage.equals(detailForm.getLanguageType())){
							RobotReply.this.detailForm.setNoAnswer(detailForm.getNoAnswer());//未搜索到解答
							RobotReply.this.detailForm.setRepeatSend(detailForm.getRepeatSend());//重复发言
							RobotReply.this.detailForm.setEnterRobot(detailForm.getEnterRobot());//进入机器人
							break;
						}
					}
				}
				fillReplyFields();
				refreshDialogState();
			}
		});
	}
	
	/**
	 * 填充表单参数
	 */
	private void fillReplyFields(){
		if(detailForm == null)return;
		// Widget writes stay between updateDialogFilter(false) and updateDialogFilter(true); new
		// writes belong inside that pair.
		updateDialogFilter(false);
		noAnswerText.setText(KSUtil.getString(detailForm.getNoAnswer()));
		repeatSendText.setText(KSUtil.getString(detailForm.getRepeatSend()));
		enterRobotText.setText(KSUtil.getString(detailForm.getEnterRobot()));
		updateDialogFilter(true);
	}

	@Override
	public void beforeSelectionChange() {
		if(detailForm == null)return;
		// Each box is trimmed and passed through KSUtil.getString before being stored.
		detailForm.setNoAnswer(KSUtil.getString(noAnswerText.getText().trim()));
		detailForm.setRepeatSend(KSUtil.getString(repeatSendText.getText().trim()));
		detailForm.setEnterRobot(KSUtil.getString(enterRobotText.getText().trim()));
	}
	
	@Override
	public boolean saveOrUpate() {
		// Saving only copies the box contents into detailForm and reports success.
		beforeSelectionChange();
		return true;
	}


}
