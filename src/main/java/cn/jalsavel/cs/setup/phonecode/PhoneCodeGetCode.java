/*
 * Builds a three-tab panel for mobile chat code: a hand-written script, an automatic panel, and a
 * permalink/QR-code page that appears only when the account has the direct-link service. Each
 * tab's page is built lazily the first time it is shown. initData reads the selected code
 * configuration from the parent's "curSelected" data, and refreshCode then rebuilds the script
 * tag, the iframe code and the permalink from it. Editing the source, URL or mark rebuilds the
 * permalink. A new permalink hides any stale QR image, and the QR file is produced on a background
 * Job and then shown on the UI thread. setCodeShell must be called before the link-page buttons
 * are used, because their handlers read codeShell directly.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePreview;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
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
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * Tabbed "get code" panel; the tab widgets sit in a header strip and the pages in a StackLayout,
 * linked through each tab's "name" data.
 */
public class PhoneCodeGetCode extends PublicShell implements SetData{

	/**
	 * Kept for the preview dialog's owner shell and for initData, which reads the selected
	 * configuration from its "curSelected" data.
	 */
	private Composite parentComposite;
	/**堆栈布局*/
	private StackLayout stackLayout;
	/**内容面板*/
	private Composite contentPanel;
	
	/**
	 * Each tab carries its page Composite under the "name" data key; linkTab stays null when the
	 * direct-link service is missing.
	 */
	private CLabel handTab;
	private CLabel autoTab;
	private CLabel linkTab;
	private StyledText headerText;
	private StyledText bodyText;
	private StyledText footerText;
	/**
	 * The highlighted tab, changed only by selectTab; currentTab below is the page last put on top
	 * by showTab.
	 */
	private CLabel selectedTab;
	
	//手动型
	private PhoneCodeHand handPanel;
	//自动型
	private PhoneCodeAutoPublic autoPanel;
	
	//当前显示的页签
	private CLabel currentTab;
	
	//iframe代码
	private Text widthText;
	private Text heightText;
	private Text iframeText;
	
	/**
	 * Created on demand and replaced once closed; see getPreviewDialog.
	 */
	private GenerateCodePreview previewDialog;
	
	private Button actionButton;
	/**
	 * Null means the QR code is encoded without a logo; generateQrCode also turns an empty string
	 * into null.
	 */
	private String logoPath; 	 //logo 图标的路径
	/**二维码永久链接*/
	private Text permalinkText;
	/**来源Combo*/
	private Combo sourceCombo;
	/**来源Url*/
	private Text sourceUrlText;
	/**标识*/
	private Text visitorMarkText;
	/**
	 * 显示二维码图片
	 */
	private Label qrImageLabel;
	private Label logoLabel;
	private Label delLabel;
	/**二维码图片路径*/
	private String qrPath;
	/**选中不带短链*/
	private Button noLinkButton;
	
	/**
	 * Current code configuration, or null when nothing is selected; every generated text is empty
	 * in that case.
	 */
	private Gc2BasicCfgForm codeConfigForm;
	/**
	 * Used for error prompts, progress display and file dialogs on the link page, so it must be
	 * set before those handlers run.
	 */
	private GenerateCodeShell codeShell;
	/**
	 * Only stored and returned in this class.
	 */
	private GenerateCodeShell secondaryShell;
	
	/**构造方法*/
	public PhoneCodeGetCode(Composite parentComposite){
		// The parent composite is also kept in a field, because later lookups of "curSelected"
		// read the parent's data rather than this shell's.
		super(parentComposite);
		this.parentComposite = parentComposite;
	}

	/**
	 * Creates the tab strip and the stacked content area; handTab is selected before the other
	 * tabs exist, so its page is built and shown first.
	 */
	@Override
	public void buildLayout(Composite parentComposite) {
		stackLayout = new StackLayout();
		Composite composite = new Composite(parentComposite,SWT.NULL);
		composite.setLayout(frameUtil.createGridLayout(1));
		
		Composite tabPanel = new Composite(composite,SWT.NULL);
		// The strip's height comes from the background image, so the image must load before the
		// layout data is set.
		Image bgImage = swtResources.getImage(R.code_buttonback);
		tabPanel.setBackgroundImage(bgImage);
		tabPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = bgImage.getBounds().height;
		tabPanel.setLayoutData(gridData);
		GridLayout gridLayout = frameUtil.createGridLayout(4);
		gridLayout.marginLeft = 15;
		gridLayout.marginTop = 6;
		gridLayout.horizontalSpacing = 8;
		tabPanel.setLayout(gridLayout);
		
		contentPanel = new Composite(composite,SWT.NULL);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentPanel.setLayout(stackLayout);
		
		//--- tab start ---
		handTab = createTab(tabPanel,Messages.code_movinghand,contentPanel);
		// selectTab already calls showTab; the extra showTab below finds the page built and only
		// sets it on top again.
		selectTab(handTab);
		showTab(handTab);
		autoTab = createTab(tabPanel,Messages.code_movingauto,contentPanel);
		autoTab.setForeground(swtResources.getColor(R.color_white));
		//有直接链接功能权限
		if(LocalSourceCtrl.getInstance().getMemoryService().hasService(IncrementServices.AF_CHAT_FROM_DIRECTLILNK.name())){
			linkTab = createTab(tabPanel,Messages.code_permalink,contentPanel);
			linkTab.setForeground(swtResources.getColor(R.color_white));
		}
		//--- tab end ---
		this.onSetup();
	}

	/**
	 * Makes a tab label sized to the unselected background image and, when a content panel is
	 * given, an empty page under it stored as the tab's "name" data.
	 */
	private CLabel createTab(Composite tabPanel,String text,final Composite contentPanel) {
		final CLabel tab = projectGuiUtil.createCLabel(tabPanel,SWT.CENTER, text);
		GridData gridData = new GridData(GridData.FILL,GridData.CENTER, false, true);
		Image bgImage = swtResources.getImage(R.code_buttonnon);
		gridData.widthHint = bgImage.getBounds().width;
		gridData.heightHint = bgImage.getBounds().height;
		tab.setFont(swtResources.getBoldFont(FontResources.f10));
		tab.setLayoutData(gridData);
		tab.setBackground(bgImage);
		tab.addMouseListener(new MouseClickListener() {
			
			@Override
			public void mouseClick(MouseEvent e) {
				selectTab(tab);
			}
		});
		// showTab casts this data without a null check, so every tab it shows must have been
		// created with a non-null content panel.
		if(contentPanel!=null){
			Composite panel = new Composite(contentPanel,SWT.NULL);
			panel.setLayout(frameUtil.createGridLayout(1));
			tab.setData("name",panel);
		}
		return tab;
	}
	
	/**
	 * Ignores null or the tab already selected; otherwise restores the old tab's unselected look,
	 * highlights the new one and shows its page.
	 */
	private void selectTab(CLabel tab) {
		if(tab==null || tab.equals(selectedTab)) return;
		if(selectedTab!=null && !selectedTab.isDisposed()){
			selectedTab.setBackground(swtResources.getImage(R.code_buttonnon));
			selectedTab.setForeground(swtResources.getColor(R.color_white));
		}
		selectedTab = tab;
		selectedTab.setBackground(swtResources.getImage(R.code_buttonsel));
		selectedTab.setForeground(swtResources.getColor(R.color_black));
		this.showTab(tab);
	}

	/**
	 * Shows a tab's page and builds it first if it has no children yet, so each page is built at
	 * most once.
	 */
	private void showTab(CLabel tab) {
		if(tab == null) return;
		currentTab = tab;
		Composite compositeOld = (Composite) tab.getData("name");
		Control[] cons = compositeOld.getChildren();
		// An empty page is the cue to build; a page whose build creates nothing stays empty and is
		// checked again on the next show.
		if(cons==null || cons.length<1){
			if(handTab == tab && handPanel==null){
				handPanel = new PhoneCodeHand(compositeOld,SWT.NULL);
			} 
			else if(autoTab == tab && autoPanel==null){
				// The auto panel is built only when JdkVersion.getMajorJavaVersion() returns 18;
				// otherwise autoPanel stays null and the page stays empty.
				if(JdkVersion.getMajorJavaVersion() == 18){
					autoPanel = new PhoneCodeAuto2018(getCodeShell(),compositeOld,SWT.NULL);
				}
			} 
			else if(linkTab == tab){
				buildLinkPanel(compositeOld);
			} 

			compositeOld.layout();
		}
		// StackLayout shows only topControl, and the content panel must be laid out again for the
		// switch to appear.
		stackLayout.topControl = compositeOld;
		contentPanel.layout();
	}

	private Control[] createCodeArea(final Composite compositeParent){
		return buildCodeArea(compositeParent, false);
	}
	
	/**
	 * Builds a header row (title, filler, copy link, spacer, hidden preview link), a wrapping code
	 * box of up to 4000 characters, and an empty white row below.
	 */
	private Control[] buildCodeArea(final Composite compositeParent,boolean linkArea) {
		Composite composite = new KsEnableVisiblePanel(compositeParent, SWT.NULL);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = frameUtil.createGridLayout(5);
		gridLayout.marginLeft = 2;
		composite.setLayout(gridLayout);
		composite.setBackground(swtResources.getColor(R.color_white));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		projectGuiUtil.createLabel(composite, SWT.NONE,Messages.code_getcode);
		projectGuiUtil.createLabel(composite).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final CLabel copyButton = projectGuiUtil.createCLabelLink(composite, SWT.NULL, Messages.visitor_copy,R.code_copy);
		frameUtil.createSpacer(composite,6);
		
		final CLabel viewButton = projectGuiUtil.createCLabelLink(composite, SWT.NULL, Messages.code_preview,R.code_preview);
		viewButton.setVisible(false); //默认不显示
		
		final Text codeText = projectGuiUtil.createText(compositeParent, SWT.WRAP|SWT.V_SCROLL|SWT.BORDER, 4000, null);
		codeText.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite actionComposite = new Composite(compositeParent,SWT.NULL);
		actionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout actionGridLayout = frameUtil.createGridLayout(3);
		actionGridLayout.horizontalSpacing = 10;
		actionGridLayout.marginLeft = 2;
		actionGridLayout.marginTop = 5;
		actionComposite.setLayout(actionGridLayout);
		actionComposite.setBackground(swtResources.getColor(R.color_white));
		actionComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		// The order copy, preview, text is the index contract that bindCopyActions relies on.
		return new Control[]{copyButton,viewButton,codeText};
	}
	
	/**
	 * 获取预览窗口
	 * @return
	 */
	private GenerateCodePreview getPreviewDialog(){
		// A closed dialog cannot be reopened, so a new one is made under the parent's shell.
		if(previewDialog==null || previewDialog.isClosed()){
			previewDialog = new GenerateCodePreview(parentComposite.getShell());
		}
		return previewDialog;
	}

	/**为复制、预览按钮绑定事件*/
	private void bindCopyActions(Control[] list) {
		final Control copyButton = list[0]; 
		final Control viewButton = list[1];
		final Text CopyField = (Text) list[2];
	
		copyButton.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				// Selecting all first makes copy() place the whole text on the clipboard, not just
				// the current selection.
				CopyField.selectAll();
				CopyField.copy();
				KSPromptDialog.showPromptDefault(CopyField.getShell(), Messages.base_copysucc);
			}
		});
		
		if(viewButton!=null){
			viewButton.addMouseListener(new MouseClickListener(){
				@Override
				public void mouseClick(MouseEvent e){
					// Blank or whitespace-only text becomes null, so nothing is launched for an
					// empty box.
					final String url = StringUtils.trimToNull(CopyField.getText().trim());
					if(url==null) return;
					new Job("preview"){  
	                    @Override  
	                    protected IStatus run(IProgressMonitor monitor) {  
	                    	try{
	                    		// The Job only posts back to the UI thread, where the tab checks
	                    		// are made at run time, so a tab switch before then cancels the
	                    		// launch.
	                    		Display.getDefault().asyncExec(new Runnable(){  
	                                @Override  
	                                public void run() {  
	                                	if(linkTab==null) return;
	                                	if(currentTab!=linkTab) return;
	                                	SWTUtil.programLaunchByIE(url);
	                                }
	                    		});
	                    	}catch(Exception ex){ 
	                    		PrintInfoUtil.print(ex); 
	                    	}
	                    	return Status.OK_STATUS;
	                    }
	                }.schedule();  
				}
			});
		}
	}

	/**创建 像素单位的输入框*/
	private Text createPixelField(Composite parent, String text) {
		// Adds three cells (caption, five-character box, "px" label), so the parent grid needs
		// room for all three.
		projectGuiUtil.createLabel(parent, SWT.NULL,text);
		Text result = projectGuiUtil.createText(parent, SWT.BORDER, 5, null);
		projectGuiUtil.createLabel(parent, SWT.NULL,"px");
		return result;
	}

	/**
	 * Builds the permalink page: source picker, visitor mark, generated link, QR generation with
	 * an optional logo, download, and an effect preview, then wires their listeners.
	 */
	private void buildLinkPanel(Composite compositeParent){
		compositeParent.setLayout(new FillLayout());
		compositeParent.setBackground(swtResources.getColor(R.color_white));
		compositeParent.setBackgroundMode(SWT.INHERIT_FORCE);
		
		final KSScrollComposite sc = new KSScrollComposite(compositeParent, SWT.NONE, SWT.V_SCROLL);
		final Composite composite = sc.getContent();
		GridLayout gdLayout = new GridLayout(2,false);
		gdLayout.marginTop = 10;
		gdLayout.marginBottom = 10;
		gdLayout.marginRight = 15;
		gdLayout.horizontalSpacing = 5;
		gdLayout.verticalSpacing = 8;
		gdLayout.marginLeft = 15;
		composite.setLayout(gdLayout);
		
		Label label = projectGuiUtil.createLabel(composite, SWT.NULL, Messages.code_linktip);
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		labelData.horizontalSpan = 2;
		label.setLayoutData(labelData);
		
		//来源
		projectGuiUtil.createRightLabel(composite, Messages.code_dialoguesource+"：");
		Composite sCombpsite = new KsEnableVisiblePanel(composite, SWT.NULL);
		GridLayout sCombpsiteGl = frameUtil.createGridLayout(2);
		sCombpsiteGl.horizontalSpacing=8;
		sCombpsite.setLayout(sCombpsiteGl);
		sCombpsite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sourceCombo = projectGuiUtil.createCombo(sCombpsite,SWT.READ_ONLY);
		// Each combo item gets data keyed by its index as a string; custom source types get -1,
		// which the selection listener treats as free URL input.
		Integer indexInt = 0;
		for(KS.SOURCETYPE st : KS.SOURCETYPE.values()){ //过滤掉自定义
			String name_key = st.name();
			// CUSTUM is skipped here and added last, so it always ends the list and is the default
			// selection.
			if(KS.SOURCETYPE.CUSTUM.name().equals(name_key)) continue;
			sourceCombo.add(Messages.getLanguageString("code_"+name_key.toLowerCase()));
			sourceCombo.setData(String.valueOf(indexInt), st.getKey());
			indexInt++;
		}
		
		List<OcSourceTypeForm> customSPs = LocalSourceCtrl.getInstance().getMemoryService().getSourceTypes();
		// The account's own source types are added only when the list holds more than one entry.
		// Example: three built-in types plus CUSTUM and two custom types give indices 0–2
		// built-in, 3–4 with data -1, and 5 CUSTUM.
		if(customSPs!=null && customSPs.size()>1){ 
			for(OcSourceTypeForm customSP : customSPs){
				sourceCombo.add(customSP.getName());
				sourceCombo.setData(String.valueOf(indexInt), -1);
				indexInt++;
			}
		}
		
		sourceCombo.add(Messages.getLanguageString("code_"+KS.SOURCETYPE.CUSTUM.name().toLowerCase()));
		sourceCombo.setData(String.valueOf(indexInt), KS.SOURCETYPE.CUSTUM.getKey());
		indexInt++;
		
		// indexInt is one past the last item, so this selects the CUSTUM entry.
		sourceCombo.select(indexInt - 1);
		
		sourceUrlText = projectGuiUtil.createText(sCombpsite, SWT.BORDER, 100, null);
		GridData sGd = new GridData(GridData.FILL_HORIZONTAL);
		sourceUrlText.setLayoutData(sGd);
		// Shown only when the selected entry's value is -1; see the combo listener.
		sourceUrlText.setVisible(false);
		SWTUtil.addTipFocusListener(sourceUrlText, Messages.code_sourceurltip);
		//标识
		projectGuiUtil.createRightLabel(composite, Messages.code_identification+"：");
		visitorMarkText = projectGuiUtil.createText(composite, SWT.BORDER, 50, null);
		GridData vGd = new GridData(GridData.FILL_HORIZONTAL);
		visitorMarkText.setLayoutData(vGd);
		SWTUtil.addTipFocusListener(visitorMarkText, Messages.code_visitermark);
		//永久链接
		Label permalinkLabel = projectGuiUtil.createRightLabel(composite, Messages.code_permalink+"：");
		GridData plGd = new GridData(GridData.FILL,GridData.BEGINNING,false,false);
		plGd.verticalIndent = 5;
		permalinkLabel.setLayoutData(plGd);
		final Composite weChatLinkComp = new Composite(composite, SWT.NULL);
		weChatLinkComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout weChatLinkCompLayout = frameUtil.createGridLayout(4);
		weChatLinkCompLayout.horizontalSpacing = 5;
		weChatLinkComp.setLayout(weChatLinkCompLayout);
		
		final CLabel copyProtNo = projectGuiUtil.createCLabelLink(weChatLinkComp, SWT.NONE, Messages.visitor_copy, null);
		
		projectGuiUtil.createLabel(weChatLinkComp, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL)); //空白占位
		// Switches refreshPermalink between the "/mim" path form and the "/im.htm" query form.
		noLinkButton = projectGuiUtil.createButton(weChatLinkComp, SWT.CHECK, Messages.code_nolink, null);//选中不带短链
		projectGuiUtil.createLabel(weChatLinkComp,SWT.NULL, "",R.base_help,null,Messages.code_nolinktip,null);
		noLinkButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				refreshPermalink(noLinkButton.getSelection());
			}
		});
		
		permalinkText = projectGuiUtil.createText(weChatLinkComp,SWT.WRAP|SWT.V_SCROLL|SWT.BORDER,4000, null,null,true);
		GridData permalinkGd = new GridData(GridData.FILL_HORIZONTAL);
		permalinkGd.heightHint = 60;
		permalinkGd.horizontalSpan = 4;
		permalinkText.setLayoutData(permalinkGd);
		bindCopyActions(new Control[]{copyProtNo,null,permalinkText});
		// Fills the link once when the page is built; it is empty until codeConfigForm is set.
		refreshPermalink(noLinkButton.getSelection());
		
		Label mkLabel = projectGuiUtil.createRightLabel(composite, Messages.code_makecode+"：");
		GridData mkGd = new GridData(GridData.FILL,GridData.BEGINNING,false,false);
		mkGd.verticalIndent = 5;
		mkLabel.setLayoutData(mkGd);
		//生成二维码
		Composite linkComp = new KsEnableVisiblePanel(composite, SWT.NULL);
		GridLayout sCombpsiteGl2 = frameUtil.createGridLayout(1);
		sCombpsiteGl2.verticalSpacing=2;
		linkComp.setLayout(sCombpsiteGl2);
		GridData linkCompGd = new GridData(GridData.FILL_HORIZONTAL);
		linkComp.setLayoutData(linkCompGd);
		final CLabel makeLink = projectGuiUtil.createCLabelLink(linkComp, SWT.NULL,Messages.code_promptlymake, null);
		// The logo is one sixth of the QR size with integer division: 175/6 = 29 pixels square.
		final int qrw = 175; //二维码尺寸
		final int hw = qrw/6; //logo图标宽度为二维码的1/6
		
		final Composite qrPanel = new Composite(linkComp, SWT.NULL);
		qrPanel.setLayout(new GridLayout(2,false));
		qrPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Hidden until the make link is clicked, and hidden again whenever the permalink text
		// changes.
		qrPanel.setVisible(false);
			
		qrImageLabel = projectGuiUtil.createLabel(qrPanel,SWT.NULL);
		qrImageLabel.setLayoutData(new GridData(qrw,qrw)); 
		Composite germaoge = new Composite(qrPanel, SWT.NULL);
		GridLayout germaogeLayout = new GridLayout(1,false);
		germaogeLayout.verticalSpacing = 5;
		germaoge.setLayout(germaogeLayout);
		germaoge.setLayoutData(new GridData(GridData.FILL_BOTH));
		((GridData) projectGuiUtil.createFocusButton(germaoge, Messages.code_implantlogo, new Listener() {
			@Override
			public void handleEvent(Event event) {
				
				FileDialog fileDialog = new FileDialog(getCodeShell().getShell(),SWT.OPEN);  
				
				fileDialog.setFilterExtensions(new String[] { "*.jpg;*.jpeg;*.png", "*.jpg", "*.jpeg", "*.png"}); 
				String selectedPath = fileDialog.open();

				if(selectedPath != null){
					// Size is checked in whole kilobytes by integer division: a 205,823-byte file
					// gives 200 and is accepted, while 205,824 gives 201 and is rejected.
					if((new File(selectedPath)).length() /1024 > 200) {  
	                    KSPromptDialog.showErrorShort(codeShell.getShell(), Messages.sf_menu_imagesize);  
	                 } else{
	                	 logoPath = selectedPath;
	                	 File file = new File(selectedPath);
	                     FileInputStream fis;
						try {
							fis = new FileInputStream(file);
							Image imageRaw = swtResources.getImage(fis);
							// The image is scaled to hw by hw so it fits the logo label and the
							// space the QR encoder reserves.
							Image image = frameUtil.scaleImage(imageRaw,file.getName(),hw,hw);
		                	if(logoLabel != null){
		                		logoLabel.setImage(image);
		                	}
		                	 delLabel.setVisible(true);//logo图标 删除图标显示
		                	// A new logo regenerates the QR image immediately, so the shown code
		                	// matches the chosen logo.
		                	generateQrCode();
						} catch (Exception e) {
							 PrintInfoUtil.print("加载logo 图标出错!",e); 
						}
	                 }	
				}				   
			}
		}).getLayoutData()).grabExcessVerticalSpace=false;

		projectGuiUtil.createLabel(germaoge, Messages.code_logosize,null,R.color_gray67);  //logo图标尺寸提示
		//--logo图标
		Composite logoComposite = new Composite(germaoge, SWT.NULL);
		logoComposite.setLayout(new GridLayout(2,false));
		logoLabel = projectGuiUtil.createLabel(logoComposite,SWT.NULL);
		logoLabel.setLayoutData(new GridData(hw,hw)); //logoLabel尺寸为 (六分之一)个二维码
		delLabel =projectGuiUtil.createLabelLink(logoComposite,Messages.base_del);
		delLabel.setVisible(false);
		delLabel.setLayoutData(new GridData(GridData.FILL,GridData.END,false,false));
		
		//下载二维码
		projectGuiUtil.createFocusButton(germaoge, Messages.code_downloadqr, new Listener(){
			@Override
			public void handleEvent(Event event) {
				// qrPath is set only after a successful generation on the UI thread, so it stays
				// null until one finishes.
				if(qrPath == null){
					KSPromptDialog.showErrorShort(codeShell.getShell(), "请先生成二维码再下载！");
					return;
				}
				String channie = sourceCombo.getText();
				// Suggested file name is the QR caption followed by the selected source in
				// parentheses, for example "QR(Custom)".
				String fileName = Messages.code_qrcode+"(" + channie + ")";
				String[] filterExte = new String[]{"*.png"};//过滤后缀
				String qrPathTemp = FileUtil.openFileDialog(codeShell.getShell(), filterExte, fileName, Messages.base_file_exists);
				if(qrPathTemp == null) return;
				if(qrPath == null) return;
				try {
					File file = new File(qrPath);
					// The earlier file can already be gone, because each new generation deletes
					// the old numbered PNGs in the capture folder.
					if(file.exists()){
						FileUtil.copyFile(file, new File(qrPathTemp));
						KSPromptDialog.showPromptDefault(codeShell.getShell(), Messages.ok_down);
					}else{
						KSPromptDialog.showErrorShort(codeShell.getShell(), "请先生成二维码再下载！");
					}
				} catch (Exception e) {
					PrintInfoUtil.print("下载二维码出错！",e);
				}
			}
		});
		//--logo图标结束
		
		//效果
		Label effLabel = projectGuiUtil.createRightLabel(composite, Messages.code_effect+"：");
		GridData effGd = new GridData(GridData.FILL,GridData.BEGINNING,false,false);
		effGd.verticalIndent = 5;
		effLabel.setLayoutData(effGd);
		final Label effShowLabel = projectGuiUtil.createLabel(composite, SWT.NULL);
		Image effImage = swtResources.getImage(R.code_linkeffect);
		if(effImage!=null){
			Rectangle rect = effImage.getBounds();
			effShowLabel.setLayoutData(new GridData(rect.width,rect.height));
			effShowLabel.setImage(effImage);
		}
		// Value -1 shows the URL box and hides the effect preview; any other value does the
		// reverse. Both cases rebuild the permalink and move focus to the make link.
		sourceCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				 Widget widget = e.widget;
				 if(widget instanceof Combo){
					Combo combo = (Combo)widget;
					Integer siv = KSUtil.getInteger(SWTUtil.getComboValue(combo));
					if(NumberUtils.isEqualsInt(-1,siv)){ //自定义输入
						sourceUrlText.setVisible(true);
						effLabel.setVisible(false);
						effShowLabel.setVisible(false);
						sourceUrlText.setFocus();
						String value = KSUtil.getString(combo.getText());
						// Picking the CUSTUM entry clears the URL box; picking a named custom type
						// prefills it with that name.
						if(Messages.getLanguageString("code_"+ KS.SOURCETYPE.CUSTUM.name().toLowerCase()).equals(value)){
							sourceUrlText.setText("");
						}else{
							sourceUrlText.setText(KSUtil.getString(combo.getText()));
						}
					} else {
						sourceUrlText.setVisible(false);
						effLabel.setVisible(true);
						effShowLabel.setVisible(true);
					}
					//刷新二维码永久链接
					refreshPermalink(noLinkButton.getSelection());
					makeLink.forceFocus();
					makeLink.setFocus();
					sourceUrlText.getParent().layout();
				}
			}
		});
		
		// Issued only after the selection listener is attached, so the initial CUSTUM selection
		// sets visibility and the permalink as a user pick would.
		SWTUtil.doSwtEvent(sourceCombo, SWT.Selection);
		
		ModifyListener mfListener = new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				Widget widget = e.widget;
				// refreshPermalink writes this box too, so any source or mark change ends up
				// hiding the now stale QR image.
				if(permalinkText == widget){
					if(qrPanel.getVisible()){
						qrPanel.setVisible(false);
						qrPanel.getParent().layout();
						sc.refreshLayout();
					}
				}else if(sourceUrlText == widget){
					refreshPermalink(noLinkButton.getSelection());
				}else if(visitorMarkText == widget){
					refreshPermalink(noLinkButton.getSelection());
				}
			}
		};
		
		sourceUrlText.addModifyListener(mfListener);
		permalinkText.addModifyListener(mfListener);
		visitorMarkText.addModifyListener(mfListener);
		
		MouseClickListener mcListener = new MouseClickListener(){
			public void mouseClick(MouseEvent e){
				Widget widget = e.widget;
				// The delete link is a Label and the make link a CLabel; the delete link is also
				// matched by its text.
				if(widget instanceof Label){
					Label label = (Label)widget;
					String text = label.getText();
					if(Messages.base_del.equals(text)){
						// Clearing the logo path makes the next encode plain, and the QR is
						// regenerated at once.
						logoPath = null;
						logoLabel.setImage(null);
						label.setVisible(false);
						generateQrCode();
					}
				}else if(widget instanceof CLabel){
					// The panel is shown before generation so the scroll area can resize for the
					// QR image.
					if(!qrPanel.getVisible()) qrPanel.setVisible(true);
					qrPanel.getParent().layout();
					sc.refreshLayout();
					generateQrCode();
				}
				
			}
		};
		
		makeLink.addMouseListener(mcListener);
		delLabel.addMouseListener(mcListener);
	}
	
	/**根据参数生成二维码*/
	private void generateQrCode(){
		String screenCapturePath = FileUtil.getCapturePath();
		// Removes earlier files whose names are digits followed by ".png", the pattern this method
		// uses for its output.
		MainCtrl.getInstance().deleteMatchingImages(screenCapturePath,"\\d+\\.png");
		
		final String permalink = permalinkText.getText().trim();
		if(KSUtil.isEmpty(permalink)){
			KSPromptDialog.showErrorDefaultTitle(codeShell.getShell(), KSValidateDialog.notEmptyMessage(Messages.code_permalink),false);  
			return;
		}
	   // Links longer than 150 characters are refused before any encoding starts.
	   if(permalink.length() > 150){
			KSPromptDialog.showErrorDefaultTitle(codeShell.getShell(), Messages.code_encoderleng, false);
			return;
		}
		codeShell.setProgressVisible(true);
		
	   Job job = new Job("encoderQRCode"){
		   @Override
		   protected IStatus run(IProgressMonitor monitor) {
			   try{
				    codeShell.setProgressText(Messages.code_markein);
				    String qrFileExt = "png";
				    // The file is named with System.currentTimeMillis(), which matches the pattern
				    // deleted at the top of the next call.
				    final String filePath = FileUtil.getCapturePath()+"/"+System.currentTimeMillis()+"."+qrFileExt;
					// An empty logo path is turned into null, so the encoder gets either a real
					// path or null.
					if("".equals(logoPath)){
						logoPath = null;
					}
					   
					TwoDimensionCode encoderUtil = new TwoDimensionCode();
					TwoDimensionCode.setSize(10);
					encoderUtil.encoderQRCode(permalink, filePath, qrFileExt, logoPath); 
					   
					// Widgets may be touched only on the UI thread, so the path and image are
					// applied through asyncExec after encoding.
					Display.getDefault().asyncExec(new Runnable() {
					    public void run() {
					        qrPath = filePath;
					        File file = new File(filePath);
		                    if(qrImageLabel != null && file.exists()) {
		                        try {								              
		                            Image image = swtResources.getImage(new FileInputStream(file));
		                            if(image != null) {
		                            	qrImageLabel.setImage(image);
		                            }
		                        } catch (Exception e) {
		                        	PrintInfoUtil.print("加载二维码图片出错！", e);
		                        	KSPromptDialog.showErrorShort(codeShell.getShell(), Messages.code_markeerror);
		                        }
		                    }
					     }
					});
					
				    codeShell.setProgressText(""); 
				}catch(Exception e){
					codeShell.setProgressText(Messages.code_markeerror);
					PrintInfoUtil.print("生成二维码出错！ ",e);
				} finally{
					// Runs on success or failure, so the progress indicator never stays on after
					// the job ends.
					codeShell.setProgressVisible(false); 
				}
			   
			   return Status.OK_STATUS;
		   }
		};
		
		job.schedule();
	}
	
	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	protected void onSetup(){
	}
	
	/**
	 * Builds the embed iframe for the current configuration; a width or height below 1 becomes
	 * "100%", so width 300 and height 0 give width="300" height="100%".
	 */
	private void refreshIframeCode(){
		if(iframeText==null || iframeText.isDisposed()) return;
		if(codeConfigForm==null){
			iframeText.setText("");
			return;
		}
		int wval = KSUtil.getInt(widthText.getText().trim());
		int hval = KSUtil.getInt(heightText.getText().trim());
		Integer cid = LocalSourceCtrl.getInstance().getMemoryService().getCustInfo().getBaseCompId();	
		String bsHost = Httptools.getBsHost();
		String src = bsHost + "/im.htm?cas="+codeConfigForm.getSiteId()+"___"+cid+"&fi="+codeConfigForm.getCodeId()+"&ism=1";
		StringBuilder sb = new StringBuilder();
		sb.append("<iframe frameborder=\"0\" ");
		sb.append("width=\""+(wval<1?"100%":wval)+"\" height=\""+(hval<1?"100%":hval)+"\" src=\""+src+"\"></iframe>");
		iframeText.setText(sb.toString());
	}
	
	/**
	 * Rebuilds the permalink. The no-short-link form is
	 * host/mim/codeId/siteId/compId[/segments].htm[?query], and the other form is
	 * host/im.htm?cas=siteId___compId&fi=codeId&ism=1[&params].
	 */
	private void refreshPermalink(boolean isNoLinkSelected){
		if(permalinkText==null || permalinkText.isDisposed()) return;
		if(codeConfigForm==null){
			permalinkText.setText("");
			return;
		}
		
		String sText = visitorMarkText.getText().trim();	
		
		StringBuilder sb = new StringBuilder();
		if(isNoLinkSelected){
			sb.append(Httptools.getBsHost()).append("/mim").append("/").append(codeConfigForm.getCodeId())
			.append("/").append(codeConfigForm.getSiteId()).append("/").append(LocalSourceCtrl.getInstance().getMemoryService().getCustInfo().getBaseCompId());
		}else{
			Integer cid = LocalSourceCtrl.getInstance().getMemoryService().getCustInfo().getBaseCompId();	
			String bsHost = Httptools.getBsHost();
			sb.append(bsHost).append("/im.htm?cas=").append(codeConfigForm.getSiteId()).append("___")
			.append(cid).append("&fi=")
			.append(codeConfigForm.getCodeId()).append("&ism=1");
		}
		
		StringBuffer sBuffer = new StringBuffer(); //路径部分
		StringBuffer vmBuffer = new StringBuffer(); //参数部分
				
		// A mark equal to the tip message is treated as empty.
		if(KSUtil.isNotEmpty(sText) && !Messages.code_visitermark.equals(sText)){
			try {
				if(isNoLinkSelected){
					// Path segments are name_value pairs joined by "_", so a mark that contains
					// "_" goes to the query instead. Example: mark "abc" with source 2 gives
					// .../sText_abc_from_2.htm, while "a_b" gives .../from_2.htm?sText=a_b.
					if(sText.contains("_")){
						vmBuffer.append("?sText=").append(URLEncoder.encode(sText,"utf-8"));
					}else{
						sBuffer.append("sText_").append(URLEncoder.encode(sText,"utf-8"));
					}
				}else{
					vmBuffer.append("&sText=").append(URLEncoder.encode(sText,"utf-8"));
				}
			} catch (UnsupportedEncodingException e) {}
		}
		
		if(sourceCombo!=null){
		
			Integer siv = KSUtil.getInteger(SWTUtil.getComboValue(sourceCombo));
			
			// A custom source adds only a ref parameter taken from the URL box. With no mark in
			// path form it yields host/mim/7/3/9.htm?ref=... because the "?" is added here.
			if(NumberUtils.isEqualsInt(-1, siv)){ //==-1 ,自定义来源
				if(sourceUrlText!=null){
					String sUrlText = sourceUrlText.getText();
					if(Messages.code_sourceurltip.equals(sUrlText)){
						sUrlText = null;
					}
					
					try {
						
						if(KSUtil.isNotEmpty(sUrlText)){
							// "?" opens the query only in path form when nothing is there yet;
							// otherwise "&" is added, because the short-link form already has a
							// query.
							if(vmBuffer.length()<=0 && isNoLinkSelected){
								vmBuffer.append("?");
							}else{
								vmBuffer.append("&");
							}
							vmBuffer.append("ref=").append(URLEncoder.encode(sUrlText,"utf-8"));
						}
					} catch (Exception e) {} 
				}
			}else if(siv!=null){
				
				if(isNoLinkSelected){
					// Joins the source pair after an earlier mark pair with "_".
					if(sBuffer.length()>0) sBuffer.append("_");
					sBuffer.append("from_").append(siv);
				}else{
					vmBuffer.append("&from=").append(siv);
				}
			}
		}	
		
		if(isNoLinkSelected && sBuffer.length()>0){
			sb.append("/").append(sBuffer);
		}
		// The path form always ends in ".htm", even when no segments were added.
		if(isNoLinkSelected){
			sb.append(".htm");
		}
				
		if(vmBuffer.length()>0) sb.append(vmBuffer);
			
		// Setting the text fires the modify listener, which hides any QR image built from the old
		// link.
		permalinkText.setText(sb.toString());
	}
	

	/**填充文本框*/
	private void setEditorTexts(String header, String body, String footer) {
		// Each box is optional; a missing one is skipped.
		if(headerText!=null) headerText.setText(KSUtil.getString(header));
		if(bodyText!=null) bodyText.setText(KSUtil.getString(body));
		if(footerText!=null) footerText.setText(KSUtil.getString(footer));
	}

	
	/**刷新为该资源生成的代码*/
	private void refreshCode(){
		if(codeConfigForm==null){
			handPanel.setCode("");
			handPanel.setParams(null, null);
		}else{
			Integer cid = LocalSourceCtrl.getInstance().getMemoryService().getCustInfo().getBaseCompId();	
			String bsHost = Httptools.getBsHost();
			// Builds a script tag such as <script src="host/ks.j?cI=9&fI=7&ism=1"
			// charset="utf-8">, with the company id from the session and the code id from the
			// form.
			StringBuilder sb = new StringBuilder("<script type=\"text/javascript\" src=\"").append(bsHost).append("/ks.j?cI=").append(cid)
				.append("&fI=").append(codeConfigForm.getCodeId()).append("&ism=1\" charset=\"utf-8\"></script>");
			handPanel.setCode(sb.toString());
			handPanel.setParams(codeConfigForm.getCodeId(), "&ism=1");
			handPanel.setShell(this.getCodeShell());
		}		
		refreshIframeCode();
		boolean isSelected = false;
		// Before the link page is built the check box is missing, so the short-link form is used
		// by default.
		if(noLinkButton!=null){
			isSelected = noLinkButton.getSelection();
		}
		refreshPermalink(isSelected);
	}
	
	/**
	 * Reads the selected item's Composite from the parent's "curSelected" data and its
	 * configuration from that item's "value" data, then regenerates every code text.
	 */
	@Override
	public void initData() {
		Composite panel = (Composite) parentComposite.getData("curSelected");
		if(panel==null){
			codeConfigForm = null;
		}else{
			codeConfigForm = (Gc2BasicCfgForm)panel.getData("value");
		}
		this.refreshCode();
	}

	@Override
	public void reset() {
		// Reloads from the current selection, discarding any state shown.
		this.initData();
	}

	@Override
	public String getValidationError() {
		return null;
	}
	
	/**
	 * Must be called before the QR, logo or download handlers run, since they use this shell
	 * without a null check.
	 */
	public void setCodeShell(GenerateCodeShell codeShell) {
		this.codeShell = codeShell;
	}

	public GenerateCodeShell getCodeShell(){
		return codeShell;
	}
	
	public void setSecondaryShell(GenerateCodeShell secondaryShell){
		this.secondaryShell = secondaryShell;
	}
	
	public GenerateCodeShell getSecondaryShell() {
		return secondaryShell;
	}	
	
}
