/*
 * Builds a settings page for a phone chat window. A top bar holds site and language combos, and
 * below it a vertically scrolled stack of seven sections holds controls bound to keys such as
 * "cwMbOffline" and "cwMbEmbedJs". initData fetches a CwMbCommCfgForm into commCfgForm, and
 * applyForm copies the entry for the chosen site and language, or a language default, into the
 * controls and keeps it in siteLangCfgForm. checkAndSave validates the controls and writes them
 * back into that entry and into the form-wide flags; collectData and every combo switch go through
 * it first. Scrolling and prepareLayout mark one section with state 2 and the others with 0, and
 * show or hide the top bar.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.autoassign.AntiClientPanel;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.cw.CwMbCommCfgForm;
import cn.jalsavel.web.form.cw.CwMbCommSiteLangCfgForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 手机浮窗
 */
public class ChatWindowPhone2015 extends AntiClientPanel{

	/**
	 * Used by initData and loadDefaultConfig to fetch the configuration from the server.
	 */
	private AutoAssignCtrl autoAssignCtrl;

	private Combo siteCombo; //站点快捷选择下拉框
	private Combo languageCombo; //语言快捷选下拉框

	/**
	 * Its content becomes the inherited container, whose bound controls are read and filled by
	 * key. Its vertical bar drives onScrollChanged, and prepareLayout moves its origin.
	 */
	private KSScrollComposite scrollComposite;

	private Composite offlinePanel; //手机客服脱机提示
	private Composite embedScriptPanel; //浮窗浮层内嵌代码
	private Composite newsWayPanel; //浮窗打开方式

	private Composite invitedShowPanel; //百度推广页邀请弹出
	private Composite inputPlacePanel; //输入框位置
	private Composite effectPanel; //新消息提醒和震动
	private Composite promptPanel; //开启提示音
	private Composite topPanel; //顶部配置区域

	/**
	 * Set from the server result in initData. applyForm searches its list of site and language
	 * entries, and checkAndSave writes the three form-wide flags into it.
	 */
	private CwMbCommCfgForm commCfgForm; //手机客服配置
	/**
	 * Refers to an entry inside commCfgForm's list: either an exact match found by applyForm or a
	 * clone of a default entry that applyForm appended. checkAndSave copies control values into
	 * whatever it holds.
	 */
	private CwMbCommSiteLangCfgForm siteLangCfgForm; //手机客服中选中的对象

	/**
	 * Fetched once by loadDefaultConfig and reused on every later call.
	 */
	private CwMbCommCfgForm defaultCfgForm; //手机默认配置

	/**
	 * Only stores the controller; the widgets are built in initUi.
	 */
	public ChatWindowPhone2015(Composite parent,int style,AutoAssignCtrl autoAssignCtrl) {
		super(parent, style);
		this.autoAssignCtrl = autoAssignCtrl;
	}

	/**
	  * 初始化界面
	  * void
	  */
	@Override
	public void initUi() {
		// Builds the top bar, then the seven sections inside the scrolled content, then loads data
		// and wires listeners. The site combo's Modify listeners are removed before the selection
		// listener is bound, so site changes go only through the save-first listener.
		setLayout(frameUtil.createGridLayout(1));

		// Five columns: a filler label that takes the spare width pushes the site and language
		// labels and combos to the right edge.
		topPanel = new Composite(this,SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		topPanel.setLayoutData(gridData);
		topPanel.setBackground(swtResources.getColor(R.color_grayf4));
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginRight = 10;
		topPanel.setLayout(gridLayout);

		Label filler = projectGuiUtil.createLabel(topPanel);
		filler.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		projectGuiUtil.createLabel(topPanel, SWT.NONE, Messages.base_site + "：");
		siteCombo = frameUtil.createSiteComboSpan(topPanel, 1);
		Label labLanguage = projectGuiUtil.createLabel(topPanel, SWT.NONE, Messages.base_language + "：");
		GridData gridData2 = new GridData();
		gridData2.horizontalIndent = 20;
		labLanguage.setLayoutData(gridData2);
		languageCombo = frameUtil.createLanguageCombo(topPanel, null);

		scrollComposite = new KSScrollComposite(this, SWT.NONE,SWT.V_SCROLL);
		container = scrollComposite.getContent();
		scrollComposite.setContentLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout2 = frameUtil.createGridLayout(1);
		gridLayout2.marginTop = 10;
		gridLayout2.marginLeft = 14;
		gridLayout2.marginRight = 14;
		gridLayout2.marginBottom = 50;
		gridLayout2.verticalSpacing = 30;
		container.setLayout(gridLayout2);

		// step numbers the sections 0 to 6 in the order they are stacked. That stacking order
		// gives the vertical positions that onScrollChanged tests. The offline section starts in
		// state 2, the value the other methods give the current section.
		int step = 0;
		offlinePanel = createSectionHeader(container, Messages.chat_pcoffline, step++);//点击咨询离线窗口
		createOfflinePanel(offlinePanel);
		offlinePanel.setData(stateKey,2);
		embedScriptPanel = createSectionHeader(container, Messages.chat_embeddedscripting, step++);//浮窗前端内嵌代码
		createEmbedScriptPanel(embedScriptPanel);
		newsWayPanel = createSectionHeader(container, Messages.chat_newsway, step++);
		createNewsWayPanel(newsWayPanel);
		inputPlacePanel = createSectionHeader(container, Messages.chat_inputplace, step++);
		createInputPlacePanel(inputPlacePanel);
		invitedShowPanel = createSectionHeader(container, Messages.chat_invitedshow, step++);
		createInvitedShowPanel(invitedShowPanel);
		effectPanel = createSectionHeader(container, Messages.chat_effectvibration, step++);//新消息提醒和震动
		createEffectPanel(effectPanel);
		promptPanel = createSectionHeader(container, Messages.chat_prompt, step++);
		createPromptPanel(promptPanel);

		// Every movement of the vertical bar re-evaluates which section is current.
		scrollComposite.getScrolledComposite().getVerticalBar().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				onScrollChanged(event);
			}
		});

		// Adds blank height below the last section equal to the client height minus 160 minus the
		// prompt section's preferred height. For example, 700 - 160 - 200 gives a 340 px spacer; a
		// result of zero or less adds nothing.
		int clientHeight = clientSet.getBounds().height - 160 - promptPanel.computeSize(-1, -1).y;
		if(clientHeight > 0){
			Composite composite = new Composite(container,SWT.NONE);
			GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
			gridData3.heightHint = clientHeight;
			composite.setLayoutData(gridData3);
		}

		initData(); //初始化数据
		listenForChanges(container); //监听配置变化
		// Without this removal, the site combo's existing Modify handlers would still react to a
		// switch that the selection listener below refuses and reverts.
		SWTUtil.removeListener(siteCombo, SWT.Modify, siteCombo.getListeners(SWT.Modify));
		bindComboListeners();
	}

	/**
	 * One listener serves both combos. A switch first runs checkAndSave on the values currently
	 * shown. If that fails, the event is cancelled and the switched combo returns to its last
	 * accepted index. Otherwise both indexes are recorded and applyForm shows the entry for the
	 * new pair. Both indexes start at 0, so a refused first switch returns the combo to its first
	 * item.
	 */
	private void bindComboListeners() {
		SelectionAdapter selectionListener = new SelectionAdapter() {
			// These hold the indexes last accepted by the listener for each combo and start at 0.
			// The one for the switched combo is restored when a switch is refused.
			private int lastSiteIndex;
			private int lastLanguageIndex;
			@Override
			public void widgetSelected(SelectionEvent e) {
				Widget comb = e.widget;
				if(comb.equals(siteCombo) || comb.equals(languageCombo)) {
					Combo currentComb = (Combo)comb;
					if(!checkAndSave()) {
						e.doit = false;
						currentComb.select(comb.equals(siteCombo) ? lastSiteIndex : lastLanguageIndex);
						return;
					}else {
						// Both indexes are stored even though only one combo changed, so together
						// they always describe the pair last shown.
						lastSiteIndex = siteCombo.getSelectionIndex();
						lastLanguageIndex = languageCombo.getSelectionIndex();
						applyForm(commCfgForm);
					}
				}
			}
		};
		siteCombo.addSelectionListener(selectionListener);
		languageCombo.addSelectionListener(selectionListener);
	}

	@Override
	public void initData() {
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("panelType", OcConstant.ClientSetParams.CWMBCOMM.name());
		clientSet.setProgressVisible(true);
		autoAssignCtrl.loadServerData("nv2015_clientset_queryByPanel", paramsMap,new KsCommCommandImpl(clientSet){
			@Override
			public void onResult(Object object) {
				PrintInfoUtil.print("  bean: " + object);
				CwMbCommCfgForm bean = (CwMbCommCfgForm)object;
				commCfgForm = bean;
				applyForm(bean);
				setChanged(false);
			}
		});
	}
	
	/**
	  * 填充表单内容
	  * void
	  * @param commCfgForm
	  */
	private void applyForm(CwMbCommCfgForm commCfgForm){
		//save里面有siteId和languageType
		List<CwMbCommSiteLangCfgForm> savs = commCfgForm.getCwMbCommSiteLangCfgForms();
		// Reads the site and language selected in the combos and walks the entries in list order,
		// stopping at the first one that fits. For example, with entries (null, "zh") and (5,
		// "zh"), choosing site 5 and "zh" skips the default and shows the second entry. Choosing
		// site 7 and "zh" finds no exact entry, so the first entry is cloned for site 7. The
		// parameter shadows the field commCfgForm, so the flags shown come from the form passed
		// in.
		Integer siteId = KSUtil.getInteger(SWTUtil.getComboValue(siteCombo));
		String languageType = KSUtil.getString(SWTUtil.getComboValue(languageCombo));
		// This is computed before the loop because a default entry can come before the exact entry
		// in the list and would otherwise win.
		boolean hasExact = hasExactEntry(savs, siteId, languageType);
		for (CwMbCommSiteLangCfgForm sav : savs) {
			Integer tempSiteId = sav.getSiteId();
			String tempLanguageType = sav.getLanguageType();
			// Entries with no site id or site id 1 act as the default for a language. A default
			// entry is used only when the list holds no entry for the exact site and language. A null
			// language from the combo matches nothing, and the fields and siteLangCfgForm are then
			// left as they were.
			if(!hasExact && (tempSiteId == null || tempSiteId == 1) && languageType != null && languageType.equals(tempLanguageType)){//默认的save
				List<CwMbCommSiteLangCfgForm> cwMbCommSiteLangCfgForms = this.commCfgForm.getCwMbCommSiteLangCfgForms();
				// This list belongs to the field commCfgForm, not to the parameter being iterated.
				// The entry previously held in siteLangCfgForm is taken out only when it belongs to
				// the same site and language, and the clone is added. The break right after the add ends the loop, so the list is never
				// iterated again after it is changed, even when both refer to the same form.
				if(this.siteLangCfgForm != null && NumberUtils.isEqualsInt(siteId, this.siteLangCfgForm.getSiteId()) && languageType.equals(this.siteLangCfgForm.getLanguageType())){
					cwMbCommSiteLangCfgForms.remove(this.siteLangCfgForm);
				}
				try {
					// The default entry is cloned so that later edits for this site do not change
					// the default. The clone is retagged with the current site and language and
					// appended to commCfgForm's list, so a later applyForm(commCfgForm) for the
					// same pair takes the exact branch.
					this.siteLangCfgForm = (CwMbCommSiteLangCfgForm)BeanUtilsBean.getInstance().cloneBean(sav);
					this.siteLangCfgForm.setSiteId(siteId);
					this.siteLangCfgForm.setLanguageType(languageType);
					cwMbCommSiteLangCfgForms.add(this.siteLangCfgForm);
					// The controls show the default entry's own properties. The three flags are
					// form-wide, and a null invitation or vibration flag is shown as true.
					Map<String,Object> paramsMap = KSUtil.setBean2Map(sav);
					paramsMap.put("cwMbAdvSound", commCfgForm.getCwMbAdvSound());//开启邀请或收取消息提示音
					Boolean cwInvitedShow = commCfgForm.getCwInvitedShow();
					if(cwInvitedShow == null){
						cwInvitedShow = true;
					}
					paramsMap.put("cwInvitedShow", cwInvitedShow);//百度推广页面访客邀请是否弹出对话框
					Boolean cwEffectVibration = commCfgForm.getCwEffectVibration();
					if(cwEffectVibration == null){
						cwEffectVibration = true;
					}
					paramsMap.put("cwEffectVibration", cwEffectVibration);//启用新消息提醒和震动效果
					frameUtil.setValues(this.container, paramsMap);
				} catch (Exception e){

				}
				break;
			}else if(NumberUtils.isEqualsInt(siteId, tempSiteId) && languageType != null && languageType.equals(tempLanguageType)){//找到要显示的save，选中状态
				Map<String,Object> paramsMap = KSUtil.setBean2Map(sav);
				paramsMap.put("cwMbAdvSound", commCfgForm.getCwMbAdvSound());//开启邀请或收取消息提示音
				Boolean cwInvitedShow = commCfgForm.getCwInvitedShow();
				if(cwInvitedShow == null){
					cwInvitedShow = true;
				}
				paramsMap.put("cwInvitedShow", cwInvitedShow);//百度推广页面访客邀请是否弹出对话框
				Boolean cwEffectVibration = commCfgForm.getCwEffectVibration();
				if(cwEffectVibration == null){
					cwEffectVibration = true;
				}
				paramsMap.put("cwEffectVibration", cwEffectVibration);//启用新消息提醒和震动效果
				frameUtil.setValues(this.container, paramsMap);
				// The entry itself is kept, not a copy, so checkAndSave writes directly into
				// commCfgForm's list.
				this.siteLangCfgForm = sav;
				break;
			}
		}
	}

	/**
	 * Returns true when some entry has the given site, compared with NumberUtils.isEqualsInt, and
	 * exactly the given language. A null language or an empty list gives false.
	 */
	private boolean hasExactEntry(List<CwMbCommSiteLangCfgForm> savs, Integer siteId, String languageType){
		for (CwMbCommSiteLangCfgForm sav : savs) {
			if(NumberUtils.isEqualsInt(siteId, sav.getSiteId()) && languageType != null && languageType.equals(sav.getLanguageType())){
				return true;
			}
		}
		return false;
	}

	/**
	  * 收集数据
	  * @param validate 是否校验数据
	  * @return
	  * Map<String,Object>
	  */
	@Override
	public Map<String, Object> collectData(boolean validate) {
		// Returns null when the UI has not been built or nothing changed. When validate is true
		// and something changed, it returns only {"validate": false} without running the checks.
		// Otherwise it runs checkAndSave and returns commCfgForm under the CWMBCOMM key, or
		// {"validate": true} when a check fails.
		if(container == null){return null;}

		boolean isChanged = isChanged();

		if(validate && isChanged){//校验失败
			Map<String,Object> failedResult = new HashMap<String,Object>();
			failedResult.put("validate", false);
			return failedResult;
		}

		if(isChanged){//修改过
			if(checkAndSave()){
				Map<String,Object> resultMap = new HashMap<String,Object>();
				resultMap.put(OcConstant.ClientSetParams.CWMBCOMM.name(), commCfgForm);
				return resultMap;
			}else{
				Map<String,Object> failedResult = new HashMap<String,Object>();
				failedResult.put("validate", true);
				return failedResult;
			}
		}
		return null;
	}

	/**
	  * 校验和保存
	  * @return
	  * boolean
	  */
	private boolean checkAndSave(){
		// Reads every bound control into a map by key. Each failing check shows a prompt, focuses
		// and scrolls to the offending section, and returns false before anything is written.
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		frameUtil.getValues(this.container, paramsMap);
		String cwOffline = KSUtil.getString(paramsMap.get("cwMbOffline"));
		// The offline text is required even when the offline checkbox is unchecked.
		if("".equals(cwOffline)){
			KSPromptDialog.showPromptDefault(getShell(),KSValidateDialog.requiredMessage(Messages.chat_offlinename));
			clientSet.focusPanel(this,this.offlinePanel);
			prepareLayout(this.offlinePanel);
			return false;
		}

		String cwMbEmbedJs = KSUtil.getString(paramsMap.get("cwMbEmbedJs"));
		// The limit is counted in UTF-8 bytes, not characters. For example, 1500 CJK characters
		// take 4500 bytes and are rejected.
		int currentLength = EncodingUtil.getBytes(cwMbEmbedJs, "UTF-8").length;
		if(currentLength > 4000){
			KSPromptDialog.showPromptDefault(getShell(), KSValidateDialog.tooLargeMessage(Messages.chat_embeddedscripting, 4000));
			clientSet.focusPanel(this,this.embedScriptPanel);
			prepareLayout(this.embedScriptPanel);
			return false;
		}

		// Values are written only after both checks pass: the per-site fields go into
		// siteLangCfgForm, and the three flags go into commCfgForm.
		SWTUtil.map2Bean(paramsMap, this.siteLangCfgForm);
		commCfgForm.setCwMbAdvSound(NumberUtils.object2Boolean(paramsMap.get("cwMbAdvSound")));//开启邀请或收取消息提示音
		commCfgForm.setCwInvitedShow(NumberUtils.object2Boolean(paramsMap.get("cwInvitedShow")));
		commCfgForm.setCwEffectVibration(NumberUtils.object2Boolean(paramsMap.get("cwEffectVibration")));
		return true;
	}

	@Override
	public void prepareLayout(Composite panel) {
		// Makes panel the current section: it gets state 2, the other six get 0, all seven are
		// redrawn, and the view scrolls to it. The top bar is shown for the offline, embed-script,
		// news-way and input-place sections and hidden for the other three.
		if(panel == null){return;}
		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		ScrollBar scrollBar = scrollComposite.getVerticalBar();
		int minimum = scrollBar.getMinimum();
		int selection = scrollBar.getSelection();

		Rectangle bounds = null;
		if(panel.equals(embedScriptPanel)){
			bounds = embedScriptPanel.getBounds();
			embedScriptPanel.setData(stateKey, 2);
			topPanel.setVisible(true);
		}else if(panel.equals(offlinePanel)){
			bounds = offlinePanel.getBounds();
			offlinePanel.setData(stateKey, 2);
			topPanel.setVisible(true);
		}else if(panel.equals(newsWayPanel)){
			bounds = newsWayPanel.getBounds();
			newsWayPanel.setData(stateKey, 2);
			topPanel.setVisible(true);
		}else if(panel.equals(invitedShowPanel)){
			bounds = invitedShowPanel.getBounds();
			invitedShowPanel.setData(stateKey, 2);
			topPanel.setVisible(false);
		}else if(panel.equals(effectPanel)){
			bounds = effectPanel.getBounds();
			effectPanel.setData(stateKey, 2);
			topPanel.setVisible(false);
		}else if(panel.equals(inputPlacePanel)){
			bounds = inputPlacePanel.getBounds();
			inputPlacePanel.setData(stateKey, 2);
			topPanel.setVisible(true);
		}else if(panel.equals(promptPanel)){
			bounds = promptPanel.getBounds();
			promptPanel.setData(stateKey, 2);
			topPanel.setVisible(false);
		}

		if(panel != null){
			if(!panel.equals(embedScriptPanel)){
				embedScriptPanel.setData(stateKey, 0);
			}
			if(!panel.equals(offlinePanel)){
				offlinePanel.setData(stateKey, 0);
			}
			if(!panel.equals(newsWayPanel)){
				newsWayPanel.setData(stateKey, 0);
			}
			if(!panel.equals(invitedShowPanel)){
				invitedShowPanel.setData(stateKey, 0);
			}
			if(!panel.equals(effectPanel)){
				effectPanel.setData(stateKey, 0);
			}
			if(!panel.equals(inputPlacePanel)){
				inputPlacePanel.setData(stateKey, 0);
			}
			if(!panel.equals(promptPanel)){
				promptPanel.setData(stateKey, 0);
			}
			embedScriptPanel.redraw();
			offlinePanel.redraw();
			newsWayPanel.redraw();
			inputPlacePanel.redraw();
			promptPanel.redraw();
			invitedShowPanel.redraw();
			effectPanel.redraw();
			// The bar selection becomes the panel's top minus the bar minimum. The origin is set
			// 10 px above the panel so a small margin shows above it.
			scrollBar.setSelection(bounds.y - minimum);
			scrollComposite.setOrigin(new Point(bounds.x,bounds.y - 10));
			this.layout();
		}
	}

	/**
	  * 滚动位置改变时触发
	  * void
	  * @param e
	  */
	private void onScrollChanged(Event e){
		// Probes the point at x 20, 50 px below the current scroll origin. For example, origin y
		// 300 gives (20, 350), and whichever section's bounds contain that point becomes current
		// and is reported through clientSet.focusPanel. When the point falls in the 30 px gap
		// between sections, no state changes.
		Rectangle embedScriptPanelBounds = embedScriptPanel.getBounds();
		Rectangle offLinePanelBounds = offlinePanel.getBounds();
		Rectangle newsWayPanelBounds = newsWayPanel.getBounds();
		Rectangle invitePanelBounds = invitedShowPanel.getBounds();
		Rectangle placePanelBounds = inputPlacePanel.getBounds();
		Rectangle effectPanelBounds = effectPanel.getBounds();
		Rectangle promptPanelBounds = promptPanel.getBounds();
		Composite choosedObj = null;
		Point origin = scrollComposite.getOrigin();
		Point point = new Point(20,origin.y + 50);
		
		if(embedScriptPanelBounds.contains(point)){
			choosedObj = embedScriptPanel;
			embedScriptPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,this.embedScriptPanel);
			topPanel.setVisible(true);
		}else if(offLinePanelBounds.contains(point)){
			choosedObj = offlinePanel;
			offlinePanel.setData(stateKey, 2);
			clientSet.focusPanel(this,this.offlinePanel);
			topPanel.setVisible(true);
		}else if(newsWayPanelBounds.contains(point)){
			choosedObj = newsWayPanel;
			newsWayPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,this.newsWayPanel);
			topPanel.setVisible(true);
		}else if(invitePanelBounds.contains(point)){
			choosedObj = invitedShowPanel;
			invitedShowPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,this.invitedShowPanel);
			topPanel.setVisible(false);
		}else if(placePanelBounds.contains(point)){
			choosedObj = inputPlacePanel;
			inputPlacePanel.setData(stateKey, 2);
			clientSet.focusPanel(this,this.inputPlacePanel);
			topPanel.setVisible(true);
		}else if(effectPanelBounds.contains(point)){
			choosedObj = effectPanel;
			effectPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,this.effectPanel);
			topPanel.setVisible(false);
		}else if(promptPanelBounds.contains(point)){
			choosedObj = promptPanel;
			promptPanel.setData(stateKey, 2);
			clientSet.focusPanel(this,this.promptPanel);
			topPanel.setVisible(false);
		}

		if(choosedObj != null){
			if(!choosedObj.equals(embedScriptPanel)){
				embedScriptPanel.setData(stateKey, 0);
			}
			if(!choosedObj.equals(offlinePanel)){
				offlinePanel.setData(stateKey, 0);
			}
			if(!choosedObj.equals(newsWayPanel)){
				newsWayPanel.setData(stateKey, 0);
			}
			if(!choosedObj.equals(inputPlacePanel)){
				inputPlacePanel.setData(stateKey, 0);
			}
			if(!choosedObj.equals(invitedShowPanel)){
				invitedShowPanel.setData(stateKey, 0);
			}
			if(!choosedObj.equals(effectPanel)){
				effectPanel.setData(stateKey, 0);
			}
			if(!choosedObj.equals(promptPanel)){
				promptPanel.setData(stateKey, 0);
			}
			embedScriptPanel.redraw();
			offlinePanel.redraw();
			newsWayPanel.redraw();
			inputPlacePanel.redraw();
			promptPanel.redraw();
			effectPanel.redraw();
			invitedShowPanel.redraw();
			this.layout();
		}
	}
	
	/**
	  * 浮窗前端内嵌代码
	  * void
	  * @param embedScriptPanel
	  */
	private void createEmbedScriptPanel(Composite embedScriptPanel) {
		// A multi-line text bound to "cwMbEmbedJs" is created with 4000 passed in, the same figure
		// that checkAndSave applies to its UTF-8 byte length.
		final KsEnableVisiblePanel enableVisiblePanel = new KsEnableVisiblePanel(embedScriptPanel,SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 18;
		gridLayout.marginRight = 18;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 8;
		enableVisiblePanel.setLayout(gridLayout);

		Text cwMbEmbedJs = projectGuiUtil.createText(enableVisiblePanel, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, Integer.valueOf(4000), "cwMbEmbedJs",null ,true);
		GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
		gridData4.heightHint = 60;
		gridData4.widthHint = 400;
		cwMbEmbedJs.setLayoutData(gridData4);
		
		Label tipLabel = projectGuiUtil.createLabel(enableVisiblePanel, SWT.NONE, Messages.chat_embeddedscriptingti);
		tipLabel.setForeground(swtResources.getColor(R.color_gray72));
	}

	/**
	 * A checkbox bound to "cwMbOfflineEnable" and an explanatory tip sit above a four-column row.
	 * That row holds what createLabeledText adds for "cwMbOffline", the required marker and a
	 * preview link. The text is limited to 100 characters.
	 */
	private void createOfflinePanel(Composite offlinePanel) {
		final KsEnableVisiblePanel enableVisiblePanel = new KsEnableVisiblePanel(offlinePanel,SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 18;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 8;
		enableVisiblePanel.setLayout(gridLayout);
		//是否启用离线提示
		createButton(enableVisiblePanel, SWT.CHECK, "cwMbOfflineEnable", "启用客服离线时提示信息");
		StyledText tip1 = projectGuiUtil.createStyledText(enableVisiblePanel, "启用时，访客点击咨询若无可接待客服，则会弹出所设置的提示信息；反之，则直接根据配置进入留言/免费电话界面，不弹相关提示",20,1);
		GridData gdt1 = (GridData)tip1.getLayoutData();
		gdt1.widthHint = 570;

		Composite composite = new Composite(enableVisiblePanel,SWT.NONE);
		GridData gridData1 = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData1);
		GridLayout layout = new GridLayout(4, false);
		layout.marginLeft = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		Text cwMbOfflineText =	createLabeledText(composite,"提示内容", "cwMbOffline");
		cwMbOfflineText.setTextLimit(100);
		projectGuiUtil.createReqLabel(composite);
		createLinkLabel(composite, Messages.chat_lookup, PreviewKeys.CW_PHONE_OFFLINE.toString());
	}

	/**
	 * A single checkbox bound to "cwMbAdvSound"; this value is stored on commCfgForm, not per
	 * site, so it is the same for every site and language.
	 */
	private void createPromptPanel(Composite promptPanel){
		KsEnableVisiblePanel enableVisiblePanel = new KsEnableVisiblePanel(promptPanel, SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 18;
		gridLayout.marginRight = 18;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 8;
		enableVisiblePanel.setLayout(gridLayout);
		enableVisiblePanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		createButton(enableVisiblePanel, SWT.CHECK, "cwMbAdvSound", Messages.chat_openprompt);
		StyledText tip1 = projectGuiUtil.createStyledText(enableVisiblePanel,SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		tip1.setLineSpacing(3);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		gridData1.horizontalSpan = 2;
		tip1.setLayoutData(gridData1);
		tip1.setEnabled(false);
		tip1.setForeground(swtResources.getColor(R.color_gray72));
		tip1.setText(Messages.chat_prompttip);
	}
	
	/**
	 * Two columns. A nested row spanning both holds the "cwMbInputFixed" checkbox and its preview
	 * link, followed by a grey tip and a link label that opens a fixed help page on click.
	 */
	private void createInputPlacePanel(Composite composite){
		KsEnableVisiblePanel inputPlacePanel = new KsEnableVisiblePanel(composite,SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 18;
		gridLayout.marginRight = 18;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 8;
		inputPlacePanel.setLayout(gridLayout);
		inputPlacePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite tmp = new Composite(inputPlacePanel,SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginLeft = 0;
		tmp.setLayout(gl);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		gridData1.horizontalSpan = 2;
		tmp.setLayoutData(gridData1);
		createButton(tmp, SWT.CHECK, "cwMbInputFixed", Messages.chat_inputup);
		createLinkLabel(tmp, Messages.chat_lookup, PreviewKeys.CW_PHONE_INPUTPACE.toString());
		StyledText tip = projectGuiUtil.createStyledText(inputPlacePanel,SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		tip.setLineSpacing(3);
		tip.setLayoutData(new GridData());
		tip.setEnabled(false);
		tip.setForeground(swtResources.getColor(R.color_gray72));
		tip.setText(Messages.chat_inputuptip);
		Label linkLabel = projectGuiUtil.createLabelLink(inputPlacePanel,Messages.chat_freeconsult);
		linkLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent mouseEvent) {
				SWTUtil.programLaunchByIE("https://service.example/bs/im/1136/1061/168168.htm");
			}
		});
	}
	
	/**
	 * Two radio buttons share the key "cwInvitedShow" and carry the string forms of true and false
	 * as their values. The key therefore reads back as one of those strings, which checkAndSave
	 * turns into a Boolean. Three columns fit the label and both radios; the tip spans all three.
	 */
	private void createInvitedShowPanel(Composite invitedShowPanel){
		KsEnableVisiblePanel enableVisiblePanel = new KsEnableVisiblePanel(invitedShowPanel, SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(3);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 18;
		gridLayout.marginRight = 18;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 8;
		enableVisiblePanel.setLayout(gridLayout);
		enableVisiblePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		projectGuiUtil.createLabel(enableVisiblePanel, SWT.NONE, Messages.chat_invitedbidu + "：");
		Button radioBtnAllowed = createButton(enableVisiblePanel,SWT.RADIO, "cwInvitedShow", Messages.chat_allowpop);
		setControlValue(radioBtnAllowed, KSUtil.getString(Boolean.valueOf(true)));
		Button radioBtnBanned = createButton(enableVisiblePanel,SWT.RADIO, "cwInvitedShow", Messages.chat_banpop);
		setControlValue(radioBtnBanned, KSUtil.getString(Boolean.valueOf(false)));
		StyledText tip1 = projectGuiUtil.createStyledText(enableVisiblePanel,SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		tip1.setLineSpacing(3);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		gridData1.horizontalSpan = 3;
		tip1.setLayoutData(gridData1);
		tip1.setEnabled(false);
		tip1.setForeground(swtResources.getColor(R.color_gray72));
		tip1.setText(Messages.chat_invitedshowtip);
	}



	/**
	 * A single checkbox bound to "cwMbRetainHtml" with a grey tip under it.
	 */
	private void createNewsWayPanel(Composite newsWayPanel) {
		KsEnableVisiblePanel enableVisiblePanel = new KsEnableVisiblePanel(newsWayPanel, SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 18;
		gridLayout.marginRight = 18;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 8;
		enableVisiblePanel.setLayout(gridLayout);
		enableVisiblePanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		createButton(enableVisiblePanel, SWT.CHECK, "cwMbRetainHtml", Messages.chat_newshtml);
		StyledText tip1 = projectGuiUtil.createStyledText(enableVisiblePanel,SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		tip1.setLineSpacing(3);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		tip1.setLayoutData(gridData1);

		tip1.setEnabled(false);
		tip1.setForeground(swtResources.getColor(R.color_gray72));
		tip1.setText(Messages.chat_newshtmltip);
	}
	
	/**
	 * Same radio pattern as the invitation section, for "cwEffectVibration": open carries true and
	 * close carries false.
	 */
	private void createEffectPanel(Composite effectPanel) {
		KsEnableVisiblePanel enableVisiblePanel = new KsEnableVisiblePanel(effectPanel, SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(3);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 18;
		gridLayout.marginRight = 18;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 8;
		enableVisiblePanel.setLayout(gridLayout);
		enableVisiblePanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		projectGuiUtil.createLabel(enableVisiblePanel, SWT.NONE, Messages.chat_effect + "：");
		Button radioBtnOpen = createButton(enableVisiblePanel,SWT.RADIO, "cwEffectVibration", Messages.base_open);
		setControlValue(radioBtnOpen, KSUtil.getString(Boolean.valueOf(true)));
		Button radioBtnClose = createButton(enableVisiblePanel,SWT.RADIO, "cwEffectVibration", Messages.base_close);
		setControlValue(radioBtnClose, KSUtil.getString(Boolean.valueOf(false)));
		StyledText tip1 = projectGuiUtil.createStyledText(enableVisiblePanel,SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		tip1.setLineSpacing(3);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		gridData1.horizontalSpan = 3;
		tip1.setLayoutData(gridData1);
		tip1.setEnabled(false);
		tip1.setForeground(swtResources.getColor(R.color_gray72));
		tip1.setText(Messages.chat_effecttip);
	}

	/**
	  * 读取默认配置
	  * void
	  */
	public void loadDefaultConfig(){
		// Fetches the default configuration with isDefault set only on the first call and caches
		// it; later calls reuse the cached form. applyForm still uses the sites and languages
		// selected in the combos, and a cloned default is appended to commCfgForm's list, not to
		// the default form's. Unlike initData, the changed flag is not reset afterwards.
		if(defaultCfgForm == null){
			Map<String,Object> paramsMap = new HashMap<String,Object>();
			paramsMap.put("panelType", OcConstant.ClientSetParams.CWMBCOMM.name());
			paramsMap.put("isDefault", true);
			clientSet.setProgressVisible(true);
			autoAssignCtrl.loadServerData("nv2015_clientset_queryByPanel", paramsMap,new KsCommCommandImpl(clientSet){
				@Override
				public void onResult(Object object) {
					PrintInfoUtil.print("  bean: " + object);
					CwMbCommCfgForm bean = (CwMbCommCfgForm)object;
					defaultCfgForm = bean;
					applyForm(bean);
				}
			});
		}else{
			applyForm(defaultCfgForm);
		}
	}

}
