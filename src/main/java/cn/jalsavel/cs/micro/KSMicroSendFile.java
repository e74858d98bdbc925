/*
 * A panel that lets the operator pick a local file and send it to the current conversation through
 * KSMicroCtrl. onRefresh builds one row of controls and wires the two buttons. browseFile opens a
 * dialog whose extension filter depends on the visitor type, rejects files over the allowed size
 * and, on success, fills the path field and enables Send. sendFile then takes that path,
 * classifies it as "image" or "file" with getFileType, resets the row and hands the path and type
 * to KSMicroCtrl. Send stays disabled until a browse succeeds, so a send always follows a browse.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class KSMicroSendFile extends KSPanel {
	
	private Text filePathText; 
	/**
	 * Enabled only after browseFile accepts a file, and disabled again by sendFile after each
	 * send.
	 */
	private Button sendButton;
	private Button browseButton;

	public KSMicroSendFile(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void onRefresh() {
		setBackground(swtResources.getColor(R.color_bluee6));
		setBackgroundMode(SWT.INHERIT_FORCE);
		// Draws a two-pixel separator at the top edge, a bluebd line on row 0 and a white line on
		// row 1, then restores the GC foreground so later painting keeps its colour.
		addPaintListener(new PaintListener() { 
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle clientarea = getClientArea();
				Color of = gc.getForeground();
				int x = 0, y = 0;
				gc.setForeground(swtResources.getColor(R.color_bluebd));
				gc.drawLine(x, y, clientarea.width, y);
				gc.setForeground(swtResources.getColor(R.color_white));
				gc.drawLine(x, y+1, clientarea.width, y+1);
				gc.setForeground(of);
			}
		});
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four columns hold the label, path text, Browse and Send buttons in a single row.
		setLayout(new GridLayout(4, false));
		projectGuiUtil.createLabel(this, SWT.NONE, Messages.file_send_file);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		filePathText = projectGuiUtil.createText(this, SWT.BORDER);
		filePathText.setLayoutData(gridData);
		filePathText.setBackground(swtResources.getColor(R.color_white));
		browseButton = projectGuiUtil.createButton(this, SWT.PUSH);
		browseButton.setText(Messages.file_browsing);
		browseButton.setToolTipText(Messages.file_send_desc);
		sendButton = projectGuiUtil.createButton(this, SWT.PUSH);
		sendButton.setText(Messages.base_send);
		sendButton.setEnabled(false);
		addListeners();
	}
	
	/**
	 *添加事件监听
	 **/
	private void addListeners() {
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseFile();
			}
		});
		sendButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sendFile();
			}
		});
	}
	
	private void sendFile() {
		// Read before the field is cleared below, because clearing first would send an empty path.
		String filePath = filePathText.getText().trim();
		KSPanel ksMessage = MainCtrl.getInstance().getMainShell().getKsMessage();
		if(ksMessage != null){
			ksMessage.handleCharInput('S');
		}
		// Resetting the row before the send means the same path cannot be sent twice unless
		// another browse enables the button again.
		filePathText.setText("");
		sendButton.setEnabled(false);
		String fileType=this.getFileType(filePath);
		KSMicroCtrl.getInstance().sendFile(filePath, fileType);  //发送文件;
	}
	
	/*** 
	 * 功能描述：SDK访客或6号账号微信访客：按扩展名判断是否为图片("image")，否则为"file"；其余会话一律为"image";
	 ***/
	private String getFileType(String filePath){
		// Both lookups use the current record id and either can return null, which moves the
		// choice into the else branch.
		Long recId = KSMicroCtrl.getInstance().getCurrentRecId();
		SdkTdVisitorInfoForm sdkTdVisitorInfoForm = KSMicroCtrl.getInstance().localMemoryService.getSdkVisitorInfo(recId);
		WxVisitorDialogForm visitorDialogForm = KSMicroCtrl.getInstance().localMicroIml.findVisitorByRecId(recId);
		String sendTypeImg="file";
		// Because && binds tighter than ||, this reads as "SDK visitor, or a visitor from
		// findVisitorByRecId that is account type 6".
		if(sdkTdVisitorInfoForm!=null || visitorDialogForm!=null && KSMicroCtrl.getInstance().isAccountType6Visitor(visitorDialogForm)){
			List<String> typeList=new ArrayList<String>();
			typeList.add(".jpg");
			typeList.add(".jpeg");
			typeList.add(".jpe");
			typeList.add(".gif");
			typeList.add(".png");
			typeList.add(".bmp");
			typeList.add(".ico");
			File tempFile =new File(filePath);
			String fileName = tempFile.getName();
			// For example, "C:\pics\Photo.PNG" gives name "Photo.PNG", lowercased "photo.png",
			// which ends with ".png" and yields "image", while "report.pdf" matches nothing and
			// stays "file".
			for(String type:typeList){
				// This tests the ending of the lowercased file name, and the first match ends the
				// loop.
				if(fileName.toLowerCase().endsWith(type)){
					sendTypeImg="image";
					break;
				}
			}
		} else {
			// Every other conversation is labelled "image" whatever the extension.
			sendTypeImg="image";
		}
		return sendTypeImg;
	}
	
	private void browseFile() {
		FileDialog fileDialog = new FileDialog(this.getShell(),SWT.OPEN);	
		//若当前会话为普通访客/内网访客,或者普通账号、可发送所有文件;若当前会话为微信且非六号账号,可发送图片;若当前会话为微信且是六号账号,可发送所有格式的文件
		Long recId = KSMicroCtrl.getInstance().getCurrentRecId();
		SdkTdVisitorInfoForm sdkTdVisitorInfoForm = KSMicroCtrl.getInstance().localMemoryService.getSdkVisitorInfo(recId);
		WxVisitorDialogForm visitorDialogForm = KSMicroCtrl.getInstance().localMicroIml.findVisitorByRecId(recId);
		//账号类型为5时只允许选择图片;
		if(visitorDialogForm != null && NumberUtils.isEqualsInt(visitorDialogForm.getAccountType(),5)){
			// Account type 5 is tested first, so it takes this filter even when the later
			// condition would also hold.
			fileDialog.setFilterExtensions(new String[]{"*.jpg;*.bmp;*.webp;*.png;","*.jpeg","*.png","*.bmp","*.webp"});
		}else if (sdkTdVisitorInfoForm==null && visitorDialogForm != null && !KSMicroCtrl.getInstance().isAccountType6Visitor(visitorDialogForm)){  //非六号账号的微信访客：只允许选择图片
			// With neither branch taken, no filter is set and the dialog offers every file.
			fileDialog.setFilterExtensions(new String[]{
					"*.jpg;*.jpeg;*.gif;*.png;*.bmp","*.jpg","*.jpeg","*.gif","*.png","*.bmp"});
		}
		// open returns null when the dialog is cancelled, which leaves the field and button
		// unchanged.
		String filePath = fileDialog.open();
		if(filePath != null){
			try {
				//发送文件大小限制
				long fileLength = new File(filePath).length();
				Integer line = MainCtrl.getInstance().getMessageCtrl().getAllowFileSize();
				// The limit is in megabytes: an allowed size of 10 gives 10 * 1024 * 1024 =
				// 10485760 bytes, so an 11 MB file shows the error and is not accepted.
				if(fileLength > (line.intValue() * 1024 * 1024)) {
					KSPromptDialog.showErrorShort(this.getShell(), KSUtil.getPromptingString(Messages.error_fsize, String.valueOf(line) + "M")  );
				} else {
					filePathText.setText(filePath);
					sendButton.setEnabled(true);
				}
			} catch (Exception e) {
				// A null allowed size fails when unboxed above, and that exception lands here and
				// is only logged, leaving Send disabled.
				PrintInfoUtil.print("浏览选择文件", e);
			}
		}
	}

}
