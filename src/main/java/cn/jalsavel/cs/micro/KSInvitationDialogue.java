/*
 * A dialog that confirms a forced invitation to a visitor. It shows a read-only prompt and labels
 * the confirm button by visitor status. It asks the server for the remaining number of forced
 * invitations and, when none are left, swaps in a refusal message and hides the confirm button.
 * Confirming sets sent and closes, and the caller reads getSent afterwards.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 微信客服强制邀请对话框
 *
 */
public class KSInvitationDialogue extends KSFrameDialog {
	
	private KSMicroCtrl microCtrl;
	
	private BaseVisitorInfoForm visitorInfoForm;
	
	private StyledText inviteText;
	
	/**
	 * Stays false unless saveOrUpate runs, so a dialog that is cancelled or closed reports nothing
	 * sent.
	 */
	private boolean sent = false;
	
	public KSInvitationDialogue(Shell parent,BaseVisitorInfoForm visitorInfoForm,int curStatus) {
		super(parent);
		microCtrl =  KSMicroCtrl.getInstance();
		this.visitorInfoForm = visitorInfoForm;
	}
	
	@Override
	public void createInnerContent(Composite contentPanel) {
		
		setCompactTitle("强制邀请对话");
		
		Composite bodyPanel = new Composite(contentPanel, SWT.NONE);
		bodyPanel.setBackground(swtResources.getColor(SWT.COLOR_WHITE));
		bodyPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		bodyPanel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 5;
		bodyPanel.setLayout(gridLayout);
		
		inviteText = projectGuiUtil.createStyledText(bodyPanel,SWT.MULTI|SWT.WRAP);
		inviteText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		  
		// Shows a count of 0 until the server reply replaces it.
		inviteText.setText(KSUtil.getPromptingString(Messages.micro_invitationdialogue,"0"));
		inviteText.setLineSpacing(5);
		// Disabled so the prompt cannot be edited.
		inviteText.setEnabled(false);
		
		// Status 1 labels the button "send"; any other status labels it "invite".
		if(NumberUtils.isEqualsInt(visitorInfoForm.getBaseCurStatus(), 1)){
			createButtonBarWith(contentPanel,"确定发送",Messages.base_cancel);
		}else{
			createButtonBarWith(contentPanel,"确定邀请",Messages.base_cancel);
		}
		bodyPanel.forceFocus();
		// Runs last so okButton already exists when the async result may hide it.
		initData();
	}

	
	@Override
	public void initData() {
		String url = "wx_getForceInviteTimes";
		HashMap<String,Object> formMap = new HashMap<String,Object>();
		setProgressVisible(true);
		microCtrl.loadServerDataAsync(url, formMap,new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object result) {
				// A positive count, such as 3, is shown in the prompt; zero or less hides the
				// confirm button.
				int times = NumberUtils.object2int(result);
				if(times>0){
					inviteText.setText(KSUtil.getPromptingString(Messages.micro_invitationdialogue,KSUtil.getString(result)));
				}else{
					inviteText.setText("此访客超过48小时未沟通，需强制邀请，当天强制邀请次数已用完无法发送强制邀请");
					okButton.setVisible(false);
					// The button bar is laid out again so the hidden button leaves no gap.
					okButton.getParent().layout();
				}
			}
		});
	}
	
	@Override
	public boolean saveOrUpate() {
		// Set before close so getSent returns true after the dialog is gone.
		sent = true;
		close();
		return true;
	}

	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(430,190);
	}
	
	public boolean getSent() {
		return sent;
	}
}
