/*
 * Edits the reminder sent when a visitor does not answer, which holds an on/off switch kept in the
 * base panel's filter state, a single delay field and a rich-text message, all stored in the
 * form's R3 fields. The delay is stored as two parts, R3TimeInterval and R3TimeIntervalSecond.
 * refreshNoFollow joins these with toMinutes for display, and beforeSelectionChange splits the
 * typed value with toHoursAndMinutes. initData loads the settings and afterSelectionChange fetches
 * the form for the selected language and site, while the arrow button replaces only the R3 fields
 * with server defaults.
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
 * 情况一：访客未应答提醒
 * 
 **/
public class WaitingNoFollow extends PublicHiccup{
    
    /**
     * Settings for the selected language and site; null until the load callback has run
     * afterSelectionChange, and every reader checks for that.
     */
    private CcAutoResponseForm form;
    private HtmlEditor contentEditor;
    private Text noFollowText;
    
    public WaitingNoFollow(Composite parent) {
        super(parent, true, false);
    }
    
    @Override
    public void buildContent() {
        title = Messages.ar_setnoanswer1;
        useSubPanel = true;
        withSite = true;
    }
    
    @Override
    protected void createPanelContent(Composite parent) {
        setHint(Messages.ar_noanswer1, Messages.mysetup_systemtitle);
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(frameUtil.createGridLayout(3));
        projectGuiUtil.createLabel(comp, SWT.NONE, Messages.ar_nowait1_enable + "：");
        noFollowText = projectGuiUtil.createText(comp, SWT.BORDER, 5, null);
        noFollowText.setBackground(swtResources.getColor(R.color_white));
        noFollowText.setLayoutData(new GridData(30, SWT.DEFAULT));
        // Limits the delay field to at most three characters, handled by SWTUtil.
        SWTUtil.setTextDigitsListener(noFollowText, 3);
        projectGuiUtil.createLabel(comp, SWT.NONE, Messages.base_second);
        
        // refreshNoFollow turns the dialog filter off with updateDialogFilter(false) before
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
        refreshNoFollow();
    }
   
    @Override
    protected void onArrowClick() {
        hiccupShell.setProgressVisible(true);
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("languageType", getSelectedLanguage());
        params.put("siteId", getSelectedSiteId() + "");
        // Here isDefault is sent as the string "true", and siteId is also a string.
        params.put("isDefault", "true");
        autoResponseCtrl.requestAsync("cc_ar_default", params, new KsCommCommandImpl(hiccupShell){
            @Override
            public void execute(Object data) {
                // Defaults arriving before any form was loaded are dropped. Both parts of the
                // delay are copied along with the enable flag and content, so the pair stays
                // consistent when redisplayed.
                if(form == null) return;
                CcAutoResponseForm defaultForm = (CcAutoResponseForm)data;
                form.setR3EnableTimeInterval(defaultForm.getR3EnableTimeInterval());
                form.setR3TimeInterval(defaultForm.getR3TimeInterval());
                form.setR3TimeIntervalSecond(defaultForm.getR3TimeIntervalSecond());
                form.setR3AutoContent(defaultForm.getR3AutoContent());
                refreshNoFollow();
                refreshDialogState();
            }
        });
    }
    
    private void refreshNoFollow() {
        if(form == null) return;
        // Filter updates are paused while the widgets are refilled from the form.
        updateDialogFilter(false);
        // The R3 enable flag becomes the panel's filter state, and beforeSelectionChange reads it
        // back through isFilterOn.
        setFilterOn(form.getR3EnableTimeInterval());
        // The two stored parts are combined by toMinutes into the one number shown in the field.
        noFollowText.setText(KSUtil.getInt(toMinutes(form.getR3TimeInterval(), form.getR3TimeIntervalSecond())) + "");
        contentEditor.setContent(form.getR3AutoContent());
    }

    @Override
    public void beforeSelectionChange() {
        if(form == null) return;
        form.setR3EnableTimeInterval(isFilterOn());
        // The typed number is split by toHoursAndMinutes; element 0 goes to R3TimeInterval and
        // element 1 to R3TimeIntervalSecond, mirroring the join done in refreshNoFollow.
        Integer[] times = toHoursAndMinutes(KSUtil.getInteger(noFollowText.getText().trim()));
        form.setR3TimeInterval(KSUtil.getInteger(times[0]));
        form.setR3TimeIntervalSecond(KSUtil.getInteger(times[1]));
        form.setR3AutoContent(KSUtil.getString(contentEditor.getContent()));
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
