/*
 * Backs the monitor-setup dialogs: a realtime protection dialog that edits, per customer id, a
 * comma-separated list of monitor ids, and a window that saves a tree selection of monitors. Two
 * maps keyed by customer id carry the protection dialog's state: sourceMap keeps the list as
 * loaded from the server and targetMap keeps the loaded or edited list. Loading and saving run in
 * Eclipse Jobs off the UI thread and post dialog updates through Display.asyncExec. When loaded or
 * saved data belongs to the current customer, the id list held in memoryService is replaced and
 * the main dialog list is told to refresh.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.setup.monitor.RealtimeProtection;
import cn.jalsavel.cs.setup.monitor.SetMonitorObject;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * The dialog fields and both maps are read and written both from the UI thread and from background
 * Jobs.
 */
public class MonitorCtrl extends BaseCtrl {

	/**
	 * Parent shell for both dialogs, and the route to the dialog list that is refreshed after
	 * monitor changes.
	 */
	private KSVerShell verShell;

	/**
	 * 实时保护窗口
	 */
	private RealtimeProtection realtimeProtection;
	
	/**
	 * 设置监控对象
	 */
	private SetMonitorObject setMonitorObject;
	
	/**
	 * 提交的记录数据
	 */
	private Map<Integer, String> targetMap = new ConcurrentHashMap<Integer, String>();
	/**
	 * 源记录数据
	 */
	private Map<Integer, String> sourceMap = new ConcurrentHashMap<Integer, String>();
	
	public MonitorCtrl() {
		// The main shell is read once here, so MainCtrl must already hold it when this controller
		// is built.
		this.verShell = MainCtrl.getInstance().getMainShell();
	}
	
	/**
	 * 打开实时保护对话框
	 * void
	 */
	public void openProtection() {
		final List<BaseCustInfoForm> customers = super.memoryService.getCustInfos();
		// If the dialog is still open, it is only minimized or restored, and both maps keep any
		// unsaved edits.
		if(realtimeProtection != null && !realtimeProtection.isClosed()) {
			realtimeProtection.toggleMinimized();
		} else {
			// The maps are recreated on every fresh open.
			targetMap = new ConcurrentHashMap<Integer, String>();
			sourceMap = new ConcurrentHashMap<Integer, String>();
			realtimeProtection = new RealtimeProtection(verShell, this, customers);
			realtimeProtection.setSize(850, 600);
			realtimeProtection.centerShellIfValid(realtimeProtection);
			realtimeProtection.open();
			// The first load uses whichever customer the new dialog has selected.
			final Integer customerId = this.realtimeProtection.getSelectedCustomerId();
			this.loadMonitorData(customerId);
		}
	}
	
	/**
	 * 获取监控客服数据
	 * 1.如果当前客服数据未被保存过，开启线程获取监控客服数据
	 * 2.如果当前客服数据已被保存过，直接使用已保存的本地数据
	 * @param customerId
	 * void
	 */
	public void loadMonitorData(final Integer customerId) {
		
		// Loading needs an open protection dialog, because the results are written only into it.
		if(this.realtimeProtection==null) return;
		PrintInfoUtil.print("获取监控客服管理信息 customerId:"+customerId+"  monitorMap:"+targetMap.keySet());

		// A cached entry means the customer was already loaded or edited in this session, so
		// targetMap's value is shown, including unsaved edits, without a server request.
		if(targetMap.containsKey(customerId)) {
			final String monitorValue = targetMap.get(customerId);						//监控数据
			final List<BaseCustInfoForm> otherCustomers = this.excludeCustomer(customerId);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					//回调执行时选中的客服未变化才刷新
					if(NumberUtils.isEqualsInt(customerId, realtimeProtection.getSelectedCustomerId())) {
						realtimeProtection.loadCustomers(otherCustomers, monitorValue, findMissingCustomerIds(monitorValue));
						realtimeProtection.setProgressVisible(false);
					}
				}
			});
		} else {
			// Shown before the Job starts; the cached branch above hides it in its UI callback.
			realtimeProtection.setProgressVisible(true);
			new Job("initPrivilegeTreeData") {
				protected IStatus run(IProgressMonitor monitor) {
					
					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("customerId", customerId);
						KsMessage respMsg = (KsMessage)Httptools.requestCore("nv_monitorcustomer_load", params);
						// Response code 8 is treated as success by every request in this class.
						if(respMsg.getCode() == 8) {
							final Map<String, Object> map = (Map<String, Object>)respMsg.getBean();
							final List<BaseCustInfoForm> otherCustomers = excludeCustomer(customerId);
							final String monitorText = KSUtil.getString(map.get("monitor"));
							
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									//回调执行时选中的客服未变化才刷新
									if(NumberUtils.isEqualsInt(customerId, realtimeProtection.getSelectedCustomerId())) {
										realtimeProtection.loadCustomers(otherCustomers, monitorText, findMissingCustomerIds(monitorText));
										realtimeProtection.setProgressVisible(false);
										// Both maps are filled only when the selection still
										// matches. If the user has moved to another customer, the
										// result is dropped and that customer is fetched again
										// when selected.
										sourceMap.put(customerId, monitorText);
										targetMap.put(customerId, monitorText);
									}
								}
							});
							
							//更新内存中保存的监控客服数据
							if(NumberUtils.isEqualsInt(customerId, getCurrentCustomer().getBaseCustomerId())) {
								List<BaseCustInfoForm> monitors = memoryService.getWaitingCustInfos();
								// The surrounding commas let every id in the list match as ",id,".
								// For example, "5,12" becomes ",5,12,", so id 12 is found through
								// ",12,".
								String monitorIds = "," + monitorText + ",";	//在末尾添加逗号是为了使匹配更加准确
								boolean isAddOrDelete = false;
								// The flag is set when a monitor already held in memory is absent
								// from the server list, or when the number of monitors differs. In
								// that case the in-memory ids are replaced and the dialog list is
								// refreshed on the UI thread.
								for(BaseCustInfoForm custInfo : monitors) {
									if(!monitorIds.contains("," + custInfo.getBaseCustomerId() + ",")) {
										isAddOrDelete = true;
									}
								}
								// For example, with 5 and 7 held in memory and the server
								// returning "5,12", the loop above sets the flag because 7 is
								// missing. With only 5 in memory, the loop finds nothing, and the
								// sizes 2 and 1 set it here.
								if(KSUtil.String2ListInteger(monitorText).size() != monitors.size()) {
									isAddOrDelete = true;
								}
								if(isAddOrDelete) {
									memoryService.setCustIds(KSUtil.String2ListInteger(monitorText));
									Display.getDefault().asyncExec(new Runnable() {
										public void run() {
											verShell.getKsDialogList().refreshMonitorConfig();
										}
									});
								}
							}
						} else {
							// Any non-success code becomes a ServerException and goes to the catch
							// below.
							throw new ServerException(respMsg.getCode());
						}
					} catch (Throwable e) {
						if(realtimeProtection != null && !realtimeProtection.isClosed()) {
							KSPromptDialog.showError(realtimeProtection.getShell(),
									e);
						}
						PrintInfoUtil.print("获取监控客服管理信息", e);
					} finally {
						// Runs on success too, so the progress indicator can be hidden before the
						// queued UI refresh has run.
						if(realtimeProtection != null && !realtimeProtection.isClosed()) {
							realtimeProtection.setProgressVisible(false);
						}
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
		
	}
	

	
	/**
	 * 重新排序客服列表，将监控客服按监控顺序排列到列表前面
	 * @param allCustomers			客服列表
	 * @param monitorIds			监控客服id，以逗号分隔
	 * @param customerId			客服id
	 * @return
	 * List<BaseCustInfoForm>
	 */
	public List<BaseCustInfoForm> reorderByMonitor(List<BaseCustInfoForm> allCustomers, String monitorIds, Integer customerId) {
		
		// An empty id string returns the same list object. Otherwise a reordered copy is returned
		// and allCustomers is left as it is.
		if(KSUtil.isEmpty(monitorIds)) return allCustomers;
		
		List<BaseCustInfoForm> afterCustomers = new ArrayList<BaseCustInfoForm>();	//排序后的分组
		
		afterCustomers.addAll(allCustomers);
		
		String slices[] = monitorIds.split(",");
		
		int index = 0;
		
		Integer monitorId;
		for(String string : slices) {
			monitorId = KSUtil.getInteger(string);
			// The customer being edited is never moved. For example, with [A(1), B(2), C(3)],
			// monitorIds "3,1" and customerId 2, the result is [C, A, B].
			if(!NumberUtils.isEqualsInt(customerId, monitorId)) {
				
				BaseCustInfoForm monitorCusForm = null; BaseCustInfoForm selectedCustomer = this.getCurrentCustomer();
				// The current customer is taken from getCurrentCustomer rather than from
				// memoryService, so that form object is the one removed and inserted.
				if(NumberUtils.isEqualsInt(monitorId, selectedCustomer.getBaseCustomerId())) {
					monitorCusForm = selectedCustomer;
				} else {
					monitorCusForm = this.memoryService.getCustomer(monitorId);
				}
				
				if(monitorCusForm != null) {
					// remove depends on the form's equals. When the form is not in the list,
					// remove returns false and the form is still inserted at index.
					boolean b = afterCustomers.remove(monitorCusForm);
					PrintInfoUtil.print("  b:"+b);
					afterCustomers.add(index, monitorCusForm);
					index ++;
				}
			}
		}
		return afterCustomers;
	}
	
	/**
	 * 遍历监控客服ID，找出不在内存中的客服ID列表（不含当前客服）
	 * @param monitorIds
	 * @return
	 * List<Integer>
	 */
	public List<Integer> findMissingCustomerIds(String monitorIds) {
		List<Integer> missingCustomerIds = new ArrayList<Integer>();
		// An empty id string gives an empty list. Otherwise ids unknown to memoryService are
		// collected in order, skipping the current customer; for example, "5,12" with 5 current
		// and 12 unknown gives [12].
		if(KSUtil.isEmpty(monitorIds)) return missingCustomerIds;
		String slices[] = monitorIds.split(",");
		Integer monitorId;
		for(String string : slices) {
			monitorId = KSUtil.getInteger(string);
			if(!NumberUtils.isEqualsInt(this.getCurrentCustomer().getBaseCustomerId(), monitorId)) {
				if(this.memoryService.getCustomer(monitorId) == null) {
					missingCustomerIds.add(monitorId);
				}
			}
		}
		return missingCustomerIds;
	}
	
	/**
	 * 获取相同分组或相同权限的客服数据
	 * @param customerId
	 * @param monitorType
	 * void
	 */
    public void loadSameGroupMonitor(final Integer customerId, final String monitorType) {
    	Job job = new Job("getMonitorCustomer"){
		    protected IStatus run(IProgressMonitor monitor) {
		    	try {
		    		// Called from the Job thread, unlike loadMonitorData, which sets this before
		    		// scheduling.
		    		realtimeProtection.setProgressVisible(true);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("customerId", customerId);
					params.put("monitorType", monitorType);
					
					KsMessage respMsg = (KsMessage)Httptools.requestCore("nv_monitorcustomer_loadSame", params);
					if(respMsg.getCode() == 8) {
						// This response's bean is cast straight to a String, while the load
						// requests read a map entry named "monitor".
						final String monitorText = (String) respMsg.getBean();
						PrintInfoUtil.print("获取相同分组或相同权限客服数据   monitor:"+monitorText);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// Only the dialog's checked customers change here; neither map is
								// written.
								realtimeProtection.selectCustomers(monitorText);
								realtimeProtection.setProgressVisible(false);
							}
						});	
					} else {
						int code = respMsg.getCode();
						// Code 1104 is reported as 9101.
						if(code == 1104) {
							code = 9101;
						}
						throw new ServerException(code);
					}
		    	} catch (Throwable e) {
		    		PrintInfoUtil.print("获取相同分组或相同权限客服数据", e);
		    		if (realtimeProtection != null && !realtimeProtection.isClosed()) {
		    			realtimeProtection.setProgressVisible(false);
						KSPromptDialog.showError(realtimeProtection.getShell(),
								e);
					}
				}
		    	return Status.OK_STATUS;
		    }
		};
		// With no open dialog the Job is never scheduled, so the call does nothing.
		if(realtimeProtection != null && !realtimeProtection.isClosed()) {
			job.schedule();
		}
    }
	
	/**
	 * 更新监控客管理数据
	 * void
	 */
	public void saveMonitorCustomer() {
		Job job = new Job("updateMonitorCustomer"){
            protected IStatus run(IProgressMonitor monitor) {
            	try {
            		realtimeProtection.setProgressVisible(true);
            		// Pruning first means only changed customers are sent; if nothing changed,
            		// targetMap ends up empty and the else branch below closes the dialog.
            		removeUnchangedTargets();	//删除未被修改的记录
            		PrintInfoUtil.print("更新监控客服管理信息 targetMap:"+targetMap);
            		if(targetMap != null && targetMap.size() != 0) {
	            		Map<String, Object> params = new HashMap<String, Object>();
	            		// The payload is one JSON object that maps each customer id to its
	            		// comma-separated monitor id string.
	            		params.put("jsonData", JSONObject.fromObject(targetMap).toString());
	            		KsMessage respMsg = (KsMessage)Httptools.requestCore("nv_monitorcustomer_update", params);
	            		if(respMsg.getCode() == 8) {
	            			realtimeProtection.setProgressVisible(false);
	            			final Integer currentCustomerId = getCurrentCustomer().getBaseCustomerId();
	            			if(targetMap.containsKey(currentCustomerId)) {	//如果更新的监控数据包含当前客服，则需同时更新内存中保存的监控客服数据
	            				// Both this update and the refresh below use the value just saved
	            				// for the current customer.
	            				memoryService.setCustIds(
	            						KSUtil.String2ListInteger(targetMap.get(currentCustomerId)));
	            				Display.getDefault().asyncExec(new Runnable() {
	                                public void run() {
	                                    verShell.getKsDialogList().refreshMonitorConfig();
	                                    // The dialog closes only after the dialog list has been
	                                    // refreshed; the other branch keeps it open and shows a
	                                    // message.
	                                    realtimeProtection.dispose();
	                                }
	                            });
	            			} else {
	            				KSPromptDialog.showMessage(realtimeProtection, Messages.service_partthe, true);
	            			}
	            			//更新成功后直接清空targetMap、sourceMap
	            			clearMaps();
	            		} else {
	            			throw new ServerException(respMsg.getCode());
	            		}
            		} else {
            			// Nothing to send, so no request is made and an open dialog is just
            			// closed.
            			if(realtimeProtection != null && !realtimeProtection.isClosed()) {
            				realtimeProtection.setProgressVisible(false);
            				Display.getDefault().asyncExec(new Runnable() {
	                            public void run() {
	                                realtimeProtection.dispose();
	                            }
	                        });
            			}
            		}
            	} catch(Throwable e) {
            		PrintInfoUtil.print("更新监控客服管理信息", e);
            		if (realtimeProtection != null && !realtimeProtection.isClosed()) {
            			realtimeProtection.setProgressVisible(false);
            			
            			// Only a ServerException with the message "1111" clears the maps and shows
            			// a warning; every other error leaves the edits in place for another
            			// attempt.
            			if(e instanceof ServerException && "1111".equals(e.getMessage())) {
            				clearMaps();
            				KSPromptDialog.showWarningDefaultTitle(
        							realtimeProtection.getShell(), Messages.dl_monitor_cusnotfound, true);
            			} else {
	            			KSPromptDialog.showError(
	        						realtimeProtection.getShell(),
	        						e);
            			}
    				}
                }
                return Status.OK_STATUS;
            }
        };
        // The save job is scheduled only while the protection dialog is open. Its run method also
        // reads targetMap.
        if(realtimeProtection != null && !realtimeProtection.isClosed()) {
        	job.schedule();
        }
	}
	
	/**
	 * 删除未被修改的记录
	 * void
	 */
	private void removeUnchangedTargets() {
		PrintInfoUtil.print("  检测需要更新的监控数据 targetMap : "+targetMap+"  sourceMap: "+sourceMap);
		// Matching keys are collected first and removed in a second pass. A target whose source is
		// empty is always kept: source "" and target "" still counts as a change.
		if(targetMap == null || sourceMap == null) return;
		Set<Integer> needRemoveKeySet = new HashSet<Integer>();
		for(Integer key : targetMap.keySet()) {
			String sourceStr = sourceMap.get(key);
			String  targetStr = targetMap.get(key);
			if(KSUtil.isNotEmpty(sourceStr)) {	//原始"源"数据不为空
				if(sourceStr.equals(targetStr)) {	//原始数据与检查的数据相等
					needRemoveKeySet.add(key);
				}
			}
		}
		for(Integer key : needRemoveKeySet) {
			targetMap.remove(key);
		}
	}

	/**
	 * 监控客服管理数据是否发生变化
	 * @return
	 * boolean
	 */
	public boolean hasChanges() {
		// Only keys in targetMap are checked, each against sourceMap with StringUtils.isEquals, so
		// a key present only in targetMap is compared against null. For example, source {1:"5,12"}
		// and target {1:"5,12", 2:"7"} is decided by key 2.
		if(sourceMap != null && targetMap != null) {
			if(sourceMap.size() != 0 || targetMap.size() != 0) {
				for(Integer key : targetMap.keySet()) {
					String sourceStr = sourceMap.get(key);
					String  targetStr = targetMap.get(key);
					if(!StringUtils.isEquals(sourceStr, targetStr)) {
						PrintInfoUtil.print("sourceStr:"+sourceStr+",targetStr:"+targetStr);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 打开设置监控对象窗口 
	 * void
	 */
	public void openSetMonitorWindow() {
		List depts = super.memoryService.getDepartments();
		List colleagues = super.memoryService.getCustInfos();
		List selectedIds = super.memoryService.getSelectedMonitorIds();
		
		PrintInfoUtil.print("打开监控对象设置窗口 depts:"+depts.size());
		PrintInfoUtil.print("打开监控对象设置窗口 colleagues:"+colleagues.size());
		PrintInfoUtil.print("打开监控对象设置窗口 selectedIds:"+selectedIds);
		
		// An open window is reused and only brought up again, so the departments, colleagues and
		// selection read above reach only a newly created window.
		if(this.setMonitorObject == null || this.setMonitorObject.isClosed()) {
			setMonitorObject = new SetMonitorObject(verShell, this, depts, colleagues, selectedIds);
		}
		this.setMonitorObject.open();
	}
	
	/**
	 * 保存客服分组树选中的监控客服
	 * @param selectedIds
	 * void
	 */
	public void saveSelectedMonitors(List<Integer> selectedIds) {
		try {
			// Only the in-memory id list is replaced; no server request is made. Failures are
			// logged and no error dialog is shown.
			super.memoryService.setCustIds(selectedIds);
			KSPromptDialog.showSaveSuccess(setMonitorObject.getDialogShell(), true);
		} catch(Throwable e) {
			PrintInfoUtil.print("保存选中的监控客服信息", e);
		}
	}
	
	/**
	 * 从所有客服列表中除去指定的客服
	 * @param currentId
	 * @return
	 * List<BaseCustInfoForm>
	 */
	public List<BaseCustInfoForm> excludeCustomer(final Integer currentId) {
		// The first form whose id matches is removed from the list returned by getCustInfos, and
		// that same list is returned.
		List<BaseCustInfoForm> allCustomers = super.memoryService.getCustInfos();
		BaseCustInfoForm currentCustomer = null;
		for(BaseCustInfoForm cif : allCustomers) {
			if(NumberUtils.isEqualsInt(cif.getBaseCustomerId(), currentId)) {
				currentCustomer = cif;
				break;
			}
		}
		if(currentCustomer != null) allCustomers.remove(currentCustomer);
		return allCustomers;
	}
	
	/**
	 * 客服被修改刷新
	 * @param customerId
	 */
    public void requestMonitorData(final Integer customerId) {
    	// Fetches the current monitor list from a separate request and writes it into
    	// memoryService without needing the protection dialog.
    	Job job = new Job("requestMonotoridData"){
		    protected IStatus run(IProgressMonitor monitor) {
		    	try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("customerId", customerId);
					KsMessage respMsg = (KsMessage)Httptools.requestCore("nv_monitorcustomer_load_new", params);
					if(respMsg.getCode() == 8) {
						final Map<String, Object> map = (Map<String, Object>)respMsg.getBean();
						final String monitorText = KSUtil.getString(map.get("monitor"));	
						memoryService.setCustIds(
								KSUtil.String2ListInteger(monitorText));
						Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                // Runs on the UI thread because it touches the dialog list.
                                verShell.getKsDialogList().setMonitorConfig(false);
                            }
                        });
					} else {
						throw new ServerException(respMsg.getCode());
					}
		    	} catch (Throwable e) {
		    		PrintInfoUtil.print("服务器查询 监控客服信息 ", e);
		    	} finally {
		    		// The pending monitor request on SocketCtrl is cleared whether the fetch
		    		// succeeded or failed.
		    		SocketCtrl.getInstance().setMonitorRequest(null);
		    	}
		    	return Status.OK_STATUS;
		    }
		};
		job.schedule();
    }
	
	


	public void putTarget(Integer key, String value) {
		if(key == null || targetMap == null) return;
		// ConcurrentHashMap rejects null values, so a missing value is stored as an empty string,
		// and a null key is ignored.
		if(value == null) value = "";
		targetMap.put(key, value);
	}
	
	/**
	 * After this, both maps are empty. putTarget,
	 * getTargetMonitor, removeUnchangedTargets and hasChanges also check for null.
	 */
	public void clearMaps() {
		sourceMap.clear();
		targetMap.clear();
	}

	public String getTargetMonitor(Integer customerId) {
		// Only a null id gives an empty string; an id missing from targetMap gives null.
		if(customerId == null || targetMap == null) return "";
		return targetMap.get(customerId);
	}

	
}
