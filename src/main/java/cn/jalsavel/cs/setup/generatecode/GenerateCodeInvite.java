/*
 * Builds and runs a two-tab settings dialog for the invite popup of the selected code item. The
 * invite-box tab edits one Gc2InviteIconForm per language, and the parameter tab edits the invite
 * timing and visibility options of the item's Gc2BasicCfgForm. Each tab's page is built the first
 * time the tab is selected. initData loads the icon forms from a cache or a background Job and
 * stores each one in the language combo's data under its language type. reset copies the selected
 * language's form into the controls, after first writing the previous language's edits back into
 * its own form. Saving sends every language form first; once that completes, and only if the
 * parameter tab was built, it compares and sends the "inv" settings before closing.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2InviteIconForm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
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

/**
 * Uses inherited members such as languageCombo, swtResources, frameUtil, projectGuiUtil and
 * getCodeShell. The initialized flag stays false until both tab labels exist, so reset does
 * nothing while fillContent is still building widgets.
 */
public class GenerateCodeInvite extends GenerateCodePopup implements SetData{
	
	public GenerateCodeInvite(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_inviteset);
		shell.setSize(920, 650);
		this.languageSelectable = true;
	}
	
	@Override
	public void fillContent(Composite parent) {
		this.setCompactTitle(Messages.code_inviteset);
		this.showMaxButton = true;
		this.createTitleBar(parent);
		// This row holds the tab labels, and its height is taken from its background image so that
		// image is shown in full.
		Composite buttonBack = new Composite(parent, SWT.NONE);
		
		Image image = swtResources.getImage(R.code_buttonback);
		buttonBack.setBackgroundImage(image);
		buttonBack.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData gridData =new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = image.getBounds().height;
		buttonBack.setLayoutData(gridData);
		GridLayout gridLayout = frameUtil.createGridLayout(4);
		gridLayout.marginLeft = 15;
		gridLayout.marginTop = 6;
		gridLayout.horizontalSpacing = 8;
		buttonBack.setLayout(gridLayout);
		// stackHost shows one tab page at a time. Each page is an empty composite that
		// createTabLabel makes inside it, and selectTab raises it with topControl.
		stackLayout = new StackLayout();
		stackHost = new Composite(parent, SWT.NONE);
		stackHost.setLayoutData(new GridData(GridData.FILL_BOTH));
		stackHost.setLayout(stackLayout);
		// The invite tab is selected here, before parameterTab exists, so its page is built at
		// once. Because initialized is still false, any reset reached during that build returns at
		// its first check.
		inviteBoxTab = this.createTabLabel(buttonBack, Messages.code_invitebox, stackHost);//-- 邀请框
		this.selectTab(inviteBoxTab);
		parameterTab = this.createTabLabel(buttonBack, Messages.code_inviteparameter, stackHost);//-- 邀请参数
		// Matches the white text selectTab gives an unselected tab. The selected tab gets black
		// text.
		parameterTab.setForeground(swtResources.getColor(R.color_white));
		// Set only after both tabs exist. From here on reset may read languageCombo and fill the
		// controls.
		initialized = true;
		// Must run after the invite page is built, because bindEvents attaches its click handler
		// to iconEditPanel created there. It then starts initData.
		this.bindEvents();
	}
	
	/**
	 * Sizes the label to the code_buttonnon image and makes a click select the tab. When tabParent
	 * is given, it also creates the tab's empty page composite and stores it under data key
	 * "name". selectTab treats a page with no children as not yet built.
	 */
	private CLabel createTabLabel(Composite parent, String text, final Composite tabParent){
		final CLabel label = projectGuiUtil.createCLabel(parent, SWT.CENTER, text);
		GridData gridData = new GridData(GridData.FILL, GridData.CENTER, false, true);
		Image image = swtResources.getImage(R.code_buttonnon);
		gridData.widthHint = image.getBounds().width;
		gridData.heightHint = image.getBounds().height;
		label.setFont(swtResources.getBoldFont(FontResources.f10));
		label.setLayoutData(gridData);
		label.setBackground(image);
		label.addMouseListener(new MouseClickListener() {
			
			@Override
			public void mouseClick(MouseEvent e) {
				selectTab(label);
			}
		});
		
		if(tabParent != null){
			Composite composite = new Composite(tabParent, SWT.NONE);
			composite.setLayout(frameUtil.createGridLayout(1));
			label.setData("name", composite);
		} 
		return label;
	}
	
	/** 选择标签页 */
	private void selectTab(CLabel targetLabel){
		// Clicking the tab that is already selected does nothing. This avoids restyling the tab
		// and laying it out again.
		if(targetLabel == null || targetLabel.equals(selectedTab)){
			return;
		}
		// Restyles the old tab as unselected, but only if its widget still exists.
		if(selectedTab != null && !selectedTab.isDisposed()){
			selectedTab.setBackground(swtResources.getImage(R.code_buttonnon));
			selectedTab.setForeground(swtResources.getColor(R.color_white));
		}
		this.selectedTab = targetLabel;
		selectedTab.setBackground(swtResources.getImage(R.code_buttonsel));
		selectedTab.setForeground(swtResources.getColor(R.color_black));
		Composite composite = (Composite)targetLabel.getData("name");
		Control[] controls = composite.getChildren();
		// A page with no children has never been visited, so its widgets are built now. The
		// parameter tab is also filled from the stored config on this first visit only.
		if(controls == null || controls.length < 1){
			if(targetLabel == inviteBoxTab){//-- 邀请框
				buildInviteBoxPanel(composite);
			} else if(targetLabel == parameterTab){//-- 邀请参数
				buildParameterPanel(composite);
				fillFormFromConfig();
			}
		}
		// Only icon forms are stored per language. The language combo is therefore usable on the
		// invite tab and disabled on the parameter tab.
		if(targetLabel == inviteBoxTab){//-- 邀请框--只有邀请框才需要选择多语言
			this.languageCombo.setEnabled(true);
		} else if(targetLabel == parameterTab){//-- 邀请参数
			this.languageCombo.setEnabled(false);
		}
		// Changing topControl has no visible effect until both the page and the stack host are
		// laid out again.
		stackLayout.topControl = composite;
		composite.layout();
		this.stackHost.layout();
	}
	
	/**
	 * Lays out the invite tab in three parts. A title bar holds the style radios. On the left, a
	 * scroll area holds the position, type, custom HTML and icon content sections. On the right, a
	 * stacked preview shows either the system preview or the custom-style tips.
	 */
	private void buildInviteBoxPanel(Composite content){
		previewStack = new StackLayout();
		//-- 邀请框-- 样式
		Composite commTitleBar = new Composite(content, SWT.NONE);
		GridData gridData =new GridData(GridData.FILL_HORIZONTAL);
		Image image = swtResources.getImage(R.invite_style);
		gridData.heightHint = image.getBounds().height;
		commTitleBar.setLayoutData(gridData);
		commTitleBar.setBackgroundImage(image);
		commTitleBar.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginLeft = 10;
		commTitleBar.setLayout(gridLayout);
		CLabel selectInviteLabel = projectGuiUtil.createCLabel(commTitleBar, SWT.NONE, Messages.code_selectinvite+"：");//-- 选择邀请框--
		selectInviteLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		selectInviteLabel.setImage(swtResources.getImage(R.invite_select));
		
		// Both style radios share the name tag "enableDefinedPosition" and differ only in their
		// "value" data, false or true. The system style starts selected.
		systemPositionButton = projectGuiUtil.createButton(commTitleBar, SWT.RADIO, Messages.code_systembyo, null);//-- 默认邀请框样式(系统默认)--
		systemPositionButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		systemPositionButton.setData("name", "enableDefinedPosition");
		systemPositionButton.setData("value", false);
		systemPositionButton.setSelection(true);
		
		this.customPositionButton = projectGuiUtil.createButton(commTitleBar, SWT.RADIO, Messages.code_custominvite, null);//-- 自定义邀请框--
		customPositionButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		customPositionButton.setData("name", "enableDefinedPosition");
		customPositionButton.setData("value", true);
		// The custom-style radio can only be chosen when the check for the AF_PC_INVITE service
		// passes.
		boolean isEnableCustom = checkPurchased(commTitleBar, Messages.code_custominvite, IncrementServices.AF_PC_INVITE.name());//-- 验证自定义邀请框-- 是否开通
		customPositionButton.setEnabled(isEnableCustom);
		
		SelectionAdapter selectionAdapter = new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event both to the radio that loses selection and to the
				// one that gains it. The getSelection check lets only the newly chosen button
				// reach switchPositionPanel.
				if(!(e.getSource() instanceof Button)){
					return;
				}
				Button button = (Button)e.getSource();
				if(!button.getSelection()){
					return;
				}
				switchPositionPanel(button);//-- 样式切换  预览也随即切换
			}
		};
		systemPositionButton.addSelectionListener(selectionAdapter);
		customPositionButton.addSelectionListener(selectionAdapter);
		//-----------------------------------------------------------------------------------------------------------
		//------左侧  配置内容
		KsEnableVisiblePanel leftPanel = new KsEnableVisiblePanel(content, SWT.NONE);
		leftPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftPanel.setLayout(frameUtil.createGridLayout(3));
		//-- 左侧 滚动面板
		Composite viewHost = new Composite(leftPanel, SWT.NONE);
		GridData gdViewHost = new GridData(GridData.FILL_VERTICAL);
		gdViewHost.widthHint = 590;
		viewHost.setLayoutData(gdViewHost);
		FillLayout layout = new FillLayout();
		viewHost.setLayout(layout);
		scrollArea = new KSScrollComposite(viewHost, false, SWT.V_SCROLL);
		positionContent = (KsEnableVisiblePanel)scrollArea.getContent();
		positionContent.setLayoutData(new GridData(GridData.FILL_BOTH));
		positionContent.setBackground(swtResources.getColor(R.color_grayf8));
		positionContent.setBackgroundMode(SWT.INHERIT_FORCE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 25;
		gridLayout.marginTop = 10;
		positionContent.setLayout(gridLayout);
		// 水平位置
		createSectionHeader(positionContent, Messages.code_inviteseat);
		// Element 0 of the returned row is used as the alignment combo and element 1 as its text
		// field, which is tagged hSize.
		Control[] titleGroup =createDistanceRow(positionContent, Messages.code_leveldirection);
		templateCombo = (Combo)titleGroup[0];
		templateCombo.setData("name", "hAlign");
		templateCombo.add(Messages.code_align_left);//-- 及左对齐--
		templateCombo.add(Messages.code_align_center);//-- 居中对齐--
		templateCombo.add(Messages.code_align_right);//-- 及右对齐--
		// Each item index is stored under its own string key, because index+"" is evaluated before
		// index++. For example, the first call stores key "0" with value 0 and leaves index at 1.
		// The three calls give "0"→0, "1"→1 and "2"→2.
		int index = 0;
		templateCombo.setData(index +"", index++);
		templateCombo.setData(index +"", index++);
		templateCombo.setData(index +"", index++);
		bindComboToText(templateCombo,(Text)titleGroup[1]);
		titleGroup[1].setData("name", "hSize");
		// 垂直位置
		Control[] heightGroup =createDistanceRow(positionContent, Messages.code_verticaldirection);
		typeCombo = (Combo)heightGroup[0];
		typeCombo.setData("name", "vAlign");
		typeCombo.add(Messages.code_align_top);  // 及顶部--
		typeCombo.add(Messages.code_align_center); // 居中对齐  
		typeCombo.add(Messages.code_align_bottom); // 及底部--
		// Same index-keyed data as the horizontal combo, restarted from 0 for the vertical combo.
		index=0;
		typeCombo.setData(index +"", index++);     // 及顶部--
		typeCombo.setData(index +"", index++);  // 居中对齐  
		typeCombo.setData(index +"", index++);  // 及底部--
		bindComboToText(typeCombo, (Text)heightGroup[1]);
		heightGroup[1].setData("name", "vSize");
		 // 类型
		positionPanel = new Composite(positionContent, SWT.NONE);
		GridData gdPosition = new GridData(GridData.FILL_HORIZONTAL);
		gdPosition.horizontalSpan = 2;
		positionPanel.setLayoutData(gdPosition);
		positionPanel.setLayout(new GridLayout(2, false));
		createSectionHeader(positionPanel, Messages.code_invittype);

		Composite typeRow = new Composite(positionPanel, SWT.NONE);
		GridData gdTypeRow = new GridData(GridData.FILL_HORIZONTAL);
		gdTypeRow.horizontalSpan = 2;
		typeRow.setLayoutData(gdTypeRow);
		GridLayout typeLayout = frameUtil.createGridLayout(4);
		typeLayout.horizontalSpacing = 5;
		typeRow.setLayout(typeLayout);
		// The advanced radio exists only when the AF_PC_INVITE service is enabled. Its value 2 is
		// the iconType that reset reads as advanced.
		boolean useAdvance = LocalSourceCtrl.getInstance().getMemoryService().isServiceEnabled(IncrementServices.AF_PC_INVITE.name());
		Button commonButton = projectGuiUtil.createButton(typeRow, SWT.RADIO, Messages.code_invitcommon, null);//-- 默认邀请框-- 
		commonButton.setData("name", "iconType");
		commonButton.setData("value", 1);
		Button advancedButton = null;
		if(useAdvance){
			advancedButton = projectGuiUtil.createButton(typeRow, SWT.RADIO, Messages.code_invitadvanced, null);//-- 自定义邀请框-- 
			advancedButton.setData("name", "iconType");
			advancedButton.setData("value", 2);
		} 
		SelectionAdapter configChangeListener = new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null argument takes the system-style branch of switchPositionPanel. The icon
				// type is considered advanced whenever the common radio is not selected, since
				// there are at most two radios here.
				switchPositionPanel(null);//-- 样式切换  预览也随即切换
				setAdvancedIcon(!commonButton.getSelection());
			}
		};
		commonButton.addSelectionListener(configChangeListener);
		if(advancedButton != null) advancedButton.addSelectionListener(configChangeListener);
		// setAdvancedIcon later swaps this header text between the common and advanced icon
		// titles.
		iconTypeLabel = createSectionHeader(positionPanel, Messages.code_comonicon);
		Control[] inviteIconGroup =createIconRow(positionPanel, Messages.code_inviteicon);
		bindTextControls(inviteIconGroup, "advIconId", "nv_gc_invite_adv");
		// The edit handler in bindEvents reads this field's "value" data. reset passes its parent,
		// the icon row, to updateTemplatePreview.
		iconIdText = (Text)inviteIconGroup[0];//-- value
		inviteIconGroup[2].setVisible(false);  // 查看按钮隐藏
		//-- 自定义Html
		buildCustomPanel(positionContent);
		// ICON 内容
		buildIconContent(positionContent);
		
		//------中间 分隔控件
		Label centerLabel = projectGuiUtil.createLabel(leftPanel);
		GridData gdCenterLabel = new GridData(GridData.FILL_VERTICAL);
		gdCenterLabel.widthHint = 1;
		gdCenterLabel.verticalSpan = 2;
		centerLabel.setLayoutData(gdCenterLabel);
		//===========================================================
			
		//------右侧 样式预览
		stackPanel = new Composite(leftPanel, SWT.NONE);
		stackPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		stackPanel.setLayout(previewStack);
		// 系统预览
		commonStylePanel = new Composite(stackPanel, SWT.NONE);
		GridData gdCommonStylePanel = new GridData(GridData.FILL_BOTH);
		commonStylePanel.setLayoutData(gdCommonStylePanel);
		GridLayout commonStyleLayout = frameUtil.createGridLayout(1);
		commonStyleLayout.marginBottom = 20;
		commonStylePanel.setLayout(commonStyleLayout);
		
		// The returned array is read by position: scroll area, image viewer, edit panel, then the
		// right-hand composite. setAdvancedIcon shows or hides the edit panel, and bindEvents
		// gives it a click handler.
		Object[] objects = createPreviewArea(commonStylePanel);
		scrollComposite = (KSScrollComposite)objects[0];
		previewViewer = (ImageViewer)objects[1];
		iconEditPanel = (Composite)objects[2];  // 编辑按钮
		Composite rightComposite = (Composite)objects[3];
		GridLayout gridLayout2 = frameUtil.createGridLayout(1);
		gridLayout2.marginTop = 15;
		rightComposite.setLayout(gridLayout2);	
		
		//==================================================================================//
				
		Composite styleButtonPanel = new Composite(rightComposite, SWT.NONE);
		GridData gdStyleButtonPanel = new GridData();
		Image styleImage = swtResources.getImage(R.industrial_hishu);
		gdStyleButtonPanel.widthHint = (styleImage).getBounds().width;
		gdStyleButtonPanel.heightHint = (styleImage).getBounds().height;
				
		styleButtonPanel.setLayoutData(gdStyleButtonPanel);
		Region region = KSUtil.getRegion(styleImage);
		styleButtonPanel.setRegion(region);
		region.dispose();
				
		styleButtonPanel.setBackgroundImage(styleImage);
		styleButtonPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout41 = frameUtil.createGridLayout(1);
		gridLayout41.marginLeft = 10;
		styleButtonPanel.setLayout(gridLayout41);
		CLabel communicationLabel = this.projectGuiUtil.createCLabel(styleButtonPanel, SWT.NONE, Messages.code_rebecochishu);//-- 样式与风格 
		communicationLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		communicationLabel.setForeground(swtResources.getColor(R.color_white));
		communicationLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
				
		Composite iconComposite = new Composite(rightComposite, SWT.NONE);
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		iconComposite.setLayoutData(gridData2);
		iconComposite.setLayout(new GridLayout());
										
		this.projectGuiUtil.createStyledText(iconComposite, Messages.code_invite_tips, 23, 1);
		// --------------------------------------------------------------------------------------------------------
		
		// -- 右侧常见问题
		this.buildRightTips(stackPanel);
	}
	
	/** 切换 预览  与 邀请框样式 */
	private void switchPositionPanel(Button customPositionButton){
		Composite previewPanel = null;
		if(customPositionButton == this.customPositionButton){
			customPanel.setVisible(true);
			positionPanel.setVisible(false);
			previewPanel = rightTipsPanel;
			
		} else{
			customPanel.setVisible(false);
			positionPanel.setVisible(true);
			previewPanel = commonStylePanel;
		}
		this.reset();
		PrintInfoUtil.print(" 11按钮显示-----设置邀请框风格-------: ");
		// The visibility of customPanel and positionPanel has just changed, so the scroll content
		// must be laid out again to move the sections below them.
		positionContent.layout();
		previewStack.topControl = previewPanel;
		stackPanel.layout();
	}
	
	
	/** 自定义Html */
	private void buildCustomPanel(Composite parent){
		// customHtmlText is tagged "userDefinedHtmlContent", which makes it one of the position
		// controls that collectIconForm gathers.
		customPanel = new Composite(parent, SWT.NONE);
		GridData customGd = new GridData(GridData.FILL_HORIZONTAL);
		customGd.horizontalSpan = 2;
		customPanel.setLayoutData(customGd);
		GridLayout customLayout = new GridLayout(1, false);
		customLayout.marginWidth = 0;
		customLayout.marginRight = 20;
		customPanel.setLayout(customLayout);
		customPanel.setBackground(swtResources.getColor(R.color_grayf8));
		customPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite customToolBar = new Composite(customPanel, SWT.NONE);
		customToolBar.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout3 = new GridLayout(3, false);
		gridLayout3.marginHeight = 0;
		customToolBar.setLayout(gridLayout3);
		projectGuiUtil.createLabel(customToolBar, SWT.NONE, Messages.code_cnviteedite)
			.setFont(swtResources.getBoldFont(FontResources.f10));//-- 邀请框编辑==
		projectGuiUtil.createLabel(customToolBar).setImage(swtResources.getImage(R.code_photoplace));
		Image previewNor = swtResources.getImage(R.invite_preview);
		GridData gdPreviewLabel = new GridData();
		gdPreviewLabel.widthHint = previewNor.getBounds().width;
		gdPreviewLabel.heightHint = previewNor.getBounds().height;
		
		previewLabel =this.projectGuiUtil.createCLabel(customToolBar, SWT.CENTER, Messages.code_preview);
		previewLabel.setLayoutData(gdPreviewLabel);
		previewLabel.setBackgroundImage(previewNor);
		// The listeners refer to the previewLabel field, so they are bound only after the field is
		// assigned above.
		this.bindPreviewListeners();
		
		GridData gdHtmlContent = new GridData(GridData.FILL_HORIZONTAL);
		gdHtmlContent.heightHint = 90;
		gdHtmlContent.horizontalIndent = 25;
		
		customHtmlText = projectGuiUtil.createText(customPanel, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP, null, null, null, true);
		customHtmlText.setLayoutData(gdHtmlContent);
		customHtmlText.setData("name", "userDefinedHtmlContent");
		
		previewLabel.setForeground(swtResources.getColor(R.color_white));
	}
	
	/**
	 * Preview page used when the custom style is selected. It shows tips instead of an image
	 * preview.
	 */
	private Composite rightTipsPanel;
	
	/** 右侧--常见问题 */
	private void buildRightTips(Composite parent){
		// The width hint of 236 and vertical span of 2 size this page inside stackPanel. The title
		// area below has a fixed height of 112.
		this.rightTipsPanel = new Composite(parent, SWT.NONE);
		GridData gridData1 = new GridData(GridData.FILL_BOTH);
		gridData1.widthHint = 236;
		gridData1.verticalSpan = 2;
		rightTipsPanel.setLayoutData(gridData1);
		rightTipsPanel.setLayout(frameUtil.createGridLayout(1));
	
		rightTipsPanel.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		rightTipsPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite titleBackPanel = new Composite(rightTipsPanel, SWT.NONE);
		GridData titlePanelGd = new GridData(GridData.FILL_BOTH);
		titlePanelGd.heightHint = 112;
		titleBackPanel.setLayoutData(titlePanelGd);
		GridLayout gridLayout3 = frameUtil.createGridLayout(1);
		gridLayout3.marginTop = 15;
		titleBackPanel.setLayout(gridLayout3);
		
		Composite typePanel = new Composite(titleBackPanel, SWT.NONE);
		GridData gridData3 = new GridData();
		Image styleImage = swtResources.getImage(R.industrial_hishu);
		gridData3.widthHint = (styleImage).getBounds().width;
		gridData3.heightHint = (styleImage).getBounds().height;
		
		typePanel.setLayoutData(gridData3);
		Region region = KSUtil.getRegion(styleImage);
		typePanel.setRegion(region);
		region.dispose();
		
		typePanel.setBackgroundImage(styleImage);
		typePanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout4 = frameUtil.createGridLayout(1);
		gridLayout4.marginLeft = 10;
		typePanel.setLayout(gridLayout4);
		CLabel typeTitle = this.projectGuiUtil.createCLabel(typePanel, SWT.NONE, Messages.code_invite_custom_tips_title);
		typeTitle.setFont(swtResources.getBoldFont(FontResources.f11));
		typeTitle.setForeground(swtResources.getColor(R.color_white));
		typeTitle.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		
		Composite iconComposite = new Composite(titleBackPanel, SWT.NONE);
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		iconComposite.setLayoutData(gridData2);
		iconComposite.setLayout(new GridLayout());
	
		this.projectGuiUtil.createStyledText(iconComposite, Messages.code_invite_custom_tips, 23, 1);
	
		// This remark text takes up all leftover height, and its wrapped lines are indented by 20
		// pixels.
		StyledText customText = this.projectGuiUtil.createStyledText(titleBackPanel, Messages.code_invite_custom_tips_remark, 5, 1);
		GridData gridData = (GridData)customText.getLayoutData();
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalIndent = 10;
		customText.setWrapIndent(20);
	}
	
	
	/**
	 * Makes previewLabel act like an image button, with hover, pressed and normal images. A click
	 * renders the custom HTML in a preview window.
	 */
	private void bindPreviewListeners(){
		MouseClickListener mouseListener = new MouseClickListener(){

			@Override
			public void mouseClick(MouseEvent e) {
				// Trimming and then calling trimToNull makes whitespace-only content count as
				// empty. In that case only an info message is shown and no window opens.
				String customHtml = StringUtils.trimToNull(customHtmlText.getText().trim());
				if(customHtml == null){
					KSPromptDialog.showInfo(getFrameShell(), Messages.code_custominvite_empty);//-- 无自定义邀请框内容
					return ;
				}
				// One preview window is reused until it has been closed. After that, the next
				// click creates a new 800×600 window.
				if(previewWindow == null || previewWindow.isClosed() ){
					previewWindow = new GenerateCodePreview(getShell());
					previewWindow.setSize(800, 600);
				}
				previewWindow.setPreviewTitle(Messages.code_custominvite_pre);//-- 自定义邀请框预览--
				// The custom HTML is wrapped by loadCommHTML together with a CSS rule that removes
				// the body's margin and padding and sets a white background.
				previewWindow.getBrowser().setText(HtmlUtil.loadCommHTML("body{margin:0px;padding:0px;background-color:#ffffff;}", customHtml));
				previewWindow.centerShellIfValid(previewWindow);
				previewWindow.open();
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// The source checks make sure each of these image swaps applies only to
				// previewLabel.
				if(e.getSource() == previewLabel){
					previewLabel.setBackgroundImage(swtResources.getImage(R.invite_previewDown));
				}
			}
		};
		this.previewLabel.addMouseListener(mouseListener);
		MouseTrackAdapter trackListener = new MouseTrackAdapter(){
			
			@Override
			public void mouseEnter(MouseEvent e) {
				if(e.getSource() == previewLabel){
					previewLabel.setBackgroundImage(swtResources.getImage(R.invite_previewEnter));
				}
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				if(e.getSource() == previewLabel){
					previewLabel.setBackgroundImage(swtResources.getImage(R.invite_preview));
				}
			}
		};
		previewLabel.addMouseTrackListener(trackListener);
	}
	
	
	/**
	 * 构建参数设置面板
	 */
	private void buildParameterPanel(Composite content){
		// Lays out three columns: a scrolling settings area, a 1-pixel divider and a 240-pixel
		// tips panel. Its scroll content is stored in scrollContent, and a non-null scrollContent
		// is how fillFormFromConfig, collectIconForm, saveOrUpate and saveBasicConfig know the
		// parameter tab has been built.
		PrintInfoUtil.print(" -----设置邀请框风格-------: ");
		content.setBackgroundImage(swtResources.getImage(R.invite_style));
		content.setBackgroundMode(SWT.INHERIT_FORCE);
		content.setLayout(frameUtil.createGridLayout(3));
		
		Composite leftContainer = new Composite(content, SWT.NONE);
		leftContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftContainer.setLayout(new FillLayout());
		KSScrollComposite scrollArea = new KSScrollComposite(leftContainer, false, SWT.V_SCROLL);
		Composite leftPanel = scrollArea.getContent();
		this.scrollContent = leftPanel;
		leftPanel.setBackground(swtResources.getColor(R.color_grayf8));
		leftPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 25;
		gridLayout.marginTop = 5;
		leftPanel.setLayout(gridLayout);
		// 巡检时间段 
		this.createSectionHeader(leftPanel, Messages.code_perodotrabalho);
		this.buildTimeRow(leftPanel);
		// 隐藏设置 
		this.createSectionHeader(leftPanel, Messages.code_invitepopup);
		this.buildHideRow(leftPanel);
		// 弹框时间 
		this.createSectionHeader(leftPanel, Messages.code_invitetime);
		this.buildCheckboxes(leftPanel);
		
		Label centerLabel = projectGuiUtil.createLabel(content);
		GridData gridData2 = new GridData(GridData.FILL_VERTICAL);
		gridData2.widthHint = 1;
		centerLabel.setLayoutData(gridData2);
		//===========================================================
		
		Composite rightPanel = new Composite(content, SWT.NONE);
		GridData rightGd = new GridData(GridData.FILL_VERTICAL);
		rightGd.widthHint = 240;
		rightPanel.setLayoutData(rightGd);
		rightPanel.setLayout(frameUtil.createGridLayout(1));
		rightPanel.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		rightPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		this.buildInviteSetPanel(rightPanel);
	}
	
	/** 常见问题 */
	private void buildInviteSetPanel(Composite parent){

		// Builds a title strip followed by two tip sections, separated by a split-line image. Each
		// tip section opens a different preview key.
		Composite titleBackPanel = new Composite(parent, SWT.NONE);
		GridData titlePanelGd = new GridData(GridData.FILL_HORIZONTAL);
		titleBackPanel.setLayoutData(titlePanelGd);
		titleBackPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		titleBackPanel.setLayoutData(titlePanelGd);
		GridLayout gridLayout3 = frameUtil.createGridLayout(1);
		gridLayout3.marginTop = 15;
		titleBackPanel.setLayout(gridLayout3);
		
		Composite typePanel = new Composite(titleBackPanel, SWT.NONE);
		GridData gridData3 = new GridData();
		Image styleImage = swtResources.getImage(R.industrial_hishu);
		gridData3.widthHint = (styleImage).getBounds().width;
		gridData3.heightHint = (styleImage).getBounds().height;
		
		typePanel.setLayoutData(gridData3);
		Region region = KSUtil.getRegion(styleImage);
		typePanel.setRegion(region);
		region.dispose();
		
		typePanel.setBackgroundImage(styleImage);
		typePanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout4 = frameUtil.createGridLayout(1);
		gridLayout4.marginLeft = 10;
		typePanel.setLayout(gridLayout4);
		CLabel communicationLabel = this.projectGuiUtil.createCLabel(typePanel, SWT.NONE, Messages.code_rebecochishu);//-- 样式与风格 
		communicationLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		communicationLabel.setForeground(swtResources.getColor(R.color_white));
		communicationLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		
		this.createTipSection(parent, Messages.code_inviteset_tips, Messages.code_inviteset_remark, PreviewKeys.GC_INVITESET.toString());
		
		Label label = this.projectGuiUtil.createLabel(parent);
		label.setImage(swtResources.getImage(R.industrial_splitline));
		GridData gridData = new GridData(GridData.CENTER, SWT.TOP, true, false);
		label.setLayoutData(gridData);
				
		this.createTipSection(parent, Messages.code_inviteset_tips2, Messages.code_inviteset_remark2, PreviewKeys.GC_AUTOINVITE.toString());
	}
	
	/**
	 * 巡检时间段 工作时间
	 * @param parent
	 */
	private void buildTimeRow(Composite parent){
		// The section has four columns. createSecondField with a null tip adds three cells (label,
		// field, unit), and the grey hint label fills the fourth.
		Composite section = new Composite(parent, SWT.NONE);
		GridData gdSection = new GridData(GridData.FILL_HORIZONTAL);
		gdSection.horizontalSpan = 2;
		section.setLayoutData(gdSection);
		GridLayout sectionLayout = new GridLayout(4, false);
		sectionLayout.marginLeft = 20;
		section.setLayout(sectionLayout);
		
		Text timeinterval =this.createSecondField(section, Messages.code_popuptime, null);//-- 自动弹出邀请框时间：
		timeinterval.setData("name", "invAutoInviteTime");  // 邀请时间间隔
		this.projectGuiUtil.createLabel(section, SWT.NONE, Messages.code_popuptimeti)
				.setForeground(swtResources.getColor(R.color_gray72));
		
		Composite section1 = new Composite(parent, SWT.NONE);
		GridData gdSection1 = new GridData(GridData.FILL_HORIZONTAL);
		gdSection1.horizontalSpan = 2;
		section1.setLayoutData(gdSection1);
		GridLayout section1Layout = this.frameUtil.createGridLayout(4);
		section1Layout.marginTop = 0;
		section1Layout.marginLeft = 25;
		section1.setLayout(section1Layout);
		projectGuiUtil.createRightLabel(section1, Messages.code_perodotrtims + "：");
		// The default times cover the whole day, from 00:00:00 to 23:59:59. Their name tags start
		// with "inv", the same prefix saveBasicConfig uses to select bean properties.
		CDateTime inviteStart = projectGuiUtil.createTimes(section1, "00:00:00");//-- 巡检开始时间
		inviteStart.setData("name", "invStartTime");
		projectGuiUtil.createLabel(section1, SWT.NONE, Messages.base_to);
		CDateTime inviteEnd = projectGuiUtil.createTimes(section1, "23:59:59");//-- 巡检结束时间
		inviteEnd.setData("name", "invEndTime");
	}
	
	/** 隐藏设置 */
	private void buildHideRow(Composite parent){
		Composite section = new Composite(parent, SWT.NONE);
		GridData gdSection = new GridData(GridData.FILL_HORIZONTAL);
		gdSection.horizontalSpan = 2;
		section.setLayoutData(gdSection);
		GridLayout sectionLayout = new GridLayout(4, false);
		sectionLayout.marginLeft = 20;
		section.setLayout(sectionLayout);
		
		// 自动隐藏时间间隔 invAutoHideTime
		Text hideTimeText = this.createSecondField(section, Messages.code_autohide, Messages.code_autohideti);//-- 自动隐藏时间： --
		hideTimeText.setData("name", "invAutoHideTime");
		// 重复弹出间隔时间 invShowInviteIntervalTime
		Text sendInterval = this.createSecondField(section, Messages.code_repeatpopup, Messages.code_repeatpopupti);//-- 重复弹出间隔时间：
		sendInterval.setData("name", "invShowInviteIntervalTime");
		// 最多重复弹出次数 invShowInviteIntervalCount
		Text times = this.createNumberField(section, Messages.code_popupdegre, Messages.code_popupdegreti, Messages.base_lemon);//-- 最多重复弹出次数：次。
		times.setData("name", "invShowInviteIntervalCount");
	}
	
	/**
	 * 邀请时机
	 * @param parent
	 */
	private void buildCheckboxes(Composite parent){
		// The section is a single column, so each checkbox gets its own row. Every name tag starts
		// with "inv".
		Composite checkPanel = new Composite(parent, SWT.NONE);
		GridData checkPanelGd = new GridData(GridData.FILL_HORIZONTAL);
		checkPanelGd.horizontalSpan = 2;
		checkPanel.setLayoutData(checkPanelGd);
		GridLayout checkPanelLayout = new GridLayout(1, false);
		checkPanelLayout.marginLeft = 25;
		checkPanel.setLayout(checkPanelLayout);

		Button checkBox1 = projectGuiUtil.createButton(checkPanel, SWT.CHECK, Messages.code_popupleak, null);//-- 隐藏浮动邀请框
		checkBox1.setData("name", "invShowInviteHideFloat");

		Button checkBox2 = projectGuiUtil.createButton(checkPanel, SWT.CHECK, Messages.code_bargruondgray, null);//-- 弹出遮罩灰色背景
		checkBox2.setData("name", "invShowInviteMaskWebContent");

		Button checkBox3 = projectGuiUtil.createButton(checkPanel, SWT.CHECK, Messages.code_serviceline, null);//-- 关闭客服时隐藏浮动邀请框
		checkBox3.setData("name", "invDisabledWhenCsOff");

		Button checkBox4 = projectGuiUtil.createButton(checkPanel, SWT.CHECK, Messages.code_diloguepass, null);//-- 会话中隐藏浮动邀请框
		checkBox4.setData("name", "invDisabledWhenDialoged");
	}
	
	private Text createSecondField(Composite parent, String preText, String tipText){
		// Same as createNumberField, with the unit label fixed to seconds.
		Text text = createNumberField(parent, preText, tipText, Messages.base_second);//-- 秒--
		return text;
	}
	
	/**
	 * Adds three grid cells (label, text, unit) when tipText is null, and four when it is given.
	 * Callers plan their column counts around this. The text field is 35 pixels wide with a white
	 * background.
	 */
	private Text createNumberField(Composite parent, String preText, String tipText, String unitText){
		projectGuiUtil.createLabel(parent, SWT.NONE, preText);
		Text timeText = projectGuiUtil.createText(parent, SWT.BORDER, 5, null);
		SWTUtil.setTextDigitsListener(timeText, 5);// 只能输入数字
		timeText.setLayoutData(new GridData(35,-1));
		timeText .setBackground(swtResources.getColor(R.color_white));
		projectGuiUtil.createLabel(parent, SWT.NONE, unitText);
		if(tipText != null){
			projectGuiUtil.createLabel(parent, SWT.NONE, tipText);
		}
		return timeText;
	}
	
	/**
	 * previewKey is final because the click listener captures it and passes it to openPreview when
	 * the link is clicked.
	 */
	private void createTipSection(Composite parent, String title, String remark, final String previewKey){
		Composite tipSection = new Composite(parent, SWT.NONE);
		tipSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 8;
		layout.marginRight = 20;
		layout.marginBottom = 5;
		tipSection.setLayout(layout);
		tipSection.setBackgroundMode(SWT.INHERIT_FORCE);
		
		CLabel tipTitle = projectGuiUtil.createCLabel(tipSection, title, R.industrial_place);
		tipTitle.setFont(swtResources.getBoldFont(FontResources.f10));
		tipTitle.setForeground(swtResources.getColor(R.color_blue0));
		this.projectGuiUtil.createStyledText(tipSection, remark, 23, 1);
		CLabel previewLink = this.projectGuiUtil.createCLabelLink(tipSection, SWT.RIGHT, Messages.code_invitedesin, R.industrial_click);
		previewLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		previewLink.addMouseListener(new MouseClickListener(){
			
			@Override
			public void mouseClick(MouseEvent e) {
				MainCtrl.getInstance().openPreview(previewKey, getCodeShell());
			}
		});
	}
	
	/** 邀请框 */
	private CLabel inviteBoxTab;
	/** 邀请参数 */
	private CLabel parameterTab;
	
	/**
	 * Shows one tab page at a time inside stackHost.
	 */
	private StackLayout stackLayout;
	private Composite stackHost;
	
	/**
	 * Scroll content of the parameter tab. It stays null until that tab is first selected.
	 */
	private Composite scrollContent;
	
	/** 当前选中项 */
	private CLabel selectedTab;
	/** 是否初始化完成 */
	private boolean initialized;
	
	/** 样式预览 pos风格 */
	private Composite stackPanel;
	/** 系统默认邀请框 */
	private Button systemPositionButton;
	/** 自定义邀请框 */
	private Button customPositionButton;
	
	/**
	 * Chooses which preview page is shown on the right of the invite tab.
	 */
	private StackLayout previewStack;
	//----------------通用样式--------------------------
	private Composite commonStylePanel;
	//----------------预设位置--------------------------
	private Composite positionPanel;
	/**
	 * Holds every position, type, custom HTML and icon content control. reset fills it and
	 * collectIconForm reads it.
	 */
	private KsEnableVisiblePanel positionContent;
	private CLabel previewLabel;
	private Text customHtmlText;
	private Composite customPanel;
	
	/**
	 * Kept between clicks so the preview window can be reused while it is open.
	 */
	private GenerateCodePreview previewWindow;
	
	/** icon标签 */
	private Text iconIdText;
	
	private KSScrollComposite scrollArea;
	
	private Label iconTypeLabel;
	private Composite iconContentPanel;
	
	private Composite iconEditPanel;
	private HtmlEditor contentEditor;
	
	
	/**
	 * Working copy of the code item's basic form. It is usually a clone, so edits do not reach the
	 * stored form until saveBasicConfig copies them back.
	 */
	private Gc2BasicCfgForm basicConfig;
	
	private Composite pendingPanel;
	
	/**
	 * The form whose values the controls currently show. reset compares it by identity to decide
	 * whether to write edits back and fill the controls again.
	 */
	private Gc2InviteIconForm currentIcon;
	
	/**
	 * The stored basic form, read at save time. It is compared with basicConfig and updated after
	 * the save succeeds.
	 */
	private Gc2BasicCfgForm savedConfig;
	
	private void setAdvancedIcon(boolean advanced){
		// The advanced title and the edit panel go together. The edit panel is visible only for
		// the advanced icon type.
		iconTypeLabel.setText(advanced ? Messages.code_advicon : Messages.code_comonicon);
		PrintInfoUtil.print(" editAdv: " + iconEditPanel + " isAdv: " + advanced);
		setControlVisible(iconEditPanel, advanced);
		// Refreshed so the scroll area matches the content size after the edit panel's visibility
		// changes.
		scrollArea.refreshLayout();
	}
	
	private void setControlVisible(Control control, boolean visible){
		// Null or disposed controls are skipped, so this is safe to call before the panel is built
		// or after it is disposed.
		if(control != null && !control.isDisposed()){
			control.setVisible(visible);
		}
	}
	
	private void buildIconContent(Composite parent){
		// The section is created only if it is missing or disposed, so calling this again does not
		// add duplicate controls. The parent is laid out again in either case.
		if(this.iconContentPanel == null || iconContentPanel.isDisposed()){
			this.iconContentPanel = new Composite(parent, SWT.NONE);
			GridData gridData = new GridData(GridData.FILL_BOTH);
			gridData.horizontalSpan = 2;
			iconContentPanel.setLayoutData(gridData);
			iconContentPanel.setLayout(frameUtil.createGridLayout(2));
			this.createSectionHeader(iconContentPanel, Messages.code_inviteiconcontent);
			this.buildIconForm(iconContentPanel);
		}
		parent.layout();
	}
	
	private void buildIconForm(Composite parent){
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout groupLayout = new GridLayout(2, false);
		groupLayout.horizontalSpacing = 5;
		groupLayout.marginLeft = 25;
		groupLayout.marginHeight = 0;
		groupLayout.marginWidth = 0;
		group.setLayout(groupLayout);
		GridData gdGroup = new GridData(GridData.FILL_BOTH);
		gdGroup.horizontalSpan = 2;
		group.setLayoutData(gdGroup);
		
		projectGuiUtil.createRightLabel(group, Messages.code_inviteicontitle +"：");//-- 标题--
		Text titleText = projectGuiUtil.createText(group, SWT.BORDER, 50, null);
		// Hints of width 223 and height 15 for the title field, which is created with a limit of
		// 50.
		GridData gdTitleText = new GridData(223, 15);
		titleText.setLayoutData(gdTitleText);
		titleText.setData("name", "inviteTitle");
		titleText.setBackground(swtResources.getColor(R.color_white));
		
		projectGuiUtil.createRightLabel(group, Messages.code_invitecontent + "：");//-- 内容--
		projectGuiUtil.createLabel(group);
		Composite htmlTool = new Composite(group, SWT.NONE);
		GridData gdHtmlTool = new GridData(GridData.FILL_BOTH);
		gdHtmlTool.horizontalSpan = 2;
		htmlTool.setLayoutData(gdHtmlTool);
		GridLayout htmlToolLayout = frameUtil.createGridLayout(2);
		htmlToolLayout.marginRight = 5;
		htmlTool.setLayout(htmlToolLayout);
		this.frameUtil.createGridLabel(htmlTool, 15);
		HtmlEditor htmlEditor = new HtmlEditor(htmlTool);
		htmlEditor.getControl().setData("name", "inviteContent");
		// The editor is kept in a field so applyIconList can load currentIcon's inviteContent into
		// it.
		this.contentEditor = htmlEditor;
	}
	
	/**
	 * Needs the selected code item and the form stored in its data under "value"; if either is
	 * missing, an error dialog is shown. A cached icon list is applied at once on the current
	 * thread. Otherwise a progress indicator is shown while a Job queries the icons by codeId off
	 * the UI thread.
	 */
	@Override
	public void initData() {
		Composite codeHost = getCodeShell().getSelectedCodeItem();
		if(codeHost != null){
			final Gc2BasicCfgForm form = (Gc2BasicCfgForm)codeHost.getData("value");
			if(form != null){
				try{
					List<Gc2InviteIconForm> cached = this.getCodeCtrl().getCachedInviteIcons();
					if(cached != null){
						this.applyIconList(cached);
					} else {
						this.setProgressVisible(true);
						new Job("initdatainvite"){
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								try{
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("codeId", form.getCodeId());
									final List<Gc2InviteIconForm> resultList = getCodeCtrl().queryInviteIcons(params);
									// applyIconList works with widgets, so the result is passed to
									// the display thread instead of being applied on the Job
									// thread.
									Display.getDefault().asyncExec(new Runnable(){
										public void run() {
											applyIconList(resultList);
										}
									});
								}catch(Exception e){
									PrintInfoUtil.print(e);
									KSPromptDialog.showException(getFrameShell(),e, true);
								}finally{
									// setProgressVisible(false) sits in finally so the flag is
									// cleared whether the query succeeds or throws.
									setProgressVisible(false);
								}
								return Status.OK_STATUS;
							}
						}.schedule();
					}
				}catch(Throwable e){
					PrintInfoUtil.print("邀请框初始化数据",e);
					KSPromptDialog.showException(getFrameShell(),e, true);
				}
			} else {
				KSPromptDialog.showErrorDefaultTitle(this.getFrameShell(), Messages.err_gc_noinitdata, true);
			}
		} else {
			KSPromptDialog.showErrorDefaultTitle(this.getFrameShell(), Messages.err_gc_noinitdata, true);
		} 
	}
	
	/**
	 * Links each language in the combo to its icon form and removes languages that have no form.
	 * It then fills the parameter controls, shows the selected language through reset, and loads
	 * the content editor. A null list shows an error and stops before reset.
	 */
	private void applyIconList(List<Gc2InviteIconForm> resultList){
		try{
			if(resultList == null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
				return ;
			}
			String languageType;
			// The language type for item i is stored under key i+"". Its form is then stored in
			// the same combo under the language type itself, which is where reset and saveOrUpate
			// look for it.
			for(int i = 0; i < languageCombo.getItemCount(); i++){
				languageType = (String)languageCombo.getData(i+"");
				if(languageType == null){
					continue;
				}
				boolean hit = false;
				for(Gc2InviteIconForm iconForm : resultList){
					if(languageType.equals(iconForm.getLanguageType())){
						languageCombo.setData(languageType, iconForm);
						hit = true;
						break;
					}
				}
				if( !hit ){
					SWTUtil.removeComboItem(languageCombo, i);
					// After the item at i is removed, i is moved back by one so the loop's
					// increment visits index i again. For example, with items [zh, en, ja] and no
					// form for en, the item at index 1 is removed, i becomes 0, and index 1 is
					// checked next.
					i--;
				}
			}
			// applyIconList can run more than once, because reset calls initData when a form is
			// missing. The "hasInit" flag makes sure the combo gets only one reset listener.
			if((Boolean)languageCombo.getData("hasInit") == null){
				languageCombo.addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						reset();
					}
				});
				languageCombo.setData("hasInit", true);
			}
			this.fillFormFromConfig();
			
		}catch(Exception e){
			PrintInfoUtil.print(e);
		}
		// Runs outside the try block, so the selected language is still shown even if matching or
		// filling threw an exception.
		this.reset();
		// Loaded only when both the editor and a current form exist.
		if(this.contentEditor!= null && currentIcon != null){
			this.contentEditor.setContent(currentIcon.getInviteContent());
		}
	}
	
	private void fillFormFromConfig(){
		// Does nothing until the parameter tab is built. The work is posted with asyncExec, so it
		// runs after the current event has been handled.
		if(scrollContent != null){
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					Composite codeConfigHost = getCodeShell().getSelectedCodeItem();
					if(codeConfigHost != null){
						Gc2BasicCfgForm basicForm = (Gc2BasicCfgForm)codeConfigHost.getData("value");
						if(basicForm != null){
							try{
								// Editing a clone keeps the stored form unchanged until the save
								// succeeds. If cloning fails, the stored object itself is used, so
								// basicConfig and savedConfig become the same object.
								basicConfig = (Gc2BasicCfgForm)BeanUtils.cloneBean(basicForm);
							}catch(Exception e){
								basicConfig = basicForm;
							}
						}
					}
					// If the selected item or its form is missing, the basicConfig from an earlier
					// call, if there is one, is used to fill the controls.
					if(basicConfig != null){
						frameUtil.fillControls(scrollContent, KSUtil.setBean2Map(basicConfig));
					}
				}
			});
		}
	}
	
	/**
	 * Shows the selected language's icon form in the controls. If no form is stored for it yet,
	 * initData is started instead, and applyIconList calls reset again when the data arrives. It
	 * writes the previous form's edits back before filling, then sets the icon type, alignment,
	 * style radios and preview to match.
	 */
	@Override
	public void reset() {
		if( !initialized ){
			return;
		}
		// The language type is found with the same string-index key that applyIconList uses. If
		// nothing is found, there is nothing to show.
		String languageType = (String)languageCombo.getData(languageCombo.getSelectionIndex()+"");
		if(languageType == null){
			return;
		}
		Gc2InviteIconForm iconForm = (Gc2InviteIconForm)languageCombo.getData(languageType);
		if(iconForm == null){
			this.initData();
			return;
		} 
		if(pendingPanel != null){
			this.frameUtil.fillControls(pendingPanel, KSUtil.setBean2Map(iconForm));
			pendingPanel = null;
		}
		// When the form is already shown, the method stops here. This keeps unsaved edits in the
		// controls and ends the nested reset started by switchPositionPanel.
		if(iconForm != null && currentIcon == iconForm){
			return;
		} else if(currentIcon != null && iconForm != currentIcon){
			// The outgoing language's edits must be collected before the fill below replaces the
			// control values.
			this.collectIconForm();
		}
		this.frameUtil.fillControls(positionContent, KSUtil.setBean2Map(iconForm));
		this.setAdvancedIcon(iconForm.getIconType().intValue() == 2);
		// currentIcon is assigned before switchPositionPanel, so that method's call back into
		// reset stops at the identity check above.
		this.currentIcon = iconForm;
		if(templateCombo != null){
			// Sends a Selection event to each alignment combo so its listeners react to the value
			// that was just filled in.
			this.templateCombo.notifyListeners(SWT.Selection, null);
		}
		if(typeCombo != null){
			this.typeCombo.notifyListeners(SWT.Selection, null);
		}
		// Both radios are set explicitly, because setSelection called from code does not clear the
		// other radio in the group.
		boolean isCustomType = KSUtil.isTrue(iconForm.getEnableDefinedPosition());
		if(isCustomType){
			this.customPositionButton.setSelection(true);
			this.systemPositionButton.setSelection(false);
		} else{
			systemPositionButton.setSelection(true);
			customPositionButton.setSelection(false);
		}
		this.switchPositionPanel(isCustomType?customPositionButton:systemPositionButton);
		this.updateTemplatePreview(iconIdText.getParent());
	}
	@Override
	public boolean saveOrUpate() {
		this.collectIconForm();
		String languageType;
		Gc2InviteIconForm iconForm;
		List<Gc2InviteIconForm> iconList = new ArrayList<Gc2InviteIconForm>();
		// 表单数据
		for(int i = 0; i < this.languageCombo.getItemCount(); i++){
			languageType = (String)languageCombo.getData(i +"");
			if(languageType == null){
				continue;
			}
			iconForm = (Gc2InviteIconForm)languageCombo.getData(languageType);
			if(iconForm != null){
				iconList.add(iconForm);
			}
		}
		if(iconList.size() > 0){
			this.getCodeCtrl().updateInviteIcons(iconList, this, new KsCommCommandImpl(this){
				@Override
				public void onComplete(Object result) {
					// If the parameter tab was never visited, only the icon forms were edited, so
					// the dialog closes. Otherwise a second request saves the basic settings and
					// closes the dialog when it finishes.
					if(scrollContent == null){
						GenerateCodeInvite.this.close();
					} else{ // 基本信息表单
						saveBasicConfig();
					}
				}
			});
		}
		return true;
	}
	
	/**
	 * Copies the parameter controls into basicConfig. It then compares every bean property whose
	 * name starts with "inv" against the stored form and sends all of those values with the
	 * inviteSet action and codeId. After the request succeeds, it copies the values back into the
	 * stored form and closes.
	 */
	private void saveBasicConfig(){
		if(scrollContent == null){
			return;
		}
		try{
			Map<String, Object> data = new HashMap<String, Object>();
			frameUtil.collectFormData(scrollContent, data);
			SWTUtil.map2Bean(data, this.basicConfig);
			// 获取创建对象
			Composite codeHost = this.getCodeShell().getSelectedCodeItem();
			if(codeHost == null){
				// When no code item is selected, a new blank form is used as the baseline for the
				// comparison.
				this.savedConfig = new Gc2BasicCfgForm();
			} else{
				savedConfig = (Gc2BasicCfgForm)codeHost.getData("value");
			}
			if(savedConfig == null){
				return;
			}
			// Only properties whose names start with "inv" are compared and sent. If none differ
			// from the stored form, the dialog closes without a second request.
			// Without a clone there is nothing to compare against, so every invite field is sent.
			boolean hasDiff = (savedConfig == basicConfig);
			Object[] emptyParams = new Object[]{};
			// 找出已存在修改的字段
			List<PropertyDescriptor> tempList = new ArrayList<PropertyDescriptor>();
			PropertyDescriptor[] pds = BeanUtilsBean.getInstance().getPropertyUtils().getPropertyDescriptors(Gc2BasicCfgForm.class);
			Map<String, Object> changeMap = new HashMap<String, Object>();
			for(PropertyDescriptor pd: pds){
				// For example, if invAutoHideTime changes from 10 to 20, KSUtil.eq returns false
				// and hasDiff becomes true. The request still carries every "inv" value, including
				// the unchanged ones.
				if(pd.getName().startsWith("inv")){ // 取所有的邀请字段
					tempList.add(pd);
					Object value = null;
					Method readMethod = pd.getReadMethod();
					try{
						value = readMethod.invoke(this.basicConfig, emptyParams);
						// Once hasDiff is true, the && stops the stored form's getter from being
						// called again.
						if(!hasDiff && !KSUtil.eq(readMethod.invoke(savedConfig, emptyParams), value)){
							hasDiff = true;
						}
					}catch(Exception e){
						// If a getter fails, the error is logged and the property is still sent,
						// with a null value.
						PrintInfoUtil.print(e);
					}
					changeMap.put(pd.getName(), value);
				}
			}
			final List<PropertyDescriptor> descriptors = tempList;
			if(!hasDiff){
				this.close();
				return;
			}
			changeMap.put("action", GcConstant.GcBaseAction.inviteSet.toString());
			changeMap.put("codeId", this.basicConfig.getCodeId());
			this.getCodeCtrl().updateInviteSet(changeMap, new KsCommCommandImpl(this){
				@Override
				public void onComplete(Object result) {
					// When basicConfig is a clone, each "inv" value is copied into the stored form
					// with its setter, so the code item reflects what was saved.
					if(savedConfig != basicConfig){ // 如果不是同一个对象，复制当前值
						for(PropertyDescriptor pro: descriptors){
							try{
								Method readMethod = pro.getReadMethod();
								Method writerMethod = pro.getWriteMethod();
								Object value = readMethod.invoke(basicConfig, emptyParams);
								PrintInfoUtil.print(pro.getName() + ":" + value);
								writerMethod.invoke(savedConfig, value);
							}catch(Exception e){
								PrintInfoUtil.print(e);
							}
						}
					}
					GenerateCodeInvite.this.close();
				}
			});
		}catch(Exception e){
			PrintInfoUtil.print("pc 生成代码  保存参数设置数据", e);
		}
	}
	
	
	
	/**
	 * Writes the invite-tab controls, plus the parameter-tab controls once that tab exists, into
	 * currentIcon. currentIcon is the form that reset last showed.
	 */
	private void collectIconForm(){
		PrintInfoUtil.print("modifyIcon:--------------");
		Map<String, Object> paramMap = new HashMap<String, Object>();
		this.frameUtil.collectFormData(positionContent, paramMap);
		// Set explicitly from the custom radio's selection, so the form stores true only when the
		// custom style is selected.
		paramMap.put("enableDefinedPosition", customPositionButton.getSelection());
		if(scrollContent != null){
			frameUtil.collectFormData(scrollContent, paramMap);
		} 
		SWTUtil.map2Bean(paramMap, currentIcon);
	}
	
	/**
	 * Gives the edit panel its click handler and sets the navigation path from the code item's
	 * name. It ends by calling initData, which loads the icon forms for the dialog.
	 */
	public void bindEvents() {
		// 给编辑按钮添加监听事件
		if(iconEditPanel!=null && !iconEditPanel.isDisposed()){
			iconEditPanel.addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent event) {
					Object inviteIconIdObj =iconIdText.getData("value");
					// The advanced editor opens only when the icon field's "value" data is an
					// Integer. Otherwise a short error message is shown.
					if(inviteIconIdObj instanceof Integer){
						// The advanced dialog gets a new form built from the current controls,
						// including unsaved edits. currentIcon itself is not changed.
						Gc2InviteIconForm form = new Gc2InviteIconForm();
						try {
							HashMap<String, Object> paramMap = new HashMap<String, Object>();
							frameUtil.collectFormData(positionContent, paramMap);
							if(scrollContent != null){
								frameUtil.collectFormData(scrollContent, paramMap);
							}
							SWTUtil.map2Bean(paramMap, form);
						} catch (Exception e) {
							PrintInfoUtil.print(e);
						}
						new GenerateCodeInviteAdvanced(getShell())
							.setInviteIconForm(form)  // 设置form实体
							.setIconId(NumberUtils.object2Integer(inviteIconIdObj))
							.setCodeShell(getCodeShell())
							.setCodeCtrl(getCodeCtrl())
							.open();
					}else{
						KSPromptDialog.showErrorShort(getFrameShell(), Messages.code_advanceeror);
					}
				}
			});
		}
		// The navigation path is set only when both the selected item and its form are present.
		Composite configHost = this.getCodeShell().getSelectedCodeItem();
		if(configHost != null) {
			Gc2BasicCfgForm form = (Gc2BasicCfgForm)configHost.getData("value");
			if(form != null){
				this.updateNavigation(new String[]{
					form.getCodeName(), 
					Messages.code_guiset,
					Messages.code_invite
				});
			}
		}
		this.initData();
	}
	
	/**
	 * Always returns null, so this class never reports a validation error.
	 */
	@Override
	public String getValidationError(){
		return null;
	}
	
}
