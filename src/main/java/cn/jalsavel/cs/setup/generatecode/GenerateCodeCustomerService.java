/*
 * Edits the customer-service reception settings of the selected code, with one Gc2RespCsSetForm
 * for each language offered in languageCombo. fillContent builds the widgets and ends with
 * initView. initView loads the forms from the controller cache or through a background Job, keeps
 * only the languages that have a form, and then calls reset. reset shows the selected language's
 * form in the panel; before switching language it saves and validates the form shown so far
 * through saveFormToBean, and respCsForm holds the form being shown. The reception type radios
 * decide which sections are visible, and saveOrUpate sends every language's form to the controller
 * in one update.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode.GcCustomerForm;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2RespCsSetForm;

import java.util.ArrayList;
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
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenerateCodeCustomerService extends GenerateCodePopup implements SetData {

	/**
	 * Left configuration panel; reset fills its controls from a form map and saveFormToBean reads
	 * them back, matching controls by their name data.
	 */
	private Composite panel;
	/**
	 * Header container and body of the group display section; null when the AF_OC_DISGROUPING
	 * section is not built, which setControlsVisible tolerates.
	 */
	private Control[] groupControls;
	/**
	 * Header container and combo row that are visible only for the single-server reception type.
	 */
	private Control[] singleServerControls;
	/**
	 * Header of the service group selection, visible only for the group reception type.
	 */
	private Control[] selectionControls;
	private Button switchboardButton;
	private Button singleServerButton;
	private Button groupButton;
	/**
	 * Radio last applied by switchRespType, so that repeated calls with the same radio return
	 * early.
	 */
	private Button currentRespTypeButton;
	private Combo respCsCombo;
	private Button showGroupsYesButton;
	private Button showGroupsNoButton;
	private GenerateCodeServiceGroup serviceGroup;

	/**
	 * Form of the language currently shown in the panel; null until the first reset, and compared
	 * by identity to detect a language switch.
	 */
	private Gc2RespCsSetForm respCsForm;

	public GenerateCodeCustomerService(Shell parent) {
		super(parent);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(780, 610);
		shell.setText(Messages.code_callingcenter);
	}

	/**
	 * Lays the content out in three grid columns: config panel, a one-pixel separator label and a
	 * 240-pixel help panel. initView runs last so the data load finds every control already
	 * created.
	 */
	@Override
	public void fillContent(Composite parent) {
		//标题栏
		setCompactTitle(Messages.code_callingcenter);
		this.createTitleBar(parent);

		//1.所有内容放置该容器上
		Composite container = new Composite(parent, 0);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(frameUtil.createGridLayout(3));

		//2.主要配置业务添加该容器上
		this.panel = new KsEnableVisiblePanel(container, 0);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setBackground(swtResources.getColor(R.color_white));
		panel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout glPanel = frameUtil.createGridLayout(1);
		glPanel.marginLeft = 25;
		glPanel.marginTop = 10;
		glPanel.marginRight = 15;
		glPanel.marginBottom = 3;
		panel.setLayout(glPanel);

		//3.添加连接设置模块
		this.createConnectionSection(panel);

		//4.中间间隔条
		GridData gdTreeSash = new GridData(GridData.FILL_VERTICAL);
		gdTreeSash.widthHint = 1;
		Label sashLabel = projectGuiUtil.createLabel(container);
		sashLabel.setLayoutData(gdTreeSash);

		//5.添加右侧业务讲解
		Composite rightPanel = new Composite(container, 0);
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 240;
		rightPanel.setLayoutData(gridData);
		rightPanel.setLayout(frameUtil.createGridLayout(1));
		rightPanel.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		rightPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		this.createRightPanel(rightPanel);
		this.initView();
	}

	/**
	 * 连接设置模块
	 * @param parent
	 */
	private void createConnectionSection(final Composite parent) {
		//1.连接延时
		this.createSectionHeader(parent, Messages.code_delay);
		Composite delayComp = new Composite(parent, 0);
		delayComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout glDelay = new GridLayout(3, false);
		glDelay.marginLeft = 20;
		glDelay.marginBottom = 10;
		delayComp.setLayout(glDelay);

		GridData gdTip = new GridData(GridData.FILL_HORIZONTAL);
		gdTip.horizontalSpan = 3;
		projectGuiUtil.createLabel(delayComp, SWT.NONE, Messages.code_delayti).setLayoutData(gdTip);
		projectGuiUtil.createRightLabel(delayComp, Messages.base_time + "：");
		Text connWaitTimeText = projectGuiUtil.createText(delayComp, SWT.BORDER, 3, null);
		SWTUtil.setTextDigitsListener(connWaitTimeText, 3);
		GridData gdConnWaitTimeText = new GridData(20, -1);
		connWaitTimeText.setLayoutData(gdConnWaitTimeText);
		projectGuiUtil.createLabel(delayComp, SWT.NONE, Messages.base_second);
		// The name data ties this field to the connWaitTime entry of the form map, the same way
		// the respCs combo is looked up by name in validateForm.
		connWaitTimeText.setData("name", "connWaitTime");

		//2.创建受理对象
		this.createSectionHeader(parent, Messages.code_receptionobject);
		Composite respObjComp = new Composite(parent, 0);
		respObjComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout glrespObj = new GridLayout(2, false);
		glrespObj.marginLeft = 20;
		glrespObj.marginBottom = 10;
		respObjComp.setLayout(glrespObj);

		// The values -1, 0 and 1 stored on these radios match the respType cases in reset:
		// switchboard, group and single server.
		switchboardButton = this.createRespTypeButton(respObjComp, Messages.chat_switchboard, Messages.chat_switchboardti, -1);
		groupButton = this.createRespTypeButton(respObjComp, Messages.group, Messages.groupti, 0);
		singleServerButton = this.createRespTypeButton(respObjComp, Messages.chat_singleserver, Messages.chat_singleserverti, 1);

		final Label singleServerLabel = this.createSectionHeader(parent, Messages.auto_selectservice);
		final Composite singleServerComp = new Composite(parent, 0);
		singleServerComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout glsingleServer = new GridLayout(2, false);
		glsingleServer.marginLeft = 20;
		glsingleServer.marginBottom = 10;
		singleServerComp.setLayout(glsingleServer);
		projectGuiUtil.createRightLabel(singleServerComp, Messages.auto_selectservice + "：");
		respCsCombo = projectGuiUtil.createCombo(singleServerComp);
		respCsCombo.setData("name", "respCs");
		respCsCombo.setLayoutData(new GridData(110, -1));
		// The header's parent is hidden together with the section, so the section title disappears
		// with the combo row.
		singleServerControls = new Control[] { singleServerLabel.getParent(), singleServerComp };

		// Group display options are built only when the service is held locally or marked for
		// sale; otherwise groupControls and both show-groups radios stay null.
		if (LocalSourceCtrl.getInstance().getMemoryService().hasService(IncrementServices.AF_OC_DISGROUPING.name()) || IncrementServices.AF_OC_DISGROUPING.getIsSell()) {
			Label groupLabel = this.createSectionHeader(parent, Messages.code_grouptitle);
			Composite groupComp = new Composite(parent, 0);
			groupControls = new Control[] { groupLabel.getParent(), groupComp };

			groupComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridLayout glgroup = new GridLayout(4, false);
			glgroup.marginLeft = 20;
			glgroup.marginBottom = 10;
			groupComp.setLayout(glgroup);
			projectGuiUtil.createRightLabel(groupComp, Messages.code_showgroup + "：");
			GridData gdShowGroupsButton = new GridData();
			gdShowGroupsButton.horizontalSpan = 2;
			showGroupsYesButton = projectGuiUtil.createButton(groupComp, SWT.RADIO, Messages.base_yes, null);
			// Yes is the default, so the column count and chat title start enabled.
			showGroupsYesButton.setSelection(true);
			showGroupsYesButton.setData("name", "showGroups");
			showGroupsYesButton.setData("value", true);
			showGroupsNoButton = projectGuiUtil.createButton(groupComp, SWT.RADIO, Messages.base_no, null);
			showGroupsNoButton.setLayoutData(gdShowGroupsButton);
			showGroupsNoButton.setData("name", "showGroups");
			showGroupsNoButton.setData("value", false);

			projectGuiUtil.createRightLabel(groupComp, Messages.code_chatnumber + "：");
			final Text chatNumText = projectGuiUtil.createText(groupComp, SWT.BORDER, 1, null);
			SWTUtil.setTextDigitsListener(chatNumText, 1);
			GridData gdchatNumText = new GridData(20, -1);
			chatNumText.setLayoutData(gdchatNumText);
			chatNumText.setData("name", "respColumns");

			projectGuiUtil.createLabel(groupComp, SWT.NONE, Messages.code_line);
			this.createLinkLabel(groupComp, Messages.code_servedesign, PreviewKeys.GC_ADMINTSERVICE_GROUPTITLE.toString());
			projectGuiUtil.createRightLabel(groupComp, Messages.code_chattitle + "：");
			GridData gdRespTitle = new GridData();
			gdRespTitle.horizontalSpan = 3;
			gdRespTitle.widthHint = 300;
			final Text respTitle = projectGuiUtil.createText(groupComp, SWT.BORDER, 100, null);
			respTitle.setLayoutData(gdRespTitle);
			respTitle.setData("name", "respTitle");

			// SWT radio buttons also send a selection event to the button losing selection, so the
			// early return keeps only the newly selected one. Yes enables the column count and
			// title, no disables them.
			SelectionAdapter groupAdapter = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.widget;
					if (!button.getSelection()) {
						return;
					}
					if (button == showGroupsYesButton) {
						chatNumText.setEnabled(true);
						respTitle.setEnabled(true);
					} else if (button == showGroupsNoButton) {
						chatNumText.setEnabled(false);
						respTitle.setEnabled(false);
					}
				}
			};

			if (showGroupsYesButton != null) {
				showGroupsYesButton.addSelectionListener(groupAdapter);
			}
			if (showGroupsNoButton != null) {
				showGroupsNoButton.addSelectionListener(groupAdapter);
			}

		}

		Label selegroupLabel = this.createSectionHeader(parent, Messages.code_selegoure);
		selectionControls = new Control[] { selegroupLabel.getParent() };

		// The group tree is created after the selection header; switchRespType shows its root only
		// for the group type.
		this.serviceGroup = new GenerateCodeServiceGroup(parent, false).setController(getCodeCtrl());
	}

	/**
	 * Creates one reception type radio with its explanation in the next cell of the two-column
	 * grid; choosing it calls switchRespType.
	 */
	private Button createRespTypeButton(Composite comp, String text, String toolTip, int type) {
		Button rightButton = projectGuiUtil.createButton(comp, SWT.RADIO, text, null);
		projectGuiUtil.createLabel(comp, SWT.NONE, toolTip);
		rightButton.setData("name", "respType");
		rightButton.setData("value", type);
		rightButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switchRespType((Button) e.widget);
			}
		});
		return rightButton;
	}

	/**
	 * 右侧教学讲解
	 * @param parent
	 */
	private void createRightPanel(Composite parent) {
		//1.总承载容器
		Composite container = new Composite(parent, 0);
		GridData gdCon = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gdCon);
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		container.setLayoutData(gdCon);
		GridLayout glCon = frameUtil.createGridLayout(1);
		glCon.marginTop = 15;
		container.setLayout(glCon);

		//1.顶部标识
		Composite topComp = new Composite(container, 0);
		GridData gdTop = new GridData();
		Image image = swtResources.getImage(R.industrial_hishu);
		gdTop.widthHint = image.getBounds().width;
		gdTop.heightHint = image.getBounds().height;
		topComp.setLayoutData(gdTop);
		Region topReg = KSUtil.getRegion(image);
		topComp.setRegion(topReg);
		topReg.dispose();
		topComp.setBackgroundImage(image);
		topComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout glTop = frameUtil.createGridLayout(1);
		glTop.marginLeft = 10;
		topComp.setLayout(glTop);
		CLabel topLabel = projectGuiUtil.createCLabel(topComp, SWT.NONE, Messages.code_rebecochishu);
		topLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		topLabel.setForeground(swtResources.getColor(R.color_white));
		topLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));

		//2.1提示模块
		Composite headingComp = new Composite(parent, 0);
		headingComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout glh = frameUtil.createGridLayout(1);
		glh.marginTop = 10;
		glh.marginLeft = 8;
		glh.marginRight = 20;
		headingComp.setLayout(glh);
		headingComp.setBackgroundMode(SWT.INHERIT_FORCE);

		this.createTipLabel(headingComp, Messages.code_selegoure_tips_1, Messages.code_selegoure_remark_1);
		this.createLinkLabel(headingComp, Messages.industrial_clickrendering, PreviewKeys.GC_ADMINTSERVICE_TIME.toString());

		//2.2分割线其余提示
		Composite bottomComp = new Composite(parent, 0);
		bottomComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout glbottom = new GridLayout(1, false);
		glbottom.marginLeft = 8;
		glbottom.marginRight = 20;
		bottomComp.setLayout(glbottom);
		bottomComp.setBackgroundMode(SWT.INHERIT_FORCE);
		Label spLabel = projectGuiUtil.createLabel(bottomComp);
		spLabel.setImage(swtResources.getImage(R.industrial_splitline));
		spLabel.setLayoutData(new GridData(GridData.CENTER, SWT.TOP, true, false));

		this.createTipLabel(bottomComp, Messages.code_selegoure_tips_2, Messages.code_selegoure_remark_2);
		this.createLinkLabel(bottomComp, Messages.code_howgoure, PreviewKeys.GC_ADMINTSERVICE_GOOD.toString());
	}

	private void createLinkLabel(final Composite comp, String text, final String previewKey) {
		CLabel un = projectGuiUtil.createCLabelLink(comp, SWT.RIGHT, text, null);
		// Only the two help-panel links get the click icon and the full row width; the link inside
		// the group section keeps the plain style.
		if (Messages.industrial_clickrendering.equals(text) || Messages.code_howgoure.equals(text)) {
			un.setImage(swtResources.getImage(R.industrial_click));
			un.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		un.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// Opens the preview registered under previewKey over the code shell.
				MainCtrl.getInstance().openPreview(previewKey, getCodeShell());
			}
		});
	}

	private void createTipLabel(Composite comp, String title, String desc) {
		CLabel ti = projectGuiUtil.createCLabel(comp, SWT.NONE, title);
		ti.setImage(swtResources.getImage(R.industrial_place));
		ti.setFont(swtResources.getBoldFont(FontResources.f10));
		ti.setForeground(swtResources.getSkinColor(R.color_black0));
		projectGuiUtil.createStyledText(comp, desc, 23, 1);
	}

	/**
	 * Reports failure by showing an error prompt and throwing. Group type needs a group string
	 * only while the grouped tree exists; single-server type needs a respCs entry in the collected
	 * map; switchboard passes unchecked.
	 */
	private void validateForm(Map<String, Object> map) throws Exception {
		PrintInfoUtil.print("checkGet:" + map);
		if (serviceGroup.getGroupedTree() != null && groupButton.getSelection()) {
			if (serviceGroup.getGroupString() == null) {
				KSPromptDialog.showErrorShort(this.getFrameShell(), Messages.err_ei);
				throw new Exception();
			}
		}
		if (singleServerButton.getSelection()) {
			if (map.get("respCs") == null) {
				KSPromptDialog.showErrorShort(this.getFrameShell(), Messages.err_ei);
				throw new Exception();
			}
		}
	}

	/**
	 * Loads the reception forms for the selected code and hands them to applyRespCsList.
	 * Exceptions end as a printed trace or a prompt instead of reaching the caller.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void initData() {
		try {
			Composite codeConfigPanel = getCodeShell().getSelectedCodeItem();
			// Without a selected code item or its basic config there is no codeId to query, so an
			// error is shown and loading stops.
			if (codeConfigPanel == null) {
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			final Gc2BasicCfgForm basicCfgF = (Gc2BasicCfgForm) codeConfigPanel.getData("value");
			if (basicCfgF == null) {
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}

			try {
				// A cached list skips the server query; the unchecked cast expects it to hold
				// Gc2RespCsSetForm entries.
				List<?> respCsList = getCodeCtrl().getCachedRespCs();
				if (respCsList != null) {
					applyRespCsList((List<Gc2RespCsSetForm>) respCsList);
				} else {
					new Job("initDataCustomer") {
						protected IStatus run(IProgressMonitor monitor) {
							try {
								setProgressVisible(true);
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("codeId", basicCfgF.getCodeId());
								final List<Gc2RespCsSetForm> respCsForms = getCodeCtrl().queryRespCs(params);
								// The query runs off the UI thread; the result goes through
								// asyncExec because SWT widgets may only be touched on the display
								// thread.
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										applyRespCsList(respCsForms);
									}
								});
							} catch (Throwable t) {
								PrintInfoUtil.print("接待分组初始化数据", t);
								KSPromptDialog.showExceptionDefault(getFrameShell(), t);
							} finally {
								// Hiding the progress in finally also covers a failed query.
								setProgressVisible(false);
							}
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}

		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}

	/**
	 * A null list is reported as missing data. Otherwise each language item is matched to a form
	 * by languageType, and the form is stored on the combo under that language key, where reset
	 * and saveOrUpate later look it up.
	 */
	private void applyRespCsList(List<Gc2RespCsSetForm> respCsList) {
		if (respCsList == null) {
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
			return;
		}

		// Items without a matching form are removed. Example: items zh, en, ja with forms for zh
		// and ja; en at index 1 is removed, i drops back to 0, the loop adds one, and ja, now at
		// index 1, is checked next.
		for (int i = 0; i < languageCombo.getItemCount(); i++) {
			String tab = (String) languageCombo.getData(i + "");
			if (tab == null) continue;

			boolean remove = true;
			for (Gc2RespCsSetForm form : respCsList) {
				if (tab.equals(form.getLanguageType())) {
					languageCombo.setData(tab, form);
					remove = false;
					break;
				}
			}
			if (remove) {
				SWTUtil.removeComboItem(languageCombo, i);
				// 删除后重新检查同一位置
				i--;
			}
		}
		// The hasInit flag stops repeated loads from adding a second listener, which would run
		// reset twice for each selection.
		if (languageCombo.getData("hasInit") == null) {
			languageCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					reset();
				}
			});
			languageCombo.setData("hasInit", true);
		}
		reset();
	}

	/**
	 * Shows the form of the selected language, after saving the one shown before, and then loads
	 * the customer list. A selection with no language key does nothing.
	 */
	@Override
	public void reset() {
		String languageType = (String) languageCombo.getData(languageCombo.getSelectionIndex() + "");
		if (languageType == null) return;
		Gc2RespCsSetForm resForm = (Gc2RespCsSetForm) languageCombo.getData(languageType);

		//没有初始化好之前先初始化
		if (resForm == null) {
			initData();
			return;
		}

		if (resForm != null && respCsForm == resForm) {
			return;
		}

		// Edits of the language being left are saved into its form first. If validation fails, the
		// combo goes back to that language and the new one is not shown.
		if (respCsForm != null && resForm != respCsForm) {
			try {
				saveFormToBean();
			} catch (Exception e) {
				frameUtil.selectComboItem(languageCombo, respCsForm.getLanguageType());
				PrintInfoUtil.print(e);
				return;
			}
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) KSUtil.setBean2Map(resForm);
		frameUtil.fillControls(panel, map);
		// Firing selection on both show-groups radios reapplies the enabled state for whichever
		// one fillControls selected, because the listener ignores the unselected radio.
		SWTUtil.doSwtEvent(showGroupsYesButton, SWT.Selection);
		SWTUtil.doSwtEvent(showGroupsNoButton, SWT.Selection);
		Integer respType = resForm.getRespType();
		Button respTypeButton = null;
		// null or -1 maps to switchboard, 0 to group, and any other value to single server; for
		// example, respType 2 yields case 1 and singleServerButton.
		switch (respType == null || respType == -1 ? -1 : respType == 0 ? 0 : 1) {
			case -1:
				respTypeButton = switchboardButton;
				break;
			case 1:
				respTypeButton = singleServerButton;
				break;
			case 0:
				respTypeButton = groupButton;
				break;
			default:
				break;
		}
		switchRespType(respTypeButton);

		// Set only after a successful switch, so the next saveFormToBean writes into the newly
		// shown form.
		this.respCsForm = resForm;

		//5.显示客户信息
		Map<String, Object> cusMap = getCodeCtrl().getCachedGroupData();
		// Customer data comes from the controller cache, or else from a Job keyed by the selected
		// site id, whose non-null result is applied on the UI thread.
		if (cusMap == null) {
			final Integer codeId = getCodeShell().getSelectedSiteId();
			new Job("showcustomer") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						final Map<String, Object> customerMap = getCodeCtrl().queryGroupCustomers(codeId);
						if (customerMap != null) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									applyCustomerData(customerMap);
								}
							});
						}
					} catch (Exception e) {
						PrintInfoUtil.print(e);
						KSPromptDialog.showExceptionDefault(getFrameShell(), e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		} else {
			applyCustomerData(cusMap);
		}

	}

	/**
	 * Rebuilds the group tree from respGroup split on "_" for the selected language. The customer
	 * combo is filled only while it is empty, so the first loaded list is reused when languages
	 * change.
	 */
	@SuppressWarnings("unchecked")
	private void applyCustomerData(Map<String, Object> customerMap) {
		if (serviceGroup != null) {
			serviceGroup.parseGroupSpec(respCsForm.getRespGroup(), "_").setLanguageType((String) languageCombo.getData(languageCombo.getSelectionIndex() + "")).reset();
		}
		if (respCsCombo != null && !respCsCombo.isDisposed() && respCsCombo.getItemCount() < 1) {
			List<GcCustomerForm> customers = (List<GcCustomerForm>) customerMap.get("customers");
			fillCustomerCombo(customers);
		}
	}

	/**
	 * Adds each customer id once and stores the id under the item index as a string. Example: ids
	 * 7, 7, 9 give two items with data "0" to 7 and "1" to 9; the item whose id equals the form's
	 * respCs is selected.
	 */
	private void fillCustomerCombo(List<GcCustomerForm> customers) {
		if (customers == null || customers.size() < 1) return;
		Set<Object> customerIds = new HashSet<Object>();
		int index = 0;
		for (int i = 0; i < customers.size(); i++) {
			GcCustomerForm customer = customers.get(i);
			if (!customerIds.contains(customer.getCustomerId())) {
				customerIds.add(customer.getCustomerId());
				respCsCombo.add(customer.getNickName());
				respCsCombo.setData(index + "", customer.getCustomerId());
				if (customer.getCustomerId().equals(respCsForm.getRespCs())) {
					respCsCombo.select(index);
				}
				index++;
			}
		}
	}

	/**
	 * Returns no error here; checking happens in saveFormToBean during saving.
	 */
	@Override
	public String getValidationError() {
		return null;
	}

	/**
	 * Saves the shown language first and returns false if validation fails. Otherwise every
	 * language with a stored form is sent in one updateRespCs call, and true is returned right
	 * away, before the callback runs; with no forms nothing is sent.
	 */
	@Override
	public boolean saveOrUpate() {
		try {
			this.saveFormToBean();
		} catch (Exception e) {
			PrintInfoUtil.print(e);
			return false;
		}
		final List<Gc2RespCsSetForm> respCsList = new ArrayList<Gc2RespCsSetForm>();

		for (int i = 0; i < languageCombo.getItemCount(); i++) {
			String tab = (String) languageCombo.getData(i + "");
			if (tab == null) continue;
			Gc2RespCsSetForm resForm = (Gc2RespCsSetForm) languageCombo.getData(tab);
			if (resForm != null) respCsList.add(resForm);
		}
		if (respCsList.size() > 0) {
			getCodeCtrl().updateRespCs(respCsList, this, new KsCommCommandImpl(this) {
				@Override
				public void execute(Object obj) {
					// On success, each sent form replaces the entry with the same id in the code
					// item's respcs list, and then the dialog closes.
					@SuppressWarnings("unchecked")
					List<Gc2RespCsSetForm> list2 = (List<Gc2RespCsSetForm>) getCodeShell().getSelectedCodeItem().getData("respcs");
					for (Gc2RespCsSetForm src : respCsList) {
						for (Gc2RespCsSetForm res : list2) {
							if (res.getId().equals(src.getId())) {
								list2.remove(res);
								list2.add(src);
								// break leaves the inner loop right after list2 is changed, so
								// iteration does not go on over the modified list.
								break;
							}
						}
					}
					GenerateCodeCustomerService.this.close();
				}
			});
		}
		return true;
	}

	/**
	 * Collects panel values into a map keyed by control name, validates them, then copies them
	 * into respCsForm together with the group string. respCsForm must already be set. A validation
	 * failure comes out as a RuntimeException, which reset and saveOrUpate catch.
	 */
	private void saveFormToBean() {
		Map<String, Object> confMap = new HashMap<String, Object>();
		frameUtil.collectFormData(panel, confMap);
		//表单验证
		try {
			this.validateForm(confMap);
		} catch (Exception e) {
			throw new RuntimeException("数据监测不通过", e);
		}

		SWTUtil.map2Bean(confMap, respCsForm);
		if (serviceGroup != null) respCsForm.setRespGroup(serviceGroup.buildGroupString("_"));
	}

	/**
	 * Shows the code name and page title in the navigation when the basic config exists, then
	 * starts the data load.
	 */
	public void initView() {
		Composite codeConfigPanel = getCodeShell().getSelectedCodeItem();
		if (codeConfigPanel != null) {
			Gc2BasicCfgForm basicCfg = (Gc2BasicCfgForm) codeConfigPanel.getData("value");
			if (basicCfg != null) {
				this.updateNavigation(new String[] { basicCfg.getCodeName(), Messages.code_callingcenter });
			}
		}
		this.initData();
	}

	/**
	 * Switchboard hides every optional section, single server shows only the customer combo, and
	 * group shows the group options, the selection header and the tree root. A null, disposed or
	 * already applied radio does nothing; panel.layout() recomputes positions after visibility
	 * changes.
	 */
	private void switchRespType(Button button) {
		if (button == null || button.isDisposed()) {
			return;
		}
		if (button == currentRespTypeButton) {
			return;
		}
		if (button == switchboardButton) {
			setControlsVisible(groupControls, false);
			setControlsVisible(selectionControls, false);
			setControlsVisible(singleServerControls, false);
			serviceGroup.setRootVisible(false);
		} else if (button == singleServerButton) {
			setControlsVisible(groupControls, false);
			setControlsVisible(selectionControls, false);
			setControlsVisible(singleServerControls, true);
			serviceGroup.setRootVisible(false);
		} else if (button == groupButton) {
			setControlsVisible(groupControls, true);
			setControlsVisible(selectionControls, true);
			setControlsVisible(singleServerControls, false);
			serviceGroup.setRootVisible(true);
		}
		panel.layout();
		currentRespTypeButton = button;
	}

	/**
	 * Null arrays, null entries and disposed controls are skipped, so sections that were never
	 * built need no special handling.
	 */
	private void setControlsVisible(Control[] controls, boolean visible) {
		if (controls != null && controls.length > 0) {
			for (Control control : controls) {
				if (control != null && !control.isDisposed()) {
					control.setVisible(visible);
				}
			}
		}
	}
}
