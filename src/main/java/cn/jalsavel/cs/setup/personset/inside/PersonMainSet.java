/*
 * Builds a scrollable personal-settings page with three titled sections (operations, window
 * display, colours), loads their stored values through the settings controller and writes them
 * back when asked. createContent builds the sections in order and may add bottom padding. It then
 * calls initData, which fills the widgets from config maps and clears the dirty flag. Ordinary
 * widgets are filled and collected by frameUtil across the whole content area, while colour
 * swatches and their checkboxes are walked recursively through their KS.NAME tags. getValue saves
 * only when dirty, then compares cached dialog-mode, marketing and dialog-leave values with the
 * saved ones to refresh the main shell. Scrolling and initExtraUi mark one section with state 2
 * and the others with 0, then redraw all three.
 */
package cn.jalsavel.cs.setup.personset.inside;

import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Widget;

/**
 * 用户设置-基本设置
 */
public class PersonMainSet extends ClientPanel2015 {

	/**
	 * Shared controller singleton used here for reading and saving config maps, fetching defaults
	 * and querying memoryService for privileges and enabled services.
	 */
	private PersonSetCtrl personSetCtrl = PersonSetCtrl.getInstance();

	/**
	 * The three section containers; their bounds drive scroll tracking and section selection, and
	 * colorPanel is the root walked when loading and saving colours.
	 */
	private Composite operationPanel, showPanel, colorPanel;

	/**
	 * Dialog mode ("odl") as last loaded or saved; getValue compares it with the newly saved value
	 * to decide whether the dialog list must reload its mode.
	 */
	private Integer openDialogMode;

	/**
	 * Last known "a_market_e" flag, compared after each save to decide whether the dialog lists
	 * need redrawing.
	 */
	private boolean marketEnabled;

	/**
	 * Last known "a_dl_re" flag, used like marketEnabled to detect a change after saving.
	 */
	private boolean dialogLeaveEnabled;

	public PersonMainSet(Composite parent, int style) {
		super(parent,style);
	}

	@Override
	public void createContent(final Composite parent) {
		//基本设置
		int index = 0;
		
		// index++ gives the sections consecutive positions 0, 1 and 2 in the order they are built.
		operationPanel = createSectionPanel(parent, Messages.bar_operset, index++);
		buildOperationGroup(operationPanel);
		// State 2 is the value onScroll and initExtraUi give the selected section, so the
		// operations section starts out marked as selected before any scrolling.
		operationPanel.setData(stateKey, Integer.valueOf(2));

		//窗口设置
		showPanel = createSectionPanel(parent, Messages.bar_showset, index++);
		buildShowGroup(showPanel);

		//配色设置
		colorPanel = createSectionPanel(parent, Messages.bar_colorset, index++);
		buildColorGroup(colorPanel);

		// Filler height is the communal area height minus 155 and the colour panel's preferred
		// height; for example 700 - 155 - 300 leaves a 245 px empty block under the colour
		// section, and a result of zero or less adds no block.
		int height = communal.getBounds().height - 155 - colorPanel.computeSize(-1, -1).y;
		if(height  > 0){
			Composite normalPanel01 = new Composite(parent, SWT.NONE);
			GridData gridData01 = new GridData(GridData.FILL_HORIZONTAL);
			gridData01.heightHint = height;
			normalPanel01.setLayoutData(gridData01);
		}
		// initData must follow building, because its fill walks contentComposite and loadColors
		// walks colorPanel; bindModifyListener is attached only after those values are filled in.
		initData();
		bindModifyListener(parent);
	}

	@Override
	public void initData() {
		// One lookup returns every setting key at once; the same map later feeds fillValues, so
		// corrected values must be put back into it.
		Map<String, Object> configMap = personSetCtrl.getConfigValues(getSettingKeys());
		openDialogMode = KSUtil.getInteger(configMap.get("odl"));
		// 弹窗模式2不生效，改为1
		if(openDialogMode == 2){
			openDialogMode = 1;
			// The corrected value is written back into the map so fillValues selects a radio that
			// exists; the dialog-mode row offers only values 1 and 3.
			configMap.put("odl", openDialogMode);
		}
		// Both flags pass through getString before getBoolean, so stored strings and other object
		// types are converted the same way.
		marketEnabled = KSUtil.getBoolean(KSUtil.getString(configMap.get("a_market_e")));
		dialogLeaveEnabled = KSUtil.getBoolean(KSUtil.getString(configMap.get("a_dl_re")));
		// 默认值加载
		frameUtil.fillValues(contentComposite, configMap);

		// 颜色加载
		Map<String, Object> colorMap = personSetCtrl.getConfigValues(getColorKeys());
		// Colours use their own key list and loader because swatches are Labels whose value is
		// their background, which the generic fill does not set.
		loadColors(colorPanel, colorMap);
		// Clears the flag after filling, so values that were only loaded do not count as user
		// edits.
		setDirty(false);
	}

	@Override
	public Map<String, Object> getValue(boolean validate) {
		// Before createContent has run there are no widgets to read, so nothing is collected or
		// saved.
		if (contentComposite == null) {
			return null;
		}
		boolean dirty = isDirty();
		// A validation request with pending edits returns only {"validate": false} and saves
		// nothing, letting the caller learn that unsaved changes exist.
		if (validate && dirty) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("validate", false);
			return map;
		} else {
			// 保存
			if (dirty) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Collects the current value of every bound widget in the content area into a
				// fresh map, which is saved as a whole before the change checks below.
				frameUtil.collectValues(contentComposite, map);
				personSetCtrl.saveConfigValues(getShell(), map);
				Integer _openDialogMode = KSUtil.getInteger(map.get("odl"));
				// 判断是否改变了弹窗模式，如果是则同步修改配置
				KSVerShell shell = MainCtrl.getInstance().getMainShell();
				// The cached mode is updated only when a main shell exists; with no shell the next
				// save compares against the older value again.
				if(!NumberUtils.isEqualsInt(openDialogMode, _openDialogMode) && shell != null){
					shell.getKsDialogList().loadListMode();
					openDialogMode = _openDialogMode;
				}
				//系统营销，是否启用发生改变
				Boolean _marketEnabled = KSUtil.getBoolean(KSUtil.getString(map.get("a_market_e")));
				// _marketEnabled is unboxed for the comparison; either changed flag triggers
				// redrawLists and refreshes its own cache.
				if(marketEnabled != _marketEnabled && shell != null){
					shell.getKsDialogList().redrawLists();
					marketEnabled = _marketEnabled;
				}
				//会话标签显示设置--是否启用发生改变
				Boolean _dialogLeaveEnabled = KSUtil.getBoolean(KSUtil.getString(map.get("a_dl_re")));
				if(dialogLeaveEnabled != _dialogLeaveEnabled && shell != null){
					shell.getKsDialogList().redrawLists();
					dialogLeaveEnabled = _dialogLeaveEnabled;
				}
				// Panel and toolbar refreshes run on every dirty save, whichever option changed,
				// and the micro-message toolbar only when that window exists.
				if(shell != null){
					shell.refresPanel();
					shell.getKsMessage().onToolBarChanged();
					KSMicroMessage microMsg = shell.getMicroMessage();
					if(microMsg != null){
						microMsg.onToolBarChanged();
					}
				}
				// 保存颜色
				HashMap<String, Object> colorMap = new HashMap<String, Object>();
				saveColors(colorPanel, colorMap);
				personSetCtrl.saveConfigValues(getShell(), colorMap);
				// A refresh is scheduled only after both the settings map and the colour map have
				// been saved.
				personSetCtrl.scheduleRefresh();
			} else {
				// Every path except validation with pending edits ends by returning null, whether
				// or not anything was saved.
				return null;
			}
		}
		return null;
	}

	@Override
	protected void onScroll(Event event){
		// The origin tells how far the content is scrolled; the probe point sits 50 px below it at
		// x = 20.
		Point point = scrollComposite.getOrigin();
		Rectangle operationRect = operationPanel.getBounds();
		Rectangle colorRect = colorPanel.getBounds();
		Rectangle showRect = showPanel.getBounds();
		Composite sourceComposite = null;
		Point pw = new Point(20, point.y + 50);
		// Sections are tested in the order operations, colours, display. For example, with origin
		// y = 400 the probe is (20, 450); if operations spans 0–380 and display spans 380–700, the
		// display section is picked.
		if(operationRect.contains(pw)){
			sourceComposite =  operationPanel;
			operationPanel.setData(stateKey, Integer.valueOf(2));
			// communal is told which section now contains the probe, after that section has been
			// given state 2.
			communal.onPanelCreated(this, operationPanel);
		}else if (colorRect.contains(pw)) {
			sourceComposite =  colorPanel;
			colorPanel.setData(stateKey, Integer.valueOf(2));
			communal.onPanelCreated(this, colorPanel);
		}else if (showRect.contains(pw)) {
			sourceComposite =  showPanel;
			showPanel.setData(stateKey, Integer.valueOf(2));
			communal.onPanelCreated(this, showPanel);
		}
		// When the probe falls between sections, no state changes and nothing is redrawn.
		if(sourceComposite  != null){
			if(!sourceComposite.equals(operationPanel)){
				operationPanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!sourceComposite.equals(colorPanel)){
				colorPanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!sourceComposite.equals(showPanel)){
				showPanel.setData(stateKey, Integer.valueOf(0));
			}
			// All three are redrawn so the newly selected section and the cleared ones repaint
			// with their new state.
			operationPanel.redraw();
			colorPanel.redraw();
			showPanel.redraw();
		}
	}

	@Override
	public void initExtraUi(Composite sourceComposite){
		// A null target is ignored, so no state changes and no scrolling happens.
		if(sourceComposite == null){
			return;
		}
		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		ScrollBar скроллБар = scrollComposite.getVerticalBar();
		int min = скроллБар.getMinimum();
		int selection = скроллБар.getSelection();
		Rectangle rect = null;
		// Only the three section panels are recognised; any other composite leaves rect null, and
		// nothing changes.
		if(sourceComposite.equals(operationPanel)){
			rect = operationPanel.getBounds();
			operationPanel.setData(stateKey, Integer.valueOf(2));
		}else if(sourceComposite.equals(colorPanel)){
			rect = colorPanel.getBounds();
			colorPanel.setData(stateKey, Integer.valueOf(2));
		}else if(sourceComposite.equals(showPanel)){
			rect = showPanel.getBounds();
			showPanel.setData(stateKey, Integer.valueOf(2));
		}
		if(rect != null){
			if(!sourceComposite.equals(operationPanel)){
				operationPanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!sourceComposite.equals(colorPanel)){
				colorPanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!sourceComposite.equals(showPanel)){
				showPanel.setData(stateKey, Integer.valueOf(0));
			}

			operationPanel.redraw();
			colorPanel.redraw();
			showPanel.redraw();

			// The bar selection becomes the section's top measured from the bar minimum, and the
			// origin is set 10 px above that top; a section at y = 380 gives origin y = 370.
			int y = rect.y - min;
			скроллБар.setSelection(y);
			Point p = new Point(rect.x, rect.y - 10);
			scrollComposite.setOrigin(p);
		}
	}

	private void buildOperationGroup(final Composite parent) {
		// Inner panel with a one-column grid, so each option below takes its own row.
		final Composite panel = new Composite(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 10;
		gl.verticalSpacing = 10;
		panel.setLayout(gl);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 鼠标悬停提示
		createButton(panel, SWT.CHECK, "a_mose_t", Messages.bar_mousevistip);
		// The phrase option is built only when the auxiliary-input service is enabled; otherwise
		// "a_phras_w" has no widget on this page.
		if(personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_AUXINPUT.name())){
			// 话务辅助推荐
			createButton(panel, SWT.CHECK, "a_phras_w", Messages.bar_comword_enable);
		}
		// 默认选中知识库
		createButton(panel, SWT.CHECK, "a_dcds_e", Messages.bar_dc_stockknowledge);
		// 客户接待（双击对话类型）
		buildDialogInviteGroup(panel);
		// 机器人相关服务任一开通时显示托管选项
		boolean enable = personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_KICPROBOT.name())
				|| personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_SBROBOTPHONE_V2.name())
				|| personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_SMARTANTIBRUSH_INTELLIGENT.name())
				|| personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_KICP_SMARTANTIBRUSH_INTELLIGENT.name())
				;
		// Built only when at least one of the four robot-related services checked above is
		// enabled.
		if(enable){
			// 机器人托管时, 客服发送消息
			Composite tuoguanPanel = new Composite(panel, SWT.NONE);
			GridLayout gl2 = new GridLayout(5, false);
			gl2.marginHeight = 0;
			gl2.marginWidth = 0;
			tuoguanPanel.setLayout(gl2);
			projectGuiUtil.createCLabel(tuoguanPanel, SWT.NONE, "机器人托管时, 客服发送消息：");
			// Both radios share the key "a_robot_deposit_v" and differ by value, "0" to cancel
			// hosting and "1" to keep it.
			final KSButton qxButton = createButton(tuoguanPanel, SWT.RADIO, "a_robot_deposit_v", "取消托管");
			setValueData(qxButton, "0");
			final KSButton bqButton = createButton(tuoguanPanel, SWT.RADIO, "a_robot_deposit_v", "不取消托管");
			setValueData(bqButton, "1");
			// Selecting either radio marks the page dirty so the choice is saved on the next
			// getValue.
			SelectionAdapter listener = new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					Widget w = e.widget; 
					if(w.equals(qxButton)){
						setDirty(true);
					}else if(w.equals(bqButton)){
						setDirty(true);
					}
				}
			};
			qxButton.addSelectionListener(listener);
			bqButton.addSelectionListener(listener);
		}

		// The history choice needs the query privilege plus two services, and is hidden when
		// AF_NEWDIA_2016 is enabled.
		enable = personSetCtrl.memoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_QUERY.name())
				&& personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_RO_REC.name())
				&& personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_VHDDIA.name())
				&& !personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_NEWDIA_2016.name());
		boolean isHistoryAble = personSetCtrl.memoryService.isLoggedIn();

		// Login state and a non-simple version are also required before the history choice is
		// shown.
		if(enable && isHistoryAble && !personSetCtrl.memoryService.isSimpleVersion()){
			// 点击【查看历史】打开：
			buildVersionChoice(panel, "点击【查看历史】打开：", "a_history_v");
		}

		boolean marketStandard = personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_MARKET_STANDARD.name());
		boolean reStat = personSetCtrl.memoryService.hasPrivilege(Privileges.RE_STAT.name());
		boolean afCfsMarket = personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_CFS_MARKET.name());
		boolean afCfsMarketJx = personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_CFS_MARKET_JX.name());

		// The statistics choice needs the standard market service, either CFS market service, the
		// RE_STAT privilege and a non-simple version.
		if(marketStandard && (afCfsMarket || afCfsMarketJx) && reStat && !personSetCtrl.memoryService.isSimpleVersion()){
			// 点击【数据统计】打开：
			buildVersionChoice(panel, "点击【数据统计】打开：", "a_statisical_v");
		}

		// 按钮
		addDefaultButton(panel, new Listener() {

			@Override
			public void handleEvent(Event event) {
				Map<String, Object> defaultMap = (Map) personSetCtrl
						.getDefaultConfigs(getSettingKeys());
				frameUtil.fillValues(panel, defaultMap);
				setDirty(true);
			}
		});
	}

	/**
	 * Adds one labelled row with two radios under configKey, value "1" for the new version and "2"
	 * for the old; either selection marks the page dirty.
	 */
	private void buildVersionChoice(Composite parent, String name, String configKey){
		Composite vPanel = new Composite(parent, SWT.NONE);
		GridLayout gl2 = new GridLayout(5, false);
		gl2.marginHeight = 0;
		gl2.marginWidth = 0;
		vPanel.setLayout(gl2);
		projectGuiUtil.createCLabel(vPanel, SWT.NONE, name);
		// 选择打开 新版 or 旧版
		final KSButton newButton = createButton(vPanel, SWT.RADIO, configKey, "新版");
		setValueData(newButton, "1");
		final KSButton oldButton = createButton(vPanel, SWT.RADIO, configKey, "旧版");
		setValueData(oldButton, "2");

		SelectionAdapter listener = new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				Widget w = e.widget;
				if(w.equals(newButton)){
					setDirty(true);
				}else if(w.equals(oldButton)){
					setDirty(true);
				}
			}
		};
		newButton.addSelectionListener(listener);
		oldButton.addSelectionListener(listener);
	}

	private void buildDialogInviteGroup(final Composite parent) {
		// Direct dialog needs both the privilege and the direct-chat service.
		boolean dialRight = personSetCtrl.memoryService
				.hasPrivilege(Privileges.RE_DIRDIALOG.name())
				&& personSetCtrl.memoryService
				.isServiceEnabled(IncrementServices.AF_OC_DIRCHAT.name());
		boolean inviteRight = personSetCtrl.memoryService

				.hasPrivilege(Privileges.RE_INVITEVISITOR.name());

		// With the 2016 web service enabled, inviting also requires isInviteEnabled; otherwise the
		// privilege alone decides.
		if(personSetCtrl.memoryService
				.isServiceEnabled(IncrementServices.AF_WEB2016.name())){
			boolean inviteWeb2016 = personSetCtrl.memoryService.isInviteEnabled();
			inviteRight = inviteRight && inviteWeb2016;
		}

		boolean forRight = personSetCtrl.memoryService
				.hasPrivilege(Privileges.RE_FORDIALOG.name());

		// With none of the three rights, neither the double-click checkbox nor the mode radios are
		// built.
		if (!(dialRight || inviteRight || forRight)) {
			return;
		}

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl2 = new GridLayout(5, false);
		gl2.marginHeight = 0;
		gl2.marginWidth = 0;
		comp.setLayout(gl2);
		String desc = Messages.bar_dc_dblclick_invite;
		boolean hasChoice = false;
		// With exactly one right, its mode is written straight to "a_dci_v" (1 direct, 0 invite, 2
		// forced) and no radio choice is offered.
		if (dialRight && !inviteRight && !forRight) {
			// 当客服只有直接对话权限时
			desc = Messages.bar_dblclick_dirdialog;
			myDao.updateConfigValue("a_dci_v", "1");
		} else if (!dialRight && inviteRight && !forRight) {
			// 当客服只有邀请对话权限时
			desc = Messages.bar_dblclick_invdialog;
			myDao.updateConfigValue("a_dci_v", "0");
		} else if (!dialRight && !inviteRight && forRight) {
			// 当客服只有强制对话权限时
			desc = Messages.bar_dblclick_fordialog;
			myDao.updateConfigValue("a_dci_v", "2");
		} else {
			// 拥有两种及以上权限时,如果配置值为权限未拥有的值则需要重置,否则采用数据库中的配置值
			hasChoice = true;
			// With two or more rights, a stored mode the agent can no longer use is replaced. An
			// empty stored value is written as "0" and treated as mode 0.
			String dialog = myDao.getStringConfigValue("a_dci_v");
			int mode = 0;
			if (KSUtil.isEmpty(dialog)) {
				myDao.updateConfigValue("a_dci_v", "0");
			} else {
				mode = KSUtil.getInt(dialog);
			}
			// 当没有强制对话权限时配置值为强制对话的重置
			if (!forRight && mode == 2) {
				if (dialRight) {
					myDao.updateConfigValue("a_dci_v", "1");
				} else {
					myDao.updateConfigValue("a_dci_v", "0");
				}
			}
			// 当没有直接对话权限时配置值为直接对话的重置
			else if (!dialRight && mode == 1) {
				if (forRight) {
					myDao.updateConfigValue("a_dci_v", "2");
				} else {
					myDao.updateConfigValue("a_dci_v", "0");
				}
			}
			// 当没有邀请对话权限时配置值为邀请对话的重置
			else if (!inviteRight && mode == 0) {
				if (forRight) {
					myDao.updateConfigValue("a_dci_v", "2");
				} else {
					myDao.updateConfigValue("a_dci_v", "1");
				}
			}
		}
		// The double-click checkbox uses the description chosen above, whichever branch ran.
		createButton(comp, SWT.CHECK, "a_dci_e", desc);
		if (hasChoice) {
			// 双击客户打开打开方式
			projectGuiUtil.createLabel(comp, SWT.NONE,
					Messages.bar_dc_dblclick_invite_label).setFont(swtResources.getFont(
					"微软雅黑", FontResources.f9, SWT.NONE));
			KSButton button = null;
			// Radios are created only for rights held, in the order direct (1), forced (2),
			// invitation (0).
			if (dialRight) {
				button = createButton(comp, SWT.RADIO, "a_dci_v", Messages.dialog_directly);
				setValueData(button, "1");
			}
			if (forRight) {
				button = createButton(comp, SWT.RADIO, "a_dci_v", Messages.dialog_forced);
				setValueData(button, "2");
			}
			if (inviteRight) {
				button = createButton(comp, SWT.RADIO, "a_dci_v", Messages.dialog_invitation);
				setValueData(button, "0");
			}
		}
	}

	private void buildShowGroup(Composite parent) {
		// Display options stacked one per row, with the same margins and spacing as the operations
		// panel.
		final Composite group = new Composite(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 10;
		gl.verticalSpacing = 10;
		group.setLayout(gl);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 访问路径显示设置
		createButton(group, SWT.CHECK, "a_path_a", Messages.bar_accesspath);

		// 未启用2016版时显示
		if(!personSetCtrl.memoryService.isServiceEnabled(IncrementServices.AF_WEB2016.name())){
			// 营销指路标志
			createButton(group, SWT.CHECK, "a_market_e",
					Messages.bar_marketingindex);
		}

		// 对话离开标签显示设置
		createButton(group, SWT.CHECK, "a_dl_re", Messages.bar_dialogleave);

		// 弹窗模式
		String w = Messages.bar_treetypetip;
		String w1 = Messages.bar_treetype0;
		String w2 = Messages.bar_treetype1;
		// The array lists the row label, then text, key and value for each radio; dialog mode
		// offers only values 1 and 3.
		addOptionRow(group, new String[]{w, w1, "odl", String.valueOf(1), w2,
				"odl", String.valueOf(3)});

		// 闪烁反馈
		w = Messages.bar_blinktype;
		w1 = Messages.bar_blink3;
		w2 = Messages.bar_blinkAlways;
		// Blink feedback stores 0 for three blinks and 1 for continuous blinking; the extra name
		// and description arguments are not read by addLabeledChoices.
		addLabeledChoices(group, new String[] {w, w1, "a_dia_w", "0", w2,
				"a_dia_w", "1"}, "a_dia_w", "闪烁3次背景默认");

		// 顾客标记
		w = Messages.bar_wordsign;
		w1 = Messages.bar_centre;
		w2 = Messages.bar_right;
		// Customer mark position stores 1 for centre and 0 for right.
		addOptionRow(group,
				new String[]{w, w1, "a_cl_p", "1", w2, "a_cl_p", "0"});

		//名称显示
		buildNameDisplayGroup(group);
		
		// 按钮
		addDefaultButton(group, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Like the operations default button, this fills only this group from all-key
				// defaults and marks the page dirty.
				Map<String, Object> defaultMap = (Map) personSetCtrl.getDefaultConfigs(getSettingKeys());
				frameUtil.fillValues(group, defaultMap);
				setDirty(true);
			}
		});
	}

	private void addOptionRow(Composite group, String[] keys) {
		// Passes empty name and description, which addLabeledChoices does not use.
		addLabeledChoices(group, keys, "", "");
	}

	private void addLabeledChoices(Composite group, String[] keys, String name, String desc) {
		Composite row = new Composite(group, SWT.NONE);
		row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns: label, two radios and one spare cell.
		GridLayout gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		row.setLayout(gl);
		// keys[0] is the label; keys[1..3] and keys[4..6] are text, config key and value for each
		// radio.
		projectGuiUtil.createLabel(row, SWT.NONE, KSUtil.getString(keys[0]) + "：")
				.setFont(swtResources.getFont("微软雅黑",
						FontResources.f9, SWT.NONE));
		Button b1 = createButton(row, SWT.RADIO, keys[2], keys[1]);
		// Values are stored as Integers through KSUtil.getInt, while setValueData elsewhere is
		// given strings.
		b1.setData(KS.VALUE, Integer.valueOf(KSUtil.getInt(keys[3])));
		Button b2 = createButton(row, SWT.RADIO, keys[5], keys[4]);
		b2.setData(KS.VALUE, Integer.valueOf(KSUtil.getInt(keys[6])));
	}

	private void buildColorGroup(final Composite parent) {
		final Composite group = new Composite(parent, SWT.NONE);
		// Three columns match each colour row: enable checkbox, swatch, preview link.
		GridLayout gl = frameUtil.createGridLayout(3);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 10;
		gl.verticalSpacing = 10;
		group.setLayout(gl);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Each row pairs an enable key ending in "_e" with the colour key the swatch is tagged
		// with.
		addColorRow(group, Messages.bar_dialoguecolour, Messages.bar_dialoguecolourti, "a_dr_bc_e", "a_dr_bc");
		addColorRow(group, Messages.bar_wordback, Messages.bar_wordbackti, "a_cl_bg_e", "a_cl_bg");
		addColorRow(group, Messages.bar_inputback, "", "a_ci_bg_e", "a_ci_bg");

		// 恢复默认
		Composite tipPan = new Composite(group, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// The restore link spans two of the three columns.
		layoutData.horizontalSpan = 2;
		tipPan.setLayoutData(layoutData);
		tipPan.setLayout(new GridLayout(1, false));
		createArrowBtn(tipPan, Messages.base_default, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Only colour defaults are loaded, and only into this group; the page is then
				// marked dirty so they are saved.
				Map<String, Object> defaultMap = (Map) personSetCtrl
						.getDefaultConfigs(getColorKeys());
				loadColors(group, defaultMap);
				setDirty(true);
			}
		});
	}

	private void addColorRow(Composite parent, String text, String tip, String name, final String cname){
		KSButton enableBtn = createButton(parent, SWT.CHECK, name, text);

		// 颜色按钮
		final Label colorButton = projectGuiUtil.createLabel(parent, SWT.BORDER
				| SWT.CENTER);
		// Fixed 30×10 swatch, vertically centred in its row.
		GridData layoutData = new GridData(30, 10);
		layoutData.verticalAlignment = SWT.CENTER;
		colorButton.setLayoutData(layoutData);
		colorButton.setCursor(swtResources.getCursor(KS.HAND));
		if(cname!=null){
			colorButton.setData(KS.NAME, cname);
		}
		// 颜色
		bindColorPicker(enableBtn, colorButton);

		// The row text is passed on so the link can pick the matching preview.
		addColorTipLink(parent, text);
	}
	
	public Combo createFontSizeCombo(Composite parent){
		Combo combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		combo.setToolTipText(Messages.base_fontsize);
		int cnt = 0;
		// Items show "90% " to "175% ", and combo data maps the index string to the raw
		// percentage, so index "2" yields "125".
		for (String item : new String[] { "90", "100", "125", "150", "175" }) {
			combo.add(item + "% ");
			combo.setData("" + cnt, item);
			cnt++;
		}
		return combo;
	}

	private void addColorTipLink(Composite parent, final String text){
		final CLabel colorLink = projectGuiUtil.createCLabelLink(parent, SWT.RIGHT, Messages.bar_clickimage, null);
		colorLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		colorLink.addMouseListener(new MouseClickListener() {
			public void mouseClick(MouseEvent e) {
				// The preview is chosen by matching the row text against three message constants;
				// any other text opens nothing.
				if(Messages.bar_dialoguecolour.equals(text)){
					openPreviewKey(PreviewKeys.PS_MAIN_WINCOLOR.toString());
				}else if(Messages.bar_wordback.equals(text)){
					openPreviewKey(PreviewKeys.PS_MAIN_WORDCOLOR.toString());
				}else if(Messages.bar_inputback.equals(text)){
					openPreviewKey(PreviewKeys.PS_MAIN_INPUTBACK.toString());
				}
			}

			private void openPreviewKey(String previewKey) {
				MainCtrl.getInstance().openPreview(previewKey, getShell());
			}
		});
	}
	
	private void bindColorPicker(final KSButton checkbox, final Label button) {
		button.addMouseListener(new MouseClickListener() {

			public void mouseClick(MouseEvent e) {
				// Any exception from the dialog or colour conversion is caught and ignored.
				try {
					Label l = (Label) e.widget;
					if(l==null){
						return;
					}
					ColorDialog cd = new ColorDialog(l.getShell());
					// The dialog opens preset to the swatch's current background.
					cd.setRGB(l.getBackground().getRGB());
					RGB colorData = cd.open();
					// On OK the colour becomes the background and a hex string in KS.VALUE, and
					// the page is marked dirty; a cancelled dialog returns null and changes
					// neither.
					if (colorData != null) {
						String color = SWTResourceManager.rgbTo16Value(colorData);
						l.setBackground(swtResources.getColor(colorData));
						l.setData(KS.VALUE, color);
						markDirty();
					}
					// The enable checkbox is ticked after the dialog closes, whether a colour was
					// chosen or not.
					if(checkbox!=null){
						checkbox.setSelection(true);
					}
				} catch (Exception e1) {

				}
			}
		});
	}
	
	private void loadColors(Composite parent, Map<String, Object> map) {
		// Depth-first walk: composites are searched further, and leaf controls are handed to
		// applyColorValue.
		Control[] children = parent.getChildren();
		for (Control control : children) {
			if (control instanceof Composite) {
				loadColors((Composite) control, map);
			} else {
				applyColorValue(control, map);
			}
		}
	}
	
	protected Control applyColorValue(Control control, Map<String, Object> map){
		// Controls without a KS.NAME tag are left unchanged.
		Object colorName = control.getData(KS.NAME);
		if(colorName==null || control==null){
			return control;
		}
		Object colorValue = map.get(colorName);
		// Labels take their background from the hex string; Buttons take their selection from the
		// value's string form read through isTrue.
		if (control instanceof Label) {
			String color = KSUtil.getString(colorValue);
			RGB rgb = SWTResourceManager.value16ToRgb(color);
			control.setBackground(swtResources.getColor(rgb));
		} else if (control instanceof Button) {
			((Button) control).setSelection(KSUtil.isTrue(colorValue
					.toString()));
		}
		return control;
	}
	private void saveColors(Composite parent, Map<String, Object> map) {
		// Mirrors loadColors: the same recursive walk, writing values instead of applying them.
		Control[] children = parent.getChildren();
		for (Control control : children) {
			if (control instanceof Composite) {
				saveColors((Composite) control, map);
			} else {
				collectControlValue(control, map);
			}
		}
	}
	
	private void collectControlValue(Control control, Map<String, Object> map){
		String key = (String) control.getData(KS.NAME);
		// Labels save their current background as hex, so a colour set through fill or the picker
		// is saved the same way; Buttons save their selection as a Boolean.
		if (control instanceof Label) {
			Label label = (Label) control;
			if (key != null) {
				map.put(key, SWTResourceManager.rgbTo16Value(label
						.getBackground().getRGB()));
			}
		} else if (control instanceof Button) {
			if (key != null) {
				map.put(key, ((Button) control).getSelection());
			}
		}
	}

	/**
	 * 名称显示
	 */
	private void buildNameDisplayGroup(Composite panel){

		// Four-column row: label followed by three name-display radios sharing the key "a_in_n".
		Composite nameDisplayComp = new Composite(panel, SWT.NONE);
		nameDisplayComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		nameDisplayComp.setLayout(gl);

		projectGuiUtil.createLabel(nameDisplayComp, SWT.NONE, Messages.pc_designation + "：")
		.setFont(swtResources.getFont("微软雅黑",
				FontResources.f9, SWT.NONE));

		//1.姓名
		Button nameButton = createButton(nameDisplayComp, SWT.RADIO, "a_in_n", Messages.pc_name);
		// Values are enum constant names, so the stored string must match one of NAME, NICKNAME or
		// NAMEANDNICK.
		nameButton.setData(KS.VALUE, KSKey.CSSHOWNAME.NAME.name());

		//2.昵称
		Button nickButton = createButton(nameDisplayComp, SWT.RADIO, "a_in_n", Messages.pc_nickname);
		nickButton.setData(KS.VALUE, KSKey.CSSHOWNAME.NICKNAME.name());
		// Nickname is selected while building; initData fills the stored value afterwards.
		nickButton.setSelection(true);

		//3.姓名(昵称)
		Button nameAndNickButton = createButton(nameDisplayComp, SWT.RADIO, "a_in_n", Messages.pc_namenick);
		nameAndNickButton.setData(KS.VALUE, KSKey.CSSHOWNAME.NAMEANDNICK.name());
	}

	/**
	 * Three enable/colour key pairs, matching the three colour rows; used for loading and for
	 * restoring colour defaults.
	 */
	private String[] getColorKeys(){
		return new String[] { "a_dr_bc", "a_cl_bg_e", "a_cl_bg",
				"a_ci_bg", "a_dr_bc_e", "a_ci_bg_e" };
	}

	/**
	 * Keys used for loading the page and for both default buttons; getValue saves whatever the
	 * widgets collect rather than this list.
	 */
	private String[] getSettingKeys(){
		return new String[] { "a_up_e", "a_dl_e", "a_dcds_e",
				"a_dci_e", "a_phras_w", "a_dci_v", "a_cl_p",
				"a_dr_fs", "a_path_a", "a_mose_t", "a_dr_fzall",
				"odl", "a_market_e",
				"a_dl_re", "a_dia_w", "a_in_n", "a_in_n", "a_statisical_v", "a_history_v", "a_robot_deposit_v"};
	}
}
