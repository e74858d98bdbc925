/*
 * An advanced search dialog for the knowledge list. The user chooses which fields to search
 * (keywords, question, answer) and enters the search text. It reads and writes the caller's
 * queryParams map in place. The three flags are kept as "true"/"false" strings under the keys
 * keywords, title and answerContent, and the text under content. On OK it stores the widget
 * values, calls knowledgeCtrl.queryRobotKnow with no arguments, and closes the dialog. The
 * overridden onCancel resets only the widgets.
 */
package cn.jalsavel.cs.maintool.robot;

import cn.jalsavel.cs.controller.maintool.RobotKnowledgeCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.Messages;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 知识库综合检索
 */
public class RobotKnowAdvQuery extends LeaveWordDialog {
	
	private RobotKnowledgeCtrl knowledgeCtrl;
	
	/**
	 * Owned by the caller and modified in place by saveOrUpate, just before the controller query
	 * runs.
	 */
	private Map<String, Object> queryParams;
	
	
	private Button keywordsCheck;
	private Button titleCheck;
	private Button answerCheck;
	private Text contentText;
	
	public RobotKnowAdvQuery(Shell parentShell,Map<String, Object> queryParams,RobotKnowledgeCtrl knowledgeCtrl) {
		super(parentShell);
		this.queryParams = queryParams;
		this.knowledgeCtrl = knowledgeCtrl;
	}
	
	/**
	 * 设置窗体标题和大小;
	 */
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.base_advquery);
		shell.setSize(500, 280);
	}
	
	/**
	 * 创建弹出窗体的具体内容;
	 */
	@Override
	public void createContent(Composite container) {
		setCompactTitle(Messages.base_advquery);
		
		Composite titleComposite = new Composite(container, SWT.NONE);
		GridData gd_titleComposite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_titleComposite.heightHint = 38;
		titleComposite.setLayoutData(gd_titleComposite);
		// The title strip uses a background image, and INHERIT_FORCE makes its children draw over
		// that image.
		titleComposite.setBackgroundImage(swtResources.getImage(R.history_hTitle2));
		titleComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout tmpLayout = new GridLayout(3, false);
		tmpLayout.marginLeft = 8;
		tmpLayout.marginRight = 10;
		titleComposite.setLayout(tmpLayout);
		
		projectGuiUtil.createCLabel(titleComposite, Messages.base_prompt+"："+Messages.rk_querytype, R.base_promptGif).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		
		/**综合检索 **/
		Composite contentCmpst = new Composite(container, SWT.NONE);
		// Six columns: the scope label, then three checkboxes separated by two spacers.
		GridLayout contentLayout = frameUtil.createGridLayout(6);
		contentLayout.marginTop = 5;
		contentLayout.marginLeft = 19;
		contentLayout.marginBottom = 2;
		GridData gridDataContent = new GridData(SWT.FILL,SWT.CENTER,true,false);
		contentCmpst.setLayoutData(gridDataContent);
		contentCmpst.setLayout(contentLayout);
		
		projectGuiUtil.createLabel(contentCmpst, SWT.NONE,Messages.rk_queryscope+"：");
		keywordsCheck = projectGuiUtil.createButton(contentCmpst, SWT.CHECK, Messages.base_keywords, null);
		frameUtil.createSpacer(contentCmpst, Integer.valueOf(2));
		titleCheck = projectGuiUtil.createButton(contentCmpst, SWT.CHECK, Messages.base_question, null);
		frameUtil.createSpacer(contentCmpst, Integer.valueOf(2));
		answerCheck = projectGuiUtil.createButton(contentCmpst, SWT.CHECK, Messages.base_answer, null);
		
		Composite inputCmpst =new Composite(container, SWT.NONE);
		GridLayout inputLayout = new GridLayout(1, false);
		inputLayout.marginTop = 0;
		inputLayout.marginLeft = 15;
		inputLayout.marginRight = 20;
		inputLayout.marginBottom = 10;
		inputCmpst.setLayout(inputLayout);
		inputCmpst.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		contentText = projectGuiUtil.createText(inputCmpst, SWT.V_SCROLL | SWT.BORDER | SWT.WRAP,500,null);
		contentText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		// The status bar gets OK, clear and cancel labels.
		createStatusButtonBar(container,Messages.base_ok,Messages.base_clear,Messages.base_cancel);
		
		// Called last, because it sets the widgets created above.
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		/** 综合检索范围 **/
		keywordsCheck.setSelection(KSUtil.isTrue((String) queryParams.get("keywords")));
		// Each flag is cast to String and tested with KSUtil.isTrue, matching the strings that
		// saveOrUpate stores.
		titleCheck.setSelection(KSUtil.isTrue((String) queryParams.get("title")));
		answerCheck.setSelection(KSUtil.isTrue((String) queryParams.get("answerContent")));
		// A missing content key is passed through KSUtil.getString before it is shown.
		contentText.setText(KSUtil.getString(queryParams.get("content")));

	}
	
	/**
	 * 保存检索条件并重新查询
	 */
	@Override
	public boolean saveOrUpate() {

		/** 综合检索 **/
		queryParams.put("keywords", keywordsCheck.getSelection() + "");
		// Each boolean is stored as text by appending "", so a checked box becomes "true" and an
		// unchecked one "false".
		queryParams.put("title", titleCheck.getSelection() + "");
		queryParams.put("answerContent", answerCheck.getSelection() + "");
		// The search text is stored trimmed.
		queryParams.put("content", contentText.getText().trim());
		/** 把检索条件重新查询 **/
		knowledgeCtrl.queryRobotKnow();
		// The dialog closes only after the query has been started.
		close();
		return true;
	}
	
	/**
	 * 清空检索条件
	 */
	@Override
	public void onCancel() {
		// Clears the widgets only. The map keeps its old values until OK writes the cleared state
		// into it.
		keywordsCheck.setSelection(false);
		titleCheck.setSelection(false);
		answerCheck.setSelection(false);
		contentText.setText("");
	}
}
