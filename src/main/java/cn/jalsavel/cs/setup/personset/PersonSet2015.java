/*
 * Builds and runs the personal settings window, with a 170-pixel menu tree on the left and a stack
 * of settings panels on the right. Each top-level group's panel is stored as the user object of
 * its head item and is laid out the first time that group or one of its entries is shown. Saving
 * and closing both gather values from the group panels through collectData and pass them to
 * saveData. saveData calls the person-info controller and, depending on the AF_WEB2016 block
 * state, the auto-response controller. The static open2 keeps one window instance and reuses it
 * while it is still open.
 */
package cn.jalsavel.cs.setup.personset;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowMiniLeave2015;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.setup.personset.inside.PersonAboutMe;
import cn.jalsavel.cs.setup.personset.inside.PersonDialogue;
import cn.jalsavel.cs.setup.personset.inside.PersonMainSet;
import cn.jalsavel.cs.setup.personset.inside.PersonNews;
import cn.jalsavel.cs.setup.personset.inside.PersonPcHello;
import cn.jalsavel.cs.setup.personset.inside.PersonSystemSet;
import cn.jalsavel.cs.setup.personset.inside.PersonWeChat;
import cn.jalsavel.cs.setup.phonecode.window.PhoneServiceSetup2015;
import cn.jalsavel.cs.ui.KSCommunal2015;
import cn.jalsavel.cs.ui.shrink.ShrinkContentItem;
import cn.jalsavel.cs.ui.shrink.ShrinkTree;
import cn.jalsavel.cs.ui.shrink.styleHeadItem;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PersonSet2015 extends KSCommunal2015 {

	/**
	 * Passed only to the about-me panel when the tree is built; a window reused by open2 keeps the
	 * value from when it was first created.
	 */
	private boolean readOnly;
	/**
	 * Parent of every group panel is contentPanel4, and only this layout's topControl is visible,
	 * which is how showItemPanel switches pages.
	 */
	private StackLayout pageLayout;
	private Composite contentPanel4;
	/**
	 * Null until createBody runs, so saveOrUpate, onShellClose, onPanelCreated and selectPanel
	 * check it before touching the tree.
	 */
	private ShrinkTree menuTree2;
	/**
	 * The single window shared by open2; it is replaced only when null or closed.
	 */
	private static PersonSet2015 instance = null;
	
	public PersonSet2015(Shell parent, int style,boolean readOnly) {
		super(parent, style);
		this.readOnly = readOnly;
	}

	@Override
	public void initWindow(String title) {
		// The window flags are assigned before delegating, so super.initWindow runs with them
		// already set.
		this.titleCentered = true;
		this.maxButtonVisible = false;
		this.resizable = false;
		super.initWindow(title);
	}

	@Override
	public void createBody(Composite body){
		GridData bodyLd = new GridData(GridData.FILL_HORIZONTAL);
		bodyLd.heightHint = 30;
		bodyCanvas.setLayoutData(bodyLd);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		// Three columns: the menu tree, a 1-pixel separator label and the stacked content area.
		Composite borderPanel = new Composite(body, SWT.NULL);
		borderPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		borderPanel.setLayout(frameUtil.createGridLayout(3));
		
		menuTree2 = new ShrinkTree(borderPanel, SWT.VERTICAL) {
			// Takes the group panel from the head item, which is the parent for an entry and the
			// item itself for a head. The tree expands or collapses only when that group has a
			// panel, while the matching page is shown in every case.
			@Override
			public void onItemToggled(KItem item, boolean toCollapse) {
				KItem parentItem = item.getParentItem();
				Object userObject = null;
				if(parentItem != null){
					userObject = parentItem.getUserObject();
				}else{
					userObject = item.getUserObject();
				}
				
				if(userObject != null){
					super.onItemToggled(item, toCollapse);
				}
				
				PersonSet2015.this.showItemPanel(item);
			}
		};
		GridData menuTree2Ld = new GridData(GridData.FILL_VERTICAL);
		menuTree2Ld.widthHint = 170;
		menuTree2.setLayoutData(menuTree2Ld);
		
		GridData breakLineLd = new GridData(GridData.FILL_VERTICAL);
		breakLineLd.widthHint = 1;
		Label breakLine = projectGuiUtil.createLabel(borderPanel);
		breakLine.setLayoutData(breakLineLd);
		breakLine.setBackground(swtResources.getColor(R.color_graycf));
		
		contentPanel4 = new Composite(borderPanel, SWT.NULL);
		contentPanel4.setLayoutData(new GridData(GridData.FILL_BOTH));
		pageLayout = new StackLayout();
		contentPanel4.setLayout(pageLayout);
		
		// The default item returned here is not used by this method.
		createContentItem(menuTree2,contentPanel4);
		
		addTwoButtons(body,Messages.base_save,Messages.base_cancel);
	}
	
	/**
	 * Builds each group in the same steps: create its head item, construct its panel inside
	 * contentPanel, link the panel back to this window with setCommunal, store it as the head's
	 * user object, then add the entries. Returns the first about-me entry as the default item,
	 * falling back to the ordering and then the auto-time entry only if an earlier createItem
	 * returned null.
	 */
	@Override
	protected ShrinkContentItem createContentItem(ShrinkTree menuTree,Composite contentPanel){
		ShrinkContentItem defMenuItem = null;
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		
		styleHeadItem aboutMe = createHeadItem(menuTree, Messages.bar_personalprofile,R.systemSet_aboutme);
		PersonAboutMe personAboutMe = new PersonAboutMe(contentPanel, SWT.NULL, readOnly);
		personAboutMe.setCommunal(this);
		aboutMe.setUserObject(personAboutMe);
		defMenuItem = createItem(aboutMe, Messages.bar_personbase,R.anti_dotBack);
		createItem(aboutMe, Messages.login_moidfypawd,R.anti_dotBack);
		
		// True when AF_WEB2016 is not blocked for the visitor; it gates the PC greeting group and,
		// together with AF_MXCS, the WeChat group.
		boolean isWeb2016 = !memoryService.isVisitorBlocked(IncrementServices.AF_WEB2016.name());
		
		if(isWeb2016){
			styleHeadItem autoResponse = createHeadItem(menuTree, Messages.bar_pchello,R.systemSet_pchello);
			PersonPcHello personAutoResponse = new PersonPcHello(contentPanel, SWT.NULL);
			personAutoResponse.setCommunal(this);
			autoResponse.setUserObject(personAutoResponse);
			createItem(autoResponse, Messages.mysetup_autoresponse,R.anti_dotBack);
			createItem(autoResponse, Messages.robot_loyaltycards,R.anti_dotBack);
			createItem(autoResponse, Messages.bar_autoanswer,R.anti_dotBack);
		}
		
		
		// The WeChat group appears only when AF_MXCS is blocked and AF_WEB2016 is not; with
		// neither blocked it is left out.
		if(memoryService.isVisitorBlocked(IncrementServices.AF_MXCS.name()) && isWeb2016){
			styleHeadItem weChat = createHeadItem(menuTree, Messages.bar_wechat,R.systemSet_wechat);
			PersonWeChat personWeChat = new PersonWeChat(contentPanel, SWT.NULL);
			personWeChat.setCommunal(this);
			weChat.setUserObject(personWeChat);
			createItem(weChat, Messages.micro_welcome,R.anti_dotBack);
			createItem(weChat, Messages.micro_busy,R.anti_dotBack);
			createItem(weChat, Messages.micro_Leave,R.anti_dotBack);
			createItem(weChat, Messages.micro_nothair,R.anti_dotBack);
		}
		
		styleHeadItem mainSet = createHeadItem(menuTree, Messages.bar_mainset,R.systemSet_mainset);
		PersonMainSet personMainSet = new PersonMainSet(contentPanel, SWT.NULL);
		personMainSet.setCommunal(this);
		mainSet.setUserObject(personMainSet);
		createItem(mainSet, Messages.bar_operset,R.anti_dotBack);
		createItem(mainSet, Messages.bar_showset,R.anti_dotBack);
		createItem(mainSet, Messages.bar_colorset,R.anti_dotBack);
		
		styleHeadItem dialogueSet = createHeadItem(menuTree, Messages.bar_dialogue,R.systemSet_dialogue);
		PersonDialogue personDialogue = new PersonDialogue(contentPanel, SWT.NULL);
		personDialogue.setCommunal(this);
		dialogueSet.setUserObject(personDialogue);
		
		ShrinkContentItem orderingItem = createItem(dialogueSet, Messages.bar_ordering,R.anti_dotBack);
		if(defMenuItem == null){
			defMenuItem = orderingItem;
		}
		ShrinkContentItem autoTimeItem=  createItem(dialogueSet, Messages.bar_autotime,R.anti_dotBack);
		if(defMenuItem == null){
			defMenuItem = autoTimeItem;
		}
		createItem(dialogueSet, Messages.bar_colorset,R.anti_dotBack);
		createItem(dialogueSet, Messages.bar_hotkeysinis,R.anti_dotBack);
		createItem(dialogueSet, Messages.bar_duswitch,R.anti_dotBack);
		
		styleHeadItem news = createHeadItem(menuTree, Messages.base_messagereminder,R.systemSet_message);
		PersonNews personNews = new PersonNews(contentPanel, SWT.NULL);
		personNews.setCommunal(this);
		news.setUserObject(personNews);
		
		createItem(news, Messages.bar_pingpong,R.anti_dotBack);
		createItem(news, Messages.bar_popuppong,R.anti_dotBack);
		
		styleHeadItem stemset = createHeadItem(menuTree, Messages.anti_stemset,R.systemSet_stemset);
		PersonSystemSet permanentSet = new PersonSystemSet(contentPanel, SWT.NULL);
		permanentSet.setCommunal(this);
		stemset.setUserObject(permanentSet);
		createItem(stemset, Messages.bar_generalsettings,R.anti_dotBack);
		createItem(stemset, Messages.bar_backupdata,R.anti_dotBack);
		
		return defMenuItem;
	}
	
	/**
	 * Shows the group page for a clicked head or entry. For an entry, the head's user object is
	 * the panel, and an entry whose own user object is a Composite is first handed to that panel's
	 * initExtraUi.
	 */
	private void showItemPanel(KItem item){
		if(item == null){
			return;
		}
		
		ClientPanel2015 panel = null;
		KItem parentItem = item.getParentItem();
		Object userObject = null;
		if(parentItem != null){
			userObject = parentItem.getUserObject();
			Object four = item.getUserObject();
			if(four instanceof Composite){
				panel = (ClientPanel2015) userObject;
				panel.initExtraUi((Composite) four);
			}
		}else{
			userObject = item.getUserObject();
		}
		
		String barTitle = "";
		if(userObject != null){
			Control[] cons;
			if(userObject instanceof PersonAboutMe){
				panel = (ClientPanel2015) userObject;
				cons = panel.getChildren();
				// A panel with no children has not been built yet, so it is bound to its head item
				// and laid out once; later visits skip this. The same check repeats in each branch
				// below.
				if(cons == null || cons.length < 1){
					panel.setTreeItem(parentItem == null ? item : parentItem);
					panel.initLayout();
					panel.layout();
				}
				barTitle = Messages.bar_personalprofile;
			}else if(userObject instanceof PersonDialogue){
				panel = (ClientPanel2015) userObject;
				cons = panel.getChildren();
				if(cons == null || cons.length < 1){
					panel.setTreeItem(parentItem == null ? item : parentItem);
					panel.initLayout();
					panel.layout();
				}
				barTitle = Messages.bar_dialogue;
			}else if(userObject instanceof PersonNews){
				panel = (ClientPanel2015) userObject;
				cons = panel.getChildren();
				if(cons == null || cons.length < 1){
					panel.setTreeItem(parentItem == null ? item : parentItem);
					panel.initLayout();
					panel.layout();
				}
				barTitle = Messages.base_messagereminder;
			}else if(userObject instanceof PersonMainSet){
				panel = (ClientPanel2015) userObject;
				cons = panel.getChildren();
				if(cons == null || cons.length < 1){
					panel.setTreeItem(parentItem == null ? item : parentItem);
					panel.initLayout();
					panel.layout();
				}
				barTitle = Messages.bar_mainset;
			}else if(userObject instanceof PersonPcHello){
				panel = (ClientPanel2015) userObject;
				cons = panel.getChildren();
				if(cons == null || cons.length < 1){
					panel.setTreeItem(parentItem == null ? item : parentItem);
					panel.initLayout();
					panel.layout();
				}
				barTitle = Messages.bar_pchello;
			}else if(userObject instanceof PersonWeChat){
				panel = (ClientPanel2015) userObject;
				cons = panel.getChildren();
				if(cons == null || cons.length < 1){
					panel.setTreeItem(parentItem == null ? item : parentItem);
					panel.initLayout();
					panel.layout();
				}
				barTitle = Messages.bar_wechat;
			}else if(userObject instanceof PersonSystemSet){
				panel = (ClientPanel2015) userObject;
				cons = panel.getChildren();
				if(cons == null || cons.length < 1){
					panel.setTreeItem(parentItem == null ? item : parentItem);
					panel.initLayout();
					panel.layout();
				}
				barTitle = Messages.anti_stemset;
			}else if(userObject instanceof ClientPanel2015){
				panel = (ClientPanel2015) userObject;
				barTitle = Messages.bar_mainset;
			}
		}
		
		// When no branch matched, panel stays null and both the visible page and the title are
		// left unchanged.
		if(panel != null){
			pageLayout.topControl = panel;
			panel.getParent().layout();
			// The title becomes the personal-settings caption, a dash and the group name, for
			// example the caption followed by the dialogue group's name.
			barTitle = Messages.statustype_personset +" - "+barTitle;
			setToolTipText(barTitle);
			setText(barTitle);
			bodyCanvas.redraw();
		}
	}

	/**
	 * Returns false only when the tree was never built. With collected values it saves and closes
	 * once the save finishes; with an empty map there is nothing to save and the window is
	 * disposed at once.
	 */
	@Override
	public boolean saveOrUpate(){
		if(this.menuTree2 == null){
			return false;
		}
		
		Map<String,Object> savedData = this.collectData(false);
		if(savedData.size() > 0){
			this.saveData(savedData,true);
		}else{
			this.dispose();
		}
		
		return true;
	}
	
	/**
	 * A non-empty collection means panels reported changes, so the close is vetoed before anything
	 * else happens.
	 */
	@Override
	public void onShellClose(ShellEvent e) {
		try {
			if(this.menuTree2 != null){
				Map<String,Object> savedData = this.collectData(true);
				if(savedData.size() > 0){
					e.doit = false;
					//validate 标记为真时不弹出保存提示
					if(NumberUtils.object2boolean(savedData.get("validate"))){
						// Returning inside the try skips super.onShellClose and the final doit
						// reset, so the window stays open with no prompt.
						return;
					}
					
					KSConfirmDialog alert = new KSConfirmDialog(this.getShell(), Messages.base_changeinfo,Messages.base_changecontent);
					alert.open();
					if(alert.isConfirmed()){
						// Collected again without alerts; a set validate flag keeps the window
						// open. Otherwise the data is saved with closing turned off in the
						// callback, and the close then goes ahead below.
						Map<String,Object> validateData = this.collectData(false);
						if(NumberUtils.object2boolean(validateData.get("validate"))){
							return;
						}
						this.saveData(validateData,false);
					}else{
						// Declining discards the edits: the auto-response caches are cleared and
						// the window closes.
						MainCtrl.getInstance().getAutoResponseCtrl().clearCaches();
					}
				}else{
					MainCtrl.getInstance().getAutoResponseCtrl().clearCaches();
				}
			}else{
				MainCtrl.getInstance().getAutoResponseCtrl().clearCaches();
			}
		} catch (Exception e2) {
			// An exception is logged and the close still goes ahead through the lines below.
			PrintInfoUtil.print("系统设置要保存的数据", e2);
		}
		
		super.onShellClose(e);
		// Resets doit after the base handler, so each path that reaches here lets the window
		// close.
		e.doit = true;
	}
	
	/**
	 * 收集数据
	 */
	public Map<String,Object> collectData(boolean showAlert){
		// Walks only the top-level head items and merges the map from each group panel's
		// getValue(showAlert); a head without a panel, or one returning null, adds nothing. A key
		// repeated across panels, such as validate or isSave, keeps the last panel's value in tree
		// order. An exception stops the walk and returns what was gathered so far.
		Map<String,Object> data = new HashMap<String, Object>();
		try {
			DefaultMutableTreeNode rootNode = this.menuTree2.getRoot();
			for (int i = 0; i < rootNode.getChildCount() && rootNode.getChildCount() > 0; i++) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
				KItem item = (KItem) childNode;
				Object userObject = item.getUserObject();
				if(userObject instanceof ClientPanel2015){
					Map<String,Object> returnData = ((ClientPanel2015)userObject).getValue(showAlert);
					if(returnData != null){
						data.putAll(returnData);
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("获得要系统保存的数据", e);
		}
		return data;
	}
	
	/**
	 * Does nothing when the validate flag is set. Otherwise a map with more than one entry loses
	 * its isSave key, which changes the caller's map, and is sent to savePersonInfo. A map holding
	 * only the flag, for example {isSave=true}, skips that call and goes straight to the finishing
	 * step. That step disposes directly when AF_WEB2016 is blocked, and otherwise saves the
	 * auto-response settings through saveAndClose.
	 */
	public void saveData(Map<String,Object> value,final boolean isSaveAndClose){
		boolean validate = NumberUtils.object2boolean(value.get("validate"));
		final PersonSetCtrl personSetCtrl = PersonSetCtrl.getInstance();
		// True when AF_WEB2016 is blocked for the visitor.
		final boolean isWeb2016 = personSetCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_WEB2016.name());
		if(!validate){
			boolean isSave = NumberUtils.object2boolean(value.get("isSave"));
			if(value.size() > 1){
				this.setProgressVisible(true);
				value.remove("isSave");
				// Progress stays visible until the callback, and the window is disposed there only
				// when isSaveAndClose is true.
				personSetCtrl.savePersonInfo(new KsCommCommandImpl(this) {
					@Override
					public void onFinished(Object data) {
						if(isWeb2016){
							if(isSaveAndClose){
								PersonSet2015.this.dispose();
							}
						}else{
							PersonSet2015.this.saveAndClose(isSaveAndClose);
						}
					}
					
				}, value, new String[]{"nickName", "tagNickName", "loginName", "password", "phone", "mobile", "signature", "email", "weixin", "qq", "yongHeUserID", "wxQrCore"});
			}else if(isSave){
				if(isWeb2016){
					if(isSaveAndClose){
						this.dispose();
					}
				}else{
					saveAndClose(isSaveAndClose);
				}
			}
		}
	}
	
	/**
	 * Saves all auto-response settings asynchronously with progress shown, and disposes the window
	 * in the callback only when closing was requested.
	 */
	private void saveAndClose(final boolean isSaveAndClose){
		this.setProgressVisible(true);
		MainCtrl.getInstance().getAutoResponseCtrl().saveAll(new KsCommCommandImpl(this) {
			@Override
			public void onFinished(Object data) {
				if(isSaveAndClose){
					PersonSet2015.this.dispose();
				}
			}
		});
	}

	/**
	 * Makes the tree follow a panel. It finds the head item holding panel and toggles it with the
	 * opposite of its selected state, then selects the entry whose user object equals childPanel.
	 * It stops quietly when the tree is not built or no head item matches.
	 */
	@Override
	public void onPanelCreated(ClientPanel2015 panel,Composite childPanel){
		if(this.menuTree2 == null){
			return;
		}
		KItem selItem = null;
		DefaultMutableTreeNode rootNode = this.menuTree2.getRoot();
		for (int i = 0; i < rootNode.getChildCount() && rootNode.getChildCount() > 0; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
			KItem item = (KItem) childNode;
			Object userObject = item.getUserObject();
			if(userObject != null && userObject.equals(panel)){
				selItem = item;
				break;
			}
		}
		
		if(selItem == null){
			return;
		}
		
		boolean exp = !selItem.isSelected();
		// Through the overridden onItemToggled this also brings the group page to the top.
		this.menuTree2.onItemToggled(selItem, exp);
		
		KItem childItem = null;
		for (int i = 0; i < selItem.getChildCount() && selItem.getChildCount() > 0; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) selItem.getChildAt(i);
			KItem item = (KItem) childNode;
			Object userObject = item.getUserObject();
			if(userObject != null && userObject.equals(childPanel)){
				childItem = item;
				break;
			}
		}
		
		if(childItem != null){
			this.menuTree2.onItemSelected(childItem);
		}
	}
	
	/**
	 * Opens the group whose panel is of the given class and selects its entry at index, treating a
	 * negative index as 0. An index past the head's entries makes getChildAt throw, and the
	 * exception is caught and logged.
	 */
	public void selectPanel(Class type,int index){
		try {
			if(this.menuTree2 == null){
				return;
			}
			KItem selItem = null;
			DefaultMutableTreeNode rootNode = this.menuTree2.getRoot();
			for (int i = 0; i < rootNode.getChildCount() && rootNode.getChildCount() > 0; i++) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
				KItem item = (KItem) childNode;
				Object userObject = item.getUserObject();
				if(PersonAboutMe.class.equals(type) && userObject instanceof PersonAboutMe){
					selItem = item;
					break;
				}else if(PhoneServiceSetup2015.class.equals(type) && userObject instanceof PhoneServiceSetup2015){
					selItem = item;
					break;
				}else if(PersonPcHello.class.equals(type) && userObject instanceof PersonPcHello){
					// Unlike the other branches this one does not break, so scanning continues and
					// a later head of the same class would replace it.
					selItem = item;
				}else if(ChatWindowMiniLeave2015.class.equals(type) && userObject instanceof ChatWindowMiniLeave2015){
					selItem = item;
					break;
				}
			}
			
			if(selItem == null){
				return;
			}
			
			if(index < 0){
				index = 0;
			}
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) selItem.getChildAt(index);
			KItem childItem = (KItem) childNode;
			this.menuTree2.onItemSelected(childItem);
			
			// Toggles with the head's current selected state, then shows the chosen entry's page
			// explicitly.
			this.menuTree2.onItemToggled(selItem, selItem.isSelected());
			showItemPanel(childItem);
		} catch (Exception e) {
			PrintInfoUtil.print("获得要系统保存的数据", e);
		}
	}
	
	/**
	 * 打开个人设置窗口
	 */
	public static void open2(Shell parentShell,Class type,boolean readOnly,int index){
		
		// Reuses the open window, restoring it with toggleMinimized, or builds a new one when
		// there is none or it was closed; for a reused window the parentShell and readOnly
		// arguments are ignored. The window is made Win32 topmost, sized to 890 by 550, centered
		// and opened. The requested page is selected before the topmost flag is dropped, so the
		// window ends above other windows without staying pinned.
		if(instance == null || instance.isClosed()){
			instance = new PersonSet2015(parentShell,0,readOnly);
			instance.initWindow(Messages.statustype_personset);
			instance.initData();
		}else{
			instance.toggleMinimized();
		}		
		//置顶 - show SWT_TOPMOST windows
		int HWND_TOPMOST = -1;
		int HWND_NOTOPMOST = -2;
		// With flags 0 the call passes back the current location and size, so only the z-order
		// changes.
		OS.SetWindowPos(instance.handle, HWND_TOPMOST,instance.getLocation().x,instance.getLocation().y,instance.getBounds().width,instance.getBounds().height,0);
		instance.setMinimized(false);
		instance.setSize(890,550);
		frameUtil.centerShell(instance);
		instance.open();
		
		//取消置顶 - to a non-topmost window but on top of others
		instance.selectPanel(type,index);
		OS.SetWindowPos(instance.handle, HWND_NOTOPMOST,instance.getLocation().x,instance.getLocation().y,instance.getBounds().width,instance.getBounds().height,0);
	}
}
