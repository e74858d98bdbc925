/*
 * Base for multi-page settings dialogs: each page is a tab label paired with a content composite
 * inside contentArea, and pages are shown one at a time through the shared static stackLayout. A
 * page object is built by reflection from the Class stored on its tab the first time showTab
 * reaches it, then kept on the content composite under the key "class". Tab clicks restyle labels
 * through selectTab or selectFilterTab, and the page switch itself is deferred through a timer.
 * Save and apply both validate every built page, let each valid page save itself, and call the
 * subclass's doSave only when no page reported an error.
 */
package cn.jalsavel.cs.setup;

import cn.jalsavel.cs.setup.chatwindow.ChatWindowShell;
import cn.jalsavel.cs.setup.chatwindow.PublicChatWindow;
import cn.jalsavel.cs.setup.hiccup.HiccupShell;
import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;

import java.lang.reflect.Constructor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

public abstract class SetDialog extends KSFrame2015{
	protected static Layout defaultLayout = new FillLayout();
	   
	private boolean initialized = true;
	
	//是否作为对话框模式出现
	protected boolean dialogMode;
	//是否显示弹出框到最顶层
	protected boolean addStack;
	//是否显示全局LOGO
	protected boolean logoVisible;
	//是否显示标题
	protected boolean showTitle = true;
	
	//是否显示确定、取消、应用按钮
	protected boolean showOkButton = true;
	protected boolean showCancelButton = true;
	protected boolean showApplyButton = true;
	/**
	 * Static, so every SetDialog instance shares this one layout and its topControl; showTab sets
	 * topControl and then lays out contentArea.
	 */
	protected static StackLayout stackLayout = new StackLayout();
	
	/**
	 * Parent of every page content composite; it must be set before items are added, since each
	 * SetItem creates its page composite inside it.
	 */
	protected Composite contentArea;
	
	//判断是否已经确认了信息
	private boolean confirmed;
	
	/**
	 * Created once and reused so that timerExec(-1, ...) can cancel a pending run of this same
	 * Runnable.
	 */
	private Runnable refreshTask;
	
	/**
	 * System colors belong to the Display, so these shared colors need no disposal.
	 */
	protected static Color colorWhite = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	protected static Color colorBlack = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	protected static Color colorGray = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
	
	/**
	 * Uses the parent's shell as owner and always starts in dialog mode.
	 */
	public SetDialog(Composite parent) {
		super(parent.getShell(), SWT.NONE);
		dialogMode = true;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
	
	@Override
	public void createBody(Composite parent) {
		//空实现
	}
	

	protected SetItem addItem(Composite tabFolder, String title, Class<?> itemClass){
		return addItem(tabFolder, title, itemClass, false);
	}
	
	/**
	 * When selected is true the tab becomes current and its page is built and shown at once,
	 * without the 100 ms delay; its labels are not restyled here.
	 */
	protected SetItem addItem(Composite tabFolder, String title, Class<?> itemClass, Boolean selected){
		SetItem item = new SetItem(tabFolder, this, contentArea){
			@Override
			public void onActivated() {
				// A negative delay cancels any pending refresh, so a burst of activations within
				// 100 ms ends in a single showTab of whichever tab is selected at that time.
				Display.getDefault().timerExec(-1, getRefreshTask());
				Display.getDefault().timerExec(100, getRefreshTask());
			}
		};
		
		item.setTitle(title);
		item.setItemClass(itemClass);
		
		if (selected){
			this.selectedTab = item.getTabLabel();
			selectedIndicator = item.getIndicatorLabel();
			
			showTab(selectedTab);
		}
		return item;
	}
	public void setSelectedTab(CLabel selectedTab){
		this.selectedTab = selectedTab;
	}
	public void setSelectedIndicator(Label selectedIndicator){
		this.selectedIndicator = selectedIndicator;
	}
	
	/**
	 * Makes a tab current from code: records its labels, paints it selected, and schedules the
	 * deferred showTab.
	 */
	protected void selectItem(SetItem tab){
		this.selectedTab = tab.getTabLabel();
		selectedIndicator = tab.getIndicatorLabel();
		
		tab.markSelected();
		
		Display.getDefault().timerExec(-1, getRefreshTask());
		Display.getDefault().timerExec(100, getRefreshTask());
	}
	
	/**
	 * Same cancel-then-reschedule as the item listeners, used to redisplay the current page, for
	 * example after restoring from minimized.
	 */
	public void refreshSelection(){
		Display.getDefault().timerExec(-1, getRefreshTask());
		Display.getDefault().timerExec(100, getRefreshTask());
	}

	protected SetItem addFilterItem(Composite tabFolder, String title, Class<?> itemClass){
		return addFilterItem(tabFolder, title, itemClass, false);
	}
	
	private Runnable getRefreshTask(){
		if (refreshTask == null){
			refreshTask = new Runnable(){
				@Override
				public void run() {
					showTab(selectedTab);
				}
			};
		}
		return refreshTask;
	}
	
	protected SetItem addFilterItem(Composite tabFolder, String title, Class<?> itemClass, Boolean selected){
		// Mirrors addItem with a FilterItem; the selection and deferred refresh rules are the
		// same.
		FilterItem item = new FilterItem(tabFolder, this, contentArea){
			@Override
			public void onActivated() {
				Display.getDefault().timerExec(-1, getRefreshTask());
				Display.getDefault().timerExec(100, getRefreshTask());
			}
		};
		
		item.setTitle(title);
		item.setItemClass(itemClass);
		
		if (selected){
			this.selectedTab = item.getTabLabel();
			selectedIndicator = item.getIndicatorLabel();
			
			showTab(selectedTab);
		}
		return item;
	}
	
	public void showTab(CLabel tabLabel) {
		if (tabLabel == null){
			return;
		}
		// The tab label carries the page Class under "class" and its content composite under
		// "type"; SetItem sets both.
		Class tabClass = (Class)tabLabel.getData("class");
		
		Composite type = (Composite)tabLabel.getData("type");
		Control[] children = type.getChildren();
		
		// No children means the page was never built. It is created once through a public
		// (Composite) constructor, which makes it a child of the composite, so later calls take
		// the else branch: the first show builds and initializes the page, the second only raises
		// it.
		if (children == null || children.length == 0){
			try{
				Constructor constructor = tabClass.getConstructor(Composite.class);
				Object obj = constructor.newInstance(type);
				// The casts of this require a dialog hosting a PublicChatWindow to implement
				// ChatWindowShell, or one hosting a PublicHiccup to implement HiccupShell;
				// otherwise the cast throws, the catch below logs it, and initData and the "class"
				// binding are skipped.
				if(obj instanceof PublicChatWindow){
					PublicChatWindow chatWindow = (PublicChatWindow) obj;
					chatWindow.bindShell((ChatWindowShell) this);
				} else if (obj instanceof PublicHiccup){
					PublicHiccup hiccup = (PublicHiccup) obj;
					hiccup.setHiccupShell((HiccupShell)this);
					hiccup.setParentFrame(this);
				} else if (obj instanceof SetDataBaseImpl){
					SetDataBaseImpl dataImpl = (SetDataBaseImpl) obj;
					dataImpl.setParentFrame(this);
				}
				// Every page class must implement SetData; collectValidationErrors and getTabData
				// find the page only after this setData.
				SetData setData = (SetData) obj;
				setData.initData();
				type.setData("class", obj);
				type.layout();
			}catch (Exception e){
				PrintInfoUtil.print(e);
			}
		}else{
			// Already built: only PublicHiccup pages are reset and reloaded on every show; other
			// pages keep their current state.
			Object tabData = type.getData("class");
			if( tabData!=null && tabData instanceof PublicHiccup){
				PublicHiccup hiccup = (PublicHiccup) tabData;
				hiccup.reset();
				hiccup.initData();
			}
		}
		// Runs even when construction failed, so the possibly empty composite still becomes the
		// visible page.
		stackLayout.topControl = type;
		contentArea.layout();
	}
	
	/**
	 * 当前选择的标签，如左侧列表或者上方的tab页签所选择的label
	 */
	protected CLabel selectedTab;
	protected Label selectedIndicator;
	
	public void selectTab(CLabel tabLabel, Label indicatorLabel) {
		// Choosing the current tab again is a no-op, so its styling is not reapplied.
		if ((selectedTab != null && selectedTab.equals(tabLabel))){
			return;
		}
		// Restores the unselected look on the previous tab unless its widget has been disposed.
		if(selectedTab != null && !selectedTab.isDisposed()){
			selectedTab.setBackgroundImage(null);
			if (selectedIndicator != null){
				selectedIndicator.setBackgroundImage(null);
			}
			
			selectedTab.setForeground(colorBlack);
			selectedTab.setImage(swtResources.getImage(R.code_circle));
		}
		selectedTab = tabLabel;
		// A null indicatorLabel keeps the previously recorded indicator.
		if (indicatorLabel != null){
			selectedIndicator = indicatorLabel;
		}
		
		tabLabel.setForeground(colorWhite);
		tabLabel.setBackgroundImage(swtResources.getImage(R.base_hSclel));
		tabLabel.setImage(swtResources.getImage(R.code_circleSel));
		
		if (selectedIndicator != null){
			indicatorLabel.setBackgroundImage(swtResources.getImage(R.base_hSclel));
		}
	}
	
	/**
	 * Filter variant of selectTab: same bookkeeping, but both states use filter background images
	 * and black text, and the tab image is left unchanged.
	 */
	public void selectFilterTab(CLabel tabLabel, Label indicatorLabel) {
		
		if ((selectedTab != null && selectedTab.equals(tabLabel))){
			return;
		}
		if(selectedTab != null && !selectedTab.isDisposed()){
			
			selectedTab.setBackgroundImage(swtResources.getImage(R.hiccup_filterShow));
			if (selectedIndicator != null){
				selectedIndicator.setBackgroundImage(swtResources.getImage(R.hiccup_filterShow));
			}
			
			selectedTab.setForeground(colorBlack);
		}
		selectedTab = tabLabel;
		
		if (indicatorLabel != null){
			selectedIndicator = indicatorLabel;
		}
		
		tabLabel.setForeground(colorBlack);
		tabLabel.setBackgroundImage(swtResources.getImage(R.hiccup_filterSel));
		
		if (selectedIndicator != null){
			indicatorLabel.setBackgroundImage(swtResources.getImage(R.hiccup_filterSel));
		}
	}
	
	@Override
	protected void addThreeButtons(Composite parent, String title, String imageName, String hint) {
		// Passes null in place of the argument for each button whose show flag is false, then
		// disables apply right after the buttons are created.
		super.addThreeButtons(parent, showOkButton ? title : null, showCancelButton ? imageName : null, showApplyButton ? hint : null);
		
		//默认状态下不提供确定/应用按钮可用
		setApplyEnabled(false);
	}

	public boolean isApplyEnabled(){
		// Without a live apply button this reports false, and setApplyEnabled does nothing.
		if(extraButton!=null && !extraButton.isDisposed()){
			return extraButton.getEnabled();
		}
		return false;
	}
	
	public void setApplyEnabled(boolean enabled){
		// Does nothing when extraButton is missing or disposed; besides enabling, it switches the
		// text colour and button state so the look matches.
		if(extraButton!=null && !extraButton.isDisposed()){
			if(enabled){
				extraButton.setForeground(colorBlack);
				extraButton.setState(SWT.NONE);
			}else{
				extraButton.setForeground(colorGray);
				extraButton.setState(4);
			}
			extraButton.setEnabled(enabled);
		}
	}
	
	protected void initDialogContent() {
	}

	/**
	 * Save button: collectValidationErrors already saves each valid page, so when some pages have
	 * errors the others are still saved; doSave(true) runs only when no page reported an error.
	 * KsValidateException is swallowed silently, other failures are logged and shown, and the
	 * method returns true in every case.
	 */
	@Override
	public boolean saveOrUpate() {
		try {
			String validationError = this.collectValidationErrors();
			if (KSUtil.isNotEmpty(validationError)) {
				KSValidateDialog.showPrompt(getShell(), validationError);
			} else {
				this.doSave(true);
			}
		} catch (Throwable e) {
			if (!(e instanceof KsValidateException)) {
				PrintInfoUtil.print("点击保存按钮", e);
				KSPromptDialog.openError(getShell(), e);
			}
		} 		
			
		return true;
	}
	
	/**
	 * Apply button: same flow as saveOrUpate but calls doSave(false).
	 */
	@Override
	public void onExtraAction() {
		try {
			String validationError = this.collectValidationErrors();
			if (KSUtil.isNotEmpty(validationError)) {
				KSValidateDialog.showPrompt(getShell(), validationError);
			} else {
				PrintInfoUtil.print("点击应用按钮----------------------");
				this.doSave(false);
			}
		} catch (Throwable e) {
			if (!(e instanceof KsValidateException)) {
				PrintInfoUtil.print("点击应用按钮", e);
				KSPromptDialog.openError(getShell(), e);
			}
		}		
	}
	
	/**
	 * closeDialog is true from the save button and false from apply.
	 */
	protected abstract void doSave(boolean closeDialog);
	
	/**
	 * Walks the page composites in contentArea; pages never shown have no "class" data and are
	 * skipped. Each page with a null error is saved at once, and non-null errors are joined
	 * without separators: with page A valid and page B reporting "x", A is saved and "x" is
	 * returned.
	 */
	private String collectValidationErrors(){
		StringBuffer sb = new StringBuffer();
		if (contentArea != null){
			Control[] tabs = contentArea.getChildren();
			if(tabs != null && tabs.length > 0){
				for (Control childComp : tabs) {
					SetData tabData = (SetData)childComp.getData("class");
					if(tabData != null){
						String validationError = tabData.getValidationError();
						if(validationError == null){
							tabData.saveOrUpate();
						}else{
							sb.append(validationError);
						}
					}
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Resolves a tab label to its built page via "type" and then "class"; returns null if the tab
	 * has no content composite or its page has not been built yet.
	 */
	protected SetData getTabData(Composite tabLabel){
		Object obj = null;
		if (tabLabel != null){
			Composite obj1 = tabLabel;
			if (obj1 != null){
			obj = (Composite)obj1.getData("type");
			if (obj != null){
				obj = ((Composite) obj).getData("class");
			}
			}
		}
		
		if (obj == null){
			return null;
		}else {
			return (SetData)obj;
		}
	}

	@Override
	public void toggleMinimized(){
		// When restoring from minimized, the deferred refresh redisplays the current page; it is
		// scheduled 100 ms out, so it runs after super has toggled the state.
		if(this.minimized){
			PrintInfoUtil.print(" ksFrame" + "  最小化时还原 ");
			refreshSelection();
		}
		super.toggleMinimized();
	}

}
