/*
 * Shows a small binding dialog that asks for an 8-character PID, checks it with a device lookup
 * through ET299JUitl, and hands an accepted PID to the caller's listener. createInnerContent
 * builds the form and queues a one-time hint; saveOrUpate then validates the input, shows a hint
 * on failure, and on success fires the listener and closes.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.ET299JUitl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ET299jDialog extends KSFrameDialog {

	private Text pidText;
	private Listener bindListener;
	private Composite container;
	
	public ET299jDialog(Shell parentShell,Listener bindListener) {
		super(parentShell);
		this.bindListener=bindListener;
	}

	@Override
	public void createInnerContent(final Composite shellContent) {
		setCompactTitle("绑定");
		
		container = new Composite(shellContent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginLeft = 40;
		gl_container.marginTop = 50;
		gl_container.marginRight = 40;
		gl_container.verticalSpacing = 10;
		container.setLayout(gl_container);
		
		container.setBackground(this.swtResources.getColor(R.color_white));
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		
		projectGuiUtil.createLabel(container, SWT.NONE, "PID：");
		
		pidText = projectGuiUtil.createText(container, SWT.BORDER,Integer.valueOf(8), null);
		GridData gd_usernameText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		pidText.setLayoutData(gd_usernameText);
		
		projectGuiUtil.createLabel(container);
		projectGuiUtil.createLabel(container, "请输入相应的Ukey初始化的PID进行账号绑定",null,R.color_gray72);

		createDefaultButtonBar(shellContent);
		
		// Runs once on the display thread 200 ms after the content is built, so the hint for
		// server error 1281 appears after the form exists.
		Display.getDefault().timerExec(200, new Runnable() {
			@Override
			public void run() {
				String message = KSPromptDialog.getErrorMessage(new ServerException(1281));
				ET299jDialog.this.addHintTip(container, message);
			}
		});
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(387, 210);
	}

	@Override
	public boolean saveOrUpate() {
		// Input is trimmed before both checks, so "ABCD1234 " passes the length test while
		// "ABC123" gets the second hint.
		String PID=pidText.getText().trim();
		if(KSUtil.isEmpty(PID)){
			addHintTip(container, "请填写PID");
		}else if(PID.length()!=8){
			addHintTip(container, "请填写正确的PID");
		}else{
			String SN = ET299JUitl.newInstance().GetSN(PID);
			// A null serial number counts as success; only a result containing "FindToken" blocks
			// the binding and shows the same message as the startup hint.
			if(SN!=null && SN.contains("FindToken")){
				String message = KSPromptDialog.getErrorMessage(new ServerException(1281));
				addHintTip(container, message);
			}else{
				if(bindListener!=null){
					Event event=new Event();
					// The listener receives the trimmed PID as the event's data.
					event.data=PID;
					bindListener.handleEvent(event);
				}
				close();
			}
		}
		// Returns true on every path, including failed validation; the dialog stays open in those
		// cases because close is only called on success.
		return true;
	}

}
