/*
 * Edits the end-of-conversation auto-reply for the selected site and language, which holds a close
 * interval in minutes and a rich-text closing message. initData asks autoResponseCtrl to load the
 * settings, then afterSelectionChange fetches the form and refreshConclusion pushes its values
 * into the widgets. beforeSelectionChange and saveOrUpate copy the widgets back into that same
 * form object. The arrow button fetches server defaults and overwrites only this panel's closing
 * fields. Every method that touches the shared form field returns early while it is null.
 */
package cn.jalsavel.cs.setup.hiccup.autoreply;

import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcAutoResponseForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * 结束对话.
 * 
 **/
public class Conclusion extends PublicHiccup{
    
    /**
     * Settings for the selected language and site, replaced on each afterSelectionChange; it stays
     * null until the asynchronous load has run its callback, which is why every reader checks it
     * first.
     */
    private CcAutoResponseForm form;
    private HtmlEditor contentEditor;
    private Text intervalText;
    
    public Conclusion(Composite parent) {
        super(parent, true, false);
    }
    
    @Override
    public void buildContent() {
        // title is also reused by getValidationError in the too-large message.
        title = Messages.ar_setconclusion;
        useSubPanel = true;
        withSite = true;
    }
    
    @Override
    protected void createPanelContent(Composite parent) {
        setHint(Messages.ar_conclusion, Messages.mysetup_systemtitle);
        iconLabel.setVisible(false);
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(frameUtil.createGridLayout(3));
        projectGuiUtil.createLabel(comp, SWT.NONE, Messages.ar_wait2_enable2 + "：");
        intervalText = projectGuiUtil.createText(comp, SWT.BORDER, 5, null);
        intervalText.setBackground(swtResources.getColor(R.color_white));
        intervalText.setLayoutData(new GridData(30, SWT.DEFAULT));
        // The three-character limit together with the verify listener keeps the entry to a whole
        // number of at most 999 that is not below 1.
        intervalText.setTextLimit(3);
        // Runs before each edit is applied, and setting e.doit to false discards that edit;
        // deletions carry an empty e.text and so pass both checks.
        intervalText.addListener(SWT.Verify, new Listener() {
            @Override
            public void handleEvent(Event e) {
                String temp = e.text; //要输入的字符
                char[] chars = new char[temp.length()];
                String old = intervalText.getText();//已经输入的字符
                int value = 1;
                // An insert at offset 0 with new text is parsed on its own; otherwise the old text
                // with the new characters appended is parsed, whatever the caret position. For
                // example, old "5" plus a typed "0" is parsed as "50" and kept, while "0" typed
                // into an empty field is parsed alone and refused if getInt gives a value below 1.
                if (e.start == 0 && !"".equals(temp)) {
                    value = KSUtil.getInt(temp);
                } else {
                    value = KSUtil.getInt(old + temp);
                }
                if (value < 1 && !"".equals(temp)) {
                    e.doit = false;
                    return;
                }
                // Copies the inserted characters so each can be checked, since pasted text may
                // hold several.
                temp.getChars(0, chars.length, chars, 0);
                //检查每一个字符，查看是否包含非法字符，在此，我们只允许输入数字
                for (int i = 0; i < chars.length; i++) {
                    if ('0' > chars[i] || chars[i] > '9') {
                        e.doit = false;
                        return;
                    }
                }
            }
            
        });
        projectGuiUtil.createLabel(comp, SWT.NONE, Messages.base_minute);
        // The refresh method turns the dialog filter off with updateDialogFilter(false) before
        // calling setContent, and this override passes true back in onContentSet; title changes
        // refresh the dialog state.
        contentEditor = new HtmlEditor(parent) {
            @Override
            public void onContentSet() {
                updateDialogFilter(true);
            }
            @Override
            public void onTitleChanged() {
                refreshDialogState();
            }
        };
        contentEditor.setModifyListenerEnabled(true);
        
        frameUtil.addSpacer(parent, 1, 6);
        createDefaultArrowButton(parent);
        frameUtil.addSpacer(parent, 1, 3);
    }
    

    
    @Override
    public void initData(){
        // Progress is shown while loading, and the callback fills the widgets through
        // afterSelectionChange.
        hiccupShell.setProgressVisible(true);
        autoResponseCtrl.loadAutoResponse(getSelectedSiteId(), getSelectedLanguage(), new KsCommCommandImpl(hiccupShell){
            @Override
            public void execute(Object data) {
                afterSelectionChange();
            }
        });
    }
    
    @Override
    public void afterSelectionChange() {
        form = autoResponseCtrl.getCcAutoResponse(getSelectedLanguage(), getSelectedSiteId());
        refreshConclusion();
    }
   
    @Override
    protected void onArrowClick() {
        hiccupShell.setProgressVisible(true);
        // siteId is sent as a string and isDefault as Boolean true.
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("languageType", getSelectedLanguage());
        params.put("siteId", getSelectedSiteId() + "");
        params.put("isDefault", true);
        autoResponseCtrl.requestAsync("cc_ar_default", params, new KsCommCommandImpl(hiccupShell){
            @Override
            public void execute(Object data) {
                // If no form has been loaded yet, the defaults are dropped. Only the closing
                // fields are overwritten, with enable-close forced to true, so other settings held
                // in the same form are kept.
                if(form == null) return;
                CcAutoResponseForm defaultForm = (CcAutoResponseForm)data;
                form.setR4EnableClose(true);
                form.setR4CloseTimeInterval(defaultForm.getR4CloseTimeInterval());
                form.setDialogEndContent(defaultForm.getDialogEndContent());
                refreshConclusion();
                refreshDialogState();
            }
        });
    }
    
    private void refreshConclusion() {
        if(form == null) return;
        // Paused here so that refilling the widgets goes through with the filter updates off.
        updateDialogFilter(false);
        boolean enableClose = KSUtil.isTrue(form.getR4EnableClose());
        int minutes = KSUtil.getInt(form.getR4CloseTimeInterval());
        // A disabled close or an interval of zero or less shows 20 minutes and turns the filter
        // on. For example, enable-close true with an interval of 0 still shows 20; only a positive
        // interval with close enabled is shown as stored.
        if(!enableClose || minutes<=0){
            setFilterOn(true);
            refreshDialogState();
        	intervalText.setText("20");
        }else{
            intervalText.setText(KSUtil.getInt(form.getR4CloseTimeInterval()) + "");
        }
        contentEditor.setContent(form.getDialogEndContent());
    }

    @Override
    public void beforeSelectionChange() {
        if(form == null) return;
        // Enable-close is stored as true whatever the filter state, so writing back always enables
        // the close rule with the typed interval.
        form.setR4EnableClose(true);
        form.setR4CloseTimeInterval(KSUtil.getInteger(intervalText.getText().trim()));
        form.setDialogEndContent(KSUtil.getString(contentEditor.getContent()));
    }
    
    @Override
    public boolean saveOrUpate(){
        // Only writes the widgets into the form and always reports success; this class sends no
        // save request itself.
        beforeSelectionChange();
        return true;
    }
    
    @Override
    public String getValidationError() {
        // Measured in bytes of the editor content, not characters, with a cap of 500.
        if(KSValidateDialog.byteLength(contentEditor.getContent()) > 500){
            return KSValidateDialog.tooLargeMessage(title, 500);
        }else{
            return null;
        }
    }
}
