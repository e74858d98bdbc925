/*
 * Edits the visitor-message reminder, which holds an on/off switch kept in the base panel's filter
 * state, a delay in seconds and a rich-text message, all stored in the form's R2 fields. initData
 * loads the settings, afterSelectionChange fetches the form for the selected language and site,
 * and refreshWaiting copies its values into the widgets. beforeSelectionChange writes the widgets
 * back into that same form object, and saveOrUpate does nothing more. The arrow button replaces
 * only the R2 fields with server defaults, and every method using form returns early while it is
 * null.
 */
package cn.jalsavel.cs.setup.hiccup.autoreply;

import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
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
import org.eclipse.swt.widgets.Text;

/**
 * 访客消息提醒
 * 
 **/
public class WaitingForReply extends PublicHiccup{
    
    /**
     * Settings for the selected language and site; null until the load callback has run
     * afterSelectionChange.
     */
    private CcAutoResponseForm form;
    private HtmlEditor contentEditor;
    private Text waitText;
    
    public WaitingForReply(Composite parent) {
        super(parent, true, false);
    }
    
    @Override
    public void buildContent() {
        title = Messages.ar_wait1;
        useSubPanel = true;
        withSite = true;
    }
    
    @Override
    protected void createPanelContent(Composite parent) {
        setHint(Messages.ar_wait1, Messages.mysetup_systemtitle);
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(frameUtil.createGridLayout(3));
        projectGuiUtil.createLabel(comp, SWT.NONE, Messages.ar_wait1_enable + "：");
        waitText = projectGuiUtil.createText(comp, SWT.BORDER, 5, null);
        waitText.setBackground(swtResources.getColor(R.color_white));
        // Limits the delay field to at most three characters, handled by SWTUtil.
        SWTUtil.setTextDigitsListener(waitText, 3);
        waitText.setLayoutData(new GridData(30, SWT.DEFAULT));
        projectGuiUtil.createLabel(comp, SWT.NONE, Messages.base_second);
        
        // refreshWaiting turns the dialog filter off with updateDialogFilter(false) before
        // setContent, and onContentSet passes true back; title changes refresh the dialog state.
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
        // Progress is shown during the load, and the callback fills the widgets through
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
        refreshWaiting();
    }
   
    @Override
    protected void onArrowClick() {
        hiccupShell.setProgressVisible(true);
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("languageType", getSelectedLanguage());
        params.put("siteId", getSelectedSiteId() + "");
        // siteId goes out as a string and isDefault as Boolean true.
        params.put("isDefault", true);
        autoResponseCtrl.requestAsync("cc_ar_default", params, new KsCommCommandImpl(hiccupShell){
            @Override
            public void execute(Object data) {
                // Defaults arriving before any form was loaded are dropped; otherwise only the
                // three R2 fields are overwritten and then redisplayed.
                if(form == null) return;
                CcAutoResponseForm defaultForm = (CcAutoResponseForm)data;
                form.setR2EnableTimeInterval(defaultForm.getR2EnableTimeInterval());
                form.setR2TimeInterval(defaultForm.getR2TimeInterval());
                form.setR2AutoContent(defaultForm.getR2AutoContent());
                refreshWaiting();
                refreshDialogState();
            }
        });
    }
    
    private void refreshWaiting() {
        if(form == null) return;
        // Filter updates are paused while the widgets are refilled from the form.
        updateDialogFilter(false);
        // The R2 enable flag becomes the panel's filter state, and beforeSelectionChange reads it
        // back through isFilterOn.
        setFilterOn(form.getR2EnableTimeInterval());
        // The stored interval is passed through getInt before display.
        waitText.setText(KSUtil.getInt(form.getR2TimeInterval()) + "");
        contentEditor.setContent(form.getR2AutoContent());
    }

    @Override
    public void beforeSelectionChange() {
        if(form == null) return;
        // The enable flag follows the filter state, so the panel's switch is what turns this
        // reminder on or off.
        form.setR2EnableTimeInterval(isFilterOn());
        form.setR2TimeInterval(KSUtil.getInteger(waitText.getText().trim()));
        form.setR2AutoContent(KSUtil.getString(contentEditor.getContent()));
    }
    
    @Override
    public boolean saveOrUpate(){
        // Only writes the widgets into the form and always returns true; no request is sent from
        // here.
        beforeSelectionChange();
        return true;
    }
    
    @Override
    public String getValidationError() {
        // Counts bytes of the editor content, with a cap of 4000.
        if(KSValidateDialog.byteLength(contentEditor.getContent()) > 4000) {
            return KSValidateDialog.tooLargeMessage(title, 4000);
        }else{
            return null;
        }
    }
    
}
