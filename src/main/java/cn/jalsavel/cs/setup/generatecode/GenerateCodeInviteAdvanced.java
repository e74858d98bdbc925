/*
 * Runs a popup that hosts a browser loading a local inviteAdv.html page to edit an invite icon's
 * advanced HTML content. The form is either injected or loaded through the controller by iconId.
 * The content is pushed to the page once both the page has loaded and the form is ready, in
 * whichever order they happen. The page asks for the invite title and content by setting a
 * document title that starts with "getcur". Saving pulls getResult() from the page, updates the
 * form and sends it to the controller. getResultForm exposes the form only after a save.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2InviteAdvancedIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2InviteIconForm;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class GenerateCodeInviteAdvanced extends GenerateCodePopup implements SetData{
	
	private Browser browser;
	
	/**
	 * Set by the progress listener. initData pushes only when this is true, and completed pushes
	 * when a form exists, which covers both orders of arrival.
	 */
	private boolean pageLoaded;
	
	private Gc2InviteAdvancedIconForm advancedIconForm;
	private Gc2InviteIconForm inviteIconForm;
	
	private Gc2BasicCfgForm basicCfgForm;
	/**
	 * Used to load the form when none was injected, and as the reference when restoring defaults
	 * on cancel.
	 */
	private Integer iconId;
	
	/**
	 * Becomes true only after saveOrUpate passes its empty-result check, and it gates
	 * getResultForm.
	 */
	private boolean saved;
	/**
	 * Optional extra script that is evaluated after each content push.
	 */
	private String resultScript;
	
	public GenerateCodeInviteAdvanced(Shell parentShell) {
		super(parentShell);
	}


	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_invitadvancediconset);
		shell.setSize(808, 571);
		this.okCancelMode = true;
	}

	@Override
	public void fillContent(Composite parent) {
		
		setCompactTitle(Messages.code_invitadvancediconset);
		
		this.showMaxButton = true;
		
		browser = new Browser(parent, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				pageLoaded = true;
				if(advancedIconForm != null){
					pushResultToBrowser();
				}
			}
		});
		
		browser.addTitleListener(new TitleListener() {
			@Override
			public void changed(TitleEvent event) {
				String title = event.title;
				// Case-insensitive "getcur" title prefix is the page's request. The reply calls
				// setCurInfo with the HTML-converted title and content of inviteIconForm, so that
				// form must be set before the page asks.
				if(title != null && title.toLowerCase().startsWith("getcur")){
					String titleStr = KSUtil.string2Html(inviteIconForm.getInviteTitle());
					String contentStr = KSUtil.string2Html(inviteIconForm.getInviteContent());
					browser.execute("setCurInfo('"+titleStr+"',"+"'"+contentStr+"')");
				}
				// The title is blanked after every change, so each later request arrives as a
				// fresh title change.
				browser.execute("document.title='';");
			}
		});
		
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposeBrowser();
			}
		});
		
		// Loads the page from the plugins folder under the application path.
		browser.setUrl("file://"+FileUtil.getAppPath()+"/plugins/inviteAdv.html");
		
		// Usually runs before the page finishes loading, so this call only prepares the form and
		// the completed handler does the push.
		reload();
		
	}
	
	private void disposeBrowser(){
		browser.dispose();
	}
	
	public GenerateCodeInviteAdvanced setAdvancedIconForm(Gc2InviteAdvancedIconForm advancedIconForm) {
		this.advancedIconForm = advancedIconForm;
		return this;
	}
	
	public GenerateCodeInviteAdvanced setIconId(Integer iconId) {
		this.iconId = iconId;
		return this;
	}
	
	public GenerateCodeInviteAdvanced setInviteIconForm(
			Gc2InviteIconForm inviteForm) {
			this.inviteIconForm = inviteForm;
		return this;
	}
	
	@Override
	public void initData() {
		// Taken from the code shell's selected item only on the first call, and kept for later
		// calls.
		if(basicCfgForm == null){
			basicCfgForm = (Gc2BasicCfgForm)getCodeShell().getSelectedCodeItem().getData("value");
		}
		
		// Needs basicCfgForm plus either an injected form or an iconId, otherwise an error is
		// shown.
		if(basicCfgForm == null || (advancedIconForm == null && iconId == null)){
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
			return ;
		}
		
		if(advancedIconForm == null){
			try {
				// Any failure while loading is logged and reported as missing initial data.
				advancedIconForm = (Gc2InviteAdvancedIconForm) getCodeCtrl().loadTemplateIcon(iconId, basicCfgForm.getCodeId(), "nv_gc_invite_adv_load");
			} catch (Exception e) {
				PrintInfoUtil.print(e);
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
				return ;
			}
		}
		
		if(advancedIconForm == null){
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
			return ;
		}
		
		if(pageLoaded){
			// Clears window.hasSetResult on the page before pushing the content again.
			browser.execute("window.hasSetResult=false;");
			pushResultToBrowser();
		}
			
	}

	@Override
	public void reset() {
		initData();
	}
	
	@Override
	public boolean saveOrUpate() {
		// A null or blank result from the page aborts the save and returns false.
		String value = StringUtils.trimToNull((String)browser.evaluate("return getResult()"));
		if(value == null){
			KSPromptDialog.showErrorShort(getFrameShell(), Messages.err_gc_noinitdata);
			return false;
		}
		// Strips contenteditable="true" in any letter case, with or without quotes. For example,
		// <div contenteditable="true"> becomes <div >.
		value = value.replaceAll("(?i)contenteditable=\"?true\"?", "");
		advancedIconForm.setIconContent(value);
		
		// 如果是模板需要修改iconId
		if(advancedIconForm.getIsTemplate() != null && advancedIconForm.getIsTemplate()){
			advancedIconForm.setTemplateIcon(advancedIconForm.getIconId());
			advancedIconForm.setIconId(null);
			advancedIconForm.setCodeId(basicCfgForm.getCodeId());
		}
		advancedIconForm.setIsTemplate(false);
		getCodeCtrl().updateTemplate(advancedIconForm, "nv_gc_invite_adv_update", this);
		// Set right after the update is handed to the controller.
		this.saved = true;
		return true;
	}
	public void reload() {
		initData();
	}
	
	
	/**
	 * 数据传入到浏览器中
	 */
	private void pushResultToBrowser() {
		// The content is HTML-converted and placed inside a double-quoted setResult argument, and
		// the result of execute is logged.
		boolean boo = browser.execute("setResult(\""+KSUtil.string2Html(advancedIconForm.getIconContent())+"\")");
		PrintInfoUtil.print("setResult(\""+KSUtil.string2Html(advancedIconForm.getIconContent())+"\"):"+boo);
		try {
		//时机不对时会抛出异常
			if(resultScript != null){
				browser.evaluate(resultScript);
			}
		} catch (SWTException e) {
			PrintInfoUtil.print(e);
		}
	}
	
	/**
	 * Returns null until a save has happened.
	 */
	public Gc2InviteAdvancedIconForm getResultForm(){
		if(!saved){
			return null;
		}
		return this.advancedIconForm;
	}
	
	
	@Override
	public String getValidationError() {
		return null;
	}
	
    /**
     * Returns the GenerateCodePopup type, so chaining this class's own setters after it needs a
     * cast.
     */
    public  GenerateCodePopup setResultScript(String resultScript) {
    	this.resultScript = resultScript;
    	return this;
	}
    
    
    @Override
    public void onCancel() {
    	KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(), Messages.base_ksprompt,Messages.code_regaindefault,Messages.code_regaindefaulttip);
    	confirmDialog.open();
    	if(confirmDialog.isConfirmed()){
    		// A template form, or one still matching iconId, is simply pushed again by initData,
    		// since initData keeps an existing form. Otherwise the controller resets the icon and
    		// its callback replaces the form before pushing.
    		if(Boolean.TRUE.equals(advancedIconForm.getIsTemplate())  || KSUtil.eq(iconId, advancedIconForm.getIconId()) ){
				this.initData();
			}else{
				KsCommCommandImpl command = new KsCommCommandImpl(this) {
					@Override
					public void execute(Object res) {
						advancedIconForm = (Gc2InviteAdvancedIconForm)res;
						initData();
					}
				};
				getCodeCtrl().resetTemplate(iconId, basicCfgForm.getCodeId(), "gc_gc_invite_adv_reset", command);
			}
    	}
    }


	
}
