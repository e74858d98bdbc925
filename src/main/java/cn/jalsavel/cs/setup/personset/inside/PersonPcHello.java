/*
 * Builds a personal settings page with three stacked sections: the automatic greeting, the
 * returning-visitor greeting and the away/busy automatic reply list. createContent builds the
 * sections, then initData fills them through the shared AutoResponseCtrl, then bindListeners wires
 * the reply-list actions; that order matters because each step uses widgets made by the one
 * before. The two greeting sections keep computer and phone values in one form each, and switching
 * terminal, language or site first copies the editors into the form and then reloads it. Dirty
 * tracking decides what getValue returns. The edit dialog is given this panel, and saveReplyEdit
 * folds an edited or new reply into the controller's lists.
 */
package cn.jalsavel.cs.setup.personset.inside;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.controller.setup.AutoResponseCtrl;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.setup.hiccup.greetings.AwayAndBusyEdit;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.main.shortcut.common.CommonLangItem;
import cn.jalsavel.main.shortcut.common.CommonTree;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Widget;

public class PersonPcHello extends ClientPanel2015 {
	
	/**
	 * Shared controller from MainCtrl; it loads the greeting forms, the away/busy reply list and
	 * its details, and holds the list of reply ids queued for deletion.
	 */
	protected AutoResponseCtrl autoResponseCtrl;
	
	/**
	 * Each of the three section containers carries stateKey 2 when it is the current section and 0
	 * otherwise; onScroll and initExtraUi keep exactly one at 2 when they find a match.
	 */
	private Composite autoResponsePanel;//自动问候语设置面板
	
	private Composite robotPanel;//回头客问候语面板
	
	private Composite autoAnswerPanel;//自动应答面板
	
	/**
	 * Filled by loadSettings from the loaded details and by saveReplyEdit for new replies; the
	 * modify action hands the inner map of the selected reply to the edit dialog.
	 */
	private Map<Integer,Map<String,PcStatusResponseDetailForm>> replyDetails = new HashMap<Integer,Map<String,PcStatusResponseDetailForm>>();//回复ID -> 语言类型 -> 回复详情
	
	/**
	 * Reply id to tree row, rebuilt by every refreshReplyList call so saveReplyEdit can rename an
	 * existing row in place.
	 */
	private Map<Integer,CommonLangItem> langItems;

	//自动问候语
	private Composite langPanel;//选择语言的面板
	
	private HtmlEditor welcomeEditor;//自动问候语内容编辑器
	
	private HtmlEditor keywordEditor;//系统获取到访客搜索关键词
	
	private KSButton enabledBtn;//自动回复启用按钮
	
	private KSButton transferBtn;//接受转接的按钮
	
	private KSArrowBtn phoneBtn;//选择设备为手机
	
	private Combo siteCombo;//选择站点的下拉框
	
	/**
	 * Holds Messages.mysetup_computer or Messages.mysetup_hone and decides which half of pcForm,
	 * computer or phone fields, the editors show and save into.
	 */
	private String terminalType = Messages.mysetup_computer;//当前设备（电脑、手机）类型值
	
	/**
	 * One form carries both the computer and the phone values of the greeting; it is replaced on
	 * each reload through getPcAutoResponse.
	 */
	private PcAutoResponseForm pcForm;
	
	//回头客问候语设置
	private Composite langPanel2;
	
	private HtmlEditor welcomeEditor2;
	
	private KSButton enabledBtn2;
	
	private KSArrowBtn phoneBtn2;
	
	private Combo siteCombo2;
	
	/**
	 * Same role as terminalType but for the returning-visitor section, so each section switches
	 * terminal on its own.
	 */
	private String terminalType2 = Messages.mysetup_computer;//当前设备（电脑、手机）类型值
	
	/**
	 * Only the Enabled2/AutoWelcome2 fields and their phone counterparts are read or written on
	 * this form.
	 */
	private PcAutoResponseForm pcForm2;
	
	//自动应答设置
	private KSButton leaveReplyBtn;
	
	private CommonTree replyTree;
	
	private Label addLabel;
	private Label modifyLabel;
	private Label deleteLabel;
	
	/**
	 * Reused while its frame is not disposed; an undisposed dialog is reopened with the arguments
	 * it was first built with.
	 */
	private AwayAndBusyEdit editDialog;
	
	/**
	 * Decremented before every add, so new replies get -1, -2 and so on; the delete action queues
	 * only ids above 0, and saveReplyEdit treats a negative id with isNew as an addition.
	 */
	private Integer tempReplyId = 0;
	
	public PersonPcHello(Composite parent, int style) {
		super(parent, style);
		// Every load, save and reply-list call in this page goes through this controller.
		autoResponseCtrl = MainCtrl.getInstance().getAutoResponseCtrl();
	}
	
	@Override
	public void createContent(Composite contentComposite) {
		// Section indexes run 0, 1, 2 in build order and are passed to createSectionPanel.
		int index = 0;
		Composite firstPanel = createSectionPanel(contentComposite, Messages.mysetup_autoresponse, index++);
		autoResponsePanel = firstPanel;
		buildAutoResponsePanel(autoResponsePanel);
		// The first section starts as the current one.
		autoResponsePanel.setData(stateKey, 2);
		
		Composite secondPanel = createSectionPanel(contentComposite, Messages.robot_loyaltycards, index++);
		robotPanel = secondPanel;
		buildRobotPanel(robotPanel);
		
		Composite thirdPanel = createSectionPanel(contentComposite, Messages.bar_autoanswer, index++);
		autoAnswerPanel = thirdPanel;
		buildAutoAnswerPanel(autoAnswerPanel);
		
		//剩余的空间
		int bottomBlankHeight = communal.getBounds().height - 155 - autoAnswerPanel.computeSize(-1, -1).y;
		if(bottomBlankHeight > 0) {
			Composite blankComp = new Composite(contentComposite, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = bottomBlankHeight;
			blankComp.setLayoutData(gd);
		}
		
		//初始化数据
		initData();
		
		//绑定监听器
		bindListeners();
	}

	@Override
	public void initData() {
		// Language falls back to Chinese and site to null when the language panel or site combo
		// was not created because its service is off.
		String selectedLanguageType = LanguageType.CHINESE.getValue();
		if(langPanel != null) {
			selectedLanguageType = KSUtil.getString(langPanel.getData(KS.VALUE));
		}
		Integer selectedSiteId = null;
		if(siteCombo != null) {
			selectedSiteId = NumberUtils.object2Integer(SWTUtil.getComboValue(siteCombo));
		}
		//先获取问候语
		pcForm = autoResponseCtrl.getPcAutoResponse(selectedLanguageType, selectedSiteId);
		
		//系统自动回复
		enabledBtn.setSelection(NumberUtils.object2boolean(pcForm.getEnabled()));
		//是否接收转接
		transferBtn.setSelection(NumberUtils.object2boolean(pcForm.getTransferEnabled()));
		
		// The first load always fills the computer fields, matching the initial value of
		// terminalType.
		String content = pcForm.getAutoWelcome();
		welcomeEditor.setContent(content);
		
		String autoMatchContent = pcForm.getKeywordContent();
		keywordEditor.setContent(autoMatchContent);
		
		//回头客问候语
		String selectedLanguageType2 = LanguageType.CHINESE.getValue();
		if(langPanel2 != null) {
			selectedLanguageType2 = KSUtil.getString(langPanel2.getData(KS.VALUE));
		}
		
		// The site id variable is reused, so when siteCombo2 does not exist the first section's
		// site id is passed for the second form.
		if(siteCombo2 != null) {
			selectedSiteId = NumberUtils.object2Integer(SWTUtil.getComboValue(siteCombo2));
		}
		pcForm2 = autoResponseCtrl.getPcAutoResponse(selectedLanguageType2, selectedSiteId);
		enabledBtn2.setSelection(NumberUtils.object2boolean(pcForm2.getEnabled2()));
		
		String content2 = pcForm2.getAutoWelcome2();
		welcomeEditor2.setContent(content2);
		
		// Button.setSelection sends no selection event in SWT, so the events are fired by hand to
		// let the visibility listeners match the loaded checkbox states.
		SWTUtil.doSwtEvent(enabledBtn, SWT.Selection);
		SWTUtil.doSwtEvent(enabledBtn2, SWT.Selection);
		
		//自动应答设置
		loadSettings(null);
		
		// Same manual event for the away/busy switch, which loadSettings set without an event.
		SWTUtil.doSwtEvent(leaveReplyBtn, SWT.Selection);
		
		// Default editor content is applied only to editors whose loaded content is empty.
		if(KSUtil.isEmpty(autoMatchContent)) {
			keywordEditor.setDefaultContentLater("");
		}
		if(KSUtil.isEmpty(content)) {
			welcomeEditor.setDefaultContentLater("");
		}
		if(KSUtil.isEmpty(content2)) {
			welcomeEditor2.setDefaultContentLater("");
		}
		
		// Clears the dirty flag 100 ms after the programmatic loads above, so the freshly loaded
		// page starts clean.
		getDisplay().timerExec(100, new Runnable() {
			@Override
			public void run() {
				setDirty(false);
			}
		});
		
	}
	
	@Override
	public Map<String, Object> getValue(boolean forceCheck) {
		// Returns null before the content has been built.
		if(contentComposite == null) return null;
		
		boolean isDisrty = isDirty();
		
		// A forced check with unsaved changes returns validate=false and neither validates nor
		// saves anything.
		if(forceCheck && isDisrty) {
			Map<String, Object> ret = new HashMap<String, Object>();
			ret.put("validate", false);
			return ret;
		}
		
		if(isDisrty) {
			// validateInput also copies the editor contents into pcForm and pcForm2; only the
			// away/busy switch and selected reply id are written here, under the config keys sr_e
			// and sr_s that loadSettings reads back.
			if(validateInput()) {
				myDao.updateConfigValue("sr_e", String.valueOf(leaveReplyBtn.getSelection()));
				Integer replyId = null;
				KItem selectedItem = replyTree.getSelectedItem();
				// With no selected reply the stored sr_s is left unchanged.
				if(selectedItem != null) {
					replyId = ((PcStatusResponseForm)selectedItem.getUserObject()).getReplyId();
					myDao.updateConfigValue("sr_s", KSUtil.getString(replyId));
				}
				
				Map<String, Object> ret = new HashMap<String, Object>();
				ret.put("isSave", true);
				return ret;
			}else {
				Map<String, Object> ret = new HashMap<String, Object>();
				ret.put("validate", true);
				return ret;
			}
		}
		// A clean page returns null.
		return null;
	}
	
	/**
	 * Checks the greeting section first; when it fails the returning-visitor section is not
	 * checked. On failure the error names the section with the 4000 limit and the page scrolls to
	 * that section.
	 */
	private boolean validateInput() {
		String errorTitle = validateAndSaveForm(terminalType);
		if(!"".equals(errorTitle)) {
			KSPromptDialog.showErrorShort(getShell(), KSValidateDialog.tooLargeMessage(errorTitle, 4000));
			communal.onPanelCreated(this, autoResponsePanel);
			initExtraUi(autoResponsePanel);
			return false;
		}
		String errorTitle2 = validateAndSaveRobotForm(terminalType2);
		if(!"".equals(errorTitle2)) {
			KSPromptDialog.showErrorShort(getShell(), KSValidateDialog.tooLargeMessage(errorTitle2, 4000));
			communal.onPanelCreated(this, robotPanel);
			initExtraUi(robotPanel);
			return false;
		}
		//分别校验字段的长度
		return true;
	}
	
	/**
	 * Reads the away/busy switch and selected id from myDao; a null replies argument makes it
	 * fetch the list from the controller, while details are fetched on every call.
	 */
	private void loadSettings(List<PcStatusResponseForm> replies) {
		//加载设置
		boolean enabled = myDao.getBooleanConfigValue("sr_e");
		int replyId = myDao.getIntConfigValue("sr_s");
		
		leaveReplyBtn.setSelection(NumberUtils.object2boolean(enabled));
		if(replies == null) {
			replies = autoResponseCtrl.loadStatusResponses();//加载离开繁忙时回复列表
		}
		List<PcStatusResponseDetailForm> details = autoResponseCtrl.loadStatusResponseDetails();//加载离开繁忙时回复详情列表
		
		// The list is rebuilt before the details are indexed, selecting the row whose id was
		// stored under sr_s.
		refreshReplyList(replies, replyId);
		
		if(details != null) {
			for(PcStatusResponseDetailForm detail : details) {
				Integer rid = detail.getReplyId();
				// Details without a reply id or language are skipped; a repeated id and language
				// pair keeps the last one, and entries already in replyDetails stay unless
				// overwritten.
				if(rid == null) continue;
				
				String languageType = detail.getLanguageType();
				if(languageType == null || "".equals(languageType)) continue;
				
				Map<String, PcStatusResponseDetailForm> detailMap = replyDetails.get(rid);
				if(detailMap == null) {
					detailMap = new HashMap<String, PcStatusResponseDetailForm>();
					replyDetails.put(rid, detailMap);
				}
				
				detailMap.put(languageType, detail);
			}
		}
	}
	
	/**
	 * Does nothing until the tree exists; rebuilds every row from the list, so any row not in
	 * replies disappears.
	 */
	private void refreshReplyList(List<PcStatusResponseForm> replies, Integer selectedId) {
		if(replyTree == null) return;
		if(langItems == null) {
			langItems = new HashMap<Integer, CommonLangItem>();
		}
		
		replyTree.clearItems();
		langItems.clear();
		
		if(replies != null) {
			for(PcStatusResponseForm reply : replies) {
				Integer replyId = reply.getReplyId();
				CommonLangItem item = new CommonLangItem(replyTree, reply);
				item.setText(KSUtil.getString(reply.getReplyTitle()));
				item.setItemHeight(25);
				
				// Selects the row matching selectedId, so a rebuild keeps the previous selection
				// when that reply is still in the list.
				if(NumberUtils.isEqualsInt(replyId, selectedId)) {
					replyTree.onItemSelected(item);
				}
				
				langItems.put(replyId, item);
			}
		}
		// Scroll range and painting are refreshed after the rows change.
		replyTree.updateScroll();
		replyTree.redraw();
	}
	
	@Override
	protected void onScroll(Event event) {
		// Picks the current section from a probe point at x=20, 50 pixels below the top of the
		// visible area: with origin y 400 the probe is (20, 450), and a section whose bounds cover
		// y 380 to 900 becomes current.
		Point locaion = scrollComposite.getOrigin();
		Rectangle autoRect = autoResponsePanel.getBounds();
		Rectangle autoRect2 = robotPanel.getBounds();
		Rectangle autoRect3 = autoAnswerPanel.getBounds();
		
		Composite tempComp = null;
		Point point = new Point(20, locaion.y + 50);
		if(autoRect.contains(point)) {
			tempComp = autoResponsePanel;
			autoResponsePanel.setData(stateKey, 2);
			
			communal.onPanelCreated(this, autoResponsePanel);
		}else if(autoRect2.contains(point)){
			tempComp = robotPanel;
			robotPanel.setData(stateKey, 2);
			communal.onPanelCreated(this, robotPanel);
		}else if(autoRect3.contains(point)){
			tempComp = autoAnswerPanel;
			autoAnswerPanel.setData(stateKey, 2);
			communal.onPanelCreated(this, autoAnswerPanel);
		}
		
		// When no section contains the probe, all states stay as they were and nothing is redrawn.
		if(tempComp != null) {
			if(!tempComp.equals(autoResponsePanel)) {
				autoResponsePanel.setData(stateKey, 0);
			}
			if(!tempComp.equals(robotPanel)) {
				robotPanel.setData(stateKey, 0);
			}
			if(!tempComp.equals(autoAnswerPanel)) {
				autoAnswerPanel.setData(stateKey, 0);
			}
			
			autoResponsePanel.redraw();
			robotPanel.redraw();
			autoAnswerPanel.redraw();
		}
		
	}
	
	@Override
	public void initExtraUi(Composite selectedComp) {
		// Makes the given section current and scrolls it into view; a null argument or a container
		// that is none of the three sections changes nothing.
		if(selectedComp == null) return;
		
		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		
		ScrollBar scrollBar = scrollComposite.getVerticalBar();
		// The bar minimum is subtracted so the selection equals the section's y offset above the
		// bar's start.
		int scrollCurLocation = scrollBar.getMinimum();
		int scrollTopY = scrollBar.getSelection();
		Rectangle autoRect = null;
		if(selectedComp.equals(autoResponsePanel)) {
			autoRect = autoResponsePanel.getBounds();
			autoResponsePanel.setData(stateKey, 2);
		}else if(selectedComp.equals(robotPanel)){
			autoRect = robotPanel.getBounds();
			robotPanel.setData(stateKey, 2);
		}else if(selectedComp.equals(autoAnswerPanel)){
			autoRect = autoAnswerPanel.getBounds();
			autoAnswerPanel.setData(stateKey, 2);
		}
		
		if(autoRect != null) {
			
			if(!selectedComp.equals(autoResponsePanel)) {
				autoResponsePanel.setData(stateKey, 0);
			}
			if(!selectedComp.equals(robotPanel)) {
				robotPanel.setData(stateKey, 0);
			}
			if(!selectedComp.equals(autoAnswerPanel)) {
				autoAnswerPanel.setData(stateKey, 0);
			}
			
			autoResponsePanel.redraw();
			robotPanel.redraw();
			autoAnswerPanel.redraw();
			
			scrollBar.setSelection(autoRect.y - scrollCurLocation);
			// The origin is placed 10 pixels above the section, e.g. a section at y 620 puts the
			// origin at 610.
			scrollComposite.setOrigin(new Point(autoRect.x, autoRect.y - 10));
		}
	}
	
	/**
	 * Builds the greeting section: site and terminal row, optional language row, enable checkbox,
	 * transfer checkbox, the general and keyword editors, and a restore-default button row.
	 */
	private void buildAutoResponsePanel(Composite parentComp) {
		Composite firstComp = new KsEnableVisiblePanel(parentComp, SWT.NONE);
		
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 7;
		
		firstComp.setLayout(layout);
		firstComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite selectLineComp = new KsEnableVisiblePanel(firstComp, SWT.NONE);
		selectLineComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridLayout selectLineLayout = new GridLayout(3, false);
		selectLineLayout.marginWidth = 0;
		selectLineLayout.marginHeight = 0;
		
		selectLineComp.setLayout(selectLineLayout);
		//选择站点
		if(autoResponseCtrl.memoryService.isServiceEnabled(IncrementServices.AF_PCAUTORESPONSE_SITE.name())) {
			Label selectSiteLabel = projectGuiUtil.createLabel(selectLineComp,SWT.NONE, "选择站点：");
			
			siteCombo = frameUtil.createSiteComboSpan(selectLineComp, 2);
			
			// With one site or none the combo is hidden but still created, so its value still
			// feeds the site id.
			if(siteCombo.getItemCount() <= 1) {
				selectSiteLabel.setVisible(false);
				siteCombo.setVisible(false);
			}
		}
		
		Label selectTerminalLabel = projectGuiUtil.createRightLabel(selectLineComp, "选择终端：");
		
		//增加电脑与电话选择
		final KSArrowBtn terminalBtn = createArrowButton(selectLineComp, Messages.mysetup_computer, ResourceUiInterface.R.dirsir_newsOpensl, 3, new Listener() {
			@Override
			public void handleEvent(Event event) {
				KSArrowBtn currentBtn = (KSArrowBtn) event.widget;
				
				currentBtn.setImageKey(ResourceUiInterface.R.dirsir_newsOpensl);
				currentBtn.setHoverColor(ResourceUiInterface.R.color_blue28);
				
				if(phoneBtn != null) {
					phoneBtn.setImageKey(ResourceUiInterface.R.dirsir_newsOpen);
					phoneBtn.setHoverColor(ResourceUiInterface.R.color_black);
				}
				
				currentBtn.redraw();
				phoneBtn.redraw();	
				
				switchTerminal(Messages.mysetup_computer);
				// Fired by hand so the visibility listener matches the checkbox state just loaded
				// for the new terminal.
				SWTUtil.doSwtEvent(enabledBtn, SWT.Selection);
			}
		});
		terminalBtn.setHoverColor(ResourceUiInterface.R.color_blue28);
		
		phoneBtn = createArrowButton(selectLineComp, Messages.mysetup_hone, ResourceUiInterface.R.dirsir_newsOpen, 3, new Listener() {
			@Override
			public void handleEvent(Event event) {
				KSArrowBtn currentBtn = (KSArrowBtn) event.widget;
				
				currentBtn.setImageKey(ResourceUiInterface.R.dirsir_newsOpensl);
				currentBtn.setHoverColor(ResourceUiInterface.R.color_blue28);
				
				if(terminalBtn != null) {
					terminalBtn.setImageKey(ResourceUiInterface.R.dirsir_newsOpen);
					terminalBtn.setHoverColor(ResourceUiInterface.R.color_black);
				}
				
				currentBtn.redraw();
				terminalBtn.redraw();	

				switchTerminal(Messages.mysetup_hone);
				SWTUtil.doSwtEvent(enabledBtn, SWT.Selection);
			}
		});
		
		// The language row is created only when the traditional Chinese or English service is on;
		// otherwise langPanel stays null and Chinese is used everywhere.
		if(autoResponseCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_LANG_ZH_TW.name())
				|| autoResponseCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_LANG_EN.name())) {
			//选择语言
			langPanel = createColorChooserRow(firstComp, Messages.base_sellang, "responLang", new Listener() {
				@Override
				public void handleEvent(Event event) {
					// A null type keeps the current terminal and reloads the form for the newly
					// chosen language.
					switchTerminal(null);
					SWTUtil.doSwtEvent(enabledBtn, SWT.Selection);
				}
			},false);
		}
		
		//系统自动回复
		enabledBtn = createButton(firstComp, SWT.CHECK, "enabled", Messages.mysetup_autoresponsetitle);
		
		//标题下要的注释
		StyledText instructionText = projectGuiUtil.createStyledText(firstComp, "可用{昵称}、{电话}、{手机}、{微信号}作为变量代替客服基本信息中的昵称、电话、手机、微信号字段值；启用“按全局统一设置”设置时，个人问候语设置不生效");
		GridData instructionGridData =  new GridData(GridData.FILL_HORIZONTAL);
		instructionGridData.horizontalIndent = 20;
		instructionText.setLayoutData(instructionGridData);
		
		//接受转接
		transferBtn = createButton(firstComp, SWT.CHECK, "transferEnabled", "接受转接对话时，系统不自动向访客发送问候语");
		GridData transferBtnLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		transferBtnLayoutData.horizontalIndent = 20;
		transferBtn.setLayoutData(transferBtnLayoutData);
		
		Label generalLabel = projectGuiUtil.createLabel(firstComp,SWT.NONE, "通用回复：");
		GridData generalLabelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		generalLabelLayoutData.horizontalIndent = 20;
		generalLabel.setLayoutData(generalLabelLayoutData);
		
		StyledText generalText = projectGuiUtil.createStyledText(firstComp, "有设置“系统获取到访客对话关键词时回复”时，则该回复用于除该情况外的所有情况；反之则都回复以下内容");
		GridData generalTextLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		generalTextLayoutData.horizontalIndent = 20;
		generalText.setLayoutData(generalTextLayoutData);
		
		// Programmatic content loads re-assert the clean state only when the page was not dirty,
		// so an earlier real edit is not wiped.
		welcomeEditor = new HtmlEditor(firstComp){
			@Override
			public void onContentSet() {
				PrintInfoUtil.print("自动问候语  setDetectModify");
				if (!isDirty()) {
					setDirty(false);
				}
			}
			@Override
			public void onTitleChanged() {
				markDirty();
			}
		};
		welcomeEditor.setModifyListenerEnabled(true);
		final Composite editorWrapper = welcomeEditor.getWrapper();
		// The editor wrapper's layout data is a GridData, changed in place to indent it 20 pixels
		// and give it 200 pixels of height.
		GridData emotionLink = (GridData)editorWrapper.getLayoutData();
		emotionLink.horizontalIndent = 20;
		emotionLink.heightHint = 200;
		
		final Label keywordLabel = projectGuiUtil.createLabel(firstComp,SWT.NONE, "系统获取到访客对话关键词时回复：");
		GridData keywordLabelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		keywordLabelLayoutData.horizontalIndent = 20;
		keywordLabelLayoutData.verticalIndent = 15;
		keywordLabel.setLayoutData(keywordLabelLayoutData);
		
		final StyledText keywordTips = projectGuiUtil.createStyledText(firstComp, "用变量“｛keyword｝”代替系统获取的访客搜索关键词");
		GridData keywordTipsLayoutData =  new GridData(GridData.FILL_HORIZONTAL);
		keywordTipsLayoutData.horizontalIndent = 20;
		keywordTips.setLayoutData(keywordTipsLayoutData);
		
		keywordEditor = new HtmlEditor(firstComp){
			@Override
			public void onContentSet() {
				PrintInfoUtil.print("自动问候语  setDetectModify");
				if (!isDirty()) {
					setDirty(false);
				}
			}
			@Override
			public void onTitleChanged() {
				markDirty();
			}
		};
		keywordEditor.setModifyListenerEnabled(true);
		final Composite keywordEditorWrapper = keywordEditor.getWrapper();
		GridData keywordEmotionLink = (GridData)keywordEditorWrapper.getLayoutData();
		keywordEmotionLink.horizontalIndent = 20;
		keywordEmotionLink.heightHint = 200;
		
		// Restore-default action: requests the default form for the current language and site,
		// then fills the fields of the current terminal from it.
		addButtonRow(firstComp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("isDefault", true);
				
				String selectedLanguageType = LanguageType.CHINESE.getValue();
				if(langPanel != null) {
					selectedLanguageType = KSUtil.getString(langPanel.getData(KS.VALUE));
				}
				params.put("languageType", selectedLanguageType);
				
				communal.setProgressVisible(true);
				
				Integer selectedSiteId = null;
				if(siteCombo != null) {
					selectedSiteId = NumberUtils.object2Integer(SWTUtil.getComboValue(siteCombo));
				}
				params.put("siteId", selectedSiteId);
				
				// The reply arrives asynchronously; the terminal is read at that time, so a
				// terminal switch before the reply decides which fields are filled.
				autoResponseCtrl.requestAsync("pc_ar_detail", params, new KsCommCommandImpl(communal) {
					@Override
					public void onResult(Object data) {
						PcAutoResponseForm defaultForm = (PcAutoResponseForm) data;
						// If terminalType matches neither terminal nothing is filled, but the page
						// is still marked dirty.
						if(Messages.mysetup_computer.equals(terminalType)) {
							enabledBtn.setSelection(NumberUtils.object2boolean(defaultForm.getEnabled()));
							welcomeEditor.setContent(defaultForm.getAutoWelcome());
															
							transferBtn.setSelection(NumberUtils.object2boolean(defaultForm.getTransferEnabled()));
							keywordEditor.setContent(defaultForm.getKeywordContent());
							
						}else if (Messages.mysetup_hone.equals(terminalType)) {
							enabledBtn.setSelection(NumberUtils.object2boolean(defaultForm.getPhoneEnabled()));
							welcomeEditor.setContent(defaultForm.getPhoneAutoWelcome());
							
							transferBtn.setSelection(NumberUtils.object2boolean(defaultForm.getPhoneTransferEnabled()));
							keywordEditor.setContent(defaultForm.getPhoneKeywordContent());
						}
						markDirty();
						SWTUtil.doSwtEvent(enabledBtn, SWT.Selection);
					}
				});
			}
		}, 20, 1);
		
		//监听系统自动回复复选框的状态
		enabledBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button)e.widget;
				boolean flag = btn.getSelection();
				editorWrapper.setVisible(flag);
				transferBtn.setVisible(flag);
				keywordEditorWrapper.setVisible(flag);
				keywordLabel.setVisible(flag);
				keywordTips.setVisible(flag);
				generalLabel.setVisible(flag);
				generalText.setVisible(flag);
				
				firstComp.layout();
				//重新设置滚动条的大小
				scrollComposite.updateMinSize();
			}
		});
		
		// Marks dirty only on a mouse release, so the selection events fired by code never mark
		// the page dirty.
		enabledBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				setDirty(true);
			}
		});
		
		transferBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				setDirty(true);
			}
		});
		
	}
	
	/**
	 * 切换终端
	 * @param type
	 */
	private void switchTerminal(String type) {
		showTerminalForm(type, true);
	}
	
	/**
	 * 显示表单部分
	 * @param type
	 * @param validate
	 */
	private void showTerminalForm(String type, boolean validate) {
		// The save must come before terminalType changes, because validateAndSaveForm writes into
		// the fields of the terminal it is given. Its error title is ignored here, so oversized
		// content is simply not copied into the form.
		if(validate) {
			validateAndSaveForm(terminalType);//保存表单
		}
		if(type != null) {
			terminalType = type;
		}
		
		Integer selectedSiteId = null;
		if(siteCombo != null) {
			selectedSiteId = NumberUtils.object2Integer(SWTUtil.getComboValue(siteCombo));
		}
		String selectedLanguageType = LanguageType.CHINESE.getValue();
		if(langPanel != null) {
			selectedLanguageType = KSUtil.getString(langPanel.getData(KS.VALUE));
		}
		//先获取问候语
		pcForm = autoResponseCtrl.getPcAutoResponse(selectedLanguageType, selectedSiteId);
		
		// Picks the computer or phone fields by comparing terminalType with the two message
		// strings.
		if(Messages.mysetup_computer.equals(terminalType)) {
			enabledBtn.setSelection(NumberUtils.object2boolean(pcForm.getEnabled()));
			welcomeEditor.setContent(pcForm.getAutoWelcome());
					
			transferBtn.setSelection(NumberUtils.object2boolean(pcForm.getTransferEnabled()));
			keywordEditor.setContent(pcForm.getKeywordContent());
			
		}else if (Messages.mysetup_hone.equals(terminalType)) {
			enabledBtn.setSelection(NumberUtils.object2boolean(pcForm.getPhoneEnabled()));
			welcomeEditor.setContent(pcForm.getPhoneAutoWelcome());
					
			transferBtn.setSelection(NumberUtils.object2boolean(pcForm.getPhoneTransferEnabled()));
			keywordEditor.setContent(pcForm.getPhoneKeywordContent());
		}
	}
	
	/**
	 * 校验和保存表单数据
	 * @param type
	 * @return title
	 */
	private String validateAndSaveForm(String type) {
		//获取当前输入的值
		if(pcForm == null) return "";
		
		String autoWelcome = welcomeEditor.getContent();
		if(KSValidateDialog.byteLength(autoWelcome) > 4000) {
			return type + Messages.mysetup_autoresponse;
		}
		
		String keywordContent = keywordEditor.getContent();
		if(KSValidateDialog.byteLength(keywordContent) > 4000) {
			return type + "系统获取到访客对话关键词时回复";
		}
		
		// When the type matches neither terminal, the checks still run but nothing is copied.
		if(Messages.mysetup_computer.equals(type)) {
			pcForm.setEnabled(enabledBtn.getSelection());
			pcForm.setAutoWelcome(autoWelcome);

			pcForm.setTransferEnabled(transferBtn.getSelection());
			pcForm.setKeywordContent(keywordContent);
			
		}else if(Messages.mysetup_hone.equals(type)) {
			pcForm.setPhoneEnabled(enabledBtn.getSelection());
			pcForm.setPhoneAutoWelcome(autoWelcome);

			pcForm.setPhoneTransferEnabled(transferBtn.getSelection());
			pcForm.setPhoneKeywordContent(keywordContent);
		}
		
		return "";
	}
	
	/**
	 * Builds the returning-visitor section like the greeting section, but with one editor and the
	 * second set of form fields; its site combo listener is attached here instead of in
	 * bindListeners.
	 */
	private void buildRobotPanel(Composite parentComp) {
		Composite firstComp = new KsEnableVisiblePanel(parentComp, SWT.NONE);
		
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 7;
		
		firstComp.setLayout(layout);
		firstComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite selectLineComp = new KsEnableVisiblePanel(firstComp, SWT.NONE);
		selectLineComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridLayout selectLineLayout = new GridLayout(3, false);
		selectLineLayout.marginWidth = 0;
		selectLineLayout.marginHeight = 0;
		
		selectLineComp.setLayout(selectLineLayout);
		//选择站点
		if(autoResponseCtrl.memoryService.isServiceEnabled(IncrementServices.AF_PCAUTORESPONSE_SITE.name())) {
			Label selectSiteLabel = projectGuiUtil.createLabel(selectLineComp, SWT.NONE, "选择站点：");
			
			siteCombo2 = frameUtil.createSiteComboSpan(selectLineComp, 2);	
			siteCombo2.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A site change keeps the current terminal and reloads the returning-visitor
					// form for that site.
					switchRobotTerminal(null);
					SWTUtil.doSwtEvent(enabledBtn2, SWT.Selection);
				}
			});
			
			if(siteCombo.getItemCount() <= 1) {
				selectSiteLabel.setVisible(false);
				siteCombo2.setVisible(false);
			}
		}
		
		Label selectTerminalLabel = projectGuiUtil.createRightLabel(selectLineComp, "选择终端：");
		
		//增加电脑与电话选择
		final KSArrowBtn terminalBtn = createArrowButton(selectLineComp, Messages.mysetup_computer, ResourceUiInterface.R.dirsir_newsOpensl, 3, new Listener() {
			@Override
			public void handleEvent(Event event) {
				KSArrowBtn currentBtn = (KSArrowBtn) event.widget;
				
				currentBtn.setImageKey(ResourceUiInterface.R.dirsir_newsOpensl);
				currentBtn.setHoverColor(ResourceUiInterface.R.color_blue28);
				
				if(phoneBtn2 != null) {
					phoneBtn2.setImageKey(ResourceUiInterface.R.dirsir_newsOpen);
					phoneBtn2.setHoverColor(ResourceUiInterface.R.color_black);
				}
				
				currentBtn.redraw();
				phoneBtn2.redraw();	
				
				switchRobotTerminal(Messages.mysetup_computer);
				SWTUtil.doSwtEvent(enabledBtn2, SWT.Selection);
			}
		});
		terminalBtn.setHoverColor(ResourceUiInterface.R.color_blue28);
		
		phoneBtn2 = createArrowButton(selectLineComp, Messages.mysetup_hone, ResourceUiInterface.R.dirsir_newsOpen, 3, new Listener() {
			@Override
			public void handleEvent(Event event) {
				KSArrowBtn currentBtn = (KSArrowBtn) event.widget;
				
				currentBtn.setImageKey(ResourceUiInterface.R.dirsir_newsOpensl);
				currentBtn.setHoverColor(ResourceUiInterface.R.color_blue28);
				
				if(terminalBtn != null) {
					terminalBtn.setImageKey(ResourceUiInterface.R.dirsir_newsOpen);
					terminalBtn.setHoverColor(ResourceUiInterface.R.color_black);
				}
				
				currentBtn.redraw();
				terminalBtn.redraw();

				switchRobotTerminal(Messages.mysetup_hone);
				SWTUtil.doSwtEvent(enabledBtn2, SWT.Selection);
			}
		});
		
		if(autoResponseCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_LANG_ZH_TW.name())
				|| autoResponseCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_LANG_EN.name())) {
			//选择语言
			langPanel2 = createColorChooserRow(firstComp, Messages.base_sellang, "responLang", new Listener() {
				@Override
				public void handleEvent(Event event) {
					switchRobotTerminal(null);
					SWTUtil.doSwtEvent(enabledBtn2, SWT.Selection);
				}
			},false);
		}
		
		// The checkbox that shows or hides the returning-visitor editor.
		enabledBtn2 = createButton(firstComp, SWT.CHECK, "", Messages.robot_loyaltycardstitle);
		
		// Content loads re-assert the clean state only when the page was not dirty; title changes
		// mark it dirty.
		welcomeEditor2 = new HtmlEditor(firstComp){
			@Override
			public void onContentSet() {
				PrintInfoUtil.print("自动问候语  setDetectModify");
				if (!isDirty()) {
					setDirty(false);
				}
			}
			@Override
			public void onTitleChanged() {
				markDirty();
			}
		};
		welcomeEditor2.setModifyListenerEnabled(true);
		
		final Composite editorWrapper = welcomeEditor2.getWrapper();
		GridData emotionLink = (GridData)editorWrapper.getLayoutData();
		emotionLink.horizontalIndent = 20;
		emotionLink.heightHint = 200;
		
		// Restore-default action for this section: asks for the default form and fills only the
		// returning-visitor fields of the current terminal.
		addButtonRow(firstComp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("isDefault", true);
				
				String selectedLanguageType = LanguageType.CHINESE.getValue();
				if(langPanel2 != null) {
					selectedLanguageType = KSUtil.getString(langPanel2.getData(KS.VALUE));
				}
				params.put("languageType", selectedLanguageType);
				
				communal.setProgressVisible(true);
				
				Integer selectedSiteId = null;
				if(siteCombo2 != null) {
					selectedSiteId = NumberUtils.object2Integer(SWTUtil.getComboValue(siteCombo2));
				}
				params.put("siteId", selectedSiteId);
				
				autoResponseCtrl.requestAsync("pc_ar_detail", params, new KsCommCommandImpl(communal) {
					@Override
					public void onResult(Object data) {
						PcAutoResponseForm defaultForm = (PcAutoResponseForm) data;
						if(Messages.mysetup_computer.equals(terminalType2)) {
							enabledBtn2.setSelection(NumberUtils.object2boolean(defaultForm.getEnabled2()));
							welcomeEditor2.setContent(defaultForm.getAutoWelcome2());
							
						}else if (Messages.mysetup_hone.equals(terminalType2)) {
							enabledBtn2.setSelection(NumberUtils.object2boolean(defaultForm.getPhoneEnabled2()));
							welcomeEditor2.setContent(defaultForm.getPhoneAutoWelcome2());
						}
						markDirty();
						SWTUtil.doSwtEvent(enabledBtn2, SWT.Selection);
					}
				});
			}
		}, 20, 1);
		
		//监听系统自动回复复选框的状态
		enabledBtn2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button)e.widget;
				boolean flag = btn.getSelection();
				editorWrapper.setVisible(flag);
				
				firstComp.layout();
				//重新设置滚动条的大小
				scrollComposite.updateMinSize();
			}
		});
		
		// Only user clicks mark the page dirty; the manual selection events do not.
		enabledBtn2.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				setDirty(true);
			}
		});
		
	}
	
	/**
	 * 切换终端
	 * @param type
	 */
	private void switchRobotTerminal(String type) {
		// Always saves the returning-visitor editor before switching; a null type keeps the
		// current terminal.
		showRobotForm(type, true);
	}
	
	private void showRobotForm(String type, boolean validate) {
		if(validate) {
			// Saved into the fields of the old terminal before terminalType2 changes; the returned
			// error title is ignored here.
			validateAndSaveRobotForm(terminalType2);//保存表单
		}
		if(type != null) {
			terminalType2 = type;
		}
		
		String selectedLanguageType = LanguageType.CHINESE.getValue();
		if(langPanel2 != null) {
			selectedLanguageType = KSUtil.getString(langPanel2.getData(KS.VALUE));
		}
		
		Integer selectedSiteId = null;
		if(siteCombo2 != null) {
			selectedSiteId = NumberUtils.object2Integer(SWTUtil.getComboValue(siteCombo2));
		}
		//先获取问候语
		pcForm2 = autoResponseCtrl.getPcAutoResponse(selectedLanguageType, selectedSiteId);
		
		if(Messages.mysetup_computer.equals(terminalType2)) {
			enabledBtn2.setSelection(NumberUtils.object2boolean(pcForm2.getEnabled2()));
			welcomeEditor2.setContent(pcForm2.getAutoWelcome2());
			
		}else if (Messages.mysetup_hone.equals(terminalType2)) {
			enabledBtn2.setSelection(NumberUtils.object2boolean(pcForm2.getPhoneEnabled2()));
			welcomeEditor2.setContent(pcForm2.getPhoneAutoWelcome2());
		}
		
	}
	
	/**
	 * Same contract as validateAndSaveForm: an empty result means saved or no form loaded,
	 * otherwise the terminal plus section name of content over 4000, with nothing copied.
	 */
	private String validateAndSaveRobotForm(String type) {
		if(pcForm2 == null) return "";
		
		String content = welcomeEditor2.getContent();
		if(KSValidateDialog.byteLength(content) > 4000) {
			return type + Messages.robot_loyaltycards;
		}
		
		if(Messages.mysetup_computer.equals(type)) {
			pcForm2.setEnabled2(enabledBtn2.getSelection());
			pcForm2.setAutoWelcome2(content);
		}else if(Messages.mysetup_hone.equals(type)) {
			pcForm2.setPhoneEnabled2(enabledBtn2.getSelection());
			pcForm2.setPhoneAutoWelcome2(content);
		}
		
		return "";
	}
	
	/**
	 * Builds the away/busy section: an enable checkbox above a reply tree with add, modify and
	 * delete links, which are wired later by bindListeners.
	 */
	private void buildAutoAnswerPanel(Composite parentComp) {
		final Composite firstComp = new KsEnableVisiblePanel(parentComp, SWT.NONE);
		
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		
		firstComp.setLayout(layout);
		firstComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		leaveReplyBtn = createButton(firstComp, SWT.CHECK, "", Messages.mysetup_leaveReply);
		
		final Composite secondComp = new Composite(firstComp, SWT.NONE);
		secondComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridLayout secondCompLayout = new GridLayout(2, false);
		secondCompLayout.marginHeight = 0;
		secondCompLayout.marginWidth = 0;
		secondCompLayout.marginLeft = 20;
		secondComp.setLayout(secondCompLayout);
		
		// Toggles on language rows are ignored; other items keep the tree's default toggle
		// handling.
		replyTree = new CommonTree(secondComp, SWT.V_SCROLL | SWT.BORDER) {

			@Override
			public void onItemToggled(KItem ktItem, boolean checked) {
				if(!(ktItem instanceof CommonLangItem)) {
					super.onItemToggled(ktItem, checked);
				}
			}
		};
		
		GridData treeLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		// Fixed 160-pixel list height.
		treeLayoutData.heightHint = 160;
		replyTree.setLayoutData(treeLayoutData);
		
		Composite editButtonsComp = new Composite(secondComp, SWT.NONE);
		GridData editButtonsLayoutData = new GridData(GridData.FILL, GridData.CENTER, false, true);
		editButtonsComp.setLayoutData(editButtonsLayoutData);
		
		GridLayout layout2 = new GridLayout(1, false);
		layout2.verticalSpacing = 10;
		editButtonsComp.setLayout(layout2);
		
		addLabel = projectGuiUtil.createLabelLink(editButtonsComp, Messages.base_add);
		modifyLabel = projectGuiUtil.createLabelLink(editButtonsComp, Messages.base_modify);
		deleteLabel = projectGuiUtil.createLabelLink(editButtonsComp, Messages.base_del);
		
		//监听开启的复选框
		leaveReplyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button btn = (Button)e.widget;
				boolean flag = btn.getSelection();
				secondComp.setVisible(flag);				
				
				firstComp.layout();
				//重新設置滚动条的大小
				scrollComposite.updateMinSize();
			}
		});
		
		leaveReplyBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				setDirty(true);
			}
		});
		
	}
	
	private void bindListeners() {
		// One listener serves all three links and branches on which label was clicked.
		MouseClickListener mouseClickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				Widget currentWidget = e.widget;
				if(currentWidget.equals(addLabel)) {
					// 新增的回复使用负数的临时ID
					tempReplyId = tempReplyId - 1;
					// A new dialog is built only when none exists or its frame is disposed.
					if(editDialog == null || editDialog.isFrameDisposed()) {
						editDialog = new AwayAndBusyEdit(PersonPcHello.this, getShell(), null, null, tempReplyId, true);
					}
					editDialog.open();
					
					replyTree.updateScroll();
					replyTree.redraw();
				}else if(currentWidget.equals(modifyLabel)){
					KItem selectedItem = replyTree.getSelectedItem();
					if(selectedItem == null) {
						KSPromptDialog.showNoSelectionError(getShell());
					}else {
						// The selected reply's details by language, null if none were loaded, go
						// to the dialog with the row title.
						Integer replyId = ((PcStatusResponseForm)selectedItem.getUserObject()).getReplyId();
						Map<String, PcStatusResponseDetailForm> data = replyDetails.get(replyId);
						
						String titleStr = selectedItem.getText().trim();
						
						if(editDialog == null || editDialog.isFrameDisposed()) {
							editDialog = new AwayAndBusyEdit(PersonPcHello.this, getShell(), titleStr, data, replyId, false);
						}
						editDialog.open();
					}
				}else if(currentWidget.equals(deleteLabel)){
					KItem selectedItem = replyTree.getSelectedItem();
					if(selectedItem == null) {
						KSPromptDialog.showNoSelectionError(getShell());
					}else {
						PcStatusResponseForm delData = (PcStatusResponseForm)selectedItem.getUserObject();
						Integer delReplyId = delData.getReplyId();
						// Only ids above 0 are queued for deletion; new negative-id replies are
						// just dropped from the list.
						if(delReplyId != null && delReplyId > 0) {
							autoResponseCtrl.getDeletedIds().add(delReplyId);
						}
						// Removes the reply from the controller's own list, which refreshReplyList
						// then redraws.
						List<PcStatusResponseForm> replies = autoResponseCtrl.getStatusResponses();
						if(delData != null) {
							replies.remove(delData);
						}
						
						Integer selectedReplyId = null;
						// The selection read here is still the removed row, so no rebuilt row
						// matches it; the selection is cleared explicitly below.
						KItem selectedItem2 = replyTree.getSelectedItem();
						if(selectedItem2 != null) {
							selectedReplyId = ((PcStatusResponseForm)selectedItem2.getUserObject()).getReplyId();
						}
						refreshReplyList(replies, selectedReplyId);
						setDirty(true);
						replyTree.setSelectedItem(null);
						replyTree.updateScroll();
						replyTree.redraw();
					}
				}
			}
		};
		
		if(addLabel != null) addLabel.addMouseListener(mouseClickListener);
		if(modifyLabel != null) modifyLabel.addMouseListener(mouseClickListener);
		if(deleteLabel != null) deleteLabel.addMouseListener(mouseClickListener);
		
		SelectionAdapter sListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(e.widget.equals(siteCombo)) {
					switchTerminal(null);
					SWTUtil.doSwtEvent(enabledBtn, SWT.Selection);
				}
			}
		};
		// Only the greeting site combo is wired here; siteCombo2 got its listener when it was
		// built.
		if(siteCombo != null) siteCombo.addSelectionListener(sListener);
		
	}

	/**
	 * Takes the result of the edit dialog: details always replace the controller's copy, then the
	 * reply is either renamed in place or appended as a new entry, and the page is marked dirty.
	 */
	public void saveReplyEdit(String title, Map<String, PcStatusResponseDetailForm> data, Integer replyId, boolean isNew) {
		PrintInfoUtil.print("保存离开忙碌时回复编辑窗口 replyId:" +replyId + "  titleStr:" + title + "  details:" + data);
		
		autoResponseCtrl.replaceStatusResponseDetails(replyId, data);
		// Modify path when the id is 0 or more or the reply is not new; e.g. an added reply with
		// id -1 and isNew true goes to the add path, and editing that row later with isNew false
		// renames it.
		if((replyId >= 0 || !isNew)) {//修改
			List<PcStatusResponseForm> replies = autoResponseCtrl.getStatusResponses();
			for(PcStatusResponseForm reply : replies) {
				if(NumberUtils.isEqualsInt(reply.getReplyId(), replyId)) {
					reply.setReplyTitle(title);
					break;
				}
			}
			
			// Renames the existing tree row without rebuilding the list.
			CommonLangItem modifyItem = langItems.get(replyId);
			if(modifyItem != null) {
				modifyItem.setText(title);
			}
			replyTree.redraw();
		}else {//新增
			PcStatusResponseForm addedReply = new PcStatusResponseForm();
			if(replyId != null) addedReply.setReplyId(replyId);
			addedReply.setReplyTitle(title);
			
			// The new reply's details are also kept here so a later modify of that row can hand
			// them to the dialog.
			replyDetails.put(replyId, data);
			
			List<PcStatusResponseForm> replies = autoResponseCtrl.getStatusResponses();
			replies.add(addedReply);
			
			Integer selectedReplyId = null;
			KItem selectedItem = replyTree.getSelectedItem();
			if(selectedItem != null) {
				selectedReplyId = ((PcStatusResponseForm)selectedItem.getUserObject()).getReplyId();
			}
			// Rebuilds the rows with the new reply and keeps the current selection.
			refreshReplyList(replies, selectedReplyId);
		}
		setDirty(true);
	}
	
}
