/*
 * Backs the robot knowledge-base windows and the robot consultation-record screens. Each operation
 * sends a keyed request through Httptools inside an Eclipse Job and checks the returned KsMessage
 * code. It then hands the bean to SWT widgets through Display.asyncExec, or to a KsCommCommand
 * callback. The four window fields hold the open knowledge shell, add/edit dialog, category editor
 * and category browser; later jobs read them to toggle progress, close dialogs or refill tables.
 * Knowledge rows and a version number are mirrored in dbService and category options in
 * memoryService; consultation records can also be exported to HTML or Excel.
 */
package cn.jalsavel.cs.controller.maintool;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.excel.LeadInOrOut;
import cn.jalsavel.cs.excel.XmlDataVo;
import cn.jalsavel.cs.maintool.RobotKnowShell;
import cn.jalsavel.cs.maintool.robot.RobotExcel;
import cn.jalsavel.cs.maintool.robot.RobotKnowAdd;
import cn.jalsavel.cs.maintool.robot.RobotKnowSort;
import cn.jalsavel.cs.maintool.robot.RobotKnowSortEdit;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.from.CcRobotKnowResultFrom;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;
import cn.jalsavel.web.form.onlinecs.OcRobotForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.query.OcRobotQueryForm;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * dbService, memoryService and getCurrentCustomer() are used throughout but not declared here, so
 * they come from BaseCtrl.
 */
public class RobotKnowledgeCtrl extends BaseCtrl{

	/**自动回答规则窗口 */
	public RobotKnowShell robotKnowShell;
	
	/**
	 * Add/edit dialog; saveKnowWord schedules its job only while this is open and closes it after
	 * a save.
	 */
	public RobotKnowAdd robotKnowAdd;
	
	/**
	 * Category editor; saveKnowWordType does nothing unless this is open, and closes it after a
	 * save.
	 */
	public RobotKnowSortEdit robotKnowSortEdit;
	
	/**
	 * Category browser; refreshSortList fills it and only updates the cached categories while it
	 * is open.
	 */
	public RobotKnowSort robotKnowSort;

	
	/**
	 * Leaves robotKnowShell null, so loadRobotKnowData and queryRobotKnow return at once until the
	 * field is set.
	 */
	public RobotKnowledgeCtrl(){ }
	
	public RobotKnowledgeCtrl(RobotKnowShell robotKnowShell){
		this.robotKnowShell = robotKnowShell;
	}
	
	/**
	 * 初始化表数据
	 */
	public void loadRobotKnowData(){
		// Returns without work when there is no open shell, so the job never starts for a closed
		// window.
		if(robotKnowShell==null ||robotKnowShell.isClosed()) return;
		robotKnowShell.setProgressVisible(true);
		Job job = new Job("robotInitData") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// The request carries no parameters; the same key is used by initRobotKnowSort
					// and reDownloadRobotKnow to load categories.
					KsMessage msg =(KsMessage) Httptools.requestCore("cc_not_load");
					// Any code other than 8 becomes a ServerException, which the catch below turns
					// into a dialog on the shell and a log entry.
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}else{
						robotKnowShell.setProgressVisible(false);
						// The bean is taken as the category list and captured as final so the UI
						// runnable can use it.
						final List<CcRobotKnowTypeForm> robotKnowList = (List<CcRobotKnowTypeForm>)msg.getBean();
						// Widgets may only be touched on the display thread, and the shell may
						// close while the request runs, so it is checked again there.
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								try{
									if(robotKnowShell==null ||robotKnowShell.isClosed()) return;
									robotKnowShell.setTypeOptions(robotKnowList);
								}catch (Exception e) {
									PrintInfoUtil.print("知识库管理-初始化表数据",e);
								}
							}
						});
					}
				}catch(Throwable e){
					robotKnowShell.setProgressVisible(false);
					KSPromptDialog.showException(robotKnowShell.getShell(),e);
					PrintInfoUtil.print("初始化知识库",e);
				}
				// The job reports OK even after a failure; errors reach the user only through the
				// dialog and the log.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	} 
	
	/**
	 * 查询知识库
	 */
	public void queryRobotKnow(){
		if(robotKnowShell==null ||robotKnowShell.isClosed()) return;
		robotKnowShell.setProgressVisible(true);
		Job job = new Job("query") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// Only the query parameters are read on the display thread, because they come
				// from the shell. The request itself runs in this job.
				new Runnable(){
					@Override
					public void run() {
						try{
							// An anonymous class cannot assign a local, so the syncExec runnable
							// passes the parameter map out through this one-element list.
							final List<Map<String,Object>> holder = new ArrayList<Map<String,Object>>();
							// syncExec blocks this job until the display thread has built the map,
							// so holder.get(0) is always filled on the next line.
							Display.getDefault().syncExec(new Runnable(){
								@Override
								public void run() {
									holder.add(robotKnowShell.buildQueryParams());
								}
							});
							Map<String,Object> map = holder.get(0);
							// When the shell leaves the site unset, the current customer's base
							// company id is sent as compSiteId.
							if(map.get("compSiteId")==null){
								map.put("compSiteId", getCurrentCustomer().getBaseCompId());
							}
							KsMessage  msg =(KsMessage) Httptools.requestCore("cc_no_query",map);
							if(msg.getCode()!=8){
								throw new ServerException(msg.getCode());
							}else{
								// If the shell closed during the request, the result is dropped
								// and the progress indicator is left as it is.
								if(robotKnowShell==null ||robotKnowShell.isClosed())
									return ;
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										try{
											// The bean is read as a paged result; its page numbers
											// and total record count go to fillTable with the
											// rows.
											QueryResult<CcRobotKnowForm> qr =(QueryResult<CcRobotKnowForm>) msg.getBean();
											List<CcRobotKnowForm> robotKnowList = qr.getResultlist();
											Integer curPage = qr.getCurPage();
											Integer pageSize = qr.getPageSize();
											Integer totalPage = qr.getTotalPage();
											Integer totalrecord = qr.getTotalrecord();
											PrintInfoUtil.print("知识库查询结果 robotKnowList:"+robotKnowList.size()+"  totalRecord:"+totalrecord+"  curPage:"+curPage+"  curPageSize:"+pageSize+"  totalPage:"+totalPage);
											if(robotKnowShell==null ||robotKnowShell.isClosed())
												return;
											robotKnowShell.fillTable(curPage, pageSize, totalrecord, robotKnowList);
										}catch (Exception e) {
											PrintInfoUtil.print("知识库管理-初始化表数据",e);
										}
									}
								});
								// Progress is hidden right after the table update is posted, so it
								// may disappear before fillTable has run.
								robotKnowShell.setProgressVisible(false);
							}
						}catch (Throwable e) {
							robotKnowShell.setProgressVisible(false);
							KSPromptDialog.showException(robotKnowShell.getShell(),e);
							PrintInfoUtil.print("知识库 --查询数据 ",e);
						}
					}
				}.run();
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 添加/修改 窗口
	 * @param parentShell
	 */
	public void openAddRobotKnow(Shell parentShell,Integer addType,CcRobotKnowForm knowForm,List<CcRobotKnowTypeForm> typeOptions){
		// An open dialog is reused: with one already showing, the new addType, knowForm and
		// typeOptions are ignored and the existing dialog is opened again.
		if(robotKnowAdd==null|| robotKnowAdd.isFrameDisposed()){
			robotKnowAdd = new RobotKnowAdd(parentShell,addType,knowForm,typeOptions,RobotKnowledgeCtrl.this);
		}
		robotKnowAdd.open();
	}
	
	
	/**
	 * 保存知识库
	 */
	public void saveKnowWord(final CcRobotKnowForm knowForm){
		// Read before the job starts; a null id selects the add request and a non-null id the
		// update request.
		final Integer id = knowForm.getId();
		Job job = new Job("saveKnowWord") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					List<Integer> infoIdList = new ArrayList<Integer>();
					// Only fills compSiteId when the form has none, so a site chosen in the dialog
					// is kept.
					if(knowForm.getCompSiteId()==null){
						knowForm.setCompSiteId(getCurrentCustomer().getBaseCompId());
					}
					// BeanMap exposes the form's properties as the request parameter map, keyed by
					// property name.
					BeanMap beanMap = new BeanMap(knowForm);
					KsMessage msg = null;
					if(id == null){//添加
						PrintInfoUtil.print("添加知识库 parms:"+beanMap);
						msg = (KsMessage) Httptools.requestCore("cc_no_add",beanMap);					
					}else{//修改
						PrintInfoUtil.print("修改知识库 parms:"+beanMap);
						msg = (KsMessage) Httptools.requestCore("cc_no_update",beanMap);
					}
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}else{
						// Schedules a separate job that reloads the shell table; it does not wait
						// for that job.
						queryRobotKnow();
						// The local mirror follows the server: a new row takes the id returned in
						// the bean, an edited row is updated under its own id.
						if(id == null){
							// 添加到本地
							Integer newId = NumberUtils.object2Integer(msg.getBean());
							// The server id is set on the form before the local insert so that the
							// local row and the server row share one id.
							knowForm.setId(newId);
							dbService.addRobotKnow(knowForm);
							infoIdList.add(newId);
						}else{//修改知识库 
							dbService.updateRobotKnow(knowForm);
							infoIdList.add(knowForm.getId());
						}
						// Closing the dialog is posted to the display thread because this code
						// runs in the job.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								try {
									if(robotKnowAdd!= null&& !robotKnowAdd.isFrameDisposed()){
										robotKnowAdd.close();
									}
								} catch (Exception e) {
									PrintInfoUtil.print("知识库管理-关闭知识库编辑界面",e);
								}
							}
						});
						robotKnowShell.setProgressVisible(false);
					}
				}catch(Throwable e){
					PrintInfoUtil.print("知识库管理-保存知识库",e);
					// On failure both progress indicators are cleared, and the error dialog is
					// shown on the add dialog only while it is still open.
					if(robotKnowShell!= null&& !robotKnowShell.isClosed()){
						robotKnowShell.setProgressVisible(false);
					}
					if(robotKnowAdd !=null&&!robotKnowAdd.isFrameDisposed()){
						robotKnowAdd.setProgressVisible(false);
						KSPromptDialog.showException(robotKnowAdd.getFrameShell(),e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		// With no open add dialog the job is never scheduled and nothing is saved.
		if(robotKnowAdd !=null&&!robotKnowAdd.isFrameDisposed()){
			job.schedule();
		}
	}
	
	/**
	 * 删除知识库
	 */
	public void deleteKnowWords(final String ids ,final List<Integer> infoIdList,final KsCommCommand callback){
		Job job = new Job("doDel") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					// The ids string is sent to the server unchanged.
					params.put("ids", ids);
					KsMessage msg = (KsMessage) Httptools.requestCore("cc_no_delete",params);
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}else{
						try{
							// Local rows to delete come from infoIdList; when it is null or empty,
							// ids is parsed as one integer, e.g. "42" gives [42]. A comma list
							// like "3,4" makes Integer.valueOf throw, and the inner catch skips
							// only the local delete. An empty list passed by the caller receives
							// the parsed id itself.
							List<Integer> idList = infoIdList==null ? new ArrayList<Integer>() : infoIdList;
							if(idList.size()<1){
								idList.add(Integer.valueOf(ids));
							}
							dbService.deleteRobotKnows(idList);
						}catch(Throwable e){
							PrintInfoUtil.print("知识库管理-删除本地知识",e);
						}
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								callback.doCallback(null);
							}
						});
					}
				}catch(Throwable e){
					PrintInfoUtil.print("知识库管理-删除知识",e);
					// Unlike the success path, the error callback runs on the job thread, not
					// through asyncExec.
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 知识类别编辑窗口 
	 */
	public void openSortEdit(Shell parentShell, int mode,CcRobotKnowTypeForm form){
		// Same reuse rule as the add dialog: an open editor keeps its first mode and form.
		if(robotKnowSortEdit==null || robotKnowSortEdit.isFrameDisposed()){
			robotKnowSortEdit = new RobotKnowSortEdit(parentShell,mode,form,RobotKnowledgeCtrl.this);
		}
		robotKnowSortEdit.open();
	}
	
	/**
	 * 添加知识库类别（添加知识类别浏览窗口和知识添加窗口两种）
	 * @参数 from 1-从知识添加窗口过来，2-从知识类别窗口过来，3-从类别添加窗口过来
	 */
	public void saveKnowWordType(final int from,final CcRobotKnowTypeForm knowTypeForm){
		// Callers must open the editor first; without it the save is silently skipped.
		if(robotKnowSortEdit==null || robotKnowSortEdit.isFrameDisposed()){
			return;
		}
		robotKnowSortEdit.setProgressVisible(true);
		Job job = new Job("saveKnowWordType") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// A null categoryId means a new category; any other value means an edit.
					Integer cid = knowTypeForm.getCategoryId();
					// The company id is always overwritten with the current customer's base
					// company id, unlike saveKnowWord which only fills an empty site.
					knowTypeForm.setCompId(getCurrentCustomer().getBaseCompId());
					BeanMap beanMap = new BeanMap(knowTypeForm);
					
					KsMessage msg = null;
					PrintInfoUtil.print("保存知识库类别 from:"+from+"  cid:"+cid);
					// Adding from the knowledge dialog (from 1) uses "cc_not_addo", adding from
					// anywhere else uses "cc_not_add", and every edit uses "cc_not_update".
					if(cid==null){
						//添加
						if(from==1){
							msg = (KsMessage) Httptools.requestCore("cc_not_addo",beanMap);
						}else{
							msg = (KsMessage) Httptools.requestCore("cc_not_add",beanMap);
						}
					}else{
						//修改
						msg = (KsMessage) Httptools.requestCore("cc_not_update",beanMap);
					}
					
					if(msg.getCode()==8){
						// If the editor closed during the request, the job ends here and no list,
						// cache or dialog is updated.
						if(robotKnowSortEdit==null || robotKnowSortEdit.isFrameDisposed()){
							return Status.OK_STATUS;
						}
						robotKnowSortEdit.setProgressVisible(false);
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								robotKnowSortEdit.close();
							}
						});
						
						// The follow-up depends on from: adds from 1 or 2 refresh lists, an edit
						// refreshes only when from is 2, and other cases just close the editor.
						if(cid==null){
							//添加
							if(from==1){
								// For a category added from the knowledge dialog, the bean is the
								// new id, e.g. 17 becomes categoryId 17. The form is then appended
								// to the cached options and pushed to both the add dialog and the
								// shell.
								List<CcRobotKnowTypeForm> typeOptions = memoryService.getRobotKnowTypes();
								Integer tid = NumberUtils.object2Integer(msg.getBean());
								knowTypeForm.setCategoryId(tid);
								typeOptions.add(knowTypeForm);
								memoryService.setRobotKnowTypes(typeOptions);
								
								//给类别下拉框选项赋值，并把新添加的类别选中
								Display.getDefault().asyncExec(new Runnable(){
									@Override
									public void run() {
										robotKnowAdd.addTypeItem(knowTypeForm);
										if(robotKnowShell==null ||robotKnowShell.isClosed()) return;
										robotKnowShell.setTypeOptions(typeOptions);
									}
								});
							}else if(from==2){//从类别管理窗口过来（添加类别）
								// Here the response bean is passed to refreshSortList, which
								// treats it as the full category list.
								refreshSortList(msg);
							}else if(from==3){
							
							}
						}else{//修改窗口
							if(from==2){
								//从类别管理窗口过来
								refreshSortList(msg);
							}
						}
					}else{
						throw new ServerException(msg.getCode());
					}
				}catch(Throwable e){
					// Errors show a dialog on the editor when it is still open and are always
					// logged.
					PrintInfoUtil.print("知识库-保存类别",e);
					if(robotKnowSortEdit !=null&&!robotKnowSortEdit.isFrameDisposed()){
						KSPromptDialog.showException(robotKnowSortEdit.getFrameShell(),e);
					}
					robotKnowSortEdit.setProgressVisible(false);
				}
				return Status.OK_STATUS;
			}
		};
		if(robotKnowSortEdit !=null&&!robotKnowSortEdit.isFrameDisposed()){
			job.schedule();
		}
	}
	
	/**
	 * 知识库类别管理 浏览窗口
	 */
	public void openRobotKnowSort(Shell parentShell){
		// Reuses the category browser until it is disposed.
		if(robotKnowSort==null || robotKnowSort.isFrameDisposed()){
			robotKnowSort = new RobotKnowSort(parentShell,RobotKnowledgeCtrl.this);
		}
		robotKnowSort.open();
	}
	
	/**
	 * 刷新知识库类别
	 */
	public void refreshSortList(final KsMessage msg)throws Exception{
		// Callers pass raw responses, so the code is checked here; the ServerException goes up to
		// the caller's catch.
		if(msg.getCode()!=8){
			throw new ServerException(msg.getCode());
		}
		// With the browser closed, nothing changes, including the cached categories in
		// memoryService.
		if(robotKnowSort==null || robotKnowSort.isFrameDisposed()) return;
		
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				// The bean must be the full category list; it replaces the cache, refills the
				// browser and reselects a category, then updates the shell options.
				List<CcRobotKnowTypeForm> typeOptions =(List<CcRobotKnowTypeForm>) msg.getBean();
				memoryService.setRobotKnowTypes(typeOptions);
				if(robotKnowSort!=null && !robotKnowSort.isFrameDisposed()){
					robotKnowSort.fillTable(typeOptions);
					robotKnowSort.selectCategoryItem();
				}
				if(robotKnowShell==null || robotKnowShell.isClosed()) return;
				robotKnowShell.setTypeOptions(typeOptions);
			}
		});
	
	}
	
	/**
	 * 知识库类别初始化
	 */
	public void initRobotKnowSort(){
		// Only runs for an open browser, since its progress indicator and table are the targets.
		if(robotKnowSort ==null || robotKnowSort.isFrameDisposed()){
			return;
		}
		robotKnowSort.setProgressVisible(true);
		Job job = new Job("init") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// The response code is checked inside refreshSortList, not here.
					KsMessage msg  =(KsMessage)Httptools.requestCore("cc_not_load");
					refreshSortList(msg);
					// Progress is hidden as soon as the table refill is posted, before it runs on
					// the display thread.
					robotKnowSort.setProgressVisible(false);
				}catch(Throwable e){
					PrintInfoUtil.print("知识库类别初始化错误",e);
					if(robotKnowSort !=null && !robotKnowSort.isFrameDisposed()){
						robotKnowSort.setProgressVisible(false);
						KSPromptDialog.showException(robotKnowSort.getFrameShell(),e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		if(robotKnowSort !=null && !robotKnowSort.isFrameDisposed()){
			job.schedule();
		}
	}
	
	
	/**
	 * 删除知识库类别
	 */
	public void deleteRobotKnowType(final String ids){
		// A null or empty ids string returns before any progress is shown or request sent.
		if(ids==null || ids.length()<1) return;
		robotKnowSort.setProgressVisible(true);
		Job job = new Job("delRKType") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ids", ids);
					KsMessage msg = (KsMessage) Httptools.requestCore("cc_not_delete",params);
					// The delete response's bean is taken as the new category list, then
					// queryRobotKnow reloads the knowledge table in its own job.
					refreshSortList(msg);
					queryRobotKnow();
					robotKnowSort.setProgressVisible(false);
				}catch(Throwable e){
					robotKnowSort.setProgressVisible(false);
					PrintInfoUtil.print("知识库类别删除错误",e);
					if(robotKnowSort !=null && !robotKnowSort.isFrameDisposed()){
						robotKnowSort.setProgressVisible(false);
						KSPromptDialog.showException(robotKnowSort.getFrameShell(),e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		// The job is scheduled only while the browser is open.
		if(robotKnowSort !=null && !robotKnowSort.isFrameDisposed()){
			job.schedule();
		}
	}
	
	/**
	 * 导入模式窗口
	 */
	private RobotExcel robotExcel;
	public void openRobotExcel(Shell parentShell,int showMode){
		// Defaults used when the knowledge shell is closed: an empty language id and no site.
		String languageId = "";
		Integer siteId = null;
		if(robotKnowShell!=null && !robotKnowShell.isClosed()){
			languageId = robotKnowShell.getSelectedLanguage();
			siteId = robotKnowShell.getSelectedSiteId();
		}
		
		// An already open import window is only toggled; the new showMode, site and language are
		// not applied.
		if(robotExcel!=null && !robotExcel.isClosed()){
			robotExcel.toggleMinimized();
		}else{
			// A new window has its mode, site and language set before it is centred and opened.
			robotExcel = new RobotExcel(parentShell,this);
			robotExcel.selectMode(showMode,siteId,languageId,"");
			robotExcel.centerShellIfValid(robotExcel);
			robotExcel.open();
		}
	}
	
	/**
	 * 导入知识库
	 */
	@SuppressWarnings("unchecked")
	public void runExcelRobotKnow(final String url, final Map<String, Object> params, final KsCommCommand callback){
		// The caller supplies the request key and parameters; the bean is passed to the callback
		// unchanged.
		Job job = new Job("excelRobotKnow") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					KsMessage msg = (KsMessage) Httptools.requestCore(url,params);
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}
					final Object obj = msg.getBean();
					// Both success and error callbacks are posted to the display thread.
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							callback.doCallback(obj);
						}
					});
				}catch(Throwable e){
					PrintInfoUtil.print("知识库 - 导入知识库出错！",e);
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
	 * 下载知识库模板
	 */
	public void downloadTemplet(final Shell shell,final String path){
		// The template URL is resolved on the calling thread, before the job runs.
		final String url = Httptools.getString("cc_no_templet");
		Job job = new Job("templet") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// The prompt is shown only after the file has been written to path; failures
					// are wrapped with code 9600 and only logged, so no dialog appears.
					Httptools.getFileFromServer(url,path);
					KSPromptDialog.showPromptDefault(shell,Messages.word_templet_download);
				}catch(Throwable e){
					PrintInfoUtil.print("知识库模板下载",new ClientException(9600,e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	

	/**
	 * 下载知识库
	 */
	public void downloadRobotKnow(){
		Job job = new Job("downloadRobotKnow") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// The local knowledge version is sent so the server can answer relative to it.
					int cloudVersion = dbService.getRobotKnowVersion();
					Map<String,Object> params = new HashMap<String, Object>();
					params.put("version", cloudVersion);
					KsMessage msg = null;
					// KS.isNewLongurl selects the long JSON request, which decodes into
					// CcRobotKnowResultFrom; otherwise the core request returns a map.
					if(KS.isNewLongurl){
						msg = (KsMessage) Httptools.requestLongJson("login_cc_no_ver",params,CcRobotKnowResultFrom.class);
					}else{
						msg = (KsMessage) Httptools.requestCore("cc_no_ver",params);
					}
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}
					Object obj = msg.getBean();
					Map<Integer,Object> versionMap = null ;
					// The single-version response is turned into a one-entry map, e.g. versionId 5
					// with a forms JSON string gives {5: list of forms}. Both response shapes then
					// go through saveRobotKnowVersions.
					if(obj instanceof CcRobotKnowResultFrom){
						CcRobotKnowResultFrom resultFrom = (CcRobotKnowResultFrom) obj;
						versionMap = new HashMap<Integer, Object>();
						List<CcRobotKnowForm> forms = (List<CcRobotKnowForm>) FastjsonUtils.newInstance().gsonToObject(resultFrom.getForms(), CcRobotKnowForm.class);
						versionMap.put(resultFrom.getVersionId(), forms);
					}else{
						versionMap = (Map<Integer,Object>) msg.getBean();
					}
					saveRobotKnowVersions(versionMap);
				}catch(Throwable e){
					// Errors are only logged; the local data stays as it was before the failing
					// step.
					PrintInfoUtil.print("下载知识库",e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 重新下载知识库信息(包括类别和知识信息)
	 */
	public void reDownloadRobotKnow(){
		Job job = new Job("reDownRobotKnows") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// Categories are reloaded into memoryService first; downloadRobotKnow is
					// scheduled only when this load succeeds.
					KsMessage msg = (KsMessage) Httptools.requestCore("cc_not_load");
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}
					List<CcRobotKnowTypeForm> typeList = (List<CcRobotKnowTypeForm>) msg.getBean();
					memoryService.setRobotKnowTypes(typeList);
					// Schedules its own job and returns at once, so this job ends before the
					// knowledge download runs.
					downloadRobotKnow();
				}catch(Throwable e){
					PrintInfoUtil.print("重新下载知识库信息",new ClientException(9600,e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	

	
	/**
	 * 保存知识库
	 */
	public void saveRobotKnowVersions(Map<Integer,Object> versionMap){
		// Read once, before the loop, and compared with every version key in the map.
		int localVersion = dbService.getRobotKnowVersion();
		for (Integer cloudVersion : versionMap.keySet()) {
			PrintInfoUtil.print("下载知识库 当前本地版本："+localVersion+"  服务器版本："+cloudVersion);
			// The int and Integer compare by value. For local 3 and {4: ten forms}: version
			// becomes 4, all local rows are deleted, and the ten forms are added. With an equal
			// version nothing changes.
			if(localVersion != cloudVersion){
				//保存知识库版本到本地
				dbService.updateRobotKnowVersion(cloudVersion);
				//删除本地知识库
				dbService.deleteAllRobotKnow();
				//保存知识库到本地
				List<CcRobotKnowForm> list = (List<CcRobotKnowForm>) versionMap.get(cloudVersion);
				PrintInfoUtil.print("下载知识库  服务器返回数据："+(list==null ? 0 : list.size()));
				// A null or empty list still leaves the new version stored and the local table
				// cleared.
				if(list==null || list.size()<=0) continue;
				dbService.addRobotKnows(list);
			}
		}
	}
	
	public RobotKnowShell getRobotKnowShell() {
		return robotKnowShell;
	}

	/**
	 * 咨询记录查询
	 * @param queryForm
	 * @param callback
	 */
	public void queryRobotRecords(final OcRobotQueryForm queryForm,final KsCommCommandImpl callback){
		Job job = new Job("RobotQueryForm") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// The query form's properties become the request parameters through BeanMap.
					KsMessage msg = (KsMessage) Httptools.requestCore("robot_query",new BeanMap(queryForm));
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}
					final Object obj = msg.getBean();
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							callback.doCallback(obj);
						}
					});
				}catch(Exception e){
					PrintInfoUtil.print("咨询记录查询",e);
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
	 * 删除咨询记录
	 * @param deleteIds
	 */
	public void deleteRobotRecords(final List<Object> deleteIds,final KsCommCommandImpl callback){
		Job job = new Job("removeVC") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// The ids are joined into one string by KSUtil.list2String with a comma
					// separator and sent as "ids".
					String ids = KSUtil.list2String(deleteIds, ",");
					Map<String,Object> params = new HashMap<String,Object>();
					params.put("ids", ids);
					KsMessage msg = (KsMessage)Httptools.requestCore("robot_delete",params);
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							callback.doCallback(null);
						}
					});
				}catch(Throwable e){
					PrintInfoUtil.print("删除咨询记录",e);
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
	 * 获取访客信息
	 * @param visitorId
	 * @param callback
	 */
	public void loadVisitorCard(final String visitorId,final KsCommCommandImpl callback){
		PrintInfoUtil.print("访客留言 - 获取访客的历史对话记录  visitorId:"+visitorId);
		// A null visitorId is logged and then returns without calling the callback.
		if(visitorId==null)	return ;
		Job job = new Job("vhCard") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					Map<String,Object> param = new HashMap<String,Object>(); 
					param.put("visitorId", visitorId);
					KsMessage msg = null;
					// Both request styles decode the bean as OcVisitorCardForm and hand it on
					// unchanged.
					if(KS.isNewLongurl){
						msg = (KsMessage)Httptools.requestCoreJson("operate_viscard_detail", param,OcVisitorCardForm.class);
					}else{
						msg = (KsMessage)Httptools.requestCore("oc_viscard_detail", param, OcVisitorCardForm.class);
					}
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}
					final Object obj = msg.getBean();
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							callback.doCallback(obj);
						}
					});
				}catch(Throwable e){
					PrintInfoUtil.print("获取访客名片",e);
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
	 * 咨询记录详情
	 * @param record
	 * @param callback
	 */
	public void loadRobotRecordDetail(final OcRobotForm record,final KsCommCommandImpl callback){
		// A null record returns silently, so the callback is never called.
		if(record==null) return;
		Job job = new Job("etailRecord") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					Long recId = record.getRecId();
					Integer robotType = record.getRobotType();
					Map<String,Object> params = new HashMap<String, Object>();
					// The detail request is keyed by the record id together with its robot type.
					params.put("recId", recId);
					params.put("robotType", robotType);
					KsMessage msg = (KsMessage)Httptools.requestCore("robot_loadRecords",params);
					if(msg.getCode()!=8){
						throw new ServerException(msg.getCode());
					}
					final Object obj = msg.getBean();
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							callback.doCallback(obj);
						}
					});
				}catch(Throwable e){
					PrintInfoUtil.print("查询咨询详细",e);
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
	 * 导出咨询记录
	 * @param queryForm
	 * @param filePath
	 * @param exportType
	 * @param callback
	 */
	public void exportRobotRecords(final OcRobotQueryForm queryForm,final String filePath,final int exportType,final KsCommCommandImpl callback){
		Job job = new Job("exportData") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try{
					// Commons BeanMap.put writes through to the bean, so the keys put below set
					// properties on the caller's queryForm, and each must exist on it.
					Map<String,Object> paramMap = new BeanMap(queryForm);
					paramMap.put("orderName", "addtime");
					// Records are fetched 500 per page, starting at page 1, and sorted by addtime.
					int pageSize = 500,curPageNo = 1;
					paramMap.put("curPage", curPageNo);
					paramMap.put("pageSize", pageSize);
					QueryResult<OcRobotForm> queryResult = queryPage(paramMap);
					List<OcRobotForm> robotRList=new ArrayList<OcRobotForm>();
					// The first page is kept only when the total record count is above zero.
					if(queryResult!=null&&queryResult.getTotalrecord()>0){
						robotRList.addAll(queryResult.getResultlist());
					}
					if(queryResult.getTotalPage()>1){
						// The post-increment compares the old page number, then moves on; with 3
						// pages it fetches page 2 (1<3) and page 3 (2<3), then stops at 3<3.
						while(curPageNo++<queryResult.getTotalPage()){
							paramMap.put("curPage", curPageNo);
							queryResult = queryPage(paramMap);
							if(queryResult!=null&&queryResult.getResultlist()!=null){
								robotRList.addAll(queryResult.getResultlist());
							}
						}
					}
					if(robotRList!=null){
						// Ten column titles shared by the HTML header row; the Excel path lists
						// the same titles in its own column spec.
						List<String> headerList = new ArrayList<String>();
						headerList.add(Messages.base_sn); 
						headerList.add(Messages.rk_talktime);
						headerList.add(Messages.rk_vistname);
						headerList.add(Messages.rk_vistid);
						headerList.add(Messages.rk_rsource);
						headerList.add(Messages.rk_searchengine);
						headerList.add(Messages.rk_keywords);
						headerList.add(Messages.rk_provcity);
						headerList.add(Messages.rk_sourceip);
						headerList.add(Messages.rk_sourceweb);
						// An exportType of 0 writes HTML; any other value writes an Excel
						// workbook.
						if(exportType==0){
							FileOutputStream fileOut = new FileOutputStream(filePath);
							try{
							// The style header comes first, encoded as UTF-8 to match the charset
							// meta tag it declares.
							fileOut.write(buildExportHtmlHeader().toString().getBytes("utf-8"));
							StringBuffer sb = new StringBuffer();
							sb.append("<table class=\"stats\" width=\"100%\">");
							sb.append("<tr class=\"title\">");
							for (String head:headerList) {
								sb.append("<td class=\"td1\">").append(head).append("</td>");
							}
							sb.append("</tr>");
							int startNum=1;
							if(robotRList!=null){
								for(OcRobotForm orf:robotRList){
									// Row 1 gets class tr2 and row 2 gets tr1, so rows alternate
									// the two styles from the header.
									if(startNum%2==0){
										sb.append("<tr class=\"tr1\">");
									}else{
										sb.append("<tr class=\"tr2\">");
									}
									
									// The search engine value is lowercased and used as a key for
									// the localized display name.
									String selectEngine=KSUtil.getString(orf.getSearchEngine()).toLowerCase();
									String searchEngine = Messages.getLanguageString(selectEngine);
									String robotTypeString ="";
									int robotType =KSUtil.getInt(orf.getRobotType());
									// Robot type 1 shows the consulting text; 0 and every other
									// value show the self-service text.
									if(robotType ==0){
										robotTypeString = Messages.rk_selfservice;
									}else if(robotType ==1){
										robotTypeString = Messages.rk_consulting;
									}else {
										robotTypeString = Messages.rk_selfservice;
									}
									// The sequence number, timestamp and robot-type text are
									// written as they are; every other cell goes through
									// escapeHtml.
									sb.append("<td class=\"td2\">").append(startNum).append("</td>")
									  .append("<td class=\"td2\">").append(KSUtil.dateToTimestampString(orf.getAddTime())).append("</td>")
									  .append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(orf.getVisitorName()))).append("</td>")
									  .append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(orf.getVisitorId()))).append("</td>")
									  .append("<td class=\"td2\">").append(KSUtil.getString(robotTypeString)).append("</td>")
									  .append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(searchEngine))).append("</td>")
									  .append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(orf.getKeyword()))).append("</td>")
									  .append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(orf.getSourceProvince()))).append("</td>")
									  .append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(orf.getSourceIp()))).append("</td>")
									  .append("<td class=\"td2\">").append(escapeHtml(KSUtil.getString(orf.getSourceUrl()))).append("</td>")
									  .append("</td>");
									sb.append("</tr>");
									startNum++;
									// The buffer is written out whenever startNum reaches a
									// multiple of 1000, i.e. after row 999, then after every
									// further 1000 rows, so memory stays bounded.
									if(startNum%1000==0){
										fileOut.write(sb.toString().getBytes("utf-8"));
										sb=new StringBuffer();
									}
								}
							}
							// Whatever rows remain after the last flush are written, followed by
							// the closing body and html tags.
							fileOut.write(sb.toString().getBytes("utf-8"));
							StringBuffer footer = new StringBuffer();
							footer.append("</BODY></HTML>");
							fileOut.write(footer.toString().getBytes("utf-8"));
							}finally{
								// The stream is closed in finally, so a write failure still
								// releases the file before the outer catch reports it.
								fileOut.close();
							}
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run() {
									callback.doCallback(null);
								}
							});
							// The callback is posted to the display thread, while the prompt is
							// shown from the job thread on the callback's owner shell.
							KSPromptDialog.showPromptDefault(callback.getOwner(),Messages.base_export_htmlok);
						}else{
							// Each entry names an OcRobotForm property, its column title and its
							// cell type, in column order.
							XmlDataVo[] data ={
									new XmlDataVo("indexNo",Messages.base_sn,Integer.class),
									new XmlDataVo("addTime",Messages.rk_talktime,Date.class),
									new XmlDataVo("visitorName",Messages.rk_vistname,String.class),
									new XmlDataVo("visitorId",Messages.rk_vistid,String.class),
									new XmlDataVo("robotType",Messages.rk_rsource,String.class),
									new XmlDataVo("searchEngine",Messages.rk_searchengine,String.class),
									new XmlDataVo("keyword",Messages.rk_keywords,String.class),
									new XmlDataVo("sourceProvince",Messages.rk_provcity,String.class),
									new XmlDataVo("sourceIp",Messages.rk_sourceip,String.class),
									new XmlDataVo("sourceUrl",Messages.rk_sourceweb,String.class)
							};
							int startNum=1;
							if(robotRList!=null){
								for(OcRobotForm orf:robotRList){
									// Rows are numbered 1 to n on the forms themselves so the
									// indexNo column carries the sequence.
									orf.setIndexNo(startNum);
									startNum++;
								}
							}
							LeadInOrOut leadInOrOut =new LeadInOrOut(OcRobotForm.class,data);
							// LeadInOrOut builds the workbook from the column spec,
							// Messages.leaveword_find and the fetched rows; it is written to
							// filePath below.
							HSSFWorkbook workBook = leadInOrOut.exportRecords(Messages.leaveword_find, robotRList);
							FileOutputStream fileOut = new FileOutputStream(filePath);
							try{
								workBook.write(fileOut);
							}finally{
								fileOut.close();
							}
							Display.getDefault().asyncExec(new Runnable(){
								@Override
								public void run() {
									callback.doCallback(null);
								}
							});
							KSPromptDialog.showPromptDefault(callback.getOwner(),Messages.base_export_excelok);
						}
					}
				}catch(Throwable e){
					// Any failure in paging, building or writing reaches the callback's error
					// handler on the display thread.
					PrintInfoUtil.print("访客名片--设置 数据",e);
					Display.getDefault().asyncExec(new Runnable(){
						@Override
						public void run() {
							callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
			
			// Fetches one page with the current map; any code other than 8 throws, ending the
			// whole export in the outer catch.
			private QueryResult<OcRobotForm> queryPage(Map<String,Object> paramMap) throws Exception{
				KsMessage msg = (KsMessage)Httptools.requestCore("robot_query",paramMap);
				if(msg.getCode()!=8){
					throw new ServerException(msg.getCode());
				}
				return (QueryResult<OcRobotForm>)msg.getBean();
			}
		};
		job.schedule();
	}
	
	/**
	 * 转义写入HTML的文本
	 */
	private static String escapeHtml(String text){
		// Null becomes an empty string. Otherwise the five HTML-special characters are replaced,
		// so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		if(text==null) return "";
		// Sized to the input length; the builder grows when an entity replaces a character.
		StringBuilder out = new StringBuilder(text.length());
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			switch(c){
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * 构造导出HTML的头部
	 * @return
	 */
	private StringBuffer buildExportHtmlHeader(){
		// Opens the document and body and defines the title, td1, td2, tr1 and tr2 classes the
		// export rows use; the caller writes the closing tags.
		StringBuffer sb = new StringBuffer();
		sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">")
		  .append("<HTML>")
		  .append("<HEAD>")
		  .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ")
		  .append(" <style type=\"text/css\">")
		  .append("table.stats {width: 480px;border-collapse:collapse;font-size:12px;}")
		  .append("table.stats td {border: 1px #bedae8 solid}")
		  .append(".title{background-color:#B8E0FF;font-size:13px;font-weight:bolder;}")
		  .append(".td1{text-align:left;padding:3px}")
		  .append(".td2{padding-left:3px;}")
		  .append(".tr1{background-color:#daebf5;height:23px;}")
		  .append(".tr2{height:23px;}")
		  .append("</style>")
		  .append("</HEAD><BODY>");
		return sb;
	}
}
