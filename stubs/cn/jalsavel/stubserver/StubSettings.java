/*
 * Stand-in for the vendor's customer-service server: the settings' services (personal settings, greetings, backup, setup pages, chat code styles, chat window and allocation panels, automatic replies, marketing), answered from what
 * it keeps (see StubArea). The automatic replies of a site and language are the seed's defaults until one is saved; the
 * waiting replies among them (r1, r2, r5) go to a web visitor still waiting once it has waited their intervals, and
 * the agents who see that visitor are told of each (9/802).
 */
package cn.jalsavel.stubserver;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.commoncfg.CcAutoResponseForm;
import cn.jalsavel.web.form.commoncfg.CcMarketingIndexForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgDetailForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgForm;
import cn.jalsavel.web.form.cw.CwAllCommCfgForm;
import cn.jalsavel.web.form.cw.CwFcCfgForm;
import cn.jalsavel.web.form.cw.CwLwCfgForm;
import cn.jalsavel.web.form.cw.CwMbCommCfgForm;
import cn.jalsavel.web.form.cw.CwPcCommCfgForm;
import cn.jalsavel.web.form.cw.CwPcCommSiteLangCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2RespCsSetForm;
import cn.jalsavel.web.form.generatecode3.GcMbCwCfgForm;
import cn.jalsavel.web.form.generatecode3.GcMbCwLangCfgForm;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;
import cn.jalsavel.web.form.managecenter.McAutoDistrCustomerForm;
import cn.jalsavel.web.form.managecenter.McAutoDistributeForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.share.CsLoginNewForm2;
import cn.jalsavel.web.form.weixin.WxPcAutoResponseForm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializer;

public class StubSettings extends StubArea {

	private static final int CODE_NO_RESULT = 1104;

	/** a number the client's JSON writes as "" when it has none */
	private static final JsonDeserializer<Number> NUMBER = (json, type, context) -> json.getAsString().length() == 0 ? null
			: type == Integer.class ? (Number) Integer.valueOf(json.getAsNumber().intValue()) : Long.valueOf(json.getAsNumber().longValue());

	/** reads the client's JSON into forms; a map-valued property gets a HashMap, which the replies' XStream writes */
	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.registerTypeAdapter(Map.class, (InstanceCreator<Map<?, ?>>) t -> new HashMap<Object, Object>())
			.registerTypeAdapter(Integer.class, NUMBER).registerTypeAdapter(Long.class, NUMBER).create();

	private static final String GREETINGS = "settings.greetings";
	private static final String BUSY = "settings.busyReplies";
	private static final String BUSY_DETAILS = "settings.busyReplyDetails";
	private static final String AUTO_REPLIES = "settings.autoReplies";
	private static final String ROBOT = "settings.robot";
	private static final String ROBOT_DETAILS = "settings.robotDetails";
	private static final String WX_GREETINGS = "settings.wxGreetings";
	private static final String PANELS = "settings.panels";
	private static final String STYLES = "settings.codeStyles";
	private static final String MARKETING = "settings.marketing";
	/** the waiting replies sent: recId:r1, recId:r2, recId:r5 */
	private static final String WAITING_SENT = "settings.waitingSent";

	/** the chat-window and allocation panels (OcConstant.ClientSetParams) and the form each one reads */
	private static final Map<String, Class<?>> PANEL_FORMS = new LinkedHashMap<String, Class<?>>();
	static {
		PANEL_FORMS.put("AUTOASSIGN", McAutoDistributeForm.class);
		PANEL_FORMS.put("CWPCCOMM", CwPcCommCfgForm.class);
		PANEL_FORMS.put("CWMBCOMM", CwMbCommCfgForm.class);
		PANEL_FORMS.put("CWALLCOMM", CwAllCommCfgForm.class);
		PANEL_FORMS.put("FREECALL", CwFcCfgForm.class);
		PANEL_FORMS.put("LEAVEWORD", CwLwCfgForm.class);
	}

	/** the chat code style's panels (OcConstant.Gc2015SetParams): the form, or a list's element form, each one reads */
	private static final Map<String, Class<?>> STYLE_PANELS = new LinkedHashMap<String, Class<?>>();
	static {
		STYLE_PANELS.put("PCRESPCFG", Gc2RespCsSetForm.class);
		STYLE_PANELS.put("MCRESPCFG", GcMbCwLangCfgForm.class);
		STYLE_PANELS.put("MCCWCFG", GcMbCwCfgForm.class);
	}

	/** a style panel -> the style (codeId) the agent last opened it for, which its save is for */
	private final Map<String, Integer> openStyles = new HashMap<String, Integer>();

	/** the waiting replies go out from a timer of the stand-in, every second */
	@Override
	void init(StubState state, StubSocket socket, StubHttp http) {
		super.init(state, socket, http);
		java.util.concurrent.ScheduledExecutorService timer = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "waiting replies");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleWithFixedDelay(this::waitingReplies, 1, 1, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Override
	public void loginForm2(CsLoginNewForm2 form, Integer me) throws Exception {
		form.setPcAutoResponseForms(this.<PcAutoResponseForm>mine(GREETINGS, me));
		form.setPcStatusResponseForms(this.<PcStatusResponseForm>mine(BUSY, me));
		form.setPcStatusResponseDetailForms(this.<PcStatusResponseDetailForm>mine(BUSY_DETAILS, me));
	}

	@Override
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		Map<String, String> p = req.params;
		if ("cs_headPortrait_upload".equals(key) && !req.files.isEmpty() && state.getAccount(me) != null) {
			// the agent's new head portrait: kept on the account, which the next login and search bring back
			http.keepFiles(req);
			String path = p.get("file:" + req.files.keySet().iterator().next()).substring(http.base.length() + 1);
			synchronized (state) {
				state.getAccount(me).setHeadPortrait(path);
				state.save();
			}
			return path;
		} else if ("persondata_backup".equals(key) && !req.files.isEmpty() && me != null) {
			// the backup, where the restore fetches it: upload/<compId>/<customerId + 1100>/<file name>
			http.keepFiles(req);
			state.keep(key, p);
			File user = new File(http.files, "upload/" + state.getCompId() + "/" + (me + 1100));
			user.mkdirs();
			Files.write(new File(user, new File(req.files.keySet().iterator().next()).getName()).toPath(),
					req.files.values().iterator().next());
			return p.get("files");
		} else if ("nv_saveresponse".equals(key)) {
			return saveResponses(p, me);
		} else if ("pc_ar_detail".equals(key)) {
			if ("true".equals(p.get("isDefault"))) {
				return defaults(new PcAutoResponseForm(), "greeting.", p);
			}
			return mine(GREETINGS, me);
		} else if ("cc_ar_load".equals(key)) {
			return autoReplies();
		} else if ("cc_ar_default".equals(key)) {
			return defaults(new CcAutoResponseForm(), "autoReply.", p);
		} else if ("cc_ro_load".equals(key)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("CcRobotCfgForm", all(ROBOT));
			map.put("CcRobotCfgDetailForm", all(ROBOT_DETAILS));
			return map;
		} else if ("wx_loadPcAutoResponse".equals(key) || "wx_updatePcAutoResponse".equals(key)) {
			synchronized (state) {
				List<WxPcAutoResponseForm> kept = state.store(WX_GREETINGS + me);
				if (kept.isEmpty()) {
					kept.add(new WxPcAutoResponseForm());
					kept.get(0).setCustomerId(me);
				}
				if ("wx_updatePcAutoResponse".equals(key)) {
					StubHttp.copy(kept.get(0), p, "id", "customerId");
					state.save();
				}
				return kept.get(0);
			}
		} else if ("wx_defaultRespose".equals(key)) {
			return defaults(new WxPcAutoResponseForm(), "wxGreeting.", p);
		} else if ("nv2015_clientset_queryByPanel".equals(key)) {
			return panel(p.get("panelType"));
		} else if ("nv_2015_distrCustomer_query".equals(key)) {
			return panel("AUTOASSIGN");
		} else if ("nv_2015_distrCustomer_update".equals(key)) {
			Map<?, ?> json = http.gson.fromJson(p.getOrDefault("jsonData", "{}"), Map.class);
			synchronized (state) {
				Map<String, Object> panels = panels();
				for (Map.Entry<?, ?> e : json.entrySet()) {
					Class<?> type = PANEL_FORMS.get(String.valueOf(e.getKey()));
					if (type != null) {
						panels.put(String.valueOf(e.getKey()), form(e.getValue(), type));
					}
				}
				state.save();
			}
			return null;
		} else if ("nv2015_gc_queryByPanel".equals(key) && STYLE_PANELS.containsKey(p.get("panelType"))) {
			String panelType = p.get("panelType");
			Integer codeId = StubSocket.toInteger(p.get("codeId"));
			synchronized (state) {
				openStyles.put(panelType, codeId);
				Object kept = panels().get(panelType + "." + codeId);
				if (kept != null) {
					return kept;
				}
			}
			return panelType.endsWith("RESPCFG") ? new ArrayList<Object>() : STYLE_PANELS.get(panelType).newInstance();
		} else if ("nv2015_gc_updateByPanel".equals(key)) {
			Map<?, ?> json = http.gson.fromJson(p.getOrDefault("jsonData", "{}"), Map.class);
			synchronized (state) {
				for (Map.Entry<?, ?> e : json.entrySet()) {
					String panelType = String.valueOf(e.getKey());
					Class<?> type = STYLE_PANELS.get(panelType);
					// the style the save names, else the one its panel was opened for
					String style = panelType + "." + (json.get("codeId") instanceof Number ? ((Number) json.get("codeId")).intValue()
							: openStyles.get(panelType));
					if (type != null && e.getValue() instanceof List) {
						ArrayList<Object> forms = new ArrayList<Object>();
						for (Object one : list(e.getValue())) {
							forms.add(form(one, type));
						}
						panels().put(style, forms);
					} else if (type != null) {
						panels().put(style, form(e.getValue(), type));
					}
				}
				state.save();
			}
			return null;
		} else if ("nv_gc_list".equals(key)) {
			return styles(StubSocket.toInteger(p.get("siteId")));
		} else if ("nv_gc_maxstyle".equals(key)) {
			return Integer.valueOf(state.getSetting("codeStyle.max", "10"));
		} else if ("nv_gc_add".equals(key) || "nv_gc_update".equals(key) || "nv_gc_delete".equals(key)) {
			return saveStyle(key, p);
		} else if ("nv_cc_marketingIndex_load".equals(key) || "nv_cc_marketingIndex_update".equals(key)) {
			synchronized (state) {
				List<CcMarketingIndexForm> kept = state.store(MARKETING);
				if (kept.isEmpty()) {
					CcMarketingIndexForm form = new CcMarketingIndexForm();
					form.setCompId(state.getCompId());
					kept.add(form);
				}
				if ("nv_cc_marketingIndex_update".equals(key)) {
					StubHttp.copy(kept.get(0), p, "compId");
					state.save();
				}
				return kept.get(0);
			}
		} else if ("accountsafe_getssotoken".equals(key)) {
			// the token the setup pages' addresses carry: the agent's own session
			return me == null ? new KsMessage<Object>(CODE_NO_RESULT) : state.newToken(me);
		}
		return NOT_MINE;
	}

	/** the company's automatic replies: the kept one of each site and language, else the seed's defaults */
	private ArrayList<CcAutoResponseForm> autoReplies() throws Exception {
		ArrayList<CcAutoResponseForm> replies = all(AUTO_REPLIES);
		for (McCompanySiteInfoForm site : state.getSites()) {
			for (LanguageType language : LanguageType.values()) {
				if (autoReply(replies, site.getSiteId(), language.getValue()) == null) {
					Map<String, String> p = new HashMap<String, String>();
					p.put("siteId", String.valueOf(site.getSiteId()));
					p.put("languageType", language.getValue());
					replies.add(defaults(new CcAutoResponseForm(), "autoReply.", p));
				}
			}
		}
		return replies;
	}

	private static CcAutoResponseForm autoReply(List<CcAutoResponseForm> replies, Integer siteId, String language) {
		for (CcAutoResponseForm one : replies) {
			if (Objects.equals(one.getSiteId(), siteId) && Objects.equals(one.getLanguageType(), language)) {
				return one;
			}
		}
		return null;
	}

	/**
	 * The replies to a web visitor still waiting for an agent (r1, r2, then r5 of its site and language), each
	 * once when it is turned on and the visitor has waited its interval (seconds): a record of the dialog,
	 * which the visitor reads, and the company's automatic reply (9/802) to the agents who see the visitor.
	 */
	private void waitingReplies() {
		try {
			List<CcAutoResponseForm> replies = autoReplies();
			long now = System.currentTimeMillis();
			for (TdVisitorInfoForm v : state.getVisitors()) {
				CcAutoResponseForm reply = autoReply(replies, v.getSiteId(), v.getLanguage());
				if (reply == null || !StubSocket.isStatus(v.getCurStatus(), StubSocket.VISITOR_WAITING) || v.getCurStatusTime() == null) {
					continue;
				}
				long waited = (now - v.getCurStatusTime().getTime()) / 1000;
				waitingReply(v, "r1", reply.getR1EnableTimeInterval(), reply.getR1TimeInterval(), reply.getR1AutoContent(), waited);
				waitingReply(v, "r2", reply.getR2EnableTimeInterval(), reply.getR2TimeInterval(), reply.getR2AutoContent(), waited);
				waitingReply(v, "r5", reply.getR5EnableTimeInterval(), reply.getR5TimeInterval(), reply.getR5AutoContent(), waited);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void waitingReply(TdVisitorInfoForm v, String which, boolean on, Integer interval, String text, long waited) {
		String sent = v.getRecId() + ":" + which;
		synchronized (state) {
			if (!on || interval == null || waited < interval || text == null || text.length() == 0
					|| state.<String>store(WAITING_SENT).contains(sent)) {
				return;
			}
			state.<String>store(WAITING_SENT).add(sent);
		}
		TdDialogRecordForm record = new TdDialogRecordForm();
		record.setRecId(v.getRecId());
		record.setVisitorId(v.getVisitorId());
		record.setSender(state.getCompName());
		record.setRecContent(text);
		record.setAddTime(new Date());
		record.setRecType(2);
		record.setMsgType(SocketConstant.TYPE_CTV);
		state.addRecord(record);
		for (Integer to : socket.recipients(v)) {
			MessageBean mb = socket.bean(SocketConstant.ACTION_TOCOMPCS, SocketConstant.TYPE_COMP_AUTORESPONSE, text, null);
			mb.setSenderName(record.getSender());
			mb.setReceiverIds(v.getRecId());
			mb.setSiteId(v.getSiteId());
			mb.setSendTime(record.getAddTime());
			mb.setMsgId(String.valueOf(record.getId()));
			socket.push(to, mb);
		}
	}

	/** the greetings, the busy replies, the automatic and the robot replies of the settings' save */
	private HashMap<String, Object> saveResponses(Map<String, String> p, Integer me) throws Exception {
		synchronized (state) {
			for (Object one : list(p.get("autoGreetword"))) {
				PcAutoResponseForm greeting = form(one, PcAutoResponseForm.class);
				greeting.setCustomerId(me);
				replace(GREETINGS + me, greeting, "siteId", "languageType");
			}
			Map<Integer, Integer> newIds = new HashMap<Integer, Integer>();
			List<Object> busy = list(p.get("busyResponse"));
			if (!busy.isEmpty()) {
				// the agent's busy replies and their texts as the client holds them now
				Map<?, ?> lists = (Map<?, ?>) busy.get(0);
				List<PcStatusResponseForm> replies = state.store(BUSY + me);
				replies.clear();
				for (Object one : list(lists.get("pcStatusResponseForms"))) {
					PcStatusResponseForm reply = form(one, PcStatusResponseForm.class);
					// a reply the agent added has a negative id until it is saved: it gets its own
					if (reply.getReplyId() == null || reply.getReplyId() < 0) {
						newIds.put(reply.getReplyId(), (int) (state.nextId() % 1000000000L));
						reply.setReplyId(newIds.get(reply.getReplyId()));
					}
					replies.add(reply);
				}
				List<PcStatusResponseDetailForm> details = state.store(BUSY_DETAILS + me);
				details.clear();
				for (Object one : list(lists.get("pcStatusResponseDetailForms"))) {
					PcStatusResponseDetailForm detail = form(one, PcStatusResponseDetailForm.class);
					detail.setReplyId(newIds.getOrDefault(detail.getReplyId(), detail.getReplyId()));
					details.add(detail);
				}
			}
			for (Object one : list(p.get("autoResponse"))) {
				replace(AUTO_REPLIES, form(one, CcAutoResponseForm.class), "siteId", "languageType");
			}
			Map<?, ?> robot = p.get("rebotResponse") == null ? null : http.gson.fromJson(p.get("rebotResponse"), Map.class);
			if (robot != null) {
				for (Object one : list(robot.get("CcRobotCfgForm"))) {
					replace(ROBOT, form(one, CcRobotCfgForm.class), "siteId");
				}
				for (Object one : list(robot.get("CcRobotCfgDetailForm"))) {
					replace(ROBOT_DETAILS, form(one, CcRobotCfgDetailForm.class), "siteId", "languageType");
				}
			}
			state.save();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pcStatusResponseForms", mine(BUSY, me));
			map.put("pcStatusResponseDetailForms", mine(BUSY_DETAILS, me));
			Integer replyId = StubSocket.toInteger(p.get("busyReplyId"));
			map.put("replyId", newIds.getOrDefault(replyId, replyId));
			return map;
		}
	}

	/** a panel's kept form, else a new one: the PC window's with a template of each language */
	private Object panel(String panelType) throws Exception {
		Class<?> type = PANEL_FORMS.get(panelType);
		if (type == null) {
			return new KsMessage<Object>(CODE_NO_RESULT);
		}
		Object form;
		synchronized (state) {
			form = panels().get(panelType);
		}
		if (form == null) {
			form = type.newInstance();
			// texts the agent has not set are empty, not missing
			for (PropertyDescriptor d : PropertyUtils.getPropertyDescriptors(form)) {
				if (d.getPropertyType() == String.class && d.getWriteMethod() != null) {
					PropertyUtils.setProperty(form, d.getName(), "");
				}
			}
		}
		if (form instanceof CwPcCommCfgForm) {
			// the entries of each site and language that were saved, then a template of each language
			// (no site) that a site without its own entry starts from
			List<CwPcCommSiteLangCfgForm> entries = new ArrayList<CwPcCommSiteLangCfgForm>();
			List<CwPcCommSiteLangCfgForm> kept = ((CwPcCommCfgForm) form).getCwPcCommSiteLangCfgForms();
			for (CwPcCommSiteLangCfgForm one : kept == null ? entries : kept) {
				if (one.getSiteId() != null) {
					entries.add(one);
				}
			}
			for (LanguageType language : LanguageType.values()) {
				CwPcCommSiteLangCfgForm template = defaults(new CwPcCommSiteLangCfgForm(), "chatWindow.",
						new HashMap<String, String>());
				template.setLanguageType(language.getValue());
				entries.add(template);
			}
			((CwPcCommCfgForm) form).setCwPcCommSiteLangCfgForms(entries);
		} else if (form instanceof McAutoDistributeForm && ((McAutoDistributeForm) form).getCustomerInfos() == null) {
			McAutoDistributeForm distribute = (McAutoDistributeForm) form;
			distribute.setCompId(state.getCompId());
			distribute.setCustomerInfos(new ArrayList<McAutoDistrCustomerForm>());
			distribute.setSiteAutoDistrCsIds(new HashMap<String, String>());
			distribute.setEnableSiteAutoDistrCs(Boolean.FALSE);
		}
		return form;
	}

	/** the panels' forms by panelType, kept as one entry */
	@SuppressWarnings("unchecked")
	private Map<String, Object> panels() {
		List<Map<String, Object>> kept = state.store(PANELS);
		if (kept.isEmpty()) {
			kept.add(new HashMap<String, Object>());
		}
		return kept.get(0);
	}

	/** the chat code's styles of a site; a site's first list holds its default style */
	private HashMap<String, Object> styles(Integer siteId) {
		synchronized (state) {
			List<Gc2BasicCfgForm> all = state.store(STYLES);
			List<Gc2BasicCfgForm> data = new ArrayList<Gc2BasicCfgForm>();
			for (Gc2BasicCfgForm style : all) {
				if (Objects.equals(siteId, style.getSiteId())) {
					data.add(style);
				}
			}
			if (data.isEmpty() && siteId != null) {
				Gc2BasicCfgForm style = newStyle(siteId, state.getSetting("codeStyle.default", "Default"));
				style.setIsDefault(Boolean.TRUE);
				all.add(style);
				data.add(style);
				state.save();
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("data", data);
			map.put("nums", data.size());
			return map;
		}
	}

	private Gc2BasicCfgForm newStyle(Integer siteId, String name) {
		Gc2BasicCfgForm style = new Gc2BasicCfgForm();
		style.setCodeId((int) (state.nextId() % 1000000000L));
		style.setCodeName(name);
		style.setSiteId(siteId);
		style.setIsDefault(Boolean.FALSE);
		style.setLockStatus(Boolean.FALSE);
		style.setCreateTime(new Date());
		style.setGcCode("<script src=\"" + http.base + "/visitor/enter?siteId=" + siteId + "&codeId=" + style.getCodeId()
				+ "\"></script>");
		return style;
	}

	/** a new style (a copy of copyCodeId's when given), a change of one (by its action's fields), or its removal */
	private Object saveStyle(String key, Map<String, String> p) throws Exception {
		Integer codeId = StubSocket.toInteger(p.get(key.equals("nv_gc_add") ? "copyCodeId" : "codeId"));
		synchronized (state) {
			List<Gc2BasicCfgForm> all = state.store(STYLES);
			Gc2BasicCfgForm style = null;
			for (Gc2BasicCfgForm one : all) {
				if (one.getCodeId().equals(codeId)) {
					style = one;
				}
			}
			if ("nv_gc_add".equals(key)) {
				Gc2BasicCfgForm copy = newStyle(StubSocket.toInteger(p.get("siteId")), p.get("codeName"));
				if (style != null) {
					StubHttp.copy(copy, BeanUtils.describe(style), "codeId", "codeName", "isDefault", "createTime", "gcCode",
							"mobileCfg", "codeConfigWinForm");
				}
				all.add(copy);
				style = copy;
			} else if (style == null) {
				return new KsMessage<Object>(CODE_NO_RESULT);
			} else if ("nv_gc_delete".equals(key)) {
				all.remove(style);
			} else {
				StubHttp.copy(style, p, "codeId", "action", "siteId", "isDefault", "cs_version");
			}
			state.save();
			return style.getCodeId();
		}
	}

	/** the agent's own entries of a family */
	private <T> ArrayList<T> mine(String family, Integer me) {
		synchronized (state) {
			return new ArrayList<T>(state.<T>store(family + me));
		}
	}

	/** all entries of a family */
	private <T> ArrayList<T> all(String family) {
		synchronized (state) {
			return new ArrayList<T>(state.<T>store(family));
		}
	}

	/** an entry in place of the family's entry with the same values of the properties named */
	private void replace(String family, Object form, String... same) throws Exception {
		for (Iterator<Object> it = state.store(family).iterator(); it.hasNext();) {
			Object one = it.next();
			boolean equal = true;
			for (String name : same) {
				equal &= Objects.equals(PropertyUtils.getProperty(one, name), PropertyUtils.getProperty(form, name));
			}
			if (equal) {
				it.remove();
			}
		}
		state.store(family).add(form);
	}

	/** a JSON array (as text or as parsed) as a list; none: an empty one */
	private List<Object> list(Object json) {
		Object parsed = json instanceof String ? http.gson.fromJson((String) json, Object.class) : json;
		@SuppressWarnings("unchecked")
		List<Object> out = parsed instanceof List ? (List<Object>) parsed : new ArrayList<Object>();
		return out;
	}

	/**
	 * a parsed JSON object as the form; a date the client's JSON writes as an object of its fields
	 * (json-lib without a format) is left out
	 */
	private <T> T form(Object json, Class<T> type) {
		return gson.fromJson(gson.toJsonTree(strip(json)), type);
	}

	private static Object strip(Object json) {
		if (json instanceof Map) {
			Map<Object, Object> out = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
				if (e.getValue() != null && !(e.getValue() instanceof Map && ((Map<?, ?>) e.getValue()).containsKey("time"))) {
					out.put(e.getKey(), strip(e.getValue()));
				}
			}
			return out;
		} else if (json instanceof List) {
			List<Object> out = new ArrayList<Object>();
			for (Object one : (List<?>) json) {
				out.add(strip(one));
			}
			return out;
		}
		return json;
	}

	/** a new form with the seed's defaults (lines prefix + property), for the language asked */
	private <T> T defaults(T form, String prefix, Map<String, String> p) throws Exception {
		for (PropertyDescriptor d : PropertyUtils.getPropertyDescriptors(form)) {
			String value = state.getSetting(prefix + d.getName(), "");
			if (value.length() > 0 && d.getWriteMethod() != null) {
				BeanUtils.setProperty(form, d.getName(), value);
			}
		}
		if (PropertyUtils.isWriteable(form, "languageType") && p.get("languageType") != null) {
			BeanUtils.setProperty(form, "languageType", p.get("languageType"));
		}
		if (PropertyUtils.isWriteable(form, "siteId") && StubSocket.toInteger(p.get("siteId")) != null) {
			BeanUtils.setProperty(form, "siteId", p.get("siteId"));
		}
		return form;
	}
}
