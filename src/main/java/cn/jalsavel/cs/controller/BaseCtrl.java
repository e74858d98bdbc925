/*
 * Builds a shared base for controllers: it exposes the local file, database, memory and
 * micro-database services, then reads agent (坐席) and visitor data from them. It decides how a
 * visitor card's contact field is masked from the privilege and increment-service flags in memory.
 * It gathers queued visitors from the online, SDK and WeChat stores, and decides where a visitor
 * sits in the dialog-list tree using the "a_orrule" setting. Server calls run through Httptools,
 * inside Eclipse Jobs where they must not block the caller. UI changes after a forced logout go
 * back to the SWT display thread.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBMicroImpl;
import cn.jalsavel.dao.localImpl.LocalOfflineMsglmpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.dialoglist.DialogList18Ctrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.service.local.LocalFileService;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCustomerInfoManagerForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcOfflineRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.MapUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class BaseCtrl {

	/*本地文件操作接口*/
	public LocalFileService fileService = LocalSourceCtrl.getInstance().getFileService();
	
	/*DBService 本地数据库操作接口*/
	public LocalDBService dbService = LocalSourceCtrl.getInstance().getDbService();
	
	/*MemoryService 内存操作接口*/
	public LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
	
	/*内存数据库接口*/
	public LocalDBMicroImpl microDb = LocalDBMicroImpl.getInstance();
	
	/**
	 * Config access used by sortDialogueList and getSortIndex to read the "a_orrule" dialog-list
	 * ordering rule.
	 */
	public MySetupDao myDao = MySetupDao.newInstance();

	/**
	 * 获取当前坐席
	 */
	public BaseCustInfoForm getCurrentCustomer() {
		return memoryService.getCustInfo();
	};
	
	/**
	 * 共享坐席名称
	 * @param customerId
	 * @return
	 */
	public String getCustomerName(Integer customerId){
		// A null id short-circuits to an empty name, so the memory service is never asked about a
		// null customer.
		if(customerId == null){
			return "";
		}
		String customerName = memoryService.getCustInfoName(customerId);
		return customerName;
	}
	/**
	 * 坐席状态
	 * @param customerId
	 * @return
	 */
	public Integer getVisitorStatus(Integer customerId,Integer status){
		// An agent found in memory wins; otherwise the caller's status is used if NumberUtils
		// accepts it as non-empty, else the method falls back to 4.
		BaseCustInfoForm admCustInfo = memoryService.getCustInfoById(customerId);
		if(admCustInfo != null){
			return admCustInfo.getBaseStatus();
		}
		if(NumberUtils.isNotEmpty(status)){
			return status;
		}
		return 4;
	}
	
	/**
	 * 获取坐席昵称
	 */
	public String getCsName(Integer customerId) {
		// Unlike getCustomerName, the nickname comes from SystemFrame rather than the memory
		// service.
		if(customerId==null){
			return "";
		}else{
			return SystemFrame.getInstance().getCustomerNickName(customerId);
		}
	}
	
	/**
	 * Takes the logged-in agent from memory and lets SystemFrame choose how that agent's name is
	 * displayed.
	 */
	public String getCurrentCustomerName() {
		BaseCustInfoForm admCustInfo = memoryService.getCustInfo();
		return SystemFrame.getInstance().getCustomerDisplayName(admCustInfo);
	}
	
	/**
	 * 保存屏蔽访客日志
	 */
	public void saveVisitorOperLog(final Integer logType,final String logTitle) {
		// Fire-and-forget: the log request runs on a background Job, so the caller returns at once
		// and never sees a failure.
		Job job = new Job("saveShieldVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> requestMap = new HashMap<String, Object>();
					requestMap.put("logType", logType);
					requestMap.put("logTitle", logTitle);
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerOperLog_add", requestMap);
					// Any reply code other than 8 is turned into a ServerException, which the
					// catch below only logs; the job still reports OK.
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
				} catch (Throwable t) {PrintInfoUtil.print("发送客服操作日志", t);}

				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}
	
	/**
	 * 是否有取得名片号码的权限
	 * @param vistorObj
	 * @param fields  mobile,phone,qq,msn,remark,connectWay
	 * @param isAddPrivate 屏蔽时是否在前三位后追加****
	 * @return     0：是名片的手机号码，1：是否可以管理他人名片的权限
	 */
	public String[] getMaskedContact(Object vistorObj, String fields, boolean isAddPrivate) {
		
		// Slot 0 holds the (possibly masked) value and slot 1 the "manage other cards" flag; a
		// null object or an early return keeps the defaults "" and "true".
		String[] retArr = new String[] { "", "true" };

		if (vistorObj == null)
			return retArr;

		// fieldVal stays "" when the object type or the fields name matches no branch below, so an
		// unknown field yields an empty value.
		String fieldVal = "", cut = "****";
		try {
			// 工单数字屏蔽权限
			boolean telNumShield = memoryService.isVisitorBlocked(IncrementServices.AF_JOBSHEET.name());
			// The card number is visible (flag 1) when RE_OCVCPHONE is held, or when both the
			// AF_JOBSHEET service and RE_CT_OTHERINFO_TEL are on.
			boolean telVisi = memoryService.isVisitorOnline(Privileges.RE_CT_OTHERINFO_TEL.name());
			// 显示名片手机号码权限
			int isPmsVisit_Vtag = memoryService.isVisitorOnline(Privileges.RE_OCVCPHONE.name())
					|| (telNumShield && telVisi) ? 1 : 0; // 可见:1 , 不可见:0

			// 显示自己号码的数字屏蔽
			boolean mySelfShiedFlag = memoryService.isVisitorBlocked(IncrementServices.AF_MYSELF_NUMBER.name());
			boolean mySelfVisit = memoryService.isVisitorOnline(Privileges.RE_MYSELF_NUMBER.name());
			// 显示他人名片号码权限
			boolean mgrOtherVisit = memoryService.isVisitorOnline(Privileges.RE_OCVISITORCARD_MGROTHER.name());

			Integer customerId = null;

			// Each supported form type supplies the owning agent id and the requested field; only
			// the listed field names are read for each type.
			if (vistorObj instanceof OcVisitorCardForm) {
				OcVisitorCardForm vistorCard = (OcVisitorCardForm) vistorObj;
				customerId = vistorCard.getCustomerId();
				if ("mobile".equals(fields)) {
					fieldVal = KSUtil.getString(vistorCard.getMobile());
				} else if ("phone".equals(fields)) {
					fieldVal = KSUtil.getString(vistorCard.getPhone());
				} else if ("qq".equals(fields)) {
					fieldVal = KSUtil.getString(vistorCard.getQq());
				} else if ("msn".equals(fields)) {
					fieldVal = KSUtil.getString(vistorCard.getMsn());
				} else if ("remark".equals(fields)) {
					fieldVal = KSUtil.getString(vistorCard.getRemark());
				}

			} else if (vistorObj instanceof OcAppointRecordForm) {
				OcAppointRecordForm vistorCard = (OcAppointRecordForm) vistorObj;
				customerId = vistorCard.getUpdateCsId();
				// Appointment records without an updating agent skip masking and return the
				// default "" value.
				if (customerId == null)
					return retArr;
				if ("connectWay".equals(fields)) {
					fieldVal = vistorCard.getConnectWay();
				}

			} else if (vistorObj instanceof WxVisitorInfoForm) {
				WxVisitorInfoForm vistorCard = (WxVisitorInfoForm) vistorObj;

				String joinIds = vistorCard.getJoinCsIds();
				if (!KSUtil.isNotEmpty(joinIds)) {
					joinIds = "";
				}

				// The comma-separated joined agent ids are scanned for the current agent;
				// customerId stays null if that agent is not among them.
				String[] joins = joinIds.split(",");
				for (String str : joins) {
					if (!KSUtil.isNotEmpty(str))
						continue;
					Integer isJoin = Integer.valueOf(str);
					if (NumberUtils.isEqualsInt(isJoin, getCurrentCustomer().getBaseCustomerId())) {
						customerId = isJoin;
						break;
					}
				}

				if ("phone".equals(fields)) {
					fieldVal = vistorCard.getPhone();
				}

			} else if (vistorObj instanceof OcHdVisitorInfoForm) {
				OcHdVisitorInfoForm vistorCard = (OcHdVisitorInfoForm) vistorObj;
				String joinIds = vistorCard.getJoinCsIds();
				if (!KSUtil.isNotEmpty(joinIds)) {
					joinIds = "";
				}
				String[] joins = joinIds.split("\u00a7");
				// 这里是获取当前坐席ID
				for (String str : joins) {
					if (!KSUtil.isNotEmpty(str))
						continue;
					Integer isJoin = Integer.valueOf(str);
					if (NumberUtils.isEqualsInt(isJoin, getCurrentCustomer().getBaseCustomerId())) {
						customerId = isJoin;
						break;
					}
				}

				if ("mobile".equals(fields)) {
					fieldVal = vistorCard.getMobile();
				}
			}

			// 可见时直接返回原值
			if ((mySelfShiedFlag) && (NumberUtils.isEqualsInt(customerId, getCurrentCustomer().getBaseCustomerId()))) {
				// When the own-number service is on and the card belongs to the current agent,
				// only RE_MYSELF_NUMBER reveals the value; without it the value is masked even if
				// the general card-number privilege is held.
				if ((mySelfShiedFlag) && (mySelfVisit)) {
					retArr[0] = fieldVal;
					return retArr;
				}
			} else if (isPmsVisit_Vtag != 0) {
				retArr[0] = fieldVal;
				return retArr;
			}

			// Values of three characters or fewer are kept as they are; "13812345678" becomes
			// "138****" with isAddPrivate, or "" without it.
			if (fieldVal != null && fieldVal.length() > 3) {
				fieldVal = fieldVal.substring(0, 3);
				if (isAddPrivate) { // 是否显示后四位****|或者******
					fieldVal += cut;
				} else {
					fieldVal = "";
				}
			}

			// 是否有查看他人名片的权限
			if (mgrOtherVisit) {
				// This flag is only computed on the masked path; the early visible returns above
				// leave it at its default "true".
				retArr[1] = "true";
			} else {
				retArr[1] = "false";
			}

			// An exception anywhere above is logged and retArr returns with whatever has been
			// filled in so far.
			retArr[0] = fieldVal; // 填充第一点数据

			return retArr;

		} catch (Exception e) {
			PrintInfoUtil.print(" 是否有取得名片号码的权限 ", e);
		}

		return retArr;
	}
	
	/**
	 * 取得内存中所有访客
	 */
	public List<BaseVisitorInfoForm> getAllVisitors() {
		// Merges all three visitor sources without filtering; a source returning null is simply
		// skipped.
		List<BaseVisitorInfoForm> vips = new ArrayList<BaseVisitorInfoForm>();
		try{
			//在线排队访客
			List<TdVisitorInfoForm> onlineVistors=memoryService.getVisitorInfos();
			if(onlineVistors != null){
				vips.addAll(onlineVistors);
			}
			
			//sdk中排队访客
			List<SdkTdVisitorInfoForm> sdkTdVisitorInfoForms = memoryService.getSdkVisitorInfos();
			if(sdkTdVisitorInfoForms != null){
				vips.addAll(sdkTdVisitorInfoForms);
			}
			
			//微信中排队访客
			List dialogVisiList=LocalDBMicroImpl.getInstance().getVisitorList();
			if(dialogVisiList != null){
				vips.addAll(dialogVisiList);
			}
		}catch(Exception e){
			PrintInfoUtil.print("取得微信和在线客服的所用访客 ", e);
		}
		return vips;
	}
	
	/**
	 * 取得内存中排队访客
	 */
	public List<BaseVisitorInfoForm> getOnlineVisitors(int loginSts) {
		
		// Same sources as getAllVisitors, but only visitors whose base current status equals 1 are
		// kept; loginSts is not consulted.
		List<BaseVisitorInfoForm> vips = new ArrayList<BaseVisitorInfoForm>();
		try{
			//在线排队访客
			List<TdVisitorInfoForm> onlineVistors=memoryService.getVisitorInfos();
			if(onlineVistors != null){
					for (TdVisitorInfoForm obj:onlineVistors){
						if (NumberUtils.isEqualsInt(obj.getBaseCurStatus(),1)) {
							vips.add(obj);
						}
					}
			}
			//微信中排队访客
			List dialogVisiList=LocalDBMicroImpl.getInstance().getVisitorList();
			if(dialogVisiList != null){
				// The micro-database list is treated as WxVisitorDialogForm elements; a cast
				// failure lands in the outer catch, which keeps the visitors already collected.
				for (WxVisitorDialogForm obj:(List<WxVisitorDialogForm>) dialogVisiList){
					if (NumberUtils.isEqualsInt(obj.getBaseCurStatus(),1)) {
						vips.add(obj);
					}
				}
			}
			
			//sdk中排队访客
			List<SdkTdVisitorInfoForm> sdkTdVisitorInfoForms=memoryService.getSdkVisitorInfos();
			if(sdkTdVisitorInfoForms != null){
					for (SdkTdVisitorInfoForm obj:sdkTdVisitorInfoForms){
						if (NumberUtils.isEqualsInt(obj.getBaseCurStatus(),1)) {
							vips.add(obj);
						}
					}
			}
			
		}catch(Exception e){
			PrintInfoUtil.print("取得微信和在线客服的所用访客 ", e);
		}
	
			return vips;
	}
	
	/**
	 * 强制客服下线
	 * @param object
	 * @param callback
	 */
	public void forceLogout(final Object object,final KsCommCommand callback){
		// The server call runs on a background Job; the local status change and the callback
		// follow only after a reply code of 8.
		Job job = new Job("offlineService") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> requestMap = new HashMap<String, Object>();
					// Only McCustomerInfoManagerForm and BaseCustInfoForm supply customerId and
					// name; any other object sends an empty request map.
					if(object instanceof McCustomerInfoManagerForm){
						McCustomerInfoManagerForm status = (McCustomerInfoManagerForm)object;
						requestMap.put("customerId", status.getCustomerId());
						requestMap.put("name", status.getNickName());
					}else if(object instanceof BaseCustInfoForm){
						BaseCustInfoForm status = (BaseCustInfoForm)object;
						requestMap.put("customerId", status.getBaseCustomerId());
						requestMap.put("name", status.getBaseNickName());
					}
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_forceLogout", requestMap);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					/*修改该座席的状态*/
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							// Runs on the SWT display thread because it changes objects that UI
							// widgets may show; the status 4 is written only to the three form
							// types tested here.
							Integer status = 4;
							if(object instanceof McCustomerInfoManagerForm){
								((McCustomerInfoManagerForm) object).setStatus(status);
							}else if(object instanceof PcCustomerInfo){
								((PcCustomerInfo) object).setStatus(status);
							}else if(object instanceof McCustInfoForm){
								((McCustInfoForm) object).setStatus(status);
							}
							// The callback receives the same object after its status is updated,
							// so it can refresh views from it.
							if(callback!=null){
								callback.doCallback(object);
							}
						}
					});
					
				} catch (Throwable t) {PrintInfoUtil.print("强制客服下线",t);}
				return Status.OK_STATUS;
			}
		};
		job.schedule();//启动工作任务
	}
	
	/**
	 * 查询离线消息记录
	 */
	protected List<OcHdDialogRecordForm> queryOfflineRecords(final String visitorId,final Set<Long> reids,final String csName) {
		// Same as loadOfflineRecords with no callback, so nobody is notified when the background
		// download finishes.
		return loadOfflineRecords(visitorId, reids, csName, null);
	}
	
	/**
	 * 后台下载离线消息并查询本地的离线消息记录
	 */
	protected List<OcHdDialogRecordForm> loadOfflineRecords(final String visitorId,final Set<Long> reids,final String csName, final KsCommCommandImpl callback) {
		// The download Job only fills the local offline-message store; the list returned by this
		// method is read separately, right after scheduling.
		Job job = new Job("quryHdOffileRecord") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				LocalOfflineMsglmpl offlineMsg = LocalOfflineMsglmpl.getInstance();
				try {
					// 赠值服务未开启不查询
					if(!memoryService.isVisitorBlocked(IncrementServices.AF_OFFLINE_RECORD.name())){
						return Status.OK_STATUS;
					}
					
					Map<String,Object> paramMap = new HashMap<String,Object>();
					paramMap.put("visitorId", visitorId);
					// A stored record found for this visitor supplies its addTime as beginTime, so
					// the server is asked only for records from that time onward.
					OcOfflineRecordForm lastOfflineRecord = (OcOfflineRecordForm)offlineMsg.queryObject(paramMap);
					Map<String,Object> requestMap = new HashMap<String,Object>();
					// The first request fetches page 0 with up to 500 records; the same map is
					// reused for later pages with only curPage changed.
					requestMap.put("curPage", 0);
					requestMap.put("pageSize", 500);
					requestMap.put("visitorId", visitorId);
					if(lastOfflineRecord != null){
						requestMap.put("beginTime", KSUtil.dateToTimestampString(lastOfflineRecord.getAddTime()));
					}
					//查询结果保存在内存表
					KsMessage message  = (KsMessage)Httptools.requestCoreJson("his_offlineRecord_recordsByCondition", requestMap, QueryResult.class);

					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}

					Object resultObj = message.getBean();
					if (resultObj instanceof QueryResult) {
						QueryResult result = (QueryResult) resultObj;

						List jsonResultList = result.getResultlist();
						LocalOfflineMsglmpl records = LocalOfflineMsglmpl.getInstance();
						// Server rows arrive as JSON-like objects and are converted to
						// OcOfflineRecordForm before being saved.
						if (jsonResultList != null && jsonResultList.size() > 0) {
							records.saveAll((List) FastjsonUtils.newInstance().gsonToObject(jsonResultList,OcOfflineRecordForm.class));

						}
						//获取并保存其余页的内容
						Integer pageCount = result.getTotalPage();
						if(pageCount != null && pageCount > 0){
							// Page 0 is already saved, so the loop starts at 1; with totalPage 3
							// it fetches pages 1 and 2, and a failed page is logged without
							// stopping the rest.
							for(int i=1;i<pageCount;i++){//每页的结果保存到内存数据库
								requestMap.put("curPage", i);
								try {
									message  = (KsMessage)Httptools.requestCoreJson("his_offlineRecord_recordsByCondition", requestMap, QueryResult.class);
									if (message.getCode() != 8) {
										throw new ServerException(message.getCode());
									}
									Object resultObj1 = message.getBean();
									if (resultObj1 instanceof QueryResult) {
										List pageResultList = ((QueryResult) resultObj1).getResultlist();
										if (pageResultList != null && pageResultList.size() > 0) {
											records.saveAll((List) FastjsonUtils.newInstance().gsonToObject(pageResultList,OcOfflineRecordForm.class));
										}
									}
								}catch (Exception e) {
									PrintInfoUtil.print("curPage:" + i, e);
								}
							}
						}
					
						// The callback fires once, after every page has been attempted, and only
						// if the server reported at least one record.
						if(result.getTotalrecord().intValue() > 0 && callback != null){
							callback.doCallback(null);
						}
					}

				} catch (Exception e) {
					PrintInfoUtil.print("下载离线消息dir", e);
				}

				return Status.OK_STATUS;
			}
		};
		// The Job runs at the same time as the local query below, so the returned list may not yet
		// contain the records being downloaded.
		job.schedule();
		
		List<OcHdDialogRecordForm> results = new ArrayList<OcHdDialogRecordForm>();
		try{
			LocalOfflineMsglmpl records = LocalOfflineMsglmpl.getInstance();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("visitorId", visitorId);
			map.put("reids", reids);
			// Local records are filtered by visitorId and the reids set, then copied into
			// dialog-record forms.
			List list = records.queryList(map);
			if(list != null && list.size() > 0){
				for (Object obj : list) {
					if(obj instanceof OcOfflineRecordForm){
						OcOfflineRecordForm rows = (OcOfflineRecordForm)obj;
						OcHdDialogRecordForm newRecord = new OcHdDialogRecordForm();
						// BeanUtils copies properties with matching names from the offline record
						// into the new dialog record.
						BeanUtils.copyProperties(newRecord, rows);
						// Records with recType 1 show csName as sender when one is given; other
						// records keep their copied sender.
						if(NumberUtils.isEqualsInt(newRecord.getRecType(), 1)){
							if(KSUtil.isNotEmpty(csName)){
								newRecord.setSender(csName);
							}
						}
						results.add(newRecord);
					}
				}
			}
		}catch (Exception e) {
			PrintInfoUtil.print("查询离线消息记录dir", e);
		}
		return results;
	}
	
	
	/**
	 * 查询历史对话标签
	 */
	public List<OcHdDialogRecordForm> queryDialogTags(final String visitorId,final Set<Long> dataIds) {
		try {
			Map<String,Object> requestMap = new HashMap<String,Object>();
			requestMap.put("visitorId", visitorId);
			// The ids are sent as one comma-joined string, for example {3, 7} becomes "3,7".
			requestMap.put("dataIds", joinSet(dataIds, ","));
			requestMap.put("channelType", "online");
			KsMessage message  = (KsMessage)Httptools.requestCoreJson("his_dialogClassification_query", requestMap, OcHdDialogRecordForm.class);
			if (message.getCode() != 8) {
				throw new ServerException(message.getCode());
			}
			// On a reply code of 8 the bean is returned as the tag list; any failure is logged and
			// null is returned instead of an empty list.
			return (List<OcHdDialogRecordForm>) message.getBean();
		} catch (Exception e) {
			PrintInfoUtil.print("查询历史对话标签", e);
		}
		return null;
	}
	
	/**
	 * Join(list转成string)
	 */
	public static String joinSet(Set<?> list, String s) {
		// The separator is placed between items only; {1, 2, 3} with "," gives "1,2,3", while an
		// empty or null set gives "".
		PrintInfoUtil.print("把list转换成string list:"+list);
		if(list == null){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		int len = list.size();
		int n = 0 ;
		for(Object obj : list){
			String part = KSUtil.getString(obj);
			// n counts items already written, so the last item (n equal to len-1) is appended
			// without a trailing separator.
			if(n < len-1){
				sb.append(part).append(s);
			}else{
				sb.append(part);
			}
			n++;
		}
		PrintInfoUtil.print("把list转换成string string:"+sb);
		return sb.toString();
	}
	
	/**
	 * 是否为百度直接邀请的访客
	 * @param visitor
	 * @return
	 */
	public boolean isBaiduInvitedVisitor(BaseVisitorInfoForm visitor){
		if(visitor == null){ 
			return false;
		}
		//赠值服务开启时不判断
		if(memoryService.isVisitorBlocked(IncrementServices.AF_BAIDUINVITEDIA.name())){
			return false;
		}
		return isMobileSource(visitor);
	}
	
	/**
	 * 是否为百度直接邀请的访客 ,即 手机百度或智能线索通过
	 * @param visitor
	 * @return
	 */
	public boolean isMobileSource(BaseVisitorInfoForm visitor){
		if(visitor == null){
			return false;
		}
		
		try{
			Integer baseSourceType = visitor.getBaseSourceType();
			// A null source type becomes 0, which matches no case and ends in false.
			if(baseSourceType == null){
				baseSourceType = 0;
			}
			// 来源类型 13~15、151~157 视为此类来源
			switch (baseSourceType) {
				case 13 :
					return true;
				case 14 :
					return true;
				case 15 :
					return true;
				case 151 :
					return true;
				case 152 :
					return true;
				case 153 :
					return true;
				case 154 :
					return true;
				case 155 :
					return true;
				case 156 :
					return true;
				case 157 :
					return true;
				default:
					break;
				}
			
		}catch (Exception e) {
			PrintInfoUtil.print("访客是手机百度 或线索通过来", e);
		}
		
		return false;
	}
	
	/**
	 * 获取渠道名称
	 * @param channel
	 * @return
	 */
	public String getChannelName(String channel){
		// Null, empty and unknown channels all map to the web-visitor label.
		if(channel == null || "".equals(channel)){
			return Messages.base_webvisiter;
		}
		try{
			if("online".equals(channel)){
				return Messages.base_webvisiter;
			}
			if("sdk".equals(channel)){
				return Messages.base_sdk;
			}
			if("miniapp".equals(channel)){
				return Messages.base_wechatminiapp;
			}
			if("microblog".equals(channel)){
				return "微博";
			}
			if("douyin".equals(channel)){
				return Messages.base_douyin;
			}
			// Both "wxkf" and "qywx" map to the same label.
			if("wxkf".equals(channel)){
				return Messages.visitor_sourcetype_wxkf;
			}
			if("qywx".equals(channel)){
				return Messages.visitor_sourcetype_wxkf;
			}
			
		}catch(Exception e){
			PrintInfoUtil.print("渠道名称", e);
		}
		
		
		return Messages.base_webvisiter;
	}
	
	/**
	 * 处理对话列表排序功能
	 */
	public void sortDialogueList(KSVerShell ksVerShell,Long baseRecId){
		// Visitors not found in memory by baseRecId are ignored.
		try {
			BaseVisitorInfoForm visitor =  memoryService.getBaseVisitorInfo(baseRecId, false);
			if(visitor == null){
				return;
			}
			String orRule=myDao.getStringConfigValue("a_orrule");
			
			// Under these four rules a visitor with current status 1 is refreshed in the dialog
			// list unconditionally.
			if(KSKey.DIALOGUESORTING.NEWAWAY.name().equals(orRule)||KSKey.DIALOGUESORTING.CURDIALOGUE.name().equals(orRule)||
			KSKey.DIALOGUESORTING.DIALOGUE.name().equals(orRule)||KSKey.DIALOGUESORTING.VISITORHASNEWS.name().equals(orRule)){
				
				Integer baseCurStatus = visitor.getBaseCurStatus();
				Integer baseCurCsId = visitor.getBaseCurCsId();
				if(NumberUtils.isEqualsInt(baseCurStatus, 1)){
					
					KSDialogList ksDialogList=ksVerShell.getKsDialogList();
					if(ksDialogList != null){
						ksDialogList.refreshVisitor(baseRecId);
					}
				}
				
				
			}else if(KSKey.DIALOGUESORTING.NOTOPENDIALOGUE.name().equals(orRule)){
				Integer baseCurStatus = visitor.getBaseCurStatus();
				Integer baseCurCsId = visitor.getBaseCurCsId();
				if(NumberUtils.isEqualsInt(baseCurStatus, 1)){
					
					KSDialogList ksDialogList=ksVerShell.getKsDialogList();
					// Under NOTOPENDIALOGUE the refresh also needs the second customer flag for
					// this record to equal 1.
					Integer[] custFlags = memoryService.getCustFlags(baseRecId);
					int num=custFlags[1];		//是否开口
					boolean accFlag=(num==1);
					PrintInfoUtil.print("是否开口 num: "+accFlag);
					if(ksDialogList != null && accFlag){
						ksDialogList.refreshVisitor(baseRecId);
					}

				}
			}
			
		} catch (Exception e) {
			PrintInfoUtil.print("处理新到消息对话列表排序功能 ", e);
		}
	}
	
	/**
	 * 得到排序下标
	 */
	public int getSortIndex(DefaultMutableTreeNode node,Long baseRecId,Long vid,ConcurrentHashMap<Long, Integer> map) {
		return getSortIndex(node, baseRecId, vid, map, false);
	}
	
	/**
	 * 得到排序下标
	 */
	public int getSortIndex(DefaultMutableTreeNode node,Long baseRecId,Long vid,ConcurrentHashMap<Long, Integer> map, boolean isSend) {
		// A null tree node always places the visitor at index 0.
		if(node==null){
			return 0;
		}
		try{
			//先前访客的下标
			Map<Long,Integer> indexMap= DialogList18Ctrl.getInstance().getRecStatusMap();
			
			if(vid != null && MapUtils.isNotEmpty(indexMap)){
					// A saved index is removed as it is read, so it is used at most once per
					// visitor; only non-negative values are returned.
					Integer oldIndex = indexMap.remove(vid);
					if(oldIndex!=null&&oldIndex>=0){
						return oldIndex;
					}
			}
			
			//得到对话列表的排序规则
			String orRule=myDao.getStringConfigValue("a_orrule");
			// An empty rule or TIME keeps the default ordering, index 0.
			if(KSUtil.isEmpty(orRule) || KSKey.DIALOGUESORTING.TIME.name().equals(orRule)){
				return 0;//按照默认排序
			}else if(KSKey.DIALOGUESORTING.VISITORHASNEWS.name().equals(orRule) || KSKey.DIALOGUESORTING.DIALOGUE.name().equals(orRule)||KSKey.DIALOGUESORTING.NOTOPENDIALOGUE.name().equals(orRule)){
				
				int csOpenNum=node.getChildCount();
				//是否发送过消息,发送过则插前
				boolean isSendMessage=true;
				// isSendMessage ends up true only when isSend is false and the visitor has already
				// sent a message.
				if(isSend || !DialogList18Ctrl.getInstance().hasSentMessage(vid)){
					isSendMessage=false;
				}
				
				// Index 0 is chosen for an empty node, for a visitor with a non-empty entry in
				// map, or for a visitor that has sent a message.
				if(csOpenNum<1||NumberUtils.isNotEmpty(map.get(vid))||isSendMessage){
					return 0;//默认的第一个
				}
				
				// Otherwise the visitor goes after the children that have sent messages; with 5
				// children of which 2 sent, the index is 2.
				csOpenNum=0;
				for (int i = 0; i < node.getChildCount(); i++) {
					
					BaseVisitorInfoForm visitorForm=(BaseVisitorInfoForm) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject();
					if(DialogList18Ctrl.getInstance().hasSentMessage(visitorForm.getBaseRecId())){
						csOpenNum++;
					}
					
				}
				return csOpenNum;
			}else if(KSKey.DIALOGUESORTING.NEWAWAY.name().equals(orRule) || KSKey.DIALOGUESORTING.CURDIALOGUE.name().equals(orRule)){
				// Under CURDIALOGUE a visitor whose record is already among the children goes to
				// index 1; NEWAWAY always uses 0.
				if(KSKey.DIALOGUESORTING.CURDIALOGUE.name().equals(orRule)){
					if(node.getChildCount()<1){
						return 0;//默认的第一个
					}
					//访客是不是在对话中就排列在第二个  (新到的应该在访客 后边)
					for (int i = 0; i < node.getChildCount(); i++) {
						Object object=((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject();
						if(object instanceof BaseVisitorInfoForm){	
							BaseVisitorInfoForm visitor = (BaseVisitorInfoForm) object;
							Long localBaseRecId = visitor.getBaseRecId();
							if(NumberUtils.isEqualsLong(localBaseRecId, baseRecId)){
								return 1;
							}
						}		
					}
					return 0;//默认的第一个
				}else{
					return 0;//当新到消息访客最新都放在第一个
				}
			}
			
		}catch(Exception e){
			PrintInfoUtil.print("排序对话中的访客", e);
		}
		
		return 0;
	}

	/**
	 * 同事监控中是否有消息
	 * @return
	 */
	public boolean hasColleagueMessage(Integer customerId){
		// bool becomes true only in the else branch, so the result is false when monitoring is on
		// and the id is not pending, or when an exception occurs.
		boolean bool = false;
		try {
			//同事监控开启标识
			boolean customer = memoryService.isVisitorBlocked(IncrementServices.AF_COLLEAGUES_MONITORCONFIG.name());
			List<BaseCustInfoForm> customers = memoryService.getPendingCustInfos();
			// With monitoring on and pending agents present, true means customerId is among those
			// pending agents.
			if(customer && customers != null && customers.size() > 0){
				for (BaseCustInfoForm baseCustInfoForm : customers) {
					if(NumberUtils.isEqualsInt(customerId, baseCustInfoForm.getBaseCustomerId())){
						return true;
					}
				}
				
			}else{
				// With the monitoring service off or no pending agents, the method reports true.
				bool = true;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("判断同事监控中是否有消息", e);
		}
		return bool;
	}
	
	/**
	 * Only WeChat dialog visitors get a channel; all other visitor types yield "", which
	 * getChannelName maps to the web-visitor label.
	 */
	public String getChannelType(BaseVisitorInfoForm visitor){ 
		if(visitor==null){
			return "";
		}
		String channelType = "";
		// accountType 3 to 7 map to their own channel names; any other value, including null,
		// becomes "weixin".
		if(visitor instanceof WxVisitorDialogForm){
			Integer accountType = ((WxVisitorDialogForm)visitor).getAccountType();
			if(NumberUtils.isEqualsInt(accountType, 3)){
				//小程序
				channelType = "miniapp";
			}else if(NumberUtils.isEqualsInt(accountType, 4)){
				//微博
				channelType = "microblog";
			}else if(NumberUtils.isEqualsInt(accountType, 5)){
				//抖音
				channelType = "douyin";
			}else if(NumberUtils.isEqualsInt(accountType, 6)){
				//微信客服
				channelType = "wxkf";
			}else if(NumberUtils.isEqualsInt(accountType, 7)){
				//企业微信
				channelType = "qywx";
			}else{
				//微信
				channelType = "weixin";
			}
		}
		return channelType;
	}
	
	/**
	 * The id string is passed to the memory service as a label key.
	 */
	public String getVisitorCustomerName(String customerId){
		return this.memoryService.getKeyLabel(customerId);
	}
	
	/**
	 * Unlike getChannelType, account types 6 and 7 fall into the default WeChat value 2 here; an
	 * unrecognised visitor type returns null.
	 */
	public Integer getSourceType(BaseVisitorInfoForm visitor){
		if(visitor==null){
			return null;
		}
		Integer sourceType = null;
		// The SDK form is tested before TdVisitorInfoForm, so the order of these checks decides
		// which source number a visitor receives.
		if(visitor instanceof WxVisitorDialogForm){
			//微信来源
			Integer accountType = ((WxVisitorDialogForm)visitor).getAccountType();
			if(NumberUtils.isEqualsInt(accountType, 3)){
				//小程序
				sourceType = 4;
			}else if(NumberUtils.isEqualsInt(accountType, 4)){
				//微博
				sourceType = 5;
			}else if(NumberUtils.isEqualsInt(accountType, 5)){
				//抖音
				sourceType = 6;
			}else{
				//微信
				sourceType = 2;
			}
		}else if(visitor instanceof SdkTdVisitorInfoForm){
			//APP来源
			sourceType = 3;
		}else if(visitor instanceof TdVisitorInfoForm){
			//在线访客
			sourceType = 1;
		}
		return sourceType;
	}
}
