/*
 * Dialog that edits one FAQ entry, a question and an HTML answer, for the direct-code dialog it is
 * opened from. Both fields are filled from the given form. On save, the question and the size of
 * the answer are checked, and only then are both written back into that same form object. The form
 * is then passed to the parent's refreshFaqTable before the dialog closes.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.web.form.generatecode2.Gc2CodeCommWordForm;

import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenerateCodeFaq extends KSFrameDialog {
	private Gc2CodeCommWordForm wordForm;
	private GenerateCodeDirectDialog directDialog;
	
	public GenerateCodeFaq(GenerateCodeDirectDialog directDialog, Gc2CodeCommWordForm wordForm) {
		super(directDialog.getCodeShell());
		this.wordForm = wordForm;
		this.directDialog = directDialog;
	}
	
	private Text questionText;
	private HtmlEditor answerEditor;

	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle("添加常见问题");
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setBackground(swtResources.getColor(R.color_white));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 15;
		layout.marginBottom = 10;
		
		composite.setLayout(layout);
		
		projectGuiUtil.createLabel(composite, 0, "问题：");
		questionText = projectGuiUtil.createText(composite, SWT.BORDER , "");
		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		questionText.setLayoutData(data);
		questionText.setText(KSUtil.getString(wordForm.getQTitle()));
		// The question is limited to 50 characters and has a tip text for empty input; saving
		// rejects that tip text as well as blank input.
		questionText.setTextLimit(50);
		SWTUtil.addTipFocusListener(questionText, "请输入问题");
		
		Label label = projectGuiUtil.createLabel(composite, 0, "回答：");
		GridData labelData = new GridData();
		labelData.verticalIndent = 10;
		label.setLayoutData(labelData);
		answerEditor = new HtmlEditor(composite, SWT.BORDER) {
			@Override
			public void onContentSet() {
				// Loading content is not a change, so the dialog starts out unmodified.
				GenerateCodeFaq.this.setModified(false);
			}
			
			@Override
			public void onTitleChanged() {
				GenerateCodeFaq.this.markModified();
			}
		};
		answerEditor.setModifyListenerEnabled(true);
		answerEditor.setContentLength2(4000);
		answerEditor.setContent(KSUtil.getString(wordForm.getQContent()));
		
		addDefaultButtonBar(parent);
	}
	
	@Override
	public boolean saveOrUpate() {
		String question = questionText.getText().trim();
		if(KSUtil.isEmpty(question) || "请输入问题".equals(question)) {
			addHintTip(questionText.getParent(), KSValidateDialog.requiredMessage("问题"));
			return false;
		}
		
		String answer = answerEditor.getContent();
		// The limit counts UTF-8 bytes, not characters. For example, 1400 Chinese characters at 3
		// bytes each make 4200 bytes and are rejected, even though they are under 4000 characters.
		if(EncodingUtil.getBytes(answer, "UTF-8").length > 4000) {
			KSPromptDialog.showWarning(getShell(), KSValidateDialog.lengthRangeMessage("回答", 1, 4000));
			return false;
		}
		
		// The form is changed only after both checks pass, so a rejected save leaves it as it was.
		// The parent receives the same object to refresh its table.
		wordForm.setQTitle(questionText.getText().trim());
		wordForm.setQContent(answer);
		
		directDialog.refreshFaqTable(wordForm);
		
		close();
		return true;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(500, 400);
	}
}
