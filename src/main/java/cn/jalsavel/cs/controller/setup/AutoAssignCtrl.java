/*
 * Sends auto-assignment and client-settings requests to the server without blocking the caller,
 * and hands results back on the SWT display thread. Each public method builds its parameters and
 * wraps a call to Httptools.requestCore in an Eclipse Job. A result code other than 8 is turned
 * into a ServerException. The job then posts kcc.doCallback or kcc.doException through
 * Display.asyncExec. The class declares no fields; updateDistrLimit alone also writes to
 * SocketCtrl's limit. Every method returns before the request runs, so results reach the caller
 * only through the KsCommCommand callback.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.web.form.cm.CmDataSafeSetForm;
import cn.jalsavel.web.form.managecenter.McCustomerInviteTimeLimitForm;
import cn.jalsavel.web.form.managecenter.McServiceDistributeDetailForm;
import cn.jalsavel.web.form.onlinecs.OcIpReviseForm;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class AutoAssignCtrl extends BaseCtrl {

	/**
	 * 获取接待客服列表数据
	 * @param kcc
	 */
	public void loadDistrCustomer(final KsCommCommand kcc){
		// The blocking HTTP call runs inside a Job on a worker thread, so the calling thread,
		// usually the UI thread, is not held while the server answers. The job name is only a
		// label.
		final Job job = new Job("setServiceData") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {

				try {
					// No parameter map is passed here. The result is cast to KsMessage, and a
					// failed cast lands in the catch block below like any other error.
					final KsMessage result = (KsMessage) Httptools.requestCore("nv_2015_distrCustomer_query");
					// Server rejections and transport errors both end up in the single catch
					// block, because any code other than 8 is rethrown as a ServerException that
					// carries the code.
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}

					// SWT widgets may only be touched on the display thread, so the callback is
					// posted with asyncExec. The job thread does not wait for it to run.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e1) {
					PrintInfoUtil.print("取得分配客服的数据",e1);
					// The final copy gives the anonymous Runnable an exception reference it can
					// capture.
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}
				// OK_STATUS is returned even after a failure, so the job framework never records
				// an error. A failure becomes visible only through doException.
				return Status.OK_STATUS;
			}
		};
		// schedule returns at once, so loadDistrCustomer ends before the request is sent.
		job.schedule();
	}

	/**
	 * 保存部门和客服列表
	 * @param kcc
	 */
	public void saveMonitorIds(final KsCommCommand kcc,final String csIds){

		final Job job = new Job("saveSelectMonitorIds") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {

				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// csIds is sent as a single value in whatever format the caller built. No
					// splitting or checking happens here.
					params.put("csIds", csIds);
					final KsMessage result = (KsMessage) Httptools.requestCore("nv_sad_distrCustomer_update",params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e1) {
					PrintInfoUtil.print("保存部门和客服列表错误",e1);
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();

	}

	/**
	 * 发送给服务器请求
	 * @param requestName
	 */
	public void sendRequest(final String requestName,final KsCommCommand kcc){
		// Delegates with a null parameter map; otherwise it behaves exactly as
		// sendRequestWithParams.
		sendRequestWithParams(requestName,null,kcc);
	}

	/**
	 * 发送给服务器请求
	 * @param requestName
	 */
	public void sendRequestWithParams(final String requestName,final Map<String, Object> params,final KsCommCommand kcc){
		final Job job = new Job("setEditData") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					final KsMessage result = (KsMessage) Httptools.requestCore(requestName, params);
					if(result.getCode() != 8){
						// This method logs the request name and the returned bean before throwing,
						// unlike the others. That keeps the server's error payload in the log.
						PrintInfoUtil.print(" url: " + requestName + "  错误!: " + result.getBean());
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e1) {
					// The log text is fixed and does not depend on requestName. The request name
					// appears in the log only for non-8 results, through the message above.
					PrintInfoUtil.print("设置部门和客服列表",e1);
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 更新客服的接待上限
	 * @param customerId 客服的Id
	 * @param limitNum 接待上限
	 * @param kcc
	 */
	public void updateDistrLimit(final Integer customerId,final Integer limitNum,final KsCommCommand kcc){
		// Sends a new reception limit for one customer service account. The callback receives null
		// instead of the server bean.
		final Job job = new Job("updateDistrLimit") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					PrintInfoUtil.print("--customerId : "+ customerId + "  limitNum: " +limitNum);
					Map<String, Object> params = new HashMap<String, Object>();
					// Both values are boxed Integers and go into the map as given, so a null
					// customerId or limitNum is passed on unchecked.
					params.put("customerId", customerId);
					params.put("limitNum", limitNum);
					final KsMessage result = (KsMessage) Httptools.requestCore("nv_sad_distrCustomer_updateDistrLimit", params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					//更新接待上限缓存
					SocketCtrl.getInstance().updateLimitNum(limitNum);
					// SocketCtrl's limit is updated only after the server accepts the change, and
					// before the UI callback is posted. Only limitNum goes to SocketCtrl;
					// customerId is not passed. If the server rejects the request, the cached
					// value stays unchanged.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(null);
						}
					});
				} catch (Throwable e1) {
					PrintInfoUtil.print("自动分配-保存接待上限",e1);
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public void loadPrincipleData(final KsCommCommand kcc,final  boolean autoDistr){
		final Job job = new Job("setPrincipleData") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {

				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// The autoDistr flag is sent under the key isDefault.
					params.put("isDefault", autoDistr);
					final KsMessage result = (KsMessage) Httptools.requestCore("nv_sad_autoDistr_load", params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e1) {
					PrintInfoUtil.print("加载分配原则数据["+autoDistr+"]",e1);
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public void savePrincipleData(final KsCommCommand kcc,final Map<String, Object> params, boolean empty){
		final Job job = new Job("setSavePrinciPleData") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					// The caller's map is sent unchanged. No copy or validation is made, so later
					// changes the caller makes to the map before the job runs would be sent.
					final KsMessage result = (KsMessage) Httptools.requestCore("nv_sad_autoDistr_update",params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e1) {
					PrintInfoUtil.print("保存分配原则数据",e1);
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 服务地区数据加载
	 */
	public void loadServeAreaData(final KsCommCommand kcc,final  Integer siteId){
		final Job job = new Job("setServeAreaData") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {

				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// The request is scoped to one site by siteId.
					params.put("siteId", siteId);
					final KsMessage result = (KsMessage) Httptools.requestCore("nv_sad_serviceDistr_load",params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e1) {
					PrintInfoUtil.print("查找服务地区的数据",e1);
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 删除指定的服务地区
	 */
	public void deleteServeAreas(final KsCommCommand kcc,final  String ids,final Integer siteId){
		final Job job = new Job("delSelectAreaIds") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {

				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// ids is sent as one string together with the site it belongs to. The format
					// of the list is up to the caller.
					params.put("ids", ids);
					params.put("siteId", siteId);
					final KsMessage result = (KsMessage) Httptools.requestCore("nv_sad_serviceDistr_deleteDetail",params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e1) {
					PrintInfoUtil.print("删除服务地区的数据",e1);
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}


				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 删除指定的服务器
	 */
	public void deleteServerData(final String url, final KsCommCommand kcc, final  Map<String, Object> params){
		// The endpoint comes from the caller, which lets one method serve several delete requests.
		// The job name is the same as the one deleteServeAreas uses.
		final Job job = new Job("delSelectAreaIds") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {

				try {
					final KsMessage result = (KsMessage) Httptools.requestCore(url,params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e1) {
					PrintInfoUtil.print("删除服务器数据",e1);
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 保存服务地区的数据
	 */
	public void saveServeAreaData(final KsCommCommand kcc,final McServiceDistributeDetailForm form){

		final Job job = new Job("setSaveAreaEditData") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					// BeanMap exposes the form's readable properties as map entries, so the form's
					// fields become request parameters without being copied one by one.
					BeanMap params = new BeanMap(form);
					String url="";
					// A null id marks a new record. For example, a form with id null goes to
					// nv_sad_serviceDistr_addDetail, and a form with id 5 goes to
					// nv_sad_serviceDistr_updateDetail.
					if(form.getId() == null) {
						url = "nv_sad_serviceDistr_addDetail";
					} else {
						url = "nv_sad_serviceDistr_updateDetail";
					}
					final KsMessage result = (KsMessage) Httptools.requestCore(url,params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e1) {
					PrintInfoUtil.print("保存服务地区数据",e1);
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 服务地区的开启 关闭
	 */
	public void setServeAreaEnabled(final KsCommCommand kcc,final  Integer siteId,final boolean enabled){
		final Job job = new Job("setEnableButton") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// enabled is autoboxed to a Boolean for the map.
					params.put("enabled", enabled);
					params.put("siteId", siteId);
					final KsMessage result = (KsMessage) Httptools.requestCore("nv_sad_serviceDistr_update",params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Callers of this toggle get no server data, only the signal that it
							// succeeded.
							kcc.doCallback(null);
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("保存服务地区开启、关闭的值",e);
					final Throwable e1 = e;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e1);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 2015 客服端设置修改
	 * @param params
	 * @param kcc
	 */
	public void updateClientSettings(final String requestName,final KsCommCommand kcc,final Map<String, Object> params){
		// A null or empty map skips the server entirely. For example, params = {} calls
		// doCallback(null) at once on the caller's own thread rather than through asyncExec.
		if(params==null || params.size() < 1) {
			kcc.doCallback(null);
			return;
		}
		final Job job = new Job("updateClientSet") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					Map<String, Object> _params = new HashMap<String, Object>();
					// The whole map is serialized into a single JSON string and sent under the one
					// key jsonData, not as separate parameters.
					_params.put("jsonData", KSUtil.Object2JSON(params));
					final KsMessage result = (KsMessage) Httptools.requestCore(requestName,_params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("2015客服端设置修改",e);
					final Throwable e1 = e;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e1);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 2015 客服端 表单数据 设置修改
	 * @param form
	 * @param kcc
	 */
	public void updateClientSettingsForm(final String requestName,final KsCommCommand kcc,final Object form){

		final Job job = new Job("updateClientSet") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {

					// The form type picks the encoding. The first two form types send their bean
					// properties as parameters, and McCustomerInviteTimeLimitForm is sent as JSON
					// under jsonData.
					Map params = null;

					if(form instanceof CmDataSafeSetForm) {
						params = new BeanMap(form);
					} else if(form instanceof OcIpReviseForm) {
						params = new BeanMap(form);
					} else if(form instanceof McCustomerInviteTimeLimitForm) {
						if(params == null) {
							params = new HashMap<String, Object>();
						}
						params.put("jsonData", KSUtil.Object2JSON(form));
					}

					// For any other form type, params is still null when it reaches requestCore.
					final KsMessage result = (KsMessage) Httptools.requestCore(requestName,params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("2015客服端设置修改 url: " + requestName,e);
					final Throwable e1 = e;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e1);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 2015 客服端设置修改
	 * @param params
	 * @param kcc
	 */
	public void updateClientSettingsMap(final String requestName,final KsCommCommand kcc,final Map<String, Object> params){
		final Job job = new Job("updateClientSet") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {

					// The map is passed through as given. Unlike updateClientSettings, there is no
					// empty-map shortcut and no JSON wrapping.
					final KsMessage result = (KsMessage) Httptools.requestCore(requestName,params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("2015客服端设置修改 url: " + requestName,e);
					final Throwable e1 = e;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e1);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 2015 客服端设置修改
	 * @param kcc
	 */
	public void updateClientSettingsEmpty(final String requestName,final KsCommCommand kcc,final Object obj){
		final Job job = new Job("updateClientSet") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					// A fresh, empty parameter map is sent on every call, so the request name
					// alone selects the server action.
					Map<String, Object> params = new HashMap<String, Object>();
					final KsMessage result = (KsMessage) Httptools.requestCore(requestName,params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print("2015客服端设置修改",e);
					final Throwable e1 = e;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e1);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}


	/**
	 * 发送给服务器请求
	 * @param requestName
	 */
	public void sendRequestDefault(final String requestName,final KsCommCommandImpl kcc){
		// Delegates to loadServerData with a null parameter map.
		loadServerData(requestName,null,kcc);
	}

	/**
	 * 发送给服务器请求
	 * @param requestName
	 */
	public void loadServerData(final String requestName,final Map<String, Object> params,final KsCommCommandImpl kcc){
		// Works like sendRequestWithParams but takes a KsCommCommandImpl. Its failure log always
		// includes the request name, whether the cause was a non-8 code or a thrown error.
		final Job job = new Job("setServiceData") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {

				try {
					final KsMessage result = (KsMessage) Httptools.requestCore(requestName, params);
					if(result.getCode() != 8){
						throw new ServerException(result.getCode());
					}
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doCallback(result.getBean());
						}
					});
				} catch (Throwable e1) {
					// The request name is added to the log message so failures from different
					// endpoints can be told apart.
					PrintInfoUtil.print("服务器加载数据 出错："+ requestName ,e1);
					final Throwable e = e1;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							kcc.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
