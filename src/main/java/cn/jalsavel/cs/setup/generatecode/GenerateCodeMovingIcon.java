/*
 * Builds and drives the dialog that edits one generated code's floating icon settings for each
 * language: a left form (position, float mode, icon type, close button, icon images, contacts) and
 * a right preview area. Once the widgets exist, bindListeners wires the clicks and calls initData,
 * which takes the float-icon forms from the controller cache or loads them in a background Job,
 * then hands them to fillIconList. fillIconList stores one form per language on the language
 * combo, and reset copies the selected language's form into the widgets. currentForm is the bean
 * on screen: switching language or saving first writes the widgets back into it, and saveOrUpate
 * sends every stored form to the controller.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.chatwindow.ChatFreefone2015;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2FloatIconForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Popup for one code item that keeps a Gc2FloatIconForm per language in the language combo's data
 * and shows one of them at a time in the form panel.
 */
public class GenerateCodeMovingIcon extends GenerateCodePopup implements SetData{

	public GenerateCodeMovingIcon(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_movingicon);
		shell.setSize(800, 600);
		languageSelectable = true;
	}

	@Override
	public void fillContent(Composite parent) {
		setCompactTitle(Messages.code_movingicon);
		okCancelMode = true;
		createTitleBar(parent);

		Composite frame = new Composite(parent,SWT.NONE);
		frame.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: the 540-pixel form, a 1-pixel label used as a divider, and the preview
		// panel, which takes the remaining width.
		frame.setLayout(frameUtil.createGridLayout(3));
		//表单容器
		formPanel = new Composite(frame, SWT.NONE);
		GridData formPanelGridData = new GridData(GridData.FILL_VERTICAL);
		formPanelGridData.widthHint = 540;
		formPanel.setLayoutData(formPanelGridData);
		formPanel.setLayout(frameUtil.createGridLayout(1));
		createIconSettings(formPanel);

		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 1;
		projectGuiUtil.createLabel(frame).setLayoutData(gridData);

		Composite rightPanel = new Composite(frame, SWT.NONE);
		rightPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginBottom = 15;
		rightPanel.setLayout(gridLayout);
		createPreviewArea2(rightPanel);

		// Runs last because it attaches listeners to phoneLink and advancedIconPanel and ends with
		// initData, which fills the widgets built above.
		bindListeners();
	}


	/**
	 * phoneLink stays null when the visitor lacks the RE_MCCHATWINSET privilege, so code that uses
	 * it checks for null first.
	 */
	private Label phoneLink,iconTypeLabel;
	/**
	 * Containers kept so updateIconTypeVisibility, reset and the float-type listener can show or
	 * hide them; advancedIconPanel and buyPanel come from the preview side, and buyPanel is set
	 * only when the buy prompt is built.
	 */
	private Composite formPanel,onlineIconPanel,offlineIconPanel,movingIconPanel,flexIconPanel,
			contactPanel,advancedIconPanel,closeButtonPanel,buyPanel;
	/**
	 * Parent of the close-button section header, hidden together with the close-button row for the
	 * advanced icon type.
	 */
	private Control closeButtonControl;
	/**
	 * Preview label of the online icon row, which receives the synthetic mouse-down in
	 * updateIconTypeVisibility.
	 */
	private CLabel previewLabel;

	/** 图标设置*/
	private void createIconSettings(Composite parent){

		// Two-column panel: each row lays out as a label plus a control, and wider pieces span
		// both columns.
		final Composite iconPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		iconPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		iconPanel.setBackground(swtResources.getColor(R.color_blueef));
		iconPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout iconPanelLayout = new GridLayout(2, false);
		iconPanelLayout.marginLeft = 25;
		iconPanelLayout.marginTop = 10;
		iconPanel.setLayout(iconPanelLayout);

		//位置设置
		createSectionHeader(iconPanel, Messages.code_setphotoplace);

		// createDistanceRow returns the alignment combo at index 0 and its distance text at index
		// 1; templateCombo holds the horizontal combo so that reset can fire its Selection
		// listeners.
		Control[] hAlignControls = createDistanceRow(iconPanel, Messages.code_leveldirection);
		templateCombo = (Combo)hAlignControls[0];
		// The name tags are the keys frameUtil reads and writes form values by, and they match
		// Gc2FloatIconForm properties such as hAlign, hasCloseBt and iconType.
		templateCombo.setData("name","hAlign");
		templateCombo.add(Messages.code_align_left);
		templateCombo.add(Messages.code_align_center);
		templateCombo.add(Messages.code_align_right);

		// Each item index string maps to its Integer value: the key is built before the
		// post-increment, so the three calls store "0"->0, "1"->1 and "2"->2.
		int indexH = 0;
		templateCombo.setData(indexH+"",indexH++);
		templateCombo.setData(indexH+"",indexH++);
		templateCombo.setData(indexH+"",indexH++);

		// Links the combo to its distance text; reset later fires this combo's Selection listeners
		// after it loads values.
		bindComboToText(templateCombo, (Text)hAlignControls[1]);
		hAlignControls[1].setData("name","hSize");

		Control[] vAlignControls = createDistanceRow(iconPanel, Messages.code_verticaldirection);
		typeCombo = (Combo)vAlignControls[0];
		typeCombo.setData("name","vAlign");
		typeCombo.add(Messages.code_align_top);
		typeCombo.add(Messages.code_align_center);
		typeCombo.add(Messages.code_align_bottom);

		// Same index-to-value mapping as the horizontal combo: top 0, center 1, bottom 2.
		int indexV = 0;
		typeCombo.setData(indexV+"",indexV++);
		typeCombo.setData(indexV+"",indexV++);
		typeCombo.setData(indexV+"",indexV++);
		bindComboToText(typeCombo, (Text)vAlignControls[1]);
		vAlignControls[1].setData("name","vSize");

		//浮动方式
		createSectionHeader(iconPanel, Messages.code_flaotmode);
		createFloatTypeButtons(iconPanel);

		//图标类型
		createSectionHeader(iconPanel, Messages.code_icontype);
		// Radio pair storing iconType 1 for the common icon or 2 for the advanced one; reset
		// treats 2 as advanced.
		Button[] iconTypeButtons = createButtonPair(iconPanel, Messages.code_commonicon,Messages.code_advancedicon);
		iconTypeButtons[0].setData("name","iconType");
		iconTypeButtons[0].setData("value",1);
		iconTypeButtons[1].setData("name","iconType");
		iconTypeButtons[1].setData("value",2);

		final Button advancedButton = iconTypeButtons[1];
		// Shared by both radios because SWT fires Selection on the radio being cleared as well as
		// the one being set; reading advancedButton's state makes either event give the right
		// visibility.
		SelectionAdapter iconTypeSA = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				//表单项隐藏
				updateIconTypeVisibility(advancedButton.getSelection());
				//预览
				if(currentForm != null && currentForm.getAdvIconId() != null){
					// The advanced preview is refreshed only once a form is loaded and that form
					// has an advanced icon id.
					updateTemplatePreview(movingIconPanel);
				}
			}
		};
		iconTypeButtons[0].addSelectionListener(iconTypeSA);
		iconTypeButtons[1].addSelectionListener(iconTypeSA);

		//关闭按扭
		Label closeLabel = createSectionHeader(iconPanel, Messages.code_closebutton);
		// The header label's parent is kept so the whole close-button header can be hidden, not
		// only its text.
		closeButtonControl = closeLabel.getParent();
		Button[] closeButtons = createButtonPair(iconPanel, Messages.code_show,Messages.code_noshow);
		closeButtons[0].setData("name","hasCloseBt");
		closeButtons[0].setData("value",true);
		closeButtons[1].setData("name","hasCloseBt");
		closeButtons[1].setData("value",false);

		// Reading the "show" button in the shared listener keeps the image-path text enabled only
		// while the close button is shown, whichever radio fires.
		final Button closeButton = closeButtons[0];
		// closeImgPanel goes into the same composite as the two radios and spans both columns, so
		// hiding closeButtonPanel hides the path field too.
		closeButtonPanel = closeButton.getParent();
		//关闭按扭图片路径
		Composite closeImgPanel = new Composite(closeButtons[0].getParent(), SWT.NONE);
		((GridLayout)closeButtons[0].getParent().getLayout()).horizontalSpacing = 0;
		GridData closeImgPanelGridData = new GridData(GridData.FILL_HORIZONTAL);
		closeImgPanelGridData.horizontalSpan = 2;
		closeImgPanel.setLayoutData(closeImgPanelGridData);
		GridLayout closeImgPanelGridLayout = new GridLayout(2, false);
		closeImgPanelGridLayout.marginWidth = 0;
		closeImgPanelGridLayout.marginHeight = 0;
		closeImgPanel.setLayout(closeImgPanelGridLayout);

		projectGuiUtil.createLabel(closeImgPanel, SWT.NONE, Messages.code_colseweb+"：");
		closeImageText = projectGuiUtil.createText(closeImgPanel, SWT.BORDER,100,null);
		GridData closeImageTextGridData = new GridData(223,15);
		closeImageText.setLayoutData(closeImageTextGridData);
		closeImageText.setData("name","closeImgSrc");
		closeImageText.setBackground(swtResources.getColor(R.color_white));

		SelectionAdapter closeButtonSA = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				closeImageText.setEnabled(closeButton.getSelection());
			}
		};
		closeButtons[0].addSelectionListener(closeButtonSA);
		closeButtons[1].addSelectionListener(closeButtonSA);

		//通用浮窗
		iconTypeLabel = createSectionHeader(iconPanel, Messages.code_comonicon);
		//在线状体图
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();

		// createIconRow returns the path text at index 0 and the preview label at index 2; the
		// row's parent becomes the panel that is toggled by icon type.
		Control[] onlineControls = createIconRow(iconPanel, Messages.code_onlineicon);
		// Binds the row to the onLineImgSrc key and to a query URL with imgType 1; the offline row
		// uses 2 and the flex row uses 3.
		bindEditableControls(onlineControls, "onLineImgSrc", buildIconQueryUrl(1));
		// The typed path stays editable only when isVisitorBlocked returns true for AF_PC_FLOAT;
		// otherwise the text is disabled.
		if(!localMemoryService.isVisitorBlocked(IncrementServices.AF_PC_FLOAT.name())){
			((Text)onlineControls[0]).setEnabled(false);
		}
		onlineIconPanel = onlineControls[0].getParent();
		previewLabel = (CLabel)onlineControls[2];

		//离线状体图
		Control[] offlineControls = createIconRow(iconPanel, Messages.code_offlineicon);
		bindEditableControls(offlineControls, "offLineImgSrc", buildIconQueryUrl(2));
		if(!localMemoryService.isVisitorBlocked(IncrementServices.AF_PC_FLOAT.name())){
			((Text)offlineControls[0]).setEnabled(false);
		}
		offlineIconPanel = offlineControls[0].getParent();

		//高级浮窗
		Control[] advIconControls = createIconRow(iconPanel, Messages.code_movingicon);
		// The advanced row uses bindTextControls with the nv_gc_float_adv key instead of an image
		// query; the advancedIconPanel click reads an Integer icon id from this text's "value"
		// data.
		bindTextControls(advIconControls, "advIconId", "nv_gc_float_adv");
		movingIconPanel = advIconControls[0].getParent();
		advIconText = (Text)advIconControls[0];

		// Flex icon row, shown only while float type 4 is selected.
		Control[] flexControls = createIconRow(iconPanel, Messages.code_flexicon);
		flexIconPanel = flexControls[0].getParent();
		bindEditableControls(flexControls, "extendImgSrc", buildIconQueryUrl(3));
		if(!localMemoryService.isVisitorBlocked(IncrementServices.AF_PC_FLOAT.name())){
			((Text)flexControls[0]).setEnabled(false);
		}

		//联系方式
		contactPanel = new Composite(iconPanel, SWT.NONE);
		// QQ, Wangwang and phone fields are shown only for the advanced icon type.
		GridData contactPanelGridData = new GridData(GridData.FILL_HORIZONTAL);
		contactPanelGridData.horizontalSpan = 2;
		contactPanel.setLayoutData(contactPanelGridData);
		GridLayout contactPanelLayout = new GridLayout(2, false);
		contactPanelLayout.marginWidth = 0;
		contactPanelLayout.marginHeight = 0;
		contactPanelLayout.horizontalSpacing = 5;
		contactPanelLayout.marginLeft = 25;
		contactPanel.setLayout(contactPanelLayout);

		//QQ
		projectGuiUtil.createLabel(contactPanel, SWT.NONE, Messages.code_movingqq+"：");
		Text qqText = projectGuiUtil.createText(contactPanel, SWT.BORDER,100,null);
		qqText.setData("name","qq");
		GridData qqTextGridData = new GridData(223,15);
		qqText.setLayoutData(qqTextGridData);
		qqText.setBackground(swtResources.getColor(R.color_white));

		//旺旺
		projectGuiUtil.createLabel(contactPanel, SWT.NONE, Messages.code_movingwant+"：");
		Text wangwangText = projectGuiUtil.createText(contactPanel, SWT.BORDER,100,null);
		wangwangText.setData("name","wangwang");
		GridData wangwangTextGridData = new GridData(223,15);
		wangwangText.setLayoutData(wangwangTextGridData);
		wangwangText.setBackground(swtResources.getColor(R.color_white));

		//手机
		if(localMemoryService.isVisitorOnline(Privileges.RE_MCCHATWINSET.name())){
			// The phone label and link are built only with the RE_MCCHATWINSET privilege, so
			// phoneLink is left null otherwise.
			projectGuiUtil.createLabel(contactPanel, SWT.NONE, Messages.code_movingphone+"：");
			phoneLink = projectGuiUtil.createLabelLink(contactPanel, Messages.chat_leavego);
		}
	}

	/**
	 * Example: imgType 2 yields the core URL for nv_gc_float_query_icons followed by ?imgType=2.
	 */
	private String buildIconQueryUrl(int imgType){
		return Httptools.getCoreUrl("nv_gc_float_query_icons")+"?imgType="+imgType;
	}

	/** 根据图标类型控制表单项显示*/
	private void updateIconTypeVisibility(boolean isBuy){
		// isBuy is true for the advanced icon type, and the section title switches between the
		// advanced and the common label.
		iconTypeLabel.setText(isBuy ? Messages.code_advicon : Messages.code_comonicon);

		// The common-icon rows and the close-button section are hidden for the advanced type; the
		// advanced row, contact fields, preview panel and buy prompt are shown instead.
		setVisibleIfPresent(onlineIconPanel,!isBuy);
		setVisibleIfPresent(offlineIconPanel,!isBuy);
		setVisibleIfPresent(closeButtonPanel,!isBuy);
		setVisibleIfPresent(closeButtonControl,!isBuy);

		setVisibleIfPresent(movingIconPanel,isBuy);
		setVisibleIfPresent(contactPanel,isBuy);
		// Lays the icon panel out again so row positions are recomputed right after the visibility
		// change.
		movingIconPanel.getParent().layout();

		setVisibleIfPresent(advancedIconPanel,isBuy);
		setVisibleIfPresent(buyPanel,isBuy);
		// The advanced preview panel is enabled only when isVisitorBlocked returns true for
		// AF_PC_FLOAT, the same test that skips building the buy prompt.
		if(LocalSourceCtrl.getInstance().getMemoryService().isVisitorBlocked(IncrementServices.AF_PC_FLOAT.name())){
			advancedIconPanel.setEnabled(true);
		}else{
			advancedIconPanel.setEnabled(false);
		}

		// Going back to the common type runs again the mouse-down handling attached to the online
		// row's preview label.
		if(!isBuy){
			SWTUtil.doSwtEvent(previewLabel,SWT.MouseDown);
		}
	}

	/**
	 * Skips null controls, such as buyPanel when the buy prompt was not built, and disposed ones.
	 */
	private void setVisibleIfPresent(Control c,boolean visable){
		if(c!=null && !c.isDisposed()){
			c.setVisible(visable);
		}
	}

	/** 创建浮动方式*/
	private void createFloatTypeButtons(Composite parent){

		// Spans both columns of the icon panel and stacks the four float-type radios, which carry
		// values 1 to 4 under the floatType key.
		Composite panel = new Composite(parent, SWT.NONE);
		GridData panelGridData = new GridData(GridData.FILL_HORIZONTAL);
		panelGridData.horizontalSpan = 2;
		panel.setLayoutData(panelGridData);
		GridLayout panelLayout = new GridLayout(1, false);
		panelLayout.marginLeft = 20;
		panel.setLayout(panelLayout);

		Button button1 = projectGuiUtil.createButton(panel, SWT.RADIO, Messages.code_iconwith, null);
		button1.setData("name", "floatType");
		button1.setData("value", 1);

		Button button2 = projectGuiUtil.createButton(panel, SWT.RADIO, Messages.code_iconfixedly, null);
		button2.setData("name", "floatType");
		button2.setData("value", 2);

		Button button3 = projectGuiUtil.createButton(panel, SWT.RADIO, Messages.code_withwebpage, null);
		button3.setData("name", "floatType");
		button3.setData("value", 3);

		Button button4 = projectGuiUtil.createButton(panel, SWT.RADIO, Messages.code_mouseshift, null);
		button4.setData("name", "floatType");
		button4.setData("value", 4);

		// Only the fourth radio has a listener; SWT also fires Selection on a radio when it is
		// cleared, so picking any other option hides the flex icon row again.
		button4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Widget w = event.widget;
				if(w instanceof Button && flexIconPanel!=null){
					setVisibleIfPresent(flexIconPanel,((Button)w).getSelection());
					movingIconPanel.getParent().layout();
				}
			}
		});
	}

	private Text advIconText,closeImageText;

	private void createPreviewArea2(Composite parent){

		// createPreviewArea returns the scroll composite, the image viewer, the advanced icon
		// panel and the preview frame at indexes 0 to 3.
		Object[] previewObjects = createPreviewArea(parent);
		// Adds the buy prompt under the preview only when AF_PC_FLOAT fails the isVisitorBlocked
		// test.
		showBuyPrompt(parent,null,IncrementServices.AF_PC_FLOAT.name());

		//滚动
		scrollComposite = (KSScrollComposite)previewObjects[0];
		previewViewer = (ImageViewer)previewObjects[1];
		advancedIconPanel = (Composite)previewObjects[2];
		Composite previewFrame = (Composite)previewObjects[3];

		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 15;
		previewFrame.setLayout(layout);

		// Panel sized to the background image and clipped to a region built from that image, so
		// the title sits on the image's shape.
		Composite panel = new Composite(previewFrame, SWT.NONE);
		GridData gridData = new GridData();
		Image image = swtResources.getImage(R.industrial_hishu);
		gridData.widthHint = image.getBounds().width;
		gridData.heightHint = image.getBounds().height;
		panel.setLayoutData(gridData);
		Region region = KSUtil.getRegion(image);
		panel.setRegion(region);
		region.dispose();
		panel.setBackgroundImage(image);
		panel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout2 = frameUtil.createGridLayout(1);
		layout2.marginLeft = 10;
		panel.setLayout(layout2);

		CLabel titleLabel = projectGuiUtil.createCLabel(panel, SWT.NONE,Messages.code_rebecochishu);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		titleLabel.setForeground(swtResources.getColor(R.color_white));
		GridData titleLabelGridData = new GridData(GridData.FILL,GridData.CENTER,false,true);
		titleLabel.setLayoutData(titleLabelGridData);
		//设置TIPS
		Composite warnGroup = new Composite(previewFrame,SWT.NONE);
		warnGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		warnGroup.setLayout(new GridLayout());
		projectGuiUtil.createStyledText(warnGroup, Messages.code_float_tips, 23, 1);
	}

	private boolean showBuyPrompt(Composite parent,final String msg,final String bussCode){
		//当前可用直接取值
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// Returns true without building anything when isVisitorBlocked passes for bussCode;
		// otherwise it builds buyPanel with a red notice and a buy link and returns false.
		if(localMemoryService.isVisitorBlocked(bussCode)){
			return true;
		}else{
			buyPanel = new Composite(parent,SWT.NONE);
			GridLayout layout = frameUtil.createGridLayout(2);
			layout.marginTop = 5;
			buyPanel.setLayout(layout);
			buyPanel.setLayoutData(new GridData(GridData.CENTER,GridData.FILL,true,false));

			Label unbuyLabel = projectGuiUtil.createLabel(buyPanel, SWT.NONE,Messages.base_thisbuy);
			unbuyLabel.setForeground(swtResources.getColor(R.color_red));
			CLabel buyLabelLink = projectGuiUtil.createCLabelLink(buyPanel, SWT.NONE,Messages.base_buy,null);
			buyLabelLink.addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent event) {
					// Opens the business link for the captured bussCode, passing buyPanel along
					// with it.
					MainCtrl.getInstance().openBusinessLink(buyPanel,bussCode);
				}
			});
		}
		return false;
	}


	public void bindListeners(){

		// A single listener that acts only for phoneLink and opens the ChatFreefone2015 settings
		// panel over the frame shell.
		MouseClickListener phoneMcl = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent event) {
				Object widget = event.widget;
				if(widget.equals(phoneLink)){
					AntiClientSet2015.openPanel(getFrameShell(), ChatFreefone2015.class);
				}
			}
		};
		if(phoneLink!=null){
			phoneLink.addMouseListener(phoneMcl);
		}

		if(advancedIconPanel!=null && !advancedIconPanel.isDisposed()){
			// Clicking the advanced preview opens GenerateCodeMovingIconAdvanced for the Integer
			// icon id stored on the advanced icon text; without such an id, an error prompt is
			// shown instead.
			advancedIconPanel.addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent event) {
					if(advIconText!=null && !advIconText.isDisposed()){
						Object data = advIconText.getData("value");
						if(data instanceof Integer){
							GenerateCodeMovingIconAdvanced advancedIcon = new GenerateCodeMovingIconAdvanced(getShell());
							advancedIcon.setIconId(NumberUtils.object2Integer(data)).setCodeShell(getCodeShell()).setCodeCtrl(getCodeCtrl()).open();
						}else{
							KSPromptDialog.showErrorShort(getFrameShell(), Messages.code_advanceeror);
						}
					}
				}
			});
		}

		// The breadcrumb (code name, GUI settings, this dialog) is set only when the selected code
		// item carries its basic config form.
		Composite composite = getCodeShell().getSelectedCodeItem();
		if(composite!=null){
			Gc2BasicCfgForm bcForm = (Gc2BasicCfgForm)composite.getData("value");
			if(bcForm!=null){
				updateNavigation(new String[]{bcForm.getCodeName(),Messages.code_guiset,Messages.code_movingicon});
			}
		}

		initData();
	}


	@Override
	public void initData() {
		try {
			GenerateCodeShell shell = getCodeShell();
			// Returns quietly when the code shell is missing or disposed, since there is nothing
			// to fill.
			if(shell==null || shell.isDisposed()){return;}
			//判断该对话框是否有初始化数据，如果没有，则不做初始化;
			Composite composite = getCodeShell().getSelectedCodeItem();
			Gc2BasicCfgForm bcForm;
			// The selected item's basic config form supplies codeId; without it an error prompt is
			// shown and nothing loads.
			if(composite==null || (bcForm=(Gc2BasicCfgForm)composite.getData("value"))==null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata,true);
				return;
			}
			// Cached forms fill the list at once; null means they are not loaded yet, so a Job
			// fetches them off the UI thread while the progress indicator shows.
			List<Gc2FloatIconForm> iconForms = getCodeCtrl().getCachedFloatIcons();
			if(iconForms != null){
				fillIconList(iconForms);
			}else{
				setProgressVisible(true);
				new Job("initDataMoving") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							//加载数据
							final HashMap param = new HashMap();
							param.put("codeId",bcForm.getCodeId());
							final List<Gc2FloatIconForm> iconForms = getCodeCtrl().queryFloatIcons(param);
							// Widgets may only be touched on the display thread, so the list is
							// filled through asyncExec.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									//填充列表
									fillIconList(iconForms);
								}
							});
						}catch (Exception e) {
							// A failed query is logged and shown; the finally block hides the
							// progress indicator in both outcomes, and the Job still reports OK.
							PrintInfoUtil.print(e);
							KSPromptDialog.showException(getFrameShell(),e,true);
						}finally{
							setProgressVisible(false);
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}

	}

	private void fillIconList(List<Gc2FloatIconForm> iconForms){
		//检验数据是否合法
		if(iconForms==null || iconForms.size()<1){
			// Null or empty results leave nothing to edit, so an error prompt is shown and the
			// combo is left unchanged.
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata,true);
			return;
		}

		//检查是否所有语言都能匹配，不能匹配的语言从列表中移除
		loop:
		for (int k=0;k<languageCombo.getItemCount();k++) {
			// Each combo item stores its language string under its index key; a form whose
			// languageType matches is stored back on the combo under that language string.
			String language = (String)languageCombo.getData(k+"");
			if(language==null){ continue loop;}
			for(Gc2FloatIconForm bean:iconForms){
				if(language.equals(bean.getLanguageType())){
					languageCombo.setData(language,bean);
					continue loop;
				}
			}
			// An item with no matching form is removed, and k is decremented so the item that
			// moved into slot k is checked next; with three items and no form for index 1, the
			// former item 2 is examined at k=1.
			SWTUtil.removeComboItem(languageCombo, k);
			k--;
		}

		//初始化
		if((Boolean)languageCombo.getData("hasInit")==null){
			// The hasInit flag stops a second selection listener from being added when this runs
			// again after a reload.
			languageCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					reset();
				}
			});
			languageCombo.setData("hasInit",true);
		}
		// Shows the form for the language that is currently selected.
		reset();
	}

	private Gc2FloatIconForm currentForm;

	@Override
	public void reset() {
		// Looks up the selected item's language and its form; a missing language ends the call.
		String language = (String)languageCombo.getData(languageCombo.getSelectionIndex()+"");
		if(language==null){return;}
		Gc2FloatIconForm iconForm = (Gc2FloatIconForm)languageCombo.getData(language);
		// Reselecting the form already shown does nothing. Switching away first saves the widgets
		// into currentForm; if validation fails, collectFormData reselects the old language and
		// the switch is dropped.
		if(iconForm!=null && currentForm==iconForm){
			return ;
		}else if(currentForm!=null && iconForm!=currentForm){
			try {
				collectFormData();
			} catch (KsValidateException e) {
				PrintInfoUtil.print(e);
				return;
			}
		}
		//没数据，重新初始化
		if(iconForm==null){
			// A language without a stored form triggers a fresh load, which ends in another reset.
			initData();
			return;
		}
		//绑定表单数据
		frameUtil.setFormValues(formPanel,KSUtil.setBean2Map(iconForm));
		// After setFormValues writes the bean's properties into the widgets by name tag, the
		// close-image text and the icon-type rows are synced to that bean.
		closeImageText.setEnabled(KSUtil.isTrue(iconForm.getHasCloseBt()));
		updateIconTypeVisibility(NumberUtils.isEqualsInt(iconForm.getIconType(), 2));
		// Set before the alignment combos fire their Selection listeners, so any listener that
		// reads currentForm sees the new form.
		currentForm = iconForm;
		// Firing Selection makes the listeners bound to each alignment combo run against the
		// values just loaded.
		if(templateCombo!=null){
			templateCombo.notifyListeners(SWT.Selection,null);
		}
		if(typeCombo!=null){
			typeCombo.notifyListeners(SWT.Selection,null);
		}
		// Advanced forms (iconType 2) refresh the moving-icon preview.
		if(currentForm.getIconType()!=null && 2==currentForm.getIconType()){
			updateTemplatePreview(movingIconPanel);
		}
		Integer floatType = iconForm.getFloatType();
		// The flex icon row is visible only for floatType 4, and the panel is laid out again
		// afterwards.
		setVisibleIfPresent(flexIconPanel,NumberUtils.isEqualsInt(floatType, 4));
		movingIconPanel.getParent().layout();
	}


	@Override
	public boolean saveOrUpate() {
		try {
			// Stores the shown form's edits first; a validation failure returns false and nothing
			// is sent.
			collectFormData();
		} catch (KsValidateException e) {
			return false;
		}

		// Gathers the forms stored on the combo in item order; items without a stored form are
		// skipped.
		List<Gc2FloatIconForm> iconForms = new ArrayList<Gc2FloatIconForm>();
		for (int k=0;k<languageCombo.getItemCount();k++) {
			String language = (String)languageCombo.getData(k+"");
			if(language==null){continue;}
			Gc2FloatIconForm bean = (Gc2FloatIconForm)languageCombo.getData(language);
			if(bean!=null){iconForms.add(bean);}
		}
		// The dialog closes only when the controller executes the completion command; with no
		// forms nothing is sent, yet true is still returned.
		if(iconForms.size()>0){
			getCodeCtrl().updateFloatIcons(iconForms,this,new KsCommCommandImpl(this){
				@Override
				public void execute(Object entity) {
					GenerateCodeMovingIcon.this.close();
				}
			});
		}
		return true;
	}

	/**
	 * Reads every named widget in formPanel into a map and copies it onto currentForm.
	 * KsValidateException is unchecked; on failure the language combo is set back to currentForm's
	 * language so the screen matches the form being edited, and the exception is rethrown.
	 */
	private void collectFormData(){
		try {
			HashMap data = new HashMap();
			frameUtil.collectFormData(formPanel, data);
			SWTUtil.map2Bean(data, currentForm);
		} catch (KsValidateException e) {
			frameUtil.selectComboItem(languageCombo,currentForm.getLanguageType());
			throw e;
		}

	}


	@Override
	public String getValidationError() {
		// No dialog-level message is returned; field checks surface through KsValidateException in
		// collectFormData.
		return null;
	}
}
