/*
 * Builds the personal settings dialog and saves its profile data. The constructor hides the
 * minimize and maximize buttons and initializes the window. createBody lays out a fixed title
 * strip, then a left navigation column holding a tab folder with three groups of setting items, a
 * thin divider, and a content area. doSave sends the personal profile form to PersonSetCtrl only
 * when there are confirmed, pending changes; its callback clears the change state and closes the
 * dialog when asked to. onShellClose stops a close while changes are pending and offers to save
 * them first.
 */
package cn.jalsavel.cs.setup.personset;

import widgets.custom.nav.tab.folder.TabFolder;
import widgets.custom.nav.tab.folder.TabFolderRenderer;
import widgets.custom.nav.tab.folder.TabItem;

import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.SetDialog;
import cn.jalsavel.cs.setup.SetItem;
import cn.jalsavel.cs.setup.personset.basicsetup.BackUpData;
import cn.jalsavel.cs.setup.personset.basicsetup.GeneralSettings;
import cn.jalsavel.cs.setup.personset.basicsetup.HotKeys;
import cn.jalsavel.cs.setup.personset.basicsetup.PersonalProfile;
import cn.jalsavel.cs.setup.personset.highsetup.ColorMainSet;
import cn.jalsavel.cs.setup.personset.highsetup.ColorSetting;
import cn.jalsavel.cs.setup.personset.highsetup.MainSetting;
import cn.jalsavel.cs.setup.personset.highsetup.TimeSetting;
import cn.jalsavel.cs.setup.personset.message.BubblePrompt;
import cn.jalsavel.cs.setup.personset.message.PopupPrompt;
import cn.jalsavel.cs.setup.personset.message.SoundPrompt;
import cn.jalsavel.cs.setup.personset.message.WarningWindow;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 个人设置
 */
public class PersonSetShell extends SetDialog {
	
	/**
	 * Inner part of the navigation column that holds the tab folder; the same column also holds a
	 * 34 pixel footer below it.
	 */
	private Composite navPanel;
	/**
	 * Kept so doSave can find the PersonalProfile form through this item's tab label.
	 */
	private SetItem profileItem;
	
	public PersonSetShell(Composite parent) {
		super(parent);
		// Both flags are set before initWindow, which builds the window with the title passed
		// here.
		this.minButtonVisible = false;
		this.maxButtonVisible = false;
		initWindow(Messages.bar_personset);
	}
	
	@Override
	public void createBody(final Composite parent) {
		//Title
		GridData headerData = new GridData(GridData.FILL_HORIZONTAL);
		// The title strip fills the width and keeps a fixed height of 30 pixels.
		headerData.heightHint = 30;
		bodyCanvas.setLayoutData(headerData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		//iContent
		Composite iContent = new Composite(parent, SWT.NONE);
		// Three columns in one row: navigation column, 2 pixel divider, and the content area,
		// which is the only one that takes the remaining width.
		iContent.setLayout(frameUtil.newGridLayout(3));
		iContent.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		iContent.setBackgroundImage(swtResources.getImage(R.person_back));
		iContent.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//navPanel
		Composite navParent = new Composite(iContent, SWT.NONE);
		GridData navData = new GridData(GridData.FILL_VERTICAL);
		// The navigation column is fixed at 160 pixels, and navPanel copies this width below.
		navData.widthHint = 160;
		navParent.setLayoutData(navData);
		navParent.setLayout(frameUtil.newGridLayout(1));
		navParent.setBackground(swtResources.getColor(R.color_grayf0));
		navParent.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//navPanel
		navPanel = new Composite(navParent, SWT.NONE);
		// navPanel has its own GridData with the same settings as navData, so each control keeps
		// its own size cache.
		GridData navPanelData = new GridData(GridData.FILL_VERTICAL);
		navPanelData.widthHint = navData.widthHint;
		navPanel.setLayoutData(navPanelData);
		navPanel.setLayout(defaultLayout);
		
		Composite navFooter = new Composite(navParent, SWT.NONE);
		GridData navFooterData = new GridData();
		// Keeps 34 pixels free under navPanel at the bottom of the navigation column.
		navFooterData.heightHint = 34;
		navFooter.setLayoutData(navFooterData);
		
		//lineLabel
		Label lineLabel = projectGuiUtil.createLabel(iContent, 262144);
		GridData lineLabelData = new GridData(GridData.FILL_VERTICAL);
		lineLabelData.widthHint = 2;
		lineLabel.setLayoutData(lineLabelData);
		lineLabel.setBackgroundImage(swtResources.getImage(R.person_vertical));
		
		//mainBody
		contentArea = new Composite(iContent, SWT.NONE);
		contentArea.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		contentArea.setLayout(stackLayout);
		
		TabFolder tabFolder=new TabFolder(navPanel, 2);
		
		tabFolder.setRenderer(new TabFolderRenderer());
		
		TabItem baseSetupItem = new TabItem(tabFolder, 16777282);
		baseSetupItem.setText(Messages.bar_basesetup);
		baseSetupItem.getBody().setLayout(defaultLayout);
		baseSetupItem.setImage(swtResources.getImage(R.status_menuSet));
		
		Composite itemContent = new Composite(baseSetupItem.getBody(), SWT.NONE);
		
		// This one GridLayout object is also set on advancedContent and remindContent, so changing
		// any of its fields, such as marginTop 5, changes all three item lists.
		GridLayout itemContentLayout = frameUtil.newGridLayout(2);
		itemContentLayout.marginTop = 5;
		itemContent.setLayout(itemContentLayout);
		// The profile item is added first and selected at once, so the dialog opens on the
		// personal profile page.
		profileItem = addItem(itemContent, Messages.bar_personalprofile, PersonalProfile.class, true);
		selectItem(profileItem);
		
		addItem(itemContent, Messages.bar_generalsettings, GeneralSettings.class);
		addItem(itemContent, Messages.bar_hotkeys, HotKeys.class);
		addItem(itemContent, Messages.bar_backupdata, BackUpData.class);
		
		TabItem advancedItem=new TabItem(tabFolder, 16777282);
		advancedItem.setText(Messages.bar_highsetup);
		
		advancedItem.setImage(swtResources.getImage(R.person_pcItem2));
		advancedItem.getBody().setLayout(defaultLayout);
		
		// The advanced and reminder groups put their items inside a KSScrollComposite, while the
		// basic group uses a plain composite.
		KSScrollComposite advancedSComp = new KSScrollComposite(advancedItem.getBody());
		Composite  advancedContent = advancedSComp.getContent();
		advancedContent.setLayout(itemContentLayout);
		addItem(advancedContent, Messages.bar_mainsetting, MainSetting.class);
		addItem(advancedContent, Messages.bar_timesetting, TimeSetting.class);
		addItem(advancedContent, Messages.bar_colorsettings, ColorSetting.class);
		addItem(advancedContent, Messages.bar_maincolorset, ColorMainSet.class);
		TabItem remindItem=new TabItem(tabFolder, 16777282);
		remindItem.setText(Messages.base_messagereminder);
		remindItem.getBody().setLayout(defaultLayout);
		remindItem.setImage(swtResources.getImage(R.person_pcItem3));
		
		KSScrollComposite remindSComp = new KSScrollComposite(remindItem.getBody());
		Composite remindContent = remindSComp.getContent();
		remindContent.setLayout(itemContentLayout);
		
		addItem(remindContent, Messages.bar_pingpong, SoundPrompt.class);//声音提示
		addItem(remindContent, Messages.bar_popuppong, PopupPrompt.class);//弹窗提示
		addItem(remindContent, Messages.bar_bubblepong, BubblePrompt.class);//气泡提示
		addItem(remindContent, Messages.bar_warningwindow, WarningWindow.class);//警示窗口
		
		// Adds the OK, Cancel and Apply buttons under the body, in that text order.
		addThreeButtons(parent, Messages.base_ok, Messages.base_cancel, Messages.base_app);
	}


	
	/**
	 * 保存
	 */
	@Override
	protected void doSave(final boolean closeWhenDone) {
		// Saving needs a profile form plus true results from both isConfirmed() and
		// isApplyEnabled(). If any check fails, nothing is sent, and the dialog closes at once
		// when closeWhenDone is set. For example, closeWhenDone true with apply disabled skips the
		// request and closes directly.
		setProgressVisible(true);
		PersonalProfile profileForm = (PersonalProfile) getTabData(profileItem.getTabLabel());
		if(profileForm != null && isConfirmed() && isApplyEnabled()){ //数据有改变时才保存
			// The string array names the eleven profile fields sent with the form data. The
			// callback runs on the response and turns apply off, so onShellClose no longer sees
			// pending changes. It then closes only when closeWhenDone was requested.
			PersonSetCtrl.getInstance().savePersonInfo(new KsCommCommandImpl(this){
				@Override
				public void execute(Object responseObj) {
					PersonSetShell.this.setApplyEnabled(false);//重置改变状态
					if(closeWhenDone){
						PersonSetShell.this.close();
					}
				}
			},profileForm.getFormData(),new String[]{"nickName","tagNickName","loginName","password","phone","mobile","signature","email","weixin","qq","yongHeUserID"});
		}else{
			if(closeWhenDone){
				close();
			}
		}
	}
	
	/**
	 * With confirmed, pending changes, doit is set to false first so the shell stays open while
	 * the confirm dialog shows. If the user accepts, saveOrUpate runs and the method returns with
	 * doit still false. If the user declines, or nothing is pending, control falls through to
	 * super.onShellClose, and doit is forced true so the close goes ahead. Any Throwable is logged
	 * and, when KS.isconoleShow is set, shown in an exception dialog; the close still goes ahead
	 * afterwards.
	 */
	@Override
	public void onShellClose(ShellEvent event){
		try{
			if(isConfirmed() && isApplyEnabled()){
				event.doit = false;
				KSConfirmDialog dialog = new KSConfirmDialog(getShell(),Messages.base_changeinfo, Messages.base_changecontent);
				dialog.open();
				if(dialog.isConfirmed()){
					saveOrUpate();
					return;
				}
			}
		}catch (Throwable e) {
			PrintInfoUtil.print("关闭个人设置", e);
			if(KS.isconoleShow)KSPromptDialog.showExceptionDefault(getShell(), e);
		}
		super.onShellClose(event);
		event.doit = true;
	}
}
