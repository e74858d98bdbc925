/*
 * Dialog for reporting a wrong IP location: it shows the IP and recorded province from the given
 * form and asks for the real province and city. When the account has one of two IP services plus
 * the revision privilege, it also asks for a note and whether to log the case. saveOrUpate checks
 * the city field, copies it into the form and passes the form, note and checkbox state to
 * MainCtrl.submitErrorIpSource. Both submitting and closing call HtmlUtil.setStopTitle on the
 * browser passed in, when there is one.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generalmanage.GmCsErrorIpSourceForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 错误IP报告
 *
 */
public class KSMIplocation extends LeaveWordDialog{
	
	/**
	 * Owned by the caller; saveOrUpate writes the entered city into it with setSubProvince before
	 * submitting.
	 */
	private GmCsErrorIpSourceForm ipSourceForm;
	/**
	 * May be null; every use checks for that first.
	 */
	private Browser htmlBrowser;
	private Text cityText;
	/**
	 * Stays null, like recordCheckBox, unless the service and privilege check in createContent
	 * passes; saveOrUpate then uses an empty note and false instead.
	 */
	private Text correctionText;
	private Button recordCheckBox;
	private MainCtrl mainCtrl;
	
	public KSMIplocation(Shell parentShell,GmCsErrorIpSourceForm ipSourceForm,Browser htmlBrowser,MainCtrl mainCtrl) {
		super(parentShell);
		this.ipSourceForm = ipSourceForm;
		this.htmlBrowser = htmlBrowser;
		this.mainCtrl = mainCtrl;
	}

	/**
	 * 初始化shell布局
	 * */
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.visitor_dialog_iplocation);
	}

	@Override
	public void createContent(Composite parent){
		setCompactTitle(Messages.visitor_dialog_iplocation);
		// mainComposite
		Composite mainComposite = new Composite(parent, SWT.NONE);
		// A 38-pixel-high banner strip that holds the prompt label.
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 38;
		mainComposite.setLayoutData(layoutData);
		mainComposite.setBackgroundImage(swtResources.getImage(R.code_title2));
		mainComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 10;
		mainComposite.setLayout(gridLayout);
		CLabel promptLabel = projectGuiUtil.createCLabel(mainComposite, Messages.base_prompt + "：" + Messages.visitor_dialog_title, R.base_promptGif);
		promptLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));

		Composite textComposite = new Composite(parent, SWT.NONE);
		// Two columns: right-aligned captions 120 pixels wide on the left, 200-pixel values and
		// fields on the right.
		GridLayout bLayout = new GridLayout(2, false);
		bLayout.marginTop = 8;
		bLayout.marginBottom = 8;
		bLayout.marginLeft = 10;
		bLayout.marginRight = 15;
		textComposite.setLayout(bLayout);
		
		// labelGD and gridData are templates; every row gets its own copy of them, because
		// layout data must not be shared between controls.
		GridData labelGD = new GridData();
		labelGD.horizontalAlignment = SWT.END;
		labelGD.widthHint = 120;
		
		GridData gridData =new GridData();
		gridData.widthHint = 200;
	
		final CLabel contactLabel = projectGuiUtil.createCLabel(textComposite, SWT.END);
		contactLabel.setLayoutData(copyOf(labelGD));
		contactLabel.setText(Messages.visitor_dialog_ip+"：");
		final Label contactLabel2 = projectGuiUtil.createLabel(textComposite, SWT.NONE);
		contactLabel2.setLayoutData(copyOf(gridData));
		contactLabel2.setText(KSUtil.getString(ipSourceForm.getIp()));
		
		final CLabel iplocationLabel = projectGuiUtil.createCLabel(textComposite, SWT.END);
		iplocationLabel.setLayoutData(copyOf(labelGD));
		iplocationLabel.setText(Messages.visitor_dialog_ipcity+"：");
		final Label ipLocationText = projectGuiUtil.createLabel(textComposite, SWT.NONE);
		ipLocationText.setLayoutData(copyOf(gridData));
		ipLocationText.setText(KSUtil.getString(ipSourceForm.getProvince()));
		
		final CLabel iprealityLabel = projectGuiUtil.createCLabel(textComposite, SWT.END);
		iprealityLabel.setLayoutData(copyOf(labelGD));
		iprealityLabel.setText(Messages.visitor_dialog_iprealitycity+"：");
		cityText = projectGuiUtil.createText(textComposite,SWT.BORDER);
		cityText.setLayoutData(copyOf(gridData));
		cityText.setBackground(swtResources.getColor(R.color_white));
		//输入提示
		StyledText text = projectGuiUtil.createStyledText(textComposite,"输入IP地址对应的省份城市，例如：福建省厦门市");
		// Spans both columns and is indented 125 pixels, the 120-pixel caption width plus the
		// default 5-pixel column gap, so the hint lines up under the input fields.
		GridData tgd = new GridData(GridData.FILL_HORIZONTAL);
		tgd.horizontalSpan=2;
		tgd.horizontalIndent = 125;
		text.setLayoutData(tgd);
		
		//如果启用
		boolean enabled = ( mainCtrl.localMemoryService.isIncrementServiceEnabled(IncrementServices.AF_IPREVISE.name()) ||
				mainCtrl.localMemoryService.isIncrementServiceEnabled(IncrementServices.AF_TENCENTIP.name()) ) &&
				mainCtrl.localMemoryService.hasPrivilege(Privileges.RE_IPREVISE.name());
		// Needs at least one of the two services and the RE_IPREVISE privilege; a service without
		// the privilege gives false, and the note field and checkbox are never created.
		if(enabled){
			final CLabel iprealityExplainLabel = projectGuiUtil.createCLabel(textComposite, SWT.END);
			iprealityExplainLabel.setLayoutData(copyOf(labelGD));
			iprealityExplainLabel.setText("IP修正说明：");
			correctionText = projectGuiUtil.createText(textComposite,SWT.BORDER);
			correctionText.setLayoutData(copyOf(gridData));
			correctionText.setBackground(swtResources.getColor(R.color_white));
			// The note is limited to 50 characters at input time.
			correctionText.setTextLimit(50);
			
			//是否启用此功能。
			recordCheckBox = projectGuiUtil.createButton(textComposite,SWT.CHECK, "将该IP审核记录到“IP修正管理”",null);
			GridData btnGD = new GridData(GridData.FILL_HORIZONTAL);
			btnGD.horizontalSpan=2;
			btnGD.horizontalIndent = 125;
			recordCheckBox.setLayoutData(btnGD);
			// Logging the case is preselected.
			recordCheckBox.setSelection(true);
		}
	
		// Added after all rows so the standard buttons appear below the form.
		createDefaultButtonBar(parent);
	}
	
	/**
	 * Copies only horizontalAlignment and widthHint, the two fields the templates set; any other
	 * field set on a template would not be carried over.
	 */
	private static GridData copyOf(GridData src) {
		GridData gd = new GridData();
		gd.horizontalAlignment = src.horizontalAlignment;
		gd.widthHint = src.widthHint;
		return gd;
	}

	public Text getCityText() {
		return cityText;
	}

	@Override
	public boolean saveOrUpate(){
		String subProvince = cityText.getText().trim();
		StringBuilder sb = new StringBuilder();
		// After trimming, the length must be 1 to 50: empty or whitespace-only input, or 51
		// characters, adds a message naming the field and the limits.
		if(subProvince.length() < 1 || subProvince.length() > 50){
			sb.append(Messages.visitor_dialog_iprealitycity+'：');
			sb.append(KSUtil.getPromptingString(Messages.base_limite_char, "1", "50"));
			sb.append('\n');
		}
		// On error, only the message is shown; the form is left unchanged and nothing is
		// submitted.
		if(sb.length()>0){
			KSPromptDialog.showErrorShort(getShell(), sb.toString());
		}else{
			//提交错误
			ipSourceForm.setSubProvince(subProvince);
			boolean isAllow = false;
			if(recordCheckBox!=null){
				isAllow = recordCheckBox.getSelection();
			}
			String reviseNote = "";
			if(correctionText!=null){
				reviseNote = correctionText.getText().trim();
			}
			mainCtrl.submitErrorIpSource(getShell(),ipSourceForm,reviseNote,isAllow);
			if(htmlBrowser!=null){
				HtmlUtil.setStopTitle(htmlBrowser);
			}
			
		}
		// Returns true whether or not the input passed validation.
		return true;
	}
	
	@Override
	public boolean close(){
		// Runs on every close, so the browser is updated even when the user cancels without
		// submitting.
		if(htmlBrowser!=null){
			HtmlUtil.setStopTitle(htmlBrowser);
		}
		return super.close();
	}

	
}
