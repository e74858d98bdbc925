/*
 * Dialog for entering the name of a visitor code style, shown either as an edit of an existing
 * style or as an add. The title comes from the form passed in, and the name field is filled from
 * that form once the widgets exist. On save, the trimmed name is checked and then handed to the
 * controller together with the form and a callback. A failure whose message is 1225 shows a
 * purchase prompt, and other failures go to the default command handling.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 功能：生成访客代码样式添加、编辑
 */
public class GenerateCodeEdit extends LeaveWordDialog {
	private Gc2BasicCfgForm cfgForm;
	private Text nameText;
	private GenerateCodeCtrl controller;

	public GenerateCodeEdit(Shell parentShell,GenerateCodeCtrl controller, Gc2BasicCfgForm form) {
		super(parentShell);
		this.controller = controller;
		this.cfgForm = form;
	}

	@Override
	public void initShellLayout(Shell newShell) {
		// Modify is chosen only when the form has a code id and is not a copy. For example, codeId
		// set with copyCodeId null gives modify, while codeId and copyCodeId both set gives add,
		// as does a null form.
		String title = (cfgForm != null && cfgForm.getCodeId() != null 
				&& cfgForm.getCopyCodeId() == null) ? Messages.base_modify : Messages.base_add;
		newShell.setText(title);
		newShell.setSize(390, 160);
	}

	@Override
	public void createContent(Composite parent) {
		String base_add = (cfgForm != null && cfgForm.getCodeId() != null 
				&& cfgForm.getCopyCodeId() == null) ? Messages.base_modify : Messages.base_add;
		setCompactTitle(base_add);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 15;
		gridLayout.horizontalSpacing = 10;
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);
		GridData grd_composite = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(grd_composite);

		projectGuiUtil.createRightLabel(composite, Messages.code_stylename + ":");
		nameText = projectGuiUtil.createText(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP, Integer.valueOf(50), null);
		GridData grd_nameText = new GridData(GridData.FILL_HORIZONTAL);
		grd_nameText.heightHint = 50;
		nameText.setLayoutData(grd_nameText);
		nameText.setBackground(swtResources.getColor(R.color_white));
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				String name = nameText.getText().trim();
				// Caps the name at 50 characters. Text longer than 50 after trimming is replaced
				// by its first 50 trimmed characters, which fires this listener once more without
				// exceeding the cap. Shorter text is left as typed, untrimmed.
				if (name != null && name.length() > 50) nameText.setText(name.substring(0, 50));
			}
		});
		createDefaultButtonBar(parent);
		// initData writes into nameText, so it must run after the field is created.
		initData();
	}

	@Override
	public void initData() {
		if(cfgForm != null) nameText.setText(cfgForm.getCodeName());
	}

	@Override
	public boolean saveOrUpate() {
		// Whitespace-only input becomes null and is rejected below as a missing required name.
		String codeName = StringUtils.trimToNull(nameText.getText().trim());
		PrintInfoUtil.print("codeName:" + codeName);
		if(codeName == null) {
			KSPromptDialog.showWarning(getFrameShell(), KSValidateDialog.requiredMessage(Messages.code_stylename));
			return false;
		}
		if(controller != null) {
			controller.saveStyle(cfgForm, codeName, this, new KsCommCommandImpl(this) {
				@Override
				public void doSuccess(Object data) {}

				@Override
				public void doException(Throwable e) {
					// 1225: the code style needs to be purchased
					if(String.valueOf(1225).equals(e.getMessage())) {
						setLoading(false);
						KSPromptDialog.showWarning(getParentShell(), Messages.code_buyprompt);
					} else {
						super.doException(e);
					}
				}
			});
		}
		// True is returned as soon as the name passes the check, including when no controller is
		// set; a failed save is reported only through the callback above.
		return true;
	}

	public Gc2BasicCfgForm getForm() {
		return cfgForm;
	}

	public void setForm(Gc2BasicCfgForm cfgForm) {
		this.cfgForm = cfgForm;
	}
}
