/*
 * Edits which customer-service staff answer the mobile chat code, one language at a time, and
 * saves the changed languages. fillContent builds the radio buttons, section panels and hint
 * column, then refreshTitle calls initData. initData loads the language forms from the cache or in
 * a background Job, and fillLanguageCombo keys each one into the inherited languageCombo. reset()
 * copies the selected language's form into the widgets, and before a switch it writes the widgets
 * back into the previous form through saveFormData. saveOrUpate compares each loaded form with the
 * page's "phonelangs" list and sends only the forms whose resp* or showGroups values differ.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePopup;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeServiceGroup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode.GcCustomerForm;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileLangCfgForm;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.PropertyUtilsBean;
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

public class PhoneCustomerService extends GenerateCodePopup implements SetData {
	
	/**
	 * Root panel for frameUtil.fillValues and collectValues; selectRespType calls layout() on it
	 * after showing or hiding sections.
	 */
	private Composite contentComposite;		//主Composite
	
	/**
	 * Stays null when the grouping feature is not offered; setControlsVisible skips null arrays,
	 * so the reception-type switch still works.
	 */
	private Control[] groupControls;		//分组设置的控件列表
	/**
	 * Holds the section header's parent and the customer combo panel, so hiding the array hides
	 * the header and its body together.
	 */
	private Control[] singleServerControls;	//单点对点设置的控件列表
	private Control[] groupSelectControls;	//分组选择控件列表
	
	private Button switchboardBtn;			//总机
	private Button singleServerBtn;			//单点对点
	private Button groupBtn;				//分组服务
	/**
	 * The reception-type button whose sections were last applied; only selectRespType assigns it,
	 * and it lets a repeated choice skip the re-layout.
	 */
	private Button selectedRespTypeBtn;	//选中的接待对象（单选）
	private Combo respCsCombo;												//选择接待客服
	/**
	 * Both stay null unless grouping is shown; they share the "showGroups" name and carry true or
	 * false as "value".
	 */
	private Button showGroupsYesBtn, showGroupsNoBtn;			//是否显示分组
	
	private GenerateCodeServiceGroup serviceGroup;	//客服组选择组件
	
	/**
	 * The language form shown in the widgets; saveFormData writes into it, so it must be replaced
	 * only after the old values are saved.
	 */
	private Gc2MobileLangCfgForm currentLangForm;	//当前语言Form
	
	/**
	 * 构造函数
	 * @param shell 父Shell
	 */
	public PhoneCustomerService(Shell shell) {
		super(shell);
	}
	
	/**
	 * 初始化frame
	 */
	@Override
	public void initShellLayout(Shell frame) {
		frame.setSize(780,610);
    	frame.setText(Messages.code_callingcenter);
	}
	
	/**
	 * 窗口内构件设置
	 */
	@Override
	public void fillContent(Composite composite) {
		// The body is a three-column grid: the content panel, a 1-pixel separator and a 240-pixel
		// hint column.
		setCompactTitle(Messages.code_callingcenter);
		createTitleBar(composite);
		Composite parent = new Composite(composite, SWT.NONE);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(frameUtil.createGridLayout(3));
		
		//内容界面
		Composite composite_content_bg = new KsEnableVisiblePanel(parent, SWT.NONE);
    	this.contentComposite = composite_content_bg;
    	composite_content_bg.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite_content_bg.setBackground(swtResources.getColor(R.color_white));
		composite_content_bg.setBackgroundMode(SWT.INHERIT_FORCE);
	    GridLayout layout = frameUtil.createGridLayout(1);
	    layout.marginLeft = 25;
	    layout.marginTop = 10;
	    layout.marginRight = 15;
	    layout.marginBottom = 3;
	    composite_content_bg.setLayout(layout);
	    
	    //接待对象等设置
	    createReceptionPanel(composite_content_bg);
	    
	    //中间的分隔label
	    GridData gdLab = new GridData(GridData.FILL_VERTICAL);
	    gdLab.widthHint = 1;
	    projectGuiUtil.createLabel(parent).setLayoutData(gdLab);
	    
	    //右边的提示
	    Composite rightParent = new Composite(parent, SWT.NONE);
	    GridData gdRight = new GridData(GridData.FILL_VERTICAL);
	    gdRight.widthHint = 240;
	    rightParent.setLayoutData(gdRight);
	    rightParent.setLayout(frameUtil.createGridLayout(1));
	    rightParent.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
	    rightParent.setBackgroundMode(SWT.INHERIT_FORCE);
	    createHintPanel(rightParent);
	    
	    //刷新标题
	    refreshTitle();
	}
	
	/**
	 * 创建接待对象等本方法配置选项界面
	 * @param parent
	 */
	private void createReceptionPanel(Composite parent) {
		//设置接待对象
	    createSectionHeader(parent,Messages.code_receptionobject);
	    Composite compise_Reception = new Composite(parent, SWT.NONE);
	    compise_Reception.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    GridLayout layout = new GridLayout(2, false);
	    layout.marginLeft = 20;
	    layout.marginBottom = 10;
	    compise_Reception.setLayout(layout);
	    // The values -1, 0 and 1 match how reset maps a form's respType to a button.
	    this.switchboardBtn = createTypeButton(compise_Reception,Messages.chat_switchboard,Messages.chat_switchboardti,-1);//总机
	    this.groupBtn = createTypeButton(compise_Reception,Messages.group,Messages.groupti,0);//分组服务
	    this.singleServerBtn = createTypeButton(compise_Reception,Messages.chat_singleserver,Messages.chat_singleserverti,1);//单点对点服务
	    
	    //设置single server
	    Label selectServicerLab = createSectionHeader(parent,Messages.auto_selectservice);
	    Composite compise_seservice = new Composite(parent, SWT.NONE);
	    compise_seservice.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    GridLayout layout2 = new GridLayout(2, false);
	    layout2.marginLeft = 20;
	    layout2.marginBottom = 10;
	    compise_seservice.setLayout(layout2);
	    projectGuiUtil.createRightLabel(compise_seservice, Messages.auto_selectservice+"：");
	    this.respCsCombo = projectGuiUtil.createCombo(compise_seservice);
	    // The "name" data ties the widget to the form property of the same name for value filling
	    // and collecting; checkInput reads "respCs" from that map.
	    this.respCsCombo.setData("name","respCs");
	    this.respCsCombo.setLayoutData(new GridData(110,SWT.DEFAULT));
	    this.singleServerControls = new Control[]{selectServicerLab.getParent(),compise_seservice};
	    
	    //设置分组
		boolean showGrouping = LocalSourceCtrl.getInstance().getMemoryService().hasIncrementService(IncrementServices.AF_OC_DISGROUPING.name()) || IncrementServices.AF_OC_DISGROUPING.getIsSell();
	    if(showGrouping){
		    Label groupTitleLabel = createSectionHeader(parent,Messages.code_grouptitle);
		    Composite compise_group = new Composite(parent, SWT.NONE);
		    this.groupControls = new Control[]{groupTitleLabel.getParent(),compise_group};
		    compise_group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		    GridLayout layout3 = new GridLayout(4, false);
		    layout3.marginLeft = 20;
		    layout3.marginBottom = 10;
		    compise_group.setLayout(layout3);
		    projectGuiUtil.createRightLabel(compise_group, Messages.code_showgroup+"：");
		    GridData gd4 = new GridData();
		    gd4.horizontalSpan = 2;
		    this.showGroupsYesBtn = projectGuiUtil.createButton(compise_group, SWT.RADIO, Messages.base_yes, null);
		    // "Yes" starts selected, so the column count and title are enabled until a form says
		    // otherwise.
		    this.showGroupsYesBtn.setSelection(true);
		    this.showGroupsYesBtn.setData("name", "showGroups");
		    this.showGroupsYesBtn.setData("value", true);
		    this.showGroupsNoBtn = projectGuiUtil.createButton(compise_group, SWT.RADIO, Messages.base_no, null);
		    this.showGroupsNoBtn.setLayoutData(gd4);
		    this.showGroupsNoBtn.setData("name", "showGroups");
		    this.showGroupsNoBtn.setData("value", false);
		    
		    projectGuiUtil.createRightLabel(compise_group, Messages.code_chatnumber+"：");
		    final Combo respColumnsCombo = projectGuiUtil.createCombo(compise_group);
		    respColumnsCombo.setLayoutData(new GridData(20,SWT.DEFAULT));
		    respColumnsCombo.setData("name","respColumns");
		    // Adds items "1", "2" and "3", each index key mapped to its integer; for example key
		    // "2" maps to 3.
		    for(int i=0; i<3;i++){
		    	respColumnsCombo.add(KSUtil.getString(i+1));//添加分组列数
		    	respColumnsCombo.setData(i+"",KSUtil.getInteger(i+1));
		    }
		    
		    projectGuiUtil.createLabel(compise_group, SWT.NONE, Messages.code_line);
		    createLinkLabel(compise_group,Messages.code_servedesign,PreviewKeys.GC_PHONE_GROUPTITLE.toString());
		    
		    projectGuiUtil.createRightLabel(compise_group,Messages.code_chattitle+"：");
		    GridData txtGridData = new GridData();
		    txtGridData.horizontalSpan = 3;
		    txtGridData.widthHint = 340;
		    final Text titleText = projectGuiUtil.createText(compise_group,SWT.BORDER,100,null);
		    titleText.setLayoutData(txtGridData);
		    titleText.setData("name","respTitle");
		    
		    // Radio buttons also fire a selection event when they are deselected, so the listener
		    // returns on that event and reacts only to the newly chosen button. "No" disables the
		    // column count and title text.
		    SelectionAdapter slA = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					Button selectBtn = (Button)event.widget;
					if(selectBtn.getSelection() == false) return;
					if(selectBtn==showGroupsYesBtn){
						respColumnsCombo.setEnabled(true);
						titleText.setEnabled(true);
					}else if(selectBtn==showGroupsNoBtn){
						respColumnsCombo.setEnabled(false);
						titleText.setEnabled(false);
					}
				}
			};
			if(this.showGroupsYesBtn!=null)this.showGroupsYesBtn.addSelectionListener(slA);
			if(this.showGroupsNoBtn!=null)this.showGroupsNoBtn.addSelectionListener(slA);
	    }
	    //设置服务对象
	    Label selectGourceLabel = createSectionHeader(parent,Messages.code_selegoure);
	    // Only the header panel is listed here; the tree's root is shown or hidden separately
	    // through serviceGroup.setRootVisible.
	    this.groupSelectControls = new Control[]{selectGourceLabel.getParent()};
	    this.serviceGroup = new GenerateCodeServiceGroup(parent,false).setController(this.getCodeCtrl());
	    Composite gc_footiPanelRight = new Composite(parent, SWT.NONE);
	    gc_footiPanelRight.setLayoutData(new GridData(GridData.FILL_VERTICAL));
	}
	 
	/**
	 * Adds a radio button and its description label, which fill one row of the two-column grid.
	 * Each button carries the name "respType" and its numeric value, and selecting it switches the
	 * visible sections.
	 */
	private Button createTypeButton(Composite parent,String title,String desc,int value){
		Button btn = projectGuiUtil.createButton(parent, SWT.RADIO,title,null);
		//add description label
		projectGuiUtil.createLabel(parent,SWT.NONE,desc);
		btn.setData("name","respType");
		btn.setData("value",value);
		btn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent evt) {
				selectRespType((Button)evt.widget);
			}
		});
		return btn;
	}
	
	/**
	 * 创建右边提示
	 * @param parent
	 */
	private void createHintPanel(Composite parent) {
		Composite hintComposite = new Composite(parent, SWT.NONE);
	    GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
	    hintComposite.setLayoutData(gd2);
	    hintComposite.setBackgroundMode(SWT.INHERIT_FORCE);
	    hintComposite.setLayoutData(gd2);
	    GridLayout layout = frameUtil.createGridLayout(1);
	    layout.marginTop = 15;
	    hintComposite.setLayout(layout);
	    
	    Composite pLaba = new Composite(hintComposite, SWT.NONE);
	    GridData gd = new GridData();
	    Image image = swtResources.getImage(R.industrial_hishu);
	    gd.widthHint = image.getBounds().width;
	    gd.heightHint = image.getBounds().height;
	    pLaba.setLayoutData(gd);
	    // The panel is clipped to a region made from the image, so only the image's shape is
	    // drawn; the region is disposed once it has been applied.
	    Region region = KSUtil.getRegion(image);
	    pLaba.setRegion(region);
	    region.dispose();
	    pLaba.setBackgroundImage(image);
	    pLaba.setBackgroundMode(SWT.INHERIT_FORCE);
	    GridLayout gl = frameUtil.createGridLayout(1);
	    gl.marginLeft = 10;
		pLaba.setLayout(gl);
		CLabel speedLabel = projectGuiUtil.createCLabel(pLaba, SWT.NONE,Messages.code_rebecochishu);
		speedLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		speedLabel.setForeground(swtResources.getColor(R.color_white));
		speedLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		
	    Composite hintComposite_content = new Composite(parent, SWT.NONE);
	    hintComposite_content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    GridLayout layout1 = frameUtil.createGridLayout(1);
	    layout1.marginTop = 10;
	    layout1.marginLeft = 8;
	    layout1.marginRight = 20;
	    hintComposite_content.setLayout(layout1);
	    hintComposite_content.setBackgroundMode(SWT.INHERIT_FORCE);
	    
	    createTipLabel(hintComposite_content,Messages.code_selegoure_tips_2,Messages.code_selegoure_remark_2);
	    createLinkLabel(hintComposite_content,Messages.code_howgoure,PreviewKeys.GC_ADMINTSERVICE_GOOD.toString());
	}
	
	/**
	 * Creates a clickable label that opens the given preview page. Only the two listed titles get
	 * the click icon and full-width layout.
	 */
	private void createLinkLabel(Composite parent,String title,final String previewKey){
		CLabel linkLabel = projectGuiUtil.createCLabelLink(parent, SWT.RIGHT,title, null);
	    if(Messages.industrial_clickrendering.equals(title)||Messages.code_howgoure.equals(title)){
	    	linkLabel.setImage(swtResources.getImage(R.industrial_click));
	    	linkLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    }
	    linkLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				MainCtrl.getInstance().openPreview(previewKey,PhoneCustomerService.this.getCodeShell());
			}
		});
	}
	
	/**
	 * Shows a bold tip line with an icon, followed by a styled-text description.
	 */
	private void createTipLabel(Composite parent,String text,String desc){
		CLabel hintLabel1 = projectGuiUtil.createCLabel(parent, SWT.NONE, text);
	    hintLabel1.setImage(swtResources.getImage(R.industrial_place));
	    hintLabel1.setFont(swtResources.getBoldFont(FontResources.f10));
	    hintLabel1.setForeground(swtResources.getSkinColor(R.color_black0));
	    projectGuiUtil.createStyledText(parent,desc,23,1);
	}
	
	/**
	 * 检查输入内容 抛出异常 说明监测不通过 取消下面的代码
	 * 
	 */
	private void checkInput(Map<String, Object> dataMap) throws Exception{
		// Every failure shows the same error dialog and then throws a bare Exception; saveFormData
		// wraps it, so the caller stops before any value reaches the form.
		PrintInfoUtil.print("checkGet:"+dataMap);
		
		// Group service with a group tree present but no group chosen is rejected.
		if(this.serviceGroup.getGroupedTree()!=null && this.groupBtn.getSelection() && this.serviceGroup.getGroupString()==null){
			KSPromptDialog.showErrorShort(getFrameShell(),Messages.err_ei);
			throw new Exception();
		}
		
		// Single-point service needs a customer picked in the combo; an empty combo value is
		// rejected.
		if(this.singleServerBtn.getSelection() && dataMap.get("respCs")==null){
			KSPromptDialog.showErrorShort(getFrameShell(),Messages.err_ei);
			throw new Exception();
		}
	}
	
	/**
	 * 初始化数据 务必
	 */
	@Override
	public void initData() {
		try{
			// Without a selected code page, or without the basic form stored on it under "value",
			// there is no codeId to query, so the user gets an error and nothing loads.
			Composite pageComposite = this.getCodeShell().getSelectedCodeItem();
			if(pageComposite==null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(),Messages.err_gc_noinitdata,true);
				return;
			}
			final Gc2BasicCfgForm basicForm = (Gc2BasicCfgForm)pageComposite.getData("value");//获取数据
			if(basicForm == null){
				KSPromptDialog.showErrorDefaultTitle(getFrameShell(),Messages.err_gc_noinitdata,true);
				return;
			}
			
			//加载或从缓存中获取语言
			try{
				List<Gc2MobileLangCfgForm> langs = this.getCodeCtrl().getCachedPhoneLangs();
				// Cached languages fill the combo at once on the current thread; otherwise they
				// are queried in a background Job.
				if(langs!=null)
					this.fillLanguageCombo(langs);
				else{
					new Job("initPhoneDataCustomer"){
			            @Override
			            protected IStatus run(final IProgressMonitor monitor) {
			                try {
			                	// The progress indicator stays visible for the query and is hidden
			                	// in the finally block, whether or not the query fails.
			                	PhoneCustomerService.this.setProgressVisible(true);
			                	Map<String,Object> params = new HashMap<String, Object>();
			                	params.put("codeId", basicForm.getCodeId());
			                	final List<Gc2MobileLangCfgForm> langs = PhoneCustomerService.this.getCodeCtrl().queryPhoneLangs(params);
								// The combo is an SWT widget, so the result is applied on the UI
								// thread.
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										PhoneCustomerService.this.fillLanguageCombo(langs);
									}
								});
			                } catch(Throwable e) {
			                	PrintInfoUtil.print("接待分组初始化数据",e);
			                	KSPromptDialog.showExceptionDefault(PhoneCustomerService.this.getFrameShell(),e);
			                } finally{
			                	PhoneCustomerService.this.setProgressVisible(false);
			                }
			                // Returns OK even after a failure, because the error was already shown
			                // to the user.
			                return Status.OK_STATUS;
			            }
					}.schedule();
				}
			}catch(Exception e){
				PrintInfoUtil.print(e);
			}
		}catch(Exception e1){
			PrintInfoUtil.print(e1);
		}
	}
	
	/**
	 * 填充语言下拉框
	 * @param langs
	 */
	private void fillLanguageCombo(List<Gc2MobileLangCfgForm> langs){
		// A null list means loading failed; the user gets an error and the combo is left
		// untouched.
		if(langs==null){
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(),Messages.err_gc_noinitdata,true);
			return;
		}
		// Item index keys ("0", "1", …) hold language type strings. A type that has a matching
		// form gets that form stored under the type as key. A type with no form is removed from
		// the combo, and i is not advanced, so the same index is checked again.
		for(int i=0; i<this.languageCombo.getItemCount();){
			String value = (String)this.languageCombo.getData(i+"");
			if(value==null){
				i++;
				continue;
			}
			boolean isExist = false;
			for(Gc2MobileLangCfgForm form : langs){
				String langType = form.getLanguageType();
				if(value.equals(langType)){
					this.languageCombo.setData(value, form);
					isExist = true;
					break;
				}
			}
			
			if(isExist){
				i++;
			}else{
				SWTUtil.removeComboItem(this.languageCombo, i);
			}
		}
		//添加监听
		if(this.languageCombo.getData("hasInit")==null){
			this.languageCombo.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent evt) {
					PhoneCustomerService.this.reset();
				}
			});
			this.languageCombo.setData("hasInit", true);
		}
		this.reset();
	}
	
	@Override
	public void reset(){
		// The selected item's index key gives the language type; with nothing selected or an
		// untyped item, there is nothing to show.
		final String codeLang = (String)this.languageCombo.getData(this.languageCombo.getSelectionIndex()+"");
		if(codeLang==null) return;

		// A language with no stored form has not been loaded yet, so initData runs and
		// fillLanguageCombo calls reset again once the forms arrive.
		final Gc2MobileLangCfgForm langForm = (Gc2MobileLangCfgForm)this.languageCombo.getData(codeLang);
		if(langForm==null){
			this.initData();	//加载语言
			return;
		}
		
		//已经初始化了
		if(langForm!=null && this.currentLangForm==langForm)return;
		
		//如果当前languageForm不为空，且和newLangForm不相等，就需要将界面数据保存
		if(this.currentLangForm != null && langForm!=currentLangForm){
			try {
				this.saveFormData();
			} catch (Exception e) {
				frameUtil.selectComboItem(this.languageCombo, this.currentLangForm.getLanguageType());
				PrintInfoUtil.print(e);
				return;
			}
		}
		
		Map<String,Object> langMap = KSUtil.setBean2Map(langForm);
		frameUtil.fillValues(this.contentComposite,langMap);
		// Fires the yes/no selection handlers so the enabled state of the column count and title
		// follows the restored showGroups value.
		SWTUtil.doSwtEvent(this.showGroupsYesBtn, SWT.Selection);
		SWTUtil.doSwtEvent(this.showGroupsNoBtn, SWT.Selection);
		
		Integer respType = langForm.getRespType();
		Button selectedRespTypeBtn = null;
		// null or -1 selects switchboard and 0 selects group; any other value selects single
		// point, so for example 1 or 5 both show the customer combo.
		if(respType==null || respType==-1)selectedRespTypeBtn = this.switchboardBtn;
		else if(respType==0)selectedRespTypeBtn = this.groupBtn;
		else selectedRespTypeBtn = this.singleServerBtn;
		this.selectRespType(selectedRespTypeBtn);
		
		this.currentLangForm = langForm;//设置当前语言
		
		// Customer and group data is shared by all languages; it is used from the cache when
		// present, or otherwise queried by site id in a Job and applied on the UI thread only when
		// the result is non-null.
		final Map<String,Object> cachedData = this.getCodeCtrl().getCachedGroupData();
		if(cachedData==null){
			final Integer codeId = this.getCodeShell().getSelectedSiteId();//codeId
			new Job("showPhonecustomer"){
				@Override 
				protected IStatus run(final IProgressMonitor monitor) {
					try {
						final Map<String,Object> serviceData = PhoneCustomerService.this.getCodeCtrl().queryGroupCustomers(codeId);
						if(serviceData!=null){
							Display.getDefault().asyncExec(new Runnable(){
								public void run() {
									PhoneCustomerService.this.applyServiceData(serviceData);
								}
							});
						}
					} catch (Exception e) {
						PrintInfoUtil.print(e);
						KSPromptDialog.showExceptionDefault(PhoneCustomerService.this.getFrameShell(),e);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}else applyServiceData(cachedData);
	}
	
	/**
	 * Rebuilds the service-group tree from the current form's "_"-separated group string for the
	 * selected language. It then fills the customer combo, but only while the combo is still
	 * empty, so later language switches do not add duplicate items.
	 */
	private void applyServiceData(Map<String,Object> serviceData){
		if(this.serviceGroup!=null){
			String group = this.currentLangForm.getRespGroup();
			this.serviceGroup.parseGroupSpec(group,"_").setLanguageType((String)this.languageCombo.getData(this.languageCombo.getSelectionIndex()+"")).reset();
		}
		//填充接待客服下拉框
		if(this.respCsCombo!=null && !this.respCsCombo.isDisposed() && this.respCsCombo.getItemCount() < 1){
			this.fillCustomers((List<GcCustomerForm>)serviceData.get("customers"));
		}
	}

	private void fillCustomers(List<GcCustomerForm> customers){
		// Customers are deduplicated by id, and index counts only the added items, so each data
		// key matches its combo position. For example, ids [7, 7, 9] give "0"→7 and "1"→9.
		if(customers== null || customers.size()<1)return;
		Set<Integer> customersSet = new HashSet<Integer>();
		int index = 0;
		for(int i=0; i<customers.size(); i++) {
			GcCustomerForm customerForm = customers.get(i);
			if(!customersSet.contains(customerForm.getCustomerId())){
				customersSet.add(customerForm.getCustomerId());
			}else{
				continue;
			}
			respCsCombo.add(customerForm.getNickName());
			respCsCombo.setData(index + "",customerForm.getCustomerId());
			// Preselects the customer that the current language form already uses.
			if(customerForm.getCustomerId().equals(currentLangForm.getRespCs())){
				respCsCombo.select(index);
			}
			index++;
		}
	}
	
	@Override
	public boolean saveOrUpate() {
		//处理表单数据
		try {
			// A validation failure keeps the window open and returns false.
			this.saveFormData();
		} catch (Exception e) {
			PrintInfoUtil.print(e);
			return false;
		}
		//组成Forms
		final List<Gc2MobileLangCfgForm> changedLangs = this.collectChangedLangs();
		
		// If no language changed, the window closes without sending anything to the server.
		if(changedLangs.size()>0){
			this.getCodeCtrl().updatePhoneLangs(changedLangs,GcConstant.PhoneGCLangAction.setRespCs, this,new KsCommCommandImpl(this){
				@Override
				public void doCallback(Object result) {
					// After the server accepts the update, each sent form replaces the entry with
					// the same language type in the page's "phonelangs" list, so later comparisons
					// use the saved values. The inner loop stops right after the remove and add,
					// so it does not keep iterating over the changed list.
					List<Gc2MobileLangCfgForm> src = (List<Gc2MobileLangCfgForm>)PhoneCustomerService.this.getCodeShell().getSelectedCodeItem().getData("phonelangs");
					for(Gc2MobileLangCfgForm serverLang : changedLangs){
						for(Gc2MobileLangCfgForm localLang : src){
							if(localLang.getLanguageType().equals(serverLang.getLanguageType())){
								src.remove(localLang);
								src.add(serverLang);
								break;
							}
						}
					}
					PhoneCustomerService.this.close();
				}
				@Override
				public void doError(Object result) {
				}
			});
		}else{
			this.close();	//关闭窗口
		}
		// Returns true once the request is sent; closing then happens in the callback.
		return true;
	}
	
	/**
	 * Collects the widget values into a map keyed by widget name, checks them, and copies them
	 * into currentLangForm. It then stores the tree's groups joined with "_", the separator that
	 * applyServiceData uses to parse them. A failed check throws RuntimeException before the form
	 * is touched.
	 */
	private void saveFormData(){
		//处理表单数据
		Map<String, Object> dataMap = new HashMap<String, Object>();
		frameUtil.collectValues(this.contentComposite,dataMap);
		//检测
		try {
			this.checkInput(dataMap);
		} catch (Exception e) {
			throw new RuntimeException("数据监测不通过",e);
		}
		SWTUtil.map2Bean(dataMap,currentLangForm);
		if(this.serviceGroup!=null)
			this.currentLangForm.setRespGroup(this.serviceGroup.buildGroupString("_"));
	}
	
    /**
     * Puts the code name and page title in the navigation when the page and its basic form are
     * present, and in every case restarts data loading through initData.
     */
    public void refreshTitle() {
		Composite pageComposite = this.getCodeShell().getSelectedCodeItem();
		if(pageComposite!=null){
			Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm)pageComposite.getData("value");
			if(basicCfgForm!=null){
				updateNavigation(new String[]{basicCfgForm.getCodeName(),Messages.code_callingcenter});
			}
		}
		this.initData();
    }
    
    /**
     * Applies a reception type: switchboard hides every section, single point shows only the
     * customer choice, and group shows the grouping options, group selection and the tree root.
     * Null, disposed or unchanged buttons are ignored.
     */
    private void selectRespType(Button respType){
    	if(respType==null || respType.isDisposed()) 
    		return;
    	if(respType==this.selectedRespTypeBtn)
    		return;
    	if(respType==this.switchboardBtn){
	    	this.setControlsVisible(groupControls,false);
	    	this.setControlsVisible(groupSelectControls,false);
	    	this.setControlsVisible(singleServerControls,false);
	    	this.serviceGroup.setRootVisible(false);
    	}else if(respType==this.singleServerBtn){
	    	this.setControlsVisible(groupControls,false);
	    	this.setControlsVisible(groupSelectControls,false);
	    	this.setControlsVisible(singleServerControls,true);
	    	this.serviceGroup.setRootVisible(false);
    	}else if(respType==this.groupBtn){
	    	this.setControlsVisible(groupControls,true);
	    	this.setControlsVisible(groupSelectControls,true);
	    	this.setControlsVisible(singleServerControls,false);
	    	this.serviceGroup.setRootVisible(true);
    	}
    	this.contentComposite.layout();
    	this.selectedRespTypeBtn = respType;
    }
    
    private void setControlsVisible(Control[] controls,boolean visible){
    	// Null or empty arrays, and null or disposed entries, are skipped, because the grouping
    	// controls may never have been created.
    	if(controls==null || controls.length<=0)return;
    	for(Control control : controls){
    		if(control==null || control.isDisposed())
    			continue;
    		control.setVisible(visible);
    	}
    }

	@Override
	public String getValidationError() {
		return null;
	}
	
	/**
	 * 判断接待设置是否发生变化
	 * @param oldLangForm
	 * @param newLangForm
	 * @return 是否发生变化
	 */
	public boolean hasRespChanged(Object oldLangForm,Object newLangForm){
		if(oldLangForm==null || newLangForm==null)return true;
		if(oldLangForm==newLangForm || oldLangForm.equals(newLangForm))return false;
		//只比较resp开头的字段和showGroups
		PropertyUtilsBean propertyUtilsBean = BeanUtilsBean.getInstance().getPropertyUtils();
		PropertyDescriptor[] props = BeanUtilsBean.getInstance().getPropertyUtils()
				.getPropertyDescriptors(oldLangForm.getClass());
		for (int i = 0; i < props.length; i++) {
			PropertyDescriptor prop = props[i];
			String name = prop.getName();
			if(!name.startsWith("resp") && !name.equals("showGroups")){
				continue;
			}
	        try {
	        	PropertyDescriptor newProp = propertyUtilsBean.getPropertyDescriptor(newLangForm, name);
		        Object oldValue = prop.getReadMethod().invoke(oldLangForm);
		        Object newValue = newProp.getReadMethod().invoke(newLangForm);
		        if (!KSUtil.eq(oldValue,newValue)) {
		        	return true;
		        }
	        }catch(Exception e){
	        	e.fillInStackTrace();
	        }
		}
		return false;
	}
	
	//收集所有改变的语言的forms
	private List<Gc2MobileLangCfgForm> collectChangedLangs(){
		// The page's "phonelangs" list is the server copy used for comparison; combo languages
		// whose form was never loaded are skipped.
		List<Gc2MobileLangCfgForm> serverLangs = (List<Gc2MobileLangCfgForm>)this.getCodeShell().getSelectedCodeItem().getData("phonelangs");
		List<Gc2MobileLangCfgForm> changedLangs = new ArrayList<Gc2MobileLangCfgForm>();
		for(int i=0; i<this.languageCombo.getItemCount(); i++){
			String langType = (String)this.languageCombo.getData(i+"");
			if(langType==null)continue;
			Gc2MobileLangCfgForm newLangForm = (Gc2MobileLangCfgForm)this.languageCombo.getData(langType);
			if(newLangForm==null)
				continue;
			for(Gc2MobileLangCfgForm oldLangForm : serverLangs){
				// A form is added at most once, at its first same-language match whose resp fields
				// differ.
				if(oldLangForm.getLanguageType().equals(newLangForm.getLanguageType()) && this.hasRespChanged(newLangForm, oldLangForm)){
					changedLangs.add(newLangForm);
					break;
				}
			}
		}
		return changedLangs;
	}
}
