/*
 * Shows a rating dialog that hosts a local HTML page from the application's plugins folder and
 * waits for that page to report its result. The page reports by setting its document title to
 * "EVALUATE=" followed by a code and an optional comment. The title listener parses that title and
 * sends the rating through the controller's HTTP utilities. It then closes the shell right away,
 * without waiting for the reply. A reply carrying a dialog record form is passed on to the
 * controller to display.
 */
package cn.jalsavel.main.manual;

import cn.jalsavel.callback.SdkSendServiceEvaluateCallback;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 评价
 */
public class ManaulEvaluate extends KSFrameDialog {

	private BaseVisitorInfoForm visitorInfoForm;	//访客信息
	private Browser browser;
	
	/**
	 * Keeps the visitor form passed by the caller; the parent shell goes to the base dialog.
	 */
	public ManaulEvaluate(Shell parentShell,BaseVisitorInfoForm visitorInfoForm) {
		super(parentShell);
		this.visitorInfoForm=visitorInfoForm;
	}
	
	@Override
	public void createInnerContent(Composite parentComp) {
		//设置标题
		setCompactTitle(Messages.chat_evaluate);
		// A single-column container fills the dialog and passes its light gray background on to
		// the embedded browser.
		Composite composite=new Composite(parentComp, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(frameUtil.createGridLayout(1));
		composite.setBackground(swtResources.getColor(cn.jalsavel.frame.ResourceUiInterface.R.color_grayf8));
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		browser=new Browser(composite, SWT.NONE);
		// The page is loaded straight from disk, so the application path must hold
		// plugins/evaluate.html.
		String url = "file://"+FileUtil.getAppPath()+"/plugins/evaluate.html";
		browser.setUrl(url);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		registerTitleListener();
	}
	
	/**
	 * 注册网页显示内容中title标签变化监听器
	 */
	private void registerTitleListener(){
		// Only titles starting with the EVALUATE= marker are treated as a submission; any other
		// title change is ignored.
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				String title=event.title;
				if(title!=null && title.startsWith("EVALUATE=")){
					// Clears the page title so that a later submission with the same text still
					// shows up as a new title change.
					if(browser!=null && !browser.isDisposed())browser.execute("document.title=''");
					// The part after the marker is split on the section-sign character (U+00A7),
					// for example "EVALUATE=5§good service" gives code "5" and comment "good
					// service".
					String[] otherStrs=title.substring("EVALUATE=".length()).split("\u00a7");
					String sendCode=otherStrs[0];
					String commentContent="";
					// Without a separator the comment stays empty, so "EVALUATE=5" sends code "5"
					// with no comment.
					if(otherStrs.length>1)commentContent=otherStrs[1];
					//发送评价
					EteSysCtrl.getInstance().getHttpUtils().sendServiceEvaluate(sendCode, commentContent, new SdkSendServiceEvaluateCallback() {
						public void onSuccess() {
							
						}
						// The reply that carries a dialog record form is handed to the controller
						// to show the conversation record.
						@Override
						public void onSuccess(SdkTdDialogRecordForm dialogRecordForm) {
							//显示会话记录
							EteSysCtrl.getInstance().showRecord(dialogRecordForm);
						}
						public void onError(int errorCode, String errorMsg) {}
					});
					//关闭对话框
					ManaulEvaluate.this.getFrameShell().close();
				}
			}
		});
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.chat_evaluate);
		// Fixed shell size of 430 by 250 pixels.
		shell.setSize(430, 250);
	}
	
	
}
