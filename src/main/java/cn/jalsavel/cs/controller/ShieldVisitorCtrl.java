/*
 * Drives the visitor-blocking windows: a block dialog for one visitor, a management window that
 * lists block records page by page, and that window's advanced query window. Each window is kept
 * in a field and reused while it stays open. Every server call runs in an Eclipse Job off the UI
 * thread, and its results or errors are passed back to the SWT display thread through syncExec or
 * asyncExec. Saving a block changes local dialog state only after the server accepts it. Deleting
 * records reloads the list through loadShieldVisitors, which reads its filter from the management
 * window.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.setup.textunmask.ShieldVisitorShell;
import cn.jalsavel.cs.setup.textunmask.TextunmaskQuery;
import cn.jalsavel.cs.setup.textunmask.TextunmaskShell;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcShieldVisitorForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.query.CcShieldVisitorAdvQuerForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ShieldVisitorCtrl extends BaseCtrl {
	//屏蔽用户网站对话框
	private ShieldVisitorShell shieldVisitorShell;
	
	//屏蔽管理页面
	private TextunmaskShell textunmaskShell;
	
	//屏蔽管理高级查询页面
	private TextunmaskQuery textunmaskQuery;
	
	/**
	 * Keeps at most one block dialog. If one is still open, reload swaps in the new visitor's data
	 * and toggleMinimized brings it back instead of building a second window. userName reaches
	 * only the constructor, so a reused dialog keeps the name it was built with.
	 */
	public void openShieldVisitorWindow(Shell parent, String visitorId, String visitorIp, Integer siteId, Long recId, boolean hasRight, String userName) {
		try {
			PrintInfoUtil.print("打开屏蔽访客窗口 visitorId:"+visitorId+"  visitorIp:"+visitorIp+"  siteId:"+siteId+"  recId:"+recId);
			if(shieldVisitorShell == null || shieldVisitorShell.isClosed()){
				shieldVisitorShell = new ShieldVisitorShell(parent, visitorId, visitorIp, siteId, recId, hasRight, userName);
				shieldVisitorShell.setSize(640, 500);
			}else{
				shieldVisitorShell.reload(visitorId, visitorIp, siteId, recId, hasRight);
				shieldVisitorShell.toggleMinimized();
			}
			// Centering and open run on both paths, so a reused dialog is also re-centered.
			shieldVisitorShell.centerShellIfValid(shieldVisitorShell);
			shieldVisitorShell.open();
		} catch (Exception e) {
            // Failures are only logged; the caller gets no signal.
            PrintInfoUtil.print("打开屏蔽访客窗口出错", e);
		}
	}
	
	/**
	 * 保存屏蔽用户
	 */
	public void saveShieldVisitor(final CcShieldVisitorForm cSVForm, final boolean fromHd, final Long recId, final boolean isKickOut, final boolean blackall, final KsCommCommand callback){
		// With no open dialog the method returns before any job exists, so neither doCallback nor
		// doException is ever called.
		if(shieldVisitorShell == null || shieldVisitorShell.isClosed()){
			return;
		}
		shieldVisitorShell.setProgressVisible(true);
		Job job = new Job("saveShieldVisitor"){
			@SuppressWarnings("restriction")
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
                    PrintInfoUtil.readBeanProperties(cSVForm);

                    Map<String, Object> params = new HashMap<String, Object>();
                    // Form properties go in first, so curCsName and fromHd, put afterwards,
                    // override any form property with the same key.
                    params.putAll(new BeanMap(cSVForm));
                    params.put("curCsName", getCurrentCustomer().getBaseNickName());
                    params.put("fromHd", fromHd);
                    
                    KsMessage msg;
					// KS.isNewLongurl picks the endpoint: operate_shield_add through
					// requestLongJson, or cc_sv_add through requestCore. Both receive the same
					// parameter map.
					if (KS.isNewLongurl) {
						msg = (KsMessage)Httptools.requestLongJson("operate_shield_add", params, null);
					}else {
						msg = (KsMessage)Httptools.requestCore("cc_sv_add", params, null);
					}
					// Any code other than 8 becomes a ServerException. The local updates below
					// therefore run only after the server has accepted the block.
					if (msg.getCode() != 8) {
						throw new ServerException(msg.getCode());
					}
					shieldVisitorShell.setProgressVisible(false);
					//修改屏蔽成功
					final KSDialogList ksDialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();
					// Only the first matching branch runs: isKickOut, then blackall, then mask
					// style 4, then recId. For example, with isKickOut and blackall both true,
					// only the dialogs from that IP are closed.
					if(isKickOut){
						//通过ip屏蔽
						SocketCtrl.getInstance().closeDialogsByIp(cSVForm.getVisitorIp());
					}else if(blackall){
						// type is split on commas and each entry is blocked for the visitor's
						// area, so "a,b" gives two blockVisitorsByArea calls. A null type throws
						// here, and the catch reports it through doException.
						String[] types = cSVForm.getType().split(",");
						if (types != null) {
							for (String type: types) {
								SocketCtrl.getInstance().blockVisitorsByArea(type, cSVForm.getVisitorArea());
							}
						}
					}else if(cn.jalsavel.utils.NumberUtils.isEqualsInt(cSVForm.getMaskStyle(), 4)){
						//PC敏感词
                        StringBuilder syncMsg=new StringBuilder();
                        // The rule value is inserted unquoted after the key, so a rule of 3 yields
                        // {"shieldRule":3} followed by a space. The value must already be valid
                        // JSON.
                        syncMsg.append("{\"shieldRule\":").append(cSVForm.getShieldRule()).append("} ");
                        SocketCtrl.getInstance().sendShieldRule(syncMsg.toString());
                    }else if(recId!=null){
						ksDialogList.removeVisitorLocal(recId,true);
					}
					
					// This runs after whichever branch was taken, so a given recId is always
					// removed from recent contacts on success.
					KSRecentContact ksRecentContact = ksDialogList.getRecentContact();
					if(ksRecentContact != null && recId != null){
						ksRecentContact.removeVisitorById(recId);
					}
					
					// syncExec makes the job thread wait until the callback has finished on the UI
					// thread.
					Display.getDefault().syncExec(new Runnable(){
						@Override
						public void run() {
							callback.doCallback(null);
						}
					});
				} catch (Throwable e) {
                    PrintInfoUtil.print("屏蔽访客-保存", e);
					// The dialog may have been closed while the request ran, hence the check
					// before touching it.
					if(shieldVisitorShell != null && !shieldVisitorShell.isClosed()){
						shieldVisitorShell.setProgressVisible(false);
					}
					Display.getDefault().syncExec(new Runnable(){
						@Override
						public void run() {
							callback.doException(e);
						}
					});
				}finally{
					// The progress indicator is hidden on both success and failure. The open-check
					// guards against a dialog closed during the job.
					if(shieldVisitorShell != null && !shieldVisitorShell.isClosed()){
						shieldVisitorShell.setProgressVisible(false);
					}
				}
				// The job always reports OK to the Eclipse job framework; failures travel only
				// through the callback.
				return Status.OK_STATUS;
			}
		};
		// The dialog is checked again just before scheduling. If it is closed by then, nothing
		// runs and no callback fires.
		if(shieldVisitorShell != null && !shieldVisitorShell.isClosed()){
			job.schedule();
		}
	}
	
	/**
	 * 打开“反屏蔽管理”窗口
	 */
	public void openTextunmaskWindow() {
		try {
			// The window is built and loaded only when none is open. The load runs as a job, and
			// its rows reach the table later through asyncExec.
			if(textunmaskShell == null || textunmaskShell.isClosed()){
				textunmaskShell = new TextunmaskShell(MainCtrl.getInstance().getMainShell(), this);
				loadShieldVisitors();
				textunmaskShell.setSize(1000, 740);
				textunmaskShell.centerShellIfValid(textunmaskShell);
				textunmaskShell.open();
			}else{
				// An already open window is only toggled, not reloaded.
				textunmaskShell.toggleMinimized();
			}
		} catch (Exception e) {
            PrintInfoUtil.print("打开屏蔽访客管理窗口出错!", e);
		}
	}
	
	/**
	 * 加载屏蔽用户
	 */
	public void loadShieldVisitors(){
		// Does nothing while the management window is closed. This also covers the reloads that
		// the delete jobs post after the window is gone.
		if(textunmaskShell == null || textunmaskShell.isClosed()){
			return;
		}
		// The query form is built before the job starts, so the query uses the filter as it stood
		// at call time.
		final CcShieldVisitorAdvQuerForm form = textunmaskShell.buildQueryForm();
		Job job = new Job("query"){
			@SuppressWarnings("restriction")
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage msg = (KsMessage)Httptools.requestCore("cc_sv_query", form.getMap());
					if(msg.getCode()==8){
						// The window may close while the request runs; in that case the page is
						// dropped.
						if(textunmaskShell != null && !textunmaskShell.isClosed()){
							QueryResult page = (QueryResult)msg.getBean();
							final List list = page.getResultlist();
							final Integer curPage = page.getCurPage();
							final Integer curPageSize = page.getPageSize();
							final Integer totalPage = page.getTotalPage();
							final Integer totalrecord = page.getTotalrecord();
							PrintInfoUtil.print("-------curPage: "+curPage+"  curPageSize: "+curPageSize+" : "+totalrecord+" totalPage:"+totalPage);
							// asyncExec lets the job finish without waiting. totalPage is only
							// logged; fillTable gets the rows, page number, page size and total
							// record count.
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run() {
									textunmaskShell.fillTable(list, curPage, curPageSize, totalrecord);
								}
							});
						}
					}else{
						throw new ServerException(msg.getCode());
					}
				} catch (Throwable e) {
                    PrintInfoUtil.print("初始化管理界面数据出错", e);
					KSPromptDialog.showException(textunmaskShell.getShell(), e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 打开高级查询窗口
	 */
	public void openAdvancedQueryWindow() {
		try {
			// The query window is reused until disposed and keeps the form it was created with. A
			// new one copies the management window's current filter, which requires the management
			// window to have been opened already; otherwise the exception is only logged.
			if(textunmaskQuery == null || textunmaskQuery.isFrameDisposed()){
				textunmaskQuery = new TextunmaskQuery(MainCtrl.getInstance().getMainShell(), this, textunmaskShell.buildQueryForm());
			}
			textunmaskQuery.open();
		} catch (Exception e){
            PrintInfoUtil.print("打开屏蔽访客高级查询窗口出错!", e);
		}
	}
	
	/**
	 * 删除选中记录
	 */
	public void deleteShieldVisitors(final String ids){
		// Null or empty ids send nothing.
		if (KSUtil.isEmpty(ids)) return;
		
		Job job = new Job("disShieldVisitor"){
			@SuppressWarnings("restriction")
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {					      
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ids", ids.toString());
					KsMessage msg = (KsMessage)Httptools.requestCore("cc_sv_delete", params);
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}
				} catch (Throwable e) {
                    PrintInfoUtil.print("解除屏蔽出错", e);
					if(textunmaskShell != null && !textunmaskShell.isClosed()){
						KSPromptDialog.showException(textunmaskShell.getShell(), e);
					}
				}finally{
					// The reload is posted from finally, so the list is refreshed after both
					// successful and failed deletes.
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							loadShieldVisitors();
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		// The delete is scheduled only while the management window is open.
		if(textunmaskShell != null && !textunmaskShell.isClosed()){
			job.schedule();
		}
	}
	
	/**
	 * 删除屏蔽管理所有过期记录
	 */
	public void deleteExpiredRecords(){
		Job job = new Job("delExpire"){
			@SuppressWarnings("restriction")
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {					      
					KsMessage msg = (KsMessage)Httptools.requestCore("cc_sv_delete_expire");
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}
					
					// The server's bean is read as the number of removed records. Null or 0 shows
					// the no-record prompt; a count of 3 is passed as "3" into the count message.
					Integer count = NumberUtils.object2Integer(msg.getBean());
					if(count==null || count==0){
						KSPromptDialog.showPromptDefault(textunmaskShell.getShell(), Messages.bar_norecord);
					}else{
						KSPromptDialog.showPromptDefault(textunmaskShell.getShell(), KSUtil.getPromptingString(Messages.shield_delexipre_count,count+""));
					}

					// The list reloads only if the window is still open after the request.
					if(textunmaskShell != null && !textunmaskShell.isClosed()){
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								loadShieldVisitors();
							}
						});
					}
				} catch (Throwable e) {
                    PrintInfoUtil.print("解除屏蔽-删除所有过期记录", e);
					KSPromptDialog.showException(textunmaskShell.getShell(), e);
				}
				return Status.OK_STATUS;
			}
		};
		if(textunmaskShell != null && !textunmaskShell.isClosed()){
			job.schedule();
		}
	}
	
	/**
	 * 查询访客信息
	 * @param visitorId
	 * @param recId
	 * @param cSVAdvForm
	 * @param callback
	 */
	public void queryVisitorInfo(final String visitorId, final Long recId, final CcShieldVisitorAdvQuerForm cSVAdvForm, final KsCommCommand callback){
		// Visitor details are resolved in three tiers: the in-memory online record, then local
		// history from dbService, then a server request. The first tier that yields a non-empty
		// visitorId is returned.
		Job job = new Job("queryInfo"){
			@SuppressWarnings("restriction")
			@Override
			protected IStatus run(IProgressMonitor monitor){
				try{
					OcHdVisitorInfoForm visitorInfo = new OcHdVisitorInfoForm();
					// May return null; visitorInfo then stays an empty form, and the history
					// lookup below takes over.
					TdVisitorInfoForm visitorInfoForm = memoryService.getVisitorInfoOrCreate(recId, false);
					if(visitorInfoForm != null){//访客在线情况下的处理方法
						BeanUtils.copyProperties(visitorInfo, visitorInfoForm);
						// Missing times fall back in a chain on the copy, not on the online
						// visitor. Entry time falls back to now, the previous visit to entry time,
						// and the first visit to the previous visit, so all three are equal when
						// none was set.
						if(visitorInfo.getCurEnterTime() == null){
							visitorInfo.setCurEnterTime(new Date());
						}
						if(visitorInfo.getPreVisitTime() == null){
							visitorInfo.setPreVisitTime(visitorInfo.getCurEnterTime());
						}
						if(visitorInfo.getFirstVisitTime() == null){
							visitorInfo.setFirstVisitTime(visitorInfo.getPreVisitTime());
						}
						if(visitorInfo.getLeaveTime() == null){
							visitorInfo.setLeaveTime(new Date());
						}
					}
					
					// An empty visitorId here means the online tier found nothing usable.
					if(StringUtils.isEmpty(visitorInfo.getVisitorId())){
						OcHdVisitorInfoForm ocHdVisitorInfoForm = dbService.getVisitorHistory(recId);
						if(ocHdVisitorInfoForm != null){
							// History uses the same fallback chain but gives no default to entry
							// time. Leave, convert and dialog start and end times default to now.
							// The defaults are applied to the history form before it is copied.
							if(ocHdVisitorInfoForm.getPreVisitTime() == null){
								ocHdVisitorInfoForm.setPreVisitTime(ocHdVisitorInfoForm.getCurEnterTime());
							}
							if(ocHdVisitorInfoForm.getFirstVisitTime() == null){
								ocHdVisitorInfoForm.setFirstVisitTime(ocHdVisitorInfoForm.getPreVisitTime());
							}
							if(ocHdVisitorInfoForm.getLeaveTime() == null){
								ocHdVisitorInfoForm.setLeaveTime(new Date());
							}
							if(ocHdVisitorInfoForm.getConvertTime() == null){
								ocHdVisitorInfoForm.setConvertTime(new Date());
							}
							if(ocHdVisitorInfoForm.getDiaStartTime() == null){
								ocHdVisitorInfoForm.setDiaStartTime(new Date());
							}
							if(ocHdVisitorInfoForm.getDiaEndTime() == null){
								ocHdVisitorInfoForm.setDiaEndTime(new Date());
							}							
							BeanUtils.copyProperties(visitorInfo, ocHdVisitorInfoForm);
						}
					}
					
					PrintInfoUtil.print("------------------visitorInfo:"+visitorInfo);
					// The server is asked only when no visitorId was found and recId is non-null.
					// With a null recId the empty form itself is delivered to the callback.
					if(StringUtils.isEmpty(visitorInfo.getVisitorId()) && recId != null){
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("recId", recId);
						// curTime is the known entry time, or the current time when none is known.
						params.put("curTime", visitorInfo.getCurEnterTime()!=null?visitorInfo.getCurEnterTime():new Date());
						KsMessage msg;
						// KS.isHttpResJson picks the endpoint: his_visitorInfo_load parsed as JSON
						// into OcHdVisitorInfoForm, or cc_sv_query_visitorInfo.
						if (KS.isHttpResJson) {
							msg = (KsMessage)Httptools.requestCoreJson("his_visitorInfo_load", params, OcHdVisitorInfoForm.class);
                        }else {
                        	msg = (KsMessage)Httptools.requestCore("cc_sv_query_visitorInfo", params);
                        }
                        if (msg.getCode() != 8) {
                            throw new ServerException(msg.getCode());
                        }
                        // A null result or one with an empty visitorId delivers null to the
                        // callback, so the caller can tell that nothing was found.
                        OcHdVisitorInfoForm hisVisitor  = (OcHdVisitorInfoForm)msg.getBean();
                        if (null != hisVisitor) {
							if (KSUtil.isEmpty(hisVisitor.getVisitorId())){
								callbackVisitorInfo((KsCommCommand)callback, (OcHdVisitorInfoForm)null);
							}else {
								callbackVisitorInfo(callback, hisVisitor);
							}
                        }else {
                    	    callbackVisitorInfo((KsCommCommand)callback, (OcHdVisitorInfoForm)null);
						}
					}else{
						callbackVisitorInfo(callback, visitorInfo);
					}
				}catch(final Throwable e){
					PrintInfoUtil.print("查询访客信息", e);
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * Posts the result to the UI thread without blocking, so the job ends before the callback
	 * runs.
	 */
	@SuppressWarnings("restriction")
	private void callbackVisitorInfo(final KsCommCommand callback, final OcHdVisitorInfoForm visitorInfo){
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				callback.doCallback(visitorInfo);
				
			}
		});
	}
}
