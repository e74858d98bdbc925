/*
 * Drives the e-commerce client's shortcut menu and its server requests through one lazily created
 * shared instance. Server calls run as Eclipse Jobs off the UI thread and pass results or failures
 * back to callbacks on the UI thread through Display.asyncExec. Any reply code other than 8 is
 * raised as a ServerException. Goods-track and visitor updates write to in-memory visitor forms
 * and the local goods-track store, then refresh the main shell, which is looked up from MainCtrl
 * and cached. buildMenuItems creates the items that clickMenuItemWithListener hit-tests and
 * openMenuTarget dispatches by their text. Feature and privilege flags are cached in Boolean
 * fields on first use.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.statistics.KSStatistics2016;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.dao.localImpl.LocalDBGoodsTrackImpl;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.KSGcFrom;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.main.manual.ManaulSendDialogue;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.cm.CmDataSafeSetForm;
import cn.jalsavel.web.form.ec.EcGoodsInfoForm;
import cn.jalsavel.web.form.ec.EcGoodsTrackForm;
import cn.jalsavel.web.form.ec.EcOrderMasterForm;
import cn.jalsavel.web.form.managecenter.McCustomerInviteTimeLimitForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 电商版快捷菜单及数据请求控制
 * 
 */
public class DirsirShortcutCtrl extends BaseCtrl implements ResourceInterface {

	/**
	 * Shared instance, created on the first getInstance call and then kept.
	 */
	private static DirsirShortcutCtrl instance = null;
	private DirsirShortcutCtrl(){
	}
	
	/**
	 * The first call creates the instance and later calls return that same object, so every caller
	 * shares the cached fields below.
	 */
	public static DirsirShortcutCtrl getInstance() {
		if(instance == null) {
			instance=new DirsirShortcutCtrl();
		}
		return instance;
	}

	/**
	 * Cached by getMainShell. It stays null while MainCtrl's shell is not a DirsirMainShell, so
	 * each lookup tries again until one is found.
	 */
	private DirsirMainShell mainShell = null;
	/**
	 * Only updateGoodsTrack creates this map. Until then getVipIdByRecId returns null for every
	 * record ID.
	 */
	private Map<Long, Long> vipIdByRecId = null;//<对话ID,vipId>
	/**
	 * Unlike the Boolean caches below, this is re-read on every buildMenuItems call.
	 * openMenuTarget reads it again to choose web pages over native windows.
	 */
	private boolean web2016Enabled;
	
	/**
	 * One list is reused: buildMenuItems clears and refills it, so a list it returned earlier
	 * changes when the menu is rebuilt.
	 */
	private List<KSGcFrom> menuItems;
	/**
	 * Null means not read yet. The first buildMenuItems call fills it from the feature set and it
	 * is not read again afterwards, so later feature changes are not seen by this instance.
	 */
	private Boolean marketStandard = null;
	private Boolean cfsMarket = null;
	private Boolean cfsMarketJx = null;
	/**
	 * Both privilege caches are filled on first use by the source-description builders and are
	 * shared by all of them.
	 */
	private Boolean viewKeywords = null;// 允许查看关键词
	private Boolean viewSource = null;// 允许查看来源


	/**
	 * 发请求，返回数据 url : 请求行为标识
	 */
	public void requestData(String url, final KsCommCommandImpl callback) {
		// Delegates with a null parameter map and no composite, so a failure is only logged.
		requestData(url, (Map<String, Object>) null, callback);
	}

	/**
	 * 发请求，返回数据
	 */
	public void requestData(final String url, final Map<String, Object> params, final KsCommCommandImpl callback){
		// With no composite, a failure is logged but no error tip is shown.
		requestServiceData(url, params, null, callback);
	}
	
	/**
	 * 向服务器请求数据
	 */
	public void requestServiceData(final String url, final Map<String, Object> params, final Composite composite, final KsCommCommandImpl callback){ 
		// The request runs in a background Job so the UI thread is not blocked. The method returns
		// before the reply arrives.
		new Job("setServiceData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Blocking request. The reply is cast to KsMessage, so a reply of another type
					// ends up in the catch below.
					final KsMessage message=(KsMessage)Httptools.requestCore(url, params);
					// Any code other than 8 is raised as a ServerException that carries the code,
					// so the catch can map it to an error text.
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					// SWT widgets may be touched only on the UI thread, so the callback is queued
					// there instead of running on the job thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(message.getBean());
						}
					});
				} catch (final Throwable e) {
					// This method never calls callback.doException. The only feedback is the log
					// line and, when composite is set, the three-second tip.
					PrintInfoUtil.print("服务器加载数据 出错：" + url, e);
					if(composite != null){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// Maps the exception to an error code and then to a localized
								// text. For example, a ServerException from a bad reply code gives
								// the text for that code.
								String errString = Messages.getErrString(ErrorUtil.getExceptionCode(e));
								SWTUtil.show3SecondErrorTip(composite, errString);
							}
						});
					}
				}
				// Returns OK even after a failure, so the Job framework records no error. Errors
				// show up only through the log and the tip.
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 向服务器请求数据 返回JSON
	 */
	public void requestServiceDataJson(final String url, final Map<String, Object> params, final Composite composite, final KsCommCommandImpl callback){ 
		// Same flow as requestServiceData but with the JSON request; callback.doException is
		// called on failure, and the error tip shows only when composite is non-null.
		new Job("setServiceData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Same shape as requestServiceData but uses the JSON request with null as the
					// third argument.
					KsMessage message=(KsMessage)Httptools.requestCoreJson(url, params, null);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(message.getBean());
						}
					});
				} catch (final Throwable e) {
					PrintInfoUtil.print("青禾优选 出错：" + url, e);
					// Here every failure ends in callback.doException on the UI thread, after the
					// tip when composite is set.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if(composite != null){
								String errString = Messages.getErrString(ErrorUtil.getExceptionCode(e));
								SWTUtil.show3SecondErrorTip(composite, errString);
							}
							callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 提交客户端设置修改
	 * @param url 
	 */
	public void updateClientSettings(final String url,final KsCommCommand callback, final Object value){
		// The shape of value decides the request body. A CmDataSafeSetForm is sent as its bean
		// properties, a McCustomerInviteTimeLimitForm as a single jsonData entry, and a Map as it
		// is. Any other value sends a null map.
		new Job("updateClientSet") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map map=null;
					if(value instanceof CmDataSafeSetForm) {
						map=new BeanMap(value);
					}else if(value instanceof McCustomerInviteTimeLimitForm) {
						if(map==null){
							map=new HashMap<String,Object>();
						}
						// The whole form becomes one JSON string under the key jsonData.
						map.put("jsonData",KSUtil.Object2JSON(value));
					}else if(value instanceof Map){
						map=(Map)value;		
					}
					KsMessage message=(KsMessage)Httptools.requestCore(url,map);
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Both success and failure report back through callback on the UI
							// thread.
							callback.doCallback(message.getBean());
						}
					});
				} catch (final Throwable e) {
					PrintInfoUtil.print("2015客服端设置修改 url: " + url, e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 浏览商品轨迹
	 */
	public void saveGoodsTrack(EcGoodsTrackForm trackForm){
		// Null input is ignored with nothing stored or refreshed.
		if(trackForm == null){
			return;
		}
		//放入内存和数据库
		Long recId = trackForm.getRecId();
		Long vipId = trackForm.getVipId();//得到会员ID cs返回的，但客人不一定在线
		
		// The in-memory visitor form takes the vipId only when both the form and the vipId exist.
		// The track is saved to the local store either way.
		TdVisitorInfoForm tdVisitorInfoForm = memoryService.getVisitorForm(recId);
		if(tdVisitorInfoForm != null && vipId != null){
			//浏览商品,更新会员ID(放入内存)
			tdVisitorInfoForm.setVipId(vipId);
		}
		
		//保存在数据库
		LocalDBGoodsTrackImpl.getInstance().saveGoodsTrack(trackForm);
		
		//更新访客信息界面（电商信息）
		DirsirMainShell mainShell = getMainShell();
		// The refresh is skipped when no DirsirMainShell is available.
		if(mainShell != null){
			mainShell.refreshTrackView(trackForm);
		}
	}
	
	/**商品轨迹修改
	 */
	public void updateGoodsTrack(EcGoodsTrackForm trackForm){
		// Unlike saveGoodsTrack, trackForm must not be null. Creates and fills the map read by
		// getVipIdByRecId.
		if(vipIdByRecId == null){
			vipIdByRecId = new HashMap<Long, Long>();
		}
		Long recId = trackForm.getRecId();
		Long vipId = trackForm.getVipId();//得到会员ID cs返回的，但客人不一定在线
		
		TdVisitorInfoForm tdVisitorInfoForm = memoryService.getVisitorForm(recId);
		if(tdVisitorInfoForm != null && vipId != null){
			//浏览商品,更新会员ID(放入内存)
			tdVisitorInfoForm.setVipId(vipId);
		}
		
		// Only non-null vipIds are recorded. A later call for the same recId overwrites the
		// earlier vipId.
		if(vipId != null){
			vipIdByRecId.put(recId, vipId);
		}
		LocalDBGoodsTrackImpl goodsTrackImpl = LocalDBGoodsTrackImpl.getInstance();
		//查一下本地数据库有没有
		List<EcGoodsTrackForm> trackFormList = goodsTrackImpl.queryGoodsTracks(vipId, recId, trackForm.getDataId());
		// If any stored track matches, the row is updated; a null or empty result inserts a new
		// one. A repeated call with the same keys therefore updates when the query finds the
		// earlier row.
		if(trackFormList != null && trackFormList.size() >= 1){
			goodsTrackImpl.updateGoodsTrack(trackForm);
		}else{
			goodsTrackImpl.saveGoodsTrack(trackForm);
		}
		
		Long goodsId = trackForm.getGoodsId();
		//更新访客信息界面（电商信息）
		DirsirMainShell mainShell = getMainShell();
		if(mainShell != null){
			// Unlike saveGoodsTrack, the shell is refreshed with the record and goods IDs rather
			// than with the whole track form.
			mainShell.refreshOnRecordChange(recId, goodsId);
		}
	}
	
	/**
	 * 发送商品
	 * @param goodsInfoForm
	 * @param visitorForm
	 */
	public void sendGoodsToVisitor(EcGoodsInfoForm goodsInfoForm, BaseVisitorInfoForm visitorForm){ 
		// Only the goods form is checked for null; visitorForm must be non-null.
		if(goodsInfoForm == null){
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("goodsId", goodsInfoForm.getGoodsId());
		params.put("recId", visitorForm.getBaseRecId());
		params.put("siteId", visitorForm.getBaseSiteId());
		// channelType comes from the inherited getSourceType for this visitor.
		params.put("channelType", getSourceType(visitorForm));
		// Sent with no callback, so both the result and any failure are only logged.
		postServiceDataJson("ec_goodsinfo_sendtovisitor", params, null);
	}
	
	/**
	 * （直接带上客服信息）向服务器请求数据 返回JSON
	 */
	public void postServiceDataJson(final String url, final Map<String, Object> params, final KsCommCommandImpl callback){
		new Job("setServiceData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					//放入客服信息
					BaseCustInfoForm baseCustInfoForm = getCurrentCustomer();
					params.put("senderName", baseCustInfoForm.getBaseNickName());
					params.put("customerId", baseCustInfoForm.getBaseCustomerId());
					params.put("compId", baseCustInfoForm.getBaseCompId());
					KsMessage message=(KsMessage)Httptools.requestCoreJson(url, params, null);
					if(message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// callback is optional here. When it is null, outcomes are only logged.
					if(callback != null){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(message.getBean());
							}
						});
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("服务器加载数据 出错：" + url, e);
					if(callback != null){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doException(e);
							}
						});
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 更新访客电商信息（从cs返回的数据）
	 */
	public void handleVisitorMessage(MessageBean resultBean){
		if(resultBean != null){
			// The message content is cast to TdVisitorInfoSubForm. A form with no recId is
			// ignored.
			TdVisitorInfoSubForm visitorInfoSubForm = (TdVisitorInfoSubForm) resultBean.getMsgContent();
			if(visitorInfoSubForm.getRecId() == null){
				return;
			}
			//更新界面（电商信息）
			DirsirMainShell mainShell = getMainShell();
			if(mainShell != null){
				//电商更新访客信息
				mainShell.refreshVisitorSubForm(visitorInfoSubForm);
			}
		}
	}
	
	/**
	 * Returns the vipId recorded by updateGoodsTrack. It returns null when recId is null, when no
	 * update has run yet, or when the record is unknown.
	 */
	public Long getVipIdByRecId(Long recId){
		if(recId == null || vipIdByRecId == null){
			return null;
		}
		return vipIdByRecId.get(recId);
	}
	
	private DirsirMainShell getMainShell(){
		// The lookup repeats on each call until a DirsirMainShell is found and is then cached.
		if(mainShell == null){
			KSVerShell verShell = MainCtrl.getInstance().getMainShell();
			// When MainCtrl's shell is another KSVerShell type, the field stays null and null is
			// returned.
			if(verShell instanceof DirsirMainShell){
				mainShell = (DirsirMainShell) verShell;
			}
		}
		return mainShell;
	}
	
	/**
	 * 查询访客历史记录
	 * @param visitorForm
	 * @param params
	 * @param callback
	 */
	public void queryHisVisitorRecords(final BaseVisitorInfoForm visitorForm, final Map<String, Object> params, final KsCommCommandImpl callback){
		// Runs off the UI thread; the callback receives an HTML string (history, no-record or
		// no-permission notice) on the UI thread, or doException if the job fails.
		new Job("queryHisVisitorRecords") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					KSIssueLogUtil.getInstance().print(" 电商主界面历史记录 ");
					KSIssueLogUtil.getInstance().readBeanProperties(params);
					
					// b2 allows viewing colleagues' records. b3 selects the server-only branch
					// below; without it, local records are used.
					boolean b2 = memoryService.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name());//查看同事记录
					boolean b3 = memoryService.hasFeature(IncrementServices.AF_RO_REC.name());//是否只取在线记录
					List<OcHdDialogRecordForm> recordList = new ArrayList<OcHdDialogRecordForm>();
					// isVId decides whether the server search keys on visitorId or visitorIp; the
					// other key is set to null in the branch below.
					boolean isVisitorId = KSUtil.getBoolean(KSUtil.getString(params.get("isVId")));
					String visitorId = KSUtil.getString(params.get("visitorId"));//只有visitorId或visitorIp
					Integer siteId = KSUtil.getInteger(params.get("siteId"));
					String beginTime = KSUtil.getString(params.get("beginTime"));
					String endTime = KSUtil.getString(params.get("endTime"));
					String baseVisitorName = visitorForm.getBaseVisitorName();
					Long baseRecId = visitorForm.getBaseRecId();
					Integer curStatus = visitorForm.getBaseCurStatus();
					// b4 starts true and is cleared only when the agent lacks b2 and the visitor
					// status is 5 or 6. A local record owned by this agent can set it again below.
					boolean b4 = true;//表示有查看此历史记录的权限
					if(!b2 && (NumberUtils.isEqualsInt(curStatus, 5) || NumberUtils.isEqualsInt(curStatus, 6))){//若是别人转接的和留言，要判断对话权限
						b4 = false;
					}
					Integer customerId = getCurrentCustomer().getBaseCustomerId();
					List<TdDialogRecordForm> dialogRecordFormList = new ArrayList<TdDialogRecordForm>();
					// Local path: records come from the local database, so recordList stays empty
					// and only dialogRecordFormList is rendered.
					if(!b3){//不只取在线记录时，查询本地对话记录
						List<TdDialogRecordForm> localRecordList = dbService.findRecordsByVisitorId(visitorId, baseVisitorName, siteId, beginTime, endTime);
						dialogRecordFormList.addAll(localRecordList);
						for(TdDialogRecordForm dialogRecordForm : localRecordList){
							// Grants access on the first local record owned by this agent. Without
							// b2 and with no such record, b4 stays as it was.
							if(customerId.equals(dialogRecordForm.getCustomerId()) && !b2){
								b4 = true;
								break;
							}
						}
						// Without access, the callback receives the no-permission HTML and the job
						// ends early, before any record HTML is built.
						if(!b4){
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									String errString = HtmlUtil.getNoDirsirHtml(Messages.base_othercsrecord);
									callback.doCallback(errString);
								}
							});
							return Status.OK_STATUS;
						}
					}else{//是否只取在线记录的情况
						//获取访客历史记录
						if(isVisitorId){
							//是根据访客Id查找记录，所有把ip变量设置为Null
							params.put("visitorIp", null);
						}else{
							//是根据访客Ip查找记录，所有把id变量设置为Null
							params.put("visitorId", null);
						}
						//设置客服是否拥有‘查看同事记录’权限
						params.put("hasPermission", b2);
						KsMessage message = null;
						// KS.isHttpResJson picks the JSON endpoint with a typed result class, or
						// else the other endpoint.
						if(KS.isHttpResJson){
							message = (KsMessage)Httptools.requestCoreJson("his_dialogRecord_recordsByCondition", params, OcHdDialogRecordForm.class);
						}else{
							message = (KsMessage)Httptools.requestCore("oc_his_dialogrecord", params);
						}
						if(message.getCode() != 8){
							throw new ServerException(message.getCode());
						}
						// A null bean leaves recordList empty instead of failing.
						List<OcHdDialogRecordForm> hdDialogRecordFormList = (List<OcHdDialogRecordForm>)message.getBean();
						if(hdDialogRecordFormList != null){
							recordList.addAll(hdDialogRecordFormList);
						}
						boolean b6 = false;//表示存在此访客对话记录
						Set<Long> recIdSet  =new HashSet<Long>();
						// A single pass renames senders of recType 1 records to the visitor name
						// when searching by ID, collects record IDs for the offline and tag
						// queries, and sets b6 when the current recId is among them.
						for(OcHdDialogRecordForm hdDialogRecordForm  : recordList){
							Integer recType = hdDialogRecordForm.getRecType();
							if(isVisitorId && NumberUtils.isEqualsInt(recType, 1) && KSUtil.isNotEmpty(baseVisitorName)){
								hdDialogRecordForm.setSender(baseVisitorName);
							}
							recIdSet.add(hdDialogRecordForm.getRecId());
							if(NumberUtils.isEqualsLong(baseRecId, hdDialogRecordForm.getRecId())){
								if(!b6){
									b6 = true;
								}
							}
						}
						//查询离线消息--访客给坐席的
						List<OcHdDialogRecordForm> otherHdDialogRecordFormList = queryOfflineRecords(visitorId, recIdSet, baseVisitorName);
						
						//查询对话标签
						List<OcHdDialogRecordForm> dialogTagList = queryDialogTags(visitorId, recIdSet);
						// b7 is true when any offline message or tag record was found, not only
						// tags; it drives the merge and sort below.
						boolean b7 = false;//是否存在对话标签
						// Tag records are appended to the offline list, or become that list when
						// it is null.
						if(dialogTagList != null && dialogTagList.size() > 0){
							if(otherHdDialogRecordFormList == null){
								otherHdDialogRecordFormList = dialogTagList;
							}else{
								otherHdDialogRecordFormList.addAll(dialogTagList);
							}
						}
						if(otherHdDialogRecordFormList != null && otherHdDialogRecordFormList.size() > 0){
							b7 = true;
						}
						//合并成一个
						if(b7){
							recordList.addAll(otherHdDialogRecordFormList);
							//重新排序
							Collections.sort(recordList, new Comparator<OcHdDialogRecordForm>() {
								public int compare(OcHdDialogRecordForm obj1, OcHdDialogRecordForm obj2) {
									Date addTime1 = obj1.getAddTime();
									Date addTime2 = obj2.getAddTime();
									if(addTime1 != null && addTime2 != null){
										return addTime1.compareTo(addTime2);
									}
									// Null times go after all dated records. For example, 10:02,
									// null, 10:01 sorts to 10:01, 10:02, null.
									return addTime1 == null ? (addTime2 == null ? 0 : 1) : -1;
								}
							});
						}
						//对比当前对话记录是否存在历史记录中，没有把当前对话记录合并到最后显示(另外是客人在队列中离线消息)
						if(!b6){
							//本地数据库的对话记录
							List<TdDialogRecordForm> dialogList = dbService.findTempRecords(baseRecId, baseVisitorName);
							if(dialogList != null){
								for(TdDialogRecordForm dialogForm : dialogList){
									// On a local record owned by this agent (without the
									// colleague privilege), b4 is set and collection continues.
									if(customerId.equals(dialogForm.getCustomerId()) && !b2){
										b4 = true;
									}
									// Local type-9 records are dropped whenever the server returned tag
									// records, so tag records are not shown twice.
									if(NumberUtils.isEqualsInt(dialogForm.getRecType(), 9) && dialogTagList != null && dialogTagList.size() > 0){//已有标签记录时跳过本地标签记录
										continue;
									}
									dialogRecordFormList.add(dialogForm);
								}
							}
						}
						if(!b4){//表示客户不包含同事记录的权限，并且此对话记录不包含你的对话记录
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									String errString = HtmlUtil.getNoDirsirHtml(Messages.base_othercsrecord);
									callback.doCallback(errString);
								}
							});
							return Status.OK_STATUS;
						}
						//表示客户不包含查看区域的权限
						if(!memoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
							// Without the area privilege, the sender text of each msgType 12
							// record is shortened by KSUtil.getSubStringFix.
							for(OcHdDialogRecordForm recordForm : recordList){
								if(NumberUtils.isEqualsInt(recordForm.getMsgType(), 12)){
									String baseAreaName = recordForm.getSender();
									recordForm.setSender(KSUtil.getSubStringFix(baseAreaName));
								}
							}
						}
					}
					StringBuffer stringBuffer = new StringBuffer();
					try {
						// Server records are rendered first, then local records. The no-record
						// notice is used when both lists are empty or when the rendered text comes
						// out empty.
						if((recordList == null || recordList.size() == 0) && dialogRecordFormList.size() == 0){
							String errString = HtmlUtil.getNoDirsirHtml(Messages.history_norecord);
							stringBuffer.append(errString);
						}else{
							stringBuffer.append(HtmlUtil.parseVisitorHistoryRecord2Html(recordList, null));
							stringBuffer.append(HtmlUtil.parseVisitorHistoryRecord2Html(dialogRecordFormList, null, true));
							if(stringBuffer.length() < 1){//没有可显示的记录
								String errString = HtmlUtil.getNoDirsirHtml(Messages.history_norecord);
								stringBuffer.append(errString);
							}
						}
						
					} catch (Exception e) {
						// A rendering failure is only logged. Whatever was appended so far is
						// still sent, which may be an empty string.
						PrintInfoUtil.print("记录", e);
					}
					final String result = stringBuffer.toString();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(result);
						}
					});
				}catch (final Throwable e) {
					// Any other failure, including a ServerException from the reply code, goes to
					// callback.doException instead of producing an HTML result.
					PrintInfoUtil.print("主界面访客历史记录-访客对话记录", e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 查询访客名片并打开
	 */
	public void showVisitorCard(final Shell shell, BaseVisitorInfoForm visitorForm, final MainCtrl mainCtrl){
		// A null visitor form returns without opening anything.
		if(visitorForm == null){
			return;
		}
		//初始化电子名片
		String visitorId = visitorForm.getBaseVisitorId();
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("visitorId", visitorId);
		final Long recId = visitorForm.getBaseRecId();
		final DialogListCtrl dialogListCtrl = mainCtrl.getDialogListCtrl();
		// KS.isNewLongurl chooses which detail request name is passed to queryData2.
		String channelType = "oc_viscard_detail";
		if(KS.isNewLongurl){
			channelType = "operate_viscard_detail";
		}
		// The channelType entry in params holds the account type string. The local channelType
		// variable is only the request name.
		params.put("channelType", KSMicroCtrl.getInstance().getAccoutnTypeStr(visitorForm));
		dialogListCtrl.queryData2(channelType, params, new KsCommCommand() {
			public void doCallback(Object object) {
				// The reply is cast to OcVisitorCardForm and opened for the captured record ID.
				// Failures are only logged.
				OcVisitorCardForm cardForm = (OcVisitorCardForm) object;
				dialogListCtrl.openOrderCard(shell, recId, cardForm);
			}
			public void doException(Throwable e) {
				PrintInfoUtil.print("发送预约卡----查询名片", e);
			}
		});
	}
	
	/**
	 * 构建MenuItem
	 */
	public List<KSGcFrom> buildMenuItems(){
		// Each call clears and refills the same list object.
		if(menuItems == null){
			menuItems = new ArrayList<KSGcFrom>();
		}else{
			menuItems.clear();
		}
		// These three market flags are read once and cached. web2016Enabled below is re-read on
		// every build.
		if(marketStandard == null){
			marketStandard = memoryService.hasFeature(IncrementServices.AF_MARKET_STANDARD.name());
		}
		if(cfsMarket == null){
			cfsMarket = memoryService.hasFeature(IncrementServices.AF_CFS_MARKET.name());
		}
		if(cfsMarketJx == null){
			cfsMarketJx = memoryService.hasFeature(IncrementServices.AF_CFS_MARKET_JX.name());
		}
		web2016Enabled = memoryService.hasFeature(IncrementServices.AF_WEB2016.name());
		// b1 and b11 are the workbench feature and privilege. b2 is the card privilege without the
		// no-card feature.
		final boolean b1 = memoryService.hasFeature(IncrementServices.AF_JOBSHEET.name());//是否使用工作台
		final boolean b11 = memoryService.hasPrivilege(Privileges.RE_JOBSHEET.name());//是否有工作台权限
		final boolean b2 = !memoryService.hasFeature(IncrementServices.AF_EC_NOCARD.name()) && memoryService.hasPrivilege(Privileges.RE_OCVISITORCARD.name());
		// The workbench and card items exclude each other. With the workbench feature on, the card
		// item never appears, even if b11 is false and b2 is true.
		if(b1){
			if(b11) addMenuItem(menuItems, Messages.job_center, 0, R.dirleft_jobWork);//工作台
		}else{
			if(b2) addMenuItem(menuItems, Messages.main_card, 0, R.dirleft_card);
		}
		//历史历史记录不使用2016，就全部Web下有
		final boolean b3 = memoryService.hasPrivilege(Privileges.RE_OCHDHISTORY_QUERY.name()) && memoryService.hasFeature(IncrementServices.AF_RO_REC.name()) && memoryService.hasFeature(IncrementServices.AF_VHDDIA.name()) && !memoryService.hasFeature(IncrementServices.AF_NEWDIA_2016.name()) && !web2016Enabled;
		boolean b12 = memoryService.isAdminMode();
		if(b3 && b12) addMenuItem(menuItems, Messages.main_history, 0, R.dirleft_history);//历史记录
		final boolean b4 = memoryService.hasPrivilege(Privileges.RE_OCLEAVEWORD_QUERY.name()) && !web2016Enabled;
		if(b4) addMenuItem(menuItems, Messages.main_leave, 0, R.dirleft_leave);//留言管理
		// The manual-send item is the only one added with no condition.
		addMenuItem(menuItems, Messages.main_manual, 0, R.dirleft_manual);//手动发送消息
		
		//非web 状态,客户管理（原“新访客”），但具有2016特性，只有管理员模式可见
		if(!memoryService.isWebMode()) {
			// Outside web mode both branches need RE_OCREC_QUERY and admin mode, so the two
			// branches give the same result.
			if(memoryService.hasFeature(IncrementServices.AF_NEWDIA_2016.name()) && b12) {
				if(memoryService.hasPrivilege(Privileges.RE_OCREC_QUERY.name())) {
					addMenuItem(menuItems, Messages.main_news, 0, R.dirleft_news);
				}
			}else {
				if(memoryService.hasPrivilege(Privileges.RE_OCREC_QUERY.name()) && b12) {
					addMenuItem(menuItems, Messages.main_news, 0, R.dirleft_news);
				}
			}
		}
		// b5 is true when any one channel has both its query privilege and its feature. For
		// example, the Douyin privilege and feature alone are enough.
		final boolean b5 = (memoryService.hasPrivilege(Privileges.RE_OCREC_QUERY_WEIBO.name()) && memoryService.hasFeature(IncrementServices.AF_MICROBLOG.name())) 
				|| (memoryService.hasPrivilege(Privileges.RE_OCREC_QUERY_WEIXIN.name()) && memoryService.hasFeature(IncrementServices.AF_MXCS.name()))
				|| (memoryService.hasPrivilege(Privileges.RE_OCREC_QUERY_SDK.name()) && memoryService.hasFeature(IncrementServices.AF_SDK.name()))
				|| (memoryService.hasPrivilege(Privileges.RE_WXKF.name()) && memoryService.hasFeature(IncrementServices.AF_WXKF.name()))
				|| (memoryService.hasPrivilege(Privileges.RE_DOUYIN.name()) && memoryService.hasFeature(IncrementServices.AF_DOUYIN.name()))
				|| (memoryService.hasPrivilege(Privileges.RE_OCREC_QUERY_MINIAPP.name()) && memoryService.hasFeature(IncrementServices.AF_WECHAT_MINIAPP.name())) ;
		if(!web2016Enabled && b5) {
			addMenuItem(menuItems, Messages.main_sdknews, 0, R.dirleft_sdk);
		}
		//智能质检
		if(memoryService.hasPrivilege(Privileges.RE_INTELLIGENT_QUALITY_INSPECTION.name())) {
			// The quality-inspection item uses the dirleft_crm path.
			addMenuItem(menuItems, Messages.main_qualityInspect, 0, R.dirleft_crm);
		}
		//智脑中心-行业情报
		final boolean b8 = memoryService.hasPrivilege(Privileges.RE_DIA.name()) && memoryService.hasFeature(IncrementServices.AF_CFS_DIA.name()) && !web2016Enabled;
		if(b8) addMenuItem(menuItems, Messages.main_market, 0, R.dirleft_market);
		//智脑中心-数据分析
		final boolean b6 = memoryService.hasPrivilege(Privileges.RE_STAT.name()) && !web2016Enabled;
		// Data analysis needs the stat privilege, no web2016, and at least one market feature. Its
		// label is main_data when cfsMarket is set and main_result otherwise; openMenuTarget
		// treats both labels alike.
		if(b6) {
			if(marketStandard || cfsMarket || cfsMarketJx) addMenuItem(menuItems, cfsMarket?Messages.main_data:Messages.main_result, 0, R.dirleft_datat);
		}
		// Items built here have no place or parent composite, and clicks match only items whose
		// place is not null.
		return menuItems;
	}
	
	//添加MenuItem
	private void addMenuItem(List<KSGcFrom> menuItems, String text, int state, String path){
		// Adds a visible item with the given state.
		addMenuItemVisible(menuItems, text, state, path, true);
	}
	
	private void addMenuItemVisible(List<KSGcFrom> menuItems, String text, int state, String path, boolean isShow){
		KSGcFrom item = new KSGcFrom();
		item.setText(text);
		item.setState(state);
		item.setPath(path);
		item.setShow(isShow);
		menuItems.add(item);
	}

	//点击MenuItem
	public boolean clickMenuItem(List<KSGcFrom> menuItems, Composite pant, Point click, final int state){
		// Matching starts at the first item and no listener is given, so a hit changes only the
		// item's state.
		return clickMenuItemFrom(menuItems, pant, click, state, 0);
	}
	
	public boolean clickMenuItemFrom(List<KSGcFrom> menuItems, Composite pant, Point click, final int state, final int from){
		return clickMenuItemWithListener(menuItems, pant, click, state, from, null);
	}
	
	public boolean clickMenuItemWithListener(List<KSGcFrom> menuItems, Composite pant, Point click, final int state, final int from, Listener menuListener){
		// Items before index from are skipped. For example, from = 2 starts matching at the third
		// item.
		int i = 0;
		boolean isClick = false;
		if(menuItems == null){
			return isClick;
		}
		for(KSGcFrom item : menuItems){
			if(i < from){
				i++;
				continue;
			}
			Rectangle place = item.getPlace();
			Composite itemPant = item.getPant();
			String itemText = item.getText();
			// A null click point means a release: every item from index from gets the new state,
			// and nothing counts as clicked.
			if(click == null){//放开
				item.setState(state);
			}else if(place != null && place.contains(click) && itemPant.equals(pant)){
				item.setState(state);
				isClick = true;
				//单独给“留言管理”页面进行样式的重置
				if(menuListener != null){
					// The leave-message item resets the main shell's panel to index 0. Then the
					// listener receives an event carrying the item, and the item's target is
					// opened.
					if(Messages.main_leave.equals(itemText)){
						getMainShell().setPanelIndex(0);
					}
					Event event = new Event();
					event.data = item;
					menuListener.handleEvent(event);
					//打开
					openMenuTarget(item);
				}
				break;
			}
			i++;
		}
		return isClick;
	}
	
	//打开Menu界面
	private void openMenuTarget(KSGcFrom gcFrom){
		if(gcFrom == null){
			return;
		}
		String text = gcFrom.getText();
		MainCtrl mainCtrl = MainCtrl.getInstance();
		KSVerShell verShell = mainCtrl.getMainShell();
		
		// Dispatch is by exact text, so the texts used in buildMenuItems must match these Messages
		// values. Unknown text does nothing.
		if(Messages.dirsir_wisdom.equals(text)){//vip会员
			// With web2016Enabled, the web core page opens instead of the native VIP window.
			if(web2016Enabled){//跳转至“设置”->“客服管理”的“专属客服”页面
				mainCtrl.openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.ecmgr.name());
				return;
			}
			DirsirVIPMember.showWindow(verShell.getDisplay(),null);
		}else if(Messages.dirsir_ultron.equals(text)){//智盟联合
			getMainShell().toggleUltronPanel();
		}else if(Messages.main_card.equals(text)){//名片
			// In web mode this opens a page in the core browser; otherwise it opens the native
			// card window.
			if(memoryService.isWebMode()){
				mainCtrl.openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.namecard.name());
			}else{
				mainCtrl.getVisitorCardCtrl().showCardWindow();
			}
		}else if(Messages.job_center.equals(text)){//工作台
			mainCtrl.openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.jobmgr.name());
		}else if(Messages.main_history.equals(text)){//历史记录
			mainCtrl.getVisitorHistoryRecordCtrl().openHistory();
		}else if(Messages.main_leave.equals(text)){//留言管理
			if(memoryService.isWebMode()){
				MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("leaveMessages");
			}else{
				mainCtrl.getVisitorLeaveWordCtrl().openWindow();
			}
		}else if(Messages.main_news.equals(text)){//客户管理（原“新访客”）
			// Three choices in order: the web2016 page, the 2016 statistics window, or the
			// recent-visitors list.
			if(web2016Enabled){
				mainCtrl.openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.record.name());
			}else if(memoryService.hasFeature(IncrementServices.AF_NEWDIA_2016.name())){
				KSStatistics2016.openStatistics(verShell.getDisplay(), "messageRecord");
			}else{
				mainCtrl.openRecentVisitors();
			}
		}else if(Messages.main_sdknews.equals(text)){//渠道消息
			mainCtrl.getVisitorHistoryRecordCtrl().openPage("channelRecord");
		}else if(Messages.main_market.equals(text)){//行业情报
			KSStatistics2016.openStatistics(verShell.getDisplay(), "analysis");
		}else if(Messages.main_data.equals(text) || Messages.main_result.equals(text)){//效果报表
			if(memoryService.isWebMode()){
				MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("dataAnalysis");
			}else{
				// Standard together with a CFS market feature opens the statistics window.
				// Standard alone opens the web stats page and records a usage event. Otherwise the
				// semresult statistics window opens.
				if(marketStandard && (cfsMarket || cfsMarketJx))
				MainCtrl.getInstance().openStatistics();
				else if(marketStandard)
				{
					MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.statis.name());
					LocalStatisticsImpl.getInstance().recordEvent(PCNewBuryDotkeys.OLD_VERSION_WEBCORE_DATA_STAT_OPEN.name(), PCNewBuryDotkeys.OLD_VERSION_WEBCORE_DATA_STAT_OPEN.label(), "1");
				}	
				else
				{
				KSStatistics2016.openStatistics(verShell.getDisplay(), "semresult");
				}				
			}
		}else if(Messages.main_qualityInspect.equals(text)){//质检管理
			MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("qualityInspect");
		}else if(Messages.main_crm.equals(text)){//CRM
			String webClickData =  JobConstant.KSTabButton.crmsystem.name() + "/" + JobConstant.KSTabButton.highseas.name();
			MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", webClickData);
		}else if(Messages.main_manual.equals(text)){//手动发送消息
			// KS.KST168168 opens the dialog list instead of the manual-send dialogue.
			if(KS.KST168168){
				verShell.getKsDialogList().openDialogList();
			}else{
				new ManaulSendDialogue(verShell).open();
			}
		}else if(Messages.market_number.equals(text)){//营销设置
			mainCtrl.showMarketingSet();
		}
	}
	
	/**
	 * 构建来源描述
	 */
	public String buildSourceDescription(TdVisitorInfoForm visitorForm){
		// Returns an empty string for a null form. It also does so when the source privilege is
		// missing, the source type is null, or no key is found.
		if(visitorForm == null){
			return "";
		}
		// Privilege flags are cached on the first call and shared with the other description
		// builders.
		if(viewKeywords == null){
			viewKeywords = memoryService.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name());// 允许查看关键词
		}
		if(viewSource == null){
			viewSource = memoryService.hasPrivilege(Privileges.RE_OCVIEWSOURCE.name());// 允许查看来源
		}
		StringBuffer sourceTypeBuffer = new StringBuffer();
		
		Integer sourceType = visitorForm.getSourceType();
		if(viewSource && sourceType != null){
			String searchEngine = visitorForm.getSearchEngine();
			// Type 2 shows the search engine and keyword. An empty engine returns an empty string
			// even when a keyword exists.
			if(NumberUtils.isEqualsInt(sourceType, 2)){//关键字来源
				if(KSUtil.isEmpty(searchEngine)){
					return "";
				}
				String string = Messages.getLanguageString(searchEngine.toLowerCase());
				String keyword = visitorForm.getKeyword();
				// Without the keyword privilege, a non-empty keyword is masked as ***. An empty
				// keyword is left as it is.
				if(!viewKeywords && KSUtil.isNotEmpty(keyword)){//判断是否有关键字的权限查看
					keyword = "***";
				}
				// Result shape: （engine label：engine； keyword label：keyword）, using full-width
				// brackets and colons.
				sourceTypeBuffer.append("（").append(Messages.base_search_engine).append("：").append(string);
				sourceTypeBuffer.append("； ").append(Messages.base_keywords).append("：").append(keyword);
				sourceTypeBuffer.append("）");
			}else if(sourceType != null){
				SystemFrame systemFrame = SystemFrame.getInstance();
				// Other types map through SystemFrame to a key. An empty key leaves the result
				// empty.
				String key = systemFrame.getSourceTypeKey(sourceType);
				if(KSUtil.isNotEmpty(key)){
					sourceTypeBuffer.append("（").append(Messages.visitor_source_type).append("：").append(Messages.getLanguageString("visitor_sourcetype_" + key));
					// The visit count is appended only when it is present.
					if(visitorForm.getTotalVisitTime() != null){
						sourceTypeBuffer.append("； ").append(Messages.micro_num).append("：").append(visitorForm.getTotalVisitTime());
					}
					sourceTypeBuffer.append("）");
				}
			}
		}
		return sourceTypeBuffer.toString();
	}
	
	/**
	 * 构建来源描述----APP信息
	 */
	public String buildSdkSourceDescription(SdkTdVisitorInfoForm sdkVisitorForm){
		// Null input returns null, but a missing source privilege returns an empty string.
		if(sdkVisitorForm == null){
			return null;
		}
		if(viewSource == null){
			viewSource = memoryService.hasPrivilege(Privileges.RE_OCVIEWSOURCE.name());// 允许查看来源
		}
		StringBuffer sourceTypeBuffer = new StringBuffer();
		if(viewSource){//SDK--APP信息
			// KSUtil.getString supplies the name and version text. Result shape: （APP信息：name
			// version； count label：n）.
			sourceTypeBuffer.append("（").append("APP信息").append("：").append(KSUtil.getString(sdkVisitorForm.getAppName()));
			sourceTypeBuffer.append(" ").append(KSUtil.getString(sdkVisitorForm.getAppVersion()));
			if(sdkVisitorForm.getTotalVisitTime() != null){
				sourceTypeBuffer.append("； ").append(Messages.micro_num).append("：").append(sdkVisitorForm.getTotalVisitTime());
			}
			sourceTypeBuffer.append("）");
		}
		return sourceTypeBuffer.toString();
	}
	
	/**
	 * 构建来源描述----微信信息
	 */
	public String buildWxSourceDescription(WxVisitorDialogForm wxDialogForm){
		// As in the SDK builder, null input returns null and a missing privilege returns an empty
		// string.
		if(wxDialogForm == null){
			return null;
		}
		if(viewSource == null){
			viewSource = memoryService.hasPrivilege(Privileges.RE_OCVIEWSOURCE.name());// 允许查看来源
		}
		StringBuffer sourceTypeBuffer = new StringBuffer();
		//微信信息（展示企业微信号）
		if(viewSource && NumberUtils.isEqualsInt(wxDialogForm.getAccountType(), 7) && KSUtil.isNotEmpty(wxDialogForm.getAccountName())){
			sourceTypeBuffer.append("（").append("企业微信").append("：").append(KSUtil.getString(wxDialogForm.getAccountName()));
			sourceTypeBuffer.append("）");
		}
		return sourceTypeBuffer.toString();
	}
	
	public String buildOrderStatusHtml(EcOrderMasterForm orderMasterForm) {
		if(orderMasterForm == null){
			return "";
		}
		// A null status defaults to 1. Statuses outside 1 to 7 leave path and tip null, so an
		// empty string is returned.
		Integer status = NumberUtils.defaultValue(orderMasterForm.getStatus(), 1);
		String path = null;
		String tip = null;
		String color = null;
		
		switch (status) {
			case 1:{
				path = "dir_wait.png";
				tip = Messages.dirsir_statuswait;
				color = "#ea1c1c";
				break;
			}
			case 2:{
				tip = Messages.dirsir_statusnotake;
				path = "dir_notake.png";
				color = "#ff8e1b";
				break;
			}
			// Statuses 2, 3 and 6 share the same image and colour and differ only in their tip.
			case 3:{
				tip = Messages.dirsir_statustake;
				path = "dir_notake.png";
				color = "#ff8e1b";
				break;
			}
			case 4:{
				tip = Messages.dirsir_statusstocks;
				path = "dir_finish.png";
				color = "#509924";
				break;
			}
			// Statuses 5 and 7 share the same image and grey colour.
			case 5:{
				tip = Messages.dirsir_statuscancelled;
				path = "dir_refund.png";
				color = "#a8a8a8";
				break;
			}
			case 6:{
				tip = Messages.dirsir_statusrefund;
				path = "dir_notake.png";
				color = "#ff8e1b";
				break;
			}case 7:{
				tip = Messages.dirsir_statusburse;
				path = "dir_refund.png";
				color = "#a8a8a8";
				break;
			}
		}
		//最终显示的效果
		StringBuffer buffer = new StringBuffer();
		// For status 4 the result is <p>label：<span style="color: #509924;font-weight:
		// bold;">tip</span></p>.
		if(path != null && tip != null){
			buffer.append("<p>").append(Messages.dirsir_statustip).append("：");
			buffer.append("<span style=\"color: ").append(color).append("").append(";font-weight: bold;\">");
			buffer.append(tip).append("</span>").append("</p>");
		}
		return buffer.toString();
	}
	
	/**
	 * Reads vipId from either visitor form type. Any other type, or null, gives null.
	 */
	public Long getVipId2(BaseVisitorInfoForm visitorInfoForm){
		Long vipId = null;
		if(visitorInfoForm instanceof TdVisitorInfoForm){
			vipId = ((TdVisitorInfoForm)visitorInfoForm).getVipId();
		}else if(visitorInfoForm instanceof SdkTdVisitorInfoForm){
			vipId = ((SdkTdVisitorInfoForm)visitorInfoForm).getVipId();
		}
		return vipId;
	}
}
