/*
 * Edits the name and URL of one push-URL form in a small dialog and hands it to the controller to
 * save. The dialog works on the form object it was given: initData copies its fields into two text
 * boxes, and saveOrUpate writes the trimmed values back onto it before calling savePushUrl and
 * closing. The title switches between add and modify according to whether the form already has an
 * id, which the list dialog's refreshTable assigns.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.controller.setup.PushUrlCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.individual.PcCommonUrlForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *  收藏夹新增和修改面板
 */
public class KSMessagePushUrlEdite extends KSFrameDialog {

    private Text nameText;
    private Text urlText;
    private PushUrlCtrl pushUrlCtrl;
    /**
     * The caller's form: saveOrUpate changes it in place, so a form taken from the list dialog's
     * rows changes there too.
     */
    private PcCommonUrlForm editingForm;

    public KSMessagePushUrlEdite(Shell parentShell,PcCommonUrlForm form,PushUrlCtrl pushUrlController) {
        super(parentShell);
        this.pushUrlCtrl = pushUrlController;
        this.editingForm = form;
    }

    @Override
    public void initShellLayout(Shell newShell) {
        newShell.setText(Messages.base_add);
        newShell.setSize(350,180);
    }
    
    @Override
    public void createInnerContent(Composite middle) {
        setCompactTitle(Messages.base_add);
        Composite tableComposite = new Composite(middle, SWT.NONE);
        tableComposite.setBackground(swtResources.getColor(R.color_white));
        tableComposite.setBackgroundMode(SWT.INHERIT_FORCE);
        tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout middleGridLayout = new GridLayout(2, false);
        middleGridLayout.marginLeft = 15;
        middleGridLayout.marginRight = 20;
        middleGridLayout.marginTop = 15;
        middleGridLayout.verticalSpacing = 10;
        tableComposite.setLayout(middleGridLayout);
        projectGuiUtil.createRightLabel(tableComposite, Messages.web_name+"：");
        GridData gridData = new GridData();
        gridData.widthHint = 230;
        this.nameText = projectGuiUtil.createText(tableComposite, SWT.BORDER, Integer.valueOf(200), null);
        this.nameText.setLayoutData(gridData);
        // Typing is capped at 50 characters for the name and at 200 for the URL below.
        this.nameText.setTextLimit(50);
        
        projectGuiUtil.createRightLabel(tableComposite, Messages.card_weburl+"：");
        this.urlText = projectGuiUtil.createText(tableComposite, SWT.BORDER, Integer.valueOf(200), null);
        GridData urlGridData = new GridData();
        urlGridData.widthHint = 230;
        this.urlText.setLayoutData(urlGridData);
        this.urlText.setTextLimit(200);
        this.addDefaultButtonBar(middle);
        // initData needs both text boxes, so it runs last.
        this.initData();
    }

    /**
     * A null id means a new form, such as the one the list dialog's add button creates. An id set
     * by the table's numbering means modify.
     */
    @Override
    public void initData() {
        if(editingForm.getId() == null){
            this.setCompactTitle(Messages.base_add);
        }else{
            this.setCompactTitle(Messages.base_modify);
        }
        if(this.editingForm != null){
            this.nameText.setText(KSUtil.getString(this.editingForm.getName()));
            this.urlText.setText(KSUtil.getString(editingForm.getUrl()));
        }
    }
    
    /**
     * Both empty-field messages go into one prompt, so a form with neither name nor URL reports
     * both at once. Returns true whether or not anything was saved.
     */
    @Override
    public boolean saveOrUpate(){
        String name = KSUtil.getString(this.nameText.getText().trim());
        String url = KSUtil.getString(this.urlText.getText().trim());
        
        StringBuffer sb = new StringBuffer();
        if (name.length() == 0){
            sb.append(KSValidateDialog.notEmptyMessage(Messages.web_name));
        }
        
        if (url.length() == 0){
            sb.append(KSValidateDialog.notEmptyMessage(Messages.card_weburl));
        }
        if(sb.length()>0){
            KSValidateDialog.showPrompt(this.getShell(),sb.toString());
        }else{
            this.editingForm.setName(name);
            this.editingForm.setUrl(url);
            this.pushUrlCtrl.savePushUrl(editingForm);
            this.close();
        }
        return true;
    }
}
