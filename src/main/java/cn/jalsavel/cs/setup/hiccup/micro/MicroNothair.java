/*
 * Edits the Wx no-reply wait message, the wait time in minutes and the enable flag. buildFields
 * builds a four-column row of label, minutes field, unit label and filter image, with the message
 * box spanning the row below, then loads the form asynchronously. The enable state lives in
 * filterEnabled, set through the overridden setFilterOn2 and flipped by clicks on the filter
 * image. saveOrUpate copies the message, the parsed minutes and filterEnabled into the loaded
 * form, then asks KSMicroCtrl to refresh.
 */
package cn.jalsavel.cs.setup.hiccup.micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.weixin.WxPcAutoResponseForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MicroNothair extends PublicHiccup {

	private Text waitText;
	private Label filterLabel;
	private Text waitMinutesText;
	private WxPcAutoResponseForm waitForm;
	private boolean filterEnabled;

	public MicroNothair(Composite parent) {
	    super(parent, false, false);
	}
	
	@Override
	public void buildFields(Composite parent) {
		createTipPanel(parent, Messages.micro_nothair);
		// The layout has four columns: prompt label, minutes field, unit label and the filter
		// image pushed right by FILL_HORIZONTAL. The message box then spans all four.
		Composite control = new Composite(parent, SWT.NULL);
		GridLayout layout = frameUtil.createGridLayout(4);
		layout.marginLeft = 24;
		layout.marginRight = 33;
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 10;
		control.setLayout(layout);
		
		control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		projectGuiUtil.createLabel(control, SWT.NULL, Messages.micro_nothairtip).setLayoutData(new GridData());
		waitMinutesText = projectGuiUtil.createText(control, SWT.BORDER);
		// A digits listener with 3 is attached to the minutes field, and the field shows "10"
		// until the loaded form replaces it.
		SWTUtil.setTextDigitsListener(waitMinutesText, 3);
		waitMinutesText.setLayoutData(new GridData(30, -1));
		waitMinutesText.setText("10");
		waitMinutesText.setBackground(swtResources.getColor(R.color_white));

		projectGuiUtil.createLabel(control, SWT.NULL, Messages.micro_minute);
		
		filterLabel = projectGuiUtil.createLabel(control, SWT.RIGHT);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalSpan = 1;
		data.horizontalAlignment = SWT.RIGHT;
		filterLabel.setLayoutData(data);
		filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
		
		waitText = projectGuiUtil.createText(control, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalIndent = 10;
		data.horizontalSpan = 4;
		data.heightHint = 90;
		waitText.setBackground(swtResources.getColor(R.color_white));
		waitText.setLayoutData(data);
		// The message box is capped at 500 characters.
		waitText.setTextLimit(500);
		
		// The defaults arrow goes into the same grid, after the message box.
		createDefaultArrowButton(control);
		loadForm();
		bindModifyListener(parent);
		addFilterClickListener();
	}
	
	/**
	 * 加载数据
	 */
	private void loadForm(){
		if(autoResponseCtrl == null){
			autoResponseCtrl = MainCtrl.getInstance().getAutoResponseCtrl();
		}
		autoResponseCtrl.loadWxPcAutoResponse(new KsCommCommand() {
			@Override
			public void doException(Throwable t) {
				
			}
			
			@Override
			public void doCallback(Object p) {
				WxPcAutoResponseForm form = (WxPcAutoResponseForm) p;
				showForm(form);
			}
		});
	}
	
	@Override
	protected void onArrowClick(){
		autoResponseCtrl.loadWxDefaultResponse(new KsCommCommand() {
			@Override
			public void doException(Throwable t) {}
			
			@Override
			public void doCallback(Object p) {
				WxPcAutoResponseForm form = (WxPcAutoResponseForm) p;
				// Defaults fill the widgets only, and waitForm keeps the loaded form, which
				// receives them on the next save.
				showForm(form, false);
			}
		});
	}
	
	private void showForm(WxPcAutoResponseForm form){
		showForm(form, true);
	}

	private void showForm(WxPcAutoResponseForm form, boolean isFirst){
		if(isFirst){
			waitForm = form;
		}
		waitText.setText(KSUtil.getString(form.getWaitRespose()));
		waitMinutesText.setText(KSUtil.getString(form.getWaitTime()));
		setFilterOn2(KSUtil.getBoolean(form.getEnabledWait()));
	}

	@Override
	public boolean saveOrUpate() {
		if(waitForm == null){
			return false;
		}
		waitForm.setWaitRespose(waitText.getText().trim());
		// The minutes text is trimmed before conversion, so " 15 " is stored as the value of "15"
		// from getInteger.
		waitForm.setWaitTime(KSUtil.getInteger(waitMinutesText.getText().trim()));
		// filterEnabled is read directly because setFilterOn2 is overridden here to store into
		// this field without calling the inherited one.
		waitForm.setEnabledWait(filterEnabled);
		KSMicroCtrl.getInstance().refreshAutoResponse();
		return true;
	}
	
	private void addFilterClickListener(){
		MouseClickListener listener = new MouseClickListener() {
			public void mouseDown(MouseEvent e) {
				// On press, the label shows a pressed image chosen by the current state, before
				// the click flips it.
				Label label = (Label)e.widget;
				if(filterEnabled){  
					label.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filterDown));
				} else {  
					label.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_down));
				}
			}
			@Override
			public void mouseClick(MouseEvent e) {
				Label label = (Label)e.widget;
				// Enabled toggles to gray and disabled toggles to the filter image, matching what
				// setFilterOn2 shows for the new value.
				if(filterEnabled){
					// The image goes to the opposite state before the flag flips. An enabled page
					// turns gray and a disabled one shows the filter image, which matches
					// setApplyEnabled.
					label.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_gray));
				} else {
					label.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filter));
				}

				filterEnabled = !filterEnabled;
				
				// Runs after the flip so the dialog reads the new state.
				refreshDialogState();
			}
		};
		filterLabel.addMouseListener(listener);
	}

	@Override
	protected void createPanelContent(Composite parent) {}

	@Override
	protected void setFilterOn2(boolean enabled){
		// filterLabel is null until buildFields creates it. The flag is still recorded, so a later
		// build doesn't lose it.
		if(filterLabel != null){
			if(enabled){
				filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
			} else {
				filterLabel.setImage(swtResources.getImage(R.hiccup_gray));
			}
		}
		filterEnabled = enabled;
	}

	/**
	 * Left empty, so title and useSubPanel keep whatever values the superclass gives them.
	 */
	@Override
	public void buildContent() {}
}
