/*
 * Shows an SMS web page in an embedded browser once an SMS status check passes. initData queries
 * the status: a status of 0, or an exception with message 9008, offers the business link and
 * closes the window, while any other status loads a URL from Httptools, with a fixed fallback when
 * that is empty. The page can close the window by setting a title that starts with § and contains
 * close. show keeps one static window.
 */
package cn.jalsavel.cs.maintool.note;

import cn.jalsavel.cs.controller.maintool.NotesendnoteCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 *	SEM短信 webView 框
 */
public class NoteSemShell extends KSFrame2015 {
	
	private Browser browser;
	
	private static NoteSemShell instance;

	protected NoteSemShell(Shell parent) {
		super(parent, SWT.NONE);
		this.titleCentered = true;
		initWindow(Messages.note_sem);
	}

	@Override
	public void createBody(Composite body) {
		if(true){
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = 30;
			bodyCanvas.setLayoutData(gd);
			bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		}
		//浏览器
		browser = new Browser(body, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		//按钮
		addTwoButtons(body, null, null);
		
		// initData starts the status query before the title listener is attached; the page URL is
		// set only inside the success callback.
		initData();
		bindTitleListener();
	}
	
	protected void bindTitleListener(){
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				try{
					String title=StringUtils.trimToNull(event.title);
					if (title != null && !"".equals(title)) {
						// The close match ignores case, so a title such as "§Close" closes the
						// window, while a title containing close but not starting with § does
						// nothing.
						if(title.startsWith("§")&&title.toLowerCase().contains("close")){
							close();
						}
					} 
				}catch(Throwable e){
					// Failures in the handler are logged, wrapped with code 9600, and are not
					// rethrown.
					PrintInfoUtil.print(" 访客信息--（新）",new ClientException(9600,e));
				}
			}
		});
	}
	
	@Override
	public void initData(){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("url", "/sms_api.php?act=get_info");
		setProgressVisible(true);
		new NotesendnoteCtrl().querySmsStatus(map , new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object obj) {
				try {
					if (obj == null) {
						return;
					}
					JSONObject jobject = JSONObject.fromObject(obj);
					Object smsObj = jobject.get("smsstatus");
					Integer smsstatus = KSUtil.getInteger(smsObj);
					if (KSUtil.getInt(smsstatus) == 0) {
						KSConfirmDialog dialog = new KSConfirmDialog(getParentShell(),Messages.note_recharge);
						dialog.open();
						if(dialog.isConfirmed()){
							MainCtrl.getInstance().openBusinessLink(null, IncrementServices.AF_SMS.name());
						}
						NoteSemShell.this.close();
					}else{
						String url = Httptools.getCoreUrlValidate("sms_query_data");// 替换最后的url
						// The fallback URL is used only when Httptools returns an empty value;
						// otherwise the page parameter is appended with &, so the returned URL is
						// expected to already carry a query string.
						if (KSUtil.isEmpty(url)) {
							url = "http://sms-server.example/freecall/sms.php";
						} else {
							url += "&url=sms.php";
						}
						browser.setUrl(url);
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
			@Override
			public void doException(Throwable e) {
				if("9008".equals(e.getMessage())){
					KSConfirmDialog dialog = new KSConfirmDialog(getParentShell(),Messages.note_recharge);
					dialog.open();
					if(dialog.isConfirmed()){
						MainCtrl.getInstance().openBusinessLink(null, IncrementServices.AF_SMS.name());
					}
					// The window closes whether or not the user accepts the recharge prompt.
					NoteSemShell.this.close();
				}else{
					super.doException(e);
				}
			}
		});
	}
	
	public static void show(Shell shell) {
		// A window that is still open is toggled with toggleMinimized instead of opening a second
		// browser window.
		if (instance != null && !instance.isClosed()) {
			instance.toggleMinimized();
		} else {
			instance = new NoteSemShell(shell);
			instance.setSize(1000, 740);
			instance.centerShellIfValid(instance);
			instance.open();
		}
	}
}
