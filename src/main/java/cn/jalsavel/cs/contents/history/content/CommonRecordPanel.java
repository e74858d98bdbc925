/*
 * Builds an SWT panel whose container stacks a status-text page and a browser page, showing one at
 * a time through a StackLayout. The browser is loaded with the subclass's template, and firstLoad
 * stays true until that page reports completion, at which point any pendingHtml is passed to the
 * subclass's appendHtml3. switchView picks a page from the display, access and checked flags,
 * remembers the choice in currentView, and then calls clearHistory. Subclasses supply the template
 * and the append and clear operations, and an optional bottom bar offers a day-range combo.
 */
package cn.jalsavel.cs.contents.history.content;

import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.util.BizConfig;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProjectGuiUtil;
import cn.jalsavel.cs.util.ResourceManager;
import cn.jalsavel.cs.util.SWTUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class CommonRecordPanel extends BaseCtrl {

	private Composite parent;
	private int style;
	private ResourceManager resources;
    private BizConfig config;

	private Composite container;
	private Label statusLabel;
	private StackLayout stackLayout;
	private Control[] panels;
	private Composite noticePanel;
	private Browser browser;

	private boolean showBottomBar=false;

	protected boolean firstLoad = true;
	protected String pendingHtml;
	/**
	 * -1 means no page has been shown yet, so the first switchView call always sets a page.
	 */
	private int currentView=-1;

	public CommonRecordPanel(Composite parent, int style) {
		this.parent = parent;
		this.style = style;
		initUi();
	}

	public CommonRecordPanel(Composite parent, int style,boolean showBottomBar) {
		this.parent = parent;
		this.style = style;
		// showBottomBar must be assigned before initUi runs, because initUi reads it to decide
		// whether to build the bottom bar.
		this.showBottomBar=showBottomBar;
		initUi();
	}
	
	private void initUi(){
		
		this.resources = ResourceManager.getInstance();
	    this.config = BizConfig.getInstance();
		
		container = new Composite(parent, style);
		Color bgcolor = resources.getColor("#FFFFFF");
		container.setBackground(bgcolor);

		container.setLayout(new FillLayout());
		stackLayout = new StackLayout();
		container.setLayout(stackLayout);

		// 1. 创建状态文本
		noticePanel = new Composite(container, SWT.NONE);
		noticePanel.setLayout(new GridLayout(1, false));
		statusLabel = new Label(noticePanel, SWT.NONE);
		statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 2. 创建Browser内容
		Composite bc = new Composite(container, SWT.NONE);
		bc.setLayout(KSUtil.createZeroMarginGridLayout(1));
		browser = new Browser(bc, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		// getTemplate is called from the superclass constructor, so a subclass implementation runs
		// before the subclass's own field initializers and must not depend on them.
		String Html = getTemplate();
		browser.setText(Html);
		browser.addProgressListener(new ProgressAdapter() {
			// Clears firstLoad on each completed event, then passes any HTML held in pendingHtml
			// to the subclass.
			public void completed(ProgressEvent event) {
				PrintInfoUtil.print("completed--->isFirst:" + firstLoad + "  firstValue:" + pendingHtml);
				firstLoad = false;
				if (pendingHtml != null) {
					appendHtml3(pendingHtml);
				}
			}
		});
		
		//底部工具条
		if(showBottomBar){
		   // The bar goes into the same one-column grid as the browser, so it sits below the
		   // browser.
		   this.addBottomBar(bc);
		}
		
		// switchView depends on these indices: 0 is the status page and 1 is the browser page.
		panels = new Control[2];
		panels[0] = noticePanel;
		panels[1] = bc;
		
		SWTUtil.appendContextMenuJs(browser);
		
		HtmlUtil.bindPanelTitleListener(this);
	}

   /**
    * 增加底部工具条.
    */
	public void addBottomBar(Composite parent){

		Composite bottomBar=new Composite(parent, SWT.NONE);
		Image bottomBarImg=resources.getImage("history_bottom.png");
		GridData bottomBarGD=new GridData(GridData.FILL_HORIZONTAL);
		// The height hint is set from the background image's height, so the bar is exactly as tall
		// as its image.
		bottomBarGD.heightHint=bottomBarImg.getBounds().height;
		bottomBar.setLayoutData(bottomBarGD);
		GridLayout layout= KSUtil.createZeroMarginGridLayout(1);
		layout.marginTop=10;
		layout.marginLeft=15;
		bottomBar.setLayout(layout);
		bottomBar.setBackgroundImage(bottomBarImg);
		// INHERIT_FORCE makes the child label and combo draw over the bar's background image.
		bottomBar.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite rightLayOutComposite=new Composite(bottomBar, SWT.NONE);
		GridLayout labelLayout= KSUtil.createZeroMarginGridLayout(2);
		labelLayout.marginBottom=5;
		rightLayOutComposite.setLayout(labelLayout);
		GridData rightLayOutCP = new GridData(GridData.FILL_HORIZONTAL);
		rightLayOutComposite.setLayoutData(rightLayOutCP);
		ProjectGuiUtil.createLabel(rightLayOutComposite, config.getLanguageText("HISTORY_DAYTITLE")+"：");
		Combo selectDayCombo = ProjectGuiUtil.createCombo(rightLayOutComposite);
		selectDayCombo.setBackground(resources.getColor("#FFFFFF"));
		boolean isSelect=true;

		// h_sel holds the saved range key, which is matched against the keys in types.
		String value=config.getPersonalRaw("h_sel");
		String[] valueIndexs={config.getLanguageText("HISTORY_SELECTDAY")
				  ,config.getLanguageText("HISTORY_BEFORE7DAY")
				  ,config.getLanguageText("HISTORY_BEFORE30DAY")
				  ,config.getLanguageText("HISTORY_BEFORE3MONTH")
				  ,config.getLanguageText("HISTORY_ALLDAY")};

		// The keys pair with valueIndexs by position, so both lists must keep the same order and
		// length.
		List<String> types=new ArrayList<String>();
		types.add("selectDay");
		types.add("before7Day");
		types.add("before30Day");
		types.add("before3Month");
		types.add("allDay");

		for (int ii = 0; ii < valueIndexs.length; ii++) {
			String itemName=valueIndexs[ii];
			selectDayCombo.add(KSUtil.nullToEmpty(itemName));
			// Stores the range key under the item index as a string, for example data "2" holds
			// "before30Day".
			selectDayCombo.setData(ii+"", types.get(ii));
			// If the saved value is "before30Day", the match is found at ii = 2 and that item is
			// selected.
			if(types.get(ii).equals(value)){
				selectDayCombo.select(ii);
				isSelect=false;
			}
		}
		// With no saved value or an unknown one, the first item is selected.
		if(isSelect){
		    selectDayCombo.select(0);
		}

		Composite dayLayOutComposite=new Composite(bottomBar, SWT.NONE);
		dayLayOutComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    // The two-column layout object is shared with the first row, so changing labelLayout
	    // affects both rows.
	    dayLayOutComposite.setLayout(labelLayout);
		ProjectGuiUtil.createLabel(dayLayOutComposite, config.getLanguageText("HISTORY_TIMESLOT")+"：");
		ProjectGuiUtil.createLabel(dayLayOutComposite,"");

		
		selectDayCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// no action on selection
			}
		});
		
	}

	public abstract String getTemplate();

	/**
	 * 是否选择“浏览历史记录”标签页
	 * @param isDisplay true：增值功能
	 * @param canAccess true：有权限打开
	 * @param checked true：选择“浏览历史记录”标签页
	 */
	public void switchView(boolean isDisplay, boolean canAccess, boolean checked) {
		// Shows the browser only when the feature is displayed, access is allowed and checked is
		// true. Every other case shows the status page, with a message that gives the reason.
		if (isDisplay && canAccess) {
			if (checked) {
				if (currentView != 1) {
					stackLayout.topControl = panels[1];// 显示browser
					container.layout();
					currentView = 1;
				}
			} else {
				if (currentView != 0) {
					stackLayout.topControl = panels[0];// 显示状态文本
					statusLabel.setText(config.getLanguageText("BASE_ISNOTVISITOR"));
					container.layout();
					currentView = 0;
				}
			}
		} else {
			// The guard checks currentView alone, so the label text is only set when switching
			// onto page 0. A later call with a different reason, made while page 0 is showing,
			// keeps the earlier text.
			if (currentView != 0) {
				stackLayout.topControl = panels[0];// 显示状态文本
				if (!isDisplay) {
					statusLabel.setText(config.getLanguageText("BASE_VALUEADDED"));
				} else {
					statusLabel.setText(config.getLanguageText("BASE_NOPRIVILEGE"));
				}
				container.layout();
				currentView = 0;
			}
		}
		// 每次选择“浏览历史记录”标签页时，清空历史记录
		clearHistory();
	}

	public abstract boolean appendHtml3(String firstValue);

	public abstract boolean appendRecord(String firstValue3);

    public boolean accepts(Object nodeType){
    	return false;
    }

    public void invokeInnerLink(String data){
    	// The data is escaped and wrapped in a double-quoted JavaScript string. innerLink has to
    	// exist in the page that was loaded from getTemplate.
    	executeScript("innerLink(\""+KSUtil.escapeJavaString(data)+"\")");
    }
    
    public abstract boolean clearHistory();
    
    public Control getRootControl(){
    	return container;
    }
    
    public Browser getBrowser(){
    	return browser;
    }

	/**
	 * A null script returns false without touching the browser. Otherwise the result of
	 * Browser.execute is returned.
	 */
	public boolean executeScript(String s) {
		if (s == null) {
			return false;
		}
		return browser.execute(s);
	}

	public void disposeAll() {
		if(browser!=null && !browser.isDisposed()){
		  browser.dispose();
		}
		// Disposes every child of parent, not only this panel's container.
		Control[] childrens = parent.getChildren();
		for (Control control : childrens) {
			control.dispose();
		}
	}
    
}
