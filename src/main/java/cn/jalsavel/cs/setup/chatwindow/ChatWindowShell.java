/*
 * Opens the chat-window settings dialog and keeps at most one live copy of it through a static
 * reference. `open()` either brings the existing window to the front or builds a new one.
 * `createBody` then lays out three parts: a left tab folder of setting items, a 2-pixel divider,
 * and a right content area that shows one page at a time. It then loads the configuration through
 * `ChatWindowCtrl`. When that load succeeds, the dialog is marked confirmed, and only from then on
 * can edits turn on Apply. Saving goes through the same controller, and closing with unsaved
 * changes asks the user first.
 */
package cn.jalsavel.cs.setup.chatwindow;

import widgets.custom.nav.tab.folder.TabFolder;
import widgets.custom.nav.tab.folder.TabFolderRenderer;
import widgets.custom.nav.tab.folder.TabItem;

import cn.jalsavel.cs.controller.setup.ChatWindowCtrl;
import cn.jalsavel.cs.setup.SetDialog;
import cn.jalsavel.cs.setup.SetItem;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.cw.CwCommCfgForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ChatWindowShell extends SetDialog {
	
	/**通用聊天窗口控制器*/
	private ChatWindowCtrl ctrl;
	
	/**
	 * Shared instance used by `open()`. It is cleared both in `close()` and by the dispose
	 * listener, so a later `open()` never reuses a disposed dialog.
	 */
	private static ChatWindowShell instance;
	
	/**分类条目显示区*/
	private Composite navComposite;
	
	private SetItem interfaceSet;
	
	/**
	 * Private, so windows are built only through `open()`.
	 */
	private ChatWindowShell(Composite parent){
		super(parent);
		
		// Clears the static reference even when the shell is disposed by a path that does not call
		// `close()`.
		this.getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				ChatWindowShell.instance = null;
			}
		});
		// These three flags are assigned before `initWindow` builds the window.
		this.resizable = true;		//是否支持放大缩小功能
		this.addStack = false;		//设置显示弹出框到最顶层
		this.logoVisible = false;		//是否显示全局LOGO
		initWindow(Messages.bar_chatwindow);
	}
	
	/**
	 * Returns the live instance if there is one. Otherwise it creates a new dialog, sizes it to
	 * 860x650, centres it and opens it.
	 */
	public static ChatWindowShell open(Composite parent) {
		if (instance != null && !instance.isClosed()) {
			instance.forceActive();
		} else {
			instance = new ChatWindowShell(parent);
			instance.setSize(860,650);
			instance.centerShellIfValid(instance);
			instance.open();
		}
		return instance;
	}
	
	/**
	 * Stays null until `createBody` runs. `PublicChatWindow.bindShell` copies this value, so pages
	 * must be bound after `createBody` has created the controller.
	 */
	public ChatWindowCtrl getCtrl() {
		return ctrl;
	}

	@Override
	public void close() {
		// Cleared before `super.close()` so that a call to `open()` during or after closing builds
		// a fresh dialog.
		instance = null;
		super.close();
	}
	
	/**
	 * Builds the layout and the navigation items, selects the interface-settings item, then starts
	 * the asynchronous configuration load.
	 */
	@Override
	public void createBody(Composite parent) {
		//商户基本信息
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		/**聊天窗口UI控制器*/
		ctrl = new ChatWindowCtrl();
		
		/**内容*/
		Composite contentParentComposite = new Composite(parent, SWT.NONE);
		// Three columns: the left navigation, the 2-pixel divider, and the content area.
		contentParentComposite.setLayout(frameUtil.createGridLayout(3));
		contentParentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		/**左侧导航栏选项*/
		Composite leftComposite = new Composite(contentParentComposite, SWT.NONE);
		GridData leftGridData = new GridData(GridData.FILL_VERTICAL);
		// Fixed 160-pixel navigation width. `navGridData` copies it so the tab folder matches the
		// column.
		leftGridData.widthHint = 160;
		leftComposite.setLayoutData(leftGridData);
		leftComposite.setLayout(frameUtil.createGridLayout(1));
		leftComposite.setBackground(swtResources.getColor(R.color_grayf1));
		leftComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		navComposite = new Composite(leftComposite, SWT.NONE);
		GridData navGridData = new GridData(GridData.FILL_VERTICAL);
		navGridData.widthHint = leftGridData.widthHint;
		navComposite.setLayoutData(navGridData);
		navComposite.setLayout(defaultLayout);
				
		// Empty 34-pixel-high strip below the navigation.
		Composite line = new Composite(leftComposite, SWT.NONE);
		GridData lineGridData = new GridData();
		lineGridData.heightHint = 34;
		line.setLayoutData(lineGridData);
		
		//分割线
		Label fgxian = projectGuiUtil.createLabel(contentParentComposite, SWT.NO_BACKGROUND);
		GridData grifgxian = new GridData(GridData.FILL_VERTICAL);
		grifgxian.widthHint = 2;
		fgxian.setLayoutData(grifgxian);
		fgxian.setBackgroundImage(swtResources.getImage(R.person_vertical));
		
		//右侧内容区
		contentArea = new Composite(contentParentComposite, SWT.NONE);
		contentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The stack layout shows one page at a time, and the pages are switched through `showTab`.
		contentArea.setLayout(stackLayout);
		contentArea.setBackground(swtResources.getColor(R.color_white));
		contentArea.setBackgroundMode(SWT.INHERIT_FORCE);
		
		TabFolder tabFolder = new TabFolder(navComposite, SWT.BORDER);
		tabFolder.setRenderer(new TabFolderRenderer());
		
		TabItem tabitem = new TabItem(tabFolder, 16777282);
   		tabitem.setText(Messages.chat_consult);
   		tabitem.getBody().setLayout(defaultLayout);
		tabitem.setImage(swtResources.getImage(R.chat_iconChat));
		Composite consultComp = new Composite(tabitem.getBody(), SWT.NONE);
		GridLayout gridLayout2 = frameUtil.createGridLayout(2);
		gridLayout2.marginTop = 5;
		consultComp.setLayout(gridLayout2);
		// The reference is kept because the default selection, `showTab`, `selectTab` and the
		// post-load `initData` all use this item.
		interfaceSet = addItem(consultComp, Messages.chat_interfaceset,ChatInterfaceSet.class);//界面设置
		selectItem(interfaceSet);//默认页签
		addItem(consultComp, Messages.chat_basicfunction,ChatBasicfunction.class);//基础功能
		addItem(consultComp, Messages.chat_higherfunction,ChatHigherFunction.class);//高级功能
		
		
		TabItem freephonetabitem = new TabItem(tabFolder, 16777282);
		freephonetabitem.setText(Messages.base_desc_freecall);
		freephonetabitem.getBody().setLayout(defaultLayout);
		freephonetabitem.setImage(swtResources.getImage(R.chat_iconPhone));
		// The free-call and message tabs wrap their content in a scroll composite. They reuse the
		// same `gridLayout2` object, so all three tabs get 2 columns with a 5-pixel top margin.
		Composite freephone = new KSScrollComposite(freephonetabitem.getBody()).getContent();
		freephone.setLayout(gridLayout2);
		addItem(freephone, Messages.base_desc_freecall,ChatFreePhone.class);//免费电话
		
		TabItem messageonlinetabitem = new TabItem(tabFolder, 16777282);
		messageonlinetabitem.setText(Messages.base_desc_messageonline);
		messageonlinetabitem.getBody().setLayout(defaultLayout);
		messageonlinetabitem.setImage(swtResources.getImage(R.chat_iconLeaveword));
		Composite messageonline = new KSScrollComposite(messageonlinetabitem.getBody()).getContent();
		messageonline.setLayout(gridLayout2);
		addItem(messageonline, Messages.base_desc_messageonline,ChatMessageonLine.class);//留言
		
		//底部按钮
		addThreeButtons(parent, Messages.base_ok, Messages.base_cancel, Messages.base_app);
		
		//=========数据加载====================================================
		showTab(interfaceSet.getTabLabel());
		
		//设置默认状态
		selectTab(interfaceSet.getTabLabel(), interfaceSet.getIndicatorLabel());
		
		// The progress indicator is hidden again through `setLoading(false)` in `doException`.
		setProgressVisible(true);
		// The callback expects a `CwCommCfgForm` result.
		ctrl.getChatWinData(new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object result) {
				CwCommCfgForm CwCommCfgForm = (CwCommCfgForm)result;
				// All four parts are required. A null result, or a null company, site or
				// site-language form, is turned into a `ClientException` and sent to the same
				// error handler as a failed call.
				if(CwCommCfgForm == null || CwCommCfgForm.getCwCompCfgForm() == null || CwCommCfgForm.getCwSiteCfgForms() == null 
						|| CwCommCfgForm.getCwSiteLangCfgForms() == null) {
					this.doException(new ClientException(9410));
					return;
				}
				// Only the interface-settings page is initialised here, by looking up its data
				// through its tab label.
				ChatWindowShell.this.getTabData(ChatWindowShell.this.interfaceSet.getTabLabel()).initData();
				// Marks the load as complete. `markChanged` and `onShellClose` both check
				// `isConfirmed`, so changes made before this point never enable Apply or trigger
				// the close prompt.
				ChatWindowShell.this.setConfirmed(true);
			}
			@Override
			public void doException(Throwable t) {
				// Hides the loading state and shows the error in a dialog owned by this window's
				// owner.
				setLoading(false);
				KSPromptDialog.showError(getOwner(), t);
			}
		});
	}
	
	/**
	* 应用回调
	* @param isSave 是否保存并关闭
	*/
	@Override
	protected void doSave(final boolean isSave) {
		// Saves only when Apply is enabled, meaning there are unsaved changes. With `isSave` true
		// the dialog also closes, either after a successful save or at once when there is nothing
		// to save.
		if(isApplyEnabled()) {
			setProgressVisible(true);
			ctrl.saveChatWinCfg(new KsCommCommandImpl(this) {
				@Override
				public void onSuccess(final Object result) {
					// Disabling Apply after the save means a following close no longer prompts
					// about changes.
					ChatWindowShell.this.setApplyEnabled(false);
					if(isSave) {
						ChatWindowShell.this.close();
					}
				}
			});
		}else if(isSave) {
			close();
		}
	}
	
	@Override
	public void onShellClose(ShellEvent shellevent) {
		try {
			// Prompts only after the load has completed and while Apply is on. Setting `doit` to
			// false vetoes the close while the question is shown.
			if(isConfirmed() && isApplyEnabled()) {
				shellevent.doit = false;
				KSConfirmDialog kcd = new KSConfirmDialog(getShell(), Messages.base_changeinfo, Messages.base_changecontent);
				kcd.open();
				// If the user confirms, `saveOrUpate` runs and the method returns with the close
				// still vetoed. If the user declines, control falls through and the window closes
				// without saving.
				if(kcd.isConfirmed()) {
					saveOrUpate();
					return;
				}
			}
		}catch (Throwable t) {
			// A failure is logged and shown only when `KS.isconoleShow` is set. The close then
			// proceeds anyway.
			PrintInfoUtil.print("关闭通用聊天窗口配置",t);
			if(KS.isconoleShow) {
				KSPromptDialog.showError(getShell() , t);
			}
		}
		super.onShellClose(shellevent);
		// Forces the close to go ahead after the superclass handler, whatever value that handler
		// left in `doit`.
		shellevent.doit = true;
	}

}
