/*
 * Hosts a local HTML page in an SWT Browser where the user edits the mobile chat dialog settings
 * of the selected code, kept in a Gc2MobileCfgForm. Values go into the page through reset, which
 * runs only once both the first page load has finished and initData has found mobileCfg; whichever
 * of the two happens second triggers the push. The page talks back by setting document.title,
 * which the title listener turns into actions. Saving reads and validates every page field,
 * compares it with mobileCfg, sends changes to the server, and on success copies the sent map back
 * into mobileCfg.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.chatwindow.ChatFreefone2015;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePopup;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileCfgForm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class PhoneChatWindow extends GenerateCodePopup implements SetData{
	
	/**
	 * Embedded editor page: values go in through execute of setValue and come out through evaluate
	 * of getValue.
	 */
	private Browser browser;
	
	/**
	 * Set on the first completed load and never cleared; reset does nothing while it is false.
	 */
	private boolean  pageLoaded;
	
	/**
	 * Settings of the selected code. It is the baseline for change detection and receives saved
	 * values on success; initData clears it first, so a failed lookup leaves reset inert.
	 */
	private Gc2MobileCfgForm mobileCfg;

	public PhoneChatWindow(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void fillContent(Composite composite) {
		
		setCompactTitle(Messages.bar_chatwindow);
		
		languageSelectable = false;
		
		createTitleBar(composite);
		
		final Composite bcp = new Composite(composite, SWT.NONE);
		bcp.setLayoutData(new GridData(GridData.FILL_BOTH));
		bcp.setLayout(frameUtil.createZeroMarginLayout(3));
		
		browser = new Browser(bcp, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				//只处理第一次页面加载完成
				if(!pageLoaded){
					pageLoaded = true;
					reset();
				}
			}
		});
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				String title = event.title;
				// The title is cleared so that, if the page sends the same signal again, it is a
				// new title change and the listener fires again.
				browser.evaluate("document.title=''");//清空title记录
				// The page signals through a title ending in a keyword. "buyadv" opens the
				// purchase link for the enterprise logo service.
				if(title.endsWith("buyadv"))//升级
					MainCtrl.getInstance().openBusinessLink(getShell(), IncrementServices.AF_PC_ENTLOGO.name());
				else if(title.endsWith("phonesystem")){

					// The "phonesystem" signal saves only when something changed and the user
					// confirms. It then always opens the ChatFreefone2015 panel and closes this
					// window, without waiting for the asynchronous save.
					Map<String, Object> data = new HashMap<String, Object>();
					
					if(collectDialogValues(data)){
						KSConfirmDialog dialog = new KSConfirmDialog(getShell(), Messages.base_changeinfo, Messages.base_changecontent);
						dialog.open();
						if (dialog.isConfirmed())
							saveDialogData(data);
					}
					AntiClientSet2015.openPanel(getParentShell(), ChatFreefone2015.class);
					close();
				}
			}
		});

		browser.setUrl("file://" + FileUtil.getAppPath().replaceAll("\\\\", "/") + "/plugins/phoneDialog.html");
		
		// refreshTitle ends in initData, which loads mobileCfg. If the page has already finished
		// loading by then, initData's reset fills it.
		refreshTitle();
	}

	@Override
	public void initShellLayout(Shell newShell) {
		newShell.setText(Messages.bar_chatwindow);
		newShell.setSize(840, 600);
	}

	/**
	 * Shows the code name and then the window title as the navigation trail, then reloads
	 * mobileCfg through initData.
	 */
	public void refreshTitle() {
		Composite cr = getCodeShell().getSelectedCodeItem();
		if(cr != null){
			Gc2BasicCfgForm gc2BasicCfgForm = (Gc2BasicCfgForm)cr.getData("value");
			if(gc2BasicCfgForm != null)
				updateNavigation(new String[] { gc2BasicCfgForm.getCodeName() ,Messages.bar_chatwindow });
		}
		
		initData();
	}

	@Override
	public void initData() {
		mobileCfg = null;
		final Composite cr = getCodeShell().getSelectedCodeItem();
		if(cr == null){
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
			return;
		}
		Gc2BasicCfgForm gc2BasicCfgForm = (Gc2BasicCfgForm)cr.getData("value");
		if(gc2BasicCfgForm == null){
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
			return;
		}
		
		mobileCfg = gc2BasicCfgForm.getMobileCfg();
		
		// reset still waits for pageLoaded; if the page is not ready yet, its first load
		// completion does the push instead.
		if(mobileCfg != null) reset();
	}

	@Override
	public void reset() {
		if(mobileCfg != null && pageLoaded){
			// The company name gets the same escaping as setBrowserValue and is declared as a
			// global script variable for the page.
			String compName = getCodeCtrl().loadCompanyName();
			if(compName != null)
				compName = compName.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'");
			browser.execute("var compName='"+compName+"';");//公司名称

			setBrowserValue("dialogTitle", mobileCfg.getDialogTitle());
			setBrowserValue("dialogLogo", mobileCfg.getDialogLogo());
			setBrowserValue("dialogLogoUrl", mobileCfg.getDialogLogoUrl());
			setBrowserValue("dialogAdMsg", mobileCfg.getDialogAdMsg());
			setBrowserValue("dialogAdMsgUrl", mobileCfg.getDialogAdMsgUrl());
			
			Integer dialogPhoneType = mobileCfg.getDialogPhoneType();
			// Null defaults are written back into mobileCfg. Otherwise collectDialogValues, which
			// treats a null stored type as a change, would report a change even when the user
			// edited nothing.
			if(dialogPhoneType == null){
				dialogPhoneType = 0;
				mobileCfg.setDialogPhoneType(dialogPhoneType);
			}
			setBrowserValue("dialogPhoneType", dialogPhoneType+"");
			setBrowserValue("dialogPhoneNum", mobileCfg.getDialogPhoneNum());
			
			Boolean dialogPhoneNumVisible = mobileCfg.getDialogPhoneNumVisible();
			if(dialogPhoneNumVisible == null){
				dialogPhoneNumVisible = false;
				mobileCfg.setDialogPhoneNumVisible(dialogPhoneNumVisible);
			}
			// Booleans go to the page as "true" or an empty string; collectDialogValues reads only
			// "true" back as true.
			setBrowserValue("dialogPhoneNumVisible", dialogPhoneNumVisible ? "true" : "");
			
			Boolean dialogSendImgVisible = mobileCfg.getDialogSendImgVisible();
			if(dialogSendImgVisible == null){
				dialogSendImgVisible = false;
				mobileCfg.setDialogSendImgVisible(dialogSendImgVisible);
			}
			setBrowserValue("dialogSendImgVisible", dialogSendImgVisible ? "true" : "");
			
			Boolean dialogPhoneNumEnable = mobileCfg.getDialogPhoneNumEnable();
			if(dialogPhoneNumEnable == null){
				dialogPhoneNumEnable = false;
				mobileCfg.setDialogPhoneNumEnable(dialogPhoneNumEnable);
			}
			setBrowserValue("dialogPhoneNumEnable", dialogPhoneNumEnable ? "true" : "");
			
			Integer dialogPhoneNumType = mobileCfg.getDialogPhoneNumType();
			if(dialogPhoneNumType == null){
				dialogPhoneNumType = 0;
				mobileCfg.setDialogPhoneNumType(dialogPhoneNumType);
			}
			setBrowserValue("dialogPhoneNumType", String.valueOf(dialogPhoneNumType));
			
			//电话类型单选默认值
			if(dialogPhoneType == 0){
				browser.execute("$('phoneType2').click();");
			}
			//没有企业logo增值服务时禁用
			if(!LocalSourceCtrl.getInstance().getMemoryService().hasService(IncrementServices.AF_PC_ENTLOGO.name()))
				browser.execute("noPri();");

			//配置对话框的权限
			boolean bool = getCodeCtrl().memoryService.hasPrivilege(Privileges.RE_MCCHATWINSET.toString());
			// setPrivileges is called only when the privilege is present; otherwise the page keeps
			// its own default.
			if(bool) browser.execute("setPrivileges(" + bool + ");");
		}
	}
	
	/**
	 * Escapes backslash, newline, carriage return and single quote so the value stays inside the
	 * single-quoted script string. A null value is sent as an empty string.
	 */
	private void setBrowserValue(String selector,String value){
		if(value == null){
			value = "";
		}else{
			value = value.replace("\\", "\\\\");
			value = value.replace("\n", "\\n");
			value = value.replace("\r", "\\r");
			value = value.replace("'", "\\'");
		}
		// Example: a title of it's is sent as setValue('dialogTitle','it\'s'). The execute result
		// is only logged.
		boolean bf = browser.execute("setValue('"+selector+"','"+value+"')");
		PrintInfoUtil.print("setValue('"+selector+"','"+value+"')" + bf);
	}
	
	/**
	 * Reads every field from the page into data and returns true if any differs from mobileCfg. On
	 * the first invalid field it shows a message and throws KsValidateException. With null data or
	 * no loaded mobileCfg it returns false without reading.
	 */
	private boolean collectDialogValues(Map<String, Object> data) {
		boolean isChanged = false;
		if(data != null && mobileCfg != null){
			// The dialog title is required, gets no URL check and may have at most 30 characters.
			String dialogTitle = readValidatedField("dialogTitle", Messages.phone_firm, true, false, 30);
			if(!KSUtil.eq(dialogTitle, mobileCfg.getDialogTitle())){
				isChanged = true;
			}
			data.put("dialogTitle", dialogTitle);
			
			// Logo fields are read and validated only with the logo service. Without it, the
			// stored values are passed through unchanged, so they never count as a change.
			if(LocalSourceCtrl.getInstance().getMemoryService().hasService(IncrementServices.AF_PC_ENTLOGO.name())){
				String dialogLogo = readValidatedField("dialogLogo", Messages.phone_firmlogo, true, true, 100);
				if(!KSUtil.eq(dialogLogo, mobileCfg.getDialogLogo())){
					isChanged = true;
				}
				data.put("dialogLogo", dialogLogo);
				
				String dialogLogoUrl = readValidatedField("dialogLogoUrl", Messages.phone_logolink, false, true, 100);
				if(!KSUtil.eq(dialogLogoUrl, mobileCfg.getDialogLogoUrl())){
					isChanged = true;
				}
				data.put("dialogLogoUrl", dialogLogoUrl);
			}else{
				data.put("dialogLogo", mobileCfg.getDialogLogo());
				data.put("dialogLogoUrl", mobileCfg.getDialogLogoUrl());
			}
			
			// The ad message is read directly because it has its own 4000-character limit and
			// message. A blank value becomes null.
			String dialogAdMsg = StringUtils.trimToNull((String)browser.evaluate("return getValue('dialogAdMsg')"));
			if(dialogAdMsg != null && !KSValidateUtil.isMaxLength(dialogAdMsg, 4000)){
				KSValidateDialog.showMessage(getShell(), KSValidateDialog.getMaxLengthMessage(Messages.phone_ialogadmsg,4000));
				throw new KsValidateException();
			}
			String oldDialogAdMsg = mobileCfg.getDialogAdMsg();
			// Carriage returns are ignored when comparing. For example, new "a\r\nb" against
			// stored "a\nb" gives "a\nb" on both sides, so there is no change. A null new value
			// with a non-null stored value counts as a change, and so does a non-null new value
			// against a null stored one.
			if(!KSUtil.eq(dialogAdMsg, oldDialogAdMsg)){
				String a = dialogAdMsg;
				String b = oldDialogAdMsg;
				if(dialogAdMsg != null)
					a = dialogAdMsg.replace("\r", "");//比较时忽略\r
				else if(oldDialogAdMsg != null)
					isChanged = true;//新值为空而旧值不为空
				
				if(oldDialogAdMsg != null)
					b = oldDialogAdMsg.replace("\r", "");//比较时忽略\r
				
				PrintInfoUtil.print("dialogAdMsg  adv222: " + a + "  :: " + b);
				if(a != null && !a.equals(b)){
					isChanged = true;
				}
			}
			data.put("dialogAdMsg", dialogAdMsg);
			
			String dialogAdMsgUrl = readValidatedField("dialogAdMsgUrl", Messages.phone_ialogadmsglink, false, true, 100);
			if(!KSUtil.eq(dialogAdMsgUrl, mobileCfg.getDialogAdMsgUrl())){
				isChanged = true;
			}
			data.put("dialogAdMsgUrl", dialogAdMsgUrl);
			
			String dialogPhoneType = (String)browser.evaluate("return getValue('dialogPhoneType')"); 
			// The page's string is compared with the stored Integer's text, so "1" matches 1. A
			// null stored type always counts as a change.
			if(mobileCfg.getDialogPhoneType() == null || !KSUtil.eq(dialogPhoneType, mobileCfg.getDialogPhoneType().toString())){
				isChanged = true;
			}
			data.put("dialogPhoneType", KSUtil.getInt(dialogPhoneType));

			String dialogPhoneNum = readValidatedField("dialogPhoneNum", "固话/手机", false, false, 20);
			if(!KSUtil.eq(dialogPhoneNum, mobileCfg.getDialogPhoneNum())){
				isChanged = true;
			}
			data.put("dialogPhoneNum", dialogPhoneNum);
			
			// Checkbox values become true only for the exact string "true"; any other value,
			// including null, is false.
			boolean dialogPhoneNumVisible = "true".equals((String)browser.evaluate("return getValue('dialogPhoneNumVisible')"));
			if(!KSUtil.eq(dialogPhoneNumVisible, mobileCfg.getDialogPhoneNumVisible())){
				isChanged = true;
			}
			data.put("dialogPhoneNumVisible", dialogPhoneNumVisible);
			
			boolean dialogSendImgVisible = "true".equals((String)browser.evaluate("return getValue('dialogSendImgVisible')"));
			if(!KSUtil.eq(dialogSendImgVisible, mobileCfg.getDialogSendImgVisible())){
				isChanged = true;
			}
			data.put("dialogSendImgVisible", dialogSendImgVisible);
			
			String v = (String)browser.evaluate("return getValue('dialogPhoneNumEnable')"); 
			PrintInfoUtil.print("vvvvvvv:"+v);
			boolean dialogPhoneNumEnable = "true".equals(v);
			if(!KSUtil.eq(dialogPhoneNumEnable, mobileCfg.getDialogPhoneNumEnable())){
				isChanged = true;
			}
			data.put("dialogPhoneNumEnable", dialogPhoneNumEnable);
			
			String dialogPhoneNumType = (String)browser.evaluate("return getValue('dialogPhoneNumType')"); 
			if(mobileCfg.getDialogPhoneNumType() == null || !KSUtil.eq(dialogPhoneNumType, mobileCfg.getDialogPhoneNumType().toString())){
				isChanged = true;
			}
			data.put("dialogPhoneNumType", KSUtil.getInt(dialogPhoneNumType));
		}
		return isChanged;
	}

	@Override
	public boolean saveOrUpate() {
		try{
			Map<String, Object> data = new HashMap<String, Object>();
			if(collectDialogValues(data)) saveDialogData(data);
			else this.close();
			return true;
		}catch(KsValidateException e){
			return false;
		}
	}
	
	private void saveDialogData(final Map<String, Object> data){
		// codeId identifies the record for updatePhoneCfg. It is then excluded from the copy back
		// into mobileCfg.
		data.put("codeId", mobileCfg.getCodeId());
		getCodeCtrl().updatePhoneCfg(data, GcConstant.PhoneGCAction.dialogSet, this, new KsCommCommandImpl(this){

			@Override
			public void onSuccess(Object result) {
				try{
					// Only after the server reports success is mobileCfg updated, so the next
					// reset and change check use the saved values. Copy errors are only logged,
					// and the window closes anyway.
					KSUtil.copyMap2Bean(data, mobileCfg, null, Arrays.asList(new String[]{"codeId"}));
				}catch(Exception e){
					PrintInfoUtil.print("修改手机聊天窗口数据成功后赋值错误", e);
				}
				close();
			}
			
		});
	}
	
	/**
	 * Trims the page value to null, then checks in order: required, URL (only when non-null), and
	 * maximum length. The first failing check shows its message and throws KsValidateException, so
	 * later fields are not read. A blank optional field returns null.
	 */
	private String readValidatedField(String selector,String name,boolean required,boolean valiUrl, Integer valiLen) throws KsValidateException{
		String tmp = StringUtils.trimToNull((String)browser.evaluate("return getValue('"+selector+"')"));
		if(required && tmp == null){//校验必填
			KSValidateDialog.showMessage(getShell(), KSValidateDialog.getRequiredMessage(name));
			throw new KsValidateException();
		}
		if(valiUrl && tmp != null && !KSValidateUtil.isUrl(tmp)){//校验URL
			KSValidateDialog.showMessage(getShell(), KSValidateDialog.invalidUrlMessage(name));
			throw new KsValidateException();
		}
		if(valiLen != null && !KSValidateUtil.isMaxLength(tmp, valiLen)){//校验长度
			KSValidateDialog.showMessage(getShell(), KSValidateDialog.tooLargeMessage(name,valiLen));
			throw new KsValidateException();
		}
		return tmp;
	}

	@Override
	public String getValidationError() {
		// Always null: validation is done field by field in readValidatedField, with its own
		// dialogs.
		return null;
	}

}
