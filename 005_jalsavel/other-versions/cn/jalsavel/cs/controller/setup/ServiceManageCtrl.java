/*
 * Client-side controller for the customer-service settings screens: service staff, departments,
 * groups, roles and privileges, login limits, operation logs and company sites. Nearly every
 * public method builds a parameter map, calls a named server API through Httptools on an Eclipse
 * background Job, and treats any reply code other than 8 as a ServerException. Results go back to
 * the caller's KsCommCommand, with success delivered on the SWT UI thread. State shared between
 * calls includes the needReload flag read by reloadOnClose, the role-to-resource-id cache filled
 * by loadRolePrivileges and evicted by saveRole and clearCaches, and the lazily loaded privilege
 * tree. The open-dialog methods keep one dialog of each kind and reuse it while it is still open.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.cs.setup.servicemanage.ServiceDeptEdit;
import cn.jalsavel.cs.setup.servicemanage.ServiceGroup;
import cn.jalsavel.cs.setup.servicemanage.ServiceList;
import cn.jalsavel.cs.setup.servicemanage.ServiceManageShell;
import cn.jalsavel.cs.setup.servicemanage.ServicePermission;
import cn.jalsavel.cs.setup.servicemanage.ServicePrivileges;
import cn.jalsavel.cs.setup.servicemanage.ServicePublic;
import cn.jalsavel.cs.setup.servicemanage.ServiceRolePrivileges;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KsCommCommand;
import cn.jalsavel.frame.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.cm.CmCustomerLoginSetForm;
import cn.jalsavel.web.form.cm.CmRoleForm;
import cn.jalsavel.web.form.cm.CmRolePrivilegeForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McCustomerGroupingForm;
import cn.jalsavel.web.form.managecenter.McCustomerInfoManagerForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.onlinecs.OcCsOperLogForm;
import cn.jalsavel.web.form.query.BaseQueryForm;
import cn.jalsavel.web.form.share.CsPrivilegeTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 客服设置控制器类
 */
public class ServiceManageCtrl extends BaseCtrl {
	// 记录是否需要主界面刷新
	private boolean needReload = false;
	// 缓存角色权限， 避免加载角色权限重复查询
	private Map<Integer, List<String>> rolePri = Collections.synchronizedMap(new HashMap<Integer, List<String>>());
	// 所有的权限树缓存
	private List<CsPrivilegeTree> priTree;
	// 客服设置Shell面板
	private ServiceManageShell manageShell;
	
	// 维护部门对话框
	private ServiceDeptEdit deptEdit;
	
	// 设置客服权限对话框
	private ServicePrivileges servicePrivileges;
	
	// 角色权限维护的对话框
	private ServiceRolePrivileges rolePrivileges;
	
	/**
	 * Keeps the settings shell so that refreshServiceList, refreshGroupList and onRoleChanged can
	 * ask it which panel is currently shown.
	 */
	public ServiceManageCtrl(ServiceManageShell manageShell) {
		this.manageShell = manageShell;
	}
	
	/**
	 * 获取部门数据
	 * 
	 *@param queryCtn
	 *@param ksCommCommand
	 */
	public void loadDeptList(final String queryCtn, final KsCommCommand ksCommCommand) {
		// The request runs on an Eclipse Job worker thread, not the UI thread, so the caller
		// returns at once and the result arrives later through ksCommCommand.
		Job job = new Job("initData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("queryCtn", queryCtn);
					final KsMessage message = (KsMessage) Httptools.request("nv_cm_customerInfo_listDept", params);
					// 8 is the only reply code accepted here. Any other code is rethrown as a
					// ServerException so that it reaches the catch block below, and no success
					// callback is queued.
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					// asyncExec queues the callback on the SWT UI thread, which lets the callback
					// touch widgets. Calling it directly from the job thread would fail on widget
					// access.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 返回部门数据
							ksCommCommand.onSuccess(message.getBean());
						}
					});
					
				} catch (Throwable t) {
					PrintInfoUtil.error("客服名单 - 设置客服名单的数据", t);
					// onError is called directly on the job thread, not through asyncExec, so an
					// error handler that updates widgets has to switch threads itself.
					ksCommCommand.onError(t);
				}
				// The job reports OK even after a failure. Errors reach the caller only through
				// the callback and the log.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	
	/**
	 * 远程查找客服模糊，昵称，客服工号，登陆账号，身份证号，手机号
	 *@param ksCommCommand
	 *@param page
	 *@param pageSize
	 *@param choiceDepId
	 *@param queryCtn
	 */
	public void queryCustomers(final KsCommCommand ksCommCommand, final int page, final int pageSize, final Integer choiceDepId, final String queryCtn) {
		// Paged customer search: the page and size are set on a BaseQueryForm, and the department
		// id and search text are added on top of them.
		Job job = new Job("saveDept") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					BaseQueryForm form = new BaseQueryForm();
					form.setCurPage(page);
					form.setPageSize(pageSize);
					// 转换加载数据
					BeanMap beanMap = new BeanMap(form);
					Map params = new HashMap();
					params.putAll(beanMap);
					// choiceDepId may be null. It is still put into the map as a null value rather
					// than being left out.
					params.put("deptId", choiceDepId);
					params.put("queryCtn", queryCtn);
					final KsMessage message = (KsMessage) Httptools.request("nv_cm_customerInfo_query", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ksCommCommand.onSuccess(message.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.error("客服名单 - 设置客服名单的数据", new ClientException(9600, e));
					ksCommCommand.onError(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 增加或者修改客服数据
	 *@param form
	 */
	public void saveServiceInfo(final KsCommCommand ksCommCommand, final McCustomerInfoManagerForm form, final boolean isChange) {
		// Saves one customer, then refreshes whatever depends on that customer: the main view when
		// the edited customer is the logged-in one, and the service list panel.
		Job job = new Job("saveServiceInfo") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String apiName = "";
					Integer customerId = form.getCustomerId();
					Map params = new HashMap();
					// A form without a customerId is sent to the add API. A form with one is sent
					// to update, together with the isChange flag.
					if (customerId == null) {
						apiName = "nv_cm_customerInfo_add";
					}else{
						apiName = "nv_cm_customerInfo_update";
						params.put("change", isChange);
					}
						
					PrintInfoUtil.info("===: " +form.getSignature());
					
					// The form's properties are added after "change", so a form property with the
					// same key would overwrite it.
					params.putAll(new BeanMap(form));
					// 发送请求更新客服信息
					final KsMessage ksMsg = (KsMessage) Httptools.request(apiName, params);
					if (ksMsg.getCode() != 8) {
						throw new ServerException(ksMsg.getCode()); 
					}
					
					// When the saved customer is the one currently logged in, the locally cached
					// profile is updated too, so the client does not keep showing stale data.
					if(NumberUtils.isEqual(getCurrentCustomer().getCustomerId(), customerId)){
						final PcCustomerInfo customer = getCurrentCustomer();
						// The form's properties are copied onto the cached customer object, and
						// that object is stored back into dataCache before the UI update is
						// queued.
						BeanUtils.copyProperties(customer, form);
						
						dataCache.setCurrentCustomer(customer);
						
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								//修改了自己的信息
								MainCtrl.getInstance().getMainView().updateCurrentCustomer(getCurrentCustomer());
								try {
									// Sends the changed login code, name and company id through
									// Httptools. Any exception from this notice is swallowed, so
									// the main-view update above still takes effect.
									Httptools.notifyCustomerChanged(customer.getLoginCode(), customer.getLoginName(), customer.getCompId());
								} catch (Exception e) {
								}
							}
						});
					}

					// The success callback runs first. refreshServiceList then queues a second
					// asyncExec, so the list reload happens in a later UI cycle, after the
					// callback has finished.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							ksCommCommand.onSuccess(ksMsg.getBean());
							// 刷新客服列表数据
							refreshServiceList();
						}
					});
				} catch (Throwable e) {
					// A failure whose message parses to 7003 is not logged, but it is still passed
					// to onError. Messages that do not parse give 0 and are logged.
					if(KSUtil.parseIntOrZero(e.getMessage())!=7003){
						PrintInfoUtil.error("客服名单 - 更新客服信息", new ClientException(9600, e));
					}
					ksCommCommand.onError(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 删除指定的客服数据
	 *@param ids 需要删除的客服
	 */
	public void deleteCustomers(final KsCommCommand ksCommCommand, final List<Integer> ids) {
		Job job = new Job("setDelCustormerId") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The ids list is joined into a single string by KSUtil.listToString, and that
					// string is sent as the "ids" parameter.
					String str = KSUtil.listToString(ids);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ids", str);
					final KsMessage message = (KsMessage) Httptools.request("nv_cm_customerInfo_delete", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							ksCommCommand.onSuccess(null);
							// 刷新客服列表数据
							refreshServiceList();
						}
					});
				}
				catch (Throwable t) {
					PrintInfoUtil.error("客服名单 - 删除客服信息", new ClientException(9600, t));
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 移动客服部门
	 *@param ksCommCommand
	 *@param customersId 被移动的客服id
	 *@param deptId 移动的目标部门id
	 */
	public void moveCustomersToDept(final KsCommCommand ksCommCommand, final String customersId, final Integer deptId) {
		PrintInfoUtil.info("客服名单 - 移动客服的部门  customerIds:" + customersId + "   deptId:" + deptId);
		// When the id string is empty or the target department is null, the method returns before
		// any job is created, and neither callback is ever invoked.
		if (KSUtil.isEmpty(customersId) || deptId == null) return;
		Job job = new Job("moveServiceBreanch") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("deptId", deptId);
					params.put("customerIds", customersId);
					
					//发送请求移动客服部门
					final KsMessage message = (KsMessage) Httptools.request("nv_cm_customerInfo_updateCsDept", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							ksCommCommand.onSuccess(null);
							// 刷新客服列表数据
							refreshServiceList();
						}
					});
				} catch (Throwable t) {
					PrintInfoUtil.error("客服名单 - 移动客服的部门", new ClientException(9600, t));
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 维护部门对话框
	 *@param shell
	 *@param serviceList
	 *@param deptForm 部门数据
	 */
	public void openDeptEdit(Shell shell, ServiceList serviceList, McDepartmentInfoForm deptForm) {
		// One department dialog is kept. A new dialog is created only when none exists or the
		// previous one has closed; otherwise the open dialog is brought up again with the
		// arguments it was first built with.
		if(deptEdit==null || deptEdit.isClose()){
			deptEdit = new ServiceDeptEdit(shell, serviceList, this, deptForm);
		}
		//打开
		deptEdit.open();
	}

	/**
	 * 保存部门的信息
	 *@param ksCommCommand
	 *@param deptForm
	 */
	public void saveDept(final KsCommCommand ksCommCommand, final McDepartmentInfoForm deptForm) {
		// A null form returns without scheduling a job and without calling back.
		if (deptForm == null) {
			return;
		} 
		Job job = new Job("saveDept") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String apiName = "";
					// The company id is always overwritten with the logged-in customer's company
					// before sending. This mutates the caller's form.
					deptForm.setCompId(getCurrentCustomer().getCompId());
					// A null deptId selects the add API; otherwise the update API is used.
					if (deptForm.getDeptId() == null) {
						apiName = "nv_cm_customerInfo_addDept";
					} else {
						apiName = "nv_cm_customerInfo_updateDept";
					}
					
					// The BeanMap view of the form is passed directly as the parameter map.
					Map params= new BeanMap(deptForm);
					final KsMessage message = (KsMessage) Httptools.request(apiName, params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							ksCommCommand.onSuccess(message.getBean());
						}
					});
					// Marks that the department tree must be reloaded when the settings window
					// closes (see reloadOnClose). It is set only after a successful reply, because
					// a failure jumps to the catch block first.
					needReload = true;
				} catch (Throwable e) {
					ksCommCommand.onError(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 删除部门，部门ID为空时不删除
	 */
	public void deleteDept(final KsCommCommand ksCommCommand, final McDepartmentInfoForm deptForm) {
		//如果没有选择部门，直接返回
		if(deptForm==null)return;
		// Both a null form and a form without a deptId end the call here without a callback.
		final Integer deptId = deptForm.getDeptId();
		if(deptId==null)return;
		
		Job job = new Job("deleteDept") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params= new HashMap<String, Object>();
					// Only this single department id is sent, under the same "ids" key used by the
					// batch deletes.
					params.put("ids", deptId);
					final KsMessage message = (KsMessage) Httptools.request("nv_cm_customerInfo_deleteDept", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							ksCommCommand.onSuccess(null);
						}
					});
					// A department deletion also changes the tree, so the deferred reload in
					// reloadOnClose is requested.
					needReload = true;
				} catch (Throwable e) {
					PrintInfoUtil.error("客服名单 - 删除部门", new ClientException(9600, e));
					ksCommCommand.onError(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	

	
	
	/**
	 * 打开设置客服权限框
	 *@param shell
	 *@param customerId
	 *@param roleId
	 */
	public void openPrivileges(Shell shell, Integer customerId, Integer roleId) {
		
		// The privilege dialog is reused while it is open. loadRolePrivileges also relies on this
		// field, so it must be set before that method is used.
		if(servicePrivileges==null || servicePrivileges.isClose()){
			servicePrivileges = new ServicePrivileges(shell, this, roleId, customerId);
		}
		servicePrivileges.open();
	}

	/**
	 * 从服务器加载客服权限数据， 用于初始化设置客服权限
	 * 
	 *@param customerId
	 *@param roleId
	 */
	public void loadPrivilegesData(final KsCommCommand ksCommCommand, final Integer customerId, final Integer roleId) {
		// Makes two requests in sequence: the role list first, then the customer's privilege tree.
		// A failure in the first one skips the second.
		Job job = new Job("setPrivilegesData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 客服角色权限
					final List<CmRoleForm> defaultRoles = new ArrayList<CmRoleForm>();
					final List<CmRoleForm> customRoles = new ArrayList<CmRoleForm>();
					
					// 从服务器获取最新的角色列表
					KsMessage ksMessage = (KsMessage) Httptools.requestWithoutParams("nv_cm_role_list");
					// 返回code只能为8
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					// Each role goes into exactly one list, chosen by KSUtil.isTrue on isDefault.
					// For example, roles with isDefault true, false and false give 1 default role
					// and 2 custom roles.
					for (CmRoleForm roleForm: (List<CmRoleForm>)ksMessage.getBean()) {
						if (KSUtil.isTrue(roleForm.getIsDefault())) {
							defaultRoles.add(roleForm);
						} else {
							customRoles.add(roleForm);
						}
					}

					// 发送获取客服权限设置树的数据请求
					Map<String, Object> params = new HashMap<String, Object>();
					// The privilege tree is requested for this customer. roleId is only logged
					// here and is not sent.
					params.put("customerId", customerId);
					final List<CsPrivilegeTree> pris = new ArrayList<CsPrivilegeTree>();
					KsMessage message = (KsMessage) Httptools.request("nv_cm_customerInfo_loadPrivs", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// 数据加载成功，则获取数据并设置界面参数
					pris.addAll((List<CsPrivilegeTree>) message.getBean());

					PrintInfoUtil.info("客服名单 - 设置权限分配界面数据 defaultRoles:" + defaultRoles.size() + "  customRoles:" + customRoles.size() + "  pris:" + pris.size() + "  roleId:" + roleId);
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// The UI receives one map with the keys "defaultRoles", "customRoles"
							// and "pris". The dialog's callback has to read these exact keys.
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("defaultRoles", defaultRoles);
							data.put("customRoles", customRoles);
							data.put("pris", pris);
							// 加载从服务器加载的数据
							ksCommCommand.onSuccess(data);
						}
					});
				} catch (Throwable t) {
					PrintInfoUtil.error("客服名单 - 设置权限分配界面数据", new ClientException(9600, t));
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 根据角色id加载分配客服权限设置界面数据
	 * 缓存中没有时，向服务器发送请求
	 *@param roleId
	 */
	public void loadRolePrivileges(final Integer roleId) {
		PrintInfoUtil.info("客服名单 - 设置权限分配界面 根据角色id获取角色所拥有的权限信息 roleId:" + roleId + "  rolePriMap:" + rolePri.keySet());
		// Without a role id there is nothing to check, and the method returns silently.
		if (roleId == null) return;
		
		// On a cache hit no request is made: the stored resource ids are passed straight to the
		// open privilege dialog to re-tick its tree.
		final List<String> cached = rolePri.get(roleId);
		if (cached != null) {
			// Even a cache hit goes through asyncExec, so the tree is rechecked after the current
			// UI event finishes, the same as after a fetch.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					servicePrivileges.recheckPrivilegesTree(cached);
				}
			});
		} else {
			Job job = new Job("setPrivilegesData") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// 查询角色权限
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("roleId", roleId);
						// On a cache miss the role is loaded from the server, and its privilege
						// forms are reduced to a list of resource ids.
						final KsMessage ksMessage = (KsMessage) Httptools.request("nv_cm_role_load", params);
						if (ksMessage.getCode() != 8) {
							throw new ServerException(ksMessage.getCode());
						}
						final CmRoleForm roleForm = (CmRoleForm) ksMessage.getBean();
						// A null role in the reply produces neither a cache entry nor a tree
						// update.
						if (roleForm != null) {
							final List<String> resIds = new  ArrayList<String>();
							for (CmRolePrivilegeForm priForm: (List<CmRolePrivilegeForm>)roleForm.getCmRolePrivilegeForms()) {
								resIds.add(priForm.getResId());
							}
							// The entry stays cached until clearCaches or until this role is
							// saved again.
							rolePri.put(roleId, resIds);
							//  回调函数
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									// This callback uses the servicePrivileges field as it is when
									// the runnable runs, not when the job started.
									servicePrivileges.recheckPrivilegesTree(resIds);
								}
							});
						}
					} catch (Throwable t) {
						// There is no callback parameter here, so a failure is only logged and the
						// dialog's tree stays as it was.
						PrintInfoUtil.error("客服名单 - 设置权限分配界面 根据角色id获取角色所拥有的权限信息", new ClientException(9600, t));
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}

	/**
	 * 保存更新客服权限设置
	 * 
	 *@param customerId
	 *@param roleId
	 *@param resIdsStr
	 */
	public void savePrivileges(final KsCommCommand ksCommCommand, final Integer customerId, final Integer roleId, final String resIdsStr) {
		PrintInfoUtil.info("客服名单 - 保存更新客服权限设置  customerId:" + customerId + "  roleId:" + roleId + "  resIdsStr:" + resIdsStr);
		// Saves the chosen role and the explicit resource id string for one customer, then
		// refreshes the service list. rolePri is not changed here.
		Job job = new Job("setPrivilegesData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("customerId", customerId);
					params.put("roleId", roleId);
					params.put("resIdsStr", resIdsStr);
					// 发送请求更新客户数据
					final KsMessage ksMessage = (KsMessage) Httptools.request("nv_cm_customerInfo_updateCsPriv", params);
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					// 客户保存成功，调用函数
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ksCommCommand.onSuccess(null);
							// 刷新客服列表数据
							refreshServiceList();
						}
					});
				} catch (Throwable t) {
					PrintInfoUtil.error("客服名单 - 保存更新客服权限设置", new ClientException(9600, t));
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 刷新客服列表， 客户服务面板
	 */
	private void refreshServiceList() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Only a ServiceList panel is refreshed, and only in that case is needReload set.
				// If another panel is showing, nothing happens.
				ServicePublic shell = manageShell.getCurrentPanel();
				if (shell instanceof ServiceList) {
					((ServiceList) shell).refreshData();
					needReload = true;
				}
			}
		});
	}
	
	/**
	 * 从后台读取客服组和组内客服数据
	 * 
	 *@param ksCommCommand
	 */
	public void queryGroups(final KsCommCommand ksCommCommand, final int page, final int pageSize, final String langType) {
		// Paged group query, ordered by groupId ascending, with the language type added as an
		// extra parameter.
		Job job = new Job("setDeptAndCustomerData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 设置分页查询参数
					BaseQueryForm form = new BaseQueryForm();
					form.setCurPage(page);
					form.setPageSize(pageSize);
					form.setOrderName("groupId");
					form.setOrderDesc("asc");
					// 转换加载数据
					BeanMap beanMap = new BeanMap(form);
					Map params = new HashMap();
					params.putAll(beanMap);
					params.put("languageType", langType);
					final KsMessage message = (KsMessage) Httptools.request("nv_cm_customerGrouping_query", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							ksCommCommand.onSuccess(message.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.error("客服分组 - 设置分组的数据", e);
					ksCommCommand.onError(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 获取客服分组对应的部门数据，包括部门和客服
	 *@param ksCommCommand
	 */
	public void loadDeptAndCustomers(final KsCommCommand ksCommCommand) {
		Job job = new Job("setDeptAndCustomerData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// An empty map is sent because this API takes no parameters. The bean from the
					// reply is passed on unchanged.
					final KsMessage message = (KsMessage) Httptools.request("nv_cm_customerInfo_listDeptCustomer", new HashMap<String, Object>());
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							ksCommCommand.onSuccess(message.getBean());
						}
					});	
				} catch (Throwable t) {

					PrintInfoUtil.error("保存企业站点的修改", t);
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 保存分组信息
	 * 
	 *@param ksCommCommand
	 *@param form
	 */
	public void saveGroup(final KsCommCommand ksCommCommand, final McCustomerGroupingForm form) {
		Job job = new Job("saveGroupInfo") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String apiName = "";
					// A form without a groupId is added; a form with one is updated.
					if (form.getGroupId() == null) {
						apiName = "nv_cm_customerGrouping_add";
					}
					else {
						apiName = "nv_cm_customerGrouping_update";
					}
					
					// The group form's BeanMap is the whole parameter map.
					final KsMessage message = (KsMessage) Httptools.request(apiName, new BeanMap(form));
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					// This callback is queued before refreshGroupList queues its own runnable, so
					// the callback runs first and the group panel reloads afterwards.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							ksCommCommand.onSuccess(null);
						}
					});	
					
					// 刷新分组列表
					refreshGroupList();
				} catch (Throwable t) {
					PrintInfoUtil.error("客服分组 - 保存分组信息出错", t);
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 删除客服组，根据id删除
	 * 
	 *@param ksCommCommand
	 *@param ids 被删除的分组id集合
	 */
	public void deleteGroups(final KsCommCommand ksCommCommand, final List<Integer> ids) {
		// A null list returns without a callback. An empty list is still sent to the server.
		if(ids==null)return;
		Job job = new Job("setDelGroupId") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String str = KSUtil.listToString(ids);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ids", str);
					final KsMessage message = (KsMessage) Httptools.request("nv_cm_customerGrouping_delete", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							ksCommCommand.onSuccess(null);
						}
					});	
					
				}
				catch (Throwable t) {
					PrintInfoUtil.error("客服分组 - 删除分组 ids:" + ids, t);
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}	
	
	/**
	 * 刷新分组列表
	 */
	private void refreshGroupList() {
		// Only a ServiceGroup panel is reloaded; any other current panel is left unchanged.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ServicePublic shell = manageShell.getCurrentPanel();
				if (shell instanceof ServiceGroup) {
					((ServiceGroup) shell).refreshData();
				}
			}
		});
	}

	/**
	 * 获取权限操作的权限数据
	 * 
	 *@param ksCommCommand
	 */
	public void queryRoles(final KsCommCommand ksCommCommand, final int page, final int pageSize) {
		Job job = new Job("setServicePermissionData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					
					BaseQueryForm form = new BaseQueryForm();
					form.setCurPage(page);
					form.setPageSize(pageSize);
					// Roles are requested page by page, ordered by roleId ascending.
					form.setOrderName("roleId");
					form.setOrderDesc("asc");
					// 发送查看权限数据列表的请求
					final KsMessage message = (KsMessage) Httptools.request("nv_cm_role_query", new BeanMap(form));
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							ksCommCommand.onSuccess(message.getBean());
						}
					});	

				} catch (Throwable t) {
					PrintInfoUtil.error("权限操作 - 设置权限数据", t);
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 打开角色管理框，编辑角色或者添加角色时都用
	 * 
	 *@param shell
	 *@param role
	 */
	public void openRolePrivileges(Shell shell, CmRoleForm role) {
		
		// One role dialog is kept and reused while it is open, so a second call with another role
		// reopens the existing dialog.
		if(rolePrivileges==null || rolePrivileges.isClose()){
			rolePrivileges = new ServiceRolePrivileges(shell, role, this);
		}
		rolePrivileges.open();
	}
	

	/**
	 * 从后台获取参数，编辑角色或者添加角色时访问
	 * 
	 *@param ksCommCommand
	 *@param roleId
	 */
	public void loadRolePrivilegeTree(final KsCommCommand ksCommCommand, final Integer roleId) {
		Job job = new Job("setRolePrivileges") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 如果权限树未曾从后台加载过，则加载
					if (priTree == null) {
						// The full privilege tree is fetched only while priTree is null. After
						// that it is shared by every later call until reloadOnClose clears it.
						KsMessage message = (KsMessage) Httptools.requestWithoutParams("nv_cm_customerInfo_loadPrivsEmpty");
						if (message.getCode() != 8) {
							throw new ServerException(message.getCode());
						}
						priTree = (List<CsPrivilegeTree>) message.getBean();
					}

					// 获取该角色原有的权限， 如果不是添加新的角色，则角色id不为空
					final List<String> resIds = new ArrayList<String>();
					// A null roleId means a new role, and resIds stays empty. For an existing
					// role, its current resource ids are loaded so the tree can show them checked.
					if (roleId != null) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("roleId", roleId);
						// 查询角色
						KsMessage ksMessage = (KsMessage) Httptools.request("nv_cm_role_load", params);
						if (ksMessage.getCode() != 8) {
							throw new ServerException(ksMessage.getCode());
						}

						CmRoleForm role = (CmRoleForm) ksMessage.getBean();
						if (role != null) {
							List<CmRolePrivilegeForm> rolePris = role.getCmRolePrivilegeForms();
							if (rolePris != null && rolePris.size() > 0) {
								// Null resource ids are turned into empty strings by
								// KSUtil.nullToEmpty, so the list never holds null.
								for (CmRolePrivilegeForm rp : rolePris) {
									resIds.add(KSUtil.nullToEmpty(rp.getResId()));
								}
							}
						}
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 执行回调函数
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("allPrivileges", priTree);
							data.put("resIds", resIds);
							ksCommCommand.onSuccess(data);
						}
					});	
						
				} catch (Throwable t) {
					PrintInfoUtil.error("权限操作 - 初始化设置权限树项出错", t);
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 保存角色，向后台
	 * 
	 *@param form
	 */
	public void saveRole(final KsCommCommand ksCommCommand, final CmRoleForm form) {
		Job job = new Job("saveRolePrivileges") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String apiName = "";
					// A null roleId selects add and any other value selects update. The form is
					// then stamped with the logged-in customer's company id.
					if (form.getRoleId() == null) {
						apiName = "nv_cm_role_add"; 
					}else{
						apiName = "nv_cm_role_update";
					}
					form.setCompId(getCurrentCustomer().getCompId());
					
					//转成jsonStr
					String jsonData = JSONObject.fromObject(form).toString();
					// The whole role form, including its privilege list, is serialized with
					// json-lib and sent as a single "jsonData" string.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("jsonData", jsonData);
					final KsMessage ksMessage = (KsMessage) Httptools.request(apiName, params);
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					// Evicts this role's cached resource ids so that the next loadRolePrivileges
					// call fetches the saved set. For a new role the id is null, and nothing is
					// removed.
					rolePri.remove(form.getRoleId());
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ksCommCommand.onSuccess(ksMessage.getBean());
						}
					});
				}
				catch (Throwable t) {
					PrintInfoUtil.error("权限操作 - 保存角色权限出错", t);
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 删除选择的权限角色
	 * 
	 *@param ids 要删除的角色ID
	 */
	public void deleteRoles(final KsCommCommand ksCommCommand, final List<Integer> ids) {
		// A null list returns without a callback.
		if(ids==null)return;
		Job job = new Job("deleteRoles") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String str = KSUtil.listToString(ids);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ids", str);
					final KsMessage ksMessage = (KsMessage) Httptools.request("nv_cm_role_delete", params);
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 删除角色成功，更新权限操作项面板
							ksCommCommand.onSuccess(null);
						}
					});	
					
				} catch (Throwable t) {
					PrintInfoUtil.error("权限操作 - 删除权限数据", t);
					ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}


	/**
	 * 角色更改回调方法，用于刷新权限操作项面板
	 * 
	 *@param form 更新设置的角色
	 */
	public void onRoleChanged(final CmRoleForm form) {
		// Runs synchronously on the calling thread. If the permissions panel is showing, it is
		// reloaded; otherwise the role is passed to the privilege dialog, but only while that
		// dialog is open.
		ServicePublic shell = manageShell.getCurrentPanel();
		if (shell instanceof ServicePermission) {
			((ServicePermission) shell).refreshData();
		} else if (servicePrivileges != null && !servicePrivileges.isClose()) {
			// 临时添加的角色需手工添加到备选框
			servicePrivileges.addRoleCallback(form);
		}
	}
	
	/**
	 * 从后台加载登录限制的客服列表数据
	 * 
	 *@param ksCommCommand
	 */
	public void loadLoginLimitDepts(final KsCommCommand ksCommCommand) {
		Job job = new Job("setLoginLimitData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Uses the same department-and-customer API as loadDeptAndCustomers, but
					// without a parameter map.
					final KsMessage ksMessage = (KsMessage) Httptools.requestWithoutParams("nv_cm_customerInfo_listDeptCustomer");
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 从后台获取到列表数据，增加回调
							ksCommCommand.onSuccess(ksMessage.getBean());
						}
					});	
				} catch (Throwable t) {
						PrintInfoUtil.error("登录限制 - 初始化客服列表数据出错", t);
						ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 根据客服id加载登录限制
	 * 
	 *@param ksCommCommand
	 *@param csId
	 */
	public void loadLoginLimit(final KsCommCommand ksCommCommand, final Integer csId) {
		// A null id returns before any request, and neither callback fires.
		if (csId == null) return;
		
		Job job = new Job("loadLoginLimitInfo") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("customerId", csId);
					final KsMessage ksMessage = (KsMessage) Httptools.request("nv_cm_customerLoginSet_load", params);
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 从后台获取到列表数据，增加回调
							ksCommCommand.onSuccess(ksMessage.getBean());
						}
					});	
					
				} catch (Throwable t) {
						PrintInfoUtil.error("登录限制 - 根据客服id加载登录限制数据出错", t);
						ksCommCommand.onError(t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 将设置的登录限制列表保存到后台
	 * 
	 *@param ksCommCommand
	 *@param map
	 */
	public void saveLoginLimits(final KsCommCommand ksCommCommand, final Map<Integer, CmCustomerLoginSetForm> map) {
		// An empty or null map counts as nothing to save: onSuccess is called at once on the
		// caller's thread, and no job or request is made.
		if (map == null || map.size() == 0){
			// 回调
			ksCommCommand.onSuccess(null);
			return ;
		}
		
		
		Job job = new Job("saveLoginLimitInfo") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					List<CmCustomerLoginSetForm> loginSetForms = new ArrayList<CmCustomerLoginSetForm>();
					// Only the map's values are sent. The Integer keys serve just to look them up.
					for(Integer key : map.keySet()){
						loginSetForms.add(map.get(key));
					}
					
					// All login-limit forms are sent together as one JSON array in "jsonData".
					String jsonData = JSONArray.fromObject(loginSetForms).toString();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("jsonData", jsonData);
					
					// 进行数据保存
					final KsMessage message = (KsMessage) Httptools.request("nv_cm_customerLoginSet_update", params);
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 登录限制修改成功，执行回调
							ksCommCommand.onSuccess(null);
						}
					});	
						
				} catch (Throwable t) {
						PrintInfoUtil.error("登录限制 - 保存登录限制数据出错", t);
						ksCommCommand.onError(t);
				} 
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	

	/**
	 * 查询操作日志
	 * 
	 *@param ksCommCommand
	 *@param queryForm
	 */
	public void queryOperationLogs(final KsCommCommand ksCommCommand, final OcCsOperLogForm queryForm) {
		// A null query form returns without a callback.
		if (queryForm == null) return ;
		
		Job job = new Job("setServiceOperationData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					PrintInfoUtil.info(queryForm);
					// The company id is overwritten from the logged-in customer before the form's
					// BeanMap is sent. The caller's form keeps this change.
					queryForm.setCompId(getCurrentCustomer().getCompId());
					
					final KsMessage ksMessage = (KsMessage) Httptools.request("nv_cm_customerOperLog_query", new BeanMap(queryForm));
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// 返回操作日志数据
							ksCommCommand.onSuccess(ksMessage.getBean());
						}
					});	
					
				} catch (Throwable t) {
					PrintInfoUtil.error("操作日志 - 查找操作日志", t);
					ksCommCommand.onError(t);
				} 
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 刷新面板（当前为空操作）
	 * 
	 *@param shell
	 *@param userIds
	 */
	public void refreshShell(final Shell shell, final List<Integer> userIds) {
		// A null or disposed shell, or a null id list, returns before anything is queued.
		if (shell == null || shell.isDisposed() || userIds == null) return ;
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				
			}
		});
	}

	/**
	 * 关闭客服名单的回调，如果需要会重新加载 员工管理 左侧的树
	 */
	public void reloadOnClose() {
		// The cached privilege tree is dropped on every close, even when no reload follows, so the
		// next loadRolePrivilegeTree fetches it again.
		priTree = null;
		Job job = new Job("doClose") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 服务器加载数据，部门以及客服列表
					KsMessage ksMessage = (KsMessage) Httptools.requestWithoutParams("nv_cm_customerInfo_listDeptCustomer");
					if (ksMessage.getCode() != 8) {
						throw new ServerException(ksMessage.getCode());
					}
					// 从网络上加载的数据
					Map<String, Object> bean = (Map<String, Object>) ksMessage.getBean();
					// The reply bean is expected to be a map holding "deptList" and "custList".
					final List<McDepartmentInfoForm> departmentInfoForms = (List<McDepartmentInfoForm>) bean.get("deptList");
					final List<PcCustomerInfo> customerInfos = (List<PcCustomerInfo>) bean.get("custList");
					
					// 清除更新自己的信息
					PcCustomerInfo curCustomer = null;
					// Finds the logged-in customer in the returned list. For example, with
					// custList [id 1, id 2] and a current id of 2, the current customer becomes
					// the server's id-2 entry and custList shrinks to [id 1].
					for (PcCustomerInfo customer: customerInfos) {
						if (NumberUtils.isEqual(customer.getCustomerId(), getCurrentCustomer().getCustomerId())) {
							curCustomer = customer;
							break;
						}
					}
					// The current customer is stored separately and removed from the list, so the
					// cached customer list excludes the logged-in user.
					if (curCustomer != null) {
						dataCache.setCurrentCustomer(curCustomer);
						customerInfos.remove(curCustomer);
					}
					
					// 更新员工管理的数据
					dataCache.setDepartments(departmentInfoForms);
					// The cached departments and customers are replaced only after the current
					// customer has been split out. Then the staff-management department tree is
					// asked to refresh.
					dataCache.setCustomers(customerInfos);
					// 更新员工管理左侧的部门树
					MainCtrl.getInstance().getStaffManageCtrl().refreshDeptTree();
				}
				catch (Throwable t) {
					// Failures are only logged, because this close path has no callback.
					PrintInfoUtil.error("客服名单 - 保存部门信息", new ClientException(9600, t));
				}
				return Status.OK_STATUS;
			}
		};
		// The reload job runs only when a department change or a service-list refresh set
		// needReload earlier. Otherwise it is built but never scheduled.
		if (needReload) job.schedule();
	}
	
	/**
	 * 清除控制模块缓存的信息代码
	 */
	public void clearCaches() {
		// Empties the role-privilege cache, so every role is fetched again the next time it is
		// needed.
		rolePri.clear();
		// Dropping the dialog reference makes the next openPrivileges create a new dialog.
		servicePrivileges = null;
	}
	
	/** 获取所有站点 */
	public void loadSiteInfo(final KsCommCommandImpl commCommandImpl){
		// Loads the company site list and hands it to the given callback on the UI thread.
		Job job = new Job("initDataSite") {
			@SuppressWarnings("unchecked")
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage message = (KsMessage) Httptools.requestWithoutParams("nv_csi_companySiteInfo_list");
					if (message.getCode() != 8) {
						throw new ServerException(message.getCode());
					}
					// The sites are read from the "data" entry of the reply's map bean.
					final List<McCompanySiteInfoForm> sites = (List<McCompanySiteInfoForm>) ((Map<String, Object>)message.getBean()).get("data");
					
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							commCommandImpl.onSuccess(sites);
						}
					});
				} catch (Throwable t) {
					// The error callback runs on the job thread, before the failure is logged.
					commCommandImpl.onError(t);
					PrintInfoUtil.error("获取站点信息", t);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 获取所有的站点信息
	 */
	public List<McCompanySiteInfoForm> getCompanySites(){
		// Returns the sites already held in dataCache, without a server request.
		return dataCache.getCompanySites();
	}

}
