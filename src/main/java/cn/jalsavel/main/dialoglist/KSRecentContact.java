package cn.jalsavel.main.dialoglist;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.constant.PcConstant.RECENTKEY;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.controller.KSSDKListCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalRecentContactImpl;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.widgets.CSashForm;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.main.dialoglist.KTree.KLastItem;
import cn.jalsavel.main.dialoglist.KTree.KSRecentContactTree;
import cn.jalsavel.main.dialoglist.KTree.KTree;
import cn.jalsavel.main.dialoglist.VTree.KTreeConstant;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class KSRecentContact extends KSRecentContactTree {

	private KSDialogList dialogList;
	private DialogListCtrl dialogListCtrl;
	
	private KSMicroListCtrl microListCtrl;
	private KItem dialogingItem;
	private KItem leaveItem;
	private KSSDKListCtrl sdkListCtrl;

	//左边 最近联系人
	protected ConcurrentHashMap<Long, KLastItem> lastItems = new ConcurrentHashMap<Long, KLastItem>();
	private ConcurrentHashMap<Long, Integer> unreadCounts = new ConcurrentHashMap<Long, Integer>();
	//表示 上一次 选择的 recid
	private Long lastSelectedRecId = null;
	
	private ISchedulingRule schedulingRule = new ISchedulingRule() {
		@Override
		public boolean contains(ISchedulingRule rule) {
			return this.equals(rule);
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			return this.equals(rule);
		}
	};
	
	public KSRecentContact(KSDialogList dialogList, Composite parent, int style,DialogListCtrl dialogListCtrl) {
		super(parent, SWT.V_SCROLL);
		this.dialogList = dialogList;
		this.dialogListCtrl = dialogListCtrl;
		this.microListCtrl = new KSMicroListCtrl();
		this.sdkListCtrl = new KSSDKListCtrl();
		if(this.timer == null){
			this.timer = KSUtil.getVisitorTime();
		}
	}
	
	private KItem createGroupItem(KTree tree, String text) {
		KItem item = new KItem(tree, Integer.valueOf(0));
		item.setItemHeight(this.defaultItemHeight);
		item.setImage(swtResources.getImage(R.ktree_iconight));
		item.setForeground(this.colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue()));
		item.setText(text);
		return item;
	}

	//KSRecentContact  访客树
	public void initVisitors(final List<BaseVisitorInfoForm> trList, final List<BaseVisitorInfoForm> lastList, final Class fromCls) {
		KSIssueLogUtil.getInstance().print("KSRecentContact 刷新对话记录");
		MainCtrl.getInstance().getMainShell();
		new Job("KSRecentContact -initVisitors ") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					//清除item
					KSRecentContact.this.clearItems();
					lastItems.clear();
					//在线访客
					dialogingItem = createGroupItem(KSRecentContact.this, Messages.dl_visitor_dialoging);
					dialogingItem.setSelected(true);
					dialogingItem.setImage(ResourceInterface.swtResources.getImage(ResourceInterface.R.ktree_iconDown));
					//最近联系人
					leaveItem = createGroupItem(KSRecentContact.this, Messages.dl_visitor_leave);
					// 按 visitorId 合并去重
					LinkedList<BaseVisitorInfoForm> visitors = mergeVisitorLists(lastList, trList);
					//最近联系人的过滤配置
					String status = ResourceInterface.myDao.getStringConfigValue(PcConstant.RECENTSTATUS);
					//本地保存的最近联系人
					List<BaseVisitorInfoForm> records = LocalRecentContactImpl.getInstance().listRecentContacts(visitors, status);
					//初始化 数据显示
					if((visitors == null || visitors.size() < 1) && (records == null || records.size() < 1) ){
						//刷新界面(设置选中当前的访客)
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								showSelectedVisitor(null);
								updateScroll();
								redraw();
							}
						});
						return Status.OK_STATUS;
					}
					int lastNum = 0;
					for(BaseVisitorInfoForm vt : visitors){
						boolean isFilter = matchesRecentFilter(vt,status);
						//最近联系人  过滤规则
						if(isFilter){
							continue;
						}
						lastNum ++;
						addVisitorItem(vt);
					}
					if(records != null){
						List<String> recent = StringUtils.stringToList(status, ",");
						for (BaseVisitorInfoForm visitor : records) {
							//微信过滤规则
							if( recent.contains(RECENTKEY.WEIXIN_EXCEED48.name()) || recent.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
								if(allowsWxVisit(visitor,status)){
									continue;
								}
							}
							//接待中的访客只显示监控客服的
							if(NumberUtils.isEqualsInt(visitor.getBaseCurStatus(), 1)){
								if(!isMonitoredCustomer(visitor.getBaseCurCsId())){
									continue;
								}
							}
							//根据配置过滤
							boolean mFalg = matchesRecentFilter(visitor,status);
							if(mFalg){
								continue;
							}
							lastNum ++;
							addVisitorItem(visitor);
						}
					}
					PrintInfoUtil.print( " last num:"+lastNum);
					//最近联系人，刷新界面
					Display.getDefault().asyncExec(new Runnable(){
						@Override  
						public void run() {
							KLastItem lastItem = null;
							if(lastRecId != null){
								lastItem = lastItems.get(lastRecId);
							}
							//找到对应 联系人item 则选中
							if(lastItem != null){
								onItemSelected(lastItem);
							}else{
								//设置选中的访客
								showSelectedVisitor(null);
								updateScroll();
								redraw();
							}
						}
					});
					refreshLastWord();
				} catch (Exception e) {
					 PrintInfoUtil.print("初始化 最近联系 2016 ",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				updateScroll();
				redraw();
			}
		});
	}
	
	public void refreshLastWord() {
		if(lastItems.size() < 1){
			return;
		}
		//最近联系人列表初始化为空，直接退出
		if( dialogingItem == null){
			return;
		}
		new Job("refreshLastWord") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if(dialogingItem != null){
						for(int i = 0; i < dialogingItem.getChildCount() && dialogingItem.getChildCount() > 0; i++){
							final KItem child = (KItem) dialogingItem.getChildAt(i);
							Object data = child.getUserObject();
							if(data instanceof BaseVisitorInfoForm){
								BaseVisitorInfoForm vt = (BaseVisitorInfoForm) data;
								BaseVisitorInfoForm memoryVt = dialogListCtrl.memoryService.getBaseVisitorInfo(vt.getBaseRecId(),false);
								Integer cusId = memoryVt.getBaseCurCsId();
								if(NumberUtils.isEmpty(cusId)){
									try {
										if (dialogingItem.isNodeChild(dialogingItem)) {
											dialogingItem.removeItem(child);
										}
										removeVisitorItemById(memoryVt.getBaseVisitorId(), true);
										child.setSortIndex(0);
										if(child instanceof KLastItem){
											KLastItem lItem = (KLastItem) child;
											stopWaitTimer(lItem);
											lastItems.put(memoryVt.getBaseRecId(), lItem);
										}
										child.setUserObject(vt);
										leaveItem.addChildItem(child, 0);
									} catch (Exception e) {
										PrintInfoUtil.print("refreshLastWord 2023",e);
									}	
								}
							}
						}
					}
					KSVerShell shell = MainCtrl.getInstance().getMainShell();
					for(Map.Entry<Long, KLastItem> ech : lastItems.entrySet()){
						KLastItem lastItem = ech.getValue();
						BaseVisitorInfoForm form = (BaseVisitorInfoForm) lastItem.getUserObject();
						fillLastRecord(shell, lastItem, form, false);
					}
				} catch (Exception e) {
					PrintInfoUtil.print("刷新 最后一条消息和时间 2023 ",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}

	/**
	 * 合并访客列表
	 * trList 直接加入的访客
	 * lastList 有跟进客服且受监控的访客，去重后放到最前面
	 * **/
	private LinkedList<BaseVisitorInfoForm> mergeVisitorLists(List<BaseVisitorInfoForm> trList, List<BaseVisitorInfoForm> lastList) {
		LinkedList<BaseVisitorInfoForm> mergeVts = new LinkedList<BaseVisitorInfoForm>();
		try {
			if(trList != null){
				mergeVts.addAll(trList);
			}
			if(lastList != null){
				for(BaseVisitorInfoForm vt : lastList){
					Integer curCsId = vt.getBaseCurCsId();
					Integer curStatus = vt.getBaseCurStatus();
					PrintInfoUtil.print("最近联系访客列表 - 添加访客 isMyVisitor:"+matchesMonitoring(vt.getBaseLastCsIds(),curCsId,dialogListCtrl.currentCustomerId())+"  curStatus:"+curStatus);
					if(!NumberUtils.isEmpty(curCsId) && isMonitoredCustomer(curCsId)){
						Iterator<BaseVisitorInfoForm> it = mergeVts.iterator();
						while(it.hasNext()){
							BaseVisitorInfoForm v = it.next();
							if(v.getBaseVisitorId().equals(vt.getBaseVisitorId())){
								it.remove();
							}
						}
						mergeVts.add(0, vt);
					}
				}
			}
			if(mergeVts != null && mergeVts.size() > 0){
				for(BaseVisitorInfoForm visitor : mergeVts){
					BaseVisitorInfoForm vt1 = dialogListCtrl.memoryService.getBaseVisitorInfo(visitor.getBaseRecId(),false);
					if(vt1 != null){
						visitor.setBaseCurStatus(vt1.getBaseCurStatus());
						visitor.setBaseCurCsId(vt1.getBaseCurCsId());
					}else{
						visitor.setBaseCurStatus(6);
						visitor.setBaseCurCsId(null);
					}
				}
			}
			
			//状态相同时按状态时间倒序排列
			Collections.sort(mergeVts, new Comparator<BaseVisitorInfoForm>() {
				@Override
				@SuppressWarnings("boxing")
				public int compare(BaseVisitorInfoForm lh, BaseVisitorInfoForm rh) {
					int leftCurStatus = NumberUtils.defaultValue(lh.getBaseCurStatus(), 6);
					if (!isMyCs(lh.getBaseCurCsId())) {
						leftCurStatus = 6;
					}
					int rightCurStatus = NumberUtils.defaultValue(rh.getBaseCurStatus(), 6);
					if (!isMyCs(rh.getBaseCurCsId())) {
						rightCurStatus = 6;
					}
					if (leftCurStatus == rightCurStatus) {
						Date leftLastTime = lh.getBaseStatusTime();
						Date rightLastTime = rh.getBaseStatusTime();
						if (leftLastTime == null || rightLastTime == null) {
							return 0;
						}
						return NumberUtils.object2int(rightLastTime.getTime()-leftLastTime.getTime()) ;
					} else {
						return 0;
					}
				}
			});
		} catch (Exception e) {
			 PrintInfoUtil.print(" 最近联系人 判断访客状态   ",e);
		}
		return mergeVts;
	}


	/**
	 * 根据配置参数决定 最近联系人 过滤什么数据
	 * @param status  过滤配置
	 * @return 是否过滤 true 过滤  false  不过滤默认显示
	 */
	public boolean matchesRecentFilter(BaseVisitorInfoForm vt, String status) {
		if(vt == null){
			return false;
		}
		if(KSUtil.isEmpty(status)){
			return false;
		}
		if (RECENTKEY.ALL.name().equals(status)) {
			return false;
		}
		try {
			Long recId = vt.getBaseRecId();
			Integer[] sendCounts = microListCtrl.localMemoryService.getCustFlags(recId);
			List<String> recentStatus = StringUtils.stringToList(status, ",");
			if(recentStatus.size() < 1){
				return false;
			}
			Integer visitorSendNum = null;
			String joinCsIds = "";
			Integer curCsId = null;
			//WEB 访客
			if(vt instanceof TdVisitorInfoForm){
				TdVisitorInfoForm webForm = (TdVisitorInfoForm) vt;
				visitorSendNum  = webForm.getVisitorSendNum();
				//一个访客，多个加入客服
				joinCsIds = "§"+KSUtil.getString(webForm.getJoinCsIds());
				curCsId = webForm.getCurCsId();
			}else if(vt instanceof WxVisitorDialogForm){
				WxVisitorDialogForm wxForm = (WxVisitorDialogForm) vt;
				visitorSendNum  = wxForm.getVisitorSendNum();
				//一个访客，多个加入客服
				joinCsIds = "§"+KSUtil.getString(wxForm.getJoinCsIds());
				curCsId = wxForm.getCurCusId();
			}else if(vt instanceof SdkTdVisitorInfoForm){
				SdkTdVisitorInfoForm sdkForm = (SdkTdVisitorInfoForm) vt;
				visitorSendNum  = sdkForm.getVisitorSendNum();
				//一个访客，多个加入客服
				joinCsIds = "§"+KSUtil.getString(sdkForm.getJoinCsIds());
				curCsId = sdkForm.getCurCsId();
			}
			if((visitorSendNum == null || visitorSendNum.intValue() < 1) && sendCounts != null){
				visitorSendNum = sendCounts[1];
			}
			Integer curVisitorCusId = microListCtrl.myInfo().getBaseCustomerId();//当前客服 id
			boolean isFilter = false;
			//包含微信过滤条件时，按微信规则过滤
			if(recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name()) || recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
				return allowsWxVisit(vt,status);
			}else{
				switch (recentStatus.size()) {
					case 1 :
						//显示没有参与的访客
						if (recentStatus.contains(RECENTKEY.VISITRNUM.name())) {
							return hasNoVisitNum(visitorSendNum);
						}//显示有参与的访客
						else if (recentStatus.contains(RECENTKEY.VISITRNONUM.name())) {
							return hasVisitNum(visitorSendNum);
						}
						//只显示自己的访客
						else if (recentStatus.contains(RECENTKEY.ONESELF.name())) {
							return matchesOneself(joinCsIds,
									curCsId, curVisitorCusId);
						}
						//显示我关注的客服的访客
						else if (recentStatus.contains(RECENTKEY.MONITORING.name())) {
							return matchesMonitoring(joinCsIds,
									curCsId, curVisitorCusId);
						}
						break;
					case 2 :
						//同时显示  自己的访客和我关注的客服的访客
						if (recentStatus.contains(RECENTKEY.ONESELF.name()) && recentStatus.contains(RECENTKEY.MONITORING.name())) {
							isFilter = matchesOneself(joinCsIds,
									curCsId, curVisitorCusId) && matchesMonitoring(joinCsIds,
									curCsId, curVisitorCusId);
							if(isFilter){
								return true;
							}
							else{
								return false;
							}
						}
						//同时显示  自己的访客和没有参与的访客
						else if (recentStatus.contains(RECENTKEY.ONESELF.name())
								&& recentStatus.contains(RECENTKEY.VISITRNUM.name())) {
							boolean isMath = matchesOneself(joinCsIds,
									curCsId, curVisitorCusId);
							isFilter = isMath || hasNoVisitNum(visitorSendNum);
							if(isFilter){
								return true;
							}
							else{
								return false;
							}
						}
						//同时显示  自己的访客和有参与的访客
						else if (recentStatus.contains(RECENTKEY.ONESELF.name())
								&& recentStatus.contains(RECENTKEY.VISITRNONUM.name())) {
							boolean isMath = matchesOneself(joinCsIds,
									curCsId, curVisitorCusId);
							isFilter = isMath || hasVisitNum(visitorSendNum);
							if(isFilter){
								return true;
							}
							else{
								return false;
							}
						}
						//同时显示  我关注的客服和没有参与的访客
						else if (recentStatus.contains(RECENTKEY.MONITORING.name())
								&& recentStatus.contains(RECENTKEY.VISITRNUM.name())) {
							boolean isMath = matchesMonitoring(joinCsIds,
									curCsId, curVisitorCusId);
							isFilter = isMath || hasNoVisitNum(visitorSendNum);
							if(isFilter){
								return true;
							}
							else{
								return false;
							}
						}
						//同时显示  我关注的客服和有参与的访客
						else if (recentStatus.contains(RECENTKEY.MONITORING.name())
								&& recentStatus.contains(RECENTKEY.VISITRNONUM.name())) {
							boolean isMath = matchesMonitoring(joinCsIds,
									curCsId, curVisitorCusId);
							isFilter = isMath || hasVisitNum(visitorSendNum);
							if(isFilter){
								return true;
							}
							else{
								return false;
							}
						}
						break;
					case 3 :
						boolean isMath = false;
						//自己的访客 + 没有参与的访客 + 我关注的客服
						if (recentStatus.contains(RECENTKEY.ONESELF.name())
								&& recentStatus.contains(RECENTKEY.MONITORING.name())
								&& recentStatus.contains(RECENTKEY.VISITRNUM.name())) {
							isMath = matchesOneself(joinCsIds,
									curCsId, curVisitorCusId);
							isFilter = isMath || hasNoVisitNum(visitorSendNum);
							isMath = matchesMonitoring(joinCsIds,
									curCsId, curVisitorCusId);
							isFilter = isFilter && (isMath || hasNoVisitNum(visitorSendNum));
							if(isFilter){
								return true;
							}
							else{
								return false;
							}
						}
						//自己的访客 + 有参与的访客 + 我关注的客服
						else if (recentStatus.contains(RECENTKEY.ONESELF.name())
								&& recentStatus.contains(RECENTKEY.MONITORING.name())
								&& recentStatus.contains(RECENTKEY.VISITRNONUM.name())) {
							isMath = matchesOneself(joinCsIds,
									curCsId, curVisitorCusId);
							isFilter = isMath || hasVisitNum(visitorSendNum);
							isMath = matchesMonitoring(joinCsIds,
									curCsId, curVisitorCusId);
							isFilter = isFilter && (isMath || hasVisitNum(visitorSendNum));
							if(isFilter){
								return true;
							}
							else{
								return false;
							}
						}
						break;
					default:
						//显示全部
						return false;
				}
			}
		} catch (Exception e) {
			 PrintInfoUtil.print("判断访客是怎么显示的",e);
		}
		return false;
	}
	//没有参与的过滤
	private boolean hasNoVisitNum(Integer visitorSendNum) {
		if(visitorSendNum == null){
			return true;
		}
		if(visitorSendNum < 1){
			return true;
		}
		return false;
	}
	//有参与的过滤
	private boolean hasVisitNum(Integer visitorSendNum) {
		if(visitorSendNum == null){
			return false;
		}
		if(visitorSendNum < 1){
			return false;
		}
		return true;
	}
	
	/**
	 * 判断 我关注的客服 
	 * @param joinCsIds
	 * @param curCsId
	 * @param curVisitorCusId
	 * @return 
	 * boolean  
	 */
	private boolean matchesMonitoring(String joinCsIds, Integer curCsId,
			Integer curVisitorCusId) {
		//判断进线客服 !="" 且不包含当前客服
		if (KSUtil.isNotEmpty(joinCsIds)
				&& !joinCsIds.contains("§" + curVisitorCusId)
				&& !isMyCs(curCsId)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断 只显示自己
	 * @param joinCsIds
	 * @param curCsId
	 * @param curVisitorCusId
	 * @return 
	 * boolean  
	 */
	private boolean matchesOneself(String joinCsIds, Integer curCsId,
			Integer curVisitorCusId) {
		if (KSUtil.isEmpty(joinCsIds)) {
			joinCsIds = "";
		}
		//不等于当前客服 且不包含当前客服 
		if (!isMyCs(curCsId) && !joinCsIds.contains("§" + curVisitorCusId)) {
			return true;
		}
		return false;
	}
	
	/** 添加访客到最近联系人
	 * 
	 * @param visitor
	 */
	private void addVisitorItem(BaseVisitorInfoForm visitor) {
		Long recId = visitor.getBaseRecId();
		KLastItem lastItem = lastItems.get(recId);
		if(lastItem != null && (rootNode.isNodeChild(lastItem) || dialogingItem.isNodeChild(lastItem) || leaveItem.isNodeChild(lastItem))){
			updateLastWord(visitor,lastItem);
			return;
		}
		String visitorTitle = dialogListCtrl.memoryService.getVisitorLabel(visitor);
		boolean checkVisitor = NumberUtils.isEqualsInt(visitor.getBaseCurStatus(), 1);
		KLastItem newItem = createLastItem(checkVisitor ? dialogingItem : leaveItem, visitorTitle, visitor);
		if(newItem == null){
			return;
		}
		lastItems.put(recId,newItem);
		//设置访客 的最后时间
		setLastTime(newItem,visitor,null);
		this.updateGroupCount(dialogingItem, Messages.dl_visitor_dialoging);
		this.updateGroupCount(leaveItem, Messages.dl_visitor_leave);
	}
	
	private void updateLastWord(BaseVisitorInfoForm vt, KLastItem lastItem) {
		try {
			if(vt == null || lastItem == null){
				return;
			}
			BaseVisitorInfoForm oldVt = (BaseVisitorInfoForm) lastItem.getUserObject();
			if(KSUtil.isEmpty(oldVt.getBaseLastWord()) && KSUtil.isNotEmpty(vt.getBaseLastWord())){
				oldVt.setBaseLastWord(vt.getBaseLastWord());//显示访客最后一句话
				if(oldVt instanceof TdVisitorInfoForm){
					((TdVisitorInfoForm) oldVt).setLeaveTime(((TdVisitorInfoForm) vt).getLeaveTime());
				}else if(oldVt instanceof WxVisitorDialogForm){
					((WxVisitorDialogForm) oldVt).setLastEndDialogTime(((WxVisitorDialogForm) vt).getLastEndDialogTime());
				}else if(oldVt instanceof SdkTdVisitorInfoForm){
					((SdkTdVisitorInfoForm) oldVt).setCurEndTime(((SdkTdVisitorInfoForm) vt).getCurEndTime());
				}
				setLastTime(lastItem, vt, null);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("调转离开说访客的最后访问时间和最后说的话", e);
		}
	}

	private void removeVisitorNode(String dpId,Long recId) {
		try {
			DefaultMutableTreeNode tree = this.getRoot();
			if(recId != null){
				KLastItem item = lastItems.get(recId);
				if(item != null && tree.isNodeChild(item)){
					tree.remove(item);
					this.lastItems.remove(recId);
					item = null;
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("删除添加和更新 访客时Id",e);
		}
	}
	
	private void onVisitorLeave(BaseVisitorInfoForm visitor){
	}
	
	/** 更新访客即（访客信息、跟进客户等）
	 * 
	 * @param recIdParam
	 * @param oldStatus
	 * @param pageCls
	 */
	public void updateVisitorItem(final Long[] recIdParam, final Integer[] oldStatus, final Class pageCls) {
		if(recIdParam == null){
			return;
		}
		Job job = new Job("updateVisitorItem"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					lastSelectedRecId = lastRecId;
					KLastItem lastItem = null;
					//最新访客的recId 字段
					Long recId = recIdParam[0];
					if(recId == null){
						return Status.OK_STATUS;
					}
					//旧的访客Id 字段
					Long oldRecId = recIdParam[1];
					//最新的访客信息
					TdVisitorInfoForm visitor = dialogListCtrl.getVisitorForm(recId);
					if(visitor == null){
						return Status.OK_STATUS;
					}
					Set<Long> blRecIds = microListCtrl.localMemoryService.getVisitorIds();
					if(blRecIds != null && (blRecIds.contains(visitor.getBaseRecId()) || blRecIds.contains(oldRecId))){
						return Status.OK_STATUS;
					}
					//不等于空
					if(oldRecId != null && oldRecId.longValue() > 0){
						//根据原先访客的recId 找到 对应的访客树的 数据
						lastItem = lastItems.get(oldRecId);
						//修改前的recId是选中的，则会话窗口还是会选中当前访客的会话
						if(oldRecId.equals(lastRecId)){
							lastSelectedRecId = recId;
						}
						if(lastItem != null){
							//如果树中存在最近联系人用旧的item
							lastItems.remove(oldRecId);
						}
					}

					lastRecId = lastSelectedRecId;
					Integer curCsId = visitor.getCurCsId();
					Integer curStatus= visitor.getCurStatus();
					String visitorId = visitor.getVisitorId();
					//根据 recId 获取 访客树的 item
					if(lastItem == null){
						lastItem = lastItems.get(recId);
						if(lastItem == null){
							//根据Id 获取访客
							lastItem = findLastItem(visitorId);
						}
					}
					//从树和缓存中删除该访客
					KLastItem zTreeItem = (KLastItem) removeVisitorItemById(visitorId, false);
					//找到 zTreeItem 复值
					if(zTreeItem != null){
						lastItem = zTreeItem;
					}
					String status = ResourceInterface.myDao.getStringConfigValue(PcConstant.RECENTSTATUS);
					//是否过滤 访客
					boolean isFilter = matchesRecentFilter(visitor,status);
					//是否监控的客服且不过滤
					boolean isMyCustomer = isMonitoredCustomer(curCsId);
					if(isMyCustomer && !isFilter){
						isMyCustomer = true;
					}else{
						isMyCustomer = false;
					}
					if(lastItem == null){
						//接待中的访客，在树上新添。
						if(NumberUtils.isEqualsInt(curStatus, 1) && isMyCustomer){
							String vTitle = dialogListCtrl.memoryService.getVisitorLabel(visitor);
							lastItem = createLastItemWithIndex(dialogingItem, vTitle, visitor, 0);
							if(lastItem != null){
								dialogingItem.insertItem(lastItem, 0);
								lastItems.put(recId, lastItem);
							}
						}
					}else{
						if(oldStatus != null && !NumberUtils.isEqualsInt(oldStatus[0], 1) && !NumberUtils.isEqualsInt(curStatus, 2)
								&& curCsId != null && !isMyCustomer){
							return Status.OK_STATUS;
						}
						String vTitle = dialogListCtrl.memoryService.getVisitorLabel(visitor);
						int sortIndex = -1;
						KItem groupItem = null;
						if(NumberUtils.isEqualsInt(curStatus, 1) ||  (NumberUtils.isEqualsInt(curStatus, 2) && !isFilter)){
							sortIndex = 0;
							groupItem = dialogingItem;
						}else if(!isFilter){
							sortIndex = 0;
							onVisitorLeave(visitor);
							groupItem = leaveItem;
						}
						lastItems.remove(recId);
						try {
							//移除树item
							if (dialogingItem.isNodeChild(lastItem)) {
								dialogingItem.removeItem(lastItem);
							}
							if (leaveItem.isNodeChild(lastItem)) {
								leaveItem.removeItem(lastItem);
							}
						} catch (Exception e) {
							PrintInfoUtil.print("最近联系人删除访客出错", e);
							try {
								if (dialogingItem.isNodeChild(lastItem)) {
									dialogingItem.removeItem(lastItem);
								}
								if (leaveItem.isNodeChild(lastItem)) {
									leaveItem.removeItem(lastItem);
								}
							} catch (Exception e1) {

							}
						}
						if(groupItem != null){
							lastItem = createLastItemWithIndex(groupItem, vTitle, visitor, sortIndex);
							if(lastItem != null){
								getLastRecordStr(lastItem, visitor);
								lastItems.put(recId,lastItem);
							}
						}
					}
					updateGroupCount(dialogingItem, Messages.dl_visitor_dialoging);
					updateGroupCount(leaveItem, Messages.dl_visitor_leave);
					//当前客服加入到加入客服列表
					if (isMyCs(curCsId)) {
						String joinCsIds = visitor.getJoinCsIds();
						if (KSUtil.isNotEmpty(joinCsIds)) {
							joinCsIds = joinCsIds + "§" + curCsId;
						} else {
							joinCsIds = "" + curCsId;
						}
						visitor.setJoinCsIds(joinCsIds);
					}
					if(KSRecentContact.class.equals(pageCls)){
						final KLastItem item = lastItem;
						//最近联系人，刷新界面
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								try {
									if(lastSelectedRecId != null && lastSelectedRecId.equals(recId) && item != null){
										//最近联系列表跳转到此条
										pendingItem = item;
										getDisplay().timerExec(-1, getSelectTask());
										getDisplay().timerExec(100, getSelectTask());
									}else{
										updateScroll();
										redraw();
									}
								} catch (Exception e) {
									PrintInfoUtil.print("最近联系人更新访客树项 ", e);
								}
							}
						});
					}
				} catch (Exception e) {
					PrintInfoUtil.print("最近联系 2016 ",e);
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(schedulingRule);
		job.schedule();
		
	}
	
	private boolean isMonitoredCustomer(Integer cusId){
		try {
			if(isMyCs(cusId)){
				return true;
			}
			List<BaseCustInfoForm> cusForms = LocalSourceCtrl.getInstance().getMemoryService().getCustomerList();
			if(cusForms != null && cusForms.size() > 0){
				for(BaseCustInfoForm cusForm : cusForms){
					if(NumberUtils.isEqualsInt(cusForm.getBaseCustomerId(), cusId)){
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("判断监控客服是否显示",e);
		}
		return true;
	}

	/**
	 * 调转访客等待状态
	 * @param visitor
	 * @param pageCls
	 */
	public void modifyVisitorStatus(final BaseVisitorInfoForm visitor,final Class pageCls) {
		if(visitor == null){
			return;
		}
		new Job("modilfyVistitorStatus"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String visitorId = visitor.getBaseVisitorId();
					Long recId = visitor.getBaseRecId();
					Integer curCsId = visitor.getBaseCurCsId();
					Integer status = visitor.getBaseCurStatus();
					String visitorTitle = visitor.getBaseVisitorName();
					PrintInfoUtil.print(" "+ " 33 "+" modilfyVistitorStatus  curCsId: "+visitor.getBaseCurCsId()+" recid: "+visitor.getBaseRecId()+"  curStatus : "+visitor.getBaseCurStatus());
					KLastItem lastItem = null;
					KLastItem lastItem1 = lastItems.get(recId);
					//遍历树，按访客id查找
					KLastItem lastItem2 = (KLastItem) findItemByVisitorId(visitorId);
					if(lastItem1 != null){
						lastItem = lastItem1;
					}else{
						lastItem = lastItem2;
					}
					String message = "";
					if(lastItem2 != null){
						message = lastItem2.getMessage();
					}
					if(lastItem != null && lastItem.getUserObject() instanceof BaseVisitorInfoForm){
						BaseVisitorInfoForm vt = (BaseVisitorInfoForm) lastItem.getUserObject();
						PrintInfoUtil.print(" "+ " 44 "+" modilfyVistitorStatus  curCsId: "+visitor.getBaseCurCsId()+" recid: "+visitor.getBaseRecId()+"  curStatus : "+visitor.getBaseCurStatus());
						//离开
						if(!NumberUtils.isEqualsInt(status, 1)){
							if (dialogingItem.isNodeChild(dialogingItem)) {
								dialogingItem.removeItem(lastItem);
							}
							removeVisitorItemById(visitorId, true);
							lastItem.setSortIndex(0);
							if(lastItem instanceof KLastItem){
								KLastItem lItem = (KLastItem) lastItem;
								stopWaitTimer(lItem);
								lastItems.put(recId, lItem);
							}
							lastItem.setUserObject(visitor);
							leaveItem.addChildItem(lastItem, 0);
							return Status.OK_STATUS;
						}
					}
					PrintInfoUtil.print(" "+ " 55 "+" modilfyVistitorStatus  curCsId: "+visitor.getBaseCurCsId()+" recid: "+visitor.getBaseRecId()+"  curStatus : "+visitor.getBaseCurStatus());
					removeVisitorItemById(visitorId, true);
					KItem groupItem = null;
					int sortIndex = 0;
					//监控的客服 且 接待中或等待中
					if(isMonitoredCustomer(curCsId) && (NumberUtils.isEqualsInt(status, 1) || NumberUtils.isEqualsInt(status, 2))){
						sortIndex = 0;
						groupItem = dialogingItem;
					}else{
						if(lastItem == null){
							return Status.OK_STATUS;
						}
						sortIndex = 0;
						//更新系统缓存中当前访客
						ResourceInterface.frameUtil.addRecentVisitor(visitor);
						onVisitorLeave(visitor);
						groupItem = leaveItem;
					}
					KLastItem newItem = createLastItemWithIndex(groupItem, visitorTitle, visitor, sortIndex);
					if(newItem != null){
						getLastRecordStr(newItem, visitor);
						lastItems.put(recId,newItem);
						if(KSUtil.isNotEmpty(message)){
							newItem.setMessage(message);
						}
					}
					//找到 当前选中的 访客
					BaseVisitorInfoForm selForm = getSelectedForm();
					String selDpId = "";
					Long  selRecId= null;
					if(selForm != null){
						selDpId = selForm.getBaseVisitorId();
						selRecId = selForm.getBaseRecId();
					}
					// 刷新 右侧
					if(!KSRecentContact.class.equals(pageCls)){
						return Status.OK_STATUS;
					}
					//当前选中的访客则重新选中
					if (NumberUtils.isEqualsLong(selRecId, recId) || visitorId.equals(selDpId) ) {
						final KLastItem item = newItem;
						//最近联系人，刷新界面
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								onItemSelected(item);
							}
						});
					}
					//最近联系人，刷新界面
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							updateScroll();
							redraw();
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print("更新微信访客的状态访客树项",e);
				}finally{
					updateGroupCount(dialogingItem, Messages.dl_visitor_dialoging);
					updateGroupCount(leaveItem, Messages.dl_visitor_leave);
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	private void updateGroupCount(KItem groupItem, String groupText){
		if(groupItem == null){
			return;
		}
		int childCount = groupItem.getChildCount();
		String text = groupText + KSUtil.getPromptingString(Messages.dl_visitor_count, String.valueOf(childCount));
		groupItem.setText(text);
	}

	private KItem findItemByVisitorId(String visitorId) {
		return findItemInTree(visitorId,rootNode);
	}

	private KItem findItemInTree(String visitorId,DefaultMutableTreeNode parent) {
		KItem selItem = null;
		try {
			List<KItem> removeLt = new ArrayList<KItem>();
			for(int i = 0; i < parent.getChildCount() && parent.getChildCount() > 0; i++) {
				KItem item = (KItem) parent.getChildAt(i);
				if(item instanceof KLastItem){
					KLastItem lastItem = (KLastItem) item;
					String dp_id = ((BaseVisitorInfoForm) lastItem.getUserObject()).getBaseVisitorId();
					if(visitorId.equals(dp_id)) {
						if(selItem == null){
							selItem = lastItem;
						}else{
							removeLt.add(lastItem);
						}
					}
				}else{
					selItem = findItemInTree(visitorId,item);
				}
			}
			//删除重复的访客节点
			if(removeLt != null && removeLt.size() > 0){
				for(KItem item : removeLt){
					try {
						parent.remove(item);
					} catch (Exception e) {
						
					}
				}
				removeLt.clear();
			}
		} catch (Throwable th) {
			PrintInfoUtil.print(" 微信 Id 取得 Item",th);
		}
		return selItem;
	}

	@Override
	public void mouseUp(MouseEvent event) {
		notifyMainShell();
		super.mouseUp(event);
	}

	public void onWxDialogRecord(final WxDialogRecordForm record) {
		if(record == null){
			return;
		}
		Integer recType = record.getRecType();
		if(NumberUtils.isEqualsInt(recType, 2) || NumberUtils.isEqualsInt(recType, 1)){
			Long sendRecId = record.getRecId();
			WxVisitorDialogForm _wxForm = microListCtrl.findWxVisitor(sendRecId);
			if(_wxForm == null){
				return;
			}
			if(NumberUtils.isEqualsInt(_wxForm.getBaseCurStatus(), 1)){
				addDialogRecord(record.getRecId(),record.getContent(),record.getSendTime());
			}
		}
	}

	public void onSdkDialogRecord(final SdkTdDialogRecordForm record) {
		if(record == null){
			return;
		}
		Integer recType = record.getRecType();
		if(NumberUtils.isEqualsInt(recType, 2) || NumberUtils.isEqualsInt(recType, 1)){
			Long sendRecId = record.getRecId();
			SdkTdVisitorInfoForm _sdkForm = dialogListCtrl.memoryService.getSdkVisitor(sendRecId);
			if(_sdkForm == null){
				return;
			}
			if(NumberUtils.isEqualsInt(_sdkForm.getBaseCurStatus(), 1)){
				addDialogRecord(record.getRecId(),record.getRecContent(),record.getAddTime());
			}
		}
	}

	public void addDialogRecord(Long recId,String record,Date time){
		addDialogRecord(recId,record, time,true);
	}

	public void addDialogRecord(Long recId,String record,Date time,boolean hasSendRead){
		if(record == null){
			return;
		}
		KLastItem lastItem = lastItems.get(recId);
		if(lastItem == null){
			if(microListCtrl.localMemoryService.getVisitorInfo(recId) == null){
				return;
			}
			Integer unreadCount = NumberUtils.object2int(unreadCounts.get(recId));
			if(hasSendRead){
				unreadCount = unreadCount + 1;
			}
			if(unreadCount > 0){
				unreadCounts.put(recId, unreadCount);
			}
			return;
		}
		BaseVisitorInfoForm baseVisitor = (BaseVisitorInfoForm) lastItem.getUserObject();
		Integer csId = baseVisitor.getBaseCurCsId();
		lastItem.setMessage(microListCtrl.parseHtmlMessage(record));
		setLastTime(lastItem, baseVisitor,time);
		if(!NumberUtils.isEqualsLong(recId, getSelectedRecId())){
			if(isMyCs(csId)){
				int _sortIndex = lastItem.getSortIndex();
				if(hasSendRead){
					_sortIndex = _sortIndex + 1;
				}
				unreadCounts.put(recId, _sortIndex);
				lastItem.setSortIndex(_sortIndex);
			}
			if(lastItem.getRefreshTask() == null){
				startWaitTimer(lastItem);
			}
		}

		Color color = getVisitorColor(baseVisitor);
		if(color != null){
			lastItem.setBackground(color);
		}
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				redraw();
			}
		});

	}

	public void startWaitTimer(final KLastItem item){
		if(item == null){
			return;
		}
		this.timer.purge();
		item.setSourceName(formatWaitTime(0));
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					//试着先停止上一次等待时间的计时器
					stopWaitTimer(item);
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							try {
								int newWaitTimer = KSUtil.getInt(Integer.valueOf(item.getUnreadCount())) + 1;
								int oldWaitTime = KSUtil.getInt(KSUtil.getStringZeroBefore(newWaitTimer));
								item.setUnreadCount(newWaitTimer);
								String treeWaitTime = formatWaitTime(oldWaitTime);
								if(treeWaitTime != null && !"".equals(treeWaitTime)){
									item.setSourceName(treeWaitTime);
									final Display display = getDisplay();
									if(display != null && !display.isDisposed())
										display.asyncExec(new Runnable() {
											@Override
											public void run() {
												redraw();
											}
										});
								}
							} catch (Throwable th) {
								PrintInfoUtil.print("访客等待时间", th);
								//如果发生任何异常，都停止计时更新器
								cancel();
							}
						}
					};
					item.setRefreshTask(timerTask);
					timer.schedule(timerTask, 500, 1000);
				} catch (Throwable th) {
					PrintInfoUtil.print("访客等待时间", new ClientException(9600, th));
				}
			}
		});
	}


	private KLastItem pendingItem;
	private Runnable selectTask;
	private KSVisitorMenu ksVisitorMenu;

	private Runnable getSelectTask() {
		if (this.selectTask == null) {
			this.selectTask = new Runnable() {
				@Override
				public void run() {
					if (pendingItem != null) {
						onItemSelected(pendingItem);
					}
				}
			};
		}
		return selectTask;
	}

	//右键显示访客菜单
	@Override
	public void handleItemMouse(MouseEvent e, KItem item) {
		if(e.button == 3){
			if(item != null){
				Object obj = item.getUserObject();
				if(obj instanceof TdVisitorInfoForm){
					TdVisitorInfoForm visitorForm = (TdVisitorInfoForm) obj;
					Integer curStatus = visitorForm.getCurStatus();
					Integer visitorCsId = this.dialogListCtrl.currentCustomerId();//当前客服ID
					Integer curCsId = visitorForm.getCurCsId();
					if(curStatus != null){
						if(ksVisitorMenu == null){
							ksVisitorMenu = new KSVisitorMenu(this);
						}
						this.ksVisitorMenu.showMenuForType(visitorForm, curStatus, visitorCsId, curCsId, KSRecentContact.class);
					}else{
						if(ksVisitorMenu == null){
							ksVisitorMenu = new KSVisitorMenu(this);
						}
						this.ksVisitorMenu.showMenuForType(visitorForm, 0, null, null, KSRecentContact.class);
					}
				}else if(obj instanceof WxVisitorDialogForm){
					microListCtrl.showContextMenu(e,this, item);
				}else if(obj instanceof SdkTdVisitorInfoForm){
					sdkListCtrl.showVisitorMenu(e, this, item);
				}else{
					if(ksVisitorMenu == null){
						ksVisitorMenu = new KSVisitorMenu(this);
					}
					this.ksVisitorMenu.showMenuForType(null, 0, null, null, KSRecentContact.class);
				}
			}else{
				if(ksVisitorMenu == null){
					ksVisitorMenu = new KSVisitorMenu(this);
				}
				this.ksVisitorMenu.showMenuForType(null, 0, null, null, KSRecentContact.class);
			}
		}
	}

	public void restoreSelection() {
		try {
			DefaultMutableTreeNode root = this.rootNode;
			refreshNodeStates(this.rootNode);
			KLastItem lastItem = null;
			if(lastRecId != null){
				lastItem = lastItems.get(lastRecId);
			}
			if(lastItem != null){
				onItemSelected(lastItem);
				getLastRecordStr(lastItem, (BaseVisitorInfoForm) lastItem.getUserObject());
			}else {
				showSelectedVisitor(null);
			}
			updateScroll();
			redraw();
		} catch (Throwable th) {
			PrintInfoUtil.print("设置选中当前访客", th);
		}
	}

	private void refreshNodeStates(DefaultMutableTreeNode parent) {
		for(int i = 0; i < parent.getChildCount() && parent.getChildCount() > 0; i++) {
			KItem child = (KItem) parent.getChildAt(i);
			if(child.getUserObject() instanceof BaseVisitorInfoForm){
				BaseVisitorInfoForm vt = (BaseVisitorInfoForm) child.getUserObject();
				Integer csId = vt.getBaseCurCsId();
				WxVisitorDialogForm wxForm = dialogListCtrl.microDb.findByVisitorId(vt.getBaseVisitorId());
				if(!dialogListCtrl.isCurrentCustomer(csId) && wxForm == null){
					break;
				}
				if(child instanceof KLastItem){
					KLastItem lastItem = (KLastItem) child;
					getLastRecordStr(lastItem,vt);
				}
			} else{
				refreshNodeStates(child);
			}
		}
	}

	public void refreshVisitorLastRecord(BaseVisitorInfoForm visitor) {
		try {
			if(visitor == null){
				return;
			}
			Long recId = visitor.getBaseRecId();
			if(recId == null){
				return;
			}
			KLastItem lastItem = null;
			lastItem = lastItems.get(recId);
			if(lastItem == null){
				lastItem = findLastItemIn(visitor.getBaseVisitorId(), this.rootNode);
			}
			if(lastItem != null){
				getLastRecordStr(lastItem,visitor);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("设置最近联系人的最后一条消息",e);
		}
	}

	private KLastItem findLastItemIn(String visitorId, DefaultMutableTreeNode parent) {
		KLastItem item = null;
		for(int i = 0; i < parent.getChildCount() && parent.getChildCount() > 0; i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
			if(child instanceof KLastItem){
				KLastItem lastItem = (KLastItem) child;
				String dp_id = ((BaseVisitorInfoForm) lastItem.getUserObject()).getBaseVisitorId();
				if(visitorId != null && visitorId.equals(dp_id)) {
					item = lastItem;
					break;
				}
			}else{
				item = findLastItemIn(visitorId, child);
			}
		}
		return item;
	}
	
	@Override
	public void onItemSelected(KItem item) {
		showSelectedVisitor(item);
		super.onItemSelected(item);
	}
	
	public void updateVisitorSelection(Long recId){
		if(recId == null){
			return;
		}
		KLastItem lastItem= lastItems.get(recId);
		if(lastItem != null){
			updateVisitorSelectionItem(lastItem);
			onItemSelected(lastItem);
		}
	}

	//展开选中访客所在的分组
	private void updateVisitorSelectionItem(KLastItem lastItem) {
		onItemToggled(lastItem.getParentItem(), true);
	}
	
	public void setUnreadCount(Long recId,int count){
		if(recId == null){
			return;
		}
		KLastItem visitorItem = lastItems.get(recId);
		if(visitorItem != null){
			visitorItem.setSortIndex(count);
			unreadCounts.put(recId, count);
		}
		redraw();
	}

	/** 显示当前选中的访客数据
	 * 
	 * @param item
	 */
	private void showSelectedVisitor(KItem item) {
		Class curDialogPage = this.dialogList.getCurrentView();
		if (curDialogPage != null && !curDialogPage.equals(KSRecentContact.class)) {
			return;
		}
		MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		TdVisitorInfoForm visitorInfoForm = null;
		KSVerShell parentShell = (KSVerShell) getShell();
		KSDialogList dialogList = parentShell.getKsDialogList();
		if(item instanceof KLastItem){
			parentShell.selectedItem(CSashForm.class);
			Object obj = item.getUserObject();
			KLastItem lastItem = (KLastItem) item;
			lastItem.setSortIndex(0);
			lastItem.setSourceName(null);
			stopWaitTimer(lastItem);
			if(obj instanceof TdVisitorInfoForm){
				parentShell.setMesagePanel(KSMessage.class,"KSRecentContact 1");
				TdVisitorInfoForm visitor = (TdVisitorInfoForm) obj;
				Long recId = visitor.getRecId();
				//从未读消息列表中删除
				unreadCounts.remove(recId);
				messageCtrl.loadDraft(messageCtrl.getRecId2(), recId);
				messageCtrl.showVisitorRecord(recId, 1,KSRecentContact.class);
				lastRecId = recId;
				//顶部状态图标显示
				messageCtrl.updateWritingState(visitor.getCurStatus());
				unreadCounts.put(recId, 0);
				showVisitorInfo(lastItem, visitor);
				microListCtrl.switchChannelTab(dialogList, visitor);
			}else if(microListCtrl.isWeixinVisitor(obj) || sdkListCtrl.isSdkVisitorForm(obj)){
				//加载微信聊天记录
				lastRecId = microListCtrl.showVisitorDetail(messageCtrl,obj,true);
				microListCtrl.switchChannelTab(dialogList, (BaseVisitorInfoForm) obj);
				messageCtrl.refreshRecordView();
				BaseVisitorInfoForm wxVisitor = (BaseVisitorInfoForm) obj;
				//从未读消息列表中删除
				unreadCounts.remove(wxVisitor.getBaseRecId());
				return;
			}else{
				messageCtrl.refreshRecordView();
				messageCtrl.clearMainPanelData(KSRecentContact.class,"新版版鼠标跟随");
			}
			messageCtrl.focusEditorDefault();
		} else {
			parentShell.setMesagePanel(KSMessage.class,"KSRecentContact 2");
			microListCtrl.switchChannelTab(dialogList, null);
			messageCtrl.loadDraft(messageCtrl.getRecId2(), null);
			messageCtrl.showVisitorRecord(null,1,KSRecentContact.class);
			messageCtrl.refreshRecordView();
			showVisitorInfo(item, visitorInfoForm);
		}
	}

	

	private void showVisitorInfo(KItem last, TdVisitorInfoForm visitorInfoForm) {
		try {
			Class curDialogPage = this.dialogList.getCurrentView();
			if (curDialogPage != null && curDialogPage.equals(KSRecentContact.class)) {
				ShortcutCtrl shortCutCtrl = MainCtrl.getInstance().getShortcutCtrl();
				if (shortCutCtrl != null) {
					if (visitorInfoForm == null) {
						shortCutCtrl.showVisitorCard((BaseVisitorInfoForm) null, (String) null, (Long) null,"KSRecentContact11");
					} else {
						//加载访客信息
						shortCutCtrl.showVisitorCardById(visitorInfoForm, visitorInfoForm.getVisitorId(), visitorInfoForm.getRecId(),
								visitorInfoForm.getSiteId(),"KSRecentContact22");
					}
				}
			}
			Shell shell = getShell();
			if (shell instanceof DirsirMainShell) {
				DirsirMainShell mainShell = (DirsirMainShell) shell;
				if(visitorInfoForm != null && visitorInfoForm.getCurStatus() == null){
					visitorInfoForm.setCurStatus(6);
				}
				BaseVisitorInfoForm visitor = null;
				Long recId = null;
				if(visitorInfoForm != null){
					recId = visitorInfoForm.getRecId();
					visitor = microListCtrl.localMemoryService.getBaseVisitorInfo(recId, false);
				}
				if(visitor == null){
					visitor = microListCtrl.localMemoryService.getSdkVisitor(recId);
				}
				if (visitor == null && visitorInfoForm != null) {
					//缓存中没有，从服务器中查询
					microListCtrl.queryInfo(visitorInfoForm, visitorInfoForm.getVisitorId(), recId, new KsCommCommand() {
						@Override
						public void doException(Throwable e) {

						}

						@Override
						public void doCallback(Object object) {
							TdVisitorInfoForm form = (TdVisitorInfoForm) object;
							form.setBaseVisitorName(visitorInfoForm.getVisitorName());
							mainShell.setDialogListClass(KSRecentContact.class);
							mainShell.openView(KSRecentContact.class, form, "KSLastVisitorList");
						}
					});
				} else if(visitor != null){
					mainShell.openView(KSRecentContact.class, visitor, "KSLastVisitorList");
				} else{
					mainShell.setCurrentVisitor((BaseVisitorInfoForm) null);
					mainShell.openView(KSRecentContact.class, visitor, "KSLastVisitorList");
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("设置右侧数据", e);
		}		
	}   
	
	private KLastItem createLastItem(KItem parentKItem, String title, BaseVisitorInfoForm vt) {
		return createLastItemWithIndex(parentKItem,title,vt,-1);
	}
	//创建 最近联系人的 item
	private KLastItem createLastItemWithIndex(KItem parentKItem, String title, BaseVisitorInfoForm vt, int sortIndex) {
		try {
			if(parentKItem == null){
				return null;
			}
			KLastItem item = new KLastItem(parentKItem, vt, sortIndex);
			item.setText(dialogListCtrl.getVisitorCustomerName(title));
			item.setItemHeight(54);
			item.setIndent(8);
			if(vt instanceof TdVisitorInfoForm){
				TdVisitorInfoForm web = (TdVisitorInfoForm) vt;
				Image vipImage = frameUtil.getCachedTreeImage(item, web.getVipPhoto(), dialogListCtrl.getCurrentCustomer().getBaseCompId(),45,45);
				if(vipImage != null){
					item.setImage(vipImage);
				}else{
					KSIconsFrom sourceIcon = buildSourceIcon(web);
					item.setSource(sourceIcon);
				}
				List<KSIconsFrom> icons = frameUtil.getVisitorIcons(web);
				if(icons != null){
					item.setIcons(icons);
				}
			}else if(vt instanceof WxVisitorDialogForm){
				Rectangle rect = new Rectangle(0, 0, 38, 38);
		        Image icon = KSMicroCtrl.getInstance().loadVisitorIcon(item,vt, rect);
		        if(icon != null){
			        item.setImage(icon);
		        }else {
		        	item.setImage(MainCtrl.getInstance().getDefaultImage(true,false));
		        }
		        List<KSIconsFrom> wxVisitorIcons = frameUtil.getChannelIcons(vt);
		        item.setIcons(wxVisitorIcons);
			}else if(vt instanceof SdkTdVisitorInfoForm){
				Rectangle rect = new Rectangle(0, 0, 38, 38);
				Image icon = KSSDKCtrl.getInstance().getVisitorIcon(item,vt, rect);
				if(icon != null){
					item.setImage(icon);
				}else {
					item.setImage(MainCtrl.getInstance().getDefaultImage(true,false));
				}
				List<KSIconsFrom> wxVisitorIcons = frameUtil.getChannelIcons(vt);
				item.setIcons(wxVisitorIcons);
			}
			if(isMyCs(vt.getBaseCurCsId()) && NumberUtils.isEqualsInt(vt.getBaseCurStatus(),1)){
				int _sortIndex = NumberUtils.object2int(unreadCounts.get(vt.getBaseRecId()));
				item.setSortIndex(_sortIndex);
				unreadCounts.put(vt.getBaseRecId(), _sortIndex);
			}else{
				unreadCounts.remove(vt.getBaseRecId());
			}
			Color color = getVisitorColor(vt);
			if(color != null){
				item.setBackground(color);
			}
			item.setForeground(this.colorRegistry.getColor(KTreeConstant.KTreeColor.WHITE.getValue()));
			return item;
		} catch (Exception e) {
			PrintInfoUtil.print("最近联系人添加访客",e);
			return null;
		}
	}

	private List<KSIconsFrom> buildVipIcons(BaseVisitorInfoForm baseVisitorInfoForm) {
		List<KSIconsFrom> icons = null;
		try {
			if(baseVisitorInfoForm instanceof SdkTdVisitorInfoForm){
				if(((SdkTdVisitorInfoForm) baseVisitorInfoForm).getVipId() != null){
					icons = new ArrayList<KSIconsFrom>();
					String vipIcon = KSUtil.getPromptingString("dvDirList_clienttypeicon_{0}", KSUtil.getString(Integer.valueOf(14)));
					KSIconsFrom icon = new KSIconsFrom();
					icon.setIconPath(vipIcon);
					icon.setHint(Messages.cust_type+":"+"会员");
					icons.add(icon);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("sdk 电商图标",e);
		}
		return icons;
	}

	//设置新最近联系人 图标
	public void updateItemIcon(BaseVisitorInfoForm visitor) {
		if(visitor == null){
			return;
		}
		final KLastItem lastItem = lastItems.get(visitor.getBaseRecId());
		if(lastItem  != null){
			List<KSIconsFrom> icons = frameUtil.getChannelIcons(visitor);
			lastItem.setIcons(icons);
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				updateScroll();
				redraw();
			}
		});

	}

	private boolean allowsWxVisit(BaseVisitorInfoForm vt, String status) {
		Boolean isAllow = true;
		//判断是否为微信聊天访客
		if(vt instanceof WxVisitorDialogForm){
			List<String> recentStatus = StringUtils.stringToList(status, ",");
			WxVisitorDialogForm wTDForm = (WxVisitorDialogForm) vt;
			Integer accountType = wTDForm.getAccountType();
			/*accountType要屏蔽的类型(3服务号网页授权、4订阅号、5服务号中未配置网页授权、7由菜单“联系我”发起的粉丝咨询自定义appId微信号)*/
			if(NumberUtils.isEqualsInt(accountType, 3) ||
					NumberUtils.isEqualsInt(accountType, 4)||
					NumberUtils.isEqualsInt(accountType, 5)||
					NumberUtils.isEqualsInt(accountType, 7)){
				return true;
			}
			//按离开时间判断微信访客
			isAllow = checkWxRestrictions(recentStatus, wTDForm);
		}
		return isAllow;
	}

	/**
	 * 根据最近联系人状态信息判断当前微信记录是否符合显示要求
	 * @param recentStatus 配置文件中的参数列表
	 * @param wTDForm 微信信息
	 * @return
	 */
	public Boolean checkWxRestrictions(List<String> recentStatus, WxVisitorDialogForm wTDForm) {
		Boolean isAllow = true;
		if(recentStatus.size() > 0){
			Integer visitorSendNum = wTDForm.getVisitorSendNum();
			if(NumberUtils.isEmpty(visitorSendNum)){
				visitorSendNum = microListCtrl.localMemoryService.getCustFlags(wTDForm.getBaseRecId())[1];
			}
			String joinCsIds = "§"+KSUtil.getString(wTDForm.getJoinCsIds());
			Integer curCsId = wTDForm.getCurCusId();
			Integer curVisitorCusId = microListCtrl.myInfo().getBaseCustomerId();//当前客服 id
			boolean isFilter = false;
			boolean isMath = false;
			switch (recentStatus.size()) {
			case 1 :
				//两天前离开的记录
				if(recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					if(isLeftBeforeTwoDays(wTDForm)){
						isAllow = false;
					}
				}
				//两天内离开的记录
				else if(recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					if(isLeftWithinTwoDays(wTDForm)){
						isAllow = false;
					}
				}
				break;
			case 2 :
				//两天前离开的记录和判断只显示自己的访客
				if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					isMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					if(!isMath){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天内离开的记录和判断只显示自己的访客
				else if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					isMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					if(!isMath){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天前离开的记录和判断我关注的客服的访客
				else if(recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					isMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					if(!isMath){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天内离开的记录和判断我关注的客服的访客
				else if(recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					isMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					if(!isMath){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天前离开的记录和判断没有参与的访客
				else if(recentStatus.contains(RECENTKEY.VISITRNUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					if(!hasNoVisitNum(visitorSendNum)){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天内离开的记录和判断没有参与的访客
				else if(recentStatus.contains(RECENTKEY.VISITRNUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					if(!hasNoVisitNum(visitorSendNum)){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天前离开的记录和判断有参与的访客
				else if(recentStatus.contains(RECENTKEY.VISITRNONUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					if(!hasVisitNum(visitorSendNum)){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天内离开的记录和判断有参与的访客
				else if(recentStatus.contains(RECENTKEY.VISITRNONUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					if(!hasVisitNum(visitorSendNum)){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				break;
			case 3 :
				//两天前离开的记录和判断自己的没有参与的访客
				if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.VISITRNUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					isMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isMath || hasNoVisitNum(visitorSendNum);
					if(!isFilter){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天内离开的记录和判断自己的没有参与的访客
				else if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.VISITRNUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					isMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isMath || hasNoVisitNum(visitorSendNum);
					if(!isFilter){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}

				//两天前离开的记录和判断自己的有参与的访客
				else if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.VISITRNONUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					isMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isMath || hasVisitNum(visitorSendNum);
					if(!isFilter){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天内离开的记录和判断自己的有参与的访客
				else if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.VISITRNONUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					isMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isMath || hasVisitNum(visitorSendNum);
					if(!isFilter){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天前离开的记录和判断我关注的没有参与的访客
				else if(recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.VISITRNUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					isMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isMath || hasNoVisitNum(visitorSendNum);
					if(!isFilter){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天内离开的记录和判断我关注的没有参与的访客
				else if(recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.VISITRNUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					isMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isMath || hasNoVisitNum(visitorSendNum);
					if(!isFilter){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}


				//两天前离开的记录和判断我关注的有参与的访客
				else if(recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.VISITRNONUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					isMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isMath || hasVisitNum(visitorSendNum);
					if(!isFilter){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天内离开的记录和判断我关注的有参与的访客
				else if(recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.VISITRNONUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					isMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isMath || hasVisitNum(visitorSendNum);
					if(!isFilter){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//两天前离开的记录和判断自己的、我关注的
				else if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					boolean oneselfMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					boolean monitoringMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					if(!oneselfMath){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}else if(!monitoringMath){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}

				//两天内离开的记录和判断自己的、我关注的
				else if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					boolean oneselfMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					boolean monitoringMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					if(!oneselfMath){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}else if(!monitoringMath){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				break;
			case 4 :
				//自己的访客 + 我关注的客服 + 没有参与的访客 + 两天前离开的记录
				if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.VISITRNUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					boolean oneselfNoVisitMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = oneselfNoVisitMath || hasNoVisitNum(visitorSendNum);
					boolean monitoringNoVisitMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isFilter && (monitoringNoVisitMath || hasNoVisitNum(visitorSendNum));
					if(!isFilter){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//自己的访客 + 我关注的客服 + 没有参与的访客 + 两天内离开的记录
				else if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.VISITRNUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					boolean oneselfNoVisitMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = oneselfNoVisitMath || hasNoVisitNum(visitorSendNum);
					boolean monitoringNoVisitMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isFilter && (monitoringNoVisitMath || hasNoVisitNum(visitorSendNum));
					if(!isFilter){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//自己的访客 + 我关注的客服 + 有参与的访客 + 两天前离开的记录
				else if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.VISITRNONUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_EXCEED48.name())){
					boolean oneselfNoVisitMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = oneselfNoVisitMath || hasVisitNum(visitorSendNum);
					boolean monitoringNoVisitMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isFilter && (monitoringNoVisitMath || hasVisitNum(visitorSendNum));
					if(!isFilter){
						if(isLeftBeforeTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				//自己的访客 + 我关注的客服 + 有参与的访客 + 两天内离开的记录
				else if(recentStatus.contains(RECENTKEY.ONESELF.name())
						&& recentStatus.contains(RECENTKEY.MONITORING.name())
						&& recentStatus.contains(RECENTKEY.VISITRNONUM.name())
						&& recentStatus.contains(RECENTKEY.WEIXIN_WITHIN48.name())){
					boolean oneselfNoVisitMath = matchesOneself(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = oneselfNoVisitMath || hasVisitNum(visitorSendNum);
					boolean monitoringNoVisitMath = matchesMonitoring(joinCsIds,
							curCsId, curVisitorCusId);
					isFilter = isFilter && (monitoringNoVisitMath || hasVisitNum(visitorSendNum));
					if(!isFilter){
						if(isLeftWithinTwoDays(wTDForm)){
							isAllow = false;
						}
					}
				}
				break;
			default:
				break;
			}

		}
		return isAllow;
	}

	/**
	 * 判断微信访客离开时间是否在两天之前
	 * @param wTDForm 微信信息
	 * @return 在两天之前return true,否则return false
	 */
	public Boolean isLeftBeforeTwoDays(WxVisitorDialogForm wTDForm) {
		Boolean isLeft = false;
		Date leaveTime = null;
		leaveTime = wTDForm.getBaseLeaveTime();
		if(leaveTime == null){
			leaveTime = wTDForm.getLastEndDialogTime();
		}
		if(leaveTime != null){
			Calendar beforeDay = Calendar.getInstance();
			beforeDay.add(Calendar.DAY_OF_MONTH, -2);
			//判断访客离开时间是否在两天之前
			if(leaveTime.before(beforeDay.getTime())){
				isLeft = true;
			}
		}
		return isLeft;
	}

	/**
	 * 判断微信访客离开时间是否在两天内
	 * @param wTDForm 微信信息
	 * @return 在两天之内return true,否则return false
	 */
	public Boolean isLeftWithinTwoDays(WxVisitorDialogForm wTDForm) {
		Boolean isLeft = false;
		Date leaveTime = null;
		leaveTime = wTDForm.getBaseLeaveTime();
		if(leaveTime == null){
			leaveTime = wTDForm.getLastEndDialogTime();
		}
		if(leaveTime != null){
			Calendar beforeDay = Calendar.getInstance();
			beforeDay.add(Calendar.DAY_OF_MONTH, -2);
			//判断访客离开时间是否在两天之内
			if(leaveTime.after(beforeDay.getTime())){
				isLeft = true;
			}
		}
		return isLeft;
	}

	
	//在后台任务中查询最后一条记录，立即返回空串
	private String getLastRecordStr(final KLastItem lastItem, final BaseVisitorInfoForm vt) {
		String lastRecord = "";
		final Shell mainShell = MainCtrl.getInstance().getMainShell();
		Job pageLoadJob = new Job("getLastRecordStr") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				fillLastRecord(mainShell,lastItem,vt,true);
				return Status.OK_STATUS;
			}
		};
		pageLoadJob.schedule(200);
		return lastRecord;
	}
	//查询最后一条记录 更新消息和时间
	public void fillLastRecord(Shell mainShell, KLastItem lastItem, BaseVisitorInfoForm vt,boolean updateWord) {
		try {
			String lastRecStr = "";
			String hasLastWord = KSUtil.getString(vt.getBaseLastWord()).trim();
			BaseVisitorInfoForm vt1 = dialogListCtrl.memoryService.getBaseVisitorInfo(vt.getBaseRecId(),false);
			if(vt1 == null){
				vt1 = dialogListCtrl.microDb.findByVisitorId(vt.getBaseVisitorId());
			}
			PrintInfoUtil.print("  查询最后一条消息  recId :  "+vt.getBaseRecId()+"  recdstr: "+hasLastWord+"  class: "+vt);
			boolean isWeixin = vt instanceof SdkTdVisitorInfoForm || vt instanceof WxVisitorDialogForm;
			if((isWeixin && KSUtil.isEmpty(hasLastWord)) || (KSUtil.isEmpty(hasLastWord) || vt1 != null)) {
				if(vt instanceof TdVisitorInfoForm){
					/**
					 * WEB
					 */
					TdDialogRecordForm lastRecord = dialogListCtrl.dbService.findLastTempRecord(vt.getBaseRecId());
					String indexKeyword = hasLastWord;
					Date lastTime = null;
					if(lastRecord != null) {
						String recContent = lastRecord.getRecContent();
						if(KSUtil.isNotEmpty(recContent)){
							indexKeyword = recContent;
							if(OcConstant.DialogRecordSubType.GREETINGS.name().equals(lastRecord.getSubType())){
								indexKeyword = HtmlUtil.showGreetings(lastRecord.getRecId(),indexKeyword);
							}
						}
					}else{
						lastRecord = LocalRecentContactImpl.getInstance().queryLastDialogRecord(vt.getBaseRecId());
						if(lastRecord != null){
							String recContent = lastRecord.getRecContent();
							if(KSUtil.isNotEmpty(recContent)){
								indexKeyword = recContent;
								if(OcConstant.DialogRecordSubType.GREETINGS.name().equals(lastRecord.getSubType())){
									indexKeyword = HtmlUtil.showGreetings(lastRecord.getRecId(),indexKeyword);
								}
							}
						}else if(lastRecord==null){
							List<OcHdDialogRecordForm> historyRecord = dialogListCtrl.fileService.loadLastDialogRecords(dialogListCtrl.getCurrentCustomer().getBaseCompId(), vt.getBaseRecId());
							if(historyRecord != null && historyRecord.size() > 0){
								int i = historyRecord.size() - 1;
								for(; i >= 0; i--){
									OcHdDialogRecordForm hdRecord = historyRecord.get(i);
									Integer hdRecType = hdRecord.getRecType();
									if(NumberUtils.isEqualsInt(hdRecType, 1) || NumberUtils.isEqualsInt(hdRecType, 2)
											|| NumberUtils.isEqualsInt(hdRecType, 5) || NumberUtils.isEqualsInt(hdRecType, 9)){
										String recContent = hdRecord.getRecContent();
										if(KSUtil.isNotEmpty(recContent)){
											indexKeyword = hdRecord.getRecContent();
											if(OcConstant.DialogRecordSubType.GREETINGS.name().equals(hdRecord.getSubType())){
												indexKeyword = HtmlUtil.showGreetings(hdRecord.getRecId(),indexKeyword);
											}
											lastTime = hdRecord.getAddTime();
											break;
										}
									}
								}
							}
						}
					}
					if(lastRecord != null){
						setLastTime(lastItem, vt, lastRecord.getAddTime());
					}else{
						setLastTime(lastItem, vt, lastTime);
					}
					lastRecStr = microListCtrl.parseHtmlMessage(indexKeyword);
				}else if(vt instanceof SdkTdVisitorInfoForm){
					/**
					 * SDK
					 */
					String memoryId = vt.getBaseVisitorId();
					SdkTdVisitorInfoForm memoryVisitors = microListCtrl.localMemoryService.getSdkVisitorInfoByKey(memoryId);
					if(memoryVisitors == null || !NumberUtils.isEqualsLong(vt.getBaseRecId(), memoryVisitors.getBaseRecId())){
						memoryId = null;
					}
					KSSDKCtrl.getInstance().queryTempRecord(memoryId, (SdkTdVisitorInfoForm) vt, new KsCommCommandImpl(mainShell) {
						@Override
						public void onResult(Object object) {
							List<SdkTdDialogRecordForm> historyRecord = (List<SdkTdDialogRecordForm>) object;
							if(historyRecord != null && historyRecord.size() > 0){
								int i = historyRecord.size() - 1;
								String resultRecord = null;
								Date lastTime = null;
								for(; i >= 0; i--){
									SdkTdDialogRecordForm tempRecord = historyRecord.get(i);
									Integer recType = tempRecord.getRecType();
									if(NumberUtils.isEqualsInt(recType, 1) || NumberUtils.isEqualsInt(recType, 2)
											|| NumberUtils.isEqualsInt(recType, 5) || NumberUtils.isEqualsInt(recType, 9)){
										resultRecord = tempRecord.getRecContent();
										lastTime = tempRecord.getAddTime();
										break;
									}
								}
								setLastTime(lastItem, vt, lastTime);
								String record = microListCtrl.parseHtmlMessage(resultRecord);
								lastItem.setMessage(KSUtil.getString(record));
								refreshItem(lastItem);
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										redraw();
									}
								});
								return;
							}
							setLastTime(lastItem, vt, null);
							String baseLastWord = vt.getBaseLastWord();
							if(KSUtil.isNotEmpty(baseLastWord)){
								baseLastWord = microListCtrl.parseHtmlMessage(baseLastWord);
								lastItem.setMessage(KSUtil.getString(baseLastWord));
							}
						}
					});
				}else if(vt instanceof WxVisitorDialogForm){
					/**
					 * weixin
					 */
					String memoryId = vt.getBaseVisitorId();
					WxVisitorDialogForm wForm = microListCtrl.localMicroIml.findByVisitorId(memoryId);
					if(wForm == null || !NumberUtils.isEqualsLong(vt.getBaseRecId(), wForm.getBaseRecId())){
						memoryId = null;
					}
					KSMicroCtrl.getInstance().queryCachedRecords(memoryId, (WxVisitorDialogForm) vt, new KsCommCommandImpl(mainShell) {
						@Override
						public void onResult(Object object) {
							List<WxDialogRecordForm> historyRecord = (List<WxDialogRecordForm>) object;
							if(historyRecord != null && historyRecord.size() > 0){
								int i = historyRecord.size() - 1;
								String resultRecord = null;
								Date lastTime = null;
								for(; i >= 0; i--){
									WxDialogRecordForm tempRecord = historyRecord.get(i);
									Integer recType = tempRecord.getRecType();
									if(NumberUtils.isEqualsInt(recType, 1) || NumberUtils.isEqualsInt(recType, 2)
											|| NumberUtils.isEqualsInt(recType, 5) || NumberUtils.isEqualsInt(recType, 9)){
										resultRecord = tempRecord.getContent();
										lastTime = tempRecord.getSendTime();
										break;
									}
								}
								setLastTime(lastItem, vt, lastTime);
								String record = microListCtrl.parseHtmlMessage(resultRecord);
								//只保留 { 之前的内容
								int index = record.indexOf("{");
								if(index > 0){
									record = record.substring(0,index);
								}
								lastItem.setMessage(KSUtil.getString(record));
								refreshItem(lastItem);
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										redraw();
									}
								});
								return;
							}
							setLastTime(lastItem, vt, null);
							String baseLastWord = vt.getBaseLastWord();
							if(KSUtil.isNotEmpty(baseLastWord)){
								baseLastWord = microListCtrl.parseHtmlMessage(baseLastWord);
								lastItem.setMessage(KSUtil.getString(baseLastWord));
							}
						}
					});
				}
			} else {
				lastRecStr = microListCtrl.parseHtmlMessage(hasLastWord);
				setLastTime(lastItem, vt, null);
			}
			lastItem.setMessage(KSUtil.getString(lastRecStr));
			if(updateWord){
				refreshItem(lastItem);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("最近联系人查询最后一次的对话记录",e);
		}
	}
	//设置时间
	private void setLastTime(KLastItem lastItem, BaseVisitorInfoForm vt, Date lastTime) {
		try {
			if(vt instanceof TdVisitorInfoForm && lastTime == null){
				lastTime = ((TdVisitorInfoForm) vt).getLeaveTime();
			}else if(vt instanceof WxVisitorDialogForm && lastTime == null){
				lastTime = ((WxVisitorDialogForm) vt).getLastEndDialogTime();
			}else if(vt instanceof SdkTdVisitorInfoForm && lastTime == null){
				SdkTdVisitorInfoForm sdkVt = (SdkTdVisitorInfoForm) vt;
				if(lastTime == null){
					lastTime = sdkVt.getCurEndTime();
					if(lastTime == null){
						lastTime = sdkVt.getCurStatusTime();
					}
				}
			}
			lastItem.setTime(formatTime(lastTime));
		} catch (Exception e) {
			PrintInfoUtil.print("设置最后一条记录的时间",e);
		}
	}

	
	@SuppressWarnings("boxing")
	private KSIconsFrom buildSourceIcon(TdVisitorInfoForm vt) {
		String suffix = "";
		Integer curCsId = vt.getBaseCurCsId();
		Integer curStatus = vt.getCurStatus();
		if (NumberUtils.isEqualsInt(curStatus, 1)) {
			suffix = "";
		} else {
			suffix = "Ash";
		}
		
		Integer sourceType = vt.getSourceType();
		if(sourceType != null){
			String searchEngine = vt.getSearchEngine();
			if(NumberUtils.isEqualsInt(sourceType, 2)){
				if(KSUtil.isNotEmpty(searchEngine)){
					searchEngine = searchEngine.toLowerCase();
					String iconPath = frameUtil.getSearchIcon("lastSource_", searchEngine);
					iconPath +=suffix;
					KSIconsFrom kSIconsFrom = new KSIconsFrom();
					kSIconsFrom.setIconPath(iconPath);
					kSIconsFrom.setHint(Messages.base_search_engine + ":" + Messages.getLanguageString(searchEngine));
					return kSIconsFrom;
				}else{
					KSIconsFrom kSIconsFrom = new KSIconsFrom();
					kSIconsFrom.setIconPath(R.lastSource_default+suffix);
					return kSIconsFrom;
				}
			}else if(NumberUtils.isEqualsInt(sourceType, 27)){
				String iconPath = frameUtil.getSearchIcon("lastSource_", CcConstant.Searchs.so360.key());
				iconPath +=suffix;
				KSIconsFrom kSIconsFrom = new KSIconsFrom();
				kSIconsFrom.setIconPath(iconPath);
				kSIconsFrom.setHint(Messages.visitor_source_type+":"+Messages.getLanguageString("visitor_sourcetype_"+CcConstant.Searchs.so360.key()));
				return kSIconsFrom;
			}else if(NumberUtils.isEqualsInt(sourceType, 6)){
				KSIconsFrom kSIconsFrom = new KSIconsFrom();
				kSIconsFrom.setIconPath(R.lastSource_default+suffix);
				return kSIconsFrom;
			}else{
				String sourcekey = frameUtil.getSourceTypeKey(sourceType);
				if(KSUtil.isNotEmpty(sourcekey)){
					String iconPath = R.getLanguageString("lastSource_" + sourcekey)+suffix;
					KSIconsFrom kSIconsFrom = new KSIconsFrom();
					kSIconsFrom.setIconPath(iconPath);
					//外链需要显示URL
					if(NumberUtils.isEqualsInt(7, sourceType) && KSUtil.isNotEmpty(vt.getSourceUrl())){
						kSIconsFrom.setHint(Messages.visitor_source_type+":"+Messages.getLanguageString("visitor_sourcetype_"+sourcekey)+
								"【"+vt.getSourceUrl()+"】");
						//设置外链的来源图标
						iconPath = LocalSourceCtrl.getInstance().getMemoryService().getSourceTypeName(vt.getSourceUrl());
						kSIconsFrom.setIconPath(iconPath);
						kSIconsFrom.setSourceType(7);
					}else{
						kSIconsFrom.setHint(Messages.visitor_source_type+":"+Messages.getLanguageString("visitor_sourcetype_"+sourcekey));
					}
					return kSIconsFrom;
				}
			}
		}
		KSIconsFrom kSIconsFrom = new KSIconsFrom();
		kSIconsFrom.setIconPath(R.lastSource_default+suffix);
		return kSIconsFrom;
	}
	
	//设置机器人接待
	public void setRobotReceive(Long recId,Boolean isRobot) {
		setRobotReceiveItem(recId, isRobot, true);
	}
	
	/** 设置机器人接待标识
	 * 
	 * @param recId
	 * @param isRobot
	 * @param refresh
	 */
	public void setRobotReceiveItem(Long recId,Boolean isRobot,boolean refresh) {
		if(recId == null){
			return;
		}
		KLastItem selItem = lastItems.get(recId);
		if(selItem != null) {
			Object obj = selItem.getUserObject();
			if(obj instanceof TdVisitorInfoForm){
				TdVisitorInfoForm vt = (TdVisitorInfoForm) obj;
				vt.setIsRobotReceive(isRobot);
				List<KSIconsFrom> icons = frameUtil.getVisitorIcons(vt);
				selItem.setIcons(icons);
			}
		}
		if(refresh){
			redraw();
		}
	}
	
	/** 修改访客名称
	 * 
	 * @param visitorId
	 * @param recId
	 * @param visitorName
	 */
	public void renameVisitor(String visitorId,final Long recId,String visitorName) {
		PrintInfoUtil.print("  修改访客名称 recId:"+recId+" visitorName : "+visitorName);
		if(recId == null){
			return;
		}
		KLastItem lastItem = lastItems.get(recId);
		PrintInfoUtil.print("  修改访客名称 vItem:"+lastItem);
		if(lastItem == null && KSUtil.isNotEmpty(visitorId)){
			lastItem = (KLastItem) findItemByVisitorId(visitorId);
		}
		if(lastItem != null){
			Object obj = lastItem.getUserObject();
			if(obj instanceof BaseVisitorInfoForm){
				BaseVisitorInfoForm vt = (BaseVisitorInfoForm) obj;
				vt.setBaseVisitorName(visitorName);
				lastItem.setText(dialogListCtrl.getVisitorCustomerName(visitorName));
				Image vipImage = frameUtil.getCachedTreeImage(lastItem, vt.getVipPhoto(), dialogListCtrl.getCurrentCustomer().getBaseCompId(),45,45);
				if(vipImage != null){
					lastItem.setImage(vipImage);
				}
				lastItem.setUserObject(vt);
				LocalRecentContactImpl.getInstance().save(vt);
				refreshItem(lastItem);
			}
		}
	}
	
	public void removeVisitorItem(final Long recId,final Class pageCls) {
		if(lastItems == null || recId == null){
			return;
		}
		Job removeJob = new Job(" removeVisitorItem") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KLastItem visitorItem = lastItems.get(recId);
					if(visitorItem != null){
						//查找树项
						if(getRoot().isNodeChild(visitorItem)){
							//判断当前删除的节点是否被选中
							if(recId.equals(lastRecId)){
								showSelectedVisitor(null);
							}
							if(selectedItem == visitorItem){
								showSelectedVisitor(null);
							}
							//删除树项
							visitorItem.getParentItem().removeItem(visitorItem);
							lastItems.remove(recId);
						}
						List<BaseVisitorInfoForm> olds = ResourceInterface.frameUtil.getRecentVisitors();
						for(BaseVisitorInfoForm vt : olds){
							if(NumberUtils.isEqualsLong(vt.getBaseRecId(), recId)){
								vt.setBaseCurStatus(6);
								break;
							}
						}
						initVisitors(dialogListCtrl.getAllVisitors(),olds,pageCls);
					}
				} catch (Exception e) {
					PrintInfoUtil.print("LastVistitor 移除访客 ",e);
				}
				return Status.OK_STATUS;
			}
		};
		removeJob.schedule();
	}

	/**
	 * 刷新访客树，清除非接待中的访客
	 * @param pageCls
	 */
	public void reloadVisitors(Class<KSRecentContact> pageCls) {
		//删除非正在接待的访客
		removeNonDialogingItems(pageCls,rootNode);
		List<BaseVisitorInfoForm> trList = frameUtil.getRecentVisitors();
		initVisitors(dialogListCtrl.getAllVisitors(), trList, pageCls);
	}

	public void removeNonDialogingItems(Class<KSRecentContact> trListCls,DefaultMutableTreeNode parent) {
		int size = parent.getChildCount();
		for(int i = 0; i < size && parent.getChildCount() > 0; i++) {
			TreeNode child = parent.getChildAt(i);
			if(child instanceof KLastItem){
				KLastItem lastItem = (KLastItem) child;
				Object obj = lastItem.getUserObject();
				BaseVisitorInfoForm vt = (BaseVisitorInfoForm) obj;
				if(!NumberUtils.isEqualsInt(vt.getBaseCurStatus(), 1)){
					onLastItemIconClick(lastItem,false);
				}
			}else{
				removeNonDialogingItems(trListCls,(DefaultMutableTreeNode) child);
			}
		}
	}
	/**
	 * 删除最近联系人
	 * @param recId
	 */
	public void removeVisitorById(Long recId) {
		if(recId == null){
			return;
		}
		KLastItem visitorItem = lastItems.get(recId);
		if(visitorItem != null){
			onLastItemIconClick(visitorItem,true);
		}
	}

	@Override
	protected void onLastItemIconClick(KLastItem selItem, boolean iconClick) {
		if(selItem == null){
			return;
		}
		BaseVisitorInfoForm vt = (BaseVisitorInfoForm) selItem.getUserObject();
		String visitorId = vt.getBaseVisitorId();
		List<BaseVisitorInfoForm> trList = frameUtil.getRecentVisitors();
		//通过访客id，删除最近联系人列表中的某一节点
		LocalRecentContactImpl.getInstance().deleteVisitor(visitorId);
		for(BaseVisitorInfoForm v : trList){
			if(v.getBaseVisitorId().equals(visitorId)){
				trList.remove(v);
				break;
			}
		}
		final Long recId = vt.getBaseRecId();
		lastItems.remove(recId);
		if(iconClick){
			selItem.getParentItem().removeItem(selItem);
			//更新数量和状态
			updateGroupCount(dialogingItem, Messages.dl_visitor_dialoging);
			updateGroupCount(leaveItem, Messages.dl_visitor_leave);
			//刷新界面
			getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if(NumberUtils.isEqualsLong(recId, lastRecId)){
						lastRecId = null;
						showSelectedVisitor(null);
					}
					redraw();
				}
			});

		}
	}

	public void clearRecentItems() {
	}
	
	public void recycleVisitor(Long recId) {
	}

	/**
	 * 微信访客超过/48小时内的过滤：按菜单文字写入最近联系人的过滤配置，两者互斥
	 */
	public void onFilterChanged(String text) {
		List<String> list = StringUtils.stringToList(myDao.getStringConfigValue(PcConstant.RECENTSTATUS), ",");
		String more = RECENTKEY.WEIXIN_EXCEED48.name();
		String other = RECENTKEY.WEIXIN_WITHIN48.name();
		if (Messages.dialog_within.equals(text)) {
			more = RECENTKEY.WEIXIN_WITHIN48.name();
			other = RECENTKEY.WEIXIN_EXCEED48.name();
		}
		list.remove(other);
		list.remove(RECENTKEY.ALL.name());
		if (!list.contains(more)) {
			list.add(more);
		}
		myDao.updateConfigValue(PcConstant.RECENTSTATUS, StringUtils.listToString(list, ","));
	}

	/**
	 * 刷新显示所有图标
	 */
	public void refreshAllIcons() {
		if(lastItems != null){
			for(Long recId : lastItems.keySet()){
				KLastItem selItem = lastItems.get(recId);
				if(selItem != null) {
					Object obj = selItem.getUserObject();
					if(obj instanceof TdVisitorInfoForm){
						TdVisitorInfoForm vt = (TdVisitorInfoForm) obj;
						List<KSIconsFrom> icons = frameUtil.getVisitorIcons(vt);
						if(icons != null){
							selItem.setIcons(icons);
						}
						selItem.setIcons(icons);
					}
				}
			}
			updateScroll();
			redraw();
		}
	}
	/**
	 * 设置会员类型
	 * @param recId
	 * @param cusTypeId
	 */
	public void setCusType(Long recId,Integer cusTypeId) {
		if(recId == null){
			return;
		}
		KLastItem selItem = lastItems.get(recId);
		if(selItem != null) {
			Object obj = selItem.getUserObject();
			if(obj instanceof TdVisitorInfoForm){
				TdVisitorInfoForm vt = (TdVisitorInfoForm) obj;
				vt.setCusTypeId(cusTypeId);
				List<KSIconsFrom> icons = frameUtil.getVisitorIcons(vt);
				if(icons != null){
					selItem.setIcons(icons);
				}
				selItem.setIcons(icons);
			}
			redraw();
		}
	}
	

	public void setPriceLevel(Long recId, String priceLevel) {
		if(KSUtil.isEmpty(priceLevel)){
			return;
		}
		KLastItem selItem = lastItems.get(recId);
		if (selItem == null) {
			return;
		}
		boolean isSel = NumberUtils.isEqualsLong(recId, lastRecId);
		//只更新当前选中的访客
		if (selItem != null && isSel) {
			Object obj = selItem.getUserObject();
			if (obj instanceof TdVisitorInfoForm) {
				TdVisitorInfoForm vt = (TdVisitorInfoForm) obj;
				vt.setPriceLevel(priceLevel);
				List<KSIconsFrom> icons = frameUtil.getVisitorIcons(vt);
				selItem.setIcons(icons);
			}
			redraw();
		}
	}

	
	/**
	 * 设置访客是否有关键词并刷新图标
	 */
	public void setIfKeyword(Long recId, boolean ifKeyword) {
		KLastItem selItem = recId == null ? null : lastItems.get(recId);
		if (selItem != null && selItem.getUserObject() instanceof TdVisitorInfoForm) {
			((TdVisitorInfoForm) selItem.getUserObject()).setIfKeyword(ifKeyword);
			refreshVisitorTags(recId);
		}
	}

	/**
	 * 添加或去除等级后刷新图标
	 * @param recId
	 */
	public void refreshVisitorTags(Long recId){
		KLastItem selItem = lastItems.get(recId);
		if (selItem == null) {
			return;
		}
		boolean isSel = NumberUtils.isEqualsLong(recId, lastRecId);
		//只更新当前选中的访客
		if (selItem != null && isSel) {
			Object obj = selItem.getUserObject();
			if (obj instanceof TdVisitorInfoForm) {
				TdVisitorInfoForm vt = (TdVisitorInfoForm) obj;
				List<KSIconsFrom> icons = frameUtil.getVisitorIcons(vt);
				selItem.setIcons(icons);
			}
			redraw();
		}
	}

	public void checkSelectedItem(Long recId) {
		if(recId == null){
			return;
		}
		if(recId.equals(lastRecId)){
			KLastItem selItem = lastItems.get(recId);
			if(selItem != null) {
				
			}
		}
	}

	private String formatWaitTime(int time) {
		String treeTime = "";
		if(time == 0){
			return treeTime;
		}
		int minute = time / 60;
		int second = time % 60;
		if(minute > 0){
			treeTime = minute+"'"+String.valueOf(second)+"''";
		}else{
			treeTime = String.valueOf(time)+"''";
		}
		return treeTime;
	}

	public void onWxRecordUpdated(WxDialogRecordForm record) {
		if(record == null){
			return;
		}
		Integer recType = record.getRecType();
		if(NumberUtils.isEqualsInt(recType, 2) || NumberUtils.isEqualsInt(recType, 1)){
			Long sendRecId = record.getRecId();
			WxVisitorDialogForm _wxForm = microListCtrl.findWxVisitor(sendRecId);
			if(_wxForm == null){
				return;
			}
			if(NumberUtils.isEqualsInt(_wxForm.getBaseCurStatus(), 1)){
				updateLastRecord(record.getRecId(),record.getContent(),record.getSendTime());
				redraw();
			}
		}
	}

	public void updateLastRecord(Long recId,String record,Date time) {
		if(recId == null){
			return;
		}
		KLastItem lastItem = lastItems.get(recId);
		if(lastItem != null){
			stopWaitTimer(lastItem);
			lastItem.setSortIndex(NumberUtils.object2int(unreadCounts.get(recId)));
			lastItem.setSourceName(null);
			setLastTime(lastItem,null, time);
			lastItem.setMessage(KSUtil.getString(microListCtrl.parseHtmlMessage(record)));
			refreshItem(lastItem);
		}
	}
	
	//停止等待计时
	private void stopWaitTimer(KLastItem lastItem) {
		if(lastItem == null){
			return;
		}
		TimerTask refreshTask = lastItem.getRefreshTask();
		if(refreshTask != null){
			// 这里只是从计时器中清除本访客的该计时信息，计时器本身仍在运行
			refreshTask.cancel();
			lastItem.setRefreshTask(null);
			lastItem.setSourceName(null);
			lastItem.setUnreadCount(0);
		}
	}
	
	//获取访客信息
	public BaseVisitorInfoForm getVisitorForm(Long recId) {
		if(recId == null){
			return null;
		}
		BaseVisitorInfoForm visitor = null;
		KLastItem selItem = lastItems.get(recId);
		if(selItem != null) {
			Object obj = selItem.getUserObject();
			if(obj instanceof TdVisitorInfoForm){
				visitor = (TdVisitorInfoForm) obj;
				return (TdVisitorInfoForm) visitor;
			}else if(obj instanceof SdkTdVisitorInfoForm){
				visitor = (SdkTdVisitorInfoForm) obj;
			}else if(obj instanceof WxVisitorDialogForm){
				visitor = (WxVisitorDialogForm)obj;
			}else{
				visitor = new TdVisitorInfoForm();
			}
		}
		return visitor;
	}
	//查询访客信息
	public BaseVisitorInfoForm findVisitorForm(final String visitorId) {
		return findVisitorFormIn(visitorId,this.rootNode);
	}
	
	public BaseVisitorInfoForm findVisitorFormIn(String visitorId,DefaultMutableTreeNode parent) {
		BaseVisitorInfoForm visitorInfoForm = null;
		for(int i = 0; i < parent.getChildCount() && parent.getChildCount() > 0; i++) {
			KItem child = (KItem) parent.getChildAt(i);
			if(child instanceof KLastItem) {
				KLastItem lastItem = null;
				lastItem = (KLastItem) child;
				visitorInfoForm = (BaseVisitorInfoForm) lastItem.getUserObject();
				if(visitorId.equals(visitorInfoForm.getBaseVisitorId())) {
					return visitorInfoForm;
				}
			}else{
				visitorInfoForm = findVisitorFormIn(visitorId,child);
			}
		}
		return visitorInfoForm;
	}

	private KItem removeVisitorItemById(String visitorId,boolean isRemove) {
		return removeVisitorFromTree(visitorId, isRemove, this.rootNode);
	}
	
	private KItem removeVisitorFromTree(String visitorId, boolean isRemove, DefaultMutableTreeNode parent) {
		KItem selItem = null;
		if(visitorId == null || "".equals(visitorId)){
			return selItem;
		}
		for(int i = 0; i < parent.getChildCount() && parent.getChildCount() > 0; i++) {
			TreeNode child = parent.getChildAt(i);
			if(child instanceof KLastItem) {
				KLastItem lastItem = null;
				lastItem = (KLastItem) child;
				BaseVisitorInfoForm vt = (BaseVisitorInfoForm) lastItem.getUserObject();
				String dp_id = vt.getBaseVisitorId();
				Long recId = vt.getBaseRecId();
				if(visitorId.equals(dp_id)) {
					selItem = lastItem;
					lastItem.getParentItem().removeItem(lastItem);
					if(isRemove){
						frameUtil.getRecentVisitors().remove(vt);
					}
					lastItems.remove(recId);
					return selItem;
				}
			}
			if(child instanceof KItem){
				selItem = removeVisitorFromTree(visitorId,isRemove,(DefaultMutableTreeNode) child);
			}
		}
		return selItem;
	}


	private KLastItem findLastItem(String visitorId) {
		return findLastItemInTree(visitorId,this.rootNode);
	}

	private KLastItem findLastItemInTree(String visitorId, DefaultMutableTreeNode parent) {
		KLastItem selItem = null;
		if(visitorId == null || "".equals(visitorId)){
			return selItem;
		}
		try {
			for(int i = 0; i < parent.getChildCount() && parent.getChildCount() > 0; i++) {
				TreeNode child = parent.getChildAt(i);
				if(child instanceof KLastItem) {
					KLastItem lastItem = (KLastItem) child;
					BaseVisitorInfoForm vt = (BaseVisitorInfoForm) lastItem.getUserObject();
					String dp_id = vt.getBaseVisitorId();
					if(visitorId.equals(dp_id)) {
						return lastItem;
					}
				}else if(child instanceof KItem){
					selItem = findLastItemInTree(visitorId,(DefaultMutableTreeNode) child);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("验证访客不是在界面上存在",e);
		}
		return selItem;
	}

	//最近联系人修改微信访客
	public void updateWxVisitor(WxVisitorDialogForm visitor,boolean isUpdate) {
		if(visitor == null){
			return;
		}
		try {
			KLastItem selItem = (KLastItem) findItemByVisitorId(visitor.getBaseVisitorId());
			if(selItem != null){
				Object obj = selItem.getUserObject();
				String visitorName = visitor.getBaseVisitorName();
				if(obj instanceof WxVisitorDialogForm){
					WxVisitorDialogForm vt = (WxVisitorDialogForm) obj;
					vt.setRealName(visitor.getRealName());
					selItem.setUserObject(vt);
					visitorName = vt.getBaseVisitorName();
				}
				selItem.setText(dialogListCtrl.getVisitorCustomerName(visitorName));
				if(selectedItem == selItem){
					if(isUpdate){
						//重新加载微信聊天记录
						MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
						microListCtrl.showVisitorDetail(messageCtrl,obj,true);
					}
				}
				redraw();
				Shell shell = getShell();
				if(shell instanceof DirsirMainShell){
					DirsirMainShell dirsirShell = (DirsirMainShell)shell;
					dirsirShell.contentPanel.redraw();
				}
			}
		} catch (Throwable th) {
			PrintInfoUtil.print("修改最近联系人访客信息微信访客信息", th);
		}
	}

	private boolean isMyCs(Integer csId) {
		return dialogListCtrl.isCurrentCustomer(csId);
	}

	private void notifyMainShell() {
		Shell shell = getShell();
		if(shell instanceof DirsirMainShell){
			DirsirMainShell dirsirMainShell = (DirsirMainShell)shell;
			dirsirMainShell.setDialogListClass(KSRecentContact.class);
		}
	}
	
	public KLastItem getLastItem(Long recId) {
		if(recId == null){
			return null;
		}
		return lastItems.get(recId);
	}
	
	/** 设置访客离开
	 * 
	 * @param recIds
	 * @param pageCls
	 */
	public void setVisitorLeave(List<Long> recIds,Class pageCls) {
		if(recIds == null){
			return;
		}
		try {
			for(final Long recId : recIds){
				KLastItem lItem = lastItems.get(recId);
				if(lItem == null){
					continue;
				}
				updateVisitorItem(new Long[]{recId,0L}, null, pageCls);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(" 设置访客离开  KSVisitorListThree",e);
		}
	}
	
	public ConcurrentHashMap<Long, KLastItem> getLastItems() {
		return lastItems;
	}

	public void refreshRecentVisitors() {
		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					refreshItemColors(rootNode);
					redraw();
				} catch (Exception e) {
					PrintInfoUtil.print("刷新最近联系人访客",e);
				}
			}
		});
	}

	private void refreshItemColors(DefaultMutableTreeNode parent) {
		for(int i = 0; i < parent.getChildCount() && parent.getChildCount() > 0; i++) {
			KItem itemChild = (KItem) parent.getChildAt(i);
			if(itemChild instanceof KLastItem){
				KLastItem kLastItem = (KLastItem) itemChild;
				//更新访客颜色
				BaseVisitorInfoForm vt = (BaseVisitorInfoForm) itemChild.getUserObject();
				Color color = getVisitorColor(vt);
				if(color != null){
					kLastItem.setBackground(color);
				}
			}else{
				refreshItemColors(itemChild);
			}
		}
	}
	
	private Color getVisitorColor(BaseVisitorInfoForm vt){
		Color color = null;
		try {
			Long recId = vt.getBaseRecId();
			Integer visitorSendNum = null;
			Integer[] sendCounts = microListCtrl.localMemoryService.getCustFlags(recId);
			if(sendCounts == null){
				//WEB
				if(vt instanceof TdVisitorInfoForm){
					visitorSendNum = ((TdVisitorInfoForm) vt).getVisitorSendNum();
					//WEIXIN
				}else if(vt instanceof WxVisitorDialogForm){
					visitorSendNum = ((WxVisitorDialogForm) vt).getVisitorSendNum();
				}
			}else{
				visitorSendNum = sendCounts[1];
			}
			if(visitorSendNum != null && visitorSendNum > 0){
				if(myDao.getBooleanConfigValue("a_dsn_my_e")){
					String a_dsn_my = myDao.getStringConfigValue("a_dsn_my");
					color = swtResources.getColor(SWTResourceManager.value16ToRgb(a_dsn_my));
				}else{
					color = swtResources.getColor(SKINR.dvlisColor_adsnmy);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("访客对话颜色",e);
		}
		return color;
	}

	public void updateVisitorColor(Long recId) {
		try {
			if(recId == null){
				return;
			}
			KLastItem lastItem = lastItems.get(recId);
			if(lastItem == null){
				return;
			}
			//背景色为空时才设置
			if(lastItem.getBackground() == null){
				BaseVisitorInfoForm vt = (BaseVisitorInfoForm) lastItem.getUserObject();
				Color color = getVisitorColor(vt);
				lastItem.setBackground(color);
				refreshItem(lastItem);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("修改访客颜色 ",e);
		}
	}

	public String findDuplicateVisitors() {
		return collectDuplicateVisitors(this.rootNode);
	}

	public String collectDuplicateVisitors(DefaultMutableTreeNode parent) {
		try {
			//统计每个访客出现的次数
			Map<String,Integer> duplicateVisitors = new HashMap<String,Integer>();
			for(int i = 0; i < parent.getChildCount() && parent.getChildCount() > 0; i++) {
				KItem itemChild = (KItem) parent.getChildAt(i);
				if(itemChild instanceof KLastItem){
					BaseVisitorInfoForm vt = (BaseVisitorInfoForm) itemChild.getUserObject();
					String visitorId = vt.getBaseVisitorId();
					Integer count = duplicateVisitors.get(visitorId);
					if(count == null){
						count = 1;
					}else{
						count = count + 1;
					}
					duplicateVisitors.put(visitorId,count);
				}else{
					collectDuplicateVisitors(itemChild);
				}
			}
			StringBuffer sBuffer = new StringBuffer();
			for(Map.Entry<String, Integer> ech : duplicateVisitors.entrySet()){
				if(ech.getValue() > 1){
					if(sBuffer.length() > 0){
						sBuffer.append("\n");
					}
					sBuffer.append(ech.getKey()).append(":").append(ech.getValue());
				}
			}
			if(sBuffer.length() > 0){
				String result = sBuffer.toString();
				KSIssueLogUtil.getInstance().print(result);
				return result;
			}else{
				return "最近联系人没有重复的访客";
			}
		} catch (Exception e) {
			PrintInfoUtil.print("计算访客，并显示重新复的访客",e);
		}
		return "最近联系人没有重复的访客";
	}

	public void setMessageStatus(String status) {
	}

	public void setUnreadCounts(ConcurrentHashMap<Long, Integer> unreadCounts) {
		if(unreadCounts != null && unreadCounts.size() > 0){
			this.unreadCounts.putAll(unreadCounts);
		}
	}
}
