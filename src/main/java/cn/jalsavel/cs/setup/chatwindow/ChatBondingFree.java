/*
 * Dialog that binds a free-phone main account: the user enters an account and password, and
 * saveOrUpate checks both for emptiness before sending. It sends a "freephone_bind" request
 * through the AutoAssignCtrl given at construction, with the password MD5-encoded. On success it
 * opens the returned index URL, if any, and closes. On failure it clears the loading state and
 * shows an error while the dialog stays open.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.comm.MD5;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcFreePhoneStatusForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 绑定免费电话主账号对话框
 */
public class ChatBondingFree extends KSFrameDialog {
 

	/**
	 * Used only to send the bind request in saveOrUpate.
	 */
	private AutoAssignCtrl autoAssignCtrl;
	
	private Text accountText;
	
	private Text passwordText;
	
	/**
	 * 构造
	 * @param parentShell
	 * @param autoAssignCtrl
	 */
	public ChatBondingFree(Shell parentShell,AutoAssignCtrl autoAssignCtrl) {
		super(parentShell);
		this.autoAssignCtrl = autoAssignCtrl;
	}

	

	@Override
	public void createInnerContent(final Composite parent) {
		//设置title
		this.setCompactTitle(Messages.chat_freebinding);
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setBackground(swtResources.getColor(R.color_white));
		// INHERIT_FORCE makes every child take the white background.
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout glOutputLayout = new GridLayout(2,false);
		glOutputLayout.marginTop = 10;
		glOutputLayout.marginLeft = 25;
		glOutputLayout.marginRight = 20;
		glOutputLayout.marginBottom = 20;
		glOutputLayout.verticalSpacing = 13;
		composite.setLayout(glOutputLayout);
		/*******免费电话主账号**********/
		projectGuiUtil.createRightLabel(composite, Messages.chat_freeaccount + "：");
		accountText = projectGuiUtil.createText(composite, SWT.BORDER,200,"");
		GridData gdAccountText = new GridData(GridData.FILL_HORIZONTAL);
		accountText.setLayoutData(gdAccountText);
		/*******免费电话主密码**********/
		projectGuiUtil.createRightLabel(composite, Messages.code_ftppwd + "：");
		// PASSWORD style masks input; both fields accept up to 200 characters.
		passwordText = projectGuiUtil.createText(composite, SWT.PASSWORD | SWT.BORDER,200,"");
		GridData gdPasswordText = new GridData(GridData.FILL_HORIZONTAL);
		gdPasswordText.widthHint = 220;
		passwordText.setLayoutData(gdPasswordText);
		/**文字提示**/
		StyledText stxtTip = projectGuiUtil.createStyledText(composite, Messages.chat_freeacctip);
		stxtTip.setForeground(swtResources.getColor(R.color_red));
		GridData gdTip = new GridData(GridData.FILL_HORIZONTAL);
		gdTip.horizontalSpan = 2;
		stxtTip.setLayoutData(gdTip);
		
		//创建按钮条
		this.createButtonBarWith(parent, Messages.chat_freebound ,Messages.base_cancel);
		//对整个Composite添加KeyListener用于监听回车和ESC
		addKeyListenerRecursive(parent);
	} 
	

	/*
	 * 检查数据
	 */
	@Override
	public boolean saveOrUpate() {
		// Both values are trimmed, so whitespace alone counts as empty, and surrounding spaces are
		// removed from the password before hashing.
		String account = accountText.getText().trim();
		String password = passwordText.getText().trim();
		//验证数据
		if("".equals(account)){
			KSPromptDialog.showErrorShort(this.getFrameShell()
					,KSValidateDialog.notEmptyMessage(Messages.chat_freeaccount));
			return false;
		}
		if("".equals(password)){
			KSPromptDialog.showErrorShort(this.getFrameShell()
					,KSValidateDialog.notEmptyMessage(Messages.code_ftppwd));
			return false;
		}
		//处理数据
		Map<String,Object> paramMap = new HashMap<>();
		paramMap.put("userName", account);
		//对密码进行MD5加密
		paramMap.put("passWord", MD5.MD5Encode(password));
		// Progress is shown until a callback runs; both onSuccess and doException call
		// setLoading(false).
		this.setProgressVisible(true);
		autoAssignCtrl.sendRequestWithParams("freephone_bind", paramMap,new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object result) {
				setLoading(false);
				//打开免费电话绑定页面
				OcFreePhoneStatusForm freePhoneStatusForm = (OcFreePhoneStatusForm)result;
				String indexUrl = freePhoneStatusForm.getIndexUrl();
				// A null URL skips the browser launch, but the dialog still closes.
				if(indexUrl != null){
					SWTUtil.programLaunchByIE(indexUrl);
				}
				//关闭绑定对话框
				ChatBondingFree.this.close();
			}
			@Override
			public void doException(Throwable e) {
				setLoading(false);
				KSPromptDialog.showErrorShort(ChatBondingFree.this.getFrameShell(),"输入信息有误，请先核实您的免费电话主账号的登录信息");
			}
		});
		// Returns true as soon as the request is sent; the outcome is handled in the callbacks.
		return true;
	}

	
	
	/**
	 * 初始化Shell布局
	 */
	@Override
	public void initShellLayout(Shell shell) {
		// Fixed size fitted to the two fields, the tip and the button bar.
		shell.setSize(410,185);
	}

}
