/*
 * Loads a site's recent visitors for a given time window, merges their history and temporary
 * records into one per-visitor map and one per-agent map, and hands both maps to the
 * RecentVisitors view. The AF_RO_REC increment service selects the path. Without it, a background
 * Job queries all chatted visitors directly. With it, the site and times are stored in fields, a
 * history download runs, and its callback reruns the query from those fields. Three loaders fill
 * the view's record, track and info panels for one selected visitor. Each builds HTML in a Job and
 * posts it back through Display.asyncExec, checking first that the view is still open.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.maintool.RecentVisitors;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.main.history.VisitorHistoryInfo;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.OcVisitorInfoAdvQueryForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Every method reads and updates the single RecentVisitors view passed at construction; background
 * jobs may finish after that view has closed, so each UI call is guarded by isClosed.
 */
public class RecentVisitorsCtrl extends SaveCardBaseCtrl {
	
	/**
	 * The constructor does not check this for null; a null view makes every public entry point
	 * except refresh return at once.
	 */
	private RecentVisitors visitors;
	/**
	 * These three fields are written only on the AF_RO_REC path of scheduleRecentQuery; until then
	 * siteId is null and rerunRecentQuery returns without querying.
	 */
	private Integer siteId;
	private String beginTime;
	private String endTime;
	
	public RecentVisitorsCtrl( RecentVisitors visitors ) {
		this.visitors = visitors;
	}
	
	/**
	 * 刷新我的访客消息
	 */
	public void refresh() {
		visitors.reloadQuery();
	}

	/**
	 * 最近访客查询接口
	 */
	public void scheduleRecentQuery( final Shell shell, final Integer siteId, final String beginTime, final String endTime ) {
		// The request is logged before validation, so rejected requests also appear in the log.
		PrintInfoUtil.print("即时消息下载  siteId:" + siteId + "  beginTime:" + beginTime + "  endTime:" + endTime);
		if( visitors == null ) return;
		if( siteId == null ) return;
		// The times are compared as strings, which orders them correctly only when both share one
		// fixed-width timestamp format; equal strings pass and an end before the begin is dropped
		// silently.
		if( endTime.compareTo( beginTime ) < 0 ) return;
		// The progress indicator is turned on before branching; queryRecentVisitors turns it off
		// once results are posted.
		visitors.setProgressVisible(true);
		//当前最近咨询 要查询的 历史接待和临时接待
		if( !memoryService.hasIncrementService( IncrementServices.AF_RO_REC.name() ) ){
			new Job("queryRecentData") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					queryRecentVisitors( shell, siteId, beginTime, endTime );
					return Status.OK_STATUS;
				}
			}.schedule();
		} else {
			//记下查询条件，供重新执行查询时使用
			this.siteId = siteId;
			this.beginTime = beginTime;
			this.endTime = endTime;
			// The download API takes a list of sites, so the single site is wrapped in a
			// one-element list.
			List<Integer> siteIds = new ArrayList<Integer>();
			siteIds.add(siteId);
			requestRecentVisitors( visitors, siteIds, beginTime, endTime );
		}
	}
	
	/**
	 * 漫游消息：先从服务器下载站点的历史记录，下载完成后重新执行查询
	 * @param visitors
	 * @param siteIds
	 * @param beginTime
	 * @param endTime
	 */
	private void requestRecentVisitors( RecentVisitors visitors, List<Integer> siteIds, String beginTime, String endTime ) {
		// The anonymous subclass overrides queryHistoryVisitors so that, whenever the download
		// code calls it, this controller reruns its stored query; the frame, sites and times it
		// receives are ignored.
		new VisitorHistoryDownloadCtrl() {
			@Override
			public void queryHistoryVisitors( KSFrame2015 frame, List<Integer> siteIds, String beginTime, String endTime ) {
				rerunRecentQuery();
			}
		}.downloadHistory( visitors, siteIds, beginTime, endTime );
	}
	
	/**
	 * 重新执行查询接口
	 */
	public void rerunRecentQuery() {
		// The fields are checked again inside the Job because the view may have closed, or the
		// fields may still be unset, by the time the download finishes.
		new Job("queryRecentData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if( visitors == null || visitors.isClosed() ) return Status.OK_STATUS;
					if( siteId == null ) return Status.OK_STATUS;
					if( endTime.compareTo( beginTime ) < 0 ) return Status.OK_STATUS;
					// No shell is passed in here, so the view's own shell is used.
					queryRecentVisitors( visitors.getShell(), siteId, beginTime, endTime );
				} catch (Throwable e) {
					// Any Throwable is logged and swallowed, so the Job always ends with OK
					// status.
					PrintInfoUtil.print("即时消息查询",e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 查询我的访客记录
	 * @param shell
	 * @param siteId
	 */
	public void queryRecentVisitors( final Shell shell, final Integer siteId, String beginTime, String endTime) {
		PrintInfoUtil.print("即时消息查询  siteId:" + siteId + "  beginTime:" + beginTime + "  endTime:" + endTime);
		try {
			// This runs on a Job thread; returning early avoids database work for a view that is
			// already gone.
			if( visitors == null || visitors.isClosed() || shell.isDisposed() ) return;
			// The query form is used only on the AF_RO_REC path, as input to
			// queryVisitorHistoryTree.
			OcVisitorInfoAdvQueryForm  queryFrom = new OcVisitorInfoAdvQueryForm();
			queryFrom.setIsAdv(false);//高级查询标识
			List<Integer> siteIds = new ArrayList<Integer>();
			siteIds.add(siteId);
			queryFrom.setSiteIds(siteIds);
			queryFrom.setBeginTime(beginTime);
			queryFrom.setEndTime(endTime);
			//当前客服信息
			BaseCustInfoForm customer = getCurrentCustomer();
			// The site infos are copied into a new list, so a null result from the service reaches
			// the view as an empty list.
			List siteForms = new ArrayList();
			//站点信息
			List tempSiteForms = memoryService.getCustInfos();
			if( tempSiteForms != null )
				siteForms.addAll(tempSiteForms);
			// Both lists start empty so the merge never gets null from here; without AF_RO_REC
			// only tdForms is filled, with rows of customer id and record id.
			List<OcHdVisitorInfoForm> hdForms = new ArrayList<OcHdVisitorInfoForm>();
			List<Object[]> tdForms = new ArrayList<Object[]>();
			//当前最近咨询 要查询的 历史接待和临时接待
			if( !memoryService.hasIncrementService( IncrementServices.AF_RO_REC.name() ) ){
				tdForms = dbService.findAllChattedVisitors();
			} else {
				//要查询的 历史接待和临时接待
				hdForms = dbService.queryVisitorHistoryTree( queryFrom );
				tdForms = dbService.findChattedVisitors();
			}
			//再次组合最后 要查询的 历史接待和临时接待
			Object[] objs = combineVisitorInfo( hdForms, tdForms, siteId, beginTime, endTime );
			//最后结果
			final Map<String,OcHdVisitorInfoForm> visitorMap = (Map<String,OcHdVisitorInfoForm>) objs[0];
			final Map<Integer,Set<String>> csMap = (Map<Integer,Set<String>>) objs[1];
			PrintInfoUtil.print("即时消息查询  组合后的访客信息：" + visitorMap.keySet().toString());
			PrintInfoUtil.print("即时消息查询  组合后的客服信息：" + csMap);
			// The view and shell are checked again because the database calls above can take long
			// enough for either to be disposed.
			if( visitors != null && !visitors.isClosed() && !shell.isDisposed() ) {
				// fillTree touches widgets, so it is posted to the UI thread; the inner check runs
				// again because the view can close between posting and running.
				Display.getDefault().asyncExec(  
				 	new Runnable() {  
					    @Override  
					    public void run() {
					    	if( visitors != null && !visitors.isClosed() ){//判断UI 是否销毁
					    		visitors.fillTree( customer, siteForms, visitorMap, csMap );
					    	}
					    }  
				});
				// The progress indicator is cleared from this job thread right after the post, so
				// it can disappear before fillTree has run.
				if( visitors != null && !visitors.isClosed() ) {
					visitors.setProgressVisible(false);
					visitors.setProgressText(null);
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("即时消息 - 即时消息查询出错！",e);
		}
	}
	
	/**
	 * 组合访客数据从历史表或临时表中
	 * @param hdForms
	 * @param tdForms
	 * @param siteId
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public Object[] combineVisitorInfo( List<OcHdVisitorInfoForm> hdForms, List<Object[]> tdForms, Integer siteId, String beginTime, String endTime ) {
		// The maps are placed in the result after the try block, so a failure partway through
		// still returns whatever was merged up to that point.
		Object[] result = new Object[2];
		//最后获取的 要查询的 历史接待和临时接待
		Map<String,OcHdVisitorInfoForm> visitorMap = new HashMap<String,OcHdVisitorInfoForm>();
		//Map< 客服Id, Set<访客Id> >
		Map<Integer,Set<String>> csMap = new HashMap<Integer, Set<String>>();
		try {
			// Each history row is keyed by visitorId, so a later row for the same visitor replaces
			// an earlier one. joinCsIds lists agent ids separated by "§"; for example "3§7" for
			// visitor v1 adds v1 to the sets of agents 3 and 7. Empty segments such as the middle
			// of "3§§7" are skipped.
			if( hdForms != null && hdForms.size() != 0 ) {
				for(OcHdVisitorInfoForm hdForm : hdForms){
					PrintInfoUtil.print("即时消息查询  组合访客信息 - 历史的访客信息 recId：" + hdForm.getRecId() + "  visitorId:" + hdForm.getVisitorId() + "  visitorName:" + hdForm.getVisitorName() + "  joinCsIds:" + hdForm.getJoinCsIds());
					//参与过的客服Id：{ id§id§id }
					String visitorId = hdForm.getVisitorId();
					String joinCsIds = hdForm.getJoinCsIds();
					if( KSUtil.isNotEmpty(visitorId) ) {
						visitorMap.put( visitorId, hdForm );
					}
					//放到 Map< 对应客服, Set<访客Id> > 中
					if( KSUtil.isNotEmpty(joinCsIds) ){
						for( String csId : joinCsIds.split("§") ){
							if( KSUtil.isNotEmpty(csId) ) {
								// Integer.valueOf throws on non-numeric text; the outer catch then
								// stops the whole merge and keeps only what was built so far.
								Integer csIdInteger = Integer.valueOf(csId);
								if( csMap.containsKey(csIdInteger) ) {
									csMap.get(csIdInteger).add(visitorId);
								} else {
									Set<String> set = new LinkedHashSet<String>();
									set.add(visitorId);
									csMap.put(csIdInteger, set);
								}
							}
						}
					}
				}
			}
			
			// The service flag is read once for the loop; when it is set, a temporary visitor
			// missing from memory is skipped instead of being read from the database.
			boolean flag = memoryService.hasIncrementService( IncrementServices.AF_RO_REC.name() );
			if( tdForms != null && tdForms.size() != 0 ) {
				for(Object[] obj : tdForms){
					PrintInfoUtil.print("即时消息查询  组合访客信息 - 临时的访客信息 customerId：" + obj[0] + "  recId:" + obj[1] );
					Integer customerId = NumberUtils.object2Integer( obj[0] );
					// The second column is cast directly, so the query rows must carry the record
					// id as a Long.
					Long recId = (Long)obj[1];
					if( recId != null ) {
						TdVisitorInfoForm tdForm = memoryService.getTdVisitorInfo(recId);
						if( tdForm == null && !flag ) tdForm = dbService.findTempVisitor(recId);
						if( tdForm == null ) continue;
						// One shared timestamp fills every missing time field, and this happens
						// before the window check. A visitor with no current enter time is
						// therefore tested as entering now.
						Date date = new Date();
						if( tdForm.getLeaveTime() == null ) 
							tdForm.setLeaveTime(date);
						if( tdForm.getPreVisitTime() == null )
							tdForm.setPreVisitTime(date);
						if( tdForm.getFirstVisitTime() == null )
							tdForm.setFirstVisitTime(date);
						if( tdForm.getCurEnterTime() == null )
							tdForm.setCurEnterTime(date);
						if( tdForm.getPreDiaTime() == null )
							tdForm.setPreDiaTime(date);
						//对应的站点是否存在
						if( !siteId.equals(tdForm.getSiteId()) )
							continue;
						//访问时间是否在给定的查询范围之内
						String enterTime = KSUtil.dateToTimestampString( tdForm.getCurEnterTime() );
						// Both bounds are inclusive and a null bound leaves that side open. With
						// beginTime and endTime equal, only visitors whose enter time formats to
						// exactly that string pass.
						if(beginTime == null || enterTime.compareTo(beginTime) >= 0){
							if(endTime == null || enterTime.compareTo(endTime) <= 0){
								
							}else{
								continue;
							}
						}else{
							continue;
						}
						//将临时访客信息，转换成历史访客信息
						//放到 Map<访客Id, 历史访客信息> 中
						String visitorId = tdForm.getVisitorId();
						// BeanUtils copies the same-named properties from the temporary form into
						// a history form, and status is set to 2. Because the history rows were
						// inserted first, a temporary entry replaces any history entry with the
						// same visitorId.
						OcHdVisitorInfoForm hdForm = new OcHdVisitorInfoForm();
						PrintInfoUtil.readBeanProperties(tdForm);
						BeanUtils.copyProperties(hdForm, tdForm);
						hdForm.setStatus( 2 );
						visitorMap.put( visitorId, hdForm );
						//放到 Map< 对应客服, Set<访客Id> > 中
						if( customerId != null ) {
							// A new ordered set is built with this visitor first and the old
							// members after it, so the newest temporary visitor leads. For
							// example, adding v3 to [v1, v2] gives [v3, v1, v2], and adding v2 to
							// [v1, v2] gives [v2, v1].
							if( csMap.containsKey(customerId) ) {
								Set<String> set = new LinkedHashSet<String>();
								Set<String> set1 = csMap.get(customerId);
								set.add(visitorId);
								set.addAll(set1);
								csMap.put(customerId, set);
							} else {
								Set<String> set = new LinkedHashSet<String>();
								set.add(visitorId);
								csMap.put(customerId, set);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// The cause is wrapped in a ClientException with code 9600 for logging only; nothing
			// is rethrown.
			PrintInfoUtil.print("即时消息查询  最近咨询 - 组合历史访客信息和临时访客信息出错",new ClientException(9600,e));
		}
		result[0] = visitorMap;
		result[1] = csMap;
		return result;
	}

	/**
	 * 加载对应的消息记录
	 * @param shell
	 * @param form
	 * @param siteId
	 * @param customerId
	 * @param visitorId
	 * @param noJob
	 * @param beginTime
	 * @param endTime
	 */
	public void loadVisitorChatHistory( final Shell shell, 
			final OcHdVisitorInfoForm form, final Integer siteId, 
			final Integer customerId, final String visitorId, 
			boolean noJob, final String beginTime, final String endTime ) {
		if( visitors == null ) return;
		visitors.setProgressVisible(true);
		// If no form, agent or visitor is selected, the record panel shows the select-visitor
		// prompt instead of a history.
		if( (form == null || customerId == null || KSUtil.isEmpty( visitorId )) 
			&& visitors != null && !visitors.isClosed() ) {
			visitors.clearRecordPanel( buildSelectVisitorHtml() );
			if(visitors != null && !visitors.isClosed()) visitors.setProgressVisible(false);
			return;
		}
		
		// The form values are read before the Job is created, so the Job works from fixed copies
		// even if the form changes later.
		final Long recId = form.getRecId();
		final String visitorName = form.getVisitorName();
		final String joinCsIds = form.getJoinCsIds();
		final Integer sourceType = form.getSourceType();
		if(visitors == null || visitors.isClosed()) return;
		try {
			// When noJob is true nothing is loaded; the method only ends by hiding the progress
			// indicator.
			if( !noJob ) {
				Job job = new Job("vhDialog") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							StringBuilder builder = new StringBuilder();
							boolean  isViewOtherRecord = memoryService.hasPrivilege( Privileges.RE_OCOTHERCSRECORD.name() );
							boolean  flag = memoryService.hasIncrementService( IncrementServices.AF_RO_REC.name() );
							Integer  baseCustomerId = getCurrentCustomer().getBaseCustomerId();
							// The agent's own records are always shown. Records of another agent
							// need the RE_OCOTHERCSRECORD privilege, and without it a no-record
							// message is shown. Both loading branches are otherwise identical.
							if(NumberUtils.isEqualsInt( customerId, baseCustomerId )) {
								List<TdDialogRecordForm> tdForms = new ArrayList<TdDialogRecordForm>();
								List<OcHdDialogRecordForm> hdForms = new ArrayList<OcHdDialogRecordForm>();
								// Without AF_RO_REC only temporary records are read, by visitor,
								// name, site and time. With it, recent contacts are read by record
								// id, and history dialogs for that agent and window are added.
								if( !flag ){
									tdForms = dbService.findRecordsByVisitorId( visitorId, visitorName, siteId, beginTime, endTime );
								} else {
									tdForms = dbService.findRecentContacts( recId, visitorName );
									hdForms = dbService.queryDialogHistoryRecent(customerId, visitorId, siteId, beginTime, endTime );
								}
								// Temporary records are rendered first, then history records, and
								// both are concatenated into one HTML page.
								builder.append(HtmlUtil.parseVisitorHistoryRecord2Html( tdForms, null, true ));
								builder.append(HtmlUtil.parseVisitorHistoryRecord2Html( hdForms, null, false, joinCsIds, sourceType ));
							} else if(isViewOtherRecord) {
								List<TdDialogRecordForm> tdForms = new ArrayList<TdDialogRecordForm>();
								List<OcHdDialogRecordForm> hdForms = new ArrayList<OcHdDialogRecordForm>();
								if( !flag ){
									tdForms = dbService.findRecordsByVisitorId( visitorId, visitorName, siteId, beginTime, endTime );
								} else {
									tdForms = dbService.findRecentContacts( recId, visitorName );
									hdForms = dbService.queryDialogHistoryRecent(customerId, visitorId, siteId, beginTime, endTime );
								}
								builder.append(HtmlUtil.parseVisitorHistoryRecord2Html( tdForms, null, true ));
								builder.append(HtmlUtil.parseVisitorHistoryRecord2Html( hdForms, null, false, joinCsIds, sourceType ));
							} else {
								builder.append(HtmlUtil.getNoRecordHtml( Messages.base_othercsrecord ));
							}
							// Replacing the record panel has to happen on the UI thread; the view
							// is checked there again because it may have closed meanwhile.
							Display.getDefault().asyncExec( () -> {
								if(visitors != null && !visitors.isClosed())
					    		visitors.clearRecordPanel( builder.toString() );
							});
						} catch (Throwable e) {
							// On failure only the progress indicator is cleared, and the panel
							// keeps its previous content.
							Display.getDefault().asyncExec( () -> {
								if(visitors != null && !visitors.isClosed()) visitors.setProgressVisible(false);
					    	});
							PrintInfoUtil.print(" job 最近联系访客 - 获取访客的历史对话记录",new ClientException(9600,e));
						}
						return Status.OK_STATUS;
					}
				};
				// The Job is scheduled only if the view and shell are still alive after it was
				// built.
				if(visitors != null && !visitors.isClosed() && !shell.isDisposed())
				job.schedule();
			}
		} catch (Exception e) {
			PrintInfoUtil.print("最近联系访客 - 获取访客的历史对话记录",new ClientException(9600,e));
		}
		// This runs right after scheduling, so the indicator is hidden while the Job may still be
		// working.
		visitors.setProgressVisible(false);
	}

	/** 
	 * 加载对应的访问轨迹
	 * @param shell
	 * @param recId
	 * @param customerId
	 * @param visitorId
	 * @param noJob
	 * @param siteId
	 * @param beginTime
	 * @param endTime
	 */
	public void loadVisitorTrack( final Shell shell, 
			final Long recId, final Integer customerId,
			final String visitorId, Boolean noJob, 
			final Integer siteId, final String beginTime, final String endTime ) {
		if( visitors == null ) return;
		visitors.setProgressVisible(true);
		try {
			if(visitors != null && !visitors.isClosed()) {
				try {
					// A missing record id, agent or visitor shows the select-visitor prompt in the
					// track panel instead.
					if( (recId == null || customerId == null || KSUtil.isEmpty(visitorId)) 
						&& visitors != null && !visitors.isClosed() ) {
						visitors.clearTrackPanel( buildSelectVisitorHtml() );
						if(visitors != null && !visitors.isClosed()) visitors.setProgressVisible(false);
						return;
					}
					if( !noJob ) {
						Job job = new Job("vhTrack") {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								// Without AF_RO_REC the trace is read by visitor and site within
								// the window. With it, the unarchived trace of this record is
								// read, and history visits for the agent are added.
								boolean  flag = memoryService.hasIncrementService( IncrementServices.AF_RO_REC.name() );
								List<TdDialogRecordForm> tdForms = new ArrayList<TdDialogRecordForm>();
								List<OcHdDialogRecordForm> hdForms = new ArrayList<OcHdDialogRecordForm>();
								if( !flag ){
									tdForms = dbService.findTraceByVisitorSite( visitorId, siteId, beginTime, endTime );
								} else {
									tdForms = dbService.findUnarchivedTrace( recId );
									hdForms = dbService.queryDialogHistoryVisits( customerId, visitorId, siteId, beginTime, endTime );
								}
								StringBuilder builder = new StringBuilder();
								PrintInfoUtil.print("轨迹 tdForms:" + tdForms.size() + "  hdForms:" + hdForms.size());
								// The temporary trace HTML comes first and the history trace is
								// appended after it; both sizes and strings are logged.
								builder.append( HtmlUtil.parseVisitorHistoryRecord2Html( tdForms, null ) );
								PrintInfoUtil.print("轨迹 string1:" + builder);
								builder.append( HtmlUtil.parseVisitorHistoryRecord2Html( hdForms, null ) );
								PrintInfoUtil.print("轨迹 string2:" + builder);
								// Only the panel update is governed by the first if; hiding the
								// progress indicator has its own check on the next statement.
								Display.getDefault().asyncExec( () -> {
									if(visitors != null && !visitors.isClosed())
							    	visitors.clearTrackPanel( builder.toString() );
							    	if(visitors != null && !visitors.isClosed()) visitors.setProgressVisible(false);
								});
								return Status.OK_STATUS;
							}
						};
						if(visitors != null && !visitors.isClosed())
						job.schedule();
					}
				} catch (Exception e) {
					PrintInfoUtil.print("最近联系访客 - 查找访客历史访问轨迹",new ClientException(9600,e));
				}
				// The indicator is hidden as soon as the Job is scheduled, and the outer catch
				// hides it too if anything above throws.
				visitors.setProgressVisible(false);
			}
		} catch (Throwable e) {
			if(visitors != null && !visitors.isClosed()) visitors.setProgressVisible(false);
		}
	}
	
	/**
	 * 生成拼装html 提示
	 * @return
	 */
	private String buildSelectVisitorHtml(){
		// All three loaders use this padded div with the localized prompt whenever no visitor is
		// selected.
		StringBuilder builder = new StringBuilder();
		builder.append("<div style=\"padding:5px 5px;\">");
		builder.append(Messages.base_selectvisitor);
		builder.append("</div>");		
		return builder.toString();
	}
	
	/** 
	 * 加载访客的历史信息
	 * @param shell
	 * @param recId
	 * @param customerId
	 * @param visitorId
	 * @param noJob
	 * @param siteId
	 * @param beginTime
	 * @param endTime
	 * @param info
	 */
	public void loadVisitorHistoryInfo( final Shell shell, 
			final Long recId, final Integer customerId,
			final String visitorId, Boolean noJob, 
			final Integer siteId, final String beginTime, final String endTime,
			final VisitorHistoryInfo info ) {
		if( visitors == null ) return;
		visitors.setProgressVisible(true);
		// A missing record id, agent or visitor shows the select-visitor prompt in the info panel.
		if( (recId == null || customerId == null || KSUtil.isEmpty(visitorId)) 
			&& visitors != null && !visitors.isClosed() ) {
			visitors.clearInfoPanel( buildSelectVisitorHtml() );
			if(visitors != null && !visitors.isClosed()) visitors.setProgressVisible(false);
			return;
		}
		if(visitors == null || visitors.isClosed()) return;
		try {
			if( !noJob ) {
				Job job = new Job("vhInfo") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							List<TdVisitorInfoForm>  tdForms = null;
							List<OcHdVisitorInfoForm> hdForms = new ArrayList<OcHdVisitorInfoForm>();
							//当前最近咨询 要查询的 历史接待和临时接待
							if( !memoryService.hasIncrementService( IncrementServices.AF_RO_REC.name() ) ){
								TdVisitorInfoForm tdForm = memoryService.getTdVisitorInfo(recId);
								if( tdForm == null ) {
									tdForms =  dbService.queryTempVisitorsByVisitorId( visitorId, siteId, beginTime, endTime );
								} else {
									//向下查询
									tdForms = dbService.queryTempVisitors(recId, visitorId, siteId, beginTime, endTime);
									tdForms.add(0, tdForm);
								}
								// Missing times are filled in a chain: leave time becomes now,
								// previous visit falls back to current enter, and first visit
								// falls back to previous visit. If both are null, the first visit
								// therefore ends up equal to the current enter time.
								for(TdVisitorInfoForm tdForm2 : tdForms){
									if( tdForm2.getLeaveTime() == null)
										tdForm2.setLeaveTime( new Date() );
									if( tdForm2.getPreVisitTime() == null )
										tdForm2.setPreVisitTime( tdForm2.getCurEnterTime() );
									if( tdForm2.getFirstVisitTime() == null )
										tdForm2.setFirstVisitTime( tdForm2.getPreVisitTime() );
									OcHdVisitorInfoForm hdForm = new OcHdVisitorInfoForm();
									BeanUtils.copyProperties( hdForm, tdForm2 );
									hdForms.add(hdForm);
								}
							}else {
								// With AF_RO_REC, history rows come from the database, and the
								// in-memory temporary visitor is added at the front only if no
								// history row shares its record id.
								hdForms = dbService.queryVisitorHistoryRight( customerId, visitorId, beginTime, endTime );
								//判断是否在临时接待里
								TdVisitorInfoForm tdForm = memoryService.getTdVisitorInfo(recId);
								if( tdForm != null ) {
									// The flag stays true until a history row with the same record
									// id is found; in that case the temporary copy is not added,
									// so no visit appears twice.
									boolean flag = true;
									for(OcHdVisitorInfoForm hdForm1 : hdForms){
										if( NumberUtils.isEqualsLong(hdForm1.getRecId(), recId) ) {
											flag = false;
											break;
										}
									}
									if( flag == true ) {
										if( tdForm.getLeaveTime() == null )
											tdForm.setLeaveTime( new Date() );
										if( tdForm.getPreVisitTime() == null )
											tdForm.setPreVisitTime( tdForm.getCurEnterTime() );
										if( tdForm.getFirstVisitTime() == null )
											tdForm.setFirstVisitTime( tdForm.getPreVisitTime() );
										OcHdVisitorInfoForm hdForm = new OcHdVisitorInfoForm();
										BeanUtils.copyProperties( hdForm, tdForm );
										hdForms.add(0,hdForm);
									}
								}
							}
							
							// The HTML is built on the Job thread and only the panel swap is
							// posted to the UI thread.
							final String html = HtmlUtil.parseVisitorHistoryInfo2Html(hdForms, info);
							Display.getDefault().asyncExec( new Runnable() {
								@Override
								public void run() {
									if( visitors != null && !visitors.isClosed() )
									visitors.clearInfoPanel( html );
								}
							});

						} catch (Throwable e) {
							PrintInfoUtil.print("访客历史记录-访客信息",e);
			                // Errors are logged and the progress indicator is cleared on the UI
			                // thread; the info panel keeps its old content.
			                Display.getDefault().asyncExec( () -> {
				        	   if(visitors != null && !visitors.isClosed())
				        	   visitors.setProgressVisible(false);
			                });
						}
						
						return Status.OK_STATUS;
					}
				};
				if(visitors != null && !visitors.isClosed())
				job.schedule();
			}
			
		} catch (Exception e) {
			PrintInfoUtil.print("查找访客历史信息",new ClientException(9600,e));
		}
		// This runs right after scheduling, so progress is hidden before the Job fills the info
		// panel.
		visitors.setProgressVisible(false);
	}

	
}
