/*
 * Edits one sensitive-keyword filter for leave words. Four checkboxes choose which parts of a
 * leave word the keyword applies to (phone, email, title, content), and a text field holds the
 * keyword. createContent builds the widgets and then fillForm copies an existing filter into them.
 * saveOrUpate checks that the keyword is not empty, writes the widget values into the form, passes
 * it to the owning FilterLeaveWord and closes the dialog.
 */
package cn.jalsavel.cs.maintool.leaveword;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcLeavewordFilterForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 编辑敏感词
 */
public class EditKeyword extends LeaveWordDialog {

	private CcLeavewordFilterForm filterForm;
	
	private FilterLeaveWord leaveWordFilter;
	
	private Button phoneCheck;
	private Button emailCheck;
	private Button titleCheck;
	private Button contentCheck;
	private Text keywordText;
	
	/**
	 * A null form opens the dialog empty, and saving then creates a new form.
	 */
	protected EditKeyword(Shell parentShell,FilterLeaveWord leaveWordFilter, CcLeavewordFilterForm filterForm) {
		super(parentShell);
		this.filterForm = filterForm;
		this.leaveWordFilter = leaveWordFilter;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(408, 210);
	}

	@Override
	public void createContent(Composite parentShell) {
		setCompactTitle(Messages.leaveword_editkeyword);
		Composite mainComp = new Composite(parentShell, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 30;
		gridLayout.marginRight = 25;
		mainComp.setLayout(gridLayout);
		
		projectGuiUtil.createLabel(mainComp, SWT.NONE, Messages.leaveword_setfilterstype);
		
		Composite comp = new Composite(mainComp,SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		RowLayout rowLayout = new RowLayout();
		rowLayout.justify = true;
		comp.setLayout(rowLayout);
		phoneCheck = createCheckButton(comp,Messages.leaveword_phonenumber);//留言电话
		emailCheck = createCheckButton(comp,Messages.visitor_email);//邮箱
		titleCheck = createCheckButton(comp,Messages.leaveword_title);//标题 
		contentCheck = createCheckButton(comp,Messages.leaveword_content);//内容 
		
		// The separator and the keyword section are added to the outer parent, so they sit below
		// the checkbox area rather than inside it.
		projectGuiUtil.createHSeparator(parentShell, 1);
		
		Composite comp1 = new Composite(parentShell, SWT.NONE);
		GridLayout gridLayout2 = new GridLayout(1, false);
		gridLayout2.marginTop = 8;
		gridLayout2.marginLeft = 30;
		gridLayout2.marginRight = 25;
		gridLayout2.marginBottom = 28;
		comp1.setLayout(gridLayout2);
		projectGuiUtil.createLabel(comp1, SWT.NONE, Messages.leaveword_keyworddesc);
		comp1.setLayoutData(new GridData(GridData.FILL_BOTH));
		keywordText = projectGuiUtil.createText(comp1, SWT.BORDER, 400, null);
		keywordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));//填充水平方向
		keywordText.setBackground(swtResources.getColor(R.color_white));
		// Input is capped at 100 characters.
		keywordText.setTextLimit(100);//设置字数限制
		
		createDefaultButtonBar(parentShell);
		
		// fillForm has to run after every checkbox and the text exist, because it sets their
		// state.
		fillForm();
		
		addKeyListenerRecursive(parentShell);
	}
	
	private Button createCheckButton(Composite parentShell, String label){
		return projectGuiUtil.createButton(parentShell, SWT.CHECK, label, null);
	}
	
	private void fillForm(){
		if(filterForm == null){
			return;
		}
		phoneCheck.setSelection(KSUtil.isTrue(filterForm.getEnablePhone()));
		emailCheck.setSelection(KSUtil.isTrue(filterForm.getEnableEmail()));
		titleCheck.setSelection(KSUtil.isTrue(filterForm.getEnableLeaveTopic()));
		contentCheck.setSelection(KSUtil.isTrue(filterForm.getEnableLeaveContent()));
		keywordText.setText(KSUtil.getString(filterForm.getKeyword()));
	}
	
	@Override
	public boolean saveOrUpate() {
		String keyword = KSUtil.getString(keywordText.getText().trim());
		// The keyword is trimmed first, so input made only of spaces, such as three blanks, counts
		// as empty and shows the prompt.
		if(keyword.length() == 0){
			//输入框不能为空
			KSValidateDialog.showPrompt(getShell(), KSValidateDialog.notEmptyMessage(Messages.base_keywords));
			// The method returns before anything is written or closed, so the dialog stays open
			// and the filter list is unchanged.
			return true;
		}
		if(filterForm == null){
			filterForm = new CcLeavewordFilterForm();
		}
		filterForm.setEnablePhone(phoneCheck.getSelection());
		filterForm.setEnableEmail(emailCheck.getSelection());
		filterForm.setEnableLeaveTopic(titleCheck.getSelection());
		filterForm.setEnableLeaveContent(contentCheck.getSelection());
		filterForm.setKeyword(keyword);
		
		// The same form object is passed on whether it was edited or newly created, and the dialog
		// closes afterwards.
		leaveWordFilter.addOrUpdateFilter(filterForm);
		close();
		return true;
	}
}
