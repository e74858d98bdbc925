/*
 * Loads one visitor's history into a view through three background Eclipse Jobs: dialog records,
 * visit tracks and visit info. Each job reads its filters from the params map. When the AF_RO_REC
 * increment service is absent, it queries localDBService and copies each row into a history form.
 * Otherwise it asks the core server, first setting to null whichever of visitorId or visitorIp is
 * not searched on. The HTML result is loaded on the SWT display thread. For server dialog records,
 * loadOfflineRecords first downloads offline messages into a local store, then reads them back so
 * they can be merged into the list.
 */
package cn.jalsavel.main.history;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalOfflineMsglmpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.message.KSMessageVisitorHRecord;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcOfflineRecordForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Each public method returns as soon as its Job is scheduled; results reach the view later, and
 * the view's controls are disabled from scheduling until the job ends or throws.
 */
public class HistoryRecordCtrl extends KSCtrl {
	
	/**加载访客对话记录***/
	public void queryDialogRecords(final KSMessageVisitorHRecord view,final TdVisitorInfoForm visitorForm,final Map<String, Object> params){
		// With a null view nothing is scheduled and no control is touched.
		if(view==null){return;}
		
		// Disabled on the calling thread before the job starts; both the normal path and the catch
		// block re-enable them.
		view.setControlsEnabled(false);
		Job job=new Job("queryHisVisitorRecords"){
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					KSIssueLogUtil.getInstance().print(" 医疗主界面历史记录 ");
					KSIssueLogUtil.getInstance().readBeanProperties(params);
					
					// hasPermission is used only in the server branch, where it is sent as a
					// request parameter.
					boolean hasPermission=localMemoryService.hasPrivilege(Privileges.RE_OCOTHERCSRECORD.name());
					boolean isAlone=localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name());
					List<OcHdDialogRecordForm> forms=new ArrayList<OcHdDialogRecordForm>();
					final String html;
					KsMessage ksMessage;
					// isVId is parsed from the string form of the parameter and picks search by
					// visitor id over search by IP.
					boolean isVId=KSUtil.getBoolean(KSUtil.getString(params.get("isVId")));//是否按访客ID查询
					String visitorId=KSUtil.getString(params.get("visitorId"));//访客ID
					String visitorIp=KSUtil.getString(params.get("visitorIp"));//访客IP
					Integer siteId=KSUtil.getInteger(params.get("siteId"));
					String beginTime=KSUtil.getString(params.get("beginTime"));
					String endTime=KSUtil.getString(params.get("endTime"));
					String visitorName=visitorForm.getVisitorName();
					// In the local branch, an id search needs both a non-empty visitorId and
					// isVId. Otherwise an IP search runs if visitorIp is non-empty. If neither
					// holds, list stays empty and the no-record page is shown.
					if(!isAlone){
						/**单机版本*/
						List<TdDialogRecordForm> list=new ArrayList<TdDialogRecordForm>();
						if(KSUtil.isNotEmpty(visitorId)&&isVId){
							list=localDBService.findRecordsByVisitorId(visitorId,visitorName,siteId,beginTime,endTime);
						}else if(KSUtil.isNotEmpty(visitorIp)){
							// The IP query also receives visitorId along with the IP.
							list=localDBService.findRecordsBySourceIp(visitorId,visitorIp,visitorName,siteId,beginTime,endTime);
						}
						for(TdDialogRecordForm tdOCRecord:list){
							OcHdDialogRecordForm hrecord=new OcHdDialogRecordForm();
							// BeanUtils copies same-named properties from the local row (second
							// argument) into the new history form (first argument).
							BeanUtils.copyProperties(hrecord, tdOCRecord);
							forms.add(hrecord);
						}
					}else{
						/**联机版本*/
						if(isVId){
							// This writes into the caller's params map. An id search drops the IP
							// and an IP search drops the id, so the server filters on only one of
							// them.
							params.put("visitorIp", null);
						}else{
							params.put("visitorId", null);
						}
						params.put("hasPermission", hasPermission);
						if(KS.isHttpResJson){
							ksMessage=(KsMessage)Httptools.requestCoreJson("his_dialogRecord_recordsByCondition", params, OcHdDialogRecordForm.class);
						}else{
							ksMessage=(KsMessage)Httptools.requestCore("oc_his_dialogrecord", params);
						}
						// Any result code other than 8 becomes a ServerException. The catch below
						// logs it and re-enables the controls, and the record view is not
						// reloaded.
						if(ksMessage.getCode()!=8){throw new ServerException(ksMessage.getCode());}
						List<OcHdDialogRecordForm> list=(List<OcHdDialogRecordForm>)ksMessage.getBean();
						if(list!=null){
							forms.addAll(list);
						}
						// The server record ids collected here are handed to loadOfflineRecords,
						// which queries its local store with them.
						Set<Long> recIds=new HashSet<Long>();
						for(OcHdDialogRecordForm form:forms){
							Integer recType = form.getRecType();
							// Only for an id search: records of recType 1 get the visitor's name
							// as sender when a name is known.
							if(isVId && NumberUtils.isEqualsInt(recType, 1) && KSUtil.isNotEmpty(visitorName)){
								form.setSender(visitorName);
							}
							recIds.add(form.getRecId());
						}
						// loadOfflineRecords returns null when the AF_OFFLINE_RECORD service is
						// absent, hence the null check.
						List<OcHdDialogRecordForm> dirForms=HistoryRecordCtrl.this.loadOfflineRecords(visitorId,recIds,visitorName);
						if(dirForms!=null && dirForms.size()>0){
							forms.addAll(dirForms);
							// The list is re-sorted only when offline records were merged in;
							// otherwise the server's order is kept. Records without an addTime
							// go last.
							Collections.sort(forms, new Comparator<OcHdDialogRecordForm>() {
				                @Override
				                public int compare(OcHdDialogRecordForm o1, OcHdDialogRecordForm o2) {
				                    Date addTime1 = o1.getAddTime();
				                    Date addTime2 = o2.getAddTime();
				                    // Collections.sort is stable, so records with equal addTime
				                    // keep their merged order, server records before offline ones.
				                    if (addTime1 != null && addTime2 != null) {
				                        return addTime1.compareTo(addTime2);
				                    } else {
				                        return addTime1 == null ? (addTime2 == null ? 0 : 1) : -1;
				                    }
				                }
				            });
						}
						// Without the RE_OCVIEWAREA privilege, senders of msgType 12 records are
						// shortened by getSubStringFix. This runs in the server branch only and
						// covers the merged offline records too.
						if(!localMemoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
							for(OcHdDialogRecordForm form:forms){
								if(NumberUtils.isEqualsInt(form.getMsgType(), 12)){
									form.setSender(KSUtil.getSubStringFix(form.getSender()));
								}
							}
						}
					}
					// forms is never null here; an empty list yields the no-record page.
					if(forms==null||forms.size()==0){
						html=HtmlUtil.getNoRecordHtml(Messages.history_norecord);
					}else{
						html=HtmlUtil.parseVisitorHistoryRecord2Html(forms,null );
					}
					// The HTML is built on the job thread; only loadHtml runs on the display
					// thread, through the captured final html string.
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							view.getRecordView().loadHtml(html);
						}
					});
					// The Runnable uses only html, so clearing forms here does not change what it
					// shows.
					forms.clear();
					view.setControlsEnabled(true);
				} catch (Throwable e) {
					view.setControlsEnabled(true);
					PrintInfoUtil.print("主界面访客历史记录-访客对话记录", e);
				}
				// OK_STATUS is returned even after a failure; errors are only logged.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**加载访客访问轨迹***/
	public void queryVisitorTracks(final KSMessageVisitorHRecord view,final TdVisitorInfoForm visitorForm,final Map<String, Object> params){
		if(view==null){return;}
		view.setControlsEnabled(false);
		Job job=new Job("queryHisVisitorTracks"){
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					KsMessage ksMessage;
					// records is filled completely before the asyncExec below and is shared with
					// that Runnable.
					final List<OcHdDialogRecordForm> records=new ArrayList<OcHdDialogRecordForm>();
					boolean isAlone=localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name());
					boolean isVId=KSUtil.getBoolean(KSUtil.getString(params.get("isVId")));//是否按访客ID查询
					String visitorId=KSUtil.getString(params.get("visitorId"));//访客ID
					String visitorIp=KSUtil.getString(params.get("visitorIp"));//访客IP
					Integer siteId=KSUtil.getInteger(params.get("siteId"));
					String beginTime=KSUtil.getString(params.get("beginTime"));
					String endTime=KSUtil.getString(params.get("endTime"));
					// The local branch uses the trace queries and ignores the visitor name. The
					// id-or-IP choice follows the same rule as for dialog records.
					if(!isAlone){
						/**单机版本*/
						List<TdDialogRecordForm> list=new ArrayList<TdDialogRecordForm>();
						if(KSUtil.isNotEmpty(visitorId)&&isVId){
							list=localDBService.findTraceByVisitorSite(visitorId,siteId,beginTime,endTime);
						}else if(KSUtil.isNotEmpty(visitorIp)){
							list=localDBService.findTraceBySourceIp(visitorId,visitorIp,siteId,beginTime,endTime);
						}
						for(TdDialogRecordForm tdOCRecord:list){
							OcHdDialogRecordForm hrecord=new OcHdDialogRecordForm();
							BeanUtils.copyProperties(hrecord, tdOCRecord);
							records.add(hrecord);
						}
					}else{
						/**联机版本*/
						if(isVId){
							params.put("visitorIp", null);
						}else{
							params.put("visitorId", null);
						}
						// Unlike dialog records, no hasPermission is sent, no offline records are
						// merged and no sender masking is applied here.
						if(KS.isHttpResJson){
							ksMessage=(KsMessage)Httptools.requestCoreJson("his_dialogRecord_tracksByCondition", params, OcHdDialogRecordForm.class);
						}else{
							ksMessage=(KsMessage)Httptools.requestCore("oc_his_trackrecord", params);
						}
						if(ksMessage.getCode()!=8){throw new ServerException(ksMessage.getCode());}
						List<OcHdDialogRecordForm> list=(List<OcHdDialogRecordForm>)ksMessage.getBean();
						if(list!=null){
							records.addAll(list);
						}
					}

					// Here the HTML is built on the display thread, and records is cleared there
					// only after the view has loaded it.
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							if(view==null){return;}
							String html;
							if(records==null||records.size()==0){
								html=HtmlUtil.getNoRecordHtml(Messages.history_norecord);
							}else{
								html=HtmlUtil.parseVisitorHistoryRecord2Html(records,null);
							}
							view.getTrackView().loadHtml(html);
							records.clear();
						}
					});
					if(view!=null){
						view.setControlsEnabled(true);
					}
				}catch(Throwable e){
					view.setControlsEnabled(true);
					PrintInfoUtil.print("主界面访客历史记录-访问轨迹", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**加载访客受访记录***/
	public void queryVisitorInfos(final KSMessageVisitorHRecord view,final TdVisitorInfoForm visitorForm,final Map<String, Object> params){
		if(view==null){return;}
		view.setControlsEnabled(false);
		Job job=new Job("queryHisVisitorInfos"){
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					// A loading image page is posted first so the info view shows it while the
					// query runs. Its file URL is the application path joined with the resource
					// path of base_loading.
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							String html="<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\">" + 
										"<tr><td><img src=\"file:///"+FileUtil.getAppPath()+"/" + ResourceInterface.swtResources.getImagePath(ResourceInterface.R.base_loading)+ "\" align=\"center\" " +
										"style=\"border:0px;\"/></td></tr></table>";
							view.getInfoView().loadHtml(html);
						}
					});
					KsMessage ksMessage;
					final List<OcHdVisitorInfoForm> list=new ArrayList<OcHdVisitorInfoForm>();
					boolean isAlone=localMemoryService.hasIncrementService(IncrementServices.AF_RO_REC.name());
					boolean isVId=KSUtil.getBoolean(KSUtil.getString(params.get("isVId")));//是否按访客ID查询
					String visitorId=KSUtil.getString(params.get("visitorId"));//访客ID
					String visitorIp=KSUtil.getString(params.get("visitorIp"));//访客IP
					Integer siteId=KSUtil.getInteger(params.get("siteId"));
					String beginTime=KSUtil.getString(params.get("beginTime"));
					String endTime=KSUtil.getString(params.get("endTime"));
					// vvId is passed to both local queries and also used to fetch the visitor held
					// in memory.
					Long vvId=visitorForm.getRecId();
					if(!isAlone){
						/**单机版本*/
						List<TdVisitorInfoForm> listTmp=new ArrayList<TdVisitorInfoForm>();
						if(KSUtil.isNotEmpty(visitorId)&&isVId){
							listTmp=localDBService.queryTempVisitors(vvId, visitorId,siteId,beginTime,endTime);
						}else if(KSUtil.isNotEmpty(visitorIp)){
							listTmp=localDBService.queryTempVisitorsBySource(vvId, visitorIp,siteId,beginTime,endTime);
						}
						// In the local branch only, the in-memory visitor, when found, is inserted
						// at index 0. It then becomes the first row and the value stored on the
						// browser below.
						final TdVisitorInfoForm visitorInfoForm=localMemoryService.getVisitorInfo(vvId);
						if(visitorInfoForm!=null){
							listTmp.add(0,visitorInfoForm);
						}
						for(TdVisitorInfoForm tdVisitorInfoForm:listTmp){
							OcHdVisitorInfoForm hivform=new OcHdVisitorInfoForm();
							BeanUtils.copyProperties(hivform, tdVisitorInfoForm);
							// Missing times are filled in this order, on the copy only, so the
							// in-memory visitor keeps its own. An open visit gets the
							// current time as its leave time. preVisitTime falls back to
							// curEnterTime, and firstVisitTime falls back to the already-filled
							// preVisitTime, so both can end up equal to curEnterTime.
							if(hivform.getLeaveTime()==null){
								hivform.setLeaveTime(new Date());
							}
							if(hivform.getPreVisitTime()==null){
								hivform.setPreVisitTime(hivform.getCurEnterTime());
							}
							if(hivform.getFirstVisitTime()==null){
								hivform.setFirstVisitTime(hivform.getPreVisitTime());
							}
							list.add(hivform);
						}
					}else{
						/**联机版本*/
						if(isVId){
							params.put("visitorIp", null);
						}else{
							params.put("visitorId", null);
						}
						if(KS.isHttpResJson){
							ksMessage=(KsMessage)Httptools.requestCoreJson("his_visitorInfo_listByCondition", params, OcHdVisitorInfoForm.class);
						}else{
							ksMessage=(KsMessage)Httptools.requestCore("oc_his_visitorinfo", params);
						}
						// Same result-code rule as the other queries: anything but 8 throws and is
						// caught below.
						if(ksMessage.getCode()!=8){throw new ServerException(ksMessage.getCode());}
						List<OcHdVisitorInfoForm> listTmp=(List<OcHdVisitorInfoForm>)ksMessage.getBean();
						if(listTmp!=null){
							list.addAll(listTmp);
						}
						// Without the RE_OCVIEWAREA privilege, every visitor name from the server
						// is shortened by getSubStringFix.
						if(!localMemoryService.hasPrivilege(Privileges.RE_OCVIEWAREA.name())){
							for(OcHdVisitorInfoForm form:list){
								form.setVisitorName(KSUtil.getSubStringFix(form.getVisitorName()));
							}
						}
					}
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							String html;
							if(list==null||list.size()==0){
								html=HtmlUtil.getNoRecordHtml(Messages.history_norecord);
							}else{
								// The first entry is attached to the info browser under KS.VALUE
								// before rendering; in an empty result nothing is attached.
								view.getInfoView().getBrowser().setData(KS.VALUE, list.get(0));
								html=HtmlUtil.parseVisitorHistoryInfo2Html(list);
							}
							view.getInfoView().loadHtml(html);
							// Cleared only after loadHtml, since the HTML needs the whole list.
							list.clear();
						}
					});
					view.setControlsEnabled(true);
				} catch (Throwable e) {
					view.setControlsEnabled(true);
					PrintInfoUtil.print("主界面访客历史记录-访客信息", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 加载离线消息
	 */
	protected List<OcHdDialogRecordForm> loadOfflineRecords(String visitorId, Set<Long> recIds,String visitorName) {
		// Works in two phases. The first syncs offline records from the server into the local
		// store; a failure there is only logged and the second phase still runs. The second reads
		// the local store and converts each row. The first phase returns null straight away when
		// AF_OFFLINE_RECORD is absent, so then no local read happens.
		LocalOfflineMsglmpl dbDao=LocalOfflineMsglmpl.getInstance();
		try{
			boolean isAlone=localMemoryService.hasIncrementService(IncrementServices.AF_OFFLINE_RECORD.name());
			if(!isAlone){
				return null;
			}
			Map<String, Object> params1=new HashMap<String, Object>();
			params1.put("visitorId", visitorId);

			// The record this query returns for the visitor supplies beginTime for the download.
			// When it is null, no beginTime is sent and the server filters only by visitorId.
			OcOfflineRecordForm lastForm = (OcOfflineRecordForm)dbDao.queryObject(params1);

			Map<String, Object> params=new HashMap<String, Object>();
			// Pages are zero-based: page 0 is fetched first, then pages 1 to totalPage-1. For
			// example, totalPage 3 requests pages 0, 1 and 2, at most 1500 rows at 500 per page;
			// totalPage 0 or 1 means no further requests.
			params.put("curPage", 0);
			params.put("pageSize", 500);
			params.put("visitorId", visitorId);

			if(lastForm!=null){
				params.put("beginTime", KSUtil.dateToTimestampString(lastForm.getAddTime()));
			}
			//	留言记录查询
			KsMessage ksMessage=(KsMessage)Httptools.requestCoreJson("his_offlineRecord_recordsByCondition", params, QueryResult.class);
			if(ksMessage.getCode()!=8){throw new ServerException(ksMessage.getCode());}
			Object object=ksMessage.getBean();
			if(object instanceof QueryResult){
				QueryResult queryResult=(QueryResult)object;
				List forms=queryResult.getResultlist();
				LocalOfflineMsglmpl dbDao1=LocalOfflineMsglmpl.getInstance();
				if(forms!=null&&forms.size()>0){
					// Rows from the generic result list are converted to OcOfflineRecordForm with
					// gsonToObject and handed to saveAllAsync.
					dbDao1.saveAllAsync((List)FastjsonUtils.newInstance().gsonToObject(forms, OcOfflineRecordForm.class));
				}
				Integer totalPage=queryResult.getTotalPage();
				if(totalPage!=null&&totalPage>0){
					for(int i=1;i<totalPage;i++){
						params.put("curPage", i);
						// A failing page is logged with its number and the loop moves on to the
						// next page, so a later page can still be saved.
						try{
							ksMessage=(KsMessage)Httptools.requestCoreJson("his_offlineRecord_recordsByCondition", params, QueryResult.class);
							if(ksMessage.getCode()!=8){
								throw new ServerException(ksMessage.getCode());
							}
							object=ksMessage.getBean();
							if(object instanceof QueryResult){
								List pageForms=((QueryResult)object).getResultlist();
								if(pageForms!=null&&pageForms.size()>0){
									dbDao1.saveAllAsync((List)FastjsonUtils.newInstance().gsonToObject(pageForms, OcOfflineRecordForm.class));
								}
							}
						}catch(Exception e){
							PrintInfoUtil.print("curPage:"+i,e);
						}
					}
				}
			}
			// The saves above are issued asynchronously; the local read below follows after this
			// 200 ms pause.
			Thread.sleep(200);
		}catch (Exception e) {
			PrintInfoUtil.print("下载离线消息dir", e);
		}
		// From here the method returns a non-null list, possibly empty, even if the read fails.
		List<OcHdDialogRecordForm> forms=new ArrayList<OcHdDialogRecordForm>();
		try{
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("visitorId", visitorId);
			// The server record ids gathered by the caller go under the key reids, together with
			// visitorId.
			params.put("reids", recIds);

			List list=dbDao.queryList(params);
			if(list!=null && list.size()>0){
				for(Object obj:list){
					// Rows of any other type are skipped.
					if(obj instanceof OcOfflineRecordForm){
						OcOfflineRecordForm offlineRecordForm = (OcOfflineRecordForm)obj;
						OcHdDialogRecordForm form = new OcHdDialogRecordForm();
						BeanUtils.copyProperties(form, offlineRecordForm);
						
						// The sender rule matches the caller's, except that it does not depend on
						// isVId: any recType 1 record gets the name when one is given.
						if(NumberUtils.isEqualsInt(form.getRecType(), 1) && KSUtil.isNotEmpty(visitorName)){
							form.setSender(visitorName);
						}
						forms.add(form);
					}
				}
			}
		}catch (Exception e) {
			PrintInfoUtil.print("查询离线消息记录dir", e);
		}
		return forms;
	}
}
