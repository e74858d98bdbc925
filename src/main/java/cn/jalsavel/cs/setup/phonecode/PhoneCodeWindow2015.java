/*
 * Runs a single resizable settings window that lists sections in a ShrinkTree on the left and
 * shows one panel at a time in a StackLayout on the right. createContentItem builds three head
 * items: one holds a window-setup panel, one holds a service-setup panel, and one holds null,
 * which stands for chat-window customization. Toggling a tree item leads to showItem, which builds
 * a panel the first time it is shown, brings it to the top and retitles the window; for the null
 * head it instead opens the chat-window panel. Both saving and closing gather the values of every
 * panel head through collectPanelData and send them through autoAssignCtrl. A "validate" entry
 * that is true marks a validation error and blocks saving. The static show reuses the open
 * instance and then switches to the panel for a requested class.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowMiniLeave2015;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowPhone2015;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.setup.phonecode.window.PhoneServiceSetup2015;
import cn.jalsavel.cs.setup.phonecode.window.PhoneWindowSetup2015;
import cn.jalsavel.cs.ui.KSCommunal2015;
import cn.jalsavel.cs.ui.shrink.ShrinkContentItem;
import cn.jalsavel.cs.ui.shrink.ShrinkTree;
import cn.jalsavel.cs.ui.shrink.styleHeadItem;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.Messages;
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

/**
 * 设置中心
 *
 */
public class PhoneCodeWindow2015 extends KSCommunal2015{
	
	/**
	 * Passed on to both setup panels.
	 */
	private GenerateCodeShell codeShell;
	
	/**
	 * Shared by both setup panels and used to send the settings; its memoryService also decides
	 * whether the time-reply entry appears.
	 */
	private AutoAssignCtrl autoAssignCtrl = new AutoAssignCtrl();
	
	/**
	 * showItem switches panels by setting this layout's topControl inside contentPanel5.
	 */
	private StackLayout contentLayout ;
	
	private Composite contentPanel5;
	
	private ShrinkTree shrinkTree;
	
	/**
	 * Kept so that show reuses the window while it is not closed.
	 */
	private static PhoneCodeWindow2015 instance;
	
	public PhoneCodeWindow2015(Shell parentShell,int type,GenerateCodeShell codeShell) {
		super(parentShell, type);
		this.codeShell = codeShell;
		// Records a statistics event each time a window is constructed.
		LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.CODE_CHATWINDOW.name(), PCBuryDotKeys.CODE_CHATWINDOW.label(), "1");
	}
	
	@Override
	public void initWindow(String title) {
		this.resizable = true;
		this.maxButtonVisible = false;
		this.titleCentered = false;
		super.initWindow(title);
	}
	
	@Override
	public void createBody(Composite bodyPanel) {
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		Composite mainPanel= new Composite(bodyPanel,SWT.NONE);
		mainPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainPanel.setLayout(frameUtil.createGridLayout(3));
		
		// For a child item, the parent head's user object decides whether the default toggle runs;
		// for a head item, its own user object decides.
		shrinkTree = new ShrinkTree(mainPanel,SWT.V_SCROLL){
			@Override
			public void onItemToggled( KItem item,boolean toggle ){
				KItem item2 = item.getParentItem();
				Object userObj = null;
				if( item2 != null ){
					userObj = item2.getUserObject();
				}else{
					userObj = item.getUserObject();
				}
				if( userObj != null ){
					//为空不展开，自动关闭其它的展开项
					super.onItemToggled( item,toggle );
				}
				// Runs even when the default toggle was skipped, so the null-object head still
				// reaches showItem and opens the chat-window customization.
				PhoneCodeWindow2015.this.showItem(item);
			}
		};
		GridData gridData2 = new GridData(GridData.FILL_VERTICAL);
		// The tree column is a fixed 170 pixels wide, and the 1-pixel label after it acts as a
		// divider line.
		gridData2.widthHint = 170;
		shrinkTree.setLayoutData(gridData2);
		
		GridData gridData3 = new GridData(GridData.FILL_VERTICAL);
		gridData3.widthHint = 1;
		Label flag = projectGuiUtil.createLabel(mainPanel);
		flag.setLayoutData(gridData3);
		flag.setBackground(swtResources.getColor(R.color_graycf));
		
		contentPanel5= new Composite(mainPanel,SWT.NONE);
		contentPanel5.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentLayout = new StackLayout();
		contentPanel5 .setLayout(contentLayout);
		
		createContentItem(shrinkTree, contentPanel5);
		
		addTwoButtons(bodyPanel,Messages.base_save,Messages.base_cancel);
	}
	
	@Override
	public ShrinkContentItem createContentItem(ShrinkTree shrinkTree, Composite contentPanel5) {
		// Each head's user object is its panel; the returned item is the skin entry under the
		// window-setup head.
		ShrinkContentItem firstItem = null;
		
		styleHeadItem headItem = createHeadItem(shrinkTree, Messages.pcwin_set, R.systemSet_auto);
		PhoneWindowSetup2015 windowSetup = new PhoneWindowSetup2015(contentPanel5,SWT.NONE,autoAssignCtrl,codeShell);
		windowSetup.setCommunal(this);
		headItem.setUserObject(windowSetup);
		
		firstItem = createItem(headItem, Messages.phone_skin, R.anti_dotBack);
		createItem(headItem, Messages.phone_firm, R.anti_dotBack);
		createItem(headItem, Messages.code_sloganset, R.anti_dotBack);
		
		// The time-reply entry is added only when that service reports blocked.
		if(autoAssignCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_OC_TIMEREPLY.name())){
			createItem(headItem, Messages.code_timereply, R.anti_dotBack);
 		}
		createItem(headItem, Messages.phone_toolsset, R.anti_dotBack);
		
		styleHeadItem headItem5 = createHeadItem(shrinkTree, Messages.pcwin_delayedset, R.systemSet_free);
		PhoneServiceSetup2015 serviceSetup = new PhoneServiceSetup2015(contentPanel5,SWT.NONE,autoAssignCtrl,codeShell);
		serviceSetup.setCommunal(this);
		headItem5.setUserObject(serviceSetup);
        createItem(headItem5, Messages.code_callingcenter,R.anti_dotBack);
        
        styleHeadItem headItem6 = createHeadItem(shrinkTree, Messages.code_windowcustom, R.systemSet_general);
        // The null user object sends clicks on this head to the chat-window customization in
        // showItem and keeps it out of collectPanelData, since it is not a ClientPanel2015.
        headItem6.setUserObject(null);//代码部分为空并不处理
        
        return firstItem;
	}
	
	@Override
	public void onPanelCreated(ClientPanel2015 panel,Composite composite) {
		// Looks for the head whose user object equals panel, toggles it to the opposite of its
		// selected state, then selects the child whose user object equals composite; it does
		// nothing before the tree exists.
		if( shrinkTree == null ){
			return;
		}
		DefaultMutableTreeNode root = shrinkTree.getRoot();
		KItem item = null;
		for( int i=0; i<root.getChildCount() && root.getChildCount() > 0;i++ ){
			KItem tmp = (KItem)root.getChildAt(i);
			Object userObj = tmp.getUserObject();
			if( userObj != null && userObj.equals(panel) ){
				item = tmp;
				break;
			}
		}
		if( item != null ){
			
			/** 1.展开节点 **/
			shrinkTree.onItemToggled(item, !item.isSelected());
			/** 2.选中节点 **/
			for( int i=0; i<item.getChildCount() && item.getChildCount() > 0;i++ ){
				KItem tmp = (KItem)item.getChildAt(i);
				Object userObj = tmp.getUserObject();
				if( userObj != null && userObj.equals(composite) ){
					shrinkTree.onItemSelected(tmp);
					break;
				}
			}

		}
	}
	
	
	/**
	 * 显示选中项
	 * @param item
	 */
	private void showItem(KItem item){
		if( item == null ){
			return;
		}
		
		Object userObj = null;
		
		ClientPanel2015 panel = null;
		Composite composite = null;
		KItem item2 = item.getParentItem();
		
		// For a child item the parent head supplies the panel, and a Composite user object on the
		// child is handed to the panel's initExtraUi; for a head item its own object is used.
		if( item2 != null ){
			userObj = item2.getUserObject();
			Object obj2 = item.getUserObject();
			if( obj2 instanceof Composite ){
				composite = (Composite) obj2;
				panel = (ClientPanel2015) userObj;
				panel.initExtraUi(composite);
			}
		}else{
			userObj = item.getUserObject();
		}
		
		String labelTitle = "";
		if (userObj == null) {//聊天窗口定制
		   AntiClientSet2015.openPanel(getParentShell(), ChatWindowPhone2015.class);
		   labelTitle = Messages.code_windowcustom;
		}else if (userObj instanceof PhoneWindowSetup2015) {//窗口设置
			panel = (ClientPanel2015) userObj;
			Control[] children = panel.getChildren();
			// Builds a panel lazily: one with no children gets its head item, layout and children
			// once, and later visits reuse it. setTreeItem always receives the head item.
			if (children==null || children.length<1) {
				panel.setTreeItem((item2==null?item:item2));
				panel.initLayout();
				panel.layout();
			}
			labelTitle = Messages.pcwin_set;
		}else if (userObj instanceof PhoneServiceSetup2015) {//会话中心
			panel = (ClientPanel2015) userObj;
			Control[] children = panel.getChildren();
			if (children==null || children.length<1) {
				panel.setTreeItem((item2==null?item:item2));
				panel.initLayout();
				panel.layout();
			}
			labelTitle = Messages.code_callingcenter;
		}else if( userObj instanceof ClientPanel2015 ){
			panel = (ClientPanel2015) userObj;
		}
		//其它，没有做处理
		//约定：如果children==null，表示没有初始化，可以进行初始化。否则就是已经初始化了
		if( panel != null ){
			contentLayout.topControl =  panel;
			panel.getParent().layout();
			
			// The title becomes phone_code followed by " - " and the section label, and is used
			// both as the window text and as its tooltip.
			String shellTitle = Messages.phone_code+" - "+labelTitle;
			this.setToolTipText(shellTitle);
			this.setText(shellTitle);
			
			bodyCanvas.redraw();
		}
	}
	/**
	 * 保存数据
	 */
	@Override
	public boolean saveOrUpate() {
		// Returns false before the body is built; with an empty map it just disposes, otherwise it
		// saves and closes after the server callback.
		if( shrinkTree == null ){
			return false;
		}
		Map<String,Object> data = collectPanelData(false);
		if( data.size() > 0 ){
			saveData( data,true );
		}else{
			this.dispose();
		}
		return true;
	}
	
	
	@Override
	public void onShellClose(ShellEvent e) {
		// Any collected data vetoes the close at first. Validation errors keep the window open.
		// Otherwise the user is asked to confirm: confirming saves without the close flag,
		// declining drops the changes, and either way the close then proceeds below.
		try {
			if( shrinkTree != null ){
				Map<String,Object> data = collectPanelData(true);
				//判断是否有修改
				if( data.size() > 0 ){
					e.doit = false;
					boolean validate = NumberUtils.object2boolean(data.get("validate"));
					if( !validate ){	//结果为true表示校验错误，不能进行下一步操作
						KSConfirmDialog  confirmdialog = new KSConfirmDialog(this.getShell(),Messages.base_changeinfo,Messages.base_changecontent);
						confirmdialog.open();
						if (confirmdialog.isConfirmed()) {
							Map<String,Object> data2 = collectPanelData(false);
							validate = NumberUtils.object2boolean(data2.get("validate"));
							if( validate ){
								return;
							}
							// The close flag is false because the shell closes through the code
							// below rather than through the save callback.
							saveData( data2 ,false);
						}
					}else{
						return;
					}
				}
			}
		} catch (Exception e2) {
			PrintInfoUtil.print("系统设置要保存的数据",e2);
		}
		// Reached when nothing changed, after the confirm dialog, or after an exception; doit is
		// reset to true so the shell closes.
		super.onShellClose(e);
		e.doit = true;
	}
	
	/**
	 * 
	 * @param validate true 用于关闭窗口时检查保存 ，false：表示点击保存时不需要检查
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private Map<String,Object> collectPanelData( boolean validate ){
		// Merges the value maps of every ClientPanel2015 head. Keys from later heads replace
		// earlier ones, and null maps are skipped; on an exception the map collected so far is
		// returned.
		Map<String,Object> data = new HashMap<String,Object>();
		try {
			DefaultMutableTreeNode root = shrinkTree.getRoot();
			for( int i=0; i<root.getChildCount() && root.getChildCount() > 0;i++ ){
				KItem item = (KItem)root.getChildAt(i);
				Object userObj = item.getUserObject();
				if( userObj instanceof ClientPanel2015 ){
					Map valueMap = ((ClientPanel2015)userObj).getValue(validate);
					if( valueMap != null ){
						data.putAll(valueMap);
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("获得要系统保存的数据",e);
		}
		return data;
	}
	
	/**
	 * 修改窗口属性
	 * @param valueMap
	 * @param close 修改完成后是否要关闭
	 */
	private void saveData( final Map<String,Object> valueMap,final boolean close ){
		// A true "validate" entry means a panel failed validation, so nothing is sent.
		boolean validate = NumberUtils.object2boolean(valueMap.get("validate"));
		if( validate ){	//结果为true表示校验错误，不能进行下一步操作
			return;
		}
		setProgressVisible(true);
		// Shows progress while the update is sent; the callback disposes the window only when
		// close is true.
		autoAssignCtrl.updateClientSettings("nv2015_gc_updateByPanel",new KsCommCommandImpl(this) {
			@Override
			public void execute(Object object) {
				if(close){
					PhoneCodeWindow2015.this.dispose();
				}
			}
		}, valueMap);
	}
	
	/* (non-Javadoc)
	 * @see cn.jalsavel.cs.ui.KSCommunal2015#onClassLoaded(java.lang.Class)
	 */
    @SuppressWarnings("unused")
	@Override
	public void onClassLoaded(Class clazz) {
    	// Finds the head whose panel matches the requested class among the listed classes and
    	// leaves the tree as it is when none matches. A head with no children throws on
    	// getChildAt(0), which the catch only logs.
    	try {
    		if( shrinkTree == null ){
    			return;
    		}
    		DefaultMutableTreeNode root = shrinkTree.getRoot();
    		KItem item = null;
    		for( int i=0; i<root.getChildCount() && root.getChildCount() > 0;i++ ){
    			KItem tmp = (KItem)root.getChildAt(i);
    			Object userObj = tmp.getUserObject();
    			if( PhoneWindowSetup2015.class.equals(clazz) && userObj instanceof PhoneWindowSetup2015){
    				item = tmp;
    				break;
    			}else if( PhoneServiceSetup2015.class.equals(clazz) && userObj instanceof PhoneServiceSetup2015){
    				item = tmp;
    				break;
    			}else if(ChatWindowMiniLeave2015.class.equals(clazz) && userObj instanceof ChatWindowMiniLeave2015){
    				item = tmp;
    				break;
    			}
    		}
    		// Selects the head's first child and then toggles the head to its current selected
    		// state.
    		if( item != null ){
    			/** 1.选中节点 **/
    			KItem firstItem = (KItem)item.getChildAt(0);
    			shrinkTree.onItemSelected(firstItem);
    			/** 2.展开节点 **/
    			shrinkTree.onItemToggled(item, item.isSelected());
    		}
		} catch (Exception e) {
			PrintInfoUtil.print("获得要系统保存的数据",e);
		}
	}
	
	public static void show(Shell parentShell,Class clazz,GenerateCodeShell codeShell){
		// A window that is still open is reused through toggleMinimized instead of being rebuilt.
		if(instance!=null && !instance.isClosed()){
			instance.toggleMinimized();
		}else{
			instance = new PhoneCodeWindow2015(parentShell,SWT.NONE,codeShell);
			instance.initWindow(Messages.phone_code);
			instance.initData();
		}
		// Makes the window topmost through the Win32 call with its current bounds so it comes to
		// the front; the call after open clears topmost again, using the new size and position.
		OS.SetWindowPos(instance.handle, OS.HWND_TOPMOST, instance.getLocation().x, instance.getLocation().y,instance.getBounds().width, instance.getBounds().height, SWT.NONE);
		//显示处于还原状态
		instance.setMinimized(false);
		
		// The size is reset to 900 by 650 and the window recentered on every call, including
		// reuse.
		instance.setSize(900, 650);
		frameUtil.centerShell(instance);
		
		// Opened before onClassLoaded switches to the panel for the requested class.
		instance.open();
		//切换面板
		instance.onClassLoaded(clazz);
		OS.SetWindowPos(instance.handle, OS.HWND_NOTOPMOST, instance.getLocation().x, instance.getLocation().y,instance.getBounds().width, instance.getBounds().height, SWT.NONE);
	}

}
