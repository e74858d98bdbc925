/*
 * Keeps client-side working copies of the auto-response settings: greetings per language and site,
 * replies per language and site, robot configuration, busy/away replies and two WeChat reply
 * forms. Some getters build forms from memoryService data or create defaults. The load methods
 * fetch missing data from the server in Eclipse Jobs and hand results back on the SWT UI thread
 * through asyncExec. The getters hand out the live maps and lists, so changes made through them
 * are exactly what saveAll serializes into one request. clearCaches empties the caches so the next
 * read starts fresh.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.setup.hiccup.HiccupShell;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcAutoResponseForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgDetailForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgForm;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;
import cn.jalsavel.web.form.weixin.WxPcAutoResponseForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.BeanMap;
import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Controller holding these caches. Each entry point either answers from a cache or schedules a
 * Job, and a server reply counts as success only when its message code is 8.
 */
public class AutoResponseCtrl extends BaseCtrl {
	/** 设置页面窗口 */
	private HiccupShell hiccupShell;
	/** 自动问候语 */
	private Map<String, PcAutoResponseForm> pcAutoResponseMap = new HashMap<String, PcAutoResponseForm>();
	/** 自动回复语 */
	private Map<String, CcAutoResponseForm> ccAutoResponseMap = new HashMap<String, CcAutoResponseForm>();
	/** 机器人配置 */
	private Map<Integer, CcRobotCfgForm> robotCfgMap = new HashMap<Integer, CcRobotCfgForm>();
	/** 机器人回复语 */
	private Map<String, CcRobotCfgDetailForm> robotCfgDetailMap = new HashMap<String, CcRobotCfgDetailForm>();
	/** 繁忙回复 */
	private List<PcStatusResponseForm> statusResponses = new ArrayList<PcStatusResponseForm>();
	/** 繁忙回复明细 */
	private List<PcStatusResponseDetailForm> statusResponseDetails = new ArrayList<PcStatusResponseDetailForm>();
	/** 已删除的繁忙回复id */
	private Set<Integer> deletedIds = new HashSet<Integer>();
	/** 通用自动问候语 */
	private Map<String, PcAutoResponseForm> defaultAutoResponses = new HashMap<String, PcAutoResponseForm>();
	/** 微信个人自动回复 */
	private WxPcAutoResponseForm wxPcAutoResponse;
	/** 微信个人默认回复 */
	private WxPcAutoResponseForm wxDefaultResponse;

	/**
	 * Returns the shell last created by openShellAt, which may be null or already disposed.
	 */
	public HiccupShell getHiccupShell() {
		return hiccupShell;
	}

	/**
	 * Live greeting cache, keyed by the language alone or by "siteId_language", as built in
	 * getPcAutoResponse.
	 */
	public Map<String, PcAutoResponseForm> getPcAutoResponseMap() {
		return pcAutoResponseMap;
	}

	/**
	 * Keys are "language§siteId"; a null site becomes the text "null" in the key.
	 */
	public Map<String, CcAutoResponseForm> getCcAutoResponseMap() {
		return ccAutoResponseMap;
	}

	/**
	 * Keyed by site id alone, with no language part.
	 */
	public Map<Integer, CcRobotCfgForm> getRobotCfgMap() {
		return robotCfgMap;
	}

	public Map<String, CcRobotCfgDetailForm> getRobotCfgDetailMap() {
		return robotCfgDetailMap;
	}

	/**
	 * The live list, which loadStatusResponses and a successful saveAll empty and refill in place
	 * rather than replace.
	 */
	public List<PcStatusResponseForm> getStatusResponses() {
		return statusResponses;
	}

	public List<PcStatusResponseDetailForm> getStatusResponseDetails() {
		return statusResponseDetails;
	}

	/**
	 * Ids collected here are sent as busyDelIds by saveAll and cleared once that save succeeds;
	 * setDeletedIds swaps in another set.
	 */
	public Set<Integer> getDeletedIds() {
		return deletedIds;
	}

	/**
	 * 打开设置窗口
	 */
	public void openShell(int index) {
		openShellAt(index, null);
	}

	/**
	 * 打开设置窗口
	 */
	public void openShellAt(int index, Integer tabIndex) {
		// A new 670 by 500 shell is built only when none exists or the previous one was disposed;
		// otherwise the open shell is brought to the front and index and tabIndex are ignored.
		if (hiccupShell == null || hiccupShell.isDisposed()) {
			hiccupShell = new HiccupShell(MainCtrl.getInstance().getMainShell(), index, tabIndex);
			hiccupShell.setSize(670, 500);
			hiccupShell.centerShellIfValid(hiccupShell);
			hiccupShell.open();
		} else {
			hiccupShell.forceActive();
		}
	}

	/**
	 * 获取自动问候语
	 * 
	 * @param siteId
	 *            站点ID，可为null。
	 */
	public PcAutoResponseForm getPcAutoResponse(String languageType, Integer siteId) {
		PcAutoResponseForm pcAutoResponseForm = null;
		try {
			PrintInfoUtil.print("自动问候语 - 根据语言获取自动问候语 language:" + languageType + "  map:" + pcAutoResponseMap.keySet());
			// Example: language "en" with site 12 gives key "12_en", and with no site just "en",
			// so site-less and site-specific greetings are cached separately.
			String aKey = languageType;
			if (siteId != null) {
				aKey = siteId + "_" + languageType;
			}
			// On a miss the greeting is rebuilt from the memoryService list; on a hit the cached
			// object itself is returned, so the caller's edits change the cached entry.
			if (!pcAutoResponseMap.containsKey(aKey)) {
				pcAutoResponseForm = new PcAutoResponseForm();
				List<PcAutoResponseForm> pcAutoResponseForms = memoryService.getAutoResponses();
				PrintInfoUtil.print("############内存里的回复1 :" + pcAutoResponseForms.size());
				for (PcAutoResponseForm pcAutoForm : pcAutoResponseForms) {
					String lang = pcAutoForm.getLanguageType();
					// 如果站点为null，缓存通用的。
					if (pcAutoForm.getSiteId() == null && defaultAutoResponses.size() < 4 && !defaultAutoResponses.containsKey(lang)) {
						defaultAutoResponses.put(lang, pcAutoForm);
					}
					boolean result = true;
					// 如果站点不为空且不相等，就不匹配。
					if (siteId != null && !NumberUtils.isEqualsInt(pcAutoForm.getSiteId(), siteId)) {
						result = false;
					}
					if (languageType.equals(lang) && result) {// 语言相等且站点匹配
						// The match is copied into a new object, so edits to the cached greeting
						// do not change the memoryService copy.
						BeanUtils.copyProperties(pcAutoResponseForm, pcAutoForm);
						pcAutoResponseMap.put(aKey, pcAutoResponseForm);
						PrintInfoUtil.print("############内存里的回复2 :" + pcAutoResponseForm.getLanguageType());
						break;
					}
				}
				// 如果没有，就生成一份默认的.
				if (pcAutoResponseForm.getCustomerId() == null) {
					PcAutoResponseForm defForm = defaultAutoResponses.get(languageType);
					if (defForm != null) {
						BeanUtils.copyProperties(pcAutoResponseForm, defForm);
					}
					pcAutoResponseForm.setCustomerId(getCurrentCustomer().getBaseCustomerId());
					pcAutoResponseForm.setLanguageType(languageType);
					if (siteId != null) {
						pcAutoResponseForm.setSiteId(siteId);
					}
					pcAutoResponseMap.put(aKey, pcAutoResponseForm);
				}
				// 如果siteId没有，就用参数siteId。
				Integer siteId1 = pcAutoResponseForm.getSiteId();
				// A form whose site is null or 0 takes the requested site; for example, a generic
				// form fetched for site 12 leaves with site 12, and with no site requested it is
				// set to null.
				if (siteId1 == null || NumberUtils.isEqualsInt(siteId1, 0)) {
					pcAutoResponseForm.setSiteId(siteId);
				}
			} else {
				pcAutoResponseForm = pcAutoResponseMap.get(aKey);
			}
		} catch (Exception e) {
			// Errors are only logged, so the result may be a partly filled form that was never put
			// in the cache.
			PrintInfoUtil.print("自动问候语 - 根据语言获取自动问候语出错", e);
		}
		return pcAutoResponseForm;
	}

	/**
	 * 获取自动回复
	 * 
	 * @param siteId
	 *            站点ID
	 */
	public CcAutoResponseForm getCcAutoResponse(String languageType, Integer siteId) {
		// Same key format as loadAutoResponse and its server merge, e.g. "en§12"; a null site
		// gives "en§null".
		String key = languageType + "§" + siteId;
		PrintInfoUtil.print("自动回复语 - 根据语言、站点获取自动回复语 key:" + key + "  map:" + ccAutoResponseMap.keySet());
		CcAutoResponseForm ccAutoResponseForm = ccAutoResponseMap.get(key);
		// A missing entry becomes a default form with dialog end and all six interval switches on,
		// cached at once so saveAll sends it. Once cached, loadAutoResponse treats the key as
		// present, so the server's entry for that key is not merged over it.
		if (ccAutoResponseForm == null) {
			ccAutoResponseForm = new CcAutoResponseForm();
			ccAutoResponseForm.setSiteId(siteId);// 站点Id
			ccAutoResponseForm.setLanguageType(languageType);// 语言
			ccAutoResponseForm.setDialogEndEnable(true);
			// 默认启用各项回复间隔机制
			ccAutoResponseForm.setR0EnableTimeInterval(true);
			ccAutoResponseForm.setR1EnableTimeInterval(true);
			ccAutoResponseForm.setR2EnableTimeInterval(true);
			ccAutoResponseForm.setR3EnableTimeInterval(true);
			ccAutoResponseForm.setR4EnableTimeInterval(true);
			ccAutoResponseForm.setR5EnableTimeInterval(true);
			ccAutoResponseMap.put(key, ccAutoResponseForm);
		}
		return ccAutoResponseForm;
	}

	/**
	 * 获取自动回复并加载
	 * 
	 * @param siteId
	 *            站点ID
	 */
	public void loadAutoResponse(Integer siteId, String languageType, final KsCommCommand callback) {
		String key = languageType + "§" + siteId;
		PrintInfoUtil.print("自动回复语 - 根据语言、站点获取自动回复语 key:" + key + "  map:" + ccAutoResponseMap.keySet());
		// Only a miss triggers a load, but the server returns every site and language. Each one
		// is added only where no entry with the same key is cached, so local edits are kept.
		if (!ccAutoResponseMap.containsKey(key)) {
			// The request runs in a background Job, and the cache is merged only inside the
			// asyncExec runnable, on the UI thread rather than the Job's thread.
			final Job job = new Job("loadAutoResponse") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage ksMessage = (KsMessage) Httptools.requestCore("cc_ar_load");
						// Any code other than 8 is turned into a ServerException so it takes the
						// error path below.
						if (ksMessage.getCode() == 8) {
							@SuppressWarnings("unchecked")
							final List<CcAutoResponseForm> autoResponseForms = (List<CcAutoResponseForm>) ksMessage.getBean();
							// 主线程执行回调方法
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									if (autoResponseForms != null) {
										for (CcAutoResponseForm autoResponseForm : autoResponseForms) {
											String key = autoResponseForm.getLanguageType() + "§" + autoResponseForm.getSiteId();
											if (!ccAutoResponseMap.containsKey(key)) {
												ccAutoResponseMap.put(key, autoResponseForm);
											}
										}
									}
									callback.doCallback(null);
								}
							});
						} else {
							throw new ServerException(ksMessage.getCode());
						}
					} catch (final Throwable e) {
						PrintInfoUtil.print("加载自动回复语", e);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doException(e);
							}
						});
					}
					// OK_STATUS is returned even after a failure, so errors reach the caller only
					// through doException.
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			// On a hit the callback runs immediately on the calling thread instead of later
			// through asyncExec.
			callback.doCallback(null);
		}
	}

	/**
	 * 加载机器人回复
	 * 
	 * @param siteId
	 *            站点ID
	 */
	public void loadRobotCfg(Integer siteId, String languageType, final KsCommCommand callback) {
		PrintInfoUtil.print("机器人回复 - 根据站点获取机器人配置信息 siteId:" + siteId + "  map:" + robotCfgMap.keySet());
		// A load happens when either the site's config or its detail for this language is missing.
		// The reply carries both lists under "CcRobotCfgForm" and "CcRobotCfgDetailForm", the same
		// keys buildRobotResponseJson writes.
		if (!robotCfgMap.containsKey(siteId) || !robotCfgDetailMap.containsKey(languageType + "§" + siteId)) {
			final Job job = new Job("loadRobotCfg") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage ksMessage = (KsMessage) Httptools.requestCore("cc_ro_load");
						if (ksMessage.getCode() == 8) {
							Map<String, Object> map = (Map<String, Object>) ksMessage.getBean();
							final List<CcRobotCfgForm> cfgs = (List<CcRobotCfgForm>) map.get("CcRobotCfgForm");
							final List<CcRobotCfgDetailForm> details = (List<CcRobotCfgDetailForm>) map.get("CcRobotCfgDetailForm");
							// 主线程执行回调方法
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									if (cfgs != null) {
										for (CcRobotCfgForm cc : cfgs) {
											// Cached entries win over server data: configs are
											// matched by site, details by "language§site".
											if (!robotCfgMap.containsKey(cc.getSiteId())) {
												robotCfgMap.put(cc.getSiteId(), cc);
											}
										}
									}
									if (details != null) {
										for (CcRobotCfgDetailForm cc : details) {
											String key = cc.getLanguageType() + "§" + cc.getSiteId();
											if (!robotCfgDetailMap.containsKey(key)) {
												robotCfgDetailMap.put(key, cc);
											}
										}
									}
									callback.doCallback(null);
								}
							});
						} else {
							throw new ServerException(ksMessage.getCode());
						}
					} catch (final Throwable e) {
						PrintInfoUtil.print("加载机器人回复", e);
						// Like the success path, this error callback runs on the UI thread
						// through asyncExec.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doException(e);
							}
						});
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			callback.doCallback(null);
		}
	}

	/**
	 * 获取机器人回复
	 * 
	 * @param siteId
	 *            站点ID
	 */
	public CcRobotCfgForm getRobotCfg(Integer siteId) {
		PrintInfoUtil.print("机器人回复 - 根据站点获取机器人配置信息 siteId:" + siteId + "  map:" + robotCfgMap.keySet());
		// Unlike getCcAutoResponse, no default is made; this is null until loadRobotCfg has cached
		// the site.
		return robotCfgMap.get(siteId);
	}

	/**
	 * 获取机器人回复
	 * 
	 * @param siteId
	 *            站点ID
	 */
	public CcRobotCfgDetailForm getRobotCfgDetail(String languageType, Integer siteId) {
		String key = languageType + "§" + siteId;
		PrintInfoUtil.print("机器人回复 - 根据语言、站点获取机器人详细信息 key:" + key + "  map:" + robotCfgDetailMap.keySet());
		// Null until loadRobotCfg has merged a detail with this language and site.
		return robotCfgDetailMap.get(key);
	}

	/**
	 * 请求服务器
	 */
	public void requestAsync(final String url, final Map<String, Object> params, final KsCommCommand callback) {
		// Generic request helper: the bean from a code-8 reply goes to doCallback on the UI
		// thread, and any failure, including another code, goes to doException there.
		final Job job = new Job("loadData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = (KsMessage) Httptools.requestCore(url, params);
					if (ksMessage.getCode() == 8) {
						final Object bean = ksMessage.getBean();
						// 主线程执行回调方法
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(bean);
							}
						});
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("自动回复 - 根据地址和参数获取默认值出错", e);
					// 主线程执行回调方法
					Display.getDefault().asyncExec(new Runnable() {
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
	 * 获取忙碌回复信息
	 */
	public List<PcStatusResponseForm> loadStatusResponses() {
		try {
			// Cleared in place rather than replaced, so holders of getStatusResponses see the
			// reload.
			if (statusResponses != null) {
				statusResponses.clear();
			}
			List<PcStatusResponseForm> oldList = memoryService.getStatusResponses();
			for (PcStatusResponseForm responseForm : oldList) {
				// Each form is cloned, so edits to this list do not alter the memoryService list
				// until a successful saveAll replaces it.
				PcStatusResponseForm pcStatusResponseForm = (PcStatusResponseForm) BeanUtils.cloneBean(responseForm);
				statusResponses.add(pcStatusResponseForm);
			}
			// 按回复ID排序
			Collections.sort(statusResponses, new Comparator<PcStatusResponseForm>() {
				@Override
				public int compare(PcStatusResponseForm o1, PcStatusResponseForm o2) {
					// Ascending by reply id; for example, ids 3, 1, 2 come out as 1, 2, 3.
					return o1.getReplyId() - o2.getReplyId();
				}
			});
		} catch (Exception e) {
			PrintInfoUtil.print("离开忙碌时回复 - 获取数据", e);
		}
		return statusResponses;
	}

	public void setDeletedIds(Set<Integer> deletedIds) {
		this.deletedIds = deletedIds;
	}

	/**
	 * 获取忙碌回复明细信息
	 */
	public List<PcStatusResponseDetailForm> loadStatusResponseDetails() {
		try {
			// The list is emptied and refilled with clones in place, so references from
			// getStatusResponseDetails see the reload.
			statusResponseDetails.clear();
			List<PcStatusResponseDetailForm> oldList = memoryService.getStatusResponseDetails();
			for (PcStatusResponseDetailForm responseDetailForm : oldList) {
				PcStatusResponseDetailForm detailForm = (PcStatusResponseDetailForm) BeanUtils.cloneBean(responseDetailForm);
				statusResponseDetails.add(detailForm);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("离开忙碌时回复 - 获取数据", e);
		}
		return statusResponseDetails;
	}

	/**
	 * 替换指定回复ID的忙碌回复明细
	 */
	public void replaceStatusResponseDetails(Integer replyId, Map<String, PcStatusResponseDetailForm> itemMap) {
		// All existing details whose reply id equals replyId are removed (removeAll matches by the
		// forms' equals), then every value of itemMap is appended; the map's keys play no part.
		// Replacements end up at the tail of the list, and an empty map just deletes that reply's
		// details.
		List<PcStatusResponseDetailForm> modifyList = new ArrayList<PcStatusResponseDetailForm>();
		List<PcStatusResponseDetailForm> newAddList = new ArrayList<PcStatusResponseDetailForm>();
		Iterator<String> iterator = itemMap.keySet().iterator();
		while (iterator.hasNext()) {
			newAddList.add(itemMap.get(iterator.next()));
		}
		for (PcStatusResponseDetailForm form : statusResponseDetails) {
			if (NumberUtils.isEqualsInt(form.getReplyId(), replyId)) {
				modifyList.add(form);
			}
		}
		statusResponseDetails.removeAll(modifyList);
		statusResponseDetails.addAll(newAddList);
	}

	@SuppressWarnings("unchecked")
	public void saveAll(final KsCommCommand callback) {
		// All parameters are built here, on the calling thread, before the Job is scheduled, so
		// the request carries the caches as they stood at the moment of the call.
		final Map<String, Object> params = new HashMap<String, Object>();
		// 从本地获取繁忙回复ID,作为参数上送
		Integer replyId = MySetupDao.newInstance().getIntConfigValue("sr_s");
		List<Integer> deledIds = new ArrayList<Integer>();
		// A list copy of deletedIds is what goes through KSUtil.list2String for busyDelIds.
		CollectionUtils.addAll(deledIds, deletedIds.iterator());
		params.put("autoGreetword", buildAutoGreetJson());// 自动问候语.
		params.put("busyResponse", buildBusyResponseJson()); // 离开忙碌时回复
		params.put("busyReplyId", replyId);
		params.put("busyDelIds", KSUtil.list2String(deledIds));
		params.put("autoResponse", buildAutoResponseJson());
		params.put("rebotResponse", buildRobotResponseJson()); // 机器人回复
		final Job job = new Job("save") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("nv_saveresponse", params);
					if (ksMessage.getCode() == 8) {
						SocketCtrl.getInstance().refreshAutoresponse();
						Map<String, Object> map = (Map<String, Object>) ksMessage.getBean();
						if (map != null) {
							List<PcStatusResponseForm> pcForms = (List<PcStatusResponseForm>) map.get("pcStatusResponseForms");
							List<PcStatusResponseDetailForm> detailForms = (List<PcStatusResponseDetailForm>) map.get("pcStatusResponseDetailForms");
							Integer replyId = NumberUtils.object2Integer(map.get("replyId"));
							MySetupDao.newInstance().updateConfigValue("sr_s", KSUtil.getString(replyId));// 更新繁忙回复ID.
							if (detailForms != null) {
								// memoryService takes the server's lists directly on the Job
								// thread, while the UI-side lists are refilled with clones on the
								// UI thread, keeping the two sets of objects apart.
								memoryService.setStatusResponseDetails(detailForms);
								final List<PcStatusResponseDetailForm> clonedDetails = SWTUtil.cloneList(detailForms);
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										statusResponseDetails.clear();
										statusResponseDetails.addAll(clonedDetails);
									}
								});
							}
							if (pcForms != null) {
								PrintInfoUtil.print("服务器返回的List:" + pcForms.size());
								memoryService.setStatusResponses(pcForms);
								final List<PcStatusResponseForm> clonedForms = SWTUtil.cloneList(pcForms);
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										statusResponses.clear();
										statusResponses.addAll(clonedForms);
									}
								});
							}
						}
						// deletedIds is cleared on the Job thread; the refill runnables above are
						// posted before the callback runnable below.
						deletedIds.clear();
						// 主线程执行回调方法
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// 刷新系统托盘状态
								MainCtrl.getInstance().getMainShell().getSystemTray().getMenu().refreshStatus();
								// 保存成功
								callback.doCallback(ksMessage.getBean());
							}
						});
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("自动回复保存 - 保存自动回复所有值出错", e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		// The WeChat form, if it was loaded, is saved by a second Job scheduled independently of
		// the first. Its success updates KSMicroCtrl but reports nothing to the callback, while
		// its failure calls doException, so one save can end in both doCallback and doException.
		if (wxPcAutoResponse != null) {
			Job job2 = new Job("saveWxAutoForm") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						PrintInfoUtil.readBeanProperties(wxPcAutoResponse);
						KsMessage message = (KsMessage) Httptools.requestCore("wx_updatePcAutoResponse", new BeanMap(wxPcAutoResponse));
						if (message.getCode() == 8) {
							KSMicroCtrl.getInstance().setAutoResponseForm(wxPcAutoResponse);
						} else {
							throw new ServerException(message.getCode());
						}
					} catch (Exception e) {
						PrintInfoUtil.print("保存微信个人自动", e);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doException(e);
							}
						});
					}
					return Status.OK_STATUS;
				}
			};
			job2.schedule();
		}
	}

	/**
	 * Serializes every cached greeting, including defaults that getPcAutoResponse created for keys
	 * that were only requested.
	 */
	private String buildAutoGreetJson() {
		List<PcAutoResponseForm> autoList = new ArrayList<PcAutoResponseForm>();
		for (String key : pcAutoResponseMap.keySet()) {
			autoList.add(pcAutoResponseMap.get(key));
		}
		String json = JSONArray.fromObject(autoList).toString();
		PrintInfoUtil.print("自动回复保存 - 获取自动问候语数据 json:" + json);
		return json;
	}

	/**
	 * Both busy-reply lists go out together under the same names the save reply uses for them.
	 */
	private String buildBusyResponseJson() {
		Map<String, List<?>> busyMap = new HashMap<String, List<?>>();
		busyMap.put("pcStatusResponseForms", statusResponses);
		busyMap.put("pcStatusResponseDetailForms", statusResponseDetails);
		String json = JSONArray.fromObject(busyMap).toString();
		PrintInfoUtil.print("自动回复保存 - 获取离开忙碌时回复 json:" + json);
		return json;
	}

	/**
	 * Every cached reply form goes out, including defaults created by getCcAutoResponse.
	 */
	private String buildAutoResponseJson() {
		List<CcAutoResponseForm> autoList = new ArrayList<CcAutoResponseForm>();
		for (String key : ccAutoResponseMap.keySet()) {
			autoList.add(ccAutoResponseMap.get(key));
		}
		String json = JSONArray.fromObject(autoList).toString();
		PrintInfoUtil.print("自动回复保存 - 获取自动回复语 json:" + json);
		return json;
	}

	/**
	 * Same content as buildRobotResponseMap, but serialized to a JSON object for the rebotResponse
	 * save parameter.
	 */
	public String buildRobotResponseJson() {
		Map<String, List<?>> robotMap = new HashMap<String, List<?>>();
		List<CcRobotCfgForm> cfgs = new ArrayList<CcRobotCfgForm>();
		List<CcRobotCfgDetailForm> details = new ArrayList<CcRobotCfgDetailForm>();
		for (Map.Entry<Integer, CcRobotCfgForm> entry : robotCfgMap.entrySet()) {
			cfgs.add(entry.getValue());
		}
		for (Map.Entry<String, CcRobotCfgDetailForm> entry : robotCfgDetailMap.entrySet()) {
			details.add(entry.getValue());
		}
		robotMap.put("CcRobotCfgForm", cfgs);
		robotMap.put("CcRobotCfgDetailForm", details);
		String json = JSONObject.fromObject(robotMap).toString();
		PrintInfoUtil.print("自动回复保存 - 获取机器人回复语 json:" + json);
		return json;
	}

	/**
	 * 创建参数Map
	 */
	public Map<String, Object> buildRobotResponseMap() {
		// Returns the same two lists as buildRobotResponseJson as objects rather than text.
		Map<String, Object> robotMap = new HashMap<String, Object>();
		List<CcRobotCfgForm> cfgs = new ArrayList<CcRobotCfgForm>();
		List<CcRobotCfgDetailForm> details = new ArrayList<CcRobotCfgDetailForm>();
		for (Map.Entry<Integer, CcRobotCfgForm> entry : robotCfgMap.entrySet()) {
			cfgs.add(entry.getValue());
		}
		for (Map.Entry<String, CcRobotCfgDetailForm> entry : robotCfgDetailMap.entrySet()) {
			details.add(entry.getValue());
		}
		robotMap.put("CcRobotCfgForm", cfgs);
		robotMap.put("CcRobotCfgDetailForm", details);
		PrintInfoUtil.print("自动回复保存 - 获取机器人回复语 json:" + robotMap);
		return robotMap;
	}

	/**
	 * 清除缓存
	 */
	public void clearCaches() {
		// After this, the next get or load rebuilds from memoryService or the server. The two
		// WeChat forms are not reset, so their loaders keep answering from the objects already
		// held.
		if (defaultAutoResponses != null) {
			defaultAutoResponses.clear();
		}
		pcAutoResponseMap.clear();
		ccAutoResponseMap.clear();
		robotCfgMap.clear();
		robotCfgDetailMap.clear();
		statusResponses.clear();
		statusResponseDetails.clear();
		deletedIds.clear();
	}

	public void loadWxPcAutoResponse(final KsCommCommand callback) {
		// Only a call made while the field is null goes to the server; once it is set, the form is
		// returned directly on the calling thread.
		if (wxPcAutoResponse == null) {
			Job job = new Job("wxrespForm") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage message = (KsMessage) Httptools.requestCore("wx_loadPcAutoResponse");
						if (message.getCode() == 8) {
							// The field is set on the Job thread; a null bean is replaced by an
							// empty form, so a successful load leaves a non-null field.
							wxPcAutoResponse = (WxPcAutoResponseForm) message.getBean();
							if (wxPcAutoResponse == null) {
								wxPcAutoResponse = new WxPcAutoResponseForm();
							}
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									callback.doCallback(wxPcAutoResponse);
								}
							});
						} else {
							throw new ServerException(message.getCode());
						}
					} catch (Exception e) {
						PrintInfoUtil.print("微信个人自动回复", e);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// Failure is not reported as an error: the callback gets the held
								// form, or a new empty one that is not stored, so the next call
								// asks the server again.
								callback.doCallback(wxPcAutoResponse != null ? wxPcAutoResponse : new WxPcAutoResponseForm());
							}
						});
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			callback.doCallback(wxPcAutoResponse);
		}
	}

	public void loadWxDefaultResponse(final KsCommCommand callback) {
		if (wxDefaultResponse == null) {
			Job job = new Job("wxDefateFrom") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage message = (KsMessage) Httptools.requestCore("wx_defaultRespose");
						if (message.getCode() == 8) {
							wxDefaultResponse = (WxPcAutoResponseForm) message.getBean();
							if (wxDefaultResponse == null) {
								wxDefaultResponse = new WxPcAutoResponseForm();
							}
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									callback.doCallback(wxDefaultResponse);
								}
							});
						} else {
							throw new ServerException(message.getCode());
						}
					} catch (Exception e) {
						PrintInfoUtil.print("微信个人自动回复", e);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// Unlike loadWxPcAutoResponse, a failure stores an empty form in
								// the field on the UI thread, so after one failed load later calls
								// return that empty form without retrying.
								if (wxDefaultResponse == null) {
									wxDefaultResponse = new WxPcAutoResponseForm();
								}
								callback.doCallback(wxDefaultResponse);
							}
						});
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			callback.doCallback(wxDefaultResponse);
		}
	}
}
