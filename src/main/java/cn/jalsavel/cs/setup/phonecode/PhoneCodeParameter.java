/*
 * Provides a popup for editing two phone-code settings of the code item currently selected in the
 * code shell: a naming strategy, chosen from three radio buttons with values 0 to 2, and a reply
 * option chosen from a combo. fillContent builds the widgets and ends with refreshTitle.
 * refreshTitle updates the navigation path and then runs initData, which loads the item's mobile
 * config and, when one exists, has reset copy its values into the widgets. saveOrUpate compares
 * the widgets with that config and sends an update only if something differs. When the update
 * command runs its callback, the new values are written back to the config and the popup closes.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePopup;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileCfgForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 生成代码-参数设置
 *
 */
public class PhoneCodeParameter extends GenerateCodePopup implements SetData{

	/**
	 * Holds the three naming-strategy radios; reset and saveOrUpate write and read them through
	 * frameUtil under the key "nameStrategy".
	 */
	private Composite strategyPanel;

	/**
	 * The selected index of this combo is what gets stored as respNoCs.
	 */
	private Combo respNoCombo;
	
	/**
	 * Set by initData; it stays null when no item or config is found, and saveOrUpate then returns
	 * false without saving.
	 */
	private Gc2MobileCfgForm mobileCfg;
	
	public PhoneCodeParameter(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(760, 560);
		shell.setText(Messages.code_parameterset);
	}
	
	@Override
	public void fillContent(Composite panel) {setCompactTitle(Messages.code_parameterset);
		languageSelectable = false;
		createTitleBar(panel);
		Composite mainPanel= new Composite(panel,SWT.NONE);
		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainPanel.setLayout(frameUtil.createGridLayout(3));
		
		Composite contentPanel= new Composite(mainPanel,SWT.NONE);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentPanel.setBackground(swtResources.getColor(R.color_blueef));
		contentPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout mainLayout = new GridLayout(1,false);
		mainLayout.marginLeft = 25;
		contentPanel.setLayout(mainLayout);
		
		 createSection(contentPanel, Messages.code_vnameway);
		 strategyPanel= new Composite(contentPanel,SWT.NONE);
		 strategyPanel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.FILL_HORIZONTAL|SWT.NONE));
		 GridLayout layout = new GridLayout(2,false);
		 layout.marginLeft = 23;
		 strategyPanel.setLayout(layout);
		 
         // Each radio is tagged with the shared name "nameStrategy" and its own integer value (0,
         // 1 or 2), which matches the map key used with frameUtil in reset and saveOrUpate.
         Button radio1 = projectGuiUtil.createButton(strategyPanel, SWT.RADIO,Messages.code_site,null);
         projectGuiUtil.createStyledText(strategyPanel, Messages.code_siteprompt);
         radio1.setData(KS.NAME, "nameStrategy");
		 radio1.setData(KS.VALUE, 0);
         
		 Button radio2 = projectGuiUtil.createButton(strategyPanel, SWT.RADIO,Messages.code_style,null);
		 projectGuiUtil.createStyledText(strategyPanel, Messages.code_styleprompt);
		 radio2.setData(KS.NAME, "nameStrategy");
		 radio2.setData(KS.VALUE, 1);
		 
		 Button radio3 = projectGuiUtil.createButton(strategyPanel, SWT.RADIO,Messages.code_sitestyle,null);
		 projectGuiUtil.createStyledText(strategyPanel, Messages.code_sitestyleprompt);
		 radio3.setData(KS.NAME, "nameStrategy");
		 radio3.setData(KS.VALUE, 2);
		
		 createSection(contentPanel, Messages.code_reclosureset);
		 createReclosureSection(contentPanel);
		
		// Must run last: it triggers initData and reset, which select entries in respNoCombo and
		// strategyPanel, so both must already exist.
		refreshTitle();
		
	}
	
	private Composite createSection(Composite parent,String labelName){
	     Composite composite = new Composite(parent, SWT.NONE);
	     GridLayout layout = frameUtil.createGridLayout(2);
	     layout.marginTop = 5;
	     composite.setLayout(layout);
	     composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
	     createSectionHeader(composite, labelName);
	     return composite;
	}
	
	@SuppressWarnings("restriction")
	private void createReclosureSection(Composite panel) {
		Composite mainPanel= new Composite(panel,SWT.NONE);
		mainPanel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.FILL_HORIZONTAL|SWT.NONE));
		GridLayout mainLayout= frameUtil.createGridLayout(2);
		mainLayout.marginLeft = 23;
		mainPanel.setLayout(mainLayout);
		
		projectGuiUtil.createLabel(mainPanel,SWT.NONE,Messages.code_reclosuresettitle);
		respNoCombo = projectGuiUtil.createCombo(mainPanel);
		LocalMemoryService memoryService =  LocalSourceCtrl.getInstance().getMemoryService();
		// The third option is added only when either of the two AF services reports blocked, so
		// the valid combo index range becomes 0 to 2 instead of 0 to 1.
		boolean isAF = memoryService.isVisitorBlocked(IncrementServices.AF_WISDOMROBOT.name()) || memoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTOTG.name());
		String[] items = isAF?new String[]{Messages.base_desc_messageonline,Messages.base_desc_freecall,Messages.base_desc_liberty} 
						: new String[]{Messages.base_desc_messageonline,Messages.base_desc_freecall};
		for(int i = 0;i<items.length;i++){
			PrintInfoUtil.print("item["+i+"]:"+items[i]);
			respNoCombo.add(items[i]);
			// Also stores each label on the combo under its index as a string key, for example key
			// "1" for the second label.
			respNoCombo.setData(i+"", items[i]);
		}
		respNoCombo.select(0);
		
	}
	
	/**
	 * Shows the selected code's name in the navigation path when available, but always reloads
	 * data afterwards, even when nothing is selected.
	 */
	public void refreshTitle() {
		Composite item = getCodeShell().getSelectedCodeItem();
		if( item != null ){
			Gc2BasicCfgForm basicCfg = (Gc2BasicCfgForm) item.getData("value");
			if( basicCfg != null ){
				updateNavigation(new String[]{basicCfg.getCodeName(),Messages.code_parameterset});
			}
		}
		initData();
	}
	
	@Override
	public void initData() {
		try {
			// Cleared first so that a failed lookup cannot leave an earlier item's config in place
			// for saveOrUpate.
			this.mobileCfg = null;
			Composite item = getCodeShell().getSelectedCodeItem();
			if( item == null ){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata,true);
				return;
			}
			Gc2BasicCfgForm basicCfg = (Gc2BasicCfgForm) item.getData("value");
			if( basicCfg == null ){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata,true);
				return;
			}
			this.mobileCfg  = basicCfg.getMobileCfg();
			if( this.mobileCfg != null ){
				reset();
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}
	
	@Override
	public void reset() {
		// Assumes mobileCfg is non-null; initData calls this only after checking that.
		Integer respNoCs = mobileCfg.getRespNoCs();
		// Out-of-range values fall back to the first option. Example: a stored 2 with only two
		// items (highest index 1) selects index 0.
		if( respNoCs == null || respNoCs < 0 || respNoCs > respNoCombo.getItemCount()-1 ){
			respNoCs = 0;
		}
		respNoCombo.select(respNoCs);
		
		Map<String,Object> valueMap = new HashMap<String,Object>();
		valueMap.put("nameStrategy", mobileCfg.getNameStrategy());
		frameUtil.setValues(strategyPanel, valueMap);
	}


	@Override
	public boolean saveOrUpate() {
		if( mobileCfg == null ){
			return false;
		}
		boolean canUpdate = false;
		Map<String,Object> valueMap = new HashMap<String,Object>();
		// Any difference from the stored value in either field marks the config for an update.
		int respNoCsI = this.respNoCombo.getSelectionIndex();
		if( !KSUtil.eq(respNoCsI, mobileCfg.getRespNoCs()) ){
			canUpdate = true;
		}
		valueMap.put("respNoCs", respNoCsI);
		
		// Adds "nameStrategy" from the radios to the same map, so the map then carries both
		// settings.
		frameUtil.getValues(strategyPanel, valueMap);
		if( !KSUtil.eq(valueMap.get("nameStrategy"), mobileCfg.getNameStrategy()) ){
			canUpdate = true;
		}
		if( canUpdate ){
			valueMap.put("codeId", mobileCfg.getCodeId());
			// The form is changed only inside this callback, so the in-memory config stays
			// unchanged until the update command calls execute.
			getCodeCtrl().updatePhoneCfg(valueMap, GcConstant.PhoneGCAction.paramSet, this, new KsCommCommandImpl(this) {
				@Override
				public void execute(Object object) {
					mobileCfg.setRespNoCs(NumberUtils.object2Integer(valueMap.get("respNoCs")));
					mobileCfg.setNameStrategy(NumberUtils.object2Integer(valueMap.get("nameStrategy")));
					mobileCfg.setPhoneUrl((String)valueMap.get("phoneUrl"));
					PhoneCodeParameter.this.close();
				}
			});
		}else{
			// Nothing changed, so the popup closes without sending a request.
			close();
		}
		// Returns true whenever a config is loaded, whether or not an update is sent.
		return true;
	}

	@Override
	public String getValidationError() {
		// No validation is done for this popup.
		return null;
	}
}
