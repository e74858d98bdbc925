/*
 * Dialog for entering a classification's name and sequence number, used both for a new form and
 * for an existing row's form. createInnerContent builds the two text fields and then calls
 * initData to copy the form's values into them. saveOrUpate checks the name, writes both fields
 * back into the same form and sends an add or update command depending on whether the form has an
 * id. On success it closes itself and asks the owning DialogueStype to reload its table.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 分类编辑框
 * 
 */
public class DialogueStypeEditor extends KSFrameDialog {

	/**
	 * Form being edited; saveOrUpate writes into it, so the caller's instance changes before the
	 * server answers.
	 */
	private OcDialogClassificationCfgForm form;
	private VisitorHistoryRecordCtrl recordCtrl;
	private DialogueInstallShell installShell;
	/**
	 * List panel whose initData is called after a successful save.
	 */
	private DialogueStype stype;
	private Text nameText;
	private Text indexText;

	/**
	 * The dialog is parented to the install shell's shell rather than to the list panel.
	 */
	protected DialogueStypeEditor(DialogueInstallShell installShell, DialogueStype stype, OcDialogClassificationCfgForm form, VisitorHistoryRecordCtrl recordCtrl) {
		super(installShell.getShell());
		this.form = form;
		this.recordCtrl = recordCtrl;
		this.installShell = installShell;
		this.stype = stype;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText("设置对话分类");
		shell.setSize(370, 200);
	}

	/**
	 * 创建内部组件内容
	 */
	@Override
	public void createInnerContent(Composite innerCom) {
		setCompactTitle("设置对话分类");

		Composite mainComposite = new Composite(innerCom, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainComposite.setLayout(frameUtil.createGridLayout(1));
		mainComposite.setBackground(swtResources.getColor(R.color_grayf8));
		mainComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite promptComposite = new Composite(mainComposite, SWT.NONE);
		GridData promptData = new GridData(GridData.FILL_HORIZONTAL);
		promptData.heightHint = 31;
		promptComposite.setLayoutData(promptData);
		promptComposite.setBackgroundImage(swtResources.getImage(R.monitor_left));
		promptComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 5;
		promptComposite.setLayout(gridLayout);

		CLabel tip = projectGuiUtil.createCLabel(promptComposite, SWT.NONE, Messages.base_prompt + "：请设置对话分类的名称");
		tip.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		tip.setImage(swtResources.getImage(R.base_promptGif));

		Composite contentComposite = new Composite(mainComposite, SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout contentlayout = new GridLayout(2, false);
		contentlayout.marginTop = 10;
		contentlayout.marginLeft = 20;
		contentlayout.marginRight = 30;
		contentComposite.setLayout(contentlayout);

		projectGuiUtil.createRightLabel(contentComposite, "对话分类：");
		GridData nameTextData = new GridData(GridData.FILL_HORIZONTAL);
		nameText = projectGuiUtil.createText(contentComposite, SWT.BORDER, Integer.valueOf(50), null);
		nameText.setLayoutData(nameTextData);
		// Focus starts on the name, the only field checked before saving.
		nameText.setFocus();
		nameText.setBackground(swtResources.getColor(R.color_white));

		projectGuiUtil.createRightLabel(contentComposite, Messages.card_sequence + "：");
		GridData indexTextData = new GridData(GridData.FILL_HORIZONTAL);
		indexText = projectGuiUtil.createText(contentComposite, SWT.BORDER, Integer.valueOf(50), null);
		indexText.setLayoutData(indexTextData);
		indexText.setBackground(swtResources.getColor(R.color_white));
		SWTUtil.setTextDigitsListener(indexText,3);
		
		addDefaultButtonBar(innerCom);

		addKeyListenerRecursive(innerCom);

		// Called last because it writes into nameText and indexText, which must exist by then.
		initData();
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// With no form both fields keep their empty start values.
		if (form == null) {
			return;
		}
		nameText.setText(KSUtil.getString(form.getClassificationName()));
		if(indexText != null){
			indexText.setText(KSUtil.getString(form.getIndexNo()));
		}
	}

	@Override
	public boolean saveOrUpate() {
		String name = nameText.getText().trim();
		if (KSUtil.isEmpty(name)) {
			// The hint is attached to the name field's grandparent, and no request is sent while
			// the trimmed name is empty.
			addHintTip(nameText.getParent().getParent(), KSValidateDialog.notEmptyMessage("对话分类"));
		} else {
			form.setClassificationName(name);
			if(indexText != null){
				form.setIndexNo(KSUtil.getInt(indexText.getText().trim()));
			}
		
			String commandName = "dialogClassify_add";
			// Same rule as DialogueStype.saveClassification: a null id means a new classification.
			if (form.getId() != null) {
				commandName = "dialogClassify_update";
			}
			
			installShell.setProgressVisible(true);
			this.recordCtrl.saveData(commandName, new BeanMap(form), new KsCommCommandImpl(this) {

						@Override
						public void doResult(Object rt) {
							installShell.setProgressVisible(false);
							// close is called only in this success callback, after which the list
							// panel reloads from the server.
							DialogueStypeEditor.this.close();
							stype.initData();
						}

						@Override
						public void doException(Throwable exception) {
							installShell.setProgressVisible(false);
							super.doException(exception);
						}
					});
		}
		// Returns true in both branches, including when the name check fails.
		return true;
	}
}
