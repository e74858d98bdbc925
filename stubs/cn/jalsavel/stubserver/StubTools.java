/*
 * Stand-in for the vendor's customer-service server: the tools' services (statistics, function centre, work orders, SMS, help and notices, the post-login downloads), answered from what
 * it keeps (see StubArea). Its pages (the function centre, the work-order pages, the minisite, the SMS
 * gateway's list of what was sent) are plain forms that speak the title commands the client reads. The
 * business link of a paid service (nv_onlinecs_csBusLoad) is its page /shop, which says the service is not
 * sold here: a billing stand-in, it turns none on.
 */
package cn.jalsavel.stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.web.form.generalmanage.GmBusinessLinkForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.job.JobCompanyInfoForm;
import cn.jalsavel.web.form.job.JobExtendedColumnForm;
import cn.jalsavel.web.form.managecenter.McCompanyInfoForm;
import cn.jalsavel.web.form.managecenter.McDepartmentInfoForm;
import cn.jalsavel.web.form.n6.mc.McCustGpForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcFileManagerForm;
import cn.jalsavel.web.form.onlinecs.OcFilterConfigForm;
import cn.jalsavel.web.form.onlinecs.OcSMSPushConfigForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

public class StubTools extends StubArea {

	/** the work orders: maps of their fields (the pages' form and jobSheet_add), with cid and time */
	static final String JOBSHEETS = "tools.jobsheets";
	/** the companies of work orders (JobCompanyInfoForm) */
	static final String COMPANIES = "tools.jobCompanies";
	/** the work orders' attachments (OcFileManagerForm) */
	static final String JOBFILES = "tools.jobfiles";
	/** the company's SMS account at the gateway: one map (smsstatus, leftmoney); none kept is none opened */
	static final String SMS_ACCOUNT = "tools.smsAccount";
	/** the numbers the company's messages are pushed to (OcSMSPushConfigForm) */
	static final String SMS_PUSH = "tools.smsPush";
	/** the messages the gateway sent: maps of tels, content, send, time */
	static final String SMS_SENT = "tools.smsSent";
	/** the vendor's tools' programs: their stand-ins */
	private static final File TOOLS = new File("stubs/launch");
	/** the longest message and the length billed as one message */
	private static final int SMS_MAX = 300, SMS_PER = 70;
	/** the price of one message */
	private static final double SMS_PRICE = 0.1;

	/** the configuration and notices the client downloads after the login: none set, in the shapes their callers read */
	@Override
	protected void shapes() {
		http.empty(new ArrayList<Object>(), "ocSourceType_query", "oc_his_recorddelete",
				"his_visitorDelete_recordQuery", "manage_getKstNoticeInfo");
		http.empty(new LinkedHashMap<String, Object>(), "rl_inviteLimit", "webcore_loadCfg", "center_getOrUpdateCustomerConfig",
				"manage_getOtherInfo");
		http.empty(OcFilterConfigForm.class, "rl_filterVisitor");
	}

	@Override
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		if ("cmp_companyInfo".equals(key)) {
			McCompanyInfoForm company = new McCompanyInfoForm();
			company.setCompId(state.getCompId());
			company.setCompName(state.getCompName());
			return company;
		} else if ("cfs_statistics_seserviceAbility".equals(key)) {
			return serviceAbility(me);
		} else if ("sms_query_status".equals(key)) {
			return req.params.containsKey("tels") ? sendSms(req.params) : smsStatus();
		} else if ("sms_query_status4boss".equals(key)) {
			return smsStatus();
		} else if ("sms_push_loadConfig".equals(key) || "sms_push_addConfig".equals(key)) {
			// the numbers the company's messages are pushed to: one form, which a save replaces
			synchronized (state) {
				List<OcSMSPushConfigForm> push = state.store(SMS_PUSH);
				if (push.isEmpty()) {
					push.add(new OcSMSPushConfigForm());
				}
				if ("sms_push_addConfig".equals(key)) {
					push.get(0).setPhoneNums(req.params.get("phoneNums"));
					state.save();
					return null;
				}
				return push.get(0);
			}
		} else if ("jobSheet_basicInfo".equals(key)) {
			return jobSheetInfo(req.params.get("visitorId"));
		} else if ("jobSheet_uploadFile".equals(key)) {
			http.keepFiles(req);
			OcFileManagerForm file = new OcFileManagerForm();
			file.setFileName(req.files.isEmpty() ? "" : req.files.keySet().iterator().next());
			synchronized (state) {
				file.setId((int) (state.nextId() % 1000000000L));
				state.<OcFileManagerForm>store(JOBFILES).add(file);
				state.save();
			}
			return file;
		} else if ("jobSheet_delUploadFile".equals(key)) {
			List<String> ids = java.util.Arrays.asList(String.valueOf(req.params.get("ids")).split(","));
			synchronized (state) {
				state.<OcFileManagerForm>store(JOBFILES).removeIf(f -> ids.contains(String.valueOf(f.getId())));
				state.save();
			}
			return null;
		} else if ("jobSheet_companyAdd".equals(key)) {
			JobCompanyInfoForm company = new JobCompanyInfoForm();
			Map<?, ?> form = http.gson.fromJson(String.valueOf(req.params.get("jsonData")), Map.class);
			company.setCname(form == null || form.get("cname") == null ? "" : String.valueOf(form.get("cname")));
			synchronized (state) {
				company.setCid(state.nextId());
				state.<JobCompanyInfoForm>store(COMPANIES).add(company);
				state.save();
			}
			return company;
		} else if ("jobSheet_companyQueryByName".equals(key)) {
			String name = req.params.get("companyname") == null ? "" : req.params.get("companyname");
			List<Object[]> rows = new ArrayList<Object[]>();
			synchronized (state) {
				for (JobCompanyInfoForm c : state.<JobCompanyInfoForm>store(COMPANIES)) {
					if (c.getCname().contains(name)) {
						rows.add(new Object[] { c.getCid(), c.getCname() });
					}
				}
			}
			return rows;
		} else if ("nv_csi_companyInfo_provinceList".equals(key) || "nv_csi_companyInfo_cityList".equals(key)) {
			return regions(req.params.get("provinceName"));
		} else if ("jobSheet_add".equals(key)) {
			return addJobSheet(jobSheet(req.params.get("jsonData"), me));
		} else if ("cs_updateversion".equals(key)) {
			return toolVersion(req.params.get("versionType"));
		} else if ("nv_onlinecs_csBusLoad".equals(key)) {
			// the business link of a service the company has not bought: the stand-in sells none, its link is
			// a page of its own (link type 0) that says so
			GmBusinessLinkForm link = new GmBusinessLinkForm();
			link.setLinkType(0);
			link.setBusLink(http.base + "/shop?busId=" + java.net.URLEncoder.encode(String.valueOf(req.params.get("busId")), "UTF-8"));
			return link;
		} else if ("oc_appoint_appres".equals(key)) {
			// the visitors' appointments for today, of those the cards keep
			String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
			int count = 0;
			synchronized (state) {
				for (OcAppointRecordForm appoint : state.<OcAppointRecordForm>store("cards.appoints")) {
					count += String.valueOf(appoint.getApptime()).startsWith(today) ? 1 : 0;
				}
			}
			return count;
		}
		return NOT_MINE;
	}

	@Override
	public Object path(String path, StubHttp.Req req, Integer me) throws Exception {
		if ("/ks/ocAppCenter_query".equals(path)) {
			return appCenter();
		} else if ("/sheet/ksworkorder_pop".equals(path)) {
			return page("", link("ADD_JOBSHEET", "\u6dfb\u52a0\u5de5\u5355") + link("ONLINE_CONSULTING", "\u5728\u7ebf\u54a8\u8be2")
					+ link("SERVICE_RECORD", "\u670d\u52a1\u8bb0\u5f55") + link("FREE_CALL", "\u514d\u8d39\u547c\u53eb"));
		} else if ("/sheet/ksworkorder_submit".equals(path)) {
			return page(CUSTOMER_SCRIPT, "<form id=\"sheet\" method=\"post\" action=\"/sheet/ksworkorder_save\">"
					+ "<input type=\"hidden\" name=\"compId\"><input type=\"hidden\" name=\"customerId\">"
					+ "<input type=\"hidden\" name=\"loginName\"><p>\u6807\u9898 <input name=\"title\"></p>"
					+ "<p>\u5185\u5bb9 <textarea name=\"content\"></textarea></p>"
					+ "<p><input type=\"submit\" value=\"\u63d0\u4ea4\"></p></form>" + link("SERVICE_RECORD", "\u670d\u52a1\u8bb0\u5f55"));
		} else if ("/sheet/ksworkorder_save".equals(path)) {
			addJobSheet(new LinkedHashMap<String, Object>(req.params));
			return page("<script>document.title='JOBSHEET=\\u00a7SUBMIT_CLOSE';</script>", "");
		} else if ("/sheet/ksservice_record".equals(path)) {
			return page(CUSTOMER_SCRIPT, link("ADD_JOBSHEET", "\u6dfb\u52a0\u5de5\u5355") + link("ONLINE_CONSULTING", "\u5728\u7ebf\u54a8\u8be2")
					+ link("FAQ", "FAQ") + jobSheets());
		} else if ("/ks/nv_gc_newbie".equals(path)) {
			return newbie();
		} else if ("/shop".equals(path)) {
			return page("", "<h3>" + escape(req.params.get("busId")) + "</h3><p id=\"notsold\">"
					+ "\u8be5\u589e\u503c\u670d\u52a1\u5728\u6b64\u4e0d\u51fa\u552e\uff08not sold here\uff09</p>");
		} else if ("/minisite".equals(path)) {
			return page("", "<h3>" + escape(state.getCompName()) + "</h3><p>minisite</p>");
		} else if ("/sms/sent".equals(path)) {
			return smsSent();
		} else if ("/ks/cfs_statistics_index".equals(path)) {
			return statistics();
		} else if ("/ks/blog_queryurl".equals(path) || "/ks/weibo_queryurl".equals(path)) {
			// the tools' host (Httptools.getBlogHost): the company's blog or microblog address
			return state.getSetting(path.contains("blog") ? "blogUrl" : "weiboUrl", http.base + "/minisite");
		} else if (path.matches("/tools/[\\w.]+") && new File(TOOLS, path.substring(7)).isFile()) {
			return Files.readAllBytes(new File(TOOLS, path.substring(7)).toPath());
		}
		return NOT_MINE;
	}

	/** the vendor's tools (cs_updateversion): the seed's tool.<versionType>.version, its program at /tools/<tool.<versionType>.program> */
	private OnlineCsVersionForm toolVersion(String type) {
		OnlineCsVersionForm version = new OnlineCsVersionForm();
		version.setVersionName(state.getSetting("tool." + type + ".version", ""));
		String program = state.getSetting("tool." + type + ".program", "");
		version.setUpdateLink(program.isEmpty() ? "" : http.base + "/tools/" + program);
		version.setInstallLink(version.getUpdateLink());
		version.setIfUpdateAll(Boolean.FALSE);
		return version;
	}

	/**
	 * The data centre (KSStatistics2016): the part the client opens (click); the company's visitors with the
	 * commands of their card (the name filled in last) and SMS (number and name); the commands the window reads
	 * from the title (login: checkLogin, the export tab, an outside link: openOutlink, close); refreshVisitorInfo
	 * shows a card the agent saved.
	 */
	private String statistics() {
		String script = "<script>function cmd(t){document.title=t;}"
				+ "function click(tab,item){document.getElementById('tab').innerText=tab+(item?' '+item:'');}"
				+ "function checkLogin(v){document.getElementById('login').innerText=v;document.title='';}"
				+ "function refreshVisitorInfo(html){document.getElementById('card').innerHTML=html;}"
				+ "function openOutlink(){document.title='';return document.getElementById('outlink').href;}</script>";
		StringBuilder body = new StringBuilder("<h3 id=\"tab\"></h3><p>");
		body.append(command("login", "\u767b\u5f55")).append(command("T=\u00a7FEEDBACK_EXPORT", "\u54a8\u8be2\u8bb0\u5f55"))
				.append("<a id=\"outlink\" href=\"").append(http.base).append("/minisite\" onclick=\"cmd('OPENOUTLINK');return false;\">")
				.append(escape(state.getCompName())).append("</a> ").append(command("close", "\u5173\u95ed"))
				.append("</p><p id=\"login\" hidden></p><table id=\"visitors\">");
		for (TdVisitorInfoForm v : state.getVisitors()) {
			OcVisitorCardForm card = state.getCard(v.getVisitorId());
			String name = String.valueOf(card == null || card.getLinkman() == null ? v.getVisitorName() : card.getLinkman())
					.replaceAll("['\"\\\\<>,\u00a7\u2523]", "");
			String mobile = card == null || card.getMobile() == null ? "" : card.getMobile();
			String id = String.valueOf(v.getVisitorId()).replaceAll("[^\\w-]", "");
			body.append("<tr><td>").append(escape(name)).append("</td><td>").append(escape(v.getKeyword())).append("</td><td>")
					.append(escape(mobile)).append("</td><td id=\"card-").append(id).append("\">")
					.append(command("VISITORCARD=\u00a7" + id + "\u2523" + v.getRecId() + "\u2523" + v.getSiteId() + "\u2523"
							+ name, "\u540d\u7247"));
			if (mobile.matches("\\d+")) {
				body.append(command("sendSMS" + mobile + "\u00a7" + name, "\u77ed\u4fe1"));
			}
			body.append("</td></tr>");
		}
		return page(script, body.append("</table><div id=\"card\"></div>").toString());
	}

	private static String command(String title, String text) {
		return "<a href=\"#\" onclick=\"cmd('" + title + "');return false;\">" + text + "</a> ";
	}

	/** the function centre: a tile a function; a click sets the title the client runs it by */
	private String appCenter() {
		StringBuilder tiles = new StringBuilder();
		for (KSKey.FUNCTIONKEY key : KSKey.FUNCTIONKEY.values()) {
			tiles.append("<a id=\"").append(key.name()).append("\" href=\"#\" onclick=\"document.title='OcFCorpus_")
					.append(key.name()).append("';return false;\">").append(key.name().substring(4)).append("</a> ");
		}
		// skip4Cs: the keys the client opens itself, marked on their tiles
		String script = "<script>function skip4Cs(keys){var k=keys.split(',');for(var i=0;i<k.length;i++){"
				+ "var t=document.getElementById(k[i]);if(t){t.className='cs';}}}</script>";
		return page(script, tiles.toString());
	}

	/**
	 * The newbie guide (Newbie): the chat icon's place, then the commands the client reads from the title
	 * (update: getResult, then updateok with the code; copy and preview: getCodeId, getBgUrl; close).
	 */
	private String newbie() {
		String script = "<script>function cmd(c){document.title=c+' '+new Date().getTime();}"
				+ "function getResult(){return ['floatPosition',document.getElementById('pos').value];}"
				+ "function getCodeId(){return '1';}function getBgUrl(){return '';}"
				+ "function updateok(code){document.getElementById('code').value=code;}</script>";
		return page(script, "<p>\u804a\u5929\u56fe\u6807 <select id=\"pos\"><option value=\"right\">\u53f3\u4e0b</option>"
				+ "<option value=\"left\">\u5de6\u4e0b</option></select></p>"
				+ "<p><a href=\"#\" onclick=\"cmd('update');return false;\">\u4fdd\u5b58</a> "
				+ "<a href=\"#\" onclick=\"cmd('preview');return false;\">\u9884\u89c8</a> "
				+ "<a href=\"#\" onclick=\"cmd('copy');return false;\">\u590d\u5236\u4ee3\u7801</a> "
				+ "<a href=\"#\" onclick=\"cmd('close');return false;\">\u5173\u95ed</a></p>"
				+ "<textarea id=\"code\" rows=\"4\" cols=\"80\"></textarea>");
	}

	/** the page script that takes the agent's data (KSFrame2015.injectCustomerInfoWithFlag) into the form */
	private static final String CUSTOMER_SCRIPT = "<script>function setCustomerAndvisitorInfo(info){var v=info.split('\u00a7');"
			+ "var f=document.getElementById('sheet');if(f){f.compId.value=v[0];f.customerId.value=v[1];f.loginName.value=v[2];}}</script>";

	private static String link(String command, String text) {
		return "<p><a id=\"" + command + "\" href=\"#\" onclick=\"document.title='JOBSHEET=\\u00a7" + command
				+ "';return false;\">" + text + "</a></p>";
	}

	private String page(String head, String body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + escape(state.getCompName()) + "</title>" + head
				+ "</head><body>" + body + "</body></html>";
	}

	private static String escape(Object text) {
		return String.valueOf(text == null ? "" : text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Map<String, Object> addJobSheet(Map<String, Object> sheet) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		synchronized (state) {
			sheet.put("cid", state.nextId());
			sheet.put("time", new Date().toString());
			state.<Map<String, Object>>store(JOBSHEETS).add(sheet);
			state.save();
			reply.put("cid", sheet.get("cid"));
		}
		return reply;
	}

	/** what WorkOrderAdd.initData reads: the visitor's card, the groups and their agents, the work order's columns */
	private Map<String, Object> jobSheetInfo(String visitorId) {
		OcVisitorCardForm card = visitorId == null ? null : state.getCard(visitorId);
		if (card == null) {
			card = new OcVisitorCardForm();
			card.setVisitorId(visitorId);
		}
		List<McCustGpForm> groups = new ArrayList<McCustGpForm>();
		List<Object[]> agents = new ArrayList<Object[]>();
		for (McDepartmentInfoForm dept : state.getDepts()) {
			McCustGpForm group = new McCustGpForm();
			group.setGroupId(String.valueOf(dept.getDeptId()));
			group.setGroupName(dept.getDeptName());
			groups.add(group);
		}
		for (PcCustomerInfo account : state.getAccounts()) {
			agents.add(new Object[] { account.getBaseCustomerId(), account.getDeptId(), account.getBaseNickName() });
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("visitorCard", card);
		info.put("customersGroup", agents);
		info.put("onlineFileNum", Integer.valueOf(state.getSetting("allowFileSize", "10240")) / 1024);
		info.put("jobSheetExtendedColumn", jobColumns());
		info.put("groups", groups);
		return info;
	}

	/** the work order's columns: the seed's jobColumns (colName:formType:disName, ...) */
	private List<JobExtendedColumnForm> jobColumns() {
		List<JobExtendedColumnForm> columns = new ArrayList<JobExtendedColumnForm>();
		for (String one : state.getSetting("jobColumns", "").split(",")) {
			String[] part = one.split(":", 3);
			if (part.length == 3) {
				JobExtendedColumnForm column = new JobExtendedColumnForm();
				column.setColId(columns.size() + 1);
				column.setColName(part[0].trim());
				column.setFormType(Integer.valueOf(part[1].trim()));
				column.setDisName(part[2].trim());
				column.setIsRequired(Boolean.TRUE);
				columns.add(column);
			}
		}
		return columns;
	}

	/** a work order of WorkOrderAdd (JSON of JobSheetForm): its fields, its columns by name, the visitor, the agent */
	@SuppressWarnings("unchecked")
	private Map<String, Object> jobSheet(String json, Integer me) {
		Map<String, Object> form = json == null ? new LinkedHashMap<String, Object>() : http.gson.fromJson(json, Map.class);
		Map<String, Object> sheet = new LinkedHashMap<String, Object>();
		List<JobExtendedColumnForm> columns = jobColumns();
		if (form.get("extendedColumns") instanceof List) {
			for (Map<String, Object> value : (List<Map<String, Object>>) form.get("extendedColumns")) {
				for (JobExtendedColumnForm column : columns) {
					if (value.get("colId") != null && column.getColId() == ((Number) value.get("colId")).intValue()) {
						sheet.put(column.getColName(), value.get("value"));
					}
				}
			}
		}
		sheet.put("title", form.get("title"));
		sheet.put("content", form.get("content"));
		sheet.put("attachment", form.get("attachment"));
		sheet.put("visitorId", form.get("visitorId"));
		PcCustomerInfo agent = me == null ? null : state.getAccount(me);
		sheet.put("loginName", agent == null ? null : agent.getBaseLoginName());
		return sheet;
	}

	/** the seed's regions (province:city|city, ...): the provinces, or the cities of the one named */
	private List<Map<String, Object>> regions(String province) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String one : state.getSetting("regions", "").split(",")) {
			String[] part = one.split(":", 2);
			if (part.length == 2 && province == null) {
				list.add(java.util.Collections.<String, Object>singletonMap("provinceName", part[0].trim()));
			} else if (part.length == 2 && part[0].trim().equals(province)) {
				for (String city : part[1].split("\\|")) {
					list.add(java.util.Collections.<String, Object>singletonMap("cityName", city.trim()));
				}
			}
		}
		return list;
	}

	/** the service record: the company's work orders, newest first */
	private String jobSheets() {
		StringBuilder rows = new StringBuilder("<table id=\"records\">");
		synchronized (state) {
			List<Map<String, Object>> sheets = state.store(JOBSHEETS);
			for (int i = sheets.size() - 1; i >= 0; i--) {
				Map<String, Object> s = sheets.get(i);
				rows.append("<tr><td>").append(s.get("cid")).append("</td><td>").append(escape(s.get("title")))
						.append("</td><td>").append(escape(s.get("content"))).append("</td><td>").append(escape(s.get("orderNo"))).append("</td><td>")
						.append(escape(s.get("loginName"))).append("</td><td>").append(s.get("time")).append("</td></tr>");
			}
		}
		return rows.append("</table>").toString();
	}

	/** the agent's service today: the visitors spoken with and the messages sent */
	private String serviceAbility(Integer me) {
		if (me == null) {
			return "";
		}
		Date start = new Date(System.currentTimeMillis() / 86400000L * 86400000L);
		List<TdDialogRecordForm> records = state.getRecords(me, start, new Date());
		List<Long> visitors = new ArrayList<Long>();
		for (TdDialogRecordForm r : records) {
			if (!visitors.contains(r.getRecId())) {
				visitors.add(r.getRecId());
			}
		}
		return "\u4eca\u65e5\u63a5\u5f85 " + visitors.size() + " \u4f4d\u8bbf\u5ba2\uff0c" + records.size() + " \u6761\u6d88\u606f";
	}

	/** the account's status as NoteSendNoteShell reads it; none opened: status 0, nothing left */
	private Map<String, Object> smsStatus() {
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		synchronized (state) {
			List<Map<String, Object>> account = state.store(SMS_ACCOUNT);
			status.put("maxlength", SMS_MAX);
			status.put("perlength", SMS_PER);
			status.put("apikey", account.isEmpty() ? "" : "" + state.getCompId());
			status.put("smsstatus", account.isEmpty() ? 0 : account.get(0).get("smsstatus"));
			status.put("leftmoney", account.isEmpty() ? 0 : account.get(0).get("leftmoney"));
		}
		return status;
	}

	/** sends to each number, billed per SMS_PER characters, as far as the account reaches (code 9008 with the gateway's answer) */
	private Object sendSms(Map<String, String> params) {
		String content = params.get("content") == null ? "" : params.get("content");
		String[] tels = params.get("tels") == null ? new String[0] : params.get("tels").split(",");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		synchronized (state) {
			List<Map<String, Object>> account = state.store(SMS_ACCOUNT);
			double cost = tels.length * ((content.length() + SMS_PER - 1) / SMS_PER) * SMS_PRICE;
			double left = account.isEmpty() ? 0 : ((Number) account.get(0).get("leftmoney")).doubleValue();
			if (account.isEmpty() || !Integer.valueOf(1).equals(account.get(0).get("smsstatus")) || cost > left
					|| content.length() > SMS_MAX || tels.length == 0) {
				answer.put("success", false);
				answer.put("msg", account.isEmpty() || cost > left ? "insufficient balance" : "refused");
			} else {
				account.get(0).put("leftmoney", Math.round((left - cost) * 100) / 100.0);
				Map<String, Object> sent = new LinkedHashMap<String, Object>(params);
				sent.put("time", new Date().toString());
				state.<Map<String, Object>>store(SMS_SENT).add(sent);
				state.save();
				answer.put("success", true);
			}
		}
		return new KsMessage<Object>(9008, http.gson.toJson(answer));
	}

	/** the gateway's side: what was sent, newest first */
	private String smsSent() {
		StringBuilder rows = new StringBuilder("<table id=\"sent\">");
		synchronized (state) {
			List<Map<String, Object>> sent = state.store(SMS_SENT);
			for (int i = sent.size() - 1; i >= 0; i--) {
				rows.append("<tr><td>").append(escape(sent.get(i).get("tels"))).append("</td><td>")
						.append(escape(sent.get(i).get("content"))).append("</td><td>").append(sent.get(i).get("time"))
						.append("</td></tr>");
			}
		}
		return page("", rows.append("</table>").toString());
	}
}
