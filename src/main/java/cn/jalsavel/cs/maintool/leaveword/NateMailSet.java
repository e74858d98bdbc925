/*
 * Dialog for editing the sender mailbox settings: sender address, display name, login, password,
 * SMTP host, SSL and port. createContent builds a three-column form and wires the listeners, then
 * initData loads the given account list into the address combo and fills the form from the first
 * entry. Picking an address refills the form from that EmailAccount, while typing over an already
 * saved address swaps currentAccount for a fresh object so the saved one is not written over.
 * saveOrUpate writes the form into currentAccount, then a background Job validates it and either
 * rolls the fields back or moves the account to the front of the list and saves the list through
 * EmailCtrl on the UI thread. The updating flag is shared by initData, the selection listener and
 * the modify listener so that programmatic changes are not handled as user edits.
 */
package cn.jalsavel.cs.maintool.leaveword;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.bean.EmailAccount;
import cn.jalsavel.cs.controller.EmailCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NateMailSet extends LeaveWordDialog {
	
	private EmailCtrl emailCtrl;
	/**
	 * Shared with the caller; saveOrUpate reorders it in place, or creates a new list when it was
	 * null.
	 */
	private List<EmailAccount> accounts;
	private Combo senderAddressCombo; //发信箱地址
	private Text senderNameText; //名称
	private Text loginNameText; //登录账户
	private Text passwordText; //密码
	private Combo smtpCombo; //smtp服务器
	private Text portText; //端口号
	private Button savePasswordCheck; //保存密码
	private Button sslCheck; //开启ssl
	/**
	 * True while initData or the selection listener change the form; the modify listener ignores
	 * changes made in that window.
	 */
	private boolean updating ; //更新中
	
	/**
	 * The account the form is bound to and the object saveOrUpate writes into; it stays null when
	 * no accounts were passed.
	 */
	private EmailAccount currentAccount; //当前使用的账号
	
	/**
	 * Set by saveOrUpate and read by its Job to choose between inserting the account and moving it
	 * to the front.
	 */
	private boolean newAccount = false; //保存时判断是否为新账号
	
	public NateMailSet(Shell parentShell, EmailCtrl emailCtrl, List<EmailAccount> accounts) {
		super(parentShell);
		this.emailCtrl = emailCtrl;
		this.accounts = accounts;
	}

	@Override
	public void initShellLayout(Shell shell) {
	}

	@Override
	public void createContent(Composite parent) {
		this.setCompactTitle(Messages.email_setup);
		//表单容器
		Composite topComposite = new Composite(parent, SWT.NONE);
		//顶部容器
		GridData topData = new GridData(GridData.FILL_BOTH);
		// The fixed width hint keeps the form 450 pixels wide whatever the content.
		topData.widthHint = 450;
		topComposite.setLayoutData(topData);
		// Each row fills three cells: a right-aligned label composite, the input, and a trailing
		// cell for a help icon or a blank label.
		GridLayout topLayout = new GridLayout(3, false);
		topLayout.marginTop = 10;
		topLayout.marginBottom = 10;
		topLayout.marginLeft = 20;
		topLayout.marginRight = 40;
		topLayout.verticalSpacing = 7;
		topComposite.setLayout(topLayout);
		//发信箱地址
        Composite senderAddressComposite = new Composite(topComposite, SWT.RIGHT);
 	    // The label composite pairs a required marker with the label text, the same two-cell
 	    // pattern createTextRow uses.
 	    GridLayout senderAddressLayout = frameUtil.createGridLayout(2);
 	    senderAddressLayout.horizontalSpacing = 5;
 	    senderAddressComposite.setLayout(senderAddressLayout);
 	    GridData senderAddressData = new GridData();
 	    senderAddressData.horizontalAlignment = SWT.RIGHT;
 	    senderAddressComposite.setLayoutData(senderAddressData);
 	    projectGuiUtil.createReqLabel(senderAddressComposite);
 	    projectGuiUtil.createRightLabel(senderAddressComposite, Messages.email_senderemail + "：");
 	    senderAddressCombo = projectGuiUtil.createCombo(topComposite, SWT.NONE);
 	    senderAddressCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
 	    
        //标签
 	    projectGuiUtil.createLabel(topComposite);
        //名称
        senderNameText = createTextRow(topComposite, Messages.email_sendername, "", "", 100);
        //登录账号
        loginNameText = createTextRow(topComposite, Messages.email_senderloginname, R.base_help, Messages.email_senderloginname_tip, 100);
        //登录密码
        passwordText = createTextRow(topComposite, Messages.email_senderloginpassword, R.base_help, Messages.email_senderloginpassword_tip, 100, SWT.PASSWORD );
        //保存密码
        savePasswordCheck = projectGuiUtil.createButton(topComposite, SWT.CHECK, Messages.email_savepassword, null);
 	    GridData savePasswordData = new GridData(GridData.FILL_HORIZONTAL);
 	    savePasswordData.horizontalSpan = 3; 
 	    // Spans all three columns and is indented 125 pixels so the checkbox lines up under the
 	    // inputs rather than the labels.
 	    savePasswordData.horizontalIndent = 125;
 	    savePasswordCheck.setLayoutData(savePasswordData);
        //smptp服务器
 	    Composite smtpComposite = new Composite(topComposite, SWT.NONE);
 	    GridLayout smtpLayout = frameUtil.createGridLayout(2);
 	    smtpLayout.horizontalSpacing = 5;
 	    smtpComposite.setLayout(smtpLayout);
 	    GridData smtpData = new GridData();
 	    smtpData.horizontalAlignment = SWT.RIGHT;
 	    smtpComposite.setLayoutData(smtpData);
 	    projectGuiUtil.createReqLabel(smtpComposite);
 	    projectGuiUtil.createRightLabel(smtpComposite, Messages.email_smtp + "：");
 	    
 	    smtpCombo = projectGuiUtil.createCombo(topComposite, SWT.NONE);
 	    GridData smtpCompositeData = new GridData(GridData.FILL_HORIZONTAL);
	    smtpCombo.setLayoutData(smtpCompositeData);
	    // Each preset host from PcConstant.EMAILS becomes a combo item and is also stored under
	    // its index as a string key ("0", "1", ...).
	    int i = 0;
	    for (PcConstant.EMAILS email : PcConstant.EMAILS.values()) {
			smtpCombo.add(KSUtil.getString(email.getHost()));
			smtpCombo.setData(i+"",KSUtil.getString(email.getHost()));
			i++;
		}
	    
	    //开启ssl
 	    sslCheck = projectGuiUtil.createButton(topComposite, SWT.CHECK, Messages.email_openssl, null);
 	    GridData sslCheckData = new GridData(GridData.FILL_HORIZONTAL);
	    sslCheckData.horizontalSpan = 3; 
	    sslCheckData.horizontalIndent = 125;
	    sslCheck.setLayoutData(sslCheckData);
	    
	    //端口
	    portText = createTextRow(topComposite, Messages.email_post, null, "", 5, 0);
	    // Even with this listener, saveOrUpate still falls back to 25 when the text does not parse
	    // as a number.
	    SWTUtil.setTextDigitsListener(portText);
	    Label posttip = projectGuiUtil.createLabel(topComposite, SWT.NONE, Messages.email_posttip);
	    posttip.setForeground(swtResources.getColor(R.color_gray72));
	    GridData posttipData = new GridData(GridData.FILL_HORIZONTAL);
	    posttipData.horizontalSpan = 3; 
	    posttipData.horizontalIndent = 125;
	    posttip.setLayoutData(posttipData);
	    //创建按钮bar
	    this.createDefaultButtonBar(parent);
	    // Listeners are attached before initData, which raises updating so the combo filling it
	    // does is not treated as a user edit.
	    this.addListeners();
	    this.initData();
 	}

	
	/**
	 * Same as the six-argument overload with no extra text style.
	 */
	private Text createTextRow(Composite topComposite, String label, String imagePath, String tip, int limit){
		return this.createTextRow(topComposite, label, imagePath, tip, limit, 0);
	}
	
	/**
	 * Adds one row as three grid cells in topComposite: a right-aligned composite with a marker
	 * and the label, a bordered text field, and a label that shows imagePath as an icon with tip
	 * as its tooltip only when imagePath is non-empty.
	 */
	private Text createTextRow(Composite topComposite, String label, String imagePath, String tip, int limit, int style){
	    Composite Composite = new Composite(topComposite, SWT.RIGHT);
	    GridLayout gridLayout = frameUtil.createGridLayout(2);
	    gridLayout.horizontalSpacing = 5;
	    Composite.setLayout(gridLayout);
	    GridData gridData = new GridData();
	    gridData.horizontalAlignment = SWT.RIGHT;
	    Composite.setLayoutData(gridData);
	    // The port row is recognised by its label text and gets a blank label instead of the
	    // required marker; every other row gets the marker.
	    if(Messages.email_post.equals(label)){
	    	projectGuiUtil.createLabel(Composite);
	    }else{
	    	projectGuiUtil.createReqLabel(Composite);
	    }
	    projectGuiUtil.createRightLabel(Composite, label + "：");
	    Text text = projectGuiUtil.createText(topComposite, SWT.BORDER | style, limit, null);
	    text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	text.setBackground(swtResources.getColor(R.color_white));
	    Label i = projectGuiUtil.createLabel(topComposite);
	    if(KSUtil.isNotEmpty(imagePath)){
	    	i.setImage(swtResources.getImage(imagePath));
	    	i.setToolTipText(tip);
	    }
	    return text;
	}
	
	
	private void addListeners(){
 	    senderAddressCombo.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
            	// Ignored while updating is set or before any account is bound.
            	if(updating || currentAccount == null) return;
            	//当前账号已有地址时，修改地址视为新账号
            	String emailStr = currentAccount.getSenderAddress();
            	// An account without an address yet is still being created, so editing its address
            	// keeps the same object.
            	if(emailStr == null || emailStr.equals("")) return;
            	// Otherwise the saved account is left alone: a fresh EmailAccount is pushed into
            	// the form through fillForm and becomes currentAccount, so the next save writes
            	// into it rather than the previously selected one.
            	EmailAccount selEmailAccount = new EmailAccount();
            	fillForm(selEmailAccount);
            	currentAccount = selEmailAccount;
            }
        });

        senderAddressCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// updating stays true while the form is refilled so the modify listener does not
            	// replace currentAccount.
            	updating = true;
            	int index = senderAddressCombo.getSelectionIndex();
            	// initData stored each account under its index as a string, so index 1 reads key
            	// "1"; a missing key gives null and nothing changes.
            	Object data = senderAddressCombo.getData(String.valueOf(index));
            	if(data instanceof EmailAccount){
            		EmailAccount account = ((EmailAccount)data);
            		fillForm(account);
            		currentAccount = account;
            		senderAddressCombo.select(index);
            	}
            	updating = false;
            }

        });
        //开启ssl
        sslCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button button = (Button) e.widget;
                // Checking SSL sets the port to 465 and unchecking it sets 25, overwriting any
                // typed port either way.
                if(button.getSelection()) {
                    portText.setText("465");
                }else {
                    portText.setText("25");
                }
            }
        });
     }
	
	@Override
	public void initData() {
		updating = true;
		// The first account in the list is bound and shown.
		if(accounts != null && accounts.size()>0){
			currentAccount = accounts.get(0);
			fillForm(currentAccount);
		} else {
		    // With no accounts the form starts empty apart from the default port 25.
		    portText.setText("25");
		}

		int i=0;
		// A null list is treated as empty.
		for (EmailAccount account : accounts != null ? accounts : new ArrayList<EmailAccount>()) {
			senderAddressCombo.add(account.getSenderAddress());
			senderAddressCombo.setData(String.valueOf(i),account);
			i++;
		}

		// With an empty list there is no item 0, so the combo stays blank.
		senderAddressCombo.select(0);

		updating = false;
	}
	
	/**
	 * Copies an account into every input except the address combo; null leaves the form untouched.
	 */
	public void fillForm(EmailAccount selEmailAccount) {
	    if(selEmailAccount == null) return;
	    
	    boolean savePassword = KSUtil.isTrue(selEmailAccount.isSavePwd());
		senderNameText.setText(KSUtil.getString(selEmailAccount.getSenderName()) );
		loginNameText.setText(KSUtil.getString(selEmailAccount.getLoginName()));
		smtpCombo.setText(KSUtil.getString(selEmailAccount.getSmtp()));

        int port = selEmailAccount.getPort();
        // SSL accounts always show 465 and hide any stored port; others show their stored port,
        // e.g. 587 is shown as "587".
        if(selEmailAccount.isSSL()){
            portText.setText("465");
        }else {
            portText.setText(KSUtil.getString(Integer.valueOf(port)));
        }
		
		// The password is shown only when the account keeps it; otherwise the field is cleared.
		if (savePassword){
			passwordText.setText(KSUtil.getString(selEmailAccount.getPassWord()));
        }else {
		    passwordText.setText("");
        }
        savePasswordCheck.setSelection(savePassword);
        sslCheck.setSelection(selEmailAccount.isSSL());
	}
	
	/**
	 * Writes the form into currentAccount and schedules validation and saving in a background Job,
	 * returning before either has run.
	 */
	@Override
	public boolean saveOrUpate() {
		setProgressVisible(true);
		String sender = KSUtil.getString(senderAddressCombo.getText().trim());
		String senderName = KSUtil.getString(senderNameText.getText().trim());
		String loginname = KSUtil.getString(loginNameText.getText().trim());
		String password = KSUtil.getString(passwordText.getText().trim());
		String smtp = KSUtil.getString(smtpCombo.getText().trim());
		boolean isSavePwd = false;
		if (savePasswordCheck.getSelection()) {
			isSavePwd = true;
		}
		// Reset on every call so a previous save does not leak into this one.
		newAccount = false;
        // The save counts as new when nothing is bound or the bound account has a null or empty
        // address.
        if(currentAccount == null){
            currentAccount = new EmailAccount();
            newAccount = true;
        }else {
            String selectedAccountNmae =  currentAccount.getSenderAddress();
            if(selectedAccountNmae==null || "".equals(selectedAccountNmae)){
                newAccount = true;
            }
        }
        // Values before this edit, put back if validation rejects the new ones.
        final EmailAccount previous = new EmailAccount();
        // The snapshot must be taken before the setters below, because currentAccount is edited in
        // place.
        copyFields(currentAccount, previous);
        currentAccount.setSenderAddress(sender);
        currentAccount.setSenderName(senderName);
        currentAccount.setLoginName(loginname);
        currentAccount.setPassWord(password);
        currentAccount.setSmtp(smtp);
        currentAccount.setSavePwd(isSavePwd);

        // With SSL on, the port field is not read, so the account keeps the port it already had.
        boolean ssl = sslCheck.getSelection();
        currentAccount.setSSL(ssl);
        if(!ssl) {
            Integer port = KSUtil.getInteger(portText.getText().trim());
            // Text that does not parse, such as an empty field, falls back to 25 in both the form
            // and the account.
            if(port == null) {
                portText.setText("25");
                port = 25;
            }
            currentAccount.setPort(port);
        }

        Job nateData = new Job("nateData") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    String result = KSValidateDialog.checkEmailAccount(currentAccount);
                    // A non-empty message means rejection: the fields are restored from the
                    // snapshot and the message is shown.
                    if (result.length() > 0) {
                        copyFields(previous, currentAccount);
                        KSValidateDialog.showPrompt(getShell(), result);
                    } else {
                        if(accounts ==null){
                            accounts = new ArrayList<EmailAccount>();
                        }
                        if(newAccount){
                            accounts.add(0, currentAccount);
                        }else{
                            // An existing account is moved to the front: with [A, B] and B edited,
                            // remove then add(0) gives [B, A]; a new C gives [C, A, B]. remove
                            // matches by equals.
                            accounts.remove(currentAccount);
                            accounts.add(0,currentAccount);
                        }
                        // Saving the list is posted to the UI thread with asyncExec.
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                emailCtrl.saveEmailAccounts(accounts);
                            }
                        });
                    }
                } catch (Exception e) {
                    PrintInfoUtil.print("保存邮箱设置",e);
                } finally {
                    // The progress indicator is hidden whether validation passed, failed or threw.
                    setProgressVisible(false);
                }
                return Status.OK_STATUS;
            }

        };
        nateData.schedule();
		return true;
	}

	/**
	 * Copies all eight settings one by one; it both snapshots and rolls back currentAccount, so a
	 * field added to EmailAccount must be copied here too to be restored.
	 */
	private static void copyFields(EmailAccount from, EmailAccount to) {
		to.setSenderAddress(from.getSenderAddress());
		to.setSenderName(from.getSenderName());
		to.setLoginName(from.getLoginName());
		to.setPassWord(from.getPassWord());
		to.setSmtp(from.getSmtp());
		to.setSSL(from.isSSL());
		to.setPort(from.getPort());
		to.setSavePwd(from.isSavePwd());
	}

}
