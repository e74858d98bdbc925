/*
 * Builds a code-retrieval settings panel: a strip of tab labels above a StackLayout, where each
 * tab's panel is filled the first time the tab is shown. The tabs are hand-entered phone code,
 * automatic code, and, when the company has the direct-link increment service, a permalink page
 * and an embedded iframe page. initData reads the selected config from the parent composite, and
 * refreshAll pushes it into the phone-code widget, the iframe text and the permalink text. QR
 * images are encoded in a background Job and shown through Display.asyncExec. buildLayout must run
 * before initData, and setShell must be called before any QR, logo or refresh action runs.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.phonecode.PhoneCodeAuto2018;
import cn.jalsavel.cs.setup.phonecode.PhoneCodeHand;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.JdkVersion;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.util.TwoDimensionCode;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.onlinecs.OcSourceTypeForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Settings page that produces embed code, links and QR images for the selected config; saving and
 * validation do nothing here.
 */
public class GenerateCodeGetCode extends PublicShell implements SetData {
	private Composite parentComposite;
	
	/**
	 * Stacks one panel per tab inside contentPanel; showTabContent switches which one is on top.
	 */
	private StackLayout stackLayout;
	private Composite contentPanel;
	
	private CLabel handTab;
	private CLabel autoTab;
	private CLabel permalinkTab;
	private CLabel embeddedTab;
	/**
	 * Tab drawn with the selected image; it is restored to the unselected look when another tab is
	 * clicked.
	 */
	private CLabel selectedTab;
	
	private PhoneCodeHand phoneCodeHand;
	
	/**
	 * Last tab whose panel was shown; the shared preview handler reads it to choose between iframe
	 * preview and launching the link.
	 */
	private CLabel currentTab;
	
	/**
	 * These three are created only by the embedded panel; until then they stay null and
	 * updateIframeText returns early.
	 */
	private Text widthText;
	private Text heightText;
	private Text iframeText;
	
	private GenerateCodePreview preview;
	
	/**
	 * Path of the chosen logo file; null means the QR code is encoded without a logo.
	 */
	private String logoPath;
	
	private Text permalinkText;
	private Combo sourceCombo;
	private Text sourceUrlText;
	private Text visitorMarkText;
	private Label qrLabel;
	private Label logoLabel;
	private Label logoDelLabel;
	/**
	 * Path of the last encoded PNG, set on the UI thread after encoding; the download button
	 * treats null as not generated.
	 */
	private String qrFilePath;
	/**
	 * Its selection picks the hidden-domain link format in updatePermalinkText.
	 */
	private Button noLinkButton;
	
	/**
	 * Config of the selected node; when null, every generated text is cleared.
	 */
	private Gc2BasicCfgForm cfgForm;
	
	/**
	 * Owning shell; supplies the progress bar, dialog parents and buildScriptTag, so it must be
	 * set before those paths run.
	 */
	private GenerateCodeShell shell;
	
	
	/**
	 * The parent is kept because initData reads the "curSelected" data from it and the preview
	 * window is parented to its shell.
	 */
	public GenerateCodeGetCode(Composite parentComposite){
		 super(parentComposite);
		 this.parentComposite = parentComposite;
	}

	@Override
	public void buildLayout(Composite parent) {
		// Created before any tab, because showTabContent assigns its topControl.
		stackLayout = new StackLayout();
		Composite main = new Composite(parent,SWT.NONE);
		main.setLayout(frameUtil.createGridLayout(1));
		
		Composite step1Panel = new Composite(main,SWT.NONE);
		Image buttonBackground = swtResources.getImage(R.code_buttonback);
		step1Panel.setBackgroundImage(buttonBackground);
		step1Panel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData gd_step1Panel = new GridData(GridData.FILL_HORIZONTAL);
		// The height hint comes from the background image, so the tab strip is exactly as tall as
		// that image.
		gd_step1Panel.heightHint = buttonBackground.getBounds().height;
		step1Panel.setLayoutData(gd_step1Panel);
		// Four columns, one per tab that can exist.
		GridLayout step1GridLayout = frameUtil.createGridLayout(4);
		step1GridLayout.marginLeft = 15;
		step1GridLayout.marginTop = 6;
		step1GridLayout.horizontalSpacing = 8;
		step1Panel.setLayout(step1GridLayout);
		
		contentPanel = new Composite(main,SWT.NONE);
		GridData gd_contentPanel = new GridData(GridData.FILL_BOTH);
		contentPanel.setLayoutData(gd_contentPanel);
		contentPanel.setLayout(stackLayout);
		//1, 手动获取代码
		handTab = createTabLabel(step1Panel,Messages.code_movinghand,contentPanel);
		// Highlighting the hand tab already shows it and creates phoneCodeHand, which refreshAll
		// needs; the next call finds the panel filled and only re-sets topControl.
		highlightTab(handTab);
		showTabContent(handTab);
		//2, 移动网站自动获取代码
		autoTab = createTabLabel(step1Panel,Messages.code_movingauto,contentPanel);
		// Starts with the unselected foreground; highlightTab switches it when clicked.
		autoTab.setForeground(swtResources.getColor(R.color_white));
		
		
		//开通直接链接增值服务时才显示网页模式和浮窗聊天模式标签
		if(LocalSourceCtrl.getInstance().getMemoryService().hasIncrementService(IncrementServices.AF_CHAT_FROM_DIRECTLILNK.name())){
			//3，网页模式	
			permalinkTab = createTabLabel(step1Panel,Messages.code_permalink,contentPanel);
			// Without the service these two fields stay null, and the null checks in the preview
			// handler and the update methods depend on that.
			permalinkTab.setForeground(swtResources.getColor(R.color_white));
			//浮窗聊天模式
			embeddedTab = createTabLabel(step1Panel,Messages.code_embeddedwindow,contentPanel);
			embeddedTab.setForeground(swtResources.getColor(R.color_white));
		
		}
		
		
		
		// Hook for subclasses; the override below is empty.
		onSetup();
	}
	
	/**
	 * 创建tab标签
	 * @param step1Panel
	 * @param tabName
	 * @param parent
	 */
	private CLabel createTabLabel(final Composite step1Panel,final String tabName,final Composite parent){
		// Each tab label is sized to the unselected tab image and highlights itself on click.
		// Every caller here passes contentPanel, so each label gets an empty panel stored under
		// the data key "name", which showTabContent later fills.
		final CLabel label = projectGuiUtil.createCLabel(step1Panel, SWT.CENTER, tabName);
		GridData gd = new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, false, true);
		final Image tabImage = swtResources.getImage(R.code_buttonnon);
		gd.widthHint = tabImage.getBounds().width;
		gd.heightHint = tabImage.getBounds().height;
		label.setFont(swtResources.getBoldFont(FontResources.f10));
		label.setLayoutData(gd);
		label.setBackground(tabImage);
		label.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				highlightTab(label);
			}
		});
		
		if(parent!=null){
			final Composite panel = new Composite(parent,SWT.NONE);
			panel.setLayout(frameUtil.createGridLayout(1));
			// This panel is the tab's page in the StackLayout and is read back by showTabContent.
			label.setData("name", panel);
		}
		
		return label;
	}

	
	
	/**
	 * 设置tab标签选中状态
	 */
	private void highlightTab(CLabel label){
		// A null label or a click on the tab that is already selected is ignored, so re-clicking
		// does not rebuild or relayout.
		if(label == null || label.equals(selectedTab)) return;
		
		// The previous tab gets back its unselected image and white text, unless it has been
		// disposed.
		if(selectedTab!=null&&!selectedTab.isDisposed()){
			selectedTab.setBackground(swtResources.getImage(R.code_buttonnon));
			selectedTab.setForeground(swtResources.getColor(R.color_white));
		}
		
		selectedTab = label;
		//设置标签页背景颜色
		selectedTab.setBackground(swtResources.getImage(R.code_buttonsel));
		//设置标签页文本颜色
		selectedTab.setForeground(swtResources.getColor(R.color_black));
		
		// Selecting a tab always shows its panel as well.
		showTabContent(label);
	}
	
	/**
	 * 显示指定标签页面板内容
	 */
	private void showTabContent(CLabel label){
		if(label==null) return;
		// Updated even when the panel already exists, so the preview handler always sees the
		// visible tab.
		currentTab = label;
		Composite panel = (Composite)label.getData("name");
		Control clildrens[] = panel.getChildren();
		// A panel is built only while it has no children, so each tab's content is created once.
		// On a JDK where the auto tab adds nothing, its panel stays empty and this check runs
		// again on every visit.
		if(clildrens==null||clildrens.length<1){
			if(handTab==label){
				phoneCodeHand = new PhoneCodeHand(panel, SWT.NONE);
			}else if(autoTab==label){
				
				//只有1.8的jdk才打开2018的页面
				if(JdkVersion.getMajorJavaVersion()==18){
					new PhoneCodeAuto2018(getShell(),panel, SWT.NONE);
				}
			
			}else if(permalinkTab==label){
				createPermalinkPanel(panel);
			}else if(embeddedTab==label){
				createEmbeddedPanel(panel);
			}
			
			panel.layout();
		}
		
		// The panel becomes the top control and contentPanel is laid out to display it.
		stackLayout.topControl = panel;
		contentPanel.layout();
	}
	
	
	/**
	 * 创建获取代码默认面板
	 * 返回的 控件数组中的第三个控件是要显示iFrameCode或链接代码的text控件.
	 */
	private Control[] createDefaultCodeControls(Composite parent){	
		// Passes false, so the array holds only copy label, preview label and code text.
		return createCodeControls(parent,false);
	}
	
	/**
	 * 创建获取代码默认面板
	 * 返回的 控件数组中的第三个控件是要显示iFrameCode或链接代码的text控件.
	 */
	private Control[] createCodeControls(Composite parent,boolean isCreatepreUrlText){	
		
		//=============================================================================
		//标题栏
		Composite compositeTitle = new Composite(parent,SWT.NONE);
		// The title row has five columns: caption, a filler label, copy link, spacer and preview
		// link.
		compositeTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layoutTitle = frameUtil.createGridLayout(5);
		layoutTitle.marginLeft = 2;
		compositeTitle.setLayout(layoutTitle);
		compositeTitle.setBackground(swtResources.getColor(R.color_white));
		compositeTitle.setBackgroundMode(SWT.INHERIT_FORCE);

		projectGuiUtil.createLabel(compositeTitle, SWT.NONE, Messages.code_getcode);
		projectGuiUtil.createLabel(compositeTitle).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));//撑起空间


		
		//复制按钮
		CLabel copyLabel = projectGuiUtil.createCLabelLink(compositeTitle, SWT.NONE, Messages.visitor_copy, R.code_copy);
		frameUtil.createSpacer(compositeTitle, 6);
				
		//预览按钮
		CLabel previewLabel = projectGuiUtil.createCLabelLink(compositeTitle, SWT.NONE, Messages.code_preview, R.code_preview);
		
		//=============================================================================
		//代码text
		Text codeText = projectGuiUtil.createText(parent, SWT.WRAP|SWT.V_SCROLL|SWT.BORDER, 4000, null, null, true);
		GridData gd_codeText = new GridData(GridData.FILL_BOTH);
		codeText.setLayoutData(gd_codeText);

		// The form row below the code text stays empty unless the prefix field is requested.
		Composite compositeForm = new Composite(parent,SWT.NONE);
		compositeForm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layoutForm = frameUtil.createGridLayout(3);
		layoutForm.horizontalSpacing = 10;
		layoutForm.marginLeft = 2;
		layoutForm.marginTop = 5;
		compositeForm.setLayout(layoutForm);
		compositeForm.setBackground(swtResources.getColor(R.color_white));
		compositeForm.setBackgroundMode(SWT.INHERIT_FORCE);
		

		if(isCreatepreUrlText){
			//前缀host
			projectGuiUtil.createLabel(compositeForm, SWT.NONE, Messages.code_preurl+"：");
			Text preUrlText = projectGuiUtil.createText(compositeForm,SWT.BORDER,300,null);
			preUrlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			preUrlText.setText("http://");
			
			// The element order (copy, preview, code text, optional prefix) is what
			// bindCopyAndPreview and its callers index into.
			return new Control[]{copyLabel,previewLabel,codeText,preUrlText};
			
		}else{
			return new Control[]{copyLabel,previewLabel,codeText};
		}

	}

	/**
	 * 创建浮窗聊天面板
	 */
	private void createEmbeddedPanel(Composite fatherComposite){
		
		// One column, with a 10 px margin at top and bottom and 15 px at the sides.
		GridLayout mainLayout = new GridLayout(1, false);
		mainLayout.marginTop = 10;
		mainLayout.marginBottom = 10;
		mainLayout.marginRight = 15;
		mainLayout.horizontalSpacing = 15;
		mainLayout.marginLeft = 15;
		fatherComposite.setLayout(mainLayout);
		fatherComposite.setBackground(swtResources.getColor(R.color_white));
		fatherComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		

		final Composite settingPanel = new Composite(fatherComposite, SWT.NONE);
		settingPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Ten columns are enough for the caption, two label/text/"px" triples, a spacer, a filler
		// and the document link.
		settingPanel.setLayout(new GridLayout(10, false));
		projectGuiUtil.createRightLabel(settingPanel, Messages.code_windowsize+"：");

		//窗口宽度
		widthText=createSizeField(settingPanel,Messages.base_width);
		frameUtil.createSpacer(settingPanel, 5);
		//窗口高度
		heightText = createSizeField(settingPanel,Messages.base_high);
		
		//占满剩下空间
		projectGuiUtil.createLabel(settingPanel).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//查看文档
		final CLabel consultLabel = projectGuiUtil.createCLabelLink(settingPanel, SWT.RIGHT, Messages.code_consult,null);
		
		
		//获取代码panl
		Control[] controls=createDefaultCodeControls(fatherComposite);
		// Index 2 is the code text; updateIframeText writes the iframe markup into it.
		iframeText=(Text)controls[2];
		// The copy and preview links of this panel act on the iframe text.
		bindCopyAndPreview(controls);
		
		
		//修改窗口大小
		ModifyListener  sizeModifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateIframeText();
			}
		};
		
	    // Each edit of either size field rebuilds the iframe markup at once.
	    widthText.addModifyListener(sizeModifyListener);
	    heightText.addModifyListener(sizeModifyListener);
	    	
	    //更新iframe代码
		updateIframeText();
	    
	    //查看文档
	  	consultLabel.addMouseListener(new MouseAdapter(){
			// A press on the document link opens the preview page registered for the embedded-code
			// key.
			public void mouseDown(MouseEvent e) {
				// 关键字预览并定位
				if(e.widget == consultLabel){
					MainCtrl.getInstance().openPreview(PreviewKeys.GC_GCODE_EMBEDDED.toString(), getShell());
				}

			}
		});
	}
	
	
	/**
	 * 预览器
	 * @return
	 */
	private GenerateCodePreview getPreview(){
		// One preview window is reused; a new one is made only when none exists or the last was
		// closed.
		if(preview==null||preview.isClosed()){
			preview =  new GenerateCodePreview(parentComposite.getShell());
		}
		return preview;
	}
	
	/**
	 * 复制和预览逻辑
	 * @param controls
	 */
	private void bindCopyAndPreview(Control[] controls){
		// Relies on the array order from createCodeControls: copy, preview, code text.
		final Control copyLabel = controls[0];
		final Control previewLabel=controls[1];
		final Text codeText=(Text)controls[2];
		
		
		copyLabel.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				// Selects everything and copies through the Text widget, then confirms with a
				// prompt.
				codeText.selectAll();
				codeText.copy();	
				KSPromptDialog.showPromptDefault(codeText.getShell(),Messages.base_copysucc);
			}
			
		});
		
		previewLabel.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {				
				// Blank or whitespace-only code makes preview do nothing.
				final String code = StringUtils.trimToNull(codeText.getText().trim());
				if(code==null){
					return;
				}
				
				// The Job only posts a runnable to the display thread, so all widget and preview
				// work runs on the UI thread.
				Job job1 = new Job("preview"){
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try{
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									
									//浮窗聊天模式预览
									if(embeddedTab!=null&&currentTab==embeddedTab){
										// For the embedded tab the code is shown as a live iframe
										// in the reused preview window, resized and centered
										// before opening.
										getPreview().showCode(code,true);
										getPreview().resizeShell();
										getPreview().centerShellIfValid(getPreview());
										//显示窗口
										getPreview().open();
									}else if(permalinkTab!=null&&currentTab==permalinkTab){
										// For the permalink tab the code text is handed to
										// SWTUtil.programLaunchByIE as the link; any other tab
										// previews nothing.
										SWTUtil.programLaunchByIE(code);
									}
									
								}
							});
							
						}catch(Exception e){
							// Exceptions are only printed; the Job still reports OK.
							PrintInfoUtil.print(e);
						}
						return Status.OK_STATUS;
					}
				};
				job1.schedule();
			}
			
		});
		
	}
	
	/**
	 * 创建宽高度文本框，后面跟px单位标签
	 */
	private Text createSizeField(Composite fatherComposite,String message){
		// Lays out a caption, a text field and a "px" unit label, which take three grid cells in
		// the caller's layout.
		projectGuiUtil.createLabel(fatherComposite, SWT.NONE, message);
		Text text = projectGuiUtil.createText(fatherComposite, SWT.BORDER, 5, null);
		projectGuiUtil.createLabel(fatherComposite, SWT.NONE, "px");
		return text;
	}
	
	
	/**
	 * 创建网页模式面板
	 */
	private void createPermalinkPanel(Composite fatherComposite){
		// FillLayout lets the scroll composite take the whole tab page.
		fatherComposite.setLayout(new FillLayout());
		fatherComposite.setBackground(swtResources.getColor(R.color_white));
		fatherComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// Every form row is added to the scroll content so that the tall QR section can scroll
		// vertically.
		final KSScrollComposite scroll = new KSScrollComposite(fatherComposite, SWT.NONE, SWT.V_SCROLL);
		final Composite content = scroll.getContent();
		// Two columns: right-aligned captions on the left, fields on the right.
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.marginRight = 15;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 8;
		layout.marginLeft = 15;
		content.setLayout(layout);
		
		//1,提示信息
		Label infoLabel = projectGuiUtil.createLabel(content, SWT.NONE, Messages.code_linktip);
		GridData infoGridData = new GridData(GridData.FILL_HORIZONTAL);
		// The hint spans both columns.
		infoGridData.horizontalSpan = 2;
		infoLabel.setLayoutData(infoGridData);
		
		//2,设置来源
		projectGuiUtil.createRightLabel(content, Messages.code_dialoguesource+"：");
		KsEnableVisiblePanel panel = new KsEnableVisiblePanel(content, SWT.NONE);
		GridLayout panelLayout = frameUtil.createGridLayout(2);
		panelLayout.horizontalSpacing = 8;
		panel.setLayout(panelLayout);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sourceCombo = projectGuiUtil.createCombo(panel,SWT.READ_ONLY);
		
		
		// idx is the combo item index; each item's value is stored as combo data under its index
		// as a string, and the listeners read it back with SWTUtil.getComboValue.
		int idx = 0;
		for(KS.SOURCETYPE source : KS.SOURCETYPE.values()){
			String sourceValue = source.name();
			// CUSTUM is skipped here so that it can be appended as the last item.
			if(!KS.SOURCETYPE.CUSTUM.name().equals(sourceValue)){
				// The label is looked up as "code_" plus the lower-cased enum name.
				sourceCombo.add(Messages.getLanguageString("code_"+sourceValue.toLowerCase()));
			    sourceCombo.setData(String.valueOf(idx), source.getKey());
                idx++;
			}
		}
		
		
		List<OcSourceTypeForm> snsList=LocalSourceCtrl.getInstance().getMemoryService().getSourceTypes();
		// Extra source types are added only when more than one exists, so a list with one entry is
		// ignored. Each gets the value -1, the same value the listeners check for when choosing
		// custom-URL handling.
		if(snsList!=null && snsList.size()>1){
			for(OcSourceTypeForm sns: snsList){
				sourceCombo.add(sns.getName());
			    sourceCombo.setData(String.valueOf(idx), -1);
                idx++;
			}
		}
		
		// Worked count: with four enum values and two extra sources, items 0 to 2 are built-ins,
		// items 3 and 4 are the extra sources, and item 5 is custom. idx ends at 6, so select(5)
		// picks the custom entry.
		sourceCombo.add(Messages.getLanguageString("code_"+KS.SOURCETYPE.CUSTUM.name().toLowerCase()));
		sourceCombo.setData(String.valueOf(idx), KS.SOURCETYPE.CUSTUM.getKey());
		idx++;
		sourceCombo.select((idx-1));
		
		sourceUrlText = projectGuiUtil.createText(panel, SWT.BORDER, 100, null);
		GridData sourceUrlGridData = new GridData(GridData.FILL_HORIZONTAL);
		sourceUrlText.setLayoutData(sourceUrlGridData);
		// Hidden until an item with value -1 is selected.
		sourceUrlText.setVisible(false);
		// The hint text can sit in the field, which is why updatePermalinkText treats text equal
		// to code_sourceurltip as empty.
		SWTUtil.addTipFocusListener(sourceUrlText, Messages.code_sourceurltip);
	
		
		
		
		
		
		//3,访客标识
		projectGuiUtil.createRightLabel(content, Messages.code_identification+"：");
		visitorMarkText = projectGuiUtil.createText(content, SWT.BORDER, 50, null);
		GridData visitorMarkGridData = new GridData(GridData.FILL_HORIZONTAL);
		visitorMarkText.setLayoutData(visitorMarkGridData);
		// updatePermalinkText likewise ignores a visitor mark equal to this hint text.
		SWTUtil.addTipFocusListener(visitorMarkText, Messages.code_visitermark);
		
		//4,固定链接
		Label linkLabel = projectGuiUtil.createRightLabel(content, Messages.code_permalink+"：");
		// Top-aligned with a 5 px indent so the caption lines up with the link row, not the middle
		// of the tall text below it.
		GridData linkGridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		linkGridData.verticalIndent = 5;
		linkLabel.setLayoutData(linkGridData);
		Composite linkPanel = new Composite(content, SWT.NONE);
		linkPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout linkPanelLayout = frameUtil.createGridLayout(5);
		linkPanelLayout.horizontalSpacing = 5;
		linkPanel.setLayout(linkPanelLayout);
		//复制按钮
		final CLabel copyLabel = projectGuiUtil.createCLabelLink(linkPanel, SWT.NONE, Messages.visitor_copy, null);
		//预览按钮
		final CLabel previewLabel = projectGuiUtil.createCLabelLink(linkPanel, SWT.NONE, Messages.code_preview, null);
		//占满剩余空间
		projectGuiUtil.createLabel(linkPanel, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Toggling this checkbox rebuilds the link in the other format immediately.
		noLinkButton = projectGuiUtil.createButton(linkPanel, SWT.CHECK, Messages.code_nolink, null);
		projectGuiUtil.createLabel(linkPanel, SWT.NONE, "", R.base_help, null, Messages.code_nolinktip, null);
		noLinkButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				updatePermalinkText(noLinkButton.getSelection());
			}
		});
		
		//固定链接文本框
		permalinkText = projectGuiUtil.createText(linkPanel, SWT.WRAP|SWT.V_SCROLL|SWT.BORDER, 4000, null,null,true);
		GridData linkTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		linkTextGridData.heightHint = 60;
		linkTextGridData.horizontalSpan = 5;
		permalinkText.setLayoutData(linkTextGridData);
		
		// Preview on this text launches the link, because currentTab is permalinkTab while this
		// page is visible.
		bindCopyAndPreview(new Control[]{copyLabel,previewLabel,permalinkText});
		// Fills the link once, using the checkbox's initial state.
		updatePermalinkText(noLinkButton.getSelection());
		

		
		//5,制作二维码
		Label qrLabel = projectGuiUtil.createRightLabel(content, Messages.code_makecode+"：");
		GridData qrGridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		qrGridData.verticalIndent = 5;
		qrLabel.setLayoutData(qrGridData);
		KsEnableVisiblePanel qrPanel = new KsEnableVisiblePanel(content, SWT.NONE);
		GridLayout qrPanelLayout = frameUtil.createGridLayout(1);
		qrPanelLayout.verticalSpacing = 2;
		qrPanel.setLayout(qrPanelLayout);
		qrPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		final CLabel linkLabel2 = projectGuiUtil.createCLabelLink(qrPanel, SWT.NONE, Messages.code_promptlymake, null);
		
		final Composite innerPanel = new Composite(qrPanel, SWT.NONE);
		innerPanel.setLayout(new GridLayout(2, false));
		innerPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The QR section stays hidden until the make link is clicked.
		innerPanel.setVisible(false);
		
		//5.1,二维码图
		final int qrSize = 175;
		// The logo box is a sixth of the QR size: 175 / 6 = 29 px by integer division.
		final int logoSize = qrSize/6;
		// Assigns the field, not the caption local of the same name; generateQrCode draws the
		// encoded image into this label.
		this.qrLabel = projectGuiUtil.createLabel(innerPanel, SWT.NONE);
		this.qrLabel.setLayoutData(new GridData(qrSize, qrSize));
		
		
		//5.2
		Composite qrSet = new Composite(innerPanel, SWT.NONE);
		GridLayout qrSetLayout = new GridLayout(1, false);
		qrSetLayout.verticalSpacing = 5;
		qrSet.setLayout(qrSetLayout);
		qrSet.setLayoutData(new GridData(GridData.FILL_BOTH));
		//5.2.1, 植入二维码
		CLabel implantButton = projectGuiUtil.createFocusButton(qrSet, Messages.code_implantlogo, new Listener(){
			// Lets the user pick a logo image, checks its size, shows it scaled to logoSize, and
			// re-encodes the QR with it.
			public void handleEvent(Event event) {
				
				FileDialog dialog = new FileDialog(getShell().getShell(), SWT.OPEN);
				// The first filter accepts all three extensions; the others narrow it to one.
				dialog.setFilterExtensions(new String[] { "*.jpg;*.jpeg;*.png",
						"*.jpg", "*.jpeg", "*.png"});
				// Null means the dialog was cancelled, and nothing changes.
				String logoImageFilePath = dialog.open();
				if(logoImageFilePath!=null){
					
					// Sizes are checked in whole KB by integer division: a file of 204,900 bytes
					// gives 200 and is accepted, while 205,824 bytes gives 201 and is rejected.
					File logoFile = new File(logoImageFilePath);
					//判断图片大小
					if(logoFile.length()/1024 > 200){
						//图片过大
						KSPromptDialog.showErrorShort(shell.getShell(), Messages.sf_menu_imagesize);
					}else{
						// Set before the image loads, so it stays set even if loading or scaling
						// throws below.
						logoPath = logoImageFilePath;
						//将logo图标显示到页面
						try{
							//加载图片
							Image logo = swtResources.getImage(new FileInputStream(logoFile));
							//按logo尺寸处理图片
							logo = frameUtil.getScaledImage(logo,logoFile.getName(),logoSize,logoSize);
							if(logoLabel!=null){
								logoLabel.setImage(logo);
							}
							// The delete link appears only once a logo has been accepted.
							logoDelLabel.setVisible(true);
							//生成二维码
							generateQrCode();
						}catch(Exception e){
							// A load failure is only printed; no message is shown.
							PrintInfoUtil.print("加载logo 图标出错!", e);
						}
					}
				}
			}
		});
		((GridData)implantButton.getLayoutData()).grabExcessVerticalSpace = false;
		//foot label 
		projectGuiUtil.createLabel(qrSet, Messages.code_logosize,null ,R.color_gray67);
		
		// Two columns: the scaled logo and its delete link.
		Composite logoPanel = new Composite(qrSet, SWT.NONE);
		//gridLayout 
		logoPanel.setLayout(new GridLayout(2, false));
		//logo图片
		logoLabel = projectGuiUtil.createLabel(logoPanel, SWT.NONE);
		logoLabel.setLayoutData(new GridData(logoSize, logoSize));
		//delete logo Label
		logoDelLabel = projectGuiUtil.createLabelLink(logoPanel, Messages.base_del);
		// Hidden until a logo is chosen; deleting the logo hides it again.
		logoDelLabel.setVisible(false);
		logoDelLabel.setLayoutData(new GridData(SWT.FILL, 3, false, false));
		//5.2.2, 下载二维码
		projectGuiUtil.createFocusButton(qrSet, Messages.code_downloadqr, new Listener(){
			// Copies the cached QR image to a path the user chooses.
			public void handleEvent(Event event) {
				// No image has been produced yet in this session.
				if(qrFilePath== null){
					KSPromptDialog.showErrorShort(shell.getShell(), "请先生成二维码再下载！");
					return;
				}
				
				// The default file name includes the selected source's text.
				String sourceName = sourceCombo.getText();
				String filename = Messages.code_qrcode+"("+sourceName+")";
				//文件格式
				String[] filterExt = {"*.png"};
				
				// A null return skips the copy below.
				String qrCodeFilePath = FileUtil.openFileDialog(shell.getShell(), filterExt, filename, Messages.base_file_exists); 
				
				// The success prompt is shown only when the cached file exists and was copied.
				if(qrCodeFilePath!=null && qrFilePath!=null){
					try{
						File oldFile = new File(qrFilePath);
						// The cache file can be gone because generateQrCode deletes digit-named
						// PNGs before validating; in that case the user gets the same
						// not-generated message.
						if(oldFile.exists()){
							File newFile = new File(qrCodeFilePath);
							FileUtil.copyFile(oldFile, newFile);
							KSPromptDialog.showPromptDefault(shell.getShell(), Messages.ok_down);
						}else{
							KSPromptDialog.showErrorShort(shell.getShell(), "请先生成二维码再下载！");
						}
					}catch(Exception e){
						// A copy failure is only printed.
						PrintInfoUtil.print("下载二维码出错！", e);
					}
				}
			}
		});
		
		
		
		//6,预览效果
		Label effectLabel = projectGuiUtil.createRightLabel(content, Messages.code_effect+"：");
		GridData effectGridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		effectGridData.verticalIndent = 5;
		effectLabel.setLayoutData(effectGridData);
		
		Label effectImage = projectGuiUtil.createLabel(content, SWT.NONE);
		final Image image = swtResources.getImage(R.code_linkeffect);
		// The effect image is laid out at its own size, and only when it exists.
		if(image != null){
			Rectangle rect = image.getBounds();
			effectImage.setLayoutData(new GridData(rect.width, rect.height));
			effectImage.setImage(image);
		}
		
		
		
		//事件绑定
		//来源变化时获取固定链接
		sourceCombo.addSelectionListener(new SelectionAdapter(){
			// Changing the source toggles the custom-URL field, rebuilds the link and relayouts
			// the form.
			public void widgetSelected(SelectionEvent e) {
				Widget widget=e.widget;
				if(widget instanceof Combo){
					Combo combo=(Combo)widget;
					// Value -1 marks both the extra source types and any item stored with -1;
					// these show the URL field and hide the effect preview.
					if(NumberUtils.isEqualsInt(-1, KSUtil.getInteger(SWTUtil.getComboValue(combo)))){
						sourceUrlText.setVisible(true);
						effectLabel.setVisible(false);
						effectImage.setVisible(false);
						sourceUrlText.setFocus();
						
						String url = KSUtil.getString(combo.getText());
						// For the custom entry the field is cleared; for an extra source type it
						// is prefilled with the item's name.
						if(Messages.getLanguageString("code_"+KS.SOURCETYPE.CUSTUM.name().toLowerCase()).equals(url)){
							sourceUrlText.setText("");
						}else{
							sourceUrlText.setText(KSUtil.getString(combo.getText()));
						}
					}else{
						sourceUrlText.setVisible(false);
						effectLabel.setVisible(true);
						effectImage.setVisible(true);
					}
					// The link depends on the selected source, so it is rebuilt on every change.
					updatePermalinkText(noLinkButton.getSelection());
					// These run after the setFocus above, so focus ends on the make link in both
					// branches.
					linkLabel2.forceFocus();
					linkLabel2.setFocus();
					// Visibility changed, so the field's row and the whole form are laid out
					// again.
					sourceUrlText.getParent().layout();
					content.layout();
				}
				
				
			}
		});
		// Called after the listener is attached, so a Selection event sent here reaches it and the
		// initial custom selection is applied.
		SWTUtil.doSwtEvent(sourceCombo, SWT.Selection);
		
		
		//固定链接文本框变化时
		ModifyListener  linkModifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				Widget widget = e.widget;
				if(permalinkText==widget){
					//隐藏二维码panel
					if(innerPanel.getVisible()){
						innerPanel.setVisible(false);
						innerPanel.getParent().layout();
						scroll.refreshLayout();
					}
				}else if(sourceUrlText==widget){
					updatePermalinkText(noLinkButton.getSelection());
					
				}else if(visitorMarkText==widget){
					updatePermalinkText(noLinkButton.getSelection());
				}
			}
		};
		sourceUrlText.addModifyListener(linkModifyListener);
		permalinkText.addModifyListener(linkModifyListener);
		visitorMarkText.addModifyListener(linkModifyListener);
			
		
		
		// One listener serves two links and tells them apart by widget type: the delete link is a
		// Label, the make link is a CLabel.
		MouseClickListener mouseListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
 
				Widget widget = e.widget;
				if(widget instanceof Label){
					//删除LOGO
					Label label = (Label)widget;
					String name = label.getText();
					
					// Matched by its text, so only the label that shows the delete message clears
					// the logo.
					if(Messages.base_del.equals(name)){
						logoPath = null;
						// Clears the path and the image, then re-encodes without a logo.
						logoLabel.setImage(null);
						label.setVisible(false);
						//生成二维码
						generateQrCode();
					}
					
				}else if(widget instanceof CLabel){
					//制作二维码
					if(!innerPanel.getVisible()){
						innerPanel.setVisible(true);
					}
					// Relayout and scroll refresh run on every click, so the scroll range includes
					// the section after it appears.
					innerPanel.getParent().layout();
					scroll.refreshLayout();
					//生成二维码
					generateQrCode();
				}
			}
		};
		
		//点击制作二维码后，显示二维码设置panel
		linkLabel2.addMouseListener(mouseListener);
		//删除logo
		logoDelLabel.addMouseListener(mouseListener);
	}
	

	
	
	/**
	 * 生成二维码
	 */
	private void generateQrCode(){
		// Deletes earlier outputs first; generated names are millisecond timestamps, which match
		// the digit-only pattern.
		String imgCachePath = FileUtil.getCapturePath();
		MainCtrl.getInstance().deleteMatchingImages(imgCachePath, "\\d+\\.png");
		
		
		//检测固定链接是否为空
		String encoderContent = permalinkText.getText().trim();
		if(KSUtil.isEmpty(encoderContent)){
			
			//固定链接不能为空
			KSPromptDialog.showErrorDefaultTitle(shell.getShell(),KSValidateDialog.notEmptyMessage(Messages.code_permalink),false);
			// Empty text aborts after the cache was already cleared, so a previous qrFilePath may
			// now point at a deleted file.
			return;
		}
		
		//检测固定链接字符数是否合法
		if(encoderContent.length()>150){
			//超过最大字符数
			KSPromptDialog.showErrorDefaultTitle(shell.getShell(),Messages.code_encoderleng,false);
			// Reached when the trimmed link is longer than 150 characters; a link of exactly 150
			// is still encoded.
			return;
		}
		
		//显示进度条
		shell.setProgressVisible(true);
		
		// Encoding runs as a background Job; the image is displayed through asyncExec because
		// widgets belong to the display thread.
		Job encoderQRCodeJob = new Job("encoderQRCode"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					shell.setProgressText(Messages.code_markein);
					String format = "png";
					// A millisecond timestamp names the PNG, so the next generation's cleanup
					// matches it.
					String filename = System.currentTimeMillis() + "." + format;
					// Kept local to this job; the UI runnable below publishes it for the
					// download button, which treats null as not generated yet.
					final String filePath = FileUtil.getCapturePath()+"/"+filename;
					// An empty logo path is normalised to null, the no-logo case.
					if("".equals(logoPath)) logoPath = null;
					
					//生成二维码
					TwoDimensionCode encoder = new TwoDimensionCode();
					// setSize is static, so the value applies to the class as a whole and is set
					// before each encode.
					TwoDimensionCode.setSize(10);
					encoder.encoderQRCode(encoderContent, filePath, format, logoPath);
					
					//更新二维码图片
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							// Published on the UI thread before the existence check, so download
							// sees the path even when the image did not appear.
							qrFilePath = filePath;
							File file = new File(filePath);
							if(qrLabel!=null && file.exists()){
								try{
									Image image = swtResources.getImage(new FileInputStream(file));
									if(image != null){
										qrLabel.setImage(image);
									}
								}catch(Exception e){
									PrintInfoUtil.print("加载二维码图片出错！", e);
									KSPromptDialog.showErrorShort(shell.getShell(), Messages.code_markeerror);
								}
							}
						}
						
					});
					// Clears the progress text right after posting, possibly before the image
					// runnable has run.
					shell.setProgressText("");
				}catch(Exception e){
					// A failed encode leaves the error text in the progress area and prints the
					// exception.
					shell.setProgressText(Messages.code_markeerror);
					PrintInfoUtil.print("生成二维码出错！ ", e);
				}finally{
					// The progress bar is hidden after both success and failure.
					shell.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
			
		};
		encoderQRCodeJob.schedule();
		
	}
	
	/**
	 * Empty; buildLayout calls it last.
	 */
	@Override
	protected void onSetup() {
		
		
	}
	
	
	private void updateIframeText(){
		// Does nothing unless the embedded page has been built and is still alive.
		if(iframeText==null||iframeText.isDisposed()) return;
		
		// With no config selected, the code is cleared.
		if(cfgForm==null){	
			iframeText.setText("");
			return;
		}
		
		
		//获取iframe宽高度
		int width = KSUtil.getInt(widthText.getText().trim());
		// A size below 1, for example 0, is written as "100%" in the markup below.
		int height = KSUtil.getInt(heightText.getText().trim());
		String imServerDomain = Httptools.getBsHost();
		// For siteId 5, base company id 7 and codeId 9 this gives host + "/im.htm?cas=5___7&fi=9".
		String chatUrl = imServerDomain+"/im.htm?cas="+cfgForm.getSiteId()+"___"+LocalSourceCtrl.getInstance().getMemoryService().getCompanyInfo().getBaseCompId()+"&fi="+cfgForm.getCodeId();
		
		
		StringBuilder iframeCode = new StringBuilder();	
		iframeCode.append("<iframe frameborder=\"0\" ");
		// With width 300 and height 0 the markup is width="300" height="100%" src="...".
		iframeCode.append("width=\""+(width<1?"100%":width)+"\" height=\""+(height<1?"100%":height)+"\" src=\""+ chatUrl +"\"></iframe>");
		iframeText.setText(iframeCode.toString());
		
	}
	
	/**
	 * 更新固定链接text
	 */
	private void updatePermalinkText(boolean isHideDomain){
		// Does nothing unless the permalink page exists and is alive.
		if(permalinkText==null||permalinkText.isDisposed()) return;
		
		if(cfgForm==null){	
			permalinkText.setText("");
			return;
		}
		
		
		// Read before the format branch because both formats may carry it.
		String visitorMarkStr = visitorMarkText.getText().trim();
		
		StringBuilder permalinkCode = new StringBuilder();
		
		//如果开启隐藏域名功能,则生成"隐藏域名"链接
		if(isHideDomain){
			// Hidden-domain form puts the ids into path segments in the order codeId, siteId,
			// company id: host/im/9/5/7.
			permalinkCode.append(Httptools.getBsHost()).append("/im").append("/").append(cfgForm.getCodeId()).append("/").append(cfgForm.getSiteId()).append("/").append(LocalSourceCtrl.getInstance().getMemoryService().getCompanyInfo().getBaseCompId());
		}else{
			// Plain form: host/im.htm?cas=5___7&fi=9, the same URL the iframe uses.
			permalinkCode.append(Httptools.getBsHost()).append("/im.htm?cas=");
			permalinkCode.append(cfgForm.getSiteId()).append("___");
			permalinkCode.append(LocalSourceCtrl.getInstance().getMemoryService().getCompanyInfo().getBaseCompId());
			permalinkCode.append("&fi=").append(cfgForm.getCodeId());
		}
		
		// hideDomainParam becomes one extra path segment with parts joined by "_"; showDomainParam
		// becomes query text appended at the end.
		StringBuffer hideDomainParam = new StringBuffer();
		StringBuffer showDomainParam = new StringBuffer();
		
		
		//访客标识
		if(KSUtil.isNotEmpty(visitorMarkStr) && !Messages.code_visitermark.equals(visitorMarkStr)){
			try{
				if(isHideDomain){
					// In hidden mode a mark containing "_" goes to the query instead, because "_"
					// separates parts of the path segment.
					if(visitorMarkStr.contains("_")){
						showDomainParam.append("?sText=").append(URLEncoder.encode(visitorMarkStr,"utf-8"));
					}else{
						hideDomainParam.append("sText_").append(URLEncoder.encode(visitorMarkStr,"utf-8"));
					}
				}else{
					// The plain form already has a query, so the mark is appended with "&".
					showDomainParam.append("&sText=").append(URLEncoder.encode(visitorMarkStr,"utf-8"));
				}
				
			}catch(UnsupportedEncodingException e){
				
			}
		}
		
		//来源
		if(sourceCombo!=null){
			Integer value = KSUtil.getInteger(SWTUtil.getComboValue(sourceCombo));
			if(NumberUtils.isEqualsInt(-1, value)){ //来自自定义url
				if(sourceUrlText!=null){
					String refUrl = sourceUrlText.getText();
					// The hint text in the field counts as no URL.
					if(Messages.code_sourceurltip.equals(refUrl)){
						refUrl = null;
					}
					try{
						if(KSUtil.isNotEmpty(refUrl)){
							
							// A query has already started when the mark was added to it or when
							// the plain form is used, so "&" is used; otherwise the hidden form
							// starts its query with "?".
							if(showDomainParam.length()>0 || !isHideDomain){
								showDomainParam.append("&");
							}else{
								showDomainParam.append("?");
							}
							showDomainParam.append("ref=").append(URLEncoder.encode(refUrl,"utf-8"));
						}
					}catch(Exception e){
						
					}
				}
			}else if(value!=null){ //来自其他已定义的来源
				// In hidden mode the source is joined to any mark with "_".
				if(isHideDomain){
					if(hideDomainParam.length()>0) hideDomainParam.append("_");
					hideDomainParam.append("from_").append(value);
				}else{
					showDomainParam.append("&from=").append(value);
				}
			}
		}
		
		//将"隐藏域名"参数 添加到 链接参数中。
		if(isHideDomain&&hideDomainParam.length()>0){
			// With mark "vip" and source 3 in hidden mode the link becomes
			// host/im/9/5/7/sText_vip_from_3.htm.
			permalinkCode.append("/").append(hideDomainParam);
		}
		
		//将 后缀.htm 添加到 链接参数中。
		if(isHideDomain){
			// The hidden form always ends in ".htm", before any query text.
			permalinkCode.append(".htm");
		}
		
		//将 非"隐藏域名"参数 添加到 链接参数中。
		if(showDomainParam.length()>0){
			// In plain mode the same inputs give host/im.htm?cas=5___7&fi=9&sText=vip&from=3.
			permalinkCode.append(showDomainParam);
		}
		
		// setText sends a Modify event, so a changed link hides the QR section.
		permalinkText.setText(permalinkCode.toString());
		
	}
	
	
	private void refreshAll(){
		// phoneCodeHand must already exist, which buildLayout ensures by showing the hand tab.
		if(cfgForm==null){
			phoneCodeHand.setCode("");
			phoneCodeHand.setParams(null, null);
		}else{
			//刷新手机端代码
			phoneCodeHand.setCode(getShell().buildScriptTag(cfgForm.getCodeId()));
			phoneCodeHand.setParams(cfgForm.getCodeId(), null);
			
			phoneCodeHand.setShell(getShell());
		}
		
		updateIframeText();
		// Without the permalink page the checkbox does not exist and the plain form is assumed,
		// though updatePermalinkText then returns early anyway.
		boolean isHideDomain = false;
		if(noLinkButton!=null){
			isHideDomain = noLinkButton.getSelection();
		}
		
		updatePermalinkText(isHideDomain);
		
	}
	
	
	
	@Override
	public void initData() {
		// The selected node is a composite stored under "curSelected", and its config sits under
		// its "value" data.
		Composite node = (Composite)parentComposite.getData("curSelected");
		if(node==null){
			cfgForm = null;
		}else{
			cfgForm = (Gc2BasicCfgForm)node.getData("value");
		}
		// Every generated text follows the new selection, including being cleared when nothing is
		// selected.
		refreshAll();
	}

	@Override
	public boolean saveOrUpate() {
		// Nothing is saved; it always reports false.
		return false;
	}
	
	@Override
	public void reset() {
		// Reset simply reloads from the current selection.
		initData();
		
	}

	@Override
	public String getValidationError() {
		// No validation; null means no error.
		return null;
	}

	
	public void setShell(GenerateCodeShell shell) {
		// Must be called before use, because QR, logo, download and refresh paths dereference this
		// shell.
		this.shell = shell;
	}

	/**
	 * Returns the field set by setShell, which is null until that call.
	 */
	public GenerateCodeShell getShell() {
		return shell;
	}
	
	
	
}
