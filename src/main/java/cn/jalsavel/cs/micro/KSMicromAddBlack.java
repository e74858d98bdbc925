/*
 * Dialog that adds a visitor to the blacklist with a required remark. The shell gets a fixed title
 * and size, and the content is a two-column grid: the customer name on one row, the remark caption
 * and text box on the next, then the default button bar. saveOrUpate checks the remark and hands
 * the visitor and remark to the controller given at construction.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 微信黑名单弹框
 */
public class KSMicromAddBlack extends KSFrameDialog {
	
	private WxVisitorDialogForm visitorForm;
	
	private KSMicroCtrl controller;
	
	private Label customerLabel;
	private Text remarkText;
	
	public KSMicromAddBlack(Shell parentShell, KSMicroCtrl microCtrl, WxVisitorDialogForm visitorForm) {
		super(parentShell);
		this.visitorForm = visitorForm;
		this.controller = microCtrl;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.micro_addblack);
		shell.setSize(365, 210);
	}

	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle(Messages.micro_addblack);
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout containerLayout = new GridLayout(2, false);
		containerLayout.marginLeft = 10;
		containerLayout.marginRight = 15;
		containerLayout.marginTop = 10;
		container.setLayout(containerLayout);
		container.setBackground(swtResources.getColor(R.color_grayf8));
		// INHERIT_FORCE passes the gray background to all child controls; the remark box sets
		// white afterwards to stand out.
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		
		projectGuiUtil.createRightLabel(container, Messages.micro_customer + "：");
		customerLabel = projectGuiUtil.createLabel(container, SWT.NONE);
		customerLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The required marker and the remark caption share the first grid column through this
		// nested two-column composite.
		Composite remarkHeader = new Composite(container, SWT.NONE);
		GridLayout rhlayout = frameUtil.createGridLayout(2);
		rhlayout.horizontalSpacing = 5;
		remarkHeader.setLayout(rhlayout);
		projectGuiUtil.createReqLabel(remarkHeader);
		projectGuiUtil.createLabel(remarkHeader, SWT.NONE, Messages.micro_remarks + "：");
		
		remarkText = projectGuiUtil.createText(container, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		// The remark is capped at 500 characters.
		remarkText.setTextLimit(500);
		remarkText.setBackground(swtResources.getColor(R.color_white));
		GridData remarkGridData = new GridData(GridData.FILL_HORIZONTAL);
		remarkGridData.heightHint = 90;
		remarkText.setLayoutData(remarkGridData);

		createDefaultButtonBar(parent);
		// initData runs last because it writes into customerLabel, which exists only after the
		// widgets above are built.
		initData();
	}

	@Override
	public void initData() {
		// The customer is shown as "realName(nick)" when a real name exists, otherwise as the
		// nickname alone; for example, real name X and nick Y give "X(Y)".
		String realName = KSUtil.getString(visitorForm.getRealName());
		String nickName = KSUtil.getString(visitorForm.getWxNick());
		String customerStr = nickName;
		if(KSUtil.isNotEmpty(realName)){
			customerStr = realName +"("+nickName+")";
		}
		customerLabel.setText(KSUtil.getString(customerStr));
	}
	
	@Override
	public boolean saveOrUpate() {
		// Trimming makes a remark of only spaces count as empty.
		String remark = remarkText.getText().trim();
		if(KSUtil.isEmpty(remark)){
			// On an empty remark an error prompt is shown and false is returned without calling
			// the controller.
			KSPromptDialog.showErrorShort(getFrameShell(), KSValidateDialog.notEmptyMessage(Messages.micro_remarks));
			return false;
		}
		controller.addToBlacklist(visitorForm, remark);
		// The dialog closes right after the request is handed to the controller and then reports
		// true.
		close();
		return true;
	}
}
