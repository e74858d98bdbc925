package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileCfgForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 未接入离线消息提示设置（电脑版与手机版代码共用）
 */
public class PhoneUnmsg extends LeaveWordDialog {

	private GenerateCodeCtrl ctrl;

	/** 电脑版代码，手机版时为空 */
	private Gc2BasicCfgForm basicCfgForm;

	/** 手机版代码，电脑版时为空 */
	private Gc2MobileCfgForm mobileCfgForm;

	private Button msgButton;

	public PhoneUnmsg(Shell parent, Gc2BasicCfgForm basicCfgForm, GenerateCodeCtrl ctrl) {
		super(parent);
		this.basicCfgForm = basicCfgForm;
		this.ctrl = ctrl;
	}

	public PhoneUnmsg(Shell parent, Gc2MobileCfgForm mobileCfgForm, GenerateCodeCtrl ctrl) {
		super(parent);
		this.mobileCfgForm = mobileCfgForm;
		this.ctrl = ctrl;
	}

	@Override
	public void createContent(Composite parent) {
		setCompactTitle(Messages.code_unmsg);

		msgButton = projectGuiUtil.createButton(parent, SWT.CHECK, Messages.code_unmsgtip, null);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
		gd.horizontalIndent = 20;
		msgButton.setLayoutData(gd);
		Boolean enableMsg = basicCfgForm != null ? basicCfgForm.getEnableMsg() : (mobileCfgForm != null ? mobileCfgForm.getEnableMsg() : null);
		msgButton.setSelection(Boolean.TRUE.equals(enableMsg));

		createDefaultButtonBar(parent);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_unmsg);
		shell.setSize(420, 160);
	}

	/**
	 * 保存提示方式，保存成功后关闭窗口
	 */
	@Override
	public boolean saveOrUpate() {
		boolean close = !msgButton.getSelection();
		KsCommCommandImpl callback = new KsCommCommandImpl(this) {
			@Override
			public void execute(Object data) {
				getFrameShell().close();
			}
		};
		if (mobileCfgForm != null) {
			ctrl.updatePhoneEnableButton(mobileCfgForm, close, GcConstant.PhoneGCAction.msgSet, callback);
		} else if (basicCfgForm != null) {
			ctrl.updateEnableButton(basicCfgForm, close, GcConstant.GcBaseAction.msgSet, callback);
		}
		return true;
	}
}
