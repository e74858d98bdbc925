/*
 * A dialog that adds or edits one robot knowledge entry, held in the form object passed to the
 * constructor. createContent builds one row each for the organisation combo, the category combo
 * with its add link, the question, the keywords and an HTML answer editor. It then calls initData
 * to fill those widgets from the form, presetCategoryId and typeList. Both combos store each
 * item's id with setData under the item's index as a string key ("0", "1", ...). initData,
 * addTypeItem and the two getSelected methods all depend on that key scheme. saveOrUpate validates
 * the inputs, writes them back into the same form and passes it to knowledgeCtrl.saveKnowWord.
 */
package cn.jalsavel.cs.maintool.robot;

import cn.jalsavel.cs.controller.maintool.RobotKnowledgeCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RobotKnowAdd extends LeaveWordDialog {

	private RobotKnowledgeCtrl knowledgeCtrl;

	private CcRobotKnowForm form;

	/**
	 * Compared against the company combo's item data in initData to choose the starting
	 * organisation; when null, item 0 is selected instead.
	 */
	private Integer presetCategoryId;

	/**
	 * Source of the category combo items. When null, initData returns before it fills the
	 * question, keywords and answer fields.
	 */
	private List<CcRobotKnowTypeForm> typeList;

	private Combo companyCombo;// 机构名称
	private Combo typeCombo;// 知识分类
	private Label addTypeLink;// 添加知识分类
	private Text questionText;// 问题
	private Text keywordsText;
	private HtmlEditor answerEditor;

	public RobotKnowAdd(Shell parentShell, Integer presetCategoryId, CcRobotKnowForm form, List<CcRobotKnowTypeForm> typeList, RobotKnowledgeCtrl knowledgeCtrl) {
		super(parentShell);

		// The same object is filled in by saveOrUpate and handed to the controller. A null form
		// makes initData return at once, leaving every widget unfilled.
		this.form = form;
		this.presetCategoryId = presetCategoryId;
		this.typeList = typeList;
		this.knowledgeCtrl = knowledgeCtrl;
	}

	/**
	 * 设置窗体大小和标题;
	 */
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(540, 460);
		shell.setText(Messages.rk_addwording);
	}

	/**
	 * 创建弹出窗体的具体内容;
	 */
	@Override
	public void createContent(Composite container) {
		setCompactTitle(Messages.rk_addwording);
		Composite mainComposite = new Composite(container, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout mainLayout = frameUtil.createGridLayout(1);
		mainLayout.marginTop = 5;
		mainLayout.marginLeft = 15;
		mainLayout.marginRight = 25;
		mainLayout.marginBottom = 5;
		mainComposite.setLayout(mainLayout);

		// 所属机构
		Composite row1Composite = new Composite(mainComposite, SWT.NONE);
		row1Composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout row1Layout = new GridLayout(3, false);
		row1Layout.marginLeft = 12;
		row1Composite.setLayout(row1Layout);

		projectGuiUtil.createRightLabel(row1Composite, Messages.rk_belongtype + "：");
		// Each item's id is read back with getData(index string), both in initData's preset match
		// and in getSelectedCompanyId.
		companyCombo = frameUtil.createCustomerComboNamed(row1Composite, 1, Messages.base_company);
		companyCombo.setForeground(swtResources.getColor(R.color_green00));

		// 分类
		Composite row2Composite = new Composite(mainComposite, SWT.NONE);
		row2Composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout row2Layout = new GridLayout(4, false);
		row2Layout.marginLeft = 12;
		row2Composite.setLayout(row2Layout);

		projectGuiUtil.createRightLabel(row2Composite, Messages.rk_type + "：");
		// Filled only by initData and addTypeItem, each of which stores the category id under the
		// item index string.
		typeCombo = projectGuiUtil. createCombo(row2Composite);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addTypeLink = projectGuiUtil.createLabelLink(row2Composite, Messages.rk_addtype);
		projectGuiUtil.createLabel(row2Composite, R.base_help).setToolTipText(Messages.rk_edittip_sort);// 帮助icon

		// 问题
		Composite row3Composite = new Composite(mainComposite, SWT.NONE);
		row3Composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout row3Layout = new GridLayout(3, false);
		row3Layout.marginLeft = 12;
		row3Composite.setLayout(row3Layout);
		projectGuiUtil.createRightLabel(row3Composite, Messages.base_question + "：");
		questionText = projectGuiUtil.createText(row3Composite, SWT.BORDER, 100,null);
		questionText.setBackground(swtResources.getColor(R.color_white));
		questionText.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		projectGuiUtil.createLabel(row3Composite, R.base_help).setToolTipText(Messages.rk_edittip_quest);

		// 关键词
		Composite row4Composite = new Composite(mainComposite, SWT.NONE);
		row4Composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		row4Composite.setLayout(new GridLayout(3, false));
		projectGuiUtil.createRightLabel(row4Composite, Messages.base_keywords + "：");
		GridData keywordsGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		keywordsGridData.heightHint = 40;
		// The keywords are capped at 50 characters both through createText and through
		// setTextLimit.
		keywordsText =  projectGuiUtil.createText(row4Composite, SWT.V_SCROLL | SWT.BORDER | SWT.WRAP, 50,null);
		keywordsText.setTextLimit(50);
		keywordsText.setLayoutData(keywordsGridData);
		keywordsText.setBackground(swtResources.getColor(R.color_white));

		projectGuiUtil.createLabel(row4Composite, R.base_help).setToolTipText(Messages.rk_edittip_keyword);

		// 答案
		Composite row5Composite = new Composite(mainComposite, SWT.NONE);
		row5Composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout row5Layout = frameUtil.createGridLayout(2);
		row5Layout.marginLeft = 12;
		row5Layout.horizontalSpacing = 5;
		row5Layout.marginBottom = 15;
		row5Layout.verticalSpacing = 5;
		row5Composite.setLayout(row5Layout);

		projectGuiUtil.createRightLabel(row5Composite, Messages.base_content + "：");
		projectGuiUtil.createLabel(row5Composite, SWT.NONE, Messages.rk_answer).setForeground(swtResources.getColor(R.color_gray72));
		frameUtil.createEmptyLabel(row5Composite);
		answerEditor = new HtmlEditor(row5Composite);

		createDefaultButtonBar(container);

		addKeyListenerRecursive(container);// 所有文本框，单选框可以添加事件监控；

		addTypeLinkListener();

		// Must run last, because it reads and fills widgets that are created above.
		initData();
	}

	/**
	 * 添加知识分类的操作
	 */
	public void addTypeLinkListener() {

		MouseClickListener clickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				if (e.getSource() == addTypeLink) {
					// Opens the category editor with a blank form. RobotKnowSort passes 2 instead
					// of 1 in this same call.
					knowledgeCtrl.openSortEdit(getShell(), 1, new CcRobotKnowTypeForm());
				}
			}
		};
		addTypeLink.addMouseListener(clickListener);
	}

	@Override
	public boolean saveOrUpate() {

		// Every failed check appends one line here, so all missing fields are reported together in
		// a single prompt.
		StringBuffer validateBuff = new StringBuffer();

		Integer selectCategoryId = getSelectedTypeId();// 选择的分类
		if (selectCategoryId == null) {
			validateBuff.append(KSValidateDialog.notEmptyMessage(Messages.rk_addtype)+"\n");
		}

		// The question must be non-empty after trimming; a value made only of spaces fails.
		String title = KSUtil.getString(questionText.getText().trim());
		if (title.length() == 0) {
			validateBuff.append(KSValidateDialog.notEmptyMessage(Messages.base_question)+"\n");
		}

		String keywords = KSUtil.getString(keywordsText.getText().trim());
		if (keywords.length() == 0) {
			validateBuff.append(KSValidateDialog.notEmptyMessage(Messages.base_keywords)+"\n");
		}

		String answerContent = KSUtil.getString(answerEditor.getContent());
		int vateLength = answerContent.length();
		// The answer must be 1 to 2000 characters long. An empty answer and
		// an over-long one both get the same range message.
		if (vateLength == 0 || vateLength > 2000) {
			validateBuff.append(KSValidateDialog.lengthRangeMessage(Messages.base_content, 1, 2000)+"\n");
		}

		// A failed validation shows the prompt and returns true, just as a save does. The form is
		// left untouched in that case.
		if (validateBuff.length() > 0) {
			KSValidateDialog.showPrompt(getShell(), validateBuff.toString());
			return true;
		}

		// With no organisation, belong is 0 and compSiteId is null; otherwise belong is 1. For
		// example, an item whose data is 7 gives belong=1 and compSiteId=7.
		Integer selectCompanyId = getSelectedCompanyId();
		if (selectCompanyId == null) {
			form.setBelong(0);
			form.setCompSiteId(null);
		} else {
			form.setBelong(1);
			form.setCompSiteId(selectCompanyId);
		}

		form.setCategoryId(selectCategoryId);// 所属分类
		form.setTitle(title);// 问题
		// The keywords are re-read and passed through KSUtil.str2comma before being stored. The
		// value checked above was the unconverted text.
		keywords = KSUtil.str2comma(KSUtil.getString(keywordsText.getText().trim()));// 关键词
		form.setKeywords(keywords);
		form.setAnswerContent(answerContent);// 答案内容

		// The progress indicator is turned on before the controller call. This method never turns
		// it off.
		setProgressVisible(true);
		knowledgeCtrl.saveKnowWord(form);

		return true;
	}

	@Override
	public void initData() {

		if (form == null) {
			return;
		}

		// An entry that already has an id is being edited, so the compact title switches to the
		// modify text.
		if (form.getId() != null) {
			setCompactTitle(Messages.rk_modify);
		}

		/** 机构名称 **/
		if (presetCategoryId != null) {
			// Walks the items, converting each item's stored data to an Integer, and selects the
			// first one equal to presetCategoryId. If none matches, nothing is selected and
			// getSelectedCompanyId later returns null, so belong becomes 0.
			for (int i = 0; i < companyCombo.getItemCount(); i++) {
				Integer comboDataId = NumberUtils.object2Integer(companyCombo.getData(i + ""));
				if (NumberUtils.isEqualsInt(comboDataId, presetCategoryId)) {
					companyCombo.select(i);
					break;
				}
			}
		} else {
			companyCombo.select(0);
		}

		/** 知识分类 **/
		int selectIndex = 0;
		int itemIndex = 0;
		// Clears the combo first, so calling initData again rebuilds the items instead of
		// appending duplicates.
		typeCombo.removeAll();
		Integer categoryId = form.getCategoryId();
		if (typeList == null) {// 知识分类
			return;
		}
		PrintInfoUtil.print("=============: " + typeList.size());
		// For example, categories with ids 3, 5 and 9 and a form category of 5 give items keyed
		// "0", "1" and "2", with selectIndex 1. If no id matches, item 0 stays selected.
		for (CcRobotKnowTypeForm typeForm : typeList) {

			typeCombo.add(typeForm.getCategoryName());
			typeCombo.setData(itemIndex + "", typeForm.getCategoryId());
			if (NumberUtils.isEqualsInt(categoryId, typeForm.getCategoryId())) {
				selectIndex = itemIndex;
			}
			itemIndex++;
		}
		typeCombo.select(selectIndex);

		/** 问题 **/
		questionText.setText(KSUtil.getString(form.getTitle()));

		/** 关键词 **/
		keywordsText.setText(KSUtil.getString(form.getKeywords()));

		/** 答案 **/
		answerEditor.setContent(KSUtil.getString(form.getAnswerContent()));

	}

	/**
	 * 获取选中的分类
	 */
	public Integer getSelectedTypeId() {
		// With no selection the index is -1, and the key "-1" is never set by initData or
		// addTypeItem.
		Integer companyId = null;
		int selectedIndex = typeCombo.getSelectionIndex();
		companyId = NumberUtils.object2Integer(typeCombo.getData(selectedIndex + ""));
		return companyId;
	}

	/**
	 * 新增了知识分类，则要把 知识分类下拉框也要刷新；
	 */
	public void addTypeItem(CcRobotKnowTypeForm typeForm) {
		// The new item's index equals the old item count. With 4 items, the new one is appended at
		// index 4 and keyed "4", which keeps keys aligned with positions.
		int itemIndex = typeCombo.getItemCount();
		typeCombo.add(typeForm.getCategoryName());
		typeCombo.setData(itemIndex + "", typeForm.getCategoryId());
		typeCombo.select(itemIndex);
	}

	/**
	 * 获取选中的所属机构id，未选中时返回null
	 */
	public Integer getSelectedCompanyId() {
		// A -1 index, meaning no selection, skips the lookup. A conversion exception is printed
		// and also yields null.
		int selectedIndex	 = companyCombo.getSelectionIndex();
		Integer companyId = null;
		try {
			if (selectedIndex >= 0) {
				companyId = NumberUtils.object2Integer(companyCombo.getData(selectedIndex + ""));
			}
		} catch (Exception ex) {
			PrintInfoUtil.print(ex);
		}
		return companyId;
	}

}
