/*
 * Adds or renames a staff group through a single name field of at most 20 characters. The title
 * and the starting text come from the given department form, and a null department id means a new
 * group. Saving needs a non-empty trimmed name. The name is written into the form and sent through
 * manageCtrl.saveDept. On reply, a new group takes its id from the response and is added to the
 * ServiceList; an existing group is updated there instead. The dialog then closes.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * classname: ServiceDeptEdit
 * description: 客服分组增加与修改
 */
public class ServiceDeptEdit extends LeaveWordDialog {
	private ServiceList serviceList;
	/**
	 * Edited in place and must not be null; the same object is sent to the server and then passed
	 * to the ServiceList.
	 */
	private McDepartmentInfoForm deptForm;
	private ServiceManageCtrl manageCtrl;
    private Text nameText;

	public ServiceDeptEdit(Shell parentShell, ServiceList diales,ServiceManageCtrl serviceManageCtrl, McDepartmentInfoForm deptForm) {
		super(parentShell);
		this.serviceList=diales;
		this.deptForm=deptForm;
		this.manageCtrl=serviceManageCtrl;
	}

	@Override
	public void initShellLayout(Shell shell) {
        shell.setText(Messages.service_addbranch);
		shell.setSize(410,130);
	}

	@Override
	public void createContent(Composite parent){
		// This title is set for every case, and initData then changes it when the group already
		// exists.
		setCompactTitle(Messages.service_addbranch);

        Composite composite_1 = new Composite(parent,SWT.NONE);
        GridLayout gl_composite_1 = new GridLayout(2, false);
        gl_composite_1.marginTop=10;
        gl_composite_1.marginLeft=15;
        gl_composite_1.horizontalSpacing=10;
        gl_composite_1.marginRight=10;
        gl_composite_1.horizontalSpacing=10;
        composite_1.setLayout(gl_composite_1);
        composite_1.setLayoutData(new GridData(GridData.FILL_BOTH));

        projectGuiUtil.createRightLabel(composite_1, Messages.service_branchname+":");
        
        nameText=projectGuiUtil.createText(composite_1, SWT.NONE|SWT.BORDER);
        nameText.setTextLimit(20);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        createButtonBar(parent);
        addKeyListenerRecursive(composite_1);

        // Must run after nameText is created, since it fills the field.
        initData();
	}

	@Override
	public void initData() {
	    if(deptForm.getDeptId() == null) {
	    	setCompactTitle(Messages.service_addbranch);
	    } else {
	    	setCompactTitle(Messages.service_modifybranch);
	    }
		nameText.setText(KSUtil.getString(deptForm.getDeptName()));
	}

	@Override
	public boolean saveOrUpate() {
		// Surrounding spaces are trimmed, so a name made only of spaces counts as empty.
		String deptName=KSUtil.getString(nameText.getText().trim());
		if(KSUtil.isEmpty(deptName)){
			// An empty name only shows the required-field prompt; no request is sent and the
			// dialog stays open.
			KSValidateDialog.showPrompt(getShell(),KSValidateDialog.getRequiredMessage(Messages.service_branchname));
		}else{
			// The name is set before saveDept because the form itself is the data sent.
			deptForm.setDeptName(deptName);
			setProgressVisible(true);
			manageCtrl.saveDept(new KsCommCommandImpl(this) {
				 @Override  
			      public void onResult(Object data) 
				 {
					 if(deptForm.getDeptId() == null)
					 {
						 // The reply data is converted to an Integer and used as the new group's
						 // id.
						 deptForm.setDeptId(NumberUtils.object2Integer(data));
						 serviceList.addBranch(deptForm);
					 }
					 else
					 {
						 serviceList.updateBranch(deptForm);
					 }
					 ServiceDeptEdit.this.close();  
			     } 
			}, deptForm);
		}
		// Returns true in every case; closing happens only in the reply callback.
		return true;
	}

}
