/*
 * Dialog for adding or editing a knowledge category. createContent builds a two-column form with a
 * name field and a description field, then calls initData, which fills both fields from the given
 * category form when it already has a category id. On save, saveOrUpate requires a non-blank name,
 * writes the trimmed name and description back into that same form object and passes it with the
 * sort type to the knowledge controller.
 */
package cn.jalsavel.cs.maintool.robot;

import cn.jalsavel.cs.controller.maintool.RobotKnowledgeCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

//新增/编辑知识分类
public class RobotKnowSortEdit extends LeaveWordDialog {

	private RobotKnowledgeCtrl knowledgeCtrl;
	
	/**
	 * Passed unchanged to saveKnowWordType together with the form; nothing else in this dialog
	 * reads it.
	 */
	private int sortType;
	
	/**
	 * Shared with the caller and updated in place by saveOrUpate, so after a successful save the
	 * caller's object holds the edited name and description.
	 */
	private CcRobotKnowTypeForm typeForm;
	
	private Text nameText;
	
	private Text descriptionText;
	
	public RobotKnowSortEdit(Shell shell, int sortType, CcRobotKnowTypeForm typeForm, RobotKnowledgeCtrl knowledgeCtrl) {
		super(shell);
		this.knowledgeCtrl = knowledgeCtrl;
		this.sortType = sortType;
		this.typeForm = typeForm;
		
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(400, 220);
		shell.setText(Messages.rk_addtype);
	}
	
	@Override
	public void createContent(Composite container) {
		// Starts with the add title; initData, called at the end of this method, replaces it when
		// an existing category is being edited.
		setCompactTitle(Messages.rk_addtype);
		Composite contentComposite = new Composite(container, SWT.NONE);
			contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout glContentComposite = new GridLayout(2, false);
			glContentComposite.marginTop = 10;
			glContentComposite.marginLeft = 15;
			glContentComposite.marginRight = 40;
			glContentComposite.marginBottom = 10;
			contentComposite.setLayout(glContentComposite);
			
			projectGuiUtil.createRightLabel(contentComposite, Messages.rk_typename+"：");
			nameText = projectGuiUtil.createText(contentComposite, SWT.BORDER, 30, null);
			nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			nameText.setBackground(swtResources.getColor(R.color_white));
			
			projectGuiUtil.createRightLabel(contentComposite, Messages.card_remark+"：");
			// The second column of this row holds a hint built from the number 50, the same value
			// that is passed to createText for the description field below.
			projectGuiUtil.createLabel(contentComposite, SWT.NONE, KSUtil.getPromptingString(Messages.base_wordwithin, "50"));
			
			// An empty label fills the first column so the description box sits under the hint in
			// the second column.
			frameUtil.createEmptyLabel(contentComposite);
			descriptionText = projectGuiUtil.createText(contentComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, 50, null);
			descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			descriptionText.setBackground(swtResources.getColor(R.color_white));
			
		createDefaultButtonBar(container);
		// Must run after both text fields exist, because initData writes into them.
		initData();
		addKeyListenerRecursive(container);
	}
	
	@Override
	public void initData() {
		// A non-null category id means an existing category is being edited. Otherwise the add
		// title set in createContent stays and the fields start empty.
		if(typeForm.getCategoryId()!=null){
			//编辑
			setCompactTitle(Messages.rk_updatetype);
			nameText.setText(KSUtil.getString(typeForm.getCategoryName()));
			descriptionText.setText(KSUtil.getString(typeForm.getDescription()));
		}
	}
	
	@Override
	public boolean saveOrUpate() {
		// A name made only of spaces counts as empty: the prompt is shown and false is returned
		// before the form is changed or the controller is called.
		if(KSUtil.isEmpty(nameText.getText().trim())){
			KSValidateDialog.showPrompt(getShell(),
					KSValidateDialog.getRequiredMessage(Messages.rk_typename));
			return false;
		}
		typeForm.setCategoryName(KSUtil.getString(nameText.getText().trim()));
		typeForm.setDescription(KSUtil.getString(descriptionText.getText().trim()));
		
		knowledgeCtrl.saveKnowWordType(sortType, typeForm);
		return true;
	}
}
