/*
 * Dialog for choosing one of four dialog types for a single visitor record from a read-only combo.
 * Each entry shows the label the controller gives for a type code and keeps that code as combo
 * data under its index, and the form's current type preselects the matching entry. saveOrUpate
 * writes the chosen code back into the passed form and closes, without sending any request.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class HistoryDType extends KSFrameDialog {

	private VisitorHistoryRecordCtrl recordCtrl;
	private OcHdVisitorInfoForm form;
	private Combo combo;

	public HistoryDType(Shell parentShell, VisitorHistoryRecordCtrl recordCtrl, OcHdVisitorInfoForm form) {
		super(parentShell);
		this.recordCtrl = recordCtrl;
		this.form = form;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.history_dtype);
		shell.setSize(360, 130);
	}

	@Override
	public void createInnerContent(Composite innerCom) {
		super.setCompactTitle(Messages.history_dtype);

		Composite mainComposite = new Composite(innerCom, SWT.NONE);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainComposite.setBackground(swtResources.getColor(R.color_grayf8));
		mainComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 30;
		layout.marginTop = 15;
		layout.marginRight = 35;
		layout.verticalSpacing = 10;
		mainComposite.setLayout(layout);

		projectGuiUtil.createLabel(mainComposite, SWT.NONE, Messages.history_dtype + "：");
		combo = projectGuiUtil.createCombo(mainComposite, SWT.READ_ONLY);
		// The array order fixes each code's combo position: entry 0 is the first code, and so on.
		String[] dtypeCodes = { "dt_d_b", "dt_d_g", "dt_d_n", "dt_d_o" };
		int index = 0, selectedIndex = -1;
		String selectedValue = form.getDialogType();
		String label;
		for (String code : dtypeCodes) {
			label = VisitorHistoryRecordCtrl.getDialogTypeLabel(code, null);
			combo.add(label);
			// Each code is stored under its index as a string key, for example "2" for the third
			// code, so a selected position can be mapped back to its code.
			combo.setData(String.valueOf(index), code);
			// Comparing from the constant side means a null dialog type simply leaves
			// selectedIndex at -1.
			if (code.equals(selectedValue)) {
				selectedIndex = index;
			}
			index++;
		}
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// When the form's type is null or matches none of the four codes, nothing is preselected.
		if (selectedIndex > -1) {
			combo.select(selectedIndex);
		}
		createDefaultButtonBar(innerCom);
	}

	@Override
	public boolean saveOrUpate() {
		// The selected entry's stored code becomes the new dialog type.
		String dialogType = KSUtil.getString(SWTUtil.getComboValue(combo));
		// Only the passed form object changes here, so the caller that holds it sees the new
		// value.
		form.setDialogType(dialogType);
		close();
		return true;
	}
}
