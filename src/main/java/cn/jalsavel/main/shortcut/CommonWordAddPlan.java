/*
 * Adds or edits one common word: a title, a type picked from a tree, an optional hotkey and HTML
 * content. createInnerContent builds the widgets and then calls loadForm to copy the edited form
 * into them. addListeners wires the reset link, the close button and hotkey capture. Key presses
 * in the hotkey field are checked against the forms passed to setConflictForms, and the capturing,
 * keyChar and assistKey fields carry the captured combination from the key listener to
 * saveOrUpate. saveOrUpate then writes title, content, type and hotkey back into the same form
 * object it was given.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsComboTree;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 添加或者修改说明
 *
 */
public class CommonWordAddPlan extends KSFrameDialog {
	
	/**
	 * The same object passed to the constructor is changed in place by saveOrUpate; a null id
	 * marks a new word and picks the add title instead of the modify title.
	 */
	private CcCommonLangForm editForm;       		// 当前编辑的基本用语表单
	/**
	 * Words whose hotkeys each captured combination is compared with; when null or empty, no
	 * conflict check runs at all.
	 */
	private List<CcCommonLangForm> conflictForms;
	/**
	 * Used as the setData key that tags the title and hotkey fields with a field name.
	 */
	public static String nameKey = "name";			// 维护字段名称
	public static String valueKey = "value";
	/**
	 * Text shown in the type combo by loadForm; the tree selection itself comes from editForm's
	 * type id.
	 */
	private String initialType;
	
	private Text titleText;
	private Text hotkeyText;
	private HtmlEditor contentEditor;
	Composite contentArea;
	private Label resetLabel;	// 重置快捷键标签
	
	/**
	 * Each tree item stores its CcCommonLangTypeForm under KS.VALUE, which saveOrUpate reads back
	 * to set the type id.
	 */
	private KsComboTree typeTree;

	
	// 快捷编辑表单，快捷短语类别，初始选中的快捷短语类型	
	public CommonWordAddPlan(Composite parentComp, CcCommonLangForm form, String type) {
		super(parentComp.getShell());		
		this.editForm = form;
		this.initialType = type;
	}

	public void setConflictForms(List<CcCommonLangForm> conflictForms) {
		this.conflictForms = conflictForms;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(editForm.getId() == null?Messages.word_add:Messages.word_modify);		
		shell.setSize(500, 417);
	}
	
	// 创建页面结构及控件
	@Override
	public void createInnerContent(Composite parentComp) {
		
		setCompactTitle(editForm.getId() == null?Messages.word_add:Messages.word_modify);
		// The closed image is used for every tree item and also as the combo's collapsed image.
		Image shImg_wordClose = swtResources.getImage(R.shImg_wordClose);
		Image shImg_wordOpen = swtResources.getImage(R.shImg_wordOpen);
		Composite compTitle = new Composite(parentComp, SWT.NONE);
		Image compTitleBg = swtResources.getImage(R.code_title2);
		GridData compTitleGd = new GridData(GridData.FILL_HORIZONTAL);
		// The title strip is as tall as its background image, so the image is shown at full
		// height.
		compTitleGd.heightHint = compTitleBg.getBounds().height;
		compTitle.setLayoutData(compTitleGd);
		compTitle.setBackgroundImage(compTitleBg);
		compTitle.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout compTitleGl = new GridLayout(7, false);
		compTitleGl.marginLeft = 15;
		compTitle.setLayout(compTitleGl);
		
		CLabel promptLabel = projectGuiUtil.createCLabel(compTitle, Messages.base_prompt + "："+Messages.word_keytitle, R.base_promptGif);
		promptLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		
		// 主面板
		contentArea = new Composite(parentComp, SWT.NONE); // 最外层Composite，承载了后面所用到的所有的控件
		contentArea.setLayoutData(new GridData(GridData.FILL_BOTH)); // 最外层Composite的LayoutData
		GridLayout contentAreaGl = new GridLayout(3, false);
		contentAreaGl.marginTop = 10;
		contentAreaGl.marginLeft = 15;
		contentAreaGl.marginRight = 20;
		contentAreaGl.marginBottom = 10;
		contentArea.setLayout(contentAreaGl); // 最外层布局方式Grid
		contentArea.setSize(500, 417);
		contentArea.setBackground(swtResources.getColor(R.color_white));
		contentArea.setBackgroundMode(SWT.INHERIT_FORCE);	
		
		// 摘要-------------------------------------------------------------------------------------------------------
		projectGuiUtil.createRightLabel(contentArea, Messages.word_title + "：");  // 标题的rightLabel
		titleText = projectGuiUtil.createText(contentArea, SWT.BORDER);  // 标题的text
		GridData gd_titleText = new GridData(GridData.FILL_HORIZONTAL);
		gd_titleText.horizontalSpan = 2;
		titleText.setLayoutData(gd_titleText);
		titleText.setData(nameKey, "title");
		// Matches the 200-character upper bound checked in saveOrUpate.
		titleText.setTextLimit(200);
		
		projectGuiUtil.createRightLabel(contentArea, Messages.word_type + "：");	// 类型rightLabel
		typeTree = new KsComboTree(contentArea, SWT.BORDER | SWT.READ_ONLY){
			
			// Fetched on the first fillTree call and kept for later refills.
			private LocalMemoryService localMemoryService;
			// Maps each type id to its tree item, so a child can find its parent by pid while the
			// list is walked.
			private Map<Integer,TreeItem> itemsById = new HashMap<Integer,TreeItem>();
			
			@Override
			protected void fillTree(Tree tree){
				if(localMemoryService == null){
					localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
				}
				// Types are limited to the language selected in the common word panel and to the
				// user's company and customer ids.
				String languageType = MainCtrl.getInstance().getMainShell().getKsShortcut().getCommonWordPanel().getSelectedLang();
				
				BaseCustInfoForm myInfo = MainCtrl.getInstance().myInfo();
				Integer baseCompId = myInfo.getBaseCompId();
				Integer baseCustomerId = myInfo.getBaseCustomerId();
				List<CcCommonLangTypeForm> langTypes = localMemoryService.queryCommonLangTypes(baseCompId, baseCustomerId, languageType);
				
				buildTreeItems(tree,langTypes);
			}
			
			// 创建树结构
			private void buildTreeItems(Tree parentTree, List<CcCommonLangTypeForm> types){
				
				// Old items are removed before rebuilding; a null list leaves the tree empty.
				parentTree.removeAll();
				if(types == null)	return;
				
				TreeItem selectedItem = null;
				TreeItem item = null;
				Integer selectedId = editForm.getTypeId();
				for(CcCommonLangTypeForm form : types){
					item = null;
					// Level 1 types become root items; other levels attach to the already built
					// item for their pid, so a parent must come before its children in the list,
					// and a child whose parent has no item is skipped.
					if(form.getLevelNo() == 1){
						item = new TreeItem(parentTree, SWT.NONE);
					}else {
						TreeItem parentItem = (TreeItem) itemsById.get(form.getPid());
						if(parentItem != null){
							item = new TreeItem(parentItem, SWT.NONE);
						}
					}
					
					if(item != null){
						item.setText(KSUtil.getString(form.getContent()));
						item.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));	// 设置字体
						item.setForeground(swtResources.getColor(R.color_black3)); // 设置前景色
						item.setImage(shImg_wordClose);
						item.setData(KS.VALUE, form);
						
						Integer id = form.getTypeId();
						// Selects the item whose type id equals the edited form's type id; if
						// several match, the last one wins, and a null type id selects nothing.
						if(selectedId != null && selectedId.equals(id)){
							selectedItem = item;
						}
						
						itemsById.put(id, item);
					}
				}
				
				if(selectedItem != null){
					parentTree.setSelection(selectedItem);
				}
			}
		}; 
		final GridData gd_colorTree = new GridData();
		gd_colorTree.horizontalSpan = 2;
		gd_colorTree.widthHint = 140;
		typeTree.setLayoutData(gd_colorTree);
		typeTree.setCollapsedImage(shImg_wordClose);
		typeTree.setExpandedImage(shImg_wordOpen);
        
		projectGuiUtil.createRightLabel(contentArea, Messages.base_hotkey + "：");	// 快捷键rightLabel
		// Read-only, so typed characters never enter the text; the key listener writes the
		// combination into the field itself.
		hotkeyText = projectGuiUtil.createText(contentArea, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);  // 快捷键的text 
		GridData gd_hotkeyText = new GridData();
		gd_hotkeyText.widthHint = 140;
		hotkeyText.setLayoutData(gd_hotkeyText);
		hotkeyText.setBackground(swtResources.getColor(R.color_white));
		hotkeyText.setData(nameKey, "key");

		// Clicking it empties the field and the captured key, which makes saveOrUpate clear the
		// stored hotkey.
		resetLabel = projectGuiUtil.createLabelLink(contentArea, Messages.base_reset);	// 重置rightLabel
		
		// 内容--------------------------------------------------------------------------------------------------------------
		projectGuiUtil.createRightLabel(contentArea, Messages.word_content + "：").
					   setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, true));
		
		
		Composite editerArea = new Composite(contentArea, SWT.NONE);	// editerArea 的 Composite
		
		final GridData gd_editerArea = new GridData(GridData.FILL_BOTH);
		gd_editerArea.horizontalSpan = 2;
		editerArea.setLayoutData(gd_editerArea);	// 为 editerArea 的 Composite 添加 LayoutData
		editerArea.setLayout(frameUtil.createLayout(1));	// 为 editerArea 的 Composite 添加 Layout
		
		contentEditor = new HtmlEditor(editerArea);	// 创建 editerArea 对象的 contentEditor 的 HtmlEditor
		
		// 处理按钮------------------------------------------------------------------------------------------------
		createDefaultButtonBar(parentComp);
		
		// Runs after every widget exists, since loadForm writes into the title, hotkey, editor and
		// type widgets.
		loadForm(editForm);
	}
	
	/**
	 * Must run after createInnerContent, because it uses resetLabel, hotkeyText and
	 * closeActionButton created there.
	 */
	public void addListeners() {
		
		MouseClickListener mouseClickListener = new MouseClickListener(){	// 鼠标事件
			
			@Override
			public void mouseClick(MouseEvent e) {
				if(e.getSource() == resetLabel){
					hotkeyText.setText("");
					keyChar = "";
					assistKey = "";
				}else if(e.getSource() == closeActionButton){
					close();
				}
			}
		};
		closeActionButton.addMouseListener(mouseClickListener);
		resetLabel.addMouseListener(mouseClickListener);	// 重置标签事件
		
		hotkeyText.addKeyListener(new KeyAdapter(){
			
			@Override
			public void keyPressed(KeyEvent e) {
				// The key code as an upper-case letter, e.g. pressing n gives "N".
				String keyCodeStr = Character.toUpperCase((char)e.keyCode)+"";
				// Ctrl+N and Ctrl+F alone are refused with a prompt and nothing is captured; with
				// another modifier added, stateMask no longer equals SWT.CTRL and they go through
				// normal capture.
				if(e.stateMask == SWT.CTRL && (keyCodeStr.equalsIgnoreCase("N") || keyCodeStr.equals("F"))){
					KSPromptDialog dialog = new KSPromptDialog(getShell(), null, KSUtil.getPromptingString(Messages.wordrype_shortoutkey, keyCodeStr), true, false);
					dialog.open(); 
				}else{
					// Without conflict forms, the key is handled once with no check; otherwise it
					// is run against each form in turn, stopping after the first conflict clears
					// capturing.
					if(conflictForms == null || conflictForms.size() < 1){
						capturing = true;
						handleKeyPress(e, null);
					}else{
						capturing = true;
						for(CcCommonLangForm existingHotKeyForm : conflictForms){
							if(capturing){
								handleKeyPress(e, existingHotKeyForm);
							}else{
								break;
							}
						}
					}
				}
			}
		});
	}
	
	// 标记当期是否处在快捷键捕捉状态
	private boolean capturing;
	/**
	 * Letter or digit of the last captured key; it stays null until a key is captured, so an
	 * unchanged hotkey in edit mode keeps the stored value when saving.
	 */
	private String keyChar;
	/**
	 * Modifier code: C, A, S, CA, CS, SA or CSA; set to null on a conflict and to empty by reset.
	 */
	private String assistKey;
	/**
	 * Display text of the hotkey loaded from the form, restored into the field when a conflict is
	 * found; empty if the form had no hotkey.
	 */
	private String existingHotkey = "";
	
	/**
	 * Turns one key event into a modifier code and a key, then lets checkHotkeyMatch compare and
	 * display it.
	 */
	private void handleKeyPress(KeyEvent e, CcCommonLangForm existingHotKeyForm) {
		// Only a-z, 0-9 and keypad digits pass; any other key, such as a modifier pressed alone,
		// returns without changing anything.
		if (!((e.keyCode >= 'a' && e.keyCode <= 'z') || (e.keyCode >= '0' && e.keyCode <= '9') || (e.keyCode >= SWT.KEYPAD_0 && e.keyCode <= SWT.KEYPAD_9))) {
			return;
		}
		
		PrintInfoUtil.print("========keyCode:" + e.keyCode + "=======character: " + (char) e.keyCode + "  " + e.character + "   " + Character.toUpperCase((char)e.keyCode));
		String keyCodeStr = Character.toUpperCase((char)e.keyCode)+"";
		
		// stateMask must equal one listed combination exactly, and a key with no modifier returns
		// with nothing captured; e.g. Ctrl+Shift+K sets assistKey to CS and shows Ctrl+Shift+K.
		if (e.stateMask == (SWT.CTRL | SWT.ALT)) {
			assistKey = "CA";
			checkHotkeyMatch(assistKey, existingHotKeyForm, "Ctrl+Alt+", keyCodeStr);
		} else if (e.stateMask == SWT.CTRL) {
			assistKey = "C";
			checkHotkeyMatch(assistKey, existingHotKeyForm, "Ctrl+", keyCodeStr);
		} else if (e.stateMask == SWT.SHIFT) {
			assistKey = "S";
			checkHotkeyMatch(assistKey, existingHotKeyForm, "Shift+", keyCodeStr);
		} else if (e.stateMask == SWT.ALT) {
			assistKey = "A";
			checkHotkeyMatch(assistKey, existingHotKeyForm, "Alt+", keyCodeStr);
		} else if (e.stateMask == (SWT.CTRL | SWT.SHIFT)) {
			assistKey = "CS";
			checkHotkeyMatch(assistKey, existingHotKeyForm, "Ctrl+Shift+", keyCodeStr);
		} else if (e.stateMask == (SWT.ALT | SWT.SHIFT)) {
			assistKey = "SA";
			checkHotkeyMatch(assistKey, existingHotKeyForm, "Alt+Shift+", keyCodeStr);
		} else if (e.stateMask == (SWT.CTRL | SWT.ALT | SWT.SHIFT)) {
			assistKey = "CSA";
			checkHotkeyMatch(assistKey, existingHotKeyForm, "Ctrl+Alt+Shift+", keyCodeStr);
		} else {
			return;
		}
		
		// This runs even when a conflict was found. Saving still
		// requires assistKey to be non-empty.
		keyChar = keyCodeStr+"";
		String keyName = "";
	}
	
	/**
	 * With a null form there is no comparison, and the field only shows the new combination.
	 */
	private void checkHotkeyMatch(String assist, CcCommonLangForm existingHotKeyForm, String prefixStr, String keyCodeStr){
		if(existingHotKeyForm != null) {
			
			String hotkey = keyCodeStr;
			// A conflict needs the same modifier code, the same key letter and the same language
			// type, on another word than the one edited. This compares the field assistKey, which
			// handleKeyPress has just set, not the assist parameter.
			if(assistKey.equals(existingHotKeyForm.getAssistHotKey()) && hotkey.equals(existingHotKeyForm.getHotkey()) && 
					editForm.getLanguageType().equals(existingHotKeyForm.getLanguageType())	// 相同语言类型的快捷键才冲突
					&& (editForm.getId() == null || !editForm.getId().equals(existingHotKeyForm.getId()))){
				// Restores the text loaded from the form, not the previously captured combination.
				hotkeyText.setText(existingHotkey);
				
				// Clearing capturing stops the caller's loop over conflict forms and keeps the
				// field from being overwritten afterwards.
				capturing = false;

				keyChar = null;
				assistKey = null;
				
				showExistingHotkeyDialog(prefixStr+hotkey);
				return;
			}
		}
		// Without a conflict, the field shows the prefix plus the key, e.g. "Alt+" and "7" give
		// Alt+7.
		if(capturing){
			hotkeyText.setText(prefixStr+keyCodeStr);
		}
	}

	// 把当前的常用语表单数据加载到页面表单中
	public void loadForm(CcCommonLangForm form) {
		
		if (form == null)
			return;
		
		PrintInfoUtil.print("-------------word.getHotkey()-: " + form.getHotkey() + "  : " + form.getAssistHotKey());
		
		titleText.setText(KSUtil.getString(form.getTitle()));
		// A COMMONLANGAHK constant whose name matches the stored modifier code, ignoring case,
		// supplies the display prefix through url(), followed by a plus and the key; with no
		// stored hotkey the field stays empty.
		for (CcConstant.COMMONLANGAHK o : CcConstant.COMMONLANGAHK.values()) {
			String hotKey = form.getHotkey();
			String assistHotKey = form.getAssistHotKey();
			if(o.name().equalsIgnoreCase(assistHotKey) && KSUtil.isNotEmpty(hotKey)){
				hotkeyText.setText(KSUtil.getString(o.url() + "+" + hotKey));
				existingHotkey = KSUtil.getString(o.url() + "+" + hotKey );
			}
		}
		contentEditor.setContent(KSUtil.getString(form.getContent()));
		
		typeTree.setDisplayText(initialType);	// 快捷短语类型
		
	}
	
	@Override
	public boolean saveOrUpate() {
		try {
			String titleStr = KSUtil.getString(titleText.getText().trim());
			String contentStr = KSUtil.getString(contentEditor.getContent());
			// Content is limited by its byte length as computed by KSValidateDialog, while the
			// title is limited by its character count.
			int contentLength = KSValidateDialog.byteLength(contentStr);

			// 做数据合法性校验，如果校验不合法就算了，会弹出提示对话框
			StringBuffer errMsg = new StringBuffer();
			// Both checks append to the same buffer, so one prompt can list both problems.
			if (titleStr.length() < 1 || titleStr.length() > 200) {
				errMsg.append(KSValidateDialog.lengthRangeMessage(Messages.base_title, 1, 200));
			}
			if (contentLength < 1 || contentLength > 3850) {
				errMsg.append(KSValidateDialog.lengthRangeMessage(Messages.base_content, 1, 3850));
			}

			if (errMsg.length() > 0){
				KSValidateDialog.showPrompt(getShell(), errMsg.toString());
			}else{
				// The type id changes only when the selected item carries a type form; otherwise
				// the form keeps its old type.
				TreeItem selectedItem = typeTree.getSelectedItem();
				if(selectedItem!=null){
					CcCommonLangTypeForm commonlangType = (CcCommonLangTypeForm) selectedItem.getData(KS.VALUE);
					if(commonlangType != null){
						editForm.setTypeId(commonlangType.getTypeId());
					}	
				}
				
				// A non-empty field updates the hotkey only if a key was captured in this dialog,
				// since text loaded from the form leaves keyChar null; an empty field, as after
				// reset, clears both values.
				if (KSUtil.isNotEmpty(hotkeyText.getText().trim()) ) {
					
					if(KSUtil.isNotEmpty(keyChar) && KSUtil.isNotEmpty(assistKey)){
						editForm.setHotkey(KSUtil.getString(keyChar));
						editForm.setAssistHotKey(KSUtil.getString(assistKey));
					}
				}else{
					editForm.setHotkey("");
					editForm.setAssistHotKey("");
				}
				editForm.setTitle(titleStr); // 摘要
				editForm.setContent(contentStr); // 回复说明
				
			}
		} catch (Throwable e) {
			// Any error is printed and not rethrown.
			PrintInfoUtil.print(e);
		}
		
		// true is returned on every path, including after a validation prompt or a caught error.
		return true;
	}
	
	// 显示和他人冲突对话框
	private void showExistingHotkeyDialog(String keyName){
		
		// keyName is the full display text, such as Ctrl+K, inserted into the "already exists"
		// message.
		KSPromptDialog dialog = new KSPromptDialog(getShell(), null, KSUtil.getPromptingString(Messages.base_transfer_exist, keyName), true, false);
		dialog.open(); 
	}
}
