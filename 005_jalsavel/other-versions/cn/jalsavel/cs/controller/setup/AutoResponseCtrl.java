/*
 * Holds the editable auto-response settings for the setup dialog and saves them back in one
 * request. Greeting forms come from the local cache, reply and robot settings are fetched once
 * through background jobs, and busy-status replies are cloned from the cache. Server loads and the
 * save run in Eclipse Jobs, and each hands its outcome to a KsCommCommand on the SWT display
 * thread: null or a bean on success, the Throwable on failure. The maps and lists are shared
 * state: edits go into them, saveResponses serialises them, and clearAll empties them so the next
 * load refetches.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.cs.setup.hiccup.HiccupShell;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcAutoResponseForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgDetailForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgForm;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class AutoResponseCtrl extends BaseCtrl {

	/**设置基础弹框*/
	private HiccupShell hiccupShell;
	
	/**语言和页面元素映射关系(自动问候语)*/
	private Map<String, PcAutoResponseForm> greetForms = new HashMap<String, PcAutoResponseForm>();
	
	/**语言、客服站点和页面元素映射关系(自动回复语)*/
	private Map<String, CcAutoResponseForm> responseForms = new HashMap<String, CcAutoResponseForm>();
	
	/**站点和页面元素映射关系(机器人回复)*/
	private Map<Integer, CcRobotCfgForm> robotCfgForms = new HashMap<Integer, CcRobotCfgForm>();
	
	/**语言、站点和页面元素映射关系(机器人回复)*/
	private Map<String, CcRobotCfgDetailForm> robotCfgDetailForms  = new HashMap<String, CcRobotCfgDetailForm>();
	
	/**List格式的 游客在客服忙碌时-回复*/
	private List<PcStatusResponseForm> statusResponseForms = new ArrayList<PcStatusResponseForm>();

	/**游客在客服忙碌时-回复详细信息*/
	private List<PcStatusResponseDetailForm> statusResponseDetailForms = new ArrayList<PcStatusResponseDetailForm>();
	
	/**需要删除的回复Id集合*/
	private Set<Integer> busyDelIds = new HashSet<Integer>();
	
	public HiccupShell getHiccupShell() {
		return hiccupShell;
	}

	public Map<String, PcAutoResponseForm> getGreetForms() {
		return greetForms;
	}

	public Map<String, CcAutoResponseForm> getResponseForms() {
		return responseForms;
	}

	public Map<Integer, CcRobotCfgForm> getRobotCfgForms() {
		return robotCfgForms;
	}

	public Map<String, CcRobotCfgDetailForm> getRobotCfgDetailForms() {
		return robotCfgDetailForms;
	}

	public List<PcStatusResponseForm> getStatusResponseForms() {
		return statusResponseForms;
	}

	public List<PcStatusResponseDetailForm> getStatusResponseDetailForms() {
		return statusResponseDetailForms;
	}

	public Set<Integer> getBusyDelIds() {
		return busyDelIds;
	}

	/**
	 * The shell is rebuilt only when absent or disposed, so shellType takes effect only on
	 * creation; an open shell is reused as it is.
	 */
	public void openHiccupShell(int shellType) {
		if (hiccupShell == null || hiccupShell.isDisposed()) {
			hiccupShell = new HiccupShell(MainCtrl.getInstance().getMainWindow().getShell(),shellType);
			hiccupShell.setSize(670, 500);
		}
		hiccupShell.open();
	}
	
	/**
	 * 根据语言，获取[自动问候语]实体类
	 * 
	 * @param language
	 */
	public PcAutoResponseForm loadGreetForm(String language){
		PcAutoResponseForm greetForm = null;
		try {
			PrintInfoUtil.info("自动问候语 - 根据语言获取自动问候语 language:"+language+"  map:"+greetForms.keySet());
			// A language seen before returns the same instance, so repeated calls edit one shared
			// form.
			if (!greetForms.containsKey(language)) {
				greetForm = new PcAutoResponseForm();
				// This local list is the cache's list and hides the field of the same name; the
				// add and setAutoResponses below act on the cache, not on the map.
				List<PcAutoResponseForm> greetForms = cache.getAutoResponses();
				PrintInfoUtil.info("############内存里的回复1 :" + greetForms.size());
				for (PcAutoResponseForm greet : greetForms) {
					if(language.equals(greet.getLanguageType())){
						// BeanUtils.copyProperties copies from greet into greetForm, so the UI
						// edits a copy rather than the cached object.
						BeanUtils.copyProperties(greetForm, greet);
						this.greetForms.put(language, greetForm);
						PrintInfoUtil.info("############内存里的回复2 :" + greetForm.getLanguageType());
						break;
					}
				}
				// A form with no customer id, such as a fresh one when no cached language matched,
				// gets the login's customer id and language. It is then registered both here and
				// in the cache, so saveResponses will find it in step 2.
				if(greetForm.getCustomerId() == null){
					greetForm.setCustomerId(getLoginInfo().getCustomerId());
					greetForm.setLanguageType(language);
					this.greetForms.put(language, greetForm);
					greetForms.add(greetForm);
					cache.setAutoResponses(greetForms);
				}
			}else{
				greetForm = greetForms.get(language);
			}
		} catch (Exception e) {
			PrintInfoUtil.error("自动问候语 - 根据语言获取自动问候语出错", e);
		}
		return greetForm;
	}
	
	/**
	 * 根据语言、站点，获取[自动回复语]实体类
	 * 
	 * @param language
	 * @param siteId
	 */
	public CcAutoResponseForm getResponseForm(String language,Integer siteId){
		// A null siteId still forms a key, for example "zh§null".
		String key = language + "§" + siteId;
		PrintInfoUtil.info("自动回复语 - 根据语言、站点获取自动回复语 key:"+key+"  map:"+responseForms.keySet());
		CcAutoResponseForm responseForm = responseForms.get(key);
		if (responseForm == null) {
			// A missing entry is created with the dialog-end and all six time-interval switches on
			// and stored at once, so it is included in the next save even if the user never edits
			// it.
			responseForm = new CcAutoResponseForm();
			responseForm.setSiteId(siteId);
			responseForm.setLanguageType(language);
			responseForm.setDialogEndEnable(true);
			responseForm.setR0EnableTimeInterval(true);
			responseForm.setR1EnableTimeInterval(true);
			responseForm.setR2EnableTimeInterval(true);
			responseForm.setR3EnableTimeInterval(true);
			responseForm.setR4EnableTimeInterval(true);
			responseForm.setR5EnableTimeInterval(true);
			responseForms.put(key, responseForm);
		}
		return responseForm;
	}
	
	/**
	 * 加载全部[自动回复语]
	 */
	public void loadResponseForms(final Integer siteId,final String language,final KsCommCommand ksCommCommand) {
		String key = language + "§" + siteId;
		PrintInfoUtil.info("自动回复语 - 根据语言、站点获取自动回复语 key:"+key+"  map:"+responseForms.keySet());
		// siteId and language only decide whether to fetch; the request carries no parameters, and
		// every returned form is stored under its own key.
		if (!responseForms.containsKey(key)) {
			Job job = new Job("loadAutoResponse") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage msg = (KsMessage) Httptools.request("cc_ar_load");
						// Any reply code other than 8 is thrown as a ServerException, so the catch
						// below reports it through the same error callback.
						if (msg.getCode() == 8) {
							List<CcAutoResponseForm> responseForms = (List<CcAutoResponseForm>) msg.getBean();
							if (responseForms != null) {
	 							for (CcAutoResponseForm responseForm : responseForms) {
									String key = responseForm.getLanguageType() + "§" + responseForm.getSiteId();
									AutoResponseCtrl.this.responseForms.put(key, responseForm);
								}
							}
							// Map updates happen on the job thread, but the callback is posted to
							// the display thread so callers can touch widgets.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									ksCommCommand.execute((Object) null);
								}
							});
						} else {
							throw new ServerException(msg.getCode());
						}
					} catch (final Throwable e) {
						PrintInfoUtil.error("加载自动回复语", e);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.execute(e);
							}
						});
					}
					// The job reports OK even on failure; the error reaches the caller only
					// through the callback.
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}else{
			// When already cached, the callback runs at once on the calling thread instead of
			// being posted later.
			ksCommCommand.execute((Object) null);
		}
	}

	/**
	 * 加载全部[机器人回复]
	 */
	public void loadRobotCfg(final Integer siteId,final String language,final KsCommCommand ksCommCommand) {
		PrintInfoUtil.info("机器人回复 - 根据站点获取机器人配置信息 siteId:"+siteId+"  map:"+robotCfgForms.keySet());
		if (!robotCfgForms.containsKey(siteId) || !robotCfgDetailForms.containsKey(language + "§" + siteId)) {
			Job job = new Job("loadRobotCfg") {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						KsMessage msg = (KsMessage) Httptools.request("cc_ro_load");
						if (msg.getCode() == 8) {
							Map<String, List<?>> beans = (Map<String, List<?>>) msg.getBean();
							// The bean map is read by the same two keys that buildRobotJson
							// writes, so the load and save formats stay aligned.
							List<CcRobotCfgForm> robotCfgForms = (List<CcRobotCfgForm>) beans.get("CcRobotCfgForm");
							List<CcRobotCfgDetailForm> robotCfgDetailForms = (List<CcRobotCfgDetailForm>) beans.get("CcRobotCfgDetailForm");

							if (robotCfgForms != null) {
								for (CcRobotCfgForm robotCfgForm : robotCfgForms) {
									// Robot config is keyed by siteId alone, so a later form for
									// the same site overwrites an earlier one.
									AutoResponseCtrl.this.robotCfgForms.put(robotCfgForm.getSiteId(), robotCfgForm);
								}
							}
							if (robotCfgDetailForms != null) {
								for (CcRobotCfgDetailForm robotCfgDetailForm : robotCfgDetailForms) {
									String key = robotCfgDetailForm.getLanguageType() + "§" + robotCfgDetailForm.getSiteId();
									AutoResponseCtrl.this.robotCfgDetailForms.put(key, robotCfgDetailForm);
								}
							}
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									ksCommCommand.execute((Object) null);
								}
							});
						}else{
							throw new ServerException(msg.getCode());
						}
					} catch (final Throwable e) {
						PrintInfoUtil.error("加载机器人回复", e);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.execute(e);
							}
						});
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}else{
			ksCommCommand.execute((Object) null);
		}
	}
	
	/**
	 * 根据站点，获取[机器人配置信息]实体类
	 * 
	 * @param siteId
	 */
	public CcRobotCfgForm getRobotCfg(Integer siteId){
		PrintInfoUtil.info("机器人回复 - 根据站点获取机器人配置信息 siteId:"+siteId+"  map:"+robotCfgForms.keySet());
		return robotCfgForms.get(siteId);
	}
	
	/**
	 * 根据语言、站点，获取[机器人详细信息]实体类
	 * 
	 * @param language
	 * @param siteId
	 */
	public CcRobotCfgDetailForm getRobotCfgDetail(String language,Integer siteId){
		String key = language + "§" + siteId;
		PrintInfoUtil.info("机器人回复 - 根据语言、站点获取机器人详细信息 key:"+key+"  map:"+robotCfgDetailForms.keySet());
		// Returns null for a language and site pair the last robot load did not include.
		return robotCfgDetailForms.get(key);
	}
	
	/**
	 * 根据地址和参数获取默认值
	 * 
	 * @param url
	 * @param params
	 * @param ksCommCommand
	 */
	@SuppressWarnings("unchecked")
	public void loadDefaultValue(final String url, final Map<String, Object> params,final KsCommCommand ksCommCommand) {
		Job job = new Job("loadData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KsMessage msg = (KsMessage) Httptools.requestWithParams(url, params);
					if (msg.getCode() == 8) {
						final Object bean = msg.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ksCommCommand.execute(bean);
							}
						});
					} else {
						throw new ServerException(msg.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.error("自动回复 - 根据地址和参数获取默认值出错",e);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.execute(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * 加载全部[离开忙碌时回复]
	 */
	public List<PcStatusResponseForm> loadStatusResponses() {
		try {
			// Each cached form is cloned with BeanUtils.cloneBean and appended to the field list,
			// and that field list is returned. Caller edits therefore land in what buildStatusJson
			// sends, not in the cache.
			List<PcStatusResponseForm> pcStatusResponseForms = cache.getStatusResponses();
			for (PcStatusResponseForm pcStatusResponseForm : pcStatusResponseForms) {
				this.statusResponseForms.add((PcStatusResponseForm)BeanUtils.cloneBean(pcStatusResponseForm));
			}
		} catch (Exception e) {
			PrintInfoUtil.error("离开忙碌时回复 - 获取数据", e);
		}
		return statusResponseForms;
	}
	
	/**
	 * 设置需要删除的回复Id集合
	 * 
	 * @param busyDelIds
	 */
	public void setBusyDelIds(Set<Integer> busyDelIds) {
		// Replaces the set reference, so a set obtained earlier from getBusyDelIds is no longer
		// the one sent or cleared on save.
		this.busyDelIds = busyDelIds;
	}

	/**
	 * 加载全部[离开忙碌时回复详细信息]
	 */
	public List<PcStatusResponseDetailForm> loadStatusResponseDetails() {
		try {
			// Like loadStatusResponses, it clones into the field list and returns it, keeping
			// cached details untouched until a save replaces them.
			List<PcStatusResponseDetailForm> pcStatusResponseDetailForms = cache.getStatusResponseDetails();
			for (PcStatusResponseDetailForm pcStatusResponseDetailForm : pcStatusResponseDetailForms) {
				this.statusResponseDetailForms.add((PcStatusResponseDetailForm)BeanUtils.cloneBean(pcStatusResponseDetailForm));
			}
		}catch (Exception e) {
			PrintInfoUtil.error("离开忙碌时回复 - 获取数据", e);
		}
		return statusResponseDetailForms;
	}

	/**
	 * 根据replyId，替换[离开忙碌时回复详细信息]
	 * 
	 * @param replyId
	 * @param languageAndDetails
	 */
	public void replaceStatusResponseDetails(Integer replyId,Map<String,PcStatusResponseDetailForm> languageAndDetails){
		List<PcStatusResponseDetailForm> willRemoveDetails = new ArrayList<PcStatusResponseDetailForm>();
		List<PcStatusResponseDetailForm> willAddDetails = new ArrayList<PcStatusResponseDetailForm>();
		// Only the map values are used; the language keys only group the replacements.
		for(String language:languageAndDetails.keySet()){
			willAddDetails.add(languageAndDetails.get(language));
		}
		// Matches are collected first and removed after the loop, because removing from the list
		// while iterating it would throw ConcurrentModificationException.
		for(PcStatusResponseDetailForm detail : statusResponseDetailForms){
			if(NumberUtils.isEqual(detail.getReplyId(), replyId)){
				willRemoveDetails.add(detail);
			}
		}
		// Every detail of replyId is dropped and all given ones appended at the end. Example: two
		// old details for reply 5 and a three-language map leave one fewer detail for 5 before
		// adding three.
		statusResponseDetailForms.removeAll(willRemoveDetails);
		statusResponseDetailForms.addAll(willAddDetails);
	}
	
	/**
	 * 保存所有自动回复
	 */
	public void saveResponses(final KsCommCommand ksCommCommand) {
		Map<String, Object> parms = new HashMap<String, Object>();
		// The reply id stored under "sr_s" is read now and replaced by the server's replyId after
		// a successful save.
		Integer busyReplyId = settings.getInteger("sr_s");
		List<Integer> delIds = new ArrayList<Integer>();
		CollectionUtils.addAll(delIds, busyDelIds.iterator());
		// All JSON is built on the calling thread before the job runs, so the request reflects the
		// state at call time, not later edits.
		String autoGreetwordJson = buildGreetJson();
		String busyResponseJson = buildStatusJson();
		String busyDelIdArray = KSUtil.listToString(delIds);
		String responseJson = buildResponseJson();
		String robotJson = buildRobotJson();
		parms.put("autoGreetword", autoGreetwordJson);
		parms.put("busyResponse", busyResponseJson);
		parms.put("busyReplyId", busyReplyId);
		parms.put("busyDelIds", busyDelIdArray);
		parms.put("autoResponse", responseJson);
		// The key spelling is kept as it stands; renaming it changes the request field.
		parms.put("rebotResponse", robotJson);
		Job job = new Job("save") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 1、提交所有数据到服务器，得到所有返回数据
					KsMessage msg = (KsMessage) Httptools.requestWithParams("nv_saveresponse", parms);
					if (msg.getCode() != 8) {
						throw new ServerException(msg.getCode());
					}
					Map<String, Object> beans = (Map<String, Object>) msg.getBean();
					if (beans != null) {
						List<PcStatusResponseForm> pcStatusResponseForms = (List<PcStatusResponseForm>) beans.get("pcStatusResponseForms");
						List<PcStatusResponseDetailForm> pcStatusResponseDetailForms = (List<PcStatusResponseDetailForm>) beans.get("pcStatusResponseDetailForms");
						Integer replyId = (Integer) beans.get("replyId");
						// The server's lists become the cache, and the fields get clones via
						// SWTUtil.cloneList, so later edits in the dialog don't alter the cache.
						cache.setStatusResponses(pcStatusResponseForms);
						cache.setStatusResponseDetails(pcStatusResponseDetailForms);
						settings.setValue("sr_s", KSUtil.toStringSafe(replyId));
						PrintInfoUtil.info("服务器返回的List:" + pcStatusResponseForms.size());
						statusResponseForms = (List<PcStatusResponseForm>)SWTUtil.cloneList(pcStatusResponseForms);
						statusResponseDetailForms = (List<PcStatusResponseDetailForm>)SWTUtil.cloneList(pcStatusResponseDetailForms);
					}
					// 2、同步自动问候语
					List<PcAutoResponseForm> responseForms = cache.getAutoResponses();
					// Copies each edited greeting back into the cached entry of the same language;
					// cache entries with no edited language stay unchanged.
					for(PcAutoResponseForm responseForm : responseForms){
						for(String language : greetForms.keySet()){
							if(language.equals(responseForm.getLanguageType())){
								BeanUtils.copyProperties(responseForm, greetForms.get(language));
								break;
							}
						}
					}
					// Cleared only here, after the request and the cache updates succeed.
					busyDelIds.clear(); 
					// 3、在界面线程中刷新并回调
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// The chat panel is refreshed before the callback so it shows the
							// saved replies; the callback receives the reply bean.
							MainCtrl.getInstance().getMainWindow().getMessagePage().getChatPanel().refresh();
							ksCommCommand.execute(msg.getBean());
						}
					});
				} catch (final Throwable e) {
					PrintInfoUtil.error("自动回复保存 - 保存自动回复所有值出错", e);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							ksCommCommand.execute(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 获取[自动问候语]要保存的json数据
	 */
	private String buildGreetJson() {
		List<PcAutoResponseForm> responses = new ArrayList<PcAutoResponseForm>();
		// Order follows HashMap iteration, not language order.
		for (String key : this.greetForms.keySet()) {
			responses.add(this.greetForms.get(key));
		}
		String responseJson = JSONArray.fromObject(responses).toString();
		PrintInfoUtil.info("自动回复保存 - 获取自动问候语数据 json:" + responseJson);
		return responseJson;
	}
	
	/**
	 * 获取[离开忙碌时回复]要保存的json数据
	 */
	private String buildStatusJson() {
		Map<String, Object> beans = new HashMap<String, Object>();
		// These keys match the ones the save reply is read with.
		beans.put("pcStatusResponseForms", statusResponseForms);
		beans.put("pcStatusResponseDetailForms", statusResponseDetailForms);
		String responseJson = JSONArray.fromObject(beans).toString();
		PrintInfoUtil.info("自动回复保存 - 获取离开忙碌时回复 json:" + responseJson);
		return responseJson;
	}

	/**
	 * 获取[自动回复语]要保存的json数据
	 */
	private String buildResponseJson() {
		List<CcAutoResponseForm> responses = new ArrayList<CcAutoResponseForm>();
		for (String key : this.responseForms.keySet()) {
			responses.add(this.responseForms.get(key));
		}
		String responseJson = JSONArray.fromObject(responses).toString();
		PrintInfoUtil.info("自动回复保存 - 获取自动回复语 json:" + responseJson);
		return responseJson;
	}

	/**
	 * 获取[机器人回复]要保存的json数据
	 */
	private String buildRobotJson() {
		Map<String, Object> jsonBeans = new HashMap<String, Object>();
		List<CcRobotCfgForm> robotCfgForms = new ArrayList<CcRobotCfgForm>();
		List<CcRobotCfgDetailForm> robotCfgDetailForms = new ArrayList<CcRobotCfgDetailForm>();

		// Only the values are sent; the site and language keys are rebuilt from each form's own
		// fields on the next load.
		for (Map.Entry<Integer, CcRobotCfgForm> robotCfgForm : this.robotCfgForms.entrySet()) {
			robotCfgForms.add(robotCfgForm.getValue());
		}

		for (Map.Entry<String, CcRobotCfgDetailForm> robotCfgDetailForm : this.robotCfgDetailForms.entrySet()) {
			robotCfgDetailForms.add(robotCfgDetailForm.getValue());
		}

		jsonBeans.put("CcRobotCfgForm", robotCfgForms);
		jsonBeans.put("CcRobotCfgDetailForm", robotCfgDetailForms);
		String responseJson = JSONObject.fromObject(jsonBeans).toString();
		PrintInfoUtil.info("自动回复保存 - 获取机器人回复语 json:" + responseJson);
		return responseJson;
	}
	
	
	/**
	 * 释放缓存
	 */
	public void clearAll() {
		// With the maps empty, the containsKey checks fail and the next loads fetch again;
		// hiccupShell is left as it is.
		greetForms.clear();
		responseForms.clear();
		robotCfgForms.clear();
		robotCfgDetailForms.clear();
		statusResponseForms.clear();
		statusResponseDetailForms.clear();
		busyDelIds.clear();
	}
}
