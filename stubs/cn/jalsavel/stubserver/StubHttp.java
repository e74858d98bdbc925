/*
 * Stand-in for the vendor's customer-service server: its HTTP services, on 127.0.0.1. The login
 * calls (login_init.do, manage/getLoginUrlUnify.do, loginNew.do), the keyed calls, which the
 * csServerPaths of loginNew.do send to /ks/<key>, the JWT calls, and the visitor's side of a chat
 * (/visitor/enter, /visitor/say, /visitor/read, /visitor/leave). Replies as the client reads them:
 * KSRESTYPE=xml -> header Ks-Restype: xml and the XStream XML of a KsMessage; uploads -> a
 * Java-serialized KsMessage; the rest -> JSON {"code":8,"bean":...}. Code 8 is success.
 */
package cn.jalsavel.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.codec.digest.DigestUtils;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.constant.UrlConstant;
import cn.jalsavel.constant.UrlConstant2;
import cn.jalsavel.frame.from.CsMissDialogForm;
import cn.jalsavel.frame.from.LoginInitFrom;
import cn.jalsavel.web.form.auth.ClientJwt;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsCustomeForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.share.CsLoginNewForm1;
import cn.jalsavel.web.form.share.CsLoginNewForm2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.XStream;

public class StubHttp implements HttpHandler {

	private static final int CODE_SUCCESS = 8;
	/** no result: an unknown company, visitor or text */
	private static final int CODE_NO_RESULT = 1104;

	/** uploads whose caller reads JSON (requestFileJson), not a serialized KsMessage */
	private static final String[] JSON_UPLOADS = { "sdk_uploadFile_ctv", "sdkapp_uploadFile" };
	/**
	 * uploads whose caller reads the stored file's path after the file host (the head portrait, a
	 * logo, the QR code), not [{md5, filePath}]
	 */
	private static final String[] PATH_UPLOADS = { "cs_headPortrait_upload", "cmp_logo_upload", "common_upload" };
	/** uploads that the client downloads again from upload/<compId>/<customerId>/<file name> (the backup) */
	private static final String[] USER_UPLOADS = { "persondata_backup" };

	private final StubState state;
	private final StubSocket socket;
	private final int port;
	private final int socketPort;
	final String base;
	private final XStream xstream = StubServer.newXStream();
	/** the areas, asked in turn before this class's own branches */
	private final List<StubArea> areas = new ArrayList<StubArea>();
	/**
	 * Keys that no branch answers but whose callers read a bean: the empty shape each reads (a List,
	 * a Map, a QueryResult, a number, a text, or a form's Class for an empty form). A key named
	 * nowhere is a save whose caller reads nothing: kept, success, no bean.
	 */
	private final Map<String, Object> shapes = new HashMap<String, Object>();
	final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().disableHtmlEscaping().create();
	final File files = new File(System.getProperty("stub.files",
			System.getProperty("java.io.tmpdir") + "/stubserver-files"));

	public StubHttp(StubState state, StubSocket socket, int port, int socketPort) {
		this.state = state;
		this.socket = socket;
		this.port = port;
		this.socketPort = socketPort;
		this.base = "http://127.0.0.1:" + port;
		// keys that no area names: the empty shapes their callers read
		empty(new ArrayList<Object>(), "oc_lw_news", "oc_his_qi", "oc_his_qibe", "oc_his_qrbe", "ec_vip_photos", "cc_cl_loadBC",
				"his_dialogClassification_query", "his_dialogClassify_queryByCondition", "his_dialogRecord_queryByAddTime",
				"his_dialogRecord_queryByCondition", "his_dialogRecord_recordsByCondition", "his_dialogRecord_tracksByCondition",
				"his_dialogRecord_tracksByRecId", "his_talkGrade_queryByCondition", "his_visitorInfo_listByCondition",
				"his_visitorInfo_queryByCondition", "his_visitorInfo_queryByEnterTime", "his_visitorStatus_queryByCondition",
				"cc_sfparam_loadactionparam", "cc_sfparam_loadactions", "cc_sfparam_loadautoblocks",
				"nv_cm_customerInfo_loadPrivs", "nv_cm_role_list", "nv_gc_chatad_list", "nv_gc_chatskin_list", "nv_gc_float_list",
				"nv_gc_group_list", "nv_gc_invite_list", "nv_gc_mini_listadv", "nv_gc_phone_queryicons", "nv_gc_phone_querylang",
				"nv_gc_respcs_list");
		empty(new QueryResult<Object>(), "cc_sf_query", "cc_sfblack_query", "cc_sfblack_queryprovince", "cc_sfblack_sfhistory",
				"cc_sfblack_statistics");
		empty(cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm.class, "cc_dq_default");
		empty(cn.jalsavel.web.form.commoncfg.CcSfConfigParamForm.class, "cc_sfparam_loadparam");
		empty(cn.jalsavel.web.form.cm.CmRoleForm.class, "nv_cm_role_load");
		empty(cn.jalsavel.web.form.cw.CwCommCfgForm.class, "nv_cw_commCfg_load");
	}

	public void addArea(StubArea area) {
		area.init(state, socket, this);
		areas.add(area);
	}

	/** the area of that class, for another area that acts on what it keeps */
	<T extends StubArea> T area(Class<T> type) {
		for (StubArea area : areas) {
			if (type.isInstance(area)) {
				return type.cast(area);
			}
		}
		return null;
	}

	/** the keys whose callers read this shape (see shapes); with nothing kept they answer it empty */
	void empty(Object shape, String... keys) {
		for (String key : keys) {
			shapes.put(key, shape);
		}
	}

	/** the empty shape the caller of a key of shapes reads */
	private Object empty(String key, Req req) throws Exception {
		Object shape = shapes.get(key);
		if (shape instanceof Class) {
			return ((Class<?>) shape).getDeclaredConstructor().newInstance();
		} else if (shape instanceof QueryResult) {
			int size = Math.max(1, Integer.parseInt(req.params.getOrDefault("pageSize", "20")));
			int page = Math.max(1, Integer.parseInt(req.params.getOrDefault("curPage", "1")));
			QueryResult<Object> result = new QueryResult<Object>(page, size);
			result.setTotalrecord(0);
			result.setTotalPage(0);
			result.setResultlist(new ArrayList<Object>());
			return result;
		} else if (shape instanceof List) {
			return new ArrayList<Object>();
		} else if (shape instanceof Map) {
			return new HashMap<Object, Object>((Map<?, ?>) shape);
		}
		return shape;
	}

	public void start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** one request: its path, form or JSON or multipart fields, and uploaded files */
	static class Req {
		String path;
		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		boolean multipart;
		/** a page request: no KSRESTYPE, and not from the client's OkHttp (whose empty JSON calls send none either) */
		boolean browser;
		String token;
		String remote;

		boolean gzip() {
			return "true".equals(params.get("KSISGZIP"));
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Req req = parse(ex);
			String path = req.path;
			Integer me = state.tokenOwner(req.token);
			for (StubArea area : areas) {
				Object own = area.path(path, req, me);
				if (own != StubArea.NOT_MINE) {
					answer(ex, req, own);
					return;
				}
			}
			if (path.startsWith("/ks/") && req.browser) {
				// a key the client opens as a page (getCoreUrl, getBlogHost, nv_gc_newbie)
				state.keep(path.substring(4), req.params);
				page(ex, path);
			} else if (path.startsWith("/ks/")) {
				key(ex, req, path.substring(4));
			} else if (path.startsWith("/visitor/")) {
				visitor(ex, req, path.substring(9));
			} else if (path.startsWith("/files/") || path.startsWith("/upload/")) {
				File f = path.startsWith("/files/") ? new File(files, new File(path.substring(7)).getName())
						: new File(files, path.replace("..", ""));
				send(ex, "application/octet-stream", null, f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0], false);
			} else if (path.endsWith("/login_init.do")) {
				loginInit(ex, req);
			} else if (path.endsWith("/manage/getLoginUrlUnify.do")) {
				loginUrl(ex, req);
			} else if (path.endsWith("/loginNew.do")) {
				loginNew(ex, req);
			} else if (path.endsWith("/auth/refreshJwt") || path.endsWith("/wechat/testJwt")) {
				Integer owner = state.tokenOwner(req.params.containsKey("token") ? req.params.get("token") : req.token);
				json(ex, req, owner == null ? new KsMessage<Object>(CODE_NO_RESULT) : new KsMessage<Object>(CODE_SUCCESS, jwt(owner)));
			} else if (path.endsWith("/auth/getJwt")) {
				Integer owner = StubSocket.toInteger(req.params.get("customerId"));
				boolean known = owner != null && state.getAccount(owner) != null
						&& state.getCompId().equals(StubSocket.toInteger(req.params.get("compId")));
				json(ex, req, known ? new KsMessage<Object>(CODE_SUCCESS, jwt(owner)) : new KsMessage<Object>(CODE_NO_RESULT));
			} else if (path.startsWith("/app/") || path.startsWith("/sdk/") || path.startsWith("/userConfig/")) {
				// the SDK channel: this company has no SDK application
				state.keep(path, req.params);
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("statusCode", CODE_NO_RESULT);
				result.put("msg", "no SDK application");
				json(ex, req, result);
			} else if (path.equals("/cslogs")) {
				keepFiles(req);
				state.keep(path, req.params);
				object(ex, new KsMessage<Object>(CODE_SUCCESS));
			} else if (!req.browser) {
				// statIns, the buried points, voiceToText: kept
				state.keep(path, req.params);
				reply(ex, req, null, new KsMessage<Object>(CODE_SUCCESS));
			} else {
				// the proxy test, the address probe, and pages the client opens in a browser
				if (!req.params.isEmpty()) {
					state.keep(path, req.params);
				}
				page(ex, path);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, "text/plain; charset=UTF-8", null, String.valueOf(t).getBytes(StandardCharsets.UTF_8), false, 500);
		}
	}

	private void loginInit(HttpExchange ex, Req req) throws IOException {
		LoginInitFrom form = new LoginInitFrom();
		// no logo of its own: the client keeps its default one
		form.setPhoto(new String[] { "", "" });
		form.setCslogs(base + "/cslogs");
		form.setStatInsUrl(base + "/statIns");
		form.setLoadCsLang(base + "/ks/manage_loadCsLang");
		form.setRegUrl(base + "/reg");
		form.setRepwdUrl(base + "/repwd");
		xml(ex, req, new KsMessage<Object>(CODE_SUCCESS, form));
	}

	/** the company's hosts: every one is this server, the socket is the stand-in's socket */
	private void loginUrl(HttpExchange ex, Req req) throws IOException {
		if (!state.getCompId().equals(StubSocket.toInteger(req.params.get("compId")))) {
			xml(ex, req, new KsMessage<Object>(CODE_NO_RESULT));
			return;
		}
		GmServerMgrForm form = new GmServerMgrForm();
		// the site the server's side last moved an agent of the company to (StubLogin's /login/changeSite), else the
		// first: the call names the company alone
		synchronized (state) {
			List<Map<String, String>> moved = state.store("login.site");
			form.setServerId(!moved.isEmpty() ? Integer.valueOf(moved.get(moved.size() - 1).get("siteId"))
					: state.getSites().isEmpty() ? null : state.getSites().get(0).getSiteId());
		}
		form.setServerName(state.getCompName());
		form.setStatus(1);
		form.setLoginDomain(base);
		form.setChatDomain(base);
		// the client puts a file's path after this host both with a slash (the QR code) and without
		// (the backup restore): it ends with one, and the doubled slash is read as one
		form.setFileDomain(base + "/");
		form.setCfsDomain(base);
		form.setHisDomain(base);
		form.setN6CoreDomain(base);
		form.setFreePhoneDomain(base);
		form.setUrlCore(base);
		form.setUrlBs(base);
		form.setUrlSocket(base);
		form.setUrlCfs(base);
		form.setUrlFile(base);
		form.setSocketServerIp("127.0.0.1");
		form.setSocketServerPort(socketPort);
		form.setMiniUrl(base + "/minisite");
		HashMap<String, Object> bean = new HashMap<String, Object>();
		bean.put("loginCompId", String.valueOf(state.getCompId()));
		bean.put("loginForm", form);
		bean.put("urlCenter", base);
		bean.put("urlCustomerService", base);
		bean.put("urlRecord", base);
		bean.put("urlSca", base);
		bean.put("urlEventra", base);
		bean.put("urlWebSite", base + "/notice");
		xml(ex, req, new KsMessage<Object>(CODE_SUCCESS, bean));
	}

	/** the account check, then all the client needs to open its main window */
	private void loginNew(HttpExchange ex, Req req) throws Exception {
		PcCustomerInfo account = state.findAccount(req.params.get("loginName"));
		String password = req.params.get("password");
		if (!state.getCompId().equals(StubSocket.toInteger(req.params.get("compId")))) {
			xml(ex, req, new KsMessage<Object>(CODE_NO_RESULT));
			return;
		}
		if (account == null || password == null || !password.equalsIgnoreCase(account.getPassword())) {
			xml(ex, req, new KsMessage<Object>(Integer.parseInt(StubSocket.LOGIN_REFUSED)));
			return;
		}
		Integer me = account.getBaseCustomerId();
		state.startSession(account);

		OnlineCsVersionForm version = new OnlineCsVersionForm();
		// the version the client runs is the current one
		version.setVersionName(req.params.get("curVersion"));
		version.setVersionRespType(1);
		version.setIfUpdateAll(Boolean.FALSE);

		OnlineCsCustomeForm custome = new OnlineCsCustomeForm();
		Map<String, String> values = new HashMap<String, String>();
		for (Field f : OnlineCsCustomeForm.class.getDeclaredFields()) {
			String v = state.getSetting("socket." + f.getName(), "");
			if (!Modifier.isStatic(f.getModifiers()) && v.length() > 0) {
				values.put(f.getName(), v);
			}
		}
		BeanUtils.populate(custome, values);

		Properties paths = new Properties();
		for (Class<?> constants : new Class<?>[] { UrlConstant.class, UrlConstant2.class }) {
			for (Field f : constants.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
					String key = (String) f.get(null);
					if (key.matches("[A-Za-z0-9_.]+")) {
						paths.setProperty(key, "{urlCore}/ks/" + key);
					}
				}
			}
		}

		List<PcCustomerInfo> colleagues = new ArrayList<PcCustomerInfo>();
		for (PcCustomerInfo other : state.getAccounts()) {
			if (!other.getBaseCustomerId().equals(me)) {
				colleagues.add(other);
			}
		}

		CsLoginNewForm1 form = new CsLoginNewForm1();
		form.setPcCustomerInfo(account);
		form.setOnlineCsVersionForm(version);
		form.setVersionRespType(1);
		form.setOnlineCsCustomeForm(custome);
		form.setCsServerPaths(paths);
		form.setColleagues(colleagues);
		form.setDepts(state.getDepts());
		form.setMcMonitorCustomerForms(new ArrayList<cn.jalsavel.web.form.managecenter.McMonitorCustomerForm>());
		form.setPrivileges(state.getPrivileges());
		// the company's purchases (IncrementServices): the stand-in sells none
		form.setFeatures(new String[0]);
		form.setClientJwt(jwt(me));
		form.setLoginIp(req.remote);
		form.setOnlineSeatNo(state.getAccounts().size());
		form.setRemainDay(Integer.valueOf(state.getSetting("remainDay", "365")));
		for (StubArea area : areas) {
			area.loginForm(form, me);
		}
		xml(ex, req, new KsMessage<Object>(CODE_SUCCESS, form));
	}

	private ClientJwt jwt(Integer customerId) {
		ClientJwt jwt = new ClientJwt();
		jwt.setToken(state.newToken(customerId));
		jwt.setExpire(Integer.parseInt(state.getSetting("jwtExpire", "7200")));
		return jwt;
	}

	/** a keyed call; the agent is the owner of the clientToken header */
	private void key(HttpExchange ex, Req req, String key) throws Exception {
		Integer me = state.tokenOwner(req.token);
		if (me == null && req.params.get("customerId") != null) {
			me = StubSocket.toInteger(req.params.get("customerId"));
		}
		Object bean = null;
		int code = CODE_SUCCESS;
		for (StubArea area : areas) {
			Object own = area.key(key, req, me);
			if (own != StubArea.NOT_MINE) {
				reply(ex, req, key, own instanceof KsMessage ? cast(own) : new KsMessage<Object>(CODE_SUCCESS, own));
				return;
			}
		}
		if ("nv_oli".equals(key)) {
			bean = loginForm2(me);
		} else if ("down_vi_re".equals(key) && me != null) {
			bean = new ArrayList<TdDialogRecordForm>(state.getRecords(me, date(req.params.get("startTime")),
					date(req.params.get("endTime"))));
		} else if ("cs_syndl_check".equals(key)) {
			HashMap<Long, Map<String, Object>> dialogs = new HashMap<Long, Map<String, Object>>();
			for (TdVisitorInfoForm v : state.getVisitors()) {
				if (isOpen(v, me)) {
					Map<String, Object> one = new HashMap<String, Object>();
					one.put("curStatus", v.getCurStatus());
					one.put("curCsId", v.getCurCsId());
					one.put("isRobotReceive", Boolean.FALSE);
					one.put("robotId", v.getRobotId());
					dialogs.put(v.getRecId(), one);
				}
			}
			bean = dialogs;
		} else if ("cs_syndl_down".equals(key)) {
			List<TdVisitorInfoForm> visitors = new ArrayList<TdVisitorInfoForm>();
			List<TdDialogRecordForm> records = new ArrayList<TdDialogRecordForm>();
			for (String one : req.params.getOrDefault("recIds", "").split(",")) {
				TdVisitorInfoForm v = state.getVisitor(StubSocket.toLong(one));
				if (v != null) {
					visitors.add(v);
					records.addAll(state.getRecords(v.getRecId()));
				}
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("visitor", visitors);
			map.put("record", records);
			bean = map;
		} else if ("lastweek_miss_dialog".equals(key)) {
			bean = missDialogs(me);
		} else if ("cc_cl_add".equals(key) || "cc_cl_update_short".equals(key)) {
			bean = saveCommonWord(req, me);
		} else if ("cc_cl_delete".equals(key)) {
			for (String id : req.params.getOrDefault("ids", "").split(",")) {
				if (StubSocket.toLong(id) != null) {
					state.removeLang(StubSocket.toLong(id));
				}
			}
		} else if ("cc_lt_nupdate".equals(key) || "cc_lt_ndelete".equals(key)) {
			bean = saveCommonWordType(req, key);
		} else if ("pc_ci_update".equals(key)) {
			bean = updateAccount(req, me);
		} else if ("nv_cm_customerInfo_search".equals(key)) {
			bean = state.getAccount(StubSocket.toInteger(req.params.get("cusId")));
			code = bean != null ? CODE_SUCCESS : CODE_NO_RESULT;
		} else if ("oc_viscard_save".equals(key) || "oc_viscard_update".equals(key)) {
			bean = saveCard(req, me);
		} else if ("oc_viscard_detail".equals(key) || "operate_viscard_detail".equals(key)) {
			bean = card(req.params.get("visitorId"), StubSocket.toLong(req.params.get("recId")));
		} else if ("nv_gc_newbieupdate".equals(key) && me != null) {
			// the newbie guide was gone through
			state.keep(key, req.params);
			state.setRookie(me, true);
		} else if ("manage_loadCsLang".equals(key)) {
			String lang = req.params.get("lang");
			String text = state.getSetting(req.params.get("key") + "_" + lang, state.getSetting(String.valueOf(req.params.get("key")), ""));
			bean = text;
			code = text.length() > 0 ? CODE_SUCCESS : CODE_NO_RESULT;
		} else if (shapes.containsKey(key)) {
			state.keep(key, req.params);
			bean = empty(key, req);
		} else {
			// an upload answers with its files, [{md5, filePath}] as JSON text, or the path its caller reads
			keepFiles(req);
			state.keep(key, req.params);
			bean = req.params.get("files");
			String kept = req.params.get("file:" + (req.files.isEmpty() ? "" : req.files.keySet().iterator().next()));
			if (kept != null && Arrays.asList(PATH_UPLOADS).contains(key)) {
				bean = kept.substring(base.length() + 1);
			} else if (kept != null && me != null && Arrays.asList(USER_UPLOADS).contains(key)) {
				File user = new File(files, "upload/" + state.getCompId() + "/" + me);
				user.mkdirs();
				Files.write(new File(user, new File(req.files.keySet().iterator().next()).getName()).toPath(),
						req.files.values().iterator().next());
			}
		}
		reply(ex, req, key, new KsMessage<Object>(code, bean));
	}

	private CsLoginNewForm2 loginForm2(Integer me) throws Exception {
		CsLoginNewForm2 form = new CsLoginNewForm2();
		form.setMcCompanySiteInfoForm(state.getSites());
		form.setOcCustomerSiteAndAreaForms(new ArrayList<cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm>());
		form.setPcAutoResponseForms(new ArrayList<cn.jalsavel.web.form.individual.PcAutoResponseForm>());
		form.setCcCommonLangTypeForms(state.getLangTypes());
		form.setCcRobotKnowTypeForms(new ArrayList<cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm>());
		form.setMcVisitorCardColumnForms(new ArrayList<cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm>());
		form.setMcVisitorCardColumnSubForms(new ArrayList<cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm>());
		form.setPcStatusResponseForms(new ArrayList<cn.jalsavel.web.form.individual.PcStatusResponseForm>());
		form.setPcStatusResponseDetailForms(new ArrayList<cn.jalsavel.web.form.individual.PcStatusResponseDetailForm>());
		form.setSpareHostDomains(new HashMap<String, String>());
		form.setClientTypeForms(new ArrayList<cn.jalsavel.web.form.crm.CrmClientTypeForm>());
		form.setCustomerGroup(new HashSet<Integer>());
		form.setIsRookie(state.isRookie(me));
		form.setLimitNum(Integer.valueOf(state.getSetting("limitNum", "10")));
		form.setAllowFileSize(Integer.valueOf(state.getSetting("allowFileSize", "10")));
		form.setHdHisDbVersion(state.getSetting("hdHisDbVersion", "1"));
		form.setIvEnable(Boolean.FALSE);
		form.setWxAccounts(new ArrayList<Long>());
		// the visitor columns, the custom ones and the filterable ones: none of its own
		HashMap<String, List<String>> fields = new HashMap<String, List<String>>();
		for (String one : new String[] { "systemField", "customField", "filterableFiled" }) {
			fields.put(one, new ArrayList<String>());
		}
		form.setCustomVisitorFieldConfigMap(fields);
		form.setSdkAppCfgs(new ArrayList<cn.jalsavel.web.form.sdk.SdkAppCfgForm>());
		for (StubArea area : areas) {
			area.loginForm2(form, me);
		}
		return form;
	}

	private boolean isOpen(TdVisitorInfoForm v, Integer me) {
		Integer status = v.getCurStatus();
		return status != null && status.intValue() != StubSocket.VISITOR_LEFT
				&& (status.intValue() == StubSocket.VISITOR_WAITING || (me != null && me.equals(v.getCurCsId())));
	}

	/** last week's visitors of the agent, and those of them that got no answer */
	private CsMissDialogForm missDialogs(Integer me) {
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DAY_OF_MONTH, -7);
		int all = 0;
		int miss = 0;
		for (TdVisitorInfoForm v : state.getVisitors()) {
			List<TdDialogRecordForm> records = state.getRecords(v.getRecId());
			boolean mine = me != null && (me.equals(v.getCurCsId()) || me.equals(v.getFirstCsId()));
			boolean asked = false;
			boolean answered = false;
			for (TdDialogRecordForm r : records) {
				asked |= Integer.valueOf(1).equals(r.getRecType());
				answered |= Integer.valueOf(2).equals(r.getRecType());
			}
			if (v.getCurEnterTime() != null && v.getCurEnterTime().after(weekAgo.getTime()) && (mine || (asked && !answered))) {
				all++;
				if (asked && !answered) {
					miss++;
				}
			}
		}
		CsMissDialogForm form = new CsMissDialogForm();
		form.setAll(all);
		form.setMiss(miss);
		return form;
	}

	private Long saveCommonWord(Req req, Integer me) throws Exception {
		Long id = StubSocket.toLong(req.params.get("id"));
		CcCommonLangForm word = null;
		for (CcCommonLangForm one : state.getLangs()) {
			if (one.getId().equals(id)) {
				word = one;
			}
		}
		if (word == null) {
			word = new CcCommonLangForm();
		}
		copy(word, req.params, "id");
		if (word.getCompCsId() == null) {
			word.setCompCsId(Integer.valueOf(1).equals(word.getBelongType()) ? state.getCompId() : me);
		}
		if (word.getId() == null) {
			state.addLang(word);
		} else {
			state.langsChanged();
		}
		return word.getId();
	}

	/** renames or removes a type; the answer is the owner's types */
	private ArrayList<CcCommonLangTypeForm> saveCommonWordType(Req req, String key) throws Exception {
		Integer typeId = StubSocket.toInteger("cc_lt_ndelete".equals(key) ? req.params.get("ids") : req.params.get("typeId"));
		if ("cc_lt_ndelete".equals(key)) {
			state.removeLangType(typeId);
		} else {
			for (CcCommonLangTypeForm type : state.getLangTypes()) {
				if (type.getTypeId().equals(typeId)) {
					type.setContent(req.params.get("content"));
				}
			}
			state.langsChanged();
		}
		Integer belongType = StubSocket.toInteger(req.params.get("belongType"));
		Integer compCsId = StubSocket.toInteger(req.params.get("compCsId"));
		ArrayList<CcCommonLangTypeForm> out = new ArrayList<CcCommonLangTypeForm>();
		for (CcCommonLangTypeForm type : state.getLangTypes()) {
			if ((belongType == null || belongType.equals(type.getBelongType())) && (compCsId == null || compCsId.equals(type.getCompCsId()))) {
				out.add(type);
			}
		}
		return out;
	}

	/** the agent's own settings; a new password is kept as its MD5 and given back */
	private String updateAccount(Req req, Integer me) throws Exception {
		PcCustomerInfo account = state.getAccount(me);
		if (account == null) {
			return null;
		}
		String password = null;
		synchronized (state) {
			copy(account, req.params, "password", "loginCode", "PCCustomerStatus");
			if (req.params.get("nickName") != null) {
				account.setBaseNickName(req.params.get("nickName"));
			}
			if (req.params.get("loginName") != null && req.params.get("loginName").length() > 0) {
				account.setBaseLoginName(req.params.get("loginName"));
			}
			String newPassword = req.params.get("password");
			if (newPassword != null && newPassword.length() > 0) {
				password = newPassword.length() == 32 ? newPassword : DigestUtils.md5Hex(newPassword);
				account.setPassword(password);
			}
			state.save();
		}
		return password;
	}

	/** the card kept for the visitor (by visitorId, else by the visitor of recId); none yet: an empty one */
	private OcVisitorCardForm card(String visitorId, Long recId) {
		TdVisitorInfoForm visitor = state.getVisitor(recId);
		if ((visitorId == null || visitorId.length() == 0) && visitor != null) {
			visitorId = visitor.getVisitorId();
		}
		OcVisitorCardForm card = state.getCard(visitorId);
		if (card == null) {
			card = new OcVisitorCardForm();
			card.setVisitorId(visitorId);
		}
		return card;
	}

	/** a new or changed card: the fields of jsonData onto the visitor's card, which is the answer */
	private OcVisitorCardForm saveCard(Req req, Integer me) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		Map<?, ?> json = gson.fromJson(req.params.getOrDefault("jsonData", "{}"), Map.class);
		for (Map.Entry<?, ?> e : json.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Double && ((Double) v).doubleValue() == Math.rint((Double) v)) {
				v = Long.valueOf(((Double) v).longValue());
			} else if (v instanceof Map || v instanceof List) {
				// cusTypeTag comes as an object: kept as its JSON text
				v = gson.toJson(v);
			}
			values.put(String.valueOf(e.getKey()), v == null ? null : String.valueOf(v));
		}
		values.remove("crmid");
		values.remove("addtime");
		values.remove("compId");
		Long recId = StubSocket.toLong(req.params.get("recId"));
		synchronized (state) {
			OcVisitorCardForm card = card(values.remove("visitorId"), recId);
			Date now = new Date();
			if (card.getCrmid() == null) {
				card.setCrmid((int) (state.nextId() % 1000000000L));
				card.setAddtime(new Date(now.getTime()));
				card.setCompId(state.getCompId());
				card.setCustomerId(me);
				TdVisitorInfoForm visitor = state.getVisitor(recId);
				card.setSiteId(visitor == null ? null : visitor.getSiteId());
			}
			copy(card, values);
			// fields the agent emptied
			for (Map.Entry<String, String> e : values.entrySet()) {
				if ((e.getValue() == null || e.getValue().length() == 0) && PropertyUtils.isWriteable(card, e.getKey())
						&& !PropertyUtils.getPropertyType(card, e.getKey()).isPrimitive()) {
					PropertyUtils.setProperty(card, e.getKey(), null);
				}
			}
			if (recId != null) {
				card.setRecId(recId);
			}
			card.setLastChangeTime(now);
			state.putCard(card);
			return card;
		}
	}

	/** the visitor's side of a chat */
	private void visitor(HttpExchange ex, Req req, String action) throws IOException {
		Map<String, String> p = req.params;
		TdVisitorInfoForm v = state.getVisitor(StubSocket.toLong(p.get("recId")));
		if ("enter".equals(action)) {
			Integer siteId = StubSocket.toInteger(p.get("siteId"));
			if (siteId == null && !state.getSites().isEmpty()) {
				siteId = state.getSites().get(0).getSiteId();
			}
			Date now = new Date();
			v = new TdVisitorInfoForm();
			v.setRecId(state.nextId());
			v.setVisitorId(p.getOrDefault("visitorId", "v" + v.getRecId()));
			v.setVisitorName(p.getOrDefault("name", "Visitor " + (state.getVisitors().size() + 1)));
			v.setSiteId(siteId);
			v.setCurStatus(StubSocket.VISITOR_WAITING);
			v.setCurStatusTime(now);
			v.setFirstVisitTime(now);
			v.setCurEnterTime(now);
			v.setSourceIp(p.getOrDefault("ip", req.remote));
			v.setSourceProvince(p.getOrDefault("province", "local"));
			v.setSourceUrl(p.get("from"));
			v.setCurViewPage(p.getOrDefault("page", base + "/"));
			v.setCurViewPageTitle(p.getOrDefault("title", state.getCompName()));
			v.setLanguage(p.getOrDefault("language", "zh_CN"));
			v.setIsRobotReceive(Boolean.FALSE);
			v.setCurVisitorPages(1);
			v.setTotalVisitTime(1);
			state.addVisitor(v);
			socket.visitorArrived(v);
			json(ex, req, new KsMessage<Object>(CODE_SUCCESS, v.getRecId()));
		} else if (v == null) {
			json(ex, req, new KsMessage<Object>(CODE_NO_RESULT));
		} else if ("say".equals(action)) {
			if (StubSocket.isStatus(v.getCurStatus(), StubSocket.VISITOR_LEFT)) {
				json(ex, req, new KsMessage<Object>(CODE_NO_RESULT));
				return;
			}
			TdDialogRecordForm record = new TdDialogRecordForm();
			record.setRecId(v.getRecId());
			record.setVisitorId(v.getVisitorId());
			record.setCustomerId(v.getCurCsId());
			record.setSender(v.getVisitorName());
			record.setRecContent(p.getOrDefault("text", ""));
			record.setAddTime(new Date());
			record.setRecType(1);
			record.setMsgType(12);
			state.addRecord(record);
			socket.visitorSaid(v, record);
			json(ex, req, new KsMessage<Object>(CODE_SUCCESS, record.getId()));
		} else if ("read".equals(action)) {
			Long after = StubSocket.toLong(p.getOrDefault("after", "0"));
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (TdDialogRecordForm r : state.getRecords(v.getRecId())) {
				if (r.getId() > after) {
					Map<String, Object> one = new LinkedHashMap<String, Object>();
					one.put("id", r.getId());
					one.put("from", Integer.valueOf(1).equals(r.getRecType()) ? "visitor" : "agent");
					one.put("sender", r.getSender());
					one.put("text", r.getRecContent());
					one.put("time", r.getAddTime());
					records.add(one);
				}
			}
			Map<String, Object> bean = new LinkedHashMap<String, Object>();
			bean.put("recId", v.getRecId());
			bean.put("curStatus", v.getCurStatus());
			bean.put("curCsId", v.getCurCsId());
			bean.put("agentTyping", socket.isTyping(v.getRecId()));
			bean.put("records", records);
			json(ex, req, new KsMessage<Object>(CODE_SUCCESS, bean));
		} else if ("leave".equals(action)) {
			if (!StubSocket.isStatus(v.getCurStatus(), StubSocket.VISITOR_LEFT)) {
				socket.visitorLeft(v);
			}
			json(ex, req, new KsMessage<Object>(CODE_SUCCESS, v.getRecId()));
		} else {
			json(ex, req, new KsMessage<Object>(CODE_NO_RESULT));
		}
	}

	/** an area's answer to a path: a page, a file, or a message or bean as the request asks for it */
	private void answer(HttpExchange ex, Req req, Object own) throws IOException {
		if (own instanceof String) {
			send(ex, "text/html; charset=UTF-8", null, ((String) own).getBytes(StandardCharsets.UTF_8), false);
		} else if (own instanceof byte[]) {
			send(ex, "application/octet-stream", null, (byte[]) own, false);
		} else if (own instanceof KsMessage && (req.multipart || req.params.containsKey("KSRESTYPE"))) {
			reply(ex, req, null, cast(own));
		} else {
			json(ex, req, own);
		}
	}

	@SuppressWarnings("unchecked")
	private static KsMessage<Object> cast(Object msg) {
		return (KsMessage<Object>) msg;
	}

	/** by what the request asked for: XML, a serialized object for uploads, else JSON */
	private void reply(HttpExchange ex, Req req, String key, KsMessage<Object> msg) throws IOException {
		if (req.multipart) {
			for (String one : JSON_UPLOADS) {
				if (one.equals(key)) {
					json(ex, req, msg);
					return;
				}
			}
			object(ex, msg);
		} else if ("xml".equalsIgnoreCase(req.params.get("KSRESTYPE"))) {
			xml(ex, req, msg);
		} else {
			json(ex, req, msg);
		}
	}

	private void xml(HttpExchange ex, Req req, KsMessage<Object> msg) throws IOException {
		send(ex, "text/xml; charset=UTF-8", "xml", xstream.toXML(msg).getBytes(StandardCharsets.UTF_8), req.gzip());
	}

	private void json(HttpExchange ex, Req req, Object msg) throws IOException {
		send(ex, "application/json", null, gson.toJson(msg).getBytes(StandardCharsets.UTF_8), req.gzip());
	}

	private void object(HttpExchange ex, KsMessage<Object> msg) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(msg);
		out.close();
		send(ex, "application/octet-stream", "object", bytes.toByteArray(), false);
	}

	private void page(HttpExchange ex, String path) throws IOException {
		String html = "<html><head><meta charset=\"UTF-8\"><title>" + state.getCompName() + "</title></head><body><p>"
				+ path.replace("<", "&lt;") + "</p></body></html>";
		send(ex, "text/html; charset=UTF-8", null, html.getBytes(StandardCharsets.UTF_8), false);
	}

	private void send(HttpExchange ex, String type, String ksRestype, byte[] body, boolean gzip) throws IOException {
		send(ex, type, ksRestype, body, gzip, 200);
	}

	private void send(HttpExchange ex, String type, String ksRestype, byte[] body, boolean gzip, int status) throws IOException {
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(zipped);
			out.write(body);
			out.close();
			body = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (ksRestype != null) {
			ex.getResponseHeaders().set("Ks-Restype", ksRestype);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		req.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		req.token = ex.getRequestHeaders().getFirst("clientToken");
		req.remote = ex.getRemoteAddress().getAddress().getHostAddress();
		form(req.params, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			req.multipart = true;
			multipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (type != null && type.startsWith("application/json")) {
			Map<?, ?> json = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
			if (json != null) {
				for (Map.Entry<?, ?> e : json.entrySet()) {
					Object v = e.getValue();
					// numbers come back from Gson as doubles: 10001.0 -> "10001"
					if (v instanceof Double && ((Double) v).doubleValue() == Math.rint((Double) v)) {
						v = Long.valueOf(((Double) v).longValue());
					}
					// a field that is an object or a list stays JSON text
					req.params.put(String.valueOf(e.getKey()), v == null ? null
							: v instanceof Map || v instanceof List ? gson.toJson(v) : String.valueOf(v));
				}
			}
		} else {
			form(req.params, new String(body, StandardCharsets.UTF_8));
		}
		String agent = ex.getRequestHeaders().getFirst("User-Agent");
		req.browser = !req.multipart && !req.params.containsKey("KSRESTYPE")
				&& ("GET".equals(ex.getRequestMethod()) || agent == null || !agent.toLowerCase().contains("okhttp"));
		return req;
	}

	/** url-encoded fields, decoded leniently: JSON values may come with a raw '%' */
	private static void form(Map<String, String> params, String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(Req req, byte[] body, String boundary) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, mark, 0);
		while (pos >= 0) {
			int start = pos + mark.length + 2;
			int next = indexOf(body, mark, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (filename != null) {
				req.files.put(filename, data);
				req.params.put(decode(name), filename);
			} else if (name != null) {
				req.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int start = i + name.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			int j = 0;
			while (j < what.length && data[i + j] == what[j]) {
				j++;
			}
			if (j == what.length) {
				return i;
			}
		}
		return -1;
	}

	/** uploaded files go to the files folder, each under a new name served at /files/<name> */
	void keepFiles(Req req) throws IOException {
		if (req.files.isEmpty()) {
			return;
		}
		files.mkdirs();
		List<Map<String, String>> kept = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, byte[]> e : req.files.entrySet()) {
			String name = state.nextId() + "_" + new File(e.getKey()).getName();
			Files.write(new File(files, name).toPath(), e.getValue());
			Map<String, String> one = new LinkedHashMap<String, String>();
			one.put("md5", DigestUtils.md5Hex(e.getValue()));
			one.put("filePath", base + "/files/" + name);
			kept.add(one);
			req.params.put("file:" + e.getKey(), base + "/files/" + name);
		}
		req.params.put("files", gson.toJson(kept));
	}

	static Date date(String text) {
		try {
			return text == null || text.length() == 0 ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** the posted fields onto a form's properties of the same name, except the ones named */
	static void copy(Object form, Map<String, String> params, String... except) throws Exception {
		Map<String, String> values = new HashMap<String, String>(params);
		for (String name : except) {
			values.remove(name);
		}
		values.remove("class");
		for (Map.Entry<String, String> e : new HashMap<String, String>(values).entrySet()) {
			if (e.getValue() == null || e.getValue().length() == 0) {
				values.remove(e.getKey());
			}
		}
		BeanUtils.populate(form, values);
	}
}
