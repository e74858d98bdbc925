/*
 * Edits the loyalty-card welcome text and its on/off switch for one language. Computer and phone
 * values live side by side in one shared PcAutoResponseForm, and two tabs choose which pair the
 * editor shows. Changing the language or site combo first validates the editor. Then
 * beforeSelectionChange copies the editor into the current form, the new index is recorded, and
 * afterSelectionChange loads the form for the selected language and refills the editor. Tab
 * switches go through onButtonSelected. The arrow button asks the web side for values with
 * isDefault set and patches only the active tab. saveOrUpate only copies into memory.
 */
package cn.jalsavel.cs.setup.hiccup.greetings;

import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

 public class LoyaltyCards extends PublicHiccup {
	
	private CLabel computerTab;
	private CLabel phoneTab;
	
	private HtmlEditor welcomeEditor;
	
	private PcAutoResponseForm autoResponseForm;

	public LoyaltyCards(Composite parent) {
		super(parent, false, false);
	}
	
	@Override
	public void buildContent(){
		this.title = Messages.robot_setloyaltycards;
		this.useSubPanel = true;
	}
	
	@Override
	protected void createHeader(final Composite parent){
		// The background image is forced onto every child through INHERIT_FORCE, and the height
		// hint pins the strip to the image's height.
		Composite toolComposite = new Composite(parent, SWT.NULL);
		Image image = swtResources.getImage(R.hiccup_title);
		toolComposite.setBackgroundImage(image);
		toolComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout(11, false);
		layout.marginHeight = 0;
		toolComposite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = image.getBounds().height;
		toolComposite.setLayoutData(data);
		
		// The computer tab starts selected, so the first refreshEditor shows the computer fields.
		computerTab = createFilterButton(toolComposite, Messages.mysetup_computer);
		selectButton(computerTab);
		phoneTab = createFilterButton(toolComposite, Messages.mysetup_hone);

		// This empty label fills the horizontal space, pushing the language and site controls to
		// the right of the tabs.
		Label label = projectGuiUtil.createLabel(toolComposite);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = GridData.CENTER;
		label.setLayoutData(data);
		
		projectGuiUtil.createRightLabel(toolComposite, Messages.base_language + "：");
		languageCombo = frameUtil.createLanguageCombo(toolComposite, null);
		
		// With languageIndex at -1 the language comes from myDao, and the index it lands on is
		// kept. Otherwise the earlier index is reapplied, so a rebuilt header keeps the last
		// choice.
		if(languageIndex == -1){
			String language = myDao.getLanguage();
			frameUtil.selectComboItem(languageCombo, language);
			languageIndex = languageCombo.getSelectionIndex();
			this.language = language;
		} else {
			languageCombo.select(languageIndex);
			language = getSelectedLanguage();
		}
		
		if(languageCombos == null){
			languageCombos = new ArrayList<Combo>();
		}
		// Each language combo is registered in languageCombos so that a selection in one can be
		// mirrored into all the others.
		languageCombos.add(languageCombo);
		
		languageCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The order matters. The editor must be saved into the current form before
				// languageIndex and langCode change, because reloadForm then replaces autoResponseForm
				// with the new language's form.
				String val = getValidationError();
				if(val == null){
					beforeSelectionChange();
					languageIndex = languageCombo.getSelectionIndex();
					language = getSelectedLanguage();
					afterSelectionChange();
					
					if (languageCombos != null) {
						// Disposed combos stay in the list, so they are skipped here rather than
						// removed.
						for (Combo combo : languageCombos) {
							if (combo != null && (!combo.isDisposed())) {
								combo.select(languageIndex);
							}
						}
					}
				} else {
					// On a validation error the combo snaps back to the old languageIndex. Nothing
					// is saved into the form and nothing is reloaded.
					languageCombo.select(languageIndex);
					KSValidateDialog.showPrompt(parent.getShell(), val);
				}
			}
		});
		
		if(withSite){
			projectGuiUtil.createRightLabel(toolComposite, Messages.mysetup_source_site + "：");
			
			siteCombo = frameUtil.createSiteCombo(toolComposite);
			
			PrintInfoUtil.print("---siteCombo: -----" + siteCombo + "  siteIndex: " + siteIndex);
			
			// When no site combo is created, the header returns early and the trailing default
			// grid label is not added.
			if(siteCombo == null){
				return;
			}
			
			siteCombo.select(siteIndex);
			siteId = getSelectedSiteId();
			
			siteCombos.add(siteCombo);

			// Same sequence as the language listener, keyed on siteIndex and siteId instead. It
			// validates, saves the editor into the form, records the site, reloads, then syncs the
			// other site combos.
			siteCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String val = getValidationError();
					if(val == null){
						beforeSelectionChange();
						siteIndex = siteCombo.getSelectionIndex();
						siteId = getSelectedSiteId();
						afterSelectionChange();
						if (siteCombos != null) {
							for (Combo combo : siteCombos) {
								if (combo != null && (!combo.isDisposed())) {
									combo.select(siteIndex);
								}
							}
						}
					} else {
						siteCombo.select(siteIndex);
						KSValidateDialog.showPrompt(parent.getShell(), val);
					}
				}
			});
		}
		
		frameUtil.createDefaultGridLabel(toolComposite);
	}
	
	@Override
	protected void createPanelContent(Composite parent){
		
		setHint(Messages.robot_loyaltycards, Messages.mysetup_robottitle);
		
		projectGuiUtil.createLabel(parent, SWT.NULL, Messages.robot_loyaltycardstitle);
		
		// refreshEditor passes false to updateDialogFilter before it sets content. This override
		// passes true when the editor reports its content set.
		welcomeEditor = new HtmlEditor(parent) {
			@Override
			public void onContentSet() {
				updateDialogFilter(true);
			}
			
			@Override
			public void onTitleChanged() {
				refreshDialogState();
			}
		};
		welcomeEditor.setModifyListenerEnabled(true);
		
		frameUtil.addSpacer(parent, 1, 6);

		createDefaultArrowButton(parent);

		frameUtil.addSpacer(parent, 1, 3);
	}

	@Override
	public void onButtonSelected(CLabel tab) {
		// tab is the newly chosen tab while the editor still shows the previous one. For example,
		// choosing phoneTab makes storeIntoForm write the editor into Enabled2 and AutoWelcome2,
		// the computer fields, and refreshEditor then shows the phone fields.
		if (tab == null) return; 
		storeIntoForm(tab);
		refreshEditor(tab);
	}
	
	@Override
	public void initData() {
		afterSelectionChange();
	}

	/**
	 * 加载form
	 */
	@Override
	public void afterSelectionChange(){
		// The form is replaced wholesale for the selected language. Edits still in the editor are
		// lost unless beforeSelectionChange ran first, as both combo listeners ensure.
		autoResponseForm = autoResponseCtrl.getPcAutoResponse(getSelectedLanguage(), null);
		refreshEditor(getSelectedButton());
	}
	
	/**
	 * 从web端拉去最新数据
	 */
	@Override
	protected void onArrowClick(){
		hiccupShell.setProgressVisible(true);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("isDefault", true);
		params.put("languageType", getSelectedLanguage());
		// Only the tab selected when the reply arrives is patched. The other tab's values in
		// autoResponseForm stay as they were.
		autoResponseCtrl.requestAsync("pc_ar_detail", params, new KsCommCommandImpl(hiccupShell) {
			@Override
			public void onSuccess(Object p) {
				PcAutoResponseForm form = (PcAutoResponseForm) p;
				CLabel label = getSelectedButton();
				if(computerTab == label){
					autoResponseForm.setEnabled2(form.getEnabled2());
					autoResponseForm.setAutoWelcome2(form.getAutoWelcome2());
				} else if(phoneTab == label){
					autoResponseForm.setPhoneEnabled2(form.getPhoneEnabled2());
					autoResponseForm.setPhoneAutoWelcome2(form.getPhoneAutoWelcome2());
				}
				
				refreshEditor(label);
				refreshDialogState();
			}
		});
	}
	
	/**
	 * 按标签把form中的数据填入编辑器
	 */
	private void refreshEditor(CLabel tab){
		// Without a loaded form or a tab nothing is shown. A tab other than the two known ones
		// also leaves the editor unchanged.
		if(autoResponseForm == null || tab == null) return;
		updateDialogFilter(false);
		if(computerTab == tab){
			setFilterOn(KSUtil.isTrue(autoResponseForm.getEnabled2()));
			welcomeEditor.setContent(KSUtil.getString(autoResponseForm.getAutoWelcome2()));
		} else if(phoneTab == tab){
			setFilterOn(KSUtil.isTrue(autoResponseForm.getPhoneEnabled2()));
			welcomeEditor.setContent(KSUtil.getString(autoResponseForm.getPhoneAutoWelcome2()));
		}
	}

	@Override
	public void beforeSelectionChange(){
		// Unlike storeIntoForm, this writes into the fields of the tab that is currently selected,
		// because it runs while that tab is still the one on screen.
		if(autoResponseForm == null){
			return;
		}
		
		CLabel tab = getSelectedButton();
		if(computerTab == tab){
			autoResponseForm.setEnabled2(isFilterOn());
			autoResponseForm.setAutoWelcome2(KSUtil.getString(welcomeEditor.getContent()));
		} else if(phoneTab == tab){
			autoResponseForm.setPhoneEnabled2(isFilterOn());
			autoResponseForm.setPhoneAutoWelcome2(KSUtil.getString(welcomeEditor.getContent()));
		}
	}

	/**
	 * 切换标签前，把编辑器数据缓存到另一个标签对应的form字段中
	 */
	private void storeIntoForm(CLabel tab){
		if(autoResponseForm == null || tab == null){
			return;
		}

		if(computerTab == tab){
			autoResponseForm.setPhoneEnabled2(isFilterOn());
			autoResponseForm.setPhoneAutoWelcome2(KSUtil.getString(welcomeEditor.getContent()));
		} else if(phoneTab == tab){
			autoResponseForm.setEnabled2(isFilterOn());
			autoResponseForm.setAutoWelcome2(KSUtil.getString(welcomeEditor.getContent()));
		}
	}
	
	/**
	 * 保存数据到内存中， 并不作提交操作
	 */
	@Override
	public boolean saveOrUpate(){
		// Returns true without running getValidationError, so the byte limit is enforced only on
		// combo changes.
		beforeSelectionChange();
		return true;
	}

	@Override
	public String getValidationError() {
		// The limit is 4000 bytes as measured by byteLength, not 4000 characters. A null result
		// means valid, which the combo listeners take as leave to switch.
		int len = KSValidateDialog.byteLength(welcomeEditor.getContent());
		if (len > 4000) {
			return KSValidateDialog.tooLargeBytesMessage(this.title, 4000);
		}
		return null;
	}
}
