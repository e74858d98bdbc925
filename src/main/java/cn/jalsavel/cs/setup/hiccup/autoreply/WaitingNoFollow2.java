/*
 * Edits the no-follow-up auto reply of a CcAutoResponseForm: an enable flag shown as the header
 * checkbox, an interval in minutes and an HTML reply body, each set for the selected site and
 * language. initData loads the responses asynchronously. Its callback runs afterSelectionChange,
 * which fetches the form for the current selection, and fillForm pushes the R4 fields into the
 * widgets. beforeSelectionChange copies the widgets back into that same form object, which is all
 * saveOrUpate does. The arrow button fetches defaults and refills the panel.
 */
package cn.jalsavel.cs.setup.hiccup.autoreply;

import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcAutoResponseForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * @描述：5分钟没有跟进自动通知
 **/
@SuppressWarnings("unchecked")
public class WaitingNoFollow2 extends PublicHiccup {

	// form
	private CcAutoResponseForm form;

	/**
	 * 自动回复内容
	 */
	private HtmlEditor editor;
	
	private Text intervalText;

	public WaitingNoFollow2(Composite parent) {
		super(parent, true, false);
	}

	@Override
	public void buildContent() {
		this.title = Messages.ar_setnoanswer1;
		this.useSubPanel = true;
		this.withSite = true;
	}

	@Override
	protected void createPanelContent(Composite parent) {
		// 在标题里添加复选框和文字
		this.setHint(Messages.ar_wait2, Messages.mysetup_systemtitle);
		// 5分钟没反应...
		Composite B5 = new Composite(parent, SWT.NONE);
		B5.setLayout(frameUtil.createGridLayout(3));
		projectGuiUtil.createLabel(B5, SWT.NONE, Messages.ar_nowait2_enable + "：");
		this.intervalText = projectGuiUtil.createText(B5, SWT.BORDER, 5, null);
		this.intervalText.setBackground(swtResources.getColor(R.color_white));
		this.intervalText.setLayoutData(new GridData(30, -1));
		SWTUtil.setTextDigitsListener(intervalText, 3);
		projectGuiUtil.createLabel(B5, SWT.NONE, Messages.base_minute);
		// 编辑器
		editor = new HtmlEditor(parent) {

			@Override
			public void onContentSet() {
				// fillForm turns the dialog filter off before setting content, and this callback
				// turns it back on once the editor content is set.
				WaitingNoFollow2.this.updateDialogFilter(true);
			}

			@Override
			public void onTitleChanged() {
				WaitingNoFollow2.this.refreshDialogState();
			}

		};
		editor.setModifyListenerEnabled(true);
		this.frameUtil.addSpacer(parent, 1, 6);

		// 按钮
		this.createDefaultArrowButton(parent);
		this.frameUtil.addSpacer(parent, 1, 3);
	}

	@Override
	public void initData() {
		hiccupShell.setProgressVisible(true);
		// The form stays null until this asynchronous load calls back, so fillForm and
		// beforeSelectionChange both return early on null.
		autoResponseCtrl.loadAutoResponse(this.getSelectedSiteId(), this.getSelectedLanguage(), new KsCommCommandImpl(hiccupShell) {
			@Override
			public void execute(Object result) {
				afterSelectionChange();
			}
		});
	}

	@Override
	public void afterSelectionChange() {
		// This replaces the form object, so edits to the previous selection must already be
		// written back by beforeSelectionChange.
		this.form = this.autoResponseCtrl.getCcAutoResponse(this.getSelectedLanguage(), this.getSelectedSiteId());
		this.fillForm();
	}

	private void fillForm() {
		if (form == null) {
			return;
		}
		// Switched off so the values written below are set with the filter off; the editor's
		// onContentSet switches it on again.
		this.updateDialogFilter(false);
		// 启用
		this.setFilterOn(form.getR4EnableTimeInterval());
		// The stored interval goes through KSUtil.getInt and is shown as a decimal string.
		this.intervalText.setText(KSUtil.getInt(form.getR4TimeInterval()) + "");
		this.editor.setContent(form.getR4AutoContent());
	}

	@Override
	protected void onArrowClick() {
		hiccupShell.setProgressVisible(true);
		Map<String, Object> inMap = new HashMap<String, Object>();
		inMap.put("languageType", this.getSelectedLanguage());
		// The site id and isDefault go as strings here, while AutoreSponse sends isDefault as a
		// Boolean.
		inMap.put("siteId", this.getSelectedSiteId() + "");
		inMap.put("isDefault", "true");
		autoResponseCtrl.requestAsync("cc_ar_default", inMap, new KsCommCommandImpl(hiccupShell) {
			@Override
			public void execute(Object result) {
				if (form == null) {
					return;
				}
				CcAutoResponseForm defaultForm = (CcAutoResponseForm) result;

				// Only the three R4 fields are taken from the defaults; every other field of the
				// form keeps its current value. Before the form has loaded nothing is taken.
				form.setR4EnableTimeInterval(defaultForm.getR4EnableTimeInterval());
				form.setR4TimeInterval(defaultForm.getR4TimeInterval());
				form.setR4AutoContent(defaultForm.getR4AutoContent());
				// fillForm disables the filter again before writing the restored values into the
				// widgets, and refreshDialogState then updates the dialog.
				fillForm();
				refreshDialogState();
			}
		});
	}

	@Override
	public void beforeSelectionChange() {
		if (form == null) {
			return;
		}
		// 启用
		this.form.setR4EnableTimeInterval(this.isFilterOn());
		// Surrounding spaces are trimmed before KSUtil.getInteger parses the interval.
		this.form.setR4TimeInterval(KSUtil.getInteger(intervalText.getText().trim()));
		this.form.setR4AutoContent(KSUtil.getString(editor.getContent()));
	}

	@Override
	public boolean saveOrUpate() {
		// No request is sent here; saving only writes the widget values into the form and always
		// reports success.
		this.beforeSelectionChange();
		return true;
	}

	@Override
	public String getValidationError() {
		// The 4000 limit is checked in bytes via KSValidateDialog.byteLength, not in characters,
		// and the message names the panel title.
		if (KSValidateDialog.byteLength(editor.getContent()) > 4000) {
			return KSValidateDialog.tooLargeBytesMessage(title, 4000);
		}
		return null;
	}

}
