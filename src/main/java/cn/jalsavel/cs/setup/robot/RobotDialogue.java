/*
 * Builds and drives a scrollable settings panel split into three sections (capacityPanel,
 * replyPanel, sendContentPanel) under a header row with site and language selectors. initUi builds
 * the widgets. initData then loads a site-level form and a site-and-language detail form through
 * AutoResponseCtrl and pushes their merged property maps into the widgets. collectData later pulls
 * widget values back into those forms and asks the controller for the payload to save. Changing
 * either combo first writes pending edits into the forms and then reloads. Scrolling, focusing a
 * field or calling prepareLayout marks one section current through stateKey, and the language
 * selector is hidden only while capacityPanel is current.
 */
package cn.jalsavel.cs.setup.robot;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.controller.setup.AutoResponseCtrl;
import cn.jalsavel.cs.setup.autoassign.AntiClientPanel;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgDetailForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class RobotDialogue extends AntiClientPanel {

	/**
	 * Shared controller taken from the MainCtrl singleton; it performs the loads and requests and
	 * holds the forms that initData reads back and collectData turns into the save payload.
	 */
	private AutoResponseCtrl autoResponseCtrl = MainCtrl.getInstance().getAutoResponseCtrl();

	private Composite headerPanel;
	private Combo siteCombo;
	private Combo languageCombo;
	private KSScrollComposite scrollComposite;

	private Composite capacityPanel;
	private Composite replyPanel;
	private Composite sendContentPanel;

	private Label languageLabel;
	/**
	 * Site-level form, fetched by site id alone; null until the first load callback in initData
	 * has run.
	 */
	private CcRobotCfgForm robotCfgForm;
	/**
	 * Detail form, fetched by both language and site id, so its values depend on both combos.
	 */
	private CcRobotCfgDetailForm robotCfgDetailForm;

	/**
	 * Kept as a field because initData fires a Selection event on it after loading, which
	 * recomputes which dependent checkboxes are enabled.
	 */
	private Button enableButton;
	private Button timeRangeButton;

	public RobotDialogue(Composite parent, int style, AutoAssignCtrl autoAssignCtrl) {
		super(parent, style);

	}

	@Override
	public void initUi() {
		// One column: the header row on top and the scroll area below it.
		setLayout(frameUtil.createGridLayout(1));

		headerPanel = new KsEnableVisiblePanel(this, SWT.NONE);
		GridData gd_siteComp = new GridData(GridData.FILL_HORIZONTAL);
		gd_siteComp.heightHint = 30;
		headerPanel.setLayoutData(gd_siteComp);
		headerPanel.setBackground(swtResources.getColor(R.color_grayf4));
		// Five columns: an empty label that grabs the spare width, then the site label, site
		// combo, language label and language combo, so the selectors end up right-aligned.
		GridLayout gl_siteComp = new GridLayout(5, false);
		gl_siteComp.marginRight = 10;
		headerPanel.setLayout(gl_siteComp);

		projectGuiUtil.createLabel(headerPanel).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGuiUtil.createLabel(headerPanel, SWT.NONE, Messages.base_site + "：");
		siteCombo = frameUtil.createSiteComboSpan(headerPanel, 1);
		languageLabel = projectGuiUtil.createLabel(headerPanel, SWT.NONE, Messages.base_language + "：");
		GridData gdLanguage = new GridData();
		gdLanguage.horizontalIndent = 20;
		languageLabel.setLayoutData(gdLanguage);
		languageCombo = frameUtil.createLanguageCombo(headerPanel, null);

		scrollComposite = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
		// container is the scrolled content; all three sections, getValues/setValues and
		// listenForChanges work on it.
		container = scrollComposite.getContent();

		scrollComposite.setContentLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout gl_container = frameUtil.createGridLayout(1);
		gl_container.marginTop = 10;
		gl_container.marginLeft = 14;
		gl_container.marginRight = 14;
		gl_container.marginBottom = 50;
		// The 30-pixel spacing leaves gaps between sections; a scroll probe in onVerticalScroll
		// that lands in such a gap changes nothing.
		gl_container.verticalSpacing = 30;
		container.setLayout(gl_container);

		ScrolledComposite sc = scrollComposite.getScrolledComposite();
		int toTalIndex = 0;
		// toTalIndex gives each section its position 0, 1, 2 in creation order.
		capacityPanel = createSectionHeader(container, Messages.robot_capacity, toTalIndex++);
		createEnablePanel(capacityPanel);
		// Each section starts with state 2; prepareLayout and onVerticalScroll later set 2 on the
		// current section and 0 on the other two.
		capacityPanel.setData(stateKey, 2);

		replyPanel = createSectionHeader(container, Messages.robot_reply, toTalIndex++);
		createTimeoutPanel(replyPanel);
		replyPanel.setData(stateKey, 2);

		sendContentPanel = createSectionHeader(container, Messages.robot_sendcontent, toTalIndex++);
		createNoReplyPanel(sendContentPanel);
		sendContentPanel.setData(stateKey, 2);

		// Dragging or clicking the vertical bar re-evaluates which section is current.
		sc.getVerticalBar().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				onVerticalScroll(event);
			}
		});

		// Filler height is the clientSet height minus 163 minus the preferred height of the last
		// section; e.g. 700 - 163 - 400 gives 137, so a 137-pixel blank composite is appended,
		// extending the scrollable range below the last section. A result of zero or less adds no
		// filler.
		int tempIndex = clientSet.getBounds().height - 163 - sendContentPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		if (tempIndex > 0) {
			Composite temp = new Composite(container, SWT.NONE);
			GridData tempLayout = new GridData(GridData.FILL_HORIZONTAL);
			tempLayout.heightHint = tempIndex;
			temp.setLayoutData(tempLayout);
		}
		// Widgets must exist before initData fills them and before listenForChanges starts
		// watching them.
		initData();
		listenForChanges(container);
		bindComboListeners();
	}

	private void bindComboListeners(){
		SelectionAdapter SA = new SelectionAdapter() {
			// Index the combo is put back to when writing the current edits fails; starts at 0.
			private int selectionIndex;
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget w = e.widget;
				if (w.equals(siteCombo) || w.equals(languageCombo)) {
					Combo cmb = (Combo) w;
					// Current widget values are written into the forms before initData replaces
					// them with the forms for the new site or language; if this step reports
					// failure, the event is cancelled, the previous index is reselected and no
					// reload happens.
					if (!fillBeansFromPanel()) {
						e.doit = false;
						cmb.select(selectionIndex);
						return;
					}
					selectionIndex = cmb.getSelectionIndex();
					initData();
				}
			}
		};
		siteCombo.addSelectionListener(SA);
		languageCombo.addSelectionListener(SA);
	}

	/**
	 * Copies every named widget value under container into both forms through one shared map, so
	 * any key matching a property of either form updates it. The returned flag gates the combo
	 * change in bindComboListeners.
	 */
	private boolean fillBeansFromPanel(){
		boolean isValidate = true;
		if(isValidate){
			Map<String,Object> fMap = new HashMap<String,Object>();
			frameUtil.getValues(container, fMap);
			SWTUtil.map2Bean(fMap,robotCfgForm);
			SWTUtil.map2Bean(fMap,robotCfgDetailForm);
		}
		return isValidate;
	}

	@Override
	public void initData() {
		// Both values are captured when initData is called, so the callback uses the selection at
		// request time even if a combo changes before the reply arrives.
		final Integer siteId = KSUtil.getInteger(SWTUtil.getComboValue(siteCombo));
		final String language = KSUtil.getString(SWTUtil.getComboValue(languageCombo));
		final boolean wasChanged = isChanged();
		clientSet.setProgressVisible(true);
		autoResponseCtrl.loadRobotCfg(siteId, language, new KsCommCommandImpl(clientSet){
			@Override
			public void execute(Object data) {
				// The forms are read back from the controller after loadRobotCfg completes, not
				// from the callback argument.
				robotCfgForm = autoResponseCtrl.getRobotCfg(siteId);
				robotCfgDetailForm = autoResponseCtrl.getRobotCfgDetail(language, siteId);
				//如果时间为空给出默认值
				if(KSUtil.isEmpty(robotCfgForm.getBeginTime())){
					// These defaults match the initial values of the beginTime and endTime pickers
					// created in createEnablePanel.
					robotCfgForm.setBeginTime("00:00:00");
				}
				if(KSUtil.isEmpty(robotCfgForm.getEndTime())){
					robotCfgForm.setEndTime("23:59:59");
				}

				//设置值
				Map<String,Object> params = KSUtil.setBean2Map(robotCfgForm);
				// Detail-form entries are added after the site form's, so on a duplicate key the
				// detail value wins.
				params.putAll(KSUtil.setBean2Map(robotCfgDetailForm));
				ResourceUiInterface.frameUtil.setValues(container, params);

				// Firing Selection on enableButton reruns its listener, so the enabled states of
				// firstSrbButton and timeRangeButton follow the just-loaded check values.
				SWTUtil.doSwtEvent(enableButton, SWT.Selection);
				// Restored last so that filling the widgets with loaded values is not reported as
				// an unsaved edit, while edits made before the load stay pending.
				setChanged(wasChanged);
			}
		});
	}

	@Override
	public Map<String, Object> collectData(boolean validationOnlyInd) {
		// container is only set by initUi, so a panel that was never built returns null.
		if(container == null) return null;
		boolean changed = isChanged();
		// With validationOnlyInd set, pending edits yield a map whose "validate" entry is false;
		// with no pending edits it falls through and returns null.
		if(validationOnlyInd && changed) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("validate", false);
			return map;
		}
		// The payload is not built from fMap directly: the forms are updated first, and the map
		// stored under the ROBOTASSIGN key comes from autoResponseCtrl.buildRobotResponseMap(). An
		// unchanged panel returns null.
		if (changed) {
			Map<String,Object> fMap = new HashMap<String,Object>();
			frameUtil.getValues(container, fMap);
			SWTUtil.map2Bean(fMap,robotCfgForm);
			SWTUtil.map2Bean(fMap,robotCfgDetailForm);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put(OcConstant.ClientSetParams.ROBOTASSIGN.name(), autoResponseCtrl.buildRobotResponseMap());
			return data;
		}
		return null;
	}

	/**
	 * 布局准备
	 */
	@Override
	public void prepareLayout(Composite target) {
		if(target == null) return;
		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		// Scroll bar of the outer scroll wrapper; its selection is set to the section's y less the
		// bar minimum.
		ScrollBar vBar = scrollComposite.getVerticalBar();
		int min = vBar.getMinimum();
		vBar.getSelection();
		// Each branch marks the target with state 2 and the other two sections with 0, repaints
		// all three, hides the language selector only for capacityPanel, lays out the header again
		// for that visibility change, and scrolls so the section top sits 10 pixels below the top
		// of the view; e.g. a section at y 520 gives origin y 510.
		if (target.equals(capacityPanel)) {
			Rectangle rect = capacityPanel.getBounds();
			capacityPanel.setData(stateKey, 2);
			replyPanel.setData(stateKey, 0);
			sendContentPanel.setData(stateKey, 0);
			capacityPanel.redraw();
			replyPanel.redraw();
			sendContentPanel.redraw();
			languageLabel.setVisible(false);
			languageCombo.setVisible(false);
			headerPanel.layout();
			vBar.setSelection(rect.y - min);
			scrollComposite.setOrigin(new Point(rect.x, rect.y - 10));
		} else if (target.equals(replyPanel)) {
			Rectangle rect = replyPanel.getBounds();
			capacityPanel.setData(stateKey, 0);
			replyPanel.setData(stateKey, 2);
			sendContentPanel.setData(stateKey, 0);
			capacityPanel.redraw();
			replyPanel.redraw();
			sendContentPanel.redraw();
			languageLabel.setVisible(true);
			languageCombo.setVisible(true);
			headerPanel.layout();
			int selection = rect.y - min;
			scrollComposite.setOrigin(new Point(rect.x, rect.y - 10));
			vBar.setSelection(selection);
		} else if (target.equals(sendContentPanel)) {
			Rectangle rect = sendContentPanel.getBounds();
			capacityPanel.setData(stateKey, 0);
			replyPanel.setData(stateKey, 0);
			sendContentPanel.setData(stateKey, 2);
			languageLabel.setVisible(true);
			languageCombo.setVisible(true);
			headerPanel.layout();
			capacityPanel.redraw();
			replyPanel.redraw();
			sendContentPanel.redraw();
			vBar.setSelection(rect.y - min);
			scrollComposite.setOrigin(new Point(rect.x, rect.y - 10));
		}
		PrintInfoUtil.print("  设置选中的界面 结束------");
	}

	/**
	 * 滚动条滚动后触发布局准备
	 * @param event
	 */
	private void onVerticalScroll (Event event) {
		// The origin's y is the current scroll offset into the content.
		Point orig = scrollComposite.getOrigin();
		Rectangle capacityBound = capacityPanel.getBounds();
		Rectangle replyBound = replyPanel.getBounds();
		Rectangle sendContentBound = sendContentPanel.getBounds();
		// Probe point 20 pixels in and 50 below the visible top; e.g. origin y 400 probes content
		// y 450, and whichever section's bounds contain it becomes current. Sections are tested
		// from last to first, and a probe that falls between sections matches none and leaves the
		// state unchanged.
		Point offSet = new Point(20, orig.y + 50);
		if (sendContentBound.contains(offSet)) {
			capacityPanel.setData(stateKey, 0);
			replyPanel.setData(stateKey, 0);
			sendContentPanel.setData(stateKey, 2);
			capacityPanel.redraw();
			replyPanel.redraw();
			sendContentPanel.redraw();
			languageLabel.setVisible(true);
			languageCombo.setVisible(true);
			headerPanel.layout();
			// clientSet is told which section of this panel is current; no scrolling is done here,
			// unlike in prepareLayout.
			clientSet.focusPanel(this,sendContentPanel);
		} else if (replyBound.contains(offSet)) {
			capacityPanel.setData(stateKey, 0);
			replyPanel.setData(stateKey, 2);
			sendContentPanel.setData(stateKey, 0);
			capacityPanel.redraw();
			replyPanel.redraw();
			sendContentPanel.redraw();
			languageLabel.setVisible(true);
			languageCombo.setVisible(true);
			headerPanel.layout();
			clientSet.focusPanel(this,replyPanel);
		} else if (capacityBound.contains(offSet)) {
			capacityPanel.setData(stateKey, 2);
			replyPanel.setData(stateKey, 0);
			sendContentPanel.setData(stateKey, 0);
			languageLabel.setVisible(false);
			languageCombo.setVisible(false);
			headerPanel.layout();
			capacityPanel.redraw();
			replyPanel.redraw();
			sendContentPanel.redraw();
			clientSet.focusPanel(this,capacityPanel);
		}
	}


	/**
	 * Builds the sendContentPanel section: two styled texts limited to 500 characters and named
	 * "keywords" and "responseText", followed by a button that restores default values.
	 */
	private void createNoReplyPanel(Composite target) {
		Composite noReplyComp = new Composite(target, SWT.NONE);
		GridLayout gl_noTalkComp = frameUtil.createGridLayout(1);
		gl_noTalkComp.marginTop = 10;
		gl_noTalkComp.marginLeft = 18;
		gl_noTalkComp.marginRight = 18;
		gl_noTalkComp.marginBottom = 2;
		gl_noTalkComp.horizontalSpacing = 10;
		gl_noTalkComp.verticalSpacing = 2;
		noReplyComp.setLayout(gl_noTalkComp);
		noReplyComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = projectGuiUtil.createLabel(noReplyComp, SWT.NONE, Messages.robot_didnotreply);
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));

		Label titleLabel = projectGuiUtil.createLabel(noReplyComp, SWT.NONE, Messages.robot_didnotreplytitle);
		titleLabel.setForeground(swtResources.getColor(R.color_gray72));
		titleLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		StyledText keyWordText  = projectGuiUtil.createStyledText(noReplyComp, SWT.BORDER |SWT.WRAP |SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 120;
		gd.verticalIndent = 7;
		keyWordText.setLayoutData(gd);
		keyWordText.setLeftMargin(5);
		keyWordText.setTopMargin(5);
		keyWordText.setLineSpacing(3);
		keyWordText.setTextLimit(500);
		// The name tag links this widget to the same-named key in the maps that frameUtil reads
		// and writes, and through them to the form property of that name.
		keyWordText.setData(KS.NAME, "keywords");
		frameUtil.createSpacer(noReplyComp, 1, 20);

		label = projectGuiUtil.createLabel(noReplyComp, SWT.NONE, Messages.robot_send);
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		StyledText responseText  = projectGuiUtil.createStyledText(noReplyComp, SWT.BORDER |SWT.WRAP |SWT.V_SCROLL);
		GridData gdResponse = new GridData(GridData.FILL_HORIZONTAL);
		gdResponse.heightHint = 120;
		gdResponse.verticalIndent = 7;
		responseText.setLayoutData(gdResponse);
		responseText.setTextLimit(500);
		responseText.setLeftMargin(5);
		responseText.setTopMargin(5);
		responseText.setLineSpacing(3);
		responseText.setData(KS.NAME, "responseText");
		frameUtil.createSpacer(noReplyComp, 1, 6);
		// Restore-defaults action: requests "cc_ro_default" with an empty map and, from the
		// reply's "CcRobotCfgDetailForm" list, applies the first entry whose language type equals
		// the language combo value.
		addArrowButton(noReplyComp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					Map<String, Object> data = new HashMap<String, Object>();
					autoResponseCtrl.requestAsync("cc_ro_default", data, new KsCommCommandImpl(clientSet) {
						@Override
						public void execute(Object reply) {
							Map dataMap = (Map) reply;
							List<CcRobotCfgDetailForm> robotCfgDetailFormList = (List<CcRobotCfgDetailForm>) dataMap.get("CcRobotCfgDetailForm");
							if (robotCfgDetailFormList != null) {
								String languageType = KSUtil.getString(SWTUtil.getComboValue(languageCombo));
								for (CcRobotCfgDetailForm robotCfgDetail : robotCfgDetailFormList) {
									if (languageType.equals(robotCfgDetail.getLanguageType())) {
										Map<String, Object> params = KSUtil.setBean2Map(robotCfgDetail);
										// Values are set only under noReplyComp, so fields in
										// other sections keep their current values even if the
										// default form carries them too.
										ResourceUiInterface.frameUtil.setValues(noReplyComp, params);
										break;
									}
								}
							}
							// Marked changed whether or not a matching language entry was found,
							// including when the list is missing.
							markChanged();
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print(" 机器人托管回复 恢复默认 ", e);
				}
			}
		});

		// Focusing either text scrolls sendContentPanel into place and reports it as current, the
		// same outcome as scrolling to it.
		FocusAdapter FA = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				prepareLayout(sendContentPanel);
				clientSet.focusPanel(RobotDialogue.this,sendContentPanel);
			}
		};
		keyWordText.addFocusListener(FA);
		responseText.addFocusListener(FA);

	}

	/**
	 * Builds the replyPanel section: two rows, each pairing a seconds field with a 500-character
	 * message text, named noReceiveTimeout/noReceive and noResponseTimeout/noResponse. A
	 * restore-defaults button follows; it works as in createNoReplyPanel but writes only under
	 * tipsComp.
	 */
	private void createTimeoutPanel(Composite target) {
		Composite tipsComp = new Composite(target, SWT.NONE);
		GridLayout gl_tipsComp = frameUtil.createGridLayout(1);
		gl_tipsComp.marginTop = 10;
		gl_tipsComp.marginLeft = 18;
		gl_tipsComp.marginRight = 18;
		gl_tipsComp.marginBottom = 2;
		gl_tipsComp.horizontalSpacing = 10;
		gl_tipsComp.verticalSpacing = 2;
		tipsComp.setLayout(gl_tipsComp);
		tipsComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// One three-column layout object serves both the noComp2 and noComp3 rows: label, seconds
		// field, unit label.
		GridLayout noComp2Layout = frameUtil.createGridLayout(3);
		noComp2Layout.horizontalSpacing = 5;
		Composite noComp2 = new Composite(tipsComp, SWT.NONE);
		noComp2.setLayout(noComp2Layout);
		Label label = projectGuiUtil.createLabel(noComp2, SWT.NONE, Messages.robot_acceptdialogue);
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		Text noReceiveComTxt = projectGuiUtil.createText(noComp2, SWT.BORDER, 50, "noReceiveTimeout");
		// Fixed width of 30 pixels with the default height.
		noReceiveComTxt.setLayoutData(new GridData(30,-1));
		// At most three characters, so at most 999 if only digits are typed.
		noReceiveComTxt.setTextLimit(3);

		label = projectGuiUtil.createLabel(noComp2, SWT.NONE, Messages.base_second);

		Label titleLabel2 = projectGuiUtil.createLabel(tipsComp, SWT.NONE, Messages.robot_acceptdialoguetitle);
		titleLabel2.setForeground(swtResources.getColor(R.color_gray72));
		titleLabel2.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 90;
		gd.verticalIndent = 7;
		StyledText noReceiveComTxtStyl  = projectGuiUtil.createStyledText(tipsComp, SWT.BORDER |SWT.WRAP |SWT.V_SCROLL);
		noReceiveComTxtStyl.setLayoutData(gd);
		noReceiveComTxtStyl.setTextLimit(500);
		noReceiveComTxtStyl.setLeftMargin(5);
		noReceiveComTxtStyl.setTopMargin(5);
		noReceiveComTxtStyl.setLineSpacing(3);
		noReceiveComTxtStyl.setBackground(swtResources.getColor(R.color_white));
		noReceiveComTxtStyl.setData(KS.NAME, "noReceive");

		// 第二段无回复提示
		frameUtil.createSpacer(tipsComp, 1, 10);

		Composite noComp3 = new Composite(tipsComp, SWT.NONE);
		noComp3.setLayout(noComp2Layout);

		label = projectGuiUtil.createLabel(noComp3, SWT.NONE, Messages.robot_didnotreply2);
		label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		Text noResponseTimeoutTxt = projectGuiUtil.createText(noComp3, SWT.BORDER, 50, "noResponseTimeout");
		noResponseTimeoutTxt.setTextLimit(3);
		noResponseTimeoutTxt.setLayoutData(new GridData(30, -1));

		label = projectGuiUtil.createLabel(noComp3, SWT.NONE, Messages.base_second);
		Label titleLabel =projectGuiUtil.createLabel(tipsComp, SWT.NONE, Messages.robot_acceptdialoguetitle);
		titleLabel.setForeground(swtResources.getColor(R.color_gray72));
		titleLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		StyledText noResponseText = projectGuiUtil.createStyledText(tipsComp, SWT.BORDER |SWT.WRAP |SWT.V_SCROLL);
		GridData gdNoResponse = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdNoResponse.heightHint = 90;
		gdNoResponse.verticalIndent = 7;
		noResponseText.setLayoutData(gdNoResponse);
		noResponseText.setTextLimit(500);
		noResponseText.setTopMargin(5);
		noResponseText.setLineSpacing(3);
		noResponseText.setLeftMargin(5);
		noResponseText.setBackground(swtResources.getColor(R.color_white));
		noResponseText.setData(KS.NAME, "noResponse");
		frameUtil.createSpacer(tipsComp, 1, 6);
		addArrowButton(tipsComp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					Map<String, Object> data = new HashMap<String, Object>();
					autoResponseCtrl.requestAsync("cc_ro_default", data, new KsCommCommandImpl(clientSet) {
						@Override
						public void execute(Object reply) {
							Map dataMap = (Map) reply;
							List<CcRobotCfgDetailForm> robotCfgDetailFormList = (List<CcRobotCfgDetailForm>) dataMap.get("CcRobotCfgDetailForm");
							if (robotCfgDetailFormList != null) {
								String languageType = KSUtil.getString(SWTUtil.getComboValue(languageCombo));
								for (CcRobotCfgDetailForm robotCfgDetail : robotCfgDetailFormList) {
									if (languageType.equals(robotCfgDetail.getLanguageType())) {
										Map<String, Object> params = KSUtil.setBean2Map(robotCfgDetail);
										// Defaults are applied only to widgets under tipsComp.
										ResourceUiInterface.frameUtil.setValues(tipsComp, params);
										break;
									}
								}
							}
							markChanged();
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print(" 机器人托管回复 恢复默认 ", e);
				}
			}
		});
		// Focusing any of the four fields scrolls to replyPanel and reports it as current.
		FocusAdapter FA = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				prepareLayout(replyPanel);
				clientSet.focusPanel(RobotDialogue.this,replyPanel);
			}
		};
		noReceiveComTxt.addFocusListener(FA);
		noReceiveComTxtStyl.addFocusListener(FA);
		noResponseTimeoutTxt.addFocusListener(FA);
		noResponseText.addFocusListener(FA);
	}

	/**
	 * Builds the capacityPanel section: the enabled checkbox, the firstSrb checkbox beneath it,
	 * and the enabledTime checkbox with beginTime and endTime pickers, each followed by gray
	 * explanatory text. The two listeners at the end keep a chain: firstSrb is usable only while
	 * enabled is checked, and the time-range checkbox only while both are checked.
	 */
	private void createEnablePanel(Composite target) {
		Composite enableComp = new KsEnableVisiblePanel(target, SWT.NONE);
		GridLayout gl_enableComp = frameUtil.createGridLayout(1);
		gl_enableComp.marginTop = 10;
		gl_enableComp.marginLeft = 18;
		gl_enableComp.marginRight = 18;
		gl_enableComp.verticalSpacing = 1;
	    gl_enableComp.horizontalSpacing = 10;
		enableComp.setLayout(gl_enableComp);
		enableComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		enableButton  = createButton(enableComp, SWT.CHECK, "enabled", Messages.robot_start);

		projectGuiUtil.createStyledText(enableComp, 0,
				"\u542f\u7528\u540e\uff0c\u5ba2\u670d\u53ef\u8fdb\u884c\u201c\u673a\u5668\u4eba\u6258\u7ba1\u201d\u8bbe\u7f6e\uff0c\u4e5f\u53ef\u5c06\u8bbf\u5ba2\u81ea\u52a8\u63a5\u5165\u673a\u5668\u4eba\u5e94\u7b54",
				18, 1, 1, R.color_gray72).setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));

		final Button firstSrbButton =createButton(enableComp, SWT.CHECK, "firstSrb",
				"\u8bbf\u5ba2\u4f18\u5148\u63a5\u5165\u201c\u667a\u6167\u673a\u5668\u4eba\u201d\u63a5\u5f85");
		GridData checkButtonLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		// Indented 20 pixels under the enable checkbox.
		checkButtonLayoutData.horizontalIndent = 20;
		checkButtonLayoutData.verticalIndent = 7;
		firstSrbButton.setLayoutData(checkButtonLayoutData);
		StyledText styledText1 = projectGuiUtil.createStyledText(enableComp, 0,
				"\u542f\u7528\u540e\uff0c\u8be5\u7ad9\u70b9\u4e0b\u7684\u6240\u6709\u8bbf\u5ba2\u5c06\u4f18\u5148\u63a5\u5165\u673a\u5668\u4eba\u5bf9\u8bdd\uff1b\u5f53\u673a\u5668\u4eba\u8fde\u7eed3\u4e2a\u95ee\u9898\u65e0\u6cd5\u56de\u7b54\u65f6\uff0c\u4f1a\u63d0\u793a\u8bbf\u5ba2\u54a8\u8be2\u4eba\u5de5\u5ba2\u670d",
				18, 1, 1, R.color_gray72);
		styledText1.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		((GridData)styledText1.getLayoutData()).horizontalIndent = 38;

		/**
		 * 时间段
		 */
		Composite timeRangeComp = new Composite(enableComp, SWT.NONE);
		timeRangeComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl_timeRangeComp = frameUtil.createGridLayout(4);
		gl_timeRangeComp.marginTop = 0;
		// The 40-pixel left margin places the time-range row further in than the firstSrb row.
		gl_timeRangeComp.marginLeft = 40;
		gl_timeRangeComp.horizontalSpacing = 5;
		timeRangeComp.setLayout(gl_timeRangeComp);
		timeRangeButton  = createButton(timeRangeComp,SWT.CHECK, "enabledTime", "\u6307\u5b9a\u673a\u5668\u4eba\u63a5\u5f85\u65f6\u95f4\u6bb5");
		// Time pickers are tagged under the literal "name" key and start at the same values
		// initData substitutes for empty times.
		projectGuiUtil.createTimes(timeRangeComp, "00:00:00").setData("name", "beginTime");
		projectGuiUtil.createLabel(timeRangeComp, SWT.NONE, Messages.base_to);
		projectGuiUtil.createTimes(timeRangeComp, "23:59:59").setData("name", "endTime");

		projectGuiUtil.createStyledText(enableComp, 0,
				"\u542f\u7528\u540e\uff0c\u5728\u6307\u5b9a\u65f6\u95f4\u6bb5\u673a\u5668\u4eba\u624d\u4f1a\u53c2\u4e0e\u63a5\u5f85\u4f1a\u8bdd",
				57, 1, 1, R.color_gray72).setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));

		// Example: enabled checked and firstSrb unchecked leaves firstSrb enabled but
		// timeRangeButton disabled; unchecking enabled disables both. firstSrb keeps its own check
		// mark, so checking enabled again re-enables timeRangeButton if firstSrb is still checked.
		enableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean enableButtonChecked = ((Button) e.widget).getSelection();
				firstSrbButton.setEnabled(enableButtonChecked);
				if(enableButtonChecked && firstSrbButton.getSelection()){
					timeRangeButton.setEnabled(true);
				}else{
					timeRangeButton.setEnabled(false);
				}
				timeRangeButton.redraw();
				firstSrbButton.redraw();
			}
		});

		// Reapplies the both-checked rule when firstSrb is toggled, reading enableButton's current
		// state directly.
		firstSrbButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button firstSrbButton = (Button) e.widget;
				if(enableButton.getSelection() && firstSrbButton.getSelection()){
					timeRangeButton.setEnabled(true);
				}else{
					timeRangeButton.setEnabled(false);
				}
				timeRangeButton.redraw();
			}
		});
	}

	/**
	 * Null until initUi has run.
	 */
	public Composite getCapacityPanel() {
		return capacityPanel;
	}

}
