/*
 * Edits a PcAutoResponseForm that holds two reply variants, computer and phone, each with an
 * enabled flag and an auto-welcome text. A custom header holds two filter buttons that switch
 * variants, a language combo and, when withSite is set, a site combo. One HtmlEditor and the
 * filter checkbox serve both variants, and the selected button decides which form fields they read
 * and write. On a language or site change the input is validated, and beforeSelectionChange saves
 * the widgets into the current form. afterSelectionChange then loads the new form, and every
 * registered combo is set to the same index. On a button switch, saveLabelData stores the editor
 * into the variant being left, and fillLabelData then shows the new one.
 */
package cn.jalsavel.cs.setup.hiccup.greetings;

import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * @描述：自动回复(机器人)
 **/
@SuppressWarnings("unchecked")
public class AutoreSponse extends PublicHiccup {

	// form
	private PcAutoResponseForm form;

	// 电脑
	private CLabel computerLabel;

	// 手机
	private CLabel phoneLabel;

	/**
	 * 自动回复内容
	 */
	private HtmlEditor editor;

	public AutoreSponse(Composite parent) {
		super(parent, false, false);
	}

	@Override
	public void buildContent() {
		this.title = Messages.mysetup_setautoresponse;
		this.useSubPanel = true;
	}

	@Override
	protected void createHeader(Composite parent) {
		// 标题：电脑 | 手机
		Composite titleComchat = new Composite(parent, SWT.NONE);
		Image hiccup_title = swtResources.getImage(R.hiccup_title);
		titleComchat.setBackgroundImage(hiccup_title);
		titleComchat.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gl = new GridLayout(11, false);
		gl.marginHeight = 0;
		titleComchat.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The header is exactly as tall as its background image.
		gd.heightHint = hiccup_title.getBounds().height;
		titleComchat.setLayoutData(gd);

		// 来源
		this.computerLabel = this.createFilterButton(titleComchat, Messages.mysetup_computer);
		// The computer variant is selected first, so initData fills the editor from the computer
		// fields.
		this.selectButton(computerLabel);
		this.phoneLabel = this.createFilterButton(titleComchat, Messages.mysetup_hone);

		// 占下剩余空间
		Label label = projectGuiUtil.createLabel(titleComchat);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.grabExcessVerticalSpace = true;
		gd1.verticalAlignment = GridData.CENTER;
		label.setLayoutData(gd1);
		// 创建标题的语言选项
		projectGuiUtil.createRightLabel(titleComchat, Messages.base_language + "：");
		this.languageCombo = this.frameUtil.createLanguageCombo(titleComchat, null);
		// languageIndex == -1 means no language has been picked yet, so the default comes from
		// myDao and its index is stored. Otherwise the stored index is reused, so the panels show
		// the same language.
		if (languageIndex == -1) {
			String language = myDao.getLanguage();
			this.frameUtil.selectComboItem(languageCombo, language);
			languageIndex = languageCombo.getSelectionIndex();
			this.language = language;
		} else {
			languageCombo.select(languageIndex);
			language = this.getSelectedLanguage();
		}
		if (languageCombos == null) {
			languageCombos = new ArrayList<Combo>();
		}
		// Each combo is registered in the shared list so a change here can be mirrored into every
		// other panel's combo.
		languageCombos.add(languageCombo);
		languageCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// If the content is invalid, the combo is set back to the old index and a prompt
				// is shown. The form is then left unchanged and the editor keeps its text.
				String validated = getValidationError();
				if (validated == null) {
					// The order matters. beforeSelectionChange still writes into the old
					// language's form, then the index moves, and afterSelectionChange fetches the
					// form for the new language.
					beforeSelectionChange();
					languageIndex = languageCombo.getSelectionIndex();
					language = getSelectedLanguage();
					afterSelectionChange();
					// 保证其他的语言表都一致
					if (languageCombos != null) {
						for (Combo combo : languageCombos) {
							// Combos whose panels were already disposed are skipped.
							if (combo != null && !combo.isDisposed()) {
								combo.select(languageIndex);
							}
						}
					}
				} else {
					languageCombo.select(languageIndex);
					KSValidateDialog.showPrompt(parent.getShell(), validated);
				}
			}

		});

		// 显示站点选择
		if (this.withSite) {
			// 创建标题的站点选择组件
			projectGuiUtil.createRightLabel(titleComchat, Messages.mysetup_source_site + "：");
			siteCombo = this.frameUtil.createSiteCombo(titleComchat);
			PrintInfoUtil.print("---siteCombo: -----" + siteCombo + "  siteIndex: " + siteIndex);
			// Returning here also skips the trailing createDefaultGridLabel.
			if (siteCombo == null) {
				return;
			}
			siteCombo.select(siteIndex);
			siteId = this.getSelectedSiteId();
			siteCombos.add(siteCombo);
			siteCombo.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					String validated = getValidationError();
					if (validated == null) {
						beforeSelectionChange();
						siteIndex = siteCombo.getSelectionIndex();
						siteId = getSelectedSiteId();
						afterSelectionChange();
						// 保证其他的站点表都一致
						if (siteCombos != null) {
							for (Combo combo : siteCombos) {
								if (combo != null && !combo.isDisposed()) {
									combo.select(siteIndex);
								}
							}
						}
					} else {
						siteCombo.select(siteIndex);
						KSValidateDialog.showPrompt(parent.getShell(), validated);
					}
				}

			});
		}

		frameUtil.createDefaultGridLabel(titleComchat);
	}

	@Override
	protected void createPanelContent(Composite parent) {
		// 在标题里添加复选框和文字
		this.setHint(Messages.mysetup_answercodes, Messages.mysetup_robottitle);
		projectGuiUtil.createLabel(parent, SWT.NONE, Messages.mysetup_autoresponsetitle);
		// 编辑器
		editor = new HtmlEditor(parent) {

			@Override
			public void onContentSet() {
				PrintInfoUtil.print("自动问候语  setDetectModify");
				// This follows the same filter on/off pairing as fillLabelData.
				AutoreSponse.this.updateDialogFilter(true);
			}

			@Override
			public void onTitleChanged() {
				AutoreSponse.this.refreshDialogState();
			}

		};
		editor.setModifyListenerEnabled(true);
		this.frameUtil.addSpacer(parent, 1, 6);

		// 按钮
		this.createDefaultArrowButton(parent);
		this.frameUtil.addSpacer(parent, 1, 3);
	}

	@Override
	public void onButtonSelected(CLabel selectedLabel) {
		if (selectedLabel == null) {
			return;
		}
		// selectedLabel is the newly chosen button, while the editor still shows the other
		// variant. For example, going from computer to phone passes phoneLabel, so saveLabelData
		// writes the editor into setEnabled/setAutoWelcome and fillLabelData then loads the phone
		// fields.
		this.saveLabelData(selectedLabel);
		this.fillLabelData(selectedLabel);
	}

	@Override
	public void initData() {
		// Unlike WaitingNoFollow2, no load request is made here; the form is taken directly.
		this.afterSelectionChange();

	}

	@Override
	public void afterSelectionChange() {
		// The site argument is null, so the form depends only on the language.
		this.form = this.autoResponseCtrl.getPcAutoResponse(this.getSelectedLanguage(), null);
		this.fillLabelData(this.getSelectedButton());
	}

	@Override
	protected void onArrowClick() {
		hiccupShell.setProgressVisible(true);
		Map<String, Object> inMap = new HashMap<String, Object>();
		// Only isDefault and the language are sent; the site plays no part in the defaults.
		inMap.put("isDefault", true);
		inMap.put("languageType", this.getSelectedLanguage());
		autoResponseCtrl.requestAsync("pc_ar_detail", inMap, new KsCommCommandImpl(hiccupShell) {
			@Override
			public void execute(Object result) {
				PcAutoResponseForm defaultForm = (PcAutoResponseForm) result;

				CLabel selectedLabel = getSelectedButton();
				// Only the selected variant's fields are replaced by the defaults; the other
				// variant keeps its current values.
				if (computerLabel == selectedLabel) {
					form.setEnabled(defaultForm.getEnabled());
					form.setAutoWelcome(defaultForm.getAutoWelcome());
				} else if (phoneLabel == selectedLabel) {
					form.setPhoneEnabled(defaultForm.getPhoneEnabled());
					form.setPhoneAutoWelcome(defaultForm.getPhoneAutoWelcome());
				}
				fillLabelData(selectedLabel);
				refreshDialogState();
			}
		});
	}

	private void fillLabelData(CLabel selectedLabel) {
		if (form == null || selectedLabel == null) {
			return;
		}
		// The filter is off while the widgets are written; the editor's onContentSet turns it back
		// on.
		this.updateDialogFilter(false);
		if (computerLabel == selectedLabel) {
			// KSUtil.isTrue turns the stored flag into the checkbox state.
			this.setFilterOn(KSUtil.isTrue(form.getEnabled()));
			this.editor.setContent(KSUtil.getString(form.getAutoWelcome()));
		} else if (phoneLabel == selectedLabel) {
			this.setFilterOn(KSUtil.isTrue(form.getPhoneEnabled()));
			this.editor.setContent(KSUtil.getString(form.getPhoneAutoWelcome()));
		}
	}

	@Override
	public void beforeSelectionChange() {
		if (form == null) {
			return;
		}
		CLabel selectedLabel = this.getSelectedButton();
		// This writes into the variant that is selected now, whereas saveLabelData writes into the
		// other one.
		if (computerLabel == selectedLabel) {
			form.setEnabled(this.isFilterOn());
			form.setAutoWelcome(KSUtil.getString(editor.getContent()));
		} else if (phoneLabel == selectedLabel) {
			form.setPhoneEnabled(this.isFilterOn());
			form.setPhoneAutoWelcome(KSUtil.getString(editor.getContent()));
		}
		PrintInfoUtil.print("-----AutoreSponse saveOldData()--------");
	}

	// 切换标签前，把编辑器内容存回另一个标签的数据
	private void saveLabelData(CLabel selectedLabel) {
		if (form == null || selectedLabel == null) {
			return;
		}
		if (computerLabel == selectedLabel) {
			form.setPhoneEnabled(this.isFilterOn());
			form.setPhoneAutoWelcome(KSUtil.getString(editor.getContent()));
		} else if (phoneLabel == selectedLabel) {
			form.setEnabled(this.isFilterOn());
			form.setAutoWelcome(KSUtil.getString(editor.getContent()));
		}
	}

	@Override
	public boolean saveOrUpate() {
		// Saving only writes the current variant back into the form and always returns true.
		this.beforeSelectionChange();
		return true;
	}

	@Override
	public String getValidationError() {
		// Only the text now in the editor is checked; the other variant's text held in the form is
		// not checked here.
		if (KSValidateDialog.byteLength(editor.getContent()) > 4000) {
			return KSValidateDialog.tooLargeBytesMessage(title, 4000);
		}
		return null;
	}

}
