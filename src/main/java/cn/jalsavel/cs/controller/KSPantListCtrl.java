/*
 * Keeps the visitor tree of the service panel in step with visitor records. It picks the agent or
 * robot node a visitor belongs under, creates and positions the item, and colours and labels it by
 * who is serving the visitor. Two item families run side by side: KSItem/KSVItem go through
 * visitorList and KItem/KVItem through visitorListThree, chosen by instanceof checks. The node
 * maps, item maps, lists and sort counts come in through the setters, so those must be called
 * before addMonitorVisitorItem runs. visitorStateMap links refreshVisitorDisplay, which records
 * state 1 (own), 2 (colleague) or 4 (waiting), to getVisitorColor, which turns that state into a
 * colour.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.main.dialoglist.KSVisitorListThree;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KVItem;
import cn.jalsavel.main.dialoglist.VTree.KSItem;
import cn.jalsavel.main.dialoglist.VTree.KSVItem;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * myInfo, myDao, localMemoryService, localMicroIml, frameUtil, swtResources, R and SKINR are not
 * declared here and are used as inherited members.
 */
public class KSPantListCtrl extends KSCtrl {
	/**
	 * The constructor fills these six section nodes from its array in the order monitor, dialog
	 * root, robot, cs, queue, offline, which is not the declaration order.
	 */
	protected DefaultMutableTreeNode monitorNode; //监控中节点
	protected DefaultMutableTreeNode csNode; //我接待的客服节点
	protected DefaultMutableTreeNode robotNode; //我接待的机器人节点
	protected DefaultMutableTreeNode dialogRootNode; //我接待的树根节点
	protected DefaultMutableTreeNode queueNode; //排队中节点
	protected DefaultMutableTreeNode offlineNode; //离线留言节点
	
	protected int dialogItemSize = 26; 	/**对话列表项的高度*/
	protected int visitorItemSize = 26; /**访客列表项的高度*/
	
	/**
	 * addMonitorVisitorItem reads child 0 of an agent node as its dialog section and child 1 as
	 * the section used for status 2. An agent node must have at least those children before
	 * visitors are added.
	 */
	protected Map<Integer,? extends DefaultMutableTreeNode> csNodeMap = null; 		/**对话对象映射，key为坐席id，value为坐席节点*/
	protected Map<String,? extends DefaultMutableTreeNode> robotNodeMap = null; 	/**机器人对象映射，key为机器人id，value为机器人节点*/
	protected Map<Long,KSVItem> visitorItemMap = null; 	/**新版访客列表项Map，key为recId，value为KSVItem对象项*/
	protected Map<Long,KVItem> dialogItemMap = null; 	/**第三版访客列表项Map，key为recId，value为KVItem对象项*/
	protected KSVisitorList visitorList; 		/**新版访客列表*/
	protected KSVisitorListThree visitorListThree; 	/**第三版访客列表*/
	/**
	 * Passed unchanged to dialogVisitorSort to work out the insert index of dialog visitors.
	 */
	protected ConcurrentHashMap<Long,Integer> visitorSortCounts; 	/**访客排序计数*/
	
	/**
	 * Created lazily by both refreshVisitorDisplay and getVisitorColor, whichever runs first, as a
	 * ConcurrentHashMap.
	 */
	protected Map<String,Integer> visitorStateMap; 	/**访客状态映射，key为visitorId，value为访客状态 1：自己，2：同事，4：等待*/
	
	protected Color ownColor; 	/**自己的消息颜色*/
	protected Color coColor; 	/**同事的消息颜色*/
	/**
	 * Stops getUserTypeNode from sending another refreshCompanyRobots request while one is
	 * pending. The request callback clears it.
	 */
	private boolean customerLoading = false; //当前客服列表是否加载中
	private MessageCtrl messageCtrl;
	
	/**
	 * 构造方法
	 * @param nodes
	 */
	public KSPantListCtrl (DefaultMutableTreeNode[] nodes){
		// A non-empty array must hold at least six nodes. A null or empty array leaves every
		// section node null, but the colours are still loaded.
		if(nodes != null && nodes.length > 0){
			monitorNode = nodes[0];
			dialogRootNode = nodes[1];
			robotNode = nodes[2];
			csNode = nodes[3];
			queueNode = nodes[4];
			offlineNode = nodes[5];
		}
		loadOwnColor();
		loadCoColor();
	}
	
	/**
	 * 刷新对话、排队中的访客节点
	 * @param pnode 访客节点的父节点
	 * @param visitor 访客信息
	 * @param item 访客节点
	 * @param visitorId_msg 未读消息的访客id
	 * @param recId_select 当前选中的recId(当刷新列表的时候，重选选中项)
	 */
	protected void refreshVisitorNode(DefaultMutableTreeNode pnode,BaseVisitorInfoForm visitor,DefaultMutableTreeNode item,String visitorId_msg,Long recId_select) {
		final Integer status = visitor.getBaseCurStatus();
		final Long recId = visitor.getBaseRecId();
		final Integer curCsId = visitor.getBaseCurCsId();
		final String visitorId = visitor.getBaseVisitorId();
		
		//是否选中，recId选中或者访客id选中
		final boolean  isVisitorSelect = NumberUtils.isEqualsLong(recId_select, recId) || visitorId.equals(visitorId_msg);
		if(item instanceof KSItem){ //旧版访客item
			KSVItem ksItem = (KSVItem)item;
			if(NumberUtils.isEqualsInt(status, 4)){ //等待排队中
				visitorList.startWaitingTimer(ksItem);
				if(!isVisitorSelect){
					//设置闪动和高亮显示
					visitorList.startFlicker(ksItem.getParentItem());
					visitorList.highlightVisitorItem(ksItem);
				}
			}else if((NumberUtils.isEqualsInt(status, 1) || NumberUtils.isEqualsInt(status, 2)) && (NumberUtils.isEqualsInt(curCsId, myInfo().getBaseCustomerId()))){ //接待中
				visitorList.startWaitingTimer(ksItem);
				if(!isVisitorSelect){
					//设置闪动和高亮显示
					visitorList.startFlicker(ksItem.getParentItem());
					visitorList.highlightVisitorItem(ksItem);
				}
			}
			visitorList.updateItemTitles();
			
			// A selected visitor is reselected after the refresh. A synthetic Event with button -1
			// is passed to onMouseDown, so the item's own mouse handler runs as if it were
			// clicked.
			if(isVisitorSelect){
				MainCtrl.getInstance().getMainShell().getKsDialogList().setDialogVisible(false);
				visitorList.selectVisitorById(recId);
				Event event = new Event();
				event.button=-1;
				ksItem.onMouseDown(event);
			}
		}else if(item instanceof KItem){ //第三版访客item
			KVItem kItem = (KVItem)item;
			if(NumberUtils.isEqualsInt(status, 4)){ //等待排队中
				visitorListThree.startWaitingCounter(kItem);
				if(!isVisitorSelect){
					visitorListThree.refreshItemLater(kItem.getParentItem());
					visitorListThree.startWaitingTimer(kItem);
				}
			}else if((NumberUtils.isEqualsInt(status, 1) || NumberUtils.isEqualsInt(status, 2)) && (NumberUtils.isEqualsInt(curCsId, myInfo().getBaseCustomerId()))){ //接待中
				visitorListThree.startWaitingCounter(kItem);
				if(!isVisitorSelect){
					visitorListThree.refreshItemLater(kItem.getParentItem());
					visitorListThree.startWaitingTimer(kItem);
				}
			}
			visitorListThree.refreshCounts();
			if(isVisitorSelect){
				MainCtrl.getInstance().getMainShell().getKsDialogList().setDialogVisible(false);
				// Selection in the third list is posted with asyncExec, so it runs on the SWT
				// display thread after the current event work finishes.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						visitorListThree.selectVisitorById(recId);
					};
				});
			}
		}
	}
	
	/**
	 * 添加监控中的访客节点和其父节点
	 * @param visitor 新建访客信息
	 * @param visitorId_msg 未读消息的访客id
	 * @param recId_select 当前选中的recId(当刷新列表的时候，重选选中项)
	 * @return
	 */
	protected DefaultMutableTreeNode addMonitorVisitorItem(BaseVisitorInfoForm visitor,String visitorId_msg,Long recId_select){
		// Same as the four-argument form with isSend false.
		return addMonitorVisitorItem(visitor,visitorId_msg,recId_select,false);
	}
	
	/**
	 * 添加监控中的访客节点和其父节点
	 * @param visitor 新建访客信息
	 * @param visitorId_msg 未读消息的访客id
	 * @param recId_select 当前选中的recId(当刷新列表的时候，重选选中项)
	 * @param isSend 传给排序方法的标志
	 * @return
	 */
	protected DefaultMutableTreeNode addMonitorVisitorItem(BaseVisitorInfoForm visitor,String visitorId_msg,Long recId_select,boolean isSend){
		DefaultMutableTreeNode visitorNode = null;
		final Integer status = visitor.getBaseCurStatus();
		final Integer curCsId = visitor.getBaseCurCsId();
		// These are the default item heights. Both drop to 12 when the visitor is served by a
		// robot.
		int dHeight = 30;
		int vHeight = 25;

		// This is null when the current agent has no node in csNodeMap; the paths that need it
		// then return null.
		DefaultMutableTreeNode nodeObj = csNodeMap.get(curCsId);
		PrintInfoUtil.print("  33 addMonitorVisitorItem   curCsId: "+visitor.getBaseCurCsId()+" recid: "+visitor.getBaseRecId()+"  curStatus : "+ visitor.getBaseCurStatus()+" pItem: "+nodeObj);
		// For status 1 with a visible dialog, no item is created. The visitor is added to recent
		// visitors, onDialogNodeReady fires if this recId is selected, and the agent's dialog
		// section is retitled and refreshed. The method returns null. When shouldHideDialog is
		// true, a visitor item is built instead.
		if(NumberUtils.isEqualsInt(status, 1)) { //接待中
			boolean hideDig = DialogList18Ctrl.getInstance().shouldHideDialog(visitor);
			Long recIdCur = visitor.getBaseRecId();
			if (!hideDig){
				frameUtil.addRecentVisitor(visitor);
				if (recIdCur != null && NumberUtils.isEqualsLong(recId_select, recIdCur)) {
					onDialogNodeReady(dialogRootNode);
				}
				if(nodeObj == null){ //节点为空，则不处理
					return null;
				}
				// getChildAt(0) throws if the agent node has no children.
				DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode)nodeObj.getChildAt(0);
				if(firstChild instanceof KSItem){
					visitorList.setItemTitle((KSItem)firstChild, Messages.dl_visitor_dialoging);
					visitorList.refreshParentItem(((KSItem)firstChild).getParentItem(), (KSItem)firstChild);
				}else if(firstChild instanceof KItem){
					visitorListThree.setItemTitle((KItem)firstChild, Messages.dl_visitor_dialoging);
					visitorListThree.refreshParentItem(((KItem)firstChild).getParentItem(), (KItem)firstChild);
				}
				return null;
			} else {
				DefaultMutableTreeNode diagonNode = null;
				// A robot visitor is placed under the node found by getUserTypeNode. Any other
				// visitor goes under its agent's dialog section.
				if(isUserType(curCsId)){ //机器人访客
					diagonNode = getUserTypeNode(visitor);
					if(diagonNode == null){ //机器人节点为空，则不处理
						return null;
					}
					vHeight = 12;
					dHeight = 12;
				}else{ //客服访客
					if(nodeObj == null){ //节点为空，则不处理
						return null;
					}
					diagonNode = (DefaultMutableTreeNode)nodeObj.getChildAt(0);
				}
				// The index comes from dialogVisitorSort and the shared sort counts, with isSend
				// forwarded. The item is inserted at that position, not appended.
				int index = dialogVisitorSort(diagonNode,getMessageCtrl().getRecId2(),recIdCur,visitorSortCounts,isSend);
				if(diagonNode instanceof KSItem){
					visitorNode = createVisitorItemAt((KSItem)diagonNode,visitor,vHeight,index);
				}else if(diagonNode instanceof KItem){
					visitorNode = createDialogItemAt((KItem)diagonNode,visitor,dHeight,index);
				}
				refreshVisitorNode(diagonNode,visitor,visitorNode,visitorId_msg,recId_select);
				// The cached form is removed and then cached again, so the local cache keeps the
				// latest copy for this recId.
				localMicroIml.removeVisitorInfo(visitor.getBaseRecId());
				localMicroIml.cacheVisitorInfo(visitor);
				frameUtil.addRecentVisitor(visitor);
			}
		} else if(NumberUtils.isEqualsInt(status, 2)) {
			if(nodeObj == null){ //节点为空，则不处理
				return null;			
			}
			TreeNode tnode = nodeObj.getChildAt(1);
			if(tnode instanceof KSItem){
				visitorNode = createVisitorItem((KSItem)tnode,visitor, vHeight);
				refreshVisitorNode((KSItem)tnode,visitor,visitorNode,visitorId_msg,recId_select);
			}else if(tnode instanceof KItem){
				visitorNode= createDialogItem((KItem)tnode,visitor,dHeight);
				refreshVisitorNode((KItem)tnode,visitor,visitorNode,visitorId_msg,recId_select);
			}
		}
		// Null is returned for any status other than 1 or 2, and for the status 1 branch that only
		// retitles.
		return visitorNode;
	}
	
	public KSVItem createVisitorItem(KSItem node ,BaseVisitorInfoForm visitor, int vHeight){
		return null;
	}
	
	public KSVItem createVisitorItemAt(KSItem node ,BaseVisitorInfoForm visitor, int vHeight,int index){
		return null;
	}
	
	public KVItem createDialogItem(KItem node ,BaseVisitorInfoForm visitor, int dHeight){
		return null;
	}
	
	public KVItem createDialogItemAt(KItem node ,BaseVisitorInfoForm visitor, int dHeight,int index){
		return null;
	}

	
	/**
	 * 添加转接中访客超时任务
	 * @param visitor
	 * @param msgType 消息类型
	 */
	protected void addTransferTimeoutTask(BaseVisitorInfoForm visitor,int msgType){
		// Sends one socket message with action type 1 to the receiver string "recId,visitorId".
		// For example, recId 1024 and visitor v9 give "1024,v9". The content is the timeout in
		// seconds.
		if(visitor == null){
			return;
		}
		MySetupDao setupDao = MySetupDao.newInstance();
		boolean isOpen = setupDao.getBooleanConfigValue("a_sw_e"); //是否开启
		int second = setupDao.getIntConfigValue("a_sw_v"); //配置的超时秒数
		PrintInfoUtil.print("系统设置 - 添加转接中的访客超时任务 isOpen:"+isOpen+"  second:"+second);
		// A disabled switch or a non-positive value sends 0. For example, a_sw_e false with a_sw_v
		// 60 sends 0 seconds.
		if(!isOpen || second<=0){
			second = 0;
		}
		try {
			String visitorId = visitor.getBaseRecId() + ","+ visitor.getBaseVisitorId();
			MessageBean msgBean = new MessageBean();
			msgBean.setActionType(1);
			msgBean.setMsgType(msgType);
			BaseCustInfoForm cust = myInfo();
			msgBean.setSenderId(cust.getBaseCustomerId());
			msgBean.setReceiverIds(visitorId);
			msgBean.setCompId(cust.getBaseCompId());
			msgBean.setMsgContent(second);
			MainClient.getInstance().sendMessage(msgBean);
		} catch (Throwable t) {
			PrintInfoUtil.print("添加转接中的访客超时任务",t);
		}
	}
	
	/**
	 * 设置访客item
	 *  1.自己 同事，等待的颜色<br>
	 *  2.消息数<br>
	 * @param visitor 访客信息
	 * @param node 访客item
	 * @param visitorId_msg 未读消息的访客id
	 * @param recId_select 当前选中的recId
	 */
	public synchronized void refreshVisitorDisplay(final BaseVisitorInfoForm visitor,final DefaultMutableTreeNode node,final String visitorId_msg,final Long recId_select){
		// The method only starts fetchVisitorCounts. The callback runs later on the display
		// thread, after this synchronized method has returned.
		if(visitor == null){
			return;
		}
		final Long recId = visitor.getBaseRecId();
		fetchVisitorCounts(recId,new KsCommCommand() {
			public void doException(Throwable t) {}
			public void doCallback(Object obj) {
				try {
					if(visitorStateMap == null){
						visitorStateMap = new ConcurrentHashMap<String,Integer>();
					}
					// Indexes 0, 1 and 2 hold the visitor's message count, leave-message count and
					// robot message count.
					Integer visitorCounts[] = (Integer[])obj;
					int recordCounts = KSUtil.getInt(visitorCounts[0]); //讲话数
					int leaveMessageCounts = KSUtil.getInt(visitorCounts[1]); //留言数
					int robotCounts = KSUtil.getInt(visitorCounts[2]); //机器人讲话数
					final Integer curCsId = visitor.getBaseCurCsId();
					final String visitorId = KSUtil.getString(visitor.getBaseVisitorId());
					final Integer status = visitor.getBaseCurStatus();
					Integer visitState = visitorStateMap.get(visitorId);
					boolean updateState = true;
					// An existing state is only reconsidered while status is 1. State 1 (own) is
					// never replaced.
					if(visitState != null && !NumberUtils.isEqualsInt(status, 1)){
						updateState = false;
					}
					//当前状态为自己，则不更新
					if(updateState && !NumberUtils.isEqualsInt(visitState, 1)){
						boolean isEntry = ResourceInterface.myDao.getBooleanConfigValue("a_vis_en");
						String lastCsId = KSUtil.getString(visitor.getBaseLastCsIds());
						// Both id strings are wrapped in commas so the contains checks match whole
						// ids. For example, with lastCsIds "3,17", my id 7 gives ",7,", which is
						// not found in ",3,17,". My id 17 gives ",17,", which is found, so state 1
						// is stored.
						String curCsId2 = ","+curCsId+",";
						final String customerId = ","+myInfo().getBaseCustomerId()+",";
						if(leaveMessageCounts > 0){
							lastCsId = ","+lastCsId+",";
							if(lastCsId.contains(customerId) || isSelfCustomer(curCsId) || robotCounts > 0){
								visitorStateMap.put(visitorId, 1);
							}else if(lastCsId.contains(curCsId2)){
								visitorStateMap.put(visitorId, 2);
							}
						}else if(KSUtil.isNotEmpty(lastCsId) && isEntry ){
							visitorStateMap.put(visitorId, 4);
						}
					}
					
					String label = localMemoryService.getVisitorLabel(visitor);
					
					// Status 1 and 4 labels get the counts appended; a label "Li" with 5 messages
					// and 2 leave messages becomes "Li (5/2)".
					if(NumberUtils.isEqualsInt(1,status)||NumberUtils.isEqualsInt(4,status)){
						label = label + " ("+recordCounts+ "/" + leaveMessageCounts+")";
					}
					if(node != null){
						final String visitorId_st = visitor.getBaseVisitorId();
						boolean isV = NumberUtils.isEqualsLong(recId_select, recId) || visitorId_st.equals(visitorId_msg);
						// This can return null for an empty visitor id; the style methods then
						// leave the colour unchanged.
						Color color = getVisitorColor(visitorId, curCsId);
						if(node instanceof KSVItem){ //旧版访客item
							KSVItem item = (KSVItem)node;
							item.setLabel(label);
							applyVisitorItemStyle(item, label, color, isV);
						}else if(node instanceof KVItem){
							KVItem item = (KVItem)node;
							item.setText(label);
							applyDialogItemStyle(item, label, color, isV);
						}
					}
				} catch (Throwable t) {
					PrintInfoUtil.print("设置微信访客颜色和对话记录数",t);
				}
			}
		});
		
	}
	
	/**
	 * 应用第三版对话列表项样式。
	 * @param item 对话列表项。
	 * @param text 需要设置的文本。
	 * @param color 需要设置的颜色。
	 * @param highlight 是否高亮显示。
	 */
	private void applyDialogItemStyle(KVItem item, String text, Color color, boolean highlight) {
		// Empty text keeps the current text. A highlighted item sets the list-wide own colour
		// instead of the item's line colour. The item is always refreshed, and errors are only
		// logged.
		try {
			// 设置访客消息数量
			if(KSUtil.isNotEmpty(text)) {
				item.setText(text);
			}
			// 设置消息颜色
			if (color != null) {
				if (highlight) {
					visitorListThree.setOwnColor(color);
				} else {
					item.setLineColor(color);
				}
			}
			visitorListThree.refreshVisitorItem(item);
		} catch (Throwable t) {
			PrintInfoUtil.print("第三版对话列表设置访客消息数和颜色", t);
		}
	}

	/**
	 * 应用旧版对话列表项样式。
	 * @param item 对话列表项。
	 * @param text 需要设置的文本。
	 * @param color 需要设置的颜色。
	 * @param highlight 是否高亮显示。
	 */
	private void applyVisitorItemStyle(KSVItem item, String text, Color color, boolean highlight) {
		// A highlighted item keeps its text colour. In every case stopVisitorTask is called on the
		// item, and errors are only logged.
		try {
			// 设置访客消息数量
			if(KSUtil.isNotEmpty(text)) {
				item.setLabel(text);
			}
			// 设置消息颜色
			if (color != null) {
				if (!highlight) {
					item.setTextColor(color);
				}
			}
			visitorList.stopVisitorTask(item);
		} catch (Throwable t) {
			PrintInfoUtil.print("新版对话列表设置访客消息数和颜色", t);
		}
	}
	
	/**
	 * 获取访客的发言数和机器人的发言数
	 * @param recId
	 * @param callback
	 */
	public synchronized void fetchVisitorCounts(final Long recId,final KsCommCommand callback){
		// Counts are read on the calling thread and handed to the callback on the display thread.
		// If getCustFlags throws, the error is logged and the callback is never called.
		try {
			final Integer[] visitorCounts = localMemoryService.getCustFlags(recId);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					callback.doCallback(visitorCounts);
				}
			});
		}catch (Throwable t) {
			PrintInfoUtil.print(t);
		}
	}
	
	/**
	 * 是否为机器人接待
	 * @param customerId
	 * @return
	 */
	@Override
	public boolean isUserType(Integer customerId){
		// A null id or an agent missing from localMemoryService gives false.
		if(customerId == null){
			return false;
		}
		BaseCustInfoForm cust = localMemoryService.getCustInfoById(customerId);
		if(cust == null){
			return false;
		}
		return isUserType(cust);
	}
	
	/**
	 * 是否为机器人接待
	 * @param cust
	 * @return
	 */
	@Override
	public boolean isUserType(BaseCustInfoForm cust){
		if(cust == null){
			return false;
		}
		boolean flag = false;
		try {
			// Only a user type of 1 marks a robot. Any other value, or an exception while reading
			// it, gives false.
			if(NumberUtils.isEqualsInt(1,cust.getBaseUserType())){
				flag = true;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("是否是机器人接待",e);
		}
		return flag;
	}
	
	/**
	 * 是否属于自己的客服接待
	 * @param customerId
	 * @return
	 */
	public boolean isSelfCustomer(Integer customerId){
		// This is true only when the logged-in id is non-null and equals customerId. A null
		// customerId or a failing myInfo gives false.
		try {
			Integer myCustomerId = myInfo().getBaseCustomerId();
			if(myCustomerId == null || !myCustomerId.equals(customerId)){
				return false;
			}
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * 获取对话颜色
	 * 
	 * @param visitorId
	 * @param curCsId 当前接待id
	 * @return
	 */
	public Color getVisitorColor(String visitorId,Integer curCsId){
		// An empty visitor id gives null. With no recorded state the colour stays black, and state
		// 4 also stays black while a_vis_en is off.
		if(KSUtil.isEmpty(visitorId)){
			return null;
		}
		Color color = swtResources.getColor(R.color_black);
		if(visitorStateMap == null){
			visitorStateMap = new ConcurrentHashMap<String,Integer>();
		}
		Integer visitState = visitorStateMap.get(visitorId);
		boolean isEntry = myDao.getBooleanConfigValue("a_vis_en");
		if(NumberUtils.isEqualsInt(visitState, 1)){
			//自己的访客
			color = ownColor;
		}else if(NumberUtils.isEqualsInt(visitState, 2)){
			color = coColor;
		}else if(NumberUtils.isEqualsInt(visitState, 4) && isEntry ){//等待状态的访客
			// The a_vis_cl value is a hex colour string converted by value16ToRgb. A null or empty
			// setting falls back to getDefaultConfig.
			String newColor = myDao.getStringConfigValue("a_vis_cl");
			if(newColor == null || "".equals(newColor)){
				newColor = getDefaultConfig("a_vis_cl");
			}
			color = swtResources.getColor(SWTResourceManager.value16ToRgb(newColor));
		}
		return color;
	}

	
	/**
	 * 设置客服和机器人节点映射
	 * @param csNodeMap
	 * @param userNodeMap
	 * @param visitorSortCounts
	 */
	public void setNodeMaps(Map<Integer, ? extends DefaultMutableTreeNode> csNodeMap,Map<String, ? extends DefaultMutableTreeNode> userNodeMap,ConcurrentHashMap visitorSortCounts){
		// All three references are kept, not copied, so later changes by the owner of these maps
		// are seen here.
		this.csNodeMap = csNodeMap;
		this.robotNodeMap = userNodeMap;
		this.visitorSortCounts = visitorSortCounts;
	}

	/**
	 * 设置新版对话列表visitorItemMap的值
	 */
	public void setVisitorItemMap(Map<Long, KSVItem> visitorItemMap) {
		this.visitorItemMap = visitorItemMap;
	}

	/**
	 * 设置第三版对话列表dialogItemMap的值
	 */
	public void setDialogItemMap(Map<Long, KVItem> dialogItemMap) {
		this.dialogItemMap = dialogItemMap;
	}
	
	
	/**
	 * 设置新版对话列表
	 */
	public void setVisitorList(KSVisitorList visitorList) {
		this.visitorList = visitorList;
	}

	/**
	 * 设置第三版对话列表
	 */
	public void setVisitorListThree(KSVisitorListThree visitorListThree) {
		this.visitorListThree = visitorListThree;
	}

	/**
	 * Reloads both colours from the current settings. Colours already applied to items stay until
	 * those items are styled again.
	 */
	public void reloadDsnColors(){
		loadOwnColor();
		loadCoColor();
	}
	
	/**
	 * 加载自己的消息颜色
	 */
	private void loadOwnColor() {
		// The custom colour is used only when its switch is on; otherwise the skin default is
		// used.
		if(myDao.getBooleanConfigValue("a_dsn_my_e")){
			String newColor = myDao.getStringConfigValue("a_dsn_my");
			this.ownColor = swtResources.getColor(SWTResourceManager.value16ToRgb(newColor));
		}else{
			this.ownColor = swtResources.getColor(SKINR.dvlisColor_adsnmy);
		}
	}
	
	/**
	 * 加载同事的消息颜色
	 */
	private void loadCoColor(){
		if(myDao.getBooleanConfigValue("a_dsn_co_e")){
			String newColor = myDao.getStringConfigValue("a_dsn_co");
			this.coColor = swtResources.getColor(SWTResourceManager.value16ToRgb(newColor));
		}else{
			this.coColor = swtResources.getColor(SKINR.dvlisColor_adsnco);
		}
	}
	
	/**
	 * 获取访客按时间排序的插入位置
	 * @param dialogRootNode 父节点
	 * @param visitor 访客信息
	 * @return
	 */
	public int getVisitorInsertIndex(DefaultMutableTreeNode dialogRootNode,BaseVisitorInfoForm visitor) {
		// Children are expected newest first. The result is i+1 for the first child i with a later
		// date while child i+1 is earlier or absent. For example, with children at 10:05, 10:00
		// and 09:50 and a visitor at 09:55, the result is 2. A visitor newer than every child, a
		// missing date or an error gives 0.
		if (dialogRootNode == null || visitor == null) {
			return 0;
		}
		try {
			Date curLookTime = getSortDate(visitor);
			if (curLookTime == null) {
				return 0;
			}
			// A child whose sort date is null is skipped rather than compared.
			for (int i = 0; i < dialogRootNode.getChildCount() && dialogRootNode.getChildCount() > 0; i++) {
				Date lookTime = getSortDate(((DefaultMutableTreeNode)dialogRootNode.getChildAt(i)).getUserObject());
				Date lookTime2 = null;
				int j = i + 1;
				if (j < dialogRootNode.getChildCount()) {
					lookTime2 = getSortDate(((DefaultMutableTreeNode)dialogRootNode.getChildAt(j)).getUserObject());
				}
				if (lookTime != null) {
					if (curLookTime.before(lookTime) && (lookTime2 == null || curLookTime.after(lookTime2))) {
						return ++i;
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print(" 取得访客按时间排序的位置", e);
		}
		return 0;
	}

	/**
	 * 得到排序的时间
	 * @param vistor
	 * @return
	 */
	protected Date getSortDate(Object vistor){
		// When getDepartureTime is true, entry time is used; otherwise leave time. A missing leave
		// time becomes now plus the server offset in seconds and is written back to the form, so
		// later comparisons stay stable. For example, an offset of "5" gives now plus 5000 ms. A
		// non-numeric offset throws from parseLong. Objects of any other type give null.
		boolean isEntryTime = myDao.getDepartureTime();
		Date lookTime = null;
		if(vistor instanceof TdVisitorInfoForm){
			TdVisitorInfoForm v = (TdVisitorInfoForm)vistor;
			if(isEntryTime){ //进入时间排序
				lookTime = v.getCurEnterTime();
			}else{
				lookTime = v.getBaseLeaveTime(); //离开时间排序
				if(lookTime == null){
					String diffTime = myDao.getDifferSeconds();
					Date nowDate = new Date(System.currentTimeMillis()+(Long.parseLong(diffTime)*1000));
					v.setBaseLeaveTime(nowDate);
					lookTime = nowDate;
				}
			}
		}else if(vistor instanceof SdkTdVisitorInfoForm){
			SdkTdVisitorInfoForm v = (SdkTdVisitorInfoForm)vistor;
			if(isEntryTime){ //进入时间排序
				lookTime = v.getCurVisitTime();
			}else{
				lookTime = v.getCurEndTime(); //离开时间排序
				if(lookTime == null){
					lookTime = v.getCurStatusTime(); 
				}
				if(lookTime == null){
					String diffTime = myDao.getDifferSeconds();
					Date nowDate = new Date(System.currentTimeMillis()+(Long.parseLong(diffTime)*1000));
					v.setCurEndTime(nowDate);
					lookTime = nowDate;
				}
			}
		}else if(vistor instanceof WxVisitorDialogForm){
			WxVisitorDialogForm v = (WxVisitorDialogForm)vistor;
			if(isEntryTime){
				Long recId = v.getBaseRecId();
				lookTime = localMicroIml.getEnterTime(recId);
				if (lookTime == null) {
					lookTime = v.getCurStatusTime();
				}
			}else{
				lookTime = v.getLastEndDialogTime();
				if(lookTime == null){
					String diffTime = myDao.getDifferSeconds();
					Date nowDate = new Date(System.currentTimeMillis()+(Long.parseLong(diffTime)*1000));
					v.setLastEndDialogTime(nowDate);
					lookTime = nowDate;
				}
			}
		}
		return lookTime;
	}
	
	/***
	 * 按对话排序规则取得对话中访客的排序位置
	 * @param dialogRootNode 接待所在父节点
	 * @param visitorId  需判断的访客recId
	 * @return
	 */
	public int getDialogSortIndex(DefaultMutableTreeNode dialogRootNode,Long visitorId) {
		// The rule comes from a_orrule. An empty rule, TIME, NEWAWAY or any unknown rule gives 0.
		if(dialogRootNode == null){
			return 0;
		}
		try {
			String orRule = myDao.getStringConfigValue("a_orrule");
			if(KSUtil.isEmpty(orRule)){
				return 0;
			}
			if(KSKey.DIALOGUESORTING.TIME.name().equals(orRule)){
				return 0;
			}
			if(KSKey.DIALOGUESORTING.VISITORHASNEWS.name().equals(orRule) || KSKey.DIALOGUESORTING.DIALOGUE.name().equals(orRule) || KSKey.DIALOGUESORTING.NOTOPENDIALOGUE.name().equals(orRule)){
				// Under the message-based rules, a visitor who has sent a message keeps position
				// 0, and one who has not goes after the last child.
				if(DialogList18Ctrl.getInstance().hasSentMessage(visitorId)){
					//原来位置
					return 0;
				}else{
					// 排在最后
					return dialogRootNode.getChildCount();
				}
			}
			if(KSKey.DIALOGUESORTING.NEWAWAY.name().equals(orRule)){
				return 0;
			}
			// CURDIALOGUE returns 1 when a child with this recId already exists and 0 otherwise.
			if(KSKey.DIALOGUESORTING.CURDIALOGUE.name().equals(orRule)){
				if(dialogRootNode.getChildCount() <1){
					return 0;
				}
				for(int i = 0; i < dialogRootNode.getChildCount(); i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)dialogRootNode.getChildAt(i);
					Object obj = node.getUserObject();
					if(obj instanceof BaseVisitorInfoForm){
						Long recId = ((BaseVisitorInfoForm)obj).getBaseRecId();
						if(NumberUtils.isEqualsLong(recId, visitorId)){
							return 1;
						}
					}
				}
				return 0;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("排序对话中的访客",e);
		}
		
		return 0;
	}

	/**
	 * The node is looked up in this order: the robot id parsed to Integer in csNodeMap, then the
	 * robot id as a string in robotNodeMap, then the node of the first cached customer, then the
	 * current agent's node. Null is returned at once when the current agent is not a robot.
	 */
	public DefaultMutableTreeNode getUserTypeNode(BaseVisitorInfoForm visitor){
		String curCsId = visitor.getBaseRobotId();
		if(!isUserType(visitor.getBaseCurCsId())){
			return null;
		}
		DefaultMutableTreeNode parentNode = csNodeMap.get(NumberUtils.object2Integer(curCsId));
		if(parentNode == null){
			parentNode = robotNodeMap.get(curCsId);
		}
		if(parentNode == null){
			// The first cached customer is cast to PcCustomerInfo. When the cache is empty, one
			// robot refresh is requested, guarded by customerLoading.
			List list = localMemoryService.getCustInfos();
			int size = list.size();
			if(size > 0){
				PcCustomerInfo robotCust  = (PcCustomerInfo)list.get(0);
				parentNode = csNodeMap.get(robotCust.getBaseCustomerId());
			}
			if(!customerLoading && size < 1){
				customerLoading = true;
				SocketCtrl.getInstance().refreshCompanyRobots(new KsCommCommand() {
					public void doException(Throwable t) {}
					public void doCallback(Object obj) {
						customerLoading = false;
					}
				});
			}
		}
		if(parentNode == null){
			parentNode = csNodeMap.get(visitor.getBaseCurCsId());
		}
		return parentNode;
	}
	
	/**
	 * 接待的对话节点就绪，子类可去覆写此方法
	 * @param node 对话节点
	 */
	public void onDialogNodeReady(DefaultMutableTreeNode node){
	}
	
	
	public void insertNodeDelayed(final DefaultMutableTreeNode node,final int index){
		// An index below 1 is ignored, so nothing can be inserted at position 0 this way.
		if(index < 1){
			return;
		}
		// The insert runs 500 ms later on the display thread. The index must not exceed
		// dialogRootNode's child count at that moment, or insert throws.
		// DefaultMutableTreeNode.insert also detaches the node from any previous parent first.
		Display.getDefault().timerExec(500,new Runnable() {
			public void run() {
				dialogRootNode.insert(node, index);
			}
		});
	}

	public MessageCtrl getMessageCtrl() {
		// The controller is fetched from MainCtrl on first use and cached.
		if(messageCtrl == null){
			messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		}
		return messageCtrl;
	}

	
}
