/*
 * Controller behind the customer-service staff settings screens: staff and department lists, staff
 * privilege assignment, staff groups, roles, login limits and operation logs. Most public methods
 * wrap one or two Httptools.requestCore calls in an Eclipse Job, so the request runs off the SWT
 * UI thread. A reply code other than 8 becomes a ServerException, and a good reply bean reaches a
 * KsCommCommand callback through Display.asyncExec. Failures usually reach the callback's
 * doException, which is called straight from the worker thread. Shared state links the pages:
 * dataChanged lets reloadCustomerList refetch only after edits, rolePrivilegesCache and
 * allPrivileges keep privilege data between dialog openings, and the three dialog fields are
 * reused until disposed.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.setup.servicemanage.ServiceDeptEdit;
import cn.jalsavel.cs.setup.servicemanage.ServiceGroup;
import cn.jalsavel.cs.setup.servicemanage.ServiceList;
import cn.jalsavel.cs.setup.servicemanage.ServiceOperationDiary;
import cn.jalsavel.cs.setup.servicemanage.ServiceManageShell;
import cn.jalsavel.cs.setup.servicemanage.ServicePermission;
import cn.jalsavel.cs.setup.servicemanage.ServicePrivileges;
import cn.jalsavel.cs.setup.servicemanage.ServicePublic;
import cn.jalsavel.cs.setup.servicemanage.ServiceRolePrivileges;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dirsir.DirsirMainShell;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.MainShell;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.cm.CmCustomerLoginSetForm;
import cn.jalsavel.web.form.cm.CmRoleForm;
import cn.jalsavel.web.form.cm.CmRolePrivilegeForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McCustomerGroupingForm;
import cn.jalsavel.web.form.managecenter.McCustomerInfoManagerForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.n6.mc.McCustInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCsOperLogForm;
import cn.jalsavel.web.form.query.BaseQueryForm;
import cn.jalsavel.web.form.share.CsPrivilegeTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 设置 - 客服名单管理 - 控制器
 */
public class ServiceManageCtrl extends BaseCtrl {

	/**
	 * 设置主界面 
	 */
	private ServiceManageShell manageShell;
	
	/**
	 * 设置客服名单管理 是否有数据改变 
	 */
	private boolean dataChanged = false;
	
	/**
	 * 角色权限缓存 key:角色id  value:权限id
	 */
	private Map<Integer,List<String>> rolePrivilegesCache = new ConcurrentHashMap<Integer,List<String>>();
	
	/**
	 * The full privilege tree, fetched lazily by loadRolePrivilegeTree and reused on later calls;
	 * reloadCustomerList sets it back to null so the next tree load asks the server again.
	 */
	private List<CsPrivilegeTree> allPrivileges;
	
	/**
	 * 部门编辑dialog ServiceDeptEdit
	 */
	private ServiceDeptEdit deptEditDialog;
	
	/**
	 * 权限分配dialog ServicePrivileges
	 */
	private ServicePrivileges privilegesDialog;
	
	/**
	 * 权限编辑dialog ServiceRolePrivileges
	 */
	private ServiceRolePrivileges rolePrivilegesDialog;
	
	//###############################################################################################################
	//#############################################        构造方法        ############################################
	//###############################################################################################################
	/**
	 * 构造方法
	 * @param shell 设置主界面
	 */
	public ServiceManageCtrl(ServiceManageShell shell) {
		// The shell is kept so the refresh helpers, onRoleChanged and deleteOperLogs can ask it
		// which page is showing. refreshGroupList and deleteOperLogs check it for null, while
		// refreshServiceList and onRoleChanged need it non-null.
		this.manageShell = shell;
	}
	
	//###############################################################################################################
	//######################################       设置客服名单 - 客服列表     ################################################
	//###############################################################################################################
	
	/**
	 * 获取部门和其下的客服 
	 * @param customerId  查询条件
	 * @param callback
	 */
	public void queryDept(final String customerId,final KsCommCommand callback){
		// The request runs in a background Job. The reply bean is handed to the callback on the UI
		// thread via asyncExec, while an exception goes to doException directly from the job
		// thread.
		new Job("initData"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String,Object> requestData = new HashMap<String,Object>();
					// The caller's search value is sent under the key queryCtn. It is the only
					// parameter of this request.
					requestData.put("queryCtn", customerId);
					final KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_listDept", requestData);
					// Any reply code other than 8 becomes a ServerException carrying that code, so
					// the catch block handles server rejections and transport errors in one place.
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					// SWT widgets may only be used on the UI thread, so the callback is queued
					// there with asyncExec rather than invoked from the job thread.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(message.getBean());
						}
					});
					
				} catch (Throwable e) {
					PrintInfoUtil.print("客服名单 - 设置客服名单的数据", e);
					callback.doException(e);
				}
				// OK_STATUS is returned even after a failure, so the Jobs framework never reports
				// the error itself; the callback is the only channel for it.
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 获取客服列表
	 * @param callback
	 * @param requestData 查询参数
	 */
	public void queryCustomers(final KsCommCommand callback,final Map<String,Object> requestData){
		// requestData is sent exactly as the caller built it, so paging and filter keys are the
		// caller's responsibility.
		new Job("saveDept"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_query", requestData);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(message.getBean());
						}
					});
					
				} catch (Throwable e) {
					// The error is logged wrapped in ClientException 9600, but the callback
					// receives the raw throwable.
					PrintInfoUtil.print("客服名单 - 设置客服名单的数据", new ClientException(9600, e));
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 保存客服信息
	 * @param form
	 */
	public void saveCustomerInfo(final KsCommCommand callback,final McCustomerInfoManagerForm form,final boolean change){
		// A null customerId selects the add endpoint; any id selects update, and only an update
		// request carries the change flag.
		new Job("saveServiceInfo"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String url = "";
					Integer customerId = form.getCustomerId();
					// The map is raw because the form's BeanMap entries are merged into it below.
					final Map requestData = new HashMap();
					if(customerId == null){
						url = "nv_cm_customerInfo_add";
					}else{
						url = "nv_cm_customerInfo_update";
						requestData.put("change", change);
					}
					
					PrintInfoUtil.print("===: "+form.getSignature());
					// The tag nickname is converted with Html2Text, trimmed, and cut to its first
					// 40 characters. For example, a 55-character result keeps characters 0 to 39.
					// An empty result leaves the form's existing nickName untouched.
					String tagNickName = form.getTagNickName();
					if(KSUtil.isNotEmpty(tagNickName)){
						String nickName = HtmlUtil.Html2Text(tagNickName).trim();
						if(nickName.length() > 40){
							nickName = nickName.substring(0, 40);
						}
						if(KSUtil.isNotEmpty(nickName)){
							form.setNickName(nickName);
						}
					}
					
					// The form is read only after the nickname step, so a derived nickName is sent
					// along with every other form property as request parameters.
					requestData.putAll(new BeanMap(form));
					final KsMessage message = (KsMessage)Httptools.requestCore(url, requestData);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					
					//如果保存的客服和当前登陆用户是一个人，则刷新当前客服信息保存到内存中
					if(NumberUtils.isEqualsInt(getCurrentCustomer().getBaseCustomerId(),customerId)){
						final BaseCustInfoForm customer = getCurrentCustomer();
						// copyProperties copies matching properties from the form onto the current
						// customer object, and that same object is stored back into memoryService.
						BeanUtils.copyProperties(customer, form);
						memoryService.setCustInfo(customer);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// Two main-shell types are handled. For any other shell type the
								// displayed customer info is left as it was.
								KSVerShell ksVerShell = MainCtrl.getInstance().getMainShell();
								if(ksVerShell instanceof MainShell){
									MainShell mainShell = (MainShell)ksVerShell;
									mainShell.getKsToolBar().setCustomerInfo(getCurrentCustomer());
								}else if(ksVerShell instanceof DirsirMainShell){
									DirsirMainShell mainShell = (DirsirMainShell)ksVerShell;
									mainShell.setCustomerInfo(getCurrentCustomer());
								}

								try {
									// loginCode stays empty unless the customer is a
									// PcCustomerInfo or McCustInfoForm. It is passed with the
									// login name and company id to Httptools.initValidateString.
									String loginCode = "";
									if(customer instanceof PcCustomerInfo){
										loginCode = ((PcCustomerInfo)customer).getLoginCode();
									}else if(customer instanceof McCustInfoForm){
										loginCode = ((McCustInfoForm)customer).getLoginCode();
									}
									// Any exception from this call is caught and ignored, so it
									// does not escape the UI runnable.
									Httptools.initValidateString(loginCode, customer.getBaseLoginName(), customer.getBaseCompId());
								} catch (Exception e) {
								}
							}
						});
					}
					
					// This runnable is posted after the profile runnable, and asyncExec runs them
					// in order. So the toolbar is updated before the caller's callback runs and
					// the list page reloads.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(message.getBean());
							refreshServiceList();	//刷新客服列表
						}
					});
					
				} catch (Throwable e) {
					// The exception message is parsed as an int code. Codes 7003 and 7007 are not
					// logged, but every failure still reaches doException.
					int i = KSUtil.getInt(e.getMessage());
					if(i !=7003 && i != 7007){
						PrintInfoUtil.print("客服名单 - 更新客服信息", new ClientException(9600, e));
					}
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 重新加载部门和客服列表（有数据改变时）
	 */
	public void reloadCustomerList(){
		// allPrivileges is cleared on every call, even when dataChanged is false and no request is
		// made.
		allPrivileges = null;
		Job job = new Job("doClose"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The reply bean is a map holding deptList and custList.
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_listDeptCustomer");
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					
					Map<String,List> bean = (Map<String,List>)message.getBean();
					final List deptList = (List)bean.get("deptList");
					final List custList = (List)bean.get("custList");
					BaseCustInfoForm currentCustomer = null;
					// The loop looks for the logged-in user's fetched record by id. The record
					// becomes the cached profile and is removed from the list, so it is not listed
					// twice when the profile is added below.
					for (Object obj : custList) {
						BaseCustInfoForm customer = (BaseCustInfoForm)obj;
						if(NumberUtils.isEqualsInt(customer.getBaseCustomerId(),getCurrentCustomer().getBaseCustomerId())){
							currentCustomer = customer;
							break;
						}
					}
					if(currentCustomer!=null){
						memoryService.setCustInfo(currentCustomer);
						custList.remove(currentCustomer);
					}
					memoryService.setDepartments(deptList);
					// Whatever memoryService now returns as the profile is added once at the end
					// of custList before the list is stored.
					BaseCustInfoForm savedCustomer = memoryService.getCustInfo();
					if(custList!=null&&savedCustomer!=null){
						custList.add(savedCustomer);
					}
					memoryService.setCustInfos(custList);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// Refreshes every dialog list in the main shell so it shows the new
							// department and staff data.
							MainCtrl.getInstance().getMainShell().getKsDialogList().refreshAllLists();
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("客服名单 - 保存部门信息", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		// Nothing is fetched unless a save, delete or list refresh set dataChanged; the flag is
		// not reset here, so later calls fetch again.
		if(dataChanged){
			job.schedule();
		}
	}
	
	/**
	 * 刷新客服列表
	 */
	private void refreshServiceList(){
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Only the staff list page is refreshed. dataChanged is set only in that branch,
				// so a save finished while another page is current does not set it here.
				ServicePublic sp = manageShell.getCurrentPage();
				if(sp instanceof ServiceList){
					ServiceList sl = (ServiceList)sp;
					sl.refreshPagination();
					dataChanged = true;
				}
			}
		});
	}
	
	/**
	 * 删除客服
	 * @param ids
	 */
	public void deleteCustomers (final KsCommCommand callback, final List<Object> ids){
		// The ids are joined by KSUtil.list2String and sent as one ids parameter. An empty list is
		// not filtered out before sending.
		new Job("setDelCustormerId"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String idStr = KSUtil.list2String(ids);
					final Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("ids", idStr);
					final KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_delete", requestData);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// No bean is returned to the callback; the list page reloads itself
							// through refreshServiceList.
							callback.doCallback(null);
							refreshServiceList();	//刷新客服列表
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("客服名单 - 删除客服信息", new ClientException(9600, e));
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 将客服移动到指定部门
	 * @param customerIds 以逗号连接的customerId字符串  例如: 123,124,125
	 * @param deptId 要移动到的部门id
	 */
	public void moveCustomersToDept(final KsCommCommand callback, final String customerIds, final Integer deptId){
		// The call is logged before its arguments are checked.
		PrintInfoUtil.print("客服名单 - 移动客服的部门  "+"customerIds:"+customerIds+"   deptId:"+deptId);
		// An empty id string or a null department returns without touching the callback, so the
		// caller gets neither success nor error.
		if(KSUtil.isEmpty(customerIds) || deptId == null) return;
		new Job("moveServiceBreanch"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("deptId", deptId);
					requestData.put("customerIds", customerIds);
					final KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_updateCsDept", requestData);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(null);
							refreshServiceList();		//刷新客服列表
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("客服名单 - 移动客服的部门", new ClientException(9600, e));
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	//###############################################################################################################
	//####################################### 设置客服名单 - 部门编辑   #############################################
	//###############################################################################################################
	
	/**
	 * 部门编辑dialog  ServiceDeptEdit
	 * @param parent 父shell
	 * @param serviceList  客服界面 ServiceList
	 * @param deptForm 部门信息 McDepartmentInfoForm
	 */
	public void openDeptEdit(Shell parent,ServiceList serviceList,McDepartmentInfoForm deptForm){
		// The dialog is built once and reused while undisposed. parent, serviceList and deptForm
		// passed on later calls take effect only after the old dialog is disposed.
		if(deptEditDialog == null || deptEditDialog.isDisposed()){
			deptEditDialog = new ServiceDeptEdit(parent,serviceList,this,deptForm);
		}
		deptEditDialog.open();
	}
	
	/**
	 * 部门信息保存
	 * @param callback
	 * @param deptForm 部门信息
	 */
	public void saveDept(final KsCommCommand callback, final McDepartmentInfoForm deptForm){
		// A null form returns without any callback.
		if(deptForm == null) return;
		new Job("saveDept"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String url = "";
					// The company id comes from the logged-in user and replaces whatever the
					// caller's form held. The caller's object itself is modified.
					deptForm.setCompId(getCurrentCustomer().getBaseCompId());
					// A form without deptId is a new department, so the add endpoint is used.
					if(deptForm.getDeptId() == null){
						url = "nv_cm_customerInfo_addDept";
					}else{
						url = "nv_cm_customerInfo_updateDept";
					}
					KsMessage message = (KsMessage)Httptools.requestCore(url, new BeanMap(deptForm));
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					final KsMessage fmessage = message;
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							callback.doCallback(fmessage.getBean());
						}
					});
					
					// The flag is set on the job thread after the success callback is queued, so a
					// later reloadCustomerList refetches departments. Failures here are not
					// logged, only passed to doException.
					dataChanged = true;
				} catch (Throwable e) {
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 删除部门
	 * @param callback
	 * @param deptForm 部门信息
	 */
	public void deleteDept(final KsCommCommand callback, McDepartmentInfoForm deptForm){
		// A null form, or a form without deptId, returns silently. Only that one department id is
		// sent, under the key ids.
		if(deptForm == null) return;
		final Integer deptId = deptForm.getDeptId();
		if(deptId == null) return;
		new Job("deleteDept"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("ids", deptId);
					final KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_deleteDept", requestData);
					if(message.getCode() != 8){
						throw new ServerException(message.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(null);
						}
					});
					
					dataChanged = true;
				} catch (Throwable e) {
					PrintInfoUtil.print("客服名单 - 删除部门", new ClientException(9600, e));
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	//###############################################################################################################
	//##################################### 设置客服名单 - 权限分配  #############################################
	//###############################################################################################################
	
	/**
	 * 打开权限分配dialog
	 * @param parent 父shell
	 * @param customerId 客服id(被分配权限的客服)
	 * @param oldRoleId 原角色id
	 */
	public void openPrivileges(Shell parent,Integer customerId, Integer oldRoleId){
		// Same reuse rule as openDeptEdit: customerId and oldRoleId matter only when a new dialog
		// is built. loadRolePrivileges and onRoleChanged also use this field, and clearCaches
		// clears it.
		if(privilegesDialog == null || privilegesDialog.isDisposed()){
			privilegesDialog = new ServicePrivileges(parent,this,oldRoleId,customerId);
		}
		privilegesDialog.open();
	}
	
	/**
	 * 加载权限设置界面显示数据
	 * @param customerId 客服id
	 * @param callback
	 */
	public void loadPrivilegesData(final KsCommCommand callback, final Integer customerId, final Integer roleId){
		// Two requests run in sequence: first the role list, then this staff member's privileges.
		// A failure in either one skips the success callback.
		new Job("setPrivilegesData"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final List<CmRoleForm> defaultRoles = new ArrayList<CmRoleForm>();	//默认角色
					final List<CmRoleForm> customRoles = new ArrayList<CmRoleForm>();	//自定义角色

					//获取角色
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_role_list");
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					List<CmRoleForm> roles = (List<CmRoleForm>)message.getBean();
					// Roles are split by KSUtil.isTrue on isDefault. For example, three roles
					// flagged true, false, true give two defaultRoles and one customRole.
					for (CmRoleForm role : roles) {
						if(KSUtil.isTrue(role.getIsDefault())){//默认角色
							defaultRoles.add(role);
						}else{
							customRoles.add(role);
						}
					}
					
					final Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("customerId", customerId);
					//查询该客服对应的权限
					final List<CsPrivilegeTree> pris = new ArrayList<CsPrivilegeTree>();
					message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_loadPrivs", requestData);
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					// roleId is only logged; it is not sent with either request.
					pris.addAll((List<CsPrivilegeTree>)message.getBean());
					PrintInfoUtil.print("客服名单 - 设置权限分配界面数据 defaultRoles:"+defaultRoles.size()+"  customRoles:"+customRoles.size()
							+"  pris:"+pris.size()+"  roleId:"+roleId);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The caller receives one map holding the keys defaultRoles,
							// customRoles and pris.
							Map<String,Object> resultData = new HashMap<String,Object>();
							resultData.put("defaultRoles", defaultRoles);
							resultData.put("customRoles", customRoles);
							resultData.put("pris", pris);
							callback.doCallback(resultData);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("客服名单 - 设置权限分配界面数据", new ClientException(9600, e));
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 根据角色id获取角色所拥有的权限信息
	 * @param roleId 角色id
	 */
	public void loadRolePrivileges(final Integer roleId){
		// Results go straight to privilegesDialog.checkPrivileges instead of a callback, so the
		// dialog field must be set before this is called.
		PrintInfoUtil.print("客服名单 - 设置权限分配界面 根据角色id获取角色所拥有的权限信息 roleId:"+roleId+"  rolePriMap:"+rolePrivilegesCache.keySet());
		if(roleId == null) return;
		// A cached role skips the server. Entries are added below and dropped only by clearCaches,
		// so a role changed after its first load keeps its old ids until then.
		if(rolePrivilegesCache.containsKey(roleId)){
			final List<String> cached = rolePrivilegesCache.get(roleId);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					privilegesDialog.checkPrivileges(cached);
				}
			});
		}else{
			new Job("setPrivilegesData"){
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						final Map<String,Object> requestData = new HashMap<String,Object>();
						requestData.put("roleId", roleId);
						// A null role bean caches nothing and leaves the dialog unchanged.
						KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_role_load", requestData);
						if(message.getCode() != 8) throw new ServerException(message.getCode());
						CmRoleForm roleForm = (CmRoleForm)message.getBean();
						if(roleForm != null){
							final List<String> resIds = new ArrayList<String>();
							List<CmRolePrivilegeForm> priForms = roleForm.getCmRolePrivilegeForms();
							// resIds keep the order of the role's privilege forms.
							for (CmRolePrivilegeForm priForm : priForms) {
								resIds.add(priForm.getResId());
							}
							rolePrivilegesCache.put(roleId, resIds);
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									privilegesDialog.checkPrivileges(resIds);
								}
							});
						}
					} catch (Throwable e) {
						PrintInfoUtil.print("客服名单 - 设置权限分配界面 根据角色id获取角色所拥有的权限信息", new ClientException(9600, e));
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	
	/**
	 * 保存更新客服权限设置
	 * @param customerId
	 * @param roleId
	 * @param resIdsStr
	 */
	public void saveCustomerPrivileges(final KsCommCommand callback, final Integer customerId, final Integer roleId, final String resIdsStr){
		// resIdsStr is sent exactly as the caller joined it, together with customerId and roleId.
		PrintInfoUtil.print("客服名单 - 保存更新客服权限设置  customerId:"+customerId+"  roleId:"+roleId+"  resIdsStr:"+resIdsStr);
		new Job("setPrivilegesData"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("customerId", customerId);
					requestData.put("roleId", roleId);
					requestData.put("resIdsStr", resIdsStr);
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_updateCsPriv", requestData);
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(null);
							refreshServiceList();
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("客服名单 - 保存更新客服权限设置", new ClientException(9600, e));
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	//###############################################################################################################
	//######################################          设置客服分组           ################################################
	//###############################################################################################################
	
	/**
	 * 加载客服分组数据
	 * @param callback
	 * @param curPage
	 */
	public void queryGroups(final KsCommCommand callback,final int curPage,final int pageSize,final String languageType){
		// Paging comes from curPage and pageSize, and rows are ordered by groupId ascending. The
		// BeanMap is copied into a plain HashMap so that languageType can be added as an extra key
		// without going through the bean.
		new Job("setDeptAndCustomerData"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					BaseQueryForm form = new BaseQueryForm();
					form.setCurPage(curPage);
					form.setPageSize(pageSize);
					form.setOrderName("groupId");
					form.setOrderDesc("asc");
					BeanMap requestData = new BeanMap(form);
					Map map = new HashMap();
					map.putAll(requestData);
					map.put("languageType",languageType);
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerGrouping_query",map);
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(message.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("客服分组 - 设置分组的数据", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 从服务器加载部门和客服数据
	 */
	public void loadCompanySites(final KsCommCommandImpl callback){
		// Fetches the same department-and-staff reply as reloadCustomerList, with an empty
		// parameter map. The raw bean goes to the callback, and memoryService is not updated.
		new Job("setDeptAndCustomerData"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_listDeptCustomer",new HashMap<String,Object>());
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(message.getBean());
						}
					});
				}catch(Throwable e){
					PrintInfoUtil.print("保存企业站点的修改", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 保存分组
	 * @param callback
	 * @param groupForm
	 */
	public void saveGroup(final KsCommCommand callback, final McCustomerGroupingForm groupForm){
		new Job("saveGroupInfo"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String url = "";
					// A null groupId adds a group; any other value updates it.
					if(groupForm.getGroupId() == null){
						url = "nv_cm_customerGrouping_add";
					}else{
						url = "nv_cm_customerGrouping_update";
					}
					KsMessage message = (KsMessage)Httptools.requestCore(url, new BeanMap(groupForm));
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(null);
						}
					});
					// Called on the job thread after the success callback is queued.
					// refreshGroupList queues its own UI runnable, so the group page reloads after
					// the callback has run.
					refreshGroupList();
				} catch (Throwable e) {
					PrintInfoUtil.print("客服分组 - 保存分组信息出错", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 删除分组
	 * @param callback
	 * @param ids
	 */
	public void deleteGroups(final KsCommCommand callback, final List<Integer> ids){
		// A null list returns with no callback. Unlike saveGroup, a successful delete does not
		// refresh the group page here.
		if(ids == null) return;
		new Job("setDelGroupId"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String idStr = KSUtil.list2String(ids);
					Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("ids", idStr);
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerGrouping_delete", requestData);
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(null);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("客服分组 - 删除分组 ids:"+ids, e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 刷新分组列表
	 */
	private void refreshGroupList(){
		// Reloads the group page only when it is the current page; with no shell nothing happens.
		if(manageShell == null) return;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				ServicePublic sp = manageShell.getCurrentPage();
				if(sp instanceof ServiceGroup){
					((ServiceGroup)sp).initData();
				}
			}
		});
	}
	
	//###############################################################################################################
	//######################################       设置客服 - 设置权限         ################################################
	//###############################################################################################################
	
	/**
	 * 从服务器获取企业站点信息
	 * @param callback
	 */
	public void loadCompanySitesData(final KsCommCommandImpl callback){
		// Only the data entry of the reply map is passed on. Here doException is called before the
		// failure is logged.
		new Job("initDataSite"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage message = (KsMessage)Httptools.requestCore("nv_csi_companySiteInfo_list");
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Map<String, List> bean = (Map<String, List>) message.getBean();
					final List data = bean.get("data");
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(data);
						}
					});
				} catch (Throwable e) {
					callback.doException(e);
					PrintInfoUtil.print("获取站点信息", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 查询角色
	 * @param callback
	 * @param curPage
	 */
	public void queryRoles(final KsCommCommand callback, final int curPage, final int pageSize){
		// Paged role query ordered by roleId ascending; the query form's properties are sent
		// directly as parameters.
		new Job("setServicePermissionData"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					BaseQueryForm form = new BaseQueryForm();
					form.setCurPage(curPage);
					form.setPageSize(pageSize);
					form.setOrderName("roleId");
					form.setOrderDesc("asc");
					
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_role_query", new BeanMap(form));
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(message.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("权限操作 - 设置权限数据", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 打开权限编辑dialog  ServiceRolePrivileges
	 * @param parent 父shell
	 * @param roleForm 角色信息
	 */
	public void openRolePrivileges(Shell parent, CmRoleForm roleForm){
		// Reused while undisposed, so a different roleForm passed later is ignored until the
		// dialog is disposed.
		if(rolePrivilegesDialog == null || rolePrivilegesDialog.isDisposed()){
			rolePrivilegesDialog = new ServiceRolePrivileges(parent,roleForm,this);
		}
		rolePrivilegesDialog.open();
	}
	
	/**
	 * 加载权限设置界面的权限树数据
	 * @param callback
	 * @param roleId 角色id
	 */
	public void loadRolePrivilegeTree(final KsCommCommand callback, final Integer roleId){
		new Job("setRolePrivileges"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Fetched once and then kept in allPrivileges, which reloadCustomerList
					// clears. The fetch and the cache write both happen on the job thread.
					List<CsPrivilegeTree> tree = allPrivileges;
					if(tree == null){
						KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerInfo_loadPrivsEmpty");
						if(message.getCode() != 8) throw new ServerException(message.getCode());
						
						tree = (List<CsPrivilegeTree>)message.getBean();
						allPrivileges = tree;
					}
					final List<CsPrivilegeTree> privileges = tree;
					
					final List<String> resIds = new ArrayList<String>();
					// With a null roleId, as for a role being added, resIds stays empty and no
					// role request is made.
					if(roleId != null){
						Map<String,Object> requestData = new HashMap<String,Object>();
						requestData.put("roleId", roleId);
						KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_role_load", requestData);
						if(message.getCode() != 8) throw new ServerException(message.getCode());
						CmRoleForm roleForm = (CmRoleForm)message.getBean();
						if(roleForm != null){
							List<CmRolePrivilegeForm> priForms = roleForm.getCmRolePrivilegeForms();
							if(priForms != null && priForms.size() > 0){
								for (CmRolePrivilegeForm priForm : priForms) {
									// Each id passes through KSUtil.getString here, whereas
									// loadRolePrivileges stores getResId unchanged.
									resIds.add(KSUtil.getString(priForm.getResId()));
								}
							}
						}
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The caller receives one map holding the keys allPrivileges and
							// resIds.
							Map<String,Object> resultData = new HashMap<String,Object>();
							resultData.put("allPrivileges", privileges);
							resultData.put("resIds", resIds);
							callback.doCallback(resultData);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("权限操作 - 初始化设置权限树项出错", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 保存角色权限
	 * @param callback
	 * @param roleForm
	 */
	public void saveRole(final KsCommCommand callback, final CmRoleForm roleForm){
		new Job("saveRolePrivileges"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String url = "";
					// A null roleId adds a role. The form, with the current company id set, is
					// sent as a single JSON string under jsonData rather than as separate fields.
					if(roleForm.getRoleId() == null){
						url = "nv_cm_role_add";
					}else{
						url = "nv_cm_role_update";
					}
					roleForm.setCompId(getCurrentCustomer().getBaseCompId());
					String jsonData = JSONObject.fromObject(roleForm).toString();
					Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("jsonData", jsonData);
					KsMessage message = (KsMessage)Httptools.requestCore(url, requestData);
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					final KsMessage fmessage = message;
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(fmessage.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("权限操作 - 保存角色权限出错", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 删除角色
	 * @param callback
	 * @param ids
	 */
	public void deleteRoles(final KsCommCommand callback, final List<Integer> ids){
		// A null list returns silently. Deleted roles stay in rolePrivilegesCache until
		// clearCaches is called.
		if(ids == null) return;
		new Job("deleteRoles"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String idStr = KSUtil.list2String(ids);
					Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("ids", idStr);
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_role_delete", requestData);
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(null);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("权限操作 - 删除权限数据", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 获取内存中的企业站点信息
	 */
	public List<McCompanySiteInfoForm> getCompanySites(){
		// Reads synchronously from memoryService; no method here fills that list.
		return memoryService.getCompanySites();
	}
	
	/**
	 * 角色列表有变化时刷新或拼接数据
	 * @param roleForm
	 */
	public void onRoleChanged(CmRoleForm roleForm){
		// On the permission page the role list reloads. On any other page the role is added to the
		// privilege dialog's custom roles, and only if that dialog exists and is undisposed.
		ServicePublic sp = manageShell.getCurrentPage();
		if(sp instanceof ServicePermission){//权限界面
			ServicePermission sPermission = (ServicePermission)sp;
			sPermission.initData();
		}else{//权限分配界面
			if(privilegesDialog == null || privilegesDialog.isDisposed()) return;
			privilegesDialog.addCustomRole(roleForm);
		}
	}
	
	//###############################################################################################################
	//######################################       设置- 设置登陆限制         ################################################
	//###############################################################################################################
	/**
	 * 加载登陆限制客服列表
	 */
	public void loadLoginLimitList(final KsCommCommand callback){
		new Job("setLoginLimitData"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Same department-and-staff endpoint as reloadCustomerList, but only custList
					// is used and departments are not stored.
					KsMessage message =(KsMessage)Httptools.requestCore("nv_cm_customerInfo_listDeptCustomer");
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Map<String, List> result = (Map<String, List>) message.getBean();
					List<BaseCustInfoForm> custList = result.get("custList");
					// The saved customer replaces its entry in the fetched list before it is stored. The
					// callback then reads the list back from memory instead of using the local
					// one.
					BaseCustInfoForm savedCustomer = memoryService.getCustInfo();
					if(custList!=null&&savedCustomer!=null){
						// Stops at the first id match. The break right after remove keeps the
						// for-each from continuing over the changed list.
						for (BaseCustInfoForm customer : custList) {
							if(NumberUtils.isEqualsInt(customer.getBaseCustomerId(),savedCustomer.getBaseCustomerId())){
								custList.remove(customer);
								break;
							}
						}
						custList.add(savedCustomer);
					}
					memoryService.setCustInfos(custList);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							List<BaseCustInfoForm> cus = memoryService.getCustomerList();
							callback.doCallback(cus);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("登录限制 - 初始化客服列表数据出错", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 根据客服id加载登陆限制数据
	 * @param callback
	 * @param customerId 客服id
	 */
	public void loadLoginLimitInfo(final KsCommCommand callback, final Integer customerId){
		// A null id returns with no callback.
		if(customerId == null){
			return;
		}
		new Job("loadLoginLimitInfo"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("customerId", customerId);
					KsMessage message =(KsMessage)Httptools.requestCore("nv_cm_customerLoginSet_load", requestData);
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(message.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("登录限制 - 根据客服id加载登录限制数据出错", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 保存登陆限制
	 * @param callback
	 */
	public void saveLoginLimits(final KsCommCommand callback,final Map<Integer,CmCustomerLoginSetForm> limits){
		// A null or empty map finishes at once. doCallback(null) then runs on the calling thread,
		// not through asyncExec.
		if(limits == null || limits.size() == 0){
			callback.doCallback(null);
			return;
		}
		new Job("saveLoginLimitInfo"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					List<CmCustomerLoginSetForm> forms = new ArrayList<CmCustomerLoginSetForm>();
					// Only the map's values are sent, as one JSON array. The customerId keys are
					// not sent themselves; each form must carry its own id.
					for (Integer customerId : limits.keySet()) {
						forms.add(limits.get(customerId));
					}
					String jsonData = JSONArray.fromObject(forms).toString();
					Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("jsonData", jsonData);
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerLoginSet_update", requestData);
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(null);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("登录限制 - 保存登录限制数据出错", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	//###############################################################################################################
	//######################################       设置- 设置操作日志          ################################################
	//###############################################################################################################
	
	/**
	 * 查询操作日志
	 * @param callback
	 * @param form
	 */
	public void queryOperLogs(final KsCommCommand callback, OcCsOperLogForm form){
		// A null form returns silently. The Job uses form although it is not declared final, so
		// the code needs Java 8 effectively-final capture.
		if(form == null) return;
		new Job("setServiceOperationData"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Logs the form's properties before the company id is set.
					PrintInfoUtil.readBeanProperties(form);
					
					// The company id is forced to the logged-in user's, whatever the form held.
					form.setCompId(getCurrentCustomer().getBaseCompId());
					
					KsMessage message =(KsMessage)Httptools.requestCore("nv_cm_customerOperLog_query", new BeanMap(form));
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.doCallback(message.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("操作日志 - 查找操作日志", e);
					callback.doException(e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 删除操作日志，成功后重新加载操作日志页
	 * @param shell
	 * @param ids
	 */
	public void deleteOperLogs(final Shell shell, final List<Integer> ids){
		// No ids are collected when the confirm dialog is cancelled: nothing is sent then.
		if(ids == null || ids.isEmpty()) return;
		// Unlike the other deletes there is no callback. On success the operation log page reloads
		// if it is current; on failure an exception dialog is shown on shell.
		new Job("deleteOperLogs"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String,Object> requestData = new HashMap<String,Object>();
					requestData.put("ids", KSUtil.list2String(ids));
					KsMessage message = (KsMessage)Httptools.requestCore("nv_cm_customerOperLog_delete", requestData);
					if(message.getCode() != 8) throw new ServerException(message.getCode());
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(manageShell == null) return;
							ServicePublic sp = manageShell.getCurrentPage();
							if(sp instanceof ServiceOperationDiary){
								((ServiceOperationDiary)sp).initData();
							}
						}
					});
				} catch (final Throwable e) {
					PrintInfoUtil.print("操作日志 - 删除操作日志 ids:"+ids, e);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The shell may have closed while the job ran, so it is checked before
							// the dialog is shown.
							if(shell != null && !shell.isDisposed()) KSPromptDialog.showExceptionDefault(shell, e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * 清除缓存数据
	 */
	public void clearCaches(){
		// Drops cached role privileges and forgets the privilege dialog, so the next
		// openPrivileges builds a new one. allPrivileges and the other two dialogs are kept.
		rolePrivilegesCache.clear();
		privilegesDialog = null;
	}
	
}
