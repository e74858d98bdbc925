/*
 * Runs the server calls behind the company profile, site and web-title settings screens. Most
 * public methods schedule an Eclipse Job that sends a named request through Httptools and treats a
 * response code other than 8 as a failure. The Job then hands the result to a view or a
 * KsCommCommand on the SWT display thread. Views that own an IndustrialShell are marked busy
 * before the job starts and cleared in its finally block. The single shared instance keeps state
 * across calls: the site counts, the last IndustrialSite passed to loadIndustrialSiteData (which
 * saveSite and updateSiteCs require), and the map last built by loadCustomerInfo.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.setup.industrial.IndustrialData;
import cn.jalsavel.cs.setup.industrial.IndustrialEdite;
import cn.jalsavel.cs.setup.industrial.IndustrialShell;
import cn.jalsavel.cs.setup.industrial.IndustrialSite;
import cn.jalsavel.cs.setup.industrial.IndustrialSiteDService;
import cn.jalsavel.cs.setup.industrial.IndustrialWeb;
import cn.jalsavel.cs.setup.industrial.IndustrialWebEdit;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KsCommCommand;
import cn.jalsavel.frame.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.view.KSPromptDialog;
import cn.jalsavel.utils.TestUtil;
import cn.jalsavel.web.form.managecenter.McCompanyInfoForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McWebTitleMgrForm;
import cn.jalsavel.web.form.query.BaseQueryForm;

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
 * 企业资料、站点与网页标题管理控制器
 *
 */
public class PublicIndustrialCtrl extends BaseCtrl {
	/**
	 * 单例模式
	 */
	private static PublicIndustrialCtrl instance = null;
	/**
	 * 站点数量
	 */
	private Integer siteTotal;
	/**
	 * Second entry of the nums array returned by the site list request, set in
	 * loadIndustrialSiteData; siteTotal takes the first entry.
	 */
	private Integer siteMaxNum;
	/**
	 * Set by each non-null call to loadIndustrialSiteData and used by saveSite and updateSiteCs to
	 * refresh the site list; both return without acting while it is null.
	 */
	private IndustrialSite industrialSite;

	/**
	 * Result slot for loadCustomerInfo: written inside the display-thread runnable, read after
	 * syncExec returns, and set to null when either request fails.
	 */
	private Map<String , Object> customerInfo;

	/**
	 * 获取唯一实例
	 */
	public static PublicIndustrialCtrl getInstance() {
		// Created on first call; later calls return the same controller, so the fields above are
		// shared by every caller.
		if (instance == null) {
			instance = new PublicIndustrialCtrl();
		}
		return instance;
	}

	/**
	 * 站点数量
	 * @return
	 */
	public Integer getSiteTotal(){
		return KSUtil.intValueOrZero(siteTotal);
	}

	public Integer getSiteMaxNum(){
		return KSUtil.intValueOrZero(siteMaxNum);
	}
	/**
	 * 取得  企业资料数据
	 * @param industrialData
	 **/
	public void loadCompanyInfo(final IndustrialData industrialData){
		// A null view returns before any busy flag is set or job scheduled.
		if(industrialData == null)return;
		final IndustrialShell idShell = industrialData.getIndustrialShell();
		// Busy is set on the calling thread before scheduling; the finally block clears it whether
		// the request succeeds or fails.
		idShell.setBusy(true);
		new Job("companyInfo"){
			protected IStatus run(final IProgressMonitor monitor){
				try {
					final KsMessage message = (KsMessage)Httptools.send("nv_csi_companyInfo_query");
					// Any other code is rethrown as ServerException, so the catch below logs it
					// and opens an error dialog on the view's shell.
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					final McCompanyInfoForm companyInfo = (McCompanyInfoForm)message.getBean();

					// syncExec runs setCompanyInfo on the display thread and makes the job wait
					// for it; errors raised while filling the view are caught and shown separately
					// from request errors.
					Display.getDefault().syncExec(new Runnable(){
						public void run(){
							try {
								industrialData.setCompanyInfo(companyInfo);
							}catch(Throwable e){
								PrintInfoUtil.printError(" 取得  企业资料数据回调", e);
								KSPromptDialog.openError(idShell.getShell(), e);
							}
						}
					});
				}catch(Throwable e){
					PrintInfoUtil.printError(" 取得  企业资料数据", e);
					KSPromptDialog.openError(idShell.getShell(), e);
				}finally{
					idShell.setBusy(false);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 站点延期
	 * @param site
	 * @param ksCommCommand
     */
	public  void extendSite(final McCompanySiteInfoForm site, final KsCommCommand ksCommCommand){
		new Job("siteExtension"){
			protected IStatus run(final IProgressMonitor monitor){
				try {
					// BeanMap exposes the site form's bean properties as a map, which becomes the
					// request parameters.
					KsMessage message = (KsMessage)Httptools.sendWithParams("nv_csi_companySiteInfo_extension", new BeanMap(site));
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					// On success the command receives null; on failure the catch passes it the
					// Throwable, so the callback tells the two apart by whether its argument is
					// null.
					Display.getDefault().syncExec(new Runnable(){
						public void run(){
							ksCommCommand.execute((Object) null);
						}
					});
				}catch(Throwable t){
					PrintInfoUtil.printError("站点延期", t);
					// The failure callback is invoked on the job thread, not through Display.
					ksCommCommand.execute(t);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}


	/**
	 * 保存企业资料
	 * @param EditForm
     */
	public void saveIndustrialData(final Map<String, Object> EditForm, final KsCommCommand ksCommCommand){
		new Job("saveOrUpateIndustrialData"){
			protected IStatus run(final IProgressMonitor monitor){
				try {
					KsMessage message = (KsMessage)Httptools.sendWithParams("nv_csi_companyInfo_update", EditForm);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					Display.getDefault().syncExec(new Runnable(){
						public void run(){
							ksCommCommand.execute((Object) null);
						}
					});
				}catch(Throwable t){
					PrintInfoUtil.printError("保存企业资料数据", t);
					ksCommCommand.execute(t);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 取得 企业站点的管理数据
	 * @param industrialSite
     */
	public void loadIndustrialSiteData(final IndustrialSite industrialSite){
		if(industrialSite == null)return;
		this.industrialSite = industrialSite;
		final IndustrialShell idShell = industrialSite.getIndustrialShell();
		// Busy is set here and cleared inside syncExec in the finally block, so it is reset on the
		// display thread after any outcome.
		idShell.setBusy(true);
		new Job("setIndustrialSiteData"){
			protected IStatus run(final IProgressMonitor monitor){
				try {

					KsMessage message = (KsMessage)Httptools.send("nv_csi_companySiteInfo_list");
					if(message.getCode() != 8)throw new ServerException(message.getCode());


					// The bean is a map holding a "data" list of McCompanySiteInfoForm and a
					// "nums" Integer array.
					Map map = (Map)message.getBean();
					final List data = (List)map.get("data");
					Integer[] nums = (Integer[])map.get("nums");
					// nums[0] becomes siteTotal and nums[1], when present, siteMaxNum; a missing
					// or empty array leaves both unchanged. Example: {5, 10} gives a total of 5
					// and a maximum of 10.
					if(nums != null && nums.length > 0){
						siteTotal = nums[0];
						if(nums.length > 1){
							siteMaxNum = nums[1];
						}
					}
					//如果该站点已经被删除 ， 则过滤掉该站点
					List<McCompanySiteInfoForm> tempDeptList = dataCache.getSiteList();
					// Keeps only server sites whose siteId also appears in the cached list, in
					// server order. Example: server ids 1,2,3 against cached ids 2,3,4 leave sites
					// 2 and 3. A site with a null siteId is never kept.
					List<McCompanySiteInfoForm> resultDept  = new ArrayList<>();
					for (McCompanySiteInfoForm dept : (List<McCompanySiteInfoForm>)data) {
						Integer a = dept.getSiteId();
						// Matching is skipped for later server sites once the result holds more
						// entries than the cached list.
						if(resultDept.size() <= tempDeptList.size()){
							for (McCompanySiteInfoForm tempDept : tempDeptList) {
								Integer b = tempDept.getSiteId();
								if(a != null && a.equals(b)){
									resultDept.add(dept);
								}
							}
						}
					}
					// Only the cache is filtered; the view below receives the full unfiltered data
					// list.
					dataCache.setSiteList(resultDept);
					Display.getDefault().syncExec(new Runnable(){
						@Override
						public void run() {
							industrialSite.setSiteList(data);
						}
					});

				}catch(Throwable e){
					PrintInfoUtil.printError(" 设置企业站点数据", e);
					KSPromptDialog.openError(idShell.getShell(), e);
				}finally{
					Display.getDefault().syncExec(new Runnable(){
						public void run(){
							idShell.setBusy(false);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	/**
	 * 网站索引类别更改
	 */
	public void updateSiteSort(final Integer siteId, final Integer indexNo, final KsCommCommand ksCommCommand) {
		// No busy flag is used here; the outcome reaches the caller only through the command.
		new Job("updateSiteSort"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					PrintInfoUtil.print("--siteId : " +siteId+ "  indexNo: " + indexNo );
					Map map = new HashMap();
					map.put("siteId", siteId);
					map.put("indexNo", indexNo);
					KsMessage message = (KsMessage)Httptools.sendWithParams("nv_csi_companySiteInfo_sort",map);//保存序号

					if(message.getCode() != 8)throw new ServerException(message.getCode());

					// Both outcomes are queued with asyncExec, so the job does not wait for the
					// callback; success passes null and failure passes the Throwable.
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							ksCommCommand.execute((Object) null);
						}
					});

				}catch(final Throwable t){
					PrintInfoUtil.printError("企业站点-保存序号",t);
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							ksCommCommand.execute(t);
						}
					});
				}

				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 取得 网页标题数据
	 * @param industrialWeb
	 */
	public void loadWebTitles(final IndustrialWeb industrialWeb ,final int page , final int pageSize){
		if(industrialWeb == null)return;
		final IndustrialShell idShell = industrialWeb.getIndustrialShell();
		idShell.setBusy(true);
		new Job("initWeb"){
			protected IStatus run(final IProgressMonitor monitor){
				try {
					// Page number and size come from the caller, and rows are ordered by id
					// descending.
					BaseQueryForm form = new BaseQueryForm();
					form.setCurPage(page);
					form.setPageSize(pageSize);
					form.setOrderName("id");
					form.setOrderDesc("DESC");
					PrintInfoUtil.print("--page:" + page +"  pageSize: "+ pageSize);
					KsMessage message = (KsMessage)Httptools.sendWithParams("nv_csi_webTitleMgr_query", new BeanMap(form));
					if(message.getCode() != 8)throw new ServerException(message.getCode());

					// The bean map is passed whole to setWebData on the display thread.
					Map webData = (Map)message.getBean();
					final Map webDataMap = webData;
					PrintInfoUtil.print("-------webDataMap: " + webDataMap );
					Display.getDefault().syncExec(new Runnable(){
						public void run() {
							industrialWeb.setWebData(webDataMap);
						}
					});

				}catch(Throwable e){
					PrintInfoUtil.printError(" 取得  企业资料数据", e);
					KSPromptDialog.openError(idShell.getShell(), e);
				}finally{
					Display.getDefault().syncExec(new Runnable(){
						public void run() {
							idShell.setBusy(false);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}


	/**
	 * 保存网页标题
	 * @param formData
     */
	public void saveWebTitle( final IndustrialWebEdit industrialWebEdit , final IndustrialWeb indlWeb , final Shell shell ,
							  final McWebTitleMgrForm formData){
		// The progress bar is shown before scheduling and hidden in finally on the display thread.
		industrialWebEdit.setProgressBarVisible(true);
		new Job("save"){
			protected IStatus run(final IProgressMonitor monitor){
				try {
					String api = "";
					// A null id means a new title and selects the add request; any other id
					// selects update.
					if(formData.getId() == null){
						api = "nv_csi_webTitleMgr_add";
					}else{
						api = "nv_csi_webTitleMgr_update";
					}
					BeanMap map = new BeanMap(formData);
					TestUtil.A(map);
					KsMessage message = (KsMessage)Httptools.sendWithParams(api, map);

					if(message.getCode() != 8)throw new ServerException(message.getCode());

					// On success the edit dialog is closed if still open, then the list view
					// refreshes to show the saved title.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if(industrialWebEdit != null && !industrialWebEdit.isClose()){
								industrialWebEdit.close();
							}
							indlWeb.refresh();
						}
					});
				}catch(Throwable e){
					PrintInfoUtil.printError("保存企业站点的修改", e);
					// The error dialog is parented to the edit window, which stays open after a
					// failure.
					KSPromptDialog.openError(industrialWebEdit.getShellKs(), e);
				}finally{
					Display.getDefault().syncExec(new Runnable(){
						public void run() {
							industrialWebEdit.setProgressBarVisible(false);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	/**
	 * 删除  网页标题
	 * @param industrialWeb
	 * @param shell
     */

	public void deleteWebTitles ( final IndustrialWeb industrialWeb , final Shell shell , final String ids  ){
		// A null view returns before the busy flag is set.
		if(industrialWeb == null)return;
		final IndustrialShell idShell = industrialWeb.getIndustrialShell();
		idShell.setBusy(true);
		new Job("del"){
			protected IStatus run(final IProgressMonitor monitor){
				try {
					Map map = new HashMap();
					// ids is forwarded as one string parameter, in whatever form the caller built
					// it.
					map.put("ids" , ids );
					KsMessage message = (KsMessage)Httptools.sendWithParams("nv_csi_webTitleMgr_delete" , map);
					if(message.getCode() != 8)throw new ServerException(message.getCode());
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							industrialWeb.refresh();
						}
					});
				}catch(Throwable e){
					PrintInfoUtil.printError("保存企业站点的修改", e);
					KSPromptDialog.openError(idShell.getShell(), e);
				}finally{
					// Busy is cleared through asyncExec after either outcome, queued behind the
					// refresh on success.
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							idShell.setBusy(false);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	/**
	 * 保存站点
	 * @param industrialEdite
	 * @param shell
	 */
	public void saveSite( final IndustrialEdite industrialEdite , final Shell shell ,
						  final McCompanySiteInfoForm form){

		// Does nothing until loadIndustrialSiteData has stored a site view, because the success
		// path refreshes that view.
		if(industrialSite == null)return;
		industrialEdite.setProgressBarVisible(true);
		new Job("siteModifly"){
			protected IStatus run(final IProgressMonitor monitor){
				try {
					BeanMap map = new BeanMap(form);
					Object params = null;
					KsMessage message = null;
					// A null siteId selects the add request; any other value selects update.
					if(form.getSiteId() == null){
						message = (KsMessage)Httptools.sendWithParams("nv_csi_companySiteInfo_add", map);
					}else{
						message = (KsMessage)Httptools.sendWithParams("nv_csi_companySiteInfo_update", map);
					}
					if(message.getCode() != 8){
						// Code 1218 gets its own dialog: the codeMessages template for 1218 is
						// filled with the current site total. The job then returns early, leaving
						// the edit dialog open; finally still hides the progress bar.
						if(1218 == message.getCode()){
							KSPromptDialog.openError(industrialEdite.getShellKs(), KSUtil.formatTemplate(codeMessages.getMessage(String.valueOf(1218)), new String[]{String.valueOf(getSiteTotal())}));
							return Status.OK_STATUS;
						}else{
							throw new ServerException(message.getCode());
						}
					}

					// The site list refreshes before the edit dialog is closed, both on the
					// display thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							industrialSite.refresh();
							if(industrialEdite != null && !industrialEdite.isClose()){
								industrialEdite.close();
							}
						}
					});

				}catch(Throwable e){
					PrintInfoUtil.printError("保存企业站点的修改", e);
					KSPromptDialog.openError(industrialEdite.getShellKs(), e);
				}finally{
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							industrialEdite.setProgressBarVisible(false);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	/**
	 * 更新 站点下的客服
	 * @param industrialSiteDService
	 * @param shell
	 * @param siteId
	 */
	public void updateSiteCs( final IndustrialSiteDService industrialSiteDService , final Shell shell , final Integer siteId ,
							  final List<Integer> selectedIds){
		// Requires a site view stored by loadIndustrialSiteData, since success refreshes it.
		if(industrialSite == null)return;
		industrialSiteDService.setProgressBarVisible(true);
		new Job("monitorIds"){
			protected IStatus run(final IProgressMonitor monitor){
				try {
					// selectedIds are joined by KSUtil.listToString into the csIds parameter.
					final String csIds = KSUtil.listToString(selectedIds);
					Map map = new HashMap();
					map.put("siteId", siteId);
					map.put("csIds", csIds);
					KsMessage message = (KsMessage)Httptools.sendWithParams("nv_csi_companySiteInfo_updateSiteCs", map);
					if(message.getCode() != 8)throw new ServerException(message.getCode());

					// The cache is updated only after the server accepts the change, with the same
					// list that was sent.
					dataCache.setSiteCsIds(selectedIds);

					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							industrialSite.refresh();
						}
					});

				}catch(Throwable e){
					PrintInfoUtil.printError("保存企业站点的修改", e);
					KSPromptDialog.openError(industrialSiteDService.getShellKs(), e);
				}finally{
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							industrialSiteDService.setProgressBarVisible(false);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	/**
	 * 获取客户信息
	 * @param siteId
	 */
	public Map<String, Object> loadCustomerInfo(final Integer siteId){
		// Both requests run inside syncExec, so the caller blocks until they finish; the result is
		// passed out through the customerInfo field, which is why it is read after syncExec
		// returns.
		Display.getDefault().syncExec(new Runnable(){
			public void run() {
				try {
					Map params = new HashMap();
					params.put("siteId" , siteId );
					KsMessage message = (KsMessage)Httptools.sendWithParams("nv_cm_customerInfo_listDeptCustomer" , params);
					// Both requests share the same map with only the siteId parameter.
					KsMessage cstMessage = (KsMessage)Httptools.sendWithParams("nv_csi_companySiteInfo_loadSiteCs" , params);
					// Both responses must carry code 8. Otherwise the error is only logged, and
					// null is returned.
					if(message.getCode() != 8 || cstMessage.getCode() != 8)throw new ServerException(cstMessage.getCode());
					// The customer map from the first response gains a custIds entry holding the
					// list from the second, and that combined map is what the method returns.
					customerInfo = (Map<String, Object>)message.getBean();
					List<Map<String, Object>> csId = (List<Map<String, Object>>)cstMessage.getBean();
					customerInfo.put("custIds" , csId );

				}catch(Throwable e){
					// Reset so a map from an earlier successful call is not returned after a
					// failure.
					customerInfo = null;
					PrintInfoUtil.printError("保存企业站点的修改", e);
				}
			}
		});

		return customerInfo;
	}


	/**
	 * 自动添加网页标题
	 */
	public void setAutoAddWebTitle(final boolean wtmAutoAdd , final KsCommCommand ksCommCommand){
		new Job("setSaveWebEnableButon"){
			protected IStatus run(final IProgressMonitor monitor){
				try {
					Map map = new HashMap();
					map.put("wtmAutoAdd" , wtmAutoAdd);
					KsMessage message = (KsMessage)Httptools.sendWithParams("nv_csi_webTitleMgr_autoAdd", map);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					Display.getDefault().syncExec(new Runnable(){
						public void run() {
							ksCommCommand.execute((Object) null);
						}
					});

				}catch(Throwable e){
					PrintInfoUtil.printError("网页标题开启自动获取时出错", e);
					// As in extendSite, the failure callback runs on the job thread while success
					// goes through syncExec.
					ksCommCommand.execute(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * 按地址加载数据
	 * @param url
	 * @param ksCommCommand
	 */
	public void loadByUrl(String url, KsCommCommandImpl ksCommCommand){
		// Passing null params makes loadIndustrialData use a plain send with no parameters.
		loadIndustrialData(null, url, ksCommCommand);
	}
	
	/**
	 * 按地址加载数据，有参数时带参数请求
	 * @param params
	 * @param url
	 * @param ksCommandImpl
	 */
	public void loadIndustrialData(final Map<String, Object> params, final String url, final KsCommCommandImpl ksCommandImpl){
		new Job("loadIndustialData"){
			protected IStatus run(final IProgressMonitor monitor){
				try {
					KsMessage message = null;
					// Null params select send; a non-null map, even an empty one, selects
					// sendWithParams.
					if(params == null){
						message = (KsMessage)Httptools.send(url);
					}else{
						message = (KsMessage)Httptools.sendWithParams(url, params);
					}
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					final Object data = message.getBean();
					// Success goes to onSuccess with the response bean and failure to execute with
					// the Throwable, both queued on the display thread.
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							ksCommandImpl.onSuccess(data);
						}
					});

				}catch(final Throwable t){
					Display.getDefault().asyncExec(new Runnable(){
						public void run() {
							ksCommandImpl.execute(t);
						}
					});
					PrintInfoUtil.printError("加载企业资料的数据",t);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}
	
}
