/*
 * Stand-in for the vendor's customer-service server: the dialog history's services (download, query, export, delete, annotations, colleague history, leave words, e-mail), answered from what
 * it keeps (see StubArea). The company's mail server is a GreenMail SMTP server on 127.0.0.1 (port: system
 * property stub.smtp, else mail.smtpPort of the seed); /visitor/mail?address= shows what arrived there.
 */
package cn.jalsavel.stubserver;

import java.beans.PropertyDescriptor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import com.google.gson.reflect.TypeToken;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Address;
import jakarta.mail.Multipart;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.frame.from.OcHisCardKeyForm;
import cn.jalsavel.web.form.commoncfg.CcLeavewordFilter2Form;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.share.CsLoginNewForm1;
import cn.jalsavel.web.form.commoncfg.CcLeavewordFilterForm;
import cn.jalsavel.web.form.cw.CwLwSiteCfgForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogResetForm;
import cn.jalsavel.web.form.onlinecs.OcHdTalkGradeForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoStatusForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordDealCsForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardSubForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

public class StubHistory extends StubArea {

	private static final int CODE_SUCCESS = 8;
	private static final int CODE_NO_RESULT = 1104;
	/** the fields of the stand-in's leave-word form (the visitor side's /visitor/leaveword) */
	private static final String LEAVE_FIELDS = "username,phone,qq,email,leaveTopic";

	/** rows a download page holds; the client asks page after page ("times") */
	private static final int PAGE = 500;

	@Override
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		Map<String, String> p = req.params;
		if ("oc_his_other_new".equals(key)) {
			return downloadCounts(p);
		} else if ("oc_his_qi2014".equals(key)) {
			return page(visitors(p, p.get("beginTime")), p);
		} else if ("oc_his_qr".equals(key)) {
			return page(records(p, p.get("beginTime")), p);
		} else if ("oc_his_qstatus".equals(key)) {
			return page(since(state.<OcHdVisitorInfoStatusForm>store("history.deleted"), p.get("beginTime"), p), p);
		} else if ("oc_his_qgrades".equals(key)) {
			return page(since(state.<OcHdTalkGradeForm>store("history.grades"), p.get("beginTime"), p), p);
		} else if ("oc_his_qicc".equals(key)) {
			// a day's visitors and records again, to complete what an earlier download missed
			Map<String, String> day = new HashMap<String, String>(p);
			String date = p.getOrDefault("fixDate", "").trim();
			day.put("endTime", date + " 23:59:59");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("info", new ArrayList<OcHdVisitorInfoForm>(visitors(day, date + " 00:00:00")));
			map.put("rec", new ArrayList<OcHdDialogRecordForm>(records(day, date + " 00:00:00")));
			return map;
		} else if ("oc_his_getRecord".equals(key)) {
			List<OcHdDialogRecordForm> out = new ArrayList<OcHdDialogRecordForm>();
			for (OcHdDialogRecordForm one : records(p, null)) {
				if (one.getRecId().equals(StubSocket.toLong(p.get("recId")))) {
					out.add(one);
				}
			}
			return out;
		} else if ("oc_his_card_key".equals(key)) {
			OcHisCardKeyForm form = new OcHisCardKeyForm();
			form.setCurKey(state.getSetting("history.cardKey", ""));
			return form.getCurKey().length() == 0 ? null : form;
		} else if ("oc_his_qcard".equals(key)) {
			return page(cards(null, p.get("cardBeginTime"), p), p);
		} else if ("oc_his_getVisitorCards".equals(key)) {
			// the cards of the dialogs (recIds) the history holds without one
			return new ArrayList<OcVisitorCardSubForm>(cards(p.getOrDefault("visitorIds", ""), null, p));
		} else if ("oc_his_delete".equals(key)) {
			delete(p.get("recIds"));
			return null;
		} else if ("oc_his_deleteVisitor".equals(key)) {
			Integer siteId = StubSocket.toInteger(p.get("siteId"));
			StringBuilder recIds = new StringBuilder();
			for (TdVisitorInfoForm v : state.getVisitors()) {
				Date time = v.getCurEnterTime();
				if (siteId.equals(v.getSiteId()) && time != null && !time.before(StubHttp.date(p.get("beginTime")))
						&& !time.after(StubHttp.date(p.get("endTime")))) {
					recIds.append(v.getRecId()).append(',');
				}
			}
			delete(recIds.toString());
			return null;
		} else if ("his_ocHdDialogReset_save".equals(key)) {
			OcHdDialogResetForm reset = new OcHdDialogResetForm();
			reset.setRecId(StubSocket.toLong(p.get("recId")));
			reset.setCurEnterTime(StubHttp.date(p.get("curEnterTime")));
			reset.setResetEntertime(StubHttp.date(p.get("resetEntertime")));
			synchronized (state) {
				state.<OcHdDialogResetForm>store("history.resets").add(reset);
				state.save();
			}
			return null;
		} else if ("his_ocHdDialogReset_queryByCondition".equals(key)) {
			return since(state.<OcHdDialogResetForm>store("history.resets"), p.get("beginTime"), p);
		} else if ("oc_lw_queryByPage".equals(key) || "oc_lw_list".equals(key)) {
			List<OcLeavewordForm> words = leaveWords(p);
			if ("oc_lw_list".equals(key)) {
				return new ArrayList<OcLeavewordForm>(words);
			}
			int size = Math.max(1, StubSocket.toInteger(p.getOrDefault("maxSize", "20")));
			int page = Math.max(1, StubSocket.toInteger(p.getOrDefault("pageNO", "1")));
			QueryResult<OcLeavewordForm> result = new QueryResult<OcLeavewordForm>(page, size);
			result.setTotalrecord(words.size());
			result.setTotalPage(Math.max(1, (words.size() + size - 1) / size));
			result.setResultlist(new ArrayList<OcLeavewordForm>(words.subList(Math.min(words.size(), (page - 1) * size),
					Math.min(words.size(), page * size))));
			return result;
		} else if ("oc_lw_queryCwLwSiteCf".equals(key)) {
			// what each site's leave-word form shows: its fixed fields
			ArrayList<CwLwSiteCfgForm> cfgs = new ArrayList<CwLwSiteCfgForm>();
			for (McCompanySiteInfoForm site : state.getSites()) {
				CwLwSiteCfgForm cfg = new CwLwSiteCfgForm();
				cfg.setSiteId(site.getSiteId());
				cfg.setCwLwDis(LEAVE_FIELDS);
				cfgs.add(cfg);
			}
			return cfgs;
		} else if ("oc_lw_pend".equals(key)) {
			int pending = 0;
			synchronized (state) {
				for (OcLeavewordForm word : state.<OcLeavewordForm>store("history.leavewords")) {
					pending += Integer.valueOf(1).equals(word.getStatus()) ? 0 : 1;
				}
			}
			return pending;
		} else if ("oc_lw_deal".equals(key) || "oc_lw_email".equals(key)) {
			OcLeavewordDealCsForm deal = new OcLeavewordDealCsForm();
			deal.setCustomerId(me);
			deal.setDealCs(p.getOrDefault("dealCs", state.getAccount(me) == null ? null : state.getAccount(me).getBaseNickName()));
			deal.setDealContent(p.containsKey("content") ? p.get("content") : p.get("dealContent"));
			deal.setDealTime(new Date());
			synchronized (state) {
				OcLeavewordForm word = leaveWord(StubSocket.toLong(p.get("leaveId")));
				if (word == null) {
					return new KsMessage<Object>(CODE_NO_RESULT);
				}
				word.setStatus(1);
				// who processed it: the list's and the export's processing-agent column
				word.setCusId(me);
				word.setCusName(deal.getDealCs());
				word.setDealTime(deal.getDealTime());
				word.setReplyContent(deal.getDealContent());
				state.store("history.deal." + word.getLeaveId()).add(deal);
				state.save();
			}
			return null;
		} else if ("oc_lw_detail".equals(key)) {
			synchronized (state) {
				return new ArrayList<OcLeavewordDealCsForm>(state.<OcLeavewordDealCsForm>store("history.deal." + p.get("leaveId")));
			}
		} else if ("oc_lw_delete".equals(key)) {
			synchronized (state) {
				for (String id : p.getOrDefault("leaveIds", "").split(",")) {
					state.<OcLeavewordForm>store("history.leavewords").remove(leaveWord(StubSocket.toLong(id.trim())));
				}
				state.save();
			}
			return null;
		} else if ("oc_lw_saveFilterCfg2".equals(key)) {
			// jsonData: both lists as JSON arrays, under their names
			String data = p.getOrDefault("jsonData", "");
			synchronized (state) {
				List<String> kept = state.store("history.leavewordFilters");
				kept.clear();
				kept.add(array(data, "oldFilterCfg"));
				kept.add(array(data, "newFilterCfg"));
				state.save();
			}
			return null;
		} else if ("oc_lw_queryFilterCfg2".equals(key)) {
			return filters();
		} else if ("oc_his_addGrade".equals(key)) {
			OcHdTalkGradeForm grade = new OcHdTalkGradeForm();
			StubHttp.copy(grade, p, "talkGradeDate");
			grade.setTalkGradeDate(new Date());
			synchronized (state) {
				state.<OcHdTalkGradeForm>store("history.grades").add(grade);
				state.save();
			}
			return null;
		}
		return NOT_MINE;
	}

	/** the mail server of the company's addresses, where the client's SMTP sending arrives */
	private GreenMail mail;

	@Override
	void init(StubState state, StubSocket socket, StubHttp http) {
		super.init(state, socket, http);
		int port = Integer.parseInt(System.getProperty("stub.smtp", state.getSetting("mail.smtpPort", "2525")));
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		try {
			mail.start();
		} catch (RuntimeException e) {
			// the port is taken: the rest of the server runs without its mail server
			System.err.println("stand-in: no mail server on port " + port + ": " + e);
		}
		// each agent signs in to it with the login name and password of the seed
		for (PcCustomerInfo account : state.getAccounts()) {
			String prefix = "account." + account.getBaseCustomerId() + ".";
			String email = state.getSetting(prefix + "email", "");
			if (email.length() > 0) {
				mail.setUser(email, account.getBaseLoginName(), state.getSetting(prefix + "password", ""));
			}
		}
	}

	@Override
	public void loginForm(CsLoginNewForm1 form, Integer me) throws Exception {
		// the agents' e-mail addresses, which the colleague lists mail to
		for (PcCustomerInfo account : state.getAccounts()) {
			String email = state.getSetting("account." + account.getBaseCustomerId() + ".email", "");
			account.setEmail(email.length() > 0 ? email : account.getEmail());
		}
	}

	@Override
	public Object path(String path, StubHttp.Req req, Integer me) throws Exception {
		if ("/visitor/mail".equals(path)) {
			return new KsMessage<Object>(CODE_SUCCESS, mails(req.params.get("address")));
		}
		if ("/ks/oc_hdhisdb_templet".equals(path)) {
			// the company's history database template (LocalDBServiceImpl.checkHistoryDbVersion): the install
			// folder's, which the build makes from config/schema
			return Files.readAllBytes(Paths.get("config", "DBCOMPANY.dll"));
		}
		if (!"/visitor/leaveword".equals(path)) {
			return NOT_MINE;
		}
		// a visitor leaves a word on the site's form
		Map<String, String> p = req.params;
		OcLeavewordForm word = new OcLeavewordForm();
		StubHttp.copy(word, p, "leaveId", "status", "leaveTime", "dealTime", "replyContent", "cusId", "cusName");
		word.setLeaveId(state.nextId());
		word.setLeaveTime(new Date());
		word.setStatus(0);
		word.setLeaveType(0);
		word.setSourceIp(p.getOrDefault("sourceIp", req.remote));
		if (word.getSiteId() == null && !state.getSites().isEmpty()) {
			word.setSiteId(state.getSites().get(0).getSiteId());
		}
		if (word.getVisitorId() == null) {
			word.setVisitorId("v" + word.getLeaveId());
		}
		synchronized (state) {
			state.<OcLeavewordForm>store("history.leavewords").add(word);
			state.save();
		}
		return new KsMessage<Object>(CODE_SUCCESS, word.getLeaveId());
	}

	/** the mails that arrived for an address (a visitor's, an agent's): from, subject and text */
	private List<Map<String, String>> mails(String address) throws Exception {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (MimeMessage message : mail.getReceivedMessages()) {
			boolean to = false;
			for (Address one : message.getAllRecipients()) {
				to |= ((InternetAddress) one).getAddress().equalsIgnoreCase(String.valueOf(address));
			}
			if (to) {
				Map<String, String> one = new HashMap<String, String>();
				one.put("from", message.getFrom()[0].toString());
				one.put("subject", message.getSubject());
				Object content = message.getContent();
				one.put("text", String.valueOf(content instanceof Multipart ? ((Multipart) content).getBodyPart(0).getContent() : content));
				out.add(one);
			}
		}
		return out;
	}

	/** the filters of leave words the agent saved, none at first */
	private HashMap<String, Object> filters() {
		List<String> kept = state.store("history.leavewordFilters");
		HashMap<String, Object> map = new HashMap<String, Object>();
		synchronized (state) {
			map.put("oldFilterCfg", http.gson.fromJson(kept.isEmpty() ? "[]" : kept.get(0),
					new TypeToken<ArrayList<CcLeavewordFilterForm>>() {}.getType()));
			map.put("newFilterCfg", http.gson.fromJson(kept.isEmpty() ? "[]" : kept.get(1),
					new TypeToken<ArrayList<CcLeavewordFilter2Form>>() {}.getType()));
		}
		return map;
	}

	/** whether a filter of the agent's puts the word aside: its keyword in a field the filter names, or anywhere */
	@SuppressWarnings("unchecked")
	private static boolean filtered(OcLeavewordForm word, Map<String, Object> filters) {
		for (CcLeavewordFilterForm f : (List<CcLeavewordFilterForm>) filters.get("oldFilterCfg")) {
			String k = f.getKeyword();
			if (k != null && k.length() > 0 && (f.getEnableLeaveContent() && String.valueOf(word.getLeaveContent()).contains(k)
					|| f.getEnableEmail() && String.valueOf(word.getEmail()).contains(k) || f.getEnablePhone() && String.valueOf(word.getPhone()).contains(k)
					|| f.getEnableLeaveTopic() && String.valueOf(word.getLeaveTopic()).contains(k))) {
				return true;
			}
		}
		for (CcLeavewordFilter2Form f : (List<CcLeavewordFilter2Form>) filters.get("newFilterCfg")) {
			String k = f.getFilterContent();
			if (k != null && k.length() > 0 && (word.getLeaveContent() + " " + word.getEmail() + " " + word.getPhone() + " "
					+ word.getLeaveTopic() + " " + word.getUsername()).contains(k)) {
				return true;
			}
		}
		return false;
	}

	/** the JSON array that follows a name in a text ("name=[...]" or "\"name\":[...]"), else [] */
	private static String array(String text, String name) {
		int start = text.indexOf('[', Math.max(0, text.indexOf(name)));
		if (text.indexOf(name) < 0 || start < 0) {
			return "[]";
		}
		int depth = 0;
		for (int i = start; i < text.length(); i++) {
			depth += text.charAt(i) == '[' ? 1 : text.charAt(i) == ']' ? -1 : 0;
			if (depth == 0) {
				return text.substring(start, i + 1);
			}
		}
		return "[]";
	}

	/** the kept leave words the query asks for (sites, time, status, words, filters), newest first */
	@SuppressWarnings("unchecked")
	private List<OcLeavewordForm> leaveWords(Map<String, String> p) throws Exception {
		List<OcLeavewordForm> out = new ArrayList<OcLeavewordForm>();
		String sites = "," + p.getOrDefault("siteIds", "") + ",";
		Integer status = StubSocket.toInteger(p.get("status"));
		String word = p.getOrDefault("keyWord", "");
		// filter type 1: the words no filter puts aside, 2: the ones a filter does, 0: all
		String filterType = p.getOrDefault("filterType", "0");
		Map<String, Object> filters = filters();
		synchronized (state) {
			for (OcLeavewordForm one : state.<OcLeavewordForm>store("history.leavewords")) {
				boolean filtered = filtered(one, filters);
				if (("0".equals(filterType) || filtered == "2".equals(filterType)) && (sites.length() == 2 || sites.contains("," + one.getSiteId() + ",")) && within(one.getLeaveTime(), p.get("beginTime"), p)
						&& (status == null || status.equals(one.getStatus()))
						&& (word.length() == 0 || String.valueOf(one.getLeaveContent()).contains(word))) {
					out.add(0, one);
				}
			}
		}
		return out;
	}

	private OcLeavewordForm leaveWord(Long leaveId) {
		for (OcLeavewordForm one : state.<OcLeavewordForm>store("history.leavewords")) {
			if (one.getLeaveId().equals(leaveId)) {
				return one;
			}
		}
		return null;
	}

	/** what a month's download of a site holds: no archive files, the pages of each kind since its begin time */
	private HashMap<String, Object> downloadCounts(Map<String, String> p) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("hisDownFiles", new ArrayList<String>());
		map.put("hisDownFileUrls", new ArrayList<String>());
		map.put("visitorBeginTime", p.get("visitorBeginTime"));
		map.put("recordBeginTime", p.get("recordBeginTime"));
		map.put("visitorDownTimes", pages(p.get("visitorBeginTime") == null ? 0 : visitors(p, p.get("visitorBeginTime")).size()));
		map.put("recordDownTimes", pages(p.get("recordBeginTime") == null ? 0 : records(p, p.get("recordBeginTime")).size()));
		map.put("cardDownTimes", cards(null, p.get("cardBeginTime"), p).isEmpty() ? 0 : 1);
		map.put("statusTimes", pages(since(state.<OcHdVisitorInfoStatusForm>store("history.deleted"), p.get("statusBeginTime"), p).size()));
		map.put("gradeTimes", pages(since(state.<OcHdTalkGradeForm>store("history.grades"), p.get("gradeBeginTime"), p).size()));
		map.put("classifyTimes", 0);
		map.put("dialogResets", since(state.<OcHdDialogResetForm>store("history.resets"), p.get("visitorBeginTime"), p).isEmpty() ? 0 : 1);
		return map;
	}

	private static int pages(int rows) {
		return (rows + PAGE - 1) / PAGE;
	}

	private static <T> ArrayList<T> page(List<T> rows, Map<String, String> p) {
		int times = Math.max(1, StubSocket.toInteger(p.getOrDefault("times", "1")));
		return new ArrayList<T>(rows.subList(Math.min(rows.size(), (times - 1) * PAGE), Math.min(rows.size(), times * PAGE)));
	}

	/** a time as the server keeps it, to the second */
	private static Date seconds(Date time) {
		return time == null ? null : new Date(time.getTime() / 1000 * 1000);
	}

	/**
	 * Whether a time is within [begin, endTime]. The client asks from a second after the last row it
	 * got (LocalHistoryDBServiceImpl.calcDownStart): that second is sent again, so that rows of the same
	 * second as the last one are not lost; the client keeps a row once.
	 */
	private static boolean within(Date time, String begin, Map<String, String> p) {
		time = seconds(time);
		Date from = StubHttp.date(begin);
		from = from == null ? null : new Date(from.getTime() - 1000);
		Date to = StubHttp.date(p.get("endTime"));
		return time != null && (from == null || !time.before(from)) && (to == null || !time.after(to));
	}

	/** the site's visitors that changed within [begin, endTime], not deleted, as the history keeps them */
	private List<OcHdVisitorInfoForm> visitors(Map<String, String> p, String begin) throws Exception {
		Integer siteId = StubSocket.toInteger(p.get("siteId"));
		List<OcHdVisitorInfoForm> out = new ArrayList<OcHdVisitorInfoForm>();
		for (TdVisitorInfoForm v : state.getVisitors()) {
			Date changed = v.getCurStatusTime() != null ? v.getCurStatusTime() : v.getCurEnterTime();
			if (v.getSiteId() != null && v.getSiteId().equals(siteId) && within(changed, begin, p) && !deleted(v.getRecId())) {
				OcHdVisitorInfoForm form = new OcHdVisitorInfoForm();
				copy(form, v);
				form.setStatus(1);
				form.setConvertTime(seconds(changed));
				form.setDiaStartTime(v.getCurEnterTime());
				List<TdDialogRecordForm> records = state.getRecords(v.getRecId());
				int visitorSays = 0;
				for (TdDialogRecordForm r : records) {
					visitorSays += Integer.valueOf(1).equals(r.getRecType()) ? 1 : 0;
				}
				form.setVisitorSendNum(visitorSays);
				form.setCsSendNum(records.size() - visitorSays);
				out.add(form);
			}
		}
		return out;
	}

	/** the dialog records of the site's visitors added within [begin, endTime] */
	private List<OcHdDialogRecordForm> records(Map<String, String> p, String begin) throws Exception {
		Integer siteId = StubSocket.toInteger(p.get("siteId"));
		List<OcHdDialogRecordForm> out = new ArrayList<OcHdDialogRecordForm>();
		for (TdDialogRecordForm r : state.getRecords(null)) {
			TdVisitorInfoForm v = state.getVisitor(r.getRecId());
			if (v != null && (siteId == null || siteId.equals(v.getSiteId())) && within(r.getAddTime(), begin, p) && !deleted(r.getRecId())) {
				OcHdDialogRecordForm form = new OcHdDialogRecordForm();
				copy(form, r);
				form.setSiteId(v.getSiteId());
				form.setConvertTime(seconds(r.getAddTime()));
				out.add(form);
			}
		}
		return out;
	}

	/** the kept cards of the visitors (or of the visitors of the recIds) named, else those changed within [begin, endTime] */
	private List<OcVisitorCardSubForm> cards(String ids, String begin, Map<String, String> p) throws Exception {
		List<String> visitorIds = new ArrayList<String>();
		for (TdVisitorInfoForm v : state.getVisitors()) {
			if (ids == null || ("," + ids + ",").contains("," + v.getRecId() + ",") || ("," + ids + ",").contains("," + v.getVisitorId() + ",")) {
				visitorIds.add(v.getVisitorId());
			}
		}
		List<OcVisitorCardSubForm> out = new ArrayList<OcVisitorCardSubForm>();
		for (String visitorId : visitorIds) {
			OcVisitorCardForm card = state.getCard(visitorId);
			if (card != null && !out.stream().anyMatch(c -> visitorId.equals(c.getVisitorId()))
					&& (ids != null || within(card.getLastChangeTime(), begin, p))) {
				OcVisitorCardSubForm form = new OcVisitorCardSubForm();
				copy(form, card);
				form.setVisitorName(card.getLinkman());
				form.setIfChange(Boolean.TRUE);
				out.add(form);
			}
		}
		return out;
	}

	/** the kept rows (deletes, grades, entry time changes) whose time is within [begin, endTime] */
	private <T> List<T> since(List<T> kept, String begin, Map<String, String> p) throws Exception {
		List<T> out = new ArrayList<T>();
		synchronized (state) {
			for (T one : kept) {
				Object time = PropertyUtils.getProperty(one, one instanceof OcHdTalkGradeForm ? "talkGradeDate"
						: one instanceof OcHdDialogResetForm ? "curEnterTime" : "addTime");
				if (within((Date) time, begin, p)) {
					out.add(one);
				}
			}
		}
		return out;
	}

	private boolean deleted(Long recId) {
		synchronized (state) {
			for (OcHdVisitorInfoStatusForm one : state.<OcHdVisitorInfoStatusForm>store("history.deleted")) {
				if (one.getRecId().equals(recId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** a dialog deleted from the history: kept, so that it is left out of later downloads and deleted there too */
	private void delete(String recIds) {
		synchronized (state) {
			for (String one : (recIds == null ? "" : recIds).split(",")) {
				Long recId = StubSocket.toLong(one.trim());
				if (recId != null && !deleted(recId)) {
					OcHdVisitorInfoStatusForm form = new OcHdVisitorInfoStatusForm();
					form.setRecId(recId);
					form.setAddTime(new Date());
					state.<OcHdVisitorInfoStatusForm>store("history.deleted").add(form);
				}
			}
			state.save();
		}
	}

	/** the properties of the same name and type from one form onto another */
	private static void copy(Object to, Object from) throws Exception {
		for (PropertyDescriptor d : PropertyUtils.getPropertyDescriptors(to)) {
			String name = d.getName();
			if (d.getWriteMethod() != null && PropertyUtils.isReadable(from, name)
					&& d.getPropertyType().equals(PropertyUtils.getPropertyType(from, name))) {
				d.getWriteMethod().invoke(to, PropertyUtils.getProperty(from, name));
			}
		}
	}
}
