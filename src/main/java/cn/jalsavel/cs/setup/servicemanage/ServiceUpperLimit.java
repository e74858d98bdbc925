/*
 * Builds a small fixed-size dialog for changing one department's seat limit. It shows the
 * department name next to an input field prefilled with the current limit, which SWTUtil's digits
 * listener constrains. Saving parses the trimmed text to an Integer and writes it into the
 * department form passed in by the caller, then sends that form through manageCtrl.saveDept. The
 * save callback refreshes the department in serviceList with the same form and closes the dialog.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ServiceUpperLimit extends KSFrameDialog{

	private ServiceManageCtrl manageCtrl;

	private McDepartmentInfoForm departmentForm;
	
	/**
	 * List view that is refreshed with the updated department once the save succeeds.
	 */
	private ServiceList serviceList;
	
	/**
	 * Input for the new limit, read back in saveOrUpate.
	 */
	private Text seatLimitText;

	public ServiceUpperLimit(Shell parentShell,ServiceManageCtrl manageCtrl,ServiceList serviceList,McDepartmentInfoForm departmentForm) {
		super(parentShell);
		
		this.manageCtrl = manageCtrl;
		this.departmentForm = departmentForm;
		this.serviceList = serviceList;
	}

	@Override
	public void createInnerContent(Composite container) {
		setCompactTitle("修改坐席上限");
		
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 45;
		gridLayout.horizontalSpacing=10;
		gridLayout.marginRight = 45;
		gridLayout.verticalSpacing = 5;
		composite.setLayout(gridLayout);
		composite.setBackground(swtResources.getColor(R.color_white));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Label departmentNameLabel = projectGuiUtil.createLabel(composite, SWT.NONE, Messages.service_branchname + "：");
		// Shows the department name as plain text; only the limit can be edited here.
		Label departmentNameTextLabel = projectGuiUtil.createLabel(composite, SWT.NONE, departmentForm.getDeptName());
		
		Label seatLimitLabel = projectGuiUtil.createLabel(composite, SWT.NONE, "坐席上限：");
		GridData seatLimitLabelGridData = new GridData();
		seatLimitLabelGridData.verticalIndent = 5;
		seatLimitLabel.setLayoutData(seatLimitLabelGridData);
		seatLimitText = projectGuiUtil.createText(composite, SWT.BORDER);
		GridData seatLimitTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		seatLimitTextGridData.verticalIndent = 5;
		seatLimitText.setLayoutData(seatLimitTextGridData);
		// The input is constrained through SWTUtil's digits listener before the current value is
		// filled in.
		SWTUtil.setTextDigitsListener(seatLimitText, 3);
		seatLimitText.setText(KSUtil.getString(departmentForm.getSeatLimit()));
		
		// Hint row spanning both columns, drawn in grey beneath the input.
		Label longTimeLabel = projectGuiUtil.createLabel(composite, SWT.NONE, "该部门可同时在线人数");
		GridData longTimeLabelGridData = new GridData();
		longTimeLabelGridData.horizontalSpan = 2;
		longTimeLabelGridData.horizontalIndent = 20;
		longTimeLabel.setLayoutData(longTimeLabelGridData);
		longTimeLabel.setForeground(swtResources.getColor(R.color_gray72));
		createDefaultButtonBar(container);// 创建默认按钮
	}

	@Override
	public boolean saveOrUpate() {
		// No validation happens here. The parsed value is written into departmentForm before the
		// save is sent, so the caller's form holds the new limit even if the save callback never
		// runs.
		Integer seatLimit = NumberUtils.object2Integer(seatLimitText.getText().trim());
		departmentForm.setSeatLimit(seatLimit);
		setProgressVisible(true);
		manageCtrl.saveDept(new KsCommCommandImpl(this) {
			@Override
			public void execute(Object data) {
				// Passes the same form object, already holding the new limit, to the list so it
				// can update the department.
				serviceList.updateBranch(departmentForm);
				ServiceUpperLimit.this.close();
			}
		},departmentForm);
		return true;
	}

	@Override
	public void initShellLayout(Shell newShell) {
		// Fixed size sized for the name row, input row, hint and button bar.
		newShell.setSize(385, 160);
	}

}
