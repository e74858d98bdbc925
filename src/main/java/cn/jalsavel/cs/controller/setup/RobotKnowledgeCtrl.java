/*
 * Drives the robot knowledge-base windows: the main list window, the add/edit dialog, the category
 * editor and the category manager. Every server call runs inside an Eclipse Job so the UI thread
 * is not blocked. Each call sends a named request through Httptools and treats only a reply code
 * of 8 as success; any other code becomes a ServerException, which the job's catch block logs and
 * shows in an error dialog. Results reach widgets through Display.asyncExec, and each update first
 * checks that the target window is still open, because a window may close while a request is
 * pending. After a save or delete, the local knowStore or knowTypeStore is updated and the robot
 * controller obtained from MainCtrl is asked to sync.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.maintool.robot.RobotKnowAdd;
import cn.jalsavel.cs.maintool.RobotKnowShell;
import cn.jalsavel.cs.maintool.robot.RobotKnowSort;
import cn.jalsavel.cs.maintool.robot.RobotKnowSortEdit;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds at most one instance of each window, and the open methods reuse them; knowStore and
 * knowTypeStore are local caches that this class keeps in step with the server after each change.
 */
public class RobotKnowledgeCtrl extends BaseCtrl{
	
	//知识库主界面
	public RobotKnowShell knowShell;
	//添加知识库界面
	public RobotKnowAdd addShell;
	//分类编辑窗口
	public RobotKnowSortEdit sortEditShell;
	//分类管理窗口
	public RobotKnowSort sortShell;
	
	//构造函数
	public RobotKnowledgeCtrl(){
		
	}
	
	/**
	 * Registers the same main window with the robot controller, so both controllers work on one
	 * RobotKnowShell instance.
	 */
	public RobotKnowledgeCtrl(RobotKnowShell robotKnowShell){
		this.knowShell = robotKnowShell;
		MainCtrl.getInstance().getRobotCtrl().setRobotKnowShell(this.knowShell);
	}
	
	/**
	 * 加载知识库首页数据
	 */
	public void loadKnowledgeData() {
		// Nothing is loaded when there is no main window or it has been disposed; the loading
		// indicator is then never switched on.
		if(this.knowShell == null || this.knowShell.isShellDisposed()){
			return;
		}
		
		//显示加载进度条
		this.knowShell.setLoading(true);
		
		// The request runs on a background job; the reply bean is read as the full list of
		// knowledge categories.
		Job job = new Job("robotInitData") {
			protected IStatus run(final IProgressMonitor monitor) {
				
				try{
					//从后台服务 初始化数据信息
					final KsMessage message = (KsMessage) Httptools.request("cc_not_load");
					
					if(message.getCode() == 8) {
						knowShell.setLoading(false);
						final List<CcRobotKnowTypeForm> list = (List<CcRobotKnowTypeForm>) message.getBean();
						
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								try{
									// The window is checked again inside the UI runnable, because
									// it can be disposed between scheduling and execution.
									if(RobotKnowledgeCtrl.this.knowShell != null && !RobotKnowledgeCtrl.this.knowShell.isShellDisposed()){
										RobotKnowledgeCtrl.this.knowShell.setTypeList(list);
									}
								}catch(Exception e){
									PrintInfoUtil.logError("知识库管理-初始化表数据", e);
								}
							}
						});
					} else{
						throw new ServerException(message.getCode());
					}
				}catch (Throwable e) {
					knowShell.setLoading(false);
					
					KSPromptDialog.openError(knowShell.getDialogShell(), e);
					PrintInfoUtil.logError("初始化知识库", e);
				}
				return Status.OK_STATUS;
			}
		};
		
		job.schedule();
	}

	/**
	 * 查询知识库
	 */
	public void queryKnowledge() {
		if(this.knowShell == null || this.knowShell.isShellDisposed()){
			return;
		}
		
		//显示加载进度条
		this.knowShell.setLoading(true);
		
		Job job = new Job("query") {
			protected IStatus run(final IProgressMonitor monitor) {
				// The anonymous Runnable is invoked directly with run(), so its body executes on
				// the job thread, not on the UI thread.
				new Runnable() {
					@Override
					public void run() {
						try{
							final List<Map<String, Object>> paramsHolder = new ArrayList<Map<String, Object>>();
							// syncExec blocks until the UI thread has read the query form, because
							// SWT widgets may only be read there; the one-element list carries the
							// result out of the inner class.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									paramsHolder.add(knowShell.getQueryParams());
								}
							});
							Map<String, Object> params = paramsHolder.get(0);
							// When the form gives no site, the query is limited to the logged-in
							// user's company id.
							if(params.get("compSiteId") == null){
								params.put("compSiteId", getLoginUser().getCompId());
							}
							final KsMessage message = (KsMessage) Httptools.requestWithParams("cc_no_query", params);
							if(message.getCode() == 8) {
								if(knowShell != null && !knowShell.isShellDisposed()){
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											try{
												// The reply bean is a QueryResult holding one page
												// plus paging totals; for example curPage 2,
												// pageSize 20 and totalRecord 45 are passed
												// unchanged to setPageData together with that page's
												// rows.
												QueryResult $queryResult = (QueryResult)message.getBean();
												
												List<CcRobotKnowForm> robotKnowList = (List<CcRobotKnowForm>)$queryResult.getResultlist();
												Integer curPage = $queryResult.getCurPage();
												Integer pageSize = $queryResult.getPageSize();
												Integer totalPage = $queryResult.getTotalPage();
												Integer totalRecord = $queryResult.getTotalrecord();
												
												PrintInfoUtil.logInfo("知识库查询结果 robotKnowList:" + robotKnowList.size() + "  totalRecord:" + totalRecord + "  curPage:" + curPage + "  curPageSize:" + pageSize + "  totalPage:" + totalPage);
												if(RobotKnowledgeCtrl.this.knowShell != null && !RobotKnowledgeCtrl.this.knowShell.isShellDisposed()){ 
													RobotKnowledgeCtrl.this.knowShell.setPageData(curPage, pageSize, totalRecord, robotKnowList);
												}
											}catch(Exception e){
												PrintInfoUtil.logError("知识库管理-初始化表数据", e);
											}
										}
									});
									// The indicator is switched off right after the table update
									// is queued, so it can disappear before the table has been
									// refilled.
									knowShell.setLoading(false);
								}
							} else{
								throw new ServerException(message.getCode());
							}
						}catch (Throwable e) {
							knowShell.setLoading(false);
							
							KSPromptDialog.openError(knowShell.getDialogShell(), e);
							PrintInfoUtil.logError("知识库 --查询数据 ", e);
						}
					}
				}.run();
				
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public void openAddDialog(Shell shell, Integer style,
							  CcRobotKnowForm CcRobotKnowForm,
							  List<CcRobotKnowTypeForm> typeList){
		// A new dialog is built only when none exists or the last one was closed; an open dialog
		// is simply brought up again, and the form and type list passed here are not applied to
		// it.
		if(addShell == null || addShell.isClose()){
			addShell = new RobotKnowAdd(shell, style, CcRobotKnowForm, typeList, this);
		}
		addShell.open();
	}

	/**
	 * 保存知识库
	 * @param form
	 */
	@SuppressWarnings("rawtypes")
	public void saveKnowledge(final CcRobotKnowForm form) {
		
		// The id is read before the job starts: null selects the add request and any value selects
		// the update request.
		Integer oldId = form.getId();
		
		Job job = new Job("saveKnowWord") {
			
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					List<Integer> cidList = new ArrayList<Integer>();
					
					if(form.getCompSiteId() == null){
						form.setCompSiteId(getLoginUser().getCompId());
					}
					
					KsMessage message = null;
					// BeanMap exposes the form's bean properties as the request parameters, so
					// every property of the form is sent.
					BeanMap params = new BeanMap(form);
					
					if(oldId == null) {
						PrintInfoUtil.logInfo("添加知识库 parms:" + params);
						message = (KsMessage) Httptools.requestWithParams("cc_no_add", params);
					} else{
						PrintInfoUtil.logInfo("修改知识库 parms:" + params);
						message = (KsMessage) Httptools.requestWithParams("cc_no_update", params);
					}
					
					if(message.getCode() == 8) {
						// Schedules a separate query job to refresh the main table; it runs
						// independently of the rest of this job.
						queryKnowledge();
						if(oldId == null) {
							// For an add, the reply bean is the id the server assigned; it is
							// written into the form before the form goes into knowStore.
							Integer id = (Integer)message.getBean();
							form.setId(id);
							
							RobotKnowledgeCtrl.this.knowStore.addKnow(form);
							
							cidList.add(id);
						} else{
							RobotKnowledgeCtrl.this.knowStore.updateKnow(form);
							
							cidList.add(form.getId());
						}
						
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								try{
									if(RobotKnowledgeCtrl.this.addShell != null && !RobotKnowledgeCtrl.this.addShell.isClose()){
										RobotKnowledgeCtrl.this.addShell.close();
									}
								}catch(Exception e){
									PrintInfoUtil.logError("知识库管理-关闭知识库编辑界面", e);
								}
							}
						});
						knowShell.setLoading(false);
						// The robot controller is told to sync only the single id that was just
						// added or updated.
						MainCtrl.getInstance().getRobotCtrl().syncKnowledge(cidList);
					} else{
						throw new ServerException(message.getCode());
					}
				}catch (Throwable e) {
					PrintInfoUtil.logError("知识库管理-保存知识库", e);
					if(knowShell != null && !knowShell.isShellDisposed()){
						knowShell.setLoading(false);
						KSPromptDialog.openError(addShell.getShellKs(), e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		
		// The save is scheduled only while the add dialog is open; otherwise the call does nothing
		// and no error is shown.
		if(addShell != null && !addShell.isClose()){
			job.schedule();
		}
	}

	@SuppressWarnings("rawtypes")
	public void deleteKnowledge(final String ids, final List<Integer> cidList, final KsCommCommand ksCommCommand) {
		Job job = new Job("doDel") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ids", ids);
					
					KsMessage message = (KsMessage) Httptools.requestWithParams("cc_no_delete", params);
					if(message.getCode() == 8) {
						// 同步删除本地知识库
						try{
							// When the caller gives no id list or an empty one, ids is parsed as
							// one integer, so "15" becomes [15]; a failure in this local cleanup
							// is only logged and does not fail the delete.
							List<Integer> idList = cidList != null ? cidList : new ArrayList<Integer>();
							if(idList.size() < 1) {
								idList.add(Integer.valueOf(ids));
							}
							RobotKnowledgeCtrl.this.knowStore.deleteKnows(idList);
							
							MainCtrl.getInstance().getRobotCtrl().syncKnowledge(idList);
						}catch (Throwable e) {
							PrintInfoUtil.logError("知识库管理-删除本地知识", e);
						}
						
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// A null argument tells the caller that the delete succeeded; the
								// error path below passes the Throwable instead and calls back
								// directly on the job thread.
								ksCommCommand.doCallback((Object) null);
							}
						});
					} else{
						throw new ServerException(message.getCode());
					}
				}catch (Throwable e) {
					PrintInfoUtil.logError("知识库管理-删除知识", e);
					ksCommCommand.doCallback(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public void openSortEditDialog(Shell shell, int style,
                                          CcRobotKnowTypeForm CcRobotKnowTypeForm){
		// Reuses an open category editor in the same way as the add dialog, ignoring the form
		// passed in when it is reused.
		if(sortEditShell == null || sortEditShell.isClose()){
			sortEditShell = new RobotKnowSortEdit(shell, style, CcRobotKnowTypeForm, this);
		}
		sortEditShell.open();
	}

	/**
	 * 保存 知识库分类
	 * @param from  1 知识库首页面板    2 知识库类别管理界面
	 * @param type
	 */
	@SuppressWarnings("rawtypes")
	public void saveKnowledgeType(final int from, final CcRobotKnowTypeForm type) {
		// Saving requires the category editor to be open, because its progress bar and close are
		// driven from here.
		if(sortEditShell == null || sortEditShell.isClose()){
			return;   
		}
		
		sortEditShell.setProgressBarVisible(true);
		
		Job job = new Job("saveKnowWordType") {
			
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				
				try{
					// A null category id means a new category; the company id is always
					// overwritten with the logged-in user's.
					Integer cid = type.getCategoryId();
					
					type.setCompId(getLoginUser().getCompId());
					
					KsMessage message = null;
					
					BeanMap params = new BeanMap(type);
					
					PrintInfoUtil.logInfo("保存知识库类别 from:" + from + "  cid:" + cid);
					
					// New categories use "cc_not_addo" when called from the main panel (from 1)
					// and "cc_not_add" otherwise; updates always use "cc_not_update", whatever the
					// value of from.
					if(cid == null) {
						if(from == 1){
							message = (KsMessage) Httptools.requestWithParams("cc_not_addo", params);
						}else{
							message = (KsMessage) Httptools.requestWithParams("cc_not_add", params);
						}
					} else{
						message = (KsMessage) Httptools.requestWithParams("cc_not_update", params);
					}
					
					if(message.getCode() == 8) {
						if(sortEditShell != null && !sortEditShell.isClose()){
							sortEditShell.setProgressBarVisible(false);
							
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									sortEditShell.close();
								}
							});
							
							// For a new category from the main panel, the reply bean is the new
							// id; the category is appended to the cached list, which is then
							// pushed to the add dialog's tree and the main window. From the
							// manager (2), the reply carries the whole list for applySortList. For
							// 3, no local data is updated.
							if(cid == null) {//如果是新建分类，则直接更新表数据
								if(from == 1){
									List<CcRobotKnowTypeForm> list = RobotKnowledgeCtrl.this.knowTypeStore.getKnowTypes();
									
									Integer typeId = (Integer)message.getBean();
									
									type.setCategoryId(typeId);
									list.add(type);
									
									RobotKnowledgeCtrl.this.knowTypeStore.setKnowTypes(list);
									
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											if(RobotKnowledgeCtrl.this.addShell != null && !RobotKnowledgeCtrl.this.addShell.isClose()){
												RobotKnowledgeCtrl.this.addShell.addNewType(type); //更新 知识库编辑面板 分类树结构
											}
											
											if(RobotKnowledgeCtrl.this.knowShell != null && !RobotKnowledgeCtrl.this.knowShell.isShellDisposed()){
												RobotKnowledgeCtrl.this.knowShell.setTypeList(list);
											}
										}
									});
								}else if(from == 2){
									applySortList(message);
								}else if(from == 3){
									
								}
							}else{ //修改知识库分类 回调服务
								if(from == 2){
									applySortList(message);
								}
							}
							
							// The robot controller syncs categories after every successful save,
							// for any value of from.
							MainCtrl.getInstance().getRobotCtrl().syncKnowledgeTypes(false);
						}
					} else{
						throw new ServerException(message.getCode());
					}
				}catch (Throwable e) {
					PrintInfoUtil.logError("知识库-保存类别", e);
					if(sortEditShell != null && !sortEditShell.isClose()){
						KSPromptDialog.openError(sortEditShell.getShellKs(), e);
					}
					sortEditShell.setProgressBarVisible(false);
				}
				return Status.OK_STATUS;
			}
		};
		
		if(sortEditShell != null && !sortEditShell.isClose()){
			job.schedule();
		}
	}

	public void openSortDialog(Shell shell){
		if(sortShell == null || sortShell.isClose()){
			sortShell = new RobotKnowSort(shell, this);
		}
		sortShell.open();
	}

	/**
	 * Throws ServerException on a non-8 reply. On success, the store and windows are updated only
	 * while the category manager is open; if it is closed, knowTypeStore is left unchanged.
	 */
	public void applySortList(final KsMessage message) throws Exception{
		if(message.getCode() == 8) {
			if(this.sortShell != null && !this.sortShell.isClose()){
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The reply bean must be the complete category list, since it replaces the
						// cached list and the lists in both windows.
						List<CcRobotKnowTypeForm> list = (List<CcRobotKnowTypeForm>)message.getBean();
						
						RobotKnowledgeCtrl.this.knowTypeStore.setKnowTypes(list);
						
						if(RobotKnowledgeCtrl.this.sortShell != null && !RobotKnowledgeCtrl.this.sortShell.isClose()){
							RobotKnowledgeCtrl.this.sortShell.setData(list);
							RobotKnowledgeCtrl.this.sortShell.setLastSelectedFocus();
						}
						if(RobotKnowledgeCtrl.this.knowShell != null && !RobotKnowledgeCtrl.this.knowShell.isShellDisposed()){
							RobotKnowledgeCtrl.this.knowShell.setTypeList(list);
						}
					}
				});
			}
		} else{
			throw new ServerException(message.getCode());
		}
	}

	/**
	 * 初始化类别数据
	 */ 
	public void initSortData() {
		if(sortShell == null || sortShell.isClose()){
			return;
		}
		
		sortShell.setProgressBarVisible(true); //显示进度条
		
		Job job = new Job("init") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					// Uses the same load request as loadKnowledgeData, but the reply is routed
					// through applySortList to the category manager.
					KsMessage message = (KsMessage) Httptools.request("cc_not_load");
					applySortList(message);
					
					sortShell.setProgressBarVisible(false);
				}catch (Throwable e) {
					PrintInfoUtil.logError("知识库类别初始化错误", e);
					if(sortShell != null && !sortShell.isClose()){
						sortShell.setProgressBarVisible(false);
						
						KSPromptDialog.openError(sortShell.getShellKs(), e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		if(sortShell != null && !sortShell.isClose()){
			job.schedule();
		}
	}

	@SuppressWarnings("rawtypes")
	public void deleteKnowledgeType(final String ids) {
		// A null or empty id string is ignored before any UI or server work starts.
		if(ids == null || ids.length() < 1) {
			return;
		}
		
		sortShell.setProgressBarVisible(true);
		
		Job job = new Job("delRKType") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ids", ids);
					
					KsMessage message = (KsMessage) Httptools.requestWithParams("cc_not_delete", params);
					
					// applySortList throws on a failed reply, so the table refresh and the sync
					// below run only after a successful delete.
					applySortList(message);
					// Refreshes the knowledge table through a separate query job after the
					// categories have changed.
					queryKnowledge();  //刷新知识库
					
					sortShell.setProgressBarVisible(false);
					
					MainCtrl.getInstance().getRobotCtrl().syncKnowledgeTypes(false);
				}catch (Throwable e) {
					sortShell.setProgressBarVisible(false);
					PrintInfoUtil.logError("知识库类别删除错误", e);
					if(sortShell != null && !sortShell.isClose()){
						sortShell.setProgressBarVisible(false);
						
						KSPromptDialog.openError(sortShell.getShellKs(), e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		
		if(sortShell != null && !sortShell.isClose()){
			job.schedule();
		}
		
	}
	
	public RobotKnowShell getKnowShell() {
		return knowShell;
	}
	
}
