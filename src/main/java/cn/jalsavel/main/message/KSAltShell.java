/*
 * Shows a trimless tool popup that lists the current visitor's room users in a tree with two
 * branches and inserts the chosen one into the message editor as a mention. The constructor builds
 * the tree and then asks ShortcutCtrl for the visitor's info. The answer comes back through a
 * callback, and fillTree files each user under one branch. A double-click inserts "@" plus the
 * name and Enter inserts the bare name. Either way, the user is then registered with addAtUser on
 * the current KSMicroMessage and the popup closes. setVisibleAt places the popup so that its
 * bottom edge sits at the given y.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.QwAssistRoomUserForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class KSAltShell extends Shell implements ResourceUiInterface {
	
	private Tree tree;
	
	private TreeItem externalItem;
	
	private TreeItem internalItem;
	
	private ShortcutCtrl shortcutCtrl;
	
	/**
	 * Left empty so the check in SWT's Shell that rejects subclasses is skipped, which lets this
	 * class extend Shell.
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * Create the shell.
	 * @param parent
	 */
	public KSAltShell(Shell parent) {
		// NO_FOCUS keeps the popup from taking focus when it opens, and NO_TRIM drops the title
		// bar and border.
		super(parent, SWT.NO_FOCUS | SWT.NO_TRIM | SWT.TOOL);
		initLayout();
	}
	
	private void initLayout(){
		setLayout(frameUtil.createLayout(1));
		setBackground(swtResources.getSkinColor(SKINR.dvlisColor_adcsub));
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		tree = new Tree(this, SWT.NONE);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		externalItem = new TreeItem(tree, SWT.NONE);
		externalItem.setText("外部成员");
		
		internalItem = new TreeItem(tree, SWT.NONE);
		internalItem.setText("内部成员");
		// Both branches start collapsed and empty; fillTree expands them once the data has
		// arrived.
		internalItem.setExpanded(false);
		
		// Runs only after both branch items exist, because the callback adds child rows to them.
		initData();
		//绑定监听器
		addListeners();
	}
	
	public void initData(){
		BaseVisitorInfoForm wwwFrom = KSMicroCtrl.getInstance().getMicroMessage().getVisitorForm();
		Map params = new HashMap();
		params.put("wxId", wwwFrom.getBaseVisitorId());
		String path = "wx_queryVisitorInfo";
		// The request path depends only on the KS.isNewLongurl flag; the wxId and channelType
		// parameters stay the same.
		if(KS.isNewLongurl){
			path = "wechat_queryVisitorInfo";
		}
		params.put("channelType", KSMicroCtrl.getInstance().getAccoutnTypeStr(wwwFrom));
		getShortcutCtrl().editMicroDaumData(path, params, new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object result) {
				// If the result is null or of any other type, the tree keeps its two empty,
				// collapsed branches.
				if(result == null || result instanceof WxVisitorInfoForm == false){
					return;
				}
				final WxVisitorInfoForm visitorInfoForm = (WxVisitorInfoForm)result;
				fillTree(visitorInfoForm);
			}
		});
		
	}
	
	/**
	 * For example, users whose isExternal values are "0", "1" and "0" give the labels 外部成员(2) and
	 * 内部成员(1), and the first "0" user is selected. Selecting it lets Enter work without a click.
	 */
	private void fillTree(WxVisitorInfoForm visitorInfoForm){
		List<QwAssistRoomUserForm> roomUsers = visitorInfoForm.getRoomUsers();
		if(roomUsers == null){
			return;
		}
		TreeItem firstItem = null;
		for(QwAssistRoomUserForm roomUser:roomUsers){
			String roomUserName = KSUtil.getQwAssistRoomUserName(roomUser);
			// Only the string "1" goes under internalItem; any other value, null included, goes
			// under externalItem.
			if(String.valueOf(1).equals(roomUser.getIsExternal())){//内部成员
				TreeItem idtem = new TreeItem(internalItem, SWT.NONE);
				idtem.setText(roomUserName);
				// insertSelectedUser reads this stored form back; branch rows have no KS.VALUE
				// data.
				idtem.setData(KS.VALUE, roomUser);
				if(firstItem == null){
					firstItem = idtem;
				}
			}else{//外部成员
				TreeItem titem = new TreeItem(externalItem, SWT.NONE);
				titem.setText(roomUserName);
				titem.setData(KS.VALUE, roomUser);
				if(firstItem == null){
					firstItem = titem;
				}
			}
		}
		if(firstItem != null){
			tree.setSelection(firstItem);
		}
		externalItem.setText("外部成员("+externalItem.getItemCount()+")");
		internalItem.setText("内部成员("+internalItem.getItemCount()+")");
		externalItem.setExpanded(true);
		internalItem.setExpanded(true);
	}
	
	private void addListeners(){
		// Clears HOT so rows get no hover highlight. For a selected row it fills the whole client
		// width and then clears SELECTED so the native selection is not drawn on top. Both colours
		// are the same, so the gradient is a solid fill.
		tree.addListener(SWT.EraseItem, new Listener() {
			final Color gradientFrom = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			final Color gradientTo = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
			public void handleEvent(Event event) {
				event.detail &= ~SWT.HOT;
				if((event.detail & SWT.SELECTED) == 0) return;	//item not selected
				int clientWidth = tree.getClientArea().width;
				GC gc = event.gc;
				Color oldForeground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
				Color oldBackground = gc.getBackground();
				gc.setForeground(gradientFrom);
				gc.setBackground(gradientTo);
				gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);
				gc.fillRectangle(0, event.y, clientWidth, event.height);
				// Restores system white rather than the GC's earlier foreground, so the selected
				// row's text draws in white.
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				event.detail &= ~SWT.SELECTED;
			}
		});
		
		tree.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent arg0) {
				insertSelectedUser("@");
			}
		});
		
		tree.addKeyListener(new KeyAdapter() {			
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == SWT.CR){
					insertSelectedUser("");
				}
			}
		});
	}
	
	/** 
	 * at another member
	 * @param prefix prefix
	 */
	private void insertSelectedUser(String prefix) {
		try {
			TreeItem[] selection = tree.getSelection();
			// Only the first selected row is used; a branch row has no stored form, so getData
			// returns null and any exception that follows is logged by the catch.
			if(selection != null && selection.length > 0){
				TreeItem treeItem = selection[0];
				KSMicroMessage messagePant = KSMicroCtrl.getInstance().getMicroMessage();
				if(messagePant != null){
					QwAssistRoomUserForm data = (QwAssistRoomUserForm)treeItem.getData(KS.VALUE);
					KSStyleText messageStyleText = messagePant.getStyleText();
					String text = prefix+KSUtil.getQwAssistRoomUserName(data);
					messageStyleText.ReplaceColor(text);
					// Focus goes back to the editor before the mention is registered and the popup
					// closes.
					messageStyleText.setFocus();//设置焦点
					messagePant.addAtUser(data.getQwUserIdNo(), data);
					close();
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("設置@ 數據", e);
		}
	}
	
	private ShortcutCtrl getShortcutCtrl(){
		// Fetched from MainCtrl on first use and cached for later calls.
		if(shortcutCtrl == null){
			shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return shortcutCtrl;
	}
	
	@Override
	public void refreshSkin() {
		
	}
	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	/**
	 * With visible true, the top edge goes to y minus the client height; for example, y 500 and
	 * height 200 put the top at 300. The tree gets focus so that its Enter listener receives keys.
	 * Showing and activating are skipped once the shell is disposed.
	 */
	public void setVisibleAt(boolean visible, int x, int y){
		if(visible){
			Rectangle clientArea = getClientArea();
			setLocation(x, y-clientArea.height);
		}
		tree.setFocus();
		tree.forceFocus();
		if(this != null && (!isDisposed())){
			setVisible(visible);
		}
		if(this != null && (!isDisposed())){
			setActive();
		}
	}
}
