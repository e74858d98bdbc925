/*
 * Builds the code-generation window: a left column with a site selector, PC and phone switch tabs,
 * a scrollable list of code rows and an add button, and a right stack that shows either the PC
 * panel or the phone panel. Each panel has a toolbar whose items either lazily build an embedded
 * page by reflection or open a separate window, and showTab handles both, initialising a page on
 * first showing and resetting it when shown again. Code rows carry their form under the "value"
 * data key, and the selection fields curCodeItem, curCodeLabel and curSign are shared by the list,
 * the context menu and the pages. The phone side needs each code's mobile configuration, which
 * loadSiteCodes fetches through the controller while the initSwitching flag holds off further
 * switching. Data operations go through ctrl, which setController supplies and also publishes on
 * the shell.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowMiniLeave2015;
import cn.jalsavel.cs.setup.generatecode.window.PCWindowSetup2015;
import cn.jalsavel.cs.setup.phonecode.PhoneCodeAutoPublic;
import cn.jalsavel.cs.setup.phonecode.PhoneCodeGetCode;
import cn.jalsavel.cs.setup.phonecode.PhoneCodeGuiSet;
import cn.jalsavel.cs.setup.phonecode.PhoneCodeParameter;
import cn.jalsavel.cs.setup.phonecode.PhoneCodeWindow2015;
import cn.jalsavel.cs.setup.phonecode.window.PhoneWindowSetup2015;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.ui.KSToolBar;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileCfgForm;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class GenerateCodeShell extends KSFrame2015 implements SetData {
	
	/**
	 * Keys under which the constructor and setController put this frame and its controller on the
	 * SWT shell's data, so components holding only the Shell can reach them.
	 */
	public static String SHELL_KEY = "CodeShell";
    public static String CTRL_KEY = "CodeCtrl";
    //代码项文字颜色：强调色；深色；过期灰色；
    static String ACCENT_COLOR_HEX="#3A83AE";
    static String DARK_COLOR_HEX="#252525";
    static String GRAY_COLOR_HEX="#cccccc";
    /**
     * Data keys read from toolbar items: CLASS_KEY holds the page class, COMP_KEY its stacked
     * container. COMP_KEY is also reused on code rows (row to title label) and on title labels
     * (label to circle icon).
     */
    private String CLASS_KEY="class";
    private String COMP_KEY="com";
    /**
     * Key for a String[] path kept on toolbar items; showTab overwrites slot 0 with the selected
     * code's name before building the location text.
     */
    private static String POSITION_KEY = "curPosition";
    
    private GenerateCodeCtrl ctrl;
	private CSashForm mainSash;//左右分栏
	private StackLayout switcherStack; //切换电脑、手机面板
	private Composite mainSwitchStack;//电脑、手机面板的容器
    private Composite pcPanel;//电脑代码面板
    private Composite phonePanel;//手机代码面板
    private Combo siteCombo;//站点选择器
    private Composite codeListRows;//列表容器
    private CLabel addButton;//添加代码按钮 
    
    private GenerateCodeEdit editDialog;//代码编辑窗口    
    private CLabel pcPathLabel;//电脑代码顶部当前位置显示
    private Composite pcTabContainer;//左侧电脑代码切换项
    private Composite phoneTabContainer;//左侧手机代码切换项
    
    private KSScrollComposite ksscroll;//滚动条
    private CLabel switchLabel;//已选中的切换标签
    private Label switchArrowLabel;//已选中的三角标签
    private Composite switchLabelFrame;//选中边框状态切换
    /**
     * Holds Messages.pc_code or Messages.phone_code; showTab, updatePathLabel and selectCodeItem
     * branch on it by text equality.
     */
    private String curSign;//当前选中的代码类型
    
    /**
     * While true, showTab and the phone branch of showCodeTab return early; it is set during the
     * mobile-config load and by releaseSwitchLock, and cleared by finishLoading or the queued
     * runnable.
     */
    private boolean initSwitching;//手机代码加载中
    
    /**
     * Built once on first use and shared by every code row; enabled states and the lock text are
     * reset each time it opens.
     */
    private Menu codeRightMenu;
    private MenuItem editItem;
    private MenuItem deleteItem;
    private MenuItem lockItem;
    private MenuItem extendItem;
    private MenuItem copyItem;
    
    /**
     * One listener shared by all menu items; it acts on curCodeItem rather than on the row whose
     * icon was clicked.
     */
    private SelectionListener listener;
    /**
     * Set only by selectCodeItem and cleared by reloadCodeList; showTab stores it on each page
     * container under "curSelected".
     */
    private Composite curCodeItem;//当前选中代码项
    private CLabel curCodeLabel;//当前选中代码名称标签
    
    private StackLayout pcWindowStackLayout; //电脑窗口基础堆栈
	private Composite pcWindowStackContainer;//电脑窗口基础堆栈
	private Composite pcGetCodeFrameComp;
	private CLabel phonePathLabel;//顶部当前位置显示
	private StackLayout phoneStackLayout; //手机窗口基础堆栈
	private Composite phoneStackContainer;//手机代码窗口基础堆栈
	private Composite phoneGetCodeFrameComp;	
	/**
	 * Toolbar item last shown through showTab on each side; showCodeTab and selectCodeItem reshow
	 * it, falling back to the stack container before any item has been shown.
	 */
	private Composite pcWindowFrameComp; 
	private Composite phoneWindowFrameComp;
    
    /**
     * Key for the page object built inside a container, so initPanel and refreshPanel can reach it
     * through SetData.
     */
    private static final String VALUE_COMPOSITE_KEY = "curValueComposit";

    /**
     * Filled by setPendingCodeId, consumed and cleared by the next renderCodeList.
     */
    private Integer initializeStyleId;//列表加载后默认选中的代码ID
    
    /**
     * Checked by onShellClose before the window may close; supplied through setAutoPublisher.
     */
    private PhoneCodeAutoPublic autoDialog;//(本地）自动发布窗口
	
	 public GenerateCodeShell(Composite parent) {
		super(parent.getShell(), SWT.NONE);
        // Registers this frame on the shell's data before the window body is built.
        getShell().setData(GenerateCodeShell.SHELL_KEY, this);
        //标题居中
        titleCentered = true;
       //初始化整个的的框架
        initWindow(Messages.bar_generatecode);
	}
	
	  /**
	  * 创建body控件，分左右两端
	  * @param body
	  */
	@Override
	public void createBody(Composite body) {
		GridData bodyCanvasGridData= new GridData(GridData.FILL_HORIZONTAL);
		bodyCanvasGridData.heightHint = 30;
		bodyCanvas.setLayoutData(bodyCanvasGridData);
		//设置标题栏背景
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		//中心区域
		mainSash = new CSashForm(body, SWT.HORIZONTAL);
		// The sash gets two children in order, the left function column and then the switching
		// stack; setFixedSizes below refers to them in that order.
		mainSash.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainSash.setBackground(swtResources.getColor(R.color_blue6c));
		
		//功能结构
		Composite functionLayout =new Composite(mainSash,SWT.NONE);
		functionLayout.setLayout(new FillLayout());
		functionLayout.setLayoutData(new GridData(GridData.FILL_BOTH));
		//创建左侧结构
		createLeftPanel(functionLayout);
		
		//功能实现内容区,右侧空面板
		mainSwitchStack =new Composite(mainSash,SWT.NONE);
		// The stack shows one panel at a time; the phone panel is added to the same container
		// later by showCodeTab, so at first only the PC panel exists.
		switcherStack =new StackLayout();
		mainSwitchStack.setLayout(switcherStack); 	
		//PC专属面板：点击代码设置、窗口设置等需要显示的面板
        pcPanel = new Composite(mainSwitchStack,SWT.NONE);
        pcPanel.setLayout(frameUtil.createGridLayout(1));
        pcPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        //主面板中按钮放入pcPanel中
        createPcTab(pcPanel);
       
		//拖动条说明
		mainSash.setToolTipText("左右拖动可改变大小");
        //拖动条拖动
        mainSash.setSashWidth(1);
        // The 210 entry belongs to the left column and -1 to the right stack, following the order
        // the children were created.
        mainSash.setFixedSizes(new int[]{210,-1});
        
        addTwoButtons(body, null, null);
        
        // Bound only here because createLeftPanel must have created addButton first.
        bindAddButtonListeners();//完成按钮事件注册功能
        // A synthetic mouse-up on the PC tab selects it at start-up, running showCodeTab; the
        // outer stack's topControl is still null, so its early return does not apply.
        if (pcTabContainer != null) {
        	SWTUtil.doSwtEvent(pcTabContainer, SWT.MouseUp);
        }
        
	}
	
	  /**
	   * 创建左侧区域
	   * @param parent
	   */
	private void createLeftPanel(Composite parent) {
		
	   	//三个功能布局
	   	Composite leftPanel =new Composite(parent,SWT.NONE);	   	
	   	leftPanel.setLayout(frameUtil.createGridLayout(1));
	   	
	   	leftPanel.setBackground(swtResources.getSkinColor(R.color_grayf1));
	   	// INHERIT_FORCE makes every descendant draw the grey skin background, including the
	   	// scrolled code rows.
	   	leftPanel.setBackgroundMode(SWT.INHERIT_FORCE);
	   	
	   //第一区域：站点选择
	   	Composite siteFrame = new Composite(leftPanel, SWT.NONE);
	   	GridData siteFramegriData = new GridData(GridData.FILL_HORIZONTAL);
	   	siteFramegriData.heightHint = 38;
	   	siteFrame.setLayoutData(siteFramegriData);
	   	
	   	GridLayout siteFrameTableLayout = new GridLayout(2, false);
	   	siteFrameTableLayout.marginLeft=5;
	   	siteFrame.setLayout(siteFrameTableLayout);
	   	siteFrame.setBackgroundImage(swtResources.getImage(R.code_site));
	   	siteFrame.setBackgroundMode(SWT.INHERIT_FORCE);
	   	    	
	    createSiteCombo(siteFrame);
	   	//创建PC跟手机按钮选择
	   	Composite tabFrame = new Composite(leftPanel, SWT.NONE);
	   	tabFrame.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	   	tabFrame.setLayout(frameUtil.createGridLayout(1));	   
	   	// Both tab frames are kept so createBody and loadSiteCodes can fire synthetic clicks at
	   	// them; the PC tab starts with the coloured icon, the phone tab with the grey one.
	   	pcTabContainer =createCodeTab(tabFrame, Messages.pc_code, R.code_pc);
	   	phoneTabContainer = createCodeTab(tabFrame, Messages.phone_code, R.code_phonegrey);
		
	   	//第二部分
	   
	   	Composite scrollFrame = new Composite(leftPanel,  SWT.NONE);
	   	scrollFrame.setLayoutData(new GridData(GridData.FILL_BOTH));
		scrollFrame.setLayout(new FillLayout());
		
		ksscroll = new KSScrollComposite(scrollFrame,false,SWT.V_SCROLL);
		// Rows go into the scroll composite's content; renderCodeList calls ksscroll.refreshLayout
		// afterwards so the scroll range follows the row count.
		codeListRows = ksscroll.getContent();
		codeListRows.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));//控制滚动条
		codeListRows.setLayout(frameUtil.createGridLayout(1));
	   	
	   
	   	//第三部分：添加代码按钮
	   	Composite addStyleFrame = new Composite(leftPanel, SWT.NONE);
	   	GridData addStyleFramegriData = new GridData(GridData.FILL_HORIZONTAL);
	   	addStyleFramegriData.heightHint = 40;
	   	addStyleFrame.setLayoutData(addStyleFramegriData);
	   	GridLayout addStyleFrameTabLayout = new GridLayout(1, false);	   
	   	addStyleFrame.setLayout(addStyleFrameTabLayout);
	   	addStyleFrame.setBackgroundImage(swtResources.getImage(R.code_addback));
	   	addStyleFrame.setBackgroundMode(SWT.INHERIT_FORCE);
	   	addButton = projectGuiUtil.createCLabel(addStyleFrame, SWT.CENTER, Messages.code_addstylename);
	   	GridData addgriData = new GridData(GridData.CENTER, GridData.CENTER, true, true);
	   	addgriData.widthHint = 108;
	   	addgriData.heightHint = 25;
	   	addButton.setLayoutData(addgriData);
	   	addButton.setBackground(swtResources.getImage(R.code_add));
	   	addButton.setForeground(swtResources.getColor(R.color_white));
	   
	}
	
	 /**
	 * 左侧代码类型切换项（PC代码 、 手机代码）	 
	 * @param parent 父级面板
	 * @param labelText 显示标题
	 * @param imageKey 图标钥匙
	 * @return 切换项面板
	 */
	private Composite createCodeTab(Composite parent, final String labelText,final String imageKey) {
		
		final Composite tabFrame = new Composite(parent, SWT.NONE);
		GridData tabFramegriData = new GridData(GridData.FILL_HORIZONTAL);
		// The frame height is taken from the unselected-tab background image so that image fills
		// the frame.
		tabFramegriData.heightHint = swtResources.getImage(R.code_noStyle).getBounds().height;
		tabFrame.setLayoutData(tabFramegriData);
		GridLayout tabFrameTableLayout = new GridLayout(2, false);
		tabFrameTableLayout.marginLeft=10;
		tabFrameTableLayout.marginRight=10;
		tabFrame.setLayout(tabFrameTableLayout);
		
		//标题
		final CLabel lable = projectGuiUtil.createCLabel(tabFrame, labelText, imageKey);
		lable.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		
		//下拉图标
		final Label switchLabel = projectGuiUtil.createLabel(tabFrame, null);
		Image switchImage=swtResources.getImage(R.code_styleArrow);
		switchLabel.setLayoutData(new GridData(switchImage.getBounds().width,switchImage.getBounds().height));
                
        // One listener on the frame, its label and its arrow, so a click anywhere on the tab
        // switches; labelText decides which panel showCodeTab shows.
        MouseClickListener tabSwitchLeftClick = new MouseClickListener() {
		@Override
		
		public void mouseClick(MouseEvent e) {
			showCodeTab(labelText, tabFrame, lable, switchLabel);
		}
		}; 
		tabFrame.addMouseListener(tabSwitchLeftClick);
		lable.addMouseListener(tabSwitchLeftClick);
		switchLabel.addMouseListener(tabSwitchLeftClick);  
		
		return tabFrame;
	}
	
	
	/**
	 * 切换左侧代码类型的选中状态，还原上一个选中项
	 */
	@SuppressWarnings("unchecked")
	private void switchSelection(String tabLabel, Label deselectArrow, CLabel deselectLabel, Composite deselectFrame) {
			
			// The previously selected tab is returned to the plain look, with the icon chosen
			// opposite to the new tab: switching to the phone tab turns the old PC icon grey. On
			// the first call switchLabel is null and nothing is restored.
			if (switchLabel != null) {
				switchLabelFrame.setBackgroundImage(swtResources.getImage(R.code_noStyle));
				switchArrowLabel.setImage(null);
				switchLabel.setForeground(swtResources.getColor(R.color_black));
				switchLabel.setFont(swtResources.getFont(FontResources.f10, SWT.NORMAL));
				if (Messages.phone_code.equals(tabLabel)){
					switchLabel.setImage(swtResources.getImage(R.code_pcgrey));
				}else{
					switchLabel.setImage(swtResources.getImage(R.code_phonegrey));
				}
			}
	        // The arguments become the remembered selection, undone on the next switch; curSign is
	        // updated here, before showTab reads it.
	        curSign = tabLabel;
	        switchArrowLabel = deselectArrow;
	        switchLabel = deselectLabel;
	        switchLabelFrame = deselectFrame;
 }
	
	/**
	 * 切换电脑、手机代码面板
	 * @param tabLabel 
	 * @param curLabel
	 * @param curArrow
	 * @param curFrame
	 */
	@SuppressWarnings("unchecked")
	private void showCodeTab(final String tabLabel, Composite curFrame, final CLabel curLabel, Label curArrow) {
	    // For the phone tab panelToShow is null until the phone panel is first built, so this
	    // early return only fires once that panel is on top.
	    Composite panelToShow =(Composite) (Messages.phone_code.equals(tabLabel) ? phonePanel : pcPanel);
	    if (switcherStack.topControl == panelToShow) {
        	return;
        }
        try {
        	if (Messages.phone_code.equals(tabLabel)) {
                // The first check drops clicks while a mobile load runs; the second catches a load
                // or lock started inside loadSiteCodes. After a successful load with data,
                // doSuccess fires a new click that repeats this switch.
                if (initSwitching){
                	return;
                }
        		loadSiteCodes();
                
                if (initSwitching){
                	return;
                }
  
                // The phone panel and its toolbar are built lazily on the first switch that passes
                // the loading checks.
                if (phonePanel == null) {
                	phonePanel =new Composite(mainSwitchStack,SWT.NONE);
                	phonePanel.setLayout(frameUtil.createGridLayout(1));
        			phonePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
                    createPhoneTab(phonePanel);
                } 
                switchSelection(tabLabel, curArrow, curLabel, curFrame);
    			// Reshows the last toolbar page used on this side; switchSelection has to run
    			// first so showTab sees the new curSign.
    			if (phoneWindowFrameComp==null){
    				showTab(phoneStackContainer, "手机代码");  
    			}else{
    				showTab(phoneWindowFrameComp, "手机代码"); 
    			}
                panelToShow = (Composite) phonePanel;
                curLabel.setImage(swtResources.getImage(R.code_phone));
                
            } else{         	
	        	switchSelection(tabLabel, curArrow, curLabel, curFrame); 
	        	if (pcWindowFrameComp==null){	
    				showTab(pcWindowStackContainer, "电脑代码 1111");
			    }else{
    				showTab(pcWindowFrameComp, "电脑代码 2222"); 
			    }              	
                panelToShow = (Composite) pcPanel;
                curLabel.setImage(swtResources.getImage(R.code_pc));
               
            }
        	// Selected look: blue bold text, selected background and arrow; then the chosen panel
        	// goes on top of the outer stack.
        	curLabel.setForeground(swtResources.getColor(R.color_blue0b));
        	curLabel.setFont(swtResources.getBoldFont(FontResources.f10));
        	curFrame.setBackgroundImage(swtResources.getImage(R.code_slStyle));
        	curArrow.setImage(swtResources.getImage(R.code_styleArrow));
            switcherStack.topControl = panelToShow;
            panelToShow.getParent().layout();
        } catch (Exception e) {
        	PrintInfoUtil.print(e);
        }
	}

	
	
	/**
	 * Loads only when the selected site's list (combo data "site_" plus site ID) has a code whose
	 * getMobileCfg() is null; if every code already has one, it returns without touching
	 * initSwitching. An absent or empty list calls releaseSwitchLock, so the caller's second
	 * initSwitching check returns for the rest of this event.
	 */
	private void loadSiteCodes() {
		Integer siteId=getSelectedSiteId();
		  List<Gc2BasicCfgForm> codeList=(List<Gc2BasicCfgForm>)siteCombo.getData("site_"+siteId);
		  boolean needLoading=false;//判断是否需要加载手机代码
		  if(codeList!=null&&codeList.size()>=1){
			  for (Gc2BasicCfgForm gc2BasicCfgForm : codeList) {
				  if(gc2BasicCfgForm.getMobileCfg()==null){
					  needLoading=true;
				  }
			  }
			  // The user confirms first; on confirm the request is issued, then a progress prompt
			  // opens, and initSwitching blocks switching until finishLoading.
			  if(needLoading){
				  KSConfirmDialog cd = new KSConfirmDialog(getShell(), Messages.base_ksprompt, Messages.phone_eagerlyloading);
				  cd.open();
				  if(cd.isConfirmed()){//显示加载
					  	final KSPromptDialog kpd = new KSPromptDialog(getShell(), Messages.base_ksprompt, Messages.phone_systemloading);
						initSwitching=true;
						ctrl.initPhoneGC(new KsCommCommandImpl(this) {
							
							// Runs on both success and failure, so the flag is cleared and the
							// progress prompt closed whichever way the request ends.
							private void finishLoading(){
								initSwitching=false;	
								if (!kpd.isFrameDisposed()) {
									kpd.close();
								}
							}
							@Override
							public void doSuccess(Object data) {
								this.finishLoading();
								// A null or empty result is handled like a site with no codes: the
								// lock is held for this event only and the panel is not switched.
								final List<Gc2MobileCfgForm> list=(List<Gc2MobileCfgForm>)data;
								 if(list==null||list.size()<1){
									 releaseSwitchLock();
									 return;
								 }
								 //按代码ID关联手机端配置
								 int count = siteCombo.getItemCount();
								 Map<Integer, Gc2BasicCfgForm> maps = new HashMap<Integer, Gc2BasicCfgForm>();
									for (int i = 0; i < count; i++) {
										Integer sId = NumberUtils.object2Integer(siteCombo.getData(i + ""));
										List<Gc2BasicCfgForm>  gc2BasicCfgFormList=(List<Gc2BasicCfgForm>)siteCombo.getData("site_"+sId);
										if (gc2BasicCfgFormList == null) {
											continue;
										}
										for (Gc2BasicCfgForm gc2BasicCfgForm : gc2BasicCfgFormList) {
											maps.put(gc2BasicCfgForm.getCodeId(), gc2BasicCfgForm);
										}
								    }
									for (Gc2MobileCfgForm gc2MobileCfgForm : list) {
										 //查询到对应的电脑端
										 Gc2BasicCfgForm gc2BasicCfgForm=maps.get(gc2MobileCfgForm.getCodeId());
										 if(gc2BasicCfgForm!=null){
											 gc2BasicCfgForm.setMobileCfg(gc2MobileCfgForm);
										 }	
								    }
									//重新触发手机代码切换
									SWTUtil.doSwtEvent(phoneTabContainer, SWT.MouseUp);
							}
							@Override
							public void doException(Throwable e) {
								this.finishLoading();
								super.doException(e);
							}
						});
						kpd.open();
				  }else{//取消加载，切回电脑代码
					    // Declining sets the lock, queues its release and switches back to the PC
					    // tab with a synthetic click; the outer showCodeTab then sees
					    // initSwitching and returns without showing the phone panel.
					    initSwitching=true;
					    this.releaseSwitchLock();
					    SWTUtil.doSwtEvent(pcTabContainer, SWT.MouseUp);
				  }
			  }  		  
		  }else{
			 this.releaseSwitchLock();
		  }
	}
	
	  /**
     * 释放条件锁，异步执行
     */
	private void releaseSwitchLock(){
		// Sets the flag now and clears it on a later pass of the display loop through asyncExec,
		// so every initSwitching check made while handling the current event returns early.
		initSwitching=true;
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				initSwitching=false;
			}
		});
	}
	
	
	  /**
     * 创建站点列表
     *@param parent 
     */
	private void createSiteCombo(Composite parent) {
		projectGuiUtil.createRightLabel(parent, Messages.mysetup_source_site + "：");
		siteCombo = frameUtil.createSiteCombo(parent);
    	// "curSelected" on the combo holds the last handled index; the listener compares against
    	// it so picking the same site again does not reload.
    	siteCombo.setData("curSelected", siteCombo.getSelectionIndex());
    	((GridData)siteCombo.getLayoutData()).widthHint = 80;
		siteCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int oSelected = KSUtil.getInt(NumberUtils.object2Integer(siteCombo.getData("curSelected")));
				int selected = siteCombo.getSelectionIndex();
				if (selected == oSelected) {
					return;
				}
				siteCombo.setData("curSelected", siteCombo.getSelectionIndex());
				// Only a changed index reaches reset(), which asks the controller to refresh style
				// data.
				reset();
			}
		});
	}
	
	/**
	 * 创建代码列表项
	 * @param parent 代码列表容器
	 * @param itemForm 传递的代码值信息
	 */	
	private Composite createCodeItem(Composite parent,Gc2BasicCfgForm itemForm){
		
		// Row layout: circle icon, name area, menu icon. The row's form is attached under "value"
		// by renderCodeList after this returns, and every handler here reads it at event time.
		final Composite item=new Composite(parent, SWT.NONE);
		GridData griData = new GridData(GridData.FILL_HORIZONTAL);
		griData.heightHint = 36;
		item.setLayoutData(griData);
		GridLayout tableLayout = frameUtil.newGridLayout(3, false);
		tableLayout.marginLeft=15;
		//设置item内控件的间隔
		tableLayout.horizontalSpacing=5;
		item.setLayout(tableLayout);
		item.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//图标
		Label circle = projectGuiUtil.createLabel(item,SWT.RIGHT);
		GridData circleData=new GridData(GridData.BEGINNING,GridData.CENTER,false,true);
		circleData.widthHint=12;
		circle.setLayoutData(circleData);
		circle.setImage(swtResources.getImage(R.code_circle));
		
		//代码名区域
		Composite itemText = new Composite(item, SWT.NONE);
		itemText.setLayoutData(new GridData(GridData.BEGINNING,GridData.CENTER,true,true));
		GridLayout titleTextLayout=frameUtil.createGridLayout(1);
		titleTextLayout.verticalSpacing=3;
		itemText.setLayout(titleTextLayout);
		
		//代码名称
		final CLabel itemTitleLabel = projectGuiUtil.createCLabel(itemText, SWT.NONE, itemForm.getCodeName());
		itemTitleLabel.setMargins(0, 0, 0, 0);
		itemTitleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Live codes get the accent colour; a status equal to OVER's name turns the name gray.
		String color=ACCENT_COLOR_HEX;
		if(GcConstant.TicketStatus.OVER.name().equals(itemForm.getStatus())){//已过期代码
			color=GRAY_COLOR_HEX;
		}
		applyTextColor(itemText, color);
		
		//向下箭头图标
		final CLabel iconLabel=projectGuiUtil.createCLabel(item);
		iconLabel.setImage(swtResources.getImage(R.code_icon));
		iconLabel.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,true));
		iconLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				iconLabel.setImage(swtResources.getImage(R.code_iconEnter));
			}
			public void mouseExit(MouseEvent e) {
				iconLabel.setImage(swtResources.getImage(R.code_icon));
			}
		});
		
		//右菜单项功能（修改、删除、锁定、复制）
		iconLabel.addMouseListener(new MouseClickListener() {
			
			// The menu is built once and reused; on each open a default code cannot be deleted or
			// locked, a locked code cannot be deleted, and an unlocked code can.
			private Menu buildRightMenu(CLabel iconLabel, Gc2BasicCfgForm itemValue){
				if(codeRightMenu==null){
					 
					 codeRightMenu = new Menu(iconLabel.getShell());
	    			 editItem = createMenuItem(codeRightMenu, Messages.base_modify);
	    			 deleteItem = createMenuItem(codeRightMenu, Messages.base_del);
	    			 lockItem = createMenuItem(codeRightMenu, Messages.base_lock);
	    			 copyItem = createMenuItem(codeRightMenu, Messages.visitor_copy);
	    		} 
				//默认代码
				if (KSUtil.isTrue(itemValue.getIsDefault())) {
	    			 deleteItem.setEnabled(false);	    			 
	    			 lockItem.setEnabled(false);
	    			 if(extendItem!=null){
		    			 extendItem.setEnabled(false);	    			 
	    			 }
	    			 lockItem.setText(Messages.base_unlock);//解锁
    			 } else {
	    			 if (KSUtil.isTrue(itemValue.getLockStatus())) {
	    				 lockItem.setText(Messages.base_unlock);//解锁
	    				 deleteItem.setEnabled(false);
	    			 } else {
	    				 lockItem.setText(Messages.base_lock);//加锁
	    				 deleteItem.setEnabled(true);
	    			 }
	    			 lockItem.setEnabled(true);
	    			 //续费
	    			if(extendItem!=null){
		    			 extendItem.setEnabled(itemValue.getEndTime()!=null);	    			 
	    			 }
	    		 }
    			 // The final lock or unlock text depends only on getLockStatus and overrides the
    			 // text set above, so a default code that is not locked shows the disabled item as
    			 // lock.
    			 if (KSUtil.isTrue(itemValue.getLockStatus())) {
    				 lockItem.setText(Messages.base_unlock);//解锁
    			 } else {
    				 lockItem.setText(Messages.base_lock);//加锁
    			 }
	             return codeRightMenu;
			}
			 
			@Override
			public void mouseClick(MouseEvent e) {
				// Shows the menu just below the icon: toDisplay(-1,-1) gives the screen point one
				// pixel up and left of the icon's origin, and the icon height is added to y. The
				// shared mouse-down listener has already selected this row, so menu actions apply
				// to it.
				iconLabel.setImage(swtResources.getImage(R.code_icon));
				Gc2BasicCfgForm itemValue = (Gc2BasicCfgForm)item.getData("value");
				Menu ctlMenu = buildRightMenu(iconLabel, itemValue);
				Rectangle r = iconLabel.getBounds();
				Point point = new Point(-1,-1);
				Point pos = iconLabel.toDisplay(point);
				ctlMenu.setLocation(pos.x,pos.y+r.height);
				ctlMenu.setVisible(true);
			}
			@Override
			public void mouseDown(MouseEvent e) {
				// Pressed image; mouseClick restores the normal one before opening the menu.
				iconLabel.setImage(swtResources.getImage(R.code_iconDown));
			}
		});
        // Mouse-down on any part of the row, the menu icon included, selects it, which puts
        // curCodeItem on this row before the icon's click opens the menu.
        MouseClickListener mouseClick = new MouseClickListener(){
			@Override
			public void mouseDown(MouseEvent e) {
				selectCodeItem(item,itemTitleLabel);
			}
        };
        
        
        item.addMouseListener(mouseClick);
        itemText.addMouseListener(mouseClick);
        itemTitleLabel.addMouseListener(mouseClick);
        iconLabel.addMouseListener(mouseClick);
        
        //赋值点击事件赋值
        itemTitleLabel.setData(COMP_KEY, circle);
        item.setData(COMP_KEY, itemTitleLabel);
        
		return item;
	}

	
	/**
	  * 菜单项的创建
	  * @param n
	  * @param title
	  * @return
	  */
		private MenuItem createMenuItem(Menu n, String title){
			 
				// Every item shares the single instance from getMenuListener, which dispatches on
				// e.widget.
				MenuItem m = new MenuItem(n, SWT.PUSH);
				m.setText(title);
				m.addSelectionListener(getMenuListener());
				return m;
		}
		private SelectionListener getMenuListener(){
			if (listener == null) {
				listener = new SelectionAdapter() {
					 
					@Override
					public void widgetSelected(SelectionEvent e) {
						 // Returns when no row is selected, the selected row is disposed, or it
						 // carries no form.
						 if(curCodeItem==null||curCodeItem.isDisposed()){
							 return ;
						 }
	        			 final Gc2BasicCfgForm formItem = (Gc2BasicCfgForm)curCodeItem.getData("value");
	        			 if(formItem==null){
	        				 return;
	        			 }
		        		 Widget w = e.widget;
		        		 //编辑
		        		 if (w==editItem) {
		        			//根据权限ID查询权限编辑
		        			if(!canEditCode()){
		        				return;
		        			}
		        			if(editDialog==null||editDialog.isFrameDisposed()) {
		        				editDialog=new GenerateCodeEdit(getShell(),ctrl,formItem);
	        				}
		        			this.openEdit(formItem);
	        			}else
	        			if(w == deleteItem) {
	        				// Delete runs after confirmation; the success callback does nothing
	        				// here.
	        				if (KSConfirmDialog.confirmMessage(getShell())) {
	        					ctrl.deleteStyle(formItem, new KsCommCommandImpl(GenerateCodeShell.this) {
									@Override
									public void doSuccess(Object data) {
									}
								});
	        				}
						} else if (w==extendItem) {
							// A positive style-ticket count from the controller leads to renewal;
							// zero, or a count KSUtil.getInt turns into zero, leads to the buy
							// dialog, which opens the GC_BUY preview.
							int count = KSUtil.getInt(ctrl.getStyleCount());
							if (count > 0) {//续费
								GenerateCodeBuy gcbd = new GenerateCodeBuy(getShell(), Messages.base_extension, 
										KSUtil.getPromptingString(Messages.base_ticketnum, Messages.base_styleticket, String.valueOf(count)), 
				    					KSUtil.getPromptingString(Messages.base_renewals, Messages.base_styleticket, Messages.base_style), 
				    					Messages.base_extension_bt) {
									@Override
									public boolean saveOrUpate() {
										// The renewal dialog closes itself only when the
										// controller reports success; saveOrUpate returns true as
										// soon as the request is sent.
										ctrl.extendStyle(formItem,new KsCommCommandImpl(this) {
											@Override
											public void doSuccess(Object data) {
												close();
											}
										});
										return true;
									}
								};
								gcbd.open();
							} else {//购买
		        				GenerateCodeBuy gcbd = new GenerateCodeBuy(getShell(), Messages.base_buy, 
		        						KSUtil.getPromptingString(Messages.base_ticketnum, Messages.base_styleticket, String.valueOf(count)), 
				    					KSUtil.getPromptingString(Messages.base_buyticket, Messages.base_styleticket), 
				    					Messages.base_buy) {
									@Override
									public boolean saveOrUpate() {
										MainCtrl.getInstance().openPreview(PreviewKeys.GC_BUY.name(), getFrameShell());
										return true;
									}
								};
								gcbd.open();
							}
						} else if (w == lockItem) {
							ctrl.lockStyle(formItem, new KsCommCommandImpl(GenerateCodeShell.this) {
								@Override
								public void doSuccess(Object data) {
								}
							});
						}else if(w == copyItem) {
							// Copying builds a fresh form instead of reusing formItem: its name is
							// the copy label, a space and the source name, and copyCodeId points
							// at the source code.
							Gc2BasicCfgForm form=new Gc2BasicCfgForm();
							form.setCodeName(Messages.visitor_copy+" "+KSUtil.getString(formItem.getCodeName()));
							form.setCopyCodeId(formItem.getCodeId());
		    				this.openEdit(form);
						}
					}
					 // Same reuse rule as openEditDialog: an open dialog keeps the form it was
					 // built with.
					 private void openEdit(Gc2BasicCfgForm  codeBasicInfo) {
						 if(editDialog==null||editDialog.isFrameDisposed()) {
		    				editDialog=new GenerateCodeEdit(getShell(),ctrl,codeBasicInfo);
		    			}
		    			editDialog.open();				            
		    		}
				};
			}
			return listener;
	}
		private boolean canEditCode(){
			boolean canEdit=true;
			return checkPermission(canEdit);
		}
		
		private boolean checkPermission(boolean result){
			return true;
		}
		
	   /**
	   *选择代码项目，变颜色，选择框，右键功能在每次点击应用中都要使用
	   */
	private  void selectCodeItem(Composite item,CLabel curselectedLabel){
				
		// Reselecting the current row does nothing, so its pages are not refreshed twice.
		if(item==null||item.equals(curCodeItem)){
			return;
		}
		
		//原来初选取消
		if(curCodeItem != null&&!curCodeItem.isDisposed()){
			// The old row gets back its status colour and, unless default or locked (those keep
			// the lock icon), the plain circle.
			curCodeItem.setBackgroundImage(null);
			
			//获取圆圈标签赋值				   
			Label oldSelectedCircle=(Label)curCodeLabel.getData(COMP_KEY);
			final Gc2BasicCfgForm formItem = (Gc2BasicCfgForm)curCodeItem.getData("value");
			String color=ACCENT_COLOR_HEX;
			if (GcConstant.TicketStatus.OVER.name().equals(formItem.getStatus())) {
				color=GRAY_COLOR_HEX;
			}
			applyTextColor(curCodeItem, color);
			if(!isLockedOrDefault(curCodeItem)){//默认或者锁定
				oldSelectedCircle.setImage(swtResources.getImage(R.code_circle));
			}
		};
		//当前选中被赋值
		curCodeItem=item;
		curCodeLabel=curselectedLabel;
		Label selectedCircle=(Label)curselectedLabel.getData(COMP_KEY);
		item.setBackgroundImage(swtResources.getImage(R.code_sel));
		applyTextColor(curCodeItem, R.color_white);
		if(!isLockedOrDefault(curCodeItem)){//默认或者锁定
			selectedCircle.setImage(swtResources.getImage(R.code_circleSel));
		}
		// Reshows the last page of the active side so it picks up the new selection; before any
		// page has been shown nothing is refreshed.
		if(Messages.phone_code.equals(curSign)){
			if (phoneWindowFrameComp!=null){
    			showTab(phoneWindowFrameComp, "手机代码"); 
        	}
		}else{
			if (pcWindowFrameComp!=null){
    			showTab(pcWindowFrameComp, "电脑代码"); 
        	}
		}
    }
			
	/**
	 * 迭代改变item所有字体的颜色，特殊处理两个字体变色，区别边框其他元素
	 */
	private void applyTextColor(Control item, String ncolor){
			// Recurses into child composites. Within one composite the first CLabel gets the
			// accent and later ones the dark colour when ncolor is the accent; any other ncolor
			// goes to every CLabel. The counter is per composite, so in a code row the title
			// inside the name area and the menu icon at row level are each first at their level.
			if (item instanceof Composite){
				int count=0;
				for(Control tabFrameComp : ((Composite)item).getChildren()){
					if (tabFrameComp instanceof CLabel){
					 if(ACCENT_COLOR_HEX.equals(ncolor)){
						   if(count==0){
							   tabFrameComp.setForeground(swtResources.getColor(ACCENT_COLOR_HEX));
							   count++;
						   }else{
							   tabFrameComp.setForeground(swtResources.getColor(DARK_COLOR_HEX));
						   }
					 }else{
						 tabFrameComp.setForeground(swtResources.getColor(ncolor));
					 }
					 
				  }else{
		           applyTextColor(tabFrameComp, ncolor);
				  }
			 }
	      }
	}
	/**
	 *判断代码item是否为锁定与默认
	 */	
	private boolean isLockedOrDefault(Composite item){
		  // Rows without a form count as neither default nor locked.
		  final Gc2BasicCfgForm formItem=(Gc2BasicCfgForm)item.getData("value");
		  if(formItem!=null){
			  return (KSUtil.isTrue(formItem.getIsDefault())||KSUtil.isTrue(formItem.getLockStatus()));
		  }else{
			  return false;
		  }
	}
	
	public void updatePathLabel(String[] pathArray) {
		// With curSign the PC label text and path {"Main", "Get code"}, the text becomes PC label
		// > Main > Get code; null entries are skipped, and if all are null the text ends with the
		// separator.
		StringBuilder pathBuilder = new StringBuilder(getCurrentTab()).append(" > ");
		int pathStart = pathBuilder.length();
		for (int i = 0; i < pathArray.length; i++) {
			if (pathArray[i] == null) continue;
			if (pathBuilder.length() > pathStart) {
				pathBuilder.append(" > ");
			}
			pathBuilder.append(pathArray[i]);
		}
		// Writes to the label of the side named by curSign; a side whose label is not built yet is
		// skipped.
		if (Messages.phone_code.equals(curSign)) {
			if (phonePathLabel != null) {
				phonePathLabel.setText(pathBuilder.toString());				
			}
		} else if (pcPathLabel != null) {
			pcPathLabel.setText(pathBuilder.toString());
		}
	}

	private void createPcTab(Composite parent){
        //1、初期化工具条
		KSToolBar toolbar = new KSToolBar(parent) {
			@Override
            public void onItemClicked(Composite currentItem) {
               //使用同一个方法区别
            	curSign = Messages.pc_code;
            	showTab(currentItem, "电脑代码");        
            } 
        };
        
       //获取（PC代码带的标题栏）
        Composite pcTabPathFrameComp =new Composite(parent,SWT.NONE)   ;
        Image image =swtResources.getImage(R.code_title);
        pcTabPathFrameComp.setBackgroundImage(image);
        pcTabPathFrameComp.setBackgroundMode(SWT.INHERIT_FORCE);
        GridData phonePathFrameGridData =new GridData(GridData.FILL_HORIZONTAL);
        // The location bar is as tall as its background image.
        phonePathFrameGridData.heightHint=image.getBounds().height;
        pcTabPathFrameComp.setLayoutData(phonePathFrameGridData);
        GridLayout pcTabPathFrameLayout = frameUtil.createGridLayout(2);
        pcTabPathFrameLayout.marginLeft=15;
        pcTabPathFrameLayout.marginTop=11;
        pcTabPathFrameComp.setLayout(pcTabPathFrameLayout);
        Label currentPositionLabel = projectGuiUtil.createLabel(pcTabPathFrameComp, 0,Messages.code_nowplace+"：");
        
        GridData currentPositionLabelGridData =new GridData(GridData.FILL_HORIZONTAL);
        currentPositionLabelGridData.grabExcessHorizontalSpace =false;
        currentPositionLabel.setLayoutData(currentPositionLabelGridData );
        
        //添加一个当前面板名称
        pcPathLabel = projectGuiUtil.createCLabel(pcTabPathFrameComp);
        pcPathLabel.setForeground(swtResources.getColor(R.color_gray72));
        GridData pcPathLabelFrameGridData =new GridData(GridData.FILL_HORIZONTAL);
        pcPathLabel.setLayoutData(pcPathLabelFrameGridData);
        
        //pc各个功能展示容器
        pcWindowStackContainer =new Composite(parent,SWT.NONE);
        pcWindowStackLayout =new StackLayout();
        pcWindowStackContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        pcWindowStackContainer.setLayout(pcWindowStackLayout);            

       
        //2、添加工具条Item获取代码 
        pcGetCodeFrameComp = toolbar.addItemWithClass(Messages.code_getcode , R.code_getcode, pcWindowStackContainer, GenerateCodeGetCode.class);
        // Slot 0 of the position array is a placeholder for the code name, filled by showTab.
        pcGetCodeFrameComp.setData(POSITION_KEY, new String[]{"", Messages.code_getcode});
       
        
        // Listener for the other items: when canEditCode reports false it fires mouse-down and
        // mouse-up at the get-code item to return there.
        MouseClickListener mouseClick = new MouseClickListener(){
			@Override
			public void mouseDown(MouseEvent e) {
				if(!canEditCode()){
    				pcGetCodeFrameComp.notifyListeners(SWT.MouseDown, null);
    				pcGetCodeFrameComp.notifyListeners(SWT.MouseUp, null);
    				return;
    			}
	            
			}
        };
        
        //3、添加页面设置
        Composite guiSetFrameComp = toolbar.addItemWithClass(Messages.code_guiset, R.code_guiset, pcWindowStackContainer, GenerateCodeGuiSet.class);
        guiSetFrameComp.setData(POSITION_KEY, new String[]{"", Messages.code_guiset});
        addMouseListenerRecursive(guiSetFrameComp, mouseClick);
        //获取本地缓存
    	LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
    	//获取权限并显示
    	boolean a=memoryService.isVisitorBlocked(IncrementServices.AF_PC_ENTLOGO.name())//企业标志
    			|memoryService.isVisitorBlocked(IncrementServices.AF_OC_ADVERTISINGBAR.name())//在线广告条
    			|memoryService.isVisitorBlocked(IncrementServices.AF_PC_CHATWINAD.name())//聊天窗口广告
    			|memoryService.isVisitorBlocked(IncrementServices.AF_OC_TIMEREPLY.name())//定时回复
    			|memoryService.isVisitorBlocked(IncrementServices.AF_PC_BOTTOMAD.name())//底部广告
    			|memoryService.isVisitorBlocked(IncrementServices.AF_OC_DIAURL.name());//弹窗URL
    	if(a){
	        //4、添加聊天窗口
    		Composite chatWindowFrameComp  =  toolbar.addItemWithClassFlag(Messages.bar_chatwindow, R.code_window, null, GenerateCodeWindow2015.class, true);
	        
	        addMouseListenerRecursive(chatWindowFrameComp,mouseClick);
    	}
    	//有权限时显示留言设置
    	if(memoryService.isVisitorOnline(Privileges.RE_MCCHATWINSET.toString())){
			Composite  mcchatSetFrameComp =toolbar.addItemWithClassFlag(Messages.leaveword_type_onlinecs,R.code_phonelea,null,  AntiClientSet2015.class, true);
			addMouseListenerRecursive(mcchatSetFrameComp, mouseClick);
    	}
        //5、本地参数设置
        Composite localSetFrameComp = toolbar.addItemWithClassFlag(Messages.code_parameterset, R.code_parameterset, null, GenerateCodeParameter.class, true);
        addMouseListenerRecursive(localSetFrameComp, mouseClick);
        
        // Selects the get-code item as the first page of the PC side.
        SWTUtil.doSwtEvent(pcGetCodeFrameComp, SWT.MouseDown);
    }
	

	/**
	 * Mirrors createPcTab for phone pages, except that the chat window item is added without the
	 * blocked-service check.
	 */
	private void createPhoneTab(Composite parent){
		
		phoneStackLayout =new StackLayout();
        
        //1、初期化工具条
		KSToolBar toolbar = new KSToolBar(parent) {
			//初始化工具条
			@Override
            public void onItemClicked(Composite currentItem) {
            	// Setting the phone sign makes showTab run the mobile-config check before showing
            	// the page.
            	curSign = Messages.phone_code;
            	showTab(currentItem, "手机代码");     
            } 
        };
        
         //1、phone的面板代码，分功能区域
        Composite phoneTabPathFrameComp= new Composite(parent,SWT.NONE);
        Image image =swtResources.getImage(R.code_title);
        phoneTabPathFrameComp.setBackgroundImage(image);
        phoneTabPathFrameComp.setBackgroundMode(SWT.INHERIT_FORCE);
        GridData phonePathFrameGridData =new GridData(GridData.FILL_HORIZONTAL);
        phonePathFrameGridData.heightHint=image.getBounds().height;
        phoneTabPathFrameComp.setLayoutData(phonePathFrameGridData);
        GridLayout phonePathFrameLayout = frameUtil.createGridLayout(2);
        phonePathFrameLayout.marginLeft=15;
        phonePathFrameLayout.marginTop=11;
        phoneTabPathFrameComp.setLayout(phonePathFrameLayout);
        
        Label currentPositionLabel = projectGuiUtil.createLabel(phoneTabPathFrameComp, 0, Messages.code_nowplace+"：");
        
        GridData currentPositionLabelGridData =new GridData(GridData.FILL_HORIZONTAL);
        currentPositionLabelGridData.grabExcessHorizontalSpace =false;
        currentPositionLabel.setLayoutData(currentPositionLabelGridData );
        
        phonePathLabel = projectGuiUtil.createCLabel(phoneTabPathFrameComp);
        phonePathLabel.setForeground(swtResources.getColor(R.color_gray72));
        GridData phonePathLabelFrameGridData =new GridData(GridData.FILL_HORIZONTAL);
        phonePathLabel.setLayoutData(phonePathLabelFrameGridData);
        
        //2、添加工具条(内容中包含的功能面板)
        phoneStackContainer =new Composite(parent,SWT.NONE);
        phoneStackContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        phoneStackContainer.setLayout(phoneStackLayout);
        
        //添加工具条Item获取代码
        phoneGetCodeFrameComp = toolbar.addItemWithClass(Messages.code_getcode , R.code_getcode, phoneStackContainer, PhoneCodeGetCode.class);
        phoneGetCodeFrameComp.setData(POSITION_KEY, new String[]{"", Messages.code_getcode});
         
        MouseClickListener mouseClick = new MouseClickListener(){
			@Override
			public void mouseDown(MouseEvent e) {
				if(!canEditCode()){
    				phoneGetCodeFrameComp.notifyListeners(SWT.MouseDown, null);
    				phoneGetCodeFrameComp.notifyListeners(SWT.MouseUp, null);
    				return;
    			}
	            
			}
        };
        
        //添加页面设置
        Composite guiSetFrameComp = toolbar.addItemWithClass(Messages.code_guiset, R.code_guiset, phoneStackContainer, PhoneCodeGuiSet.class);
        guiSetFrameComp.setData(POSITION_KEY, new String[]{"", Messages.code_guiset});
        addMouseListenerRecursive(guiSetFrameComp,mouseClick);
        
        LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
        //添加聊天窗口
        Composite chatWindowFrameComp = toolbar.addItemWithClassFlag(Messages.bar_chatwindow, R.code_window, null, PhoneCodeWindow2015.class, true);
        addMouseListenerRecursive(chatWindowFrameComp,mouseClick);
        //有权限时显示留言设置
    	if(memoryService.isVisitorOnline(Privileges.RE_MCCHATWINSET.toString())){
			Composite  mcchatSetFrameComp =toolbar.addItemWithClassFlag(Messages.leaveword_type_ophone,R.code_phonelea,null,  AntiClientSet2015.class, true);
			addMouseListenerRecursive(mcchatSetFrameComp, mouseClick);
    	}
        //5、本地参数设置
        Composite localSetFrameComp = toolbar.addItemWithClassFlag(Messages.code_parameterset, R.code_parameterset, null, PhoneCodeParameter.class, true);
        addMouseListenerRecursive(localSetFrameComp,mouseClick);
    
       // Selects the get-code item as the first page of the phone side.
       SWTUtil.doSwtEvent(phoneGetCodeFrameComp, SWT.MouseDown);
	}

	
	 /**
	 * 给组件及其子组件添加鼠标监听
	 * @param control
	 * @param listener
	 */
	private void addMouseListenerRecursive(Composite control,MouseListener listener){
	     	// The listener goes on the composite and every descendant, so a click on any inner
	     	// label or image reaches it.
	     	control.addMouseListener(listener);
	     	for(Control c : control.getChildren()){
	          if(c instanceof Composite){
	          	addMouseListenerRecursive((Composite)c, listener);
	          }else{
	          	c.addMouseListener(listener);
	          }
	    }
	}
	
	/**
     * 显示获取代码(tabContainer为工具条的Tab容器,tabNames为已显示内容模块)
     * @param tabContainer 
     * @param tabNames
     */
    public void showTab(Composite tabContainer,String tabNames) {
       
        //1、手机代码需先加载手机端配置
    	if(Messages.phone_code.equals(curSign)){
        	// A load in progress or one just requested stops the call here; a successful load
        	// repeats the switch later through the phone tab's synthetic click.
        	if(initSwitching){
        		return;
        	}
        	loadSiteCodes();
    		if(initSwitching){
        		return;
        	}
        }
        if(tabContainer==null){
        	return;
        }
        // classObj and sContainer come from the item's data under CLASS_KEY and COMP_KEY.
        Class classObj = (Class)tabContainer.getData(CLASS_KEY);
        Composite sContainer = (Composite)tabContainer.getData(COMP_KEY);      
        // Without a container the item opens a window: AntiClientSet2015 opens the leave-message
        // panel (with the phone title on the phone side), the two chat-window classes open their
        // setup windows with this frame, and any other class is built through its (Shell)
        // constructor as a GenerateCodePopup linked to this frame and ctrl. A missing constructor
        // or failed cast is caught and printed.
        if (sContainer == null) {
        	if (classObj != null) {
        		if (AntiClientSet2015.class.equals(classObj)){
        			if (Messages.phone_code.equals(curSign)){
        				AntiClientSet2015.openPanelAt(this.getParentShell(), ChatWindowMiniLeave2015.class,
        						Messages.chat_leavephone);
        			}else{
        				AntiClientSet2015.openPanel(this.getParentShell(), ChatWindowMiniLeave2015.class);
        			}					
				}else	if (GenerateCodeWindow2015.class.equals(classObj)){
					GenerateCodeWindow2015.show(this.getParentShell(),PCWindowSetup2015.class, this);
    				}else if (PhoneCodeWindow2015.class.equals(classObj)){//非同一侧边栏处理
        					PhoneCodeWindow2015.show(this.getParentShell(),PhoneWindowSetup2015.class ,this);
				    }	else
    			  //权限验证
    			if(this.checkPermission(false)){
    			  try {
    				  	Constructor constructor = classObj.getConstructor(Shell.class);
	                    GenerateCodePopup popup= (GenerateCodePopup)constructor.newInstance(getShell());
	                    popup.setCodeShell(this).setCodeCtrl(ctrl);
	                    popup.open();
    				} catch (Throwable e) {
    					PrintInfoUtil.print(e); 
    				}	    			
    			}
	    	}
    		return;
        }
        // An empty container means the page was never built: it is created through the class's
        // (Composite) constructor, stored under VALUE_COMPOSITE_KEY, and the get-code pages get a
        // reference to this frame. A failure is printed and leaves the container empty, so the
        // next call tries again.
        Control[] children = sContainer.getChildren();
      
        //2、判断子控件，依此寻找和获取面板
    	if(children == null || children.length == 0){
        	try {
				Constructor constructor = classObj.getConstructor(Composite.class);
				Object v = constructor.newInstance(sContainer);
				sContainer.setData(VALUE_COMPOSITE_KEY, v);
				
				if(v instanceof GenerateCodeGetCode){
					((GenerateCodeGetCode)v).setShell(this);
				}else if(v instanceof PhoneCodeGetCode){
					((PhoneCodeGetCode)v).setCodeShell(this);
				}
				sContainer.layout();
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
        }
      //显示当前位置 
        if (curCodeItem != null && !curCodeItem.isDisposed()) {
        	// Slot 0 of the stored array is overwritten in place with the selected code's name,
        	// e.g. {"", "Get code"} becomes {"Main", "Get code"}, so the path always names the
        	// current code.
        	String[] positionPathArray = (String[])tabContainer.getData(POSITION_KEY);
        	if (positionPathArray != null) {
        		positionPathArray[0] = ((Gc2BasicCfgForm)curCodeItem.getData("value")).getCodeName();
        		updatePathLabel(positionPathArray);
        	}
        }
        //3、初始化panel
        if(sContainer.getData("curSelected") == null){
        	sContainer.setData("curSelected", curCodeItem);
        	initPanel(sContainer);
        }else{
        	sContainer.setData("curSelected", curCodeItem);
        	refreshPanel(sContainer);
        }
        // Puts the page on top of this side's stack and remembers the item as the side's last
        // page.
        if(Messages.phone_code.equals(curSign)){
    		phoneStackLayout.topControl = sContainer;
        	phoneStackContainer.layout(); 
            phoneWindowFrameComp = tabContainer;
    	}else{    		    		
    		pcWindowStackLayout.topControl = sContainer;
        	sContainer.layout();
        	pcWindowStackContainer.layout(); 
            pcWindowFrameComp = tabContainer;
    	}
    }
    
  

	
	  /**
     * 代码按钮事件集中绑定
     */
    private void bindAddButtonListeners() {
        // “添加代码”标签的点击效果
        MouseClickListener addCodeLabelListener = new MouseClickListener() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Only the press image is set here; the hover adapter below swaps the enter and
                // normal images, and a click opens the editor with a null form.
                if (e.getSource() == addButton) {
                	addButton.setBackground(swtResources.getImage(R.code_adddown));
                }
            }
            @Override  
            public void mouseClick(MouseEvent e) {
                if (e.widget == addButton) {
                    //新增
                	openEditDialog(null);
                }
            }
        };
        addButton.addMouseListener(addCodeLabelListener);

        // “添加代码”的悬浮效果
        MouseTrackAdapter addCodeLabelMouseTrackAdapter = new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent e) {
                if (e.getSource() == addButton) {
                	addButton.setBackground(swtResources.getImage(R.code_addenter));
                }
            }
            @Override
            public void mouseExit(MouseEvent e) {
                if (e.getSource() == addButton) {
                	addButton.setBackground(swtResources.getImage(R.code_add));
                }
            }
        };
        addButton.addMouseTrackListener(addCodeLabelMouseTrackAdapter);
    }
    
    
    /**
     * An edit dialog still open is reused without receiving basicInfo, so adding again while one
     * is open just reopens it.
     */
    private void openEditDialog(Gc2BasicCfgForm basicInfo) {
    	if(editDialog==null||editDialog.isFrameDisposed()) {
			editDialog=new GenerateCodeEdit(getShell(),ctrl,basicInfo);
		}
		editDialog.open();		
	}
	
    /**
     * 刷新面板数据
     * @param panel
     */
    private void refreshPanel(Composite panel) {
    	// Resets the page stored on the container, or else any direct child carrying a SetData
    	// page; deeper descendants are not searched.
    	if (panel != null && !panel.isDisposed()) {
    		Object value = panel.getData(VALUE_COMPOSITE_KEY);
    		if (value != null && value instanceof SetData) {
    			((SetData) value).reset();
    		} else {
    			Control[] children = panel.getChildren();
    			if (children != null && children.length > 0) {
    				for (Control child : children) {
    					if (!child.isDisposed()) {
    						Object childValue = child.getData(VALUE_COMPOSITE_KEY);
    						if (childValue != null && childValue instanceof SetData) {
    							((SetData) childValue).reset();
    						}
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * 首次显示时初始化面板数据
     * @param panel
     */
    private void initPanel(Composite panel) {
    	// Same lookup as refreshPanel, but calls initData for the first showing.
    	if (panel != null && !panel.isDisposed()) {
    		Object value = panel.getData(VALUE_COMPOSITE_KEY);
    		if (value != null && value instanceof SetData) {
    			((SetData) value).initData();
    		} else {
    			Control[] children = panel.getChildren();
    			if (children != null && children.length > 0) {
    				for (Control child : children) {
    					if (!child.isDisposed()) {
    						Object childValue = child.getData(VALUE_COMPOSITE_KEY);
    						if (childValue != null && childValue instanceof SetData) {
    							((SetData) childValue).initData();
    						}
    					}
    				}
    			}
    		}
    	}
    }
   
	@Override
	public void reset() {
		// Reached from a site change in the combo as well as through the SetData interface.
		ctrl.refreshStyleData();
	}
	
	/**
	 * 重新加载代码列表
	 * @param list
	 */
	public void reloadCodeList(List<Gc2BasicCfgForm> list){
		// Rows are disposed before rendering, so the new rows fill an empty container.
		for(Control c : codeListRows.getChildren()){
			if(c != null && !c.isDisposed()){
				c.dispose();
			}
		}
		// The selected row was disposed with the others; the new list selects again.
		curCodeItem = null;
		renderCodeList(list);
	}
	   //代码初期化
	 public void renderCodeList(List<Gc2BasicCfgForm> list) {
        // A null list leaves the container empty; an empty list renders nothing and selects
        // nothing.
        if(list==null){return;}
        //增加一个默认选中default
        Composite itemSelected = null;//当前选中
        ///显示左侧列表
        for (Gc2BasicCfgForm formItem : list) {
        	PrintInfoUtil.print(formItem.getCodeName()+"  "+formItem);
        	final Composite item=createCodeItem(codeListRows,formItem);//添加一个独立点击事件
        	item.setData("value", formItem);
        	
        	// The first row is selected unless a later row's code ID equals initializeStyleId: IDs
        	// 5, 7, 9 with pending 7 select 7; with no match or no pending ID, 5 is selected. The
        	// pending ID is cleared after this one use.
        	if(itemSelected == null || (initializeStyleId != null && KSUtil.eq(formItem.getCodeId(), initializeStyleId))){//默认选中一个
        		itemSelected = item;
        	}
        	item.setBackgroundMode(SWT.INHERIT_FORCE);
        	//默认代码样式
        	if (KSUtil.isTrue(formItem.getIsDefault())||KSUtil.isTrue(formItem.getLockStatus())){
        		// Default and locked codes get the lock icon, which selectCodeItem leaves
        		// untouched; the path is row, title label, circle.
        		Label circle=(Label)((CLabel)item.getData(COMP_KEY)).getData(COMP_KEY);
        		circle.setImage(swtResources.getImage(R.code_lock));
			}
		}
        initializeStyleId = null;
    	if (itemSelected != null) {
    		this.selectCodeItem(itemSelected, (CLabel)itemSelected.getData(COMP_KEY));
    	}
        // Lays out the new rows, then refreshes the scroll range for them.
        codeListRows.layout();
		ksscroll.refreshLayout(); 
    }
	 

	
	
   
	@Override
	public void initData() {
		 // Asks the controller to load style data.
		 ctrl.loadStyleData();
	}

	
	
	@Override
	public boolean saveOrUpate() {
		// Nothing is saved at this level, so the frame always reports success.
		return true;
	}
	
	 /**
     * 更新代码条目的图标和名称
	 * @param item 为空时使用当前选中项
     */
	public void updateCodeItem(Composite item) {
		// A null argument means the current row. The circle shows the lock for default or locked
		// codes, the selected circle for the current row and the plain circle otherwise, then the
		// name is refreshed from the form.
		item=item==null?curCodeItem:item;
      	if(item!=null&&!item.isDisposed()){
      		CLabel curLabel=(CLabel)item.getData(COMP_KEY);
      		if(curLabel!=null&& !curLabel.isDisposed()){
      			Gc2BasicCfgForm curForm = (Gc2BasicCfgForm)item.getData("value");
      			if (curForm == null) {
      				return;
      			}
      			boolean isLockStatus=(KSUtil.isTrue(curForm.getIsDefault())||KSUtil.isTrue(curForm.getLockStatus()));
      			//获取圆圈标签赋值				   
    			((Label)curLabel.getData(COMP_KEY)).setImage(
    					swtResources.getImage(isLockStatus?R.code_lock:(item == curCodeItem?R.code_circleSel:R.code_circle)));
      			curLabel.setText(curForm.getCodeName());
      			curLabel.getParent().layout();
      			item.layout();
      		}
      	}
	}
	
	/**
	 * 重新对代码项进行刷新布局
	 * @param data
	 */
	public void refreshCodeItem(Gc2BasicCfgForm data) {
		// Rows are found by identity of the form object, not by code ID, so an equal but separate
		// form matches no row; a null argument means the current row.
		Composite item = null;
		if (data != null) {
			for (Control c : codeListRows.getChildren()) {
				if (c instanceof Composite) {
					if (c.getData("value") == data) {
						item = (Composite) c;
						break;
					}
				} 
			}
		} else {
			item = curCodeItem;
		}
		if (item == null) return;
		updateCodeItem(item);
	}
	
	/**
	 * 获取当前选中站点ID
	 * @return
	 */
	public Integer getSelectedSiteId(){
		  // With no selection the index is -1 and the result is null; otherwise the site ID is
		  // read from the combo data keyed by the index as text, and a conversion failure is
		  // printed and yields null.
		  int selected = siteCombo.getSelectionIndex();
		  Integer siteId=null;
		  try{
			 if(selected>=0){
			    siteId=NumberUtils.object2Integer(siteCombo.getData(selected+""));
			 }
		 } catch (Exception e) {
			 PrintInfoUtil.print(e);
		 }
		 return siteId;		
	}
	
	public Combo getSiteCombo(){
		return siteCombo;
	}
	
	  
   

	public void setController(GenerateCodeCtrl ctrl){
		this.ctrl = ctrl;
		getShell().setData(GenerateCodeShell.CTRL_KEY, this.ctrl);
	}
	
	/**
	 * 写出script标签
	 * @param codeId
	 * @return
	 */
	public String buildScriptTag(Integer codeId){
		// With base company ID 12 and code ID 34 the src is the host from Httptools.getBsHost()
		// followed by /ks.j?cI=12&fI=34; a null code ID is appended as the text null.
		Integer bcoid=LocalSourceCtrl.getInstance().getMemoryService().getCustInfo().getBaseCompId();
		String bsHost=Httptools.getBsHost();
		StringBuilder sb = new StringBuilder();
		sb.append("<script type=\"text/javascript\" src=\"").append(bsHost).append("/ks.j?cI=")
      	.append(bcoid).append("&fI=").append(codeId).append("\" charset=\"utf-8\"></script>");
		return sb.toString();
	}
	
	/**
	 * 写出网页访问链接
	 * @param codeId
	 * @return
	 */
	public StringBuilder buildTestUrl(Integer codeId){
		// Same query parameters as the script tag but for codeTest.jsp; the builder itself is
		// returned so callers can append to it.
		Integer bcoid=LocalSourceCtrl.getInstance().getMemoryService().getCustInfo().getBaseCompId();
		String bsHost=Httptools.getBsHost();
		StringBuilder sb = new StringBuilder();
		sb.append(bsHost).append("/codeTest.jsp?cI=")
      	.append(bcoid).append("&fI=").append(codeId);
		return sb;
	}
	
	public String getCurrentCodeScript() {
		// Null when no row is selected or the row has no form under KS.VALUE.
		Composite selectedItem = getSelectedCodeItem();
		if (selectedItem == null) return null;
		Gc2BasicCfgForm itemValue = (Gc2BasicCfgForm)selectedItem.getData(KS.VALUE);
		if (itemValue == null) return null;
		return buildScriptTag(itemValue.getCodeId());
	}
	
	/**
	 * 直接获取当前选中代码项
	 * @return
	 */
	public Composite getSelectedCodeItem() {
		 return curCodeItem;
	}
	
	public CLabel getAddButton() {
		return addButton;
	}

	public void enableAddButton() {
		// Both methods reset the normal image and white text, so any pressed or hover image is
		// cleared; only the enabled state differs.
		addButton.setEnabled(true);
		addButton.setBackground(swtResources.getImage(R.code_add));
		addButton.setForeground(swtResources.getColor(R.color_white));
	}
	public void disableAddButton() {
		addButton.setEnabled(false);
		addButton.setBackground(swtResources.getImage(R.code_add));
		addButton.setForeground(swtResources.getColor(R.color_white));
	}
	
	  

	@Override
    public void  onShellClose(ShellEvent event){
    	//关闭主窗口时先判断是否启动代码自动发布
    	if(autoDialog!=null){
    		if(autoDialog.isEnabled()){
    			KSConfirmDialog kfc = new KSConfirmDialog(this.getShell(), Messages.code_dintertip);
    			kfc.open();
    			if(!kfc.isConfirmed()){
    				event.doit=false;
    				return;
    			}
    			event.doit=true;
    		}
    		autoDialog.refreshCodes();
    	}
    	super.onShellClose(event);
    }
	
	@Override
	public String getValidationError() { 
		return null;
	}

	public String getCurrentTab() {
		return this.curSign;
	}

	/**
	 * Picks the row the next renderCodeList selects; it is cleared after that one use.
	 */
	public void setPendingCodeId(Integer codeId) {
		this.initializeStyleId = codeId;
	}
	public void setAutoPublisher(PhoneCodeAutoPublic pcap){
		this.autoDialog = pcap;
	}

	public GenerateCodeCtrl getController() {
		return this.ctrl;
	}

	
}
