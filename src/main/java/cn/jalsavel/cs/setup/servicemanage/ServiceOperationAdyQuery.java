/*
 * Opens an advanced-query dialog for the operation log that edits the filter form shared with a
 * ServiceOperationDiary page. initData copies the form's login name and description into two text
 * fields. saveOrUpate writes the trimmed values back, makes the diary reload and closes the
 * dialog. onCancel only empties the fields.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcCsOperLogForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ServiceOperationAdyQuery extends LeaveWordDialog {

	private ServiceOperationDiary diary;
	private OcCsOperLogForm logForm;
	private Text loginNameText;
	private Text logNoteText;

	/**
	 * Keeps the given form itself, not a copy, so saveOrUpate changes the caller's form directly.
	 */
	protected ServiceOperationAdyQuery(Shell parentShell, ServiceOperationDiary diary, OcCsOperLogForm logForm) {
		super(parentShell);
		this.diary = diary;
		this.logForm = logForm;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.base_advquery);
		shell.setSize(340, 160);
	}

	@Override
	public void createContent(Composite container) {
		setCompactTitle(Messages.base_advquery);
		Composite contentPanel = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 15;
		gridLayout.horizontalSpacing = 10;
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;
		contentPanel.setLayout(gridLayout);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		projectGuiUtil.createRightLabel(contentPanel, Messages.base_loginname + ":");
		loginNameText = projectGuiUtil.createText(contentPanel, SWT.BORDER, 20, null);
		loginNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		projectGuiUtil.createRightLabel(contentPanel, Messages.base_operatedescribe + ":");
		logNoteText = projectGuiUtil.createText(contentPanel, SWT.BORDER, 20, null);
		logNoteText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		addStatusButtonBar(container, Messages.base_ok, Messages.base_clear, Messages.base_cancel);

		// Runs after both fields exist, filling them from the form so reopening the dialog shows
		// the last filter.
		initData();

		addKeyListenerRecursive(container);
	}

	@Override
	public void initData() {
		this.loginNameText.setText(KSUtil.getString(this.logForm.getLoginName()));
		this.logNoteText.setText(KSUtil.getString(this.logForm.getLogNote()));
	}

	@Override
	public boolean saveOrUpate() {
		// Both form fields are set before diary.initData so the reload uses the new filter.
		this.logForm.setLoginName(KSUtil.getString(loginNameText.getText().trim()));
		this.logForm.setLogNote(KSUtil.getString(logNoteText.getText().trim()));
		diary.initData();
		this.close();
		return true;
	}

	@Override
	public void onCancel() {
		// Only the text fields are emptied; the form keeps its old values until the dialog is
		// confirmed.
		this.loginNameText.setText("");
		this.logNoteText.setText("");
	}

}
