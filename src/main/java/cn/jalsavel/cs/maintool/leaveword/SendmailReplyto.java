/*
 * Mail compose dialog opened in reply mode (MODE_RESPONSE) or attachment mode (MODE_ACCESSORY);
 * the mode sets the title and is passed to EmailCtrl.sendEmail together with mailData.
 * createContent builds an image-backed toolbar whose clicks are dispatched by item label to send,
 * close, add an attachment or open mailbox settings. It then adds the address, subject and
 * attachment fields and an HtmlEditor body, and initData prefills receivers, subject and body from
 * mailData. send disables the send button, normalises the address lists and checks that the body
 * was changed and fits 4000 bytes, re-enabling the button when a check fails, before handing
 * everything to EmailCtrl.
 */
package cn.jalsavel.cs.maintool.leaveword;

import cn.jalsavel.cs.controller.EmailCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.view.KSCToolBar;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 发送邮件
 */
public class SendmailReplyto extends LeaveWordDialog {

	public static final int MODE_RESPONSE = 1; //响应模式
    public static final int MODE_ACCESSORY = 2; //附件模式
	/**
	 * Must not be null: initData reads its receivers, subject and content keys, and send compares
	 * the body against content.
	 */
	private Map<String, Object> mailData; //邮件参数
	private EmailCtrl emailCtrl;
	private int mode = MODE_RESPONSE;
    /**
     * The send toolbar item, kept so setSendEnabled can toggle it.
     */
    private Composite sendButton;
	private Text receiverText; //收件人
	private Text ccText; //抄送
	private Text bccText; //暗送
	private Text subjectText; //主题
	private HtmlEditor editor; //邮件主体
	/**
	 * Holds the full paths of the chosen attachment files.
	 */
	private Combo attachmentCombo; //附件
		
	public SendmailReplyto(int mode, Shell parentShell, EmailCtrl emailCtrl, Map<String, Object> mailData) {
		super(parentShell);
		this.emailCtrl= emailCtrl;
		this.mailData = mailData;
		this.mode = mode;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(640, 660);
	}

	@Override
	public void createContent(Composite parent) {
	    // Any mode other than MODE_RESPONSE gets the attachment title.
	    if(MODE_RESPONSE ==mode){
	        this.setCompactTitle(Messages.email_response);
        }else{
            this.setCompactTitle(Messages.email_accessory);
        }
		//顶部容器
		Composite topComposite = new Composite(parent, SWT.NONE);
 	    GridLayout topLayout = frameUtil.createGridLayout(1);
 	    topLayout.marginLeft = 15;
 	    topComposite.setLayout(topLayout);
 	    
        //顶部工具条
 	    Image storkImage = swtResources.getImage(R.leave_emial);
 	    GridData storkImageData = new GridData(GridData.FILL_HORIZONTAL);
 	    // The top area is sized to its background image so the image is shown whole.
 	    storkImageData.widthHint = storkImage.getBounds().width;
 	    storkImageData.heightHint = storkImage.getBounds().height;
 	    topComposite.setLayoutData(storkImageData);
 	    topComposite.setBackgroundImage(storkImage);
 	    topComposite.setBackgroundMode(SWT.INHERIT_FORCE);
 	    KSCToolBar toolbar = new KSCToolBar(topComposite) {
 	        @Override
 	        public void onItemClick(Composite child) {
 	            if (child == null) {
 	                return;
 	            }
 	            // Items are told apart by the label text stored under componentKey; a null child
 	            // or a missing label is ignored.
 	            String itemLabel = (String)child.getData(componentKey);
 	            if (KSUtil.isEmpty(itemLabel)) {
 	                return;
 	            }
 	           if(Messages.email_send.equals(itemLabel)){ //发送
                    // Disabled before sending so repeated clicks do not send twice; send
                    // re-enables it only when one of its checks fails.
                    setSendEnabled(false);
 	               send();
               }else if(Messages.email_cancelsend.equals(itemLabel)){  //取消邮件
                   SendmailReplyto.this.close();
               }else if(Messages.email_addencl.equals(itemLabel)){   //添加附件
                   addAttachment();
               }else if(Messages.email_setup.equals(itemLabel)){   //邮箱设置
                   emailCtrl.openMailSetDialog();
               }
 	        }
 	    };
 	    //创建工具按钮
 	    GridData toolData = new GridData(SWT.FILL, GridData.CENTER, false, true);
 	    toolData.heightHint = 55;
 	    toolData.widthHint = 55;
 	    sendButton = toolbar.addButtonWithLayout(Messages.email_send, R.colleage_send, toolData);
 	    toolbar.addButtonWithLayout(Messages.email_cancelsend, R.colleage_del, toolData);
 	    toolbar.addButtonWithLayout(Messages.email_addencl, R.colleage_accessory, toolData);
 	    toolbar.addButtonWithLayout(Messages.email_setup, R.colleage_setEmail, toolData);
 	    
 	    //中间容器
        Composite bodyComposite = new Composite(parent, SWT.NONE);
        GridData editData = new GridData(GridData.FILL_BOTH);
        bodyComposite.setLayoutData(editData);
        GridLayout flayout = new GridLayout(1, false);
        flayout.marginLeft = 15;
        flayout.marginRight = 15;
        flayout.marginBottom = 5;
        bodyComposite.setLayout(flayout);
        //信息
        Composite topBodyComposite = new Composite(bodyComposite, SWT.NONE);
 	    GridData topBodyData = new GridData(GridData.FILL_HORIZONTAL);
 	    topBodyComposite.setLayoutData(topBodyData);
     	GridLayout receivelayout = new GridLayout(2, false);
     	receivelayout.marginRight = 15;
        receivelayout.marginTop = 7;
        receivelayout.verticalSpacing = 7;
        topBodyComposite.setLayout(receivelayout);
        //收件人
        receiverText = createLabeledText(topBodyComposite, Messages.email_receiver, 200);
        //抄送
        ccText = createLabeledText(topBodyComposite, Messages.email_ccreceiver, 200);
        //暗送
        bccText = createLabeledText(topBodyComposite, Messages.email_dcreceiver, 200);
        //主题
        subjectText = createLabeledText(topBodyComposite, Messages.email_title, 100);
        //附件
        projectGuiUtil.createRightLabel(topBodyComposite, Messages.email_accessory + "：");
        attachmentCombo = projectGuiUtil.createCombo(topBodyComposite);
        attachmentCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        //邮件内容
        Composite contentComposite = new Composite(bodyComposite, SWT.NONE);
        contentComposite.setLayout(frameUtil.createGridLayout(1));
        contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        editor = new HtmlEditor(contentComposite);
	    //创建按钮bar
	    this.createButtonBarWith(parent, null, null);
	    this.addAttachmentKeyListener();
	    this.initData();
 	}

	/**
	 * Adds a right-aligned label and a bordered text field, two cells of the two-column grid;
	 * charWidth is handed to createText (200 for addresses, 100 for the subject).
	 */
	private Text createLabeledText(Composite parent, String label, int charWidth){
		projectGuiUtil.createRightLabel(parent, label + "：");
		Text text = projectGuiUtil.createText(parent, SWT.BORDER, charWidth, null);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    text.setBackground(swtResources.getColor(SWT.COLOR_WHITE));
	    return text;
	}
	
	public void addAttachmentKeyListener(){
		attachmentCombo.addKeyListener(new KeyAdapter() {
        	public void keyPressed(KeyEvent e) {
        		// Delete removes the selected path and shows the first remaining one; with no
        		// selection (-1) nothing changes, and when the list becomes empty select(0) leaves
        		// it blank.
        		if(e.keyCode==SWT.DEL){
        			int n = attachmentCombo.getSelectionIndex();
        			if(n>=0){
        				attachmentCombo.remove(n);
        				attachmentCombo.select(0);
        			}
        		}
        	}
        });
	}
	
	@Override
	public void initData() {
		// The cc and bcc fields start empty.
		receiverText.setText(KSUtil.getString(mailData.get("receivers"))); //收件人
		subjectText.setText(KSUtil.getString(mailData.get("subject")));  //主题
		editor.setContent(KSUtil.getString(mailData.get("content"))); //邮件主体
	}

	private void addAttachment(){
		FileDialog dialog = new FileDialog(getShell());
	    // open returns the chosen file's path, or null on cancel, in which case nothing is added.
	    String dirName = dialog.open();
	    if (dirName != null) {
	    	attachmentCombo.add(dirName);
	    	// The combo shows the first path, not the one just added.
	    	attachmentCombo.select(0);
	    }
	}

	
	/**
	 * 发送邮件
	 */
	public void send(){
		String receiver = KSUtil.getString(receiverText.getText().trim());
		if(KSUtil.isNotEmpty(receiver)){
			receiver = receiver.replaceAll("，", ",");
		}
		List<String> receivers = KSUtil.string2ListString(receiver);
		String carbonCopyrReceiver = KSUtil.getString(ccText.getText().trim());
		if(KSUtil.isNotEmpty(carbonCopyrReceiver)){
			carbonCopyrReceiver = carbonCopyrReceiver.replaceAll("，", ",");
		}
		List<String> carbonCopyrReceivers = KSUtil.string2ListString(carbonCopyrReceiver);
		String blindCopyReceiver = KSUtil.getString(bccText.getText().trim());
		if(KSUtil.isNotEmpty(blindCopyReceiver)){
			blindCopyReceiver = blindCopyReceiver.replaceAll("，", ",");
		}
		List<String> blindCopyReceivers = KSUtil.string2ListString(blindCopyReceiver);
		
		String subject = KSUtil.getString(subjectText.getText().trim());//主题
		String content = KSUtil.getString(editor.getContent()); //邮件主体
    	//内容未修改或超过4000字节时不提交
        String noblankContent = content.replaceAll(" ", "");
        String noblankMailContent =  KSUtil.getString(mailData.get("content")).replaceAll(" ", "");
        if(noblankMailContent.equals(noblankContent)){
        	KSValidateDialog.showPrompt(getShell(),KSValidateDialog.notEmptyMessage(Messages.robot_sendcont));
        	setSendEnabled(true);
            return;
        }
        // The limit is measured by byteLength, not by character count.
        if (KSValidateDialog.byteLength(content) > 4000) {
        	KSValidateDialog.showPrompt(getShell(),KSValidateDialog.tooLargeMessage(Messages.robot_sendcont, 4000));
        	setSendEnabled(true);
            return;
        }
		// Every path in the combo is attached, not only the selected one.
		String[] fileNames =  attachmentCombo.getItems();//附件
		// The send button stays disabled here; this method does not re-enable it after handing
		// off.
		emailCtrl.sendEmail(this,receivers, carbonCopyrReceivers, blindCopyReceivers, subject, content, fileNames, this.mode, mailData);
	}

    /**
     * 设置发送可用
     */
    public void setSendEnabled(boolean sendEnabled) {
        // Toggles the toolbar composite created for the send item.
        this.sendButton.setEnabled(sendEnabled);
    }

}
