/*
 * Builds a robot settings page with two timed auto-replies, each a timeout in seconds plus a reply
 * text. buildContent asks the local memory service about the AF_OC_AUTOTG name and stores the
 * answer in depositEnabled. That flag sets the page flags and decides whether createPanelContent
 * draws the editable fields or a purchase prompt with a buy link. initData loads the per-site,
 * per-language robot configuration into detailForm and fillDepositFields shows it, while
 * beforeSelectionChange writes the widget values back into that same form; the arrow button swaps
 * in the defaults for the selected language.
 */
package cn.jalsavel.cs.setup.hiccup.robot;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgDetailForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 机器人未接待、接待超时的自动回复设置，未开通该服务时显示购买提示
 */
public class AutDeposit extends PublicHiccup {

	/**
	 * Stays null until the first load answers, and the fill and read-back methods return early
	 * while it is null.
	 */
	private CcRobotCfgDetailForm detailForm;

	/**
	 * Set in buildContent and read in createPanelContent, so buildContent must run first; when
	 * false, none of the four Text fields below is created and they stay null.
	 */
	private boolean depositEnabled;
	private Text receiveTimeoutText;
	private Text noReceiveText;
	private Text noResponseTimeoutText;
	private Text noResponseText;
	
	public AutDeposit(Composite parent) {
		super(parent, false, true);
	}

	@Override
	public void buildContent() {
		//判断是否已开通 AF_OC_AUTOTG 服务
		depositEnabled = LocalSourceCtrl.getInstance().getMemoryService().isVisitorBlocked(IncrementServices.AF_OC_AUTOTG.name());
		
		// These flags are base-class fields: the enabled branch gets a title, a sub panel and a
		// site selector, the other gets none of them, and robot is true in both.
		if(depositEnabled){
			title = Messages.robot_setautdeposit;
			useSubPanel = true;
			withSite = true;
			robot = true;
		}else{
			title = null;
			useSubPanel = false;
			withSite = false;
			robot = true;
		}
	}
	
	@Override
	protected void createPanelContent(final Composite panel) {
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// Only this branch assigns the four Text fields, which is why fillDepositFields and
		// beforeSelectionChange check each of them for null.
		if(depositEnabled){//已开通
			setHintText(Messages.robot_autdeposit, Messages.mysetup_systemtitle, false);
			
			Composite topComp = new Composite(panel, SWT.NULL);
			GridLayout gridLayout = frameUtil.createGridLayout(3);
			gridLayout.horizontalSpacing = 5;
			topComp.setLayout(gridLayout);
			
			projectGuiUtil.createLabel(topComp, SWT.NULL, Messages.robot_acceptdialogue);
			receiveTimeoutText = projectGuiUtil.createText(topComp, SWT.BORDER, 50, null);
			receiveTimeoutText.setLayoutData(new GridData(30, SWT.DEFAULT));
			// Three characters allow timeouts up to 999 seconds.
			receiveTimeoutText.setTextLimit(3);
			projectGuiUtil.createLabel(topComp, SWT.NULL, Messages.base_second);

			Label label = projectGuiUtil.createLabel(panel, SWT.NULL, Messages.robot_acceptdialoguetitle);
			label.setForeground(swtResources.getColor(R.color_gray72));
			// noResponseText gets an equal GridData of its own.
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			gridData.heightHint = 90;
			noReceiveText = projectGuiUtil.createText(panel, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
			noReceiveText.setLayoutData(gridData);
			noReceiveText.setTextLimit(500);
			noReceiveText.setBackground(swtResources.getColor(R.color_white));
			frameUtil.createSpacer(panel, 1, 5);
			
			//已开通 AF_OC_JBZDFP 但未开通 AF_OC_AUTODISTRIBUTE 时隐藏无应答设置
			if(memoryService.isVisitorBlocked(IncrementServices.AF_OC_JBZDFP.name())){
				if(!memoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTODISTRIBUTE.name())){
					topComp.setVisible(false);
					label.setVisible(false);
					noReceiveText.setVisible(false);
				}
			}
			
			
			// Shares the GridLayout instance of topComp, so changing its spacing or columns
			// affects both timeout rows.
			Composite Comp = new Composite(panel, SWT.NULL);
			Comp.setLayout(gridLayout);
			
			projectGuiUtil.createLabel(Comp, SWT.NULL, Messages.robot_didnotreply2);
			noResponseTimeoutText = projectGuiUtil.createText(Comp, SWT.BORDER, 50, null);
			noResponseTimeoutText.setTextLimit(3);
			noResponseTimeoutText.setLayoutData(new GridData(30, SWT.DEFAULT));
			projectGuiUtil.createLabel(Comp, SWT.NULL, Messages.base_second);

			label = projectGuiUtil.createLabel(panel, SWT.NULL, Messages.robot_acceptdialoguetitle);
			label.setForeground(swtResources.getColor(R.color_gray72));
			noResponseText = projectGuiUtil.createText(panel, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			gridData.heightHint = 90;
			noResponseText.setLayoutData(gridData);
			noResponseText.setTextLimit(500);
			noResponseText.setBackground(swtResources.getColor(R.color_white));			
			frameUtil.createSpacer(panel, 1, 6);
			//加载箭头
			createDefaultArrowButton(panel);
			frameUtil.createSpacer(panel, 1, 3);
		}else{//未开通
			// Purchase prompt shown instead of the settings: an image spanning three rows, the
			// bold hint texts and a row of links.
			final Composite contentCom = new Composite(panel, SWT.NULL);
			GridLayout gridLayout = frameUtil.createGridLayout(2);
			gridLayout.marginTop = 50;
			gridLayout.marginLeft = 5;
			contentCom.setLayout(gridLayout);
			
			Label imageLabel = projectGuiUtil.createLabel(contentCom);
			imageLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true, 1, 3));
			imageLabel.setImage(swtResources.getImage(R.hiccup_deposit));
			
			Composite textCom = new Composite(contentCom, SWT.NULL);
			textCom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridLayout gridLayout2 = frameUtil.createGridLayout(2);
			gridLayout2.marginTop = 60;
			textCom.setLayout(gridLayout2);
			Label hintlabel = projectGuiUtil.createLabel(textCom, SWT.NULL, Messages.auto_autdeposit);
			hintlabel.setFont(swtResources.getBoldFont(FontResources.f16));
			hintlabel.setForeground(swtResources.getColor(R.color_red));
			Label buylabel = projectGuiUtil.createLabel(textCom, SWT.NULL, Messages.base_thisbuy);
			buylabel.setFont(swtResources.getBoldFont(FontResources.f16));
			buylabel.setForeground(swtResources.getColor(R.color_blue3));
			
			Composite linkCom = new Composite(contentCom, SWT.NULL);
			linkCom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridLayout gridLayout3 = frameUtil.createGridLayout(2);
			gridLayout3.marginTop = 5;
			linkCom.setLayout(gridLayout3);

			projectGuiUtil.createLabelLink(linkCom, Messages.auto_autdprompt);
			projectGuiUtil.createLabelLink(linkCom, Messages.base_buy).addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent arg0) {
					// Opens the business link for the same service name whose check chose this
					// branch.
					MainCtrl.getInstance().openBusinessLink(contentCom, IncrementServices.AF_OC_AUTOTG.name());
				}
			});
		}
	}

	@Override
	public void initData() {
		// Captured as finals before the asynchronous load, so the callback looks up the
		// configuration for the selection current when the request started.
		final Integer siteId = getSelectedSiteId();
		final String language = getSelectedLanguage();
		hiccupShell.setProgressVisible(true);
		autoResponseCtrl.loadRobotCfg(siteId, language, new KsCommCommandImpl(hiccupShell) {
			@Override
			public void onResult(Object obj) {
				detailForm = autoResponseCtrl.getRobotCfgDetail(language, siteId);
				fillDepositFields();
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
		// Requests cc_ro_default with an empty parameter map; the CcRobotCfgDetailForm entry of
		// the result map holds default forms per language.
		autoResponseCtrl.requestAsync("cc_ro_default", params, new KsCommCommandImpl(hiccupShell) {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(Object obj) {
				Map<String, Object> map = (Map<String, Object>) obj;
				List<CcRobotCfgDetailForm> detailList = (List<CcRobotCfgDetailForm>) map.get("CcRobotCfgDetailForm");
				// With a null list or no loaded form nothing is copied, but the widgets are still
				// refilled from detailForm and the dialog state refreshed.
				if(detailList != null && AutDeposit.this.detailForm != null){
					String selectedLanguage = getSelectedLanguage();
					// Copies the four values only from the first form whose language matches; the
					// loop variable shadows the field, hence AutDeposit.this.detailForm. With no
					// match the form is left as it was.
					for(CcRobotCfgDetailForm detailForm : detailList){
						if(selectedLanguage.equals(detailForm.getLanguageType())){
							AutDeposit.this.detailForm.setNoReceiveTimeout(detailForm.getNoReceiveTimeout());//无应答超时时间
							AutDeposit.this.detailForm.setNoReceive(detailForm.getNoReceive());//无应答
							AutDeposit.this.detailForm.setNoResponseTimeout(detailForm.getNoResponseTimeout());//接待回复超时时间
							AutDeposit.this.detailForm.setNoResponse(detailForm.getNoResponse());//接待回复超时
							break;
						}
					}
				}
				fillDepositFields();
				refreshDialogState();
			}
		});
	}
	
	/**
	 * 填充表单参数
	 */
	private void fillDepositFields(){
		if(detailForm == null)return;
		// The widget writes sit between updateDialogFilter(false) and updateDialogFilter(true);
		// new writes belong inside that pair.
		updateDialogFilter(false);
		if(receiveTimeoutText != null){
			receiveTimeoutText.setText(KSUtil.getInt(detailForm.getNoReceiveTimeout()) + "");//无应答超时时间
		}
		if(noReceiveText != null){
			noReceiveText.setText(KSUtil.getString(detailForm.getNoReceive()));//无应答
		}
		
		
		if(noResponseTimeoutText != null){
			noResponseTimeoutText.setText(KSUtil.getInt(detailForm.getNoResponseTimeout()) + "");//接待回复超时时间
		}
		if(noResponseText != null){
			noResponseText.setText(KSUtil.getString(detailForm.getNoResponse()));//接待回复超时
		}
		updateDialogFilter(true);
	}

	@Override
	public void beforeSelectionChange() {
		// Texts are trimmed before being stored, and the two timeouts are converted with
		// KSUtil.getInt.
		if(detailForm == null)return;
		if(receiveTimeoutText != null){
			detailForm.setNoReceiveTimeout(KSUtil.getInt(receiveTimeoutText.getText().trim()));//无应答超时时间
		}
		if(noReceiveText != null){
			detailForm.setNoReceive(KSUtil.getString(noReceiveText.getText().trim()));//无应答
		}
		if(noResponseTimeoutText != null){
			detailForm.setNoResponseTimeout(KSUtil.getInt(noResponseTimeoutText.getText().trim()));//接待回复超时时间
		}
		if(noResponseText != null){
			detailForm.setNoResponse(KSUtil.getString(noResponseText.getText().trim()));//接待回复超时
		}
	}
	
	@Override
	public boolean saveOrUpate() {
		// Saving only copies the widget values into detailForm and reports success.
		beforeSelectionChange();
		return true;
	}


}
