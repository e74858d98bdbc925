/*
 * Builds the invitation-settings dialog for the code item selected in the code shell, then loads,
 * edits and saves that item's invite properties. fillContent lays out a scrollable settings panel
 * on the left and a column of preview links on the right, and finishes by calling loadFormData.
 * Each input control carries setData("name", ...) with a Gc2BasicCfgForm property name, and radio
 * buttons also carry "value", so frameUtil can fill the controls from the form and collect them
 * back. Edits go into codeForm, a copy of the stored form. saveOrUpate compares the copy's "inv"
 * properties with the stored form and either just closes or sends them through updateInviteSet,
 * copying them onto the stored form once that call succeeds.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenerateCodeInviteSet extends GenerateCodePopup implements SetData {

		
	/**
	 * Root panel scanned by both fillControls and collectFormData, so only controls placed inside
	 * it are loaded and saved; the right-hand preview column is not.
	 */
	private Composite settingsComposite;
	private CDateTime startTimePicker;
	/**
	 * Working copy of the selected item's form that the controls edit; it is the stored form
	 * itself when cloning fails.
	 */
	private Gc2BasicCfgForm codeForm;
	/**
	 * Stored form, or a fresh empty one when nothing is selected; set in saveOrUpate and read
	 * later by the success callback.
	 */
	private Gc2BasicCfgForm originalForm;

	public GenerateCodeInviteSet(Shell shell) {
		super(shell);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.bar_invitedset);
		// Fixed dialog size of 780 by 560 pixels.
		shell.setSize(780, 560);
	}

	@Override
	public void fillContent(Composite parent) {
		// The language selector is switched off before createTitleBar runs.
		setCompactTitle(Messages.bar_invitedset);
		languageSelectable = false;
		createTitleBar(parent);

		Composite contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentComposite.setBackgroundImage(swtResources.getImage(R.invite_style));
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		// Three columns hold the left settings area, a 1-pixel separator and the 240-pixel right
		// column, in that order.
		contentComposite.setLayout(frameUtil.createGridLayout(3));

		Composite leftComposite = new Composite(contentComposite, SWT.NONE);
		leftComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftComposite.setLayout(new FillLayout());

		KSScrollComposite scrollComposite = new KSScrollComposite(leftComposite, false, SWT.V_SCROLL);
		Composite settingPanel = scrollComposite.getContent();
		settingPanel.setBackground(swtResources.getColor(R.color_grayf8));
		settingPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout settingLayout = new GridLayout(2, false);
		settingLayout.marginLeft = 25;
		settingPanel.setLayout(settingLayout);
		// Kept so initData and saveOrUpate reach the same control tree.
		this.settingsComposite = settingPanel;

		// Sections are added in pairs of header and body, so their order here is their order on
		// screen.
		createSectionHeader(settingPanel, Messages.code_perodotrabalho);
		createAutoInviteOptions(settingPanel);
		createSectionHeader(settingPanel, Messages.code_invitepopup);
		createPopupOptions(settingPanel);
		createSectionHeader(settingPanel, Messages.code_invitetime);
		createDisplayOptions(settingPanel);
		createSectionHeader(settingPanel, Messages.code_diloguemodel);
		createDialogueModeOptions(settingPanel);

		GridData separatorLayoutData = new GridData(GridData.FILL_VERTICAL);
		separatorLayoutData.widthHint = 1;
		projectGuiUtil.createLabel(contentComposite).setLayoutData(separatorLayoutData);

		Composite rightComposite = new Composite(contentComposite, SWT.NONE);
		GridData rightLayoutData = new GridData(GridData.FILL_VERTICAL);
		rightLayoutData.widthHint = 240;
		rightComposite.setLayoutData(rightLayoutData);
		rightComposite.setLayout(frameUtil.createGridLayout(1));
		rightComposite.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		rightComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		createInviteSections(rightComposite);
		// Runs after every control exists, so the later fill can find each named control.
		loadFormData();
	}
	
	
	/**
	 * Right column: a title strip drawn from an image, then two invite option blocks split by a
	 * divider image, each linked to its own preview key.
	 */
	private void createInviteSections(Composite parent) {
		Composite sectionComposite = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		sectionComposite.setLayoutData(layoutData);
		sectionComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		sectionComposite.setLayoutData(layoutData);

		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 15;
		sectionComposite.setLayout(layout);

		Composite titleComposite = new Composite(sectionComposite, SWT.NONE);
		GridData titleLayoutData = new GridData();
		Image titleImage = swtResources.getImage(R.industrial_hishu);
		// The strip is sized exactly to the title image so the image fills it without stretching.
		titleLayoutData.widthHint = titleImage.getBounds().width;
		titleLayoutData.heightHint = titleImage.getBounds().height;
		titleComposite.setLayoutData(titleLayoutData);

		// The region is built from the title image and applied to the strip before the image
		// becomes its background; the local region is then disposed.
		Region titleRegion = KSUtil.getRegion(titleImage);
		titleComposite.setRegion(titleRegion);
		titleRegion.dispose();
		titleComposite.setBackgroundImage(titleImage);
		titleComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		GridLayout titleLayout = frameUtil.createGridLayout(1);
		titleLayout.marginLeft = 10;
		titleComposite.setLayout(titleLayout);

		CLabel titleLabel = projectGuiUtil.createCLabel(titleComposite, SWT.NONE, Messages.code_rebecochishu);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		titleLabel.setForeground(swtResources.getColor(R.color_white));
		titleLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));

		// The first block previews GC_INVITESET and the second, below the divider, previews
		// GC_AUTOINVITE.
		createInviteOption(parent, Messages.code_inviteset_tips, Messages.code_inviteset_remark,  PreviewKeys.GC_INVITESET.toString());

		Label separatorLabel = projectGuiUtil.createLabel(parent);
		separatorLabel.setImage(swtResources.getImage(R.industrial_splitline));
		separatorLabel.setLayoutData(new GridData(GridData.CENTER, SWT.TOP, true, false));

		createInviteOption(parent, Messages.code_inviteset_tips2, Messages.code_inviteset_remark2,  PreviewKeys.GC_AUTOINVITE.toString());
	}


	/**
	 * One option block: a bold title with an icon, a wrapped remark text, and a right-aligned link
	 * label whose click opens the preview for modeKey.
	 */
	private void createInviteOption(Composite parent, String tip, String remark, String modeKey) {
		Composite optionComposite = new Composite(parent, SWT.NONE);
		optionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 8;
		layout.marginRight = 20;
		layout.marginBottom = 5;
		optionComposite.setLayout(layout);
		optionComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		CLabel titleLabel = projectGuiUtil.createCLabel(optionComposite, tip, R.industrial_place);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		titleLabel.setForeground(swtResources.getColor(R.color_blue0));

		projectGuiUtil.createStyledText(optionComposite, remark, 23, 1);

		CLabel goLabel = projectGuiUtil.createCLabelLink(optionComposite, SWT.RIGHT, Messages.code_invitedesin,
				R.industrial_click);
		goLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		goLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent event) {
				// modeKey is captured by the listener, so each link keeps the key it was built
				// with, and the code shell is passed to openPreview.
				MainCtrl.getInstance().openPreview(modeKey, getCodeShell());
			}
		});
	}
	
	
	/**
	 * Both radios are named invDirChatModel and differ only in their "value" data, 0 for direct
	 * and 1 for force, so together they stand for one property.
	 */
	private void createDialogueModeOptions(Composite parent) {
		Composite modeComposite = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		modeComposite.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 0;
		layout.marginLeft = 20;
		modeComposite.setLayout(layout);

		Button directModeButton = createModeButton(modeComposite, Messages.code_modeldirect, Messages.code_modeldirectti);
		directModeButton.setData("name", "invDirChatModel");
		directModeButton.setData("value", 0);

		Button forceModeButton = createModeButton(modeComposite, Messages.code_modelforce, Messages.code_modelforceti);
		forceModeButton.setData("name", "invDirChatModel");
		forceModeButton.setData("value", 1);
	}

	
	
	private void createPopupOptions(Composite parent) {
		Composite intervalComposite = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		intervalComposite.setLayoutData(layoutData);
		// Four columns match the four cells createCountField adds per row: label, text field, unit
		// label and description.
		GridLayout layout = new GridLayout(4, false);
		layout.marginLeft = 20;
		intervalComposite.setLayout(layout);

		Text autoHideText = createIntervalField(intervalComposite, Messages.code_autohide, Messages.code_autohideti);
		autoHideText.setData("name", "invAutoHideTime");

		Text repeatPopupText = createIntervalField(intervalComposite, Messages.code_repeatpopup, Messages.code_repeatpopupti);
		repeatPopupText.setData("name", "invShowInviteIntervalTime");

		Text popupDegreeText = createCountField(intervalComposite, Messages.code_popupdegre, Messages.code_popupdegreti,
				Messages.base_lemon);
		// Unlike the two rows above it, this row's unit label comes from Messages.base_lemon
		// instead of the seconds label.
		popupDegreeText.setData("name", "invShowInviteIntervalCount");
	}


	/**
	 * In the one-column layout used here, each description label goes on its own row right below
	 * its radio button.
	 */
	private Button createModeButton(Composite parent, String title, String description) {
		Button modeButton = projectGuiUtil.createButton(parent, SWT.RADIO, title, null);
		projectGuiUtil.createLabel(parent, SWT.NONE, description);
		return modeButton;
	}

	
	/**
	 * Four checkboxes, each bound by name to one invite property.
	 */
	private void createDisplayOptions(Composite parent) {
		Composite displayComposite = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		displayComposite.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 25;
		displayComposite.setLayout(layout);

		Button hideFloatButton = projectGuiUtil.createButton(displayComposite, SWT.CHECK, Messages.code_popupleak, null);
		hideFloatButton.setData("name", "invShowInviteHideFloat");

		Button maskContentButton = projectGuiUtil.createButton(displayComposite, SWT.CHECK, Messages.code_bargruondgray, null);
		maskContentButton.setData("name", "invShowInviteMaskWebContent");
		
		Button disableWhenOfflineButton = projectGuiUtil.createButton(displayComposite, SWT.CHECK, Messages.code_serviceline, null);
		disableWhenOfflineButton.setData("name", "invDisabledWhenCsOff");
		
		Button disabledWhenDialogedButton = projectGuiUtil.createButton(displayComposite, SWT.CHECK, Messages.code_diloguepass, null);
		disabledWhenDialogedButton.setData("name", "invDisabledWhenDialoged");
		
	}

	
	/**
	 * A count field whose unit label is Messages.base_second.
	 */
	private Text createIntervalField(Composite parent, String labelTitle, String suffixTitle) {
		return createCountField(parent, labelTitle, suffixTitle, Messages.base_second);
	}
	
	
	/**
	 * Adds three cells, or four when suffixTitle is not null; a caller passing null needs a
	 * three-column layout, as the popup-delay row does.
	 */
	private Text createCountField(Composite parent, String labelTitle, String suffixTitle, String countSuffixTitle) {
		projectGuiUtil.createLabel(parent, SWT.NONE, labelTitle);

		// The field takes at most 5 characters, and SWTUtil.setTextDigitsListener is given the
		// same limit of 5.
		Text textField = projectGuiUtil.createText(parent, SWT.BORDER, 5, null);
		SWTUtil.setTextDigitsListener(textField, 5);
		// Width hint 35 pixels; -1 is SWT.DEFAULT, so the height stays at its preferred value.
		textField.setLayoutData(new GridData(35, -1));
		textField.setBackground(swtResources.getColor(R.color_white));

		projectGuiUtil.createLabel(parent, SWT.NONE, countSuffixTitle);

		if (suffixTitle != null) {
			projectGuiUtil.createLabel(parent, SWT.NONE, suffixTitle);
		}

		return textField;
	}
	

	private void createSpacer(Composite parent) {
		Label spacerLabel = projectGuiUtil.createLabel(parent);
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.heightHint = 5;
		spacerLabel.setLayoutData(layoutData);
	}
	
	/**
	 * Builds the working-period section in three rows: the invite type radios, the popup delay
	 * field, and the daily start and end time pickers.
	 */
	private void createAutoInviteOptions(Composite parent) {
		Composite autoInviteGroup = new Composite(parent, SWT.NONE);
		GridData groupLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		groupLayoutData.horizontalSpan = 2;
		autoInviteGroup.setLayoutData(groupLayoutData);
		GridLayout groupLayout = frameUtil.createGridLayout(4);
		groupLayout.marginLeft = 25;
		autoInviteGroup.setLayout(groupLayout);
		
		projectGuiUtil.createLabel(autoInviteGroup, 0, Messages.code_perodotramodel+"：");
		
		Button automaticInviteButton = projectGuiUtil.createButton(autoInviteGroup,  SWT.NO_FOCUS|SWT.RADIO, Messages.code_autoinvite, null);
		// Both type radios share the name invAutoInviteType, with values 0 for automatic invite
		// and 1 for automatic dialogue.
		automaticInviteButton.setData("name", "invAutoInviteType");
		automaticInviteButton.setData("value", 0);
		
		Button automaticDialogueButton = projectGuiUtil.createButton(autoInviteGroup,  SWT.NO_FOCUS|SWT.RADIO, Messages.code_autodialogue, null);
		automaticDialogueButton.setData("name", "invAutoInviteType");
		automaticDialogueButton.setData("value", 1);
		
		// Automatic dialogue is enabled only when checkPurchased returns true for the
		// AF_OC_DIAFORCE increment service.
		automaticDialogueButton.setEnabled(checkPurchased(autoInviteGroup, Messages.code_autodialogue, IncrementServices.AF_OC_DIAFORCE.name()));

		Composite delayComposite = new Composite(parent, SWT.NONE);
		GridData delayLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		delayLayoutData.horizontalSpan = 2;
		delayComposite.setLayoutData(delayLayoutData);
		// Three columns, because this delay field passes a null suffix and so adds no description
		// cell.
		GridLayout delayLayout = new GridLayout(3, false);
		delayLayout.marginLeft = 20;
		delayComposite.setLayout(delayLayout);
				
		Text popupDelayText = createIntervalField(delayComposite, Messages.code_popuptime, null);
		popupDelayText.setData("name", "invAutoInviteTime");

		Composite timeComposite = new Composite(parent, SWT.NONE);
		GridData timeLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		timeLayoutData.horizontalSpan = 2;
		timeComposite.setLayoutData(timeLayoutData);
		GridLayout timeLayout = frameUtil.createGridLayout(4);
		timeLayout.marginTop = 0;
		timeLayout.marginLeft = 25;
		timeComposite.setLayout(timeLayout);
		
		projectGuiUtil.createRightLabel(timeComposite, Messages.code_perodotrtims+"："); 
		// The pickers start at 00:00:00 and 23:59:59, a whole day, and later hold whatever
		// fillControls loads into them.
		startTimePicker = projectGuiUtil.createTimes(timeComposite, "00:00:00");
		startTimePicker.setData("name", "invStartTime");  
		
		projectGuiUtil.createLabel(timeComposite,0, Messages.base_to); 

		CDateTime endTimePicker = projectGuiUtil.createTimes(timeComposite, "23:59:59");
		endTimePicker.setData("name", "invEndTime");  
		
	}
	
	/**
	 * Picks the form stored under "value" on the selected code item and edits a BeanUtils clone of
	 * it. If the clone throws, the stored object is used directly, and saveOrUpate then treats
	 * every invite property as changed. An item with no form closes the dialog. initData is still
	 * called in every case, including when nothing is selected and codeForm stays null.
	 */
	public void loadFormData(){
		Composite codeComposite = getCodeShell().getSelectedCodeItem();
		if(codeComposite!=null){
			Gc2BasicCfgForm codeForm = (Gc2BasicCfgForm) codeComposite.getData("value");
			if(codeForm!=null){
				try {
					this.codeForm = (Gc2BasicCfgForm) BeanUtils.cloneBean(codeForm);
				} catch (Exception e) {
					this.codeForm = codeForm;
				}
				// The navigation path shows the code's name followed by the dialog title.
				updateNavigation(new String[]{this.codeForm.getCodeName(), Messages.bar_invitedset});
			}else{
				this.close();
			}
		}
		initData();
	}
	
	@Override
	public String getValidationError() {
		// Always returns null, so this dialog itself reports no validation error.
		return null;
	}
	
	@Override
	public void initData() {
		// asyncExec queues the fill on the UI thread, and codeForm is read when the runnable runs,
		// not when it is queued.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The form is turned into a map by KSUtil.setBean2Map and handed to fillControls
				// with the settings panel.
				ResourceUiInterface.frameUtil.fillControls(settingsComposite, KSUtil.setBean2Map(codeForm));
			}
		});
	}

	@Override
	public void reset() {
	}

	
	@SuppressWarnings({ "rawtypes", "unchecked"})
	@Override
	public boolean saveOrUpate() {
		// Collected values are keyed by each control's "name" data, for example "invAutoHideTime".
		HashMap<String, Object> formDataMap = new HashMap<String, Object>();
		frameUtil.collectFormData(settingsComposite, formDataMap);
		
		// Writes the collected values into the working copy before anything is compared.
		SWTUtil.map2Bean(formDataMap, codeForm);
		
		Composite codeComposite = getCodeShell().getSelectedCodeItem();
		// With no selected item the edits are compared against a new, empty form.
		if(codeComposite==null){
			originalForm = new Gc2BasicCfgForm();
		}else{
			originalForm = (Gc2BasicCfgForm) codeComposite.getData("value");
		}
		// A selected item that holds no form stops the save with nothing sent.
		if(originalForm==null){
			return false;
		}
		
		
		// Without a clone there is nothing to compare against, so every invite property is submitted.
		boolean modified = (originalForm == codeForm);

		// Empty argument array for calling the no-argument getters by reflection.
		Object[] params = new Object[0];
		final List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();
		PropertyUtilsBean propertyUtilsBean = BeanUtilsBean.getInstance().getPropertyUtils();
		PropertyDescriptor[] descriptors = propertyUtilsBean.getPropertyDescriptors(Gc2BasicCfgForm.class);

		Map<String, Object> saveData = new HashMap<String, Object>();

		// collect every invite property and check whether the edited copy differs from the stored form
		for (PropertyDescriptor propertyDescriptor : descriptors) {
			// Only names beginning with "inv" are kept, for example invAutoHideTime and
			// invStartTime, so fields such as the code name are neither compared nor sent.
			if (propertyDescriptor.getName().startsWith("inv")) {
				properties.add(propertyDescriptor);

				Object haoma = null;
				Method readMethod = propertyDescriptor.getReadMethod();
				try {
					haoma = readMethod.invoke(codeForm, params);
					// Once one difference is found, comparing stops, but every invite value is
					// still read into saveData.
					if (!modified) {
						modified = !KSUtil.eq(readMethod.invoke(originalForm, params), haoma);
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				// If a getter throws, haoma stays null, so that property is sent as null.
				saveData.put(propertyDescriptor.getName(), haoma);
			}
		}

		if(!modified) {
			// Nothing changed, so the dialog closes without a request.
			close();
		} else {
			// The request carries the inviteSet action and the code id next to the invite
			// properties.
			saveData.put("action", GcConstant.GcBaseAction.inviteSet.toString());
			saveData.put("codeId", codeForm.getCodeId());
			getCodeCtrl().updateInviteSet(saveData,
					new KsCommCommandImpl(this) {
						@Override
						public void onSuccess(Object model) {
							// Values are copied back only when the two forms are different
							// objects; when they are the same object the stored form already holds
							// the edits. The stored form therefore changes only after the server
							// call succeeds.
							if (originalForm != codeForm) {
								for (PropertyDescriptor propertyDescriptor : properties) {
									try {
										Method readMethod = propertyDescriptor.getReadMethod();
										Method writeMethod = propertyDescriptor.getWriteMethod();
										Object value = readMethod.invoke(codeForm, params);
										PrintInfoUtil.print(propertyDescriptor.getName() + ":" + value);
										// A setter that throws is printed and skipped, leaving
										// that property unchanged on the stored form while the
										// others are still copied.
										writeMethod.invoke(originalForm, value);
									} catch (Exception e) {
										PrintInfoUtil.print(e);
									}
								}
							}
							GenerateCodeInviteSet.this.close();
						}
					});
		}

		// Returns false on every path; the dialog is closed by close() above or by the success
		// callback, not by the caller.
		return false;
			
	}
	
}
