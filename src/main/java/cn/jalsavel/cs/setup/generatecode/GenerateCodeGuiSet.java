/*
 * Builds a settings page with one row per code feature: floating icon, invite window and group
 * icons, plus leave-word, direct-dialog and message rows that are added only when a service check
 * returns true. Each row has an icon, a name, a description, an on/off toggle image and a setup
 * link. The toggle's state lives in the label's "value" data as a Boolean. A click sends the
 * change to GenerateCodeCtrl, and only its callback flips the image, the data and the matching
 * field of basicCfgForm. initData reads the selected item's form and syncs the toggles, so
 * buildLayout must run first because initData uses the first three labels without a null check.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.phonecode.PhoneUnmsg;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class GenerateCodeGuiSet extends PublicShell implements SetData{

	/**
	 * Kept so that shell data (the controller under CTRL_KEY) and the "curSelected" item can be
	 * read later, after the layout is built.
	 */
	private Composite parentComposite;
	
	/**
	 * Toggle labels returned by createIconEntry. The shared click listener works out which feature
	 * was clicked by comparing the event widget against these fields by identity.
	 */
	private Label floatIconLabel;
	private Label inviteIconLabel;
	private Label groupIconLabel;
	/**
	 * The last three toggle fields stay null when their rows are not built, so every use of them
	 * must check for null first.
	 */
	private Label directDialogIconLabel;
	private Label miniLeaveIconLabel;
	private Label messageIconLabel;
	
	
	/**
	 * Setup dialogs cached across link clicks. Each one is rebuilt only when it is null or its
	 * frame has been disposed, otherwise the same instance is reopened.
	 */
	private GenerateCodeMovingIcon movingIconDialog;
	private GenerateCodeInvite inviteDialog;
	private GenerateCodeGroupIcon groupIconDialog;
	private GenerateCodeDirectDialog directDialog;
	private GenerateCodeMessage messageDialog;
	
	
	/**
	 * Single listener instances shared by every toggle label. They are created lazily on the first
	 * bind and reused for later rows.
	 */
	private MouseListener clickListener;
	private MouseTrackListener trackListener;
	
	/**
	 * Form of the currently selected code item. initData sets it, and it is null when nothing is
	 * selected. Toggle callbacks write into it, and it is passed to the controller and to
	 * PhoneUnmsg.
	 */
	private Gc2BasicCfgForm basicCfgForm;
	
	public GenerateCodeGuiSet(Composite parentComposite) {
		super(parentComposite);
		this.parentComposite = parentComposite;
	}

	
	@Override
	public void buildLayout(Composite parent) {
		
		// Single-column container, and each feature row is stacked inside it as a child composite.
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(frameUtil.createColumnLayout(1));
		mainComposite.setBackground(swtResources.getColor(R.color_white));
		
		// 悬浮窗 图标
		floatIconLabel = createIconEntry(mainComposite,R.guiset_float, Messages.code_movingicon,Messages.code_movingiconti);
		
		// 邀请窗 图标
		inviteIconLabel = createIconEntry(mainComposite, R.guiset_invite, Messages.code_inviteicon,Messages.code_inviteiconti);

		//组件图标
		groupIconLabel = createIconEntry(mainComposite, R.guiset_group, Messages.code_groupicons, Messages.code_groupiconsti);
		
		// The last three rows exist only when isVisitorBlocked returns true for the service name.
		// When it returns false the matching label field keeps its null value.
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		
		//留言图标
		if(memoryService.isVisitorBlocked(IncrementServices.AF_OC_MINILW.name())){
			miniLeaveIconLabel = createIconEntry(mainComposite, R.guiset_mimileave, Messages.code_minileaveword, Messages.code_minileavewordtip);
		}

		//直接对话
		if(memoryService.isVisitorBlocked(IncrementServices.AF_OC_MINIDIA.name())){
			directDialogIconLabel = createIconEntry(mainComposite, R.guiset_dirdalog,Messages.code_directdialog,Messages.code_directdialogtip);
		}
		
		if(memoryService.isVisitorBlocked(IncrementServices.AF_OCVITIP.name())){
			messageIconLabel = createIconEntry(mainComposite, R.guiset_msg,Messages.code_unmsg,Messages.code_unmsgtip);
		}
		
	}
	
	/**
	 * Passes a null link name, so the row's link shows the default setup text.
	 */
	private Label createIconEntry(Composite parent, String imageKey, String text, String intro) {
		return createIconEntryFull(parent, imageKey, text, intro, null);
	}

	/**
	 * Lays out one row on a four-column grid. The icon, toggle and link each span two rows, and
	 * the name sits above the intro in the column between them. Returns the toggle label, which
	 * the caller stores to identify the row.
	 */
	private Label createIconEntryFull(Composite parent, String imageKey, String text, String intro, String linkName) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// The row height is fixed to the background image's height so that the image exactly fills
		// the row.
		Image image = swtResources.getImage(R.guiset_back2);
		layoutData.heightHint = image.getBounds().height;
		composite.setLayoutData(layoutData);
		
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginLeft = 30;
		gridLayout.marginRight = 30;
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);
		
		composite.setBackgroundImage(image);
		// INHERIT_FORCE makes every child widget draw over the row's background image.
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//图标
		Label iconLabel = projectGuiUtil.createLabel(composite);
		iconLabel.setImage(swtResources.getImage(imageKey));
		
		GridData iconGd = new GridData();
		iconGd.verticalSpan = 2;
		iconLabel.setLayoutData(iconGd);
		
		//名称
		Label textLabel = projectGuiUtil.createLabel(composite, SWT.NONE, text);
		textLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		textLabel.setLayoutData(new GridData(SWT.FILL,SWT.BOTTOM,true,true));
		
		Label filterLabel = projectGuiUtil.createLabel(composite,131072, "");
		GridData filterLabelLayoutData = new GridData(SWT.FILL,GridData.CENTER,false,true);
		filterLabelLayoutData.verticalSpan = 2;
		filterLabelLayoutData.horizontalAlignment = 131072;
		filterLabel.setLayoutData(filterLabelLayoutData);
		
		// A new toggle starts as enabled, showing the enabled image, until initData overwrites it
		// with the form's value.
		filterLabel.setData("value",Boolean.TRUE);
		filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
		this.bindIconListeners(filterLabel);
		
		//设置
		if(linkName == null || "".equals(linkName)){
			linkName = Messages.code_enteringsetup;
		}
		
		CLabel linkLabel = projectGuiUtil.createCLabelLink(composite, SWT.NONE, linkName, null);
		GridData linkLayoutData = new GridData(SWT.FILL,GridData.CENTER,false,true);
		linkLayoutData.verticalSpan = 2;
		linkLabel.setLayoutData(linkLayoutData);
		linkLabel.addMouseListener(new MouseClickListener() {
			
			@Override
			public void mouseClick(MouseEvent event) {
				// The controller and code shell are read from the shell's data at click time. The
				// owning shell must therefore have stored them under these keys before any click.
				GenerateCodeCtrl codeCtrl = (GenerateCodeCtrl)composite.getShell().getData(GenerateCodeShell.CTRL_KEY);
				GenerateCodeShell codeShell = (GenerateCodeShell)composite.getShell().getData(GenerateCodeShell.SHELL_KEY);
				// The dialog is picked by comparing the row's display text with message constants.
				// For example, a row built with code_inviteicon opens the invite dialog, and text
				// matching no branch makes the click do nothing.
				if(Messages.code_movingicon.equals(text)){
					if(movingIconDialog == null || movingIconDialog.isFrameDisposed()){
						movingIconDialog = (GenerateCodeMovingIcon) new GenerateCodeMovingIcon(composite.getShell()).setCodeShell(codeShell).setCodeCtrl(codeCtrl);
					}
					movingIconDialog.open();
				}else if(Messages.code_inviteicon.equals(text)){
					if(inviteDialog == null || inviteDialog.isFrameDisposed()){
						inviteDialog = (GenerateCodeInvite) new GenerateCodeInvite(composite.getShell()).setCodeShell(codeShell).setCodeCtrl(codeCtrl);
					}
					inviteDialog.open();
				}else if(Messages.code_groupicons.equals(text)){
					if(groupIconDialog == null || groupIconDialog.isFrameDisposed()){
						groupIconDialog = (GenerateCodeGroupIcon) new GenerateCodeGroupIcon(composite.getShell()).setCodeShell(codeShell).setCodeCtrl(codeCtrl);
					}
					groupIconDialog.open();
				}else if(Messages.code_directdialog.equals(text)){
					if(directDialog == null || directDialog.isFrameDisposed()){
						directDialog = (GenerateCodeDirectDialog) new GenerateCodeDirectDialog(composite.getShell()).setCodeShell(codeShell).setCodeCtrl(codeCtrl);
					}
					directDialog.open();
				}else if(Messages.code_minileaveword.equals(text)){
					if(messageDialog == null || messageDialog.isFrameDisposed()){
						messageDialog = (GenerateCodeMessage) new GenerateCodeMessage(composite.getShell()).setCodeShell(codeShell).setCodeCtrl(codeCtrl);
					}
					messageDialog.open();
				}else if(Messages.code_unmsg.equals(text)){
					GenerateCodeCtrl ctrl = (GenerateCodeCtrl)composite.getShell().getData(GenerateCodeShell.CTRL_KEY);
					PhoneUnmsg unmsg = new PhoneUnmsg(composite.getShell(), basicCfgForm, ctrl);
					unmsg.open();
					
				}
			}
		});
		
		//详情
		Label introLabel = projectGuiUtil.createLabel(composite, SWT.NONE, intro);
		introLabel.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,true));
		introLabel.setForeground(swtResources.getColor(R.color_gray72));
		
		this.onSetup();
		return filterLabel;
	}
	
	/**
	 * 绑定图标的监听事件
	 * @param label
	 */
	private void bindIconListeners(final Label label){
		if(clickListener == null){
			clickListener = new MouseClickListener(){
				@Override
				public void mouseClick(MouseEvent event) {
					Label curLabel = (Label)event.widget;
					GcConstant.GcBaseAction baseAction = null;
					// An unknown label returns before any controller call is made.
					if(curLabel == floatIconLabel){
						baseAction = GcConstant.GcBaseAction.openFloat;
					}else if(curLabel == inviteIconLabel){
						baseAction = GcConstant.GcBaseAction.openInvite;
					}else if(curLabel == groupIconLabel){
						baseAction = GcConstant.GcBaseAction.openGroup;
					}else if(curLabel == directDialogIconLabel){
						baseAction = GcConstant.GcBaseAction.openDir;
					}else if(curLabel == miniLeaveIconLabel){
						baseAction = GcConstant.GcBaseAction.openMini;
					}else if(curLabel == messageIconLabel){
						baseAction = GcConstant.GcBaseAction.unMsg;
					}else{
						return ;
					}
					GenerateCodeCtrl codeCtrl = (GenerateCodeCtrl)parentComposite.getShell().getData(GenerateCodeShell.CTRL_KEY);
					// The state is read before the request, and the callback inverts this captured
					// value. For example, when value is TRUE the controller gets enabled=true,
					// then on callback newState is false, the gray image is shown and the form
					// setter receives false.
					final boolean enabled = (Boolean)curLabel.getData("value");
					final GcConstant.GcBaseAction action = baseAction;
					// Nothing changes until the controller calls execute. If it never does, the
					// toggle's data and the form keep their old values.
					codeCtrl.updateEnableButton(basicCfgForm, enabled, baseAction, new KsCommCommandImpl((Shell) parentComposite.getShell()) {
						
						@Override
						public void execute(Object res) {
							boolean newState = !enabled;
							curLabel.setImage(swtResources.getImage(newState ? R.hiccup_filter : R.hiccup_gray));
							curLabel.setData("value", newState);
							switch (action) {
								case openFloat:
									basicCfgForm.setEnableFloatIcon(newState);
									break;
								case openInvite:	
									basicCfgForm.setEnableInviteWin(newState);
									break;
								case openGroup:	
									basicCfgForm.setEnableGroupingIcon(newState);
									break;
								case openDir:	
									basicCfgForm.setEnableDirIcon(newState);
									break;
								case openMini:	
									basicCfgForm.setEnableMiniIcon(newState);
									break;
								case unMsg:	
									basicCfgForm.setEnableMsg(newState);
								default:
									break;
							}
						}
					});
				}
				
				@Override
				public void mouseDown(MouseEvent event) {
					Label curLabel = (Label)event.widget;
					Boolean value = (Boolean)curLabel.getData("value");
					if(value){
						curLabel.setImage(swtResources.getImage(R.hiccup_filterDown));
					}else{
						curLabel.setImage(swtResources.getImage(R.hiccup_down));
					}
				}
			};
		}
		label.addMouseListener(clickListener);
		
		if(trackListener == null){
			trackListener = new MouseTrackAdapter() {
				
				// Hover image that matches the state. mouseExit puts back the resting image for
				// the same state.
				public void mouseEnter(MouseEvent event) {
					Label curLabel = (Label)event.widget;
					Boolean value = (Boolean)curLabel.getData("value"); 
					if(value){
						curLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filterEnter));
					}else{
						curLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_enter));
					}
				}
				
				public void mouseExit(MouseEvent event) {
					Label curLabel = (Label)event.widget;
					Boolean value = (Boolean)curLabel.getData("value"); 
					if(value){
						curLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filter));
					}else{
						curLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_gray));
					}
				}
			};
		}
		label.addMouseTrackListener(trackListener);
	}
	
	@Override
	protected void onSetup() {
		
	}
	
	/**
	 * Keeps the image and the "value" data in step, which is the same pair the click callback
	 * writes.
	 */
	private void updateIconState(Label label,boolean isOpen){
		label.setImage(swtResources.getImage(isOpen ? R.hiccup_filter : R.hiccup_gray));
		label.setData("value", isOpen);
	}
	
	@Override
	public void initData() {
		// The selected item is a composite that carries its Gc2BasicCfgForm under the "value" key.
		Composite curSelected = (Composite)parentComposite.getData("curSelected");
		if(curSelected == null){
			basicCfgForm = null;
		}else{
			basicCfgForm = (Gc2BasicCfgForm) curSelected.getData("value");
		}
		// With no form, the toggles keep whatever state they already showed.
		if(basicCfgForm != null){
			updateIconState(floatIconLabel, KSUtil.isTrue(basicCfgForm.getEnableFloatIcon()));
			updateIconState(inviteIconLabel, KSUtil.isTrue(basicCfgForm.getEnableInviteWin()));
			updateIconState(groupIconLabel, KSUtil.isTrue(basicCfgForm.getEnableGroupingIcon()));
			// Optional rows are checked for null because buildLayout may have skipped them.
			if(messageIconLabel != null){
				updateIconState(messageIconLabel, KSUtil.isTrue(basicCfgForm.getEnableMsg()));
			}
			if(directDialogIconLabel != null){
				updateIconState(directDialogIconLabel, KSUtil.isTrue(basicCfgForm.getEnableDirIcon()));
			}
			if(miniLeaveIconLabel != null){
				updateIconState(miniLeaveIconLabel, KSUtil.isTrue(basicCfgForm.getEnableMiniIcon()));
			}
		}
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	@Override
	public void reset() {
		initData();
	}

	@Override
	public String getValidationError() {
		return null;
	}
	
}
