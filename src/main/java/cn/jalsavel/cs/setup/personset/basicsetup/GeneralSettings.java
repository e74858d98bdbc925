/*
 * Builds the general settings page: start-up check boxes, a language choice and an exit choice,
 * each group under a heading drawn by addSection. Each control gets a "name" data entry, and the
 * radio buttons also get a "value" entry. initData fills the controls inside contentComposite from
 * personSetCtrl.getGeneralConfig, and saveOrUpate collects them back from that same composite and
 * applies them. createGridLayout is overridden so layouts on this page get fixed margins and a
 * chosen vertical spacing.
 */
package cn.jalsavel.cs.setup.personset.basicsetup;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.SetDataBaseImpl;
import cn.jalsavel.cs.setup.SetDialog;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class GeneralSettings extends SetDataBaseImpl{

	/**
	 * Parent of every form control on this page; it is the composite that initData fills and
	 * saveOrUpate reads.
	 */
	private Composite contentComposite;
	
	public GeneralSettings(Composite parent) {
		super(parent);
	}

	@Override
	public void buildContent() {
		// No page title is set; the sections below carry their own headings.
		title = null;
	}

	@Override
	public void buildFields(Composite parent) {
		contentComposite = new Composite(parent, SWT.NONE);
		// Traced through the override, this gives marginTop 0, marginBottom 10, verticalSpacing 10
		// and marginLeft 25; the next line then changes marginLeft to 15.
		GridLayout gridLayout = createGridLayout(1,0,10);
		gridLayout.marginLeft=15;
		contentComposite.setLayout(gridLayout);
		
		addSection(Messages.bar_gspanent);
		
		Composite startComposite = new Composite(contentComposite, SWT.NONE);
		startComposite.setLayout(createGridLayout(1,0,3));
		Button startButton1= projectGuiUtil.createButton(startComposite,SWT.CHECK, Messages.bar_start,null);
		setButtonName(startButton1,"AUTORUN");
		
		Button startButton2 = projectGuiUtil.createButton(startComposite,SWT.CHECK, Messages.bar_autologin,null);
		setButtonName(startButton2,"AUTOLOGIN");
		
		// The third start-up box is created only when the memory service reports AF_OC_KSZX, so
		// the group holds three or four check boxes.
		boolean isHaveService = LocalSourceCtrl.getInstance().getMemoryService().hasService(IncrementServices.AF_OC_KSZX.name());
		if(isHaveService){
			Button startButton3 = projectGuiUtil.createButton(startComposite,SWT.CHECK, Messages.bar_autokszx,null);
			setButtonName(startButton3,"a_mw_e");
		}
		
		Button startButton4 = projectGuiUtil.createButton(startComposite,SWT.CHECK, Messages.bar_myconfig,null);
		setButtonName(startButton4,"myconfig");
		
		addSection(Messages.bar_systemlanguage);
		
		Composite languageComposite = new Composite(contentComposite, SWT.NONE);
		languageComposite.setLayout(createGridLayout(3,0,3));
		projectGuiUtil.createLabel(languageComposite,SWT.NONE,Messages.bar_language);
		
		// The two LANGUAGE radio buttons share one name and differ only in their LanguageType
		// value. The CHINESE one is selected until initData fills the form.
		Button languageButton1= projectGuiUtil.createButton(languageComposite,SWT.RADIO, Messages.language_zh_cn,null);
		languageButton1.setSelection(true);
		setButtonName(languageButton1,"LANGUAGE");
		setButtonValue(languageButton1,LanguageType.CHINESE.getValue());
		
		Button languageButton2 = projectGuiUtil.createButton(languageComposite,SWT.RADIO, Messages.language_zh_tw,null);
		setButtonName(languageButton2,"LANGUAGE");
		setButtonValue(languageButton2,LanguageType.CHINESETRADITIONAL.getValue());
		
		Label languageTitle = projectGuiUtil.createLabel(languageComposite,SWT.NONE,Messages.bar_languagetitle);
		GridData gridData = new GridData();
		// Spanning all three columns puts this hint on its own row, under the label and the two
		// radio buttons.
		gridData.horizontalSpan =3;
		languageTitle.setLayoutData(gridData);
		languageTitle.setForeground(swtResources.getColor(R.color_gray72));
		
		addSection(Messages.bar_colse);
		
		Composite exitComposite = new Composite(contentComposite, SWT.NONE);
		exitComposite.setLayout(createGridLayout(1,0,3));
		// languageComposite gets its own GridData with the same horizontalSpan 3 as
		// languageTitle.
		GridData languageData = new GridData();
		languageData.horizontalSpan =3;
		languageComposite.setLayoutData(languageData);
		
		Button exitButton1= projectGuiUtil.createButton(exitComposite,SWT.RADIO, Messages.bar_noexit,null);
		exitButton1.setText(Messages.bar_noexit);
		setButtonName(exitButton1,"EXIT");
		// The EXIT radio buttons carry Boolean values: false for the bar_noexit choice and true
		// for bar_exit.
		setButtonValue(exitButton1,false);
		
		Button exitButton2 = projectGuiUtil.createButton(exitComposite,SWT.RADIO, Messages.bar_exit,null);
		exitButton2.setText(Messages.bar_exit);
		setButtonName(exitButton2,"EXIT");
		setButtonValue(exitButton2,true);
		
		// Runs after every control is in place under contentComposite.
		bindModifyListener(contentComposite);
	}
	
	/**
	 * 添加分组标题
	 */
	private void addSection(String title){
		// Each heading is a full-width two-column row, the title label and a line image, with 10
		// pixels of space above it.
		Composite composite = new Composite(contentComposite, SWT.NONE);
		GridLayout compositeLayout = frameUtil.newGridLayout(2);
		compositeLayout.marginTop=10;
		composite.setLayout(compositeLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGuiUtil.createLabel(composite,SWT.NONE,title);
		Label label = projectGuiUtil.createLabel(composite,1);
		label.setImage(swtResources.getImage(R.person_line));
	}
	
	/**
	 * 设置间距
	 */
	@Override
	public GridLayout createGridLayout(int numColumns) {
		// Every one-argument call on this page gets zero top margin and zero vertical spacing,
		// plus the fixed margins set below.
		return createGridLayout(numColumns,0,0);
	}
	
	public GridLayout createGridLayout(int numColumns,int marginHeight,int verticalSpacing) {
		// This calls super rather than the one-argument method here, which calls back into this
		// method and would recurse without end. marginHeight sets only marginTop, while the bottom
		// margin is always 10 and the left margin always 25.
		GridLayout gridLayout = super.createGridLayout(numColumns);
		gridLayout.marginTop=marginHeight;
		gridLayout.marginBottom=10;
		gridLayout.verticalSpacing=verticalSpacing;
		gridLayout.marginLeft=25;
		return gridLayout;
	}
	
	private void setButtonName(Button button,String value){
		// instanceof is false for null, so a null button is skipped.
		if(button instanceof Button){
			button.setData("name", value);
		}
	}
	
	private void setButtonValue(Control control,Object value){
		// Null or disposed controls are skipped, so setData is never called on them.
		if(control == null || control.isDisposed())return;
		control.setData("value", value);
	}

	@Override
	public void initData() {
		SetDialog setDialog = (SetDialog) getParentFrame();
		// setLoading(false) comes before the fill and setLoading(true) after it; keep fillControls
		// between the two calls.
		setDialog.setLoading(false);
		Map form = personSetCtrl.getGeneralConfig();
		frameUtil.fillControls(contentComposite, form);
		setDialog.setLoading(true);
	}

	@Override
	public boolean saveOrUpate() {
		HashMap values = new HashMap<>();
		frameUtil.collectFormData(contentComposite, values);
		personSetCtrl.applyGeneralConfig(contentComposite.getShell(), values);
		// Always reports success; the collected values go to applyGeneralConfig together with the
		// page's shell.
		return true;
	}
 
}
