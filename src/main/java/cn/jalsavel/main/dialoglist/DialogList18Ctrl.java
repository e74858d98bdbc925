/*
 * Decides whether a visitor entry should be shown in the dialog list, and drives the follow-up
 * display of in-dialog visitors. isFilteredVisitor is the entry point: for waiting visitors
 * (status 5) it applies a time rule from the in-memory filter config and optionally a stored
 * queue-delay rule, then checkVisitorFilter runs the config rules (checkFilterConfig) followed by
 * the rules stored through myDao and the local filter file. Each rule set collects one boolean per
 * enabled rule and combines them with AND when its style is 1 or OR when it is 0. Field rules read
 * visitor bean properties by reflection and turn them into display text with formatField before
 * comparing. runUnDiaMsgJob, markNowRecId and clearPendingAfterDelay share pendingRecIds and
 * nowRecId across Eclipse jobs and an SWT timer. Filter rules are stored as a serialized
 * List<KSFilterForm> in a shared or per-user file.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.from.KSFilterForm;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;
import cn.jalsavel.web.form.onlinecs.OcFilterConfigForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkAppCfgForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;

import java.beans.PropertyDescriptor;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class DialogList18Ctrl extends KSCtrl implements ResourceInterface {

	/**
	 * Lazy holder singleton: the JVM creates the instance when TdHolder is first initialised,
	 * which happens on the first call here.
	 */
	public static DialogList18Ctrl getInstance() {
		return TdHolder.instance;
	}

	/**
	 * Maps the config's time operator to judgeStayTime's type: EQ gives 3, GE gives 1, and any
	 * other operator (including a missing one) gives 2, the "less than" test. Example: operator GE
	 * with timeSeconds 30 passes only visitors who have waited 30 s or more. A null visitor or a
	 * missing config passes.
	 */
	public boolean checkTimeFilter(String log, BaseVisitorInfoForm vi, Long csEnterTime) {
		boolean result = true;
		OcFilterConfigForm configForm = localMemoryService.getFilterConfig();
		if (vi == null || configForm == null) {
			return result;
		}
		Integer operType = null;
		String operStyle = configForm.getTimeOperate();
		if (OcFilterConfigForm.Operate.EQ.value().equals(operStyle)) {
			operType = 3;
		} else {
			operType = OcFilterConfigForm.Operate.GE.value().equals(operStyle) ? 1 : 2;
		}
		result = judgeStayTime(log, csEnterTime, vi, operType, NumberUtils.object2int(configForm.getTimeSeconds()));
		return result;
	}

	/**
	 * 判断是否满足过滤设置
	 * 
	 * @param vi
	 * @return
	 */
	private boolean checkFilterConfig(BaseVisitorInfoForm vi) {
		// Without a filter config or a visitor, nothing is filtered and the visitor passes.
		OcFilterConfigForm configForm = localMemoryService.getFilterConfig();
		if (vi == null || configForm == null) {
			return true;
		}
		boolean checkResult = true;
		try {
			boolean info = NumberUtils.object2boolean(configForm.getVisitorInfoEnabled());
			boolean site = NumberUtils.object2boolean(configForm.getSiteCodeEnabled());
			boolean source = NumberUtils.object2boolean(configForm.getSourceTypeEnabled());
			// The hide-dialog check runs before the other rules and short-circuits them: a false
			// here rejects the visitor whatever the site, source or info rules say.
			if (NumberUtils.object2boolean(configForm.getShowDialogEnabled())) {
				checkResult = checkDialogVisible(vi);
				if (!checkResult) {
					return checkResult;
				}
			}
			// style 1 (AND) is chosen only when ruleType equals the ALL operator's name, ignoring
			// case; anything else, including empty, keeps 0 (OR). The same style is also passed
			// down to checkInfoFilter.
			int style = 0;
			String operate = configForm.getRuleType();
			if (KSUtil.isNotEmpty(operate) && OcFilterConfigForm.Operate.ALL.name().toLowerCase().equals(operate.toLowerCase())) {
				style = 1;
			}
			List<Boolean> checkList = new ArrayList<Boolean>();
			if (site) {
				// The site list gets a leading comma so matchSiteCode can find ",siteId" at the
				// start of any entry; empty content stays "" and matchSiteCode then accepts the
				// visitor.
				checkList.add(matchSiteCode(vi, KSUtil.isEmpty(configForm.getSiteCodeContent()) ? "" : "," + configForm.getSiteCodeContent()));
			}
			if (source) {
				checkList.add(matchSourceType(vi, configForm.getSourceTypeContent()));
			}
			if (info) {
				checkList.add(checkInfoFilter(vi, parseFilterForms(configForm.getVisitorInfoContent()), style));
			}
			// With no enabled rule the list is empty and the visitor passes. Example: site true
			// and source false give true under OR and false under AND.
			if (style == 1 && checkList.size() > 0) {
				for (Boolean value : checkList) {
					if (!value) {
						checkResult = false;
						return checkResult;
					}
				}
			} else if (style == 0 && checkList.size() > 0) {
				checkResult = false;
				for (Boolean value : checkList) {
					if (value) {
						checkResult = true;
						return checkResult;
					}
				}
			}
		} catch (Throwable throwable) {
			// On any exception the current checkResult is returned, which is true unless an
			// earlier step had already set it to false.
			PrintInfoUtil.print(" 公司 - 筛选信息、筛选站点、筛选来源", throwable);
		}
		return checkResult;
	}

	/**
	 * fileValue is a comma-prefixed list of "siteId" or "siteId_codeId" entries. An exact
	 * "siteId_codeId" entry matches first. Otherwise the site is accepted only if none of its
	 * entries carries a code part. Example: list ",12_5" with visitor 12_3 is rejected, while list
	 * ",12" accepts it. Visitors that are not TdVisitorInfoForm are rejected whenever a list is
	 * given.
	 */
	private boolean matchSiteCode(BaseVisitorInfoForm vi, String fileValue) {
		if (KSUtil.isEmpty(fileValue)) {
			return true;
		}
		boolean result = false;
		if (vi instanceof TdVisitorInfoForm) {
			TdVisitorInfoForm tdVi = (TdVisitorInfoForm) vi;
			String site = "," + KSUtil.getString(tdVi.getSiteId());
			String siteCode = site + "_" + KSUtil.getString(tdVi.getCodeId());
			// The trailing comma added to both sides makes this an exact entry match rather than a
			// prefix match, so "12_3" does not match "12_30".
			result = (fileValue + ",").indexOf(siteCode + ",") != -1;
			if (result) {
				return result;
			}
			result = fileValue.indexOf(site) != -1;
			if (result) {
				// Reached when the site id occurs but not with this code: any entry for that site
				// that has a non-empty code part means only specific codes are allowed, so the
				// visitor is rejected.
				for (String scode : fileValue.split(",")) {
					if (("," + scode).indexOf(site) != -1) {
						String[] tmp = scode.split("_");
						if (tmp.length > 1 && KSUtil.isNotEmpty(tmp[1])) {
							return false;
						}
					}
				}
				return true;
			} else {
				return result;
			}
		} else {
			return result;
		}
	}

	/**
	 * 将json字符串转成 List<KSFilterForm>
	 * 
	 * @param jsonContent
	 * @return
	 */
	private List<KSFilterForm> parseFilterForms(String jsonContent) {
		// Only array-valued keys yield rules, with one KSFilterForm per array element; keys
		// holding objects or scalars are skipped. On a parse error the forms built so far are
		// returned. The result is never null.
		List<KSFilterForm> resultList = null;
		JSONObject fromJsonObj = null;
		try {
			resultList = new ArrayList<KSFilterForm>();
			fromJsonObj = JSONObject.fromObject(jsonContent);

			Iterator<?> keys = fromJsonObj.keys();
			while (keys.hasNext()) {
				String key = KSUtil.getString(keys.next());
				Object jsonValue = fromJsonObj.get(key);
				if (jsonValue instanceof JSONObject) {

				} else if (jsonValue instanceof JSONArray) {
					JSONArray jsonsArray = (JSONArray) jsonValue;
					for (int i = 0; i < jsonsArray.size(); i++) {
						JSONObject itemJson = jsonsArray.getJSONObject(i);
						KSFilterForm newForm = new KSFilterForm();
						// The form is added before its fields are set, so if a later step throws,
						// the returned list still holds it partly filled.
						resultList.add(newForm);
						String field = KSUtil.getString(itemJson.get("key"));
						if (field.equals(OcFilterConfigForm.Operate.ALL.value())) {
							// 信息不为空
							newForm.setInfoStyle(OcConstant.FILTERINFOTYPE.tdvi_allnull);
						} else {
							// If no FILTERINFOTYPE has this file name, infoStyle stays null, and
							// getFilterValues then treats the rule as matching against all fields.
							for (OcConstant.FILTERINFOTYPE infoType : OcConstant.FILTERINFOTYPE.values()) {
								if (infoType.fileName().equals(field)) {
									newForm.setInfoStyle(infoType);
								}
							}
						}

						String model = KSUtil.getString(itemJson.get("model"));
						// The model becomes the term code used by matchFilterTerm: EQ gives "2"
						// (exact), a model contained in the IN value gives "0" (contains), and
						// anything else gives "1" (not contains). An empty model gives "0",
						// because every string contains the empty string.
						if (OcFilterConfigForm.Operate.EQ.value().equals(model)) {
							newForm.setTermStyle(String.valueOf(2));
						} else if (OcFilterConfigForm.Operate.IN.value().contains(model)) {
							newForm.setTermStyle(String.valueOf(0));
						} else {
							newForm.setTermStyle(String.valueOf(1));
						}
						newForm.setContent(KSUtil.getString(itemJson.get("value")));
					}
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("取过虑配制信息", e);
		}
		return resultList;
	}

	/**
	 * 判断是否满足筛选设置
	 * 
	 * @param vi
	 * @return
	 */
	public boolean isFilteredVisitor(String info, BaseVisitorInfoForm vi) {
		// A null visitor is hidden. Later steps run only while result is still true, so the first
		// failing check decides the outcome.
		if (vi == null) {
			return false;
		}
		boolean result = true;
		Long csEnterTime = null;
		Integer barState = null;
		if (vi instanceof TdVisitorInfoForm) {
			TdVisitorInfoForm tdVi = (TdVisitorInfoForm) vi;
			csEnterTime = tdVi.getCsEnterTime();
			barState = tdVi.getBaseCurStatus();
		} else if (vi instanceof WxVisitorDialogForm) {
			WxVisitorDialogForm wxVi = (WxVisitorDialogForm) vi;
			Date time = wxVi.getCurStatusTime();
			// A WeChat visitor without a status time starts as rejected. Because wait then stays
			// false, no later check can set result back to true, so such visitors are always
			// filtered out.
			if (time == null) {
				result = false;
			} else {
				csEnterTime = time.getTime();
			}
			barState = wxVi.getBaseCurStatus();
		} else if (vi instanceof SdkTdVisitorInfoForm) {
		}

		// 判断时间是否过滤
		boolean wait = csEnterTime != null && NumberUtils.isEqualsInt(barState, 5);
		OcFilterConfigForm configForm = localMemoryService.getFilterConfig();
		if (configForm != null && NumberUtils.object2boolean(configForm.getTimeEnabled())) {
			if (wait) {
				result = checkTimeFilter("公司时间过滤筛选", vi, csEnterTime);
			}
		}

		// The stored queue-delay rule is checked only if the config time rule has not already
		// rejected the visitor.
		boolean filteringTime = myDao.getBooleanConfigValue("f_t_e"); // 过滤入队时间
		if (filteringTime && wait && result) {
			result = checkStayTime(info, vi, csEnterTime);
		}

		if (result) {
			result = checkVisitorFilter(vi);
		}
		return result;
	}

	/**
	 * 判断访客是否满止筛选设置， 且根据设置进行过滤
	 * 
	 * @param vi
	 * @param csEnterTime
	 * @return
	 */
	public boolean checkStayTime(String logInfo, BaseVisitorInfoForm vi, Long csEnterTime) {
		// delayStyle also serves as judgeStayTime's comparison type: 1 means ">=" against the
		// accept seconds, and 2 means "<" against the queue seconds. Any other value matches no
		// branch there, so the visitor passes.
		boolean result = true;
		/*-- 进入队列过滤设置 --*/
		Integer delayStyle = myDao.getIntConfigValue("f_t_k"); // 延迟方式
		Integer acceptSeconds = myDao.getIntConfigValue("f_t_s_o_s_i");
		Integer queueSeconds = myDao.getIntConfigValue("f_t_s_u_s_i");
		int filterSeconds = 60;// 过滤秒数
		if (NumberUtils.isEqualsInt(delayStyle, 1)) {
			filterSeconds = acceptSeconds;
		} else if (NumberUtils.isEqualsInt(delayStyle, 2) && !NumberUtils.isEqualsInt(queueSeconds, -1)) {
			filterSeconds = queueSeconds;
			myDao.updateConfigValue("f_t_s_u_s_i", "-1");
		} else {
			filterSeconds = KSUtil.getInt(myDao.getStringConfigValue("f_t_s_o_s_i"));
		}
		result = judgeStayTime(logInfo, csEnterTime, vi, delayStyle, filterSeconds);
		return result;
	}

	/**
	 *
	 * @param logInfo
	 *            日志信息
	 * @param beginTime
	 *            开始统计时间
	 * @param vi
	 * @param operateType
	 *            操作类型 1 大于等于(>=) 2 小于(<) 3 等于(=)
	 * @param seconds
	 *            秒数
	 * @return
	 */
	private boolean judgeStayTime(String logInfo, Long beginTime, BaseVisitorInfoForm vi, Integer operateType,
			int seconds) {
		// Elapsed whole seconds are (now + clock offset × 1000 − beginTime) / 1000, truncated.
		// Example: now 100000 ms, offset "2", begin 90000 gives 12 s, so type 1 with 10 s passes
		// and type 2 fails. For all three types, 0 seconds always passes and a null begin time
		// always fails. An unknown type passes.
		boolean result = true;
		if (vi == null) {
			return result;
		}
		Long recId = vi.getBaseRecId();
		if (operateType == 1) {
			PrintInfoUtil.printTask("对话列表访客筛选[" + logInfo + "] - 停留总时间[超过] " + seconds + " 秒");
			if (seconds == 0) {
				result = true;
			} else if (beginTime == null) {
				result = false;
			} else {
				// The stored offset between this machine's clock and the server's is read on every
				// call and added in milliseconds before the difference is taken.
				String dt = MySetupDao.newInstance().getDifferSeconds();
				// 除去系统与将要运行的客户机的时差， 现在的时间 - 原来的时间
				long timeStep = (System.currentTimeMillis()
						+ (NumberUtils.object2long(dt) * 1000L) - beginTime)
						/ 1000L;
				PrintInfoUtil.printTask( "对话列表访客筛选["+logInfo+"] - " + recId + " 已停留时间 " + timeStep + " 秒");
				if (timeStep >= seconds) { // 满足停留的时间
					result = true;
				} else {
					result = false;
				}
			}
		} else if (operateType == 2) {
			PrintInfoUtil.printTask( "对话列表访客筛选["+logInfo+"] - [低于] 设置时间 " + seconds + " 秒");
			if (seconds == 0) {
				result = true;
			} else if (beginTime == null) {
				result = false;
			} else {
				String dt = MySetupDao.newInstance().getDifferSeconds();
				long ct = System.currentTimeMillis() + (NumberUtils.object2long(dt) * 1000L);
				PrintInfoUtil.printTask( "对话列表访客筛选["+logInfo+"] - " + recId + " 已停留时间 " + (ct - beginTime) / 1000L + " 秒");
				if (((ct - beginTime) / 1000L) < seconds) {
					result = true;
				} else {
					result = false;
				}
			}
		} else if (operateType == 3) {
			PrintInfoUtil.printTask( "对话列表访客筛选["+logInfo+"] - 停留总时间[等于] " + seconds + " 秒");
			if (seconds == 0) {
				result = true;
			} else if (beginTime == null) {
				result = false;
			} else {
				String dt = MySetupDao.newInstance().getDifferSeconds();
				long ct = System.currentTimeMillis() + (NumberUtils.object2long(dt) * 1000L);
				PrintInfoUtil.printTask( "对话列表访客筛选["+logInfo+"] - " + recId + " 已停留时间 " + (ct - beginTime) / 1000L + " 秒");
				// Equality is tested on truncated seconds, so type 3 passes only during the
				// one-second window when the elapsed time equals the setting.
				if (((ct - beginTime) / 1000L) == seconds) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * 对话列表访客筛选
	 */
	public boolean checkVisitorFilter(BaseVisitorInfoForm vi) {
		// Config rules (checkFilterConfig) must pass first, and then the locally stored rules are
		// applied, so the visitor needs both to pass. A null visitor is hidden.
		if (vi == null) {
			return false;
		}
		boolean result = true;
		try {
			result = checkFilterConfig(vi);
			if (!result) {
				return result;
			}
			boolean info = myDao.getBooleanConfigValue("f_i_e"); // 信息过滤
			boolean pg = myDao.getBooleanConfigValue("f_malic"); // 恶意访问
			/*--- 过滤站点 ---*/
			boolean source = myDao.getBooleanConfigValue("f_s_e"); // 站点过滤 true =
			// 启用
			boolean site = myDao.getBooleanConfigValue("f_so_e"); // 来源过滤 true =
			// 启用
			if (myDao.getBooleanConfigValue("fDias")) {		// 隐藏对话中访客
				result = checkDialogVisible(vi);
				if (!result) {
					return result;
				}
			}

			// f_so_style picks AND (1) or OR (0) for the stored rules and is also passed into
			// checkInfoFilter. Any other value skips both combination loops and leaves result
			// true.
			int style = myDao.getIntConfigValue("f_so_style");
			/* ---获得前置条件的结果集 --*/
			List<Boolean> checkList = new ArrayList<Boolean>();
			// 站点过滤
			if (source) {
				checkList.add(checkSourceFilter(vi));
			}
			if (pg) {
				checkList.add(checkMaliciousStyle(vi));
			}
			// 是否启用了 来源过滤
			if (site) {
				String value = myDao.getStringConfigValue("f_so_c");
				checkList.add(matchSourceType(vi, value));
			}

			// 信息过滤
			if (info) {
				// The info rules are read from the local filter file on every call.
				checkList.add(checkInfoFilter(vi, loadFilterFile(KS.VISITORFILTER), style));
			}
			if (style == 1 && checkList.size() > 0) {
				for (Boolean value : checkList) {
					if (!value) {
						result = false;
						return result;
					}
				}
			} else if (style == 0 && checkList.size() > 0) {
				result = false;
				for (Boolean value : checkList) {
					if (value) {
						result = true;
						return result;
					}
				}
			}
		} catch (Throwable throwable) {
			PrintInfoUtil.print("DialogList18Ctrl  对话列表访客筛选", throwable);
		}
		return result;
	}

	/**
	 * Rejects only TdVisitorInfoForm visitors in status 5 or 6 whose maliciousStyle is "2"; every
	 * other visitor passes.
	 */
	private boolean checkMaliciousStyle(BaseVisitorInfoForm vi) {
		if (vi instanceof TdVisitorInfoForm) {
			TdVisitorInfoForm tdVi = (TdVisitorInfoForm) vi;
			Integer barState = tdVi.getBaseCurStatus();
			if ((NumberUtils.isEqualsInt(barState, 6) || NumberUtils.isEqualsInt(barState,
					5)) && "2".equals(tdVi.getMaliciousStyle())) {
				return false;
			}
		}
		return true;
	}

	// 判断是否需要隐藏访客
	private boolean checkDialogVisible(BaseVisitorInfoForm vi) throws Exception {
		// Only visitors in status 5 or 6 can be hidden here. A TdVisitorInfoForm is hidden when
		// its dialogType is empty, "dt_v_ov" or "dt_v_ovp". Any other visitor is hidden when both
		// customer flags 0 and 1 are below 1, and passes once either flag is 1 or more.
		if (vi == null) {
			return false;
		}
		Integer barState = vi.getBaseCurStatus();
		boolean result = NumberUtils.isEqualsInt(barState, 5)
				|| NumberUtils.isEqualsInt(barState, 6);
		if (result) {
			if (vi instanceof TdVisitorInfoForm) {
				String dialogtype = ((TdVisitorInfoForm) vi).getDialogType();
				if (dialogtype ==null || "".equals(dialogtype)) {
					return false;
				}
				if ("dt_v_ov".equals(dialogtype) || "dt_v_ovp".equals(dialogtype)) {
					return false;
				}
			} else {
				Long recId = vi.getBaseRecId();
				Integer[] invite = localMemoryService.getCustFlags(recId);
				if (invite[0] < 1 && invite[1] <1) {
					return false;
				}
				List<?> ignoreDialogs = frameUtil.getRecentVisitors();
				if (ignoreDialogs != null) {
					String visitorId = vi.getBaseVisitorId();
					for( BaseVisitorInfoForm idForm : (List<BaseVisitorInfoForm>) ignoreDialogs){
						String id = idForm.getBaseVisitorId();
						if(visitorId != null && visitorId.equals(id)){
							return true;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * 判断来源 是否满足
	 * 
	 * @param vi
	 * @param typeStr
	 * @return
	 */
	private boolean matchSourceType(BaseVisitorInfoForm vi, String typeStr) throws Throwable {
		// The visitor's source code is compared with a comma-separated list of codes. SDK visitors
		// count as 11, and WeChat visitors as 12, 21, 23, 28 or 29 by account type, or 20 for any
		// other account type. Visitors of other types, or with a null code, pass. Example: list
		// "2,20" with a WeChat visitor of an unlisted account type passes. Entries are compared
		// exactly, so spaces break a match.
		boolean result = false;
		// 取得访客的来源类型
		Integer sourceType = null;
		if (vi instanceof TdVisitorInfoForm) {
			sourceType = ((TdVisitorInfoForm) vi).getSourceType();
		} else if (vi instanceof SdkTdVisitorInfoForm) {
			sourceType = 11;
		} else if (vi instanceof WxVisitorDialogForm) {
			String accountType = getAccoutnTypeStr(vi);
			if ("miniapp".equals(accountType)) {
				sourceType = 12;
			} else if ("microblog".equals(accountType)) {
				sourceType = 21;
			} else if ("douyin".equals(accountType)) {
				sourceType = 23;
			} else if ("wxkf".equals(accountType)) {
				sourceType = 28;
			} else if ("qywx".equals(accountType)) {
				sourceType = 29;
			} else {
				sourceType = 20;
			}
		}
		if (sourceType == null) {
			return true;
		}
		// 判断来源
		if (KSUtil.isNotEmpty(typeStr)) {
			String[] strings = typeStr.split(",");
			for (String sttype : strings) {
				if (sttype.equals(KSUtil.getString(sourceType))) {
					result = true;
					break;
				}
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 站点过滤
	 * 
	 * @param vi
	 * @return
	 */
	private boolean checkSourceFilter(BaseVisitorInfoForm vi) {
		// filterType is always 0 here, so only the 0 branches apply. An empty f_s_c passes
		// everyone. Otherwise a TdVisitorInfoForm visitor starts as rejected and passes only when
		// the stored "siteId<site>" entry lists its code, or is empty or "-1" (the whole site). A
		// missing entry keeps the visitor rejected, and other visitor types are rejected.
		boolean result = true;
		String fileValue = myDao.getStringConfigValue("f_s_c");
		int filterType = 0;
		// siteId_codeId
		if (vi instanceof TdVisitorInfoForm) {
			TdVisitorInfoForm tinfo = (TdVisitorInfoForm) vi;
			String site = tinfo.getSiteId().toString();
			String code = KSUtil.getString(tinfo.getCodeId());
			PrintInfoUtil.print("对话列表访客筛选 筛选站点、筛选信息  要过滤的站点：  访客站点：" + site + "  类型：" + filterType);

			if (!KSUtil.isEmpty(fileValue)) {
				if (filterType == 0) {
					result = false;
				} else if (filterType == 1) {
					result = true;
				}

				String key = "siteId" + KSUtil.getString(site);
				if (myDao.configContains(key)) {
					String value = myDao.getStringConfigValue(key);
					// The entry is examined only when KSUtil.getBoolean reads it as false.
					// Otherwise the result stays false.
					if (!KSUtil.getBoolean(value)) {
						if (KSUtil.isNotEmpty(value) && !"-1".equals(value)) {
							String[] cidArray = value.split(",");
							if (cidArray != null) {
								for (String cid : cidArray) {
									if (cid != null && cid.equals(code)) {
										if (filterType == 0) {
											result = true;
										} else if (filterType == 1) {
											result = false;
										}
										return result;
									}
								}
							}
						} else {
							result = true;
						}
					}
				}
			}
		} else if (KSUtil.isNotEmpty(fileValue)) {
			return false;
		}
		return result;
	}

	/**
	 * 判断访客信息是否满足筛选条件
	 * 
	 * @param vi
	 * @param style
	 *            过滤的样式 0该方法使用 | 1 使用 &
	 */
	private boolean checkInfoFilter(BaseVisitorInfoForm vi, List<KSFilterForm> filterForms, int style) throws Throwable {
		// No rules means the visitor passes. Each rule's result comes from matchFilterTerm when
		// the visitor has values for its field. With no values, only a not-contains rule (term
		// "1") passes. Under style 0 the first passing rule returns true. Example: under style 1,
		// results true and false give false.
		if (filterForms == null || filterForms.size() < 1) {
			return true;
		}
		boolean result = true;
		List<Boolean> checkList = new ArrayList<Boolean>();
		for (KSFilterForm form : filterForms) {
			result = false;
			String term = form.getTermStyle();
			if (KSUtil.isEmpty(term)) {
				term = "0";
			}
			List<String> vilist = getFilterValues(vi, form);
			if (vilist != null && vilist.size() > 0) {
				String formContent = form.getContent();
				// An empty not-contains rule passes because there is nothing to exclude.
				if (KSUtil.isEmpty(formContent) && String.valueOf(1).equals(term)) {
					result = true;
				} else {
					result = matchFilterTerm(form, formContent, vilist);
				}
			} else if (String.valueOf(1).equals(term)) {
				result = true;
			}
			if (result && style == 0) {
				return result;
			}
			checkList.add(result);
		}
		// When style is neither 0 nor 1, the result of the last rule is returned.
		if (style == 1) {
			result = true;
			for (Boolean bool : checkList) {
				if (!bool) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 判断 过滤的筛选条件
	 * 
	 * @param form
	 * @param formContent
	 * @param vilist
	 * @return
	 */
	private boolean matchFilterTerm(KSFilterForm form, String formContent, List<String> vilist) {
		// Rule content is split on '|'. Term "0" tests containment with KSUtil.isContain, term "1"
		// negates that test, and term "2" needs a trimmed visitor value equal to a trimmed rule
		// value. Example: content "a | b" with value "b" matches under term "2". Unknown terms
		// give false.
		String split = "\\|";	// 以管道符为分隔
		String term = form.getTermStyle();		
		if (KSUtil.isEmpty(term)) {
			term = "0";
		}
		String[] values = formContent.split(split);
		boolean result = false;
		if (String.valueOf(0).equals(term)) {
			result = KSUtil.isContain(values, vilist.toArray(new String[vilist.size()]));
		} else if (String.valueOf(1).equals(term)) {
			result = !KSUtil.isContain(values, vilist.toArray(new String[vilist.size()]));
		} else if (String.valueOf(2).equals(term)) {
			for (String vt : vilist) {
				vt = vt.trim();
				for (String g : values) {
					g = g.trim();
					if (vt != null && vt.equals(g)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 隐藏对话中的访客，且是未发消息的
	 * @param vi
	 * @return true 显示，false 不显示
	 */
	public boolean shouldHideDialog(BaseVisitorInfoForm vi) {
		// Returns false (hide) only when either hide setting is on, the visitor is in status 1,
		// and customer flag 1 is below 1. A null visitor is hidden, and an exception leaves the
		// visitor shown.
		if (vi == null) {
			return false;
		}
		try {
			OcFilterConfigForm configForm = localMemoryService.getFilterConfig();
			boolean noReplyHide = myDao.getBooleanConfigValue("unDias");
			boolean noReplyOn = configForm != null ? configForm.getHideDialgEnabled() : false;
			if (noReplyHide || noReplyOn) {
				Long recId = vi.getBaseRecId();
				Integer barState = vi.getBaseCurStatus();
				if (NumberUtils.isEqualsInt(barState, 1)) {
					boolean noContent = localMemoryService.getCustFlags(recId)[1] < 1;
					if (noContent) { // 对话中未发内容的访客数
						return false;
					}
				}
			}
			return true;
		} catch (Throwable throwable) {
			PrintInfoUtil.print("隐藏对话中未发送消息的访客", throwable);
		}
		return true;
	}

	// 判断对话中访客是否发过消息
	public boolean hasSentMessage(Long recId) {
		// True once customer flag 1, used here as a message count, is above zero.
		int msg = NumberUtils.object2int(localMemoryService.getCustFlags(recId)[1]);
		if (msg > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Record marked by markNowRecId. It is cleared by that method's job or by
	 * clearPendingAfterDelay, and runUnDiaMsgJob skips it while the record is on the tree.
	 */
	private Long nowRecId;
	/**
	 * Records already queued for display. The "1" value is only a presence marker, and entries are
	 * removed 10 s after their job finishes.
	 */
	private Map<Long, String> pendingRecIds = new ConcurrentHashMap<Long, String>();

	/*
	 * 标记当前的记录，500毫秒后清除
	 */
	public void markNowRecId(Long recId) {
		// Each call schedules its own clearing job, and whichever job runs sets the field to null.
		// A mark made less than 500 ms after another can therefore be cleared early.
		nowRecId = recId;
		Job job = new Job("setNowRecId") {
			protected IStatus run(IProgressMonitor monitor) {
				nowRecId = null;
				return Status.OK_STATUS;
			}
		};
		job.schedule(500);
	}

	/*
	 * 处理单个记录的对话中访客
	 */
	public void addUnDiaRecId(Long recId) {
		// Wraps a single id and runs the job with style 0, the default message-count rule.
		if (recId == null)
			return;
		List<Long> recIds = new ArrayList<Long>();
		recIds.add(recId);
		showUnDiaMsg(recIds);
	}

	public void showUnDiaMsg(List<Long> recIds) {
		runUnDiaMsgJob(recIds, 0);
	}

	private Boolean hideKeywords = null;

	/**
	 * 处理对话中访客的显示
	 * 
	 * @param recIds
	 *            记录id
	 */
	public void runUnDiaMsgJob(List<Long> recIds, final int style) {
		if (recIds == null)
			return;
		// The same two hide settings as shouldHideDialog gate all of this work. With both off,
		// nothing is scheduled.
		OcFilterConfigForm configForm = localMemoryService.getFilterConfig();
		boolean noReplyHide = myDao.getBooleanConfigValue("unDias");
		boolean noReplyOn = configForm != null ? configForm.getHideDialgEnabled() : false;
		if (!noReplyHide && !noReplyOn) {
			return;
		}

		KSDialogList ksDialogList = MainCtrl.getInstance().getMainShell().getKsDialogList(); // 获取读取对话列表的控制类
		final List<Long> list = new ArrayList<Long>();
		// A record is queued unless it is already pending and the dialog list already holds its
		// data. Every record is then marked pending. Example: pending id 7 with list data is
		// skipped, and new id 8 is queued.
		for (Long recId : recIds) {
			String newId = pendingRecIds.get(recId);
			Object vu = ksDialogList.getVisitorData(recId);
			if (newId == null || vu == null) {
				list.add(recId);
			}
			pendingRecIds.put(recId, "1");
		}

		Job job = new Job("unDiaMsgShowVisitor ") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					KSDialogList ksDialogList = MainCtrl.getInstance().getMainShell().getKsDialogList(); // 获取读取对话列表的控制类
					for (Long recId : list) {
						BaseVisitorInfoForm tmp = localMemoryService.getVisitorInfo(recId);
						if (tmp == null) {
							continue;
						}
						Integer baseCurStatus = tmp.getBaseCurStatus();
						DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) ksDialogList.getVisitorNode(tmp.getBaseRecId());
						// 正在查看且已在树上的访客，或不在对话中的访客，不处理
						if (NumberUtils.isEqualsLong(nowRecId, tmp.getBaseRecId()) && treeNode != null
								|| !NumberUtils.isEqualsInt(baseCurStatus, 1)) {
							continue;
						}
						Integer[] inMsgByRecId = localMemoryService.getCustFlags(recId);
						// Shown when the visitor has sent 1 to 3 messages, when style is 1 or 2,
						// or when it has no tree node yet. Example: with 5 messages, a node
						// present and style 0, nothing happens.
						if (inMsgByRecId[1] > 0 && inMsgByRecId[1] <= 3 || (style > 0 && style < 3) || treeNode == null) { // 对话中发送的消息条数
							if (tmp instanceof TdVisitorInfoForm) {
								if (ksDialogList != null) {
									ksDialogList.flashVisitor(new Long[] { recId, recId }, "对话中访客有发消息的");
								}
							} else if (tmp instanceof WxVisitorDialogForm) {
								KSMicroCtrl.getInstance().showMicroDialog(tmp);
							} else if (tmp instanceof SdkTdVisitorInfoForm) {
								KSMicroCtrl.getInstance().showMicroDialog(tmp);
							}
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("对话中访客有发消息的", e);
				} finally {
					// Clearing is scheduled in finally so pending ids are released even when the
					// loop fails.
					clearPendingAfterDelay(list);
				}
				return Status.OK_STATUS;
			}

		};
		// The job starts 330 ms after scheduling.
		job.schedule(330);
	}

	/**
	 * 一定时间后清除数据
	 * 
	 * @param lists
	 *            需要清除的数据
	 */
	private void clearPendingAfterDelay(final List<Long> lists) {
		if (lists == null) {
			return;
		}
		// After 10 s the Runnable runs on the display's thread. It removes only this batch's ids
		// but resets nowRecId whatever record it holds.
		Display.getDefault().timerExec(10 * 1000, new Runnable() {
			public void run() {
				try {
					for (Long recId : lists) {
						pendingRecIds.remove(recId);
					}
					nowRecId = null;
				} catch (Exception e) {
					PrintInfoUtil.print("删除超时的数据", e);
				}
			}
		});
	}

	// 获取过虑的信息
	private List<String> getFilterValues(BaseVisitorInfoForm vi, KSFilterForm form) throws Exception {
		// Maps the rule's info type state to a bean property name. State 0, or a null type, uses
		// all formatted values. Some states pick a different property by visitor type. A null
		// result, from a null form, an unknown state, or state 14 without the IP-info privilege,
		// counts as "no values" in checkInfoFilter.
		if (form == null) {
			return null;
		}
		OcConstant.FILTERINFOTYPE infoType = form.getInfoStyle();
		int state = 0;
		if (infoType != null) {
			state = infoType.state();
		}
		String field = "";
		switch (state) {
		case 0:// 所有字段
			return getAllFieldValues(vi);
		case 1:// "访客名称"
			field = "baseVisitorName";
			break;
		case 2:// 访客ID
			field = "baseVisitorId";
			break;
		case 3:// "记录ID"
			field = "baseRecId";
			break;
		case 4:// "前次接待"
			if (vi instanceof SdkTdVisitorInfoForm) {
				// SDK - 关联客服id
				field = "preCsId";
			} else {
				field = "basePreCsId";
			}
			break;
		case 5:// "首次来访时间"
			field = "firstVisitTime";
			break;
		case 6:// "前次来访时间"
			field = "preVisitTime";
			break;
		case 7:// "本次来访时间"
			if (vi instanceof SdkTdVisitorInfoForm) {
				// SDK - 当前来访时间
				field = "curVisitTime";
			} else {
				field = "curEnterTime";
			}
			break;
		case 8:// "总共来访时间"
			field = "totalVisitTime";
			break;
		case 9:// "前次来访页数"
			field = "preVisitPages";
			break;
		case 10:// "附加信息"
			field = "info";
			break;
		case 11:// 分类信息
			field = "dialogClassification";
			break;
		case 12:// "访客地区"
			if (vi instanceof WxVisitorDialogForm) {
				// 公众号-城市
				field = "wxCity";
			} else {
				// 省份
				field = "sourceProvince";
			}
			break;
		case 13:// "来访IP"
			field = "sourceIp";
			break;
		case 14:// "IP信息"
			if (localMemoryService.hasPrivilege(Privileges.RE_LOOKIPNEWS.name())) {
				field = "reviseIpInfo";
			}
			break;
		case 15:// 修正备注
			field = "reviseRemark";
			break;
		case 16:// "IP商家"
			field = "sourceIpInfo";
			break;
		case 17:// "来源地址"
			field = "sourceUrl";
			break;
		case 18:// "来源类型"
			if (vi instanceof SdkTdVisitorInfoForm) {
				// SDK - 系统appId
				field = "appId";
			} else {
				field = "sourceType";
			}
			break;
		case 19:// "搜索关键词"
			field = "keyword";
			break;
		case 20: // "竞价关键词"
			field = "bidWord";
			break;
		case 21: // "对话中关键词"
			field = "keywordDialog";
			break;
		case 22: // "所有关键词"
			field = "keywordAll";
			break;
		case 23:// "当前浏览页面"
			field = "curViewPage";
			break;
		case 24:// "当前浏览页面标题"
			field = "curViewPageTitle";
			break;
		case 25:// "有对话的页面"
			field = "diaPage";
			break;
		case 26:// "分辩率"
			field = "resolution";
			break;
		case 27:// "显示颜色"
			field = "displayColor";
			break;
		case 28:// "操作系统"
			if (vi instanceof SdkTdVisitorInfoForm) {
				// SDK - 用户手机系统
				field = "appSys";
			} else {
				field = "operatingSystem";
			}
			break;
		case 29:// 浏览器
			field = "browser";
			break;
		case 30:// "浏览器语言"
			field = "language";
			break;
		case 31:// "客户端信息"
			field = "userAgent";
			break;
		case 32: // 性别
			field =  "wxSex";
			break;
		case 33: // 帐号名称
			field = "accountName";
			break;
		case 34: // SDK-用户手机
			field = "appDevice";
			break;
		}
		if ("".equals(field)) {
			return null;
		}
		return getFieldValues(vi, field);
	}

	/**
	 * 获得字段的值
	 * 
	 * @param vi
	 * @param field
	 * @return
	 * @throws Exception
	 */
	private List<String> getFieldValues(BaseVisitorInfoForm vi, String field) throws Exception {
		// The bean class is chosen by runtime type, and each readable property is formatted
		// through formatField. With a field name, the list holds at most its one non-empty value.
		// With null, it collects every non-empty value. Example: a field whose formatted text is
		// empty gives an empty list.
		Class<?> type = null;
		if (vi instanceof TdVisitorInfoForm) {
			type = TdVisitorInfoForm.class;
		} else if (vi instanceof WxVisitorDialogForm) {
			type = WxVisitorDialogForm.class;
		} else if (vi instanceof SdkTdVisitorInfoForm) {
			type = SdkTdVisitorInfoForm.class;
		}
		List<String> list = new ArrayList<String>();
		BeanUtilsBean beanUtils = BeanUtilsBean.getInstance();
		PropertyDescriptor[] descriptors = beanUtils.getPropertyUtils().getPropertyDescriptors(type);
		for (PropertyDescriptor descriptor : descriptors) {
			String name = descriptor.getName();
			Object value = descriptor.getReadMethod().invoke(vi);
			String text = formatField(vi, value, name);
			if (!KSUtil.isEmpty(text)) {
				if (field != null && name.equals(field)) {
					list.add(KSUtil.getString(text));
					return list; // 找到了就返回
				} else if (field == null) {
					list.add(KSUtil.getString(text));
				}
			}
		}
		return list;
	}

	public String formatField(BaseVisitorInfoForm vi, Object value, String name) {
		try {
			// The keyword-hiding decision is cached on first use and kept for the life of this
			// singleton.
			if( hideKeywords == null ){
				hideKeywords = !localMemoryService.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name());
			}
			// Some branches return text directly. Others only replace value and fall through to
			// the final KSUtil.getString. Any throwable is swallowed, and the value is returned as
			// it stood when the throwable occurred.
			if ("requestType".equals(name)) { // 请求类型
				return getRequestTypeText(KSUtil.getString(value));
			} else if ("endType".equals(name)) { // 结束类型
				return getEndTypeText(KSUtil.getString(value));
			} else if ("dialogType".equals(name)) {
				String type = null;
				if (vi instanceof TdVisitorInfoForm) {
					type = ((TdVisitorInfoForm) vi).getRequestType();
				} else if (vi instanceof SdkTdVisitorInfoForm) {
					type = ((SdkTdVisitorInfoForm) vi).getRequestType();
				}
				return getDialogTypeName(KSUtil.getString(value), type);
			} else if ("language".equals(name)) {
				return getLanguageName(KSUtil.getString(value));
			} else if ("firstCsId".equals(name) || "preCsId".equals(name)
					|| "basePreCsId".equals(name)) {
				Integer opId = NumberUtils.object2Integer((value));
				return KSUtil.getString(getCustomerNameNick(opId));
			} else if ("joinCsIds".equals(name)) {
				String csids = KSUtil.getString(value);
				return getJoinCsNames(csids);
			} else if ("custType".equals(name)) {
				String customerTypeId = (String) value;
				// A non-numeric customer type throws here, and the catch then returns the raw
				// value as text.
				Integer typeId = Integer.valueOf(customerTypeId);
				String typeName = "";
				if ((typeId != null) && (typeId > 0)) {
					CrmClientTypeForm clientTypeForm = localMemoryService.getClientType(typeId);
					if (clientTypeForm != null) {
						typeName = clientTypeForm.getTypename();
					}
				}
				return typeName;
			} else if (("info").equals(name)) {
				return KSUtil.getString(value);
			} else if ("curVisitorPages".equals(name) || "preVisitPages".equals(name)) {
				// Counts get a unit word. Example: curVisitorPages 3 becomes "3 " followed by
				// Messages.base_page.
				return NumberUtils.object2int(value) + " " + Messages.base_page;
			} else if ("totalVisitTime".equals(name) || "acceptInvite".equals(name)
					|| "refuseInvite".equals(name) || "dirDiaCount".equals(name)) {
				return NumberUtils.object2int(value) + " " + Messages.base_lemon;
			} else if ("visitorSendNum".equals(name) || "csSendNum".equals(name)) {
				return NumberUtils.object2int(value) + " " + Messages.base_tiao;
			} else if ("curStayTime".equals(name) || "diaLong".equals(name)) {
				return KSUtil.time2String(NumberUtils.object2Integer((value)));
			} else if ("searchEngine".equals(name)) {
				String searchEngine = KSUtil.getString(value);
				if ("".equals(searchEngine)) {
					return "";
				} else {
					String langName = Messages.getLanguageString(searchEngine.toLowerCase());
					if (KSUtil.isEmpty(langName)) {
						langName = searchEngine;
					}
					return langName;
				}
			} else if ("sourceType" .equals(name)) {//来源类型
				String sourceType = "";
				
				Integer sourceTypeTmp = KSUtil.getInteger(value);
				if (sourceTypeTmp == null) {
					return sourceType;
				}
				
				// Codes missing from this switch, such as 11, 12 or 20, give an empty string.
				switch (sourceTypeTmp) {
					case 1:
						sourceType = Messages.visitor_sourcetype_link;
						break;
					case 2:
						sourceType = Messages.visitor_sourcetype_search2;
						break;
					case 3:
						sourceType = Messages.visitor_sourcetype_blog;
						break;
					case 4:
						sourceType = Messages.visitor_sourcetype_bbs;
						break;
					case 5:
						sourceType = Messages.visitor_sourcetype_friendly;
						break;
					case 6:
						sourceType = Messages.visitor_sourcetype_enquire;
						break;
					case 7:
						String reurl = KSUtil.getString(value);
						if (StringUtils.isNotBlank(reurl)) {
							sourceType = Messages.visitor_sourcetype_unknown + "【"+reurl+"】";
						} else {
							sourceType = Messages.code_catheturl;
						}
						break;
					case 8:
						sourceType = Messages.visitor_sourcetype_email;
						break;
					case 9:
						sourceType = Messages.visitor_sourcetype_weixin;
						break;
					case 10:
						sourceType = Messages.visitor_sourcetype_mblog;
						break;
					case 13:
						sourceType = Messages.visitor_sourcetype_xst;
						break;
					case 14:
						sourceType = "百度消息中心";
						break;
					case 15:
						sourceType = "百度搜索推广";
						break;
					case 151:
						sourceType = "百度信息流推广";
						break;
					case 152:
						sourceType = "百度熊掌号";
						break;
					case 153:
						sourceType = "百度自然搜索";
						break;
					case 154:
						sourceType = "百度百意";
						break;
					case 155:
						sourceType = "百度其他";
						break;
					case 156:
						sourceType = "百度知识营销";
						break;
					case 157:
						sourceType = "百度PC搜索推广";
						break;
					case 16:
						sourceType = Messages.visitor_sourcetype_toutiao;
						break;
					case 17:
						sourceType = Messages.visitor_sourcetype_zhikeduo;
						break;
					case 18:
						sourceType = Messages.visitor_sourcetype_fastapp;
						break;
					case 19:
						sourceType = Messages.visitor_sourcetype_tencent;
						break;
					case 22:
						sourceType = Messages.visitor_sourcetype_tencent;
						break;
					case 24:
						sourceType = Messages.visitor_sourcetype_sougou;
						break;
					case 25:
						sourceType = Messages.visitor_sourcetype_uc;
						break;
					case 26:
						sourceType = Messages.visitor_sourcetype_kuaishou;
						break;
					case 27:
						sourceType = Messages.visitor_sourcetype_360;
						break;
					case 28:
						sourceType = Messages.visitor_sourcetype_wxkf;	
						break;
				}
				
				return sourceType;
			} else if ("terminalType".equals(name)) { // 终端类型
				String terminalType = "";
				String terminalTypeName = KSUtil.getString(value);
				if (terminalTypeName == null) {
					return terminalType;
				}
				if (terminalTypeName.equals("tt_pc")) {
					terminalType = Messages.history_computer;
				} else if (terminalTypeName.equals("tt_ppc")) {
					terminalType = Messages.history_flatcomputer;
				} else if (terminalTypeName.equals("tt_mb")) {
					terminalType = Messages.history_hone;
				}
				return terminalType;
			} else if ("keyword".equals(name)) {
				String keyword = (String) value;
				// Keywords are masked as "***" only when the user lacks the view-keywords
				// privilege and the keyword is non-empty.
				if (KSUtil.isNotEmpty(keyword) && hideKeywords ) {
					keyword = "***";
				}
				value = keyword;
			} else if ("bidWord".equals(name) || "keywordDialog".equals(name) || "keywordAll".equals(name)) {
				String keyword = (String) value;
				if (KSUtil.isNotEmpty(keyword) && hideKeywords ) {
					keyword = "***";
				}
				value = keyword;
			} else if ("mobile".equals(name)) {
				value = getCardMobile(vi,"mobile",true)[0];
			} else if ("dialogClassification".equals(name)) {
				Long id = vi.getDialogClassification();
				if (id != null) {
					// A classification id with no matching config becomes an empty string, and a
					// null id leaves value unchanged.
					OcDialogClassificationCfgForm cfgForm = localMemoryService.getDialogClassificationCfg(id, (KsCommCommand) null);
					if (cfgForm != null) {
						value = cfgForm.getClassificationName();
					}else{
						value = "";
					}
				}
			}else if ("rtFirst".equals(name) || "rtAvg".equals(name) || "rtLongest".equals(name)) {		// 转换时间
				int seconds = NumberUtils.object2int(value);
				// Zero or negative response times keep their raw number.
				if (seconds > 0) {
					value = KSUtil.dateToString(seconds);
				}
			} else if ("displayColor".equals(name)) { // 显示颜色
				String temp = KSUtil.getString(value);
				// The unit text is added unless the value already contains it.
				value = temp.indexOf("位彩色") == -1 ? KSUtil.getPromptingString(
						Messages.visitor_system_displaycolorunit, temp) : temp;
			} else if("appId".equals(name)){
				String appId = KSUtil.getString(value);
				// SDK visitors get "appName,edition". For other visitor types, or when no app
				// config is found, only the app name or the raw value is used.
				SdkAppCfgForm appForm = localMemoryService.getSdkAppCfg(appId);
				if(appForm != null){
					StringBuffer sb = new StringBuffer();
					sb.append(appForm.getAppName());
					if (vi instanceof SdkTdVisitorInfoForm) {
						SdkTdVisitorInfoForm sdkForm = (SdkTdVisitorInfoForm) vi;
						sb.append(",").append(sdkForm.getAppEdition());
					}
					value = sb.toString();
				}
			} else if("wxSex".equals(name)){
				Integer sex = NumberUtils.object2Integer(value);
				String sexText = Messages.micro_unknown;
				if(sex != null){
					// 1 maps to men and 2 to women. 0, null and any other value map to unknown.
					if(sex == 1){
						sexText = Messages.base_men;
					}else if(sex == 0){
						sexText = Messages.micro_unknown;
					}else if(sex == 2){
						sexText = Messages.base_women;
					}
				}
				value = sexText;
			}else  if (value != null && value instanceof Date) {
				return KSUtil.dateToTimestampString((Date)value);
			}
		} catch (Throwable th) {
		}
		return KSUtil.getString(value);
	}

	/**
	 * Turns a request-type code into its message text. An unmatched code passes null to
	 * KSUtil.getString.
	 */
	private String getRequestTypeText(String value) {
		String result = null;
		if (value == null) {
			return "";
		}
		if ("rt_c".equals(value)) {
			result = Messages.visttor_requesttype_customer;
		} else if ("rt_v".equals(value)) {
			result = Messages.visttor_requesttype_visitor;
		} else if ("rt_ct".equals(value)) {
			result = Messages.visttor_requesttype_site;
		} else if ("rt_ot".equals(value)) {
			result = Messages.visttor_requesttype_over;
		}
		return KSUtil.getString(result);
	}
	
	/**
	 * 获得访客所有的字段值
	 * @param vi
	 * @return
	 * @throws Exception
	 */
	private List<String> getAllFieldValues(BaseVisitorInfoForm vi) throws Exception {
		// A null field name makes getFieldValues collect every non-empty formatted value.
		return getFieldValues(vi, null);
	}

	/**
	 * 保存筛选规则至当前客户机下
	 * 
	 * @param list
	 */
	public void saveFilterFile(final List<KSFilterForm> list, final String fileName) {
		// Runs as a background job, which this waits for: the lists refilter by reading the file right
		// after a save. A null list writes only the stream header, which later loads as EOF.
		Job job = new Job("saveFileData") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String filterPath = getFilterFilePath(fileName);
					File file = new File(filterPath);
					// An existing file is deleted and recreated empty. A new file gets its parent
					// directories first, because user-specific paths include company and customer
					// folders.
					if (file.exists()) {
						file.delete();
						file.createNewFile();
					} else {
						file.getParentFile().mkdirs();
					}
					FileOutputStream output = new FileOutputStream(filterPath);
					ObjectOutputStream oos = new ObjectOutputStream(output);
					if (list != null) { // 将筛选信息保存
						oos.writeObject(list);
					}
					// 先关闭对象流，使缓冲的数据写入文件
					if (oos != null) {
						oos.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (Exception e) {
					PrintInfoUtil.print("保存筛选信息到本地文件", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		// An interrupt during the wait is ignored, and the method returns possibly before the
		// write ends.
		try {
			job.join();
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * 获得本地的过虑筛选配制信息
	 * 
	 * @param fileName
	 * @return
	 */
	public List<KSFilterForm> loadFilterFile(String fileName) {
		// On first use the file is seeded with one rule from the older stored settings: f_i_k as
		// the term and f_i_c_t lines joined with '|' (example: lines "a" and "b" give "a|b"). The
		// saved list is then read back. On EOF the seeded list, or null for an existing empty
		// file, is returned. On other errors the file is deleted so the next call seeds it again.
		List<KSFilterForm> list = null;
		String filePath = getFilterFilePath(fileName);
		FileInputStream input = null;
		ObjectInputStream od = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {// 第一次创建该文件时
				list = new ArrayList<KSFilterForm>();
				int style = myDao.getIntConfigValue("f_i_k");
				KSFilterForm form = new KSFilterForm();
				form.setTermStyle(String.valueOf(style));
				String text = myDao.getStringConfigValue("f_i_c_t");
				if (!"".equals(text)) {
					String[] splits = text.split(System.getProperty("line.separator", "\r\n"));
					if (splits != null && splits.length > 0) {
						StringBuffer sb = new StringBuffer();

						for (String str : splits) {
							if (sb.length() > 0) {
								sb.append("|");
							}
							sb.append(str);
						}
						form.setContent(sb.toString());
					} else {
						form.setContent("");
					}
				} else {
					form.setContent("");
				}
				list.add(form);
				// saveFilterFile waits for its job, so the file exists before it is read below.
				saveFilterFile(list, fileName);
			}

			FileUtil.createFile(filePath);
			input = new FileInputStream(filePath);
			od = new ObjectInputStream(input);
			list = (List<KSFilterForm>) od.readObject(); // 接待过虑配制
		} catch (EOFException e) {
		} catch (Exception e) {
			try {
				if (input != null) {
					input.close();
					input = null;
				}
				if (od != null) {
					od.close();
					od = null;
				}
			} catch (IOException e1) {
			}
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			PrintInfoUtil.print("获得筛选本地配制信息", e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (od != null) {
					od.close();
				}
			} catch (IOException e) {
			}
		}
		return list;
	}

	private String getFilterFilePath(String fileName) {
		String filterPath = "";
		// With "myconfig" on, the path is base + "/" + company id + "/" + customer id + "/" +
		// fileName (example: company 5, customer 9 give ".../5/9/name"). Otherwise fileName is
		// appended directly to the base path.
		boolean isMyConfig = MySetupDao.newInstance().getBooleanBaseValue("myconfig");
		if (isMyConfig) {
			StringBuffer sb = new StringBuffer();
			BaseCustInfoForm myCustForm = myInfo();
			sb.append(FileUtil.getFilePath()).append("/").append(myCustForm.getBaseCompId()).append("/");
			sb.append(myCustForm.getBaseCustomerId()).append("/").append(fileName);
			filterPath = sb.toString();
		} else {
			filterPath = FileUtil.getFilePath() + fileName;
		}
		return filterPath;
	}

	/**
	 * 根据值 结束类型
	 * 
	 * @param value
	 * @return
	 */
	private String getEndTypeText(String value) {
		// Turns an end-type code into its message text. Unknown codes pass null to
		// KSUtil.getString.
		String result = null;
		if (value == null) {
			return "";
		}
		if (value.equals("et_v_e")) {
			result = Messages.visitor_endtype_visitorend;
		} else if (value.equals("et_c_e")) {
			result = Messages.visitor_end_type_customerend;
		} else if (value.equals("et_c_o")) {
			result = Messages.visitor_end_type_customeroff;
		} else if (value.equals("et_c_q")) {
			result = Messages.visitor_end_type_customerquit;
		} else if (value.equals("et_d_t")) {
			result = Messages.visitor_end_type_dialogtimeout;
		} else if (value.equals("et_c_r")) {
			result = Messages.visitor_end_type_customerrefuse;
		} else if (value.equals("et_t_s")) {
			result = Messages.visitor_end_type_transferoutsite;
		} else if (value.equals("et_t_c")) {
			result = Messages.visitor_end_type_transferoutcomp;
		}
		return KSUtil.getString(result);
	}

	/**
	 * 根据值，获得对话类型描述
	 * 
	 * @param value
	 *            值
	 * @param requestType 
	 * @return
	 */
	public String getDialogTypeName(String value, String requestType) {
		String result = null;
		if (value == null) {
			return "";
		}
		// "dt_v_ov" reads as "only viewed" without a request type, and as "not received" once a
		// request exists.
		if (value.equals("dt_v_ov")) {
			if (KSUtil.isEmpty(requestType)) {
				result = Messages.visitor_dialogtype_onlyview; // 仅访问
			} else {
				result = Messages.visitor_dialogtype_noreceivedia; // 未接待
			}
		} else if (value.equals("dt_v_nm")) {
			result = Messages.visitor_dialogtype_vnomsg; // 访客未发言
		} else if (value.equals("dt_c_na")) {
			result = Messages.visitor_dialogtype_noaccept; // 拒绝
		} else if (value.equals("dt_c_nm")) {
			result = Messages.visitor_dialogtype_snomsg; // 坐席未说话
		} else if (value.equals("dt_d_n")) {
			result = Messages.visitor_dialogtype_normal; // 普通会话
		} else if (value.equals("dt_d_g")) {
			result = Messages.visitor_dialogtype_good; // 满意
		} else if (value.equals("dt_d_b")) {
			result = Messages.visitor_dialogtype_better; // 非常满意
		} else if (value.equals("dt_d_o")) {
			result = Messages.visitor_dialogtype_other; // 其他
		}
		return KSUtil.getString(result);
	}

	/**
	 * Linear search over LanguageType by value. Without a match, null is passed to
	 * KSUtil.getString.
	 */
	private String getLanguageName(String languageNo) {
		LanguageType[] values = LanguageType.values();
		String languageName = null;
		LanguageType type;
		for (int i = 0; i < values.length; i++) {
			type = values[i];
			if (type.getValue().equals(languageNo)) {
				languageName = type.getName();
				break;
			}
		}
		return KSUtil.getString(languageName);
	}

	/**
	 * Ids are separated by "§", and a comma follows every non-empty id except the last element.
	 * Example: "3§4" gives "name3,name4". Java's split drops trailing empty strings, so "3§" gives
	 * "name3". A non-numeric id throws, and formatField's catch handles it.
	 */
	private String getJoinCsNames(String jointIds) {
		StringBuffer jointsName = new StringBuffer();
		if (KSUtil.isNotEmpty(jointIds)) {
			String[] jointCsIds = jointIds.split("§");
			int csIdsLen = jointCsIds.length - 1;
			// 遍历所有加入客服，拼接名称
			for (String csId : jointCsIds) {
				if (KSUtil.isNotEmpty(csId)) {
					jointsName.append(KSUtil.getString(getCustomerNameNick(Integer.valueOf(csId))));
					if (csIdsLen > 0) {
						jointsName.append(",");
					}
				}
				csIdsLen--;
			}
		}
		return jointsName.toString();
	}

	/**
	 * Map of record id to status, held by reference as supplied. setRecStatusMap and
	 * replaceRecStatusMap both simply replace it.
	 */
	private Map<Long, Integer> recStatusMap;

	public void setRecStatusMap(Map<Long, Integer> recStatusMap) {
		this.recStatusMap = recStatusMap;
	}

	public Map<Long, Integer> getRecStatusMap() {
		return recStatusMap;
	}

	/**
	 * Holder for the singleton used by getInstance.
	 */
	private static class TdHolder {
		private static DialogList18Ctrl instance = new DialogList18Ctrl();
	}

	public void replaceRecStatusMap(Map<Long, Integer> recStatusMap) {
		this.recStatusMap = recStatusMap;
	}
}
