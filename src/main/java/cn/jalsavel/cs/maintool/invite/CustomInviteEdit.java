/*
 * Shows an add-or-edit dialog for one custom invite, with a title field and an HTML content editor
 * under a prompt banner. createInnerContent builds the banner, a two-column form and the button
 * bar, then initData fills the fields from the form. saveOrUpate validates title and content
 * together and reports every problem in a single prompt. On success it writes both values into the
 * same form object and passes it to CustomInviteCtrl.saveInviteForm before closing.
 */
package cn.jalsavel.cs.maintool.invite;

import cn.jalsavel.cs.controller.setup.CustomInviteCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.individual.PcCustomInviteForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 邀请定制
 */
public class CustomInviteEdit extends KSFrameDialog {
	private CustomInviteCtrl inviteCtrl;
	/** 邀请表单 **/
	private PcCustomInviteForm inviteForm;
	private Text titleText;
	private HtmlEditor contentEditor;

	public CustomInviteEdit(Shell parent, PcCustomInviteForm inviteForm, CustomInviteCtrl inviteCtrl) {
		super(parent);
		this.inviteForm = inviteForm;
		this.inviteCtrl = inviteCtrl;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(500, 360);
	}

	@Override
	public void createInnerContent(Composite composite) {
		createPromptLabel(composite);

		Composite baseGroup = new Composite(composite, SWT.NONE);
		baseGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		baseGroup.setBackground(swtResources.getColor(R.color_white));
		baseGroup.setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 15;
		layout.marginRight = 15;
		layout.marginBottom = 10;
		baseGroup.setLayout(layout);

		projectGuiUtil.createRightLabel(baseGroup, Messages.base_title + "：");
		titleText = projectGuiUtil.createText(baseGroup, SWT.BORDER, 200, null);
		// The field gets a fixed 270 by 15 pixel size, and setTextLimit caps input at 50
		// characters.
		titleText.setLayoutData(new GridData(270, 15));
		titleText.setTextLimit(50);

		(projectGuiUtil.createRightLabel(baseGroup, Messages.base_content + "：")).setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true));
		contentEditor = new HtmlEditor(baseGroup);

		createDefaultButtonBar(composite);
		initData();
	}

	private Label createPromptLabel(Composite composite) {
		Composite promptComposite = new Composite(composite, SWT.NONE);
		Image backImage = swtResources.getImage(R.code_title2);
		GridData promptLabelGd = new GridData(GridData.FILL_HORIZONTAL);
		// The banner's height follows its background image, and the label is centred vertically
		// inside it.
		promptLabelGd.heightHint = backImage.getBounds().height;
		promptComposite.setLayoutData(promptLabelGd);
		promptComposite.setBackgroundImage(backImage);
		promptComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 15;
		promptComposite.setLayout(layout);

		Label contentLabel = projectGuiUtil.createLabel(promptComposite, SWT.NONE, Messages.base_prompt + "：" + Messages.invite_main_win_topic);
		GridData contentGd = new GridData(GridData.FILL_HORIZONTAL);
		contentGd.grabExcessVerticalSpace = true;
		contentGd.verticalAlignment = SWT.CENTER;
		contentLabel.setLayoutData(contentGd);
		return contentLabel;
	}

	@Override
	public void initData() {
		// A null form is replaced with a new empty one, so saving still has an object to fill and
		// the title reads as add.
		if (inviteForm == null) {
			inviteForm = new PcCustomInviteForm();
		}
		// A null id selects the add title; any id, including ids assigned by CustomInviteShell's
		// renumbering, selects modify.
		if (inviteForm.getId() == null) {
			setCompactTitle(Messages.base_add);
		} else {
			setCompactTitle(Messages.base_modify);
		}
		titleText.setText(KSUtil.getString(inviteForm.getTitle()));
		contentEditor.setContent(KSUtil.getString(inviteForm.getContent()));
	}

	@Override
	public boolean saveOrUpate() {
		String title = KSUtil.getString(titleText.getText().trim());
		String content = KSUtil.getString(contentEditor.getContent());
		// Hints are collected instead of returning early, so problems are reported together; a
		// blank title with 450 bytes of content yields both messages in one prompt.
		StringBuffer hintBuffer = new StringBuffer();

		if (title.length() == 0) {
			hintBuffer.append(KSValidateDialog.notEmptyMessage(Messages.base_title));
		}

		int length = KSValidateDialog.byteLength(content);
		// Content must be 1 to 400 bytes as counted by byteLength, so an empty editor fails the
		// same check as an oversized one.
		if (length == 0 || length > 400) {
			hintBuffer.append(KSValidateDialog.lengthRangeMessage(Messages.base_content, 1, 400));
		}

		if (hintBuffer.length() > 0) {
			KSValidateDialog.showPrompt(getShell(), hintBuffer.toString());
		} else {
			inviteForm.setTitle(title);
			inviteForm.setContent(content);
			// When the caller passed a form, that instance is updated in place before
			// saveInviteForm receives it.
			inviteCtrl.saveInviteForm(inviteForm);
			this.close();
		}
		return true;
	}
}
