/*
 * Stand-in for the vendor's customer-service server: the visitor's context (record actions, suggestions, tracks, filters, blacklist, malicious clicks, colleagues, recent contacts, supervision, outbound, reminders, auto-replies), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

import net.sf.json.JSONArray;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.socket.common.SocketConstant;
import cn.jalsavel.web.form.commoncfg.CcAppointCardTempForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcSfBlackListForm;
import cn.jalsavel.web.form.commoncfg.CcSfBlockActionForm;
import cn.jalsavel.web.form.commoncfg.CcSfBlockActionParamForm;
import cn.jalsavel.web.form.commoncfg.CcSfSearchHistoryForm;
import cn.jalsavel.web.form.commoncfg.CcShieldVisitorForm;
import cn.jalsavel.web.form.individual.PcCustomerInfo;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.onlinecs.OcAppointCardTempForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

public class StubContext extends StubArea {

	/** no result */
	private static final int CODE_NO_RESULT = 1104;
	/** a company not known (the outbound dialog's customer list) */
	private static final int CODE_NO_COMPANY = 33002;

	@Override
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		Map<String, String> p = req.params;
		Long recId = StubSocket.toLong(p.get("recId"));
		if ("oc_his_lastvisitorsoverlist".equals(key)) {
			// the dialogs of the agent's visitors, and how much each visitor said in them
			List<Map<String, Object>> overList = new ArrayList<Map<String, Object>>();
			for (TdVisitorInfoForm v : mine(me)) {
				Map<String, Object> one = new HashMap<String, Object>();
				one.put("visitorId", v.getVisitorId());
				one.put("recId", v.getRecId());
				one.put("visitorSendNum", said(v.getRecId(), 1));
				overList.add(one);
			}
			HashMap<String, Object> bean = new HashMap<String, Object>();
			bean.put("overList", overList);
			return bean;
		} else if ("oc_his_lastvisitors".equals(key)) {
			// one row a visitor, its latest dialog
			Map<String, Map<String, Object>> byVisitor = new LinkedHashMap<String, Map<String, Object>>();
			for (TdVisitorInfoForm v : mine(me)) {
				Map<String, Object> one = new HashMap<String, Object>();
				one.put("type", "online");
				one.put("visitorId", v.getVisitorId());
				one.put("recId", v.getRecId());
				one.put("siteId", v.getSiteId());
				one.put("visitorName", v.getVisitorName());
				one.put("sourceIp", v.getSourceIp());
				one.put("keyword", v.getKeyword());
				one.put("totalVisitTime", v.getTotalVisitTime());
				one.put("csSendNum", said(v.getRecId(), 2));
				one.put("visitorSendNum", 0);
				for (TdDialogRecordForm r : state.getRecords(v.getRecId())) {
					if (r.getRecType() != null && r.getRecType() <= 2) {
						one.put("lastWord", r.getRecContent());
						one.put("lastTime", format(r.getAddTime()));
					}
				}
				byVisitor.remove(v.getVisitorId());
				byVisitor.put(v.getVisitorId(), one);
			}
			return new ArrayList<Map<String, Object>>(byVisitor.values());
		} else if ("nv_gc_listname".equals(key)) {
			// the sites and their code styles: one style a site
			ArrayList<Map<String, Object>> sites = new ArrayList<Map<String, Object>>();
			for (McCompanySiteInfoForm site : state.getSites()) {
				Map<String, Object> one = new HashMap<String, Object>();
				one.put("siteId", site.getSiteId());
				one.put("siteName", site.getSiteName());
				one.put("codeId", site.getSiteId());
				one.put("codeName", site.getSiteName());
				sites.add(one);
			}
			return sites;
		} else if ("cc_sv_add".equals(key)) {
			CcShieldVisitorForm shield = new CcShieldVisitorForm();
			StubHttp.copy(shield, p, "id", "addDate", "expireTime", "visible");
			shield.setExpireTime(StubHttp.date(p.get("expireTime")));
			synchronized (state) {
				shield.setId((int) (state.nextId() % 1000000000L));
				shield.setAddDate(new Date());
				shield.setCompId(state.getCompId());
				shield.setCustomerId(me);
				state.<CcShieldVisitorForm>store("context.shields").add(shield);
				state.save();
			}
			// the shielded visitor's open dialog ends on the server too, as its agents are told (2/9, 3/48); a follower's or
			// an app user's as well (StubMicro)
			http.area(StubMicro.class).shielded(shield.getVisitorId());
			for (TdVisitorInfoForm v : state.getVisitors()) {
				if (v.getVisitorId() != null && v.getVisitorId().equals(shield.getVisitorId())
						&& !Integer.valueOf(StubSocket.VISITOR_LEFT).equals(v.getCurStatus())) {
					List<Integer> to = socket.recipients(v);
					socket.leave(v, "shield");
					for (Integer one : to) {
						socket.push(one, socket.subBean(v));
						socket.push(one, socket.leftBean(v));
					}
				}
			}
			return null;
		} else if ("cc_sv_query".equals(key)) {
			int page = Math.max(1, StubSocket.toInteger(p.getOrDefault("curPage", "1")));
			int size = Math.max(1, StubSocket.toInteger(p.getOrDefault("pageSize", "20")));
			List<CcShieldVisitorForm> all;
			synchronized (state) {
				all = new ArrayList<CcShieldVisitorForm>(state.<CcShieldVisitorForm>store("context.shields"));
			}
			QueryResult<CcShieldVisitorForm> result = new QueryResult<CcShieldVisitorForm>();
			result.setCurPage(page);
			result.setPageSize(size);
			result.setTotalrecord(all.size());
			result.setTotalPage((all.size() + size - 1) / size);
			result.setResultlist(new ArrayList<CcShieldVisitorForm>(all.subList(Math.min(all.size(), (page - 1) * size),
					Math.min(all.size(), page * size))));
			return result;
		} else if ("nv_monitorcustomer_load_new".equals(key) || "nv_monitorcustomer_load".equals(key)) {
			HashMap<String, Object> bean = new HashMap<String, Object>();
			bean.put("monitor", monitors(state).getOrDefault(p.getOrDefault("customerId", String.valueOf(me)), ""));
			return bean;
		} else if ("nv_monitorcustomer_loadSame".equals(key)) {
			// the colleagues of the same department
			PcCustomerInfo account = state.getAccount(StubSocket.toInteger(p.get("customerId")));
			StringBuilder same = new StringBuilder();
			for (PcCustomerInfo other : state.getAccounts()) {
				if (account != null && !other.getBaseCustomerId().equals(account.getBaseCustomerId())
						&& String.valueOf(other.getDeptId()).equals(String.valueOf(account.getDeptId()))) {
					same.append(same.length() > 0 ? "," : "").append(other.getBaseCustomerId());
				}
			}
			return same.toString();
		} else if ("nv_monitorcustomer_update".equals(key)) {
			Map<?, ?> json = http.gson.fromJson(p.getOrDefault("jsonData", "{}"), Map.class);
			synchronized (state) {
				Map<String, String> kept = monitors(state);
				for (Map.Entry<?, ?> e : json.entrySet()) {
					kept.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
				}
				List<Map<String, String>> store = state.store("context.monitors");
				store.clear();
				store.add(kept);
				state.save();
			}
			// the settings' change notice (11/752) to each agent whose monitor list changed: its client reloads it
			for (Object changed : json.keySet()) {
				Integer to = StubSocket.toInteger(changed);
				if (socket.isOnline(to)) {
					socket.push(to, socket.bean(SocketConstant.ACTION_NOTIFY, SocketConstant.TYPE_NOTIFY_MONITORCUSTOMER, null, null));
				}
			}
			return null;
		} else if ("nv_cm_customerInfo_forceLogout".equals(key)) {
			Integer other = StubSocket.toInteger(p.get("customerId"));
			org.jboss.netty.channel.Channel ch = other == null ? null : socket.agents.remove(other);
			state.setStatus(other, StubState.STATUS_OFFLINE);
			if (ch != null) {
				// as the colleague's client knows a login elsewhere: it goes offline
				ch.setAttachment(null);
				ch.write(socket.toXml(socket.bean(SocketConstant.ACTION_RESPONSE, SocketConstant.TYPE_OUT, null, other)))
						.addListener(org.jboss.netty.channel.ChannelFutureListener.CLOSE);
				socket.toColleagues(other, socket.bean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_EXIT, null, other));
			}
			return null;
		} else if ("cs_query_tdRecord".equals(key)) {
			Date after = StubHttp.date(p.get("addTime"));
			ArrayList<TdDialogRecordForm> records = new ArrayList<TdDialogRecordForm>();
			for (TdDialogRecordForm r : state.getRecords(recId)) {
				if (recId != null && (after == null || (r.getAddTime() != null && !r.getAddTime().before(after)))) {
					records.add(r);
				}
			}
			return records;
		} else if ("oc_his_getTrack".equals(key)) {
			ArrayList<OcHdDialogRecordForm> tracks = new ArrayList<OcHdDialogRecordForm>();
			for (TdDialogRecordForm r : state.getRecords(recId)) {
				if (recId != null && Integer.valueOf(4).equals(r.getRecType())) {
					tracks.add(hd(r));
				}
			}
			return tracks;
		} else if ("oc_his_trackrecord".equals(key) || "oc_his_visitorinfo".equals(key)) {
			// the history tab: the pages (tracks) or the visits of the visitor (by visitorId, else by visitorIp) within the times
			Date begin = StubHttp.date(p.get("beginTime"));
			Date end = StubHttp.date(p.get("endTime"));
			String visitorId = p.get("visitorId"), ip = p.get("visitorIp");
			boolean byId = visitorId != null && visitorId.length() > 0 && !"null".equals(visitorId);
			ArrayList<Object> out = new ArrayList<Object>();
			for (TdVisitorInfoForm v : state.getVisitors()) {
				if (byId ? visitorId.equals(v.getVisitorId()) : ip != null && ip.equals(v.getSourceIp())) {
					if ("oc_his_visitorinfo".equals(key)) {
						Date time = v.getCurEnterTime();
						if ((begin == null || time == null || !time.before(begin)) && (end == null || time == null || !time.after(end))) {
							out.add(copy(new OcHdVisitorInfoForm(), v));
						}
						continue;
					}
					for (TdDialogRecordForm r : state.getRecords(v.getRecId())) {
						Date time = r.getAddTime();
						if (Integer.valueOf(4).equals(r.getRecType()) && (begin == null || time == null || !time.before(begin))
								&& (end == null || time == null || !time.after(end))) {
							out.add(hd(r));
						}
					}
				}
			}
			return out;
		} else if ("will_expire_bus".equals(key)) {
			return new ArrayList<Object>(state.store("context.expiring"));
		} else if ("login_scheduling_reminder".equals(key)) {
			List<Map<String, String>> reminders = state.store("context.schedule." + me);
			return reminders.isEmpty() ? new HashMap<String, String>() : new HashMap<String, String>(reminders.get(0));
		} else if ("nv_2015_antiHarassIngo_getstatus".equals(key)) {
			HashMap<String, Object> bean = new HashMap<String, Object>();
			bean.put("cwDiaNumCtrStatus", Boolean.valueOf(state.getSetting("antiHarass", "false")));
			return bean;
		} else if ("cc_cl_suggest".equals(key)) {
			// the kept common words whose title or text holds what the agent typed, as JSON text
			String typed = p.getOrDefault("key", "");
			int nums = Math.max(1, StubSocket.toInteger(p.getOrDefault("nums", "7")));
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (CcCommonLangForm word : state.getLangs()) {
				if (found.size() < nums && typed.length() > 0 && (contains(word.getTitle(), typed) || contains(word.getContent(), typed))) {
					Map<String, Object> one = new LinkedHashMap<String, Object>();
					one.put("title", word.getTitle());
					one.put("content", word.getContent());
					one.put("phraseId", word.getId());
					found.add(one);
				}
			}
			return http.gson.toJson(found);
		} else if ("cc_ro_robotAssistedInput".equals(key)) {
			// answers for the visitor's question: the kept common words that share a word with it
			String question = p.getOrDefault("utterance", "");
			JSONArray answers = new JSONArray();
			for (CcCommonLangForm word : state.getLangs()) {
				for (String part : question.split("[\\s,.?!，。？！]+")) {
					if (part.length() > 1 && (contains(word.getTitle(), part) || contains(word.getContent(), part))
							&& !answers.contains(word.getContent())) {
						answers.add(word.getContent());
					}
				}
			}
			return answers;
		} else if ("cc_sfblack_checkmalicious".equals(key)) {
			return malicious(p);
		} else if ("cc_sfblack_attack".equals(key)) {
			// the visitor of the dialog (the program sends its recId) goes on the malicious-click blacklist
			TdVisitorInfoForm v = state.getVisitor(StubSocket.toLong(p.get("recId")));
			CcSfBlackListForm black = new CcSfBlackListForm();
			black.setVisitorId(v == null ? null : v.getVisitorId());
			black.setVisitorIp(v == null ? null : v.getSourceIp());
			black.setSearchEngine(p.get("searchEngine"));
			black.setBlockType(action().getBlockType());
			black.setBlockTime(new Date());
			black.setIfBlock(Boolean.TRUE);
			synchronized (state) {
				black.setId((int) (state.nextId() % 1000000000L));
				state.<CcSfBlackListForm>store("context.sfblack").add(black);
				state.save();
			}
			return null;
		} else if ("oc_appoint2018_loadRec".equals(key)) {
			// the appointment card's template of the site, as the template window (oc_appoint_updateCardTemp) kept it:
			// the phone code for a visitor on a phone; none kept, none offered
			Integer siteId = StubSocket.toInteger(p.get("siteId"));
			ArrayList<OcAppointCardTempForm> out = new ArrayList<OcAppointCardTempForm>();
			synchronized (state) {
				for (CcAppointCardTempForm kept : state.<CcAppointCardTempForm>store("cards.appointTemplates")) {
					String code = "tt_mb".equals(p.get("terminalType")) ? kept.getPhoneCode() : kept.getTempCode();
					if (siteId != null && siteId.equals(kept.getSiteId()) && code != null && code.length() > 0) {
						OcAppointCardTempForm temp = new OcAppointCardTempForm();
						temp.setId(Long.valueOf(siteId));
						for (McCompanySiteInfoForm site : state.getSites()) {
							temp.setTempName(siteId.equals(site.getSiteId()) ? site.getSiteName() : temp.getTempName());
						}
						temp.setTempContent(code);
						temp.setNumberRule(OcAppointCardTempForm.NumberRule.SYSTEM.name());
						out.add(temp);
					}
				}
			}
			return out;
		} else if ("oc_appoint2018_save".equals(key)) {
			// the appointment the card sends, among the visitor's appointments (oc_appoint_query); the number made here
			OcAppointRecordForm one = new OcAppointRecordForm();
			StubHttp.copy(one, p, "id", "addtime", "updatetime");
			one.setAddtime(new Date());
			one.setCustomerId(me);
			synchronized (state) {
				one.setId(state.nextId());
				if (one.getAppId() == null || one.getAppId().isEmpty()) {
					one.setAppId(String.valueOf(one.getId()));
				}
				state.<OcAppointRecordForm>store("cards.appoints").add(one);
				state.save();
			}
			return one;
		} else if ("scrm_getStaffs".equals(key)) {
			// the colleagues as the company's WeCom staff
			List<Map<String, Object>> staffs = new ArrayList<Map<String, Object>>();
			for (PcCustomerInfo account : state.getAccounts()) {
				Map<String, Object> one = new LinkedHashMap<String, Object>();
				one.put("nickname", account.getBaseNickName());
				one.put("userId", String.valueOf(account.getBaseCustomerId()));
				staffs.add(one);
			}
			return staffs;
		} else if ("scrm_applyLifeCode".equals(key)) {
			// a contact code: the address of the staff's contact image on this server
			Map<?, ?> json = http.gson.fromJson(p.getOrDefault("jsonData", "{}"), Map.class);
			Object staffId = json.get("staffId");
			return http.base + "/contact/" + (staffId instanceof Double ? String.valueOf(((Double) staffId).longValue()) : staffId) + ".png";
		}
		return NOT_MINE;
	}

	@Override
	public Object path(String path, StubHttp.Req req, Integer me) throws Exception {
		Map<String, String> p = req.params;
		if ("/visitor/enter".equals(path) && blocked(state, p.get("visitorId"), p.getOrDefault("ip", req.remote))) {
			// a blocked visitor can't come back
			return new KsMessage<Object>(CODE_NO_RESULT);
		}
		if ("/visitor/page".equals(path) && state.getVisitor(StubSocket.toLong(p.get("recId"))) != null) {
			// the visitor opens a page: a track (recType 4) for its agent; from a search engine, the text key of such a track
			// with the page, the keyword and the engine
			TdVisitorInfoForm v = state.getVisitor(StubSocket.toLong(p.get("recId")));
			String page = p.getOrDefault("page", http.base + "/");
			String title = p.getOrDefault("title", page);
			String engine = p.get("engine");
			String keyword = p.getOrDefault("keyword", "");
			if (engine != null) {
				page += (page.contains("?") ? "&" : "?") + "_kskw=true";
			}
			TdDialogRecordForm track = new TdDialogRecordForm();
			track.setRecId(v.getRecId());
			track.setVisitorId(v.getVisitorId());
			track.setCustomerId(v.getCurCsId());
			track.setRecContent(engine == null ? title + " " + page : title + "┣msg_content_track_jump_search_s§" + page + "§" + keyword + "§" + engine + "┫");
			track.setAddTime(new Date());
			track.setRecType(4);
			track.setMsgType(SocketConstant.TYPE_TRACK);
			synchronized (state) {
				v.setCurViewPage(page);
				v.setCurViewPageTitle(title);
				if (engine != null) {
					v.setKeyword(keyword);
					v.setSearchEngine(engine);
				}
				state.addRecord(track);
			}
			for (Integer to : socket.recipients(v)) {
				MessageBean mb = socket.bean(SocketConstant.ACTION_SYSTEM, SocketConstant.TYPE_TRACK, track.getRecContent(), v.getCurCsId());
				mb.setReceiverIds(v.getRecId());
				mb.setSiteId(v.getSiteId());
				mb.setMsgId(String.valueOf(track.getId()));
				socket.push(to, mb);
			}
			return new KsMessage<Object>(8, track.getId());
		} else if ("/visitor/typing".equals(path) && state.getVisitor(StubSocket.toLong(p.get("recId"))) != null) {
			// the visitor types (2/76 true) or stops (false)
			TdVisitorInfoForm v = state.getVisitor(StubSocket.toLong(p.get("recId")));
			for (Integer to : socket.recipients(v)) {
				MessageBean mb = socket.bean(SocketConstant.ACTION_VISITOR, SocketConstant.TYPE_VISITOR_WRITING,
						Boolean.valueOf(p.getOrDefault("typing", "true")), v.getRecId());
				mb.setReceiverIds(v.getRecId());
				mb.setSiteId(v.getSiteId());
				socket.push(to, mb);
			}
			return new KsMessage<Object>(8, v.getRecId());
		} else if ("/visitor/collect".equals(path) && state.getVisitor(StubSocket.toLong(p.get("recId"))) != null) {
			// the visitor fills in the info collection the agent sent: its answer (2/804) to the agent
			TdVisitorInfoForm v = state.getVisitor(StubSocket.toLong(p.get("recId")));
			TdDialogRecordForm record = new TdDialogRecordForm();
			record.setRecId(v.getRecId());
			record.setVisitorId(v.getVisitorId());
			record.setCustomerId(v.getCurCsId());
			record.setSender(v.getVisitorName());
			record.setRecContent(p.getOrDefault("text", ""));
			record.setAddTime(new Date());
			record.setRecType(1);
			record.setMsgType(SocketConstant.TYPE_VISITORINFO_COLLECT);
			state.addRecord(record);
			for (Integer to : socket.recipients(v)) {
				MessageBean mb = socket.bean(SocketConstant.ACTION_VISITOR, SocketConstant.TYPE_VISITORINFO_COLLECT, record.getRecContent(), v.getRecId());
				mb.setSenderName(v.getVisitorName());
				mb.setReceiverIds(to);
				mb.setSiteId(v.getSiteId());
				mb.setMsgId(String.valueOf(record.getId()));
				socket.push(to, mb);
			}
			return new KsMessage<Object>(8, record.getId());
		} else if (path.endsWith("/userConfig/customer/customerInfo/queryAll.do")) {
			// outbound (ETE): the agents of the company asked for, as the SDK lists them; a company not known: 33002
			List<Map<String, Object>> customers = eteAgents(StubSocket.toInteger(p.get("compId")));
			return customers.isEmpty() ? new KsMessage<Object>(CODE_NO_COMPANY) : new KsMessage<Object>(8, customers);
		} else if (path.endsWith("/app/openDialog.do")) {
			// outbound (ETE): a dialog of the agent with another company's agent ("compId_customerId"), an app user's dialog
			// of the company's outbound app (StubMicro); 7005 while one is open
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			String target = p.getOrDefault("visitorId", "");
			String[] ids = target.split("_");
			boolean known = false;
			for (Map<String, Object> agent : eteAgents(ids.length == 2 ? StubSocket.toInteger(ids[0]) : null)) {
				known |= ids[1].equals(String.valueOf(agent.get("customerId")));
			}
			Integer cs = me != null ? me : StubSocket.toInteger(p.get("curCsId"));
			result.put("statusCode", known && cs != null ? http.area(StubMicro.class).openEte(target, p.get("visitorName"), cs)
					: CODE_NO_RESULT);
			return result;
		} else if ("/ks/cc_cl_sendlog".equals(path)) {
			// the assisted input's log of a sent suggestion (MessageCtrl.sendAuxiliaryLog), kept; its plain post reads the
			// KsMessage of an XML answer
			state.keep("cc_cl_sendlog", p);
			p.put("KSRESTYPE", "xml");
			return new KsMessage<Object>(8);
		} else if (path.startsWith("/contact/")) {
			// a staff's contact code: an image with its name
			PcCustomerInfo staff = state.getAccount(StubSocket.toInteger(path.substring(9).replace(".png", "")));
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = image.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, 160, 160);
			g.setColor(java.awt.Color.BLACK);
			g.drawString(staff == null ? "?" : staff.getBaseNickName(), 10, 80);
			g.dispose();
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", png);
			return png.toByteArray();
		} else if ("/socket/drop".equals(path)) {
			// the connection of an agent breaks, as a network does; its client reconnects and logs in again (1/59)
			org.jboss.netty.channel.Channel ch = socket.agents.get(StubSocket.toInteger(p.get("customerId")));
			if (ch != null) {
				ch.close();
			}
			return new KsMessage<Object>(ch == null ? CODE_NO_RESULT : 8);
		} else if ("/notice/holiday".equals(path)) {
			// the company's holiday notice (5/1000) to every agent online
			for (Integer to : socket.agents.keySet()) {
				socket.push(to, socket.bean(SocketConstant.ACTION_ADMIN, SocketConstant.TYPE_SYSTEM_HOLIDAY, p.getOrDefault("text", ""), null));
			}
			return new KsMessage<Object>(8, socket.agents.size());
		}
		return NOT_MINE;
	}

	@Override
	public boolean fromAgent(Integer me, MessageBean mb) throws Exception {
		deliver(me);
		if (mb.getMsgType() == SocketConstant.TYPE_CTV && state.getVisitor(StubSocket.recId(mb.getReceiverIds())) != null) {
			// the agent's supervisors see its message to the visitor as a colleague's (1/10); the core then sends it
			for (Integer to : supervisors(state, me, socket.agents.keySet())) {
				MessageBean copy = socket.bean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CTV, mb.getMsgContent(), me);
				copy.setSenderName(mb.getSenderName());
				copy.setReceiverIds(StubSocket.recId(mb.getReceiverIds()));
				copy.setSiteId(state.getVisitor(StubSocket.recId(mb.getReceiverIds())).getSiteId());
				socket.push(to, copy);
			}
		}
		if (mb.getMsgType() == SocketConstant.TYPE_CTC && mb.getReceiverIds() instanceof Map) {
			// a colleague offline gets the message at its login
			for (Object key : ((Map<?, ?>) mb.getReceiverIds()).keySet()) {
				Integer to = StubSocket.toInteger(key);
				if (to != null && !to.equals(me) && !socket.isOnline(to)) {
					Map<String, String> one = new LinkedHashMap<String, String>();
					one.put("to", String.valueOf(to));
					one.put("from", String.valueOf(me));
					one.put("fromName", mb.getSenderName());
					one.put("content", String.valueOf(mb.getMsgContent()));
					synchronized (state) {
						state.<Map<String, String>>store("context.offlineMessages").add(one);
						state.save();
					}
				}
			}
		} else if (mb.getMsgType() == SocketConstant.TYPE_VISITORINFO_COLLECT) {
			// the agent's info collection reaches the visitor's side as a message of the agent
			TdVisitorInfoForm v = state.getVisitor(StubSocket.recId(mb.getReceiverIds()));
			if (v != null) {
				TdDialogRecordForm record = new TdDialogRecordForm();
				record.setRecId(v.getRecId());
				record.setVisitorId(v.getVisitorId());
				record.setCustomerId(me);
				record.setSender(mb.getSenderName());
				record.setRecContent(String.valueOf(mb.getMsgContent()));
				record.setAddTime(new Date());
				record.setRecType(2);
				record.setMsgType(SocketConstant.TYPE_VISITORINFO_COLLECT);
				state.addRecord(record);
				return true;
			}
		}
		return false;
	}

	/** the messages colleagues left for the agent while it was offline */
	private void deliver(Integer me) {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		synchronized (state) {
			List<Map<String, String>> store = state.store("context.offlineMessages");
			for (int i = 0; i < store.size(); i++) {
				if (String.valueOf(me).equals(store.get(i).get("to"))) {
					mine.add(store.remove(i--));
				}
			}
			if (!mine.isEmpty()) {
				state.save();
			}
		}
		for (Map<String, String> one : mine) {
			MessageBean out = socket.bean(SocketConstant.ACTION_CLIENT, SocketConstant.TYPE_CTC, one.get("content"), StubSocket.toInteger(one.get("from")));
			out.setSenderName(one.get("fromName"));
			out.setReceiverIds(me);
			socket.push(me, out);
		}
	}

	/** the company's malicious-click rule of the seed */
	private CcSfBlockActionForm action() {
		CcSfBlockActionForm action = new CcSfBlockActionForm();
		action.setBlockTimes(Integer.valueOf(state.getSetting("sfBlockTimes", "3")));
		action.setBlockType(Integer.valueOf(state.getSetting("sfBlockType", "1")));
		return action;
	}

	/** the visitor's clicks from search engines in the last 30 days, from the kept tracks, and its blacklist entry */
	private HashMap<CcConstant.SfReturnMapKey, Object> malicious(Map<String, String> p) {
		String visitorId = p.get("visitorId");
		Date end = new Date();
		Date begin = new Date(end.getTime() - 30L * 24 * 3600 * 1000);
		ArrayList<CcSfSearchHistoryForm> history = new ArrayList<CcSfSearchHistoryForm>();
		for (TdVisitorInfoForm v : state.getVisitors()) {
			if (visitorId == null || !visitorId.equals(v.getVisitorId())) {
				continue;
			}
			for (TdDialogRecordForm r : state.getRecords(v.getRecId())) {
				String text = r.getRecContent();
				if (Integer.valueOf(4).equals(r.getRecType()) && text != null && text.contains("_kskw=true")
						&& r.getAddTime() != null && r.getAddTime().after(begin)) {
					String[] parts = text.substring(text.indexOf('┣') + 1, text.lastIndexOf('┫')).split("§");
					CcSfSearchHistoryForm one = new CcSfSearchHistoryForm();
					one.setAddtime(r.getAddTime());
					one.setVisitorId(visitorId);
					one.setVisitorIp(v.getSourceIp());
					one.setSourceProvince(v.getSourceProvince());
					one.setOraTrack(text);
					one.setKeyword(parts.length > 2 ? parts[2] : "");
					one.setSearchEngine(parts.length > 3 ? parts[3] : "");
					history.add(one);
				}
			}
		}
		CcSfBlackListForm black = new CcSfBlackListForm();
		synchronized (state) {
			for (CcSfBlackListForm one : state.<CcSfBlackListForm>store("context.sfblack")) {
				if (one.getVisitorId() != null && one.getVisitorId().equals(visitorId)) {
					black = one;
				}
			}
		}
		black.setVisitorId(visitorId);
		black.setClickTimes(history.size());
		HashMap<CcConstant.SfReturnMapKey, Object> map = new HashMap<CcConstant.SfReturnMapKey, Object>();
		map.put(CcConstant.SfReturnMapKey.black, black);
		map.put(CcConstant.SfReturnMapKey.action, action());
		map.put(CcConstant.SfReturnMapKey.actionparam, new CcSfBlockActionParamForm());
		map.put(CcConstant.SfReturnMapKey.history, history);
		map.put(CcConstant.SfReturnMapKey.begindate, begin);
		map.put(CcConstant.SfReturnMapKey.enddate, end);
		return map;
	}

	private static boolean contains(String text, String part) {
		return text != null && text.toLowerCase().contains(part.toLowerCase());
	}

	/**
	 * the agents an outbound dialog may go to in a company: this company's, or those of another company of the
	 * seed (company.&lt;compId&gt;.name, company.&lt;compId&gt;.agents=customerId:loginName,...)
	 */
	private List<Map<String, Object>> eteAgents(Integer compId) {
		List<Map<String, Object>> agents = new ArrayList<Map<String, Object>>();
		if (state.getCompId().equals(compId)) {
			for (PcCustomerInfo account : state.getAccounts()) {
				agents.add(eteAgent(state.getCompName(), account.getBaseCustomerId(), account.getBaseLoginName()));
			}
		} else {
			for (String one : state.getSetting("company." + compId + ".agents", "").split(",")) {
				if (one.contains(":")) {
					agents.add(eteAgent(state.getSetting("company." + compId + ".name", ""), StubSocket.toInteger(one.substring(0,
							one.indexOf(':')).trim()), one.substring(one.indexOf(':') + 1).trim()));
				}
			}
		}
		return agents;
	}

	private static Map<String, Object> eteAgent(String companyName, Integer customerId, String loginName) {
		Map<String, Object> one = new LinkedHashMap<String, Object>();
		one.put("companyName", companyName);
		one.put("customerId", customerId);
		one.put("loginName", loginName);
		return one;
	}

	/** whether a kept block of the blacklist (cc_sv_add) covers the visitor or its address: web visitors here, app users (StubMicro) */
	static boolean blocked(StubState state, String visitorId, String ip) {
		synchronized (state) {
			for (CcShieldVisitorForm s : state.<CcShieldVisitorForm>store("context.shields")) {
				boolean live = s.getExpireTime() == null || s.getExpireTime().after(new Date());
				if (live && ((visitorId != null && visitorId.equals(s.getVisitorId()))
						|| (ip != null && (ip.equals(s.getVisitorIp()) || ip.equals(s.getBeginIp()))))) {
					return true;
				}
			}
		}
		return false;
	}

	/** the online agents whose kept monitor list (nv_monitorcustomer_update) holds the agent */
	static List<Integer> supervisors(StubState state, Integer agent, java.util.Set<Integer> online) {
		List<Integer> out = new ArrayList<Integer>();
		synchronized (state) {
			for (Map.Entry<String, String> e : monitors(state).entrySet()) {
				Integer supervisor = StubSocket.toInteger(e.getKey());
				if (supervisor != null && !supervisor.equals(agent) && online.contains(supervisor)
						&& ("," + e.getValue() + ",").contains("," + agent + ",")) {
					out.add(supervisor);
				}
			}
		}
		return out;
	}

	/** the kept monitor settings: customerId -> the ids it monitors */
	private static Map<String, String> monitors(StubState state) {
		List<Map<String, String>> store = state.store("context.monitors");
		return store.isEmpty() ? new HashMap<String, String>() : new HashMap<String, String>(store.get(0));
	}

	/** the visitors the agent has talked with, oldest first */
	private List<TdVisitorInfoForm> mine(Integer me) {
		List<TdVisitorInfoForm> out = new ArrayList<TdVisitorInfoForm>();
		for (TdVisitorInfoForm v : state.getVisitors()) {
			if (me != null && (me.equals(v.getCurCsId()) || me.equals(v.getFirstCsId()))) {
				out.add(v);
			}
		}
		return out;
	}

	/** how many records of the type (1 visitor, 2 agent) the dialog holds */
	private int said(Long recId, int recType) {
		int n = 0;
		for (TdDialogRecordForm r : state.getRecords(recId)) {
			n += Integer.valueOf(recType).equals(r.getRecType()) ? 1 : 0;
		}
		return n;
	}

	private static OcHdDialogRecordForm hd(TdDialogRecordForm r) throws Exception {
		return copy(new OcHdDialogRecordForm(), r);
	}

	/** the properties of one form onto the same-named ones of another, where the types fit; nulls stay null */
	static <T> T copy(T to, Object from) throws Exception {
		for (PropertyDescriptor d : PropertyUtils.getPropertyDescriptors(from)) {
			if (d.getReadMethod() != null && PropertyUtils.isWriteable(to, d.getName())
					&& PropertyUtils.getPropertyType(to, d.getName()).isAssignableFrom(d.getPropertyType())) {
				PropertyUtils.setProperty(to, d.getName(), PropertyUtils.getProperty(from, d.getName()));
			}
		}
		return to;
	}

	private static String format(Date date) {
		return date == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
