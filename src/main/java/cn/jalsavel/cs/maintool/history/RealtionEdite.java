/*
 * Provides a dialog for adding or editing the text of a CRM contact follow-up record, opened from
 * either a visitor card editor or a history record view. The constructor used decides which owner
 * is stored, and saveOrUpate picks its save path from whichever owner is non-null.
 * createInnerContent builds one multi-line text field with a red required mark, then initData
 * picks the add or edit title and preloads any existing content. On save the trimmed text is
 * written into the form and checked for emptiness and a 2000-byte limit. It is then passed to the
 * owner's saveContact with a success callback that refreshes the owner's view.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.maintool.HistoryRecord;
import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.crm.CrmContactForm;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RealtionEdite extends KSFrameDialog {
	
	private VisitorCardAddModify visitorCardModify;
	private CrmContactForm contactForm;
	private HistoryRecord historyRecord;
	
	private Text contentText;
	
	
	public RealtionEdite(VisitorCardAddModify visitorCardModify,CrmContactForm contactForm) {
		super(visitorCardModify.getShell());
		this.visitorCardModify = visitorCardModify;
		this.contactForm = contactForm;
	}
	
	public RealtionEdite(HistoryRecord historyRecord,CrmContactForm contactForm) {
		super(historyRecord.getShell());
		this.historyRecord = historyRecord;
		this.contactForm = contactForm;
	}

	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(420, 220);
	}

	@Override
	public void createInnerContent(Composite composite) {
		Composite baseGroup = new Composite(composite, SWT.NONE);
		baseGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 15;
		layout.marginTop = 10;
		layout.marginRight = 20;
		layout.verticalSpacing = 10;
		baseGroup.setLayout(layout);
		baseGroup.setBackground(swtResources.getColor(R.color_white));
		baseGroup.setBackgroundMode(SWT.INHERIT_FORCE);

		projectGuiUtil.createRightLabel(baseGroup, Messages.fu_followup_content+"：");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 90;
		contentText = projectGuiUtil.createText(baseGroup, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, null, null);
		contentText.setLayoutData(gridData);
		contentText.setBackground(swtResources.getColor(R.color_white));
		createRequiredMark(baseGroup);

		createDefaultButtonBar(composite);
		initData();
	}
	
	@Override
	public void initData() {
		// The form counts as new when it, its crmid or its contactid is null; only an existing
		// record has its stored content copied into the text field.
		if(contactForm == null || contactForm.getCrmid()==null || contactForm.getContactid() == null){
			setCompactTitle(Messages.fu_followup_add);
			
		}else{
			setCompactTitle(Messages.fu_followup_mialy);
			contentText.setText(KSUtil.getString(contactForm.getContactcontent()));
		}
	}

	@Override
	public boolean saveOrUpate() {
		// The form's content is overwritten before validation, so a rejected save still leaves the
		// trimmed text on the form.
		contactForm.setContactcontent(KSUtil.getString(contentText.getText().trim()));
		if(StringUtils.isEmpty(contactForm.getContactcontent())){
			KSPromptDialog.showErrorShort(getFrameShell(),  KSValidateDialog.notEmptyMessage(Messages.fu_followup_content));
			
		}else if(KSValidateDialog.byteLength(contactForm.getContactcontent()) > 2000){
			KSPromptDialog.showErrorShort(getFrameShell(),  KSValidateDialog.tooLargeMessage(Messages.fu_followup_content, 2000));
			
		}else{
			setProgressVisible(true);
			if(visitorCardModify != null){
				visitorCardModify.saveContact(new KsCommCommandImpl(this){
					@Override
					public void onSuccess(Object result) {
						visitorCardModify.loadContactHistory();
						close();
					}
				}, contactForm);
			}else if(historyRecord != null){
				historyRecord.getCtrl().saveContact(new KsCommCommandImpl(this){
					@Override
					public void onSuccess(Object result) {
						final CLabel followupLabel = historyRecord.getFollowupLabel();
						// After saving, the history record is pointed back at its follow-up label:
						// a MouseUp is dispatched through SWTUtil.doSwtEvent, and switchView is
						// called with that label.
						SWTUtil.doSwtEvent(followupLabel, SWT.MouseUp);
						historyRecord.switchView(followupLabel, true);
						// The owner is hidden only while it is not disposed, and the success
						// prompt is then shown against it.
						if(!getOwner().isDisposed()){
							getOwner().setVisible(false);
						}
						KSPromptDialog.showSaveSuccess(getOwner(), true);
					}
				}, contactForm);
			}
			
		}
		// Returns true on every path, including validation failures that only show an error
		// prompt.
		return true;
	}
	

	/**
	 * Builds a two-column holder in the grid's third column with a red asterisk in it, marking the
	 * text field as required.
	 */
	public Composite createRequiredMark(Composite composite) {
		Composite result = new Composite(composite, SWT.NONE);
		result.setLayoutData(new GridData());
		result.setLayout(frameUtil.createGridLayout(2));
		frameUtil.createGridLabel(result, Integer.valueOf(3));

		Label promptImage = projectGuiUtil.createLabel(result,SWT.NONE, "*");
		promptImage.setForeground(swtResources.getColor(R.color_red));

		return result;
	}


}
