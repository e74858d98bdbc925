/*
 * Shows the WeChat visitors in a dialog as a tree with a single root node and one child item per
 * visitor, and a map from record id to item for lookups. Callers load the whole list, add or
 * update single visitors, or remove them; each change refreshes the root's count title, the
 * alternating row colors, scrolling and painting. Selecting an item through onItemToggled records
 * it in selectedItem5 and pushes its form to the message panel, the shortcut card and the shell's
 * dialog. Unselected items flash through tasks on a shared Timer, and each item holds its running
 * task so it can be stopped later.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.Micro.KSMTree;
import cn.jalsavel.main.dialoglist.Micro.KSMicroMenu;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.main.dialoglist.tree.KSTree;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jboss.netty.util.internal.ConcurrentHashMap;

public class KSMicroList extends KSMTree {
 
	/**
	 * Used as the pixel height of every visitor row in addVisitorItem.
	 */
	int indent = 30;
	
	private KSMicroCtrl microCtrl;
	
	/**
	 * Shared timer from KSUtil that runs every flash task; tasks are only scheduled here and
	 * cancelled through stopFlashing.
	 */
	private Timer timer; 
	
	/**
	 * addVisitorItem keys entries by getLastRecId; updateVisitor and focusVisitor look them up by
	 * getBaseRecId.
	 */
	private Map<Long,KVItem> itemsById = new ConcurrentHashMap<Long,KVItem>();
	
	/**
	 * Every visitor item is a direct child of this node, so its child count is the number shown in
	 * the title.
	 */
	private KItem dialogingRoot;
	
	private KSMicroMessage microMessage;
	
	/**
	 * The item that onItemToggled last selected, or null; flashing and row coloring both skip it.
	 */
	private KVItem selectedItem5;
	
	protected Color evenRowColor;// 访客树偶数行颜色
	protected Color oddRowColor;// 访客树奇数行颜色

	/**
	 * Created on the first right-click over a visitor and dropped after a right-click anywhere
	 * else.
	 */
	private KSMicroMenu microMenu;

	/**
	 * loadRowColors must run before initRoot, because initRoot applies the row colors.
	 */
	public KSMicroList(Composite parent, int style, DialogListCtrl dialogListCtrl) {
		super(parent, style);
		
		microCtrl = KSMicroCtrl.getInstance();
		
		if(timer == null) timer = KSUtil.getVisitorTime();
		
		loadRowColors();
		
		initRoot();
		
	}
	
	public void initRoot(){
		dialogingRoot = createRootItem(this, Messages.micro_dialoging);
		dialogingRoot.setSelected(true);
		if(flatSkin){
			dialogingRoot.setForeground(swtResources.getColor(R.color_grayfa));
			dialogingRoot.setImage(MainCtrl.getInstance().getMainButtonImage(true));
		}else{
			dialogingRoot.setImage(swtResources.getImage(R.DL_NEX));
		}
		updateRootTitle();
		applyRowColors();
	}
	
	/**
	 * 加载访客列表
	 * @param wxVisitorForms
	 */
	public void loadVisitors(List<WxVisitorDialogForm> wxVisitorForms) {
		// Remembers the selected visitor's record id before the tree is cleared, so the same
		// visitor can be selected again after the reload.
		Long recId = null;
		if(this.selectedItem5 != null){
			Object obj = this.selectedItem5.getUserObject();
			if(obj instanceof WxVisitorDialogForm){
				recId = ((WxVisitorDialogForm)obj).getLastRecId();
			}
		}
		
		if(itemsById!=null){
			itemsById.clear();
			dialogingRoot.removeAllChildren();
			// Cleared so that reselecting below is not treated as clicking the item that is
			// already selected.
			selectedItem5 = null;
		}
		
		KVItem selectedItem = null;
		if(wxVisitorForms!=null){
			PrintInfoUtil.print(" 初始化数据:"+wxVisitorForms.size());
			
			// Each loaded visitor whose id is in this set starts flashing; the set is then emptied
			// so the next load does not flash them again.
			Set<Long> pendingIds = microCtrl.getPendingIds();
			
			for(WxVisitorDialogForm form : wxVisitorForms) {
				Long currentId = form.getLastRecId();
				KVItem item = addVisitorItem(dialogingRoot,form);
				// For example, if id 42 was selected before and the new list holds a form whose
				// last record id is 42, that new item is selected again.
				if(currentId!=null && currentId.equals(recId)) selectedItem = item;
				
				if(pendingIds!=null && pendingIds.size()>0&&pendingIds.contains(currentId)){
					flashVisitor(currentId);
				}
			}
			if(pendingIds!=null) pendingIds.clear();
		}
		updateRootTitle();
		applyRowColors();
 
		microCtrl.queryWaitNum(true);
		// If the previous selection is not in the new list, the visitor panels are cleared
		// instead.
		if(selectedItem!=null){
			this.onItemToggled(selectedItem, !selectedItem.isSelected());
		}else{
			clearVisitorInfo();
		}
	}
	
	/**
	 * 更新访客信息
	 * @param visitorForm
	 */
	public void updateVisitor(BaseVisitorInfoForm visitorForm){
		// Forms that are not WeChat forms are ignored, including the title refresh.
		if(visitorForm==null) return;
		if(visitorForm instanceof WxVisitorDialogForm){
			WxVisitorDialogForm form = (WxVisitorDialogForm)visitorForm;
			Long baseRecId = form.getBaseRecId();
			// An unknown id leaves the items unchanged, but the title, colors and painting are
			// still refreshed.
			KVItem item = itemsById.get(baseRecId);
			if(item!=null){
				item.setUserObject(visitorForm);
				bindVisitor(item,form,microCtrl);
			}
			
			this.updateRootTitle();
			this.applyRowColors();
			this.updateScroll();
			this.redraw();
		}
	}

	/**
	 * 新增或更新访客信息
	 * @param visitorForm
	 */
	public synchronized void addOrUpdateVisitor(WxVisitorDialogForm visitorForm){
		// A visitor with a new id gets a new item that flashes unless it is the selected one; an
		// existing item is rebound in place without flashing.
		if(visitorForm==null) return;
		Long recId = visitorForm.getLastRecId();
		KVItem item = itemsById.get(recId);
		if(item==null){
			item = addVisitorItem(dialogingRoot,visitorForm);
			if(item!=null&&!item.equals(selectedItem5)){
				startFlashing(item);
			}	
		}else{
			item.setUserObject(visitorForm);
			bindVisitor(item,visitorForm,microCtrl);
		}
		
		this.updateRootTitle();
		this.applyRowColors();
		this.updateScroll();
		this.redraw();
	}

	public void flashRecord(WxDialogRecordForm recordForm){
		// A new record for a listed visitor that is not selected makes that visitor's item flash.
		Long recId = recordForm.getRecId();
		KVItem item = itemsById.get(recId);
		if(item!=null&&!item.equals(selectedItem5)){
			startFlashing(item);
		}
	}

	/**
	 * 删除访客,并设置默认之
	 * @param recId
	 */
	public void removeVisitor(Long recId){
		try {
			if(itemsById == null) return;
			KVItem item = itemsById.get(recId);
			if(item!=null){
				itemsById.remove(recId);
				// When the removed item was selected, the next sibling becomes the selection;
				// failing that, the previous node does, unless it is the root. For example,
				// removing the selected last of three items selects the second. Removing the only
				// item reaches the root, which clears the panels and opens the shell dialog with
				// null.
				if(item == selectedItem5){
					KVItem newItem = null;
					DefaultMutableTreeNode node1 = item.getNextSibling();
					if(node1 instanceof KVItem){
						newItem = (KVItem)node1;
					}else{
						DefaultMutableTreeNode node2 = item.getPreviousNode();
						if(node2 instanceof KVItem && !node2.equals(dialogingRoot)){
							newItem = (KVItem)node2;
						}
					}
					
					if(dialogingRoot.isNodeChild(item)){
						dialogingRoot.remove(item);
						// Cleared before onItemToggled so that the removed item's line color is
						// not reset.
						selectedItem5 = null;
					}
					if(newItem!=null){
						this.onItemToggled(newItem, !newItem.isSelected());
					}else{
						clearVisitorInfo();
						openShellDialog(null);
					}
				}else{
					if(dialogingRoot.isNodeChild(item)){
						dialogingRoot.remove(item);
					}
				}
			}
			
			this.updateRootTitle();
			this.applyRowColors();
			this.updateScroll();
			this.redraw();
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
		
	}
	
	/**
	 * 鼠标释放事件
	 */
	@Override
	public void mouseUp(MouseEvent e) {
		// Tells the shell that this list took the click before the base tree handles it.
		notifyShellClick();
		super.mouseUp(e);
	}
	
	/**
	 * 树节点鼠标事件,右键弹出菜单
	 */
	@Override
	public void handleItemMouse(MouseEvent e,KItem item){
		// In SWT, button 3 is the right mouse button; the menu is shown with the visitor's current
		// status.
		if(e.button == 3) {
			if(item != null){
				Object obj = item.getUserObject();
				if(obj instanceof WxVisitorDialogForm){
					WxVisitorDialogForm visitorForm = (WxVisitorDialogForm)obj;
					if(microMenu == null){
						microMenu = new KSMicroMenu(KSMicroList.this);
					}
					microMenu.showDialogMenu(visitorForm,visitorForm.getBaseCurStatus(),false);
					
				}else{
					if(microMenu != null){
						microMenu.showDialogMenu(null,0,false);
						microMenu = null;
					}
				}
			}else{
				if(microMenu != null){
					microMenu.showDialogMenu(null,0,false);
					microMenu = null;
				}
			}
		}
	}

	public void select(KItem item) {
		selectItem(item,false);
	}

	/**
	 * 扩展的选中item
	 * @param item
	 */
	public void selectItem(KItem item,boolean forCloseSession) {
		// A null item falls back to the current selection; forCloseSession toggles even the item
		// that is already selected, so the panels are refreshed.
		if(item==null) item = selectedItem5;
		
		if(item!=null){
			stopFlashing(item);
			if(!item.equals(this.selectedItem5)||forCloseSession){
				this.onItemToggled(item, !item.isSelected());
			}
		}else{
			openShellDialog(null);
			clearVisitorInfo();
		}
	}
	
	/**
	 * 将焦点切换到微信访客
	 * @param visitorForm
	 */
	public void focusVisitor(BaseVisitorInfoForm visitorForm){
		if(visitorForm==null) return;
		Long baseRecId = visitorForm.getBaseRecId();
		// If the visitor is already selected, only its flashing stops; a visitor not in the map
		// clears the panels.
		KVItem item = itemsById.get(baseRecId);
		if(item!=null){
			stopFlashing(item);
			if(!item.equals(this.selectedItem5)){
				this.onItemToggled(item, !item.isSelected());
			}
		}else{
			clearVisitorInfo();
		}
	}
	
	public void clearVisitorInfo(){
		// The casts to null pick the form-taking overloads, which clear the message panel and the
		// visitor card.
		this.getMicroMessage4().showVisitor((BaseVisitorInfoForm)null,"clearWxVisitorInfo");
		MainCtrl.getInstance().getShortcutCtrl().showVisitorCard((BaseVisitorInfoForm)null,(String)null,(Long)null,"KSMicroList11");
	}
	
	@Override
	public void onItemToggled(KItem vItem,boolean expand){
		// A null item only opens the shell dialog with no visitor.
		if(vItem==null) {
			openShellDialog(null);
			return;
		}
		((KSVerShell) getShell()).selectedItem(CSashForm.class);
		if(vItem instanceof KVItem){
			KVItem item =(KVItem)vItem;
			stopFlashing(item);
			// The old selection goes back to a black line, and the new one gets a white line and a
			// yellow foreground; applyRowColors skips the selected item, so the yellow stays.
			if(selectedItem5 != null){
				selectedItem5.setLineColor(colorRegistry.getColor(KTreeConstant.KTreeColor.BLACK.getValue()));
			}
			selectedItem5 = item;
			item.setLineColor(colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue()));
			item.setForeground(colorRegistry.getColor(KTreeConstant.KTreeColor.YELLOW_D9.getValue()));
			this.applyRowColors();
			WxVisitorDialogForm wxVisitorForm = null;
			Object obj = vItem.getUserObject();
			if(obj instanceof WxVisitorDialogForm){
				wxVisitorForm = (WxVisitorDialogForm)obj;
				this.getMicroMessage4().showVisitor(wxVisitorForm,"updateExpanded");

				MainCtrl.getInstance().getShortcutCtrl().showVisitorCard(wxVisitorForm,wxVisitorForm.getWxId(),wxVisitorForm.getLastRecId(),"KSMicroList22");
				
			}
			openShellDialog(wxVisitorForm);
		}
		this.updateScroll();
		this.redraw();
	}
	
	private void openShellDialog(WxVisitorDialogForm visitorForm) {
		KSVerShell shell = (KSVerShell)this.getShell();
		// Only a DirsirMainShell opens a dialog; any other shell does nothing here.
		if(shell instanceof DirsirMainShell){
			((DirsirMainShell)shell).openWxDialog(KSMicroList.class, visitorForm);
		}
	}

	private KItem createRootItem(KSTree slist,String name) {
		int rootHeight = 32;
		KItem listItem_0 = new KItem(slist,0);
		listItem_0.setItemHeight(rootHeight);
		listItem_0.setImage(swtResources.getImage(R.ktree_iconight));
		listItem_0.setText(name);
		return listItem_0;
	}

	private void updateRootTitle() {
		setTitleWithCount(dialogingRoot,Messages.micro_dialoging);
	}

	/**
	 * The title is the label followed by the count prompt, so three visitor children pass "3" to
	 * getPromptingString.
	 */
	private void setTitleWithCount(KItem rootItem, String title) {
		int count = rootItem.getChildCount();
		rootItem.setText(title + KSUtil.getPromptingString(Messages.dl_visitor_count,String.valueOf(count)));
	}

	/**
	 * 更新访客行交替颜色
	 */
	private void applyRowColors(){
		int len = dialogingRoot.getChildCount();
		// Only visitor items are counted, starting at 1, so the first visitor takes the odd color.
		// Selected and flashing items keep their color but still advance the count; with rows 1 to
		// 3 and row 2 selected, rows 1 and 3 both take the odd color.
		int rowNum = 1;
		for(int i=0;i<len;i++){
			TreeNode node = dialogingRoot.getChildAt(i);
			if(node instanceof KVItem){
				KVItem item = (KVItem)node;
				TimerTask timerTask = item.getTimerTask();
				if(item!=null&&!item.equals(selectedItem5)&&timerTask==null){
					if(rowNum%2==0){
						item.setForeground(evenRowColor);
					}else{
						item.setForeground(oddRowColor);
					}
				}
				rowNum++;
			}
		}
	}
	
	/**
	 * 滚动到指定的行
	 * @param row
	 */
	public void scrollToIndex(int row) {
		// Navigates only while a selection exists and is still a child of the root.
		if(this.selectedItem5!=null&&dialogingRoot.isNodeChild(selectedItem5)){
			super.navigate(row);
		}
	}

	/**
	 * 刷新颜色
	 */
	public void refreshColors() {
		loadRowColors();
		applyRowColors();
	}
	
	/**
	 * 加载颜色
	 */
	public void loadRowColors() {
		// When the boolean setting is on, the two stored hex strings set the row colors, and an
		// empty string falls back to white; otherwise the skin's colors are used.
		boolean adlvbe = myDao.getBooleanConfigValue("a_dl_vb_e");
		//偶数行颜色
		if(adlvbe){
			String evenColor = myDao.getStringConfigValue("a_dl_vb_d");
			String oddColor = myDao.getStringConfigValue("a_dl_vb_s");
			
			if(KSUtil.isEmpty(evenColor)){
				evenRowColor = swtResources.getColor(R.color_white);
			}else{
				evenRowColor = swtResources.getColor(SWTResourceManager.value16ToRgb(evenColor));
			}
			if(KSUtil.isEmpty(oddColor)){
				oddRowColor = swtResources.getColor(R.color_white);
			}else{
				oddRowColor = swtResources.getColor(SWTResourceManager.value16ToRgb(oddColor));
			}
		}else{
			evenRowColor = swtResources.getSkinColor(SKINR.dvlisColor_adlvbs);
			oddRowColor = swtResources.getSkinColor(SKINR.dvlisColor_adlvbd);
		}
	}

	/**
	 * 闪烁访客
	 * @param recId
	 */
	public void flashVisitor(Long recId) {
		if(recId == null) return;
		KVItem item = itemsById.get(recId);
		if(item!=null){
			startFlashing(item);
		}
		
	}

	public void startFlashing(final KVItem item) {
		if(item==null) return;
		// purge drops cancelled tasks from the timer's queue; the new task is built on the UI
		// thread after any earlier flash on the item is stopped, so each item has at most one
		// task.
		timer.purge();

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					stopFlashing(item);
					// 每400毫秒切换一次前景色,若干次后停止;选中后立即停止
					TimerTask timerTask = new TimerTask() {
						private boolean flashing = true;
						int count = 0;
						@Override
						public void run() {
							try {
								if(item.equals(selectedItem5)) {
									this.cancel();
									item.setTimerTask((TimerTask)null);
									getDisplay().asyncExec(new Runnable() {
										@Override
										public void run() {
											KSMicroList.this.onItemToggled(item, !item.isSelected());
										}
									});
								}else if(count>4){
									this.cancel();
									item.setTimerTask((TimerTask)null);
									item.setForeground(getConfiguredColor());
									redrawItem(item);
								}else{
									if(flashing) {
										item.setForeground(getConfiguredColor());
										redrawItem(item);
									}else{
										item.setForeground(ResourceInterface.swtResources.getColor(ResourceInterface.R.color_white));
										redrawItem(item);
									}
									flashing = !flashing;
								}
								count++;
							} catch (Throwable e) {
								PrintInfoUtil.print(" KSMicroList 闪动访客树项背景色",e);
							}
						}
					};

					item.setTimerTask(timerTask);
					if(timerTask!=null)
					{
						timer.schedule(timerTask, 10, 400);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("访客等待时间",new ClientException(9600, e));
				}
			}
		});
	}

	/**
	 * Searches depth-first and returns true at the first visitor item that has a running flash
	 * task; nodes that are not visitor items are searched recursively.
	 */
	public boolean hasFlashing(DefaultMutableTreeNode node){
		boolean has = false;
		int len = node.getChildCount();
		for(int i=0;i<len;i++){
			DefaultMutableTreeNode cNode = (DefaultMutableTreeNode)node.getChildAt(i);
			if(cNode instanceof KVItem){
				KVItem item = (KVItem)cNode;
				if(item.getTimerTask()!=null){
					has = true;
					break;
				}
			}else{
				has = hasFlashing(cNode);
				if(has) break;
			}
		}
		return has;
	}
	
	/**
	 * Items without a task are left untouched; a stopped item gets a black background and is
	 * repainted.
	 */
	private void stopFlashing(KItem item) {
		TimerTask timerTask = item.getTimerTask();
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
			item.setTimerTask(timerTask);
			item.setBackground(swtResources.getColor(R.color_black));
			redrawItem(item);
		}
	}
	
	private void redrawItem(final KItem item){
		// Repainting is posted to the UI thread and is skipped once the tree is disposed; a
		// failure is printed.
		if(!this.isDisposed()){
			this.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						item.getTree().onItemChanged(item);
					} catch (Exception e) {
						PrintInfoUtil.print(e);
					}
				}
			});
		}
	}
	
	public KVItem addVisitorItem(KItem vRenItem,WxVisitorDialogForm vForm){
		KVItem item = new KVItem(vRenItem,vForm,0);
		item.setItemHeight(indent);
		bindVisitor(item,vForm,microCtrl);
		// vForm must not be null, since its last record id becomes the map key.
		itemsById.put(vForm.getLastRecId(), item);
		return item;
	}
	
	public KSMicroMessage getMicroMessage4(){
		// Cached from the shell; it stays null, and is looked up again on every call, when the
		// shell is not a KSVerShell.
		if(microMessage==null){
			Shell shell = this.getShell();
			if(shell instanceof KSVerShell){
				microMessage = ((KSVerShell)shell).getMicroMessage();
			}
		}
		return microMessage;
	}

	private void notifyShellClick(){
		Shell shell = this.getShell();
		// Records this list's class on the shell, so the shell knows which dialog list was clicked
		// last.
		if(shell instanceof DirsirMainShell){
			((DirsirMainShell)shell).setDialogListClass(KSMicroList.class);
		}
	}
	
}
