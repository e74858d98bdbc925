/*
 * Shows colleagues as a tree of department rows with colleague rows beneath, and drives the
 * message panel from the selected colleague. rebuildTree fills the tree from the controller's
 * memory service and indexes rows in deptItems and customerItems by ID; updateCustomerItem later
 * moves one colleague row into its status position and refreshes its group's online count.
 * setItemExpanded holds the single selection in selectedItem4 and switches the shell to that
 * colleague's records. Blinking rows run TimerTasks on the shared static blinkTimer, which
 * initialize creates, so initialize must run before any blinking method. A right-click builds a
 * fresh context menu whose items all share one listener.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.maintool.note.NoteSendNoteShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.VTree.KSCItem;
import cn.jalsavel.main.dialoglist.VTree.KSHeadItem;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.main.dialoglist.VTree.KSTree;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class KSFellowList extends KSTree implements ResourceInterface {

	/**
	 * Source of the memory service, colleague statuses, the current user's ID and the force-logout
	 * request.
	 */
	private DialogListCtrl dialogListCtrl;
	//是否初始化IM面板
	private boolean initialized;
	/**
	 * Shared by every instance and created once in initialize; each blinking row keeps its own
	 * TimerTask on this timer.
	 */
	protected static Timer blinkTimer;
	//是否有发送短信权限
	private boolean canSendNote;
	//当前选中的同事项
	private KSCItem selectedItem4;
	//是否有强制下线权限
	private boolean canForceOffline = false;
	
	//根据部门ID映射的部门
	private Map<Integer,KSItem> deptItems = new HashMap<Integer,KSItem>();
	//根据客户ID映射的列表项
	private Map<Integer,KSCItem> customerItems = new HashMap<Integer,KSCItem>();

	/**
	 * Only stores the controller; no rows exist until initialize runs.
	 */
	public KSFellowList(Composite parent, int style,DialogListCtrl dialogListCtrl) {
		super(parent, style);
		this.dialogListCtrl = dialogListCtrl;
	}
	
	public void initialize() {
		if(blinkTimer == null){
			blinkTimer = KSUtil.getVisitorTime();	
		}
		setBackground(swtResources.getColor(R.color_white));
		//判断屏蔽内容
		LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// Set before rebuildTree so that fillCustomerItem can add the note keyword to rows when
		// canSendNote is true.
		initialized = true;
		//判断是否屏蔽短信
		canSendNote = localMemoryService.isVisitorOnline( Privileges.RE_SENDSMS.name() );
		canForceOffline = localMemoryService.isVisitorOnline( Privileges.RE_OCFOCEOFF.name() );
		rebuildTree();
		afterInit();
	}
	
	public void rebuildTree() {
		deptItems.clear();
		customerItems.clear();
		dialogListCtrl.getCurrentCustomer().getDeptId();
		//加载所有组，请注意，有些组会没有人。因此，循环人的时候不一定能放到组里面
		List<McDepartmentInfoForm> depts = (List<McDepartmentInfoForm>) dialogListCtrl.memoryService.getDepartments();
		// When this service flag is set, the tree lists the pending colleague list instead of the
		// full one.
		boolean hasFlag = dialogListCtrl.memoryService.isVisitorBlocked(IncrementServices.AF_COLLEAGUES_MONITORCONFIG.name());
		List<BaseCustInfoForm> colleagues = null;
		if(hasFlag){
			colleagues	= dialogListCtrl.memoryService.getPendingCustInfos();
		}else{
			colleagues = dialogListCtrl.memoryService.getCustInfos();
		}
		if (depts != null) {
			PrintInfoUtil.print("同事对话列表 - 初始化 depts:"+depts.size()+"  colleagues:"+colleagues.size());
			for (McDepartmentInfoForm deptForm : depts) {
				Integer deptId1 = deptForm.getDeptId();
				// A department without an ID gets no row, so its members fail the lookup below and
				// are left out.
				if (deptId1 != null) {
					KSItem newDept = createDeptItem(deptForm);
					deptItems.put(deptId1, newDept);
				}
			}
		}
		// The list is reversed in place before rows are created.
		Collections.reverse(colleagues);
		BaseCustInfoForm currentPerson = null;
		Integer currentCustId = null;
		// The selected colleague's ID is kept so the same person can be selected again in the
		// rebuilt rows.
		if (selectedItem4 != null) {
			currentPerson = (BaseCustInfoForm) selectedItem4.getUserObject();
			currentCustId = currentPerson.getBaseCustomerId();
		}
		KSCItem currentPersonItem = null;
		for (BaseCustInfoForm customer : colleagues) {
			// Colleagues whose base user type is 1 never get a row.
			if(NumberUtils.isEqualsInt(1, customer.getBaseUserType())){
				continue;
			}
			Integer newColleageGroupId = customer.getDeptId();
			Integer customerId = customer.getBaseCustomerId();
			String signature = customer.getSignature();
			if(KSUtil.isNotEmpty(signature)){
				signature.replaceAll("\n|\r", "");
			}
			// A colleague missing either ID is placed under the root instead of a group.
			if (customerId == null || newColleageGroupId == null) {
				// 无组的人直接挂在根节点下
				KSCItem kscItem = newCustomerItem(this, customer);
				customerItems.put(customerId, kscItem);
				continue;
			}
			// A colleague whose department ID has no matching department row gets no row and no
			// map entry.
			KSItem colleageGroupItem = deptItems.get(newColleageGroupId);
			if (colleageGroupItem != null) {
				KSCItem newCustomerItem = newCustomerItem(colleageGroupItem, customer);
				customerItems.put(customerId, newCustomerItem);
				// Only colleagues inside a group can restore the selection; root-level rows are
				// never matched.
				if (NumberUtils.isEqualsInt(currentCustId, customerId)) {
					// 记录选中的人绘图的时候要选择这个人
					currentPersonItem = (KSCItem) newCustomerItem;
				}
			}
		}
		// 选中现在的人
		if (currentPersonItem == null) {
			// The old selection is gone, so the panel is told that no colleague is selected.
			selectedItem4 = null;
			notifyMessagePanel(null);
		} else {
			// For a colleague row the flag is ignored: the old selected row is reset, and this row
			// becomes the expanded selection.
			setItemExpanded(currentPersonItem, false);
		}
		
		//更新组信息
		Iterator<Integer> it = deptItems.keySet().iterator();
		while(it.hasNext()){
			Integer deptKey = it.next();
			KSItem deptItem = deptItems.get(deptKey);
			// Groups left without members are removed from the tree but stay in deptItems; the
			// others get their online/total label.
			if(deptItem.getChildCount() < 1){
				getRootNode().remove(deptItem);
			}else{
				//改变组信息
				updateDeptCount(deptItem);
			}
		}
	}
	
	
	/**
	 * Each colleague is updated without a redraw, then the tree is repainted once at the end.
	 */
	public void refreshItems() {
		if (customerItems != null && customerItems.size() > 0) {
			for (Integer customerId :	customerItems.keySet()) {
				refreshCustomer(customerId);
			}
		}
		refresh();
		redraw();
	}
	

	public void refreshCustomer(Integer customerId){
		updateCustomerItem(customerId, false);
	}
	
	
	/**
	 * 刷新客户项。同时更新内存 -
	 * 
	 * @param customerId
	 * @param fillColor 是否立即重绘列表
	 */
	public void updateCustomerItem(Integer customerId, boolean fillColor) {
		// Unknown IDs are ignored, but a repaint still happens when fillColor is true.
		if (customerId == null || customerItems == null) {
			return;
		}
		KSCItem oldItem = (KSCItem) customerItems.get(customerId);
		if (oldItem != null) {
			// The new status comes from the controller, not from the stored form.
			Integer userStatus = dialogListCtrl.getCustomerStatus(customerId);
			BaseCustInfoForm customerForm = (BaseCustInfoForm) oldItem.getUserObject();
			// The group comes from the form held before the refresh; the red tag follows the
			// current status.
			boolean hasRedTag = NumberUtils.isEqualsInt(userStatus, 4);
			// Group membership is taken from the form held before the refresh, so a department
			// change in memory does not move the row.
			Integer oldGroupId = customerForm.getDeptId();
			KSItem belongTo = deptItems.get(oldGroupId);
			// 直接计算要放在用户组的第几位上比较好
			int customerOffset = 0;
			if (belongTo != null) {
				// The offset is the number of siblings whose status sorts first; for example
				// status 3 in a group with two status-1 and one status-2 colleagues gives 3.
				customerOffset = countByStatus(belongTo, userStatus);
			} else {
				customerOffset = this.countByStatus(this.getRootNode(), userStatus);
			}
			// After the siblings are counted, the row takes the latest form from memory.
			BaseCustInfoForm realcustomerForm = dialogListCtrl.memoryService.getCustInfoById(customerId);
			oldItem.setUserObject(realcustomerForm);
			
			if (belongTo != null) {
				belongTo.insertSonItem(oldItem, customerOffset);
			} else {
				addItemAt(oldItem, customerOffset);
			}
			// The badge shows the raw status number.
			oldItem.setBadgeCount(userStatus);
			Image originalImage = swtResources.getImage(hasRedTag ? R.DL_colSmallOff : R.DL_colSmall);
			oldItem.setIcon(originalImage);
			// The parent group's online/total label is recomputed after the move.
			updateDeptCount(oldItem.getParentItem());
		}
		if (fillColor) {
			refresh();
			redraw();
		}
	}
	
	private void afterInit(){
	}

	@Override
	public void onItemClick(MouseEvent e, KSItem item) {
		// Button 3 is the right mouse button; other buttons do nothing here.
		if (e.button == 3) {
			if (item != null) {
				Object obj = item.getUserObject();
				if (obj instanceof BaseCustInfoForm) {
					buildContextMenu((BaseCustInfoForm) obj);
					// After 200 ms, a negative delay cancels any pending run of the frame's tip
					// task.
					getDisplay().timerExec(200, new Runnable() {
						public void run() {
							Display.getDefault().timerExec(-1, frameUtil.getShowTipTask());
						}
					});
				} else {
					// Rows without a colleague form get no context menu.
					setMenu(null);
				}
			} else {
				setMenu(null);
			}
		}
	}
	
	/**
	 * At most one context menu exists; it is rebuilt on each right-click on a colleague row.
	 */
	private Menu popupMenu;
	//构建菜单时对应的同事
	private BaseCustInfoForm menuCustomer;
	/**
	 * 创建上下文菜单，依不同的功能动态创建
	 * 
	 * @param customer
	 */
	private void buildContextMenu(BaseCustInfoForm customer) {
		// The previous menu is disposed first so menus do not pile up.
		if (popupMenu != null && !popupMenu.isDisposed()) {
			popupMenu.dispose();
			popupMenu = null;
		}
		popupMenu = new Menu(this);
		// The shared listener reads this field when an item is chosen, so actions apply to the
		// colleague that was right-clicked last.
		menuCustomer = customer;
		addMenuItem(popupMenu,Messages.email_send);
		addMenuItem(popupMenu,Messages.email_bulk);
		// Force offline is offered only with the privilege, never for the current user, and only
		// for status 1, 2 or 3; a null status counts as 4 and hides it.
		if(canForceOffline && !NumberUtils.isEqualsInt(dialogListCtrl.currentCustomerId(), customer.getBaseCustomerId())){
			Integer status = NumberUtils.defaultValue(customer.getBaseStatus(), 4);
			switch(status){
				case 1:
				case 2:
				case 3:addMenuItem(popupMenu,Messages.service_forceOnlines);break;
			}
		}
		
		//有短信权限
		new MenuItem(popupMenu, SWT.SEPARATOR);
		// Note items need the privilege and a completed initialize.
		if (initialized && canSendNote) {
			addMenuItem(popupMenu, Messages.note_sendnote);
			addMenuItem(popupMenu, Messages.note_masssend);
		}
		addMenuItem(popupMenu,Messages.message_bulk);
		addMenuItem(popupMenu, Messages.dialog_history);
		setMenu(popupMenu);
	}
	
	private SelectionAdapter menuListener;
	
	/**
	 * One listener is created lazily and shared by every menu item of every menu; it dispatches on
	 * the name stored with each item.
	 */
	private SelectionAdapter getMenuListener() {
		if (menuListener == null) {
			menuListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Widget widget = e.widget;
					// Actions apply to the form that built the menu.
					BaseCustInfoForm customer = menuCustomer;
					// The stored name equals the item text set in createMenuItem, so it can be
					// compared with the Messages constants.
					String name = KSUtil.getString(widget.getData(KS.NAME));
					Integer customerId = customer.getBaseCustomerId();
					if (Messages.email_send.equals(name)) {
						Map<String,Object> param = new HashMap<String,Object>();
						// The receiver is the email for PcCustomerInfo, the user name for
						// McCustInfoForm, and is left out for any other form type.
						if(customer instanceof PcCustomerInfo){
							PcCustomerInfo customerInfo = (PcCustomerInfo) customer;
							param.put("receivers", customerInfo.getEmail());
						}else if(customer instanceof McCustInfoForm){
							McCustInfoForm customerInfo = (McCustInfoForm) customer;
							param.put("receivers", customerInfo.getUserName());
						}
						MainCtrl.getInstance().getEmailCtrl().openSendmailReply(2, param);
					} else if (Messages.email_bulk.equals(name)) {
						MainCtrl.getInstance().getColleagueHistoryRecordCtrl().openBulkList(customerId);
					} else if (Messages.message_bulk.equals(name)) {
						MainCtrl.getInstance().getColleagueHistoryRecordCtrl().openBulkListMode(customerId);
					} else if (Messages.dialog_history.equals(name)) {
						MainCtrl.getInstance().openColleagueHistory(customerId);
					} else if (Messages.note_sendnote.equals(name)) {
						// The note window is prefilled only for a PcCustomerInfo with a non-empty
						// mobile number; otherwise it gets null.
						String[] mobileAndName = null;
						if(customer  instanceof PcCustomerInfo){
							String mobile = ((PcCustomerInfo) customer).getMobile();
							if(KSUtil.isNotEmpty(mobile)){
								String name1 = frameUtil.getCustomerDisplayName(customer);
								mobileAndName = new String[]{mobile,name1};
							}
						}
						NoteSendNoteShell.show(getShell(),mobileAndName);
					}  else if (Messages.note_masssend.equals(name)) {
						//大量短信
						MainCtrl.getInstance().getColleagueHistoryRecordCtrl().openNoteDialog(getShell(), customer);
					} else if (Messages.service_forceOnlines.equals(name)) {
						KSConfirmDialog dialog = new KSConfirmDialog(getShell(),
						KSUtil.getPromptingString(Messages.service_onlinestip, SystemFrame.getInstance().getCustomerNickName(customer.getBaseCustomerId())));
						dialog.open();
						// The logout request is sent only after the user confirms.
						if(dialog.isConfirmed()){
							dialogListCtrl.forceLogout(customer, new KsCommCommand() {
								@Override
								public void doException(Throwable exception) {
								}
								
								@Override
								public void doCallback(Object userDate) {
								}
							});
						}
					}
				}
			};
		}
		return menuListener;
	}
	
	
	
	// 鼠标事件-------------------------------------------------------------

	/**
	 * 当鼠标松开时
	 */
	@Override
	public void mouseUp(MouseEvent e) {
		// The shell is told which list is active before the base class handles the release.
		clearMessagePanel();
		super.mouseUp(e);
	}

	/**
	 * 鼠标双击同事项时，展开或收起该项。
	 */
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Double-clicking a row that carries a colleague form selects it; the flag matters only to
		// the base class.
		KSItem item = findItem(new Point(e.x, e.y));
		if (item != null) {
			Object obj = item.getUserObject();
			if (obj instanceof BaseCustInfoForm) {
				setItemExpanded(item, (!item.isSelected()));
			}
		}
	}
	
	/**
	 * 系统自动或者用户手动展开组或收缩组。
	 * 
	 * @param item
	 * @param isExp
	 */
	@Override
	public void setItemExpanded(KSItem item, boolean isExp) {
		// Colleague rows become the single selection, group header rows toggle open or closed, and
		// any other row goes to the base class after its blink is updated.
		BaseCustInfoForm customer = null;
		if (item instanceof KSCItem) {
			Integer preId = null;
			// The old selection returns to 25 px, white, unchecked, with the small icon for its
			// stored status.
			if (selectedItem4 != null) {
				selectedItem4.setRowHeight(25, false);
				//恢复正常底色
				selectedItem4.setHighlightColor(colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue()));
				selectedItem4.setChecked(false);
				BaseCustInfoForm customer3 = (BaseCustInfoForm) selectedItem4.getUserObject();
				Integer userStatus = customer3.getBaseStatus();
				//离线与在线取不同图标
				boolean isOffLine = NumberUtils.isEqualsInt(userStatus,4);
				selectedItem4.setIcon(swtResources.getImage((isOffLine?R.DL_colSmallOff:R.DL_colSmall)));
				preId = customer3.getBaseCustomerId();
				selectedItem4.setBadgeCount(userStatus);
			} else {
				// Only the first selection adds space: the selected row grows from 25 to 40 px, so
				// the parent or tree gains 40 - 25 = 15 px once, and later selections reuse that
				// space.
				KSItem parentItem = item.getParentItem();
				if(parentItem!=null){
					parentItem.addOffset(15);
				}else{
					increaseHeight(15);
				}
			}

			// 记录最近展开的联系人
			selectedItem4 = (KSCItem) item;
			selectedItem4.setChecked(true);
			//立即清除刷新过程
			TimerTask refreshTask = item.getRefreshTask();
			if(refreshTask != null){
				refreshTask.cancel();
				item.setRefreshTask(null);
				refreshTask = null;
			}
			//更新高度
			item.setRowHeight(40, false);
			item.setHighlightColor(colorRegistry.getColor(KTreeConstant.KTreeColor.YELLOW_D9.getValue()));
		
			// 展开，立刻开一个画板
			MessageCtrl ctrl = MainCtrl.getInstance().getMessageCtrl();
			KSVerShell ksVerFunc = (KSVerShell) getShell();
			// The shell is switched to the message panel before the colleague's records are shown
			// in it.
			ksVerFunc.selectedItem(CSashForm.class);
			ksVerFunc.setMesagePanel(KSMessage.class,"KSFellowList 1");
			customer = (BaseCustInfoForm) item.getUserObject();
			Integer newId = customer.getBaseCustomerId();
			//离线与在线取不同图标
			boolean isOffLine = NumberUtils.isEqualsInt(customer.getBaseStatus(),4);
			item.setIcon(swtResources.getImage((isOffLine?R.DL_colBigOff:R.DL_colBig)));
			ctrl.showVisitorRecord(Long.valueOf(newId + ""), 2, KSFellowList.class);
			//加载草稿
			ctrl.loadCurrentDraft(KSUtil.getLong(preId + ""));
			refresh();
			redraw();
		} else if (item instanceof KSHeadItem) {
			// 再次点击，展开或闭合。
			if (item.isSelected() != isExp) {
				boolean isExpanding = isExp ? true : false;
				item.setSelected(isExpanding);
				if (isExpanding) {
					item.setIcon(swtResources.getImage(R.DL_SIGNNEX));
				} else {
					item.setIcon(swtResources.getImage(R.DL_SIGNNPX));
				}
				// The group's blink is reevaluated, so a collapsed group blinks again if a member
				// is still blinking.
				flashItem(item);
				PrintInfoUtil.print(" isExp: "+isExpanding);
				refresh();
				redraw();
			}
		} else {
			flashItem(item);
			super.setItemExpanded(item,isExp);
		}
		// 没有选中对象，或者点击的是客户项时，通知消息面板
		if (selectedItem4 == null || item instanceof KSCItem) {
			notifyMessagePanel(customer);
		}
	}
	
	/**
	 * A DirsirMainShell filters its panel by this colleague (null clears the filter); any other
	 * shell just shows the message panel.
	 */
	public void notifyMessagePanel(BaseCustInfoForm customer) {
		KSVerShell ksVerFunc = (KSVerShell) getShell();
		if (ksVerFunc instanceof DirsirMainShell) {
			((DirsirMainShell) ksVerFunc).setCustomerFilter(KSFellowList.class, customer);
		} else {
			ksVerFunc.setMesagePanel(KSMessage.class,"KSFellowList 2");
		}
	}

	/**
	 * Row placed directly under the tree root.
	 */
	private KSCItem newCustomerItem(KSTree father, BaseCustInfoForm colleague) {
		KSCItem item = new KSCItem(father, colleague, 0);
		fillCustomerItem(item, colleague);
		return item;
	}

	/**
	 * Row placed inside a department group.
	 */
	private KSCItem newCustomerItem(KSItem colleageGroupItem, BaseCustInfoForm colleage) {
		KSCItem item = new KSCItem(colleageGroupItem, colleage, 0);
		fillCustomerItem(item, colleage);
		return item;
	}

	/**
	 * setSummary is called twice; the later call with R.base_more is the one that stays.
	 */
	public void fillCustomerItem(KSCItem item, BaseCustInfoForm customer) {
		if (item == null) return;

		String name = frameUtil.getCustomerDisplayName(customer);
		String signature = customer.getSignature();
		if(KSUtil.isNotEmpty(signature)){
			signature = signature.replaceAll("\n|\r", "");
		}
				
		item.setDialogListCtrl(dialogListCtrl);
		item.setSummary(Messages.dialog_history);
		item.setTitle(signature);
		//设置同事标题
		item.setLabel(name);
		item.setRowHeight(28);
		item.setMarginLeft(15);
		//设置可发短信
		if(this.initialized && this.canSendNote) item.setKeyword(R.base_notesem);
		//设置邮箱
		item.setSubtitle(R.colleage_colEmail);
		item.setRemark(Messages.email_send);
		item.setSummary(R.base_more);
		item.setStatus(Messages.dialog_history);
		
		// A non-null mobile status other than 4 wins; otherwise the base status is used, so mobile
		// 4 with base 1 gives 1, and mobile 2 gives 2.
		Integer mobileStatus = customer.getMobileStatus();
		Integer customerStatus = Integer.valueOf(4);
		//设置用户状态
		if(mobileStatus != null && !NumberUtils.isEqualsInt(mobileStatus,customerStatus)){
			customerStatus = mobileStatus;
		}else{
			customerStatus = customer.getBaseStatus();
		}
		//离线与在线取不同图标
		boolean isOffLine = NumberUtils.isEqualsInt(customerStatus,4);
		item.setBadgeCount(customerStatus);
		item.setIcon(swtResources.getImage((isOffLine?R.DL_colSmallOff:R.DL_colSmall)));
	}
	
	/**
	 * 生成一个同事组项
	 * 
	 * @param colleageGroup
	 * @return KSItem
	 */
	private KSItem createDeptItem(McDepartmentInfoForm colleageGroup) {
		String deptName = colleageGroup.getDeptName();
		KSItem deptItem = new KSItem(this, colleageGroup);
		deptItem.setIcon(MainCtrl.getInstance().getMainButtonImage(false));
		if (flatSkin) {
			deptItem.setRowHeight(32);
			deptItem.setHighlightColor(swtResources.getColor(R.color_grayfa));
		} else {
			deptItem.setRowHeight(30);
		}
		deptItem.setSelected(false);
		deptItem.setLabel(deptName);
		deptItem.setMarginLeft(5);
		return deptItem;
	}
	
	
	/**
	 * 改变人数
	 */
	private void updateDeptCount(KSItem deptItem) {
		if(deptItem == null){
			return;
		}
		int itemCount = deptItem.getChildCount();
		int allCount = KSUtil.getInt(itemCount);
		int onlineCount = 0;
		String deptName = KSUtil.getString(((McDepartmentInfoForm)deptItem.getUserObject()).getDeptName());
		for (int i = 0; i < itemCount; i++) {
			KSItem childItem = (KSItem)deptItem.getChildAt(i);
			Object userObj = childItem.getUserObject();
			if(userObj instanceof BaseCustInfoForm){
				boolean isOffLine = NumberUtils.isEqualsInt(((BaseCustInfoForm)userObj).getBaseStatus(), 4); 
				if(!isOffLine){
					onlineCount++;
				}
			}
		}
		String countString =  " ["+String.valueOf(onlineCount) +"/"+ String.valueOf(allCount)+"]";
		deptName = deptName + countString;
		deptItem.setLabel(deptName);
	}

	// 上下文菜单辅助方法------------------------------------

	private MenuItem addMenuItem(Menu menu, String name) {
		return createMenuItem(menu, name, SWT.PUSH);
	}

	/**
	 * The item text is also stored under KS.NAME so the shared listener can identify which item
	 * was chosen.
	 */
	private MenuItem createMenuItem(Menu menu, String name, int style) {
		MenuItem item = new MenuItem(menu, style);
		item.setText(name);
		item.setData(KS.NAME, name);
		item.addSelectionListener(getMenuListener());
		return item;
	}


	/**
	 * 获取当前选中用户
	 * 
	 * @return BaseCustInfoForm
	 */
	public BaseCustInfoForm getSelectedForm() {
		BaseCustInfoForm customer = null;
		if (selectedItem4 != null) {
			Object userObj = selectedItem4.getUserObject();
			if(userObj instanceof BaseCustInfoForm){
				customer = (BaseCustInfoForm) userObj;
			}
		}
		return customer;
	}

	/**
	 * 选择对话框
	 * 
	 * @param customerId
	 */
	public void selectCustomer(final Integer customerId) {
		if(customerId == null){
			return ;
		}
		if (customerId == null || customerItems == null) {
			return;
		}
		final KSCItem item = (KSCItem) customerItems.get(customerId);
		if (item != null) {
			// 选中此用户
			final KSItem parent = item.getParentItem();
			// Only rows inside a group are activated; a collapsed group also blinks so the user
			// can find the member.
			if (parent != null) {
				if (!parent.isSelected()) {
					activateCustomerItem(item, false);
					flashItem(parent);
				} else {
					activateCustomerItem(item, false);
				}
			}
		}
	}
	
	public void activateCustomerItem(final KSCItem item, final boolean isAchievement) {
		// Activating the row that is already selected does nothing, so it never blinks.
		if( selectedItem4 == item ){
			return;
		}
		// purge drops cancelled tasks from the shared timer's queue before a new one is added.
		blinkTimer.purge();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					TimerTask refreshTask = item.getRefreshTask();
					if (refreshTask != null) {
						refreshTask.cancel();
						item.setRefreshTask(null);
						refreshTask = null;
					}
					// Every 400 ms after a 10 ms delay, the task alternates between a highlighted
					// row on white and a white highlight on black. The timer thread only flips the
					// flag and posts the drawing to the UI thread, so the value is captured before
					// the flip.
					refreshTask = new TimerTask() {
						private boolean sign = true;
						public void run() {
							final boolean blinkOn = sign;
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									if (blinkOn) {
										item.setHighlightColor(getDescColor());
										item.setBackground(swtResources.getColor(R.color_white));
										redrawItem(item);
									} else {
										item.setHighlightColor(swtResources.getColor(R.color_white));
										item.setBackground(swtResources.getColor(R.color_black));
										redrawItem(item);
									}
								}
							});
							sign = !sign;
						}
					};
					// The task is stored on the row so that selection or a later flash can cancel
					// it.
					item.setRefreshTask(refreshTask);
					blinkTimer.schedule(refreshTask, 10, 400);
				} catch (Throwable t) {
					// Failures are logged and do not reach the UI thread.
					PrintInfoUtil.print("闪动某树项背景色", new ClientException(9600, t));
				}
			}
		});
	}

	/**
	 * 闪动某树项前景色
	 * 
	 * @param item
	 */
	public void flashItem(final KSItem item) {
		// Any current blink on the row is stopped and its background reset to black. It blinks
		// again only if it is collapsed and some descendant colleague row is blinking.
		if (item == null) {
			return;
		}
		blinkTimer.purge();
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					// 清除闪动
					TimerTask refreshTask = item.getRefreshTask();
					if (refreshTask != null) {
						refreshTask.cancel();
						refreshTask = null;
						item.setRefreshTask(null);
						item.setBackground(swtResources.getColor(R.color_black));
						redrawItem(item);
					}
					if (item.isSelected() || !hasFlashingChild(item)) {
						return;
					}
					refreshTask = new TimerTask() {
						private boolean sign = true;

						public void run() {
							final boolean blinkOn = sign;
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									if (blinkOn) {
										item.setBackground(getDescColor());
										redrawItem(item);
									} else {
										item.setBackground(swtResources.getColor(R.color_black));
										redrawItem(item);
									}
								}
							});
							sign = !sign;
						}
					};
					item.setRefreshTask(refreshTask);
					blinkTimer.schedule(refreshTask, 10, 400);
				} catch (Throwable t) {
					PrintInfoUtil.print("闪动分组列表树项text前景色", new ClientException(9600, t));
				}
			}
		});
	}

	/**
	 * Depth-first: a colleague row counts if it holds a blink task; any other node is searched
	 * recursively. A node with no children gives false.
	 */
	public boolean hasFlashingChild(DefaultMutableTreeNode parent) {
		boolean hasFlash = false;
		int j = parent.getChildCount();
		for (int i = 0; i < j; i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
			if (child instanceof KSCItem) {
				if (((KSCItem) child).getRefreshTask() != null) {
					return true;
				}
			} else {
				hasFlash = hasFlashingChild(child);
				if (hasFlash) {
					return hasFlash;
				}
			}
		}
		return hasFlash;
	}

	/**
	 * 重绘自己
	 */
	final void redrawItem(final KSItem parent) {
		if (!this.isDisposed()) {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					//只更新子项的呈现样式。
					parent.getTree().repaintItem(parent);
				}
			});
		}
	}
	

	
	
	/**
	 * Returns the insert position for a colleague with this status: statuses 1, 2 and 3 sort in
	 * that order and all others come last. For example status 2 returns the number of status-1
	 * siblings, and any status above 3 returns the total count for 1 to 3.
	 */
	public int countByStatus(DefaultMutableTreeNode node,Integer status) {
		int count = 0;
		if(node != null){
			int statusOneCount = 0;
			int statusTwoCount = 0;
			int statusThreeCount = 0;
			for (int i=0;i<node.getChildCount();i++) {
				DefaultMutableTreeNode kschildItem =(DefaultMutableTreeNode) node.getChildAt(i);
				Object obj = kschildItem.getUserObject();
				if(obj instanceof BaseCustInfoForm){
					BaseCustInfoForm colleague = (BaseCustInfoForm)obj;
					Integer customerId = colleague.getBaseCustomerId();
					//实时刷新
					BaseCustInfoForm refreshCustomer = dialogListCtrl.memoryService.getCustInfoById(customerId);
					if(refreshCustomer != null){
						Integer refreshStatus = refreshCustomer.getBaseStatus();
						// Counting also replaces each child's form with the latest from memory;
						// children missing from memory keep their form and are not counted.
						kschildItem.setUserObject(refreshCustomer);
						if(refreshStatus!=null){
							switch (refreshStatus) {
							case 1:statusOneCount++;break;
							case 2:statusTwoCount++;break;
							case 3:statusThreeCount++;break;
							default:break;
							}
						}
					}
				}
			}
			//要找到这样的人的位置，他的所有状态唉onlineCount之前的都要在他之前。
			switch ( status) {
			case 1:
				break;
			case 2:
				count = statusOneCount;
				break;
			case 3:
				count = statusOneCount+ statusTwoCount;
				break;
			default:
				count = statusOneCount+ statusTwoCount+statusThreeCount;
				break;
			}
		}


		return count;
	}
	
	public KSCItem getSelectedItem() {
		return selectedItem4;
	}
	
	/**
	 * Only a DirsirMainShell is told this list is active; the panel itself is not cleared here.
	 */
	private void clearMessagePanel() {
		Shell shell = getShell();
		if (shell instanceof DirsirMainShell) {
			((DirsirMainShell) shell).setDialogListClass(KSFellowList.class);
		}
	}
}
