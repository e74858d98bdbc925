/*
 * Runs a dialog for editing one automatic reply: a title field plus an HTML editor whose text is
 * kept per language in the details map. Switching the language combo validates the editor, files
 * its text under the language being left and loads the next one. Saving also validates the title,
 * files the current text and passes the title, details, ID and new-item flag back to the owner
 * that built the dialog, then closes it.
 */
package cn.jalsavel.cs.setup.hiccup.greetings;

import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.setup.personset.inside.PersonPcHello;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AwayAndBusyEdit extends LeaveWordDialog{
	
	private AwayAndBusy parentBusy; 
	private String title; //回复标题
	private Map<String, PcStatusResponseDetailForm> details; //编辑内容
	private Integer replyId; //编辑自动回复的ID，新增时为负数。保存时以此为判断是否新增的标志
	private boolean isNewItem = false; // 是新增（true）或是编辑（false）
	/**
	 * Static, so the last accepted combo index is shared by all edit dialogs. A rejected language
	 * switch restores the combo to this index.
	 */
	private static int lastLanguageIndex = 0;
	private HtmlEditor contentEditor;
	
	private PersonPcHello personHello;
	private Text titleText; //标题文本框
	private Combo languageCombo;
	
	private String languageType;
	
	/**
	 * The two constructors differ only in the owner. This one reports to a PersonPcHello and the
	 * other to an AwayAndBusy; saveOrUpate calls whichever one is set, checking AwayAndBusy first.
	 */
	public AwayAndBusyEdit(PersonPcHello hello,Shell shell, String titleStr , Map<String, PcStatusResponseDetailForm> detailObjs, Integer replyId, boolean isNewItem){
		super(shell);
		this.details = detailObjs;
		this.title = titleStr;
		this.personHello = hello;
		this.replyId = replyId;
		this.isNewItem = isNewItem;
		PrintInfoUtil.print("打开离开忙碌时回复编辑窗口 replyId:" + replyId + "  titleStr:" + titleStr + "  details:" + details);
	}
	protected AwayAndBusyEdit(AwayAndBusy parentBusy , Shell shell, String titleStr , Map<String, PcStatusResponseDetailForm> detailObjs, Integer replyId, boolean isNewItem){
		super(shell);
		this.details = detailObjs;
		this.title = titleStr;
		this.parentBusy = parentBusy;
		this.replyId = replyId;
		this.isNewItem = isNewItem;
		PrintInfoUtil.print("打开离开忙碌时回复编辑窗口 replyId:" + replyId + "  titleStr:" + titleStr + "  details:" + details);
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(515, 415);
		shell.setText(Messages.robot_add);
	}
	
	@Override
	public void createContent(Composite parent) {
		// 提醒区域
		this.setCompactTitle(Messages.robot_add);
		 
		Composite compositeTips = new Composite(parent, SWT.NONE);
		compositeTips.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layoutTips = new GridLayout(1, false);
		layoutTips.marginLeft = 17;
		compositeTips.setLayout(layoutTips);
		
		projectGuiUtil.createCLabel(compositeTips, Messages.base_prompt+"："+Messages.mysetup_autoanswerdetailtitle, R.base_promptGif).setForeground(swtResources.getColor(R.color_gray8));
				
		projectGuiUtil.createHSeparator(parent, 1);
		
		Composite compositeMessage = new Composite(parent, SWT.NONE);
		compositeMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layoutMessage = new GridLayout(1, false);
		layoutMessage.marginLeft = 17;
		layoutMessage.marginRight = 40;
		layoutMessage.marginTop = 5;
		compositeMessage.setLayout(layoutMessage);
		
		Composite compositeTitle = new Composite(compositeMessage, SWT.NONE);
		compositeTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		compositeTitle.setLayout(new GridLayout(2, false));
		projectGuiUtil.createRightLabel(compositeTitle, Messages.robot_settitle+"：");
		titleText = projectGuiUtil.createText(compositeTitle, SWT.BORDER,100, null);
		titleText.setBackground(swtResources.getColor(R.color_white));
		titleText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//详情正文
		Composite compositeDetailLabel = new Composite(compositeMessage, SWT.NONE);
		compositeDetailLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		compositeDetailLabel.setLayout(new GridLayout(4, false));
		projectGuiUtil.createLabel(compositeDetailLabel, SWT.NONE, Messages.robot_setdetails);
		projectGuiUtil.createLabel(compositeDetailLabel);
		projectGuiUtil.createRightLabel(compositeDetailLabel, Messages.base_language+"：");
		languageCombo = frameUtil.createLanguageCombo(compositeDetailLabel, null);
		
		Composite compositeDetailContent = new Composite(parent, SWT.NONE);
		GridLayout layoutDetailContent = new GridLayout(1, false);
		layoutDetailContent.marginLeft = 17;
		layoutDetailContent.marginRight = 40;
		layoutDetailContent.marginBottom = 20;
		compositeDetailContent.setLayout(layoutDetailContent);
		GridData gridDataDetailContent = new GridData(GridData.FILL_BOTH);
		compositeDetailContent.setLayoutData(gridDataDetailContent);
		compositeDetailContent.setLayout(layoutDetailContent);
		contentEditor = new HtmlEditor(compositeDetailContent);
		// The listener and the first content load come last because both need the combo and the
		// editor created above.
		createDefaultButtonBar(parent);
		addLanguageListener();
		loadFields();
	}
	private void loadFields(){
		// A non-empty title means an existing reply, so the heading switches to the modify text.
		if(KSUtil.isNotEmpty(title)){
			this.setCompactTitle(Messages.robot_modify);
		}
		titleText.setText(KSUtil.getString(title));
		// The starting language is recorded both as a type and as a combo index. The first switch
		// files text under it, and a rejected first switch reverts to it.
		languageType = getSelectedLanguage();
		lastLanguageIndex = languageCombo.getSelectionIndex();
		loadContent(languageType);
	}
	
	@Override
	public boolean saveOrUpate() {
		// Returns true whether or not validation passes. The dialog closes only on success;
		// otherwise the errors are shown and it stays open.
		String validate = validateInput(true);
		if(validate == null){
			saveCurrentContent();
			if(parentBusy != null){
				parentBusy.saveEditedReply(title, details, replyId, isNewItem);
			}else if (personHello != null){
				personHello.saveReplyEdit(title, details, replyId, isNewItem);
			}
			close();
		}else{
			KSValidateDialog.showPrompt(getShell(), validate);
		}
		return true;
	}
	
	public void addLanguageListener(){
		languageCombo.addSelectionListener(new SelectionAdapter(){
	    	public void widgetSelected(SelectionEvent e) {
	    		// Only the content is checked on a switch, not the title.
	    		String validate = validateInput(false);
	    		if(validate == null){
	    			// Order matters. saveCurrentContent runs while languageType still names the
	    			// old language, so the text is filed under the language being left. Only then
	    			// does languageType move to the new selection.
	    			lastLanguageIndex = languageCombo.getSelectionIndex();
	    			saveCurrentContent();
	    			
		    		languageType = getSelectedLanguage();
		    		loadContent(languageType);
	    		}else{
	    			languageCombo.select(lastLanguageIndex);
	    			KSValidateDialog.showPrompt(getShell(), validate);
	    		}
	    	}
	    });
	}
	
	//保存编辑的内容到缓存中
	private void saveCurrentContent(){
		// A null map is replaced here, so the map handed back on save may be a new one.
		if(details == null){
			details =  new HashMap<String, PcStatusResponseDetailForm>();
		}
		if(KSUtil.isEmpty(languageType)){
			languageType = getSelectedLanguage();
		}
		PcStatusResponseDetailForm detailObj = details.get(languageType);
		// A language with no entry yet gets a new detail form tied to this dialog's reply ID,
		// which is negative for a new reply.
		if(detailObj == null){
			detailObj = new PcStatusResponseDetailForm();
			detailObj.setLanguageType(languageType);
			detailObj.setReplyId(replyId);
			details.put(languageType, detailObj);
		}
		detailObj.setReplyContent(KSUtil.getString(contentEditor.getContent()));
	}
	
	//加载指定语言类型的内容到编辑区域
	private void loadContent(String type){
		
		// A missing map and a missing entry for the language both clear the editor.
		if(details != null){
			PcStatusResponseDetailForm obj = details.get(type);
			if(obj != null){
				contentEditor.setContent(KSUtil.getString(obj.getReplyContent()));
			}else{
				contentEditor.setContent("");
			}
		}else{
			contentEditor.setContent("");
		}
	}
	
	//获取当前下拉框选中的语言选项的类型
	private String getSelectedLanguage(){
		String selectedLanguage = "";
		try{
			// Language types are stored on the combo under the selection index as a string; for
			// example, key "2" holds the third entry's type. Any exception leaves the empty
			// string.
			int idx = languageCombo.getSelectionIndex();
			selectedLanguage = (String) languageCombo.getData(idx+"");
		}catch(Exception e){
			PrintInfoUtil.print(e);
		}
		return selectedLanguage;
	}
	
	//验证输入
	private String validateInput(boolean isTitleValidate){
		// Messages are collected one per line, so title errors and length errors show together. A
		// null result means the input passed.
		StringBuffer buff = new StringBuffer();
		
		if(isTitleValidate){
			title = KSUtil.getString(titleText.getText().trim());
			if(KSUtil.isEmpty(title)){
				buff.append(Messages.robot_settitle+"："+Messages.base_noempty+"\n");
			}
		}
		// Content longer than 4000 bytes, as counted by KSValidateDialog.byteLength, is rejected.
		if(KSValidateDialog.byteLength(contentEditor.getContent()) > 4000){
			buff.append(Messages.robot_setdetails+"\n");
		}
		if(KSUtil.isNotEmpty(buff.toString())){
			return buff.toString();
		}
		return null;
	}
}
