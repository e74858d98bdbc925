package cn.jalsavel.cs.setup.generatecode.window;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generalmanage.GmChatWinSkinForm;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2ChatWinAdSetForm;
import cn.jalsavel.web.form.generatecode2.Gc2ChatWinAdSetListForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;

/**
 * 代码生成 - PC聊天窗口设置：风格（皮肤）、商家标识、广告设置、广告语、底部广告、自定义链接。
 * 皮肤和链接属于当前风格，广告数据每种语言一份，保存时通过GenerateCodeCtrl提交。
 */
public class PCWindowSetup2015 extends ClientPanel2015 {

	private AutoAssignCtrl autoAssignCtrl;
	private GenerateCodeShell codeShell;
	private GenerateCodeCtrl codeCtrl;

	//当前的位置、语言版本
	private CLabel nowPlaceLabel;
	private Combo languageCombo;
	private int languageIndex;

	//各个设置区域，顺序与左侧树的子项一致
	private List<Composite> sections = new ArrayList<Composite>();
	private Composite logoSection, advertSection, sloganSection, bottomSection;
	//直接包含带名称控件的表单面板
	private Composite logoForm, advertForm, bottomForm;

	private Combo skinCombo;
	private ImageViewer previewViewer;
	private HtmlEditor customEditor, adEditor1, adEditor2;
	private KSTable adTable;
	private Text customUrlText;

	private Gc2BasicCfgForm basicCfgForm;
	//每种语言一份的广告设置
	private List<Gc2ChatWinAdSetForm> adForms;
	private Gc2ChatWinAdSetForm currentForm;

	public PCWindowSetup2015(Composite parent, int style, AutoAssignCtrl autoAssignCtrl, GenerateCodeShell codeShell) {
		super(parent, style);
		this.autoAssignCtrl = autoAssignCtrl;
		this.codeShell = codeShell;
		this.codeCtrl = codeShell.getController();
	}

	@Override
	public void initLayout() {
		this.setLayout(frameUtil.createGridLayout(1));

		//当前位置 & 语言版本
		Composite top = new Composite(this, SWT.DOUBLE_BUFFERED);
		top.setBackground(swtResources.getColor(R.color_grayf4));
		GridData topData = new GridData(GridData.FILL_HORIZONTAL);
		topData.heightHint = 33;
		top.setLayoutData(topData);
		GridLayout topLayout = new GridLayout(4, false);
		topLayout.marginLeft = 15;
		topLayout.marginRight = 15;
		top.setLayout(topLayout);

		projectGuiUtil.createLabel(top, SWT.NONE, Messages.code_nowplace + "：");
		nowPlaceLabel = projectGuiUtil.createCLabel(top, SWT.NONE, Messages.code_nowplace + "：");
		nowPlaceLabel.setForeground(swtResources.getColor(R.color_gray72));
		nowPlaceLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGuiUtil.createLabel(top, SWT.NONE, Messages.base_language + "：").setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		languageCombo = frameUtil.createLanguageCombo(top, null);
		languageCombo.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));

		scrollComposite = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
		scrollComposite.setContentLayoutData(new GridData(GridData.FILL_BOTH));
		contentComposite = scrollComposite.getContent();
		GridLayout contentLayout = frameUtil.createGridLayout(1);
		contentLayout.marginTop = 10;
		contentLayout.marginLeft = 14;
		contentLayout.marginRight = 14;
		contentLayout.marginBottom = 50;
		contentLayout.verticalSpacing = 30;
		contentComposite.setLayout(contentLayout);

		createContent(contentComposite);

		scrollComposite.getScrolledComposite().getVerticalBar().addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				onScroll(event);
			}
		});

		// 切换语言前先收集当前语言的广告数据，校验不通过则不切换
		languageCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (adForms == null) return;
				if (!collectAdForm()) {
					languageCombo.select(languageIndex);
					return;
				}
				boolean dirty = isDirty();
				showAdForm();
				setDirty(dirty);
			}
		});
	}

	@Override
	public void createContent(Composite parent) {
		// 区域的序号必须与GenerateCodeWindow2015中创建子项的条件一致
		int i = 0;
		Composite styleSection = addSection(parent, Messages.pcwin_stype, i++);
		createStyleSection(styleSection);
		styleSection.setData(stateKey, 2);

		if (isEnabled(IncrementServices.AF_PC_ENTLOGO)) {
			logoSection = addSection(parent, Messages.pcwin_logo, i++);
			logoForm = createForm(logoSection, 2);
			createUrlRow(logoForm, Messages.code_logoaddress, "logoUrl", 100);
			createUrlRow(logoForm, Messages.code_logourl, "logoLink", 500);
		}
		if (isEnabled(IncrementServices.AF_OC_ADVERTISINGBAR)) {
			advertSection = addSection(parent, Messages.pcwin_advset, i++);
			createAdvertSection(advertSection);
		}
		if (isEnabled(IncrementServices.AF_PC_CHATWINAD)) {
			sloganSection = addSection(parent, Messages.code_sloganset, i++);
			Composite sloganForm = createForm(sloganSection, 2);
			adEditor1 = createEditor(sloganForm, Messages.code_dialoguead1);
			adEditor2 = createEditor(sloganForm, Messages.code_dialoguead2);
		}
		if (isEnabled(IncrementServices.AF_OC_TIMEREPLY)) {
			// 定时回复在PC聊天窗口没有配置数据，只占左侧树的一项
			i++;
		}
		if (isEnabled(IncrementServices.AF_PC_BOTTOMAD)) {
			bottomSection = addSection(parent, Messages.code_bottomadvadvert, i++);
			createBottomSection(bottomSection);
		}
		if (isEnabled(IncrementServices.AF_OC_DIAURL)) {
			Composite cusUrlSection = addSection(parent, Messages.code_cusurl, i++);
			Composite urlForm = createForm(cusUrlSection, 2);
			projectGuiUtil.createRightLabel(urlForm, Messages.code_customurl + "：");
			customUrlText = projectGuiUtil.createText(urlForm, SWT.BORDER, 500, null);
			customUrlText.setLayoutData(new GridData(320, -1));
			projectGuiUtil.createLabel(urlForm);
			projectGuiUtil.createLabel(urlForm, Messages.code_customurlti, null, R.color_gray72);
		}

		// 最后一个区域也能滚动到顶部
		Composite lastSection = sections.get(sections.size() - 1);
		int offsetHeight = communal.getBounds().height - 180 - lastSection.computeSize(-1, -1).y;
		if (offsetHeight > 0) {
			Composite autoComp = new Composite(parent, SWT.NONE);
			GridData autoData = new GridData(GridData.FILL_HORIZONTAL);
			autoData.heightHint = offsetHeight;
			autoComp.setLayoutData(autoData);
		}

		initData();
		bindModifyListener(parent);
	}

	private boolean isEnabled(IncrementServices service) {
		return autoAssignCtrl.memoryService.isEnabled(service.name());
	}

	private Composite addSection(Composite parent, String title, int treeIndex) {
		Composite section = this.createSectionPanel(parent, title, treeIndex);
		sections.add(section);
		return section;
	}

	private Composite createForm(Composite section, int columns) {
		Composite form = new Composite(section, SWT.NONE);
		form.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(columns, false);
		layout.marginLeft = 15;
		layout.verticalSpacing = 8;
		form.setLayout(layout);
		return form;
	}

	private Text createUrlRow(Composite form, String label, String name, int limit) {
		projectGuiUtil.createRightLabel(form, label + "：").setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
		Text text = projectGuiUtil.createText(form, SWT.BORDER, limit, name);
		text.setLayoutData(new GridData(320, -1));
		KSValidateUtil.createUrl(text, label, true);
		return text;
	}

	/** 广告内容编辑器，只有输入时标记修改 */
	private HtmlEditor createEditor(Composite form, String label) {
		Label title = projectGuiUtil.createRightLabel(form, label + "：");
		title.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		Composite editorComposite = new Composite(form, SWT.NONE);
		GridData data = new GridData();
		data.widthHint = 520;
		data.heightHint = 180;
		editorComposite.setLayoutData(data);
		editorComposite.setLayout(frameUtil.createGridLayout(1));
		HtmlEditor editor = new HtmlEditor(editorComposite) {
			@Override
			public void onTitleChanged() {
				markDirty();
			}
		};
		editor.setModifyListenerEnabled(true);
		return editor;
	}

	/** 风格：聊天窗口皮肤及预览 */
	private void createStyleSection(Composite section) {
		Composite form = createForm(section, 2);
		projectGuiUtil.createRightLabel(form, Messages.pcwin_skin + "：");
		skinCombo = projectGuiUtil.createCombo(form, SWT.READ_ONLY);
		skinCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GmChatWinSkinForm skin = (GmChatWinSkinForm) skinCombo.getData(skinCombo.getSelectionIndex() + "");
				if (skin != null) {
					previewImage(skin.getPreviewUrl(), previewViewer);
				}
				markDirty();
			}
		});

		Label previewLabel = projectGuiUtil.createRightLabel(form, Messages.code_rendering + "：");
		previewLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		Composite previewPanel = new Composite(form, SWT.NONE);
		GridData previewData = new GridData();
		previewData.widthHint = 520;
		previewData.heightHint = 300;
		previewPanel.setLayoutData(previewData);
		previewPanel.setLayout(new FillLayout());
		KSScrollComposite previewScroll = new KSScrollComposite(previewPanel);
		Composite previewContent = previewScroll.getContent();
		previewContent.setLayout(frameUtil.createGridLayout(1));
		previewViewer = new ImageViewer(previewContent, SWT.NONE);
		previewViewer.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		previewViewer.setData("scroll", previewScroll);
	}

	/** 广告设置：偏右广告（图片或自定义内容）、偏右下广告 */
	private void createAdvertSection(Composite section) {
		advertForm = createForm(section, 2);
		// rightAd1Type：1为广告图片，0为自定义内容
		createButton(advertForm, SWT.RADIO, "rightAd1Type", Messages.code_offsidimage).setData(KS.VALUE, 1);
		projectGuiUtil.createLabel(advertForm);
		createUrlRow(advertForm, Messages.code_cathetadvert, "rightAd1Url", 100);
		createUrlRow(advertForm, Messages.code_catheturl, "rightAd1Link", 500);
		createButton(advertForm, SWT.RADIO, "rightAd1Type", Messages.code_customcontent).setData(KS.VALUE, 0);
		projectGuiUtil.createLabel(advertForm);
		customEditor = createEditor(advertForm, Messages.code_customcontent);
		createUrlRow(advertForm, Messages.code_offsidesmalladdress, "rightAd2Url", 100);
		createUrlRow(advertForm, Messages.code_offsidesmallurl, "rightAd2Link", 500);
	}

	/** 底部广告：滚动方向、可见行数、最大显示数、滚动间隔和广告列表 */
	private void createBottomSection(Composite section) {
		bottomForm = createForm(section, 3);
		projectGuiUtil.createRightLabel(bottomForm, Messages.code_bottomdirection + "：");
		// adScrollDir：1为水平，0为竖直
		createButton(bottomForm, SWT.RADIO, "adScrollDir", Messages.code_bottomlevel).setData(KS.VALUE, 1);
		createButton(bottomForm, SWT.RADIO, "adScrollDir", Messages.code_bottomvertical).setData(KS.VALUE, 0);
		createNumberRow(bottomForm, Messages.code_rownumber, "viewColumn", 2, Messages.code_line);
		createNumberRow(bottomForm, Messages.code_maxcount, "maxViewNum", 2, Messages.base_tiao);
		createNumberRow(bottomForm, Messages.code_rolltimes, "adScrollInterval", 3, Messages.base_second);

		Composite tablePanel = createForm(section, 2);
		Composite tableComposite = new Composite(tablePanel, SWT.NONE);
		tableComposite.setLayoutData(new GridData(480, 130));
		tableComposite.setLayout(new FillLayout());
		adTable = new KSTable(tableComposite);
		adTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		adTable.setRowHeight(28);
		new KSColumn(adTable, SWT.NONE, Messages.code_adverttitle);
		new KSColumn(adTable, SWT.NONE, Messages.code_advertlink);
		new KSColumn(adTable, SWT.NONE, Messages.code_showtarea);
		new KSColumn(adTable, SWT.NONE, Messages.base_begintime);
		new KSColumn(adTable, SWT.NONE, Messages.base_endtime);
		adTable.recalculateColumns();

		Composite buttonPanel = new Composite(tablePanel, SWT.NONE);
		buttonPanel.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
		buttonPanel.setLayout(new GridLayout(1, false));
		createArrowBtn(buttonPanel, Messages.base_add, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (currentForm != null) {
					new PCAdvBotomEdite(getShell(), PCWindowSetup2015.this).setForm(new Gc2ChatWinAdSetListForm()).open();
				}
			}
		});
		createArrowBtn(buttonPanel, Messages.base_modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				KsTableItem item = getSelectedItem();
				if (item != null) {
					new PCAdvBotomEdite(getShell(), PCWindowSetup2015.this).setForm((Gc2ChatWinAdSetListForm) item.getData("value")).open();
				}
			}
		});
		createArrowBtn(buttonPanel, Messages.base_del, new Listener() {
			@Override
			public void handleEvent(Event event) {
				KsTableItem item = getSelectedItem();
				if (item == null || !KSConfirmDialog.confirmMessage(getShell())) {
					return;
				}
				currentForm.getGc2ChatWinAdSetListForm().remove(item.getData("value"));
				adTable.removeItem(item);
				markDirty();
			}
		});
	}

	private void createNumberRow(Composite form, String label, String name, int limit, String unit) {
		projectGuiUtil.createRightLabel(form, label + "：");
		Text text = projectGuiUtil.createText(form, SWT.BORDER, limit, name);
		SWTUtil.setTextDigitsListener(text, limit);
		text.setLayoutData(new GridData(30, -1));
		projectGuiUtil.createLabel(form, SWT.NONE, unit);
	}

	/** 表格中选中的广告，未选中时提示 */
	private KsTableItem getSelectedItem() {
		KsTableItem[] items = adTable.getSelectedItems();
		if (items == null || items.length < 1) {
			KSPromptDialog.showNoSelectionError(getShell());
			return null;
		}
		return items[0];
	}

	@Override
	public void initData() {
		Composite codeItem = codeShell.getSelectedCodeItem();
		basicCfgForm = codeItem == null ? null : (Gc2BasicCfgForm) codeItem.getData("value");
		if (basicCfgForm == null) {
			KSPromptDialog.showMessage(communal, Messages.err_gc_noinitdata, true);
			return;
		}
		StringBuilder buf = new StringBuilder(codeShell.getCurrentTab());
		buf.append(" > ").append(basicCfgForm.getCodeName()).append(" > ").append(Messages.pcwin_set);
		nowPlaceLabel.setText(buf.toString());

		//皮肤
		List<GmChatWinSkinForm> skinForms = null;
		try {
			skinForms = codeCtrl.loadChatSkins();
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		if (skinForms != null) {
			for (int i = 0; i < skinForms.size(); i++) {
				GmChatWinSkinForm skin = skinForms.get(i);
				skinCombo.add(KSUtil.getString(Messages.getLanguageString("code_skin_" + skin.getSkinSign().toLowerCase())));
				skinCombo.setData(i + "", skin);
				if (skin.getSkinSign().equals(basicCfgForm.getChatSkin())) {
					skinCombo.select(i);
					previewImage(skin.getPreviewUrl(), previewViewer);
				}
			}
		}
		if (customUrlText != null) {
			customUrlText.setText(KSUtil.getString(basicCfgForm.getCustomUrl()));
		}

		//广告数据，每种语言一份
		if (logoForm == null && advertForm == null && sloganSection == null && bottomForm == null) {
			return;
		}
		try {
			communal.setProgressVisible(true);
			codeCtrl.queryChatWinAds(new KsCommCommandImpl(communal) {
				@Override
				@SuppressWarnings("unchecked")
				public void onResult(Object bean) {
					adForms = (List<Gc2ChatWinAdSetForm>) bean;
					if (adForms == null) {
						KSPromptDialog.showMessage(communal, Messages.err_gc_noinitdata, true);
						return;
					}
					// 去掉没有广告数据的语言
					for (int i = 0; i < languageCombo.getItemCount(); i++) {
						if (findAdForm((String) languageCombo.getData(i + "")) == null) {
							SWTUtil.removeComboItem(languageCombo, i);
							i--;
						}
					}
					if (languageCombo.getSelectionIndex() < 0) {
						languageCombo.select(0);
					}
					showAdForm();
					setDirty(false);
					if (bottomForm != null) {
						loadBottomAds();
					}
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print(e);
			KSPromptDialog.showExceptionDefault(communal, e);
		}
	}

	private Gc2ChatWinAdSetForm findAdForm(String languageType) {
		for (Gc2ChatWinAdSetForm form : adForms) {
			if (languageType != null && languageType.equals(form.getLanguageType())) {
				return form;
			}
		}
		return null;
	}

	/** 显示当前语言的广告数据 */
	private void showAdForm() {
		languageIndex = languageCombo.getSelectionIndex();
		currentForm = findAdForm(KSUtil.getString(SWTUtil.getComboValue(languageCombo)));
		if (currentForm == null) {
			return;
		}
		frameUtil.fillControls(contentComposite, KSUtil.setBean2Map(currentForm));
		if (customEditor != null) {
			customEditor.setContent(currentForm.getRightAd1Custom());
		}
		if (adEditor1 != null) {
			adEditor1.setContent(currentForm.getAdMsg1());
			adEditor2.setContent(currentForm.getAdMsg2());
		}
		reloadTable();
	}

	/** 底部广告列表没有随广告数据返回时，按setId分给各语言 */
	private void loadBottomAds() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("codeId", basicCfgForm.getCodeId());
		autoAssignCtrl.loadServerData("nv_gc_chatad_adlist", params, new KsCommCommandImpl(communal) {
			@Override
			@SuppressWarnings("unchecked")
			public void onResult(Object bean) {
				List<Gc2ChatWinAdSetListForm> ads = (List<Gc2ChatWinAdSetListForm>) bean;
				for (Gc2ChatWinAdSetForm form : adForms) {
					if (form.getGc2ChatWinAdSetListForm() != null) continue;
					List<Gc2ChatWinAdSetListForm> list = new ArrayList<Gc2ChatWinAdSetListForm>();
					if (ads != null) {
						for (Gc2ChatWinAdSetListForm ad : ads) {
							if (ad.getSetId() != null && ad.getSetId().equals(form.getSetId())) {
								list.add(ad);
							}
						}
					}
					form.setGc2ChatWinAdSetListForm(list);
				}
				reloadTable();
			}
		});
	}

	private void reloadTable() {
		if (adTable == null || adTable.isDisposed() || currentForm == null) {
			return;
		}
		adTable.clearItems();
		List<Gc2ChatWinAdSetListForm> list = currentForm.getGc2ChatWinAdSetListForm();
		if (list != null) {
			for (Gc2ChatWinAdSetListForm form : list) {
				KsTableItem item = new KsTableItem(adTable, SWT.NONE);
				item.setData("value", form);
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getTitle()));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getLink()));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getArea()));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(KSUtil.dateToTimestampString(form.getStarttime())));
				new KsTableItemCell(item, SWT.NONE, KSUtil.getString(KSUtil.dateToTimestampString(form.getEndtime())));
			}
		}
		adTable.refresh();
	}

	/**
	 * 底部广告编辑窗口保存后回调：新的广告加入当前语言的列表，修改的广告已是列表中的对象
	 */
	public void updateForm(Gc2ChatWinAdSetListForm form) {
		if (currentForm == null) {
			return;
		}
		List<Gc2ChatWinAdSetListForm> list = currentForm.getGc2ChatWinAdSetListForm();
		if (list == null) {
			list = new ArrayList<Gc2ChatWinAdSetListForm>();
			currentForm.setGc2ChatWinAdSetListForm(list);
		}
		if (!list.contains(form)) {
			list.add(form);
		}
		markDirty();
		reloadTable();
	}

	/** 把界面上的广告数据写入当前语言的表单，校验不通过返回false */
	private boolean collectAdForm() {
		if (currentForm == null) {
			return true;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			if (logoForm != null) frameUtil.collectFormData(logoForm, map);
			if (advertForm != null) frameUtil.collectFormData(advertForm, map);
			if (bottomForm != null) frameUtil.collectFormData(bottomForm, map);
		} catch (KsValidateException e) {
			return false;
		}
		SWTUtil.map2Bean(map, currentForm);
		if (customEditor != null) {
			String custom = KSUtil.getString(customEditor.getContent());
			if (!KSValidateUtil.isMaxBytes(custom, 4000)) {
				KSPromptDialog.showErrorShort(getShell(), KSValidateDialog.tooLargeBytesMessage(Messages.code_customcontent, 4000));
				communal.onPanelCreated(this, advertSection);
				initExtraUi(advertSection);
				return false;
			}
			currentForm.setRightAd1Custom(custom);
		}
		if (adEditor1 != null) {
			currentForm.setAdMsg1(adEditor1.getContent());
			currentForm.setAdMsg2(adEditor2.getContent());
		}
		return true;
	}

	/**
	 * 有修改时：校验时只返回"validate"=false；否则校验并通过GenerateCodeCtrl保存，
	 * 结果显示在代码生成窗口上，不经面板数据提交，所以返回null。
	 */
	@Override
	public Map<String, Object> getValue(boolean isValidate) {
		if (contentComposite == null || basicCfgForm == null || !isDirty()) {
			return null;
		}
		Map<String, Object> result = new HashMap<String, Object>();
		if (isValidate) {
			result.put("validate", false);
			return result;
		}
		if (!collectAdForm()) {
			result.put("validate", true);
			return result;
		}
		saveSettings();
		setDirty(false);
		return null;
	}

	private void saveSettings() {
		KsCommCommandImpl impl = new KsCommCommandImpl(codeShell) {
		};
		// 皮肤、链接没有变化时不提交，控制器在没有变化时会关闭弹出窗口
		GmChatWinSkinForm skin = (GmChatWinSkinForm) skinCombo.getData(skinCombo.getSelectionIndex() + "");
		if (skin != null && !GenerateCodeCtrl.isSameValue(basicCfgForm.getChatSkin(), skin.getSkinSign())) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("chatSkin", skin.getSkinSign());
			codeCtrl.updateChatSkin(params, null, impl);
		}
		if (customUrlText != null) {
			String customUrl = customUrlText.getText().trim();
			if (!customUrl.equals(KSUtil.getString(basicCfgForm.getCustomUrl()))) {
				codeCtrl.updateCustomUrl(customUrl, null, impl);
			}
		}
		if (adForms == null || adForms.size() < 1) {
			return;
		}
		if (logoForm != null || advertForm != null) {
			codeCtrl.updateChatWinAds(GcConstant.ChatADAction.ADpic, adForms, null, impl);
		}
		if (sloganSection != null) {
			codeCtrl.updateChatWinAds(GcConstant.ChatADAction.ADmsg, adForms, null, impl);
		}
		if (bottomForm != null) {
			codeCtrl.updateChatWinAds(GcConstant.ChatADAction.ADbuttom, adForms, null, impl);
		}
	}

	@Override
	protected void onScroll(Event event) {
		// 可见区域上沿下50像素所在的区域为当前区域
		Point point = new Point(20, scrollComposite.getOrigin().y + 50);
		for (Composite section : sections) {
			if (section.getBounds().contains(point)) {
				highlightSection(section);
				communal.onPanelCreated(this, section);
				break;
			}
		}
	}

	private void highlightSection(Composite selected) {
		for (Composite section : sections) {
			section.setData(stateKey, section == selected ? 2 : 0);
			section.redraw();
		}
	}

	/**
	 * 使选中区域可见，滚动到该区域上沿向上10像素的位置
	 */
	@Override
	public void initExtraUi(Composite selectedComp) {
		if (selectedComp == null || !sections.contains(selectedComp)) {
			return;
		}
		highlightSection(selectedComp);
		Rectangle bounds = selectedComp.getBounds();
		ScrollBar bar = scrollComposite.getVerticalBar();
		bar.setSelection(bounds.y - bar.getMinimum());
		scrollComposite.setOrigin(new Point(bounds.x, bounds.y - 10));
	}
}
