/*
 * Skin chooser popup for the currently selected generated-code item. fillContent builds a label, a
 * skin combo and an image preview, then setupListeners wires the combo, updates the navigation bar
 * and calls initData. initData loads the skin list and preselects the skin stored in the item's
 * Gc2BasicCfgForm. A combo change is debounced for 300 ms before the preview is fetched, and
 * loadingUrls and previewUrl keep one load per URL and mark stale ones. saveOrUpate sends the
 * chosen skin sign and closes the popup when the server answers.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generalmanage.GmChatWinSkinForm;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenerateCodeWindowSkin extends GenerateCodePopup implements SetData {

	/** 皮肤 **/
	private Combo skinCombo;
	private ImageViewer previewViewer3;
	/**
	 * Combo index whose preview was last requested, used to skip reloading the same index. It is
	 * null until initData matches the stored skin or a debounced run completes.
	 */
	private Integer lastSelectedIndex;
	/**
	 * Configuration of the selected code item, read from its "value" data. It supplies the current
	 * skin sign, and saving falls back to an empty form when it is missing.
	 */
	private Gc2BasicCfgForm basicCfgForm;

	/**
	 * Debounced preview loader that the combo listener schedules.
	 */
	private Runnable selectionTask = new Runnable() {
		@Override
		public void run() {
			if (skinCombo == null || skinCombo.isDisposed())
				return;
			// getSelectionIndex is -1 when nothing is selected. The key "-1" has no data, so no
			// preview is requested, but -1 is still remembered.
			int newSelectIndex = skinCombo.getSelectionIndex();
			if (lastSelectedIndex != null && newSelectIndex == lastSelectedIndex.intValue())
				return;
			// Skins are stored under their combo index as a string, so the third entry is found
			// under "2".
			GmChatWinSkinForm selectedForm = (GmChatWinSkinForm) skinCombo.getData(newSelectIndex + "");
			if (selectedForm != null) {
				// previewUrl always holds the most recently requested URL, so an older load that
				// finishes later can tell it is out of date.
				final String url = previewUrl = selectedForm.getPreviewUrl();
				// A URL that is already loading is not requested again; it leaves loadingUrls when
				// its callback runs.
				if (!loadingUrls.contains(url)) {
					loadingUrls.add(url);
					loadPreview(url, previewViewer3, new Runnable() {
						@Override
						public void run() {
							loadingUrls.remove(url);
							// Throws when a newer selection has replaced previewUrl while this
							// load was running.
							if (!url.equals(previewUrl))
								throw new KsValidateException("不是当前的图片，不用显示");
						}
					});
				}
			}
			lastSelectedIndex = newSelectIndex;
		}
	};
	private String previewUrl;
	private String lastUrl;
	/**
	 * URLs whose preview load has started and whose callback has not yet run.
	 */
	private Set<String> loadingUrls = new HashSet<String>();

	public GenerateCodeWindowSkin(Shell parent) {
		super(parent);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_windowskin);
		shell.setSize(630, 590);
		// The popup offers no language choice.
		languageSelectable = false;
	}

	@Override
	public void fillContent(Composite parent) {
		setCompactTitle(Messages.code_windowskin);
		createTitleBar(parent);

		Composite vipGcIpConfigComposite = new Composite(parent, SWT.NONE);
		vipGcIpConfigComposite.setBackground(swtResources.getColor(R.color_white));
		vipGcIpConfigComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		vipGcIpConfigComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout composite2Layout = new GridLayout(2, false);
		composite2Layout.marginLeft = 25;
		composite2Layout.marginRight = 25;
		composite2Layout.marginTop = 10;
		vipGcIpConfigComposite.setLayout(composite2Layout);

		projectGuiUtil.createRightLabel(vipGcIpConfigComposite, Messages.code_windowskin + "：");
		skinCombo = projectGuiUtil.createCombo(vipGcIpConfigComposite);

		// 对话界面预览面板
		Composite preview1Panel = new Composite(vipGcIpConfigComposite, SWT.BORDER);
		// The preview panel spans both columns below the label and combo row.
		GridData data04 = new GridData(GridData.FILL_BOTH);
		data04.horizontalSpan = 2;
		preview1Panel.setLayoutData(data04);
		preview1Panel.setLayout(frameUtil.createGridLayout(2));

		//对话界面 预览
		previewViewer3 = (ImageViewer) createScrollPanel(preview1Panel, Messages.code_rendering, 560)[0];

		//添加操作监听
		setupListeners();
	}

	/**
	 * Builds a label plus a nine-column row: width label, width field, "px", spacer, height label,
	 * height field, "px", spacer and a gray tip label. It returns the width field, then the height
	 * field, both digit-restricted through SWTUtil.
	 */
	private Text[] createSizeFields(Composite vipGcIpConfigComposite, String titleText, String widthText, String highText) {
		projectGuiUtil.createRightLabel(vipGcIpConfigComposite, titleText + "：");
		Composite clientSize = new Composite(vipGcIpConfigComposite, SWT.NONE);
		clientSize.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout clientSizeLayout = frameUtil.newGridLayout(9, false);
		clientSizeLayout.horizontalSpacing = 2;
		clientSize.setLayout(clientSizeLayout);
		projectGuiUtil.createLabel(clientSize, SWT.NONE, Messages.base_width + "：");
		final Text widthTxt = projectGuiUtil.createText(clientSize, SWT.BORDER, widthText);
		SWTUtil.setTextDigitsListener(widthTxt, 4);
		widthTxt.setLayoutData(new GridData(60, -1));
		projectGuiUtil.createLabel(clientSize, SWT.NONE, "px");
		frameUtil.createSpacer(clientSize, 10);
		projectGuiUtil.createLabel(clientSize, SWT.NONE, Messages.base_high + "：");
		final Text highTxt = projectGuiUtil.createText(clientSize, SWT.BORDER, highText);
		highTxt.setLayoutData(new GridData(60, -1));
		SWTUtil.setTextDigitsListener(highTxt, 4);
		projectGuiUtil.createLabel(clientSize, SWT.NONE, "px");
		frameUtil.createSpacer(clientSize, 5);
		projectGuiUtil.createLabel(clientSize, Messages.code_chatdirtip, null, R.color_gray72);
		return new Text[] { widthTxt, highTxt };
	}

	/**
	 * The three missing-data cases (no selected item, no "value" form, an empty skin list) each
	 * show the same error and leave the combo as it was.
	 */
	@Override
	public void initData() {
		try {
			// 获取公共数据引用
			Composite selectNode = getCodeShell().getSelectedCodeItem();
			if (selectNode == null) {
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			// 基本配置数据
			basicCfgForm = (Gc2BasicCfgForm) selectNode.getData("value");
			if (basicCfgForm == null) {
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}

			// 皮肤类型列表
			List skinList = getCodeCtrl().loadChatSkins();
			if (skinList == null || skinList.size() < 1) {
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}

			if (skinList != null && skinCombo != null && !skinCombo.isDisposed()) {
				skinCombo.removeAll();
				int index = 0;
				for (GmChatWinSkinForm it : (List<GmChatWinSkinForm>) skinList) {
					try {
						// The display name comes from the language key "code_skin_" plus the
						// lowercased skin sign; for example, sign "Blue" gives "code_skin_blue". A
						// skin that throws here is logged and skipped, and index advances only at
						// the end of the try, so an entry that throws before being added takes no
						// key.
						skinCombo.add(Messages.getLanguageString("code_skin_" + it.getSkinSign().toLowerCase()));
						skinCombo.setData(index + "", it);
						// The stored skin is selected and its preview shown directly.
						// lastSelectedIndex is set so that a later debounced run for the same
						// index does nothing.
						if (it.getSkinSign().equals(basicCfgForm.getChatSkin())) {
							skinCombo.select(index);
							lastSelectedIndex = index;
							showPreview(previewUrl = it.getPreviewUrl(), previewViewer3);
						}
						index++;
					} catch (Exception ex) {
						PrintInfoUtil.print(ex);
					}
				}
			}
		} catch (Exception ex) {
			PrintInfoUtil.print(ex);
			KSPromptDialog.showException(getFrameShell(), ex, true);
		}
	}

	/** 重置 */
	@Override
	public void reset() {
		initData();
	}

	@Override
	public boolean saveOrUpate() {
		// Without loaded configuration an empty form is used. chatSkin starts from the form's
		// value and is replaced by the selected skin's sign when a skin is selected.
		if (basicCfgForm == null) {
			basicCfgForm = new Gc2BasicCfgForm();
		}

		String chatSkin = basicCfgForm.getChatSkin();

		//for skin
		if (skinCombo != null && !skinCombo.isDisposed()) {
			try {
				GmChatWinSkinForm skinForm = (GmChatWinSkinForm) skinCombo.getData("" + skinCombo.getSelectionIndex());
				if (skinForm != null)
					chatSkin = skinForm.getSkinSign();
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		}
		Map<String, Object> parmMap = new HashMap<String, Object>();
		// Only "chatSkin" is sent. The popup closes in the result callback, while true is returned
		// straight away.
		parmMap.put("chatSkin", chatSkin);
		getCodeCtrl().updateChatSkin(parmMap, this, new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object obj) {
				GenerateCodeWindowSkin.this.close();
			}
		});
		return true;
	}

	/**
	 * 保存皮肤设置
	 */
	public void saveSkin() {
		this.saveOrUpate();
	}

	/**
	 * 获取选择监听
	 * 
	 * @return
	 */
	public Runnable getSelectionTask() {
		// Hands out a fresh task once the previous one has run, because that task clears
		// selectionTask at its end; until then the same pending task is returned.
		if (selectionTask == null) {
			selectionTask = new Runnable() {
				@Override
				public void run() {
					int newSelectIndex = skinCombo.getSelectionIndex();
					if (lastSelectedIndex != null && newSelectIndex == lastSelectedIndex.intValue())
						return;
					GmChatWinSkinForm selectedForm = (GmChatWinSkinForm) skinCombo.getData(newSelectIndex + "");
					if (selectedForm != null) {
						final String url = previewUrl = selectedForm.getPreviewUrl();
						if (!loadingUrls.contains(url)) {
							loadingUrls.add(url);
							loadPreview(url, previewViewer3, new Runnable() {
								@Override
								public void run() {
									loadingUrls.remove(url);
									if (!url.equals(previewUrl)) {
										throw new KsValidateException("不是当前的图片，不用显示");
									}
								}
							});
						}
					}
					lastSelectedIndex = newSelectIndex;
					selectionTask = null;
				}
			};
		}
		return selectionTask;
	}

	public void setupListeners() {
		// 皮肤下拉框
		if (skinCombo != null && !skinCombo.isDisposed()) {
			// 皮肤改变
			skinCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Display display = getShell().getDisplay();
					// A negative delay to timerExec removes the still-pending preview task before
					// a new one is scheduled. Several changes within 300 ms therefore lead to a
					// single preview load.
					if (selectionTask != null)
						display.timerExec(-1, selectionTask);
					// 延迟显示皮肤，直到这次下拉框的选择停止调整(0.3秒)。
					display.timerExec(300, getSelectionTask());
				}
			});
		}
		// The navigation bar shows the code name, the chat-window section and the skin title. With
		// no selected item, an empty form supplies the code name.
		Composite selectNode = getCodeShell().getSelectedCodeItem();
		Gc2BasicCfgForm basicCfgForm = selectNode == null ? new Gc2BasicCfgForm() : (Gc2BasicCfgForm) selectNode.getData("value");
		if (basicCfgForm != null) {
			//更新导航条
			updateNavigation(new String[] { basicCfgForm.getCodeName(), Messages.bar_chatwindow, Messages.code_windowskin });
		}
		// Because initData runs here, fillContent both builds the widgets and fills them.
		initData();
	}

	/**
	 * This popup reports no validation error.
	 */
	@Override
	public String getValidationError() {
		return null;
	}

}
