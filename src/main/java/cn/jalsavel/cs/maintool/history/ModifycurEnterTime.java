/*
 * Shows a small dialog with a visitor form's current enter time and a date-time picker that starts
 * at that same time, then submits the picked date through the history controller.
 * createInnerContent builds the two label rows and the picker. saveOrUpate reads the picker, shows
 * progress, and passes the form, the date and a callback to updateEnterTime. The callback hides
 * progress in both outcomes. On the UI thread it then either shows the resolved error message as a
 * hint inside the content area or closes the dialog.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;

import java.util.Date;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ModifycurEnterTime  extends KSFrameDialog {
	
	private VisitorHistoryRecordCtrl historyCtrl;
	
	private OcHdVisitorInfoForm visitorForm;

	protected CDateTime  timePicker;
	
	private Composite contentComposite;
	
	public ModifycurEnterTime(Shell shell,VisitorHistoryRecordCtrl historyCtrl,OcHdVisitorInfoForm visitorForm) {
		super(shell);
		this.historyCtrl = historyCtrl;
		this.visitorForm = visitorForm;
	}

	@Override
	public void createInnerContent(Composite composite) {
		setCompactTitle("修改时间");
		
		contentComposite = new Composite(composite, SWT.CENTER);
		contentComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 70;
		gridLayout.marginTop = 25;
		gridLayout.marginBottom = 10;
		gridLayout.verticalSpacing = 15;
		contentComposite.setLayout(gridLayout);
		contentComposite.setBackground(swtResources.getColor(R.color_white));
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		projectGuiUtil.createLabel(contentComposite, SWT.RIGHT, "实际对话时间：");
		// The same formatted string is used for the read-only label and the picker's starting
		// value, so both first show the same time.
		projectGuiUtil.createLabel(contentComposite, SWT.NONE, KSUtil.dateToTimestampString(visitorForm.getCurEnterTime()));

		projectGuiUtil.createLabel(contentComposite, SWT.RIGHT, "  修改后时间：");
		timePicker = projectGuiUtil.createTime(contentComposite,KSUtil.dateToTimestampString(visitorForm.getCurEnterTime()));
		
		createDefaultButtonBar(composite);
		afterLayout();
	}
	
	
	@Override
	public boolean saveOrUpate(){
		okButton.forceFocus();
		
		Date date = timePicker.getSelection();
		setProgressVisible(true);
		// The update runs through the controller with a callback, and this method returns true
		// without waiting for it, so the dialog closes only from doCallback.
		historyCtrl.updateEnterTime(visitorForm,date, new KsCommCommand(){
			@Override
			public void doException(final Throwable e) {
				setProgressVisible(false);
				// Adding the hint touches widgets, so it is queued on the UI thread with asyncExec
				// instead of running on the thread that reports the failure.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						addHintTip(contentComposite, KSPromptDialog.resolveErrorMessage(e));
					}
				});
			}
			@Override
			public void doCallback(Object result) {
				setProgressVisible(false);
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
			}
		});
		
		
		return true;
	}

	
	private void afterLayout(){

	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(420, 180);
	}


}
