/*
 * Renders the "main interface" page of the personal advanced settings as a column of checkboxes,
 * radio groups and a font-size combo. Each input is tagged with a "name" data key, and radios also
 * with a "value" key, matching the keys in getSettingKeys. initData reads those keys through
 * personSetCtrl, normalises a few values and fills rootPanel. saveOrUpate collects rootPanel back
 * into a map and saves it. It then compares the saved values with the snapshots taken in initData
 * to decide which parts of the main shell to reload or redraw.
 */
package cn.jalsavel.cs.setup.personset.highsetup;

import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.setup.SetDataBaseImpl;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 个人设置--高级设置-左边导航栏--》主界面设置
 *
 */
public class MainSetting extends SetDataBaseImpl{

	/**
	 * Holds every setting control; initData, saveOrUpate and the restore-defaults handler all fill
	 * or collect through this panel, so it must be created in buildFields first.
	 */
	Composite rootPanel;
	private KSArrowBtn arrowButton;

	//假如左边导航tip字体显示方式有修改，则会刷新
	private Integer treeType;
	/**
	 * Snapshot of "a_market_e" taken in initData; saveOrUpate redraws the dialog lists only when
	 * the newly saved value differs from it.
	 */
	private boolean marketingEnabled;
	/**
	 * Snapshot of "a_dl_re", used by saveOrUpate the same way as marketingEnabled.
	 */
	private boolean dialogLeaveEnabled;

	public MainSetting(Composite parent) {
		super(parent);
	}

	/**
	 * 组装标题界面
	 */
	@Override
	public void buildContent(){
		this.title = Messages.bar_mainsetting;
	}

	/**
	 * 组装内容界面
	 * @param composite
	 */
	@Override
	public void buildFields(Composite composite){
		// Check items and the double-click block add themselves to rootPanel directly, so
		// rootPanel must be assigned before any of the create calls below.
		rootPanel = new Composite(composite, SWT.NONE);
		rootPanel.setLayout(frameUtil.newGridLayout(1));

		Button updateButton = createSimpleCheckItem(Messages.bar_updateprompt_enable);
		setButtonName(updateButton, "a_up_e");

		Button openVisitorPath = createSimpleCheckItem(Messages.bar_accesspath);
		setButtonName(openVisitorPath, "a_path_a");

		Button tip = createSimpleCheckItem(Messages.bar_mousevistip);
		setButtonName(tip, "a_mose_t");

		Button marketing = createSimpleCheckItem(Messages.bar_marketingindex);
		setButtonName(marketing, "a_market_e");

		Button dialogLeaveButton = createSimpleCheckItem(Messages.bar_dialogleave);
		setButtonName(dialogLeaveButton, "a_dl_re");

		// 客服能查看到库存情况
		Button knowledgeButton = createCheckItem(Messages.bar_dc_stockknowledge,Messages.bar_dc_stockknowledge_title);
		setButtonName(knowledgeButton, "a_dcds_e");

		// 双击选项
		createDblClickOptions();

		createTreeTypeOptions(rootPanel);

		createBlinkOptions(rootPanel);


		createAlignOptions(rootPanel);

		createFontOption(rootPanel);

		// 创建按钮
		arrowButton = createArrowButton(rootPanel, Messages.base_default);
		// 绑定事件
		bindArrowListener();
		// 添加数据改变监听控件
		bindModifyListener(rootPanel);
	}


	/**
	 * Shared row spacing for every option row: 15 px side margins, 3 px top, 4 px bottom and no
	 * vertical spacing between stacked children.
	 */
	private void applyCompactMargins(GridLayout layout) {
		layout.marginTop = 3;
		layout.marginBottom = 4;
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.verticalSpacing = 0;
	}
	/**
	 * 绑定恢复默认事件
	 */
	private void bindArrowListener(){
		// 绑定恢复默认事件
		MouseClickListener arrowListener = new MouseClickListener() {

			@Override
			public void mouseClick(MouseEvent e) {
				// Refills rootPanel with server-side defaults for exactly the keys this page owns,
				// then calls refreshDialogState so any state tied to the new values follows the
				// filled controls.
				if(e.getSource() == arrowButton){
					Map<String, Object> dataMap = (Map) personSetCtrl.getDefaultConfigs(getSettingKeys());
					ResourceUiInterface.frameUtil.fillValues(rootPanel, dataMap);
					refreshDialogState();
				}
			}
		};

		arrowButton.addMouseListener(arrowListener);
	}
	
	private void createBlinkOptions(Composite parent){
		// 创建控件容器
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(3, false);
		applyCompactMargins(layout);
		comp.setLayout(layout);

		projectGuiUtil.createLabel(comp, SWT.NONE, Messages.bar_blinktype+"：");

		// Both radios share the name "a_dia_w" and differ only by their string "value" ("0" or
		// "1"); initData falls back to "0" when the stored value is empty.
		Button iconBlinkingBtn = projectGuiUtil.createButton(comp, SWT.RADIO, Messages.bar_blink3, null);
		iconBlinkingBtn.setData("name", "a_dia_w");
		iconBlinkingBtn.setData("value", "0");

		Button titleLightingBtn = projectGuiUtil.createButton(comp, SWT.RADIO, Messages.bar_blinkAlways, null);
		titleLightingBtn.setData("name", "a_dia_w");
		titleLightingBtn.setData("value", "1");
	}

	private void createAlignOptions(Composite parent){
		// 创建控件容器
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(3, false);
		applyCompactMargins(layout);
		comp.setLayout(layout);

		projectGuiUtil.createLabel(comp, SWT.NONE, Messages.bar_wordsign+"：");

		// The first radio shown (centre) carries value "1" and the second (right) carries "0", so
		// the on-screen order is the reverse of the numeric order.
		Button centreBtn = projectGuiUtil.createButton(comp, SWT.RADIO, Messages.bar_centre, null);
		centreBtn.setData("name", "a_cl_p");
		centreBtn.setData("value", "1");

		Button rightBtn = projectGuiUtil.createButton(comp, SWT.RADIO, Messages.bar_right, null);
		rightBtn.setData("name", "a_cl_p");
		rightBtn.setData("value", "0");
	}
	
	
	private void createTreeTypeOptions(Composite parent){
		// 创建控件容器
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(4, false);
		applyCompactMargins(layout);
		comp.setLayout(layout);

		projectGuiUtil.createLabel(comp, SWT.NONE, Messages.bar_treetypetip+"：");

		Button simpleBtn = projectGuiUtil.createButton(comp, SWT.RADIO, Messages.bar_treetype0, null);
		simpleBtn.setData("name", "odl");
		// Unlike the other radio groups, these values are Integers (1 and 3), which matches
		// initData comparing "odl" as an Integer and mapping a stored 2 to 1.
		simpleBtn.setData("value", 1);

		Button normalBtn = projectGuiUtil.createButton(comp, SWT.RADIO, Messages.bar_treetype1, null);
		normalBtn.setData("name", "odl");
		normalBtn.setData("value", 3);
    }
	
	
	
	/**
	 * Returns null and builds nothing unless at least one double-click action is available. Direct
	 * reception needs the RE_DIRDIALOG privilege plus AF_OC_DIRCHAT reported as blocked. Invite
	 * needs RE_INVITEVISITOR, and when AF_WEB2016 is reported as blocked it also needs
	 * isInviteEnabled. The caller ignores the returned composite.
	 */
	private Composite createDblClickOptions(){
		PersonSetCtrl pset = PersonSetCtrl.getInstance();
		boolean isRuleRegexVisitor = pset.memoryService.hasPrivilege(Privileges.RE_DIRDIALOG.name());
		boolean isSupportDirectInvitation = isRuleRegexVisitor && pset.memoryService.isVisitorBlocked(IncrementServices.AF_OC_DIRCHAT.name());
		boolean isSupportInvite = pset.memoryService.hasPrivilege(Privileges.RE_INVITEVISITOR.name());

		if(pset.memoryService.isVisitorBlocked(IncrementServices.AF_WEB2016.name())){
			// 接待客人 && 产品支持
			boolean  b = pset.memoryService.isInviteEnabled();
			isSupportInvite = isSupportInvite && b;
		}
		// isSupportDirectInvitation already includes isRuleRegexVisitor, so "direct" here is true
		// exactly when isSupportDirectInvitation is true.
		if(!(isRuleRegexVisitor && isSupportDirectInvitation) && !isSupportInvite){
			return null;
		}

		// 创建控件容器
		Composite comp = new Composite(rootPanel, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		applyCompactMargins(layout);
		comp.setLayout(layout);

		String text = Messages.bar_dc_dblclick_invite;
		// Chooses the checkbox label by case. Direct only gives bar_dblclick_dirdialog, invite
		// only gives bar_dblclick_invdialog, and both keep bar_dc_dblclick_invite.
		if((isRuleRegexVisitor && isSupportDirectInvitation) && !isSupportInvite){
			text = Messages.bar_dblclick_dirdialog;
		}else if(!(isRuleRegexVisitor && isSupportDirectInvitation) && isSupportInvite){
			text = Messages.bar_dblclick_invdialog;
		}
		//开启或关闭双击选项
		Button typeCheck = projectGuiUtil.createButton(comp, SWT.CHECK);
		typeCheck.setText(text);
		setButtonName(typeCheck, "a_dci_e");

		//当直接接待和邀请同时开启的证明出现选项
		if((isRuleRegexVisitor && isSupportDirectInvitation) && isSupportInvite){
			//说明
			projectGuiUtil.createLabel(comp, SWT.NONE, Messages.bar_dc_dblclick_invite_label);

			//邀请
			Button invitationBtn = projectGuiUtil.createButton(comp, SWT.RADIO);
			invitationBtn.setText(Messages.dialog_invitation);
			setButtonName(invitationBtn, "a_dci_v");
			setButtonValue(invitationBtn, "0");//dci_v 0-邀请 1-直接

			//直接接待
			Button directlyBtn = projectGuiUtil.createButton(comp, SWT.RADIO);
			directlyBtn.setText(Messages.dialog_directly);
			setButtonName(directlyBtn, "a_dci_v");
			setButtonValue(directlyBtn, "1");//dci_v 0-邀请 1-直接

		}

		return comp;
	}

	private void createFontOption(Composite parent){
		// 创建控件容器
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		applyCompactMargins(layout);
		comp.setLayout(layout);

		projectGuiUtil.createLabel(comp, SWT.NONE, Messages.bar_dialoguefont+"：");
		Combo font = createFontSizeCombo(comp);
		font.setData("name", "a_dr_fs");
	}

	private Button createSimpleCheckItem(String buttonText) {
		return createCheckItem(buttonText, null);
	}
	
	
	/**
	 * Each item gets its own one-column composite on rootPanel. Only the update-prompt item (the
	 * first one built) gets a 10 px top margin; the rest get a 2 px marginHeight. A non-empty desc
	 * adds a grey read-only text under the checkbox, indented 15 px and wrapped at a 400 px width
	 * hint.
	 */
	private Button createCheckItem(String buttonText, String desc) {
		Composite compB = new Composite(rootPanel, SWT.NONE);
		GridLayout layoutB = createGridLayout(1);
		applyCompactMargins(layoutB);
		if (Messages.bar_updateprompt_enable.equals(buttonText)) {
			layoutB.marginTop = 10;
		} else {
			layoutB.marginHeight = 2;
		}
		compB.setLayout(layoutB);
		Button btn = projectGuiUtil.createButton(compB, SWT.CHECK);
		btn.setText(buttonText);//按钮

		if (KSUtil.isNotEmpty(desc)) {
			Composite descComp = new Composite(compB, SWT.NONE);
			GridLayout descLayout = frameUtil.newGridLayout(1);
			descLayout.marginLeft = 15;
			
			descComp.setLayout(descLayout);
			GridData labelData = (GridData) projectGuiUtil.createStyledText(descComp, SWT.READ_ONLY, desc, 0, 2, 4, R.color_gray8)
					.getLayoutData();
			labelData.horizontalSpan = 4;
			labelData.verticalIndent = 2;
			labelData.widthHint = 400;
		}
		return btn;
	}

	/**
	 * Only Button controls are tagged; for any other Control both helpers do nothing.
	 */
	private void setButtonValue(Control btn, String value){
		if(btn instanceof Button){
			btn.setData("value", value);
		}
	}


	private void setButtonName(Control btn, String name){
		if(btn instanceof Button){
			btn.setData("name", name);
		}
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// Filtering is switched off while the stored values are loaded into the controls and
		// switched back on after fillValues.
		updateDialogFilter(false);
		Map<String, Object> data = personSetCtrl.getConfigValues(getSettingKeys());
		
		treeType = KSUtil.getInteger(data.get("odl"));
		
		// A stored tree type of 2 has no radio of its own, so it is shown and later compared as 1.
		// For example, if the stored value is 2 and the user saves without touching the radios,
		// treeType and the saved value are both 1, so no list reload happens.
		if(treeType.intValue() == 2){
			treeType = 1;
			data.put("odl", treeType);
		}

		Object blinkValue = data.get("a_dia_w");
		// Null or empty blink settings default to "0", which selects the first blink radio.
		if(blinkValue == null || "".equals(blinkValue)){
			data.put("a_dia_w", "0");
		}

		Object nameValue = data.get("a_in_n");
		if(nameValue == null || "".equals(nameValue)){
			// "a_in_n" defaults to the NICKNAME constant's name when nothing is stored.
			data.put("a_in_n", KSKey.CSSHOWNAME.NICKNAME.name()); //初始化显示昵称
		}

		marketingEnabled = KSUtil.getBoolean(KSUtil.getString(data.get("a_market_e")));
		dialogLeaveEnabled = KSUtil.getBoolean(KSUtil.getString(data.get("a_dl_re")));
		frameUtil.fillValues(rootPanel, data);
		updateDialogFilter(true);
	}

	/**
	 * 保存
	 */
	@Override
	public boolean saveOrUpate(){
		// The map is built only from what collectValues finds on rootPanel, so keys without a
		// control on the page are not part of this save.
		Map<String, Object> dataMap  = new HashMap<>();
		frameUtil.collectValues(rootPanel, dataMap );
		personSetCtrl.saveConfigValues(rootPanel.getShell(), dataMap);
		
		Integer newTreeType = KSUtil.getInteger(dataMap.get("odl"));
		KSVerShell verShell = MainCtrl.getInstance().getMainShell();
		
		// Reloads the left tree only when the tree type really changed and the main shell exists;
		// the snapshot is updated only when that reload runs.
		if(!NumberUtils.isEqualsInt(treeType, newTreeType) && verShell != null){
			verShell.getKsDialogList().loadListMode();//刷新左边的树形菜单
			treeType = newTreeType;
		}
		
		Boolean market = KSUtil.getBoolean(KSUtil.getString(dataMap.get("a_market_e")));
		// Market and leave changes each trigger redrawLists separately, so toggling both in one
		// save redraws twice.
		if(marketingEnabled != market.booleanValue() && verShell != null) {
			verShell.getKsDialogList().redrawLists();
			marketingEnabled = market;
		}

		Boolean leave = KSUtil.getBoolean(KSUtil.getString(dataMap.get("a_dl_re")));
		if(dialogLeaveEnabled != leave.booleanValue() && verShell != null) {
			verShell.getKsDialogList().redrawLists();
			dialogLeaveEnabled = leave;
		}

		// Runs on every save with a main shell, regardless of which values changed; the micro
		// message view is optional and is skipped when null.
		if(verShell != null){
			verShell.refresPanel();
			verShell.getKsMessage().onToolBarChanged();
			KSMicroMessage microMessage = verShell.getMicroMessage();
			if(microMessage != null){
				microMessage.onToolBarChanged();
			}
		}

		// Always reports success; failures inside saveConfigValues are not reflected here.
		return true;
	}
	
	
	/**
	 * Keys passed both to getConfigValues and getDefaultConfigs, so restoring defaults and initial
	 * loading cover the same set, including "a_dl_e" and "a_in_n", which have no input on this
	 * page.
	 */
	private String[] getSettingKeys(){
		return  new String[]{
				"a_up_e", //更新提示
				"a_dl_e",
				"a_dcds_e",
				// 双击提示
				"a_dci_e",//双击开关打开或关闭
				"a_dci_v",// 0-邀请 1-直接  双击操作
				"a_cl_p",
				"a_dr_fs", //会话字体大小
				"a_path_a",
				"a_mose_t", //鼠标滑动提示
				"odl",
				"a_market_e",
				"a_dl_re",
				"a_dia_w",//未读新消息提示
				"a_in_n"//接入访客--昵称、姓名、网名
		};
	}



	/**
	 * 下拉框初始化
	 * @param parent
	 * @return
	 */
	public Combo createFontSizeCombo(Composite parent){
		// Items read "14 px" through "36 px", and combo data maps each item index to its bare
		// size. For example, key "3" holds "24". A read-only style means only these five values
		// can be picked.
		Combo combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		combo.setToolTipText(Messages.base_fontsize);
		int[] fontSizes = new int[]{14, 16, 18, 24, 36};
		int i = 0;
		for (int fontSize : fontSizes) {
			combo.add(fontSize + " px");
			combo.setData(i + "", fontSize + "");
			i++;
		}
		return combo;
	}

}
