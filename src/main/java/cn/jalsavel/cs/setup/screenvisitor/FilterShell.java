/*
 * Builds the visitor filter dialog: a left column of clickable tabs, a thin divider and a right
 * area whose StackLayout shows one panel at a time. Each tab composite holds its label, its panel
 * class and an empty content composite as widget data. Selecting a tab restyles it, builds its
 * panel by reflection on first view and raises it. Saving calls PersonSetCtrl.refreshDialogs when
 * Apply is enabled, and closing with Apply enabled first asks whether to save.
 */
package cn.jalsavel.cs.setup.screenvisitor;

import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.SetDialog;
import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 筛选访客窗口.
 */
public class FilterShell extends SetDialog {
	
	/**
	 * Widget-data key for the panel class on each tab; the content composite separately uses the
	 * literal "class" for the built panel object.
	 */
	private String classKey="class";
	/**
	 * Widget-data key for the tab's CLabel, read back when a tab is selected without a click, as
	 * the default tab is.
	 */
	private String labelKey="com";
	private Composite timeTab;	//上次访问时间
	
	private StackLayout stackLayout2;
	/**
	 * Null until the first selection, so the first call has no previous tab to unstyle.
	 */
	private Composite selectedTab2=null;
	private CLabel selectedLabel;
	
	public FilterShell(Composite parent){
		super(parent);
		
		this.showTitle=false;
		// These flags are set before initWindow builds the window.
		this.showOkButton=this.showCancelButton=this.showApplyButton=false;
		
		this.initWindow(Messages.bar_filter);
	}
	
	@Override
	public void createBody(Composite parent){
		
		GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint=30;
		// bodyCanvas is squeezed to a fixed 30-pixel blue strip, while the real content goes into
		// contentWrapArea.
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		stackLayout2=new StackLayout();
		
		Composite contentWrapArea=new Composite(parent,SWT.NONE);
		// Three columns: tab list, divider, content.
		contentWrapArea.setLayout(frameUtil.createZeroMarginLayout(3));
		contentWrapArea.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		
		//左侧tab标签
		Composite tabArea=new Composite(contentWrapArea,SWT.NONE);
		GridData gridData2=new GridData(GridData.FILL_VERTICAL);
		gridData2.widthHint=160;
		tabArea.setLayoutData(gridData2);
		tabArea.setLayout(frameUtil.createZeroMarginLayout(1));
		tabArea.setBackground(swtResources.getColor(R.color_grayf1));
		tabArea.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//中间一条竖线
		Label lineLabel=projectGuiUtil.createLabel(contentWrapArea, SWT.NO_BACKGROUND);
		GridData gridData3=new GridData(GridData.FILL_VERTICAL);
		gridData3.widthHint=2;
		lineLabel.setLayoutData(gridData3);
		lineLabel.setBackgroundImage(swtResources.getImage(R.person_vertical));
		
		//右侧内容
		contentArea=new Composite(contentWrapArea, SWT.NONE);
		contentArea.setLayout(stackLayout2);
		contentArea.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		
		// The time tab is created and selected first, so its panel is built and shown on opening;
		// the other three panels are built only when clicked.
		timeTab=this.createFilterTab(tabArea, Messages.bar_filter_time, contentArea, TimeFilter.class);
		CLabel timeLabel=(CLabel)timeTab.getData(labelKey);
		selectTab(timeTab,timeLabel);//默认选中
		
		this.createFilterTab(tabArea, Messages.bar_filter_info, contentArea, InfoFilter.class);
		this.createFilterTab(tabArea, Messages.bar_filter_site, contentArea, SiteFilter.class);
		this.createFilterTab(tabArea, Messages.bar_filter_source, contentArea, SourceFilter.class);
		
	}
	
	/**
	 * Builds one 36-pixel tab row and, when tabContent is given, an empty FillLayout page for it.
	 * Row and label share one mouse-down listener, so a click anywhere on the row selects it.
	 * Label, class and page go into widget data under labelKey, classKey and "type" for
	 * loadTabContent.
	 */
	private Composite createFilterTab(Composite tabAction,String tabName,Composite tabContent,Class<?> cls){
		
		//标签
		final Composite tab=new Composite(tabAction,SWT.NONE);
		GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint=36;
		tab.setLayoutData(gridData);
		GridLayout gridLayout=frameUtil.createZeroMarginLayout(2);
		gridLayout.marginLeft=35;
		tab.setLayout(gridLayout);
		tab.setBackgroundMode(SWT.INHERIT_FORCE);
		
		final CLabel label=projectGuiUtil.createCLabel(tab, SWT.NONE,tabName);
		label.setImage(swtResources.getImage(R.code_circle));
		label.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,true,true));
		label.setFont(swtResources.getFont(FontResources.f11, SWT.NONE));
		
		MouseClickListener tl=new MouseClickListener(){
			@Override
			public void mouseDown(MouseEvent e) {
				FilterShell.this.selectTab(tab,label);	//选中标签
			}
		};
		
		tab.addMouseListener(tl);
		label.addMouseListener(tl);
		
		tab.setData(labelKey,label);
		
		if(cls!=null){
			tab.setData(classKey, cls);
		}
		
		//对应的标签内容
		if(tabContent!=null){
			Composite contentAction=new Composite(tabContent,SWT.NONE);
			contentAction.setLayout(new FillLayout());
			tab.setData("type",contentAction);
		}
		
		return tab;
	}

	//点击标签
	private void selectTab(Composite tab,CLabel label){
		// Reselecting the current tab returns early without reloading its panel; otherwise the
		// previous tab, if not disposed, goes back to black text and the plain circle before the
		// new one is highlighted.
		if(tab==null||tab.equals(selectedTab2)) return;
		if(selectedTab2!=null&&!selectedTab2.isDisposed()){
			selectedTab2.setBackgroundImage(null);
			selectedLabel.setForeground(swtResources.getColor(R.color_black));
			selectedLabel.setImage(swtResources.getImage(R.code_circle));
		}
		selectedTab2=tab;
		selectedLabel=label;
		tab.setBackgroundImage(swtResources.getImage(R.code_sel));
		label.setForeground(swtResources.getColor(R.color_white));
		label.setImage(swtResources.getImage(R.code_circleSel));
		
		loadTabContent(tab);
	}

	//加载筛选标签具体的内容
	public void loadTabContent(Composite tab){
		if(tab==null) return;
		//该标签对应的内容
		Class cls=(Class) tab.getData(classKey);
		Composite tabContent=(Composite)tab.getData("type");
		
		// An empty page means the panel was never built: cls needs a public constructor taking one
		// Composite and must produce a PublicFilter. A failure is only printed, and the empty page
		// is still raised.
		if(tabContent.getChildren()==null||tabContent.getChildren().length==0){
			try {
				Object obj = cls.getConstructor(Composite.class).newInstance(tabContent);
				PublicFilter param=(PublicFilter)obj;
				param.setParentFrame(this);
				param.initData();
				tabContent.setData("class", obj);
				tabContent.layout();
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		}else{
			// Later visits reuse the stored panel; if it is a PublicHiccup its initData runs
			// again.
			Object filter=tabContent.getData("class");
			if(filter!=null&&filter instanceof PublicHiccup){
				((PublicHiccup)filter).initData();
			}
		}
		
		stackLayout2.topControl=tabContent;
		// The StackLayout swaps the visible page only once contentArea is laid out again.
		contentArea.layout();
	}

	@Override
	protected void doSave(boolean bool) {
		// The refresh runs only while Apply is enabled and then disables it, so a repeated save
		// refreshes nothing; bool decides whether the dialog also closes.
		if(isApplyEnabled()){
			PersonSetCtrl.getInstance().refreshDialogs();
			this.setApplyEnabled(false);
		}
		if(bool){
			this.close();
		}
	}	
	
	@Override
	public void onShellClose(ShellEvent event) {
		try {
			// With Apply enabled the close is cancelled and the user asked; on yes the changes are
			// saved and the window stays open because doit is still false. On no the close
			// proceeds.
			if(isConfirmed()&&isApplyEnabled()){
				event.doit=false;
				KSConfirmDialog confirmDialog=new KSConfirmDialog(getShell(),Messages.base_changeinfo,Messages.base_changecontent);
				confirmDialog.open();
				if(confirmDialog.isConfirmed()){
					this.saveOrUpate();
					return;
				}
			}
		} catch (Throwable e) {
			// The error dialog appears only when KS.isconoleShow is set; the close still goes
			// ahead.
			PrintInfoUtil.print("关闭筛选访客",e);
			if(KS.isconoleShow){
				KSPromptDialog.openError(this.getShell(), e);
			}
		}
		super.onShellClose(event);
		// Forces the close through after the parent handler, undoing the cancel made above.
		event.doit=true;
	}
	
}
