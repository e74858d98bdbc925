/*
 * Builds and runs a dialog that creates or edits one common-word entry (CcCommonLangForm): a
 * title, a type picked from a tree, an optional hotkey and HTML content. The constructor receives
 * the entry being edited. setCommonLangForms may supply the other entries so that key presses in
 * the hotkey field are checked for clashes, and fillForm copies an existing entry into the
 * widgets. Hotkey capture keeps its progress in shared fields: capturingHotkey stops the clash
 * loop, pressedKey and modifierKey hold the captured key and its modifier code, and originalHotkey
 * is the text restored after a clash. saveOrUpate validates, copies the widget values back onto
 * the same form object and hands it to the shortcut controller.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBCommonLangImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsComboTree;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 *
 * 快捷回复编辑窗口
 *
 */
public class CommonWordEditor extends KSFrame2015 {

    /**
     * Entry being edited; saveOrUpate writes its fields in place, and loadTypeItems reads its
     * typeId to preselect a tree row.
     */
    private CcCommonLangForm commonLangForm;
    /**
     * Entries checked for hotkey clashes; when null or empty, every accepted key press is shown
     * without any check.
     */
    private List<CcCommonLangForm> commonLangForms;

    /**
     * NAME_KEY is the setData key under which the title and hotkey fields are tagged "title" and
     * "key".
     */
    public static String NAME_KEY = "name",VALUE_KEY = "value";
    /**
     * Text that fillForm shows in the type field; the tree selection itself comes from
     * commonLangForm's typeId.
     */
    private String initialType;


    private Text titleText;
    private Text hotkeyText;
    private HtmlEditor contentEditor;
    Composite formComposite;
    private Label resetLabel;
    private KsComboTree typeTree;
    /**
     * Set true before each key is handled and false on the first clash, which ends the loop over
     * commonLangForms.
     */
    private boolean capturingHotkey;
    /**
     * Captured letter or digit in upper case, e.g. "K"; reset to "" by the reset link and to null
     * on a clash.
     */
    private String pressedKey;
    /**
     * Modifier code from handleKeyEvent ("C", "A", "S", "CA", "CS", "SA" or "CSA"); saveOrUpate
     * stores it only when both it and pressedKey are non-empty.
     */
    private String modifierKey;
    /**
     * Hotkey text set by fillForm and put back into the field when a new key clashes; stays "" for
     * a new entry.
     */
    private String originalHotkey ="";
    /**
     * Uses the parent composite's shell as owner; the three frame flags are assigned before
     * initWindow is called with an empty title.
     */
    protected CommonWordEditor(Composite parentComposite,CcCommonLangForm commonLangForm,String initialType) {
        super(parentComposite.getShell(),SWT.NONE);
        this.commonLangForm = commonLangForm;
        this.initialType = initialType;
        titleCentered = Boolean.TRUE;
        maxButtonVisible = Boolean.FALSE;
        resizable = Boolean.FALSE;
        initWindow("");
    }

    /**
     * Should be set before the user presses keys in the hotkey field, since only entries in this
     * list are checked for clashes.
     */
    public void setCommonLangForms(List<CcCommonLangForm> commonLangForms) {
        this.commonLangForms = commonLangForms;
    }

    @Override
    public void createBody(Composite parent) {

        GridData bgLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        bgLayoutData.heightHint = 30;
        bodyCanvas.setLayoutData(bgLayoutData);
        bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

        final Image collapsedImage = swtResources.getImage(R.shImg_wordOpen);
        final Image expandedImage = swtResources.getImage(R.shImg_wordOpen);
        Composite contentComposite = new Composite(parent,SWT.NONE);
        Image bgImage = swtResources.getImage(R.code_title2);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // Title bar height follows the height of its background image.
        gridData.heightHint = bgImage.getBounds().height;
        contentComposite.setLayoutData(gridData);
        contentComposite.setBackgroundImage(bgImage);
        contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);

        GridLayout gl = new GridLayout(7,false);
        gl.marginLeft = 15;
        contentComposite.setLayout(gl);

        //标题
        CLabel titleLable = projectGuiUtil.createCLabel(contentComposite, Messages.base_prompt + "：" + Messages.word_qurrytitle,R.base_promptGif);
        gridData = new GridData(GridData.FILL,GridData.CENTER,true,true);
        titleLable.setLayoutData(gridData);

        formComposite = new Composite(parent,SWT.NONE);
        // 1808 is GridData.FILL_BOTH, so the form takes the remaining space in both directions.
        formComposite.setLayoutData(new GridData(1808));
        // Four columns per row: a label, a field spanning two columns, then a required marker or
        // the reset link; the hint label spans all four, and the content row is a label plus a
        // three-column editor area.
        GridLayout formLayout = new GridLayout(4,false);
        formLayout.marginTop = 10;
        formLayout.marginLeft = 15;
        formLayout.marginRight = 20;
        formLayout.marginBottom = 10;
        formLayout.verticalSpacing = 9;
        formComposite.setLayout(formLayout);
        formComposite.setSize(500, 417);
        formComposite.setBackground(swtResources.getColor(R.color_white));
        formComposite.setBackgroundMode(SWT.INHERIT_FORCE);


        projectGuiUtil.createRightLabel(formComposite, Messages.word_title + "：");

        titleText = projectGuiUtil.createText(formComposite, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 200;
        gridData.horizontalSpan = 2;
        titleText.setLayoutData(gridData);
        titleText.setData(NAME_KEY, "title");
        // The 200-character limit matches the upper bound that saveOrUpate checks.
        titleText.setTextLimit(200);

        projectGuiUtil.createReqLabel(formComposite);

        projectGuiUtil.createRightLabel(formComposite, Messages.word_type + "：");

        //编辑商问的问题类型
        typeTree = new KsComboTree(formComposite, SWT.BORDER | SWT.READ_ONLY) {
            // Maps typeId to its TreeItem so that a child row can find its parent by pid; the map
            // belongs to the tree and is not cleared between fills.
            private Map<Integer, TreeItem> itemsById = new HashMap<Integer, TreeItem>();

            //初始化填充树的内容
            @Override
            protected void fillTree(Tree tree) {
                String type = MainCtrl.getInstance().getMainShell().getKsShortcut().getCommonWordPanel().getSelectedLang();
                //初始化树
                BaseCustInfoForm custInfo = MainCtrl.getInstance().myInfo();
                // Types are filtered by company, customer and the language currently selected in
                // the common-word panel.
                Integer baseCompId = custInfo.getBaseCompId();
                Integer baseCustomerId = custInfo.getBaseCustomerId();
                List<CcCommonLangTypeForm> commonLangTypes = LocalDBCommonLangImpl.getInstance().listLangTypes(baseCompId, baseCustomerId, type);
                loadTypeItems(tree, commonLangTypes);
            }

            private void loadTypeItems(Tree tree, List<CcCommonLangTypeForm> commonLangTypes) {
                // Rows are rebuilt from scratch; a null list leaves the tree empty.
                tree.removeAll();
                if (commonLangTypes == null) {
                    return;
                }
                TreeItem selectedItem = null;
                Integer typeId = commonLangForm.getTypeId();
                for (CcCommonLangTypeForm commonLangType : commonLangTypes) {
                    TreeItem item = null;
                    // Level-1 types become roots, and any other type is attached only if its
                    // parent id was added earlier, so parents must come before their children in
                    // the list; rows without a parent are skipped.
                    if (commonLangType.getLevelNo() == 1) {
                        item = new TreeItem(tree, SWT.NONE);
                    } else {
                        TreeItem pItem = itemsById.get(commonLangType.getPid());
                        if (pItem != null) {
                            item = new TreeItem(pItem, SWT.NONE);
                        }
                    }
                    if (item != null) {
                        item.setText(KSUtil.getString(commonLangType.getContent()));
                        item.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
                        item.setForeground(swtResources.getColor(R.color_black3));
                        item.setImage(collapsedImage);
                        item.setData(KS.VALUE,commonLangType);
                        Integer id = commonLangType.getTypeId();
                        // The row whose typeId equals the edited entry's typeId is selected after
                        // the loop; if several match, the last one wins, and a null typeId selects
                        // nothing.
                        if (typeId != null && typeId.equals(id)) {
                            selectedItem = item;
                        }
                        itemsById.put(id, item);
                    }
                }
                if (selectedItem != null)
                    tree.setSelection(selectedItem);
            }
        };

        gridData = new GridData();
        gridData.widthHint = 202;
        gridData.horizontalSpan = 2;
        typeTree.setLayoutData(gridData);
        typeTree.setCollapsedImage(collapsedImage);
        typeTree.setExpandedImage(expandedImage);

        projectGuiUtil.createReqLabel(formComposite);

        projectGuiUtil.createRightLabel(formComposite, Messages.base_hotkey + "：");

        hotkeyText = projectGuiUtil.createText(formComposite, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
        gridData = new GridData();
        gridData.widthHint = 200;
        gridData.horizontalSpan = 2;
        hotkeyText.setLayoutData(gridData);
        hotkeyText.setBackground(swtResources.getColor(R.color_white));
        hotkeyText.setData(NAME_KEY, "key");

        resetLabel = projectGuiUtil.createLabelLink(formComposite,  Messages.base_reset);
        Label keyExpLabel = projectGuiUtil.createLabel(formComposite,SWT.WRAP, Messages.word_keytitle);

        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalIndent = 68;
        gridData.horizontalSpan = 4;
        keyExpLabel.setLayoutData(gridData);
        keyExpLabel.setForeground(swtResources.getColor(R.color_gray72));

        projectGuiUtil.createRightLabel(formComposite, Messages.word_content + "：")
                .setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,false,true));

        Composite extraComposite = new Composite(formComposite,SWT.NONE);
        gridData = new GridData(1808);
        gridData.horizontalSpan = 3;
        extraComposite.setLayoutData(gridData);
        extraComposite.setLayout(frameUtil.createGridLayout(2));

        // The editor sits in a two-column area so that the required marker can follow it on the
        // right.
        contentEditor = new HtmlEditor(extraComposite);

        Label textareaLabel = projectGuiUtil.createReqLabel(extraComposite);
        gridData = new GridData(SWT.FILL,SWT.BEGINNING,false,true);
        gridData.horizontalIndent = 5;
        textareaLabel.setLayoutData(gridData);

        // 底部按钮
        addDefaultButtons(parent);
        // Listeners are attached last because they use resetLabel and hotkeyText, which are
        // created above.
        addListeners();
    }

    public void addListeners() {
        MouseClickListener mouseListener = new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent mouseEvent) {
                Object source = mouseEvent.getSource();
                // Reset empties the field and both captured parts, so saveOrUpate then clears the
                // stored hotkey.
                if(source == resetLabel) {
                    hotkeyText.setText("");
                    pressedKey="";modifierKey="";
                }
            }
        };

        resetLabel.addMouseListener(mouseListener);
        hotkeyText.addKeyListener(new KeyAdapter(){
            @Override
            public void keyPressed(KeyEvent e) {
                // Letters arrive as lower-case key codes, e.g. 'n' (110) becomes "N".
                String character = Character.toUpperCase(((char)e.keyCode))+"";
                // Ctrl alone with N, F, O, L, J or M is refused with a prompt and nothing is
                // captured; the stateMask test is exact, so Ctrl+Shift+N goes on to
                // handleKeyEvent.
                if(e.stateMask == SWT.CONTROL &&
                        (character.equalsIgnoreCase("N")||character.equals("F")||character.equals("O")
                                || character.equals("L")||character.equals("J")||character.equals("M")) )
                {
                    KSPromptDialog promptDialog = new  KSPromptDialog(CommonWordEditor.this.getShell(), null, KSUtil.getPromptingString(Messages.wordrype_shortoutkey,character),true,false);
                    promptDialog.open();
                    return;
                }

                // With no entries to compare against, the key is captured directly; a null form
                // makes checkHotkeyConflict skip the clash test.
                if( commonLangForms == null || commonLangForms.size() <1 ) {   //新添加编辑
                    capturingHotkey = true;
                    handleKeyEvent(e,null);
                    return;
                }

                // Each entry is tested in turn until checkHotkeyConflict clears capturingHotkey on
                // the first clash.
                capturingHotkey = true;
                for(CcCommonLangForm langForm:commonLangForms) {
                    if(capturingHotkey) {
                        handleKeyEvent(e,langForm);
                    } else {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Accepts only the a-z key codes (97-122), the digits 0-9 (48-57) and the SWT keypad digits;
     * any other key, or a modifier set not listed below such as no modifier at all, leaves the
     * field unchanged. A keypad code such as 0x1000030 casts to the char '0', so keypad and
     * main-row digits produce the same character.
     */
    private void handleKeyEvent(KeyEvent e,CcCommonLangForm langForm) {
        if(e.keyCode>=97 && e.keyCode<=122
                || e.keyCode>=48 && e.keyCode<=57 ||
                e.keyCode>=0x1000030 && e.keyCode<=0x1000039 ) {

            PrintInfoUtil.print("========keyCode:"+e.keyCode+"=======character: "+((char)e.keyCode)+"  "+e.character+"   "+Character.toUpperCase(((char)e.keyCode)));

            String character = Character.toUpperCase(((char)e.keyCode))+"";
            String prefix = "";
            // stateMask must equal the combination exactly; the modifier bits are distinct, so
            // each sum equals their bitwise OR. Example: Ctrl+Alt+k gives prefix "Ctrl+Alt+",
            // modifierKey "CA", field text "Ctrl+Alt+K" and pressedKey "K".
            if(e.stateMask == SWT.CTRL + SWT.ALT) {
                prefix = "Ctrl+Alt+";
                modifierKey = "CA";
                checkHotkeyConflict(modifierKey, langForm,prefix,character);
            }
            else if(e.stateMask == SWT.CTRL) {
                prefix = "Ctrl+";
                modifierKey = "C";
                checkHotkeyConflict(modifierKey, langForm,prefix,character);
            }
            else if(e.stateMask == SWT.SHIFT) {
                prefix = "Shift+";
                modifierKey = "S";
                checkHotkeyConflict(modifierKey, langForm,prefix,character);
            }
            else if(e.stateMask == SWT.ALT) {
                prefix = "Alt+";
                modifierKey = "A";
                checkHotkeyConflict(modifierKey, langForm,prefix,character);
            }
            else if(e.stateMask == SWT.CTRL+SWT.SHIFT) {
                prefix = "Ctrl+Shift+";
                modifierKey = "CS";
                checkHotkeyConflict(modifierKey, langForm,prefix,character);
            }
            else if(e.stateMask == SWT.ALT + SWT.SHIFT) {
                prefix = "Alt+Shift+";
                modifierKey = "SA";
                checkHotkeyConflict(modifierKey, langForm,prefix,character);
            }
            else if(e.stateMask == SWT.CTRL + SWT.ALT + SWT.SHIFT) {
                prefix = "Ctrl+Alt+Shift+";
                modifierKey = "CSA";
                checkHotkeyConflict(modifierKey, langForm,prefix,character);
            }
            // Set only when a branch matched; otherwise the text, pressedKey and modifierKey keep
            // their earlier values. After a clash the key is set again here while modifierKey
            // stays null.
            if(prefix.length() > 0) pressedKey = character+"";

        }
    }

    /**
     * Compares against one other entry, reading the field modifierKey, which the caller has just
     * set to the same value as the parameter. A clash needs the same modifier code, the same key,
     * the same language type and an id different from the edited entry's, or an edited entry with
     * no id. On a clash it restores originalHotkey, stops the loop, clears the captured parts and
     * shows the prompt. Otherwise, while capture is still on, it writes prefix plus character into
     * the field.
     */
    private void checkHotkeyConflict(String modifierKey,CcCommonLangForm langForm,String prefix ,String character) {
        // The word being edited does not clash with its own hotkey.
        if(langForm!=null && this.modifierKey.equals(langForm.getAssistHotKey())&& character.equals(langForm.getHotkey()) && commonLangForm.getLanguageType().equals(langForm.getLanguageType())
                && (commonLangForm.getId() == null || !commonLangForm.getId().equals(langForm.getId())) ) {
            hotkeyText.setText(originalHotkey);
            capturingHotkey = false;
            pressedKey=null;this.modifierKey=null;
            showConflictPrompt(prefix+character);
            return;
        }
        if(capturingHotkey) {
            hotkeyText.setText(prefix+character);
        }
    }

    /**
     * Copies an existing entry into the widgets; null leaves them as they are.
     */
    public void fillForm(CcCommonLangForm commonLang) {
        if(commonLang == null) return;
        PrintInfoUtil.print("-------------word.getHotkey()-: "+ commonLang.getHotkey()+"  : "+commonLang.getAssistHotKey());
        titleText.setText(KSUtil.getString(commonLang.getTitle()));

        // Hotkey text is built only when the assist code matches a COMMONLANGAHK name, ignoring
        // case, and the hotkey is non-empty: the match's url(), then "+", then the key, e.g. "K".
        // The same text becomes originalHotkey.
        for(CcConstant.COMMONLANGAHK langahk : CcConstant.COMMONLANGAHK.values()) {
            String hotkey = commonLang.getHotkey();
            if(langahk.name().equalsIgnoreCase(commonLang.getAssistHotKey()) && KSUtil.isNotEmpty(hotkey)) {
                hotkeyText.setText(KSUtil.getString(langahk.url()+"+"+ hotkey));
                originalHotkey = KSUtil.getString(langahk.url()+"+"+ hotkey);
            }
        }

        contentEditor.setContent(KSUtil.getString(commonLang.getContent()));
        // The type field shows the initialType passed to the constructor; the tree selection is
        // set separately when the tree is filled.
        typeTree.setDisplayText(initialType);
    }

    /**
     * Returns true on every path, whether validation failed, the save ran, or an error was caught
     * and printed.
     */
    @Override
    public boolean saveOrUpate() {
         try {
        String commonLangTitle =  KSUtil.getString(titleText.getText().trim());
        String content = KSUtil.getString(contentEditor.getContent());

             //内容长度
             int contentLength = KSValidateDialog.byteLength(content);
             // Both checks run so that one prompt can list both problems; the title bound counts
             // characters after trimming, and the content bound counts bytes as measured by
             // KSValidateDialog.byteLength.
             StringBuffer buffer = new StringBuffer();

             if(commonLangTitle.length()<1||commonLangTitle.length()>200) {
                 buffer.append(KSValidateDialog.lengthRangeMessage(Messages.base_title, 1, 200));
             }
             if(contentLength<1 || contentLength>3850) {
                 buffer.append(KSValidateDialog.lengthRangeMessage(Messages.base_content, 1, 3850));
             }
             if(buffer.length()>0){
                 KSValidateDialog.showPrompt(getShell(),buffer.toString());
             } else {
                 // With no selected row, or a row without type data, the entry keeps its previous
                 // typeId.
                 TreeItem selectedItem = typeTree.getSelectedItem();
                 if(selectedItem != null) {
                     CcCommonLangTypeForm commonLangString = (CcCommonLangTypeForm)(selectedItem).getData(KS.VALUE);
                     if(commonLangString != null) {
                         commonLangForm.setTypeId(commonLangString.getTypeId());
                     }
                 }

                 if(KSUtil.isNotEmpty(hotkeyText.getText().trim())  ){
                     // A non-empty field with an empty or null captured part leaves the stored
                     // hotkey unchanged. That happens when the text came from fillForm with no new
                     // key press, or after a clash restored originalHotkey and set modifierKey to
                     // null.
                     if( (KSUtil.isNotEmpty(pressedKey) && KSUtil.isNotEmpty(modifierKey)) ) {
                         commonLangForm.setHotkey(KSUtil.getString(pressedKey));
                         commonLangForm.setAssistHotKey(KSUtil.getString(modifierKey));
                     }

                 } else {
                     // An empty field, e.g. after reset, clears both hotkey parts.
                     commonLangForm.setHotkey("");
                     commonLangForm.setAssistHotKey("");
                 }
                 commonLangForm.setTitle(commonLangTitle);
                 commonLangForm.setContent(content);
                 // The same form object given to the constructor is saved, so the caller's
                 // reference sees the updated fields.
                 MainCtrl.getInstance().getShortcutCtrl().saveCommonWord(this,commonLangForm);
             }
         } catch(Throwable e) {
             // An error is printed only; the dialog shows no message for it.
             PrintInfoUtil.print(e);
         }
        return true;
    }

    private void showConflictPrompt(String hotkeyText){
        // The message is built from base_transfer_exist with the clashing hotkey text inserted,
        // e.g. "Ctrl+K".
        KSPromptDialog promptDialog = new  KSPromptDialog(getShell(), null, KSUtil.getPromptingString(Messages.base_transfer_exist,hotkeyText),true,false);
        promptDialog.open();
    }

    @Override
    public void setText(String text) {
        // Redraws the header canvas so that the new title shows; bodyCanvas is null until the body
        // has been created.
        super.setText(KSUtil.getString(text));
        //重绘
        if(bodyCanvas!=null) bodyCanvas.redraw();
    }
}
