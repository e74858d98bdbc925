/*
 * Dialog that adds or renames one group. It shows the add title when the form is null or has no
 * group id, and the rename title otherwise. The name box is filled from the form. Saving writes
 * the trimmed name back into that same form and sends it with the save action through the tag
 * controller. On success, the owning manage dialog reloads its list and this dialog closes.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.cs.micro.KSMicroTagCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.ec.EcVipGroupForm;

import org.apache.commons.collections.BeanMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DirsirGroupEdite extends KSFrameDialog {
    private EcVipGroupForm form;
    private KSMicroTagCtrl tagCtrl;
    private DirsirGroupManage manage;
    private String saveAction;
    private Text nameText;

    /**
     * Opens over the manage dialog's shell; saveAction is the request name used when saving.
     */
    protected DirsirGroupEdite(DirsirGroupManage manage, EcVipGroupForm form, KSMicroTagCtrl tagCtrl, String saveAction) {
        super(manage.getShell());
        this.form = form;
        this.tagCtrl = tagCtrl;
        this.manage = manage;
        this.saveAction = saveAction;
    }

    @Override
    public void initShellLayout(Shell customShell) {
        if (form == null || form.getGroupId() == null) {
            customShell.setText(Messages.micro_agname);
        } else {
            customShell.setText(Messages.micro_mgname);
        }
        customShell.setSize(390, 120);
    }

    @Override
    public void createInnerContent(Composite innerContent) {
        if (form == null || form.getGroupId() == null) {
            setCompactTitle(Messages.micro_agname);
        } else {
            setCompactTitle(Messages.micro_mgname);
        }
        //用于排布该分组的其他组件
        Composite editPanel = new Composite(innerContent, SWT.NONE);
        editPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout(2, false);
        layout.marginLeft = 10;
        layout.marginRight = 15;
        editPanel.setLayout(layout);
        editPanel.setBackground(swtResources.getColor(R.color_grayf8));
        editPanel.setBackgroundMode(SWT.INHERIT_FORCE);
        //添加分组名称
        projectGuiUtil.createLabel(editPanel, SWT.NONE, Messages.micro_gname + "：");
        nameText = projectGuiUtil.createText(editPanel, SWT.BORDER);
        // Group names are capped at 10 characters.
        nameText.setTextLimit(10);
        nameText.setBackground(swtResources.getColor(R.color_white));
        nameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));

        createDefaultButtonBar(innerContent);
        // Runs after nameText is created, because initData writes into it.
        initData();
    }

    @Override
    public void initData() {
        // A null form leaves the name box empty.
        if (form != null) {
            String groupName = form.getGroupName();
            nameText.setText(KSUtil.getString(groupName));
        }
    }

    /**
     * 保存分组信息
     */
    @Override
    public boolean saveOrUpate() {
        // The name is trimmed first, so a name made only of spaces counts as empty and triggers
        // the required-field warning.
        String groupName = nameText.getText().trim();
        if (KSUtil.isEmpty(groupName)) {
            KSPromptDialog.showWarning(getShell(), KSValidateDialog.requiredMessage(Messages.micro_gname));
        } else {
            form.setGroupName(groupName);
            // The form goes out wrapped as a property map, and only the success callback reloads
            // the owner and closes this dialog.
            tagCtrl.queryTagsAsync(saveAction, new BeanMap(form), new KsCommCommandImpl(this) {
                @Override
                public void onSuccess(Object result) {
                    DirsirGroupEdite.this.manage.initData();
                    DirsirGroupEdite.this.close();
                }
            });
        }
        // Returns true in both branches; the dialog's own close call happens only in the success
        // callback.
        return true;
    }
}
