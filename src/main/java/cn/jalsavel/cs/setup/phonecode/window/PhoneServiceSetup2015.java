/*
 * Builds the page of the code-generation window where, per language, the user picks how chats are
 * assigned: to the switchboard, to a chat group, or to a single agent, plus a backup group.
 * initLayout makes a header with a breadcrumb and a language combo, then a scrolled area;
 * createContent builds the one section and calls initData, which loads this code's language config
 * list from the server. applyLangConfigs picks or creates the list entry for the chosen language
 * and pushes it into the controls. validateAndBind writes the controls back into that entry. That
 * runs before each language switch and when getValue is called. The list langCfgForms and its
 * current entry langCfgForm are the shared state every step reads or writes.
 */
package cn.jalsavel.cs.setup.phonecode.window;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeServiceGroup;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.setup.servicemanage.ServiceGroupingEdite;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode.GcCustomerForm;
import cn.jalsavel.web.form.generatecode.GcGroupForm;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode3.GcMbCwLangCfgForm;
import cn.jalsavel.web.form.managecenter.McCustomerGroupingForm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 手机聊天代码的“延时设置”界面（2015版）。
 */
public class PhoneServiceSetup2015 extends ClientPanel2015 {

	// 保存Ctrl的引用。
	private AutoAssignCtrl autoAssignCtrl;

	// 保存代码生成窗口的引用。
	private GenerateCodeShell generateCodeShell;
	
	// 保存"代码生成"页面控制层的引用。
	private GenerateCodeCtrl generateCodeCtrl;

	// 呼叫中心栏目面板。
	private Composite callingCenterPanel;

	// 当前位置。
	private CLabel nowPlaceLabel;

	// 设置语言。
	private Label languageLabel;

	// 语言列表。
	private Combo languageCombo;

	// 数据源。
	private Gc2BasicCfgForm basicCfgForm;

	// 数据源。
	private GcMbCwLangCfgForm langCfgForm;

	// 数据源。
	private List<GcMbCwLangCfgForm> langCfgForms;

	private Control[] formControls, extraControls;

	private Control[] bodyControls;

	// 所属客服：交换机单选按钮。
	private Button switchboardRadio;

	// 所属客服：单个客服单选按钮。
	private Button singleServerRadio;

	// 所属客服：指定聊天分组单选按钮。
	private Button groupRadio, fallbackRadio;

	// 自动分配：单个客服下拉单。
	private Combo respCsCombo;

	// 高级设置：显示客服分组列表 选择框。YES按钮。
	private Button showGroupsYesButton;

	// 高级设置：显示客服分组列表 选择框。No按钮。
	private Button showGroupsNoButton;

	// 服务分组对象。
	private GenerateCodeServiceGroup serviceGroupPanel;

	// 分组提示文案。
	private Label groupHintLabel = null;

	// 分组详情布局对象。
	private Composite groupDetailPanel = null;

	// 选择分组。
	private Label selectGroupLabel;

	// 指定聊天分组布局对象。
	private Composite groupSectionPanel;

	// 是否有服务分组的功能权限。
	private boolean groupAdvisoryEnabled;

	// 客服分组ctrl函数
	private ServiceManageCtrl serviceManageCtrl;

	/**
	 * 构造函数。
	 * @param parent
	 * @param style
	 */
	public PhoneServiceSetup2015(Composite parent, int style, AutoAssignCtrl autoAssignCtrl, GenerateCodeShell generateCodeAction2015) {
		super(parent, style);
		this.autoAssignCtrl = autoAssignCtrl;
		this.generateCodeShell = generateCodeAction2015;
		// The shell's controller is cached here; buildRespPanel uses it to load the backup group
		// list, so the shell passed in must already have its controller.
		this.generateCodeCtrl=generateCodeAction2015.getController();
	}

	/**
	 * 初始化布局。
	 */
	@Override
	public void initLayout() {
		// One column: the header row first, then the scroll container beneath it.
		this.setLayout(frameUtil.createGridLayout(1));// 根一个组件。

		// 创建头部组件。
		Composite topComposite = new Composite(this, 536870912);
		// The header is a grey strip fixed at 33 pixels high, with 15-pixel side margins.
		topComposite.setBackground(swtResources.getColor(R.color_grayf4));
		GridData topCompositeOfGD = new GridData(GridData.FILL_HORIZONTAL);
		topCompositeOfGD.heightHint = 33;
		topComposite.setLayoutData(topCompositeOfGD);
		// Four columns hold, in one row, the static label, the breadcrumb CLabel, the language
		// label and the language combo created below.
		GridLayout topCompositeOfGL = new GridLayout(4, false);
		topCompositeOfGL.marginLeft = 15;
		topCompositeOfGL.marginRight = 15;
		topComposite.setLayout(topCompositeOfGL);

		// 创建组件。
		projectGuiUtil.createLabel(topComposite, SWT.NONE, Messages.code_nowplace + "：");
		// Starts with placeholder text; initData replaces it with the "tab > code name > delayed
		// set" path.
		nowPlaceLabel = projectGuiUtil.createCLabel(topComposite, SWT.NONE, Messages.code_nowplace + "：");
		nowPlaceLabel.setForeground(swtResources.getColor(R.color_gray72));
		nowPlaceLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		languageLabel = projectGuiUtil.createLabel(topComposite, SWT.NONE, Messages.base_language + "：");
		languageLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		// The combo's current value is the key applyLangConfigs matches against each form's
		// languageType, and the language given to new groups.
		languageCombo = frameUtil.createLanguageCombo(topComposite, null);
		languageCombo.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));

		// 添加滚动容器。
		scrollComposite = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
		// contentComposite is the root that applyLangConfigs fills and validateAndBind reads, so
		// every bound control must live under it.
		scrollComposite.setContentLayoutData(new GridData(GridData.FILL_BOTH));
		contentComposite = scrollComposite.getContent();
		GridLayout contentCompositeOfGL = frameUtil.createGridLayout(1);
		contentCompositeOfGL.marginTop = 10;
		contentCompositeOfGL.marginLeft = 14;
		contentCompositeOfGL.marginRight = 14;
		contentCompositeOfGL.marginBottom = 50;
		// The 30-pixel vertical spacing separates sections in the scrolled content.
		contentCompositeOfGL.verticalSpacing = 30;
		contentComposite.setLayout(contentCompositeOfGL);

		//添加监听。
		final ScrolledComposite scrolledComposite = scrollComposite.getScrolledComposite();

		// 创建内容。
		createContent(contentComposite);

		//添加滚动条监听。
		scrolledComposite.getVerticalBar().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Each move of the vertical scroll bar goes to onScroll, which re-checks whether
				// the section is under the top of the view. The listener is added only after
				// createContent has built the section that onScroll reads.
				onScroll(event);
			}
		});

		// 添加语言监听。
		this.addLanguageListener();

	}

	/**
	 * 添加语言监听。
	 */
	private void addLanguageListener() {
		// selectedIndex remembers the last language index that passed validation, so a rejected
		// switch can put the combo back. It starts at 0: if the first switch, say from index 0 to
		// 2, fails validation, the combo returns to 0. On success it becomes 2.
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			private int selectedIndex;

			public void widgetSelected(SelectionEvent event) {
				Widget widget = event.widget;

				// Only languageCombo registers this adapter; the check keeps any other widget from
				// running the switch logic.
				if (widget.equals(languageCombo)) {// 当前语言改变事件。
					final Combo combo = (Combo) widget;
					// 先保存数据
					if (!validateAndBind()) {
						// The combo has already changed its selection when this runs, so
						// cancelling the event alone would not undo it. select(selectedIndex)
						// restores the old language, and the user's edits stay in the controls.
						event.doit = false;
						combo.select(selectedIndex);
						return;
					}
					// Order matters here. validateAndBind has just saved the controls into
					// langCfgForm, which still holds the old language's entry. Only after that
					// does applyLangConfigs point langCfgForm at the new language. Swapping the
					// two would write the old values into the new language's entry.
					selectedIndex = combo.getSelectionIndex();
					// 切换语言
					applyLangConfigs(langCfgForms);
				}

			}

		};
		languageCombo.addSelectionListener(selectionAdapter);
	}

	/**
	 * 创建内容。
	 * @param parent
	 */
	@Override
	public void createContent(Composite parent) {
		// 创建各个面板。
		int index = 0;
		// createSectionPanel gets the running index; this page builds just this one section, and
		// the post-increment leaves room for more.
		callingCenterPanel = this.createSectionPanel(parent, Messages.code_callingcenter, index++);
		this.buildRespPanel(callingCenterPanel);//构建"所属客服"部分

		// 设置状态。
		callingCenterPanel.setData(stateKey, Integer.valueOf(2));

		//创建后置空白部分
		int afterTotalHeight = communal.getBounds().height - 180 - callingCenterPanel.computeSize(-1, -1).y;
		if (afterTotalHeight > 0) {
			Composite afterHalfPanel = new Composite(parent, SWT.NONE);
			GridData afterHalfPanelGD = new GridData(GridData.FILL_HORIZONTAL);
			afterHalfPanelGD.heightHint = afterTotalHeight;
			afterHalfPanel.setLayoutData(afterHalfPanelGD);
		}

		// 预初始化。
		this.onPreInit();

		// 初始化数据。
		this.initData();

		//绑定监听。
		this.bindModifyListener(parent);

	}

	/**
	 * 预初始化（空实现）。
	 */
	private void onPreInit() {
	}

	/**
	 * 初始化数据。
	 */
	@Override
	public void initData() {
		try {
			// 获取当前选中的代码项。
			Composite sitemInnerSelected = this.generateCodeShell.getSelectedCodeItem();
			// With no code item selected there is nothing to edit; the user is told and no data
			// request is sent.
			if (sitemInnerSelected == null) {
				KSPromptDialog.showMessage(communal, Messages.err_gc_noinitdata, true);
				return;
			}

			// 获取数据。
			basicCfgForm = (Gc2BasicCfgForm) sitemInnerSelected.getData("value");
			if (basicCfgForm == null) {
				KSPromptDialog.showMessage(communal, Messages.err_gc_noinitdata, true);
				return;
			}

		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}

		// Builds the breadcrumb from the shell's current tab name, the code's name and the
		// delayed-set label, joined by " > ".
		StringBuilder sb = new StringBuilder(generateCodeShell.getCurrentTab());
		sb.append(" > ").append(basicCfgForm.getCodeName()).append(" > ").append(Messages.pcwin_delayedset);
		nowPlaceLabel.setText(sb.toString());

		// The server query is keyed by the panel type name and this code's id.
		Map<String, Object> conditionMap = new HashMap<>();
		conditionMap.put("panelType", OcConstant.Gc2015SetParams.MCRESPCFG.name());
		conditionMap.put("codeId", basicCfgForm.getCodeId());

		communal.setProgressVisible(true);
		autoAssignCtrl.loadServerData("nv2015_gc_queryByPanel", conditionMap, new KsCommCommandImpl(communal) {

			@Override
			public void onSuccess(Object value) {
				PrintInfoUtil.print("  bean: " + value);
				// 设置表单数据。
				langCfgForms = (List<GcMbCwLangCfgForm>) value;
				applyLangConfigs(langCfgForms);

				// 刷新脏状态。
				setDirty(false);
			}
		});

		// Fires the switchboard radio's listener right away, so the group and single-agent
		// sub-panels start hidden while data loads. applyLangConfigs later re-selects the radio
		// from the saved respType. setSelection alone would not do this, because SWT does not send
		// Selection events for programmatic changes.
		SWTUtil.doSwtEvent(switchboardRadio, SWT.Selection);
	}

	/**
	 * 显示语言配置。
	 * @param langCfgForms
	 */
	private void applyLangConfigs(List<GcMbCwLangCfgForm> langCfgForms) {
		// A null list means the server data has not arrived yet, for example when the language
		// changes during loading; then nothing is filled.
		if (langCfgForms == null) {
			return;
		}

		// 获取选择。
		String selectedLanguage = KSUtil.getString(SWTUtil.getComboValue(languageCombo));

		// 遍历获取指定语言的表单。
		langCfgForm = null;
		// A linear search for the entry whose languageType equals the combo's value; a null combo
		// value matches no entry.
		for (GcMbCwLangCfgForm langCfgForm2 : langCfgForms) {
			String languageType = langCfgForm2.getLanguageType();
			if (selectedLanguage != null && selectedLanguage.equals(languageType)) {
				langCfgForm = langCfgForm2;
				break;
			}
		}
		// When no entry matches, a new form tagged with the selected language is appended to the
		// shared list, so getValue will send it as well.
		if (langCfgForm == null) {// 如果不存在，自己创建
			langCfgForm = new GcMbCwLangCfgForm();
			langCfgForm.setLanguageType(selectedLanguage);
			langCfgForms.add(langCfgForm);
		}

		// 绑定表单。
		Map<String, Object> bean2Map = KSUtil.setBean2Map(langCfgForm);
		frameUtil.fillControls(contentComposite, bean2Map);

		// 进一步处理。
		SWTUtil.doSwtEvent(showGroupsYesButton, SWT.Selection);
		SWTUtil.doSwtEvent(showGroupsNoButton, SWT.Selection);
		// The fill does not run the radio listeners, so the radios and their sub-panels are set
		// explicitly from the saved value.
		selectRespType(langCfgForm.getRespType());

		// If the controller already holds group data, the groups refresh at once. Otherwise a
		// background Job queries the customers for the selected site.
		GenerateCodeCtrl controller = generateCodeShell.getController();
		Map<String, Object> cachedGroupData = controller.getCachedGroupData();
		if (cachedGroupData == null) {
			// 建立后台线程。
			final Integer groupId = generateCodeShell.getSelectedSiteId();
			new Job("showcustomer") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// 查询客服数据。
						final Map<String, Object> result = controller.queryGroupCustomers(groupId);
						if (result != null) {
							// SWT widgets may only be touched on the UI thread, so the result is
							// passed back with asyncExec. A null result updates nothing.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									updateServiceGroups(result, selectedLanguage);
								}
							});
						}
					} catch (final Exception e) {
						PrintInfoUtil.print(e);
						// Errors are logged, then shown in a dialog on the UI thread. The Job
						// still returns OK, so a failure surfaces only through that dialog.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								KSPromptDialog.showExceptionDefault(getShell(), e);
							}
						});
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		} else {
			// 存在，直接刷服务分组。
			updateServiceGroups(cachedGroupData, selectedLanguage);
		}
	}

	/**
	 * 服务分组查到数据之后,执行该方法
	 * @param result 后台返回的结果集
	 * @param selectedLanguage
	 */
	private void updateServiceGroups(Map<String, Object> result, final String selectedLanguage) {
		// 显示客服分组列表。
		if (serviceGroupPanel != null) {
			// The saved respGroup string is split on "_". This is the same separator
			// validateAndBind uses when it rebuilds the string with buildGroupString.
			serviceGroupPanel.parseGroupSpec(langCfgForm.getRespGroup(), "_").setLanguageType(selectedLanguage).reset();
		}

		//绑定列表
		if (respCsCombo != null && !respCsCombo.isDisposed() && respCsCombo.getItemCount() < 1) {
			fillCustomerCombo((List<GcCustomerForm>) result.get("customers"));
		}
	}

	/**
	 * 填充收集信息-客服下拉列表
	 */
	private void fillCustomerCombo(List<GcCustomerForm> customers) {
		// A null or empty list leaves the combo empty.
		if (customers == null || customers.size() < 1) {
			return;
		}
		// Duplicate customer ids are skipped. idx counts only the items actually added, so data
		// key idx always matches the combo position. Ids [7, 7, 9] give items 0→7 and 1→9, and the
		// item whose id equals the form's respCs is selected.
		Set<Integer> customerIds = new HashSet<>();
		int idx =0;
		for (int i = 0; i <customers.size(); i++) {
			GcCustomerForm customerForm = customers.get(i);
			if (!customerIds.contains(customerForm.getCustomerId())) {
				customerIds.add(customerForm.getCustomerId());
				respCsCombo.add(frameUtil.getCustomerName(customerForm.getCustomerId()));
				respCsCombo.setData(idx + "", customerForm.getCustomerId());
				if (customerForm.getCustomerId().equals(langCfgForm.getRespCs())) {
					respCsCombo.select(idx);
				}
				
				idx++;
			}
		}
		
	}

	/**
	 * 选择类型。
	 * @param respType
	 */
	private void selectRespType(Integer respType) {
		// The values match createRespRadio's data: null or -1 is the switchboard, 0 is the chat
		// group, and any other value is the single agent (radio value 1). The null case makes the
		// switchboard the default for a new form.
		if (respType == null || respType == -1) {//交换机 没选择，默认就是交换机
			// 所属客服-交换机。
			switchboardRadio.setSelection(true);

			// 所属客服-指定聊天分组。
			if (groupRadio != null) {
				groupRadio.setSelection(false);
			}

			//所属客服-单个客服，选择框
			singleServerRadio.setSelection(false);
			// Each branch sets all three radios itself, then fires the chosen one's Selection so
			// its listener shows the matching sub-panel.
			SWTUtil.doSwtEvent(switchboardRadio, SWT.Selection);
		} else {
			if (respType == 0) {//指定聊天分组
				// 所属客服-交换机。
				switchboardRadio.setSelection(false);

				// 所属客服-指定聊天分组。
				if (groupRadio != null) {
					groupRadio.setSelection(true);
				}

				//所属客服-单个客服，选择框
				singleServerRadio.setSelection(false);
				SWTUtil.doSwtEvent(groupRadio, SWT.Selection);
			} else {
				// 所属客服-交换机。
				switchboardRadio.setSelection(false);

				// 所属客服-指定聊天分组。
				if (groupRadio != null) {
					groupRadio.setSelection(false);
				}

				//所属客服-单个客服，选择框
				singleServerRadio.setSelection(true);
				SWTUtil.doSwtEvent(singleServerRadio, SWT.Selection);
			}
		}
	}

	/**
	 * 获取值。
	 */
	@Override
	public Map<String, Object> getValue(boolean arg0) {
		// Before the layout has been built there is nothing to read, so null is returned.
		if (contentComposite == null) {
			return null;
		}

		boolean isDirty = this.isDirty();
		// The results by case: not dirty gives null. Dirty with arg0 true gives {validate: false}
		// without validating. Dirty with arg0 false gives the codeId plus the full list when
		// validation passes, or {validate: true} when it fails.
		if (arg0 && isDirty) {
			Map<String, Object> result = new HashMap<>();
			result.put("validate", false);
			return result;
		}

		// 如果是脏的。
		if (isDirty) {
			// 校验并绑定表单数据。
			if (this.validateAndBind()) {
				Map<String, Object> result = new HashMap<>();
				result.put("codeId", basicCfgForm.getCodeId());
				// The whole list is returned, every language's entry. Other languages keep the
				// values bound when the user last left them.
				result.put(OcConstant.Gc2015SetParams.MCRESPCFG.name(), langCfgForms);
				return result;
			} else {
				Map<String, Object> result = new HashMap<>();
				result.put("validate", true);
				return result;
			}
		}
		return null;
	}

	/**
	 * 校验并绑定数据。
	 * @return 返回校验是否通过。
	 */
	private boolean validateAndBind() {
		//绑定数据。
		Map<String, Object> map = new HashMap<>();
		// Collects the current values of all named controls under contentComposite into a map
		// keyed by name.
		frameUtil.collectFormData(contentComposite, map);

		// 验证聊天分组。
		if (groupRadio != null && groupRadio.getSelection() && !groupAdvisoryEnabled) {
			if ("".equals(KSUtil.getString(map.get("respColumns")))) {
				KSPromptDialog.showWarning(getShell(), KSValidateDialog.getRequiredMessage(Messages.code_chatnumber));
				// Each failed check notifies communal and scrolls back to the section through
				// initExtraUi before returning false. The form is left untouched.
				communal.onPanelCreated(this, callingCenterPanel);
				this.initExtraUi(callingCenterPanel);
				return false;
			}
		}

		// 验证服务分组。
		if (groupRadio != null && this.serviceGroupPanel.getGroupedTree() != null) {
			if (groupRadio.getSelection()) {
				if (serviceGroupPanel.getGroupString() == null) {
					KSPromptDialog.showWarning(getShell(), KSValidateDialog.getRequiredMessage(Messages.code_showlisting));
					communal.onPanelCreated(this, callingCenterPanel);
					this.initExtraUi(callingCenterPanel);
					return false;
				}
			}
		}

		// 验证单个客服。
		if (singleServerRadio.getSelection() && map.get("respCs") == null) {
			KSPromptDialog.showWarning(getShell(), KSValidateDialog.getRequiredMessage(Messages.auto_selectservice));
			communal.onPanelCreated(this, callingCenterPanel);
			this.initExtraUi(callingCenterPanel);
			return false;
		}

		//绑定到对象。
		SWTUtil.map2Bean(map, langCfgForm);

		//特殊处理 服务分组。
		if (serviceGroupPanel != null) {
			// respGroup is always rebuilt from the group panel, overwriting whatever the map
			// binding put there.
			langCfgForm.setRespGroup(serviceGroupPanel.buildGroupString("_"));
		}
		return true;
	}


	/**
	 * 创建“所属客服”部分布局。
	 * @param parent
	 */
	private void buildRespPanel(Composite parent) {

		//1.创建"所属客服"布局
		KsEnableVisiblePanel respComposite = new KsEnableVisiblePanel(parent, SWT.NONE);
		// Two columns because each radio is followed by its description label. Sub-panels set
		// horizontalSpan 2 to take a full row.
		GridLayout respCompositeOfGL = frameUtil.createGridLayout(2);
		respCompositeOfGL.marginTop = 10;
		respCompositeOfGL.marginLeft = 18;
		respCompositeOfGL.marginRight = 18;
		respCompositeOfGL.marginBottom = 7;
		respCompositeOfGL.horizontalSpacing = 10;
		respCompositeOfGL.verticalSpacing = 5;
		respComposite.setLayout(respCompositeOfGL);
		respComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The switchboard radio has value -1 and is selected by default; creation order sets the
		// order of the rows.
		switchboardRadio = this.createRespRadio(respComposite, Messages.chat_switchboard, Messages.chat_switchboardti, -1);
		switchboardRadio.setSelection(true);

		LocalSourceCtrl sourceCtrl = LocalSourceCtrl.getInstance();
		LocalMemoryService memoryService = sourceCtrl.getMemoryService();
		boolean disGrouping = memoryService.isVisitorBlocked(IncrementServices.AF_OC_DISGROUPING.name());
		// Both flags come from isVisitorBlocked on the memory service. groupAdvisoryEnabled also
		// decides which group layout is built and whether respColumns is checked.
		groupAdvisoryEnabled = memoryService.isVisitorBlocked(IncrementServices.AF_GROUP_ADVISORY.name());
		// There are three outcomes. The flag set gives the simple group panel. Otherwise
		// disGrouping, or AF_OC_DISGROUPING being sellable, gives the panel with options. If
		// neither holds, groupRadio and the group widgets stay null, which is why they are
		// null-checked everywhere.
		if (groupAdvisoryEnabled) {
			buildGroupPanel(respComposite);//归属坐席-指定聊天分组   
		} else if (disGrouping || IncrementServices.AF_OC_DISGROUPING.getIsSell()) {
			buildGroupPanelWithOptions(respComposite);
		}
		// The single-agent radio has value 1.
		singleServerRadio = this.createRespRadio(respComposite, Messages.chat_singleserver, Messages.chat_singleserverti, 1);

		//2.所属客服-单个客服（其父布局只在单个客服Radio被选中后才显示）
		final Composite respCsPanel = new Composite(respComposite, SWT.NONE);
		GridData singleCustomerGD = new GridData();
		singleCustomerGD.horizontalSpan = 2;
		respCsPanel.setLayoutData(singleCustomerGD);
		GridLayout customerCompositeGL = frameUtil.createGridLayout(2);
		customerCompositeGL.marginLeft = 20;
		customerCompositeGL.marginBottom = 10;
		respCsPanel.setLayout(customerCompositeGL);

		// 自动分配：单个客服搜索框。
		projectGuiUtil.createRightLabel(respCsPanel, Messages.auto_selectservice + "：");
		respCsCombo = projectGuiUtil.createCombo(respCsPanel);
		respCsCombo.setData("name", "respCs");
		respCsCombo.setLayoutData(new GridData(110, -1));
		
		// 所设置接待客服均离线/离开时，由该分组进行接待：

		Composite subPnael = new Composite(respComposite, SWT.NONE);
		GridData subPnaelOfGD = new GridData(GridData.FILL_HORIZONTAL);
		subPnaelOfGD.horizontalSpan = 2;
		subPnael.setLayoutData(subPnaelOfGD);
		GridLayout subPnaelOfGL = new GridLayout(2, false);
		subPnaelOfGL.marginWidth = 0;
		subPnael.setLayout(subPnaelOfGL);
		
		createButton(subPnael, SWT.CHECK, "backUpEnable","所设置接待客服均离线/离开时，由该分组进行接待：");
		
		final Combo backUpGroupCombo = projectGuiUtil.createCombo(subPnael);
		GridData data = new GridData(80, -1);
		backUpGroupCombo.setLayoutData(data);
		setNameData(backUpGroupCombo, "backUpGroup");

		// Item 0 is the switchboard, with data -1, and groups follow from index 1, with data keyed
		// by index. For groups A (id 5) and B (id 8) and a saved backUpGroup of 8, B at index 2 is
		// selected. With no match, index 0 is selected. With a null list, index 0 is selected only
		// if the saved value is -1. Load errors are ignored.
		generateCodeCtrl.loadGroupList(new KsCommCommand() {

			@Override
			public void doException(Throwable t) {
			}

			@Override
			public void doCallback(Object value) {
				List<GcGroupForm> groups = (List<GcGroupForm>) value;
				// 添加-指定分组
				backUpGroupCombo.add(Messages.chat_switchboard);
				backUpGroupCombo.setData("0", -1);
				Integer backUpGroupId = null;
				// langCfgForm is still null if this callback arrives before the language data, so
				// no saved backup group is used then.
				if (langCfgForm != null) {
					backUpGroupId = langCfgForm.getBackUpGroup();
				}

				if (groups == null) {
					if (backUpGroupId != null && NumberUtils.isEqualsInt(backUpGroupId, -1)) {
						backUpGroupCombo.select(0);
					}
				} else {
					// 填充分组下拉，并设置选择
					int index = 1;
					int backUpGroupIndex = 0;
					for (GcGroupForm group : groups) {
						Integer groupId = group.getGroupId();
						backUpGroupCombo.add(group.getGroupName());
						backUpGroupCombo.setData(index + "", groupId);
						if (NumberUtils.isEqualsInt(backUpGroupId, groupId)) {
							backUpGroupIndex = index;
						}
						index++;
					}
					backUpGroupCombo.select(backUpGroupIndex);
				}
			}
		});

		// 如果选中某个Radio，则显示该Radio下的子布局panel，隐藏其它类型布局panel。
		SelectionAdapter selectionAdapter = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				Button btn = (Button) event.widget;
				// Switchboard hides every group part and the agent panel. Group shows the group
				// parts and hides the agent panel. Single agent shows only the agent panel. Each
				// group part is null-checked because it exists only when a group builder ran.
				if (btn.equals(switchboardRadio)) {//归属客服-交换机
					if (groupHintLabel != null) {
						groupHintLabel.setVisible(false);
					}
					if (groupDetailPanel != null) {
						groupDetailPanel.setVisible(false);
					}
					if (serviceGroupPanel != null) {
						serviceGroupPanel.setRootVisible(false);
					}
					if (groupSectionPanel != null) {
						groupSectionPanel.setVisible(false);
					}
					//单个客服
					respCsPanel.setVisible(false);
				} else if (btn.equals(groupRadio)) {//归属客服-指定聊天分组
					if (groupHintLabel != null) {
						groupHintLabel.setVisible(true);
					}
					if (groupDetailPanel != null) {
						groupDetailPanel.setVisible(true);
					}
					if (serviceGroupPanel != null) {
						serviceGroupPanel.setRootVisible(true);
					}
					if (groupSectionPanel != null) {
						groupSectionPanel.setVisible(true);
					}
					//单个客服
					respCsPanel.setVisible(false);
				} else if (btn.equals(singleServerRadio)) {//归属客服-单个客服
					if (groupHintLabel != null) {
						groupHintLabel.setVisible(false);
					}
					if (groupDetailPanel != null) {
						groupDetailPanel.setVisible(false);
					}
					if (serviceGroupPanel != null) {
						serviceGroupPanel.setRootVisible(false);
					}
					if (groupSectionPanel != null) {
						groupSectionPanel.setVisible(false);
					}
					//单个客服
					respCsPanel.setVisible(true);
				}
				//更新界面。
				btn.getParent().layout();
				scrollComposite.refreshLayout();
			}
		};
		switchboardRadio.addSelectionListener(selectionAdapter);
		if (groupRadio != null) {
			groupRadio.addSelectionListener(selectionAdapter);
		}
		singleServerRadio.addSelectionListener(selectionAdapter);
	}

	/**
	 * 创建面板。
	 * @param parent
	 */
	private void buildGroupPanel(final KsEnableVisiblePanel parent) {
		//1.指定聊天分组Radio
		groupRadio = this.createRespRadio(parent, Messages.group, Messages.groupti, 0);

		//2.指定聊天分组面板
		groupSectionPanel = new Composite(parent, SWT.NONE);
		GridData groupSectionPanelGD = new GridData(GridData.FILL_HORIZONTAL);
		groupSectionPanelGD.horizontalSpan = 2;
		groupSectionPanel.setLayoutData(groupSectionPanelGD);
		groupSectionPanel.setLayout(new GridLayout(2, false));

		// 显示文案提示。
		projectGuiUtil.createRightLabel(groupSectionPanel, "分组选择提示文案：");
		// In this layout the detail panel holds only the title text and its preview link.
		groupDetailPanel = new Composite(groupSectionPanel, SWT.NONE);
		groupDetailPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout firstGroupGL = frameUtil.createGridLayout(2, false);
		firstGroupGL.horizontalSpacing = 5;
		groupDetailPanel.setLayout(firstGroupGL);

		// 所属客服（指定聊天分组）：显示分组列表的标题。
		final Text respTitle = projectGuiUtil.createText(groupDetailPanel, SWT.BORDER, Integer.valueOf(45), null);
		GridData respTitleOfGD = new GridData();
		respTitleOfGD.widthHint = 300;
		respTitle.setLayoutData(respTitleOfGD);
		// Bound to the form's respTitle property.
		respTitle.setData("name", "respTitle");
		createLinkLabel(groupDetailPanel, Messages.code_servedesign, PreviewKeys.GC_PHONE_NEWGROUPTITLE.toString());

		GridData groupGD = new GridData();
		groupGD.horizontalIndent = 15;
		// 3.添加高级设置(展开)：显示客服分组列表 选择框。
		showGroupsYesButton = this.createButton(groupSectionPanel, SWT.CHECK, "showGroups", "显示服务分组选择");
		// groupGD is finished here with span 2. A new GridData is made for the next label, so the
		// two controls do not share layout data.
		groupGD.horizontalSpan = 2;
		showGroupsYesButton.setLayoutData(groupGD);

		groupGD = new GridData();
		groupGD.horizontalIndent = 12;
		//4.添加"选择分组"Label.
		selectGroupLabel = projectGuiUtil.createLabel(groupSectionPanel, SWT.NONE, Messages.code_selegoure);
		selectGroupLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		selectGroupLabel.setLayoutData(groupGD);
		// Opens the group editor for the current language; when it completes, the group panel
		// reloads its data.
		projectGuiUtil.createLabelLink(groupSectionPanel, "新建客服分组").addMouseListener(new MouseClickListener() {
			//对"新建分组"添加点击监听器
			@Override
			public void mouseClick(MouseEvent mouseevent) {
				McCustomerGroupingForm editeBean = new McCustomerGroupingForm();
				editeBean.setLanguageType(KSUtil.getString(SWTUtil.getComboValue(languageCombo)));
				new ServiceGroupingEdite(getShell(), editeBean, getServiceManageCtrl(), new KsCommCommand() {
					@Override
					public void doException(Throwable t) {
					}

					@Override
					public void doCallback(Object value) {
						if (serviceGroupPanel != null) {
							serviceGroupPanel.reloadData();
						}
					}
				}).open();
			}
		});

		// 5. 聊天分组。
		serviceGroupPanel = new GenerateCodeServiceGroup(parent, false);
		serviceGroupPanel.setController(generateCodeShell.getController());//设置getCtrl。
		serviceGroupPanel.setClientPanel(this);//设置面板。

		// 调整客服列表的高度。
		GridData groupDataOfGD = (GridData) serviceGroupPanel.getGroupPanel().getLayoutData();
		// The group list is given a fixed height of 200 pixels.
		groupDataOfGD.heightHint = 200;
	}
	
	/**
	 * 归属客服-选择聊天分组提示语
	 * @param parent
	 */
	private void buildGroupPanelWithOptions(KsEnableVisiblePanel parent){
		//1.指定聊天分组Radio
		groupRadio = this.createRespRadio(parent, Messages.group, Messages.groupti, 0);
		
		//2.指定聊天分组面板
		groupSectionPanel = new Composite(parent, SWT.NONE);		
		GridData groupSectionDataOfGD = new GridData(GridData.FILL_HORIZONTAL);
		groupSectionDataOfGD.horizontalSpan = 2;
		groupSectionPanel.setLayoutData(groupSectionDataOfGD);
		groupSectionPanel.setLayout(new GridLayout(2, false));
		
		//3.添加"选择分组"Label.
		GridData groupDataOfGD = new GridData();
		groupDataOfGD.horizontalIndent = 10;
		selectGroupLabel = projectGuiUtil.createLabel(groupSectionPanel, SWT.NONE, Messages.code_selegoure);
		selectGroupLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		selectGroupLabel.setLayoutData(groupDataOfGD);
		projectGuiUtil.createLabelLink(groupSectionPanel, "新建客服分组").addMouseListener(new MouseClickListener() {
			//对"新建分组"添加点击监听器
			@Override
			public void mouseClick(MouseEvent mouseevent) {
				McCustomerGroupingForm editeBean = new McCustomerGroupingForm();
				editeBean.setLanguageType(KSUtil.getString(SWTUtil.getComboValue(languageCombo)));
				new ServiceGroupingEdite(getShell(), editeBean, getServiceManageCtrl(), new KsCommCommand() {
					@Override
					public void doException(Throwable t) {
					}

					@Override
					public void doCallback(Object value) {
						if (serviceGroupPanel != null) {
							serviceGroupPanel.reloadData();
						}
					}
				}).open();
			}
		});
		
		//4.聊天分组。
		serviceGroupPanel = new GenerateCodeServiceGroup(parent, false);
		// The group panel uses the same shell controller and this panel as its client, as in
		// buildGroupPanel.
		serviceGroupPanel.setController(generateCodeShell.getController());//设置getCtrl。
		serviceGroupPanel.setClientPanel(this);//设置面板。

		// 调整客服列表的高度。
		GridData groupDataOfGD2 = (GridData) serviceGroupPanel.getGroupPanel().getLayoutData();
		groupDataOfGD2.heightHint = 200;
		
		//所属客服（指定聊天分组）：显示分组列表。
		groupDetailPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridData groupDetailPanelOfGD = new GridData(GridData.FILL_BOTH);
		groupDetailPanelOfGD.horizontalSpan = 2;
		groupDetailPanel.setLayoutData(groupDetailPanelOfGD);
		GridLayout groupDetailPanelOfGL = new GridLayout(4, false);
		groupDetailPanelOfGL.marginLeft = 20;
		groupDetailPanelOfGL.marginBottom = 10;
		groupDetailPanel.setLayout(groupDetailPanelOfGL);
		
		// 3.1放入"显示客服分组列表"Label
		projectGuiUtil.createRightLabel(groupDetailPanel, Messages.code_showgroup + "：");//显示分组列表：		

		// Yes and No share the name showGroups, with values true and false, so both bind to one
		// form property. Yes starts selected.
		showGroupsYesButton = this.createButton(groupDetailPanel, SWT.RADIO, "", Messages.base_yes);
		showGroupsYesButton.setSelection(true);
		showGroupsYesButton.setData("name", "showGroups");
		showGroupsYesButton.setData("value", true);
		
		showGroupsNoButton = this.createButton(groupDetailPanel, SWT.RADIO, "", Messages.base_no);
		GridData showGroupsNoOfGD = new GridData();
		showGroupsNoOfGD.horizontalSpan = 2;
		showGroupsNoButton.setLayoutData(showGroupsNoOfGD);
		showGroupsNoButton.setData("name", "showGroups");
		showGroupsNoButton.setData("value", false);
		
		// 3.2所属客服（指定聊天分组）：聊天分组列数。
		final Label respColumns = projectGuiUtil.createRightLabel(groupDetailPanel, Messages.code_chatnumber + "：");// 聊天分组列数:
		final Text respColumnsText = projectGuiUtil.createText(groupDetailPanel, SWT.BORDER, Integer.valueOf(1), null);
		// The column count is typed in as digits only; validateAndBind rejects an empty value when
		// the group radio is chosen.
		SWTUtil.setTextDigitsListener(respColumnsText, 1);
		respColumnsText.setLayoutData(new GridData(20, -1));
		respColumnsText.setData("name", "respColumns");
		
		// 3.3所属客服（指定聊天分组）：示范代码。
		final Label lineLabel = projectGuiUtil.createLabel(groupDetailPanel, SWT.NONE, Messages.code_line);
		final CLabel previewLabel = createLinkLabel(groupDetailPanel, Messages.code_servedesign, PreviewKeys.GC_PHONE_GROUPTITLE.toString());
		
		// 3.4所属客服（指定聊天分组）：新标题栏目。
		final Label respTitleLabel = projectGuiUtil.createRightLabel(groupDetailPanel, Messages.code_chattitle + "：");//标题：
		GridData respTitleOfGD = new GridData();
		respTitleOfGD.horizontalSpan = 3;
		respTitleOfGD.widthHint = 300;
		final Text respTitleText = projectGuiUtil.createText(groupDetailPanel, SWT.BORDER, Integer.valueOf(100), null);
		respTitleText.setLayoutData(respTitleOfGD);
		// This layout also binds to respTitle, the same key as the title field in buildGroupPanel.
		respTitleText.setData("name", "respTitle");
		
		//如果选中客服等Radio，则显示该Radio下的子布局panel，隐藏其它类型布局panel。
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Button btn = (Button) event.widget;
				// Radios send Selection when they lose their selection too. Returning early for
				// those events lets applyLangConfigs fire both buttons and still end with the
				// right state.
				if (!btn.getSelection())
					return;

				//高级设置：显示客服分组列表
				if (btn == showGroupsYesButton) {
					previewLabel.setVisible(true);
					lineLabel.setVisible(true);
					respColumnsText.setVisible(true);
					respTitleText.setVisible(true);
					respTitleLabel.setVisible(true);
					respColumns.setVisible(true);
				} else if (btn == showGroupsNoButton) {
					previewLabel.setVisible(false);
					lineLabel.setVisible(false);
					respColumnsText.setVisible(false);
					respTitleText.setVisible(false);
					respTitleLabel.setVisible(false);
					respColumns.setVisible(false);
				}

				//更新界面。
				groupDetailPanel.layout();
				groupDetailPanel.getParent().layout();
				scrollComposite.refreshLayout();

			}
		};
		if (showGroupsYesButton != null) {
			showGroupsYesButton.addSelectionListener(selectionAdapter);
		}
		if (showGroupsNoButton != null) {
			showGroupsNoButton.addSelectionListener(selectionAdapter);
		}

	}

	/**
	 * 创建所属客服类型radio按钮。
	 * @param parent
	 * @param title
	 * @param descrip
	 * @param data
	 * @return
	 */
	private Button createRespRadio(Composite parent, String title, String descrip, int data) {
		// Adds two grid cells: the radio and a small grey description. The radio is tagged with
		// name respType and its numeric value, the same values selectRespType maps back.
		Button btn = createButton(parent, SWT.RADIO, "", title);
		Label typeDescrip = projectGuiUtil.createLabel(parent, SWT.NONE, descrip);
		typeDescrip.setForeground(swtResources.getColor(R.color_gray72));
		typeDescrip.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		btn.setData("name", "respType");
		btn.setData("value", data);
		return btn;
	}

	/**
	 * 处理滚动事件。
	 */
	@Override
	protected void onScroll(Event event) {
		// 获取刚才面板的偏移量。
		Point point = scrollComposite.getOrigin();

		//获取客服面板在窗口的位置Rectangle
		Rectangle reRespCenter = callingCenterPanel.getBounds();

		// 获取当前面板。
		Composite currentComposite = null;
		// Tests whether the point 50 pixels below the top of the view, at x 20, lies inside the
		// section. At origin y 0 with the section at y 10 and height 500, (20, 50) lies inside, so
		// the language controls show and communal is notified.
		if (reRespCenter.contains(new Point(20, point.y + 50))) {
			languageLabel.setVisible(true);
			languageCombo.setVisible(true);
			currentComposite = callingCenterPanel;
			// 设置样式。
			callingCenterPanel.setData(stateKey, Integer.valueOf(2));
			communal.onPanelCreated(this, callingCenterPanel);
		}

		// 切换状态。
		if (currentComposite != null) {
			if (!currentComposite.equals(callingCenterPanel)) {
				callingCenterPanel.setData(stateKey, Integer.valueOf(0));
			}
			// Repaints so the section's state value can take effect in its drawing.
			callingCenterPanel.redraw();
		}
	}


	@Override
	public void initExtraUi(Composite parent) {
		// A null parent leaves the scroll position as it is.
		if (parent == null) {
			return;
		}
		PrintInfoUtil.print("  设置选中的界面 开始 ------");

		ScrollBar scrollBar = scrollComposite.getVerticalBar();
		// The minimum is subtracted below so the selection stays correct when the bar does not
		// start at 0.
		int minimum = scrollBar.getMinimum();// 保存滚动条的最小值。
		scrollBar.getSelection();

		// 获取当前面板。
		Rectangle reRespCenter = null;
		// Only the calling-center section is handled; any other parent leaves reRespCenter null
		// and nothing scrolls.
		if (parent.equals(callingCenterPanel)) {
			languageLabel.setVisible(true);
			languageCombo.setVisible(true);
			reRespCenter = callingCenterPanel.getBounds();
			callingCenterPanel.setData(stateKey, Integer.valueOf(2));
		}

		// 如果有返回。
		if (reRespCenter != null) {
			// 切换状态。
			if (!parent.equals(callingCenterPanel)) {
				callingCenterPanel.setData(stateKey, Integer.valueOf(0));
			}
			callingCenterPanel.redraw();

			// 滚动到某个位置。
			scrollBar.setSelection(reRespCenter.y - minimum);
			scrollComposite.setOrigin(new Point(reRespCenter.x, reRespCenter.y - 10));
		}
	}

	/**
	 * 获取 serviceManageCtrl。
	 */
	public ServiceManageCtrl getServiceManageCtrl() {
		// Created on first use with a null argument. Both "new group" links then share this one
		// instance.
		if (serviceManageCtrl == null) {
			serviceManageCtrl = new ServiceManageCtrl(null);
		}
		return serviceManageCtrl;
	}


}
