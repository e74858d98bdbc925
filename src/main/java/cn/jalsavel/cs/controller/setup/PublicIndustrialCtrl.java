/*
 * Runs the enterprise-setup server requests for company info, sites, site support staff and
 * web-page titles, mostly on background Eclipse Jobs, and hands the results back to SWT widgets on
 * the UI thread. The requests go through Httptools.requestCore with a command name; code 8 counts
 * as success, and other codes are thrown as ServerException and then logged, shown in a dialog or
 * passed to a KsCommCommand. loadSiteList stores the IndustrialSite, the nums values and the site
 * count that later calls read. saveSite and updateSiteCustomers do nothing until it has run.
 * openWebShell stores currentWebShell, which loadWebPage and deleteWebTitle use as a fallback when
 * the IndustrialWeb has no IndustrialShell.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.setup.industrial.IndustrialData;
import cn.jalsavel.cs.setup.industrial.IndustrialShell;
import cn.jalsavel.cs.setup.industrial.IndustrialSite;
import cn.jalsavel.cs.setup.industrial.IndustrialSiteDService;
import cn.jalsavel.cs.setup.industrial.IndustrialWeb;
import cn.jalsavel.cs.setup.industrial.IndustrialWebEdit;
import cn.jalsavel.cs.setup.industrial.IndustrialWebShell;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McCompanyInfoForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McWebTitleMgrForm;
import cn.jalsavel.web.form.query.BaseQueryForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * 企业资料
 */
public class PublicIndustrialCtrl extends BaseCtrl {

	/**
	 * Shared instance, created on the first call to getInstance and reused after that.
	 */
	private static PublicIndustrialCtrl instance = null;

	public static PublicIndustrialCtrl getInstance() {
		if(instance == null) {
			instance = new PublicIndustrialCtrl();
		}
		return instance;
	}
	
	/**
	 * firstNum comes from the "nums" array of the last successful loadSiteList; saveSite puts this
	 * value into the 1218 prompt text.
	 */
	public Integer getFirstNum() {
		return KSUtil.getInt(firstNum);
	}

	public Integer getSecondNum() {
		return KSUtil.getInt(secondNum);
	}
	

	/**
	 * First element of the site-list response's "nums" array; it keeps its previous value when
	 * nums is null or empty.
	 */
	private Integer firstNum;

	/**
	 * Set only when "nums" has at least two elements.
	 */
	private Integer secondNum;
	
	/**
	 * 1.获取企业资料
	 */
	public void loadCompanyInfo(final IndustrialData data){
		if(data == null) {
			return;
		}
		final IndustrialShell shell = data.getIndustrialShell();
		// Progress is shown before the job is scheduled, and the finally block hides it again
		// whatever the outcome.
		shell.setProgressVisible(true);
		new Job("companyInfo") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					KsMessage km = (KsMessage)Httptools.requestCore("nv_csi_companyInfo_query");
					// Any code other than 8 is thrown so that the catch below logs it and shows it
					// on the shell.
					if(km.getCode() == 8) {
						final McCompanyInfoForm companyInfo = (McCompanyInfoForm) km.getBean();
						// syncExec makes the job wait until the form is applied on the UI thread;
						// errors inside are caught here, so they never reach the outer catch.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								try {
									data.setInfoForm(companyInfo);
								}catch(Throwable e1){
									PrintInfoUtil.print( " 取得  企业资料数据回调",e1);
									KSPromptDialog.showException(shell.getShell(),e1);
								}
							}
						});
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (Throwable e) {
					PrintInfoUtil.print( " 取得  企业资料数据",e);
					KSPromptDialog.showException(shell.getShell(),e);
				}finally {
					shell.setProgressVisible(false);
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	
	/**
	 * 站点延期
	 */
	public void extendSite(final McCompanySiteInfoForm form, final KsCommCommand callback){
		// Shows no progress indicator; on success doCallback runs on the UI thread, but on failure
		// doException is called directly from the job thread.
		new Job("siteExtension") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					// BeanMap exposes the form's bean properties as a map, which is sent as the
					// request parameters.
					KsMessage km = (KsMessage)Httptools.requestCore("nv_csi_companySiteInfo_extension",new BeanMap(form));
					if(km.getCode() == 8) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								callback.doCallback(null);
							}
						});
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (Throwable e) {
					PrintInfoUtil.print( "站点延期",e);
					callback.doException(e);
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	
	/**
	 * 更新企业资料详情
	 */
	public void saveCompanyInfo(final Map<String, Object> data, final KsCommCommand callback){
		// The data map is sent unchanged as the request parameters; the callback is used the same
		// way as in extendSite.
		new Job("saveOrUpateIndustrialData") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					KsMessage km = (KsMessage)Httptools.requestCore("nv_csi_companyInfo_update",data);
					if(km.getCode() == 8){
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								callback.doCallback(null);
							}
						});
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print( "保存企业资料数据",e);
					callback.doException(e);
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	
	/**
	 * 2.设置企业站点数据
	 */
	public void loadSiteList(final IndustrialSite site){
		if(site == null) {
			return;
		}
		
		// Stored before the request, so saveSite and updateSiteCustomers can refresh this site
		// even if the load fails.
		this.industrialSite = site;
		
		final IndustrialShell shell = site.getIndustrialShell();
		shell.setProgressVisible(true);
		new Job("setIndustrialSiteData") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					KsMessage km = (KsMessage)Httptools.requestCore("nv_csi_companySiteInfo_list");
					if(km.getCode() == 8) {
						
						// The response bean is a map whose "data" entry is a list of
						// McCompanySiteInfoForm and whose "nums" entry is an Integer array.
						Map bean = (Map)km.getBean();
						final List siteList = (List)bean.get("data");
						
						Integer[] nums = (Integer[])bean.get("nums");
						if(nums != null && nums.length > 0) {
							firstNum = nums[0];
							if(nums.length > 1) {
								secondNum = nums[1];
							}
						}
						
						// Counts every returned site, not just the filtered ones kept in the
						// cache.
						siteSize = siteList.size();
						
						// Keeps only the returned forms whose siteId matches a cached site. For
						// example, server ids 1,2,3 against cached ids 2,3,4 give [2,3]. A null
						// siteId is never kept, and an empty cache yields an empty list.
						List list = memoryService.getCompanySites();
						List newList = new ArrayList();
						for (Iterator iterator = siteList.iterator(); iterator.hasNext();) {
							McCompanySiteInfoForm siteForm = (McCompanySiteInfoForm) iterator.next();
							Integer siteID = siteForm.getSiteId();
							// The inner scan runs only while newList is no longer than the cached
							// list.
							if(newList.size() <= list.size()){
								for (Iterator iterator2 = list.iterator(); iterator2.hasNext();) {
									McCompanySiteInfoForm siteForm2 = (McCompanySiteInfoForm) iterator2.next();
									Integer sID = siteForm2.getSiteId();
									if(siteID!=null && siteID.equals(sID)){
										newList.add(siteForm);
									}
								}
							}
						}
						// Written once after the loop, so the cache holds the fully filtered list.
						memoryService.setCompanySites(newList);
						
						// The widget gets the full unfiltered list from the server, not newList.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								site.fillSiteList(siteList);
							}
						});
						
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (Throwable e) {
					PrintInfoUtil.print(" 设置企业站点数据",e);
					KSPromptDialog.showException(shell.getShell(),e);
				}finally {
					// Progress is hidden on the UI thread through syncExec on both success and
					// failure.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							shell.setProgressVisible(false);
						}
					});
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	/** 更新排序 */
	public void updateSiteSort(final Integer siteId, final Integer indexNo, final KsCommCommand callback){
		// Both the success and the failure callbacks go through asyncExec, so they run later on
		// the UI thread and the job does not wait for them.
		new Job("updateSiteSort") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					PrintInfoUtil.print("--siteId : " + siteId + "  indexNo: " + indexNo);
					Map params = new HashMap();
					params.put("siteId", siteId);
					params.put("indexNo", indexNo);
					KsMessage km = (KsMessage)Httptools.requestCore("nv_csi_companySiteInfo_sort",params);
					if(km.getCode() == 8) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(null);
							}
						});
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("企业站点-保存序号",e);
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
	 * Set by openWebShell; it takes progress and error display when the IndustrialWeb has no
	 * IndustrialShell of its own.
	 */
	private IndustrialWebShell currentWebShell;
	
	/**
	 * 3.设置网页标题
	 */
	public void loadWebPage(final IndustrialWeb web, final int page, final int pageSize){
		if(web == null) {
			return;
		}
		final IndustrialShell shell = web.getIndustrialShell();
		// Progress goes to the web's own shell when there is one, otherwise to currentWebShell if
		// it has been set.
		if(shell != null) { 
			shell.setProgressVisible(true);
		}else { 
			if(currentWebShell != null) {currentWebShell.setProgressVisible(true);}
		}
		new Job("initWeb") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					// Requests one page of titles, newest first by id.
					BaseQueryForm form = new BaseQueryForm();
					form.setCurPage(page);//当前页
			        form.setPageSize(pageSize);//条数
			        form.setOrderName("id");//排序字段
					form.setOrderDesc("DESC");
					PrintInfoUtil.print("--page:" + page + "  pageSize: " + pageSize);
					KsMessage km = (KsMessage)Httptools.requestCore("nv_csi_webTitleMgr_query",new BeanMap(form));
					if(km.getCode() == 8){
						Map webDataMap = (Map)km.getBean();
						
						PrintInfoUtil.print("-------webDataMap: " + webDataMap);
						
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								web.fillPageData(webDataMap);
							}
						});
						
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print( " 取得  企业资料数据",e);
					// Error dialogs go to currentWebShell whenever openWebShell has set it, even
					// when the web has its own shell; the progress reset below prefers shell.
					if(currentWebShell != null) {
						KSPromptDialog.showException(currentWebShell.getShell(),e);
					}else{
						KSPromptDialog.showException(shell.getShell(),e);
					}
				}finally {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							if(shell != null) {
								shell.setProgressVisible(false);
							}else if(currentWebShell != null) {
								currentWebShell.setProgressVisible(false);
							}
						}
					});
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	/**
	 * 4.设置网页标题页面
	 */
	public void openWebShell(final IndustrialWebShell webShell, final IndustrialWeb web, final int page, final int pageSize){
		if(web == null) {
			return;
		}
		// Stored so that later loadWebPage and deleteWebTitle calls for a web without an
		// IndustrialShell can fall back to this window.
		currentWebShell = webShell;
		webShell.setProgressVisible(true);
		new Job("initWeb") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					BaseQueryForm form = new BaseQueryForm();
					form.setCurPage(page);//当前页
			        form.setPageSize(pageSize);//条数
			        form.setOrderName("id");//排序字段
					form.setOrderDesc("DESC");
					PrintInfoUtil.print("--page:" + page + "  pageSize: " + pageSize);
					KsMessage km = (KsMessage)Httptools.requestCore("nv_csi_webTitleMgr_query",new BeanMap(form));
					if(km.getCode() == 8){
						Map webDataMap = (Map)km.getBean();
						
						PrintInfoUtil.print("-------webDataMap: " + webDataMap);
						
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								web.fillPageData(webDataMap);
							}
						});
						
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print( " 取得  企业资料数据",e);
					KSPromptDialog.showException(webShell.getShell(),e);
				}finally {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							webShell.setProgressVisible(false);
						}
					});
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	/**
	 * 保存网站标题
	 */
	public void saveWebTitle(final IndustrialWebEdit edit, final IndustrialWeb web, final Shell shell, final McWebTitleMgrForm form){
		edit.setProgressVisible(true);
		new Job("save") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					String path = "";
					// A form with no id is sent as an add; a form with an id is sent as an update.
					if(form.getId() == null) {
						path = "nv_csi_webTitleMgr_add";
					}else {
						path = "nv_csi_webTitleMgr_update";
					}
					KsMessage km = (KsMessage)Httptools.requestCore(path,new BeanMap(form));
					if(km.getCode() == 8){
						// On success the edit window is closed if it is still open, and then the
						// list is reloaded through initData.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								if(edit != null && !edit.isFrameDisposed()){edit.close();}
								web.initData();
							}
						});
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("保存企业站点的修改",e);
					// Failures are shown on the edit window's shell.
					KSPromptDialog.showException(edit.getFrameShell(),e);
				}finally {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
								edit.setProgressVisible(false);
						}
					});
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	
	/**
	 * 删除网站标题
	 */
	public void deleteWebTitle(final IndustrialWeb web, final Shell shell, final String ids){
		if(web == null) {
			return;
		}
		final IndustrialShell indShell = web.getIndustrialShell();
		
		if(indShell != null) {
			indShell.setProgressVisible(true);
		}else {
			// This branch relies on openWebShell having set currentWebShell before the call.
			currentWebShell.setProgressVisible(true);
		}
		new Job("del") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					Map requestMap = new HashMap();
					// ids is sent as a single string, exactly as given.
					requestMap.put("ids", ids);
					KsMessage km = (KsMessage)Httptools.requestCore("nv_csi_webTitleMgr_delete",requestMap);
					if(km.getCode() == 8){
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								web.initData();
							}
						});
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("保存企业站点的修改",e);
					if(indShell != null) {
						KSPromptDialog.showException(indShell.getShell(),e);
					}else if(currentWebShell != null) {
						KSPromptDialog.showException(currentWebShell.getShell(),e);
					}
				}finally {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if(indShell != null) {
								indShell.setProgressVisible(false);
							}else if(currentWebShell != null) {
								currentWebShell.setProgressVisible(false);
							}
						}
					});
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	
	/**
	 * The site view stored by loadSiteList; saveSite and updateSiteCustomers refresh it after a
	 * successful save.
	 */
	private IndustrialSite industrialSite;

	/**
	 * 8.保存企业站点信息的 新增和修改
	 */
	public void saveSite(final KSFrameDialog dialog, final Shell shell, final McCompanySiteInfoForm form, final KsCommCommand callback){
		// Returns without doing anything until loadSiteList has stored a site.
		if(industrialSite == null) {
			return;
		}
		dialog.setProgressVisible(true);
		new Job("siteModifly") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					BeanMap beanMap = new BeanMap(form);
					KsMessage km = null;
					// A form with no siteId is sent as an add; otherwise it is sent as an update.
					if(form.getSiteId() == null){
						km = (KsMessage)Httptools.requestCore("nv_csi_companySiteInfo_add",beanMap);
					}else{
						km = (KsMessage)Httptools.requestCore("nv_csi_companySiteInfo_update",beanMap);
					}
					
					if(km.getCode() == 8){
						final Object bean = km.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// When a new site comes back as a form and a callback exists, the
								// list is refreshed and the created form is passed to the callback
								// with the dialog left open. In every other successful case the
								// list is refreshed and the dialog is closed.
								if(form.getSiteId() == null && bean instanceof McCompanySiteInfoForm && callback != null){
									industrialSite.initData();
									callback.doCallback(bean);
								}else{
									industrialSite.initData();
									if(dialog != null && !dialog.isFrameDisposed()){dialog.close();}
								}
							}
						});
					}else if(1218 == km.getCode()) {
						KSPromptDialog.showPrompt(dialog.getFrameShell(),KSUtil.getPromptingString(Messages.getErrString(String.valueOf(1218)), String.valueOf(getFirstNum())));
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("保存企业站点的修改",e);
					// An exception whose message equals "1225" gets the fixed dnspod prompt; any
					// other exception gets the standard exception dialog.
					if(String.valueOf(1225).equals(e.getMessage())){
						KSPromptDialog.showPrompt(dialog.getFrameShell(), Messages.industrial_dnspodbuyprompt);
					}else{
						KSPromptDialog.showException(dialog.getFrameShell(),e);
					}
				}finally {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
								dialog.setProgressVisible(false);
						}
					});
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	
	
	/**
	 * 9.保存企业站点客户监控客服的修改
	 */
	public void updateSiteCustomers(final IndustrialSiteDService dService, final Shell shell, final Integer siteId, final List<Integer> csIds){
		if(industrialSite == null) {
			return;
		}
		dService.setProgressVisible(true);
		new Job("monitorIds") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					// The staff ids are joined into one string by KSUtil.list2String before
					// sending.
					String idS = KSUtil.list2String(csIds);
					Map requestMap = new HashMap();
					requestMap.put("siteId", siteId);
					requestMap.put("csIds", idS);
					KsMessage km = (KsMessage)Httptools.requestCore("nv_csi_companySiteInfo_updateSiteCs",requestMap);
					if(km.getCode() == 8){
						// The cached staff ids are replaced only after the server has confirmed
						// the update.
						memoryService.setSiteCsIds(csIds);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								industrialSite.initData();
							}
						});
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("保存企业站点的修改",e);
					KSPromptDialog.showException(dService.getFrameShell(),e);
				}finally {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
								dService.setProgressVisible(false);
						}
					});
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	
	/**
	 * Holds the result of the last loadSiteCustomers call; it is null after that call fails.
	 */
	private Map<String, Object> siteCustomers;
	
	/**
	 * 加载企业站点客户数据 
	 */
	public Map<String, Object> loadSiteCustomers(final Integer siteId){
		
		// Both requests run synchronously inside syncExec on the UI thread, with no Job, so the
		// caller blocks until they finish.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					Map listParams = new HashMap();
					listParams.put("siteId", siteId);
					
					KsMessage km = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_listDeptCustomer", listParams); //获取客服的树形结构
					KsMessage km2 = (KsMessage)Httptools.requestCore("nv_csi_companySiteInfo_loadSiteCs", listParams); //加载客服数据
					// Both requests must return 8. The code thrown is always km2's, even when only
					// km failed.
					if(km.getCode() == 8 && km2.getCode() == 8){
						siteCustomers = (Map<String, Object>) km.getBean(); 
						
						List custIds = (List)km2.getBean();//当前站点下的客服
						// Adds the current site's staff ids to the tree map under the key
						// "custIds".
						siteCustomers.put("custIds", custIds);
					}else{
						throw new ServerException(km2.getCode());
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("保存企业站点的修改",e);
					// Returning null is how the caller learns that the load failed.
					siteCustomers = null;
				}
			}
		});
		return siteCustomers;
	}
	
	
	/**
	 * 是否自动获取网站标题
	 */
	public void setAutoAddWeb(final boolean autoAdd, final KsCommCommand callback){
		
		// On success the callback runs on the UI thread; on failure doException is called directly
		// from the job thread.
		new Job("setSaveWebEnableButon") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					Map requestMap = new HashMap();
					requestMap.put("wtmAutoAdd", autoAdd);
					KsMessage km = (KsMessage)Httptools.requestCore("nv_csi_webTitleMgr_autoAdd",requestMap);
					if(km.getCode() == 8){
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								callback.doCallback(null);
							}
						});
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("网页标题开启自动获取时出错",e);
					callback.doException(e);
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	
	
	/**
	 * 请求企业站点的数据
	 * @param url
	 */
	public void loadIndustrialData(String url, KsCommCommandImpl callback) {
		// A null params map makes requestIndustrialData call requestCore without parameters.
		requestIndustrialData(null, url, callback);
	}
	
	/**
	 * 请求企业站点的数据
	 * @param url
	 */
	public void requestIndustrialData(Map<String, Object> params, String url, KsCommCommandImpl callback) {
		new Job("loadIndustialData") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					
					KsMessage km;
					if(params == null) {
						km = (KsMessage)Httptools.requestCore(url);
					}else { 
						km = (KsMessage)Httptools.requestCore(url,params);
					}
					if(km.getCode() == 8){
						final Object bean = km.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.onResult(bean);
							}
						});
					}else{
						throw new ServerException(km.getCode());
					}
				} catch (final Throwable e) {
					// Errors, like results, reach the callback through asyncExec on the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doException(e);
						}
					});
					PrintInfoUtil.print("加载企业资料的数据",e);
				}
				return Status.OK_STATUS; 
			}
		}.schedule();
	}
	
	/** 站点个数 */
	private int siteSize;
	
	/**
	 * The number of sites from the last successful loadSiteList, or 0 before any such call.
	 */
	public int getSiteSize(){return this.siteSize;}
	
	
}
