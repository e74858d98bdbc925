/*
 * Shows a dialog that edits the invite settings of the code item selected in the code shell, with
 * two tabs kept in a stack layout and each built only when first selected. The invite-box tab
 * hosts a local HTML page in a browser; the selected language's form is pushed into it as JSON,
 * and the page signals back by setting its document title. The parameter tab is an SWT form whose
 * controls are tagged with invite property names of the mobile config. Data loads through initData
 * and applyLangList, and reset waits until both the page has loaded and the language listener is
 * installed. Saving first copies page values into the current language form, sends the changed
 * languages, then sends the mobile config if its invite fields changed, and closes.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeInviteAdvanced;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePopup;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePreview;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.BaseAdvIcon;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2InviteAdvancedIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2InviteIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileLangCfgForm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PhoneCodeInvite extends GenerateCodePopup implements SetData{

	/**
	 * Created on the first selection of the invite-box tab; reset only touches it after pageLoaded
	 * is set, which only this browser's listener does.
	 */
	private Browser browser;
	/**
	 * Set once, on the first completed load; until then reset does nothing.
	 */
	private boolean pageLoaded;
	private StackLayout stackLayout;
	private Composite stackContainer;
	
	private CLabel inviteBoxTab;
	private CLabel inviteParamTab;
	private Composite inviteParamPanel;
	/**
	 * The tab currently shown, or null before the first selectTab call.
	 */
	private CLabel selectedTab;
	
	/**
	 * Non-null only while openUserTemplate has the template editor open, so a second title signal
	 * cannot open another one.
	 */
	private GenerateCodeInviteAdvanced advancedEditor;
	/**
	 * The language form currently loaded into the page; reset and save write the page's values
	 * back into it.
	 */
	private Gc2MobileLangCfgForm langCfgForm;
	private Gc2MobileCfgForm mobileCfgForm;
	/**
	 * Taken from the selected code item's "value" data by initData, or lazily by ensureMobileCfg
	 * or saveMobileCfg.
	 */
	private Gc2BasicCfgForm basicCfgForm;
	
	public PhoneCodeInvite(Shell parent) {
		super(parent);
	}

	/**
	 * Builds a four-column strip for the tab labels over a stack container that holds one content
	 * composite per tab.
	 */
	@Override
	public void fillContent(Composite parent) {
		setCompactTitle(Messages.code_invite);
		createTitleBar(parent);
		
		Composite panel = new Composite(parent, SWT.NONE);
		Image bgImg = swtResources.getImage(R.code_buttonback);
		panel.setBackgroundImage(bgImg);
		panel.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The strip is as tall as its background image.
		gd.heightHint = bgImg.getBounds().height;
		panel.setLayoutData(gd);
		GridLayout layout = frameUtil.createGridLayout(4);
		layout.marginLeft = 15;
		layout.marginTop = 6;
		layout.horizontalSpacing = 8;
		panel.setLayout(layout);
		
		stackLayout = new StackLayout();
		stackContainer = new Composite(parent, SWT.NONE);
		stackContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		stackContainer.setLayout(stackLayout);
		
		inviteBoxTab = createTabLabel(panel, Messages.code_invitebox, stackContainer);
		// Selecting the first tab right away builds the browser, before the second tab even
		// exists.
		selectTab(inviteBoxTab);
		inviteParamTab = createTabLabel(panel, Messages.code_inviteparameter, stackContainer);
		// The second tab starts unselected, so it gets the white text that selectTab gives to
		// unselected tabs.
		inviteParamTab.setForeground(swtResources.getColor(R.color_white));
		
		// refreshTitle ends in initData, which starts loading the language list.
		refreshTitle();
	}

	/**
	 * 创建tab选项
	 * @param parent
	 * @param tabText
	 * @param stackContainer
	 * @return
	 */
	private CLabel createTabLabel(Composite parent, String tabText, Composite stackContainer){
		// Each tab owns an empty composite in the stack container, stored under the "name" data
		// key; selectTab reads it back and fills it on first use.
		final CLabel tab = projectGuiUtil.createCLabel(parent, SWT.CENTER, tabText);
		GridData gd =  new GridData(SWT.FILL, GridData.CENTER, false, true);
		Image bgImg = swtResources.getImage(R.code_buttonnon);
		gd.widthHint = bgImg.getBounds().width;
		gd.heightHint = bgImg.getBounds().height;
		tab.setFont(swtResources.getBoldFont(FontResources.f10));
		tab.setLayoutData(gd);
		tab.setBackground(bgImg);
		
		tab.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				selectTab(tab);
			}
		});
		
		if (stackContainer != null) {
			Composite content = new Composite(stackContainer, SWT.NONE);
			content.setLayout(frameUtil.createGridLayout(1));
			tab.setData("name", content);
		}
		return tab;
	}
	
	/**
	 * 切换选项
	 * 
	 * @param newTab 栏目
	 */
	private void selectTab(CLabel newTab) {
		// Reselecting the current tab, or passing null, changes nothing.
		if (newTab == null || newTab.equals(selectedTab)) {
			return;
		}
		// The previous tab goes back to the unselected image and white text.
		if (selectedTab != null && !selectedTab.isDisposed()) {
			selectedTab.setBackground(swtResources.getImage(R.code_buttonnon));
			selectedTab.setForeground(swtResources.getColor(R.color_white));
		}

		selectedTab = newTab;
		selectedTab.setBackground(swtResources.getImage(R.code_buttonsel));
		selectedTab.setForeground(swtResources.getColor(R.color_black));

		Composite data = (Composite) selectedTab.getData("name");
		Control[] children = data.getChildren();

		// A tab's composite has no children until its first selection, so each tab's content is
		// built exactly once.
		if (children == null || children.length < 1) {
			if (newTab == inviteBoxTab) {
				initBrowser(data);
			}else if (newTab == inviteParamTab) {
				buildParamPanel(data);
				// initData skipped filling the form because inviteParamPanel was still null; this
				// fills the new controls now.
				ensureMobileCfg();
			}
		}
		// The language combo only matters for the page tab, because reset loads per-language forms
		// into the page, while the parameter form edits one mobile config.
		if (newTab == inviteBoxTab){
			languageCombo.setEnabled(true);
		}else if (newTab == inviteParamTab){
			languageCombo.setEnabled(false);
		}
		// Raising the tab's composite in the stack layout is what actually switches the visible
		// content.
		stackLayout.topControl = data;
		data.layout();
		stackContainer.layout();
	}

	private void initBrowser(final Composite panel) {
		browser = new Browser(panel, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Only the first completed load calls reset; it pushes the selected language's data if
		// applyLangList has already run, and otherwise applyLangList's own reset call does it
		// later.
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				if(!pageLoaded){
					pageLoaded = true;
					reset();
				}
			}
		});
		
		// The page requests actions by setting document.title to a string ending in a marker;
		// resetting the title to empty lets the same marker fire the listener again next time.
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				String title = event.title;
				if(title.endsWith("selPreImgSrc")){
					browser.execute("document.title='';");
					// With null, showPreview first looks for cached templates and otherwise
					// queries them in the background.
					showPreview(null);
				}else if(title.endsWith("buyadv")){
					browser.execute("document.title='';");
					MainCtrl.getInstance().openBusinessLink(getShell(), IncrementServices.AF_PC_INVITE.name());
				}else if(title.endsWith("showUserTemplate")){
					browser.execute("document.title='';");
					openUserTemplate();
				}
			}
		});
		
		// The app path is turned into a file URL with forward slashes, e.g. "C:\app" gives
		// "file://C:/app/plugins/phoneInvite.html".
		String path = "file://" + (FileUtil.getAppPath().replaceAll("\\\\", "/")) + "/plugins/phoneInvite.html";
		browser.setUrl(path);
	}
	
	
	/**
	 * Lays out three columns: a vertically scrolling form, a one-pixel separator label, and a
	 * 240-pixel right panel with tips.
	 */
	private void buildParamPanel(final Composite panel) {
		panel.setBackgroundImage(swtResources.getImage(R.invite_style));
		panel.setBackgroundMode(SWT.INHERIT_DEFAULT);
		panel.setLayout(frameUtil.createGridLayout(3));
		
		Composite left = new Composite(panel, SWT.NONE);
		left.setLayoutData(new GridData(GridData.FILL_BOTH));
		left.setLayout(new FillLayout());
		Composite scrollContent = new KSScrollComposite(left, false, SWT.V_SCROLL).getContent();
		scrollContent.setBackground(swtResources.getColor(R.color_grayf8));
		scrollContent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout parameterLayout = new GridLayout(2, false);
		parameterLayout.marginLeft = 25;
		scrollContent.setLayout(parameterLayout);
		// A non-null inviteParamPanel marks that the parameter tab was built; initData,
		// ensureMobileCfg, saveOrUpate and saveMobileCfg all branch on it.
		inviteParamPanel = scrollContent;
		
		//工作时间
		createSectionHeader(scrollContent,Messages.code_perodotrabalho);
		buildTimeSection(scrollContent);
		//弹窗参数
		createSectionHeader(scrollContent,Messages.code_invitepopup);
		buildPopupSettings(scrollContent);
		//邀请时机
		createSectionHeader(scrollContent,Messages.code_invitetime);
		buildCheckboxes(scrollContent);
		
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 1;
		projectGuiUtil.createLabel(panel).setLayoutData(gd);
		
		//右边区域
		Composite right = new Composite(panel, SWT.NONE);
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 240;
		right.setLayoutData(gd);
		right.setLayout(frameUtil.createGridLayout(1));
		right.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		right.setBackgroundMode(SWT.INHERIT_DEFAULT);
		buildRightPanel(right);
	}
	
	/**
	 * Opens the advanced template editor for the icon currently chosen in the page, and writes the
	 * edited content back to the controller and the page.
	 */
	private void openUserTemplate(){
		if(advancedEditor!=null){
			return;
		}
		String iconIdStr = StringUtils.trimToNull((String) browser.evaluate("return getValue('inviteAdvIconId')"));
		// A blank icon id means no template is chosen yet, so an error is shown instead.
		if(iconIdStr==null){
			KSPromptDialog.showErrorShort(getShell(), Messages.phone_slstencil);
			return;
		}
		Integer iconId = Integer.valueOf(iconIdStr);
		Gc2InviteIconForm iif = new Gc2InviteIconForm();
		iif.setInviteContent((String) browser.evaluate("return getValue('inviteContent')"));
		advancedEditor = (GenerateCodeInviteAdvanced)new GenerateCodeInviteAdvanced(getShell())
		.setInviteIconForm(iif).setIconId(iconId).setCodeShell(getCodeShell()).setCodeCtrl(getCodeCtrl());
		advancedEditor.setResultScript("delAction(['text','send','from'])");
		advancedEditor.open();
		// The result is read as soon as open returns; a null result leaves the page untouched.
		Gc2InviteAdvancedIconForm result = advancedEditor.getResultForm();
		if(result!=null){
			getCodeCtrl().updatePhoneHtml(result.getTemplateIcon(), result.getIconContent());
			// The content is HTML-encoded before it is put inside a single-quoted script string,
			// then checkPreImg is run in the page.
			browser.execute("info.userDefinedHtmlContent='"+KSUtil.string2Html(result.getIconContent())+"';checkPreImg();");
		}
		// Clearing the guard allows the editor to be opened again.
		advancedEditor = null;
	}
	
	/**
	 * With a template list, opens a preview to pick one; with null, obtains the list from the
	 * cache or from a background query and calls itself again with it.
	 */
	private void showPreview(final List<BaseAdvIcon> advIcons){
		
		if(advIcons!=null){
			
			final List<Gc2InviteAdvancedIconForm> phoneForms = new ArrayList<Gc2InviteAdvancedIconForm>();
			// Only Gc2InviteAdvancedIconForm entries with icon type 1 are kept, e.g. types 1, 2, 1
			// give a two-item list whose positions 0 and 1 are the indexes the preview reports
			// back.
			for(BaseAdvIcon icon:advIcons){
				if(!(icon instanceof Gc2InviteAdvancedIconForm)){
					continue;
				}
				Gc2InviteAdvancedIconForm advIcon = (Gc2InviteAdvancedIconForm)icon;
				if(KSUtil.getInt(advIcon.getIconType())==1){
					phoneForms.add(advIcon);
				}
			}
			final GenerateCodePreview preview = new GenerateCodePreview(getShell());
			preview.bindIconsWithListeners((List) phoneForms, new ProgressAdapter() {
				private boolean loaded;
				public void completed(ProgressEvent event) {
					// On the first load only, the preview is told which image the page currently
					// uses, so it can be shown as selected.
					if(!loaded){
						loaded = true;
						String preImgSrcId = (String) browser.evaluate("return getValue('preImgSrc')");
						preview.getBrowser().execute("selImg('"+preImgSrcId+"')");
					}
				}
			}, new TitleListener() {
				private String lastTitle;
				public void changed(TitleEvent event) {
					// The preview reports a choice as a numeric title, possibly prefixed with "§",
					// e.g. "§1" becomes "1" and picks phoneForms.get(1); a repeated title or
					// non-numeric text is ignored, and an empty title just closes the preview.
					String title = event.title.replaceFirst("§","");
					if(title.length()>0){
						if(KSUtil.eq(lastTitle, title)){
							return;
						}
						lastTitle = title;
						int index = -1;
						try{
							index = Integer.valueOf(title);
						}catch(NumberFormatException nfe){
							return;
						}
						
						preview.close();
						final Gc2InviteAdvancedIconForm selectedIcon = phoneForms.get(index);
						String oldId = StringUtils.trimToNull((String)browser.evaluate("return getValue('inviteAdvIconId')"));
						// Choosing the icon that the page already uses only closes the preview,
						// with no request.
						if(selectedIcon.getIconId()!=null && KSUtil.eq(oldId,selectedIcon.getIconId().toString())){
							return;
						}
						// The request asks for the chosen icon's content together with any content
						// saved for the current language form's codeId.
						final Map<String, Object> ps = new HashMap<String, Object>();
						ps.put("iconId", selectedIcon.getIconId());
						ps.put("codeId", langCfgForm.getCodeId());
						final KSPromptDialog downloadDlg = new KSPromptDialog(getShell(), Messages.base_ksprompt, Messages.phone_readytopreview);
						// The response sets the preview image and icon id, clears the user HTML
						// unless a returned form has the same codeId, and takes the default HTML
						// from the returned form with the chosen icon id.
						getCodeCtrl().loadPhoneInviteAdv(ps, new KsCommCommandImpl(PhoneCodeInvite.this) {
							@Override
							public void onResponse(Object resp) {
								List<Gc2InviteAdvancedIconForm> forms = (List<Gc2InviteAdvancedIconForm>)resp;
								if(forms!=null && forms.size()>0){
									Map<String, Object> clesePs = new HashMap<String, Object>();
									clesePs.put("preImgSrc", selectedIcon.getPreImgSrc());
									clesePs.put("inviteAdvIconId", selectedIcon.getIconId());
									clesePs.put("userDefinedHtmlContent", "");
									
									for(Gc2InviteAdvancedIconForm form:forms){
										if(form.getIconId().equals(ps.get("iconId"))){
											clesePs.put("defaultHtmlContent", form.getIconContent());
										}
										
										if(KSUtil.eq(form.getCodeId(),ps.get("codeId"))){
											clesePs.put("userDefinedHtmlContent", form.getIconContent());
										}
									}
									String sb = JSONObject.fromObject(clesePs).toString();
									// Each key is merged into the page's info object and passed to
									// setValue before checkPreImg runs.
									browser.evaluate("var t_info="+sb+";for(var x in t_info){info[x]=t_info[x];setValue(x,t_info[x]);};checkPreImg();");
								}
								// The wait dialog opened below is closed here, unless it is
								// already disposed.
								if(!downloadDlg.isFrameDisposed()){
									downloadDlg.close();
								}
							}
						});
						// The wait dialog opens only after the request is issued and stays up
						// until the response closes it.
						downloadDlg.open();
					}else{
						preview.close();
					}
				}
			});
			preview.centerShellIfValid(preview);
			preview.open();
		}else{
			List<BaseAdvIcon> cacheList = getCodeCtrl().getCachedTemplates("nv_gc_invite_adv");
			if(cacheList!=null){
				showPreview(cacheList);
			}else{
				setProgressVisible(true);
				// The query runs off the UI thread; its result is handed back with asyncExec,
				// because SWT widgets may only be touched on the display thread.
				new Job("getTemplates") {
					protected IStatus run(IProgressMonitor monitor) {
						try{
							final List<BaseAdvIcon> advIcons = getCodeCtrl().queryTemplates("nv_gc_invite_adv");
							// A null result shows nothing, and the finally block still hides the
							// progress indicator.
							if(advIcons!=null){
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										showPreview(advIcons);
									}
								});
							}
						}catch(Exception e){
							PrintInfoUtil.print("查看对应的图片以供选择", e);
							KSPromptDialog.showExceptionDefault(getFrameShell(), e);
						}finally{
							setProgressVisible(false);
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		}
	}

	/**
	 * The shell has a fixed 920x650 size and sets the inherited languageSelectable flag.
	 */
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_invite);
		shell.setSize(920, 650);
		languageSelectable=true;
	}
	
	/**
	 * Shows the selected code item's name before the invite title in the navigation, then reloads
	 * the data.
	 */
	public void refreshTitle(){
		Composite content = getCodeShell().getSelectedCodeItem();
		if(content!=null){
			Gc2BasicCfgForm baseForm = (Gc2BasicCfgForm)content.getData("value");
			if(baseForm!=null){
				updateNavigation(new String[]{baseForm.getCodeName(),Messages.code_invite});
			}
		}
		initData();
	}

	@Override
	public void initData() {
		try{
			Composite content = getCodeShell().getSelectedCodeItem();
			if(content==null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(),Messages.err_gc_noinitdata,true);
				return;
			}
			basicCfgForm = (Gc2BasicCfgForm)content.getData("value");
			Gc2BasicCfgForm baseForm = (Gc2BasicCfgForm)content.getData("value");
			if(basicCfgForm==null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(),Messages.err_gc_noinitdata,true);
				return;
			}
			
			try{
				// Cached languages are applied at once; otherwise they are queried for this code
				// id in a Job and applied back on the UI thread.
				List<Gc2MobileLangCfgForm> langs = getCodeCtrl().getCachedPhoneLangs();
				if(langs!=null){
					applyLangList(langs);
				}else{
					new Job("initPhoneDataCustomer") {
						protected IStatus run(IProgressMonitor monitor) {
							try{
								setProgressVisible(true);
								Map<String,Object> ps = new HashMap<String, Object>();
								ps.put("codeId", basicCfgForm.getCodeId());
								final List<Gc2MobileLangCfgForm> langs = getCodeCtrl().queryPhoneLangs(ps);
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										applyLangList(langs);
									}
								});
							}catch (Throwable e) {
								PrintInfoUtil.print("接待分组初始化数据", e);
								KSPromptDialog.showExceptionDefault(getFrameShell(), e);
							}finally{
								setProgressVisible(false);
							}
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			}catch(Exception e){
				PrintInfoUtil.print(e);
			}
			
			//初始化表单数据
			mobileCfgForm = baseForm.getMobileCfg();
			// The form is only filled when the parameter tab already exists; otherwise
			// ensureMobileCfg fills it when that tab is first shown.
			if(null != mobileCfgForm && inviteParamPanel != null){
				Map<String,Object> formParmas = KSUtil.setBean2Map(mobileCfgForm);
				frameUtil.fillControls(inviteParamPanel, formParmas);
			}
		}catch(Exception e){
			PrintInfoUtil.print(e);
		}
	}
	
	/**
	 * Called when the parameter tab is built; resolves basicCfgForm if initData has not, then
	 * fills the new controls from its mobile config.
	 */
	private void ensureMobileCfg(){
		if(basicCfgForm == null){
			Composite content = getCodeShell().getSelectedCodeItem();
			if(content==null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(),Messages.err_gc_noinitdata,true);
				return;
			}
			basicCfgForm = (Gc2BasicCfgForm)content.getData("value");
			Gc2BasicCfgForm baseForm = (Gc2BasicCfgForm)content.getData("value");
			if(basicCfgForm==null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(),Messages.err_gc_noinitdata,true);
				return;
			}
		}
		
		mobileCfgForm = basicCfgForm.getMobileCfg();
		if(null != mobileCfgForm && inviteParamPanel != null){
			Map<String,Object> formParmas = KSUtil.setBean2Map(mobileCfgForm);
			frameUtil.fillControls(inviteParamPanel, formParmas);
		}
	}
	
	/**
	 * The combo keeps two kinds of data: the index as a string maps to a language key, and that
	 * key maps to the matching language form. Entries whose language has no form are removed from
	 * the combo.
	 */
	private void applyLangList(List<Gc2MobileLangCfgForm> langs){
		if(langs == null){
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(),Messages.err_gc_noinitdata,true);
			return;
		}
		
		for(int i=0;i<languageCombo.getItemCount();i++){
			String key = (String)languageCombo.getData(i+"");
			if(key==null){
				continue;
			}
			boolean hasObj = false;
			for(Gc2MobileLangCfgForm form:langs){
				if(key.equals(form.getLanguageType())){
					languageCombo.setData(key, form);
					hasObj = true;
					break;
				}
			}
			if(!hasObj){
				SWTUtil.removeComboItem(languageCombo, i);
				// the same index is checked again after a removal
				i--;
			}
		}
		
		// The "hasInit" mark keeps repeated calls from adding the selection listener more than
		// once; reset also treats it as a sign that the languages are ready.
		if(languageCombo.getData("hasInit")==null){
			languageCombo .addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					reset();
				}
			});
			languageCombo.setData("hasInit", true);
		}
		// If the page has not finished loading, this call does nothing, and the first completed
		// page load calls reset instead.
		reset();
	}

	@Override
	public void reset() {
		if(languageCombo.getData("hasInit")==null || !pageLoaded){
			return;
		}
		String key = (String)languageCombo.getData(languageCombo.getSelectionIndex()+"");
		if(key==null){
			return;
		}
		Gc2MobileLangCfgForm form = (Gc2MobileLangCfgForm)languageCombo.getData(key);
		// A key with no form attached sends control back to initData to reload.
		if(form==null){
			initData();
		}else{
			if(form==null || langCfgForm!=form){
				// Before switching, the page's edits go into the old form so they are not lost; if
				// copying fails, the combo is set back to the old language and nothing new is
				// loaded.
				if(langCfgForm!=null && form!=langCfgForm){ //保留之前编辑过的用户数据
					try{
						syncLangCfgFromBrowser();
					}catch(Exception e){
						frameUtil.selectComboItem(languageCombo, langCfgForm.getLanguageType());
						PrintInfoUtil.print(e);
						return;
					}
				}
				langCfgForm = form;
				
				JSONObject jsonObj = JSONObject.fromObject(form);
				Object pri = LocalSourceCtrl.getInstance().getMemoryService().getPriority(IncrementServices.AF_PC_INVITE.name());
				// The page also receives the priority the memory service reports for the invite
				// service, under "pri".
				jsonObj.put("pri", pri);
				
				String info = jsonObj.toString();
				browser.execute("info="+info+";setValues(info);");
			}
		}
	}
	
	
	/**
	 * 同步首选语言对象数据
	 */
	private void syncLangCfgFromBrowser()throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException {
		// Copies each bean property whose name starts with "invite", or is preImgSrc, from the
		// page's getValue into langCfgForm; blank strings become null.
		PropertyDescriptor[] pus = BeanUtilsBean.getInstance().getPropertyUtils().getPropertyDescriptors(langCfgForm.getClass());
		for (PropertyDescriptor pu : pus) {
			String name = pu.getName();
			if(name.startsWith("invite") || name.equals("preImgSrc")){
				Object value = browser.evaluate("return getValue('"+name+"')");
				if(value instanceof String){
					value = StringUtils.trimToNull((String)value);
				}
				Class<?> retClass = pu.getReadMethod().getReturnType();
				// Null or a value of the exact property type is set as is; otherwise it is
				// converted through toString or the type's String constructor, e.g. a string "30"
				// for an Integer property becomes new Integer("30").
				if(value==null || value.getClass().equals(retClass)){
					pu.getWriteMethod().invoke(langCfgForm, value);
				}else{
					if(String.class.equals(retClass)){
						pu.getWriteMethod().invoke(langCfgForm, value.toString());
					}else{
						pu.getWriteMethod().invoke(langCfgForm, retClass.getConstructor(String.class).newInstance(value.toString()));
					}
				}
			}
		}
		// The two HTML contents are read from the page's info object, not through getValue.
		langCfgForm.setDefaultHtmlContent((String) browser.evaluate("return info.defaultHtmlContent"));
		langCfgForm.setUserDefinedHtmlContent((String) browser.evaluate("return info.userDefinedHtmlContent"));
	}

	/**
	 * Page values are copied into the current language form first; if that fails nothing is sent
	 * and false is returned. Changed languages are sent before the mobile config, whose save
	 * closes the dialog, and true is returned without waiting for the responses.
	 */
	@Override
	public boolean saveOrUpate() {
		try{
			syncLangCfgFromBrowser();
		}catch(Exception e){
			PrintInfoUtil.print(e);
			return false;
		}
		
		final List<Gc2MobileLangCfgForm> changedLangs = collectChangedLangs();
		if(changedLangs.size()>0){
			getCodeCtrl().updatePhoneLangs(changedLangs, GcConstant.PhoneGCLangAction.setInvite, PhoneCodeInvite.this, new KsCommCommandImpl(PhoneCodeInvite.this) {
				@Override
				public void onResponse(Object resp) {
					try{
						//最大限度将当前值缓存到内存中--当然如果重刷新是就没有了
						Composite content = getCodeShell().getSelectedCodeItem();
						List<Gc2MobileLangCfgForm> langs = (List<Gc2MobileLangCfgForm>)content.getData("phonelangs");
						for(Gc2MobileLangCfgForm cl:changedLangs){
							for(Gc2MobileLangCfgForm form:langs){
								if(form.getLanguageType().equals(cl.getLanguageType())){
									// The stored form of the same language is replaced by the
									// saved one; breaking right after changing the list ends its
									// iteration.
									langs.remove(form);
									langs.add(cl);
									break;
								}
							}
						}
						content.setData("phonelangs", langs);
					}catch (Exception e) {
						PrintInfoUtil.print("最大限度缓存当前值--当然站点刷新是就没有了",e);
					}
					// Without a parameter tab there is nothing more to save, so the dialog closes.
					if(inviteParamPanel == null){
						close();
					}else{
						saveMobileCfg();
					}
				}
			});
		}else{
			if(inviteParamPanel == null){
				close();
			}else{
				saveMobileCfg();
			}
		}
		return true;
	}
	
	/**
	 *  手机 生成 保存参数数据 
	 */
	private void saveMobileCfg(){
		// Builds a new mobile config from the form controls plus the current language form's
		// codeId, and sends it only if some invite property differs from the stored config.
		if(inviteParamPanel == null){
			return ;
		}
		try{
			if(basicCfgForm == null){
				Composite content = getCodeShell().getSelectedCodeItem();
				if(content==null){
					KSPromptDialog.showErrorDefaultTitle(getFrameShell(),Messages.err_gc_noinitdata,true);
					return;
				}
				basicCfgForm = (Gc2BasicCfgForm)content.getData("value");
				if(basicCfgForm==null){
					KSPromptDialog.showErrorDefaultTitle(getFrameShell(),Messages.err_gc_noinitdata,true);
					return;
				}
			}
			
			//验证数据
			final Gc2MobileCfgForm currData = basicCfgForm.getMobileCfg();
			if(null != currData){
				final List<PropertyDescriptor> invitePds = new ArrayList<PropertyDescriptor>();
				boolean changed = false;
				PropertyDescriptor[] pds = BeanUtilsBean.getInstance().getPropertyUtils().getPropertyDescriptors(Gc2MobileCfgForm.class);
				//重新组装数据
				Map<String,Object> formParmas = new HashMap<String, Object>();
				frameUtil.collectFormData(inviteParamPanel,formParmas);
				formParmas.put("codeId", langCfgForm.getCodeId());
				
				final Gc2MobileCfgForm newForm = new Gc2MobileCfgForm(); //新的值
				SWTUtil.map2Bean(formParmas, newForm);
				
				// Empty arguments for the no-argument getters.
				Object objArgs[] = new Object[0];
				for (PropertyDescriptor pd : pds) {
					String name = pd.getName();
					if(name.startsWith("invite")){
						invitePds.add(pd);
						Object val = null;
						Method readMethod = pd.getReadMethod();
						try {
							val = readMethod.invoke(newForm, objArgs);
							// Comparison stops at the first difference; after that the loop only
							// collects values.
							if(!changed){
								Object oldVal = readMethod.invoke(currData, objArgs);
								if(!KSUtil.eq(oldVal, val)){
									changed = true;
								}
							}
						} catch (Exception e) {
							PrintInfoUtil.print(e);
						}
						// Invite entries in the sent map are replaced by the values read back from
						// the bean, so they carry the bean's types rather than the raw control
						// data.
						formParmas.put(pd.getName(), val);
					}
				}
				if(!changed){
					// With no invite change nothing is sent and the dialog just closes.
					close();
				}else{
					getCodeCtrl().updatePhoneCfg(formParmas, GcConstant.PhoneGCAction.inviteSet, PhoneCodeInvite.this,
						new KsCommCommandImpl(PhoneCodeInvite.this) { //返回成功
							@Override
							public void onResponse(Object resp) {
								// After the server accepts the change, the new invite values are
								// copied into the stored config so later comparisons see them.
								if(currData != newForm){//更新当前数据
									for(PropertyDescriptor pd : invitePds){
										try {
											Method readMethod = pd.getReadMethod();
											Method writeMethod = pd.getWriteMethod();
											
											Object val = readMethod.invoke(newForm, objArgs);
											PrintInfoUtil.print(pd.getName()+":"+val);
											writeMethod.invoke(currData, val);
										} catch (Exception e) {
											PrintInfoUtil.print(e);
										}
									}
								}
								close();
							}
					});
				}
			}
		}catch(Exception e){
			PrintInfoUtil.print("手机 生成 保存参数数据 ",e);
		}
	}
	
	@Override
	public String getValidationError() {
		return null;
	}
	
	/**
	 * Null on either side counts as changed; the same or an equal object counts as unchanged.
	 * Otherwise the invite properties and preImgSrc are compared, and a property whose read fails
	 * is skipped, e.g. forms that differ only outside those properties count as unchanged.
	 */
	public boolean isDataChanged(Object form1, Object form2) {
		if (form1 == null || form2 == null) {
			return true;
		}

		if (form1 == form2 || form1.equals(form2)) {
			return false;
		}

		final PropertyUtilsBean pu = BeanUtilsBean.getInstance().getPropertyUtils();
		PropertyDescriptor[] pds = pu.getPropertyDescriptors(form1.getClass());
		for (PropertyDescriptor pd : pds) {
			String name = pd.getName();
			if(name.equals("preImgSrc")){
				PrintInfoUtil.print("name: "+name);
			}else if(!name.startsWith("invite")){
				continue;
			}
			try {
				PropertyDescriptor pd2 = pu.getPropertyDescriptor(form2, name);
				Object val1 = pd.getReadMethod().invoke(form1);
				Object val2 = pd2.getReadMethod().invoke(form2);
				if (!KSUtil.eq(val1, val2)) {
					return true;
				}
			} catch (Exception e) {
				e.fillInStackTrace();
			}
		}
		return false;
	}

	/**
	 * 收集改变了的语言数据
	 */
	private List<Gc2MobileLangCfgForm> collectChangedLangs() {
		// For each combo entry with an attached form, finds the stored form of the same language
		// type in the item's "phonelangs" list and collects the combo form if isDataChanged
		// reports a difference.
		Composite content = getCodeShell().getSelectedCodeItem();
		List<Gc2MobileLangCfgForm> langs = (List<Gc2MobileLangCfgForm>)content.getData("phonelangs");
		List<Gc2MobileLangCfgForm> changedLangs = new ArrayList<Gc2MobileLangCfgForm>();
		for(int i=0;i<languageCombo.getItemCount();i++){
			String key = (String)languageCombo.getData(i+"");
			if(key==null){
				continue;
			}
			Gc2MobileLangCfgForm form = (Gc2MobileLangCfgForm)languageCombo.getData(key);
			if(form==null){
				continue;
			}

			for (Gc2MobileLangCfgForm sfLang : langs) {
				if (sfLang.getLanguageType().equals(form.getLanguageType()) && isDataChanged(form, sfLang)) {
					changedLangs.add(form);
					break;
				}
			}
		}
		return changedLangs;
	}
	
	/**
	 * 构造时机设置
	 * @param parent
	 */
	private void buildTimeSection(Composite parent) {
		
		// The popup delay field and the start and end times are tagged with their invite property
		// names; the times start at 00:00:00 and 23:59:59.
		Composite panal = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		panal.setLayoutData(gd);
		GridLayout ly = frameUtil.createGridLayout(4);
		ly.marginLeft = 25;
		panal.setLayout(ly);
		
		Composite panel = new Composite(parent, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		panel.setLayoutData(gd);
		GridLayout layout = new GridLayout(4, false);
		layout.marginLeft = 20;
		panel.setLayout(layout);
		
		Text pageLoadTime = createSecondsField(panel, Messages.code_popuptime,null);
		pageLoadTime.setData("name", "inviteAutoInviteTime");
		projectGuiUtil.createLabel(panel,SWT.NONE, Messages.code_popuptimeti).setForeground(swtResources.getColor(R.color_gray72));
		
		
		Composite timePanel = new Composite(parent, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		timePanel.setLayoutData(gd);
		GridLayout timeLayout =  frameUtil.createGridLayout(4);
		timeLayout.marginTop = 0;
		timeLayout.marginLeft = 25;
		timePanel.setLayout(timeLayout);
		
		projectGuiUtil.createRightLabel(timePanel, Messages.code_perodotrtims + "：");
		CDateTime startTime = projectGuiUtil.createTimes(timePanel, "00:00:00");
		startTime.setData("name", "inviteStartTime");
		projectGuiUtil.createLabel(timePanel,SWT.NONE, Messages.base_to);
		CDateTime endTime = projectGuiUtil.createTimes(timePanel, "23:59:59");
		endTime.setData("name", "inviteEndTime");
	}
	
	/**
	 * 构造右边栏
	 * @param parent
	 */
	private void buildRightPanel(final Composite parent){
		
		// The header container is shaped by a region taken from its background image, and the tip
		// section is added to the outer parent below it.
		Composite right = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		right.setLayoutData(gd);
		right.setBackgroundMode(SWT.INHERIT_DEFAULT);
		right.setLayoutData(gd);
		GridLayout rlayout = frameUtil.createGridLayout(1);
		rlayout.marginTop = 15;
		right.setLayout(rlayout);

		
		Composite container = new Composite(right,SWT.NONE);
		final GridData cgd = new GridData();
		final Image bgImg = swtResources.getImage(R.industrial_hishu);
		cgd.widthHint = bgImg.getBounds().width;
		cgd.heightHint = bgImg.getBounds().height;
		container.setLayoutData(cgd);

		final org.eclipse.swt.graphics.Region regionImg = KSUtil.getRegion(bgImg);
		container.setRegion(regionImg);
		regionImg.dispose();
		
		container.setBackgroundImage(bgImg);
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginLeft = 10;
		container.setLayout(layout);
		
		CLabel clabelTx_desc = projectGuiUtil.createCLabel(container, SWT.NONE, Messages.code_rebecochishu);
		clabelTx_desc.setFont(swtResources.getBoldFont(FontResources.f11));
		clabelTx_desc.setForeground(swtResources.getColor(R.color_white));
		clabelTx_desc.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		
		createTipSection(parent,Messages.code_inviteset_tips,Messages.code_inviteset_remark,PreviewKeys.GC_INVITESET.toString());
	}

	/**
	 * 右边 栏目
	 * @param parent
	 * @param title
	 * @param desc
	 * @param url
	 */
	private void createTipSection(Composite parent,String title,String desc,final String url) {
		// Adds a bold title, a styled text description and a right-aligned link that opens the
		// preview for the given key.
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 8;
		layout.marginRight = 20;
		layout.marginBottom = 5;
		panel.setLayout(layout);
		panel.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		CLabel label = projectGuiUtil.createCLabel(panel,title,R.industrial_place);
		label.setFont(swtResources.getBoldFont(FontResources.f10));
		label.setForeground(swtResources.getColor(R.color_blue0));
		
		projectGuiUtil.createStyledText(panel, desc,23,1);
		
		CLabel label1 = projectGuiUtil.createCLabelLink(panel, SWT.RIGHT, Messages.code_invitedesin,R.industrial_click);
		label1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label1.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				MainCtrl.getInstance().openPreview(url, getCodeShell());
			}
		});
	}
	
	/**
	 * 邀请设置
	 * @param parent
	 */
	private void buildPopupSettings(Composite parent) {
		
		// Each row uses the four grid columns as label, number field, unit and description.
		Composite panel = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		panel.setLayoutData(gd);
		GridLayout layout = new GridLayout(4, false);
		layout.marginLeft = 20;
		panel.setLayout(layout);
		
		Text hideTime = createSecondsField(panel, Messages.code_autohide, Messages.code_autohideti);
		hideTime.setData("name", "inviteAutoHideTime");
		
		Text repeatTime = createSecondsField(panel, Messages.code_repeatpopup, Messages.code_repeatpopupti);
		repeatTime.setData("name", "inviteShowInviteIntervalTime");
		Text repeatLevel = createNumberField(panel, Messages.code_popupdegre, Messages.code_popupdegreti, Messages.base_lemon);
		repeatLevel.setData("name", "inviteShowInviteIntervalCount");
		
	}

	/**
	 * 邀请时机
	 * @param parent
	 */
	private void buildCheckboxes(Composite parent) {
		// Each check box is tagged with the invite flag property it edits.
		Composite panel = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		panel.setLayoutData(gd);
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 25;
		panel.setLayout(layout);
		
		Button nhidden = projectGuiUtil.createButton(panel, SWT.CHECK,Messages.code_popupleak, null);
		nhidden.setData("name", "inviteShowInviteHideFloat");
		Button unserver = projectGuiUtil.createButton(panel, SWT.CHECK,Messages.code_serviceline, null);
		unserver.setData("name", "inviteDisabledWhenCsOff");
		Button noConversation = projectGuiUtil.createButton(panel, SWT.CHECK,Messages.code_diloguepass, null);
		noConversation.setData("name", "inviteDisabledWhenDialoged");
	}
	
	/**
	 * A number field whose unit label is seconds.
	 */
	private Text createSecondsField(Composite parent, String name, String desc) {
		return createNumberField(parent, name, desc, Messages.base_second);
	}

	/**
	 * The text takes at most five digits and is returned so the caller can tag it with a property
	 * name; the description label is only added when desc is not null.
	 */
	private Text createNumberField(Composite parent, String fieldText, String desc,String dateUnit) {
		projectGuiUtil.createLabel(parent,SWT.NONE, fieldText);
		Text text = projectGuiUtil.createText(parent, SWT.BORDER, 5, null);
		SWTUtil.setTextDigitsListener(text, 5);
		text.setLayoutData(new GridData(35, -1));
		text.setBackground(swtResources.getColor(R.color_white));
		projectGuiUtil.createLabel(parent,SWT.NONE, dateUnit);
		
		if (desc != null) {
			projectGuiUtil.createLabel(parent,SWT.NONE, desc);
		}
		return text;
	}
}
